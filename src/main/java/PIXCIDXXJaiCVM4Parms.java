/**
 * Per-unit saved settings for the second camera variant, laid out like the first: six arrays
 * indexed by unit for adjust state, camera state, three kinds of serial parameters and white
 * balance. The static keeper is passed to MuiParms.parmsListAndLoad when the class initializes and
 * is exposed through getParmsSaveee and setParmsSaveee.
 */
@SuppressWarnings("serial")
class PIXCIDXXJaiCVM4Parms extends MuiParms implements Cloneable {
    PIXCIDXXJaiCVM4State adjstate []=new PIXCIDXXJaiCVM4State [16];
    JaiCVM4State camstate []=new JaiCVM4State [16];
    KxclibCamLinkSerialControlParms camlinkparm [] =new KxclibCamLinkSerialControlParms [16];
    RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
    CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];
    PIXCIDXXWhiteBalanceParms wbparm [] =new PIXCIDXXWhiteBalanceParms [16];

    public static PIXCIDXXJaiCVM4Parms keeper=new PIXCIDXXJaiCVM4Parms(); static {
	MuiParms.parmsListAndLoad(keeper);
	// A keeper with any array shorter than 16 is discarded for defaults, so indexes 0 to 15 stay
	// valid.
	if (keeper.adjstate.length < 16
	   || keeper.camstate.length < 16
	   || keeper.wbparm.length < 16
	   || keeper.camlinkparm.length < 16
	   || keeper.rs232parm.length < 16
	   || keeper.clserparm.length < 16
	) {
	    keeper =new PIXCIDXXJaiCVM4Parms();
	}
    }

    public Object getParmsSaveee() { return keeper; }
    public void setParmsSaveee(Object parms) { keeper= (PIXCIDXXJaiCVM4Parms)parms; }
}
