/**
 * Holds per-unit settings for Foveon F13 panels in 16-slot arrays: adjustment and camera states
 * plus white-balance, Camera Link, RS-232 and Camera Link COM serial setups. At class load the
 * static keeper is loaded, and if any of the six arrays has fewer than 16 slots, all saved
 * settings are dropped in favour of a fresh keeper.
 */
class PIXCIDXXFoveonF13Parms extends MuiParms implements Cloneable {
 	PIXCIDXXFoveonF13State  []adjstate = new PIXCIDXXFoveonF13State[16];
 	FomosF13State   []camstate = new FomosF13State[16];
	KxclibCamLinkSerialControlParms []camlinkparm =  new KxclibCamLinkSerialControlParms[16];
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];
	PIXCIDXXWhiteBalanceParms []wbparm = new PIXCIDXXWhiteBalanceParms[16];

	public  static PIXCIDXXFoveonF13Parms keeper = new PIXCIDXXFoveonF13Parms();
	static  {
		MuiParms.parmsListAndLoad(keeper);
		
		// discard loaded parameters with too short arrays
		if (keeper.adjstate.length 	< 16	|| 
			keeper.camstate.length	< 16	||
			keeper.wbparm.length	< 16	||
			keeper.camlinkparm.length	< 16	||
			keeper.rs232parm.length	< 16	||
			keeper.clserparm.length	< 16	) keeper = new PIXCIDXXFoveonF13Parms();
	}


	public Object getParmsSaveee() {
		return keeper;
	}

	public void   setParmsSaveee(Object x) {
		keeper = (PIXCIDXXFoveonF13Parms) x;
	}
}
