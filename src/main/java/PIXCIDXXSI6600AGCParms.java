/*
 * Holds the AGC settings for this camera type, adding a control bit mask that picks gain, exposure
 * or both. One static keeper instance is loaded when the class initializes; panels work on clones
 * from getKeeperCopy and hand their copy back through setKeeper.
 */
import java.io.Serializable;

/** -------------------------------------------------------------------------
 *	PIXCIDXXSI6600AGCParms
 *  -------------------------------------------------------------------------  */


class PIXCIDXXSI6600AGCParms extends PIXCIDXXAGCParms 
	implements Cloneable , Serializable
{


//  Class def's
//  -----------

	public static int GAIN=1, EXPOSURE=2 ;
	

//  Class data
//  ----------

	public		int		control ;
	

	public PIXCIDXXSI6600AGCParms ( ) {
		
		statistic	= 109 ;
		target		= 50 ;
		// Both bits are set, so by default AGC may adjust both gain and exposure.
		control		= GAIN | EXPOSURE ;
	}

	public void copy (PIXCIDXXSI6600AGCParms from , PIXCIDXXSI6600AGCParms to) {

		super.copy (from , to) ;
	}

	public Object clone ( ) {
	
		return (PIXCIDXXSI6600AGCParms) super.clone ( ) ;	
	}

	

//	load parms-to-be-saved

	private static PIXCIDXXSI6600AGCParms keeper = new PIXCIDXXSI6600AGCParms ( ) ;
	
	static {
		MuiParms.parmsListAndLoad (keeper) ;
	}
	
    public Object getParmsSaveee ( ) {
	
		return keeper ;
	}
	public void setParmsSaveee (Object o) {
	
		keeper = (PIXCIDXXSI6600AGCParms) o ;
	}

	public static void setKeeper (PIXCIDXXSI6600AGCParms  o) {
	
		keeper = o ;
	}
	public static PIXCIDXXAGCParms getKeeperCopy ( ) {
	
		return (PIXCIDXXSI6600AGCParms) keeper.clone ( ) ;
	}
}
