/**
* Convenience structure to keep static camera parameters 
  between adjust panel instances.
  <p>It has an instance of itself, <b>keeper</b>,
  that the parameters are copied to when an adjust
  panel is disposed.
*/
class PIXCIDXXToshibaIKSX1Parms extends MuiParms implements Cloneable {

ToshibaIKSX1Settings[] camstate = new ToshibaIKSX1Settings[16];
PIXCIDXXToshibaIKSX1State[] adjstate = new PIXCIDXXToshibaIKSX1State[16];

public PIXCIDXXToshibaIKSX1Parms() {
}

public static PIXCIDXXToshibaIKSX1Parms keeper;

static {
	keeper = new PIXCIDXXToshibaIKSX1Parms();

	parmsListAndLoad(keeper);
	// Loaded parameters with fewer than 16 slots are discarded, so unit IDs 0 to 15 always index
	// in range.
	if (keeper.adjstate.length < 16
	    || keeper.camstate.length < 16)
	    keeper = new PIXCIDXXToshibaIKSX1Parms();

} // static init

public Object getParmsSaveee() {
    return keeper;
}

public void setParmsSaveee(Object saveee) {
    keeper = (PIXCIDXXToshibaIKSX1Parms) saveee;
}

} // class
