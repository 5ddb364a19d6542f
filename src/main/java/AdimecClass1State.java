/*
 * Holds the settings and status read from a family of cameras as public fields with default
 * values, and gives them field-by-field equality, cloning and copying. The CameraState overloads
 * of equals and copy check the runtime type and pass to the typed overloads. Those overloads
 * handle this class's fields and then call the superclass version, so inherited state is included.
 * Subclasses follow the same pattern and end their own typed methods by calling into these, so the
 * chain runs from the most derived class up to CameraState.
 */
import java.io.Serializable;

/**
 * Common camera and module state for the Adimec-1 class of cameras, such as
 * TMX6 and Opal_1000.
 * 
 */
class AdimecClass1State extends CameraState implements Serializable {
    /**
     * Sets the inherited initmode to 1 for each new state; subclass constructors run this first
     * and then set it again.
     */
    public AdimecClass1State() {
	initmode = 1;
    }

    public String version = ""; // Camera DSP version
    public String build = ""; // Camera DSP build date
    public double elapsedtime = 0; // DSP elapsed time since powerup.
    public String bittest = ""; // BIT status
    public int lasterror = 0; // Last error from camera.

    public String model = ""; // Camera model
    public String serial = ""; // Camera serial number

    public int readout = 108; // readout mode
    /**
     * Two entries: equals and copy read and write indexes 0 and 1 only. Copy writes into the
     * target's existing array, so both sides need at least two elements.
     */
    public int[] blackLevel = { 20, 20 };
    public int gainBalance = 0;
    public int digitalGain = 1;
    public double digitalFineGain = 1.;
    public int bits = 8;
    public int horzScan = 111;
    public int triggerPolarity = 0;
    public int trigger = 0;
    public int videoMode = IntX.CC(99, 109);
    public int outputMode = 2;
    public double framePeriod = 1.;
    public double integratePeriod = 1.;
    public int vertOffset = 0;
    public int vertLines = 1004;
    public int vertBinning = 1;
    public int dpc = 1;
    public double temp = 0.;
    public int correctedCount = 0;
    public int outputOffset = 0;
    public int testImage = 0;
    public int lutenable = 0;
    public int verticalRemap = 1;
    public int flashenable = 0;
    public int flashpolarity = 0;
    public int flashmode = 97;

    /**
     * Three entries; equals and copy touch indexes 0 to 2 only, element by element like
     * blackLevel.
     */
    public double[] rgbGain = new double[] { 1.0, 1.0, 1.0 };
    public int enableColorGain = 1; 

    /**
     * Returns false for null or for any other state type, since instanceof is false for both,
     * rather than throwing.
     */
    public boolean equals(CameraState s) {
	if (s instanceof AdimecClass1State)
	    return equals((AdimecClass1State) s);
	return false;
    }

    /**
     * Doubles are compared with !=, so 0.0 and -0.0 count as equal and a NaN field makes two
     * states unequal. A null o, or a null string in this state, throws NullPointerException.
     */
    public boolean equals(AdimecClass1State o) {

	if (!version.equals(o.version) || !bittest.equals(o.bittest)
	|| !model.equals(o.model) || !serial.equals(o.serial)
	|| !build.equals(o.build)

	|| readout != o.readout
		|| blackLevel[0] != o.blackLevel[0]
		|| blackLevel[1] != o.blackLevel[1]
		|| gainBalance != o.gainBalance
		|| digitalGain != o.digitalGain
		|| digitalFineGain != o.digitalFineGain
		|| bits != o.bits
		|| verticalRemap != o.verticalRemap
		|| horzScan != o.horzScan
		|| triggerPolarity != o.triggerPolarity
		|| trigger != o.trigger
		|| videoMode != o.videoMode
		|| outputMode != o.outputMode
		|| framePeriod != o.framePeriod
		|| flashenable != o.flashenable
		|| flashmode != o.flashmode
		|| flashpolarity != o.flashpolarity
		|| integratePeriod != o.integratePeriod
		|| vertOffset != o.vertOffset
		|| vertLines != o.vertLines
		|| vertBinning != o.vertBinning
		|| elapsedtime != o.elapsedtime
		|| lasterror != o.lasterror
    || dpc != o.dpc
		|| temp != o.temp
		|| correctedCount != o.correctedCount
		|| testImage != o.testImage
		|| lutenable != o.lutenable
		|| outputOffset != o.outputOffset
		|| rgbGain[0] != o.rgbGain[0]
		|| rgbGain[1] != o.rgbGain[1]
		|| rgbGain[2] != o.rgbGain[2]
|| enableColorGain != o.enableColorGain)
	    return false;
	// Reaches CameraState's equals only after each field here has matched, so inherited fields are
	// compared last.
	return super.equals(o);
    }

    public Object clone() {
    	AdimecClass1State s = (AdimecClass1State) super.clone();
    	// The arrays are cloned after super.clone so the copy does not share blackLevel or rgbGain
    	// with this state.
    	s.blackLevel = blackLevel.clone();
    	s.rgbGain = rgbGain.clone();
    	return s;
    }

    /**
     * Throws IllegalArgumentException unless both source s and target o are of this type; the
     * typed overload then copies from s into o.
     */
    public void copy(CameraState s, CameraState o) {
	if (s instanceof AdimecClass1State && o instanceof AdimecClass1State)
	    copy((AdimecClass1State) s, (AdimecClass1State) o);
	else
	    throw new IllegalArgumentException();
    }

    public void copy(AdimecClass1State s, AdimecClass1State o) {

	o.version = s.version;
	o.model = s.model;
	o.serial = s.serial;
	o.bittest = s.bittest;
	o.lasterror = s.lasterror;
	o.build = s.build;
	o.elapsedtime = s.elapsedtime;

	o.readout = s.readout;
	// Copies elements into o's existing arrays rather than sharing s's arrays, so later changes to
	// s's arrays do not reach o.
	o.blackLevel[0] = s.blackLevel[0];
	o.blackLevel[1] = s.blackLevel[1];
	o.gainBalance = s.gainBalance;
	o.digitalGain = s.digitalGain;
	o.digitalFineGain = s.digitalFineGain;
	o.bits = s.bits;
	o.verticalRemap = s.verticalRemap;
	o.horzScan = s.horzScan;
	o.triggerPolarity = s.triggerPolarity;
	o.trigger = s.trigger;
	o.videoMode = s.videoMode;
	o.outputMode = s.outputMode;
	o.framePeriod = s.framePeriod;
	o.integratePeriod = s.integratePeriod;
	o.vertOffset = s.vertOffset;
	o.vertLines = s.vertLines;
	o.vertBinning = s.vertBinning;
	o.dpc = s.dpc;
	o.temp = s.temp;
	o.flashenable = s.flashenable;
	o.flashmode = s.flashmode;
	o.flashpolarity = s.flashpolarity;

	o.correctedCount = s.correctedCount;
	o.testImage = s.testImage;
	o.lutenable = s.lutenable;
	o.outputOffset = s.outputOffset;
	o.rgbGain[0] = s.rgbGain[0];
	o.rgbGain[1] = s.rgbGain[1];
	o.rgbGain[2] = s.rgbGain[2];
	o.enableColorGain = s.enableColorGain;
	// Copies the inherited fields last, through CameraState's copy.
	super.copy(s, o);

    }

}
