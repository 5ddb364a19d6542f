/**
 * Holds the persisted settings for 16 units (adjustment state, camera state and serial parameters
 * per unit) plus the shared default video mode. The static block loads saved values into keeper
 * and falls back to fresh defaults if any loaded array has fewer than 16 slots, so unit IDs 0 to
 * 15 can index it.
 */
class PIXCIDXXToshibaIKTU51Parms extends MuiParms implements Cloneable {
    PIXCIDXXToshibaIKTU51State adjstate[] =
	new PIXCIDXXToshibaIKTU51State[16];
    ToshibaIKTU51State camstate[] =
	new ToshibaIKTU51State[16];
    RS232SerialControlParms rs232parm[] =
    	new RS232SerialControlParms[16];
    public int dfltmode = 102;
  
    public static PIXCIDXXToshibaIKTU51Parms keeper = new PIXCIDXXToshibaIKTU51Parms();

    static {
	MuiParms.parmsListAndLoad(keeper);
	if (keeper.adjstate.length < 16 ||
            keeper.camstate.length < 16 ||
	    keeper.rs232parm.length < 16)
	    keeper = new PIXCIDXXToshibaIKTU51Parms();
    }
    public Object getParmsSaveee(){return keeper;}
    public void setParmsSaveee(Object o){keeper = (PIXCIDXXToshibaIKTU51Parms) o;}
}
