/**
Launcher for the ICAS&#153; application.
*/

class icaswxx {

	/**
	Launch a ICAS&#153; application. This routine
	is also the application main routine.
	*/

	public static void main(java.lang.String[] arg) {

		// Libraries load first. A compiled version below 22 exits with status 0, so every
		// version-gated OS branch below has its version test met.
		xcapwxx.loadLibrarys(true, false);
		if (XXAP.getCompiledVersion() < 22) System.exit(0);

	//////////
	////////// Installation Publication Naming Setup.
	//////////

		// Product type
		XXAP.setStyle("ICAS");
		// The home directory comes from the folder of xcap.jar, and ICAS.INI is set up before
		// command-line options are parsed.
		XXAP.setupHomeDirectory(
			xcapwxx.myJarDirectory("xcap.jar"));
		XXAP.setupPropertyFile("ICAS.INI");

	//////////
	////////// Setup User Options.
	//////////

		// Parse command-line options.
		xcapwxx.parseParms(arg);

	//////////
	////////// Parse software unlock id.
	//////////

		String[] suffix = new String[1];
		// These arrays act as out-parameters that setupID and parseID fill. suffix[0] goes into
		// the product names and configstr[0] becomes the configuration.
		String[] pxtrs = new String[2];
		String[] serialstuff = new String[1];
		String[] configstr = new String[1];	// configuration
		String[] url = new String[2];
		String[] errorstuff = new String[1];

		// Parse
		xcapwxx.setupID(serialstuff, url);
		// If parseID returns false, the launcher exits with status 0 before any name, title or
		// frame exists.
		if (!xcapwxx.parseID(suffix, pxtrs, serialstuff, 
							configstr, url, errorstuff)) {
			System.exit(0);
		}

	//////////
	////////// Launch Program.
	//////////

		// Additional user-readable text to be used in the application
		XXAP.setNames(
			"Acme Optics Ltd.",
			"Acme",
			"ICAS",
			"ICAS"
				+ suffix[0],
			"ICAS" 
				+ suffix[0]
				+ " " + serialstuff[0],
			"ICAS"
				+ suffix[0]
				+ " " + serialstuff[0]
				+ "." + XXAP.getCompiledYMD()
				+ "." + XXAP.getCompiledHMS()
				+ errorstuff[0],
			"Windows",
			"Hi-Dcam\u00aeII",
			"",
			"",
			"ICAS " 
				+ serialstuff[0]
				+ "." + XXAP.getCompiledYMD()
				+ "." + XXAP.getCompiledHMS()
				+ errorstuff[0]
		);
		// The alternate board name, its long form and the unit word are set before the frame is
		// built.
		Kxclib.setAlternateBoardName("Hi-Dcam\u00aeII", 
								  "Hi-Dcam\u00aeII Interface Board", 
								  "Unit");
		// The title is built from serialstuff[0] and must exist before isSecondInstance is passed
		// getMainTitle().
		XXAP.setTitles(
			"Acme "
			+ " ICAS"
			+ " " + serialstuff[0]);
		// The configuration string is whatever parseID wrote into configstr[0].
		XXAP.setConfig(
			configstr[0]);

		// Multi-launch test
		if (xcapwxx.isSecondInstance(XXAP.getMainTitle()))
			return;

		// About text.
		String[] about = new String[8];
		about[0] = XXAP.getCorpTM() + "   "
							+ XXAP.getSoftNTV() + "  for Windows";
		about[1] = "";
		if ("-Std".equals(configstr[0])) {	
			about[2] = "Image Capture & Analysis Software";
		} else {
			about[2] = "Image Capture & Analysis Software";
		}
		about[3] = "";
		about[4] = "This program is protected by U.S. and international";
		about[5] = "copyright laws as described in Help About.";
		about[6] = "";
		about[7] = "Acme Optics Ltd.   555.010.0200   www.acmeoptics.example";

		// An IllegalStateException from the OS check, frame construction or display is caught,
		// ending main without a message.
		try {

			// Check the operating system.
			String badwin = null;
			// The first matching OS test sets badwin. An unmatched OS falls through to
			// getWindowsName2, whose result is treated like a failed check.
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
			// okRD stays true when badwin is null; otherwise okObscureRD decides, and false makes
			// the frame receive ErrorStartup.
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
				// The wrong-OS message is shown, and when okRD is false the application is then
				// shut down.
				XXAPFrame.mesgWrongOS(XXAP.theMainFrame, badwin, !okRD);
				if (!okRD) XXAPFrame.shutDown();
			}
			// When the application is shut down, this returns before the frame is shown or
			// minimized.
			if (XXAP.isShutDown()) return;

			// Show up.
			theframe.showAndTell();
			// The tool setup and minimize step comes after the frame is shown.
			xcapwxx.setToolAndMinimize(theframe);

		} catch (IllegalStateException x) {

		}
	}
}
