//
//	P I X C I D X X D a l s a C A D 4 P a r m s
//

class PIXCIDXXDalsaCAD4Parms
	extends MuiParms 
	implements Cloneable {

/**
 * One saved state per unit, indexed by getUnitID(). A null slot makes the panel start from
 * defaults.
 */
PIXCIDXXDalsaCAD4State[] adjstate = new PIXCIDXXDalsaCAD4State[16];

public static PIXCIDXXDalsaCAD4Parms keeper = new PIXCIDXXDalsaCAD4Parms();

static {
	parmsListAndLoad (keeper);
	// A loaded keeper with fewer than 16 slots is replaced, keeping unit indexing in bounds.
	if (keeper.adjstate.length < 16)
		keeper = new PIXCIDXXDalsaCAD4Parms();
}

public Object
getParmsSaveee() {
	return keeper;
}

public void
setParmsSaveee (Object parms) {
	keeper = (PIXCIDXXDalsaCAD4Parms) parms;
}


}

// vim:sw=4:ts=4
