/*
 * Holds one unit's camera settings: trigger mode and input codes, integration, frame rate, minimum
 * frame time (0.5 ms) and camera clock (68e6). It can be cloned and serialized.
 */
import java.io.Serializable;

// Adjust panel state for the MV02 cameras.
class PIXCIDXXNacMV02State extends XCAPCaptureAdjustState  
	implements Cloneable, Serializable
{
public int trigmode= 115;
public int triginput= 110;
public double integration= 1;
public double framerate= 30.;
public double minframetime= .5e-3;

public double camclock= 68e6;

public Object clone()
{
    try { return super.clone(); }
    catch (CloneNotSupportedException exx)
	{ throw new InternalError(); }
}   // clone

}   // PIXCIDXXNacMV02State
