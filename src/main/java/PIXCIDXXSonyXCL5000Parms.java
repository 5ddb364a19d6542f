//***************************************************************************************
// class PIXCIDXXSonyXCL5000Parms
//***************************************************************************************
class PIXCIDXXSonyXCL5000Parms extends MuiParms
    implements Cloneable
{
	/**
	 * Allocated here at declaration rather than in the constructor, and its 16 entries start out
	 * null.
	 */
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];
    PIXCIDXXSonyXCL5000State[] adjstate;
    SonyXCL5000State[] camstate;
    KxclibCamLinkSerialControlParms[] camlinkparm;
    PIXCIDXXWhiteBalanceParms[] wbparm;
    /**
     * The one shared instance: getParmsSaveee returns it and setParmsSaveee replaces it.
     */
    public static PIXCIDXXSonyXCL5000Parms keeper;

    static {
	keeper = new PIXCIDXXSonyXCL5000Parms();
	MuiParms.parmsListAndLoad(keeper);
	// After loading, keeper is rebuilt if any of the six arrays has fewer than 16 slots (for
	// example a saved array of 8), so each array again holds 16.
	if (keeper.adjstate.length < 16 || keeper.camstate.length < 16 
	  || keeper.wbparm.length < 16 || keeper.camlinkparm.length < 16
	  || keeper.rs232parm.length < 16 || keeper.clserparm.length < 16) {
	    keeper = new PIXCIDXXSonyXCL5000Parms();
	}
    }

    /**
     * Leaves every slot of the four arrays null.
     */
    PIXCIDXXSonyXCL5000Parms()
    {
	this.adjstate = new PIXCIDXXSonyXCL5000State[16];
	this.camstate = new SonyXCL5000State[16];
	this.camlinkparm = new KxclibCamLinkSerialControlParms[16];
	this.wbparm = new PIXCIDXXWhiteBalanceParms[16];
    }

    public Object getParmsSaveee()
    {
	return keeper;
    }

    public void setParmsSaveee(Object parms)
    {
	// The cast throws ClassCastException when given an object of another type.
	keeper = (PIXCIDXXSonyXCL5000Parms) parms;
    }
}
