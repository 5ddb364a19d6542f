/*
 * Fills the control's own Owl state, encodes it with getUploadDataStream, and decodes the stream
 * into a separate state with camDownloadDataStream, checking the AOI, gain and TEC setpoint.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The Owl 320 HS control with no camera attached: a setup saved as a data stream reads back into
 * the same settings.
 */
public class RaptorOwlControlTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void savedStreamRestoresAoiGainAndTecSetpoint() throws Exception
	{
		RaptorOwlControl control = new RaptorOwlControl(null, new RaptorOwlState("OWL 320 HS"),
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "OWL 320 HS",
			new CamLinkCOMSerialControl("EPX", 8), "", 0x2000);
		// saved is the control's own state object, so these fields are what getUploadDataStream
		// encodes.
		RaptorOwlState saved = (RaptorOwlState) control.state;
		saved.aoiLeft = 40;
		saved.aoiTop = 100;
		saved.aoiWidth = 160;
		saved.aoiHeight = 120;
		saved.highGain = 0;
		saved.dacCal0 = 1000;
		saved.dacCal40 = 3000;
		saved.tecSetpoint = 20;
		byte[] stream = control.getUploadDataStream(CameraControlPanel.STREAMFORMAT_LENGTHDATA);

		RaptorOwlState read = new RaptorOwlState("OWL 320 HS");
		// read gets the same DAC calibration values as saved before the stream is decoded. The TEC
		// setpoint is then checked within 0.5 rather than exactly.
		read.dacCal0 = 1000;
		read.dacCal40 = 3000;
		// camDownloadDataStream fills read, a separate state, so a match cannot come from saved.
		control.camDownloadDataStream(stream, read);
		assertEquals(40, read.aoiLeft);
		assertEquals(100, read.aoiTop);
		assertEquals(160, read.aoiWidth);
		assertEquals(120, read.aoiHeight);
		assertEquals(0, read.highGain);
		assertEquals(20, read.tecSetpoint, 0.5);
	}
}
