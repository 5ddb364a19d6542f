/**
 * Holds the live-mode setting for the shape-analysis dialog. A static keeper, loaded through
 * parmsListAndLoad when the class loads, is the shared default; callers get clones of it and store
 * theirs back with setKeeper.
 */
class AnalyzeRegionParms extends MuiParms implements Cloneable {
	public int livemode = 0;// (N)ever (A)lways (I)fchanged
	public Object clone() { return (AnalyzeRegionParms) super.clone(); }
	private static AnalyzeRegionParms keeper;
	AnalyzeRegionParms() { }
	static { keeper = new AnalyzeRegionParms(); MuiParms.parmsListAndLoad(keeper); }
	public Object getParmsSaveee() { return keeper; }
	public void setParmsSaveee(Object o) { keeper = (AnalyzeRegionParms) o; }
	public static void setKeeper(AnalyzeRegionParms o) { keeper = o; }
	public static AnalyzeRegionParms getKeeperCopy() { return (AnalyzeRegionParms) keeper.clone(); }
}
