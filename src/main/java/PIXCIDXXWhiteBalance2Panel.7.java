import java.awt.Color;
import java.util.Observer;

class PIXCIDXXWhiteBalance2Panel extends MuiPanel implements MuiInputee, ImageVatcher, Observer, Runnable {

	protected CameraControlPanel camctrl;
	protected Kpxlib pxlib;
	protected VideoImageObj imageobj;
	protected ImageVorkerVideo imagevorker;
	protected int options;
	protected MuiNumInput[] ni_wbblackabsvalue, ni_wbblackrelvalue, ni_liblackabsvalue, ni_liblackrelvalue, ni_wbwhitevalue, ni_wbwhitetarget, ni_wbblackabstarget, ni_wbblackreltarget;
	protected MuiNumInput ni_gamma, ni_saturation, ni_brightness;
	protected MuiListInput lst_wbmode;
	protected MuiOnBtnInput on_auto;
	protected MuiOnInput on_useCS, on_useWB, on_useNO;
	protected MuiListInput lst_bayeralg;
	protected MuiNumInput[][] ni_intoRGB;
	protected MuiButton btn_newcustom, btn_delcustom, btn_dupcustom;
	protected MuiFlip flp_btn, flp_body;
	protected MuiButton btn_wbblackabsvalue, btn_wbblackrelvalue, btn_liblackabsvalue, btn_liblackrelvalue;
	protected String mesgErr2Custom, mesgErrAutoWB;
	protected ColorBalance dlg_colorbalance;
	protected boolean simplestyle;
	protected PIXCIDXXWhiteBalanceParms parms;

	private boolean muiAction1(Object src, Object prop) {
		if (src.equals(btn_wbblackabsvalue) || src.equals(btn_wbblackrelvalue)
			) {
			synchronized (this) {
				// bogus stays 0 without an image, so absolute results then come out as 0.
				int bogus = 0;
				if (imageobj != null) {
				bogus = IntX.mask(imageobj.getImageData().i_bitsused);
				}
			// Only values still in the other form are converted, so pressing the same button twice
			// changes nothing.
			for (int ix=0; ix<2; ix++) {
				for (int ic=0; ic<3; ic++) {
					if (src.equals(btn_wbblackabsvalue)) {
						// Create a matching absolute value.
						if (parms.theWbc.vidimage.wb.darktarget[ix][ic] < 0) {
							parms.theWbc.vidimage.wb.darktarget[ix][ic] = 
									IntX.round(((double)bogus) * 
									(-parms.theWbc.vidimage.wb.darktarget[ix][ic]-1) / 6.5536E06);
						}
						if (parms.theWbc.vidimage.wb.darkreference[ix][ic] < 0) {
							parms.theWbc.vidimage.wb.darkreference[ix][ic] = 
									IntX.round(((double)bogus) *
									(-parms.theWbc.vidimage.wb.darkreference[ix][ic]-1) / 6.5536E06);
						}
					} else {
						// Create a matching relative value.
						if (parms.theWbc.vidimage.wb.darktarget[ix][ic] >= 0) {
							parms.theWbc.vidimage.wb.darktarget[ix][ic] = 
									- (IntX.round(6.5536E06 * 
									parms.theWbc.vidimage.wb.darktarget[ix][ic] / ((double)bogus)) + 1);
						}
						if (parms.theWbc.vidimage.wb.darkreference[ix][ic] >= 0) {
							parms.theWbc.vidimage.wb.darkreference[ix][ic] = 
									- (IntX.round(6.5536E06 *
									parms.theWbc.vidimage.wb.darkreference[ix][ic] / ((double)bogus)) + 1);
						}
					}
				}
					}
				}
			return true;
		} else if ((btn_liblackabsvalue != null && src.equals(btn_liblackabsvalue)) ||
				(btn_liblackrelvalue != null && src.equals(btn_liblackrelvalue))) {
			synchronized (this) {
				int bogus = 0;
				if (imageobj != null) {
				bogus = IntX.mask(imageobj.getImageData().i_bitsused);
				}
				if (src.equals(btn_liblackabsvalue)) {
					for (int ix=0; ix<2; ix++) {
						for (int ic=0; ic<3; ic++) {
							if (parms.theWbc.vidimage.no.black[ix][ic] < 0) {
								parms.theWbc.vidimage.no.black[ix][ic] = 
										(IntX.round(((double)bogus) * 
										(-parms.theWbc.vidimage.no.black[ix][ic]-1) / 6.5536E06));
							}
						}
					}
				} else {
					for (int ix=0; ix<2; ix++) {
						for (int ic=0; ic<3; ic++) {
							if (parms.theWbc.vidimage.no.black[ix][ic] >= 0) {
								parms.theWbc.vidimage.no.black[ix][ic] = 
										- (IntX.round(6.5536E06 
										* parms.theWbc.vidimage.no.black[ix][ic] / ((double)bogus)) + 1);
									
							}
						}
					}
				}
			}
			return true;
		} else if (src.equals(on_auto)) {
			// Any running auto pass is stopped before auto is restarted or left off.
			this.stopauto();
			if (parms.theWbc.auto != 0) {
				if (dlg_colorbalance != null) {
					dlg_colorbalance.dispose();
				}
				// Option bit 0x40 bypasses the demo/lite check. Otherwise auto is switched back
				// off when the mode does not allow it.
				if (((this.options & 0x40) != 0) || 
					(!XxapIpr.isDemoMode(true, mesgErrAutoWB) && !XxapIpr.isLiteMode(true, mesgErrAutoWB))) {
					startauto();
				} else {
					parms.theWbc.auto = 0;
				}
			}
			return false;
		} else if (src.equals(btn_newcustom)) {
			synchronized (this) {
				if (parms.wbclist.size() >= 1) {
					// In demo or lite mode only one custom is kept, so existing ones are dropped
					// before adding.
					if (XxapIpr.isDemoMode(true, mesgErr2Custom) || XxapIpr.isLiteMode(true, mesgErr2Custom)) {
						// remove old customs.
						while (parms.wbclist.size() > 0) {
							parms.wbclist.removeElementAt(parms.wbclist.size() - 1);
						}
					}
				}
				PIXCIDXXWhiteBalanceParms.WBC awbc = (PIXCIDXXWhiteBalanceParms.WBC) parms.theWbc.clone();
				int[] loc = nextCustomId();
				awbc.customid = loc[0];
				parms.wbclist.insertElementAt(awbc, loc[1]);
				// wbmode is 1-based over wbclist; values of 10000 and above select non-custom
				// modes.
				parms.wbmode = loc[1] + 1;
				parms.theWbc = awbc;

				buildModeList();
				setCameraMode(parms.theWbc.camstate, camctrl, parms.wbmode >= 10000);
			}
			flp_body.setFlip("n");
			flp_btn.setFlip((parms.theWbc.auto != 0) ? "aa" : "ca");
			return false;
		} else if (src.equals(btn_dupcustom)) {
			synchronized (this) {
				if (parms.wbclist.size() >= 1) {
					// Unlike a new custom, a duplicate is refused outright in demo or lite mode
					// when a custom exists.
					if (XxapIpr.isDemoMode(true, mesgErr2Custom) || XxapIpr.isLiteMode(true, mesgErr2Custom)) {
						return false;
					}
				}
				PIXCIDXXWhiteBalanceParms.WBC awbc = (PIXCIDXXWhiteBalanceParms.WBC) parms.theWbc.clone();
				int[] loc = nextCustomId();
				awbc.customid = loc[0];
				parms.wbclist.insertElementAt(awbc, loc[1]);
				parms.wbmode = loc[1] + 1;
				parms.theWbc = awbc;

				buildModeList();
				setCameraMode(parms.theWbc.camstate, camctrl, parms.wbmode >= 10000);
			}
			flp_body.setFlip("n");
			flp_btn.setFlip((parms.theWbc.auto != 0) ? "aa" : "ca");
			return false;
		} else if (src.equals(btn_delcustom)) {
			synchronized (this) {
				// Only custom modes (1 to wbclist.size()) can be deleted.
				if (parms.wbmode >= 10000) {
					return false;
				}
				if (parms.wbmode == 0 || parms.wbmode > parms.wbclist.size()) {
					return false;
				}
				this.stopauto();
				parms.wbclist.removeElementAt(parms.wbmode - 1);
				if (parms.wbmode > 1) {
					parms.wbmode--;
				} else {
					// Deleting the first custom falls back to mode 10000.
					parms.wbmode = 10000;
				}
				buildModeList();
			}
			// Falls through to the lst_wbmode branch below, so the new wbmode is loaded and
			// applied.
			src = lst_wbmode;
			// respond like dropdown.	
		} 
		if (src.equals(lst_wbmode)) {
			this.stopauto();
			loadMode(parms.wbmode);
			setCameraMode(parms.theWbc.camstate, camctrl, parms.wbmode >= 10000);
			setXCLIB(parms.theWbc);
			if (imageobj != null) imageobj.notifyImageObjUpdate(
					new ImageObjEvent(2, 0, imageobj.getImdim3().sez - 1));
			synchronized (this) {
				if (parms.theWbc.auto != 0) {
					startauto();
				}
			}
			if (parms.wbmode >= 10000 && dlg_colorbalance != null) {
				dlg_colorbalance.dispose(); // Dismiss dlg.
			}
			return false;
		} else {
			synchronized (this) {
				if (src instanceof MuiNumInput || src instanceof MuiOnInput || src instanceof MuiListInput) {
					// Each edit writes row 0. Row 1 is kept equal to it so both rows carry the
					// same value.
					for (int ix=0; ix<3; ix++) {
						if (src.equals(ni_wbblackabsvalue[ix])) {
							parms.theWbc.vidimage.wb.darkreference[1][ix] = parms.theWbc.vidimage.wb.darkreference[0][ix];
						}
						if (src.equals(ni_wbblackrelvalue[ix])) {
							parms.theWbc.vidimage.wb.darkreference[1][ix] = parms.theWbc.vidimage.wb.darkreference[0][ix];
						}
						if (src.equals(ni_wbblackabstarget[ix])) {
							parms.theWbc.vidimage.wb.darktarget[1][ix] = parms.theWbc.vidimage.wb.darktarget[0][ix];
						}
						if (src.equals(ni_wbblackreltarget[ix])) {
							parms.theWbc.vidimage.wb.darktarget[1][ix] = parms.theWbc.vidimage.wb.darktarget[0][ix];
						}
						if (src.equals(ni_wbwhitevalue[ix])) {
							parms.theWbc.vidimage.wb.brightreference[1][ix] = parms.theWbc.vidimage.wb.brightreference[0][ix];
						}
						if (src.equals(ni_wbwhitetarget[ix])) {
							parms.theWbc.vidimage.wb.brighttarget[1][ix] = parms.theWbc.vidimage.wb.brighttarget[0][ix];
						}
						if (ni_liblackabsvalue[ix] != null && src.equals(ni_liblackabsvalue[ix])) {
							parms.theWbc.vidimage.no.black[1][ix] = parms.theWbc.vidimage.no.black[0][ix];
						}
						if (ni_liblackrelvalue[ix] != null && src.equals(ni_liblackrelvalue[ix])) {
							parms.theWbc.vidimage.no.black[1][ix] = parms.theWbc.vidimage.no.black[0][ix];
						}
					}
					if (src.equals(ni_gamma)) {
						// Gamma is held ×1000, so 1000 means 1.0. Any other value also turns white
						// balance on.
						double gamma = parms.theWbc.vidimage.wb.gamma[0][0] / 1000.0;
						if (gamma != 1) {
							enableWB(parms.theWbc.vidimage);
						}
						setWBGamma(parms.theWbc.vidimage, gamma);
					}

					if (src.equals(ni_saturation) || src.equals(ni_brightness)) {
						setCsintorgbFromWBC(parms.theWbc);
					}
					if (src.equals(on_useCS) || src.equals(on_useWB) || src.equals(on_useNO)) {
					} else if (src.equals(lst_bayeralg)) {
					}
					if (ni_intoRGB != null) {
						for (int i=0; i<4; i++) {
							for (int j=0; j<3; j++) {
								// A direct matrix edit resets saturation and brightness to 100. It
								// copies ccintorgb into csintorgb and recomputes its inverse, so
								// the derived matrices follow the edit.
								if (src.equals(ni_intoRGB[j][i])) {
									parms.theWbc.saturation = 100;
									parms.theWbc.brightness = 100;
									LinearAlgebra.copy(parms.theWbc.csintorgb, parms.theWbc.ccintorgb); // yes,CCINTORRGB
									invertCsintorgb(parms.theWbc.csintorgb, parms.theWbc.csfromrgb);
									return true;
								}
							}
						}
					}
				} else {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Assumes wbclist is sorted by customid and wbmode is a 1-based index into it. For ids 1,2,4
	 * this returns {3, 2}. For an empty list it returns {1, 0}. A gap before the first element is
	 * not looked for.
	 */
	private int[] nextCustomId() {
		// Returns {first free customid after a gap, index to insert at}.
		for (int i=0; i<parms.wbclist.size()-1; i++) {
			PIXCIDXXWhiteBalanceParms.WBC awbc = (PIXCIDXXWhiteBalanceParms.WBC) parms.wbclist.elementAt(i);
			PIXCIDXXWhiteBalanceParms.WBC awbcx = (PIXCIDXXWhiteBalanceParms.WBC) parms.wbclist.elementAt(i+1);
			if (awbcx.customid > (awbc.customid + 1)) {
				return new int[]{awbc.customid + 1, i + 1};
			}
		}
		return new int[]{parms.wbclist.size() + 1, parms.wbclist.size()};
	}

	/**
	 * Keeps the hue and saturation of btwnColor but takes brightness from the image pixel at scro.
	 * It then scales brightreference per channel by pixel/ideal. For example, pixel red 200
	 * against ideal red 160 scales the red reference by 1.25.
	 */
	protected void tweakColorCalibrate(Kpxvidimage vidimage, Color btwnColor, Jpxy scro) {
		synchronized(this) {
			int[] preWbColor = new int[]{btwnColor.getRed(),btwnColor.getGreen(),btwnColor.getBlue()};
			mapDisplayToWB(vidimage, preWbColor, 255, false);
			float[] avictim = Color.RGBtoHSB(preWbColor[0], preWbColor[1], preWbColor[2], null);
			KpxPixel kpxPixel = ImageObj.getPixel(scro.x, scro.y, imagevorker.getCurrentBuffer(), imageobj);
			Color imaColor = kpxPixel.RGBtoColor();
			int[] preWbColor1 = new int[]{imaColor.getRed(),imaColor.getGreen(),imaColor.getBlue()};
			mapDisplayToWB(vidimage, preWbColor1, 255, false);
			float[] imaHSBColor = Color.RGBtoHSB(preWbColor1[0], preWbColor1[1], preWbColor1[2], null);
			float bv = imaHSBColor[2];
			avictim[2] = bv;
			Color topdim = Color.getHSBColor(avictim[0], avictim[1], avictim[2]);
			int[] toprgb = new int[]{topdim.getRed(),topdim.getGreen(),topdim.getBlue()};
			int toptop = Math.max(toprgb[0], Math.max(toprgb[1], toprgb[2]));
			int imgtop = Math.max(preWbColor1[0], Math.max(preWbColor1[1], preWbColor1[2]));
			for (int i=0; i<3; i++) {
				// avoid zero divide, and avoid increased color fragility by requiring img to have a dynamic range above 10%.
				if (toprgb[i] != 0 && toprgb[i] >= (toptop / 10) && preWbColor1[i] >= (imgtop / 10)) {
					for (int j=0; j<2; j++) {
						vidimage.wb.brightreference[j][i] = IntX.round(((double)vidimage.wb.brightreference[j][i]) * preWbColor1[i] / toprgb[i]);
						// Only writes ref, leaving target unchanged.
					}
				}
			}
		}
	}
	
	protected void setXCLIB(PIXCIDXXWhiteBalanceParms.WBC wbc) {
		if (imageobj == null) return;
		try {
			Kpxvidstate kpxvidstate = new Kpxvidstate();
			// 31232 plus the image's define state selects the state that is read here and written
			// back below.
			pxlib.getState(0, 31232 + imageobj.getDefineState(), kpxvidstate); 
			kpxvidstate.vidimage.wb.copy(wbc.vidimage.wb, kpxvidstate.vidimage.wb);
			kpxvidstate.vidimage.no.copy(wbc.vidimage.no, kpxvidstate.vidimage.no);
			// wbc's own vidimage is updated too, so it stays in step with what is written to the
			// library.
			wbcToVidimage(wbc, wbc.vidimage, (this.lst_bayeralg != null));
			wbcToVidimage(wbc, kpxvidstate.vidimage, (this.lst_bayeralg != null));
			pxlib.defineState(0, 31232 + imageobj.getDefineState(), kpxvidstate);
			pxlib.setChanged();
			// Observers are told after defineState, so they read the new state.
			pxlib.notifyObservers("formatChanged");
		} catch (JpxerrnoException e) {
			ErrLog.post(this, e);
		}
	}
	
	/**
	 * Reconciles the panel with the library state. It switches to a matching mode, creates a new
	 * custom, or edits the current custom.
	 */
	private void updateFromXCLIB(boolean force) {
		if (imageobj == null) return;

		if (!this.simplestyle) {
			try {
				Kpxvidstate kpxvidstate = new Kpxvidstate();
				pxlib.getState(0, 31232 + imageobj.getDefineState(), kpxvidstate); 
				int ufind;
				CameraState ucamstate = null;
				if (camctrl != null) {
					ucamstate = camctrl.getCameraState();
				}
				ufind = findMatchingMode(kpxvidstate.vidimage, ucamstate);
		
				if (ufind == -1 || ufind != parms.wbmode) {
					// A custom mode in use is kept and modified when nothing matches,
					// or, unless forced, when a different mode matches: do not interrupt prior work.
					boolean modifyCurrent = (ufind == -1 && parms.wbmode < 10000)
							|| (ufind > 0 && parms.wbmode < 10000 && !force);
					if (!modifyCurrent) {
						if (ufind > 0) { 
							// switch to the matching mode.
							parms.wbmode = ufind;
							// Goes through the dropdown handling so the camera and library are set
							// for the matched mode.
							muiAction1(lst_wbmode, null);
							setMuiInput();
							setMuiDisable();
						} else {
						// create a new custom mode and use it.
						PIXCIDXXWhiteBalanceParms.WBC udul = parms.new WBC();
						udul.vidimage = kpxvidstate.vidimage;
						udul.camstate = ucamstate;
						vidimageToWbc(udul.vidimage, udul, (this.lst_bayeralg != null));
						// A zero gamma with white balance off is reset by clearWBGamma; any other
						// gamma is kept.
						if (udul.vidimage.wb.mode == 0 &&
							udul.vidimage.wb.gamma[0][0] == 0) {
							// otherwise, leave gamma.
							clearWBGamma(udul.vidimage);
						}
						// Option bit 0x1000 keeps the matrices when colour space is off. Otherwise
						// they are reset to identity.
						if (udul.vidimage.cs.mode == 0 && (this.options & 0x1000) == 0) {
							// Default position.
							setIdentity(udul.ccintorgb);
							setIdentity(udul.csintorgb);
						}
						
						synchronized (this) {
							// In demo, lite or simple style only this single custom is kept.
							if (XxapIpr.isDemoMode(false) || XxapIpr.isLiteMode(false) || this.simplestyle) {
								// remove old customs.
								while (parms.wbclist.size() >= 1) {
									parms.wbclist.removeElementAt(parms.wbclist.size() - 1);
								}
							}
							int[] loc = nextCustomId();
							udul.customid = loc[0];
							parms.wbclist.insertElementAt(udul, loc[1]);
							parms.wbmode = loc[1] + 1;

							buildModeList();
						}
						setMuiInput();
						muiAction1(lst_wbmode, null);
				
						} 
					} else {
						// modify the current mode instead
						synchronized (this) {
							parms.theWbc.vidimage = kpxvidstate.vidimage;
							parms.theWbc.camstate = ucamstate;
							if (parms.theWbc.vidimage.cs.mode == 0 && (this.options & 0x1000) == 0) {
								// Default position.
								setIdentity(parms.theWbc.ccintorgb);
							}
							vidimageToWbc(parms.theWbc.vidimage, parms.theWbc, (this.lst_bayeralg != null));
							if (parms.theWbc.vidimage.wb.mode == 0 &&
								parms.theWbc.vidimage.wb.gamma[0][0] == 0) {
								// otherwise, leave gamma.
								clearWBGamma(parms.theWbc.vidimage);
							}
							if (parms.theWbc.vidimage.cs.mode == 0 && (this.options & 0x1000) == 0) {
								// Default position.
								setIdentity(parms.theWbc.ccintorgb);
								setIdentity(parms.theWbc.csintorgb);
							}
						}
						setMuiInput();
						setMuiDisable();
					}
				}
			} catch (JpxerrnoException e) {
				ErrLog.post(this, e);
			}
			return;
		}
		// Simple style skips the state comparison and goes by matching mode only.
		updateAsMatchingMode(false);
	}


}
