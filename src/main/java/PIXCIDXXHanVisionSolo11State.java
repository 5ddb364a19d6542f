/*
 * Adjustment state for the HanVisionSolo11 panels; it adds no fields and wraps clone.
 */
import java.io.Serializable;

class PIXCIDXXHanVisionSolo11State extends XCAPCaptureAdjustState implements Cloneable, Serializable
	{
	public PIXCIDXXHanVisionSolo11State ()
	  { super ();
	  }
	/*****************************************************************************/
	public Object clone ()
	  {
	  // The class implements Cloneable, so this exception is not expected; it is turned into an
	  // InternalError rather than declared.
	  try
	    { return super.clone (); }
	  catch (CloneNotSupportedException xc)
	    { throw new InternalError (); }
	  }
	}
