/*
 * Holds one camera's capture adjustment defaults, and clone gives a field-for-field copy.
 */
import java.io.Serializable;

@SuppressWarnings("serial")
class PIXCIDXXSentechSTCCL500State extends XCAPCaptureAdjustState
  implements    Cloneable,   Serializable
{
    public   int    trigmode      = 115 ; // 's'
    public   int    triginput     = 110 ; // 'n'
    public   double integration   = 1.0 ; // Seconds
    public   double maxintegraion = 0.5 ; // Seconds
    public   double framerate     = 30.0 ;
    public   double maxframerate  = 30.0 ;
    public   double nominalframerate = 30.0 ;
    public   int    rnl           = 1069 ;
    public   double pixcistep     = 31.075201988812927e-6 ;
    public   int    bitpack      = 0 ;

    /**
     * Object.clone copies each field value, and every field declared here is an int or double, so
     * the copy shares no state through them.
     */
    public Object
  clone()
  {
    try {
      return (PIXCIDXXSentechSTCCL500State) super.clone() ;
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }
}
