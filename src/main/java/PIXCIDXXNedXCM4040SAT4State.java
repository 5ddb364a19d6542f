/*
 * Holds one unit's adjust-panel settings: trt, camera clock (30e6), line rate, exposure, trigger
 * and V drive codes, bit packing and image height. It can be cloned and serialized.
 */
import java.io.Serializable;

// Adjust panel state for the XCM4040SAT4 cameras.
class PIXCIDXXNedXCM4040SAT4State extends XCAPCaptureAdjustState  
	implements Cloneable, Serializable
{

public double trt= 0.0;
public double camclock= 30e6;
public double linerate= 15.;
public double exposure= 100.0;

public int triginput= 110;
public int vertinput= 109;

public int bitpack= 0;
public int ydim= 256;

public Object clone()
{
    try { return super.clone(); }
    catch (CloneNotSupportedException exx)
    { throw new InternalError(); }
}   // clone

}   // PIXCIDXXNedXCM4040SAT4State
