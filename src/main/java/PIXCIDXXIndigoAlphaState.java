/*
 * Adds no fields to the capture adjust state; clone returns super.clone() as this type.
 */
import java.io.Serializable;

class PIXCIDXXIndigoAlphaState extends XCAPCaptureAdjustState implements Cloneable, Serializable {

   public Object clone() { 
      try { return (PIXCIDXXIndigoAlphaState) super.clone(); }
      catch (CloneNotSupportedException e) { throw new InternalError(); }
   }
}
