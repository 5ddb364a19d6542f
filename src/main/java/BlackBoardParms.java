/**
 * Holds the settings shared by the report, serial and page dialogs; mode and area fields store
 * characters such as 'p' or '0' as ints. One static keeper instance is registered with
 * MuiParms.parmsListAndLoad when the class loads. Dialogs edit a clone from getKeeperCopy, which
 * also clones rs232parm so a copy never shares it, and then publish that clone with setKeeper.
 * Corner defaults run from cell (0,0,0,0) to (26,10,63,65535).
 */
class BlackBoardParms
extends MuiParms
implements Cloneable
{
	public int reportmode = 'f';
	public int reportfilemode = 'a';
	public int reportulcell =
		BlackBoard.getCellId(0,0,0,0);
	public int reportlrcell =
		BlackBoard.getCellId(26,10,63,65535);
	public int reportarea = 0;
	public String reportintercell = "\\t";
	public String reportpostrow = "\\r\\n";
	public String reportinterpage = "";
	public String reportheader = "";
	public String reporttrailer = "";
	public int reportstrescape = 1;
	public int reportpadto = 20;
	public int reportpadmode = 'l';
	public int reportcellidprefix = 0;
	public int reportsuffix = 0;
	public int reportquotes = 0;
	public int reportskipblankrows = 0;

	RS232SerialControlParms rs232parm = new RS232SerialControlParms();

	public int pagearea = 'p';
	public int pagemode = '0';
	public int pageulcell =
		BlackBoard.getCellId(0,0,0,0);
	public int pagelrcell =
		BlackBoard.getCellId(26,10,63,65535);

	@Override
	public Object clone()
	{
		BlackBoardParms parm = (BlackBoardParms) super.clone();
		parm.rs232parm = (RS232SerialControlParms) rs232parm.clone();
		return parm;
	}

	private static BlackBoardParms keeper = new BlackBoardParms();
	static { MuiParms.parmsListAndLoad(keeper); }
	@Override
	public Object getParmsSaveee() { return keeper; }
	@Override
	public void setParmsSaveee(Object o) { keeper = (BlackBoardParms) o; }

	/** You should first clone this BlackBoardParms object before calling this method. */
	public static void setKeeper(BlackBoardParms parms) { keeper = parms; }
	public static BlackBoardParms getKeeperCopy() { return (BlackBoardParms) keeper.clone(); }
}
