/*
 * Builds an adjustment window for one imaging-board unit that drives one of several camera
 * submodels, and converts between three views of the same settings: the widgets, the camera state
 * object and the board's format words in initialargs. Per-unit state lives in the static
 * PIXCIDXXSU320Parms.keeper arrays; the constructor clones it out and dispose stores it back.
 * formatToCameraAndWidgets decodes the board words, while cameraToFormatAndWidgets and
 * widgetsToCameraAndFormat encode them and both call ratecalc to pack the frame period.
 * getMuiInput pulls widget values into adjstate, setMuiInput pushes them back, and setMuiDisable
 * enables widgets according to the control and trigger settings.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXSU320Adjust2 extends XCAPCaptureAdjust2 implements MuiInputee {
    MuiDoxInput dox_mode;
    MuiDoxInput dox_control;
    MuiNumInput ni_framerate;
    MuiNumInput ni_exposure;
    /**
     * ni_framerate and ni_trigerate both edit adjstate.framerate; flp_framerate shows one of them
     * at a time, the retrigger period when an edge trigger is chosen.
     */
    MuiNumInput ni_trigerate;
    MuiListInput lst_triggerinput;
    MuiFlip flp_framerate;
    MuiStdBtn btn_std;
    PIXCIDXXSU320State adjstate;
    /**
     * Exactly one of these three panels is created, chosen by submodel in the constructor; the
     * others stay null, and dispose and the layout test which one is set.
     */
    SensorsUnlimited320Switches pan_camctrl320;
    SensorsUnlimited640Switches pan_camctrl640;
    SensorsUnlimited320MControl pan_camctrl320M;
    /**
     * card holds the Capture and Preset pages; card0, nested in the Capture page, holds the
     * buffer, resolution and trigger pages. Both are still null while the constructor's first
     * setMuiDisable call runs.
     */
    MuiCard card;
    MuiCard card0;
    int submodel;
    
    public PIXCIDXXSU320Adjust2(
						       MuiFrame moi, Kpxlib kpx, VideoImageObj vio, ImageVorkerVideo ivv, int apf, int xsmodel, String xpcname)
						    {
        super(moi, kpx, vio, ivv, true, apf);
        adjstate = null;
        submodel = xsmodel;
        // Bit 1 of apf discards this unit's stored camera and adjustment state, and a fresh object
        // is also made when the slot is empty, so the clones below never start from null; bit 4
        // does the same for the serial parameters.
        if((apf & 1) != 0 || PIXCIDXXSU320Parms.keeper.camstate[getUnitID()] == null)
            PIXCIDXXSU320Parms.keeper.camstate[getUnitID()] = new SensorsUnlimited320Settings();
        if((apf & 4) != 0 || PIXCIDXXSU320Parms.keeper.rs232parm[getUnitID()] == null)
            PIXCIDXXSU320Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
        // The window edits a clone, so the stored state changes only when dispose copies it back.
        if((apf & 1) != 0 || PIXCIDXXSU320Parms.keeper.adjstate[getUnitID()] == null)
            captadjparms = adjstate = new PIXCIDXXSU320State();
        else
            captadjparms = adjstate = (PIXCIDXXSU320State)PIXCIDXXSU320Parms.keeper.adjstate[getUnitID()].clone();
        camstate = (SensorsUnlimited320Settings)PIXCIDXXSU320Parms.keeper.camstate[getUnitID()].clone();
        // These limits are set after cloning, so they replace any stored values. frameratemin is
        // 33e6 / 67108864, about 0.49 Hz, and framevalid is 1 / 29.8, about 0.0336 s; camclock
        // also sets the tick time used by ratecalc and formatToCameraAndWidgets.
        adjstate.frameratemax = 29.8D;
        adjstate.camclock = 33000000D;
        adjstate.expmin = 0.127D;
        adjstate.expmax = 16.300000000000001D;
        adjstate.frameratemin = adjstate.camclock / 67108864D;
        adjstate.framevalid = 1.0D / adjstate.frameratemax;
        // Submodels 3329 and 3330 share the 320 switch panel, 3331 uses the 640 panel and 3333 the
        // serial-controlled panel, which gets this unit's RS232 parameters and, with bit 0x40 of
        // apf, NOSHOWANDTELL. Any other submodel throws IllegalArgumentException before any widget
        // exists.
        switch(submodel) {
        case 3329:
        case 3330:
            camctrl = pan_camctrl320 = new SensorsUnlimited320Switches(this, (SensorsUnlimited320Settings)camstate);
            break;

        case 3331:
            camctrl = pan_camctrl640 = new SensorsUnlimited640Switches(this, (SensorsUnlimited320Settings)camstate);
            break;

        case 3333:
            camctrl = pan_camctrl320M = new SensorsUnlimited320MControl(this, (SensorsUnlimited320Settings)camstate, PIXCIDXXSU320Parms.keeper.rs232parm[getUnitID()], xpcname, "", null, (apf & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
            break;

        default:
            throw new IllegalArgumentException();
        }
        MoiFrases moiFrases = new MoiFrases(getClass());
        // Each choice stores its paired number into adjstate: 115 for Single Shot and 99 for
        // Continuous; the control box stores 102 for Free Run and 99 for Controlled, and the
        // trigger list 110, 43 and 45 for None, Rising and Falling Edge. The rest of the class
        // tests these numbers directly.
        dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 0x20000);
        dox_mode.add(moiFrases, "Single Shot", 115, true);
        dox_mode.add(moiFrases, "Continuous", 99, true);
        dox_mode.fixVar();
        dox_mode.setTip(moiFrases, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");
        dox_control = new MuiDoxInput(this, new RefIntVar(adjstate.control), -1, true, 0);
        dox_control.add(moiFrases, "Free Run", 102, true);
        dox_control.add(moiFrases, "Controlled", 99, true);
        dox_control.fixVar();
        lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput), moiFrases, "Trigger Input", MuiStyle1.intWidth, true, 32);
        lst_triggerinput.addItem(moiFrases, "None", 110);
        lst_triggerinput.addItem(moiFrases, "Rising Edge", 43);
        lst_triggerinput.addItem(moiFrases, "Falling Edge", 45);
        lst_triggerinput.fixVar();
        lst_triggerinput.setTip(moiFrases, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");
        // Both rate widgets are given the frameratemin to frameratemax bounds, roughly 0.49 to
        // 29.8 Hz, computed just above.
        ni_framerate = new MuiNumInput(this, moiFrases, "Controlled Frame Rate", null, new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(adjstate.frameratemin, adjstate.frameratemax), new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 0xc0006, 0x40000, 0x40000), new MoiIncDecDbl(0.10000000000000001D), MuiStyle1.intWidth, 0xc0410020);
        ni_framerate.setTip(moiFrases, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
        ni_trigerate = new MuiNumInput(this, moiFrases, "Min. Retrigger Period", null, new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(adjstate.frameratemin, adjstate.frameratemax), new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 0xc0060, 64, 0x40000), new MoiIncDecDbl(0.10000000000000001D), MuiStyle1.intWidth, 0xc0410020);
        ni_trigerate.setTip(moiFrases, "The minimum period after application of one trigger during which any additional triggers are ignored.");
        ni_exposure = new MuiNumInput(this, moiFrases, "Controlled Exposure", null, new RefDblVar(adjstate.exposure), new MoiConstraintDblTime(adjstate.expmin, adjstate.expmax), new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7, 2, 2), new MoiIncDecDbl(0.10000000000000001D), MuiStyle1.intWidth, false, 0xc000002b);
        ni_exposure.setTip(moiFrases, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");
        btn_std = new MuiStdBtn(this, 512, 64);
        flp_framerate = new MuiFlip();
        // Keys 102 and 116 are what setMuiDisable selects to show the frame-rate or the retrigger
        // widget.
        flp_framerate.addFlip(102, ni_framerate);
        flp_framerate.addFlip(116, ni_trigerate);
        // Reads the freshly built widgets into adjstate and sets their enabled states before
        // layout; card and card0 are still null here, which setMuiDisable checks before switching
        // pages.
        getMuiInput(null);
        setMuiDisable(camstate);
        MuiBoxN muiboxn = new MuiBoxN(moiFrases, "Trigger", new GridBagLayout(), 0x340000);
        AwtX.gridBagAdd(muiboxn, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(muiboxn, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(muiboxn, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
        AwtX.gridBagAdd(muiboxn, 0, -1, 1, 1, GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(muiboxn, 0, -1, 1, 1, GridBagConstraints.EAST, dox_control, MuiStyle.getScaledVerticalInsets(50));
        MuiBoxN muiboxn1 = new MuiBoxN(moiFrases, "Resolution", new GridBagLayout(), 0x340000);
        AwtX.gridBagAdd(muiboxn1, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(muiboxn1, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
        card0 = new MuiCard(0x60000);
        card0.addCard(moiFrases, "Buf", "Capt Buf", box_bufs);
        card0.addCard(moiFrases, "Res", "Capt Res", muiboxn1);
        card0.addCard(moiFrases, "Trig", "Capt Trig", muiboxn);
        card = new MuiCard(0x140000);
        card.addCard(moiFrases, "Capt", new MuiBox1(moiFrases, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
        card.addCard(moiFrases, "Preset", pan_saved);
        swingSetLayout(new BorderLayout());
        // The west side is titled with the board name, or with the configured model name when a
        // video object is given; the center shows whichever camera panel the submodel created.
        swingAdd("West", new MuiBox1(vio == null ? kpx.getBoardName() : kpx.modelName(kpx.getConfModel(vio.getUnitID()), true), card));
        swingAdd("Center", new MuiBox1(xpcname, new MuiBorderPanel(null,
						 pan_camctrl320 != null ? pan_camctrl320 : pan_camctrl640 != null ? pan_camctrl640 : pan_camctrl320M,
						 null, null, btn_std)));
        pack();
        setVisible(true);
        // Hooks are installed last, once every widget and panel above exists.
        super.setHooks();
    }

    /**
     * Saves before disposing: a camera panel's state goes back to the keeper only when it is a
     * SensorsUnlimited320Settings, otherwise the ClassCastException is dropped and the stored
     * state is kept. adjstate is stored as a clone, so the keeper does not share this window's
     * object.
     */
    public void dispose() {
        if(pan_camctrl320 != null) {
            try {
                PIXCIDXXSU320Parms.keeper.camstate[getUnitID()] = (SensorsUnlimited320Settings)pan_camctrl320.getCameraState();
            }
            catch(ClassCastException classcastexception) { }
            PIXCIDXXSU320Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXSU320State)adjstate.clone();
        }
        if(pan_camctrl640 != null) {
            try {
                PIXCIDXXSU320Parms.keeper.camstate[getUnitID()] = (SensorsUnlimited320Settings)pan_camctrl640.getCameraState();
            }
            catch(ClassCastException classcastexception1) { }
            PIXCIDXXSU320Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXSU320State)adjstate.clone();
        }
        if(pan_camctrl320M != null) {
            try {
                PIXCIDXXSU320Parms.keeper.camstate[getUnitID()] = (SensorsUnlimited320Settings)pan_camctrl320M.getCameraState();
            }
            catch(ClassCastException classcastexception2) { }
            PIXCIDXXSU320Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXSU320State)adjstate.clone();
            // The serial parameters replace the stored ones only when both have the same class
            // name, so the slot keeps the type it already holds.
            if(pan_camctrl320M.getRS232Parms().getClass().getName().equals(PIXCIDXXSU320Parms.keeper.rs232parm[getUnitID()].getClass().getName()))
                PIXCIDXXSU320Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)pan_camctrl320M.getRS232Parms();
        }
        // Panels are disposed only after their states were read above.
        if(pan_camctrl320 != null)
            pan_camctrl320.dispose();
        if(pan_camctrl640 != null)
            pan_camctrl640.dispose();
        if(pan_camctrl320M != null)
            pan_camctrl320M.dispose();
        super.dispose();
    }

    public static int getAdjustPanelType() {
        return TYPECAMERACUSTOM;
    }

    /**
     * obj is the widget that changed, or null to read all. Both rate widgets write
     * adjstate.framerate, so with null the retrigger value, read second, wins; with one of them
     * only that widget is read, so the other widget's stale value cannot overwrite the edit.
     */
    void getMuiInput(Object obj) {
        adjstate.trigmode = dox_mode.getTheVar().get();
        adjstate.control = dox_control.getTheVar().get();
        adjstate.triginput = lst_triggerinput.getTheVar().get();
        adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
        if(obj == null || obj == ni_framerate)
            adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
        if(obj == null || obj == ni_trigerate)
            adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
        super.getMuiInput(obj);
    }

    /**
     * Both rate widgets get the same framerate, keeping them in step whichever one is shown.
     */
    void setMuiInput() {
        dox_mode.updateVar(adjstate.trigmode);
        dox_control.updateVar(adjstate.control);
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
        ni_exposure.updateVar(adjstate.exposure);
        lst_triggerinput.updateVar(adjstate.triginput);
        super.setMuiInput();
    }

    /**
     * Free Run (control 102) disables the mode, frame-rate and trigger-input widgets, and exposure
     * is always inactive. An edge trigger (43 or 45) enables the retrigger widget and flips it
     * into view; otherwise the frame-rate widget is shown. Active states are captured first so a
     * widget turning on can be detected.
     */
    void setMuiDisable(CameraState camstate1, Jxcformat jxcformat, Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode) {
        SensorsUnlimited320Settings sensorsunlimited320settings = (SensorsUnlimited320Settings)camstate1;
        boolean modeWasActive = dox_mode.getActive();
        boolean framerateWasActive = ni_framerate.getActive();
        boolean exposureWasActive = ni_exposure.getActive();
        boolean triggerWasActive = lst_triggerinput.getActive();
        boolean trigerateWasActive = ni_trigerate.getActive();
        dox_mode.setActive(adjstate.control != 102, 0);
        ni_framerate.setActive(adjstate.control != 102, 3);
        ni_exposure.setActive(false, 3);
        lst_triggerinput.setActive(adjstate.control != 102, 0);
        ni_trigerate.setActive(adjstate.triginput == 43 || adjstate.triginput == 45, 0);
        flp_framerate.setFlip(adjstate.triginput == 43 || adjstate.triginput == 45 ? 116 : 102);
        // Show the trigger card when any of its widgets just became active
        if((!modeWasActive && dox_mode.getActive() || !framerateWasActive && ni_framerate.getActive() || !exposureWasActive && ni_exposure.getActive() || !triggerWasActive && lst_triggerinput.getActive() || !trigerateWasActive && ni_trigerate.getActive()) && card != null && card0 != null)
            try {
                // Any IllegalArgumentException from switching pages is ignored, leaving the
                // current pages shown.
                card.setCard("Capt");
                card0.setCard("Trig");
            }
            catch(IllegalArgumentException illegalargumentexception) { }
        super.setMuiDisable(camstate1, jxcformat, jpxcamcard, jpxvidmode);
    }

    /**
     * Sets no constraints; the rate and exposure bounds stay those given to the widgets in the
     * constructor.
     */
    void setMuiConstraints(CameraState camstate1, Jxcformat jxcformat, Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode) {
        SensorsUnlimited320Settings sensorsunlimited320settings = (SensorsUnlimited320Settings)camstate1;
    }

    /**
     * Decodes the board words into adjstate and periodic. In word 0, 0x1 and 0x10 select the
     * trigger edge, 0x2 marks Continuous, 0x4 marks board-controlled timing, bits 7-9 hold the
     * prescale and the upper half holds count0; word 1's upper half holds count1.
     */
    void formatToCameraAndWidgets(CameraState camstate1, Jxcformat jxcformat, Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparm) {
        SensorsUnlimited320Settings sensorsunlimited320settings = (SensorsUnlimited320Settings)camstate1;
        // periodic is 2 for 0x1 with 0x4, 1 for 0x2 with 0x4, else 4; then a clear 0x4 forces 1.
        if((jpxcamcard.initialargs[0] & 1) != 0 && (jpxcamcard.initialargs[0] & 4) != 0)
            jxcformat.pxform.periodic = 2;
        else
        if((jpxcamcard.initialargs[0] & 2) != 0 && (jpxcamcard.initialargs[0] & 4) != 0)
            jxcformat.pxform.periodic = 1;
        else
            jxcformat.pxform.periodic = 4;
        if((jpxcamcard.initialargs[0] & 4) == 0)
            jxcformat.pxform.periodic = 1;
        if((jpxcamcard.initialargs[0] & 2) == 0)
            adjstate.trigmode = 115;
        else
            adjstate.trigmode = 99;
        // periodic is 1 whenever 0x4 is clear, so this tests 0x4 alone: clear means Free Run with
        // Single Shot.
        if((jpxcamcard.initialargs[0] & 4) == 0 && jxcformat.pxform.periodic == 1) {
            adjstate.control = 102;
            adjstate.trigmode = 115;
        } else {
            adjstate.control = 99;
        }
        // Inverse of ratecalc: rate = 1 / ((count1 + count0) * 8 / camclock * 2^prescale). With
        // count1 120, count0 34254 and prescale 3, a tick is about 242.4 ns and the period about
        // 0.066665 s, or 15.0 Hz.
        double tickPeriod = 8D / adjstate.camclock;
        int count1 = jpxcamcard.initialargs[1] >> 16 & 0xffff;
        int count0 = jpxcamcard.initialargs[0] >> 16 & 0xffff;
        int prescale = (jpxcamcard.initialargs[0] & 0x380) >> 7;
        double time1 = (double)count1 * tickPeriod * Math.pow(2D, prescale);
        double time0 = (double)count0 * tickPeriod * Math.pow(2D, prescale);
        adjstate.framerate = 1.0D / (time1 + time0);
        adjstate.framerate = 1.0D / (time1 + time0);
        // Free Run ignores the decoded counts and reports frameratemax.
        if(adjstate.control == 102)
            adjstate.framerate = adjstate.frameratemax;
        // Masks 0x1 and 0x10: 0x1 alone is Rising Edge, both are Falling Edge, and without 0x1 the
        // input is None whatever 0x10 holds. This matches the encoding at the end of
        // widgetsToCameraAndFormat.
        switch(jpxcamcard.initialargs[0] & 0x11) {
        case 1:
            adjstate.triginput = 43;
            break;

        case 0:
        case 16:
            adjstate.triginput = 110;
            break;

        case 17:
            adjstate.triginput = 45;
            break;
        }
    }

    /**
     * intext 105 gives Free Run with the trigger and timing bits cleared; otherwise
     * board-controlled timing (0x4) is set, and the current trigmode picks periodic 4 with word 1
     * bit 0x1 clear for Single Shot, or periodic 1 with it set for Continuous.
     */
    void cameraToFormatAndWidgets(CameraState camstate1, Jxcformat jxcformat, Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparm) {
        SensorsUnlimited320Settings sensorsunlimited320settings = (SensorsUnlimited320Settings)camstate1;
        sensorsunlimited320settings.format = 110;
        if(sensorsunlimited320settings.intext == 105) {
            adjstate.control = 102;
            jpxcamcard.initialargs[0] &= -2;
            jpxcamcard.initialargs[0] &= -5;
            jpxcamcard.initialargs[1] &= -2;
            adjstate.trigmode = 115;
            adjstate.triginput = 110;
            jxcformat.pxform.periodic = 1;
        } else {
            adjstate.control = 99;
            jpxcamcard.initialargs[0] |= 4;
            if(adjstate.trigmode == 115) {
                jxcformat.pxform.periodic = 4;
                jpxcamcard.initialargs[1] &= -2;
            } else {
                jxcformat.pxform.periodic = 1;
                jpxcamcard.initialargs[1] |= 1;
            }
        }
        // Submodel 3333 takes integration / 1000, so 2500 gives 2.5. Other submodels map exposure
        // codes 0-15 by their low three bits to 0.127 doubled that many times (code 3 or 11 gives
        // 1.016); codes outside 0-15 keep 0.127.
        adjstate.exposure = 0.127D;
        if(submodel == 3333) {
            adjstate.exposure = (double)sensorsunlimited320settings.integration / 1000D;
        } else {
            switch(sensorsunlimited320settings.exposure) {
            case 0:
            case 8:
                adjstate.exposure = 0.127D;
                break;

            case 1:
            case 9:
                adjstate.exposure = 0.254D;
                break;

            case 2:
            case 10:
                adjstate.exposure = 0.50800000000000001D;
                break;

            case 3:
            case 11:
                adjstate.exposure = 1.016D;
                break;

            case 4:
            case 12:
                adjstate.exposure = 2.032D;
                break;

            case 5:
            case 13:
                adjstate.exposure = 4.0640000000000001D;
                break;

            case 6:
            case 14:
                adjstate.exposure = 8.1280000000000001D;
                break;

            case 7:
            case 15:
                adjstate.exposure = 16.256D;
                break;
            }
        }
        // Clears word 1's old count1, since ratecalc ORs the new one in without clearing it.
        jpxcamcard.initialargs[1] &= 0xffff;
        ratecalc(camstate1, jxcformat, jpxcamcard);
    }

    /**
     * obj is the widget that changed; when it is the exposure widget, the rate is reset to
     * frameratemax before encoding.
     */
    void widgetsToCameraAndFormat(CameraState camstate1, Jxcformat jxcformat, Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparm, Object obj) {
        SensorsUnlimited320Settings sensorsunlimited320settings = (SensorsUnlimited320Settings)camstate1;
        if(adjstate.control == 102)
            sensorsunlimited320settings.intext = 105;
        else
            sensorsunlimited320settings.intext = 101;
        // Both words are rebuilt from zero, so ratecalc's ORed fields start from clear bits.
        jpxcamcard.initialargs[0] = 0;
        jpxcamcard.initialargs[1] = 0;
        // 0x2 starts set with periodic 1 and is cleared only for controlled Single Shot; Free Run
        // forces Single Shot with no trigger.
        jpxcamcard.initialargs[0] |= 2;
        jxcformat.pxform.periodic = 1;
        if(adjstate.control == 102) {
            adjstate.trigmode = 115;
            adjstate.triginput = 110;
        }
        if(adjstate.control == 99 && adjstate.trigmode == 99)
            jpxcamcard.initialargs[1] |= 1;
        if(adjstate.trigmode == 115 && adjstate.control == 99)
            jpxcamcard.initialargs[0] &= -3;
        if(obj == ni_exposure)
            adjstate.framerate = adjstate.frameratemax;
        ratecalc(camstate1, jxcformat, jpxcamcard);
        // Order matters after ratecalc: a chosen trigger overrides the Single Shot periodic 4 with
        // 2 and sets 0x2 again.
        if(adjstate.control != 102 && adjstate.trigmode == 115)
            jxcformat.pxform.periodic = 4;
        if(adjstate.control != 102 && adjstate.triginput != 110) {
            jxcformat.pxform.periodic = 2;
            jpxcamcard.initialargs[0] |= 2;
        }
        // Ten seconds' worth of frames: at 15 Hz vbfields is 150 and timeout 2 * ceil(100 / 150) =
        // 2; at 0.5 Hz vbfields is 5 and timeout 40.
        jxcformat.pxform.vbfields = (int)(10D * adjstate.framerate);
        jxcformat.pxform.vbsecs = 10;
        jxcformat.timeout = 2 * (int)Math.ceil(100D / (double)jxcformat.pxform.vbfields);
        // Writes the edge bits that formatToCameraAndWidgets decodes: None clears 0x1, Rising sets
        // 0x1 and clears 0x10, Falling sets both; other codes leave them.
        switch(adjstate.triginput) {
        case 110:
            jpxcamcard.initialargs[0] &= -2;
            break;

        case 43:
            jpxcamcard.initialargs[0] |= 1;
            jpxcamcard.initialargs[0] &= -17;
            break;

        case 45:
            jpxcamcard.initialargs[0] |= 1;
            jpxcamcard.initialargs[0] |= 0x10;
            break;

        default:
            break;
        }
    }

    // Encodes the frame period as two 16-bit tick counts plus a power-of-two prescale
    void ratecalc(CameraState camstate1, Jxcformat jxcformat, Jpxcamcard jpxcamcard) {
        SensorsUnlimited320Settings sensorsunlimited320settings = (SensorsUnlimited320Settings)camstate1;
        // Free Run keeps both counts at 1 and prescale 0 without setting 0x4. Word 1's upper half
        // is ORed without clearing, so callers must clear it first, as both encoding methods do.
        double count1 = 1.0D;
        double count0 = 1.0D;
        int prescale = 0;
        if(adjstate.control != 102) {
            jpxcamcard.initialargs[0] |= 4;
            // count1 covers a fixed 0.000234 s part and count0 the rest of the frame period, in
            // ticks of 8 / camclock. At 15 Hz that is about 965 and 274035 ticks; three halvings
            // give count1 120, count0 34254, prescale 3.
            double tickPeriod = 8D / adjstate.camclock;
            double framePeriod = 1.0D / adjstate.framerate;
            double pulseTime = 0.00023399999999999999D;
            count0 = (framePeriod - pulseTime) / tickPeriod;
            count1 = pulseTime / tickPeriod;
            // A frame period shorter than the fixed part would make count0 negative, so both
            // counts are held at least 1.
            if(count1 < 1.0D)
                count1 = 1.0D;
            if(count0 < 1.0D)
                count0 = 1.0D;
            // Halves both counts together until each fits 16 bits, stepping prescale up to at most
            // 8; a period still too long then has prescale held at 7 and each count capped at
            // 65535.
            do {
                if(prescale > 7 || (int)count1 <= 65535 && (int)count0 <= 65535)
                    break;
                count1 /= 2D;
                count0 /= 2D;
                prescale++;
            } while(true);
            if(prescale >= 8) {
                prescale = 7;
                count1 = Math.min(count1, 65535D);
                count0 = Math.min(count0, 65535D);
            }
            if(count1 < 1.0D)
                count1 = 1.0D;
            if(count0 < 1.0D)
                count0 = 1.0D;
        }
        // Bits are ORed in. Bits 7-9 and the upper half of word 0 are cleared first, so an older
        // prescale and count do not merge with the new ones.
        jpxcamcard.initialargs[1] |= (int)count1 << 16;
        jpxcamcard.initialargs[0] &= 0xfc7f;
        jpxcamcard.initialargs[0] |= prescale << 7;
        jpxcamcard.initialargs[0] |= (int)count0 << 16;
    }

    /**
     * Standard-button code 512 opens the adjust sketch and returns without reading widgets; other
     * codes fall through. Input widgets pass themselves to getMuiInput, so only the changed rate
     * widget is read. The extra argument is not passed on.
     */
    public void muiAction(Object obj, Object obj1, Object extra) {
        if(obj.equals(btn_std) && (obj1 instanceof Integer))
            switch(((Integer)obj1).intValue()) {
            case 512: 
                mesgAdjustSketch();
                return;
            }
        if(obj instanceof MuiInput)
            getMuiInput(obj);
        super.muiAction1(obj, obj1);
    }
}
