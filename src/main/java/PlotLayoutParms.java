/**
 * Holds printing, auto snapshot and combined report layout settings. clone duplicates printwind so
 * copies never share it. A static keeper is registered and loaded through
 * MuiParms.parmsListAndLoad when the class initializes; getKeeperCopy hands out clones of it,
 * while setKeeper and setParmsSaveee replace it.
 */
class PlotLayoutParms extends MuiParms implements Cloneable
{
    //	printing
    Jpxydwindow printwind = new Jpxydwindow(0.0, 0.0, 4.0, 3.0);
    int printoptions = 1;

    //	auto snapshot
    int savemode = 'T';

    //	combined report
    int reportOrient = 'r'; //'r'ight, or 'b'elow
    int reportPack = 'a'; // 'n'one, or 'a'll

    public Object clone ()
    {
        PlotLayoutParms newparms = (PlotLayoutParms)super.clone();
        newparms.printwind = (Jpxydwindow)printwind.clone();
        return newparms;
    }

    private static PlotLayoutParms keeper = new PlotLayoutParms();
    static { MuiParms.parmsListAndLoad(keeper); }
    public Object getParmsSaveee() { return keeper; }
	public void setParmsSaveee(Object keeper) { PlotLayoutParms.keeper = (PlotLayoutParms)keeper; }
	public static void setKeeper (PlotLayoutParms newkeeper) { keeper = newkeeper; }
	public static PlotLayoutParms getKeeperCopy () { return (PlotLayoutParms)keeper.clone(); }
}
