import java.io.Serializable;

/**
*** Public/serializable state subclass.
**/

class PIXCIDXXPulnixTMC1000State extends XCAPCaptureAdjustState implements Cloneable, Serializable
{
	public int trigmode, triginput;
	public int videomode;
	public double framerate;
	public double exposure;
	public double maxframerate; /* Maximum frame rate of camera. */
	public double camclock; /* Master clock frequency of camera. */
	public double pixcistep; /* Duration in seconds of one timing unit. */
	public double maxlinerate; /* Maximum line rate of camera. */

	/**
	 * Defaults match submodel 1549 (15 Hz, pixcistep 1/15750 s); exposure is kept in ms and
	 * framerate in Hz.
	 */
	public PIXCIDXXPulnixTMC1000State ()
	{
		trigmode = 's';
		triginput = 'n';
		videomode = 'n';
		maxframerate = 15.;
		camclock = 20.034e6;
		pixcistep = 6.3492063492063492063492063492063e-5;
		maxlinerate = 15750.;
	}

	public Object clone ()
	{
		// Fields declared here are primitives, so super.clone copies them fully.
		try { return (PIXCIDXXPulnixTMC1000State) super.clone (); }
		catch (CloneNotSupportedException ce)
		{ throw new InternalError (); }
	}
}
