import java.io.Serializable;

// ----------------------------------------------------------------------

/**
 * A snapshot of the state of a Silicon Video camera.
 */
class SiliconVideoV022State extends CameraState implements Serializable {

  /** Highest possible value for the aoi_width. */
  public int  MAXWIDTH     = 752;
  /** Highest possible value for the aoi_height. */
  public int  MAXHEIGHT    = 480;
  /** Modulo to which the width of the AOI must be to set the AOI. */
  public int  MODWIDTH     = 2;
  /** Modulo to which the height of the AOI must be to set the AOI. */
  public int  MODHEIGHT    = 2;
  /** Lowest possible value for the aoi_width. */
  public int  MINWIDTH     = 1;
  /** Lowest possible value for the aoi_height. */
  public int  MINHEIGHT    = 1;
  /** Lowest possible value for the hblank parameter. */
  public int  MINHBLANK    = 43;
  /** Lowest possible value for the vblank parameter. */
  public int  MINVBLANK    = 4;
  /** Highest possible value for the hblank parameter. */
  public int  MAXHBLANK    = 1023;
  /** Highest possible value for the vblank parameter. */
  public int  MAXVBLANK    = 3000;

  public int  ID           = 0;
  public int  autoReadReg  = 1;
  public int  autoRiteReg  = 1;
  /** pixel clock frequency in MHz */
  public double pixelClkFreq = 26.6;
  /** Are alternate pixels missing for color cameras? */
  public boolean isColor     = false;

  public int  aoiLeft      = 0;
  /**
   * The AOI defaults to the largest allowed area at 0,0. Field initializers run in declaration
   * order, so aoiWidth and aoiHeight below take the limits already set above. Changing MAXWIDTH or
   * MAXHEIGHT later does not resize them.
   */
  public int  aoiTop       = 0;
  /** Number of horizontal pixels. */
  public int  aoiWidth     = MAXWIDTH;
  /** Number of vertical pixels. */
  public int  aoiHeight    = MAXHEIGHT;
  /** Horizontal blank interval (pixels). */
  public int  hBlank       = 94;
  /** Vertical blank interval (lines). */
  public int  vBlank       = 45;
  /** Analog gain in dB. */
  public double gain         = 0.0;
  /** Selected CCIR mode. */
  public int videoMode       = 99;
  /** Exposure time in ms. */
  public double exposure     = 1000.0/60.0;
  /** Time between frames in ms. */
  public double framePeriod  = 1000.0/60.0;

  /** Defines the aoi horizontally centered image section. */
  public int  aoiLeftCenter  = 1;
  /** Defines the aoi vertically centered image section. */
  public int  aoiTopCenter   = 1;
  /** Defines mirroring and flip direction.
   **
   ** Set this value with IntX.CC(horiz, vert);
   */
  public int  scanDirection = IntX.CC(82, 84);
  /** ADC configuration. */
  public int  adcMode      = 0x0A;
  /** Configures video modes using substitution. */
  public int  subsample    = 0x0101;
  public int  testpattern  = 0;
  /** Automatic gain control. */
  public int agc           = 0;
  /** Automatic exposure control. */
  public int aec           = 0;

  /** Exposure multiplier. */
  public int expMult         = 0x3C;
  /** Strobe mode and timing. */
  public int strobeMode      = 0x65;

  /** Readout mode. */
  public int readoutMode    = 0x69;
  /** Exposure mode. */
  public int exposureMode   = 0x6C;
  /** Number of macros to cut off the exposure. */
  public int macroExposure  = 0;

  // Settings for the automatic gain extension
  /** Maximum analog gain in dB. */
  public double agcmax = 20.0*MathX.log10(4.0);
  /** Maximum exposure time in ms. */
  public double aecmax = 1000.0/60.0;
  /** Increment is divided by 2^aecupdates, 2^agcupdates. */
  public int aecupdates = 3;
  /** Increment is divided by 2^aecupdates, 2^agcupdates. */
  public int agcupdates = 3;
  /** Target value for the automatic exposure and gain control. */
  public int aegctarget = 928;
  /** Frequency of the low-pass filter for aec. */
  public int aeclpf = 2;
  /** Frequency of the low-pass filter for agc. */
  public int agclpf = 2;
  
  // ------------------------------------------------------------------

  /** Creates a default state object. */
  public SiliconVideoV022State() {
    super();
    // Runs after the base constructor and the field initializers, so this value replaces whatever
    // CameraState set for ctrlmode.
    ctrlmode = MINUPLOAD;
  }

  /** Returns true when all settings are equal, otherwise false. */
  @Override
  public boolean equals(CameraState other) {
    // A null or foreign CameraState gives false here. The typed overload below throws
    // NullPointerException when it is passed null directly.
    if (other instanceof SiliconVideoV022State)
      return equals((SiliconVideoV022State) other);
    else
      return false;
  }

  /** Returns true when all settings are equal, otherwise false. */
  public boolean equals(SiliconVideoV022State other) {
    // Fields left out of these checks do not affect equality: strobeMode, readoutMode,
    // exposureMode and the limit fields. The order of the groups only decides how early a mismatch
    // returns.
    if (autoReadReg != other.autoReadReg
        || autoRiteReg != other.autoRiteReg)
       return false;

    if (pixelClkFreq != other.pixelClkFreq
        || ID != other.ID
        || subsample != other.subsample
        || testpattern != other.testpattern)
      return false;

    if (hBlank != other.hBlank
       || vBlank != other.vBlank
       || aoiLeft != other.aoiLeft
       || aoiWidth != other.aoiWidth
       || aoiTop != other.aoiTop
       || aoiHeight != other.aoiHeight
       || gain != other.gain
       || expMult != other.expMult
       )
      return false;

    if (scanDirection != other.scanDirection)
      return false;
    
    if (isColor != other.isColor
        || videoMode != other.videoMode
        || adcMode != other.adcMode)
      return false;

    // Doubles are compared exactly. exposure and framePeriod default to 1000/60, about 16.67 ms,
    // which is one frame at 60 frames per second. A recomputed value that differs in the last bit
    // counts as a change.
    if (exposure != other.exposure
       || framePeriod != other.framePeriod
       )
      return false;

    if (aoiLeftCenter != other.aoiLeftCenter
       || aoiTopCenter != other.aoiTopCenter)
      return false;

    if (macroExposure != other.macroExposure)
      return false;

    if (agc != other.agc
       || aec != other.aec
       )
      return false;

    if (agcmax != other.agcmax
       || aecmax != other.aecmax
       || aeclpf != other.aeclpf
       || agclpf != other.agclpf
       || aegctarget != other.aegctarget
       || agcupdates != other.agcupdates
       || aecupdates != other.aecupdates
      )
      return false;
    
    // The fields held by CameraState are compared last, through its own implementation.
    return super.equals(other);
  }

  @Override
  public Object clone() {
    // Every field declared in this class is a primitive, so the inherited copy needs no deep
    // step for them.
    return (SiliconVideoV022State) super.clone();
  }

  /** Implicit copy from source to target (both SiliconVideoV022State).
   ** @throws IllegalArgumentException If source or target is not an SiliconVideoV022State.
   */
  @Override
  public void copy(CameraState source, CameraState target) {
    // A null source or target also fails instanceof and ends in IllegalArgumentException.
    if ( (source instanceof SiliconVideoV022State)
        && (target instanceof SiliconVideoV022State) )
    copy((SiliconVideoV022State)source, (SiliconVideoV022State)target);
    else
      throw new IllegalArgumentException();
  }

  /** Implicit copy from source to target. */
  public void copy(SiliconVideoV022State source, SiliconVideoV022State target) {
    // ------------------------------------------------------------------

    target.gain = source.gain;

    target.ID = source.ID;
    target.autoReadReg = source.autoReadReg;
    target.autoRiteReg = source.autoRiteReg;
    target.pixelClkFreq = source.pixelClkFreq;
        
    // ------------------------------------------------------------------
        
    target.hBlank = source.hBlank;
    // Values are copied as they are. Nothing here checks them against the MIN and MAX limits or
    // the MODWIDTH and MODHEIGHT steps.
    target.vBlank = source.vBlank;
    target.aoiLeft = source.aoiLeft;
    target.aoiWidth = source.aoiWidth;
    target.aoiTop = source.aoiTop;
    target.aoiHeight = source.aoiHeight;
                
    target.isColor = source.isColor;
    target.videoMode = source.videoMode;

    // ------------------------------------------------------------------

    target.expMult = source.expMult;
    target.exposure = source.exposure;
    target.framePeriod = source.framePeriod;
    target.aoiLeftCenter = source.aoiLeftCenter;
    target.aoiTopCenter = source.aoiTopCenter;
    target.scanDirection = source.scanDirection;
    target.adcMode = source.adcMode;
    target.subsample = source.subsample;
    target.testpattern = source.testpattern;

    // -----------------------------------------------------------------
    target.macroExposure = source.macroExposure;
    target.agc = source.agc;
    target.aec = source.aec;

    // Automatic exposure- and gain control
    target.agcmax = source.agcmax;
    target.aecmax = source.aecmax;

    // With the default of 3, the increment is divided by 2^3 = 8.
    target.agcupdates = source.agcupdates;
    target.aecupdates = source.aecupdates;

    target.aegctarget = source.aegctarget;

    target.aeclpf = source.aeclpf;
    target.agclpf = source.agclpf;
    
    // Base fields are copied last. Fields not assigned above keep the target's own values:
    // strobeMode, readoutMode, exposureMode and the limits.
    super.copy(source, target);
  }

  // ------------------------------------------------------------------
}
