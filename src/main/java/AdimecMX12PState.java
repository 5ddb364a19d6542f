/*
 * Holds the settings read from a single camera model as public fields with defaults, with
 * field-by-field equality, cloning and copying that finish by calling the CameraState versions.
 * The fields here are strings or primitives, so no array handling is needed.
 */
import java.io.Serializable;

/**
 * Common camera and module state for the Adimec MX12P camera.
 * 
 */
class AdimecMX12PState extends CameraState implements Serializable {
    public AdimecMX12PState() {
	initmode = 1;
    }

    // Strings
    public String version = "";
    public String sensor = "";

    // Config ints
    public int digitalGain = 1;

    // Param ints
    public int horzScan = 108;
    public int interlace = 112;
    public int videoMode = IntX.CC(99, 109);
    public int analogSync = 0;
    public int gamma = 0; 
    public int videoStd = 60;
    public int outputType = 100;

    // Param doubles
    public double integratePeriod = 100.;
    public double blackLevel = 20.;
    public int blackLevelMode = 0;


    /**
     * Returns false for null or for a state of another class.
     */
    public boolean equals(CameraState s) {
	if (s instanceof AdimecMX12PState)
	    return equals((AdimecMX12PState) s);
	return false;
    }

    public boolean equals(AdimecMX12PState o) {
	// Strings are checked first, then the numeric fields, each test stopping at the first
	// difference.
	if (!version.equals(o.version) || !sensor.equals(o.sensor))
	    return false;

	if (horzScan != o.horzScan || interlace != o.interlace
		|| videoMode != o.videoMode || analogSync != o.analogSync
		|| digitalGain != o.digitalGain || gamma != o.gamma
		|| videoStd != o.videoStd 
		|| outputType != o.outputType
		|| integratePeriod != o.integratePeriod
		|| blackLevel != o.blackLevel
		|| blackLevelMode != o.blackLevelMode)
	    return false;
	return super.equals(o);
    }

    public Object clone() {
	// The cast only narrows the type of super.clone's result; with no arrays among this class's
	// fields, no further copying is done.
	return (AdimecMX12PState) super.clone();
    }

    /**
     * Throws IllegalArgumentException unless both arguments are AdimecMX12PState.
     */
    public void copy(CameraState s, CameraState o) {
	if (s instanceof AdimecMX12PState && o instanceof AdimecMX12PState)
	    copy((AdimecMX12PState) s, (AdimecMX12PState) o);
	else
	    throw new IllegalArgumentException();
    }

    public void copy(AdimecMX12PState s, AdimecMX12PState o) {
	o.version = s.version;
	o.sensor = s.sensor;
	o.horzScan = s.horzScan;
	o.interlace = s.interlace;
	o.videoMode = s.videoMode;
	o.analogSync = s.analogSync;
	o.digitalGain = s.digitalGain;
	o.gamma = s.gamma;
	o.videoStd = s.videoStd;
	o.outputType = s.outputType;
	o.integratePeriod = s.integratePeriod;
	o.blackLevel = s.blackLevel;
	o.blackLevelMode = s.blackLevelMode;
	super.copy(s, o);
    }
}
