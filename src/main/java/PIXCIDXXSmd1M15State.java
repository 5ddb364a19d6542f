/*
 * Holds the SMD1M15 trigger, rate and exposure settings in cloneable, serializable form. triginput
 * 110 is 'n', no trigger.
 */
import java.io.Serializable;

class PIXCIDXXSmd1M15State extends XCAPCaptureAdjustState implements Cloneable, Serializable
{
public int trigmode = 'c';
public double framerate = 15;
public double frametime = 1.0 / 15.0;
public double exposure  = 1.0;
public int triginput = 110;
public double camclock = 2e7;
public double fval = 0.016;
public double shift = 0.002062;
public double maxfr = 30;

@Override
public	Object clone() {
	try {
		// Object.clone copies every field declared here, all primitives.
		return (PIXCIDXXSmd1M15State) super.clone();
	} catch (CloneNotSupportedException e) {
		throw new InternalError();		// should never happen
	}
}
}
