// Application state file.
// Support for saving the state of all properties.
//
// Allow for a maximum of 16 board units.
class PIXCIDXXMitsubishiMKS7450Parms extends MuiParms implements Cloneable
{
/**
 * Entries stay null until a panel for that unit is disposed; the panel checks for null.
 */
PIXCIDXXMitsubishiMKS7450State[] adjstate= new PIXCIDXXMitsubishiMKS7450State[16];

public static PIXCIDXXMitsubishiMKS7450Parms keeper;

static
{
    keeper= new PIXCIDXXMitsubishiMKS7450Parms();
    MuiParms.parmsListAndLoad(keeper);
    // A loaded state with fewer than 16 units is discarded for defaults, so unit IDs up to 15
    // index safely.
    if (keeper.adjstate.length < 16)
	keeper= new PIXCIDXXMitsubishiMKS7450Parms();
}   // static


public Object getParmsSaveee()
	{ return keeper; }

public void setParmsSaveee(Object o)
	{ keeper= (PIXCIDXXMitsubishiMKS7450Parms)o; }

}   // PIXCIDXXMitsubishiMKS7450Parms
