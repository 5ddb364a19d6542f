/*
 * Holds one camera's output, exposure, area of interest, gain, offset balance and reference gain
 * settings as public fields with defaults. Equals and copy walk every field declared here and then
 * pass to BaslerClass1State for the inherited ones, so a new field must be added to both methods
 * or it will be ignored. Every local field is a primitive, so clone only narrows the type returned
 * by the inherited clone.
 */
import java.io.Serializable;

class BaslerA202kState extends BaslerClass1State implements Serializable {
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
    public int offsetbalance;
    public int binning;
    public int testimage;
    public double refgainleft;
    public double refgainright;
    /**
     * The default area of interest is 1004 by 1004 at the origin. initmode is inherited and is set
     * to 1 here.
     */
    public BaslerA202kState() {
        outputMode = 522;
        expMode = IntX.CC(112, 102);
        exposure = 5.0;
        period = 10.0;
        digitalShift = 0;
        aoiLeft = 0;
        aoiTop = 0;
        aoiWidth = 1004;
        aoiHeight = 1004;
        gain = 0.0;
        offset = 0;
        offsetbalance = 0;
        binning = 257;
        testimage = 0;
        refgainleft = 0.0;
        refgainright = 0.0;
        initmode = 1;
    }
    /**
     * Any CameraState that is not this type or a subclass of it gives false without touching
     * fields.
     */
    public boolean equals(CameraState cameraState) {
        if (cameraState instanceof BaslerA202kState) return equals((BaslerA202kState) cameraState);
        else return false;
    }
    public boolean equals(BaslerA202kState baslerA202kState) {
        // Doubles compare with !=, so 0.0 and -0.0 match but a NaN gain or reference gain never
        // matches, not even itself. Inherited fields are compared only once every local one
        // agrees.
        if (outputMode != baslerA202kState.outputMode || expMode != baslerA202kState.expMode || exposure != baslerA202kState.exposure || period != baslerA202kState.period || digitalShift != baslerA202kState.digitalShift || aoiLeft != baslerA202kState.aoiLeft || aoiWidth != baslerA202kState.aoiWidth || aoiTop != baslerA202kState.aoiTop || aoiHeight != baslerA202kState.aoiHeight || gain != baslerA202kState.gain || offset != baslerA202kState.offset || offsetbalance != baslerA202kState.offsetbalance || binning != baslerA202kState.binning || testimage != baslerA202kState.testimage || refgainleft != baslerA202kState.refgainleft || refgainright != baslerA202kState.refgainright) return false;
        else return super.equals(baslerA202kState);
    }
    public Object clone() {
        return (BaslerA202kState) super.clone();
    }
    public void copy(CameraState cameraState, CameraState cameraState1) {
        // A wrong type on either side throws before any field is written, so the target is never
        // half copied.
        if (!(cameraState instanceof BaslerA202kState) || !(cameraState1 instanceof BaslerA202kState)) throw new IllegalArgumentException();
        copy((BaslerA202kState) cameraState, (BaslerA202kState) cameraState1);
    }
    /**
     * Reads only the two arguments, never this object; local fields are copied first, then
     * super.copy handles the inherited ones.
     */
    public void copy(BaslerA202kState baslerA202kState, BaslerA202kState target) {
        target.outputMode = baslerA202kState.outputMode;
        target.expMode = baslerA202kState.expMode;
        target.exposure = baslerA202kState.exposure;
        target.period = baslerA202kState.period;
        target.digitalShift = baslerA202kState.digitalShift;
        target.aoiLeft = baslerA202kState.aoiLeft;
        target.aoiWidth = baslerA202kState.aoiWidth;
        target.aoiTop = baslerA202kState.aoiTop;
        target.aoiHeight = baslerA202kState.aoiHeight;
        target.gain = baslerA202kState.gain;
        target.offset = baslerA202kState.offset;
        target.offsetbalance = baslerA202kState.offsetbalance;
        target.binning = baslerA202kState.binning;
        target.testimage = baslerA202kState.testimage;
        target.refgainleft = baslerA202kState.refgainleft;
        target.refgainright = baslerA202kState.refgainright;
        super.copy(baslerA202kState, target);
    }
}
