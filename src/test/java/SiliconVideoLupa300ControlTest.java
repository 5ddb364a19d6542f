/*
 * Builds a Lupa300 control with no camera, sets the gain to the last gainlist entry, uploads the
 * state into a byte stream, and scans the bytes as register, high byte and low byte triples for
 * register 0xC.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/* The upload of a Lupa300 sensor's gain, written to a stream as register and value triples. */
public class SiliconVideoLupa300ControlTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void highestGainIsWrittenToRegisterC() throws Exception
	{
		SiliconVideoLupa300State state = new SiliconVideoLupa300State();
		SiliconVideoLupa300Control control = new SiliconVideoLupa300Control(null, state,
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "Lupa300",
			new CamLinkCOMSerialControl("EPX", 8), "", 0);
		// The test treats the last gainlist entry as the highest gain.
		state.gain = control.gainlist[control.gainlist.length - 1];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		control.camUploadState(out, state, null);
		byte[] sent = out.toByteArray();
		// Stays -1 if no triple names register 0xC, which fails the check; a later triple for 0xC
		// replaces an earlier one, and the message shows every byte sent.
		int regC = -1;
		for (int i = 0; i + 2 < sent.length; i += 3)
			if (sent[i] == 0xC)
				regC = (sent[i + 1] & 0xFF) << 8 | sent[i + 2] & 0xFF;
		// 0xF over the highest entry's code, 0xAF.
		assertEquals(Arrays.toString(sent), 0xFAF, regC);
	}
}
