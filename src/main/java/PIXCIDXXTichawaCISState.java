import java.io.Serializable;

/**
 *
 * PIXCIX family frame grabber driver data extension to 'AdjustState' to
 * save additional frame grabber dependent state information
 * from and to 'adjust panels'.
 *
 */
class PIXCIDXXTichawaCISState
   extends XCAPCaptureAdjustState
   implements Cloneable, Serializable 
	{

   /**
    * Copy state.
    */
   @Override
   public Object clone()
	   {
      // The class implements Cloneable, so CloneNotSupportedException is not expected. It is
      // rethrown unchecked to keep clone() free of checked exceptions.
      try { return super.clone(); }
      catch (CloneNotSupportedException e)
      	{throw new InternalError(); }
	   }

	}
