import java.io.Serializable;

/**
<I>PIXCIDXXBaumerSXC10State</I> holds scratch state
information for the Baumer SXC10 camera adjustment panel.
*/

class PIXCIDXXBaumerSXC10State extends XCAPCaptureAdjustState
    implements Cloneable, Serializable {
/**
The trigger mode: 's' for single shot, 'c' for continuous.
*/
public int trigmode = 's';
/**
The frame rate.
*/
public double framerate;
/**
The exposure.
*/
public double exposure;

/**
The trigger input: 'n' for none, '+' for rising edge, '-' for falling edge.
*/
public int triginput = 'n';

public double maxframerate = 30.0;

public int bitpack = 0;

public double camclock = 80000000.0;

/**
 * Copies from this PIXCIDXXBaumerSXC10State
 * to another PIXCIDXXBaumerSXC10State.
 */

public Object clone() {
// All fields declared here are primitives, so the shallow copy from super.clone() leaves them
// independent of this state.
try { return (PIXCIDXXBaumerSXC10State)super.clone(); }
catch (CloneNotSupportedException e)
    {  throw new InternalError(); }
}

}
