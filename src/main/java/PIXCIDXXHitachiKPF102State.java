/*
 * Per-unit trigger, integration and frame rate settings that can be copied with clone and stored
 * by Java serialization.
 */
import java.io.Serializable;

class PIXCIDXXHitachiKPF102State extends XCAPCaptureAdjustState
                                 implements
                                     Cloneable, Serializable {
    public int trigmode = 115;
    public int triginput = 110;
    public double integration = 1.0;
    public double framerate = 60.0;
    public boolean setonce = false;
    public boolean triga = false;
    public boolean trigb = false;

    /**
     * Copies field by field through super.clone; the fields declared here are all primitives, so
     * the copy holds independent values.
     */
    public Object clone() {
        try {
            return (PIXCIDXXHitachiKPF102State) super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        } 
    }

}
