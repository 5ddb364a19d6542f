/**
 *	Persistent capture adjustment parameters (which can be saved to
 *	preferences).
 */
class PIXCIDXXPerkinElmerSB2480Parms
	extends MuiParms
	implements Cloneable
{
	/**	Capture adjustment parameters (per unit).
	 */
	PIXCIDXXPerkinElmerSB2480State[] adjstate =
			new PIXCIDXXPerkinElmerSB2480State[16];

	/**	Camera control state.
	 */
	PerkinElmerSB2480State[] camstate = new PerkinElmerSB2480State[16];

	/**	RS232 port control state (per unit).
	 */
	KxclibCamLinkSerialControlParms[] camlinkparm =
			new KxclibCamLinkSerialControlParms[16];
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];


	/**	Loads parameters.
	 */
	public static PIXCIDXXPerkinElmerSB2480Parms keeper =
		new PIXCIDXXPerkinElmerSB2480Parms ();
	/**
	 * Loads saved parameters when the class is first used. Saved data with any array shorter than
	 * 16 is dropped for new defaults, so unit indexes 0 to 15 always fit.
	 */
	static
	{
		parmsListAndLoad (keeper);

		/**	Reallocs if older output didn't save larger arrays.
		 */
		if (keeper.adjstate.length < 16 ||
			keeper.camstate.length < 16 ||
			keeper.camlinkparm.length < 16 ||
			keeper.rs232parm.length < 16 ||
			keeper.clserparm.length < 16)
		{
			keeper = new PIXCIDXXPerkinElmerSB2480Parms ();
		}
	}


	/**	Gets the persistent data to be saved.
	 */
	public Object getParmsSaveee ()
		{ return (keeper); }


	/**	(Re)sets re-instantiated persistent data (typically as
		loaded from serialized storage).
	 */
	public void setParmsSaveee (Object o)
		{ keeper = (PIXCIDXXPerkinElmerSB2480Parms) o; }


} /* /class PIXCIDXXPerkinElmerSB2480Parms */
