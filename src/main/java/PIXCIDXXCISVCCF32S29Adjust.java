/*
 * Builds a capture adjustment panel for one camera unit. A camera control panel sits in the
 * centre, and tabbed capture, preset and color panes sit on the left; their widgets edit adjstate
 * (grabber-side trigger, rate, exposure and packing settings) and camstate (the camera's own
 * settings). Between panel instances the settings live in the keeper's per-unit arrays: the
 * constructor starts from clones or from fresh objects, and dispose writes the results back. The
 * overridden hooks work in two directions: formatToCameraAndWidgets decodes a video format's
 * PRINC, exsync and prin fields into settings, while cameraToFormatAndWidgets and
 * widgetsToCameraAndFormat encode settings back, with ratecalc turning exposure and frame rate
 * into tick counts and framemode choosing the field periodicity. exportCameraToFormat and
 * downloadFormatToCamera append the control panel's serial upload bytes to the format's control
 * data and read them back out, and a nested white balance panel supplies fixed color presets.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * The panel edits two state objects: adjstate, holding grabber-side capture settings, and
 * camstate, holding camera settings that are also handed to pan_camctrl. Widgets report their
 * changes through muiAction.
 */
class PIXCIDXXCISVCCF32S29Adjust extends XCAPCaptureAdjustPanel implements
        MuiInputee {
    /**
     * Grabber-side settings. Exposure is held in microseconds (formatToCameraAndWidgets multiplies
     * seconds by 1E6 and ratecalc divides by 1E6) and framerate in frames per second. The
     * constructor also stores this object as captadjparms.
     */
    PIXCIDXXCISVCCF32S29State adjstate;
    /**
     * Same object as the inherited camctrl, kept with its own type so this class can reach its
     * lst_trigMode, showAndTell and upload stream methods.
     */
    CISVCCF32S29Control pan_camctrl;
    /**
     * submodel picks the camera name, the Bayer and color space handling, the voffset per scan
     * mode and the maxframerate formula; model only gates bit packing through fpgaCL2E1Series.
     */
    int submodel, model;

    /**
     * Outer tabs (Capt, Preset and, when present, Color). setMuiDisable switches it to Capt when a
     * trigger control becomes active, and checks it for null because it is created late in the
     * constructor.
     */
    MuiCard card;
    /**
     * Inner capture tabs Buf, Res and Trig; setMuiDisable switches this to Trig together with
     * card.
     */
    MuiCard card0;
    /**
     * Mirrors the camera's own trigger mode (camstate.trigMode). muiAction forwards its changes to
     * the control panel's list rather than storing them here.
     */
    MuiListInput lst_trigMode;
    /**
     * Holds the trigger widgets and is also handed to snapParameters by snapExsyncParameters.
     */
    MuiBoxN box_trig;

    public static int getAdjustPanelType() {
        return TYPECAMERACUSTOM;
    }

    /**
     * Shared holder whose adjstate, camstate, camlinkparm and wbparm arrays are indexed by
     * getUnitID(), carrying settings from one panel instance to the next.
     */
    final PIXCIDXXCISVCCF32S29Parms keeper =
            PIXCIDXXCISVCCF32S29Parms.keeper;

    /**
     * Order matters here. State is restored before the widgets are built from it, camstate must
     * exist before the control panel and lst_trigMode use it, and setMuiDisable runs before card
     * and card0 exist.
     */
    public PIXCIDXXCISVCCF32S29Adjust(
            MuiFrame parent, Kpxlib kip,
            VideoImageObj vot, ImageVorkerVideo ivi,
            int options, int model, int submodel,
            String css_title) {
        super(parent, kip, vot, ivi, true, options);
        // Camera state.
        this.submodel = submodel;
        this.model = model;
        // Option bit 1 discards the saved adjust settings. Otherwise the panel starts from a clone
        // of the saved ones, and the keeper entry is replaced only in dispose.
        if (
                (options & 1) != 0 ||
                keeper.adjstate[getUnitID()] == null)
            captadjparms = adjstate = new PIXCIDXXCISVCCF32S29State(submodel);
        else
            captadjparms = adjstate =
            (PIXCIDXXCISVCCF32S29State) keeper.adjstate[getUnitID()].clone();
        // Option bit 1 also resets the saved camera state. The entry must be non-null after this
        // step because camstate is always cloned from it below.
        if (
                (options & 1) != 0 ||
                keeper.camstate[getUnitID()] == null)
            keeper.camstate[getUnitID()] = new CISVCCF32S29State();
        // Option bit 4, or a missing entry, creates new serial parameters, told whether a video
        // object exists. Otherwise, when there is a video object and the camera is not OFFLINE,
        // the saved channel is marked open (open = 1).
        if (
                (options & 4) != 0 ||
                keeper.camlinkparm[getUnitID()] == null)
            keeper.camlinkparm[getUnitID()] =
                    new KxclibCamLinkSerialControlParms(vot != null);
        else if (vot != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
            keeper.camlinkparm[getUnitID()].open = 1;
        // The panel and its control panel work on this clone; dispose stores the control panel's
        // state back into the keeper.
        camstate = (CISVCCF32S29State) keeper.camstate[getUnitID()].clone();

        // Supplies the text for every label, list item and tip below.
        MoiFrases muif = new MoiFrases(getClass());
        // Define camera control panel.
        camctrl = pan_camctrl =
        new CISVCCF32S29Control(this, (CISVCCF32S29State) camstate,
                vot == null ? nullPxlibCameraLinkSerialControlParms() :
                        keeper.camlinkparm[getUnitID()],
                css_title,
                cameraName(submodel),
                vot == null ? nullPxlibCameraLinkSerialControl() :
                        new KxclibCamLinkSerialControl(kip, getUnitID()),
                (options & 0x40) != 0 ?
                        CameraControlPanel.NOSHOWANDTELL : 0);
        // Device info for this unit, used only to decide whether the bit packing On item is
        // offered; a null result allows it.
        Kxcdevinfo kdi = ((Kxclib) kip).getKxcdevinfo(getUnitID());

        // Enumerate controls.
        lst_trigMode =
                new MuiListInput(this, new RefIntVar(
                        ((CISVCCF32S29State) camstate).trigMode), muif,
                        "Camera Trigger Mode",
                        MuiStyle.intWidth, true,
                        32);
        // Item codes 110 (Off), 115 (standard) and 112 (pulse width) are the camstate.trigMode
        // values tested elsewhere. In setMuiDisable, 112 or 115 enables the trigger widgets and
        // only 112 enables exposure; in framemode, 110 gives field periodicity 1.
        lst_trigMode.addItem(muif, "Off", 110);
        lst_trigMode.addItem(muif, "Standard Trig.", 115);
        lst_trigMode.addItem(muif, "Trig. Pulse Width", 112);
        lst_trigMode.fixVar();
        lst_trigMode.setTip(muif,
                "Camera's operating mode; a duplicate of the Trigger " +
                        "Mode control for convenience. See the CIS " +
                        "camera's manual for more information.");

        // Single shot v. continuous exposure pulses.
        dox_trigmode =
        new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
        // Codes 115 (single shot) and 99 (continuous) go into adjstate.trigmode. Code 99 adds
        // PRINC value 2 in widgetsToCameraAndFormat, and with an external trigger it selects field
        // periodicity 8 in framemode.
        dox_trigmode.addItem(muif, "Single Shot", 115, true);
        dox_trigmode.addItem(muif, "Continuous", 99, true);
        dox_trigmode.fixVar();
        dox_trigmode.setTip(muif,
                "In camera modes where initiation of each exposure is " +
                        "controlled externally (to the camera), whether " +
                        "the frame grabber is to continuously generate " +
                        "periodic exposure pulses.");

        // Trigger input.
        lst_triginput =
                new MuiListInput(this, new RefIntVar(adjstate.triginput), muif,
                        "Trigger Input",
                        MuiStyle.intWidth, true,
                        32);
        // Codes 110 (none), 43 (rising), 45 (falling) and 98 (snap button) are turned into PRINC
        // bits by widgetsToCameraAndFormat and recovered from them by formatToCameraAndWidgets.
        lst_triginput.addItem(muif, "None", 110);
        lst_triginput.addItem(muif, "Rising Edge", 43);
        lst_triginput.addItem(muif, "Falling Edge", 45);
        lst_triginput.addItem(muif, "Snap Button", "Button", 98);
        lst_triginput.fixVar();
        lst_triginput.setTip(muif,
                "In camera modes where initiation of each exposure is " +
                        "controlled externally (to the camera), how each " +
                        "single exposure is to be triggered: " +
                        "By clicking Snap (no external trigger), the rising " +
                        "edge of an external trigger, or the falling edge " +
                        "of an external trigger.");

        // Bit packing
        lst_bitpack =
                new MuiListInput(this, new RefIntVar(adjstate.bitpack), muif,
                        "Bit Packing",
                        MuiStyle.intWidth, true,
                        32);
        // Off is always offered. On is offered only where fpgaCL2E1Series(model) holds and the
        // device reports fpgalevel 2 or more, or reports no device info at all.
        lst_bitpack.addItem(muif, "Off", 0);
        if (fpgaCL2E1Series(model)) {
            if (kdi == null || kdi.fpgalevel >= 2)
                lst_bitpack.addItem(muif, "On", 1);
        }
        lst_bitpack.fixVar();
        lst_bitpack.setTip(muif,
                "With a bit depth of 10: " +
                        "Select unpacked, Off, for faster display rates and " +
                        "processing; " +
                        "select On for a smaller frame buffer, more frame " +
                        "buffers in a given amount of memory, and smaller " +
                        "and more efficient video to disk files.");

        // Frame rate.
        ni_framerate =
        new MuiNumInput(this, muif, "Controlled Frame Rate", null,
                new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(5.0 / 1000., 200.0),
                new MoiStrDblFreq(102, 3,
                        MuiStyle.intWidth,
                        786438,
                        262144,
                        262144),
                new MoiIncDecDbl(1.0, 1.0, 5, 4),
                MuiStyle.intWidth, -1069481952);
        // The 0.005 to 200 range set above is only a starting bound; setMuiConstraints replaces
        // the upper end with adjstate.maxframerate.
        ni_framerate.setTip(muif,
                "In camera modes where the initiation of each exposure is " +
                        "controlled externally (to the camera) and where " +
                        "the frame grabber is generating periodic exposure " +
                        "pulses, the period, or rate, of the exposure pulses.");

        // Bound to the same adjstate.framerate as ni_framerate, so both widgets show and write one
        // value; getMuiInput uses the event source to decide which widget wins.
        ni_trigerate =
        new MuiNumInput(this, muif, "Min. Retrigger Period", null,
                new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(5.0 / 1000., 200.0),
                new MoiStrDblFreq(102, 3,
                        MuiStyle.intWidth,
                        786528,
                        32,
                        262144),
                new MoiIncDecDbl(1.0, 1.0, 5, 4),
                MuiStyle.intWidth, -1069481952);
        ni_trigerate.setTip(muif,
                "The minimum period after application of one trigger during " +
                        "which any additional triggers to the frame grabber " +
                        "are ignored.");

        // Exposure.
        ni_exposure =
        new MuiNumInput(this, muif, "Controlled Exposure", null,
                new RefDblVar(adjstate.exposure),
                new MoiConstraintDblTime(
                        0.034133333333333335,
                        Math.pow(2.0, 16.0) * Math.pow(2.0, 7.0) * 1000.0
                                * 1.2412121212121213e-05),
                new MoiStrDblTime(102, 3,
                        MuiStyle.intWidth,
                        15,
                        2,
                        1),
                new MoiIncDecDbl(10.0),
                MuiStyle.intWidth, -1069481952);
        // The exposure widget shows adjstate.exposure in microseconds; setMuiConstraints later
        // replaces its bounds with mintime and maxtime.
        ni_exposure.setTip(muif,
                "In camera modes where the duration of each exposure is " +
                        "controlled externally (to the camera) and by the " +
                        "frame grabber, the duration of the exposure pulses.");

        // Bayer sharpening and algorithm, for these submodels only.
        if (submodel == 14850 || submodel == 14851) {
            // Sharpening
            addBayerSharpenWidget(muif);
            // Bayer filter algorithm
            addBayerAlgWidget(muif);
        }

        // Video orientation.
        addOrientWidget(muif);

        // Copies the initial widget values into adjstate. A null source reads every widget,
        // including both rate widgets, so ni_trigerate, which is read last, sets framerate.
        getMuiInput(null);
        // card and card0 are still null at this point; the tab switch in setMuiDisable checks for
        // that.
        setMuiDisable(camstate);
        // Assemble rest of panel views.

        // Capture tab: Trigger box.
        box_trig = new MuiBoxN(muif, "Trigger", new GridBagLayout(),
                3407872);
        // Rows are placed top to bottom in call order: camera trigger mode, frame rate, exposure,
        // trigger input, then the single shot or continuous choice with extra vertical insets.
        AwtX.gridBagAdd(box_trig, 1, -1, 2, 1, GridBagConstraints.EAST,
                lst_trigMode);
        AwtX.gridBagAdd(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST,
                ni_framerate);
        AwtX.gridBagAdd(box_trig, 1, -1, 2, 1, GridBagConstraints.EAST,
                ni_exposure);
        AwtX.gridBagAdd(box_trig, 1, -1, 2, 1, GridBagConstraints.EAST,
                lst_triginput);
        AwtX.gridBagAdd(box_trig, 1, -1, 2, 1, GridBagConstraints.EAST,
                dox_trigmode, MuiStyle.
                        getScaledVerticalInsets(50));

        // Capture tab: Resolution box.
        MuiBoxN box_res = new MuiBoxN(muif, "Resolution",
                new GridBagLayout(), 3407872);

        // The bit packing list is shown only on models where its On item can exist.
        if (fpgaCL2E1Series(model))
            AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
                    lst_bitpack);
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
                lst_orient);

        // Capture tab.
        card0 = new MuiCard(393216);
        // box_bufs, box_live, pan_saved and pan_whitebalance2 are inherited from the base class.
        card0.addCard(muif, "Buf", "Capt Buf", box_bufs);
        card0.addCard(muif, "Res", "Capt Res", box_res);
        card0.addCard(muif, "Trig", "Capt Trig", box_trig);

        // Capture, preset and color/wb, tabs.
        card = new MuiCard(1310720);
        // The names Capt and Trig given here are the ones setMuiDisable later passes to setCard.
        card.addCard(muif, "Capt", new MuiBox1(muif, "Capture",
                new MuiBorderPanel(null, null, card0, null, box_live)));
        card.addCard(muif, "Preset", pan_saved);
        // The Color tab appears only when pan_whitebalance2 exists; dispose saves its parameters
        // under the same condition.
        if (pan_whitebalance2 != null)
            card.addCard(muif, "Color", new MuiBox1(muif,
                    "Color & White Balance", pan_whitebalance2));

        // Assemble final layout.
        swingSetLayout(new BorderLayout());
        swingAdd(BorderLayout.CENTER, new MuiBox1(css_title, pan_camctrl));

        // The title is the board name when there is no video object, otherwise the model name of
        // the unit's configured model.
        swingAdd(BorderLayout.WEST, new MuiBox1(
                vot == null ? kip.getBoardName() :
                        kip.modelName(kip.getConfModel(vot.getUnitID()), true),
                card));

        // Done with tweakage.
        pack();
        setDefaultLocation();
        setVisible(true);
        // With option 0x40 the control panel was built with NOSHOWANDTELL and base hooks are not
        // set here; the setHooks override then calls showAndTell before setting the base hooks.
        if ((options & 0x40) == 0)
            super.setHooks();
    }

    @Override
    protected void setHooks() {
        // showAndTell runs only under option 0x40, the case in which the constructor suppressed it
        // in the control panel and skipped setting the hooks.
        if (
                (_options & 0x40) != 0 &&
                        pan_camctrl instanceof CISVCCF32S29Control) {
            this.pan_camctrl.
                    showAndTell();
        }
        super.setHooks();
    }

    /**
     * Saves before disposing. The control panel's state and serial parameters are read while it is
     * still alive, then it is disposed, then the white balance parameters are saved, and the base
     * class disposes last.
     */
    @Override
    public void dispose() {

        // Save parameters after asserting any pending changes.
        if (pan_camctrl != null) {
            // May have traded out state and rs232 classes with session.
            try {
                // If the control panel now holds a state of another class, the cast fails, the
                // exception is ignored, and the keeper keeps its previous camera state.
                keeper.camstate[getUnitID()] =
                (CISVCCF32S29State) pan_camctrl.getCameraState();
            } catch (ClassCastException e) {
            }
            // Serial parameters are stored only when their runtime class name matches that of the
            // saved entry, which keeps the cast below from failing.
            if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                    keeper.camlinkparm[getUnitID()].
                            getClass().getName()))
                keeper.camlinkparm[getUnitID()] =
                        (KxclibCamLinkSerialControlParms)
                                pan_camctrl.getRS232Parms();
            // A clone is saved, mirroring the clone taken in the constructor.
            keeper.adjstate[getUnitID()] =
                    (PIXCIDXXCISVCCF32S29State) adjstate.clone();
        }

        if (pan_camctrl != null)
            pan_camctrl.dispose();
        if (pan_whitebalance2 != null)
            keeper.wbparm[getUnitID()] =
                    pan_whitebalance2.getParmsCopy();
        super.dispose();
    }

    /**
     * Declared after the constructor but assigned inside it, before any override below reads them.
     */
    MuiDoxInput dox_trigmode;
    MuiNumInput ni_framerate, ni_exposure, ni_trigerate;
    MuiListInput lst_triginput, lst_bitpack;
    MuiFlip flp_framerate;

    @Override
    protected void snapExsyncParameters(RefString ret,
            Object[] args) {
        // Hands the trigger box and the camera trigger list to the base snapParameters.
        snapParameters(ret, args, box_trig, lst_trigMode);
    }

    // Update state to match widgets.
    @Override
    void getMuiInput(Object source) {
        // Every widget is read on each call except the two frame-rate widgets, which share
        // adjstate.framerate; only the one that fired is read. Example: an edit of ni_trigerate
        // from 10 to 20 is not overwritten by ni_framerate still showing 10. With a null source
        // both are read and ni_trigerate wins.
        adjstate.bitpack = lst_bitpack.getTheVar().get();
        adjstate.trigmode = dox_trigmode.getTheVar().get();
        adjstate.triginput = lst_triginput.getTheVar().get();
        adjstate.exposure = ((RefDbl) ni_exposure.getTheVar())
                .get();
        if (source == null || source == ni_framerate)
            adjstate.framerate = ((RefDbl) ni_framerate.getTheVar())
                    .get();
        if (source == null || source == ni_trigerate)
            adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar())
                    .get();

        super.getMuiInput(source);
    }

    // Update widgets to match settings.
    @Override
    void setMuiInput() {
        // The camera trigger list is loaded from camstate and the rest from adjstate; both rate
        // widgets receive the same framerate.
        lst_trigMode.updateVar(((CISVCCF32S29State) this.camstate).trigMode);
        dox_trigmode.updateVar(adjstate.trigmode);

        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
        ni_exposure.updateVar(adjstate.exposure);
        lst_triginput.updateVar(adjstate.triginput);
        lst_bitpack.updateVar(adjstate.bitpack);

        super.setMuiInput();
    }

    // Update widget sensitivities to match state.
    @Override
    void setMuiDisable(CameraState cstate,
            Kpxvidstate kvs) {
        // Activity dependencies.
        CISVCCF32S29State cis =
                (CISVCCF32S29State) cstate;

        // Changing the camera's trigger mode requires an open or offline channel.
        lst_trigMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

        // Packed pixels v. byte bit depth.
        lst_bitpack.setActive(cis.data != 8, 0);

        // Contingent on Bayer pixel hints.
        if (lst_bayeralg != null)
            lst_bayeralg.setActive(kvs.vidformat.dat.pixhints[0] ==
                    33, 0);
        // The Bayer algorithm and sharpening widgets are checked for null and enabled only when
        // pixhints[0] is 33, the value that cameraToFormatAndWidgets writes for color space 98.
        if (ni_sharpen != null)
            ni_sharpen.setActive(kvs.vidformat.dat.pixhints[0] ==
                    33, 0);

        // Activity dependencies.
        boolean has_mup_trigmode = dox_trigmode.getActive(),
                has_mup_framerate = ni_framerate.getActive(),
                has_mup_exposure = ni_exposure.getActive(),
                has_mup_triginput = lst_triginput.getActive(),
                has_mup_trigrate = ni_trigerate.getActive();

        // Every trigger widget below also requires the channel to be open or offline.
        boolean opened = pan_camctrl.isChannelOpenOrOffline();

        // The single shot or continuous choice matters only when the camera trigger mode is 112 or
        // 115.
        dox_trigmode.setActive(opened &&
                (cis.trigMode == 112 ||
                        cis.trigMode == 115), 0);

        // The grabber's frame rate applies only with no trigger input (110), continuous pulses
        // (99) and camera mode 112 or 115. Example: mode 115 with a rising-edge input (43) leaves
        // this widget inactive.
        ni_framerate.setActive(opened &&
                (adjstate.triginput == 110) &&
                (adjstate.trigmode == 99) &&
                (cis.trigMode == 112 ||
                        cis.trigMode == 115), 0);

        // Exposure is controlled here only in pulse-width mode 112; in mode 115 adjstate.exposure
        // is copied from camstate.
        ni_exposure.setActive(opened &&
                cis.trigMode == 112, 0);

        lst_triginput.setActive(opened &&
                (cis.trigMode == 112 ||
                        cis.trigMode == 115), 0);

        // May have ripped something out from under the current card.
        if ((!has_mup_trigmode && dox_trigmode.getActive()) ||
                (!has_mup_framerate && ni_framerate.getActive()) ||
                (!has_mup_exposure && ni_exposure.getActive()) ||
                (!has_mup_triginput && lst_triginput.getActive()) ||
                (!has_mup_trigrate && ni_trigerate.getActive())) {
            // When a trigger control was inactive and is now active, the capture and trigger tabs
            // are brought forward so that it is visible; an IllegalArgumentException from setCard
            // is ignored.
            try {
                // Both are null during the constructor's own setMuiDisable call.
                if (card != null && card0 != null) {
                    card.setCard("Capt");
                    card0.setCard("Trig");
                }
            } catch (IllegalArgumentException e) {
            }
        }
        super.setMuiDisable(cstate, kvs);
    }

    /**
     * Frame-rate bounds follow adjstate.maxframerate, which cameraToFormatAndWidgets sets per
     * submodel and scan mode; exposure bounds use mintime and maxtime. adjstate is then clamped
     * into the same ranges.
     */
    @Override
    void setMuiConstraints(CameraState cstate,
            Kpxvidstate kvs) {
        CISVCCF32S29State cis =
                (CISVCCF32S29State) cstate;

        // Exposure, frame rate.
        ni_framerate.setConstraintsAndFix(
                new MoiConstraintDblFreq(5.0 / 1000., adjstate.maxframerate));
        ni_trigerate.setConstraintsAndFix(
                new MoiConstraintDblFreq(5.0 / 1000., adjstate.maxframerate));
        double mintime = 0.028444444444444442;
        double maxtime = Math.pow(2.0, 16.0) * Math.pow(2.0, 7.0)
                * 1.4222222222222222e-05 * 1E06;
        double minfreq = 5.0 / 1000, maxfreq = adjstate.maxframerate;

        // Clip in absolute units.
        ni_exposure.setConstraintsAndFix(
                new MoiConstraintDblTime(mintime, maxtime));
        ni_framerate.setConstraintsAndFix(
                new MoiConstraintDblFreq(minfreq, maxfreq));
        ni_trigerate.setConstraintsAndFix(
                new MoiConstraintDblFreq(minfreq, maxfreq));
        // Clamps with max then min. Example: with maxframerate 37.66, a framerate of 50 becomes
        // 37.66 and a framerate of 0.001 becomes 0.005.
        adjstate.exposure = Math.min(maxtime,
                Math.max(mintime, adjstate.exposure));
        adjstate.framerate = Math.min(maxfreq,
                Math.max(minfreq, adjstate.framerate));

        super.setMuiConstraints(cstate, kvs);
    }

    /**
     * Decodes a video format into camstate and adjstate, largely the inverse of
     * cameraToFormatAndWidgets and widgetsToCameraAndFormat.
     */
    @Override
    void formatToCameraAndWidgets(CameraState cstate,
            Kpxvidstate kvs) {
        CISVCCF32S29State cis =
                (CISVCCF32S29State) cstate;

        // The depth is taken from pixbits[0][0][1], and bitdepthToFormat writes it back to both
        // entries. For depths above 8, bitpack is 1 when pixmems[0] has bit 0x1000: packed 4101
        // (0x1005) has the bit and unpacked 2050 (0x802) lacks it. At depth 8 bitpack is left as
        // it was.
        cis.data = kvs.vidformat.dat.pixbits[0][0][1];
        // Bit packing.
        if (kvs.vidformat.dat.pixbits[0][0][1] > 8)
            adjstate.bitpack =
                    (kvs.vidformat.dat.pixmems[0] & 0x1000) != 0 ?
                            1 : 0;

        // For the two Bayer-capable submodels only, color space is 98 when pixhints[0] is 33 and
        // 99 otherwise, the inverse of the space handling in cameraToFormatAndWidgets.
        if (submodel == 14850 || submodel == 14851) {
            if (kvs.vidformat.dat.pixhints[0] == 33)
                    cis.space = 98;
            else
                cis.space = 99;
        }

        // Scan mode then aoi height.
        if (kvs.vidformat.yviddim[1] == 1024) {
            // A height of exactly 1024 means scanMode 110, leaving aoiHeight untouched; any other
            // height gives scanMode 112 with that height as aoiHeight.
            cis.scanMode = 110;
        } else {
            cis.scanMode = 112;
            cis.aoiHeight = kvs.vidformat.yviddim[1];
        }
        if (cis.space == 98) {
        }

        // Exposure using 1K line tick.
        double linetime = 1024. / adjstate.camclock;
        // exsync and prin are 16-bit fields. Masking with 0xFFFF undoes the sign of the short cast
        // in ratecalc, so 65535 stored as -1 reads back as 65535.
        int exsyncticks = kvs.xcdxxformat.exsync & 0xFFFF;
        int printicks = kvs.xcdxxformat.prin & 0xFFFF;
        // Exposure and readout are 16-bit tick counts of 1024-clock lines, scaled by 2^prescale
        // from PRINC bits 7–9 (0 to 7). Example: with a 20 µs linetime, exsync 500, prin 1000 and
        // prescale 1 give exposure 0.02 s, readout 0.04 s and a framerate of about 16.7.
        int prescale = (kvs.xcdxxformat.PRINC & 0x380) >> 7;

        double exposure = exsyncticks * linetime * Math.pow(2, prescale),
                readout = printicks * linetime * Math.pow(2, prescale);
        // Converts seconds to microseconds, the unit of adjstate.exposure.
        adjstate.exposure = exposure * 1E6;
        adjstate.framerate = 1. / (exposure + readout);

        // In standard mode 115, adjstate shows camstate's exposure multiplied by 1000 instead of
        // the tick-derived value.
        if (cis.trigMode == 115) {
            // Assuming standard.
            adjstate.exposure = cis.exposure * 1000.0;
        }

        // Trigger mode and input.
        switch (kvs.xcdxxformat.PRINC & 0x13) {
            // PRINC & 0x13 keeps value 1 (external trigger on), 2 (continuous pulses) and 0x10
            // (falling edge), and all eight combinations are listed. Example: 19 = 0x10|2|1
            // decodes as falling edge, single shot, which is what widgetsToCameraAndFormat writes
            // for input 45.
            case 0:
            case 16:
                adjstate.triginput = 98;
                adjstate.trigmode = 115;
                break;
            case 1:
            case 3:
                adjstate.triginput = 43;
                adjstate.trigmode = 115;
                break;
            case 17:
            case 19:
                adjstate.triginput = 45;
                adjstate.trigmode = 115;
                break;
            case 2:
            case 18:
                adjstate.triginput = 110;
                adjstate.trigmode = 99;
                break;
        }
        // framemode must run after trigmode is decoded because it reads trigmode.
        framemode(kvs);

        // trigger polarity
        if ((kvs.xcdxxformat.PRINC & 4) == 4)
            cis.trigPolarity = 110;
        else
            cis.trigPolarity = 112;
        // A set polarity bit (value 4) gives trigPolarity 110 and a clear one gives 112; the base
        // class then runs on the updated state.
        super.formatToCameraAndWidgets(cstate, kvs);
    }

    /**
     * Writes the bit depth and pixel memory layout. Example: data 10 with bitpack 1 on a
     * qualifying model gives packed 4101. Data 12 with bitpack 1 is not packed and gives 2050.
     * Data 8 gives 1, with dimension entry [3] set to 4 instead of 2.
     */
    private void bitdepthToFormat(CISVCCF32S29State cis,
            Kpxvidstate kvs) {
        kvs.vidformat.dat.pixbits[0][0][0] = cis.data;
        kvs.vidformat.dat.pixbits[0][0][1] = cis.data;

        if (cis.data == 8) {
            kvs.vidformat.dat.pixmems[0] = 1;
            kvs.vidformat.xviddim[3] = 4;
            kvs.vidformat.xdatdim[3] = 4;
        } else if ((fpgaCL2E1Series(model) || XXAP.okObscureRD()) &&
                adjstate.bitpack == 1 && cis.data == 10) {
            // Packed 10 bit pixels.
            kvs.vidformat.dat.pixmems[0] = 4101;
            kvs.vidformat.xviddim[3] = 2;
            kvs.vidformat.xdatdim[3] = 2;
        } else {
            kvs.vidformat.dat.pixmems[0] = 2050;
            kvs.vidformat.xviddim[3] = 2;
            kvs.vidformat.xdatdim[3] = 2;
        }
    }

    /**
     * Encodes camera state into the video format in this order: height and voffset from the scan
     * mode, maxframerate and trt per submodel, trigger polarity, bit depth, color space, then
     * trigger counts and field periodicity.
     */
    @Override
    void cameraToFormatAndWidgets(CameraState cstate,
            Kpxvidstate kvs) {
        CISVCCF32S29State cis =
                (CISVCCF32S29State) cstate;

        // aoiHeight is the default height; scanMode 110 replaces it with 1024.
        kvs.vidformat.yviddim[1] = kvs.vidformat.ydatdim[1] =
                cis.aoiHeight;
        if (cis.scanMode == 110)
            kvs.vidformat.yviddim[1] = kvs.vidformat.ydatdim[1] = 1024;

        // Submodels not listed below leave voffset, maxframerate and trt as they were.
        if (cis.scanMode == 110) {
            switch (submodel) {
                default:
                    break;
                case 14850:
                case 14851:
                    kvs.vidformat.is.voffset = 35;
                    adjstate.maxframerate = 37.66;
                    adjstate.trt = 142e-6;
                    break;
                case 14852:
                    kvs.vidformat.is.voffset = 35;
                    adjstate.maxframerate = 33.5;
                    adjstate.trt = 142e-6;
                    break;
            }
        } else {
            int aoiHeight = cis.aoiHeight;
            switch (submodel) {
                default:
                    break;
                case 14850:
                case 14851:
                    kvs.vidformat.is.voffset = 25;
                    // maxframerate falls linearly with the rows above 255. Example: aoiHeight 681
                    // gives 73 - 426 * 25/426 = 48, and heights of 255 or less give 73.
                    adjstate.maxframerate =
                            (73 - ((Math.max(aoiHeight - 255, 0)) *
                                    (1. * 25 / 426)));
                    adjstate.trt = 142e-6;
                    break;
                case 14852:
                    kvs.vidformat.is.voffset = 25;
                    // Same form for 14852: 65 at 255 rows or less, falling to 65 - 22 = 43 at 681
                    // rows.
                    adjstate.maxframerate =
                            (65 - ((Math.max(aoiHeight - 255, 0)) *
                                    (1. * 22 / 426)));
                    adjstate.trt = 142e-6;
                    break;
            }
        }

        // Trigger polarity.
        kvs.xcdxxformat.PRINC &= ~4;
        // Bit value 4 is cleared, then set only for polarity 110, the inverse of the decoding in
        // formatToCameraAndWidgets.
        if (cis.trigPolarity == 110) {
            kvs.xcdxxformat.PRINC |= 4;
            }

        // Runs before the color space block, so that block's pixmems[0] of 4108 for non-Bayer
        // space replaces the bit-depth layout.
        bitdepthToFormat(cis, kvs);

        if (submodel == 14850 || submodel == 14851) {
            // Space 98 writes pixhints 33, which enables the Bayer widgets and makes
            // formatToCameraAndWidgets decode space 98 again; any other space writes 67 with three
            // pixies per clock.
            if (cis.space == 98) {
                kvs.vidformat.dat.pixhints[0] = 33;
                kvs.vidformat.is.pixelsperclock = 1;
                kvs.vidformat.is.pixiesperclock = 1;
            } else {
                kvs.vidformat.dat.pixhints[0] = 67;
                kvs.vidformat.dat.pixmems[0] = 4108;
                kvs.vidformat.is.pixelsperclock = 1;
                kvs.vidformat.is.pixiesperclock = 3;

            }
        }

        // Height and voffset are set again from scanMode alone, so voffset becomes 35 or 25 even
        // for submodels the switch above skipped.
        if (cis.scanMode == 110) {
            kvs.vidformat.yviddim[1] = kvs.vidformat.ydatdim[1] = 1024;
            kvs.vidformat.is.voffset = 35;
        } else {
            kvs.vidformat.yviddim[1] = kvs.vidformat.ydatdim[1] =
                    cis.aoiHeight;
            kvs.vidformat.is.voffset = 25;
        }

        if (cis.trigMode == 115)
            // Assuming standard.
            adjstate.exposure = cis.exposure * 1000.0;
        // Outside camera modes 112 and 115, adjstate is set to single shot with no input, PRINC
        // values 1 and 2 are cleared, both counts are set to 1, and ratecalc is skipped.
        if (cis.trigMode != 112 &&
                cis.trigMode != 115) {
            adjstate.trigmode = 115;
            adjstate.triginput = 110;
            kvs.xcdxxformat.PRINC &= ~1;
            kvs.xcdxxformat.PRINC &= ~2;
            kvs.xcdxxformat.exsync = 1;
            kvs.xcdxxformat.prin = 1;
        } else
            ratecalc(cstate, kvs);
        // Value 0x40 is cleared before framemode reads PRINC.
        kvs.xcdxxformat.PRINC &= ~0x40;
        framemode(kvs);

        super.cameraToFormatAndWidgets(cstate, kvs);
    }

    /**
     * Rebuilds PRINC and EXSYNC from zero, so any PRINC bit not set below is dropped. The order is
     * polarity, continuous flag, trigger input bits, bit depth, then prescale and counts in
     * ratecalc, then framemode.
     */
    @Override
    void widgetsToCameraAndFormat(CameraState cstate,
            Kpxvidstate kvs, Object source) {
        CISVCCF32S29State cis =
                (CISVCCF32S29State) cstate;

        if (cis.space == 98) {
        }
        kvs.xcdxxformat.PRINC = 0;
        kvs.xcdxxformat.EXSYNC = 0;

        if (cis.trigPolarity == 110)
            kvs.xcdxxformat.PRINC |= 4;

        // Changing the input or the mode adjusts the other.
        if (source == lst_triginput && pxlib != null &&
                adjstate.triginput != 110)
            adjstate.trigmode = 115;
        // When pxlib is set, the two trigger choices keep each other consistent: picking an edge
        // or button input forces single shot, and picking continuous forces input 110. Example:
        // switching to continuous while the input is 43 sets the input to 110.
        if (source == dox_trigmode && pxlib != null &&
                adjstate.trigmode == 99)
            adjstate.triginput = 110;

        if (adjstate.trigmode == 99)
            kvs.xcdxxformat.PRINC |= 2;
        // An exposure edit resets framerate to maxframerate, so ratecalc derives the readout from
        // the shortest period and its min_period floor.
        if (source == ni_exposure)
            adjstate.framerate = adjstate.maxframerate;

        // The trigger input sets the low PRINC bits: 110 clears value 1 and keeps any continuous
        // flag (masked 2 or 0), 43 gives 3, 45 gives 0x13, and 98 clears both to give 0. These are
        // the values that formatToCameraAndWidgets decodes.
        switch (adjstate.triginput) {
            case 110:
                kvs.xcdxxformat.PRINC &= ~1;
                break;
            case 43:
                kvs.xcdxxformat.PRINC |= 2;
                kvs.xcdxxformat.PRINC |= 1;
                kvs.xcdxxformat.PRINC &= ~0x10;
                break;
            case 45:
                kvs.xcdxxformat.PRINC |= 2;
                kvs.xcdxxformat.PRINC |= 1;
                kvs.xcdxxformat.PRINC |= 0x10;
                break;
            case 98:
                kvs.xcdxxformat.PRINC &= ~1;
                kvs.xcdxxformat.PRINC &= ~2;
                break;
        }

        bitdepthToFormat(cis, kvs);

        // ratecalc reads triginput and framemode reads the final PRINC bits, so this order is
        // required.
        ratecalc(cstate, kvs);
        framemode(kvs);

        super.widgetsToCameraAndFormat(cstate, kvs, source);

    }

    // EXSYNC and PRIN
    private void ratecalc(CameraState cstate,
            Kpxvidstate kvs) {
        CISVCCF32S29State cis =
                (CISVCCF32S29State) cstate;

        // Clears both counts, then derives them from adjstate. min_period is trt plus one frame at
        // maxframerate, and the readout never falls below it.
        kvs.xcdxxformat.prin = kvs.xcdxxformat.exsync = 0;
        // Includes readout time.
        double min_period = adjstate.trt +
                (1 / adjstate.maxframerate);

        // framerate is capped at maxframerate, and the capped value is kept in adjstate.
        adjstate.framerate =
                Math.min(adjstate.framerate, adjstate.maxframerate);
        // Example with camclock 51.2e6 and trt 142e-6: linetime is 20 µs, and exposure 1000 µs
        // gives 50 counts. At framerate 20 the readout is 1/20 - 0.001 = 0.049 s, above a
        // min_period near 0.0267 for maxframerate 37.66, giving 2450 counts. Exposure is at least
        // half a line.
        double linetime = 1024. / adjstate.camclock,
                exposesec = adjstate.exposure / 1E6,
                exposure = Math.max(exposesec, linetime / 2),
                readout = Math.max((1. / adjstate.framerate) - exposure, min_period),
                exposureCounts = exposure / linetime,
                readoutCounts = readout / linetime;

        // Each count gains one tick before scaling, so the example becomes 51 and 2451.
        exposureCounts++;
        readoutCounts++;
        // Halve counts until both fit in 16 bits, up to 7 times.
        int prescale;
        // Both counts are halved together until each fits the 16-bit exsync and prin fields, at
        // most 7 times. prescale counts the halvings and goes into PRINC bits 7–9, the same 0x380
        // field that formatToCameraAndWidgets decodes. Example: 200001 exposure counts halve twice
        // to about 50000, with prescale 2.
        for (prescale = 0; prescale < 7 &&
                ((int) exposureCounts > 0xFFFF ||
                (int) readoutCounts > 0xFFFF); prescale++) {
            exposureCounts /= 2;
            readoutCounts /= 2;
        }
        // Counts can still exceed 16 bits after seven halvings, so both are clipped to 0xFFFF.
        readoutCounts = Math.min(readoutCounts, 0xFFFF);
        exposureCounts = Math.min(exposureCounts, 0xFFFF);

        // With any external trigger input the readout is set to 1 and then raised to the floor of
        // 4 below, so prin becomes 4; exposure is at least 1.
        if (adjstate.triginput != 110)
            readoutCounts = 1;
        exposureCounts = Math.max(1, exposureCounts);
        readoutCounts = Math.max(4, readoutCounts);
        // PRINC bits 7–9 are cleared before the prescale is ORed in.
        kvs.xcdxxformat.PRINC &= ~0x380;
        kvs.xcdxxformat.PRINC |= (prescale << 7);
        // Values are rounded and narrowed to short, so 0xFFFF becomes -1, which
        // formatToCameraAndWidgets masks back to 65535.
        kvs.xcdxxformat.exsync = (short) IntX.round(exposureCounts);
        kvs.xcdxxformat.prin = (short) IntX.round(readoutCounts);
    }

    /**
     * Sets field periodicity from camstate.trigMode and PRINC. Mode 110 gives 1; external trigger
     * with continuous gives 8; external trigger with single shot gives 2; no trigger with
     * continuous (low bits 2) gives 1; neither bit gives 4. With an external trigger and a
     * trigmode other than 99 or 115, the value is left unchanged.
     */
    private void framemode(Kpxvidstate kvs) {
        CISVCCF32S29State cis =
                (CISVCCF32S29State) camstate;

        if (cis.trigMode == 110) {
            kvs.vidformat.is.fieldperiodicity = 1;
        } else if (
                ((kvs.xcdxxformat.PRINC & 0x1) == 0x1) &&
                        adjstate.trigmode == 99 &&
                        cis.trigMode != 110) {
            kvs.vidformat.is.fieldperiodicity = 8;
        } else if (
                ((kvs.xcdxxformat.PRINC & 0x1) == 0x1) &&
                        adjstate.trigmode == 115 &&
                        cis.trigMode != 110) {
            kvs.vidformat.is.fieldperiodicity = 2;
        } else if (
                ((kvs.xcdxxformat.PRINC & 0x3) == 0x2) &&
                        cis.trigMode != 110) {
            kvs.vidformat.is.fieldperiodicity = 1;
        } else if (
                ((kvs.xcdxxformat.PRINC & 0x3) == 0x0) &&
                        cis.trigMode != 110) {
            kvs.vidformat.is.fieldperiodicity = 4;

        }
        return;
    }

    // Append the camera's upload data stream to the serial control data.
    @Override
    protected void exportCameraToFormat(CameraState cstate,
            Kpxvidstate kvs) {
        // Without a control panel nothing is appended.
        if (pan_camctrl == null)
            return;
        try {
            // The four counts give the number of leading control bytes, which are kept, and the
            // upload stream is appended after them. Example: counts 2, 1, 1 and 0 with a 10-byte
            // stream give a 14-byte array whose bytes 4 to 13 are the stream, and cntlcntadj
            // becomes 10.
            int leadingbytes = kvs.camcntl.cntlcntreset +
                    kvs.camcntl.cntlcntxmteot +
                    kvs.camcntl.cntlcntrcveot +
                    kvs.camcntl.cntlcntinit;
            byte[] userbytes = pan_camctrl.getUploadDataStream();
            byte[] mixedbytes =
                    new byte[leadingbytes + userbytes.length];
            System.arraycopy(kvs.camcntl.cntldata8, 0,
                    mixedbytes, 0,
                    leadingbytes);
            System.arraycopy(userbytes, 0,
                    mixedbytes, leadingbytes,
                    userbytes.length);
            kvs.camcntl.cntldata8 = mixedbytes;
            kvs.camcntl.cntlcntadj = userbytes.length;

            // Timeout and retries are only raised: timeout to at least the control panel's value,
            // and retries to at least one more than its count.
            kvs.camcntl.cntlrcvtout =
                    Math.max(kvs.camcntl.cntlrcvtout,
                            pan_camctrl.getUploadDataTimeout());
            kvs.camcntl.cntlretries =
                    Math.max(kvs.camcntl.cntlretries,
                            pan_camctrl.getUploadDataRetries() + 1);
            SerialControlParms rs232 =
                    pan_camctrl.getRS232Parms();
            // The baud rate is stored times 10 in cntlparms[0], and only when serial parameters
            // exist.
            if (rs232 != null) {
                kvs.camcntl.cntlparms[0] =
                        rs232.baud * 10;
            }
        } catch (SerialControlException e) {
            // A SerialControlException is posted to ErrLog and the method returns; changes already
            // made to kvs stay in place.
            ErrLog.post(this, e);
            return;
        }
        return;
    }

    @Override
    void downloadFormatToCamera(CameraState cstate,
            Kpxcamcntl kcc) {
        // Reverses the layout of exportCameraToFormat: it skips the same leading count and hands
        // the next cntlcntadj bytes to the control panel.
        if (pan_camctrl == null)
            return;
        // Download only.
        if (!(kcc.cntlmode == 4 && kcc.cntlcntadj != 0))
            return;
        try {
            // Reached only for control mode 4 with appended bytes present. With counts 2, 1, 1 and
            // 0 and cntlcntadj 10, it copies bytes 4 to 13.
            byte[] userbytes = new byte[kcc.cntlcntadj];
            System.arraycopy(kcc.cntldata8,
                    (kcc.cntlcntreset + kcc.cntlcntxmteot +
                            kcc.cntlcntrcveot + kcc.cntlcntinit),
                    userbytes, 0, userbytes.length);
            pan_camctrl.setUploadDataStream(userbytes);
        } catch (SerialControlException e) {
            ErrLog.post(this, e);
            return;
        }
        return;
    }

    @Override
    public void muiAction(Object source, Object null1, Object null2) {
        // A change to the camera trigger list is forwarded to the control panel as if its own list
        // had changed, and the method returns without calling getMuiInput or muiAction1.
        if (source == lst_trigMode) {
            // Forward to the camera control panel's trigger mode list.
            pan_camctrl.lst_trigMode.updateVar(
                    lst_trigMode.getTheVar().get());
            pan_camctrl.muiAction(pan_camctrl.lst_trigMode, null, null);
            return;
        }
        // Other inputs update adjstate with the source passed on, so the frame-rate rule in
        // getMuiInput applies, before the base handler runs.
        if (source instanceof MuiInput)
            // Update state from the widgets.
            getMuiInput(source);
        super.muiAction1(source, null1);
    }

    private String cameraName(int submodel) {
        String camera_name;
        // Submodels 14850 and 14851 share a name, and any other submodel gets an empty string.
        switch (submodel) {
            default:
                camera_name = "";
                break;
            case 14851:
            case 14850:
                camera_name = "VCCF32S29";
                break;
            case 14852:
                camera_name = "VCCG32S11CL";
                break;
        }
        return camera_name;
    }

    /**
     * White balance panel with built-in presets; option bit 0x1000 is always added for the base
     * panel.
     */
    class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
        public WhiteBalance2Panel(
                CameraControlPanel cc,
                Kpxlib kip, VideoImageObj vot, ImageVorkerVideo ivi,
                PIXCIDXXWhiteBalanceParms parms, int options) {
            super(cc, kip, vot, ivi, parms, options | 0x1000);
        }

        @Override
        protected boolean enumModeParms(int index,
                PIXCIDXXWhiteBalanceParms.WBC wbc) {

            // An index without a triplet returns false and leaves wbc unchanged.
            if (indexToTriplet(index) == -1)
                return false;

            // The triplet packs three bytes: ncq in bits 16 to 23, mode in bits 8 to 15 and space
            // in bits 0 to 7. Example: 0x010203 gives ncq 1, mode 2 and space 3.
            int ncq = (indexToTriplet(index) >> 16) & 255,
                    mode = (indexToTriplet(index) >> 8) & 255,
                    space = (indexToTriplet(index) >> 0) & 255;
            // Each preset starts from a new vidimage. Unless option 0x200 is set, spaces 0 to 4
            // pick bp.arg[0], and other spaces leave its default.
            wbc.vidimage = new Kpxvidimage();

            // Bayer pattern.
            if ((options & 0x200) == 0)
                switch (space) {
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

            // Color space mode defaults to 0; the odd keys 3, 5 and 7 set it to 1 before falling
            // into their even partner.
            wbc.vidimage.cs.mode = 0;

            // Color space, white balance and color correction by mode.
            switch (ncq * _ncqmodes() + mode) {
                // The key is ncq * _ncqmodes() + mode. Unlisted keys, including 1, get mode 0 and
                // fall through to the identity preset with white balance off.
                default:
                    wbc.vidimage.cs.mode = 0;/* FALLTHROUGH */
                case 0:
                    wbc.vidimage.cs.order = 1;
                    wbc.vidimage.wb.mode = 0;
                    wbc.vidimage.wb.gamma[0][0] = 1000;
                    wbc.saturation = 100;
                    setIdentity(wbc.ccintorgb);
                    break;

                // Keys 2 and 3, 4 and 5, and 6 and 7 share the same ccintorgb values in rows and
                // columns 1 to 4. They differ only in the per-channel bright reference and bright
                // target, and in cs.mode.
                case 3:
                    wbc.vidimage.cs.mode = 1; /* FALLTHROUGH */
                case 2:
                    wbc.vidimage.cs.order = 1;
                    wbc.vidimage.wb.mode = 3;
                    wbc.vidimage.wb.brightreference[0][0] = 3333;
                    wbc.vidimage.wb.brightreference[0][1] = 4528;
                    wbc.vidimage.wb.brightreference[0][2] = 3826;
                    wbc.vidimage.wb.brighttarget[0][0] = 4122;
                    wbc.vidimage.wb.brighttarget[0][1] = 4090;
                    wbc.vidimage.wb.brighttarget[0][2] = 4026;
                    wbc.vidimage.wb.darkreference[0][0] = 0;
                    wbc.vidimage.wb.gamma[0][0] = 1000;
                    wbc.ccintorgb[1][1] =
                            0.9885836680639676;
                    wbc.ccintorgb[1][2] =
                            0.21253331156559463;
                    wbc.ccintorgb[1][3] =
                            -0.08408481954030256;
                    wbc.ccintorgb[1][4] = 0;
                    wbc.ccintorgb[2][1] =
                            -0.0787752513499894;
                    wbc.ccintorgb[2][2] =
                            1.0992950087117457;
                    wbc.ccintorgb[2][3] =
                            -0.14251879233814527;
                    wbc.ccintorgb[2][4] = 0;
                    wbc.ccintorgb[3][1] =
                            0.1153442271518796;
                    wbc.ccintorgb[3][2] =
                            -0.31383578320938577;
                    wbc.ccintorgb[3][3] =
                            1.5197268288746042;
                    wbc.ccintorgb[3][4] = 0;
                    wbc.saturation = 100;
                    break;
                case 5:
                    wbc.vidimage.cs.mode = 1; /* FALLTHROUGH */
                case 4:
                    wbc.vidimage.cs.order = 1;
                    wbc.vidimage.wb.mode = 3;
                    wbc.vidimage.wb.brightreference[0][0] = 2416;
                    wbc.vidimage.wb.brightreference[0][1] = 5162;
                    wbc.vidimage.wb.brightreference[0][2] = 2613;
                    wbc.vidimage.wb.brighttarget[0][0] = 4072;
                    wbc.vidimage.wb.brighttarget[0][1] = 4040;
                    wbc.vidimage.wb.brighttarget[0][2] = 4104;
                    wbc.vidimage.wb.darkreference[0][0] = 0;
                    wbc.vidimage.wb.gamma[0][0] = 1000;

                    wbc.ccintorgb[1][1] =
                            0.9885836680639676;
                    wbc.ccintorgb[1][2] =
                            0.21253331156559463;
                    wbc.ccintorgb[1][3] =
                            -0.08408481954030256;
                    wbc.ccintorgb[1][4] = 0;
                    wbc.ccintorgb[2][1] =
                            -0.0787752513499894;
                    wbc.ccintorgb[2][2] =
                            1.0992950087117457;
                    wbc.ccintorgb[2][3] =
                            -0.14251879233814527;
                    wbc.ccintorgb[2][4] = 0;
                    wbc.ccintorgb[3][1] =
                            0.1153442271518796;
                    wbc.ccintorgb[3][2] =
                            -0.31383578320938577;
                    wbc.ccintorgb[3][3] =
                            1.5197268288746042;
                    wbc.ccintorgb[3][4] = 0;
                    wbc.saturation = 100;
                    break;
                case 7:
                    wbc.vidimage.cs.mode = 1; /* FALLTHROUGH */
                case 6:
                    wbc.vidimage.cs.order = 1;
                    wbc.vidimage.wb.mode = 3;
                    wbc.vidimage.wb.brightreference[0][0] = 3940;
                    wbc.vidimage.wb.brightreference[0][1] = 4511;
                    wbc.vidimage.wb.brightreference[0][2] = 1992;
                    wbc.vidimage.wb.brighttarget[0][0] = 4072;
                    wbc.vidimage.wb.brighttarget[0][1] = 4040;
                    wbc.vidimage.wb.brighttarget[0][2] = 4104;
                    wbc.vidimage.wb.darkreference[0][0] = 0;
                    wbc.vidimage.wb.gamma[0][0] = 1000;
                    wbc.ccintorgb[1][1] =
                            0.9885836680639676;
                    wbc.ccintorgb[1][2] =
                            0.21253331156559463;
                    wbc.ccintorgb[1][3] =
                            -0.08408481954030256;
                    wbc.ccintorgb[1][4] = 0;
                    wbc.ccintorgb[2][1] =
                            -0.0787752513499894;
                    wbc.ccintorgb[2][2] =
                            1.0992950087117457;
                    wbc.ccintorgb[2][3] =
                            -0.14251879233814527;
                    wbc.ccintorgb[2][4] = 0;
                    wbc.ccintorgb[3][1] =
                            0.1153442271518796;
                    wbc.ccintorgb[3][2] =
                            -0.31383578320938577;
                    wbc.ccintorgb[3][3] =
                            1.5197268288746042;
                    wbc.ccintorgb[3][4] = 0;
                    wbc.saturation = 100;

            }

            // Color correction also applies to the color space when white balancing.
            if (wbc.vidimage.wb.mode != 0)
                LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

            // Replicate the first row's settings to both rows and all channels.
            for (int i = 0; i < 2; i++) {
                // The loop copies row 0 into rows 0 and 1. Gamma and dark reference spread the
                // single [0][0] value to all three channels, while bright target and bright
                // reference keep their per-channel values.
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

            // SUCCESS
            return true;
        }
    }
}
