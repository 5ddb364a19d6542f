/**
 * Holds five 16-slot settings arrays and one shared static instance, keeper, which the class
 * initializer passes to MuiParms.parmsListAndLoad and then replaces with a fresh default instance
 * if any array is too short.
 */
class PIXCIDXXSonyXCLX700Parms extends MuiParms implements Cloneable {
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];

PIXCIDXXSonyXCLX700State adjstate[] = new PIXCIDXXSonyXCLX700State[16];
SonyXCLX700State camstate[] = new SonyXCLX700State[16];
KxclibCamLinkSerialControlParms camlinkparm[] = new KxclibCamLinkSerialControlParms[16];

/**
 * Initialized before the static block below runs, so keeper is never null when passed to
 * parmsListAndLoad.
 */
public static PIXCIDXXSonyXCLX700Parms keeper = new PIXCIDXXSonyXCLX700Parms(); 
    
/*****************************************************/
/** PARMS SAVE/*RESTORE STUFF                **/
/*****************************************************/
static {             
 
    MuiParms.parmsListAndLoad(keeper);
    // Reads keeper again after the load call; any array shorter than 16 discards the whole
    // instance.
    if ((keeper.adjstate.length < 16) || 
		(keeper.camstate.length < 16) || 
		(keeper.camlinkparm.length < 16) ||
		(keeper.rs232parm.length < 16) ||
		(keeper.clserparm.length < 16) )
			keeper = new PIXCIDXXSonyXCLX700Parms();
					}

public Object getParmsSaveee() { return keeper; } 
/**
 * Replaces the static instance, not this one; an argument of another type throws
 * ClassCastException.
 */
public void setParmsSaveee(Object pa) {keeper = (PIXCIDXXSonyXCLX700Parms )pa;} 



}
