import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/* The launchers' command-line options (xcapwxx.parseParms). */
public class CommandLineTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void optionsSetTheirValuesAndOtherArgumentsKeepTheirPlaces()
	{
		xcapwxx.parseParms(new String[] {
			"-hInstance", "1A2B", "-script", "run.scr", "-stub", "a\u0007b\u0011c",
			"image.tif", "-accessible", "ShowPasswords,SlowTwinkles", "-hInstance", "zz", "-script"});
		assertEquals(0x1A2B, XXAP.hInstance);
		assertEquals("run.scr", XXAP.scriptpathname);
		assertEquals("a b\"c", XXAP.stubcommandline);
		assertTrue(MuiStyle.accessibleShowPasswords);
		assertTrue(MuiStyle.accessibleSlowTwinkles);
		assertFalse(MuiStyle.accessibleDefaultColors);
		// A bad hexadecimal value is skipped, and an option without its value is kept.
		assertArrayEquals(new String[] {
			null, null, null, null, null, null, "image.tif", null, null, null, null, "-script"},
			XXAP.cookedArgs);
	}
}
