/*
 * Checks how a gain in decibels, set on an SXC10 control's state, appears at 0 dB and at 10 dB in
 * the command text that getUploadDataStream exports.
 */
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/* The gain a second generation SXC camera is sent, in the camera commands the control exports. */
public class BaumerSXC10GainTest
{
	@BeforeClass
	public static void setUp()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	/**
	 * Sets the gain, then exports. ISO-8859-1 turns each byte into one character, so the command
	 * bytes can be searched as text.
	 */
	static String commands(BaumerSXC10Control control, double gain) throws Exception
	{
		((BaumerSXC10State) control.getTheState()).gain = gain;
		return new String(control.getUploadDataStream(), "ISO-8859-1");
	}

	@Test
	public void gainInDecibelsGoesOutAsSteps() throws Exception
	{
		BaumerSXC10Control control = new BaumerSXC10Control(null, new BaumerSXC10State("SXC10"),
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "SXC10", new CamLinkCOMSerialControl("EPX", 8), "", 0);
		// 0 dB is step 0 and 10 dB is 10/0.0359, step 279 (0x117).
		String sent = commands(control, 0.0);
		assertTrue(sent, sent.contains("WF0004050000000000000\n\r"));
		sent = commands(control, 10.0);
		assertTrue(sent, sent.contains("WF0004050000000000117\n\r"));
	}
}
