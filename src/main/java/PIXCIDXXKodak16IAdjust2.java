/*
 * Builds a capture-adjustment dialog that pairs a camera serial-control panel with trigger,
 * frame-rate, exposure, resolution and buffer controls. Per-unit settings live in
 * PIXCIDXXKodak16IParms.keeper: the constructor works on clones of them and dispose writes them
 * back. Widget values reach adjstate through getMuiInput, and setMuiInput pushes them back into
 * the widgets. widgetsToCameraAndFormat packs adjstate and the camera state into bit fields of
 * camcard.initialargs and into xcformat.pxform, and formatToCameraAndWidgets decodes those same
 * fields. setMuiDisable and setConstraints enable controls and narrow the exposure range according
 * to the camera's trigger mode.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXKodak16IAdjust2 extends XCAPCaptureAdjust2 implements MuiInputee {
    MuiCard card;
    MuiListInput lst_triggermode;
    MuiListInput lst_triggerinput;
    MuiDoxInput dox_mode;
    /**
     * ni_framerate and ni_trigerate are both bound to adjstate.framerate; flp_framerate shows only
     * one of them at a time.
     */
    MuiNumInput ni_framerate, ni_exposure, ni_trigerate;
    MuiFlip flp_framerate;
    /**
     * The same object is also stored in captadjparms, so the base class and this class edit one
     * state.
     */
    PIXCIDXXKodak16IState adjstate = null;
    KodakMegaplusControl2 pan_camctrl;
    MuiCard card0;

    public PIXCIDXXKodak16IAdjust2(
	MuiFrame frame,
	Kpxlib kpxlib,
	VideoImageObj capt,
	ImageVorkerVideo imagevorker,
	int options, int submodel, String acName) {
	super(frame, kpxlib, capt, imagevorker, true, options);
	// If options bit 1 is clear and a saved state exists, edits go to a clone of it; keeper is
	// written back only in dispose.
	if((options & 1) == 0 &&
	    PIXCIDXXKodak16IParms.keeper.adjstate[getUnitID()] != null)
	{ captadjparms = adjstate = (PIXCIDXXKodak16IState)
	    PIXCIDXXKodak16IParms.keeper.adjstate[getUnitID()].clone();
	} else { captadjparms = adjstate = new PIXCIDXXKodak16IState(); }
        // Option bit 1 or a missing entry gives the unit a fresh camera state in the keeper before
        // it is cloned below.
        if ((options & 1) != 0
         || PIXCIDXXKodak16IParms.keeper.camstate[getUnitID()] == null) {
            PIXCIDXXKodak16IParms.keeper.camstate[getUnitID()] = new KodakMegaplusState();
        }
	// Option bit 4 or a missing entry resets the unit's serial parameters.
	if((options & 4) != 0
	 || PIXCIDXXKodak16IParms.keeper.rs232parm[getUnitID()] == null)
	{ PIXCIDXXKodak16IParms.keeper.rs232parm[getUnitID()] =
            new RS232SerialControlParms(); }
	// The panel edits a clone, so the keeper's camera state changes only when dispose stores the
	// panel's state.
	camstate = (KodakMegaplusState) PIXCIDXXKodak16IParms.
	    keeper.camstate[getUnitID()].clone();
        // The control panel shares camstate with this dialog; option bit 0x40 passes
        // NOSHOWANDTELL.
        camctrl = pan_camctrl = new KodakMegaplusControl2(this,
            (KodakMegaplusState) camstate, 
            PIXCIDXXKodak16IParms.keeper.rs232parm[getUnitID()], "1.6i", (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
	MoiFrases mf_auid = new MoiFrases(getClass());

	// Bound to camstate.trigMode; the IntX.CC codes of its items are the values that
	// setMuiDisable, setConstraints and the format methods compare against.
	lst_triggermode = new MuiListInput(this,
	    new RefIntVar(((KodakMegaplusState) camstate).trigMode),
	    mf_auid,
	    "Camera Trigger Mode",
	    MuiStyle1.intWidth,
	    true,
	    32);
        lst_triggermode.addItem(mf_auid, "Continuous",
            IntX.CC(67, 83));
        lst_triggermode.addItem(mf_auid, "Controlled",
            IntX.CC(67, 68));
        lst_triggermode.addItem(mf_auid, "Trigger",
            IntX.CC(84, 82));
        lst_triggermode.addItem(mf_auid, "MC0 - MC2",
            IntX.CC(80, 73));
	lst_triggermode.fixVar();
	lst_triggermode.setTip(mf_auid, "Camera's operating mode; " +
	    "a duplicate of the Trigger Mode control for convenience. See " +
	    "the Redlake (Kodak) MASD camera's manual for more information."
	);
	// Stores 's' or 'c' in adjstate.trigmode; widgetsToCameraAndFormat turns 'c' into bit 2 of
	// initialargs[0] and 's' into periodic 4.
	dox_mode = new MuiDoxInput(this,
	    new RefIntVar(adjstate.trigmode), -1, true,
	    131072);
	dox_mode.add(mf_auid, "Single Shot", 's', true);
	dox_mode.add(mf_auid, "Continuous", 'c', true);
	dox_mode.fixVar();
	dox_mode.setTip(mf_auid, "In camera modes where initiation of each " +
	    "exposure is controlled externally (to the camera), whether the " +
	    "imaging board is to continuously generate periodic exposure pulses."
	);
	// Stores 'n', '+' or '-' in adjstate.triginput; an edge value selects external triggering
	// (periodic 2) when the format is built.
	lst_triggerinput = new MuiListInput(this,
	    new RefIntVar(adjstate.triginput),
	    mf_auid,
	    "Trigger Input",
	    MuiStyle1.intWidth,
	    true,
	    32);
	lst_triggerinput.addItem(mf_auid, "None", 'n');
        lst_triggerinput.addItem(mf_auid, "Rising Edge", '+');
        lst_triggerinput.addItem(mf_auid, "Falling Edge", '-');
	lst_triggerinput.fixVar();
	lst_triggerinput.setTip(mf_auid, "In camera modes where initiation of " +
	    "each exposure is controlled externally (to the camera), how each " +
	    "single exposure is to be triggered: By clicking Snap (no external "
	  + "trigger), the rising edge of an external trigger, or the falling "
	  + "edge of an external trigger.");
	// The upper bound, 1.349527665317139, is also the rate that widgetsToCameraAndFormat resets to
	// when the exposure changes.
	ni_framerate = new MuiNumInput(this, mf_auid,
	    "Controlled Frame Rate",
	    null, new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(0.002, 1.349527665317139),
	    new MoiStrDblFreq(102, 3,
		MuiStyle1.intWidth, 786438,
                262144,
		262144),
	    new MoiIncDecDbl(1.0),
	    MuiStyle1.intWidth, -1069481952);
	ni_framerate.setTip(mf_auid, "In camera modes where the initiation "
	  + "of each exposure is controlled externally (to the camera) and "
	  + "where the imaging board is generating periodic exposure pulses, "
	  + "the period, or rate, of the exposure pulses.");
        // Shares adjstate.framerate with ni_framerate but steps by 0.1; it is shown in place of
        // the frame-rate field when the trigger input is an edge.
        ni_trigerate = new MuiNumInput(this, mf_auid,
	    "Min. Retrigger Period",
	    null, new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(0.002, 1.349527665317139),
	    new MoiStrDblFreq(102, 3,
		MuiStyle1.intWidth, 
                786528,
                64,
                262144),
            new MoiIncDecDbl(1.0/10),
	    MuiStyle1.intWidth, -1069481952);
	ni_trigerate.setTip(mf_auid, "The minimum period after application "
	  + "of one trigger during which any additional triggers are ignored.");
	// This 1 to 100000 range is replaced by setConstraints once the camera's trigger mode is
	// known.
	ni_exposure = new MuiNumInput(this, mf_auid,
	    "Controlled Exposure",
	    null, new RefDblVar(adjstate.exposure),
	    new MoiConstraintDblTime(1.0, 100000.0),
	    new MoiStrDblTime(102, 3,
		MuiStyle1.intWidth,
		6,
		2,
		2),
	    new MoiIncDecDbl(1.0),
	    MuiStyle1.intWidth, -1069481952);
	ni_exposure.setTip(mf_auid, "In camera modes where the duration " +
	    "of each exposure is controlled externally (to the camera) and " +
	    "by the imaging board, the duration of the exposure pulses.");
	// Key 'f' shows the frame-rate field and 't' shows the retrigger field; setMuiDisable picks
	// the key from adjstate.triginput.
	flp_framerate = new MuiFlip();
	flp_framerate.addFlip('f', ni_framerate);
	flp_framerate.addFlip('t', ni_trigerate);
        // Copies every widget value into adjstate before setMuiDisable reads adjstate.triginput;
        // card is still null here, so setMuiDisable cannot switch pages yet.
        getMuiInput(null);
	setMuiDisable(camstate);

	MuiBoxN mbox_triggers = new MuiBoxN(mf_auid,
	    "Trigger", new GridBagLayout(), 
	    3407872);
	AwtX.gridBagAdd(mbox_triggers, 0, -1, 1, 1, GridBagConstraints.EAST,
	    lst_triggermode);
	AwtX.gridBagAdd(mbox_triggers, 0, -1, 1, 1, GridBagConstraints.EAST,
	    lst_triggerinput);
	AwtX.gridBagAdd(mbox_triggers, 0, -1, 1, 1, GridBagConstraints.EAST,
	    flp_framerate);
	AwtX.gridBagAdd(mbox_triggers, 0, -1, 1, 1, GridBagConstraints.EAST,
	    ni_exposure);
	AwtX.gridBagAdd(mbox_triggers, 0, -1, 1, 1, GridBagConstraints.EAST,
            dox_mode, MuiStyle.getScaledVerticalInsets(50));
	MuiBoxN mbox_aoi = new MuiBoxN(mf_auid, "Resolution",
            new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(mbox_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, 
            GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(mbox_aoi, 0, -1, 1, 1, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, btn_aoisub);
        // The card names "Capt" and "Trig" must match the names that setMuiDisable passes to
        // setCard.
        card0 = new MuiCard(393216);
        card0.addCard(mf_auid, "Buf", "Capt Buf", box_bufs);
        card0.addCard(mf_auid, "Res", "Capt Res", mbox_aoi);
        card0.addCard(mf_auid, "Trig", "Capt Trig", mbox_triggers);
        card = new MuiCard(1310720);
        card.addCard(mf_auid, "Capt", new MuiBox1(mf_auid, "Capture",
            new MuiBorderPanel(null, null, card0, null, box_live)));
        card.addCard(mf_auid, "Preset", pan_saved);
	swingSetLayout(new BorderLayout());
	swingAdd("Center", new MuiBox1(acName, pan_camctrl));
	swingAdd("West", new MuiBox1(capt != null ?
	    kpxlib.modelName(kpxlib.getConfModel(capt.getUnitID()), true) :
	    kpxlib.getBoardName(), card));
	pack(); setVisible(true); super.setHooks();
    }
    public void dispose() {
	// Saves the panel's camera state, its serial parameters and a copy of adjstate into the
	// keeper, so the next dialog for this unit starts from them.
	if(pan_camctrl != null) {
	    try { PIXCIDXXKodak16IParms.keeper.camstate[getUnitID()] =
		  (KodakMegaplusState)
		  pan_camctrl.getCameraState(); }
	    catch(ClassCastException ex) {}
	    PIXCIDXXKodak16IParms.keeper.rs232parm[getUnitID()] =
		(RS232SerialControlParms) pan_camctrl.getRS232Parms();
	    PIXCIDXXKodak16IParms.keeper.adjstate[getUnitID()] =
		(PIXCIDXXKodak16IState) adjstate.clone();
	}
	// Disposed only after its state has been read above.
	if(pan_camctrl != null) { pan_camctrl.dispose(); }
	super.dispose();
    } public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

    /**
     * Reads every widget when source is null, otherwise the named widget; the two rate widgets
     * write the same field, so with a null source the retrigger value, written last, wins.
     */
    void getMuiInput(Object source) {
	adjstate.trigmode = dox_mode.getTheVar().get();
        adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	adjstate.triginput = lst_triggerinput.getTheVar().get();
	if(source == null || source == ni_framerate)
	{ adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get(); }
        if(source == null || source == ni_trigerate)
        { adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get(); }
        super.getMuiInput(source);
    } void setMuiInput() {
	// The camera trigger mode comes from camstate, while the other values come from adjstate; both
	// rate widgets receive the same framerate.
	lst_triggermode.updateVar(((KodakMegaplusState) camstate).trigMode);
	dox_mode.updateVar(adjstate.trigmode);
        ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
        ni_exposure.updateVar(adjstate.exposure);
	lst_triggerinput.updateVar(adjstate.triginput);
        super.setMuiInput();
    } void setMuiDisable(CameraState camstate, Jxcformat xcFormat,
                          Jpxcamcard camcard, Jpxvidmode vidMode) {
        // Records which controls were active, recomputes them from the trigger mode and the serial
        // channel, and then shows the trigger page if any control has just turned on.
        KodakMegaplusState camera2State = (KodakMegaplusState) camstate;
	lst_triggermode.setActive(pan_camctrl.
	    isChannelOpenOrOffline(), 0);
	boolean NI_TRIGMODE = dox_mode.getActive();
	boolean NI_F_RATE = ni_framerate.getActive();
        boolean NI_EXPOSURE = ni_exposure.getActive();
	boolean NI_TRIGGER = lst_triggerinput.getActive();
	boolean NI_T_RATE = ni_trigerate.getActive();
	boolean allActive = pan_camctrl.isChannelOpenOrOffline();
	// Trigger mode and trigger input are off in the IntX.CC(67, 83) mode; frame rate is on only in
	// the (67, 68) and (84, 82) modes; exposure is on only in (67, 68).
	dox_mode.setActive(allActive
	    && camera2State.trigMode != IntX.CC(67, 83), 0);
	ni_framerate.setActive(allActive
	    && (camera2State.trigMode == IntX.CC(67, 68) ||
                camera2State.trigMode == IntX.CC(84, 82)), 0);
	ni_exposure.setActive(allActive
	    && camera2State.trigMode == IntX.CC(67, 68), 0);
        lst_triggerinput.setActive(allActive
            && camera2State.trigMode != IntX.CC(67, 83), 0);
	// The retrigger field depends only on an edge trigger input, not on the channel state.
	ni_trigerate.setActive(adjstate.triginput == '+'
	                    || adjstate.triginput == '-', 0);
	flp_framerate.setFlip(adjstate.triginput != '+'
	   && adjstate.triginput != '-' ? 'f' : 't');
	// show the trigger page when a control has just become active
	if(!NI_TRIGMODE && dox_mode.getActive()
	 || !NI_F_RATE && ni_framerate.getActive()
         || !NI_EXPOSURE && ni_exposure.getActive() || !NI_TRIGGER &&
	lst_triggerinput.getActive() || !NI_T_RATE && ni_trigerate.getActive()) {
	 // card and card0 are null while the constructor runs, so no page is switched then.
	 try {if(card != null && card0 != null) { card.setCard("Capt");
	    card0.setCard("Trig"); }
	 } catch(IllegalArgumentException iae) { /* missing, no deal */ }
	} super.setMuiDisable(camstate, xcFormat, camcard, vidMode);
    } void setConstraints(CameraState camstate, Jxcformat xcFormat,
                          Jpxcamcard camcard, Jpxvidmode vidMode) {
        // In the IntX.CC(67, 68) mode the exposure in ms runs from 0.4096 (8 cycles of 0.0512 ms)
        // to 65536 × 128 × 0.0512 = 429496.7296 (the 16-bit cycle count at the largest divider);
        // other modes allow 1 to 100000.
        KodakMegaplusState camera2State = (KodakMegaplusState) camstate;
	double mini, maxi;
	if(camera2State.trigMode == IntX.CC(67, 68)) {
	 mini = 0.4096;
	 maxi = Math.pow(2, 16) * Math.pow(2, 7)
	    * 0.0512;
	} else { mini = 1; maxi = 100000; }
	ni_exposure.setConstraintsAndFix(
	    new MoiConstraintDblTime(mini, maxi));
	// Clamps the stored exposure into the new range, e.g. 0.1 becomes 0.4096 in the (67, 68) mode.
	adjstate.exposure = Math.min(maxi, Math.max(mini, adjstate.exposure));
    } void formatToCameraAndWidgets(CameraState camstate, Jxcformat xcformat,
                          Jpxcamcard camcard, Jpxvidmode vidMode,
			  Jpxvidparm prm) {
        // Decodes the bit fields written by widgetsToCameraAndFormat back into adjstate and the
        // camera state.
        KodakMegaplusState camera2State = (KodakMegaplusState) camstate;
	adjstate.triginput = 'n';
	// The trigger input is an edge only when periodic is 2 and bit 0 is set; bit 16 then selects
	// the falling edge.
	if(xcformat.pxform.periodic == 2 &&
	  (camcard.initialargs[0] & 1) == 1) {
	 if((camcard.initialargs[0] & 16) != 0)
	 { adjstate.triginput = '-'; } else { adjstate.triginput = '+'; }
        } if((camcard.initialargs[0] & 2) == 0) { adjstate.trigmode = 's'; }
	else { adjstate.trigmode = 'c'; }
        if((camcard.initialargs[0] & 4) == 0)
	{ camera2State.exposeMode = 80; }
        else { camera2State.exposeMode = 78;
	}camera2State.bitdepth = xcformat.pxform.pixbits[0];
	// One master clock cycle is 512 / 10000000 = 0.0000512 s.
	double masterClockSecs = (512) / 10000000.;
	double minClockSecs = 0.001;
	// Exposure cycles sit in bits 16 to 31 of initialargs[1]; blank cycles sit in bits 16 to 31 of
	// initialargs[0], and the clock divider exponent sits in bits 7 to 9.
	int minCycles = (camcard.initialargs[1] >> 16) & 0xFFFF;
	int minBlankCycles = (camcard.initialargs[0] >> 16) & 0xFFFF;
	int clkDiv = (camcard.initialargs[0] >> 7) & 0x7;
	// E.g. 195 cycles at divider 0 gives 195 × 0.0000512 = 0.009984 s, stored as 9.984 ms.
	double minimumExposureTimeSecs = minCycles
        * masterClockSecs * Math.pow(2, clkDiv);
	double minimumFrameTimeSecs = minBlankCycles
        * masterClockSecs * Math.pow(2, clkDiv);
	adjstate.exposure = minimumExposureTimeSecs * 1000.;
	// The frame rate is the inverse of exposure plus blank time; when the shutter has the
	// IntX.CC(79, 78) value, another 0.015 s is added to the period.
	adjstate.framerate = 1. / (
            minimumExposureTimeSecs + minimumFrameTimeSecs);
	if(camera2State.shutter == IntX.CC(79, 78))
	{ adjstate.framerate = 1./(
            minimumExposureTimeSecs + minimumFrameTimeSecs + 0.015);
        }
	// Single-shot bits with periodic 1 are read as the IntX.CC(67, 83) camera mode at the largest
	// rate; any other combination is read as the (67, 68) mode.
	if((camcard.initialargs[0] & 2) == 0
	&& xcformat.pxform.periodic ==
                1) {
            camera2State.trigMode = IntX.CC(67, 83);
	    adjstate.framerate = 1.349527665317139;
	    adjstate.trigmode = 's';
	} else { camera2State.trigMode = IntX.CC(67, 68); }
    } void cameraToFormatAndWidgets(CameraState camstate, Jxcformat xcformat,
                          Jpxcamcard camcard, Jpxvidmode vidMode,
			  Jpxvidparm prm) {
	// Re-encodes the current widget state into the format, with a null source so that no
	// exposure-driven rate reset happens.
	widgetsToCameraAndFormat(camstate, xcformat, camcard, vidMode, prm, null);
    } protected void updateFromCamera(Object source) {
        super.updateFromMui(source);
    } void widgetsToCameraAndFormat(CameraState camstate, Jxcformat xcformat,
                          Jpxcamcard camcard, Jpxvidmode vidMode,
			  Jpxvidparm prm, Object source) {
        // Rebuilds both initialargs words from scratch, so a bit that is not set again below is
        // cleared.
        KodakMegaplusState camera2State = (KodakMegaplusState) camstate;
	camcard.initialargs[0] = 0;
	camcard.initialargs[1] = 0;
	if(adjstate.trigmode == 'c' && camera2State.trigMode != IntX.CC(67, 83))
	{ camcard.initialargs[0] |= 2; }
	if(camera2State.exposeMode != 80)
	{ camcard.initialargs[0] |= 4; }
	// When the user changes the exposure, the rate returns to the upper bound of the rate
	// constraint, and the blank time is derived from that rate.
	if(source == ni_exposure) { adjstate.framerate = 1.349527665317139; }
        double masterClockSecs = 512 / 10000000.;
	double minClockSecs = 0.001;
	// The exposure comes from the camera state in ms, except in the IntX.CC(67, 68) mode, where
	// the board-controlled exposure in adjstate is used.
	double minimumExposureTimeSecs = camera2State.exposure/1000.;
	if(camera2State.trigMode == IntX.CC(67, 68)) {
	 minimumExposureTimeSecs = adjstate.exposure/1000.; }
	// E.g. a 10 ms exposure gives 0.01 / 0.0000512 ≈ 195.3 cycles; at 15 Hz the blank is 1 /
	// (0.0000512 × 15) − 195.3 ≈ 1106.8 cycles, and a negative blank becomes 0.
	double optimalCycles =
            minimumExposureTimeSecs / masterClockSecs;
	double minimumBlankCycles =
            1. / (masterClockSecs * adjstate.framerate) - optimalCycles;
	if(minimumBlankCycles < 0) {
            minimumBlankCycles = 0; }
	// halve the cycle counts per clock divider step until both fit 16 bits
	int clkDiv;
	// Each divider step halves both counts until both fit in 16 bits, e.g. 150000 cycles needs
	// clkDiv 2 (37500).
	for(clkDiv = 0;   clkDiv < 7 &&  (
	  (int) optimalCycles > 65535 ||
	  (int) minimumBlankCycles > 65535); clkDiv++) {
	    optimalCycles /= 2;
	    minimumBlankCycles /= 2;
	} if(clkDiv >= 7) {
            // After seven steps the divider stays at 7 and the counts are capped at 65535.
            clkDiv = 7; optimalCycles = Math.min(optimalCycles, 65535);
            minimumBlankCycles = Math.min(minimumBlankCycles, 65535);
        } if((camera2State.trigMode == IntX.CC(67, 68) ||
         camera2State.trigMode == IntX.CC(84, 82)) && (int) minimumBlankCycles <
	    Math.ceil(0.741    /    (masterClockSecs *
	    Math.pow(2, clkDiv)))   )   {minimumBlankCycles =
            Math.ceil( 0.741 / (masterClockSecs *
	    Math.pow(2, clkDiv))
	    );
        } if((camera2State.trigMode == IntX.CC(67, 68) || camera2State.trigMode ==
          IntX.CC(84, 82)) && (int) optimalCycles <
            Math.ceil(8 / Math.pow(2, clkDiv))) {
            optimalCycles = Math.ceil(8 / Math.pow(2, clkDiv)); }
	// In the (67, 68) and (84, 82) modes the blank has been raised to at least ceil(0.741 /
	// (0.0000512 × 2^clkDiv)) cycles, 14473 at divider 0, and the exposure to at least ceil(8 /
	// 2^clkDiv) cycles; the counts are then packed into the layout that formatToCameraAndWidgets
	// decodes.
	camcard.initialargs[1] |= ((int) (optimalCycles) << 16);
	camcard.initialargs[0] |= clkDiv << 7;
	camcard.initialargs[0] |= ((int) minimumBlankCycles) << 16;
        // Periodic is 1 by default, 4 for single shot outside the IntX.CC(67, 83) mode, and 2 when
        // an edge trigger input is chosen, which also sets bits 0 and 1.
        xcformat.pxform.periodic = 1;
	if(camera2State.trigMode != IntX.CC(67, 83) &&
         adjstate.trigmode == 's')
	{ xcformat.pxform.periodic = 4; }
	if(camera2State.trigMode != IntX.CC(67, 83) &&
         adjstate.triginput != 'n') {
            xcformat.pxform.periodic = 2;
	 camcard.initialargs[0] |= 1;
	 camcard.initialargs[0] |= 2;
	 if(adjstate.triginput == '-')
	    camcard.initialargs[0] |= 16; }
	if(camera2State.trigMode == IntX.CC(84, 82) ||
	camera2State.trigMode == IntX.CC(67, 68)) {
            // E.g. 15 Hz gives vbfields 150; the IntX.CC(67, 83) mode uses a fixed 13.
            xcformat.pxform.vbfields = (int) (
                (double) 10 * adjstate.framerate);
	} else { xcformat.pxform.vbfields = 13; }
	xcformat.pxform.vbsecs = 10;
        // 150 vbfields gives 2 × ceil(100 / 150) = 2; a rate below 0.1 Hz gives vbfields 0, which
        // is treated as 1, giving 200.
        int timeout_seconds = 2 * (int) Math.ceil(
            (((double) 100) / Math.max(1, xcformat.pxform.vbfields)));
	xcformat.timeout = timeout_seconds;
    } public void muiAction(Object source, Object event, Object extra) {
	// This list mirrors the panel's own trigger-mode list, so the value is pushed there and the
	// panel handles it as its own change.
	if(source == lst_triggermode) {
	    pan_camctrl.lst_triggermode.
                updateVar(
                    lst_triggermode.getTheVar().get());
	    pan_camctrl.muiAction(pan_camctrl.lst_triggermode, null);
	} else {
	    // Widget values are stored before the base class acts on the event.
	    if(source instanceof MuiInput) getMuiInput(source);
	    super.muiAction1(source, event); }
    } 
}
