/*
 * Capture settings for one camera of this type, extending the common adjust state with pixel
 * format, bit depth, frame rate and bit packing.
 */
import java.io.Serializable;

/** -------------------------------------------------------------------------
 *	PIXCIDXXSI6600State
 *  -------------------------------------------------------------------------  */

class PIXCIDXXSI6600State extends XCAPCaptureAdjustState
	implements Cloneable , Serializable
{


//  Class data
//  ----------

	public		int		cameraAndPixelFormat	= 0 ;
	public int bits = 8;

	public		double	framerate	= 0. ;
	public int	 bitpack		= 16 ;
	
	public Object clone ( ) {
	
		try {
			return (PIXCIDXXSI6600State) super.clone ( ) ;
		} 
		catch (CloneNotSupportedException exc) { 
			throw new InternalError ( ) ; 
		}
	}
	
	public PIXCIDXXSI6600State(int theCameraNum) {
		bayeralg = 27 ;
		
		// Only camera number 7175 selects format 1; every other number gets 67.
		if (theCameraNum == 7175) {	
			cameraAndPixelFormat = 1; 
		}
		else {
			cameraAndPixelFormat = 67; 
		}
	}


}
