import java.awt.Toolkit;

/**
Internal class Processing Progress Indicator.
*/
class 	XxapIpr {

/////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////
///////////////// Processing Indicator /////////////////
/////////////////////////////////////////////////////////////////

	private XxapIpr() { }

	// Type of processing in progress. Used for selection
	// of abort user interface in long running loops.
	// Set with XxapIpr.setProcessingIndicator().
	private static int processingIndicator = -1;
	private static int processingReport = 0;
	/**
	 * Single-bit values (1, 2, 4, 8), so they can be combined with |.
	 */
	public static final int CHKNONE		= 0;
	public static final int CHKFILEIO	= 1;
	public static final int CHKANALYSIS	= 2;
	public static final int CHKSCRIPTS	= 4;
	public static final int CHKVIDEO	= 8;

	/** Set type of processing in progress. Used for selection
	* of abort user interface in long running process loops.
	*/ 
	public static void setProcessingIndicator(int type) {
		// Read only when an aJpxabort* builder runs. Abort objects built earlier keep the
		// arguments they were given.
		processingIndicator = type;
		return;
	}

	/** Set type of processing to generate written
	* report.
	*/ 
	public static void setProcessingReport(int type) {
		processingReport = type;
		return;
	}

	/** Fetch type of processing to generate written
	* report.
	*/ 
	public static int getProcessingReport() {
		return processingReport;
	}

	/** Build appropriate abort dialog for current processing
	* in progress.
	*/ 
	public static Jpxabort aJpxabort(MuiWindow parent) {

		// Returns null while the display is frozen. It also returns null for any indicator code
		// not listed below, including the initial -1, so callers must handle a null result.
		if (MuiAWT.isDisplayFrozen()) return null;

		// The processing indicator code selects the abort interface.
		if (processingIndicator == 37) {

			// Only codes 37, 104, 29 and 20 produce an abort interface. The three builders map
			// these codes differently.
			return new JpxabortPopup(parent, 500);

		} else if (processingIndicator == 104) {

			return new JpxabortCursor(parent);

		} else if (processingIndicator == 29) {

			return new JpxabortPopon(250, 
								118);

		} else if (processingIndicator == 20) {

			return new JpxabortPopon(250, 
								116);
		}

		return null;
	}

	/** Build appropriate abort dialog for current processing
	* in progress, without using a popon.
	*/ 
	public static Jpxabort aJpxabortNotPopon(MuiWindow parent) {

		if (MuiAWT.isDisplayFrozen()) return null;

		// In this variant every handled code yields either a popup or the cursor form. No popon is
		// ever built.
		if (processingIndicator == 37) {

			return new JpxabortPopup(parent, 500);

		} else if (processingIndicator == 29) {

			return new JpxabortPopup(parent, 500);

		} else if (processingIndicator == 20) {

			return new JpxabortPopup(parent, 500);

		} else if (processingIndicator == 104) {

			return new JpxabortCursor(parent);

		}

		return null;
	}

	/** Build appropriate abort dialog for current processing
	* in progress, without using a popup.
	*/ 
	public static Jpxabort aJpxabortNotPopup(MuiWindow parent, boolean allowpopon) {

		if (MuiAWT.isDisplayFrozen()) return null;

		// Handles the same codes as aJpxabort, but code 37 becomes a popon here. allowpopon is
		// passed to every popon.
		if (processingIndicator == 104) {

			return new JpxabortCursor(parent);

		} else if (processingIndicator == 29) {

			return new JpxabortPopon(250, 
								118,
								allowpopon);

		} else if (processingIndicator == 37) {

			return new JpxabortPopon(250, 
								116,
								allowpopon);

		} else if (processingIndicator == 20) {

			return new JpxabortPopon(250, 
								116,
								allowpopon);

		}

		return null;
	}


/////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////
///////////////// Mode /////////////////
/////////////////////////////////////////////////////////////////

	public static boolean isDemoMode(boolean fatal, int vcmode) {
		return isDemoMode(fatal);
	}

	/** Check if demo mode.
	* Returns
	* true if check fails and application should be stopped.
	*/
	public static boolean isDemoMode(boolean fatal) {
		// A null directtag selects the generic message text.
		return isDemoMode(fatal, null);
	}

	public static boolean isDemoMode(boolean fatal, int vcmode, 
							String directtag) {
		return isDemoMode(fatal, directtag);
	}

	/** Check if demo mode.
	* directtag(in): tag to use for returned string. Use null
	* 		for generic.
	* Returns
	* true if check fails and application should be stopped.
	*/
	public static boolean isDemoMode(boolean fatal, String directtag) {

		// Demo and setup builds always fail this check. The error is posted only when fatal is
		// true, but true is returned either way.
		if (XXAP.isDemoVersion() ||
			XXAP.isSetupVersion()) {

			if (fatal) {
				if (directtag != null) {
					ErrLog.postNotDemo(null, directtag);
				} else {
					ErrLog.postNotDemo(null);
				}
			}
			return true;

		}

		// Boardless board check for Lite
		if (XXAP.isLiteVersion()) {
			// Lite builds fail when the board probe returns 0, and any other result passes. Builds
			// that are not demo, setup or Lite pass without a probe.
			if (Jpxipl3.pxip8_pixset0(null, XXAP.theImage, -1,
							0, IntX.CCC('I','B','D')) == 0) {

				if (fatal) {
					if (directtag != null) {
						ErrLog.postNotLiteBoardless(null, directtag);
					} else {
						ErrLog.postNotLiteBoardless(null);
					}
				}
				return true;	// Boardless board in use
			}
			return false;
		}

		// Ok
		return false;
	}

	/** Check if in Lite mode and have unlock code.
	* Arguments
	* fatal(in): 
	* <br> 	false - no error is posted.
	* <br>  true - post error if check fails.
	* vcmode(in): nonzero requests a recheck of the key.
	* directtag(in): tag to use for returned string. 
	* Returns
	* true if check fails and application should be stopped.
	*/
	public static boolean isLiteMode(boolean fatal, int vcmode, 
						String directtag) {

		// The recheck's outcome is not used. The result comes only from the check that follows.
		if (vcmode != 0) {
			isLiteRecheck(fatal, vcmode);
		}
		return isLiteMode(fatal, directtag);
	}

	/** Check if in Lite mode and have unlock code.
	* Arguments
	* fatal(in): 
	* <br> 	false - no error is posted.
	* <br>  true - post error if check fails.
	* vcmode(in): nonzero requests a recheck of the key.
	* Returns
	* true if check fails and application should be stopped.
	*/
	public static boolean isLiteMode(boolean fatal, int vcmode) {

		if (vcmode != 0) {
			isLiteRecheck(fatal, vcmode);
		}
		return isLiteMode(fatal);
	}

	/** Check if in Lite mode and have unlock code.
	*/
	public static boolean isLiteMode(boolean fatal) {
		return isLiteMode(fatal, null);
	}

	/** Check if in Lite mode and have unlock code.
	* directtag(in): tag to use for returned string. 
	*/
	public static boolean isLiteMode(boolean fatal,
							String directtag) {

		// Lite and setup builds always fail here. All other builds pass only when the key probe
		// returns exactly 1. The current time is passed to that probe.
		if (XXAP.isLiteVersion() ||
			XXAP.isSetupVersion()) {

			if (fatal) {
				if (directtag != null) {
					ErrLog.postNotLite(null, directtag);
				} else {
					ErrLog.postNotLite(null);
				}
			}
			return true;
		}

		// Test for unlock key
		if ((Jpxipl3.pxip8_pixset1(null, XXAP.theImage,
							System.currentTimeMillis(), 0,
							IntX.CCC('K','P','Q'))) != 1) {

			if (fatal) {
				if (directtag != null) {
					ErrLog.postNoKey(null, directtag);
				} else {
					ErrLog.postNoKey(null);
				}
			}
			return true;	// unlock key not in use
		}
		return false;	// unlock key exists, ok
	}

	public static boolean isPlusMode(boolean fatal, int vcmode, 
							String directtag) {

		if (vcmode != 0) {
			isPlusRecheck(fatal, vcmode);
		}
		return isPlusMode(fatal, directtag);
	}

	/** Check if in Plus mode and have unlock code.
	*/
	public static boolean isPlusMode(boolean fatal) {
		return isPlusMode(fatal, null);
	}

	/** Check if in Plus mode and have unlock code.
	* directtag(in): tag to use for returned string. 
	*/
	public static boolean isPlusMode(boolean fatal,
							String directtag) {

		// This check has the opposite sense to the Demo, Lite and Ltd checks: false means it
		// failed and true means allowed.
		if (!XXAP.isPlusVersion()) {
			if (fatal) {
				if (directtag != null) {
					ErrLog.postNotPlus(null, directtag);
				} else {
					ErrLog.postNotPlus(null);
				}
			}
			return false;
		}

		// Test for unlock key
		if ((Jpxipl3.pxip8_pixset1(null, XXAP.theImage,
							System.currentTimeMillis(), 0,
							IntX.CCC('K','P','Q'))) != 1) {

			if (fatal) {
				if (directtag != null) {
					ErrLog.postNoKey(null, directtag);
				} else {
					ErrLog.postNoKey(null);
				}
			}
			return false;	// no unlock key
		}
		return true;	// ok, have unlock key
	}

	public static boolean isLtdMode(boolean fatal, int vcmode, 
							String directtag) {

		if (vcmode != 0) {
			isLtdRecheck(fatal, vcmode);
		}
		return isLtdMode(fatal, directtag);
	}

	public static boolean isLtdMode(boolean fatal, int vcmode) {

		if (vcmode != 0) {
			isLtdRecheck(fatal, vcmode);
		}
		return isLtdMode(fatal);
	}

	/** Check if in ltd mode and have unlock code.
	*/
	public static boolean isLtdMode(boolean fatal) {
		return isLtdMode(fatal, null);
	}

	/** Check if in ltd mode and have unlock code.
	* directtag(in): tag to use for returned string. 
	*/
	public static boolean isLtdMode(boolean fatal,
							String directtag) {

		// Ltd, demo and setup builds always fail. The rest pass only when the key probe returns
		// exactly 1.
		if (XXAP.isLtdVersion() ||
			XXAP.isDemoVersion() ||
			XXAP.isSetupVersion()) {

			if (fatal) {
				if (directtag != null) {
					ErrLog.postNotLtd(null, directtag);
				} else {
					ErrLog.postNotLtd(null);
				}
			}
			return true;
		}

		// Test for unlock key
		if ((Jpxipl3.pxip8_pixset1(null, XXAP.theImage,
							System.currentTimeMillis(), 0,
							IntX.CCC('K','P','Q'))) != 1) {

			if (fatal) {
				if (directtag != null) {
					ErrLog.postNoKey(null, directtag);
				} else {
					ErrLog.postNoKey(null);
				}
			}
			return true;	// unlock key not in use
		}
		return false;	// unlock key exists, ok
	}

//////////
////////// Mode Recheck.
//////////

	private static long lastkeytest = 0;

	/** Recheck that key is in board. Wait for period between
	* rechecks.
	*/
	static void isLiteRecheck(boolean fatal, int vcmode) {

		// Identifier passed along with the key checks
		int publicID = Toolkit.getDefaultToolkit().hashCode();

		// The key probe runs only after this first probe returns 1. Otherwise the recheck does
		// nothing and reports nothing.
		if (Jpxipl3.pxip8_pixset0(null, null, -1,
                         publicID, IntX.CCC('K','E','N')) == 1) {

			// Test for unlock key
			if (Jpxipl3.pxip8_pixset0(null, XXAP.theImage,
							System.currentTimeMillis(),
                         	publicID, IntX.CCC('K','P','R')) == 1) {

					// At most once every 15 minutes
					if (System.currentTimeMillis() - lastkeytest >= 
													1000 * 60 * 15) {
						// lastkeytest is shared by all three recheck methods, so one throttle
						// covers them all: 1000*60*15 = 900,000 ms. It starts at 0, so the first
						// passing recheck always records a timestamp.
						lastkeytest = System.currentTimeMillis();
						Jpxipl3.pxip8_pixset0(null, null, 
                      			lastkeytest, 0,
							IntX.CCC('K','T','A'));
					}
			}
		}
	}

	/** Recheck that key is in board. Wait for period between
	* rechecks.
	*/
	static void isLtdRecheck(boolean fatal, int vcmode) {

		// Identifier passed along with the key checks
		int publicID = Toolkit.getDefaultToolkit().hashCode();

		if (Jpxipl3.pxip8_pixset0(null, null, -1,
                         publicID, IntX.CCC('K','E','N')) == 1) {

			// Test for unlock key
			if (Jpxipl3.pxip8_pixset0(null, XXAP.theImage,
							System.currentTimeMillis(),
                         	publicID, IntX.CCC('K','P','R')) == 1) {

					// At most once every 15 minutes
					if (System.currentTimeMillis() - lastkeytest >= 
													1000 * 60 * 15) {
						lastkeytest = System.currentTimeMillis();
						Jpxipl3.pxip8_pixset0(null, null, 
                      			lastkeytest, 0,
							IntX.CCC('K','T','A'));
					}
			}
		}
	}

	/** Recheck that key is in board. Wait for period between
	* rechecks.
	*/
	static void isPlusRecheck(boolean fatal, int vcmode) {

		// Identifier passed along with the key checks
		int publicID = Toolkit.getDefaultToolkit().hashCode();

		if (Jpxipl3.pxip8_pixset0(null, null, -1,
                         publicID, IntX.CCC('K','E','N')) == 1) {

			// Test for unlock key
			if (Jpxipl3.pxip8_pixset0(null, XXAP.theImage,
							System.currentTimeMillis(),
                         	publicID, IntX.CCC('K','P','R')) == 1) {

					// At most once every 15 minutes
					if (System.currentTimeMillis() - lastkeytest >= 
													1000 * 60 * 15) {
						lastkeytest = System.currentTimeMillis();
						// Unlike the Lite and Ltd rechecks, this timestamp call passes
						// XXAP.theImage instead of null.
						Jpxipl3.pxip8_pixset0(null, 
									XXAP.theImage, 
                      				lastkeytest, 0,
									IntX.CCC('K','T','A'));
					}
			}
		}
	}


}
