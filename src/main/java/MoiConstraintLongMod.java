/*
 * Narrows the parent's integer range constraint to values congruent to a residue C modulo M, and
 * switches off the parent's logscale. OK tests the remainder before the parent's own check. fix
 * runs the parent's fix and then snaps the value onto the series. The scroll methods halve the
 * parent's positions and double them back.
 */
import java.io.Serializable;

/** arithmetic-series value selection (extension of MoiConstraintLong) */
class MoiConstraintLongMod extends MoiConstraintLong implements Serializable {

    /**
     * C is the residue and M the modulo; M must be positive, which the constructor enforces by
     * throwing.
     */
    private long	C, M;

    public MoiConstraintLongMod (long min, long max, long modulo) {
        this(min, max, modulo, 0);
    }

    public MoiConstraintLongMod (long min, long max, long modulo, long residue) {

        super(min, max);
        this.C = residue;
        this.M = modulo;
        if (modulo <= 0)
            throw new IllegalArgumentException("MoiConstraintLongMod: Invalid 'modulo'");
        logscale = 0; // not in loggarithmic scale
    }

    public boolean OK (Object o) {

        if (!(o instanceof RefObj))
            throw new IllegalArgumentException();
        return OK((RefObj)o);
    }

    public boolean OK (RefObj obj) {

        // Java's % keeps the sign of the dividend, so with M 4 and C 1 the value 5 passes
        // (remainder 1), while -3 gives remainder -3 and fails.
        if (super.v(obj) % M != C)
            return false;
        return super.OK(obj);
    }

    public boolean fix (MoiStr moiStr, Object o) {

        super.fix(moiStr, o);

        if (o instanceof RefLong)
            ((RefLong)(o)).set(snap(((RefLong)(o)).get()));
        else
        if (o instanceof RefInt)
            ((RefInt)(o)).set((int)snap(((RefInt)(o)).get()));
        else
        if (o instanceof RefShort)
            ((RefShort)(o)).set((short)(int)snap(((RefShort)(o)).get()));
        else
        if (o instanceof RefByte)
            ((RefByte)(o)).set((byte)(int)snap(((RefByte)(o)).get()));
        else
            throw new IllegalArgumentException();

        return true;
    }

    private long snap (long v) {

        // Truncating division moves v to a multiple of M toward zero, then C is added; if that
        // passes max, one step of M is taken back. E.g. M 5, C 2, max 20: 19 gives 17, and 20
        // gives 22, which exceeds max, so 17.
        long r = v/M*M+C;
        if (r > max)
            r -= M;
        return r;
    }

    private static String mesg1 = "Number must be multiple of {0} and between {2} thru {3}",
                            mesg2 = "Number must be congruent to {0} modulo {1} and between {2} thru {3}";
    static {
        MoiFrases	f = new MoiFrases("MoiConstraintLongMod");
        mesg1 = f.error(mesg1);
        mesg2 = f.error(mesg2);
    }

    public String getDescription (Object o, MoiStr moiStr) {

        String	mm;

        // A zero residue uses the plain multiple wording, where {1} is not used and is passed as
        // null.
        if (C == 0)
            mm = StringX.format(mesg1, Long.toString(M), null, moiStr.valueStr(new RefLongVar(min)), moiStr.valueStr(new RefLongVar(max)));
        else
            mm = StringX.format(mesg2, Long.toString(C), Long.toString(M), moiStr.valueStr(new RefLongVar(min)), moiStr.valueStr(new RefLongVar(max)));
        String base = moiStr.baseStr(o);
        if (base.length() == 0) return mm;
        else return mm + " " + base;
    }

    public int scrollRangeToDomain (MoiStr moiStr, Object o) {
        // Integer halving: a parent position of 7 becomes 3, and scrolling to 3 asks the parent
        // for 6.
        return super.scrollRangeToDomain(moiStr, o)/2;
    }

    public int getScrollDomainMin (MoiStr moiStr, Object o) {
        return super.getScrollDomainMin(moiStr, o)/2;
    }

    public int getScrollDomainMax (MoiStr moiStr, Object o) {
        return super.getScrollDomainMax(moiStr, o)/2;
    }

    public void scrollDomainToRange (MoiStr moiStr, Object o, int scrollval) {
        super.scrollDomainToRange(moiStr, o, scrollval*2);
    }

    /**
     * Equality also requires the same logscale, C and M.
     */
    public boolean equals (Object obj) {

        if (!(obj instanceof MoiConstraintLongMod ))
            return false;
        if (this.min == ((MoiConstraintLongMod )obj).min &&
            this.max == ((MoiConstraintLongMod )obj).max &&
            this.logscale == ((MoiConstraintLongMod )obj).logscale &&
            this.C == ((MoiConstraintLongMod )obj).C &&
            this.M == ((MoiConstraintLongMod )obj).M)
            return true;
        else
            return false;
    }
}
