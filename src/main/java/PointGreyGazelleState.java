/*
 * Holds the settings and readouts of one camera: geometry limits, identity strings, sensor
 * readings, exposure, AOI rows, and trigger and strobe options. The constructor picks limits and
 * defaults from substrings of the vendor string. clone, equals and copy then cover each field
 * declared here, with the AOI arrays duplicated rather than shared. equals and copy pass the
 * inherited part on to the superclass.
 */
import java.io.Serializable;

class PointGreyGazelleState extends CameraState implements Serializable
{
	public int MAXWIDTH = 2048;
    public int MAXHEIGHT = 1088;
    public int MINWIDTH = 8;
    public int MINHEIGHT = 1;
    public int MODWIDTH = 8;
    public int MODHEIGHT = 1;
    /**
     * Fixes the length of aoiTop and aoiHeight when they are created; changing it afterwards does
     * not resize them.
     */
    public int MAXAOI = 28;

    public String vendorName = "";
    public String modelName = "";
	public String firmware = "";
	public String firmwareBuild = "";
	public String pcbVersion  = "";
	public String sensorVersion = "";
	public String deviceID = "";
	public String deviceClock = "";
    public String pixelFormat = "";

    public String temp = "";
	public String time = "";
	public String volt = "";
	public String amps = "";

    public int sensorWidth = 0;
    public int sensorHeight = 0;
	public double minExposure = 0;
	public double maxExposure = 0;
    public int defectCount = 0;
    public int videoFormat = 0x808;
    public int reverseImage = 2;
    public int testPattern = 0;
    public int binning = 0x101;
	public int sensorClock = 0x28;	//40mhz
	public int gain = 0x20;
    public int digitalGain = 1;
    public int blackLevel = 10;
    public int defectCorrect = 1;
	public double exposure = 3.508;
	public int aoiLeft = 0;

    //	video ROIs
	public int aoiWidth = MAXWIDTH;
    public int aoiTop[] = new int[MAXAOI];
    public int aoiHeight[] = new int[MAXAOI];

    //	triggering
	public int trigSource = '1';
	public double trigDelay = 0.045;
	public int trigPolarity = '+';
	public double minTrigDelay = 0;
	public double maxTrigDelay = 0;

	//	video capture
    public int videoMode = 'f';

    /*	strobe */
    public int strobeMode = 'p';
    public int strobeType = 'e';
    public double strobeDuration = 1.0;
    public double strobeDelay = 0.0;

    /*	read timestamp with video? */
    public int chunkData = 0;

    //	number of active AOIs
    public int aoiN = 1;

    /**
     * Later matches override earlier ones, so a vendor string containing both model substrings
     * takes the "41C6" limits, and one matching neither keeps the field defaults; e.g. a vendor
     * containing "41C6" and ending "_10" gives 2048 by 2048, exposure 6.553 and videoFormat 0x20a.
     */
    public PointGreyGazelleState(String vendor)
    {
        // timeout, retries and throttle are inherited from the superclass.
        timeout = 1000;
        retries = 10;
        throttle = 0;
        if (vendor.indexOf("22C5") >= 0) {
        	MAXWIDTH = 2048;
        	MAXHEIGHT = 1088;
        	this.exposure = 3.508;
        }
        if (vendor.indexOf("41C6") >= 0) {
        	MAXWIDTH = 2048;
        	MAXHEIGHT = 2048;
        	this.exposure = 6.553;
        }
        if (vendor.endsWith("_8")) {
        	videoFormat = 0x808;
        }
        if (vendor.endsWith("_10")) {
        	videoFormat = 0x20a;
        }
        // Field initializers ran before MAXWIDTH and MAXHEIGHT were adjusted, so the full-frame
        // AOI is set again here; only the first AOI row gets a height, and the rest stay 0.
        aoiWidth = MAXWIDTH;
        aoiHeight[0] = MAXHEIGHT;
    }

    /* clone this object */
    public Object clone()
    {
    	PointGreyGazelleState s = (PointGreyGazelleState)super.clone();
    	// super.clone shares arrays, so the AOI arrays are duplicated to keep a clone's edits out
    	// of the original.
    	s.aoiTop = aoiTop.clone();
    	s.aoiHeight = aoiHeight.clone();
    	return s;
    }
    
    public boolean equals (CameraState b)
    {
    	// Any other CameraState subtype, or null, is never equal.
    	if (b instanceof PointGreyGazelleState) 
    		return equals((PointGreyGazelleState)b);
    	return false;
    }
    public boolean equals (PointGreyGazelleState b)
    {
        // Strings are compared by value and numbers by ==, so a difference in any readout,
        // including the temp or time strings, makes the states unequal.
        if (!vendorName.equals(b.vendorName) ||
            !modelName.equals(b.modelName) ||
            !firmware.equals(b.firmware) ||
            !firmwareBuild.equals(b.firmwareBuild) ||
            !pcbVersion.equals(b.pcbVersion) ||
            !sensorVersion.equals(b.sensorVersion) ||
            !deviceID.equals(b.deviceID) ||
            !deviceClock.equals(b.deviceClock) ||
            !pixelFormat.equals(b.pixelFormat) ||
            
            !temp.equals(b.temp) ||
            !time.equals(b.time) ||
            !amps.equals(b.amps) ||
            !volt.equals(b.volt) ||

            sensorWidth != b.sensorWidth ||
            sensorHeight != b.sensorHeight ||

            MAXWIDTH != b.MAXWIDTH ||
            MAXHEIGHT != b.MAXHEIGHT ||
            MINWIDTH != b.MINWIDTH ||
            MINHEIGHT != b.MINHEIGHT ||
            MODWIDTH != b.MODWIDTH ||
            MODHEIGHT != b.MODHEIGHT ||
            MAXAOI != b.MAXAOI ||
            
            aoiLeft != b.aoiLeft ||
            aoiWidth != b.aoiWidth ||
            
            minExposure != b.minExposure ||
            maxExposure != b.maxExposure ||
            
            minTrigDelay != b.minTrigDelay ||
            maxTrigDelay != b.maxTrigDelay ||
            
            exposure != b.exposure ||
            defectCount != b.defectCount ||
            videoFormat != b.videoFormat ||
            videoMode != b.videoMode ||
            reverseImage != b.reverseImage ||
            defectCorrect != b.defectCorrect ||
            sensorClock != b.sensorClock ||
            testPattern != b.testPattern ||
            binning != b.binning ||
            gain != b.gain ||
            digitalGain!= b.digitalGain ||
            blackLevel != b.blackLevel ||
            
            trigSource != b.trigSource ||
            trigDelay != b.trigDelay ||
            trigPolarity != b.trigPolarity ||

            strobeMode != b.strobeMode ||
            strobeType != b.strobeType ||
            strobeDuration != b.strobeDuration ||
            strobeDelay != b.strobeDelay)
            return false;

        if (chunkData != b.chunkData)
            return false;

        if (aoiN != b.aoiN)
            return false;

        // Compares as many entries as this object's arrays hold, normally MAXAOI.
        if (!MuiPeer.intArrayEqual(aoiHeight, b.aoiHeight, aoiHeight.length) ||
            !MuiPeer.intArrayEqual(aoiTop, b.aoiTop, aoiTop.length))
            return false;

        // Reached only when every field here matches; the superclass then judges the inherited
        // state.
        return super.equals(b);
    }

	public void copy (CameraState aa, CameraState bb)
	{
		// Both arguments must be this subtype, otherwise IllegalArgumentException; a null argument
		// fails the instanceof test and throws too.
		if (!(aa instanceof PointGreyGazelleState && bb instanceof PointGreyGazelleState))
			throw new IllegalArgumentException();
		copy ((PointGreyGazelleState)aa, (PointGreyGazelleState)bb);
	}
    /**
     * Copies a into b field by field and ignores this; strings are shared, which is harmless since
     * they are immutable.
     */
    public void copy (PointGreyGazelleState a, PointGreyGazelleState b)
    {
        b.MAXWIDTH = a.MAXWIDTH;
        b.MAXHEIGHT = a.MAXHEIGHT;
        b.MINWIDTH = a.MINWIDTH;
        b.MINHEIGHT = a.MINHEIGHT;
        b.MODWIDTH = a.MODWIDTH;
        b.MODHEIGHT = a.MODHEIGHT;
        b.MAXAOI = a.MAXAOI;
        
        b.vendorName = a.vendorName;
        b.modelName = a.modelName;
        b.firmware = a.firmware;
        b.firmwareBuild = a.firmwareBuild;
        b.pcbVersion  = a.pcbVersion;
        b.sensorVersion = a.sensorVersion;
        b.deviceID = a.deviceID;
        b.deviceClock = a.deviceClock;
        b.pixelFormat = a.pixelFormat;

        b.temp = a.temp;
        b.time = a.time;
        b.volt = a.volt;
        b.amps = a.amps;

        b.aoiLeft = a.aoiLeft;
        b.aoiWidth = a.aoiWidth;
        b.sensorWidth = a.sensorWidth;
        b.sensorHeight = a.sensorHeight;

        b.defectCount = a.defectCount;
        b.videoFormat = a.videoFormat;
        b.videoMode = a.videoMode;
        b.reverseImage = a.reverseImage;
        b.defectCorrect = a.defectCorrect;
        b.sensorClock = a.sensorClock;
        b.testPattern = a.testPattern;
        b.binning = a.binning;
        b.gain = a.gain;
        b.digitalGain = a.digitalGain;
        b.blackLevel = a.blackLevel;

        b.minExposure = a.minExposure;
        b.maxExposure = a.maxExposure;
        
        b.minTrigDelay = a.minTrigDelay;
        b.maxTrigDelay = a.maxTrigDelay;

        b.exposure = a.exposure;

        b.trigSource = a.trigSource;
        b.trigDelay = a.trigDelay;
        b.trigPolarity = a.trigPolarity;

        b.strobeMode = a.strobeMode;
        b.strobeType = a.strobeType;
        b.strobeDuration = a.strobeDuration;
        b.strobeDelay = a.strobeDelay;

        b.chunkData = a.chunkData;
    
        b.aoiN = a.aoiN;

        // Copies element by element into b's existing arrays using b's lengths, so b keeps its own
        // arrays, and a's arrays must be at least that long or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(a.aoiTop, 0, b.aoiTop, 0, b.aoiTop.length);
        System.arraycopy(a.aoiHeight, 0, b.aoiHeight, 0, b.aoiHeight.length);

        // The superclass then copies the inherited fields.
        super.copy(a, b);
    }
}
