/*
 * Holds one camera's configuration as public int fields and a string id, on top of the base state
 * kept by CameraState. Field initializers supply the defaults for this class's fields, and the
 * constructor sets the inherited initmode, pause and retries. equals and copy each have a
 * CameraState overload that checks the runtime type and forwards to a typed overload. The typed
 * overload handles this class's fields and then passes the inherited ones to the superclass
 * method.
 */
import java.io.Serializable;

/**
 * Pulnix Class 1 camera state.
 *
 */
class PulnixClass1State extends CameraState implements Serializable {
    public String id = "";

    public int gain = 113;

    public int vtop = 133;
    public int vbot = 117;

    // Every camera object gets its initmode, pause and retry values from here
    public PulnixClass1State () {
	// Java runs every field initializer, including those declared below this constructor, before
	// this body. This body touches only inherited fields, so none of the defaults here are
	// overwritten.
	initmode =     1;
	pause =        1000;
	retries =      3;
    }

    public int binning =           257;
    public int lut =               108;
    public int lutN =                0;
    public int lutKneeLeftX =       50;
    public int lutKneeLeftY =       50;
    public int lutKneeRightX =     100;
    public int lutKneeRightY =     100;

    public int scanSpeed =           0;

    public int AShutter =            0;
    public int MShutter =            0;
    public int MShutterFast =        0;
    public int AShutterFast =        0;

    public int shutterMode =        77;
    public int scanMode =            0;

    public
    boolean equals (CameraState state) {
        // A null argument or any other CameraState subtype fails instanceof, so the result is
        // false rather than an exception.
        if (state instanceof PulnixClass1State)
            return equals ((PulnixClass1State) state);
        else
            return false;
    }

    public
    boolean equals (PulnixClass1State that) {

        // This chain checks exactly the fields that the typed copy assigns, so a copy followed by
        // equals comes out true when the superclass pair agrees. A new field has to be added to
        // both methods.
        if (!this.id.equals (that.id)) {
            return false;
        }

        // compare local data

        if (this.vtop != that.vtop)
            return false;
        else if (this.vbot != that.vbot)
            return false;
        else if (this.gain != that.gain)
            return false;
        else if (this.binning != that.binning)
            return false;
        else if (this.lut != that.lut)
            return false;
        else if (this.lutN != that.lutN)
            return false;
        else if (this.lutKneeLeftX != that.lutKneeLeftX)
            return false;
        else if (this.lutKneeLeftY != that.lutKneeLeftY)
            return false;
        else if (this.lutKneeRightX != that.lutKneeRightX)
            return false;
        else if (this.lutKneeRightY != that.lutKneeRightY)
            return false;
        else if (this.scanSpeed != that.scanSpeed)
            return false;
        else if (this.MShutter != that.MShutter)
            return false;
        else if (this.AShutter != that.AShutter)
            return false;
        else if (this.shutterMode != that.shutterMode)
            return false;
        else if (this.scanMode != that.scanMode)
            return false;
        else if (this.MShutterFast != that.MShutterFast)
            return false;
        else if (this.AShutterFast != that.AShutterFast)
            return false;
        else
            return super.equals (that);
    }

    public
    void copy (CameraState from, CameraState to) {
        // Both arguments must be this class, otherwise IllegalArgumentException is thrown before
        // any field is written. The receiver's own fields are never read.
        if ( from instanceof PulnixClass1State &&
             to instanceof PulnixClass1State )
            copy ((PulnixClass1State) from, (PulnixClass1State)to);
        else
            throw new IllegalArgumentException ();
    }

    public
    void copy (PulnixClass1State from, PulnixClass1State to) {
        // id is shared by reference, which is enough because String is immutable.
        to.id =              from.id;
        to.vtop =            from.vtop;
        to.vbot =            from.vbot;
        to.gain =            from.gain;
        to.binning =         from.binning;

        to.lut =             from.lut;
        to.lutN =            from.lutN;
        to.lutKneeLeftX =    from.lutKneeLeftX;
        to.lutKneeLeftY =    from.lutKneeLeftY;
        to.lutKneeRightX =   from.lutKneeRightX;
        to.lutKneeRightY =   from.lutKneeRightY;
        to.scanSpeed =       from.scanSpeed;
        to.MShutter =        from.MShutter;
        to.AShutter =        from.AShutter;
        to.shutterMode =     from.shutterMode;
        to.scanMode =        from.scanMode;
        to.MShutterFast =    from.MShutterFast;
        to.AShutterFast =    from.AShutterFast;
        super.copy (from, to);
    }
}
