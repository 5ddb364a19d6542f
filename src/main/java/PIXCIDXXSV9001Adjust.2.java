class PIXCIDXXSV9001Adjust extends XCAPCaptureAdjustPanel implements MuiInputee
    {
    //////////// variables
    ////
    final PIXCIDXXSV9001Parms keeper = PIXCIDXXSV9001Parms.keeper;
    //
    MuiListInput lst_videoMode;
    //
    MuiListInput lst_cameramodel1, lst_cameramodel2;
    //
    MuiNumInput ni_exposure;
    MuiNumInput ni_framerate;
    MuiNumInput ni_trigerate;
    MuiListInput lst_triginput;
    MuiListInput lst_strobepolarity;
    MuiListInput lst_bitpack;
    MuiDoxInput dox_trigmode;
    MuiFlip flp_framerate;
    //
    WhiteBalance9M001Panel pan_whitebalance3 = null;
    MuiListInput lst_bits;
    MuiListInput lst_smaoutSI4;
    //
    PIXCIDXXSV9001State adjstate;
    SiliconVideo9001Control pan_camctrl;
    int submodel, model;
    MuiCard card, card0;
    MuiBoxN box_trig;

    //////////// methods
    ////
    protected void setHooks() {
	// Empty branch: showAndTell runs only when option bit 0x40 is set and pan_camctrl is a
	// SiliconVideo9001Control, which also excludes null.
	if (0 == (_options & 0x40) || !(pan_camctrl instanceof SiliconVideo9001Control)) ;
	else pan_camctrl.showAndTell();
	if (pan_whitebalance3 != null) pan_whitebalance3.okToExportCameraToFormat();
	super.setHooks();
	}
    //
    public void dispose() {
	stoprun();
	if (pan_camctrl != null) {
	    // If the state is not a SiliconVideo9001State, the previously kept camera state stays.
	    try { keeper.camstate[getUnitID()] = (SiliconVideo9001State) pan_camctrl.getCameraState(); }
	    catch(ClassCastException e) {}
	    keeper.adjstate[getUnitID()] = (PIXCIDXXSV9001State) adjstate.clone();
	    //
	    if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName())) {
		keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
		}
	    if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.i2cparm[getUnitID()].getClass().getName())) {
		keeper.i2cparm[getUnitID()] = (KxclibI2CSerialControlParms) pan_camctrl.getRS232Parms();
		}
	    }
	// Disposed only after its state and parms have been copied into keeper.
	if (pan_camctrl != null) pan_camctrl.dispose();
	if (pan_whitebalance2 != null) {
	    if (submodel == 10500 || submodel == 32782) keeper.wb9tparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	    if (submodel == 10498 || submodel == 32780) keeper.wb9mparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	    if (is9P(submodel) || is9N(submodel) || is9J(submodel) || is9F(submodel)) keeper.wb9pparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	    }
	if (pan_agc != null) keeper.agcparm[getUnitID()] = (PIXCIDXXSV9001AGCParms) pan_agc.getParmsCopy();
	super.dispose();
	}
    //
    private void stoprun() {
	Thread thrd;
	// Joining the current thread would wait forever, so the thread never stops itself here.
	if ((thrd = this.thrd) != null && thrd != Thread.currentThread()) {
	    // The flag is set before the interrupt, so the worker sees it as soon as it wakes.
	    try { thrdflag = true; thrd.interrupt(); thrd.join(); }
	    catch(InterruptedException e) {}
	    this.thrd = null;
	    }
	}
    /**
     * Stops the worker even if dispose was never called.
     */
    protected void finalize() throws Throwable/*Object.finalize*/ {
	stoprun();
	super.finalize();
	}
    //
    public static int getAdjustPanelType() { return 8; }
    //
    protected void snapExsyncParameters(RefString ss, Object[] oa) { snapParameters(ss, oa, box_trig, lst_videoMode); }
    //
    void getMuiInput(Object key) {
	adjstate.smaoutSI4 = lst_smaoutSI4.getTheVar().get();
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.bitpack = lst_bitpack.getTheVar().get();
	if (lst_bits != null) adjstate.bits = lst_bits.getTheVar().get();
	if (lst_strobepolarity != null) adjstate.strobepolarity = lst_strobepolarity.getTheVar().get();
	//
	if (key == null || key == lst_cameramodel1) adjstate.cameraAndPixelFormat = lst_cameramodel1.getTheVar().get();
	if (key == null || key == lst_cameramodel2) adjstate.cameraAndPixelFormat = lst_cameramodel2.getTheVar().get();
	if (key == null || key == ni_framerate) adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	if (key == null || key == ni_trigerate) adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
	//
	super.getMuiInput(key);
	}
    void setMuiInput() {
	lst_videoMode.updateVar(((SiliconVideo9001State) camstate).videoMode);
	if (lst_bits != null) lst_bits.updateVar(adjstate.bits);
	lst_smaoutSI4.updateVar(adjstate.smaoutSI4);
	lst_cameramodel1.updateVar(adjstate.cameraAndPixelFormat);
	lst_cameramodel2.updateVar(adjstate.cameraAndPixelFormat);
	ni_exposure.updateVar(adjstate.exposure);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	if (lst_strobepolarity != null) lst_strobepolarity.updateVar(adjstate.strobepolarity);
	lst_triginput.updateVar(adjstate.triginput);
	lst_bitpack.updateVar(adjstate.bitpack);
	dox_trigmode.updateVar(adjstate.trigmode);
	super.setMuiInput();
	}
    void setMuiDisable(CameraState cs, Kpxvidstate vidstate) {
	SiliconVideo9001State scs = (SiliconVideo9001State) cs;
	//
	lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
	ni_sharpen.setActive(adjstate.cameraAndPixelFormat == 67, 0);
	lst_bayeralg.setActive(adjstate.cameraAndPixelFormat == 67, 0);
	lst_bitpack.setActive(adjstate.bits != 8, 0);
	//
	if (submodel == 32787 || submodel == 32788) {
	    lst_cameramodel1.setActive(false, 3);
	    lst_cameramodel2.setActive(false, 3);
	    }
	//
	try {
	    if (card != null) card.setDisabledAndUnset(adjstate.cameraAndPixelFormat == 67, "Clr" );
	    }
	catch(IllegalArgumentException e) {}
	//
	try {
	    if ((is9P(submodel) || is9N(submodel) || is9J(submodel) || is9F(submodel)) && card != null)
		card.setDisabledAndUnset(adjstate.cameraAndPixelFormat == 1, "Balance" );
	    }
	catch(IllegalArgumentException e) {}
	//
	// remember what was active, to bring the trigger card forward when something becomes active
	boolean ntrig = dox_trigmode.getActive();
	boolean nin = lst_triginput.getActive();
	boolean nexp = ni_exposure.getActive();
	boolean nframe = ni_framerate.getActive();
	boolean ntrate = ni_trigerate.getActive();
	//
	if (is9P(submodel) || is9N(submodel) || is9J(submodel) || is9F(submodel)) {
	    ni_exposure.setActive(false, 0);
	    dox_trigmode.setActive(scs.videoMode != 99, 0);
	    lst_triginput.setActive(scs.videoMode != 99, 0);
	    ni_framerate.setActive(
		scs.videoMode != 99 &&
		adjstate.triginput == 110 &&
		adjstate.trigmode == 99, 0);
	    ni_trigerate.setActive(
		(scs.videoMode == 115 || scs.videoMode == 17 || scs.videoMode == 20 || scs.videoMode == 5) &&
		adjstate.trigmode == 115 && 
		(adjstate.triginput == 43 || adjstate.triginput == 45), 0);
	    flp_framerate.setFlip(
		((scs.videoMode == 115 || scs.videoMode == 17 || scs.videoMode == 20 || scs.videoMode == 5) &&
		adjstate.trigmode == 115) ||
		adjstate.triginput == 43 || adjstate.triginput == 45 ?
		    116 : 102
		);
	    }
	else {
	    ni_exposure.setActive(scs.videoMode == 17, 0);
	    dox_trigmode.setActive(
		scs.videoMode == 115 || scs.videoMode == 1, 0);
	    lst_triginput.setActive(
		scs.videoMode == 115 || scs.videoMode == 1 ||
		scs.videoMode == 17, 0);
	    ni_framerate.setActive(
		(scs.videoMode == 115 || scs.videoMode == 1 ||
		scs.videoMode == 17) &&
		adjstate.triginput == 110 &&
		adjstate.trigmode == 99, 0);
	    ni_trigerate.setActive(
		(scs.videoMode == 115 || scs.videoMode == 1 ||
		scs.videoMode == 17) &&
		adjstate.trigmode == 115 && 
		(adjstate.triginput == 43 || adjstate.triginput == 45), 0);
	    flp_framerate.setFlip(
		((scs.videoMode == 115 || scs.videoMode == 1 ||
		scs.videoMode == 17) &&
		adjstate.trigmode == 115) ||
		adjstate.triginput == 43 || adjstate.triginput == 45 ?
		    116 : 102
		);
	    }
	//
	if (lst_strobepolarity != null) lst_strobepolarity.setActive(scs.videoMode != 99 && scs.strobeMode != 0 && pan_camctrl.isChannelOpenOrOffline(), 0);
	if (!ntrig && dox_trigmode.getActive() ||
	    !nin && lst_triginput.getActive() ||
	    !nexp && ni_exposure.getActive() ||
	    !nframe && ni_framerate.getActive() ||
	    !ntrate && ni_trigerate.getActive()) {
	    try { if (card != null && card0 != null) { card.setCard("Capt"); card0.setCard("Trig"); } }
	    catch(IllegalArgumentException e) {}
	    }
	//
	if (pan_agc != null) pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());
	super.setMuiDisable(cs, vidstate);
	}
    void setMuiConstraints(CameraState cs, Kpxvidstate v) {
	SiliconVideo9001State scs = (SiliconVideo9001State) cs;
	ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(.005, adjstate.maxframerate	));
	ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(.005, adjstate.maxframerate ));
	// Clamps framerate into [.005, maxframerate]. For example, with max 30, 0 becomes .005 and 50
	// becomes 30.
	adjstate.framerate = Math.min(adjstate.maxframerate, Math.max(.005, adjstate.framerate));
	super.setMuiConstraints(cs, v);
	}
    void formatToCameraAndWidgets(CameraState cs, Kpxvidstate v) {
	SiliconVideo9001State scs = (SiliconVideo9001State) cs;
	//
	if (isSI(submodel)) {
	    int n, d;	
	    // Reopen the camera only if the stored pixel clock differs from scs.pixelClkFreq as
	    // n/1000, in either the "is" or the "as" format. For example, 48.25 is held as 48250/1000.
	    if (	v.vidformat.is.pixelclkfreq[0] != (n = IntX.round(scs.pixelClkFreq * 1e3)) ||
			v.vidformat.is.pixelclkfreq[1] != (d = 1000) ||
			v.vidformat.as.pixelclkfreq[0] != n ||
			v.vidformat.as.pixelclkfreq[1] != d ) {
		// pixel clock changed: stop live video and reopen the camera
		if (imagevorker != null) {
		    ImageVorkerVideoControl pan;
		    if ((pan = imagevorker.getVideoControl()) != null) { pan.saveVideoState(); pan.goAbortLive(false); }
		    }
		// The counter marks a reinit as pending. videoConfig reopens the camera again after the
		// format is applied and then resets the counter to 0.
		adjstate.camReInit++;
		pan_camctrl.closeCameraState(true);		
		pan_camctrl.openCameraState(true);
		}
	    }
	//
	if (model == 34 || model == 67 || model == 36 )
	    adjstate.smaoutSI4 = (int) (v.xcdxxformat.MSSMUBhi & 0x7);
	//
	if (v.vidformat.fgcamdope[0] != 0 && lst_videoMode.hasItem(v.vidformat.fgcamdope[0])) scs.videoMode = v.vidformat.fgcamdope[0];
	else scs.videoMode = v.vidformat.fgcamdope[0] = 99;
	if (isSI(submodel) &&	v.vidformat.as.pixelclkfreq[0] != 0 && v.vidformat.as.pixelclkfreq[1] != 0)
	    scs.pixelClkFreq = v.vidformat.as.pixelclkfreq[0]/(double)v.vidformat.as.pixelclkfreq[1];
	if (v.vidformat.pixelwidth[1] == 1 && v.vidformat.pixelheight[1] == 1) {
	    // Packs width in the high byte and height in the low byte. For example, 2 by 1 gives
	    // 0x0201. Only the height is masked to 8 bits.
	    scs.subsample = (v.vidformat.pixelwidth[0]<<8) | (v.vidformat.pixelheight[0] & 0xFF); scs.subscale = 1;
	    }
	if (v.vidformat.pixelwidth[1] == 16 && v.vidformat.pixelheight[1] == 16) {
	    // A denominator of 16 means a fractional scale in sixteenths. For example, 24/16 gives
	    // subscale 1.5 with subsample 1x1.
	    scs.subscale = v.vidformat.pixelwidth[0]/16d; scs.subsample = 0x0101;
	    }
	// For example, yviddim[1] = 480 with subsample 0x0201 and subscale 1 gives height 480, while
	// the width is doubled.
	scs.aoiHeight = (int) (v.vidformat.yviddim[1]*(scs.subsample&0xFF)*scs.subscale);
	scs.aoiWidth = (int) (v.vidformat.xviddim[1]*(scs.subsample>>8)*scs.subscale);
	//
	adjstate.bits = v.vidformat.dat.pixbits[0][0][1];
	if (v.vidformat.dat.pixbits[0][0][1] > 8) {
	    // When there are 8 bits or fewer, bitpack keeps its old value; the bitpack input is then
	    // inactive anyway.
	    if (v.vidformat.dat.pixmems[0] == 4101 || v.vidformat.dat.pixmems[0] == 4099) adjstate.bitpack = 1;
	    else adjstate.bitpack = 0;
	    }
	// Bit 0 selects the high byte, 0x4C00 or 0x5200, and bit 1 selects the low byte, 66 or 84.
	if (is9P(submodel)) scs.scanDirection =
	    ((v.vidimage.bp.arg[1] & 0x1) != 1 ? 0x4C00 : 0x5200) | ((v.vidimage.bp.arg[1] & 0x2) != 0 ? 66 : 84) ;
	else if (is9N(submodel)) scs.scanDirection =
	    ((v.vidimage.bp.arg[1] & 0x1) != 1 ? 0x4C00 : 0x5200) | ((v.vidimage.bp.arg[1] & 0x2) != 0 ? 66 : 84) ;
	else if (is9J(submodel)) {
        if (isCL(submodel)) scs.scanDirection =
		((v.vidimage.bp.arg[1] & 0x1) != 1 ? 0x4C00 : 0x5200) | ((v.vidimage.bp.arg[1] & 0x2) != 0 ? 66 : 84) ;
        else scs.scanDirection =
		((v.vidimage.bp.arg[1] & 0x1) == 0 ? 0x4C00 : 0x5200) | ((v.vidimage.bp.arg[1] & 0x2) != 0 ? 66 : 84) ;
        }
	else if (is9F(submodel)) scs.scanDirection =
		((v.vidimage.bp.arg[1] & 0x1) == 0 ? 0x4C00 : 0x5200) | ((v.vidimage.bp.arg[1] & 0x2) != 0 ? 66 : 84) ;
	else scs.scanDirection = 0x5200 | (v.vidimage.bp.arg[1] == 0 ? 84 : 66);
	//
	if (is9P(submodel) || is9N(submodel) || is9J(submodel) || is9F(submodel)) {
	    // By now fgcamdope[0] is either a listed nonzero mode or 99, so this matches the value set
	    // above.
	    scs.videoMode = v.vidformat.fgcamdope[0];
	    }
	else {
	    // PRINC bits 2-3 map to all four modes; no default is needed.
	    switch(v.xcdxxformat.PRINC & 0xC) {
		case 0:  scs.videoMode = 99; break;
		case 4:  scs.videoMode = 115; break;
		case 8:  scs.videoMode = 1; break;
		case 12: scs.videoMode = 17; break;
		}
	    }
	if (submodel == 10497 || submodel == 10498 || submodel == 32779 || submodel == 32780 || is9T(submodel))
	    switch(v.xcdxxformat.PRINC & 0x20) {
		case 0:    adjstate.strobepolarity = 112; break;
		case 0x20: adjstate.strobepolarity = 110; break;
		}
	if ((v.xcdxxformat.EXSYNC & 0x40) == 0x40) {
	    switch(v.xcdxxformat.PRINC & 0x10) {
		case 0:    adjstate.triginput = 43; break;
		case 0x10: adjstate.triginput = 45; break;
		}
	    adjstate.trigmode = 23;
	    }
	else {
	    // Masking with 0x13 can only give 0-3 or 16-19, and every one of these values is handled.
	    switch(v.xcdxxformat.PRINC & 0x13) {
		case 0: case 16:  adjstate.triginput = 98; adjstate.trigmode = 115; break;
		case 1: case 3:   adjstate.triginput = 43; adjstate.trigmode = 115; break;
		case 2: case 18:  adjstate.triginput = 110; adjstate.trigmode = 99; break;
		case 17: case 19: adjstate.triginput = 45; adjstate.trigmode = 115; break;
		}
	    }
	// exposure and frame rate from the exsync and prin counts
	double t;
	if ((t = refClockFreq(scs, submodel)) != 0) {
	    // This is seconds per count, not a frequency. For example, with t = 50: 2/50e6 = 40 ns.
	    // Exsync 25000 and prin 25000 with veeder 0 give 1 ms + 1 ms, so exposure is 1.0 and
	    // framerate is 500.
	    double trigfreq = 2/(t*1e6);
	    if (fpgaCL2E1Series(model)) trigfreq = 1024/(t*1e6);
	    int exsyncm = v.xcdxxformat.exsync & 0xFFFF;
	    int prinm = v.xcdxxformat.prin & 0xFFFF;
	    // PRINC bits 7-9 give 0..7, which scales both counts by 1 to 128.
	    int veeder = (v.xcdxxformat.PRINC & 0x380) >> 7;
	    double vexp = exsyncm*trigfreq*Math.pow(2,veeder);
	    double vfrm = prinm*trigfreq*Math.pow(2,veeder);
	    // If both counts are zero, the previous framerate is kept rather than dividing by zero.
	    if (vexp+vfrm != 0) adjstate.framerate = 1/(vexp+vfrm);
	    adjstate.exposure = vexp*1000;
	    }
	// Balance is kept in thousandths. For example, target 1500 over reference 1000 gives 1500; a
	// zero reference gives 1000.
	if (is9P(submodel) && adjstate.cameraAndPixelFormat == 1 &&
          (v.vidimage.wb.mode & 0xFF) == 34)
	    for (int i = 0; i < 4; i++) adjstate.balance[i] =
		v.vidimage.wb.brightreference[0][i] != 0 ? IntX.round(1000*(double) v.vidimage.wb.brighttarget[0][i]/v.vidimage.wb.brightreference[0][i]) : 1000;
	//
	super.formatToCameraAndWidgets(cs, v);
	}
    ////////////
    ///
    protected void videoConfig(ImageObj imgobj) {
	SiliconVideo9001State scs = (SiliconVideo9001State) camstate;
	//
	super.videoConfig(imgobj);
	// The reinit flag is cleared even when the channel is closed, so no reopen is left pending.
	if (adjstate.camReInit != 0) {
	    if (pan_camctrl.isChannelOpen()) {
		pan_camctrl.closeCameraState(true);
		pan_camctrl.openCameraState(true);
		}
	    adjstate.camReInit = 0;
	}
	}
    } // class
