import java.util.Observer;

class PIXCIDXXWhiteBalance2Panel extends MuiPanel
	implements MuiInputee, ImageVatcher, Observer, Runnable
{
	protected CameraControlPanel		camctrl;
	protected Kpxlib					pxlib;
	protected VideoImageObj				imageobj;
	protected ImageVorkerVideo			imagevorker;
	protected int						options;

	protected MuiNumInput[] ni_wbblackabsvalue;
	protected MuiNumInput[] ni_wbblackrelvalue;

	protected MuiNumInput[] ni_liblackabsvalue;
	protected MuiNumInput[] ni_liblackrelvalue;

	protected MuiNumInput[]	ni_wbwhitevalue;
	protected MuiNumInput[]	ni_wbwhitetarget;

	protected MuiNumInput[]	ni_wbblackabstarget;
	protected MuiNumInput[]	ni_wbblackreltarget;

	protected MuiListInput	lst_wbblacktarget;
	protected MuiListInput	lst_wbwhitetarget;

	protected MuiNumInput	ni_gamma;
	protected MuiNumInput	ni_saturation;
	protected MuiNumInput	ni_brightness;

	protected MuiListInput  lst_wbmode;

	protected MuiButton		btn_blackbal;
	protected MuiButton		btn_whitebal;
	protected MuiButton		btn_colorbal;
	protected MuiButton     btn_autoaoi;

	protected MuiListInput lst_aoisample;
	protected MuiListInput lst_hysteresis;
	protected MuiNumInput  ni_updatetime;
	protected MuiNumInput  ni_updatefield;
	protected MuiOnBtnInput on_auto;

	protected MuiOnInput     on_useCS, on_useWB, on_useNO;
	protected MuiListInput lst_bayeralg;
	protected MuiNumInput [][] ni_intoRGB;
	protected MuiNumInput [][] ni_fromRGB;

	protected MuiFlip       flp_btn;
	protected MuiFlip       flp_body;
	protected MuiButton     btn_autoadvanced;
	protected MuiButton     btn_custadvanced;
	protected MuiButton     btn_xxxxstandard;
	protected MuiButton     btn_introOk;

	protected ColorBalance  dlg_colorbalance;
	protected boolean       simplestyle;

	protected PIXCIDXXWhiteBalanceParms	parms;

	/**
	 *	write MuiInput to parameter object.
	 */
	protected void getMuiInput(Object itemPlug) {

		// The inputs are indexed [row][column] with 3 rows and 4 columns. They go to offset 1 in
		// the parameter matrices, so row 0 and column 0 are never written here.
		for  (int  i=0;  i<4;  i++) {
			for  (int  j=0;  j<3;  j++) {
				if  (ni_intoRGB != null && ni_intoRGB[j][i] != null)
					parms.theWbc.csintorgb[1+j][1+i] = ((RefDbl)ni_intoRGB[j][i].getTheVar()).get();
				if  (ni_fromRGB != null && ni_fromRGB[j][i] != null)
					parms.theWbc.csfromrgb[1+j][1+i] = ((RefDbl)ni_fromRGB[j][i].getTheVar()).get();
			}
		}


		// The other per-channel input arrays are read with this same index, so they must be at
		// least as long as this one.
		for  (int  i=0;  i<ni_wbblackabsvalue.length;  i++) {

			if  (ni_wbblackabsvalue[i] != null  &&  ni_wbblackrelvalue[i] != null) {

				// A negative stored value marks a relative setting and a value of zero or more
				// marks an absolute one. The old sign picks which input is read, so this keeps the
				// encoding. A relative value is stored as -1-round(65536*rel); for example, 0.25
				// becomes -16385.
				if  (parms.theWbc.vidimage.wb.darkreference[0][i] >= 0)
					parms.theWbc.vidimage.wb.darkreference[0][i] =
							((RefInt)ni_wbblackabsvalue[i].getTheVar()).get();
				else
					parms.theWbc.vidimage.wb.darkreference[0][i] =
							-1-IntX.round(65536.0*((RefDbl)ni_wbblackrelvalue[i].getTheVar()).get());
			}

			if  (ni_wbblackabstarget[i] != null  &&  ni_wbblackreltarget[i] != null) {

				// The dark target uses the same sign encoding as the dark reference above.
				if  (parms.theWbc.vidimage.wb.darktarget[0][i] >= 0)
					parms.theWbc.vidimage.wb.darktarget[0][i] =
						((RefInt)ni_wbblackabstarget[i].getTheVar()).get();
				else
					parms.theWbc.vidimage.wb.darktarget[0][i] =
							-1-IntX.round(65536.0*((RefDbl)ni_wbblackreltarget[i].getTheVar()).get());
			}

			if  (ni_wbwhitevalue[i] != null) {
				parms.theWbc.vidimage.wb.brightreference[0][i] =
						 	((RefInt)ni_wbwhitevalue[i].getTheVar()).get();
			}
			if  (ni_wbwhitetarget[i] != null) {
				parms.theWbc.vidimage.wb.brighttarget[0][i] = 
						 	((RefInt)ni_wbwhitetarget[i].getTheVar()).get();
			}
		}


			for  (int  i=0;  i<ni_liblackabsvalue.length;  i++) {

				if  (ni_liblackabsvalue[i] != null  &&  ni_liblackrelvalue[i] != null) {

					// The noise black level uses the same sign encoding: negative means relative,
					// and zero or more means absolute.
					if  (parms.theWbc.vidimage.no.black[0][i] >= 0)
						parms.theWbc.vidimage.no.black[0][i] =
								((RefInt)ni_liblackabsvalue[i].getTheVar()).get();
					else
						parms.theWbc.vidimage.no.black[0][i] =
								-1-IntX.round(65536.0*((RefDbl)ni_liblackrelvalue[i].getTheVar()).get());
				}

			}

		// These inputs and on_auto and lst_wbmode have no null check, so they must always exist.
		parms.theWbc.saturation = ((RefInt)ni_saturation.getTheVar()).get();
		parms.theWbc.brightness = ((RefInt)ni_brightness.getTheVar()).get();
		parms.theWbc.vidimage.wb.gamma[0][0] = ((RefInt)ni_gamma.getTheVar()).get();

		parms.theWbc.auto                  = on_auto.getTheVar().get();
		parms.wbmode                       = lst_wbmode.getTheVar().get();

	    if   (lst_wbblacktarget != null) 
	        parms.blacktargetmode = lst_wbblacktarget.getTheVar().get();

	    if   (lst_wbwhitetarget != null) 
	        parms.brighttargetmode = lst_wbwhitetarget.getTheVar().get();

		if  (on_useCS        != null)
			parms.theWbc.vidimage.cs.mode    = on_useCS.getTheVar().get();

		if  (on_useWB        != null)
			parms.theWbc.vidimage.wb.mode  = on_useWB.getTheVar().get();

		if  (on_useNO        != null)
			parms.theWbc.vidimage.no.mode     = on_useNO.getTheVar().get();

		if  (lst_bayeralg    != null)
			parms.theWbc.vidimage.bp.arg[0]= lst_bayeralg.getTheVar().get();

		if   (lst_aoisample  != null)
				parms.aoisample = lst_aoisample.getTheVar().get();
		if   (lst_hysteresis != null)
				parms.hysteresis = lst_hysteresis.getTheVar().get();
		if  (ni_updatetime   != null)
			parms.updateperiod = ((RefDbl)ni_updatetime.getTheVar()).get();
		if  (ni_updatefield  != null)
			parms.updatefields = ((RefInt)ni_updatefield.getTheVar()).get();

			// muiAction sets dlg_colorbalance to null under the same lock, so the check and the
			// call see the same dialog.
			synchronized (this) {
				if  (dlg_colorbalance != null)
					dlg_colorbalance.setMuiInput();
			}
	}

	/**
	 *	load parameter object with WBC.
	 */
	private synchronized void loadMode(int mode) {

		// Mode numbers: 0 means reset, 1..n picks the 1-based custom entry, and any other value is
		// a predefined mode offset by 10000. For example, 10002 is predefined index 2.
		if  (mode == 0) {
			parms.theWbc = parms.new WBC();					// reset mode
		}
		else if  (mode >  0  &&  mode <= parms.wbclist.size()) {
			parms.theWbc = (PIXCIDXXWhiteBalanceParms.WBC) parms.wbclist.elementAt(mode - 1);
		}	else {
			PIXCIDXXWhiteBalanceParms.WBC wbc = parms.new WBC();                        // predef modes
			enumModeParms(mode-10000, wbc);
			wbc.camstate = enumModeCamera(mode-10000);
			// csfromrgb is derived from csintorgb and must be set before wbcToVidimage uses both.
			invertCsintorgb (wbc.csintorgb, wbc.csfromrgb);
			wbcToVidimage(wbc, wbc.vidimage, lst_bayeralg != null);
			parms.theWbc = wbc;
		}
	}


	/**
	 *	find a predefined or custom mode matching the video image and camera state;
	 *	returns the mode, or -1 if none matches.
	 */
	private synchronized int findMatchingMode(Kpxvidimage kpxvidimage, CameraState camstate) {

		// Predefined modes are tried before custom modes, so a predefined mode wins when both
		// match.
		for  (int  i=0;  enumModeName(i) != null;  i++) {         // try to compare with
			PIXCIDXXWhiteBalanceParms.WBC wbc1 = parms.new WBC();                        // predef modes
			enumModeParms(i, wbc1);
			invertCsintorgb (wbc1.csintorgb, wbc1.csfromrgb);
			wbc1.camstate = enumModeCamera(i);
			wbcToVidimage(wbc1, wbc1.vidimage, lst_bayeralg != null);
			ErrLog.postTraceRD(this, "comparing: "+enumModeName(i));

			if   (!compareVidimage(kpxvidimage,  wbc1.vidimage, 
						lst_bayeralg != null, (options&0x1000) != 0))
			{
				ErrLog.postTraceRD(this, "!compare vidimage");
				continue;
			}
			if   (wbc1.camstate != null  &&  !compareCameraMode(camctrl, camstate, wbc1.camstate)) {
				ErrLog.postTraceRD(this, "!compare camstate");
				continue;
			}

			ErrLog.postTraceRD(this, "compared!: "+enumModeName(i));
			return 10000 + i;
		}

		for  (int  i=0;  i<parms.wbclist.size();  i++) {

			PIXCIDXXWhiteBalanceParms.WBC wbc1 = (PIXCIDXXWhiteBalanceParms.WBC) parms.wbclist.elementAt(i);
			// This rebuilds the stored custom entry's vidimage in place before comparing.
			wbcToVidimage(wbc1, wbc1.vidimage, lst_bayeralg != null);
			ErrLog.postTraceRD(this, "comparing: "+"Custom "+i);

			if   (!compareVidimage(kpxvidimage,  wbc1.vidimage, 
						lst_bayeralg != null, (options&0x1000) != 0)) 
			{
				ErrLog.postTraceRD(this, "!compare vidimage");
				continue;
			}
			// Unlike predefined modes, a custom mode's camera state is compared even when it is
			// null.
			if   (!compareCameraMode(camctrl, camstate, wbc1.camstate)) {
				ErrLog.postTraceRD(this, "!compare camstate");
				continue;
			}

				// Custom modes are returned 1-based, matching loadMode.
				return 1+i;
		}
		return -1;
	}

	/**
	 *	search the predefined modes for one matching the video image
	 *	and camera state.
	 *	RET the matching mode, or -1 if none matches.
	 */
	private synchronized int findPredefMatchingMode(Kpxvidimage kpxvidimage, CameraState camstate,
																							boolean saveGamma, boolean fullMatch)
	{
		int  i, j, k;

		ErrLog.postTraceRD(this, "findPredefMatchingMode");

		for  (i=0;  enumModeName(i) != null;  i++) {                // try to compare with
			PIXCIDXXWhiteBalanceParms.WBC wbc1 = parms.new WBC();                        // predef modes
			enumModeParms(i, wbc1);
			ErrLog.postTraceRD(this, "comparing: "+enumModeName(i)+
						" "+saveGamma+
						" "+fullMatch);

			wbc1.camstate = enumModeCamera(i);

			// The current gamma is copied into the candidate so that gamma alone never prevents a
			// match. The current gamma arrays must be at least as large as the candidate's.
			if   (saveGamma) {
				for  (j=0;  j<wbc1.vidimage.wb.gamma.length;  j++) {
					for  (k=0;  k<wbc1.vidimage.wb.gamma[j].length;  k++) {
						wbc1.vidimage.wb.gamma[j][k] =
										kpxvidimage.wb.gamma[j][k];
					}
				}
			}

			// The camera state is checked before the candidate's vidimage is built.
			if   (wbc1.camstate != null  &&  !compareCameraMode(camctrl, camstate, wbc1.camstate)) {
				ErrLog.postTraceRD(this, "!compare camstate");
				continue;
			}

			if   (fullMatch) {

				// Saturation and brightness are taken from the live colour space only when both
				// are nonzero. This is skipped when the candidate has colour space off and option
				// 0x1000 is set.
				if   (wbc1.vidimage.cs.mode == 0  &&  (options&0x1000) != 0
							||  kpxvidimage.cs.arg[3] == 0
							||  kpxvidimage.cs.arg[2] == 0) ;
				else {
					// The sign bit is masked off and the value divided by 10; for example, 1000
					// gives 100.
					wbc1.saturation = (kpxvidimage.cs.arg[3] & 0x7FFFFFFF) / 10;
					wbc1.brightness = (kpxvidimage.cs.arg[2] & 0x7FFFFFFF) / 10;
					setCsintorgbFromWBC(wbc1);
				}

				invertCsintorgb (wbc1.csintorgb, wbc1.csfromrgb);
				wbcToVidimage(wbc1, wbc1.vidimage, lst_bayeralg != null);

				if   (!compareVidimage(kpxvidimage,  wbc1.vidimage, 
										lst_bayeralg != null, (options&0x1000) != 0))
				{
					ErrLog.postTraceRD(this, "!compare vidimage");
					continue;
				}
			} else {

				invertCsintorgb (wbc1.csintorgb, wbc1.csfromrgb);
				wbcToVidimage(wbc1, wbc1.vidimage, lst_bayeralg != null);
				ErrLog.postTraceRD(this, "comparing: "+enumModeName(i));

				if   (!compareVidimage(kpxvidimage,  wbc1.vidimage, 
								lst_bayeralg != null, (options&0x1000) != 0))
				{
					ErrLog.postTraceRD(this, "!compare vidimage");
					continue;
				}
			}
			ErrLog.postTraceRD(this, "matched! "+enumModeName(i));
			return 10000 + i;
		}
		ErrLog.postTraceRD(this, "findPredefMatchingMode: none found");
		return -1;
	}

	/**
	 *	start a quick white balance on the current image.
	 */
	protected void muiActionQuickWhiteBalance(String scriptLabel0) {
		if   (imageobj != null) {
			new QuickBalance(this, 'w', scriptLabel0);
		}
	}
	
	/**
	 * Handle actions from the panel's buttons, dialogs and inputs.
	 */
	@Override
	public void muiAction(Object itemPlug, Object reaction, Object reply) {

		// The view-switching buttons return early, without reading inputs or saving parms.
		if   (itemPlug.equals(btn_custadvanced)) {
			buildCustomAdvanced();
			flp_body.setFlip("y");
			flp_btn.setFlip("xs");
			setMuiDisable();
			return;
		}
		if   (itemPlug.equals(btn_autoadvanced)) {
			buildCustomAuto();
			flp_body.setFlip("a");
			flp_btn.setFlip("xs");
			setMuiDisable();
			return;
		}
		if   (itemPlug.equals(btn_xxxxstandard) || itemPlug.equals(btn_introOk)) {
			flp_body.setFlip("n");
			flp_btn.setFlip((parms.theWbc.auto != 0) ? "aa" : "ca");
			setMuiDisable();
			return;
		}
		if   (itemPlug instanceof ImageAOIPickDialog && reaction instanceof ImageAOI1) {
			synchronized (this) {
				Jpxywindow v = ((ImageAOI1) reaction).wind;
				// The picked window is stored as the area used by automatic balancing.
				parms.calibauto.origin.xd = v.nwx;
				parms.calibauto.origin.yd = v.nwy;
				parms.calibauto.width     = v.xdim();
				parms.calibauto.height    = v.ydim();
			}
		}
		else if   (itemPlug instanceof MuiDialog) {
			synchronized (this) {
				if   (itemPlug.equals(dlg_colorbalance)) {
					// A closed colour balance dialog is dropped, so the next click creates a new
					// one.
					dlg_colorbalance = null;
				}
			}
		}
		else if   (itemPlug.equals(btn_blackbal)) {
			if   (imageobj != null) {
				new QuickBalance(this, 'b', btn_blackbal.getLabel());
			}
		}
		else if   (itemPlug.equals(btn_whitebal)) {
			muiActionQuickWhiteBalance(btn_whitebal.getLabel());
		}
		else if   (itemPlug.equals(btn_colorbal)) {
			synchronized (this) {
				if   (dlg_colorbalance == null)
					dlg_colorbalance=new ColorBalance(
								MuiDialog.parentMuiFrameOf(this), 
								this, 
								new Frase(btn_colorbal.getLabel()),
								btn_colorbal.getScriptLabel0());
				else
					dlg_colorbalance.setVisible(true);
			}
		}
		else if   (itemPlug.equals(btn_autoaoi)) {
			if   (imagevorker != null) {
				if   (MuiWindowX.parentMuiWindowOf(this) instanceof MuiDialog)
				{
					new ImageAOIPickDialog (this, 
								(MuiDialog) MuiWindowX.parentMuiWindowOf(this),
								imagevorker,
								new ImageAOI1(imageobj, 8196,
											new ColorSpace(67),
											parms.calibauto.getWindowWithin(imageobj.getImdim())
								),
								36);
				} else {
					new ImageAOIPickDialog (this, 
								(MuiFrame) MuiWindowX.parentMuiWindowOf(this),
								imagevorker,
								new ImageAOI1(imageobj, 8196,
											new ColorSpace(67),
											parms.calibauto.getWindowWithin(imageobj.getImdim())
								),
								36);
				}
			}
		}
		else {
			// The inputs are read into parms first, then applied to the library, shown back in the
			// panel and saved with setKeeper.
			getMuiInput(itemPlug);

			if   (muiAction1(itemPlug, reaction) && imageobj != null) {
				setXCLIB(parms.theWbc);
				imageobj.notifyImageObjUpdate(new ImageObjEvent(2, 
															 0, imageobj.getImdim3().sez-1));
			}

			if   (simplestyle)
				updateAsMatchingMode(true);

			setMuiInput();
			setMuiDisable();

			PIXCIDXXWhiteBalanceParms.setKeeper(parms);
		}
	}
	/**
	 * Select the predefined mode matching the current video state,
	 * or take the current video state as a custom mode.
	 * 
	 * @param onlyIfKnown	do nothing unless a predefined mode is selected
	 */
	protected void updateAsMatchingMode(boolean onlyIfKnown) {
		JavaX.println("updateAsMatchingMode: parms.wbmode = "+parms.wbmode);
		// A wbmode below 10000 means reset or custom, which onlyIfKnown leaves alone.
		if   (parms.wbmode < 10000 && onlyIfKnown) {
			return;
		}

		if  (imageobj == null)
			return;

		try {
			CameraState camstate;
			Kpxvidstate kpxvidstate = new Kpxvidstate();
			pxlib.getState(0, 31232+imageobj.getDefineState(), kpxvidstate);

			if  (camctrl == null)
				camstate = null;
			else
				camstate = camctrl.getCameraState();

			int newMode = findPredefMatchingMode(kpxvidstate.vidimage, camstate, true, true);
			JavaX.println("updateAsMatchingMode: findPredefMatchingMoode="+newMode);

			// findPredefMatchingMode returns -1 or at least 10000, so a positive value is a
			// predefined match.
			if   (newMode > 0) {
				if   (parms.wbmode != newMode) {

					parms.wbmode = newMode;
					// This applies the newly selected mode as if it were picked from the mode
					// list.
					muiAction1(lst_wbmode, null);
					setMuiInput();
					setMuiDisable();
				}

				return;
			}

			// The current state matches no predefined mode while a predefined mode is selected, so
			// the state is captured as a new custom mode.
			if   (newMode == -1  &&  parms.wbmode >= 10000) {

				PIXCIDXXWhiteBalanceParms.WBC wbc = parms.new WBC();
				wbc.vidimage = kpxvidstate.vidimage;
				wbc.camstate = camstate;
				vidimageToWbc(wbc.vidimage, wbc, lst_bayeralg != null);

				// A zero gamma with white balance off is normalized by clearWBGamma before
				// storing.
				if  (wbc.vidimage.wb.mode == 0  &&  wbc.vidimage.wb.gamma[0][0] == 0)
					clearWBGamma(wbc.vidimage);

				// With colour space off and option 0x1000 clear, identity matrices are stored so
				// they agree with the unused colour space.
				if  (wbc.vidimage.cs.mode == 0  &&  (options&0x1000) == 0) {
					setIdentity(wbc.ccintorgb);
					setIdentity(wbc.csintorgb);
				}

				synchronized (this) {

					// Demo mode, lite mode and simplestyle keep only one custom mode, so all
					// earlier ones are removed.
					if  (XxapIpr.isDemoMode(false)  ||  XxapIpr.isLiteMode(false)  ||  simplestyle) {	// keep a single custom mode
						while (parms.wbclist.size() >= 1) 
							parms.wbclist.removeElementAt(parms.wbclist.size()-1);
					} 

					// Element 0 is the new custom id and element 1 is the insert position; wbmode
					// is that position plus 1 because custom modes are 1-based.
					int [] presep = nextCustomId();
					wbc.customid = presep[0];
					parms.wbclist.insertElementAt(wbc, presep[1]);
					parms.wbmode = presep[1]+1;
					buildModeList();
				}

				setMuiInput();

				muiAction1(lst_wbmode, null);
				return;
			}

			// A custom mode is already selected, so the current state is written into it in place.
			synchronized (this) {
				parms.theWbc.vidimage = kpxvidstate.vidimage;
				parms.theWbc.camstate = camstate;
				vidimageToWbc(parms.theWbc.vidimage, parms.theWbc, lst_bayeralg != null);

				if   (parms.theWbc.vidimage.wb.mode == 0
							&&   parms.theWbc.vidimage.wb.gamma[0][0] == 0) 
				{
					clearWBGamma(parms.theWbc.vidimage);
				}

				if   (parms.theWbc.vidimage.cs.mode == 0
							&&   (options&0x1000) == 0) 
				{
					setIdentity(parms.theWbc.ccintorgb);
					setIdentity(parms.theWbc.csintorgb);
				}
			}
			setMuiInput();
			setMuiDisable();

		}
		catch (JpxerrnoException e) {
			// Any JpxerrnoException ends the update silently, and changes made before it stay.
			return;
		}
	}

}
