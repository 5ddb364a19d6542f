/**
 * The constants concerning various hard and soft max values.
 */
class KPXMAX {
    /**
     * Number of pixel bits.
     */
    public static final int PIXBITS = 14;

    /**
     * Maximum number of pixies.
     */
    public static final int PIXIES = 4;

    /**
     * Maximum number of fields.
     */
    public static final int FIELDS = 6;

    /**
     * Maximum number of capture channels.
     */
    public static final int CHANNELS = 4;

    /**
     * Maximum number of capture units.
     */
    public static final int UNITS = 16;

    /**
     * These are compile-time constants, so Java copies their values into the classes that use
     * them. After a change, every user must be recompiled.
     */
    public static final int LHCM = 4;

    public static final int LH = 2;

    public static final int LOVC = 8;

    public static final int MMBM = 4;

    public static final int STATES = 16;

    /* ***************************************************
* The length of an event CLIENTS array.
** *************************************************** */
    public static final int CLIENTS = 4;

    /* ***************************************************
* The length of GPIN.
** *************************************************** */
    public static final int GPIN = 16;

    /* ***************************************************
* FOR INTERNAL USE ONLY.
* The sub array length of IRBGF. DO NOT MODIFY.
** *************************************************** */
    public static final int IRBGF = 14;

    /* ***************************************************
* Needed special use constant.
** *************************************************** */
    public static final int FIRBGF = (IRBGF + 4);
}
