/*
 * Builds a TM1400 control on a Camera Link port that is never opened, and checks the bytes
 * camUploadState writes for a change from one state to another.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The TM1400 control with no camera attached: the commands it writes when the user changes a
 * setting.
 */
public class PulnixTM1400ControlTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void changingTheScanRateResendsTheShutterFromTheNewTable() throws Exception
	{
		PulnixTM1400Control control = new PulnixTM1400Control(null, new PulnixTM1400State(),
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "TM1400",
			new CamLinkCOMSerialControl("EPX", 8), 0);
		PulnixTM1400State before = new PulnixTM1400State();
		before.shutterMode = 'M';
		before.scanSpeed = 25;
		// after is a clone of before with only scanSpeed changed, so a shutter command can come
		// only from the scan rate change.
		PulnixTM1400State after = (PulnixTM1400State) before.clone();
		after.scanSpeed = 50;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		control.camUploadState(out, after, before);

		// The bytes are read as ISO-8859-1 so that each byte becomes one character, and the
		// failure message shows everything that was sent.
		assertTrue(out.toString("ISO-8859-1"), out.toString("ISO-8859-1").contains("SM"));
	}
}
