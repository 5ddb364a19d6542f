/**
Parameters used to save user input information across
sessions.  These are referenced by instantiations of user 
interfaces with adjust, control, and other panels.
All instances of the classes refer to the same set of 
parameters through the static keeper.
*/

class PIXCIDXXCMOSIcisParms extends MuiParms implements Cloneable { 

	/**
	 * Adjust parameters, per unit.
	 */
	PIXCIDXXCMOSIcisState[] adjstate = new PIXCIDXXCMOSIcisState[16];

	/**
	 * Camera states, serial camera control port parameters
	 * and white balance parameters, per unit.
	 */
	CMOSIcisState[] camstate = new CMOSIcisState[16];
	/**
	 * All arrays hold 16 entries, one per unit, indexed by the unit ID.
	 */
	KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];
	PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];

	/** 
	 * Static instance of this class, the container of the parameters.
	 */
	public static PIXCIDXXCMOSIcisParms keeper;

	static {		
		keeper = new PIXCIDXXCMOSIcisParms();
		MuiParms.parmsListAndLoad(keeper);
		// Loaded parameters saved with fewer than 16 units are discarded whole in favour of
		// defaults.
		if (keeper.adjstate.length < 16 || keeper.camstate.length < 16 ||
				keeper.wbparm.length < 16 || keeper.camlinkparm.length < 16)
			keeper = new PIXCIDXXCMOSIcisParms();
	}
	
	/**
	The method returns a reference to the managed parameters.
	@return A reference to the managed parameters.
	*/
	@Override
	public Object getParmsSaveee() {
		return keeper;
	}
	/**
	The method sets a reference to the managed parameters, which
	replaces the previous set of managed parameters.
	@param o A reference to the managed parameters.
	*/
	@Override
	public void setParmsSaveee(Object o) {
		// Panels built earlier keep the keeper they captured, not this replacement.
		keeper = (PIXCIDXXCMOSIcisParms) o;
	}
}
