/*
 * Holds one camera configuration as public fields, with a default area of 2048 by 2048. It
 * includes two-entry DAC offsets, ADC shift values and their defaults. equals, clone and copy
 * cover the fields declared here and then delegate to the parent class. The CameraState overloads
 * check the runtime type first.
 */
import java.io.Serializable;

class SiliconImaging4000State
        extends SiliconImagingClass1State
        implements Serializable {
    /**
     * MAXWIDTH and MAXHEIGHT are both 256 * 8 = 2048. adcShift0 starts at 0xB0 = 176, and both
     * dacOffset entries, like dacOffsetGang, start at 0x80 = 128. dacOffset must keep two entries
     * because equals and copy index 0 and 1. The four default fields start at Integer.MIN_VALUE.
     */
    public static final int MAXWIDTH = 256 * 8; public static final int MAXHEIGHT = 256 * 8; public static final int MODWIDTH = 2, MODHEIGHT = 2; public static final int MODLEFT = 8, MODTOP = 8; public int aoiLeft = 0; public int aoiTop = 0; public int aoiWidth = MAXWIDTH; public int aoiHeight = MAXHEIGHT; public double pixelclk = 55.000; public int taps = 2; public int adcShift0 = 0xB0; public int adcShift1 = -240; public int setAdcShift = 1; public int[] dacOffset = {(0x80), (0x80)}; public int dacOffsetGang = (0x80); public int setDacOffset = 1; public int videoMode = 99; public double exposure = 16.667; public int defaultAdcShift0 = Integer.MIN_VALUE; public int defaultAdcShift1 = Integer.MIN_VALUE; public int defaultDacOffset0 = Integer.MIN_VALUE; public int defaultDacOffset1 = Integer.MIN_VALUE; public int init = 1;
    /**
     * After super() and the field initializers, this body sets ctrlmode and timeout, the latter to
     * 1000; resetmode keeps the parent's value.
     */
    public SiliconImaging4000State() {
        super();
        ctrlmode = MINUPLOAD;
        timeout = 1000;
    }

    /**
     * Returns false for null or any other CameraState type, otherwise casts and forwards.
     */
    public boolean equals(CameraState s) {
        if (s instanceof SiliconImaging4000State)
            return equals((SiliconImaging4000State) s);
        return false;
    }

    /**
     * Exact comparison of all eighteen declared fields, leaving at the first mismatch, before
     * super.equals is consulted. NaN in pixelclk or exposure always makes it false; a null
     * argument throws NullPointerException.
     */
    public boolean equals(SiliconImaging4000State s) {
        if (pixelclk != s.pixelclk)
            return false;
        if (aoiLeft != s.aoiLeft)
            return false;
        if (aoiWidth != s.aoiWidth)
            return false;
        if (aoiTop != s.aoiTop)
            return false;
        if (aoiHeight != s.aoiHeight)
            return false;
        if (exposure != s.exposure)
            return false;
        if (taps != s.taps)
            return false;
        if (adcShift0 != s.adcShift0)
            return false;
        if (adcShift1 != s.adcShift1)
            return false;
        if (dacOffsetGang != s.dacOffsetGang)
            return false;
        if (dacOffset[0] != s.dacOffset[0])
            return false;
        if (dacOffset[1] != s.dacOffset[1])
            return false;
        if (setDacOffset != s.setDacOffset)
            return false;
        if (setAdcShift != s.setAdcShift)
            return false;
        if (videoMode != s.videoMode)
            return false;
        if (init != s.init)
            return false;
        if (defaultAdcShift0 != s.defaultAdcShift0)
            return false;
        if (defaultAdcShift1 != s.defaultAdcShift1)
            return false;
        if (defaultDacOffset0 != s.defaultDacOffset0)
            return false;
        if (defaultDacOffset1 != s.defaultDacOffset1)
            return false;
        return super.equals(s);
    }

    /**
     * Gives the duplicate its own dacOffset array, so offset changes on one object do not appear
     * in the other.
     */
    public Object clone() {
        SiliconImaging4000State dup = (SiliconImaging4000State) super.clone();
        dup.dacOffset = dacOffset.clone();
        return dup;
    }

    /**
     * Both arguments must be SiliconImaging4000State, otherwise, null included,
     * IllegalArgumentException is thrown; the receiver is not used.
     */
    public void copy(CameraState in, CameraState out) {
        if (in instanceof SiliconImaging4000State && out instanceof SiliconImaging4000State)
            copy((SiliconImaging4000State) in, (SiliconImaging4000State) out);
        else
            throw new IllegalArgumentException();
    }

    /**
     * Copies the same eighteen fields equals compares, writing dacOffset into out's existing
     * array, which needs at least two slots. super.copy runs last.
     */
    public void copy(SiliconImaging4000State in, SiliconImaging4000State out) {
        out.pixelclk = in.pixelclk;
        out.aoiLeft = in.aoiLeft;
        out.aoiWidth = in.aoiWidth;
        out.aoiTop = in.aoiTop;
        out.aoiHeight = in.aoiHeight;
        out.exposure = in.exposure;
        out.taps = in.taps;
        out.videoMode = in.videoMode;
        out.adcShift0 = in.adcShift0;
        out.adcShift1 = in.adcShift1;
        out.dacOffsetGang = in.dacOffsetGang;
        out.dacOffset[0] = in.dacOffset[0];
        out.dacOffset[1] = in.dacOffset[1];
        out.setDacOffset = in.setDacOffset;
        out.setAdcShift = in.setAdcShift;
        out.defaultAdcShift0 = in.defaultAdcShift0;
        out.defaultAdcShift1 = in.defaultAdcShift1;
        out.defaultDacOffset0 = in.defaultDacOffset0;
        out.defaultDacOffset1 = in.defaultDacOffset1;
        out.init = in.init;
        super.copy(in, out);
    }
}
