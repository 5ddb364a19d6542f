/*
 * Capture settings for this camera type, adding nothing to the common adjust state beyond a typed
 * clone.
 */
import java.io.Serializable;

/** -------------------------------------------------------------------------
 *	PIXCIDXXSIGamayState
 *  -------------------------------------------------------------------------  */

class PIXCIDXXSIGamayState extends XCAPCaptureAdjustState
	implements Cloneable , Serializable
{

	public Object clone ( ) {
	
		try {
			return (PIXCIDXXSIGamayState) super.clone ( ) ;
		} 
		catch (CloneNotSupportedException exc) { 
			throw new InternalError ( ) ; 
		}
	}

	/**
	 * The camera number is not read, so the fields keep their inherited values.
	 */
	public PIXCIDXXSIGamayState(int theCameraNum) {
	
				
	}
}
