/*
 * Builds an MC1360 control on a stream instead of a port, sets the second and third slope
 * percentages, and checks the commands that the state upload writes.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/* The MC1360 upload of the dual and triple slope, written to a stream. */
public class MikrotronMC1360ControlTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		// Loads the program's native libraries once for the class, before any control is built.
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void slopePercentagesGoOutInHexAsTheyAreReadBack() throws Exception
	{
		MikrotronMC1360State state = new MikrotronMC1360State("MC1360");
		MikrotronMC1360Control control = new MikrotronMC1360Control(null, state,
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "MC1360",
			new CamLinkCOMSerialControl("EPX", 8), "", 0);
		// 33 is 0x21 and 66 is 0x42, so the commands expected below are ":id21" and ":it42", each
		// ending in a carriage return.
		state.dynamicRange = 3;
		state.dynamicRange2 = 33;
		state.dynamicRange3 = 66;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		control.camUploadState(out, state, null);
		// ISO-8859-1 maps each byte to one char, so the text can be searched byte for byte.
		String sent = out.toString("ISO-8859-1");
		assertTrue(sent, sent.contains(":id21\r"));
		assertTrue(sent, sent.contains(":it42\r"));
	}
}
