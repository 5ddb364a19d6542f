import java.io.Serializable;

/**
 * Mutable state for Hitachi kpf120.
 */
class PIXCIDXXHitachiKPF120State extends XCAPCaptureAdjustState
                                 implements Cloneable, Serializable {
    /**
     * Java deserialization does not run these initializers; fields missing from the stream come
     * back as 0 or false.
     */
    public int trigmode = 115;
    public int triginput = 110;
    public double integration = 1.0;
    public double framerate = 30.0;
    /**
     * Starts equal to framerate.
     */
    public double maxframerate = 30.0;
    public boolean setonce = false; // Camera MUST be initially set.

    /**
     * Register number of lines.
     */
    public int rnl = 1069;

    /** Horizontal period. */
    public double hperiod = 3.1075201988812927e-05;

    /** Pixci pixel update period. */
    public double pixcistep = 3.1075201988812927e-05;

    /**
     * Shallow copy; the fields declared here are all primitives.
     */
    public Object clone() {
        try {
            return (PIXCIDXXHitachiKPF120State) super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        } 
    }

}
