/**
 * Keeps the saved Teli CS6910 settings for up to 16 board units in arrays indexed by unit ID:
 * adjust state, camera state and three serial parameter sets. The static block loads keeper, then
 * replaces it with empty arrays if any loaded array is shorter than 16.
 */
class PIXCIDXXTeliCS6910Parms extends MuiParms implements Cloneable {
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];
	PIXCIDXXTeliCS6910State			adjstate[]
		= new PIXCIDXXTeliCS6910State	[16];
	TeliCS6910State camstate[] = new TeliCS6910State	[16];
	KxclibCamLinkSerialControlParms camlinkparm[] =
		new KxclibCamLinkSerialControlParms   [16];
	public static PIXCIDXXTeliCS6910Parms keeper = new PIXCIDXXTeliCS6910Parms();
	static
	{
		MuiParms.parmsListAndLoad(keeper);
		if (keeper.adjstate.length  < 16
		||  keeper.camstate.length  < 16
		||  keeper.camlinkparm.length  < 16
		||  keeper.rs232parm.length  < 16
		||  keeper.clserparm.length  < 16)
			keeper = new PIXCIDXXTeliCS6910Parms();
	}
	public Object getParmsSaveee() {
		return keeper;
	}
	public void setParmsSaveee(Object saveer) {
		keeper = (PIXCIDXXTeliCS6910Parms) saveer;
	}
}
