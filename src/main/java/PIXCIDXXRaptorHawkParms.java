/**
 * Holds the saved adjust, camera, serial link and ACE state for up to 16 units in one static
 * keeper. The static initializer loads saved values into it and replaces it with a fresh instance
 * if any loaded array has fewer than 16 entries, so unit indexes 0 to 15 stay valid.
 */
class PIXCIDXXRaptorHawkParms extends MuiParms implements Cloneable {
// Camera dependent variable state values, mirrored here from widgets.
	PIXCIDXXRaptorHawkState adjstate[] = new PIXCIDXXRaptorHawkState[16];
	RaptorHawkState camstate [] = new RaptorHawkState[16];
	KxclibCamLinkSerialControlParms camlinkparm[] = new KxclibCamLinkSerialControlParms[16];
	PIXCIDXXACEParms aceparm[] = new PIXCIDXXACEParms[16];
	public static PIXCIDXXRaptorHawkParms keeper = new PIXCIDXXRaptorHawkParms();
	static {
		MuiParms.parmsListAndLoad(keeper);
		if (keeper.adjstate.length < 16 ||
			  keeper.camstate.length < 16 ||
			  keeper.camlinkparm.length < 16||
			  keeper.aceparm.length < 16
			)keeper = new PIXCIDXXRaptorHawkParms();
	}
	public Object getParmsSaveee() { return keeper; }
	public void setParmsSaveee(Object savee) {
		keeper = (PIXCIDXXRaptorHawkParms)savee; }
}
