import java.io.Serializable;

// ====================================================================


/**
	PIXCI(R) DX2/SV2+/DX4 adapter XCLIB board's output camera's settings.
*/
class PIXCIDXXAdimecTMX6DHDState extends XCAPCaptureAdjustState implements Cloneable,Serializable {
	/**
	 * Mode and edge settings are character codes held in int fields, so they compare against
	 * literals such as 's' and 'n'.
	 */
	public int		trigmode = 's';			// single shot trigger mode
	public double	framerate = 16.000;		// trigger mode frame acquisition rate
	public double	exposure = 11.000;		// trigger mode exposure time
	public int		triginput = 'n';		// external trigger sense pulse edge
	public double	maxframerate = 500.000;	// maximum free-run mode frame acquisition rate
	public int		bitpack = 1;			// bit packing
	public double	pixclock = 64000000.000; // pixel clock, pixels/second

	public PIXCIDXXAdimecTMX6DHDState() {
		bayeralg = 27;
	}

	public Object clone() {
		try {
			return (PIXCIDXXAdimecTMX6DHDState) super.clone();
		} catch (CloneNotSupportedException e) {}
		// Reached only if super.clone throws, which cannot happen because this class implements
		// Cloneable.
		throw new InternalError();
	}
}
