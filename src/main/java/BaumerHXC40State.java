/*
 * Holds a camera's settings and device readings as public fields, with default limits for a 2048
 * by 2048 frame and room for eight areas of interest, each with its own top and height.
 * Construction sets the inherited timeout and initmode and makes the first area span the full
 * height. When a model name is given, fixForModel then adjusts the height limit and the pixel
 * format code. clone, equals and copy each cover every field declared here, including the
 * read-only readings and all eleven arrays, then defer to CameraState for the inherited fields.
 */
import java.io.Serializable;

class BaumerHXC40State extends CameraState implements Serializable {
    /**
     * Limits as mutable instance fields; fixForModel changes MAXWIDTH and MAXHEIGHT, and copy and
     * equals treat all nine like settings.
     */
    public  int    MAXWIDTH         = 2048;
    public  int    MAXHEIGHT        = 2048;
    public  int    MODWIDTH         = 2;
    public  int    MODHEIGHT        = 2;
    public  int    MINWIDTH         = 2;
    public  int    MINHEIGHT        = 2;
    public  int    MODTOP           = 2;
    public  int    MODLEFT          = 2;
    /**
     * MAXAOI only sizes aoiTop and aoiHeight when the object is built; changing it later does not
     * resize those arrays.
     */
    public  int    MAXAOI           = 8;

	/**
	 * These start as empty strings rather than null; equals calls .equals on them, so they must
	 * stay non-null.
	 */
	public  String manufacturerName = "";					// read-only string
	public  String modelName        = "";					// read-only string
	public  String deviceVersion    = "";					// read-only string
	public  String serialNumber     = "";					// read-only string
	public  String userDefinedName  = "";					// read-only string
	public  double sensorTemp       = 0.0;					// read-only in 'C
	public  int    sensorVersion    = 0;					// read-only
	public  int	   frameCounter     = 0;					// read-only
	public  double readoutPeriod    = 0.0;					// read-only in microseconds

	public  int	   imageWidth       = 0;					// read-only
	public  int	   imageHeight      = 0;					// read-only

    public  int	   aoiLeft			= 0;					// ROI left position in pixels
    /**
     * Takes MAXWIDTH's value at field initialization, 2048, and is not updated when fixForModel
     * later sets MAXWIDTH.
     */
    public  int	   aoiWidth			= MAXWIDTH;				// ROI width in pixels
    /**
     * All eight entries of aoiTop and aoiHeight start at 0; the constructor sets only
     * aoiHeight[0], so areas 1 to 7 start with zero height.
     */
    public  int[]  aoiTop   		= new int[MAXAOI];		// ROI top positions in pixels
    public  int[]  aoiHeight 		= new int[MAXAOI];		// ROI heights in pixels
    /**
     * equals and copy cover all eight AOI entries whatever aoiN holds.
     */
    public  int	   aoiN         	= 1;					// number of ROIs currently programmed
    /**
     * 1+(1<<8) is 1 + 256 = 257, which packs a factor of 1 in the low byte and another 1 in the
     * next byte; binning uses the same packing.
     */
    public  int	   subsample        = 1+(1<<8);			// subsample factors in x and y
    public  int	   binning          = 1+(1<<8);			// binning factors in x and y
    public  int	   brightCorrect 	= 0;					// bright correction bitmask, 0=off
 
    public  int	   clTaps           = 2;					// camera link taps
    public  int	   sensorTaps       = 2;					// video output channels
	public  int	   sensorClock      = 48;				// in MHz
	public  int	   mirrorImage		= 0;
	public  int    testPattern      = 0;
	
	public  int    pixelFormat      = IntX.CC('m',12);		// mask for different pixel formats (Mono, Bayer)
	public  double gain  			= 0.0;					// gain according to programmed pixel depth
	/**
	 * Four entries; equals and copy index 0 to 3 directly.
	 */
	public  double gainrgb[]            = {1.0,1.1,1.1,1.7};	// gain of individual Bayer color components
	public  int    offset            = 0;					// offset according to programmed pixel format
	public  double exposure			= 30;					// exposure time
	public  double framePeriod		= 1000;					// frame period
	public  int	   fixFrameRate     = 0;
	public  int	   shutterMode      = 1;					// shutter control mode
															
	public  int	   triggerMode 	    = 102;					// trigger mode
	public  double triggerDelay		= 0.0;					// delay after hardware-trigger in
	public  int	   triggerPolarity 	= 112;					// hardware-trigger-in polarity
	public  int	   triggerExposure  = 112;					// exposure from trigger pulse
	public  int	   triggerSource	= 8;					// trigger software or hardware
	public  int	   lutEnable        = 0;					// lookup table feature
	public  int	   acqEnable        = 1;					// acquisition enable
	public  int    reg4000          = 0;
	public  int    reg4050          = 0;
	
	public  int	   lutGammaEnable   = 0;					// lookup table feature: apply gamma correction
	public  double lutGamma		    = 1.0;					// lookup table feature: gamma value
	public  int	   fpnEnable        = 0;
	public  int	   dpcEnable        = 0;
	public  int	   hdrEnable        = 0;					// hdr mode enable
	public  int	   hdrAutoTrigEnable= 0;					// hdr auto trigger enable
	public  int	   hdrExp0          = 0;					// hdr exposure index 0
	public  int	   hdrExp1          = 0;					// hdr exposure index 1
	public  int	   hdrPot0          = 0;					// hdr exposure power 0
	public  int	   hdrPot1          = 0;					// hdr exposure power 1
	
	/**
	 * Each line array has three entries; copy moves cs's full length into obj's array, so obj's
	 * arrays must be at least as long.
	 */
	public  int[]  olineInvert      = {0,0,0};				// output-line invert
	public  int[]  olineConfig      = {0,4,5};				// output-line config
	public  int[]  olineStatus      = {0,0,0};				// output-line status
	public  int[]  ouserOutput      = {0,0,0};				// user data for output lines
	public  int[]  ilineInvert      = {0,0,0};				// input-line invert
	public  int[]  ilineStatus      = {0,0,0};				// input-line status
	public  double[] ilineLow       = {0,0,0};				// input-line debouncer time
	public  double[] ilineHigh      = {0,0,0};				// input-line debouncer time
	
	/**
	 * timeout and initmode are inherited fields set here; aoiHeight[0] takes MAXHEIGHT before any
	 * model fix, so a plain construction has one area covering all 2048 rows.
	 */
	public BaumerHXC40State() {
		timeout = 1000;
		aoiHeight[0] = MAXHEIGHT;		// AOI covers full frame	
		initmode = 0;
	}
	public BaumerHXC40State(String name) {
		// this() runs first so the defaults and the full-height first area exist before
		// fixForModel adjusts them.
		this();
		fixForModel(name);
	}
	public void fixForModel(String name) {
			// Prefix match; "HXC40" keeps 2048 by 2048. The first area's height is rewritten only
			// when MAXHEIGHT changes, so a state already sized for this model keeps its own
			// height.
			if(name.startsWith("HXC40")) {
				MAXWIDTH = 2048;
				if(MAXHEIGHT!=2048)
					aoiHeight[0] = 2048;							
				MAXHEIGHT = 2048;							
			}
			// Example: a default state (MAXHEIGHT 2048) given an "HXC20" name gets aoiHeight[0] =
			// 1088 and MAXHEIGHT = 1088; the other areas and aoiTop stay as they were. A name with
			// neither prefix leaves all limits alone.
			if(name.startsWith("HXC20")) {
				MAXWIDTH = 2048;
				if(MAXHEIGHT!=1088)
					aoiHeight[0] = 1088;							
				MAXHEIGHT = 1088;							
			}
	
	// Runs for every name: a trailing 'c' ORs IntX.CC('b',0x00) into pixelFormat, any other ending
	// IntX.CC('m',0x00), after the AND with IntX.CC(0,255) keeps only the bits that mask selects.
	if(name.endsWith("c")){
      pixelFormat  = IntX.CC(0,255)&pixelFormat;
      pixelFormat|= IntX.CC('b',0x00);
      }
        else{
      pixelFormat  = IntX.CC(0,255)&pixelFormat;
      pixelFormat|= IntX.CC('m',0x00);
      }
    }
	/**
	 * Each of the eleven array fields is replaced with its own copy after super.clone(), so edits
	 * to the clone's arrays leave this object alone; the String fields need no copy since Strings
	 * are immutable.
	 */
	public Object clone() { 
		BaumerHXC40State cs = (BaumerHXC40State)super.clone();
		cs.gainrgb = gainrgb.clone();
		cs.ouserOutput = ouserOutput.clone();
		cs.olineInvert = olineInvert.clone();
		cs.ilineInvert = ilineInvert.clone();
		cs.olineStatus = olineStatus.clone();
		cs.ilineStatus = ilineStatus.clone();
		cs.olineConfig = olineConfig.clone();
		cs.ilineLow = ilineLow.clone();
		cs.ilineHigh = ilineHigh.clone();
		cs.aoiTop = aoiTop.clone();
		cs.aoiHeight = aoiHeight.clone();
		return cs;
	}
	/**
	 * Overload taking CameraState, not an override of Object.equals(Object); any other subtype, or
	 * null, gives false.
	 */
	public boolean equals(CameraState cs) {
		if(cs instanceof BaumerHXC40State)
			return equals((BaumerHXC40State)cs);
		return false;
	} 
	/**
	 * Checks every field declared here, including readings marked read-only such as sensorTemp and
	 * frameCounter, so two states with the same settings but different readings compare unequal.
	 * cs must be non-null.
	 */
	public boolean equals(BaumerHXC40State cs) {
	if(!manufacturerName.equals(cs.manufacturerName)) return false;
	if(!modelName.equals(cs.modelName)) return false;
	if(!deviceVersion.equals(cs.deviceVersion)) return false;
	if(!serialNumber.equals(cs.serialNumber)) return false;
	if(!userDefinedName.equals(cs.userDefinedName)) return false;
	if(MAXWIDTH != cs.MAXWIDTH) return false;
	if(MAXHEIGHT != cs.MAXHEIGHT) return false;
	if(MODWIDTH != cs.MODWIDTH) return false;
	if(MODTOP != cs.MODTOP) return false;
	if(MODLEFT != cs.MODLEFT) return false;
	if(MODHEIGHT != cs.MODHEIGHT) return false;
	if(MINWIDTH != cs.MINWIDTH) return false;
	if(MINHEIGHT != cs.MINHEIGHT) return false;
	if(MAXAOI != cs.MAXAOI) return false;
	if(aoiLeft != cs.aoiLeft) return false;
	if(aoiWidth != cs.aoiWidth) return false;
	if(aoiN != cs.aoiN) return false;
	if(subsample != cs.subsample) return false;
	if(binning != cs.binning) return false;
	if(brightCorrect != cs.brightCorrect) return false;
	if(sensorTemp != cs.sensorTemp) return false;
	if(sensorVersion != cs.sensorVersion) return false;
	if(frameCounter != cs.frameCounter) return false;
	if(exposure != cs.exposure) return false;
	if(readoutPeriod != cs.readoutPeriod) return false;
	if(imageWidth != cs.imageWidth) return false;
	if(imageHeight != cs.imageHeight) return false;
	if(mirrorImage != cs.mirrorImage) return false;
	if(testPattern != cs.testPattern) return false;
	if(pixelFormat != cs.pixelFormat) return false;
	if(framePeriod != cs.framePeriod) return false;
	if(fixFrameRate != cs.fixFrameRate) return false;
	if(clTaps != cs.clTaps) return false;
	if(gain != cs.gain) return false;
	if(offset != cs.offset) return false;	
	if(triggerMode != cs.triggerMode) return false;
	if(triggerDelay != cs.triggerDelay) return false;
	if(triggerPolarity != cs.triggerPolarity) return false;
	if(triggerExposure != cs.triggerExposure) return false;
	if(triggerSource != cs.triggerSource) return false;

	if(lutEnable !=cs.lutEnable) return false;
	if(lutGammaEnable !=cs.lutGammaEnable) return false;
	if(lutGamma !=cs.lutGamma) return false;
	if(acqEnable !=cs.acqEnable) return false;
	if(fpnEnable !=cs.fpnEnable) return false;
	if(dpcEnable !=cs.dpcEnable) return false;
	if(hdrEnable !=cs.hdrEnable) return false;
	if(hdrAutoTrigEnable !=cs.hdrAutoTrigEnable) return false;
	if(hdrExp0 !=cs.hdrExp0) return false;
	if(hdrExp1 !=cs.hdrExp1) return false;
	if(hdrPot0 !=cs.hdrPot0) return false;
	if(hdrPot1 !=cs.hdrPot1) return false;
	
	if(shutterMode != cs.shutterMode) return false;
	if(sensorTaps != cs.sensorTaps) return false;
	if(sensorClock != cs.sensorClock) return false;
	if(reg4000 != cs.reg4000) return false;
	if(reg4050 != cs.reg4050) return false;
	if(gainrgb[0] != cs.gainrgb[0]) return false;
	if(gainrgb[1] != cs.gainrgb[1]) return false;
	if(gainrgb[2] != cs.gainrgb[2]) return false;
	if(gainrgb[3] != cs.gainrgb[3]) return false;
 	// Arrays go through MuiPeer helpers, with this object's array length as the count.
 	if(!MuiPeer.intArrayEqual(olineInvert,cs.olineInvert,olineInvert.length)) return false;
 	if(!MuiPeer.intArrayEqual(olineStatus,cs.olineStatus,olineStatus.length)) return false;
 	if(!MuiPeer.intArrayEqual(ouserOutput,cs.ouserOutput,ouserOutput.length)) return false;	
 	if(!MuiPeer.intArrayEqual(olineConfig,cs.olineConfig,olineConfig.length)) return false;
 	if(!MuiPeer.intArrayEqual(ilineInvert,cs.ilineInvert,ilineInvert.length)) return false;
 	if(!MuiPeer.intArrayEqual(ilineStatus,cs.ilineStatus,ilineStatus.length)) return false;
 	if(!MuiPeer.dblArrayEqual(ilineLow,cs.ilineLow,ilineLow.length)) return false;
 	if(!MuiPeer.dblArrayEqual(ilineHigh,cs.ilineHigh,ilineHigh.length)) return false;
 	if(!MuiPeer.intArrayEqual(aoiHeight,cs.aoiHeight,aoiHeight.length)) return false;
	if(!MuiPeer.intArrayEqual(aoiTop,cs.aoiTop,aoiTop.length)) return false;
	// Inherited fields are compared last, only after every local check has passed.
	return super.equals(cs);
	}

	/**
	 * Copies from cs into obj and ignores this; both must be BaumerHXC40State, otherwise
	 * IllegalArgumentException.
	 */
	public void copy(CameraState cs,CameraState obj) {
		if(cs instanceof BaumerHXC40State && obj instanceof BaumerHXC40State)
			copy((BaumerHXC40State)cs, (BaumerHXC40State)obj);
		else
			throw new IllegalArgumentException();
	}
	public void copy(BaumerHXC40State cs, BaumerHXC40State obj) {
	// Scalar and String fields are plain assignments from cs to obj.
	obj.MAXWIDTH = cs.MAXWIDTH;
	obj.MAXHEIGHT = cs.MAXHEIGHT;
    obj.MODWIDTH = cs.MODWIDTH;
    obj.MODTOP = cs.MODTOP;
    obj.MODLEFT = cs.MODLEFT;
    obj.MODHEIGHT = cs.MODHEIGHT;
    obj.MINWIDTH = cs.MINWIDTH;
    obj.MINHEIGHT = cs.MINHEIGHT;
    obj.MAXAOI = cs.MAXAOI;
   
	obj.manufacturerName = cs.manufacturerName;
	obj.modelName = cs.modelName;
	obj.deviceVersion = cs.deviceVersion;
	obj.serialNumber = cs.serialNumber;
	obj.userDefinedName = cs.userDefinedName;
  
	obj.aoiLeft = cs.aoiLeft;
	obj.aoiWidth = cs.aoiWidth;
	obj.aoiN = cs.aoiN;
	obj.subsample = cs.subsample;
	obj.binning = cs.binning;
	obj.brightCorrect = cs.brightCorrect;
  
	obj.sensorTemp = cs.sensorTemp;
	obj.sensorVersion = cs.sensorVersion;
	obj.frameCounter = cs.frameCounter;
	obj.readoutPeriod = cs.readoutPeriod;
	obj.imageWidth = cs.imageWidth;
	obj.imageHeight = cs.imageHeight;
  
	obj.exposure = cs.exposure;
	obj.clTaps = cs.clTaps;
	obj.sensorTaps = cs.sensorTaps;
	obj.sensorClock = cs.sensorClock;
	obj.mirrorImage = cs.mirrorImage;
	obj.testPattern = cs.testPattern;
  
	obj.pixelFormat = cs.pixelFormat;
	obj.gain = cs.gain;
	obj.offset = cs.offset;
	obj.framePeriod = cs.framePeriod;
	obj.fixFrameRate = cs.fixFrameRate;

	obj.triggerMode = cs.triggerMode; 	
	obj.triggerDelay = cs.triggerDelay;
	obj.triggerPolarity = cs.triggerPolarity;
	obj.triggerExposure = cs.triggerExposure;
	obj.triggerSource = cs.triggerSource;

	obj.shutterMode = cs.shutterMode;
	
	obj.lutEnable = cs.lutEnable;
	obj.lutGammaEnable = cs.lutGammaEnable;
	obj.lutGamma = cs.lutGamma;
	obj.acqEnable = cs.acqEnable;
	obj.fpnEnable = cs.fpnEnable;
	obj.dpcEnable = cs.dpcEnable;

	obj.hdrEnable = cs.hdrEnable;
	obj.hdrAutoTrigEnable = cs.hdrAutoTrigEnable;
	obj.hdrExp0 = cs.hdrExp0;
	obj.hdrExp1 = cs.hdrExp1;
	obj.hdrPot0 = cs.hdrPot0;
	obj.hdrPot1 = cs.hdrPot1;
	
	obj.reg4000 = cs.reg4000;
	obj.reg4050 = cs.reg4050;
	
	// Array contents are written into obj's existing arrays rather than replacing them, so obj
	// never shares an array with cs.
	obj.gainrgb[0] = cs.gainrgb[0];
	obj.gainrgb[1] = cs.gainrgb[1];
	obj.gainrgb[2] = cs.gainrgb[2];
	obj.gainrgb[3] = cs.gainrgb[3];
    // These eight use cs's length, so obj's arrays must be at least as long or System.arraycopy
    // throws IndexOutOfBoundsException.
    System.arraycopy(cs.olineInvert,0,obj.olineInvert,0,cs.olineInvert.length);
    System.arraycopy(cs.olineStatus,0,obj.olineStatus,0,cs.olineStatus.length);
    System.arraycopy(cs.ouserOutput,0,obj.ouserOutput,0,cs.ouserOutput.length);
    System.arraycopy(cs.olineConfig,0,obj.olineConfig,0,cs.olineConfig.length);
    System.arraycopy(cs.ilineInvert,0,obj.ilineInvert,0,cs.ilineInvert.length);
    System.arraycopy(cs.ilineStatus,0,obj.ilineStatus,0,cs.ilineStatus.length);
    System.arraycopy(cs.ilineLow,0,obj.ilineLow,0,cs.ilineLow.length);
    System.arraycopy(cs.ilineHigh,0,obj.ilineHigh,0,cs.ilineHigh.length);
    // The two AOI arrays use obj's length instead, so cs's must be at least as long as obj's; with
    // both built at MAXAOI 8, all eight entries move.
    System.arraycopy(cs.aoiTop,0,obj.aoiTop,0,obj.aoiTop.length);
    System.arraycopy(cs.aoiHeight,0,obj.aoiHeight,0,obj.aoiHeight.length);
		// super.copy runs last for the inherited fields.
		super.copy(cs,obj);
	}
}
