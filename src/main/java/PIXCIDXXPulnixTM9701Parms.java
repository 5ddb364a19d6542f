/**
 * Holds one shared instance with 16-slot arrays of adjust states, camera settings and RS-232
 * parameters. The static initializer passes it to MuiParms.parmsListAndLoad and replaces it with a
 * fresh one if any array then has fewer than 16 entries.
 */
class PIXCIDXXPulnixTM9701Parms extends MuiParms implements Cloneable {
  PIXCIDXXPulnixTM9701State[] adjstate = new PIXCIDXXPulnixTM9701State[16];
  PulnixTM1000Settings[] camstate = new PulnixTM1000Settings[16];
  RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
  public static PIXCIDXXPulnixTM9701Parms keeper;
  static {
    keeper = new PIXCIDXXPulnixTM9701Parms();
    MuiParms.parmsListAndLoad(keeper);
    if (keeper.adjstate.length<16 || keeper.camstate.length<16 || keeper.rs232parm.length<16){
      keeper = new PIXCIDXXPulnixTM9701Parms();
    }
  }

  @Override
  public Object getParmsSaveee() {
    return keeper;
  }

  @Override
  public void setParmsSaveee(Object obj) {
    keeper = (PIXCIDXXPulnixTM9701Parms)obj;
  }
}
