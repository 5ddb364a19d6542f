/**
 * Persistent settings for the Dongbu CMOS panels, with one slot per unit ID from 0 to 15.
 */
class PIXCIDXXDongbuCMOSParms extends MuiParms implements Cloneable {

  PIXCIDXXDongbuCMOSState[]	adjstate = new PIXCIDXXDongbuCMOSState[16];
  DongbuCMOSState[]		camstate = new DongbuCMOSState[16];
  SerialControlParms[]		rs232parm= new SerialControlParms[16];
  /**
   * Default file read by the camera control until another file is loaded from the panel.
   */
  String			inifile = "dongbu_KAC1310.ini"; 

  /*			Global Instances							*/

  public static PIXCIDXXDongbuCMOSParms	keeper;
  static {
    keeper = new PIXCIDXXDongbuCMOSParms ();
    MuiParms.parmsListAndLoad (keeper);
    // a loaded instance with too few units is replaced by a fresh one
    if (keeper.adjstate.length < 16 ||
        keeper.camstate.length < 16 ||
        keeper.rs232parm.length < 16)
      keeper = new PIXCIDXXDongbuCMOSParms ();
  }

  /*			Virtual Services							*/

  public Object getParmsSaveee () {
    // Saving and loading go through the static keeper, not this instance.
    return keeper;
  }
  public void setParmsSaveee (Object savee) {
    keeper = (PIXCIDXXDongbuCMOSParms)savee;
  }
}
