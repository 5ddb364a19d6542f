/**
 *	Persistent capture adjustment parameters (which can be saved to
 *	preferences).
 */
class PIXCIDXXPCOEdgeParms
	extends MuiParms
	implements Cloneable
{
	/**	Capture adjustment parameters (per unit).
	 */
	PIXCIDXXPCOEdgeState[] adjstate =
		new PIXCIDXXPCOEdgeState[16];

	/**	Camera control state.
	 */
	PCOEdgeState[] camstate = new PCOEdgeState[16];

	/**	RS232 port control state (per unit).
	 */
	KxclibCamLinkSerialControlParms[] camlinkparm =
		new KxclibCamLinkSerialControlParms[16];


	/**	Loads parameters.
	 */
	public static PIXCIDXXPCOEdgeParms keeper =
		new PIXCIDXXPCOEdgeParms ();
	/**
	 * Loads saved parameters when the class is first used; saved data with any array shorter than
	 * 16 is replaced by new defaults, so unit indexes 0 to 15 fit.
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
			keeper = new PIXCIDXXPCOEdgeParms ();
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
		{ keeper = (PIXCIDXXPCOEdgeParms) o; }


} /* /class PIXCIDXXPCOEdgeParms */
