/**
 *	Persistent capture adjustment parameters (which can be saved to
 *	preferences).
 */
class PIXCIDXXNewImageTechWiDyParms
	extends MuiParms
	implements Cloneable
{
	/**	Capture adjustment parameters (per unit).
	 */
	PIXCIDXXNewImageTechWiDyState[] adjstate =
			new PIXCIDXXNewImageTechWiDyState[16];

	/**	Camera control state.
	 */
	NewImageTechWiDyState[] camstate = new NewImageTechWiDyState[16];

	/**	RS232 port control state (per unit).
	 */
	KxclibCamLinkSerialControlParms[] camlinkparm =
		new KxclibCamLinkSerialControlParms[16];


	/**	Loads parameters.
	 */
	public static PIXCIDXXNewImageTechWiDyParms keeper =
		new PIXCIDXXNewImageTechWiDyParms ();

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
			keeper.camlinkparm.length < 16)
		{
			keeper = new PIXCIDXXNewImageTechWiDyParms ();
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
		{ keeper = (PIXCIDXXNewImageTechWiDyParms) o; }


} /* /class PIXCIDXXNewImageTechWiDyParms */
