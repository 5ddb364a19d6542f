/**
 * Keeps one static parameter set with 16 per-unit slots each for serial, Camera Link, adjust and
 * camera state. The static block loads saved values through parmsListAndLoad and falls back to a
 * fresh instance if any loaded array has fewer than 16 slots. The saveee accessors expose and
 * replace that keeper.
 */
class PIXCIDXXTeliCSB4000Parms extends MuiParms implements Cloneable {
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];
    PIXCIDXXTeliCSB4000State adjstate[] = 
	new PIXCIDXXTeliCSB4000State[16];
    TeliCSB4000State camstate[] = new TeliCSB4000State[16];
    KxclibCamLinkSerialControlParms camlinkparm[] = new KxclibCamLinkSerialControlParms[16];
    
    public static PIXCIDXXTeliCSB4000Parms keeper = new PIXCIDXXTeliCSB4000Parms();
    
    static {
	MuiParms.parmsListAndLoad(keeper);
	if (keeper.adjstate.length < 16 ||
	    keeper.camstate.length < 16 ||
	    keeper.camlinkparm.length < 16 ||
	    keeper.rs232parm.length < 16 ||
	    keeper.clserparm.length < 16)
	    keeper = new PIXCIDXXTeliCSB4000Parms();
    }
    
    public Object getParmsSaveee() {
	return keeper;
    }
    public void setParmsSaveee(Object x) {
	keeper = (PIXCIDXXTeliCSB4000Parms) x;
    }
}
