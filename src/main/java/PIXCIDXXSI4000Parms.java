/**
 * Keeps sixteen-slot arrays of per-index adjust, camera and serial settings in a single static
 * keeper. The static block passes the keeper to MuiParms.parmsListAndLoad and replaces it with
 * defaults if any array has fewer than 16 entries.
 */
class PIXCIDXXSI4000Parms extends MuiParms implements Cloneable {
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];

  PIXCIDXXSI4000State[] adjstate=new PIXCIDXXSI4000State[16];
  SiliconImaging4000State[] camstate=new SiliconImaging4000State[16];
  KxclibCamLinkSerialControlParms[] camlinkparm
    =new KxclibCamLinkSerialControlParms[16];

  /**
   * Returns the shared static keeper rather than this object.
   */
  public Object getParmsSaveee() {
    return keeper;
  }

  public void setParmsSaveee(Object newVal) {
    keeper=(PIXCIDXXSI4000Parms)newVal;
  }

 public static PIXCIDXXSI4000Parms keeper=
   new PIXCIDXXSI4000Parms();

  static {
    MuiParms.parmsListAndLoad(keeper);
    if (keeper.adjstate.length < 16 ||
        keeper.camstate.length < 16 ||
        keeper.camlinkparm.length < 16 ||
        keeper.rs232parm.length < 16 ||
        keeper.clserparm.length < 16) {
      keeper = new PIXCIDXXSI4000Parms();
    }
  }

}
