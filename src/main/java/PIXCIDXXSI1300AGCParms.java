/*
 * Holds the SI1300 AGC settings: which of gain and exposure AGC may change, in what order, and
 * user limits on each. It also keeps one shared saved copy that panels clone when opened and
 * replace when disposed.
 */
import java.io.Serializable;

/**
 * SI1300 AGC parms.
 */
class PIXCIDXXSI1300AGCParms extends PIXCIDXXAGCParms implements Cloneable, Serializable {
	// Additional parameters
	public static final int GAIN = 1;
	/**
	 * GAIN and EXPOSURE serve both as bits in control and as byte values in priority.
	 */
	public static final int EXPOSURE = 2;
	public int control;
	public int priority;
	public double mingain;
	public double maxgain;
	public double minexp;
	public double maxexp;

	/** Constructor. */
	public PIXCIDXXSI1300AGCParms() {
		statistic = 109;
		target = 50;
		control = GAIN|EXPOSURE;
		priority = EXPOSURE|(GAIN<<8);
		// Limits of ±Float.MAX_VALUE leave the camera's own range as the only bound on gain and on
		// the top of exposure; minexp 0 sets a floor of zero.
		mingain = -Float.MAX_VALUE;
		maxgain = Float.MAX_VALUE;
		minexp = 0.0;
		maxexp = Float.MAX_VALUE;
	}
	/** copy */
	public void copy(PIXCIDXXSI1300AGCParms s, PIXCIDXXSI1300AGCParms d) {
		super.copy(s, d);
	}
	/** clone */
	public Object clone() {
		return (PIXCIDXXSI1300AGCParms)super.clone();
	}
	/**
	 * Loaded from saved settings when the class initializes; getKeeperCopy hands out clones, so an
	 * open panel edits its own copy until setKeeper installs it.
	 */
	private static PIXCIDXXSI1300AGCParms keeper = new PIXCIDXXSI1300AGCParms();
	static { MuiParms.parmsListAndLoad(keeper); }
	public Object getParmsSaveee() { return keeper; }
	public void setParmsSaveee(Object x) { keeper = (PIXCIDXXSI1300AGCParms)x; }
	// Get/Set
	public static void setKeeper(PIXCIDXXSI1300AGCParms keeper) {
		PIXCIDXXSI1300AGCParms.keeper = keeper;
	}
	public static PIXCIDXXAGCParms getKeeperCopy() {
		return (PIXCIDXXSI1300AGCParms)keeper.clone();
	}
}
