/*
 * Builds the camera's adjust panel through the dialog's factory, then runs its control's
 * constraint check twice: once after changing gainrgb[0] and once after changing gaingang,
 * checking each time that the other gain follows.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The gain of a single-gain 2112 family camera (a monochrome 32312), set from its Gain input and
 * from the AGC, which sets the ganged gain.
 */
public class SiliconVideo2112ControlTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void singleGainCameraKeepsTheGainItIsGiven()
	{
		PIXCIDXXSV2112Adjust panel = (PIXCIDXXSV2112Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 5893, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], new Kpxvidstate());
		SiliconVideo2112Control control = panel.pan_camctrl;
		SiliconVideo2112State state = (SiliconVideo2112State) panel.camstate;

		// Index 3 is expected to take the value put at index 0 once the constraints for that input
		// are applied.
		state.gainrgb[0] = 6;
		control.setStateConstraints(control.ni_gainrgb[0], state);
		assertEquals(6, state.gainrgb[3], 0);

		// Setting gaingang afterwards must carry back to gainrgb[0], so the earlier 6 becomes 3.
		state.gaingang = 3;
		control.setStateConstraints(control.ni_gaingang, state);
		assertEquals(3, state.gainrgb[0], 0);
	}
}
