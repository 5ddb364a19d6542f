import java.io.Serializable;

/**
 * Holds gain and offset control parameters used by the "Adjust" menu.
 * Also does defaultValues for properties used by the
 * Kx framegrabber API functions.
 */
class PIXCIDXXSVNOIP1SN025KAGOCParms extends PIXCIDXXGainOffsetParms implements Cloneable, Serializable {

  public PIXCIDXXSVNOIP1SN025KAGOCParms () {
    super ();
    // These are set after super(), so they replace whatever the base constructor put in these
    // inherited fields.
    extractBufferMode = 29;
    extractBufferN = 10;
  } // constructor

  //-----------------------------------------------------------------
  /** Copies values of parms from src to dst.
   * Only handles property values of the base class.
   */
  public void copy ( PIXCIDXXSVNOIP1SN025KAGOCParms src, PIXCIDXXSVNOIP1SN025KAGOCParms dst) {
    super.copy (src,dst);
  } // copy

  //-----------------------------------------------------------------
  /** Clones this PIXCIDXXSVNOIP1SN025KAGOCParms. */
  public Object clone () {
    return ( PIXCIDXXSVNOIP1SN025KAGOCParms) super.clone();
  } // clone


  // To read/write properties: "result = MuiParms.parmsListAndSave (keeper)"
  private static PIXCIDXXSVNOIP1SN025KAGOCParms keeper = new PIXCIDXXSVNOIP1SN025KAGOCParms ();
  static {
    // Read in any saved parms.
    MuiParms.parmsListAndLoad (keeper);
  } // static

  public Object getParmsSaveee () { return keeper; }
  /**
   * An object of another type fails here with ClassCastException.
   */
  public void   setParmsSaveee (Object x) {keeper = (PIXCIDXXSVNOIP1SN025KAGOCParms) x;}
  public static void setKeeper(PIXCIDXXSVNOIP1SN025KAGOCParms keeper) {
      PIXCIDXXSVNOIP1SN025KAGOCParms.keeper = keeper;
  }
  /**
   * Returns a clone rather than the shared keeper, typed as the base class.
   */
  public static PIXCIDXXGainOffsetParms getKeeperCopy () {
    return (PIXCIDXXSVNOIP1SN025KAGOCParms)keeper.clone();
  }


} // PIXCIDXXSVNOIP1SN025KAGOCParms
