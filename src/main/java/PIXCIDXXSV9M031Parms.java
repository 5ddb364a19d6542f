/**
 * Keeps the saved settings for up to 16 units in four parallel arrays, indexed alike, and one
 * shared instance, keeper, that every instance reports through getParmsSaveee and setParmsSaveee.
 */
class PIXCIDXXSV9M031Parms extends MuiParms implements Cloneable {
	PIXCIDXXSV9M031State[] adjstate = new PIXCIDXXSV9M031State[16];	/* adjust */
	SiliconVideo9M031State[] camstate = new SiliconVideo9M031State[16];	/* camera state */
	SerialControlParms[] i2cparm = new SerialControlParms[16]; /* serial parameters */
	PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16]; /* white balance parameters */
	
	// ===========================================================================
    //  saved parameters
    public static PIXCIDXXSV9M031Parms keeper = new PIXCIDXXSV9M031Parms();
    
    // load memorized state
    static {
        // keeper is already built here, because static code runs in textual order and its
        // initializer comes first.
        parmsListAndLoad(keeper);
        // start over if anything is too small
        if ((keeper.adjstate.length < 16) ||
            (keeper.camstate.length < 16) ||
            (keeper.i2cparm.length < 16) ||
            (keeper.wbparm.length < 16)) {
            // A fresh instance has all four arrays at length 16 with null slots, so indexes 0 to
            // 15 stay in range.
            keeper = new PIXCIDXXSV9M031Parms();
        }
    }
    
    // =========================================================================

	@Override
	public Object getParmsSaveee() { return keeper; }
	@Override
	public void setParmsSaveee(Object parms) { keeper = (PIXCIDXXSV9M031Parms)parms; }

} // class PIXCIDXXSV9M031Parms
