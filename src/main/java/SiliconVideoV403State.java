import java.io.Serializable;

// ----------------------------------------------------------------------

/**
 * A snapshot of the state of a SiliconVideo camera.
 */
class SiliconVideoV403State extends CameraState implements Serializable {

  /** Highest possible value for the aoi_width. */
  public int  MAXWIDTH     = 640;
  /** Highest possible value for the aoi_height. */
  public int  MAXHEIGHT    = 480;
  /** Modulo to which the width of the AOI must be to set the AOI. */
  public int  MODWIDTH     = 2;
  /** Modulo to which the height of the AOI must be to set the AOI. */
  public int  MODHEIGHT    = 1;
  /** Lowest possible value for the aoi_width. */
  public int  MINWIDTH     = 2;
  /** Lowest possible value for the aoi_height. */
  public int  MINHEIGHT    = 1;
  /** Lowest possible value for the hblank parameter. */
  public int  MINHBLANK    = 0;
  /** Lowest possible value for the vblank parameter. */
  public int  MINVBLANK    = 0;
  /** Highest possible value for the hblank parameter. */
  public int  MAXHBLANK    = 255;
  /** Highest possible value for the vblank parameter. */
  public int  MAXVBLANK    = 255;

  public int  ID           = 0;
  public int  autoReadReg  = 1;
  public int  autoRiteReg  = 1;
  /** pixel clock frequency in MHz */
  public double pixelClkFreq = 66.0;
  /** Are alternate pixels missing for color cameras? */
  public boolean isColor     = false;

  public int  aoiLeft      = 0;
  public int  aoiTop       = 0;
  /** Number of horizontal pixels. */
  public int  aoiWidth     = MAXWIDTH;
  /** Number of vertical pixels. */
  public int  aoiHeight    = MAXHEIGHT;
  /** Horizontal blank interval (pixels). */
  public int  hBlank       = 169;
  /** Vertical blank interval (lines). */
  public int  vBlank       = 35;

  // ------------------------------------------------------------------

  /** Analog gain in dB (globally set for the whole image). */
  public double gaingang    = 6.021;
  /** Analog gain in dB (color channels separately). */
  public double[] gainrgb    = {6.021, 6.021, 6.021, 6.021};
  /** Absolute range for gain. */
  public int gainrange      = 10;

  /** Set Global and RGB gain together. */
  public int  enableColorGain  = 1;

  /** Amplifyer of line drivers? */
  public int VLNAMP = 0;
  /** Output amplifier harmonizer. */
  public int VLNOUT = 0;
  /** White level adjustment. */
  public int VLN1   = 0;
  /** Black level adjustment. */
  public int VLN2   = 0;
  /** Black level higher adjustment bits. */
  public int VLN2BOOST = 0;
  /** Pre-charge level voltage. */
  public int VLP    = 0;
  /** Reference voltage. */
  public int VREF   = 0;
  public int VOFF   = 0;
  public int VREF1  = 0;
  public int VREF2  = 0;

  /** Preset value. */
  public int vref   = 10;
  /** Preset value. */
  public int vref2  = 10;
  /** Preset value. */
  public int vref1  = 12;
  /** Preset value. */
  public int voff   = 0;

  // ------------------------------------------------------------------

  /** Selected CCIR mode. */
  public int  videoMode = 0;
  /** Interlace mode. */
  public int  interlaceMode = 0;
  /** Exposure time in ms. */
  public double exposure     = 1000.0/30;
  /**
   * Time between frames in ms.
   */
  public double framePeriod  = 1000.0/30;

  /** Defines the aoi horizontally centered image section. */
  public int  aoiLeftCenter  = 1;
  /** Defines the aoi vertically centered image section. */
  public int  aoiTopCenter   = 1;

  /** Maximum exposure setting for the AOI. */
  public int aoiExposureMax = 0;

  /** Number of macros to cut off the exposure. */
  public int macroExposure  = 0;

  /** Maximum frame rate setting. */
  public int frameRateMax = 0;

  public int invalidateOldSaveSettings = 0;
  
  // ------------------------------------------------------------------

  /** Creates a default state object. */
  public SiliconVideoV403State() {
    super();
    // Runs after the base constructor and the field initializers, so ctrlmode and retries replace
    // whatever CameraState set for them.
    ctrlmode = MINUPLOAD;
    retries = 10;
  }

  /** Returns true when all settings are equal, otherwise false. */
  @Override
  public boolean equals(CameraState other) {
    // A null or foreign CameraState gives false here. The typed overload below throws
    // NullPointerException when it is passed null directly.
    if (other instanceof SiliconVideoV403State)
      return equals((SiliconVideoV403State) other);
    else
      return false;
  }

  /** Returns true when all settings are equal, otherwise false. */
  public boolean equals(SiliconVideoV403State other) {
    // invalidateOldSaveSettings and the limit fields take no part in equality.
    if (autoReadReg != other.autoReadReg
        || autoRiteReg != other.autoRiteReg)
       return false;

    if (pixelClkFreq != other.pixelClkFreq
        || ID != other.ID)
      return false;

    // Only gainrgb entries 0 to 3 are compared. A shorter array on either side throws
    // ArrayIndexOutOfBoundsException, and further entries are ignored.
    if (hBlank != other.hBlank
       || vBlank != other.vBlank
       || aoiLeft != other.aoiLeft
       || aoiWidth != other.aoiWidth
       || aoiTop != other.aoiTop
       || aoiHeight != other.aoiHeight
       || gaingang != other.gaingang 
       || gainrange != other.gainrange 
       || gainrgb[0] != other.gainrgb[0]
       || gainrgb[1] != other.gainrgb[1]
       || gainrgb[2] != other.gainrgb[2]
       || gainrgb[3] != other.gainrgb[3]
       || enableColorGain != other.enableColorGain
      )
      return false;

    if (isColor != other.isColor)
      return false;

    // Names differ only in case, so VREF and vref, VREF1 and vref1, VREF2 and vref2, and VOFF and
    // voff are separate fields. Each of them must be kept here and in copy.
    if (VLNAMP != other.VLNAMP
     ||  VLNOUT != other.VLNOUT
     ||  VLP    != other.VLP
     ||  VREF   != other.VREF
     ||  VOFF   != other.VOFF
     ||  VREF2  != other.VREF2
     ||  VREF1  != other.VREF1
     ||  VLN1   != other.VLN1
     ||  VLN2   != other.VLN2
     ||  VLN2BOOST != other.VLN2BOOST
     || vref != other.vref
     || vref2 != other.vref2
     || vref1 != other.vref1
     || voff != other.voff
   )
     return false;

    if (videoMode != other.videoMode
        || interlaceMode != other.interlaceMode
        || macroExposure != other.macroExposure)
      return false;
    
    // Doubles are compared exactly. Both default to 1000/30, about 33.33 ms, which is one frame at
    // 30 frames per second.
    if (exposure != other.exposure
        || framePeriod != other.framePeriod)
      return false;

    if (aoiExposureMax != other.aoiExposureMax)
      return false;

    if (aoiLeftCenter != other.aoiLeftCenter
        || aoiTopCenter != other.aoiTopCenter)
      return false;

    if (frameRateMax != other.frameRateMax)
      return false;

    return super.equals(other);
  }

  @Override
  public Object clone() {
    // This copy is shallow, so until the next line the clone shares gainrgb with this object.
    SiliconVideoV403State clone = (SiliconVideoV403State) super.clone();
    // the gain array must not be shared with the original
    clone.gainrgb = gainrgb.clone();
    return clone;
  }

  /** Implicit copy from source to target (both SiliconVideoV403State).
   ** @throws IllegalArgumentException If source or target is not an SiliconVideoV403State.
   */
  @Override
  public void copy(CameraState source, CameraState target) {
    // A null source or target also fails instanceof and ends in IllegalArgumentException.
    if ( (source instanceof SiliconVideoV403State)
        && (target instanceof SiliconVideoV403State) )
    copy((SiliconVideoV403State)source, (SiliconVideoV403State)target);
    else
      throw new IllegalArgumentException();
  }

  /** Implicit copy from source to target. */
  public void copy(SiliconVideoV403State source, SiliconVideoV403State target) {
    
    target.enableColorGain = source.enableColorGain;
    // The default of 6.021 dB equals 20·log10(2).
    target.gaingang = source.gaingang;
    target.gainrange = source.gainrange;
    // Elements are written into the target's existing array rather than sharing the source array.
    // Both arrays need at least four entries.
    target.gainrgb[0] = source.gainrgb[0];
    target.gainrgb[1] = source.gainrgb[1];
    target.gainrgb[2] = source.gainrgb[2];
    target.gainrgb[3] = source.gainrgb[3];
    
    // ------------------------------------------------------------------

    target.ID = source.ID;
    target.autoReadReg = source.autoReadReg;
    target.autoRiteReg = source.autoRiteReg;
    target.pixelClkFreq = source.pixelClkFreq;
    target.hBlank = source.hBlank;
    target.vBlank = source.vBlank;
    target.aoiLeft = source.aoiLeft;
    target.aoiWidth = source.aoiWidth;
    target.aoiTop = source.aoiTop;
    target.aoiHeight = source.aoiHeight;
        
    target.isColor = source.isColor;
    
    // The upper-case fields and their lower-case counterparts below are distinct, and each is
    // copied.
    target.VLNAMP = source.VLNAMP;
    target.VLNOUT = source.VLNOUT;
    target.VLP = source.VLP;
    target.VREF = source.VREF;
    target.VOFF = source.VOFF;
    target.VREF2 = source.VREF2;
    target.VREF1 = source.VREF1;
    target.VLN1   =  source.VLN1;
    target.VLN2   = source.VLN2;
    target.VLN2BOOST = source.VLN2BOOST;
    
    target.vref = source.vref;
    target.vref2 = source.vref2;
    target.vref1 = source.vref1;
    target.voff = source.voff;
    
    target.videoMode = source.videoMode;
    target.interlaceMode = source.interlaceMode;
    target.macroExposure = source.macroExposure;
    target.exposure = source.exposure;
    target.framePeriod = source.framePeriod;
    target.aoiExposureMax = source.aoiExposureMax;
    target.aoiLeftCenter = source.aoiLeftCenter;
    target.aoiTopCenter = source.aoiTopCenter;
    
    target.frameRateMax = source.frameRateMax;

    // Base fields are copied last. invalidateOldSaveSettings and the limits keep the target's own
    // values.
    super.copy(source, target);
  }

  // ------------------------------------------------------------------
}
