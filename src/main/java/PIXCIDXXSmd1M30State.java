/*
 * Holds the SMD1M30 trigger, rate and exposure defaults in cloneable, serializable form; triginput
 * 110 is 'n'.
 */
import java.io.Serializable;

class PIXCIDXXSmd1M30State extends XCAPCaptureAdjustState implements Cloneable, Serializable
{
public int trigmode = 'c';
public double framerate = 15;
public double exposure  = 1.0;
public int triginput = 110;
public double camclock = 4e7;
public double fval = 0.031271;
public double shift = 0.002062;
public double fr = 30.0;

public int hoffsetoffset;

public	PIXCIDXXSmd1M30State() {
		bayeralg = 27;
}

@Override
public	Object clone() {
	try {
		// Field-by-field copy through Object.clone.
		return (PIXCIDXXSmd1M30State) super.clone();
	} catch (CloneNotSupportedException e) {
		throw new InternalError();		// should never happen
	}
}
}
