/*
 * Sets a 16M4 state, encodes it with getUploadDataStream, and decodes the stream into a fresh
 * state with camDownloadDataStream, checking that the data and test pattern fields come back.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The control of the Salvador Imaging cameras, with no camera attached: a 16M4's setup commands,
 * saved and loaded again, keep the chosen bit depth.
 */
public class SalvadorImagingVGA60ControlTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void saved16M4SetupLoadsWith12BitData() throws Exception
	{
		SalvadorImagingVGA60State state = new SalvadorImagingVGA60State();
		SalvadorImagingVGA60Control control = new SalvadorImagingVGA60Control(null, state,
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "16M4",
			new CamLinkCOMSerialControl("EPX", 8), 0x2000);
		// The control was built on state, so fields set on it after construction are what the
		// stream encodes.
		state.ccdData = 0xc;
		state.testPattern = 0;
		byte[] stream = control.getUploadDataStream(CameraControlPanel.STREAMFORMAT_LENGTHDATA);

		SalvadorImagingVGA60State loaded = new SalvadorImagingVGA60State();
		// loaded starts from a new state's defaults, so only what the stream carries can give 0xc.
		control.camDownloadDataStream(stream, loaded);
		assertEquals(0xc, loaded.ccdData);
		assertEquals(0, loaded.testPattern);
	}
}
