/*
 * Builds the KP-F100 adjust panel directly, sets camera mode 2 with frame delay, and checks the
 * exsync count that cameraToFormatAndWidgets writes for the integration.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The exposure that the KP-F100 adjust panel programs into the frame grabber when a camera
 * switch changes with frame delay on: exsync counts of 80 us plus a fixed 0.24 ms.
 */
public class PIXCIDXXHitachiKPF100AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void cameraChangeWithFrameDelayKeepsTheIntegration()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXHitachiKPF100Adjust panel = new PIXCIDXXHitachiKPF100Adjust(
			null, new Kxclib(), null, null, 1, 513, "");
		HitachiKPF100Settings camera = (HitachiKPF100Settings) panel.camstate;
		// Mode 2 with fd: the grabber times the exposure, which is the user's integration.
		camera.mode = 2;
		camera.fd = true;
		panel.adjstate.integration = 0.010;
		// 10 ms integration inside a 100 ms frame at 10 frames/s.
		panel.adjstate.framerate = 10;
		panel.cameraToFormatAndWidgets(camera, vidstate);

		int exsync = vidstate.xcdxxformat.exsync & 0xffff;
		// PRINC bit 6 (0x40) must be clear.
		assertEquals(0, vidstate.xcdxxformat.PRINC & 0x40);
		// 0.010 s less the fixed 0.24 ms is 9.76 ms, exactly 122 counts of 80 us; the tolerance
		// allows one count either way.
		assertEquals(0.010, exsync * 80e-6 + 0.00024, 80e-6);
	}
}
