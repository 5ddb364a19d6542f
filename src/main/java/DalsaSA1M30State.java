import java.io.Serializable;

/**
 * Settings for an SA1M30 camera, on top of the DalsaClass1State fields. The constructor replaces
 * the inherited ctrlmode default with MINUPLOAD. gain holds two values, and equals, clone and copy
 * handle indices 0 and 1 only.
 */
class DalsaSA1M30State
extends DalsaClass1State
implements Serializable
{
    /**
     * The test pattern setting.
     */
    public int testpattern = 0;


    /**
     * Flip the image vertically.
     */
    public int imageflip = 0;


    /**
     * The binning setting.
     */
    public int binning = 257;


    /**
     * Pre-trigger.
     */
    public int pretrigger = 0;


    /**
     * Exposure mode.
     */
    public int exposuremode = IntX.CC(112, 112);


    /**
     * Exposure time of the camera.
     */
    public double exposure = 30.0;


    /**
     * Exposure control.
     */
    public int exposurecntl = 1;


    /**
     * Gain of the CCD.
     */
    public int[] gain = new int[] {0,0};

    /**
     * Are the gain values ganged?
     */
    public int gaingang = 0;


    /**
     * Digital Gain of the CCD.
     */
    public int digitalgain = 1;


    /**
     * Data mode of the camera.
     */
    public int datamode = 10;


    /**
     * Data output mode of the camera.
     */
    public int outputmode = 2;


    /**
     * The frame rate of the camera in frames per second.
     */
    public double framerate = 1000.0;


    /**
     * Constructor.
     */
    public DalsaSA1M30State() {
        // Default control mode for this camera
        this.ctrlmode = MINUPLOAD;
    }


    /**
     * Return true if the objects are equal.
     */
    public boolean equals(CameraState o) {
        // Only a DalsaSA1M30State can compare equal. Any other type, or null, gives false.
        if (o instanceof DalsaSA1M30State) {
            return equals((DalsaSA1M30State)o);
        }
        return false;
    }


    /**
     * Test the state objects for equality.
     *
     * @return true if the objects are equal.
     */
    public boolean equals(DalsaSA1M30State that) {

        // exposure and framerate are doubles compared with !=, so NaN never matches.
        if ((this.testpattern != that.testpattern)
        || (this.imageflip != that.imageflip)
        || (this.datamode != that.datamode)
        || (this.outputmode != that.outputmode)
        || (this.exposuremode != that.exposuremode)
        || (this.exposurecntl != that.exposurecntl)
        || (this.exposure != that.exposure)
        || (this.binning != that.binning)
        || (this.pretrigger != that.pretrigger)
        || (this.gain[0] != that.gain[0])
        || (this.gain[1] != that.gain[1])
        || (this.gaingang != that.gaingang)
        || (this.framerate != that.framerate)
        || (this.digitalgain != that.digitalgain)) {
            return false;
        }
        return super.equals(that);
    }


    /**
     * Clone the state object.
     */
    public Object clone() {
        DalsaSA1M30State copy;
         copy = (DalsaSA1M30State)super.clone();
         // gain is the only array. Without its own copy, the clone and the original would share
         // gain values.
         copy.gain = (this.gain.clone());
         return copy;
    }


    /**
     * Copy one state to another.
     */
    public void copy(CameraState input, CameraState output) {
        if ((input instanceof DalsaSA1M30State)
        && (output instanceof DalsaSA1M30State)) {
            copy((DalsaSA1M30State)input, (DalsaSA1M30State)output);
        }
        else {
            throw new IllegalArgumentException();
        }
    }


    /**
     * Copy one state object to another.
     */
    public void copy(DalsaSA1M30State input, DalsaSA1M30State output) {
        output.testpattern = input.testpattern;
        output.imageflip = input.imageflip;
        output.datamode = input.datamode;
        output.outputmode = input.outputmode;
        output.binning = input.binning;
        output.exposuremode = input.exposuremode;
        output.exposurecntl = input.exposurecntl;
        output.exposure = input.exposure;
        // The array is filled in place, so output keeps its own array, which must already hold two
        // elements.
        output.gain[0] = input.gain[0];
        output.gain[1] = input.gain[1];
        output.gaingang = input.gaingang;
        output.pretrigger = input.pretrigger;
        output.digitalgain = input.digitalgain;
        output.framerate = input.framerate;
        // The inherited fields are copied last.
        super.copy(input,output);
    }
}
