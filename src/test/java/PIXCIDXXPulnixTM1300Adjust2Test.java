import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The second TM-1300 adjust panel, with the frame grabber's stand-in and no board: the card
 * arguments that it reads and writes.
 */
public class PIXCIDXXPulnixTM1300Adjust2Test
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void integratingFormatStaysIntegratingForAsyncCamera()
	{
		PIXCIDXXPulnixTM1300Adjust2 panel =
			new PIXCIDXXPulnixTM1300Adjust2(null, new Kxclib(), null, null, 1, 0, "");
		PulnixTM1300State camera = (PulnixTM1300State) panel.camstate;
		camera.shutterpos = '0';
		Jxcformat format = new Jxcformat();
		Jpxcamcard card = new Jpxcamcard();
		card.initialargs[0] = 0x4000;	// integrating, async (bit 8 clear)
		panel.formatToCameraAndWidgets(camera, format, card, null, null);
		panel.cameraToFormatAndWidgets(camera, format, card, null, null);

		assertEquals('i', panel.adjstate.videomode);
		// Integrating exposure is at least one 1/11.9 s step: 1641 ticks of 51.2 us.
		assertEquals(1641, card.initialargs[1] >>> 16);
	}
}
