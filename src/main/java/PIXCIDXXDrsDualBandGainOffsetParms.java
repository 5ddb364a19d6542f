/*
 * Holds gain/offset correction settings for a dual-band camera. It adds separate dead-pixel
 * thresholds for MW and LW to the inherited parameters and changes three inherited defaults in the
 * constructor. When the class loads, a static keeper instance is created and passed to
 * MuiParms.parmsListAndLoad. getParmsSaveee and setParmsSaveee expose or replace that keeper for
 * saving and restoring. getKeeperCopy returns a clone of the keeper rather than the keeper itself.
 */
import java.io.Serializable;

class PIXCIDXXDrsDualBandGainOffsetParms extends PIXCIDXXGainOffsetParms implements
        Cloneable, Serializable {

    public double dpcThresholdMW = 4.0;

    public double dpcThresholdLW = 3.5;

    public PIXCIDXXDrsDualBandGainOffsetParms() {
        super();
        // These override the values set by super() for the inherited neighborhood, buffer count
        // and hot-target fields, so they must run after the superclass constructor.
        dpcNeighborhood = 25;
        extractBufferN = 50;
        extractHotTarget = 24439;
    }

    public void copy(PIXCIDXXDrsDualBandGainOffsetParms __from,
            PIXCIDXXDrsDualBandGainOffsetParms __to) {
        __to.dpcThresholdMW = __from.dpcThresholdMW;
        __to.dpcThresholdLW = __from.dpcThresholdLW;
        // Only the two threshold fields are copied here; the superclass copy then handles every
        // inherited field into the same target.
        super.copy(__from, __to);
    }

    public Object clone() {
        return (PIXCIDXXDrsDualBandGainOffsetParms) super.clone();
    }

    private static PIXCIDXXDrsDualBandGainOffsetParms keeper = new PIXCIDXXDrsDualBandGainOffsetParms();

    static {
        MuiParms.parmsListAndLoad(keeper);
    }

    public Object getParmsSaveee() {
        return keeper;
    }

    public void setParmsSaveee(Object saveme) {
        keeper = (PIXCIDXXDrsDualBandGainOffsetParms) saveme;
    }

    public static void setKeeper(PIXCIDXXDrsDualBandGainOffsetParms newKeeper) {
        keeper = newKeeper;
    }

    public static PIXCIDXXGainOffsetParms getKeeperCopy() {
        return (PIXCIDXXDrsDualBandGainOffsetParms) keeper.clone();
    }
}
