/**
 * Holds, for up to 16 unit IDs, the saved adjustment states, Hitachi settings and white-balance
 * parameters behind a static keeper. The static block loads it through parmsListAndLoad and falls
 * back to an empty instance if any array has fewer than 16 slots.
 */
class PIXCIDXXHitachKPF100Parms extends MuiParms implements Cloneable
{
PIXCIDXXHitachKPF100State[] adjstate = new PIXCIDXXHitachKPF100State[16];
HitachiKPF100Settings[] camstate = new HitachiKPF100Settings[16];
PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];
////////////////////////////////////////////////////////////////////////////////
public static PIXCIDXXHitachKPF100Parms keeper = new PIXCIDXXHitachKPF100Parms ();
static
  {
  MuiParms.parmsListAndLoad (keeper);
  if (keeper.adjstate.length < 16 || keeper.camstate.length < 16 || keeper.wbparm.length < 16// paranoia
)
    keeper = new PIXCIDXXHitachKPF100Parms (); // paranoia
  }
public Object getParmsSaveee ()
  {
  return keeper;
  }
public void setParmsSaveee (Object keeper)
  {
  PIXCIDXXHitachKPF100Parms.keeper = (PIXCIDXXHitachKPF100Parms) keeper;
  }
}
