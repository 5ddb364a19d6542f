/*
 * Builds the adjust panel that the dialog's factory picks for board 8 and submodel 2561, sets an
 * integration and a frame rate on it, and checks the frame rate that widgetsToCameraAndFormat
 * writes into the video format.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * With the grabber timing the camera, the field rate the panel writes to the format
 * (fields per seconds) is the controlled frame rate.
 */
public class PIXCIDXXTakenakaFC1300AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void fieldRateIsTheFrameRate()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		XCAPCaptureAdjustPanel made = XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
			new Kxclib(), null, null, 8, 2561, 0, false, false, 0,
			new String[] {"", "", ""}, new int[1], vidstate);
		// The class is checked by name before the cast, so a wrong panel fails with its class name
		// rather than with a ClassCastException.
		assertTrue(made.getClass().getName(), made instanceof PIXCIDXXTakenakaFC1300Adjust);
		PIXCIDXXTakenakaFC1300Adjust panel = (PIXCIDXXTakenakaFC1300Adjust) made;
		TakenakaFC1300State camstate = new TakenakaFC1300State();
		camstate.shutterMode = 'P';

		panel.adjstate.integration = 0.01;
		panel.adjstate.framerate = 10.0;
		panel.widgetsToCameraAndFormat(camstate, vidstate, null);
		// framerate holds a numerator and a denominator, and their quotient must be 10 within
		// 0.01, as 10/1 or 1000/100 would be.
		assertEquals(10.0, (double) vidstate.vidformat.is.framerate[0]
			/ vidstate.vidformat.is.framerate[1], 0.01);
	}
}
