/**
 * Holds two integer picker settings in one shared static keeper, which callers read as a clone and
 * may replace outright.
 */
class GraphicObjPickParms extends MuiParms implements Cloneable
{ 
	public int otherOp = 100;
	public int otherType = 114;

	public Object clone()
	{ return super.clone(); }
	private static GraphicObjPickParms keeper = new GraphicObjPickParms();
	/**
	 * Static initializers run in textual order, so the keeper field is assigned before this load
	 * uses it.
	 */
	static
	{  MuiParms.parmsListAndLoad(keeper); }
	public Object getParmsSaveee () { return keeper; }
	public void setParmsSaveee (Object o)
	{ keeper = (GraphicObjPickParms) o; }
	public static void setKeeper(GraphicObjPickParms o) { keeper = o; }
	public static GraphicObjPickParms getKeeperCopy () 
		{ return (GraphicObjPickParms) keeper.clone(); }
}
