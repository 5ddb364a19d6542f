/*
 * Holds one camera's capture adjustment defaults, with a cloning method and serialization support.
 */
import java.io.Serializable;

@SuppressWarnings("serial")
class PIXCIDXXSentechSTCCMC4MCLState extends XCAPCaptureAdjustState
  implements    Cloneable,   Serializable
{
    public   int    trigmode         = 115 ; // 's'
    public   int    triginput        = 110 ; // 'n'
    public   double integration      = 1.0 ; // Seconds
    public   double maxintegration   = 0.5 ; // Seconds
    public   double framerate        = 30.0 ;
    public   double maxframerate     = 30.0 ;
    public   double nominalframerate = 30.0 ;
    public   int    rnl              = 1069 ;
    /**
     * The default step is 12.8e-6, while all three frame-rate fields start at 30.0.
     */
    public   double pixcistep        = 12.8e-6 ;
    public   int    bitpack          = 0 ;

    public Object
  clone()
  {
    try {
      // The cast cannot fail, since super.clone returns an object of this same runtime class.
      return (PIXCIDXXSentechSTCCMC4MCLState) super.clone() ;
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }
}
