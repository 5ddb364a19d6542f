/*
 * Holds the SI3170 AGC settings, which add no fields to the base AGC parameters. It also keeps one
 * shared saved copy that panels clone when opened and replace when disposed.
 */
import java.io.Serializable;

/**
 * SI3170 AGC parms.
 */
class PIXCIDXXSI3170AGCParms extends PIXCIDXXAGCParms implements Cloneable, Serializable {
	public PIXCIDXXSI3170AGCParms() {
	}
	/** copy */
	public void copy(PIXCIDXXSI3170AGCParms s, PIXCIDXXSI3170AGCParms d) {
		super.copy(s, d);
	}
	/** clone */
	public Object clone() {
		return (PIXCIDXXSI3170AGCParms)super.clone();
	}
	/**
	 * Loaded from saved settings at class initialization; setKeeper swaps in the given object
	 * rather than copying into the existing one.
	 */
	private static PIXCIDXXSI3170AGCParms keeper = new PIXCIDXXSI3170AGCParms();
	static { MuiParms.parmsListAndLoad(keeper); }
	public Object getParmsSaveee() { return keeper; }
	public void setParmsSaveee(Object x) { keeper = (PIXCIDXXSI3170AGCParms)x; }
	// Get/Set
	public static void setKeeper(PIXCIDXXSI3170AGCParms keeper) {
		PIXCIDXXSI3170AGCParms.keeper = keeper;
	}
	public static PIXCIDXXAGCParms getKeeperCopy() {
		return (PIXCIDXXSI3170AGCParms)keeper.clone();
	}
}
