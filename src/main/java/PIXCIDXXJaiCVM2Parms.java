/**
 * Per-unit saved settings, with each of the six arrays indexed by unit: adjust state, camera
 * state, serial-link, RS-232, Camera Link serial and white-balance parameters. The static keeper
 * is passed to MuiParms.parmsListAndLoad when the class initializes, and getParmsSaveee and
 * setParmsSaveee read and replace it.
 */
class PIXCIDXXJaiCVM2Parms extends MuiParms implements Cloneable {
    PIXCIDXXJaiCVM2State adjstate []=new PIXCIDXXJaiCVM2State [16];
    JaiCVM2State camstate []=new JaiCVM2State [16];
    KxclibCamLinkSerialControlParms camlinkparm [] =new KxclibCamLinkSerialControlParms [16];
    RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
    CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];
    PIXCIDXXWhiteBalanceParms wbparm [] =new PIXCIDXXWhiteBalanceParms [16];

    public static PIXCIDXXJaiCVM2Parms keeper=new PIXCIDXXJaiCVM2Parms(); static {
	MuiParms.parmsListAndLoad(keeper);
	// If the keeper it was given has any array shorter than 16, a unit index up to 15 could fail,
	// so a fresh default instance replaces it.
	if (keeper.adjstate.length < 16
	   || keeper.camstate.length < 16
	   || keeper.wbparm.length < 16
	   || keeper.camlinkparm.length < 16
	   || keeper.rs232parm.length < 16
	   || keeper.clserparm.length < 16
	) {
	    keeper =new PIXCIDXXJaiCVM2Parms();
	}
    }

    public Object getParmsSaveee() { return keeper; }
    public void setParmsSaveee(Object parms) { keeper= (PIXCIDXXJaiCVM2Parms)parms; }
}
