//***************************************************************************************
// class PIXCIDXXSonyXCLCG510Parms
//***************************************************************************************
class PIXCIDXXSonyXCLCG510Parms extends MuiParms
    implements Cloneable
{
    PIXCIDXXSonyXCLCG510State[] adjstate;
    SonyXCLCG510State[] camstate;
    KxclibCamLinkSerialControlParms[] camlinkparm;
    PIXCIDXXWhiteBalanceParms[] wbparm;
    public static PIXCIDXXSonyXCLCG510Parms keeper;

    static {
	keeper = new PIXCIDXXSonyXCLCG510Parms();
	MuiParms.parmsListAndLoad(keeper);
	// After loading, if any of the four arrays holds fewer than 16 entries (for example 4), keeper
	// is replaced by a fresh instance whose arrays all have 16 null slots.
	if (keeper.adjstate.length < 16 || keeper.camstate.length < 16 
	  || keeper.wbparm.length < 16 || keeper.camlinkparm.length < 16) {
	    keeper = new PIXCIDXXSonyXCLCG510Parms();
	}
    }

    /**
     * Gives each of the four arrays 16 null slots.
     */
    PIXCIDXXSonyXCLCG510Parms()
    {
	this.adjstate = new PIXCIDXXSonyXCLCG510State[16];
	this.camstate = new SonyXCLCG510State[16];
	this.camlinkparm = new KxclibCamLinkSerialControlParms[16];
	this.wbparm = new PIXCIDXXWhiteBalanceParms[16];
    }

    public Object getParmsSaveee()
    {
	// Returns the shared static instance, not this object.
	return keeper;
    }

    public void setParmsSaveee(Object parms)
    {
	// Replaces the shared instance; a value of any other type throws ClassCastException.
	keeper = (PIXCIDXXSonyXCLCG510Parms) parms;
    }
}
