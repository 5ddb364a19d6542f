/*
 * Holds one camera settings snapshot as public fields whose initializers give the defaults. equals
 * tests every field and both arrays before deferring to CameraState, so a caller can tell whether
 * two snapshots differ. copy writes the same fields from one existing state into another and then
 * lets CameraState copy its own. clone builds a fresh state whose arrays are separate from this
 * one's.
 */
import java.io.Serializable;

class SiliconVideo0310State extends CameraState implements Serializable {
public int             id                 = 0;
public double          pixelClkFreq       = 13.5;
/**
 * Four entries; equals and copy both work over this state's array length, so every instance must
 * keep an array at least this long.
 */
public double[]        colorGain          = {1.0, 1.0, 1.0, 1.0};
public int             negADCRef          = 590;
public int             posADCRef          = 1860;
public int             power              = 1;
public double          gain               = 1;
public int             analogOffset       = 0;
public int             videoMode          = 99;
public int             subsampleMode      = 109;
public int             aoiLeft            = 0;
public int             aoiTop             = 0;
public int             aoiWidth           = 640;
public int             aoiHeight          = 480;
public double          exposure           = 66.6;
public int             frameWidth         = 750;
public int             frameHeight        = 525;
public int             subsample          = 0x0101;
public double          framePeriod        = 100;
public int             aoiFramePeriodMin  = 0;
public int             compander          = 0;
/**
 * 704 entries, all zero until set; like colorGain it is copied element by element rather than
 * replaced, so its length must agree between states.
 */
public int []          digitalOffsets     = new int[704];
public int             digitalOffset      = 0;
public int             expMult            = 60;
public boolean         isColor            = false;
public int		aoiLeftCenter      = 1;
public int		aoiTopCenter       = 1;
public int		frameRateMax       = 0;

  // With args of class CameraState the method becomes a diff method.
  public boolean equals(CameraState state) {
    // A null argument or any other CameraState subclass gives false without any field being read.
    if (state instanceof SiliconVideo0310State)
      return equals((SiliconVideo0310State)state);
    else
      return false;
    }
  // With args of class SiliconVideo0310State the method overloads.
  public boolean equals(SiliconVideo0310State state) {
    // Doubles such as pixelClkFreq, gain, exposure and framePeriod are compared exactly, so a
    // difference in the last bit counts as a change; state must not be null. Scalars are checked
    // first, then the two arrays over this state's lengths, and only then CameraState's fields.
    if (  id             !=state.id
       || pixelClkFreq   !=state.pixelClkFreq
       || negADCRef      !=state.negADCRef
       || posADCRef      !=state.posADCRef
       || power          !=state.power
       || videoMode      !=state.videoMode
       || subsampleMode  !=state.subsampleMode
       || subsample      !=state.subsample
       || frameWidth     !=state.frameWidth
       || frameHeight    !=state.frameHeight
       || aoiWidth       !=state.aoiWidth
       || aoiHeight      !=state.aoiHeight
       || aoiTop         !=state.aoiTop
       || aoiLeft        !=state.aoiLeft
       || gain           !=state.gain
       || analogOffset   !=state.analogOffset
       || digitalOffset  !=state.digitalOffset
       || exposure       !=state.exposure
       || aoiFramePeriodMin !=state.aoiFramePeriodMin
       || framePeriod    !=state.framePeriod
       || compander      !=state.compander
       || expMult        !=state.expMult
       || isColor        !=state.isColor
       || aoiLeftCenter  !=state.aoiLeftCenter
       || aoiTopCenter   !=state.aoiTopCenter
       || frameRateMax   !=state.frameRateMax
       )
      return false;
    else if (  !MuiPeer.dblArrayEqual(colorGain,      state.colorGain,      colorGain.length)
            || !MuiPeer.intArrayEqual(digitalOffsets, state.digitalOffsets, digitalOffsets.length)
            )
      return false;
    else
      return super.equals(state);
    }

  // Return a copy of this.
  public Object clone () {
    // Giving the copy its own colorGain and digitalOffsets keeps later writes to its arrays from
    // reaching this state.
    SiliconVideo0310State copy = (SiliconVideo0310State)super.clone();
    copy.colorGain = colorGain.clone();
    copy.digitalOffsets = digitalOffsets.clone();
    return copy;
    }

  /**
   * Copy all elements of this to that. Avoid allocating memory.
   */
  public void copy(CameraState this0, CameraState that0) {
    // Throws IllegalArgumentException when either argument is null or not this class; the receiver
    // itself is neither read nor written, only that0 changes.
    if (  this0 instanceof SiliconVideo0310State
       && that0 instanceof SiliconVideo0310State 
       )
      copy((SiliconVideo0310State)this0, (SiliconVideo0310State)that0);
    else
      throw new IllegalArgumentException();
    }
  /**
   * Writes every field the typed equals compares, so afterwards the two states agree on this
   * class's scalar fields.
   */
  public void copy(SiliconVideo0310State this0, SiliconVideo0310State that0) {
    that0.id              = this0.id;
    that0.pixelClkFreq    = this0.pixelClkFreq;
    that0.negADCRef       = this0.negADCRef;
    that0.posADCRef       = this0.posADCRef;
    that0.power           = this0.power;
    that0.videoMode       = this0.videoMode;
    that0.subsampleMode   = this0.subsampleMode;
    that0.subsample       = this0.subsample;
    that0.frameWidth      = this0.frameWidth;
    that0.frameHeight     = this0.frameHeight;
    that0.aoiWidth        = this0.aoiWidth;
    that0.aoiHeight       = this0.aoiHeight;
    that0.aoiTop          = this0.aoiTop;
    that0.aoiLeft         = this0.aoiLeft;
    that0.gain            = this0.gain;
    that0.analogOffset    = this0.analogOffset;
    that0.digitalOffset   = this0.digitalOffset;
    that0.exposure        = this0.exposure;
    that0.aoiFramePeriodMin = this0.aoiFramePeriodMin;
    that0.framePeriod     = this0.framePeriod;
    that0.compander       = this0.compander;
    that0.expMult         = this0.expMult;
    that0.isColor         = this0.isColor;
    that0.aoiLeftCenter   = this0.aoiLeftCenter;
    that0.aoiTopCenter    = this0.aoiTopCenter;
    that0.frameRateMax    = this0.frameRateMax;
    // Copies into that0's existing arrays using this0's lengths; if an array on that0 were
    // shorter, System.arraycopy would throw IndexOutOfBoundsException.
    System.arraycopy(this0.colorGain, 0, that0.colorGain, 0, this0.colorGain.length);
    System.arraycopy(this0.digitalOffsets, 0, that0.digitalOffsets, 0, this0.digitalOffsets.length);
    // CameraState's own fields are copied last, after this class's.
    super.copy(this0, that0);
    }

};
// end of class SiliconVideo0310State
