/**
 * Holds per-camera parameter arrays with MAXCAMERAS slots each, covering serial control,
 * adjustment and camera state, white balance and gain control. A single static keeper is loaded
 * through MuiParms when the class initialises.
 */
class PIXCIDXXSalvadorImagingVGA60Parms extends
MuiParms implements Cloneable
{
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[MAXCAMERAS];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[MAXCAMERAS];

	//maximum number of cameras
	static final int MAXCAMERAS = 16;

	PIXCIDXXSalvadorImagingVGA60State[] adjstate =
		new PIXCIDXXSalvadorImagingVGA60State[MAXCAMERAS];

	SalvadorImagingVGA60State[] camstate =
		new SalvadorImagingVGA60State[MAXCAMERAS];

	KxclibCamLinkSerialControlParms[] camlinkparm =
		new KxclibCamLinkSerialControlParms[MAXCAMERAS];

	PIXCIDXXWhiteBalanceParms[] wbparm =
		new PIXCIDXXWhiteBalanceParms[MAXCAMERAS];

	PIXCIDXXSalvadorImagingVGA60AGCParms[] agcparm =
		new PIXCIDXXSalvadorImagingVGA60AGCParms[MAXCAMERAS];

	public static PIXCIDXXSalvadorImagingVGA60Parms keeper =
		new PIXCIDXXSalvadorImagingVGA60Parms();


	static {
		MuiParms.parmsListAndLoad(keeper);
		// If any loaded array is shorter than MAXCAMERAS, all loaded data is discarded for a fresh
		// default, so indexes 0 to 15 stay in bounds.
		if (keeper.adjstate.length < MAXCAMERAS ||
				keeper.camstate.length < MAXCAMERAS ||
				keeper.wbparm.length < MAXCAMERAS ||
				keeper.agcparm.length < MAXCAMERAS ||
				keeper.camlinkparm.length < MAXCAMERAS ||
				keeper.rs232parm.length < MAXCAMERAS ||
				keeper.clserparm.length < MAXCAMERAS) {
			keeper = new PIXCIDXXSalvadorImagingVGA60Parms();
		}
	}

	public Object getParmsSaveee() {
		return PIXCIDXXSalvadorImagingVGA60Parms.keeper;
	}
	public void setParmsSaveee(Object keeper) {
		PIXCIDXXSalvadorImagingVGA60Parms.keeper =
			(PIXCIDXXSalvadorImagingVGA60Parms) keeper;
	}
}
