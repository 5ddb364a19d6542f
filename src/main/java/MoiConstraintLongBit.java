/*
 * Constrains an integer held in a RefLong, RefInt, RefShort or RefByte to the range min..max and
 * to values for which MathX.ilog2e is non-negative, and maps it to a scroll position. v widens any
 * of the four holders to long, and OK and fix check or clamp that value. The scroll methods use
 * the ilog2e result as the position, while scrollDomainToRange writes 1 shifted left by the
 * position and then calls fix. Any other holder type makes these methods throw
 * IllegalArgumentException.
 */
import java.io.Serializable;

/** 2^n value selection */
class MoiConstraintLongBit extends MoiConstraint implements Serializable {

    protected long min, max;
    /**
     * Results of MathX.ilog2e on the bounds, computed once here and used as the scroll domain
     * limits.
     */
    protected int logmin, logmax;

    public MoiConstraintLongBit (long min, long max) {

        super();
        this.min = min;
        this.max = max;
        this.logmin = MathX.ilog2e(min);
        this.logmax = MathX.ilog2e(max);
    }

    /**
     * Widens the held value to long for the four supported holder types; anything else, including
     * a plain RefObj, throws IllegalArgumentException.
     */
    protected long v (RefObj obj) {

        if (obj instanceof RefLong)
            return ((RefLong)(obj)).get();
        else
        if (obj instanceof RefInt)
            return (long)((RefInt)(obj)).get();
        else
        if (obj instanceof RefShort)
            return (long)((RefShort)(obj)).get();
        else
        if (obj instanceof RefByte)
            return (long)((RefByte)(obj)).get();
        else
            throw new IllegalArgumentException();
    }

    /**
     * Rejects non-RefObj arguments before delegating to the typed overload.
     */
    public boolean OK (Object o) {

        if (!(o instanceof RefObj))
            throw new IllegalArgumentException();

        return OK((RefObj)o);
    }

    public boolean OK (RefObj obj) {

        long	v;

        v = v(obj);

        // A value passes only if it lies in min..max and MathX.ilog2e gives a non-negative result;
        // e.g. with min 4 and max 64, the value 100 fails the range test.
        if (v < min || v > max || MathX.ilog2e(v) < 0)
            return false;

        return true;
    }

    public boolean fix (MoiStr moiStr, Object o) {

        // Clamps into min..max and casts back to the holder's width; e.g. with min 4 and max 64, a
        // held 100 becomes 64 and a held 0 becomes 4.
        if (o instanceof RefLong)
            ((RefLong)(o)).set(Math.max(min, Math.min(max, ((RefLong)(o)).get())));
        else
        if (o instanceof RefInt)
            ((RefInt)(o)).set((int)Math.max(min, Math.min(max, ((RefInt)(o)).get())));
        else
        if (o instanceof RefShort)
            ((RefShort)(o)).set((short)Math.max(min, Math.min(max, ((RefShort)(o)).get())));
        else
        if (o instanceof RefByte)
            ((RefByte)(o)).set((byte)Math.max(min, Math.min(max, ((RefByte)(o)).get())));
        else
            throw new IllegalArgumentException();
        return true;
    }

    /**
     * Default texts, replaced in the static block by what MoiFrases returns for them; mesg0 is
     * used when min is 0.
     */
    private static String	mesg0 = "Number must be between {0} thru {1}, and either zero or a power of 2.";
    private static String	mesg1 = "Number must be between {0} thru {1}, and a power of 2.";
    static {
        MoiFrases	f = new MoiFrases("MoiConstraintLongBit");
        mesg0 = f.error(mesg0);
        mesg1 = f.error(mesg1);
    }

    public String getDescription (Object o, MoiStr moiStr) {

        // With min 0 the wording that also allows zero is chosen; {0} and {1} receive min and max
        // as formatted by moiStr.
        String base = StringX.format(min==0 ? mesg0 : mesg1, moiStr.valueStr(new RefLongVar(min)), moiStr.valueStr(new RefLongVar(max)));
        String detail = moiStr.baseStr(o);

        // The text from baseStr is appended after a space only when it is non-empty.
        if (detail.length() == 0) return base;
        else return base + " " + detail;
    }

    public int scrollRangeToDomain (MoiStr moiStr, Object o) {

        if (!(o instanceof RefObj))
            throw new IllegalArgumentException();
        return scrollRangeToDomain(moiStr, (RefObj)o);
    }

    public int scrollRangeToDomain (MoiStr moiStr, RefObj obj) {

        // The position is MathX.ilog2e of the value, narrowed to int by clamping into
        // -maxScrollRange..maxScrollRange.
        int dom = MathX.ilog2e(v(obj));
        
        return (int)Math.max(Math.min((long)(dom), (long)(MuiAWT.maxScrollRange)), -MuiAWT.maxScrollRange);
    }

    /**
     * The domain limits apply the same clamping to the cached logmin and logmax.
     */
    public int getScrollDomainMin (MoiStr moiStr, Object o) {
        return Math.max(Math.min(logmin, MuiAWT.maxScrollRange), -MuiAWT.maxScrollRange);
    }

    public int getScrollDomainMax (MoiStr moiStr, Object o) {
        return Math.max(Math.min(logmax, MuiAWT.maxScrollRange), -MuiAWT.maxScrollRange);
    }

    public void scrollDomainToRange (MoiStr moiStr, Object o, int scrollval) {

        if (!(o instanceof RefObj))
            throw new IllegalArgumentException();
        scrollDomainToRange(moiStr, (RefObj)o, scrollval);
    }

    public void scrollDomainToRange (MoiStr moiStr, RefObj obj, int scrollval) {

        // Writes 1 shifted left by scrollval, e.g. scrollval 3 gives 8. Int shifts use only the
        // low five bits of the distance, and the short and byte casts keep only the low bits, so
        // fix below then clamps the result into min..max.
        if (obj instanceof RefLong)
            ((RefLong)(obj)).set(1L<<scrollval);
        else
        if (obj instanceof RefInt)
            ((RefInt)(obj)).set(1<<scrollval);
        else
        if (obj instanceof RefShort)
            ((RefShort)(obj)).set((short)(1<<scrollval));
        else
        if (obj instanceof RefByte)
            ((RefByte)(obj)).set((byte)(1<<scrollval));
        else
            throw new IllegalArgumentException();

        fix(moiStr, obj);
    }

    /**
     * A single allowed value, with min equal to max, leaves nothing to scroll.
     */
    public boolean isScrollRange (MoiStr moiStr, Object o) {
        return min != max;
    }

    public int compare (Object o1, Object o2) {

        if (!(o1 instanceof RefObj) || !(o2 instanceof RefObj))
            throw new IllegalArgumentException();
        return compare((RefObj)o1, (RefObj)o2);
    }

    public void setHigher (Object o1, Object o2) {

        if (!(o1 instanceof RefObj) || !(o2 instanceof RefObj))
            throw new IllegalArgumentException();
        setHigher((RefObj)o1, (RefObj)o2);
    }

    public void setLower (Object o1, Object o2) {

        if (!(o1 instanceof RefObj) || !(o2 instanceof RefObj))
            throw new IllegalArgumentException();
        setLower((RefObj)o1, (RefObj)o2);
    }

    /**
     * Returns 0 for every pair; the Object overloads above only check the types and delegate here.
     */
    public int compare (RefObj obj1, RefObj obj2) {
        return 0;
    }

    public void setHigher (RefObj obj1, RefObj obj2) {
    }

    public void setLower (RefObj obj1, RefObj obj2) {
    }

    /**
     * Equal only to another MoiConstraintLongBit with the same bounds and cached logarithms.
     */
    public boolean equals (Object obj) {

        if (!(obj instanceof MoiConstraintLongBit ))
            return false;
        if (this.min == ((MoiConstraintLongBit )obj).min &&
            this.max == ((MoiConstraintLongBit )obj).max &&
            this.logmin == ((MoiConstraintLongBit )obj).logmin &&
            this.logmax == ((MoiConstraintLongBit )obj).logmax)
            return true;
        else
            return false;
    }
}
