/**
* These objects are the video parameters adjustments for PIXCI DX Photonfocus 1M28,
* where settings are saved and restored.
*/
class PIXCIDXXPhotonfocus1M28Parms extends MuiParms implements Cloneable {

	PIXCIDXXPhotonfocus1M28State[] adjstate = new PIXCIDXXPhotonfocus1M28State[16];
	Photonfocus1M28State[] camstate = new Photonfocus1M28State[16];
	KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];

/** Loads or creates defaults of statics. */
	public static PIXCIDXXPhotonfocus1M28Parms keeper = new PIXCIDXXPhotonfocus1M28Parms();
	static {
		// Arrays are indexed by unit ID, so a keeper whose arrays are shorter than 16 loses all
		// saved settings and is replaced by defaults.
		parmsListAndLoad(keeper);
		// failed or incompatible persistence
		if((keeper.adjstate.length < 16 || keeper.camstate.length < 16 || keeper.camlinkparm.length < 16 || keeper.rs232parm.length < 16 || keeper.clserparm.length < 16)) {
			keeper = new PIXCIDXXPhotonfocus1M28Parms();
		}
	}

	@Override
	public Object getParmsSaveee() {
		return keeper;
	}

	@Override
	public void setParmsSaveee(Object set) {
		keeper = (PIXCIDXXPhotonfocus1M28Parms)set;
	}

}
