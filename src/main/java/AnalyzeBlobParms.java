/*
 * Holds the blob-analysis settings: size limits, on/off switches, character-coded modes, display
 * colours, per-value constraint, sort and report arrays, and user expressions. A static keeper
 * instance is the shared default set. It is built and passed to MuiParms.parmsListAndLoad when the
 * class initializes. It can be replaced through setKeeper or setParmsSaveee, and getKeeperCopy
 * hands it out only as clones, so callers can edit their copy without changing the shared one.
 */
import java.awt.Color;

class AnalyzeBlobParms extends MuiParms implements Cloneable {

    // Analysis Parameters:
    public int	minwidthx	= 3;
    public int	minheighty	= 3;

    public int	maxwidthx	= 9999;
    public int	maxheighty	= 9999;

    public int	ignoreedge	= 0;
    public int	includeholes	= 0;
    public int	fullstats	= 0;
    public int	convexsolid	= 0;
    /**
     * Mode fields like this one hold a character code stored as an int; the panel offers 'r' and
     * 's' for this one.
     */
    public int keepmode = 's';
    public int	clickpick	= 1;
    public int	showbox		= 1;
    public int	boxthickness	= 1;
    public int	showlabel	= 1;
    public int showroi = 0;

    public int	listmode	= 'c';
    public int findmode = 'a';

    public Color atrbbox	= Color.red;
    public Color atrbtext	= Color.orange;
    public Color atrbroi	= Color.yellow;

    public int	livemode	= 0;

    public String experimentid = "";

    public String userexp[] = new String[AnalyzeBlobJpxip8blob2.NUSERDEFINED];

    public String constraintexp = "";

    /**
     * The constructor leaves these arrays with Java's zero fill, so every constraint starts with
     * condition 0 and both values 0.0.
     */
    public double constraintValue1[] = new double[AnalyzeBlobJpxip8blob2.NVALUE];
    public double constraintValue2[] = new double[AnalyzeBlobJpxip8blob2.NVALUE];
    public int constraintCondition[] = new int[AnalyzeBlobJpxip8blob2.NVALUE];

    public int sortCondition[] = new int[AnalyzeBlobJpxip8blob2.NVALUE];
    public int sortPriority[] = new int[AnalyzeBlobJpxip8blob2.NVALUE];
    public String sortexp = "";

    public int reportTitles = 1;
    public int reportOrient = 'r';
    public int reportAllFields = 1;
    public int reportTitleFormat = 's';
    public int reportField[] = new int[AnalyzeBlobJpxip8blob2.NVALUE];
    public int reportFieldOrder[] = new int[AnalyzeBlobJpxip8blob2.NVALUE];
    public String reportFieldTitle[] = new String[AnalyzeBlobJpxip8blob2.NVALUE];

    int runop;

    /**
     * Fills only the arrays whose zero or null defaults are not wanted: empty user expressions;
     * sort priority, report order and report field flags of 1; and each report title set to
     * AnalyzeBlobJpxip8blob2.enumShortName of its index.
     */
    public AnalyzeBlobParms() {
        for (int i = 0; i < this.userexp.length; i += 1) {
            this.userexp[i] = "";
        }
        for (int i = 0; i < this.sortPriority.length; i += 1) {
            this.sortPriority[i] = 1;
        }
        for (int i = 0; i < this.reportFieldOrder.length; i += 1) {
            this.reportFieldOrder[i] = 1;
        }
        for (int i = 0; i < this.reportField.length; i += 1) {
            this.reportField[i] = 1;
        }
        for (int i = 0; i < this.reportFieldTitle.length; i += 1) {
            this.reportFieldTitle[i] = AnalyzeBlobJpxip8blob2.enumShortName(i);
        }
    }

    public Object clone() {
        // Each array field is then replaced by its own copy, so writing to an element of the
        // clone's arrays never reaches the original; the String elements are shared, but Strings
        // are immutable.
        AnalyzeBlobParms parms = (AnalyzeBlobParms) super.clone();
        parms.reportField         = this.reportField.clone();
        parms.reportFieldOrder    = this.reportFieldOrder.clone();
        parms.reportFieldTitle    = this.reportFieldTitle.clone();
        parms.userexp             = this.userexp.clone();
        parms.constraintValue1    = this.constraintValue1.clone();
        parms.constraintValue2    = this.constraintValue2.clone();
        parms.constraintCondition = this.constraintCondition.clone();
        parms.sortCondition       = this.sortCondition.clone();
        parms.sortPriority        = this.sortPriority.clone();
        return parms;
    }

    static
    private AnalyzeBlobParms keeper = new AnalyzeBlobParms();

    /*
     * Subclass's data properly set up as default object, so do:
     */
    static {
        // Runs after keeper's initializer because static initializers execute in textual order, so
        // keeper is already a fully constructed default here.
        MuiParms.parmsListAndLoad(keeper);
    }

    public Object getParmsSaveee() { return keeper; }
    public void setParmsSaveee(Object saved) { keeper = (AnalyzeBlobParms) saved; }

    public static void setKeeper(AnalyzeBlobParms keeper) { AnalyzeBlobParms.keeper = keeper; }

    /**
     * Returns a clone rather than keeper itself, so edits made for one use stay out of the shared
     * defaults.
     */
    public static AnalyzeBlobParms getKeeperCopy() {
        return (AnalyzeBlobParms) keeper.clone();
    }
}
