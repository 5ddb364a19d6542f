/**
 * Static store of Ball SSTV panel states in 16 unit slots, loaded at class load and replaced by
 * defaults if the loaded array is shorter.
 */
class PIXCIDXXBallSSTVParms extends MuiParms implements Cloneable {

PIXCIDXXBallSSTVState[] adjstate = new PIXCIDXXBallSSTVState[16];

public static PIXCIDXXBallSSTVParms keeper;

static
  { keeper = new PIXCIDXXBallSSTVParms();
    MuiParms.parmsListAndLoad(keeper);
    if(keeper.adjstate.length < 16)
      keeper = new PIXCIDXXBallSSTVParms();
  }

public
  Object getParmsSaveee()
  { return keeper; }

public
  void setParmsSaveee(Object obj)
  { keeper = (PIXCIDXXBallSSTVParms)obj; }
}
