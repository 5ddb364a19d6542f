/**
 * PXSTAT, status flags associated with video capture with XCLIB.
 */

class PXSTAT {


    /**
     * These are single bits 12 to 15, so several can be set in one status word.
     */
    public static final int LASTEOC = 0x1000;
    public static final int LASTVSP = 0x2000;
    public static final int LASTIRQ = 0x4000;
    public static final int UPDATED = 0x8000;
}
