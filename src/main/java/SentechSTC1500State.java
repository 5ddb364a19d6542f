/*
 * Holds the camera values that the serial control sends and reads back, on top of the shared
 * CameraState fields. Among its own fields, only firmware and ctrl take part in equals and copy.
 * The control panel also reads and writes ctrl and shutter directly.
 */
import java.io.Serializable;

class SentechSTC1500State extends CameraState implements Serializable {

    // commanded and expected state
    public int     firmware     = 0;
    /**
     * Control source as a char code: 's' for serial and 'd' for DIP switches, as offered by the
     * control panel's dox_ctrl.
     */
    public int     ctrl         = 's';
    public int     scanmode     = 'n';
    /**
     * Exposure value that camUploadState maps to the command 191 register value.
     */
    public double  shutter      = 1.0;
    public int     gainmode     = 0;
    public int     gain         = 0;
    public int     brightness   = 0;
    public int     agctarget    = 0;
    public int     agcthreshold = 1;
    public int     agctolerance = 0;
    public int     agcmaxgain   = 0;
    public int     checksum     = 1;
    
    // methods
    public boolean equals(CameraState state) {
        if (state instanceof SentechSTC1500State)
            return equals((SentechSTC1500State) state);
        return false;
    }

    public boolean equals(SentechSTC1500State cstate) {
        return (this.ctrl == cstate.ctrl &&
               this.firmware == cstate.firmware
               && super.equals(cstate));
    }
    
    public Object clone() {
        return (SentechSTC1500State) super.clone();
    }
    
    public void copy (CameraState a, CameraState b) {
        // Mixed types raise an IllegalArgumentException; copying runs from a onto b.
        if (a instanceof SentechSTC1500State  &&  b instanceof SentechSTC1500State)
            copy((SentechSTC1500State)a, (SentechSTC1500State)b);
        else
            throw new IllegalArgumentException();
    }
    
    public void copy(SentechSTC1500State from, SentechSTC1500State onto) {
        // SentechSTC1500 copy
        onto.firmware     = from.firmware;
        onto.ctrl         = from.ctrl;
        
        // CameraState copy
        super.copy(from, onto);
    }
}
