/*
 * Holds adjustable settings with defaults, bitpack 0 and linemode 115 among them; clone copies
 * through Object.clone, and each field declared here is a primitive.
 */
import java.io.Serializable;

class PIXCIDXXDalsaPiranha4State extends XCAPCaptureAdjustState implements
    Cloneable, Serializable{

    public double linerate=15.0;		// frames per seconds
    public double exposure=100.0;		// milliseconds
    public int  triginput=110;
    public int  vertinput=109;

    public int ydim=256;
    public int   bitpack=0;
    public int   linemode=115;

    public Object clone() {
	try {
	    return (PIXCIDXXDalsaPiranha4State) super.clone();
	} catch (CloneNotSupportedException e) {throw new InternalError();}
    }

}

/* eof */
