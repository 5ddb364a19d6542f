/*
 * Builds a capture-adjustment window for one camera unit where the user sets trigger mode and
 * input, exposure, frame rate, camera color model, area of interest and white balance, and turns
 * these settings into the frame grabber's video format. Saved state lives in the shared keeper,
 * indexed by unit ID: the constructor starts from clones or defaults, and dispose writes the
 * edited copies back. muiAction passes widget changes to getMuiInput, which copies widget values
 * into adjstate, and then on to the superclass. widgetsToCameraAndFormat encodes the trigger
 * settings into PRINC, EXSYNC, exsync and prin, formatToCameraAndWidgets decodes the same fields,
 * and cameraToFormatAndWidgets derives them from camera state. setMuiDisable enables only the
 * widgets that apply to the current modes, and the inner white-balance panel supplies fixed
 * color-correction presets.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Adds camera-specific widgets to the generic capture-adjust panel and overrides the superclass
 * hooks that convert between camera state, widgets and the video format.
 */
class PIXCIDXXCohu7900Adjust extends
        XCAPCaptureAdjustPanel implements MuiInputee
{

    // Shared parameter keeper.
    final PIXCIDXXCohu7900Parms keeper = PIXCIDXXCohu7900Parms.keeper;

    /**
     * Mirrors the camera panel's own exposure-mode control; it is bound to camstate.exposureMode,
     * not adjstate, and muiAction forwards its changes to that panel.
     */
    MuiListInput lst_exposureMode;
    MuiListInput lst_cameramodel;
    /**
     * Holds Single Shot (115) or Continuous (99) in adjstate.trigmode.
     */
    MuiDoxInput dox_trigmode;
    /**
     * ni_framerate and ni_trigerate both edit adjstate.framerate; flp_framerate shows only one of
     * them at a time.
     */
    MuiNumInput ni_framerate;
    MuiNumInput ni_trigerate;
    MuiNumInput ni_exposure;
    MuiListInput lst_triginput;
    MuiFlip flp_framerate;
    /**
     * Outer card set with Capt, Preset and, on submodel 1034, Color; card0 is the Buf/Res/Trig set
     * inside Capt. Both stay null until late in the constructor.
     */
    MuiCard card;
    MuiCard card0;
    /**
     * Working adjustments; the constructor also assigns the same object to the superclass field
     * captadjparms.
     */
    PIXCIDXXCohu7900State adjstate = null;

    /**
     * Same object as the superclass field camctrl, kept here with its concrete type.
     */
    CameraControlRS232 pan_camctrl;
    String camtitle;

    /**
     * Passed in by the caller; submodel 1034 adds the RGB choice and the Color card, and model is
     * reused when a default state is built after a camera-model change.
     */
    int model;
    int submodel;

    /**
     * Kept as a field because snapExsyncParameters passes it on after construction.
     */
    MuiBoxN box_trig;

    /**
     * Builds the widgets and cards for one unit. Option bit 1 discards saved camera state and
     * adjustments, bit 4 discards saved serial settings, and bit 0x40 passes NOSHOWANDTELL to the
     * camera panel and defers setHooks. With no video object, null serial-control objects replace
     * the camera-link ones and the title shows the board name.
     */
    public PIXCIDXXCohu7900Adjust(MuiFrame pan_parent, Kpxlib pxlib,
            VideoImageObj vid, ImageVorkerVideo videoImageVorker, int options,
            int model, int submodel, String camtitle)
    {

        super(pan_parent, pxlib, vid, videoImageVorker, true, options);
        this.camtitle = camtitle;
        this.submodel = submodel;
        this.model = model;
        // Get OR init camera state.
        if ((options & 1) != 0
                || keeper.camstate[getUnitID()] == null)
            keeper.camstate[getUnitID()] = new Cohu7900State();
        // Get OR init adjustments.
        if ((options & 1) != 0
                || keeper.adjstate[getUnitID()] == null)
        {
            // Without saved adjustments, or with option bit 1, defaults for this submodel are
            // used; otherwise a clone is edited, so the keeper's copy changes only when dispose
            // writes it back.
            captadjparms = adjstate = new PIXCIDXXCohu7900State(submodel);
        }
        else
            captadjparms = adjstate = (PIXCIDXXCohu7900State) keeper.adjstate[getUnitID()]
                    .clone();

        // Get OR init camera link control.
        if ((options & 4) != 0
                || keeper.rs232parm[getUnitID()] == null)
            keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
        // Options bit 4 discards saved serial settings. Otherwise existing camera link settings
        // are kept and marked open when video is present and ctrlmode is not OFFLINE.
        if ((options & 4) == 0
                && keeper.camlinkparm[getUnitID()] != null)
        {
            if (vid != null
                    && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
                keeper.camlinkparm[getUnitID()].open = 1;
        }
        else
            keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(
                    vid != null);
        // The camera panel edits this local clone; dispose stores the panel's state back into the
        // keeper.
        camstate = (Cohu7900State) keeper.camstate[getUnitID()].clone();
        // camctrl and pan_camctrl refer to the same panel. The camera-link branch has no null
        // check because the steps above always leave keeper.camlinkparm set for this unit.
        camctrl = pan_camctrl = new Cohu7900Control(this, (Cohu7900State) camstate,
                vid == null ? nullPxlibCameraLinkSerialControlParms()
                        : keeper.camlinkparm[getUnitID()], camtitle, "",
                vid == null ? nullPxlibCameraLinkSerialControl()
                        : new KxclibCamLinkSerialControl(pxlib, getUnitID()),
                (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

        //----- Camera control widgets.

        MoiFrases moi_frases = new MoiFrases(this.getClass());

        // Exposure mode.
        lst_exposureMode = new MuiListInput(this,
                new RefIntVar(((Cohu7900State) camstate).exposureMode),
                moi_frases, "Camera Exp. Mode", MuiStyle.intWidth, true, 32);
        // These values are what camstate.exposureMode holds; setMuiDisable tests 120 (External)
        // and cameraToFormatAndWidgets tests 108 and 102.
        lst_exposureMode.addItem(moi_frases, "External", 120);
        lst_exposureMode.addItem(moi_frases, "High Speed", 108);
        lst_exposureMode.addItem(moi_frases, "Low Speed", 102);
        lst_exposureMode.fixVar();
        lst_exposureMode.setTip(
                moi_frases,
                "Camera's operating mode; a duplicate of the Exposure Mode control for convenience. See the Cohu camera's manual for more information.");

        // Trigger mode.
        dox_trigmode = new MuiDoxInput(this,
                new RefIntVar(adjstate.trigmode),
                -1, true,
                131072);
        dox_trigmode.addItem(moi_frases, "Single Shot", 115, true);
        dox_trigmode.addItem(moi_frases, "Continuous", 99, true);
        dox_trigmode.fixVar();
        dox_trigmode.setTip(
                moi_frases,
                "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

        // Trigger input;
        // only applicable in non-continuous trigger mode.
        lst_triginput = new MuiListInput(this,
                new RefIntVar(adjstate.triginput), moi_frases,
                "Trigger Input", MuiStyle.intWidth, true, 32);
        // These are the triginput values that the format encode and decode methods handle: 110
        // None, 43 Rising Edge, 45 Falling Edge, 98 Snap Button.
        lst_triginput.addItem(moi_frases, "None", 110);
        lst_triginput
                .addItem(moi_frases, "Rising Edge", 43);
        lst_triginput
                .addItem(moi_frases, "Falling Edge", 45);
        lst_triginput.addItem(moi_frases, "Snap Button", "Button", 98);
        lst_triginput.fixVar();
        lst_triginput.setTip(
                moi_frases,
                "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), on the rising edge of the trigger input signal, on the falling edge of the trigger input signal, or by click of the Snap button.");

        // Frame rate; applicable in continuous and None trigger-input mode.
        ni_framerate = new MuiNumInput(this, moi_frases,
                "Controlled Frame Rate", null, new RefDblVar(
                        adjstate.framerate), new MoiConstraintDblFreq(
                        0.01, 8.0),
                new MoiStrDblFreq((int) 'f', 3, MuiStyle.intWidth,
                        786438, 262144, 262144),
                new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth,
                -1069481952);
        // Range is 0.01 to 8.0 by the constraint above; setMuiDisable shows this widget only for
        // Continuous trigger mode with no trigger input.
        ni_framerate
                .setTip(
                        moi_frases,
                        "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

        // Minimum retrigger period;
        // only applicable with an edge trigger input.
        ni_trigerate = new MuiNumInput(this, moi_frases,
                "Min. Retrigger Period", null, new RefDblVar(
                        adjstate.framerate), new MoiConstraintDblFreq(.01,
                        30), new MoiStrDblFreq((int) 'f', 3,
                        MuiStyle.intWidth, 786528, 32,
                        262144), new MoiIncDecDbl(1.0,
                        1.0, 5, 4), MuiStyle.intWidth,
                -1069481952);
        // Bound to the same adjstate.framerate as ni_framerate but allows 0.01 to 30; shown
        // instead of it when the trigger input is an edge.
        ni_trigerate.setTip(moi_frases,
                "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

        // Exposure time (msec); applicable with external exposure mode.
        ni_exposure = new MuiNumInput(this, moi_frases,
                "Controlled Exposure", null, new RefDblVar(
                        adjstate.exposure), new MoiConstraintDblTime(
                        0.033,
                        Math.pow(2.0, 16.0) * 4.0 * Math.pow(2.0, 7.0) * 0.033),
                new MoiStrDblTime((int) 'f', 3, MuiStyle.intWidth,
                        15, 2, 2),
                new MoiIncDecDbl(1.0), MuiStyle.intWidth,
                -1069481952);
        // The exposure upper bound works out to 65536 × 4 × 128 × 0.033, about 1,107,296 msec; the
        // minimum is 0.033 msec.
        ni_exposure
                .setTip(
                        moi_frases,
                        "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

        //---------- Color.

        lst_cameramodel = new MuiListInput(this, new RefIntVar(
                adjstate.cameraAndPixelFormat), moi_frases, "Camera Model",
                MuiStyle.intWidth, true, 32);
        lst_cameramodel.addItem(moi_frases, "Monochrome", 1);
        // RGB is offered only on submodel 1034; format 67 is what setMuiDisable checks to enable
        // sharpening, the Bayer algorithm and the Color card.
        if (submodel == 1034)
            lst_cameramodel.addItem(moi_frases, "RGB", 67);
        lst_cameramodel.fixVar();

        addBayerSharpenWidget(moi_frases);
        addBayerAlgWidget(moi_frases);

        // Frame rate or retrigger period, depending on trigger input.
        flp_framerate = new MuiFlip();
        // Key 102 shows the frame-rate widget and key 116 the retrigger widget; setMuiDisable
        // picks the key from triginput.
        flp_framerate.addFlip(102, ni_framerate);
        flp_framerate.addFlip(116, ni_trigerate);

        // Grandmaster hook-up.
        getMuiInput(null);
        // Runs before card and card0 exist; the two-argument setMuiDisable tests both for null
        // before switching pages.
        setMuiDisable(camstate);

        // Make various panels.

        // Trigger panel.

        box_trig = new MuiBoxN(moi_frases, "Trigger",
                new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_exposureMode);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode, MuiStyle
                .getScaledVerticalInsets(50));

        //--------

        MuiBoxN box_res = new MuiBoxN(moi_frases, "Resolution",
                new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cameramodel);
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle
                .getScaledVerticalInsets());
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

        //--------

        // Incorporate cohorts, and incorporate cards
        // into main panel.

        addPreliminaryWarning(new MuiBoxN(moi_frases, "Note",
                new GridBagLayout(), 3407872));

        // setMuiDisable selects the Trig page by name, so these names must stay in step with it.
        card0 = new MuiCard(393216);
        card0.addCard(moi_frases, "Buf", "Capt Buf", box_bufs);
        card0.addCard(moi_frases, "Res", "Capt Res", box_res);
        card0.addCard(moi_frases, "Trig", "Capt Trig", box_trig);

        //--------

        card = new MuiCard(1310720);
        // The "Capt" name is also used by setMuiDisable when it brings the trigger page forward.
        card.addCard(moi_frases, "Capt", new MuiBox1(moi_frases, "Capture",
                new MuiBorderPanel(null, null, card0, null, box_live)));
        card.addCard(moi_frases, "Preset", pan_saved);

        // The Color card is added only for submodel 1034, matching the RGB list item.
        if (submodel == 1034)
        {
            pan_whitebalance2 = new WhiteBalance2Panel(null, pxlib,
                    vid, videoImageVorker,
                    keeper.wbparm[getUnitID()],
                    513);
            card.addCard(moi_frases, "Color", new MuiBox1(moi_frases,
                    "Color & White Balance", pan_whitebalance2));
        }

        swingSetLayout(new BorderLayout());
        // Without video the title is the board name; otherwise it is the configured model name for
        // this unit.
        swingAdd("Center",
                new MuiBox1((vid == null) ? pxlib.getBoardName() : pxlib
                        .modelName(pxlib.getConfModel(vid.getUnitID()), true),
                        card));
        swingAdd("East", new MuiBox1(camtitle,
                new MuiBorderPanel(null, pan_camctrl, null, null, null)));

        // Wrap up.

        pack();
        setDefaultLocation();
        setVisible(true);
        // With option bit 0x40 the superclass hooks are not set here; the setHooks override runs
        // showAndTell first and then sets them.
        if ((options & 0x40) == 0)
            super.setHooks();

    }

    /**
     * When option bit 0x40 is set, runs the camera panel's showAndTell before the superclass
     * installs its hooks; otherwise only the superclass hooks are set.
     */
    protected void setHooks()
    {
        if (((_options & 0x40) != 0)
                && (pan_camctrl instanceof Cohu7900Control))
            ((Cohu7900Control) pan_camctrl).showAndTell();
        super.setHooks();
    }

    /**
     * Saves the camera state, serial settings, adjustments and white-balance parameters back into
     * the keeper for this unit, then disposes the camera panel and the superclass.
     */
    public void dispose()
    {
        if (pan_camctrl != null)
        {
            try
            {
                // A state of another class raises ClassCastException, which is ignored, so the
                // keeper keeps its previous camera state.
                keeper.camstate[getUnitID()] = (Cohu7900State) pan_camctrl
                        .getCameraState();
            } catch (ClassCastException e)
            {
            }
            // The panel's serial parameters go into whichever keeper slot holds an object of the
            // same class; the constructor left both slots non-null.
            if (pan_camctrl
                    .getRS232Parms()
                    .getClass()
                    .getName()
                    .equals(keeper.rs232parm[getUnitID()]
                            .getClass().getName()))
            {
                keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl
                        .getRS232Parms();
            }
            if (pan_camctrl
                    .getRS232Parms()
                    .getClass()
                    .getName()
                    .equals(keeper.camlinkparm[getUnitID()]
                            .getClass().getName()))
            {
                keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl
                        .getRS232Parms();
            }

            // Stored as a clone, so the saved adjustments are a separate object from the working
            // adjstate.
            keeper.adjstate[getUnitID()] = (PIXCIDXXCohu7900State) adjstate
                    .clone();

        }
        // Runs after the panel's state and parameters have been read above.
        if (pan_camctrl != null)
            pan_camctrl.dispose();
        // The white-balance panel exists only on submodel 1034, so only then are its parameters
        // saved.
        if (pan_whitebalance2 != null)
            keeper.wbparm[getUnitID()] = pan_whitebalance2
                    .getParmsCopy();
        super.dispose();
    }

    static public int getAdjustPanelType()
    {
        return TYPECAMERACUSTOM;
    }

    /**
     * Hands the trigger box and the exposure-mode list to the superclass snapParameters together
     * with the caller's ret and args.
     */
    protected void snapExsyncParameters(RefString ret, Object args[])
    {
        snapParameters(ret, args, box_trig, lst_exposureMode);
    }

    /**
     * Copies widget values into adjstate, then lets the superclass read its own widgets. Mode,
     * input and exposure are always read; the frame rate is read only from the widget that
     * changed, or from both when muiinputwidget is null.
     */
    void getMuiInput(Object muiinputwidget)
    {

        //----- Capture modes.

        adjstate.cameraAndPixelFormat = lst_cameramodel.getTheVar()
                .get();
        adjstate.trigmode = dox_trigmode.getTheVar().get();
        adjstate.triginput = lst_triginput.getTheVar().get();
        adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
        // With a null widget both branches run and ni_trigerate, read last, sets the stored rate;
        // setMuiInput gives both widgets the same value, so they normally agree.
        if (muiinputwidget == null || muiinputwidget == ni_framerate)
        {
            adjstate.framerate = ((RefDbl) ni_framerate
                    .getTheVar()).get();
        }
        if (muiinputwidget == null || muiinputwidget == ni_trigerate)
        {
            adjstate.framerate = ((RefDbl) ni_trigerate
                    .getTheVar()).get();
        }

        super.getMuiInput(muiinputwidget);

    }

    /**
     * Pushes adjstate and the camera's exposure mode back into the widgets; both rate widgets show
     * adjstate.framerate.
     */
    void setMuiInput()
    {

        //----- Capture modes.

        lst_exposureMode.updateVar(((Cohu7900State) camstate).exposureMode);
        lst_cameramodel.updateVar(adjstate.cameraAndPixelFormat);
        dox_trigmode.updateVar(adjstate.trigmode);
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
        ni_exposure.updateVar(adjstate.exposure);
        lst_triginput.updateVar(adjstate.triginput);

        super.setMuiInput();

    }

    /**
     * Enables widgets to match the camera state and adjustments, flips between the rate widgets,
     * and brings the trigger page forward when a trigger control becomes active.
     */
    void setMuiDisable(CameraState camstate0, Kpxvidstate vidstate)
    {

        Cohu7900State camstate1 = (Cohu7900State) camstate0;

        // Exposure mode is editable only while the camera panel reports its channel open or
        // offline.
        lst_exposureMode.setActive(pan_camctrl
                .isChannelOpenOrOffline(), 0);

        lst_cameramodel.setActive(true, 0);

        //---------- Color.

        ni_sharpen.setActive(adjstate.cameraAndPixelFormat == 67, 0);
        // Sharpening, the Bayer algorithm and the Color card are active only for the RGB format
        // 67.
        lst_bayeralg.setActive(adjstate.cameraAndPixelFormat == 67, 0);
        try
        {
            // card is null until late in the constructor; any IllegalArgumentException from the
            // card update is ignored.
            if (card != null)
                card.setDisabledAndUnset(
                        adjstate.cameraAndPixelFormat == 67,
                        "Color");
        } catch (IllegalArgumentException ee)
        {
        }

        //---------- Trigger & capture modes.

        // Save previous capture disabled.

        boolean previous_trigmode_active = dox_trigmode.getActive();
        // Active flags are captured before the updates below, so the page switch happens only on
        // an inactive-to-active change.
        boolean previous_framerate_active = ni_framerate
                .getActive();
        boolean previous_exposure_active = ni_exposure.getActive();
        boolean previous_triginput_active = lst_triginput
                .getActive();
        boolean previous_trigrate_active = ni_trigerate.getActive();

        // Disable trigger mode when in continuous capture mode.
        dox_trigmode.setActive(
                camstate1.captureMode != 99, 0);
        // Disable rate in continuous capture mode, with a trigger
        // input, or in single-shot mode.
        ni_framerate
                .setActive(
                        camstate1.captureMode != 99
                                && adjstate.triginput == 110
                                && adjstate.trigmode != 115,
                        0);
        // Disable exposure when in continuous mode or exposure mode
        // other than external.
        ni_exposure
                .setActive(
                        camstate1.captureMode != 99
                                && camstate1.exposureMode == 120,
                        0);
        // Disable trigger input when in continuous mode.
        lst_triginput.setActive(
                camstate1.captureMode != 99, 0);
        // Disable trigger rate when not in rising or falling edge
        // trigger modes.
        ni_trigerate
                .setActive(adjstate.triginput == 43
                        || adjstate.triginput == 45,
                        0);

        // Flip according to triginput.
        flp_framerate
                .setFlip(adjstate.triginput != 43
                        && adjstate.triginput != 45 ? 102
                        : 116);

        // Show the trigger page if any trigger parameter became
        // enabled.
        if (((!previous_trigmode_active && dox_trigmode
                .getActive())
                || (!previous_framerate_active && ni_framerate
                        .getActive())
                || (!previous_exposure_active && ni_exposure
                        .getActive())
                || (!previous_triginput_active && lst_triginput
                        .getActive()) || (!previous_trigrate_active && ni_trigerate
                .getActive())))
        {
            // Selects the outer Capt page and then the inner Trig page, so the newly enabled
            // controls are visible; a missing page's IllegalArgumentException is ignored.
            try
            {
                if (card != null && card0 != null)
                {
                    card.setCard("Capt");
                    card0.setCard("Trig");
                }
            } catch (IllegalArgumentException ee)
            {
            }
        }

        // Runs last so the superclass sees the widget states set here.
        super.setMuiDisable(camstate0, vidstate);

    }

    /**
     * Only delegates to the superclass; this camera adds no constraints.
     */
    void setMuiConstraints(CameraState camstate0, Kpxvidstate vidstate)
    {
        Cohu7900State camstate1 = (Cohu7900State) camstate0;
        super.setMuiConstraints(camstate0, vidstate);
    }

    /**
     * Exposure-mode changes go to the camera panel; any other MuiInput widget is read into
     * adjstate before the superclass handles the action.
     */
    public void muiAction(Object muiinputwidget, Object event, Object arg)
    {

        // Forward the exposure mode to the camera control panel.
        if (muiinputwidget == lst_exposureMode)
        {
            ((Cohu7900Control) pan_camctrl).lst_exposureMode.updateVar(
                    lst_exposureMode.getTheVar().get());
            ((Cohu7900Control) pan_camctrl).muiAction(
                    ((Cohu7900Control) pan_camctrl).lst_exposureMode, null,
                    null);
            // Returns without getMuiInput or muiAction1, because exposure mode lives in the camera
            // panel's state, which that panel updates itself.
            return;
        }

        // Only MuiInput widgets carry values for getMuiInput to read.
        if (muiinputwidget instanceof MuiInput)
            getMuiInput(muiinputwidget);

        super.muiAction1(muiinputwidget, event);

    }

    /**
     * Decodes the frame grabber's trigger fields into adjstate: exposure and rate from exsync,
     * prin and the PRINC exponent, then trigger input and mode from PRINC bits 0, 1 and 4.
     */
    void formatToCameraAndWidgets(CameraState camstate0, Kpxvidstate vidstate)
    {

        Cohu7900State camstate1 = (Cohu7900State) camstate0;

        // Get from vidstate.
        camstate1.aoiHeight = vidstate.vidformat.yviddim[1];

        // Seconds per count.
        double fps = (double) (1024) / adjstate.camclock;
        // Exposure and frame-rate time.
        int exsync = (vidstate.xcdxxformat.exsync & 0xFFFF);
        int prin = (vidstate.xcdxxformat.prin & 0xFFFF);
        // prv is the 3-bit exponent that ratecalc stores in PRINC bits 7 to 9; the 0xFFFF masks
        // above read the short counts back as 0 to 65535.
        int prv = ((vidstate.xcdxxformat.PRINC & 0x0380) >> 7);
        // Example with camclock 1024000, so 0.001 s per count: exsync 10, prin 90 and prv 0 give
        // 0.01 s exposure and 0.09 s period, hence exposure 10 msec and rate 1 / 0.1 = 10.
        double exposuretime = exsync * fps * Math.pow(2, prv);
        double frametime = prin * fps * Math.pow(2, prv);
        // Convert from sec to msec and to rate.
        adjstate.exposure = exposuretime * 1000;
        // The rate spans exposure plus period, the inverse of ratecalc, which subtracts the
        // exposure from the desired frame time.
        adjstate.framerate = 1 / (exposuretime + frametime);

        // Only one trigger input possible in continuous mode.
        if (camstate1.captureMode == 99)
            adjstate.triginput = 110;

        // Adjust related bits.
        switch (vidstate.xcdxxformat.PRINC & 0x0013)
        {
        // Mirrors widgetsToCameraAndFormat: bits 0 and 1 clear means Snap Button, bit 0 set means
        // an edge whose direction is given by bit 4, and bit 1 alone means Continuous with no
        // input. Other combinations leave adjstate as it was.
        case 0x00:
        case 0x10:
            adjstate.triginput = 98;
            adjstate.trigmode = 115;
            break;
        case 0x01:
        case 0x03:
            adjstate.triginput = 43;
            adjstate.trigmode = 115;
            break;
        case 0x02:
        case 0x12:
            adjstate.triginput = 110;
            adjstate.trigmode = 99;
            break;
        case 0x11:
        case 0x13:
            adjstate.triginput = 45;
            adjstate.trigmode = 115;
            break;
        default:
            break;
        }

        // Runs after the trigger mode is decoded, because the field periodicity depends on it.
        framemode(vidstate);

        super.formatToCameraAndWidgets(camstate0, vidstate);

    }

    /**
     * Derives the format's trigger fields from camera state: the exposure comes from the camera's
     * period in the 108 and 102 exposure modes, and continuous capture clears the trigger bits.
     */
    void cameraToFormatAndWidgets(CameraState camstate0,
            Kpxvidstate vidstate)
    {

        Cohu7900State camstate1 = (Cohu7900State) camstate0;

        // Set to vidstate.
        vidstate.vidformat.yviddim[1] = camstate1.aoiHeight;

        // A zero capture mode is replaced by 18 before the continuous-mode test below.
        if (camstate1.captureMode == 0)
            camstate1.captureMode = 18;

        // In exposure modes 108 and 102 the exposure is the camera's line or frame period plus
        // 48.3.
        if (camstate1.exposureMode == 108)
            adjstate.exposure = camstate1.expLinePeriod + 48.3;
        if (camstate1.exposureMode == 102)
            adjstate.exposure = camstate1.expFramePeriod + 48.3;

        // Save fake camera trigger data to format
        // frame grabber trigger data.
        if (camstate1.captureMode != 99)
        {
            // Outside continuous capture, exsync, prin and the PRINC exponent are recomputed from
            // adjstate.
            ratecalc(camstate0, vidstate);
        }
        else
        {
            adjstate.trigmode = 115;
            adjstate.triginput = 110;
            // Continuous capture forces Single Shot with no input, so PRINC bits 0, 1 and 0x20 and
            // EXSYNC bit 0 are cleared.
            vidstate.xcdxxformat.PRINC &= ~1;
            vidstate.xcdxxformat.PRINC &= ~2;
            vidstate.xcdxxformat.PRINC &= ~0x20;
            vidstate.xcdxxformat.EXSYNC &= ~1;
            // EXSYNC and PRIN should be non-zero to avoid divide
            // error.
            vidstate.xcdxxformat.exsync = 1;
            vidstate.xcdxxformat.prin = 1;
        }

        // Runs after PRINC is settled, since the periodicity is chosen from its low bits.
        framemode(vidstate);

        super.cameraToFormatAndWidgets(camstate0, vidstate);

    }

    /**
     * Rebuilds PRINC and EXSYNC from the trigger widgets, recomputes exsync and prin, and after a
     * camera-model change copies color-related fields from a default state for the chosen
     * submodel.
     */
    void widgetsToCameraAndFormat(CameraState camstate0,
            Kpxvidstate vidstate, Object muiinputwidget)
    {

        Cohu7900State camstate1 = (Cohu7900State) camstate0;

        // Get Bayer pattern, color space, etc. parameters
        // from color-mode vidstate.
        if ((muiinputwidget == lst_cameramodel) && (pxlib != null))
        {
            try
            {
                // A default state for the chosen submodel supplies the Bayer pattern, color space,
                // data format and offsets; format 1 maps to 1033 and 67 to 1034, and other values
                // leave devinfo.submodel as constructed.
                Kpxvidstate vidstate0 = new Kpxvidstate();
                Kpxdevinfo devinfo = new Kpxdevinfo();
                devinfo.model = model;
                switch (adjstate.cameraAndPixelFormat)
                {
                case 1:
                    devinfo.submodel = 1033;
                    break;
                case 67:
                    devinfo.submodel = 1034;
                    break;
                default:
                    break;
                }
                pxlib.initStateCopy(0, 0, vidstate0, devinfo,
                        "default",
                        31232);
                vidstate.vidimage.bp = vidstate0.vidimage.bp;
                // The Bayer algorithm setting follows the first argument of the new Bayer pattern.
                captadjparms.bayeralg = vidstate.vidimage.bp.arg[0];
                vidstate.vidimage.cs = vidstate0.vidimage.cs;
                vidstate.vidformat.dat = vidstate0.vidformat.dat;
                vidstate.vidformat.xvidoffset = vidstate0.vidformat.xvidoffset;
                vidstate.vidformat.yvidoffset = vidstate0.vidformat.yvidoffset;
            } catch (JpxerrnoException e)
            {
                // A failure is posted; fields copied before the exception keep their new values.
                ErrLog.post(this, e);
            }
        }

        // Cancel all camera-trigger parameters unless enabled.
        vidstate.xcdxxformat.PRINC = 0;
        // Both registers start from zero, so every trigger bit below comes from the current
        // adjstate.
        vidstate.xcdxxformat.EXSYNC = 0;

        // Forget continuous mode if a different trigger input is
        // specified.
        if ((muiinputwidget == lst_triginput) && (pxlib != null)
                && (adjstate.triginput != 110))
            adjstate.trigmode = 115;

        // Continuous trigger mode uses no trigger input.
        if ((muiinputwidget == dox_trigmode) && (pxlib != null)
                && (adjstate.trigmode == 99))
            adjstate.triginput = 110;

        // Continuous trigger mode.
        if (adjstate.trigmode == 99)
            vidstate.xcdxxformat.PRINC |= 2;

        // Select trigger mode.
        switch (adjstate.triginput)
        {
        // Example: Rising Edge sets bits 1 and 0 with bit 4 clear, PRINC 0x03; Falling Edge adds
        // bit 4, PRINC 0x13. Snap Button clears both low bits, and None clears only bit 0, leaving
        // bit 1 if Continuous set it, which gives PRINC 0x02.
        case 43:
            vidstate.xcdxxformat.PRINC |= 2;
            vidstate.xcdxxformat.PRINC |= 1;
            vidstate.xcdxxformat.PRINC &= ~0x10;
            break;
        case 45:
            vidstate.xcdxxformat.PRINC |= 2;
            vidstate.xcdxxformat.PRINC |= 1;
            vidstate.xcdxxformat.PRINC |= 0x10;
            break;
        case 98:
            vidstate.xcdxxformat.PRINC &= ~1;
            vidstate.xcdxxformat.PRINC &= ~2;
            break;
        case 110:
            vidstate.xcdxxformat.PRINC &= ~1;
            break;
        default:
            break;
        }

        // Must follow the PRINC reset above. ratecalc ORs its trigger bits in and clears only the
        // exponent field first.
        ratecalc(camstate0, vidstate);
        framemode(vidstate);

        super.widgetsToCameraAndFormat(camstate0, vidstate,
                muiinputwidget);

    }

    /**
     * Converts adjstate exposure (msec) and frame rate into 16-bit exsync and prin counts sharing
     * a power-of-two exponent in PRINC bits 7 to 9; it ORs bit 2 into PRINC and changes no other
     * bits except the exponent field.
     */
    private void ratecalc(CameraState camstate0, Kpxvidstate vidstate)
    {
        Cohu7900State camstate1 = (Cohu7900State) camstate0;

        // Turn off period generator.
        vidstate.xcdxxformat.prin = 0;
        vidstate.xcdxxformat.exsync = 0;
        vidstate.xcdxxformat.PRINC |= 4;

        double CLOCK = (double) (1024);
        // secs per count.
        double spc = CLOCK / adjstate.camclock;

        // Calculate period.
        double td = adjstate.exposure / 1000; // desired e
        double tc = 1 / adjstate.framerate; // desired e+f
        // The period counter covers only the time after the exposure. Example with camclock
        // 1024000: exposure 10 msec and rate 10 give td 0.01 s and tc 0.1 - 0.01 = 0.09 s, unless
        // tcMin is larger.
        tc = (tc) - td;
        // The period is never shorter than (2261 × aoiHeight + 3888) / camclock seconds, so it
        // grows with the area-of-interest height.
        double tcMin = (2261 * camstate1.aoiHeight + 3888)
                / adjstate.camclock;
        tc = Math.max(tcMin, tc);

        // Calculate EXSYNC and PRIN, exponential counters.
        double ei = td / spc;
        // In the example, ei is 10 and fi is 90 counts, both under 16 bits, so hexp stays 0.
        double fi = tc / spc;
        // Divide both down until both fit into 16 bits.

        // Grossly large frames.
        int hexp = 0;
        // Both counts are halved together until each fits in 16 bits, at most seven times.
        // Example: ei 200000 and fi 100000 become 50000 and 25000 with hexp 2.
        while (hexp < 7
                && ((int) ei > 0xffff || (int) fi > 0xffff))
        {
            ei = ei / 2;
            fi = fi / 2;
            ++hexp;
        }
        // Reached after seven halvings. The exponent stays at 7, the largest the 3-bit field
        // holds, and both counts are clamped to 0xffff.
        if (hexp >= 7)
        {
            hexp = 7;
            ei = Math.min(ei, 0xffff);
            fi = Math.min(fi, 0xffff);
        }

        // PRIN is unused when a trigger input is selected.
        if (adjstate.triginput != 110)
            fi = 1;

        // No zero values.
        ei = Math.max(1, ei);
        // Both counts are at least 1, so the decode in formatToCameraAndWidgets never sees a zero
        // count.
        fi = Math.max(1, fi);

        // EXSYNC is exposure, PRIN is period.
        vidstate.xcdxxformat.PRINC &= ~0x380;
        // The exponent field is cleared first so only the new hexp remains there.
        vidstate.xcdxxformat.PRINC |= (hexp << 7);
        // Narrowed to short; values up to 0xffff come back unsigned through the 0xFFFF masks in
        // formatToCameraAndWidgets.
        vidstate.xcdxxformat.exsync = (short) IntX.round(ei);
        vidstate.xcdxxformat.prin = (short) IntX.round(fi);
    }

    /**
     * Sets the field periodicity from PRINC bits 0 and 1, adjstate.trigmode and the capture mode;
     * the first matching branch wins, and capture mode 99 always ends at 1. Reads the panel's
     * camstate field, not the state passed to the caller.
     */
    private void framemode(Kpxvidstate vidstate)
    {
        Cohu7900State camstate1 = (Cohu7900State) camstate;

        // Snap with period.
        if (((vidstate.xcdxxformat.PRINC & 1) == 1)
                && (adjstate.trigmode == 99)
                && (camstate1.captureMode != 99))
            vidstate.vidformat.is.fieldperiodicity = 8;

        // Snap.
        else if (((vidstate.xcdxxformat.PRINC & 1) == 1)
                && (adjstate.trigmode == 115)
                && (camstate1.captureMode != 99))
            vidstate.vidformat.is.fieldperiodicity = 2;

        // Continuous.
        else if (((vidstate.xcdxxformat.PRINC & 3) == 2)
                && (camstate1.captureMode != 99))
            vidstate.vidformat.is.fieldperiodicity = 1;

        // Snap alternative.
        else if ((vidstate.xcdxxformat.PRINC & 3) == 0
                && (camstate1.captureMode != 99))
            vidstate.vidformat.is.fieldperiodicity = 4;

        // Camera in continuous capture mode.
        if (camstate1.captureMode == 99)
            vidstate.vidformat.is.fieldperiodicity = 1;
    }

    //----- Roi.

    protected void aoiToWidgetsAndCameraAndFormat(
            CameraState camstate0,
            Kpxvidstate vidstate, Jpxywindow vw_aoiall, Jpxywindow vw_aoiview,
            Jpxywindow vw_aoisub)
    {

        Cohu7900State camstate1 = (Cohu7900State) camstate0;

        // A null sub-window selects the full 2048-line frame from the top and sets the max-samples
        // flags.
        if (vw_aoisub == null)
        {
            camstate1.aoiTop = 0;
            camstate1.aoiHeight = 2048;
            vidstate.vidformat.yviddim[1] = 2048;
            vidstate.vidres.x.setmaxdatsamples = 1;
            vidstate.vidres.x.setmaxvidsamples = 1;
            vidstate.vidres.y.setmaxdatsamples = 1;
            vidstate.vidres.y.setmaxvidsamples = 1;
        }
        else
        {
            // Top and height are rounded down to a step of lcm(4, data sample size); example with
            // step 4: top 10 and height 101 become 8 and 100, and height 3 becomes the one-step
            // minimum 4.
            int xdimmin = IntX.lcm(4,
                    Math.max(1, vidstate.vidformat.xdatdim[3]));
            int ydimmin = IntX.lcm(4,
                    Math.max(1, vidstate.vidformat.ydatdim[3]));
            camstate1.aoiTop = ydimmin * (vw_aoisub.nwy / ydimmin);
            // Height is a multiple of the step, at least one step.
            camstate1.aoiHeight = Math.max(ydimmin, ydimmin
                    * (vw_aoisub.ydim() / ydimmin));
            vidstate.vidformat.yviddim[1] = camstate1.aoiHeight;
            // Width is rounded down to a multiple of xdatsam, at least one step, and the x offset
            // to a multiple of xvidsam; the max-samples flags are cleared so these values apply.
            int xdatsam = Math.max(1, vidstate.vidformat.xdatdim[3]);
            int xvidsam = Math.max(1, vidstate.vidformat.xvidoffset[3]);
            vidstate.vidres.x.setmaxdatsamples = 0;
            vidstate.vidres.x.setmaxvidsamples = 0;
            vidstate.vidres.x.setmidvidoffset = 0;
            vidstate.vidres.x.datsamples = vidstate.vidres.x.vidsamples = Math
                    .max(xdatsam, xdatsam * (vw_aoisub.xdim() / xdatsam));
            vidstate.vidres.x.vidoffset = xvidsam * (vw_aoisub.nwx / xvidsam);
        }

    }

    /**
     * True only when all four sample counts equal 2048; isCaptureAllEnabled returns the exact
     * negation.
     */
    protected boolean isCaptureSubEnabled(CameraState camstate0,
            Kpxvidstate vidstate)
    {
        Cohu7900State camstate1 = (Cohu7900State) camstate0;
        return vidstate.vidres.x.vidsamples == 2048
                && vidstate.vidres.x.datsamples == 2048
                && vidstate.vidres.y.vidsamples == 2048
                && vidstate.vidres.y.datsamples == 2048;
    }

    protected boolean isCaptureAllEnabled(CameraState camstate0,
            Kpxvidstate vidstate)
    {
        Cohu7900State camstate1 = (Cohu7900State) camstate0;
        return vidstate.vidres.x.vidsamples != 2048
                || vidstate.vidres.x.datsamples != 2048
                || vidstate.vidres.y.vidsamples != 2048
                || vidstate.vidres.y.datsamples != 2048;
    }

    //----- Transfer.

    protected void exportCameraToFormat(CameraState camstate, Kpxvidstate vidstate)
    {
        // Nothing is exported without a camera panel.
        if (pan_camctrl == null)
            return;
        try
        {
            // Append the camera's upload data after the existing
            // control data.
            int nstart = vidstate.camcntl.cntlcntreset
                    + vidstate.camcntl.cntlcntxmteot
                    + vidstate.camcntl.cntlcntrcveot
                    + vidstate.camcntl.cntlcntinit;
            // The upload bytes are placed after the first nstart bytes of cntldata8, and any old
            // bytes beyond nstart are dropped; cntlcntadj records the appended length so
            // downloadFormatToCamera can cut it back out.
            byte dataAll[] = pan_camctrl.getUploadDataStream();
            byte dataBig[] = new byte[nstart + dataAll.length];
            System.arraycopy(vidstate.camcntl.cntldata8, 0, dataBig, 0,
                    nstart);
            System.arraycopy(dataAll, 0, dataBig, nstart, dataAll.length);
            vidstate.camcntl.cntldata8 = dataBig;
            vidstate.camcntl.cntlcntadj = dataAll.length;
            // Timeout and retries are only raised, never lowered, to cover the camera's needs;
            // retries get one extra attempt.
            vidstate.camcntl.cntlrcvtout = Math.max(vidstate.camcntl.cntlrcvtout,
                    pan_camctrl.getUploadDataTimeout());
            vidstate.camcntl.cntlretries = Math.max(vidstate.camcntl.cntlretries,
                    pan_camctrl.getUploadDataRetries() + 1);
            SerialControlParms rs232parms = pan_camctrl.getRS232Parms();
            if (rs232parms != null)
                vidstate.camcntl.cntlparms[0] = rs232parms.baud * 10;
        } catch (SerialControlException e)
        {
            ErrLog.post(this, e);
        }
    }

    /**
     * Reverse of exportCameraToFormat: when cntlmode is 4 and adjustment bytes exist, cuts
     * cntlcntadj bytes out of cntldata8 at the same nstart offset and hands them to the camera
     * panel.
     */
    void downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl)
    {
        if (camcntl.cntlmode != 4
                || camcntl.cntlcntadj == 0)
            return;
        try
        {
            byte dataSmall[] = new byte[camcntl.cntlcntadj];
            System.arraycopy(
                    camcntl.cntldata8,
                    camcntl.cntlcntreset + camcntl.cntlcntxmteot
                            + camcntl.cntlcntrcveot + camcntl.cntlcntinit,
                    dataSmall, 0, dataSmall.length);
            pan_camctrl.setUploadDataStream(dataSmall);
        } catch (SerialControlException e)
        {
            ErrLog.post(this, e);
        }
    }

    /**
     * White-balance panel whose enumModeParms supplies fixed Bayer, color-space and
     * color-correction presets for each mode index.
     */
    class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
    {
        // ------------------------------------------------------
        // CONSTRUCT.
        // ------------------------------------------------------

        public WhiteBalance2Panel(
                CameraControlPanel camctrl,
                Kpxlib pxlib, VideoImageObj vid,
                ImageVorkerVideo videoImageVorker,
                PIXCIDXXWhiteBalanceParms capt,
                int adjustoptions)
        {
            // Adds option 0x1000 to the caller's options; the enclosing constructor passes 513.
            super(camctrl, pxlib, vid, videoImageVorker, capt,
                    adjustoptions | 0x1000);
        }

        // ------------------------------------------------------
        // COMPUTING.
        // ------------------------------------------------------

        protected boolean enumModeParms(int index, PIXCIDXXWhiteBalanceParms.WBC wbc)
        {
            // An index with no triplet returns false, which ends the enumeration of modes.
            if (indexToTriplet(index) == -1)
                return false;
            // The triplet packs three 8-bit fields: bits 16 to 23 give imode, bits 8 to 15
            // icqmode, and bits 0 to 7 igamma, which selects the Bayer pattern argument.
            int imode = (indexToTriplet(index) >> 16) & 0xFF;
            int icqmode = (indexToTriplet(index) >> 8) & 0xFF;
            int igamma = (indexToTriplet(index) >> 0) & 0xFF;
            wbc.vidimage = new Kpxvidimage();
            // The Bayer pattern is set only when option 0x200 is clear; otherwise the new
            // Kpxvidimage's pattern is left as constructed.
            if ((options & 0x200) == 0)
            {
                // Bayer pattern.
                switch (igamma)
                {
                case 0:
                    wbc.vidimage.bp.arg[0] = 27;
                    break;
                case 1:
                    wbc.vidimage.bp.arg[0] = 51;
                    break;
                case 2:
                    wbc.vidimage.bp.arg[0] = 15;
                    break;
                case 3:
                    wbc.vidimage.bp.arg[0] = 18;
                    break;
                case 4:
                    wbc.vidimage.bp.arg[0] = 0;
                    break;
                default:
                    break;
                }
            }
            // Spin: mode, color quality, extra.
            wbc.vidimage.cs.mode = 0;
            // The combined index picks a preset; if _ncqmodes() returns 2, imode 1 and icqmode 1
            // give 3, which sets cs.mode 1 and falls into case 2's values. Even cases keep cs.mode
            // 0, and unlisted indexes get an identity matrix with white balance off.
            switch (imode * _ncqmodes() + icqmode)
            {
            case 3:
                wbc.vidimage.cs.mode = 1;
                // Falls through.
            case 2:
                wbc.vidimage.cs.order = 1;
                wbc.vidimage.wb.mode = 3;
                wbc.vidimage.wb.brightreference[0][0] = 2725;
                wbc.vidimage.wb.brightreference[0][1] = 4731;
                wbc.vidimage.wb.brightreference[0][2] = 4402;
                wbc.vidimage.wb.brighttarget[0][0] = 4112;
                wbc.vidimage.wb.brighttarget[0][1] = 4080;
                wbc.vidimage.wb.brighttarget[0][2] = 4144;
                wbc.vidimage.wb.darkreference[0][0] = 0;
                wbc.vidimage.wb.gamma[0][0] = 700;
                wbc.ccintorgb[1][1] = 1.2931122410331095;
                wbc.ccintorgb[1][2] = -0.004302563158491826;
                wbc.ccintorgb[1][3] = -0.1665151734826858;
                wbc.ccintorgb[1][4] = 0.0;
                wbc.ccintorgb[2][1] = -0.1858411194340264;
                wbc.ccintorgb[2][2] = 1.4301493918656363;
                wbc.ccintorgb[2][3] = -0.3652900242324907;
                wbc.ccintorgb[2][4] = 0.0;
                wbc.ccintorgb[3][1] = 0.4208962679624682;
                wbc.ccintorgb[3][2] = -0.9698401251163579;
                wbc.ccintorgb[3][3] = 1.8511386227247428;
                wbc.ccintorgb[3][4] = 0.0;
                wbc.saturation = 100;
                break;
            case 5:
                wbc.vidimage.cs.mode = 1;
                // Falls through.
            case 4:
                wbc.vidimage.cs.order = 1;
                wbc.vidimage.wb.mode = 3;
                wbc.vidimage.wb.brightreference[0][0] = 2502;
                wbc.vidimage.wb.brightreference[0][1] = 5048;
                wbc.vidimage.wb.brightreference[0][2] = 3337;
                wbc.vidimage.wb.brighttarget[0][0] = 4112;
                wbc.vidimage.wb.brighttarget[0][1] = 4080;
                wbc.vidimage.wb.brighttarget[0][2] = 4144;
                wbc.vidimage.wb.darkreference[0][0] = 0;
                wbc.vidimage.wb.gamma[0][0] = 700;
                wbc.ccintorgb[1][1] = 1.344913935976594;
                wbc.ccintorgb[1][2] = -0.23730391393982017;
                wbc.ccintorgb[1][3] = -0.015841365869261288;
                wbc.ccintorgb[1][4] = 0.0;
                wbc.ccintorgb[2][1] = -0.21211191414553654;
                wbc.ccintorgb[2][2] = 1.2137617238044989;
                wbc.ccintorgb[2][3] = -0.09163059383754887;
                wbc.ccintorgb[2][4] = 0.0;
                wbc.ccintorgb[3][1] = 0.2259105258266146;
                wbc.ccintorgb[3][2] = -0.6703635829532625;
                wbc.ccintorgb[3][3] = 1.667083569921569;
                wbc.ccintorgb[3][4] = 0.0;
                wbc.saturation = 100;
                break;
            case 7:
                wbc.vidimage.cs.mode = 1;
                // Falls through.
            case 6:
                wbc.vidimage.cs.order = 1;
                wbc.vidimage.wb.mode = 3;
                wbc.vidimage.wb.brightreference[0][0] = 3556;
                wbc.vidimage.wb.brightreference[0][1] = 4734;
                wbc.vidimage.wb.brightreference[0][2] = 2668;
                wbc.vidimage.wb.brighttarget[0][0] = 4118;
                wbc.vidimage.wb.brighttarget[0][1] = 4150;
                wbc.vidimage.wb.brighttarget[0][2] = 4214;
                wbc.vidimage.wb.darkreference[0][0] = 0;
                wbc.vidimage.wb.gamma[0][0] = 700;
                wbc.ccintorgb[1][1] = 0.7609280237318153;
                wbc.ccintorgb[1][2] = 0.47677362019050945;
                wbc.ccintorgb[1][3] = -0.2785101493650407;
                wbc.ccintorgb[1][4] = 0.0;
                wbc.ccintorgb[2][1] = -0.13557036576309014;
                wbc.ccintorgb[2][2] = 1.2006877837412606;
                wbc.ccintorgb[2][3] = -0.0584926749936679;
                wbc.ccintorgb[2][4] = 0.0;
                wbc.ccintorgb[3][1] = 0.08685339448261839;
                wbc.ccintorgb[3][2] = -0.3991526298967141;
                wbc.ccintorgb[3][3] = 1.3852208492268172;
                wbc.ccintorgb[3][4] = 0.0;
                wbc.saturation = 100;
                break;
            default:
                wbc.vidimage.cs.mode = 0;
                wbc.vidimage.cs.order = 1;
                wbc.vidimage.wb.mode = 0;
                wbc.vidimage.wb.gamma[0][0] = 700;
                wbc.saturation = 100;
                setIdentity(wbc.ccintorgb);
                break;
            }
            // Color correction, then replicate parameters for each
            // Bayer phase.
            if (wbc.vidimage.wb.mode != 0)
                LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
            // The color-correction matrix is copied to csintorgb only when white balance is on;
            // the loop then copies row 0's gamma, dark reference, target and reference values into
            // both Bayer rows, gamma and dark reference from channel 0 into all three channels.
            for (int ib = 0; ib < 2; ++ib)
            {
                wbc.vidimage.wb.gamma[ib][0] = wbc.vidimage.wb.gamma[ib][1] = wbc.vidimage.wb.gamma[ib][2] = wbc.vidimage.wb.gamma[0][0];
                wbc.vidimage.wb.darkreference[ib][0] = wbc.vidimage.wb.darkreference[ib][1] = wbc.vidimage.wb.darkreference[ib][2] = wbc.vidimage.wb.darkreference[0][0];
                wbc.vidimage.wb.brighttarget[ib][0] = wbc.vidimage.wb.brighttarget[0][0];
                wbc.vidimage.wb.brighttarget[ib][1] = wbc.vidimage.wb.brighttarget[0][1];
                wbc.vidimage.wb.brighttarget[ib][2] = wbc.vidimage.wb.brighttarget[0][2];
                wbc.vidimage.wb.brightreference[ib][0] = wbc.vidimage.wb.brightreference[0][0];
                wbc.vidimage.wb.brightreference[ib][1] = wbc.vidimage.wb.brightreference[0][1];
                wbc.vidimage.wb.brightreference[ib][2] = wbc.vidimage.wb.brightreference[0][2];
            }
            return true;
        }

    }

}
