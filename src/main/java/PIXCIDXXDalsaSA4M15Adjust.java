/*
 * Runs a capture-adjustment panel for one camera model. The constructor restores this unit's
 * camera, adjustment and serial-link state from the shared keeper, builds the exposure, rate and
 * trigger widgets beside a camera control panel, and lays them out in cards. The base class then
 * calls the overridden hooks: getMuiInput and setMuiInput move values between widgets and
 * adjstate, and the three transfer methods convert between widgets, camera state and the
 * Kpxvidstate format, each finishing with ratecalc and/or framemode before the superclass. Trigger
 * choice lives in PRINC bits 0, 1 and 4; exposure and read periods are 16-bit counts with a
 * power-of-two prescaler. dispose writes state back to the keeper for the next panel on the same
 * unit.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXDalsaSA4M15Adjust
extends XCAPCaptureAdjustPanel
implements MuiInputee {

    /**
     * Shared holder whose arrays, indexed by getUnitID(), keep camera state, adjustment state and
     * serial parms between panel instances for the same unit.
     */
    final PIXCIDXXDalsaSA4M15Parms keeper = PIXCIDXXDalsaSA4M15Parms.keeper;

    /**
     * Bound to camstate.exposuremode rather than adjstate; muiAction forwards its changes to the
     * camera control panel's own exposure-mode list.
     */
    MuiListInput lst_exposuremode;
    MuiNumInput ni_exposure;
    /**
     * Both rate widgets edit adjstate.framerate; flp_framerate shows only one of them, chosen by
     * the trigger input.
     */
    MuiNumInput ni_framerate;
    MuiNumInput ni_trigerate;
    MuiListInput lst_triginput;
    MuiDoxInput dox_trigmode;
    MuiFlip flp_framerate;

    /**
     * Compared with 14 in cameraToFormatAndWidgets and passed to fpgaCL2E1Series to pick format
     * handling.
     */
    int model;
    int submodel;
    /**
     * Working copy edited by the widgets, also installed as captadjparms; a clone is stored in the
     * keeper on dispose.
     */
    PIXCIDXXDalsaSA4M15State adjstate= null;

    /**
     * Same object as camctrl; kept with its concrete type so its own widgets and upload methods
     * can be reached.
     */
    DalsaSA4M15Control pan_camctrl;

    /**
     * card holds "Capt" and "Preset"; card0 inside it holds "Buf", "Exp" and "Res". setMuiDisable
     * selects cards by these names.
     */
    MuiCard card, card0; MuiBoxN box_exp;

    /**
     * Option bits used here: 1 forces fresh camera and adjustment state, 4 forces fresh serial
     * parms, and 0x40 builds the control panel with NOSHOWANDTELL and defers hook installation to
     * setHooks.
     */
    public PIXCIDXXDalsaSA4M15Adjust(MuiFrame fram, 
            Kpxlib pxlib, VideoImageObj vobj, ImageVorkerVideo vvobj,
            int options, int model, int submodel, String mname) {
        super(fram, pxlib, vobj, vvobj, true, options);
        this.model= model;
        this.submodel= submodel;

        // Fresh camera state when bit 1 is set or none was saved for this unit; otherwise the
        // saved one is reused and cloned below.
        if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null) {
            keeper.camstate[getUnitID()]= new DalsaSA4M15State();
        }
        if ((options & 1) != 0 || keeper.adjstate[getUnitID()] == null) {
            captadjparms= adjstate= new PIXCIDXXDalsaSA4M15State();
        }
        else {
            // A clone, so edits made while the panel is open leave the keeper's copy untouched
            // until dispose stores it again.
            captadjparms= adjstate= (PIXCIDXXDalsaSA4M15State)keeper.adjstate[getUnitID()].clone();
        }
        // Serial parms are rebuilt on bit 4 or when absent; the constructor argument tells them
        // whether a video object exists.
        if ((options & 4) != 0 || keeper.camlinkparm[getUnitID()] == null) {
            keeper.camlinkparm[getUnitID()]=
                new KxclibCamLinkSerialControlParms(vobj != null);
        }
        else {
            // Reopen the saved serial link only when a video object exists and the camera is not
            // in control mode OFFLINE.
            if (vobj != null &&
                keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE) {
                keeper.camlinkparm[getUnitID()].open= 1;
            }
        }

        /*
         * Set controlled variables.
         */
        camstate= (DalsaSA4M15State)keeper.camstate[getUnitID()].clone();
        // Without a video object the nullPxlib parms and control are passed instead of the
        // keeper's parms and a KxclibCamLinkSerialControl on this unit, so the panel can still be
        // shown.
        camctrl= pan_camctrl=
            new DalsaSA4M15Control(this, (DalsaSA4M15State)camstate,
                ((vobj == null)?
                    nullPxlibCameraLinkSerialControlParms():
                    keeper.camlinkparm[getUnitID()]), mname, "",
                ((vobj == null)?
                    nullPxlibCameraLinkSerialControl():
                    new KxclibCamLinkSerialControl(pxlib, getUnitID())),
                (options & 0x40) != 0? CameraControlPanel.NOSHOWANDTELL: 0);

        MoiFrases mf= new MoiFrases(this.getClass());

        /*
         * Create input widgets.
         */
        lst_exposuremode=
            new MuiListInput(this, new RefIntVar(
                ((DalsaSA4M15State)camstate).exposuremode), mf,
                "Exposure Mode", MuiStyle.intWidth, true,
                32);
        // Each mode is stored as a two-character code from IntX.CC; 'pp' is the mode in which
        // setMuiDisable turns off every trigger and rate widget.
        lst_exposuremode.addItem(mf, "Prog. Rate, Prog. Exp.",
            IntX.CC('p', 'p'));
        lst_exposuremode.addItem(mf, "Ext. Sync, Max. Exp.",
            IntX.CC('x', 'm'));
        lst_exposuremode.addItem(mf, "Smart Sync & Exp.",
            IntX.CC('x', 's'));
        lst_exposuremode.addItem(mf, "Ext. Sync, Prog. Exp.",
            IntX.CC('x', 'p'));
        lst_exposuremode.fixVar();
        lst_exposuremode.setTip(mf, "Camera's operating mode;"+
            " a duplicate of the Shutter Mode control for convenience."+
            " See the Dalsa camera's manual for more information.");

        // Holds 's' (single shot) or 'c' (continuous) in adjstate.trigmode;
        // widgetsToCameraAndFormat keeps it consistent with the trigger input.
        dox_trigmode= new MuiDoxInput(this,
            new RefIntVar(adjstate.trigmode), -1,
            true, 131072);
        dox_trigmode.addItem(mf, "Single Shot", 's', true);
        dox_trigmode.addItem(mf, "Continuous", 'c', true);
        dox_trigmode.fixVarActive();
        dox_trigmode.setTip(mf, "In camera modes where"+
            " initiation of each exposure is controlled externally"+
            " (to the camera),"+
            " whether the frame grabber is to continuously generate periodic"+
            " exposure pulses.");

        // Codes 'n', '+', '-' and 'b' go into adjstate.triginput; widgetsToCameraAndFormat turns
        // them into PRINC bits and formatToCameraAndWidgets decodes them back.
        lst_triginput= new MuiListInput(this,
            new RefIntVar(adjstate.triginput), mf,
            "Trigger Input", MuiStyle.intWidth, true,
            32);
        lst_triginput.addItem(mf, "None", 'n');
        lst_triginput.addItem(mf, "Rising Edge", '+');
        lst_triginput.addItem(mf, "Falling Edge", '-');
        lst_triginput.addItem(mf, "Snap Button", "Button", 'b');
        lst_triginput.fixVar();
        lst_triginput.setTip(mf, "In camera modes where"+
            " initiation of each exposure is controlled externally"+
            " (to the camera),"+
            " how each single exposure is to be triggered:"+
            " None (for use with Continuous),"+
            " the rising edge of an external trigger,"+
            " the falling edge of an external trigger,"+
            " or by clicking Snap.");

        // Exposure is in milliseconds, ratecalc divides by 1e3, and its range runs from one line
        // time to 2^16 counts times the largest prescaler 2^7. With a line time of 20e-6 s, for
        // example, that is 0.02 ms to 167772.16 ms. The bounds use the line time at construction
        // and are not changed by setMuiConstraints.
        ni_exposure= new MuiNumInput(this, mf,
            "Controlled Exposure",
            null, new RefDblVar(adjstate.exposure),
            new MoiConstraintDblTime(
                1.0*adjstate.linetime*1e3,
                Math.pow(2, 16)*Math.pow(2, 7)*adjstate.linetime*1e3),
                new MoiStrDblTime('f', 3,
                    MuiStyle.intWidth, 15, 2, 2),
                new MoiIncDecDbl(1.0), MuiStyle.intWidth,
                -1069481952);
        ni_exposure.setTip(mf, "In camera modes where the duration of"+
            " each exposure is controlled externally (to the camera)"+
            " and by the frame grabber,"+
            " the duration of the exposure pulses.");

        // The 0.005 Hz lower bound is only initial; setMuiConstraints replaces both bounds with
        // minfps and maxframerate.
        ni_framerate= new MuiNumInput(this, mf,
            "Controlled Frame Rate",
            null, new RefDblVar(adjstate.framerate),
            new MoiConstraintDblFreq(0.005, adjstate.maxframerate),
            new MoiStrDblFreq('f', 3,
                MuiStyle.intWidth, 786438, 262144, 262144),
            new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth,
            -1069481952);
        ni_framerate.setTip(mf, "In camera modes where"+
            " the initiation of each exposure is controlled externally"+
            " (to the camera)"+
            " and where the frame grabber is generating periodic"+
            " exposure pulses,"+
            " the period, or rate, of the exposure pulses.");

        // Bound to the same adjstate.framerate as ni_framerate, differing only in label and
        // display options.
        ni_trigerate= new MuiNumInput(this, mf,
            "Min. Retrigger Period",
            null, new RefDblVar(adjstate.framerate),
            new MoiConstraintDblFreq(0.005, adjstate.maxframerate),
            new MoiStrDblFreq('f', 3,
                MuiStyle.intWidth, 786528, 32, 262144),
            new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth,
            -1069481952);
        ni_trigerate.setTip(mf, "The minimum period after"+
            " application of one trigger"+
            " during"+
            " which any additional triggers to the frame grabber"+
            " are ignored.");

        // Shows ni_framerate under key 'f' or ni_trigerate under 't'; setMuiDisable picks 't' for
        // edge triggers.
        flp_framerate= new MuiFlip();
        flp_framerate.addFlip('f', ni_framerate);
        flp_framerate.addFlip('t', ni_trigerate);

        initModelAndWidgets();

        /*
         * Establish widget values and action privileges
         * for the model and subsequent actions.
         */
        getMuiInput(null);
        // Runs after getMuiInput(null) so enable states reflect the adjstate values just read from
        // the widgets.
        setMuiDisable(camstate);

        /*
         * Position widgets.
         */
        box_exp= new MuiBoxN(mf, "Exposure & Rate", new GridBagLayout(),
            3407872);
        // Widgets stack in column 0 in the order added: mode, exposure, rate flip, trigger input,
        // trigger mode.
        AwtX.gridBagAdd(box_exp, 0,-1,1,2, GridBagConstraints.EAST,
            lst_exposuremode);
        AwtX.gridBagAdd(box_exp, 0,-1,1,1, GridBagConstraints.EAST,
            ni_exposure);
        AwtX.gridBagAdd(box_exp, 0,-1,1,1, GridBagConstraints.EAST,
            flp_framerate);
        AwtX.gridBagAdd(box_exp, 0,-1,1,1, GridBagConstraints.EAST,
            lst_triginput);
        AwtX.gridBagAdd(box_exp, 0,-1,1,1, GridBagConstraints.EAST,
            dox_trigmode, MuiStyle.getScaledVerticalInsets(50));
        MuiBoxN resBox= new MuiBoxN(mf, "Resolution", new GridBagLayout(),
            3407872);
        // The Resolution box holds the base class's full-size and sub-window capture buttons.
        AwtX.gridBagAdd(resBox, 0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            btn_aoiall, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(resBox, 0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            btn_aoisub);

        // The names "Capt" and "Exp" are the ones setMuiDisable passes to setCard; renaming them
        // here leaves that step doing nothing.
        card0= new MuiCard(393216);
        card0.addCard(mf, "Buf", "Capt Buf", box_bufs);
        card0.addCard(mf, "Exp", "Capt Exp", box_exp);
        card0.addCard(mf, "Res", "Capt Res", resBox);
        card= new MuiCard(1310720);
        card.addCard(mf, "Capt", new MuiBox1(mf, "Capture",
            new MuiBorderPanel(null, null, card0, null, box_live)));
        card.addCard(mf, "Preset", pan_saved);

        /*
         * Position panels.
         */
        this.swingSetLayout(new BorderLayout());
        this.swingAdd("Center", new MuiBox1(mname, pan_camctrl));
        // The capture cards are titled with the board name when there is no video object, else
        // with the configured model name for its unit.
        this.swingAdd("West", new MuiBox1(((vobj == null)?
                pxlib.getBoardName():
                pxlib.modelName(pxlib.getConfModel(vobj.getUnitID()), true)),
            card));
        // The panel is packed and shown before any hooks are installed.
        this.pack();
        this.setDefaultLocation();
        this.setVisible(true);

        /*
         * Configure any active videoimageObj or camera
         * to the model of this adjustment panel.
         * -- Hook camera serial communication to Camera Control fronpanel.
         */
        if ((options & 0x40) == 0) {
            // With bit 0x40 set, hooks are left for the overriding setHooks, which first triggers
            // the control panel's show-and-tell.
            super.setHooks();
        }
    }

    @Override
    protected void setHooks() {
        // The control panel was built with NOSHOWANDTELL under option 0x40, so showAndTell runs
        // here, before the base hooks are installed.
        if ((_options & 0x40) != 0 &&
            pan_camctrl instanceof DalsaSA4M15Control) {
            pan_camctrl.showAndTell();
        }
        super.setHooks();
    }

    @Override
    public void dispose() {
        /*
         * Must save the state of the controlled
         * variables user interface before disposing of the instance.
         */
        if (pan_camctrl != null) {
            // If the control panel reports a state of another type, the cast fails and the keeper
            // keeps its previous camera state.
            try {
                keeper.camstate[getUnitID()]=
                    (DalsaSA4M15State)pan_camctrl.getCameraState();
            }
            catch (ClassCastException ce) {

            }
            // The serial parms are stored only when their runtime class matches the stored one, so
            // a parms object of another class is neither cast nor saved.
            if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                    keeper.camlinkparm[getUnitID()].getClass().getName())) {
                keeper.camlinkparm[getUnitID()]=
                    (KxclibCamLinkSerialControlParms)
                    pan_camctrl.getRS232Parms();
            }
            // Cloned so the saved adjustment state no longer shares an object with this instance.
            keeper.adjstate[getUnitID()]=
                (PIXCIDXXDalsaSA4M15State)adjstate.clone();
        }

        /*
         * Dispose of worker threads.
         */
        if (pan_camctrl != null) {
            // Comes after the saves above, which still read state from the control panel.
            pan_camctrl.dispose();
        }

        /*
         * Finally, do the real work of this method
         * (in parent class).
         */
        super.dispose();
    }

    public static int getAdjustPanelType() {
        return TYPECAMERACUSTOM;
    }

    /*
     * Implementation back-end methods.
     */
    @Override
    protected void snapExsyncParameters(RefString ret, Object args[]) {
        // Exsync snapshots take the exposure box and the exposure-mode list as their sources.
        snapParameters(ret, args, box_exp, lst_exposuremode);
    }

    /**
     * Get mui widgets into adjstate. This can set the state
     * variable; no other changes.
     */
    @Override
    void getMuiInput(Object target) {
        // Exposure mode is not read here; it lives in camstate and reaches the camera through
        // muiAction.
        adjstate.triginput= lst_triginput.getTheVar().get();
        adjstate.trigmode= dox_trigmode.getTheVar().get();
        adjstate.exposure= ((RefDbl)ni_exposure.getTheVar()).get();
        // Both rate widgets feed adjstate.framerate; target picks the one the user touched. With a
        // null target both are read and ni_trigerate, read last, wins.
        if (target == null || target == ni_framerate) {
            adjstate.framerate= ((RefDbl)ni_framerate.getTheVar()).get();
        }
        if (target == null || target == ni_trigerate) {
            adjstate.framerate= ((RefDbl)ni_trigerate.getTheVar()).get();
        }
        super.getMuiInput(target);
    }

    /**
     * Install adjstate properties into mui widgets.
     */
    @Override
    void setMuiInput() {
        // Both rate widgets receive the same framerate, so whichever the flip shows is current.
        lst_exposuremode.updateVar(
            ((DalsaSA4M15State)camstate).exposuremode);
        ni_exposure.updateVar(adjstate.exposure);
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
        lst_triginput.updateVar(adjstate.triginput);
        dox_trigmode.updateVar(adjstate.trigmode);
        super.setMuiInput();
    }

    @Override
    void setMuiDisable(CameraState camstate,
            Kpxvidstate kpxvidstate) {
        DalsaSA4M15State ycamstate= (DalsaSA4M15State)camstate;
        // Exposure mode can change only while the control panel's channel is open or offline.
        lst_exposuremode.setActive(
            pan_camctrl.isChannelOpenOrOffline(), 0);
        // Earlier enable states, compared below to detect widgets that have just become enabled.
        boolean a0= dox_trigmode.getActive();
        boolean a1= lst_triginput.getActive();
        boolean a2= ni_framerate.getActive();
        boolean a3= ni_exposure.getActive();
        boolean a4= ni_trigerate.getActive();
        // Trigger widgets work in every mode except 'pp', where the camera itself sets rate and
        // exposure.
        dox_trigmode.setActive(
            (ycamstate.exposuremode != IntX.CC('p', 'p')), 0);
        lst_triginput.setActive(
            (ycamstate.exposuremode != IntX.CC('p', 'p')), 0);
        // The frame rate is editable only when the grabber makes periodic pulses: not 'pp', no
        // trigger input, continuous mode.
        ni_framerate.setActive(
            (ycamstate.exposuremode != IntX.CC('p', 'p')) &&
            (adjstate.triginput == 'n' && adjstate.trigmode == 'c'), 0);
        // Exposure duration is editable only in the 'xs' mode.
        ni_exposure.setActive(
            (ycamstate.exposuremode == IntX.CC('x', 's')), 0);
        // The retrigger period matters only for the edge triggers '+' and '-'.
        ni_trigerate.setActive(
            (adjstate.triginput == '+' || adjstate.triginput == '-'), 0);
        flp_framerate.setFlip(
            ((adjstate.triginput == '+' || adjstate.triginput == '-')?'t':'f')
            );
        /*
         * Bring the exposure card forward if any widget became enabled.
         */
        if ((!a0 && dox_trigmode.getActive()) ||
            (!a1 && lst_triginput.getActive()) ||
            (!a2 && ni_framerate.getActive()) ||
            (!a3 && ni_exposure.getActive()) ||
            (!a4 && ni_trigerate.getActive())) {
            // An unknown card name is ignored and the current card stays in front.
            try {
                if (card != null && card0 != null) {
                    card.setCard("Capt");
                    card0.setCard("Exp");
                }
            }
            catch(IllegalArgumentException e) {
                ;
            }
        }

        super.setMuiDisable(camstate, kpxvidstate);
    }

    private void initModelAndWidgets()
    {
    }

    /*
     * Required by XCAPCaptureAdjustPanel: Set constraints for widgets.
     * called after widgets are updated from the active camera
     * and kpxvidstate and before the
     * the kpxvidstate is updated to widgets and the camera.
     */
    @Override
    void setMuiConstraints(CameraState camstate,
            Kpxvidstate kpxvidstate) {
        // fpsmin comes from minfps using the current exposure count; fpsmax from maxframerate set
        // in cameraToFormatAndWidgets.
        DalsaSA4M15State ycamstate= (DalsaSA4M15State)camstate;
        double fpsmin= minfps(kpxvidstate);
        double fpsmax= adjstate.maxframerate;
        ni_framerate.setConstraintsAndFix(
            new MoiConstraintDblFreq(fpsmin, fpsmax));
        ni_trigerate.setConstraintsAndFix(
            new MoiConstraintDblFreq(fpsmin, fpsmax));
        // Clamps the rate into the new range; e.g. fpsmin 0.3, fpsmax 20 and framerate 50 give 20.
        adjstate.framerate=
            Math.min(fpsmax, Math.max(fpsmin, adjstate.framerate));
        super.setMuiConstraints(camstate, kpxvidstate);
    }

    /*
     * Required by XCAPCaptureAdjustPanel: Transfer settings
     * from the kpxvidstate to  widgets and the camera.
     */
    @Override
    void formatToCameraAndWidgets(CameraState camstate,
            Kpxvidstate kpxvidstate) {
        DalsaSA4M15State ycamstate= (DalsaSA4M15State)camstate;
        /*
         * Convert the kpxvidstate properties
         * into adjustment panel parameters
         * and camera settings.
         */
        setexp(camstate, kpxvidstate);
        /*
         * Set the trigger properties.
         */
        switch (kpxvidstate.xcdxxformat.PRINC & 0x13) {
        case 0x10:
        case 0x00:
            adjstate.triginput= 'b';
            adjstate.trigmode= 's';
            break;

        case 0x11:
        case 0x13:
            adjstate.triginput= '-';
            adjstate.trigmode= 's';
            break;

        case 0x01:
        case 0x03:
            adjstate.triginput= '+';
            adjstate.trigmode= 's';
            break;

        case 0x02:
        case 0x12:
            adjstate.triginput= 'n';
            adjstate.trigmode= 'c';
            break;
        }
        // Must follow the switch because framemode reads adjstate.trigmode.
        framemode(camstate, kpxvidstate);
        super.formatToCameraAndWidgets(camstate, kpxvidstate);
    }

    /*
     * Required by XCAPCaptureAdjustPanel: Transfer settings
     * from the camera and kpxvidstate to the widgets
     * and the kpxcamcntl (including the camera itself.)
     */
    @Override
    void cameraToFormatAndWidgets(CameraState camstate,
            Kpxvidstate kpxvidstate) {
        DalsaSA4M15State ycamstate= (DalsaSA4M15State)camstate;
        // Model 14 has its data mode 10 reset to 8.
        if (model == 14 &&
            ycamstate.datamode == 10) {
            ycamstate.datamode= 8;
        }
        ycamstate.imageflip= 2;

        // The defaults match the 0x101 case; an unlisted binning keeps them and leaves hoffset as
        // it was.
        double clkmodtime= 30.0;
        int linepcl= 2048 - ycamstate.aoiHeight + 18;
        // binning packs one factor in its low nibble and another in bits 8-11; 0x101, 0x202 and
        // 0x404 are 1x1, 2x2 and 4x4.
        switch (ycamstate.binning) {
        case 0x101:
            clkmodtime= 30.0;
            linepcl= 2048 - ycamstate.aoiHeight + 18;
            kpxvidstate.vidformat.is.hoffset= 5;
            break;
        case 0x202:
            clkmodtime= 33.1;
            linepcl= 2048 - ycamstate.aoiHeight + 15;
            kpxvidstate.vidformat.is.hoffset= 2;
            break;
        case 0x404:
            clkmodtime= 39.5;
            linepcl= 2048 - ycamstate.aoiHeight + 9;
            kpxvidstate.vidformat.is.hoffset= 0;
            break;
        default:
            break;
       }
        /*
         * Maximum frame rate from the readout timing, allowing 1 ms extra per frame.
         */
        adjstate.maxframerate=
            1e6/((ycamstate.aoiHeight/(ycamstate.binning & 0xF) + 3)*clkmodtime + linepcl*2.8 + 133.0);
        // With the sum taken as microseconds: binning 0x101 and height 2048 give 2051*30 + 18*2.8
        // + 133 = 61713.4, so about 16.20 Hz; adding 1 ms to the 0.0617 s period gives about 15.95
        // Hz. A zero low nibble in binning would throw on the integer division above.
        double rasterstuff= 1.0/adjstate.maxframerate;
        adjstate.maxframerate= 1.0/(rasterstuff+1e-3);

        /*
         * Set format options for data modes.
         */
        kpxvidstate.vidformat.dat.pixbits[0][0][0]= ycamstate.datamode;
        kpxvidstate.vidformat.dat.pixbits[0][0][1]= ycamstate.datamode;
        // These models also take the data mode as the video pixel width, and hoffset 0 overrides
        // the value set by binning.
        if (fpgaCL2E1Series(model)) {
            kpxvidstate.vidformat.vid.pixbits[0][0][0]= ycamstate.datamode;
            kpxvidstate.vidformat.vid.pixbits[0][0][1]= ycamstate.datamode;
            kpxvidstate.vidformat.is.hoffset= 0;
        }

        // 8-bit data uses one pixel memory unit, 10-bit uses two; other data modes leave the
        // format as it was.
        switch (ycamstate.datamode) {
        case 8:
            kpxvidstate.vidformat.dat.pixmems[0]= 1;
            if (fpgaCL2E1Series(model)) {
                kpxvidstate.vidformat.vid.pixmems[0]= 1;
            }
            kpxvidstate.vidformat.xviddim[3]= 2;
            kpxvidstate.vidformat.xdatdim[3]= 2;
            break;

        case 10:
            kpxvidstate.vidformat.dat.pixmems[0]= 2;
            if (fpgaCL2E1Series(model)) {
                kpxvidstate.vidformat.vid.pixmems[0]= 2;
            }
            kpxvidstate.vidformat.xviddim[3]= 2;
            kpxvidstate.vidformat.xdatdim[3]= 2;
            break;

        default:
            break;
        }

        /*
         * Setup the format to reflect binning.
         */
        kpxvidstate.vidformat.yviddim[1]= ycamstate.aoiHeight/((ycamstate.binning & 0xF00) >> 8);
        // Width is 2048 divided by the low nibble, e.g. 1024 for 0x202; the height above is
        // divided by bits 8-11, so both nibbles must be non-zero.
        kpxvidstate.vidformat.xviddim[1]= 2048/(ycamstate.binning & 0xF);

        /*
         * Convert camera state (e.g. exposure mode) to sensible adjustment panel.
         */
        if (ycamstate.exposuremode == IntX.CC('p', 'p')) {
            // Mode 'pp' forces single shot with no trigger input and clears PRINC bits 0 and 1,
            // matching the decoding used in formatToCameraAndWidgets.
            adjstate.trigmode= 's';
            adjstate.triginput= 'n';
            kpxvidstate.xcdxxformat.PRINC &= 0xFFFFFFFC;
        }
        // Counts are recomputed from the possibly new maxframerate before framemode reads the
        // trigger bits.
        ratecalc(camstate, kpxvidstate);
        framemode(camstate, kpxvidstate);
        super.cameraToFormatAndWidgets(camstate, kpxvidstate);
    }

    /*
     * Required by XCAPCaptureAdjustPanel: Transfer settings
     * from the the widgets to the kpxvidstate and the camera
     * (including the kpxcamcntl).
     * -- target is the widget that has been modified
     * by the user.
     */
    @Override
    void widgetsToCameraAndFormat(CameraState camstate,
            Kpxvidstate kpxvidstate, Object target) {
        DalsaSA4M15State ycamstate= (DalsaSA4M15State)camstate;
        /*
         * Do interdependence, especially for trigger.
         */
        if (adjstate.trigmode == 's' && adjstate.triginput == 'n') {
            // Single shot with no input is not allowed: if the input was just set to none, the
            // mode becomes continuous; otherwise the input becomes the snap button.
            if (target == lst_triginput) adjstate.trigmode= 'c';
            else adjstate.triginput= 'b';
        }
        if (adjstate.trigmode == 'c') kpxvidstate.xcdxxformat.PRINC |= 0x02;
        /*
         * If exposure has changed it is necessary to set the frame rate
         * to the maximum.
         */
        if (target == ni_exposure)
            adjstate.framerate= adjstate.maxframerate;
        /*
         * Continue with interdependence.
         */
        if (target == lst_triginput && pxlib != null) {
            // Any real trigger input implies single shot.
            if (adjstate.triginput != 'n') adjstate.trigmode= 's';
        }
        if (target == dox_trigmode && pxlib != null) {
            // Continuous mode means the grabber runs periodically, so there is no trigger input.
            if (adjstate.trigmode == 'c') adjstate.triginput= 'n';
        }
        /*
         * Configure the trigger parameters based on the controlled inputs.
         */
        if (target == lst_triginput && pxlib != null) {
            /*
             * Set the trigger properties.
             */
            switch (adjstate.triginput) {
            // Encoding decoded by formatToCameraAndWidgets: '+' gives 0x03, '-' gives 0x13, 'b'
            // clears bits 0-1 (0x00 or 0x10), 'n' clears bit 0 and sets bit 1 (0x02 or 0x12).
            case '+':
                adjstate.trigmode= 's';
                kpxvidstate.xcdxxformat.PRINC |= 0x01;
                kpxvidstate.xcdxxformat.PRINC &= 0xFFFFFFEF;
                kpxvidstate.xcdxxformat.PRINC |= 0x02;
                break;

            case '-':
                adjstate.trigmode= 's';
                kpxvidstate.xcdxxformat.PRINC |= 0x01;
                kpxvidstate.xcdxxformat.PRINC |= 0x10;
                kpxvidstate.xcdxxformat.PRINC |= 0x02;
                break;

            case 'b':
                adjstate.trigmode= 's';
                kpxvidstate.xcdxxformat.PRINC &= 0xFFFFFFFE;
                kpxvidstate.xcdxxformat.PRINC &= 0xFFFFFFFD;
                break;

            case 'n':
                adjstate.trigmode= 'c';
                kpxvidstate.xcdxxformat.PRINC &= 0xFFFFFFFE;
                kpxvidstate.xcdxxformat.PRINC |= 0x02;
                break;
            }
        }
        /*
         * Continue with interdependence, finally, for single/continuous.
         */
        if (target == dox_trigmode && pxlib != null) {
            if (adjstate.triginput == '-') {
                // Continuous switches to no input with only bit 1 set; single shot switches to the
                // snap button with bits 0 and 1 cleared.
                switch (adjstate.trigmode) {
                case 'c':
                    adjstate.triginput= 'n';
                    kpxvidstate.xcdxxformat.PRINC &= 0xFFFFFFFE;
                    kpxvidstate.xcdxxformat.PRINC |= 0x02;
                    break;

                case 's':
                    adjstate.triginput= 'b';
                    kpxvidstate.xcdxxformat.PRINC &= 0xFFFFFFFE;
                    kpxvidstate.xcdxxformat.PRINC &= 0xFFFFFFFD;
                    break;
                }
            } else {
                // Same mapping as above for any other trigger input.
                switch (adjstate.trigmode) {
                case 'c':
                    adjstate.triginput= 'n';
                    kpxvidstate.xcdxxformat.PRINC &= 0xFFFFFFFE;
                    kpxvidstate.xcdxxformat.PRINC |= 0x02;
                    break;

                case 's':
                    adjstate.triginput= 'b';
                    kpxvidstate.xcdxxformat.PRINC &= 0xFFFFFFFE;
                    kpxvidstate.xcdxxformat.PRINC &= 0xFFFFFFFD;
                    break;
                }
            }
        }
        // ratecalc runs after the trigger bits are set; framemode then reads PRINC bit 0 and
        // trigmode.
        ratecalc(camstate, kpxvidstate);
        framemode(camstate, kpxvidstate);
        super.widgetsToCameraAndFormat(camstate, kpxvidstate, target);
    }

    /*
     * Internal method to set the exposure and frame rate from the format.
     */
    private void setexp(CameraState camstate, Kpxvidstate kpxvidstate) {
        // Each count is 1024/camclock seconds; the scale factor 2^prinlog2 adds the halving flag
        // in bit 6 to the exponent in bits 7-9, as ratecalc writes them. E.g. camclock 40e6 gives
        // 25.6 µs; exsync 1000 and prin 3000 with exponent 0 give 25.6 ms exposure and 1/0.1024 s,
        // about 9.77 Hz.
        DalsaSA4M15State ycamstate= (DalsaSA4M15State)camstate;
        final double pixclks= 1024./adjstate.camclock;
        final int exsync= kpxvidstate.xcdxxformat.exsync & 0xFFFF;
        final int prin= kpxvidstate.xcdxxformat.prin & 0xFFFF;
        final int prinlog2= ((kpxvidstate.xcdxxformat.PRINC & 0x0380) >> 7) + ((kpxvidstate.xcdxxformat.PRINC & 0x0040) >> 6);
        final double expper= exsync*pixclks*Math.pow(2,prinlog2);
        final double prinper= prin*pixclks*Math.pow(2,prinlog2);
        adjstate.framerate= 1/(expper + prinper);
        adjstate.exposure= expper*1e3;
        // In 'pp' and 'xp' the camera programs the exposure, so the value is taken from the camera
        // state instead.
        if ((ycamstate.exposuremode == IntX.CC('p','p')) ||
                (ycamstate.exposuremode == IntX.CC('x','p'))) {
            adjstate.exposure= ycamstate.exposure;
        }
    }

    /*
     * Internal method to set the field periodicity.
     */
    private void framemode(CameraState camstate, Kpxvidstate kpxvidstate){
        // Periodicity is 1 for 'pp', 8 for an edge trigger with continuous, 2 for an edge trigger
        // with single shot, 1 for continuous without a trigger and 4 for the snap button. With bit
        // 0 set and any other trigmode it is left unchanged.
        if (((DalsaSA4M15State)camstate).exposuremode ==
                IntX.CC('p','p'))
            kpxvidstate.vidformat.is.fieldperiodicity= 1;
        else if ((kpxvidstate.xcdxxformat.PRINC & 0x01)
                == 0x01 && adjstate.trigmode == 'c')
            kpxvidstate.vidformat.is.fieldperiodicity= 8;
        else if ((kpxvidstate.xcdxxformat.PRINC & 0x01)
                == 0x01 && adjstate.trigmode == 's')
            kpxvidstate.vidformat.is.fieldperiodicity= 2;
        else if ((kpxvidstate.xcdxxformat.PRINC & 0x03)
                == 0x02)
            kpxvidstate.vidformat.is.fieldperiodicity= 1;
        else if ((kpxvidstate.xcdxxformat.PRINC & 0x03)
                == 0x00)
            kpxvidstate.vidformat.is.fieldperiodicity= 4;
    }

    /*
     * Internal method to update adjstate rate calculation
     * and assign results to format and camera parms.
     */
    private void ratecalc(CameraState camstate, Kpxvidstate kpxvidstate) {
        DalsaSA4M15State ycamstate= (DalsaSA4M15State)camstate;
        /*
         * Wipe first.
         */
        kpxvidstate.xcdxxformat.PRINC &= 0xFFFFFC3F;
        // Wipe the halving flag and prescaler exponent in PRINC bits 6-9 and the low 16 bits of
        // prin and exsync, because the stores below OR new values in and would otherwise merge
        // with the old ones.
        kpxvidstate.xcdxxformat.prin &= 0xFFFF0000;
        kpxvidstate.xcdxxformat.EXSYNC &= 0xFFFFFFFF;
        kpxvidstate.xcdxxformat.exsync &= 0xFFFF0000;
        /*
         * Simple and obvious calculations.
         */
        final double pixclks= 1024./adjstate.camclock;
        // The defaults apply in 'pp', where both counts end up stored as 1 and the prescaler as 0.
        double readthresh= 0.0, readcl= 1.0;
        double exptrigthresh= 0.0, exptrigcl= 1.0;
        int exposlog2cl= 0;
        int halfpre= 0;
        if (ycamstate.exposuremode != IntX.CC('p','p')) {
            // Can go through first in ms then convert here. -- to secs and pixelclocks.
            final double exptrigsec= adjstate.exposure/1e3;
            // Exposure is never shorter than one line time.
            final double exptrigsecmin= Math.max(adjstate.linetime, exptrigsec);
            // The rate is capped at maxframerate first, so readsec is at least the shortest
            // allowed period.
            adjstate.framerate= Math.min(adjstate.maxframerate, adjstate.framerate);
            // Full trigspdsec inc. exposure and readout.
            final double readsec= 1/adjstate.framerate;
            // Number of pixel clocks.
            exptrigthresh= exptrigsecmin/pixclks;
            // The read count is the whole period minus the exposure. E.g. 25.6 µs counts, 10 ms
            // exposure and 10 Hz give 390.625 and 3515.625; if exposure exceeds the period this
            // goes negative and is later stored as 1.
            readthresh= readsec/pixclks - exptrigthresh;
            // Recompute the frame rate from the exposure and read counts.
            adjstate.framerate= 1/((readthresh+exptrigthresh)*pixclks);
            // If either count overflows 16 bits, both are halved once and bit 6 of PRINC records
            // it.
            if( (int) exptrigthresh > 0xFFFF |
                    (int) readthresh > 0xFFFF) {
                halfpre= 1;
                exptrigthresh/= 2;
                readthresh/= 2;
            }
            // Each further halving raises the exponent by one, up to 7. E.g. a 5 s exposure at
            // 25.6 µs is 195312.5 counts, 97656.25 after the flag and 48828.1 after one loop,
            // which setexp scales back by 2^2 to about 5 s.
            while ((exposlog2cl < 7) &&
                    ((int) exptrigthresh > 0xFFFF ||
                                (int) readthresh > 0xFFFF)) {
                exptrigcl= exptrigthresh/2;
                readcl= readthresh/2;
                exptrigthresh= exptrigcl;
                readthresh= readcl;
                exposlog2cl++;
            }
            // Clamp once the prescaler range is exhausted.
            if (exposlog2cl >= 7) {
                // The exponent field only holds 0-7, so the loop stops at 7 and each count is
                // capped at 0xFFFF.
                exposlog2cl= 7;
                exptrigthresh= Math.min(exptrigcl, 0xFFFF);
                readthresh= Math.min(readcl, 0xFFFF);
            }
        }
        // Store the counts and prescaler in the format.
        kpxvidstate.xcdxxformat.exsync=
            (short)IntX.round(Math.max(exptrigthresh, 1));
        // Counts are at least 1 and cast to short; values above 0x7FFF come out negative but are
        // read back masked with 0xFFFF.
        kpxvidstate.xcdxxformat.prin=
            (short)IntX.round(Math.max(readthresh, 1));
        // The fields written here were cleared by the wipe at the start, so they replace the old
        // values.
        kpxvidstate.xcdxxformat.PRINC |= (exposlog2cl << 7);
        kpxvidstate.xcdxxformat.PRINC |= (halfpre << 6);

        kpxvidstate.vidformat.is.framerate=
            IntX.doubleToRatio(adjstate.framerate, 1073741824, 0);
    }

    /**
     * Calculates - approximately -
     * the minimum frame rate from
     * the external sync count and the largest read delay.
     */
    private double minfps(Kpxvidstate kpxvidstate) {
        DalsaSA4M15State ycamstate= (DalsaSA4M15State)(camstate);
        final double pixclks= 1024./adjstate.camclock;
        // The slowest rate keeps the current exposure count and prescaler exponent but takes the
        // largest read count 0xFFFF at prescaler 2^7. E.g. 1000 counts at 25.6 µs with exponent 0
        // give 0.0256 + 214.7 s, about 0.00466 Hz.
        return 1/((kpxvidstate.xcdxxformat.exsync & 0xFFFF)*pixclks*Math.pow(2,(kpxvidstate.xcdxxformat.PRINC & 0x0380) >> 7) +
            (Math.pow(2,16)-1)*pixclks*Math.pow(2,7));
    }

    /*
     * ************************************************************
     * Overloaded control related methods.
     * ************************************************************
     */

    /*
     * Composes any export strings, e.g. customized control stream,
     * then adjusts the kpxvidstate parameters
     * in special cases.
     */
    @Override
    protected void exportCameraToFormat(CameraState camstate,
            Kpxvidstate kpxvidstate) {
        // Without a control panel the format is left unchanged.
        if (pan_camctrl == null)
            return;
        try {
            // Bytes of the reset, transmit-end, receive-end and init sections already in
            // cntldata8; the camera's upload stream is appended after them and its length kept in
            // cntlcntadj. For counts 4, 1, 1 and 10 it starts at offset 16.
            int nuploadbuf= kpxvidstate.camcntl.cntlcntreset +
                kpxvidstate.camcntl.cntlcntxmteot +
                kpxvidstate.camcntl.cntlcntrcveot +
                kpxvidstate.camcntl.cntlcntinit;
            byte[] uploadbuf= pan_camctrl.getUploadDataStream();
            byte[] databuf= new byte[nuploadbuf + uploadbuf.length];
            System.arraycopy(kpxvidstate.camcntl.cntldata8, 0, databuf,
                0, nuploadbuf);
            System.arraycopy(uploadbuf, 0, databuf, nuploadbuf,
                uploadbuf.length);
            kpxvidstate.camcntl.cntldata8= databuf;
            kpxvidstate.camcntl.cntlcntadj= uploadbuf.length;
            // Timeout and retries are only raised, never lowered; retries are at least one more
            // than the upload's own retry count.
            kpxvidstate.camcntl.cntlrcvtout=
                Math.max(
                    kpxvidstate.camcntl.cntlrcvtout,
                    pan_camctrl.getUploadDataTimeout());
            kpxvidstate.camcntl.cntlretries=
                Math.max(
                    kpxvidstate.camcntl.cntlretries,
                    pan_camctrl.getUploadDataRetries() + 1);
            SerialControlParms rs232Parms= pan_camctrl.getRS232Parms();
            if (rs232Parms != null) {
                kpxvidstate.camcntl.cntlparms[0]= rs232Parms.baud*10;
            }
        }
        catch (SerialControlException e) {
            // On a serial error the format keeps whatever fields were assigned before the
            // exception.
            ErrLog.post(this, e);
        }
    }

    /**
     * Sets up the camstate based on properties of kpxcamcntl.
     */
    @Override
    void downloadFormatToCamera(
            CameraState camstate, Kpxcamcntl kpxcamcntl) {
        // Only in control mode 4 with an appended stream, which is copied from the same offset
        // exportCameraToFormat used.
        if (kpxcamcntl.cntlmode == 4 &&
            kpxcamcntl.cntlcntadj != 0) {
            try {
                byte[] uploadbuf=
                    new byte[kpxcamcntl.cntlcntadj];
                System.arraycopy(kpxcamcntl.cntldata8,
                    kpxcamcntl.cntlcntreset +
                    kpxcamcntl.cntlcntxmteot +
                    kpxcamcntl.cntlcntrcveot +
                    kpxcamcntl.cntlcntinit,
                    uploadbuf, 0, uploadbuf.length);
                pan_camctrl.setUploadDataStream(uploadbuf);
            }
            catch (SerialControlException e) {
                ErrLog.post(this, e);
            }
        }
    }

    /**
     * Action handling, press, and all other interesting events.
     * Called for interesting widgets.
     */
    @Override
    public void muiAction(Object source, Object data, Object ancil) {
        // Exposure-mode changes bypass the base handling: the value goes into the control panel's
        // own list and that panel's muiAction runs with it as source.
        if (source == lst_exposuremode) {
            pan_camctrl.lst_exposuremode.updateVar(
                lst_exposuremode.getTheVar().get());
            pan_camctrl.muiAction(pan_camctrl.lst_exposuremode, null, null);
        }
        else {
            /*
             * Update and transfer all MuiInput controls
             * before further processing.
             */
            if (source instanceof MuiInput)
                getMuiInput(source);
            super.muiAction1(source, data);
        }
    }

    /**
     * Applies the capture windows to the camera state and format;
     * without a sensor window the full sensor height is used.
     */
    @Override
    protected void aoiToWidgetsAndCameraAndFormat(
            CameraState camstate,
            Kpxvidstate kpxvidstate,
            Jpxywindow nvp, Jpxywindow ncap, Jpxywindow nsensor) {
        DalsaSA4M15State ycamstate= (DalsaSA4M15State)camstate;
        // The base class applies the windows first; the camera state and format fields are then
        // overwritten here.
        super.aoiToWidgetsAndCameraAndFormat(
            camstate, kpxvidstate, nvp, ncap, nsensor);
        // Binning factors.
        final int hbinning= (ycamstate.binning >> 0) & 0xF;
        final int vbinning= (ycamstate.binning >> 8) & 0xF;
        // Without a sensor window the full 2048 lines from the top are used.
        if (nsensor == null) {
            // Standard resolution
            ycamstate.aoiTop= 0;
            ycamstate.aoiHeight= 2048;
            kpxvidstate.vidformat.yviddim[1]= ycamstate.aoiHeight;
            kpxvidstate.vidres.y.setmaxdatsamples=
                1;
            kpxvidstate.vidres.y.setmaxvidsamples=
                1;
        }
        else {
            // lcm(1, n) is n, so top and height are rounded down to multiples of ydatdim[3], at
            // least 1. E.g. with 2, factor 2, nwy 101 and ydim 500, aoiTop is 202 and aoiHeight
            // 1000.
            final int neweffmatch= IntX.lcm(1, Math.max(1, kpxvidstate.vidformat.ydatdim[3]));
            ycamstate.aoiTop= neweffmatch*(hbinning*nsensor.nwy/neweffmatch);
            ycamstate.aoiHeight= Math.max(neweffmatch, neweffmatch*(hbinning*nsensor.ydim()/neweffmatch));
            kpxvidstate.vidformat.yviddim[1]= ycamstate.aoiHeight;
            kpxvidstate.vidres.y.setmaxdatsamples=
                1;
            kpxvidstate.vidres.y.setmaxvidsamples=
                1;
            kpxvidstate.vidres.x.setmidvidoffset= 0;
            // The offset is the binned width minus the captured samples; e.g. factor 1 with 1024
            // samples gives 1024.
            kpxvidstate.vidres.x.vidoffset= 2048/vbinning -
                kpxvidstate.vidres.x.datsamples;
        }
    }

    /**
     * Returns true if the capture is at the full binned sensor size.
     */
    @Override
    protected boolean isCaptureSubEnabled(
            CameraState camstate, Kpxvidstate kpxvidstate) {
        DalsaSA4M15State ycamstate= (DalsaSA4M15State)camstate;
        final int hbinning= (ycamstate.binning >> 0) & 0xF;
        final int vbinning= (ycamstate.binning >> 8) & 0xF;
        // Width counts are compared with 2048 divided by bits 8-11, height counts with 2048
        // divided by the low nibble; for 0x202 all four must be 1024.
        return(kpxvidstate.vidres.x.vidsamples == 2048/vbinning &&
            kpxvidstate.vidres.x.datsamples == 2048/vbinning &&
            kpxvidstate.vidres.y.vidsamples == 2048/hbinning &&
            kpxvidstate.vidres.y.datsamples == 2048/hbinning);
    }

    /**
     * Returns true unless the capture is at the full binned sensor size.
     */
    @Override
    protected boolean isCaptureAllEnabled(
        CameraState camstate, Kpxvidstate kpxvidstate) {
        DalsaSA4M15State ycamstate= (DalsaSA4M15State)camstate;
        final int hbinning= ycamstate.binning & 0xF;
        final int vbinning= (ycamstate.binning >> 8) & 0xF;
        // The exact negation of the test in isCaptureSubEnabled, so exactly one of the two returns
        // true.
        return(!(kpxvidstate.vidres.x.vidsamples == 2048/vbinning &&
            kpxvidstate.vidres.x.datsamples == 2048/vbinning &&
            kpxvidstate.vidres.y.vidsamples == 2048/hbinning &&
            kpxvidstate.vidres.y.datsamples == 2048/hbinning));
    }
}
