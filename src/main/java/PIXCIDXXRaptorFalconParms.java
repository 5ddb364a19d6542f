/**
 * Per-unit store for the Falcon: four arrays of 16 slots (adjust state, camera state, Camera Link
 * serial and AGC parms) in a static keeper loaded at class init, replaced by a fresh keeper if any
 * loaded array is shorter than 16.
 */
class PIXCIDXXRaptorFalconParms extends MuiParms implements Cloneable {
  PIXCIDXXRaptorFalconState[] adjstate = new PIXCIDXXRaptorFalconState[16];
  RaptorFalconState[] camstate = new RaptorFalconState[16];
  KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];
  PIXCIDXXRaptorFalconAGCParms[] agcparm = new PIXCIDXXRaptorFalconAGCParms[16];

  public static PIXCIDXXRaptorFalconParms keeper;
  static {
    keeper = new PIXCIDXXRaptorFalconParms();
    MuiParms.parmsListAndLoad(keeper);
    if (keeper.adjstate.length < 16
      || keeper.camstate.length < 16
      || keeper.agcparm.length < 16
      || keeper.camlinkparm.length < 16
    ) {
      keeper = new PIXCIDXXRaptorFalconParms();
    }
  }

  @Override
  public Object getParmsSaveee() {
    return keeper;
  }

  @Override
  public void setParmsSaveee(Object parmssave) {
    keeper = (PIXCIDXXRaptorFalconParms)parmssave;
  }
}
