import java.io.Serializable;

/**
 * Settings for a Piranha2 camera, on top of the DalsaClass1State fields. The per-channel values
 * are held in arrays of four. equals, clone and both copy methods handle indices 0 to 3 only, so
 * each array must keep at least four elements. A new field has to be added to equals and copy, and
 * also to clone if it is an array.
 */
class DalsaPiranha2State
extends DalsaClass1State
implements Serializable
{

    /**
     * The number of taps in the camera.
     */
    public int taps = 1;


    /**
     * Number of pretrigger frames.
     */
    public int pretrigger = 0;


    /**
     * Number of end of lines in the line end signal.
     */
    public int eols = 0;


    /**
     * The camera video data mode.
     */
    public int datamode = 264;

    /**
     * Setting for the lower video output threshold.
     */
    public int lowerthreshold = 0;


    /**
     * Setting for the upper video output threshold.
     */
    public int upperthreshold = 255;

    /**
     * The digital gain for each channel.
     */
    public int[] digitalgain = new int[] {0,0,0,0};


    /**
     * The analog gain for each channel.
     */
    public double[] analoggain = new double[] {0.0,0.0,0.0,0.0};


    /**
     * The digital offset for each channel.
     */
    public int[] digitaloffset = new int[] {0,0,0,0};


    /**
     * The analog offset for each channel.
     */
    public int[] analogoffset = new int[] {0,0,0,0};


    /**
     * The background subtraction value for each channel.
     */
    public int[] backgroundsubtract = new int[] {0,0,0,0};

    /**
     * The background add value for each channel.
     */
    public int[] backgroundadd = new int[] {0,0,0,0};

    /**
     * Are the digital gain values ganged?
     */
    public int digitalgaingang = 0;

    /**
     * Are the analog gain values ganged?
     */
    public double analoggaingang = 0.0;


    /**
     * Are the analog offset values ganged?
     */
    public int analogoffsetgang = 0;


    /**
     * Are the digital offset values ganged?
     */
    public int digitaloffsetgang = 0;


    /**
     * Are the background subtraction values ganged?
     */
    public int backgroundsubtractgang = 0;


    /**
     * Are the background adding values ganged?
     */
    public int backgroundaddgang = 0;


    /**
     * The camera video mode.
     */
    public int videomode = 117;


    /**
     * The exposure mode.
     */
    public int exposuremode = IntX.CC(73, 73);


    /**
     * The line rate in lines per second.
     */
    public double linerate = 1000.0;


    /**
     * The exposure period.
     */
    public double exposureperiod = 1.0;


    /**
     * The binning value in X and Y.
     */
    public int binning = 257;

    /**
     * The number of TDI stages.
     */
    public int TDIstages = 64;


    /**
     * The calibration state of PRNU corrections.
     */
    public int prnu = 0;


    /**
     * The calibration state of FPN corrections.
     */
    public int fpn = 0;


    /**
     * Constructor.
     */
    public DalsaPiranha2State() {
    }


    /**
     * Return true if the objects are equal.
     */
    public boolean equals(CameraState o) {
        // Only a DalsaPiranha2State can compare equal. Any other CameraState type, or null, gives
        // false.
        if (o instanceof DalsaPiranha2State) {
            return equals((DalsaPiranha2State)o);
        }
        return false;
    }


    /**
     * Test the state objects for equality.
     *
     * @return true if the objects are equal.
     */
    public boolean equals(DalsaPiranha2State that) {

        // The doubles are compared with !=, so a NaN gain, rate or period never matches, not even
        // itself. Also, 0.0 matches -0.0.
        if ((this.taps != that.taps)
                || (this.datamode != that.datamode)
                || (this.eols != that.eols)
                || (this.pretrigger != that.pretrigger)
                || (this.lowerthreshold != that.lowerthreshold)
                || (this.upperthreshold != that.upperthreshold)
                || (this.digitalgain[0] != that.digitalgain[0])
                || (this.digitalgain[1] != that.digitalgain[1])
                || (this.digitalgain[2] != that.digitalgain[2])
                || (this.digitalgain[3] != that.digitalgain[3])
                || (this.digitaloffset[0] != that.digitaloffset[0])
                || (this.digitaloffset[1] != that.digitaloffset[1])
                || (this.digitaloffset[2] != that.digitaloffset[2])
                || (this.digitaloffset[3] != that.digitaloffset[3])
                || (this.analogoffset[0] != that.analogoffset[0])
                || (this.analogoffset[1] != that.analogoffset[1])
                || (this.analogoffset[2] != that.analogoffset[2])
                || (this.analogoffset[3] != that.analogoffset[3])
                || (this.analoggain[0] != that.analoggain[0])
                || (this.analoggain[1] != that.analoggain[1])
                || (this.analoggain[2] != that.analoggain[2])
                || (this.analoggain[3] != that.analoggain[3])
                || (this.backgroundsubtract[0] != that.backgroundsubtract[0])
                || (this.backgroundsubtract[1] != that.backgroundsubtract[1])
                || (this.backgroundsubtract[2] != that.backgroundsubtract[2])
                || (this.backgroundsubtract[3] != that.backgroundsubtract[3])
                || (this.backgroundadd[0] != that.backgroundadd[0])
                || (this.backgroundadd[1] != that.backgroundadd[1])
                || (this.backgroundadd[2] != that.backgroundadd[2])
                || (this.backgroundadd[3] != that.backgroundadd[3])
                || (this.digitalgaingang != that.digitalgaingang)
                || (this.analoggaingang != that.analoggaingang)
                || (this.analogoffsetgang != that.analogoffsetgang)
                || (this.digitaloffsetgang != that.digitaloffsetgang)
                || (this.backgroundsubtractgang != that.backgroundsubtractgang)
                || (this.backgroundaddgang != that.backgroundaddgang)
                || (this.videomode != that.videomode)
                || (this.binning != that.binning)
                || (this.fpn != that.fpn)
                || (this.prnu != that.prnu)
                || (this.TDIstages != that.TDIstages)
                || (this.exposuremode != that.exposuremode)
                || (this.linerate != that.linerate)
                || (this.exposureperiod != that.exposureperiod)) {

                return false;
        }
        // Reached only when every field of this class matches. The inherited fields decide the
        // rest.
        return super.equals(that);
    }


    /**
     * Clone the state object.
     */
    public Object clone() {
        DalsaPiranha2State copy;
         // The superclass clone copies fields shallowly, so at this point the six arrays are
         // still shared with this object.
         copy = (DalsaPiranha2State)super.clone();
         // Each array gets its own copy. Without this, changing a gain or offset on the clone
         // would also change the original.
         copy.digitalgain = (this.digitalgain.clone());
         copy.digitaloffset = (this.digitaloffset.clone());
         copy.analogoffset = (this.analogoffset.clone());
         copy.backgroundsubtract = (this.backgroundsubtract.clone());
         copy.backgroundadd = (this.backgroundadd.clone());
         copy.analoggain = (this.analoggain.clone());
         return copy;
    }


    /**
     * Copy one state to another.
     */
    public void copy(CameraState input, CameraState output) {
        // Both objects must be of this class. Any other pair, including null, throws instead of
        // copying part of the state.
        if ((input instanceof DalsaPiranha2State)
        && (output instanceof DalsaPiranha2State)) {
            copy((DalsaPiranha2State)input, (DalsaPiranha2State)output);
        }
        else {
            throw new IllegalArgumentException();
        }
    }


    /**
     * Copy one state object to another.
     */
    public void copy(DalsaPiranha2State input, DalsaPiranha2State output) {
        // The arrays are filled in place, not reassigned, so output never shares arrays with
        // input. Output's arrays must already hold four elements. Only the arguments are used,
        // never this object.
        output.taps = input.taps;
        output.datamode = input.datamode;
        output.eols = input.eols;
        output.pretrigger = input.pretrigger;
        output.lowerthreshold = input.lowerthreshold;
        output.upperthreshold = input.upperthreshold;
        output.digitalgain[0] = input.digitalgain[0];
        output.digitalgain[1] = input.digitalgain[1];
        output.digitalgain[2] = input.digitalgain[2];
        output.digitalgain[3] = input.digitalgain[3];
        output.digitaloffset[0] = input.digitaloffset[0];
        output.digitaloffset[1] = input.digitaloffset[1];
        output.digitaloffset[2] = input.digitaloffset[2];
        output.digitaloffset[3] = input.digitaloffset[3];
        output.analogoffset[0] = input.analogoffset[0];
        output.analogoffset[1] = input.analogoffset[1];
        output.analogoffset[2] = input.analogoffset[2];
        output.analogoffset[3] = input.analogoffset[3];
        output.analoggain[0] = input.analoggain[0];
        output.analoggain[1] = input.analoggain[1];
        output.analoggain[2] = input.analoggain[2];
        output.analoggain[3] = input.analoggain[3];
        output.backgroundsubtract[0] = input.backgroundsubtract[0];
        output.backgroundsubtract[1] = input.backgroundsubtract[1];
        output.backgroundsubtract[2] = input.backgroundsubtract[2];
        output.backgroundsubtract[3] = input.backgroundsubtract[3];
        output.backgroundadd[0] = input.backgroundadd[0];
        output.backgroundadd[1] = input.backgroundadd[1];
        output.backgroundadd[2] = input.backgroundadd[2];
        output.backgroundadd[3] = input.backgroundadd[3];
        output.videomode = input.videomode;
        output.binning = input.binning;
        output.fpn = input.fpn;
        output.prnu = input.prnu;
        output.TDIstages = input.TDIstages;
        output.exposuremode = input.exposuremode;
        output.linerate = input.linerate;
        output.exposureperiod = input.exposureperiod;

        // The gang settings are copied with the rest. equals compares them too, so leaving one out
        // would make a copy compare unequal.
        output.digitalgaingang = input.digitalgaingang;
        output.analoggaingang = input.analoggaingang;
        output.analogoffsetgang = input.analogoffsetgang;
        output.digitaloffsetgang = input.digitaloffsetgang;
        output.backgroundsubtractgang = input.backgroundsubtractgang;
        output.backgroundaddgang = input.backgroundaddgang;

        // The inherited fields are copied last, after this class's own.
        super.copy(input,output);
    }
}
