import java.io.Serializable;

// ====================================================================


/**
	PIXCI(R) DX2/SV2+/DX4 adapter XCLIB board's output camera's settings.
*/
class PIXCIDXXAlliedCMC4000State extends XCAPCaptureAdjustState implements Cloneable,Serializable {
	/**
	 * Mode and edge settings are character codes held in int fields.
	 */
	public int		trigmode = 's';			// single shot trigger mode
	public double	framerate = 0.000;		// trigger retrigger period
	public double	exposure = 20.000;		// trigger mode exposure time
	public double	maxframerate = 30.000;	// maximum free-run mode frame acquisition rate
	public int		triginput = 'n';		// external trigger sense pulse edge
	public double	camclock = 80000000.000;// camera clock

	public Object clone() {
		try {
			return (PIXCIDXXAlliedCMC4000State) super.clone();
		} catch (CloneNotSupportedException e) {}
		// Reached only if super.clone throws, which cannot happen because this class implements
		// Cloneable.
		throw new InternalError();
	}
}
