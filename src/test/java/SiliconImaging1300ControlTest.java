import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The control of the 1300 and 3300 cameras, with no camera attached: setup commands saved as a
 * state file and loaded again.
 */
public class SiliconImaging1300ControlTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void saved3300ExposureShorterThanALineLoadsBack() throws Exception
	{
		SiliconImaging1300State state = new SiliconImaging1300State();
		SiliconImaging1300Control control = new SiliconImaging1300Control(null, state,
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "SI-3300", "",
			new CamLinkCOMSerialControl("EPX", 8), 0x2000);
		// About 0.05 ms a line at 48 MHz, so 0.02 ms goes out as a clock count.
		state.exposure = 0.02;
		byte[] stream = control.getUploadDataStream(CameraControlPanel.STREAMFORMAT_RAW);

		SiliconImaging1300State loaded = new SiliconImaging1300State();
		control.camDownloadDataStream(stream, loaded);
		assertEquals(0.02, loaded.exposure, 0.001);
	}

	@Test
	public void saved3300RowBinningLoadsBack() throws Exception
	{
		SiliconImaging1300State state = new SiliconImaging1300State();
		SiliconImaging1300Control control = new SiliconImaging1300Control(null, state,
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "SI-3300", "",
			new CamLinkCOMSerialControl("EPX", 8), 0x2000);
		// Rows binned by 2, columns not subsampled: the column register goes out as 0.
		state.subsample = 0x0102;
		state.subbinning = 1;
		byte[] stream = control.getUploadDataStream(CameraControlPanel.STREAMFORMAT_RAW);

		SiliconImaging1300State loaded = new SiliconImaging1300State();
		control.camDownloadDataStream(stream, loaded);
		assertEquals(0x0102, loaded.subsample);
		assertEquals(1, loaded.subbinning);
	}

	@Test
	public void saved1300FramePeriodLoadsBack() throws Exception
	{
		SiliconImaging1300State state = new SiliconImaging1300State();
		SiliconImaging1300Control control = new SiliconImaging1300Control(null, state,
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "SI-1300", "",
			new CamLinkCOMSerialControl("EPX", 8), 0x2000);
		// 50 ms goes out as vertical blanking lines.
		state.framePeriod = 50;
		control.setStateConstraints(null, state);
		byte[] stream = control.getUploadDataStream(CameraControlPanel.STREAMFORMAT_RAW);

		SiliconImaging1300State loaded = new SiliconImaging1300State();
		control.camDownloadDataStream(stream, loaded);
		assertEquals(50, loaded.framePeriod, 0.05);
		// The blanking is worked out again from the loaded frame period.
		control.setStateConstraints(null, loaded);
		assertEquals(state.vBlank, loaded.vBlank);
	}
}
