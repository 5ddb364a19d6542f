/*
 * Runs a capture-adjustment dialog for a camera driven through a "64K1M" serial control panel. The
 * dialog keeps three per-unit objects (camera state, adjustment state and serial parameters) in
 * the shared keeper and works on copies until dispose writes them back. Widget changes flow
 * through muiAction and getMuiInput into adjstate. widgetsToCameraAndFormat then encodes adjstate
 * into PRINC bits and 16-bit exsync/prin counts, using ratecalc and framemode.
 * formatToCameraAndWidgets decodes a video format back into adjstate, and setMuiDisable and
 * setMuiConstraints gate the widgets from the resulting state.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXSMD64K1MAdjust extends XCAPCaptureAdjustPanel implements MuiInputee {

    /**
     * Shared holder whose arrays are indexed by getUnitID(). The constructor seeds or copies from
     * it, and dispose stores clones back so the next dialog for the same unit starts from them.
     */
    final PIXCIDXXSMD64K1MParms keeper = PIXCIDXXSMD64K1MParms.keeper;

    // **************************************** Svt. Data Members
    PIXCIDXXSMD64K1MState adjstate = null;

    /**
     * Also assigned to the inherited camctrl. It owns the camera's sync mode list, which
     * lst_syncMode mirrors.
     */
    SMD64K1MControl pan_camctrl;

    // **************************************** Panel Data Members
    MuiDoxInput dox_trigmode;
    /**
     * ni_framerate and ni_trigerate are both bound to adjstate.framerate; flp_framerate shows only
     * one of them at a time.
     */
    MuiNumInput ni_framerate;
    MuiNumInput ni_exposure;
    MuiNumInput ni_trigerate;
    MuiListInput lst_triginput;
    MuiListInput lst_pulsesource;
    MuiListInput lst_imagesperframe;
    MuiListInput lst_syncMode;
    MuiFlip flp_framerate;

    /**
     * card is the outer Capt/Preset tab set and card0 the inner Buf/Res/Trig set; setMuiDisable
     * selects tabs in both by label.
     */
    MuiCard card;
    MuiCard card0;
    MuiBoxN box_trig;

    // **************************************** Constructors
    public PIXCIDXXSMD64K1MAdjust(MuiFrame parent, Kpxlib kpxlib, VideoImageObj vido, ImageVorkerVideo vworker, int options, int channelid, String iniID) {
        super(parent, kpxlib, vido, vworker, true, options);

        // Options bit 1 forces a fresh camera state; otherwise a state saved by an earlier dispose
        // for this unit is reused.
        if (((options & 1) != 0) || keeper.camstate[getUnitID()] == null) {
            keeper.camstate[getUnitID()] = new SMD64K1MState();
        }
        // The same bit 1 discards any saved adjustment state. A saved state is cloned, so edits
        // stay local until dispose.
        if ((options & 1) == 0 && keeper.adjstate[getUnitID()] != null) {
            captadjparms = adjstate = (PIXCIDXXSMD64K1MState) (keeper.adjstate[getUnitID()]).clone();
        } else {
            captadjparms = adjstate = new PIXCIDXXSMD64K1MState();
        }
        // Options bit 4 resets the serial parameters for this unit.
        if (((options & 4) != 0) || keeper.rs232parm[getUnitID()] == null) {
            keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
        }

        // The dialog edits a clone of the keeper's camera state; dispose copies the panel's state
        // back.
        camstate = (SMD64K1MState) (keeper.camstate[getUnitID()]).clone();
        MoiFrases muiFrases = new MoiFrases(this.getClass());

        // With options bit 0x40, the panel is built with NOSHOWANDTELL and showAndTell is deferred
        // to setHooks.
        camctrl =
                pan_camctrl = new SMD64K1MControl(this, (SMD64K1MState) camstate,
                keeper.rs232parm[getUnitID()], "64K1M", iniID,
                ((options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0));

        // Define GUI input widgets.
        // Drop-down selection of sync mode.
        lst_syncMode =
                new MuiListInput(this,
                new RefIntVar(((SMD64K1MState) camstate).syncMode), muiFrases, "Camera Sync Mode",
                MuiStyle.intWidth, true, 32);
        // 101 is the code that setMuiDisable, ratecalc and cameraToFormatAndWidgets test for
        // External sync; any other value is treated as not external.
        lst_syncMode.addItem(muiFrases, "Free Run", 102);
        lst_syncMode.addItem(muiFrases, "External", 101);
        lst_syncMode.fixVar();
        lst_syncMode.setTip(muiFrases, "Camera's operating mode; a duplicate of the Sync Mode control for convenience. See the Dalsa (SMD) camera's manual for more information.");

        // Drop-down selection of external pulse source.
        lst_pulsesource =
                new MuiListInput(this,
                new RefIntVar(adjstate.extpulse), muiFrases,
                "Ext. Trig. Connection", "External Trigger Connection",
                MuiStyle.intWidth, true, 32);
        // 98 routes the trigger through the frame grabber. 117 makes widgetsToCameraAndFormat
        // force no trigger input and single shot, and makes ratecalc skip the computed counts.
        lst_pulsesource.addItem(muiFrases, "Via " + kpxlib.getBoardName(), "Via PIXCI\u00ae", 98);
        lst_pulsesource.addItem(muiFrases, "Camera 'Trig. In'", 117);
        lst_pulsesource.fixVar();
        lst_pulsesource.setTip(muiFrases, "When the camera is in External Sync mode, the external trigger can be connected directly to the Trigger In SMA connector on the back panel of the camera, or to the " + kpxlib.getBoardNameAndNoun() + " which in turn is connected to the Trigger In. The latter provides more flexibility and features; the former reduces the trigger delay when the camera is far away from the " + kpxlib.getBoardNameAndNoun() + ".");

        // Single shot or continuous trigger mode.
        dox_trigmode =
                new MuiDoxInput(this,
                new RefIntVar(adjstate.trigmode), -1, true, 131072);
        // 115 marks single shot and 'c' continuous; widgetsToCameraAndFormat sets PRINC bit 0x2
        // for 'c', and formatToCameraAndWidgets reads it back.
        dox_trigmode.addItem(muiFrases, "Single Shot", 115, true);
        dox_trigmode.addItem(muiFrases, "Continuous", 'c', true);
        dox_trigmode.fixVar();
        dox_trigmode.setTip(muiFrases, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

        // Drop-down selection of trigger input.
        lst_triginput =
                new MuiListInput(this,
                new RefIntVar(adjstate.triginput), muiFrases,
                "Trigger Input", MuiStyle.intWidth, true, 32);
        // 110 means no trigger input. '+' sets PRINC bit 0x01, and '-' sets bits 0x01 and 0x10.
        lst_triginput.addItem(muiFrases, "None", 110);
        lst_triginput.addItem(muiFrases, "Rising Edge", '+');
        lst_triginput.addItem(muiFrases, "Falling Edge", '-');
        lst_triginput.fixVar();
        lst_triginput.setTip(muiFrases, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

        // Framerate
        ni_framerate =
                new MuiNumInput(this,
                muiFrases, "Controlled Frame Rate", null,
                new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(0.01, 250.0),
                new MoiStrDblFreq(102, 3,
                MuiStyle.intWidth,
                786438,
                262144, 262144),
                new MoiIncDecDbl(1.0, 1., 5, 4), MuiStyle.intWidth,
                -1069481952);
        ni_framerate.setTip(muiFrases, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

        // Bound to the same adjstate.framerate as ni_framerate. The 0.01 to 250 range set here is
        // later narrowed to adjstate.maxfr by setMuiConstraints.
        ni_trigerate =
                new MuiNumInput(this,
                muiFrases, "Min. Retrigger Period", null,
                new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(0.01, 250.0),
                new MoiStrDblFreq(102, 3,
                MuiStyle.intWidth,
                786528,
                32, 262144),
                new MoiIncDecDbl(0.01), MuiStyle.intWidth,
                -1069481952);
        ni_trigerate.setTip(muiFrases, "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

        // The upper bound evaluates to 65536 * 4 * 128 / 25000 = 1342.17728. The value itself is
        // recomputed from the camera's integration and pause periods, and setMuiDisable keeps this
        // widget inactive.
        ni_exposure =
                new MuiNumInput(this,
                muiFrases, "Controlled Exposure", null,
                new RefDblVar(adjstate.exposure),
                new MoiConstraintDblTime(0.0128,
                Math.pow(2.0, 16.0) * 4.0 * Math.pow(2.0, 7.0) / 25000.0),
                new MoiStrDblTime(102, 3,
                MuiStyle.intWidth,
                15,
                2, 2),
                new MoiIncDecDbl(.01), MuiStyle.intWidth,
                -1069481952);
        ni_exposure.setTip(muiFrases, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

        // Images per Frame
        lst_imagesperframe =
                new MuiListInput(this,
                new RefIntVar(adjstate.imagesperframe), muiFrases,
                "Images per Frame", MuiStyle.intWidth, true, 32);
        // widgetsToCameraAndFormat copies this value into vidformat.imagesperframe and picks
        // mt.arg[0] from it: 20 for 17 images, 9 otherwise.
        lst_imagesperframe.addItem(muiFrases, "1  (1024x1024)", 1);
        lst_imagesperframe.addItem(muiFrases, "17  (245x252)", 17);
        lst_imagesperframe.fixVar();
        lst_imagesperframe.setTip(muiFrases, "For '1': Show each 1024x1024 image as output by camera as a mosaic of 17 images. For '17': Show each 245x252 image as exposed by camera individually.");

        // Framerate with flip
        flp_framerate =
                new MuiFlip();
        // The keys 102 and 116 are chosen by setMuiDisable: 116 shows the retrigger period when an
        // edge trigger is selected.
        flp_framerate.addFlip(102, ni_framerate);
        flp_framerate.addFlip(116, ni_trigerate);

        // Reads every widget into adjstate (src null) before setMuiDisable evaluates adjstate to
        // set which widgets are active.
        getMuiInput(null);
        setMuiDisable(camstate);
        // Stack widgets into boxes for MuiCard's.
        // Collect trigger widgets in box.
        box_trig =
                new MuiBoxN(muiFrases, "Trigger", new GridBagLayout(),
                3407872);
        // RELATIVE rows stack each widget below the previous one, so the order of these calls is
        // the on-screen order.
        AwtX.gridBagAdd(box_trig, 0,
                GridBagConstraints.RELATIVE, 1, 1,
                GridBagConstraints.EAST,
                lst_syncMode);
        AwtX.gridBagAdd(box_trig, 0,
                GridBagConstraints.RELATIVE, 1, 1,
                GridBagConstraints.EAST,
                lst_pulsesource);
        AwtX.gridBagAdd(box_trig, 0,
                GridBagConstraints.RELATIVE, 1, 1,
                GridBagConstraints.EAST,
                flp_framerate);
        AwtX.gridBagAdd(box_trig, 0,
                GridBagConstraints.RELATIVE, 1, 1,
                GridBagConstraints.EAST,
                ni_exposure);
        AwtX.gridBagAdd(box_trig, 0,
                GridBagConstraints.RELATIVE, 1, 1,
                GridBagConstraints.EAST,
                lst_triginput);
        AwtX.gridBagAdd(box_trig, 0,
                GridBagConstraints.RELATIVE, 1, 1,
                GridBagConstraints.EAST,
                dox_trigmode,
                MuiStyle.getScaledVerticalInsets(50));
        // Collect image output resolution widgets in box
        // (put AOI buttons in).
        MuiBoxN box_res = new MuiBoxN(muiFrases, "Resolution", new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(box_res, 0,
                GridBagConstraints.RELATIVE, 1, 1,
                GridBagConstraints.EAST,
                lst_imagesperframe);
        // btn_aoiall and btn_aoisub come from the superclass and stretch horizontally in the
        // column.
        AwtX.gridBagAdd(box_res, 0,
                GridBagConstraints.RELATIVE, 1, 1,
                GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL,
                btn_aoiall, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(box_res, 0,
                GridBagConstraints.RELATIVE, 1, 1,
                GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL,
                btn_aoisub);

        // Create the Capture tab containing the Buffers, Capture Res,
        // and Capture Trigger collections.
        card0 = new MuiCard(393216);
        // The "Trig" label here and "Capt" below are the names setMuiDisable passes to setCard;
        // renaming a tab requires changing it there too.
        card0.addCard(muiFrases, "Buf", "Capt Buf", box_bufs);
        card0.addCard(muiFrases, "Res", "Capt Res", box_res);
        card0.addCard(muiFrases, "Trig", "Capt Trig", box_trig);
        // Create the primary tabbed panel containing the Capture and
        // Preset tabs.
        card = new MuiCard(1310720);
        card.addCard(muiFrases, "Capt", new MuiBox1(muiFrases, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
        card.addCard(muiFrases, "Preset", pan_saved);

        // Contain panel.
        swingSetLayout(new BorderLayout());
        swingAdd("Center", new MuiBox1(iniID, pan_camctrl));
        // Without a video object the board name is the title; otherwise the configured model name
        // for that unit is used.
        String title =
                vido == null ? (kpxlib.getBoardName()) : (kpxlib.modelName(kpxlib.getConfModel(vido.getUnitID()), true));
        swingAdd("West", new MuiBox1(title, card));

        // Layout and display happen before hooks are set, so the panel exists when camera control
        // starts.
        pack();
        setDefaultLocation();
        setVisible(true);

        // Set up Camera Control
        if ((options & 0x40) == 0) {
            // Calls super.setHooks directly, bypassing this class's override and its showAndTell
            // branch. When bit 0x40 is set, no hooks are installed here.
            super.setHooks();		// Wait until all is created
        }
    }

    /**
     ** Do final touchdown chores for adjustment dialog.
     *
     */
    @Override
    protected void setHooks() {
        // Only a panel built with NOSHOWANDTELL (options bit 0x40) needs its deferred showAndTell
        // before the hooks are set.
        if (((_options) & 0x40) != 0 && pan_camctrl instanceof SMD64K1MControl) {
            pan_camctrl.showAndTell();
        }

        super.setHooks();
    }

    @Override
    public void dispose() {
        // Save state for defaults.
        if (pan_camctrl != null) {	// (If still with us)
            // If the panel's state is not an SMD64K1MState, the cast fails and the keeper keeps
            // its previous camera state.
            try {
                keeper.camstate[getUnitID()] =
                        (SMD64K1MState) pan_camctrl.getCameraState();
            } catch (ClassCastException ex) {
            }
            keeper.rs232parm[getUnitID()] =
                    (RS232SerialControlParms) pan_camctrl.getRS232Parms();
            // A clone is stored, so the keeper's copy does not share an object with this dialog's
            // adjstate.
            keeper.adjstate[getUnitID()] = (PIXCIDXXSMD64K1MState) adjstate.clone();
        }

        // The panel is disposed only after its state and serial parameters have been copied out
        // above.
        if (pan_camctrl != null) {
            pan_camctrl.dispose();
        }

        // Dispose the form.
        super.dispose();
    }

    public static int getAdjustPanelType() {
        // Reports this dialog as a camera-specific custom adjustment panel.
        return TYPECAMERACUSTOM;
    }

    /**
     ** Obtain external sync mode parameters.
     */
    @Override
    protected void snapExsyncParameters(RefString rstr_msg, Object[] rparms) {
        // Hands the trigger box and the sync mode list to snapParameters to gather the external
        // sync settings.
        snapParameters(rstr_msg, rparms,
                box_trig, lst_syncMode);
    }

    // **************************************** Snarf Data Member(s)
    /**
     ** Gather variables from UI (MUI) widgets into underlying variables.
     ** When called from {@link #muiAction muiAction()}, the
     ** <i>src</i> is the widget that changed; when <b>null</b>,
     ** all widgets are read.
     * <p>
     * @param src If non-<b>null</b> then set to triggering object.
     */
    @Override
    void getMuiInput(Object src) {
        // The list and scalar values are copied on every call, whatever src is; only the two frame
        // rate widgets depend on src.
        adjstate.imagesperframe = lst_imagesperframe.getTheVar().get();
        adjstate.trigmode = dox_trigmode.getTheVar().get();
        adjstate.triginput = lst_triginput.getTheVar().get();
        adjstate.extpulse = lst_pulsesource.getTheVar().get();
        adjstate.exposure = ((RefDbl) (ni_exposure.getTheVar())).get();
        // Both frame rate widgets write the same adjstate.framerate, and src picks which one
        // supplies it. When all widgets are read (src null), ni_trigerate is read second, so its
        // value wins.
        if (src == null || src == ni_framerate) {
            adjstate.framerate =
                    ((RefDbl) (ni_framerate.getTheVar())).get();
        }
        if (src == null || src == ni_trigerate) {
            adjstate.framerate =
                    ((RefDbl) (ni_trigerate.getTheVar())).get();
        }

        // The superclass reads its own widgets after this class's fields are up to date.
        super.getMuiInput(src);
    }

    /**
     ** Set all controlling widgets to the current value in the
     ** the corresponding variable. Do NOT alter
     ** anything else. Do NOT change any icons or other supplemental
     ** information.
     */
    @Override
    void setMuiInput() {
        // Pushes values only. Both frame rate widgets receive the same adjstate.framerate, and the
        // sync mode comes from camstate, not adjstate.
        lst_imagesperframe.updateVar(adjstate.imagesperframe);

        dox_trigmode.updateVar(adjstate.trigmode);
        lst_triginput.updateVar(adjstate.triginput);
        lst_pulsesource.updateVar(adjstate.extpulse);
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
        ni_exposure.updateVar(adjstate.exposure);

        lst_syncMode.updateVar(((SMD64K1MState) camstate).syncMode);

        super.setMuiInput();
    }

    /**
     * Set disability and applicability of indicated controlling widgets.
     * @param camstate CameraState variable representing camera's state
     */
    @Override
    void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate) {
        SMD64K1MState smdcamstate = (SMD64K1MState) camstate;
        // The sync mode list is usable only while the camera channel is open or offline.
        lst_syncMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
        // Activity is recorded before the changes below so that newly enabled trigger widgets can
        // be detected afterwards.
        boolean enable_dox_trigmode = dox_trigmode.getActive();
        boolean enable_ni_framerate = ni_framerate.getActive();
        boolean enable_ni_exposure = ni_exposure.getActive();
        boolean enable_lst_triginput = lst_triginput.getActive();
        boolean enable_ni_trigerate = ni_trigerate.getActive();


        // Pulse source needs External sync (101). Trigger mode and trigger input also need the
        // pulse routed via the board (98). Frame rate further needs continuous mode and no trigger
        // input (110).
        lst_pulsesource.setActive(smdcamstate.syncMode == 101, 0);
        dox_trigmode.setActive(smdcamstate.syncMode == 101 && adjstate.extpulse == 98, 0);

        ni_framerate.setActive(smdcamstate.syncMode == 101 && adjstate.extpulse == 98 && adjstate.trigmode == 'c' && adjstate.triginput == 110, 0);
        // Exposure is never editable here; it is derived from integrationPeriod and pausePeriod.
        ni_exposure.setActive(false, 0);
        lst_triginput.setActive(smdcamstate.syncMode == 101 && adjstate.extpulse == 98, 0);
        // Unlike the widgets above, the retrigger period does not test syncMode: an edge trigger
        // with the pulse via the board is enough.
        boolean external =
                ((adjstate.triginput == '+') || (adjstate.triginput == '-'))
                && (adjstate.extpulse == 98);
        ni_trigerate.setActive(external, 0);
        // Example: triginput '-' selects 116 (retrigger period); triginput 110 selects 102 (frame
        // rate).
        flp_framerate.setFlip(adjstate.triginput != '+' && adjstate.triginput != '-' ? 102 : 116);

        // Show the trigger tab if any of its widgets became active.
        if ((!enable_dox_trigmode && dox_trigmode.getActive())
                || (!enable_ni_framerate && ni_framerate.getActive())
                || (!enable_ni_exposure && ni_exposure.getActive())
                || (!enable_lst_triginput && lst_triginput.getActive())
                || (!enable_ni_trigerate && ni_trigerate.getActive())) {
            // setCard failing on an unknown label is ignored, so a missing tab only skips the
            // switch.
            try {
                if (card != null && card0 != null) {
                    card.setCard("Capt");
                    card0.setCard("Trig");
                }
            } catch (IllegalArgumentException ex) {
            }
        }

        super.setMuiDisable(camstate, kpxvidstate);
    }

    /**
     ** Set maximum and minimum values appropriate to the context (current
     ** value of other, etc.) for a class of controlling widgets.
     */
    @Override
    void setMuiConstraints(CameraState camstate, Kpxvidstate kpxvidstate) {
        SMD64K1MState smdcamstate = (SMD64K1MState) camstate;
        // Both rate widgets get the range 0.01 to adjstate.maxfr, and framerate is clamped into
        // it. With maxfr 50, a framerate of 80 becomes 50 and 0 becomes 0.01.
        ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.01, adjstate.maxfr));
        ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.01, adjstate.maxfr));
        adjstate.framerate =
                Math.min(adjstate.maxfr, Math.max(0.01, adjstate.framerate));

        super.setMuiConstraints(camstate, kpxvidstate);
    }

    // **************************************** State Transfer Methods

    /**
     ** Update the adjustment state (trigger mode, frame rate, trigger
     ** input, images per frame) from the video format.
     */
    @Override
    void formatToCameraAndWidgets(
            CameraState camstate, Kpxvidstate fromkpxvidstate) {
        SMD64K1MState smdcamstate = (SMD64K1MState) camstate;
        // Re-adjust trigger mode.
        if ((fromkpxvidstate.xcdxxformat.PRINC & 0x2) == 0) {
            adjstate.trigmode = 115;
        } else {
            adjstate.trigmode = 'c';
        }

        // Re-calculate periods
        double period_unit = 512.0 / adjstate.camclock;

        // Each count is the low 16 bits, in units of 512 camera clocks, scaled by 2 to the power
        // of the shift in PRINC bits 7 to 9 written by ratecalc.
        int exlines = ((int) fromkpxvidstate.xcdxxformat.exsync & 0xffff);
        int prlines = ((int) fromkpxvidstate.xcdxxformat.prin & 0xffff);
        int princ_d = ((fromkpxvidstate.xcdxxformat.PRINC & 0x380) >> 7);

        double tick = exlines * period_unit * Math.pow(2, princ_d);
        double tock = prlines * period_unit * Math.pow(2, princ_d);

        // Example: camclock 25,600,000 gives period_unit 20e-6. With exlines 500, prlines 1500 and
        // shift 0, tick is 0.01 and tock 0.03, so framerate = 1 / 0.04 = 25.
        adjstate.framerate = 1. / (tick + tock);

        // Bit 0x01 enables the trigger and bit 0x10 picks the falling edge. 0x10 alone still
        // decodes to no trigger input (110).
        switch ((int) fromkpxvidstate.xcdxxformat.PRINC & 0x11) {
            case 0x00:
            case 0x10:
                adjstate.triginput =
                        110;
                break;
            case 0x01:
                adjstate.triginput = '+';
                break;
            case 0x11:
                adjstate.triginput = '-';
                break;
        }

        // Set framemode according new setings.
        framemode(camstate, fromkpxvidstate);

        // Adjust res.
        adjstate.imagesperframe = fromkpxvidstate.vidformat.imagesperframe;

        super.formatToCameraAndWidgets(camstate, fromkpxvidstate);
    }

    /**
     ** Transfer settings from camera state (as loaded from a preset) into
     ** video state.
     */
    @Override
    void cameraToFormatAndWidgets(
            CameraState camstate, Kpxvidstate tokpxvidstate) {
        SMD64K1MState smdcamstate = (SMD64K1MState) camstate;
        // Example: integrationPeriod 2 and pausePeriod 1 give exposure 35 and maxfr 1000 / 35,
        // about 28.57. setMuiConstraints and ratecalc cap the frame rate with it.
        adjstate.exposure =
                17.0 * smdcamstate.integrationPeriod + smdcamstate.pausePeriod;
        adjstate.maxfr = 1000.0 / adjstate.exposure;
        // Outside External sync, trigger input, trigger mode and pulse routing are forced to their
        // defaults, and PRINC bits 0 and 1 are cleared.
        if (smdcamstate.syncMode != 101) {
            adjstate.triginput =
                    110;
            adjstate.trigmode =
                    115;
            tokpxvidstate.xcdxxformat.PRINC &= ~3;
            adjstate.extpulse =
                    98;
        }

        // ratecalc must run first because it sets or clears PRINC bit 0x4, which framemode tests.
        ratecalc(camstate, tokpxvidstate);
        framemode(camstate, tokpxvidstate);

        super.cameraToFormatAndWidgets(camstate, tokpxvidstate);
    }

    /**
     ** Transfer camera adjustments which differ between 1024x1024
     ** and seventeen mode.
     **
     */
    @Override
    void widgetsToCameraAndFormat(
            CameraState camstate, Kpxvidstate tokpxvidstate,
            Object src) {
        SMD64K1MState smdcamstate = (SMD64K1MState) camstate;
        // Only exposure is refreshed here; maxfr keeps the value set in cameraToFormatAndWidgets.
        adjstate.exposure = 17.0 * smdcamstate.integrationPeriod + smdcamstate.pausePeriod;

        // Remove old settings.
        tokpxvidstate.xcdxxformat.PRINC = 0;
        // PRINC is rebuilt from zero on each call. Bit 0x4 is a default that ratecalc clears only
        // for External sync with the pulse via the board.
        tokpxvidstate.xcdxxformat.PRINC |= 0x4;

        // With the trigger wired to the camera (117), the board gets no trigger input and single
        // shot, and PRINC bits 0 and 1 are cleared.
        if (adjstate.extpulse == 117) {
            adjstate.triginput =
                    110;
            adjstate.trigmode =
                    115;
            tokpxvidstate.xcdxxformat.PRINC &= ~3;
        }

        // Any edge trigger forces continuous mode. Example: triginput '+' sets trigmode 'c', and
        // the next step sets PRINC bit 0x2.
        if (adjstate.triginput != 110) {
            adjstate.trigmode = 'c';
        }
        if (adjstate.trigmode == 'c') {
            tokpxvidstate.xcdxxformat.PRINC |= 2;
        }

        // ratecalc changes only bits 0x380 and 0x4 of PRINC, so the trigger bits set before and
        // after it are kept.
        ratecalc(camstate, tokpxvidstate);

        switch (adjstate.triginput) {
            case '+':
                tokpxvidstate.xcdxxformat.PRINC |= 0x01;
                tokpxvidstate.xcdxxformat.PRINC &= ~0x10;
                break;
            case '-':
                tokpxvidstate.xcdxxformat.PRINC |= 0x01;
                tokpxvidstate.xcdxxformat.PRINC |= 0x10;
                break;
            case 110:
                tokpxvidstate.xcdxxformat.PRINC &= ~0x01;
                break;
        }

        // Runs after every PRINC bit is final, because field periodicity depends on bits 0x1, 0x2
        // and 0x4.
        framemode(camstate, tokpxvidstate);

        tokpxvidstate.vidformat.imagesperframe = adjstate.imagesperframe;
        // Both branches set voffset 12; only mt.arg[0] differs between the 17-image and
        // single-image layouts.
        if (adjstate.imagesperframe == 17) {
            tokpxvidstate.vidimage.mt.arg[0] = 20;
            tokpxvidstate.vidformat.is.voffset = 12;
        } else {
            tokpxvidstate.vidimage.mt.arg[0] =
                    9;
            tokpxvidstate.vidformat.is.voffset = 12;
        }

        super.widgetsToCameraAndFormat(camstate, tokpxvidstate, src);
        return;
    }

    // **************************************** Private Support Methods

    /**
     *** Update framemode function of parameters.
     */
    private void framemode(CameraState cs, Kpxvidstate kvs) {
        // Effective rule: bit 0x4 or bit 0x2 gives 1, otherwise bit 0x1 gives 2, otherwise 4.
        // Example: PRINC 0x01 gives 2, and PRINC 0x00 gives 4.
        if (((kvs.xcdxxformat.PRINC & 0x1) != 0)
                && ((kvs.xcdxxformat.PRINC & 0x2) == 0)
                && ((kvs.xcdxxformat.PRINC & 0x4) == 0)) {
            kvs.vidformat.is.fieldperiodicity = 2;
        } else if (((kvs.xcdxxformat.PRINC & 0x2) != 0)
                && ((kvs.xcdxxformat.PRINC & 0x4) == 0)) {
            kvs.vidformat.is.fieldperiodicity = 1;
        } else {
            // Default
            kvs.vidformat.is.fieldperiodicity = 4;
        }

        // Bit 0x4 overrides the branches above, so it always yields 1.
        if ((kvs.xcdxxformat.PRINC & 0x4) != 0) {
            kvs.vidformat.is.fieldperiodicity = 1;
        }
    }

    /**
     *** Calculate EXSYNC & PRIN per current parms.
     */
    private void ratecalc(CameraState cs, Kpxvidstate kvs) {
        SMD64K1MState smdcs = (SMD64K1MState) cs;
        // These defaults of one unit each are what gets written when the sync and pulse conditions
        // below do not hold.
        double exsync = 1.0;	// Units of 512 clks
        double prin = 1.0;	// Units of 512 clks
        int exshift = 0;

        // Clears the shift field and both 16-bit counts, then sets bit 0x4 as the default. The
        // condition below clears bit 0x4 again.
        kvs.xcdxxformat.PRINC &= ~0x380;
        kvs.xcdxxformat.prin &= ~0xffff;
        kvs.xcdxxformat.EXSYNC &= ~0;
        kvs.xcdxxformat.exsync &= ~0xffff;
        kvs.xcdxxformat.PRINC |= 0x4;

        if (smdcs.syncMode == 101
                && adjstate.extpulse != 117) {

            kvs.xcdxxformat.PRINC &= ~0x04;

            // Frame rate is capped at maxfr before the period is derived from it.
            adjstate.framerate =
                    Math.min(adjstate.framerate, adjstate.maxfr);

            double period_unit =
                    512.0 / adjstate.camclock;
            double exposure = adjstate.exposure / 1000.;
            adjstate.frametime = 1. / adjstate.framerate;

            // Example with period_unit 20e-6: exposure 10 gives 0.01 s, so exsync is 500.
            // Framerate 25 gives frametime 0.04, so prin = 2000 - 500 = 1500. prin is then raised
            // to fval / period_unit if smaller, and to at least 1.
            exsync = exposure / period_unit;
            prin = (adjstate.frametime) / period_unit - exsync;
            if (prin < (adjstate.fval / period_unit)) {
                prin = adjstate.fval / period_unit;
            }
            prin = Math.max(1, prin);
            // Correct framerate to match.
            adjstate.frametime =
                    (prin + exsync) * period_unit;

            // Halve both counts until they fit in 16 bits.
            while ((exshift <= 7) &&
                    (((int) exsync > 0xffff)
                    || ((int) prin > 0xffff))) {
                // Example: exsync 200000 and prin 70000 halve twice to 50000 and 17500, so exshift
                // is 2 and PRINC gets 2 << 7 = 0x100.
                exsync /= 2;
                prin /= 2;
                ++exshift;
            }
            // If the loop ran past a shift of 7, the shift is held at 7 and both counts are
            // clamped to 0xffff.
            if (exshift >= 8) {
                exshift = 7;
                exsync = Math.min(exsync, 0xffff);
                prin = Math.min(prin, 0xffff);
            }
            // These bits are the princ_d that formatToCameraAndWidgets reads to undo the halving.
            kvs.xcdxxformat.PRINC |= exshift << 7;
        }

        // Both counts are floored at 1 on every path, including the defaults.
        exsync = Math.max(1, exsync);
        prin = Math.max(1, prin);

        // Counts above 32767 wrap to negative shorts. formatToCameraAndWidgets masks them with
        // 0xffff, which restores the unsigned count.
        kvs.xcdxxformat.exsync = (short) (IntX.round(exsync));
        kvs.xcdxxformat.prin = (short) (IntX.round(prin));

        return;
    }

    /**
     ** Take action on changes to MUI (Moi User Interface) components.
     ** A change of the sync mode is forwarded to the camera control;
     ** other inputs are read into the underlying variables.
     ** @param source source of changed item
     ** @param event source of change beyond applying the user.
     */
    @Override
    public void muiAction(Object source, Object event, Object obj) {
        // A sync mode change is pushed into the camera panel's own list and handled there. It
        // returns early, so adjstate is not re-read and muiAction1 is not called for this source.
        if (source == lst_syncMode) {
            pan_camctrl.lst_syncMode.updateVar(lst_syncMode.getTheVar().get());
            pan_camctrl.muiAction(pan_camctrl.lst_syncMode, null, null);
            return;
        }
        if (source instanceof MuiInput) {
            // Passing the changed widget lets getMuiInput pick which frame rate widget supplies
            // adjstate.framerate.
            getMuiInput(source);
        }
        super.muiAction1(source, event);
    }
}
