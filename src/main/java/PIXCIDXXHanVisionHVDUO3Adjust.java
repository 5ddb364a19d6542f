/*
 * Builds a capture adjustment window for one frame-grabber unit and its camera, and keeps three
 * sets of settings in step: adjstate (trigger input, trigger mode, frame rate, exposure, camera
 * clock), the camera state held by the camera control panel, and the video format.
 * cameraToFormatAndWidgets, formatToCameraAndWidgets and widgetsToCameraAndFormat translate
 * between them, and all three finish in framemode. The first and last also recompute the timing
 * through ratecalc, which writes it into the exsync, prin and PRINC fields, while
 * formatToCameraAndWidgets decodes those fields back into a rate and trigger choices. The shared
 * keeper holds per-unit copies of every state: the constructor clones them in, and dispose clones
 * or stores them back. Inner classes run white-balance calibration and supply preset color
 * matrices, which they load into the camera.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.GridBagConstraints;

/**
 * Adjustment panel that adds this camera's scan-mode and exposure-mode lists, trigger widgets and
 * a color card to the generic capture adjust panel, and answers its widget events through
 * MuiInputee.
 */
class PIXCIDXXHanVisionHVDUO3Adjust extends XCAPCaptureAdjustPanel
    implements MuiInputee {

    /**
     * Shared holder whose per-unit arrays (adjust state, camera state, serial parameters,
     * white-balance parameters) outlive this panel; every access indexes them with getUnitID().
     */
    final PIXCIDXXHanVisionHVDUO3Parms keeper = PIXCIDXXHanVisionHVDUO3Parms.keeper;

    //*** gui widgets ***

    MuiNumInput   ni_framerate;

    /**
     * Exposure length in the same units as adjstate.exposure, which ratecalc divides by 1000 to
     * get seconds.
     */
    MuiNumInput   ni_exposuretime;

    /**
     * Minimum retrigger period; it reads and writes the same adjstate.framerate as ni_framerate,
     * and flp_framerate shows only one of the two at a time.
     */
    MuiNumInput   ni_trigerate;

    /**
     * Trigger input codes: 'n' none, '+' rising edge, '-' falling edge, 'b' Snap button.
     */
    MuiListInput lst_triginput;

    MuiListInput lst_camscanmode;

    MuiListInput lst_camexpmode;

    /**
     * Trigger mode, 's' single shot or 'c' continuous.
     */
    MuiDoxInput   dox_trigmode;

    /**
     * Holds ni_framerate under key 'f' and ni_trigerate under key 't', so both occupy one grid
     * cell.
     */
    MuiFlip       flp_framerate;

    /**
     * Frame-grabber-side adjust state; the constructor also assigns it to captadjparms, so the
     * superclass works on the same object.
     */
    PIXCIDXXHanVisionHVDUO3State adjstate;

    /**
     * Camera control panel, also stored in camctrl; the camera lists here forward their changes to
     * it.
     */
    HanVisionHVDUO3Control pan_camctrl;

    //*** other stuff ***

    int model;
    /**
     * Camera submodel; 9730 and 9732 select the bit depth and pixel packing in
     * cameraToFormatAndWidgets.
     */
    int submodel;

    /**
     * Outer card deck: "Capt", "Preset" and "Clr" tabs.
     */
    MuiCard card;
    /**
     * Inner card deck under "Capt": "Buf", "Res" and "Trig" tabs; setMuiDisable switches to "Trig"
     * by name.
     */
    MuiCard card0;

    /**
     * Trigger box; snapExsyncParameters snapshots its widgets.
     */
    MuiBoxN box_trig;

    /**
     * Loads or creates the adjust state, camera state and serial parameters, builds the camera
     * control and all widgets, lays out the window, and shows it. Option bit 1 discards the kept
     * adjust and camera states, bit 4 discards the kept serial parameters, and bit 0x40 postpones
     * setHooks and passes 8192 to the camera control instead of 0.
     */
    public
    PIXCIDXXHanVisionHVDUO3Adjust(MuiFrame frame,
                                  Kpxlib pxlib,
                                  VideoImageObj imageobj,
                                  ImageVorkerVideo rvideo,
                                  int options,
                                  int model,
                                  int submodel,
                                  String title) {

        super(frame,
              pxlib,
              imageobj,
              rvideo,
              true,
              options);

        // Both must be set before the widgets are built, since the constraint and format methods
        // test model and submodel.
        this.submodel= submodel;
        this.model= model;

        // get Adjust state
        if ((options & 1)==0 && keeper.adjstate[getUnitID()]!=null) {
            // Works on a clone, so edits reach the keeper only when dispose stores them back.
            captadjparms= adjstate= (PIXCIDXXHanVisionHVDUO3State) keeper.adjstate[getUnitID()].clone();
        } else {
            // Fresh state when option bit 1 is set or nothing is kept for this unit yet.
            captadjparms= adjstate= new PIXCIDXXHanVisionHVDUO3State(submodel);
        }

        // get camera state
        if ((options & 1)!=0 || keeper.camstate[getUnitID()]==null) {
            // The camera state is replaced under the same condition, so bit 1 resets both states
            // together.
            keeper.camstate[getUnitID()]= new HanVisionHVDUO3State();
        }

        // Kept serial parameters are reused unless option bit 4 is set.
        if ((options & 4)==0 && keeper.camlinkparm[getUnitID()]!=null) {
            if (imageobj!=null && keeper.camstate[getUnitID()].ctrlmode!=CameraState.OFFLINE) {
                // Reuses the kept serial parameters and reopens the channel, except without an
                // image object or when the camera's ctrlmode is OFFLINE.
                keeper.camlinkparm[getUnitID()].open=1;
            }
        } else {
            // New parameters; the boolean argument records whether an image object exists.
            keeper.camlinkparm[getUnitID()]= new KxclibCamLinkSerialControlParms(imageobj!=null);
        }

        // create camera
        camstate= (HanVisionHVDUO3State) (keeper.camstate[getUnitID()].clone());
        // Without an image object, null serial parameters and a null serial control stand in for
        // the Camera Link serial link, so the panel can run with no hardware attached.
        camctrl= pan_camctrl= new HanVisionHVDUO3Control(this, (HanVisionHVDUO3State) camstate, ((imageobj==null)?(nullPxlibCameraLinkSerialControlParms()):(keeper.camlinkparm[getUnitID()])), title, "", "", ((imageobj==null)?(nullPxlibCameraLinkSerialControl()):(new KxclibCamLinkSerialControl(pxlib, getUnitID()))), ((options & 0x40)!=0)?(8192):(0));

        //*** build gui ***

        MoiFrases frases= new MoiFrases(getClass());

        // manage the camera
        lst_camscanmode= new MuiListInput(this, new RefIntVar(((HanVisionHVDUO3State)camstate).scanmode), frases, "Camera Scan Mode", MuiStyle.intWidth, true, 32);
        // These four item values are the codes that setMuiDisable, ratecalc, framemode and maxfps
        // test: 'sss' and 'rss' are the single modes that take external triggers, 'ssc' and 'rsc'
        // the continuous ones.
        lst_camscanmode.addItem(frases, "Single Shot Single", IntX.CCC('s', 's', 's'));
        lst_camscanmode.addItem(frases, "Single Shot Cont.", IntX.CCC('s', 's', 'c'));
        lst_camscanmode.addItem(frases, "Rolling Shut. Single", IntX.CCC('r', 's', 's'));
        lst_camscanmode.addItem(frases, "Rolling Shut. Cont.", IntX.CCC('r', 's', 'c'));
        // Called after the last addItem.
        lst_camscanmode.fixVar();
        lst_camscanmode.setTip(frases, "Camera's operating mode; a duplicate of the Scan Mode control for convenience. See the HanVision camera's manual for more information.");

        // 'c' lets the camera time the exposure; 'p' makes the pulse width from the frame grabber
        // set it, which enables ni_exposuretime and changes ratecalc and maxfps.
        lst_camexpmode= new MuiListInput(this, new RefIntVar(((HanVisionHVDUO3State)camstate).expmode), frases, "Camera Single Shot Exp.", MuiStyle.intWidth, true, 32);
        lst_camexpmode.addItem(frases, "Camera Control", 'c');
        lst_camexpmode.addItem(frases, "Pulse Width", 'p');
        lst_camexpmode.fixVar();
        lst_camexpmode.setTip(frases, "Camera's operating mode; a duplicate of the Scan Mode control for convenience. See the HanVision camera's manual for more information.");

        // manage the frame grabber
        lst_triginput= new MuiListInput(this, new RefIntVar(adjstate.triginput), frases, "Trigger Input", MuiStyle.intWidth, true, 32);
        // setMuiDisable enables ni_framerate only while the value is 'n'.
        lst_triginput.addItem(frases, "None", 'n');
        lst_triginput.addItem(frases, "Rising Edge", '+');
        lst_triginput.addItem(frases, "Falling Edge", '-');
        lst_triginput.addItem(frases, "Snap Button", 'b');
        lst_triginput.fixVar();
        lst_triginput.setTip(frases, "In any of the camera's EXSYNC modes, trigger by either: None (implies automatic, continuous, triggering), on the rising edge of the trigger input signal, on the falling edge of the trigger input signal, or by click of the Snap button.");

        // Lower bound is 2*(512/camclock) at construction time, about 8.5e-5 with a 12e6 clock;
        // the upper bound is 497.
        ni_exposuretime= new MuiNumInput(this, frases, "Controlled Exposure", null,
                                   new RefDblVar(adjstate.exposure),
                                   new MoiConstraintDblTime(2.*(512./adjstate.camclock), 497.),
                                   new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 2, 2), new MoiIncDecDbl(0.1), MuiStyle.intWidth,
                                   -1069481952);
        ni_exposuretime.setTip(frases, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

        // The bounds 0.01 to 5 are provisional; setMuiConstraints replaces them with limits
        // computed from the format and camera state.
        ni_framerate= new MuiNumInput(this, frases, "Controlled Frame Rate", null,
                                      new RefDblVar(adjstate.framerate),
                                      new MoiConstraintDblFreq(0.01, 5.),
                                      new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786438, 262144, 262144), new MoiIncDecDbl(1., 1., 5, 4), MuiStyle.intWidth,
                                      -1069481952);
        ni_framerate.setTip(frases, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

        // The bounds 0.01 to 40 are replaced by setMuiConstraints in the same way as for
        // ni_framerate.
        ni_trigerate= new MuiNumInput(this, frases, "Min. Retrigger Period", null,
                                      new RefDblVar(adjstate.framerate),
                                      new MoiConstraintDblFreq(0.01, 40.),
                                      new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786528, 32, 262144), new MoiIncDecDbl(1., 1., 5, 4), MuiStyle.intWidth,
                                      -1069481952);
        ni_trigerate.setTip(frases, "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

        // The radio items are stacked in one column by the GridLayout set below.
        dox_trigmode= new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
        dox_trigmode.addItem(frases, "Single Shot", 's', true);
        dox_trigmode.addItem(frases, "Continuous", 'c', true);
        dox_trigmode.fixVar();
        dox_trigmode.setTip(frases, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

        // add orientation widget
        addOrientWidget(frases);

        // frame rate and retrigger period share one slot; which one is
        // shown depends on the trigger input
        flp_framerate= new MuiFlip();
        // Key 'f' is shown when the trigger input is 'n' or 'b', and 't' when it is '+' or '-'.
        flp_framerate.addFlip('f', ni_framerate);
        flp_framerate.addFlip('t', ni_trigerate);
        // A null source reads every widget into adjstate before the first layout.
        getMuiInput(null);
        setMuiDisable(camstate);

        dox_trigmode.setLayout(new GridLayout(0,1));


        // Each row is added at column 0 with y = -1; the two camera lists span two columns.
        box_trig= new MuiBoxN(frases, "Trigger", new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 2, GridBagConstraints.EAST, lst_camscanmode);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 2, GridBagConstraints.EAST, lst_camexpmode);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposuretime);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

        MuiBoxN resBox= new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
        AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

        // "Buf", "Res" and "Trig" are the names that setMuiDisable uses to select the card.
        card0= new MuiCard(393216);
        card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
        card0.addCard(frases, "Res", "Capt Res", resBox);
        card0.addCard(frases, "Trig", "Capt Trig", box_trig);
        // The Capture box puts the inner deck in the centre and box_live in the south of a border
        // panel.
        card= new MuiCard(1310720);
        // add single card
        card.addCard(frases, "Capt", new MuiBox1(frases, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
        card.addCard(frases, "Preset", pan_saved);

        // Built after pan_camctrl exists because it drives that control, and seeded with this
        // unit's kept white-balance parameters.
        pan_whitebalance2= new WhiteBalancePanel(pan_camctrl, pxlib, imageobj, rvideo, submodel,
                                                 keeper.wbparm[getUnitID()],
                                                 8469);
        // add white balance card
        card.addCard(frases, "Clr", "Color", new MuiBox1(frases, "Color & White Balance", pan_whitebalance2));

        // The camera control sits on the east side; the centre title is the board name without an
        // image object, or else the configured model name of its unit.
        swingSetLayout(new BorderLayout());
        swingAdd(BorderLayout.EAST, new MuiBox1(title, pan_camctrl));
        swingAdd(BorderLayout.CENTER, new MuiBox1(((imageobj==null)?(pxlib.getBoardName()):(pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()), true))),
                                           card));

        pack();
        setDefaultLocation();
        setVisible(true);

        // With option bit 0x40 the hooks are installed later through the setHooks override.
        if ((options & 0x40)==0) super.setHooks();
    }

    /**
     * When hooks were postponed by option bit 0x40, shows the camera control before the superclass
     * installs them.
     */
    protected void
    setHooks() {
        if ((_options & 0x40)!=0 && pan_camctrl instanceof HanVisionHVDUO3Control) pan_camctrl.showAndTell();
        super.setHooks();
    }

    /**
     * Saves the control's camera state, serial parameters, a clone of adjstate and the
     * white-balance parameters into the keeper for this unit, then disposes the camera control and
     * the superclass.
     */
    public void
    dispose() {
        if (pan_camctrl!=null) {
            try {
                // A control state of another class raises ClassCastException, and the kept camera
                // state is then left unchanged.
                keeper.camstate[getUnitID()]= (HanVisionHVDUO3State) (pan_camctrl.getCameraState());
            } catch (ClassCastException _x) {}
            // The kept parameters are replaced only when the control's parameters are the same
            // class, so the cast on the next line cannot fail.
            if ((pan_camctrl.getRS232Parms().getClass().getName()).equals((keeper.camlinkparm[getUnitID()]).getClass().getName())) {
                keeper.camlinkparm[getUnitID()]= (KxclibCamLinkSerialControlParms) (pan_camctrl.getRS232Parms());
            }
            // Stores a clone, so a later panel does not share this object.
            keeper.adjstate[getUnitID()]= (PIXCIDXXHanVisionHVDUO3State) (adjstate.clone());
        }
        // Runs after the state has been read, since disposing the control first could lose it.
        if (pan_camctrl!=null) pan_camctrl.dispose();
        if (pan_whitebalance2!=null) {
            // Saved only when the color card was built.
            keeper.wbparm[getUnitID()]= pan_whitebalance2.getParmsCopy();
        }
        super.dispose();
    }

    /**
     * The panel type that the superclass or a factory uses to classify this adjust panel.
     */
    public static int
    getAdjustPanelType() {
        return TYPECAMERACUSTOM;
    }

    /**
     * Snapshots the trigger box's parameters into ret, skipping the two camera lists, since those
     * reflect camera settings and not frame-grabber exsync settings.
     */
    protected void
    snapExsyncParameters(RefString ret, Object[] args) {
        Component[] exclusions;
        exclusions= new Component[2];
        exclusions[0]= lst_camscanmode;
        exclusions[1]= lst_camexpmode;
        // The exclusions array holds both camera lists.
        snapParameters(ret, args, box_trig, exclusions);
    }

    //*** custom setting of adjbuttons and syncing to cameras ***
    public void
    muiAction(Object who, Object how, Object where) {
        // Camera list changes are copied into the control's matching list, and the control's own
        // muiAction then runs as if the user had changed it there, so the camera is programmed in
        // one place.
        if (who==lst_camscanmode) {
            pan_camctrl.lst_scanmode.updateVar(lst_camscanmode.getTheVar().get());
            pan_camctrl.muiAction(pan_camctrl.lst_scanmode, null, null);
        } else if (who==lst_camexpmode) {
            pan_camctrl.lst_expmode.updateVar(lst_camexpmode.getTheVar().get());
            pan_camctrl.muiAction(pan_camctrl.lst_expmode, null, null);
        } else {
            // Other widgets update adjstate from their values before the superclass handles the
            // action, so the translation methods see the new input.
            if (who instanceof MuiInput) getMuiInput(who);
            super.muiAction1(who, how);
        }
    }

    /**
     * Copies widget values into adjstate, then lets the superclass read its own widgets. src names
     * the widget that changed; with null, both cross-setting lines run and the retrigger widget's
     * rate is read last.
     */
    void
    getMuiInput(Object src) {

        // get original user input
        adjstate.framerate= ((RefDbl) (ni_framerate.getTheVar())).get();
        // Exposure and trigger values come from their own widgets each time.
        adjstate.exposure= ((RefDbl) (ni_exposuretime.getTheVar())).get();
        adjstate.triginput= lst_triginput.getTheVar().get();
        adjstate.trigmode= dox_trigmode.getTheVar().get();

        // cross setting
        if (src==null || src==ni_framerate     ) adjstate.framerate=((RefDbl) ni_framerate.getTheVar()).get();
        // The rate shared by both rate widgets is taken from the widget that changed, so the
        // hidden one does not overwrite it.
        if (src==null || src==ni_trigerate) adjstate.framerate=((RefDbl) ni_trigerate.getTheVar()).get();

        // Must run after adjstate is filled, since the superclass may rely on it.
        super.getMuiInput(src);
    }

    /**
     * Pushes adjstate and the camera's scan and exposure modes back into the widgets, the reverse
     * of getMuiInput.
     */
    void
    setMuiInput() {
        lst_camscanmode.updateVar(((HanVisionHVDUO3State)camstate).scanmode);
        lst_camexpmode.updateVar(((HanVisionHVDUO3State)camstate).expmode);
        ni_exposuretime.updateVar(adjstate.exposure);
        ni_framerate.updateVar(adjstate.framerate);
        // Both rate widgets show the same stored rate.
        ni_trigerate.updateVar(adjstate.framerate);
        lst_triginput.updateVar(adjstate.triginput);
        dox_trigmode.updateVar(adjstate.trigmode);
        super.setMuiInput();
    }

    /**
     * Enables or disables each widget from the camera's scan and exposure modes and from the
     * trigger input, picks the face of the rate flip, and brings the Trigger tab forward whenever
     * a trigger control has just become active.
     */
    void
    setMuiDisable(CameraState camset, Kpxvidstate fmtset) {

        // Scan and exposure modes for the frame-grabber widgets come from camset, while the two
        // camera lists test the panel's own camstate.
        HanVisionHVDUO3State tmp= (HanVisionHVDUO3State) camset;

        //*** set cameras user input ***

        lst_camscanmode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
        // The exposure mode only matters in 'sss' mode, and the camera lists need an open or
        // offline channel.
        lst_camexpmode.setActive(pan_camctrl.isChannelOpenOrOffline() && ((HanVisionHVDUO3State)camstate).scanmode==IntX.CCC('s', 's', 's'), 0);


        //*** set frame grabber user input  and record prior state ***

        boolean dox= dox_trigmode.getActive();
        // Active flags are recorded before the changes so the tab switch below fires only on a
        // change from inactive to active.
        boolean lst= lst_triginput.getActive();
        boolean wit= ni_framerate.getActive();
        boolean exp= ni_exposuretime.getActive();

        // Trigger mode and trigger input are used only in the 'rss' and 'sss' modes.
        dox_trigmode.setActive(tmp.scanmode==IntX.CCC('r', 's', 's') ||
                               tmp.scanmode==IntX.CCC('s', 's', 's'),
                               0);
        lst_triginput.setActive(tmp.scanmode==IntX.CCC('r', 's', 's') ||
                                tmp.scanmode==IntX.CCC('s', 's', 's'),
                                0);
        // The periodic rate is editable only with no trigger input ('n'), because the grabber then
        // times the exposures itself.
        ni_framerate.setActive((tmp.scanmode==IntX.CCC('r', 's', 's') ||
                            tmp.scanmode==IntX.CCC('s', 's', 's')) &&
                            adjstate.triginput==(int)'n',
                            0);
        // Exposure is editable only in 'sss' mode with pulse-width exposure 'p'.
        ni_exposuretime.setActive(tmp.scanmode==IntX.CCC('s', 's', 's') &&
                                  tmp.expmode==(int)'p',
                                  0);

        // Retrigger period applies only to edge triggers.
        ni_trigerate.setActive(adjstate.triginput==(int)'+' ||
                         adjstate.triginput==(int)'-',
                         0);

        // Example: a trigger input of '+' shows ni_trigerate; 'n' or 'b' shows ni_framerate.
        flp_framerate.setFlip(((adjstate.triginput==(int)'+' ||
                               adjstate.triginput==(int)'-'))?
                                  ('t'):('f'));

        // a trigger control became active; show the trigger tab
        if ((!dox && dox_trigmode.getActive()) ||
            (!lst && lst_triginput.getActive()) ||
            (!wit && ni_framerate.getActive()) ||
            (!exp && ni_exposuretime.getActive())) {
            // setCard may throw IllegalArgumentException for an unknown card name; the catch
            // ignores it, and null cards during construction are skipped.
            try {
                if (card!=null && card0!=null) {
                    card.setCard("Capt");
                    card0.setCard("Trig");
                }
            } catch (IllegalArgumentException _x) {}
        }

        // The superclass handles its own widgets after this class's widgets are set.
        super.setMuiDisable(camset, fmtset);
    }

    /**
     * Limits both rate widgets to the range between minfps and maxfps and clamps the stored rate
     * into that range.
     */
    void
    setMuiConstraints(CameraState camset, Kpxvidstate fmtset) {

        HanVisionHVDUO3State tmp= (HanVisionHVDUO3State) camset;

        // spc and fastspc are computed here but not used by the lines below.
        double spc= 2048./adjstate.camclock; // secs/clock
        if (model==14 ||
            fpgaCL2E1Series(model)) {
            double fastspc= 1024./adjstate.camclock; // secs/clock
        }

        // limits based on rate vs integration time
        double minfps= minfps(fmtset);
        // maxfps reads camset, while minfps reads the current exsync and PRINC fields of fmtset.
        double maxfps= maxfps(camset);

        // Both widgets get the same bounds because they edit the same value.
        ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfps, maxfps));
        ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfps, maxfps));

        // Example: limits 0.0007 to 2.77 Hz turn a stored 5 Hz into 2.77 Hz; a stored 0 becomes
        // 0.0007.
        adjstate.framerate= Math.min(maxfps, Math.max(minfps, adjstate.framerate));

        super.setMuiConstraints(camset, fmtset);
    }

    //** aspects of setting camera state and computing frame grabber state **

    void
    formatToCameraAndWidgets(CameraState camset, Kpxvidstate fmtset) {
        // Derives the camera AOI, the bit depth, the frame rate and the trigger choices from an
        // existing video format, reading back what widgetsToCameraAndFormat and ratecalc encoded.
        HanVisionHVDUO3State cset= (HanVisionHVDUO3State) camset;
        int clk;
        int per;

        double spc;

        // AOI, bit depth
        cset.aoiHeight= Math.min(1512, fmtset.vidformat.yviddim[1]*cset.sampley+cset.sampley-1);
        // Partial samples are counted by adding sample-1 before clamping to the full sensor of
        // 2268 by 1512; for example, sampley 2 and 756 lines give 1513, clamped to 1512.
        cset.aoiWidth= Math.min(2268, fmtset.vidformat.xviddim[1]*cset.samplex+cset.samplex-1);
        cset.bits=fmtset.vidformat.dat.pixbits[0][0][0];

        // Seconds per exsync or prin count; must match ratecalc's choice, or the decoded rate will
        // differ.
        spc= 2048./adjstate.camclock; // secs/clock
        if (model==14 ||
            fpgaCL2E1Series(model)) spc= 1024./adjstate.camclock;

        // Masking with 0xFFFF reads the 16-bit counts as unsigned, even when ratecalc stored them
        // into a negative short.
        clk=fmtset.xcdxxformat.exsync & 0xFFFF;
        per=fmtset.xcdxxformat.prin & 0xFFFF;
        // PRINC bits 7 to 9 hold the power of two by which ratecalc divided both counts.
        int toPrinc= (fmtset.xcdxxformat.PRINC & 0x380)>>7;
        // Example: exsync 59, prin 1113 and scale 0 with a 12e6 clock give (59+1113)*2048/12e6,
        // about 0.2 s, so about 5.0 Hz.
        double accumTimeSeconds= clk * spc * Math.pow(2,toPrinc);
        double segmentTimeSeconds= per * spc * Math.pow(2,toPrinc);
        double cyclePeriod = accumTimeSeconds + segmentTimeSeconds;
        // A zero cycle period makes this rate infinite; ratecalc stores at least 1 in each count.
        adjstate.framerate= 1.0 / cyclePeriod;

        // Keeps PRINC bit 0 (edge trigger on), bit 1 (continuous) and bit 0x10 (falling edge).
        int trigcode= fmtset.xcdxxformat.PRINC & (16+2+1);
        // All eight bit combinations are covered; codes 2 and 18 mean free-running, 0 and 16 mean
        // Snap button, and bit 0 selects an edge, with 0x10 choosing falling. Example: 19 gives
        // '-' and single shot, the inverse of widgetsToCameraAndFormat's '-' branch.
        switch (trigcode) {
          case 0: adjstate.triginput= (int)'b'; adjstate.trigmode= (int)'s'; break;
          case 16: adjstate.triginput= (int)'b'; adjstate.trigmode= (int)'s'; break;
          case 2: adjstate.triginput= (int)'n'; adjstate.trigmode=(int)'c'; break;
          case 18: adjstate.triginput= (int)'n'; adjstate.trigmode=(int)'c'; break;
          case 1: adjstate.triginput= (int)'+'; adjstate.trigmode=(int)'s'; break;
          case 3: adjstate.triginput= (int)'+'; adjstate.trigmode=(int)'s'; break;
          case 17: adjstate.triginput= (int)'-'; adjstate.trigmode=(int)'s'; break;
          case 19: adjstate.triginput= (int)'-'; adjstate.trigmode=(int)'s'; break;
        }

        // Field periodicity depends on the trigger bits just decoded.
        framemode(fmtset);

        super.formatToCameraAndWidgets(camset, fmtset);
    }

    /**
     * Derives the video format from the camera state: camera clock, image size, sampling, bit
     * depth and pixel packing for the submodel, trigger limits in continuous scan modes, then the
     * timing fields through ratecalc.
     */
    void
    cameraToFormatAndWidgets(CameraState camset, Kpxvidstate fmtset) {
        HanVisionHVDUO3State cset= (HanVisionHVDUO3State) camset;

        // clock step
        adjstate.camclock= 12e6;
        // A 24e6 clock goes with the 1024-clock step used elsewhere for these models, so each
        // count lasts 1024/24e6, about 42.7 us, against 2048/12e6, about 170.7 us, for other
        // models.
        if (model==14 ||
            fpgaCL2E1Series(model)) adjstate.camclock= 24e6;

        // size
        fmtset.vidformat.xviddim[1]= cset.aoiWidth / cset.samplex;
        // Integer division; for example, aoiHeight 1512 with sampley 2 gives 756 lines.
        fmtset.vidformat.yviddim[1]= cset.aoiHeight / cset.sampley;

        // sampling
        fmtset.vidformat.pixelwidth[0]= cset.samplex;
        // Pixel width and height are each set as the pair sample and 1.
        fmtset.vidformat.pixelwidth[1]= 1;
        fmtset.vidformat.pixelheight[0]= cset.sampley;
        fmtset.vidformat.pixelheight[1]= 1;

        // bit depth
        if (submodel==9730) cset.bits=10;
        // The same depth goes into all six pixbits entries.
        fmtset.vidformat.dat.pixbits[0][0][0]= cset.bits;
        fmtset.vidformat.dat.pixbits[0][0][1]= cset.bits;
        fmtset.vidformat.dat.pixbits[0][1][0]= cset.bits;
        fmtset.vidformat.dat.pixbits[0][1][1]= cset.bits;
        fmtset.vidformat.dat.pixbits[0][2][0]= cset.bits;
        fmtset.vidformat.dat.pixbits[0][2][1]= cset.bits;

        // The pixmems and pixhints values are chosen by whether the depth is over 8 bits.
        if (submodel==9730) {
            if (cset.bits > 8) {
                fmtset.vidformat.dat.pixmems[0]= 1028;
                fmtset.vidformat.dat.pixhints[0] = 29155;
            } else {
                fmtset.vidformat.dat.pixmems[0]= 1;
                fmtset.vidformat.dat.pixhints[0]= 4;
            }
        }

        // For 9732, pixel rates and packing depend on the depth, and are overridden again for
        // CL2E1-series boards at depths over 8 bits.
        if (submodel==9732) {
          fmtset.vidformat.is.pixelsperclock= 1;
          fmtset.vidformat.is.pixiesperclock= 4;

          if (cset.bits > 8) {
            fmtset.vidformat.dat.pixmems[0]= 1028;
            fmtset.vidformat.dat.pixhints[0]= 29059;
          } else {
            fmtset.vidformat.dat.pixmems[0]= 1;
            fmtset.vidformat.dat.pixhints[0]= 36;
          }

          if (cset.bits>8 && fpgaCL2E1Series(model)) {
            fmtset.vidformat.is.pixelsperclock= 1;
            fmtset.vidformat.is.pixiesperclock= 3;

            fmtset.vidformat.dat.pixmems[0]= 1028;
            fmtset.vidformat.dat.pixhints[0]= 29155;
          }
        }

        // no snap trigger
        if (cset.scanmode!=IntX.CCC('r', 's', 's') &&
            cset.scanmode!=IntX.CCC('s', 's', 's')) {
            // Continuous scan modes take no trigger, so the trigger is set to single with no
            // input, and PRINC bits 0 and 1 are cleared to match.
            adjstate.trigmode= (int)'s';
            adjstate.triginput= (int)'n';
            fmtset.xcdxxformat.PRINC&= ~3;
        }

        // interpret rate and realize it
        ratecalc(camset, fmtset);
        // ratecalc must come first because framemode reads the PRINC bits it leaves.
        framemode(fmtset);

        super.cameraToFormatAndWidgets(camset, fmtset);
    }

    /**
     * Encodes the widget choices into PRINC, prin and exsync, resolving conflicting trigger
     * settings according to which widget src changed.
     */
    void
    widgetsToCameraAndFormat(CameraState camset, Kpxvidstate fmtset, Object src) {
        HanVisionHVDUO3State cset= (HanVisionHVDUO3State) camset;

        // dynamic sync control
        fmtset.xcdxxformat.PRINC&= 0;
        // All of PRINC is cleared first, so every bit set below comes from the current choices;
        // bit 4 is set for these models, matching their 1024-clock step.
        if (model==14 || fpgaCL2E1Series(model)) fmtset.xcdxxformat.PRINC|= 4;
        // Zeroed here, then set by ratecalc.
        fmtset.xcdxxformat.prin= 0;

        // illegal combinations
        if (adjstate.trigmode==(int) 's' && adjstate.triginput==(int) 'n') {
            // Single shot with no input could never fire. If the user just picked 'n', the mode
            // becomes continuous; otherwise the input becomes the Snap button.
            if (src==lst_triginput) {
                // proactive
                adjstate.trigmode=(int)'c';
            } else {
                // reactive
                adjstate.triginput=(int)'b';
            }
        }

        // continuous trigger mode
        if (adjstate.trigmode==(int)'c') fmtset.xcdxxformat.PRINC|= 2;
        // Picking any real trigger input forces single-shot mode.
        if (src==lst_triginput && pxlib!=null && adjstate.triginput!=(int)'n' )  {
            adjstate.trigmode=(int)'s'; // proactive
        }
        // Choosing continuous mode drops the trigger input back to 'n'.
        if (src==dox_trigmode && pxlib!=null && adjstate.trigmode==(int)'c')  {
            adjstate.triginput=(int)'n'; // reactive
        }

        // Runs after the trigger mode is settled; framerate and exsync depend on the scan mode,
        // not on the trigger bits.
        ratecalc(camset, fmtset);

        // The resulting PRINC trigger bits are: '-' gives 0x13, '+' gives 3, 'n' gives 2 or 0
        // depending on continuous, 'b' gives 0; formatToCameraAndWidgets decodes the same codes.
        switch (adjstate.triginput) {
        case (int) '-':
          fmtset.xcdxxformat.PRINC|= 2;
          fmtset.xcdxxformat.PRINC|= 1;
          fmtset.xcdxxformat.PRINC|= 0x10;
          break;
        case (int) '+':
          fmtset.xcdxxformat.PRINC|= 2;
          fmtset.xcdxxformat.PRINC|= 1;
          fmtset.xcdxxformat.PRINC&= ~0x10;
          break;
        case (int) 'n':
          fmtset.xcdxxformat.PRINC&= ~1;
          break;
        case (int) 'b':
          fmtset.xcdxxformat.PRINC&= ~1;
          fmtset.xcdxxformat.PRINC&= ~2;
          break;
        }

        // Must follow the switch, since framemode tests PRINC bit 0.
        framemode(fmtset);

        super.widgetsToCameraAndFormat(camset, fmtset, src);
    }

    //*** helpers ***

    private void
    ratecalc(CameraState camset, Kpxvidstate fmtset) {
        // Turns adjstate.framerate and the exposure into exsync (exposure clocks), prin (period
        // clocks) and a power-of-two scale in PRINC bits 7 to 9, then sets the format's frame
        // rate. Only the 'rss' and 'sss' modes compute real counts; other modes store 1 in each
        // count with scale 0.
        HanVisionHVDUO3State cset= (HanVisionHVDUO3State) camset;

        // clear the rate fields
        fmtset.xcdxxformat.PRINC&= ~0x380;
        // Clears only the fields this method rewrites, so the trigger bits set earlier survive.
        fmtset.xcdxxformat.prin&= ~0xFFFF;
        fmtset.xcdxxformat.EXSYNC&= ~0;
        fmtset.xcdxxformat.exsync&= ~0xFFFF;

        // exposure and period, in clocks
        double expclk= 1.;
        // Default counts of 1 are used when the scan mode is continuous.
        double perclk= 1.;
        int deltapower= 0;

        // The clock divisor matches the step chosen in cameraToFormatAndWidgets and
        // formatToCameraAndWidgets.
        if (cset.scanmode == IntX.CCC('r', 's', 's') ||
            cset.scanmode == IntX.CCC('s', 's', 's')) {

            double spc= 2048./adjstate.camclock; // secs/clock
            if (model==14 ||
                fpgaCL2E1Series(model)) spc= 1024./adjstate.camclock; // secs/clock

            // Exposure defaults to 0.01 s unless the grabber sets the pulse width ('sss' with
            // 'p'), where adjstate.exposure divided by 1000 gives seconds.
            double extime= 0.01;
            if (cset.scanmode == IntX.CCC('s', 's', 's') &&
                cset.expmode == (int)'p') extime= adjstate.exposure/1000.;
            // Clamped at zero when the exposure is longer than the requested period.
            double pertime= Math.max(0., 1./adjstate.framerate - extime);

            // Example: 12e6 clock, 5 Hz, 10 ms pulse: spc is about 1.7067e-4, expclk about 58.6,
            // perclk about 1113.3.
            expclk= extime/spc;
            perclk= pertime/spc;
            // The rate is recomputed from the unrounded counts, which gives back 5 Hz in the
            // example.
            adjstate.framerate= 1./((perclk + expclk)*spc);

            // halve until both fit in 16 bits, at most 7 times
            while (deltapower<7 && (((int)expclk > 65535) | ((int)perclk > 65535))) {
                // Example: 0.01 Hz gives perclk about 585,938; four halvings bring it to about
                // 36,621, so deltapower is 4.
                expclk/=2.;
                perclk/=2.;
                deltapower++;
            }

            // After seven halvings each count is capped at 65535.
            if (deltapower>=7) {
                deltapower= 7;
                expclk= Math.min(expclk, 65535.);
                perclk= Math.min(perclk, 65535.);
            }
        }

        // Each count is at least 1.
        double per= Math.max(perclk, 1.);
        double clk= Math.max(expclk, 1.);
        // Counts over 32767 become negative as a short; readers mask with 0xFFFF to recover 0 to
        // 65535.
        fmtset.xcdxxformat.exsync= (short) IntX.round(clk);
        fmtset.xcdxxformat.prin= (short) IntX.round(per);
        // deltapower is 0 to 7, so it fills only bits 7 to 9, which were cleared above.
        fmtset.xcdxxformat.PRINC|= (deltapower<<7);

        // set frame rate;
        fmtset.vidformat.is.framerate= IntX.doubleToRatio(adjstate.framerate, 1073741824, 0);
    }

    // field periodicity matching the scan and trigger modes
    private void
    framemode(Kpxvidstate fmtset) {
      // Uses the panel's camstate, not the camset that the callers hold.
      HanVisionHVDUO3State tmp= (HanVisionHVDUO3State) camstate;

      // Continuous scan modes always give periodicity 1; the branches below cover only 'rss' and
      // 'sss'.
      if (tmp.scanmode != IntX.CCC('r', 's', 's') &&
          tmp.scanmode != IntX.CCC('s', 's', 's')) {

        fmtset.vidformat.is.fieldperiodicity= 1;
        return;

      } else if ( (fmtset.xcdxxformat.PRINC & 1)==1 &&
                  adjstate.trigmode==(int)'c' &&
                  (tmp.scanmode == IntX.CCC('r', 's', 's') ||
                   tmp.scanmode == IntX.CCC('s', 's', 's'))
                  ) {

        // Edge trigger with continuous mode gives 8.
        fmtset.vidformat.is.fieldperiodicity= 8;
        return;

      } else if ( (fmtset.xcdxxformat.PRINC & 1)==1 &&
                  adjstate.trigmode==(int)'s' &&
                  (tmp.scanmode == IntX.CCC('r', 's', 's') ||
                   tmp.scanmode == IntX.CCC('s', 's', 's'))
                  ) {

        // Edge trigger with single mode gives 2; with bit 0 set and any other trigger mode, no
        // branch matches and the periodicity is left unchanged.
        fmtset.vidformat.is.fieldperiodicity= 2;
        return;

      } else if ( (fmtset.xcdxxformat.PRINC & 3)==2 &&
                  (tmp.scanmode == IntX.CCC('r', 's', 's') ||
                   tmp.scanmode == IntX.CCC('s', 's', 's'))
                  ) {

        // Free-running continuous (bits 1:0 equal to 2) gives 1.
        fmtset.vidformat.is.fieldperiodicity= 1;
        return;

      } else if ( (fmtset.xcdxxformat.PRINC & 3)==0 &&
                  (tmp.scanmode == IntX.CCC('r', 's', 's') ||
                   tmp.scanmode == IntX.CCC('s', 's', 's'))
                  ) {

        // Snap button, where bits 1:0 are 0, gives 4.
        fmtset.vidformat.is.fieldperiodicity= 4;
        return;
      }
    }

    /**
     * Upper rate limit: the reciprocal of the AOI readout time plus the exposure that applies to
     * the scan mode.
     */
    private double
    maxfps(CameraState camset) {
        HanVisionHVDUO3State cset= (HanVisionHVDUO3State) camset;

        // Added to the pulse-width exposure in 'sss' mode with 'p'.
        int pulsedelay= 725; // microseconds

        // readout time of the AOI
        double realtime = 170*1e-09 + 50*1e-06 + cset.aoiWidth/adjstate.camclock
            + (50*1e-06 + cset.aoiWidth/adjstate.camclock)*(cset.aoiHeight-1);

        // Example: 2268 by 1512 at 12e6 gives a readout of (50 us + 189 us) per line, about 0.3614
        // s, or about 2.77 Hz before exposure; at 24e6 it is about 4.58 Hz.
        if (cset.scanmode == IntX.CCC('r', 's', 's')) {
            realtime += cset.exposure/1000.;
        }
        // Camera-timed exposures use the camera state's exposure, divided by 1000 like
        // adjstate.exposure.
        if (cset.scanmode == IntX.CCC('s', 's', 's') && cset.expmode != (int)'p') {
            realtime += cset.exposure/1000.;
        }
        // Pulse-width exposure uses the grabber's exposure plus the 725 us pulse delay.
        if (cset.scanmode == IntX.CCC('s', 's', 's') && cset.expmode == (int)'p') {
            realtime += adjstate.exposure/1000. + pulsedelay*1e-06;
        }

        // realtime is always positive here, since the constant terms are nonzero.
        return 1./realtime;
    }

    /**
     * Lower rate limit: the current exposure count plus the longest period ratecalc can encode,
     * 65535 clocks at the largest scale of 2^7.
     */
    private double
    minfps(Kpxvidstate fmtset) {

        HanVisionHVDUO3State cset= (HanVisionHVDUO3State) camstate;
        // The clock step must match ratecalc's.
        double spc= 2048./adjstate.camclock; // secs/clock

        if (model==14 ||
            fpgaCL2E1Series(model)) {

          spc= 1024./adjstate.camclock; // secs/clock
        }

        // The exposure part uses the fmtset fields as they stand, so it changes with the current
        // exposure.
        double accumTimeSeconds =
          (fmtset.xcdxxformat.exsync & 0x0000ffff) *
          spc *
          Math.pow(2, (fmtset.xcdxxformat.PRINC & 0x380)>>7);

        // Example: with a 12e6 clock, 65535*2048/12e6*128 is about 1431.6 s, so minfps is a little
        // under 0.0007 Hz.
        double variablePeriodSeconds =
          ((Math.pow(2, 0x10)-1)) *
          spc *
          Math.pow(2, 7);

        double cyclePeriod = accumTimeSeconds + variablePeriodSeconds;
        // The period is never zero, since the variable part is a positive constant.
        return 1./cyclePeriod;
    }

    /**
     * Sets the camera AOI from a requested window in buffer coordinates, or restores the full 2268
     * by 1512 sensor when aoidim is null, then resizes the video format to match.
     */
    protected void
    aoiToWidgetsAndCameraAndFormat(CameraState camset, Kpxvidstate fmtset,
                                   Jpxywindow dspdim,
                                   Jpxywindow bufdim,
                                   Jpxywindow aoidim) {

        HanVisionHVDUO3State cset= (HanVisionHVDUO3State) camset;

        // Window coordinates are in samples; multiplying by samplex or sampley gives sensor
        // pixels.
        int samplex= cset.samplex;
        int sampley= cset.sampley;

        if (aoidim==null) {
            // restore camctrl defaults
            cset.aoiLeft= 0;
            // With no window, all four resolution sample limits are set to 1.
            cset.aoiTop= 0;
            cset.aoiWidth= 2268;
            cset.aoiHeight= 1512;

            // data as viewed
            fmtset.vidres.x.setmaxdatsamples= 1;
            fmtset.vidres.x.setmaxvidsamples= 1;
            fmtset.vidres.y.setmaxdatsamples= 1;
            fmtset.vidres.y.setmaxvidsamples= 1;

        } else {
            // align to the data dimension granularity
            int alignx= IntX.lcm(1, Math.max(1, fmtset.vidformat.xdatdim[3]));
            // The lcm with 1 leaves max(1, dim) unchanged, so alignment is at least 1 and the
            // divisions cannot divide by zero.
            int aligny= IntX.lcm(1, Math.max(1, fmtset.vidformat.ydatdim[3]));

            // Rounds down to a multiple of the alignment; for example, nwx 101 with samplex 1 and
            // alignx 4 gives 100.
            cset.aoiLeft= alignx * ((samplex*aoidim.nwx)/alignx);
            cset.aoiTop= aligny * ((sampley*aoidim.nwy)/aligny);
            // Width and height round down too but never fall below one alignment step; xdim 999
            // gives 996, and xdim 3 gives 4.
            cset.aoiWidth= Math.max(alignx, alignx * ((samplex*aoidim.xdim())/alignx));
            cset.aoiHeight= Math.max(aligny, aligny * ((sampley*aoidim.ydim())/aligny));
        }

        // Same integer division as in cameraToFormatAndWidgets.
        fmtset.vidformat.yviddim[1]= cset.aoiHeight/sampley;
        fmtset.vidformat.xviddim[1]= cset.aoiWidth/samplex;
    }

    /**
     * Reducing the AOI is offered only while the full 2268 by 1512 AOI is in use.
     */
    protected boolean
    isCaptureSubEnabled(CameraState camset, Kpxvidstate fmtset) {
        HanVisionHVDUO3State cset= (HanVisionHVDUO3State) camset;

        // Any other size disables it.
        if (cset.aoiWidth==2268 && cset.aoiHeight==1512) return true;
        return false;
    }

    /**
     * Restoring the full AOI is offered only when the AOI is not already full; this is the inverse
     * of isCaptureSubEnabled.
     */
    protected boolean
    isCaptureAllEnabled(CameraState camset, Kpxvidstate fmtset) {
        HanVisionHVDUO3State cset= (HanVisionHVDUO3State) camset;
        int samplex= cset.samplex;
        int sampley= cset.sampley;

        // True when either dimension differs from the full sensor.
        if (cset.aoiWidth!=2268 || cset.aoiHeight!=1512) return true;
        return false;
    }

    //*** inner class ***

    /** Perform automatic white balance. */
    class WhiteBalance extends Thread {
        /**
         * Owning panel, used to find the parent window's title for the abort dialog.
         */
        PIXCIDXXHanVisionHVDUO3Adjust s;
        HanVisionHVDUO3State camState;
        VideoImageObj imageobj;
        ImageVorkerVideo imagevorker;
        HanVisionHVDUO3Control camCtrl;
        MuiButton btn;
        Jpxabort abort;

        /**
         * Runs in the process thread group under a name built from the shared prefix; the camera
         * state is read from the control at construction time.
         */
        public
        WhiteBalance(PIXCIDXXHanVisionHVDUO3Adjust s,
                     VideoImageObj imageobj,
                     ImageVorkerVideo imagevorker,
                     HanVisionHVDUO3Control camctrl,
                     MuiButton btn,
                     Jpxabort abort) {

            // A null Runnable makes the thread execute the run method below.
            super(MuiSystem.theProcessThreadGroup(),
                  null,
                  MuiSystem.theThreadNamePrefix + "-PIXCIDXXHanVisionHVDUO3Adjust.WhiteBalance");
            this.s= s;
            this.camCtrl= camctrl;
            this.imageobj= imageobj;
            this.imagevorker= imagevorker;
            this.camState= (camctrl.getState());
            this.btn= btn;
            this.abort= abort;
        }

        /**
         * Disables the button and starts abort handling, calibrates white on the central region of
         * the image, and re-enables the button in finally, so a failure still restores it.
         */
        public void
        run() {
            Jpxywindow uldim;

            try {

                // The window title is passed only when the panel has a parent window.
                if (abort!=null) abort.startProcessing((MuiWindowX.parentMuiWindowOf(s)!=null)?(MuiWindowX.parentMuiWindowOf(s).getTitle()):(null));
                if (btn!=null) btn.setActive(false, 1);

                // use the central UL(1/3,1/3) LR(2/3,2/3) part of the image
                uldim= imageobj.getImdim();
                // nwx must be computed before sex is overwritten; for example, sex 1200 gives nwx
                // 400 and sex 800.
                uldim.nwx= (1*uldim.sex)/3;
                uldim.sex= (2*uldim.sex)/3;
                uldim.nwy= (1*uldim.sey)/3;
                uldim.sey= (2*uldim.sey)/3;

                ((WhiteBalancePanel) pan_whitebalance2).cameraWhiteCalibrate(imageobj, abort, uldim, camCtrl, 0);
            }
            finally {
                if (abort!=null) abort.endProcessing();
                if (btn!=null) btn.setActive(true, 0);
            }
        }
    }

    /**
     * White-balance panel that offers preset color settings, loads preset matrices into the
     * camera, and after a color-checker calibration moves the correction matrix into the camera.
     */
    class WhiteBalancePanel extends PIXCIDXXWhiteBalance3Panel {

        /** The camera submodel. */
        protected int submodel;

        /**
         * submodel is stored after the superclass constructor, so it is not set while that
         * constructor runs.
         */
        public
        WhiteBalancePanel(CameraControlPanel camctrl,
                          Kpxlib pxlib,
                          VideoImageObj imageobj,
                          ImageVorkerVideo rvideo,
                          int submodel,
                          PIXCIDXXWhiteBalanceParms parms,
                          int options) {

            super(camctrl, pxlib, imageobj, rvideo, parms, options);

            this.submodel= submodel;
        }

        /**
         * No standard filter name is offered.
         */
        protected String
        nameOfStdFilter() {
            return null;
        }

        /**
         * One placeholder entry, which matches _nsqmodes returning 1.
         */
        protected String[]
        _sqmodes() {
            String[] tmp= {"N/A"};
            return tmp;
        }

        /**
         * Must equal the length of _sqmodes's array.
         */
        protected int _nsqmodes () {
            return 1;
        }

        /**
         * Adds a wrapped hint about the Uncorrected setting and the camera's XYZ controls, inside
         * a scroll panel three text lines tall, below the standard mode panel.
         */
        protected void
        buildModePanel() {

            super.buildModePanel();

            MoiFrases localFrases= new MoiFrases(getClass());

            MuiPanel tmp= new MuiPanel(new GridBagLayout());

            // Hint lines are wrapped to one field width plus a list arrow's width.
            Dimension size=
                MuiStyle.getFieldSize(MuiStyle.intWidth,
                                      MuiStyle.hintFont());
            // Frase.roff splits the hint into lines that fit that width, and each line gets its
            // own label.
            Frase[] msg=
                Frase.roff(MuiStyle.hintFont(),
                           size.width + WinPeer.listboxArrowWidth,
                           localFrases.fhint("Note: If 'Uncorrected', the camera's raw XYZ matrix controls are available. Otherwise, the camera's XYZ and EEPROM controls are disabled, and color correction is selected here."));

            for (int ii=0; ii<msg.length; ii++) {
                AwtX.gridBagAdd(tmp,
                                0,
                                -1,
                                1, 1,
                                GridBagConstraints.EAST,
                                new MuiLabel(msg[ii],
                                             MuiStyle.hintFont()));
            }

            // The scroll panel is 0 wide and three hint lines tall, so long notes scroll.
            AwtX.gridBagAdd(pan_std,
                            0,
                            -1,
                            1,1,
                            GridBagConstraints.EAST,
                            GridBagConstraints.HORIZONTAL,
                            new MuiScrollPanel(tmp,
                                               0,
                                               new Dimension(0, 3*size.height)),
                            MuiStyle.getScaledVerticalInsets(50));
        }

        /**
         * Builds help text in two parts, each wrapped to half the screen work width, and creates a
         * message dialog combining them.
         */
        protected void
        colorBalanceHelp(MuiFrame owner,
                                   Frase frases,
                                   String title) {

            MoiFrases localFrases= new MoiFrases(getClass());

            Frase[] msg= Frase.roff(MuiStyle.largeLabelFont(),
                                    MuiAWT.getScreenWorkWidth()/2,
                                    localFrases.ftext("For most common illumination conditions:dox_trigmodena) Select a one of the pre-defined correlated color temperatures, either based on best appearance, or matching the color temperature of the current illumination,dox_trigmodenb) Point camera at white target, but preferably a target not using fluorescent brighteners, and do 'Adjust White Balance'.dox_trigmodenc) Optionally adjust the Saturation and/or Brightness.The 'Advanced Camera Color Calibration' is not needed."));
            Frase[] lmsg= Frase.roff(MuiStyle.largeLabelFont(),
                                     MuiAWT.getScreenWorkWidth()/2,
                                     localFrases.ftext("For special illumination condition: Do 'Advanced Camera Color Calibration' and then 'Adjust White Balance'."));
            // The dialog is created here; the constructor call is the only step performed on it.
            MuiMesgDialog tmp= new MuiMesgDialog(owner,
                                                 frases,
                                                 title,
                                                 Frase.build(msg, 1, lmsg),
                                                 MuiStyle.largeLabelFont());
        }

        /**
         * Fills w with the white-balance settings for a preset index and returns false when the
         * index maps to no triplet. The key is type*_ncqmodes()+mode; keys 2 to 7 come in pairs
         * with preset references and targets, and the odd key of each pair also switches to the
         * identity color matrix.
         */
        protected boolean
        enumModeParms(int index, PIXCIDXXWhiteBalanceParms.WBC w) {
            // indexToTriplet returns -1 for an index outside the list.
            int triplet= indexToTriplet(index);
            if (triplet==-1) return false;

            // The triplet packs type, mode and exam into bits 23 to 16, 15 to 8 and 7 to 0; exam
            // is unused here.
            int type= (triplet >> 16)&255;
            int mode = (triplet >> 8)&255;
            int exam= (triplet >> 0)&255;

            // A fresh image setting, so nothing from an earlier preset remains.
            w.vidimage= new Kpxvidimage();

            // Keys 2/3, 4/5 and 6/6 share reference and target values; only set 0 channel 0's
            // gamma and dark level are set, and the loop below copies them.
            switch (type*_ncqmodes() + mode) {

              case 2:
              case 3:

                w.vidimage.wb.brightreference[0][0]= 3561;
                w.vidimage.wb.brightreference[0][1]= 4345;
                w.vidimage.wb.brightreference[0][2]= 4001;

                w.vidimage.wb.brighttarget[0][0]= 4088;
                w.vidimage.wb.brighttarget[0][1]= 4056;
                w.vidimage.wb.brighttarget[0][2]= 4120;

                w.vidimage.wb.darkreference[0][0]=0;

                w.vidimage.wb.gamma[0][0]= 700;

                w.saturation= 100;
                w.vidimage.cs.mode= 0;
                w.vidimage.cs.order= 1;
                w.vidimage.wb.mode= 3;
                break;

              case 4:
              case 5:

                w.vidimage.wb.brightreference[0][0]= 3486;
                w.vidimage.wb.brightreference[0][1]= 4500;
                w.vidimage.wb.brightreference[0][2]= 3687;

                w.vidimage.wb.brighttarget[0][0]= 4074;
                w.vidimage.wb.brighttarget[0][1]= 4106;
                w.vidimage.wb.brighttarget[0][2]= 4170;

                w.vidimage.wb.darkreference[0][0]=0;

                w.vidimage.wb.gamma[0][0]= 700;
                w.saturation= 100;
                w.vidimage.cs.mode= 0;
                w.vidimage.cs.order= 1;
                w.vidimage.wb.mode= 3;
                break;

              case 6:
              case 7:

                w.vidimage.wb.brightreference[0][0]= 4192;
                w.vidimage.wb.brightreference[0][1]= 4131;
                w.vidimage.wb.brightreference[0][2]= 3658;

                w.vidimage.wb.brighttarget[0][0]= 4080;
                w.vidimage.wb.brighttarget[0][1]= 4112;
                w.vidimage.wb.brighttarget[0][2]= 4048;

                w.vidimage.wb.darkreference[0][0]=0;

                w.vidimage.wb.gamma[0][0]= 700;


                w.saturation= 100;
                w.vidimage.cs.mode= 0;
                w.vidimage.cs.order= 1;
                w.vidimage.wb.mode= 3;
                break;

              default:

                // Other keys turn white balance off (wb.mode 0) with gamma 1000.
                w.vidimage.cs.mode= 0;
                w.vidimage.cs.order= 1;
                w.vidimage.wb.mode= 0;
                w.vidimage.wb.gamma[0][0]= 1000;
                w.saturation= 100;
                break;
            }

            // Odd keys raise channel 0's reference and target by 10 percent; for example, key 3
            // turns 3561 into 3917 and 4088 into 4497.
            switch (type*_ncqmodes() + mode) {
              case 3:
              case 5:
              case 7:

                w.vidimage.wb.brightreference[0][0]= IntX.round(w.vidimage.wb.brightreference[0][0] * 1.1);
                w.vidimage.wb.brighttarget[0][0]= IntX.round(w.vidimage.wb.brighttarget[0][0] * 1.1);
                // color space
                w.ccintorgb[1][1]= 1.0;
                w.ccintorgb[1][2]= 0.0;
                w.ccintorgb[1][3]= 0.0;
                w.ccintorgb[1][4]= 0.0;
                w.ccintorgb[2][1]= 0.0;
                w.ccintorgb[2][2]= 1.0;
                w.ccintorgb[2][3]= 0.0;
                w.ccintorgb[2][4]= 0.0;
                w.ccintorgb[3][1]= 0.0;
                w.ccintorgb[3][2]= 0.0;
                w.ccintorgb[3][3]= 1.0;
                w.ccintorgb[3][4]= 0.0;
                w.vidimage.cs.mode= 1;
                break;
            }

            // Color-space mode 0 or a saturation other than 100 sets ccintorgb to identity;
            // otherwise the LinearAlgebra.copy between ccintorgb and csintorgb runs.
            if (w.vidimage.cs.mode==0) {
                setIdentity(w.ccintorgb);
            }
            else if (w.saturation!=100 ) {
                setIdentity(w.ccintorgb);
            }
            else {
                LinearAlgebra.copy(w.ccintorgb, w.csintorgb);
            }

            // copy the first set's settings to every set and channel
            for (int ndx=0; ndx<2; ndx++) {
              // For sets 0 and 1, all three channels take set 0 channel 0's gamma and dark level;
              // set 1 also takes set 0's targets and references.
              w.vidimage.wb.gamma[ndx][2]= w.vidimage.wb.gamma[ndx][1]= w.vidimage.wb.gamma[ndx][0]= w.vidimage.wb.gamma[0][0];
              w.vidimage.wb.darkreference[ndx][2]= w.vidimage.wb.darkreference[ndx][1]= w.vidimage.wb.darkreference[ndx][0]= w.vidimage.wb.darkreference[0][0];

              w.vidimage.wb.brighttarget[ndx][0]= w.vidimage.wb.brighttarget[0][0];
              w.vidimage.wb.brighttarget[ndx][1]= w.vidimage.wb.brighttarget[0][1];
              w.vidimage.wb.brighttarget[ndx][2]= w.vidimage.wb.brighttarget[0][2];
              w.vidimage.wb.brightreference[ndx][0]= w.vidimage.wb.brightreference[0][0];
              w.vidimage.wb.brightreference[ndx][1]= w.vidimage.wb.brightreference[0][1];
              w.vidimage.wb.brightreference[ndx][2]= w.vidimage.wb.brightreference[0][2];

            }

            return true;

        }

        /**
         * Returns a camera state carrying the preset XYZ matrix for keys 2 to 7, or null for other
         * keys and for indexes with no triplet.
         */
        protected CameraState   enumModeCamera(int index) {

            HanVisionHVDUO3State camState= new HanVisionHVDUO3State();

            // The same key as in enumModeParms, so parameters and camera matrix match.
            int triplet= indexToTriplet(index);
            if (triplet==-1) return null;

            int type= (triplet >> 16)&255;
            int mode = (triplet >> 8)&255;
            int exam= (triplet >> 0)&255;

            switch (type*_ncqmodes() + mode) {

              case 2:
              case 3:

                camState.xyzcoef[0]= 1.0234375;
                camState.xyzcoef[1]= -0.31298828125;
                camState.xyzcoef[2]= 0.09326171875;
                camState.xyzcoef[3]= -1.8701171875;
                camState.xyzcoef[4]= 3.5;
                camState.xyzcoef[5]= -1.36181640625;
                camState.xyzcoef[6]= 0.73779296875;
                camState.xyzcoef[7]= -2.55712890625;
                camState.xyzcoef[8]= 3.0009765625;

                // Matrix loaded and enabled, with the camera's XYZ controls turned off.
                camState.xyzenable= 1;
                camState.xyzset= 1;
                camState.enableXYZControls= 0;

                return camState;

              case 4:
              case 5:

                camState.xyzcoef[0]= 2.1083984375;
                camState.xyzcoef[1]= -1.6181640625;
                camState.xyzcoef[2]= 0.76953125;
                camState.xyzcoef[3]= -2.103515625;
                camState.xyzcoef[4]= 3.2392578125;
                camState.xyzcoef[5]= -0.79248046875;
                camState.xyzcoef[6]= 0.75732421875;
                camState.xyzcoef[7]= -2.7646484375;
                camState.xyzcoef[8]= 3.5;

                camState.xyzenable= 1;
                camState.xyzset= 1;
                camState.enableXYZControls= 0;

                return camState;

              case 6:
              case 7:

                camState.xyzcoef[0]= 0.2705078125;
                camState.xyzcoef[1]= 0.2744140625;
                camState.xyzcoef[2]= -0.09619140625;
                camState.xyzcoef[3]= -1.3466796875;
                camState.xyzcoef[4]= 2.42138671875;
                camState.xyzcoef[5]= -0.86181640625;
                camState.xyzcoef[6]= 0.8955078125;
                camState.xyzcoef[7]= -2.92138671875;
                camState.xyzcoef[8]= 3.5;

                camState.xyzenable= 1;
                camState.xyzset= 1;
                camState.enableXYZControls= 0;

                return camState;

              // null signals that this preset sends no matrix to the camera.
              default:
                return null;

            }
        }

        /**
         * Sends a preset's XYZ fields to the camera through the control and updates the format.
         * Returns false without a suitable control or state, and true after sending or when
         * nothing has to change.
         */
        protected boolean
        setCameraMode(CameraState camState_,
                      CameraControlPanel camctrl,
                      boolean reconcile) {

            // Only this camera's control type can take the state.
            if (camctrl==null) return false;
            if (! (camctrl instanceof HanVisionHVDUO3Control)) return false;
            HanVisionHVDUO3Control camCtrl= (HanVisionHVDUO3Control) camctrl;
            // Changes are made to the control's current state object and then sent back.
            HanVisionHVDUO3State curr= (HanVisionHVDUO3State) (camCtrl.getTheState());

            // A null preset while the XYZ controls are disabled re-enables them with the identity
            // matrix.
            if (camState_==null &&
                curr.enableXYZControls==0) {

                // re-enable the camera's XYZ controls with an identity matrix
                curr.enableXYZControls=1;
                curr.xyzcoef[0]= 1.0;
                curr.xyzcoef[1]= 0.0;
                curr.xyzcoef[2]= 0.0;
                curr.xyzcoef[3]= 0.0;
                curr.xyzcoef[4]= 1.0;
                curr.xyzcoef[5]= 0.0;
                curr.xyzcoef[6]= 0.0;
                curr.xyzcoef[7]= 0.0;
                curr.xyzcoef[8]= 1.0;

                // The control is set before exportCameraToFormat, so the format reflects the new
                // state.
                camCtrl.setCameraState(curr);

                // updates pxfmt in a crude but effective way
                PIXCIDXXHanVisionHVDUO3Adjust.this.exportCameraToFormat(curr);

                return true;
            }

            // A null state while the XYZ controls are already enabled reaches the final return
            // false.
            if (camState_ instanceof HanVisionHVDUO3State) {

                HanVisionHVDUO3State camState= (HanVisionHVDUO3State) camState_;

                // Exact double comparison; an identical state is not sent again.
                if (curr.xyzcoef[0] == camState.xyzcoef[0] &&
                    curr.xyzcoef[1] == camState.xyzcoef[1] &&
                    curr.xyzcoef[2] == camState.xyzcoef[2] &&
                    curr.xyzcoef[3] == camState.xyzcoef[3] &&
                    curr.xyzcoef[4] == camState.xyzcoef[4] &&
                    curr.xyzcoef[5] == camState.xyzcoef[5] &&
                    curr.xyzcoef[6] == camState.xyzcoef[6] &&
                    curr.xyzcoef[7] == camState.xyzcoef[7] &&
                    curr.xyzcoef[8] == camState.xyzcoef[8] &&
                    curr.xyzenable == camState.xyzenable &&
                    curr.xyzset == camState.xyzset &&
                    curr.enableXYZControls == camState.enableXYZControls
                    )
                    return true;

                // Only the nine coefficients and three XYZ flags are copied; other camera fields
                // keep their current values.
                curr.xyzcoef[0]= camState.xyzcoef[0];
                curr.xyzcoef[1]= camState.xyzcoef[1];
                curr.xyzcoef[2]= camState.xyzcoef[2];
                curr.xyzcoef[3]= camState.xyzcoef[3];
                curr.xyzcoef[4]= camState.xyzcoef[4];
                curr.xyzcoef[5]= camState.xyzcoef[5];
                curr.xyzcoef[6]= camState.xyzcoef[6];
                curr.xyzcoef[7]= camState.xyzcoef[7];
                curr.xyzcoef[8]= camState.xyzcoef[8];
                curr.xyzenable= camState.xyzenable;
                curr.xyzset= camState.xyzset;
                curr.enableXYZControls= camState.enableXYZControls;

                camCtrl.setCameraState(curr);

                // updates pxfmt in a crude but effective way
                PIXCIDXXHanVisionHVDUO3Adjust.this.exportCameraToFormat(curr);
                return true;
            }
            // Any other state type is refused.
            return false;
        }

        /**
         * Treats two camera states as the same mode when every XYZ coefficient differs by less
         * than a quarter of the first coefficient of the control's atom state for A.
         */
        protected boolean compareCameraMode(CameraControlPanel camctrl, CameraState a, CameraState b) {

            if (! (camctrl instanceof HanVisionHVDUO3Control)) return false;
            HanVisionHVDUO3Control camCtrl= (HanVisionHVDUO3Control) camctrl;

            // Two nulls match; exactly one null does not.
            boolean gp= a==null && b==null;
            if (gp) return true;
            if (a==null || b==null) return false;
            else {
                try {

                    HanVisionHVDUO3State A= (HanVisionHVDUO3State) a;
                    HanVisionHVDUO3State B= (HanVisionHVDUO3State) b;
                    // Supplies the tolerance; if its first coefficient were 0.004, any difference
                    // of 0.001 or more would count as different.
                    HanVisionHVDUO3State ATOM= camCtrl.getAtomState(A);
                    for (int i=0; i<ATOM.xyzcoef.length; i++) {
                        // Every coefficient is checked, and the first difference returns false.
                        if (Math.abs(A.xyzcoef[i] - B.xyzcoef[i]) >= (ATOM.xyzcoef[0]/4.)) return false;
                    }
                    return true;
                }
                catch (ClassCastException _x) {
                    // States of another type never match.
                    return false;
                }
            }
        }

        /**
         * Needs an open or offline camera channel. Disables the camera's matrix, snaps an
         * uncorrected image, runs the superclass color-checker calibration, loads the resulting
         * 3x3 matrix into the camera, resets the local matrix and snaps again.
         */
        protected void colorCheckerCalibrate(PIXCIDXXWhiteBalanceParms.WBC w,
                                         GraphicRectArray chips,
                                         int Receive640480,
                                         double gamma0,
                                         Jpxabort abort) {

            // A closed channel posts an error naming the serial link's label and returns without
            // changes.
            if (!PIXCIDXXHanVisionHVDUO3Adjust.this.pan_camctrl.isChannelOpenOrOffline()) {
                ErrLog.postError(this, Frase.format(mesgCameraColor232, new Frase(PIXCIDXXHanVisionHVDUO3Adjust.this.pan_camctrl.getRS232Parms().guiLabel())));
                return;
            }

            // Uses the control passed to the superclass and modifies its current state.
            HanVisionHVDUO3Control camctrl= (HanVisionHVDUO3Control) this.camctrl;
            HanVisionHVDUO3State camState= (camctrl.getState());

            try {
                // The snapped image must be uncorrected, or the calibration would measure the
                // camera's existing matrix.
                camState.xyzenable= 0;
                camctrl.setState(camState);

                Kpxvidstate fmtset= new Kpxvidstate();
                // Reads the video state into a new format object for the snaps.
                pxlib.getState(0, 31232 + imageobj.getDefineState(), fmtset);

                // A failed snap stops the calibration early.
                if (!snap(abort, imagevorker, true, fmtset)) return;
                imagevorker.getVideoControl().sleep(5000);

                // do automatic wb
                super.colorCheckerCalibrate(w, chips, Receive640480, gamma0, abort);

                // load the resulting matrix into the camera
                camState.xyzcoef[0]= w.ccintorgb[1][1];
                // Rows and columns 1 to 3 of ccintorgb go in row order into xyzcoef[0..8]; column
                // 4 is not loaded into the camera.
                camState.xyzcoef[1]= w.ccintorgb[1][2];
                camState.xyzcoef[2]= w.ccintorgb[1][3];
                camState.xyzcoef[3]= w.ccintorgb[2][1];
                camState.xyzcoef[4]= w.ccintorgb[2][2];
                camState.xyzcoef[5]= w.ccintorgb[2][3];
                camState.xyzcoef[6]= w.ccintorgb[3][1];
                camState.xyzcoef[7]= w.ccintorgb[3][2];
                camState.xyzcoef[8]= w.ccintorgb[3][3];
                camState.xyzset= 1;
                camState.xyzenable= 1;

                // Sends the matrix with xyzset and xyzenable both 1.
                camctrl.setState(camState);

                // the camera now applies the matrix; reset the local one to identity
                w.ccintorgb[1][1]= 1.0;
                w.ccintorgb[1][2]= 0.0;
                w.ccintorgb[1][3]= 0.0;
                w.ccintorgb[1][4]= 0.0;
                w.ccintorgb[2][1]= 0.0;
                w.ccintorgb[2][2]= 1.0;
                w.ccintorgb[2][3]= 0.0;
                w.ccintorgb[2][4]= 0.0;
                w.ccintorgb[3][1]= 0.0;
                w.ccintorgb[3][2]= 0.0;
                w.ccintorgb[3][3]= 1.0;
                w.ccintorgb[3][4]= 0.0;

                // Applies the identity matrix and the other WBC settings, so the correction is
                // applied by the camera alone.
                setCsintorgbFromWBC(w);
                // A pause before the confirming snap.
                imagevorker.getVideoControl().sleep(5000);
                snap(abort, imagevorker, true, fmtset);
            }
            catch (JpxerrnoException _x) {
                // Errors from the control or library are posted to the error log, not thrown.
                ErrLog.post(this, _x);
            }
        }

        /**
         * Adjusts four black values in place, clipped to the mask of the image's bits used.
         */
        private void
        adjustBlackValues (double[] in, Kpxvidimage w) {
            Jpximagedata imagedata= imageobj.getImageData();
            in[0]= adjustBlackValue(in[0], w, 0, IntX.mask(imagedata.i_bitsused));
            in[1]= adjustBlackValue(in[1], w, 1, IntX.mask(imagedata.i_bitsused));
            in[2]= adjustBlackValue(in[2], w, 2, IntX.mask(imagedata.i_bitsused));
            // The fourth value uses channel 1, the same as the second.
            in[3]= adjustBlackValue(in[3], w, 1, IntX.mask(imagedata.i_bitsused));
        }

    }
}
