/*
 * Builds a KPF102 adjust panel with no widgets and puts the camera in triggered mode with frame
 * delay. It then sets a 10 ms integration and checks the two grabber words that
 * cameraToFormatAndWidgets writes into the card. The native libraries must be loaded first, which
 * the class setup does once.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The exposure that the KPF102 adjust panel programs into the frame grabber when a camera
 * switch changes with frame delay on: counts of 80 us plus a fixed 0.24 ms.
 */
public class PIXCIDXXHitachiKPF102AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		// Runs once before any panel is built, since the panel constructors rely on the loaded
		// libraries.
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void cameraChangeWithFrameDelayKeepsTheIntegration()
	{
		PIXCIDXXHitachiKPF102Adjust panel = new PIXCIDXXHitachiKPF102Adjust(
			null, new Kxclib(), null, null, 1, 0, "");
		HitachiKPF102State camera = (HitachiKPF102State) panel.camstate;
		// Triggered mode with fd: the grabber times the exposure, which is the user's integration.
		camera.mode = 't';
		camera.fd = true;
		panel.adjstate.integration = 0.010;
		panel.adjstate.framerate = 10;
		Jpxcamcard card = new Jpxcamcard();
		panel.cameraToFormatAndWidgets(camera, new Jxcformat(), card, new Jpxvidmode(), new Jpxvidparm());

		// The exposure count sits in the upper 16 bits of the second word; 10 ms gives (0.010 -
		// 0.00024) / 80e-6 = 122 counts.
		int count = (card.initialargs[1] >> 16) & 0xffff;
		// Bit 0x40 of the first word must stay clear in this mode.
		assertEquals(0, card.initialargs[0] & 0x40);
		// The tolerance is one 80 us count, the rounding error that the count allows.
		assertEquals(0.010, count * 80e-6 + 0.00024, 80e-6);
	}
}
