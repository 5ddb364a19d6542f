/**
 * Keeps one saved PIXCIDXXRadicon1024State per unit ID, 16 slots, in a static keeper loaded at
 * class init; a loaded array shorter than 16 is replaced by a fresh keeper.
 */
class PIXCIDXXRadicon1024Parms extends MuiParms implements Cloneable {
  PIXCIDXXRadicon1024State[] adjstate = new PIXCIDXXRadicon1024State[16];

  public static PIXCIDXXRadicon1024Parms keeper;
  static {
    keeper = new PIXCIDXXRadicon1024Parms();
    MuiParms.parmsListAndLoad(keeper);
    if (keeper.adjstate.length < 16) {
      keeper = new PIXCIDXXRadicon1024Parms();
    }
  }

  @Override
  public Object getParmsSaveee() {
    return keeper;
  }

  @Override
  public void setParmsSaveee(Object parmssave) {
    keeper = (PIXCIDXXRadicon1024Parms)parmssave;
  }
}
