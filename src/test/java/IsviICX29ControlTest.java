import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The control of the ISVI ICX29 camera, with no camera attached: a new state handed to the
 * control is taken over although the board identity strings are the same (empty before a camera
 * answers); which of the readout mode and binning lists can be changed.
 */
public class IsviICX29ControlTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void newExposureIsTakenOverWhenTheBoardIdentityIsUnchanged()
	{
		// Off line, so a state handed over is copied in without a camera.
		IsviICX29State offline = new IsviICX29State();
		offline.ctrlmode = CameraControlPanel.NEEDREOPEN;
		IsviICX29Control control = new IsviICX29Control(null, offline,
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "ICX29",
			new CamLinkCOMSerialControl("EPX", 8), "", 0x2000);
		IsviICX29State state = control.getState();
		state.exposure = 20.0;
		control.setState(state);
		assertEquals(20.0, control.getState().exposure, 0.0);
	}

	@Test
	public void readoutModeStaysChangeableInNormalReadout()
	{
		// Off line, so the lists are enabled without a camera; readout Normal, binning Disabled.
		IsviICX29State state = new IsviICX29State();
		state.ctrlmode = CameraState.OFFLINE;
		IsviICX29Control control = new IsviICX29Control(null, state,
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "ICX29",
			new CamLinkCOMSerialControl("EPX", 8), "", CameraControlPanel.NOSHOWANDTELL);
		control.setMuiDisable(control.getState());
		assertTrue(control.lst_readoutMode.getActive());
		assertFalse(control.lst_binning.getActive());
	}
}
