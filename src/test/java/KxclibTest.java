/*
 * Opens Kxclib on a machine without a board and expects the driver error, as the open dialog would
 * meet it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

/* Opening the frame grabber library on a machine with no board, as XCLIBOpenDialog.doOpen does. */
public class KxclibTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void openWithNoBoardFailsWithDriverNotInstalled()
	{
		Kxclib xclib = new Kxclib();
		try
		{
			xclib.open(null, "-DM 1", null, null);
			fail("open succeeded with no board");
		}
		catch (JpxerrnoException e)
		{
			assertEquals(Jpxerrno.PXERDRIVER, e.errcode);
		}
		// After the failed open the library reports itself closed: isopen gives 0.
		assertEquals(0, xclib.isopen());
	}
}
