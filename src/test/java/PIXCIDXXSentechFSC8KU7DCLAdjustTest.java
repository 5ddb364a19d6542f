/*
 * Sets the FS-C8KU7DCL V Drive to Slaved while the line mode holds Async from earlier Mastered
 * use. It then writes the widgets. No async snap may be set.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * What the FS-C8KU7DCL adjust panel writes to the frame grabber when the V Drive is Slaved while
 * the line mode still holds Async from earlier Mastered use.
 */
public class PIXCIDXXSentechFSC8KU7DCLAdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void slavedVDriveSetsNoAsyncSnap()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXSentechFSC8KU7DCLAdjust panel = (PIXCIDXXSentechFSC8KU7DCLAdjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 11037, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		// Both fields hold character codes, given as numbers.
		panel.adjstate.vertinput = 115;
		panel.adjstate.linemode = 115;
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, null);

		// The whole MWETS word must be zero, which means no async snap at all.
		assertEquals(0, vidstate.xcdxxformat.MWETS);
	}
}
