/**
 * Keeps one saved adjustment state per unit in 16 slots of the static keeper, loaded at class
 * initialization and replaced by an empty keeper if the loaded array is shorter.
 */
class PIXCIDXXDalsaCAD6Parms
    extends MuiParms
    implements Cloneable {

    PIXCIDXXDalsaCAD6State[] adjstate =
	new PIXCIDXXDalsaCAD6State[16];

    public static PIXCIDXXDalsaCAD6Parms keeper;

    static {
	keeper = new PIXCIDXXDalsaCAD6Parms();
	MuiParms.parmsListAndLoad(keeper);
	if ((keeper.adjstate.length < 16)) {
	    keeper = new PIXCIDXXDalsaCAD6Parms();
	}
    }

    public Object getParmsSaveee() {
	return(keeper);
    }

    public void setParmsSaveee(Object parms) {
	keeper =
	    (PIXCIDXXDalsaCAD6Parms)
	    parms;
    }

}
