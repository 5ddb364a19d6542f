/*
 * Reads a 1310 format saved in Controlled mode without free-running exsync back into the camera
 * state. The stored height leaves out two rows, and the 2x2 subsampling must still be found. A
 * second case flips the frame clamp: equals must see the change, and after copy the two states
 * must hold the same clamp.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The subsampling that the 1310 adjust panel reads back from a format saved in Controlled mode
 * without free-running exsync, where the stored height leaves out two rows; and a change of the
 * frame clamp, which a 1310 state must notice and carry over.
 */
public class PIXCIDXXSV1310AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void controlledFormatKeepsItsSubsampling()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXSV1310Adjust panel = (PIXCIDXXSV1310Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 32773, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		SiliconVideo1310State camera = (SiliconVideo1310State) panel.camstate;
		// 0x202 is the subsampling value the read-back must rebuild.
		camera.subsample = 0x202;
		// The format's camera code 's' and a zero PRINC together mark Controlled mode with no
		// free-running exsync.
		vidstate.vidformat.fgcamdope[0] = 's';
		vidstate.xcdxxformat.PRINC = 0;
		vidstate.vidformat.xviddim[1] = camera.aoiWidth / 2;
		// Half the height minus two rows is the stored height for 2x2 subsampling in this mode, so
		// the read-back must add the rows back before it divides.
		vidstate.vidformat.yviddim[1] = camera.aoiHeight / 2 - 2;
		panel.formatToCameraAndWidgets(camera, vidstate);

		assertEquals(0x202, camera.subsample);
	}

	@Test
	public void frameClampChangeIsSeenAndCopied()
	{
		SiliconVideo1310State old = new SiliconVideo1310State();
		SiliconVideo1310State set = new SiliconVideo1310State();
		// 1 - x swaps 0 and 1, so the clamp differs from the default whatever that is.
		set.frameClamp = 1 - old.frameClamp;
		assertFalse(set.equals(old));
		// After copy, both states must carry the same clamp, whichever way the value moved.
		set.copy(set, old);
		assertEquals(set.frameClamp, old.frameClamp);
	}
}
