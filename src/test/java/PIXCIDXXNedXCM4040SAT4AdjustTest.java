/*
 * Gets the XCM4040SAT4 panel from the factory and sets a model, 10-bit output and bit packing on.
 * It then applies the camera state to the format. The first pixel memory layout entry must hold
 * the packed value.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The pixel memory layout that the XCM4040SAT4 adjust panel puts in the format when the camera's
 * state is applied, for 10-bit output with Bit Packing On on a board that packs.
 */
public class PIXCIDXXNedXCM4040SAT4AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void cameraStateKeepsPackedTenBits()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXNedXCM4040SAT4Adjust panel = (PIXCIDXXNedXCM4040SAT4Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 18180, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		NedXCM4040SAT4State camera = (NedXCM4040SAT4State) panel.camstate;
		// The model is set directly on the panel, so the packing path can be taken whatever the
		// factory chose.
		panel.model = 17;
		camera.outputBits = 10;
		panel.adjstate.bitpack = 1;
		panel.cameraToFormatAndWidgets(camera, vidstate);

		// The whole layout value is compared, so any change in its fields fails the check.
		assertEquals(4101, vidstate.vidformat.dat.pixmems[0]);
	}
}
