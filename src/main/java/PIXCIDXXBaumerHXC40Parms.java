/* Parameter keeper for PIXCIDXXBaumerHXC40
*/

class 
PIXCIDXXBaumerHXC40Parms 
	extends MuiParms
	implements Cloneable 
{	
	/**
	 * Each of the four arrays holds one slot per unit ID, 0 to 15. A slot stays null until filled.
	 */
	PIXCIDXXBaumerHXC40State[] adjstate = new 
		PIXCIDXXBaumerHXC40State[ 16 ];
		 /* Records response to last user adjustments 
			for each unit */

	BaumerHXC40State[] camstate		// serial control
		= new BaumerHXC40State[ 16 ];
		 /* Records last camera state for each unit */

	KxclibCamLinkSerialControlParms[] camlinkparm
		= new KxclibCamLinkSerialControlParms[ 16 ];
	 /* Records parms for the CameraLink library connection */

	PIXCIDXXWhiteBalanceParms[] wbparm
		= new PIXCIDXXWhiteBalanceParms[ 16 ];
	 /* States for white balancer window */


	public static PIXCIDXXBaumerHXC40Parms keeper;
	/**
	 * Loaded once at class init. If any of the four stored arrays is shorter than 16, all are
	 * replaced by defaults.
	 */
	static 
	{
		keeper = new PIXCIDXXBaumerHXC40Parms ();
		MuiParms.parmsListAndLoad (keeper); // read if any

		// protect against stored arrays that are too short
		if (	keeper.adjstate . length < 16 
				|| keeper . camstate . length < 16
				|| keeper . wbparm . length < 16
				|| keeper . camlinkparm . length < 16) 
						keeper = new PIXCIDXXBaumerHXC40Parms ();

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
		keeper = (PIXCIDXXBaumerHXC40Parms) pars;
	}
}
