/**
 * Per unit index 0 to 15, holds the SI1280 panels' serial, Camera Link serial, adjustment, camera,
 * Camera Link control, white balance and AGC settings through the static keeper. The static
 * initializer loads saved values. If any of the seven arrays has fewer than 16 slots, the keeper
 * is replaced by a fresh instance, so unit indexes 0 to 15 stay within every array.
 */
class PIXCIDXXSI1280Parms extends MuiParms implements Cloneable {
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];
  PIXCIDXXSI1280State[] adjstate = new PIXCIDXXSI1280State[16];
  SiliconImaging1280State[] camstate = new SiliconImaging1280State[16];
  KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];
  PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];
  PIXCIDXXSI1280AGCParms[] agcparm = new PIXCIDXXSI1280AGCParms[16];

  public static PIXCIDXXSI1280Parms keeper = new PIXCIDXXSI1280Parms();

  static {
    MuiParms.parmsListAndLoad(keeper);
	
    if (keeper.adjstate.length < 16 ||
        keeper.camstate.length < 16 ||
        keeper.agcparm.length < 16 ||
        keeper.wbparm.length < 16 ||
        keeper.camlinkparm.length < 16 ||
        keeper.rs232parm.length < 16 ||
        keeper.clserparm.length < 16) {
      keeper = new PIXCIDXXSI1280Parms();
    }
  }

    /** Load and save the complete application state.
     */
    public Object getParmsSaveee() {
        return keeper;
    }

    public void setParmsSaveee(Object arg) {
        keeper = (PIXCIDXXSI1280Parms)arg;
    }
}
