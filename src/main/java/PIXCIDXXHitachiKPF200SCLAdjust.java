/*
 * Builds a capture-adjustment panel for the camera submodels listed in initModelAndWidgets and
 * keeps three states in step: the camera state held by a serial camera-control panel, the adjusted
 * state adjstate (integration time, frame rate, trigger input and mode) and the frame grabber's
 * video-format state. The constructor takes per-unit state from the shared keeper, loads the
 * submodel's timing constants, builds the trigger, resolution and optional colour widgets and lays
 * them out, while dispose stores the states back. cameraToFormatAndWidgets and
 * widgetsToCameraAndFormat encode timing and trigger choices as PRINC bits and two 16-bit counts
 * through ratecalc and framemode, and formatToCameraAndWidgets decodes those same bits and counts
 * back into adjstate. exportCameraToFormat and downloadFormatToCamera append and extract the
 * camera's upload stream in the format's control data, and the inner white-balance panel supplies
 * preset colour modes.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

@SuppressWarnings("serial")
class PIXCIDXXHitachiKPF200SCLAdjust extends XCAPCaptureAdjustPanel
        implements MuiInputee {

    /**
     * Shared holder whose per-unit arrays (camstate, adjstate, camlinkparm, wbparm), indexed by
     * getUnitID(), carry state from one panel instance to the next: the constructor reads them and
     * dispose writes them back.
     */
    final PIXCIDXXHitachiKPF200SCLParms keeper = PIXCIDXXHitachiKPF200SCLParms.keeper;
    MuiListInput lst_videoTrigger;
    MuiNumInput ni_integrationtime;
    MuiNumInput ni_framerate;
    MuiNumInput ni_trigerate;
    MuiListInput lst_triginput;
    MuiDoxInput dox_trigmode;
    /**
     * Shows ni_framerate under key 'f' or ni_trigerate under key 't'; setMuiDisable picks 't' when
     * the trigger input is an edge, '+' or '-', and 'f' otherwise.
     */
    MuiFlip flp_framerate;
    /**
     * The panel's working adjusted state, also assigned to captadjparms; the keeper's copy is only
     * ever cloned into it in the constructor and cloned out of it in dispose, never shared.
     */
    PIXCIDXXHitachiKPF200SCLState adjstate = null;
    CameraControlRS232 pan_camctrl;
    /**
     * Selects the timing constants in initModelAndWidgets, the window offsets and pixel depths in
     * cameraToFormatAndWidgets, the colour widgets and the camera label; model goes to fgCLMode
     * and is compared with 14 for vertical offsets.
     */
    int submodel;
    int model;
    /**
     * card holds the Capt, Preset and Color pages and card0 the Buf, Res and Trig pages inside
     * Capt; both stay null until late in the constructor, which setMuiDisable checks before
     * switching pages.
     */
    MuiCard card, card0;
    String camtitle;
    MuiBoxN box_trig;

    public PIXCIDXXHitachiKPF200SCLAdjust (MuiFrame parent, Kpxlib pxlib,
                                           VideoImageObj vidobj,
                                           ImageVorkerVideo videoVorker,
                                           int options, int model, int submodel, String camtitle) {
        super(parent, pxlib, vidobj, videoVorker, true, options);
        this.submodel = submodel;
        this.model = model;
        this.camtitle = camtitle;

        // Bit 0x1 of options discards any saved camera state for this unit and starts from a new
        // one; otherwise the saved state is kept and cloned further down.
        if (((options & 1) != 0) || keeper.camstate[getUnitID()] == null) {
            keeper.camstate[getUnitID()] =
                    new HitachiKPF200SCLState();
        }

        // The same bit 0x1 resets the adjusted state; a saved one is cloned, so this panel edits
        // its own object and keeper receives it only when dispose stores a clone.
        if (((options & 1) != 0) || keeper.adjstate[getUnitID()] == null) {
            captadjparms = adjstate = new PIXCIDXXHitachiKPF200SCLState();
        } else {
            captadjparms = adjstate =
                    (PIXCIDXXHitachiKPF200SCLState) keeper.adjstate[getUnitID()].clone();
        }

        // Bit 0x4 of options rebuilds the serial link parameters, passing whether a video object
        // exists; otherwise the saved parameters are reused and only their open flag may change.
        if (((options & 4) != 0) || keeper.camlinkparm[getUnitID()] == null) {
            keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(vidobj != null);
        } else {
            /*
             * If live video, enable serial port.
             */
            if (vidobj != null) {
                // With ctrlmode OFFLINE, the saved port setting is left unchanged instead of being
                // opened.
                if (keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE) {
                    keeper.camlinkparm[getUnitID()].open = 1;
                }
            }
        }

        // The control panel works on a clone, so the keeper's camera state changes only when
        // dispose stores the control panel's current state.
        camstate = (HitachiKPF200SCLState) keeper.camstate[getUnitID()].clone();

        // Without a video object the control panel gets the parms and control returned by
        // nullPxlibCameraLinkSerialControlParms and nullPxlibCameraLinkSerialControl in place of
        // the keeper's parms and a KxclibCamLinkSerialControl for this unit; options bit 0x40
        // passes NOSHOWANDTELL.
        camctrl = pan_camctrl = new HitachiKPF200SCLControl(this,
                (HitachiKPF200SCLState) camstate, (vidobj == null) ? nullPxlibCameraLinkSerialControlParms()
                : keeper.camlinkparm[getUnitID()], camtitle, cameraName(submodel),
                (vidobj == null) ? nullPxlibCameraLinkSerialControl()
                        : new KxclibCamLinkSerialControl(
                        pxlib, getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

        MoiFrases mf = new MoiFrases(this.getClass());

        /*
         * Trigger Mode.
         */
        dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
                -1, true, 131072);
        // The keys 's' and 'c' become adjstate.trigmode; widgetsToCameraAndFormat does not keep
        // 's' together with trigger input 'n', and framemode reads the mode.
        dox_trigmode.addItem(mf, "Single Shot", 's', true);
        dox_trigmode.addItem(mf, "Continuous", 'c', true);
        dox_trigmode.fixVar();
        dox_trigmode
                .setTip(
                        mf,
                        "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

        /*
         * Trigger Input.
         */
        lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
                mf, "Trigger Input", MuiStyle.intWidth, true,
                32);
        // The item keys 'n', '+', '-' and 'b' are the values stored in adjstate.triginput and
        // tested by setMuiDisable, widgetsToCameraAndFormat and formatToCameraAndWidgets, so they
        // must stay in step with those methods.
        lst_triginput.addItem(mf, "None", 'n');
        lst_triginput.addItem(mf, "Rising Edge", '+');
        lst_triginput.addItem(mf, "Falling Edge", '-');
        lst_triginput.addItem(mf, "Snap Button", "Button", 'b');
        lst_triginput.fixVar();
        lst_triginput
                .setTip(
                        mf,
                        "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");

        /*
         * Integration time.
         */
        ni_integrationtime = new MuiNumInput(this, mf, "Controlled Integration",
                null, new RefDblVar(adjstate.integration),
                new MoiConstraintDblTime(2 * adjstate.hperiod, 497.0),
                new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 4, 4),
                new MoiIncDecDbl(1.0),
                MuiStyle.intWidth, -1069481952);
        ni_integrationtime
                .setTip(
                        mf,
                        "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

        /*
         * Frame interval.
         */
        ni_framerate = new MuiNumInput(this, mf, "Controlled Frame Rate", null,
                new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(0.002012072434607646, adjstate.maxframerate),
                new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786438, 262144, 262144),
                new MoiIncDecDbl(1.0, 1.0, 5, 4),
                MuiStyle.intWidth, -1069481952);
        ni_framerate
                .setTip(
                        mf,
                        "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

        /*
         * Trigger interval: triger rate.
         */
        ni_trigerate = new MuiNumInput(this, mf, "Min. Retrigger Period", null,
                new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(0.002012072434607646, adjstate.maxframerate),
                new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786528, 32, 262144),
                new MoiIncDecDbl(1.0, 1.0, 5, 4),
                MuiStyle.intWidth,
                -1069481952);
        // Both rate inputs start from adjstate.framerate; getMuiInput reads back whichever one
        // changed, and setMuiInput writes the single value to both.
        ni_trigerate
                .setTip(mf,
                        "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

        // Only these four submodels build the white-balance panel and call the Bayer widget
        // helpers; the layout below adds ni_sharpen, lst_bayeralg and pan_whitebalance2 only when
        // they are non-null.
        if (submodel == 541 || submodel == 542 || submodel == 548 || submodel == 543) {
            pan_whitebalance2 = new WhiteBalance2Panel(null, pxlib, vidobj, videoVorker,
                    keeper.wbparm[getUnitID()], 513);

            addBayerSharpenWidget(mf);
            addBayerAlgWidget(mf);
        }
        /*
         * Frame interval controls.
         */
        flp_framerate = new MuiFlip();
        // The keys 'f' and 't' must match the ones setMuiDisable passes to setFlip.
        flp_framerate.addFlip('f', ni_framerate);
        flp_framerate.addFlip('t', ni_trigerate);

        /*
         * Use/init possibly adjusted state.
         */
        initModelAndWidgets();
        // initModelAndWidgets must run here: it sets hperiod, pixcistep, maxframerate and
        // nominalframerate, which ratecalc and setMuiConstraints use, and throws for an unlisted
        // submodel before any layout is built; getMuiInput(null) then copies every widget value
        // into adjstate.
        getMuiInput(null); // Prepare to use adjusted state.
        setMuiDisable(camstate);

        /*
         * Assemble trigger box.
         */
        box_trig = new MuiBoxN(mf, "Trigger",
                new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_integrationtime);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode,
                MuiStyle.getScaledVerticalInsets(50));

        /*
         * Assemble Resolution box.
         */
        MuiBoxN box_resolution = new MuiBoxN(mf, "Resolution",
                new GridBagLayout(), 3407872);
        if (ni_sharpen != null) {
            AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
        }
        if (lst_bayeralg != null) {
            AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
        }
        AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
                MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

        /*
         * Assemble contents card.
         */
        card0 = new MuiCard(393216);
        // setMuiDisable selects pages by the names "Capt" and "Trig", so those names here and in
        // card below must match the ones used there.
        card0.addCard(mf, "Buf", "Capt Buf", box_bufs);
        card0.addCard(mf, "Res", "Capt Res", box_resolution);
        card0.addCard(mf, "Trig", "Capt Trig", box_trig);

        card = new MuiCard(1310720);
        card.addCard(mf, "Capt",
                new MuiBox1(mf, "Capture",
                        new MuiBorderPanel(null, null, card0, null,
                                box_live)));
        card.addCard(mf, "Preset", pan_saved);
        if (pan_whitebalance2 != null) {
            card.addCard(mf, "Color", new MuiBox1(mf, "Color & White Balance", pan_whitebalance2));
        }

        /*
         * Layout panel.
         */
        swingSetLayout(new BorderLayout());
        // The camera-control panel sits on the east; the capture pages fill the centre, titled
        // with the board name when there is no video object, else with the configured model name
        // for its unit.
        swingAdd(BorderLayout.EAST, new MuiBox1(camtitle, pan_camctrl));
        swingAdd(BorderLayout.CENTER,
                new MuiBox1(vidobj == null
                        ? pxlib.getBoardName()
                        : pxlib.modelName(
                        pxlib.getConfModel(vidobj.getUnitID()), true), card));

        pack();
        setDefaultLocation();
        setVisible(true);
        // With bit 0x40 set, hooks are not installed here; the setHooks override handles that
        // case, calling showAndTell on the control panel before super.setHooks.
        if ((options & 0x40) == 0) {
            super.setHooks();
        }
    }

    @Override
    protected void setHooks() {
        // Only in the 0x40 case, where construction passed NOSHOWANDTELL and skipped setHooks, is
        // showAndTell run here.
        if ((_options & 0x40) != 0) {
            if (pan_camctrl instanceof HitachiKPF200SCLControl) {
                ((HitachiKPF200SCLControl) pan_camctrl).showAndTell();
            }
        }
        super.setHooks();
    }

    @Override
    public void dispose() {
        if (pan_camctrl != null) {
            try {
                // A camera state of another class throws ClassCastException, which is swallowed so
                // the keeper keeps its previous state for this unit.
                keeper.camstate[getUnitID()] =
                        (HitachiKPF200SCLState) pan_camctrl.getCameraState();
            } catch (ClassCastException e) {

            }

            // Comparing class names keeps the cast below from failing when the control panel holds
            // serial parms of a different class than the keeper's; in that case the keeper's parms
            // stay as they were.
            if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.
                    camlinkparm[getUnitID()].getClass().getName())) {
                keeper.camlinkparm[getUnitID()] =
                        (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
            }
            keeper.adjstate[getUnitID()] =
                    (PIXCIDXXHitachiKPF200SCLState) adjstate.clone();
        }
        // The control panel is disposed only after its camera state and serial parms have been
        // read above.
        if (pan_camctrl != null) {
            pan_camctrl.dispose();
        }
        if (pan_whitebalance2 != null) {
            // The keeper receives a copy of the white-balance parameters, not the panel's own
            // object.
            keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
        }

        super.dispose();
    }

    /**
     * Obtain type of adjustment panel.
     *
     * @return Value representative of panel type.
     */
    public static int getAdjustPanelType() {
        return TYPECAMERACUSTOM;
    }

    /**
     * Snapshot parameters for the trigger box and integration time.
     *
     * @param ret   Receives the snapshot description.
     * @param args Additional parameters.
     */
    @Override
    protected void snapExsyncParameters(RefString ret, Object args[]) {
        // Only the trigger box and the integration input are snapshotted, not the resolution or
        // colour widgets.
        snapParameters(ret, args, box_trig, ni_integrationtime);
    }

    /**
     * Update internal video-control state with current user-specified inputs.
     *
     * @param src Input that changed, or null to read all of them.
     */
    @Override
    void getMuiInput(Object src) {
        /*
         * Update the adjusted state from the user's current selections.
         */
        adjstate.integration = ((RefDbl) ni_integrationtime.getTheVar()).get();
        adjstate.triginput = lst_triginput.getTheVar().get();
        adjstate.trigmode = dox_trigmode.getTheVar().get();

        // With src null, both inputs are read, and ni_trigerate, read second, decides
        // framerate.
        if (src == null || src == ni_framerate) {
            adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
        }
        if (src == null || src == ni_trigerate) {
            adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
        }
        super.getMuiInput(src);
    }

    /**
     * Update user Inputs from internal state.
     */
    @Override
    void setMuiInput() {
        ni_integrationtime.updateVar(adjstate.integration);
        // Both frame-rate inputs display the one adjstate.framerate value.
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
        lst_triginput.updateVar(adjstate.triginput);
        dox_trigmode.updateVar(adjstate.trigmode);
        super.setMuiInput();
    }

    /**
     * Initializes parameters specific to model of camera and module.
     */
    private void initModelAndWidgets() {

        // Each case sets four constants: hperiod, pixcistep (the time per count used by ratecalc
        // and formatToCameraAndWidgets), and maxframerate equal to nominalframerate. For example,
        // submodel 532's step of 1.7655172413793105e-05 lets a 16-bit count cover up to about
        // 65535 × 1.7655e-05 ≈ 1.157 before ratecalc must prescale.
        switch (submodel) {
            default:
                // Any submodel not listed, 544 among them, throws; the constructor calls this
                // before building the layout, so construction ends here.
                throw new IllegalArgumentException();

            case 532: // KP_FD140

                adjstate.hperiod = 2.9833825591455593e-05;
                adjstate.pixcistep = 1.7655172413793105e-05;
                adjstate.maxframerate = 30;
                adjstate.nominalframerate = 30;
                break;

            case 538: // KP_F80
            case 546: // KP_F80

                adjstate.hperiod = 3.527834615113243e-5;
                adjstate.pixcistep = 2.8444444444444444e-05;
                adjstate.maxframerate = 35.7;
                adjstate.nominalframerate = 35.7;
                break;

            case 534: 	// KP_F30
            case 535:	// KP_FB30
            case 542: 	// KP_FR30
            case 545:	// KP_F30

                adjstate.hperiod = 31.77831447820008e-6;
                adjstate.pixcistep = 41.71861122654347e-6;
                adjstate.maxframerate = 59.7;
                adjstate.nominalframerate = 59.7;
                break;

            case 536:	// KP_F31
            case 543:	// KP_FR31

                adjstate.hperiod = 1.5888147442008263e-05;
                adjstate.pixcistep = 41.71861122654347e-6;
                adjstate.maxframerate = 119.2;
                adjstate.nominalframerate = 119.2;
                break;

            case 533:	// KP_F230
            case 548:	// KP_FR230
                adjstate.hperiod = 2.6666666666666667e-05;
                adjstate.pixcistep = 2.8444444444444444e-05;
                adjstate.maxframerate = 29.9;
                adjstate.nominalframerate = 29.9;
                break;

            case 537:	// KP_F500
            case 541:	// KP_FR500

                adjstate.hperiod = 3.0062530062530064e-05;
                adjstate.pixcistep = 16.0e-6;
                adjstate.maxframerate = 16.0;
                adjstate.nominalframerate = 16.0;
                break;

            case 540:	// KP_FD202

                adjstate.hperiod = 3.0062530062530064e-05;
                adjstate.pixcistep = 1.4222222222222222e-05;
                adjstate.maxframerate = 29.0;
                adjstate.nominalframerate = 29.0;
                break;

            case 539: 	// KP_F200
            case 547:	// KP_F200

                adjstate.hperiod = 53.33333333333333e-6;
                adjstate.pixcistep = 2.8444444444444444e-05;
                adjstate.maxframerate = 14.9;
                adjstate.nominalframerate = 14.9;
                break;
        }

    }

    /**
     * Enables/disables controls based on internal state.
     */
    @Override
    void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
        // Each widget's previous active state is kept so that a change from inactive to active can
        // be detected after the updates below.
        HitachiKPF200SCLState cstate =
                (HitachiKPF200SCLState) camstate;
        boolean oactive = ni_integrationtime.getActive();
        boolean oactive1 = ni_framerate.getActive();
        boolean oactive2 = lst_triginput.getActive();
        boolean oactive3 = dox_trigmode.getActive();
        boolean oactive4 = ni_trigerate.getActive();

        // Integration is editable only in video mode 116; trigger input and mode in modes 116 or
        // 102; the free-running rate only in those modes with continuous mode and no trigger
        // input; the retrigger period only with an edge input, '+' or '-'.
        ni_integrationtime.setActive(cstate.videoMode == 116, 0);
        ni_framerate.setActive((cstate.videoMode == 116 ||
                cstate.videoMode == 102) && adjstate.trigmode == 'c' && adjstate.triginput == 'n',
                0);
        lst_triginput.setActive(cstate.videoMode == 116 ||
                cstate.videoMode == 102, 0);
        dox_trigmode.setActive(cstate.videoMode == 116 ||
                cstate.videoMode == 102, 0);
        ni_trigerate.setActive(adjstate.triginput == '+' ||
                adjstate.triginput == '-', 0);

        flp_framerate.setFlip(adjstate.triginput == '+' ||
                adjstate.triginput ==
                        '-' ? 't' :
                'f');

        // When any widget has just become active, the Trig page inside Capt is brought to front so
        // the user sees it; card and card0 are null until the constructor builds them, and an
        // IllegalArgumentException from setCard is ignored.
        if (!oactive && ni_integrationtime.getActive() ||
                !oactive1 && ni_framerate.getActive() ||
                !oactive2 && lst_triginput.getActive() ||
                !oactive3 && dox_trigmode.getActive() ||
                !oactive4 && ni_trigerate.getActive()) {

            try {
                if (card != null && card0 != null) {
                    card.setCard("Capt"); // Select new enabled group.
                    card0.setCard("Trig"); // Select new enabled group.
                }
            } catch (IllegalArgumentException e) {
            }
        }

        super.setMuiDisable(camstate, vidstate);
    }

    /**
     * Updates frame-rate constraints and clamps the adjusted frame rate.
     */
    @Override
    void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
        // Both rate inputs get the range 0.005 to maxframerate, and adjstate.framerate is clamped
        // into it directly, e.g. with maxframerate 16.0 a rate of 20 becomes 16.0 and 0.001
        // becomes 0.005; a rate kept this way also keeps 1 / framerate in ratecalc finite.
        ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.005,
                adjstate.maxframerate));
        ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.005,
                adjstate.maxframerate));
        adjstate.framerate = Math.min(adjstate.maxframerate,
                Math.max(0.005, adjstate.framerate));

        super.setMuiConstraints(camstate, vidstate);
    }

    /**
     * Update camera-control state and adjusted state, to reflect the
     * video-format state.
     *
     * @param camstate Reference to camera state to update.
     * @param vidstate Reference to video-format state to read.
     */
    @Override
    void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
        HitachiKPF200SCLState cstate =
                (HitachiKPF200SCLState) camstate;

        /*
         * Correct capture parms.
         */
        cstate.databit = vidstate.vidformat.dat.pixbits[0][0][0];

        // The low 16 bits of exsync hold the integration count and those of prin the count for the
        // rest of the frame period, the same layout ratecalc writes.
        int prinnum = vidstate.xcdxxformat.exsync & 0xffff;	// PRINNUM counter
        int printot = vidstate.xcdxxformat.prin & 0xffff; 	// PRITOT

        double integration = 0, framerate = 0;
        // PRINC bit 0x40 marks prescaling, with prescale-1 in bits 7..9, so each count stands for
        // pixcistep × 2^(field+1); e.g. field 2 scales by 8, undoing the three halvings ratecalc
        // applied.
        if ((vidstate.xcdxxformat.PRINC & 0x40) == 0) {
            integration = prinnum * adjstate.pixcistep;
            framerate = printot * adjstate.pixcistep;
        } else {
            int prescale =
                    (vidstate.xcdxxformat.PRINC & 0x380) >> 7;
            integration = prinnum *
                    adjstate.pixcistep * Math.pow(2, prescale + 1);
            framerate = printot *
                    adjstate.pixcistep * Math.pow(2, prescale + 1);

        }
        // The frame period is integration plus the remaining time, e.g. counts 240 and 559 with
        // pixcistep 41.71861122654347e-6 give 0.010012 + 0.023321 = 0.033333, a rate of about
        // 30.0.
        adjstate.framerate = 1 / (integration + framerate);
        adjstate.integration = integration;

        // Bits 0x1, 0x2 and 0x10 select the trigger and all eight combinations map to a case;
        // widgetsToCameraAndFormat writes 0x2 for 'n', 0x3 for '+', 0x13 for '-' and 0x0 for 'b',
        // each of which decodes back to the same input.
        switch (vidstate.xcdxxformat.PRINC & 0x13) {
            case 0x00:
            case 0x10:
                adjstate.triginput = 'b'; // Snap;
                adjstate.trigmode = 's'; // Single;
                break;
            case 0x01:
            case 0x03:
                adjstate.triginput = '+'; // Rising;
                adjstate.trigmode = 's'; // Single;
                break;
            case 0x02:
            case 0x12:
                adjstate.triginput = 'n'; // None;
                adjstate.trigmode = 'c'; // Continuous;
                break;
            case 0x11:
            case 0x13:
                adjstate.triginput = '-'; // Falling;
                adjstate.trigmode = 's'; // Single;
                break;
        }

        // framemode recomputes fieldperiodicity from the same PRINC bits and the trigger mode just
        // decoded.
        framemode(vidstate);

        super.formatToCameraAndWidgets(camstate, vidstate);
    }

    @Override
    void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
        HitachiKPF200SCLState cstate =
                (HitachiKPF200SCLState) camstate;

        /*
         * Without mode bit 2 of the frame grabber, fall back from
         * 10 or 12 bits to 8 bits.
         */
        if (submodel == 532 ||
                submodel == 540) {
            if ((fgCLMode(model) & 2) == 0) {
                if (cstate.databit == 10 || cstate.databit == 12) {
                    cstate.databit = 8;
                }
            }
        }

        // Video mode 118 is replaced by 0x6e before use, so the rest of this method and ratecalc
        // see 0x6e, for which ratecalc reports the nominal rate.
        if (cstate.videoMode == 118) {
            cstate.videoMode = 0x6e;
        }
        // Bit 0x4 mirrors trigaPolarity == 0x6e; clearing it first keeps an earlier setting from
        // persisting.
        vidstate.xcdxxformat.PRINC &= ~0x4;
        if (cstate.trigaPolarity == 0x6e) {
            vidstate.xcdxxformat.PRINC |= 0x4;
        }
        if (cstate.videoMode == 102) {
            // In mode 102 integration follows the camera's shutterSpeed scaled by 1.0e-3, e.g. 10
            // becomes 0.01.
            adjstate.integration = cstate.shutterSpeed * 1.0e-3;
        }

        /*
         * Correct output parms.
         */
        vidstate.vidformat.yviddim[1] = cstate.aoiHeight;
        // Height follows the camera AOI and width starts at MAXWIDTH; the binning case below can
        // replace both.
        vidstate.vidformat.ydatdim[1] = cstate.aoiHeight;
        vidstate.vidformat.xviddim[1] = cstate.MAXWIDTH; // Max.
        vidstate.vidformat.xdatdim[1] = cstate.MAXWIDTH;

        // In most submodel blocks voffset is 0 (1 when model is 14), hoffset 0, with larger
        // offsets when the camera's vd or hd flag is 1; each block also sets rnl, the minimum
        // remaining-period count ratecalc enforces.
        if (submodel == 534 ||
                submodel == 542 ||
                submodel == 535 ||
                submodel == 545) {
            vidstate.vidformat.is.pixelsperclock = 1;
            vidstate.vidformat.is.voffset = 0;

            if (model == 14) {
                vidstate.vidformat.is.voffset = 1;
            }
            vidstate.vidformat.is.hoffset = 0;

            if (cstate.vd == 1) {
                vidstate.vidformat.is.voffset = 6;
            }
            // Only in this group does bp.arg[1] follow hd: 1 when hd is 1, else 0.
            vidstate.vidimage.bp.arg[1] = 0;
            if (cstate.hd == 1) {
                vidstate.vidformat.is.hoffset = 60;
                vidstate.vidimage.bp.arg[1] = 1;
            }
            adjstate.rnl = 8;
        }
        if (submodel == 536 ||
                submodel == 543) {
            vidstate.vidformat.is.voffset = 0;

            if (model == 14) {
                vidstate.vidformat.is.voffset = 1;
            }
            vidstate.vidformat.is.hoffset = 0;

            if (cstate.vd == 1) {
                vidstate.vidformat.is.voffset = 12;
            }
            if (cstate.hd == 1) {
                vidstate.vidformat.is.hoffset = 30;
            }
            vidstate.vidformat.pixelheight[0] = 1;
            vidstate.vidformat.pixelwidth[0] = 1;
            vidstate.vidformat.pixelheight[1] = 1;
            vidstate.vidformat.pixelwidth[1] = 1;
            // With binning 258 the format is fixed at 640 by 246 with pixelheight[0] of 2, and
            // offsets are chosen again, replacing those set just above.
            if (cstate.binning == 258) { // 2 by 2 Binning.
                vidstate.vidformat.pixelheight[0] = 2;
                vidstate.vidformat.is.hoffset = 0;
                vidstate.vidformat.is.voffset = 0;
                if (model == 14) {
                    vidstate.vidformat.is.voffset = 1;
                }
                if (cstate.vd == 1) {
                    vidstate.vidformat.is.voffset = 6;
                }
                if (cstate.hd == 1) {
                    vidstate.vidformat.is.hoffset = 64;
                }
                vidstate.vidformat.xviddim[1] = 640;
                vidstate.vidformat.xdatdim[1] = 640;
                vidstate.vidformat.yviddim[1] = 246;
                vidstate.vidformat.ydatdim[1] = 246;
            }
            adjstate.rnl = 8;
        }
        if (submodel == 538 ||
                submodel == 546) {
            // This group alone uses rnl 14 and a voffset of 1 regardless of model or vd.
            vidstate.vidformat.is.voffset = 1;
            vidstate.vidformat.is.hoffset = 0;
            if (cstate.hd == 1) {
                vidstate.vidformat.is.hoffset = 129;
            }
            adjstate.rnl = 14;
        }
        if (submodel == 540) {
            vidstate.vidformat.is.voffset = 0;
            if (model == 14) {
                vidstate.vidformat.is.voffset = 1;
            }
            if (cstate.vd == 1) {
                vidstate.vidformat.is.voffset = 15;
            }
            vidstate.vidformat.is.hoffset = 0;
            // Here the 97 horizontal offset needs both hd and vd set.
            if (cstate.hd == 1 && cstate.vd == 1) {
                vidstate.vidformat.is.hoffset = 97;
            }
            adjstate.rnl = 8;

            // pixiesperclock of 4 and camlinkconfig of 0 for 8-bit data, or 16945 for other
            // depths, apply only to submodel 540.
            vidstate.vidformat.is.pixiesperclock = 4;
            vidstate.vidformat.camlinkconfig = 0;
            if (cstate.databit != 8)
            	vidstate.vidformat.camlinkconfig = 16945;
        }
        if (submodel == 532) {
            vidstate.vidformat.is.voffset = 0;
            if (model == 14) {
                vidstate.vidformat.is.voffset = 1;
            }
            if (cstate.vd == 1) {
                vidstate.vidformat.is.voffset = 13;
            }
            vidstate.vidformat.is.hoffset = 0;
            if (cstate.hd == 1) {
                vidstate.vidformat.is.hoffset = 373;
            }
            adjstate.rnl = 8;
        }
        if (submodel == 539 ||
                submodel == 547) {
            vidstate.vidformat.is.voffset = 0;
            if (model == 14) {
                vidstate.vidformat.is.voffset = 1;
            }
            vidstate.vidformat.is.hoffset = 1;
            if (cstate.vd == 1) {
                vidstate.vidformat.is.voffset = 10;
                // With model 14 the vd offset in this group is 9 rather than 10.
                if (model == 14) {
                    vidstate.vidformat.is.voffset = 9;
                }
            }
            if (cstate.hd == 1) {
                vidstate.vidformat.is.hoffset = 162;
            }
            adjstate.rnl = 8;
        }
        if (submodel == 533 ||
                submodel == 548) {
            vidstate.vidformat.is.voffset = 0;
            if (model == 14) {
                vidstate.vidformat.is.voffset = 1;
            }
            vidstate.vidformat.is.hoffset = 0;
            if (cstate.vd == 1) {
                vidstate.vidformat.is.voffset = 10;
            }
            if (cstate.hd == 1) {
                vidstate.vidformat.is.hoffset = 79;
            }
            adjstate.rnl = 8;
        }
        if (submodel == 537 ||
                submodel == 541) {
            vidstate.vidformat.is.voffset = 0;
            if (model == 14) {
                vidstate.vidformat.is.voffset = 1;
            }
            vidstate.vidformat.is.hoffset = 4;
            if (cstate.vd == 1) {
                vidstate.vidformat.is.voffset = 9;
            }
            if (cstate.hd == 1) {
                vidstate.vidformat.is.hoffset = 600;
            }
            adjstate.rnl = 8;
        }

        // Pixel depth defaults to 8 bits with pixmems 1, and 10 or 12 bits set pixmems 2; submodel
        // 540 has its own pixmems and pixhints values, the hints becoming 36 for 10 or 12 bits.
        vidstate.vidformat.dat.pixbits[0][0][0] = 8;
        vidstate.vidformat.dat.pixbits[0][0][1] = 8;
        vidstate.vidformat.dat.pixmems[0] = 1;
        if (submodel == 540) {
            vidstate.vidformat.dat.pixmems[0] = 0x1004;
        }
        if (submodel == 540) {
            vidstate.vidformat.dat.pixhints[0] = 67;
        }
        if (cstate.databit == 10) {
            vidstate.vidformat.dat.pixbits[0][0][0] = 10;
            vidstate.vidformat.dat.pixbits[0][0][1] = 10;
            vidstate.vidformat.dat.pixmems[0] = 2;
            if (submodel == 540) {
                vidstate.vidformat.dat.pixhints[0] = 36;
            }
        }
        if (cstate.databit == 12) {
            vidstate.vidformat.dat.pixbits[0][0][0] = 12;
            vidstate.vidformat.dat.pixbits[0][0][1] = 12;
            vidstate.vidformat.dat.pixmems[0] = 2;
            if (submodel == 540) {
                vidstate.vidformat.dat.pixhints[0] = 36;
            }
        }
        // Only video modes 0x74 (116) and 0x66 (102), the modes that enable the trigger widgets in
        // setMuiDisable, run ratecalc and set bit 0x8; other modes force single mode with no
        // trigger input and clear bits 0x1 to 0x8, so framemode then picks fieldperiodicity 1.
        vidstate.xcdxxformat.PRINC &= ~0x8;
        if (cstate.videoMode == 0x74 ||
                cstate.videoMode == 0x66) {

            ratecalc(camstate, vidstate);
            vidstate.xcdxxformat.PRINC |= 0x8;
        } else {
            adjstate.trigmode = 's';
            adjstate.triginput = 'n';
            vidstate.xcdxxformat.PRINC &= ~0xf;
        }

        framemode(vidstate);

        super.cameraToFormatAndWidgets(camstate, vidstate);
    }

    /**
     * Update wrapper information from widgets.
     *
     * @param camstate  Reference to camera state to (re)initialize.
     * @param vidstate  Reference to video-format state to (re)initialize.
     * @param src       Input that changed, or null.
     */
    @Override
    void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate,
                                  Object src) {
        HitachiKPF200SCLState cstate =
                (HitachiKPF200SCLState) camstate;

        // PRINC and prin are rebuilt from scratch on every widget change, so no bit of the
        // previous format carries over; ratecalc then fills the counts.
        vidstate.xcdxxformat.PRINC = 0;
        vidstate.xcdxxformat.prin = 0;

        if (cstate.trigaPolarity == 0x6e) {
            vidstate.xcdxxformat.PRINC |= 0x4;
        }

        // Single mode with no trigger input is not kept: if the trigger-input list was the last
        // change, mode becomes continuous, otherwise the input becomes the Snap button 'b'.
        if (adjstate.trigmode == 's' && adjstate.triginput == 'n') {
            if (src == lst_triginput) {	// If disabled last choice.
                adjstate.trigmode = 'c';
            } else {	// Probably derived, not choice - default to snap.
                adjstate.triginput = 'b';
            }
        }
        // Editing integration resets the rate to maxframerate, so ratecalc sets the remaining
        // period to 1 / maxframerate minus the integration, floored at zero and then at rnl
        // counts; e.g. maxframerate 30 with integration 0.05 leaves zero, raised to rnl counts.
        if (src == ni_integrationtime && pxlib != null) {
            adjstate.framerate = adjstate.maxframerate;
        }

        // Choosing any input other than 'n' forces single mode, and choosing continuous mode
        // forces input 'n'; with pxlib null these couplings are skipped.
        if (src == lst_triginput && pxlib != null &&
                adjstate.triginput != 'n') {
            adjstate.trigmode = 's';
        }

        if (src == dox_trigmode && pxlib != null &&
                adjstate.trigmode == 'c') {
            adjstate.triginput = 'n';
        }

        // Bit 0x2 is set for 'n', '+' and '-', bit 0x1 for the two edges and bit 0x10 only for
        // '-'; 'b' leaves all three clear. formatToCameraAndWidgets decodes the same bits.
        switch (adjstate.triginput) {
            case 'n': // None.

                vidstate.xcdxxformat.PRINC &= ~0x1;
                vidstate.xcdxxformat.PRINC |= 0x2;
                break;

            case '+': // Rising.

                vidstate.xcdxxformat.PRINC |= 0x1;
                vidstate.xcdxxformat.PRINC &= ~0x10;
                vidstate.xcdxxformat.PRINC |= 0x2;
                break;

            case '-': // Falling.

                vidstate.xcdxxformat.PRINC |= 0x1;
                vidstate.xcdxxformat.PRINC |= 0x10;
                vidstate.xcdxxformat.PRINC |= 0x2;
                break;

            case 'b': // Button.

                vidstate.xcdxxformat.PRINC &= ~0x1;
                vidstate.xcdxxformat.PRINC &= ~0x2;
                break;
        }

        // ratecalc must run before framemode because it sets bit 0x8, which framemode tests.
        ratecalc(camstate, vidstate);

        framemode(vidstate);

        super.widgetsToCameraAndFormat(camstate, vidstate, src);
    }

    /*
     * Determines integration/frame rate parameters.
     */
    private void ratecalc(CameraState camstate, Kpxvidstate vidstate) {
        HitachiKPF200SCLState cstate =
                (HitachiKPF200SCLState) camstate;
        // The prescale field and both 16-bit counts are cleared before being recomputed.
        vidstate.xcdxxformat.PRINC &= ~0x380;
        vidstate.xcdxxformat.prin &= ~0xffff;
        vidstate.xcdxxformat.EXSYNC &= ~0x0;
        vidstate.xcdxxformat.exsync &= ~0xffff;

        int prescale;
        double t, period, printot, prinnum;
        // Integration becomes prinnum counts; the rest of the period 1 / framerate, floored at
        // zero and then at rnl counts, becomes printot. Example: pixcistep 41.71861122654347e-6,
        // integration 0.01 and framerate 30 give prinnum 239.70 and printot 559.30.
        period = Math.max(0, adjstate.integration);
        t = Math.max(0, 1 / adjstate.framerate - period);
        prinnum = period / adjstate.pixcistep;
        printot = t / adjstate.pixcistep;
        printot = Math.max(adjstate.rnl, printot);

        /*
         * Halve the counts until both fit in 16 bits.
         */
        prescale = 0;
        // Each pass halves both counts together; the loop stops once both fit in 16 bits or after
        // eight halvings, so prescale ends between 0 and 8. Example: integration 5 with pixcistep
        // 16e-6 gives 312500, halved to 156250, 78125 and 39062.5, so prescale is 3.
        while (prescale <= 7) {
            if (prinnum <= 65535 && printot <= 65535) {
                break;
            }
            prinnum /= 2.0;
            printot /= 2.0;
            prescale++;
        }
        vidstate.xcdxxformat.PRINC &= ~0x40;
        // Bit 0x40 marks any prescaling and bits 7..9 hold prescale-1, so prescale 3 writes 0x40 |
        // 0x100; formatToCameraAndWidgets multiplies by 2^(field+1) to undo it.
        if (prescale > 0) {
            vidstate.xcdxxformat.PRINC |= 0x40 | ((prescale - 1) << 7);
        }

        // Counts are floored at 1 and rounded; the short cast keeps only the low 16 bits, which
        // exsync and prin hold, e.g. 239.70 and 559.30 become 240 and 559.
        printot = Math.max(printot, 1.0);
        prinnum = Math.max(prinnum, 1.0);
        vidstate.xcdxxformat.exsync = (short) IntX.round(prinnum);
        vidstate.xcdxxformat.prin = (short) IntX.round(printot);

        double afr;
        // This is the frame rate implied by the counts before rounding, times the 2^prescale of
        // the halvings. Video mode 0x6e reports the submodel's nominal rate instead.
        afr = 1 / (((prinnum * adjstate.pixcistep) +
                (printot * adjstate.pixcistep)) * Math.pow(2, prescale));

        if (cstate.videoMode == 0x6e) {
            afr = adjstate.nominalframerate;
        }

        // The rate is stored as a ratio through IntX.doubleToRatio, and bit 0x8 then marks the
        // counts as set, which framemode tests.
        vidstate.vidformat.is.framerate = IntX.doubleToRatio(
                afr, 0x40000000, 0);
        vidstate.xcdxxformat.PRINC |= 0x8;

    }

    /**
     * Edge input (bits 0x9) with continuous mode gives fieldperiodicity 8 and with single mode 2;
     * input 'n' (0x2 and 0x8 without 0x1) gives 1; button input (0x8 alone) gives 4; without bit
     * 0x8 it is always 1. With bits 0x9 and any other trigger mode the previous value stays.
     */
    private void framemode(Kpxvidstate vidstate) {

        if ((vidstate.xcdxxformat.PRINC & 0x9) == 0x9 &&
                adjstate.trigmode == 'c') {
            vidstate.vidformat.is.fieldperiodicity = 0x8;
        } else if ((vidstate.xcdxxformat.PRINC & 0x9) == 0x9 &&
                adjstate.trigmode == 's') {
            vidstate.vidformat.is.fieldperiodicity = 0x2;
        } else if ((vidstate.xcdxxformat.PRINC & 0xb) == 0xa) {
            vidstate.vidformat.is.fieldperiodicity = 1;
        } else if ((vidstate.xcdxxformat.PRINC & 0xb) == 0x8) {
            vidstate.vidformat.is.fieldperiodicity = 0x4;
        }

        if ((vidstate.xcdxxformat.PRINC & 0x8) == 0) {
            vidstate.vidformat.is.fieldperiodicity = 1;
        }

    }

    /**
     * React to user manipulation of Input/Output widget.
     *
     * @param source  Widget that was manipulated.
     * @param eventobj Event object.
     * @param arg      Additional argument.
     */
    @Override
    public void muiAction(Object source, Object eventobj,
                          Object arg) {
		/*
		 * If user applied a change to one Input, update all other relevant
		 * Inputs with new values (potentially adjusted).
		 */

        if (source instanceof MuiInput) {
            // Only the two frame-rate inputs honor src in getMuiInput, and super.getMuiInput
            // receives it as well.
            getMuiInput(source); // Retrieve user data changes to all Inputs.
        }

		/*
		 * Handle event bubbles.
		 */
        super.muiAction1(source, eventobj);
    }

    /**
     * Returns the label shown as the control panel's camera name; 534 and 545, 538 and 546, and
     * 539 and 547 share labels, and an unlisted submodel gets an empty string.
     */
    private String cameraName(int smodel) {

        switch (smodel) {
            default:
                return "";
            case 532:
                return "KP_FD140";
            case 533:
                return "KP_F230";
            case 534:
                return "KP_F30";
            case 535:
                return "KP_FB30";
            case 536:
                return "KP_F31";
            case 537:
                return "KP_F500";
            case 538:
                return "KP_F80";
            case 539:
                return "KP_F200";
            case 540:
                return "KP_FD202";
            case 541:
                return "KP_FR500";
            case 542:
                return "KP_FR30";
            case 543:
                return "KP_FR31";
            case 545:
                return "KP_F30";
            case 546:
                return "KP_F80";
            case 547:
                return "KP_F200";
            case 548:
                return "KP_FR230";
        }
    }

    /**
     * Append the camera upload stream to the camera-control data of the
     * video-format state.
     *
     * @param camstate Effective current camera-control state.
     * @param vidstate Effective current video-format state.
     */
    @Override
    protected void exportCameraToFormat(CameraState camstate, Kpxvidstate vidstate) {

        // Without a control panel there is no upload stream to append, and vidstate is left as it
        // is.
        if (pan_camctrl == null) {
            return;
        }

        /*
         * Retrieve cached camera upload stream.
         */
        try {
        	/*	Take existing camera control initialization
        	 *	and append pending image upload fragment.
        	 */
            int size = vidstate.camcntl.cntlcntreset +
                    vidstate.camcntl.cntlcntxmteot +
                    vidstate.camcntl.cntlcntrcveot +
                    vidstate.camcntl.cntlcntinit;
            byte[] data = pan_camctrl.getUploadDataStream(
                    CameraControlRS232.STREAMFORMAT_LENGTHDATA);
            // The first size bytes, the four counted parts, are kept and the upload stream is
            // placed after them, replacing anything appended earlier; cntlcntadj records its
            // length for downloadFormatToCamera. Example: counts 2, 1, 1 and 10 give size 14, and
            // a 20-byte stream makes a 34-byte array with cntlcntadj 20.
            byte[] data1 = new byte[size
                    + data.length];
            System.arraycopy(vidstate.camcntl.cntldata8, 0, data1, 0, size);
            System.arraycopy(data, 0, data1, size, data.length);

            vidstate.camcntl.cntldata8 = data1;
            vidstate.camcntl.cntlcntadj = data.length;

            // Timeout and retries only grow: the larger of the format's value and the panel's is
            // kept, with one retry added to the panel's count.
            vidstate.camcntl.cntlrcvtout =
                    Math.max(vidstate.camcntl.cntlrcvtout,
                            pan_camctrl.getUploadDataTimeout());
            vidstate.camcntl.cntlretries =
                    Math.max(vidstate.camcntl.cntlretries,
                            pan_camctrl.getUploadDataRetries() + 1);

            SerialControlParms serialparms = pan_camctrl.getRS232Parms();

			/*
			 * Assume FG/RS232 and FG/camera have same baud rate.
			 */
            if (serialparms != null) {
                // For example, a baud of 9600 stores 96000 in cntlparms[0].
                vidstate.camcntl.cntlparms[0] =
                        serialparms.baud * 10;
            }
        } catch (SerialControlException se) {
            // A SerialControlException from the control panel is logged rather than propagated.
            ErrLog.post(this, se);
        }
    }

    /**
     * Pass the upload part of the camera-control data to the camera
     * control panel.
     *
     * @param camstate Effective current camera-control state.
     * @param camcntl  Effective current camera-control state. Not updated.
     */
    @Override
    void downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl) {
        // Only cntlmode 4 with a non-empty appended part carries an upload stream; other control
        // data is ignored.
        if (camcntl.cntlmode != 4 ||
                camcntl.cntlcntadj == 0) {
            return;
        }
        /*
         * Extract image upload from camera control strings.
         */
        try {
            int length = camcntl.cntlcntadj;
            byte[] data = new byte[length];
            // The stream starts right after the four counted parts, the offset
            // exportCameraToFormat appended it at, and is cntlcntadj bytes long.
            System.arraycopy(camcntl.cntldata8, camcntl.cntlcntreset + camcntl.cntlcntxmteot + camcntl.cntlcntrcveot + camcntl.cntlcntinit, data, 0, data.length);
            pan_camctrl.setUploadDataStream(data);
        } catch (SerialControlException se) {
            ErrLog.post(this, se);
        }
    }

    /**
     * Set selected Area Of Interest.
     * <p>
     * Updates camera AOI and video-format state from the selected window,
     * quantized to the format's increments.
     *
     * @param camstate		Camera state to update.
     * @param vidstate		Video-format state from which to derive constraints,
     *                        updated with current user AOI parameters.
     * @param reqnw			Originally-requested window.
     * @param udimw			Adjusted window dimensions.
     * @param unoffw		Adjusted window, or null for full image.
     */
    @Override
    protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate,
                                                  Kpxvidstate vidstate, Jpxywindow reqnw, Jpxywindow udimw, Jpxywindow unoffw) {


        HitachiKPF200SCLState cstate =
                (HitachiKPF200SCLState) camstate;

        /*
         * Calculate AOI constraints and limits and update widgets.
         */
        int x, y;
        // A null window selects the full MAXHEIGHT height from the top, with the setmax fields of
        // both axes set to 3.
        if (unoffw == null) {
            y = 0;
            cstate.aoiTop = y;
            y = cstate.MAXHEIGHT;
            cstate.aoiHeight = y;
            vidstate.vidformat.yviddim[1] = cstate.MAXHEIGHT; // Max.
            vidstate.vidformat.ydatdim[1] = cstate.MAXHEIGHT;	// Max.
            vidstate.vidres.x.setmaxdatsamples = 3;
            vidstate.vidres.x.setmaxvidsamples = 3;
            vidstate.vidres.y.setmaxdatsamples = 3;
            vidstate.vidres.y.setmaxvidsamples = 3;
        } else {
            x = Math.max(1, vidstate.vidformat.xdatdim[3]);
            y = Math.max(1, vidstate.vidformat.ydatdim[3]);
            // cm is the quantum returned by IntX.lcm(1, y); top and height are rounded down to
            // multiples of cm, height to at least cm. Example: cm 4, top 10 and height 101 become
            // top 8 and height 100, and a height of 3 becomes 4.
            int cm = IntX.lcm(1, y);

            y = unoffw.nwy / cm;
            y = cm * y;
            cstate.aoiTop = y;
            y = unoffw.ydim() / cm;
            y = Math.max(cm, cm * y);
            cstate.aoiHeight = y;
            vidstate.vidformat.yviddim[1] = cstate.aoiHeight;
            vidstate.vidformat.ydatdim[1] = cstate.aoiHeight;

            if (submodel != 537 || submodel != 541) {
                x = Math.max(1, vidstate.vidformat.xdatdim[3]); // X quantization.
                int xvo = Math.max(1, vidstate.vidformat.xvidoffset[3]); 							// X offset quantization.
                vidstate.vidres.x.setmaxdatsamples = 0;
                vidstate.vidres.x.setmaxvidsamples = 0;
                vidstate.vidres.x.setmidvidoffset = 0;
                // Width is rounded down to a multiple of xdatdim[3], at least one multiple, and
                // the offset down to a multiple of xvidoffset[3]; e.g. quantum 8 and width 645
                // give 640, and offset quantum 4 with nwx 13 gives 12.
                x = Math.max(x, x * (unoffw.xdim() / x));
                vidstate.vidres.x.vidsamples = x;
                vidstate.vidres.x.datsamples = x;
                x = xvo * (unoffw.nwx / xvo);
                vidstate.vidres.x.vidoffset = x;

            }

        }


    }

    /**
     * Query whether AOI is the full image geometry.
     *
     * @param camstate Current camera state.
     * @param vidstate Current video-format state.
     * @return True if AOI is the full image geometry.
     */
    @Override
    protected boolean isCaptureSubEnabled(CameraState camstate,
                                          Kpxvidstate vidstate) {
        /*
         * Verify AOI is full image geometry.
         */
        HitachiKPF200SCLState cstate =
                (HitachiKPF200SCLState) camstate;

        // Full geometry needs video and data samples equal to MAXWIDTH in x and MAXHEIGHT in y;
        // any one mismatch returns false.
        if (vidstate.vidres.x.vidsamples == cstate.MAXWIDTH &&
                vidstate.vidres.x.datsamples == cstate.MAXWIDTH &&
                vidstate.vidres.y.vidsamples == cstate.MAXHEIGHT &&
                vidstate.vidres.y.datsamples == cstate.MAXHEIGHT) {
            return true;
        }
        return false;
    }

    /**
     * Query whether all vertical lines are captured while AOI is not the
     * full image geometry.
     *
     * @param camstate Current camera state.
     * @param vidstate Current video-format state.
     * @return True if all lines captured and AOI is not full image geometry.
     */
    @Override
    protected boolean isCaptureAllEnabled(CameraState camstate,
                                          Kpxvidstate vidstate) {
        /*
         * Verify all of camera-selected vertical lines are captured, but that
         * AOI is not full image geometry.
         */
        HitachiKPF200SCLState cstate =
                (HitachiKPF200SCLState) camstate;

        // Fewer or more y samples than the format's yviddim[1] returns false before the geometry
        // test, e.g. yviddim[1] 480 with 240 samples.
        if (vidstate.vidres.y.vidsamples != vidstate.vidformat.yviddim[1]) {
            return false;
        }

        if (vidstate.vidres.x.vidsamples == cstate.MAXWIDTH &&
                vidstate.vidres.x.datsamples == cstate.MAXWIDTH &&
                vidstate.vidres.y.vidsamples == cstate.MAXHEIGHT &&
                vidstate.vidres.y.datsamples == cstate.MAXHEIGHT) {
            return false;
        }
        return true;
    }

    /**
     * White-balance panel with the preset modes of these cameras.
     */
    class WhiteBalance2Panel
            extends PIXCIDXXWhiteBalance3Panel {

        /**
         * Allocate panel widgets.
         *
         * @param cntl  Enclosing control panel in which to embed. If null,
         *              then this is a standalone panel.
         * @param pxlib  Driver connection associated with this window.
         * @param vidobj Video image object.
         * @param iworker Video image worker.
         * @param parms Reference to parameter structure to read/write.
         * @param opt   Display options.
         */
        public WhiteBalance2Panel(CameraControlPanel cntl, Kpxlib pxlib, VideoImageObj vidobj, ImageVorkerVideo iworker, PIXCIDXXWhiteBalanceParms parms, int opt) {
            // Bit 0x1000 is added to the caller's options before they reach
            // PIXCIDXXWhiteBalance3Panel.
            super(cntl, pxlib, vidobj, iworker, parms, opt | 0x1000);

        }

        /**
         * Map parameter index to corresponding output parameters.
         *
         * @param index Dialog index.
         * @param parms  Output parameters to fill.
         * @return True if output fill was meaningful. False if output fill
         * invalid.
         */
        @Override
        protected boolean enumModeParms(int index, PIXCIDXXWhiteBalanceParms.WBC parms) {
            // indexToTriplet packs chan in bits 16..23, dyn in 8..15 and bay in 0..7, e.g.
            // 0x010203 gives chan 1, dyn 2, bay 3; -1 means the index has no mode and nothing is
            // filled.
            if (indexToTriplet(index) == -1) {
                return false;
            }
            int chan = (indexToTriplet(index) >> 16) & 0xff;
            int dyn = (indexToTriplet(index) >> 8) & 0xff;
            int bay = (indexToTriplet(index) >> 0) & 0xff;

            // A new Kpxvidimage each call, so fields not set below keep their initial values
            // instead of values from an earlier index.
            parms.vidimage = new Kpxvidimage();

            // Unless options bit 0x200 is set, bay 0 to 4 picks the bp.arg[0] value; any other bay
            // leaves it as constructed.
            if ((options & 0x200) == 0) {


                switch (bay) {
                    case 0:
                        parms.vidimage.bp.arg[0] = 0x1b;
                        break;

                    case 1:
                        parms.vidimage.bp.arg[0] = 0x33;
                        break;

                    case 2:
                        parms.vidimage.bp.arg[0] = 0x0f;
                        break;

                    case 3:
                        parms.vidimage.bp.arg[0] = 0x12;
                        break;

                    case 4:
                        parms.vidimage.bp.arg[0] = 0x00;
                        break;
                }
            }
            parms.vidimage.cs.mode = 0;
            // The key is chan × _ncqmodes() + dyn. Keys 3, 5 and 7 set cs.mode 1 and fall through
            // to keys 2, 4 and 6, so each pair shares references, targets and colour matrix and
            // differs only in cs.mode; any other key gives the identity setup with wb.mode 0.
            switch (chan * _ncqmodes() + dyn) {

                default:
                    parms.vidimage.cs.mode = 0;
                    parms.vidimage.cs.order = 1;
                    parms.vidimage.wb.mode = 0;
                    parms.vidimage.wb.gamma[0][0] = 1000;
                    parms.saturation = 100;
                    setIdentity(parms.ccintorgb);
                    break;

                case 3:
                    parms.vidimage.cs.mode = 1;

                case 2:
                    parms.vidimage.cs.order = 1;
                    parms.vidimage.wb.mode = 3;
                    parms.vidimage.wb.brightreference[0][0] = 3333;
                    parms.vidimage.wb.brightreference[0][1] = 4528;
                    parms.vidimage.wb.brightreference[0][2] = 3826;
                    parms.vidimage.wb.brighttarget[0][0] = 4122;
                    parms.vidimage.wb.brighttarget[0][1] = 4090;
                    parms.vidimage.wb.brighttarget[0][2] = 4026;
                    parms.vidimage.wb.darkreference[0][0] = 0x0;
                    parms.vidimage.wb.gamma[0][0] = 1000;
                    // Rows and columns 1..3 of the matrix are filled with column 4 zeroed; the
                    // same matrix is used by all three preset pairs.
                    parms.ccintorgb[1][1] = 0.9885836680639676;
                    parms.ccintorgb[1][2] = 0.21253331156559463;
                    parms.ccintorgb[1][3] = -0.08408481954030256;
                    parms.ccintorgb[1][4] = 0;
                    parms.ccintorgb[2][1] = -0.0787752513499894;
                    parms.ccintorgb[2][2] = 1.0992950087117457;
                    parms.ccintorgb[2][3] = -0.14251879233814527;
                    parms.ccintorgb[2][4] = 0;
                    parms.ccintorgb[3][1] = 0.1153442271518796;
                    parms.ccintorgb[3][2] = -0.31383578320938577;
                    parms.ccintorgb[3][3] = 1.5197268288746042;
                    parms.ccintorgb[3][4] = 0;
                    parms.saturation = 100;
                    break;
                case 5:
                    parms.vidimage.cs.mode = 1;

                case 4:
                    parms.vidimage.cs.order = 1;
                    parms.vidimage.wb.mode = 3;
                    // This preset differs from key 2 only in its bright references and targets.
                    parms.vidimage.wb.brightreference[0][0] = 2416;
                    parms.vidimage.wb.brightreference[0][1] = 5162;
                    parms.vidimage.wb.brightreference[0][2] = 2613;
                    parms.vidimage.wb.brighttarget[0][0] = 4072;
                    parms.vidimage.wb.brighttarget[0][1] = 4040;
                    parms.vidimage.wb.brighttarget[0][2] = 4104;
                    parms.vidimage.wb.darkreference[0][0] = 0x0;
                    parms.vidimage.wb.gamma[0][0] = 1000;
                    parms.ccintorgb[1][1] = 0.9885836680639676;
                    parms.ccintorgb[1][2] = 0.21253331156559463;
                    parms.ccintorgb[1][3] = -0.08408481954030256;
                    parms.ccintorgb[1][4] = 0;
                    parms.ccintorgb[2][1] = -0.0787752513499894;
                    parms.ccintorgb[2][2] = 1.0992950087117457;
                    parms.ccintorgb[2][3] = -0.14251879233814527;
                    parms.ccintorgb[2][4] = 0;
                    parms.ccintorgb[3][1] = 0.1153442271518796;
                    parms.ccintorgb[3][2] = -0.31383578320938577;
                    parms.ccintorgb[3][3] = 1.5197268288746042;
                    parms.ccintorgb[3][4] = 0;
                    parms.saturation = 100;
                    break;

                case 7:
                    parms.vidimage.cs.mode = 1;

                case 6:
                    parms.vidimage.cs.order = 1;
                    parms.vidimage.wb.mode = 3;
                    // This preset shares key 4's bright targets and differs from it only in its
                    // bright references.
                    parms.vidimage.wb.brightreference[0][0] = 3940;
                    parms.vidimage.wb.brightreference[0][1] = 4511;
                    parms.vidimage.wb.brightreference[0][2] = 1992;
                    parms.vidimage.wb.brighttarget[0][0] = 4072;
                    parms.vidimage.wb.brighttarget[0][1] = 4040;
                    parms.vidimage.wb.brighttarget[0][2] = 4104;
                    parms.vidimage.wb.darkreference[0][0] = 0x0;
                    parms.vidimage.wb.gamma[0][0] = 1000;
                    parms.ccintorgb[1][1] = 0.9885836680639676;
                    parms.ccintorgb[1][2] = 0.21253331156559463;
                    parms.ccintorgb[1][3] = -0.08408481954030256;
                    parms.ccintorgb[1][4] = 0;
                    parms.ccintorgb[2][1] = -0.0787752513499894;
                    parms.ccintorgb[2][2] = 1.0992950087117457;
                    parms.ccintorgb[2][3] = -0.14251879233814527;
                    parms.ccintorgb[2][4] = 0;
                    parms.ccintorgb[3][1] = 0.1153442271518796;
                    parms.ccintorgb[3][2] = -0.31383578320938577;
                    parms.ccintorgb[3][3] = 1.5197268288746042;
                    parms.ccintorgb[3][4] = 0;
                    parms.saturation = 100;
                    break;


            }


            // Only non-default modes copy ccintorgb into csintorgb; the default setup leaves
            // csintorgb untouched.
            if (parms.vidimage.wb.mode != 0) {
                LinearAlgebra.copy(parms.ccintorgb, parms.csintorgb);
            }
            // Row 0 values set above are copied into rows 0 and 1: gamma and dark reference to all
            // three channels from entry [0][0], bright target and reference channel by channel, so
            // both rows end identical.
            for (int i = 0; i < 2; i++) {
                parms.vidimage.wb.gamma[i][0] =
                        parms.vidimage.wb.gamma[i][1] =
                                parms.vidimage.wb.gamma[i][2] = parms.vidimage.wb.gamma[0][0];

                parms.vidimage.wb.darkreference[i][0] =
                        parms.vidimage.wb.darkreference[i][1] =
                                parms.vidimage.wb.darkreference[i][2] = parms.vidimage.wb.darkreference[0][0];

                parms.vidimage.wb.brighttarget[i][0] =
                        parms.vidimage.wb.brighttarget[0][0];

                parms.vidimage.wb.brighttarget[i][1] =
                        parms.vidimage.wb.brighttarget[0][1];

                parms.vidimage.wb.brighttarget[i][2] =
                        parms.vidimage.wb.brighttarget[0][2];


                parms.vidimage.wb.brightreference[i][0] =
                        parms.vidimage.wb.brightreference[0][0];

                parms.vidimage.wb.brightreference[i][1] =
                        parms.vidimage.wb.brightreference[0][1];

                parms.vidimage.wb.brightreference[i][2] =
                        parms.vidimage.wb.brightreference[0][2];
            }

            // Every index that maps to a triplet returns true, including keys that fall to the
            // default identity setup.
            return true;
        }

    }

}
