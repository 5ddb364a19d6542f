/**
 * This class holds arrays of settings and structs for 16 channels.
 * This class is in PixciDxxFrameGrabber.  Gui use of this is in
 * PixciDxxMenus.
 */
class PIXCIDXXSVV403Parms extends MuiParms implements Cloneable  {
  /**
   * This array's element structs hold userValues for
   * 16 argsCommon (aka Adjust X menu
   */
  PIXCIDXXSVV403State [] adjstate = new PIXCIDXXSVV403State [16];
    /**
   * This array's element structs hold userValues for
   * 16 Settings ("Camera Control" menu/dialog
   */
  SiliconVideoV403State[] camstate = new SiliconVideoV403State[16];
/**
   * This array's element structs hold userValues for
   * 16 Settings ("I2C Control" menu/dialog)
   */
  SerialControlParms [] i2cparm = new SerialControlParms [16];

 /**
   * This array's element structs hold userValues for
   * 16 Settings ("Adjust->White Balance" menu/dialog
   */
  PIXCIDXXWhiteBalanceParms [] wbparm = new PIXCIDXXWhiteBalanceParms [16];

  /**
   * This array's element structs hold userValues for
   * 16 Settings ("Adjust->Automatic Gain Control" menu/dialog)
   */
  PIXCIDXXV403AGCParms [] agcparm = new PIXCIDXXV403AGCParms [16];

  // To read/write properties: "result = MuiParms.parmsListAndSave (keeper)"
  public static PIXCIDXXSVV403Parms keeper = new PIXCIDXXSVV403Parms ();
  static {
    // Read in any saved parms.
    MuiParms.parmsListAndLoad(keeper);
    // The loaded parms file contains shorter arrays: replace them
    if(keeper.adjstate.length<16||keeper.camstate.length<16||
       keeper.i2cparm.length<16||keeper.agcparm.length <16||
       keeper.wbparm.length<16) {
       // The fresh object is not loaded again, so one short array, agcparm included, makes every
       // saved value fall back to defaults. Its arrays have 16 slots, keeping indexes 0 to 15 in
       // bounds.
       keeper = new PIXCIDXXSVV403Parms();
    }
  } // static

  /**
   * Instance accessors over the static keeper, which every instance shares.
   */
  public Object getParmsSaveee () { return keeper; }
  /**
   * An object of another type fails here with ClassCastException.
   */
  public void   setParmsSaveee (Object x) {keeper = (PIXCIDXXSVV403Parms) x;}

} // PIXCIDXXSVV403Parms
