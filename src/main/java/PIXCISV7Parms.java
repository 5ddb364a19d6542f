/**
 * Keeps sixteen slots each of capture states, camera states and serial parameters in one shared
 * keeper loaded from saved settings. If any loaded array has fewer than sixteen slots, the keeper
 * is replaced by fresh defaults.
 */
class PIXCISV7Parms extends MuiParms implements Cloneable {

	PIXCISV7State[] adjstate = new PIXCISV7State[16];
	SiliconVideoMT9V135State[] camstate = new SiliconVideoMT9V135State[16];
	SerialControlParms rs232parm[] = new SerialControlParms[16];

	// singleton pattern
	public static PIXCISV7Parms keeper = new PIXCISV7Parms();
	static {
		MuiParms.parmsListAndLoad (keeper);
		if (keeper.adjstate.length < 16 || keeper.rs232parm.length < 16 || keeper.camstate.length < 16) {
			keeper = new PIXCISV7Parms ();
		}
	}
	public Object getParmsSaveee()           { return keeper; }
	public void   setParmsSaveee(Object obj) { keeper = (PIXCISV7Parms) obj; }
}
