/*
 * Starts the imaging application. It loads native peer libraries chosen by processor width and
 * Windows family, points the property store at the jar's directory, and reads command-line
 * switches. It then registers version and configuration tables and picks the licensed
 * configuration from setup keys. Next it stops if another copy is running, builds the About text,
 * and checks the Windows release against a per-family version window. Last it creates and shows
 * the main frame, shutting down early when the OS is refused. Helpers pass results back through
 * one-element String arrays and through static fields on XXAP, and library loading must come first
 * because later steps call native peer classes.
 */
import java.io.File;
import java.lang.reflect.Method;

//|============================================================================
//|   xcapwxx  --  Run Xcap
//|============================================================================

class xcapwxx {

	/**
	 * Set true only by the -peerlog switch in parseParms; this class never reads it.
	 */
	static public boolean peerlogging = false;

	// main
	// Xcap application main entry.

	static public void main(
			String args[])
	{
		boolean loadKxclib;
		boolean loadKfwlib;

		// Load libraries.
		loadKxclib = true;
		loadKfwlib = true;
		// Both flags are true here, so start-up always tries the Kxclib and Kfw libraries; this
		// must run before any WinPeer, Jpximage or Jpxipl3 call below.
		loadLibrarys(loadKxclib, loadKfwlib);

		// Setup program use access properties.
		XXAP.setStyle("XXAP");
		// The home directory is the folder of the class-path entry containing xcap.jar, or "" when
		// no such entry exists.
		XXAP.setupHomeDirectory(myJarDirectory("xcap.jar"));
		XXAP.setupPropertyFile("XCAP.INI");

		// Parse and handle command line parameters.
		parseParms(args);

		// Get information about this executable.
		String[] ids = new String[1];
		String[] usecases = new String[2];
		String[] version = new String[1];
		String[] config = new String[1];
		String[] url = new String[2];
		String[] betaVersion = new String[1];
		// setupID must run before parseID: it registers the configuration rows and fills version
		// and url, then parseID fills ids, usecases, config and betaVersion. parseID returns false
		// only in TWAIN source mode without a full configuration, and the program then exits.
		setupID(version, url);
		if (!parseID(ids, usecases, version, config, url, betaVersion))
			System.exit(0);
		// The build strings join the configuration suffix and version, so ids "-Std" with version
		// "V3.8" gives "XCAP-Std V3.8" as the fifth name, followed in the sixth by compile date,
		// time and any beta suffix.
		XXAP.setNames("Northwind Imaging Corp.", "Northwind\u00AE", "XCAP", "XCAP" + ids[0], "XCAP" + ids[0] + " " + version[0],
				"XCAP" + ids[0] + " " + version[0] + "." + XXAP.getCompiledYMD() + "."
						+ XXAP.getCompiledHMS() + betaVersion[0],
				"Windows", "PIXCI\u00AE", url[0], url[1],
				"XCAP " + version[0] + "." + XXAP.getCompiledYMD() + "." + XXAP.getCompiledHMS()
						+ betaVersion[0]);
		Kxclib.setAlternateBoardName("PIXCI\u00AE", "PIXCI\u00AE Frame Grabber", "Unit");
		XXAP.setTitles("Northwind\u00AE  XCAP " + version[0]);
		XXAP.setConfig(config[0]); // Config

		// Exit if already a second instance active.
		if (isSecondInstance(XXAP.getMainTitle()))
			return;

		// Create the About Splash text.
		String[] about = new String[9];
		// The build is labelled 64-Bit when Jpximage reports 8-byte pixel pointers, otherwise
		// 32-Bit.
		about[0] = XXAP.getCorpTM() + "   " + XXAP.getSoftNTV()
				+ "  for Windows" + ((Jpximage.pixelptrsize() == 8) ? " (64-Bit)" : " (32-Bit)");
		about[1] = "";
		about[2] = usecases[0];
		about[3] = usecases[1];
		about[4] = "";
		about[5] = "This program is protected by U.S. and international";
		about[6] = "copyright laws as described in Help About.";
		about[7] = "";
		about[8] = "Northwind Imaging Corp.    555.555.0100    info@northwind.example";

		// Remember working area of the display screen.
		MuiAWT.setScreenWorkAreaLimits(XXAP.getPropInt("screen.workarea.bounds.left", 0),
				XXAP.getPropInt("screen.workarea.bounds.top", 0),
				XXAP.getPropInt("screen.workarea.bounds.width", 99999),
				XXAP.getPropInt("screen.workarea.bounds.height", 99999));

		// Check for acceptable operating system.
		try {
			// Stays null when the OS is accepted; otherwise holds the OS name plus version text
			// shown in the refusal message.
			String wrongos = null;
			// Tests run in order and the first match wins; most are also gated by the compiled
			// version, so a build accepts only families it was built for. For example, a
			// version-22 build on Vista fails every gated test and reaches the final else.
			if (WinPeer.isWin95()) {
				wrongos = checkWin9598();
			} else if (WinPeer.isWin98()) {
				wrongos = checkWin9598();
			} else if (XXAP.getCompiledVersion() >= 21 && WinPeer.isWinME()) {
				wrongos = checkWinME();
			} else if (WinPeer.isWinNT()) {
				wrongos = checkWinNT();
			} else if (XXAP.getCompiledVersion() >= 20 && WinPeer.isWin2K()) {
				wrongos = checkWin2K();
			} else if (XXAP.getCompiledVersion() >= 22 && WinPeer.isWinXP()) {
				wrongos = checkWinXP();
			} else if (XXAP.getCompiledVersion() >= 22 && WinPeer.isWinS03()) {
				wrongos = checkWinS03();
			} else if (XXAP.getCompiledVersion() >= 22 && WinPeer.isWinXPx64()) {
				wrongos = checkWinXPx64();
			} else if (XXAP.getCompiledVersion() >= 30 && WinPeer.isWinVS()) {
				wrongos = checkWinVS();
			} else if (XXAP.getCompiledVersion() >= 30 && WinPeer.isWinVSx64()) {
				wrongos = checkWinVSx64();
			} else if (XXAP.getCompiledVersion() >= 37 && WinPeer.isWin7()) {
				wrongos = checkWin7();
			} else if (XXAP.getCompiledVersion() >= 37 && WinPeer.isWin7x64()) {
				wrongos = checkWin7x64();
			} else if (XXAP.getCompiledVersion() >= 38 && WinPeer.isWin810()) {
				wrongos = checkWin810();
			} else if (XXAP.getCompiledVersion() >= 38 && WinPeer.isWin81011x64()) {
				wrongos = checkWin810x64();
			} else {
				// Unrecognized family: wrongos is never null here, combining the name (or the
				// longer notice) with a freshly read version.
				wrongos = getWindowsName2() + getVersionDescription(null);
			}

			boolean stopnow = false;
			// A refused OS stops start-up unless XXAP.okObscureRD() returns true, in which case
			// the message is shown but the program keeps running.
			if (wrongos != null && !XXAP.okObscureRD()) {
				stopnow = true;
			}

			// Create the main frame.
			XCAPFrame theMainFrame = new XCAPFrame(
				XXAP.getMainTitle(),
				about,
				(Jpxipl3.pxip8_pixset0(null, null, -1,
						XXAP.getID(), IntX.CCC('K','E','N'))==1),
				(stopnow == false ? ""  // no shutdown expected yet
						: "ErrorStartup"), // shutdown expected later
				XXAP.getCompiledVersion() >= 21);
				// The message is shown only once the frame has been constructed, and it is given
				// XXAP.theMainFrame; with stopnow set, shutdown follows right after it.
				if (wrongos != null)
				{
					XXAPFrame.mesgWrongOS(XXAP.theMainFrame, wrongos, stopnow);
					if (stopnow)
						XXAPFrame.shutDown();
				}

			// After any shutdown, return before the frame is shown.
			if (XXAP.isShutDown()) // done already
				return;

			// Let him see.
			theMainFrame.showAndTell();
			setToolAndMinimize(theMainFrame);
		} catch (IllegalStateException e) {
			// IllegalStateException ends start-up quietly without printing anything.
			return;
		} catch (Exception e) {
			// Any other exception is printed to standard output and main simply returns.
			System.out.println(e);
		}
	}

	// isSecondInstance
	// Test if this program is already running as a different process.

	static boolean isSecondInstance(
			String title) {
		// Setting init.multiple.task to 1 skips both checks, allowing several copies at once.
		if (XXAP.getPropInt("init.multiple.task", 0) == 1)
			return (false);

		// If we find our own MainTitle window, try to bring it to front.
		// If found, then assume a copy is already running so return true.
		long hwnd = WinPeer.FindWindow(title, 10);
		// A window already carrying our main title means a copy is running; it is restored if
		// minimized and brought to the front.
		if (hwnd != 0) {
			if (WinPeer.IsIconic(hwnd)) {
				// A minimized window is restored through the background-task call when
				// XXAP.initToolTask() is true, otherwise through SetShowWindow.
				if (XXAP.initToolTask()) {
					WinPeer.BackgroundTaskNormalize(hwnd);
				} else {
					WinPeer.SetShowWindow(hwnd, 1);
				}
			}
			WinPeer.SetForegroundWindow(hwnd);
			return (true);
		}

		// Count running processes with the same image name as our own.
		String[] pathArrayI = new String[1024];
		int count = 0;

		if (WinPeer.EnumProcessImageNames(pathArrayI) > 0) {
			String imagePathname = WinPeer.GetProcessImageName(); // our own EXE
			if (imagePathname != null) {
				for (int si = 0; si < pathArrayI.length; ++si) {
					if (pathArrayI[si] == null)
						continue;
					// Paths are compared ignoring case, since Windows paths are case-insensitive.
					if ((pathArrayI[si].toUpperCase())
							.equals(imagePathname.toUpperCase())) {
						count++;
					}
				}
			}
		}

		// Our own process is among the listed images, so a count of 1 is just us; two running
		// copies give count 2 and return true.
		if (count > 1)
			return (true);
		return (false);
	}

	// loadLibrarys
	// Load application dll libraries.

	static void loadLibrarys(
			boolean loadKxclib,
			boolean loadKfwlib) {
		// Get 32 or 64 bit architecture.
		boolean is64bits = false;
		// A 64-bit JVM is detected when os.arch contains "_64" (such as "x86_64") or "AMD64" in
		// any letter case.
		if ((System.getProperty("os.arch") != null)
				&& (System.getProperty("os.arch").indexOf("_64") >= 0
						|| System.getProperty("os.arch").toUpperCase()
								.indexOf("AMD64") >= 0)) {
			is64bits = true; // we are running on 64-bit Windows/Java64
		}

		// Load the base peer libraries.
		if (is64bits) {
			// Both branches load the same base peers in this order; they must be loaded before the
			// tests below, which call WinPeer and Jpximage natives.
			loadLibrary("MuiPeer", "MuiPeer", "MuiPeer.dll");
			loadLibrary("WinPeer", "WinPeer", "WinPeer.dll");
			loadLibrary("CamPeer", "CamPeer", "CamPeer.dll");
			loadLibrary("Jpximage", "Jpximage", "Jpximage.dll");
			loadLibrary("Jpxipl", "JpxiplHLKL", "JpxiplHLKL.dll");
			loadLibrary("TwainPeer", "TWsmPeer", "TWsmPeer.dll");
			loadLibrary("UtilPeer", "UtilPeer", "UtilPeer.dll");

		} else {
			loadLibrary("MuiPeer", "MuiPeer", "MuiPeer.dll");
			loadLibrary("WinPeer", "WinPeer", "WinPeer.dll");
			loadLibrary("CamPeer", "CamPeer", "CamPeer.dll");
			loadLibrary("Jpximage", "Jpximage", "Jpximage.dll");
			loadLibrary("Jpxipl", "JpxiplHLKL", "JpxiplHLKL.dll");
			loadLibrary("TwainPeer", "TWsmPeer", "TWsmPeer.dll");
			loadLibrary("UtilPeer", "UtilPeer", "UtilPeer.dll");
		}

		// 64-bit Windows, or 8-byte pixel pointers, selects the W6 library with WT as a fallback.
		// If the last attempt also fails, its UnsatisfiedLinkError is not caught here and leaves
		// loadLibrarys.
		if (WinPeer.isWinXPx64() || WinPeer.isWinVSx64()
				|| WinPeer.isWin7x64() || WinPeer.isWin81011x64()
				|| Jpximage.pixelptrsize() == 8) {
			if (loadKxclib)
				try {
					loadLibrary("KxclibPeer", "KxclibW6", "KxclibW6.dll");
				} catch (UnsatisfiedLinkError z) {
					try { // Fall back to the WT library.
						loadLibrary("KxclibPeer", "KxclibWT", "KxclibWT.dll");
					} catch (UnsatisfiedLinkError zz) {
						loadLibrary("KxclibPeer", "KxclibW6", "KxclibW6.dll");
					}
				}

		} else if (WinPeer.isWin95() || WinPeer.isWin98()
				|| WinPeer.isWinME()) {
			// On the 9x family, builds compiled at version 21 or later use the Kxclib peer and
			// older builds the Jxcobj peer, both W5 variants.
			if (loadKxclib) {
				if (XXAP.getCompiledVersion() >= 21)
					loadLibrary("KxclibPeer", "KxclibW5", "KxclibW5.dll");
				else
					loadLibrary("JxcobjPeer", "JxcobjW5", "JxcobjW5.dll");
			}
			// A Kfw load failure is swallowed and leaves XXAP.doHostBusVideo unchanged; only a
			// successful load sets it true.
			if (loadKfwlib) {
				// Kfw library is optional.
				try {
					loadLibrary("KfwlibPeer", "KfwlibW5", "KfwlibW5.dll");
					XXAP.doHostBusVideo = true;
				} catch (UnsatisfiedLinkError z) {
					;
				}
			}

		} else {
			// The remaining NT-family 32-bit systems use the WT variants, chosen by compiled
			// version in the same way as above.
			if (loadKxclib) {
				if (XXAP.getCompiledVersion() >= 21)
					loadLibrary("KxclibPeer", "KxclibWT", "KxclibWT.dll");
				else
					loadLibrary("JxcobjPeer", "JxcobjWT", "JxcobjWT.dll");
			}
			if (loadKfwlib) {
				// Kfw library is optional.
				try {
					loadLibrary("KfwlibPeer", "KfwlibWT", "KfwlibWT.dll");
					XXAP.doHostBusVideo = true;
				} catch (UnsatisfiedLinkError z) {
					;
				}
			}
		}
	}

	// loadLibrary
	// Load a single dynamic link library.

	static void loadLibrary(
			String whatpeer,
			String baselibrary,
			String dllname) {
		// Loads one native library and then asks its peer class to report version information.
		Runtime runtime = Runtime.getRuntime();

		// If the jar directory is known, load using full path name,
		// else fall back to system searching.
		String jardir = myJarDirectory("xcap.jar");

		try {
			// When the jar directory is known, the DLL is loaded by absolute path from that
			// folder; otherwise System.loadLibrary searches java.library.path for baselibrary.
			if (jardir != "")
				runtime.load((new File(jardir, dllname)).getAbsolutePath());
			else
				System.loadLibrary(baselibrary);
		} catch (UnsatisfiedLinkError z) {
			// Rethrown so callers such as the 64-bit fallback chain can try another library.
			throw (z);
		}

		// Process the peer class functions needed for library loading.
		XXAPInit.loadedLibrary(whatpeer);

		// Process peer version information.

		Class c;
		// Looks up peerVersionId(int) on the peer class by reflection and calls it with 0, then 2.
		// Any failure here, including a missing method, is printed and not thrown, so the library
		// still counts as loaded.
		try {
			c = Class.forName(whatpeer); // Get the Class.
			// Get the method "peerVersionId(int)".
			Method m = c.getDeclaredMethod("peerVersionId", new Class[] { Integer.TYPE });
			// Call the method with parm=0.
			m.invoke(c, new Object[] { new Integer(0) });
			// Call the method with parm=2.
			m.invoke(c, new Object[] { new Integer(2) });
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	// myJarDirectory
	// Return directory path to jar file, or "" if not active.

	static String myJarDirectory(
			String whatjar) {
		// Walks java.class.path one entry at a time, splitting on the platform path separator.
		String cp = System.getProperty("java.class.path");
		while (cp != null && cp.length() > 0) {
			int sepi = cp.indexOf(File.pathSeparatorChar);
			String ele = cp;
			// Only a separator after the first character splits the string; otherwise the whole
			// remainder is taken as the last entry and the loop ends.
			if (sepi > 0) {
				ele = cp.substring(0, sepi);
				cp = cp.substring(sepi + 1, cp.length());
			} else {
				cp = "";
			}
			// The match is a case-insensitive substring test, so "C:\app\XCAP.JAR" matches
			// "xcap.jar", and the directory part comes from MoiFile's getParent.
			if ((ele.toUpperCase()).indexOf(whatjar.toUpperCase()) >= 0) {
				return ((new MoiFile(ele)).getParent());
			}
		}
		// No class path, or no matching entry, gives "".
		return ("");
	}

	// parseID
	// Parse application identification array.

	static boolean parseID(
			String[] ids,
			String[] usecases,
			String[] version,
			String[] config,
			String[] url,
			String[] betaVersion) {
		// Defaults shared by every case; each branch below then overrides ids, config and, where
		// needed, usecases.
		ids[0] = "";
		usecases[0] = "Image  Acquisition,  Display,  Examination";
		usecases[1] = "";

		betaVersion[0] = "";
		// The beta suffix is added only for 64-bit builds compiled at version 22; all other builds
		// keep it empty.
		if (Jpximage.pixelptrsize() == 8 && XXAP.getCompiledVersion() == 22)
			betaVersion[0] += "\u00DF"; // append 'ß'

		// Read any setup keys.
		String ident = XXAPIDSetupDialog.getSoftwareConfigSetup();
		// A null ident means no valid setup key, which selects the -Setup configuration.
		int keys = XXAPIDSetupDialog.getSoftwareKeySetup();
		if (ident == null) { // no valid
			// key found
			ids[0] = "-Setup";
			config[0] = "-Setup";
			if (XXAP.isTWAINSourcery)
				return (false);
		} else if (ident.equals(XXAP.getSoftN() + "-Std")) {
			ids[0] = "-Std";
			config[0] = "-Std";
			// The -Std, -Ltd and -Plus cases each make two pxip8_pixset0 calls; the first uses the
			// same tag that main later tests, with -1, when creating the frame. -Std passes null
			// as the image where -Ltd and -Plus pass XXAP.theImage.
			Jpxipl3.pxip8_pixset0(null, null, 1,
					XXAP.getID(), IntX.CCC('K','E','N'));
			Jpxipl3.pxip8_pixset0(null, null, XXAP.getID(),
					XXAP.getID() + keys, IntX.CCC('K','V','E'));
			usecases[0] = "Image  Acquisition,  Display,  Processing,";
			usecases[1] = "Graphics,   Measurement,   Analysis";
		} else if (ident.equals(XXAP.getSoftN() + "-Ltd")) {
			ids[0] = "-Ltd";
			config[0] = "-Ltd";
			Jpxipl3.pxip8_pixset0(null, null, 1,
					XXAP.getID(), IntX.CCC('K','E','N'));
			Jpxipl3.pxip8_pixset0(null, XXAP.theImage, XXAP.getID(),
					XXAP.getID() + keys, IntX.CCC('K','V','E'));
			usecases[0] = "Image Acquisition, Display, Processing, Graphics";
			usecases[1] = "";
		} else if (ident.equals(XXAP.getSoftN() + "-Plus")) {
			ids[0] = "-Plus";
			config[0] = "-Plus";
			Jpxipl3.pxip8_pixset0(null, null, 1,
					XXAP.getID(), IntX.CCC('K','E','N'));
			Jpxipl3.pxip8_pixset0(null, XXAP.theImage, XXAP.getID(),
					XXAP.getID() + keys, IntX.CCC('K','V','E'));
			usecases[0] = "Image  Acquisition,  Display,  Processing,";
			usecases[1] = "Graphics, Measurement, Analysis, Control";
		} else if (ident.equals(XXAP.getSoftN() + "-Lite")) {
			ids[0] = "-Lite";
			config[0] = "-Lite";
		} else if (ident.equals(XXAP.getSoftN() + XXAP.CONFIG_DEMO)) {
			ids[0] = XXAP.CONFIG_DEMO;
			config[0] = XXAP.CONFIG_DEMO;
			usecases[0] = "Image  Display,  Examination";
			usecases[1] = "";
			if (XXAP.isTWAINSourcery)
				return (false);
		} else { // unknown
			ids[0] = "-Setup";
			config[0] = "-Setup";
			// In TWAIN source mode, setup, demo and unknown configurations return false, so main
			// exits; -Std, -Ltd, -Plus and -Lite return true.
			if (XXAP.isTWAINSourcery)
				return (false);
		}
		;

		return (true);
	}

	// setupID
	// Establish version, keys, etc defaults of this program.

	static void setupID(
			String[] version,
			String[] url) {
		// Configuration keys.
		final int key1[] = { 6815754 };
		final int key4[] = { 6815764 };
		final int key8[] = { 6815765 };
		final int key14[] = { 6815766 };
		final int key16[] = { 6815775, 7012383,
				IntX.CCC('h','e','k'),IntX.CCC('k','e','k')};
		final int key17[] = { 6815774, 7012382 };
		final int key18[] = { 6815776, 7012384 };

		// Configuration ids.
		final int sns1[] = { 0 };
		final int sns2[] = { 190, 191, 194, 195, 198, 200, 204 };
		final int sns3[] = { 192, 193, 196, 197, 199, 203 };
		final int sns5[] = { 207, 205 };
		final int sns6[] = { 206 };
		final int sns7[] = { 208 };
		final int sns9[] = { 210, 209 };
		final int sns10[] = { 219, 205 };
		final int sns11[] = { 218 };
		final int sns12[] = { 220, 209 };
		final int sns13[] = { 230, 231 };
		final int sns15[] = { 243 };
		final int sns19[] = { 247, 244 };
		final int sns20[] = { 250 };
		final int sns21[] = { 249, 246 };
		final int sns22[] = { 248, 245 };
		final int sns23[] = { 251 };
		final int sns24[] = { 252 };
		final int sns25[] = { 253 };
		final int sns26[] = { 270 };
		final int sns27[] = { 271 };
		final int sns28[] = { 280 };
		final int sns29[] = { 281 };

		// Each compiled version registers its own rows, with the keyless demo row on sns1 first in
		// every branch. A compiled version not listed registers nothing and leaves version and url
		// unset.
		if (XXAP.getCompiledVersion() == 10) {
			XXAP.addConfigData(new int[] {}, (sns1), XXAP.CONFIG_DEMO, false, false);
			XXAP.addConfigData(key1, (sns2), "-Std", true, false);
			XXAP.addConfigData(new int[] {}, (sns3), "-Lite", false, false);

			version[0] = "V1.0";
			url[0] = "";
			url[1] = "";
		} else if (XXAP.getCompiledVersion() == 20 || XXAP.getCompiledVersion() == 21) {
			XXAP.addConfigData(new int[] {}, (sns1), XXAP.CONFIG_DEMO, false, false);
			XXAP.addConfigData(new int[] {}, (sns6), "-Lite", false, false);
			XXAP.addConfigData(key1, (sns7), "-Std", false, false);
			XXAP.addConfigData(key4, (sns5), "-Std", true, false);
			XXAP.addConfigData(key8, (sns9), "-Plus", true, false);

			if (XXAP.getCompiledVersion() == 20)
				version[0] = "V2.0";
			else
				version[0] = "V2.1";
			url[0] = "ftp://ftp.northwind.example/software/xcap_v21/xcapwi.exe";
			url[1] = "";
		} else if (XXAP.getCompiledVersion() == 22) {
			XXAP.addConfigData(new int[] {}, (sns1), XXAP.CONFIG_DEMO, false, false);
			XXAP.addConfigData(new int[] {}, (sns15), "-Lite", false, true);
			XXAP.addConfigData(new int[] {}, (sns11), "-Lite", false, false);
			XXAP.addConfigData(key14, (sns13), "-Ltd", true, false);
			XXAP.addConfigData(key1, (sns7), "-Std", false, false);
			XXAP.addConfigData(key4, (sns10), "-Std", true, false);
			XXAP.addConfigData(key8, (sns12), "-Plus", true, false);

			version[0] = "V2.2";
			url[0] = "";
			url[1] = "";
			// 32-bit builds, reporting 4-byte pixel pointers, get the 32-bit download address and
			// all others the 64-bit one.
			if (Jpximage.pixelptrsize() == 4)
				url[0] = "ftp://ftp.northwind.example/software/xcap_v22/xcapwin32.exe";
			else
				url[0] = "ftp://ftp.northwind.example/downloads/xcapwin64.exe";
		} else if (XXAP.getCompiledVersion() == 30) {
			XXAP.addConfigData(new int[] {}, (sns1), XXAP.CONFIG_DEMO, false, false);
			XXAP.addConfigData(new int[] {}, (sns23), "-Lite", false, true);
			XXAP.addConfigData(new int[] {}, (sns20), "-Lite", false, false);
			XXAP.addConfigData(key14, (sns25), "-Ltd", false, false);
			XXAP.addConfigData(key18, (sns22), "-Ltd", true, false);
			XXAP.addConfigData(key4, (sns24), "-Std", false, false);
			XXAP.addConfigData(key17, (sns19), "-Std", true, false);
			XXAP.addConfigData(key16, (sns21), "-Plus", true, false);

			version[0] = "V3.0";
			url[0] = "";
			url[1] = "";
			if (Jpximage.pixelptrsize() == 4) {
				// For the older families (95, 98, ME, NT) the 32-bit build points at a separate
				// installer.
				if (WinPeer.isWin95() || WinPeer.isWin98() || WinPeer.isWinME() || WinPeer.isWinNT()) {
					url[0] = "ftp://ftp.northwind.example/software/xcap_v30/xcapwin32JRE9598MENT.exe";
				} else {
					url[0] = "ftp://ftp.northwind.example/software/xcap_v30/xcapwin32.exe";
				}
			} else {
				url[0] = "ftp://ftp.northwind.example/software/xcap_v30/xcapwin64.exe";
			}
		} else if (XXAP.getCompiledVersion() == 37) {
			XXAP.addConfigData(new int[] {}, (sns1), XXAP.CONFIG_DEMO, false, false);
			XXAP.addConfigData(new int[] {}, (sns27), "-Lite", false, true);
			XXAP.addConfigData(new int[] {}, (sns26), "-Lite", false, false);
			XXAP.addConfigData(key14, (sns25), "-Ltd", false, false);
			XXAP.addConfigData(key18, (sns22), "-Ltd", true, false);
			XXAP.addConfigData(key4, (sns24), "-Std", false, false);
			XXAP.addConfigData(key17, (sns19), "-Std", true, false);
			XXAP.addConfigData(key16, (sns21), "-Plus", true, false);

			version[0] = "V3.7";
			url[0] = "";
			url[1] = "";
			if (Jpximage.pixelptrsize() == 4) {
				if (WinPeer.isWin95() || WinPeer.isWin98() || WinPeer.isWinME() || WinPeer.isWinNT()) {
					url[0] = "ftp://ftp.northwind.example/software/xcap_v37/xcapwin32JRE9598MENT.exe";
				} else {
					url[0] = "ftp://ftp.northwind.example/software/xcap_v37/xcapwin32.exe";
				}
			} else {
				url[0] = "ftp://ftp.northwind.example/software/xcap_v37/xcapwin64.exe";
			}
		} else if (XXAP.getCompiledVersion() == 38) {
			XXAP.addConfigData(new int[] {}, (sns1), XXAP.CONFIG_DEMO, false, false);
			XXAP.addConfigData(new int[] {}, (sns29), "-Lite", false, true);
			XXAP.addConfigData(new int[] {}, (sns28), "-Lite", false, false);
			XXAP.addConfigData(key14, (sns25), "-Ltd", false, false);
			XXAP.addConfigData(key18, (sns22), "-Ltd", true, false);
			XXAP.addConfigData(key4, (sns24), "-Std", false, false);
			XXAP.addConfigData(key17, (sns19), "-Std", true, false);
			XXAP.addConfigData(key16, (sns21), "-Plus", true, false);

			version[0] = "V3.8";
			url[0] = "";
			url[1] = "";
			if (Jpximage.pixelptrsize() == 4) {
				if (WinPeer.isWin95() || WinPeer.isWin98() || WinPeer.isWinME() || WinPeer.isWinNT()) {
					url[0] = "ftp://ftp.northwind.example/software/xcap_v38/xcapwin9598MeNT.exe";
				} else {
					url[0] = "ftp://ftp.northwind.example/software/xcap_v38/xcapwin32.exe";
					// Only the version-38 branch fills url[1], which holds a second download
					// address.
					url[1] = "ftp://ftp.northwind.example/downloads/xcapwin32.exe";
				}
			} else {
				url[0] = "ftp://ftp.northwind.example/software/xcap_v38/xcapwin64.exe";
				url[1] = "ftp://ftp.northwind.example/downloads/xcapwin64.exe";
			}
		}
		;

		return;
	}

	// parseParms
	// Parse and handle command line parameters.

	static void parseParms(
			String args[]) {
		// Same length as args: recognized switches and their values leave null slots, so positions
		// line up. For example, {"-script", "a.scr", "img.tif"} yields {null, null, "img.tif"}.
		String[] cookedArgs = new String[args.length];
		int parm;

		parm = 0;
		while (parm < args.length) {
			if (args[parm].equals("-TWAINSourcery")) {
				XXAP.isTWAINSourcery = true;
			} else if (args[parm].equals("-restart")) {
				// Wait while the RunHinstance registry value exists,
				// for at most 15 seconds.
				long tm = System.currentTimeMillis();
				// On Windows, checks the RunHinstance registry value every 500 ms and stops
				// waiting once it is gone or 15 seconds have passed.
				if (WinPeer.isWindows()) {
					do {
						if (WinPeer.RegQueryValueString("HKCU",
								"SOFTWARE\\EPIX\\XCAP", 0, "RunHinstance") == null)
							break;
						try {
							Thread.sleep(500);
						} catch (InterruptedException z) { ; }
					} while (System.currentTimeMillis() < tm + 15000);
				}
				// A further 500 ms pause follows on every -restart, whether or not polling ran.
				try {
					Thread.sleep(500); // extra delay
				} catch (InterruptedException z) { ; }
			} else if (args[parm].equals("-hInstance") && parm + 1 < args.length) {
				try {
					// The value is read as hexadecimal, so "1A" gives 26; an unparsable value
					// leaves XXAP.hInstance unchanged.
					XXAP.hInstance = Long.parseLong(args[++parm], 16);
				} catch (NumberFormatException z) {;} // bogus value
			} else if (args[parm].equals("-exec") && parm + 1 < args.length) {
				++parm; // value is skipped
			} else if (args[parm].equals("-script") && parm + 1 < args.length) {
				XXAP.scriptpathname = args[++parm];
			} else if (args[parm].equals("-peerlog")) {
				peerlogging = true;
			} else if (args[parm].equals("-accessible") && parm + 1 < args.length) {
				String s = args[++parm];
				// Each flag is set if its word appears anywhere in the value, so
				// "ShowPasswords,SlowTwinkles" sets two of the three; the exact value "All" sets
				// all three.
				MuiStyle.accessibleShowPasswords = (s.indexOf("ShowPasswords") >= 0);
				MuiStyle.accessibleDefaultColors = (s.indexOf("DefaultColors") >= 0);
				MuiStyle.accessibleSlowTwinkles = (s.indexOf("SlowTwinkles") >= 0);
				if (s.equals("All")) {
					MuiStyle.accessibleSlowTwinkles = true;
					MuiStyle.accessibleDefaultColors = true;
					MuiStyle.accessibleShowPasswords = true;
				}
			} else if (args[parm].equals("-stub") && parm + 1 < args.length) {
				XXAP.stubcommandline = args[++parm];
				// Control characters 7, 17 and 18 are turned back into a space, a double quote and
				// a single quote, so that one argument can carry these characters.
				XXAP.stubcommandline = StringX.replaceChar(XXAP.stubcommandline, (char) 7, ' ');
				XXAP.stubcommandline = StringX.replaceChar(XXAP.stubcommandline, (char) 17, '\"');
				XXAP.stubcommandline = StringX.replaceChar(XXAP.stubcommandline, (char) 18, '\'');
			} else {
				cookedArgs[parm] = args[parm];
			}
			parm++;
		}

		// rawArgs keeps the original array and cookedArgs only the unrecognized arguments.
		XXAP.rawArgs = args;
		XXAP.cookedArgs = cookedArgs;
	}

	// setToolAndMinimize
	// Currently does nothing.

	static void setToolAndMinimize(
			XXAPFrame theMainFrame) {
	}

	// checkWin9598
	// Check for acceptable operating system.

	static String checkWin9598() {
		// GetVersion fills four ints: [0] major, [1] minor, [2] build and [3] the PID shown by
		// getVersionDescription.
		int[] version_param = new int[4];
		WinPeer.GetVersion(version_param);
		// Accepts only major 4 with minor 0 or 10; returns null on success and the description
		// otherwise, as every check below does.
		if ((WinPeer.isWin95() || WinPeer.isWin98()) && version_param[0] == 4
				&& (version_param[1] == 0 || version_param[1] == 10))
			return null; // Windows 95 or 98 found
		else
			return getWindowsName3() + getVersionDescription(version_param);
	}

	// checkWinME
	// Check for acceptable operating system.

	static String checkWinME() {
		int[] version_param = new int[4];
		WinPeer.GetVersion(version_param);

		// Accepts only version 4.90.
		if (WinPeer.isWinME()
				&& version_param[0] == 4 && version_param[1] == 90)
			return null; // Windows ME found
		else
			return getWindowsName3() + getVersionDescription(version_param);
	}

	// checkWinNT
	// Check for acceptable operating system, NT 4.

	static String checkWinNT() {
		int[] version_param = new int[4];
		WinPeer.GetVersion(version_param);
		// The range 0 to 0 accepts only NT 4.0 exactly.
		if (WinPeer.isWinNT()
				&& // Windows NT and
				version_param[0] == 4 &&
				version_param[1] >= 0 && version_param[1] <= 0)
			return null; // at least V4.0-V4.0 found
		else
			return getWindowsName3() + getVersionDescription(version_param);
	}

	// checkWin2K
	// Check for acceptable operating system.

	static String checkWin2K() {
		int[] version_param = new int[4];
		WinPeer.GetVersion(version_param);

		// Accepts only version 5.0.
		if (WinPeer.isWin2K() &&
				version_param[0] == 5 &&
				version_param[1] >= 0 && version_param[1] <= 0)
			return null; // at least V5.0-V5.0 found
		else
			return getWindowsName3() + getVersionDescription(version_param);
	}

	// checkWinXPx64
	// Check for acceptable operating system.

	static String checkWinXPx64() {
		int[] version_param = new int[4];
		WinPeer.GetVersion(version_param);

		// Accepts only version 5.2, the same window as checkWinS03.
		if (WinPeer.isWinXPx64() &&
				version_param[0] == 5 &&
				version_param[1] >= 2 && version_param[1] <= 2)
			return null; // at least V5.2-V5.2 found
		else
			return getWindowsName3() + getVersionDescription(version_param);
	}

	// checkWinXP
	// Check for acceptable operating system, XP.

	static String checkWinXP() {
		int[] version_param = new int[4];
		WinPeer.GetVersion(version_param);

		// Accepts only version 5.1.
		if (WinPeer.isWinXP() &&
				version_param[0] == 5 &&
				version_param[1] >= 1 && version_param[1] <= 1)
			return null; // at least V5.1-V5.1 found
		else
			return getWindowsName3() + getVersionDescription(version_param);
	}

	// checkWinVS
	// Check for acceptable operating system, Vista.

	static String checkWinVS() {
		int[] version_param = new int[4];
		WinPeer.GetVersion(version_param);

		// Accepts only version 6.0, the same window as checkWinVSx64.
		if (WinPeer.isWinVS() &&
				version_param[0] == 6 &&
				version_param[1] >= 0 && version_param[1] <= 0)
			return null; // at least V6.0-V6.0 found
		else
			return getWindowsName3() + getVersionDescription(version_param);
	}

	// checkWinVSx64
	// Check for acceptable operating system, Vista-x64.

	static String checkWinVSx64() {
		int[] version_param = new int[4];
		WinPeer.GetVersion(version_param);

		if (WinPeer.isWinVSx64() &&
				version_param[0] == 6 &&
				version_param[1] >= 0 && version_param[1] <= 0)
			return null; // at least V6.0-V6.0 found
		else
			return getWindowsName3() + getVersionDescription(version_param);
	}

	// checkWinS03
	// Check for acceptable operating system.

	static String checkWinS03() {
		int[] version_param = new int[4];
		WinPeer.GetVersion(version_param);

		// Accepts only version 5.2.
		if (WinPeer.isWinS03() &&
				version_param[0] == 5 &&
		                version_param[1] >= 2 && version_param[1] <= 2)
			return null; // at least V5.2-V5.2 found
		else
			return getWindowsName3() + getVersionDescription(version_param);
	}

	// checkWin7
	// Check for acceptable operating system, Windows 7.

	static String checkWin7() {
		int[] version_param = new int[4];
		WinPeer.GetVersion(version_param);

		// Accepts only version 6.1, the same window as checkWin7x64.
		if (WinPeer.isWin7() &&
				version_param[0] == 6 &&
				version_param[1] >= 1 && version_param[1] <= 1)
			return null; // at least V6.1-V6.1 found
		else
			return getWindowsName3() + getVersionDescription(version_param);
	}

	// checkWin7x64
	// Check for acceptable operating system, Windows 7x64.

	static String checkWin7x64() {
		int[] version_param = new int[4];
		WinPeer.GetVersion(version_param);

		if (WinPeer.isWin7x64() &&
				version_param[0] == 6 &&
				version_param[1] >= 1 && version_param[1] <= 1)
			return null; // at least V6.1-V6.1 found
		else
			return getWindowsName3() + getVersionDescription(version_param);
	}

	// checkWin810
	// Check for acceptable operating system, Windows 8, 8.1, 10.

	static String checkWin810() {
		int[] version_param = new int[4];
		WinPeer.GetVersion(version_param);

		// The three tests together accept 6.2, 6.3 and 10.0; a version 6.3 system fails the first
		// test and passes the second.
		if (WinPeer.isWin810() &&
				version_param[0] == 6 &&
				version_param[1] >= 2 && version_param[1] <= 2)
			return null; // at least V6.2-V6.2 found
		else
			if (WinPeer.isWin810() &&
					version_param[0] == 6 &&
					version_param[1] >= 2 && version_param[1] <= 3)
				return null; // at least V6.2-V6.3 found
			else
				if (WinPeer.isWin810() &&
						version_param[0] == 10 &&
						version_param[1] == 0)
					return null; // at least V10.0-V10.0 found
				else
					return getWindowsName3()
						+ getVersionDescription(version_param);
	}

	// checkWin810x64
	// Check for acceptable operating system, Windows 8x64, 8.1x64, 10x64.

	static String checkWin810x64() {
		int[] version_param = new int[4];
		WinPeer.GetVersion(version_param);

		// Same windows as checkWin810, 6.2, 6.3 and 10.0, but keyed on the 64-bit family test.
		if (WinPeer.isWin81011x64() &&
				version_param[0] == 6 &&
				version_param[1] >= 2 && version_param[1] <= 2)
			return null; // at least V6.2-V6.2 found
		else
			if (WinPeer.isWin81011x64() &&
					version_param[0] == 6 &&
					version_param[1] >= 2 && version_param[1] <= 3)
				return null; // at least V6.2-V6.3 found
			else
				if (WinPeer.isWin81011x64() &&
						version_param[0] == 10 &&
						version_param[1] == 0)
					return null; // at least V10.0-V10.0 found
				else
					return getWindowsName3()
						+ getVersionDescription(version_param);
	}

	// getWindowsName
	// Return name of windows.

	static String getWindowsName() {
		// A null name from WinPeer becomes "", so callers can safely test its length.
		String productName = WinPeer.GetWindowsName();

		if (productName != null)
			return (productName);
		return ("");
	}

	// getWindowsName3
	// Return name of windows, or "Windows ??" if unknown.

	static String getWindowsName3() {
		// Short fallback used inside refusal messages for a recognized family.
		String win = getWindowsName();
		if (win.length() == 0)
			win = "Windows ??";
		return (win);
	}

	// getWindowsName2
	// Return name of windows, or a longer notice if unknown.

	static String getWindowsName2() {
		// Longer fallback used when no family test matched at all.
		String win = getWindowsName();
		if (win.length() == 0)
			win = "(can't identify operating system)";
		return (win);
	}

	// getVersionDescription
	// Return PID and version parameters.

	static String getVersionDescription(
			int[] version_param) {
		// A null array means read the current version here; callers that already hold one pass it
		// in.
		if (version_param == null) {
			version_param = new int[4];
			WinPeer.GetVersion(version_param);
		}
		// For example {6, 1, 7601, 2} gives " (PID:2) V6.1.7601".
		String description = " (PID:" + Integer.toString(version_param[3]) + ") ";
		description += "V" + Integer.toString(version_param[0])
				+ "." + Integer.toString(version_param[1])
				+ "." + Integer.toString(version_param[2]);
		return (description);
	}

}
