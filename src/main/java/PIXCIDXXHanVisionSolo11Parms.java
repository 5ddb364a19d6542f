/**
 * Holds, for up to 16 unit IDs, the saved adjustment states, camera states and three kinds of
 * serial parameters, behind the static keeper that the HanVisionSolo11 panels index by getUnitID.
 * The static block loads saved values through parmsListAndLoad. The two saveee methods hand the
 * keeper out and replace it.
 */
class PIXCIDXXHanVisionSolo11Parms extends MuiParms implements Cloneable
{
PIXCIDXXHanVisionSolo11State[] adjstate = new PIXCIDXXHanVisionSolo11State[16];
HanVisionSolo11State[] camstate = new HanVisionSolo11State[16];
KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];
RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];
////////////////////////////////////////////////////////////////////////////////
public static PIXCIDXXHanVisionSolo11Parms keeper = new PIXCIDXXHanVisionSolo11Parms ();
static
  {
  MuiParms.parmsListAndLoad (keeper);
  // Loaded arrays shorter than 16 would let a unit ID index past their end, so any short array
  // discards the whole loaded object for a fresh one.
  if (keeper.adjstate.length < 16 || keeper.camstate.length < 16 || keeper.camlinkparm.length < 16 || keeper.rs232parm.length < 16 || keeper.clserparm.length < 16// paranoia
)
    keeper = new PIXCIDXXHanVisionSolo11Parms (); // paranoia
  }
public Object getParmsSaveee ()
  {
  return keeper;
  }
public void setParmsSaveee (Object keeper)
  {
  // This replaces the static reference only; objects that already captured the old keeper keep it.
  PIXCIDXXHanVisionSolo11Parms.keeper = (PIXCIDXXHanVisionSolo11Parms) keeper;
  }
}
