// Adjustment panel for generic Camera Link cameras: enables and disables
// widgets according to the current state, and applies state constraints.
class PIXCIDXXGenericCameraLinkAdjust extends XCAPCaptureAdjustPanel
	implements MuiInputee {

	MuiListInput lst_clconfig,lst_cconfigs,lst_cconfigx;
	MuiListInput lst_aconfig,lst_bconfigs,lst_bconfigx;
	MuiListInput lst_mconfigs,lst_mconfigx, lst_fconfigs,lst_fconfigx,lst_econfig;
	MuiListInput lst_bayerPhase;
	MuiListInput lst_triginput,lst_vertinput,lst_horzinput;	
	MuiDoxInput dox_areamode,dox_linemode;

	MuiListInput lst_bitpack, lst_dvaluse;
	MuiListInput lst_expPolarity, lst_trigin,lst_trigpol;
	MuiNumInput ni_vres , ni_lineydim;
	MuiNumInput ni_lval , ni_fval, ni_hoffset,ni_voffset, ni_camclock;
	MuiNumInput ni_exposure, ni_framerate, ni_trigframerate;
	MuiFlip flp_framerate;
	MuiFlip flp_linerate;
	MuiFlip flp_cconfig,flp_fconfig, flp_mconfig, flp_bconfig;
	MuiFlip flp_triginput;
	MuiNumInput ni_linerate, ni_triglinerate;
	MuiFlip flp_framelinerate;
	MuiFlip flp_arealinemode;
	MuiFlip flp_warnings, flp_tips;

	MuiButton btn_tapanimate1, btn_tapanimate2;
	MuiButton btn_tapdescribe;

	PIXCIDXXGenericCameraLinkState adjstate;
	MuiCard card, card0;
	MuiCard camcard;

	int model;
	int warnings = 48;
	boolean isCLGrabber = false;
	boolean isCLPusher = false;
	boolean isLVDSGrabber = false;
	boolean newGCLStyle = true;

	@Override
	void setMuiDisable (CameraState s,Kpxvidstate kst) {

		if (lst_bconfigs != null) {
			lst_bconfigs.setActive (adjstate.clconfig == 'b', 0);
		}
		if (lst_bconfigx != null) {
			lst_bconfigx.setActive (adjstate.clconfig == 'b', 0);
		}
		if (lst_mconfigs != null) {
			lst_mconfigs.setActive (adjstate.clconfig == 'm', 0);
		}
		if (lst_mconfigx != null) {
			lst_mconfigx.setActive (adjstate.clconfig == 'm', 0);
		}

		if (lst_fconfigs != null) {
			lst_fconfigs.setActive (adjstate.clconfig == 'f', 0);
		}
		if (lst_fconfigx != null) {
			lst_fconfigx.setActive (adjstate.clconfig == 'f', 0);
		}

		if (lst_econfig != null) {
			lst_econfig.setActive (adjstate.clconfig == 'e', 0);
		}

		if (lst_aconfig != null) {
			lst_aconfig.setActive (true, 0);
		}

		lst_cconfigs.setActive (adjstate.xconfig == 0, 0);
		lst_cconfigx.setActive (adjstate.xconfig != 0, 0);

		ni_sharpen.setActive (adjstate.cconfig == 33, 0);
		lst_bayeralg.setActive (adjstate.cconfig == 33, 0);
		lst_bayerPhase.setActive (adjstate.cconfig == 33, 0);

		ni_lineydim.setActive (adjstate.scanclass == 1, 0);
		ni_vres.setActive (adjstate.scanclass == 2, 0);

		ni_linerate.setActive (adjstate.scanclass == 1, 0);
		ni_framerate.setActive (adjstate.scanclass == 2, 0);

		dox_areamode.setActive (adjstate.scanclass == 2, 0);
		dox_linemode.setActive (adjstate.scanclass == 1, 0);

		if (isCLPusher) ni_hoffset.setActive (true, 4);
		else if (isLVDSGrabber) ni_hoffset.setActive (true, 4);
		else ni_hoffset.setActive (adjstate.dvaluse == 0 || adjstate.clconfig == 'e', 4);
		ni_voffset.setActive (true, 0);

		if (lst_dvaluse != null) {
			lst_dvaluse.setActive (adjstate.clconfig != 'e', 0);
		}
		if (!newGCLStyle) {
		lst_bitpack.setActive ((adjstate.bitdepth == 10 || adjstate.bitdepth==12)
			&& fpgaCL2E1Series(model), 0);
		} else {
		// In the new style, the pixel bit count from the video format decides whether bitpack is
		// offered, not adjstate.bitdepth. It must be 10, 12 or 14 on an fpgaCL2E1Series model.
		lst_bitpack.setActive ((kst.vidformat.dat.pixbits[0][0][1] == 10
			|| kst.vidformat.dat.pixbits[0][0][1] == 12
			|| kst.vidformat.dat.pixbits[0][0][1] == 14)
			&& fpgaCL2E1Series(model), 0);
		}

		String[] anim = new String [1];
		Frase[] dscrb = new Frase[1];
		Jpxyd jdim = new Jpxyd();
		// Results are read back from the one-element arrays. A null or empty string leaves the
		// matching button inactive.
		tapDope (adjstate.tapcorrect, anim, dscrb, null, null, jdim);
		btn_tapanimate1.setActive (anim[0] != null && anim[0].length() > 0, 0);
		btn_tapanimate2.setActive (anim[0] != null && anim[0].length() > 0, 0);
		btn_tapdescribe.setActive (dscrb[0] != null && dscrb[0].length() > 0, 0);

		if (flp_cconfig != null) {
			flp_cconfig.setFlip (adjstate.xconfig==0 ? 's' : 'x');
		}
		if (flp_fconfig != null) {
			flp_fconfig.setFlip (adjstate.xconfig==0 ? 's' : 'x');
		}
		if (flp_mconfig != null) {
			flp_mconfig.setFlip (adjstate.xconfig==0 ? 's' : 'x');
		}
		if (flp_bconfig != null) {
			flp_bconfig.setFlip (adjstate.xconfig==0 ? 's' : 'x');
		}
		// FVAL and LVAL are never editable here. Only the second argument differs by scan class.
		ni_fval.setActive (false, adjstate.scanclass == 1 ? 0 : 3);
		ni_lval.setActive (false, 3);
		lst_trigin.setActive (isCLPusher && adjstate.videomode == 99, 0);
		lst_trigpol.setActive (isCLPusher && adjstate.videomode == 99, 0);
		ni_camclock.setActive (isCLPusher || adjstate.videomode == 99, 0);

		// Snapshot of which trigger and rate widgets are active before they are recomputed below.
		// The block after the recomputation compares against it, so it must stay ahead of those
		// setActive calls.
		boolean activ0 = ni_framerate.getActive ();
		boolean activ1 = ni_linerate.getActive ();
		boolean activ2 = lst_triginput.getActive ();
		boolean activ3 = lst_horzinput.getActive ();
		boolean activ4 = dox_areamode.getActive ();
		boolean activ5 = dox_linemode.getActive ();
		boolean activ6 = ni_trigframerate.getActive ();
		boolean activ7 = ni_triglinerate.getActive ();
		boolean activ8 = ni_exposure.getActive ();
		boolean activ9 = lst_expPolarity.getActive ();
		boolean activ10 = lst_vertinput.getActive ();

		ni_framerate.setActive (adjstate.scanclass  ==2
			&& adjstate.videomode ==99
			&& (adjstate.areamode ==99
			|| adjstate.areamode ==23) ,0);
		ni_trigframerate.setActive (adjstate.scanclass  ==2
			&& (adjstate.videomode ==99 && adjstate.areamode ==115 
			|| adjstate.triginput ==43 || adjstate.triginput ==45)
			,0);
		ni_triglinerate.setActive (adjstate.scanclass  ==1
			&& (adjstate.videomode ==99 && adjstate.areamode ==115 
			|| adjstate.triginput ==43 || adjstate.triginput ==45)
			,0);
		flp_framerate.setFlip ((adjstate.videomode ==99 && adjstate.areamode ==115
			|| adjstate.triginput ==43 || adjstate.triginput ==45)
			? 't' : 'f');
		ni_linerate.setActive (adjstate.scanclass  ==1
			&& adjstate.videomode ==99
			&& adjstate.triginput !=45
			&& adjstate.triginput !=43
			,0);
		flp_linerate.setFlip ((adjstate.videomode ==99 && adjstate.areamode ==115
			|| adjstate.triginput ==43 || adjstate.triginput ==45)
			? 't' : 'f');

		lst_triginput.setActive (adjstate.videomode ==99
			&& adjstate.scanclass  ==2,0);
		lst_horzinput.setActive (adjstate.videomode ==99
			&& adjstate.scanclass  ==1,0);
		dox_areamode.setActive (adjstate.scanclass  ==2
			&& adjstate.videomode ==99 ,0);
		dox_linemode.setActive (adjstate.scanclass  ==1
			&& adjstate.vertinput ==109 ,0);
		lst_vertinput.setActive (adjstate.scanclass  ==1,0);

		ni_exposure.setActive (adjstate.videomode ==99, 0);
		lst_expPolarity.setActive (adjstate.videomode ==99,0);
		flp_triginput.setFlip (adjstate.scanclass);
 
 		// Bring the capture and trigger cards forward when a trigger widget has just become active.
 		if (!activ0 && ni_framerate.getActive ()||
 		!activ1 && ni_linerate.getActive () ||
 		!activ2 && lst_triginput.getActive () ||
 		!activ3 && lst_horzinput.getActive () ||
 		!activ4 && dox_areamode.getActive () ||
 		!activ5 && dox_linemode.getActive () ||
 		!activ6 && ni_trigframerate.getActive () ||
 		!activ7 && ni_triglinerate.getActive () ||
 		!activ8 && ni_exposure.getActive () ||
 		!activ9 && lst_expPolarity.getActive () ||
 		!activ10 && lst_vertinput.getActive ()) {

 		// setCard can throw IllegalArgumentException. It is swallowed so the remaining widget
 		// updates and the super call still run.
 		try {
 			if (card != null && card0 != null) {
				if (isCLGrabber || isLVDSGrabber) {
					card.setCard ("Capt");
				}
				if (isCLPusher) {
					card.setCard ("Stream");
				}
 				card0.setCard ("Trig");
 			}
 		} catch (IllegalArgumentException e) { }
 	}

 	try {
 		if (card != null) {
 			card.setDisabledAndUnset (adjstate.cconfig == 33, "Clr");
 		}
 	} catch (IllegalArgumentException e) { }

 	if (flp_warnings != null) {
 		// An unsupported clconfig always shows 51, overriding the stored warnings value.
 		flp_warnings.setFlip (!clconfigSupported (adjstate.clconfig) ? 51 : warnings);
 	}

 	try {
 		if (camcard != null) {
 			flp_tips.setFlip (camcard.getCurrentCardName ().equals ("Configure"));
 		}
 	} catch (IllegalArgumentException e) { }

		// Called last, after every widget here has its final active state.
		super.setMuiDisable (s, kst);

	}

	// The configuration word of the currently selected Camera Link mode.
	int clconfig () {
		// An LVDS grabber always uses aconfig, whatever clconfig holds. An unrecognised clconfig
		// letter yields 0.
		if (isLVDSGrabber) return adjstate.aconfig;
		if (adjstate.clconfig == 'b') return adjstate.bconfig;
		if (adjstate.clconfig == 'm') return adjstate.mconfig;
		if (adjstate.clconfig == 'f') return adjstate.fconfig;
		if (adjstate.clconfig == 'e') return adjstate.econfig;
		return 0;
	}

	@Override
	void setStateConstraints (Object o) {

		// In scanclass 1, triginput 98 is not kept and is replaced by 110.
		if (adjstate.scanclass == 1 &&
				adjstate.triginput == 98) {
			adjstate.triginput = 110;
		}

		if (!isCLPusher) {
			// Matches setMuiDisable, where hoffset is inactive in this same case, so a hidden
			// offset can't keep a stale value.
			if (adjstate.dvaluse == 1 && adjstate.clconfig != 'e') {
				adjstate.hoffset = 0;
			}
		}
		if (adjstate.clconfig == 'e' && adjstate.econfig == 0x10a08) {
			adjstate.bitpack = 1;
		}


		if (!newGCLStyle) {
		// o is the widget that changed. null applies every rule regardless of source.
		if ((o == null || o == lst_cconfigs)
			&& (adjstate.cconfig==97 || adjstate.cconfig==98 || adjstate.cconfig==99)) {
			adjstate.clconfig = 'b';
		}

		if (lst_clconfig != null && (o == null || o == lst_clconfig)
			&& adjstate.clconfig != 'b'
			&& (adjstate.cconfig==97 || adjstate.cconfig==98 || adjstate.cconfig==99)) {
			adjstate.cconfig = 1;
		}
		}

		// Runs before the cconfig == 3 check below, so a value missing from the list is replaced
		// first and then checked like any other.
		if (newGCLStyle && adjstate.xconfig == 0
			&& !lst_cconfigs.hasItem (adjstate.cconfig)) {
			adjstate.cconfig = 3;
		}

		if (newGCLStyle && lst_fconfigs != null && adjstate.xconfig == 0
			&& !lst_fconfigs.hasItem (adjstate.fconfig)) {
			adjstate.fconfig = 0x10808;
		}
		if (newGCLStyle && lst_mconfigs != null && adjstate.xconfig == 0
			&& !lst_mconfigs.hasItem (adjstate.mconfig)) {
			adjstate.mconfig = 0x10804;
		}

		// When cconfig is 3, the config word must have low byte 3 with bits 8-15 equal to 8, or
		// low byte 4 with bits 8-15 equal to 10 or 12. If cconfig was just chosen from
		// lst_cconfigs, the config word is moved to an accepted pair. Otherwise cconfig falls back
		// to 1.
		if (newGCLStyle
			&& adjstate.xconfig == 0
			&& adjstate.cconfig == 3
			&& ((clconfig () & 0xff) != 3
			|| (clconfig () >> 8 & 0xff) != 8)
			&& ((clconfig () & 0xff) != 4
			|| (clconfig () >> 8 & 0xff) != 10)
			&& ((clconfig () & 0xff) != 4
			|| (clconfig () >> 8 & 0xff) != 12)) {
			if (o == lst_cconfigs) {
				if (adjstate.clconfig != 'b' && (fgCLMode (model) & 0x2) != 0) {
					if (adjstate.clconfig == 'm') {
						if ((clconfig () >> 8 & 0xff) == 10 || (clconfig () >> 8 & 0xff) == 12) {
							adjstate.mconfig = (adjstate.mconfig & ~0xff) | 3;
							adjstate.mconfig = (adjstate.mconfig & ~0xff) | 4;
						} else {
							adjstate.mconfig = 0x10a03;
							adjstate.mconfig = 0x10a04;
						}
					} else {
						adjstate.clconfig = 'm';
						adjstate.mconfig = 0x10a03;
						adjstate.mconfig = 0x10a04;
					}
				} else {
					adjstate.clconfig = 'b';
					adjstate.bconfig = 0x10803;
				}
			} else {
				adjstate.cconfig = 1;
			}
		}

		if (newGCLStyle && adjstate.clconfig == 'm' && adjstate.mconfig == 0x10c03) {
		    adjstate.mconfig = 0x10c04;
		}

		if (newGCLStyle
			&& (adjstate.cconfig == 18
			|| adjstate.cconfig == 34)
			&& (clconfig () >> 8 & 0xff) > 10) {
			if (adjstate.clconfig == 'b') {
				// Only bits 8-15 are replaced. For example, 0x10c04 becomes 0x10a04, while fconfig
				// 0x10a08 becomes 0x10808 below.
				adjstate.bconfig = (adjstate.bconfig & ~0xff00) | (10 << 8);
			}
			if (adjstate.clconfig == 'm') {
				adjstate.mconfig = (adjstate.mconfig & ~0xff00) | (10 << 8);
			}
			if (adjstate.clconfig == 'f') {
				adjstate.fconfig = (adjstate.fconfig & ~0xff00) | (8 << 8);
			}
			if (adjstate.clconfig == 'e') {
				adjstate.econfig = 0x1080a;
			}
		}

		super.setStateConstraints (o);

	}

	@Override
	void setMuiConstraints (CameraState s,Kpxvidstate kst) {

		// Set before super.setMuiConstraints so the base class sees the current step factor.
		adjstate.pixcistepfactor = fsmDivisor ();

		if (adjstate.scanclass == 2) {
			flp_framelinerate.setFlip ('a');
			flp_arealinemode.setFlip ('a');
		};
		
		if (adjstate.scanclass == 1) {
			flp_framelinerate.setFlip ('l');
			flp_arealinemode.setFlip ('l');
		};

		super.setMuiConstraints (s, kst);

	}

	@Override
	void cameraToFormatAndWidgets (CameraState s,Kpxvidstate kst) {

		super.cameraToFormatAndWidgets (s, kst);

	}

}
