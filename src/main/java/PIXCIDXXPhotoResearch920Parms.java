/**
* These objects are the video parameters adjustments for PIXCI DX Photoresearch 920,
* where settings are saved and restored.
*/
class PIXCIDXXPhotoResearch920Parms extends MuiParms implements Cloneable {

	PIXCIDXXPhotoResearch920State[] adjstate = new PIXCIDXXPhotoResearch920State[16];
	PhotoResearch920State[] camstate = new PhotoResearch920State[16];
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];

/** Loads or creates defaults of statics. */
	public static PIXCIDXXPhotoResearch920Parms keeper = new PIXCIDXXPhotoResearch920Parms();
	static {
		// Arrays are indexed by unit ID, so a keeper whose arrays are shorter than 16 loses all
		// saved settings and is replaced by defaults.
		parmsListAndLoad(keeper);
		// failed or incompatible persistence
		if((keeper.adjstate.length < 16 || keeper.camstate.length < 16 || keeper.rs232parm.length < 16)) {
			keeper = new PIXCIDXXPhotoResearch920Parms();
		}
	}

	@Override
	public Object getParmsSaveee() {
		return keeper;
	}

	@Override
	public void setParmsSaveee(Object set) {
		keeper = (PIXCIDXXPhotoResearch920Parms)set;
	}

}
