/*
 * Holds the firmware date and revision shared by the Cohu camera states and adds them to the
 * equality, copy and clone chain of CameraState.
 */
import java.io.Serializable;

class CohuClass1State extends CameraState implements Serializable {
  // Variables set by download, and status:
  public String                firmwareDate        = ""    ;
  public String                firmwareRev         = ""    ;

  public boolean equals(CameraState t) {
    if (t instanceof CohuClass1State) return equals((CohuClass1State)t) ;
    else return false ;
  }

  /**
   * Strings compare by content; remaining fields are left to CameraState.equals.
   */
  public boolean equals(CohuClass1State t) {
    if ((      firmwareDate     .equals(t.firmwareDate)         )
     && (      firmwareRev      .equals(t.firmwareRev )         )
     ) return super.equals((CameraState)t) ;
    else return false ;
  } // equals()
  public Object clone() {
    return (CohuClass1State)super.clone();
  } // clone()
  public void copy(CameraState from, CameraState to) {
    if ((from instanceof CohuClass1State) && (to instanceof CohuClass1State))
         copy((CohuClass1State)from, (CohuClass1State)to) ;
    else throw new IllegalArgumentException() ;
  } // copy()
  /**
   * Subclass copy methods call this after copying their own fields, so each level copies only its
   * own part.
   */
  public void copy(CohuClass1State from, CohuClass1State to) {
    to.firmwareDate        = from.firmwareDate        ;
    to.firmwareRev         = from.firmwareRev         ;
    super.copy(from, to) ;
  } // copy()
} // class CohuClass1State
