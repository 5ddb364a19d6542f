/*
 * Holds one camera unit's capture-adjust values: mode and trigger as character codes, integration,
 * frame rate and flags; clone uses super.clone.
 */
import java.io.Serializable;

class PIXCIDXXHitachKPF102State extends XCAPCaptureAdjustState implements Cloneable,
        Serializable 
{
	public int mode = 's', trigger = 'n';
	public double integration = 1.0, framerate = 60.0;
	public boolean setonce = false;
	public boolean triga = false, trigb = false;

	public Object clone()
	{
		try { return (PIXCIDXXHitachKPF102State)super.clone(); }
		catch (CloneNotSupportedException e) { throw new InternalError(); }
	}
}
