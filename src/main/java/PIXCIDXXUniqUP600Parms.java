//Uniq UP600 Full USB3 cameras (incorporating PIXCI(R) imaging boards and 
//Camera Library)
class PIXCIDXXUniqUP600Parms extends MuiParms
implements Cloneable
{
    // (State data)
    PIXCIDXXUniqUP600State adjstate[] = new PIXCIDXXUniqUP600State[16];
    /**
     * Both state arrays and wbparm have 16 slots, and the entries are null until filled.
     */
    UniqUP600Settings camstate[] = new UniqUP600Settings[16];

    // (White balance data)
    PIXCIDXXWhiteBalanceParms wbparm[] = new PIXCIDXXWhiteBalanceParms[16];

    public static PIXCIDXXUniqUP600Parms keeper;
    static
    {
	keeper = new PIXCIDXXUniqUP600Parms(); 
	// keeper is read again after the load; the check covers the instance it then holds.
	MuiParms.parmsListAndLoad(keeper);

	// Correct common mistakes
	if
	    (
			   keeper.adjstate.length < 16
			|| keeper.camstate.length < 16
			|| keeper.wbparm.length < 16
	    )
	{
	    keeper = new PIXCIDXXUniqUP600Parms();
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
	keeper = (PIXCIDXXUniqUP600Parms) value;
    }

}
