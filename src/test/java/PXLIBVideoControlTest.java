/*
 * Builds a video control over a video image whose define state is fixed at 0, with no board, and
 * checks it reports priority 0 before any start.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The video control over the frame grabber's stand-in, with no board.
 */
public class PXLIBVideoControlTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void priorityBeforeStartReportsNoMonitorThread()
	{
		// Only the define state is overridden; every other image method keeps its inherited
		// behaviour.
		VideoImageObj imageobj = new VideoImageObj("video", "") {
			@Override
			public int getDefineState() { return 0; }
		};
		PXLIBVideoControl control = new PXLIBVideoControl(new Kxclib(), imageobj, null, false, false, false);
		assertEquals(0, control.getPriority());
	}
}
