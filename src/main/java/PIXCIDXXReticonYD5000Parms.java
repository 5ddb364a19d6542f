/**
 * Per unit index 0 to 15, holds the YD5000 panels' serial, Camera Link serial, adjustment, camera,
 * white balance and Camera Link control settings through the static keeper. The static initializer
 * loads saved values. If any of the six arrays comes back with fewer than 16 slots, the whole
 * keeper is replaced with a fresh instance, so indexing by a unit from 0 to 15 cannot go out of
 * bounds.
 */
class PIXCIDXXReticonYD5000Parms extends MuiParms implements Cloneable {
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];
    PIXCIDXXReticonYD5000State[] adjstate = new PIXCIDXXReticonYD5000State[16];
    ReticonYD5000State[] camstate = new ReticonYD5000State[16];
    KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];
    PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];

    public static PIXCIDXXReticonYD5000Parms keeper = new PIXCIDXXReticonYD5000Parms();

    static {
        MuiParms.parmsListAndLoad(keeper);
	
        if (keeper.adjstate.length < 16 ||
            keeper.camstate.length < 16 ||
            keeper.wbparm.length < 16 ||
            keeper.camlinkparm.length < 16 ||
            keeper.rs232parm.length < 16 ||
            keeper.clserparm.length < 16) {
            keeper = new PIXCIDXXReticonYD5000Parms();
        }
    }

    /** Load and save the complete application state.
     */
    public Object getParmsSaveee() {
        return keeper;
    }

    public void setParmsSaveee(Object arg) {
        keeper = (PIXCIDXXReticonYD5000Parms)arg;
    }
}
