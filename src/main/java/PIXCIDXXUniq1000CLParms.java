//Uniq1000 Full and M2 cameras with CameraLink interface and RS232 control
//(incorporating PIXCI(R) imaging boards and Camera Library)
class PIXCIDXXUniq1000CLParms extends MuiParms
implements Cloneable
{
    // (State data)
    PIXCIDXXUniq1000CLState adjstate[] = new PIXCIDXXUniq1000CLState[16];
    /**
     * One array shorter than 16 after the load discards all loaded values, not just that array.
     */
    Uniq1000CLState camstate[] = new Uniq1000CLState[16];

    // (Serial I/O data)
    RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
    KxclibCamLinkSerialControlParms camlinkparm[] = new KxclibCamLinkSerialControlParms[16];

    public static PIXCIDXXUniq1000CLParms keeper;
    static
    {
	keeper = new PIXCIDXXUniq1000CLParms(); 
	// The check below reads keeper again after the load, so it applies to whatever instance keeper
	// then holds.
	MuiParms.parmsListAndLoad(keeper);

	// Correct common mistakes
	if
	    (
			   keeper.adjstate.length < 16
			|| keeper.camstate.length < 16
			|| keeper.rs232parm.length < 16
			|| keeper.camlinkparm.length < 16
	    )
	{
	    keeper = new PIXCIDXXUniq1000CLParms();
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
	keeper = (PIXCIDXXUniq1000CLParms) value;
    }

}
