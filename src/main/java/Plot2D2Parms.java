/*
 * Holds the 2D plot's settings: axis, colour, forced-range, probe, statistics-window and
 * trend-history values. A static keeper instance is listed and loaded through MuiParms when the
 * class initialises. Callers take an independent copy with getKeeperCopy and install new settings
 * with setKeeper or setParmsSaveee, while getParmsSaveee hands out the keeper itself.
 */
import java.awt.Color;

class Plot2D2Parms extends MuiParms implements Cloneable {
	//parms
	public int plotgraphtype = 0;
	public int plotgraphtypeN = 's';	//for multiple lines
	public int axreticleon = 1;
	public int axreticle = 1;
	public int atrbdataauto = 1;
	public int absaxlabel = 3;
	public int ordaxlabel = 3;
	public int ordaxtickModulus = 50;		//if auto is off
	public int ordaxtickModauto = 1;
	public int absaxtickModulus = 50;
	public int absaxtickModauto = 1;
	public int ordscale = 0;
	public int axnameForce = 0;
	public String absaxnameForced = "";
	public String ordaxnameForced = "";
	public int ordMinMaxForce = 0;	//else by min/max data
	/**
	 * When nonzero, Plot2D2Image windows the abscissa to absMinForced..absMaxForced inclusive and
	 * shifts its labels by absMinForced.
	 */
	public int absMinMaxForce = 0;
	public RefFlintVar ordMinForced = new RefFlintVar(0L), ordMaxForced = new RefFlintVar(0L);
	public int absMinForced = 0, absMaxForced = 0;	//pixels
	public int colorinvert = 0;
	Color atrbtitle = Color.gray;
	Color atrbback = Color.black;
	Color atrbplotback = Color.black;
	Color atrblabel = Color.lightGray;
	Color atrbaxis = Color.lightGray;
	Color atrbreticle = Color.darkGray;
	/**
	 * These colours apply only when atrbdataauto is 0, and only to the first four colour
	 * components.
	 */
	Color[] atrbdata = { Color.white, Color.white, Color.white, Color.white };
	public int probepos = 0;
	public int probeon = 0;
	public int statwindon = 0;
	public int statwindposlo = 0, statwindposhi = 0;	//must be within view
	Color atrbstatwind = Color.blue;
	Color atrbprobe = Color.yellow;
	Color[] atrbreference = { Color.magenta, Color.cyan, Color.yellow };
	//modes
	public int probeCD = 1;
	public int statwindCD = 1;
	public int minmaxCD = 1;
	public int statsmode = 'c';
	public int useCRC16 = 1;
	public int useCRC32 = 1;
	public int useSHA256 = 1;

	public int refStatsMode = IntX.CC('<', 0);
	public int refStatsMode2 = 0;

	public int trendsHistSlct = 'U';
	public int trendsHistUpd = 0x03;
	public double trendsHistSec = 1e3;

	//volatile parms...
	public int trendsShown = 0;
	public int trendsShow = 0;	//show hist
	/**
	 * Each step back through the history keeps (1-rate) of the previous weight, so the third set,
	 * at index 2, is drawn at 0.64 of full colour.
	 */
	public double trendsFadeRate = 0.2;

	/**
	 * The two RefFlintVar fields and the colour arrays are replaced with clones here, so a copy's
	 * edits to them do not reach the original.
	 */
	public Object clone() {
		// The other fields are primitives or String and Color references, which are immutable, so
		// the shallow copy covers them.
		Plot2D2Parms parms = (Plot2D2Parms)super.clone();
		parms.ordMinForced = (RefFlintVar)ordMinForced.clone();
		parms.ordMaxForced = (RefFlintVar)ordMaxForced.clone();
		parms.atrbdata = atrbdata.clone();
		parms.atrbreference = atrbreference.clone();
		return parms;
	}

	//parms management...
	static private Plot2D2Parms keeper = new Plot2D2Parms();
	static { MuiParms.parmsListAndLoad(keeper); }
	public Object getParmsSaveee() { return keeper; }
	public void setParmsSaveee(Object parms) { keeper = (Plot2D2Parms)parms; }
	static public void setKeeper(Plot2D2Parms parms) { keeper = parms; }
	/**
	 * Returns a clone, so a caller's edits reach the keeper only after they are passed back
	 * through setKeeper.
	 */
	static public Plot2D2Parms getKeeperCopy() { return (Plot2D2Parms)keeper.clone(); }
}
