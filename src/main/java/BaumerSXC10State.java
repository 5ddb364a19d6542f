/*
 * Holds one camera's settings as public fields with defaults, and adjusts sensor size and pixel
 * format to a device id. The devId constructor calls fixForModel once. equals and copy go through
 * the same fields in the same order: identity strings, then scalars and gainrgb, then the eight
 * line arrays, and finally CameraState for the base fields. clone relies on super.clone for the
 * scalars and gives the copy its own arrays. A field added here must be added to equals, copy and,
 * if it is an array, clone.
 */
import java.io.Serializable;

class BaumerSXC10State extends CameraState implements Serializable {
  // Constructor
  public BaumerSXC10State() {}
  /**
   * devId must not be null, because fixForModel calls startsWith on it. gain is then set to 0.0,
   * which is also its field default.
   */
  public BaumerSXC10State(String devId) {
      fixForModel(devId);
      gain = 0.0;
  }
  /**
   * The prefixes are tested by separate ifs, but all five are distinct, so at most one sets the
   * maxima. An unmatched id keeps the current values, 1024 by 1024 by default. For example,
   * "SXC40c" gives 2336 by 1752 and takes the first pixel format branch. Only the maxima change
   * here: aoiWidth and aoiHeight keep whatever they already hold.
   */
  public void fixForModel(String devId) {
    if (devId.startsWith("SXC10")) { MAXWIDTH = 1024; MAXHEIGHT = 1024; }
    if (devId.startsWith("SXC20")) { MAXWIDTH = 1600; MAXHEIGHT = 1200; }
    if (devId.startsWith("SXC21")) { MAXWIDTH = 1920; MAXHEIGHT = 1080; }
    if (devId.startsWith("SXC40")) { MAXWIDTH = 2336; MAXHEIGHT = 1752; }
    if (devId.startsWith("SXC80")) { MAXWIDTH = 3296; MAXHEIGHT = 2472; }
    // keep the masked part of pixelFormat, set the encoding code by model suffix
    if (devId.endsWith("c")) {
        // endsWith is case-sensitive, so only a lowercase trailing c selects this code. Every
        // other id, including one ending in uppercase C, takes the else branch.
        pixelFormat =IntX.CC(98,0)
                    | (pixelFormat & IntX.CC(0,255));
    } else {
        pixelFormat = IntX.CC(109,0)
                    | (pixelFormat & IntX.CC(0,255));
    }
  }

  /**
   * The cast assumes super.clone returns an instance of this class. Each array is then replaced by
   * its own clone, so writing into one state's arrays never changes the other's. The String fields
   * stay shared, which is harmless because strings are immutable.
   */
  public Object clone() {
    BaumerSXC10State aCopy = (BaumerSXC10State)super.clone();
    aCopy.gainrgb = gainrgb.clone();
    aCopy.ouserOutput = ouserOutput.clone();
    aCopy.olineInvert = olineInvert.clone();
    aCopy.ilineInvert = ilineInvert.clone();
    aCopy.olineStatus = olineStatus.clone();
    aCopy.ilineStatus = ilineStatus.clone();
    aCopy.olineConfig = olineConfig.clone();
    aCopy.ilineLow = ilineLow.clone();
    aCopy.ilineHigh = ilineHigh.clone();
    return aCopy;
  }

  /**
   * Which equals runs is chosen by the argument's static type. A CameraState argument lands here
   * and is forwarded to the typed overload only when its runtime type is this class. Any other
   * subclass, or null, gives false.
   */
  public boolean equals(CameraState aState) {
    if (aState instanceof BaumerSXC10State) return equals((BaumerSXC10State)aState);
    else return false;
  }

  public boolean equals(BaumerSXC10State aState) {
      // The identity strings are tested first, and a null in this state's string fields would
      // throw. Later tiers run only when every earlier tier matches.
      if (manufacturerName.equals(aState.manufacturerName) &&
      modelName.equals(aState.modelName) &&
      deviceVersion.equals(aState.deviceVersion) &&
      serialNumber.equals(aState.serialNumber) &&
      userDefinedName.equals(aState.userDefinedName)) {
        // Doubles are compared with ==, so a NaN in gain, exposure or similar fields never
        // matches, and 0.0 matches -0.0. All four gainrgb entries are compared explicitly.
        if (MAXWIDTH == aState.MAXWIDTH &&
        MAXHEIGHT     == aState.MAXHEIGHT &&
        MODWIDTH      == aState.MODWIDTH &&
        MODHEIGHT     == aState.MODHEIGHT &&
        MINWIDTH      == aState.MINWIDTH &&
        MINHEIGHT     == aState.MINHEIGHT &&
        aoiLeft == aState.aoiLeft &&
        aoiWidth == aState.aoiWidth &&
        aoiTop == aState.aoiTop &&
        aoiHeight == aState.aoiHeight &&
        sensorReadoutMode == aState.sensorReadoutMode &&
        pixelFormat == aState.pixelFormat &&
        testPattern == aState.testPattern &&
        mirrorImage == aState.mirrorImage &&
        cameraTemp == aState.cameraTemp &&
        binmask == aState.binmask &&
        clClock  == aState.clClock &&
        clOutput == aState.clOutput &&
        clTaps == aState.clTaps &&
        gain == aState.gain &&
        offset == aState.offset &&
        lutEnable == aState.lutEnable &&
        lutGammaEnable == aState.lutGammaEnable &&
        lutGamma == aState.lutGamma &&
        defectEnable == aState.defectEnable &&
        autoBalance  == aState.autoBalance &&
        exposure     == aState.exposure &&
        triggerMode == aState.triggerMode &&
        triggerDelay == aState.triggerDelay &&
        triggerPolarity == aState.triggerPolarity &&
        triggerExposure == aState.triggerExposure &&
        triggerSource == aState.triggerSource &&
        subsample == aState.subsample &&
        brightCorrect == aState.brightCorrect &&
        framePeriod == aState.framePeriod &&
        fixFrameRate == aState.fixFrameRate &&
        gainrgb[0] == aState.gainrgb[0] &&
        gainrgb[1] == aState.gainrgb[1] &&
        gainrgb[2] == aState.gainrgb[2] &&
        gainrgb[3] == aState.gainrgb[3] ) {
          // The element count passed in is always this state's array length, not the other
          // state's.
          if (MuiPeer.intArrayEqual(olineInvert,aState.olineInvert,olineInvert.length) &&
          MuiPeer.intArrayEqual(olineStatus,aState.olineStatus,olineStatus.length) &&
          MuiPeer.intArrayEqual(ouserOutput,aState.ouserOutput,ouserOutput.length) &&
          MuiPeer.intArrayEqual(olineConfig,aState.olineConfig,olineConfig.length) &&
          MuiPeer.intArrayEqual(ilineInvert,aState.ilineInvert,ilineInvert.length) &&
          MuiPeer.intArrayEqual(ilineStatus,aState.ilineStatus,ilineStatus.length) &&
          MuiPeer.dblArrayEqual(ilineLow,aState.ilineLow,ilineLow.length) &&
          MuiPeer.dblArrayEqual(ilineHigh,aState.ilineHigh,ilineHigh.length)) {
              // CameraState's fields are compared last, only after everything declared here
              // matches.
              return super.equals(aState);
          }
        }
      }
      return false;
  }


  public void copy(CameraState fromState, CameraState toState) {
    // instanceof is false for null, so a null argument also raises IllegalArgumentException rather
    // than a NullPointerException.
    if (!(fromState instanceof BaumerSXC10State) || !(toState instanceof BaumerSXC10State))
      throw new IllegalArgumentException();
    copy((BaumerSXC10State)fromState ,
                   (BaumerSXC10State)toState);
  }

  /**
  * Copies the given state into another state.
  * @param fromState the input state
  * @param toState the output state
  */
  public void copy(BaumerSXC10State fromState, BaumerSXC10State toState) {

    // This method reads and writes only its two arguments, never this, so any instance can copy
    // between two others. Strings are shared by reference, and scalars are assigned directly.
    toState.MAXWIDTH  = fromState.MAXWIDTH;
    toState.MAXHEIGHT = fromState.MAXHEIGHT;
    toState.MODWIDTH  = fromState.MODWIDTH ;
    toState.MODHEIGHT = fromState.MODHEIGHT;
    toState.MINWIDTH  = fromState.MINWIDTH ;
    toState.MINHEIGHT = fromState.MINHEIGHT;
    toState.manufacturerName    = fromState.manufacturerName;
    toState.modelName           = fromState.modelName;
    toState.deviceVersion       = fromState.deviceVersion;
    toState.serialNumber        = fromState.serialNumber;
    toState.userDefinedName     = fromState.userDefinedName;

    //BaumerSXC10 properties
    toState.sensorReadoutMode   = fromState.sensorReadoutMode;
    toState.pixelFormat = fromState.pixelFormat;
    toState.testPattern    = fromState.testPattern;    // test pattern code
    toState.mirrorImage    = fromState.mirrorImage;    // 0 == no mirror
    toState.cameraTemp        = fromState.cameraTemp;
    toState.binmask      = fromState.binmask;
    toState.clClock        = fromState.clClock;
    toState.clOutput         = fromState.clOutput;
    toState.clTaps        = fromState.clTaps;
    toState.gain            = fromState.gain;            // real
    toState.offset            = fromState.offset;
    toState.lutEnable     = fromState.lutEnable;     // 0 == feature off
    toState.lutGammaEnable = fromState.lutGammaEnable;     // 0 == feature off
    toState.lutGamma    = fromState.lutGamma;    // gamma value
    toState.defectEnable    = fromState.defectEnable;
    toState.autoBalance     = fromState.autoBalance;
    toState.exposure           = fromState.exposure;
    toState.aoiLeft         = fromState.aoiLeft;
    toState.aoiWidth        = fromState.aoiWidth;
    toState.aoiTop          = fromState.aoiTop;
    toState.aoiHeight       = fromState.aoiHeight;
    toState.triggerMode     = fromState.triggerMode;
    toState.triggerDelay     = fromState.triggerDelay;
    toState.triggerPolarity     = fromState.triggerPolarity;
    toState.triggerExposure     = fromState.triggerExposure;
    toState.triggerSource     = fromState.triggerSource;
    toState.subsample       = fromState.subsample;
    toState.brightCorrect   = fromState.brightCorrect;
    toState.framePeriod   = fromState.framePeriod;
    toState.fixFrameRate  = fromState.fixFrameRate;
    toState.gainrgb[0]= fromState.gainrgb[0];
    toState.gainrgb[1]= fromState.gainrgb[1];
    toState.gainrgb[2]= fromState.gainrgb[2];
    toState.gainrgb[3]= fromState.gainrgb[3];
    // Array copies
    System.arraycopy(fromState.olineInvert,    0,toState.olineInvert,    0,fromState.olineInvert.length);
    // Each arraycopy takes its count from the source and writes into the target's existing array.
    // A target array shorter than its source throws IndexOutOfBoundsException, in which case the
    // fields before it are already copied and super.copy never runs.
    System.arraycopy(fromState.olineStatus,    0,toState.olineStatus,    0,fromState.olineStatus.length);
    System.arraycopy(fromState.ouserOutput,    0,toState.ouserOutput,    0,fromState.ouserOutput.length);
    System.arraycopy(fromState.olineConfig,    0,toState.olineConfig,    0,fromState.olineConfig.length);
    System.arraycopy(fromState.ilineInvert,    0,toState.ilineInvert,    0,fromState.ilineInvert.length);
    System.arraycopy(fromState.ilineStatus,    0,toState.ilineStatus,    0,fromState.ilineStatus.length);
    System.arraycopy(fromState.ilineLow,    0,toState.ilineLow,    0,fromState.ilineLow.length);
    System.arraycopy(fromState.ilineHigh,    0,toState.ilineHigh,    0,fromState.ilineHigh.length);

    // Base class fields are copied after every field declared here.
    super.copy(fromState, toState);
  }

    /**
     * These defaults match the SXC10 size, so fixForModel leaves them unchanged for SXC10 ids and
     * for unmatched ids.
     */
    public int MAXWIDTH    = 1024;
    public int MAXHEIGHT   = 1024;
    public int MODWIDTH    = 4;
    public int MODHEIGHT   = 4;
    public int MINWIDTH    = 4;
    public int MINHEIGHT   = 4;

    public String manufacturerName = "Test";
    public String modelName        = "";
    public String deviceVersion    = "";
    public String serialNumber     = "";
    public String userDefinedName        = "";

    public double cameraTemp = 0.0;  // 0.0 = unset or unknown
    // Properties

    public int    binmask      = 0;
    /**
     * Four entries. Both copy and equals use fixed indices 0 to 3, so the length must stay at
     * least four.
     */
    public double[] gainrgb = new double[]{2.0,1.0,1.0,1.5}; // real
    public double gain         = 0.0;  // real
    public int    offset         = 0;
    public int    lutEnable      = 0;  // 0 == feature off
    public int    defectEnable   = 1;
    public int    autoBalance    = 0;
    public double exposure     = 30.0;

    public int    clClock        = 80000;
    public int    clTaps        = 2;
    public int    clOutput          = 1;
    public int sensorReadoutMode = 1;
    /**
     * This default is partly replaced by fixForModel: the constructor with devId rewrites the code
     * part and keeps the masked part.
     */
    public int pixelFormat = (IntX.CC(109,12));
    public int testPattern    = 0;  // test pattern code
    public int mirrorImage    = 0;  // 0 == no mirror

    public int    aoiLeft        = 0;
    public int    aoiTop          = 0;
    /**
     * Field initializers run in declaration order before any constructor body, so these take
     * MAXWIDTH's and MAXHEIGHT's initial 1024 values. They are not later tied to the maxima.
     */
    public int    aoiWidth        = MAXWIDTH;
    public int    aoiHeight       = MAXHEIGHT;
    public int subsample = 0x00101;
    public int brightCorrect   = 0;
    public int    lutGammaEnable = 0;  // 0 == feature off
    public double lutGamma    = 1.0; // gamma value

    /**
     * The trigger mode, polarity and exposure settings are stored as character codes widened to
     * int, not as enum values.
     */
    public int triggerMode = (int)'f';
    public double    triggerDelay = 0.0;
    public int    triggerPolarity = (int)'p';
    public int triggerExposure = (int) 'p';
    public int triggerSource = 8;

    public double framePeriod= 1000.0;
    public int    fixFrameRate = 0;

    /**
     * Each line array has three entries, one per line. copy needs the target's arrays to be at
     * least as long as the source's.
     */
    public int[] olineInvert = new int[]{0,0,0};  // invert output lines
    public int[] olineConfig = new int[]{0,128,524288};
    public int[] olineStatus = new int[]{0,0,0};  // read output line status
    public int[] ouserOutput = new int[]{0,0,0};  // 0 == low
    public int[] ilineInvert  = new int[]{0,0,0}; // invert input lines
    public int[] ilineStatus  = new int[]{0,0,0}; // read input status
    public double[] ilineLow = new double[]{0,0,0}; // min voltage for logic low
    public double[] ilineHigh = new double[]{0,0,0}; // min voltage for logic high


}
