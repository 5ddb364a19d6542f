/*
 * Holds the settings for the Dage camera control: doubles for gain, black level and enhance, and
 * ints for output, gate mode, gate time and activate. Output and gate mode store character codes.
 * The equals and copy overloads add these fields to the base comparison and copy, and the
 * constructor sets retries to 2.
 */
import java.io.Serializable;

class DageMTIIFG300State extends CameraState implements Serializable {

    /*------------------------------------------------------------------------------------------*\
	** State Variables
	\*------------------------------------------------------------------------------------------*/

    public double		gain = 0, blacklevel = 0, enhance = 0;
    /**
     * Holds 'l', 'p' or 't'.
     */
    public int		videooutput = 'l';
    public int		gatetime = 10;
    /**
     * Holds 'c', 's' or 'x'; with 'x' the control disables gate time and Activate.
     */
    public int		gatemode = 'c';
    /**
     * Filled from bit 6 of the camera's reply on download, as 0 or 1.
     */
    public int		activate = 0;

    /*------------------------------------------------------------------------------------------*\
	** Constructor
	\*------------------------------------------------------------------------------------------*/

    /** Construct a default frame. */

    public DageMTIIFG300State() {
        super();
        // Set after super() so it replaces the base default; query and xmt treat it as the number
        // of extra attempts.
        retries = 2;
    }

    /*------------------------------------------------------------------------------------------*\
	** Framework
	\*------------------------------------------------------------------------------------------*/

    /** Specified frames equal? */

    public boolean equals (CameraState that) { return (that instanceof DageMTIIFG300State) ? this.equals((DageMTIIFG300State)that) : false; }

    /** Specified frames equal? */

    public boolean equals (DageMTIIFG300State that) {
        // Doubles are compared with ==. These overloads take CameraState or DageMTIIFG300State,
        // not Object, so they do not override Object.equals.
        return ((this.gain == that.gain) &&
                (this.blacklevel == that.blacklevel) &&
                (this.enhance == that.enhance) &&
                (this.gatetime == that.gatetime) &&
                (this.gatemode == that.gatemode) &&
                (this.activate == that.activate) &&
                (this.videooutput == that.videooutput) &&
                super.equals(that));
    }

    /** Copy the fields of one frame object into another. */

    public void copy (CameraState source, CameraState target) {
        // Both objects must be DageMTIIFG300State, or IllegalArgumentException is thrown. The
        // receiver is not used: fields go from source to target.
        if (!(source instanceof DageMTIIFG300State) || !(target instanceof DageMTIIFG300State)) throw new IllegalArgumentException();
        this.copy((DageMTIIFG300State)source, (DageMTIIFG300State)target);
    }

    /** Copy the fields of one frame object into another. */

    public void copy (DageMTIIFG300State source, DageMTIIFG300State target) {
        target.gain = source.gain;
        target.blacklevel = source.blacklevel;
        target.enhance = source.enhance;
        target.gatetime = source.gatetime;
        target.gatemode = source.gatemode;
        target.activate = source.activate;
        target.videooutput = source.videooutput;

        super.copy(source, target);
    }
}
