import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

/** 
    A constraint enforcer for dates.
*/
class MoiConstraintDate extends MoiConstraint implements Serializable {
    /**
     * 0 means date and time, and 't' means time only; any other value behaves like date and time.
     */
    private char mode = 0;

    private static String mesgErr1 =
        "Date & Time must be formated as: {0}";
    private static String mesgErr2 =
        "Date & Time must be formated as a valid date";
    private static String mesgErr3 =
        "Time must be formated as: {0}";
    private static String mesgErr4 =
        "Time must be formated as a valid date";

    static {
        // Each message is replaced once at class load by its MoiFrases lookup. Any {0} is filled
        // in by getDescription.
        MoiFrases frases = new MoiFrases("MoiConstraintDate");
        mesgErr1 = frases.error(mesgErr1);
        mesgErr2 = frases.error(mesgErr2);
        mesgErr3 = frases.error(mesgErr3);
        mesgErr4 = frases.error(mesgErr4);
    }

    //// INTERACTIVE

    /** Constructor. */
    public MoiConstraintDate() { }

    /** Constructor. The format is not used. */
    public MoiConstraintDate(DateFormat format) { 
    }

    /** Constructor. The format is not used; mode 't' describes a time only. */
    public MoiConstraintDate(DateFormat format, char mode) {
        // Only mode is kept.
        this.mode = mode;
    }

    /** Is the value a valid one? */
    public boolean OK(Object r) {
        // RefLong holds a date-time and RefLongs a time. Any other type throws, and both overloads
        // accept every value.
        if (r instanceof RefLong) {
            // A datetime
            return OK((RefLong)r);
        } else if (r instanceof RefLongs) {
            // A time
            return OK((RefLongs)r);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /** Is the long a valid one? */
    public boolean OK(RefLong r) {
        return true;
    }

    /** Is the longs a valid one? */
    public boolean OK(RefLongs r) {
        return true;
    }

    /** Fix the longs so it is OK. */
    public boolean fix(MoiStr str, Object r) {
        return true;
    }

    public String getDescription(Object r, MoiStr str) {
        // The mode picks the wording. A concrete example is shown only when the string supplies
        // its own format.
        if (mode=='t') {
            if (str instanceof MoiStrDates) {
                // The format is cloned because DateFormat keeps mutable state, so formatting here
                // cannot disturb the shared instance.
                DateFormat  fgmt = (DateFormat)((MoiStrDates)str).getDateFormat().clone();
                // The current time is formatted as a sample of the expected layout.
                return StringX.format(mesgErr3, fgmt.format(new Date(WinPeer.sysTimeMillis()))); 
            } else{
                // Without a MoiStrDates there is no format to show, so the generic text is used.
                return mesgErr4;
            }
        } else {
            if (str instanceof MoiStrDates) {
                DateFormat  fgmt = (DateFormat)((MoiStrDates)str).getDateFormat().clone();
                return StringX.format(mesgErr1, fgmt.format(new Date(WinPeer.sysTimeMillis()))); 
            } else{
                return mesgErr2;
            }
        }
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
     * Equality ignores mode, so a time-only constraint and a date-time constraint compare equal.
     */
    public boolean equals(Object cr) {
        if (!(cr instanceof MoiConstraintDate)) return false;

        return true;
    }
}
