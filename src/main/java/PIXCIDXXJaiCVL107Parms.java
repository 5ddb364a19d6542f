/**
 * Holds per-unit saved state, indexed by unit ID for up to 16 units, in one static keeper. The
 * adjust panel reads the keeper in its constructor and writes it back in dispose, and
 * getParmsSaveee and setParmsSaveee expose it for saving and loading.
 */
class PIXCIDXXJaiCVL107Parms		extends MuiParms
		implements Cloneable
{
	PIXCIDXXJaiCVL107State adjstate[] = new PIXCIDXXJaiCVL107State[16];
	JaiCVL107State camstate[] = new JaiCVL107State[16];
	KxclibCamLinkSerialControlParms camlinkparm[] =
			new KxclibCamLinkSerialControlParms[16];
	RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];

	public static PIXCIDXXJaiCVL107Parms keeper = new PIXCIDXXJaiCVL107Parms();
	static {
		MuiParms.parmsListAndLoad(keeper);
		// If loaded data has any array shorter than 16, indexing by unit ID could fail, so the
		// whole keeper is rebuilt empty.
		if (keeper.adjstate.length < 16 || keeper.camstate.length < 16 ||
				keeper.camlinkparm.length < 16 || keeper.rs232parm.length < 16 ||
				keeper.clserparm.length < 16)
			keeper = new PIXCIDXXJaiCVL107Parms();
	}
	public PIXCIDXXJaiCVL107Parms() { }
	public Object getParmsSaveee() { return keeper; }
	public void setParmsSaveee(Object saveeout) {
		keeper = (PIXCIDXXJaiCVL107Parms) saveeout;
	}

} /* PIXCIDXXJaiCVL107Parms */
