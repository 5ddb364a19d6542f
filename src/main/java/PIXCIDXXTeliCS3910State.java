import java.io.Serializable;

/**
This class encapsulates the state of the extended Teli "adjust"
dialog. This class is a small extension to XCAPCaptureAdjustState
adding integration and triggering.
*/

class PIXCIDXXTeliCS3910State extends XCAPCaptureAdjustState implements Cloneable, Serializable {

	public int trigmode = 's';
	public int triginput = 'n';
	public double integration = 1.0; // secs
	public double minintegration = 1.0; // secs
	public double maxintegration = 1.0; // secs
	public double framerate = 12.0;
	public boolean setonce = false;
	public double hperiod = 80e-6; // secs
	public double pixcistep = 80e-6; // secs
	public int rnl = 512+10;

public Object clone()
	{
	// Cloneable is implemented, so Object.clone cannot throw here. The copy is shallow, which
	// suffices for the primitive fields declared in this class.
	try { return (PIXCIDXXTeliCS3910State)super.clone(); } catch (CloneNotSupportedException excp) { throw
	      new InternalError(); }
	}
}
