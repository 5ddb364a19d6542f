/*
 * Builds an adjustment window for one unit's camera, where the user sets exposure mode, binning,
 * integration timing, divisor and trigger, and turns those choices into a packed PRINC bit word
 * plus prin and exsync counts in the video format. A working state, adjstate, sits between the
 * widgets and the format. getMuiInput copies the widgets into it and setMuiInput copies it back.
 * widgetsToCameraAndFormat encodes it into vstate, and formatToCameraAndWidgets decodes vstate
 * into it. The state is seeded from the shared keeper when the window is built and stored back by
 * dispose, so settings carry over for the same unit, while framemode derives field periodicity
 * from PRINC on both transfer paths.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXCtec1300Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
    /**
     * Shared store whose adjstate array, indexed by getUnitID, keeps one saved state per unit
     * between windows.
     */
    final PIXCIDXXCtec1300Parms keeper = PIXCIDXXCtec1300Parms.keeper;

    MuiDoxInput dox_trigmode;

    MuiListInput lst_expmode, lst_binning, lst_bit6, lst_divisor, lst_triginput;

    MuiNumInput ni_princ, ni_exsync;

    /**
     * Working state, also assigned to captadjparms so the base class works on the same object;
     * expmode, trigmode and triginput hold char codes ('r'/'i', 's'/'c', 'n'/'+'/'-').
     */
    PIXCIDXXCtec1300State adjstate;

    MuiCard card;
    MuiCard card0;
    MuiBoxN box_trig;
    MuiBoxN box_exp;

    public PIXCIDXXCtec1300Adjust(MuiFrame frame,
        Kpxlib kpxlib,
        VideoImageObj vidobj,
        ImageVorkerVideo vislnk,
        int options,
        int submodel,
        String title) {
        super(frame, kpxlib, vidobj, vislnk, true, options);

        // A clone of the saved state is used only when bit 0 of options is clear and the unit
        // already has an entry; cloning keeps edits here out of the keeper until dispose stores
        // them, and otherwise a fresh state supplies the defaults.
        captadjparms = adjstate = (options & 1) == 0 && keeper.adjstate[getUnitID()] != null
            ? (PIXCIDXXCtec1300State)keeper.adjstate[getUnitID()].clone()
            : new PIXCIDXXCtec1300State();

        MoiFrases frases = new MoiFrases(this.getClass());

        dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1,
            true, 131072);
        dox_trigmode.addItem(frases, "Single Shot", 's', true);
        dox_trigmode.addItem(frases, "Continuous", 'c', true);
        dox_trigmode.fixVar();
        dox_trigmode.setTip(frases, "In camera modes where initiation of each"
            + " exposure is controlled externally (to the camera),"
            + " whether the frame grabber is to continuously"
            + " generate periodic exposure pulses.");

        lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
            frases, "Trigger Input", MuiStyle.intWidth, true,
            32);
        lst_triginput.addItem(frases, "None", 'n');
        lst_triginput.addItem(frases, "Rising Edge", '+');
        lst_triginput.addItem(frases, "Falling Edge", '-');
        lst_triginput.fixVar();
        lst_triginput.setTip(frases, "In camera modes where initiation of each"
            + " exposure is controlled externally (to the camera),"
            + " how each single exposure is to be triggered:"
            + " By clicking Snap (no external trigger),"
            + " the rising edge of an external trigger,"
            + " or the falling edge of an external trigger.");

        // The 0..65535 range matches an unsigned 16-bit count, which is stored as a short in the
        // format and recovered with & 65535.
        ni_exsync = new MuiNumInput(this, frases, "Integration Period",
            null, new RefIntVar(adjstate.exsync),
            new MoiConstraintLong(0, 65535), new MoiStrLong(10), null,
            MuiStyle.intWidth, -1069547480);
        ni_princ = new MuiNumInput(this, frases, "Reset Duration", null,
            new RefIntVar(adjstate.princ),
            new MoiConstraintLong(0, 65535), new MoiStrLong(10), null,
            MuiStyle.intWidth, -1069547480);

        lst_expmode = new MuiListInput(this,
            new RefIntVar(adjstate.expmode), frases, "Exposure Mode",
            MuiStyle.intWidth, true, 32);
        lst_expmode.addItem(frases, "Real Time", 'r');
        lst_expmode.addItem(frases, "Integration", 'i');
        lst_expmode.fixVar();

        // the low nibble of each binning value is the binning factor
        lst_binning = new MuiListInput(this, new RefIntVar(adjstate.binning),
            frases, "Binning", MuiStyle.intWidth, true, 32);
        lst_binning.addItem(frases, "1 \327 1", 0x0101);
        lst_binning.addItem(frases, "2 \327 2", 0x0202);
        lst_binning.addItem(frases, "4 \327 4", 0x0404);
        lst_binning.addItem(frases, "8 \327 8", 0x0808);
        lst_binning.fixVar();

        lst_divisor = new MuiListInput(this, new RefIntVar(adjstate.divisor),
            frases, "Factor by", MuiStyle.intWidth, true, 32);
        // Each value is the divisor's PRINC bit pattern inside the 0x0380 field, ORed in unchanged
        // by widgetsToCameraAndFormat; "1" is 0 and leaves the field clear.
        lst_divisor.addItem(frases, "1", 0x0000);
        lst_divisor.addItem(frases, "2", 0x0080);
        lst_divisor.addItem(frases, "4", 0x0100);
        lst_divisor.addItem(frases, "8", 0x0180);
        lst_divisor.addItem(frases, "16", 0x0200);
        lst_divisor.addItem(frases, "32", 0x0280);
        lst_divisor.addItem(frases, "64", 0x0300);
        lst_divisor.addItem(frases, "128", 0x0380);
        lst_divisor.fixVar();

        lst_bit6 = new MuiListInput(this, new RefIntVar(adjstate.bit6), frases,
            "Integration Timing Source", MuiStyle.intWidth, true,
            32);
        // The values are the PRINC 0x0040 bit itself or 0, so formatToCameraAndWidgets can restore
        // the choice just by masking.
        lst_bit6.addItem(frases, "V", 0x0040);
        lst_bit6.addItem(frases, "2 \327 H", 0x0000);
        lst_bit6.fixVar();

        // Pulls the initial widget values into adjstate before the enabling rules run, because
        // setMuiDisable tests adjstate.expmode rather than the widget.
        getMuiInput(null);
        setMuiDisable(camstate);

        box_exp = new MuiBoxN(frases, "Exposure & Rate",
            new GridBagLayout());
        AwtX.gridBagAdd(box_exp, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_princ);
        AwtX.gridBagAdd(box_exp, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_exsync);
        AwtX.gridBagAdd(box_exp, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_divisor);
        AwtX.gridBagAdd(box_exp, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_bit6);

        box_trig = new MuiBoxN(frases, "Trigger",
            new GridBagLayout());
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_triginput);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,
            GridBagConstraints.EAST, dox_trigmode,
            MuiStyle.getScaledVerticalInsets(50));

        MuiBoxN resBox = new MuiBoxN(frases, "Resolution",
            new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(resBox, 0, -1, 1, 1,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            btn_aoiall, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(resBox, 0, -1, 1, 1,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            btn_aoisub);

        // card0 holds the buffer, exposure and trigger tabs; it is nested with the live box inside
        // card's "Capt" tab, beside a "Preset" tab.
        card0 = new MuiCard(393216);
        card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
        card0.addCard(frases, "Exp", "Capt Exp", box_exp);
        card0.addCard(frases, "Trig", "Capt Trig", box_trig);

        card = new MuiCard(1310720);
        card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
            new MuiBorderPanel(null, null, card0, null, box_live)));
        card.addCard(frases, "Preset", pan_saved);

        MuiPanel panel = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_expmode);
        AwtX.gridBagAdd(panel, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_binning);

        swingSetLayout(new BorderLayout());
        // The outer box is titled with the board name when there is no video object, and otherwise
        // with the configured model name of that object's unit.
        swingAdd("West", new MuiBox1(vidobj == null
            ? kpxlib.getBoardName()
            : kpxlib.modelName(kpxlib.getConfModel(vidobj.getUnitID()), true),
            card));
        swingAdd("Center", new MuiBox1(title, panel));

        pack();
        setDefaultLocation();
        this.setVisible(true);

        // Hooks are installed only when bit 0x40 of options is clear.
        if ((options & 0x40) == 0)
            super.setHooks();
    }

    protected void setHooks() {
        if ((_options & 0x40) != 0) {
        }
        super.setHooks();
    }

    /**
     * <p>
     * Save our latest parameters.
     * </p>
     */
    public void dispose() {
        // Stores a clone, so the keeper's entry does not share an object with this window's state
        // after it closes.
        if (adjstate != null)
            keeper.adjstate[getUnitID()] = (PIXCIDXXCtec1300State)adjstate
                .clone();
        super.dispose();
    }

    public static int getAdjustPanelType() {
        return TYPECAMERACUSTOM;
    }

    /**
     * Collects the parameters of the trigger box first, then the exposure box, into the same sbuf
     * and settings.
     */
    protected void snapExsyncParameters(RefString sbuf, Object[] settings) {
        snapParameters(sbuf, settings, box_trig);
        snapParameters(sbuf, settings, box_exp);
    }

    /**
     * <p>
     * Handle the user inputs.
     * </p>
     */
    void getMuiInput(Object ob) {
        // Copies every widget into adjstate before calling the base class, so its handling runs
        // against current values.
        adjstate.expmode = lst_expmode.getTheVar().get();
        adjstate.binning = lst_binning.getTheVar().get();
        adjstate.divisor = lst_divisor.getTheVar().get();
        adjstate.bit6 = lst_bit6.getTheVar().get();
        adjstate.triginput = lst_triginput.getTheVar().get();
        adjstate.trigmode = dox_trigmode.getTheVar().get();
        adjstate.princ = ((RefInt)ni_princ.getTheVar()).get();
        adjstate.exsync = ((RefInt)ni_exsync.getTheVar()).get();
        super.getMuiInput(ob);
    }

    /**
     * Reverse of getMuiInput: pushes each adjstate value into its widget, then lets the base class
     * refresh its own.
     */
    void setMuiInput() {
        lst_expmode.updateVar(adjstate.expmode);
        lst_binning.updateVar(adjstate.binning);
        lst_divisor.updateVar(adjstate.divisor);
        lst_bit6.updateVar(adjstate.bit6);
        ni_princ.updateVar(adjstate.princ);
        ni_exsync.updateVar(adjstate.exsync);
        lst_triginput.updateVar(adjstate.triginput);
        dox_trigmode.updateVar(adjstate.trigmode);
        super.setMuiInput();
    }

    /**
     * <p>
     * The exposure and trigger controls are only active in integration mode;
     * the trigger input is always inactive.
     * </p>
     */
    void setMuiDisable(CameraState cstate, Kpxvidstate vstate) {
        lst_expmode.setActive(true, 0);
        lst_binning.setActive(true, 0);
        lst_triginput.setActive(false, 0);
        // The test reads adjstate, so enabling follows the last getMuiInput rather than the widget
        // itself.
        lst_divisor.setActive((adjstate.expmode == 'i'), 0);
        lst_bit6.setActive((adjstate.expmode == 'i'), 0);
        ni_princ.setActive((adjstate.expmode == 'i'), 0);
        ni_exsync.setActive((adjstate.expmode == 'i'), 0);
        dox_trigmode.setActive((adjstate.expmode == 'i'), 0);
        super.setMuiDisable(cstate, vstate);
    }

    /**
     * Adds no constraints of its own and only delegates.
     */
    void setMuiConstraints(CameraState cstate, Kpxvidstate vstate) {
        super.setMuiConstraints(cstate, vstate);
    }

    /**
     * <p>
     * Transfer the widget settings to the camera's video format.
     * </p>
     */
    void widgetsToCameraAndFormat(CameraState cstate, Kpxvidstate vstate,
        Object ob) {

        // The widgets allow 0, but both counts are clamped to at least 1 before encoding, so 0
        // becomes 1.
        adjstate.princ = Math.max(1, adjstate.princ);
        adjstate.exsync = Math.max(1, adjstate.exsync);

        // Binning maps to PRINC bits: 1×1 adds nothing, 2×2 adds 0x0800, 4×4 adds 0x0008, and 8×8
        // adds both (2056); an unlisted value adds nothing.
        int binmasks = 0;
        switch (adjstate.binning) {
            case 0x0101 :
                binmasks = 0;
                break;
            case 0x0202 :
                binmasks = 2048;
                break;
            case 0x0404 :
                binmasks = 8;
                break;
            case 0x0808 :
                binmasks = 2056;
                break;
        }

        // Integration ORs in 0x8406, which carries 0x0400 (read back as expmode 'i'), 0x8000
        // (tested by framemode), 0x0004 and a provisional 0x0002 that the trigmode switch settles.
        // Real time sets only 0x0004 and overwrites adjstate with counts of 1, single shot and no
        // trigger.
        if (adjstate.expmode == 'i') {
            vstate.vidformat.is.voffset = 1;
            binmasks |= 0x8406;
        } else {
            vstate.vidformat.is.voffset = 0;
            adjstate.princ = 1;
            adjstate.exsync = 1;
            binmasks |= 0x0004;
            adjstate.trigmode = 's';
            adjstate.triginput = 'n';
        }

        // Any external trigger forces continuous mode; in real time this cannot happen, since
        // triginput was just set to 'n'.
        if (adjstate.triginput != 'n')
            adjstate.trigmode = 'c';

        binmasks |= (adjstate.bit6 != 0 ? 0x0040 : 0);

        // Worked example, integration with 2×2, V timing and divisor 4: 0x0800|0x8406 = 0x8C06,
        // then |0x0040 = 0x8C46, then |0x0100 = 0x8D46; divisor 1 (0) matches no case and adds
        // nothing.
        switch (adjstate.divisor) {
            case 0x0080 :
                binmasks |= (0x0080);
                break;
            case 0x0100 :
                binmasks |= (0x0100);
                break;
            case 0x0180 :
                binmasks |= (0x0180);
                break;
            case 0x0200 :
                binmasks |= (0x0200);
                break;
            case 0x0280 :
                binmasks |= (0x0280);
                break;
            case 0x0300 :
                binmasks |= (0x0300);
                break;
            case 0x0380 :
                binmasks |= (0x0380);
                break;
        }

        // The short cast turns a value such as 0x8D46 negative; every reader tests bits with
        // masks, so the sign does not change any result.
        vstate.xcdxxformat.PRINC = (short)binmasks;
        vstate.xcdxxformat.prin = (short)IntX.round(adjstate.princ);
        vstate.xcdxxformat.exsync = (short)IntX.round(adjstate.exsync);

        // Dimensions are recomputed only when the binning list is the source of the change. For
        // 4×4 the low nibble is 4, giving 1030/4 = 257 rows and 1300/4 = 325 columns, which fits
        // the row thresholds used when decoding.
        if (ob.equals(lst_binning)) {
            vstate.vidformat.yviddim[1] = 1030 / (adjstate.binning & 0x000f);
            vstate.vidformat.xviddim[1] = 1300 / (adjstate.binning & 0x000f);
        }

        // The trigger bits are edited on the stored word after the cast: 'n' clears 0x0001, '+'
        // sets 0x0001 and clears 0x0010, and '-' sets both.
        switch (adjstate.triginput) {
            case 'n' :
                vstate.xcdxxformat.PRINC &= ~0x0001;
                break;
            case '+' :
                vstate.xcdxxformat.PRINC |= 0x0001;
                vstate.xcdxxformat.PRINC &= ~0x0010;
                break;
            case '-' :
                vstate.xcdxxformat.PRINC |= 0x0001;
                vstate.xcdxxformat.PRINC |= 0x0010;
                break;
        }

        // Runs after the trigger step, so a continuous mode forced there takes effect; 's' clears
        // the 0x0002 that 0x8406 had set.
        switch (adjstate.trigmode) {
            case 's' :
                vstate.xcdxxformat.PRINC &= ~0x0002;
                break;
            case 'c' :
                vstate.xcdxxformat.PRINC |= 0x0002;
                break;
        }

        // Periodicity depends on the final PRINC, so this must follow every bit edit above.
        framemode(vstate);

        // The base class runs last so it sees the completed format.
        super.widgetsToCameraAndFormat(cstate, vstate, ob);
    }

    /**
     * <p>
     * Transfer changing Unit-specific parameters on
     * camera state change.
     * </p>
     */
    void cameraToFormatAndWidgets(CameraState cstate, Kpxvidstate vstate) {
        super.cameraToFormatAndWidgets(cstate, vstate);
    }

    /**
     * <p>
     * Transfer the video format settings back to the widgets.
     * </p>
     */
    void formatToCameraAndWidgets(CameraState cstate, Kpxvidstate vstate) {

        adjstate.trigmode = (vstate.xcdxxformat.PRINC & 0x0002) == 0
            ? 's'
            : 'c';

        // Masking undoes sign extension: 40000 is stored as the short -25536, and -25536 & 65535
        // gives 40000 again.
        adjstate.princ = vstate.xcdxxformat.prin & 65535;
        adjstate.exsync = vstate.xcdxxformat.exsync & 65535;

        // Binning is inferred from the row count, with thresholds at 1030/8 = 128, 1030/4 = 257
        // and 1030/2 = 515. For example, 300 rows is above 257 but within 515, so it decodes as
        // 0x0202.
        if (vstate.vidformat.yviddim[1] <= 128)
            adjstate.binning = 0x0808;
        else if (vstate.vidformat.yviddim[1] <= 257)
            adjstate.binning = 0x0404;
        else if (vstate.vidformat.yviddim[1] <= 515)
            adjstate.binning = 0x0202;
        else
            adjstate.binning = 0x0101;

        if ((vstate.xcdxxformat.PRINC & 0x0400) != 0)
            adjstate.expmode = 'i';
        else
            adjstate.expmode = 'r';

        // Yields 0x0040 or 0, the two values the timing list offers.
        adjstate.bit6 = vstate.xcdxxformat.PRINC & 0x0040;

        // With enable bit 0x0001 clear, the edge bit 0x0010 is ignored and the input reads as 'n'.
        switch (vstate.xcdxxformat.PRINC & 0x0011) {
            case 0x0000 :
                adjstate.triginput = 'n';
                break;
            case 0x0001 :
                adjstate.triginput = '+';
                break;
            case 0x0011 :
                adjstate.triginput = '-';
                break;
            case 0x0010 :
                adjstate.triginput = 'n';
                break;
        }

        framemode(vstate);

        super.formatToCameraAndWidgets(cstate, vstate);
    }

    /**
     * Worked cases: 0x8D46 has 0x0002 and 0x8000 set, so it gives 1. Trigger enabled in single
     * shot during integration (0x0001 and 0x8000 set, 0x0002 clear) gives 2, and integration
     * without trigger in single shot gives 4. Whenever 0x8000 is clear the final check forces 1,
     * so real time always gives 1.
     */
    private void framemode(Kpxvidstate vstate) {
        if ((vstate.xcdxxformat.PRINC & 0x0001) != 0
            && (vstate.xcdxxformat.PRINC & 0x0002) == 0
            && (vstate.xcdxxformat.PRINC & 0x8000) != 0)
            vstate.vidformat.is.fieldperiodicity = 2;
        else if ((vstate.xcdxxformat.PRINC & 0x0002) != 0
            && (vstate.xcdxxformat.PRINC & 0x8000) != 0)
            vstate.vidformat.is.fieldperiodicity = 1;
        else
            vstate.vidformat.is.fieldperiodicity = 4;

        if ((vstate.xcdxxformat.PRINC & 0x8000) == 0)
            vstate.vidformat.is.fieldperiodicity = 1;
    }

    /**
     * <p>
     * Read back the inputs on a widget change, then pass the event on.
     * </p>
     */
    public void muiAction(Object ob1, Object ob2, Object ob3) {

        // Only MuiInput sources cause a read-back; only the first two arguments are forwarded to
        // muiAction1.
        if (ob1 instanceof MuiInput)
            getMuiInput(ob1);

        super.muiAction1(ob1, ob2);
    }
}
