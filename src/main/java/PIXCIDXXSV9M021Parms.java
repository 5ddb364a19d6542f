/**
 * Saved parameters for up to 16 units, with one slot per unit in each array.
 */
class PIXCIDXXSV9M021Parms extends MuiParms implements Cloneable
{
	PIXCIDXXSV9M021State[] adjstate = new PIXCIDXXSV9M021State[16];	/* adjust */
	SiliconVideo9M021State[] camstate = new SiliconVideo9M021State[16];	/* camera state */
	SerialControlParms[] rs232parm = new SerialControlParms[16]; /* serial parameters */
	PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16]; /* white balance parameters */

	// ===========================================================================
//  saved parameters
	public static PIXCIDXXSV9M021Parms keeper = new PIXCIDXXSV9M021Parms();
	
	// load memorized state
	static {
		// The load may replace arrays with stored ones of another length. If any has fewer than 16
		// slots, all stored values are dropped for defaults, so indexes 0 to 15 are valid once the
		// class is loaded.
		parmsListAndLoad(keeper);
		// start over if anything is too small
		if ((keeper.adjstate.length < 16) ||
				(keeper.camstate.length < 16) ||
				(keeper.rs232parm.length < 16) ||
				(keeper.wbparm.length < 16)) {
		    keeper = new PIXCIDXXSV9M021Parms();
		}
	}

	// =========================================================================

	@Override
	public Object getParmsSaveee() { return (Object)keeper; }

	/**
	 * Any argument of another type throws ClassCastException.
	 */
	@Override
	public void setParmsSaveee(Object parms) { keeper = (PIXCIDXXSV9M021Parms)parms; }
	
} // class PIXCIDXXSV9M021Parms
