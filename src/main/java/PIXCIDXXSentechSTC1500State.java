/*
 * Holds one camera's capture adjustment values with their defaults, and can copy itself with clone
 * or be written out by Java serialization.
 */
import java.io.Serializable;

@SuppressWarnings("serial")
class PIXCIDXXSentechSTC1500State extends XCAPCaptureAdjustState
  implements    Cloneable,   Serializable
{
    public   int    maxbits       = 10 ;
    public   int    bits          = 10 ;
    public   int    trigmode      = 99 ;
    public   int    rev3          = 0 ;
    public   double framerate     ;
    /**
     * Has no initializer, so it starts at 0.0, as does framerate.
     */
    public   double exposure      ;   // seconds
    public   double maxframerate  = 15.0 ;
    public   int    triginput     = 110 ; // 'n'
    public   double linetime      = 31.76115610608226e-6 ;
    public   double camclock      = 28.6360e6 ;
    public   int    minrnl        = 1865;


    /**
     * Object.clone copies each field value, and every field declared here is an int or double, so
     * the copy shares none of them.
     */
    public Object
  clone()
  {
    try {
      return (PIXCIDXXSentechSTC1500State) super.clone() ;
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }
}
