/*
 * Holds one camera's capture adjustment state with defaults, and clone gives a copy whose
 * primitive fields here stand alone.
 */
import java.io.Serializable;

@SuppressWarnings("serial")
class PIXCIDXXSentechSTCCL33State extends XCAPCaptureAdjustState
  implements    Cloneable,   Serializable
{
    /**
     * Under Java deserialization, a field missing from the saved data becomes 0 instead of the
     * initializer written here.
     */
    public   int    trigmode      = 115 ; // 's'
    public   int    triginput     = 110 ; // 'n'
    /**
     * Starts with the same default as triginput, but it is a separate field.
     */
    public   int    normal        = 110 ; // 'n'
    public   double integration   = 1.0 ; // Seconds
    public   double maxintegraion = 0.5 ; // Seconds
    public   double framerate     = 30.0 ;
    public   double maxframerate  = 30.0 ;
    public   double nominalframerate = 30.0 ;
    public   int    rnl           = 1069 ;
    public   double hperiod       = 31.075201988812927e-6 ;
    public   double pixcistep     = 31.075201988812927e-6 ;



    public Object
  clone()
  {
    try {
      return (PIXCIDXXSentechSTCCL33State) super.clone() ;
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }
}
