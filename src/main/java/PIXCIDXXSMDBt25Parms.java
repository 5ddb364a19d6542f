/**
 * Keeps the saved adjust, camera and serial settings for each unit in one static keeper, indexed
 * by unit ID 0–15.
 */
class PIXCIDXXSMDBt25Parms extends MuiParms implements Cloneable {

    PIXCIDXXSMDBt25State[] adjstate = new PIXCIDXXSMDBt25State[16];
    SMDBt25State[] camstate = new SMDBt25State[16];
    RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];

    public static PIXCIDXXSMDBt25Parms keeper;
    static {
        keeper = new PIXCIDXXSMDBt25Parms();
        parmsListAndLoad(keeper);
        // A fresh instance replaces any loaded one with arrays too short for unit IDs up to 15.
        if (keeper.adjstate.length < 16 || keeper.camstate.length < 16 || keeper.rs232parm.length < 16) {
            keeper = new PIXCIDXXSMDBt25Parms();
        }
    }

    public Object getParmsSaveee() {
        return keeper;
    }

    public void setParmsSaveee(Object object) {
        keeper = (PIXCIDXXSMDBt25Parms) object;
    }
}
