/**
 * Keeps saved settings for up to 16 units in three parallel arrays and one shared instance,
 * keeper, that every instance reports through getParmsSaveee and replaces through setParmsSaveee.
 */
class PIXCIDXXSVHAS21Parms extends MuiParms implements Cloneable {
  
  PIXCIDXXSVHAS21State[] adjstate = new PIXCIDXXSVHAS21State[16];	/* adjust */
  SiliconVideoHAS21State[] camstate = new SiliconVideoHAS21State[16];	/* camera state */
  SerialControlParms[] rs232parm = new SerialControlParms[16]; /* serial parameters */

  // ===========================================================================
//  saved parameters
	public static PIXCIDXXSVHAS21Parms keeper = new PIXCIDXXSVHAS21Parms();
	
	// load memorized state
	static {
		parmsListAndLoad(keeper);
		// start over if anything is too small
		if ((keeper.adjstate.length < 16) ||
				(keeper.camstate.length < 16) ||
				(keeper.rs232parm.length < 16)) {
		    // If any one array is too short, all three are reset, not just that one, so the arrays
		    // stay the same length.
		    keeper = new PIXCIDXXSVHAS21Parms();
		}
	}

	// =========================================================================
  
  @Override
  public Object getParmsSaveee() { return (Object)keeper; }
  
  @Override
  public void setParmsSaveee(Object parms) { keeper = (PIXCIDXXSVHAS21Parms)parms; }

} // class PIXCIDXXSVHAS21Parms
