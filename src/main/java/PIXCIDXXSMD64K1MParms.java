/**
 * Keeps the saved per-unit states in three 16-slot arrays under one shared keeper instance. The
 * static block loads keeper through MuiParms.parmsListAndLoad and replaces it with a fresh
 * instance if any loaded array is shorter than 16, so unit indexes 0 to 15 stay in range.
 */
class PIXCIDXXSMD64K1MParms extends MuiParms implements Cloneable {
    PIXCIDXXSMD64K1MState[] adjstate =
	new PIXCIDXXSMD64K1MState[ 16 ];
    SMD64K1MState[] camstate =
			new SMD64K1MState[ 16 ];
    RS232SerialControlParms[] rs232parm =
	    new RS232SerialControlParms[ 16 ];

	public static PIXCIDXXSMD64K1MParms keeper =
	new PIXCIDXXSMD64K1MParms();

	static {
	MuiParms.parmsListAndLoad(PIXCIDXXSMD64K1MParms.keeper);
	if ((PIXCIDXXSMD64K1MParms.keeper.adjstate.length < 16) ||
			(PIXCIDXXSMD64K1MParms.keeper.camstate.length < 16) ||
			(PIXCIDXXSMD64K1MParms.keeper.rs232parm.length < 16))
	    PIXCIDXXSMD64K1MParms.keeper = new PIXCIDXXSMD64K1MParms();
}

@Override
public Object
    getParmsSaveee() {
  return PIXCIDXXSMD64K1MParms.keeper;
}

@Override
public void
    setParmsSaveee(Object keeper) {
  PIXCIDXXSMD64K1MParms.keeper = (PIXCIDXXSMD64K1MParms) keeper;
}
}
