class PIXCIDXXDalsaCAD7Parms extends MuiParms implements Cloneable
{

    PIXCIDXXDalsaCAD7State[] adjstate = new PIXCIDXXDalsaCAD7State[16];

    public static PIXCIDXXDalsaCAD7Parms keeper = new PIXCIDXXDalsaCAD7Parms();

    static {
        MuiParms.parmsListAndLoad(keeper);

        // Keeps one state per unit ID in 16 slots. A loaded array shorter than 16 is replaced by
        // defaults, which keeps unit indexing in range.
        if (keeper.adjstate.length < 16) keeper = new PIXCIDXXDalsaCAD7Parms();

    } // static

    /**
     * Gets data for saving.
     */

    @Override
    public Object getParmsSaveee() {
        return keeper;

    } // getParmsSaveee()

    /**
     * Sets data after loading saved data.
     */

    @Override
    public void setParmsSaveee(Object parms) {
        keeper = (PIXCIDXXDalsaCAD7Parms) parms;

    } // setParmsSaveee(Object)


} // PIXCIDXXDalsaCAD7Parms
