/* Parameter keeper for PIXCIDXXBaslerL801K
*/


class PIXCIDXXBaslerL801KParms
	extends MuiParms
	implements Cloneable
{
	/**
	 * Every array holds one slot per unit ID, 0 to 15.
	 */
	PIXCIDXXBaslerL801KState[] adjstate = new PIXCIDXXBaslerL801KState[ 16 ];
		 /* Records response to last user adjustments
			for each unit */

	BaslerL801KState[] camstate // serial control
		= new BaslerL801KState[ 16 ];
		 /* Records last camera state for each unit */

	KxclibCamLinkSerialControlParms[] camlinkparm
		= new KxclibCamLinkSerialControlParms[ 16 ];
	RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];
	 /* Records parms for the CameraLink library connection */


	public static PIXCIDXXBaslerL801KParms keeper;
	/**
	 * Loaded once at class init. If any stored array is shorter than 16, all five are replaced by
	 * defaults.
	 */
	static
	{
		keeper = new PIXCIDXXBaslerL801KParms ();
		MuiParms.parmsListAndLoad (keeper); // read if any

		// protect against stored arrays that are too short
		if (	keeper.adjstate . length < 16
				|| keeper . camstate . length < 16
				|| keeper.camlinkparm . length < 16
				|| keeper.rs232parm . length < 16
				|| keeper.clserparm . length < 16)
						keeper = new PIXCIDXXBaslerL801KParms ();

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
		keeper = (PIXCIDXXBaslerL801KParms) pars;
	}
}
