/**
 * QuantumImagingHD10 camctrl and adjust panel parameters save-restore base
 * object.
 */
class PIXCIDXXQuantumImagingHD10Parms
	extends MuiParms
	implements Cloneable {

    /**
     * One slot per unit ID; getUnitID indexes all three arrays.
     */
    PIXCIDXXQuantumImagingHD10State[] adjstate =
	new PIXCIDXXQuantumImagingHD10State [16];
    QuantumImagingHD10State[] camstate =
	new QuantumImagingHD10State [16];
    KxclibCamLinkSerialControlParms[] camlinkparm =
	new KxclibCamLinkSerialControlParms [16];

    /**
     * Current persistent instance of global parms.  Non-final so can
     * read in a database.  Must define after adjstate ref.
     */
    public static PIXCIDXXQuantumImagingHD10Parms keeper;
    static {
        keeper = new PIXCIDXXQuantumImagingHD10Parms();
        MuiParms.parmsListAndLoad(keeper);
	// A loaded instance with any array shorter than 16 is replaced by defaults, so unit-ID
	// indexing stays in range.
	if (keeper.adjstate.length < 16 ||
		keeper.camstate.length < 16 ||
		keeper.camlinkparm.length < 16) {
	    keeper = new PIXCIDXXQuantumImagingHD10Parms();
	}
    }

    @Override
    public Object getParmsSaveee () {
	return keeper;
    }
    @Override
    public void setParmsSaveee (Object p) {
	keeper = (PIXCIDXXQuantumImagingHD10Parms) p;
    }

}
