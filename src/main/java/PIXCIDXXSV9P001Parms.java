/**
 * Keeps saved settings for up to 16 units in three parallel arrays and one shared instance,
 * keeper, that every instance reports through getParmsSaveee and replaces through setParmsSaveee.
 */
class PIXCIDXXSV9P001Parms extends MuiParms implements Cloneable {
  
  PIXCIDXXSV9P001State[] adjstate = new PIXCIDXXSV9P001State[16];	/* adjust */
  SiliconVideo9P001State[] camstate = new SiliconVideo9P001State[16];	/* camera state */
  SerialControlParms[] rs232parm = new SerialControlParms[16]; /* serial parameters */

  // ===========================================================================
//  saved parameters
	public static PIXCIDXXSV9P001Parms keeper = new PIXCIDXXSV9P001Parms();
	
	// load memorized state
	static {
		parmsListAndLoad(keeper);
		// start over if anything is too small
		if ((keeper.adjstate.length < 16) ||
				(keeper.camstate.length < 16) ||
				(keeper.rs232parm.length < 16)) {
		    // Replacing keeper instead of growing the arrays drops everything loaded, but makes
		    // all three arrays length 16.
		    keeper = new PIXCIDXXSV9P001Parms();
		}
	}

	// =========================================================================
  
  @Override
  public Object getParmsSaveee() { return (Object)keeper; }
  
  @Override
  public void setParmsSaveee(Object parms) { keeper = (PIXCIDXXSV9P001Parms)parms; }

} // class PIXCIDXXSV9P001Parms
