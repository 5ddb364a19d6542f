/** 
    Constraint enforcement.
*/
abstract class MoiConstraint {
    /**
     * Scroll type codes are passed to constraint constructors as a char. SCROLOFFSETMIN is a flag
     * bit above the low byte that can be OR'd onto any of them, and masking with 0xFF recovers the
     * type.
     */
    public static final char SCROLINEAR = 'i';
    public static final char SCROLOG = 'g';
    public static final char SCROLOGLOG = 'G';
    public static final char SCROLIN0LIN = 'I';

    public static final char SCROLOFFSETMIN = 0x1000;

    /** Is the value a valid one? */
    public abstract boolean OK(Object value);

    /** Fix this value so it is OK. */
    public abstract boolean fix(MoiStr value, Object r);

    public abstract String getDescription(Object value, MoiStr str);

    public abstract int scrollRangeToDomain(MoiStr str, Object value);

    public abstract int getScrollDomainMin(MoiStr str, Object value);
    public abstract int getScrollDomainMax(MoiStr str, Object value);

    public abstract void scrollDomainToRange(MoiStr str, Object value, int dvalue);

    public abstract boolean isScrollRange(MoiStr str, Object value);
  
    /** Compare this to cr. */
    public abstract int compare(Object value, Object cr);

    /** Set this minimum value to cr. */
    public abstract void setHigher(Object value, Object cr);

    /** Set this maximum value to cr. */
    public abstract void setLower(Object value, Object cr);

    /**
     * Sign-symmetric log(|v|+1): 0 maps to 0 and the curve is continuous through zero. For
     * example, e-1 maps to 1 and -(e-1) maps to -1.
     */
    public static final double quasiLogScale(double v) {
        if (v>0) return Math.log(v+1.0);
        else if (v==0) return 0;
        else return -Math.log(-v+1.0);
    }

    /**
     * Exact inverse of quasiLogScale, so quasiExpScale(quasiLogScale(v)) returns v up to rounding.
     */
    public static final double quasiExpScale(double v) {
        if (v==0) return 0;
        else if (v>0) return Math.exp(v)-1.0;
        else return -(Math.exp(-v)-1.0);
    }

    /**
     * Applies the single scale n times; an n of 0 or less returns v unchanged.
     */
    public static final double quasiLogNScale(double v, int n) {
        while (n-->0) v = quasiLogScale(v);
        return v;
    }

    /**
     * Applies the inverse n times, undoing quasiLogNScale with the same n.
     */
    public static final double quasiExpNScale(double v, int n) {
        while (n-->0) v = quasiExpScale(v);
        return v;
    }
}
