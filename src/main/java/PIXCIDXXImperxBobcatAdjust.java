/*
 * Builds and runs a capture-adjustment window for a family of Camera Link cameras, which the
 * submodel number selects, and converts between three forms of the same settings: the camera's
 * state object, the frame grabber's video format (Kpxvidstate) and the panel's own settings in
 * adjstate. The constructor restores per-unit state from the shared keeper, builds a serial camera
 * control panel and the trigger, resolution and color widgets, then lays them out in nested cards.
 * dispose writes the edited state back to the keeper. The conversion hooks encode trigger choices
 * into PRINC and EXSYNC bits, and exposure and period into tick counts through ratecalc;
 * formatToCameraAndWidgets decodes the same bits back. setMuiConstraints, setMuiDisable and
 * setMuiInput keep widget ranges, enabled states and shown values in step, and
 * exportCameraToFormat/downloadFormatToCamera carry the camera's serial settings inside the
 * format's control bytes.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * Declares only the trigger, bit-packing, exposure and rate widgets and the color panel. The
 * buffer, AOI, live and preset controls (box_bufs, btn_aoiall, btn_aoisub, box_live, pan_saved)
 * are inherited fields that the constructor places into this panel's cards.
 */
class PIXCIDXXImperxBobcatAdjust extends XCAPCaptureAdjustPanel implements MuiInputee {
    /**
     * Per-unit storage indexed by getUnitID(). Its camstate, adjstate, camlinkparm and wbparm
     * arrays outlive a single panel; the constructor reads them and dispose writes them back.
     */
    final PIXCIDXXImperxBobcatParms keeper = PIXCIDXXImperxBobcatParms.keeper;
    MuiDoxInput dox_trigmode;
    /**
     * Mirrors the camera control panel's own trigger-source list. muiAction forwards changes to
     * that panel instead of storing them here.
     */
    MuiListInput lst_trigInput;
    MuiNumInput ni_framerate;
    MuiNumInput ni_exposure;
    MuiNumInput ni_trigerate;
    /**
     * The frame grabber's trigger input, held in adjstate.triginput: None 110, Rising Edge 43,
     * Falling Edge 45, Snap Button 98. It is distinct from lst_trigInput, which edits the camera
     * state's trigInput.
     */
    MuiListInput lst_triginput;
    MuiListInput lst_bitpack;
    /**
     * Shows either ni_framerate (key 102) or ni_trigerate (key 116); setMuiDisable picks 116
     * whenever an edge trigger input is selected.
     */
    MuiFlip flp_framerate;
    int model;
    int submodel;
    /**
     * Panel-side settings: trigger mode and input, exposure in microseconds, frame rate, camclock,
     * maxframerate and bitpack. The constructor also assigns it to captadjparms, so the superclass
     * works on the same object.
     */
    PIXCIDXXImperxBobcatState adjstate = null;
    ImperxBobcatControl pan_camctrl;
    /**
     * Outer and inner card stacks. Both stay null until late in the constructor, and setMuiDisable
     * checks for that before switching cards.
     */
    MuiCard card;
    MuiCard card0;
    MuiStdBtn btn_std;
    /**
     * Tip dialog, created on first request from btn_std. It is accessed under synchronized(this)
     * in muiAction and cleared when the dialog reports back.
     */
    MuiDialog dlg_tip;
    Frase mesgTip;
    MuiBoxN box_trig;

    /**
     * In options, bit 1 discards the stored camera and adjust state, and bit 4 discards the stored
     * serial parms. Bit 0x40 defers setHooks and passes flag 0x2000 to the control panel. A null
     * videoimageobj selects the null serial control objects and the board name for the title.
     */
    public PIXCIDXXImperxBobcatAdjust(MuiFrame muiframe, Kpxlib kpxlib, VideoImageObj videoimageobj, ImageVorkerVideo imagevorkervideo, int options, int model, int submodel, String s) {
        super(muiframe, kpxlib, videoimageobj, imagevorkervideo, true, options);
        this.submodel = submodel;
        this.model = model;
        // Guarantees that a stored camera state exists before it is cloned further down.
        if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null)
            keeper.camstate[getUnitID()] = new ImperxBobcatState();
        // A clone of the stored adjust state is reused only when one exists and bit 1 is clear.
        // Working on a clone leaves the keeper unchanged until dispose.
        if ((options & 1) == 0 && keeper.adjstate[getUnitID()] != null)
            captadjparms = adjstate = (PIXCIDXXImperxBobcatState)keeper.adjstate[getUnitID()].clone();
        else
            captadjparms = adjstate = new PIXCIDXXImperxBobcatState();
        // New serial parms are made when bit 4 asks for them or none are stored. Otherwise, with a
        // live video object and a control mode other than '\157', the stored parms are marked
        // open.
        if ((options & 4) != 0 || keeper.camlinkparm[getUnitID()] == null) {
            keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(videoimageobj != null);
        } else if (videoimageobj != null && keeper.camstate[getUnitID()].ctrlmode != '\157')
            keeper.camlinkparm[getUnitID()].open = 1;
        // The panel edits a clone of the stored camera state. modelToCamera then adjusts that
        // clone to what this frame grabber model supports, before the control panel is built on
        // it.
        camstate = (ImperxBobcatState)keeper.camstate[getUnitID()].clone();
        modelToCamera(camstate);
        MoiFrases muil = new MoiFrases(getClass());
        mesgTip = muil.ftext("The camera manufacturer has not specified allowable or suggested limits for the Controlled Frame Rate.  Image quality will be affected if the Controlled Frame Rate is too large.  Reduce the Controlled Frame Rate as needed for acceptable image quality.");
        // The control panel receives the same camstate object, so its changes are visible to the
        // conversion hooks here. pan_camctrl keeps the concrete type for its specific methods.
        camctrl = pan_camctrl = new ImperxBobcatControl(this, (ImperxBobcatState)camstate, videoimageobj == null ? nullPxlibCameraLinkSerialControlParms() : keeper.camlinkparm[getUnitID()], s, cameraName(submodel), videoimageobj == null ? nullPxlibCameraLinkSerialControl() : new KxclibCamLinkSerialControl(kpxlib, getUnitID()), "", (options & 0x40) != 0 ? 0x2000 : 0);
        // kxcdevinfo may be null. The tests below then treat the device as able to offer every
        // optional item.
        Kxcdevinfo kxcdevinfo = ((Kxclib)kpxlib).getKxcdevinfo(getUnitID());
        // Bound to the camera state's trigInput. IntX.CC(99,120) is the Camera Link item, and the
        // enable and format logic test for that value.
        lst_trigInput = new MuiListInput(this, new RefIntVar(((ImperxBobcatState)camstate).trigInput), muil, "Camera Trigger Input", MuiStyle.intWidth, true, 32);
        lst_trigInput.addItem(muil, "None - Free Run", IntX.CC(102, 102));
        lst_trigInput.addItem(muil, "External I/O", IntX.CC(120, 120));
        lst_trigInput.addItem(muil, "Internal Prog.", IntX.CC(112, 120));
        lst_trigInput.addItem(muil, "Camera Link", IntX.CC(99, 120));
        lst_trigInput.fixVar();
        lst_trigInput.setTip(muil, "Camera's operating mode; a duplicate of the Trigger Source control for convenience. See the Imperx camera's manual for more information.");
        // Trigger mode values: 115 Single Shot, 99 Continuous, and 23 Cont. TrigStart. Cont.
        // TrigStart is added only on fpgaCL2E1Series models and enabled only when the FPGA level
        // is 37 or more, or unknown.
        dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 0x20000);
        dox_trigmode.addItem(muil, "Single Shot", 115, true);
        dox_trigmode.addItem(muil, "Continuous", 99, true);
        if (fpgaCL2E1Series(model))
            dox_trigmode.addItem(muil, "Cont. TrigStart", 23, kxcdevinfo == null || kxcdevinfo.fpgalevel >= 37);
        dox_trigmode.fixVar();
        dox_trigmode.setTip(muil, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");
        lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), muil, "Trigger Input", MuiStyle.intWidth, true, 32);
        lst_triginput.addItem(muil, "None", 110);
        lst_triginput.addItem(muil, "Rising Edge", 43);
        lst_triginput.addItem(muil, "Falling Edge", 45);
        lst_triginput.addItem(muil, "Snap Button", "Button", 98);
        lst_triginput.fixVar();
        lst_triginput.setTip(muil, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");
        // Bit packing offers On only on fpgaCL2E1Series models with FPGA level 2 or more, or
        // unknown. Otherwise the list holds just Off.
        lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack), muil, "Bit Packing", MuiStyle.intWidth, true, 32);
        lst_bitpack.addItem(muil, "Off", 0);
        if (fpgaCL2E1Series(model) && (kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2))
            lst_bitpack.addItem(muil, "On", 1);
        lst_bitpack.fixVar();
        lst_bitpack.setTip(muil, "With a bit depth of 10 or 12: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");
        // Frame rate in frames per second. Its lower bound of 0.05 applies until setMuiConstraints
        // replaces the range with minfps up to adjstate.maxframerate.
        ni_framerate = new MuiNumInput(this, muil, "Controlled Frame Rate", null, new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(0.050000000000000003D, adjstate.maxframerate), new MoiStrDblFreq(0x66, 3, MuiStyle.intWidth, 0xc0006, 0x40000, 0x40000), new MoiIncDecDbl(1.0D, 1.0D, 5, 4), MuiStyle.intWidth, 0x410020);
        ni_framerate.setTip(muil, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
        // Shares adjstate.framerate with ni_framerate; flp_framerate shows only one of the two at
        // a time. Its initial range, 0.005 to 48, is also replaced by setMuiConstraints.
        ni_trigerate = new MuiNumInput(this, muil, "Min. Retrigger Period", null, new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(0.0050000000000000001D, 48D), new MoiStrDblFreq(0x66, 3, MuiStyle.intWidth, 0xc0060, 32, 0x40000), new MoiIncDecDbl(1.0D, 1.0D, 5, 4), MuiStyle.intWidth, 0x410020);
        ni_trigerate.setTip(muil, "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");
        // Exposure in microseconds. The initial bounds equal setMuiConstraints' formula at
        // camclock 40000000: 1024/40 = 25.6 µs, and 1024 × 2^7 × 2^16 / 40 = 214748364.8 µs, a
        // full 16-bit count at the largest prescale of 7.
        ni_exposure = new MuiNumInput(this, muil, "Controlled Exposure", null, new RefDblVar(adjstate.exposure), new MoiConstraintDblTime(25.600000000000001D, 1024D * Math.pow(2D, 7D) * Math.pow(2D, 16D) / 40D), new MoiStrDblTime(0x66, 3, MuiStyle.intWidth, 15, 2, 1), new MoiIncDecDbl(10D), MuiStyle.intWidth, 0x410020);
        ni_exposure.setTip(muil, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");
        // btn_std reports event 0x8000000, which muiAction answers by showing the frame-rate tip
        // dialog.
        btn_std = new MuiStdBtn(this, 0x8000000, 64);
        // Color submodels get a white-balance panel built from the stored wbparm, plus Bayer
        // sharpen and algorithm widgets, which later go into the Resolution box.
        if (isColor(submodel)) {
            pan_whitebalance2 = new WhiteBalance2Panel(null, kpxlib, videoimageobj, imagevorkervideo, keeper.wbparm[getUnitID()], 513);
            addBayerSharpenWidget(muil);
            addBayerAlgWidget(muil);
        }
        flp_framerate = new MuiFlip();
        flp_framerate.addFlip(102, ni_framerate);
        flp_framerate.addFlip(116, ni_trigerate);
        // Reads every widget into adjstate (null source) and then sets enable states. card and
        // card0 are still null at this point, which setMuiDisable tolerates.
        getMuiInput(null);
        setMuiDisable(camstate);
        box_trig = new MuiBoxN(muil, "Trigger", new GridBagLayout(), 0x340000);
        AwtX.gridBagAdd(box_trig, 0, -1, 2, 2, GridBagConstraints.EAST, lst_trigInput);
        AwtX.gridBagAdd(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
        AwtX.gridBagAdd(box_trig, 0, -1, 2, 1, GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(box_trig, 0, 2, 1, 1, GridBagConstraints.SOUTHWEST, btn_std);
        MuiBoxN box_res = new MuiBoxN(muil, "Resolution", new GridBagLayout(), 0x340000);
        // Bit packing is placed only where the list can hold On. The sharpen and Bayer widgets are
        // placed only when the color branch created them.
        if (fpgaCL2E1Series(model))
            AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);
        if (ni_sharpen != null)
            AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
        if (lst_bayeralg != null)
            AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
        MuiBoxN box_note = new MuiBoxN(muil, "Note", new GridBagLayout(), 0x340000);
        addPreliminaryWarning(box_note);
        // card0 sits inside the Capt card of card. setMuiDisable switches to the keys "Capt" and
        // "Trig" by name, so renaming a card key needs the same change there.
        card0 = new MuiCard(0x60000);
        card0.addCard(muil, "Buf", "Capt Buf", box_bufs);
        card0.addCard(muil, "Res", "Capt Res", box_res);
        card0.addCard(muil, "Trig", "Capt Trig", box_trig);
        card = new MuiCard(0x140000);
        card.addCard(muil, "Capt", new MuiBox1(muil, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
        card.addCard(muil, "Preset", pan_saved);
        if (pan_whitebalance2 != null)
            card.addCard(muil, "Color", new MuiBox1(muil, "Color & White Balance", pan_whitebalance2));
        swingSetLayout(new BorderLayout());
        swingAdd("East", new MuiBox1(s, pan_camctrl));
        // The center box title is the board name when offline, otherwise the configured model name
        // for this unit.
        swingAdd("Center", new MuiBox1(videoimageobj == null ? kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(videoimageobj.getUnitID()), true), card));
        pack();
        setDefaultLocation();
        setVisible(true);
        // With option 0x40 the hooks are not set here; the setHooks override below then runs
        // showAndTell before the superclass hooks.
        if ((options & 0x40) == 0)
            super.setHooks();
    }

    /**
     * When option 0x40 is set, the camera control panel's showAndTell runs before the superclass
     * hooks are installed. The instanceof test also skips a null pan_camctrl.
     */
    protected void setHooks() {
        if ((_options & 0x40) != 0)
            if (pan_camctrl instanceof ImperxBobcatControl)
                pan_camctrl.showAndTell();
        super.setHooks();
    }

    /**
     * Saves the edited state back to the keeper before anything is torn down. Camera state and
     * serial parms are read from the control panel before that panel is disposed.
     */
    public void dispose() {
        if (pan_camctrl != null) {
            try {
                // A ClassCastException leaves the previously stored camera state in place.
                keeper.camstate[getUnitID()] = (ImperxBobcatState)pan_camctrl.getCameraState();
            }
            catch (ClassCastException classcastexception) { }
            // The parms are stored back only when they have the same runtime class as the stored
            // ones. This way the null serial parms used offline never replace real stored parms.
            if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
                keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
            // A clone is stored so that later edits through this panel's adjstate cannot reach the
            // keeper.
            keeper.adjstate[getUnitID()] = (PIXCIDXXImperxBobcatState)adjstate.clone();
        }
        if (pan_camctrl != null)
            pan_camctrl.dispose();
        if (pan_whitebalance2 != null)
            keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
        super.dispose();
    }

    public static int getAdjustPanelType() {
        return TYPECAMERACUSTOM;
    }

    /**
     * The exsync parameter snapshot covers only the trigger box and the camera trigger list.
     */
    protected void snapExsyncParameters(RefString ret, Object args[]) {
        snapParameters(ret, args, box_trig, lst_trigInput);
    }

    /**
     * Copies widget values into adjstate; obj names the widget that changed, or is null for all.
     * Both rate widgets write adjstate.framerate. With null, the retrigger widget is read last and
     * its value is kept; with a specific rate widget, only that one is read.
     */
    void getMuiInput(Object obj) {
        adjstate.bitpack = lst_bitpack.getTheVar().get();
        adjstate.trigmode = dox_trigmode.getTheVar().get();
        adjstate.triginput = lst_triginput.getTheVar().get();
        adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
        if (obj == null || obj == ni_framerate)
            adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
        if (obj == null || obj == ni_trigerate)
            adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
        super.getMuiInput(obj);
    }

    /**
     * Pushes state back into the widgets. Both rate widgets get the same framerate, and
     * lst_trigInput reads from camstate, not adjstate.
     */
    void setMuiInput() {
        lst_bitpack.updateVar(adjstate.bitpack);
        lst_trigInput.updateVar(((ImperxBobcatState)camstate).trigInput);
        dox_trigmode.updateVar(adjstate.trigmode);
        lst_triginput.updateVar(adjstate.triginput);
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
        ni_exposure.updateVar(adjstate.exposure);
        super.setMuiInput();
    }

    /**
     * Sets each trigger widget's enabled state from the camera state and adjstate. It then brings
     * the trigger card forward if any widget has just become usable.
     */
    void setMuiDisable(CameraState camerastate, Kpxvidstate kpxvidstate) {
        ImperxBobcatState bobcatstate = (ImperxBobcatState)camerastate;
        // The camera trigger list is usable only while the serial channel is open or the panel is
        // offline.
        lst_trigInput.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
        // Bit packing is offered for any bit depth except 8 and 14, for example 10 or 12.
        lst_bitpack.setActive(bobcatstate.bitDepth == 8 || bobcatstate.bitDepth == 14 ? false : true, 0);
        // The prior states let the test below spot widgets that become active during this call.
        boolean wasTrigmodeActive = dox_trigmode.getActive();
        boolean wasFramerateActive = ni_framerate.getActive();
        boolean wasExposureActive = ni_exposure.getActive();
        boolean wasTriginputActive = lst_triginput.getActive();
        boolean wasTrigerateActive = ni_trigerate.getActive();
        pan_camctrl.isChannelOpenOrOffline();
        // Trigger mode counts only when the frame grabber drives the camera: the camera trigger
        // source is Camera Link and the camera trigMode is not 100.
        dox_trigmode.setActive(bobcatstate.trigMode != 100 && bobcatstate.trigInput == IntX.CC(99, 120), 0);
        // The rate is generated by the grabber only with input None (110) and mode 99 or 23 under
        // Camera Link triggering. For example, input 43 disables it, and the retrigger widget is
        // shown instead.
        ni_framerate.setActive(adjstate.triginput == 110 && (adjstate.trigmode == 99 || adjstate.trigmode == 23) && bobcatstate.trigInput == IntX.CC(99, 120), 0);
        // Exposure is editable only under Camera Link triggering with the camera's expControl at
        // 119.
        ni_exposure.setActive(bobcatstate.trigInput == IntX.CC(99, 120) && bobcatstate.expControl == 119, 0);
        lst_triginput.setActive(bobcatstate.trigInput == IntX.CC(99, 120), 0);
        // The retrigger period applies only to the edge inputs 43 and 45, which is also when the
        // flip shows it.
        ni_trigerate.setActive(adjstate.triginput == 43 || adjstate.triginput == 45, 0);
        flp_framerate.setFlip(adjstate.triginput == 43 || adjstate.triginput == 45 ? 116 : 102);
        // Show the trigger card when any trigger widget has just become active
        if (!wasTrigmodeActive && dox_trigmode.getActive() || !wasFramerateActive && ni_framerate.getActive() || !wasExposureActive && ni_exposure.getActive() || !wasTriginputActive && lst_triginput.getActive() || !wasTrigerateActive && ni_trigerate.getActive())
            try {
                // card and card0 are null during construction, when this method first runs.
                // IllegalArgumentException from setCard is ignored.
                if (card != null && card0 != null) {
                    card.setCard("Capt");
                    card0.setCard("Trig");
                }
            }
            catch (IllegalArgumentException illegalargumentexception) { }
        super.setMuiDisable(camerastate, kpxvidstate);
    }

    /**
     * Adjusts the camera state to the frame grabber's Camera Link capabilities, as reported by the
     * fgCLMode(model) bits 2, 4 and 8. Submodels not listed are left unchanged.
     */
    protected void modelToCamera(CameraState camerastate) {
        ImperxBobcatState bobcatstate = (ImperxBobcatState)camerastate;
        switch (submodel) {
        case 10330: 
        case 10327: 
        case 10326: 
        case 10312: 
        case 10311: 
        case 10310: 
        case 10309: 
            // Keeps the low byte of dataFormat and sets the high byte to 2.
            // cameraToFormatAndWidgets reads that byte as pixels per clock when tapMode is 4.
            if ((fgCLMode(model) & 2) == 0)
                bobcatstate.dataFormat = bobcatstate.dataFormat & 0xff | 512;
            break;

        case 10329: 
        case 10328: 
        case 10323: 
        case 10322: 
            // The steps cascade in order, so one call can step clMode down more than one level.
            // For example, with fgCLMode 2, clMode 100 becomes 102 (bit 8 missing), then 109 (bit
            // 4 missing), and stays 109 because bit 2 is present.
            if ((fgCLMode(model) & 8) == 0 && bobcatstate.clMode == 100)
                bobcatstate.clMode = 102;
            if ((fgCLMode(model) & 4) == 0 && bobcatstate.clMode == 102)
                bobcatstate.clMode = 109;
            if ((fgCLMode(model) & 2) == 0 && bobcatstate.clMode == 109)
                bobcatstate.clMode = 196;
            break;

        case 10321: 
        case 10324: 
        case 10325: 
            if ((fgCLMode(model) & 8) == 0 && bobcatstate.clMode == 100)
                bobcatstate.clMode = 102;
            if ((fgCLMode(model) & 4) == 0 && bobcatstate.clMode == 102)
                bobcatstate.clMode = 109;
            // These submodels end the cascade at 98 rather than 196. cameraToFormatAndWidgets
            // tests clMode 98 when choosing camclock for submodel 10321.
            if ((fgCLMode(model) & 2) == 0 && bobcatstate.clMode == 109)
                bobcatstate.clMode = 98;
            break;
        }
    }

    /**
     * Recomputes widget ranges from the current format and clock, then clamps the stored values
     * into them so that the widgets never hold out-of-range values.
     */
    void setMuiConstraints(CameraState camerastate, Kpxvidstate kpxvidstate) {
        ImperxBobcatState bobcatstate = (ImperxBobcatState)camerastate;
        double minrate = minfps(camerastate, kpxvidstate);
        // Both rate widgets share one range: from minfps up to maxframerate.
        ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minrate, adjstate.maxframerate));
        ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minrate, adjstate.maxframerate));
        // Clamps framerate into that range. For example, 10 with limits 0.0047 and 5000 stays 10,
        // and 0.001 rises to the minimum.
        adjstate.framerate = Math.min(adjstate.maxframerate, Math.max(minrate, adjstate.framerate));
        // The shortest exposure is one tick in microseconds. At camclock 50000000 it is 1024/50 =
        // 20.48 µs, and the longest is 8589934592/50 = 171798691.84 µs.
        double minexposure = 1024D / (adjstate.camclock / 1000000D);
        ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minexposure, 1024D * Math.pow(2D, 7D) * Math.pow(2D, 16D) / (adjstate.camclock / 1000000D)));
        adjstate.exposure = Math.max(minexposure, Math.min(1024D * Math.pow(2D, 7D) * Math.pow(2D, 16D) / (adjstate.camclock / 1000000D), adjstate.exposure));
        super.setMuiConstraints(camerastate, kpxvidstate);
    }

    /**
     * Routes widget, button and dialog events. The tip dialog and the camera trigger list are
     * handled here; other inputs are copied into adjstate before the superclass handles the event.
     */
    public void muiAction(Object source, Object event, Object obj) {
        synchronized (this) {
            // A report from the tip dialog means it was closed. Dropping the reference makes the
            // next button press build a new dialog.
            if (source instanceof MuiDialog && source == dlg_tip) {
                dlg_tip = null;
                return;
            }
        }
        if (source.equals(btn_std) && (event instanceof Integer))
            switch (((Integer)event).intValue()) {
            // 134217728 is 0x8000000, the flag given to btn_std. An existing dialog is only made
            // visible again.
            case 134217728: 
                synchronized (this) {
                    if (dlg_tip != null) {
                        dlg_tip.setVisible(true);
                    } else {
                        // The tip text is wrapped to half the screen's work width in the large
                        // label font.
                        Frase lines[] = Frase.roff(MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkWidth() / 2, mesgTip);
                        dlg_tip = MuiMesgDialog.makeMuiMesgDialog(MuiWindowX.parentMuiWindowOf(this), this, false, new Frase(MuiWindowX.parentMuiWindowOf(this).getTitle()), MuiWindowX.parentMuiWindowOf(this).getScriptTitle(), lines, MuiStyle.largeLabelFont());
                    }
                }
                return;
            }
        // A change of camera trigger source is applied through the control panel's own list and
        // handler, so the control panel updates the camera state. This path skips getMuiInput and
        // muiAction1.
        if (source == lst_trigInput) {
            pan_camctrl.lst_trigInput.updateVar(lst_trigInput.getTheVar().get());
            pan_camctrl.muiAction(pan_camctrl.lst_trigInput, null, null);
            return;
        }
        if (source instanceof MuiInput)
            getMuiInput(source);
        super.muiAction1(source, event);
    }

    /**
     * Decodes a frame grabber format into the camera state and adjstate. It reverses
     * cameraToFormatAndWidgets and widgetsToCameraAndFormat: bit depth, tap mode, binning and AOI
     * size, exposure and rate ticks, and trigger bits.
     */
    void formatToCameraAndWidgets(CameraState camerastate, Kpxvidstate vfmt) {
        ImperxBobcatState bobcatstate = (ImperxBobcatState)camerastate;
        bobcatstate.bitDepth = vfmt.vidformat.dat.pixbits[0][0][0];
        // bitpack is restored from the 0x1000 bit of pixmems[0]. bitdepthToFormat sets that bit
        // only for its packed values 4101 and 4099; 2 and 2050 leave it clear.
        if (vfmt.vidformat.dat.pixbits[0][0][0] > 8)
            adjstate.bitpack = (vfmt.vidformat.dat.pixmems[0] & 0x1000) == 0 ? 0 : 1;
        // For most submodels, a tapMode of 4 puts pixels per clock in dataFormat's high byte.
        // Other tap modes store it in tapMode directly.
        if (!isTiger(submodel) && !isCheetah(submodel)) {
            if (bobcatstate.tapMode == 4)
                bobcatstate.dataFormat = bobcatstate.dataFormat & 0xff | vfmt.vidformat.is.pixelsperclock << 8;
            else
                bobcatstate.tapMode = vfmt.vidformat.is.pixelsperclock;
        }
        // The binning factor is the pixel size divided by scale. For example, pixelwidth {4,2}
        // gives scale 2 and xbin 2, and an xviddim of 800 becomes an aoiWidth of 1600.
        int scale = vfmt.vidformat.pixelwidth[1];
        int xbin = vfmt.vidformat.pixelwidth[0] / scale;
        int ybin = vfmt.vidformat.pixelheight[0] / scale;
        bobcatstate.aoiWidth = vfmt.vidformat.xviddim[1] * xbin;
        bobcatstate.aoiHeight = vfmt.vidformat.yviddim[1] * ybin;
        // For isBobcat submodels, scale 4 selects scanMode 112. Scale 2 selects scanMode 115 and
        // resets both binning factors to 1, so the 4×4 factor of that mode is not stored in
        // binning.
        if (isBobcat(submodel))
            if (scale == 4)
                bobcatstate.scanMode = 112;
            else
            if (scale == 2) {
                bobcatstate.scanMode = 115;
                ybin = 1;
                xbin = 1;
            }
        // Packs xbin into the high byte and ybin into the low byte; for example, 2 and 2 give
        // 0x202.
        bobcatstate.binning = xbin << 8 | ybin;
        if (isTiger(submodel) || isCheetah(submodel))
            bobcatstate.tapMode = vfmt.vidformat.is.pixelsperclock;
        // One tick is 1024 clock cycles. At 40 MHz it is 25.6 µs, and each prescale step doubles
        // it.
        double tick = 1024D / adjstate.camclock;
        int exsync = vfmt.xcdxxformat.exsync & 0xffff;
        int prin = vfmt.xcdxxformat.prin & 0xffff;
        // The prescale is PRINC bits 7 to 9, the field that ratecalc writes.
        int prescale = (vfmt.xcdxxformat.PRINC & 0x380) >> 7;
        double exposureSec = (double)exsync * tick * Math.pow(2D, prescale);
        double prinSec = (double)prin * tick * Math.pow(2D, prescale);
        adjstate.exposure = exposureSec * 1000000D;
        // The rate is one over exposure plus the period. For example, exsync 391 and prin 3516 at
        // prescale 0 and 40 MHz give 10009.6 µs and 1/0.1000192 ≈ 9.998 per second.
        adjstate.framerate = 1.0D / (exposureSec + prinSec);
        // With expControl 112 the camera's own exposure applies, scaled by 1000 into the
        // microseconds that adjstate.exposure holds.
        if (bobcatstate.expControl == 112)
            adjstate.exposure = bobcatstate.exposure * 1000D;
        // EXSYNC bit 0x40 marks Cont. TrigStart (23); PRINC bit 0x10 then chooses the falling edge
        // (45) over the rising edge (43).
        if ((vfmt.xcdxxformat.EXSYNC & 0x40) == 64) {
            switch (vfmt.xcdxxformat.PRINC & 0x10) {
            case 0:
                adjstate.triginput = 43;
                break;

            case 16:
                adjstate.triginput = 45;
                break;
            }
            adjstate.trigmode = 23;
        } else {
            // Decodes PRINC bits 0, 1 and 4. Bit 0 clear with bit 1 clear means Snap and Single
            // Shot; bit 0 clear with bit 1 set means None and Continuous. Bit 0 set means an edge
            // trigger, with bit 4 choosing falling and bit 1 choosing Continuous over Single Shot.
            switch (vfmt.xcdxxformat.PRINC & 0x13) {
            case 0:
            case 16:
                adjstate.triginput = 98;
                adjstate.trigmode = 115;
                break;

            case 1:
            case 3:
                adjstate.triginput = 43;
                adjstate.trigmode = ((vfmt.xcdxxformat.PRINC & 2) != 0) ? 99 : 115;
                break;

            case 2:
            case 18:
                adjstate.triginput = 110;
                adjstate.trigmode = 99;
                break;

            case 17:
            case 19:
                adjstate.triginput = 45;
                adjstate.trigmode = ((vfmt.xcdxxformat.PRINC & 2) != 0) ? 99 : 115;
                break;
            }
        }
        framemode(vfmt);
        // The mirror code follows bit 0 of bp.arg[1]; cameraToFormatAndWidgets writes the same bit
        // back from mirror.
        if (isColor(submodel))
            bobcatstate.mirror = (vfmt.vidimage.bp.arg[1] & 0x1) != 1 ? IntX.CC(116, 114) : IntX.CC(116, 108);
        super.formatToCameraAndWidgets(camerastate, vfmt);
    }

    /**
     * Encodes the camera state into the format and adjstate. It covers bit depth, AOI and binning,
     * pixels per clock, clock and maximum rate per submodel, and trigger bits; Camera Link
     * triggering then goes through ratecalc for exposure and period.
     */
    void cameraToFormatAndWidgets(CameraState camerastate, Kpxvidstate vfmt) {
        ImperxBobcatState bobcatstate = (ImperxBobcatState)camerastate;
        // Reapplies the model limits first, because a control-panel edit may have chosen a mode
        // the grabber lacks.
        modelToCamera(bobcatstate);
        bitdepthToFormat(bobcatstate, vfmt);
        // Unpacks binning as formatToCameraAndWidgets packed it. For example, 0x202 gives 2 by 2,
        // and an aoiWidth of 1600 yields an xviddim of 800.
        int xbin = bobcatstate.binning >> 8;
        int ybin = bobcatstate.binning & 0xff;
        int scale = 1;
        // scanMode 115 forces 4×4 at scale 2, so pixelwidth becomes {8,2}. scanMode 112 keeps the
        // stored binning at scale 4.
        if (isBobcat(submodel)) {
            if (bobcatstate.scanMode == 115) {
                ybin = 4;
                xbin = 4;
                scale = 2;
            }
            if (bobcatstate.scanMode == 112)
                scale = 4;
        }
        vfmt.vidformat.yviddim[1] = bobcatstate.aoiHeight / ybin;
        vfmt.vidformat.xviddim[1] = bobcatstate.aoiWidth / xbin;
        vfmt.vidformat.ydatdim[1] = bobcatstate.aoiHeight / ybin;
        vfmt.vidformat.xdatdim[1] = bobcatstate.aoiWidth / xbin;
        vfmt.vidformat.pixelwidth[0] = xbin * scale;
        vfmt.vidformat.pixelwidth[1] = scale;
        vfmt.vidformat.pixelheight[0] = ybin * scale;
        vfmt.vidformat.pixelheight[1] = scale;
        if (!isTiger(submodel) && !isCheetah(submodel)) {
            // On model 14, tapMode 2 forces an 8-bit depth.
            if (model == 14 && bobcatstate.tapMode == 2 && bobcatstate.bitDepth != 8)
                bobcatstate.bitDepth = 8;
            if (bobcatstate.tapMode == 4)
                vfmt.vidformat.is.pixelsperclock = bobcatstate.dataFormat >> 8 & 0xff;
            else
                vfmt.vidformat.is.pixelsperclock = bobcatstate.tapMode;
        } else {
            vfmt.vidformat.is.pixelsperclock = bobcatstate.tapMode;
        }
        // Sets PRINC bit 2, then clears it again when the camera's trigEdge is 43.
        vfmt.xcdxxformat.PRINC |= 4;
        if (bobcatstate.trigEdge == 43)
            vfmt.xcdxxformat.PRINC &= 0xfffffffb;
        int pixwidth = 640;
        // Per submodel, chooses camclock, which sets the tick length for ratecalc, minfps and the
        // exposure bounds, and a maximum rate. A speed of 102 selects the faster clock. Submodels
        // not listed keep the previous camclock.
        switch (submodel) {
        case 10265: 
        case 10278: 
            adjstate.camclock = 40000000D;
            pixwidth = 1360;
            adjstate.maxframerate = 23D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 54000000D;
                adjstate.maxframerate = 30D;
            }
            break;

        case 10285: 
        case 10288: 
            adjstate.camclock = 30000000D;
            pixwidth = 4872;
            adjstate.maxframerate = 3.2000000000000002D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 40000000D;
                adjstate.maxframerate = 4.2000000000000002D;
            }
            break;

        case 10284: 
        case 10287: 
            adjstate.camclock = 30000000D;
            pixwidth = 4008;
            adjstate.maxframerate = 4.7999999999999998D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 40000000D;
                adjstate.maxframerate = 6.4000000000000004D;
            }
            break;

        case 10275: 
        case 10282: 
            adjstate.camclock = 40000000D;
            pixwidth = 2448;
            adjstate.maxframerate = 11D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 64000000D;
                adjstate.maxframerate = 16D;
            }
            break;

        case 10272: 
        case 10279: 
            adjstate.camclock = 40000000D;
            pixwidth = 1620;
            adjstate.maxframerate = 17D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 64000000D;
                adjstate.maxframerate = 25D;
            }
            break;

        case 10273: 
        case 10280: 
            adjstate.camclock = 40000000D;
            pixwidth = 1600;
            adjstate.maxframerate = 35D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 50000000D;
                adjstate.maxframerate = 44D;
            }
            break;

        case 10274: 
        case 10281: 
            adjstate.camclock = 40000000D;
            pixwidth = 1920;
            adjstate.maxframerate = 33D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 50000000D;
                adjstate.maxframerate = 41D;
            }
            break;

        case 10286: 
        case 10283: 
            adjstate.camclock = 40000000D;
            pixwidth = 2048;
            adjstate.maxframerate = 16D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 50000000D;
                adjstate.maxframerate = 20D;
            }
            break;

        case 10309: 
        case 10310: 
            adjstate.camclock = 40000000D;
            pixwidth = 3296;
            adjstate.maxframerate = 17D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 50000000D;
                adjstate.maxframerate = 21D;
            }
            break;

        case 10311: 
        case 10312: 
            adjstate.camclock = 30000000D;
            pixwidth = 4896;
            adjstate.maxframerate = 6.5999999999999996D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 40000000D;
                adjstate.maxframerate = 8.8000000000000007D;
            }
            break;

        case 10313: 
        case 10314: 
            adjstate.camclock = 30000000D;
            pixwidth = 6576;
            adjstate.maxframerate = 3.5D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 40000000D;
                adjstate.maxframerate = 4.7000000000000002D;
            }
            break;

        case 10315: 
        case 10316: 
            adjstate.camclock = 40000000D;
            pixwidth = 2048;
            adjstate.maxframerate = 26D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 50000000D;
                adjstate.maxframerate = 34D;
            }
            break;

        case 10317: 
        case 10318: 
            adjstate.camclock = 40000000D;
            pixwidth = 2336;
            adjstate.maxframerate = 33D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 50000000D;
                adjstate.maxframerate = 41D;
            }
            break;

        case 10319: 
        case 10320: 
            adjstate.camclock = 40000000D;
            pixwidth = 1024;
            adjstate.maxframerate = 118D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 50000000D;
                adjstate.maxframerate = 148D;
            }
            break;

        case 10299: 
        case 10300: 
            adjstate.camclock = 40000000D;
            pixwidth = 1920;
            adjstate.maxframerate = 32D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 50000000D;
                adjstate.maxframerate = 39D;
            }
            break;

        case 10297: 
        case 10298: 
            adjstate.camclock = 40000000D;
            pixwidth = 1600;
            adjstate.maxframerate = 33D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 50000000D;
                adjstate.maxframerate = 42D;
            }
            break;

        case 10295: 
        case 10296: 
            adjstate.camclock = 40000000D;
            pixwidth = 1360;
            adjstate.maxframerate = 24D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 54000000D;
                adjstate.maxframerate = 31D;
            }
            break;

        case 10301: 
        case 10302: 
            adjstate.camclock = 40000000D;
            pixwidth = 2336;
            adjstate.maxframerate = 16D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 50000000D;
                adjstate.maxframerate = 21D;
            }
            break;

        case 10303: 
        case 10304: 
            adjstate.camclock = 40000000D;
            pixwidth = 3296;
            adjstate.maxframerate = 8.5D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 50000000D;
                adjstate.maxframerate = 10.6D;
            }
            break;

        case 10305: 
        case 10306: 
            adjstate.camclock = 30000000D;
            pixwidth = 4896;
            adjstate.maxframerate = 3.1000000000000001D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 40000000D;
                adjstate.maxframerate = 4.2000000000000002D;
            }
            break;

        case 10307: 
        case 10308: 
            adjstate.camclock = 30000000D;
            pixwidth = 6576;
            adjstate.maxframerate = 1.8D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 40000000D;
                adjstate.maxframerate = 2.3999999999999999D;
            }
            break;

        case 10263: 
        case 10276: 
            adjstate.camclock = 40000000D;
            pixwidth = 640;
            // For these submodels the rate limit follows the vertical binning in binning's low
            // byte; any value other than 2, 3, 4 or 8 uses the unbinned limit.
            switch (bobcatstate.binning & 0xff) {
            case 2:
                adjstate.maxframerate = 210D;
                break;

            case 3:
                adjstate.maxframerate = 301D;
                break;

            case 4:
                adjstate.maxframerate = 390D;
                break;

            case 8:
                adjstate.maxframerate = 676D;
                break;

            default:
                adjstate.maxframerate = 110D;
                break;
            }
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 50000000D;
                adjstate.maxframerate = 137D;
                switch (bobcatstate.binning & 0xff) {
                case 2:
                    adjstate.maxframerate = 263D;
                    break;

                case 3:
                    adjstate.maxframerate = 376D;
                    break;

                case 4:
                    adjstate.maxframerate = 486D;
                    break;

                case 8:
                    adjstate.maxframerate = 846D;
                    break;

                default:
                    adjstate.maxframerate = 137D;
                    break;
                }
            }
            break;

        case 10264: 
        case 10277: 
            adjstate.camclock = 40000000D;
            pixwidth = 640;
            adjstate.maxframerate = 210D;
            switch (bobcatstate.binning & 0xff) {
            case 2:
                adjstate.maxframerate = 1210D;
                break;

            case 3:
                adjstate.maxframerate = 1301D;
                break;

            case 4:
                adjstate.maxframerate = 1390D;
                break;

            case 8:
                adjstate.maxframerate = 1676D;
                break;

            default:
                adjstate.maxframerate = 210D;
                break;
            }
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 50000000D;
                adjstate.maxframerate = 260D;
                switch (bobcatstate.binning & 0xff) {
                case 2:
                    adjstate.maxframerate = 1263D;
                    break;

                case 3:
                    adjstate.maxframerate = 1376D;
                    break;

                case 4:
                    adjstate.maxframerate = 1486D;
                    break;

                case 8:
                    adjstate.maxframerate = 1846D;
                    break;

                default:
                    adjstate.maxframerate = 260D;
                    break;
                }
            }
            // tapMode 1 replaces the unbinned limits above with lower values, while the binned
            // limits keep the values chosen for speed 102.
            if (bobcatstate.tapMode == 1) {
                adjstate.maxframerate = 110D;
                switch (bobcatstate.binning & 0xff) {
                case 2:
                    adjstate.maxframerate = 1263D;
                    break;

                case 3:
                    adjstate.maxframerate = 1376D;
                    break;

                case 4:
                    adjstate.maxframerate = 1486D;
                    break;

                case 8:
                    adjstate.maxframerate = 1846D;
                    break;

                default:
                    adjstate.maxframerate = 110D;
                    break;
                }
                if (bobcatstate.speed == 102) {
                    adjstate.maxframerate = 137D;
                    switch (bobcatstate.binning & 0xff) {
                    case 2:
                        adjstate.maxframerate = 1263D;
                        break;

                    case 3:
                        adjstate.maxframerate = 1376D;
                        break;

                    case 4:
                        adjstate.maxframerate = 1486D;
                        break;

                    case 8:
                        adjstate.maxframerate = 1846D;
                        break;

                    default:
                        adjstate.maxframerate = 137D;
                        break;
                    }
                }
            }
            break;

        case 10291: 
        case 10292: 
            adjstate.camclock = 40000000D;
            pixwidth = 1280;
            adjstate.maxframerate = 26D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 64000000D;
                adjstate.maxframerate = 39D;
            }
            break;

        case 10293: 
        case 10294: 
            adjstate.camclock = 40000000D;
            pixwidth = 1280;
            adjstate.maxframerate = 68D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 50000000D;
                adjstate.maxframerate = 85D;
            }
            break;

        case 10289: 
        case 10290: 
            adjstate.camclock = 40000000D;
            pixwidth = 1024;
            adjstate.maxframerate = 59D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 50000000D;
                adjstate.maxframerate = 74D;
            }
            break;

        case 10326: 
            adjstate.camclock = 40000000D;
            pixwidth = 3388;
            adjstate.maxframerate = 14D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 50000000D;
                adjstate.maxframerate = 17D;
            }
            break;

        case 10327: 
            adjstate.camclock = 40000000D;
            pixwidth = 2748;
            adjstate.maxframerate = 20D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 50000000D;
                adjstate.maxframerate = 25D;
            }
            break;

        case 10330: 
            adjstate.camclock = 40000000D;
            pixwidth = 2748;
            adjstate.maxframerate = 10D;
            if (bobcatstate.speed == 102) {
                adjstate.camclock = 50000000D;
                adjstate.maxframerate = 12.699999999999999D;
            }
            break;

        case 10321: 
            adjstate.camclock = 40000000D;
            adjstate.camclock = 50000000D;
            if (bobcatstate.clMode == 98) {
                adjstate.camclock = 80000000D;
                adjstate.camclock = 100000000D;
            }
            adjstate.maxframerate = 31.399999999999999D;
            break;

        case 10329: 
            adjstate.camclock = 85000000D;
            adjstate.maxframerate = 100D;
            break;

        case 10322: 
        case 10323: 
            adjstate.camclock = 37125000D;
            switch (bobcatstate.bitDepth) {
            case 8:
                adjstate.camclock = 74000000D;
                break;

            case 10:
                adjstate.camclock = 59000000D;
                break;

            case 12:
                adjstate.camclock = 49000000D;
                break;
            }
            adjstate.maxframerate = 42D;
            break;

        case 10328: 
            adjstate.camclock = 37125000D;
            adjstate.maxframerate = 100D;
            break;

        case 10324: 
            adjstate.camclock = 80000000D;
            adjstate.maxframerate = 7D;
            break;

        case 10325: 
            adjstate.camclock = 80000000D;
            adjstate.maxframerate = 3.5D;
            break;
        }
        // This 5000 is the maxframerate that the clamp below, setMuiConstraints and ratecalc see.
        adjstate.maxframerate = 5000D;
        vfmt.vidformat.is.hoffset = 0;
        // On model 14 the horizontal offset is given in clocks: an aoiLeft of 64 with tapMode 2
        // gives 32.
        if (model == 14)
            vfmt.vidformat.is.hoffset = bobcatstate.aoiLeft / bobcatstate.tapMode;
        // Keeps the stored rate no higher than maxframerate.
        adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxframerate);
        vfmt.vidformat.is.framespertrigger = 1;
        // A camera trigMode of 100 captures two frames per trigger in single-shot mode, and PRINC
        // bit 1 is cleared.
        if (bobcatstate.trigMode == 100) {
            vfmt.vidformat.is.framespertrigger = 2;
            adjstate.trigmode = 115;
            vfmt.xcdxxformat.PRINC &= 0xfffffffd;
        }
        // Under Camera Link triggering the grabber times exposure and period. Otherwise those
        // fields are set to a minimal, non-driving state.
        if (bobcatstate.trigInput == IntX.CC(99, 120)) {
            if (bobcatstate.expControl == 112)
                adjstate.exposure = bobcatstate.exposure * 1000D;
            ratecalc(camerastate, vfmt);
        } else {
            if (bobcatstate.expControl == 112)
                adjstate.exposure = bobcatstate.exposure * 1000D;
            // With expControl 119 and no grabber timing, exposure is set to one frame period: 20
            // frames per second gives 50000 µs.
            if (bobcatstate.expControl == 119)
                adjstate.exposure = 1000000D / adjstate.framerate;
            adjstate.trigmode = 115;
            adjstate.triginput = 110;
            vfmt.xcdxxformat.PRINC &= 0xfffffffe;
            vfmt.xcdxxformat.PRINC &= 0xfffffffd;
            // Minimal counts of one tick each are used while the grabber is not timing the camera.
            vfmt.xcdxxformat.exsync = 1;
            vfmt.xcdxxformat.prin = 1;
        }
        // Clears PRINC bit 0x40 each time; minfps reads that bit but does not use it.
        vfmt.xcdxxformat.PRINC &= 0xffffffbf;
        framemode(vfmt);
        if (isColor(submodel))
            vfmt.vidimage.bp.arg[1] = 1 ^ (bobcatstate.mirror != IntX.CC(116, 108) ? 1 : 0);
        super.cameraToFormatAndWidgets(camerastate, vfmt);
    }

    /**
     * Sets the pixel bit depth, the memory layout code in pixmems[0], and the horizontal alignment
     * in xviddim[3] and xdatdim[3]. aoiToWidgetsAndCameraAndFormat later uses xdatdim[3] to align
     * the AOI.
     */
    private void bitdepthToFormat(ImperxBobcatState bobcatstate, Kpxvidstate kpxvidstate) {
        kpxvidstate.vidformat.dat.pixbits[0][0][1] = bobcatstate.bitDepth;
        kpxvidstate.vidformat.dat.pixbits[0][0][0] = bobcatstate.bitDepth;
        if (kpxvidstate.vidformat.dat.pixbits[0][0][0] > 8)
            if (fpgaCL2E1Series(model) && adjstate.bitpack == 1 && bobcatstate.bitDepth == 10) {
                kpxvidstate.vidformat.dat.pixmems[0] = 4101;
                kpxvidstate.vidformat.xviddim[3] = 4;
                kpxvidstate.vidformat.xdatdim[3] = 4;
            } else if (fpgaCL2E1Series(model) && adjstate.bitpack == 1 && bobcatstate.bitDepth == 12) {
                kpxvidstate.vidformat.dat.pixmems[0] = 4099;
                kpxvidstate.vidformat.xviddim[3] = 2;
                kpxvidstate.vidformat.xdatdim[3] = 2;
            } else if (fpgaCL2E1Series(model)) {
                kpxvidstate.vidformat.dat.pixmems[0] = 2;
                kpxvidstate.vidformat.xviddim[3] = 2;
                kpxvidstate.vidformat.xdatdim[3] = 2;
            } else {
                kpxvidstate.vidformat.dat.pixmems[0] = 2050;
                kpxvidstate.vidformat.xviddim[3] = 2;
                kpxvidstate.vidformat.xdatdim[3] = 2;
            }
        else {
            // At 8 bits or fewer, a tapMode of 10 aligns to 2 pixels and every other tap mode
            // aligns to 4.
            kpxvidstate.vidformat.dat.pixmems[0] = 1;
            if (bobcatstate.tapMode == 10) {
                kpxvidstate.vidformat.xviddim[3] = 2;
                kpxvidstate.vidformat.xdatdim[3] = 2;
            } else {
                kpxvidstate.vidformat.xviddim[3] = 4;
                kpxvidstate.vidformat.xdatdim[3] = 4;
            }
        }
    }

    /**
     * Rebuilds the PRINC and EXSYNC trigger bits from scratch out of adjstate, then recomputes the
     * tick counts and field periodicity. obj is the widget that changed, so one choice can adjust
     * the other.
     */
    void widgetsToCameraAndFormat(CameraState camerastate, Kpxvidstate vfmt, Object obj) {
        ImperxBobcatState bobcatstate = (ImperxBobcatState)camerastate;
        bitdepthToFormat(bobcatstate, vfmt);
        // Clearing both registers first means no bit from an earlier trigger choice survives.
        vfmt.xcdxxformat.PRINC = 0;
        vfmt.xcdxxformat.EXSYNC = 0;
        // Choosing an edge input (43 or 45) switches the mode to Continuous, unless Cont.
        // TrigStart (23) is active.
        if (obj == lst_triginput && (adjstate.triginput == 43 || adjstate.triginput == 45) && adjstate.trigmode != 23)
            adjstate.trigmode = 99;
        // Choosing a mode picks its usual input: Continuous gets None (110) and Single Shot gets
        // Snap (98). This happens only when pxlib is non-null.
        if (obj == dox_trigmode && pxlib != null) {
            if (adjstate.trigmode == 99)
                adjstate.triginput = 110;
            if (adjstate.trigmode == 115)
                adjstate.triginput = 98;
        }
        if (adjstate.trigmode == 99)
            vfmt.xcdxxformat.PRINC |= 2;
        vfmt.xcdxxformat.PRINC |= 4;
        if (bobcatstate.trigEdge == 43)
            vfmt.xcdxxformat.PRINC &= 0xfffffffb;
        // PRINC bit 8 is set on every fpgaCL2E1Series model.
        if (fpgaCL2E1Series(model))
            vfmt.xcdxxformat.PRINC |= 8;
        // These PRINC bits are the inverse of the decode table in formatToCameraAndWidgets. For
        // example, Falling Edge sets bits 0, 1 and 4, which decode back to input 45 with mode 99.
        if (adjstate.trigmode != 23) {
            switch (adjstate.triginput) {
            case 43:
                vfmt.xcdxxformat.PRINC |= 2;
                vfmt.xcdxxformat.PRINC |= 1;
                vfmt.xcdxxformat.PRINC &= 0xffffffef;
                break;

            case 45:
                vfmt.xcdxxformat.PRINC |= 2;
                vfmt.xcdxxformat.PRINC |= 1;
                vfmt.xcdxxformat.PRINC |= 0x10;
                break;

            case 98:
                vfmt.xcdxxformat.PRINC &= 0xfffffffe;
                vfmt.xcdxxformat.PRINC &= 0xfffffffd;
                break;

            case 110:
                vfmt.xcdxxformat.PRINC &= 0xfffffffe;
                break;
            }
            vfmt.xcdxxformat.EXSYNC &= 0xffffffbf;
        } else {
            // Cont. TrigStart is marked by EXSYNC bit 0x40 plus PRINC bit 1, with bit 4 for a
            // falling edge.
            vfmt.xcdxxformat.EXSYNC |= 0x40;
            vfmt.xcdxxformat.PRINC |= 2;
            if (adjstate.triginput == 45)
                vfmt.xcdxxformat.PRINC |= 0x10;
        }
        ratecalc(camerastate, vfmt);
        framemode(vfmt);
        super.widgetsToCameraAndFormat(camerastate, vfmt, obj);
    }

    /**
     * Converts adjstate.exposure (µs) and framerate into 16-bit exsync and prin tick counts and a
     * shared prescale. For example, at 40 MHz, 10000 µs and 10 per second give ticks of 390.625
     * and 3515.625, so prescale is 0, exsync 391 and prin 3516.
     */
    private void ratecalc(CameraState camerastate, Kpxvidstate vfmt) {
        ImperxBobcatState bobcatstate = (ImperxBobcatState)camerastate;
        double tick = 1024D / adjstate.camclock;
        // The exposure never goes below 200 µs, whatever adjstate.exposure holds.
        double exposureSec = Math.max(adjstate.exposure / 1000000D, 0.00020000000000000001D);
        double remainder = 1.0D / adjstate.framerate - exposureSec;
        double periodSec;
        // The period is what remains of the frame time after exposure. With camera trigMode 102
        // its floor is 1 µs; otherwise it is one frame at maxframerate, which is 200 µs at 5000.
        if (bobcatstate.trigMode == 102)
            periodSec = Math.max(remainder, 9.9999999999999995E-007D);
        else
            periodSec = Math.max(remainder, 1.0D / adjstate.maxframerate);
        double exsyncTicks = exposureSec / tick;
        double prinTicks = periodSec / tick;
        // Halve the tick counts until both fit in 16 bits, counting the prescale steps
        int prescale;
        // Halves both counts until both fit in 16 bits, at most 7 times. For example, a 2 s
        // exposure is 78125 ticks, which becomes 39062.5 at prescale 1.
        for (prescale = 0; prescale < 7 && ((int)exsyncTicks > 65535 || (int)prinTicks > 65535); prescale++) {
            exsyncTicks /= 2D;
            prinTicks /= 2D;
        }

        // Clamps both counts to 65535, in case seven halvings were not enough.
        prinTicks = Math.min(prinTicks, 65535D);
        exsyncTicks = Math.min(exsyncTicks, 65535D);
        // With an edge trigger (outside mode 23) the period is one tick, so the trigger sets the
        // pace.
        if ((adjstate.triginput == 43 || adjstate.triginput == 45) && adjstate.trigmode != 23)
            prinTicks = 1.0D;
        // Counts are kept at one or more, and prescale replaces PRINC bits 7 to 9.
        exsyncTicks = Math.max(1.0D, exsyncTicks);
        prinTicks = Math.max(1.0D, prinTicks);
        vfmt.xcdxxformat.PRINC &= 0xfffffc7f;
        vfmt.xcdxxformat.PRINC |= prescale << 7;
        vfmt.xcdxxformat.exsync = (short)IntX.round(exsyncTicks);
        vfmt.xcdxxformat.prin = (short)IntX.round(prinTicks);
    }

    /**
     * Returns the lowest frame rate the registers can express: the current exposure plus the
     * longest period, 65535 ticks at prescale 7. With exsync 391, prescale 0 and a 40 MHz clock,
     * that is 1/(0.0100096 + 214.745088) ≈ 0.004656 per second.
     */
    private double minfps(CameraState camerastate, Kpxvidstate vfmt) {
        ImperxBobcatState bobcatstate = (ImperxBobcatState)camerastate;
        double tick = 1024D / adjstate.camclock;
        int exsync = vfmt.xcdxxformat.exsync & 0xffff;
        int prescale = (vfmt.xcdxxformat.PRINC & 0x380) >> 7;
        int exsyncFlag = (vfmt.xcdxxformat.PRINC & 0x40) >> 6;
        return 1.0D / ((double)exsync * tick * Math.pow(2D, prescale) + (Math.pow(2D, 16D) - 1.0D) * tick * Math.pow(2D, 7D));
    }

    /**
     * Sets fieldperiodicity from the trigger setup. Without Camera Link triggering it is 1. An
     * edge trigger in mode 99 or 23 gives 8, and in mode 115 gives 2. Otherwise, PRINC bit 1 alone
     * gives 1 and neither bit gives 4.
     */
    private void framemode(Kpxvidstate vfmt) {
        if (((ImperxBobcatState)camstate).trigInput != IntX.CC(99, 120))
            vfmt.vidformat.is.fieldperiodicity = 1;
        else
        if ((vfmt.xcdxxformat.PRINC & 1) == 1 && (adjstate.trigmode == 99 || adjstate.trigmode == 23))
            vfmt.vidformat.is.fieldperiodicity = 8;
        else
        if ((vfmt.xcdxxformat.PRINC & 1) == 1 && adjstate.trigmode == 115)
            vfmt.vidformat.is.fieldperiodicity = 2;
        else
        if ((vfmt.xcdxxformat.PRINC & 3) == 2)
            vfmt.vidformat.is.fieldperiodicity = 1;
        else
        if ((vfmt.xcdxxformat.PRINC & 3) == 0)
            vfmt.vidformat.is.fieldperiodicity = 4;
        else
            vfmt.vidformat.is.fieldperiodicity = 1;
    }

    /**
     * Returns the control panel's camera name for each listed submodel, or an empty string for any
     * other.
     */
    private String cameraName(int i) {
        switch (i) {
        case 10263: 
            return "B0610M";

        case 10264: 
            return "B0620M";

        case 10265: 
            return "B1410M";

        case 10272: 
            return "B1610M";

        case 10273: 
            return "B1620M";

        case 10274: 
            return "B1920M";

        case 10275: 
            return "B2520M";

        case 10276: 
            return "B0610C";

        case 10277: 
            return "B0620C";

        case 10278: 
            return "B1410C";

        case 10279: 
            return "B1610C";

        case 10280: 
            return "B1620C";

        case 10281: 
            return "B1920C";

        case 10282: 
            return "B2520C";

        case 10283: 
            return "B2020M";

        case 10284: 
            return "B4020M";

        case 10285: 
            return "B4820M";

        case 10286: 
            return "B2020C";

        case 10287: 
            return "B4020C";

        case 10288: 
            return "B4820C";

        case 10289: 
            return "B1020M";

        case 10290: 
            return "B1020C";

        case 10291: 
            return "B1310M";

        case 10292: 
            return "B1310C";

        case 10293: 
            return "B1320M";

        case 10294: 
            return "B1320C";

        case 10295: 
            return "B1411M";

        case 10296: 
            return "B1411C";

        case 10297: 
            return "B1621M";

        case 10298: 
            return "B1621C";

        case 10299: 
            return "B1921M";

        case 10300: 
            return "B1921C";

        case 10301: 
            return "B2320M";

        case 10302: 
            return "B2320C";

        case 10303: 
            return "B3320M";

        case 10304: 
            return "B3320C";

        case 10305: 
            return "B4821M";

        case 10306: 
            return "B4821C";

        case 10307: 
            return "B6620M";

        case 10308: 
            return "B6620C";

        case 10309: 
            return "B3340M";

        case 10310: 
            return "B3340C";

        case 10311: 
            return "B4841M";

        case 10312: 
            return "B4841C";

        case 10313: 
            return "B6640M";

        case 10314: 
            return "B6640C";

        case 10315: 
            return "B2041M";

        case 10316: 
            return "B2041C";

        case 10317: 
            return "B2340M";

        case 10318: 
            return "B2340C";

        case 10319: 
            return "B1040M";

        case 10320: 
            return "B1040C";

        case 10321: 
            return "T2040M";

        case 10322: 
            return "C4120M";

        case 10323: 
            return "C4120C";

        case 10324: 
            return "T8820M";

        case 10325: 
            return "T8810M";

        case 10326: 
            return "B3440M";

        case 10327: 
            return "B2740M";

        case 10328: 
            return "C2420M";

        case 10329: 
            return "C4180M";

        case 10330: 
            return "B2720M";
        }
        return "";
    }

    /**
     * True for the three submodels 10321, 10324 and 10325, which take pixels per clock from
     * tapMode and have their own clock cases.
     */
    private boolean isTiger(int i) {
        switch (i) {
        case 10321: 
        case 10324: 
        case 10325: 
            return true;
        }
        return false;
    }

    /**
     * True for the four submodels 10322, 10323, 10328 and 10329, which are handled like isTiger
     * for tap mode.
     */
    private boolean isCheetah(int i) {
        switch (i) {
        case 10322: 
        case 10323: 
        case 10328: 
        case 10329: 
            return true;
        }
        return false;
    }

    /**
     * True for submodels 10263 to 10265, 10272 to 10320, 10327 and 10330; only these use scanMode
     * to set scale in the format conversions.
     */
    private boolean isBobcat(int i) {
        switch (i) {
        case 10263: 
        case 10264: 
        case 10265: 
        case 10272: 
        case 10273: 
        case 10274: 
        case 10275: 
        case 10276: 
        case 10277: 
        case 10278: 
        case 10279: 
        case 10280: 
        case 10281: 
        case 10282: 
        case 10283: 
        case 10284: 
        case 10285: 
        case 10286: 
        case 10287: 
        case 10288: 
        case 10289: 
        case 10290: 
        case 10291: 
        case 10292: 
        case 10293: 
        case 10294: 
        case 10295: 
        case 10296: 
        case 10297: 
        case 10298: 
        case 10299: 
        case 10300: 
        case 10301: 
        case 10302: 
        case 10303: 
        case 10304: 
        case 10305: 
        case 10306: 
        case 10307: 
        case 10308: 
        case 10309: 
        case 10310: 
        case 10311: 
        case 10312: 
        case 10313: 
        case 10314: 
        case 10315: 
        case 10316: 
        case 10317: 
        case 10318: 
        case 10319: 
        case 10320: 
        case 10327: 
        case 10330: 
            return true;
        }
        return false;
    }

    /**
     * True for the color submodels, which get the white-balance panel, Bayer widgets and the
     * mirror bit.
     */
    private boolean isColor(int i) {
        switch (i) {
        case 10276: 
        case 10277: 
        case 10278: 
        case 10279: 
        case 10280: 
        case 10281: 
        case 10282: 
        case 10286: 
        case 10287: 
        case 10288: 
        case 10290: 
        case 10292: 
        case 10294: 
        case 10296: 
        case 10298: 
        case 10300: 
        case 10302: 
        case 10304: 
        case 10306: 
        case 10308: 
        case 10310: 
        case 10312: 
        case 10314: 
        case 10316: 
        case 10318: 
        case 10320: 
        case 10323: 
            return true;
        }
        return false;
    }

    /**
     * A null aoiwindow restores the full sensor and asks the format for its maximum samples.
     * Otherwise the window is snapped down to multiples of the lcm of the camera's MOD size and
     * the format's alignment. For example, with xmod 8, nwx 13 and width 101 give left 8 and width
     * 96. The width is at least one step.
     */
    protected void aoiToWidgetsAndCameraAndFormat(CameraState camerastate, Kpxvidstate kpxvidstate, Jpxywindow fullwindow, Jpxywindow viewwindow, Jpxywindow aoiwindow) {
        ImperxBobcatState bobcatstate = (ImperxBobcatState)camerastate;
        if (aoiwindow == null) {
            bobcatstate.aoiLeft = 0;
            bobcatstate.aoiTop = 0;
            bobcatstate.aoiWidth = bobcatstate.maxAoiWidth;
            bobcatstate.aoiHeight = bobcatstate.maxAoiHeight;
            kpxvidstate.vidres.x.setmaxdatsamples = 3;
            kpxvidstate.vidres.x.setmaxvidsamples = 3;
            kpxvidstate.vidres.y.setmaxdatsamples = 3;
            kpxvidstate.vidres.y.setmaxvidsamples = 3;
        } else {
            int xmod = IntX.lcm(bobcatstate.MODWIDTH, Math.max(1, kpxvidstate.vidformat.xdatdim[3]));
            int ymod = IntX.lcm(bobcatstate.MODHEIGHT, Math.max(1, kpxvidstate.vidformat.ydatdim[3]));
            bobcatstate.aoiLeft = xmod * (aoiwindow.nwx / xmod);
            bobcatstate.aoiTop = ymod * (aoiwindow.nwy / ymod);
            bobcatstate.aoiWidth = Math.max(xmod, xmod * (aoiwindow.xdim() / xmod));
            bobcatstate.aoiHeight = Math.max(ymod, ymod * (aoiwindow.ydim() / ymod));
        }
        cameraToFormatAndWidgets(bobcatstate, kpxvidstate);
    }

    /**
     * True only when the format's video and data samples equal the full sensor divided by the
     * binning, with 4×4 for scanMode 115. isCaptureAllEnabled returns the opposite.
     */
    protected boolean isCaptureSubEnabled(CameraState camerastate, Kpxvidstate kpxvidstate) {
        ImperxBobcatState bobcatstate = (ImperxBobcatState)camerastate;
        int xbin = bobcatstate.binning >> 8;
        int ybin = bobcatstate.binning & 0xff;
        if (bobcatstate.scanMode == 115) {
            ybin = 4;
            xbin = 4;
        }
        if (kpxvidstate.vidres.x.vidsamples == bobcatstate.maxAoiWidth / xbin && kpxvidstate.vidres.x.datsamples == bobcatstate.maxAoiWidth / xbin && kpxvidstate.vidres.y.vidsamples == bobcatstate.maxAoiHeight / ybin && kpxvidstate.vidres.y.datsamples == bobcatstate.maxAoiHeight / ybin)
            return true;
        else
            return false;
    }

    /**
     * Exactly the complement of isCaptureSubEnabled: enabled whenever the current resolution is
     * not full size.
     */
    protected boolean isCaptureAllEnabled(CameraState camerastate, Kpxvidstate kpxvidstate) {
        ImperxBobcatState bobcatstate = (ImperxBobcatState)camerastate;
        int xbin = bobcatstate.binning >> 8;
        int ybin = bobcatstate.binning & 0xff;
        if (bobcatstate.scanMode == 115) {
            ybin = 4;
            xbin = 4;
        }
        if (kpxvidstate.vidres.x.vidsamples == bobcatstate.maxAoiWidth / xbin && kpxvidstate.vidres.x.datsamples == bobcatstate.maxAoiWidth / xbin && kpxvidstate.vidres.y.vidsamples == bobcatstate.maxAoiHeight / ybin && kpxvidstate.vidres.y.datsamples == bobcatstate.maxAoiHeight / ybin)
            return false;
        else
            return true;
    }

    /**
     * Appends the control panel's upload stream after the existing control bytes, whose length is
     * the sum of the reset, transmit, receive and init counts, and records its length in
     * cntlcntadj. The receive timeout and retries are raised to at least what the upload needs;
     * baud is stored times 10.
     */
    protected void exportCameraToFormat(CameraState camerastate, Kpxvidstate vfmt) {
        if (pan_camctrl == null)
            return;
        try {
            int i = vfmt.camcntl.cntlcntreset + vfmt.camcntl.cntlcntxmteot + vfmt.camcntl.cntlcntrcveot + vfmt.camcntl.cntlcntinit;
            byte upload[] = pan_camctrl.getUploadDataStream(ImperxBobcatControl.STREAMFORMAT_LENGTHDATA);
            byte data[] = new byte[i + upload.length];
            System.arraycopy(vfmt.camcntl.cntldata8, 0, data, 0, i);
            System.arraycopy(upload, 0, data, i, upload.length);
            vfmt.camcntl.cntldata8 = data;
            vfmt.camcntl.cntlcntadj = upload.length;
            vfmt.camcntl.cntlrcvtout = Math.max(vfmt.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());
            vfmt.camcntl.cntlretries = Math.max(vfmt.camcntl.cntlretries, pan_camctrl.getUploadDataRetries() + 1);
            SerialControlParms serialcontrolparms = pan_camctrl.getRS232Parms();
            if (serialcontrolparms != null)
                vfmt.camcntl.cntlparms[0] = serialcontrolparms.baud * 10;
        }
        catch (SerialControlException serialcontrolexception) {
            // When the stream cannot be produced, the error is logged and the format's control
            // data is left unchanged.
            ErrLog.post(this, serialcontrolexception);
        }
    }

    /**
     * Reverses exportCameraToFormat. Only in control mode 4 with a non-empty upload, it takes
     * cntlcntadj bytes from the same offset and hands them to the control panel.
     */
    void downloadFormatToCamera(CameraState camerastate, Kpxcamcntl kpxcamcntl) {
        if (kpxcamcntl.cntlmode != 4 || kpxcamcntl.cntlcntadj == 0) {
            return;
        } else {
            try {
                byte data[] = new byte[kpxcamcntl.cntlcntadj];
                System.arraycopy(kpxcamcntl.cntldata8, kpxcamcntl.cntlcntreset + kpxcamcntl.cntlcntxmteot + kpxcamcntl.cntlcntrcveot + kpxcamcntl.cntlcntinit, data, 0, data.length);
                pan_camctrl.setUploadDataStream(data);
            }
            catch (SerialControlException serialcontrolexception) {
                ErrLog.post(this, serialcontrolexception);
            }
        }
    }

    /**
     * White-balance panel with preset camera color modes. It adds flag 0x1000 to the options given
     * to its superclass.
     */
    class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {

        public WhiteBalance2Panel(CameraControlPanel cameracontrolpanel, Kpxlib kpxlib, VideoImageObj videoimageobj, ImageVorkerVideo imagevorkervideo, PIXCIDXXWhiteBalanceParms pixcidxxwhitebalanceparms, int i) {
            super(cameracontrolpanel, kpxlib, videoimageobj, imagevorkervideo, pixcidxxwhitebalanceparms, i | 0x1000);
        }

        /**
         * Fills wbc for preset index i and returns false once indexToTriplet reports -1, which
         * ends the enumeration. The triplet's low byte chooses bp.arg[0], and high × _ncqmodes() +
         * mid chooses the correction preset.
         */
        protected boolean enumModeParms(int i, PIXCIDXXWhiteBalanceParms.WBC wbc) {
            if (indexToTriplet(i) == -1)
                return false;
            int tripletHigh = indexToTriplet(i) >> 16 & 0xff;
            int tripletMid = indexToTriplet(i) >> 8 & 0xff;
            int tripletLow = indexToTriplet(i) >> 0 & 0xff;
            wbc.vidimage = new Kpxvidimage();
            // The low byte sets the Bayer argument only while option bit 0x200 is clear; values
            // above 4 leave it unset.
            if ((options & 0x200) == 0)
                switch (tripletLow) {
                default:
                    break;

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
                }
            wbc.vidimage.cs.mode = 0;
            // Odd selectors 3, 5 and 7 set cs.mode 1 and fall through into the matching even
            // preset. Any unlisted selector gets an identity matrix with white balance off.
            switch (tripletHigh * _ncqmodes() + tripletMid) {
            default:
                wbc.vidimage.cs.mode = 0;
                wbc.vidimage.cs.order = 1;
                wbc.vidimage.wb.mode = 0;
                wbc.vidimage.wb.gamma[0][0] = 1000;
                wbc.saturation = 100;
                setIdentity(wbc.ccintorgb);
                break;

            case 3:
                wbc.vidimage.cs.mode = 1;
                // fall through

            case 2:
                wbc.vidimage.cs.order = 1;
                wbc.vidimage.wb.mode = 3;
                wbc.vidimage.wb.brightreference[0][0] = 3934;
                wbc.vidimage.wb.brightreference[0][1] = 4131;
                wbc.vidimage.wb.brightreference[0][2] = 3976;
                wbc.vidimage.wb.brighttarget[0][0] = 4070;
                wbc.vidimage.wb.brighttarget[0][1] = 4038;
                wbc.vidimage.wb.brighttarget[0][2] = 4102;
                wbc.vidimage.wb.darkreference[0][0] = 0;
                wbc.vidimage.wb.gamma[0][0] = 1000;
                wbc.ccintorgb[1][1] = 0.731462618933374D;
                wbc.ccintorgb[1][2] = 0.5997994057754005D;
                wbc.ccintorgb[1][3] = -0.34797464719786636D;
                wbc.ccintorgb[1][4] = 0.0D;
                wbc.ccintorgb[2][1] = -0.1689232112920754D;
                wbc.ccintorgb[2][2] = 1.4930214416545218D;
                wbc.ccintorgb[2][3] = -0.3295646578462578D;
                wbc.ccintorgb[2][4] = 0.0D;
                wbc.ccintorgb[3][1] = -0.005590489067568437D;
                wbc.ccintorgb[3][2] = -0.22606669295472595D;
                wbc.ccintorgb[3][3] = 1.303638667239014D;
                wbc.ccintorgb[3][4] = 0.0D;
                wbc.saturation = 100;
                break;

            case 5:
                wbc.vidimage.cs.mode = 1;
                // fall through

            case 4:
                wbc.vidimage.cs.order = 1;
                wbc.vidimage.wb.mode = 3;
                wbc.vidimage.wb.brightreference[0][0] = 3429;
                wbc.vidimage.wb.brightreference[0][1] = 4567;
                wbc.vidimage.wb.brightreference[0][2] = 3295;
                wbc.vidimage.wb.brighttarget[0][0] = 4112;
                wbc.vidimage.wb.brighttarget[0][1] = 4080;
                wbc.vidimage.wb.brighttarget[0][2] = 4016;
                wbc.vidimage.wb.darkreference[0][0] = 0;
                wbc.vidimage.wb.gamma[0][0] = 1000;
                wbc.ccintorgb[1][1] = 0.7447257676586604D;
                wbc.ccintorgb[1][2] = 0.4340397701280717D;
                wbc.ccintorgb[1][3] = -0.17922730847564153D;
                wbc.ccintorgb[1][4] = 0.0D;
                wbc.ccintorgb[2][1] = -0.2400132649480424D;
                wbc.ccintorgb[2][2] = 1.3708530777439665D;
                wbc.ccintorgb[2][3] = -0.13608225160936124D;
                wbc.ccintorgb[2][4] = 0.0D;
                wbc.ccintorgb[3][1] = 0.01152612310591065D;
                wbc.ccintorgb[3][2] = -0.09519628307589849D;
                wbc.ccintorgb[3][3] = 1.1118755328273375D;
                wbc.ccintorgb[3][4] = 0.0D;
                wbc.vidimage.cs.order = 1;
                wbc.vidimage.wb.mode = 3;
                wbc.saturation = 100;
                break;

            case 7:
                wbc.vidimage.cs.mode = 1;
                // fall through

            case 6:
                wbc.vidimage.cs.order = 1;
                wbc.vidimage.wb.mode = 3;
                wbc.vidimage.wb.brightreference[0][0] = 5069;
                wbc.vidimage.wb.brightreference[0][1] = 3891;
                wbc.vidimage.wb.brightreference[0][2] = 2945;
                wbc.vidimage.wb.brighttarget[0][0] = 4110;
                wbc.vidimage.wb.brighttarget[0][1] = 4142;
                wbc.vidimage.wb.brighttarget[0][2] = 4206;
                wbc.vidimage.wb.darkreference[0][0] = 0;
                wbc.vidimage.wb.gamma[0][0] = 1000;
                wbc.ccintorgb[1][1] = 0.6017064381252101D;
                wbc.ccintorgb[1][2] = 1.0087522631872632D;
                wbc.ccintorgb[1][3] = -0.7010481779987001D;
                wbc.ccintorgb[1][4] = 0.0D;
                wbc.ccintorgb[2][1] = -0.16538533178288506D;
                wbc.ccintorgb[2][2] = 1.482446411607218D;
                wbc.ccintorgb[2][3] = -0.31052655044472066D;
                wbc.ccintorgb[2][4] = 0.0D;
                wbc.ccintorgb[3][1] = -0.0046063180279556325D;
                wbc.ccintorgb[3][2] = -0.20201031611747464D;
                wbc.ccintorgb[3][3] = 1.4105682825005468D;
                wbc.ccintorgb[3][4] = 0.0D;
                wbc.saturation = 100;
                break;
            }
            // With white balance on, the correction matrix is also copied into csintorgb.
            if (wbc.vidimage.wb.mode != 0)
                LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
            // Copies the first set's gamma, dark, bright target and bright reference values into
            // both sets, 0 and 1. Gamma and dark level are also spread from channel 0 to all three
            // channels.
            for (int idx = 0; idx < 2; idx++) {
                wbc.vidimage.wb.gamma[idx][0] = wbc.vidimage.wb.gamma[idx][1] = wbc.vidimage.wb.gamma[idx][2] = wbc.vidimage.wb.gamma[0][0];
                wbc.vidimage.wb.darkreference[idx][0] = wbc.vidimage.wb.darkreference[idx][1] = wbc.vidimage.wb.darkreference[idx][2] = wbc.vidimage.wb.darkreference[0][0];
                wbc.vidimage.wb.brighttarget[idx][0] = wbc.vidimage.wb.brighttarget[0][0];
                wbc.vidimage.wb.brighttarget[idx][1] = wbc.vidimage.wb.brighttarget[0][1];
                wbc.vidimage.wb.brighttarget[idx][2] = wbc.vidimage.wb.brighttarget[0][2];
                wbc.vidimage.wb.brightreference[idx][0] = wbc.vidimage.wb.brightreference[0][0];
                wbc.vidimage.wb.brightreference[idx][1] = wbc.vidimage.wb.brightreference[0][1];
                wbc.vidimage.wb.brightreference[idx][2] = wbc.vidimage.wb.brightreference[0][2];
            }

            return true;
        }
    }
}
