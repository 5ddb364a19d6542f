/*
 * Holds one camera's identity strings, sensor and timing readouts, acquisition settings and
 * lookup-table settings as public mutable fields on top of CameraState, with defaults set by field
 * initialisers. Callers compare two states with equals and transfer values with copy. Both methods
 * first pass from the CameraState signature to a typed overload, which handles every field
 * declared here and then delegates to CameraState for the inherited ones. Any new field must be
 * added to both the typed equals and the typed copy, or changes to it will go unnoticed by equals
 * or be dropped by copy.
 */
import java.io.Serializable;

class IllunisRmodState
        extends CameraState
        implements Serializable
{
    // Sensor dimensions
    public int MAXWIDTH=10000;
    /**
     * These limits are ordinary instance fields rather than constants, so equals compares them and
     * copy carries them over like any other setting.
     */
    public int MAXHEIGHT=7096;
    public int MODWIDTH=16;
    public int MODHEIGHT=8;

    // Rmod camera characteristics
    public String model="";
    public String revision="";
    public String serial="";
    public String micromajor="";
    public String fpgamajor="";
    public String fpgaminor="";
    public String fpgaclk="";
    public String microminor="";
    public String sensorserial="";
    public String clkrate="";
    public String cameratype="";
    public String cameracode="";
    public int infoPixels=0;
    public int infoPixelsLVAL=0;
    public int infoLines=0;
    public int infoLinesFVAL=0;
    public double infoLineTime=0;
    public double infoFrameTime=0;
    public int useInfoDim=0;
    public int temp=0;

    // Camera settings
    public int bitWidth=12;
    public int clFormat=IntX.CC(4,'m');
    public int doffs=0;
    public double dgain=1.0;
    public int aoffs=1168;
    public double again=5.3872;
    public double sgain=1.8;
    public int pgain=-3;
    public int setdgain=1;

    // Illunis characteristics
    public int triggerMode=IntX.CC('F','R');
    public int trigExposure=0x0069;
    public int testPattern=0;
    public double exposure=25.0;
    public int aoiLeft=0;
    public int aoiTop=0;
    /**
     * Field initialisers run in declaration order, so aoiWidth and aoiHeight start at 10000 and
     * 7096, read from MAXWIDTH and MAXHEIGHT above. Later changes to the maximums do not move the
     * AOI.
     */
    public int aoiWidth=MAXWIDTH;
    public int aoiHeight=MAXHEIGHT;
    public int lowNoise=0;
    public int hotPixel=1;
    public int pixelDC=1;
    public int colDC=1;
    public int rowDC=1;
    /**
     * The char literal widens to its int code, 80 for 'P', so equals compares the polarities as
     * plain ints.
     */
    public int strobePolarity='P';
    public int triggerPolarity='P';

    // Misc image characteristics
    public int lutMode=0;
    public int lutGamma=45;

    /**
     * Construct a IllunisRmodState with default values.
     */
    public IllunisRmodState()
    {
        super();
        // This runs after super() and after every field initialiser, so the inherited initmode
        // ends up as 1 whatever the base constructor set.
        initmode=1;
    }

    /**
     * Compare two camera states.
     *
     * @param state The camera state to compare against this one.
     * @return true iff the states are equal.
     */
    @Override
    public boolean equals(CameraState state)
    {
        // A null argument fails instanceof and gives false. So does a CameraState of another
        // subclass, so states of mixed types are never equal.
        if (state instanceof IllunisRmodState)
        {
            // The cast selects the typed overload at compile time. Without it, this call would
            // resolve to this same CameraState version and recurse.
            return equals((IllunisRmodState)state);
        }
        return false;
    }

    /**
     * Compare two camera states.
     *
     * @param state The camera state to compare against this one.
     * @return true iff the states are equal.
     */
    public boolean equals(IllunisRmodState state)
    {
        // Strings are compared by content first, and a mismatch skips the numeric checks. The
        // argument must be non-null, because state.model is read directly and a null throws
        // NullPointerException.
        if (model.equals(state.model) &&
            revision.equals(state.revision) &&
            sensorserial.equals(state.sensorserial) &&
            micromajor.equals(state.micromajor) &&
            fpgamajor.equals(state.fpgamajor) &&
            fpgaminor.equals(state.fpgaminor) &&
            fpgaclk.equals(state.fpgaclk) &&
            microminor.equals(state.microminor) &&
            clkrate.equals(state.clkrate) &&
            cameratype.equals(state.cameratype) &&
            cameracode.equals(state.cameracode) &&
            serial.equals(state.serial))
        {
            // Doubles are compared with ==, so 0.0 and -0.0 count as equal, and a NaN in any
            // double field makes the states unequal even when every value was copied.
            if (temp==state.temp &&
                    infoPixels==state.infoPixels &&
                    infoPixelsLVAL==state.infoPixelsLVAL &&
                    infoLines==state.infoLines &&
                    infoLinesFVAL==state.infoLinesFVAL &&
                    useInfoDim==state.useInfoDim &&
                    lowNoise==state.lowNoise &&
                    hotPixel==state.hotPixel &&
                    triggerMode==state.triggerMode &&
                    trigExposure==state.trigExposure &&
                    testPattern==state.testPattern &&
                    strobePolarity==state.strobePolarity &&
                    pixelDC==state.pixelDC &&
                    colDC==state.colDC &&
                    rowDC==state.rowDC &&
                    exposure==state.exposure &&
                    doffs==state.doffs &&
                    dgain==state.dgain &&
                    aoffs==state.aoffs &&
                    again==state.again &&
                    pgain==state.pgain &&
                    sgain==state.sgain &&
                    triggerPolarity==state.triggerPolarity &&
                    setdgain==state.setdgain &&
                    bitWidth==state.bitWidth &&
                    clFormat==state.clFormat &&
                    aoiLeft==state.aoiLeft &&
                    aoiWidth==state.aoiWidth &&
                    aoiTop==state.aoiTop &&
                    aoiHeight==state.aoiHeight &&
                    MAXWIDTH==state.MAXWIDTH &&
                    MAXHEIGHT==state.MAXHEIGHT &&
                    MODWIDTH==state.MODWIDTH &&
                    MODHEIGHT==state.MODHEIGHT &&
                    lutMode==state.lutMode &&
                    lutGamma==state.lutGamma &&
                    infoLineTime==state.infoLineTime &&
                    infoFrameTime==state.infoFrameTime)
            {
                // CameraState compares the inherited fields only when every field declared here
                // matches, so the result is true only when both levels agree.
                return super.equals(state);
            }
        }
        return false;
    }

    /**
     * Copy parms from one state object to another.
     *
     * @param source Source state for copying values.
     * @param target Target state object for holding values.
     * @throws IllegalArgumentException if argument is not a IllunisRmodState.
     */
    @Override
    public void copy(CameraState source,CameraState target)
    {
        // Both arguments are checked, so copying between an IllunisRmodState and any other
        // CameraState subclass throws IllegalArgumentException and copies nothing.
        if (source instanceof IllunisRmodState &&
            target instanceof IllunisRmodState)
        {
            copy((IllunisRmodState)source,(IllunisRmodState)target);
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Copy parms from one state object to another.
     *
     * @param source Source state for copying values.
     * @param target Target state object for holding values.
     */
    public void copy(IllunisRmodState source,IllunisRmodState target)
    {
        // Strings are assigned by reference, so both states share the same immutable String
        // objects. This instance's own fields are not read, so source and target can be any two
        // states.
        target.cameracode=source.cameracode;
        target.temp=source.temp;
        target.model=source.model;
        target.revision=source.revision;
        target.sensorserial=source.sensorserial;
        target.micromajor=source.micromajor;
        target.fpgamajor=source.fpgamajor;
        target.fpgaminor=source.fpgaminor;
        target.fpgaclk=source.fpgaclk;
        target.microminor=source.microminor;
        target.clkrate=source.clkrate;
        target.cameratype=source.cameratype;
        target.exposure=source.exposure;
        target.serial=source.serial;
        target.temp=source.temp;
        target.testPattern=source.testPattern;
        target.strobePolarity=source.strobePolarity;
        target.triggerMode=source.triggerMode;
        target.trigExposure=source.trigExposure;
        target.triggerPolarity=source.triggerPolarity;
        target.doffs=source.doffs;
        target.dgain=source.dgain;
        target.aoffs=source.aoffs;
        target.again=source.again;
        target.pgain=source.pgain;
        target.sgain=source.sgain;
        target.setdgain=source.setdgain;
        target.infoPixels=source.infoPixels;
        target.infoPixelsLVAL=source.infoPixelsLVAL;
        target.infoLines=source.infoLines;
        target.infoLinesFVAL=source.infoLinesFVAL;
        target.useInfoDim=source.useInfoDim;
        target.lowNoise=source.lowNoise;
        target.hotPixel=source.hotPixel;
        target.bitWidth=source.bitWidth;
        target.clFormat=source.clFormat;
        target.MAXWIDTH=source.MAXWIDTH;
        target.MAXHEIGHT=source.MAXHEIGHT;
        target.MODWIDTH=source.MODWIDTH;
        target.MODHEIGHT=source.MODHEIGHT;
        target.pixelDC=source.pixelDC;
        target.colDC=source.colDC;
        target.rowDC=source.rowDC;
        target.aoiLeft=source.aoiLeft;
        target.aoiWidth=source.aoiWidth;
        target.aoiTop=source.aoiTop;
        target.aoiHeight=source.aoiHeight;
        target.lutMode=source.lutMode;
        target.lutGamma=source.lutGamma;
        target.infoLineTime=source.infoLineTime;
        target.infoFrameTime=source.infoFrameTime;
        // The inherited fields are copied last, by CameraState.copy with the same two arguments.
        super.copy(source,target);
    }

    /**
     * Create a clone of this state.
     *
     * @return An exact copy of this state.
     */
    @Override
    public Object clone()
    {
        // The cast only narrows the result of CameraState.clone and throws ClassCastException if
        // that result is not an IllunisRmodState. How deeply the fields are duplicated is decided
        // in CameraState.clone.
        return (IllunisRmodState)super.clone();
    }

}
