/**
 * Keeps Basler A102K settings for 16 units in the static keeper: adjust and camera state plus
 * three serial-control parameter arrays, each indexed by unit. The class initializer loads keeper
 * via parmsListAndLoad, and the getter and setter hand it to the saving and restoring code.
 */
class PIXCIDXXBaslerA102KParms extends MuiParms implements Cloneable {

PIXCIDXXBaslerA102KState[] adjstate = new PIXCIDXXBaslerA102KState[16];
BaslerA102KState[] camstate = new BaslerA102KState[16];
KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];
RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];

public static PIXCIDXXBaslerA102KParms keeper;

static
  { keeper = new PIXCIDXXBaslerA102KParms();
    MuiParms.parmsListAndLoad(keeper);
    // If any of the five arrays holds fewer than 16 unit slots, all loaded settings are dropped
    // for defaults.
    if(keeper.adjstate.length < 16
    || keeper.camstate.length < 16
    || keeper.camlinkparm.length < 16
    || keeper.rs232parm.length < 16
    || keeper.clserparm.length < 16)
      keeper = new PIXCIDXXBaslerA102KParms();
  }

public
  Object getParmsSaveee()
  { return keeper; }
public
  void setParmsSaveee(Object obj)
  { keeper = (PIXCIDXXBaslerA102KParms)obj; }
}
