/*
 * Holds automatic gain control settings for one camera model, adding only exposure bounds to what
 * PIXCIDXXAGCParms carries. A private shared keeper is read through getKeeperCopy and replaced
 * through setKeeper.
 */
import java.io.Serializable;

class PIXCIDXXSVLupa300AGCParms extends PIXCIDXXAGCParms implements Cloneable, Serializable {

	public double minexp = 0.0;
	public double maxexp = Float.MAX_VALUE;
    
	/**
	 * keeper is built by this constructor, so its statistic and target start at 109 and 50 unless
	 * parmsListAndLoad or setKeeper changes them.
	 */
	public PIXCIDXXSVLupa300AGCParms() {
		statistic = 109;
		target = 50;
	}

	public void copy(PIXCIDXXSVLupa300AGCParms s, PIXCIDXXSVLupa300AGCParms d) {
		super.copy(s, d);
	}
	
	/**
	 * Clone this object
	 * 
	 * @return this object cloned
	 */
	@Override
	public Object clone() {
		return (PIXCIDXXSVLupa300AGCParms)super.clone();
	}

	// ===========================================================================
	//  saved parameters
	private static PIXCIDXXSVLupa300AGCParms keeper = new PIXCIDXXSVLupa300AGCParms();

	// load memorized state
	static {
		parmsListAndLoad(keeper);
	}

	// =========================================================================

	@Override
	public Object getParmsSaveee() { return (Object) keeper; }
	@Override
	public void setParmsSaveee(Object obj) { keeper = (PIXCIDXXSVLupa300AGCParms)obj; }
	
	public static void setKeeper(PIXCIDXXSVLupa300AGCParms newparms) {
		keeper = newparms;
	}

	public static PIXCIDXXAGCParms getKeeperCopy() {
		return (PIXCIDXXSVLupa300AGCParms)keeper.clone();
	}

} // class PIXCIDXXSVLupa300AGCParms
