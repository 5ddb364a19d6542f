// Application state file.
// Support for saving the state of all properties.
//
// Allow for a maximum of 16 board units.
class PIXCIDXXNedXCM4040SAT4Parms extends MuiParms implements Cloneable
{

PIXCIDXXNedXCM4040SAT4State[] adjstate= new PIXCIDXXNedXCM4040SAT4State[16];
NedXCM4040SAT4State[] camstate= new NedXCM4040SAT4State[16];
KxclibCamLinkSerialControlParms[] camlinkparm= new KxclibCamLinkSerialControlParms[16];

public static PIXCIDXXNedXCM4040SAT4Parms keeper;

static
{
    keeper= new PIXCIDXXNedXCM4040SAT4Parms();
    MuiParms.parmsListAndLoad(keeper);
    // If any array loaded shorter than 16, all three are discarded together and replaced with
    // defaults.
    if (keeper.adjstate.length < 16 || keeper.camstate.length < 16 || keeper.camlinkparm.length < 16)
	keeper= new PIXCIDXXNedXCM4040SAT4Parms();
}   // static


public Object getParmsSaveee()
	{ return keeper; }

public void setParmsSaveee(Object o)
	{ keeper= (PIXCIDXXNedXCM4040SAT4Parms)o; }

}   // PIXCIDXXNedXCM4040SAT4Parms
