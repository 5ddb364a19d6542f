/**
Launcher for the Pro 1&#153; application.
*/

class puttfitwxx {

	/**
	Launch a Pro 1 application. This routine
	is also the application main routine.
	*/

	public static void main(java.lang.String[] arg) {

		xcapwxx.loadLibrarys(true, false);
		// Builds below version 22 exit with status 0, so the version tests on the OS branches
		// below always hold. isWinS03 has no branch here, so that system falls through to the
		// unsupported message.
		if (XXAP.getCompiledVersion() < 22) System.exit(0);

	//////////
	////////// Installation Publication Naming Setup.
	//////////

		// Product type
		XXAP.setStyle("PUTTFIT");
		XXAP.setupHomeDirectory(xcapwxx.myJarDirectory("XCAP.JAR"));
		XXAP.setupPropertyFile("PUTTFIT.INI");

	//////////
	////////// Setup User Options.
	//////////

		// Parse command-line options.
		xcapwxx.parseParms(arg);
		// The program icon is loaded by XXAPFrame, from the "icon.program.gif" property.

	//////////
	////////// Parse software unlock id.
	//////////

		String[] suffix = new String[1];
		String[] pxtrs = new String[2];
		String[] xcapable = new String[1];
		String[] configstr = new String[1];	// configuration
		String[] url = new String[2];

		// Parse
		xcapwxx.setupID(xcapable, url);
		// The configuration table is cleared and given a single "-Std" entry before parseID runs.
		XXAP.removeConfigData();
		XXAP.addConfigData(new int[]{23}, new int[]{232}, "-Std", true, false);
		// None of the names below carry the error suffix that parseID fills in.
		if (!xcapwxx.parseID(suffix, pxtrs, xcapable, 
							configstr, url, new String[1])) {
			System.exit(0);
		}

	//////////
	////////// Launch Program.
	//////////

		// Additional user-readable text to be used in the application
		XXAP.setNames(
			"Example Golf Ltd.",
			"Example Golf",
			"Pro 1",
			"Pro 1" 
				+ suffix[0],
			"Pro 1" 
				+ suffix[0]
				+ " " + xcapable[0],
			"Pro 1"
				+ suffix[0]
				+ " " + xcapable[0]
				+ "." + XXAP.getCompiledYMD(),
			xcapwxx.getWindowsName(),
			"PIXCI\u00ae",
			"",
			"",
			"Pro 1 " + xcapable[0] + "." + XXAP.getCompiledYMD()
		);
		Kxclib.setBoardName("PIXCI\u00ae", 
		    "PIXCI\u00ae Imaging Board", 
		    "Camera");
		XXAP.setTitles(
			"Example Golf"
			+ "  "
			+ "Pro 1"
				+ " " + xcapable[0]);
		XXAP.setConfig(
			configstr[0]);

		// Multi-launch test
		if (xcapwxx.isSecondInstance(XXAP.getMainTitle()))
			return;

		// About text.
		String[] about = new String[8];
		about[0] = XXAP.getCorpTM() + "   "
							+ XXAP.getSoftNTVR() + "  for Windows";
		about[1] = "";
		about[2] = "Motion Capture & Analysis Software";
		about[3] = "";
		about[4] = "This program is protected by U.S. and international";
		about[5] = "copyright laws as described in Help About.";
		about[6] = "";
		about[7] = "Example Golf Ltd.   555.010.0300   www.examplegolf.example";

		// Set work area/task bar avoidance
		MuiAWT.setScreenWorkAreaLimits(
				XXAP.getPropInt("screen.workarea.left", -1),
				XXAP.getPropInt("screen.workarea.top", -1),
				XXAP.getPropInt("screen.workarea.width", -1),
				XXAP.getPropInt("screen.workarea.height", -1)
		);

		// The frame is built before the OS check, and the check methods' return values are
		// ignored. An unsupported OS only gets a message, and whether the program continues is
		// left to XXAP.isShutDown().
		try {

			// Launch the application.
			XCAPFrame theframe = 
				new XCAPFrame(
					XXAP.getMainTitle(),
					about,
					Jpxipl3.pxip8_pixset0(null, null, -1, 
					  XXAP.getID(), IntX.CCC('K','E','N')) == 1,
					"",
					XXAP.getCompiledVersion() >= 21
				);

			// Check for proper OS
			if (WinPeer.isWin95()) {
				xcapwxx.checkWin9598();
			} else if (WinPeer.isWin98()) {
				xcapwxx.checkWin9598();
			} else if ((XXAP.getCompiledVersion() >= 21) &&
						WinPeer.isWinME()) {
				xcapwxx.checkWinME();
			} else if (WinPeer.isWinNT()) {
				xcapwxx.checkWinNT();
			} else if ((XXAP.getCompiledVersion() >= 20) &&
						WinPeer.isWin2K()) { 
				xcapwxx.checkWin2K();
			} else if ((XXAP.getCompiledVersion() >= 22) &&
						WinPeer.isWinXP()) { 
				xcapwxx.checkWinXP();
			} else {
				XXAPFrame.mesgWrongOS(XXAP.theMainFrame, 
					"(Current operating system not supported)", false);
			}
			// Stops before the frame is shown if a shutdown was requested during construction or
			// the OS check.
			if (XXAP.isShutDown()) return;

			// Show up.
			theframe.showAndTell();
			xcapwxx.setToolAndMinimize(theframe);

		} catch (IllegalStateException x) {

		}
	}
}
