/**
 * Keeps the Camelia settings for up to 16 units in one static keeper: capture and camera state,
 * three kinds of serial-control parameters and white balance, each an array indexed by unit.
 * parmsListAndLoad fills keeper at class load, and getParmsSaveee and setParmsSaveee expose it for
 * saving and restoring.
 */
class PIXCIDXXAtmelGrenobleCameliaParms extends MuiParms implements Cloneable {

PIXCIDXXAtmelGrenobleCameliaState[] adjstate = new PIXCIDXXAtmelGrenobleCameliaState[16];
AtmelGrenobleCameliaState[] camstate = new AtmelGrenobleCameliaState[16];
RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];
CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];
PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];

public static PIXCIDXXAtmelGrenobleCameliaParms keeper;

static
  { keeper = new PIXCIDXXAtmelGrenobleCameliaParms();
    MuiParms.parmsListAndLoad(keeper);
    // If any loaded array has fewer than 16 slots, the whole loaded object is discarded and
    // defaults are used.
    if(keeper.adjstate.length < 16
    || keeper.camstate.length < 16 || keeper.rs232parm.length < 16
    || keeper.camlinkparm.length < 16 || keeper.clserparm.length < 16
    || keeper.wbparm.length < 16)
      keeper = new PIXCIDXXAtmelGrenobleCameliaParms();
  }

public
  Object getParmsSaveee()
  { return keeper; }

public
  void setParmsSaveee(Object obj)
  { keeper = (PIXCIDXXAtmelGrenobleCameliaParms)obj; }
}
