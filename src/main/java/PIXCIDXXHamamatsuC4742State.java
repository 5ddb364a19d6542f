/*
 * Holds the trigger mode setting, 'c' by default, and clones itself so saved and working copies
 * stay apart.
 */
import java.io.Serializable;

class PIXCIDXXHamamatsuC4742State extends XCAPCaptureAdjustState
                    implements Cloneable, Serializable
{
	// Trigger Mode of operation
    public int trigmode = 'c';


// --------------------------------------------------------------------

    @Override
    public Object clone() {
        // The Object clone copies fields one by one, so the int trigmode is not shared between
        // copies.
        try { return (PIXCIDXXHamamatsuC4742State) super.clone(); }
		    catch (CloneNotSupportedException cne) { throw new InternalError(); }
    }
}
