/** constraint that accepts every value */
class MoiConstraintOK extends MoiConstraint {

    /**
     * Accepts any argument, whatever its type.
     */
    public boolean OK (Object o) {
        return true;
    }

    /**
     * Leaves the value untouched and reports success.
     */
    public boolean fix (MoiStr moiStr, Object o) {
        return true;
    }

    public String getDescription (Object o, MoiStr moiStr) {
        return "";
    }

    /**
     * The scroll domain is the single position 0, and isScrollRange below reports that there is
     * nothing to scroll.
     */
    public int scrollRangeToDomain (MoiStr moiStr, Object o) {
        return 0;
    }

    public int getScrollDomainMin (MoiStr moiStr, Object o) {
        return 0;
    }

    public int getScrollDomainMax (MoiStr moiStr, Object o) {
        return 0;
    }

    public void scrollDomainToRange (MoiStr moiStr, Object o, int scrollval) {
    }

    public boolean isScrollRange (MoiStr moiStr, Object o) {
        return false;
    }

    /**
     * Every pair compares equal, and setHigher and setLower change nothing.
     */
    public int compare (Object o1, Object o2) {
        return 0;
    }
    
    public void setHigher (Object o1, Object o2) {
    }

    public void setLower (Object o1, Object o2) {
    }
}
