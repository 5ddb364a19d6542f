/*
 * Builds the version suffix that the launcher messages end with from os.version, then checks the
 * machine description and two Windows checks against it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The operating system rule of the Windows launchers (xcapwxx.main and its checkWin* forms) on
 * the operating system peer's answers for this Linux machine: every Windows check refuses, and
 * the message names the machine as the launcher shows it before it stops.
 */
public class LauncherOsCheckTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void windowsLaunchersRefuseThisMachineNamingItsVersion()
	{
		// First match of major.minor with an optional .patch: 6.1.0-27-amd64 gives 6, 1 and 0;
		// 5.10 gives an empty third group.
		Matcher v = Pattern.compile("(\\d+)\\.(\\d+)\\.?(\\d*)").matcher(System.getProperty("os.version"));
		assertTrue(v.find());
		// An empty patch is written as 0, so 5.10 becomes V5.10.0.
		String version = " (PID:0) V" + v.group(1) + "." + v.group(2) + "."
			+ (v.group(3).isEmpty() ? "0" : v.group(3));
		// The name and the version description together make the message shown for this machine.
		assertEquals("(can't identify operating system)" + version,
			xcapwxx.getWindowsName2() + xcapwxx.getVersionDescription(null));
		// A Windows version that the peer does not report is refused too.
		assertEquals("Windows ??" + version, xcapwxx.checkWin7());
		assertEquals("Windows ??" + version, xcapwxx.checkWin9598());
	}
}
