/*
 * Provides the capture-adjustment panel for a line-scan camera on a frame-grabber board, keeping
 * three views of the same settings in step: the camera state held by the embedded camera control
 * panel, a per-unit adjustment state (line rate, exposure, trigger edge, vertical drive, lines per
 * image), and the board's format registers in Kpxvidstate. formatToCameraAndWidgets reads the
 * registers back into adjstate, cameraToFormatAndWidgets reacts to camera changes, and
 * widgetsToCameraAndFormat rebuilds PRINC from the widgets; the last two use ratecalc to turn
 * microseconds and hertz into 16-bit tick counts with a power-of-two scale. Each translator ends
 * by copying the camera panel's serial data stream into the format's control buffer. Per-unit
 * states live in PIXCIDXXBaslerL103bParms.keeper, indexed by unit ID; the constructor works on
 * clones and dispose writes them back.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXBaslerL103bAdjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {
    MuiListInput lst_expMode;
    MuiNumInput ni_linerate, ni_exposure, ni_ydim;
    MuiListInput lst_triggerinput, lst_vertinput;
    int submodel;
    /**
     * Board-side settings shown by the widgets; it is the same object as captadjparms, so the
     * superclass sees every change made here.
     */
    PIXCIDXXBaslerL103bState adjstate = null;
    BaslerL103bControl pan_camctrl;
    MuiCard card, card0;

    /**
     * Widget creation must come before initModelAndWidgets, which replaces the constraints on
     * ni_exposure and ni_linerate. getMuiInput and setMuiDisable also need every widget and
     * pan_camctrl to exist, and setHooks runs last, once the panel is laid out and shown.
     */
    public PIXCIDXXBaslerL103bAdjust2(MuiFrame muiframa,
            Kpxlib xclib, VideoImageObj obj,
            ImageVorkerVideo mbl,
            int flags, int submodel, String title) {
        super(muiframa, xclib, obj, mbl, true, flags);
        this.submodel = submodel;

        // flag 1: start with fresh camera and adjust states
        if (((flags & 1) != 0) ||
                (PIXCIDXXBaslerL103bParms.keeper.camstate[getUnitID()] == null))
            PIXCIDXXBaslerL103bParms.keeper.camstate[getUnitID()] = new BaslerL103bState();

        // Flag 1 discards both the saved camera state and the saved adjustment state. The saved
        // adjustment state is cloned, so edits made in this panel reach the keeper only when
        // dispose copies them back.
        if (((flags & 1) == 0) &&
                (PIXCIDXXBaslerL103bParms.keeper.adjstate[getUnitID()] != null))
            captadjparms = adjstate = (PIXCIDXXBaslerL103bState) PIXCIDXXBaslerL103bParms.keeper.adjstate[getUnitID()].clone();
        else captadjparms = adjstate = new PIXCIDXXBaslerL103bState();

        // flag 4: start with fresh serial parameters
        if (((flags & 4) != 0) ||
                (PIXCIDXXBaslerL103bParms.keeper.rs232parm[getUnitID()] == null))
            PIXCIDXXBaslerL103bParms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();

        // Flag 4 also resets this slot and the next one, not just rs232parm.
        if (((flags & 4) != 0) ||
                (PIXCIDXXBaslerL103bParms.keeper.camlinkparm[getUnitID()] == null))
            PIXCIDXXBaslerL103bParms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkCOMSerialControlParms(obj != null);

        if (((flags & 4) != 0) ||
                (PIXCIDXXBaslerL103bParms.keeper.clserparm[getUnitID()] == null))
            PIXCIDXXBaslerL103bParms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms("PIXCI", 8);

        // The camera control panel gets a clone of the camera state; dispose reads the final state
        // back from the panel, not from this field.
        camstate = (BaslerL103bState)
                PIXCIDXXBaslerL103bParms.keeper.camstate[getUnitID()].clone();
        camctrl = pan_camctrl = new BaslerL103bControl(this,
                (BaslerL103bState) camstate,
                PIXCIDXXBaslerL103bParms.keeper.camlinkparm[getUnitID()],
                title,
                "L103b",
                new KxclibCamLinkCOMSerialControl(xclib, (obj != null) ? obj.getUnitID() : 0));

        MoiFrases frases = new MoiFrases(getClass());

        // Unlike the other widgets, this list is bound to the camera state's exposure mode rather
        // than to adjstate; muiAction forwards its changes to the camera panel's own list.
        lst_expMode = new MuiListInput(this, new RefIntVar(((BaslerL103bState) camstate).expMode), frases,
                "Camera Exp. Mode", MuiStyle1.intWidth, true, 32);
        lst_expMode.addItem(frases, "Free Run Prog.", IntX.CC('p', 'f'));
        lst_expMode.addItem(frases, "Free Run Edge", IntX.CC('e', 'f'));
        lst_expMode.addItem(frases, "EXSYNC Level", IntX.CC('l', 'x'));
        lst_expMode.addItem(frases, "EXSYNC Prog.", IntX.CC('p', 'x'));
        lst_expMode.addItem(frases, "EXSYNC Edge", IntX.CC('e', 'x'));
        lst_expMode.fixVar();
        lst_expMode.setTip(frases,
                "Camera's operating mode; a duplicate of the Exposure Mode control for convenience." +
                        " See the Basler camera's manual for more information."
        );

        lst_triggerinput = new MuiListInput(this,
                new RefIntVar(adjstate.trigger), frases,
                "H Trigger Input",
                MuiStyle1.intWidth, true, 32);
        lst_triggerinput.addItem(frases, "None", 'n');
        lst_triggerinput.addItem(frases, "Rising Edge", '+');
        lst_triggerinput.addItem(frases, "Falling Edge", '-');
        lst_triggerinput.fixVar();
        lst_triggerinput.setTip(frases,
                "In camera modes where initiation of each line exposure is controlled externally (to the camera)," +
                        " how each single exposure is to be initiated: periodically by the imaging board," +
                        " by the rising edge of an H Valid signal, or the falling edge of an H Valid signal."
        );

        lst_vertinput = new MuiListInput(this,
                new RefIntVar(adjstate.vert), frases,
                "V Drive",
                MuiStyle1.intWidth, true, 32);
        lst_vertinput.addItem(frases, "Mastered", 'm');
        lst_vertinput.addItem(frases, "Slaved", 's');
        lst_vertinput.fixVar();
        lst_vertinput.setTip(frases,
                "When each group of lines is captured as an image: periodically," +
                        " or when the Frame Valid signal is asserted."
        );

        // The frequency bounds given here are replaced per submodel in initModelAndWidgets.
        ni_linerate = new MuiNumInput(this,
                frases,
                "Controlled Line Rate",
                null,
                new RefDblVar(adjstate.linerate),
                new MoiConstraintDblFreq(0.003, 58000.0),
                new MoiStrDblFreq('f', 3, MuiStyle1.intWidth, 786438, 262144, 262144),
                new MoiIncDecDbl(1.0),
                MuiStyle1.intWidth, -1069481952
        );
        ni_linerate.setTip(frases,
                "In camera modes where the initiation of each exposure is controlled externally (to the camera)" +
                        " and where the imaging board is generating periodic exposure pulses," +
                        " the period, or rate, of the exposure pulses."
        );

        // Exposure is held in microseconds. These bounds match submodel 2346 and are replaced per
        // submodel in initModelAndWidgets.
        ni_exposure = new MuiNumInput(this,
                frases,
                "Controlled Exposure",
                null,
                new RefDblVar(adjstate.exposure),
                new MoiConstraintDblTime(0.064, Math.pow(2, 7) * Math.pow(2, 16) * 4 / 62.5),
                new MoiStrDblTime('f', 3, MuiStyle1.intWidth, 7, 1, 1),
                new MoiIncDecDbl(10.0),
                MuiStyle1.intWidth, -1069481952
        );
        ni_exposure.setTip(frases,
                "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board," +
                        " the duration of the exposure pulses."
        );

        ni_ydim = new MuiNumInput(this,
                frases,
                "Lines per Image",
                null,
                new RefIntVar(adjstate.ydim),
                new MoiConstraintLong(1, Integer.MAX_VALUE),
                new MoiStrLong(10),
                new MoiIncDecLong(1),
                MuiStyle1.intWidth, 4259872
        );
        ni_ydim.setTip(frases,
                "The number of consecutive camera lines that are collected and thus the height of the image."
        );

        // Throws IllegalArgumentException for an unknown submodel, so the panel is never built for
        // one.
        initModelAndWidgets();

        // Copies the widget values back into adjstate so that the first enable pass below sees
        // values that agree with the widgets.
        getMuiInput(null);

        setMuiDisable(camstate);

        MuiBoxN timing = new MuiBoxN(
                frases,
                "Timing & Trigger",
                new GridBagLayout(),
                3407872);
        AwtX.gridBagAdd(timing, 0, -1, 1, 1, GridBagConstraints.EAST, lst_expMode);
        AwtX.gridBagAdd(timing, 0, -1, 1, 1, GridBagConstraints.EAST, ni_linerate);
        AwtX.gridBagAdd(timing, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(timing, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
        AwtX.gridBagAdd(timing, 0, -1, 1, 1, GridBagConstraints.EAST, lst_vertinput);

        MuiBoxN resolution = new MuiBoxN(
                frases,
                "Resolution",
                new GridBagLayout(),
                3407872);
        AwtX.gridBagAdd(resolution, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ydim);

        MuiCard card1 = card0 = new MuiCard(393216
        );
        card1.addCard(frases, "Buf", "Capt Buf", box_bufs);
        card1.addCard(frases, "Trig", "Capt Trig", timing);
        card1.addCard(frases, "Res", "Capt Res", resolution);

        MuiCard card2 = card = new MuiCard(1310720);
        card2.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
                new MuiBorderPanel(null, null, card1, null, box_live)));
        card2.addCard(frases, "Preset", pan_saved);

        setLayout(new BorderLayout());
        // Camera control panel in the centre; on the west, the capture and preset cards titled
        // with the board name, or with the configured model name when a video object is given.
        add("Center", new MuiBox1(title, pan_camctrl));
        add("West", new MuiBox1(((obj == null)
                ? xclib.getBoardName()
                : xclib.modelName(xclib.getConfModel(obj.getUnitID()), true)),
                card2));

        pack();

        show();

        super.setHooks();
    }

    /**
     * The keeper is written before pan_camctrl and the superclass are disposed, so the next panel
     * for this unit starts from this panel's final settings unless flag 1 or 4 is passed.
     */
    public void dispose() {
        if (pan_camctrl != null) {
            // If the panel returns a camera state of another class, the cast fails, the exception
            // is swallowed and the keeper keeps its previous camera state.
            try {
                PIXCIDXXBaslerL103bParms.keeper.camstate[getUnitID()] =
                        (BaslerL103bState) pan_camctrl.getCameraState();
            } catch (ClassCastException ee) {
            }

            // Each of the three serial-parameter slots is replaced only when its stored class has
            // the same name as the panel's parameter object, so only the slot of the matching kind
            // is updated.
            if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                    PIXCIDXXBaslerL103bParms.keeper.rs232parm[getUnitID()].getClass().getName())) {
                PIXCIDXXBaslerL103bParms.keeper.rs232parm[getUnitID()] =
                        (RS232SerialControlParms) pan_camctrl.getRS232Parms();
            }

            if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                    PIXCIDXXBaslerL103bParms.keeper.camlinkparm[getUnitID()].getClass().getName())) {
                PIXCIDXXBaslerL103bParms.keeper.camlinkparm[getUnitID()] =
                        (KxclibCamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
            }

            if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                    PIXCIDXXBaslerL103bParms.keeper.clserparm[getUnitID()].getClass().getName())) {
                PIXCIDXXBaslerL103bParms.keeper.clserparm[getUnitID()] =
                        (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
            }

            // Stored as a clone so the keeper does not share an object with this disposed panel.
            PIXCIDXXBaslerL103bParms.keeper.adjstate[getUnitID()] = (PIXCIDXXBaslerL103bState) adjstate.clone();
        }

        if (pan_camctrl != null) {
            pan_camctrl.dispose();
        }
        super.dispose();
    }

    /**
     * Widgets to adjstate, for the five board-side values; the exposure mode list is not read here
     * because it belongs to the camera state.
     */
    void getMuiInput(Object obj) {
        adjstate.trigger = lst_triggerinput.getTheVar().get();
        adjstate.vert = lst_vertinput.getTheVar().get();
        adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
        adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
        adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();

        super.getMuiInput(obj);
    }

    /**
     * Reverse of getMuiInput, also refreshing the exposure mode list from the camera state.
     */
    void setMuiInput() {
        lst_expMode.updateVar(((BaslerL103bState) camstate).expMode);

        ni_ydim.updateVar(adjstate.ydim);
        ni_linerate.updateVar(adjstate.linerate);
        ni_exposure.updateVar(adjstate.exposure);
        lst_triggerinput.updateVar(adjstate.trigger);
        lst_vertinput.updateVar(adjstate.vert);

        super.setMuiInput();
    }

    /**
     * Enable rules: line rate only when triggering is None and the mode is not one of the two Free
     * Run modes; exposure only in EXSYNC Level mode; trigger input whenever the mode is not Free
     * Run. All of them also need the camera channel open or offline.
     */
    void setMuiDisable(CameraState camstate,
            Kpxvidstate curstate) {
        BaslerL103bState basware = (BaslerL103bState) camstate;

        lst_expMode.setActive(
                pan_camctrl.isChannelOpenOrOffline(), 0);

        // Earlier states are kept so that a control that has just turned active can be detected
        // below.
        boolean oldlinerate = ni_linerate.getActive();
        boolean oldexposure = ni_exposure.getActive();
        boolean oldtrigger = lst_triggerinput.getActive();

        boolean activ = pan_camctrl.isChannelOpenOrOffline();
        ni_linerate.setActive(activ
                        && (adjstate.trigger == 'n')
                        && (basware.expMode != IntX.CC('p', 'f'))
                        && (basware.expMode != IntX.CC('e', 'f')),
                0
        );
        ni_exposure.setActive(activ
                        && (basware.expMode == IntX.CC('l', 'x')),
                0
        );
        lst_triggerinput.setActive(activ
                        && (basware.expMode != IntX.CC('p', 'f'))
                        && (basware.expMode != IntX.CC('e', 'f')),
                0
        );
        // show the trigger card when one of its controls has just become active
        if ((!oldlinerate && ni_linerate.getActive()) ||
                (!oldexposure && ni_exposure.getActive()) ||
                (!oldtrigger && lst_triggerinput.getActive())) {
            try {
                if ((card != null) && (card0 != null)) {
                    card.setCard("Capt");
                    card0.setCard("Trig");
                }
            } catch (IllegalArgumentException e) {
            }
        }

        super.setMuiDisable(camstate, curstate);
    }

    /**
     * For each submodel, sets the clock rate, pixels per channel, line-rate ceiling and exposure
     * range. The exposure bounds follow one pattern: the minimum is 4 or 2 divided by the clock in
     * MHz, and the maximum is that value times 2^16·2^7. For example, 4/20 gives 0.2 and
     * 0.2·65536·128 gives 1677721.6.
     */
    private void initModelAndWidgets() {
        switch (submodel) {
            case 2342:
                ni_exposure.setConstraintsAndFix(
                        new MoiConstraintDblTime(0.2,
                                Math.pow(2, 16) * Math.pow(2, 7) * 4 / 20.0));
                ni_linerate.setConstraintsAndFix(
                        new MoiConstraintDblFreq(0.001, 17940.0));
                adjstate.pixperchanel = 1024;
                adjstate.camclock = 20.0e6;
                // Fixed overhead of 46 camera clocks per line; at 20 MHz this is 2.3 µs, which
                // ratecalc and formatToCameraAndWidgets add to every line period.
                adjstate.trt = 46 / adjstate.camclock;
                break;
            case 2343:
                ni_exposure.setConstraintsAndFix(
                        new MoiConstraintDblTime(0.1,
                                Math.pow(2, 16) * Math.pow(2, 7) * 2 / 20.0));
                ni_linerate.setConstraintsAndFix(
                        new MoiConstraintDblFreq(0.001, 9380.0));
                adjstate.pixperchanel = 2048;
                adjstate.camclock = 20.0e6;
                adjstate.trt = 46 / adjstate.camclock;
                break;
            case 2344:
                ni_exposure.setConstraintsAndFix(
                        new MoiConstraintDblTime(0.1,
                                Math.pow(2, 16) * Math.pow(2, 7) * 4 / 40.0));
                ni_linerate.setConstraintsAndFix(
                        new MoiConstraintDblFreq(0.001, 35710.0));
                adjstate.pixperchanel = 1024;
                adjstate.camclock = 40.0e6;
                adjstate.trt = 46 / adjstate.camclock;
                break;
            case 2345:
                ni_exposure.setConstraintsAndFix(
                        new MoiConstraintDblTime(0.05,
                                Math.pow(2, 16) * Math.pow(2, 7) * 2 / 40.0));
                ni_linerate.setConstraintsAndFix(
                        new MoiConstraintDblFreq(0.001, 18780.0));
                adjstate.pixperchanel = 2048;
                adjstate.camclock = 40.0e6;
                adjstate.trt = 46 / adjstate.camclock;
                break;
            case 2346:
                ni_exposure.setConstraintsAndFix(
                        new MoiConstraintDblTime(0.064,
                                Math.pow(2, 16) * Math.pow(2, 7) * 4 / 62.5));
                ni_linerate.setConstraintsAndFix(
                        new MoiConstraintDblFreq(0.001, 58500.0));
                adjstate.pixperchanel = 1024;
                adjstate.camclock = 62.5e6;
                adjstate.trt = 46 / adjstate.camclock;
                break;
            case 2347:
                ni_exposure.setConstraintsAndFix(
                        new MoiConstraintDblTime(0.032,
                                Math.pow(2, 16) * Math.pow(2, 7) * 2 / 62.5));
                ni_linerate.setConstraintsAndFix(
                        new MoiConstraintDblFreq(0.001, 29200.0));
                adjstate.pixperchanel = 2048;
                adjstate.camclock = 62.5e6;
                adjstate.trt = 46 / adjstate.camclock;
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Any input event first refreshes adjstate from the widgets, so the later handlers work on
     * current values.
     */
    public void muiAction(Object ee, Object p1, Object extra) {
        if (ee instanceof MuiInput)
            getMuiInput(ee);

        if (ee == lst_expMode) {
            // The duplicate mode list drives the camera panel's own list and action, so the camera
            // panel sends the mode change; returning skips the generic handling.
            pan_camctrl.lst_expMode.updateVar(lst_expMode.getTheVar().get());
            pan_camctrl.muiAction(pan_camctrl.lst_expMode, null);
            return;
        }

        super.muiAction1(ee, p1);
    }

    /**
     * Constraints come entirely from the superclass; no extra limits are applied for this camera.
     */
    void setMuiConstraints(CameraState camstate,
            Kpxvidstate curstate) {
        BaslerL103bState basware = (BaslerL103bState) camstate;

        super.setMuiConstraints(camstate, curstate);
    }

    /**
     * Derives the widget values from the board registers. One tick is 4·k/camclock, with k taken
     * from outputMode bits 8..11. For example, k=2 at 20 MHz gives 0.4 µs; exsync=1000, prin=500
     * and scale bits 1 (×2) give an 800 µs pulse, a 400 µs gap, and a line rate of 1/(800+400+2.3
     * µs) ≈ 831.7 Hz.
     */
    void formatToCameraAndWidgets(CameraState camstate,
            Kpxvidstate curstate) {
        BaslerL103bState basware = (BaslerL103bState) camstate;

        double tck = 4 * ((basware.outputMode & 0x0f00) >> 8) / adjstate.camclock;   // clock period in sec
        // The counts are stored as shorts, and masking with 0xffff restores counts above 32767
        // that ratecalc wrote as negative shorts.
        int exsync = curstate.xcdxxformat.exsync & 0xffff;
        int prin = curstate.xcdxxformat.prin & 0xffff;
        int prin0 = (curstate.xcdxxformat.PRINC & 0x0380) >> 7;
        double pulse = exsync * tck * Math.pow(2, prin0);
        double period = prin * tck * Math.pow(2, prin0);

        adjstate.exposure = pulse * 1000000;   // in usec
        adjstate.linerate = 1.0 / (pulse + period + adjstate.trt); // in Hz

        // In EXSYNC Edge mode the exposure is shown as the whole line period; in the programmable
        // and Free Run modes it comes from the camera state, multiplied by 1000 into microseconds.
        if (basware.expMode == IntX.CC('e', 'x'))
            adjstate.exposure = 1000000 / adjstate.linerate;

        if (basware.expMode == IntX.CC('p', 'x'))
            adjstate.exposure = basware.exposure * 1000;

        if ((basware.expMode == IntX.CC('p', 'f')) ||
                (basware.expMode == IntX.CC('e', 'f'))) {
            adjstate.exposure = basware.exposure * 1000;
            // A zero camera period leaves the line rate computed from the registers, which avoids
            // dividing by zero.
            if (basware.period != 0.0)
                adjstate.linerate = 1 / (basware.period);
            adjstate.trigger = 'n';
        }

        framemode(curstate);

        switch (curstate.xcdxxformat.PRINC & 0x8000) {
            case 0:
                adjstate.vert = 's';
                break;
            case 0x8000:
                adjstate.vert = 'm';
                break;
        }

        // Bit 0 enables the H trigger input and bit 4 picks the falling edge; with bit 0 clear,
        // bit 4 is ignored. This overrides the trigger value chosen above for the Free Run modes.
        switch (curstate.xcdxxformat.PRINC & 0x11) {
            case 0:
            case 0x0010:
                adjstate.trigger = 'n';
                break;
            case 0x0001:
                adjstate.trigger = '+';
                break;
            case 0x0011:
                adjstate.trigger = '-';
                break;
        }

        adjstate.ydim = curstate.vidres.y.datsamples;

        uploadCameraToFormat(camstate, curstate);
    }


    /**
     * Runs when the camera's state changes. The low nibble of outputMode gives bits per pixel: 8
     * and 10 also set bytes per pixel and the fourth dimension, and other values leave those
     * untouched. Bits 8..11 set pixels per clock to 1 or 2.
     */
    void cameraToFormatAndWidgets(CameraState camstate,
            Kpxvidstate curstate) {
        BaslerL103bState basware = (BaslerL103bState) camstate;

        if (basware.expMode == IntX.CC('e', 'x')) {
            adjstate.exposure = 0;
        }

        if (basware.expMode == IntX.CC('p', 'x'))
            adjstate.exposure = basware.exposure * 1000;

        curstate.vidformat.dat.pixbits[0][0][0] = basware.outputMode & 0x000f;
        curstate.vidformat.dat.pixbits[0][0][1] = basware.outputMode & 0x000f;
        switch (basware.outputMode & 0x000f) {
            case 8:
                curstate.vidformat.dat.pixmems[0] = 1;
                curstate.vidformat.xviddim[3] = 4;
                curstate.vidformat.xdatdim[3] = 4;
                break;
            case 10:
                curstate.vidformat.dat.pixmems[0] = 2;
                curstate.vidformat.xviddim[3] = 2;
                curstate.vidformat.xdatdim[3] = 2;
                break;
        }

        switch (basware.outputMode & 0x0f00) {
            case 0x0100:
                curstate.vidformat.is.pixelsperclock = 1;
                break;
            case 0x0200:
                curstate.vidformat.is.pixelsperclock = 2;
                break;
        }

        // In the Free Run modes the camera times its own lines, so the H trigger bit and bit 1 are
        // cleared and both counts are set to the minimum of 1.
        if ((basware.expMode == IntX.CC('p', 'f')) ||
                (basware.expMode == IntX.CC('e', 'f'))) {
            adjstate.trigger = 'n';

            curstate.xcdxxformat.PRINC &= ~0x0001; // no H trig input

            curstate.xcdxxformat.PRINC &= ~0x0002;

            curstate.xcdxxformat.exsync = 1;
            curstate.xcdxxformat.prin = 1;
        } else {
            ratecalc(camstate, curstate);
            framemode(curstate);
        }

        uploadCameraToFormat(camstate, curstate);
    }

    /**
     * Runs on each widget change. PRINC starts from a fixed base with bits 1, 2, 3, 6, 12 and 15
     * set; trigger and vertical drive then adjust bits 0, 4 and 15, and ratecalc fills in the
     * scale bits 7..9.
     */
    void widgetsToCameraAndFormat(CameraState camstate,
            Kpxvidstate curstate,
            Object src) {
        BaslerL103bState basware = (BaslerL103bState) camstate;

        // PRINC is rebuilt from zero on every widget change.
        curstate.xcdxxformat.PRINC = 0;
        curstate.xcdxxformat.EXSYNC = 0;

        curstate.xcdxxformat.PRINC |= 0x0002;
        curstate.xcdxxformat.PRINC |= 0x0004;
        curstate.xcdxxformat.PRINC |= 0x0008;
        curstate.xcdxxformat.PRINC |= 0x0040;
        curstate.xcdxxformat.PRINC |= 0x1000;
        curstate.xcdxxformat.PRINC |= 0x8000;


        if (basware.expMode == IntX.CC('e', 'x'))
            adjstate.exposure = adjstate.exposure / 1000;

        // In the Free Run modes ratecalc is skipped, so exsync and prin keep their earlier values
        // while PRINC loses its scale bits.
        if ((basware.expMode == IntX.CC('p', 'f')) ||
                (basware.expMode == IntX.CC('e', 'f'))) {
            adjstate.trigger = 'n';

        } else {
            // After an exposure edit the line rate is raised to its ceiling, so ratecalc computes
            // the shortest gap that still fits the new exposure.
            if (src == ni_exposure)
                adjstate.linerate =
                        ((MoiConstraintDbl) ni_linerate.getConstraints()).getMaxValue();
            ratecalc(camstate, curstate);
            framemode(curstate);
        }

        switch (adjstate.trigger) {
            case '+':
                curstate.xcdxxformat.PRINC |= 0x0001;
                curstate.xcdxxformat.PRINC &= ~0x0010;
                break;
            case '-':
                curstate.xcdxxformat.PRINC |= 0x0001;
                curstate.xcdxxformat.PRINC |= 0x0010;
                break;
            case 'n':
                curstate.xcdxxformat.PRINC &= ~0x0001;
                break;
        }

        switch (adjstate.vert) {
            case 's':
                // Bit 15 is already set by the base value, so Slaved clears it and Mastered leaves
                // it set.
                curstate.xcdxxformat.PRINC &= ~0x8000;
                break;
            case 'm':
                curstate.xcdxxformat.PRINC |= 0x8000;
                break;
        }

        // Both the data height and the video height follow the Lines per Image value.
        curstate.vidres.y.datsamples = adjstate.ydim;
        curstate.vidres.y.vidsamples = adjstate.ydim;

        uploadCameraToFormat(camstate, curstate);
    }

    /**
     * Converts the exposure (µs) and line rate (Hz) into tick counts. Example: tick 0.2 µs,
     * exposure 100 µs at 1000 Hz gives a gap of 1000−2.3−100 = 897.7 µs, so ksync=500 and
     * prin=4488 (the cast truncates) with scale 0. At 20000 µs and 40 Hz, ksync=100000 is halved
     * once to 50000 and prin to 12494, and the scale becomes 0x80.
     */
    private void ratecalc(CameraState camstate,
            Kpxvidstate curstate) {
        BaslerL103bState basware = (BaslerL103bState) camstate;

        curstate.xcdxxformat.prin = 0;
        curstate.xcdxxformat.exsync = 0;

        double tck = 4 * ((basware.outputMode & 0x0f00) >> 8) / adjstate.camclock;   // clock period in sec

        double exposure = adjstate.exposure / 1000000;   // in sec
        double lineper = 1 / adjstate.linerate;     // in sec
        // The gap is clamped at zero when exposure plus overhead exceeds the line period. A zero
        // line rate makes it infinite, and the cap below then ends with both counts at 65535.
        double gaptime = Math.max(0.0, lineper - adjstate.trt - exposure);

        double ksync = exposure / tck;
        double prin = gaptime / tck;

        // halve both counts until they fit in 16 bits, recording the scale in PRINC bits 7..9
        int PRINC0 = 0;
        int PRINC1 = 0x0080;
        int PRINC2 = 0x0400;

        for (int k0 = 0; k0 <= 7; k0++) {
            if (((int) ksync > 65535) ||
                    ((int) prin > 65535)) {
                ksync /= 2;
                prin /= 2;
                PRINC0 += PRINC1;
            } else break;
        }
        // Eight halvings can push the scale to 0x0400, which is outside the 3-bit field at bits
        // 7..9 (mask 0x0380). The scale is therefore held at 7, the last halving is undone and both
        // counts are capped at 65535.
        if (PRINC0 >= PRINC2) {
            PRINC0 = 7 * PRINC1;
            ksync = Math.min(ksync * 2, 65535);
            prin = Math.min(prin * 2, 65535);
        }
        // With an external H trigger the line start comes from the trigger input, so the gap count
        // is set to its minimum.
        if (adjstate.trigger != 'n')
            prin = 1;

        // Counts of zero are raised to 1, so a tiny exposure still produces a one-tick pulse.
        ksync = Math.max(1, ksync);
        prin = Math.max(1, prin);

        curstate.xcdxxformat.PRINC &= ~0x0380;
        curstate.xcdxxformat.PRINC |= PRINC0;
        // Counts up to 65535 do not fit a signed short and are stored as negatives; readers mask
        // with 0xffff.
        curstate.xcdxxformat.exsync = (short) ksync;
        curstate.xcdxxformat.prin = (short) prin;
    }

    /**
     * Each caller runs this after the trigger or rate registers change; it leaves field
     * periodicity at 1.
     */
    private void framemode(Kpxvidstate curstate) {
        curstate.vidformat.is.fieldperiodicity = 1;

        if ((curstate.xcdxxformat.PRINC & 0x0001) != 0)
            curstate.vidformat.is.fieldperiodicity = 1;
    }

    /**
     * The stream is placed after the reset, transmit-EOT, receive-EOT and init segments, and
     * cntlcntadj records its length so downloadFormatToCamera can find it again. On a serial error
     * the failure is logged and the buffer is left as it was.
     */
    private void uploadCameraToFormat(CameraState camstate, Kpxvidstate curstate) {
        try {
            byte[] foo8 = pan_camctrl.getUploadDataStream(CameraControlPanel.STREAMFORMAT_LENGTHDATA);
            System.arraycopy(foo8, 0, curstate.camcntl.cntldata8,
                    curstate.camcntl.cntlcntreset +
                            curstate.camcntl.cntlcntxmteot +
                            curstate.camcntl.cntlcntrcveot +
                            curstate.camcntl.cntlcntinit, foo8.length);
            curstate.camcntl.cntlcntadj = foo8.length;
        } catch (SerialControlException e) {
            ErrLog.post(e);
        }
    }

    /**
     * Reverse of uploadCameraToFormat: only in control mode 4 and when an adjustment segment is
     * present does it hand those bytes back to the camera panel.
     */
    void downloadFormatToCamera(CameraState camstate,
            Kpxcamcntl cntl) {
        if ((cntl.cntlmode == 4) &&
                (cntl.cntlcntadj != 0)) {
            try {
                byte[] foo8 = new byte[cntl.cntlcntadj];
                System.arraycopy(cntl.cntldata8,
                        cntl.cntlcntreset +
                                cntl.cntlcntxmteot +
                                cntl.cntlcntrcveot +
                                cntl.cntlcntinit, foo8, 0, foo8.length);
                pan_camctrl.setUploadDataStream(foo8);
            } catch (SerialControlException e) {
                ErrLog.post(e);
            }
        }
    }

}
