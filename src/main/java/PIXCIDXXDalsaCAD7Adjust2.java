/*
 * Builds a capture-adjust panel that edits one unit's camera timing. It converts those settings to
 * and from two packed words in camcard.initialargs and fields of fmt.pxform. The widgets start
 * from a state record; getMuiInput copies widget values into it, setMuiInput pushes it back, and
 * setMuiDisable and setMuiConstraints enable and clamp it. widgetsToCameraAndFormat encodes the
 * record into the words, and formatToCameraAndWidgets decodes the words back into it. Both rate
 * inputs share the one framerate value, and a flip shows one of them at a time. On dispose a copy
 * of the record goes back to the per-unit saved store.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXDalsaCAD7Adjust2
        extends XCAPCaptureAdjust2
        implements MuiInputee {

    MuiDoxInput dox_mode;
    MuiDoxInput dox_control;
    /**
     * Both rate inputs start from adjstate.framerate, and both write back to it.
     */
    MuiNumInput ni_framerate;
    MuiNumInput ni_exposure;
    MuiNumInput ni_trigerate;
    MuiListInput lst_triggerinput;
    /**
     * Holds ni_framerate under key 'f' and ni_trigerate under key 't'; setMuiDisable picks the key
     * from triginput.
     */
    MuiFlip flp_framerate;

    /**
     * After the constructor this is the same object as captadjparms.
     */
    PIXCIDXXDalsaCAD7State adjstate = null;

    MuiCard card;
    MuiCard card0;

    public PIXCIDXXDalsaCAD7Adjust2(MuiFrame mui_frame, Kpxlib kxlib,
                                    VideoImageObj vip, ImageVorkerVideo imagevorker,
                                    int options, int panelonly, String panelname) {
        super(mui_frame, kxlib, vip, imagevorker, true, options);

        // If bit 0 of options is set, the saved state is ignored. Otherwise a clone of it is
        // edited, so the kept copy changes only in dispose. captadjparms and adjstate end up as
        // the same object.
        if (((options & 1) == 0)
                && (PIXCIDXXDalsaCAD7Parms.keeper.adjstate[getUnitID()]) != null)
            captadjparms
                    = adjstate
                    = (PIXCIDXXDalsaCAD7State)PIXCIDXXDalsaCAD7Parms.keeper.adjstate[getUnitID()].clone();
        else
            captadjparms
                    = adjstate
                    = new PIXCIDXXDalsaCAD7State();

        MoiFrases frases = new MoiFrases(getClass());

        // RefIntVar receives the int's value, not the field, so the widget keeps its own copy;
        // only getMuiInput writes changes back into adjstate.
        dox_mode
                = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true,
                131072);
        dox_mode.add(frases, "Single Shot", 's', true);
        dox_mode.add(frases, "Continuous", 'c', true);
        dox_mode.fixVar();
        dox_mode.setTip(frases,
                "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");


        dox_control
                = new MuiDoxInput(this, new RefIntVar(adjstate.control), -1, true,
                0);
        dox_control.add(frases, "Free Run", 'f', true);
        dox_control.add(frases, "Controlled", 'c', true);
        dox_control.fixVar();

        lst_triggerinput = new MuiListInput(this,
                new RefIntVar(adjstate.triginput),
                frases,
                "Trigger Input",
                MuiStyle1.intWidth,
                true, 32);
        lst_triggerinput.addItem(frases, "None", 'n');
        lst_triggerinput.addItem(frases, "Rising Edge", '+');
        lst_triggerinput.addItem(frases, "Falling Edge", '-');
        lst_triggerinput.fixVar();
        lst_triggerinput.setTip(frases,
                "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

        // The limits 0.28 to 8.4 equal the ones setMuiConstraints reapplies and clamps framerate
        // to; ni_trigerate uses the same pair.
        ni_framerate = new MuiNumInput(this,
                frases,
                "Controlled Frame Rate",
                null,
                new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(
                        0.28,
                        8.4),
                new MoiStrDblFreq('f',
                        3,
                        MuiStyle1.intWidth,
                        786438,
                        262144,
                        262144),
                new MoiIncDecDbl(1.),
                MuiStyle1.intWidth,
                -1069481952);
        ni_framerate.setTip(frases,
                "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

        // Starts from the same framerate as ni_framerate but steps by 0.1 instead of 1.
        ni_trigerate = new MuiNumInput(this,
                frases,
                "Min. Retrigger Period",
                null,
                new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(
                        0.28,
                        8.4),
                new MoiStrDblFreq('f',
                        3,
                        MuiStyle1.intWidth,
                        786528,
                        64,
                        262144),
                new MoiIncDecDbl(.1),
                MuiStyle1.intWidth,
                -1069481952);
        ni_trigerate.setTip(frases,
                "The minimum period after application of one trigger during which any additional triggers are ignored.");


        // exposure limits in milliseconds: 16 bit count of 4 camera clocks, prescaled by up to 2^7
        ni_exposure = new MuiNumInput(this, frases,
                "Controlled Exposure",
                null,
                new RefDblVar(adjstate.exposure),
                new MoiConstraintDblTime(
                        4000. / adjstate.camclock,
                        Math.pow(2., 16.) * 4. * Math.pow(2., 7.) * 1000. / adjstate.camclock),
                new MoiStrDblTime('f',
                        3,
                        MuiStyle1.intWidth,
                        7,
                        2,
                        2
                ),
                new MoiIncDecDbl(.1),
                MuiStyle1.intWidth,
                -1069481952);
        ni_exposure.setTip(frases,
                "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");


        // Only the chosen child of the flip is shown, so the two rate inputs share one layout
        // slot.
        flp_framerate = new MuiFlip();

        flp_framerate.addFlip('f', ni_framerate);
        flp_framerate.addFlip('t', ni_trigerate);

        // Widget values must reach adjstate before the enable rules run, because those rules test
        // adjstate.control and adjstate.triginput.
        getMuiInput(null);
        setMuiDisable(camstate);

        MuiBoxN expBox = new MuiBoxN(frases, "Exposure & Rate",
                new GridBagLayout(),
                3407872);

        AwtX.gridBagAdd(expBox,
                0, -1,
                1, 1,
                GridBagConstraints.EAST,
                flp_framerate);

        AwtX.gridBagAdd(expBox,
                0, -1,
                1, 1,
                GridBagConstraints.EAST,
                ni_exposure);

        AwtX.gridBagAdd(expBox,
                0, -1,
                1, 1,
                GridBagConstraints.EAST,
                lst_triggerinput);

        AwtX.gridBagAdd(expBox,
                0, -1,
                1, 1,
                GridBagConstraints.EAST,
                dox_mode,
                MuiStyle.getScaledVerticalInsets(50));

        AwtX.gridBagAdd(expBox,
                0, -1,
                1, 1,
                GridBagConstraints.EAST,
                dox_control,
                MuiStyle.getScaledVerticalInsets(50));

        // card0 pairs the superclass buffer box with the exposure box; card wraps it with the live
        // box and adds the preset panel.
        card0 = new MuiCard(393216);
        card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
        card0.addCard(frases, "Exp", "Capt Exp", expBox);

        card = new MuiCard(1310720);
        card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
                new MuiBorderPanel(null, null, card0, null, box_live)));
        card.addCard(frases, "Preset", pan_saved);

        swingSetLayout(new BorderLayout());

        // The outer title is the board name when no video object is given, otherwise the model
        // name configured for vip's unit.
        swingAdd("West", new MuiBox1(vip == null ?
                kxlib.getBoardName() :
                kxlib.modelName(
                        kxlib.getConfModel(vip.getUnitID()), true), card));

        pack();
        setVisible(true);
        super.setHooks();
    }

    public void dispose() {
        // A clone is stored, so the saved slot and this panel's record stay separate objects; the
        // next panel for this unit starts from it unless bit 0 of its options is set.
        PIXCIDXXDalsaCAD7Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXDalsaCAD7State)adjstate.clone();
        super.dispose();
    }

    public static int getAdjustPanelType() {
        return TYPECAMERACUSTOM;
    }

    void getMuiInput(Object src) {
        // The choice widgets and exposure are copied on every call, whatever the source.
        adjstate.trigmode = dox_mode.getTheVar().get();
        adjstate.control = dox_control.getTheVar().get();
        adjstate.triginput = lst_triggerinput.getTheVar().get();

        adjstate.exposure = ((RefDbl)(ni_exposure.getTheVar())).get();

        // With src null both branches run, so ni_trigerate's value wins because it is read last;
        // with another widget as src neither rate is read, so the hidden rate input cannot
        // overwrite the shown one.
        if (src == null || src == ni_framerate)
            adjstate.framerate = ((RefDbl)(ni_framerate.getTheVar())).get();
        if (src == null || src == ni_trigerate)
            adjstate.framerate = ((RefDbl)(ni_trigerate.getTheVar())).get();


        super.getMuiInput(src);

    } // getMuiInput(Object)


    /**
     * Fills variables from state variable.
     */

    void setMuiInput() {
        // Both rate inputs get the same value, so whichever the flip shows is current.
        dox_mode.updateVar(adjstate.trigmode);
        dox_control.updateVar(adjstate.control);
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
        ni_exposure.updateVar(adjstate.exposure);
        lst_triggerinput.updateVar(adjstate.triginput);

        super.setMuiInput();
    } // setMuiInput()


    /**
     * Enables and disables input widgets.
     */
    void setMuiDisable(CameraState cst,
                       Jxcformat fmt, Jpxcamcard camcard, Jpxvidmode vidmode) {

        // Free Run ('f') disables mode, rate, exposure and trigger input; any other control value
        // enables them.
        dox_mode.setActive(adjstate.control != 'f', 0);
        ni_framerate.setActive(adjstate.control != 'f', 0);
        ni_exposure.setActive(adjstate.control != 'f', 0);
        lst_triggerinput.setActive(adjstate.control != 'f', 0);

        // The retrigger period is enabled, and shown in place of frame rate, only for a rising or
        // falling edge trigger; this test ignores control.
        ni_trigerate.setActive((adjstate.triginput == '+') || (adjstate.triginput == '-'), 0);
        flp_framerate.setFlip((adjstate.triginput == '+') || (adjstate.triginput == '-') ? 't' : 'f');

        super.setMuiDisable(cst, fmt, camcard, vidmode);

    } // setMuiDisable(CameraState,Jxcformat,Jpxcamcard)


    void setMuiConstraints(CameraState cst,
                        Jxcformat fmt, Jpxcamcard camcard, Jpxvidmode vidmode) {
        // With the default camclock of 10000000 the exposure range is 0.0004 ms to
        // 65536*4*128*1000/1e7 ≈ 3355.44 ms, the same bounds the constructor sets.
        double dbl_expminmils = 4000. / adjstate.camclock;
        double dbl_expmaxmils = Math.pow(2., 16.) * 4. * Math.pow(2., 7.) * 1000. / adjstate.camclock;
        double dbl_framerateminbf = 0.28;
        double dbl_framerate1fv = 8.4;

        ni_exposure.setConstraintsAndFix(
                new MoiConstraintDblTime(
                        dbl_expminmils,
                        dbl_expmaxmils));

        ni_framerate.setConstraintsAndFix(
                new MoiConstraintDblFreq(
                        dbl_framerateminbf,
                        dbl_framerate1fv));

        ni_trigerate.setConstraintsAndFix(
                new MoiConstraintDblFreq(
                        dbl_framerateminbf,
                        dbl_framerate1fv));

        // New constraints alone leave adjstate unchanged, so the stored values are clamped too;
        // exposure 5000 becomes about 3355.44 and a rate of 0.1 becomes 0.28.
        adjstate.exposure
                = Math.min
                        (dbl_expmaxmils,
                                Math.max
                                        (dbl_expminmils,
                                                adjstate.exposure));

        adjstate.framerate
                = Math.min
                        (dbl_framerate1fv,
                                Math.max
                                        (dbl_framerateminbf,
                                                adjstate.framerate));

    } // setMuiConstraints(CameraState cst, Jxcformat fmt, Jpxcamcard camcard)


    void formatToCameraAndWidgets(CameraState cst,
                                  Jxcformat fmt,
                                  Jpxcamcard camcard, Jpxvidmode vidmode, Jpxvidparm vidparm) {
        // With bit 2 set, periodic is 2 when bit 0 is also set, 1 when bit 1 is set, and 4
        // otherwise; the next step forces 1 whenever bit 2 is clear.
        if ((camcard.initialargs[0] & 1) != 0
                && (camcard.initialargs[0] & 4) != 0)
            fmt.pxform.periodic = 2;
        else if ((camcard.initialargs[0] & 2) != 0
                && (camcard.initialargs[0] & 4) != 0)
            fmt.pxform.periodic = 1;
        else fmt.pxform.periodic = 4;

        if ((camcard.initialargs[0] & 4) == 0) fmt.pxform.periodic = 1;

        // The encoder also sets bit 1 for edge triggers, so a triggered setting decodes as
        // continuous.
        if ((camcard.initialargs[0] & 2) == 0) adjstate.trigmode = 's';
        else adjstate.trigmode = 'c';

        // one count lasts 4 camera clocks
        double expt = 4. / adjstate.camclock;
        // counts in the upper 16 bits, prescale exponent in bits 7 to 9
        int iexpt = (camcard.initialargs[1] >> 16) & 0xFFFF;
        // Masking with 0xFFFF drops the sign extension that >> brings when bit 31 is set, which
        // any count above 32767 sets.
        int ifv = (camcard.initialargs[0] >> 16) & 0xFFFF;
        int iprescale = (camcard.initialargs[0] & 0x0380) >> 7;

        double framemils, readmils;

        // Both times are in seconds (count × 4/camclock × 2^prescale); exposure count 25709 and
        // read count 36000 at prescale 3 and clock 1e7 give 0.08227 and 0.1152.
        framemils = iexpt * expt * Math.pow(2., iprescale);
        readmils = ifv * expt * Math.pow(2., iprescale);
        double frameoverhead = .002531;

        // The part of fv the read count leaves uncovered counts as exposure; with readmils 0.1152
        // equal to the default fv, idle is 0, exposure ≈ 82.27 ms and framerate =
        // 1/(0.08227+0.1152+0.002531) ≈ 5.
        double idlemils = adjstate.fv - readmils;
        if (idlemils < 0) idlemils = 0;

        adjstate.exposure = (idlemils + framemils) * 1000.;
        adjstate.framerate = 1. / (framemils + adjstate.fv + frameoverhead);

        // Since periodic is already 1 whenever bit 2 is clear, this test reduces to bit 2 clear,
        // which gives Free Run and Single Shot.
        if ((camcard.initialargs[0] & 4) == 0
                && fmt.pxform.periodic == 1) {
            adjstate.control = 'f';
            adjstate.trigmode = 's';
        } else {
            adjstate.control = 'c';
        }

        // Bit 0 clear means no trigger, bit 0 alone a rising edge, and bits 0 and 4 together a
        // falling edge.
        switch (camcard.initialargs[0] & 0x11) {
            case 0:
            case 0x10:
                adjstate.triginput = 'n';
                break;
            case 0x01:
                adjstate.triginput = '+';
                break;
            case 0x11:
                adjstate.triginput = '-';
                break;
            default:
                break;
        }

    } // formatToCameraAndWidgets(CameraState cst, Jpxcamcard camcard)


    void cameraToFormatAndWidgets(CameraState cst,
                                  Jxcformat fmt,
                                  Jpxcamcard camcard, Jpxvidmode vidmode, Jpxvidparm vidparm) {

    } // cameraToFormatAndWidgets(CameraState cst, Jpxcamcard camcard)


    /**
     * Rebuilds both words from adjstate alone. src is the widget that changed.
     */
    void widgetsToCameraAndFormat(CameraState cst,
                                  Jxcformat fmt,
                                  Jpxcamcard camcard, Jpxvidmode vidmode, Jpxvidparm vidparm, Object src) {

        // Both words start at zero and are rebuilt from adjstate alone, so any bit not written
        // below stays cleared.
        camcard.initialargs[0] = 0;
        camcard.initialargs[1] = 0;

        // Stays 1 only for free run or for controlled continuous mode without a trigger; later
        // steps override it.
        fmt.pxform.periodic = 1;

        // Free run always encodes Single Shot, and this is written back into adjstate.
        if (adjstate.control == 'f') //free run
            adjstate.trigmode = 's';

        if (adjstate.trigmode == 'c')
            camcard.initialargs[0] |= 2;

        // With the control widget's two choices, bits 2 and 3 are set together for Controlled and
        // neither for Free Run.
        if (adjstate.control != 'f') camcard.initialargs[0] |= 4;

        if (adjstate.control == 'c') camcard.initialargs[0] |= 8;

        // ff is the frame period in seconds from the rate as it was on entry; expti1 is the same
        // per-frame overhead the decoder adds.
        double ff = 1.0 / adjstate.framerate;

        double mintbf = adjstate.mintbf;
        double intsectmils = adjstate.exposure / 1000.;
        double expti1 = .002531;

        if (src == ni_exposure) adjstate.framerate = 8.4;

        // A rate edit derives the minimum exposure from the leftover period and caps exposure to
        // fit: 5 Hz gives ff 0.2 and mintbf 0.2-0.1152-0.002531 = 0.082269, and exposure is capped
        // at 197.469 ms.
        if (src == ni_framerate || src == ni_trigerate) {
            mintbf = ff - adjstate.fv - expti1;
            if (mintbf < adjstate.mintbf) mintbf = adjstate.mintbf;
            double ti = ff - expti1;

            if (adjstate.exposure / 1000 > ti) {
                adjstate.exposure = ti * 1000.;
            }
        }

        // one count lasts 4 camera clocks
        double expti = 4. / adjstate.camclock;

        double texpt = adjstate.exposure / 1000.;

        // ifvrat is the read time left after overhead and exposure, clamped into 0 to fv; at 5 Hz
        // with 1 ms exposure, 0.196469 clamps to 0.1152.
        double ifvrat = ff - expti1 - texpt;
        if (ifvrat > adjstate.fv) ifvrat = adjstate.fv;
        if (ifvrat < 0) ifvrat = 0;

        // Mirrors the decoder's exposure = idle + frame by removing the unread part of fv; in the
        // 5 Hz example 0.001 is raised to mintbf 0.082269.
        double framemils = texpt - (adjstate.fv - ifvrat);
        if (framemils < mintbf) framemils = mintbf;

        double iexpt = framemils / expti;
        // Uses the count before halving: 1/(0.1152+0.002531+0.082269) = 5 in the example.
        adjstate.framerate = 1. / (adjstate.fv + expti1 + iexpt * expti);

        double iclocksrat = ifvrat / expti;
        int iprescale = 0;
        // halve the counts until both fit into 16 bits
        while (iprescale < 7
                && ((int)iexpt > 65535
                || (int)iclocksrat > 65535)) {
            iexpt /= 2.;
            iclocksrat /= 2.;
            iprescale++;
        }

        // Counts still too large after seven halvings are clamped to 65535, the longest time the
        // fields can hold.
        if (iprescale >= 7) {
            iprescale = 7;
            iexpt = Math.min(iexpt, 65535.);
            iclocksrat = Math.min(iclocksrat, 65535.);
        }

        // Counts below 1 are raised to 1, so neither field is ever zero.
        if (iexpt < 1) iexpt = 1;
        if (iclocksrat < 1) iclocksrat = 1;

        // The counts are truncated into bits 16 to 31 and the prescale goes into bits 7 to 9,
        // where the decoder reads them.
        camcard.initialargs[1] |= ((int)iexpt) << (16);

        camcard.initialargs[0]
                |= (iprescale) << (7);

        camcard.initialargs[0] |=
                ((int)iclocksrat) << (16);

        // Controlled Single Shot gives 4; an edge trigger overrides it with 2 and sets bit 1,
        // which the decoder maps back to 2.
        if (adjstate.control != 'f' && adjstate.trigmode == 's')
            fmt.pxform.periodic = 4;
        if (adjstate.control != 'f' && adjstate.triginput != 'n') {//trigger trumps free
            fmt.pxform.periodic = 2;
            camcard.initialargs[0] |= 2;
        }

        // The rate is stored as frames per 100 seconds, truncated: 5 Hz gives 500, and the timeout
        // is 2*ceil(1000/500) = 4.
        fmt.pxform.vbfields = (int)(100.*adjstate.framerate);
        fmt.pxform.vbsecs = 100;
        fmt.timeout = 2*
                (int)Math.ceil(1000./fmt.pxform.vbfields);

        // Trigger bits are written in any control mode; 'n' only clears bit 0 because bit 4 is
        // already zero from the reset.
        switch (adjstate.triginput) {
            case '+':
                camcard.initialargs[0] |= 0x01;
                camcard.initialargs[0] &= ~0x10;
                break;
            case '-':
                camcard.initialargs[0] |= 0x01;
                camcard.initialargs[0] |= 0x10;
                break;
            case 'n':
                camcard.initialargs[0] &= ~0x01;
                break;
            default:
                break;
        }
    } // widgetsToCameraAndFormat(CameraState cst, Jpxcamcard camcard)


    public void muiAction(Object source,
                          Object param,
                          Object extra) {
        // Passing the source lets getMuiInput read only the rate input that was edited; extra is
        // not used.
        if (source instanceof MuiInput) getMuiInput(source);


        super.muiAction1(source, param);
    } // muiAction(Object, Object)

} // PIXCIDXXDalsaCAD7Adjust2
