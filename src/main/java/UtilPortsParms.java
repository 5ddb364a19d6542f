/**
*  I/O Ports interface keep-able parameters.
*/

class UtilPortsParms extends MuiParms implements Cloneable {
	int port = 0;
	long val = 0L;
	/**
	 * op is a char code, 'r', 'w' or 'R'; bytes is 1, 2 or 4; period is in milliseconds.
	 */
	int op = 'r';
	int bytes = 1;
	int period = 500;

/** Clone. */
	public Object clone() {
		return super.clone();
	}

/** The keeper. */
	private static UtilPortsParms keeper = new UtilPortsParms();
	static { MuiParms.parmsListAndLoad(keeper); }

	public Object getParmsSaveee() {
		return keeper;
	}
	public void setParmsSaveee(Object o) {
		keeper = (UtilPortsParms) o;
	}

	public static void setKeeper(UtilPortsParms p) {
		keeper = p;
	}
	/**
	 * Hands out a clone, so dialog edits stay off the keeper until setKeeper stores them.
	 */
	public static UtilPortsParms getKeeperCopy() {
		return (UtilPortsParms) keeper.clone();
	}
}
