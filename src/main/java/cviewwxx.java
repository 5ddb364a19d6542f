/**
Launcher for the C-View&#153; application.
*/

class cviewwxx {

	/**
	Launch a C-View&#153; application. This routine
	is also the application main routine.
	*/

	public static void main(java.lang.String[] arg) {

		// Libraries are loaded before any XXAP call. A compiled version below 21 ends the process
		// with exit status 0 and no message, before any style, home directory or property file is
		// set.
		xcapwxx.loadLibrarys(true, true);
		if (XXAP.getCompiledVersion() < 21) System.exit(0);

	//////////
	////////// Installation Publication Naming Setup.
	//////////

		// Product type
		XXAP.setStyle("CVIEW");
		// The home directory is the folder holding xcap.jar, and CVIEW.INI is set up after it, so
		// parseParms below runs only once both are in place.
		XXAP.setupHomeDirectory(
			xcapwxx.myJarDirectory("xcap.jar"));
		XXAP.setupPropertyFile("CVIEW.INI");

	//////////
	////////// Setup User Options.
	//////////

		// Parse command-line options.
		xcapwxx.parseParms(arg);

	//////////
	////////// Parse software unlock id.
	//////////

		String[] suffix = new String[1];
		// Each array is an out-parameter: setupID and parseID write their results into these
		// slots, and pxtrs and url have two slots where the rest have one.
		String[] pxtrs = new String[2];
		String[] serialstuff = new String[1];
		String[] configstr = new String[1];	// configuration
		String[] url = new String[2];
		String[] errorstuff = new String[1];

		// Parse
		xcapwxx.setupID(serialstuff, url);
		// A false result from parseID ends the process with exit status 0, so the names and titles
		// below are only built from a serialstuff[0] and errorstuff[0] left by a parse that
		// returned true.
		if (!xcapwxx.parseID(suffix, pxtrs, serialstuff, 
							configstr, url, errorstuff)) {
			System.exit(0);
		}

	//////////
	////////// Launch Program.
	//////////

		// Additional user-readable text to be used in the application
		XXAP.setNames(
				"SampleCorp Imaging Ltd.",
			"SampleCorp",
			"C-View",
			"C-View",
			"C-View " + serialstuff[0],
			"C-View " + serialstuff[0]
				+ "." + XXAP.getCompiledYMD()
				+ "." + XXAP.getCompiledHMS()
				+ errorstuff[0],
			"Windows",
			"pixeLYNX",
			"",
			"",
			"C-View " + serialstuff[0]
				+ "." + XXAP.getCompiledYMD()
				+ "." + XXAP.getCompiledHMS()
				+ errorstuff[0]
		);
		Kxclib.setAlternateBoardName("pixeLYNX", 
			"pixeLYNX Imaging Board", 
			"Unit");
		// The main title has to be set here, before the multi-launch test, which is passed
		// XXAP.getMainTitle().
		XXAP.setTitles(
			"SampleCorp "
			+ " C-View"
			+ " " + serialstuff[0]);
		// The configuration is the fixed string -Lite.
		XXAP.setConfig(
				"-Lite");

		// Multi-launch test
		if (xcapwxx.isSecondInstance(XXAP.getMainTitle()))
			return;

		// About text.
		String[] about = new String[8];
		about[0] = XXAP.getCorpTM() + "   "
							+ XXAP.getSoftNTV() + "  for Windows";
		about[1] = "";
		about[2] = "SampleCorp Digital Camera Control and Viewer";
		about[3] = "";
		about[4] = "This program is protected by U.S. and international";
		about[5] = "copyright laws as described in Help About.";
		about[6] = "";
		about[7] = "SampleCorp Ltd.   555.010.0100   www.samplecorp.example";

		// An IllegalStateException thrown during the OS check, frame construction or display is
		// caught, and main then ends quietly.
		try {

			// Check the operating system.
			String badwin = null;
			// The OS tests run in order and the first match picks the check. Because builds below
			// 21 exit earlier, the ME and 2K version tests always pass here. With compiled version
			// 21 on XP, the XP and S03 branches (which need 22) are skipped and getWindowsName2
			// fills badwin.
			if (WinPeer.isWin95()) {
				badwin = xcapwxx.checkWin9598();
			} else if (WinPeer.isWin98()) {
				badwin = xcapwxx.checkWin9598();
			} else if ((XXAP.getCompiledVersion() >= 21) &&
						WinPeer.isWinME()) {
				badwin = xcapwxx.checkWinME();
			} else if (WinPeer.isWinNT()) {
				badwin = xcapwxx.checkWinNT();
			} else if ((XXAP.getCompiledVersion() >= 20) &&
						WinPeer.isWin2K()) { 
				badwin = xcapwxx.checkWin2K();
			} else if ((XXAP.getCompiledVersion() >= 22) &&
						WinPeer.isWinXP()) { 
				badwin = xcapwxx.checkWinXP();
			} else if ((XXAP.getCompiledVersion() >= 22) &&
						WinPeer.isWinS03()) { 
				badwin = xcapwxx.checkWinS03();
			} else {
				badwin = xcapwxx.getWindowsName2();
			}
			// A null badwin means the OS passed its check and okRD is true; otherwise okObscureRD
			// decides, and a false result gives the frame ErrorStartup.
			boolean okRD = (badwin == null)? true: XXAP.okObscureRD();

			// Launch the application.
			XCAPFrame theframe = 
				new XCAPFrame(
					XXAP.getMainTitle(),
					about,
					Jpxipl3.pxip8_pixset0(null, null, -1, 
					  XXAP.getID(), 
					  IntX.CCC('K','E','N')) == 1,
					  okRD? "": "ErrorStartup", 
					  XXAP.getCompiledVersion() >= 21
				);

			// Wrong OS message.
			if (badwin != null) {
				// The third argument is true when startup must stop, and shutDown then follows.
				XXAPFrame.mesgWrongOS(XXAP.theMainFrame, badwin, !okRD);
				if (!okRD) XXAPFrame.shutDown();
			}
			// A shut-down state returns before the frame is shown.
			if (XXAP.isShutDown()) return;

			// Show up.
			theframe.showAndTell();
			// This runs only after showAndTell.
			xcapwxx.setToolAndMinimize(theframe);

		} catch (IllegalStateException x) {

		}
	}
}
