import java.io.Serializable;

/**
 * State object for Dalsa Piranha4 cameras.
 */
class DalsaPiranha4State
extends DalsaClass1State
implements Serializable
{
    /**
     * Max Width.
     */
    public int MAXWIDTH = 2048;

    /**
     * Min width.
     */
    public int MINWIDTH = 40;

    /**
     * Modulo width is used to compute legal widths.
     */
    public int MODWIDTH = 1;

    /**
     * The mode for scanning camera.
     */
    public int scantype = 108;

    /**
     * The scan direction for camera.
     */
    public int scandirection = 0;

    /**
     * The TDI mode of the camera.
     */
    public int tdimode = 1;

    /**
     * The trigger mode for the camera.
     */
    public int trigmode = 105;

    /**
     * The line rate in lines per second.
     */
    public double linerate = 1000.0;

    /**
     * The number of bits per pixel.
     */
    public int bits = 12;

    /**
     * Mirror or flip.
     */
    public int mirror = 0;

    /**
     * The gain value.
     */
    public double gain = 1.0;

    /**
     * The offset value.
     */
    public int offset = 0;

    /**
     * The exposure time.
     */
    public double exposure = 10.0;

    /**
     * The test mode.
     */
    public int testmode = 0;


    /**
     * Channel link speed.
     */
    public int clSpeed = 85;


    /**
     * Channel link mode.
     */
    public int clMode = 102;


    /**
     * Exposure or trigger mode.
     */

    public int expmode = 105;


    /**
     * Binning factor.
     */
    public int hbinning = 1;


    /**
     * Binning factor.
     */
    public int vbinning = 1;


    /**
     * Sample size for calibration or statistics.
     */
    public int samplesize = 2048;

    /**
     * Target value for PRNU calibration.
     */
    public int prnutarget = 0;

    /**
     * PRNU correction mode.
     */
    public int flatfieldMode = 1;

    /**
     * Boot from value.
     */
    public int bootFrom = 0;

    /**
     * Boot set value.
     */
    public int bootSet = 0;

    /**
     * Region of interest left.
     */
    public int aoiLeft = 0;
    /**
     * Region of interest width.
     */
    public int aoiWidth = MAXWIDTH;

    /**
     * Constructor.
     */
    public DalsaPiranha4State() {
        // This runs after the superclass constructor, so it replaces the superclass's timeout
        // default.
        this.timeout = 1000;
    }


    /**
     * Set the max pixels for a specific camera model.
     */
    public void fixForModel(String model) {

        // Zero marks an unrecognised model, which leaves the width settings unchanged.
        int width = 0;

        // Matching ignores case and finds the code anywhere in the name. A null model throws
        // NullPointerException. If a name held both codes, the second test wins and the width is
        // 4096.
        if (model.toUpperCase().indexOf("02K10") >= 0) width = 2048;
        if (model.toUpperCase().indexOf("04K05") >= 0) width = 4096;

        // The area of interest is reset to full width only when the maximum actually changes.
        // aoiLeft is left as it is, and a narrowed aoiWidth survives a call for the same model.
        if ((width != 0) && (this.MAXWIDTH != width)) {
            this.MAXWIDTH = width;
            this.aoiWidth = width;
        }
    }

    
    /**
     * Return true if the objects are equal.
     */
    public boolean equals(CameraState o) {
        if (o instanceof DalsaPiranha4State) {
            return equals((DalsaPiranha4State)o);
        }
        return false;
    }


    /**
     * Test the state objects for equality.
     *
     * @return true if the objects are equal.
     */
    public boolean equals(DalsaPiranha4State that) {
        // The width limits are compared too, since fixForModel can change them per instance. gain,
        // linerate and exposure are doubles compared with !=, so NaN never matches.
        if ((this.MAXWIDTH != that.MAXWIDTH)
            || (this.MINWIDTH != that.MINWIDTH)
            || (this.MODWIDTH != that.MODWIDTH)
            || (this.scantype != that.scantype)
            || (this.scandirection != that.scandirection)
            || (this.tdimode != that.tdimode)
            || (this.expmode != that.expmode)
            || (this.trigmode != that.trigmode)
            || (this.testmode != that.testmode)
            || (this.clSpeed != that.clSpeed)
            || (this.clMode != that.clMode)
            || (this.linerate != that.linerate)
            || (this.bits != that.bits)
            || (this.offset != that.offset)
            || (this.mirror != that.mirror)
            || (this.hbinning != that.hbinning)
            || (this.vbinning != that.vbinning)
            || (this.bootFrom != that.bootFrom)
            || (this.bootSet != that.bootSet)
            || (this.exposure != that.exposure)
            || (this.samplesize != that.samplesize)
            || (this.prnutarget != that.prnutarget)
            || (this.flatfieldMode != that.flatfieldMode)
            || (this.aoiLeft != that.aoiLeft)
            || (this.aoiWidth != that.aoiWidth)
            || (this.gain != that.gain)) {
                return false;
        }
        return super.equals(that);
    }


    /**
     * Clone the state object.
     */
    public Object clone() {
        // Every field of this class is primitive, so the shallow clone is already a full copy.
        // An array field added later would need its own clone here.
        return  (DalsaPiranha4State)super.clone();
    }


    /**
     * Copy one state to another.
     */
    public void copy(CameraState input, CameraState output) {
        if ((input instanceof DalsaPiranha4State)
        && (output instanceof DalsaPiranha4State)) {
            copy((DalsaPiranha4State)input, (DalsaPiranha4State)output);
        }
        else {
            throw new IllegalArgumentException();
        }
    }


    /**
     * Copy one state object to another.
     */
    public void copy(DalsaPiranha4State input, DalsaPiranha4State output) {
        // The width limits are copied along with the settings, so the output takes on the input's
        // model width.
        output.MAXWIDTH = input.MAXWIDTH;
        output.MINWIDTH = input.MINWIDTH;
        output.MODWIDTH = input.MODWIDTH;
        output.scantype = input.scantype;
        output.scandirection = input.scandirection;
        output.tdimode = input.tdimode;
        output.expmode = input.expmode;
        output.trigmode = input.trigmode;
        output.testmode = input.testmode;
        output.clSpeed = input.clSpeed;
        output.clMode = input.clMode;
        output.gain = input.gain;
        output.bits = input.bits;
        output.offset = input.offset;
        output.mirror = input.mirror;
        output.linerate = input.linerate;
        output.exposure = input.exposure;
        output.hbinning = input.hbinning;
        output.vbinning = input.vbinning;
        output.samplesize = input.samplesize;
        output.prnutarget = input.prnutarget;
        output.flatfieldMode = input.flatfieldMode;
        output.bootFrom = input.bootFrom;
        output.bootSet = input.bootSet;
        output.aoiLeft = input.aoiLeft;
        output.aoiWidth = input.aoiWidth;
        // The inherited fields are copied last.
        super.copy(input, output);
    }
}
