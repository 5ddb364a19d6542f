/*
 * Holds one unit's settings for the adjust panel: camclock in MHz, the line rate and its ceiling,
 * exposure in µs, trigger and V drive codes, and image height. It can be cloned and serialized.
 */
import java.io.Serializable;

// Adjust panel state for the MKS7450 cameras.
class PIXCIDXXMitsubishiMKS7450State extends XCAPCaptureAdjustState  
	implements Cloneable, Serializable
{

public int pixperchanel= 2048;
public double camclock= 40;
public double maxcamclock= 40;
public double linerate= 5000;
public double maxlinerate= 5000;

public double exposure= 100;

public int triginput= 110;
public int vertinput= 109;
public int expcontrol= 100;

public int ydim= 256;
public int rnl= 7664;

public Object clone()
{
    try { return super.clone(); }
    catch (CloneNotSupportedException exx)
    { throw new InternalError(); }
}   // clone

}   // PIXCIDXXMitsubishiMKS7450State
