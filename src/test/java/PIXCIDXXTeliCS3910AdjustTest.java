/*
 * Builds the CS3910 family's panel through the dialog's factory for a given submodel, lets the
 * panel write its widgets to the camera settings and the video format, and checks single PRINC
 * bits.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * What the CS3910 family's adjust panel writes to the frame grabber's PRINC: the external 1H clock
 * bit of the 4354 and the falling edge trigger bit across a camera change.
 */
public class PIXCIDXXTeliCS3910AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	/**
	 * The submodel picks the camera, and a different panel class fails here with a
	 * ClassCastException.
	 */
	static PIXCIDXXTeliCS3910Adjust panel(int submodel, Kpxvidstate vidstate)
	{
		return (PIXCIDXXTeliCS3910Adjust) XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
			new Kxclib(), null, null, 8, submodel, 0, false, false, 0,
			new String[] {"", "", ""}, new int[1], vidstate);
	}

	@Test
	public void model4354KeepsExternalClock()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXTeliCS3910Adjust panel = panel(4354, vidstate);
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, null);

		// Only bit 0x20 is tested, so the other PRINC bits may take any value.
		assertEquals(0x20, vidstate.xcdxxformat.PRINC & 0x20);
	}

	@Test
	public void cameraChangeKeepsFallingEdge()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXTeliCS3910Adjust panel = panel(4353, vidstate);
		TeliCS3910Settings camera = (TeliCS3910Settings) panel.camstate;
		camera.shuttermode = 'p';
		panel.adjstate.triginput = '-';
		panel.adjstate.trigmode = 's';
		// The widgets are written out, and then the camera settings are read back into format and
		// widgets. The falling edge bit must still be set after that second pass.
		panel.widgetsToCameraAndFormat(camera, vidstate, null);
		panel.cameraToFormatAndWidgets(camera, vidstate);

		assertEquals(0x10, vidstate.xcdxxformat.PRINC & 0x10);
	}
}
