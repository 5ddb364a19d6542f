/**
 * Video scan logic and video standard constants.
 */
class PXSCN {
    /** input scan logic (0=undefined)*/
    public static final int UNKNOWN = 0x0000;

    /**
     * Every video standard below has this bit in its low byte, so toString prefixes it with
     * "Area/".
     */
    public static final int AREASCAN = 0x0002;

    /** input scan logic*/
    public static final int LINESCAN = 0x0001;

    /** input video standard */
    public static final int RS170 = 0x0102;

    /** input video standard (bits[15..8]=value)*/
    public static final int NTSC = 0x0202;

    /** input video standard */
    public static final int NTSC_J = 0x0302;

    /** input video standard*/
    public static final int CCIR = 0x0402;

    /** input video standard*/
    public static final int PAL = 0x0502;

    /** input video standard*/
    public static final int PAL_M = 0x0602;

    /** input video standard */
    public static final int PAL_N = 0x0702;

    /** input video standard */
    public static final int SECAM = 0x0802;

    /** input video standard*/
    public static final int PAL_N_COMBO = 0x0902;

    /** input video standard*/
    public static final int PAL_60 = 0x0A02;

    /** input video standard*/
    public static final int NTSC_443 = 0x0B02;

    /** Y/C flag*/
    public static final int YC = 0x0010;


    public static String toString(int input) {
        String sp = "";
        // The low two bits hold the scan logic: 1 for line scan, 2 for area scan. UNKNOWN adds
        // nothing.
        switch (input & 3) {
            case LINESCAN:
                sp = "Line/";
                break;
            case AREASCAN:
                sp = "Area/";
                break;
        }
        // The standard name is matched against the whole value; PAL gives "Area/PAL".
        switch (input) {
            case RS170:
                sp += "RS-170";
                break;
            case NTSC:
                sp += "NTSC";
                break;
            case NTSC_J:
                sp += "NTSC/J";
                break;
            case CCIR:
                sp += "CCIR";
                break;
            case PAL:
                sp += "PAL";
                break;
            case PAL_M:
                sp += "PAL/M";
                break;
            case PAL_N:
                sp += "PAL/N";
                break;
            case SECAM:
                sp += "SECAM";
                break;
            case PAL_60:
                sp += "PAL/60";
                break;
            case NTSC_443:
                sp += "NTSC/4.43";
                break;
        }
        if ((input&YC) != 0)
            sp += "/YC";
        return sp;
    }


}
