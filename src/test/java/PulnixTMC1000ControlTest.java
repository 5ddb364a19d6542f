/*
 * Builds a TMC1000 control on a Camera Link port that is never opened, and checks the first bytes
 * camUploadState writes when only the shutter mode changes.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The TMC1000 control with no camera attached: the shutter register it writes when the user
 * changes the shutter mode.
 */
public class PulnixTMC1000ControlTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void asyncModeAtTheDefaultSpeedKeepsTheAsyncFamilyAndGammaOff() throws Exception
	{
		PulnixTMC1000Control control = new PulnixTMC1000Control(null, new PulnixTMC1000State(),
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "TMC1000",
			new CamLinkCOMSerialControl("EPX", 8), 0);
		PulnixTMC1000State before = new PulnixTMC1000State();
		// Both states start from a new state's defaults and differ only in shutterMode, so any
		// register write comes from that change.
		PulnixTMC1000State after = (PulnixTMC1000State) before.clone();
		after.shutterMode = 'A';
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		control.camUploadState(out, after, before);

		byte[] sent = out.toByteArray();
		// Only the first two bytes written are checked, so anything written after them is not
		// tested.
		assertEquals(71, sent[0]);
		assertEquals(0x10, sent[1]);
	}
}
