/** Defines <code>Kfwlib</code> open parameters. */

class FWLIBOpenParms extends XXLIBOpenParms implements Cloneable {
	public Object clone() { return (FWLIBOpenParms)super.clone(); }

	static FWLIBOpenParms keeper = null;
	static {
		// Creates the shared keeper and hands it to MuiParms.parmsListAndLoad while the class
		// loads.
		MuiParms.parmsListAndLoad(keeper = new FWLIBOpenParms());
	}

	public Object getParmsSaveee() {
		return keeper;
	}

	public void setParmsSaveee(Object saved) {
		boolean good = true;
		// A saved object is kept only if it has 16 units and unit 0 holds 256 models; otherwise
		// keeper is reset to fresh defaults.
		keeper = (FWLIBOpenParms)saved;
		if (good && (keeper.units.length != 16))
			good = false;
		if (good && (keeper.units[0].models.length != 256))
			good = false;
		if (good == false) {
			keeper = new FWLIBOpenParms();
			return ;
		}
		// Each unit's modelOverride is cleared, and every model's useSavedSetup becomes 1 or 0
		// from XXAP.loadSettings().
		for (int ii=0; ii < keeper.units.length; ii += 1)
			keeper.units[ii].modelOverride = 0;
		boolean uss = XXAP.loadSettings();
		for (int unit=0; unit < units.length; unit += 1)
			for (int model=0; model < units[unit].models.length; model += 1)
				keeper.units[unit].models[model].useSavedSetup = uss ? 1 : 0;
	}

	public static void setKeeper(FWLIBOpenParms keepppp) {
		keeper = keepppp;
	}

	public static XXLIBOpenParms getKeeperCopy() {
		// Callers get a clone, not keeper itself.
		return (FWLIBOpenParms)keeper.clone();
	}
}
