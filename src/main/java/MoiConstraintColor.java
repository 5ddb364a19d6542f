/** 
    Constraint enforcement.
*/
class MoiConstraintColor extends MoiConstraint {
    private static String mesgErr =
        "Format should be Red/Green/Blue, between 0/0/0 and 255/255/255";

    static {
        // Runs once at class load and replaces the default text with its MoiFrases lookup.
        mesgErr = (new MoiFrases("MoiConstraintColor")).error(mesgErr);
    }

    //// INTERACTIVE

    /** Constructor */
    public MoiConstraintColor() {
    }

    /** Is the value a valid one? */
    public boolean OK(Object r) {
        // Any value that is not a RefInt throws before any check.
        if (!(r instanceof RefInt)) throw new IllegalArgumentException();
        return OK((RefInt)r);
    }

    /** Is the value a valid one? */
    public boolean OK(RefObj r) {
        return true;
    }

    /** Fix the value so it is OK. */
    public boolean fix(MoiStr str, Object r) {
        return true;
    }

    /**
     * The same fixed message is returned whatever the value.
     */
    public String getDescription(Object r, MoiStr str) {
        return mesgErr;
    }

    public int scrollRangeToDomain(MoiStr str, Object r) {
        return 0;
    }

    public int getScrollDomainMin(MoiStr str, Object r) {
        return 0;
    }

    public int getScrollDomainMax(MoiStr str, Object r) {
        return 0;
    }

    public void scrollDomainToRange(MoiStr str, Object r, int sd) {
    }

    /**
     * Colours report no scroll range; the scroll methods above all return 0 or do nothing.
     */
    public boolean isScrollRange(MoiStr str, Object r) {
        return false;
    }

    //// NONINTERACTIVE

    /** Compare this to cr. */
    public int compare(Object r, Object cr) {
        return 0;
    }

    /** Set this minimum value to cr. */
    public void setHigher(Object r, Object cr) {
    }

    /** Set this maximum value to cr. */
    public void setLower(Object r, Object cr) {
    }

    /**
     * The class holds no state, so any two colour constraints are equal.
     */
    public boolean equals(Object cr) {
        if (!(cr instanceof MoiConstraintColor)) return false;
        return true;
    }
}
