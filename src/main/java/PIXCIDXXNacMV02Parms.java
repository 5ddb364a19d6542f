// Application state file.
// Support for saving the state of all properties.
//
// Allow for a maximum of 16 board units.
class PIXCIDXXNacMV02Parms extends MuiParms implements Cloneable
{
/**
 * Each array has one slot per board unit, 16 in all, indexed by unit ID.
 */
PIXCIDXXNacMV02State[] adjstate= new PIXCIDXXNacMV02State[16];
NacMV02State[] cam02state= new NacMV02State[16];
NacMV13State[] cam13state= new NacMV13State[16];
KxclibCamLinkSerialControlParms[] camlinkparm= new KxclibCamLinkSerialControlParms[16];
CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];
PIXCIDXXWhiteBalanceParms[] wbparm= new PIXCIDXXWhiteBalanceParms[16];

public static PIXCIDXXNacMV02Parms keeper;

static
{
    keeper= new PIXCIDXXNacMV02Parms();
    MuiParms.parmsListAndLoad(keeper);
    // If the loaded keeper has any array shorter than 16, all loaded settings are discarded for a
    // fresh instance, so that indexing by unit IDs 0–15 stays within bounds.
    if (keeper.adjstate.length < 16 || keeper.cam02state.length < 16 || keeper.cam13state.length < 16 || keeper.camlinkparm.length < 16 || keeper.clserparm.length < 16 || keeper.wbparm.length < 16)
	keeper= new PIXCIDXXNacMV02Parms();
}   // static


public Object getParmsSaveee()
	{ return keeper; }

/**
 * The cast throws ClassCastException if o is of another type.
 */
public void setParmsSaveee(Object o)
	{ keeper= (PIXCIDXXNacMV02Parms)o; }

}   // PIXCIDXXNacMV02Parms
