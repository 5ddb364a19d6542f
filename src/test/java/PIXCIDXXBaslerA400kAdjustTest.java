import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ItemEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The A400k adjust panel, as the capture and adjust dialog makes it, turns its widgets into
 * the counts that it would send to the frame grabber (here the stand-in, with no board).
 */
public class PIXCIDXXBaslerA400kAdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void frameRateInExsyncEdgeModeGivesAnExposureOfTheWholePeriod()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		XCAPCaptureAdjustPanel made = XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
			new Kxclib(), null, null, 8, 2369, 0, false, false, 0,
			new String[] {"", "", ""}, new int[1], vidstate);
		assertTrue(made.getClass().getName(), made instanceof PIXCIDXXBaslerA400kAdjust);
		PIXCIDXXBaslerA400kAdjust panel = (PIXCIDXXBaslerA400kAdjust) made;
		BaslerA400kState camstate = new BaslerA400kState("A402k");
		camstate.expMode = IntX.CC('e', 'x');

		// 100 Hz is a period of 10000 µs, all of it exposure.
		panel.adjstate.framerate = 100.0;
		panel.widgetsToCameraAndFormat(camstate, vidstate, panel.ni_framerate);
		assertEquals(10000.0, panel.adjstate.exposure, 1e-6);
		double count = 1024.0 / panel.adjstate.camclock;
		assertEquals(Math.round(0.01 / count + 1), vidstate.xcdxxformat.exsync & 0xffff);
	}

	@Test
	public void highImpedanceFlashSignalHasItsOwnCode()
	{
		XCAPCaptureAdjustPanel made = XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
			new Kxclib(), null, null, 8, 2369, 0, false, false, 0,
			new String[] {"", "", ""}, new int[1], new Kpxvidstate());
		BaslerA400kControl control = ((PIXCIDXXBaslerA400kAdjust) made).pan_camctrl;
		assertTrue(pickFlashSignal(control, "High Side Switch")
			!= pickFlashSignal(control, "High Impedance"));
	}

	/* Picks the item as the user would and returns the code the control then holds. */
	static int pickFlashSignal(BaslerA400kControl control, String item)
	{
		MuiListInput list = control.lst_flashOutSignal;
		list.cc.select(item);
		list.itemStateChanged(new ItemEvent(list.cc, ItemEvent.ITEM_STATE_CHANGED, item,
			ItemEvent.SELECTED));
		return ((BaslerA400kState) control.getCameraState()).flashOutSignal;
	}
}
