/**
 * Keeps each unit's saved adjustment, camera and serial states, for indexes 0 to 15, in one static
 * keeper that MuiParms fills at class load and that the save getter and setter exchange.
 */
class PIXCIDXXKodak16IParms extends MuiParms implements Cloneable {
    PIXCIDXXKodak16IState[] adjstate =
            new PIXCIDXXKodak16IState[16];
    KodakMegaplusState[] camstate =
            new KodakMegaplusState[16];
    RS232SerialControlParms[] rs232parm =
            new RS232SerialControlParms[16];
    public static PIXCIDXXKodak16IParms keeper;
    static {
	keeper = new PIXCIDXXKodak16IParms();
	MuiParms.parmsListAndLoad(keeper);
	// Loaded arrays shorter than 16 are discarded for a fresh keeper.
	if(keeper.adjstate.length < 16 ||
	   keeper.camstate.length < 16 ||
	   keeper.rs232parm.length < 16)
	    keeper = new PIXCIDXXKodak16IParms();
    } public Object getParmsSaveee() { return keeper; }
    public void setParmsSaveee(Object object) {
	keeper = (PIXCIDXXKodak16IParms) object;
    }
}
