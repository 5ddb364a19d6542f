/*
 * Holds one camera's settings as public fields and lets the rest of the program compare, clone and
 * copy whole sets of them. The constructor passes the model name to fixForModel, which sets the
 * width limits and resets the areas of interest when the width limit changes. equals, clone and
 * copy each walk every field declared here, then hand over to the superclass for the inherited
 * ones.
 */
import java.io.Serializable;

class BaslerLSprintState extends BaslerClass1State implements Serializable {
	static final int MODE_RGB			= 784;
	static final int MODE_RAW			= 790;
	static final int MODE_ENHANCEDRAW	= 793;

	/**
	 * Despite their constant-style names these are per-instance fields: fixForModel overwrites
	 * them from the model name, and copy and equals treat them like any other setting.
	 */
	public  int	MAXWIDTH			= 4096;
	public  int MINWIDTH		    = 2;
	public  int MODWIDTH			= 2;
	
	public  double MINGAIN		    = -3.5;		// min gain in db
	public  double MAXGAIN		    = 12.0;		// max gain in db
	
	public  double gain				= 0.0;	
	/**
	 * Three entries; equals and copy index 0 to 2 directly, so the array must keep at least this
	 * length.
	 */
	public  double rgbgain[]		= {0.0,0.0,0.0};		
	public  double offset			= 0.0;		// offset in percent	
	public  int    clkSpeed			= 40;		// in MHz	
	
	public  int	   outputMode       = 520;
	public  int	   testimage        = 0;
	public  int	   stamp		    = 0;		// bitmask of TS_FRM, TS_LINE, TS_SERIAL
	public  int	   highlimit	    = 0;
	public  int	   lowlimit         = 0;
	public  int	   acquisitionMode  = 256;
	public  int	   binning			= 1;		// binning 1,2,3,4+
	public  int	   expMode			= IntX.CC('p','f');		// 0xVVTT
	public  double exposure			= 0.5;		// exposure in ms
	public  double period			= 1.0;		// frame period in ms
	public  int	   aoiLeft			= 0;
	public  int	   aoiWidth			= 4096;
	public  int	   aoiLeftRgb       = 0;
	public  int	   aoiWidthRgb      = 2048;
	public  int	   shading          = 0;		// 0 = off
													
	public  int	   fvalLines		= 0;		// lines inbetween frames
	/**
	 * Six entries each for rgbsat and rgbhue; equals and copy index 0 to 5 directly.
	 */
	public  int    rgbsat[]         = {64,64,64,64,64,64};
	public  int    rgbhue[]         = {0,0,0,0,0,0};
	public  int    rgbadjust        = 0;		// 0 = off
	public  double gamma     	    = 1.0;		// RGB gamma setting
	public  int	   usegamma         = 0;		// RGB flag to put in extern. Gamma Tab

    public  int    chkErrorOften   = 0;
    public  int    waitDoneForAll  = 1;

	/**
	 * Starts from the field defaults (MAXWIDTH 4096, aoiWidth 4096) and narrows them to the model;
	 * a null name throws NullPointerException at the first indexOf.
	 */
	public BaslerLSprintState(String name) {
		fixForModel(name);
	}
	public void fixForModel(String name) {
		// Substring match, so any name containing "4096" takes this branch; the AOI is reset only
		// when the limit actually changes, so a state already at 4096 keeps its own AOI.
		if(name.indexOf("4096")>=0) {
			if(MAXWIDTH != 4096) {
				aoiWidth = 4096;
				aoiWidthRgb = 2048;
				aoiLeft = aoiLeftRgb = 0;
			}
			MINWIDTH = MODWIDTH = 2;
			MAXWIDTH = 4096;
			if(name.indexOf("39kc")>=0 || name.indexOf("70kc")>=0) {
				MINWIDTH = 256;
				MODWIDTH = 32;
			}
		}
		// Checked after the 4096 branch, so a name containing both strings ends with the 2048
		// limits. Example: from the default MAXWIDTH 4096, a name with "2048" sets aoiWidth to
		// 2048, aoiWidthRgb to 1024 and both left edges to 0, then MAXWIDTH to 2048.
		if(name.indexOf("2048")>=0) {
			if(MAXWIDTH != 2048) {
				aoiWidth = 2048;
				aoiWidthRgb = 1024;
				aoiLeft = aoiLeftRgb = 0;
			}
			MINWIDTH = MODWIDTH = 2;
			MAXWIDTH = 2048;
			// Names with "39kc" or "70kc" get MINWIDTH 256 and MODWIDTH 32 instead of 2 and 2; a
			// name matching neither width string keeps whatever limits it had.
			if(name.indexOf("39kc")>=0 || name.indexOf("70kc")>=0) {
				MINWIDTH = 256;
				MODWIDTH = 32;
			}
		}
		// Names without "kc" keep the current acquisitionMode.
		if(name.indexOf("kc")>=0) {
			acquisitionMode = MODE_RAW;
		}
	}
	/**
	 * Overload taking CameraState, not an override of Object.equals(Object); any other subtype, or
	 * null, gives false.
	 */
	public boolean equals(CameraState cs) {
		if(cs instanceof BaslerLSprintState)
			return equals((BaslerLSprintState)cs);
		return false;
	} 
	/**
	 * Compares every field declared here, then the inherited ones via super.equals; cs must be
	 * non-null. Doubles compare with !=, so a NaN field makes two states unequal while 0.0 and
	 * -0.0 count as equal.
	 */
	public boolean equals(BaslerLSprintState cs) {
		if(MAXWIDTH != cs.MAXWIDTH) return false;
		if(MINWIDTH != cs.MINWIDTH) return false;
		if(MODWIDTH != cs.MODWIDTH) return false;
		if(MINGAIN != cs.MINGAIN) return false;
		if(MAXGAIN != cs.MAXGAIN) return false;
		if(outputMode != cs.outputMode) return false;
		if(testimage != cs.testimage) return false;
	    if(clkSpeed != cs.clkSpeed) return false;
		if(highlimit != cs.highlimit) return false;
	    if(lowlimit != cs.lowlimit) return false;
	    if(stamp != cs.stamp) return false;
	    if(acquisitionMode != cs.acquisitionMode) return false;
	    if(expMode != cs.expMode) return false;
	    if(shading != cs.shading) return false;
	    if(fvalLines != cs.fvalLines) return false;
	    if(rgbadjust != cs.rgbadjust) return false;
	    if(exposure != cs.exposure) return false;
	    if(period != cs.period) return false;
	    if(aoiLeft != cs.aoiLeft) return false;
	    if(aoiWidth != cs.aoiWidth) return false;
	    if(aoiLeftRgb != cs.aoiLeftRgb) return false;
	    if(aoiWidthRgb != cs.aoiWidthRgb) return false;
	    if(binning != cs.binning) return false;
	    if(gain != cs.gain) return false;
	    if(rgbgain[0] != cs.rgbgain[0]) return false;
	    if(rgbgain[1] != cs.rgbgain[1]) return false;
	    if(rgbgain[2] != cs.rgbgain[2]) return false;
	    if(rgbsat[0] != cs.rgbsat[0]) return false;
	    if(rgbsat[1] != cs.rgbsat[1]) return false;
	    if(rgbsat[2] != cs.rgbsat[2]) return false;
	    if(rgbsat[3] != cs.rgbsat[3]) return false;
	    if(rgbsat[4] != cs.rgbsat[4]) return false;
	    if(rgbsat[5] != cs.rgbsat[5]) return false;
	    if(rgbhue[0] != cs.rgbhue[0]) return false;
	    if(rgbhue[1] != cs.rgbhue[1]) return false;
	    if(rgbhue[2] != cs.rgbhue[2]) return false;
	    if(rgbhue[3] != cs.rgbhue[3]) return false;
	    if(rgbhue[4] != cs.rgbhue[4]) return false;
	    if(rgbhue[5] != cs.rgbhue[5]) return false;
	    if(offset != cs.offset) return false;
	    if(gamma != cs.gamma) return false;
	    if(usegamma != cs.usegamma) return false;
	    if(chkErrorOften != cs.chkErrorOften) return false;
	    if(waitDoneForAll != cs.waitDoneForAll) return false;
		return super.equals(cs);
	}
	/**
	 * The three arrays get fresh copies after super.clone(), so changing rgbgain, rgbsat or rgbhue
	 * on the clone leaves this object unchanged.
	 */
	public Object clone() { 
		BaslerLSprintState cs = (BaslerLSprintState)super.clone();
		cs.rgbgain = rgbgain.clone();
		cs.rgbsat = rgbsat.clone();
		cs.rgbhue = rgbhue.clone();
		return cs;
	}
	/**
	 * Copies from cs into obj and neither reads nor writes this; both must be BaslerLSprintState,
	 * otherwise IllegalArgumentException.
	 */
	public void copy(CameraState cs,CameraState obj) {
		if(cs instanceof BaslerLSprintState && obj instanceof BaslerLSprintState)
			copy((BaslerLSprintState)cs, (BaslerLSprintState)obj);
		else
			throw new IllegalArgumentException();
	}
	/**
	 * Writes element by element into obj's existing arrays, so obj keeps its own array instances
	 * and shares none with cs; super.copy runs last to carry the inherited fields.
	 */
	public void copy(BaslerLSprintState cs, BaslerLSprintState obj) {
		obj.MAXWIDTH = cs.MAXWIDTH;
		obj.MINWIDTH = cs.MINWIDTH;
		obj.MODWIDTH = cs.MODWIDTH;
		obj.MINGAIN = cs.MINGAIN;
		obj.MAXGAIN = cs.MAXGAIN;
		obj.outputMode = cs.outputMode;
		obj.testimage = cs.testimage;
		obj.clkSpeed = cs.clkSpeed;
		obj.gain = cs.gain;
		obj.rgbgain[0] = cs.rgbgain[0];
		obj.rgbgain[1] = cs.rgbgain[1];
		obj.rgbgain[2] = cs.rgbgain[2];
		obj.rgbsat[0] = cs.rgbsat[0];
		obj.rgbsat[1] = cs.rgbsat[1];
		obj.rgbsat[2] = cs.rgbsat[2];
		obj.rgbsat[3] = cs.rgbsat[3];
		obj.rgbsat[4] = cs.rgbsat[4];
		obj.rgbsat[5] = cs.rgbsat[5];
		obj.rgbhue[0] = cs.rgbhue[0];
		obj.rgbhue[1] = cs.rgbhue[1];
		obj.rgbhue[2] = cs.rgbhue[2];
		obj.rgbhue[3] = cs.rgbhue[3];
		obj.rgbhue[4] = cs.rgbhue[4];
		obj.rgbhue[5] = cs.rgbhue[5];
		obj.offset = cs.offset;
	    obj.stamp = cs.stamp;
	    obj.highlimit = cs.highlimit;
	    obj.exposure = cs.exposure;
	    obj.period = cs.period;
	    obj.expMode = cs.expMode;
	    obj.lowlimit = cs.lowlimit;
	    obj.acquisitionMode = cs.acquisitionMode;
	    obj.binning = cs.binning;
	    obj.shading = cs.shading;
	    obj.aoiLeft = cs.aoiLeft;
	    obj.aoiWidth = cs.aoiWidth;
	    obj.aoiLeftRgb = cs.aoiLeftRgb;
	    obj.aoiWidthRgb = cs.aoiWidthRgb;
	    obj.fvalLines = cs.fvalLines;
	    obj.rgbadjust = cs.rgbadjust;
	    obj.gamma = cs.gamma;
	    obj.usegamma = cs.usegamma;
	    obj.chkErrorOften = cs.chkErrorOften;
	    obj.waitDoneForAll = cs.waitDoneForAll;
		super.copy(cs,obj);
	}
    
}
