/**
 * Keeps per-unit adjust, camera and serial settings in 16-slot arrays behind the static keeper,
 * which adjust panels clone from when opened and write back on dispose.
 */
class PIXCIDXXSV5610Parms extends MuiParms implements Cloneable {
  PIXCIDXXSV5610State[]	adjstate  = new PIXCIDXXSV5610State [16];
  SiliconVideo5610State[]	camstate  = new SiliconVideo5610State [16];
  SerialControlParms[]		i2cparm  = new SerialControlParms [16];

  public static PIXCIDXXSV5610Parms	keeper = new PIXCIDXXSV5610Parms ();
  static {
	MuiParms.parmsListAndLoad (keeper);
	// Loaded arrays shorter than 16 slots are dropped for a fresh keeper, so unit indexes 0 to 15
	// stay in range.
	if ((keeper.adjstate.length < 16)
			|| (keeper.camstate.length < 16)
			|| (keeper.i2cparm.length < 16)) {
	  keeper = new PIXCIDXXSV5610Parms();
	}
  }

  public Object getParmsSaveee () {
    return (keeper);
  }

  public void setParmsSaveee (Object parms) {
    keeper = (PIXCIDXXSV5610Parms) parms;
  }
}
