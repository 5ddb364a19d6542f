/*
 * Provides a capture-adjust panel for a family of line-scan camera submodels, pairing a camera
 * control panel with widgets for exposure mode, line rate, exposure, trigger input, vertical drive
 * and lines per image. Per-unit state lives in arrays on PIXCIDXXDalsaPiranha2Parms.keeper: the
 * constructor creates or clones camera state, adjust state and serial parameters from there, and
 * dispose writes them back. formatToCameraAndWidgets decodes the video state's tick counts and
 * PRINC bits into adjstate. cameraToFormatAndWidgets and widgetsToCameraAndFormat encode adjstate
 * back through ratecalc. Each of these three ends by copying the camera control's upload byte
 * stream into the video state's control data, and downloadFormatToCamera copies it the other way.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXDalsaPiranha2Adjust2 extends XCAPCaptureAdjustPanel
    implements MuiInputee
{
    MuiListInput lst_exposuremode, lst_triggerinput, lst_vertinput;
    MuiNumInput ni_linerate, ni_exposure, ni_ydim;
    /**
     * submodel picks the per-camera limits, clock and pixels per clock; a model of 14 forces the
     * 8-bit data mode in cameraToFormatAndWidgets.
     */
    int model, submodel;
    /**
     * Adjust values edited by this panel, also referenced as captadjparms; exposure is in
     * microseconds and linerate in lines per second, as ratecalc's arithmetic shows.
     */
    PIXCIDXXDalsaPiranha2State adjstate=null;
    /**
     * The same object as the inherited camctrl, kept with its concrete type so its exposure-mode
     * list and upload stream can be reached.
     */
    DalsaPiranha2Control pan_camctrl;
    /**
     * The outer card holds the Capture and Preset pages; card0 holds the Buf, Exp and Res pages
     * inside Capture.
     */
    MuiCard card;
    MuiCard card0;

    public PIXCIDXXDalsaPiranha2Adjust2(MuiFrame parent, Kpxlib brd,
    VideoImageObj vid, ImageVorkerVideo vw, int mode, int model, int submodel,
    String camname)
    {
        super(parent, brd, vid, vw, true, mode);

        // mode bit 1 discards saved camera and adjust state for this unit, bit 4 discards saved
        // serial parameters, and bit 0x40 passes CameraControlPanel.NOSHOWANDTELL to the control
        // panel; with a bit clear, a slot is still created when the keeper holds null.
        this.submodel=submodel;
        this.model=model;

        // Camera
        if ((mode&1) != 0 ||
        PIXCIDXXDalsaPiranha2Parms.keeper.camstate[getUnitID()]==null)
            PIXCIDXXDalsaPiranha2Parms.keeper.camstate[getUnitID()] = new
            DalsaPiranha2State();
        // When a saved adjust state is kept, a clone is edited, so the keeper's copy changes only
        // when dispose stores adjstate back.
        if ((mode&1) != 0 ||
        PIXCIDXXDalsaPiranha2Parms.keeper.adjstate[getUnitID()]==null)
            captadjparms = adjstate = new PIXCIDXXDalsaPiranha2State();
        else
            captadjparms = adjstate =
            (PIXCIDXXDalsaPiranha2State)
            PIXCIDXXDalsaPiranha2Parms.keeper.adjstate[getUnitID()].clone();

        // RS232 serial link
        if ((mode&4) != 0 ||
        PIXCIDXXDalsaPiranha2Parms.keeper.rs232parm[getUnitID()]==null)
            PIXCIDXXDalsaPiranha2Parms.keeper.rs232parm[getUnitID()]
            = new RS232SerialControlParms();
        // CamLink link
        if ((mode&4) != 0 ||
        PIXCIDXXDalsaPiranha2Parms.keeper.camlinkparm[getUnitID()]==null)
            PIXCIDXXDalsaPiranha2Parms.keeper.camlinkparm[getUnitID()]
                = new KxclibCamLinkSerialControlParms( vid != null);
        // The keeper's three serial parameter slots have distinct classes; dispose matches the
        // control's parameters to a slot by class name.
        if ((mode&4) != 0 ||
        PIXCIDXXDalsaPiranha2Parms.keeper.clserparm[getUnitID()]==null)
            PIXCIDXXDalsaPiranha2Parms.keeper.clserparm[getUnitID()]
                = new CamLinkCOMSerialControlParms("EPX", 8);

        // Cloned for the same reason as adjstate: the keeper sees edits only through dispose.
        camstate =(DalsaPiranha2State)
        PIXCIDXXDalsaPiranha2Parms.keeper.camstate[getUnitID()].clone();
        // With no video object the control talks over a COM-port CamLink serial link with its
        // matching parameters; otherwise it uses the board's CamLink serial for this unit.
        camctrl = pan_camctrl = new DalsaPiranha2Control(this,
        (DalsaPiranha2State) camstate,
            (vid == null)?
            PIXCIDXXDalsaPiranha2Parms.keeper.clserparm[getUnitID()]:
            PIXCIDXXDalsaPiranha2Parms.keeper.camlinkparm[getUnitID()],
            camname, cameraName(submodel),
            (vid == null)?
            new CamLinkCOMSerialControl("EPX", 8):
            new KxclibCamLinkSerialControl(brd, getUnitID()), (mode & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
        );

        MoiFrases fr = new MoiFrases(getClass());

        // Bound to the camera state's exposure mode, duplicating the control panel's own list;
        // muiAction forwards a change to that list instead of handling it here.
        lst_exposuremode = new MuiListInput(this,
            new RefIntVar(((DalsaPiranha2State) camstate).exposuremode), fr,
            "Camera Exposure Mode", MuiStyle1.intWidth, true, 32);

        // Names starting with "HS" get only the two maximum-exposure modes; all other submodels
        // get the six modes listed in the else branch.
        if (cameraName(submodel).startsWith("HS"))
        {
            lst_exposuremode.addItem(fr, "Prog. Rate, Max Exp.",
                IntX.CC(0x70, 0x49));
            lst_exposuremode.addItem(fr, "Ext. Rate, Max Exp.",
                IntX.CC(0x78, 0x49));
        } else
        {
            lst_exposuremode.addItem(fr, "Max Rate, Max Exp.",
                IntX.CC(0x49, 0x49));
            lst_exposuremode.addItem(fr, "Prog. Rate & Exp.",
                IntX.CC(0x70, 0x70));
            lst_exposuremode.addItem(fr, "Ext. Rate, Int. Exp.",
                IntX.CC(0x78, 0x69));
            lst_exposuremode.addItem(fr, "Smart Ext. Rate&Exp.",
                IntX.CC(0x78, 0x73));
            lst_exposuremode.addItem(fr, "Ext. Rate, Ext. Exp.",
                IntX.CC(0x78, 0x78));
            lst_exposuremode.addItem(fr, "Ext. Rate, Prog. Exp.",
                IntX.CC(0x78, 0x70));
        }
        lst_exposuremode.fixVar();
        lst_exposuremode.setTip(fr, "Camera's operating mode; a duplicate of " +
        "the Exposure Mode control for convenience. See the Dalsa camera's " +
        "manual for more information.");

        // These three codes are the values formatToCameraAndWidgets decodes from PRINC bits 0 and
        // 4, and widgetsToCameraAndFormat encodes them back.
        lst_triggerinput = new MuiListInput(this,
            new RefIntVar(adjstate.triginput), fr, "H Trigger Input",
            MuiStyle1.intWidth, true, 32);
        lst_triggerinput.addItem(fr, "None", 0x6e);
        lst_triggerinput.addItem(fr, "Rising Edge", 0x2b);
        lst_triggerinput.addItem(fr, "Falling Edge", 0x2d);
        lst_triggerinput.fixVar();
        lst_triggerinput.setTip(fr, "In camera modes where initiation of " +
        "each line exposure is controlled externally (to the camera), how " +
        "each single exposure is to be initiated: periodically by the " +
        "imaging board, by the rising edge of an H Valid signal, or the " +
        "falling edge of an H Valid signal.");

        // Mastered sets PRINC bit 15 (0x8000) and Slaved clears it, both when decoding and when
        // encoding.
        lst_vertinput = new MuiListInput(this,
            new RefIntVar(adjstate.vertinput), fr, "V Drive",
            MuiStyle1.intWidth, true, 32);
        lst_vertinput.addItem(fr, "Mastered", 0x6d);
        lst_vertinput.addItem(fr, "Slaved", 0x73);
        lst_vertinput.fixVar();
        lst_vertinput.setTip(fr, "Whether each group of lines is captured " +
        "as an image: periodically, or only when the Frame Valid signal is " +
        "asserted.");

        // These starting limits are replaced per submodel by initModelAndWidgets before any value
        // is shown.
        ni_linerate = new MuiNumInput(this, fr, "Controlled Line Rate",
            null, new RefDblVar(adjstate.linerate),
            new MoiConstraintDblFreq(3.e-3,   58e3),
            new MoiStrDblFreq(0x66, 3, MuiStyle1.intWidth,
                    786438,
                262144,
                262144),
            new MoiIncDecDbl(1), MuiStyle1.intWidth, -1069481952);
        ni_linerate.setTip(fr, "In camera modes where the initiation of " +
        "each exposure is controlled externally (to the camera) and where " +
        "the imaging board is generating periodic exposure pulses, the " +
        "period, or rate, of the exposure pulses.");

        // Starting upper limit is 4·2^7·2^16/62.5 = 536870.912; initModelAndWidgets replaces both
        // limits for the actual camera clock.
        ni_exposure = new MuiNumInput(this, fr, "Controlled Exposure",
            null, new RefDblVar(adjstate.exposure),
            new MoiConstraintDblTime(.064,
                    4*Math.pow(2, 7)*Math.pow(2, 16)/62.5),
            new MoiStrDblTime(0x66, 3, MuiStyle1.intWidth,
                    7, 1,  1 ),
            new MoiIncDecDbl(10), MuiStyle1.intWidth, -1069481952);
        ni_exposure.setTip(fr, "In camera modes where the duration of " +
        "each exposure is controlled externally (to the camera) and by the " +
        "imaging board, the duration of the exposure pulses.");

        // The line count is written to both the data and video y sample counts by
        // widgetsToCameraAndFormat.
        ni_ydim = new MuiNumInput(this, fr, "Lines per Image",
            null, new RefIntVar(adjstate.ydim),
            new MoiConstraintLong(1, Integer.MAX_VALUE),
            new MoiStrLong(10), new MoiIncDecLong(1),
            MuiStyle1.intWidth, 0x410020);
        ni_ydim.setTip(fr, "The number of consecutive camera lines that are " +
        "collected and thus the height of the image.");

        // Panels
        initModelAndWidgets();

        // Widget values go into adjstate before setMuiDisable tests adjstate.triginput;
        // initModelAndWidgets has already applied the per-model limits.
        getMuiInput(null);
        setMuiDisable(camstate);

        // Layout
        MuiBoxN pan_exp = new MuiBoxN(fr, "Exposure & Rate",
        new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(pan_exp, 0, -1, 1, 2,
        GridBagConstraints.EAST, lst_exposuremode);
        AwtX.gridBagAdd(pan_exp, 0, -1, 1, 1,
        GridBagConstraints.EAST, ni_linerate);
        AwtX.gridBagAdd(pan_exp, 0, -1, 1, 1,
        GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(pan_exp, 0, -1, 1, 1,
        GridBagConstraints.EAST, lst_triggerinput);
        AwtX.gridBagAdd(pan_exp, 0, -1, 1, 1,
        GridBagConstraints.EAST, lst_vertinput);

        MuiBoxN pan_res = new MuiBoxN(fr, "Resolution",
        new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(pan_res, 0, -1, 1, 1,
        GridBagConstraints.EAST, ni_ydim);

        card0 = new MuiCard(393216);
        card0.addCard(fr, "Buf", "Capt Buf", box_bufs);
        card0.addCard(fr, "Exp", "Capt Exp", pan_exp);
        card0.addCard(fr, "Res", "Capt Res", pan_res);
        card = new MuiCard(1310720);
        card.addCard(fr, "Capt", new MuiBox1(fr, "Capture",
        new MuiBorderPanel(null, null, card0, null, box_live)));
        card.addCard(fr, "Preset", pan_saved);

        swingSetLayout(new BorderLayout());
        swingAdd("Center", new MuiBox1(camname, pan_camctrl));
        // The side panel is titled with the board name when there is no video object, else with
        // the configured model name for the video unit.
        swingAdd("West", new MuiBox1((vid==null)?(
            brd.getBoardName()):(brd.modelName(brd.getConfModel(
            vid.getUnitID()), true)),
        card));

        pack();
        setVisible(true);

        super.setHooks();
    }

    /**
     * Stores this unit's camera state, serial parameters and adjust state in the keeper so the
     * next panel for the unit can start from them, then disposes the control panel.
     */
    public void dispose()
    {
        if (pan_camctrl != null)
        {
            try {
                // If the control returns a state of another class the cast fails and the keeper
                // keeps its previous camera state.
                PIXCIDXXDalsaPiranha2Parms.keeper.camstate[getUnitID()] =
                    (DalsaPiranha2State) pan_camctrl.getCameraState();
            } catch (ClassCastException e) {}
            // The control's parameters replace only the keeper slot whose object has the same
            // runtime class name, so each of the three slots keeps its own type.
            if (pan_camctrl.getRS232Parms().getClass().getName().equals(
            PIXCIDXXDalsaPiranha2Parms.keeper.rs232parm[getUnitID()]
            .getClass().getName()))
                PIXCIDXXDalsaPiranha2Parms.keeper.rs232parm[getUnitID()] =
                    (RS232SerialControlParms) pan_camctrl.getRS232Parms();
            if (pan_camctrl.getRS232Parms().getClass().getName().equals(
            PIXCIDXXDalsaPiranha2Parms.keeper.camlinkparm[getUnitID()]
            .getClass().getName()))
                PIXCIDXXDalsaPiranha2Parms.keeper.camlinkparm[getUnitID()] =
                    (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
            if (pan_camctrl.getRS232Parms().getClass().getName().equals(
            PIXCIDXXDalsaPiranha2Parms.keeper.clserparm[getUnitID()]
            .getClass().getName()))
                PIXCIDXXDalsaPiranha2Parms.keeper.clserparm[getUnitID()] =
                    (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
            // A clone is stored so later edits to this panel's adjstate cannot reach the keeper.
            PIXCIDXXDalsaPiranha2Parms.keeper.adjstate[getUnitID()] =
                (PIXCIDXXDalsaPiranha2State) adjstate.clone();
        }
        if (pan_camctrl != null)
            pan_camctrl.dispose();
        super.dispose();
    }

    public static int getAdjustPanelType()
    {
        return TYPECAMERACUSTOM;
    }

    /**
     * Copies each widget's current variable into adjstate, then lets the superclass read its own
     * widgets; muiAction calls this before muiAction1 so adjstate is current when the change is
     * processed.
     */
    void getMuiInput(Object s)
    {
        adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();
        adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
        adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
        adjstate.triginput = lst_triggerinput.getTheVar().get();
        adjstate.vertinput = lst_vertinput.getTheVar().get();

        super.getMuiInput(s);
    }

    /**
     * Pushes adjstate and the camera exposure mode into the widgets, the reverse of getMuiInput.
     */
    void setMuiInput()
    {
        lst_exposuremode.updateVar(((DalsaPiranha2State) camstate).exposuremode);

        ni_ydim.updateVar(adjstate.ydim);
        ni_linerate.updateVar(adjstate.linerate);
        ni_exposure.updateVar(adjstate.exposure);

        lst_triggerinput.updateVar(adjstate.triginput);
        lst_vertinput.updateVar(adjstate.vertinput);

        super.setMuiInput();
    }

    /**
     * Enables inputs only while the control's channel is open or offline, and only where the
     * exposure mode makes them meaningful.
     */
    void setMuiDisable(CameraState camst, Kpxvidstate vidst)
    {
        DalsaPiranha2State camstate = (DalsaPiranha2State) camst;

        boolean enable=pan_camctrl.isChannelOpenOrOffline();

        lst_exposuremode.setActive(enable, 0);

        // The rate field is editable only with no trigger input and outside the two modes in which
        // the camera sets its own rate (Max Rate and Prog. Rate & Exp.).
        ni_linerate.setActive(enable && adjstate.triginput==0x6e &&
        camstate.exposuremode != IntX.CC(0x49, 0x49) &&
        camstate.exposuremode != IntX.CC(0x70, 0x70),
        0);
        // Exposure is editable only in Smart Ext. Rate&Exp. and Ext. Rate, Ext. Exp.
        ni_exposure.setActive(enable && (camstate.exposuremode ==
        IntX.CC(0x78, 0x73) || camstate.exposuremode ==
        IntX.CC(0x78, 0x78)), 0);
        // Trigger input is meaningless in the two camera-timed modes, so it is greyed there.
        lst_triggerinput.setActive(enable && camstate.exposuremode !=
        IntX.CC(0x49, 0x49) &&
        camstate.exposuremode != IntX.CC(0x70, 0x70),
        0);

        super.setMuiDisable(camst, vidst);
    }

    /**
     * Applies the submodel's limits: exposure from one camera tick (4/camclock seconds) to
     * 2^16·2^7 ticks, and a per-model maximum line rate; it also stores channel pixels, camera
     * clock and trt, which the rate arithmetic uses. At 40 MHz one tick is 4/40 = 0.1 µs, giving
     * an exposure range of 0.1 to 838860.8 µs.
     */
    private void initModelAndWidgets()
    {
        switch (submodel)
        {
            case 358:// P2-21-8192
            {
                ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
                        0.1, Math.pow(2, 16)*Math.pow(2, 7)*4/40.));
                ni_linerate.setConstraintsAndFix(new
                        MoiConstraintDblFreq(.001, 9300));
                adjstate.pixperchanel=4096;
                adjstate.camclock = 40.e6;
                adjstate.trt = 1.5e-6;
            }
            break;

            case 359:// P2-21-6144
            {
                ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
                        0.1, Math.pow(2, 16)*Math.pow(2, 7)*4/40.));
                ni_linerate.setConstraintsAndFix(new
                        MoiConstraintDblFreq(.001, 12300));
                adjstate.pixperchanel=3072;
                adjstate.camclock = 40.e6;
                adjstate.trt = 1.5e-6;
            }
            break;

            case 360:// P2-21-4096
            {
                ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
                        .1, Math.pow(2, 16)*Math.pow(2, 7)*4/40.));
                ni_linerate.setConstraintsAndFix(new
                        MoiConstraintDblFreq(.001, 18500));
                adjstate.pixperchanel=2048;
                adjstate.camclock = 40.e6;
                adjstate.trt = 1.5e-6;
            }
            break;

            case 361:// P2-21-2048
            {
                ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
                        .1, Math.pow(2, 16)*Math.pow(2, 7)*4/40.));
                ni_linerate.setConstraintsAndFix(new
                        MoiConstraintDblFreq(.001, 35400));
                adjstate.pixperchanel=1024;
                adjstate.camclock = 40.e6;
                adjstate.trt = 1.5e-6;
            }
            break;

            case 362:// P2-21-1024
            {
                ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
                        .1, Math.pow(2, 16)*Math.pow(2, 7)*4/40.));
                ni_linerate.setConstraintsAndFix(new
                        MoiConstraintDblFreq(.001, 65300));
                adjstate.pixperchanel=512;
                adjstate.camclock = 40.e6;
                // trt is 0.5 µs here, against 1.5 µs for the larger P2-21 submodels; it is added
                // to each line period when decoding and subtracted from it in ratecalc.
                adjstate.trt = 0.5e-6;
            }
            break;

            case 371:// S2-1x-01K40
            {
                ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
                        .1, Math.pow(2, 16)*Math.pow(2, 7)*4/40.));
                ni_linerate.setConstraintsAndFix(new
                        MoiConstraintDblFreq(.001, 35e3));
                adjstate.pixperchanel=1024;
                adjstate.camclock = 40.e6;
                adjstate.trt = 0.5e-6;
            }
            break;

            case 372:// S2-1x-02K40
            {
                ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
                        .1, Math.pow(2, 16)*Math.pow(2, 7)*4/40.));
                ni_linerate.setConstraintsAndFix(new
                        MoiConstraintDblFreq(.001, 18e3));
                adjstate.pixperchanel=2048;
                adjstate.camclock = 40.e6;
                adjstate.trt = 0.5e-6;
            }
            break;

            case 373:// S2-1x-05H40
            {
                ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
                        .1, Math.pow(2, 16)*Math.pow(2, 7)*4/40.));
                ni_linerate.setConstraintsAndFix(new
                        MoiConstraintDblFreq(.001, 65.e3));
                adjstate.pixperchanel=512;
                adjstate.camclock = 40.e6;
                adjstate.trt = 0.5e-6;
            }
            break;

            case 375:// P2-4x-02K40
            {
                ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
                        .1, Math.pow(2, 16)*Math.pow(2, 7)*4/40.));
                ni_linerate.setConstraintsAndFix(new
                        MoiConstraintDblFreq(.001, 70000));
                adjstate.pixperchanel=512;
                adjstate.camclock = 40.e6;
                adjstate.trt = 0.5e-6;
            }
            break;

            case 376:// P2-4x-06K40
            {
                ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
                        .1, Math.pow(2, 16)*Math.pow(2, 7)*4/40.));
                ni_linerate.setConstraintsAndFix(new
                        MoiConstraintDblFreq(.001, 24400));
                adjstate.pixperchanel=1536;
                adjstate.camclock = 40.e6;
                adjstate.trt = 0.5e-6;
            }
            break;

            case 379:// P2-4x-04K40
            {
                ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
                        .1, Math.pow(2, 16)*Math.pow(2, 7)*4/40.));
                ni_linerate.setConstraintsAndFix(new
                        MoiConstraintDblFreq(.001, 36200));
                adjstate.pixperchanel=1024;
                adjstate.camclock = 40.e6;
                adjstate.trt = 0.5e-6;
            }
            break;

            case 380:// P2-4x-08K40
            {
                ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
                        .1, Math.pow(2, 16)*Math.pow(2, 7)*4/40.));
                ni_linerate.setConstraintsAndFix(new
                        MoiConstraintDblFreq(.001, 18600));
                adjstate.pixperchanel=2048;
                adjstate.camclock = 40.e6;
                adjstate.trt = 0.5e-6;
            }
            break;

            case 382:// HS-4x-02K30
            {
                // At 30 MHz one tick is 4/30 µs, written as 10/75 ≈ 0.1333 µs, and the maximum
                // becomes 2^16·2^7·4/30 ≈ 1118481.07 µs.
                ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
                        10./75, Math.pow(2, 16)*Math.pow(2, 7)*4/30.));
                ni_linerate.setConstraintsAndFix(new
                        MoiConstraintDblFreq(.001, 52e3));
                adjstate.pixperchanel=512;
                adjstate.camclock = 30.e6;
                adjstate.trt = 0.5e-6;
            }
            break;

            case 383:// S2-2x-04K40
            {
                ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
                        .1, Math.pow(2, 16)*Math.pow(2, 7)*4/40.));
                ni_linerate.setConstraintsAndFix(new
                        MoiConstraintDblFreq(.001, 9e3));
                adjstate.pixperchanel=4096;
                adjstate.camclock = 40.e6;
                adjstate.trt = 0.5e-6;
            }
            break;

            default:
                // Any submodel not listed aborts the constructor, since this runs there.
                throw new IllegalArgumentException();
        }
    }

    void setMuiConstraints(CameraState camst, Kpxvidstate vidst)
    {
        DalsaPiranha2State camstate = (DalsaPiranha2State) camst;

        super.setMuiConstraints(camst, vidst);
    }

    /**
     * Rebuilds adjstate from the video state: the exposure and remainder tick counts, scaled by
     * the shift in PRINC bits 7-9, give exposure and line rate; the exposure mode then overrides
     * where the camera owns the timing, and PRINC bits give the vertical and trigger selections.
     */
    void formatToCameraAndWidgets(CameraState camst, Kpxvidstate vidst)
    {
        DalsaPiranha2State camstate = (DalsaPiranha2State) camst;

        double camclkt = 4/adjstate.camclock;// camclk
        // The 0xffff masks recover counts above 32767 that ratecalc stored through a short cast.
        int exposuretimeticks = vidst.xcdxxformat.exsync&0xffff,
        cametimeticksor = vidst.xcdxxformat.prin&0xffff,
        cametimeshift = (vidst.xcdxxformat.PRINC & 0x380)>>7;
        // Example at 40 MHz (tick 1e-7 s): exsync 100, prin 900, shift 0 give 10 µs exposure and
        // 90 µs remainder; with trt 0.5 µs the rate is 1/100.5e-6 ≈ 9950 lines/s.
        double exttime = exposuretimeticks*camclkt*Math.pow(2, cametimeshift),
            cltime = (cametimeticksor)*camclkt*Math.pow(2, cametimeshift);

        adjstate.exposure = exttime*1.e6;
        adjstate.linerate=1/(exttime+cltime+adjstate.trt);
        // In Ext. Rate, Int. Exp. the exposure spans the whole line period, 1e6/linerate µs.
        if (camstate.exposuremode== IntX.CC(0x78, 0x69))
            adjstate.exposure=1.e6/adjstate.linerate;
        if (camstate.exposuremode== IntX.CC(0x78, 0x70))
        {
            adjstate.exposure = camstate.exposureperiod*1000;
        }
        // In the two camera-timed modes the tick counts are placeholders, so exposure and rate
        // come from the camera state instead.
        if (camstate.exposuremode== IntX.CC(0x70, 0x70) ||
        camstate.exposuremode== IntX.CC(0x49, 0x49))
        {
            adjstate.exposure = camstate.exposureperiod*1000;
            adjstate.linerate = camstate.linerate;
            adjstate.triginput=0x6e;
        }// raw exposure&linerate from camstate

        framemode(vidst);

        // Bit 15 set means Mastered, clear means Slaved, matching widgetsToCameraAndFormat.
        switch (vidst.xcdxxformat.PRINC & 0x8000)
        {
            case 0:
                adjstate.vertinput=0x73;
            break;

            case 0x8000:
                adjstate.vertinput=0x6d;
            break;
        }
        // This runs after the mode overrides, so the PRINC bits decide triginput: bit 0 clear
        // means None whatever bit 4 holds, 0x01 Rising, 0x11 Falling.
        switch (vidst.xcdxxformat.PRINC & 0x11)
        {
            case 0:
            case 0x10:
                adjstate.triginput=0x6e;
            break;

            case 0x01:
                adjstate.triginput=0x2b;
            break;

            case 0x11:
                adjstate.triginput=0x2d;
            break;
        }

        adjstate.ydim = vidst.vidres.y.datsamples;

        super.formatToCameraAndWidgets(camstate, vidst);
        uploadCameraToFormat(camstate, vidst);
    }

    /**
     * Fits the video state to the camera state: Ext. Rate, Ext. Exp. is turned into Smart Ext.
     * Rate&Exp., the data mode sets pixel bits and memory layout, the submodel sets pixels per
     * clock, and the PRINC bits and tick counts follow the exposure mode.
     */
    void cameraToFormatAndWidgets(CameraState camst, Kpxvidstate vidst)
    {
        DalsaPiranha2State camstate = (DalsaPiranha2State) camst;

        // Adjust
        if (camstate.exposuremode==IntX.CC(0x78, 0x78))
            camstate.exposuremode=IntX.CC(0x78, 0x73);
        // Ext. Rate, Int. Exp. has no separate exposure, so the stored value is zeroed before
        // ratecalc runs.
        if (camstate.exposuremode == IntX.CC(0x78, 0x69))
            adjstate.exposure=0;

        // Format
        vidst.xcdxxformat.PRINC &= ~4;
        // PRINC bit 2 is set in every mode except Smart Ext. Rate&Exp., the same rule
        // widgetsToCameraAndFormat applies.
        if (camstate.exposuremode != IntX.CC(0x78, 0x73))
            vidst.xcdxxformat.PRINC |= 4;
        if (camstate.exposuremode==IntX.CC(0x78, 0x70))
            adjstate.exposure=camstate.exposureperiod*1000;
        // Data modes 0x208 and 0x20A become 0x108 and 0x10A; the low nibble, the pixel bit depth,
        // is unchanged.
        if (camstate.datamode == 0x208)
            camstate.datamode = 0x108;
        if (camstate.datamode == 0x20A)
            camstate.datamode = 0x10A;
        if (model==14)
            camstate.datamode= 0x108;
        // The low nibble of the data mode is the bit depth: 8 gives one memory unit per pixel and
        // a value of 4 in both dimension slots, 0xA (10 bits) gives two and 2; other depths leave
        // those fields as they were.
        vidst.vidformat.dat.pixbits[0][0][0] = camstate.datamode&0xf;
        vidst.vidformat.dat.pixbits[0][0][1] = camstate.datamode&0xf;
        switch (camstate.datamode&0xf)
        {
            case 8:
                vidst.vidformat.dat.pixmems[0] = 1;
                vidst.vidformat.xviddim[3] = 4;
                vidst.vidformat.xdatdim[3] = 4;
            break;

            case 0xA:
                vidst.vidformat.dat.pixmems[0] = 2;
                vidst.vidformat.xviddim[3] = 2;
                vidst.vidformat.xdatdim[3] = 2;
            break;
        }

        // Two pixels per clock unless the submodel is one of the S2-1x cameras (one) or the P2-4x
        // and HS cameras (four).
        vidst.vidformat.is.pixelsperclock=2;
        if (submodel == 371 ||
            submodel == 372 ||
            submodel == 373)
            vidst.vidformat.is.pixelsperclock=1;
        if (submodel == 375 ||
            submodel == 379 ||
            submodel == 376 ||
            submodel == 380)
        {
            vidst.vidformat.is.pixelsperclock=4;
        }
        if (submodel == 382)
        {
            vidst.vidformat.is.pixelsperclock=4;
            adjstate.exposure=19.23076923076923;
            // The width is 2048 divided by binning bits 8-11; for example binning 0x200 gives
            // 2048/2 = 1024.
            vidst.vidformat.xviddim[1] = 2048/((camstate.binning & 0xf00)>>8);
        }
        if (submodel == 383)
        {
        }
        // Camera-timed modes: no trigger, PRINC bits 0 and 1 cleared, and both tick counts set to
        // 1 because the camera sets the timing.
        if (camstate.exposuremode == IntX.CC(0x49, 0x49) ||
        camstate.exposuremode== IntX.CC(0x70, 0x70))
        {
            adjstate.triginput=0x6e;
            vidst.xcdxxformat.PRINC &= ~1;
            vidst.xcdxxformat.PRINC &= ~2;
            vidst.xcdxxformat.exsync = 1;
            vidst.xcdxxformat.prin = 1;
        }
        else
        {
            // Board-timed modes set the same compulsory PRINC bits as widgetsToCameraAndFormat
            // before ratecalc writes the shift and tick counts.
            vidst.xcdxxformat.PRINC |= 2;
            vidst.xcdxxformat.PRINC |= 8;
            vidst.xcdxxformat.PRINC |= 0x40;
            vidst.xcdxxformat.PRINC |= 0x1000;
            vidst.xcdxxformat.PRINC |= 0x8000;
            ratecalc(camstate, vidst);
            framemode(vidst);
        }

        super.cameraToFormatAndWidgets(camstate, vidst);
        uploadCameraToFormat(camstate, vidst);
    }

    /**
     * Rebuilds PRINC and the tick counts from scratch using the widget values in adjstate, then
     * sets the image height; source is the widget that changed, or another caller-supplied object.
     */
    void widgetsToCameraAndFormat(CameraState camst, Kpxvidstate vidst, Object source)
    {
        DalsaPiranha2State camstate = (DalsaPiranha2State) camst;

        // Clearing first means no bit from an earlier mode survives; every needed bit is set again
        // below.
        vidst.xcdxxformat.PRINC=0;
        vidst.xcdxxformat.EXSYNC=0;

        // Compulsories
        vidst.xcdxxformat.PRINC |= 2;
        if (camstate.exposuremode != IntX.CC(0x78, 0x73))
            vidst.xcdxxformat.PRINC |= 4;
        vidst.xcdxxformat.PRINC |= 8;
        vidst.xcdxxformat.PRINC |= 0x40;
        vidst.xcdxxformat.PRINC |= 0x1000;
        vidst.xcdxxformat.PRINC |= 0x8000;
        // In Ext. Rate, Int. Exp. exposure equals the whole period, so ratecalc yields a remainder
        // of zero before it is raised to one tick.
        if (camstate.exposuremode == IntX.CC(0x78, 0x69))
            adjstate.exposure = 1.e6/adjstate.linerate;

        // In the camera-timed modes ratecalc is skipped, so exsync and prin keep their previous
        // values.
        if (camstate.exposuremode==(IntX.CC(0x49, 0x49)) ||
        camstate.exposuremode==(IntX.CC(0x70, 0x70)))
        {
            adjstate.triginput=0x6e;
        }
        else
        {
            // exposure changed: start from the fastest allowed line rate
            if (source == ni_exposure)
            {
                // Example: with a 9300 lines/s maximum the period is 107.5 µs; with trt 1.5 µs and
                // 50 µs exposure, ratecalc leaves about 56.0 µs, 560 ticks at 0.1 µs. If the
                // exposure is longer than the period allows, the remainder drops to one tick and
                // the line period grows.
                adjstate.linerate = ((MoiConstraintDbl)
                    ni_linerate.getConstraints()).getMaxValue();
            }
            ratecalc(camstate, vidst);
            framemode(vidst);
        }

        // This runs after ratecalc, which reads adjstate.triginput for the remainder count; a code
        // other than the three list values leaves bits 0 and 4 as set above.
        switch (adjstate.triginput)
        {
            case 0x2b:
                vidst.xcdxxformat.PRINC |= 1;
                vidst.xcdxxformat.PRINC &= ~0x10;
            break;

            case 0x2d:
                vidst.xcdxxformat.PRINC |= 1;
                vidst.xcdxxformat.PRINC |= 0x10;
            break;

            case 0x6e:
                vidst.xcdxxformat.PRINC &= ~1;
            break;
        }

        // Other codes leave bit 15 set from the compulsory bits, that is, Mastered.
        switch (adjstate.vertinput)
        {
            case 0x6d:
                vidst.xcdxxformat.PRINC |= 0x8000;
            break;

            case 0x73:
                vidst.xcdxxformat.PRINC &= ~0x8000;
            break;
        }

        vidst.vidres.y.datsamples = adjstate.ydim;
        vidst.vidres.y.vidsamples = adjstate.ydim;

        super.widgetsToCameraAndFormat(camstate, vidst, source);
        uploadCameraToFormat(camstate, vidst);
    }

    /**
     * Converts adjstate's exposure and line rate into 16-bit tick counts for exposure (exsync) and
     * the rest of the line period (prin), sharing one power-of-two prescale stored in PRINC.
     */
    private void ratecalc(CameraState camst, Kpxvidstate vidst)
    {
        DalsaPiranha2State camstate = (DalsaPiranha2State) camst;

        vidst.xcdxxformat.prin=vidst.xcdxxformat.exsync=0;
        // The remainder is the line period minus trt and exposure, floored at zero so an exposure
        // longer than the period cannot make it negative.
        double camclkt=4/adjstate.camclock,
            exposuretime=adjstate.exposure/1e6,
            cloktime=Math.max(0, 1/adjstate.linerate - adjstate.trt -
                exposuretime);
        if (camstate.exposuremode == IntX.CC(0x78, 0x73) )
        {
            // Smart Ext. Rate&Exp. always keeps at least 2 µs of remainder.
            cloktime=Math.max(2.e-6, cloktime);
        }

        // Example at 40 MHz: 10000 µs exposure is 100000 ticks, above 0xffff, so one halving gives
        // 50000 ticks with shift 1.
        double prin=exposuretime/camclkt,
            prin1=cloktime/camclkt;
        int shift=0;
        // scale both tick counts down by powers of two until they fit 16 bits
        while ((shift < 7) && ((((int) prin > 0xffff)) ||
        (((int) prin1 > 0xffff))))
        {
            prin/=2.;
            prin1/=2.;
            shift++;
        }
        // The shift field holds 0..7; if the counts still exceed 0xffff after the loop, the shift
        // stays at 7 and both counts are clamped to 16 bits.
        if (shift>=7)
        {
            shift=7;
            prin=Math.min(prin, 0xffff);
            prin1=Math.min(prin1, 0xffff);
        }
        // With a trigger input selected the remainder count is set to one tick rather than derived
        // from the line rate.
        if (adjstate.triginput != 0x6e)
            prin1=1;
        prin=Math.max(1, prin);
        prin1=Math.max(1, prin1);

        // The shift goes to PRINC bits 7-9, the 0x380 mask that formatToCameraAndWidgets reads
        // back; the old shift is cleared before the new one is ORed in.
        vidst.xcdxxformat.PRINC &= ~0x380;
        vidst.xcdxxformat.PRINC |= shift<<7;
        // The short cast keeps the low 16 bits, so counts up to 0xffff round-trip through the
        // 0xffff mask in formatToCameraAndWidgets.
        vidst.xcdxxformat.exsync = (short) prin;// exposure
        vidst.xcdxxformat.prin = (short) prin1;// remainder of line period
    }

    private void framemode(Kpxvidstate vidst)
    {
        vidst.vidformat.is.fieldperiodicity=1;
        if ((vidst.xcdxxformat.PRINC & 1) != 0)
        {
            vidst.vidformat.is.fieldperiodicity=1;
        }
    }

    /**
     * Exposure-mode changes go to the camera control panel's own list and handler so the
     * camera-side logic runs there; any other MuiInput change is first copied into adjstate, then
     * passed to muiAction1.
     */
    public void muiAction(Object src, Object dat, Object extra)
    {
        if (src == lst_exposuremode)
        {
            pan_camctrl.lst_exposuremode.updateVar(lst_exposuremode.getTheVar().get());
            pan_camctrl.muiAction(pan_camctrl.lst_exposuremode, null);
        }
        else
        {
            if (src instanceof MuiInput)
                getMuiInput(src);
            super.muiAction1(src, dat);
        }
    }

    /**
     * Returns the model string for a submodel, or an empty string for an unlisted one; the
     * constructor tests it for the "HS" prefix and hands it to the control panel.
     */
    private String cameraName(int submodel)
    {
        switch (submodel)
        {
            case 358:// P2-21-8192
                return "P2-21-8192";

            case 359:// P2-21-6144
                return "P2-21-6144";

            case 360:// P2-21-4096
                return "P2-21-4096";

            case 361:// P2-21-2048
                return "P2-21-2048";

            case 362:// P2-21-1024
                return "P2-21-1024";

            case 371:// S2-1x-01K40
                return "S2-1x-01K40";

            case 372:// S2-1x-02K40
                return "S2-1x-02K40";

            case 373:// S2-1x-05H40
                return "S2-1x-05H40";

            case 375:// P2-4x-02K40
                return "P2-4x-02K40";

            case 376:// P2-4x-06K40
                return "P2-4x-06K40";

            case 379:// P2-4x-04K40
                return "P2-4x-04K40";

            case 380:// P2-4x-08K40
                return "P2-4x-08K40";

            case 382:// HS-4x-02K30
                return "HS-4x-02K30";

            case 383:// S2-2x-04K40
                return "S2-2x-04K40";

            default:
                return "";
        }
    }

    /**
     * Places the control's upload byte stream in the camera control data and records its length;
     * if it does not fit, an error is posted and the length, timeout and retry fields are left as
     * they were.
     */
    private void uploadCameraToFormat(CameraState camst, Kpxvidstate vidst)
    {
        try {
            byte upl[] = pan_camctrl.getUploadDataStream();
            // The stream goes after the reset, transmit-EOT, receive-EOT and init segments;
            // downloadFormatToCamera reads from the same offset.
            System.arraycopy(upl, 0,
            vidst.camcntl.cntldata8,
            vidst.camcntl.cntlcntreset+vidst.camcntl.cntlcntxmteot+
            vidst.camcntl.cntlcntrcveot+vidst.camcntl.cntlcntinit,
            upl.length);
            vidst.camcntl.cntlcntadj = upl.length;
            // The timeout and retry count are only ever raised, never lowered below what the
            // control needs, with one retry added to the control's count.
            vidst.camcntl.cntlrcvtout =
                Math.max(vidst.camcntl.cntlrcvtout,
                pan_camctrl.getUploadDataTimeout());
            vidst.camcntl.cntlretries =
                Math.max(vidst.camcntl.cntlretries,
                pan_camctrl.getUploadDataRetries()+1);
        } catch (ArrayIndexOutOfBoundsException e)
        { ErrLog.postError((Component) this, mesgCamDataNotFit); }
        catch (SerialControlException e)
        { ErrLog.post((Component) this, e); }
    }

    /**
     * The reverse of uploadCameraToFormat: only when the control mode is 4 and a nonzero adjust
     * length was recorded, those bytes are read from the same offset and given to the camera
     * control.
     */
    void downloadFormatToCamera(CameraState camst, Kpxcamcntl cntl)
    {
        if (cntl.cntlmode==4)
        {
            if (cntl.cntlcntadj != 0)
            {
                try {
                    byte dn[] = new byte[cntl.cntlcntadj];
                    System.arraycopy(cntl.cntldata8,
                    cntl.cntlcntreset+cntl.cntlcntxmteot+
                    cntl.cntlcntrcveot+cntl.cntlcntinit, dn, 0, dn.length);
                    pan_camctrl.setUploadDataStream(dn);
                }  catch (SerialControlException e)
                { ErrLog.post((Component) this, e); }
            }
        }
    }
}
