/*
 * Holds the automatic gain control settings for one camera model: which loops are enabled, as bits
 * in control, and limits for exposure, gain, digital gain and pixel clock. A private shared keeper
 * is read through getKeeperCopy and replaced through setKeeper.
 */
import java.io.Serializable;

class PIXCIDXXSV9P001AGCParms extends PIXCIDXXAGCParms implements Cloneable, Serializable
{
	/**
	 * These are bit flags for control. The default control value is 1|2|4 = 7, so the pixel clock
	 * bit starts off.
	 */
	public static int GAIN = 1;
	public static int EXPOSURE = 2;
	public static int DIGITALGAIN = 4;
	public static int PIXELCLK = 8;
										/* control word */
	public int control = GAIN|EXPOSURE|DIGITALGAIN;
	public double minexp = 0.0;
	public double maxexp = Float.MAX_VALUE;
	public double mingain = 0.0;
	public double maxgain = Float.MAX_VALUE;
	public double mindigitalgain = 0.0;
	public double maxdigitalgain = Float.MAX_VALUE;
	/**
	 * Pixel clock limits default to 25 to 70, unlike the other limits, which start open from 0 to
	 * Float.MAX_VALUE.
	 */
	public double minclk = 25;
	public double maxclk = 70;
		
	public PIXCIDXXSV9P001AGCParms() {
		statistic = 109;
		target = 50;
	}
	
	public void copy(PIXCIDXXSV9P001AGCParms s,PIXCIDXXSV9P001AGCParms d) {
		 super.copy(s, d);
	}
	
	public Object clone() {
		return (PIXCIDXXSV9P001AGCParms)super.clone();
	}
	
	// =========================================================================
    //  saved parameters
	private static PIXCIDXXSV9P001AGCParms keeper = new PIXCIDXXSV9P001AGCParms();
	
	// load memorized state
		static {
			parmsListAndLoad(keeper);
		}
		@Override
		public Object getParmsSaveee() { return keeper; }
		
		@Override
		public void setParmsSaveee(Object parms) { keeper = (PIXCIDXXSV9P001AGCParms)parms; }
		
		public static void setKeeper(PIXCIDXXSV9P001AGCParms newKeeper) {
	    	keeper = newKeeper;
	    }

	    public static PIXCIDXXAGCParms getKeeperCopy() {
	        return (PIXCIDXXSV9P001AGCParms)keeper.clone();
	    }
	// =========================================================================
		
	
} // class PIXCIDXXSV9P001AGCParms
