/** -------------------------------------------------------------------------
 *	PIXCIDXXSIGamayParms
 *  -------------------------------------------------------------------------  */


class PIXCIDXXSIGamayParms extends MuiParms implements Cloneable {


//  Class data
//  ----------

	PIXCIDXXSIGamayState [] 			adjstate ;
	SiliconImagingGamayState [] 		camstate ;
	RS232SerialControlParms [] 		rs232parm ;
	PIXCIDXXWhiteBalanceParms [] 	wbparm ;
	

	/**
	 * Allocates sixteen empty slots per array; the static block relies on these lengths to accept
	 * a loaded keeper.
	 */
	public PIXCIDXXSIGamayParms ( ) {
		
		adjstate		= new PIXCIDXXSIGamayState [16] ;
		camstate		= new SiliconImagingGamayState [16] ;
		rs232parm		= new RS232SerialControlParms [16] ;
		wbparm			= new PIXCIDXXWhiteBalanceParms [16] ;
	}


//	load parms-to-be-saved

	public static PIXCIDXXSIGamayParms keeper = new PIXCIDXXSIGamayParms ( ) ;
	
	static {
		MuiParms.parmsListAndLoad (keeper) ;
			// If any array is shorter than 16 entries, the loaded keeper is discarded whole in
			// favor of a new default instance.
			if (
				(keeper.adjstate.length < 16) ||
				(keeper.camstate.length < 16) ||
				(keeper.rs232parm.length < 16) ||
				(keeper.wbparm.length < 16) 
			) {
				keeper = new PIXCIDXXSIGamayParms ( ) ;
		}
	}
	
    /**
     * Both accessors read and replace the static keeper.
     */
    public Object getParmsSaveee ( ) {
	
		return keeper ;
	}
	public void setParmsSaveee (Object o) {
	
		keeper = (PIXCIDXXSIGamayParms) o ;
	}
}
