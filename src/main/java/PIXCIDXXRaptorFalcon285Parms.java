/**
 * Uses the same keeper pattern for the Falcon 285: per-unit arrays of 16 for adjust state, camera
 * state and three serial-control parm types (RS232, Camera Link, Camera Link COM). They are loaded
 * at class init and replaced wholesale by a fresh keeper if any loaded array is shorter than 16.
 */
class PIXCIDXXRaptorFalcon285Parms extends MuiParms implements Cloneable {
  PIXCIDXXRaptorFalcon285State[] adjstate = new PIXCIDXXRaptorFalcon285State[16];
  RaptorFalcon285State[] camstate = new RaptorFalcon285State[16];
  RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
  KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];
  CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];

  public static PIXCIDXXRaptorFalcon285Parms keeper;
  static {
    keeper = new PIXCIDXXRaptorFalcon285Parms();
    MuiParms.parmsListAndLoad(keeper);
    if (keeper.adjstate.length < 16
      || keeper.camstate.length < 16
      || keeper.rs232parm.length < 16
      || keeper.camlinkparm.length < 16
      || keeper.clserparm.length < 16
    ) {
      keeper = new PIXCIDXXRaptorFalcon285Parms();
    }
  }

  /**
   * Hands out and accepts the whole keeper, so a restored object replaces the settings of every
   * unit at once.
   */
  public Object getParmsSaveee() {
    return keeper;
  }

  public void setParmsSaveee(Object parmssave) {
    keeper = (PIXCIDXXRaptorFalcon285Parms)parmssave;
  }
}
