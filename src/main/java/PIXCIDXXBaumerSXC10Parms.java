/* Parameter keeper for PIXCIDXXBaumerSXC10
*/

class 
PIXCIDXXBaumerSXC10Parms 
	extends MuiParms
	implements Cloneable 
{	
	/**
	 * Each of the four arrays holds one slot per unit ID, 0 to 15. A slot stays null until filled.
	 */
	PIXCIDXXBaumerSXC10State[] adjstate = new 
		PIXCIDXXBaumerSXC10State[ 16 ];
		 /* Records response to last user adjustments 
			for each unit */

	BaumerSXC10State[] camstate		// serial control
		= new BaumerSXC10State[ 16 ];
		 /* Records last camera state for each unit */

	KxclibCamLinkSerialControlParms[] camlinkparm
		= new KxclibCamLinkSerialControlParms[ 16 ];
	 /* Records parms for the CameraLink library connection */

	PIXCIDXXWhiteBalanceParms[] wbparm
		= new PIXCIDXXWhiteBalanceParms[ 16 ];
	 /* States for white balancer window */


	public static PIXCIDXXBaumerSXC10Parms keeper;
	/**
	 * Loaded once at class init. If any of the four stored arrays is shorter than 16, all are
	 * replaced by defaults.
	 */
	static 
	{
		keeper = new PIXCIDXXBaumerSXC10Parms ();
		MuiParms.parmsListAndLoad (keeper); // read if any

		// protect against stored arrays that are too short
		if (	keeper.adjstate . length < 16 
				|| keeper . camstate . length < 16
				|| keeper . wbparm . length < 16
				|| keeper . camlinkparm . length < 16) 
						keeper = new PIXCIDXXBaumerSXC10Parms ();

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
		keeper = (PIXCIDXXBaumerSXC10Parms) pars;
	}
}
