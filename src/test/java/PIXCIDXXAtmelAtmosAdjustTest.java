/*
 * Makes the Atmos adjust panel through the dialog's factory and checks the PRINC bits and prin
 * count that the conversion from widgets writes into the frame grabber format.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The adjust panel of the Atmos cameras, with the camera's exposure timed by the frame grabber:
 * the controls set the exposure pulses and trigger bits of the video state that it would send to
 * the frame grabber (here the stand-in, with no board).
 */
public class PIXCIDXXAtmelAtmosAdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	/**
	 * Fails at once if the factory gives another panel class. Sets the camera's sync mode to the
	 * CC('x','i') code before any conversion.
	 */
	static PIXCIDXXAtmelAtmosAdjust panel(Kpxvidstate vidstate)
	{
		XCAPCaptureAdjustPanel panel = XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
			new Kxclib(), null, null, 8, 8728, 0, false, false, 0,
			new String[] {"", "", ""}, new int[1], vidstate);
		assertTrue(panel.getClass().getName(), panel instanceof PIXCIDXXAtmelAtmosAdjust);
		((AtmelAtmos1M60State) panel.camstate).syncmode = IntX.CC('x', 'i');
		return (PIXCIDXXAtmelAtmosAdjust) panel;
	}

	@Test
	public void lowFrameRateKeepsTheLongestPeriodTheGrabberCanTime()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXAtmelAtmosAdjust panel = panel(vidstate);
		// 0.005 Hz is a 200 s period: 14.6 million ticks of 13.65 us, more than 16 bits hold
		// after the seven halvings that the three divide bits allow.
		panel.ni_framerate.updateVar(0.005);
		// Called after the widget is set and before the conversion, the order every test here
		// keeps when it sets widgets through updateVar.
		panel.getMuiInput(null);
		// The last argument is the widget that changed.
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, panel.ni_framerate);
		// 14.6 million ticks / 2^7 is about 114500, still over 65535, so the divide bits (PRINC
		// bits 7 to 9) reach 7 and the count is clamped to 0xFFFF.
		assertEquals(7, (vidstate.xcdxxformat.PRINC >> 7) & 7);
		assertEquals(0xFFFF, vidstate.xcdxxformat.prin & 0xFFFF);
	}

	@Test
	public void choosingAnEdgeTriggerLeavesContinuousModeOff()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXAtmelAtmosAdjust panel = panel(vidstate);
		panel.dox_trigmode.updateVar(99);
		panel.getMuiInput(null);
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, panel.dox_trigmode);
		// Trigger mode 99 sets PRINC bit 1 (value 2).
		assertEquals(2, vidstate.xcdxxformat.PRINC & 2);

		panel.lst_triginput.updateVar('+');
		panel.getMuiInput(null);
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, panel.lst_triginput);
		// Once the '+' trigger input is chosen, bit 0 must be set and bit 1 cleared.
		assertEquals(1, vidstate.xcdxxformat.PRINC & 1);
		assertEquals(0, vidstate.xcdxxformat.PRINC & 2);
	}
}
