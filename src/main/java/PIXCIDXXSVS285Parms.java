/**
 * This class holds arrays of settings and structs for 16 channels.
 */
class PIXCIDXXSVS285Parms extends MuiParms implements Cloneable {
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];
  /**
   * This array's element structs hold userValues for
   * 16 argsCommon (aka Adjust X menu)
   */
  PIXCIDXXSVS285State [] adjstate = new PIXCIDXXSVS285State [16];

  /**
   * This array's element structs hold userValues for
   * 16 Settings ("Camera Control" menu/dialog).
   */
  SVS285State [] camstate = new SVS285State [16];

  /**
   * This array's element structs hold userValues for
   * 16 Settings ("Camera Link Serial Control" menu/dialog)
   */
  KxclibCamLinkSerialControlParms [] camlinkparm =
    new KxclibCamLinkSerialControlParms [16];

  /**
   * This array's element structs hold userValues for
   * 16 Settings ("Adjust->White Balance" menu/dialog)
   */
  PIXCIDXXWhiteBalanceParms [] wbparm = new PIXCIDXXWhiteBalanceParms [16];

  // To read/write properties: "result = MuiParms.parmsListAndSave (keeper)"
  public static PIXCIDXXSVS285Parms keeper = new PIXCIDXXSVS285Parms ();
  static {
    // Read in any saved parms.
    MuiParms.parmsListAndLoad (keeper);
    // The loaded parms file contains shorter arrays: replace them
    if(keeper.adjstate.length<16||keeper.camstate.length<16||
       keeper.wbparm.length<16||keeper.camlinkparm.length <16||
       keeper.rs232parm.length<16||keeper.clserparm.length<16) {
       // The fresh object is not loaded again, so one short array makes every saved value fall
       // back to defaults. Its arrays have 16 slots, keeping channel indexes 0 to 15 in bounds.
       keeper = new PIXCIDXXSVS285Parms();
    }
  } // static

  /**
   * Instance accessors over the static keeper, which every instance shares.
   */
  public Object getParmsSaveee () { return keeper; }
  /**
   * An object of another type fails here with ClassCastException.
   */
  public void   setParmsSaveee (Object x) {keeper = (PIXCIDXXSVS285Parms) x;}

} // PIXCIDXXSVS285Parms
