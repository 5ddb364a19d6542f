/*
 * Holds one camera's capture adjustment defaults and copies itself field by field through clone.
 */
import java.io.Serializable;

@SuppressWarnings("serial")
class PIXCIDXXSentechSTCCL232State extends XCAPCaptureAdjustState
  implements    Cloneable,   Serializable
{
    public   int    trigmode      = 115 ; // 's'
    public   int    triginput     = 110 ; // 'n'
    public   double integration   = 1.0 ; // Seconds
    public   double maxintegraion = 0.5 ; // Seconds
    public   double framerate     = 30.0 ;
    public   double maxframerate  = 15.0 ;
    public   double nominalframerate = 30.0 ;
    public   int    rnl           = 1069 ;
    /**
     * Starts equal to pixcistep, but the two are separate fields and can change apart.
     */
    public   double hperiod       = 52.1472e-6 ;
    public   double pixcistep     = 52.1472e-6 ;
    public   double camclock      = 36.81885125184094e6 ;


    public Object
  clone()
  {
    // Cannot fail, since the class implements Cloneable, so InternalError marks a state that
    // should not arise.
    try {
      return (PIXCIDXXSentechSTCCL232State) super.clone() ;
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }
}
