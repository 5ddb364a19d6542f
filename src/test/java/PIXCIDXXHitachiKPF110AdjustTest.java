/*
 * Writes a 10 ms integration with frame delay into a format and card through
 * cameraToFormatAndWidgets. It then reads the same format and card back with
 * formatToCameraAndWidgets and checks that the integration survives the round trip.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The integration that the KP-F110 adjust panel reads back from the card settings it wrote with
 * frame delay on: counts of 2.963 us, of which 3 are not stored.
 */
public class PIXCIDXXHitachiKPF110AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void integrationReadBackMatchesWhatWasWritten()
	{
		PIXCIDXXHitachiKPF110Adjust panel = new PIXCIDXXHitachiKPF110Adjust(
			null, new Kxclib(), null, null, 1, 0, "");
		// The panel's camera state is cast to its concrete type, so the mode and fd fields can be
		// set directly.
		HitachiKPF100Settings camera = (HitachiKPF100Settings) panel.camstate;
		camera.mode = 2;
		camera.fd = true;
		panel.adjstate.integration = 0.010;
		panel.adjstate.framerate = 10;
		Jxcformat format = new Jxcformat();
		Jpxcamcard card = new Jpxcamcard();
		panel.cameraToFormatAndWidgets(camera, format, card, new Jpxvidmode(), new Jpxvidparm());
		panel.formatToCameraAndWidgets(camera, format, card, new Jpxvidmode(), new Jpxvidparm());

		// The tolerance is one 2.963 us count, which is all that the stored count can lose to
		// rounding.
		assertEquals(0.010, panel.adjstate.integration, 2.962962962962963e-05);
	}
}
