/*
 * Holds the DVC automatic gain control settings: two expression strings and a log flag on top of
 * the base parameters. A single static keeper is loaded at class initialisation, replaced through
 * the save hooks or setKeeper, and handed out only as clones.
 */
import java.io.Serializable;

class PIXCIDXXDVCAGCParms extends PIXCIDXXAGCParms implements Cloneable, Serializable {

	public String gainexp = "atomgain * ifel(meantarget<mean0,-1,1) * max(1, abs(targetstat-mean0)/64)";
	public String shutterexp = "atomshut * ifel(meantarget<mean0,-1,1) * max(1, abs(targetstat-mean0)/64)";
	public int log = 0;

	public PIXCIDXXDVCAGCParms() {
	}

	/**
	 * Copies this class's fields and then delegates the inherited ones to super.copy.
	 */
	public void copy(PIXCIDXXDVCAGCParms src, PIXCIDXXDVCAGCParms dst) {
		dst.gainexp = src.gainexp;
		dst.shutterexp = src.shutterexp;
		dst.log = src.log;
		super.copy(src, dst);
	}

	public Object clone() {
        return (PIXCIDXXDVCAGCParms)super.clone();
	}

	static private PIXCIDXXDVCAGCParms keeper = new PIXCIDXXDVCAGCParms();
	static {
		MuiParms.parmsListAndLoad(keeper);
	}

	/**
	 * Implemented to use the named serializable package.
	 */
	public Object getParmsSaveee() {
		return keeper;
	}

	/**
	 * Implemented to use the named serializable package.
	 */
	public void setParmsSaveee(Object saveee) {
		keeper = (PIXCIDXXDVCAGCParms)saveee;
	}

	static public void setKeeper(PIXCIDXXDVCAGCParms keeper) {
		PIXCIDXXDVCAGCParms.keeper = keeper;
	}

	static public PIXCIDXXAGCParms getKeeperCopy() {
		// Returns a clone, so a panel's edits reach the keeper only when setKeeper is called.
		return (PIXCIDXXDVCAGCParms)PIXCIDXXDVCAGCParms.keeper.clone();
	}
}
