/*
 * AGC parameters with a control bitmask choosing gain (1), exposure (2) or both, the default. A
 * private static keeper is loaded at class init, handed out as clones, and replaced through
 * setKeeper.
 */
import java.io.Serializable;

class PIXCIDXXSI1280AGCParms extends PIXCIDXXAGCParms implements Cloneable, Serializable {
  public static int GAIN = 1;
  public static int EXPOSURE = 2;

  public int control = PIXCIDXXSI1280AGCParms.GAIN | PIXCIDXXSI1280AGCParms.EXPOSURE;

  public PIXCIDXXSI1280AGCParms() {
  }

  public void copy(PIXCIDXXSI1280AGCParms s, PIXCIDXXSI1280AGCParms d) {
    super.copy(s, d);
  }

  public Object clone() {
    return (PIXCIDXXSI1280AGCParms)super.clone();
  }

	private static PIXCIDXXSI1280AGCParms keeper = new PIXCIDXXSI1280AGCParms();

	static {
		MuiParms.parmsListAndLoad(keeper);
	}

	public Object getParmsSaveee() {
		return keeper;
	}

	public void setParmsSaveee(Object arg) {
		keeper = (PIXCIDXXSI1280AGCParms)arg;
	}

	public static void setKeeper(PIXCIDXXSI1280AGCParms arg) {
		keeper = arg;
	}

	/**
	 * Returns a clone so a panel's edits reach the keeper only through setKeeper.
	 */
	public static PIXCIDXXAGCParms getKeeperCopy() {
		return (PIXCIDXXSI1280AGCParms)keeper.clone();
	}

}
