/**
 * Keeps the window settings in one static keeper; when the class is set up it gets a 1 by 1 window
 * at (0,0), is registered, and its saved values are loaded. clone also copies last, so a copy from
 * getKeeperCopy can change without touching keeper.
 */
class GraphicWindowParms extends MuiParms 
			 implements Cloneable {
	public int grid = 257;
	public int op;								// operation
	public int origin = GraphicWindow.ORIGINUL;	// origin
	public GraphicWindow last;

	@Override
	public Object clone () {
		GraphicWindowParms ap = (GraphicWindowParms) super.clone ();
		ap.last = (GraphicWindow) this.last.clone ();
		return ap;
	}

	static GraphicWindowParms keeper = new GraphicWindowParms ();
	static {
		keeper.last = new GraphicWindow (
										new Jpxyd (0.0, 0.0),
										1.0, 1.0);
		// register the parms and load saved values.
		MuiParms.parmsListAndLoad (keeper);
	}

	@Override
	public Object getParmsSaveee () { return keeper; }

	@Override
	public void setParmsSaveee (Object parms) { keeper = (GraphicWindowParms) parms; }

	public static void setKeeper (GraphicWindowParms parms) { keeper = parms; }

	public static GraphicWindowParms getKeeperCopy () { 
		return (GraphicWindowParms) keeper.clone ();
	}

}
