/*
 * Builds a capture-adjust window for one PIXCI board driving a Dalsa SMD 1M30-family camera, with
 * trigger, resolution, preset and optional color cards beside an RS-232 camera control panel. The
 * constructor loads per-board state from the shared keeper, or fresh state when option bits force
 * it, works on clones of that state, and dispose writes the clones back. Widget values flow into
 * adjstate through getMuiInput and back out through setMuiInput. widgetsToCameraAndFormat encodes
 * adjstate into bit fields of initialargs and into the video format, formatToCameraAndWidgets
 * decodes those bits back, and cameraToFormatAndWidgets applies the per-bin-mode geometry, clock
 * and frame timing. muiAction routes each user edit, forwarding sync-mode changes to the camera
 * control panel.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * The PIXCIDXXSmd1M30Adjust class is a PIXCI&reg; adjust control panel class
 * for Dalsa DXX Modular (SMD) 1M30 cameras.
 * <p>For white-balancing of the color model, it additionally creates and
 * manages a white balance panel.
 *
 * @see PIXCIDXXSmd1M30Parms PIXCIDXXSmd1M30Parms
 * @see CameraControlPanel CameraControlPanel
 * @see CameraControlRS232 CameraControlRS232
 */

class PIXCIDXXSmd1M30Adjust extends XCAPCaptureAdjust2 implements MuiInputee
{
    /**
     * Persistent settings, kept per board.
     */
    final PIXCIDXXSmd1M30Parms keeper;

    /**
     * Single-shot versus continuous choice, held in adjstate.trigmode as the character 's' or 'c'
     * and encoded as bit 1 of initialargs[0].
     */
    MuiDoxInput dox_trigmode;
    /**
     * Frame rate used when the grabber paces exposures itself; it is bound to adjstate.framerate
     * like ni_trigerate, and flp_framerate shows only one of the two at a time.
     */
    MuiNumInput ni_framerate;
    /**
     * Exposure in milliseconds; widgetsToCameraAndFormat divides it by 1000 to get seconds, and
     * formatToCameraAndWidgets multiplies decoded seconds by 1000.
     */
    MuiNumInput ni_exposure;
    /**
     * Minimum retrigger period, bound to the same adjstate.framerate value as ni_framerate and
     * shown in its place whenever an edge trigger is selected.
     */
    MuiNumInput ni_trigerate;
    /**
     * User correction added to the bin-mode base horizontal offset in the 1M30P branch, limited to
     * -200..200 by its constraint.
     */
    MuiNumInput ni_hoffsetoffset;
    /**
     * Trigger source held in adjstate.triginput as 'n', '+' or '-'; when encoding, any other value
     * is handled like 'n'.
     */
    MuiListInput lst_triginput;
    /**
     * Copy of the camera control panel's sync mode, 0 for internal and 1 for external; edits are
     * forwarded to that panel in muiAction instead of being applied here.
     */
    MuiListInput lst_syncmode;
    /**
     * Holds ni_framerate under key 'f' and ni_trigerate under key 't'; setMuiDisable chooses which
     * key is showing.
     */
    MuiFlip flp_framerate;

    /**
     * Saved adjustment state.
     */
    PIXCIDXXSmd1M30State adjstate = null;

    /**
     * Camera control panel.
     */
    CameraControlRS232 pan_camctrl;

    /**
     * Sub-model of camera.
     */
    int submodel;

    /**
     * Card structure.
     */
    MuiCard card;

    /**
     * Inner card holding the Buf, Res and Trig boxes; setMuiDisable brings its Trig page forward
     * when a trigger control becomes active.
     */
    MuiCard card0;

    /**
     * Trigger settings box.
     */
    MuiBoxN box_trig;

    /**
     * Create the adjust panel and its camera control panel.
     *
     * @param options Options bits. See description in parent.
     *
     * @param submodel Sub model number.
     *
     * @param camName Default camera name to use.
     */
    public PIXCIDXXSmd1M30Adjust(MuiFrame frame, Kpxlib kpxlib, VideoImageObj bufs,
	ImageVorkerVideo worker, int options, int submodel, String camName)
    {
	super(frame, kpxlib, bufs, worker, true, options);

	// Kept for later use: 2058 selects the 1M30P state, control panel and bin-mode tables, 2052
	// adds the color card, and 2051 changes only the control panel's label.
	this.submodel = submodel;

	/*
	 * We keep persistent current settings for each PIXCI(R) board.
	 */
	keeper = PIXCIDXXSmd1M30Parms.keeper;

	/*
	 * Get a copy of the persistent PIXCI control parameters in-use.
	 */
	if (((options & 1) != 0) ||
	    (keeper.camstate[getUnitID()] == null))
	{
	    // Option bit 1, or no saved state for this unit, replaces the kept camera state; submodel
	    // 2058 gets the SMD1M30PState subtype so the cast to SMD1M30PState when building the
	    // control panel holds.
	    if (submodel == 2058)
		keeper.camstate[getUnitID()] = new SMD1M30PState();
	    else	
		keeper.camstate[getUnitID()] = new SMD1M30State();
	}
	// Unless bit 1 forces defaults, adjust state is restored from a clone of the kept copy, so
	// edits in this window leave the keeper unchanged until dispose stores them; captadjparms and
	// adjstate then name one and the same object.
	if (((options & 1) == 0) &&
	    (keeper.adjstate[getUnitID()] != null))
	    captadjparms = adjstate = 
		(PIXCIDXXSmd1M30State) keeper.adjstate[getUnitID()].clone();
	else
	    captadjparms = adjstate = new PIXCIDXXSmd1M30State();

	// Option bit 4, or a missing entry, resets the serial parameters for this unit; the control
	// panel below is handed the kept object itself rather than a clone.
	if (((options & 4) != 0) ||
	    (keeper.rs232parm[getUnitID()] == null))
	    keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();

	/*
	 * (Re)-initialize the camera control port.
	 */
	camstate = (SMD1M30State) keeper.camstate[getUnitID()].clone();
	// Resource lookup keyed to this class, used for every label and tip registered below.
	MoiFrases rb = new MoiFrases(getClass());

	/* 
	 * Create camera control panel.
	 */
	if (submodel == 2058)
	{
	    // Submodel 2058 pairs the 1M30P control with the 1M30P state; option bit 0x40 builds the
	    // panel with NOSHOWANDTELL, and setHooks then calls showAndTell once the window is up.
	    camctrl = pan_camctrl = new SMD1M30PControl(
		this, 
		(SMD1M30PState) camstate,
		keeper.rs232parm[getUnitID()],
		camName, "1M30P", "",
		((options & 0x40) != 0) ?
		    CameraControlPanel.NOSHOWANDTELL:0);
	}
	else
	{
	    // Every other submodel shares SMD1M30Control; 2051 is labelled 1M30 and any other value
	    // 1M30PC.
	    camctrl = pan_camctrl = new SMD1M30Control(
		this, 
		(SMD1M30State) camstate,
		keeper.rs232parm[getUnitID()],
		camName, 
		submodel == 2051 ? "1M30" : "1M30PC", "",
		((options & 0x40) != 0) ?
		    CameraControlPanel.NOSHOWANDTELL:0);
	}


	/* 
	 * Create Synchronization modes.
	 */
	lst_syncmode = new MuiListInput(this,
	    new RefIntVar(((SMD1M30State) camstate).externalSync ? 1:0), rb,
	    "Camera Sync Mode", MuiStyle.intWidth, true, 32);
	// Item values 0 and 1 match the externalSync-to-integer mapping used when the list is created
	// and again in setMuiInput.
	lst_syncmode.addItem(rb, "Internal", 0);
	lst_syncmode.addItem(rb, "External", 1);
	lst_syncmode.fixVar();
	lst_syncmode.setTip(rb, 
	    "Camera's operating mode; a duplicate of the Sync Mode control for convenience. " +
	    "See the Dalsa (SMD) camera's manual for more information.");

	/*
	 * DXX Trigger trigger mode
	 */
	dox_trigmode =  new MuiDoxInput(this, 
	    new RefIntVar(adjstate.trigmode), 
	    -1, true, 131072);
	// Keys 's' and 'c' are the values compared against adjstate.trigmode in setMuiDisable and in
	// both encoding methods.
	dox_trigmode.addItem(rb, "Single Shot", 's', true);
	dox_trigmode.addItem(rb, "Continuous", 'c', true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(rb, 
	    "In camera modes where initiation of each exposure is controlled " +
	    "externally (to the camera), whether the frame grabber is to " +
	    "continuously generate periodic exposure pulses.");


	/*
	 * DXX Trigger trigger input 
	 */
	lst_triginput =  new MuiListInput(this,
	    new RefIntVar(adjstate.triginput), rb,
	    "Trigger Input", MuiStyle.intWidth, true, 32);
	// Keys 'n', '+' and '-' become bits 0 and 4 of initialargs[0] in widgetsToCameraAndFormat.
	lst_triginput.addItem(rb, "None", 'n');
	lst_triginput.addItem(rb, "Rising Edge", '+');
	lst_triginput.addItem(rb, "Falling Edge", '-');
	lst_triginput.fixVar();
	lst_triginput.setTip(rb, 
	    "In camera modes where initiation of each exposure is controlled " +
	    "externally (to the camera), how each single exposure is to be " +
	    "triggered: By clicking Snap (no external trigger), the rising " +
	    "edge of an external trigger, or the falling edge of an " +
	    "external trigger.");

	/*
	 * DXX Master trigger period.
	 */
	ni_framerate = new MuiNumInput(this, rb, "Controlled Frame Rate", 
	    null,
	    new RefDblVar(adjstate.framerate), 
	    new MoiConstraintDblFreq(1./100, 400),
	    new MoiStrDblFreq(
		'f', 3, MuiStyle.intWidth, 
		786438,
		262144,
		262144), 
	    new MoiIncDecDbl(1.0, 1, 5, 4),  
	    MuiStyle.intWidth, -1069481952);
	ni_framerate.setTip(rb, 
	    "In camera modes where the initiation of each exposure is controlled " +
	    "externally (to the camera) and where the frame grabber is " +
	    "generating periodic exposure pulses, the period, or rate, of " +
	    "the exposure pulses."); 

	/*
	 * DXX re-trigger period.
	 */
	ni_trigerate = new MuiNumInput(this, rb, "Min. Retrigger Period", 
	    null,
	    new RefDblVar(adjstate.framerate), 
	    new MoiConstraintDblFreq(1./100, 400),
	    new MoiStrDblFreq(
		'f', 3, MuiStyle.intWidth, 
		786528,
		32,
		262144), 
	    new MoiIncDecDbl(1./100), 
	    MuiStyle.intWidth, -1069481952);
	ni_trigerate.setTip(rb, 
	    "The minimum period after application of one trigger during " +
	    "which any additional triggers to the frame grabber are ignored."); 

	/*
	 * DXX exposure time.
	 */
	ni_exposure = new MuiNumInput(this, rb, "Controlled Exposure", 
	    null,
	    new RefDblVar(adjstate.exposure), 
	    new MoiConstraintDblTime(
		256/25000.0, 
		Math.pow(2.0, 16.0) * 256.0 * Math.pow(2.0,7.0)/25000.), 
	    new MoiStrDblTime(
		'f', 3, MuiStyle.intWidth, 
		15,
		2,
		2), 
	    new MoiIncDecDbl(1./10),  
	    MuiStyle.intWidth, -1069481952);
	ni_exposure.setTip(rb, 
	    "In camera modes where the duration of each exposure is controlled " +
	    "externally (to the camera) and by the frame grabber, the " +
	    "duration of the exposure pulses."); 


	// Integer correction added to the base hoffset picked per bin mode; cameraToFormatAndWidgets
	// floors the sum at zero.
	ni_hoffsetoffset = new MuiNumInput(
	    this, rb, "H-Offset Offset", 
	    null,
	    new RefIntVar(adjstate.hoffsetoffset),
	    new MoiConstraintLong(-200, 200), 
	    new MoiStrLong(10), 
	    new MoiIncDecLong(1),
	    MuiStyle.intWidth, 
	    -1069481952);
	ni_hoffsetoffset.setTip(rb, 
	    "Newer revisions of the camera may have slightly different " +
	    "timing, causing columns of black pixels on the right or left. " +
	    "Use this control to compensate for altered timing and shift " +
	    "the image. Warning: Excessively large values may prevent image " +
	    "capture or may cause the image to be garbled.");

	// Only submodel 2052 gets the color card along with the Bayer sharpen and algorithm widgets;
	// the null checks when filling the Resolution box decide whether those widgets are placed.
	if (submodel == 2052)
	{
	    // The white balance panel works through the camera control panel and starts from the
	    // per-board keeper entry that dispose refreshes.
	    pan_whitebalance2 = new WhiteBalance2Panel(
		pan_camctrl, kpxlib, bufs, worker, 
		keeper.wbparm[getUnitID()], 
		513);
	    addBayerSharpenWidget(rb);
	    addBayerAlgWidget(rb);
	}


	/*
	 * Triggered-by card controls.
	 */
	flp_framerate = new MuiFlip();
	// These keys are the ones passed to setFlip in setMuiDisable.
	flp_framerate.addFlip('f', ni_framerate);
	flp_framerate.addFlip('t', ni_trigerate);


	/*
	 * Group controls.
	 */
	getMuiInput(null);
	// Runs after getMuiInput(null) has filled adjstate from all widgets, since the enable rules
	// read the trigger settings from adjstate.
	setMuiDisable(camstate);

	// Rows are added top to bottom in this order, which is the order they appear on the Trig page.
	box_trig = new MuiBoxN(rb, "Trigger", new GridBagLayout(), 
	    3407872);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_syncmode);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,  flp_framerate);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,  ni_exposure);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,  lst_triginput);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,  dox_trigmode,
	    MuiStyle.getScaledVerticalInsets(50));

	MuiBoxN box_captres = new MuiBoxN(rb, "Resolution", new GridBagLayout(), 
	    3407872);

	// The H-offset correction is used only by the 1M30P bin-mode tables, so only submodel 2058
	// shows it.
	if (submodel == 2058)
	    AwtX.gridBagAdd(box_captres, 0, -1, 1, 1, 
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_hoffsetoffset);

	if (ni_sharpen != null)
	    AwtX.gridBagAdd(box_captres, 0, -1, 1, 1, GridBagConstraints.EAST,  ni_sharpen);
	if (lst_bayeralg != null)
	    AwtX.gridBagAdd(box_captres, 0, -1, 1, 1, GridBagConstraints.EAST,  lst_bayeralg);

	AwtX.gridBagAdd(box_captres, 0, -1, 1, 1, 
	    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
	    btn_aoiall, 
	    MuiStyle.getScaledVerticalInsets());

	AwtX.gridBagAdd(box_captres, 0, -1, 1, 1, 
	    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

	/*
	 * Overall card.
	 */
	card0 = new MuiCard(393216);
	card0.addCard(rb, "Buf",   
	    "Capt Buf", box_bufs);
	card0.addCard(rb, "Res",   
	    "Capt Res", box_captres);
	card0.addCard(rb, "Trig",  
	    "Capt Trig", box_trig);

	card = new MuiCard(1310720);
	card.addCard(rb, "Capt", new MuiBox1(rb, "Capture", 
	    new MuiBorderPanel(null, null, 
		card0, 
		null, 
		box_live)));
	card.addCard(rb, "Preset", pan_saved);
	if (pan_whitebalance2 != null)
	    card.addCard(rb, "Color", new MuiBox1(rb, "Color & White Balance", pan_whitebalance2));


	/* 
	 * Display GUI.
	 */
	swingSetLayout(new BorderLayout());
	// The camera control panel sits east of the adjust cards, titled with the camera name.
	swingAdd("East", new MuiBox1(camName, pan_camctrl));
	// Without a buffer object the title falls back to the board name instead of the configured
	// model name.
	swingAdd("Center", new MuiBox1(
	    bufs == null ? kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(bufs.getUnitID()), true), 
	    card));
	pack(); 
	setDefaultLocation();
	setVisible(true);

	// With 0x40 set the hooks are left to the overriding setHooks, which first shows the control
	// panel's exchange.
	if ((options & 0x40) == 0)
	    super.setHooks();
    }

    /**
     * Optionally show the camera control panel's exchange, then set hooks.
     */
    protected void setHooks()
    {
	// Only a control panel built with NOSHOWANDTELL is shown here; the two instanceof checks cover
	// whichever of the two control types the constructor created.
	if ((_options & 0x40) != 0)
	{
	    if (pan_camctrl instanceof SMD1M30PControl)
		((SMD1M30PControl) pan_camctrl).showAndTell();
	    if (pan_camctrl instanceof SMD1M30Control)
		((SMD1M30Control) pan_camctrl).showAndTell();
	}
	super.setHooks();
    }

    /**
     * Save current settings and dispose the panel.
     */
    public void dispose()
    {
	// Camera, serial and adjust states are read back before the control panel is disposed, so the
	// next window for this unit starts from them.
	if (pan_camctrl != null)
	{
	    try {
		// If the control returns a state of another CameraState subtype, the ClassCastException is
		// swallowed and the previously kept camera state stays in place.
		keeper.camstate[getUnitID()] = (SMD1M30State) pan_camctrl.getCameraState();
	    }
	    catch (ClassCastException e)
	    {
	    }
	    keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
	    // A clone is stored so later changes to this panel's adjstate object cannot reach the
	    // keeper.
	    keeper.adjstate[getUnitID()] = (PIXCIDXXSmd1M30State) adjstate.clone();

	}
	if (pan_camctrl != null)
	    pan_camctrl.dispose();
	// White balance settings are saved only when the color card exists, that is for submodel 2052.
	if (pan_whitebalance2 != null)
	    keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	// Parent cleanup runs last, after every per-unit state has been saved.
	super.dispose();
    }


    /**
     * Return desired adjust panel window type.
     *
     * @see PIXCIAdjust
     */
    public static int getAdjustPanelType()
    {
	return TYPECAMERACUSTOM;
    }

    /**
     * Take a snapshot of the adjust state for referencing within a preset. 
     * See parent for an overview description.
     *
     * @param buf The buffer for which the snapshot will
     *      eventually be referenced.
     *
     * @param snapvars Object[] of the active variables.
     *
     * @see XCAPCaptureAdjust2
     */
    protected void snapExsyncParameters(RefString buf, Object [] snapvars)
    {
	// The trigger box and the sync-mode list are the widgets handed to the snapshot along with the
	// buffer and active variables.
	snapParameters(buf, snapvars, box_trig, lst_syncmode);
    }

    /*
     * Pull variables, preparative to a driver (re)configuration.
     */
    void getMuiInput(Object muiobj)
    {
	// Trigger, exposure and offset values are copied on every call, whichever widget changed.
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	adjstate.hoffsetoffset = ((RefInt) ni_hoffsetoffset.getTheVar()).get();

	// A null muiobj pulls both rate widgets; since both write adjstate.framerate, the retrigger
	// widget read second decides the value kept.
	if ((muiobj == null) || (muiobj == ni_framerate))
	    adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	if ((muiobj == null) || (muiobj == ni_trigerate))
	    adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

	// The parent pulls its own shared values after the camera-specific ones.
	super.getMuiInput(muiobj);
    }

    /*
     * Push variables, out from the driver.
     */
    void setMuiInput()
    {
	dox_trigmode.updateVar(adjstate.trigmode);
	lst_triginput.updateVar(adjstate.triginput);

	// Both rate widgets receive the same framerate value, matching the shared binding made in the
	// constructor.
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);

	ni_exposure.updateVar(adjstate.exposure);
	ni_hoffsetoffset.updateVar(adjstate.hoffsetoffset);

	// Sync mode is taken from the camera state, not from adjstate, as 1 for external and 0 for
	// internal.
	lst_syncmode.updateVar(((SMD1M30State) camstate).externalSync ? 1:0);

	super.setMuiInput();

    }

    /**
     * Set allowable ranges, in the MUI ("input"), of video format parameters.
     */
    void setMuiConstraints(CameraState camstateIF, Jxcformat efmt, 
	Jpxcamcard anyparm, Jpxvidmode submode)
    {
	// No camera-specific limits are added; the parent's ranges apply unchanged.
	super.setMuiConstraints(camstateIF, efmt, anyparm, submode);
    }

    /**
     * Enable / Disable MUI input parameters, in the MUI ("input"),
     * per user configuration choices.
     */
    void setMuiDisable(CameraState camstateIF, 
	Jxcformat efmt, Jpxcamcard anyparm, Jpxvidmode submode)
    {
	SMD1M30State camstate = (SMD1M30State) camstateIF;
	boolean v0, v1, v2, v3, v4;

	// The sync list is enabled only while the control panel reports its channel open or offline,
	// since muiAction passes every change through that panel.
	lst_syncmode.setActive(pan_camctrl.isChannelOpenOrOffline(), 
	    0); 

	// Activity before the update is recorded so that a control going from inactive to active can
	// be detected below.
	v0 = dox_trigmode.getActive();
	v1 = ni_framerate.getActive();
	v2 = ni_exposure.getActive();
	v3 = lst_triginput.getActive();
	v4 = ni_trigerate.getActive();

	// Trigger mode and trigger input apply only under external sync.
	dox_trigmode.setActive(camstate.externalSync, 0);
	// The controlled frame rate applies only with external sync, no trigger input and continuous
	// mode, the case where the grabber itself generates periodic exposure pulses.
	ni_framerate.setActive(camstate.externalSync && 
	    adjstate.triginput == 'n' && 
	    adjstate.trigmode == 'c', 0);
	// Exposure is controlled here only when the camera takes both sync and integration externally.
	ni_exposure.setActive(camstate.externalIntegrate && 
	    camstate.externalSync, 
	    0);
	lst_triginput.setActive(camstate.externalSync, 0);
	// The retrigger period is enabled whenever an edge trigger is selected, without regard to sync
	// mode.
	ni_trigerate.setActive(adjstate.triginput == '+' ||  
	    adjstate.triginput == '-', 0);
	// Edge triggers show the retrigger period in place of the frame rate; 'n' shows the frame
	// rate.
	flp_framerate.setFlip(
	    (adjstate.triginput == '+' ||  
		adjstate.triginput == '-') ? 't':'f');


	/*
	 * Focus on the trigger controls, if any of them have
	 * become enabled.
	 */
	if (((!v0 && dox_trigmode.getActive()) ||
	    (!v1 && ni_framerate.getActive()) ||
	    (!v2 && ni_exposure.getActive()) ||
	    (!v3 && lst_triginput.getActive()) ||
	    (!v4 && ni_trigerate.getActive())))
	{
	    try {
		// The cards are created late in the constructor, so they can still be null here; an
		// IllegalArgumentException from setCard is ignored and leaves the pages as they were.
		if ((card != null) && (card0 != null))
		{
		    card.setCard("Capt");
		    card0.setCard("Trig");
		}
	    }
	    catch(IllegalArgumentException e)
	    {
		;
	    }
	}
	
	super.setMuiDisable(camstateIF, efmt, anyparm, submode);

    }


    /**
     * Propagate inference of video format parameters from state
     * stored in camera.
     */
    void formatToCameraAndWidgets(
	CameraState camstateIF, Jxcformat efmt, 
	Jpxcamcard anyparm, Jpxvidmode submode, Jpxvidparm subparm)
    {
	SMD1M30State camstate = (SMD1M30State) camstateIF;

	// Bit 2 of initialargs[0] set means internal sync, as widgetsToCameraAndFormat writes it, and
	// then periodic is 1.
	if ((anyparm.initialargs[0] & (1<<2)) == 0)
	{
	    // Under external sync, bit 1 (continuous) gives periodic 1 and its absence gives 4; bit 0,
	    // an edge trigger, overrides either with 2.
	    if ((anyparm.initialargs[0] & (1<<1)) != 0)
		efmt.pxform.periodic = 1;
	    else
		efmt.pxform.periodic = 4;
	    if ((anyparm.initialargs[0] & (1<<0)) != 0)
		efmt.pxform.periodic = 2;

	}
	else
	{
	    efmt.pxform.periodic = 1;
	}
	// Bit 1 alone decides trigger mode, even under internal sync.
	if ((anyparm.initialargs[0] & (1<<1)) == 0)
	    adjstate.trigmode = 's';
	else
	    adjstate.trigmode = 'c';
	adjstate.exposure = camstate.integrateTime;	// Do not override below, yet.
	// The default rate is the nominal one, adjstate.fr, left by the last cameraToFormatAndWidgets
	// run.
	adjstate.framerate = adjstate.fr;

	// Ticks are decoded only when the grabber times the exposure; otherwise exposure and rate keep
	// the camera values just assigned.
	if (camstate.externalSync && camstate.externalIntegrate)
	{
	    // Each tick lasts 512 camera clocks: at 40 MHz that is 12.8 microseconds.
	    double camclk = 512./adjstate.camclock;
	    // x, the exposure ticks, is in the top 16 bits of initialargs[1]; y, the gap ticks, is in
	    // the top 16 bits of initialargs[0]; z, in bits 7 to 9, scales both by 2 to the z.
	    int x = (anyparm.initialargs[1] >>16) & 0xFFFF;
	    int y = (anyparm.initialargs[0] >>16) & 0xFFFF;
	    int z = (anyparm.initialargs[0] & ((7)<<7)) >> 7;

	    // Example: camclock 40e6, x 1000, y 1000 and z 0 give xt = yt = 0.0128 s, so exposure 12.8
	    // ms and frame rate 1/0.0256 = 39.0625.
	    double xt = x * camclk * Math.pow(2, z);
	    double yt = y * camclk * Math.pow(2, z);

	    adjstate.exposure  = xt * 1000;
	    adjstate.framerate = 1./(xt + yt);
	}

	// Bits 0 and 4 select the trigger input: bit 0 clear means none whatever bit 4 holds, bit 0
	// alone means rising, both set means falling.
	switch (anyparm.initialargs[0] & ((1<<4) | (1<<0)))
	{
	default:
	case (0<<4) | (0<<0):
	case (1<<4) | (0<<0):
	    adjstate.triginput = 'n';
	    break;

	case (0<<4) | (1<<0):
	    adjstate.triginput = '+';
	    break;

	case (1<<4) | (1<<0):
	    adjstate.triginput = '-';
	    break;
	}
    }


    /**
     * Propagate rationalization of video format parameters from state
     * stored in camera and in widgets.
     *
     * @param camstateIF camera state.
     *
     * @param efmt Video format.
     *
     * @param anyparm The Jpxcamcard parameters.
     *
     * @param submode Extra mode parms.
     *
     * @param subparm Video parameters.
     */
    void cameraToFormatAndWidgets(
	CameraState camstateIF, Jxcformat efmt, 
	Jpxcamcard anyparm, Jpxvidmode submode, Jpxvidparm subparm)
    {
	SMD1M30State camstate = (SMD1M30State) camstateIF;

	// The internal-sync bit 2 is cleared first and set again only when the camera is not
	// externally synced.
	anyparm.initialargs[0] &= ~(1<<2);
	// Internal sync forces single shot with no trigger input and clears the continuous and trigger
	// bits, overriding whatever the widgets held.
	if (!camstate.externalSync)
	{
	    adjstate.trigmode = 's';
	    adjstate.triginput = 'n';
	    anyparm.initialargs[0] &= ~(((1<<1)|(1<<0)));
	    anyparm.initialargs[0] |= ((1<<2));
	    efmt.pxform.periodic = 1;
	}

	// External sync in single shot without a trigger input uses periodic 4, matching what
	// formatToCameraAndWidgets decodes for that bit pattern.
	if (camstate.externalSync && adjstate.trigmode == 's' && adjstate.triginput == 'n')
	    efmt.pxform.periodic = 4;

	/* exposure is then timed by the camera itself */
	if (camstate.externalSync && !camstate.externalIntegrate)
	    adjstate.exposure = camstate.integrateTime;

	/*
	 * Settings that depend on zoom.
	 */
	if (submodel == 2058)
	{
	    /*
	     * 1M30P specific settings that depend on binning mode.
	     */
	    int aw = 1024, ah = 1024, xa = 30, ya = 30, hoffsetoffset = 21;
	    // The defaults above (1024 by 1024, base offset 21, aspect 30:30, 40 MHz) stay in force
	    // for binMode 257 and for any binMode without a case; values without a case also leave
	    // fval and fr as they were.
	    adjstate.camclock = 40.e6;

	    // binMode reads as vertical factor times 256 plus horizontal factor, each 1 to 8: the
	    // horizontal factor divides the 1024 width (rounded down) and the 40 MHz clock and
	    // multiplies xaspect by 30; the vertical factor divides the height, multiplies yaspect by
	    // 30 and picks fval; the base offset falls as the horizontal factor grows.
	    switch(camstate.binMode)
	    {
	    case 257:
		// fr is the nominal frame rate 1/(fval + shift); with shift 0 this case gives
		// 1/0.03069165, about 32.6.
		adjstate.fval = 0.030691649999999997;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 258:
		aw = 512;
		hoffsetoffset = 16;
		xa = 60;
		ya = 30;
		adjstate.camclock = 20.e6;
		adjstate.fval = 0.030691649999999997;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 259:
		aw = 341;
		hoffsetoffset = 13;
		xa = 90;
		ya = 30;
		adjstate.camclock = 1.3333333333333334E07;
		adjstate.fval = 0.030691649999999997;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 260:
		aw = 256;
		hoffsetoffset = 9;
		xa = 120;
		ya = 30;
		adjstate.camclock = 10.e6;
		adjstate.fval = 0.030691649999999997;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 261:
		aw = 204;
		hoffsetoffset = 9;
		xa = 150;
		ya = 30;
		adjstate.camclock = 8.e6;
		adjstate.fval = 0.030691649999999997;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 262:
		aw = 170;
		hoffsetoffset = 9;
		xa = 180;
		ya = 30;
		adjstate.camclock = 6.666666666666667E06;
		adjstate.fval = 0.030691649999999997;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 263:
		aw = 146;
		hoffsetoffset = 8;
		xa = 210;
		ya = 30;
		adjstate.camclock = 5.714285714285715E06;
		adjstate.fval = 0.030691649999999997;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 264:
		aw = 128;
		hoffsetoffset = 6;
		xa = 240;
		ya = 30;
		adjstate.camclock = 5.e6;
		adjstate.fval = 0.030691649999999997;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 513:
		ah = 512;
		xa = 30;
		ya = 60;
		adjstate.fval = 0.01637265;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    // Example: binMode 514 is 2 by 2 binning, giving 512 by 512 at a 20 MHz clock, aspect
	    // 60:60 and base offset 16.
	    case 514:
		ah = 512;
		aw = 512;
		hoffsetoffset = 16;
		xa = 60;
		ya = 60;
		adjstate.camclock = 20.e6;
		adjstate.fval = 0.01637265;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 515:
		ah = 512;
		aw = 341;
		hoffsetoffset = 13;
		xa = 90;
		ya = 60;
		adjstate.camclock = 1.3333333333333334E07;
		adjstate.fval = 0.01637265;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 516:
		ah = 512;
		aw = 256;
		hoffsetoffset = 9;
		xa = 120;
		ya = 60;
		adjstate.camclock = 10.e6;
		adjstate.fval = 0.01637265;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 517:
		ah = 512;
		aw = 204;
		hoffsetoffset = 9;
		xa = 150;
		ya = 60;
		adjstate.camclock = 8.e6;
		adjstate.fval = 0.01637265;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 518:
		ah = 512;
		aw = 170;
		hoffsetoffset = 9;
		xa = 180;
		ya = 60;
		adjstate.camclock = 6.666666666666667E06;
		adjstate.fval = 0.01637265;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 519:
		ah = 512;
		aw = 146;
		hoffsetoffset = 8;
		xa = 210;
		ya = 60;
		adjstate.camclock = 5.714285714285715E06;
		adjstate.fval = 0.01637265;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 520:
		ah = 512;
		aw = 128;
		hoffsetoffset = 6;
		xa = 240;
		ya = 60;
		adjstate.camclock = 5.e6;
		adjstate.fval = 0.01637265;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 769:
		ah = 341;
		xa = 30;
		ya = 90;
		adjstate.fval = 0.01162085;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 770:
		ah = 341;
		aw = 512;
		hoffsetoffset = 16;
		xa = 60;
		ya = 90;
		adjstate.camclock = 20.e6;
		adjstate.fval = 0.01162085;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 771:
		ah = 341;
		aw = 341;
		hoffsetoffset = 13;
		xa = 90;
		ya = 90;
		adjstate.camclock = 1.3333333333333334E07;
		adjstate.fval = 0.01162085;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 772:
		ah = 341;
		aw = 256;
		hoffsetoffset = 9;
		xa = 120;
		ya = 90;
		adjstate.camclock = 10.e6;
		adjstate.fval = 0.01162085;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 773:
		ah = 341;
		aw = 204;
		hoffsetoffset = 9;
		xa = 150;
		ya = 90;
		adjstate.camclock = 8.e6;
		adjstate.fval = 0.01162085;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 774:
		ah = 341;
		aw = 170;
		hoffsetoffset = 9;
		xa = 180;
		ya = 90;
		adjstate.camclock = 6.666666666666667E06;
		adjstate.fval = 0.01162085;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 775:
		ah = 341;
		aw = 146;
		hoffsetoffset = 8;
		xa = 210;
		ya = 90;
		adjstate.camclock = 5.714285714285715E06;
		adjstate.fval = 0.01162085;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 776:
		ah = 341;
		aw = 128;
		hoffsetoffset = 6;
		xa = 240;
		ya = 90;
		adjstate.camclock = 5.e6;
		adjstate.fval = 0.01162085;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1025:
		ah = 256;
		xa = 30;
		ya = 120;
		adjstate.fval = 0.00922805;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1026:
		ah = 256;
		aw = 512;
		hoffsetoffset = 16;
		xa = 60;
		ya = 120;
		adjstate.camclock = 20.e6;
		adjstate.fval = 0.00922805;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1027:
		ah = 256;
		aw = 341;
		hoffsetoffset = 13;
		xa = 90;
		ya = 120;
		adjstate.camclock = 1.3333333333333334E07;
		adjstate.fval = 0.00922805;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1028:
		ah = 256;
		aw = 256;
		hoffsetoffset = 9;
		xa = 120;
		ya = 120;
		adjstate.camclock = 10.e6;
		adjstate.fval = 0.00922805;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1029:
		ah = 256;
		aw = 204;
		hoffsetoffset = 9;
		xa = 150;
		ya = 120;
		adjstate.camclock = 8.e6;
		adjstate.fval = 0.00922805;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1030:
		ah = 256;
		aw = 170;
		hoffsetoffset = 9;
		xa = 180;
		ya = 120;
		adjstate.camclock = 6.666666666666667E06;
		adjstate.fval = 0.00922805;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1031:
		ah = 256;
		aw = 146;
		hoffsetoffset = 8;
		xa = 210;
		ya = 120;
		adjstate.camclock = 5.714285714285715E06;
		adjstate.fval = 0.00922805;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1032:
		ah = 256;
		aw = 128;
		hoffsetoffset = 6;
		xa = 240;
		ya = 120;
		adjstate.camclock = 5.e6;
		adjstate.fval = 0.00922805;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1281:
		ah = 204;
		xa = 30;
		ya = 150;
		adjstate.fval = 0.00777645;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1282:
		ah = 204;
		aw = 512;
		hoffsetoffset = 16;
		xa = 60;
		ya = 150;
		adjstate.camclock = 20.e6;
		adjstate.fval = 0.00777645;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1283:
		ah = 204;
		aw = 341;
		hoffsetoffset = 13;
		xa = 90;
		ya = 150;
		adjstate.camclock = 1.3333333333333334E07;
		adjstate.fval = 0.00777645;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1284:
		ah = 204;
		aw = 256;
		hoffsetoffset = 9;
		xa = 120;
		ya = 150;
		adjstate.camclock = 10.e6;
		adjstate.fval = 0.00777645;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1285:
		ah = 204;
		aw = 204;
		hoffsetoffset = 9;
		xa = 150;
		ya = 150;
		adjstate.camclock = 8.e6;
		adjstate.fval = 0.00777645;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1286:
		ah = 204;
		aw = 170;
		hoffsetoffset = 9;
		xa = 180;
		ya = 150;
		adjstate.camclock = 6.666666666666667E06;
		adjstate.fval = 0.00777645;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1287:
		ah = 204;
		aw = 146;
		hoffsetoffset = 8;
		xa = 210;
		ya = 150;
		adjstate.camclock = 5.714285714285715E06;
		adjstate.fval = 0.00777645;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1288:
		ah = 204;
		aw = 128;
		hoffsetoffset = 6;
		xa = 240;
		ya = 150;
		adjstate.camclock = 5.e6;
		adjstate.fval = 0.00777645;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1537:
		ah = 170;
		xa = 30;
		ya = 180;
		adjstate.fval = 0.00683325;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1538:
		ah = 170;
		aw = 512;
		hoffsetoffset = 16;
		xa = 60;
		ya = 180;
		adjstate.camclock = 20.e6;
		adjstate.fval = 0.00683325;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1539:
		ah = 170;
		aw = 341;
		hoffsetoffset = 13;
		xa = 90;
		ya = 180;
		adjstate.camclock = 1.3333333333333334E07;
		adjstate.fval = 0.00683325;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1540:
		ah = 170;
		aw = 256;
		hoffsetoffset = 9;
		xa = 120;
		ya = 180;
		adjstate.camclock = 10.e6;
		adjstate.fval = 0.00683325;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1541:
		ah = 170;
		aw = 204;
		hoffsetoffset = 9;
		xa = 150;
		ya = 180;
		adjstate.camclock = 8.e6;
		adjstate.fval = 0.00683325;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1542:
		ah = 170;
		aw = 170;
		hoffsetoffset = 9;
		xa = 180;
		ya = 180;
		adjstate.camclock = 6.666666666666667E06;
		adjstate.fval = 0.00683325;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1543:
		ah = 170;
		aw = 146;
		hoffsetoffset = 8;
		xa = 210;
		ya = 180;
		adjstate.camclock = 5.714285714285715E06;
		adjstate.fval = 0.00683325;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1544:
		ah = 170;
		aw = 128;
		hoffsetoffset = 6;
		xa = 240;
		ya = 180;
		adjstate.camclock = 5.e6;
		adjstate.fval = 0.00683325;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1793:
		ah = 146;
		xa = 30;
		ya = 210;
		adjstate.fval = 0.00617205;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1794:
		ah = 146;
		aw = 512;
		hoffsetoffset = 16;
		xa = 60;
		ya = 210;
		adjstate.camclock = 20.e6;
		adjstate.fval = 0.00617205;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1795:
		ah = 146;
		aw = 341;
		hoffsetoffset = 13;
		xa = 90;
		ya = 210;
		adjstate.camclock = 1.3333333333333334E07;
		adjstate.fval = 0.00617205;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1796:
		ah = 146;
		aw = 256;
		hoffsetoffset = 9;
		xa = 120;
		ya = 210;
		adjstate.camclock = 10.e6;
		adjstate.fval = 0.00617205;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1797:
		ah = 146;
		aw = 204;
		hoffsetoffset = 9;
		xa = 150;
		ya = 210;
		adjstate.camclock = 8.e6;
		adjstate.fval = 0.00617205;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1798:
		ah = 146;
		aw = 170;
		hoffsetoffset = 9;
		xa = 180;
		ya = 210;
		adjstate.camclock = 6.666666666666667E06;
		adjstate.fval = 0.00617205;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1799:
		ah = 146;
		aw = 146;
		hoffsetoffset = 8;
		xa = 210;
		ya = 210;
		adjstate.camclock = 5.714285714285715E06;
		adjstate.fval = 0.00617205;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 1800:
		ah = 146;
		aw = 128;
		hoffsetoffset = 6;
		xa = 240;
		ya = 210;
		adjstate.camclock = 5.e6;
		adjstate.fval = 0.00617205;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 2049:
		ah = 128;
		xa = 30;
		ya = 240;
		adjstate.fval = 0.00563385;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 2050:
		ah = 128;
		aw = 512;
		hoffsetoffset = 16;
		xa = 60;
		ya = 240;
		adjstate.camclock = 20.e6;
		adjstate.fval = 0.00563385;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 2051:
		ah = 128;
		aw = 341;
		hoffsetoffset = 13;
		xa = 90;
		ya = 240;
		adjstate.camclock = 1.3333333333333334E07;
		adjstate.fval = 0.00563385;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 2052:
		ah = 128;
		aw = 256;
		hoffsetoffset = 9;
		xa = 120;
		ya = 240;
		adjstate.camclock = 10.e6;
		adjstate.fval = 0.00563385;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 2053:
		ah = 128;
		aw = 204;
		hoffsetoffset = 9;
		xa = 150;
		ya = 240;
		adjstate.camclock = 8.e6;
		adjstate.fval = 0.00563385;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 2054:
		ah = 128;
		aw = 170;
		hoffsetoffset = 9;
		xa = 180;
		ya = 240;
		adjstate.camclock = 6.666666666666667E06;
		adjstate.fval = 0.00563385;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 2055:
		ah = 128;
		aw = 146;
		hoffsetoffset = 8;
		xa = 210;
		ya = 240;
		adjstate.camclock = 5.714285714285715E06;
		adjstate.fval = 0.00563385;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    case 2056:
		ah = 128;
		aw = 128;
		hoffsetoffset = 6;
		xa = 240;
		ya = 240;
		adjstate.camclock = 5.e6;
		adjstate.fval = 0.00563385;
		adjstate.fr = 1./(adjstate.fval + adjstate.shift);
		break;

	    default:
		break;
	    }
	    // Geometry is written to the format here for the 1M30P only; the other branch writes its
	    // own dimensions.
	    efmt.pxform.xdim = aw;
	    efmt.pxform.ydim = ah;
	    // The user correction is added to the base and clamped at zero: base 16 with correction
	    // -20 gives 0, not -4.
	    efmt.hoffset = Math.max(0, hoffsetoffset + adjstate.hoffsetoffset);
	    efmt.pxform.xaspect = xa;
	    efmt.pxform.yaspect = ya;
	}
	else
	{
	    /*
	     * Non-1M30P specific settings that depend on zoom.
	     */
	    adjstate.camclock = 40.e6;
	    // Other submodels know only full frame and binMode 514; every other value, 257 included,
	    // falls to the 1024 by 1024 default with fr 30.
	    switch(camstate.binMode)
	    {
	    default:
		efmt.pxform.xdim = 1024;
		efmt.pxform.ydim = 1024;
		adjstate.fr = 30.;
		adjstate.fval = 0.031271;
		break;

	    case 514:
		efmt.pxform.xdim = 512;
		efmt.pxform.ydim = 512;
		adjstate.fr = 60.;
		adjstate.fval = 0.014709999999999999;
		break;
	    }
	}

	// With internal sync the cast comes before the multiply, so fr 24.2 gives vbfields 240.
	// Timeout is then 2 * ceil(100/240) = 2. With external sync the encoded rate is used.
	efmt.pxform.vbfields = camstate.externalSync ? (int)(10*adjstate.framerate) : 10*(int)adjstate.fr;
	// vbfields is ten times the rate, matched here by a vbsecs of 10.
	efmt.pxform.vbsecs = 10;
	
	// Math.max keeps a zero field count from dividing by zero: vbfields 0 gives 2*ceil(100/1) =
	// 200.
	efmt.timeout = 2*(int) Math.ceil(100./Math.max(1, efmt.pxform.vbfields));
    }

    /**
     * Propagate rationalization of video format parameters from widgets 
     * and into camera state.
     */
    void widgetsToCameraAndFormat(CameraState camstateIF, 
	Jxcformat efmt, Jpxcamcard anyparm, Jpxvidmode submode, Jpxvidparm subparm, 
	Object muiobj)
    {
	SMD1M30State camstate = (SMD1M30State) camstateIF;
	// Sets fval, fr and camclock for the current bin mode before the ticks are computed from them.
	cameraToFormatAndWidgets(camstateIF, efmt, anyparm, submode, subparm);
	// ytime starts at the nominal frame period, which is what stays in effect when the camera is
	// not externally synced.
	double xtime, ytime = adjstate.fval + adjstate.shift, xt, yt;
	double x = 1., y = 1.;
	int z = 0;

	// Both argument words are rebuilt from zero on every call, so no bit from an earlier encoding
	// survives.
	anyparm.initialargs[0] = 0;
	anyparm.initialargs[1] = 0;

	// Internal sync (bit 2, periodic 1) is assumed until external sync clears it below.
	anyparm.initialargs[0] |= ((1<<2));
	efmt.pxform.periodic = 1;

	// Continuous mode sets bit 1 under either sync mode.
	if (adjstate.trigmode == 'c')
	    anyparm.initialargs[0] |= ((1<<1));

	if (camstate.externalSync)
	{
	    anyparm.initialargs[0] &= ~((1<<2));
	    // An exposure edit resets the rate to the bin mode's nominal rate before the new exposure
	    // is fitted into the period.
	    if (muiobj == ni_exposure)
		adjstate.framerate = adjstate.fr;


	    /*
	     * Final adjustments.   Compute x, y, z.
	     */
	    double camclk = 512./adjstate.camclock;
	    // Exposure in milliseconds becomes seconds; xt and yt are then exposure and remaining gap
	    // in ticks of 512 camera clocks.
	    xtime = adjstate.exposure/1000.;
	    ytime = 1./adjstate.framerate;
	    xt = xtime / camclk;
	    yt = (ytime / camclk) - xt;


	    // The gap after exposure is kept at least fval long, so a too-short period stretches the
	    // frame. Example at 40 MHz, full frame (fval 0.031271): exposure 10 ms and rate 30 give xt
	    // 781.25 and yt 1822.9, raised to 2443.05, making ytime 0.041271 s and the stored rate
	    // about 24.23.
	    if (yt < adjstate.fval/camclk)
		yt = adjstate.fval/camclk;
	    // A gap below one tick is raised to one.
	    yt = Math.max(1., yt);
	    // ytime is recomputed from the adjusted ticks, so the rate stored below is the one the
	    // encoded ticks give.
	    ytime = (xt+yt)*camclk;	// New ytime.

	    z = 0;
	    // Both tick counts must fit 16 bits; each pass halves them and raises the exponent z.
	    // Example: exposure 2000 ms at 40 MHz is 156250 ticks, halved twice to 39062.5 with z 2.
	    while ((z <= 7) &&
		(((int) xt > 65535) || ((int) yt > 65535)))
	    {
		xt /= 2;
		yt /= 2;
		z++;
	    }

	    // If eight halvings were not enough, z is held at its 3-bit maximum of 7 and the counts
	    // are clamped to 65535.
	    if (z >= 8)
	    {
		z = 7;
		xt = Math.min(xt, 65535);
		yt = Math.min(yt, 65535);
	    }
	    // Counts are floored at one tick before encoding.
	    x = Math.max(1., xt);
	    y = Math.max(1., yt);
	}

	// The stored rate becomes the one the encoding yields, so the widget later shows the adjusted
	// value.
	adjstate.framerate = 1./ytime;

	// The layout matches the decoding in formatToCameraAndWidgets: x in the top half of word 1, y
	// in the top half of word 0, z in bits 7 to 9; internal sync leaves x and y at 1 and z at 0.
	anyparm.initialargs[1] |= (int) x << 16;
	anyparm.initialargs[0] |= z << 7;
	anyparm.initialargs[0] |= (int) y << 16;

	// Single shot under external sync uses periodic 4; an external trigger below replaces it with
	// 2.
	if (camstate.externalSync && adjstate.trigmode == 's')
	{
	    efmt.pxform.periodic = 4;
	}


	// An edge trigger also sets bit 1, so formatToCameraAndWidgets reads a triggered setup back
	// with trigmode 'c' even when single shot was chosen.
	if (camstate.externalSync && adjstate.triginput != 'n')
	{
	    efmt.pxform.periodic = 2;
	    anyparm.initialargs[0] |= (1<<1);
	}
	// vbfields is ten times the frame rate, truncated: ytime 0.041271 gives 242 and a timeout of
	// 2*ceil(100/242) = 2.
	efmt.pxform.vbfields = (int)(10/ytime);
	efmt.pxform.vbsecs = 10;
	
	efmt.timeout = 2*(int) Math.ceil(100./Math.max(1, efmt.pxform.vbfields));

	// Bit 0 marks an external trigger and bit 4 the falling edge; 'n' and any unknown value clear
	// bit 0 and leave bit 4 at the zero it was reset to.
	switch (adjstate.triginput)
	{
	default:
	case 'n':
	    anyparm.initialargs[0] &= ~((1<<0));
	    break;

	case '+':
	    anyparm.initialargs[0] |= ((1<<0));
	    anyparm.initialargs[0] &= ~((1<<4));
	    break;

	case '-':
	    anyparm.initialargs[0] |= ((1<<0));
	    anyparm.initialargs[0] |= ((1<<4));
	    break;
	}

	// A second pass applies the bin-mode geometry and the final periodic and exposure rules on top
	// of the freshly encoded bits.
	cameraToFormatAndWidgets(camstateIF, efmt, anyparm, submode, subparm);
    }

   

    /**
     * Interface implementation method. Respond to a users last MUI panel 
     * action. Implements method in MuiInputee. See definition in parent.
     *
     * @see MuiInputee
     */
    public void muiAction(Object muiobj, Object var, Object resp)
    {	
	// Sync mode belongs to the camera control panel: the value is copied into that panel's own
	// list and its handler is run, so the control panel applies the change.
	if (muiobj == lst_syncmode)
	{
	    // Any control that is not an SMD1M30Control is cast to SMD1M30PControl, the only other
	    // type the constructor creates.
	    if (pan_camctrl instanceof SMD1M30Control)
	    {
	    	((SMD1M30Control) pan_camctrl).lst_syncmode.
		    updateVar(lst_syncmode.getTheVar().get());
	    	((SMD1M30Control) pan_camctrl).muiAction(((SMD1M30Control) pan_camctrl).lst_syncmode, 
		    null, null);
	    }
	    else
	    {
	    	((SMD1M30PControl) pan_camctrl).lst_syncmode.
		    updateVar(lst_syncmode.getTheVar().get());
	    	((SMD1M30PControl) pan_camctrl).muiAction(((SMD1M30PControl) pan_camctrl).lst_syncmode, 
		    null, null);
	    }
	}
	else
	{
	    /*
	     * Prepare adjustment variables.
	     */
	    if (muiobj instanceof MuiInput)
		getMuiInput(muiobj);
	    // Other edits are first copied into adjstate, only for MuiInput widgets, and then passed
	    // on to the parent's muiAction1.
	    super.muiAction1(muiobj, var);
	}
    }

    /**
     * Subclassed MuiPanel to manage a group of widgets for one board.
     */
    class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
    {
	/**
	 * Create a panel with a group of white balance widgets for one board.
	 */
	public WhiteBalance2Panel(CameraControlPanel pcam, Kpxlib kpxlib, 
	    VideoImageObj bufs, ImageVorkerVideo worker, 
	    PIXCIDXXWhiteBalanceParms wbparm, int options)
	{
	    super(pcam, kpxlib, bufs, worker, wbparm, options);
	}

	/** No standard filter name. */
	protected String nameOfStdFilter() { return null; }

	/**
	 * Enumerate color filter/color cube parameters for one index.
	 */
	protected boolean enumModeParms(int nwbindex, PIXCIDXXWhiteBalanceParms.WBC dst)
	{
	    // An index with no triplet, signalled by -1, ends the enumeration.
	    if (indexToTriplet(nwbindex) == -1)
		return false;

	    // The triplet packs the mask in bits 16 to 23, the color space mode in bits 8 to 15 and
	    // the pattern in bits 0 to 7.
	    int mask = indexToTriplet(nwbindex) >> 16 & 0xff;
	    int csmode = indexToTriplet(nwbindex) >> 8 & 0xff;
	    int pattern = indexToTriplet(nwbindex) >> 0 & 0xff;

	    // A new image descriptor is created for each index, so any field not set below keeps the
	    // descriptor's initial contents.
	    dst.vidimage = new Kpxvidimage();

	    // The pattern code is written only when option bit 0x200 is clear; pattern values outside
	    // 0 to 4 leave it untouched.
	    if ((options & 0x200) == 0)
	    {
		switch (pattern)
		{
		case 0:
		    dst.vidimage.bp.arg[0] = 27;
		    break;

		case 1:
		    dst.vidimage.bp.arg[0] = 51;
		    break;

		case 2:
		    dst.vidimage.bp.arg[0] = 15;
		    break;

		case 3:
		    dst.vidimage.bp.arg[0] = 18;
		    break;

		case 4:
		    dst.vidimage.bp.arg[0] = 0;
		    break;
		}
	    }


	    // Cases come in pairs: each even key uses color space mode 0 at saturation 100, and the
	    // odd key after it the same references with mode 1 and saturation 110; keys 4 and 5 leave
	    // the dark reference unset.
	    switch (mask * _ncqmodes() + csmode)
	    {
	    case 2:
		dst.vidimage.wb.brightreference[0][0] = 182;
		dst.vidimage.wb.brightreference[0][1] = 347;
		dst.vidimage.wb.brightreference[0][2] = 394;
		dst.vidimage.wb.brighttarget[0][0] = 394;
		dst.vidimage.wb.darkreference[0][0] = 0;
		dst.vidimage.wb.gamma[0][0] = 600;
		dst.saturation = 100;
		dst.vidimage.cs.mode = 0;
		dst.vidimage.cs.order = 1;
		dst.vidimage.wb.mode = 3;
		break;

	    case 3:
		dst.vidimage.wb.brightreference[0][0] = 182;
		dst.vidimage.wb.brightreference[0][1] = 347;
		dst.vidimage.wb.brightreference[0][2] = 394;
		dst.vidimage.wb.brighttarget[0][0] = 394;
		dst.vidimage.wb.darkreference[0][0] = 0;
		dst.vidimage.wb.gamma[0][0] = 600;
		setSaturationAndBrightness(dst.csintorgb, 1.1, 1.);
		dst.saturation = 110;
		dst.vidimage.cs.mode = 1;
		dst.vidimage.cs.order = 1;
		dst.vidimage.wb.mode = 3;
		break;

	    case 4:
		dst.vidimage.wb.brightreference[0][0] = 439;
		dst.vidimage.wb.brightreference[0][1] = 679;
		dst.vidimage.wb.brightreference[0][2] = 406;
		dst.vidimage.wb.brighttarget[0][0] = 679;
		dst.vidimage.wb.gamma[0][0] = 600;
		dst.saturation = 100;
		dst.vidimage.cs.mode = 0;
		dst.vidimage.cs.order = 1;
		dst.vidimage.wb.mode = 3;
		break;

	    case 5:
		dst.vidimage.wb.brightreference[0][0] = 439;
		dst.vidimage.wb.brightreference[0][1] = 679;
		dst.vidimage.wb.brightreference[0][2] = 406;
		dst.vidimage.wb.brighttarget[0][0] = 679;
		dst.vidimage.wb.gamma[0][0] = 600;
		setSaturationAndBrightness(dst.csintorgb, 1.1, 1.);
		dst.saturation = 110;
		dst.vidimage.cs.mode = 1;
		dst.vidimage.cs.order = 1;
		dst.vidimage.wb.mode = 3;
		break;

	    case 6:
		dst.vidimage.wb.brightreference[0][0] = 601;
		dst.vidimage.wb.brightreference[0][1] = 483;
		dst.vidimage.wb.brightreference[0][2] = 236;
		dst.vidimage.wb.brighttarget[0][0] = 601;
		dst.vidimage.wb.darkreference[0][0] = 0;
		dst.vidimage.wb.gamma[0][0] = 600;
		dst.saturation = 100;
		dst.vidimage.cs.mode = 0;
		dst.vidimage.cs.order = 1;
		dst.vidimage.wb.mode = 3;
		break;

	    case 7:
		dst.vidimage.wb.brightreference[0][0] = 601;
		dst.vidimage.wb.brightreference[0][1] = 483;
		dst.vidimage.wb.brightreference[0][2] = 236;
		dst.vidimage.wb.brighttarget[0][0] = 601;
		dst.vidimage.wb.darkreference[0][0] = 0;
		dst.vidimage.wb.gamma[0][0] = 600;
		setSaturationAndBrightness(dst.csintorgb, 1.1, 1.);
		dst.saturation = 110;
		dst.vidimage.cs.mode = 1;
		dst.vidimage.cs.order = 1;
		dst.vidimage.wb.mode = 3;
		break;

	    // Unlisted keys set only the default modes, gamma and saturation, leaving the references
	    // as the new descriptor holds them.
	    default:
		dst.vidimage.cs.mode = 0;
		dst.vidimage.cs.order = 1;
		dst.vidimage.wb.mode = 3;
		dst.vidimage.wb.gamma[0][0] = 600;
		dst.saturation = 100;
		break;

	    }

	    // The correction matrix copies the saturation matrix only in mode 1 at saturation 100;
	    // every other combination uses the identity.
	    if (dst.vidimage.cs.mode == 0)
		setIdentity(dst.ccintorgb);
	    else
	    {
		if (dst.saturation == 100)
		    LinearAlgebra.copy(dst.ccintorgb, dst.csintorgb);
		else
		    setIdentity(dst.ccintorgb);
	    }

	    /* 
	     * Convert 1 scalar signature value into 0 thru 2 vector entries.
	     */
	    for (int i = 0; i < 2; i++)
	    {
		// Rows 0 and 1 are filled from the scalar in row 0, column 0, so all three channels share
		// one gamma, dark reference and bright target, while the bright references keep their
		// per-channel values from row 0.
		dst.vidimage.wb.gamma[i][1] = 
		dst.vidimage.wb.gamma[i][2] = 
		dst.vidimage.wb.gamma[i][0] = 
		    dst.vidimage.wb.gamma[0][0];
		dst.vidimage.wb.darkreference[i][1] = 
		dst.vidimage.wb.darkreference[i][2] = 
		dst.vidimage.wb.darkreference[i][0] = 
		    dst.vidimage.wb.darkreference[0][0];
		dst.vidimage.wb.brighttarget[i][1] = 
		dst.vidimage.wb.brighttarget[i][2] = 
		dst.vidimage.wb.brighttarget[i][0] = 
		    dst.vidimage.wb.brighttarget[0][0];

		dst.vidimage.wb.brightreference[i][0] = 
		    dst.vidimage.wb.brightreference[0][0];
		dst.vidimage.wb.brightreference[i][1] = 
		    dst.vidimage.wb.brightreference[0][1];
		dst.vidimage.wb.brightreference[i][2] = 
		    dst.vidimage.wb.brightreference[0][2];
	    }

	    return true;
	}
    }
}
