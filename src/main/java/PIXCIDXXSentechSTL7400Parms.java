// Retains current PIXCIDXXSentechSTL7400Adjust2 parameters over invocations.
class PIXCIDXXSentechSTL7400Parms extends MuiParms
	implements Cloneable
{

/**
 * Each array has one slot per unit ID, 16 in all, indexed by getUnitID() in the panel.
 */
PIXCIDXXSentechSTL7400State[] adjstate = new PIXCIDXXSentechSTL7400State[16];
SentechSTL7400State[] camstate = new SentechSTL7400State[16];
KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];
CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];

PIXCIDXXSentechSTL7400Parms()
{super();}

/**
 * Shared by every panel and loaded once when the class initializes.
 */
public static PIXCIDXXSentechSTL7400Parms keeper;
static
	{
	keeper = new PIXCIDXXSentechSTL7400Parms();
		parmsListAndLoad(keeper);
	// A loaded keeper with any array shorter than 16 is replaced by an empty one, so unit indexes
	// 0 to 15 stay in range.
	if (keeper.adjstate.length < 16
	||	keeper.camstate.length < 16
	||	keeper.camlinkparm.length < 16
	||	keeper.clserparm.length < 16)
		keeper = new PIXCIDXXSentechSTL7400Parms();
	}   
public Object
getParmsSaveee()
{
return keeper;
}   
public void
setParmsSaveee(Object parmsx)
{
keeper = (PIXCIDXXSentechSTL7400Parms)parmsx;
}

}
