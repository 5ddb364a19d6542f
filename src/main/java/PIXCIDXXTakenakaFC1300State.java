/*
 * Holds one unit's adjustment settings: trigger mode and input as character codes, integration
 * time, frame rate and its limits, line frequency, row count and rnl.
 */
import java.io.Serializable;

class PIXCIDXXTakenakaFC1300State extends XCAPCaptureAdjustState
                    implements Cloneable, Serializable {

public int trigmode = 's';
public int triginput = 'n';
public double integration = 1.0, framerate = 60.0;
public double frameratemin = 0.0, frameratemax = 12.0;
public double linefreq = 12400.0;
public int yDim = 1024;
public int rnl = 1044;

public Object clone() {
    try {
	return super.clone();
    	} catch(CloneNotSupportedException xx) {
    	throw new InternalError();
    	}
	}
}
