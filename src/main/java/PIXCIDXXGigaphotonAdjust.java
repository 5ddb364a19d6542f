/*
 * Builds a capture-adjust panel for one Gigaphoton submodel and converts between its widgets, a
 * PIXCIDXXGigaphotonState and the frame grabber's xcdxxformat registers. The constructor loads or
 * creates the state, creates the line rate, exposure, trigger, V drive and lines-per-image
 * widgets, applies submodel limits and lays out the cards. getMuiInput and setMuiInput copy values
 * between the widgets and adjstate. widgetsToCameraAndFormat turns adjstate into PRINC bits and
 * the exsync and prin counts through ratecalc, and formatToCameraAndWidgets runs the same
 * arithmetic backwards. dispose writes a clone of adjstate into this unit's keeper slot, which the
 * next panel for that unit resumes from.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXGigaphotonAdjust
        extends XCAPCaptureAdjustPanel
        implements MuiInputee {
    /**
     * The constructor reads this unit's slot from this shared holder, and dispose writes it back.
     */
    final PIXCIDXXGigaphotonParms keeper = PIXCIDXXGigaphotonParms.keeper;

    MuiNumInput ni_linerate, ni_exposure, ni_ydim;
    MuiListInput lst_triginput, lst_vertinput;
    /**
     * submodel selects the limits in initModelAndWidgets; any value other than 64769, 64770 or
     * 64771 makes the constructor throw.
     */
    int submodel;

    /**
     * This is the working copy the widgets edit; it is also assigned to captadjparms, so the base
     * panel sees the same object.
     */
    PIXCIDXXGigaphotonState adjstate;

    MuiCard card, card0;
    MuiBoxN box_trig;

    /**
     * Order matters: the widgets are created with broad constraints, initModelAndWidgets then
     * narrows them per submodel, and only then are values read back and enable rules applied,
     * before the cards are built.
     */
    public PIXCIDXXGigaphotonAdjust(MuiFrame frame, Kpxlib kpxlib,
            VideoImageObj videoimageobj, ImageVorkerVideo imagevorkervideo,
            int options, int submodel, String title) {
        super(frame, kpxlib, videoimageobj,
                imagevorkervideo, true, options);

        this.submodel = submodel;

        // Resume from the saved state unless bit 0 of options is set. It is cloned so edits reach
        // keeper only when dispose stores them back.
        if ((options & 1) == 0 && keeper.adjstate[getUnitID()] != null)
            captadjparms = adjstate = (PIXCIDXXGigaphotonState) keeper.adjstate[getUnitID()].clone();
        else captadjparms = adjstate = new PIXCIDXXGigaphotonState();

        MoiFrases frases = new MoiFrases(getClass());

        lst_triginput =
                new MuiListInput(this, new RefIntVar(adjstate.triginput),
                        frases, "H Trigger Input", MuiStyle.intWidth,
                        true, 32);
        // Item values are the ints stored in triginput: 110 for None, and the chars '+' (43) and
        // '-' (45), which are the values the register conversions switch on.
        lst_triginput.addItem(frases, "None", 110);
        lst_triginput.addItem(frases, "Rising Edge", '+');
        lst_triginput.addItem(frases, "Falling Edge", '-');
        lst_triginput.fixVar();
        lst_triginput.setTip(frases,
                "In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the frame grabber, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal.");

        lst_vertinput =
                new MuiListInput(this, new RefIntVar(adjstate.vertinput),
                        frases, "V Drive", MuiStyle.intWidth,
                        true, 32);
        // In the register conversions, 109 maps to PRINC bit 0x8000 set and 115 to that bit clear.
        lst_vertinput.addItem(frases, "Mastered", 109);
        lst_vertinput.addItem(frases, "Slaved", 115);
        lst_vertinput.fixVar();
        lst_vertinput.setTip(frases,
                "Whether each group of lines is captured as an image: periodically, or only when the Frame Valid signal is asserted.");

        // initModelAndWidgets replaces the 0.003 to 58000 range with a submodel-specific one
        // before any value is read.
        ni_linerate = new MuiNumInput(this, frases, "Controlled Line Rate",
                null, new RefDblVar(adjstate.linerate),
                new MoiConstraintDblFreq(0.003, 58000.000),
                new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786438, 262144,
                        262144),
                new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481952);
        ni_linerate.setTip(frases,
                "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

        // The upper bound is 4·2^7·2^16/33, about 1016801 µs; at the 33 MHz clock set per submodel
        // this gives exsync 4194304, which ratecalc halves seven times to 32768 at scale 7.
        ni_exposure = new MuiNumInput(this, frases, "Controlled Exposure",
                null, new RefDblVar(adjstate.exposure),
                new MoiConstraintDblTime(10.0, ((4 * Math.pow(2, 7) * Math.pow(2, 16)) / (33))),
                new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15,
                        1, 1),
                new MoiIncDecDbl(10.0), MuiStyle.intWidth, -1069481952);
        ni_exposure.setTip(frases,
                "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

        // Accepts 1 up to Integer.MAX_VALUE; the value becomes both datsamples and vidsamples of
        // the vertical resolution.
        ni_ydim = new MuiNumInput(this, frases, "Lines per Image", null,
                new RefIntVar(adjstate.ydim), new MoiConstraintLong(1L,
                2147483647L), new MoiStrLong(10),
                new MoiIncDecLong(1L), MuiStyle.intWidth,
                4259872);

        ni_ydim.setTip(frases, "The number of consecutive camera lines that are collected and thus the height of the image.");

        // This must run after all widgets exist, because it changes the constraints of ni_exposure
        // and ni_linerate and sets the clock ratecalc uses; an unknown submodel throws here,
        // before any layout.
        initModelAndWidgets();

        // Pulls the widget values into adjstate once the submodel constraints are in place.
        getMuiInput(null);
        setMuiDisable(camstate);

        // Kept in a field because snapExsyncParameters captures its settings from this box.
        box_trig = new MuiBoxN(frases, "Timing & Trigger", new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_linerate);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_vertinput);


        MuiBoxN box_res = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ydim);

        MuiBoxN box_note = new MuiBoxN(frases, "Note", new GridBagLayout(), 3407872);
        addPreliminaryWarning(box_note);
        card0 = new MuiCard(393216);

        // The Note card is shown only when bit 1 of options is clear.
        if ((options & 2) == 0)
            card0.addCard(frases, "!!", "Capt !!", box_note);
        card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
        card0.addCard(frases, "Trig", "Capt Trig", box_trig);
        card0.addCard(frases, "Res", "Capt Res", box_res);
        card = new MuiCard(1310720);
        card.addCard(frases, "Capt",
                new MuiBox1(frases, "Capture",
                        new MuiBorderPanel(null, null, card0, null, box_live)));
        card.addCard(frases, "Preset", pan_saved);

        swingSetLayout(new BorderLayout());
        // The title is the board name when no video image object is given, otherwise the model
        // name configured for that object's unit.
        swingAdd("West",
                new MuiBox1(videoimageobj == null ? kpxlib.getBoardName()
                        : kpxlib.modelName(kpxlib.getConfModel(videoimageobj.getUnitID()),
                        true), card));
        pack();
        setDefaultLocation();
        setVisible(true);
        super.setHooks();
    }

    @Override
    public void dispose() {
        // Stores a clone so later changes to this panel's adjstate cannot alter the saved copy;
        // the slot is the same getUnitID index the constructor read.
        keeper.adjstate[getUnitID()] = (PIXCIDXXGigaphotonState) adjstate.clone();
        super.dispose();
    }

    public static int getAdjustPanelType() {
        return TYPECAMERACUSTOM;
    }

    @Override
    protected void snapExsyncParameters(RefString ret,
            Object[] args) {
        // Only the Timing & Trigger box is used for the snapshot.
        snapParameters(ret, args, box_trig);
    }

    @Override
    void getMuiInput(Object obj) {
        // Each var is cast to the RefInt or RefDbl type matching the RefIntVar or RefDblVar it was
        // built with; super runs last so the base sees the updated adjstate.
        adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();
        adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
        adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
        adjstate.triginput = lst_triginput.getTheVar().get();
        adjstate.vertinput = lst_vertinput.getTheVar().get();
        super.getMuiInput(obj);
    }

    @Override
    void setMuiInput() {
        // Pushes adjstate into the widgets, the reverse of getMuiInput, then lets the base update
        // its own.
        ni_ydim.updateVar(adjstate.ydim);
        ni_linerate.updateVar(adjstate.linerate);
        ni_exposure.updateVar(adjstate.exposure);
        lst_triginput.updateVar(adjstate.triginput);
        lst_vertinput.updateVar(adjstate.vertinput);
        super.setMuiInput();
    }

    @Override
    void setMuiDisable(CameraState camstate,
            Kpxvidstate vidstate) {
        // Line rate can be edited only when H Trigger Input is None (110); with an edge selected,
        // ratecalc forces prin to 1, so the entered rate no longer sets the line period.
        ni_linerate.setActive(adjstate.triginput == 110, 0);
        ni_exposure.setActive(true, 0);
        lst_triginput.setActive(true, 0);
        super.setMuiDisable(camstate, vidstate);
    }

    /**
     * Each step up in submodel doubles pixperchanel and about halves the maximum line rate: 256
     * gives 7087 Hz, 512 gives 3543 Hz and 1024 gives 1771 Hz; all three share the 33 MHz clock
     * and the same exposure limit.
     */
    private void initModelAndWidgets() {
        switch (submodel) {
            case 64769:
                ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(10,((Math.pow(2, 16)) * (Math.pow(2, 7)) * 4 / 33)));
                ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.001, 7087.000));
                adjstate.pixperchanel = 256;
                adjstate.camclock = 33000000;
                adjstate.trt = 0.0000036;
                break;
            case 64770:
                ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(10,((Math.pow(2, 16)) * (Math.pow(2, 7)) * 4 / 33)));
                ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.001, 3543.000));
                adjstate.pixperchanel = 512;
                adjstate.camclock = 33000000;
                adjstate.trt = 0.0000036;
                break;
            case 64771:
                ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(10,((Math.pow(2, 16)) * (Math.pow(2, 7)) * 4 / 33)));
                ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.001, 1771.000));
                adjstate.pixperchanel = 1024;
                adjstate.camclock = 33000000;
                adjstate.trt = 0.0000036;
                break;
            default:
                throw new IllegalArgumentException();
        }

    }
    @Override
    void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
        super.setMuiConstraints(camstate, vidstate);
    }

    @Override
    void formatToCameraAndWidgets(CameraState camstate,
            Kpxvidstate vidstate) {
        // Reverses ratecalc: one count is 8/camclock seconds, about 0.2424 µs at 33 MHz, scaled by
        // 2^x, where x comes from PRINC bits 7 to 9.
        double trt = 8.0/adjstate.camclock;
        // Masking with 0xFFFF reads the shorts ratecalc stored as unsigned values, so 65535 stored
        // as (short) -1 comes back as 65535.
        int exsync = vidstate.xcdxxformat.exsync & 0xFFFF;
        int prin = vidstate.xcdxxformat.prin & 0xFFFF;
        int xval = (vidstate.xcdxxformat.PRINC & 0x0380) >> 7;
        double exsyncT = exsync * trt * Math.pow(2, xval);
        double prinT = prin * trt * Math.pow(2, xval);
        adjstate.exposure =  exsyncT*1000000; //convert to usec
        // E.g. exsync 41, prin 785, x 0: exposure is 41·8/33, about 9.94 µs, and linerate is
        // 1/(826·8/33e6 s), about 4994 Hz; rounding in ratecalc explains the drift from the 10 µs
        // and 5000 Hz that produced them.
        adjstate.linerate = 1 / (exsyncT + prinT);
        framemode(vidstate);
        // Bit 0x8000 decides V Drive: set gives Mastered (109), clear gives Slaved (115).
        switch (vidstate.xcdxxformat.PRINC & 32768) {
            case 0:
                adjstate.vertinput = 115;
                break;
            case 32768:
                adjstate.vertinput = 109;
        }
        // '\021' and '\020' are octal char literals for 0x11 and 0x10: bit 0 set selects an edge
        // and bit 4 then picks falling over rising, while bit 4 without bit 0 still reads as None.
        switch (vidstate.xcdxxformat.PRINC & '\021') {
            case 0:
            case '\020':
                adjstate.triginput = 110;
                break;
            case 1:
                adjstate.triginput = 43;
                break;
            case '\021':
                adjstate.triginput = 45;
        }
        // Lines per Image comes from the vertical data sample count, the same field
        // widgetsToCameraAndFormat writes.
        adjstate.ydim = vidstate.vidres.y.datsamples;
        super.formatToCameraAndWidgets(camstate, vidstate);


    }

    @Override
    void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
        // Sets the fixed bits 0x2, 0x4, 0x8, 0x40, 0x1000 and 0x8000 without clearing any others,
        // so V Drive then reads back as Mastered; the counts and scale are then recomputed from
        // adjstate.
        vidstate.xcdxxformat.PRINC |= 2;
        vidstate.xcdxxformat.PRINC |= 4;
        vidstate.xcdxxformat.PRINC |= 8;
        vidstate.xcdxxformat.PRINC |= 0x40;
        vidstate.xcdxxformat.PRINC |= 0x1000;
        vidstate.xcdxxformat.PRINC |= 0x8000;
        ratecalc(camstate, vidstate);
        framemode(vidstate);
        super.cameraToFormatAndWidgets(camstate, vidstate);
    }

    @Override
    void widgetsToCameraAndFormat(CameraState camstate,
            Kpxvidstate vidstate, Object obj) {
// Construct format registers per widgets.
        vidstate.xcdxxformat.PRINC = 0;
        // Starting from zero means no bit from the previous format survives; only the fixed bits
        // and those chosen below end up set.
        vidstate.xcdxxformat.EXSYNC = 0;
        vidstate.xcdxxformat.PRINC |= 2;
        vidstate.xcdxxformat.PRINC |= 4;
        vidstate.xcdxxformat.PRINC |= 8;
        vidstate.xcdxxformat.PRINC |= 0x40;
        vidstate.xcdxxformat.PRINC |= 0x1000;
        vidstate.xcdxxformat.PRINC |= 0x8000;
//Set Linerate to MinimumPeriod
        if (obj == ni_exposure) {
            MoiConstraintDbl moiconstraintdbl = (MoiConstraintDbl) ni_linerate.getConstraints();
            adjstate.linerate = moiconstraintdbl.getMaxValue();
        }
        // ratecalc reads adjstate.triginput, not PRINC, so it can run before the trigger bits are
        // set; in PRINC it rewrites only bits 0x380.
        ratecalc(camstate, vidstate);
        framemode(vidstate);
        // triginput values other than 43, 45 and 110 leave bit 0 clear, as the reset above left
        // it.
        switch (adjstate.triginput) {
            case 43:
                vidstate.xcdxxformat.PRINC |= 1;
                vidstate.xcdxxformat.PRINC &= ~0x10;
                break;
            case 45:
                vidstate.xcdxxformat.PRINC |= 1;
                vidstate.xcdxxformat.PRINC |= 0x10;
                break;
            case 110:
                vidstate.xcdxxformat.PRINC &= ~1;
                break;

        }

        // 0x8000 is already set above, so only Slaved (115) changes it; any other value keeps
        // Mastered.
        switch (adjstate.vertinput) {
            case 115:
                vidstate.xcdxxformat.PRINC &= ~0x8000;
                break;
            case 109:
                vidstate.xcdxxformat.PRINC |= 0x8000;
                break;
        }


        vidstate.vidres.y.datsamples = adjstate.ydim;
        vidstate.vidres.y.vidsamples = adjstate.ydim;
        super.widgetsToCameraAndFormat(camstate, vidstate, obj);
    }

    /**
     * Turns exposure and line rate into two counts of 8/camclock seconds each: exsync for the
     * exposure, and prin for the remaining blank time plus one. Both counts must fit in 16 bits,
     * so they are halved together up to seven times, with x recording the power of two.
     */
    private void ratecalc(CameraState camstate,
            Kpxvidstate vidstate) {
        DalsaPiranha2State piranhastate =
                (DalsaPiranha2State) camstate;
        vidstate.xcdxxformat.prin = 0;
        vidstate.xcdxxformat.exsync = 0;

        double ct = 8.0/adjstate.camclock;
        double exposureSec = adjstate.exposure/1000000;
        double inteblank = 1/adjstate.linerate - exposureSec;
        inteblank = Math.max(0.0, inteblank);
        double exsync = exposureSec / ct;
        // E.g. 10 µs exposure at 5000 Hz: exsync 41.25 and prin 783.75 + 1, rounded to 41 and 785
        // with scale 0.
        double prin = inteblank / ct + 1;
        int x = 0; // 2^x == scale factor
        // Worked case: the maximum exposure gives exsync 4194304, which is halved to 65536 at x 6,
        // still above 65535, and then to 32768 at x 7, where the loop stops.
        while ((x < 7)&& (((int)exsync> 65535) || ((int)prin> 65535))) {
            exsync /= 2;
            prin /= 2;
            x++;
        }

        // Reached whenever seven halvings ran; any value still above 65535 is clamped rather than
        // scaled further.
        if (x >= 7) {
            x = 7; // max scale factor
            exsync = Math.min(exsync, 65535);
            prin = Math.min(prin, 65535);
        }

        // With an edge trigger, prin is forced to 1 whatever the line rate.
        if (adjstate.triginput != 110) {
            prin = 1;
        }

        // Both counts are at least 1, so a zero exposure or a line period shorter than the
        // exposure still yields counts of 1.
        exsync = Math.max((double) 1, exsync);
        prin = Math.max((double) 1, prin);

        // Clears the old 3-bit scale field before writing x, so bits 7 to 9 hold exactly 0 to 7.
        vidstate.xcdxxformat.PRINC &= ~0x380;
        vidstate.xcdxxformat.PRINC |= x << 7;
        // The (short) casts store counts above 32767 as negative values; formatToCameraAndWidgets
        // masks them with 0xFFFF to read them back.
        vidstate.xcdxxformat.exsync = (short) IntX.round(exsync);
        vidstate.xcdxxformat.prin = (short) IntX.round(prin);
    }

    /**
     * All three conversion paths call this after rebuilding the format, so the field periodicity
     * is reapplied each time.
     */
    private void framemode(Kpxvidstate vidstate) {
        //Set Line Periodic
        vidstate.vidformat.is.fieldperiodicity = 1;
           if ((vidstate.xcdxxformat.PRINC & 1) != 0) {
               vidstate.vidformat.is.fieldperiodicity = 1;
           }
    }

    @Override
    public void muiAction(Object source, Object type, Object extra) {
        // Widget events first refresh adjstate from the widgets, so muiAction1 in the base works
        // on current values; other sources go straight to the base.
        if (source instanceof MuiInput)
            getMuiInput(source);

        super.muiAction1(source, type);
    }
}
