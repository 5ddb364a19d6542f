/**
 * Keeps five per-unit arrays of 16 slots (adjust state, camera state, Camera Link serial, ACE and
 * white-balance parms) in a static keeper filled by parmsListAndLoad at class init. If any loaded
 * array is shorter than 16, the whole loaded keeper is replaced by a fresh one, so unit IDs up to
 * 15 stay in range.
 */
class PIXCIDXXRaptorClass0Parms extends MuiParms implements Cloneable {
  PIXCIDXXRaptorClass0State[] adjstate = new PIXCIDXXRaptorClass0State[16];
  RaptorClass0State[] camstate = new RaptorClass0State[16];
  KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];
  PIXCIDXXACEParms[] aceparm = new PIXCIDXXACEParms[16];
  PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];

  public static PIXCIDXXRaptorClass0Parms keeper;
  static {
    keeper = new PIXCIDXXRaptorClass0Parms();
    MuiParms.parmsListAndLoad(keeper);
    if (keeper.adjstate.length < 16
      || keeper.camstate.length < 16
      || keeper.camlinkparm.length < 16
      || keeper.wbparm.length < 16
      || keeper.aceparm.length < 16
    ) {
      keeper = new PIXCIDXXRaptorClass0Parms();
    }
  }

  @Override
  public Object getParmsSaveee() {
    return keeper;
  }

  @Override
  public void setParmsSaveee(Object parmssave) {
    keeper = (PIXCIDXXRaptorClass0Parms)parmssave;
  }
}
