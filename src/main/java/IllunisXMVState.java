/*
 * Keeps another camera type's identity strings, sensor readouts, acquisition settings and server
 * control tags as public mutable fields on CameraState. Defaults come from field initialisers, and
 * there is no explicit constructor. equals and copy take CameraState arguments, check that both
 * sides are IllunisXMVState and pass them to typed overloads. Those overloads cover every field
 * declared here and then delegate to CameraState for the inherited ones. A new field must be added
 * to both typed overloads, or it will not be compared or copied.
 */
import java.io.Serializable;

class IllunisXMVState
        extends CameraState
        implements Serializable
{
    // XMV characteristics
    public String model="";
    public String revision="";
    public String serial="";
    public String firmware="";
    public String fpgamajor="";
    public String fpgaminor="";
    public String sensorserial="";
    public String clkrate="";
    public int infoPixels=0;
    public int infoPixelsLVAL=0;
    public int infoLines=0;
    public int infoLinesFVAL=0;
    public int useInfoDim=0;
    public int temp=0;

    // Serial/control camera characteristics
    public int testPattern=0;
    public int taps=2;
    public int channelFormat=0x10;
    public int binning=0x0101;
    public int partialScan=0;
    public int aoiHeight=2698;
    public int aoiTop=16;
    public int triggerMode=IntX.CC('F','R');
    public int asyncMode=0;
    public int runsMode=0;

    public double exposure=10.0;
    public double gain=10.0;
    public double gainbal=0.0;
    public int bitWidth=12;
    public int offs=0;
    public int offsbal=0;
    public int doffs=0;
    public int doffsbal=0;
    public double dgain=1.0;
    public double dgainbal=0.0;
    public double exposureTPD=10.0;

    // Server control tags
    public int setgain=0;
    public int setoffs=0;
    public int setdgain=0;
    public int setdoffs=0;

    /**
     * Compare two camera states.
     *
     * @param state The camera state to compare against this one.
     * @return true iff the states are equal.
     */
    @Override
    public boolean equals(CameraState state)
    {
        // A null argument or a CameraState of another subclass fails instanceof, so the result is
        // false and no cast is tried.
        if (state instanceof IllunisXMVState)
        {
            // The cast selects the typed overload. Without it, the call would resolve back to this
            // method and recurse.
            return equals((IllunisXMVState)state);
        }
        return false;
    }

    /**
     * Compare two camera states.
     *
     * @param state The camera state to compare against this one.
     * @return true iff the states are equal.
     */
    public boolean equals(IllunisXMVState state)
    {
        // Strings are compared by content before any numbers, so a mismatch here skips the numeric
        // checks. The argument must be non-null, because state.model is read directly.
        if (model.equals(state.model) &&
            revision.equals(state.revision) &&
            sensorserial.equals(state.sensorserial) &&
            firmware.equals(state.firmware) &&
            fpgamajor.equals(state.fpgamajor) &&
            fpgaminor.equals(state.fpgaminor) &&
            clkrate.equals(state.clkrate) &&
            serial.equals(state.serial))
        {
            // Doubles such as exposure, gain and dgain are compared with ==, so 0.0 equals -0.0,
            // and a NaN in any of them makes the comparison false.
            if (temp==state.temp &&
                    testPattern==state.testPattern &&
                    taps==state.taps &&
                    infoPixels==state.infoPixels &&
                    infoPixelsLVAL==state.infoPixelsLVAL &&
                    infoLines==state.infoLines &&
                    infoLinesFVAL==state.infoLinesFVAL &&
                    useInfoDim==state.useInfoDim &&
                    channelFormat==state.channelFormat &&
                    binning==state.binning &&
                    partialScan==state.partialScan &&
                    aoiHeight==state.aoiHeight &&
                    aoiTop==state.aoiTop &&
                    triggerMode==state.triggerMode &&
                    asyncMode==state.asyncMode &&
                    runsMode==state.runsMode &&
                    exposure==state.exposure &&
                    gain==state.gain &&
                    gainbal==state.gainbal &&
                    dgain==state.dgain &&
                    dgainbal==state.dgainbal &&
                    offs==state.offs &&
                    offsbal==state.offsbal &&
                    doffs==state.doffs &&
                    doffsbal==state.doffsbal &&
                    setgain==state.setgain &&
                    setoffs==state.setoffs &&
                    setdgain==state.setdgain &&
                    setdoffs==state.setdoffs &&
                    bitWidth==state.bitWidth &&
                    exposureTPD==state.exposureTPD)
            {
                // The inherited fields are compared only after every field declared here has
                // matched.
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
     * @throws IllegalArgumentException if argument is not a IllunisXMVState.
     */
    @Override
    public void copy(CameraState source,CameraState target)
    {
        // Both sides are checked, so a mismatched pair throws IllegalArgumentException before any
        // field is written.
        if (source instanceof IllunisXMVState &&
            target instanceof IllunisXMVState)
        {
            copy((IllunisXMVState)source,(IllunisXMVState)target);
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
    public void copy(IllunisXMVState source,IllunisXMVState target)
    {
        // This instance is not read, so the method works as a two-argument transfer. Strings are
        // shared by reference, which leaves both states holding the same immutable objects.
        target.temp=source.temp;
        target.model=source.model;
        target.revision=source.revision;
        target.sensorserial=source.sensorserial;
        target.firmware=source.firmware;
        target.fpgamajor=source.fpgamajor;
        target.fpgaminor=source.fpgaminor;
        target.clkrate=source.clkrate;
        target.serial=source.serial;

        target.temp=source.temp;
        target.testPattern=source.testPattern;
        target.taps=source.taps;
        target.infoPixels=source.infoPixels;
        target.infoPixelsLVAL=source.infoPixelsLVAL;
        target.infoLines=source.infoLines;
        target.infoLinesFVAL=source.infoLinesFVAL;
        target.useInfoDim=source.useInfoDim;
        target.channelFormat=source.channelFormat;
        target.binning=source.binning;
        target.partialScan=source.partialScan;
        target.aoiHeight=source.aoiHeight;
        target.aoiTop=source.aoiTop;
        target.triggerMode=source.triggerMode;
        target.asyncMode=source.asyncMode;
        target.runsMode=source.runsMode;

        target.exposure=source.exposure;
        target.gain=source.gain;
        target.gainbal=source.gainbal;
        target.dgain=source.dgain;
        target.dgainbal=source.dgainbal;
        target.offs=source.offs;
        target.offsbal=source.offsbal;
        target.doffs=source.doffs;
        target.doffsbal=source.doffsbal;

        target.setgain=source.setgain;
        target.setoffs=source.setoffs;
        target.setdgain=source.setdgain;
        target.setdoffs=source.setdoffs;
        target.bitWidth=source.bitWidth;
        target.exposureTPD=source.exposureTPD;
        // The inherited fields are copied last, once every field declared here has been assigned.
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
        // The cast narrows the result of CameraState.clone and throws ClassCastException if it is
        // not an IllunisXMVState. Whether the copy is shallow or deep is decided in
        // CameraState.clone.
        return (IllunisXMVState)super.clone();
    }

}
