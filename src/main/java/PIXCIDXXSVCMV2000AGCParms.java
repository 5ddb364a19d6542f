/*
 * Holds the automatic gain control settings for one camera model: enabled loops as bits in
 * control, their order in priority, and min and max limits for exposure and gain. A private shared
 * keeper is read through getKeeperCopy and replaced through setKeeper.
 */
import java.io.Serializable;

class PIXCIDXXSVCMV2000AGCParms extends PIXCIDXXAGCParms implements Cloneable, Serializable {

	/* control word */
    public final static int GAIN = 0x01;	
    public final static int EXPOSURE = 0x02;	
	public	int control = GAIN|EXPOSURE;
                        /**
                         * Exposure in the low byte and gain in the next: (1<<8)|2 = 258.
                         */
                        public int priority = GAIN<<8|EXPOSURE;	/* controlling loop order */
                        public double minexp = 0.0;
                        public double maxexp = Float.MAX_VALUE;
                        public double mingain = 0.0;
                        public double maxgain = Float.MAX_VALUE;

	/**
	 * Leaves statistic and target at whatever PIXCIDXXAGCParms sets, unlike the other AGC classes
	 * here, which set 109 and 50.
	 */
	public PIXCIDXXSVCMV2000AGCParms() {
	}
	
	public void copy(PIXCIDXXSVCMV2000AGCParms s, PIXCIDXXSVCMV2000AGCParms d) {
	 super.copy(s, d);
	}

	/**
	 * Clone this object
	 * 
	 * @return this object cloned
	 */
	@Override
	public Object clone() {
	return (PIXCIDXXSVCMV2000AGCParms)super.clone();
	}
	
	// ===========================================================================
	//  saved parameters
	private static PIXCIDXXSVCMV2000AGCParms keeper = new PIXCIDXXSVCMV2000AGCParms();
	
	// load memorized state
	static {
		parmsListAndLoad(keeper);
	}

	// =========================================================================
	
	@Override
	public Object getParmsSaveee() { return (Object) keeper; }
	@Override
	public void setParmsSaveee(Object obj) { keeper = (PIXCIDXXSVCMV2000AGCParms)obj; }
	
	public static void setKeeper(PIXCIDXXSVCMV2000AGCParms newparms) {
		keeper = newparms;
	}

	/**
	 * Returns keeper.clone() rather than keeper itself; setKeeper is how a new object becomes
	 * keeper.
	 */
	public static PIXCIDXXAGCParms getKeeperCopy() {
		return (PIXCIDXXSVCMV2000AGCParms)keeper.clone();
	}
	

} // class PIXCIDXXSVCMV2000AGCParms
