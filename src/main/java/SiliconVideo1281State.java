/*
 * Holds one camera settings snapshot as public fields, all primitives, with defaults taken from
 * the initializers. The typed equals compares each field and then defers to CameraState; copy
 * writes those same fields from one existing state into another and lets CameraState finish. clone
 * needs no extra work here because no field of this class is an array or object.
 */
import java.io.Serializable;

class SiliconVideo1281State extends CameraState implements Serializable {
public int productID1 		= 0;
public int productID2 		= 0;
public int productID3 		= 0;
public int autoReadReg		= 1;
public int autoRiteReg		= 1;
public double pixelClkFreq 	= 43.0;
public int blacklevel 		= 0;
/**
 * Computed through MathX each time a state is built rather than written as a literal; equals
 * compares it exactly, so a value reached by other arithmetic may not match.
 */
public double gain 		= 20.0*MathX.log10(3.0);
public int clkSchmitt 		= 0;
public int sleep 		= 0;
public int bandgap 		= 1;
public int _1stcolamp_rst_cnt 	= 21;
public int _pre_int_rst_cnt 	= 21;
public int _ds_rst_cnt 		= 21;
public int _row_sel_wait_cnt 	= 1;
public int _feed_thru_cnt 	= 15;
/**
 * Built from two ints by IntX.CC, then compared and copied as a single int.
 */
public int videomode 		= IntX.CC(118, 105);
public int autoblack 		= 0;
public int aoiLeft 		= 0;
public int aoiTop 		= 0;
public int aoiWidth 		= 1280;
public int aoiHeight 		= 1024;
public int extendHBlank		= 0;
public int extendVBlank 	= 0;
public double exposure 		= 30;
public double framePeriod 	= 33;
public int expMult = 60;
public int microExposure 	= 0;
public boolean isColor          = false;
public int aoiLeftCenter	= 1;
public int aoiTopCenter	        = 1;

  /**
   * Leaves every field at its initializer, and CameraState's fields as its constructor sets them.
   */
  public SiliconVideo1281State () {
    }

  // With args of class CameraState the method becomes a diff method.
  public boolean equals(CameraState state) {
    // A null argument or a state of another CameraState subclass gives false.
    if (state instanceof SiliconVideo1281State)
      return equals((SiliconVideo1281State)state);
    else
      return false;
    }
  // With args of class SiliconVideo1281State the method overloads.
  public boolean equals(SiliconVideo1281State state) {
    // Doubles (pixelClkFreq, gain, exposure, framePeriod) are compared exactly; state must not be
    // null. The first differing field returns false before CameraState's fields are looked at.
    if (  pixelClkFreq       != state.pixelClkFreq
       || autoReadReg        != state.autoReadReg
       || autoRiteReg        != state.autoRiteReg
       || productID1         != state.productID1
       || productID2         != state.productID2
       || productID3         != state.productID3
       || blacklevel         != state.blacklevel
       || clkSchmitt         != state.clkSchmitt
       || sleep              != state.sleep
       || bandgap            != state.bandgap
       || gain               != state.gain
       || aoiWidth           != state.aoiWidth
       || aoiHeight          != state.aoiHeight
       || aoiTop             != state.aoiTop
       || aoiLeft            != state.aoiLeft
       || _1stcolamp_rst_cnt != state._1stcolamp_rst_cnt
       || _pre_int_rst_cnt   != state._pre_int_rst_cnt
       || _ds_rst_cnt        != state._ds_rst_cnt
       || _row_sel_wait_cnt  != state._row_sel_wait_cnt
       || _feed_thru_cnt     != state._feed_thru_cnt
       || videomode          != state.videomode
       || autoblack          != state.autoblack
       || exposure           != state.exposure
       || framePeriod        != state.framePeriod
       || expMult            != state.expMult
       || microExposure      != state.microExposure
       || extendHBlank       != state.extendHBlank
       || extendVBlank       != state.extendVBlank
       || aoiLeftCenter      != state.aoiLeftCenter
       || aoiTopCenter       != state.aoiTopCenter
       || isColor            != state.isColor
       )
      return false;
    else
      return super.equals(state);
    }

  // Return a copy of this.
  public Object clone () {
    // With only primitive fields in this class, whatever CameraState.clone returns needs no deeper
    // copying here.
    return (SiliconVideo1281State)super.clone();
    }

  /**
   * Copy all elements of this to that.
   */
  public void copy(CameraState this0, CameraState that0) {
    // Throws IllegalArgumentException if either argument is null or not this class; only that0 is
    // written, and the receiver is not used.
    if (  this0 instanceof SiliconVideo1281State
       && that0 instanceof SiliconVideo1281State
       )
      copy((SiliconVideo1281State)this0, (SiliconVideo1281State)that0);
    else
      throw new IllegalArgumentException();
    }
  /**
   * Sets every field the typed equals compares. The order differs from equals but does not matter,
   * since no assignment reads a field already written.
   */
  public void copy(SiliconVideo1281State this0, SiliconVideo1281State that0) {
    that0.productID1        = this0.productID1;
    that0.productID2        = this0.productID2;
    that0.productID3        = this0.productID3;
    that0.pixelClkFreq      = this0.pixelClkFreq;
    that0.autoReadReg       = this0.autoReadReg;
    that0.autoRiteReg       = this0.autoRiteReg;
    that0.blacklevel        = this0.blacklevel;
    that0.clkSchmitt        = this0.clkSchmitt;
    that0.bandgap           = this0.bandgap;
    that0.sleep             = this0.sleep;
    that0.gain              = this0.gain;
    that0._1stcolamp_rst_cnt = this0._1stcolamp_rst_cnt;
    that0._pre_int_rst_cnt  = this0._pre_int_rst_cnt;
    that0._ds_rst_cnt       = this0._ds_rst_cnt;
    that0._row_sel_wait_cnt = this0._row_sel_wait_cnt;
    that0._feed_thru_cnt    = this0._feed_thru_cnt;
    that0.videomode         = this0.videomode;
    that0.autoblack         = this0.autoblack;
    that0.aoiWidth          = this0.aoiWidth;
    that0.aoiHeight         = this0.aoiHeight;
    that0.aoiTop            = this0.aoiTop;
    that0.aoiLeft           = this0.aoiLeft;
    that0.exposure          = this0.exposure;
    that0.framePeriod       = this0.framePeriod;
    that0.expMult           = this0.expMult;
    that0.microExposure     = this0.microExposure;
    that0.extendHBlank      = this0.extendHBlank;
    that0.extendVBlank      = this0.extendVBlank;
    that0.isColor           = this0.isColor;
    that0.aoiLeftCenter     = this0.aoiLeftCenter;
    that0.aoiTopCenter      = this0.aoiTopCenter;
    // CameraState copies its own fields after these.
    super.copy(this0, that0);
    }
};
// end of class SiliconVideo1281State
