/* Parameter keeper for PIXCIDXXBaslerSprint
*/

class 
PIXCIDXXBaslerSprintParms 
	extends MuiParms
	implements Cloneable 
{	
	/**
	 * The element type is the LSprint state. Each array holds one slot per unit ID, 0 to 15.
	 */
	PIXCIDXXBaslerLSprintState[] adjstate = new 
		PIXCIDXXBaslerLSprintState[ 16 ];
	/* Records response to last user adjustments 
			for each unit */

	BaslerLSprintState[] camstate	= new BaslerLSprintState[ 16 ];
			/* Records last camera state for each unit */

    KxclibCamLinkSerialControlParms[] camlinkparm
		= new KxclibCamLinkSerialControlParms[ 16 ];
	 /* Records parms for the CameraLink library connection */


	public static PIXCIDXXBaslerSprintParms keeper;
	/**
	 * Loaded once at class init. If any stored array is shorter than 16, all of them are replaced
	 * by defaults.
	 */
	static 
	{
		keeper = new PIXCIDXXBaslerSprintParms ();
		MuiParms.parmsListAndLoad (keeper); // read if any

		// protect against stored arrays that are too short
		if (	keeper.adjstate . length < 16 
				|| keeper . camstate . length < 16
				|| keeper.camlinkparm . length < 16) 
						keeper = new PIXCIDXXBaslerSprintParms ();

	}

	public Object getParmsSaveee ()
	{
		return keeper;
	}

	/**
	 * A non-matching object throws ClassCastException.
	 */
	public void setParmsSaveee (
		Object pars) 
	{
		keeper = (PIXCIDXXBaslerSprintParms) pars;
	}
}
