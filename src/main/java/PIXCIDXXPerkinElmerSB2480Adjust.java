/*
 * Adjustment panel for a line-scan camera on a frame grabber: it builds the trigger, rate,
 * exposure, trigger-input, V-drive and lines-per-image widgets, and embeds a
 * PerkinElmerSB2480Control panel that shares the camera state. The static keeper holds the camera
 * state, the adjust state and the serial parameters for each unit; the constructor starts from
 * copies of these and dispose writes them back. The superclass drives the translation hooks
 * (formatToCameraAndWidgets, cameraToFormatAndWidgets, widgetsToCameraAndFormat), which convert
 * between adjstate, the camera state and the grabber registers PRINC, exsync and prin, with
 * ratecalc packing times into 16-bit counts. exportCameraToFormat and downloadFormatToCamera move
 * this panel's serial bytes in and out of the video state after the controller's own bytes.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXPerkinElmerSB2480Adjust
    extends XCAPCaptureAdjustPanel
    implements MuiInputee
{
    /**
     * Static store shared by every instance and indexed by unit ID, so settings last from one
     * panel to the next; only the constructor reads it and only dispose updates it.
     */
    final PIXCIDXXPerkinElmerSB2480Parms keeper =
	PIXCIDXXPerkinElmerSB2480Parms.keeper;

    /**
     * Bound to a copy of the camera state's trigger mode, not to adjstate; changes are forwarded
     * to the control panel's own trigger list in muiAction.
     */
    MuiListInput lst_triggerMode;
    MuiNumInput ni_linerate;
    MuiNumInput ni_exposure;
    MuiListInput lst_triginput;
    MuiListInput lst_vertinput;
    MuiNumInput ni_ydim;

    /**
     * Passed to fpgaCL2E1Series to choose the pixel memory layout for 10- and 12-bit data.
     */
    int model;
    /**
     * Selects the rate and exposure limits, the camera clock and the display name; only 8461 to
     * 8464 are accepted, and any other value makes initModelAndWidgets throw, so construction
     * fails.
     */
    int submodel;
    /**
     * Working copy of the adjust settings; the same object is also assigned to captadjparms so the
     * superclass reads and writes the same values.
     */
    PIXCIDXXPerkinElmerSB2480State adjstate = null;
    PerkinElmerSB2480Control pan_camctrl;
    /**
     * The card names "Capt" and "Trig" are looked up by setMuiDisable to bring the trigger widgets
     * into view, so renaming a card breaks that switch.
     */
    MuiCard card, card0;
    MuiBoxN box_trig;

    public PIXCIDXXPerkinElmerSB2480Adjust
    (
        MuiFrame owner,
        Kpxlib kpxlib,
        VideoImageObj obj,
        ImageVorkerVideo worker,
        int options,
        int model,
        int submodel,
        String title
    )
    {
	super(owner, kpxlib, obj, worker, true, options);

	this.submodel = submodel;
	this.model = model;

	// Get camera state parameters.
	if (((options & 1) != 0) ||
	    (keeper.camstate[getUnitID()] == null))
	{
	    // Option bit 1 discards any saved camera state and starts from a fresh one, as it also
	    // does for the adjust state below.
	    keeper.camstate[getUnitID()] = new PerkinElmerSB2480State();
	}

	// Get adjust panel parameters.
	if (((options & 1) != 0) ||
	    (keeper.adjstate[getUnitID()] == null))
	{
	    captadjparms = adjstate = new PIXCIDXXPerkinElmerSB2480State();
	}
	else
	{
	    // A clone, so edits made here reach the keeper only through dispose and an abandoned panel
	    // leaves the saved state unchanged.
	    captadjparms = adjstate =
		(PIXCIDXXPerkinElmerSB2480State)
		    (keeper.adjstate[getUnitID()].clone());
	}

	// Get serial parameters.
	if (((options & 4) != 0) ||
	    (keeper.camlinkparm[getUnitID()] == null))
	{
	    // Option bit 4 resets the serial parameters; the constructor argument records whether a
	    // video object exists.
	    keeper.camlinkparm[getUnitID()] =
		new KxclibCamLinkSerialControlParms(obj != null);
	}
	else
	{
	    if (obj != null) 
	    {
		// A saved state that is not OFFLINE means a live channel was in use, so the controller
		// panel is reopened with it.
		if (keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
		{ 
		    // Assure that the controller panel is born open.
		    keeper.camlinkparm[getUnitID()].open = 1;
		} 
	    }
	}

	// Clone camera state parameters.
	camstate = (PerkinElmerSB2480State) keeper.camstate[getUnitID()].clone();

	// Prepare to create this panel to control the camera.
	camctrl = pan_camctrl =
	    new PerkinElmerSB2480Control
            (
                this,
		(PerkinElmerSB2480State) camstate,
		(obj == null) ? nullPxlibCameraLinkSerialControlParms() :
		    keeper.camlinkparm[getUnitID()],
                title,
                cameraName(submodel),
		(obj == null) ? nullPxlibCameraLinkSerialControl() :
		    new KxclibCamLinkSerialControl
		    (
			kpxlib, 
			(obj != null) ? obj.getUnitID() : 0
		    ),
                ((options & 0x40) != 0) ?
                    CameraControlPanel.NOSHOWANDTELL : 0
            );

  	// Setup widgets.
	MoiFrases frases_this = new MoiFrases(getClass());

        // The three item values added below are the trigger-mode codes compared throughout: 99 is
        // free run, IntX.CC(120, 105) is camera-timed triggering and IntX.CC(120, 112) is
        // pulse-width triggering.
        lst_triggerMode = new MuiListInput
        (
            this,
            new RefIntVar(((PerkinElmerSB2480State) camstate).triggerMode),
            frases_this,
            "Camera Trigger Mode",
            MuiStyle.intWidth,
            true,
            32
        );
        lst_triggerMode.addItem(frases_this, "Free Run", 99);
        lst_triggerMode.addItem(frases_this, "Triggered", IntX.CC(120, 105));
        lst_triggerMode.addItem(frases_this, "Trig. Pulse Width", IntX.CC(120, 112));
	lst_triggerMode.fixVar();
        lst_triggerMode.setTip
        (
            frases_this,
            "Camera's operating mode; " + 
            "a duplicate of the Trigger Mode control for convenience. " + 
            "See the PerkinElmer camera's manual for more information."
        );

	// Codes 110, 43 and 45 are turned into PRINC bit 0 (trigger enable) and bit 4 (falling edge)
	// by widgetsToCameraAndFormat, and are decoded from those bits by formatToCameraAndWidgets.
	lst_triginput = new MuiListInput
	(
	    this,
	    new RefIntVar(adjstate.triginput),
	    frases_this,
	    "H Trigger Input",
	    MuiStyle.intWidth,
	    true,
	    32
	);
	lst_triginput.addItem(frases_this, "None", 110);
	lst_triginput.addItem(frases_this, "Rising Edge", 43);
	lst_triginput.addItem(frases_this, "Falling Edge", 45);
	lst_triginput.fixVar();
	lst_triginput.setTip
	(
            frases_this,
	    "In camera modes where initiation of each line exposure " +
	    "is controlled externally (to the camera), how each single " +
	    "exposure is to be initiated: periodically by the " +
	    "frame grabber, by the rising edge of an H Valid signal, " +
	    "or the falling edge of an H Valid signal."
	);

	// Code 109 sets PRINC bit 15 and 115 clears it; formatToCameraAndWidgets reads the bit back
	// the same way.
	lst_vertinput = new MuiListInput
	(
	    this,
	    new RefIntVar(adjstate.vertinput),
	    frases_this,
	    "V Drive",
	    MuiStyle.intWidth,
	    true,
	    32
	);
	lst_vertinput.addItem(frases_this, "Mastered", 109);
	lst_vertinput.addItem(frases_this, "Slaved", 115);
	lst_vertinput.fixVar();
	lst_vertinput.setTip
	(
            frases_this,
	    "Whether each group of lines is captured as an image: " +
	    "periodically, or only when the Frame Valid signal is asserted."
	);

	// These limits are provisional; initModelAndWidgets, called later in the constructor, replaces
	// them with the limits of the selected submodel.
	ni_linerate = new MuiNumInput
        (
	    this, frases_this, "Controlled Line Rate", null,
            new RefDblVar(adjstate.linerate),
            new MoiConstraintDblFreq(0.003, 58000.0),
            new MoiStrDblFreq
            (
                102,
                3,
                MuiStyle.intWidth,
                786438,
                262144,
                262144
            ),
            new MoiIncDecDbl(1.0),
            MuiStyle.intWidth,
	    -1069481952
	);
        ni_linerate.setTip
        (
            frases_this,
            "In camera modes where the initiation of each exposure " +
            "is controlled externally (to the camera) and where the " +
            "frame grabber is generating periodic exposure pulses, " +
            "the period, or rate, of the exposure pulses."
        );

        // Exposure is held in microseconds: one register count is 4 clock periods, so at 30 MHz
        // the minimum is 4/30 ≈ 0.133 µs and the maximum, with the largest shift of 2^7 and 2^16
        // counts, is 4·128·65536/30 ≈ 1118481 µs.
        ni_exposure = new MuiNumInput
        (
            this, frases_this, "Controlled Exposure", null,
            new RefDblVar(adjstate.exposure),
            new MoiConstraintDblTime
                (0.13333333333333333, 4.0 * Math.pow(2,7) * Math.pow(2,16) / 30.0),
            new MoiStrDblTime
                (102,
		    3, MuiStyle.intWidth,
                    15,
                    1,
                    1),
            new MoiIncDecDbl(10.0),
            MuiStyle.intWidth,
            -1069481952
        );
        ni_exposure.setTip
        (
            frases_this,
            "In camera modes where the duration of each exposure " +
            "is controlled externally (to the camera) and by the " +
            "frame grabber, the duration of the exposure pulses."
        );

	// Any positive int is accepted; the value is copied into both the data and video line counts
	// of the video state.
	ni_ydim = new MuiNumInput
        (
            this,
            frases_this,
            "Lines per Image",
            null,
            new RefIntVar(adjstate.ydim),
            new MoiConstraintLong(1L, 0x7fffffffL),
            new MoiStrLong(10),
            new MoiIncDecLong(1L),
            MuiStyle.intWidth,
            4259872
	);
	ni_ydim.setTip
	(
            frases_this,
	    "The number of consecutive " +
	    "camera lines that are collected " +
	    "and thus the height of the image."
	);

        // Set constraints corresponding with current submodel.
        initModelAndWidgets();

        // Prepare the engine subclass to pick up values from the Mui classes.
        getMuiInput(null);

        // Disable inactive input widgets
        setMuiDisable(camstate);

	// Add widgets to containers.
	box_trig = new MuiBoxN
	(
	    frases_this,
	    "Timing & Trigger",
	    new GridBagLayout(),
	    3407872
	);
	// A column of 0 and a row of -1 place each widget on the next row, so rows follow the order of
	// these calls.
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerMode);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_linerate);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_vertinput);

	MuiBoxN box_resn = new MuiBoxN
	(
	    frases_this,
	    "Resolution",
	    new GridBagLayout(),
	    3407872
	);
	AwtX.gridBagAdd(box_resn, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ydim);

	// box_bufs and box_live come from the superclass; this card holds the buffer, trigger and
	// resolution boxes under the names that setMuiDisable switches between.
	card0 = new MuiCard(393216);
	card0.addCard(frases_this, "Buf", "Capt Buf", box_bufs);
	card0.addCard(frases_this, "Trig", "Capt Trig", box_trig);
	card0.addCard(frases_this, "Res", "Capt Res", box_resn);

        card = new MuiCard(1310720);
        card.addCard
        (
            frases_this,
            "Capt",
            new MuiBox1
            (
                frases_this,
                "Capture",
                new MuiBorderPanel(null, null, card0, null, box_live) 
            )
        );
        card.addCard(frases_this, "Preset", pan_saved);

        // Set panel size and location.
        swingSetLayout(new BorderLayout());
        // The camera control panel fills the centre; the adjust cards sit on the west side, titled
        // with the board name when there is no video object, otherwise with the configured model's
        // name.
        swingAdd("Center", new MuiBox1(title, pan_camctrl));
        swingAdd
        (
            "West",
            new MuiBox1
            (
                (obj == null) ?
                    kpxlib.getBoardName() :
                    kpxlib.modelName(kpxlib.getConfModel(obj.getUnitID()), true),
                card
            )
        );
        // The window is laid out and shown before any hooks are posted, so hook callbacks always
        // find a visible panel.
        pack();
	setDefaultLocation();
        setVisible(true);

	// Post hooks now unless they are deferred to setHooks().
	if ((options & 0x40) == 0)
	{
	    // Prepare hooks for subsequent use as register.
	    super.setHooks();
	}
    }

    /**
     * With option bit 0x40 the constructor built the control panel with NOSHOWANDTELL and skipped
     * posting hooks; this method shows the control dialog first and then posts the hooks itself.
     */
    protected void setHooks()
    {
	// Show the camera control dialog when so requested.
        if ((_options & 0x40) != 0)
	{
	    if (pan_camctrl instanceof PerkinElmerSB2480Control)
	    {
		pan_camctrl.showAndTell();
	    }
        }

	// Prepare hooks for subsequent use.
	super.setHooks();
    }

    /**
     * Stores the final camera state, serial parameters and adjust state in the keeper for the next
     * panel on this unit, then disposes the control panel and the superclass.
     */
    public void dispose()
    {
        // Save the final values for the next instance of this panel.
        if (pan_camctrl != null)
        {
            try
            {
                // If the control panel's state is not of the expected type, the cast fails, the
                // exception is ignored and the keeper keeps its previous camera state.
                keeper.camstate[getUnitID()] =
		    (PerkinElmerSB2480State)
                        pan_camctrl.getCameraState();
            }
            catch (ClassCastException e)
            {
            }

            // Serial parameters replace the stored ones only when both objects have the same
            // class, so a parameter object of another class never overwrites the saved settings.
            Class xxclass = pan_camctrl.getRS232Parms().getClass();
            if 
            (
                xxclass.getName().equals
                (
                    keeper.camlinkparm[getUnitID()].getClass().getName()
                )
            )
            {
                keeper.camlinkparm[getUnitID()] =
                    (KxclibCamLinkSerialControlParms)
                        pan_camctrl.getRS232Parms();
            }
            // Stored as a clone so that later use of this panel's adjstate cannot change what the
            // next instance starts from.
            keeper.adjstate[getUnitID()] =
		(PIXCIDXXPerkinElmerSB2480State) adjstate.clone();
	}

	// Dispose of the camera control panel.
        if (pan_camctrl != null)
	{
	    pan_camctrl.dispose();
	}

        super.dispose();
    }

    public static int getAdjustPanelType()
    {
	return TYPECAMERACUSTOM;
    }

    /**
     * Reports the settings of the trigger box, with the trigger mode list as its lead widget,
     * through the superclass's snapParameters.
     */
    protected void snapExsyncParameters
    (
	RefString ret,
	Object[] args
    )
    {
	snapParameters(ret, args, box_trig, lst_triggerMode);
	return;
    }

    /**
     * Copies this panel's widget values into adjstate before the superclass collects its own;
     * trigger mode is not read here because muiAction forwards it to the control panel.
     */
    void getMuiInput(Object widget)
    {
	// These are on this panel; the rest are picked up by the superclass.
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.vertinput = lst_vertinput.getTheVar().get();
	adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();

	super.getMuiInput(widget);
    }

    /**
     * Reverse of getMuiInput: pushes adjstate, and the trigger mode from the camera state, back
     * into the widgets before the superclass refreshes its own.
     */
    void setMuiInput()
    {
	lst_triggerMode.updateVar(((PerkinElmerSB2480State) camstate).triggerMode);

        ni_ydim.updateVar(adjstate.ydim);
        ni_linerate.updateVar(adjstate.linerate);
        ni_exposure.updateVar(adjstate.exposure);
        lst_triginput.updateVar(adjstate.triginput);
        lst_vertinput.updateVar(adjstate.vertinput);

	super.setMuiInput();
    }

    void setMuiDisable
    (
	CameraState xcamstate,
	Kpxvidstate xsrcvid
    )
    {
	PerkinElmerSB2480State xxcamstate  = (PerkinElmerSB2480State) xcamstate;

        // Every widget here is usable only while the serial channel is open or the panel is
        // offline, so that the settings can reach the camera.
        lst_triggerMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

	// Active states from before this call, compared afterwards to detect a widget that has just
	// become usable.
	boolean b_lr = ni_linerate.getActive();
        boolean b_exposure = ni_exposure.getActive();
	boolean b_trig = lst_triginput.getActive();
	boolean b_open = pan_camctrl.isChannelOpenOrOffline();

	// Enable line rate only when the mode requires it.
	boolean b = b_open &&
            (adjstate.triginput == 110) && 
            (xxcamstate.triggerMode != 99);
        ni_linerate.setActive(b, 0);

	// Enable exposure only when the mode requires it.
	b = b_open &&
            (xxcamstate.triggerMode ==
                IntX.CC(120, 112));
        // The grabber sets exposure only in pulse-width mode; in the other modes the camera times
        // the exposure.
        ni_exposure.setActive(b, 0);

	// Enable trig input only when a trigger mode is selected.
	b = b_open &&
            (xxcamstate.triggerMode !=
                99);
	lst_triginput.setActive(b, 0);

	// When a change enables a timing widget that was disabled, the Capture and Trig cards are
	// brought forward so the user sees it; the cards are checked for null because this can run
	// before they exist.
	if 
        ((! b_lr && ni_linerate.getActive()) ||
	 (! b_exposure && ni_exposure.getActive()) ||
         (! b_trig && lst_triginput.getActive()))
        {
            // An IllegalArgumentException from setCard, such as for an unknown card name, is
            // ignored and leaves the current card shown.
            try
            {
		if ((card != null) && (card0 != null))
		{
		    card.setCard("Capt");
		    card0.setCard("Trig");
		}
            }
            catch (IllegalArgumentException iae) {}
        }

        super.setMuiDisable(xcamstate, xsrcvid);
    }

    // Set the constraints and clock to those of the camera submodel.
    private void initModelAndWidgets()
    {

        // All four submodels use a 40 MHz clock, so exposure runs from 4/40 = 0.1 µs to
        // 65536·128·4/40 = 838860.8 µs; only the maximum line rate differs, and the same value is
        // copied into adjstate.maxlinerate, which caps the rate derived from exposure.
        switch(submodel) 
        {
            case 8461:
                ni_exposure.setConstraintsAndFix
                (
                    new MoiConstraintDblTime
                    (
                        0.1, 
                        Math.pow(2,16)*Math.pow(2,7)*4.0/40.0
                    )
                ); 
                ni_linerate.setConstraintsAndFix
                (
                    new MoiConstraintDblFreq(0.001, 36950.0)
                ); 
                adjstate.camclock = 40000000.0;
                adjstate.maxlinerate = 36950.0;

                break;
            case 8462:
                ni_exposure.setConstraintsAndFix
                (
                    new MoiConstraintDblTime
                    (
                        0.1, 
                        Math.pow(2,16)*Math.pow(2,7)*4.0/40.0
                    )
                ); 
                ni_linerate.setConstraintsAndFix
                (
                    new MoiConstraintDblFreq(0.001, 18988.0)
                ); 
                adjstate.camclock = 40000000.0;
                adjstate.maxlinerate = 18988.0;

                break;
            case 8463:
                ni_exposure.setConstraintsAndFix
                (
                    new MoiConstraintDblTime
                    (
                        0.1, 
                        Math.pow(2,16)*Math.pow(2,7)*4.0/40.0
                    )
                ); 

                ni_linerate.setConstraintsAndFix
                (
                    new MoiConstraintDblFreq(0.001, 70000.0)
                ); 
                adjstate.camclock = 40000000.0;
                adjstate.maxlinerate = 70000.0;

                break;
            case 8464:
                ni_exposure.setConstraintsAndFix
                (
                    new MoiConstraintDblTime
                    (
                        0.1, 
                        Math.pow(2,16)*Math.pow(2,7)*4.0/40.0
                    )
                ); 
                ni_linerate.setConstraintsAndFix
                (
                    new MoiConstraintDblFreq(0.001, 37000.0)
                ); 
                adjstate.camclock = 40000000.0;
                adjstate.maxlinerate = 37000.0;

                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Widget changes are copied into adjstate first; the trigger mode is then handed to the
     * control panel, and every other widget goes to the superclass.
     */
    public void muiAction
    (
        Object widget,
        Object arg,
        Object errmsg
    )
    {
        // If the sender is a MUI input, then update.
        if (widget instanceof MuiInput)
        {
            getMuiInput(widget);
        }

	// Trigger mode is common to both because of its criticality.
	if (widget == lst_triggerMode)
	{
	    // Update the same parameter on the camera control panel.
	    pan_camctrl.lst_triggerMode.updateVar
	    (
		lst_triggerMode.getTheVar().get()
	    );
	    // Running the control panel's own action on its list makes that panel process the new mode
	    // as if the user had chosen it there; the superclass action is skipped for this widget.
	    pan_camctrl.muiAction(pan_camctrl.lst_triggerMode, null, null);

	    // Bypass superclass -- we do not need to do anything else.
	    return;
	}

	// For all others, use the superclass.
        super.muiAction1(widget, arg);
    }

    /**
     * Recomputes the limits from the camera state each time the constraints are refreshed,
     * starting from the same base as initModelAndWidgets and then adjusting for the trigger mode
     * and video mode.
     */
    void setMuiConstraints
    (
	CameraState unscaled_cstate,
	Kpxvidstate xsrcvid
    )
    {
        PerkinElmerSB2480State ptr = (PerkinElmerSB2480State) unscaled_cstate;

        // Define the rates at which the controlled camera is capable
        // of running, given the current mode and controlling settings.
        switch(submodel) 
        {
            case 8461:
                ni_exposure.setConstraintsAndFix
                (
                    new MoiConstraintDblTime
                    (
                        0.1, 
                        Math.pow(2,16)*Math.pow(2,7)*4.0/40.0
                    )
                ); 
                ni_linerate.setConstraintsAndFix
                (
                    new MoiConstraintDblFreq(0.001, 36950.0)
                ); 
                adjstate.camclock = 40000000.0;
                adjstate.maxlinerate = 36950.0;


                // In pulse-width mode this submodel's maximum line rate drops from 36950 to 35954
                // Hz, and maxlinerate follows so the exposure-derived rate is capped at the lower
                // value.
                if (ptr.triggerMode ==
                    IntX.CC(120, 112)) 
                {
                    ni_linerate.setConstraintsAndFix
                    (
                        new MoiConstraintDblFreq(0.001, 35954.0)
                    ); 
                    adjstate.maxlinerate = 35954.0;
                }
                // Video mode 1 runs the clock at 80 MHz, which halves the time per count: the
                // exposure range becomes 0.05 µs to 419430.4 µs. cameraToFormatAndWidgets uses the
                // same 80 MHz for this mode.
                if (ptr.videoMode == 1)
                {
                    adjstate.camclock = 80000000.0;
                    ni_exposure.setConstraintsAndFix
                    (
                        new MoiConstraintDblTime
                        (
                            0.05, 
                            Math.pow(2,16)*Math.pow(2,7)*4.0/80.0
                        )
                    ); 
                }
                break;
            case 8462:
                ni_exposure.setConstraintsAndFix
                (
                    new MoiConstraintDblTime
                    (
                        0.1, 
                        Math.pow(2,16)*Math.pow(2,7)*4.0/40.0
                    )
                ); 
                ni_linerate.setConstraintsAndFix
                (
                    new MoiConstraintDblFreq(0.001, 18988.0)
                ); 
                adjstate.camclock = 40000000.0;
                adjstate.maxlinerate = 18988.0;


                // Pulse-width mode lowers the maximum line rate of this submodel from 18988 to
                // 18722 Hz.
                if (ptr.triggerMode ==
                    IntX.CC(120, 112)) 
                {
                    ni_linerate.setConstraintsAndFix
                    (
                        new MoiConstraintDblFreq(0.001, 18722.0)
                    ); 
                    adjstate.maxlinerate = 18722.0;


                }
                if (ptr.videoMode == 1)
                {
                    adjstate.camclock = 80000000.0;
                    ni_exposure.setConstraintsAndFix
                    (
                        new MoiConstraintDblTime
                        (
                            0.05, 
                            Math.pow(2,16)*Math.pow(2,7)*4.0/80.0
                        )
                    ); 
                }
                break;

            case 8463:
                ni_exposure.setConstraintsAndFix
                (
                    new MoiConstraintDblTime
                    (
                        0.1, 
                        Math.pow(2,16)*Math.pow(2,7)*4.0/40.0
                    )
                ); 
                ni_linerate.setConstraintsAndFix
                (
                    new MoiConstraintDblFreq(0.001, 70000.0)
                ); 
                adjstate.camclock = 40000000.0;
                adjstate.maxlinerate = 70000.0;


                // For this submodel pulse-width mode keeps the same limit, and no video-mode case
                // applies because cameraToFormatAndWidgets keeps submodels 8463 and 8464 at 40
                // MHz.
                if (ptr.triggerMode ==
                    IntX.CC(120, 112)) 
                {
                    ni_linerate.setConstraintsAndFix
                    (
                        new MoiConstraintDblFreq(0.001, 70000.0)
                    ); 
                    adjstate.maxlinerate = 70000.0;
                } 
                break;

            case 8464:
                ni_exposure.setConstraintsAndFix
	        (
	    	    new MoiConstraintDblTime
		    (
		        0.1, 
		        Math.pow(2,16)*Math.pow(2,7)*4.0/40.0
		    )
	        ); 
                ni_linerate.setConstraintsAndFix
	        (
	    	    new MoiConstraintDblFreq(0.001, 37000.0)
		); 
                adjstate.camclock = 40000000.0;
                adjstate.maxlinerate = 37000.0;
 
                if (ptr.triggerMode ==
                    IntX.CC(120, 112)) 
                {
                    ni_linerate.setConstraintsAndFix
                    (
                        new MoiConstraintDblFreq(0.001, 37000.0)
                    ); 
                    adjstate.maxlinerate = 37000.0;
                } 

                break;
            default:
                throw new IllegalArgumentException();
        }

        super.setMuiConstraints(unscaled_cstate, xsrcvid);
    }

    /**
     * Decodes the grabber format back into the camera state and adjstate, so the widgets reflect
     * an existing configuration; it reverses cameraToFormatAndWidgets and ratecalc.
     */
    void formatToCameraAndWidgets
    (
	CameraState unscaled_cstate,
	Kpxvidstate xsrcvid
    )
    {
        PerkinElmerSB2480State ptr = (PerkinElmerSB2480State) unscaled_cstate;

        // The camera's output bit depth is taken from the first pixel's bit count.
        ptr.outputData = xsrcvid.vidformat.dat.pixbits[0][0][0];

        if (xsrcvid.vidformat.is.pixelsperclock == 2)
        {
            ptr.videoMode = 2;
        }
        else
        {
            ptr.videoMode = 1;
        }

        // PRINC bit 1 clear means the grabber is not controlling the camera, so the mode is forced
        // to free run; when the bit is set, the camera state's mode is kept.
        if (((xsrcvid.xcdxxformat.PRINC & 2) >> 1) == 0)
        {
            ptr.triggerMode = 99;
        }

        // Walk the register values back to exposure and rate in seconds;
        // each register count is 4 camera clock periods, scaled by 2^shift.
        double prdSecond = 4.0 / adjstate.camclock;

        // Treat the register values as unsigned.
        int exsyncShort = (xsrcvid.xcdxxformat.exsync) & 0xffff;
        // Masking with 0xffff undoes the sign of the short registers, so a count above 32767,
        // which ratecalc stores as a negative short, reads back as its full value.
        int prinShort =  (xsrcvid.xcdxxformat.prin) & 0xffff;
        // The power-of-two scale that ratecalc chose is read from bits 7 to 9.
        int shiftInt = (xsrcvid.xcdxxformat.PRINC & 0x380)>>7;

        // Example at 40 MHz (4 µs/40 = 1e-7 s per count): exsync 1000, prin 500 and shift 1 give
        // exDelay = 2e-4 s and lnDelay = 1e-4 s, so exposure is 200 µs and, with trt of 0, the
        // line rate is 1/3e-4 ≈ 3333 Hz.
        double exDelay = exsyncShort * prdSecond * Math.pow(2.0, (double) shiftInt); 
        double lnDelay = prinShort * prdSecond * Math.pow(2.0, (double) shiftInt);

        // Exposure is shown in microseconds.
        adjstate.exposure = exDelay * 1e6;
        adjstate.linerate = 1.0 / (exDelay + lnDelay + adjstate.trt);

        // Take the exposure from the camera state where the camera sets it.
        if (ptr.triggerMode == IntX.CC(120, 105))
        {
            // When the camera times exposure, the register value is overridden by the camera
            // state's exposure scaled by 1000 to the panel's unit.
            adjstate.exposure = ptr.exposure * 1e3;
        }
        if (ptr.triggerMode == 99)
        {
            adjstate.exposure = ptr.exposure * 1e3;
            // A zero line period leaves the register-derived rate in place rather than dividing by
            // zero.
            if (ptr.linePeriod != 0.0)
            {
                adjstate.linerate = 1.0 / ptr.linePeriod;
            }

            adjstate.triginput = 110;
        }

        framemode(xsrcvid);

        // Bit 15 set means mastered (109) and clear means slaved (115), matching what
        // widgetsToCameraAndFormat writes.
        switch (xsrcvid.xcdxxformat.PRINC & 0x8000)
        {
            case 0x0000:
                adjstate.vertinput = 115;
                break;
            case 0x8000:
                adjstate.vertinput = 109;
                break;
        }

        // With bit 0 clear, trigger input is None whatever bit 4 holds; bit 4 selects the falling
        // edge only when bit 0 is set.
        switch (xsrcvid.xcdxxformat.PRINC & 0x11)
        {
            case 0x0000:
            case 0x0010:
                adjstate.triginput = 110;
                break;
            case 0x0001:
                adjstate.triginput = 43;
		break;
            case 0x0011:
                adjstate.triginput = 45;
		break;
        }

        adjstate.ydim = xsrcvid.vidres.y.datsamples;
	super.formatToCameraAndWidgets(unscaled_cstate, xsrcvid);
    }

    /**
     * Applies the camera state to the grabber format: pixel depth and packing, pixels per clock
     * and the clock, then either the triggered register values or the free-run presets.
     */
    void cameraToFormatAndWidgets
    (
	CameraState unscaled_cstate,
	Kpxvidstate xsrcvid
    )
    {
        PerkinElmerSB2480State ptr = (PerkinElmerSB2480State) unscaled_cstate;

        // In camera-timed trigger mode the camera's exposure, scaled by 1000, replaces the panel's
        // value before ratecalc uses it below.
        if (ptr.triggerMode == IntX.CC(120, 105))
        {
            adjstate.exposure = ptr.exposure * 1e3;
        }

	xsrcvid.vidformat.dat.pixbits[0][0][0] = ptr.outputData; 
	xsrcvid.vidformat.dat.pixbits[0][0][1] = ptr.outputData;

        // Depths other than 8, 10 and 12 leave the memory layout and dimension steps unchanged.
        switch (ptr.outputData)
        {
            case 8:
                xsrcvid.vidformat.dat.pixmems[0] = 1;
		xsrcvid.vidformat.xviddim[3] = 4;
		xsrcvid.vidformat.xdatdim[3] = 4;
		break;
                
            case 10:
            case 12:
                if (fpgaCL2E1Series(model))
                {
                    xsrcvid.vidformat.dat.pixmems[0] = 2;
		    xsrcvid.vidformat.xviddim[3] = 2;
		    xsrcvid.vidformat.xdatdim[3] = 2;
                }
                else
                {
                    // Used for 10- and 12-bit data when fpgaCL2E1Series is false for this model.
                    xsrcvid.vidformat.dat.pixmems[0] = 2050;
		    xsrcvid.vidformat.xviddim[3] = 2;
		    xsrcvid.vidformat.xdatdim[3] = 2;
                }
                break;
        }

        // Round dim[1] down to a multiple of dim[3], but no less than dim[3].
        xsrcvid.vidformat.xviddim[1] = 
	    Math.max
	    (
		xsrcvid.vidformat.xviddim[3] * 
		    (xsrcvid.vidformat.xviddim[1] / 
		        xsrcvid.vidformat.xviddim[3]),
		xsrcvid.vidformat.xviddim[3]
	    );

        xsrcvid.vidformat.xdatdim[1] = 
	    Math.max
            (
                xsrcvid.vidformat.xdatdim[3] * 
                        (xsrcvid.vidformat.xdatdim[1] / 
                                xsrcvid.vidformat.xdatdim[3]),
                xsrcvid.vidformat.xdatdim[3]
            );

        xsrcvid.vidformat.is.pixelsperclock = 1;
        xsrcvid.vidimage.mt.mode = 0;
        xsrcvid.vidimage.mt.arg[0] = 0;

        // The clock must be settled before ratecalc runs, since it converts times to counts with
        // it: 80 MHz at one pixel per clock, 40 MHz in two-pixel mode, and always 40 MHz for
        // submodels 8463 and 8464.
        adjstate.camclock = 80000000.0;

        if (ptr.videoMode == 2)
        {
            xsrcvid.vidformat.is.pixelsperclock = 2;
            xsrcvid.vidimage.mt.mode = 1;
            xsrcvid.vidimage.mt.arg[0] = 4;
            adjstate.camclock = 40000000.0;
        }

        if (submodel == 8463 || submodel == 8464)
        {
            adjstate.camclock = 40000000.0;
        }

	// Setup if the camera is in some trigger mode.
	if (ptr.triggerMode != 99)
	{
            // Bit 1 marks grabber control; formatToCameraAndWidgets treats it as the flag for a
            // mode other than free run.
            xsrcvid.xcdxxformat.PRINC |= (1 << 1);
	    ratecalc(unscaled_cstate, xsrcvid);
            framemode(xsrcvid);
	}

	// Free run mode.
	else
	{
	    // Setup as uncontrolled.
	    adjstate.triginput = 110;

	    // Clear control bits.
	    xsrcvid.xcdxxformat.PRINC &= ~1;
	    // Clearing bits 0 and 1 makes formatToCameraAndWidgets read this format back as free run
	    // with no trigger input.
	    xsrcvid.xcdxxformat.PRINC &= ~2;

	    // Preset minimal register values.
            xsrcvid.xcdxxformat.exsync = (short) 1;
            xsrcvid.xcdxxformat.prin = (short) 1;
	}

        super.cameraToFormatAndWidgets(unscaled_cstate, xsrcvid);
    }

    /**
     * Rebuilds the grabber control words from the current widgets after a widget change, first
     * reconciling exposure and line rate according to which of the two the user changed.
     */
    void widgetsToCameraAndFormat
    (
        CameraState unscaled_cstate,
        Kpxvidstate xsrcvid,
        Object widget
    )
    {
        PerkinElmerSB2480State ptr = (PerkinElmerSB2480State) unscaled_cstate;

	// Both control words are rebuilt from zero on every widget change, so every bit comes from the
	// current widgets.
	xsrcvid.xcdxxformat.PRINC = 0;
	xsrcvid.xcdxxformat.EXSYNC = 0;

	// Set the fixed control bits.
	xsrcvid.xcdxxformat.PRINC |= (1 << 1);
	// Bits 1, 2, 3, 6, 12 and 15 are set on every call; bit 15 is cleared later if the V drive is
	// slaved.
	xsrcvid.xcdxxformat.PRINC |= (1 << 2);
	xsrcvid.xcdxxformat.PRINC |= (1 << 3);
	xsrcvid.xcdxxformat.PRINC |= (1 << 6);
        xsrcvid.xcdxxformat.PRINC |= (1 << 12); 
        xsrcvid.xcdxxformat.PRINC |= (1 << 15); 
 
        if (widget == ni_exposure)
        {
            // Changing exposure sets the rate to one line per exposure, capped by the submodel
            // limit. Example: 100 µs gives 10000 Hz; 20 µs gives 50000 Hz, capped to 18988 Hz on
            // submodel 8462.
            adjstate.linerate = 1e6 / adjstate.exposure;
            adjstate.linerate = Math.min(adjstate.linerate, adjstate.maxlinerate);  
        }
        if (widget == ni_linerate)
	{
            double linperiodLocal =  1e6 / adjstate.linerate;

            // When the camera times exposure, the rate may not exceed one line per camera
            // exposure; otherwise exposure is shortened to fit the new line period. Example: 5000
            // Hz gives a 200 µs period, so a 300 µs exposure becomes 200 µs.
            if (ptr.triggerMode == IntX.CC(120, 105))
            {
                adjstate.exposure = ptr.exposure * 1e3;
                double linerateLocal = 1e6 / adjstate.exposure;
                adjstate.linerate = Math.min(linerateLocal, adjstate.linerate);
            }
            else
            {
                double linePeriodLocal = 1e6 / adjstate.linerate;
                adjstate.exposure  = Math.min(linePeriodLocal, adjstate.exposure);  
            }

	}

	// When in camera controlled mode, calculate rate and delays.
	if (ptr.triggerMode != 99)
	{
	    // Calculate the XSYNC and PRIN values.
	    ratecalc(unscaled_cstate, xsrcvid);
	    framemode(xsrcvid);
	}
	else
	{
            // Free run has no grabber-paced trigger, so the input is forced to None, which clears
            // bit 0 below.
            adjstate.triginput = 110;
        }

	// Setup trigger input mode and polarity as appropriate.
	switch (adjstate.triginput)
	{
	    case 43:
	        xsrcvid.xcdxxformat.PRINC |= 1;
                xsrcvid.xcdxxformat.PRINC &= ~0x10;
		break;
	    case 45:
	        xsrcvid.xcdxxformat.PRINC |= 1;
                xsrcvid.xcdxxformat.PRINC |= 0x10;
		break;
	    case 110:
                xsrcvid.xcdxxformat.PRINC &= ~1;
		break;
	}

	// Mastered or slaved V drive.
	switch (adjstate.vertinput)
	{
	    case 109:
	        xsrcvid.xcdxxformat.PRINC |= 0x8000;
		break;
	    case 115:
                xsrcvid.xcdxxformat.PRINC &= ~0x8000;
		break;
	}

	// Pick up geometry tweaks.
	xsrcvid.vidres.y.datsamples = adjstate.ydim;
	// Lines per image sets both the data and video line counts.
	xsrcvid.vidres.y.vidsamples = adjstate.ydim;

        super.widgetsToCameraAndFormat(unscaled_cstate, xsrcvid, widget);
    }

    /**
     * Converts exposure and line rate into exsync and prin counts of 4 camera clocks each, with a
     * shared power-of-two scale written into PRINC bits 7 to 9; it uses adjstate.camclock, which
     * the callers must set first.
     */
    private void ratecalc
    (
	CameraState unscaled_cstate,
	Kpxvidstate xsrcvid
    )
    {
        PerkinElmerSB2480State ptr = (PerkinElmerSB2480State) unscaled_cstate;

	xsrcvid.xcdxxformat.prin = 0;
        xsrcvid.xcdxxformat.exsync = 0;
        int shift = 0;
        double prd = 4.0 / adjstate.camclock;
        double exposureTime =  adjstate.exposure / 1.0e6;
        // Blank time is whatever of the line period is left after trt and the exposure, never
        // negative, and is then given a floor of 11 counts.
        double blankTime = Math.max
        (
            0.0, ( ( 1.0 / adjstate.linerate) - (adjstate.trt) - exposureTime)
        ); 

        // Example at 40 MHz (1e-7 s per count): a 10000 µs exposure is 100000 counts, too big for
        // 16 bits, so one halving gives 50000 with shift 1; a 50 Hz rate with trt of 0 leaves 0.01
        // s of blank, which also becomes 50000.
        double exsyncRegister = exposureTime / prd;
        double prinRegister =  Math.max(11.0, blankTime / prd);

        // Scale down by powers of two until both fit in 16 bits.
        while 
        (
            shift < 7 &&
                (((int) exsyncRegister > 65535) || ((int) prinRegister > 65535))
        )
        {
            exsyncRegister /= 2.0;
            prinRegister  /= 2.0;
            shift += 1;
        }

        // Seven halvings, a factor of 128, is the most the three-bit field holds; larger values
        // are clamped to 65535 counts.
        if (shift >= 7)
        {
            shift = 7;
            exsyncRegister = Math.min(exsyncRegister, 65535.0);
            prinRegister =  Math.min(prinRegister, 65535.0);
        }
        if (adjstate.triginput != 110)
        {
            // With an edge trigger input the line is started by the external edge, so the blank
            // count is set to its minimum.
            prinRegister = 1.0; 
        }

        // Both registers are kept at least 1 count, after scaling and clamping.
        exsyncRegister =  Math.max(1.0, exsyncRegister);
        prinRegister  = Math.max(1.0, prinRegister);

        // The shift is ORed into bits 7..9, the field that formatToCameraAndWidgets reads back
        // with mask 0x380. Those bits are cleared first.
        xsrcvid.xcdxxformat.PRINC &= ~0x380;
        // Because the counts are rounded and cast to short, values from 32768 to 65535 are stored
        // as negative shorts; the 0xffff masks in formatToCameraAndWidgets restore them.
        xsrcvid.xcdxxformat.PRINC |= shift << 7;
        xsrcvid.xcdxxformat.exsync = (short) IntX.round(exsyncRegister);
        xsrcvid.xcdxxformat.prin = (short) IntX.round(prinRegister);
    }


    /**
     * Both paths leave field periodicity at 1, whether or not the trigger input bit is set.
     */
    private void framemode(Kpxvidstate xsrcvid)
    {
        xsrcvid.vidformat.is.fieldperiodicity = 1;

        if ((xsrcvid.xcdxxformat.PRINC & 1) != 0)
        {    
            xsrcvid.vidformat.is.fieldperiodicity = 1;
        }
    }

    /**
     * Appends this panel's serial upload bytes after the bytes the controller has already placed
     * in the video state, and records their count in cntlcntadj so that downloadFormatToCamera can
     * find them again.
     */
    protected void exportCameraToFormat
    (
        CameraState unscaled_cstate,
        Kpxvidstate xsrcvid
    )
    {
        // Do nothing if the panel was not created.
        if (pan_camctrl == null)
        {
            return;
        }

        SerialControlParms srparms;
        try
        {
            // Copy the incoming controller bytes,
            // then append our bytes at the end.
            int precnt = xsrcvid.camcntl.cntlcntreset +
		xsrcvid.camcntl.cntlcntxmteot +
		xsrcvid.camcntl.cntlcntrcveot +
		xsrcvid.camcntl.cntlcntinit;
            // The stream is fetched before the video state is touched, so an exception from this
            // call leaves the video state unchanged.
            byte[] ourbits = pan_camctrl.getUploadDataStream();
            // The combined array keeps the controller's reset, transmit-end, receive-end and init
            // bytes first; bytes beyond precnt in the old array are not copied.
            byte[] bits = new byte[precnt + ourbits.length];
            System.arraycopy(xsrcvid.camcntl.cntldata8, 0, bits, 0, precnt);
            System.arraycopy(ourbits, 0, bits, precnt, ourbits.length);
            xsrcvid.camcntl.cntldata8 = bits;
            xsrcvid.camcntl.cntlcntadj = ourbits.length;
            // Timeout and retries are only raised, never lowered, so the controller's own needs
            // are still met; the retry count allows one more attempt than the panel asks for.
            xsrcvid.camcntl.cntlrcvtout =
                Math.max
                (
                    xsrcvid.camcntl.cntlrcvtout,
                    pan_camctrl.getUploadDataTimeout()
                );
            xsrcvid.camcntl.cntlretries =
                Math.max
                (
                    xsrcvid.camcntl.cntlretries,
                    pan_camctrl.getUploadDataRetries() + 1
                );

            // Serial parameters may be null, in which case cntlparms is left as it was.
            srparms = pan_camctrl.getRS232Parms();
            if (srparms != null)
            {
                xsrcvid.camcntl.cntlparms[0] = srparms.baud * 10;
            }
        }
        catch (SerialControlException se)
        {
            // A serial error is logged rather than thrown, so a format export continues even when
            // the panel cannot supply its data.
            ErrLog.post(this, se);
        }
        return;
    }

    /**
     * Reverse of exportCameraToFormat: extracts this panel's bytes from after the controller bytes
     * and loads them into the control panel.
     */
    void downloadFormatToCamera
    (
        CameraState unscaled_cstate,
        Kpxcamcntl camcntl
    )
    {
        // The user bytes are appended after the controller bytes;
        // copy them out and plug them into the panel.
        if (camcntl.cntlmode != 4)
        {
            // Only control mode 4 carries this panel's bytes, and a zero adjust count means none
            // were saved, so either case returns without touching the panel.
            return;
        }
        if (camcntl.cntlcntadj == 0)
        {
            return;
        }
        try
        {
            // Example: counts of 3, 1, 1 and 2 give precnt 7, so with cntlcntadj 5 the bytes at
            // indexes 7 to 11 are copied.
            int precnt = camcntl.cntlcntreset +
                camcntl.cntlcntxmteot +
                camcntl.cntlcntrcveot +
                camcntl.cntlcntinit;
            int ourcnt = camcntl.cntlcntadj;
            byte[] ourbits = new byte[ourcnt];
            System.arraycopy(camcntl.cntldata8, precnt, ourbits, 0, ourcnt);

            pan_camctrl.setUploadDataStream(ourbits);
        }
        catch (SerialControlException se)
        {
            ErrLog.post(this, se);
        }
        return;
    }

    /**
     * Maps each of the four accepted submodels to the camera name passed to the control panel; any
     * other submodel yields an empty string.
     */
    private String cameraName(int submodel)
    {
        switch (submodel) 
        {
            case 8461:
                return "SB2480";
            case 8462:
                return "SB4480";
            case 8463:
                return "SB0440";
            case 8464:
                return "SB1440";
            default:
                return "";
        }

    }
}
