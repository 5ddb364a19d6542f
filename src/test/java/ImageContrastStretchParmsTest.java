/*
 * Reads the low and high endpoints from fresh keeper copies, edits a third copy, and checks that
 * later keeper copies still report the first values.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/* A copy of the saved contrast parameters can be edited without changing the saved ones. */
public class ImageContrastStretchParmsTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void editingACopysEndpointsLeavesTheKeeper()
	{
		int low = ImageContrastStretchParms.getKeeperCopy().conlow.getIntValue()[0];
		int high = ImageContrastStretchParms.getKeeperCopy().conhigh.getIntValue()[0];
		ImageContrastStretchParms copy = ImageContrastStretchParms.getKeeperCopy();
		// Each endpoint moves one step inward, so any storage shared with the keeper would show in
		// the asserts below.
		copy.conlow.setPixie(low + 1, 0);
		copy.conhigh.setPixie(high - 1, 0);
		assertEquals(low, ImageContrastStretchParms.getKeeperCopy().conlow.getIntValue()[0]);
		assertEquals(high, ImageContrastStretchParms.getKeeperCopy().conhigh.getIntValue()[0]);
	}
}
