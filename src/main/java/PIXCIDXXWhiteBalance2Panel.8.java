import java.util.Observer;

class PIXCIDXXWhiteBalance2Panel extends MuiPanel
		implements MuiInputee, ImageVatcher, Observer, Runnable {

	public static Frase mesgColorAOISmall;
	public static Frase mesgColorRGB;
	public static Frase mesgColorSaturated;
	public static Frase mesgColorAlmostSaturated;
	public static Frase mesgColorAlmostBlack;
	public static Frase mesgColorSVD;

	protected Kpxlib pxlib;
	protected VideoImageObj imageobj;
	protected ImageVorkerVideo imagevorker;
	protected boolean simplestyle;

	short[][] colorChecker1;
	short[][] colorChecker3;
	short[][] colorCheckerDC;

	/**
		Computes the color correction matrix from a color chart
		measured within the given AOI, and stores it into {@code wbc}.
	 */
	protected void colorCheckerCalibrate(
		PIXCIDXXWhiteBalanceParms.WBC wbc,
		GraphicRectArray gaoi, int illum, double maxCCMat, Jpxabort jpxabort) {

		short[][]
		colorChecker = colorChecker3;
		if (illum == IntX.CCC('C', 'C', 's')) colorChecker = colorChecker1;
		if (illum == IntX.CCC('C', 'C', 'L')) {
			// re-index the patches as if the chart were a single column
			colorChecker = (short[][]) colorChecker3.clone();
			for (int i = 0; i < colorChecker3.length; i++) {
				colorChecker[i] = (short[]) colorChecker3[i].clone();
				// Folds position 4 into position 3 at six per step and zeroes position 4, so (2,
				// 1) becomes (8, 0). Each row is cloned first, so the shared colorChecker3 is not
				// changed for later calls.
				colorChecker[i][3] += 6 * colorChecker3[i][4];
				colorChecker[i][4] = 0;
			}
		}

		// The two reference patches are picked after any re-indexing, so their positions match the
		// chart being measured.
		short
		wbCol0[] = colorChecker[23],
		wbCol1[] = colorChecker[19];
		if (illum == IntX.CCCC('C', 'C', 'D', 'C')) {
			colorChecker = colorCheckerDC;
			wbCol0 = colorChecker[139];
			wbCol1 = colorChecker[112];
		}
		Object cookie = null;
		Jpximage nui = null;
		try {
			cookie = imageobj.startAccess();

			Kpxvidstate wbstate = new Kpxvidstate();
			// The stored state is only read here. The edited copy is defined at offset +32 and
			// used only for the measuring image.
			pxlib.getState(0, 31232 + imageobj.getDefineState(), wbstate);

			// The measuring copy runs with cs.mode 0, and also with wb.mode 0 when cs.order is not
			// above wb.order.
			wbstate.vidimage.cs.mode = 0;
			if (wbstate.vidimage.cs.order <= wbstate.vidimage.wb.order)
				wbstate.vidimage.wb.mode = 0;

			nui = new Jpximage(14);
			pxlib.defineState(0, 31232 + imageobj.getDefineState() + 32,
				wbstate);
			pxlib.initPximage(imageobj.getUnitBit(), nui, 67, 0,
				31232 + imageobj.getDefineState() + 32,
				imagevorker.getCurrentBuffer() + 1, 0);

			if (!(nui.d.pixelhint == 67 && nui.d.pixies == 3) &&
				!(nui.d.pixelhint == 36 && nui.d.pixies == 4)) {
				ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this, mesgColorRGB);
				return;
			}

			if (gaoi.width < 4 || gaoi.height < 4) {
				ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this, mesgColorAOISmall);
				return;
			}

			// count usable patches
			int nxr = 0;
			// This count must use exactly the same patch test as the fill loop below, because a
			// and y are sized from nxr and the SVD reads nxr rows. Patches with any channel at 0
			// or 255 are left out. For colorCheckerDC, so is any patch whose position 3 is 0 or 19
			// or whose position 4 is 0 or 11.
			for (int ci = 0; ci < colorChecker.length; ci++) {
				if (colorChecker[ci][0] != 255 &&
					colorChecker[ci][1] != 255 &&
					colorChecker[ci][2] != 255 &&
					colorChecker[ci][0] != 0 &&
					colorChecker[ci][1] != 0 &&
					colorChecker[ci][2] != 0 &&
					!(colorChecker == colorCheckerDC && ( // skip the chart's border patches
					colorChecker[ci][3] == 0 || colorChecker[ci][3] == 19 ||
					colorChecker[ci][4] == 0 || colorChecker[ci][4] == 11))) nxr++;
			}

			// allocate and fill matrix A and color vectors y, 1 .. n
			float[][]
				a = new float[nxr + 1][4 + 1],
				y = new float[4 + 1][nxr + 1];  // y[row][column]
			double maxallave = 0;
			int atindex = 0;
			for (int ci = 0; ci < colorChecker.length; ci++) {
				if (colorChecker[ci][0] != 255 &&
					colorChecker[ci][1] != 255 &&
					colorChecker[ci][2] != 255 &&
					colorChecker[ci][0] != 0 &&
					colorChecker[ci][1] != 0 &&
					colorChecker[ci][2] != 0 &&
					// skip the chart's border patches
					!(colorChecker == colorCheckerDC && (
					colorChecker[ci][3] == 0 || colorChecker[ci][3] == 19 ||
					colorChecker[ci][4] == 0 || colorChecker[ci][4] == 11))) {

					// reference colors
					y[1][atindex + 1] = (float) (colorChecker[ci][0] *
						IntX.mask(nui.d.i_bitsused) / 255.0);
					y[2][atindex + 1] = (float) (colorChecker[ci][1] *
						IntX.mask(nui.d.i_bitsused) / 255.0);
					y[3][atindex + 1] = (float) (colorChecker[ci][2] *
						IntX.mask(nui.d.i_bitsused) / 255.0);

					double allave[] = getColorAverages(nui, gaoi,
							colorChecker[ci][3], colorChecker[ci][4]);

					double maxcolor = Math.max(allave[0], Math.max(allave[1], allave[2]));
					maxallave = Math.max(maxallave, maxcolor);
					// A clipped patch ends the calibration. At 90% of full scale only a warning is
					// posted, and the "10" is the percent left below full scale.
					if (maxcolor >= IntX.mask(nui.d.i_bitsused)) {
						ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this, mesgColorSaturated);
						return;
					} else if (maxcolor >= 0.90 * IntX.mask(nui.d.i_bitsused)) {
						ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this,
							Frase.format(mesgColorAlmostSaturated, new Frase("10")));
					}

					// The arrays are 1-based, so row 0 and column 0 stay unused. Column 4 of a is
					// never filled and stays 0.
					a[atindex + 1][1] = (float) allave[0];
					a[atindex + 1][2] = (float) allave[1];
					a[atindex + 1][3] = (float) allave[2];

					// measure the two reference patches and map the reference
					// colors onto their measured range
					double[] xyz0x = getColorAverages(nui, gaoi,
							wbCol0[3], wbCol0[4]);
					double[] xyz0y = getColorAverages(nui, gaoi,
							wbCol1[3], wbCol1[4]);

					double[] wbCol0c = {0, 0, 0},
							wbCol1c = {0, 0, 0};
					for (int i = 0; i < 3; i++) {
						wbCol0c[0] = wbCol0[0] *
								IntX.mask(nui.d.i_bitsused) / 255.0;
						wbCol0c[1] = wbCol0[1] *
								IntX.mask(nui.d.i_bitsused) / 255.0;
						wbCol0c[2] = wbCol0[2] *
								IntX.mask(nui.d.i_bitsused) / 255.0;
						wbCol1c[0] = wbCol1[0] *
								IntX.mask(nui.d.i_bitsused) / 255.0;
						wbCol1c[1] = wbCol1[1] *
								IntX.mask(nui.d.i_bitsused) / 255.0;
						wbCol1c[2] = wbCol1[2] *
								IntX.mask(nui.d.i_bitsused) / 255.0;
					}

					// This linear map per channel sends each reference patch's nominal value to
					// its measured average. With references 50 and 200 measured as 40 and 180, a
					// value of 125 becomes 75 / 150 * 140 + 40 = 110. The two reference patches
					// must differ in every channel, or the divisor is 0.
					y[1][atindex + 1] = (float) ((y[1][atindex + 1] -
							wbCol0c[0]) /
							(wbCol1c[0] - wbCol0c[0]) *
							(xyz0y[0] - xyz0x[0]) + xyz0x[0]);
					y[2][atindex + 1] = (float) ((y[2][atindex + 1] -
							wbCol0c[1]) /
							(wbCol1c[1] - wbCol0c[1]) *
							(xyz0y[1] - xyz0x[1]) + xyz0x[1]);
					y[3][atindex + 1] = (float) ((y[3][atindex + 1] -
							wbCol0c[2]) /
							(wbCol1c[2] - wbCol0c[2]) *
							(xyz0y[2] - xyz0x[2]) + xyz0x[2]);

					atindex++;
				}
			}
			// Stops if even the brightest channel of any patch is at or below 25% of full scale.
			if (maxallave <= 0.25 * IntX.mask(nui.d.i_bitsused)) {
				ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this,
					Frase.format(mesgColorAlmostBlack, new Frase("25")));
				return;
			}

			// least squares solution via singular value decomposition
			float[]
				w = new float[4 + 1];
			float[][] v = new float[4 + 1][4 + 1];
			// When ok is below 0, no matrix is stored.
			int ok = MuiPeer.svdcmp(a, nxr, 4, w, v);
			double weightSum = 1.0;
			double minFQ = Double.MAX_VALUE;
			if (ok >= 0) {
				float[][]
					x = new float[3 + 1][3 + 1];
				MuiPeer.svbksb(a, w, v, nxr, 4, y[1], x[1]);
				MuiPeer.svbksb(a, w, v, nxr, 4, y[2], x[2]);
				MuiPeer.svbksb(a, w, v, nxr, 4, y[3], x[3]);

				// normalize so that white maps to unit luminance
				double frob = (x[1][1] + x[1][2] + x[1][3]) * 0.299 +
					(x[2][1] + x[2][2] + x[2][3]) * 0.587 +
					(x[3][1] + x[3][2] + x[3][3]) * 0.114;
				frob = frob == 0 ? 1.0 : 1.0 / frob;
				for (int inti = 1; inti <= 3; inti++) {
					for (int intj = 1; intj <= 3; intj++) {
						x[inti][intj] *= frob;
					}
				}

				// limit the largest coefficient to maxCCMat
				double fq = 0;
				for (int inti = 1; inti <= 3; inti++) {
					for (int intj = 1; intj <= 3; intj++) {
						fq = Math.max(fq, Math.abs(x[inti][intj]));
					}
				}

				// Uniform scaling keeps the ratios between coefficients. For example, fq 3 with
				// maxCCMat 2 multiplies every entry by 2/3.
				if (fq != 0) if (fq > maxCCMat) {
					for (int inti = 1; inti <= 3; inti++) {
						for (int intj = 1; intj <= 3; intj++) {
							x[inti][intj] *= maxCCMat / fq;
						}
					}
				}

				// The entries and the derived cs values are written under the panel lock, so a
				// reader synchronized on this sees a whole matrix. Column 4 is always zeroed.
				synchronized (this) {
					wbc.ccintorgb[1][1] = x[1][1];
					wbc.ccintorgb[1][2] = x[1][2];
					wbc.ccintorgb[1][3] = x[1][3];
					wbc.ccintorgb[1][4] = 0;
					wbc.ccintorgb[2][1] = x[2][1];
					wbc.ccintorgb[2][2] = x[2][2];
					wbc.ccintorgb[2][3] = x[2][3];
					wbc.ccintorgb[2][4] = 0;
					wbc.ccintorgb[3][1] = x[3][1];
					wbc.ccintorgb[3][2] = x[3][2];
					wbc.ccintorgb[3][3] = x[3][3];
					wbc.ccintorgb[3][4] = 0;
					setCsintorgbFromWBC(wbc);
				}
			} else {
				ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this, mesgColorSVD);
			}
		} catch (JpxerrnoException e) {
			ErrLog.post(this, e);
		} finally {
			// This also runs on every early return, so the image is released and access is ended
			// whatever the outcome.
			if (nui != null) nui.destruct();
			imageobj.endAccess(cookie);
			if (simplestyle)
				updateAsMatchingMode(true);
		}
	}

	/**
	  Computes the color correction matrix by writing a series of solid
	  colors into the image, snapping each one within the given window,
	  and comparing the measured colors with the written ones.
	*/
	protected void colorCRTCalibrate(Jpxabort jpxabort,
		PIXCIDXXWhiteBalanceParms.WBC wbc, Jpxywindow aoi,
		double maxCCMat) {
		// The first entry must stay black and the last the brightest gray, because their
		// measurements anchor the reference rescaling after the loop.
		short[][] targetColors = {
			{
				0, 0, 0
			}, {
				0, 0, 150
			}, {
				0, 150, 0
			}, {
				0, 150, 150
			}, {
				150, 0, 0
			}, {
				150, 0, 150
			}, {
				150, 150, 0
			}, {
				150, 150, 150
			}, {
				0, 0, 200
			}, {
				0, 200, 0
			}, {
				0, 200, 200
			}, {
				200, 0, 0
			}, {
				200, 0, 200
			}, {
				200, 200, 0
			}, {
				200, 200, 200
			} };

		Object cookie = null;
		Jpximage ui = null;
		try {
			cookie = imageobj.startAccess();

			// poll for cancel; the result is not acted on here
			if (jpxabort != null &&
				jpxabort.abortfunc(0, 0) != 0) {
			}

			// wbstate is kept for restoring. colstate is edited and defined as the live state, so
			// snaps run with cs.mode 0. The RGB and saturation failures and the normal end put
			// wbstate back.
			Kpxvidstate wbstate = new Kpxvidstate();
			Kpxvidstate colstate = new Kpxvidstate();
			pxlib.getState(0, 31232 + imageobj.getDefineState(), wbstate);
			pxlib.getState(0, 31232 + imageobj.getDefineState(), colstate);

			colstate.vidimage.cs.mode = 0;
			if (colstate.vidimage.cs.order <= colstate.vidimage.wb.order)
				colstate.vidimage.wb.mode = 0;

			ui = new Jpximage(14);

			pxlib.defineState(0, 31232 + imageobj.getDefineState(), colstate);
			imageobj.notifyImageObjUpdate(new ImageObjEvent(2,
				0, imageobj.getImdim3().sez - 1));

			pxlib.initPximage(imageobj.getUnitBit(), ui, 67, 0,
				31232 + imageobj.getDefineState(),
				imagevorker.getCurrentBuffer() + 1, 0);

			// Only 3-pixie images with pixelhint 67 or 4-pixie images with 36 are accepted.
			if ((ui.d.pixelhint != 67 || ui.d.pixies != 3) &&
				(ui.d.pixelhint != 36 || ui.d.pixies != 4)) {
				ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this, mesgColorRGB);
				pxlib.defineState(0, 31232 + imageobj.getDefineState(), wbstate);
				imageobj.notifyImageObjUpdate(new ImageObjEvent(2,
					0, imageobj.getImdim3().sez - 1));
				return;
			}

			int[] crtrgb;
			double[] realrgb = {0, 0, 0};

			// Live video is stopped, and each change gets a pause to settle before the next step.
			imagevorker.getVideoControl().goUnLive(false);
			sleep(2000);

			int nxr = targetColors.length;

			// allocate and fill matrix A and color vectors y, 1 .. n
			float[][]
				a = new float[nxr + 1][4 + 1],
				y = new float[4 + 1][nxr + 1];  // y[row][column]

			double[] allave0 = null;
			double[] allave15 = null;

			for (int ci = 0; ci < targetColors.length; ci++) {
				if (jpxabort != null &&
					jpxabort.abortfunc(ci, targetColors.length) != 0) return;

				Object nocookie = null;
				try {
					// endModifyAndNotify sits in finally, so observers are notified even when the
					// window check returns.
					nocookie = imageobj.startModify();

					// Written values are truncated to int, but the reference below is not. With a
					// mask of 1023, 150 is written as 601 but referenced as 601.76.
					crtrgb = new int[] {
						(int) (targetColors[ci][0] *
						IntX.mask(ui.d.i_bitsused) / 255.0),
						(int) (targetColors[ci][1] *
						IntX.mask(ui.d.i_bitsused) / 255.0),
						(int) (targetColors[ci][2] *
						IntX.mask(ui.d.i_bitsused) / 255.0) };

					// fill the whole image with the target color
					ui.wind.nwx = ui.imdim.nwx;
					ui.wind.nwy = ui.imdim.nwy;
					ui.wind.sex = ui.imdim.sex;
					ui.wind.sey = ui.imdim.sey;
					ui.xwind(ui.wind, 's');
					if (ui.wind.xdim() < 2 || ui.wind.ydim() < 2) {
						ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this, mesgColorAOISmall);
						return;
					}
					Jpxipl.pxip8_pixset3(null, ui, crtrgb);
				} finally {
					imageobj.endModifyAndNotify(nocookie);
				}
				sleep(2000);

				// set measuring region
				ui.wind.nwx = aoi.nwx;
				ui.wind.nwy = aoi.nwy;
				ui.wind.sex = aoi.sex;
				ui.wind.sey = aoi.sey;
				ui.xwind(ui.wind, 's');
				if (ui.wind.xdim() < 2 || ui.wind.ydim() < 2) {
					ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this, mesgColorAOISmall);
					return;
				}

				if (!snap(jpxabort, imagevorker, true, wbstate)) return;
				sleep(2000);

				// reference color, scaled to the image's bit depth
				realrgb[0] = targetColors[ci][0] *
					IntX.mask(ui.d.i_bitsused) / 255.0;
				realrgb[1] = targetColors[ci][1] *
					IntX.mask(ui.d.i_bitsused) / 255.0;
				realrgb[2] = targetColors[ci][2] *
					IntX.mask(ui.d.i_bitsused) / 255.0;

				y[1][ci + 1] = (float) realrgb[0];
				y[2][ci + 1] = (float) realrgb[1];
				y[3][ci + 1] = (float) realrgb[2];

				// measured color
				double[] allave = getColorAverages(ui);
				double maxcolor = Math.max(allave[0], Math.max(allave[1], allave[2]));
				if (maxcolor >= IntX.mask(ui.d.i_bitsused)) {
					ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this, mesgColorSaturated);
					pxlib.defineState(0, 31232 + imageobj.getDefineState(), wbstate);
					imageobj.notifyImageObjUpdate(new ImageObjEvent(2,
						0, imageobj.getImdim3().sez - 1));
					return;
				} else if (maxcolor >= 0.90 * IntX.mask(ui.d.i_bitsused)) {
					ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this,
						Frase.format(mesgColorAlmostSaturated, new Frase("10")));
				}

				a[ci + 1][1] = (float) allave[0];
				a[ci + 1][2] = (float) allave[1];
				a[ci + 1][3] = (float) allave[2];

				// keep the measurements of the first and the last color
				if (ci == 0) allave0 = allave;
				// allave15 holds index 14, the last of the 15 colors.
				if (ci == targetColors.length - 1) allave15 = allave;
			}

			pxlib.defineState(0, 31232 + imageobj.getDefineState(), wbstate);
			imageobj.notifyImageObjUpdate(new ImageObjEvent(2,
				0, imageobj.getImdim3().sez - 1));

			// the first and last colors' measurements rescale the reference colors
			double
			blavgavg = (allave0[0] + allave0[1] +
				allave0[2]) / 3;
			double
			wvhavgavg = (allave15[0] + allave15[1] +
				allave15[2]) / 3;
			double[]
				blrref = new double[] {
				0, 0, 0 },
				wvhref = new double[] {
				0, 0, 0 };
			for (int intj = 0; intj < 3; intj++) {
				blrref[0] = targetColors[0][0] *
					IntX.mask(ui.d.i_bitsused) / 255.0;
				blrref[1] = targetColors[0][1] *
					IntX.mask(ui.d.i_bitsused) / 255.0;
				blrref[2] = targetColors[0][2] *
					IntX.mask(ui.d.i_bitsused) / 255.0;
				wvhref[0] = targetColors[targetColors.length - 1][0] *
					IntX.mask(ui.d.i_bitsused) / 255.0;
				wvhref[1] = targetColors[targetColors.length - 1][1] *
					IntX.mask(ui.d.i_bitsused) / 255.0;
				wvhref[2] = targetColors[targetColors.length - 1][2] *
					IntX.mask(ui.d.i_bitsused) / 255.0;
			}
			// The black reference is 0 in every channel, so this reduces to r / wvhref * (m15 -
			// m0) + m0. With a mask of 255, r = 150, m0 = 10 and m15 = 190 give 150 / 200 * 180 +
			// 10 = 145.
			for (int ri = 0; ri < nxr; ri++) {
				y[1][ri + 1] = (float) ((y[1][ri + 1] - blrref[0]) /
					(wvhref[0] - blrref[0]) *
					(allave15[0] - allave0[0]) + allave0[0]);
				y[2][ri + 1] = (float) ((y[2][ri + 1] - blrref[1]) /
					(wvhref[1] - blrref[1]) *
					(allave15[1] - allave0[1]) + allave0[1]);
				y[3][ri + 1] = (float) ((y[3][ri + 1] - blrref[2]) /
					(wvhref[2] - blrref[2]) *
					(allave15[2] - allave0[2]) + allave0[2]);
			}

			// least squares solution via singular value decomposition
			float[]
			w = new float[4 + 1];
			float[][] v = new float[4 + 1][4 + 1];
			int ok = MuiPeer.svdcmp(a, nxr, 4, w, v);
			if (ok >= 0) {
				float[][]
					x = new float[3 + 1][3 + 1];
				MuiPeer.svbksb(a, w, v, nxr, 4, y[1], x[1]);
				MuiPeer.svbksb(a, w, v, nxr, 4, y[2], x[2]);
				MuiPeer.svbksb(a, w, v, nxr, 4, y[3], x[3]);

				// normalize so that white maps to unit luminance
				double frob = (x[1][1] + x[1][2] + x[1][3]) * 0.299 +
					(x[2][1] + x[2][2] + x[2][3]) * 0.587 +
					(x[3][1] + x[3][2] + x[3][3]) * 0.114;
				frob = frob == 0 ? 1.0 : 1.0 / frob;
				for (int inti = 1; inti <= 3; inti++) {
					for (int intj = 1; intj <= 3; intj++) {
						x[inti][intj] *= frob;
					}
				}

				// limit the largest coefficient to maxCCMat
				double fq = 0;
				for (int inti = 1; inti <= 3; inti++) {
					for (int intj = 1; intj <= 3; intj++) {
						fq = Math.max(fq, Math.abs(x[inti][intj]));
					}
				}
				if (fq != 0) if (fq > maxCCMat) {
					for (int inti = 1; inti <= 3; inti++) {
						for (int intj = 1; intj <= 3; intj++) {
							x[inti][intj] *= maxCCMat / fq;
						}
					}
				}

				synchronized (this) {
					wbc.ccintorgb[1][1] = x[1][1];
					wbc.ccintorgb[1][2] = x[1][2];
					wbc.ccintorgb[1][3] = x[1][3];
					wbc.ccintorgb[1][4] = 0;
					wbc.ccintorgb[2][1] = x[2][1];
					wbc.ccintorgb[2][2] = x[2][2];
					wbc.ccintorgb[2][3] = x[2][3];
					wbc.ccintorgb[2][4] = 0;
					wbc.ccintorgb[3][1] = x[3][1];
					wbc.ccintorgb[3][2] = x[3][2];
					wbc.ccintorgb[3][3] = x[3][3];
					wbc.ccintorgb[3][4] = 0;
					setCsintorgbFromWBC(wbc);
				}
			} else {
				ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this, mesgColorSVD);
			}
		} catch (JpxerrnoException e) {
			ErrLog.post(this, e);
		} finally {
			if (ui != null) ui.destruct();
			imageobj.endAccess(cookie);
			if (simplestyle)
				updateAsMatchingMode(true);
		}
	}

}
