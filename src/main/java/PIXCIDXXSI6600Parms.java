/** -------------------------------------------------------------------------
 *	PIXCIDXXSI6600Parms
 *  -------------------------------------------------------------------------  */


class PIXCIDXXSI6600Parms extends MuiParms implements Cloneable {
	/**
	 * Each array has sixteen slots, matching the length check in the static block; these two
	 * arrays are created at declaration and the rest in the constructor.
	 */
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];


//  Class data
//  ----------

	PIXCIDXXSI6600State [] 			adjstate ;
	SiliconImaging6600State [] 		camstate ;
	KxclibCamLinkSerialControlParms [] 		camlinkparm ;
	PIXCIDXXWhiteBalanceParms [] 	wbparm ;
	PIXCIDXXSI6600AGCParms [] 		agcparm ;
	
	public PIXCIDXXSI6600Parms ( ) {
		
		adjstate		= new PIXCIDXXSI6600State [16] ;
		camstate		= new SiliconImaging6600State [16] ;
		camlinkparm		= new KxclibCamLinkSerialControlParms [16] ;
		wbparm			= new PIXCIDXXWhiteBalanceParms [16] ;
		agcparm			= new PIXCIDXXSI6600AGCParms [16] ;
	}


//	load parms-to-be-saved

	public static PIXCIDXXSI6600Parms keeper = new PIXCIDXXSI6600Parms ( ) ;
	
	static {
		MuiParms.parmsListAndLoad (keeper) ;
			// If any array in the loaded keeper holds fewer than 16 entries, the whole keeper is
			// replaced by a fresh default, dropping every loaded value, so indexes 0 to 15 stay
			// usable.
			if (
				(keeper.adjstate.length < 16) ||
				(keeper.camstate.length < 16) ||
				(keeper.agcparm.length < 16) ||
				(keeper.wbparm.length < 16) ||
				(keeper.camlinkparm.length < 16) ||
				(keeper.rs232parm.length < 16) ||
				(keeper.clserparm.length < 16) 
			) {
				keeper = new PIXCIDXXSI6600Parms ( ) ;
		}
	}
	
    /**
     * Both accessors act on the static keeper, not on this instance.
     */
    public Object getParmsSaveee ( ) {
	
		return keeper ;
	}
	public void setParmsSaveee (Object o) {
	
		keeper = (PIXCIDXXSI6600Parms) o ;
	}
}
