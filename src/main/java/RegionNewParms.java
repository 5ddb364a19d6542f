/**
 * Holds the parameters for a new region: one int type code from the table below, RECTANGLE by
 * default. One static keeper instance is shared by the class. The static initializer passes it to
 * MuiParms.parmsListAndLoad at class load, and the saveee and keeper methods read or replace it.
 */
class RegionNewParms extends MuiParms implements Cloneable{

// Mui type codes (constants).
	public final static int RECTANGLE=(int)'r';	// 114
	/**
	 * Codes are char values or bare numbers in one int space. All 29 are distinct, so a new code
	 * needs an unused value.
	 */
	public final static int RECTARRAY=211;
	public final static int POINTS=(int)'x';	// 120
	public final static int POINT=(int)'X';		// 88
	public final static int ANNULUS=(int)'A';	// 65
	public final static int CIRCLE=(int)'c';	// 99
	public final static int FRAME=(int)'f';		// 102
	public final static int WINDOW=(int)'w';	// 119
	public final static int PINCUSHIONWIND=7;	// ctrl-g
	public final static int TEXT=(int)'t';		// 116
	public final static int LINE=(int)'l';		// 108
	public final static int CIRCLEARC=(int)'C';	// 67
	public final static int ELLIPSEARC=(int)'E';	// 69
	public final static int ELLIPSEANNULUS=(int)'O';// 79
	public final static int ELLIPSEANNULUSARC=(int)'N';// 78
	public final static int POLYLINE=(int)'P';	// 80
	public final static int PARALELLINES=(int)'L';	// 76
	public final static int ANNULUSARC=(int)'n';	// 110
	public final static int ELLIPSE=(int)'e';	// 101
	public final static int POLYGON=(int)'p';	// 112
	public final static int PATHENCLOSED=(int)'h';	// 104
	public final static int PATHCURVE=(int)'H';	// 72
	public final static int BEZIERREGION=(int)'B';	// 66
	public final static int BEZIERCURVE=(int)'b';	// 98
	public final static int ARROW=(int)'a';		// 97
	public final static int RULER=231;
	public final static int PROTRACTOR=226;
	public final static int CARTESIANRETICLE=213;
	public final static int POLARRETICLE=194;

	/**
	 * Holds one of the codes above; the constructor starts it at RECTANGLE.
	 */
	public int type;

	public RegionNewParms(){type=RECTANGLE;}

// implement MuiParms.
	public Object clone(){return(RegionNewParms)super.clone();}

// keeper member functions, etc:

//keeper for keeping the values around:
	static private RegionNewParms keeper=new RegionNewParms();

// inititalization and startup.
	static {MuiParms.parmsListAndLoad(keeper);}

//interface for keeping parms.
	public Object getParmsSaveee(){return(Object)keeper;}
	/**
	 * keeper is static, so this replaces the object shared by every instance; an argument that is
	 * not a RegionNewParms throws ClassCastException.
	 */
	public void setParmsSaveee(Object saveee){keeper = (RegionNewParms)saveee;}

// Access directly to keeper:
	public static void setKeeper(RegionNewParms keepr){keeper=keepr;}
	/**
	 * Hands out keeper.clone() rather than keeper itself.
	 */
	public static RegionNewParms getKeeperCopy(){return (RegionNewParms)keeper.clone();} 
	} // end class.
