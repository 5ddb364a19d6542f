/*
 * Sets the exposure mode on the control's state, encodes the state with getUploadDataStream, and
 * decodes the stream into a new state with camDownloadDataStream to check that the mode comes
 * back.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The control of the FS-C8KU7DCL camera, with no camera attached: setup commands, saved and
 * loaded again, keep the chosen exposure mode.
 */
public class SentechFSC8KU7DCLControlTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void savedSetupLoadsWithProgrammedExposure() throws Exception
	{
		SentechFSC8KU7DCLState state = new SentechFSC8KU7DCLState("");
		SentechFSC8KU7DCLControl control = new SentechFSC8KU7DCLControl(null, state,
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "FS-C8KU7DCL",
			new CamLinkCOMSerialControl("EPX", 8), 0x2000);
		// state is the object the control was built on, so a change made after construction is
		// what the stream encodes.
		state.expMode = 102;
		byte[] stream = control.getUploadDataStream(CameraControlPanel.STREAMFORMAT_LENGTHDATA);

		SentechFSC8KU7DCLState loaded = new SentechFSC8KU7DCLState("");
		// loaded starts as a new state, so 102 can only come from the stream.
		control.camDownloadDataStream(stream, loaded);
		assertEquals(102, loaded.expMode);
	}
}
