/*
 * Extends the Takenaka class-1 state with the FC1300's shutter, frame rate, gamma, gain, clipping
 * and A/D settings. Equality compares every added field and then the inherited ones. Copy assigns
 * each field from a into b before delegating to the parent, which also carries over the version
 * string and the base fields.
 */
import java.io.Serializable;

//=============================================================================
//  TakenakaFC1300State.java

//=============================================================================
//
  class TakenakaFC1300State extends TakenakaClass1State implements Serializable
    {
    /**
     * Stored as a character code rather than an index: 0x4d is 'M' and 0x48 is 'H'.
     */
    public int shutterMode   = 0x4d; // 48 / 60 / PC / Int / Res / Pls / Sls / MS
    public int shutterRange  = 0x48; // h / v
    public int framerate     = 12;   // 12/24
    public double shutterPeriod = 100.0;
    public int shutterCtrl   = 0x00; // DFLT / #
    public int gamma         = 100;
    public double gain       = 1.2;
    public double whiteclip  = 900.0;
    public double setup      = 0;
    public double offset     = 16.7;
    public double agc        = 153.0;
    public double ad_top     = 204.0;
    public double ad_bot     = 100.0;
    public boolean fixed_ad  = true;

//--------------------------------------------
    public boolean equals(CameraState c)
      {
      if(c instanceof TakenakaFC1300State) return equals((TakenakaFC1300State)c);
      return false;
      }

    public boolean equals(TakenakaFC1300State c)
      {
      if(this.shutterMode != c.shutterMode) return false;
      if(this.shutterRange != c.shutterRange) return false;
      if(this.framerate != c.framerate) return false;
      // Doubles are compared with != so they must match exactly; for example, 100.0 and a computed
      // 99.99999 count as different states.
      if(this.shutterPeriod != c.shutterPeriod) return false;
      if(this.shutterCtrl != c.shutterCtrl) return false;
      if(this.gamma != c.gamma) return false;
      if(this.gain != c.gain) return false;
      if(this.whiteclip != c.whiteclip) return false;
      if(this.setup != c.setup) return false;
      if(this.offset != c.offset) return false;
      if(this.ad_top != c.ad_top) return false;
      if(this.ad_bot != c.ad_bot) return false;
      if(this.fixed_ad != c.fixed_ad) return false;
      // agc is checked last although it is declared before ad_top; the order does not change the
      // result, because any mismatch returns false.
      if(this.agc != c.agc) return false;
      return super.equals(c);
      }

//--------------------------------------------
    public void copy(CameraState a, CameraState b)
      {
      if(a instanceof TakenakaFC1300State && b instanceof TakenakaFC1300State)
        copy((TakenakaFC1300State)a, (TakenakaFC1300State)b);
      else throw new IllegalArgumentException();
      };

    /**
     * Every field compared in equals is also copied here; a field added to one method must also be
     * added to the other, so that a copy still compares equal.
     */
    public void copy(TakenakaFC1300State a, TakenakaFC1300State b)
      {
      b.shutterMode    = a.shutterMode;
      b.shutterRange   = a.shutterRange;
      b.framerate      = a.framerate;
      b.shutterPeriod  = a.shutterPeriod;
      b.shutterCtrl    = a.shutterCtrl;
      b.gamma          = a.gamma;
      b.gain           = a.gain;
      b.whiteclip      = a.whiteclip;
      b.setup          = a.setup;
      b.offset         = a.offset;
      b.ad_top         = a.ad_top;
      b.ad_bot         = a.ad_bot;
      b.fixed_ad       = a.fixed_ad;
      b.agc            = a.agc;
      super.copy(a, b);
      }
    }

/********** end of TakenakaFC1300State.java **********/
