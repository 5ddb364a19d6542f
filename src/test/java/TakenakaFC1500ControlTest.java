import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The control of the FC1500 camera, with no camera attached: the gain and offset command is laid
 * out as the camera's RG reply, which the control reads back.
 */
public class TakenakaFC1500ControlTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void gainAndOffsetGoOutWhereTheRgReplyHasThem() throws Exception
	{
		TakenakaFC1500State state = new TakenakaFC1500State();
		TakenakaFC1500Control control = new TakenakaFC1500Control(null, state, new RS232SerialControlParms(),
			"Test", "", 0);
		state.gain = 0x12;
		state.offset = 0x34;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		control.camUploadState(out, state, null);
		String sent = out.toString("ISO-8859-1");
		assertTrue(sent, sent.contains("\u0002G12......34..\u0003"));
	}
}
