/**
 * Keeps four parallel per-unit arrays in the static keeper: adjust state, camera state, Camera
 * Link serial parameters and white balance parameters. The static block loads saved parameters and
 * starts over with a fresh instance if any loaded array has fewer than 16 slots.
 */
class PIXCIDXXTeliCS15BC23Parms extends MuiParms implements Cloneable {

	static public PIXCIDXXTeliCS15BC23Parms keeper =
		new PIXCIDXXTeliCS15BC23Parms();
	static {
		parmsListAndLoad(keeper);
		if (keeper.adjstate.length < 16 || keeper.camstate.length < 16
			|| keeper.wbparm.length < 16
			|| keeper.camlinkparm.length < 16)
		{
			keeper = new PIXCIDXXTeliCS15BC23Parms();
		}
	}

	PIXCIDXXTeliCS15BC23State[] adjstate =
		new PIXCIDXXTeliCS15BC23State[16];
	TeliCS15BC23State[] camstate =
		new TeliCS15BC23State[16];
	KxclibCamLinkSerialControlParms[] camlinkparm =
		new KxclibCamLinkSerialControlParms[16];
	PIXCIDXXWhiteBalanceParms[] wbparm =
		new PIXCIDXXWhiteBalanceParms[16];

 	// Packaging for saving.
   public Object getParmsSaveee() { return (Object)keeper; }
   public void setParmsSaveee(Object parms) {
   	keeper = (PIXCIDXXTeliCS15BC23Parms) parms;
	}

}
