/*
 * Sets cl1 and its cl1set flag in one parameter set, turns that set into a driver parameter
 * string, and parses the string into a fresh set, expecting cl1 to come back as 5 and clset to
 * stay false.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/* Driver parameters written by makeDriverParms are read back by parseAllParms. */
public class XCLIBOpenDriverParmsTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void savedCL1IsNotReadAsCL()
	{
		XCLIBOpenDriverParms saved = new XCLIBOpenDriverParms(false);
		saved.cl1 = 5;
		saved.cl1set = true;
		XCLIBOpenDriverParms read = new XCLIBOpenDriverParms(false);
		read.parseAllParms(saved.makeDriverParms());
		assertEquals(5, read.cl1);
		assertFalse(read.clset);
	}
}
