/**
 * Carries public trigger, frame-rate, exposure and clock fields with fixed defaults; clone copies
 * via the superclass and turns CloneNotSupportedException into InternalError.
 */
class PIXCIDXXSonyXCLX700State extends XCAPCaptureAdjustState
 				   implements Cloneable, java.io.Serializable {
public int trigmode = 99;
public int triginput = 110;
public double framerate = 20.0;
public double maxframerate = 29.0;
public double exposure = 100.0;
public double camclock = 2.950e7;

public	Object clone() {
	try {
	return (PIXCIDXXSonyXCLX700State) super.clone();
	} catch(CloneNotSupportedException e) { throw new InternalError(); }
}

}
