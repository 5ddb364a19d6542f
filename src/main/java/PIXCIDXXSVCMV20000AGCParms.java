/*
 * Holds the automatic gain control settings for one camera model: enabled loops as bits in
 * control, their order in priority, and min and max limits for exposure, gain and ADC gain. A
 * private shared keeper is read through getKeeperCopy and replaced through setKeeper.
 */
import java.io.Serializable;

class PIXCIDXXSVCMV20000AGCParms extends PIXCIDXXAGCParms implements Cloneable, Serializable {

	/**
	 * These are flags for control and priority. control defaults to 1|2 = 3, so ADC gain is ranked
	 * in priority but starts disabled.
	 */
	public final static int GAIN = 0x01;
	public final static int EXPOSURE = 0x02;
	public final static int ADCGAIN = 0x04;
	public	int control = GAIN|EXPOSURE;
    /**
     * Exposure in the low byte, ADC gain in the next and gain in the third: 0x010402 = 66562.
     */
    public			int priority = (GAIN<<16|ADCGAIN<<8)|EXPOSURE;	/* controlling loop order */
	/**
	 * Limits start open, from 0 to Float.MAX_VALUE widened to double (about 3.4e38), so no bound
	 * applies until one is set.
	 */
	public			double minexp = 0.0;
	public			double maxexp = Float.MAX_VALUE;
	public			double mingain = 0.0;
	public			double maxgain = Float.MAX_VALUE;
	public			double minadcgain = 0.0;
	public			double maxadcgain = Float.MAX_VALUE;
	
	public PIXCIDXXSVCMV20000AGCParms() {
		statistic = 109;
		target = 50;
	}
	
	public void copy(PIXCIDXXSVCMV20000AGCParms s, PIXCIDXXSVCMV20000AGCParms d) {
		 super.copy(s, d);
	}

	@Override
	public Object clone() {
		return (PIXCIDXXSVCMV20000AGCParms)super.clone();
	}
	
	// ===========================================================================
	//  saved parameters
	private static PIXCIDXXSVCMV20000AGCParms keeper = new PIXCIDXXSVCMV20000AGCParms();
	
	// load memorized state
	static {
		parmsListAndLoad(keeper);
	}

	// =========================================================================
	
	@Override
	public Object getParmsSaveee() { return (Object) keeper; }
	@Override
	public void setParmsSaveee(Object obj) { keeper = (PIXCIDXXSVCMV20000AGCParms)obj; }
	
	public static void setKeeper(PIXCIDXXSVCMV20000AGCParms newparms) {
		keeper = newparms;
	}

	public static PIXCIDXXAGCParms getKeeperCopy() {
		return (PIXCIDXXSVCMV20000AGCParms)keeper.clone();
	}
	
} // class PIXCIDXXSVCMV20000AGCParms
