/*
 * Narrows the parent's integer range constraint to odd or even values, optionally letting zero
 * through, and switches off the parent's logscale. OK checks parity before the parent's own test.
 * fix runs the parent's fix and then forces the lowest bit. The scroll methods halve and double
 * the parent's positions.
 */
import java.io.Serializable;

/** even/odd filter */
class MoiConstraintLongOdd extends MoiConstraintLong implements Serializable {

    private boolean oddness;
    private boolean zeroOK;

    public MoiConstraintLongOdd (long min, long max, boolean oddness, boolean zeroOK) {

        super(min, max);
        this.oddness = oddness;
        this.zeroOK = zeroOK;
        logscale = 0; // not in loggarithmic scale
    }

    /**
     * zeroOK keeps its default of false here.
     */
    public MoiConstraintLongOdd (long min, long max, boolean oddness) {

        super(min, max);
        this.oddness = oddness;
        logscale = 0;
    }

    public boolean OK (Object o) {

        if (!(o instanceof RefObj))
            throw new IllegalArgumentException();
        return OK((RefObj)o);
    }

    public boolean OK (RefObj obj) {

        long	v = super.v(obj);

        // Parses as ((v&1)==1) == oddness, so the lowest bit alone decides parity; v&1 is also 1
        // for negative odd values such as -3. An allowed zero still goes through the parent's
        // check.
        if ((v == 0 && zeroOK) || (v&1)==1 == oddness)
            return super.OK(obj);
        else
            return false;
    }

    public boolean fix (MoiStr moiStr, Object o) {

        super.fix(moiStr, o);

        // The int masks widen to long with sign extension. The odd mask keeps every bit and
        // Residue sets bit 0, while the even mask clears only bit 0. E.g. odd turns 6 into 7, and
        // even turns 7 into 6.
        int	Mask = oddness ? 0xffffffff : 0xffffffff - 1;
        int	Residue = oddness ? 1 : 0;

        long	v = vo(o);

        // An allowed zero is kept as is, instead of being turned into 1 when odd values are
        // required.
        if (v == 0 && zeroOK)
            ;
        else
            v = v&Mask | Residue;

        so(o, v);
        return true;
    }

    private static String	mesg = "Number must be {0} and between {1} thru {2} ",
                                            mesg0 = "Number must be {0} or 0, and between {1} thru {2} ",
                                            mesgOdd = "odd",
                                            mesgEven = "even";
    static {
        MoiFrases	f = new MoiFrases("MoiConstraintLongOdd");
        mesg = f.error(mesg);
        mesg0 = f.error(mesg0);
        mesgOdd = f.error(mesgOdd);
        mesgEven = f.error(mesgEven);
    }

    public String getDescription (Object o, MoiStr moiStr) {

        // {0} is the translated odd or even word, and zeroOK chooses the wording that also allows
        // 0.
        String mm = StringX.format(
            zeroOK ? mesg0 : mesg, 
            oddness ? mesgOdd : mesgEven, 
            moiStr.valueStr(new RefLongVar(min)), 
            moiStr.valueStr(new RefLongVar(max))
        );
        String base = moiStr.baseStr(o);

        if (base.length() == 0) return mm;
        else return mm + " " + base;
    }

    /**
     * Halved with integer division, so an odd parent position rounds toward zero.
     */
    public int scrollRangeToDomain (MoiStr moiStr, Object o) {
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
     * Equality also compares logscale, oddness and zeroOK.
     */
    public boolean equals (Object obj) {

        if (!(obj instanceof MoiConstraintLongOdd ))
            return false;
        if (this.min == ((MoiConstraintLongOdd )obj).min &&
           this.max == ((MoiConstraintLongOdd )obj).max &&
           this.logscale == ((MoiConstraintLongOdd )obj).logscale &&
           this.oddness == ((MoiConstraintLongOdd )obj).oddness &&
           this.zeroOK == ((MoiConstraintLongOdd )obj).zeroOK)
            return true;
        else
            return false;
    }
}
