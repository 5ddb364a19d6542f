/*
 * Serves as the abstract base for strategies that step a referenced numeric value up or down.
 * Subclasses supply the adjustment and its target. This base gives them defaults, plus helpers
 * that read and write long or double values through typed Ref wrappers. The static block
 * translates the shared UI strings once, when the class loads, using MoiFrases under the name
 * "MoiIncDec".
 */
import java.awt.Component;
import java.io.Serializable;


abstract class MoiIncDec implements Cloneable, Serializable {

    protected static String xMesgFormat = "Inc/Dec"    ;
    protected static String xMesgArith  = "Up/Down"    ;
    protected static String xMesgGeom   = "% Up/Down"  ;
    protected static String xMesgStepUnits  = "steps"    ;
    protected static String xMesgSteps  = "Steps"  ;
    protected static String xMesgPercUnits  = "%"  ;
static {
    // If translation is off, each call returns its English text unchanged. If asking is on and a
    // string has no entry yet, a dialog may open during class loading.
    MoiFrases xlate = new MoiFrases("MoiIncDec");
    xMesgStepUnits  = xlate.units("steps");
    xMesgPercUnits  = xlate.units("%");
    xMesgFormat = xlate.units("Inc/Dec");
    xMesgArith  = xlate.xyz("Up/Down");
    xMesgGeom   = xlate.xyz("% Up/Down");
    xMesgSteps  = xlate.xyz("Steps");
}

    abstract public RefObj theAdjustment(MoiStr mv, Object x);

    /**
     *  Apply increment or decrement to given value.
     */

    abstract public void doIncDec(MoiStr mv, Object x, boolean up);

    /**
     *  How are the IncDec records applied?
     *  int Inc/Dec - arithmetic                 1
     *              - steps                      2
     *      float   - geometric                  4
     */

    public static final int ADJUST_ARITHSEQ         =   1;
    public static final int ADJUST_STEPS            =   2;
    public static final int ADJUST_GEOMSEQ          =   4;

    public int adjustmentMode()    { return ADJUST_ARITHSEQ;    }

    public String getUnits(MoiStr mv, Object x)  {    return ""; }

    /**
     *          Build up Show/Hide and On/Off options.
     */

    public void buildMenuOption(Component comp, MuiInputee inputee, Object x
                               , MuiPopupMenu popupMenu, MuiMenu menu
                               , boolean appValue, boolean varValue, boolean u) {

    }

    public static final int APPLY_DEFAULT   = 0;
    public static final int APPLY_APPVALUE  = 1;
    public static final int APPLY_VARVALUE  = 2;

    /**
     *          Process any Show/Hide and On/Off options.
     */

    public boolean processMenuOption(Object c, Object sr, Object arg) { return false; }

    /*
     *      Fetch double value, trying harder for Doubles and Floats.
     */

    double getDblValue(RefObj ref) throws IllegalArgumentException {
        // Only RefDbl and RefFlt are accepted. Any other type, including null, for which
        // instanceof is false, throws IllegalArgumentException.
        if (ref instanceof RefDbl)
            return ((RefDbl) ref).get();
        else
        if (ref instanceof RefFlt)
            return ((RefFlt) ref).get();
        else {
            throw new IllegalArgumentException();
        }
    }

    /*
     *      Set double value, trying harder for Doubles and Floats.
     */

    void setDblValue(RefObj ref, double val) throws IllegalArgumentException {
        // A RefFlt target gets the value narrowed to float, so double precision beyond float is
        // lost.
        if (ref instanceof RefDbl)
            ((RefDbl) ref).set(val);
        else
        if (ref instanceof RefFlt)
            ((RefFlt) ref).set((float) val);
        else {
            throw new IllegalArgumentException();
        }
    }

    /*
     *      Set long value, trying harder for Long.
     */

    void setLongValue(RefObj ref, long val) throws IllegalArgumentException {
        // Smaller targets receive a narrowing cast that keeps only the low bits. For example, 300
        // stored into a RefByte becomes 44, because 300 − 256 = 44. Any other type throws.
        if (ref instanceof RefLong)
            ((RefLong) ref).set(val);
        else
        if (ref instanceof RefInt)
            ((RefInt) ref).set((int) val);
        else
        if (ref instanceof RefShort)
            ((RefShort) ref).set((short) val);
        else
        if (ref instanceof RefByte)
            ((RefByte) ref).set((byte) val);
        else {
            throw new IllegalArgumentException();
        }
    }

    /*
     *      Fetch long value, trying harder for Long.
     */

    long getLongValue(RefObj ref) throws IllegalArgumentException {
        // Each accepted type widens losslessly to long. Any other type, or null, throws.
        if (ref instanceof RefLong)
            return ((RefLong) ref).get();
        else
        if (ref instanceof RefInt)
            return ((RefInt) ref).get();
        else
        if (ref instanceof RefShort)
            return ((RefShort) ref).get();
        else
        if (ref instanceof RefByte)
            return ((RefByte) ref).get();
        else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * This is a shallow copy through Object.clone. Because the class implements Cloneable,
     * CloneNotSupportedException cannot occur, and the catch turns it into InternalError.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ignore) {
            throw new InternalError();
        }
    }
}
