/**
 * Locates the driver files shipped with the application, then compares them with the copy in the
 * system directory and installs them there. The constructor fills every path field once, from a
 * Drivers folder under the home path or, failing that, one a level up. Bare names under the home
 * path are used when neither exists. The query and install methods pick the WinME, Win2K or WinXP
 * path by the version flags and use winSysDir as the installed location.
 */
class FWLIBOpenDriverServices extends XXLIBOpenDriverServices {
	static final String fileWinMEDriver = "EPIXFWW2.SYS";
	static final String fileWinMEInf    = "EPIXFWW2.INF";
	static final String fileWin2KDriver = "EPIXFWW2.SYS";
	static final String fileWin2KInf    = "EPIXFWW2.INF";
	static final String fileWinXPDriver = "EPIXFWW2.SYS";
	static final String fileWinXPInf    = "EPIXFWW2.INF";
	static final String baseWin2KDriver = "EPIXFWW2";     
	static final String baseWinXPDriver = "EPIXFWW2";
	/**
	 * Empty until the constructor runs; each of its three branches sets all seven paths.
	 */
	String pathWinMEDriver = "";
	String pathWinMEInf    = "";
	String pathWin2KDriver = "";
	String pathWin2KInf    = "";
	String pathWinXPDriver = "";
	String pathWinXPInf    = "";
	String pathWin95MemDriver
                           = "";

	// Constructor.
	public FWLIBOpenDriverServices() {
		MoiFile f;

		// Show where to find driver directory.
		f = new MoiFile(XXAP.getHomePath("Drivers"));
		// Only the Drivers folder's existence is tested, not that of the files inside it, so a
		// path can name a file that is absent.
		if (f.exists()) {
			// A typical install has it in the Drivers subdirectory.
            pathWinMEDriver =
            	XXAP.getHomePath("Drivers" + "\\WinME\\" + fileWinMEDriver);
            pathWinMEInf =
            	XXAP.getHomePath("Drivers" + "\\WinME\\" + fileWinMEInf);
            pathWin2KDriver =
            	XXAP.getHomePath("Drivers" + "\\Win2K\\" + fileWin2KDriver);
            pathWin2KInf =
            	XXAP.getHomePath("Drivers" + "\\Win2K\\" + fileWin2KInf);
            pathWinXPDriver =
            	XXAP.getHomePath("Drivers" + "\\WinXP\\" + fileWinXPDriver);
            pathWinXPInf =
            	XXAP.getHomePath("Drivers" + "\\WinXP\\" + fileWinXPInf);
            pathWin95MemDriver =
            	XXAP.getHomePath("Drivers" + "\\Win95\\" + "EPIXXC.SYS");
		} else {
			// A Developer install has it up one level.
			f = new MoiFile(XXAP.getHomePath("..\\Drivers"));
			// Fallback for a tree where the Drivers folder sits beside the home directory; if it
			// is missing too, bare file names under the home path are used.
			if (f.exists()) {
	            pathWinMEDriver =
	            	XXAP.getHomePath("..\\Drivers" + "\\WinME\\" + fileWinMEDriver);
	            pathWinMEInf =
	            	XXAP.getHomePath("..\\Drivers" + "\\WinME\\" + fileWinMEInf);
	            pathWin2KDriver =
	            	XXAP.getHomePath("..\\Drivers" + "\\Win2K\\" + fileWin2KDriver);
	            pathWin2KInf =
	            	XXAP.getHomePath("..\\Drivers" + "\\Win2K\\" + fileWin2KInf);
	            pathWinXPDriver =
	            	XXAP.getHomePath("..\\Drivers" + "\\WinXP\\" + fileWinXPDriver);
	            pathWinXPInf =
	            	XXAP.getHomePath("..\\Drivers" + "\\WinXP\\" + fileWinXPInf);
	            pathWin95MemDriver =
	            	XXAP.getHomePath("..\\Drivers" + "\\Win95\\" + "EPIXXC.SYS");
			} else {
				// Otherwise look in the home directory itself.
				pathWinMEDriver =
					XXAP.getHomePath(fileWinMEDriver);
				pathWinMEInf =
					XXAP.getHomePath(fileWinMEInf   );
				pathWin2KDriver =
					XXAP.getHomePath(fileWin2KDriver);
				pathWin2KInf =
					XXAP.getHomePath(fileWin2KInf   );
				pathWinXPDriver =
					XXAP.getHomePath(fileWinXPDriver);
				pathWinXPInf =
					XXAP.getHomePath(fileWinXPInf   );
				pathWin95MemDriver =
					XXAP.getHomePath("EPIXXC.SYS");
			} //endif
		} //endif

	} // end constructor

    /** 
     * Compare the installed driver's date to the supplied driver's date.
     * @return              true if the installed driver is not older.
     */
    boolean isCurrentDriverDateInstalled() {
    	// Both stamps start at 0, so a system matched by no branch gives true. Installed 2000 and
    	// supplied 1000 also gives true, while installed 1000 and supplied 2000 gives false.
    	long installlm = 0L;
    	long driverlm  = 0L;
        if (isWinME) {
            // WinME keeps the driver directly in winSysDir, while the later versions keep it in
            // its Drivers subfolder.
            installlm =
            	new MoiFile(winSysDir + "\\" + fileWinMEDriver).lastModified();
            driverlm  =
            	new MoiFile(pathWinMEDriver                   ).lastModified();
        }
        if (isWin2K) {
            installlm =
            	new MoiFile(winSysDir + "\\Drivers\\" +
            		fileWin2KDriver).lastModified();
            driverlm  =
            	new MoiFile(pathWin2KDriver                   ).lastModified();
        }
        if (   isWinXP
            || isWinXPx64
            || isWinS03
            || isWinVS
            || isWinVSx64
            || isWin7
            || isWin7x64
            || isWin81011
            || isWin81011x64) {
            installlm =
            	new MoiFile(winSysDir + "\\Drivers\\" +
            		fileWinXPDriver).lastModified();
            driverlm  =
            	new MoiFile(pathWinXPDriver                   ).lastModified();
        }
        return installlm>=driverlm ? true : false;
    }

    /** 
     * Check whether the driver file is present in the user's system.
     * @return              true if the driver is installed.
     */
    boolean isCurrentDriverNameInstalled() {
        // Only the file's presence is tested, in the same folder per version as above; its age is
        // left to isCurrentDriverDateInstalled.
        if (   ( isWinME
               && new MoiFile(winSysDir + "\\" + "EPIXFWW2.SYS").exists()
               )
            || (  isWin2K
            	&& new MoiFile(winSysDir + "\\Drivers\\" + "EPIXFWW2.SYS").exists()
            	)
            || (  isWinXP
            	&& new MoiFile(winSysDir + "\\Drivers\\" + "EPIXFWW2.SYS").exists()
            	)
            || (  isWinS03
            	&& new MoiFile(winSysDir + "\\Drivers\\" + "EPIXFWW2.SYS").exists()
            	)
            || (  isWinXPx64
            	&& new MoiFile(winSysDir + "\\Drivers\\" + "EPIXFWW2.SYS").exists()
            	)
            || (  isWinVS
            	&& new MoiFile(winSysDir + "\\Drivers\\" + "EPIXFWW2.SYS").exists()
            	)
            || (  isWinVSx64
            	&& new MoiFile(winSysDir + "\\Drivers\\" + "EPIXFWW2.SYS").exists()
            	)
            || (  isWin7
            	&& new MoiFile(winSysDir + "\\Drivers\\" + "EPIXFWW2.SYS").exists()
            	)
            || (  isWin7x64
            	&& new MoiFile(winSysDir + "\\Drivers\\" + "EPIXFWW2.SYS").exists()
            	)
            || (  isWin81011
            	&& new MoiFile(winSysDir + "\\Drivers\\" + "EPIXFWW2.SYS").exists()
            	)
            || (  isWin81011x64
            	&& new MoiFile(winSysDir + "\\Drivers\\" + "EPIXFWW2.SYS").exists()
            	)
            ) {
            return true;
        }
        return false;
    }

    /**
     * Install the newer driver.
     *
     * @param errcon        error context if desired.
     */
    boolean installNewerDriver(MuiErrorContext errcon) {
        // Copies the supplied driver to the installed location for the running version and returns
        // filecopy's result. A system matched by no branch gets false and nothing is copied.
        if (isWinME) {
            return filecopy(errcon, pathWinMEDriver,
            	winSysDir + "\\" + fileWinMEDriver);
        }
        if (isWin2K) {
            return filecopy(errcon, pathWin2KDriver,
            	winSysDir + "\\Drivers\\" + fileWin2KDriver);
        }
        // Every version from XP on shares the WinXP source path.
        if (   isWinXP
            || isWinXPx64
            || isWinS03
            || isWinVS
            || isWinVSx64
            || isWin7
            || isWin7x64
            || isWin81011
            || isWin81011x64) {
            return filecopy(errcon, pathWinXPDriver,
            	winSysDir + "\\Drivers\\" + fileWinXPDriver);
        }
        return false;
    }

}
