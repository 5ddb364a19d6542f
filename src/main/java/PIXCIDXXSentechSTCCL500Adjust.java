/*
 * Builds a camera adjustment window that ties trigger, resolution, color and preset cards to a
 * serial camera-control panel, and maps values between the widgets, a camera state object and the
 * grabber's video format registers. Widget events arrive in muiAction, which refreshes adjstate
 * through getMuiInput before handing the event to the base class. widgetsToCameraAndFormat and
 * cameraToFormatAndWidgets build the trigger register bits and call ratecalc, which turns
 * integration time and frame rate into 16-bit tick counts sharing a power-of-two exponent.
 * formatToCameraAndWidgets decodes those registers back into adjstate. Camera, adjustment,
 * serial-link and white balance parameters are kept per unit ID in the static keeper: the
 * constructor restores them and dispose stores them back.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * Passes itself as the MuiInputee owner to each widget it builds; muiAction below receives their
 * events.
 */
class PIXCIDXXSentechSTCCL500Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
    // Static
    final PIXCIDXXSentechSTCCL500Parms keeper = PIXCIDXXSentechSTCCL500Parms.keeper;

    // Widgets
    MuiNumInput ni_integrationtime;
    /**
     * Bound to adjstate.framerate, the same value ni_trigerate edits; flp_framerate shows only one
     * of the two at a time.
     */
    MuiNumInput ni_framerate;
    /**
     * Edits adjstate.framerate under a retrigger-period label; setMuiDisable flips to it only when
     * the trigger input is a rising or falling edge.
     */
    MuiNumInput ni_trigerate;
    /**
     * Holds adjstate.triginput as 0x6E ('n', None), '+', '-' or 0x62 ('b', Snap Button); the code
     * compares against both the hex and char forms, which are the same int values.
     */
    MuiListInput lst_triginput;
    MuiStdBtn btn_std;
    /**
     * Tip dialog about frame rate limits. It is null until btn_std first asks for it, and
     * muiAction sets it back to null when the dialog reports closing, so the next request builds a
     * new dialog.
     */
    MuiDialog dlg_tip;
    Frase mesgTip;
    /**
     * Bound to camstate.functionmode, not adjstate; muiAction forwards changes to the control
     * panel's own function mode list rather than editing state here.
     */
    MuiListInput lst_functionmode;
    /**
     * Holds adjstate.trigmode as 0x73 ('s', Single Shot), 0x63 ('c', Continuous) or, on
     * CL2E1-series boards, 0x17 (Cont. TrigStart).
     */
    MuiDoxInput dox_trigmode;
    /**
     * Holds adjstate.bitpack, 0 or 1; bitdepthToFormat reads it only for 10- and 12-bit depths on
     * CL2E1-series boards.
     */
    MuiListInput lst_bitpack;
    /**
     * Shows ni_framerate under key 0x66 or ni_trigerate under key 0x74; setMuiDisable picks the
     * key from the trigger input.
     */
    MuiFlip flp_framerate;

    // Model identifiers
    int submodel;
    /**
     * Passed to fpgaCL2E1Series, which decides whether Cont. TrigStart and bit packing are offered
     * and how packed pixels are laid out.
     */
    int model;

    // Private variables
    PIXCIDXXSentechSTCCL500State adjstate = null;

    // Camera control panel
    SentechSTCCL500Control pan_camctrl;

    // Main card
    MuiCard card;
    /**
     * Inner card of Buf, Res and Trig boxes, nested inside the Capt card; setMuiDisable switches
     * both cards to reveal the trigger controls.
     */
    MuiCard card0;

    // Camera title
    String camtitle;

    // Panels
    MuiBoxN box_trig;

    /**
     * Order matters: persistent state is restored or created first because the widgets bind to
     * fields of adjstate and camstate. getMuiInput(null) then pulls every widget value back into
     * adjstate. The layout is built and shown, and hooks are set last unless option bit 0x40
     * defers them to setHooks. Option bit 1 discards stored camera and adjustment state, and bit 4
     * discards stored serial-link parameters.
     */
    public PIXCIDXXSentechSTCCL500Adjust(
                MuiFrame frame,
                Kpxlib pxlib, VideoImageObj fgobj, ImageVorkerVideo iv,
                int options, int model, int submodel, String camtitle) {
        // Initialize
        super(frame, pxlib, fgobj, iv, true, options);
        this.submodel = submodel;
        this.model = model;
        this.camtitle = camtitle;

        // Camera state
        if ((options & 1) != 0
            || keeper.camstate[getUnitID()] == null)
            keeper.camstate[getUnitID()] = new SentechSTCCL500State();

        // Parms state
        if ((options & 1) != 0
            || keeper.adjstate[getUnitID()] == null)
            captadjparms = adjstate = new PIXCIDXXSentechSTCCL500State();
        else
            captadjparms = adjstate = (PIXCIDXXSentechSTCCL500State)
                keeper.adjstate[getUnitID()].clone();

        // Camera link information
        if ((options & 4) != 0
            || keeper.camlinkparm[getUnitID()] == null)
            keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(fgobj != null);
        else if (fgobj != null
                && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
            keeper.camlinkparm[getUnitID()].open = 1;

        // Camera state copy
        camstate = (SentechSTCCL500State)
            keeper.camstate[getUnitID()].clone();

        // Localized strings
        MoiFrases mf = new MoiFrases(this.getClass());
        // devinfo may be null; each capability check below then treats the board as capable. For
        // example, Cont. TrigStart is enabled when devinfo is null or fpgalevel is at least 0x25
        // (37).
        Kxcdevinfo devinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());

        // Widget frases
        mesgTip = mf.ftext("The camera manufacturer has not yet specified allowable or suggested limits for the Controlled Frame Rate.  If the Controlled Frame Rate is too large, Image quality will be affected, or the camera will stop outputting video.  Reduce the Controlled Frame Rate as needed for acceptable image quality.");

        // Camera control
        camctrl = pan_camctrl = new SentechSTCCL500Control(
            this,
            (SentechSTCCL500State) camstate,
            fgobj == null
                ? nullPxlibCameraLinkSerialControlParms()
                : keeper.camlinkparm[getUnitID()],
            camtitle,
            cameraName(submodel),
            fgobj == null
                ? nullPxlibCameraLinkSerialControl()
                : new KxclibCamLinkSerialControl(pxlib, getUnitID()),
            (options & 0x40) != 0
                ? CameraControlPanel.NOSHOWANDTELL
                : 0);

        // Capture group
        lst_functionmode = new MuiListInput(this,
            new RefIntVar(((SentechSTCCL500State) camstate).functionmode), mf,
            "Camera Function Mode", MuiStyle.intWidth, true, 32);
        lst_functionmode.addItem(mf, "Continuous", 0x6E);
        lst_functionmode.addItem(mf, "Trigger", 0x63);
        lst_functionmode.fixVar();
        lst_functionmode.setTip(mf,
                    "Camera's operating mode; a duplicate of the Shutter Mode control for convenience. " +
                    "See the Sentech camera's manual for more information.");
        // Values are written to adjstate.trigmode; widgetsToCameraAndFormat may coerce the trigger
        // input whenever this widget is the event source.
        dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
        dox_trigmode.addItem(mf, "Single Shot", 0x73, true);
        dox_trigmode.addItem(mf, "Continuous", 0x63, true);

        // Cont. TrigStart requires FPGA level 37
        if (fpgaCL2E1Series(model))
            dox_trigmode.addItem(mf, "Cont. TrigStart", 0x17,
                devinfo == null || devinfo.fpgalevel >= 0x25);

        // Fix and set tip
        dox_trigmode.fixVar();
        dox_trigmode.setTip(mf,
            "In camera modes where initiation of each exposure is controlled " +
            "externally (to the camera), whether the frame grabber is to " +
            "continuously generate periodic exposure pulses.");
        // Edge choices ('+', '-') make widgetsToCameraAndFormat force trigmode to Continuous
        // unless it is Cont. TrigStart.
        lst_triginput = new MuiListInput(this,
            new RefIntVar(adjstate.triginput), mf,
            "Trigger Input", MuiStyle.intWidth, true, 32);
        lst_triginput.addItem(mf, "None", 0x6E);
        lst_triginput.addItem(mf, "Rising Edge", '+');
        lst_triginput.addItem(mf, "Falling Edge", '-');
        lst_triginput.addItem(mf, "Snap Button", "Button", 0x62);
        lst_triginput.fixVar();
        lst_triginput.setTip(mf,
                    "In camera modes where initiation of each exposure is controlled " +
                    "externally (to the camera), how each single exposure is to be " +
                    "triggered: None (for use with Continuous), the rising edge of an " +
                    "external trigger, the falling edge of an external trigger, or by " +
                    "clicking Snap.");
        // The initial upper bound, 65536 × 128 timer steps, is a full 16-bit tick count at the
        // largest exponent (2^7) that ratecalc can produce. setMuiConstraints later replaces these
        // bounds with pixcistep..maxintegraion.
        ni_integrationtime = new MuiNumInput(this, mf,
                "Controlled Integration",
                null,
                new RefDblVar(adjstate.integration),
                new MoiConstraintDblTime(
                        adjstate.pixcistep,
                        65536.0 * 128.0 * adjstate.pixcistep),
                new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 4, 4),
                new MoiIncDecDbl(1.0),
                MuiStyle.intWidth, -1069481952);
        ni_integrationtime.setTip(mf,
                "In camera modes where the duration of each exposure is controlled " +
                "externally (to the camera) and by the frame grabber, the duration " +
                "of the exposure pulses.");
        ni_framerate = new MuiNumInput(this, mf,
                "Controlled Frame Rate",
                null,
                new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(0.002012072434607646, adjstate.maxframerate),
                new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
                    786438, 262144,
                    262144),
                new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth, -1069481952);
        ni_framerate.setTip(mf,
                "In camera modes where the initiation of each exposure is controlled " +
                "externally (to the camera) and where the frame grabber is generating " +
                "periodic exposure pulses, the period, or rate, of the exposure pulses.");
        // Shares adjstate.framerate with ni_framerate, so the two widgets always display the same
        // stored number; getMuiInput reads whichever one raised the event.
        ni_trigerate = new MuiNumInput(this, mf,
                "Min. Retrigger Period",
                null,
                new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(0.002012072434607646, adjstate.maxframerate),
                new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
                    786528,
                    32, 262144),
                new MoiIncDecDbl(0.01), MuiStyle.intWidth, -1069481952);
        ni_trigerate.setTip(mf,
                "The minimum period after application of one trigger during which " +
                "any additional triggers to the frame grabber are ignored.");
        lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack), mf,
                "Bit Packing", MuiStyle.intWidth, true, 32);
        lst_bitpack.addItem(mf, "Off", 0);
        // Packing "On" is added only on CL2E1-series boards with FPGA level at least 2, or unknown
        // devinfo; otherwise the list offers only Off.
        if (fpgaCL2E1Series(model)
                && (devinfo == null || devinfo.fpgalevel >= 0x02))
            lst_bitpack.addItem(mf, "On", 1);
        lst_bitpack.fixVar();
        lst_bitpack.setTip(mf,
            "With a bit depth of 10 or 12: Select unpacked, Off, for faster " +
            "display rates and processing; select On for a smaller frame " +
            "buffer, more frame buffers in a given amount of memory, and " +
            "smaller and more efficient video to disk files.");

        // muiAction treats an action from this button with argument 512 as a request to show the
        // frame rate tip dialog.
        btn_std = new MuiStdBtn(this, 512, 64);

        // Frame rate / retrigger period flip
        flp_framerate = new MuiFlip();
        // Keys 0x66 and 0x74 are the values setMuiDisable passes to setFlip to choose which rate
        // widget is visible.
        flp_framerate.addFlip(0x66, ni_framerate);
        flp_framerate.addFlip(0x74, ni_trigerate);

        // Color camera widgets
        if (submodel == 11028) {
            pan_whitebalance2 = new WhiteBalancePanel(
                                    null,
                                    pxlib, fgobj, iv,
                                    keeper.wbparm[getUnitID()],
                                    513);
            addBayerSharpenWidget(mf);
            addBayerAlgWidget(mf);
        }

        // Pull in widget values
        getMuiInput(null);
        setMuiDisable(camstate);

        // Layout

        // Trigger group
        box_trig = new MuiBoxN(mf, "Trigger", new GridBagLayout(), 3407872);
        // Each control takes the next row (-1) in the trigger box; the flipped rate widget sits in
        // column 1 while the others span two columns.
        AwtX.gridBagAdd(box_trig, 0, -1, 2, 1, GridBagConstraints.EAST, lst_functionmode);
        AwtX.gridBagAdd(box_trig, 0, -1, 2, 1, GridBagConstraints.EAST, ni_integrationtime);
        AwtX.gridBagAdd(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(box_trig, 0, -1, 2, 1, GridBagConstraints.EAST, lst_triginput);
        AwtX.gridBagAdd(box_trig, 0, -1, 2, 1, GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(box_trig, 0, 2, 1, 1, GridBagConstraints.SOUTHWEST, btn_std);

        // Resolution group
        MuiBoxN box_resolution = new MuiBoxN(mf, "Resolution", new GridBagLayout(), 3407872);
        // Bit packing is placed only on CL2E1-series boards, matching where bitdepthToFormat
        // honours it.
        if (fpgaCL2E1Series(model))
            AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);
        if (ni_sharpen != null)
            AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
        if (lst_bayeralg != null)
            AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
        AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

        // New cards - including preliminary warning
        addPreliminaryWarning(new MuiBoxN(mf, "Note", new GridBagLayout(), 3407872));
        // Inner card holding the buffer, resolution and trigger boxes; its "Trig" key is the one
        // setMuiDisable selects.
        card0 = new MuiCard(393216);
        card0.addCard(mf, "Buf", "Capt Buf", box_bufs);
        card0.addCard(mf, "Res", "Capt Res", box_resolution);
        card0.addCard(mf, "Trig", "Capt Trig", box_trig);
        card = new MuiCard(1310720);
        // The Capt card wraps card0 with the live controls below it; setMuiDisable selects this
        // card by the key "Capt".
        card.addCard(mf, "Capt",
            new MuiBox1(mf, "Capture",
                new MuiBorderPanel(
                    null,
                    null,
                    card0,
                    null,
                    box_live)
                ));
        // The Color card exists only when the white balance panel was built, i.e. for submodel
        // 11028.
        if (pan_whitebalance2 != null)
            card.addCard(mf, "Clr", "Color",
                new MuiBox1(mf, "Color & White Balance", pan_whitebalance2));
        card.addCard(mf, "Preset", pan_saved);

        // Layout
        swingSetLayout(new BorderLayout());
        swingAdd("East", new MuiBox1(camtitle, pan_camctrl));
        // Without a grabber object, the title falls back to the board name instead of the
        // configured model name.
        swingAdd("Center", new MuiBox1(
            fgobj == null
                ? pxlib.getBoardName()
                : pxlib.modelName(pxlib.getConfModel(fgobj.getUnitID()), true),
            card));

        // The window is packed and shown before hooks are set, so the hooks act on a fully laid
        // out panel.
        pack();
        setDefaultLocation();
        setVisible(true);

        // Set hooks now unless deferred by option 0x40
        if ((options & 0x40) == 0)
            super.setHooks();

    } // constructor

    /**
     * With option 0x40, the constructor skipped setHooks and built the control panel with
     * NOSHOWANDTELL; calling this later runs showAndTell first and then the base hooks.
     */
    @Override
    protected void setHooks() {
        if ((_options & 0x40) != 0
            && pan_camctrl instanceof SentechSTCCL500Control)
            pan_camctrl.showAndTell();
        super.setHooks();
    }  // setHooks

    /**
     * Saves state to keeper before disposing pan_camctrl, because the camera state and serial
     * parameters are read from that panel. adjstate is stored as a clone, not the live object, so
     * the next instance starts from a separate copy.
     */
    @Override
    public void dispose() {
        // Post instance to holding parm
        if (pan_camctrl != null) {
            try {
                // If the panel's state is not a SentechSTCCL500State, the cast fails and the
                // previous keeper entry is kept.
                keeper.camstate[getUnitID()] = (SentechSTCCL500State)
                    pan_camctrl.getCameraState();
            } catch (ClassCastException e) {
            }
            // The serial parameters are stored only when their class matches the stored entry's
            // class, so the keeper slot keeps the type the cast below expects.
            if (pan_camctrl.getRS232Parms().getClass().getName().equals
                    (keeper.camlinkparm[getUnitID()].getClass().getName()))
                keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)
                    pan_camctrl.getRS232Parms();
            keeper.adjstate[getUnitID()] = (PIXCIDXXSentechSTCCL500State)
                adjstate.clone();
        }
        if (pan_camctrl != null)
            pan_camctrl.dispose();
        // White balance settings persist per unit as a copy from the panel, and only for the color
        // submodel that built it.
        if (pan_whitebalance2 != null)
            keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();

        // Go up
        super.dispose();
    } // dispose

    public static int getAdjustPanelType() {return TYPECAMERACUSTOM;}

    // GetNSetable methods

    // Synchronize parameters group
    @Override
    protected void snapExsyncParameters(RefString ret, Object args[]) {
        // Limits parameter snapping to the trigger box and the function mode list.
        snapParameters(ret, args, box_trig, lst_functionmode);
    }  // snapExsyncParameters

    // Get widget values
    @Override
    void getMuiInput(Object src) {
        // PIXCI(R) state group
        adjstate.bitpack = lst_bitpack.getTheVar().get();

        // Capture group
        adjstate.integration = ((RefDbl) ni_integrationtime.getTheVar()).get();
        // Values are copied as the widgets hold them; the frame rate is clamped later in
        // setMuiConstraints.
        adjstate.triginput = lst_triginput.getTheVar().get();
        adjstate.trigmode = dox_trigmode.getTheVar().get();
        // When src is null both framerate widgets are read. The retrigger widget is read last,
        // so its value wins.
        if (src == null || src == ni_framerate)
            adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
        if (src == null || src == ni_trigerate)
            adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

        // Do defaults
        super.getMuiInput(src);
    }  // getMuiInput

    // Set widget values
    @Override
    void setMuiInput() {
        // Function mode is pushed from camstate, not adjstate, matching the binding the list got
        // in the constructor.
        lst_functionmode.updateVar(((SentechSTCCL500State) this.camstate).functionmode);

        // Capture group
        ni_integrationtime.updateVar(adjstate.integration);
        // Both rate widgets receive the same value, so whichever the flip reveals is current.
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
        lst_triginput.updateVar(adjstate.triginput);
        dox_trigmode.updateVar(adjstate.trigmode);
        lst_bitpack.updateVar(adjstate.bitpack);

        // Do defaults
        super.setMuiInput();
    }  // setMuiInput

    // Camera & capture state mode control
    @Override
    void setMuiDisable(CameraState _camstate, Kpxvidstate vidstate) {
        // A trigger widget is active only where it applies. functionmode and trigcon both 0x63
        // gate all of them except the retrigger period, which depends only on an edge input.
        // Example: with both 0x63, trigmode 0x63 and triginput 'n', ni_framerate is active and
        // shown; with triginput '+', ni_framerate is inactive, and ni_trigerate is active and
        // shown.
        SentechSTCCL500State camstate = (SentechSTCCL500State) _camstate;

        // Camera state group
        lst_functionmode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

        // Capture group
        boolean saved_ni_integrationtime = ni_integrationtime.getActive();
        boolean saved_ni_framerate = ni_framerate.getActive();
        boolean saved_lst_triginput = lst_triginput.getActive();
        boolean saved_dox_trigmode = dox_trigmode.getActive();
        boolean saved_ni_trigerate = ni_trigerate.getActive();
        // Integration is editable only when camstate.trigmode is 0x70, in addition to the common
        // function mode and trigger conditions.
        ni_integrationtime.setActive(
            camstate.functionmode == 0x63 && camstate.trigcon == 0x63
                && camstate.trigmode == 0x70, 0);
        ni_framerate.setActive(
            camstate.functionmode == 0x63 && camstate.trigcon == 0x63
                && adjstate.trigmode == 0x63 && adjstate.triginput == 0x6e, 0);
        lst_triginput.setActive(
            camstate.functionmode == 0x63 && camstate.trigcon == 0x63, 0);
        dox_trigmode.setActive(
            camstate.functionmode == 0x63 && camstate.trigcon == 0x63, 0);
        // Edge inputs ('+' or '-') both activate the retrigger period and flip to it (key 0x74);
        // any other input shows the frame rate widget (key 0x66).
        ni_trigerate.setActive((adjstate.triginput == '+') || (adjstate.triginput == '-'), 0);

        // Do flipnum
        flp_framerate.setFlip(((adjstate.triginput == '+') || (adjstate.triginput == '-'))
            ? 0x74 : 0x66);

        // Show trigger card if a control became active
        if ((!saved_ni_integrationtime && ni_integrationtime.getActive())
            || (!saved_ni_framerate && ni_framerate.getActive())
            || (!saved_lst_triginput && lst_triginput.getActive())
            || (!saved_dox_trigmode && dox_trigmode.getActive())
            || (!saved_ni_trigerate && ni_trigerate.getActive())) {
            // card and card0 are still null while the constructor makes its early setMuiDisable
            // call, before the layout is built, hence the null check; an unknown card key is
            // ignored.
            try {
                if (card != null && card0 != null) {
                    card.setCard("Capt");
                    card0.setCard("Trig");
                }
            } catch (IllegalArgumentException e) {
                // Ignore
            }
        }

        // Do defaults
        super.setMuiDisable(_camstate, vidstate);
    }  // setMuiDisable

    // Constraint & defaults
    @Override
    void setMuiConstraints(CameraState _camstate, Kpxvidstate vidstate) {
        // Rate bounds are fixed at 0.005 up to maxframerate. Integration uses pixcistep up to
        // maxintegraion, which cameraToFormatAndWidgets sets to 0.5.
        SentechSTCCL500State camstate = (SentechSTCCL500State) _camstate;

        // Capture constraints first
        ni_integrationtime.setConstraintsAndFix(new MoiConstraintDblFreq(
            adjstate.pixcistep, adjstate.maxintegraion));
        ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(
            0.005, adjstate.maxframerate));
        ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(
            0.005, adjstate.maxframerate));
        // Keeps the stored rate inside the widget range. Example with maxframerate 16000: 0.001
        // becomes 0.005, and 20000 becomes 16000.
        adjstate.framerate = Math.min(adjstate.maxframerate,
            Math.max(0.005, adjstate.framerate));

        // Do defaults
        super.setMuiConstraints(_camstate, vidstate);
    }  // setMuiConstraints

    // Support methods

    private void bitdepthToFormat(SentechSTCCL500State camstate, Kpxvidstate vidstate) {
        // Writes the bit depth into both pixbits entries, then chooses the pixel memory layout and
        // the horizontal dimension modulus (xviddim[3] and xdatdim[3]). Depths other than 8, 10
        // and 12 leave the layout and modulus unchanged.
        vidstate.vidformat.dat.pixbits[0][0][0] =
            vidstate.vidformat.dat.pixbits[0][0][1] =
            camstate.bits;
        switch (camstate.bits) {
            case 8:
                vidstate.vidformat.dat.pixmems[0] = 1;
                vidstate.vidformat.xviddim[3] =
                vidstate.vidformat.xdatdim[3] = 4;
                break;
            case 10:
            case 12:
                vidstate.vidformat.dat.pixmems[0] = 2050;
                vidstate.vidformat.xviddim[3] =
                vidstate.vidformat.xdatdim[3] = 2;
                // Packing overrides the unpacked 10/12-bit layout only on CL2E1-series boards with
                // bitpack 1: 10-bit packed uses modulus 4, and 12-bit packed keeps modulus 2.
                if (fpgaCL2E1Series(model) && adjstate.bitpack == 1 && camstate.bits == 10) {
                    vidstate.vidformat.dat.pixmems[0] = 4101;
                    vidstate.vidformat.xviddim[3] =
                    vidstate.vidformat.xdatdim[3] = 4;
                } else if (fpgaCL2E1Series(model) && adjstate.bitpack == 1 && camstate.bits == 12) {
                    vidstate.vidformat.dat.pixmems[0] = 4099;
                    vidstate.vidformat.xviddim[3] =
                    vidstate.vidformat.xdatdim[3] = 2;
                }
                break;
            default:
                break;
        }
    }  // bitdepthToFormat

    // Format mapping - to camera & widget structure from video format structure
    @Override
    void formatToCameraAndWidgets(CameraState _camstate, Kpxvidstate vidstate) {
        // Inverse of cameraToFormatAndWidgets and ratecalc: reads the bit depth, height, mirror
        // flag, timer counts and trigger bits back into camstate and adjstate.
        SentechSTCCL500State camstate = (SentechSTCCL500State) _camstate;
        camstate.bits = vidstate.vidformat.dat.pixbits[0][0][1];
        // The low nibble of binning is the vertical bin factor. Example: 500 captured rows with
        // binning low nibble 2 give aoiHeight 1000.
        camstate.aoiHeight = vidstate.vidformat.yviddim[1] * (camstate.binning & 0x0f);
        camstate.mirror = (vidstate.vidimage.bp.arg[1] == 1) ? 1 : 0;

        // Integration time and framerate back from timer parms
        int ucxs = (vidstate.xcdxxformat.exsync & 0xffff);
        // Masking with 0xffff reads the counts as unsigned 16-bit values, undoing the (short) cast
        // in ratecalc; PRINC bits 7–9 hold the shared exponent.
        int ucycs = (vidstate.xcdxxformat.prin & 0xffff);
        int ucrs1 = (vidstate.xcdxxformat.PRINC & (7 << 7)) >> 7;
        // Example with pixcistep 1.60008192e-05, exsync 625, prin 1458 and exponent 0: integration
        // ≈ 0.0100005 and gap ≈ 0.0233292, so the frame rate ≈ 1 / 0.0333297 ≈ 30.0.
        double integration = ((double) ucxs) * adjstate.pixcistep * Math.pow(2, ucrs1);
        double framerate = ((double) ucycs) * adjstate.pixcistep * Math.pow(2, ucrs1);
        adjstate.framerate = 1.0 / (integration + framerate);
        adjstate.integration = integration;

        // EXSYNC bit 6 marks Cont. TrigStart; in that mode only PRINC bit 4 is decoded, clear for
        // rising and set for falling.
        if ((vidstate.xcdxxformat.EXSYNC & (1 << 6)) == (1 << 6)) {
            switch (vidstate.xcdxxformat.PRINC & 0x010) {
                case 0x00:
                    adjstate.triginput = '+';
                    break;
                case 0x10:
                    adjstate.triginput = '-';
                    break;
            }
            adjstate.trigmode = 0x17;
        } else {
            // Decodes PRINC bits 0, 1 and 4, and all eight combinations map to a value. Bits 0 and
            // 1 clear gives Snap Button, Single Shot. Bit 1 alone gives None, Continuous. Bit 0
            // set gives an edge trigger, Single Shot: rising when bit 4 is clear, falling when it
            // is set.
            switch (vidstate.xcdxxformat.PRINC & 0x013) {
                case 0x00:
                case 0x10:
                    adjstate.triginput = 'b';
                    adjstate.trigmode = 's';
                    break;
                case 0x01:
                case 0x03:
                    adjstate.triginput = '+';
                    adjstate.trigmode = 's';
                    break;
                case 0x02:
                case 0x12:
                    adjstate.triginput = 'n';
                    adjstate.trigmode = 'c';
                    break;
                case 0x11:
                case 0x13:
                    adjstate.triginput = '-';
                    adjstate.trigmode = 's';
                    break;
            }
        }
        // Function mode 0x6e overrides whatever the registers say and resets the widgets to Snap
        // Button, Single Shot.
        if (camstate.functionmode == 0x6e) {  // 'n'
            adjstate.triginput = 'b';
            adjstate.trigmode = 's';
        }

        // Framemode
        framemode(vidstate);

        // Do defaults
        super.formatToCameraAndWidgets(_camstate, vidstate);
    }  // formatToCameraAndWidgets

    // Do defaults - from camera format structure to video format structure
    @Override
    void cameraToFormatAndWidgets(CameraState _camstate, Kpxvidstate vidstate) {
        // Forward mapping from camera state: sets the format's bits, rows, pixel aspect and
        // mirror, fixes the timing constants, then rebuilds the rate registers in grabber-timed
        // mode or falls back to the nominal rate.
        SentechSTCCL500State camstate = (SentechSTCCL500State) _camstate;

        // 0x43 ('C') is folded into 0x63 ('c'), so the later checks need to test only the
        // lowercase value.
        if (camstate.functionmode == 0x43)
            camstate.functionmode = 0x63;

        // Bits
        bitdepthToFormat(camstate, vidstate);

        // Pixels & lines
        vidstate.vidformat.yviddim[1] = camstate.aoiHeight / (camstate.binning & 0x0f);
        // Each captured row covers vbin sensor rows, so the pixel height is vbin while the widths
        // stay 1. Example: aoiHeight 1000 with vbin 2 gives 500 rows.
        vidstate.vidformat.pixelwidth[0] = 1;
        vidstate.vidformat.pixelheight[0] = camstate.binning & 0x0f;
        vidstate.vidformat.pixelwidth[1] = 1;
        vidstate.vidformat.pixelheight[1] = 1;

        // Mirror
        vidstate.vidimage.bp.arg[1] = (camstate.mirror == 1) ? 1 : 0;

        // Set trigger parms
        adjstate.maxintegraion = .5;
        // Only submodels 11027 and 11028 set the timer step and rate ceiling; others keep whatever
        // adjstate already holds.
        if (submodel == 11027
            || submodel == 11028) {
            adjstate.pixcistep = 1.60008192e-05;
            adjstate.maxframerate = 16000.;
        }

        // Trigger polarity
        vidstate.xcdxxformat.PRINC &= ~0x4;
        // PRINC bit 2 was cleared just before, so it ends up set only for trigpolarity 'n'.
        if (camstate.trigpolarity == 'n')
            vidstate.xcdxxformat.PRINC |= (1 << 2);  // negative

        // Nominal minimum gap for retrigger
        adjstate.rnl = 8;

        // Standard rate setting
        if (camstate.functionmode == 0x63 && camstate.trigcon == 0x63) {
            // The CLCCSE low nibble becomes 2 in grabber-timed trigger mode, and 1 in the other
            // branch.
            vidstate.xcdxxformat.CLCCSE &= ~0x0f;
            vidstate.xcdxxformat.CLCCSE |= 2;
            ratecalc(_camstate, vidstate);
        } else {
            // Outside the grabber-timed mode, the trigger widgets are reset to Single Shot with no
            // input, the PRINC low nibble is cleared, and the frame rate comes from
            // nominalframerate.
            adjstate.trigmode = 's';
            adjstate.triginput = 'n';
            vidstate.xcdxxformat.PRINC &= ~0xf;
            vidstate.xcdxxformat.CLCCSE &= ~0xf;
            vidstate.xcdxxformat.CLCCSE |= 1;
            vidstate.vidformat.is.framerate = IntX.doubleToRatio(
                adjstate.nominalframerate, 1 << 30, 0);
        }

        // Framemode
        framemode(vidstate);

        // Do defaults - from camera format structure to video format structure
        super.cameraToFormatAndWidgets(_camstate, vidstate);
    }  // cameraToFormatAndWidgets

    // Do defaults - from video format structure to camera format structure
    @Override
    void widgetsToCameraAndFormat(CameraState _camstate, Kpxvidstate vidstate, Object src) {
        // Rebuilds the trigger registers from adjstate. PRINC and prin start from zero each call,
        // so only the bits set below survive; ratecalc then ORs in the exponent and writes the
        // tick counts.
        SentechSTCCL500State camstate = (SentechSTCCL500State) _camstate;

        // Bits
        bitdepthToFormat(camstate, vidstate);

        // External sync
        vidstate.xcdxxformat.PRINC = 0;
        // The edge-input coercion just below applies only when lst_triginput raised the event, so
        // changes from other sources keep the trigger mode as it is.
        vidstate.xcdxxformat.prin = 0;

        // Coercion between trigger modes
        if (src == lst_triginput && (adjstate.triginput == '+'
            || adjstate.triginput == '-') && adjstate.trigmode != 0x17)
            adjstate.trigmode = 0x63;
        // Choosing a trigger mode forces the matching input: Continuous becomes 'n' (None) and
        // Single Shot becomes 'b' (Snap Button). Cont. TrigStart keeps the current input.
        if (src == dox_trigmode && pxlib != null) {
            if (adjstate.trigmode == 0x63)
                adjstate.triginput = 'n';
            if (adjstate.trigmode == 0x73)
                adjstate.triginput = 'b';
        }
        // Bit 1 for Continuous; together with the input cases below, PRINC & 3 ends up 3 for
        // edges, 0 for 'b', and 2 for 'n' with Continuous, which framemode reads.
        if (adjstate.trigmode == 0x63)
            vidstate.xcdxxformat.PRINC |= (1 << 1);

        // Trigger polarity
        if (camstate.trigpolarity == 'n')
            vidstate.xcdxxformat.PRINC |= (1 << 2);  // negative

        // Per trigger input
        if (adjstate.trigmode != 0x17) {
            // 'b' clears bit 1 even if Continuous set it, and 'n' leaves bit 1 as set above. Other
            // input values add no bits.
            switch (adjstate.triginput) {
                case '+':
                    vidstate.xcdxxformat.PRINC |= (1 << 1);  // Cancel
                    vidstate.xcdxxformat.PRINC |= (1 << 0);  // Use associated rate
                    vidstate.xcdxxformat.PRINC &= ~0x010;  // rising
                    break;
                case '-':
                    vidstate.xcdxxformat.PRINC |= (1 << 1);  // Cancel
                    vidstate.xcdxxformat.PRINC |= (1 << 0);  // Use associated rate
                    vidstate.xcdxxformat.PRINC |= (1 << 4);  // falling
                    break;
                case 'b':
                    vidstate.xcdxxformat.PRINC &= ~(1 << 0);  // No rate
                    vidstate.xcdxxformat.PRINC &= ~(1 << 1);  // No cancel
                    break;
                case 'n':
                    vidstate.xcdxxformat.PRINC &= ~(1 << 0);  // No rate
                    break;
                default:
                    break;
            }
            // EXSYNC bit 6 is cleared in every mode except Cont. TrigStart, matching how
            // formatToCameraAndWidgets tells them apart.
            vidstate.xcdxxformat.EXSYNC &= ~(1 << 6);
        } else {
            // Cont. TrigStart sets bit 1 but leaves bit 0 clear, and marks the edge direction only
            // for '-', so a '+' input leaves bit 4 clear.
            vidstate.xcdxxformat.EXSYNC |= (1 << 6);
            vidstate.xcdxxformat.PRINC |= (1 << 1);  // Cancel
            if (adjstate.triginput == '-')
                vidstate.xcdxxformat.PRINC |= (1 << 4);  // falling
        }

        // Standard rate setting
        if (camstate.functionmode == 0x63 && camstate.trigcon == 0x63) {
            // Same rate handling as in cameraToFormatAndWidgets: grabber-timed mode runs ratecalc,
            // otherwise the nominal frame rate is used and the trigger widgets are reset.
            vidstate.xcdxxformat.CLCCSE &= ~0x0f;
            vidstate.xcdxxformat.CLCCSE |= 2;
            ratecalc(_camstate, vidstate);
        } else {
            adjstate.trigmode = 's';
            adjstate.triginput = 'n';
            vidstate.xcdxxformat.PRINC &= ~0xf;
            vidstate.xcdxxformat.CLCCSE &= ~0xf;
            vidstate.xcdxxformat.CLCCSE |= 1;
            vidstate.vidformat.is.framerate = IntX.doubleToRatio(
                adjstate.nominalframerate, 1 << 30, 0);
        }

        // Framemode
        framemode(vidstate);

        // Do defaults - from video format structure to PIXCI(R) parms structure
        super.widgetsToCameraAndFormat(_camstate, vidstate, src);
    }  // widgetsToCameraAndFormat

    // Frame Rate and trigger rate calculation
    private void ratecalc(CameraState _camstate, Kpxvidstate vidstate) {
        // Converts integration and period into timer ticks of pixcistep. Example at 30 Hz with
        // integration 0.01 and pixcistep 1.60008192e-05: gap 0.0233333 gives ≈624.97 and ≈1458.26
        // ticks. Both fit 16 bits, so the exponent is 0 and the registers get 625 and 1458.
        SentechSTCCL500State camstate = (SentechSTCCL500State) _camstate;

        // Clear rate registers
        vidstate.xcdxxformat.PRINC &= ~(7 << 7);
        vidstate.xcdxxformat.prin &= ~0x00ffff;
        vidstate.xcdxxformat.EXSYNC &= ~0x000;
        vidstate.xcdxxformat.exsync &= ~0x00ffff;

        // Clamp desired times to min/max
        double integration = adjstate.integration;
        // When the camera's trigmode is 'e', the integration comes from camstate.exposure divided
        // by 1000 instead of the widget value.
        if (camstate.trigmode == 'e')
            integration = camstate.exposure / 1000.;
        integration = Math.max(0., integration);
        // The gap is the frame period minus integration, floored at 0. An integration longer than
        // the period therefore gives a zero gap, which the rnl floor below raises to a minimum
        // tick count.
        double framerate = 1. / adjstate.framerate - integration;
        framerate = Math.max(0., framerate);

        // Time ticks
        double ucxs = integration / adjstate.pixcistep;
        double ucrs = framerate / adjstate.pixcistep;
        // rnl, set to 8 in cameraToFormatAndWidgets, is the minimum gap in ticks before scaling.
        ucrs = Math.max(adjstate.rnl, ucrs);

        // Calculate register values and exponents minimizing exponent
        int ucrs1 = 0;
        // Halves both counts together until both fit in 16 bits, at most 7 times (the 3-bit
        // exponent field). Example: a 10 s period with 0.5 s integration gives a gap of ≈593720
        // ticks, which needs 4 halvings (≈37107.5), so the exponent is 4.
        while (ucrs1 < 7 && !(ucxs <= 0xffff && ucrs <= 0xffff)) {
            ucxs /= 2.;
            ucrs /= 2.;
            ucrs1++;
        }
        // If 7 halvings are not enough, the counts are clipped to 0xffff, and the achieved period
        // is shorter than requested.
        ucrs = Math.min(ucrs, 0xffff);
        ucxs = Math.min(ucxs, 0xffff);
        // Edge triggers other than Cont. TrigStart set the gap count to 1 tick whatever the
        // requested rate.
        if ((adjstate.triginput == '+' || adjstate.triginput == '-')
            && adjstate.trigmode != 0x17)
            ucrs = 1;
        // Each count is at least 1 tick, so a zero integration still yields a one-tick pulse.
        ucrs = Math.max(ucrs, 1);
        ucxs = Math.max(ucxs, 1);
        // Counts above 32767 wrap negative in the short cast; formatToCameraAndWidgets recovers
        // them with & 0xffff.
        vidstate.xcdxxformat.exsync = (short) IntX.round(ucxs);
        vidstate.xcdxxformat.prin = (short) IntX.round(ucrs);
        vidstate.xcdxxformat.PRINC |= (ucrs1 << 7);

        // Nominal frame rate
        double trate = 1. / ((ucxs * adjstate.pixcistep + ucrs * adjstate.pixcistep) * Math.pow(2, ucrs1));
        // trate uses the clamped but unrounded tick counts, so in the 30 Hz example it comes back
        // as 30. Function mode 0x6e reports nominalframerate instead.
        if (camstate.functionmode == 0x6e)  // 'n'
            trate = adjstate.nominalframerate;
        vidstate.vidformat.is.framerate = IntX.doubleToRatio(
            trate, 1 << 30, 0);
    } // ratecalc

    // Framemode determination from exsync mode and rate and trigger mode
    private void framemode(Kpxvidstate vidstate) {
        // Sets fieldperiodicity from the register bits and modes. Function mode 0x6e gives 1. In
        // grabber-timed mode, PRINC bit 0 gives 8 with Continuous or Cont. TrigStart and 2 with
        // Single Shot. Otherwise PRINC & 3 gives 1 for value 2 and 4 for value 0. Any other
        // combination leaves the value unchanged.
        SentechSTCCL500State camstate = (SentechSTCCL500State) this.camstate;
        if (camstate.functionmode == 0x6e)  // 'n'
            vidstate.vidformat.is.fieldperiodicity = 1;
        else if ((vidstate.xcdxxformat.PRINC & 1) == 1
                && (adjstate.trigmode == 0x63 || adjstate.trigmode == 0x17)
                && camstate.functionmode == 0x63 && camstate.trigcon == 0x63)
            vidstate.vidformat.is.fieldperiodicity = 8;
        else if ((vidstate.xcdxxformat.PRINC & 1) == 1
                && adjstate.trigmode == 0x73  // 's'
                && camstate.functionmode == 0x63 && camstate.trigcon == 0x63)
            vidstate.vidformat.is.fieldperiodicity = 2;
        else if ((vidstate.xcdxxformat.PRINC & 3) == 2
                && camstate.functionmode == 0x63 && camstate.trigcon == 0x63)
            vidstate.vidformat.is.fieldperiodicity = 1;
        else if ((vidstate.xcdxxformat.PRINC & 3) == 0
                && camstate.functionmode == 0x63 && camstate.trigcon == 0x63)
            vidstate.vidformat.is.fieldperiodicity = 4;
    } // framemode

    // AOI & subsample to video format structure - on AOI actions (sets camstate parms), overrides lower level
    @Override
    protected void aoiToWidgetsAndCameraAndFormat(CameraState _camstate, Kpxvidstate vidstate, Jpxywindow jpw, Jpxywindow frame, Jpxywindow window) {
        // A null window selects full height and asks for maximum samples on both axes. Otherwise
        // the top and height are rounded down to multiples of vmod, and the x sample count and
        // offset are rounded down to their own moduli.
        SentechSTCCL500State camstate = (SentechSTCCL500State) _camstate;
        int hbin = camstate.binning >> 8;
        int vbin = camstate.binning & 0x0f;

        // X and Y
        if (window == null) {
            camstate.aoiTop = 0;
            camstate.aoiHeight = camstate.MAXHEIGHT;
            vidstate.vidformat.yviddim[1] = camstate.MAXHEIGHT;
            vidstate.vidres.x.setmaxdatsamples = 1;
            vidstate.vidres.x.setmaxvidsamples = 1;
            vidstate.vidres.y.setmaxdatsamples = 1;
            vidstate.vidres.y.setmaxvidsamples = 1;
        } else {
            // Y offset modulus
            int xmod = Math.max(1, vidstate.vidformat.xdatdim[3]);
            int ymod = Math.max(1, vidstate.vidformat.ydatdim[3]);
            // vmod satisfies both the camera's height step and the format's y modulus. Example
            // with vmod 4: nwy 101 gives aoiTop 100, ydim 479 gives height 476, and ydim 2 gives
            // the minimum 4.
            int vmod = IntX.lcm(camstate.MODHEIGHT, ymod);

            // Y position
            camstate.aoiTop = vmod * (window.nwy / vmod);

            // Y height
            camstate.aoiHeight = Math.max(vmod, vmod * (window.ydim() / vmod));
            vidstate.vidformat.yviddim[1] = camstate.aoiHeight;

            // Update Buffer size
            int xdatdim = Math.max(1, vidstate.vidformat.xdatdim[3]);
            // Example with xdatdim 4: window width 1001 gives 1000 samples, and a width of 3 gives
            // at least 4; the offset rounds down in the same way using xvidoffset.
            int xvidoffset = Math.max(1, vidstate.vidformat.xvidoffset[3]);
            vidstate.vidres.x.setmaxdatsamples = 0;
            vidstate.vidres.x.setmaxvidsamples = 0;
            vidstate.vidres.x.setmidvidoffset = 0;
            vidstate.vidres.x.datsamples =
            vidstate.vidres.x.vidsamples
                = Math.max(xdatdim, xdatdim * (window.xdim() / xdatdim));
            vidstate.vidres.x.vidoffset = xvidoffset * (window.nwx / xvidoffset);
        }

        // parms mapping
        pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeight, camstate);
    } // aoiToWidgetsAndCameraAndFormat

    // Is sub button enabled?
    @Override
    protected boolean isCaptureSubEnabled(CameraState _camstate, Kpxvidstate vidstate) {
        // Returns true only when both the video and data sample counts equal the full sensor size
        // divided by the bin factors. Example: with hbin 2, the x counts must both be MAXWIDTH /
        // 2.
        SentechSTCCL500State camstate = (SentechSTCCL500State) _camstate;
        int hbin = camstate.binning >> 8;
        int vbin = camstate.binning & 0x0f;
        if (vidstate.vidres.x.vidsamples == camstate.MAXWIDTH / hbin
            && vidstate.vidres.x.datsamples == camstate.MAXWIDTH / hbin
            && vidstate.vidres.y.vidsamples == camstate.MAXHEIGHT / vbin
            && vidstate.vidres.y.datsamples == camstate.MAXHEIGHT / vbin)
            return true;
        else
            return false;
    }  // isCaptureSubEnabled

    // Is all button enabled?
    @Override
    protected boolean isCaptureAllEnabled(CameraState _camstate, Kpxvidstate vidstate) {
        // Exact negation of isCaptureSubEnabled: true whenever any sample count differs from the
        // full binned sensor size.
        SentechSTCCL500State camstate = (SentechSTCCL500State) _camstate;
        int hbin = camstate.binning >> 8;
        int vbin = camstate.binning & 0x0f;
        if (vidstate.vidres.x.vidsamples == camstate.MAXWIDTH / hbin
            && vidstate.vidres.x.datsamples == camstate.MAXWIDTH / hbin
            && vidstate.vidres.y.vidsamples == camstate.MAXHEIGHT / vbin
            && vidstate.vidres.y.datsamples == camstate.MAXHEIGHT / vbin)
            return false;
        else
            return true;
    }  // isCaptureAllEnabled

    // Return camera name - based on submodel
    private String cameraName(int submodel) {
        // Any submodel other than 11027 and 11028 gets an empty name.
        switch (submodel) {
            case 11027: return "STC-CL500A";
            case 11028: return "STC-CLC500A";
            default:  return "";
        }
    } // cameraName

    // Export camstate to cntldata8 for commit to camera
    @Override
    protected void exportCameraToFormat(CameraState _camstate,
                Kpxvidstate vidstate) {
        // Appends the control panel's upload stream after the existing reset, transmit-EOT,
        // receive-EOT and init bytes of cntldata8, and records its length in cntlcntadj.
        // downloadFormatToCamera reads back from the same offset.
        if (pan_camctrl == null)
            return;
        try {
            // Append upload to cntlmode configuration parms
            int oldlen = vidstate.camcntl.cntlcntreset
                + vidstate.camcntl.cntlcntxmteot
                + vidstate.camcntl.cntlcntrcveot
                + vidstate.camcntl.cntlcntinit;
            // The existing data is assumed to be exactly the four counted sections; anything in
            // cntldata8 beyond oldlen is dropped when the array is rebuilt.
            byte[] upload = pan_camctrl.getUploadDataStream(SentechSTCCL500Control.STREAMFORMAT_LENGTHDATA);
            byte[] temp = new byte[oldlen + upload.length];
            System.arraycopy(
                vidstate.camcntl.cntldata8, 0,
                temp, 0, oldlen);
            System.arraycopy(
                upload, 0,
                temp, oldlen, upload.length);
            vidstate.camcntl.cntldata8 = temp;
            vidstate.camcntl.cntlcntadj = upload.length;

            // Upload Timeout parms
            int timeout = pan_camctrl.getUploadDataTimeout();
            int retries = pan_camctrl.getUploadDataRetries();
            // Timeout and retries are only ever raised, never lowered, so earlier larger settings
            // survive; retries get one extra attempt beyond the panel's value.
            vidstate.camcntl.cntlrcvtout = Math.max(vidstate.camcntl.cntlrcvtout, timeout);
            vidstate.camcntl.cntlretries = Math.max(vidstate.camcntl.cntlretries, retries + 1);

            // Serial parms
            SerialControlParms parms = pan_camctrl.getRS232Parms();
            // The stored serial parameter is the baud rate times 10, and only when the panel
            // returns parameters.
            if (parms != null)
                vidstate.camcntl.cntlparms[0] = parms.baud * 10;
        } catch (SerialControlException e) {
            ErrLog.post(this, e);
        }
    } // exportCameraToFormat

    // Import cntldata8 to camstate upload
    @Override
    void downloadFormatToCamera(CameraState _camstate,
                Kpxcamcntl camcntl) {
        // Runs only in control mode 4 with a nonzero upload length; the offset is the same
        // four-section sum that exportCameraToFormat used.
        if (camcntl.cntlmode == 4
                && camcntl.cntlcntadj != 0) {
            try {
                byte[] upload = new byte[camcntl.cntlcntadj];
                System.arraycopy(
                    camcntl.cntldata8, camcntl.cntlcntreset + camcntl.cntlcntxmteot + camcntl.cntlcntrcveot + camcntl.cntlcntinit,
                    upload, 0, upload.length);
                pan_camctrl.setUploadDataStream(upload);
            } catch (SerialControlException e) {
                ErrLog.post(this, e);
            }
        }
    } // downloadFormatToCamera

    // Respond to action
    @Override
    public void muiAction(Object source, Object arg1, Object arg2) {

        // Function mode rebroadcast
        if (source == lst_functionmode) {
            // Function mode changes are forwarded to the control panel's own list and action
            // handler, and the method returns without running getMuiInput or the base action.
            pan_camctrl.lst_functionmode.updateVar(
                lst_functionmode.getTheVar().get());
            pan_camctrl.muiAction(pan_camctrl.lst_functionmode, null, null);
            return;
        }

        // Tip dialog closed
        synchronized (this) {
            // The dialog reports its closing through this callback; clearing dlg_tip under the
            // lock lets the next button press build a fresh dialog.
            if (source instanceof MuiDialog && source == dlg_tip) {
                dlg_tip = null;
                return;
            }
        }

        // Switcher
        if (source.equals(btn_std) && arg1 instanceof Integer) {
            // Argument 512 reuses an open tip dialog, or builds one titled from the parent window;
            // other arguments fall through to the common handling.
            switch ((Integer) arg1) {
                case 512: {
                    synchronized (this) {
                        if (dlg_tip != null) {
                            dlg_tip.setVisible(true);
                        } else {
                            // The tip text is wrapped to half the screen work width in the large
                            // label font.
                            Frase[] fx = Frase.roff(
                                MuiStyle.largeLabelFont(),
                                MuiAWT.getScreenWorkWidth() / 2, mesgTip);
                            dlg_tip = MuiMesgDialog.makeMuiMesgDialog(
                                MuiWindowX.parentMuiWindowOf(this), this,
                                false,
                                new Frase(MuiWindowX.parentMuiWindowOf(this).getTitle()),
                                MuiWindowX.parentMuiWindowOf(this).getScriptTitle(),
                                fx,
                                MuiStyle.largeLabelFont());
                        }
                    }
                    return;
                  }
            default:
                break;
            }
        }

        // Common actions for main panel
        if (source instanceof MuiInput)
            getMuiInput(source);
        // Every action that reaches this point, whether or not it comes from an input widget, goes
        // to the base handler after any widget value has been refreshed.
        super.muiAction1(source, arg1);

    } // muiAction

    /**
     * Color balance panel used only for submodel 11028. It always adds option bit 0x1000 and
     * supplies two color-correction modes with their default parameters.
     */
    class WhiteBalancePanel extends PIXCIDXXWhiteBalance3Panel {
        public WhiteBalancePanel(CameraControlPanel campanel,
                Kpxlib pxlib, VideoImageObj fgobj, ImageVorkerVideo iv,
                PIXCIDXXWhiteBalanceParms wbparm,
                int options) {
            super(campanel, pxlib, fgobj, iv, wbparm,
                options | 0x1000);
        }  // WhiteBalancePanel.constructor

        // Help for color balance dialog
        @Override
        protected void colorBalanceHelp(MuiFrame framex, Frase mesgdlgboxframe, String helpscript) {
            // Opens a new help dialog on each call, with the text wrapped to half the screen work
            // width.
            MoiFrases mf = new MoiFrases(this.getClass());
            Frase[] helpMesg = Frase.roff(
                    MuiStyle.largeLabelFont(),
                    MuiAWT.getScreenWorkWidth() / 2,
                    mf.ftext("For most common illumination conditions:\n"
                        + "a) Choose one of the color qualities, trading quality for speed,\n"
                        + "b) Cover lens and do 'Adjust Black Balance',\n"
                        + "c) Point camera at white target, but preferably a target not using "
                        + "fluorescent brighteners, and do 'Adjust White Balance'.\n"
                        + "d) Optionally, point the camera at a Macbeth chart and do 'Advanced "
                        + "Color Space Calibration'."
                        ));
            new MuiMesgDialog(
                framex,
                mesgdlgboxframe,
                helpscript,
                helpMesg,
                MuiStyle.largeLabelFont());
        } // colorBalanceHelp

        // Programmable color spaces
        @Override
        protected String[] _ctmodes() {
            // The names here must match the count returned by _nctmodes.
            String s[] = {"Uncorrected", "Corrected"};
            return s;
        }

        // Number of color correction modes
        @Override
        protected int _nctmodes() {return 2;}

        @Override
        protected String nameOfStdFilter() {return null;}

        // Comes in as correction x quality x rendering
        @Override
        protected boolean enumModeParms(int ie, PIXCIDXXWhiteBalanceParms.WBC wbc) {
            // Returns false for any index that indexToTriplet maps to -1. Otherwise the packed
            // triplet holds quality in bits 16–23, correction in bits 8–15 and rendering in bits
            // 0–7; for example, 0x010203 gives q 1, c 2, r 3.
            if (indexToTriplet(ie) == -1) return false;

            // Triplet definition
            int qindex = (indexToTriplet(ie) >> 16) & 0xff;
            int cindex = (indexToTriplet(ie) >> 8) & 0xff;
            int rindex = (indexToTriplet(ie) >> 0) & 0xff;

            // White balance parms
            wbc.vidimage = new Kpxvidimage();

            // Reference white per rendering index
            if ((options & 0x200) == 0)
                switch (rindex) {
                    // The reference white code is set by rendering index only when option bit
                    // 0x200 is clear; indexes above 4 leave arg[0] unchanged.
                    case 0:
                        wbc.vidimage.bp.arg[0] = 0x1b;
                        break;
                    case 1:
                        wbc.vidimage.bp.arg[0] = 0x33;
                        break;
                    case 2:
                        wbc.vidimage.bp.arg[0] = 0x0f;
                        break;
                    case 3:
                        wbc.vidimage.bp.arg[0] = 0x12;
                        break;
                    case 4:
                        wbc.vidimage.bp.arg[0] = 0x00;
                        break;
                }

            // Color space defaults
            wbc.vidimage.cs.mode = 0;

            // Quality and method - grading and whitebalance
            switch (qindex * _ncqmodes() + cindex) {
                // The key is qindex × _ncqmodes() + cindex. Case 3 falls through into case 2 on
                // purpose, so both share the settings below and only case 3 sets cs.mode to 1.
                // Example: if _ncqmodes() returned 2, q 1 and c 1 give 3.
                case 3:
                    wbc.vidimage.cs.mode = 1;
                case 2:
                    wbc.vidimage.cs.order = 1;
                    wbc.vidimage.wb.mode = 3;
                    wbc.vidimage.wb.brightreference[0][0] = 1000;
                    wbc.vidimage.wb.brightreference[0][1] = 1000;
                    wbc.vidimage.wb.brightreference[0][2] = 1000;
                    wbc.vidimage.wb.brighttarget[0][0] = 1000;
                    wbc.vidimage.wb.brighttarget[0][1] = 1000;
                    wbc.vidimage.wb.brighttarget[0][2] = 1000;
                    wbc.vidimage.wb.darkreference[0][0] = 0;
                    wbc.vidimage.wb.gamma[0][0] = 1000;
                    wbc.ccintorgb[1][1] = 1.;
                    wbc.ccintorgb[1][2] = 0.;
                    wbc.ccintorgb[1][3] = 0.;
                    wbc.ccintorgb[1][4] = 0.;
                    wbc.ccintorgb[2][1] = 0.;
                    wbc.ccintorgb[2][2] = 1.;
                    wbc.ccintorgb[2][3] = 0.;
                    wbc.ccintorgb[2][4] = 0.;
                    wbc.ccintorgb[3][1] = 0.;
                    wbc.ccintorgb[3][2] = 0.;
                    wbc.ccintorgb[3][3] = 1.;
                    wbc.ccintorgb[3][4] = 15e-4;
                    wbc.saturation = 100;
                    break;
                // Every other key gets pass-through defaults: white balance mode 0, unit gamma and
                // an identity matrix.
                default:
                    wbc.vidimage.cs.mode = 0;
                    wbc.vidimage.cs.order = 1;
                    wbc.vidimage.wb.mode = 0;
                    wbc.vidimage.wb.gamma[0][0] = 1000;
                    wbc.saturation = 100;
                    setIdentity(wbc.ccintorgb);
                    break;
            }

            // Copy color correction unless pass-through
            if (wbc.vidimage.wb.mode != 0)
                LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

            // Copy scalings to separate channels
            for (int ch = 0; ch < 2; ch++) {
                // Before this loop, ccintorgb was copied to csintorgb only for cases 2 and 3,
                // where wb.mode is 3. The loop spreads gamma and dark reference from row 0,
                // component 0 to all three components of rows 0 and 1, and copies row 0's bright
                // target and reference into row 1 per component.
                wbc.vidimage.wb.gamma[ch][2] =
                wbc.vidimage.wb.gamma[ch][1] =
                wbc.vidimage.wb.gamma[ch][0] =
                    wbc.vidimage.wb.gamma[0][0];
                wbc.vidimage.wb.darkreference[ch][2] =
                wbc.vidimage.wb.darkreference[ch][1] =
                wbc.vidimage.wb.darkreference[ch][0] =
                    wbc.vidimage.wb.darkreference[0][0];
                wbc.vidimage.wb.brighttarget[ch][0] =
                    wbc.vidimage.wb.brighttarget[0][0];
                wbc.vidimage.wb.brighttarget[ch][1] =
                    wbc.vidimage.wb.brighttarget[0][1];
                wbc.vidimage.wb.brighttarget[ch][2] =
                    wbc.vidimage.wb.brighttarget[0][2];
                wbc.vidimage.wb.brightreference[ch][0] =
                    wbc.vidimage.wb.brightreference[0][0];
                wbc.vidimage.wb.brightreference[ch][1] =
                    wbc.vidimage.wb.brightreference[0][1];
                wbc.vidimage.wb.brightreference[ch][2] =
                    wbc.vidimage.wb.brightreference[0][2];
            }

            // Any index that passes the -1 check yields a filled mode, so enumeration stops only
            // at that check.
            return true;
        }
    }
}
