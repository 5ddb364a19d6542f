/**
 * Holds the conditions used to select submodels: each cond* category flag starts at 1, the numeric
 * targets start at set values with their min and max at 0, each usecond* switch starts at 0, and
 * the name and code strings start empty. One private static keeper is loaded through
 * MuiParms.parmsListAndLoad when the class is initialized. Unlike XCLIBOpenParms, setParmsSaveee
 * and setKeeper replace the keeper with no shape check, and getKeeperCopy returns a clone.
 */
class XCLIBSubmodelInfoParms
	extends MuiParms
	implements Cloneable
{

	int condall = 1;

	int condcolor = 1;

	int condmono = 1;

	int condlinescan = 1;

	int condareascan = 1;

	int condanalog = 1;

	int conddigitallvds = 1;

	int conddigitalsi = 1;

	int conddigitalhssp = 1;

	int condclbase = 1;

	int condclmedium = 1;

	int condclfull = 1;

	int condcldeca = 1;

	int condcllite = 1;

	int condpci32 = 1;

	int condpci64 = 1;

	int condpcix1 = 1;

	int condpcix4 = 1;

	int condpcix4g2 = 1;

	int condpcix1g2 = 1;

	int condpcix8 = 1;

	int condpcixc = 1;

	int condpci104x4 = 1;

	int condpciminix1 = 1;

	int condpciminix1g2 = 1;

	int condpciM2keyE = 1;

	int condpciM2keyM = 1;

	int condadjcustom0 = 1;

	int condadjcustom1 = 1;

	/**
	 * Numeric targets default to 1024 for condhorz and condvert, 8 for condbits, 100 for condfps
	 * and 10000 for condlps.
	 */
	int condhorz = 1024;

	int condhorzmin = 0;

	int condhorzmax = 0;

	int condvert = 1024;

	int condvertmin = 0;

	int condvertmax = 0;

	int condbits = 8;

	int condbitsmin = 0;

	int condbitsmax = 0;

	int condfps = 100;

	int condfpsmin = 0;

	int condfpsmax = 0;

	int condlps = 10000;

	int condlpsmin = 0;

	int condlpsmax = 0;

	int condgrabber = 1;

	int condgenerator = 1;

	/**
	 * All usecond* switches start at 0, so none of the numeric or name conditions are turned on by
	 * default.
	 */
	int usecondhorz = 0;

	int usecondvert = 0;

	int usecondbits = 0;

	int usecondfps = 0;

	int usecondlps = 0;

	int usecondname = 0;

	int usecondordercode = 0;

	int usecondboardcode = 0;

	int usecondboardname = 0;

	String condname = "";

	String condordercode = "";

	String condboardcode = "";

	String condboardname = "";

	public Object clone()
	{
		return super.clone();
	}

	/**
	 * Private, so other classes reach it only through the getters and setters below.
	 */
	private static XCLIBSubmodelInfoParms keeper = new XCLIBSubmodelInfoParms();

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
		keeper = (XCLIBSubmodelInfoParms) parmsobj;
	}

	public static void setKeeper(XCLIBSubmodelInfoParms newkeeper)
	{
		keeper = newkeeper;
	}

	public static XCLIBSubmodelInfoParms getKeeperCopy()
	{
		return (XCLIBSubmodelInfoParms) keeper.clone();
	}

}
