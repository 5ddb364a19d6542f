import java.io.Serializable;

/**
 * Holds automatic gain parameters used by the "Adjust" menu.
 * Also does defaultValues for properties used by the
 * Kx framegrabber API functions.
 *
 * <P>CONTROL is a bit mask of GAIN, EXPOSURE and DIGGAIN selecting
 * which properties the AGC algorithm may adjust.
 *
 * <P>PRIORITY is a number used to decide which AGC, if more than one,
 * gets to control an overlapping ROI.
 *
 * <P>MINEXP and MAXEXP are the smallest and largest exposure
 * settings that the AGC algorithm may set when exposure is
 * being controlled.
 *
 * <P>MINDIGGAIN, MAXDIGGAIN, MINGAIN and MAXGAIN are the minimum and
 * maximum digital and analog gain settings that the AGC algorithm
 * may set while controlling digital and analog gain.
 */
class PIXCIDXXSVNOIP1SN025KAAGCParms extends PIXCIDXXAGCParms implements Cloneable,Serializable {

  /** CONTROL for gain: */
  public static final int GAIN    = 1;
  /** CONTROL for exposure: */
  public static final int EXPOSURE= 2;
  /** CONTROL for digital gain: */
  public static final int DIGGAIN = 4;

  /** Select both exposure + digital gain */
  public int control = EXPOSURE | DIGGAIN;

  /** Priority used when AGC regions overlap. */
  public int priority = EXPOSURE | DIGGAIN << 8 | GAIN << 16;

  /** Exposure range (doubles) */
  public double minexp = 0.000000D;
  /** Exposure range (doubles) */
  public double maxexp = Float.MAX_VALUE;

  /** Analog gain range (doubles) */
  public double mingain = 0.00D;
  /** Analog gain range (doubles) */
  public double maxgain = Float.MAX_VALUE;

  /** Digital gain range (doubles) */
  public double mindiggain = 0.00D;
  /** Digital gain range (doubles) */
  public double maxdiggain = Float.MAX_VALUE;


  //-----------------------------------------------------------------
  /** Constructor.
   */
  public PIXCIDXXSVNOIP1SN025KAAGCParms () {
    // Base defaults are set first, so the two assignments below replace the base values of target
    // and statistic.
    super();
    target = 50;
    // Bits 6, 5, 3, 2 and 0 are set, which gives 64+32+8+4+1 = 109.
    statistic = 1<<6 | 1<<5 | 1<<3 | 1<<2 | 1;
  } // constructor

  //-----------------------------------------------------------------
  /** Copies values of parms from src to dst.
   * Only handles property values of the base class.
   */
  public void copy (
    PIXCIDXXSVNOIP1SN025KAAGCParms src, PIXCIDXXSVNOIP1SN025KAAGCParms dst) {
    // Nothing declared in this class is passed on, so dst keeps its own control, priority and
    // min/max ranges.
    super.copy (src,dst);
  } // copy

  //-----------------------------------------------------------------
  /** Clones this PIXCIDXXSVNOIP1SN025KAAGCParms. */
  public Object clone () {
    return (PIXCIDXXSVNOIP1SN025KAAGCParms) super.clone();
  } // clone


  // To read/write properties: "result = MuiParms.parmsListAndSave (keeper)"
  private static PIXCIDXXSVNOIP1SN025KAAGCParms keeper = new PIXCIDXXSVNOIP1SN025KAAGCParms ();
  static {
    // Read in any saved parms.
    MuiParms.parmsListAndLoad (keeper);
  } // static

  /**
   * These instance methods reach the one static keeper, so every instance reads and replaces the
   * same shared object.
   */
  public Object getParmsSaveee () { return keeper; }
  /**
   * An object of another type fails here with ClassCastException.
   */
  public void   setParmsSaveee (Object x) {keeper = (PIXCIDXXSVNOIP1SN025KAAGCParms) x;}
  public static void setKeeper(PIXCIDXXSVNOIP1SN025KAAGCParms keeper) {
      PIXCIDXXSVNOIP1SN025KAAGCParms.keeper = keeper;
  }
  /**
   * Hands out a clone, so the caller gets its own object rather than the shared keeper.
   */
  public static PIXCIDXXAGCParms getKeeperCopy () {
    return (PIXCIDXXSVNOIP1SN025KAAGCParms)keeper.clone();
  }


} // PIXCIDXXSVNOIP1SN025KAAGCParms
