/*
 * Holds one camera's output, exposure, area of interest, gain and test settings as public fields
 * with defaults, and compares or copies them field by field before handing inherited fields to
 * BaslerClass1State. Every field declared here is a primitive, so clone needs no per-field work at
 * this level and only narrows the returned type.
 */
import java.io.Serializable;

class BaslerA102KState extends BaslerClass1State implements Serializable {
    public int outputMode;
    public int expMode;
    public double exposure;
    public double period;
    public int digitalShift;
    public int aoiLeft;
    public int aoiTop;
    public int aoiWidth;
    public int aoiHeight;
    public double gain;
    public int offset;
    public int binning;
    public int testimage;
    /**
     * Not set in the constructor, so it starts at 0, yet equals and copy both include it.
     */
    public int mingain;
    public int limitRateForLowSmear;
    public int limitGainToMin;
    /**
     * The default area of interest is 1392 by 1040 at the origin. initmode is inherited and is set
     * to 1 here.
     */
    public BaslerA102KState() {
        outputMode = 266;
        expMode = IntX.CC(112, 102);
        exposure = 5.0;
        period = 10.0;
        digitalShift = 0;
        aoiLeft = 0;
        aoiTop = 0;
        aoiWidth = 1392;
        aoiHeight = 1040;
        gain = 0.0;
        offset = 0;
        binning = 257;
        testimage = 0;
        limitRateForLowSmear = 1;
        limitGainToMin = 1;
        initmode = 1;
    }
    /**
     * Any CameraState that is not this type or a subclass of it gives false.
     */
    public boolean equals(CameraState cameraState) {
        if (cameraState instanceof BaslerA102KState) return equals((BaslerA102KState) cameraState);
        else return false;
    }
    public boolean equals(BaslerA102KState baslerA102KState) {
        // Doubles compare with !=, so 0.0 and -0.0 match but a NaN value matches nothing, not even
        // itself. Inherited fields are compared only after every local one agrees.
        if (outputMode != baslerA102KState.outputMode || expMode != baslerA102KState.expMode || exposure != baslerA102KState.exposure || period != baslerA102KState.period || digitalShift != baslerA102KState.digitalShift || aoiLeft != baslerA102KState.aoiLeft || aoiWidth != baslerA102KState.aoiWidth || aoiTop != baslerA102KState.aoiTop || aoiHeight != baslerA102KState.aoiHeight || gain != baslerA102KState.gain || offset != baslerA102KState.offset || binning != baslerA102KState.binning || testimage != baslerA102KState.testimage || mingain != baslerA102KState.mingain || limitRateForLowSmear != baslerA102KState.limitRateForLowSmear || limitGainToMin != baslerA102KState.limitGainToMin) return false;
        else return super.equals(baslerA102KState);
    }
    public Object clone() {
        return (BaslerA102KState) super.clone();
    }
    public void copy(CameraState cameraState, CameraState cameraState1) {
        // A wrong type on either side throws before any field is written.
        if (!(cameraState instanceof BaslerA102KState) || !(cameraState1 instanceof BaslerA102KState)) throw new IllegalArgumentException();
        copy((BaslerA102KState) cameraState, (BaslerA102KState) cameraState1);
    }
    /**
     * Reads only the two arguments, never this object; local fields are copied first, then
     * super.copy handles the inherited ones.
     */
    public void copy(BaslerA102KState baslerA102KState, BaslerA102KState target) {
        target.outputMode = baslerA102KState.outputMode;
        target.expMode = baslerA102KState.expMode;
        target.exposure = baslerA102KState.exposure;
        target.period = baslerA102KState.period;
        target.digitalShift = baslerA102KState.digitalShift;
        target.aoiLeft = baslerA102KState.aoiLeft;
        target.aoiWidth = baslerA102KState.aoiWidth;
        target.aoiTop = baslerA102KState.aoiTop;
        target.aoiHeight = baslerA102KState.aoiHeight;
        target.gain = baslerA102KState.gain;
        target.offset = baslerA102KState.offset;
        target.binning = baslerA102KState.binning;
        target.testimage = baslerA102KState.testimage;
        target.mingain = baslerA102KState.mingain;
        target.limitRateForLowSmear = baslerA102KState.limitRateForLowSmear;
        target.limitGainToMin = baslerA102KState.limitGainToMin;
        super.copy(baslerA102KState, target);
    }
}
