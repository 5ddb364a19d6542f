/**
 * Keeps 16 per-unit slots of adjust state, camera state, serial and white-balance parameters in
 * one static keeper, which is loaded when the class is first used and reset to empty defaults if
 * any loaded array is shorter than 16.
 */
class PIXCIDXXBaslerA210CParms extends MuiParms implements Cloneable {

	PIXCIDXXBaslerA210CState[] adjstate =
			new PIXCIDXXBaslerA210CState[16];
	BaslerA210CState[] camstate =
			new BaslerA210CState[16];
	RS232SerialControlParms[] rs232parm =
			new RS232SerialControlParms[16];
	
	PIXCIDXXToucanWBParms[] toucanparms =
			new PIXCIDXXToucanWBParms[16];
	
	public static PIXCIDXXBaslerA210CParms keeper =
			new PIXCIDXXBaslerA210CParms();
	static {
        MuiParms.parmsListAndLoad (keeper);
        if(keeper.adjstate.length < 16
        		|| keeper.camstate.length < 16
        		|| keeper.rs232parm.length < 16
        		|| keeper.toucanparms.length < 16) {
           keeper = new PIXCIDXXBaslerA210CParms();
        }
 	}
	@Override
	public Object getParmsSaveee() {return keeper;}
	@Override
	public void setParmsSaveee (Object parmsee) {
		keeper = (PIXCIDXXBaslerA210CParms) parmsee;
	}
}
