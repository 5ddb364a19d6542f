/*
 * Builds the capture Adjust panel for one camera family and keeps its settings in a
 * PIXCIDXXDalsaCAD6State that is cloned from, and saved back to, a per-unit keeper. Widgets write
 * into that state through getMuiInput and are refreshed from it by setMuiInput. setMuiDisable
 * enables each control from the control, mode, trigger input and PRIN choices. setMuiConstraints
 * derives timing limits from the submodel. For model 52, widgetsToCameraAndFormat_D3XE packs the
 * state into PRINC, prin, exsync and CLCCSE format fields, and formatToCameraAndWidgets_D3XE
 * decodes them back, both finishing with framemode_D3XE.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * PIXCIDXXDalsaCAD6Adjust is the GUI's Adjust
 * panel for a DALSA CA-D6.
 */
@SuppressWarnings("serial")
class PIXCIDXXDalsaCAD6Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
    /**
     * Shared store of saved settings, indexed by getUnitID(): the constructor reads it and dispose
     * writes it, so settings outlive one panel per unit.
     */
    final PIXCIDXXDalsaCAD6Parms keeper = PIXCIDXXDalsaCAD6Parms.keeper;

    /**
     * Working settings that every widget edits; the constructor also hands this same object to the
     * superclass as captadjparms.
     */
    PIXCIDXXDalsaCAD6State adjstate = null;
    /**
     * submodel picks the sensor geometry in setMuiConstraints (only 321 and 322 are accepted);
     * model picks the codec, and only 52 packs or decodes format fields.
     */
    int submodel, model;

    MuiDoxInput dox_trigmode, dox_control;
    MuiNumInput ni_framerate, ni_exposure, ni_trigerate;
    MuiListInput lst_triginput, lst_trigprin;
    MuiFlip flp_framerate;
    MuiCard card, card0;
    MuiBoxN box_exp;

    /**
     * Creates a <b>PIXCIDXXDalsaCAD6Adjust</b>.
     */
    public PIXCIDXXDalsaCAD6Adjust(
            MuiFrame frame, Kpxlib kpxlib, VideoImageObj videoimageobj,
            ImageVorkerVideo video, int howGotCreated, int model, int submodel,
            String camtitle) {
        // The superclass is built first, so box_bufs, box_live, pan_saved and camstate exist
        // before they are used below.
        super(frame, kpxlib, videoimageobj, video, true, howGotCreated);

        this.submodel = submodel;
        this.model = model;

        // A fresh state is used when bit 0 of howGotCreated is set or nothing is saved for this
        // unit. Otherwise the saved state is cloned, so edits here do not alter the keeper's copy
        // until dispose.
        if (((howGotCreated & 1) != 0)
                || (keeper.adjstate[getUnitID()] == null)) {
            adjstate = new PIXCIDXXDalsaCAD6State();
        } else {
            adjstate = (PIXCIDXXDalsaCAD6State)
                keeper.adjstate[getUnitID()].clone();
        }
        // The superclass must see the same object that the widgets write, or its snapshots would
        // miss these settings.
        captadjparms = adjstate;

        // set up GUI
        MoiFrases fr = new MoiFrases(this.getClass());

        // The values passed to addItem are the codes stored in adjstate.mode. 115 is Single Shot
        // and 99 is Continuous, and the rest of the class tests these numbers.
        dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.mode), -1, true, 131072);
        dox_trigmode.addItem(fr, "Single Shot", 115, true);
        dox_trigmode.addItem(fr, "Continuous", 99, true);
        dox_trigmode.fixVar();
        dox_trigmode.setTip(fr, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

        // Control codes: 102 is Free Run and 99 is Controlled. Every check for "controlled" below
        // compares against 102.
        dox_control = new MuiDoxInput(this, new RefIntVar(adjstate.control), -1, true, 0);
        dox_control.addItem(fr, "Free Run", 102, true);
        dox_control.addItem(fr, "Controlled", 99, true);
        dox_control.fixVar();

        // Trigger input codes: 110 is None, 43 is Rising Edge and 45 is Falling Edge. PRINC bits 0
        // and 4 encode the same three choices.
        lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), fr,
                                         "Trigger Input", MuiStyle.intWidth, true,
                                         32);
        lst_triginput.addItem(fr, "None", 110);
        lst_triginput.addItem(fr, "Rising Edge", 43);
        lst_triginput.addItem(fr, "Falling Edge", 45);
        lst_triginput.fixVar();
        lst_triginput.setTip(fr, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

        // PRIN codes: 101 is disabled and 112 is enabled. PRINC bit 3 (value 8) carries this
        // choice.
        lst_trigprin = new MuiListInput(this, new RefIntVar(adjstate.trigprin), fr,
                                        "Trigger Mode", MuiStyle.intWidth, true,
                                        32);
        lst_trigprin.addItem(fr, "PRIN Disabled", 101);
        lst_trigprin.addItem(fr, "PRIN Enabled", 112);
        lst_trigprin.fixVar();
        lst_trigprin.setTip(fr, "PRIN Disabled mode forces the camera to expose the sensor continuously. PRIN Enabled mode enables exposure control of the sensor.");

        // The upper limit of 40 here is only a starting value; setMuiConstraints replaces it with
        // 955 or 262 according to the submodel.
        ni_framerate = new MuiNumInput(this, fr, "Controlled Frame Rate", null,
                                       new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(
                    0.01, 40), new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
                            786438, 262144, 262144), new MoiIncDecDbl(
                        1.0, 1.0, 5, 4), MuiStyle.intWidth, -1069481952);
        ni_framerate.setTip(fr, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

        // Bound to adjstate.framerate, like ni_framerate. The two widgets share one value and only
        // the flip below chooses which one is shown.
        ni_trigerate = new MuiNumInput(this, fr, "Min. Retrigger Period", null,
                                       new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(
                                               0.01, 40), new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
                                                       786528, 32, 262144), new MoiIncDecDbl(
                                                                       1.0, 1.0, 5, 4), MuiStyle.intWidth, -1069481952);
        ni_trigerate.setTip(fr, "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

        // Starting upper limit: 2^16 * 4 * 2^7 = 33554432, divided by 25000, gives about 1342.
        // setMuiConstraints later replaces both limits.
        ni_exposure = new MuiNumInput(this, fr, "Controlled Exposure", null,
                                      new RefDblVar(adjstate.exposure), new MoiConstraintDblTime(
                    0.00016, Math.pow(2, 16) * 4 * Math.pow(2, 7)
                    / 25000), new MoiStrDblTime(102, 3, MuiStyle.intWidth,
                            15, 2, 2), new MoiIncDecDbl(0.1),
                MuiStyle.intWidth, -1069481952);
        ni_exposure.setTip(fr, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

        // The flip shows one rate widget at a time. Key 102 shows the frame rate and key 116 shows
        // the retrigger period, and setMuiDisable chooses between them.
        flp_framerate = new MuiFlip();
        flp_framerate.addFlip(102, ni_framerate);
        flp_framerate.addFlip(116, ni_trigerate);

        // set up current value in GUI, then GUI enable and disable based on current value
        getMuiInput(null);
        setMuiDisable(camstate);

        // set up GUI
        box_exp = new MuiBoxN(fr, "Exposure & Rate", new GridBagLayout(),
                              3407872);

        // Rows are added top to bottom in this order: rate, exposure, PRIN, trigger input, mode,
        // control.
        AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_trigprin);
        AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
        AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode,
                        MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, dox_control,
                        MuiStyle.getScaledVerticalInsets());

        // Inner tabs split capture buffers from the exposure box. The outer card below pairs this
        // capture view with saved presets.
        card0 = new MuiCard(393216);
        card0.addCard(fr, "Buf", "Capt Buf", box_bufs);
        card0.addCard(fr, "Exp", "Capt Exp", box_exp);

        card = new MuiCard(1310720);
        card.addCard(fr, "Capt", new MuiBox1(fr, "Capture",
                                             new MuiBorderPanel(null, null, card0, null,
                                                                box_live)));
        card.addCard(fr, "Preset", pan_saved);

        this.swingSetLayout(new BorderLayout());
        // The title is the board name when there is no video image object; otherwise it is the
        // configured model name for that object's unit.
        this.swingAdd(BorderLayout.WEST, (new MuiBox1((videoimageobj == null)
                                         ? kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(videoimageobj.getUnitID()), true),
                                         card)));
        this.pack();
        this.setDefaultLocation();
        this.setVisible(true);

        // Hooks are set only after the panel is fully built and visible.
        super.setHooks();
    }

    /**
     * Destroys this <b>PIXCIDXXDalsaCAD6Adjust</b>.
     */
    @Override
    public void dispose() {
        // A clone is stored, so later edits to adjstate by a closing panel cannot change what the
        // next panel for this unit restores.
        keeper.adjstate[getUnitID()] = (PIXCIDXXDalsaCAD6State) adjstate.clone();
        super.dispose();
    }

    public static int getAdjustPanelType() {
        return TYPECAMERACUSTOM;
    }

    @Override
    protected void snapExsyncParameters(RefString ret, Object[] args) {
        // Exposure parameters for a snapshot are gathered from the widgets inside box_exp.
        snapParameters(ret, args, box_exp);
    }

    @Override
    void getMuiInput(Object src) {
        // Every discrete choice and the exposure are read on each call, whichever widget fired.
        adjstate.mode = dox_trigmode.getTheVar().get();
        adjstate.control = dox_control.getTheVar().get();
        adjstate.trigprin = lst_trigprin.getTheVar().get();
        adjstate.triginput = lst_triginput.getTheVar().get();
        adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();

        // Both rate widgets write adjstate.framerate. With src null both run and ni_trigerate wins
        // because it runs last; otherwise only the widget that fired is read, so the hidden widget
        // cannot overwrite the edit.
        if ((src == null) || (src == ni_framerate)) {
            adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
        }
        if ((src == null) || (src == ni_trigerate)) {
            adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
        }

        super.getMuiInput(src);
    }

    @Override
    void setMuiInput() {
        dox_trigmode.updateVar(adjstate.mode);
        dox_control.updateVar(adjstate.control);

        // Both rate widgets get the same value, so swapping the flip never shows a stale rate.
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);

        ni_exposure.updateVar(adjstate.exposure);
        lst_trigprin.updateVar(adjstate.trigprin);
        lst_triginput.updateVar(adjstate.triginput);

        super.setMuiInput();
    }

    @Override
    void setMuiDisable(CameraState kpxcamstate, Kpxvidstate kpxvidstate) {
        // Single Shot and Continuous matter only when the panel is Controlled and no external
        // trigger is chosen.
        dox_trigmode.setActive((adjstate.control != 102)
                               && (adjstate.triginput == 110), 0);

        // With PRIN disabled the rate cannot be set, because the encoder then makes the frame
        // period equal the exposure.
        if (adjstate.trigprin == 101) {
            ni_framerate.setActive(false, 3);
        } else {
            // Otherwise the rate is editable only when Controlled, Continuous and untriggered.
            // Example: control 99, mode 115 and trigger 110 leave it inactive.
            ni_framerate.setActive((adjstate.control != 102)
                                   && (adjstate.mode == 99)
                                   && (adjstate.triginput == 110), 0);
        }

        // Exposure is editable when Controlled and either Continuous or PRIN enabled. Example:
        // Single Shot with PRIN 112 still enables it.
        ni_exposure.setActive((adjstate.control != 102)
                              && ((adjstate.mode == 99)
                                  || (adjstate.trigprin == 112)), 0);

        lst_trigprin.setActive((adjstate.control != 102)
                               && (adjstate.triginput == 110), 0);
        lst_triginput.setActive((adjstate.control != 102), 0);

        // Rising (43) and falling (45) edges enable the retrigger period and flip it into view.
        // Any other trigger input shows the frame-rate widget.
        ni_trigerate.setActive((adjstate.triginput == 43)
                               || (adjstate.triginput == 45), 0);
        flp_framerate.setFlip(((adjstate.triginput == 43)
                               || (adjstate.triginput == 45))
                              ? 116 : 102);

        super.setMuiDisable(kpxcamstate, kpxvidstate);
    }

    @Override
    void setMuiConstraints(CameraState kpxcamstate, Kpxvidstate kpxvidstate) {
        double maxframerate;

        // Submodel sets the line and frame geometry, the transfer time and the top frame rate. Any
        // submodel other than 321 or 322 throws IllegalArgumentException.
        switch (submodel) {
            case 321:
                adjstate.pixperline = 260;
                adjstate.totalpixperline = 376;
                adjstate.cbfe = 188;
                adjstate.linesperframe = 250;
                adjstate.transfertime = 1564.0 / adjstate.camclock;
                maxframerate = 955.0;
                break;

            case 322:
                adjstate.pixperline = 532;
                adjstate.totalpixperline = 720;
                adjstate.cbfe = 340;
                adjstate.linesperframe = 512;
                adjstate.transfertime = 7160.0 / adjstate.camclock;
                maxframerate = 262.0;
                break;

            default:
                throw (new IllegalArgumentException());
        }

        // Frame-valid time is lines times a quarter of the total pixels per line, divided by
        // camclock. Example for 321: 250 * (376 / 4) = 23500, over camclock.
        adjstate.framevalid = (adjstate.linesperframe
                               * (adjstate.totalpixperline / 4)) / adjstate.camclock;
        // The shortest frame adds transfer time, frame-valid time and cbfe over camclock. For 321
        // this is (1564 + 23500 + 188) / camclock when the divisions are in floating point.
        adjstate.minframetime = adjstate.transfertime + adjstate.framevalid
                                + (adjstate.cbfe / adjstate.camclock);

        double minexposure = 0.0;
        double maxexposure = 0.0;

        // With PRIN enabled the minimum exposure is one count of 1024 / camclock. Without PRIN the
        // minimum is the whole minimum frame time, scaled by 1000.
        if (adjstate.trigprin == 112) {
            minexposure = (1024D) / adjstate.camclock;
            // The maximum is 33554432 * 1000 / camclock plus the frame-valid time times 1000, and
            // it is the same in both branches.
            maxexposure = ((Math.pow(2, 16) * 4.0 * Math.pow(2, 7)) * 1000
                           / adjstate.camclock) + (adjstate.framevalid * 1000);
        } else {
            minexposure = adjstate.minframetime * 1000;
            maxexposure = ((Math.pow(2, 16) * 4.0 * Math.pow(2, 7)) * 1000
                           / adjstate.camclock) + (adjstate.framevalid * 1000);
        }

        // The widgets get the new limits before the stored values are clamped, so widget and state
        // agree.
        ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minexposure,
                                         maxexposure));
        ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.01,
                                          maxframerate));
        ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.01,
                                          maxframerate));

        // Clamping keeps stored values legal after a submodel or PRIN change. Example: a framerate
        // of 1000 on submodel 322 becomes 262.
        adjstate.exposure = Math.min(maxexposure, Math.max(minexposure,
                                                           adjstate.exposure));
        adjstate.framerate = Math.min(maxframerate, Math.max(0.01,
                                      adjstate.framerate));

        super.setMuiConstraints(kpxcamstate, kpxvidstate);
    }

    @Override
    void formatToCameraAndWidgets(CameraState kpxcamstate, Kpxvidstate kpxvidstate) {
        // Only model 52 decodes format fields. For any other model the state is left as is and the
        // superclass is not called.
        if (model == 52) {
            formatToCameraAndWidgets_D3XE(kpxcamstate, kpxvidstate);
        }
    }

    void formatToCameraAndWidgets_D3XE(CameraState kpxcamstate, Kpxvidstate kpxvidstate) {
        // PRINC bit 1 (value 2) set means Continuous; clear means Single Shot.
        if ((kpxvidstate.xcdxxformat.PRINC & 2) == 0) {
            adjstate.mode = 115;
        } else {
            adjstate.mode = 99;
        }

        // CLCCSE bit 0x2000 clear together with field periodicity 1 is read as Free Run. The
        // encoder sets 0x2000 only on the Controlled path, and framemode_D3XE gives periodicity 1
        // when Controlled is off.
        if (((kpxvidstate.xcdxxformat.CLCCSE & 8192) == 0)
                && (kpxvidstate.vidformat.is.fieldperiodicity == 1)) {
            adjstate.control = 102;
            adjstate.mode = 115;
        } else {
            adjstate.control = 99;
        }

        // Exposure and rate are decoded only outside Free Run.
        if (adjstate.control != 102) {
            // One exsync or prin count lasts 1024 / camclock. The 3-bit scale in PRINC bits 7 to 9
            // multiplies both counts by 2^scale.
            double clkperiod = 1024D / adjstate.camclock;

            double exsync = (kpxvidstate.xcdxxformat.exsync & 0xFFFF);
            double prin = (kpxvidstate.xcdxxformat.prin & 0xFFFF);
            int scale = (kpxvidstate.xcdxxformat.PRINC & 896) >> 7;
            // Example: exsync 100, prin 300 and scale 1 give an exposure of 200 count periods and
            // a rate of 1 / (800 count periods).
            double exposure = exsync * clkperiod * Math.pow(2, scale);
            double prinperiod = prin * clkperiod * Math.pow(2, scale);
            // The state holds exposure at 1000 times the decoded time, which is the same factor
            // the encoder divides out.
            adjstate.exposure = exposure * 1000;
            adjstate.framerate = 1 / (exposure + prinperiod);

            if (adjstate.trigprin == 112) {
                adjstate.exposure = exposure * 1000;
                adjstate.framerate = 1 / (exposure + prinperiod);
            }
        }

        // Bits 0 and 4 pick the trigger: bit 0 clear means None whatever bit 4 is, 1 means Rising
        // and 17 means Falling. This mirrors the bits set in widgetsToCameraAndFormat_D3XE.
        switch (kpxvidstate.xcdxxformat.PRINC & 17) {
            case 0:

                // FALL through
            case 16:
                adjstate.triginput = 110;

                break;

            case 1:
                adjstate.triginput = 43;

                break;

            case 17:
                adjstate.triginput = 45;

                break;
        }

        switch (kpxvidstate.xcdxxformat.PRINC & 8) {
            case 0:
                adjstate.trigprin = 101;

                break;

            case 8:
                adjstate.trigprin = 112;

                break;
        }

        // Periodicity is recomputed from PRINC so the format stays consistent with the decoded
        // mode.
        framemode_D3XE(kpxvidstate);
        super.formatToCameraAndWidgets(kpxcamstate, kpxvidstate);
    }

    @Override
    void cameraToFormatAndWidgets(CameraState kpxcamstate,
                                  Kpxvidstate kpxvidstate) {
        super.cameraToFormatAndWidgets(kpxcamstate, kpxvidstate);
    }

    @Override
    void widgetsToCameraAndFormat(CameraState kpxcamstate,
                                  Kpxvidstate kpxvidstate, Object src) {
        // Only model 52 writes format fields. Other models leave the format untouched and skip the
        // superclass.
        if (model == 52) {
            widgetsToCameraAndFormat_D3XE(kpxcamstate, kpxvidstate, src);
        }
    }

    void widgetsToCameraAndFormat_D3XE(CameraState kpxcamstate,
                                       Kpxvidstate kpxvidstate, Object src) {
        // These four fields are zeroed first because every later write is an OR into them.
        kpxvidstate.xcdxxformat.PRINC = 0;
        kpxvidstate.xcdxxformat.prin = 0;
        kpxvidstate.xcdxxformat.EXSYNC = 0;
        kpxvidstate.xcdxxformat.exsync = 0;

        // Device info may be null, and then the PRIN override below is skipped.
        Kxcdevinfo xcinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());

        // PRIN is forced off on these device models below revision 8
        if ((xcinfo != null)
                && ((xcinfo.s.model == 5)
                    || (xcinfo.s.model == 8)
                    || (xcinfo.s.model == 6))
                && (xcinfo.revlevel < 8)) {
            adjstate.trigprin = 101;
        }

        if (adjstate.triginput != 110) {
            adjstate.trigprin = 112;        // force to use PRIN
            adjstate.mode = 99;             // force continuous mode
        }

        // Set early, and set or cleared again by the switch near the end after the Free Run path
        // may have changed the trigger.
        if (adjstate.trigprin == 112) {
            kpxvidstate.xcdxxformat.PRINC |= 8;
        }

        // This baseline CLCCSE (0x0110) is kept for Free Run. The Controlled path rebuilds it to
        // 0x2120, whose 0x2000 bit the decoder tests.
        kpxvidstate.xcdxxformat.CLCCSEhi = 0x0010;
        kpxvidstate.xcdxxformat.CLCCSE = 0x0000;
        kpxvidstate.xcdxxformat.CLCCSE |= 0x0100;
        kpxvidstate.xcdxxformat.CLCCSE |= 0x0010;

        // Free Run forces Single Shot, no trigger and the fastest allowed rate, so the values
        // shown stay consistent even though no exposure counts are written.
        if (adjstate.control == 102) {
            // Free Run
            adjstate.mode = 115;
            adjstate.triginput = 110;
            adjstate.framerate =
                ((MoiConstraintDbl) ni_framerate.getConstraints()).getMaxValue();
        } else {
            // Controlled

            kpxvidstate.xcdxxformat.CLCCSE = 0x0000;
            kpxvidstate.xcdxxformat.CLCCSE |= 0x0100;
            kpxvidstate.xcdxxformat.CLCCSE |= 0x0020;

            kpxvidstate.xcdxxformat.CLCCSE |= 0x2000;

            // Continuous sets PRINC bit 1, which the decoder reads back as Continuous. Single Shot
            // sets bit 2 instead, which framemode_D3XE turns into periodicity 4.
            if (adjstate.mode == 99) {
                kpxvidstate.xcdxxformat.PRINC |= 2;
            } else {
                kpxvidstate.xcdxxformat.PRINC |= 4;
            }

            // When the exposure was just edited, the rate is reset to its maximum, so the frame
            // period shrinks to fit the new exposure. Example: maximum 955 and exposure 10 give
            // 0.01 seconds against 1/955, so prin is 0 and the rate becomes 100.
            if (src == ni_exposure) {
                adjstate.framerate =
                    ((MoiConstraintDbl) ni_framerate.getConstraints()).getMaxValue();
            }

            double clkperiod = 1024D / adjstate.camclock;
            double exposure = adjstate.exposure / 1000;
            double extratime = 1 / adjstate.framerate;
            // prin is the time left in the frame after exposure, floored at 0, so a rate too high
            // for the exposure stretches the frame instead of going negative.
            double prin = Math.max(0, extratime - exposure); // prin is computed as time beyond exposure
            double frameperiod = prin + exposure;

            // With PRIN disabled, CLCCSE bits 4 to 7 are cleared and 0x10 is set, and the frame
            // period becomes the exposure alone.
            if (adjstate.trigprin == 101) {
                // PRIN disabled
                kpxvidstate.xcdxxformat.CLCCSE &= 0xFF0F;
                kpxvidstate.xcdxxformat.CLCCSE |= 0x0010;

                prin = 0;
                frameperiod = exposure;
            }

            double exsync = exposure / clkperiod;

            // The stored rate is rewritten from the period actually used, so the widgets show what
            // the camera will get.
            adjstate.framerate = 1 / frameperiod;
            prin /= clkperiod;

            // Both counts are floored at 1 before scaling, so a zero exposure or zero prin still
            // gives a nonzero count.
            double exsync_scaled = Math.max(1, exsync);
            double prin_scaled = Math.max(1, prin);
            int scale = 0;

            // halve both counts until each fits in 16 bits, at most 8 times
            while (scale <= 7) {
                // Both counts are halved together because they share one scale. Example: exsync
                // 200000 and prin 50000 become 50000 and 12500 at scale 2, and 50000 * 2^2 decodes
                // back to 200000.
                if ((((int) exsync_scaled) <= 0xFFFF)
                        && (((int) prin_scaled) <= 0xFFFF)) {
                    break;
                }

                exsync_scaled /= 2;
                prin_scaled /= 2;
                scale++;
            }

            // Clamping covers the case where the loop stopped on its scale limit with a count
            // still above 16 bits.
            prin_scaled = Math.min(prin_scaled, 0xFFFF);
            exsync_scaled = Math.min(exsync_scaled, 0xFFFF);

            // For edge triggers the prin count is 1, and with PRIN disabled the exsync count is
            // also 1.
            if (adjstate.triginput != 110) {
                prin_scaled = 1;

                if (adjstate.trigprin == 101) {
                    exsync_scaled = 1;
                }
            }

            prin_scaled = Math.max(1, prin_scaled);
            // The exsync count is written one higher than computed; the decoder reads the raw
            // count without removing that extra one.
            exsync_scaled = Math.max(1, exsync_scaled) + 1;

            kpxvidstate.xcdxxformat.exsync |= (int) exsync_scaled;
            kpxvidstate.xcdxxformat.PRINC |= scale << 7;
            kpxvidstate.xcdxxformat.prin |= (int) prin_scaled;
        }

        // The rate is kept as a fraction in hundredths. Example: 25.5 becomes 2550 / 100.
        kpxvidstate.vidformat.is.framerate[0] = (int) (100 * adjstate.framerate);
        kpxvidstate.vidformat.is.framerate[1] = 100;

        // The timeout is 2 * ceil(1000 / rate numerator) * 100. Example: 2550 gives ceil(0.39) =
        // 1, so the timeout is 200.
        kpxvidstate.vidformat.nosynctimeout = 2
                                                 * (int) Math.ceil(1000.0
                                                                    / kpxvidstate.vidformat.is.framerate[0]) * 100;

        // Trigger bits: bit 0 enables an external trigger and bit 4 selects the falling edge,
        // matching the decoder's PRINC & 17 cases.
        switch (adjstate.triginput) {
            case 43:
                kpxvidstate.xcdxxformat.PRINC |= 0x0001;
                kpxvidstate.xcdxxformat.PRINC &= ~0x0010;

                break;

            case 45:
                kpxvidstate.xcdxxformat.PRINC |= 0x0001;
                kpxvidstate.xcdxxformat.PRINC |= 0x0010;

                break;

            case 110:
                kpxvidstate.xcdxxformat.PRINC &= ~0x0001;

                break;
        }

        switch (adjstate.trigprin) {
            case 101:
                kpxvidstate.xcdxxformat.PRINC &= ~8;

                break;

            case 112:
                kpxvidstate.xcdxxformat.PRINC |= 8;

                break;
        }

        // Periodicity is derived after all PRINC bits are final.
        framemode_D3XE(kpxvidstate);
        super.widgetsToCameraAndFormat(kpxcamstate, kpxvidstate, src);
    }

    private void framemode_D3XE(Kpxvidstate kpxvidstate) {
        // Periodicity becomes 4 only when bit 2 is set and bit 1 is clear, which is Controlled
        // Single Shot. Every other case yields 1, including Free Run.
        if ((kpxvidstate.xcdxxformat.PRINC & 2) != 0) {
            kpxvidstate.vidformat.is.fieldperiodicity = 1;  // for continuous
        } else if ((kpxvidstate.xcdxxformat.PRINC & 4) != 0) {
            kpxvidstate.vidformat.is.fieldperiodicity = 4;
        }

        if ((kpxvidstate.xcdxxformat.PRINC & 4) == 0) {
            kpxvidstate.vidformat.is.fieldperiodicity = 1;
        }
    }

    @Override
    public void muiAction(Object source, Object event, Object obj) {
        // Only input widgets carry values, so any other source goes straight to the superclass
        // handler.
        if (source instanceof MuiInput) {
            getMuiInput(source);
        }

        super.muiAction1(source, event);
    }

    /**
     * Packs the same settings into two initialargs words instead of format fields. Word 0 holds
     * control bits, scale in bits 7 to 9 and the prin count in the high 16 bits; word 1 holds the
     * exsync count in its high 16 bits.
     */
    void widgetsToCameraAndFormat_OLD(CameraState kpxcamstate,
                                      Jxcformat jxcformat, Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode,
                                      Jpxvidparm jpxvidparm, Object src) {
        jpxcamcard.initialargs[0] = 0;
        jpxcamcard.initialargs[1] = 0;
        jpxcamcard.initialargs[0] |= 0x0400;
        jpxcamcard.initialargs[1] |= 0x0008;

        // Device info may be null, and then the PRIN override is skipped.
        Kxcdevinfo xcinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());

        // PRIN is forced off on these device models below revision 8
        if ((xcinfo != null)
                && ((xcinfo.s.model == 5)
                    || (xcinfo.s.model == 8)
                    || (xcinfo.s.model == 6))
                && (xcinfo.revlevel < 8)) {
            adjstate.trigprin = 101;
        }

        if (adjstate.triginput != 110) {
            adjstate.trigprin = 112;        // force to use PRIN
            adjstate.mode = 99;             // force continuous mode
        }

        if (adjstate.trigprin == 112) {
            jpxcamcard.initialargs[0] |= 0x0008;  // need PRIN bit=1
        }

        if (adjstate.control == 102) {
            // Free Run
            adjstate.mode = 115;
            adjstate.triginput = 110;
            adjstate.framerate =
                ((MoiConstraintDbl) ni_framerate.getConstraints()).getMaxValue();
        } else {
            // Controlled
            jpxcamcard.initialargs[0] |= 0x0004;

            if (adjstate.mode == 99) {
                jpxcamcard.initialargs[0] |= 0x0002;
            }

            if (src == ni_exposure) {
                adjstate.framerate =
                    ((MoiConstraintDbl) ni_framerate.getConstraints()).getMaxValue();
            }

            int scale = 0;
            double clkperiod = 1024D / adjstate.camclock;
            double exposure = adjstate.exposure / 1000;
            // Here the frame also includes the transfer time. prin is floored at the frame-valid
            // time and the whole period at the minimum frame time.
            double prin = 1 / adjstate.framerate - adjstate.transfertime
                          - exposure;

            prin = Math.max(adjstate.framevalid, prin);
            double frameperiod = prin + adjstate.transfertime + exposure;
            frameperiod = Math.max(adjstate.minframetime, frameperiod);

            // With PRIN disabled the exposure is raised to at least the minimum frame time, which
            // becomes the period. The exsync count covers that time minus the frame-valid part.
            if (adjstate.trigprin == 101) {
                prin = 0;
                exposure = Math.max(adjstate.minframetime, exposure);
                frameperiod = exposure;
                exposure = exposure - adjstate.framevalid;
            }

            double exsync = exposure / clkperiod;

            adjstate.framerate = 1 / frameperiod;
            prin = prin / clkperiod;

            double exsync_scaled = Math.max(1, exsync);
            double prin_scaled = Math.max(1, prin);

            while (scale <= 7) {
                if ((((int) exsync_scaled) <= 0xFFFF)
                        && (((int) prin_scaled) <= 0xFFFF)) {
                    break;
                }

                exsync_scaled /= 2;
                prin_scaled /= 2;
                scale++;
            }

            // If halving ran past scale 7, the scale is pinned at 7 and both counts are clamped to
            // 16 bits.
            if (scale >= 8) {  // oops too big
                scale = 7;
                exsync_scaled = Math.min(exsync_scaled, 0xFFFF);
                prin_scaled = Math.min(prin_scaled, 0xFFFF);
            }

            if (adjstate.triginput != 110) {
                prin_scaled = 1;

                if (adjstate.trigprin == 101) {
                    exsync_scaled = 1;
                }
            }

            prin_scaled = Math.max(1, prin_scaled);
            exsync_scaled = Math.max(1, exsync_scaled);
            jpxcamcard.initialargs[1] |= ((int) exsync_scaled) << 16;
            jpxcamcard.initialargs[0] |= scale << 7;
            jpxcamcard.initialargs[0] |= ((int) prin_scaled) << 16;
        }

        // Unlike the format path, this timeout is 2 * ceil(1000 / vbfields) with no further factor
        // of 100.
        jxcformat.pxform.vbfields = (int) (100 * adjstate.framerate);
        jxcformat.pxform.vbsecs = 100;
        jxcformat.timeout = 2
                            * (int) Math.ceil(1000.0 / jxcformat.pxform.vbfields);

        switch (adjstate.triginput) {
            case 43:
                jpxcamcard.initialargs[0] |= 0x0001;
                jpxcamcard.initialargs[0] &= ~0x0010;

                break;

            case 45:
                jpxcamcard.initialargs[0] |= 0x0001;
                jpxcamcard.initialargs[0] |= 0x0010;

                break;

            case 110:
                jpxcamcard.initialargs[0] &= ~0x0001;

                break;
        }

        switch (adjstate.trigprin) {
            case 101:
                jpxcamcard.initialargs[0] &= ~0x0008;  // need no PRIN

                break;

            case 112:
                jpxcamcard.initialargs[0] |= 0x0008;  // need PRIN enable

                break;
        }

        // NOTE: this does not update resolution
        framemode_OLD(kpxcamstate, jxcformat, jpxcamcard);
    }

    /**
     * periodic is 2 for an external trigger in Controlled Single Shot, 1 for Controlled
     * Continuous, and 4 otherwise, but it drops back to 1 whenever Controlled (0x0004) is off.
     */
    private void framemode_OLD(CameraState kpxcamstate, Jxcformat jxcformat,
                               Jpxcamcard jpxcamcard) {
        if (((jpxcamcard.initialargs[0] & 0x0001) != 0)
                && ((jpxcamcard.initialargs[0] & 0x0002) == 0)
                && ((jpxcamcard.initialargs[0] & 0x0004) != 0)) {
            jxcformat.pxform.periodic = 2;
        } else if (((jpxcamcard.initialargs[0] & 0x0002) != 0)
                   && ((jpxcamcard.initialargs[0] & 0x0004) != 0)) {
            jxcformat.pxform.periodic = 1;
        } else {
            jxcformat.pxform.periodic = 4;
        }

        if ((jpxcamcard.initialargs[0] & 0x0004) == 0) {
            jxcformat.pxform.periodic = 1;
        }
    }
}
