/*
 * Holds one camera configuration as public fields, including a three-entry rgbgain array and
 * area-of-interest bounds. Callers can compare, clone and copy states, and render one as a
 * comma-separated line. Each operation handles the fields declared here before delegating to the
 * parent class.
 */
import java.io.Serializable;

class SiliconImaging3170State
        extends SiliconImagingClass1State
        implements Serializable {
    /**
     * FULLMODEMAX and WINDMODEMAX limits are both 32 * 64 = 2048 wide and 24 * 64 = 1536 high; the
     * full-mode pair also sets the default area. rgbgain must keep three entries, since equals,
     * copy and toString index 0 through 2.
     */
    public static final int FULLMODEMAXWIDTH = 32 * 64; public static final int FULLMODEMAXHEIGHT = 24 * 64; public static final int WINDMODEMAXWIDTH = 32 * 64; public static final int WINDMODEMAXHEIGHT = 24 * 64; public static final int MODWIDTH = 4, MODHEIGHT = 6; public int windowMode = 119; public double pixelclk = 41.000; public int gain = 2; public int[] rgbgain = {10, 10, 10}; public int aoiLeft = 0; public int aoiTop = 0; public int aoiWidth = FULLMODEMAXWIDTH; public int aoiHeight = FULLMODEMAXHEIGHT; public double extendedLineTime = 0; public double framePeriod = 200; public double exposure = 100; public double frameexposure = 250; public int videoMode = 99; public int expMode = 115;
    /**
     * Only ctrlmode is overridden here, so resetmode keeps whatever the parent constructor set.
     */
    public SiliconImaging3170State() {
        super();
        ctrlmode = MINUPLOAD;
    }

    /**
     * Returns false for null or a different CameraState type; otherwise forwards to the typed
     * overload.
     */
    public boolean equals(CameraState s) {
        if (s instanceof SiliconImaging3170State)
            return equals((SiliconImaging3170State) s);
        return false;
    }

    /**
     * Checks all fourteen declared fields with ==, returning at the first mismatch, and then calls
     * super.equals. NaN in any double field makes the comparison false; a null argument throws
     * NullPointerException.
     */
    public boolean equals(SiliconImaging3170State s) {
        if (pixelclk != s.pixelclk)
            return false;
        if (gain != s.gain)
            return false;
        if (rgbgain[0] != s.rgbgain[0])
            return false;
        if (rgbgain[1] != s.rgbgain[1])
            return false;
        if (rgbgain[2] != s.rgbgain[2])
            return false;
        if (aoiLeft != s.aoiLeft)
            return false;
        if (aoiWidth != s.aoiWidth)
            return false;
        if (aoiTop != s.aoiTop)
            return false;
        if (aoiHeight != s.aoiHeight)
            return false;
        if (windowMode != s.windowMode)
            return false;
        if (extendedLineTime != s.extendedLineTime)
            return false;
        if (framePeriod != s.framePeriod)
            return false;
        if (exposure != s.exposure)
            return false;
        if (frameexposure != s.frameexposure)
            return false;
        if (videoMode != s.videoMode)
            return false;
        if (expMode != s.expMode)
            return false;
        return super.equals(s);
    }

    /**
     * Gives the duplicate a separate rgbgain array, so gain edits on the duplicate do not alter
     * this object.
     */
    public Object clone() {
        SiliconImaging3170State dup = (SiliconImaging3170State) super.clone();
        dup.rgbgain = rgbgain.clone();
        return dup;
    }

    /**
     * Throws IllegalArgumentException unless both arguments are SiliconImaging3170State, which
     * excludes null. The receiver is ignored.
     */
    public void copy(CameraState in, CameraState out) {
        if (in instanceof SiliconImaging3170State && out instanceof SiliconImaging3170State)
            copy((SiliconImaging3170State) in, (SiliconImaging3170State) out);
        else
            throw new IllegalArgumentException();
    }

    /**
     * rgbgain values are written into out's existing array, which needs at least three slots.
     * super.copy finishes with the parent's fields.
     */
    public void copy(SiliconImaging3170State in, SiliconImaging3170State out) {
        out.pixelclk = in.pixelclk;
        out.gain = in.gain;
        out.rgbgain[0] = in.rgbgain[0];
        out.rgbgain[1] = in.rgbgain[1];
        out.rgbgain[2] = in.rgbgain[2];
        out.aoiLeft = in.aoiLeft;
        out.aoiWidth = in.aoiWidth;
        out.aoiTop = in.aoiTop;
        out.aoiHeight = in.aoiHeight;
        out.windowMode = in.windowMode;
        out.extendedLineTime = in.extendedLineTime;
        out.framePeriod = in.framePeriod;
        out.exposure = in.exposure;
        out.frameexposure = in.frameexposure;
        out.videoMode = in.videoMode;
        out.expMode = in.expMode;
        super.copy(in, out);
    }

    /**
     * Joins 20 values with commas and no quoting: the parent's sensortag, chipid, chipmode and
     * firmware, then the fields declared here. The area fields appear as left, width, top, height,
     * which differs from their declaration order.
     */
    public String toString() {
        return sensortag + "," + chipid + "," + chipmode + "," + firmware + "," + pixelclk + "," + gain + "," + rgbgain[0] + "," + rgbgain[1] + "," + rgbgain[2] + "," + aoiLeft + "," + aoiWidth + "," + aoiTop + "," + aoiHeight + "," + windowMode + "," + extendedLineTime + "," + framePeriod + "," + exposure + "," + frameexposure + "," + videoMode + "," + expMode;
    }
}
