/*
 * Holds the settings read from a camera with up to MAXAOI areas of interest that share one width
 * and left edge but each have their own top row and height, kept in parallel arrays. Equality,
 * cloning and copying go field by field and end in the CameraState versions. The arrays are
 * created with MAXAOI entries at construction. Copy fills them in place, and clone gives the copy
 * its own arrays.
 */
import java.io.Serializable;

/**
 * Camera and module state for the Allied CMC4000 camera.
 * 
 */
class AlliedCMC4000State extends CameraState implements Serializable {
    public int MAXWIDTH = 2320;
    public int MAXHEIGHT = 1726;
    /**
     * Must be declared before aoiTop and aoiHeight, which take their length from it; field
     * initializers run in declaration order.
     */
    public int MAXAOI = 2;

    // Strings
    public String serial = "";
    public String version = "";

    // Config ints
    public int clMode = 115;
    public int trigSource = 67;
    public int expTrigMode = 1;
    public int metaData = 0;
    public int testData = 0;
    public int darkOffset = 0;
    public int digitalGain = 1;
    public int expTimingMode = 99;

    // Param ints
    public int expFeatureMode = 115;
    public int expPIVMode = 0;
    
    public int aoiWidth = MAXWIDTH;
    public int aoiLeft = 0;
    public int[] aoiTop = new int[MAXAOI];
    public int[] aoiHeight = new int[MAXAOI];
    /**
     * Defaults to one active area. The constructor gives area 0 the full sensor height, leaving
     * area 1 with top and height 0.
     */
    public int aoiN = 1;

    // Param doubles
    public double exposure = 5.187;
    public double framePeriod = 5.19;
    public double timeScaler = 3.0;

    public int subsample = 1;
    public int syncOutput = 0;
    public int syncOutputInvert = 0;
    
    public AlliedCMC4000State() {
	aoiHeight[0] = MAXHEIGHT;
    }

    public boolean equals(CameraState s) {
	if (s instanceof AlliedCMC4000State)
	    return equals((AlliedCMC4000State) s);
	return false;
    }

    public boolean equals(AlliedCMC4000State o) {
	if (!serial.equals(o.serial) || !version.equals(o.version))
	    return false;

	if (MAXWIDTH != o.MAXWIDTH || MAXHEIGHT != o.MAXHEIGHT
		|| clMode != o.clMode || trigSource != o.trigSource
		|| expTrigMode != o.expTrigMode || metaData != o.metaData
		|| testData != o.testData || darkOffset != o.darkOffset
		|| digitalGain != o.digitalGain
		|| expTimingMode != o.expTimingMode
		|| expFeatureMode != o.expFeatureMode
		|| expPIVMode != o.expPIVMode
		|| aoiWidth != o.aoiWidth
		|| aoiLeft != o.aoiLeft
		|| aoiN != o.aoiN
				|| exposure != o.exposure
				|| framePeriod != o.framePeriod
				|| timeScaler != o.timeScaler
				|| subsample != o.subsample
				|| syncOutputInvert != o.syncOutputInvert
				|| syncOutput != o.syncOutput)
	    return false;
	// MuiPeer.intArrayEqual is given this state's array length as the count.
	if (!MuiPeer.intArrayEqual(aoiHeight, o.aoiHeight, aoiHeight.length)
		|| !MuiPeer.intArrayEqual(aoiTop, o.aoiTop, aoiTop.length))
	    return false;
	return super.equals(o);
    }

    public Object clone() {
	AlliedCMC4000State s = (AlliedCMC4000State) super.clone();
	// Clones the arrays after super.clone so the copy and this state do not share area-of-interest
	// rows.
	s.aoiTop = aoiTop.clone();
	s.aoiHeight = aoiHeight.clone();
	return s;
    }

    public void copy(CameraState s, CameraState o) {
	if (s instanceof AlliedCMC4000State && o instanceof AlliedCMC4000State)
	    copy((AlliedCMC4000State) s, (AlliedCMC4000State) o);
	else
	    throw new IllegalArgumentException();
    }

    public void copy(AlliedCMC4000State s, AlliedCMC4000State o) {
	o.MAXWIDTH = s.MAXWIDTH;
	o.MAXHEIGHT = s.MAXHEIGHT;
	o.serial = s.serial;
	o.version = s.version;
	o.clMode = s.clMode;
	o.trigSource = s.trigSource;
	o.expTrigMode = s.expTrigMode;
	o.metaData = s.metaData;
	o.testData = s.testData;
	o.darkOffset = s.darkOffset;
	o.digitalGain = s.digitalGain;
	o.expTimingMode = s.expTimingMode;
	o.expFeatureMode = s.expFeatureMode;
	o.expPIVMode = s.expPIVMode;
	o.aoiWidth = s.aoiWidth;
	o.aoiLeft = s.aoiLeft;
	o.aoiN = s.aoiN;
	o.exposure = s.exposure;
	o.framePeriod = s.framePeriod;
	o.timeScaler = s.timeScaler;
	o.subsample = s.subsample;
	o.syncOutput = s.syncOutput;
	o.syncOutputInvert = s.syncOutputInvert;
	// System.arraycopy uses the target's length, so s's arrays must be at least as long as o's or
	// an IndexOutOfBoundsException is thrown; both have MAXAOI entries when built here.
	System.arraycopy(s.aoiTop, 0, o.aoiTop, 0, o.aoiTop.length);
	System.arraycopy(s.aoiHeight, 0, o.aoiHeight, 0, o.aoiHeight.length);
	super.copy(s, o);
    }
}
