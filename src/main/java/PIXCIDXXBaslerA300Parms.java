/**
 * Saved per-unit state for the A300 panel, with 16 slots indexed by unit ID.
 */
class PIXCIDXXBaslerA300Parms extends MuiParms implements Cloneable {

	PIXCIDXXBaslerA300State[] adjstate =
			new PIXCIDXXBaslerA300State[16];
	BaslerA300State[] camstate =
			new BaslerA300State[16];
	RS232SerialControlParms[] rs232parm =
			new RS232SerialControlParms[16];
	KxclibCamLinkSerialControlParms[] camlinkparm =
			new KxclibCamLinkSerialControlParms[16];
	CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];
	PIXCIDXXWhiteBalanceParms[] wbparm =
			new PIXCIDXXWhiteBalanceParms[16];
	
	public static PIXCIDXXBaslerA300Parms keeper =
			new PIXCIDXXBaslerA300Parms();
	static {
        MuiParms.parmsListAndLoad (keeper);
        // A loaded copy is replaced with defaults if any of its six arrays is shorter than 16.
        // This keeps indexing by a unit ID below 16 in bounds.
        if(keeper.adjstate.length < 16
        		|| keeper.camstate.length < 16
        		|| keeper.rs232parm.length < 16
        		|| keeper.wbparm.length < 16
        		|| keeper.camlinkparm.length < 16
        		|| keeper.clserparm.length < 16) {
           keeper = new PIXCIDXXBaslerA300Parms();
        }
 	}
	@Override
	public Object getParmsSaveee() {return keeper;}
	@Override
	public void setParmsSaveee (Object parmsee) {
		keeper = (PIXCIDXXBaslerA300Parms) parmsee;
	}
}
