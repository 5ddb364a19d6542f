/*
 * Holds one camera configuration made only of scalar public fields. By default the area is 1920 by
 * 1080, with a set of timing, gain and black-level values. Comparison and copying cover all 41
 * declared fields and then defer to the parent class. The CameraState overloads check the type
 * before dispatching.
 */
import java.io.Serializable;

class SiliconImaging1920State
        extends SiliconImagingClass1State
        implements Serializable {
    /**
     * subsample is (0x11 << 8) | 0x11 = 0x1111 = 4369. framePeriod and exposure both start at
     * 1000/30 ≈ 33.333. There are no array fields, which is why clone and copy need no per-element
     * handling.
     */
    public double pixelclk = 30.360; public int aoiWidth = 1920, aoiHeight = 1080; public int aoiLeft = 0, aoiTop = 0; public double digitalgain = 0.0; public int subsample = (0x11 << 8 | 0x11); public boolean isColor = false; public int deadRows = 28; public int deadPixels = 5; public int sampleTime = 32; public int fvalStop = 0; public int fvalStart = 2; public int lvalStop = 1; public int lvalStart = 1; public int readTime = 32; public int nonoverlapTime = 128; public int fastresetTime = 0; public int hardresetTime = 96; public int softresetTime = 10; public int readresetTime = 0; public int waitTime = 0; public int analogGainMode = 99; public double analogGrn1Gain = 0.0; public double analogBlueGain = 0.0; public double analogGrn2Gain = 0.0; public double analogRedGain = 0.0; public int pgaGain = 240; public int pgaBlueBlack = 75; public int pgaGrn1Black = 75; public int pgaRedBlack = 75; public int pgaGrn2Black = 75; public int pgaBlack = 75; public int videoMode = 99; public double framePeriod = 1000.0 / 30.0; public double exposure = 1000.0 / 30.0; public int macroExposure = 0; public int gamma = 0; public int fpn = 0; public int dpc = 0; public int dpclevel = 255;
    /**
     * Runs after super() and the field initializers, replacing the parent's ctrlmode, resetmode
     * and retries; retries becomes 3 here.
     */
    public SiliconImaging1920State() {
        super();
        ctrlmode = MINUPLOAD;
        resetmode = 0;
        retries = 3;
    }

    /**
     * Returns false for null or any other CameraState type, and otherwise casts and forwards.
     */
    public boolean equals(CameraState s) {
        if (s instanceof SiliconImaging1920State)
            return equals((SiliconImaging1920State) s);
        return false;
    }

    /**
     * The || chain evaluates left to right and stops at the first differing field, so at most one
     * mismatch is ever checked past. All 41 declared fields appear in it, and super.equals decides
     * only when every one matches. Any NaN double makes the result false; a null argument throws
     * NullPointerException.
     */
    public boolean equals(SiliconImaging1920State s) {
        if (pixelclk != s.pixelclk || digitalgain != s.digitalgain || deadRows != s.deadRows || deadPixels != s.deadPixels || sampleTime != s.sampleTime || fvalStop != s.fvalStop || fvalStart != s.fvalStart || lvalStop != s.lvalStop || lvalStart != s.lvalStart || readTime != s.readTime || nonoverlapTime != s.nonoverlapTime || fastresetTime != s.fastresetTime || hardresetTime != s.hardresetTime || softresetTime != s.softresetTime || readresetTime != s.readresetTime || waitTime != s.waitTime || analogGainMode != s.analogGainMode || analogGrn1Gain != s.analogGrn1Gain || analogBlueGain != s.analogBlueGain || analogGrn2Gain != s.analogGrn2Gain || analogRedGain != s.analogRedGain || pgaGain != s.pgaGain || pgaBlack != s.pgaBlack || pgaBlueBlack != s.pgaBlueBlack || pgaGrn1Black != s.pgaGrn1Black || pgaRedBlack != s.pgaRedBlack || pgaGrn2Black != s.pgaGrn2Black || videoMode != s.videoMode || framePeriod != s.framePeriod || exposure != s.exposure || macroExposure != s.macroExposure || gamma != s.gamma || fpn != s.fpn || dpc != s.dpc || dpclevel != s.dpclevel || aoiLeft != s.aoiLeft || aoiWidth != s.aoiWidth || aoiTop != s.aoiTop || aoiHeight != s.aoiHeight || subsample != s.subsample || isColor != s.isColor)
            return false;
        return super.equals(s);
    }

    /**
     * No array fields are declared here, so the cast result of super.clone needs no further
     * copying at this level.
     */
    public Object clone() {
        return (SiliconImaging1920State) super.clone();
    }

    /**
     * Only a pair of SiliconImaging1920State objects is accepted; anything else, null included,
     * raises IllegalArgumentException. Fields of the receiver are not used.
     */
    public void copy(CameraState in, CameraState out) {
        if (in instanceof SiliconImaging1920State && out instanceof SiliconImaging1920State)
            copy((SiliconImaging1920State) in, (SiliconImaging1920State) out);
        else
            throw new IllegalArgumentException();
    }

    /**
     * Assigns each of the 41 declared fields by value and then calls super.copy. Adding a field
     * means updating this list and the equals chain together, or copies and comparisons will
     * silently disagree.
     */
    public void copy(SiliconImaging1920State in, SiliconImaging1920State out) {
        out.aoiLeft = in.aoiLeft;
        out.aoiWidth = in.aoiWidth;
        out.aoiTop = in.aoiTop;
        out.aoiHeight = in.aoiHeight;
        out.pixelclk = in.pixelclk;
        out.digitalgain = in.digitalgain;
        out.subsample = in.subsample;
        out.deadRows = in.deadRows;
        out.deadPixels = in.deadPixels;
        out.sampleTime = in.sampleTime;
        out.fvalStop = in.fvalStop;
        out.fvalStart = in.fvalStart;
        out.lvalStop = in.lvalStop;
        out.lvalStart = in.lvalStart;
        out.readTime = in.readTime;
        out.nonoverlapTime = in.nonoverlapTime;
        out.fastresetTime = in.fastresetTime;
        out.hardresetTime = in.hardresetTime;
        out.softresetTime = in.softresetTime;
        out.readresetTime = in.readresetTime;
        out.waitTime = in.waitTime;
        out.analogGainMode = in.analogGainMode;
        out.analogGrn1Gain = in.analogGrn1Gain;
        out.analogBlueGain = in.analogBlueGain;
        out.analogGrn2Gain = in.analogGrn2Gain;
        out.analogRedGain = in.analogRedGain;
        out.pgaGain = in.pgaGain;
        out.pgaBlack = in.pgaBlack;
        out.pgaBlueBlack = in.pgaBlueBlack;
        out.pgaGrn1Black = in.pgaGrn1Black;
        out.pgaRedBlack = in.pgaRedBlack;
        out.pgaGrn2Black = in.pgaGrn2Black;
        out.videoMode = in.videoMode;
        out.framePeriod = in.framePeriod;
        out.exposure = in.exposure;
        out.macroExposure = in.macroExposure;
        out.gamma = in.gamma;
        out.fpn = in.fpn;
        out.dpc = in.dpc;
        out.dpclevel = in.dpclevel;
        out.isColor = in.isColor;
        super.copy(in, out);
    }
}
