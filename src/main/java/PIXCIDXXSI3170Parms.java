/**
 * Holds sixteen-slot arrays of per-index adjust, camera, serial, white-balance and AGC settings.
 * One shared static keeper instance is handed to MuiParms.parmsListAndLoad by the static block and
 * then checked.
 */
class PIXCIDXXSI3170Parms extends MuiParms implements Cloneable {
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];

  PIXCIDXXSI3170State[] adjstate=new PIXCIDXXSI3170State[16];
  SiliconImaging3170State[] camstate=new SiliconImaging3170State[16];
  KxclibCamLinkSerialControlParms[] camlinkparm
    =new KxclibCamLinkSerialControlParms[16];
  PIXCIDXXWhiteBalanceParms[] wbparm=new PIXCIDXXWhiteBalanceParms[16];
  PIXCIDXXSI3170AGCParms[] agcparm=new PIXCIDXXSI3170AGCParms[16];

  public Object getParmsSaveee() {
    return keeper;
  }

  /**
   * Replaces the shared keeper; the cast throws ClassCastException for any other type.
   */
  public void setParmsSaveee(Object newVal) {
    keeper=(PIXCIDXXSI3170Parms)newVal;
  }

 public static PIXCIDXXSI3170Parms keeper=
   new PIXCIDXXSI3170Parms();

  static {
    MuiParms.parmsListAndLoad(keeper);
    // If any array came back shorter than 16 entries, the whole keeper is discarded for a fresh
    // instance, so each array again has 16 slots.
    if (keeper.adjstate.length < 16 ||
        keeper.camstate.length < 16 ||
        keeper.agcparm.length < 16 ||
        keeper.wbparm.length < 16 ||
        keeper.camlinkparm.length < 16 ||
        keeper.rs232parm.length < 16 ||
        keeper.clserparm.length < 16) {
      keeper = new PIXCIDXXSI3170Parms();
    }
  }

}
