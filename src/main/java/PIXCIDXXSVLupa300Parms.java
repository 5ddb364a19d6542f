/**
 * Keeps saved settings for up to 16 units in five parallel arrays, including AGC and white balance
 * settings. One shared instance, keeper, is what every instance reports through getParmsSaveee and
 * replaces through setParmsSaveee.
 */
class PIXCIDXXSVLupa300Parms extends MuiParms implements Cloneable {

	PIXCIDXXSVLupa300State[] adjstate = new PIXCIDXXSVLupa300State[16];		/* adjust */
	SiliconVideoLupa300State[] camstate = new SiliconVideoLupa300State[16];	/* camera state */
	SerialControlParms[] i2cparm = new SerialControlParms[16];				/* serial parameters */
	PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];	/* white balance parameters */
	PIXCIDXXSVLupa300AGCParms[] agcparm = new PIXCIDXXSVLupa300AGCParms[16];


	// ===========================================================================
	//  saved parameters
	public static PIXCIDXXSVLupa300Parms keeper = new PIXCIDXXSVLupa300Parms();

	// load memorized state
	static {
		// keeper exists by now, since static code runs in textual order and its initializer comes
		// first.
		parmsListAndLoad(keeper);
		// start over if anything is too small
		if ((keeper.adjstate.length < 16) ||
				(keeper.camstate.length < 16) ||
				(keeper.i2cparm.length < 16) ||
				(keeper.agcparm.length < 16) ||
				(keeper.wbparm.length < 16)) {
			// Any one of the five arrays below 16 entries resets all settings, not just that
			// array.
			keeper = new PIXCIDXXSVLupa300Parms();
		}
	}

	// =========================================================================

	@Override
	public Object getParmsSaveee() { return keeper; }
	@Override
	public void setParmsSaveee(Object obj) { keeper = (PIXCIDXXSVLupa300Parms)obj; }

} // class PIXCIDXXSVLupa300Parms
