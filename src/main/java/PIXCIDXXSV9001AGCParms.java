/*
 * Holds the SV9001 AGC settings on top of the base AGC fields: which parameters AGC may change,
 * the order it tries them in, and min/max limits for each. One shared keeper is loaded when the
 * class initializes; panels edit clones from getKeeperCopy and hand their copy back through
 * setKeeper.
 */
import java.io.Serializable;

class PIXCIDXXSV9001AGCParms extends PIXCIDXXAGCParms implements Cloneable, Serializable {
    // Bit masks for "control" and "priority" members of this class
    public static final int GAIN = 0x01;
    public static final int EXPOSURE = 0x02;
    public static final int DIGITALGAIN = 0x04;
    public static final int PIXELCLK = 0x08;

    /**
     * By default AGC may change gain and exposure (0x03), but not digital gain or pixel clock.
     */
    public int control = GAIN|EXPOSURE;
    /**
     * One code per byte, byte 0 first when too dark: 0x010802 tries exposure, then pixel clock,
     * then gain.
     */
    public int priority = (EXPOSURE|(PIXELCLK<<8))|(GAIN<<16);
    /**
     * Limits start at 0 to the largest float, except the clock, which starts at 25 to 70.
     */
    public double minexp = 0.0, maxexp = Float.MAX_VALUE;
    public double minanagain = 0.0, maxanagain = Float.MAX_VALUE;
    public double mindiggain = 0.0, maxdiggain = Float.MAX_VALUE;
    public double minclk = 25.0, maxclk = 70.0;

    public PIXCIDXXSV9001AGCParms() {
        statistic = 109;
        target =  50;
        updatefields =  3;
    }

    public void copy(PIXCIDXXSV9001AGCParms from, PIXCIDXXSV9001AGCParms to) {
        super.copy(from, to);
    }

    public Object clone() {
        return (PIXCIDXXSV9001AGCParms)super.clone();
    }

    private static PIXCIDXXSV9001AGCParms keeper =
        new PIXCIDXXSV9001AGCParms();
    static {
        MuiParms.parmsListAndLoad(keeper);
    }
    public Object getParmsSaveee() {
        return keeper;
    }
    public void setParmsSaveee(Object o) {
        keeper = (PIXCIDXXSV9001AGCParms)o;
    }
    public static void setKeeper(PIXCIDXXSV9001AGCParms k) {
        keeper = k;
    }
    /**
     * Returns a clone, so a panel's edits reach the keeper only through setKeeper.
     */
    public static PIXCIDXXAGCParms getKeeperCopy() {
        return (PIXCIDXXSV9001AGCParms)keeper.clone();
    }
}
