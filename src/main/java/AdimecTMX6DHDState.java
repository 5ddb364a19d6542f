/*
 * Extends the class-1 camera state with image-size limits, area-of-interest, automatic exposure,
 * flash and image-processing settings, plus flags for the sensor type. Its equals and copy
 * overloads handle these fields and then call the AdimecClass1State versions, so one call covers
 * the whole chain up to CameraState. Cloning is inherited; the fields added here are primitives,
 * so the parent's clone, which duplicates its two arrays, gives an independent copy.
 */
import java.io.Serializable;

/**
 * Camera and module state for the Adimec TMX6 DHD camera.
 * 
 */
class AdimecTMX6DHDState extends AdimecClass1State implements Serializable {
    /**
     * The size limits are ordinary instance fields, not constants, so equals compares them and
     * copy carries them over like any other setting.
     */
    public int MAXWIDTH = 1940;
    public int MAXHEIGHT = 1460;
    public int MINWIDTH = 1280;
    public int MINHEIGHT = 960;
    public int MODHEIGHT = 2;
    public int MODWIDTH = 2;

    public long framecnt = 0; // Frame counter.
    public double flashdelay = 0.; // flash delay after trigger
    public double flashwidth = 0.; // flash width

    /**
     * Field initializers run in order, so the area of interest starts at the full 1940 by 1460.
     * Changing MAXWIDTH or MAXHEIGHT later does not change these.
     */
    public int aoiWidth = MAXWIDTH;
    public int aoiHeight = MAXHEIGHT;
    public int aoiDx = 0;
    public int aoiDy = 0;

    public int tagging = 0;
    public int agc = 0; // Auto gain control
    public int aic = 0; // Auto integration control
    public int aecSetpoint = 2048; // desired AEC output value
    public int aecLeft = 0;
    public int aecTop = 0;
    public int aecWidth = 1920;
    public int aecHeight = 1080;
    public int aecSpeed = 64;
    public int aecBalance = 256; // Gain balance in AEC
    public double agcMax = 64.; // maximum gain
    public double aicMax = 0.;
    public int aicMaxMax = 1;
    public int aecAoiMax = 1;
    public boolean isMono = false; 
    public boolean isBayer = false;
    public boolean isColor = false;
    public boolean isDHD30 = false;
    public boolean isDHD60 = false;

    //Virtual exposure 
    public int vem = 0;
    public int vemSpeed = 64;
    public double vemGain = 2.;

    public int saturation = 150;
    public double edgeenhance = 0.;
    public int awbMode = 97;
    public int crosshair = 2048;

    public AdimecTMX6DHDState() {
	// The superclass constructor also sets initmode to 1, so the value is 1 either way.
	super();
	initmode = 1;
    }

    public boolean equals(CameraState s) {
	if (s instanceof AdimecTMX6DHDState)
	    return equals((AdimecTMX6DHDState) s);
	return false;
    }

    /**
     * framecnt is compared too, so two states read at different frame counts are unequal even when
     * every setting matches.
     */
    public boolean equals(AdimecTMX6DHDState o) {
	if (MAXWIDTH != o.MAXWIDTH
		|| MAXHEIGHT != o.MAXHEIGHT
		|| MINWIDTH != o.MINWIDTH
		|| MINHEIGHT != o.MINHEIGHT
		|| MODHEIGHT != o.MODHEIGHT
		|| MODWIDTH != o.MODWIDTH
		|| framecnt != o.framecnt
		|| flashdelay != o.flashdelay
		|| flashwidth != o.flashwidth
		
		|| aoiWidth != o.aoiWidth
		|| aoiHeight != o.aoiHeight
		|| aoiDx != o.aoiDx
		|| aoiDy != o.aoiDy
		|| aecLeft != o.aecLeft
		|| aecWidth != o.aecWidth
		|| aecTop != o.aecTop
		|| aecHeight != o.aecHeight
		
		|| tagging != o.tagging
		|| agc != o.agc
		|| aic != o.aic
		|| aecSetpoint != o.aecSetpoint
		|| aecSpeed != o.aecSpeed
		|| aecBalance != o.aecBalance
		|| aecAoiMax != o.aecAoiMax
		|| agcMax != o.agcMax
		|| aicMax != o.aicMax
		|| aicMaxMax != o.aicMaxMax
		|| isMono != o.isMono
		|| isBayer != o.isBayer
		|| isColor != o.isColor
		|| isDHD30 != o.isDHD30
		|| isDHD60 != o.isDHD60
		
		|| vem != o.vem
		|| awbMode != o.awbMode
		|| saturation != o.saturation
		|| edgeenhance != o.edgeenhance
		|| crosshair != o.crosshair
		|| vemSpeed != o.vemSpeed
		|| vemGain != o.vemGain)
	    return false;
	return super.equals(o);
    }

    /**
     * Throws IllegalArgumentException unless both arguments are AdimecTMX6DHDState.
     */
    public void copy(CameraState s, CameraState o) {
	if (s instanceof AdimecTMX6DHDState && o instanceof AdimecTMX6DHDState)
	    copy((AdimecTMX6DHDState) s, (AdimecTMX6DHDState) o);
	else
	    throw new IllegalArgumentException();
    }

    public void copy(AdimecTMX6DHDState s, AdimecTMX6DHDState o) {
	o.MAXWIDTH = s.MAXWIDTH;
	o.MAXHEIGHT = s.MAXHEIGHT;
	o.MINWIDTH = s.MINWIDTH;
	o.MINHEIGHT = s.MINHEIGHT;
	o.MODHEIGHT = s.MODHEIGHT;
	o.MODWIDTH = s.MODWIDTH;
	o.framecnt = s.framecnt;
	o.flashdelay = s.flashdelay;
	o.flashwidth = s.flashwidth;
	o.aoiWidth = s.aoiWidth;
	o.aoiHeight = s.aoiHeight;
	o.aoiDx = s.aoiDx;
	o.aoiDy = s.aoiDy;
	o.tagging = s.tagging;
	o.agc = s.agc;
	o.aic = s.aic;
	o.aecSetpoint = s.aecSetpoint;
	o.aecLeft = s.aecLeft;
	o.aecWidth = s.aecWidth;
	o.aecTop = s.aecTop;
	o.aecHeight = s.aecHeight;
	o.aecSpeed = s.aecSpeed;
	o.aecBalance = s.aecBalance;
	o.aecAoiMax = s.aecAoiMax;
	o.agcMax = s.agcMax;
	o.aicMax = s.aicMax;
	o.aicMaxMax = s.aicMaxMax;
	o.isMono = s.isMono;
	o.isBayer = s.isBayer;
	o.isColor = s.isColor;
	o.isDHD30 = s.isDHD30;
	o.isDHD60 = s.isDHD60;
	o.vem = s.vem;
	o.saturation = s.saturation;
	o.edgeenhance = s.edgeenhance;
	o.awbMode = s.awbMode;
	o.crosshair = s.crosshair;
	o.vemSpeed = s.vemSpeed;
	o.vemGain = s.vemGain;
	// With s and o typed as this class, overload resolution picks AdimecClass1State's typed copy,
	// which copies the shared fields and then calls CameraState's copy.
	super.copy(s, o);
    }
}
