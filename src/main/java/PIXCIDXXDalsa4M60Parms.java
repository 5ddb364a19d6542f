	// storage for parameters saved at program shutdown

class PIXCIDXXDalsa4M60Parms extends MuiParms  implements Cloneable {

	/**
	 * Each array is indexed by unit id, with 16 slots.
	 */
	PIXCIDXXDalsa4M60State [] adjstate = new PIXCIDXXDalsa4M60State[16];
	Dalsa4M60State [] camstate = new Dalsa4M60State[16];
	KxclibCamLinkSerialControlParms [] camlinkparm = new KxclibCamLinkSerialControlParms[16];
	PIXCIDXXWhiteBalanceParms [] wbparm = new PIXCIDXXWhiteBalanceParms[16];

	/* class attribute that keeps the frame grabber parameters */
	public static PIXCIDXXDalsa4M60Parms keeper = null;
	static {	// treat like C++ static co'tor
		// Loads saved values into keeper. If any of the four loaded arrays is shorter than 16, all
		// of them fall back to defaults.
		keeper = new PIXCIDXXDalsa4M60Parms();
		parmsListAndLoad(keeper);
		// if the loaded arrays are too short, start over with defaults
		if (keeper.adjstate.length < 16 
			|| keeper.camstate.length < 16
			|| keeper.camlinkparm.length < 16
			|| keeper.wbparm.length < 16
		)
			keeper = new PIXCIDXXDalsa4M60Parms();
		}

PIXCIDXXDalsa4M60Parms() {
}

/** superclass transactor methods **/

@Override
public Object getParmsSaveee() {
	// Returns the static keeper, not this instance.
	return keeper;
	}

@Override
public void setParmsSaveee(Object o) {
	// Replaces the static keeper shared by every user.
	keeper = (PIXCIDXXDalsa4M60Parms)o;
	}

}
