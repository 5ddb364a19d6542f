/**
*  RS232 interface keep-able parameters.
*/

class UtilRS232Parms extends MuiParms implements Cloneable {
	public int rcv_cr_crnl = 1;
	public int rcv_nl_crnl = 1;
	public int rcv_xx_xxcrnl = 0;
	public int rcv1 = 0;
	public int rcvhex = 0;
	public int rcvallhex = 0;
	public int xmtdelay = 0;
	public double xmtdelayrate = 10.;
	public int rcv_screen = 1;
	public int xmtOnEntry = 1;
	public int xmtHistOnEntry = 0;
	public int xmtHistToXmtStr = 0;
	/**
	 * With no initializer, xmtstrMode starts at 0.
	 */
	public int xmtstrMode;
	public int crthcol = 8;
	public int rcv_ht_sp = 1;
	public int strEscape = 0;
	public int strHex = 0;
	public int localecho = 0;
	public int strReplace = 0;
	public String strReplaceExp = "";
	public int localcrnl = 0;
	public int diagecho = 0;
	public int diagsrc = 0;
	public int diagchk = 0;
	public int diagrpt = 0;
	public int diagdata = 0;
	public int diagstop = 0;
	public int diagdelay = 0;
	public int crtcols = 80;
	public int crtrows = 100;

/** Clone. */
	public Object clone() {
		// Casts the inherited clone back to this type, which getKeeperCopy relies on.
		return (UtilRS232Parms) super.clone();
	}

/** The keeper. */
	private static UtilRS232Parms keeper = new UtilRS232Parms();
	static { MuiParms.parmsListAndLoad(keeper); }

	/**
	 * These return and replace the static keeper, not this instance, so calling them on any
	 * instance acts on the one shared object.
	 */
	public Object getParmsSaveee() {
		return keeper;
	}
	public void setParmsSaveee(Object o) {
		keeper = (UtilRS232Parms) o;
	}

	/**
	 * Stores the given object itself as the keeper, so later changes to it show through.
	 */
	public static void setKeeper(UtilRS232Parms p) {
		keeper = p;
	}
	/**
	 * Callers get a clone, so their edits leave the keeper alone until they pass it to setKeeper.
	 */
	public static UtilRS232Parms getKeeperCopy() {
		return (UtilRS232Parms) keeper.clone();
	}
}
