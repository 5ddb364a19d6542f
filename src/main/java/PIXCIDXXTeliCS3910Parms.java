/**
 * Keeps saved adjust state and camera settings for up to 16 units in two arrays in the static
 * keeper, which is reloaded at class initialization and replaced by a fresh instance if either
 * array has fewer than 16 slots.
 */
class PIXCIDXXTeliCS3910Parms extends MuiParms implements Cloneable {

	static public PIXCIDXXTeliCS3910Parms keeper =
		new PIXCIDXXTeliCS3910Parms();
	static {
		parmsListAndLoad(keeper);
		if (keeper.adjstate.length < 16 || keeper.camstate.length < 16) {
			keeper = new PIXCIDXXTeliCS3910Parms();
		}
	}

	PIXCIDXXTeliCS3910State[] adjstate =
		new PIXCIDXXTeliCS3910State[16];
	TeliCS3910Settings[] camstate =
		new TeliCS3910Settings[16];

 	// Packaging for saving.
   public Object getParmsSaveee() { return (Object)keeper; }
   public void setParmsSaveee(Object parms) {
   	keeper = (PIXCIDXXTeliCS3910Parms) parms;
	}

}
