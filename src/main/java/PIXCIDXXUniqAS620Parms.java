//Uniq AS620 Full CXP/cLHS cameras (incorporating PIXCI(R) imaging boards and 
//Camera Library)
class PIXCIDXXUniqAS620Parms extends MuiParms
implements Cloneable
{
    // (State data)
    PIXCIDXXUniqAS620State adjstate[] = new PIXCIDXXUniqAS620State[16];
    /**
     * All three arrays have 16 slots, and the entries are null until filled.
     */
    UniqAS620State camstate[] = new UniqAS620State[16];

    // (Serial I/O data)
    KxclibCamLinkSerialControlParms camlinkparm[] = new KxclibCamLinkSerialControlParms[16];

    public static PIXCIDXXUniqAS620Parms keeper;
    static
    {
	keeper = new PIXCIDXXUniqAS620Parms(); 
	// keeper is read again after the load; the check covers the instance it then holds.
	MuiParms.parmsListAndLoad(keeper);

	// Correct common mistakes
	if
	    (
			   keeper.adjstate.length < 16
			|| keeper.camstate.length < 16
			|| keeper.camlinkparm.length < 16
	    )
	{
	    // This resets all values to defaults.
	    keeper = new PIXCIDXXUniqAS620Parms();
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
	keeper = (PIXCIDXXUniqAS620Parms) value;
    }

}
