/*
 * Holds the settings and per-channel statistics of a TR31 camera on top of the inherited
 * DalsaClass1State fields. The gain, calibration-target and statistics fields are three-element
 * arrays, one entry per channel, and every method walks indices 0 to 2 of them. equals and copy
 * deal with this class's fields first, then hand the inherited fields to the superclass. clone
 * gives the copy its own arrays, while copy writes values into the arrays the output object
 * already has.
 */
import java.io.Serializable;

class DalsaTR31State
extends DalsaClass1State
implements Serializable
{

    /**
     * Video correction setting.
     */
    public String videoCorrection = "";


    /**
     * The test pattern setting.
     */
    public int testPattern = 0;


    /**
     * Sync signal type.
     */
    public int syncMode = IntX.CC(102, 114);


    /**
     * Sync signal frequency.
     */
    public double syncFreq = 1000.0;


    /**
     * Sync duty cycle.
     */
    public double syncDutyCycle = 50.0;


    /**
     * Pre-trigger frames.
     */
    public int pretrigger = 0;


    /**
     * Read out binning.
     */
    public int binning = 1;


    /**
     * Array of gain values.
     */
    public double[] gain = new double[] {1.0,1.0,1.0};


    /**
     * Iris control value.
     */
    public int iris = 100;


    /**
     * Do iris control value.
     */
    public int doiris = 0;


    /**
     * Cal Sample Size.
     */
    public int calSampleSize = 64;


    /**
     * Target value for calibration.
     */
    public int calTarget[] = new int[] {94, 94, 94};

    
    /**
     * Statistics minimum value.
     */
    public int statmin[] = new int[] {0, 0, 0};


    /**
     * Statistics maximum value.
     */
    public int statmax[] = new int[] {0, 0, 0};


    /**
     * Statistics average value.
     */
    public double statave[] = new double[] {0.0, 0.0, 0.0};


    /**
     * Statistics absolute range.
     */
    public int statrange[] = new int[] {0, 0, 0};


    /**
     * Statistics percent range.
     */
    public double statpercrange[] = new double[] {0.0, 0.0, 0.0};


    /**
     * Statistics rms value.
     */
    public double statrms[] = new double[] {0.0, 0.0, 0.0};


    /**
     * Constructor.
     */
    public DalsaTR31State() {
            // The constructor replaces the inherited pause value with 10.
            this.pause = 10;
    }


    /**
     * Return true if the objects are equal.
     */
    public boolean equals(CameraState o) {
        // A null or any other CameraState subtype fails this instanceof test, so it returns false
        // instead of throwing.
        if (o instanceof DalsaTR31State) {
            return equals((DalsaTR31State)o);
        }
        return false;
    }


    /**
     * Test the state objects for equality.
     *
     * @return true if the objects are equal.
     */
    public boolean equals(DalsaTR31State that) {

        // The strings are compared by content, so two distinct strings with the same characters
        // count as equal.
        if (!this.videoCorrection.equals(that.videoCorrection)) {
            return false;
        }

        if ((this.testPattern != that.testPattern)
        || (this.syncMode != that.syncMode)
        || (this.syncFreq != that.syncFreq)
        || (this.syncDutyCycle != that.syncDutyCycle)
        || (this.pretrigger != that.pretrigger)
        || (this.binning != that.binning)
        || (this.iris != that.iris)
        || (this.doiris!= that.doiris)
        || (this.calSampleSize!= that.calSampleSize)
        ) {
                return false;
        }

        // Each array must hold at least three elements, or this loop throws
        // ArrayIndexOutOfBoundsException; entries past index 2 are never compared.
        for (int i=0; i<3; ++i) {
            if (this.gain[i] != that.gain[i]) return false;
            if (this.statmin[i] != that.statmin[i]) return false;
            if (this.statmax[i] != that.statmax[i]) return false;
            if (this.statave[i] != that.statave[i]) return false;
            if (this.statrange[i] != that.statrange[i]) return false;
            if (this.statpercrange[i] != that.statpercrange[i]) return false;
            if (this.statrms[i] != that.statrms[i]) return false;
            if (this.calTarget[i] != that.calTarget[i]) return false;
        }
        // Equality also needs all inherited fields to match, and that check runs only after every
        // field of this class has matched.
        return super.equals(that);
    }


    /**
     * Clone the state object.
     */
    public Object clone() {
        DalsaTR31State copy;
         copy = (DalsaTR31State)super.clone();
         // Each array is replaced by its own clone, so changing an element of the copy leaves this
         // object unchanged; videoCorrection can stay shared because Java strings are immutable.
         copy.gain = (this.gain.clone());
         copy.statmin = (this.statmin.clone());
         copy.statmax = (this.statmax.clone());
         copy.statave = (this.statave.clone());
         copy.statrange = (this.statrange.clone());
         copy.statpercrange = (this.statpercrange.clone());
         copy.statrms = (this.statrms.clone());
         copy.calTarget = (this.calTarget.clone());
         return copy;
    }


    /**
     * Copy one state to another.
     */
    public void copy(CameraState input, CameraState output) {
        // Both arguments must be DalsaTR31State, otherwise an IllegalArgumentException is thrown;
        // neither is checked against this object.
        if ((input instanceof DalsaTR31State)
        && (output instanceof DalsaTR31State)) {
            copy((DalsaTR31State)input, (DalsaTR31State)output);
        }
        else {
            throw new IllegalArgumentException();

        }
    }


    /**
     * Copy one state object to another.
     */
    public void copy(DalsaTR31State input, DalsaTR31State output) {

        // The string reference itself is shared, which is harmless because strings cannot be
        // modified.
        output.videoCorrection = input.videoCorrection;

        output.testPattern = input.testPattern;
        output.syncMode = input.syncMode;
        output.syncFreq = input.syncFreq;
        output.syncDutyCycle = input.syncDutyCycle;
        output.pretrigger = input.pretrigger;
        output.binning = input.binning;
        output.iris = input.iris;
        output.doiris = input.doiris;
        output.calSampleSize = input.calSampleSize;

        // Values are written element by element into the output's existing arrays instead of
        // assigning array references, so input and output never end up sharing an array; each
        // output array needs at least three elements.
        for (int i=0; i<3; ++i) {
            output.gain[i] = input.gain[i];
            output.statmin[i] = input.statmin[i];
            output.statmax[i] = input.statmax[i];
            output.statave[i] = input.statave[i];
            output.statrange[i] = input.statrange[i];
            output.statpercrange[i] = input.statpercrange[i];
            output.statrms[i] = input.statrms[i];
            output.calTarget[i] = input.calTarget[i];
        }

        // The inherited fields are copied last, after this class's fields.
        super.copy(input,output);
    }
}
