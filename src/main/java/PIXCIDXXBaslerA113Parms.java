/**
 * Static store of Basler A113 settings for 16 units: adjust and camera state, RS-232 parameters,
 * and Toucan and white-balance parameters, loaded by parmsListAndLoad at class load.
 */
class PIXCIDXXBaslerA113Parms extends MuiParms implements Cloneable {

PIXCIDXXBaslerA113State[] adjstate = new PIXCIDXXBaslerA113State[16];
BaslerA113State[] camstate = new BaslerA113State[16];
RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
PIXCIDXXToucanWBParms[] toucanparms = new PIXCIDXXToucanWBParms[16];
PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];

public static PIXCIDXXBaslerA113Parms keeper;

static
  { keeper = new PIXCIDXXBaslerA113Parms();
    MuiParms.parmsListAndLoad(keeper);
    // Any array with fewer than 16 slots causes the whole loaded object to be replaced with
    // defaults.
    if(keeper.adjstate.length < 16
    || keeper.camstate.length < 16 || keeper.rs232parm.length < 16
    || keeper.wbparm.length < 16				
    || keeper.toucanparms.length < 16)
      keeper = new PIXCIDXXBaslerA113Parms();
  }

public
  Object getParmsSaveee()
  { return keeper; }

public
  void setParmsSaveee(Object obj)
  { keeper = (PIXCIDXXBaslerA113Parms)obj; }
}
