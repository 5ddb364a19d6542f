/*
 * Serializable per-unit adjustment values whose fields are all primitive, so clone gives the panel
 * and the keeper independent copies.
 */
import java.io.Serializable;

class PIXCIDXXPulnixTM1000State
	extends XCAPCaptureAdjustState
	implements Cloneable, Serializable
{
	public int		trigmode		= 's';
	public double	framerate;
	public double	exposure;
	public int		triginput		= 'n';
	public double	maxframerate	= 15.;
	public double	camclock		= 20034000.;
	public int		videomode		= 'n';
	/**
	 * The default equals 1/maxlinerate; the panel recomputes it before each use.
	 */
	public double	pixcistep		= 6.349206349206349e-05;
	public double	maxlinerate		= 15750.;

	public Object clone()
	{
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
