/*
 * Capture-to-disk settings: the constructor and field initializers set the defaults, one shared
 * keeper instance is created and loaded when the class initializes, callers take clones of it, and
 * they store their settings back through setKeeper.
 */
import java.io.Serializable;

/**
 * PIXCISeqDiskParms is the superset of parms for defining
 * what the user wants captured and how.
 */
class PIXCISeqDiskParms extends PIXCISeqCaptureParms implements Serializable {

    /**
     * captbufend starts at Integer.MAX_VALUE, the largest possible end index.
     */
    public PIXCISeqDiskParms() { super();
	captfieldint = 1;
	capttimeint = 1000.;
	captbufstart = 0;
	captbufend = Integer.MAX_VALUE;
    }

    public int captinterval = 115;
    public int captalloc = 99;

    public int captbufstamp = 1;

    /**
     * 50 means a separate viewer and 49 means docked in the dialog; the dialog's setNewStyle
     * switches between them.
     */
    public int windowStyle = 50;	// separate viewer

	public int winModes = -1610612736;
	public int lnxModes =  0;

	public int updatediskstats = 0;

	public int skiptimestamps = 0;

	public int ioQueueN = 4;

	public int captzerobuffers = 0;
	public int capttruncate = 0;

	public int ysectorsize = 0;
	public int ysectorsizedflt = 1;
	public int yrwsize = 0;
	public int yrwsizedflt = 1;

	public int pathstyle = PATHONE;
	public static final int PATHONE    = 1;
	public static final int PATHPATTERN = 2;
	public static final int PATHMULTIPLE = 4;


    //  create instances and methods for copying and getting and setting
    //
    public Object clone() {
	// The unreachable throw keeps the catch legal whatever super.clone declares.
	try {if(false)throw new CloneNotSupportedException();
	    return super.clone();
	}
	catch (CloneNotSupportedException ex) { throw new InternalError(); }
    }

    private static PIXCISeqDiskParms keeper;
    static {
	keeper = new PIXCISeqDiskParms();
	MuiParms.parmsListAndLoad(keeper);
    }


    public Object getParmsSaveee() { return keeper; }
    public void setParmsSaveee(Object obj) { keeper = (PIXCISeqDiskParms)obj; }
    public static void setKeeper(PIXCISeqDiskParms newparms) { keeper = newparms; }

    /**
     * Callers edit the returned clone; keeper changes only through setKeeper or setParmsSaveee.
     */
    public static PIXCISeqCaptureParms getKeeperCopy() { return (PIXCISeqDiskParms)keeper.clone(); }
}
