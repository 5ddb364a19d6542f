//Uniq AS5000 Full CXP/cLHS cameras (incorporating PIXCI(R) imaging boards and 
//Camera Library)
class PIXCIDXXUniqAS5000CLParms extends MuiParms
implements Cloneable
{
    // (State data)
    PIXCIDXXUniqAS5000CLState adjstate[] = new PIXCIDXXUniqAS5000CLState[16];
    UniqAS5000CLState camstate[] = new UniqAS5000CLState[16];

    // (Serial I/O and white balance data)
    KxclibCamLinkSerialControlParms camlinkparm[] = new KxclibCamLinkSerialControlParms[16];
    /**
     * Each array has 16 slots, and the entries are null until filled.
     */
    PIXCIDXXWhiteBalanceParms wbparm[] = new PIXCIDXXWhiteBalanceParms[16];

    public static PIXCIDXXUniqAS5000CLParms keeper;
    static
    {
	keeper = new PIXCIDXXUniqAS5000CLParms(); 
	// keeper is read again after the load, so the check covers whatever instance it then holds.
	MuiParms.parmsListAndLoad(keeper);

	// Correct common mistakes
	if
	    (
			   keeper.adjstate.length < 16
			|| keeper.camstate.length < 16
			|| keeper.wbparm.length < 16
			|| keeper.camlinkparm.length < 16
	    )
	{
	    keeper = new PIXCIDXXUniqAS5000CLParms();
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
	// A value of the wrong type throws ClassCastException; null passes the cast.
	keeper = (PIXCIDXXUniqAS5000CLParms) value;
    }

}
