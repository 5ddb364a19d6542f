/**
 * Keeps one static keeper holding 16 per-unit slots each of saved adjust state, camera state and
 * serial parameters for the Point Grey Gazelle panel. The static block loads saved values through
 * parmsListAndLoad and replaces the keeper with a fresh one if any loaded array is shorter than
 * 16; getParmsSaveee and setParmsSaveee read and replace it.
 */
class PIXCIDXXPointGreyGazelleParms
extends MuiParms
implements Cloneable
   {
PIXCIDXXPointGreyGazelleState[] adjstate = new PIXCIDXXPointGreyGazelleState[16];
PointGreyGazelleState[] camstate = new PointGreyGazelleState[16];
KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];

public static PIXCIDXXPointGreyGazelleParms
   keeper = null;

// Perform any one-time things here.
static
   {
   keeper = new PIXCIDXXPointGreyGazelleParms();
   MuiParms.parmsListAndLoad(keeper);

   // Check for old parameter format.
   if (keeper.adjstate.length < 16
    || keeper.camstate.length < 16
    || keeper.camlinkparm.length < 16
    )
      keeper = new PIXCIDXXPointGreyGazelleParms();
   }

@Override
public Object
getParmsSaveee() {
   return keeper;
   }

@Override
public void
setParmsSaveee(Object object) {
   keeper = (PIXCIDXXPointGreyGazelleParms)object;
   }

}
