/**
 * Stores this driver's parameter string in a place chosen by the running Windows version:
 * SYSTEM.INI on Windows 95, 98 and ME, and a Services registry key on NT and later.
 * writeDriverParms saves what makeDriverParms builds, and readDriverParms hands what it reads to
 * parseAllParms. defaultDriverParms resets the fields and sets im by version family.
 */
class FWLIBOpenDriverParms extends XXLIBOpenDriverParms {

	// Constructor.
	public FWLIBOpenDriverParms() {
		super();
	}

	// Read/write parameters to their permanant location.

	/**
	 * Save the parms not automagically.
	 * @return      true for success.
	 */
	public boolean writeDriverParms(MuiErrorContext errcon) {
		// retval starts at -1, so a system outside both branches or a failed INI write returns
		// false; the INI branch posts no error.
		int retval;
		String s = makeDriverParms();

		// Store values into the data files.
		retval = -1;
		if (   (WinPeer.isWin95() || WinPeer.isWin98() || WinPeer.isWinME())
			&& WinPeer.SetPrivateProfileString("EPIX_FW", "1394Video", s,
				"SYSTEM.INI")) {
			retval = 0;
		}
		if (   WinPeer.isWinNT()
			|| WinPeer.isWin2K()
			|| WinPeer.isWinXP()
			|| WinPeer.isWinXPx64()
			|| WinPeer.isWinS03()
			|| WinPeer.isWinVS()
			|| WinPeer.isWinVSx64()
			|| WinPeer.isWin7()
			|| WinPeer.isWin7x64()
			|| WinPeer.isWin810()
			|| WinPeer.isWin81011x64() ) {
			// NT uses the EPIXFWWT key and later versions the EPIXFWW2 key. A nonzero
			// RegSetValueString result is logged and makes the method return false.
			if (WinPeer.isWinNT())
				retval = WinPeer.RegSetValueString("HKLM",
					"SYSTEM\\CurrentControlSet\\Services\\EPIXFWWT",
					0,
					"1394Video", s);
			if (   WinPeer.isWin2K()
				|| WinPeer.isWinXP()
				|| WinPeer.isWinXPx64()
				|| WinPeer.isWinS03()
				|| WinPeer.isWinVS()
				|| WinPeer.isWinVSx64()
				|| WinPeer.isWin7()
				|| WinPeer.isWin7x64()
				|| WinPeer.isWin810()
				|| WinPeer.isWin81011x64() )
				retval = WinPeer.RegSetValueString("HKLM",
					"SYSTEM\\CurrentControlSet\\Services\\EPIXFWW2",
					0,
					"1394Video", s);
			if (retval != 0) {
				// ECS
				ErrLog.postErrorECS(0,
					null,
					mesgCantSaveReg);
			} //endif
		} // endif
		// Return.
		return retval == 0;
	}

    /**
     * Read the parms from their permanent location.
     */
    public void readDriverParms() {
    	// s stays null on a system matched by none of the branches, and that null is what
    	// parseAllParms receives.
    	String s=null;
		if (WinPeer.isWin95() || WinPeer.isWin98() || WinPeer.isWinME()) {
			s = WinPeer.GetPrivateProfileString("EPIX_FW", "1394Video", "",
				"SYSTEM.INI");
  		}
  		if (WinPeer.isWinNT())
			s = WinPeer.RegQueryValueString("HKLM",
				"SYSTEM\\CurrentControlSet\\Services\\EPIXFWWT", 0, "1394Video");
		if (   WinPeer.isWin2K()
			|| WinPeer.isWinXP()
			|| WinPeer.isWinXPx64()
			|| WinPeer.isWinS03()
			|| WinPeer.isWinVS()
			|| WinPeer.isWinVSx64()
			|| WinPeer.isWin7()
			|| WinPeer.isWin7x64()
			|| WinPeer.isWin810()
			|| WinPeer.isWin81011x64() )
			s = WinPeer.RegQueryValueString("HKLM",
				"SYSTEM\\CurrentControlSet\\Services\\EPIXFWW2", 0, "1394Video");
		parseAllParms(s);
	}

    /**
     * Restore driver defaults to config parms (no writeParms() to store).
     */
    public void defaultDriverParms() {
		resetDriverParms();
		// Set after resetDriverParms, so the reset does not override it; NT-family systems get
		// 16384 instead of 4096.
		im = 4096; // nominal
		if (   WinPeer.isWinNT()
			|| WinPeer.isWin2K()
			|| WinPeer.isWinXP()
			|| WinPeer.isWinXPx64()
			|| WinPeer.isWinS03()
			|| WinPeer.isWinVS()
			|| WinPeer.isWinVSx64()
			|| WinPeer.isWin7()
			|| WinPeer.isWin7x64()
			|| WinPeer.isWin810()
			|| WinPeer.isWin81011x64() )
			im = 16384; // nominal
  	}

	public Object clone() {
		try {
			// Keeps the catch clause legal.
			if (false) throw new CloneNotSupportedException();
			return (FWLIBOpenDriverParms) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
