/*
 * Holds the positions of the camera's internal switches as a CameraState, with each two-way switch
 * stored as a char code such as 'n' or 'c'. SentechSTC1500Switches fills it from the drawn
 * switches and shows it on them. equals and copy cover all eight switch fields and then hand over
 * to CameraState.
 */
import java.io.Serializable;

class SentechSTC1500Settings extends CameraState implements Serializable {

    // fields
    int speed = 'n';
    int triggerMode = 'c';
    int triggerType = 'p';
    int triggerPolarity = 'n';
    int videoMode = 'r';
    /**
     * frameMode is 1, 2 or 4, derived from DIP entries 5 and 6 by SentechSTC1500Switches.
     */
    int frameMode = 1;
    int scan = 'n';
    /**
     * Position of the shutter rotary switch, as handed over by com_shutter.
     */
    int shutter = 0;

    // methods
    public SentechSTC1500Settings() {
        super();
    }
    
    public boolean equals(CameraState state) {
        if (state instanceof SentechSTC1500Settings) {
            // Any other CameraState type, and null, compare unequal.
            return equals((SentechSTC1500Settings) state);
        }
        return false;
    }

    public boolean equals(SentechSTC1500Settings cstate) {
        return (speed == cstate.speed &&
                triggerMode == cstate.triggerMode &&
                triggerType == cstate.triggerType &&
                triggerPolarity == cstate.triggerPolarity &&
                videoMode == cstate.videoMode &&
                frameMode == cstate.frameMode &&
                scan == cstate.scan &&
                shutter == cstate.shutter &&
                super.equals(cstate));
    }

    public void copy (CameraState a, CameraState b) {
        // Both arguments must be SentechSTC1500Settings or an IllegalArgumentException is thrown;
        // the copy runs from a onto b.
        if (a instanceof SentechSTC1500Settings  &&  b instanceof SentechSTC1500Settings )
            copy((SentechSTC1500Settings)a, (SentechSTC1500Settings)b);
        else
            throw new IllegalArgumentException();
    }
    
    public void copy(SentechSTC1500Settings from, SentechSTC1500Settings onto) {

        onto.speed = from.speed;
        onto.triggerMode = from.triggerMode;
        onto.triggerType = from.triggerType;
        onto.triggerPolarity = from.triggerPolarity;
        onto.videoMode = from.videoMode;
        onto.frameMode = from.frameMode;
        onto.scan = from.scan;
        onto.shutter = from.shutter;

        // CameraState copy
        super.copy(from, onto);
    }
    
}
