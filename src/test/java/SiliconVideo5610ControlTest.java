/*
 * Builds a 5610 adjust panel, uploads a hand-made state into a byte stream, and rebuilds a
 * register map from the stream to check two values split across registers. The stream is read as
 * address and value byte pairs, and a later write to the same address replaces an earlier one.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The registers that the 5610 control writes for a full VGA window and a 16 ms exposure.
 */
public class SiliconVideo5610ControlTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void vgaWindowAndExposureKeepTheirHighBits() throws Exception
	{
		PIXCIDXXSV5610Adjust panel = (PIXCIDXXSV5610Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 12033, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], new Kpxvidstate());
		SiliconVideo5610State state = new SiliconVideo5610State();
		state.resolution = 'v';
		state.pixelClkFreq = 24;
		state.hBlank = 0;
		state.aoiLeft = 0;
		state.aoiWidth = 640;
		state.exposure = 16;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		panel.pan_camctrl.camUploadState(out, state, null);
		int[] reg = new int[256];
		byte[] pairs = out.toByteArray();
		// Masking with 0xFF turns signed bytes into 0..255, so the index stays inside the 256
		// entries; a trailing odd byte is skipped by the i + 1 bound.
		for (int i = 0; i + 1 < pairs.length; i += 2)
			reg[pairs[i] & 0xFF] = pairs[i + 1] & 0xFF;

		// 640 / 2 + 0xA6 half-pixels, and 16 ms over a 816 / 24 us line.
		assertEquals(486, reg[0x18] << 3 | (reg[0x32] >> 3) & 7);
		// The exposure is gathered from the low 6 bits of 0x45, all of 0x10 and the low 3 bits of
		// 0x04; 16000 us over 34 us per line is 470.6, expected as 471.
		assertEquals(471, (reg[0x45] & 0x3F) << 11 | reg[0x10] << 3 | reg[0x04] & 7);
	}
}
