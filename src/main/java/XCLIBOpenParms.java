/**
 * Open parameters saved through MuiParms, held in one static keeper that parmsListAndLoad loads
 * when the class is initialized. setParmsSaveee accepts a loaded object only if it has 16 units
 * and the first unit has 256 models, and otherwise falls back to new defaults. For an accepted
 * object it clears every unit's modelOverride and sets each model's useSavedSetup to 1 or 0,
 * depending on whether XXAP.loadSettings returns true. getKeeperCopy returns a clone rather than
 * the keeper itself.
 */
class XCLIBOpenParms
	extends XXLIBOpenParms
	implements Cloneable
{

	public XCLIBOpenParms()
	{
		super();
	}

	public Object clone()
	{
		return (XCLIBOpenParms) super.clone();
	}

	static XCLIBOpenParms keeper = new XCLIBOpenParms();

	static
	{
		MuiParms.parmsListAndLoad(keeper);
	}

	public Object getParmsSaveee()
	{
		return keeper;
	}

	public void setParmsSaveee(Object parmsobj)
	{
		keeper = (XCLIBOpenParms) parmsobj;
		if ((keeper.units.length != 16)
			|| (keeper.units[0].models.length != 256))
		{
			keeper = new XCLIBOpenParms();
			return;
		}
		for (int iunit = 0; iunit < keeper.units.length; iunit++)
			keeper.units[iunit].modelOverride = 0;

		boolean setupcontrolmapdataToo = XXAP.loadSettings();
		int useSavedSetup = setupcontrolmapdataToo ? 1 : 0;
		for (int iunit = 0; iunit < units.length; iunit++)
		{
			for (int imodel = 0; imodel < units[iunit].models.length;
				imodel++)
				keeper.units[iunit].models[imodel].useSavedSetup =
					useSavedSetup;
		}
	}

	public static void setKeeper(XCLIBOpenParms newkeeper)
	{
		keeper = newkeeper;
	}

	public static XXLIBOpenParms getKeeperCopy()
	{
		return (XCLIBOpenParms) keeper.clone();
	}

}
