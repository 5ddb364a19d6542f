import java.awt.Color;

/**
 * Particle tracking settings. One shared keeper holds the current defaults, and callers work on
 * clones of it.
 */
class AnalyzeParticleTrackParms extends MuiParms implements Cloneable {
	///Action Parms
		public int algorithm = 112;// (P)artical 153 (S)inglePixel
		public int livemode = 0;// (N)ever (A)lways (I)fchanged
		int runop;
	///Particle Tracking
//Partical
		public double maxVectorMag		= 80;
		public double minVectorMag		= 40;
		public double expVectorMag		= 50;
		public int maxArea			= 1000;
		public int minArea			=    1;
		public int maxAreaDiff		= 1000;
		//Partial Tracks
		public int partialTrack		=   0;// (!=0)allow tracks extending thru occulded images
		public int partialMinTrack	=   3;// (!=0)min tracks len on subseq-noninterpolated-testing
		public int partialMaxTrack	=  10;// (!=0)max non-interpolated track len
		public int partialTimeShift	=   0;// (!=0)used skewed timeshift criteria in calculating motion in time
//Advanced
		public int maxdeltaVmode		=   0;// (a)uto (f)ixed (p)ercent
		public double maxdeltaVfixed	=  10;// (f)ixed
		public double maxdeltaVpercent	=  10;// % change allowed in w velocity
		public int maxdeltaAreamode		=   0;// (a)uto (f)ixed (p)ercent
		public int maxdeltaAreafixed	= 100;// (f)ixed
		public double maxdeltaAreapercent	=  10;// % change allowed in w area
		public int adaptdeltaV		=   0;// adjust Vmag tolerance to worst case
		public int adaptdeltaArea	=   0;// adjust partical area tolerance to worst case
		///Tracking Analysis Criteria
//Fuzzy
		Jpxipparticleflow2 flow2 = new Jpxipparticleflow2();
		public int use_fuzzy_areadifmidscale  = 1;
		public int use_fuzzy_magmidscale      = 1;
		public int use_fuzzy_magdifmidscale   = 1;
		public int use_fuzzy_sepmidscale      = 1;
		public int use_fuzzy_deltamidscale    = 1;
		public int use_fuzzy_regionsize       = 1;
		public int use_fuzzy_minconfidence    = 1;
	///Output
//Options
		public int showtrack				= 1;
		public int showtracks				= 1;
		public int verbose					= 0;
		public int listmode					= 99;
		public int ticklen = 10;
//Report
		public int reportTitles				= 1;
		public int reportOrient = 114;
		//Image Overlay
		Color atrbtrack = Color.green;
		Color atrbtracks = Color.blue.darker();
		public int reportH				= 1;
		public int reportV				= 1;
		public int reportDeltaH			= 1;
		public int reportDeltaV			= 1;
		public int reportVectMagnitude	= 1;
		public int reportVectAngle		= 1;

	/**
	 * The copy gets its own Color objects and its own flow2, so changing a clone's fuzzy settings
	 * or overlay colours leaves the keeper untouched.
	 */
	public Object clone() {
		AnalyzeParticleTrackParms o = (AnalyzeParticleTrackParms)super.clone();
		o.atrbtrack = new Color(atrbtrack.getRGB());
		o.atrbtracks = new Color(atrbtracks.getRGB());
		o.flow2 = (Jpxipparticleflow2) flow2.clone();
		return o;
	}
		
	private static AnalyzeParticleTrackParms keeper;
	AnalyzeParticleTrackParms() { }
	static {
		keeper = new AnalyzeParticleTrackParms();
		// These fuzzy values are set on the keeper's flow2 before parmsListAndLoad sees the
		// keeper. A plain new instance does not get them.
		keeper.flow2.fuzzy_magmidscale = 50;
		keeper.flow2.fuzzy_deltamidscale = 10;
		keeper.flow2.fuzzy_magdifmidscale = 35;
		keeper.flow2.fuzzy_sepmidscale = 35;
		keeper.flow2.fuzzy_areadifmidscale = 20;
		keeper.flow2.fuzzy_regionsize = 200;
		keeper.flow2.fuzzy_minconf = 0.3;
		parmsListAndLoad(keeper);
	}
	public Object getParmsSaveee() { return keeper; }
	public void setParmsSaveee(Object o) { keeper = (AnalyzeParticleTrackParms) o; }
	/**
	 * Stores the reference without copying, so later edits to o also change the keeper.
	 */
	public static void setKeeper(AnalyzeParticleTrackParms o) { keeper = o; }
	/**
	 * Returns a clone so callers can change it freely. The keeper changes only through setKeeper
	 * or setParmsSaveee.
	 */
	public static AnalyzeParticleTrackParms getKeeperCopy() { return (AnalyzeParticleTrackParms) keeper.clone(); }
}
