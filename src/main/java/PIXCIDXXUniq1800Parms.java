//Uniq 1800 M3/C3 CLHS cameras (incorporating PIXCI(R) imaging boards and Camera Library)
class PIXCIDXXUniq1800Parms extends MuiParms
implements Cloneable
{
    // (State data)
    PIXCIDXXUniq1800State adjstate[] = new PIXCIDXXUniq1800State[16];
    /**
     * Each array has 16 slots, and the entries are null until filled.
     */
    Uniq600CLState camstate[] = new Uniq600CLState[16];

    // (Serial I/O and white balance data)
    RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
    PIXCIDXXWhiteBalanceParms wbparm[] = new PIXCIDXXWhiteBalanceParms[16];

    public static PIXCIDXXUniq1800Parms keeper;
    static
    {
	keeper = new PIXCIDXXUniq1800Parms(); 
	// The check below reads keeper again after the load, so it covers whatever instance keeper
	// then holds.
	MuiParms.parmsListAndLoad(keeper);

	// Correct common mistakes
	if
	    (
			   keeper.adjstate.length < 16
			|| keeper.camstate.length < 16
			|| keeper.rs232parm.length < 16
			|| keeper.wbparm.length < 16
	    )
	{
	    // If any array is shorter than 16, all loaded values are replaced with defaults.
	    keeper = new PIXCIDXXUniq1800Parms();
	}
    }

    // Expose our data to outside world.
    public Object
    getParmsSaveee(
    )
    {
	return (keeper);
    }

    // Enact value saved externally.
    public void
    setParmsSaveee(
	Object value
    )
    {
	keeper = (PIXCIDXXUniq1800Parms) value;
    }

}
