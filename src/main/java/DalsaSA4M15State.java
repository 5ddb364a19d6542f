import java.io.Serializable;

/**
 * The state object for the Dalsa SA4M15 cameras.
 * 
 * @see DalsaClass1State
 */
class DalsaSA4M15State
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
     * Data output mode of the camera.
     */
    public int datamode = 10;

    /**
     * Exposure mode.
     */
    public int exposuremode = IntX.CC(112, 112);


    /**
     * Exposure time of the camera.
     */
    public double exposure = 30.0;


    /**
     * Gain of the CCD.
     */
    public int[] gain = new int[] {0,0};


    /**
     * Are the gain values ganged?
     */
    public int gaingang = 0;


    /**
     * Offset values.
     */
    public int[] offset = new int[] {0,0};


    /**
     * Are the offset values ganged?
     */
    public int offsetgang = 0;

    /**
     * Pre-trigger.
     */
    public int pretrigger = 0;


    /**
     * The frame rate of the camera in frames per second.
     */
    public double framerate = 1000.0;

    /**
     * The top of the AOI.
     */
    public int aoiTop = 0;

    /**
     * The height of the AOI.
     */
    public int aoiHeight = 2048;

    /**
     * Input LUT value.
     */
     public int inputLut = 0;

     /**
      * Output LUT value.
      */
      public int outputLut = 0;

     /**
      * Factory LUT value.
      */
      public int factoryLut = 0;

    /**
     * Constructor.
     */
    public DalsaSA4M15State() {
        //This is the default ctrl= mode for the SA4M15
        this.ctrlmode = MINUPLOAD;

    }


    /**
     * Return true if the objects are equal.
     */
    public boolean equals(CameraState o) {
        // Only a DalsaSA4M15State can compare equal. Any other type, or null, gives false.
        if (o instanceof DalsaSA4M15State) {
            return equals((DalsaSA4M15State)o);
        }
        return false;
    }


    /**
     * Test the state objects for equality.
     *
     * @return true if the objects are equal.
     */
    public boolean equals(DalsaSA4M15State that) {

        // gain and offset compare only indices 0 and 1. The AOI and LUT fields count too. exposure
        // and framerate are doubles, so NaN never matches.
        if ((this.testpattern != that.testpattern)
        || (this.imageflip!= that.imageflip)
        || (this.datamode != that.datamode)
        || (this.exposuremode != that.exposuremode)
        || (this.exposure != that.exposure)
        || (this.binning != that.binning)
        || (this.pretrigger != that.pretrigger)
        || (this.framerate != that.framerate)
        || (this.gain[0] != that.gain[0])
        || (this.gain[1] != that.gain[1])
        || (this.gaingang!= that.gaingang)
        || (this.offset[0] != that.offset[0])
        || (this.offset[1] != that.offset[1])
        || (this.offsetgang != that.offsetgang)
        || (this.aoiTop != that.aoiTop)
        || (this.aoiHeight!= that.aoiHeight)
        || (this.inputLut != that.inputLut)
        || (this.outputLut != that.outputLut)
        || (this.factoryLut != that.factoryLut)) {
            return false;
        }
        return super.equals(that);
    }


    /**
     * Clone the state object.
     */
    public Object clone() {
        DalsaSA4M15State copy;
         copy = (DalsaSA4M15State)super.clone();
         // Both arrays need their own copies. Otherwise the shallow clone from the superclass
         // would leave gain and offset shared with the original.
         copy.gain = (this.gain.clone());
         copy.offset = (this.offset.clone());
         return copy;
    }


    /**
     * Copy one state to another.
     */
    public void copy(CameraState input, CameraState output) {
        if ((input instanceof DalsaSA4M15State)
        && (output instanceof DalsaSA4M15State)) {
            copy((DalsaSA4M15State)input, (DalsaSA4M15State)output);
        }
        else {
            throw new IllegalArgumentException();
        }
    }


    /**
     * Copy one state object to another.
     */
    public void copy(DalsaSA4M15State input, DalsaSA4M15State output) {
        output.testpattern = input.testpattern;
        output.imageflip = input.imageflip;
        output.datamode = input.datamode;
        output.binning = input.binning;
        output.exposuremode = input.exposuremode;
        output.exposure = input.exposure;
        // The arrays are filled in place, so output keeps its own arrays, which must already hold
        // two elements each.
        output.gain[0] = input.gain[0];
        output.gain[1] = input.gain[1];
        output.gaingang = input.gaingang;
        output.offset[0] = input.offset[0];
        output.offset[1] = input.offset[1];
        output.offsetgang = input.offsetgang;
        output.pretrigger = input.pretrigger;
        output.framerate = input.framerate;
        output.aoiTop = input.aoiTop;
        output.aoiHeight = input.aoiHeight;
        output.inputLut = input.inputLut;
        output.outputLut = input.outputLut;
        output.factoryLut = input.factoryLut;
        // The inherited fields are copied last, after this class's own.
        super.copy(input,output);
    }
}
