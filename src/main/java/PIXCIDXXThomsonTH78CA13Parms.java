// holds the run time parameters for all boards of this driver type

class PIXCIDXXThomsonTH78CA13Parms
extends MuiParms implements Cloneable
{   
  /**
   * Per-unit slots for 16 units, indexed by getUnitID; null entries are filled by the adjust panel
   * constructor.
   */
  PIXCIDXXThomsonTH78CA13State[] adjstate =
    new PIXCIDXXThomsonTH78CA13State[16];
  ThomsonTH78CA13State[] camstate =
    new ThomsonTH78CA13State[16];
  RS232SerialControlParms[] rs232parm =
    new RS232SerialControlParms[16];

  public static PIXCIDXXThomsonTH78CA13Parms keeper;
  static
  {
    keeper = new PIXCIDXXThomsonTH78CA13Parms();
    parmsListAndLoad(keeper);
    // A loaded instance with shorter arrays is replaced by an empty one, so indices 0 to 15 stay
    // valid.
    if (keeper.adjstate.length < 16 || keeper.camstate.length < 16 ||
        keeper.rs232parm.length < 16)
    { keeper = new PIXCIDXXThomsonTH78CA13Parms(); }
  }

  public PIXCIDXXThomsonTH78CA13Parms()
    {}

  public Object getParmsSaveee() { return keeper; }

  /**
   * Replaces the shared instance that every unit's panel reads and writes.
   */
  public void setParmsSaveee(Object saveee)
    { keeper = (PIXCIDXXThomsonTH78CA13Parms)saveee; }
}
