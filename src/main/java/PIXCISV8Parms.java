/**
 * Keeps sixteen slots of capture states and serial parameters in one shared keeper loaded from
 * saved settings. If a loaded array is shorter than sixteen, fresh defaults replace the keeper.
 */
class PIXCISV8Parms extends MuiParms implements Cloneable {

	PIXCISV8State[] adjstate = new PIXCISV8State[16];
	SerialControlParms rs232parm[] = new SerialControlParms[16];

	// singleton pattern
	public static PIXCISV8Parms keeper = new PIXCISV8Parms();
	static {
		MuiParms.parmsListAndLoad (keeper);
		if (keeper.adjstate.length < 16 || keeper.rs232parm.length < 16) {
			keeper = new PIXCISV8Parms ();
		}
	}
	public Object getParmsSaveee()           { return keeper; }
	public void   setParmsSaveee(Object obj) { keeper = (PIXCISV8Parms) obj; }
}
