/**
* PIXCIDXXHamamatsuC4742Parms collects and saves/recalls state that is maintained across Java runs.
*/

class PIXCIDXXHamamatsuC4742Parms extends MuiParms
                    implements Cloneable
{

    // one entry per unit ID, 16 units

    PIXCIDXXHamamatsuC4742State[] adjstate
            = new PIXCIDXXHamamatsuC4742State[16];
    HamamatsuC4742State[] camstate
            = new HamamatsuC4742State[16];
    RS232SerialControlParms[] rs232parm
            = new RS232SerialControlParms[16];

        // the instance that is saved and recalled

    public static PIXCIDXXHamamatsuC4742Parms keeper = new PIXCIDXXHamamatsuC4742Parms();
    static {
            // Recall parms state.
        MuiParms.parmsListAndLoad(keeper);
        // A recalled keeper whose arrays are shorter than 16 is dropped, so that any unit index 0
        // to 15 stays in range.
        if (keeper.adjstate.length < 16
                || keeper.camstate.length < 16
                || keeper.rs232parm.length < 16)
            keeper = new PIXCIDXXHamamatsuC4742Parms();
    }

    @Override
    public Object getParmsSaveee() { return keeper; }

    @Override
    public void setParmsSaveee(Object newkeeper) {
        // Adjust panels read keeper only when constructed, so open panels keep their copies.
        keeper = (PIXCIDXXHamamatsuC4742Parms) newkeeper;
    }
}
