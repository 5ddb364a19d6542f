/*
 * Builds a capture-adjust dialog for an ES-310 camera on a frame grabber, pairing a camera control
 * pane with grabber-side trigger, frame-rate and exposure widgets. State is kept in adjstate (the
 * grabber widget values), in camstate (a clone of the camera settings) and in the shared keeper
 * workspace; the constructor reads from keeper and dispose writes back to it. Three converters
 * keep the camera state, the capture format and the packed jpxcamcard.initialargs words in step:
 * formatToCameraAndWidgets decodes those words, while cameraToFormatAndWidgets and
 * widgetsToCameraAndFormat encode them. getMuiInput, setMuiConstraints and setMuiDisable read the
 * widgets, clamp their ranges and enable them according to the camera trigger mode.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXKodakES310Adjust extends XCAPCaptureAdjust2 implements MuiInputee {
    /**
     * Shared workspace whose adjstate, camstate and rs232parm arrays are indexed by getUnitID(),
     * so each unit keeps its own saved settings between dialog openings.
     */
    final PIXCIDXXKodakES310Parms keeper = PIXCIDXXKodakES310Parms.keeper;
    MuiListInput lst_videomode;
    MuiDoxInput dox_trigmode;
    MuiNumInput ni_framerate;
    MuiNumInput ni_exposure;
    MuiNumInput ni_trigerate;
    MuiListInput lst_triginput;
    /**
     * Shows ni_framerate under key 'f' or ni_trigerate under key 't'; setMuiDisable picks the key
     * from adjstate.triginput, and both widgets edit adjstate.framerate.
     */
    MuiFlip flp_framerate;
    PIXCIDXXKodakES310State adjstate = null;
    /**
     * Submodel 0x327 selects the "ES-310Turbo" label and a block period of 512/25e6 s (20.48 us)
     * instead of 512/20e6 s (25.6 us).
     */
    int submodel;
    KodakMegaplusES310Control pan_camctrl;
    /**
     * card0 holds the "Buf" and "Trig" cards and sits inside card's "Capt" card; setMuiDisable
     * selects these cards by name.
     */
    MuiCard card0;
    MuiCard card;
    MuiBoxN box_trig;

    /**
     * Construct.
     */
    public PIXCIDXXKodakES310Adjust(MuiFrame theOwnerFrame, Kpxlib theKpxlib, VideoImageObj theImageObject,
	    ImageVorkerVideo theImageVorker, int theOptions, int theSubmodel, String theTitle) {
	// Option bits used below: 1 discards the saved adjust and camera state, 4 discards the saved
	// serial settings, and 0x40 opens the camera pane with NOSHOWANDTELL and skips hook
	// installation at the end of the constructor.
	super(theOwnerFrame, theKpxlib, theImageObject, theImageVorker, true, theOptions);
	submodel = theSubmodel;

	// Setup state container, from workspace.
	if ((theOptions & 1) == 0 && keeper.adjstate[getUnitID()] != null)
	    captadjparms = adjstate = (PIXCIDXXKodakES310State) (keeper.adjstate[getUnitID()].clone());
	else
	    captadjparms = adjstate = new PIXCIDXXKodakES310State();
	// Does our workspace state container hold a valid expansion spec
	// state? If not, make a fresh one.
	if ((theOptions & 1) != 0 || keeper.camstate[getUnitID()] == null)
	    keeper.camstate[getUnitID()] = new KodakMegaplusState();
	// Does our workspace state container hold a valid RS232 state? If
	// not, make a fresh one.
	if ((theOptions & 4) != 0 || keeper.rs232parm[getUnitID()] == null)
	    keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
	// Initialize (private copy of) the expansion spec state, from
	// workspace.
	camstate = (KodakMegaplusState) (keeper.camstate[getUnitID()].clone());
	// Construct camera control pane.
	camctrl = pan_camctrl = new KodakMegaplusES310Control(this, (KodakMegaplusState) (camstate),
		keeper.rs232parm[getUnitID()], theTitle, submodel == 0x327 ? "ES-310Turbo" : "ES-310",
		(theOptions & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
	// Now MUI objects for builtin adjust stuff.
	MoiFrases xlate = new MoiFrases(this.getClass());
	// Bound to the camera state's trigMode, so it mirrors the camera pane's own trigger-mode list;
	// muiAction forwards its changes to that list instead of handling them here.
	lst_videomode = new MuiListInput(this, new RefIntVar(((KodakMegaplusState) (camstate)).trigMode), xlate,
		"Camera Trigger Mode", MuiStyle.intWidth, true, 32);
	lst_videomode.addItem(xlate, "Continuous", IntX.CC('C', 'S'));
	lst_videomode.addItem(xlate, "Controlled", IntX.CC('C', 'D'));
	lst_videomode.addItem(xlate, "Trigger", IntX.CC('T', 'R'));
	lst_videomode.addItem(xlate, "ReTriggered", IntX.CC('R', 'T'));
	lst_videomode.fixVar();
	lst_videomode
		.setTip(
			xlate,
			"Camera's operating mode; a duplicate of the Trigger Mode control for convenience."
				+ " See the Redlake (Kodak) MASD camera's manual for more information.");
	// Values 's' and 'c' go to adjstate.trigmode and are encoded as bit 1 of initialargs[0], set
	// for 'c'.
	dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
	dox_trigmode.addItem(xlate, "Single Shot", (int) 's', true);
	dox_trigmode.addItem(xlate, "Continuous", (int) 'c', true);
	dox_trigmode.fixVar();
	dox_trigmode
		.setTip(xlate,
			"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");
	// Values 'n', '+' and '-' go to adjstate.triginput and are encoded in bits 0 and 4 of
	// initialargs[0]; any value other than 'n' forces trigmode 'c'.
	lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), xlate, "Trigger Input",
		MuiStyle.intWidth, true, 32);
	lst_triginput.addItem(xlate, "None", (int) 'n');
	lst_triginput.addItem(xlate, "Rising Edge", (int) '+');
	lst_triginput.addItem(xlate, "Falling Edge", (int) '-');
	lst_triginput.fixVar();
	lst_triginput
		.setTip(xlate,
			"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");
	ni_framerate = new MuiNumInput(this, xlate, "Controlled Frame Rate", null,
		new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(0.01, 15.0), new MoiStrDblFreq('f',
			3, MuiStyle.intWidth, 786438, 262144, 262144), new MoiIncDecDbl(1.0, 1.0, 5, 4),
		MuiStyle.intWidth, -1069481952);
	ni_framerate.setTip(xlate,
		"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
	// Edits the same adjstate.framerate as ni_framerate; only one of the two is shown at a time,
	// through flp_framerate.
	ni_trigerate = new MuiNumInput(this, xlate, "Min. Retrigger Period", null,
		new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(0.01, 15.0), new MoiStrDblFreq('f',
			3, MuiStyle.intWidth, 786528, 32, 262144),
		new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth, -1069481952);
	ni_trigerate
		.setTip(xlate,
			"The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");
	ni_exposure = new MuiNumInput(this, xlate, "Controlled Exposure", null, new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime(0.1272, 32.436), new MoiStrDblTime('f', 3, MuiStyle.intWidth,
			15, 2, 2),
		new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481952);
	ni_exposure
		.setTip(xlate,
			"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");
	flp_framerate = new MuiFlip();
	flp_framerate.addFlip('f', ni_framerate);
	flp_framerate.addFlip('t', ni_trigerate);
	// finish up
	getMuiInput(null); // we need this to control setMuiDisable fully
	setMuiDisable(camstate);
	// Form panels on Swing screen.
	box_trig = new MuiBoxN(xlate, "Trigger", new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videomode);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode,
		MuiStyle.getScaledVerticalInsets(50));
	MuiBoxN box_aoi = new MuiBoxN(xlate, "Resolution", new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
	// Form final cards other panels on Swing screen.
	card0 = new MuiCard(393216);
	card0.addCard(xlate, "Buf", "Capt Buf", box_bufs);
	card0.addCard(xlate, "Trig", "Capt Trig", box_trig);
	card = new MuiCard(1310720);
	card
		.addCard(xlate, "Capt", new MuiBox1(xlate, "Capture", new MuiBorderPanel(null, null, card0, null,
			box_live)));
	card.addCard(xlate, "Preset", pan_saved);

	swingSetLayout(new BorderLayout());
	swingAdd("Center", new MuiBox1(theTitle, pan_camctrl));
	swingAdd(BorderLayout.WEST, new MuiBox1(theImageObject == null ? theKpxlib.getBoardName()
		: theKpxlib.modelName(theKpxlib.getConfModel(theImageObject.getUnitID()), true), card));
	pack();
	setDefaultLocation();
	setVisible(true);
	// With option 0x40 set, hooks are left to the setHooks override, which first shows the camera
	// pane.
	if ((theOptions & 0x40) == 0)
	    super.setHooks();
    }

    /**
     * Show the camera control when opened disconnected, then install hooks.
     */
    @Override
    protected void setHooks() {
	// The instanceof test is also false when pan_camctrl is null, so showAndTell is skipped in
	// that case.
	if ((_options & 0x40) != 0 && pan_camctrl instanceof KodakMegaplusES310Control)
	    pan_camctrl.showAndTell();
	super.setHooks();
    }

    /**
     * Cleanup accessory to XCAPCaptureAdjust, executed on closing; saves the
     * states to the workspace.
     */
    @Override
    public void dispose() {
	if (pan_camctrl != null) {
	    try {
		// If the pane's state is not a KodakMegaplusState, the cast fails and the workspace keeps
		// its previous camera state, while the serial and adjust states below are still saved.
		keeper.camstate[getUnitID()] = (KodakMegaplusState) pan_camctrl.getCameraState();
	    } catch (ClassCastException e) {
	    }
	    keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
	    // A clone is stored, not the live adjstate, matching the clone taken when the constructor
	    // loads it.
	    keeper.adjstate[getUnitID()] = (PIXCIDXXKodakES310State) (adjstate.clone());
	}
	if (pan_camctrl != null)
	    pan_camctrl.dispose();
	super.dispose();
    }

    public static int getAdjustPanelType() {
	return TYPECAMERACUSTOM;
    }

    /**
     * Snap the external sync parameters from the trigger widgets.
     */
    @Override
    protected void snapExsyncParameters(RefString ret, Object[] args) {
	// Delegates to snapParameters, passing the trigger box and the mode list so the snap covers
	// the trigger widgets.
	snapParameters(ret, args, box_trig, lst_videomode);
    }

    /**
     * Get fresh 'n sassy from MUI srcfield(s).
     */
    @Override
    void getMuiInput(Object src_field) {
	// Copies each widget value into adjstate; the subclass fields are filled before
	// super.getMuiInput runs.
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	// Both rate widgets write adjstate.framerate; when src_field is null, both branches run and
	// ni_trigerate's value wins because it is read last.
	if (src_field == null || src_field == ni_framerate)
	    adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	if (src_field == null || src_field == ni_trigerate)
	    adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
	super.getMuiInput(src_field);
    }

    /**
     * Put propaganda on front.
     */
    @Override
    void setMuiInput() {
	// Pushes state into the widgets in the reverse direction of getMuiInput; both rate widgets
	// receive the single adjstate.framerate.
	lst_videomode.updateVar(((KodakMegaplusState) camstate).trigMode);
	dox_trigmode.updateVar(adjstate.trigmode);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	ni_exposure.updateVar(adjstate.exposure);
	lst_triginput.updateVar(adjstate.triginput);
	super.setMuiInput();
    }

    /**
     * Make active/inactive, animate in/out.
     */
    @Override
    void setMuiDisable(CameraState camera_state, Jxcformat jxcformat, Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode) {
	// Shadows the camstate field with the typed argument, so the checks below use the state passed
	// in.
	KodakMegaplusState camstate = (KodakMegaplusState) camera_state;
	boolean not_disconn = pan_camctrl.isChannelOpenOrOffline();
	lst_videomode.setActive(not_disconn, 0);
	// trigger
	boolean trig_active = dox_trigmode.getActive();
	boolean fr_active = ni_framerate.getActive();
	boolean exp_active = ni_exposure.getActive();
	boolean trisrc_active = lst_triginput.getActive();
	boolean trigrate_active = ni_trigerate.getActive();
	// Trigger mode and input are active in every camera mode except CS, the frame rate in CD, TR
	// and RT, and the exposure only in CD; everything is inactive when the channel is neither open
	// nor offline.
	dox_trigmode.setActive(not_disconn && camstate.trigMode != IntX.CC('C', 'S'), 0);
	ni_framerate.setActive(
		not_disconn
			&& (camstate.trigMode == IntX.CC('C', 'D') || camstate.trigMode == IntX.CC('T', 'R')
				|| camstate.trigMode == IntX.CC('R', 'T')), 3);
	ni_exposure.setActive(not_disconn && camstate.trigMode == IntX.CC('C', 'D'), 0);
	lst_triginput.setActive(not_disconn && camstate.trigMode != IntX.CC('C', 'S'), 0);
	// enabled only if source selected
	ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-', 0);
	flp_framerate.setFlip(adjstate.triginput == '+' || adjstate.triginput == '-' ? 't' : 'f');
	// bring the trigger card forward when a trigger widget becomes active
	if (!trig_active && dox_trigmode.getActive() || !fr_active && ni_framerate.getActive()
		|| !exp_active && ni_exposure.getActive() || !trisrc_active && lst_triginput.getActive()
		|| !trigrate_active && ni_trigerate.getActive())
	    try {
		// The null check covers any call that arrives before the constructor has built the cards.
		if (card != null && card0 != null) {
		    card.setCard("Capt");
		    card0.setCard("Trig");
		}
	    } catch (IllegalArgumentException ex) {
	    } // no matching card
	super.setMuiDisable(camstate, jxcformat, jpxcamcard, jpxvidmode);
    }

    /**
     * Freeze/correct mui parameters.
     */
    @Override
    void setMuiConstraints(CameraState camera_state, Jxcformat jxcformat, Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode) {
	KodakMegaplusState camstate = (KodakMegaplusState) camera_state;
	double trig_exposure_min;
	double trig_exposure_max;
	// In CD mode the exposure range is 0.0512 to 2^16 * 2^7 * 0.0256 = 214748.3648; in the other
	// modes it is 0.094 to 11.28.
	if (camstate.trigMode == IntX.CC('C', 'D')) {
	    trig_exposure_min = 0.0512;
	    trig_exposure_max = Math.pow(2, 16) * Math.pow(2, 7) * 0.0256;
	} else {
	    trig_exposure_min = 0.094;
	    trig_exposure_max = 11.28;
	}
	ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(trig_exposure_min, trig_exposure_max));
	// Clamps the stored value to the new range, e.g. an exposure of 50 outside CD mode becomes
	// 11.28.
	adjstate.exposure = Math.min(trig_exposure_max, Math.max(trig_exposure_min, adjstate.exposure));
	double trig_framerate_min = 0.01;
	double trig_framerate_max;
	// With alternate-line or block readout the maximum is the current framerate, so the widget
	// cannot raise it; otherwise the maximum is framerate00/100.
	if (camstate.alternateline || camstate.blockselect)
	    trig_framerate_max = adjstate.framerate;
	else
	    trig_framerate_max = camstate.framerate00 / 100;
	ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(trig_framerate_min, trig_framerate_max));
	ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(trig_framerate_min, trig_framerate_max));
	// The same range constrains both rate widgets, and the stored rate is clamped to it.
	adjstate.framerate = Math.min(trig_framerate_max, Math.max(trig_framerate_min, adjstate.framerate));
	super.setMuiConstraints(camstate, jxcformat, jpxcamcard, jpxvidmode);
    }

    /**
     * Derive the camera state and the widget settings from the capture
     * format.
     */
    @Override
    void formatToCameraAndWidgets(CameraState camera_state, Jxcformat jxcformat, Jpxcamcard jpxcamcard,
	    Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparms) {
	KodakMegaplusState camstate = (KodakMegaplusState) camera_state;
	// Decodes initialargs[0]: bit 1 gives trigmode ('c' if set), and bit 2 gives exposeMode ('N'
	// if set, 'P' if clear); periodic 2 maps to trigger source 'E', while periodic 1 or 4 maps to
	// 'A'.
	if ((jpxcamcard.initialargs[0] & (1 << 1)) == 0)
	    adjstate.trigmode = 's';
	else
	    adjstate.trigmode = 'c';
	if (jxcformat.pxform.periodic == 2)
	    camstate.trigSource = 'E';
	if (jxcformat.pxform.periodic == 4 || jxcformat.pxform.periodic == 1)
	    camstate.trigSource = 'A';
	if ((jpxcamcard.initialargs[0] & (1 << 2)) == 0)
	    camstate.exposeMode = 'P';
	else
	    camstate.exposeMode = 'N';
	camstate.bitdepth = jxcformat.pxform.pixbits[0];
	{
	    // Word 1 bits 16-31 hold the exposure block count, word 0 bits 16-31 the readout count and
	    // bits 7-9 the prescale. Example: 1000 and 3000 blocks at 25.6 us with prescale 0 give
	    // exposure 0.0256 s (stored as 25.6) and framerate 1/0.1024 = 9.765625.
	    double blockperiod = 512.0 / 20.0e6;
	    if (submodel == 0x327)
		blockperiod = 512.0 / 25.0e6;
	    int xsize = (jpxcamcard.initialargs[1] >> 16) & 65535;
	    int ysize = (jpxcamcard.initialargs[0] >> 16) & 65535;
	    int prescale = (jpxcamcard.initialargs[0] & 896) >> 7;
	    double exposure = xsize * blockperiod * Math.pow(2, prescale);
	    double readout = ysize * blockperiod * Math.pow(2, prescale);
	    adjstate.exposure = (exposure) * 1000;
	    adjstate.framerate = 1.0 / (exposure + readout);
	}
	// Bit 1 clear together with periodic 1 is read as free-running, so both the camera mode and
	// trigmode are reset to match.
	if ((jpxcamcard.initialargs[0] & (1 << 1)) == 0 && jxcformat.pxform.periodic == 1) {
	    camstate.trigMode = IntX.CC('C', 'S');
	    adjstate.trigmode = 's';
	}
	// Bit 0 clear means no trigger input whatever bit 4 holds; with bit 0 set, bit 4 selects '-'
	// over '+'.
	switch (jpxcamcard.initialargs[0] & ((1 << 0) | (1 << 4))) {
	case (0 << 0) | (0 << 4):
	    adjstate.triginput = 'n';
	    break;
	case (1 << 0) | (0 << 4):
	    adjstate.triginput = '+';
	    break;
	case (0 << 0) | (1 << 4):
	    adjstate.triginput = 'n';
	    break;
	case (1 << 0) | (1 << 4):
	    adjstate.triginput = '-';
	    break;
	}
    }

    /**
     * Derive the capture format and the widget settings from the camera
     * state.
     */
    @Override
    void cameraToFormatAndWidgets(CameraState camera_state, Jxcformat jxcformat, Jpxcamcard jpxcamcard,
	    Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparms) {
	KodakMegaplusState camstate = (KodakMegaplusState) camera_state;
	// CS mode forces single-shot with no trigger input, clears bit 1 and sets periodic to 1.
	if (camstate.trigMode == IntX.CC('C', 'S')) {
	    adjstate.trigmode = 's';
	    adjstate.triginput = 'n';
	    jpxcamcard.initialargs[0] &= ~(1 << 1);
	    jxcformat.pxform.periodic = 1;
	}
	if (camstate.exposeMode != 'P')
	    jpxcamcard.initialargs[0] |= (1 << 2);
	else
	    jpxcamcard.initialargs[0] &= ~(1 << 2);
	// Example: without block select but with alternate lines, 482 becomes 482/2 - 1 = 240 and then
	// 120, with xaspect 60; with a block from 100 to 300 and alternate lines, 200 becomes 100 and
	// then 50.
	int ysize_max = 482;
	int video_squish_fac = 1;
	if (camstate.blockselect)
	    ysize_max = Math.abs(camstate.blockstop - camstate.blockstart);
	if (camstate.blockselect && camstate.alternateline)
	    ysize_max /= 2;
	if (!camstate.blockselect && camstate.alternateline)
	    ysize_max = ysize_max / 2 - 1;
	if (camstate.alternateline) {
	    video_squish_fac = 2;
	    ysize_max /= 2;
	}
	jxcformat.pxform.ydim = ysize_max;
	jxcformat.pxform.xaspect = 30 * video_squish_fac;
	jxcformat.pxform.yaspect = 30;
	// The periodic rules run in order and later ones override earlier ones; an external trigger
	// source outside CS mode always ends with periodic 2 and bit 1 set.
	if (adjstate.triginput != 'n') {
	    adjstate.trigmode = 'c';
	    jxcformat.pxform.periodic = 2;
	}
	if (adjstate.triginput == 'n' && adjstate.trigmode == 'c')
	    jxcformat.pxform.periodic = 1;
	if (camstate.trigMode != IntX.CC('C', 'S') && adjstate.trigmode == 's')
	    jxcformat.pxform.periodic = 4;
	if (adjstate.trigmode == 'c')
	    jpxcamcard.initialargs[0] |= (1 << 1);
	if (camstate.trigMode != IntX.CC('C', 'S') && camstate.trigSource == 'E') {
	    jxcformat.pxform.periodic = 2;
	    jpxcamcard.initialargs[0] |= (1 << 1);
	}
	// given, measured framerate, what timing stuff?
	double lineperiod = 4.7e-5;
	double vperiod = 1.0 / (camstate.framerate00 / 100);
	// Full readout is 244.5 lines at 47 us, about 11.49 ms. With alternate lines, the period is
	// rebuilt with half as many lines at 59 us (about 7.21 ms); with block select, lines outside
	// the block are counted at 12 us.
	adjstate.readout = lineperiod * 244.5;
	int ydim_no_squish = Math.abs(camstate.blockstop - camstate.blockstart) / 2;
	if (camstate.alternateline) {
	    double vperiod_rest = vperiod - lineperiod * 244.5;
	    lineperiod = 5.9e-5;
	    adjstate.readout = lineperiod * 244.5 / 2.0;
	    vperiod = vperiod_rest + lineperiod * 244.5 / 2.0;
	    if (camstate.blockselect) {
		// lines outside the block are read at the fast rate
		adjstate.readout = lineperiod * ydim_no_squish / 2.0 + 1.2e-5 * (244.5 - ydim_no_squish) / 2.0;
		vperiod -= (lineperiod - 1.2e-5) * (244.5 - ydim_no_squish) / 2.0;
	    }
	}
	if (camstate.blockselect && !camstate.alternateline) {
	    adjstate.readout = lineperiod * ydim_no_squish + 1.2e-5 * (244.5 - ydim_no_squish);
	    vperiod -= (lineperiod - 1.2e-5) * (244.5 - ydim_no_squish);
	}
	double xsize = 4.0;
	double ysize = 4.0;
	int prescale = 0;
	// In CS mode the counts stay at 4 and 4 with prescale 0; otherwise they are computed from the
	// exposure and the frame period.
	if (camstate.trigMode != IntX.CC('C', 'S')) {
	    // Outside CS mode the frame rate is first set to the current maximum of the frame-rate
	    // constraint.
	    adjstate.framerate = ((MoiConstraintDbl) ni_framerate.getConstraints()).getMaxValue();
	    double blockperiod = 512.0 / 20.0e6;
	    if (submodel == 0x327)
		blockperiod = 512.0 / 25.0e6;
	    double exposure = camstate.exposure / 1000.0;
	    if (camstate.trigMode == IntX.CC('C', 'D')) {
		exposure = adjstate.exposure / 1000;
		vperiod = 1.0 / adjstate.framerate;
	    }
	    // Example: an exposure of 0.0256 s and a period of 0.1024 s at 25.6 us give 1000 exposure
	    // blocks and 3000 readout blocks; the readout count is raised to at least
	    // readout/blockperiod, and to at least 1.
	    xsize = exposure / blockperiod;
	    ysize = vperiod / blockperiod - xsize;
	    if (ysize < (adjstate.readout / blockperiod))
		ysize = adjstate.readout / blockperiod;
	    if (ysize < 1)
		ysize = 1;
	    vperiod = (xsize + ysize) * blockperiod;
	    // Halves both counts until each fits in 16 bits, e.g. 200000 becomes 100000 and then 50000
	    // with prescale 2; bits 7-9 allow at most 7.
	    while (prescale < 7 && ((int) xsize > 65535 || (int) ysize > 65535)) {
		xsize /= 2;
		ysize /= 2;
		prescale++;
	    }
	    // At prescale 7, the top of the 3-bit field, the counts saturate at 65535.
	    if (prescale >= 7) {
		prescale = 7;
		xsize = Math.min(xsize, 65535.0);
		ysize = Math.min(ysize, 65535.0);
	    }
	    if (ysize < 1)
		ysize = 1;
	    if (xsize < 1)
		xsize = 1;
	}
	// The target bit fields are cleared before the ORs; bits 16-31 of word 1 hold the exposure
	// block count, bits 7-9 of word 0 the prescale and bits 16-31 of word 0 the readout block
	// count.
	jpxcamcard.initialargs[0] &= 0xfc7f;
	// Together with the preceding mask, which keeps bits 0-6 and 10-15 of word 0 so trigger bits
	// 0, 1, 2 and 4 survive, this keeps only the low half of word 1 before the new counts are ORed
	// in.
	jpxcamcard.initialargs[1] &= 0xffff;
	jpxcamcard.initialargs[1] |= (int) xsize << 16;
	jpxcamcard.initialargs[0] |= prescale << 7;
	jpxcamcard.initialargs[0] |= (int) ysize << 16;
	// Rate is expressed as fields per 100 s, e.g. a period of 0.1024 s gives 976.
	jxcformat.pxform.vbfields = (int) (100.0 / vperiod);
	jxcformat.pxform.vbsecs = 100;
	// Example: 976 gives 2 * ceil(1.0246) = 4; the Math.max guard turns a rate of 0 into 2 * 1000
	// = 2000 instead of dividing by zero.
	jxcformat.timeout = 2 * (int) Math.ceil(1000.0 / Math.max(1, jxcformat.pxform.vbfields));
	// Re-encodes bits 0 and 4 as the inverse of the switch in formatToCameraAndWidgets; for 'n',
	// bit 4 is left as it was.
	switch (adjstate.triginput) {
	case 'n':
	    jpxcamcard.initialargs[0] &= ~(1 << 0);
	    break;
	case '+':
	    jpxcamcard.initialargs[0] |= (1 << 0);
	    jpxcamcard.initialargs[0] &= ~(1 << 4);
	    break;
	case '-':
	    jpxcamcard.initialargs[0] |= (1 << 0);
	    jpxcamcard.initialargs[0] |= (1 << 4);
	    break;
	}
    }

    /**
     * Derive the camera state and the capture format from the widgets.
     */
    @Override
    void widgetsToCameraAndFormat(CameraState camera_state, Jxcformat jxcformat, Jpxcamcard jpxcamcard,
	    Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparms, Object src) {
	KodakMegaplusState camstate = (KodakMegaplusState) camera_state;
	// Both words are cleared, so the fields below are ORed into zero and no masking is needed
	// before the counts are added.
	jpxcamcard.initialargs[0] = 0;
	jpxcamcard.initialargs[1] = 0;
	// make all back expando settings
	if (camstate.exposeMode != 'P')
	    jpxcamcard.initialargs[0] |= (1 << 2);
	// The periodic and bit-1 rules match those in cameraToFormatAndWidgets, starting from periodic
	// 1.
	jxcformat.pxform.periodic = 1;
	if (adjstate.triginput != 'n') {
	    adjstate.trigmode = 'c';
	    jxcformat.pxform.periodic = 2;
	}
	if (adjstate.triginput == 'n' && adjstate.trigmode == 'c')
	    jxcformat.pxform.periodic = 1;
	if (camstate.trigMode != IntX.CC('C', 'S') && adjstate.trigmode == 's')
	    jxcformat.pxform.periodic = 4;
	if (adjstate.trigmode == 'c')
	    jpxcamcard.initialargs[0] |= (1 << 1);
	if (camstate.trigMode != IntX.CC('C', 'S') && camstate.trigSource == 'E') {
	    jxcformat.pxform.periodic = 2;
	    jpxcamcard.initialargs[0] |= (1 << 1);
	}
	// given, measured framerate, what timing stuff?
	double lineperiod = 4.7e-5;
	double vperiod = 1.0 / (camstate.framerate00 / 100);
	// Half the block height, counted in the same 244.5-line units as the readout time.
	int ydim_no_squish = Math.abs(camstate.blockstop - camstate.blockstart) / 2;
	if (camstate.alternateline) {
	    double vperiod_rest = vperiod - lineperiod * 244.5;
	    lineperiod = 5.9e-5;
	    vperiod = vperiod_rest + lineperiod * 244.5 / 2.0;
	    if (camstate.blockselect) {
		// lines outside the block are read at the fast rate
		vperiod -= (lineperiod - 1.2e-5) * (244.5 - ydim_no_squish) / 2.0;
	    }
	}
	if (camstate.blockselect && !camstate.alternateline) {
	    vperiod -= (lineperiod - 1.2e-5) * (244.5 - ydim_no_squish);
	}
	double xsize = 4.0;
	double ysize = 4.0;
	int prescale = 0;
	if (camstate.trigMode != IntX.CC('C', 'S')) {
	    // Editing the exposure recomputes the rate: with alternate-line or block readout it
	    // becomes 1/(readout + exposure), otherwise the constraint maximum. adjstate.readout is
	    // not recomputed here, so the stored value is used.
	    if (src == ni_exposure) {
		if (camstate.alternateline || camstate.blockselect)
		    adjstate.framerate = 1.0 / (adjstate.readout + adjstate.exposure / 1000);
		else
		    adjstate.framerate = ((MoiConstraintDbl) ni_framerate.getConstraints()).getMaxValue();
	    }
	    // Editing either rate widget makes the period follow the new rate instead of the camera's
	    // measured rate.
	    if (src == ni_framerate || src == ni_trigerate)
		vperiod = 1.0 / adjstate.framerate;
	    double blockperiod = 512.0 / 20.0e6;
	    if (submodel == 0x327)
		blockperiod = 512.0 / 25.0e6;
	    double exposure = camstate.exposure / 1000.0;
	    if (camstate.trigMode == IntX.CC('C', 'D')) {
		exposure = adjstate.exposure / 1000;
		vperiod = 1.0 / adjstate.framerate;
	    }
	    // From here the conversion into block counts, minimums and prescale is the same as in
	    // cameraToFormatAndWidgets.
	    xsize = exposure / blockperiod;
	    ysize = vperiod / blockperiod - xsize;
	    if (ysize < (adjstate.readout / blockperiod))
		ysize = adjstate.readout / blockperiod;
	    if (ysize < 1)
		ysize = 1;
	    vperiod = (xsize + ysize) * blockperiod;
	    // Same 16-bit fitting as in cameraToFormatAndWidgets: halve the counts, raise the
	    // prescale, and stop at 7.
	    while (prescale < 7 && ((int) xsize > 65535 || (int) ysize > 65535)) {
		xsize /= 2;
		ysize /= 2;
		prescale++;
	    }
	    if (prescale >= 7) {
		prescale = 7;
		xsize = Math.min(xsize, 65535.0);
		ysize = Math.min(ysize, 65535.0);
	    }
	    if (ysize < 1)
		ysize = 1;
	    if (xsize < 1)
		xsize = 1;
	}
	jpxcamcard.initialargs[1] |= (int) xsize << 16;
	jpxcamcard.initialargs[0] |= prescale << 7;
	jpxcamcard.initialargs[0] |= (int) ysize << 16;
	// Same fields-per-100-s rate and timeout rule as in cameraToFormatAndWidgets.
	jxcformat.pxform.vbfields = (int) (100.0 / vperiod);
	jxcformat.pxform.vbsecs = 100;
	jxcformat.timeout = 2 * (int) Math.ceil(1000.0 / Math.max(1, jxcformat.pxform.vbfields));
	// Bit 4 is already clear from the reset above, so 'n' and '+' both leave it at 0.
	switch (adjstate.triginput) {
	case 'n':
	    jpxcamcard.initialargs[0] &= ~(1 << 0);
	    break;
	case '+':
	    jpxcamcard.initialargs[0] |= (1 << 0);
	    jpxcamcard.initialargs[0] &= ~(1 << 4);
	    break;
	case '-':
	    jpxcamcard.initialargs[0] |= (1 << 0);
	    jpxcamcard.initialargs[0] |= (1 << 4);
	    break;
	}
    }

    @Override
    public void muiAction(Object theSource, Object theEvent, Object theData) {
	// The duplicate mode list copies its value into the camera pane's trigger-mode list and
	// dispatches that list's action. It returns early, so neither getMuiInput nor muiAction1 runs
	// for this source.
	if (theSource == lst_videomode) {
	    pan_camctrl.lst_triggermode.updateVar(lst_videomode.getTheVar().get());
	    pan_camctrl.muiAction(pan_camctrl.lst_triggermode, null, null);
	    return;
	}
	if (theSource instanceof MuiInput)
	    getMuiInput(theSource);
	super.muiAction1(theSource, theEvent);
    }
}
