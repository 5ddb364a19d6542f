import java.util.Observer;

class PIXCIDXXWhiteBalance2Panel
		extends MuiPanel
		implements
		MuiInputee,
		ImageVatcher,
		Observer,
		Runnable {

	protected VideoImageObj imageobj;
	protected ImageVorkerVideo imagevorker;
	protected Kpxlib pxlib;

	public static Frase mesgSnapVideo;

	class ColorBalance
			extends MuiDialog
			implements
			MuiInputee,
			Runnable {

		PIXCIDXXWhiteBalance2Panel s;

		Jpxabort abort = null;
		boolean disposeAfterRun = false;
		MuiNumInput ni_maxcoefficient;

		PixelValueHSBCanvas pan_hsbcanvas;

		MuiStdBtn btn_std;


// INTERFACE Runnable

		@Override
		public void run() {
			double maxcoefficient = 0;
			try {
				s.setMuiDisable();
				if (abort != null) {
					abort.startProcessing(getTitle());
				}
				btn_std.setEnabled(-3, false);
				btn_std.setEnabled(2, abort != null);
				Kpxvidstate vidstate = new Kpxvidstate();
				pxlib.getState(0, 31232 + imageobj.getDefineState(), vidstate);
				switch (s.parms.calibop) {
				case 66:		//Black Calibrate  (Br)
					clearWBDark(s.parms.theWbc.vidimage, true, true);
					cameraBlackCalibrate(imageobj, abort, parms.calibwind.getWindowWithin(imageobj.getImdim()), camctrl);
					parms.theWbc.camstate = camctrl.getCameraState();
					// The snap and software balance follow the camera calibration only when
					// cs.order exceeds wb.order.
					if (parms.theWbc.vidimage.cs.order > parms.theWbc.vidimage.wb.order) {
						if (snap(abort, imagevorker, true, vidstate)) {
							enableWB(parms.theWbc.vidimage);
							blackBalance(parms.theWbc.vidimage, parms.calibwind.getWindowWithin(imageobj.getImdim()));
						}
					}
					return;
				case 67:		/*Color Checker Calibrate*/
				case 99:
					if (XxapIpr.isDemoMode(true, mesgErrColor) || XxapIpr.isLiteMode(true, mesgErrColor)) {
						return;
					}
					s.parms.theWbc.vidimage.cs.mode = 1;
					s.parms.theWbc.vidimage.cs.order = 1;
					// The numeric input holds tenths, so 25 becomes a max coefficient of 2.5.
					maxcoefficient = ((RefInt) ni_maxcoefficient.getTheVar()).get();
					maxcoefficient /= 10.;
					// The CRT chart is calibrated without a snap, even when caliblive is 115.
					if (s.parms.calibchart == IntX.CCC('C', 'R', 'T')) {
						colorCRTCalibrate(abort, parms.theWbc, parms.calibwind.getWindowWithin(imageobj.getImdim()), maxcoefficient);
					} else {
						// When caliblive is 115, a fresh frame is captured first; if that snap
						// fails, no calibration is done.
						if (s.parms.caliblive == 115) {
							if (!snap(abort, imagevorker, true, vidstate)) {
								return;
							}
						}
						if (s.parms.calibchart == IntX.CC('C', 'C')) {
							colorCheckerCalibrate(parms.theWbc, parms.calibgrid24, s.parms.calibchart, maxcoefficient, abort);
						} else if (s.parms.calibchart == IntX.CCC('C', 'C', 's')) {
							colorCheckerCalibrate(parms.theWbc, parms.calibgrid24, s.parms.calibchart, maxcoefficient, abort);
						} else if (s.parms.calibchart == IntX.CCC('C', 'C', 'L')) {
							colorCheckerCalibrate(parms.theWbc, parms.calibgrid24l, s.parms.calibchart, maxcoefficient, abort);
						} else {
							colorCheckerCalibrate(parms.theWbc, parms.calibgrid240, s.parms.calibchart, maxcoefficient, abort);
						}
					}
					return;
				case 87:			//White Calibrate   (Bw)
					// Only the bright offsets are cleared here; the existing bright targets are
					// kept.
					clearWBBright(s.parms.theWbc.vidimage, true, false);
					cameraWhiteCalibrate(imageobj, abort, parms.calibwind.getWindowWithin(imageobj.getImdim()), camctrl, s.parms.brighttargetmode);
					parms.theWbc.camstate = camctrl.getCameraState();
					if (parms.theWbc.vidimage.cs.order > parms.theWbc.vidimage.wb.order) {
						if (snap(abort, imagevorker, true, vidstate)) {
							enableWB(s.parms.theWbc.vidimage);
							whiteBalance(parms.theWbc.vidimage, parms.calibwind.getWindowWithin(imageobj.getImdim()));
						}
					}
					return;
				case 98:		//Black balance
					if (s.parms.caliblive == 115) {
						if (!snap(abort, imagevorker, true, vidstate)) {
							return;
						}
					}
					enableWB(s.parms.theWbc.vidimage);
					blackBalance(parms.theWbc.vidimage, parms.calibwind.getWindowWithin(imageobj.getImdim()));
					return;
				case 116:		/*Tweak*/
					PixelValueHSBCanvas ppixel = pan_hsbcanvas;
					// Without a pixel canvas the tweak does nothing, and wb is left unchanged.
					if (ppixel != null) {
						enableWB(s.parms.theWbc.vidimage);
						tweakColorCalibrate(parms.theWbc.vidimage, ppixel.getColor(), imagevorker.getImageCursor());
					}
					return;
				case 119:		//White balance
					if (s.parms.caliblive == 115) {
						if (!snap(abort, imagevorker, true, vidstate)) {
							return;
						}
					}
					enableWB(s.parms.theWbc.vidimage);
					whiteBalance(parms.theWbc.vidimage, parms.calibwind.getWindowWithin(imageobj.getImdim()));
					return;
				}
			} catch (JpxerrnoException e) {
				ErrLog.post(s, e);
			} finally {
				if (abort != null) {
					abort.endProcessing();
				}
				if (disposeAfterRun) {
					dispose();
				} else {
					btn_std.setActive(true, 0);
				}
				thrd_colorbalance = null;
				s.setXCLIB(parms.theWbc);
				s.setMuiInput();
				s.setMuiDisable();
				imageobj.notifyImageObjUpdate(new ImageObjEvent(2, 0, imageobj.getImdim3().sez - 1));
			}
		}
	}

	protected void colorBalanceHelp(MuiFrame owner, Frase mesghd, String mesgtx) {
		MoiFrases frases = new MoiFrases(getClass());
		Frase[] gen = Frase.roff(
				MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkWidth() / 2,
				frases.ftext(
						"For most common illumination conditions:\n"
						+ "a) Select a one of the pre-defined correlated color "
						+ "temperatures, either based on best appearance, "
						+ "or matching the color temperature of the current "
						+ "illumination,\n"
						+ "b) Choose one of the predefined color qualities, "
						+ "trading quality for speed,\n"
						+ "c) Cover lens and do 'Adjust Black Balance',\n"
						+ "d) Point camera at white target, but preferably "
						+ "a target not using fluorescent brighteners, "
						+ "and do 'Adjust White Balance'.\n"
						+ "The 'Advanced Color Space Calibration' and 'Advanced Camera White "
						+ "Calibration' are not needed."));
		String adv = "";
		String adv2 = "For special illumination condition: ";
		// Bits 0x08 and 0x20 of options choose one of four advice texts; any other bits are
		// ignored.
		switch (options & 0x28) {
		case 0:
			adv = "Do 'Adjust White Balance' through 'Advanced Color Space Calibration' in that order.";
			break;
		case 8:
			adv = "Do 'Adjust Black Balance', then 'Advanced Camera White Calibration' through 'Adjust White Balance' in that order.";
			break;
		case 32:
			adv = "Do 'Advanced Camera Black Calibration', 'Adjust White Balance', then 'Advanced Camera Black Calibration' through 'Adjust White Balance' in that order.";
			break;
		case 40:
			adv = "Do 'Advanced Camera Black Calibration' through 'Adjust White Balance' in that order.";
			break;
		}
		Frase[] spec = Frase.roff(
				MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkWidth() / 2,
				frases.ftext(adv2 + adv));
		new MuiMesgDialog(owner, mesghd, mesgtx, Frase.build(gen, 1, spec), MuiStyle.largeLabelFont());
	}

	protected CameraControlPanel camctrl;
	protected Thread thrd_colorbalance;
	protected PIXCIDXXWhiteBalanceParms parms;

	protected String mesgErrColor;
	protected int options;

	/**
	 * The timeout applies only when fieldperiodicity is 1; otherwise the wait is bounded only by
	 * abort.
	 */
	protected boolean snap(Jpxabort abort, ImageVorkerVideo imagevorker, boolean report, Kpxvidstate vidstate) throws JpxerrnoException {
		return snap(abort, imagevorker, vidstate.vidformat.is.framerate[0], vidstate.vidformat.is.framerate[1], report, vidstate.vidformat.is.fieldperiodicity == 1);
	}

	protected boolean snapN(int nsnap, Jpxabort abort, ImageVorkerVideo imagevorker, boolean report, Kpxvidstate vidstate) throws JpxerrnoException {
		for (int ii = 0; ii < nsnap; ii++) {
			if (!snap(abort, imagevorker, report, vidstate)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Stops at the first snap that fails or times out and returns false; with report true, an
	 * abort throws instead.
	 */
	protected boolean snapN(int nsnap, Jpxabort abort, ImageVorkerVideo imagevorker, double num, double den, boolean report, boolean timeoutDEN) throws JpxerrnoException {
		for (int ii = 0; ii < nsnap; ii++) {
			if (!snap(abort, imagevorker, num, den, report, timeoutDEN)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true once a capture or the live-frame wait completes. With report true, an abort
	 * throws and a timeout posts an error; with report false, both just return false.
	 */
	protected boolean snap(Jpxabort abort, ImageVorkerVideo imagevorker, double num, double den, boolean report, boolean timeoutDEN) throws JpxerrnoException {
		ImageVorkerVideoControl vidctrl = imagevorker.getVideoControl();

		long starttime = WinPeer.sysTimeMillis();
		long timeout = 1000;
		// The timeout is 2500*den/num ms, floored at 1000 and truncated to int. num=1, den=2 gives
		// 5000 ms; num=30, den=1 gives 83, so 1000 is kept. A zero num or den keeps 1000.
		if (den != 0. && num != 0.) {
			timeout = Math.max(timeout, (int) (2500. * den / num));
		}

		if (!vidctrl.isLive()) {
			vidctrl.goSnap(false);	/*start snap*/
			while (vidctrl.isCapturing() || vidctrl.isCaptureQueued()) {
				if ((abort != null) && (abort.abortfunc(0, 0) != 0)) {
					if (report) {
						// Error code -4 marks an abort; run() catches it and posts it through
						// ErrLog.
						throw new JpxerrnoException(-4, "");
					} else {
						return false;
					}
				}
				if (timeoutDEN && starttime + timeout < WinPeer.sysTimeMillis()) {
					if (report) {
						ErrLog.postErrorECS((XXAP.isWatchGuardStyle())?1:0, this, mesgSnapVideo);
					}/*timeout*/
					return false;
				}
				vidctrl.sleep(5);
			}
		} else {
			// live video: wait for two frames' worth of vertical blanks
			int addr_initial = vidctrl.getVBTime();
			// The target is fixed at entry. With 2 fields and 1 phyld per frame, the loop waits
			// until the VB time is 4 past its starting value.
			while (vidctrl.getVBTime() < (addr_initial + 2 * (vidctrl.getFieldsPerFrame() * vidctrl.getPhyldsPerFrame()))) {
				if ((abort != null) && (abort.abortfunc(0, 0) != 0)) {
					if (report) {
						throw new JpxerrnoException(-4, "");
					} else {
						return false;
					}
				}
				if (timeoutDEN && starttime + timeout < WinPeer.sysTimeMillis()) {
					if (report) {
						ErrLog.postErrorECS((XXAP.isWatchGuardStyle())?1:0, this, mesgSnapVideo);
					}/*timeout*/
					return false;
				}
				vidctrl.sleep(5);
			}
		}
		return true;
	}

	/**
	 * A negative woff or wtarget leaves that array unchanged. Both rows [0] and [1] get the same
	 * value in all three components.
	 */
	protected static void setWBBright(Kpxvidimage kpxvidimage, int woff, int wtarget) {
		if (woff >= 0) {
			kpxvidimage.wb.brightreference[0][0] = kpxvidimage.wb.brightreference[1][0] = woff;
			kpxvidimage.wb.brightreference[0][1] = kpxvidimage.wb.brightreference[1][1] = woff;
			kpxvidimage.wb.brightreference[0][2] = kpxvidimage.wb.brightreference[1][2] = woff;
		}
		if (wtarget >= 0) {
			kpxvidimage.wb.brighttarget[0][0] = kpxvidimage.wb.brighttarget[1][0] = wtarget;
			kpxvidimage.wb.brighttarget[0][1] = kpxvidimage.wb.brighttarget[1][1] = wtarget;
			kpxvidimage.wb.brighttarget[0][2] = kpxvidimage.wb.brighttarget[1][2] = wtarget;
		}
	}

	protected static void clearWBBright(Kpxvidimage kpxvidimage, boolean offon, boolean targeton) {
		setWBBright(kpxvidimage, ((offon) ? (0) : (-1)), ((targeton) ? (0) : (-1)));
	}

	protected static void clearWBDark(Kpxvidimage kpxvidimage, boolean offon, boolean targeton) {
		if (offon) {
			kpxvidimage.wb.darkreference[0][0] = kpxvidimage.wb.darkreference[1][0] = 0;
			kpxvidimage.wb.darkreference[0][1] = kpxvidimage.wb.darkreference[1][1] = 0;
			kpxvidimage.wb.darkreference[0][2] = kpxvidimage.wb.darkreference[1][2] = 0;
		}
		if (targeton) {
			kpxvidimage.wb.darktarget[0][0] = kpxvidimage.wb.darktarget[1][0] = 0;
			kpxvidimage.wb.darktarget[0][1] = kpxvidimage.wb.darktarget[1][1] = 0;
			kpxvidimage.wb.darktarget[0][2] = kpxvidimage.wb.darktarget[1][2] = 0;
		}
	}

	protected static void clearNODark(Kpxvidimage kpxvidimage) {
		kpxvidimage.no.black[0][0] = kpxvidimage.no.black[1][0] = 0;
		kpxvidimage.no.black[0][1] = kpxvidimage.no.black[1][1] = 0;
		kpxvidimage.no.black[0][2] = kpxvidimage.no.black[1][2] = 0;
	}

	protected static void clearWBGamma(Kpxvidimage kpxvidimage) {
		setWBGamma(kpxvidimage, 1.0);
	}

	protected static void setWBGamma(Kpxvidimage kpxvidimage, double gamma) {
		// Gamma is stored in thousandths and truncated, so 1.0 becomes 1000 and 0.4545 becomes
		// 454.
		int nogamma = (int) (1000 * gamma);

		kpxvidimage.wb.gamma[0][0] = kpxvidimage.wb.gamma[1][0] = nogamma;
		kpxvidimage.wb.gamma[0][1] = kpxvidimage.wb.gamma[1][1] = nogamma;
		kpxvidimage.wb.gamma[0][2] = kpxvidimage.wb.gamma[1][2] = nogamma;
	}

	/**
	 * Initializes only when wb.mode is 0, so an existing calibration is never overwritten here.
	 */
	protected static void enableWB(Kpxvidimage kpxvidimage) {
		if (kpxvidimage.wb.mode == 0) {
			kpxvidimage.wb.mode = 3;
			setWBBright(kpxvidimage, 4321, 4321);
			clearWBDark(kpxvidimage, true, true);
			clearWBGamma(kpxvidimage);
		}
	}

	protected static void enableNO(Kpxvidimage kpxvidimage) {
		if (kpxvidimage.no.mode == 0) {
			kpxvidimage.no.mode = 3;
			clearNODark(kpxvidimage);
		}
	}

	/**
	 * Only indices 1..3 by 1..4 are written, so the array needs at least 4 rows of 5; row 0 and
	 * column 0 are left unchanged.
	 */
	protected static void setIdentity(double[][] intorgb) {
		intorgb[1][1] = 1.;
		intorgb[1][2] = 0.;
		intorgb[1][3] = 0.;
		intorgb[1][4] = 0.;
		intorgb[2][1] = 0.;
		intorgb[2][2] = 1.;
		intorgb[2][3] = 0.;
		intorgb[2][4] = 0.;
		intorgb[3][1] = 0.;
		intorgb[3][2] = 0.;
		intorgb[3][3] = 1.;
		intorgb[3][4] = 0.;
	}

	/**
	 * Compares each coefficient divided by scale against the 3x4 identity. With scale 1000 and
	 * tolerance 0.005, an entry of 1002 passes as 1. A zero scale is never an identity.
	 */
	protected static boolean isIdentity(Kpxvidimage.ColorSpace cs, double tolerance) {
		if (cs.scale == 0) {
			return false;
		}
		if (Math.abs(1. * cs.intorgb[0][0] / cs.scale - 1.) < tolerance
				&& Math.abs(1. * cs.intorgb[0][1] / cs.scale - 0.) < tolerance
				&& Math.abs(1. * cs.intorgb[0][2] / cs.scale - 0.) < tolerance
				&& Math.abs(1. * cs.intorgb[0][3] / cs.scale - 0.) < tolerance
				&& Math.abs(1. * cs.intorgb[1][0] / cs.scale - 0.) < tolerance
				&& Math.abs(1. * cs.intorgb[1][1] / cs.scale - 1.) < tolerance
				&& Math.abs(1. * cs.intorgb[1][2] / cs.scale - 0.) < tolerance
				&& Math.abs(1. * cs.intorgb[1][3] / cs.scale - 0.) < tolerance
				&& Math.abs(1. * cs.intorgb[2][0] / cs.scale - 0.) < tolerance
				&& Math.abs(1. * cs.intorgb[2][1] / cs.scale - 0.) < tolerance
				&& Math.abs(1. * cs.intorgb[2][2] / cs.scale - 1.) < tolerance
				&& Math.abs(1. * cs.intorgb[2][3] / cs.scale - 0.) < tolerance) {
			return true;
		}
		return false;
	}

	/**
	 * This is an exact comparison over the same index range that setIdentity writes, with no
	 * tolerance.
	 */
	protected static boolean isIdentity(double[][] intorgb) {
		if (intorgb[1][1] == 1. && intorgb[1][2] == 0. && intorgb[1][3] == 0. && intorgb[1][4] == 0.
				&& intorgb[2][1] == 0. && intorgb[2][2] == 1. && intorgb[2][3] == 0. && intorgb[2][4] == 0.
				&& intorgb[3][1] == 0. && intorgb[3][2] == 0. && intorgb[3][3] == 1. && intorgb[3][4] == 0.) {
			return true;
		}
		return false;
	}

}
