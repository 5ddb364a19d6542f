/*
 * Builds a capture-adjust window that combines a serial camera control panel with trigger,
 * frame-rate and exposure widgets, and converts between those settings and the board's format and
 * camera-card arguments. Per-unit settings live in the shared PIXCIDXXSMDBt25Parms.keeper, and the
 * window edits clones of them that dispose writes back. Widget edits flow through getMuiInput into
 * adjstate, and widgetsToCameraAndFormat then packs them into initialargs bits.
 * formatToCameraAndWidgets and cameraToFormatAndWidgets convert in the other directions. Each
 * conversion ends with framemode, which reads the finished trigger bits.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXSMDBt25Adjust2 extends XCAPCaptureAdjust2 implements MuiInputee {

    /**
     * Working copy of the per-unit adjust state; it is the same object as captadjparms, so the
     * base class sees every change made here.
     */
    PIXCIDXXSMDBt25State adjstate = null;
    SMDBt25Control pan_camctrl;
    MuiDoxInput dox_mode;
    MuiNumInput ni_framerate, ni_exposure, ni_trigerate;
    MuiListInput lst_triggerinput, lst_syncMode;
    MuiFlip flp_framerate;
    MuiCard card, card0;

    public PIXCIDXXSMDBt25Adjust2(MuiFrame supobj,
            Kpxlib kpxlib, VideoImageObj parent, ImageVorkerVideo imagevorker, int flags, int flags2, final String winTitle) {
        super(supobj, kpxlib, parent, imagevorker, true, flags);


// Initialize local and global model arrays
        if ((flags & 1) != 0 || PIXCIDXXSMDBt25Parms.keeper.camstate[getUnitID()] == null) {
            PIXCIDXXSMDBt25Parms.keeper.camstate[getUnitID()] = new SMDBt25State();
        }
        if ((flags & 1) != 0 || PIXCIDXXSMDBt25Parms.keeper.adjstate[getUnitID()] == null) {
            captadjparms = adjstate = new PIXCIDXXSMDBt25State();
        } else {
            // A clone is edited, so the stored state changes only when dispose copies it back.
            captadjparms = adjstate = (PIXCIDXXSMDBt25State) PIXCIDXXSMDBt25Parms.keeper.adjstate[getUnitID()].clone();
        }
        // Bit 4 of flags resets the serial-port parameters independently of bit 1.
        if ((flags & 4) != 0 || PIXCIDXXSMDBt25Parms.keeper.rs232parm[getUnitID()] == null) {
            PIXCIDXXSMDBt25Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
        }
        // The camera state handed to the control panel is likewise a clone of the stored one.
        camstate = (SMDBt25State) PIXCIDXXSMDBt25Parms.keeper.camstate[getUnitID()].clone();


// Initialize phrase bundle
        MoiFrases frases = new MoiFrases(this.getClass());


// Initialize camera control panel
        camctrl = pan_camctrl = new SMDBt25Control(this, (SMDBt25State) camstate,
                PIXCIDXXSMDBt25Parms.keeper.rs232parm[getUnitID()], "Bt25", winTitle, (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

// Initialize capture panel objects
        lst_syncMode = new MuiListInput(this, new RefIntVar(((SMDBt25State) camstate).syncMode),
                frases, "Camera Sync Mode", MuiStyle1.intWidth, true, 32);
        // Item codes 'i' and 'e' are the syncMode values that setMuiDisable and the conversion
        // methods test.
        lst_syncMode.addItem(frases, "Free Run", 'i');
        lst_syncMode.addItem(frases, "External", 'e');
        lst_syncMode.fixVar();
        lst_syncMode.setTip(frases, "Camera's operating mode; a duplicate of the Sync Mode control for convenience. See the Dalsa (SMD) camera's manual for more information.");


// duplication of cameractl panel
        dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true,
                131072);
        // 's' and 'c' become adjstate.trigmode; 'c' sets bit 0x02 of initialargs[0] in
        // widgetsToCameraAndFormat.
        dox_mode.add(frases, "Single Shot", 's', true);
        dox_mode.add(frases, "Continuous", 'c', true);
        dox_mode.fixVar();
        dox_mode.setTip(frases, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");


// duplication of cameractl panel
        lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
                frases, "Trigger Input", MuiStyle1.intWidth, true, 32);
        // 'n', '+' and '-' become adjstate.triginput and map to bits 0x01 (trigger enabled) and
        // 0x10 (falling edge) of initialargs[0].
        lst_triggerinput.addItem(frases, "None", 'n');
        lst_triggerinput.addItem(frases, "Rising Edge", '+');
        lst_triggerinput.addItem(frases, "Falling Edge", '-');
        lst_triggerinput.fixVar();
        lst_triggerinput.setTip(frases, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");


        // Starting limits are .01 to 25 frames per second; setMuiConstraints replaces the upper
        // bound with adjstate.maxfr.
        ni_framerate = new MuiNumInput(this, frases,
                "Controlled Frame Rate", null, new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(.01, 25.0),
                new MoiStrDblFreq('f', 3, MuiStyle1.intWidth, 786438, 262144, 262144),
                new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952);
        ni_framerate.setTip(frases, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");


        // Also starts from adjstate.framerate, so both widgets show one value; flp_framerate
        // displays only one of them at a time.
        ni_trigerate = new MuiNumInput(this, frases,
                "Min. Retrigger Period", null, new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(.01, 25.0),
                new MoiStrDblFreq('f', 3, MuiStyle1.intWidth, 786528, 0x40, 262144),
                new MoiIncDecDbl(.1), MuiStyle1.intWidth, -1069481952);
        ni_trigerate.setTip(frases, "The minimum period after application of one trigger during which any additional triggers are ignored.");


        // The initial upper limit is 2^16 * 2^7 * 4 / 25000, about 1342.18 ms; setMuiConstraints
        // replaces both limits with values derived from the camera clock.
        ni_exposure = new MuiNumInput(this, frases,
                "Controlled Exposure", null, new RefDblVar(adjstate.exposure),
                new MoiConstraintDblTime(0.0128, (Math.pow(2, 16) * Math.pow(2, 7) * 4) / (25 * 1000)),
                new MoiStrDblTime('f', 3, MuiStyle1.intWidth, 7, 2, 2),
                new MoiIncDecDbl(.1), MuiStyle1.intWidth, -1069481952);
        ni_exposure.setTip(frases, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");


        // Shows ni_trigerate ('t') when an edge trigger is selected and ni_framerate ('f')
        // otherwise; setMuiDisable picks the face.
        flp_framerate = new MuiFlip();
        flp_framerate.addFlip('f', ni_framerate);
        flp_framerate.addFlip('t', ni_trigerate);

        // Reads every widget into adjstate before setMuiDisable runs, so the enable rules see the
        // initial trigger settings.
        getMuiInput(null);
        setMuiDisable(camstate);


        MuiBoxN panCapt = new MuiBoxN(frases, "Trigger", new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(panCapt, 0, -1, 1, 1, GridBagConstraints.EAST, lst_syncMode);
        AwtX.gridBagAdd(panCapt, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(panCapt, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(panCapt, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
        AwtX.gridBagAdd(panCapt, 0, -1, 1, 1, GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));


// Initialize resolution panel
        MuiBoxN panreschoice = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(panreschoice, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(panreschoice, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);


        // The page names "Capt" and "Trig" are the ones setMuiDisable selects by name, so renaming
        // them needs matching changes there.
        card0 = new MuiCard(393216);
        card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
        card0.addCard(frases, "Res", "Capt Res", panreschoice);
        card0.addCard(frases, "Trig", "Capt Trig", panCapt);


// Initialize capture panel
        card = new MuiCard(1310720);
        card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
                new MuiBorderPanel(null, null, card0, null, box_live)));
        card.addCard(frases, "Preset", pan_saved);


// Initialize KpxlibAdjust panel
        swingSetLayout(new BorderLayout());
        swingAdd("Center", new MuiBox1(winTitle, pan_camctrl));
        // Titled with the board name when there is no parent video object, otherwise with the
        // model configured for the parent's unit.
        swingAdd("West", new MuiBox1(parent == null ? kpxlib.getBoardName()
                : kpxlib.modelName(kpxlib.getConfModel(parent.getUnitID()), true), card));
        pack();
        setVisible(true);
        // Hooks are installed only after the window has been built and shown.
        super.setHooks();


    }

    public void dispose() {

// request final data from configuration and save parameters


        if (pan_camctrl != null) {
            try {
                // If the panel returns a state of another class, the cast fails and the previously
                // stored camera state is kept.
                PIXCIDXXSMDBt25Parms.keeper.camstate[getUnitID()] = (SMDBt25State) pan_camctrl.getCameraState();
            } catch (ClassCastException ex) {
            }
            PIXCIDXXSMDBt25Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
            // Stores a clone, so the saved entry is independent of this window's working copy.
            PIXCIDXXSMDBt25Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXSMDBt25State) adjstate.clone();
        }

        if (pan_camctrl != null) {
            // The panel is disposed only after its camera state and serial parameters have been
            // read above.
            pan_camctrl.dispose();
        }
        super.dispose();
    }


    public static int getAdjustPanelType() {
        return TYPECAMERACUSTOM;
    }

    // User made some adjustment changes to camera state
    void getMuiInput(Object obj) {


        // Exposure, trigger mode and trigger input are read on every call, whichever widget
        // changed.
        adjstate.trigmode = dox_mode.getTheVar().get();
        adjstate.triginput = lst_triggerinput.getTheVar().get();
        adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
        // Both frame-rate widgets write the same field, so only the one that changed is read; with
        // obj null both branches run, and ni_trigerate's value, read last, is the one kept.
        if (obj == null || obj == ni_framerate) {
            adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
        }
        if (obj == null || obj == ni_trigerate) {
            adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
        }


        super.getMuiInput(obj);
    }

    void setMuiInput() {
        dox_mode.updateVar(adjstate.trigmode);
        lst_triggerinput.updateVar(adjstate.triginput);
        // Both frame-rate widgets are refreshed from the one field, so the hidden one stays
        // consistent.
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
        ni_exposure.updateVar(adjstate.exposure);
        // The sync mode widget mirrors the camera state, not adjstate.
        lst_syncMode.updateVar(((SMDBt25State) camstate).syncMode);
        super.setMuiInput();
    }



// derive timing constraints from camera clock and maximum frame rate
    void setMuiConstraints(CameraState cs, Jxcformat jf,
            Jpxcamcard jc, Jpxvidmode jm) {

        // Exposure limits are in milliseconds; with camclock 9,500,000, cmin = 256000 / 9.5e6 ≈
        // 0.0269 ms and cmax = 2^23 * 256 * 1000 / 9.5e6 ≈ 226,051 ms.
        double cmin = 256 * 1000 / adjstate.camclock;
        double cmax = (Math.pow(2, 16) * Math.pow(2, 7) * 256) * 1000 / adjstate.camclock;
        double freqmin = .01;
        // The upper frame-rate bound follows maxfr, which cameraToFormatAndWidgets sets from the
        // camera's frame rate.
        double freqmax = adjstate.maxfr;

// update the time--field constraints
        ni_exposure.setConstraintsAndFix(
                new MoiConstraintDblTime(cmin, cmax));

        ni_framerate.setConstraintsAndFix(
                new MoiConstraintDblFreq(freqmin, freqmax));

        ni_trigerate.setConstraintsAndFix(
                new MoiConstraintDblFreq(freqmin, freqmax));

        // Clamps adjstate to the same limits as the widgets; for example, a framerate of 30 with
        // maxfr 25 becomes 25.
        adjstate.exposure = Math.min(cmax, Math.max(cmin, adjstate.exposure));
        adjstate.framerate = Math.min(freqmax, Math.max(freqmin, adjstate.framerate));


// finish the UI rebuild
        super.setMuiConstraints(cs, jf, jc, jm);
    }



// update other widget GUI parms derived from changes on another
    void setMuiDisable(CameraState cs, Jxcformat jf, Jpxcamcard jc, Jpxvidmode jm) {
        SMDBt25State state = (SMDBt25State) cs;


// sync mode is selectable only while the camera channel is open or offline
        lst_syncMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
        // Remembers which widgets were active before the rules below apply, so ones that just
        // turned on can be detected.
        boolean sw1 = false, sw2 = false, sw3 = false, sw4 = false, sw5 = false;
        sw1 = dox_mode.getActive();
        sw2 = ni_framerate.getActive();
        sw3 = ni_exposure.getActive();
        sw4 = lst_triggerinput.getActive();
        sw5 = ni_trigerate.getActive();
        // Trigger mode, trigger input and exposure need external sync 'e'; the controlled frame
        // rate also needs continuous mode with no trigger input, and exposure also needs integrate
        // mode 'e'.
        dox_mode.setActive(state.syncMode == 'e', 0);
        ni_framerate.setActive(state.syncMode == 'e'
                && adjstate.trigmode == 'c' && adjstate.triginput == 'n', 0);
        ni_exposure.setActive(state.syncMode == 'e' && state.integrateMode == 'e', 0);
        lst_triggerinput.setActive(state.syncMode == 'e', 0);
        // The retrigger period depends only on an edge trigger being selected, not on the sync
        // mode.
        ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-', 0);
        flp_framerate.setFlip(adjstate.triginput == '+' || adjstate.triginput == '-' ? 't' : 'f');

// show the trigger card when one of its controls has just become active
        if ((!sw1 && dox_mode.getActive()) || (!sw2 && ni_framerate.getActive())
                || (!sw3 && ni_exposure.getActive()) || (!sw4 && lst_triggerinput.getActive())
                || (!sw5 && ni_trigerate.getActive())) {
            // An IllegalArgumentException from selecting a page is ignored, leaving the current
            // page shown.
            try {
                if (card != null && card0 != null) {
                    card.setCard("Capt");
                    card0.setCard("Trig");
                }
            } catch (IllegalArgumentException iex) {
            }
        }

        super.setMuiDisable(cs, jf, jc, jm);
    }



    void formatToCameraAndWidgets(CameraState cs, Jxcformat jf,
            Jpxcamcard jc, Jpxvidmode jm, Jpxvidparm jp) {
        SMDBt25State state = (SMDBt25State) cs;
        // The camera clock is reset to 9,500,000 on each conversion; the timing arithmetic here
        // and in ratecalc divides by it.
        adjstate.camclock = 9500000;

        // Bit 0x02 of initialargs[0] records continuous mode, matching how
        // widgetsToCameraAndFormat sets it.
        if ((jc.initialargs[0] & 0x0002) == 0) {
            adjstate.trigmode = 's';
        } else {
            adjstate.trigmode = 'c';
        }
        // In free-run sync the format's rate picks a camera frameRate step in tenths of a frame
        // per second; for example, vbfields 150 over vbsecs 10 is 15 fps, which is at least 12.5,
        // so frameRate becomes 125. Below 0.5 fps, frameRate is left unchanged.
        double fps = (double) jf.pxform.vbfields / (double) jf.pxform.vbsecs;
        if (fps >= 25 && state.syncMode == 'i') {
            state.frameRate = 250;
        } else if (fps >= 12.5 && state.syncMode == 'i') {
            state.frameRate = 125;
        } else if (fps >= 6 && state.syncMode == 'i') {
            state.frameRate = 60;
        } else if (fps >= 4 && state.syncMode == 'i') {
            state.frameRate = 40;
        } else if (fps >= 2 && state.syncMode == 'i') {
            state.frameRate = 20;
        } else if (fps >= 1 && state.syncMode == 'i') {
            state.frameRate = 10;
        } else if (fps >= .5 && state.syncMode == 'i') {
            state.frameRate = 5;
        }

        adjstate.exposure = state.integration;
        adjstate.framerate = state.frameRate / 10.0;


        if (state.syncMode == 'e') {
            // Reverses ratecalc's packing: the counts are in 512-clock units, scaled by 2 to the
            // power top (bits 7–9). For example, rmlf 100, pk 900 and shift 0 give a unit of about
            // 53.89 µs, an exposure of about 5.389 ms, a period of about 53.89 ms and a framerate
            // of about 18.56.
            double unit = 512 / adjstate.camclock;
            int rmlf = (jc.initialargs[1] >> 16) & 0xffff;
            int pk = (jc.initialargs[0] >> 16) & 0xffff;
            int shift = (jc.initialargs[0] & 0x380) >> 7;
            double exptime = rmlf * unit * Math.pow(2, shift);
            double pdtime = pk * unit * Math.pow(2, shift);

            adjstate.exposure = exptime * 1000;
            adjstate.framerate = 1 / (exptime + pdtime);
        }


// external trigger input information returned
        int exttrg = (jc.initialargs[0] & 0x11);
        switch (exttrg) {
            case 0:
            case 0x10:
                adjstate.triginput = 'n';
                break;
            case 1:
                adjstate.triginput = '+';
                break;
            case 0x11:
                adjstate.triginput = '-';
                break;
        }


        // framemode runs last because it reads the trigger bits of initialargs[0].
        framemode(cs, jf, jc);
    }


// apply the camera state to the format and widgets
    void cameraToFormatAndWidgets(CameraState cs, Jxcformat jf,
            Jpxcamcard jc, Jpxvidmode jm, Jpxvidparm jp) {

        SMDBt25State state = (SMDBt25State) cs;
        adjstate.camclock = 9500000;
        adjstate.fval = .016;


// initialize the camera parms
        jc.initialargs[0] &= ~0x04;


// outside external sync mode, take camera's as default values
        if (state.syncMode != 'e') {
            // Outside external sync, the trigger settings are forced to single shot with no input,
            // bits 0x01 and 0x02 are cleared, and free-run bit 0x04 is set.
            adjstate.trigmode = 's';
            adjstate.triginput = 'n';
            jc.initialargs[0] &= ~0x03;
            jc.initialargs[0] |= 0x04;
        }


        jf.hclkfreq = (int) adjstate.camclock;


        // The framerate starts at the camera's rate; in external sync, ratecalc may lower it.
        adjstate.framerate = state.frameRate / 10.0;
        // The camera's own rate is also the ceiling that ratecalc and setMuiConstraints apply.
        adjstate.maxfr = state.frameRate / 10.0;

// refresh image frequency,timeout and generate updated image
        if (state.syncMode == 'e') {
            ratecalc(cs, jf, jc);
        }
        // The rate is stored as frames per 10 seconds, and timeout = ceil(100 / vbfields) * 2; for
        // example, 25 fps gives vbfields 250 and timeout 2, and 0.5 fps gives 5 and 40. Math.max
        // avoids dividing by zero below 0.1 fps.
        jf.pxform.vbfields = (int) (adjstate.framerate * 10);
        jf.pxform.vbsecs = 10;
        jf.timeout = (int) Math.ceil(100.0 / Math.max(1, jf.pxform.vbfields)) * 2;


        framemode(cs, jf, jc);

// keep only the low 17 bits of the second argument in integrate mode 'i'
        if (state.integrateMode == 'i') {
            // Clears bits 17 and up of initialargs[1], which hold all but the lowest bit of the
            // exposure count that ratecalc placed at bit 16.
            jc.initialargs[1] &= 0x1ffff;
        }


    }

// apply the widget values to the camera and format;
// obj is the widget that changed
    void widgetsToCameraAndFormat(CameraState cs, Jxcformat jf,
            Jpxcamcard jc, Jpxvidmode jm, final Jpxvidparm jp, Object obj) {

        SMDBt25State state = (SMDBt25State) cs;
        adjstate.camclock = 9500000;

// initialize the camera parms
        jc.initialargs[0] = 0;
        // Both arguments are rebuilt from zero on every change, starting in free run (0x04);
        // ratecalc clears 0x04 in external sync.
        jc.initialargs[1] = 0;
        jc.initialargs[0] |= 0x04;


// trigger externally
        if (adjstate.triginput != 'n') {
            // An edge trigger forces continuous mode, so bit 0x02 is set whenever an external
            // trigger is selected.
            adjstate.trigmode = 'c';
        }
        if (adjstate.trigmode == 'c') {
            jc.initialargs[0] |= 0x02;
        }


        double hper = 1, hfrq = 1;
        int vper = 0;


        // frameRate is in tenths of a frame per second, so 250 gives a frametime of 0.04 s;
        // ratecalc overwrites it in external sync.
        adjstate.frametime = 10.0 / state.frameRate;

// reset to the maximum frame rate when the exposure changed
        if (obj == ni_exposure) {
            // After an exposure change the rate restarts at the maximum, so ratecalc lengthens the
            // period only as far as the new exposure requires.
            adjstate.framerate = adjstate.maxfr;
        }

        if (state.syncMode == 'e') {
            ratecalc(cs, jf, jc);
        }

        // Converts the period back to frames per 10 seconds (0.04 s gives about 250); timeout uses
        // the same formula as cameraToFormatAndWidgets.
        jf.pxform.vbfields = (int) (10 / adjstate.frametime);
        jf.pxform.vbsecs = 10;
        jf.timeout = (int) Math.ceil(100.0 / Math.max(1, jf.pxform.vbfields)) * 2;

// external trigger settings
        switch (adjstate.triginput) {
            // 'n' leaves bit 0x10 untouched, but it is zero here because initialargs[0] was reset
            // above and nothing since sets it.
            case 'n':
                jc.initialargs[0] &= ~0x01;
                break;
            case '+':
                jc.initialargs[0] |= 0x01;
                jc.initialargs[0] &= ~0x10;
                break;
            case '-':
                jc.initialargs[0] |= 0x01;
                jc.initialargs[0] |= 0x10;
                break;
        }


        framemode(cs, jf, jc);


    }


// return the values converted for the camera
    private void ratecalc(CameraState cs, Jxcformat jf, Jpxcamcard jc) {

        SMDBt25State state = (SMDBt25State) cs;

        adjstate.camclock = 9500000;

// clear the previous values of interest
        jc.initialargs[0] &= 0xfc7f;
        // Together with the 0xfc7f mask, which clears bits 7–9 and all bits above 15 of
        // initialargs[0], this removes the previously packed counts before new ones are ORed in.
        jc.initialargs[1] &= 0xffff;

        double offset = 1, divider = 1;
        int top = 0;

// enable the internal timer --auto frame rate calculation
        jc.initialargs[0] &= ~0x0004;
        // framerate may not exceed maxfr, and the frame time is derived from it.
        adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxfr);

        // One count is 512 camera clocks, about 53.89 µs at 9,500,000; exposure is converted from
        // ms to seconds.
        double unit = 512 / adjstate.camclock;
        double expo = adjstate.exposure / 1000;

        adjstate.frametime = 1 / adjstate.framerate;
        double expt = expo / unit;// relative to unit
        double pert = (adjstate.frametime / unit) - expt;
        // The part of the frame outside the exposure is at least fval (0.016 s, about 296.9
        // counts) and at least one count, so a long exposure lengthens the frame instead of
        // shrinking this gap.
        if (pert < (adjstate.fval / unit)) {
            pert = (adjstate.fval / unit);
        }
        double minfrm = 1;
        pert = Math.max(minfrm, pert);
        // Recomputed from the unscaled counts; for example, framerate 25 and exposure 1 ms give
        // expt ≈ 18.56, pert ≈ 723.6 and a frametime of 0.04 s.
        adjstate.frametime = (expt + pert) * unit;

// halve the counts while they exceed 16 bits
        while ((top <= 0x07) && ((((int) expt > 0xffff) || ((int) pert > 0xffff)))) {
            expt = expt / 2;
            pert = pert / 2;
            top++;
        }
        // If eight halvings were not enough, top is held at 7, the largest value its three bits
        // hold, and both counts are clipped to 16 bits.
        if (top >= 8) {
            top = 7;
            expt = Math.min(expt, 0xffff);
            pert = Math.min(pert, 0xffff);
        }
        double oftmin = 1;
        expt = Math.max(oftmin, expt);
        pert = Math.max(oftmin, pert);
        // The counts are truncated to int when packed: exposure goes in the high half of
        // initialargs[1], the remaining period in the high half of initialargs[0], and top in bits
        // 7–9.
        adjstate.framerate = 1 / adjstate.frametime;

//programmed time assignment
        jc.initialargs[1] |= (int) expt << 0x10;//expt in high bytes
        jc.initialargs[0] |= top << 0x07;//top
        jc.initialargs[0] |= (int) pert << 0x10;//pert in high bytes

    }

    /**
     * Sets jf.pxform.periodic from initialargs[0]: trigger 0x01 without continuous 0x02 gives 2,
     * continuous gives 1, anything else gives 4, and free-run bit 0x04 overrides all of these with
     * 1.
     */
    private void framemode(CameraState cs, Jxcformat jf, Jpxcamcard jc) {
        if ((jc.initialargs[0] & 0x01) != 0 && (jc.initialargs[0] & 0x02) == 0 && (jc.initialargs[0] & 0x04) == 0) {
// external trigger
            jf.pxform.periodic = 2;
        } else if ((jc.initialargs[0] & 0x02) != 0 && (jc.initialargs[0] & 0x04) == 0) {
// continuous trigger
            jf.pxform.periodic = 1;
        } else {
// single trigger or free running
            jf.pxform.periodic = 4;
        }
        if ((jc.initialargs[0] & 0x04) != 0) {
// free running
            jf.pxform.periodic = 1;
        }
    }

    /**
     * Sync mode changes are forwarded to the camera panel's own sync list and action handler;
     * other input widgets are read into adjstate before the base handler runs.
     */
    public void muiAction(Object src, Object act, Object extra) {
        if (src == lst_syncMode) {
            pan_camctrl.lst_syncMode.updateVar(lst_syncMode.getTheVar().get());
            pan_camctrl.muiAction(pan_camctrl.lst_syncMode, null);
        } else {
            if (src instanceof MuiInput) {
                getMuiInput(src);
            }
            super.muiAction1(src, act);
        }
    }
}
