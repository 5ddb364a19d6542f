/**
 * Shared storage for the dual-band camera adjustment panels, holding up to 16 per-unit slots for
 * adjustment state, camera state, serial, AGC and gain/offset parameters, loaded once into the
 * static keeper through MuiParms.parmsListAndLoad.
 */
class PIXCIDXXDrsDualBandParms extends MuiParms implements Cloneable {

    PIXCIDXXDrsDualBandState[] adjstate = new PIXCIDXXDrsDualBandState[16];

    DrsDualBandState[] camstate = new DrsDualBandState[16];

    RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];

    PIXCIDXXDrsDualBandAGCParms[] agcparm = new PIXCIDXXDrsDualBandAGCParms[16];

    PIXCIDXXDrsDualBandGainOffsetParms[] gocparm = new PIXCIDXXDrsDualBandGainOffsetParms[16];

    public static PIXCIDXXDrsDualBandParms keeper;
    static {
        keeper = new PIXCIDXXDrsDualBandParms();
        MuiParms.parmsListAndLoad(keeper);
        // Callers index these arrays by unit, so if loaded data has any array shorter than 16
        // slots, the loaded keeper is dropped and a fresh default instance is used instead.
        if (keeper.adjstate.length < 16
                || keeper.camstate.length < 16
                || keeper.agcparm.length < 16
                || keeper.gocparm.length < 16
                || keeper.rs232parm.length < 16) {
            keeper = new PIXCIDXXDrsDualBandParms();
        }
    }

    public Object getParmsSaveee() {
        return keeper;
    }

    public void setParmsSaveee(Object saveme) {
        keeper = (PIXCIDXXDrsDualBandParms) saveme;
    }
}
