/*
 * Holds one sensor model's settings and readback values as public fields, and supports comparing,
 * cloning and copying them. The defaults give a full 1280x960 area of interest and AEC/AGC window
 * and a 1000/30 ms exposure and frame period. The layout matches the companion state class, with
 * three differences: aegcTarget is a double, and aecDarkThreshold and frameRateMax are added. Each
 * CameraState-typed equals and copy checks the runtime type and hands off to its typed overload.
 * That overload handles the fields declared here, then defers to CameraState.
 */
import java.io.Serializable;

class SiliconVideo9M031State extends CameraState implements Serializable {
  /**
   * These limits are instance fields rather than constants, so they are compared in equals and
   * carried over by copy like any other setting. The clock range runs from 25.0 to 74.25, and
   * pixelClkFreq defaults to the top of it.
   */
  public int MAXWIDTH       = 1280;
  public int MAXHEIGHT      = 960;
  public int MODWIDTH       = 2;
  public int MODHEIGHT      = 2;
  public int MINWIDTH       = 2;
  public int MINHEIGHT      = 2;
  public double MINCLOCK    = 25.0;
  public double MAXCLOCK    = 74.250;
  public int MINVBLANK      = 27;
  public int MAXVBLANK      = 65535;
  public int MAXHBLANK      = 65534;
  public int MODHBLANK      = 1;
  public int MINHBLANK      = 1650;
  public int ID             = 0;    // sensor's ID
  public int revision       = 0;    // chip revision
  public double sensorTemp  = 0.0;  // sensor temperature, Celsius
  public boolean isColor    = false;
  public int aegcMean       = 0;

  public String camMinMaxDope = "";

  public int autoReadReg    = 1;    // automagically updates internal values after setting register
  public int autoRiteReg    = 1;    // automagically writes registers upon changing internal values
  public double pixelClkFreq= 74.25;// frequency of the image sensor's pixel clock
  public int outputSlewRate = 4;    // 1-7, 7 is slowest
  public int pixclkSlewRate = 4;    // 1-7, 7 is slowest
  public int pixclkPhase    = 1;    // 0-(clkDivide-1)
  
  public double gaingang    = 0.0;  // Padgain, lineargain, gaingang=2^gaingang
  /**
   * Four gains, indexed 0 to 3 in equals, copy and clone. Replacing the array with a shorter one
   * would make both equals and copy throw.
   */
  public double[] gainrgb   = {0.0,0.0,0.0,0.0};  // color gains
  public int analogGain     = 1;    // 1 is 1/4x, 8 is 1x
  public int offset         = 168;  // 0-255, black level offset
  public int enableColorGain= 1;
  public int testdata       = 0;    // test mode colors

  public int aoiLeft        = 0;
  public int aoiTop         = 0;
  /**
   * Takes 1280 and 960 only because MAXWIDTH and MAXHEIGHT are declared, and therefore
   * initialized, above this line. Moving them below would leave the AOI, and the AEC/AGC window
   * further down, at 0x0.
   */
  public int aoiWidth       = MAXWIDTH;
  public int aoiHeight      = MAXHEIGHT;
  public int aoiLeftCenter  = 1;
  public int aoiTopCenter   = 1;

  // 257 = 0x0101: the pair 1,1 packed into two bytes
  public int subsample      = 257;  
  public int binning        = 257;
  public int scanDirection  = IntX.CC('R','T');

  public int hBlank         = 0;    // desired horizontal blanking
  public int vBlank         = 0;    // desired vertical blanking
  public int microExposure  = 0;    // micro exposure time elements (rows)
  public int macroExposure  = 0;    // macro exposure time elements
  /**
   * The nearest double to 1000.0/30, so exposure and frame period both start at one 30-per-second
   * frame.
   */
  public double exposure    = 33.333333333333336;  // actual exposure time, ms
  public double framePeriod = 33.333333333333336; 
  public int expMult        = 0;    // 1 (master) or 17 (slave)
  public int videoMode      = 99;
  public int strobe         = 0;    // PWM generator, off below 256
  public int aec            = 0;    // automatic exposure control
  public int agc            = 0;    // automatic gain control
  public int aac            = 0;    // automatic amplitude control
  /**
   * Held as a double here. equals compares it with ==, so any difference in the fraction counts,
   * and 62.5 and 62.500001 are unequal.
   */
  public double aegcTarget  = 62.5; // Desired average intensity in the AEGC window
  /**
   * Evaluates to about 16.67 ms, one frame period at 60 per second.
   */
  public double aecMax      = 1000.0/60.0;// Maximum exposure time when using AEC in ms
  public double aecMin      = 0.0; // minimum exposure time for auto
  public int aecMaxmax      = 1;    // maximum frame period factor for auto exposure 1-9
  public int aacMin         = 1;    // minimum gain for auto amplitude control
  public  double aegcRate   = 0.875;    // AEC/AGC adjustment rate 0(fast)-1(slow,jittering)

  public int aegcLeft       = 0;    // AEC/AGC window left
  public int aegcTop        = 0;    // AEC/AGC window top
  public int aegcWidth      = MAXWIDTH;   // AEC/AGC window width
  public int aegcHeight     = MAXHEIGHT;  // AEC/AGC window height
  public int aegcAoiMax     = 1; // AEC max factor relative to system AOI
  /**
   * 32767 is 2^15 - 1, the largest value 15 bits can hold.
   */
  public int aecDarkThreshold = 32767; // Max 15 bit, to disable dark correction.
  public int rowNoiseCorrection    = 1; // non zero value will enable this
  public int columnCorrection    = 1; // non zero value will enable this
  public int blackLevelCorrection    = 1; // non zero value will enable this
  public int embeddedData   = 0; // non zero value will enable this
  /**
   * Compared by equals and transferred by copy like the other fields, so a nonzero value travels
   * with cloned and copied states.
   */
  public int frameRateMax   = 0; // 0 for normal operation
  
  /**
   * The color argument is ignored, and isColor stays at its false default. The constructor only
   * sets the inherited ctrlmode to MINUPLOAD and retries to 5.
   */
  public SiliconVideo9M031State(boolean color) {
    ctrlmode = MINUPLOAD;
    retries = 5;
  }
  /**
   * null and states of any other CameraState subclass fail the instanceof test, so both yield
   * false without touching any field.
   */
  public boolean equals(CameraState state) {
    if (state instanceof SiliconVideo9M031State)
      return equals((SiliconVideo9M031State) state);
    else
      return false;
  }
  /**
   * Returns super.equals only when all listed fields match; the first mismatch short-circuits to
   * false. Double fields use ==, so NaN never matches and 0.0 equals -0.0.
   */
  public boolean equals(SiliconVideo9M031State state) {
    // Checked first, by content rather than by reference. This state's own camMinMaxDope must be
    // non-null, or the call fails.
    if (!camMinMaxDope.equals(state.camMinMaxDope)) return false;
    // The list must stay in step with the copy overload below. aecDarkThreshold, frameRateMax and
    // the three correction flags are included here and copied there.
    if ( autoReadReg        ==  state.autoReadReg &&
	 autoRiteReg        ==  state.autoRiteReg &&
	 pixelClkFreq       ==  state.pixelClkFreq &&
	 ID                 ==  state.ID &&
	 revision           ==  state.revision &&
	 aegcMean            ==  state.aegcMean &&
	 sensorTemp         ==  state.sensorTemp &&
	 MAXWIDTH           ==  state.MAXWIDTH &&
	 MAXHEIGHT          ==  state.MAXHEIGHT &&
	 MODWIDTH           ==  state.MODWIDTH &&
	 MODHEIGHT          ==  state.MODHEIGHT &&
	 MINWIDTH           ==  state.MINWIDTH &&
	 MINHEIGHT          ==  state.MINHEIGHT &&
	 MINCLOCK           ==  state.MINCLOCK &&
	 MAXCLOCK           ==  state.MAXCLOCK &&
	 MINVBLANK          ==  state.MINVBLANK &&
	 MAXVBLANK          ==  state.MAXVBLANK &&
	 MAXHBLANK          ==  state.MAXHBLANK &&
	 MODHBLANK          ==  state.MODHBLANK &&
	 MINHBLANK          ==  state.MINHBLANK &&
	 enableColorGain    ==  state.enableColorGain &&
	 analogGain         ==  state.analogGain &&
	 gaingang           ==  state.gaingang &&
	 gainrgb[0]         ==  state.gainrgb[0] &&
	 gainrgb[1]         ==  state.gainrgb[1] &&
	 gainrgb[2]         ==  state.gainrgb[2] &&
	 gainrgb[3]         ==  state.gainrgb[3] &&
	 testdata           ==  state.testdata &&
	 isColor            ==  state.isColor &&
	 aoiLeft            ==  state.aoiLeft &&
	 aoiWidth           ==  state.aoiWidth &&
	 aoiTop             ==  state.aoiTop &&
	 aoiHeight          ==  state.aoiHeight &&
	 aoiLeftCenter      ==  state.aoiLeftCenter &&
	 aoiTopCenter       ==  state.aoiTopCenter &&
	 subsample          ==  state.subsample &&
	 outputSlewRate     ==  state.outputSlewRate &&
	 pixclkSlewRate     ==  state.pixclkSlewRate &&
	 pixclkPhase        ==  state.pixclkPhase &&
	 binning            ==  state.binning &&
	 scanDirection      ==  state.scanDirection &&
	 hBlank             ==  state.hBlank &&
	 vBlank             ==  state.vBlank &&
	 microExposure      ==  state.microExposure &&
	 macroExposure      ==  state.macroExposure &&
	 exposure           ==  state.exposure &&
	 framePeriod        ==  state.framePeriod &&
	 expMult            ==  state.expMult &&
	 videoMode          ==  state.videoMode &&
	 aec                ==  state.aec &&
	 agc                ==  state.agc &&
	 embeddedData       ==  state.embeddedData &&
	 strobe             ==  state.strobe &&
	 offset             ==  state.offset &&
	 aac                ==  state.aac &&
	 aegcTarget          ==  state.aegcTarget &&
	 aegcRate            ==  state.aegcRate &&
	 aecMax             ==  state.aecMax &&
	 aecMin             ==  state.aecMin &&
	 aacMin             ==  state.aacMin &&
	 aecMaxmax          ==  state.aecMaxmax &&
	 aegcLeft            ==  state.aegcLeft &&
	 aegcTop             ==  state.aegcTop &&
	 aegcWidth           ==  state.aegcWidth &&
	 aegcHeight          ==  state.aegcHeight &&
	 aegcAoiMax         ==  state.aegcAoiMax &&
	 aecDarkThreshold     ==  state.aecDarkThreshold &&
	 rowNoiseCorrection ==  state.rowNoiseCorrection &&
	 columnCorrection   ==  state.columnCorrection &&
	 blackLevelCorrection ==  state.blackLevelCorrection &&
	 frameRateMax       ==  state.frameRateMax)
      return super.equals(state);
    else
      return false;
  }
  
  /**
   * super.clone copies field values only, so the gainrgb reference is replaced in the next step to
   * keep the two states apart.
   */
  public Object clone() {
    SiliconVideo9M031State state = (SiliconVideo9M031State) super.clone();
    // After this, changing a gain on either state leaves the other untouched.
    state.gainrgb = gainrgb.clone();
    return state; 
  }
  /**
   * Both arguments must be of this class; a null or a different subclass raises
   * IllegalArgumentException.
   */
  public void copy(CameraState from, CameraState into) {
    if (from instanceof SiliconVideo9M031State && into instanceof SiliconVideo9M031State)
      copy((SiliconVideo9M031State) from, (SiliconVideo9M031State) into);
    else
      throw new java.lang.IllegalArgumentException();
  }
  /**
   * Uses only from and into, never this, so any instance can serve as the receiver.
   */
  public void copy(SiliconVideo9M031State from, SiliconVideo9M031State into) {
    // Inherited state is copied before the fields of this class.
    super.copy(from, into);
    into.camMinMaxDope = from.camMinMaxDope;
    into.ID            = from.ID;
    into.revision      = from.revision;
    into.aegcMean       = from.aegcMean;
    into.sensorTemp    = from.sensorTemp;
    into.autoReadReg   = from.autoReadReg;
    into.autoRiteReg   = from.autoRiteReg;

    into.MAXWIDTH      = from.MAXWIDTH;
    into.MAXHEIGHT     = from.MAXHEIGHT;
    into.MODWIDTH      = from.MODWIDTH;
    into.MODHEIGHT     = from.MODHEIGHT;
    into.MINWIDTH      = from.MINWIDTH;
    into.MINHEIGHT     = from.MINHEIGHT;
    into.MINCLOCK      = from.MINCLOCK;
    into.MAXCLOCK      = from.MAXCLOCK;
    into.MINVBLANK     = from.MINVBLANK;
    into.MAXVBLANK     = from.MAXVBLANK;
    into.MAXHBLANK     = from.MAXHBLANK;
    into.MODHBLANK     = from.MODHBLANK;
    into.MINHBLANK     = from.MINHBLANK;
    into.isColor       = from.isColor;
    into.pixelClkFreq  = from.pixelClkFreq;
    into.gaingang      = from.gaingang;
    // Writing into the target's own array keeps the two states from sharing one array after the
    // copy. It also requires the target array to hold at least four entries.
    into.gainrgb[0]    = from.gainrgb[0];
    into.gainrgb[1]    = from.gainrgb[1];
    into.gainrgb[2]    = from.gainrgb[2];
    into.gainrgb[3]    = from.gainrgb[3];
    into.enableColorGain= from.enableColorGain;
    into.analogGain    = from.analogGain;
    into.testdata      = from.testdata;
    into.aoiLeft       = from.aoiLeft;
    into.aoiWidth      = from.aoiWidth;
    into.aoiTop        = from.aoiTop;
    into.aoiHeight     = from.aoiHeight;
    into.aoiLeftCenter = from.aoiLeftCenter;
    into.aoiTopCenter  = from.aoiTopCenter;
    into.subsample     = from.subsample;
    into.binning       = from.binning;
    into.scanDirection = from.scanDirection;
    into.outputSlewRate= from.outputSlewRate;
    into.pixclkSlewRate= from.pixclkSlewRate;
    into.pixclkPhase   = from.pixclkPhase;
    into.hBlank        = from.hBlank;
    into.vBlank        = from.vBlank;
    into.microExposure = from.microExposure;
    into.macroExposure = from.macroExposure;
    into.exposure      = from.exposure;
    into.framePeriod   = from.framePeriod;
    into.expMult       = from.expMult;
    into.videoMode     = from.videoMode;
    into.aec           = from.aec;
    into.agc           = from.agc;
    into.aac           = from.aac;
    into.embeddedData  = from.embeddedData;
    into.strobe        = from.strobe;
    into.offset        = from.offset;
    into.aegcTarget     = from.aegcTarget;
    into.aecMax        = from.aecMax;
    into.aecMin        = from.aecMin;
    into.aacMin        = from.aacMin;
    into.aecMaxmax     = from.aecMaxmax;
    into.aegcRate       = from.aegcRate;
    into.aegcLeft       = from.aegcLeft;
    into.aegcTop        = from.aegcTop;
    into.aegcWidth      = from.aegcWidth;
    into.aegcHeight     = from.aegcHeight;
    into.aegcAoiMax    = from.aegcAoiMax;
    // These five fields exist only in this class. Removing any line here would leave the target
    // with its old value, and equals would then report the two states as different.
    into.aecDarkThreshold    = from.aecDarkThreshold;
    into.rowNoiseCorrection    = from.rowNoiseCorrection;
    into.columnCorrection    = from.columnCorrection;
    into.blackLevelCorrection    = from.blackLevelCorrection;
    into.frameRateMax     = from.frameRateMax;

  }
}
