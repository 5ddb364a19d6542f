import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The control of the DRS dual band camera, with no camera attached: a calibration button's
 * command as recorded to a stream.
 */
public class DrsDualBandControlTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void blinkingPixelCalibrationSendsItsCommand() throws Exception
	{
		DrsDualBandState state = new DrsDualBandState("640x480 Dual Band");
		DrsDualBandControl control = new DrsDualBandControl(null, state, new RS232SerialControlParms(),
			"Test", "640x480 Dual Band", new RS232SerialControl(), "", CameraControlPanel.NOSHOWANDTELL);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		control.camCommand(out, state, control.btn_camCommand[4].btnIndex);
		assertEquals("CAL 2\r", out.toString("ISO-8859-1"));
	}
}
