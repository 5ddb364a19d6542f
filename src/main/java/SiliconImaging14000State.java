/*
 * Holds one camera configuration as public fields, including a four-entry dacOffset array and five
 * default offsets. By default the area of interest is the full MAXWIDTH by MAXHEIGHT. equals,
 * clone and copy each deal with the fields declared here and then delegate to the parent class.
 * The CameraState overloads check the runtime type and forward to the typed versions.
 */
import java.io.Serializable;

class SiliconImaging14000State
        extends SiliconImagingClass1State
        implements Serializable {
    /**
     * MAXHEIGHT is 76 * 60 = 4560; with MAXWIDTH = 3048 these also set the default area. subsample
     * is (1 << 8) | 1 = 257. dacOffset must keep four entries because equals and copy index 0
     * through 3. The five defaultDacOffset fields start at Integer.MIN_VALUE and are compared and
     * copied as ordinary ints.
     */
    public static final int MAXWIDTH = 3048; public static final int MAXHEIGHT = 76 * 60; public static final int MODWIDTH = 2, MODHEIGHT = 2; public static final int MODLEFT = 2, MODTOP = 5; public double pixelclk = 20.000; public int videoMode = 99; public int aoiLeft = 0; public int aoiTop = 0; public int aoiWidth = MAXWIDTH; public int aoiHeight = MAXHEIGHT; public int subsample = (0x01 << 8 | 0x01 << 0); public double exposure = 326.016; public int dacOffsetGang = 0; public int dacOffsetShared = 0; public int setDacOffset = 0; public int[] dacOffset = {0, 0, 0, 0}; public int defaultDacOffset0 = Integer.MIN_VALUE; public int defaultDacOffset1 = Integer.MIN_VALUE; public int defaultDacOffset2 = Integer.MIN_VALUE; public int defaultDacOffset3 = Integer.MIN_VALUE; public int defaultDacOffsetShared = Integer.MIN_VALUE;
    /**
     * The body runs after super() and the field initializers, so it overrides the parent's
     * ctrlmode and resetmode.
     */
    public SiliconImaging14000State() {
        super();
        ctrlmode = MINUPLOAD;
        resetmode = 0;
    }

    /**
     * Returns false for null or a non-matching type; otherwise forwards to the typed comparison.
     */
    public boolean equals(CameraState s) {
        if (s instanceof SiliconImaging14000State)
            return equals((SiliconImaging14000State) s);
        return false;
    }

    /**
     * Exact comparison of all seventeen declared fields, exiting at the first mismatch, before
     * super.equals decides. NaN in pixelclk or exposure always yields false; a null argument
     * throws NullPointerException.
     */
    public boolean equals(SiliconImaging14000State s) {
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
        if (dacOffsetGang != s.dacOffsetGang)
            return false;
        if (dacOffsetShared != s.dacOffsetShared)
            return false;
        if (setDacOffset != s.setDacOffset)
            return false;
        if (dacOffset[0] != s.dacOffset[0])
            return false;
        if (dacOffset[1] != s.dacOffset[1])
            return false;
        if (dacOffset[2] != s.dacOffset[2])
            return false;
        if (dacOffset[3] != s.dacOffset[3])
            return false;
        if (subsample != s.subsample)
            return false;
        if (videoMode != s.videoMode)
            return false;
        if (defaultDacOffset0 != s.defaultDacOffset0)
            return false;
        if (defaultDacOffset1 != s.defaultDacOffset1)
            return false;
        if (defaultDacOffset2 != s.defaultDacOffset2)
            return false;
        if (defaultDacOffset3 != s.defaultDacOffset3)
            return false;
        if (defaultDacOffsetShared != s.defaultDacOffsetShared)
            return false;
        return super.equals(s);
    }

    /**
     * Replaces the dacOffset reference on the duplicate with a fresh array, so offsets edited on
     * one object do not show up in the other.
     */
    public Object clone() {
        SiliconImaging14000State dup = (SiliconImaging14000State) super.clone();
        dup.dacOffset = dacOffset.clone();
        return dup;
    }

    /**
     * Throws IllegalArgumentException unless both arguments are SiliconImaging14000State,
     * including when either is null. The object the method is called on plays no part.
     */
    public void copy(CameraState in, CameraState out) {
        if (in instanceof SiliconImaging14000State && out instanceof SiliconImaging14000State)
            copy((SiliconImaging14000State) in, (SiliconImaging14000State) out);
        else
            throw new IllegalArgumentException();
    }

    /**
     * Touches the same fields that equals compares. dacOffset values go into out's own array,
     * which needs at least four slots. The parent's fields are copied last through super.copy.
     */
    public void copy(SiliconImaging14000State in, SiliconImaging14000State out) {
        out.pixelclk = in.pixelclk;
        out.aoiLeft = in.aoiLeft;
        out.aoiWidth = in.aoiWidth;
        out.aoiTop = in.aoiTop;
        out.aoiHeight = in.aoiHeight;
        out.exposure = in.exposure;
        out.subsample = in.subsample;
        out.videoMode = in.videoMode;
        out.dacOffsetGang = in.dacOffsetGang;
        out.dacOffsetShared = in.dacOffsetShared;
        out.setDacOffset = in.setDacOffset;
        out.dacOffset[0] = in.dacOffset[0];
        out.dacOffset[1] = in.dacOffset[1];
        out.dacOffset[2] = in.dacOffset[2];
        out.dacOffset[3] = in.dacOffset[3];
        out.defaultDacOffset0 = in.defaultDacOffset0;
        out.defaultDacOffset1 = in.defaultDacOffset1;
        out.defaultDacOffset2 = in.defaultDacOffset2;
        out.defaultDacOffset3 = in.defaultDacOffset3;
        out.defaultDacOffsetShared = in.defaultDacOffsetShared;
        super.copy(in, out);
    }
}
