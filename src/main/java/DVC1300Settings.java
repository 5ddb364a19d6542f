/*
 * Holds the part of the camera state set by switches (a mode number, an external flag and an
 * exposure value) on top of the shared CameraState fields. Its equality check and its field copy
 * each handle these three fields and then pass on to the superclass.
 */
import java.io.Serializable;

/**
    The part of the camera's state that is fully settable via switches.
 
    @see DVC1300State
 */

class DVC1300Settings extends CameraState implements Serializable {
    int mode = 0;
    boolean ext = false;
    int exposure = 0;

    public DVC1300Settings () {
        super();
    }

    /**
     * Any argument that is not a DVC1300Settings, including null, gives false without comparing
     * fields.
     */
    public boolean equals (CameraState state) {
        if (state instanceof DVC1300Settings) {
            return equals ((DVC1300Settings) state);
        } else {
            return false;
        }
    }

    public boolean equals (DVC1300Settings state) {
        if (this.mode != state.mode) {
            return false;
        }
        if (this.ext != state.ext) {
            return false;
        }
        if (this.exposure != state.exposure) {
            return false;
        }
        return super.equals(state);
    }

    /**
     * Throws IllegalArgumentException unless both arguments are DVC1300Settings.
     */
    public void copy (CameraState lvalue, CameraState rvalue) {
        if ((lvalue instanceof DVC1300Settings) && (rvalue instanceof DVC1300Settings)) {
            this.copy ((DVC1300Settings) lvalue, (DVC1300Settings) rvalue);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Values flow from lvalue into rvalue, and the receiver itself is not touched unless it is
     * passed as one of them.
     */
    public void copy (DVC1300Settings lvalue, DVC1300Settings rvalue) {
        rvalue.mode = lvalue.mode;
        rvalue.ext = lvalue.ext;
        rvalue.exposure = lvalue.exposure;
        super.copy(lvalue, rvalue);
    }
}
