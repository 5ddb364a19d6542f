/*
 * Builds a capture-adjust dialog for a camera with three submodels and translates its trigger and
 * exposure settings into grabber parameters. Camera, adjust and serial-port state are kept per
 * unit in the shared keeper; the constructor takes clones of them and dispose writes them back.
 * Widget edits reach muiAction, which reads them into adjstate through getMuiInput.
 * widgetsToCameraAndFormat and widgetsToCamcard then pack adjstate into bit fields and 16-bit
 * clock counts in camcard.initialargs, and formatToCameraAndWidgets unpacks those fields back into
 * adjstate.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXTakenakaFC1300Adjust extends XCAPCaptureAdjust2 implements MuiInputee {
    /**
     * Shared store whose camstate, adjstate and rs232parm arrays are indexed by getUnitID(), so
     * settings outlive this dialog and are restored by the next one for the same unit.
     */
    final PIXCIDXXTakenakaFC1300Parms keeper =
	PIXCIDXXTakenakaFC1300Parms.keeper;

    /* widgets */
    MuiListInput	lst_shutterMode;
    MuiNumInput		ni_integrationtime, ni_framerate, ni_trigerate;
    MuiListInput	lst_triginput;
    MuiDoxInput		dox_trigmode;
    MuiFlip             flp_framerate;
    MuiStdBtn           btn_std;
    MuiBoxN             box_trig;

    /* properties */
    int			submodel;
    /**
     * Also assigned to captadjparms in the constructor, so the superclass and this class work on
     * the same object.
     */
    PIXCIDXXTakenakaFC1300State
			adjstate = null;

    /* non-widgets: */
    TakenakaFC1300Control
                        pan_camctrl;
    /**
     * card is the top-level card set and card0 the capture sub-cards; setMuiDisable switches them
     * to show the trigger card, and both are still null while the constructor's first enable pass
     * runs.
     */
    MuiCard             card, card0;
    String              camtitle;
    /**
     * Non-null only while the info dialog exists; muiAction clears it when that dialog reports
     * back.
     */
    MuiDialog           dlg_info;

    /**
     * Option bit 1 forces fresh camera and adjust state, bit 4 forces fresh serial parameters, and
     * 0x40 suppresses show-and-tell and leaves hook setup to setHooks. Any submodel other than the
     * three listed codes throws IllegalArgumentException, after keeper slots may already have been
     * created.
     */
    public PIXCIDXXTakenakaFC1300Adjust(MuiFrame frame, Kpxlib kpxlib,
					VideoImageObj vidimg, ImageVorkerVideo previewObject,
					int options, int submodel, String title) {
        super(frame, kpxlib, vidimg, previewObject, true, options);
	this.submodel = submodel;
	camtitle = title;

	/* READ CONFIG */
	if ((options & 1) != 0 ||
	    keeper.camstate[getUnitID()] == null)
	    keeper.camstate[getUnitID()] = new TakenakaFC1300State();
	// A saved adjust state is used only as a clone, so edits do not reach the keeper until
	// dispose.
	if ((options & 1) == 0 &&
	    keeper.adjstate[getUnitID()] != null)
	    captadjparms = adjstate = (PIXCIDXXTakenakaFC1300State)
		keeper.adjstate[getUnitID()].clone();
	else captadjparms = adjstate = new PIXCIDXXTakenakaFC1300State();
	if ((options & 4) != 0 ||
	    keeper.rs232parm[getUnitID()] == null)
	    keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
	/* ASSERT: keeper.camstate[getUnitID()] != null */
        camstate = (TakenakaFC1300State)
	    keeper.camstate[getUnitID()].clone();

        /* some safe values */
	switch (submodel) {
	// linefreq is the number of line clocks per second, used to convert seconds to clock counts,
	// and yDim is the full frame height. Both must be set before the widgets, because the
	// integration limits below are computed from linefreq.
	case 0x0A01:
	    adjstate.linefreq = 12400.0;
	    adjstate.yDim = 1024;
	    break;
	case 0x0A02:
	    adjstate.linefreq = 11960.0;
	    adjstate.yDim = 779;
	    break;
	case 0x0A03:
	    adjstate.linefreq = 15730.0;
	    adjstate.yDim = 494;
	    break;
	default:
	    throw new IllegalArgumentException();
	}

	/*
	 * Camera control
	 *  -- created unconditionally.
	 */
	camctrl = pan_camctrl = new TakenakaFC1300Control
	    (this /*mui*/, (TakenakaFC1300State) camstate,
	     keeper.rs232parm[getUnitID()],
	     camtitle, "", ((options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0) |
	     0x4000);

	/* WIDGETS */

	/* Trigger Panel */
	MoiFrases frases = new MoiFrases(getClass());
	lst_shutterMode = new MuiListInput(this,
					   new RefIntVar(((TakenakaFC1300State) camstate).shutterMode),
					   frases, "Camera Shutter Mode", MuiStyle.intWidth, true,
					   32);
	lst_shutterMode.addItem(frases, "Internal", 'M');
	lst_shutterMode.addItem(frases, "Async Reset", 'A');
	lst_shutterMode.addItem(frases, "Pulse Width", 'P');
	lst_shutterMode.fixVar();
	lst_shutterMode.setTip(frases, "Camera's operating mode; a duplicate of the Shutter Mode control for convenience. See the Takenaka camera's manual for more information.");

        dox_trigmode = new MuiDoxInput(
	    this, new RefIntVar(adjstate.trigmode), -1,
	    true, 131072);
        dox_trigmode.addItem(frases, "Single Shot", 's', true);
        dox_trigmode.addItem(frases, "Continuous", 'c', true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(frases, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

	lst_triginput = new MuiListInput(this,
					 new RefIntVar(adjstate.triginput),
					 frases, "Trigger Input", MuiStyle.intWidth, true,
					 32);
	lst_triginput.addItem(frases, "None", 'n');
	lst_triginput.addItem(frases, "Rising Edge", '+');
	lst_triginput.addItem(frases, "Falling Edge", '-');
	lst_triginput.fixVar();
	lst_triginput.setTip(frases, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

	// Limits are 1 to 8388608 line periods with a step of 10 periods; at linefreq 12400 that is
	// about 80.6 µs to 676.5 s.
	ni_integrationtime = new MuiNumInput(
	    this, frases, "Controlled Integration", null,
	    new RefDblVar(adjstate.integration),
	    new MoiConstraintDblTime(1.0/adjstate.linefreq, 8388608.0/adjstate.linefreq),
	    new MoiStrDblTime(102, 3, MuiStyle.intWidth,
			      15, 4, 4),
	    new MoiIncDecDbl(10.0/adjstate.linefreq),
			      MuiStyle.intWidth, -1069481952);
	ni_integrationtime.setTip(frases, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

	// ni_framerate and ni_trigerate are both bound to adjstate.framerate, and flp_framerate shows
	// only one of them at a time.
	ni_framerate = new MuiNumInput(
	    this, frases, "Controlled Frame Rate", null,
	    new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(adjstate.frameratemin, adjstate.frameratemax),
	    new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
			      786438,
			      262144, 262144),
	    new MoiIncDecDbl(1.0, 1.0, 5, 4),
	    MuiStyle.intWidth, -1069481952);
	ni_framerate.setTip(frases, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

	ni_trigerate = new MuiNumInput(
	    this, frases, "Min. Retrigger Period", null,
	    new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(adjstate.frameratemin, adjstate.frameratemax),
	    new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
			      786528,
			      32, 262144),
	    new MoiIncDecDbl(1.0, 1.0, 5, 4),
	    MuiStyle.intWidth, -1069481952);
	ni_trigerate.setTip(frases, "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

        // Event code 4194304 from this button opens the info dialog in muiAction.
        btn_std = new MuiStdBtn(this, 4194304, 64);
	flp_framerate = new MuiFlip();
	flp_framerate.addFlip('f', ni_framerate);
	flp_framerate.addFlip('t', ni_trigerate);

        // A null source makes getMuiInput read every field, including framerate, so adjstate
        // matches the widgets before the first enable pass.
        getMuiInput(null);
        setMuiDisable(camstate);

	box_trig = new MuiBoxN(frases, "Trigger",
			       new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_trig, 0, -1,
			1, 1, GridBagConstraints.EAST, lst_shutterMode);
	AwtX.gridBagAdd(box_trig, 0, -1,
			1, 1, GridBagConstraints.EAST, ni_integrationtime);
	AwtX.gridBagAdd(box_trig, 0, -1,
			1, 1, GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(box_trig, 0, -1,
			1, 1, GridBagConstraints.EAST, lst_triginput);
        AwtX.gridBagAdd(box_trig, 0, -1,
			1, 1, GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

	MuiBoxN box_res = new MuiBoxN(frases, "Resolution",
				      new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_res, 0, -1,
			1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
			MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box_res, 0, -1,
			1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
	// box_bufs, box_live, btn_aoiall, btn_aoisub and pan_saved are used here but not created in
	// this class.
	card0 = new MuiCard(0x60000);
	card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
	card0.addCard(frases, "Res", "Capt Res", box_res);
	card0.addCard(frases, "Trig", "Capt Trig", box_trig);

	/* TOP PANEL */
	card = new MuiCard(0x140000);
	card.addCard(frases, "Capt",
		     new MuiBox1(frases, "Capture",
				 new MuiBorderPanel(null, null, card0,
						    null, box_live)));
	card.addCard(frases, "Preset", pan_saved);

	/* TOP LEVEL LAYOUT */
        swingSetLayout (new BorderLayout());
	// The title is the board name when there is no video image, otherwise the model name
	// configured for that unit.
	swingAdd ("West", new MuiBox1
		  (vidimg == null?
		   kpxlib.getBoardName():
		   kpxlib.modelName(kpxlib.getConfModel(vidimg.getUnitID()),
				    true),
		   card));
	swingAdd ("Center", new MuiBox1
		  (title, new MuiBorderPanel(null, null, pan_camctrl,
			   null, new MuiBorderPanel(null, null, new MuiBox1(pan_camctrl.getActivityCanvas()), new MuiBox1(btn_std), null))));

        pack();
        setDefaultLocation();
        setVisible(true);

	// With 0x40 set, hooks are installed later through the overriding setHooks, which first runs
	// show-and-tell.
	if ((options & 0x40) == 0)
	    super.setHooks();
    }

    protected void setHooks() {
	if ((_options & 0x40) != 0 &&
	    pan_camctrl instanceof TakenakaFC1300Control) {
		pan_camctrl.showAndTell();
	}
	super.setHooks();
    }

    /**
     * Saves the camera state (skipped if it is not of the expected type), the serial parameters
     * and a clone of adjstate into the keeper, then disposes the camera control before the
     * superclass.
     */
    public void dispose() {
	if (pan_camctrl != null) {
	    try {
		keeper.camstate[getUnitID()] =
		    (TakenakaFC1300State) pan_camctrl.getCameraState();
	    } catch (ClassCastException e) {}
	    keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)
		pan_camctrl.getRS232Parms();
	    keeper.adjstate[getUnitID()] = (PIXCIDXXTakenakaFC1300State)
		adjstate.clone();
	}
	if (pan_camctrl != null)
	    pan_camctrl.dispose();

	super.dispose();
    }

    public static int getAdjustPanelType() {
	return TYPECAMERACUSTOM;
    }

    /*
     * Generate Snap Parameter String
     */

    protected void snapExsyncParameters(RefString str, Object args[]) {
	snapParameters(str, args, box_trig, lst_shutterMode);
    }

    /*
     * MUI IO
     */

    void setMuiDisable(CameraState camstate,
		       Jxcformat format, Jpxcamcard camcard, Jpxvidmode videomode) {
	// Activation rules: the shutter mode list needs the channel open or offline; integration also
	// needs shutter mode 'P'; frame rate needs continuous mode, no trigger input and a mode other
	// than 'M'; trigger input and mode need a mode other than 'M'; the retrigger period depends
	// only on an edge trigger being selected.
	TakenakaFC1300State camst = (TakenakaFC1300State) camstate;

	/* before we change the active state of the MuiInputs */
	boolean wasARactive = ni_integrationtime.getActive();
	boolean wasFRactive = ni_framerate.getActive();
	boolean wasTRactive = lst_triginput.getActive();
	boolean wasTModeActive = dox_trigmode.getActive();
	boolean wasTriggerActive = ni_trigerate.getActive();

	/* set active state */
	boolean connected = pan_camctrl.isChannelOpenOrOffline();
	lst_shutterMode.setActive(connected, 0);
	ni_integrationtime.setActive(connected &&
				     camst.shutterMode == 'P',
				     0);
	ni_framerate.setActive(connected &&
			       adjstate.trigmode == 'c'  && adjstate.triginput == 'n' &&
			       camst.shutterMode != 'M',
			       0);
	lst_triginput.setActive(connected &&
				camst.shutterMode != 'M',
				0);
	dox_trigmode.setActive(connected &&
			       camst.shutterMode != 'M',
			       0);
	ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-', 0);
	// With an edge trigger the flip shows the retrigger period, otherwise the controlled frame
	// rate.
	flp_framerate.setFlip(adjstate.triginput == '+' || adjstate.triginput == '-'? 't': 'f');

	/* if any became active, show the trigger card */
	if ((!wasARactive && ni_integrationtime.getActive()) ||
	    (!wasFRactive && ni_framerate.getActive()) ||
	    (!wasTRactive && lst_triginput.getActive()) ||
	    (!wasTModeActive && dox_trigmode.getActive()) ||
	    (!wasTriggerActive && ni_trigerate.getActive())) {
	    // The card null checks cover the constructor's call, which happens before the cards exist;
	    // a rejected card name is ignored.
	    try {
		if (card != null && card0 != null) {
		    card.setCard("Capt");
		    card0.setCard("Trig");
		}
	    }
	    catch(IllegalArgumentException e) {
	    }
	}

	super.setMuiDisable(camstate, format, camcard, videomode);
    }

    /**
     * Chooses format geometry, frameratemax and rnl (the minimum total clock count in
     * widgetsToCamcard) per submodel. For example, 0x0A01 at camera frame rate 24 in mode 'M'
     * gives ydim 515 and a 24 fps maximum, and otherwise gives ydim 1030 and 12 fps. 0x0A03 leaves
     * the format unchanged.
     */
    void setMuiConstraints(CameraState camstate, Jxcformat format,
			   Jpxcamcard camcard, Jpxvidmode videomode) {
	TakenakaFC1300State camst = (TakenakaFC1300State) camstate;

	/*
	 * frame rate constraint
	 */
	switch (submodel) {
	case 0x0A01:
	    if (camst.framerate == 24 && camst.shutterMode == 'M')	{
		format.pxform.ydim = 515;
		format.pxform.xaspect = 60;
		format.pxform.yaspect = 30;
		format.voffset = 0;
		adjstate.frameratemax = 24.0;
		adjstate.rnl = 522;
	    } else {
		format.pxform.ydim = 1030;
		format.pxform.xaspect = 30;
		format.pxform.yaspect = 30;
		format.voffset = 1;
		adjstate.frameratemax = 12.0;
		adjstate.rnl = 1044;
	    }
	    break;
	case 0x0A02:
	    if (camst.framerate == 24) {
		format.pxform.ydim = 390;
		format.pxform.xaspect = 60;
		format.pxform.yaspect = 30;
		format.hoffset = 77;
		format.voffset = 4;
		adjstate.frameratemax = 30.0;
		adjstate.rnl = 397;
	    } else {
		format.pxform.ydim = 779;
		format.pxform.xaspect = 30;
		format.pxform.yaspect = 30;
		format.hoffset = 77;
		format.voffset = 8;
		adjstate.frameratemax = 15.0;
		adjstate.rnl = 793;
	    }
	    break;
	case 0x0A03:
	    adjstate.frameratemax = 40.0;
	    adjstate.rnl = 508;
	    break;
	default:
	    throw new IllegalArgumentException();
	}
	/* fix update constraint */
	ni_framerate.setConstraintsAndFix
	    (new MoiConstraintDblFreq(adjstate.frameratemin, adjstate.frameratemax));
	// Both rate widgets get the same bounds because they share framerate, which is then clamped;
	// for example, 20 fps becomes 12 when the maximum drops to 12.
	ni_trigerate.setConstraintsAndFix
	    (new MoiConstraintDblFreq(adjstate.frameratemin, adjstate.frameratemax));

	/* make sure new constraint won't break times */
	adjstate.framerate = Math.min(adjstate.frameratemax,
			Math.max(adjstate.frameratemin, adjstate.framerate));

	super.setMuiConstraints(camstate, format, camcard, videomode);
    }

    /**
     * A null source reads both rate widgets, and the later ni_trigerate read wins. Shutter mode is
     * not read here because muiAction forwards it to the camera control.
     */
    void getMuiInput(Object source) {
	adjstate.integration = ((RefDbl) ni_integrationtime.getTheVar()).get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	if (source == null || source == ni_framerate)
	    adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	if (source == null || source == ni_trigerate)
	    adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

	super.getMuiInput(source);
    }

    /**
     * Both rate widgets are refreshed from the single framerate value.
     */
    void setMuiInput() {
	lst_shutterMode.updateVar(((TakenakaFC1300State) camstate).shutterMode);
	ni_integrationtime.updateVar(adjstate.integration);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triginput.updateVar(adjstate.triginput);
	dox_trigmode.updateVar(adjstate.trigmode);

	super.setMuiInput();
    }

    /**
     * Bit 1 of initialargs[0] selects continuous mode. The upper 16 bits of [0] and [1] hold the
     * total and integration clock counts, and bit 0x40 enables a multiplier of 2^(shift+1), where
     * shift comes from bits 7 to 9. For example, at linefreq 12400 with no multiplier, 124 and
     * 1116 clocks give 0.01 s and 0.09 s, so framerate is 10.
     */
    void formatToCameraAndWidgets (CameraState ue_camstate,
				   Jxcformat format, Jpxcamcard camcard,
				   Jpxvidmode videomode, Jpxvidparm videoparm) {
	TakenakaFC1300State camstate = (TakenakaFC1300State) ue_camstate;

	adjstate.trigmode = (camcard.initialargs[0]&2) == 0 ? 's' : 'c';
	int shutterclocks = (camcard.initialargs[1]>>16)&0xFFFF;
	int totalclocks = (camcard.initialargs[0]>>16)&0xFFFF;
	double integration, total;
	if ((camcard.initialargs[0] & 0x40) == 0) {
	    integration = shutterclocks / adjstate.linefreq;
	    total = totalclocks / adjstate.linefreq;
	} else {
	    int shift = ((camcard.initialargs[0] >> 7) & 0x07);
	    integration = shutterclocks /
		adjstate.linefreq * Math.pow(2, shift + 1);
	    total = totalclocks /
		adjstate.linefreq * Math.pow(2, shift + 1);
	}
	adjstate.framerate = 1.0 / (integration + total);
	adjstate.integration = integration;

	// Bit 0 enables the edge trigger and bit 4 selects the falling edge; bit 4 alone still means
	// no trigger.
	switch (camcard.initialargs[0] & 0x11) {
	case 0: case 0x10: adjstate.triginput = 'n'; break;
	case 1: adjstate.triginput = '+'; break;
	case 17: adjstate.triginput = '-'; break;
	}
    }

    /**
     * Only camera frame rate 12 gives the full yDim; any other rate halves it, for example 1024
     * becomes 512. Mode 'A' fixes integration at 0.0001 s before encoding.
     */
    void cameraToFormatAndWidgets (CameraState ue_camstate,
				   Jxcformat format, Jpxcamcard camcard,
				   Jpxvidmode videomode, Jpxvidparm videoparm) {
	TakenakaFC1300State camstate = (TakenakaFC1300State) ue_camstate;

	if (camstate.framerate == 12) {
	    format.pxform.ydim = adjstate.yDim;
	} else {
	    format.pxform.ydim = adjstate.yDim/2;
	}
	if (camstate.shutterMode ==
	    'A') {
	    adjstate.integration = 0.0001;
	}
	if (camstate.shutterMode !=
	    'M') {
	    widgetsToCamcard(camstate, format, camcard, null);
	} else {
	    /* zap conflicting interpretation */
	    adjstate.triginput = 'n';
	    adjstate.trigmode = 's';

	    /* the grabber does not have any control over the exposure in this mode */
	    camcard.initialargs[0] &= ~3;
	    camcard.initialargs[1] &= 0x0000FFFF;
	    adjstate.integration = 0.0;
	}
	camcardToFormat(camstate, format, camcard);
    }


    /**
     * Bits 2 and 3 are always set. An integration edit resets framerate to its maximum here,
     * because widgetsToCamcard is given a null source and so does not reset it itself.
     */
    void widgetsToCameraAndFormat (CameraState ue_camstate,
				   Jxcformat format, Jpxcamcard camcard,
				   Jpxvidmode videomode, Jpxvidparm videoparm,
				   Object source) {
	TakenakaFC1300State camstate = (TakenakaFC1300State) ue_camstate;

	camcard.initialargs[0] |= 0xC;
	if (source == ni_integrationtime)
	    adjstate.framerate = adjstate.frameratemax;

	if (camstate.shutterMode !=
	    'M') {
	    widgetsToCamcard(camstate, format, camcard, null);
	} else {
	    /*
	     * the grabber does not have any control over the exposure in this mode
	     */
	    camcard.initialargs[1] &= 0x0000FFFF;
	    adjstate.integration = 0.0;
	}
	// The inverse of the decode in formatToCameraAndWidgets: bit 0 enables the trigger and bit 4
	// selects its polarity.
	switch (adjstate.triginput) {
	case '+':
	    camcard.initialargs[0] |= 1;
	    camcard.initialargs[0] &= ~0x10;
	    break;
	case '-':
	    camcard.initialargs[0] |= 1;
	    camcard.initialargs[0] |= 0x10;
	    break;
	case 'n':
	    camcard.initialargs[0] &= ~0x1;
	    break;
	}
	switch (adjstate.trigmode) {
	case 'c':
	    camcard.initialargs[0] |= 2;
	    break;
	case 's':
	    camcard.initialargs[0] &= ~2;
	    break;
	}
	camcardToFormat(camstate, format, camcard);
    }

    /**
     * periodic becomes 2 for an edge trigger, 1 for continuous and 4 otherwise; mode 'M' always
     * yields 1.
     */
    private void camcardToFormat(TakenakaFC1300State ue_camstate,
				 Jxcformat format, Jpxcamcard camcard) {
	/* derive grab trigger type */
	if ((camcard.initialargs[0] & 1) != 0 &&
	    ue_camstate.shutterMode != 'M') {
	    format.pxform.periodic = 2;
	} else if ((camcard.initialargs[0] & 2) != 0 &&
		   ue_camstate.shutterMode != 'M') {
	    format.pxform.periodic = 1;
	} else {
	    format.pxform.periodic = 4;
	}
	/* override */
	if (ue_camstate.shutterMode ==
	    'M') {
	    format.pxform.periodic = 1;
	}
    }

    /**
     * The gap is the frame period minus integration, floored at 0. Both times are converted to
     * line clocks, scaled to fit 16 bits and written to the upper halves of initialargs. For
     * example, at linefreq 12400, 10 fps and 0.01 s integration give 124 integration clocks and
     * 1116 total clocks, with no scaling.
     */
    private void widgetsToCamcard(TakenakaFC1300State ue_camstate,
				  Jxcformat format, Jpxcamcard camcard, Object source) {
	double integration = adjstate.integration;
	double framerate = adjstate.framerate;

	if (ue_camstate.shutterMode ==
	    'M') {
	    // In mode 'M' the exposure comes from the camera's shutterPeriod in milliseconds.
	    integration = ue_camstate.shutterPeriod/1000.0;
	}

	if (source == ni_integrationtime)
	    framerate = adjstate.framerate = adjstate.frameratemax;

	double total = Math.max(0.0, 1.0/framerate - integration);
	// -1 means no scaling. After k halvings shifter is k-1, so the hardware multiplier
	// 2^(shifter+1) restores the scale. For example, 10 s at 12400 is 124000 clocks, which one
	// halving reduces to 62000 with shifter 0. The negated comparisons also treat NaN as not
	// fitting, and framerate 0 makes total infinite, so the loop runs until shifter reaches 8.
	int shifter = -1;
	integration *= adjstate.linefreq;
	total *= adjstate.linefreq;

	/* scale clock counts down until they fit in 16 bits */
	while (shifter <= 7 &&
	       (!(integration <= 65535.0) || !(total <= 65535.0))) {
	    integration /= 2.0;
	    total /= 2.0;
	    shifter++;
	}

	// At 10 fps the timeout is 2 and the rate is expressed as 10000 fields per 1000 seconds.
	format.timeout = 2*(int) Math.ceil(10.0/framerate);
	format.pxform.vbfields = (int) (framerate*1000.0);
	format.pxform.vbsecs = 1000;

	// Without scaling, integration is at least 6 clocks and total is at least rnl clocks.
	if (shifter < 0) {
	    camcard.initialargs[0] &= ~ 0x40;
	    integration = Math.max(6.0, integration);
	    total = Math.max(adjstate.rnl, total);
	} else {
	    camcard.initialargs[0] |= 0x40;
	    // Still not fitting after nine halvings: undo one halving to reach the largest multiplier
	    // and clip both counts to 65535.
	    if (shifter > 7) {
		shifter = 7;
		integration = Math.min(integration*2.0, 65535.0);
		total = Math.min(total*2.0, 65535.0);
	    }
	    // Replaces the old shift in bits 7 to 9 before writing the new one.
	    camcard.initialargs[0] &= ~(0x7<<7);
	    camcard.initialargs[0] |= (shifter & 0x7)<<7;
	    // The minimums are divided by the multiplier and rounded up; for example, rnl 1044 with
	    // shifter 0 becomes 522.
	    integration = Math.max(Math.ceil(6.0/Math.pow(2, (shifter+1))),
				   integration);
	    total = Math.max(Math.ceil(adjstate.rnl/Math.pow(2, (shifter+1))),
			     total);
	}
	// Lower 16 bits are kept, the count is truncated to an int, and at least 1 is written.
	camcard.initialargs[0] = (camcard.initialargs[0] & 0x0000FFFF) |
	    (Math.max(1, (int) total)<<16);
	camcard.initialargs[1] = (camcard.initialargs[1] & 0x0000FFFF) |
	    (Math.max(1, (int) integration)<<16);
    }

    /*
     * Handle actionPerformed: MuiInput updates/processing
     */

    public void muiAction (Object arg0, Object arg1, Object arg2) {

	// Shutter mode changes are applied through the camera control's own list and handler, then
	// return without touching adjstate.
	if (arg0 == lst_shutterMode) {
	    pan_camctrl.lst_shutterMode.updateVar(lst_shutterMode.getTheVar().get());
	    pan_camctrl.muiAction(pan_camctrl.lst_shutterMode, null, null);
	    return;
	}

        // The info dialog reports itself here; clearing the reference lets the next button press
        // create a new dialog. The lock guards dlg_info.
        synchronized (this) {
	    if (arg0 instanceof MuiDialog) {
		if (arg0 == dlg_info) {
		    dlg_info = null;
		    return;
		}
	    }
	}

	// An existing info dialog is reshown; otherwise a non-modal one is built, with an explicit
	// close button if the GUI asks for one.
	if (arg0.equals(btn_std) && arg1 instanceof Integer) {
	    switch (((Integer) arg1).intValue()) {
	    case 4194304:
		synchronized (this) {
		    if (dlg_info != null)
			dlg_info.setVisible(true);
		    else
			dlg_info = MuiDialog.makeMuiDialog(getMuiWindow(), this,
				    camtitle, false,
				    0x64
				    |
				    (XXAP.guiExplicitCloseButton()?
				     512: 0),
				    new MuiScrollPanel(new TakenakaFC1300Description()));
		}
		return;
	    }
        }

	// Passing the source means only the rate widget that was edited updates framerate.
	if (arg0 instanceof MuiInput) {
	    getMuiInput(arg0);
	}

	super.muiAction1(arg0, arg1);
    }
}
