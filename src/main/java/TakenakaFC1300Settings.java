/*
 * Holds the positions of the FC1300's two rear rotary switches as a camera state that can be
 * compared and copied; TakenakaFC1300Switches reads these two fields into its rotaries and writes
 * user changes back into them.
 */
import java.io.Serializable;

//=============================================================================
//  TakenakaFC1300Settings.java

//=============================================================================
//
  class TakenakaFC1300Settings extends CameraState implements Serializable
    {
    /**
     * Exposure is shown on the ten-position rotary and mode on the sixteen-position one; both
     * start at position 0.
     */
    int exposure = 0;
    int mode     = 0;

//--------------------------------------------
    public boolean equals(CameraState c)
      {
      if(c instanceof TakenakaFC1300Settings) return equals((TakenakaFC1300Settings)c);
      return false;
      }

    public boolean equals(TakenakaFC1300Settings c)
      {
      if(this.exposure != c.exposure) return false;
      if(this.mode != c.mode) return false;
      return super.equals(c);
      }

//--------------------------------------------
    public void copy(CameraState a, CameraState b)
      {
      // Arguments that are not both TakenakaFC1300Settings throw IllegalArgumentException, and no
      // fields are copied.
      if(a instanceof TakenakaFC1300Settings && b instanceof TakenakaFC1300Settings)
        copy((TakenakaFC1300Settings)a, (TakenakaFC1300Settings)b);
      else throw new IllegalArgumentException();
      };

    public void copy(TakenakaFC1300Settings a, TakenakaFC1300Settings b)
      {
      b.exposure = a.exposure;
      b.mode      = a.mode;
      super.copy(a, b);
      }
    }

/********** end of TakenakaFC1300Settings.java **********/
