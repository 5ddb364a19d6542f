/**
 * Stores sixteen-slot per-index arrays of adjust, camera, serial, white-balance and AGC settings
 * in one public static keeper. The static block passes the keeper to MuiParms.parmsListAndLoad and
 * swaps in a fresh default instance when any array comes back with fewer than 16 slots.
 */
class PIXCIDXXSI640Parms extends MuiParms implements Cloneable {
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];

  PIXCIDXXSI640State[] adjstate=new PIXCIDXXSI640State[16];
  SiliconImaging640State[] camstate=new SiliconImaging640State[16];
  KxclibCamLinkSerialControlParms[] camlinkparm
    =new KxclibCamLinkSerialControlParms[16];
  PIXCIDXXWhiteBalanceParms[] wbparm=new PIXCIDXXWhiteBalanceParms[16];
  PIXCIDXXSI640AGCParms[] agcparm=new PIXCIDXXSI640AGCParms[16];

  public Object getParmsSaveee() {
    return keeper;
  }

  /**
   * The cast rejects any other type with ClassCastException.
   */
  public void setParmsSaveee(Object newVal) {
    keeper=(PIXCIDXXSI640Parms)newVal;
  }

 public static PIXCIDXXSI640Parms keeper=
   new PIXCIDXXSI640Parms();

  static {
    MuiParms.parmsListAndLoad(keeper);
    if (keeper.adjstate.length < 16 ||
        keeper.camstate.length < 16 ||
        keeper.agcparm.length < 16 ||
        keeper.wbparm.length < 16 ||
        keeper.camlinkparm.length < 16 ||
        keeper.rs232parm.length < 16 ||
        keeper.clserparm.length < 16) {
      keeper = new PIXCIDXXSI640Parms();
    }
  }

}
