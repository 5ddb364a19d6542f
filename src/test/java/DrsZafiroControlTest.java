/*
 * Checks that the setup stream a DrsZafiroControl exports from its state loads through
 * camDownloadDataStream into a separate state and carries the exposure of 10.0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The control of the DRS Zafiro camera, with no camera attached: setup commands recorded from
 * its state load back into a state.
 */
public class DrsZafiroControlTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void recordedSetupLoadsBackWithItsExposure() throws Exception
	{
		DrsZafiroState state = new DrsZafiroState();
		state.exposure = 10.0;
		DrsZafiroControl control = new DrsZafiroControl(null, state,
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "Zafiro",
			new CamLinkCOMSerialControl("EPX", 8), "", 0x2000);
		byte[] stream = control.getUploadDataStream();

		DrsZafiroState loaded = new DrsZafiroState();
		// Loads into a new state, apart from the one the stream was made from.
		control.camDownloadDataStream(stream, loaded);
		assertEquals(10.0, loaded.exposure, 1e-9);
	}
}
