/*==============================================================================
Class: rosfidswxx

Inside main, launches FIDS as a stand alone application.
==============================================================================*/

class rosfidswxx
{
	/*==========================================================================
	void main(String args[])

	Inside Main, launches FIDS as a stand alone application.
	==========================================================================*/

	public static void main(String args[])
	{
		XCAPFrame frame;
		boolean   ok;

		// Libraries are loaded before any other step, and a build whose compiled version is below
		// 22 ends with status 0 and no message.
		xcapwxx.loadLibrarys(true, false);
		if (XXAP.getCompiledVersion() < 22)
			System.exit(0);

		XXAP.setStyle("ROSFIDS");

		// The home directory is the parent of the class path entry naming xcap.jar, and is set
		// before the property file and arguments are handled.
		XXAP.setupHomeDirectory(xcapwxx.myJarDirectory("xcap.jar"));
		XXAP.setupPropertyFile("XCAPFIDS.INI");
		xcapwxx.parseParms(args);

		// Each array is an out parameter holding one or two slots, filled by setupID and parseID
		// below.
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
		// A failed licensing parse ends the program with status 0 before any window exists.
		if (ok == false)
 			System.exit(0);

		// Setup program identification names.
 		XXAP.setNames
		(	"Tidewater Example Labs",		 
			"TEL",			// publisher

			"FIDS",			// formal program name
			"FIDS" + codename[0],
			"FIDS" + codename[0] + " " + id[0],
			"FIDS" + codename[0] + " " + id[0] + "."
			+ XXAP.getCompiledYMD() + "."
			+ XXAP.getCompiledHMS() 
				+ iname[0],		// full program name

			"Windows",			// OS name

 			"PIXCI\u00ae",

			"",
			"",

			"FIDS "			// String this program is known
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
		(	"TEL  FIDS "
			+ id[0]
		);
		XXAP.setConfig(cfgname[0]);

		// Check if already running.
		if (xcapwxx.isSecondInstance(XXAP.getMainTitle())) 
			return;
		
		// About text for the main XCAP frame.
		String about[] = 
		 	       { XXAP.getCorpTM() + "   " + XXAP.getSoftNTV() + "  for Windows",
					"",
					"TEL - Fuel Rod Video Inspection System",
					"",
		  		       		"This program is protected by U.S. and international",
					"copyright laws as described in Help About.", 
					"",
					"Tidewater Example Labs   555.010.0000   www.tidewater.example"
			    };

		try 
		{
			// Check if OS supported by peer library.
			String err = null;

			// The first matching test wins. ME, 2000, XP and Server 2003 are recognized only from
			// compiled versions 21, 20, 22 and 22. Otherwise they fall through to getWindowsName2,
			// and any non-null result is reported as an error.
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

			// A null err means the OS passed its check. A non-null err is fatal unless okObscureRD
			// allows it.
			boolean fatal = (err != null 
			    && XXAP.okObscureRD() == false);

			int  nerr 
			  = Jpxipl3
			.pxip8_pixset0
			(	null, null, -1L,
				XXAP.getID(),
				IntX.CCC('K','E','N')
			);

			// The frame is built before any OS error is reported, and receives "ErrorStartup" when
			// that error is fatal.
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
		// This is also reached after an IllegalStateException from the try block, so main ends
		// without showing the frame.
		return;
	}
}
