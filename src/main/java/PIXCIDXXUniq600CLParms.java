//Uniq 600 Full and M3 CLHS cameras (incorporating PIXCI(R) imaging boards and Camera Library)
class PIXCIDXXUniq600CLParms extends MuiParms
implements Cloneable
{
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];
    // (State data)
    PIXCIDXXUniq600CLState adjstate[] = new PIXCIDXXUniq600CLState[16];
    Uniq600CLState camstate[] = new Uniq600CLState[16];

    // (Serial I/O and white balance data)
    KxclibCamLinkSerialControlParms camlinkparm[] = new KxclibCamLinkSerialControlParms[16];
    /**
     * All four arrays have 16 slots, and the entries start as null.
     */
    PIXCIDXXWhiteBalanceParms wbparm[] = new PIXCIDXXWhiteBalanceParms[16];

    public static PIXCIDXXUniq600CLParms keeper;
    static
    {
	keeper = new PIXCIDXXUniq600CLParms(); 
	// keeper is read again after the load, so the check covers whatever instance it then holds.
	MuiParms.parmsListAndLoad(keeper);

	// Correct common mistakes
	if
	    (
			   keeper.adjstate.length < 16
			|| keeper.camstate.length < 16
			|| keeper.wbparm.length < 16
			|| keeper.camlinkparm.length < 16
			|| keeper.rs232parm.length < 16
			|| keeper.clserparm.length < 16
	    )
	{
	    // One short array resets everything to defaults.
	    keeper = new PIXCIDXXUniq600CLParms();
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
	keeper = (PIXCIDXXUniq600CLParms) value;
    }

}
