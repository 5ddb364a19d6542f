import java.io.Serializable;

/**
 * AGC parameters for the V403 camera. A single static keeper holds the current settings; panels
 * work on clones of it.
 */
class PIXCIDXXV403AGCParms
    extends PIXCIDXXAGCParms
    implements Cloneable, Serializable
{
	/**
	 * Bit values used both in control and as the byte codes in priority.
	 */
	public final static int GAIN = 0x01;

	public final static int EXPOSURE = 0x02;

	public final static int PIXELCLK = 0x08;

	/** Which camera parameter, is (are) controlled by AGC */
	public int control = GAIN | EXPOSURE;

	/** Whether the Gain or the Exposure is to be adjusted  first which is 
		determined by comparison to the Target brightness level. This is an 
		array with one byte for each paramter. The earliest parameter comes first. */
	public int priority = EXPOSURE | (PIXELCLK << 8) | (GAIN << 16);

	/** Minimum of range of exposure for AGC */
	public double minexp;

	/** Maximum of range of exposure for AGC */
	public double maxexp;

	/** Minimum of range of gain for AGC */
	public double mingain;

	/** Maximum of range of gain for AGC */
	public double maxgain;

	/** Minimum of range of pixel clock frequency for AGC */
	public double minclk;

	/** Maximum of range of pixel clock frequency for AGC */
	public double maxclk;

	/**
	 * Defaults: minimum gain 6 and clock 25.0 to 70.0. Exposure and maximum gain are effectively
	 * unbounded, so only the camera limits apply to them.
	 */
	public PIXCIDXXV403AGCParms() {
		super();
		statistic = 109;
		target = 50;
		minexp = 0;
		mingain = 6;
		maxexp = Float.MAX_VALUE;
		maxgain = Float.MAX_VALUE;
		minclk = 25.0;
		maxclk = 70.0;
	}

	public void copy (PIXCIDXXV403AGCParms parmsa,PIXCIDXXV403AGCParms parmsb) {
		super.copy(parmsa,parmsb);
	}

	@Override
	public Object clone() {
		return (PIXCIDXXV403AGCParms) super.clone();
	}

	/**
	 * The keeper is registered and loaded once, at class initialization.
	 */
	private static PIXCIDXXV403AGCParms keeper = new PIXCIDXXV403AGCParms();
	static { MuiParms.parmsListAndLoad (keeper); }
	@Override
	public Object getParmsSaveee() { return keeper; }
	@Override
	public void setParmsSaveee (Object parm) { keeper = (PIXCIDXXV403AGCParms) parm; }

	static public void setKeeper (PIXCIDXXV403AGCParms toKeep) { keeper = toKeep; }
	/**
	 * Returns a clone, so a panel's edits do not touch the keeper until setKeeper is called.
	 */
	static public PIXCIDXXAGCParms getKeeperCopy () { return (PIXCIDXXV403AGCParms) keeper.clone(); }

}
