import java.io.Serializable;

class PIXCIDXXHitachiKPF200SCLState extends XCAPCaptureAdjustState
                                 implements
                                     Cloneable, Serializable {
    /**
     * Restoring by Java deserialization skips these initializers; fields absent from the stream
     * read as 0 or false.
     */
    public int trigmode = 115;
    public int triginput = 110;

    /** Actual camera exposure in ms. */
    public double integration = 1.0;

    /** Actual camera frame rate in Hz. */
    public double framerate = 30.0;
    /**
     * framerate, maxframerate and nominalframerate all start at 30.0; nothing in this class keeps
     * them in step.
     */
    public double maxframerate = 30.0;
    public double nominalframerate = 30.0;
    public boolean setonce = false; // Camera MUST be initially set.

    /**
     * Register number of lines.
     */
    public int rnl = 1069;

    /** Horizontal period. */
    public double hperiod = 3.1075201988812927e-05;

    /** Pixci pixel update period. */
    public double pixcistep = 3.1075201988812927e-05;

    public Object clone() {
        try {
            return (PIXCIDXXHitachiKPF200SCLState) super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        } 
    }

}
