/*==============================================================================
Class: watchguardwxx

Inside main, launches WatchGuard as a stand alone application.
==============================================================================*/

class watchguardwxx
{
	/*==========================================================================
	void main(String args[])

	Inside Main, launches WatchGuard as a stand alone application.
	==========================================================================*/

	public static void main(String args[])
	{
		XCAPFrame frame;
		boolean   ok;

		xcapwxx.loadLibrarys(true, false);
		// Builds compiled below version 22 exit with status 0 before the style or home directory
		// is set.
		if (XXAP.getCompiledVersion() < 22)
			System.exit(0);

		XXAP.setStyle("WATCHGUARD");
		// The home directory is the parent of the class path entry naming xcap.jar, or empty when
		// no entry names it.
		XXAP.setupHomeDirectory(xcapwxx.myJarDirectory("xcap.jar"));
		XXAP.setupPropertyFile("WATCHGUARD.INI");
		xcapwxx.parseParms(args);

		// These arrays act as out parameters for setupID and parseID, with one or two slots each.
		String codename [] = new String[1];
		String subtitle [] = new String[2];
		String id       [] = new String[1];
		String cfgname  [] = new String[1];
		String ucurl    [] = new String[2];
		String iname    [] = new String[1];



		// Setup names and parse licensing id.

       		xcapwxx.setupID(id, ucurl);
		ok = xcapwxx.parseID
		(	codename, subtitle,
			id,       cfgname,
			ucurl,    iname
		);
		// If the licensing id does not parse, the program exits with status 0 and no window.
		if (ok == false)
 			System.exit(0);

		// Setup program identification names.
 		XXAP.setNames
		(	"Northwind Imaging Co. and Fabrikam Optics",		// publisher
			"Northwind\u00ae and Fabrikam\u00ae",
			"WatchGuard",				// formal program name
			"WatchGuard" + codename[0],
			"WatchGuard" + codename[0] + " " + id[0],
			"WatchGuard" + codename[0] + " " + id[0] + "."
			+ XXAP.getCompiledYMD()
			+ "."
			+ XXAP.getCompiledHMS() 
				+ iname[0],		// full program name

			"Windows",			// OS name

 			"PIXCI\u00ae",

			"",
			"",

			"WatchGuard "		// String this program is known
			+ id[0]			// as when referenced by other
			+ "."			// programs (such as installer)
			+ XXAP.getCompiledYMD()
			+ "."
			+ XXAP.getCompiledHMS() 
			+ iname[0]
		);	

		Kxclib.setAlternateBoardName
		(	"PIXCI\u00ae", 			
			"PIXCI\u00ae Frame Grabber", 
			"Camera"
		);

		XXAP.setTitles			

		// Setup other strings.
		(	"Northwind & Fabrikam  "
			+ "WatchGuard " + id[0]
		);
		XXAP.setConfig(cfgname[0]);

		// Check if already running.
		if (xcapwxx.isSecondInstance(XXAP.getMainTitle())) 
			return;
		
		// About text for the main XCAP frame.
		String about[] = 
		 	       { XXAP.getSoftNTV(),
				"",
				("-Std".equals(cfgname[0])
				? "Image Capture & Analysis Software"
				: "Image Capture & Analysis Software"
				),

		  		       		"", 
				"This program is protected by U.S.",
				"and international copyright laws", 
				"as described in Help About.",
					"",
				"Northwind Imaging Co.  -  www.northwind.example",
				"Fabrikam Optics  -  www.fabrikam.example" 
			    };

		try 
		{
			// Check if OS supported by peer library.
			String err = null;

			// Tests run in order and the first match wins. ME, 2000, XP and Server 2003 count only
			// from compiled versions 21, 20, 22 and 22. Any other system goes to getWindowsName2,
			// and a non-null result counts as an error.
			if (WinPeer.isWin95()) 
				err = xcapwxx.checkWin9598();

			else if (WinPeer.isWin98())
				err = xcapwxx.checkWin9598();

			else if (XXAP.getCompiledVersion() >= 21 
			    && WinPeer.isWinME())
				err = xcapwxx.checkWinME();

			else if (WinPeer.isWinNT())
				err = xcapwxx.checkWinNT();

			else if (XXAP.getCompiledVersion() >= 20
			    && WinPeer.isWin2K())
				err = xcapwxx.checkWin2K();

			else if (XXAP.getCompiledVersion() >= 22
			    && WinPeer.isWinXP())
				err = xcapwxx.checkWinXP();

			else if (XXAP.getCompiledVersion() >= 22
			    && WinPeer.isWinS03())
				err = xcapwxx.checkWinS03();

			// Other operating systems??
			else
				err = xcapwxx.getWindowsName2();

			// The OS error stops startup only when okObscureRD is false. Otherwise it is shown as
			// a warning.
			boolean fatal = (err != null 
			    && XXAP.okObscureRD() == false);

			int  nerr 
			  = Jpxipl3
			.pxip8_pixset0
			(	null, null, -1L,
				XXAP.getID(),
				IntX.CCC('K','E','N')
			);

			// The frame is constructed even when the OS error is fatal, and is passed
			// "ErrorStartup" in that case.
			frame 
			   = new XCAPFrame
			(	XXAP.getMainTitle(), 
	       		  		about, 
				nerr == 1, 
				fatal ? "ErrorStartup" : "", 
				XXAP.getCompiledVersion() >= 21
			);

			// Report error, if any.
			if (err != null)
			{
				XXAPFrame.mesgWrongOS
				(	XXAP.theMainFrame, 
					err, fatal
				);

				// After shutDown, the isShutDown check below returns before the window is shown.
				if (fatal)
					XXAPFrame.shutDown();
			}

			// Stop if can not continue.
			if (XXAP.isShutDown()) 
				return;
		
			// Show the main window.
			frame.showAndTell();
			xcapwxx.setToolAndMinimize(frame);
		}
		catch(IllegalStateException ex) { }
		// An IllegalStateException thrown in the try block is swallowed and ends here as well.
		return;
	}
}
