/*
 * Holds one camera settings snapshot as public fields, alongside final limits that size some
 * defaults. The constructor adjusts two offset entries and two inherited modes. equals compares
 * every settable field and both arrays before deferring to CameraState, copy writes those same
 * fields from one existing state into another while reusing its arrays, and clone makes a new
 * state with its own arrays. The final limits are neither compared nor copied, since every
 * instance gets the same values.
 */
import java.io.Serializable;

class SiliconVideo1310State extends CameraState implements Serializable {
// Driver Constants
final int aoiLeftOffset      = 8;
/**
 * These final fields have constant initializers, so they hold the same values in every instance;
 * that is why equals and copy leave them out.
 */
final int aoiTopOffset       = 16;
final int maxAoiWidth        = 1280;
final int maxAoiHeight       = 1024;
final int maxFrameWidth      = 16384;
final int maxFrameHeight     = 16384;
final int minFrameAoiDeltaWidth = 11;  // smallest usable horz-blanking
final int minFrameAoiDeltaHeight = 3;  // smallest usable vert-blanking

public int                   id                  = 0;
public double                pixelClkFreq        = 13.5;
public int                   negADCRef           = 590;
public int                   posADCRef           = 1860;
public int                   power               = 1;
public int                   videoMode           = 99;
public int                   subsampleMode       = 109;
public int                   subsample           = 0x0101;
public int                   aoiLeft             = 0;
public int                   aoiTop              = 0;
/**
 * Together with aoiHeight, defaults to the full 1280 by 1024 area given by the limits above.
 */
public int                   aoiWidth            = maxAoiWidth;
public int                   aoiHeight           = maxAoiHeight;
public int                   readoutDirection    = IntX.CC(76, 84);
/**
 * 65 entries, zero except the two the constructor sets; equals and copy run over this state's
 * array length.
 */
public int                   [] offsetCorrection = new int[65];
/**
 * 1280 + 11 = 1291 and 1024 + 3 = 1027, so the default frame exceeds the default area by exactly
 * minFrameAoiDeltaWidth and minFrameAoiDeltaHeight; the 11 and 3 are literals, so changing those
 * limits does not move these defaults.
 */
public int                   frameWidth          = maxAoiWidth+11;
public int                   frameHeight         = maxAoiHeight+3;
public int                   expGainMode         = 2;
public int                   clrGainMode         = 0;
public double                [] colorGain       = {1.0,1.0,1.0,1.0};
public double                gain                = 1;
public int                   analogOffset        = 0;
public double                exposure            = 66.6;
/**
 * Has no initializer, so it starts at 0; it is still compared and copied like the other fields.
 */
public int                   expupdate;
public double                framePeriod         = 100;
public int                   frameClampHeight    = 2;
public int                   frameClampTop       = 4;
public int                   frameClamp          = 1;
public int                   aoiFramePeriodMin   = 0;
public int                   strobeMode          = 49;
public int                   shA                 = 10;
public int                   shB                 = 10;
public int                   sofDelay            = 76;
public int                   expMult             = 60;
public int                   perMult             = 0;
public int                   enableColorGain     = 1;
public int                   autoReadReg         = 1;
public int                   autoRiteReg         = 1;
public int                   aoiLeftCenter       = 1;
public int                   aoiTopCenter        = 1;
public boolean               isColor             = false;
public int                   frameRateMax        = 0;

  /**
   * Constructor.
   */
  public SiliconVideo1310State () {
    // Entries 31 and 32 start at 26; the other 63 stay 0.
    offsetCorrection[31] = 26;
    offsetCorrection[32] = 26;
    // ctrlmode and resetmode are inherited from CameraState; this constructor runs after
    // CameraState's, so these values replace whatever it set, for this class only.
    ctrlmode             = MINUPLOAD;
    resetmode            = 0;
    }

  // With args of class CameraState the method becomes a diff method.
  public boolean equals(CameraState state) {
    // A null argument or another CameraState subclass gives false.
    if (state instanceof SiliconVideo1310State)
      return equals((SiliconVideo1310State)state);
    else
      return false;
    }
  // With args of class SiliconVideo1310State the method overloads.
  public boolean equals(SiliconVideo1310State state) {
    // Doubles are compared exactly and state must not be null; scalars are checked first, then
    // offsetCorrection and colorGain over this state's lengths, and only then CameraState's
    // fields.
    if (  id                !=  state.id
       || pixelClkFreq      !=  state.pixelClkFreq
       || negADCRef         !=  state.negADCRef
       || posADCRef         !=  state.posADCRef
       || power             !=  state.power
       || videoMode         !=  state.videoMode
       || subsampleMode     !=  state.subsampleMode
       || subsample         !=  state.subsample
       || frameWidth        !=  state.frameWidth
       || frameHeight       !=  state.frameHeight
       || aoiWidth          !=  state.aoiWidth
       || aoiHeight         !=  state.aoiHeight
       || aoiTop            !=  state.aoiTop
       || aoiLeft           !=  state.aoiLeft
       || readoutDirection  !=  state.readoutDirection
       || expGainMode       !=  state.expGainMode
       || clrGainMode       !=  state.clrGainMode
       || gain              !=  state.gain
       || analogOffset      !=  state.analogOffset
       || exposure          !=  state.exposure
       || expupdate         !=  state.expupdate
       || aoiFramePeriodMin !=  state.aoiFramePeriodMin
       || framePeriod       !=  state.framePeriod
       || frameClampHeight  !=  state.frameClampHeight
       || frameClampTop     !=  state.frameClampTop
       || frameClamp        !=  state.frameClamp
       || shA               !=  state.shA
       || shB               !=  state.shB
       || sofDelay          !=  state.sofDelay
       || strobeMode        !=  state.strobeMode
       || expMult           !=  state.expMult
       || perMult           !=  state.perMult
       || enableColorGain   !=  state.enableColorGain
       || autoReadReg       !=  state.autoReadReg
       || autoRiteReg       !=  state.autoRiteReg
       || aoiLeftCenter     !=  state.aoiLeftCenter
       || aoiTopCenter      !=  state.aoiTopCenter
       || isColor           !=  state.isColor
       || frameRateMax      !=  state.frameRateMax
       )
       return false;
    else if (  !MuiPeer.intArrayEqual(offsetCorrection,  state.offsetCorrection, offsetCorrection.length)
            || !MuiPeer.dblArrayEqual(colorGain,        state.colorGain,       colorGain.length)
            )
      return false;
    else
      return super.equals(state);
    }

  // Return a copy of this.
  public Object clone () {
    // Gives the copy its own offsetCorrection and colorGain, so later changes to one state's
    // arrays do not show in the other.
    SiliconVideo1310State copy = (SiliconVideo1310State)super.clone();
    copy.offsetCorrection = offsetCorrection.clone();
    copy.colorGain        = colorGain.clone();
    return copy;
    }

  /**
   * Copy the compared elements of this to that.
   */
  public void copy(CameraState this0, CameraState that0) {
    // Throws IllegalArgumentException if either argument is null or not this class; only that0 is
    // written, and the receiver is not used.
    if (  this0 instanceof SiliconVideo1310State
       && that0 instanceof SiliconVideo1310State
       )
      copy((SiliconVideo1310State)this0, (SiliconVideo1310State)that0);
    else
      throw new IllegalArgumentException();
    }
  /**
   * Copies every field the typed equals compares; the final limits are skipped because they cannot
   * be assigned after construction and already agree between instances.
   */
  public void copy(SiliconVideo1310State this0, SiliconVideo1310State that0) {
    that0.id                 = this0.id;
    that0.pixelClkFreq       = this0.pixelClkFreq;
    that0.negADCRef          = this0.negADCRef;
    that0.posADCRef          = this0.posADCRef;
    that0.power              = this0.power;
    that0.videoMode          = this0.videoMode;
    that0.subsampleMode      = this0.subsampleMode;
    that0.subsample          = this0.subsample;
    that0.frameWidth         = this0.frameWidth;
    that0.frameHeight        = this0.frameHeight;
    that0.aoiWidth           = this0.aoiWidth;
    that0.aoiHeight          = this0.aoiHeight;
    that0.aoiTop             = this0.aoiTop;
    that0.aoiLeft            = this0.aoiLeft;
    that0.readoutDirection   = this0.readoutDirection;
    that0.expGainMode        = this0.expGainMode;
    that0.clrGainMode        = this0.clrGainMode;
    that0.gain               = this0.gain;
    that0.analogOffset       = this0.analogOffset;
    that0.exposure           = this0.exposure;
    that0.expupdate          = this0.expupdate;
    that0.aoiFramePeriodMin  = this0.aoiFramePeriodMin;
    that0.framePeriod        = this0.framePeriod;
    that0.frameClampHeight   = this0.frameClampHeight;
    that0.frameClampTop      = this0.frameClampTop;
    that0.frameClamp         = this0.frameClamp;
    that0.shA                = this0.shA;
    that0.shB                = this0.shB;
    that0.sofDelay           = this0.sofDelay;
    that0.strobeMode         = this0.strobeMode;
    that0.expMult            = this0.expMult;
    that0.perMult            = this0.perMult;
    that0.enableColorGain    = this0.enableColorGain;
    that0.autoReadReg        = this0.autoReadReg;
    that0.autoRiteReg        = this0.autoRiteReg;
    that0.isColor            = this0.isColor;
    that0.aoiLeftCenter      = this0.aoiLeftCenter;
    that0.aoiTopCenter       = this0.aoiTopCenter;
    that0.frameRateMax       = this0.frameRateMax;
    // Writes into that0's existing arrays using this0's lengths; a shorter array on that0 would
    // make System.arraycopy throw IndexOutOfBoundsException.
    System.arraycopy(this0.offsetCorrection, 0, that0.offsetCorrection, 0, this0.offsetCorrection.length);
    System.arraycopy(this0.colorGain, 0, that0.colorGain, 0, this0.colorGain.length);
    // CameraState's own fields are copied last.
    super.copy(this0, that0);
    }
};
// end of class SiliconVideo1310State
