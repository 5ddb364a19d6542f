/*
 * Holds one camera configuration as plain public fields, with a default area of 1280 by 1024.
 * Callers can compare two states, duplicate one, or overwrite one from another. Each of equals,
 * clone and copy handles the fields declared here first, then hands off to the parent class, so
 * one call covers both levels. The CameraState overloads narrow the argument with instanceof
 * before routing it to the typed versions.
 */
import java.io.Serializable;

class SiliconImaging1300State
        extends SiliconImagingClass1State
        implements Serializable {
    /**
     * Worked defaults: exposure is 1000/60 ≈ 16.667 and framePeriod is 1000/30 ≈ 33.333. subsample
     * packs 1 into bits 8-15 and 1 into bits 0-7, giving 0x0101 = 257. strobeMode stores the char
     * code of '1', which is 49. gainrgb must keep four entries, because equals and copy index 0
     * through 3 directly.
     */
    public double pixelclk = 48; public double gaingang = 0; public double exposure = 1000.0 / 60.0; public int aoiWidth = 1280; public int aoiHeight = 1024; public int aoiTop = 0; public int aoiLeft = 0; public int aoiWidthMax = 1280; public int subsample = (0x01 << 8 | 0x01 << 0); public int subbinning = 0; public int hBlank = 0; public int vBlank = 0; public double shutterDelay = 0.0; public int scanDirection = IntX.CC('R', 'T'); public double[] gainrgb = {0, 0, 0, 0}; public int enableColorGain = 1; public int microExposure = 0; public int macroExposure = 0; public int videoMode = 99; public boolean isColor = false; public double framePeriod = 1000.0 / 30.0; public int strobeMode = '1';
    /**
     * Java runs super() and then the field initializers before this body, so these assignments
     * replace whatever the parent constructor put in ctrlmode and resetmode.
     */
    public SiliconImaging1300State() {
        super();
        ctrlmode = MINUPLOAD;
        resetmode = 0;
    }

    /**
     * A null argument or any other CameraState type returns false without reading fields;
     * otherwise the cast routes to the typed comparison.
     */
    public boolean equals(CameraState s) {
        if (s instanceof SiliconImaging1300State)
            return equals((SiliconImaging1300State) s);
        return false;
    }

    /**
     * Compares every field declared here with ==, stopping at the first difference, and calls
     * super.equals only if all match. A double holding NaN never matches, even against the same
     * object. A null argument throws NullPointerException on the first field read.
     */
    public boolean equals(SiliconImaging1300State s) {
        if (pixelclk != s.pixelclk)
            return false;
        if (gaingang != s.gaingang)
            return false;
        if (exposure != s.exposure)
            return false;
        if (aoiLeft != s.aoiLeft)
            return false;
        if (aoiWidthMax != s.aoiWidthMax)
            return false;
        if (aoiWidth != s.aoiWidth)
            return false;
        if (aoiTop != s.aoiTop)
            return false;
        if (aoiHeight != s.aoiHeight)
            return false;
        if (subsample != s.subsample)
            return false;
        if (subbinning != s.subbinning)
            return false;
        if (hBlank != s.hBlank)
            return false;
        if (vBlank != s.vBlank)
            return false;
        if (shutterDelay != s.shutterDelay)
            return false;
        if (scanDirection != s.scanDirection)
            return false;
        if (gainrgb[0] != s.gainrgb[0])
            return false;
        if (gainrgb[1] != s.gainrgb[1])
            return false;
        if (gainrgb[2] != s.gainrgb[2])
            return false;
        if (gainrgb[3] != s.gainrgb[3])
            return false;
        if (microExposure != s.microExposure)
            return false;
        if (macroExposure != s.macroExposure)
            return false;
        if (videoMode != s.videoMode)
            return false;
        if (enableColorGain != s.enableColorGain)
            return false;
        if (isColor != s.isColor)
            return false;
        if (framePeriod != s.framePeriod)
            return false;
        if (strobeMode != s.strobeMode)
            return false;
        return super.equals(s);
    }

    /**
     * Gives the duplicate its own copy of gainrgb, so changing one object's gains leaves the
     * other's unchanged.
     */
    public Object clone() {
        SiliconImaging1300State dup = (SiliconImaging1300State) super.clone();
        dup.gainrgb = gainrgb.clone();
        return dup;
    }

    /**
     * Both arguments must be SiliconImaging1300State; null or any other type throws
     * IllegalArgumentException. The receiver itself is neither read nor written.
     */
    public void copy(CameraState in, CameraState out) {
        if (in instanceof SiliconImaging1300State && out instanceof SiliconImaging1300State)
            copy((SiliconImaging1300State) in, (SiliconImaging1300State) out);
        else
            throw new IllegalArgumentException();
    }

    /**
     * Copies gainrgb element by element into out's existing array, so out keeps its own array,
     * which must hold at least four entries. super.copy runs last to transfer the parent's share
     * of the state.
     */
    public void copy(SiliconImaging1300State in, SiliconImaging1300State out) {
        out.pixelclk = in.pixelclk;
        out.gaingang = in.gaingang;
        out.exposure = in.exposure;
        out.aoiLeft = in.aoiLeft;
        out.aoiWidthMax = in.aoiWidthMax;
        out.aoiWidth = in.aoiWidth;
        out.aoiTop = in.aoiTop;
        out.aoiHeight = in.aoiHeight;
        out.subsample = in.subsample;
        out.subbinning = in.subbinning;
        out.hBlank = in.hBlank;
        out.vBlank = in.vBlank;
        out.shutterDelay = in.shutterDelay;
        out.scanDirection = in.scanDirection;
        out.gainrgb[0] = in.gainrgb[0];
        out.gainrgb[1] = in.gainrgb[1];
        out.gainrgb[2] = in.gainrgb[2];
        out.gainrgb[3] = in.gainrgb[3];
        out.microExposure = in.microExposure;
        out.macroExposure = in.macroExposure;
        out.videoMode = in.videoMode;
        out.enableColorGain = in.enableColorGain;
        out.isColor = in.isColor;
        out.framePeriod = in.framePeriod;
        out.strobeMode = in.strobeMode;
        super.copy(in, out);
    }
}
