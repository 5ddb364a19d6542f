import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

// Overlying class to capture software and camera parameters.
class PIXCIDXXBaslerL801KAdjust
	extends XCAPCaptureAdjustPanel implements MuiInputee { // class PIXCIDXXBaslerL801KAdjust

    //////
    //
    // CLASS DATA MEMBERS
    //
    //////

    // Retrieve the holding place for previous camera state, etc.
    final PIXCIDXXBaslerL801KParms keeper = 
			PIXCIDXXBaslerL801KParms.keeper;

    MuiListInput   lst_expMode; // Exposure mode
    MuiNumInput    ni_linerate; // Line rate
    MuiNumInput    ni_exposure; // Exposure time
    MuiNumInput    ni_ydim; // Lines per image
    MuiListInput   lst_triginput; // H trigger
    MuiListInput   lst_vertinput; // Vertical input

    int submodel; // camera model that frame grabber supports

    // Special prm(B)eters.
    PIXCIDXXBaslerL801KState adjstate = null;

    // Camera control panel.
    BaslerL801KControl pan_camctrl;

    // cards.
    MuiCard card;
    MuiCard card0;
    MuiBoxN box_trig;


    //////
    //
    // CONSTRUCTORS
    //
    //////

    // Construct class and related objects.
    public PIXCIDXXBaslerL801KAdjust (
	    MuiFrame mf, Kpxlib p, VideoImageObj io, ImageVorkerVideo iv,
	    int _options, int submodel, String name) {

	super (mf, p, io, iv, true/*allowVideo*/, _options);
	this.submodel = submodel;

	// Set metacamera, adjustment state and camera link params
	// to previous values or defaults.
	if ((_options & 1) != 0 ||
		keeper.camstate[getUnitID()] == null)
	    keeper.camstate[getUnitID()] = new BaslerL801KState();
	// Bit 1 of _options discards saved state and starts from defaults. Otherwise the panel edits a
	// clone() of the kept state, which is written back in dispose.
	if ((_options & 1) == 0 &&
		keeper.adjstate[getUnitID()] != null)
	    captadjparms = adjstate = (PIXCIDXXBaslerL801KState)
			keeper.adjstate[getUnitID()].clone();
	else
	    captadjparms = adjstate = new PIXCIDXXBaslerL801KState();
	// Bit 4 forces fresh serial parameters. Otherwise, with a video object, the kept channel is
	// reopened unless ctrlmode is OFFLINE.
	if ((_options & 4) != 0 ||
		keeper.camlinkparm[getUnitID()] == null) {
	    keeper.camlinkparm[getUnitID()] = 
	    	new KxclibCamLinkSerialControlParms (io != null);
	}
	else if (io != null &&
		keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE) {
	    keeper.camlinkparm[getUnitID()].open = 1;
	}
	camstate = (BaslerL801KState)
		keeper.camstate[getUnitID()].clone();

	// Camera control is add-on to adjust.
	camctrl = pan_camctrl = new BaslerL801KControl (this,
		(BaslerL801KState) camstate,
		io==null ? nullPxlibCameraLinkSerialControlParms() :
		keeper.camlinkparm[getUnitID()],
		name, cameraName(submodel), 
		io==null ? nullPxlibCameraLinkSerialControl() :
		new KxclibCamLinkSerialControl (p, 
			io != null ? io.getUnitID() : 0),
		(_options & 0x40) != 0 ?
			CameraControlPanel.NOSHOWANDTELL : 0);

	MoiFrases mfms = new MoiFrases (this.getClass());
	
	//
	// Adjustment.
	//

	// Exposure mode.
	lst_expMode = new MuiListInput (this,
		new RefIntVar (((BaslerL801KState) camstate).expMode),
		mfms, "Camera Exp. Mode",
		MuiStyle.intWidth, true, 32);
	lst_expMode.addItem (mfms,
		"Free Run Prog.", IntX.CC ('p','f'));
	lst_expMode.addItem (mfms,
		"Free Run Edge", IntX.CC ('e','f'));
	lst_expMode.addItem (mfms,
		"EXSYNC Level", IntX.CC ('l','x'));
	lst_expMode.addItem (mfms,
		"EXSYNC Prog.", IntX.CC ('p','x'));
	lst_expMode.addItem (mfms,
		"EXSYNC Edge", IntX.CC ('e','x'));
	lst_expMode.fixVar();
	lst_expMode.setTip (mfms, 
		"Camera's operating mode; a duplicate of " +
		"the Exposure Mode control for convenience. " +
		"See the Basler camera's manual for more information.");

	// Line trigger.
	lst_triginput =
	    new MuiListInput (this, new RefIntVar (adjstate.triginput),
		    mfms, "H Trigger Input",
		    MuiStyle.intWidth, true, 32);
	lst_triginput.addItem (mfms, "None", 110);
	lst_triginput.addItem (mfms,"Rising Edge",43);
	lst_triginput.addItem (mfms,"Falling Edge",45);
	lst_triginput.fixVar();
	lst_triginput.setTip (mfms, 
		"In camera modes where initiation of each line exposure " +
		"is controlled externally (to the camera), " +
		"how each single exposure is to be initiated: " +
		"periodically by the frame grabber, by the rising edge of " +
		"an H Valid signal, or the falling edge of an H Valid signal.");

	// Vertical drive
	lst_vertinput =
		new MuiListInput (this, new RefIntVar (adjstate.vertinput),
			mfms, "V Drive",
			MuiStyle.intWidth, true, 32);
	lst_vertinput.addItem (mfms,"Mastered",109);
	lst_vertinput.addItem (mfms,"Slaved",115);
	lst_vertinput.fixVar();
	lst_vertinput.setTip (mfms, 
		"Whether each group of lines is captured as an image: " +
		"periodically, or only when the Frame Valid signal is asserted.");

	// Line Rate
	ni_linerate = new MuiNumInput (this,
		mfms, "Controlled Line Rate",
		null,
	    new RefDblVar (adjstate.linerate),
	    new MoiConstraintDblFreq (0.003, 58E3),
	    new MoiStrDblFreq (102, 3,
		MuiStyle.intWidth,
		786438,
		262144,
		262144), 
	    new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481952);
	ni_linerate.setTip (mfms, 
		"In camera modes where the initiation of each exposure " +
		"is controlled externally (to the camera) " +
		"and where the frame grabber is generating periodic exposure pulses, " +
		"the period, or rate, of the exposure pulses.");

	// Exposure Time
	ni_exposure = new MuiNumInput (this,
		mfms, "Controlled Exposure",
		null,
	    new RefDblVar (adjstate.exposure),
	    // constraints set below
	    new MoiConstraintDblTime (
			4./30., // lower limit 4 clocks
			4.*Math.pow(2,7)*Math.pow(2,16)/30.), // 30 MHz
	    new MoiStrDblTime (102, 3,
		MuiStyle.intWidth, 
		15, 1, 1), 
	    new MoiIncDecDbl (10), MuiStyle.intWidth, -1069481952);
	ni_exposure.setTip (mfms, 
		"In camera modes where the duration of each exposure " +
		"is controlled externally (to the camera) " +
		"and by the frame grabber, " +
		"the duration of the exposure pulses.");

	// Ydim.
	ni_ydim = new MuiNumInput (this,
		mfms, "Lines per Image",
		null,
	    new RefIntVar (adjstate.ydim),
	    new MoiConstraintLong (1, Integer.MAX_VALUE),
	    new MoiStrLong (10), new MoiIncDecLong (1),
	    MuiStyle.intWidth, 4259872);
	ni_ydim.setTip (mfms, 
		"The number of consecutive camera lines " +
		"that are collected and thus the height of the image.");


	//
	// Finish up and display.
	//
	
	// Disable nonfunctional camera panel items that are
	// operating-mode-dependent.
	initModelAndWidgets();
	// adjstate is seeded from the widget values before setMuiDisable reads them.
	getMuiInput (null);
	// This runs before card and card0 exist, which is why setMuiDisable checks them for null.
	setMuiDisable (camstate);

	// Tab box: Timing & Trigger
	box_trig =
	    new MuiBoxN(mfms, "Timing & Trigger", new GridBagLayout(), 3407872);
	AwtX.gridBagAdd (box_trig, 0, -1, 1, 1,
		GridBagConstraints.EAST, lst_expMode);
	AwtX.gridBagAdd (box_trig, 0, -1, 1, 1,
		GridBagConstraints.EAST, ni_linerate);
	AwtX.gridBagAdd (box_trig, 0, -1, 1, 1,
		GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd (box_trig, 0, -1, 1, 1,
		GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd (box_trig, 0, -1, 1, 1,
		GridBagConstraints.EAST, lst_vertinput);

	// Tab box: Resolution
	MuiBoxN box_res =
	    new MuiBoxN(mfms,"Resolution", new GridBagLayout(), 3407872);
	AwtX.gridBagAdd (box_res, 0, -1, 1, 1,
		GridBagConstraints.EAST, ni_ydim);

	card0 = new MuiCard (393216);
	card0.addCard (mfms,"Buf", "Capt Buf", box_bufs);
	card0.addCard (mfms,"Trig", "Capt Trig", box_trig);
	card0.addCard (mfms,"Res", "Capt Res", box_res);

	// Set up left cards.
	card = new MuiCard (1310720);
	card.addCard (mfms,"Capt", new MuiBox1 (mfms, "Capture",
		new MuiBorderPanel (null, null, card0, null, box_live)));
	card.addCard (mfms,"Stamp", new MuiBox1 (mfms, "Data Stamp",
		new AoiStampPanel (this, io, iv)));
	card.addCard (mfms,"Preset", pan_saved);

	swingSetLayout (new BorderLayout());
	swingAdd ("Center", new MuiBox1 (name, pan_camctrl));
	swingAdd ("West", new MuiBox1 (io == null ? p.getBoardName() :
		p.modelName (p.getConfModel (io.getUnitID()), true), card));

	pack();
        setDefaultLocation();
	setVisible (true);

	// Listen to the libraries that matter.
	if ((_options & 0x40) == 0)
	    super.setHooks();
	    
    } // constructor PIXCIDXXBaslerL801KAdjsut

    protected void setHooks() {
	// With option 0x40, let the camera control show itself.
	if ((_options & 0x40) != 0 &&
		pan_camctrl instanceof BaslerL801KControl)
	    pan_camctrl.showAndTell();
	super.setHooks();
    } // setHooks

    public void dispose() {
	if (pan_camctrl != null) {
            // Save state for the next panel.
            try {
		// If the control returns a state of another class, the previously kept state stays.
		keeper.camstate[getUnitID()] =
		    (BaslerL801KState)
		    pan_camctrl.getCameraState();
	    } catch (ClassCastException cce) {
		// ignore
	    }
	    // Parameters are written back only when they are of the same class. This prevents null
	    // serial parameters, used without a video object, from replacing the kept ones.
	    if (pan_camctrl.getRS232Parms().getClass().getName().equals(
		    keeper.camlinkparm[getUnitID()].getClass().getName()))
		keeper.camlinkparm[getUnitID()] =
		    (KxclibCamLinkSerialControlParms)
		    pan_camctrl.getRS232Parms();
	    keeper.adjstate[getUnitID()] =
		(PIXCIDXXBaslerL801KState) adjstate.clone();
	}

        // The control is disposed only after its state and parameters have been saved.
        if (pan_camctrl != null) pan_camctrl.dispose();
	super.dispose();
    } // dispose

    //////
    //
    // LINKINGS
    //
    //////

    // Get supported codec type & other compile-time information.
    public static int getAdjustPanelType() {
	return TYPECAMERACUSTOM; 
    }


  
    //////
    //
    // "EXTENSION" PUBLIC HELPERS TO OUTSIDE REQUESTORS
    //
    //////

    // Snap the parameters of the timing & trigger box.
    protected void snapExsyncParameters (RefString ret,
		Object args[]) {
	snapParameters (ret, args, box_trig, lst_expMode);
    } // snapExsyncParameters


    //////
    //
    // "SUBCLASS" MUTATORS
    //
    //////

    // This mutator requests an update of the variables from the MUI widget
    // values.
    void getMuiInput (Object origin) {
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.vertinput = lst_vertinput.getTheVar().get();
	adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();
	super.getMuiInput (origin);
    } // getMuiInput

    // This mutator updates the MUI widget values from the variables.
    // (Constraints should have been changed already.)
    void setMuiInput () {
	lst_expMode.updateVar (((BaslerL801KState) camstate).expMode);
	ni_ydim.updateVar (adjstate.ydim);
	ni_linerate.updateVar (adjstate.linerate);
	ni_exposure.updateVar (adjstate.exposure);
	lst_triginput.updateVar (adjstate.triginput);
	lst_vertinput.updateVar (adjstate.vertinput);
	super.setMuiInput ();
    } // setMuiInput

    // This mutator disables (active, greyed and/or inactive) the
    // irrelevant controls.
    void setMuiDisable (CameraState displaycs, Kpxvidstate formatvs) {
	BaslerL801KState bdm = (BaslerL801KState) displaycs;
	lst_expMode.setActive (pan_camctrl.isChannelOpenOrOffline(), 0);
	boolean lineActive = ni_linerate.getActive();
	boolean expActive = ni_exposure.getActive();
	boolean trigActive = lst_triginput.getActive();
	boolean open = pan_camctrl.isChannelOpenOrOffline();
	// The line rate is editable only when the grabber times lines itself: the channel is open or
	// offline, the trigger is "None", and the mode is not free run.
	ni_linerate.setActive (
		open &&
		adjstate.triginput == 110 &&
		bdm.expMode != IntX.CC ('p','f') &&
		bdm.expMode != IntX.CC ('e','f'),
		0);
	// The exposure is editable only in EXSYNC Level and EXSYNC Edge modes.
	ni_exposure.setActive (
		open && (
		bdm.expMode == IntX.CC ('l','x') ||
		bdm.expMode == IntX.CC ('e','x')),
		0);
	lst_triginput.setActive (
		open &&
		bdm.expMode != IntX.CC ('p','f') &&
		bdm.expMode != IntX.CC ('e','f'),
		0);
	// When a timing control becomes newly enabled, the Capt/Trig cards are brought forward so it
	// is visible. An unknown card name is ignored.
	if (lineActive == false && ni_linerate.getActive() == true ||
		expActive == false && ni_exposure.getActive() == true ||
		trigActive == false && lst_triginput.getActive() == true) try {
	    if (card != null && card0 != null) {
		card.setCard ("Capt");
		card0.setCard ("Trig");
	    }
	} catch (IllegalArgumentException iae) {}
	super.setMuiDisable (displaycs, formatvs);
    } // setMuiDisable

    private void initModelAndWidgets() {
	switch (submodel) {
	    case 2374:
		// This must run after the widgets exist. It replaces the placeholder 30 MHz limits and
		// sets camclock, which ratecalc divides by. The minimum is one count, 4/20 MHz = 0.2 µs.
		// The maximum is 0xFFFF+1 counts times 2^7 times 0.2 µs, about 1.68 s.
		ni_exposure.setConstraintsAndFix (
		    new MoiConstraintDblTime (
			0.2,
			Math.pow(2,16)*Math.pow(2,7)*4./20.));// 20 MHz
		ni_linerate.setConstraintsAndFix (
		    new MoiConstraintDblFreq (0.001, 4.7E3));
		adjstate.camclock = 20E6;
		break;
	    case 2375:
		ni_exposure.setConstraintsAndFix (
		    new MoiConstraintDblTime (
			0.1,
			Math.pow(2,16)*Math.pow(2,7)*4./40.));// 40 MHz
		ni_linerate.setConstraintsAndFix (
		    new MoiConstraintDblFreq (0.001, 9.4E3));
		adjstate.camclock = 40E6;
		break;
	    case 2376:
		ni_exposure.setConstraintsAndFix (
		    new MoiConstraintDblTime (
			0.2/3.,
			Math.pow(2,16)*Math.pow(2,7)*4./60.));// 60 MHz
		ni_linerate.setConstraintsAndFix (
		    new MoiConstraintDblFreq (0.001, 14.1E3));
		adjstate.camclock = 60E6;
		break;
	    default:
		// Only submodels 2374 to 2376 are supported. Any other value makes the constructor fail
		// before the panel is shown.
		throw new IllegalArgumentException();
	}
    }

    //////
    //
    // MuiInputee INTERFACE
    //
    //////

    // This happens when AT LEAST the user has hit Return in a TextField
    // or selected from a valid TextField menu when its field value changed.
    // (In fact, these two cases are really one case.)
    // If appropriate, "init" is the copy of the object value prior to
    // the edit.
    public void muiAction (Object source, Object event, Object d) {
	if (source instanceof MuiInput)
	    getMuiInput (source);

	if (source == lst_expMode) { // my item
	    // The camera control's own exposure-mode list is kept in step with this duplicate.
	    // Returning here skips the generic handling.
	    pan_camctrl.lst_expMode.updateVar (lst_expMode.getTheVar().get());
	    pan_camctrl.muiAction (pan_camctrl.lst_expMode, null, null);
	    return;
	}

	super.muiAction1 (source, event);

    } // muiAction

    //////
    //
    // "SUBCLASS" MUTATORS
    //
    //////

    // Helper sets up the current state constraints.
    void setMuiConstraints (CameraState displaycs, Kpxvidstate formatvs) {
	BaslerL801KState bdm = (BaslerL801KState) displaycs;

	// Let the base class do its thing.
	super.setMuiConstraints (displaycs, formatvs);
    } // setMuiConstraints

    // This mutator adjusts constraints automatically for the camera.
    // The specified camera state is guaranteed to be in bounds.
    void formatToCameraAndWidgets (CameraState displaycs, Kpxvidstate formatvs) {
	BaslerL801KState bdm = (BaslerL801KState) displaycs;

	// Stamp enabled?
	if (formatvs.vidformat.xdatdim[1] > 8160)
	    bdm.stamp = 1;
	// Active width.
	if (bdm.stamp == 1)
	    bdm.aoiWidth = formatvs.vidformat.xdatdim[1] - 2*8;
	else
	    bdm.aoiWidth = formatvs.vidformat.xdatdim[1];
	// This keeps aoiLeft + aoiWidth within 8160.
	bdm.aoiLeft = Math.min (bdm.aoiLeft, 8160 - bdm.aoiWidth);

	// Output mode.
	bdm.outputMode &= ~0xF;
	// outputMode holds bits per pixel in its low nibble and pixels per clock in bits 8 to 11. For
	// example, 0x208 (520) means 8 bits at 2 pixels per clock.
	bdm.outputMode |= formatvs.vidformat.dat.pixbits[0][0][0];

	// Pixels per clock.
	bdm.outputMode &= ~0xF00;
	bdm.outputMode |= formatvs.vidformat.is.pixelsperclock << 8;

	// Setup timing relationships: PRIN is "forwards" 
	// determined by EXSYNC and TRT.
	double camprd = 4./adjstate.camclock;
	// This is the inverse of ratecalc. At 20 MHz with exsync 500, prin 4500 and tpower 0, the
	// exposure is 100 µs, and with trt 0 the line rate is 1000 Hz.
	int exsync = formatvs.xcdxxformat.exsync & 0x0000FFFF;
	int prin = formatvs.xcdxxformat.prin & 0x0000FFFF;
	// This reads bits 7 to 9, giving 0 to 7, the exponent that ratecalc stores.
	int tpower = (formatvs.xcdxxformat.PRINC & 0x0380) >> 7;
		// 0 .. 7
	double exptime = exsync * camprd * Math.pow(2,tpower);
	double delexptime = prin * camprd * Math.pow(2,tpower);
	adjstate.exposure = exptime * 1.E6;
	adjstate.linerate = 1. / (exptime + delexptime + adjstate.trt);

	// setup exposure.
	if (bdm.expMode == IntX.CC ('e','x')) {
	    // In EXSYNC Edge mode the exposure equals the whole line period. For example, 1000 Hz
	    // gives 1000 µs.
	    adjstate.exposure = 1.E6 / adjstate.linerate;
	}
	if (bdm.expMode == IntX.CC ('p','x')) {
	    // The camera state's exposure is scaled by 1000 to reach the µs used by adjstate.
	    adjstate.exposure = bdm.exposure * 1.E3;
	}
	if (bdm.expMode == IntX.CC ('p','f') ||
		bdm.expMode == IntX.CC ('e','f')) {
	    adjstate.exposure = bdm.exposure * 1.E3;
	    // A zero period leaves the line rate computed above, which avoids division by zero.
	    if (bdm.period != 0.)
		adjstate.linerate = 1./bdm.period;
	    adjstate.triginput = 110;
	}

	// Setup frame rate.
	framemode (formatvs);

	// Line trigger.
	switch (formatvs.xcdxxformat.PRINC & 0x0011) {	// framing part
	    case 0x0000: case 0x0010:
		adjstate.triginput = 110;
		break;
	    case 0x0001:
		adjstate.triginput = 43;
		break;
	    case 0x0011:
		adjstate.triginput = 45;
		break;
	}

	// Vertical drive.
	switch (formatvs.xcdxxformat.PRINC & 0x8000) {
	    case 0x8000:
		adjstate.vertinput = 109;
		break;
	    case 0x0000:
		adjstate.vertinput = 115;
		break;
	}

	// ydim.
	adjstate.ydim = formatvs.vidres.y.datsamples;

	super.formatToCameraAndWidgets (displaycs, formatvs);
    } // formatToCameraAndWidgets

    // This mutator adjusts the format automatically for the camera.
    // The specified camera state is guaranteed to be in bounds.
    void cameraToFormatAndWidgets (CameraState displaycs, 
	    Kpxvidstate formatvs) {
	BaslerL801KState bdm = (BaslerL801KState) displaycs;
    	if (bdm.expMode == IntX.CC ('e','x')) {
	    adjstate.exposure = 0.;
    	}
    	if (bdm.expMode == IntX.CC ('p','x')) {
	    adjstate.exposure = bdm.exposure * 1.E3;
    	}

	// Bits per pixel.
	formatvs.vidformat.dat.pixbits[0][0][0] = bdm.outputMode & 0x0F;
	formatvs.vidformat.dat.pixbits[0][0][1] = bdm.outputMode & 0x0F;

	// Samples per pixel.
	switch (bdm.outputMode & 0x0F) {
	    case 8:
		formatvs.vidformat.dat.pixmems[0] = 1;
		formatvs.vidformat.xviddim[3] = 4;
		formatvs.vidformat.xdatdim[3] = 4;
		break;
	    case 10:
		formatvs.vidformat.dat.pixmems[0] = 2;
		formatvs.vidformat.xviddim[3] = 2;
		formatvs.vidformat.xdatdim[3] = 2;
		break;
	}

	// Active width.
	formatvs.vidformat.xviddim[1] = bdm.aoiWidth;
	formatvs.vidformat.xdatdim[1] = bdm.aoiWidth;
	formatvs.vidformat.is.hoffset = 0;
	// Handling stamp -- assumes stamp is appended
	if (bdm.stamp == 1) {
	    // The 16 added here match the 2*8 removed in formatToCameraAndWidgets, so a round trip
	    // keeps aoiWidth.
	    formatvs.vidformat.xviddim[1] = bdm.aoiWidth + 16;//2*2*2*2 bytes
	    formatvs.vidformat.xdatdim[1] = bdm.aoiWidth + 16;//2*2*2*2 bytes
	}
	// Enforce x width restriction (e.g. byte aligned).
	formatvs.vidformat.xviddim[1] = Math.max(
	    formatvs.vidformat.xviddim[3] *
	    (formatvs.vidformat.xviddim[1] / formatvs.vidformat.xviddim[3]),
	    formatvs.vidformat.xviddim[3]);
	formatvs.vidformat.xdatdim[1] = Math.max(
	    formatvs.vidformat.xdatdim[3] *
	    (formatvs.vidformat.xdatdim[1] / formatvs.vidformat.xdatdim[3]),
	    formatvs.vidformat.xdatdim[3]);

	// Pixels per clock, for simplicity assume two.
	formatvs.vidformat.is.pixelsperclock = 2;

	// Set output mode to two pixels per clock.
	switch (bdm.outputMode) {
	    case 264: // 8 bits, 1 pixel/clock
		bdm.outputMode = 520; // 8 bits, 2 pixels/clock
		break;
	    case 266: // 10 bits, 1 pixel/clock
		bdm.outputMode = 522; // 10 bits, 2 pixels/clock
		break;
	}

	// Setup inputs.
	if (bdm.expMode == IntX.CC ('p','f') ||
		bdm.expMode == IntX.CC ('e','f')) {
	    adjstate.triginput = 110;
	    // Free-run modes drive no line trigger or integration from the grabber. Minimal counts of
	    // 1 are kept.
	    formatvs.xcdxxformat.PRINC &= ~0x0001;	// framing part
	    formatvs.xcdxxformat.PRINC &= ~0x0002;	// integration part
	    formatvs.xcdxxformat.exsync = 1;
	    formatvs.xcdxxformat.prin = 1;
	}
	else {
	    // setup exposure and period
	    ratecalc (bdm, formatvs);

	    // setup frame rate
	    framemode (formatvs);
	}

	super.cameraToFormatAndWidgets (displaycs, formatvs);
    } // cameraToFormatAndWidgets

    // This mutator adjusts the camera automatically for the format.
    // The specified format value is guaranteed to be in bounds.
    void widgetsToCameraAndFormat (CameraState displaycs, Kpxvidstate formatvs,
		Object origin) {
	BaslerL801KState bdm = (BaslerL801KState) displaycs;

	// Initialize EXSYNC and PRIN parms.
    	formatvs.xcdxxformat.PRINC = 0x0000;
    	formatvs.xcdxxformat.EXSYNC = 0x0000;
    	formatvs.xcdxxformat.PRINC |= 0x0002;
    	formatvs.xcdxxformat.PRINC |= 0x0004;
    	formatvs.xcdxxformat.PRINC |= 0x0008;
    	formatvs.xcdxxformat.PRINC |= 0x0040;
    	formatvs.xcdxxformat.PRINC |= 0x1000;
    	formatvs.xcdxxformat.PRINC |= 0x8000;

	// In EXSYNC Edge mode, exposure (µs) and line rate (Hz) are reciprocals. Whichever one was
	// edited sets the other, so 500 µs gives 2000 Hz.
	if (bdm.expMode == IntX.CC ('e','x')) {
		if (origin == ni_exposure)
			adjstate.linerate = 1.E6 / adjstate.exposure;
		if (origin == ni_linerate)
			adjstate.exposure = 1.E6 / adjstate.linerate;
	}

    	if (bdm.expMode == IntX.CC ('p','f') ||
		bdm.expMode == IntX.CC ('e','f')) {
        	adjstate.triginput = 110;
    	}
    	else {
	    // Choosing an exposure resets the rate to its maximum, so ratecalc gets the shortest delay
	    // that fits.
	    if (origin == ni_exposure)
		// If exposure was chosen, set max rate.
		adjstate.linerate =
		    ((MoiConstraintDbl) ni_linerate.getConstraints()).
			getMaxValue();

	    // setup exposure and period
	    ratecalc (bdm, formatvs);

	    // setup frame rate
	    framemode (formatvs);
	}

	// line trigger
	switch (adjstate.triginput) {
		// The trigger encoding is read back by formatToCameraAndWidgets: only bit 0x0001 set means
		// rising, and both 0x0001 and 0x0010 set means falling.
		case 110: // No trigger
			formatvs.xcdxxformat.PRINC &= ~0x0001;
			break;
		case 43: // Rising edge
			formatvs.xcdxxformat.PRINC |= 0x0001;
			formatvs.xcdxxformat.PRINC &= ~0x0010;
			break;
		case 45: // Falling edge
			formatvs.xcdxxformat.PRINC |= 0x0001;
			formatvs.xcdxxformat.PRINC |= 0x0010;
			break;
	}

	// Vertical drive.
	switch (adjstate.vertinput) {
		case 109:
			formatvs.xcdxxformat.PRINC |= 0x8000;
			break;
		case 115:
			formatvs.xcdxxformat.PRINC &= ~0x8000;
			break;
	}

	// ydim.
	formatvs.vidres.y.datsamples = adjstate.ydim;
	formatvs.vidres.y.vidsamples = adjstate.ydim;

	super.widgetsToCameraAndFormat (displaycs, formatvs, origin);
    } // widgetsToCameraAndFormat


    //////
    //
    // HELPERS
    //
    //////

    private void ratecalc (
		CameraState displaycs, // not adjstate
		Kpxvidstate formatvs) {
	BaslerL801KState bdm = (BaslerL801KState) displaycs;
        formatvs.xcdxxformat.prin = 0;
        formatvs.xcdxxformat.exsync = 0;

        // One count of EXSYNC or PRIN lasts four camera clocks, so at 20 MHz camprd is 0.2 µs. The
        // exposure field is kept in µs and linerate in Hz, which is why they are scaled by 1.E6
        // here.
        double camprd = 4./adjstate.camclock;

	double exptime = adjstate.exposure/1.E6;
	// The delay after exposure fills the rest of the line period and is never negative. For
	// example, at 1000 Hz with a 100 µs exposure and trt of 0, the delay is 900 µs.
	double delexptime = Math.max (0.,
    		1./adjstate.linerate - adjstate.trt - exptime);

        double d_exp = exptime / camprd;
        double d_delexp = delexptime / camprd;
        int resexp = 0;
        // Both counts must fit in 16 bits. Each pass halves both counts together and raises the
        // shared power-of-two exponent. At 20 MHz, a 20 ms exposure is 100000 counts, which halves
        // once to 50000 with resexp 1.
        for (int l_nloop=0; l_nloop<7; l_nloop++) {
            if (((int) d_exp>0xFFFF) || ((int) d_delexp>0xFFFF)) {
                d_exp = d_exp/2.;
                d_delexp = d_delexp/2.;
                resexp = resexp+1;
            }
        }

	// The exponent field in PRINC is three bits (mask 0x0380), so the loop stops at 7 and counts
	// still too large are clamped to 0xFFFF.
	if (resexp >= 7) {
	    resexp = 7;
	    d_exp = Math.min(d_exp, 0xFFFF);
	    d_delexp = Math.min(d_delexp, 0xFFFF);
	}

	// With an edge-triggered line the computed delay is not used, and PRIN gets a single count.
	if (adjstate.triginput != 110)
	    // Edge-triggered lines: minimal delay count.
	    d_delexp = 1.0;

        // Zero counts are never written. Both EXSYNC and PRIN are at least 1.
        d_exp = Math.max(1.,d_exp);
        d_delexp = Math.max(1.,d_delexp);

        // Exponent bits 7 to 9 are the ones formatToCameraAndWidgets reads back as tpower.
        formatvs.xcdxxformat.PRINC &= ~0x0380;
        formatvs.xcdxxformat.PRINC |= (resexp<<7);
        // Counts up to 0xFFFF go into a short and may turn negative. Readers must mask with
        // 0x0000FFFF, as formatToCameraAndWidgets does.
        formatvs.xcdxxformat.exsync = (short)
				IntX.round(d_exp);
        formatvs.xcdxxformat.prin = (short) IntX.round(d_delexp);

    } // ratecalc

    private void framemode (
		Kpxvidstate formatvs) {
        formatvs.vidformat.is.fieldperiodicity = 1;
        if ((formatvs.xcdxxformat.PRINC & 0x0001) != 0)
            formatvs.vidformat.is.fieldperiodicity = 1;
    } // framemode

    private String cameraName(int model) {
	switch (model) {
	    case 2374:
		return "L801k";
	    case 2375:
		return "L802k";
	    case 2376:
		return "L803k";
	    default:
		return "";
	}
    } // cameraName

    protected void exportCameraToFormat (
	    CameraState displaycs,
    	    Kpxvidstate formatvs) { // in: camcntl
	if (pan_camctrl == null) return;

	try {

	// Append format to presets.
	int formatLen =
	    formatvs.camcntl.cntlcntreset +
	    formatvs.camcntl.cntlcntxmteot +
	    formatvs.camcntl.cntlcntrcveot +
	    formatvs.camcntl.cntlcntinit;
	byte[] format = pan_camctrl.getUploadDataStream (
		BaslerL801KControl.STREAMFORMAT_LENGTHDATA);
	// The first formatLen bytes (reset, xmteot, rcveot and init sections) are kept, and the
	// camera's stream is appended after them. With sections totalling 16 bytes and a 30-byte
	// stream, the array is 46 bytes and cntlcntadj is 30.
	byte[] cntldata8 = new byte[formatLen + format.length]; // new array	
	System.arraycopy (formatvs.camcntl.cntldata8, 0, cntldata8, 
		0, formatLen); // copy
	System.arraycopy (format, 0, cntldata8,
		formatLen, format.length); // append
	formatvs.camcntl.cntldata8 = cntldata8;
	formatvs.camcntl.cntlcntadj = format.length;

	// Get timing parms.
	formatvs.camcntl.cntlrcvtout = Math.max (
	    formatvs.camcntl.cntlrcvtout,
	    pan_camctrl.getUploadDataTimeout());
	formatvs.camcntl.cntlretries = Math.max (
	    formatvs.camcntl.cntlretries,
	    pan_camctrl.getUploadDataRetries() + 1);

	// Update the speed, if known.
	SerialControlParms serparms = pan_camctrl.getRS232Parms();
	if (serparms != null) {
	    formatvs.camcntl.cntlparms[0] = serparms.baud*10;
	}

	} catch (SerialControlException sce) {
	    ErrLog.post (this, sce);
	}
    } // exportCameraToFormat

    void downloadFormatToCamera (
	    CameraState displaycs,
	    Kpxcamcntl formatcntl) {
	// This only acts in control mode 4 with an appended stream. The stream is read from the same
	// offset at which exportCameraToFormat appended it.
	if (formatcntl.cntlmode != 4 ||
		formatcntl.cntlcntadj == 0)
	    return; // nothing to do

	// Forward format to camera.
	try {
	byte[] format = new byte[formatcntl.cntlcntadj];
	System.arraycopy (
		formatcntl.cntldata8,
		formatcntl.cntlcntreset +
		formatcntl.cntlcntxmteot +
		formatcntl.cntlcntrcveot +
		formatcntl.cntlcntinit,
		format, 0, format.length);
	pan_camctrl.setUploadDataStream (format);
	} catch (SerialControlException sce) {
	    ErrLog.post (this, sce);
	}
    } // downloadFormatToCamera


    //////
    //
    // SUBCLASSES
    //
    //////


    // This class displays and decodes the camera's data stamp
    // appended to the image lines.
    class AoiStampPanel extends MuiPanel
	    implements MuiInputee, ImageVatcher {

	// Owner.
	PIXCIDXXBaslerL801KAdjust owner;

	// Current image.
	ImageVorker iv;
	VideoImageObj io;

	// Widgets.
	MuiNumInput ni_integrity;
	MuiNumInput ni_counter;
	MuiNumInput ni_sum;
	MuiNumInput ni_Nhigh;
	MuiNumInput ni_Nlow;
	MuiNumInput ni_contrast;

	public AoiStampPanel (PIXCIDXXBaslerL801KAdjust owner, VideoImageObj io, ImageVorker iv) {
	    // Note & render.
	    this.iv = iv;
	    this.io = io;
	    this.owner = owner;

	    String st = "Status, as reported by the camera. ";
	    String mt = "See the Basler L800k User's Manual for more information.";

	    // Frases.
	    MoiFrases mf = new MoiFrases (this.getClass());

	    // Render.
	    ni_integrity = new MuiNumInput (this,
		mf, "Integrity Stamp",
		null, 
		new RefIntVar (0), null, // no constraints possible
		new MoiStrLong (16), null, // no incdec possible
		MuiStyle.intWidth,
		35);
	    ni_counter = new MuiNumInput (this,
		mf, "Line Counter Stamp",
		null, 
		new RefIntVar (0), null, // no constraints possible
		new MoiStrLong (10), null, // no incdec possible
		MuiStyle.intWidth,
		35);
	    ni_sum = new MuiNumInput (this,
		mf, "Line Sum Stamp",
		null, 
		new RefIntVar (0), null, // no constraints possible
		new MoiStrLong (10), null, // no incdec possible
		MuiStyle.intWidth,
		35);
	    ni_Nhigh = new MuiNumInput (this,
		mf, "High Pixel Count Stamp",
		null, 
		new RefIntVar (0), null, // no constraints possible
		new MoiStrLong (10), null, // no incdec possible
		MuiStyle.intWidth,
		35);
	    ni_Nlow = new MuiNumInput (this,
		mf, "Low Pixel Count Stamp",
		null, 
		new RefIntVar (0), null, // no constraints possible
		new MoiStrLong (10), null, // no incdec possible
		MuiStyle.intWidth,
		35);
	    ni_contrast = new MuiNumInput (this,
		mf, "Contrast Value Stamp",
		null, 
		new RefIntVar (0), null, // no constraints possible
		new MoiStrLong (10), null, // no incdec possible
		MuiStyle.intWidth,
		35);

	    ni_integrity.setTip (mf, st + mt);
	    ni_counter.setTip (mf, st + mt);
	    ni_sum.setTip (mf, st + mt);
	    ni_Nhigh.setTip (mf, st + mt);
	    ni_Nlow.setTip (mf, st + mt);
	    ni_contrast.setTip (mf, st + mt);

	    swingSetLayout (new GridBagLayout());
	    AwtX.gridBagAdd (this,0, -1, 1, 1,
		GridBagConstraints.EAST, ni_integrity);
	    AwtX.gridBagAdd (this,0, -1, 1, 1,
		GridBagConstraints.EAST, ni_counter);
	    AwtX.gridBagAdd (this,0, -1, 1, 1,
		GridBagConstraints.EAST, ni_sum);
	    AwtX.gridBagAdd (this,0, -1, 1, 1,
		GridBagConstraints.EAST, ni_Nhigh);
	    AwtX.gridBagAdd (this,0, -1, 1, 1,
		GridBagConstraints.EAST, ni_Nlow);
	    AwtX.gridBagAdd (this,0, -1, 1, 1,
		GridBagConstraints.EAST, ni_contrast);
	    // Prime it.
	    if (io != null) {
		io.addVatcher (this);
		imageUpdated();
	    }
	} // constructor AoiStampPanel

	// Obliterate image listeners.
	public void dispose() {
	    if (io != null)
		io.removeVatcher (this);
	    super.dispose();
	} // dispose

	// Update per the current frame buffer.
	protected void imageUpdated() {
	    // Ignore updates if stamp is off.
	    if (((BaslerL801KState) owner.camstate).stamp == 0)
		;
	    else {
		// Read stamp data, etc.
		Jpximage phdr = null; // sofar
		// The stamp is the last 16 pixels of the first line. Lines narrower than 16 pixels, other
		// pixel types and errors all fall through to zeroing the fields.
		try { // for disposal
		    phdr = new Jpximage (14);
		    PIXCIDXXBaslerL801KAdjust.this.pxlib.initPximage (io.getUnitBit(),
			    phdr, 0, 0,
			    31232 +
				io.getDefineState(),
			    iv.getCurrentBuffer() + 1,
			    0);
		    // Validate and/or dissect stamp.
		    if (phdr.imdim.sex < 16)
			;
		    else if (phdr.d.pixietype == 1) {
			byte stamp[] = new byte [16]; // only first 16
			phdr.ioset (
			    0, 1,
			    1);
			phdr.ioread_byte (0, stamp,
			    16, phdr.imdim.sex - 16,
			    0);
			// Stamp bytes are little endian. Bytes 7 and 15 are not used.
			ni_integrity.setVar (new RefIntVar (
			    (stamp[0] & 0xFF) |
			    (stamp[1] & 0xFF) << 8));
			ni_counter.setVar (new RefIntVar (
			    (stamp[2] & 0xFF) |
			    (stamp[3] & 0xFF) << 8));
			ni_sum.setVar (new RefIntVar (
			    (stamp[4] & 0xFF) |
			    (stamp[5] & 0xFF) << 8 |
			    (stamp[6] & 0xFF) << 16));
			ni_Nhigh.setVar (new RefIntVar (
			    (stamp[8] & 0xFF) |
			    (stamp[9] & 0xFF) << 8));
			ni_Nlow.setVar (new RefIntVar (
			    (stamp[10] & 0xFF) |
			    (stamp[11] & 0xFF) << 8));
			ni_contrast.setVar (new RefIntVar (
			    (stamp[12] & 0xFF) |
			    (stamp[13] & 0xFF) << 8 |
			    (stamp[14] & 0xFF) << 16));
			return;
		    } else if (phdr.d.pixietype == 2)
		    {
			short stamp[] = new short [16]; // only first 16
			phdr.ioset (
			    0, 2,
			    1);
			phdr.ioread_short (0, stamp,
			    16, phdr.imdim.sex - 16,
			    0);
			// With 16-bit pixels the stamp byte sits in bits 2 to 9 of each sample.
			final int SHIFT = 2; // bit shift to the stamp byte
			ni_integrity.setVar (new RefIntVar (
			    ((stamp[0] >> SHIFT) & 0xFF) |
			    ((stamp[1] >> SHIFT)& 0xFF) << 8));
			ni_counter.setVar (new RefIntVar (
			    ((stamp[2] >> SHIFT)& 0xFF) |
			    ((stamp[3] >> SHIFT)& 0xFF) << 8));
			ni_sum.setVar (new RefIntVar (
			    ((stamp[4] >> SHIFT)& 0xFF) |
			    ((stamp[5] >> SHIFT)& 0xFF) << 8 |
			    ((stamp[6] >> SHIFT)& 0xFF) << 16));
			ni_Nhigh.setVar (new RefIntVar (
			    ((stamp[8] >> SHIFT)& 0xFF) |
			    ((stamp[9] >> SHIFT)& 0xFF) << 8));
			ni_Nlow.setVar (new RefIntVar (
			    ((stamp[10] >> SHIFT)& 0xFF) |
			    ((stamp[11] >> SHIFT)& 0xFF) << 8));
			ni_contrast.setVar (new RefIntVar (
			    ((stamp[12] >> SHIFT)& 0xFF) |
			    ((stamp[13] >> SHIFT)& 0xFF) << 8 |
			    ((stamp[14] >> SHIFT)& 0xFF) << 16));
			return;
		    } else
			;
		} catch (JpxerrnoException cpe) {
		    ErrLog.post (this, cpe);
		} finally {
		    // This runs on success and on failure, so the image header is always destructed.
		    if (phdr != null) phdr.destruct();
		}
	    }

	    // Set to init.
	    ni_integrity.setVar (new RefIntVar (0));
	    ni_counter.setVar (new RefIntVar (0));
	    ni_sum.setVar (new RefIntVar (0));
	    ni_Nhigh.setVar (new RefIntVar (0));
	    ni_Nlow.setVar (new RefIntVar (0));
	    ni_contrast.setVar (new RefIntVar (0));
	} // imageUpdated

	//////
	//
	// MuiInputee Interface.
	//
	//////

	// This happens when AT LEAST the user has hit Return in a TextField
	// or selected from a valid TextField menu when its field value changed.
	// (In fact, these two cases are really one case.)
	// If appropriate, "init" is the copy of the object value prior to
	// the edit.
	public void muiAction (Object source, Object event,Object d) {
	} // muiAction

	//////
	//
	// ImageVatcher Interface.
	//
	//////

	// Handle an image event per ImageVatcher.
	public void eventFromImageObj (ImageObj io,
		ImageObjEvent ioe, int flags) {
	    // Dispose if gone.
	    if ((ioe.flags & (0x100 | 0x800)) != 0) {
		// The panel stops watching once the image object reports it is gone.
		dispose();
		return;
	    }

	    // Update if restamped.
	    else if ((ioe.flags & 0x40) != 0) {
		imageUpdated();
		return;
	    }

	    // Update if pixels changed.
	    else if ((ioe.flags & (2 | 1 | 4)) != 0) {
		imageUpdated();
		return;
	    }
	} // eventFromImageObj

	// Handle an image event per ImageVatcher.
	public void eventFromImageViewer (ImageObj io,
		ImageVorker iv, ImageObjEvent ioe, int flags) {
	    if ((ioe.flags & 8) != 0) {
		imageUpdated();
	    }
	} // eventFromImageViewer

    } // inner class AoiStampPanel


} // class PIXCIDXXBaslerL801KAdjust
