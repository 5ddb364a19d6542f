/*
 * Ball SSTV panel modes, defaulting to Stare (97) and Continuous (99); clone gives each panel its
 * own copy.
 */
import java.io.Serializable;

class PIXCIDXXBallSSTVState extends XCAPCaptureAdjustState 
              implements Cloneable, Serializable
{ public int videomode = 97, linemode = 99;
  public Object clone()
    { try { return (PIXCIDXXBallSSTVState)super.clone(); }
      catch (CloneNotSupportedException e) { throw new InternalError(); }
    }
}
