/*
 * Builds the camera control with no camera, sets an exposure 100 line periods longer than a full
 * readout and checks that setStateConstraints derives a frame delay of 100.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The control of the Intevac MicroVista camera, with no camera attached: in pseudo-snapshot mode
 * the frame delay sent to the camera counts the line periods by which the exposure exceeds the
 * readout time.
 */
public class IntevacMicrovistaControlTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		// MuiSystem gets a daemon thread group once, before any control is built.
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void pseudoSnapshotFrameDelayCountsLinesBeyondTheReadout()
	{
		IntevacMicrovistaControl control = new IntevacMicrovistaControl(null,
			new IntevacMicrovistaState(), new CamLinkCOMSerialControlParms("EPX", 8), "Test", "",
			new CamLinkCOMSerialControl("EPX", 8), "", 0x2000);
		IntevacMicrovistaState state = new IntevacMicrovistaState();
		state.videoMode = 115;
		// Full 1280 x 1024 AOI at 44 MHz: a line takes (152 + 1280) / 44 us and the readout 1024
		// lines; the exposure is 100 lines longer than the readout.
		double linePeriod = (152 + 1280) / 44.0 / 1e3;
		// 1124 line periods, about 36.6 ms: 100 more than the 1024 of the readout.
		state.exposure = 1024 * linePeriod + 100 * linePeriod;
		// The constraints are applied to state in place, so frameDelay is read from the same
		// object.
		control.setStateConstraints(null, state);
		assertEquals(100, state.frameDelay);
	}
}
