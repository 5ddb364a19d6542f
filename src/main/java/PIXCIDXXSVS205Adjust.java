/*
 * Builds the adjustment window for one frame-grabber unit driving an SVS205 camera. It pairs a
 * camera control panel with trigger, frame-rate and exposure widgets, and adds a color and
 * white-balance card when the submodel is 0x2302. Per-unit state is kept in the shared keeper
 * arrays: the constructor loads clones of it, the widgets edit adjstate, and dispose writes the
 * results back. Widget edits pass through getMuiInput into adjstate, and widgetsToCameraAndFormat
 * then encodes them into the PRINC, exsync and prin format fields; formatToCameraAndWidgets
 * decodes those fields back into adjstate. framemode runs after each of these conversions to set
 * fieldperiodicity, and the export and download methods move the control panel's serial upload
 * bytes into and out of the format's camcntl buffer.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/** @internal
 *  <b> Adjust Panel for the PIXCIDXXSVS205 configuration. </b> <p>
 *
 * <p> See: <p> {@link PIXCIDXXSVS205Parms} <p> {@link PIXCIDXXSVS205State}
 */
class PIXCIDXXSVS205Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
    /**
     * Shared holder whose arrays are indexed by getUnitID(). Its slots hold camera state, adjust
     * state, serial link parameters and white-balance parameters that outlive any one panel
     * instance.
     */
    final PIXCIDXXSVS205Parms keeper = PIXCIDXXSVS205Parms.keeper;

    /**
     * Bound to the camera state's trigmode rather than to adjstate. Its changes are forwarded to
     * the control panel's own list in muiAction instead of being read by getMuiInput.
     */
    MuiListInput lst_trigmode;

    /**
     * Holds 's' (single shot) or 'c' (continuous) in adjstate.trigmode; widgetsToCameraAndFormat
     * forces triginput to 'n' when 'c' is chosen.
     */
    MuiDoxInput dox_trigmode;

    /**
     * Shown only when no edge trigger is selected, via flp_framerate key 'f'.
     */
    MuiNumInput ni_framerate;

    MuiNumInput ni_exposure;

    /**
     * Edits the same adjstate.framerate value as ni_framerate. It is shown in its place under
     * flp_framerate key 't' when the trigger input is a rising or falling edge.
     */
    MuiNumInput ni_trigerate;

    /**
     * Holds 'n', '+', '-' or 'b' in adjstate.triginput; each value selects a different PRINC bit
     * pattern in widgetsToCameraAndFormat.
     */
    MuiListInput lst_triginput;

    MuiListInput lst_doublepulse;

    MuiListInput lst_captureMode;

    /**
     * Swaps ni_framerate and ni_trigerate in a single grid slot; setMuiDisable picks which one is
     * shown.
     */
    MuiFlip flp_framerate;

    /**
     * Compared against 0x2302 to decide whether the color widgets and the white-balance card are
     * built.
     */
    int submodel;

    /**
     * Also assigned to captadjparms in the constructor, so the base class and this class work on
     * one object.
     */
    PIXCIDXXSVS205State adjstate = null;

    SVS205Control pan_camctrl;

    MuiCard card;

    MuiCard card0;

    MuiBoxN box_trig;

    /**
     *  Create a PIXCIDXXSVS205Adjust instance. <p>
     *
     *@param  top      Top Frame.
     *@param  kpxlib    PIXCI(R) imaging object.
     *@param  obj      A VideoImageObj for the board.
     *@param  ie       An ImageVorkerVideo for the frame grabber channel.
     *@param  options  Bit flags options: <br> 1: Start with default camera
     *      and adjust states. <br> 4: Create new serial link parameters.
     *      <br> 0x40: Defer setting of hooks.
     *@param  submodel the submodel of the on-board/active PixciDxx subaddressable camera.
     *@param  title    title of CameraControlPanel
     */
    public
    PIXCIDXXSVS205Adjust(MuiFrame top, Kpxlib kpxlib, VideoImageObj obj,
            ImageVorkerVideo ie, int options, int submodel, String title) {
        // The 0x100 bit is always added to whatever options the caller passes.
        super(top, kpxlib, obj, ie, true, options | 0x100);
        this.submodel = submodel;
        // Option bit 1, or an empty slot, replaces the saved camera state with a new one;
        // otherwise the saved state survives and is cloned further down.
        if (((options & 1) != 0) || keeper.camstate[getUnitID()] == null)
            keeper.camstate[getUnitID()] = new SVS205State();
        // Cloning means widget edits do not reach the keeper until dispose copies adjstate back.
        if (((options & 1) == 0) && keeper.adjstate[getUnitID()] != null)
            captadjparms = adjstate =
                    (PIXCIDXXSVS205State) keeper.adjstate[getUnitID()].clone();
        else
            captadjparms = adjstate = new PIXCIDXXSVS205State();
        // Without option 4, saved serial parameters are reused, and open is reset to 1 when a
        // board object is present and the camera is not offline. With option 4, or when no
        // parameters are saved, new ones are created.
        if (((options & 4) == 0) && keeper.camlinkparm[getUnitID()] != null) {
            // Reset Open to true if no longer valid:
            if (obj != null && keeper.camstate[getUnitID()].ctrlmode !=
                    111/* offline */)
                keeper.camlinkparm[getUnitID()].open = 1;
        }
        else
            keeper.camlinkparm[getUnitID()] =
                    new KxclibCamLinkSerialControlParms(obj != null);

        // The control panel receives this clone; dispose later reads the edited state back through
        // getCameraState.
        this.camstate = (SVS205State) keeper.camstate[getUnitID()].clone();
        // When obj is null, the control panel gets the null serial parameters and the null serial
        // control in place of a live link. Option 0x40 becomes flag 1<<13 for the panel.
        pan_camctrl = new SVS205Control(this, (SVS205State) this.camstate,
                obj != null ? keeper.camlinkparm[getUnitID()]
                : nullPxlibCameraLinkSerialControlParms(), title, "",
                obj != null ? new KxclibCamLinkSerialControl(kpxlib, getUnitID())
                        : nullPxlibCameraLinkSerialControl(),
                ((options & 0x40) != 0) ? (1<<13) /* defer */ : 0);
        this.camctrl = pan_camctrl;

        MoiFrases frases = new MoiFrases(this.getClass());
        // RefIntVar wraps the camera state's trigmode, so this list opens showing the camera's
        // mode.
        lst_trigmode = new MuiListInput(this,
                new RefIntVar(((SVS205State) this.camstate).trigmode), frases,
                "Camera Op. Mode", MuiStyle.intWidth, true, 32);
        // The key characters 'f' and 't' are the values tested as scamstate.trigmode in
        // setMuiDisable and framemode.
        lst_trigmode.addItem(frases, "Free-run", 'f');
        lst_trigmode.addItem(frases, "Trigger", 't');
        lst_trigmode.fixVar();
        lst_trigmode.setTip(frases,
                "Camera's operating mode; a duplicate of the Operation Mode control for convenience. See the SVS-Vistek camera's manual for more information.");

        dox_trigmode = new MuiDoxInput(this,
                new RefIntVar(adjstate.trigmode), -1,
                true, 0x20000);
        // The 's' and 'c' keys are the adjstate.trigmode values used by the format encoding and
        // decoding switches.
        dox_trigmode.addItem(frases, "Single Shot", 's', true);
        dox_trigmode.addItem(frases, "Continuous", 'c', true);
        dox_trigmode.fixVar();
        dox_trigmode.setTip(frases,
                "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

        lst_triginput = new MuiListInput(this,
                new RefIntVar(adjstate.triginput), frases,
                "Trigger Input", MuiStyle.intWidth, true, 32);
        // The '+', '-', 'b' and 'n' keys must match the cases of the triginput switch in
        // widgetsToCameraAndFormat.
        lst_triginput.addItem(frases, "None", 'n');
        lst_triginput.addItem(frases, "Rising Edge", '+');
        lst_triginput.addItem(frases, "Falling Edge", '-');
        lst_triginput.addItem(frases, "Snap Button", "Button", 'b');
        lst_triginput.fixVar();
        lst_triginput.setTip(frases,
                "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");

        // The frame rate is limited to 0.01 to 21.0 by the constraint object.
        ni_framerate = new MuiNumInput(this, frases, "Controlled Frame Rate",
            null,
            new RefDblVar(adjstate.framerate),
            new MoiConstraintDblFreq(0.01, 21.0),
            new MoiStrDblFreq('f', 3, MuiStyle.intWidth,
            0x000C0006, 0x40000, 0x40000),
            new MoiIncDecDbl(1.0, 1.0, 5,
            4), MuiStyle.intWidth,
             -1069481952);
        ni_framerate.setTip(frases,
                "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

        // Uses the same range as ni_framerate because it is bound to the same framerate field.
        ni_trigerate = new MuiNumInput(this, frases, "Min. Retrigger Period",
            null,
            new RefDblVar(adjstate.framerate),
            new MoiConstraintDblFreq(0.01, 21.0),
            new MoiStrDblFreq('f', 3, MuiStyle.intWidth,
            0x000C0060, 0x00000020, 0x40000),
            new MoiIncDecDbl(1.0, 1.0, 5,
            4), MuiStyle.intWidth,
             -1069481952);
        ni_trigerate.setTip(frases,
                "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

        // Exposure is kept in milliseconds, since formatToCameraAndWidgets stores epo * 1000. The
        // upper bound works out to 65536 × 4 × 128 × 0.033 = 1,107,296.256.
        ni_exposure = new MuiNumInput(this, frases, "Controlled Exposure", null,
            new RefDblVar(adjstate.exposure),
            new MoiConstraintDblTime(0.033,
            (Math.pow(2.0, 16.0) * 4.0 * Math.pow(2.0, 7.0) * 0.033)),
            new MoiStrDblTime('f', 3, MuiStyle.intWidth,
            0x0000000F, 2, 2),
            new MoiIncDecDbl(1.0), MuiStyle.intWidth,
             -1069481952);
        ni_exposure.setTip(frases,
                "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

        // Only this submodel creates the white-balance panel and the sharpen and Bayer widgets;
        // the later null checks decide whether those widgets are placed.
        if (submodel == 0x2302) {
            pan_whitebalance2 = new WhiteBalance2Panel(
                    pan_camctrl,
                    kpxlib, obj, ie, keeper.wbparm[getUnitID()],
                    0x201);
            // Additional color-specific widgets.
            addBayerSharpenWidget(frases);
            addBayerAlgWidget(frases);
        }

        // Additional Framerate/Exposure widgets.
        flp_framerate = new MuiFlip();
        // The keys 'f' and 't' must match the values passed to setFlip in setMuiDisable.
        flp_framerate.addFlip('f', ni_framerate);
        flp_framerate.addFlip('t', ni_trigerate);

        // A null caller makes getMuiInput read every widget into adjstate before the enable states
        // are computed.
        getMuiInput(null);
        // Sets the initial enabled and disabled state of the widgets from the cloned camera state.
        setMuiDisable(camstate);

        // Initialize box
        this.box_trig = new MuiBoxN(frases, "Capture - Trigger",
                new GridBagLayout(), 0x340000);
            // RELATIVE stacks each widget in the next row of column 0.
            AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_trigmode);
            AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, flp_framerate);
            AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_exposure);
            AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_triginput);
            AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

        // Additional config widgets.
        final MuiBoxN box_res = new MuiBoxN(frases, "Capture - Resolution",
                new GridBagLayout(), 0x340000);
            // ni_sharpen and lst_bayeralg are placed only when the color branch above created
            // them.
            if (ni_sharpen != null)
                AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_sharpen);
            if (lst_bayeralg != null)
                AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
            AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
            AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

        // Place controls on panel.

        this.card0 = new MuiCard(0x60000);
        // The card names "Trig" and "Capt" are the keys setMuiDisable uses to bring the trigger
        // controls forward, so renaming a card breaks that switch.
        this.card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
        this.card0.addCard(frases, "Res", "Capt Res", box_res);
        this.card0.addCard(frases, "Trig", "Capt Trig", box_trig);

        // The outer card set holds the capture page, the preset page and, when present, the color
        // page.
        this.card = new MuiCard(0x140000);
        final MuiBorderPanel pan_beta = new MuiBorderPanel(
            null,
            null,
            new MuiInsetPanel(card0, 4, 0, 0, 0),
            null,
            box_live);
        this.card.addCard(frases, "Capt", pan_beta);
        this.card.addCard(frases, "Preset", pan_saved);
        if (pan_whitebalance2 != null)
            this.card.addCard(frases, "Clr", "Color",
                new MuiBox1(frases, "Color & White Balance", pan_whitebalance2));

        // The camera control panel sits at the east edge, and the cards sit in the center under
        // the board name (no obj) or the configured model name.
        swingSetLayout(new BorderLayout());
        swingAdd("East", new MuiBox1(title, pan_camctrl));
        swingAdd("Center", new MuiBox1(
            obj == null ? kpxlib.getBoardName() :
            kpxlib.modelName(kpxlib.getConfModel(obj.getUnitID()), true),
            card));
        pack();
        setDefaultLocation();
        setVisible(true);
        // With 0x40 set, hooks are not installed here; a later call to the overridden setHooks
        // installs them after showing the control panel.
        if ((options & 0x40) == 0) super.setHooks();
    }

    /**
     *  Add listeners.
     */
    @Override
    protected void setHooks() {
        // In deferred mode the control panel is shown first, before the base class attaches its
        // listeners.
        if ((this._options & 0x40) != 0 && this.pan_camctrl != null &&
                this.pan_camctrl instanceof SVS205Control){
            this.pan_camctrl.showAndTell();
        }
        super.setHooks();
    }

    /**
     *  Update Adjust and Preset parameters and close down User Control panel.
     */
    @Override
    public void dispose() {
        // Saves state back to the keeper before the panel is disposed. A ClassCastException leaves
        // the keeper's previous camera state in place.
        if (pan_camctrl != null) {
            try {
                keeper.camstate[getUnitID()] =
                        (SVS205State) pan_camctrl.getCameraState();
            }
            catch(ClassCastException cce) {
            }
            // The serial parameters replace the saved ones only when both have the same runtime
            // class.
            if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                    keeper.camlinkparm[getUnitID()].getClass().getName()))
                keeper.camlinkparm[getUnitID()] =
                        (KxclibCamLinkSerialControlParms)
                        pan_camctrl.getRS232Parms();
            // Storing a clone keeps the saved copy independent of this panel's object after
            // disposal.
            keeper.adjstate[getUnitID()] = (PIXCIDXXSVS205State) adjstate.clone();
        }

        if (pan_camctrl != null)
            pan_camctrl.dispose();
        // White-balance parameters are saved only when the color panel exists.
        if (pan_whitebalance2 != null)
            keeper.wbparm[getUnitID()] =
                    pan_whitebalance2.getParmsCopy();

        super.dispose();

    }

    /**
     * Get Adjust Panel type, uniquely identifying Model and
     * Submodel (where present) of the configuration and the panel
     * type.
     *
     * @return the panel type.
     */
    static public
    int
    getAdjustPanelType(){
        // Every instance reports the same custom-camera type, whatever its submodel.
        return TYPECAMERACUSTOM;
    }

    /**
     *  Snapshot Exposure and Readout parameters, as shown on the trigger
     * box, for logging and possibly operator confirmation.
     *
     *@param  ret     OK to modify - undefined entries to be coded by element.
     *@param  args    OK to modify - undefined entries to be coded by element.
     */
    @Override
    protected void snapExsyncParameters(RefString ret, Object[] args) {
        // The snapshot covers the trigger box widgets, with lst_trigmode passed separately.
        snapParameters(ret, args, box_trig, lst_trigmode);
    }


    // Inherited.
    @Override
    void getMuiInput(Object caller){

        // Get "Single Shot"/"Continuous".
        adjstate.trigmode = dox_trigmode.getTheVar().get();

        // Get "None"/"Rising Edge"/"Falling Edge"/"Snap Button".
        adjstate.triginput = lst_triginput.getTheVar().get();

        // Get Exposure
        adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();

        // Get Framerate from the widget that changed.
        if ((caller == null) || (caller == ni_framerate))
            adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
        // Both widgets write adjstate.framerate. A specific caller copies only that widget's
        // value; with a null caller both branches run and ni_trigerate's value is the one kept.
        if ((caller == null) || (caller == ni_trigerate))
            adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();

        // The base class reads its own widgets only after the local fields are updated.
        super.getMuiInput(caller);

    }


    // Inherited.
    @Override
    void setMuiInput(){

        // The mode list is refreshed from the camera state, and the other widgets from adjstate.
        lst_trigmode.updateVar(((SVS205State) camstate).trigmode);
        dox_trigmode.updateVar(adjstate.trigmode);
        lst_triginput.updateVar(adjstate.triginput);
        ni_framerate.updateVar(adjstate.framerate);
        // Both frame-rate widgets get the same value, so the hidden one stays in step when the
        // flip switches.
        ni_trigerate.updateVar(adjstate.framerate);
        ni_exposure.updateVar(adjstate.exposure);

        super.setMuiInput();

    }

    // Inherited.
    @Override
    void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate){

        // The camera's trigmode 'f' (free run) disables every trigger control except the mode list
        // and ni_trigerate.
        SVS205State scamstate = (SVS205State) camstate;

        // The mode list follows the serial channel state, not the trigger settings.
        lst_trigmode.setActive(pan_camctrl.isChannelOpenOrOffline(),
                                     0);
        // The earlier active flags are kept so that a widget which has just become enabled can
        // bring the trigger card forward.
        boolean activated0 = dox_trigmode.getActive();
        boolean activated1 = lst_triginput.getActive();
        boolean activated2 = ni_framerate.getActive();
        boolean activated3 = ni_exposure.getActive();
        boolean activated4 = ni_trigerate.getActive();

        dox_trigmode.setActive(
            scamstate.trigmode != 'f',
            0);
        // Frame rate applies only to periodic pulses: the camera is not free-running, there is no
        // trigger input, and the mode is not single shot. For example, 'c' with 'n' enables it,
        // while a '+' input disables it and enables ni_trigerate instead.
        ni_framerate.setActive(
            scamstate.trigmode != 'f' &&
            adjstate.triginput == 'n' && adjstate.trigmode != 's',
            0);
        // Exposure is editable only when the camera's trigexp is 'x'.
        ni_exposure.setActive(
            scamstate.trigmode != 'f' &&
            scamstate.trigexp == 'x', // external
            0);
       lst_triginput.setActive(
            scamstate.trigmode != 'f',
            0);
       // The retrigger period depends only on an edge input being selected and ignores the camera
       // mode.
       ni_trigerate.setActive(
            adjstate.triginput == '+' || adjstate.triginput == '-',
            0);
        // An edge input shows the retrigger period; any other input shows the controlled frame
        // rate.
        flp_framerate.setFlip(adjstate.triginput == '+' ||
            adjstate.triginput == '-' ?
            't' : 'f');

        // Show the trigger card when a trigger widget became active.
        if ((!activated0  && dox_trigmode.getActive())  ||
                    (!activated1 && lst_triginput.getActive()) ||
                    (!activated2 && ni_framerate.getActive())|| (
                    !activated3 && ni_exposure.getActive()) ||
                    (!activated4 && ni_trigerate.getActive()))
            {try {
                // Selects "Capt" in the outer cards and "Trig" in the inner ones. An
                // IllegalArgumentException from setCard is ignored, leaving the cards unchanged.
                if (card != null && card0 != null){
                card.setCard("Capt");
                card0.setCard("Trig");
                }
            }
            catch(IllegalArgumentException e) {
            }
        }

        super.setMuiDisable(camstate, kpxvidstate);

    }

    // Inherited.
    @Override
    void setMuiConstraints(CameraState camstate, Kpxvidstate kpxvidstate){

        final SVS205State scamstate = (SVS205State) camstate;

        // The minimum readout time is fixed at 1 ms; prinExsyncCalc never lets the readout fall
        // below it.
        adjstate.rnl = 1e-3; //(s)

        super.setMuiConstraints(camstate, kpxvidstate);

    }

    // Inherited.
    @Override
    void formatToCameraAndWidgets(
    CameraState camstate,
    Kpxvidstate kpxvidstate){

        final SVS205State scamstate = (SVS205State) camstate;

        // tc is one tick of the exposure counter: 1024 camera clocks. For example, camclock
        // 1,024,000 gives tc = 0.001 s.
        double tc = (double) 1024 / adjstate.camclock;    // (s)
        // Masking with 0xFFFF reads the stored short as unsigned, undoing the short cast made in
        // prinExsyncCalc.
        int xep = kpxvidstate.xcdxxformat.exsync & 0xFFFF;
        int xpr = kpxvidstate.xcdxxformat.prin & 0xFFFF;
        // Bits 7 to 9 of PRINC hold the power-of-two scale xps, from 0 to 7, written by
        // prinExsyncCalc.
        int xps = (kpxvidstate.xcdxxformat.PRINC & 0x380)
                        >> 7;
        // Example: tc 0.001, xep 10, xpr 15 and xps 1 give epo 0.02 s and roo 0.03 s, so exposure
        // becomes 20 ms and framerate becomes 1 / 0.05 = 20 Hz.
        double epo = xep * tc * Math.pow(2.0, (double) xps); // (s)
        double roo = xpr * tc * Math.pow(2.0, (double) xps); // (s)

        adjstate.exposure = epo * 1000;
        adjstate.framerate = 1 / (epo + roo);

        // Free-run: no trigger input.
        if (scamstate.trigmode == 'f') {
            adjstate.triginput = 'n';
        }

        // Decodes the bits written by widgetsToCameraAndFormat: 0x01 marks an edge trigger, 0x10
        // selects falling over rising, 0x02 alone means continuous, and no bits means the snap
        // button. Masking with 0x13 leaves eight possible values, and every one has a case.
        switch (kpxvidstate.xcdxxformat.PRINC & 0x13) {

            case 0x00 :
            case 0x10 :
                adjstate.triginput = 'b'; // Snap Button
                adjstate.trigmode = 's';
                break;

            case 0x01 :
            case 0x03 :
                adjstate.triginput = '+'; // Rising
                adjstate.trigmode = 's';
                break;

            case 0x11 :
            case 0x13 :
                adjstate.triginput = '-'; // Falling
                adjstate.trigmode = 's';
                break;

            case 0x02 :
                adjstate.triginput = 'n'; // None
                adjstate.trigmode = 'c';
                break;

            case 0x12 :
                adjstate.triginput = 'n'; // None
                adjstate.trigmode = 'c';
                break;

            default :
                break;
        }

        // fieldperiodicity is recomputed from the decoded PRINC bits and modes.
        framemode(kpxvidstate);

        super.formatToCameraAndWidgets(camstate, kpxvidstate);
    }

    // Inherited.
    @Override
    void cameraToFormatAndWidgets(
    CameraState camstate,
    Kpxvidstate kpxvidstate){

        final SVS205State scamstate = (SVS205State) camstate;

        // Maximum dimensions divided by the binning factors.
        kpxvidstate.vidformat.yviddim[1] =
            adjstate.maxlinframe / ((scamstate.binning & 0x000F) >> 0);
        // Bits 8 to 11 of binning divide the width, and bits 0 to 3 divide the height. For
        // example, binning 0x0201 halves the width and keeps the full height.
        kpxvidstate.vidformat.xviddim[1] =
            adjstate.maxpixline / ((scamstate.binning & 0x0F00) >> 8);

        // With trigexp 'p', the camera's own exposure[0] replaces the widget value.
        if (scamstate.trigexp ==  'p')
            adjstate.exposure = scamstate.exposure[0];

        // For a non-free-running camera the timing fields are rebuilt from adjstate. Otherwise
        // trigger bits 0x01, 0x02 and 0x20 are cleared and both counters are set to 1.
        if(scamstate.trigmode != 'f') {
            prinExsyncCalc(camstate, kpxvidstate);
        }
        else {
            adjstate.trigmode = 's';
            adjstate.triginput = 'n'; // None
            kpxvidstate.xcdxxformat.PRINC &= ~0x01;
            kpxvidstate.xcdxxformat.PRINC &= ~0x02;
            kpxvidstate.xcdxxformat.PRINC &= ~0x20;
            kpxvidstate.xcdxxformat.exsync = 1;
            kpxvidstate.xcdxxformat.prin = 1;
        }

        framemode(kpxvidstate);

        super.cameraToFormatAndWidgets(camstate, kpxvidstate);
    }

    // Inherited.
    @Override
    void widgetsToCameraAndFormat(
    CameraState camstate,
    Kpxvidstate kpxvidstate,
    Object caller){

        SVS205State scamstate = (SVS205State) camstate;

        // Both registers start from zero on every call, so a trigger bit chosen earlier cannot
        // linger.
        kpxvidstate.xcdxxformat.PRINC = 0;
        kpxvidstate.xcdxxformat.EXSYNC = 0;

        // Ensure not above max for output format or camera.
        adjstate.framerate = Math.min(adjstate.framerate,
            adjstate.maxframerate);

        // A real trigger input implies single shot, keeping the two trigger widgets consistent.
        if (caller == lst_triginput && pxlib != null) {
            if (adjstate.triginput != 'n')
                adjstate.trigmode = 's';
        }

        // Continuous pulses and a trigger input are exclusive, so choosing continuous clears the
        // input.
        if (caller == dox_trigmode && pxlib != null) {
            if (adjstate.trigmode == 'c')
                adjstate.triginput = 'n';  // None
        }

        // Exposure changed: reset framerate to maximum.
        if (caller == ni_exposure && pxlib != null) {
                // Resetting to the maximum lets prinExsyncCalc shrink the readout to rnl, which
                // gives the fastest rate the new exposure allows.
                adjstate.framerate = adjstate.maxframerate;
         }

        // The continuous bit 0x02 is set first; the input switch may set it again or clear it.
        if (adjstate.trigmode == 'c')
            kpxvidstate.xcdxxformat.PRINC |= 0x02;

        // Encodings: '-' sets 0x13, '+' sets 0x03, 'b' clears 0x01 and 0x02, and 'n' clears only
        // 0x01. A single-shot 'n' therefore encodes the same as 'b', and the decoder reads it back
        // as 'b'.
        switch (adjstate.triginput) {

            case '-' :
                kpxvidstate.xcdxxformat.PRINC |= 0x02;
                kpxvidstate.xcdxxformat.PRINC |= 0x01;
                kpxvidstate.xcdxxformat.PRINC |= 0x10;
                break;

            case '+' :
                kpxvidstate.xcdxxformat.PRINC |= 0x02;
                kpxvidstate.xcdxxformat.PRINC |= 0x01;
                kpxvidstate.xcdxxformat.PRINC &= ~0x10;
                break;

            case 'b' :
                kpxvidstate.xcdxxformat.PRINC &= ~0x01;
                kpxvidstate.xcdxxformat.PRINC &= ~0x02;
                break;

            case 'n' :
                kpxvidstate.xcdxxformat.PRINC &= ~0x01;
                break;

            default :
                break;
        }

        // Must run after the bits above, because it keeps PRINC's trigger bits and only rewrites
        // the scale bits and the counters.
        prinExsyncCalc(camstate, kpxvidstate);

        // Runs last so that fieldperiodicity sees the final trigger bits.
        framemode(kpxvidstate);

        super.widgetsToCameraAndFormat(camstate, kpxvidstate, caller);

    }

    // Inherited.
    @Override
    protected
    void
    prinExsyncCalc(
    CameraState scamstate,
    Kpxvidstate kpxvidstate){

        final SVS205State svs205state = (SVS205State) scamstate;

        // Both counters are cleared, and bit 0x08 is set on every call.
        kpxvidstate.xcdxxformat.prin = 0;
        kpxvidstate.xcdxxformat.exsync = 0;

        kpxvidstate.xcdxxformat.PRINC |= 0x08;

        // Example: tc 0.001, exposure 20 ms and framerate 20 Hz give epo 0.02 and roo 0.03, so the
        // rate stays at 20 Hz with 20 exposure ticks and 30 readout ticks.
        double tc = 1024.0 / adjstate.camclock;    /* camera clock tick (s) */
        double epo = adjstate.exposure / 1e3; /* exposure (s) */
        double roo = 1.0 / adjstate.framerate - epo; /* min readout (s) */
        // If the requested rate is too high for the exposure, the readout is clamped and the rate
        // drops. For example, 20 ms at 100 Hz gives roo −0.01, which is raised to 0.001, and the
        // rate becomes 1 / 0.021 ≈ 47.6 Hz.
        roo = Math.max(adjstate.rnl, roo);
        adjstate.framerate = 1.0 / (epo + roo); /* resulting framerate (Hz) */

        // Exposure and readout in camera clock ticks.
        double expticks = epo / tc;
        double proticks = roo / tc;

        // Scale down to fit in 16 bit.
        int xps = 0;
        // Halves both counts together until both fit in 16 bits, at most 7 times. For example,
        // 200,000 ticks becomes 50,000 with xps 2, and the decoder rebuilds 50,000 × tc × 4.
        while (xps < 0x7 && ((int) expticks > 0xFFFF || (int) proticks > 0xFFFF)) {
            expticks /= 2;
            proticks /= 2;
            xps++;
        }

        // The loop stops at xps = 7. Both counts are then capped at 0xFFFF, so very long times
        // saturate rather than wrap.
        if (xps >= 0x7) {
            xps = 0x7;
            expticks = Math.min(expticks, (double) 0xFFFF);
            proticks = Math.min(proticks, (double) 0xFFFF);
        }

        // With any trigger input other than 'n', the readout counter is forced to 1 tick.
        if (adjstate.triginput != 'n') {
            proticks = 1;
        }

        // not allowed to be zero
        expticks = Math.max(1, expticks);
        // Counts below 1 are raised to 1.
        proticks = Math.max(1, proticks);

        // Bits 7 to 9 are cleared before the new scale is written, so a previous scale cannot be
        // ORed in with it.
        kpxvidstate.xcdxxformat.PRINC &= ~0x380;
        kpxvidstate.xcdxxformat.PRINC |= (xps << 7);
        // Counts up to 0xFFFF wrap into negative shorts after the cast; formatToCameraAndWidgets
        // masks them back to unsigned.
        kpxvidstate.xcdxxformat.exsync = (short) IntX.round(expticks);
        kpxvidstate.xcdxxformat.prin = (short) IntX.round(proticks);

    }


    /**
     * Sets fieldperiodicity from PRINC and the modes, checking in order: edge with continuous
     * gives 8, edge with single shot gives 2, continuous without edge gives 1, and neither bit
     * gives 4. A free-running camera always gives 1. It reads the instance camstate, not a
     * parameter, and leaves the value unchanged when no condition matches.
     */
    private void framemode(Kpxvidstate kpxvidstate) {

        SVS205State scamstate = (SVS205State) camstate;

        if ((kpxvidstate.xcdxxformat.PRINC & 0x01) == 0x01
                && adjstate.trigmode == 'c'
                && scamstate.trigmode != 'f')
            kpxvidstate.vidformat.is.fieldperiodicity = 8;
        else if ((kpxvidstate.xcdxxformat.PRINC & 0x01) == 0x01
                && adjstate.trigmode == 's'
                && scamstate.trigmode != 'f') /*trigger mode and ext trigger */
            kpxvidstate.vidformat.is.fieldperiodicity = 2;
        else if ((kpxvidstate.xcdxxformat.PRINC & 0x03) == 0x02
                && scamstate.trigmode != 'f') /*trigger mode */
            kpxvidstate.vidformat.is.fieldperiodicity = 1;
        else if ((kpxvidstate.xcdxxformat.PRINC & 0x03) == 0x00
                && scamstate.trigmode != 'f')
            kpxvidstate.vidformat.is.fieldperiodicity = 4;

		// Free-run camera
	    if (scamstate.trigmode == 'f')
		kpxvidstate.vidformat.is.fieldperiodicity = 1;

    } // framemode

    // Inherited.
    @Override
    protected void exportCameraToFormat(CameraState scamstate, Kpxvidstate kpxvidstate) {

        // Without a control panel there is no upload stream, and the format is left untouched.
        if (pan_camctrl == null) return;

        try {

            // n0 counts the leading sections that are kept. The buffer is rebuilt as those bytes
            // followed by the panel's upload stream; for example, n0 = 12 and a 5-byte stream give
            // 17 bytes, with the stream at offsets 12 to 16.
            int n0 = kpxvidstate.camcntl.cntlcntreset +
                        kpxvidstate.camcntl.cntlcntxmteot +
                        kpxvidstate.camcntl.cntlcntrcveot +
                        kpxvidstate.camcntl.cntlcntinit;

            byte[] data1 = pan_camctrl.getUploadDataStream();
            byte[] data = new byte[n0 + data1.length];

            System.arraycopy(
                        kpxvidstate.camcntl.cntldata8,
                        0,
                        data,
                        0,
                        n0);
            System.arraycopy(
                        data1,
                        0,
                        data,
                        n0,
                        data1.length);
            kpxvidstate.camcntl.cntldata8 = data;
            // cntlcntadj records the stream length so that downloadFormatToCamera can cut the same
            // slice back out.
            kpxvidstate.camcntl.cntlcntadj = data1.length;

            // The timeout and the retry count are only raised, never lowered, so existing larger
            // values survive.
            kpxvidstate.camcntl.cntlrcvtout =
                        Math.max(kpxvidstate.camcntl.cntlrcvtout,
                        pan_camctrl.getUploadDataTimeout());

            kpxvidstate.camcntl.cntlretries =
                        Math.max(kpxvidstate.camcntl.cntlretries,
                        pan_camctrl.getUploadDataRetries() + 1);

            SerialControlParms spar0 = pan_camctrl.getRS232Parms();
            if (spar0 != null) {
                // The baud rate is stored multiplied by 10 when the panel has serial parameters.
                kpxvidstate.camcntl.cntlparms[0] = spar0.baud*10;
            }

        }
        catch(SerialControlException sce) {
            ErrLog.post(this, sce);
        }

    } // exportCameraToFormat

    // Inherited.
    @Override
    void downloadFormatToCamera(CameraState scamstate, Kpxcamcntl camcntl) {

        // Acts only when cntlmode is 4 and a nonzero adjust section exists. It copies the bytes
        // that follow the n0 leading bytes, mirroring exportCameraToFormat's layout.
        if (camcntl.cntlmode == 4) {

            if (camcntl.cntlcntadj != 0) {
                try {

                    int n0 = camcntl.cntlcntreset +
                                camcntl.cntlcntxmteot +
                                camcntl.cntlcntrcveot +
                                camcntl.cntlcntinit;

                    byte[] data1 = new byte[camcntl.cntlcntadj];
                    System.arraycopy(
                                camcntl.cntldata8,
                                n0,
                                data1,
                                0,
                                data1.length);
                    // Hands the extracted bytes to the control panel.
                    pan_camctrl.setUploadDataStream(data1);

                }
                catch(SerialControlException sce) {
                    ErrLog.post(this, sce);
                }

            }
        }

    } // downloadFormatToCamera

    /**
     * Routes widget events. Mode-list changes go to the control panel; other inputs refresh
     * adjstate first, then reach the base handler.
     */
    @Override
    public void muiAction(Object caller, Object obj, Object idesc) {

        // The change is copied into the control panel's own mode list, and that panel's action
        // handler runs. The return skips getMuiInput and the base handler, leaving the follow-up
        // to the control panel.
        if (caller == lst_trigmode) {
            /* special case of CHANGE_LOCAL from Widget only. */
            this.pan_camctrl.lst_trigmode.updateVar(
                this.lst_trigmode.getTheVar().get());
            this.pan_camctrl.muiAction(
                this.pan_camctrl.lst_trigmode, null, null);
            return;
        }

        if (caller instanceof MuiInput)
            this.getMuiInput(caller);

        // muiAction1 receives only the caller and obj, so idesc is dropped.
        super.muiAction1(caller, obj); // ignore MuiInput's idesc.
    } // muiAction


    /**
     * Color panel specialised for this camera, adding bit 0x1000 to its options. It supplies its
     * own per-mode white-balance and color-correction parameters.
     */
    class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {

        public WhiteBalance2Panel(
        CameraControlPanel pan_camctrl,
        Kpxlib kpxlib,
        VideoImageObj obj,
        ImageVorkerVideo ie,
        PIXCIDXXWhiteBalanceParms wbparm,
        int options){

            super(pan_camctrl, kpxlib, obj, ie, wbparm,
                options | 0x1000);

        } // WhiteBalance2Panel constructor


        // Inherited
        @Override
        protected String nameOfStdFilter() {
            // Returning null declares that there are no standard filters.
            return null; // no standard filters
        }

        // Inherited
        @Override
        protected boolean enumModeParms(int mode, PIXCIDXXWhiteBalanceParms.WBC wbc){

            // A mode with no triplet is rejected. Otherwise the packed value holds quality in bits
            // 16 to 23, triplet in bits 8 to 15, and access in bits 0 to 7.
            if (indexToTriplet(mode) == -1)
                return /*unsuccessful*/ false;

            final int quality = (indexToTriplet(mode) >> 16) & 0xFF;
            final int triplet = (indexToTriplet(mode) >>  8) & 0xFF;
            final int access =  (indexToTriplet(mode) >>  0) & 0xFF;

            wbc.vidimage = new Kpxvidimage();

            // The access value selects bp.arg[0] only when bit 0x200 of options is clear; access
            // values outside 0 to 4 leave it unset.
            if ((this.options & 0x200) == 0) {

               switch(access) {

                case 0 :
                   wbc.vidimage.bp.arg[0] = 27;
                   break;

                case 1 :
                   wbc.vidimage.bp.arg[0] = 51;
                   break;

                case 2 :
                   wbc.vidimage.bp.arg[0] = 15;
                   break;

                case 3 :
                   wbc.vidimage.bp.arg[0] = 18;
                   break;

                case 4 :
                   wbc.vidimage.bp.arg[0] = 0;
                   break;

                }
            }

            wbc.vidimage.cs.mode = 0;

            // The case index is quality times _ncqmodes() plus triplet. Each odd case 3, 5 or 7
            // sets cs.mode 1 and then falls into the even case below it, so each pair shares one
            // parameter set.
            switch (quality * _ncqmodes() + triplet) {

                case 3 :
                    wbc.vidimage.cs.mode = 1;
                    // fall through
                case 2 :
					wbc.vidimage.cs.order = 1;

					wbc.vidimage.wb.mode = 3;

					wbc.vidimage.wb.brightreference[0][0] = 4577;
					wbc.vidimage.wb.brightreference[0][1] = 4109;
					wbc.vidimage.wb.brightreference[0][2] = 2628;

					wbc.vidimage.wb.brighttarget[0][0] = 4106;
					wbc.vidimage.wb.brighttarget[0][1] = 4074;
					wbc.vidimage.wb.brighttarget[0][2] = 4010;

					wbc.vidimage.wb.darkreference[0][0] = 0;

					wbc.vidimage.wb.gamma[0][0] = 1000;

					wbc.ccintorgb[1][1] = 1.2769374307084655;
					wbc.ccintorgb[1][2] = -0.5224721088816072;
					wbc.ccintorgb[1][3] = 0.19015361984589300;
					wbc.ccintorgb[1][4] = 0.0000000000000000;

					wbc.ccintorgb[2][1] = -0.11042065129359621;
					wbc.ccintorgb[2][2] = 1.4316786760942832;
					wbc.ccintorgb[2][3] = -0.2510349730271577;
					wbc.ccintorgb[2][4] = 0.0000000000000000;

					wbc.ccintorgb[3][1] = -0.2440878582926205;
					wbc.ccintorgb[3][2] = -0.4360933638242635;
					wbc.ccintorgb[3][3] = 1.4638482130635150;
					wbc.ccintorgb[3][4] = 0.0000000000000000;

					wbc.saturation = 100;

                    break;

                case 5 :
                    wbc.vidimage.cs.mode = 1;
                    // fall through
                case 4 :
					wbc.vidimage.cs.order = 1;

					wbc.vidimage.wb.mode = 3;

					wbc.vidimage.wb.brightreference[0][0] = 4361;
					wbc.vidimage.wb.brightreference[0][1] = 4337;
					wbc.vidimage.wb.brightreference[0][2] = 2419;

					wbc.vidimage.wb.brighttarget[0][0] = 4108;
					wbc.vidimage.wb.brighttarget[0][1] = 4140;
					wbc.vidimage.wb.brighttarget[0][2] = 4076;

					wbc.vidimage.wb.gamma[0][0] = 1000;

					wbc.ccintorgb[1][1] = 1.2769374307084655;
					wbc.ccintorgb[1][2] = -0.5224721088816072;
					wbc.ccintorgb[1][3] = 0.19015361984589300;
					wbc.ccintorgb[1][4] = 0.0000000000000000;

					wbc.ccintorgb[2][1] = -0.11042065129359621;
					wbc.ccintorgb[2][2] = 1.4316786760942832;
					wbc.ccintorgb[2][3] = -0.2510349730271577;
					wbc.ccintorgb[2][4] = 0.0000000000000000;

					wbc.ccintorgb[3][1] = -0.2440878582926205;
					wbc.ccintorgb[3][2] = -0.4360933638242635;
					wbc.ccintorgb[3][3] = 1.4638482130635150;
					wbc.ccintorgb[3][4] = 0.0000000000000000;

					wbc.saturation = 100;

                    break;

                case 7 :
                    wbc.vidimage.cs.mode = 1;
                    // fall through
                case 6 :
					wbc.vidimage.cs.order = 1;

					wbc.vidimage.wb.mode = 3;

					wbc.vidimage.wb.brightreference[0][0] = 5339;
					wbc.vidimage.wb.brightreference[0][1] = 3813;
					wbc.vidimage.wb.brightreference[0][2] = 2511;

					wbc.vidimage.wb.brighttarget[0][0] = 4106;
					wbc.vidimage.wb.brighttarget[0][1] = 4138;
					wbc.vidimage.wb.brighttarget[0][2] = 4074;

					wbc.vidimage.wb.darkreference[0][0] = 0;

					wbc.vidimage.wb.gamma[0][0] = 1000;

					wbc.ccintorgb[1][1] = 1.2769374307084655;
					wbc.ccintorgb[1][2] = -0.5224721088816072;
					wbc.ccintorgb[1][3] = 0.19015361984589300;
					wbc.ccintorgb[1][4] = 0.0000000000000000;

					wbc.ccintorgb[2][1] = -0.11042065129359621;
					wbc.ccintorgb[2][2] = 1.4316786760942832;
					wbc.ccintorgb[2][3] = -0.2510349730271577;
					wbc.ccintorgb[2][4] = 0.0000000000000000;

					wbc.ccintorgb[3][1] = -0.2440878582926205;
					wbc.ccintorgb[3][2] = -0.4360933638242635;
					wbc.ccintorgb[3][3] = 1.4638482130635150;
					wbc.ccintorgb[3][4] = 0.0000000000000000;

					wbc.saturation = 100;

					break;

                // Any other index gets white-balance mode 0 and an identity color matrix.
                default :
                    wbc.vidimage.cs.mode = 0;
                    wbc.vidimage.cs.order = 1;
                    wbc.vidimage.wb.mode = 0;
                    wbc.vidimage.wb.gamma[0][0] = 1000;
                    wbc.saturation = 100;
                    this.setIdentity(wbc.ccintorgb);
                    break;
            }
            // ccintorgb is copied into csintorgb only when a white-balance mode was set, so the
            // default case skips the copy.
            if (wbc.vidimage.wb.mode != 0)
                LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

			// Replicate the first entries to all components.
			for (int i = 0; i < 2; i++) {
			    // The loop copies the [0] entries into rows 0 and 1 and into all three components.
			    // In the first pass this spreads gamma and dark reference across components; in
			    // the second it fills row 1.
			    wbc.vidimage.wb.gamma[i][2] =
			    wbc.vidimage.wb.gamma[i][1] =
			    wbc.vidimage.wb.gamma[i][0] =
			    wbc.vidimage.wb.gamma[0][0];
                wbc.vidimage.wb.darkreference[i][2] =
                wbc.vidimage.wb.darkreference[i][1] =
                wbc.vidimage.wb.darkreference[i][0] =
			    wbc.vidimage.wb.darkreference[0][0];
                wbc.vidimage.wb.brighttarget[i][0] =
                    wbc.vidimage.wb.brighttarget[0][0];
                wbc.vidimage.wb.brighttarget[i][1] =
                    wbc.vidimage.wb.brighttarget[0][1];
                wbc.vidimage.wb.brighttarget[i][2] =
                    wbc.vidimage.wb.brighttarget[0][2];
                wbc.vidimage.wb.brightreference[i][0] =
                    wbc.vidimage.wb.brightreference[0][0];
                wbc.vidimage.wb.brightreference[i][1] =
                    wbc.vidimage.wb.brightreference[0][1];
                wbc.vidimage.wb.brightreference[i][2] =
                    wbc.vidimage.wb.brightreference[0][2];
            }

            // Every mode that reaches this point reports success, including those that fall to the
            // default case.
            return /*successful*/ true;

        } // enumModeParms

    } // class WhiteBalance2Panel

} // end class PIXCIDXXSVS205Adjust
