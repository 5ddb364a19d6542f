/*
 * Builds and runs a capture-adjustment window that pairs a serial camera-control panel with
 * frame-grabber timing, trigger and resolution widgets. Per-unit camera state, adjustment state
 * and serial parameters come from the shared keeper arrays indexed by getUnitID(); the constructor
 * works on clones, and only dispose writes them back. Edits flow through muiAction into
 * getMuiInput, then widgetsToCameraAndFormat and ratecalc encode line rate and exposure as the
 * exsync/prin counts plus a power-of-two scale in PRINC. formatToCameraAndWidgets decodes the same
 * fields back into the widgets. exportCameraToFormat and downloadFormatToCamera carry the camera's
 * upload byte stream inside the format's control-data block.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXNedXCM4040SAT4Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
    /**
     * Shared per-unit store: camstate, adjstate and camlinkparm arrays indexed by getUnitID(),
     * which survive this window and seed the next one.
     */
    final PIXCIDXXNedXCM4040SAT4Parms keeper = PIXCIDXXNedXCM4040SAT4Parms.keeper;
    MuiListInput lst_exposureMode;
    MuiNumInput ni_linerate;
    MuiNumInput ni_exposure;
    MuiNumInput ni_ydim;
    MuiListInput lst_bitpack;
    MuiListInput lst_triginput;
    MuiListInput lst_vertinput;
    int submodel;
    int model;
    /**
     * Working copy of the grabber-side settings the widgets read and write; it is cloned from or
     * into keeper.adjstate, never aliased.
     */
    PIXCIDXXNedXCM4040SAT4State adjstate = null;
    /**
     * Same object as camctrl; kept with its concrete type so its exposure-mode list and upload
     * stream can be reached.
     */
    NedXCM4040SAT4Control pan_camctrl;
    /**
     * Outer card holder (Capt, Preset); card0 is nested inside the Capt card, and setMuiDisable
     * flips both to show the trigger controls.
     */
    MuiCard card;
    MuiCard card0;
    MuiBoxN box_trig;

    /**
     * Option bits read here: 1 forces fresh camera and adjustment state, 4 forces fresh serial
     * parameters, 2 omits the Note card, and 0x40 requests NOSHOWANDTELL and changes how hooks are
     * installed.
     */
    public
    PIXCIDXXNedXCM4040SAT4Adjust (
        MuiFrame parent,
        Kpxlib pxlib,
        VideoImageObj videobj,
        ImageVorkerVideo vidobj,
        int options,
        int model,
        int submodel,
        String title)
    {
	super (parent, pxlib, videobj, vidobj, true, options);
	this.submodel = submodel;
	this.model = model;

	// A fresh camera state is made on request or when this unit has none yet; otherwise the stored
	// one is cloned below.
	if ((options & 1) != 0
	    || keeper.camstate[getUnitID()] == null) {
	    keeper.camstate[getUnitID()] = new NedXCM4040SAT4State(
		cameraName(submodel));
	}
	// Either branch leaves captadjparms pointing at the same object as adjstate, so superclass
	// code and this class share one state.
	if ((options & 1) != 0
		 || keeper.adjstate[getUnitID()] == null) {
	    adjstate = new PIXCIDXXNedXCM4040SAT4State();
	    captadjparms = adjstate;
	} else {
	    adjstate = (PIXCIDXXNedXCM4040SAT4State) keeper.adjstate[
		getUnitID()].clone();
	    captadjparms = adjstate;
	}

	if ((options & 4) != 0
	    || keeper.camlinkparm[getUnitID()] == null) {
	    keeper.camlinkparm[getUnitID()] =
		new KxclibCamLinkSerialControlParms(videobj != null);
	}
	else {
	    // Reusing stored serial parameters with a live video object reopens the channel unless the
	    // camera's ctrlmode is 111.
	    if (videobj != null && keeper.camstate[getUnitID()].ctrlmode
		    != 111)
		{
		keeper.camlinkparm[getUnitID()].open = 1;
	    }
	}

	// Cloned so that changes made in this window reach the keeper only through dispose.
	camstate = (NedXCM4040SAT4State) keeper.camstate[getUnitID()].clone();
        // Without a video object, both the serial parameters and the serial control come from the
        // null-control factories, so the panel can open with no hardware.
        this.camctrl =
	this.pan_camctrl = new NedXCM4040SAT4Control(
            this,
            (NedXCM4040SAT4State) camstate,
	    videobj == null
		? nullPxlibCameraLinkSerialControlParms()
		: keeper.camlinkparm[getUnitID()],
            title,
	    cameraName(submodel),
            videobj == null
                ? nullPxlibCameraLinkSerialControl()
                : new KxclibCamLinkSerialControl(
                    pxlib,
                    videobj != null ? videobj.getUnitID() : 0),
	    "",
            (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

	MoiFrases frases = new MoiFrases(getClass());
	Kxcdevinfo kxcdevinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());

	//---------- Controls ----------
	lst_exposureMode =
	    new MuiListInput(this, new RefIntVar(
		((NedXCM4040SAT4State) camstate).exposureMode),
		frases,
		"Camera Exp. Mode",
		MuiStyle.intWidth,
		true,
		32);
	// Each item pairs a label with the exposureMode value stored in the camera state;
	// setMuiDisable and the format methods test these same values.
	lst_exposureMode.addItem(
	    frases, "Free Run",
	    102);
	lst_exposureMode.addItem(
	    frases, "Ext. Edge",
	    IntX.CC(120, 101));
	lst_exposureMode.addItem(
	    frases, "Ext. Level",
	    IntX.CC(120, 108));
	lst_exposureMode.fixVar();
	lst_exposureMode.setTip(
	    frases,
	    "Camera's operating mode; a duplicate of the Exposure Mode control for convenience. "
		+ "See the NED camera's manual for more information.");

	lst_triginput = new MuiListInput(
	    this,
	    new RefIntVar(adjstate.triginput),
	    frases,
	    "H Trigger Input",
	    MuiStyle.intWidth,
	    true,
	    32);
	// The stored values 110, 43 and 45 are the ones widgetsToCameraAndFormat turns into PRINC bits
	// 1 and 16, and formatToCameraAndWidgets decodes back.
	lst_triginput.addItem(
	    frases,
	    "None",
	    110);
	lst_triginput.addItem(
	    frases,
	    "Rising Edge",
	    43);
	lst_triginput.addItem(
	    frases,
	    "Falling Edge",
	    45);
	lst_triginput.fixVar();
	lst_triginput.setTip(
	    frases,
	    "In camera modes where initiation of each line exposure is controlled "
		+ "externally (to the camera), how each single exposure is to be "
		+ "initiated: periodically by the frame grabber, "
		+ "by the rising edge of an H Valid signal, or the falling edge of an "
		+ "H Valid signal.");

	lst_vertinput = new MuiListInput(
	    this,
	    new RefIntVar(adjstate.vertinput),
	    frases,
	    "V Drive",
	    MuiStyle.intWidth,
	    true,
	    32);
	// 109 sets PRINC bit 0x8000 and 115 clears it in widgetsToCameraAndFormat.
	lst_vertinput.addItem(
	    frases,
	    "Mastered",
	    109);
	lst_vertinput.addItem(
	    frases,
	    "Slaved",
	    115);
	lst_vertinput.fixVar();
	lst_vertinput.setTip(
	    frases,
	    "Whether each group of lines is captured as an image: periodically, "
		+ "or only when the Frame Valid signal is asserted.");

	ni_linerate = new MuiNumInput(
	    this,
	    frases,
	    "Controlled Line Rate",
	    null,
	    new RefDblVar(adjstate.linerate),
	    new MoiConstraintDblFreq(0.003, 58000.0),
	    new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786438, 262144, 262144),
	    new MoiIncDecDbl(1.0),
	    MuiStyle.intWidth,
            -1069481952);
	ni_linerate.setTip(
	    frases,
	    "In camera modes where the initiation of each exposure is controlled "
		+ "externally (to the camera) and where the frame grabber "
		+ "is generating periodic exposure pulses, the period, or rate, "
		+ "of the exposure pulses.");

	ni_exposure = new MuiNumInput(
	    this,
	    frases,
	    "Controlled Exposure",
	    null,
	    new RefDblVar(adjstate.exposure),
	    new MoiConstraintDblTime(0.13333333333333333,
		4.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) / 30.0),
	    new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 1, 1),
	    new MoiIncDecDbl(10.0),
	    MuiStyle.intWidth,
            -1069481952);
	ni_exposure.setTip(
	    frases,
	    "In camera modes where the duration of each exposure is controlled "
		+ "externally (to the camera) and by the frame grabber, "
		+ "the duration of the exposure pulses.");

	lst_bitpack = new MuiListInput(
	    this,
	    new RefIntVar(adjstate.bitpack),
	    frases,
	    "Bit Packing",
	    MuiStyle.intWidth,
	    true,
	    32);
	lst_bitpack.addItem(
	    frases,
	    "Off",
	    0);
	// Packing is offered only on that FPGA series, and there only when the device info is missing
	// or reports fpgalevel 2 or higher.
	if (fpgaCL2E1Series(model)
		&& (kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2)) {
	    lst_bitpack.addItem(
		frases,
		"On",
		1);
	}
	lst_bitpack.fixVar();
	lst_bitpack.setTip(
	    frases,
	    "With a bit depth of 10: Select unpacked, Off, for faster "
		+ "display rates and processing; select On for a smaller "
		+ "frame buffer, more frame buffers in a given amount of "
		+ "memory, and smaller and more efficient video to disk files.");

	ni_ydim = new MuiNumInput(
	    this,
	    frases,
	    "Lines per Image",
	    null,
	    new RefIntVar(adjstate.ydim),
	    new MoiConstraintLong(1L, 0x7FFFFFFFL),
	    new MoiStrLong(10),
	    new MoiIncDecLong(1L),
	    MuiStyle.intWidth,
            4259872);
	ni_ydim.setTip(
	    frases,
	    "The number of consecutive camera lines that are collected "
		+ "and thus the height of the image.");


	//---------- Reset initial variables ----------
	getMuiInput(null);
	setMuiDisable(camstate);


	//---------- Layout pane and set ----------
	box_trig = new MuiBoxN(frases, "Timing & Trigger",
            new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_trig, 0, -1, 1,1, GridBagConstraints.EAST,lst_exposureMode);
	AwtX.gridBagAdd(box_trig, 0, -1, 1,1, GridBagConstraints.EAST,ni_linerate);
	AwtX.gridBagAdd(box_trig, 0, -1, 1,1, GridBagConstraints.EAST,ni_exposure);
	AwtX.gridBagAdd(box_trig, 0, -1, 1,1, GridBagConstraints.EAST,lst_triginput);
	AwtX.gridBagAdd(box_trig, 0, -1, 1,1, GridBagConstraints.EAST,lst_vertinput);

        MuiBoxN box_res = new MuiBoxN(frases, "Resolution",
            new GridBagLayout(), 3407872);

	// The bit-pack list is laid out only on that series, though it is always created because
	// getMuiInput and setMuiInput read it.
	if (fpgaCL2E1Series(model)) {
	    AwtX.gridBagAdd(box_res, 0, -1, 1,1, GridBagConstraints.EAST,lst_bitpack);
	}
	AwtX.gridBagAdd(box_res, 0, -1, 1,1, GridBagConstraints.EAST,ni_ydim);

        MuiBoxN box_note = new MuiBoxN(frases, "Note",
            new GridBagLayout(), 3407872);

        this.addPreliminaryWarning(box_note);

	card0 = new MuiCard(393216);
	if ((options & 2) == 0) {
	    card0.addCard(frases, "!!",       "Capt !!", box_note);
	}
	card0.addCard(frases, "Buf",      "Capt Buf", box_bufs);
	card0.addCard(frases, "Trig",     "Capt Trig", box_trig);
	card0.addCard(frases, "Res",      "Capt Res", box_res);

	card = new MuiCard(1310720);
	card.addCard(frases, "Capt",
	    new MuiBox1(frases, "Capture",
		new MuiBorderPanel(null, null, card0, null, box_live)));
	card.addCard(frases, "Preset",    pan_saved);

	this.swingSetLayout(new BorderLayout());
	this.swingAdd(BorderLayout.CENTER, new MuiBox1(title, this.pan_camctrl));
	this.swingAdd(BorderLayout.WEST, new MuiBox1(videobj == null
		? pxlib.getBoardName()
		: pxlib.modelName(pxlib.getConfModel(videobj.getUnitID()), true),
	    this.card));
	this.pack();

	this.setDefaultLocation();
	this.setVisible(true);
	// With 0x40 clear, hooks are installed straight through the superclass, bypassing the override
	// below.
	if ((options & 0x40) == 0) {
	    super.setHooks();
	}
    }

    @Override
    protected void
    setHooks () {
	// Only with 0x40 set does the camera panel get its showAndTell step before the superclass
	// hooks run.
	if ( (this._options & 0x40) != 0
		 && this.pan_camctrl instanceof NedXCM4040SAT4Control) {
	    this.pan_camctrl.showAndTell();
	}
	super.setHooks();
    }

    @Override
    public void
    dispose() {
	// Commits this window's edits to the keeper so the next panel for this unit starts from them;
	// a camera state of the wrong type is skipped, leaving the previous one.
	if (pan_camctrl != null) {
	    try {
		keeper.camstate[getUnitID()] =
		    (NedXCM4040SAT4State)
			this.pan_camctrl.getCameraState();
	    } catch (ClassCastException cce) {
	    }
	    // The control's serial parameters replace the stored ones only when both have the same
	    // runtime class.
	    if ( this.pan_camctrl.getRS232Parms().getClass().getName().equals(
		    keeper.camlinkparm[getUnitID()].getClass().getName())) {
		keeper.camlinkparm[getUnitID()] =
		    (KxclibCamLinkSerialControlParms)
			this.pan_camctrl.getRS232Parms();
	    }
	    keeper.adjstate[getUnitID()] =
		(PIXCIDXXNedXCM4040SAT4State) adjstate.clone();
	}
	if ( pan_camctrl != null ) {
	    pan_camctrl.dispose();
	}
	super.dispose();
    }

    public static int
    getAdjustPanelType() {
	return TYPECAMERACUSTOM;
    }

    @Override
    protected void
    snapExsyncParameters (RefString ret, Object[] args) {
	// Snapshots the exsync-related settings using the trigger box and exposure-mode list as the
	// widgets to capture.
	super.snapParameters(ret, args, box_trig, lst_exposureMode);
    }

    @Override
    void
    getMuiInput(Object source) {
	// Copies every widget value into adjstate before the superclass acts on the change; muiAction
	// calls this first for any MuiInput source.
	adjstate.bitpack = lst_bitpack.getTheVar().get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.vertinput = lst_vertinput.getTheVar().get();
	adjstate.linerate = ((RefDbl)ni_linerate.getTheVar()).get();
	adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
	adjstate.ydim = ((RefInt)ni_ydim.getTheVar()).get();
	super.getMuiInput(source);
    }

    @Override
    void
    setMuiInput() {
	// Reverse of getMuiInput; exposure mode is read from the camera state because this list
	// mirrors the camera panel's own control.
	lst_exposureMode.updateVar(((NedXCM4040SAT4State) camstate).exposureMode);
	ni_ydim.updateVar(adjstate.ydim);
	ni_linerate.updateVar(adjstate.linerate);
	ni_exposure.updateVar(adjstate.exposure);
	lst_triginput.updateVar(adjstate.triginput);
	lst_vertinput.updateVar(adjstate.vertinput);
	lst_bitpack.updateVar(adjstate.bitpack);
	super.setMuiInput();
    }

    @Override
    void
    setMuiDisable (CameraState camstate, Kpxvidstate kpxvidstate) {
        NedXCM4040SAT4State adj = (NedXCM4040SAT4State) camstate;

	// The mode list is usable only while the serial channel is open or offline.
	lst_exposureMode.setActive(this.pan_camctrl.isChannelOpenOrOffline(), 0);
	// Packing only matters above 8 bits, so it is disabled at 8.
	lst_bitpack.setActive(adj.outputBits != 8, 0);

	// Prior states are kept so a control that has just become active can be brought into view
	// below.
	boolean saveLinerateActive = ni_linerate.getActive();
	boolean saveExposureActive = ni_exposure.getActive();
	boolean saveTriginputActive = lst_triginput.getActive();

	boolean old = pan_camctrl.isChannelOpenOrOffline();
	// Line rate is used only in an external mode with the grabber pacing lines, i.e. trigger input
	// "None" and a mode other than "Free Run".
	ni_linerate.setActive(old
	    && adjstate.triginput
		    == 110
	    && adj.exposureMode != 102, 0);

	// Exposure is set by the grabber only in "Ext. Level" mode, where the pulse width is the
	// exposure.
	ni_exposure.setActive(old
	    && adj.exposureMode
		== IntX.CC(120, 108), 0);

	lst_triginput.setActive(old
	    && adj.exposureMode != 102, 0);

	// If any of these three went from inactive to active, the Capt and Trig cards are selected so
	// the user sees the newly editable fields; a missing card name is ignored.
	if (   (!saveLinerateActive && ni_linerate.getActive())
	    || (!saveExposureActive && ni_exposure.getActive())
	    || (!saveTriginputActive && lst_triginput.getActive()))
	{
	    try {
		if (this.card != null && this.card0 != null) {
		    this.card.setCard("Capt");
		    this.card0.setCard("Trig");
		}
	    } catch (IllegalArgumentException e) {
		// ignored when the cards are not available
	    }
	}
	super.setMuiDisable(camstate, kpxvidstate);
    }



    // MuiInputee interface
    @Override
    public void
    muiAction (Object source, Object id, Object reason) {
	if (source instanceof MuiInput) {
	    this.getMuiInput(source);
	}

	// A mode change here is pushed into the camera panel's list and its action handler, so the
	// camera gets the command through its own path.
	if (source == lst_exposureMode) {
	    this.pan_camctrl.lst_exposureMode.updateVar(
		lst_exposureMode.getTheVar().get());
	    this.pan_camctrl.muiAction(
		this.pan_camctrl.lst_exposureMode,
		null, null);
	}
	else {
	    super.muiAction1(source, id);
	}
    }

    @Override
    void
    setMuiConstraints (CameraState camstate, Kpxvidstate kpxvidstate)
    {
        NedXCM4040SAT4State adj = (NedXCM4040SAT4State) camstate;

        super.setMuiConstraints(camstate, kpxvidstate);
        return;
    }

    @Override
    void
    formatToCameraAndWidgets (
        CameraState camstate,
        Kpxvidstate kpxvidstate)
    {
        NedXCM4040SAT4State adj = (NedXCM4040SAT4State) camstate;
	// Length in seconds of one count unit; e.g. camclock 40,000,000 gives 1e-7 s.
	double PERIOD = 4.0 / adjstate.camclock;

        adj.outputBits = kpxvidstate.vidformat.dat.pixbits[0][0][0];

        // Bit 0x1000 of pixmems marks the packed layouts 4101 and 4099 set by bitdepthToFormat;
        // 2050 lacks it, so it reads back as Off.
        if ( kpxvidstate.vidformat.dat.pixbits[0][0][0] > 8 ) {
	    adjstate.bitpack =
		(kpxvidstate.vidformat.dat.pixmems[0] & 0x1000) != 0
		    ? 1 : 0;
	}

	adjstate.ydim = kpxvidstate.vidres.y.datsamples;
	// Masking undoes the short cast in ratecalc; a count of 40000 stored as a negative short reads
	// back as 40000.
	int exsync =
            kpxvidstate.xcdxxformat.exsync & 0xffff;
	int prin =
	    kpxvidstate.xcdxxformat.prin & 0xffff;
        double dexsync, dprin;
	// Scale exponent from PRINC bits 7 to 9, as written by ratecalc.
	int scale = (kpxvidstate.xcdxxformat.PRINC & 0x380) >> 7;

	// E.g. exsync 10000, scale 0, PERIOD 1e-7 gives 0.001 s, shown as 1000 µs; prin 10000 adds
	// 0.001 s, so with trt 0 the line rate is 1/0.002 = 500 Hz.
	dexsync = exsync * PERIOD * Math.pow(2.0,scale);
	dprin = prin * PERIOD * Math.pow(2.0,scale);

        adjstate.exposure = dexsync * 1000000.0;
        adjstate.linerate = 1.0 / (dexsync + dprin + adjstate.trt);

	// In "Ext. Edge" and "Free Run" the camera times its own exposure, so its value (scaled by
	// 1000) replaces the one derived from exsync.
	if (adj.exposureMode == IntX.CC(120, 101)) {
	    adjstate.exposure = adj.exposure * 1000.0;
	}

	if (adj.exposureMode == IntX.CC(120, 108)) {
	    adjstate.exposure = dexsync * 1000000.0;
	}

	if (adj.exposureMode == 102) {
	    adjstate.exposure = adj.exposure * 1000.0;
	}

	framemode(kpxvidstate);

	// Set 0x8000 reads as "Mastered" (109), clear as "Slaved" (115), matching
	// widgetsToCameraAndFormat.
	switch (kpxvidstate.xcdxxformat.PRINC & 0x8000) {
	case 0: adjstate.vertinput = 115;
	    break;
	case 32768: adjstate.vertinput = 109;
	    break;
	}

	// Bit 1 clear means no external line trigger whatever bit 0x10 holds; with bit 1 set, bit 0x10
	// picks the falling edge over the rising one.
	switch (kpxvidstate.xcdxxformat.PRINC & 0x11) {
	case 0: 
	case 0x10: adjstate.triginput = 110;
	    break;
	case 1: adjstate.triginput = 43;
	    break;
	case 0x11: adjstate.triginput = 45;
	    break;
	}

	adjstate.ydim = kpxvidstate.vidres.y.datsamples;
	super.formatToCameraAndWidgets(camstate, kpxvidstate);
    }

    /**
     * Writes pixel depth and memory layout for the camera's outputBits; depths other than 8, 10
     * and 12 change only pixbits.
     */
    private void
    bitdepthToFormat (NedXCM4040SAT4State adj, Kpxvidstate kpxvidstate)
    {
        kpxvidstate.vidformat.dat.pixbits[0][0][0] = adj.outputBits;
        kpxvidstate.vidformat.dat.pixbits[0][0][1] = adj.outputBits;

        switch (adj.outputBits) {
            case 8:
		kpxvidstate.vidformat.dat.pixmems[0] = 1;
		kpxvidstate.vidformat.xviddim[3] = 4;
		kpxvidstate.vidformat.xdatdim[3] = 4;
	    break;
	    case 10:
	    case 12:
		kpxvidstate.vidformat.dat.pixmems[0] = 2050;
		kpxvidstate.vidformat.xviddim[3] = 2;
		kpxvidstate.vidformat.xdatdim[3] = 2;

		// Packing applies only on the CL2E1 series with bitpack On: 10 bits uses layout 4101 with
		// dimension 4, 12 bits layout 4099 with dimension 2.
		if (fpgaCL2E1Series(model)
			&& adjstate.bitpack == 1
			&& adj.outputBits == 10) {
		    kpxvidstate.vidformat.dat.pixmems[0] = 4101;
		    kpxvidstate.vidformat.xviddim[3] = 4;
		    kpxvidstate.vidformat.xdatdim[3] = 4;
		} else if (fpgaCL2E1Series(model)
			&& adjstate.bitpack == 1
			&& adj.outputBits == 12) {
		    kpxvidstate.vidformat.dat.pixmems[0] = 4099;
		    kpxvidstate.vidformat.xviddim[3] = 2;
		    kpxvidstate.vidformat.xdatdim[3] = 2;
		}
	    break;
        }
    }

    @Override
    void
    cameraToFormatAndWidgets (
        CameraState camstate,
        Kpxvidstate kpxvidstate)
    {
        NedXCM4040SAT4State adj = (NedXCM4040SAT4State) camstate;

        // Applies the camera's bit depth to the format first; the switch below then adjusts the
        // layout it set.
        bitdepthToFormat(adj, kpxvidstate);

	if (adj.exposureMode == 102
		|| adj.exposureMode == IntX.CC(120, 101)) {
	    adjstate.exposure = adj.exposure * 1000.0;
	}

	// Takes the camera's clock so that ratecalc and formatToCameraAndWidgets derive PERIOD from
	// it.
	adjstate.camclock = adj.CLCLK;

	kpxvidstate.vidformat.dat.pixbits[0][0][0] = adj.outputBits & 0x0f;
        kpxvidstate.vidformat.dat.pixbits[0][0][1] = adj.outputBits & 0x0f;

	switch (adj.outputBits & 15) {
	case 8: kpxvidstate.vidformat.dat.pixmems[0] = 1;
	    kpxvidstate.vidformat.xviddim[3] = 4;
	    kpxvidstate.vidformat.xdatdim[3] = 4;
	    break;
	// With 10-bit packing on, the packed layout from bitdepthToFormat is kept untouched.
	case 10: if (fpgaCL2E1Series(model) && adjstate.bitpack == 1) {
		break;
	    }
	    kpxvidstate.vidformat.dat.pixmems[0] = 2;
	    kpxvidstate.vidformat.xviddim[3] = 2;
	    kpxvidstate.vidformat.xdatdim[3] = 2;
	    break;
	}

	// Outside "Free Run" the grabber paces lines, so the base PRINC bits are set and the counts
	// are recomputed from adjstate.
	if (adj.exposureMode != 102)
	{
	    kpxvidstate.xcdxxformat.PRINC |= 2;
	    kpxvidstate.xcdxxformat.PRINC |= 8;
	    kpxvidstate.xcdxxformat.PRINC |= 64;
	    kpxvidstate.xcdxxformat.PRINC |= 4096;
	    kpxvidstate.xcdxxformat.PRINC |= 32768;

	    ratecalc(camstate, kpxvidstate);
	    framemode(kpxvidstate);
	} else  {
	    // In "Free Run" the camera runs itself: trigger input is forced to "None", PRINC bits 1
	    // and 2 are cleared, and both counts are set to 1.
	    adjstate.triginput = 110;
	    kpxvidstate.xcdxxformat.PRINC &= ~1;
	    kpxvidstate.xcdxxformat.PRINC &= ~2;
	    kpxvidstate.xcdxxformat.exsync = 1;
	    kpxvidstate.xcdxxformat.prin = 1;
	}
        super.cameraToFormatAndWidgets (camstate, kpxvidstate);
    }

    private void
    framemode(Kpxvidstate kpxvidstate) {
	kpxvidstate.vidformat.is.fieldperiodicity = 1;
	if ( (kpxvidstate.xcdxxformat.PRINC  & 1) != 0 ) {
	    kpxvidstate.vidformat.is.fieldperiodicity = 1;
	}
    }

    @Override
    void
    widgetsToCameraAndFormat (
        CameraState camstate,
        Kpxvidstate kpxvidstate,
        Object source)
    {
        NedXCM4040SAT4State adj = (NedXCM4040SAT4State) camstate;

        bitdepthToFormat(adj, kpxvidstate);

	kpxvidstate.vidres.y.datsamples = adjstate.ydim;
	kpxvidstate.vidres.y.vidsamples = adjstate.ydim;

	// PRINC is rebuilt from zero so that no trigger, drive or scale bit from the previous format
	// survives.
	kpxvidstate.xcdxxformat.PRINC = 0;

	kpxvidstate.xcdxxformat.EXSYNC = 0;
	kpxvidstate.xcdxxformat.PRINC |= 2;
	kpxvidstate.xcdxxformat.PRINC |= 8;
	kpxvidstate.xcdxxformat.PRINC |= 64;
	kpxvidstate.xcdxxformat.PRINC |= 4096;
	kpxvidstate.xcdxxformat.PRINC |= 32768;

	if ( adj.exposureMode == IntX.CC(120, 108) ) {
	    if (source == ni_exposure) {
		adjstate.linerate = 1000000.0 / adjstate.exposure;
	    }
	}

	if ( adj.exposureMode == 102
		|| adj.exposureMode == IntX.CC(120, 101)) {
	    adjstate.exposure = adj.exposure * 1000.0;
	}

	if (adj.exposureMode != 102) {
	    // When exposure was the edited field, the line rate is raised to its limit (58000 Hz);
	    // since 1/58000 is about 17 µs, most exposures leave ratecalc a gap of zero and the
	    // shortest prin count, so lines run as fast as the exposure allows.
	    if (source == ni_exposure) {
		adjstate.linerate =
		    ( (MoiConstraintDbl)ni_linerate.getConstraints()
			).getMaxValue();
	    }
	    ratecalc(camstate, kpxvidstate);
	    framemode(kpxvidstate);
	} else {
	    adjstate.triginput = 110;
	}

	// 43 sets bit 1 with bit 16 clear (rising edge), 45 sets both (falling edge), and 110 clears
	// bit 1, leaving bit 16 ignored on read-back.
	switch (adjstate.triginput) {
	case 43: kpxvidstate.xcdxxformat.PRINC |= 1;
	    kpxvidstate.xcdxxformat.PRINC &= ~16; //negative bit

	    break;
	case 45: kpxvidstate.xcdxxformat.PRINC |= 1;
	    kpxvidstate.xcdxxformat.PRINC |= 16; //negative bit
	    break;
	case 110: kpxvidstate.xcdxxformat.PRINC &= ~1;
	    break;
	}

	switch (adjstate.vertinput) {
	case 109:
	    kpxvidstate.xcdxxformat.PRINC |= 32768;
	    break;
	case 115:
	    kpxvidstate.xcdxxformat.PRINC &= ~32768;
	    break;
	}

	kpxvidstate.vidres.y.datsamples = adjstate.ydim;
	kpxvidstate.vidres.y.vidsamples = adjstate.ydim;

        super.widgetsToCameraAndFormat (camstate, kpxvidstate, source);
    }

    /**
     * Converts adjstate line rate and exposure into exsync and prin counts of PERIOD, plus a
     * shared power-of-two scale written into PRINC.
     */
    private void
    ratecalc(CameraState camstate, Kpxvidstate kpxvidstate) {

	NedXCM4040SAT4State adj = (NedXCM4040SAT4State) camstate;
	kpxvidstate.xcdxxformat.prin = 0;
	kpxvidstate.xcdxxformat.exsync = 0;
	int scale, i;

	double exsyncMax = 65535.0;
	double dexsync, dprin;
	double PERIOD = 4.0 / adjstate.camclock;
	// Idle time per line left after exposure and trt; clamped at zero when the requested rate
	// cannot fit, e.g. 500 Hz with 1000 µs exposure gives 0.002 - 0.001 = 0.001 s.
	double desired = Math.max(0.0,
		1.0 / adjstate.linerate - adjstate.trt - adjstate.exposure / 1000000.0);
	double temp1 = adjstate.exposure / 1000000.0;
	double exposure = temp1 / PERIOD;
	double prinC = desired / PERIOD;

	// Both counts are held at 20 or more before scaling; with PERIOD 1e-7 and the example above
	// both counts are 10000.
	temp1 = Math.max(20.0, exposure);
	double temp2 = Math.max(20.0, prinC);

	// halve both counts until they fit, recording the scale exponent
	scale = 0;
	// E.g. 20000 µs at PERIOD 1e-7 is 200000 counts: halved twice to 50000 with scale 2, and prinC
	// is halved by the same factor so both share one scale.
	while ((int)temp1 > 65535 || (int)temp2 > 65535) {
	    temp1 = temp1 / 2.0;
	    temp2 = temp2 / 2.0;
	    scale++;
	    // Scaling stops at exponent 7; any count still above 65535 is clamped by the min just
	    // below.
	    if (scale >= 7) {
		break;
	    }
	}

	prinC = Math.min(temp2, exsyncMax);
	exposure = Math.min(temp1, exsyncMax);

	// With an external edge trigger the line start comes from the signal, so the gap count is held
	// at 1.
	if (adjstate.triginput != 110) {
	    prinC = 1.0;
	}

	// Halving can drop a count below 1, so both are held at a minimum of 1.
	exposure = Math.max(1.0, exposure);
	prinC = Math.max(1.0, prinC);

	// Scale goes into PRINC bits 7 to 9 (mask 0x380), which formatToCameraAndWidgets reads back to
	// rebuild exposure and line rate. The old scale is cleared first.
	kpxvidstate.xcdxxformat.PRINC &= ~0x380;
	kpxvidstate.xcdxxformat.PRINC |= scale << 7;
	// The short cast keeps only 16 bits; formatToCameraAndWidgets masks with 0xffff to recover
	// counts up to 65535.
	kpxvidstate.xcdxxformat.exsync = (short)IntX.round(exposure);
	kpxvidstate.xcdxxformat.prin = (short)IntX.round(prinC);
    }



    private String
    cameraName(int submodel) {
	String name;
	// Maps the submodel code to the camera name passed to the camera state and control; an unknown
	// code gives an empty name.
	switch(submodel) {
	case 18177: name = "XCM4040SAT4"; break;
	case 18178: name =  "XCM4040SAT2"; break;
	case 18179: name = "XCM2040SAT4"; break;
	case 18180: name =  "XCM2040SAT2"; break;
	case 18181: name = "XCM6040SAT4"; break;
	case 18182: name =  "XCM6040SAT2"; break;
	case 18183: name =  "XCM1040SAT2"; break;
	default: name = ""; break;
	}
	return name;
    }

    @Override
    protected void
    exportCameraToFormat (CameraState camstate, Kpxvidstate kpxvidstate)
    {
	// Appends the camera panel's upload stream to the format's control data, after the leading
	// reset, transmit-EOT, receive-EOT and init bytes.
	if (this.pan_camctrl == null) {
	    return;
	}
	try {
	    // Byte count of the leading sections kept from the existing cntldata8;
	    // downloadFormatToCamera reads the upload bytes from this same offset.
	    int nlen = kpxvidstate.camcntl.cntlcntreset
		      + kpxvidstate.camcntl.cntlcntxmteot
		      + kpxvidstate.camcntl.cntlcntrcveot
		      + kpxvidstate.camcntl.cntlcntinit;
	    byte[] dataStream
		= this.pan_camctrl.getUploadDataStream();
	    byte[] buffer = new byte[nlen + dataStream.length];
	    System.arraycopy(
		kpxvidstate.camcntl.cntldata8, 0, buffer, 0, nlen);
	    System.arraycopy(
		dataStream, 0, buffer, nlen, dataStream.length);
	    kpxvidstate.camcntl.cntldata8 = buffer;
	    // cntlcntadj records the stream length so downloadFormatToCamera knows how many bytes to
	    // extract.
	    kpxvidstate.camcntl.cntlcntadj = dataStream.length;

	    // Timeout and retries only rise, so the stream's needs are met without weakening existing
	    // settings; retries get one more than the panel asks for.
	    kpxvidstate.camcntl.cntlrcvtout = Math.max(
		kpxvidstate.camcntl.cntlrcvtout,
		this.pan_camctrl.getUploadDataTimeout());

	    kpxvidstate.camcntl.cntlretries = Math.max(
		kpxvidstate.camcntl.cntlretries,
		this.pan_camctrl.getUploadDataRetries() + 1);

	    SerialControlParms parms = this.pan_camctrl.getRS232Parms();
	    if (parms != null) {
		// Stores ten times the baud rate; with no serial parameters this entry is left as it was.
		kpxvidstate.camcntl.cntlparms[0] = parms.baud * 10;
	    }
	} catch (SerialControlException sce) {
	    ErrLog.post(this, sce);
	}
    }

    /**
     * Inverse of exportCameraToFormat: copies cntlcntadj bytes, starting after the four leading
     * sections, back into the camera panel.
     */
    @Override
    void
    downloadFormatToCamera(
        CameraState camstate, Kpxcamcntl kpxcamcntlform)
    {
	// Acts only for cntlmode 4 and a non-empty upload section; otherwise the camera panel keeps
	// its current stream.
	if (kpxcamcntlform.cntlmode == 4
	    && kpxcamcntlform.cntlcntadj != 0) {
	    try {
		byte[] buffer = new byte[kpxcamcntlform.cntlcntadj];
		System.arraycopy(
		    kpxcamcntlform.cntldata8,
		    kpxcamcntlform.cntlcntreset
			+ kpxcamcntlform.cntlcntxmteot
			+ kpxcamcntlform.cntlcntrcveot
			+ kpxcamcntlform.cntlcntinit,
		    buffer, 0, buffer.length);
		this.pan_camctrl.setUploadDataStream(buffer);
	    } catch (SerialControlException sce) {
		ErrLog.post(this, sce);
	    }
	}
    }
}
