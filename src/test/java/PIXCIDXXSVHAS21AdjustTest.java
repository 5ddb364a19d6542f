/*
 * Sets the HAS21 camera to a controlled 10 Hz frame rate and runs the widget pass twice with
 * nothing changed. The second pass must leave prin as the first pass wrote it, so the period does
 * not drift.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * What the HAS21 adjust panel writes to the frame grabber for a controlled frame rate when the
 * format is recalculated again with nothing changed.
 */
public class PIXCIDXXSVHAS21AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void recalculationKeepsTheProgrammedPeriod()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXSVHAS21Adjust panel = (PIXCIDXXSVHAS21Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 15107, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		SiliconVideoHAS21State camera = (SiliconVideoHAS21State) panel.camstate;
		// Controlled video mode, continuous trigger and no trigger input, so the grabber times the
		// frames.
		camera.videoMode = 's';
		panel.adjstate.trigmode = 'c';
		panel.adjstate.triginput = 'n';
		panel.adjstate.framerate = 10.0;
		panel.widgetsToCameraAndFormat(camera, vidstate, null);
		// Keeps the first pass's prin, with its count and flag bits, for comparison.
		int prin = vidstate.xcdxxformat.prin;
		panel.widgetsToCameraAndFormat(camera, vidstate, null);

		// The whole word is compared, so a changed count or changed flag bits would both fail.
		assertEquals(prin, vidstate.xcdxxformat.prin);
	}
}
