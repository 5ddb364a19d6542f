/**
 * Keeps one static keeper holding 16 per-unit slots each of saved adjust state, camera state and
 * serial parameters for the Photonis Nocturn panel. The static block loads saved values through
 * parmsListAndLoad and starts over with empty arrays if any loaded array is shorter than 16;
 * getParmsSaveee and setParmsSaveee read and replace that keeper.
 */
class PIXCIDXXPhotonisNocturnParms
extends MuiParms
implements Cloneable
   {
PIXCIDXXPhotonisNocturnState[] adjstate = new PIXCIDXXPhotonisNocturnState[16];
PhotonisNocturnState[] camstate = new PhotonisNocturnState[16];
KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];

public static PIXCIDXXPhotonisNocturnParms
   keeper = null;

// Perform any one-time things here.
static
   {
   keeper = new PIXCIDXXPhotonisNocturnParms();
   MuiParms.parmsListAndLoad(keeper);

   // Check for old parameter format.
   if (keeper.adjstate.length < 16
    || keeper.camstate.length < 16
    || keeper.camlinkparm.length < 16
    )
      keeper = new PIXCIDXXPhotonisNocturnParms();
   }

@Override
public Object
getParmsSaveee() {
   return keeper;
   }

@Override
public void
setParmsSaveee(Object object) {
   keeper = (PIXCIDXXPhotonisNocturnParms)object;
   }

}
