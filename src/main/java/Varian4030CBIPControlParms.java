/**
*  Varian 4030CB IP control parameters.
*/

class Varian4030CBIPControlParms extends SerialControlParms {
	protected int clientipadrs = 0;
	protected int serveripadrs = 0;

	public Varian4030CBIPControlParms() {
	}
	/**
	 * guiScriptLabel returns the same text.
	 */
	public String guiLabel() {
		return "VIP";
	}
	public String guiScriptLabel() {
		return guiLabel();
	}

/** Get from GUI. */
	public int[] guiFlow(int flow) {
		return null;
	}
/** Get from GUI. */
	public int[] guiStopbits(int bits) {
		return null;
	}
/** Get from GUI. */
	public int[] guiParity(int parity) {
		return null;
	}
/** Get from GUI. */
	public int[] guiBits(int bits) {
		return null;
	}
/** Get from GUI. */
	public String[] guiSearchPort() {
		return null;
	}
/** Get from GUI. */
	public String[] guiOpenPorts(boolean spcall) {
		return null;
	}
}
