/*
 * Builds and runs the adjustment window for three variants of one line-scan camera, each with two
 * accepted submodel codes, keeping the chosen settings in a per-unit state object, adjstate.
 * Widget edits arrive through muiAction, are copied into adjstate by getMuiInput, and are then
 * encoded by widgetsToCameraAndFormat into the capture format's PRINC, MWETS, exsync and prin
 * fields and the image line count. formatToCameraAndWidgets decodes those fields back into
 * adjstate, and setMuiInput pushes adjstate back into the widgets. setMuiDisable greys out
 * controls that the current trigger, drive and exposure choices make irrelevant. On dispose the
 * state is copied into a shared per-unit store, so the next panel for that unit can start from it.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

//  Adjustment panel for a TL7450

class PIXCIDXXTakenakaTL7450Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
    /**
     * Shared store whose adjstate array, indexed by unit ID, carries each unit's settings between
     * panel instances; the constructor reads it and dispose writes it.
     */
    final PIXCIDXXTakenakaTL7450Parms keeper = PIXCIDXXTakenakaTL7450Parms.keeper;
    MuiDoxInput
        dox_linemode;
    MuiNumInput
        ni_camclock,
        ni_linerate,
        ni_exposure,
        ni_ydim;
    MuiListInput
        lst_triginput,
        lst_vertinput,
        lst_expcontrol;
    /**
     * Selects the camera variant; only the six codes listed in the constructor's switch are
     * accepted, and initModelAndWidgets derives the sensor figures and line-rate limits from it.
     */
    int
        submodel;
    /**
     * The settings this panel edits; the constructor stores the same object in the superclass
     * field captadjparms, so both names refer to one state.
     */
    PIXCIDXXTakenakaTL7450State
        adjstate = null;
    /**
     * Both stay null until the constructor builds the layout, which is why setMuiDisable tests
     * them before switching cards.
     */
    MuiCard
        card,
        card0;
    /**
     * Tip dialog, made on the first button request and set back to null when the dialog reports to
     * muiAction; reads and writes are synchronized on this panel.
     */
    MuiDialog
        dlg_tip;
    /**
     * Created only for submodels 11013 to 11015, so code that uses it tests for null first.
     */
    MuiStdBtn
        btn_std;
    Frase
        mesgTip;
    MuiBoxN
        box_trig;

    public
        PIXCIDXXTakenakaTL7450Adjust (
            MuiFrame mfparent,
            Kpxlib kpxlib,
            VideoImageObj vio,
            ImageVorkerVideo imageVorkerVideo,
            int options,
            int submodel,
            String label
        ) {
        super (mfparent, kpxlib, vio, imageVorkerVideo, true, options);
        this.submodel = submodel;
        // With option bit 0 clear, the panel starts from a clone of the unit's saved state when
        // one exists; otherwise, or with that bit set, it starts from a fresh state. The clone
        // keeps later edits from changing the saved copy.
        if ((options & 1) == 0)
        if (keeper.adjstate [getUnitID ()] != null)
            adjstate
                = (PIXCIDXXTakenakaTL7450State)
                  (captadjparms
                   = (PIXCIDXXTakenakaTL7450State) keeper.adjstate [getUnitID ()].clone ());
        else
            adjstate
                = (PIXCIDXXTakenakaTL7450State)
                  (captadjparms = new PIXCIDXXTakenakaTL7450State ());
        else
            adjstate
                = (PIXCIDXXTakenakaTL7450State)
                  (captadjparms = new PIXCIDXXTakenakaTL7450State ());
        // Any other submodel reaches the default branch and throws, so no panel is built for it.
        switch (submodel) {
        case 2565:
        case 2566:
        case 2567:
        case 11013:
        case 11014:
        case 11015:
            MoiFrases
                frases = new MoiFrases (getClass ());
            mesgTip = frases.ftext("The camera manufacturer has not yet specified allowable or suggested limits for the Controlled Line Rate.  Image quality will be affected if the Controlled Line Rate is too large.  Reduce the Controlled Line Rate as needed for acceptable image quality.");
            dox_linemode = new MuiDoxInput
                (this, new RefIntVar (adjstate.linemode),
                 -1, true, 131072);
            dox_linemode.addItem(frases,"Snap Sync @ Counter",99,true);
            dox_linemode.addItem(frases,"Snap Async @ Counter",115,true);
            dox_linemode.fixVar();
            dox_linemode.setTip(frases,"In Mastered mode, upon clicking Snap: wait for the current counter of 'Lines per Image' to expire before starting to capture, or start capturing immediately. The 'Async' feature may not be available on older frame grabbers, with no indication via software as to whether the feature is actually available.");
            lst_triginput = new MuiListInput
                (this, new RefIntVar (adjstate.triginput),frases,
                 "Trigger Input",
                 MuiStyle.intWidth, true, 32);
            lst_triginput.addItem(frases,"None",110);
            lst_triginput.addItem(frases,"Rising Edge",43);
            lst_triginput.addItem(frases,"Falling Edge",45);
            lst_triginput.fixVar();
            lst_triginput.setTip(frases,"In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the frame grabber, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal.");
            // The limits are computed from the camclock held in adjstate at this point, before
            // initModelAndWidgets sets it; with camclock 40 they run from 1/40 = 0.025 up to 2^16
            // * 2^7 / 40 = 209715.2.
            ni_exposure = new MuiNumInput
                (this,frases,
                 "Controlled Exposure", null,
                 new RefDblVar (adjstate.exposure),
                 new MoiConstraintDblTime
                 (1./adjstate.camclock,
                  Math.pow(2.,16.) * Math.pow (2., 7.)/adjstate.camclock),
                 new MoiStrDblTime(102,
                                   3, 
                                   MuiStyle.intWidth,
                                   15, 1, 1),
                 new MoiIncDecDbl (1.),
                 MuiStyle.intWidth,
                 -1069481952);
            ni_exposure.setTip(frases,"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");
            lst_expcontrol = new MuiListInput
                (this, new RefIntVar (adjstate.expcontrol),frases,
                 "Exposure Control",
                 MuiStyle.intWidth, true, 32);
            lst_expcontrol.addItem(frases,"Enabled",101);
            lst_expcontrol.addItem(frases,"Disabled",100);
            lst_expcontrol.fixVar();
            lst_expcontrol.setTip(frases,"When Enabled, exposure control is implemented by sending the camera a pair of control pulses; the interval between pulses is set by Controlled Exposure. The maximum line rate is decreased when this option is Enabled.");
            lst_vertinput = new MuiListInput
                (this, new RefIntVar (adjstate.vertinput),frases,
                 "V Drive",
                 MuiStyle.intWidth, true, 32);
            lst_vertinput.addItem(frases,"Mastered",109);
            lst_vertinput.addItem(frases,"Slaved",115);
            lst_vertinput.fixVar();
            lst_vertinput.setTip(frases,"Whether each group of lines is captured as an image: periodically, or only when the Frame Valid signal is asserted.");
            // Camclock is taken as MHz by the timing code below, where a value of 40 gives a 0.1
            // µs count period.
            ni_camclock = new MuiNumInput
                (this,frases,
                 "Camera Clock Is:", null,
                 new RefDblVar (adjstate.camclock),
                 new MoiConstraintDblFreq (1.,100.),
                 new MoiStrDblFreq(102,
                                   3, MuiStyle.intWidth,
                                   1048576, 1048576,
                                   1048576),
                 new MoiIncDecDbl (20.),
                 MuiStyle.intWidth,
                 -1069481952);
            ni_camclock.setTip(frases,"The camera's current pixel clock frequency. This does not change the frequency, but must be set to advise software of the camera's current frequency.");
            // This 0.003 to 18000 range only lasts until initModelAndWidgets replaces it with the
            // submodel's own range.
            ni_linerate = new MuiNumInput
                (this,frases,
                 "Controlled Line Rate", null,
                 new RefDblVar (adjstate.linerate),
                 new MoiConstraintDblFreq (.003,18000.),
                 new MoiStrDblFreq
                  (102,
                      3, MuiStyle.intWidth,
                      786438, 262144, 262144),
                 new MoiIncDecDbl (10.),
                 MuiStyle.intWidth,
                 -1069481952);
            ni_linerate.setTip(frases,"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
            // Accepts any positive int line count, from 1 up to 2^31 - 1.
            ni_ydim = new MuiNumInput
                   (this,frases,"Lines per Image",
                       null, 
                       new RefIntVar (adjstate.ydim),
                       new MoiConstraintLong (1L,(1L << 31) - 1),
                       new MoiStrLong (10),
                       new MoiIncDecLong (1L), 
                       MuiStyle.intWidth,
                       4259872);
            ni_ydim.setTip(frases,"The number of consecutive camera lines that are collected and thus the height of the image.");
            if (submodel == 11013 ||
                submodel == 11014 ||
                submodel == 11015     )
                btn_std = new MuiStdBtn (this, 512, 64);
            // Model values must be in adjstate before getMuiInput and setMuiDisable read it, and
            // setMuiDisable runs here while card and card0 are still null.
            initModelAndWidgets ();
            getMuiInput (null);
            setMuiDisable (camstate);
            box_trig
                = new MuiBoxN
                      (frases,"Exposure & Rate", new GridBagLayout (),
                       3407872);
            AwtX.gridBagAdd
                (box_trig, 1, -1, 1, 1,
                 GridBagConstraints.EAST, ni_exposure);
            AwtX.gridBagAdd
                (box_trig, 1, -1, 1, 1,
                 GridBagConstraints.EAST, ni_linerate);
            AwtX.gridBagAdd
                (box_trig, 1, -1, 1, 1,
                 GridBagConstraints.EAST, lst_triginput);
            AwtX.gridBagAdd
                (box_trig, 1, -1, 1, 1,
                 GridBagConstraints.EAST, lst_vertinput);
            AwtX.gridBagAdd
                (box_trig, 1, -1, 1, 1,
                 GridBagConstraints.EAST, lst_expcontrol);
            AwtX.gridBagAdd
                (box_trig, 1, -1, 1, 1,
                 GridBagConstraints.EAST, ni_camclock);
            // The sync mode selector starts in column 0 and spans two columns, below the other
            // rows, with extra vertical inset.
            AwtX.gridBagAdd
                (box_trig, 0, -1, 2, 1,
                 GridBagConstraints.EAST, dox_linemode,
                 MuiStyle.getScaledVerticalInsets (50));
            // The tip button goes in the first column, second row, anchored to the lower left.
            if (btn_std != null)
                AwtX.gridBagAdd
                    (box_trig, 0, 1, 1, 1,
                     GridBagConstraints.SOUTHWEST, btn_std);
            MuiBoxN
                box_res = new MuiBoxN
                            (frases,"Resolution",new GridBagLayout (),
                             3407872);
            AwtX.gridBagAdd
                (box_res, 0, -1, 1, 1,
                 GridBagConstraints.EAST, ni_ydim);
            // The buffer and live boxes come from the superclass; the exposure and resolution
            // boxes are this panel's own.
            card0 = new MuiCard (393216);
            card0.addCard(frases,"Buf","Capt Buf", box_bufs);
            card0.addCard(frases,"Exp","Capt Exp", box_trig);
            card0.addCard(frases,"Res","Capt Res", box_res);
            card  = new MuiCard (1310720);
            card.addCard(frases,"Capt",
                new MuiBox1
                    (frases,"Capture",
                     new MuiBorderPanel
                         (null, null, card0, null, box_live)));
            card.addCard(frases,"Preset", pan_saved);
            swingSetLayout (new BorderLayout ());
            // The outer title is the board name when no video object is given, otherwise the
            // configured model name for that unit.
            swingAdd
                ("West",
                 new MuiBox1
                     (vio == null
                         ? kpxlib.getBoardName ()
                         : kpxlib.modelName
                               (kpxlib.getConfModel
                                    (vio.getUnitID ()),
                                true),
                      card));
            pack ();
            setDefaultLocation();
            setVisible(true);
            // Option bit 0x40 skips installing the superclass hooks while constructing.
            if ((options & 0x40) != 0)
                ;
            else
                super.setHooks ();
            break;
        default:
            throw new IllegalArgumentException ();
        }
    }
    /**
     * Installs hooks through the superclass whatever the 0x40 option bit holds; only the
     * constructor consults that bit to skip the call.
     */
    protected void setHooks () {
        if ((_options & 0x40) != 0)
            ;
        super.setHooks ();
    }
    public void dispose () {
        // Stores a clone, not adjstate itself, so the saved settings are not tied to this disposed
        // panel.
        keeper.adjstate [getUnitID ()]
            = (PIXCIDXXTakenakaTL7450State) adjstate.clone ();
        super.dispose ();
    }
    public static int getAdjustPanelType () {
        return TYPECAMERACUSTOM;
    }
    /**
     * Only the exposure and rate box is passed, so those are the parameters reported.
     */
    protected void snapExsyncParameters (RefString ret, Object[] args) {
        snapParameters (ret, args, box_trig);
    }
    void getMuiInput (Object src) {
        // Copies every widget variable into adjstate before the superclass reads the shared state;
        // the number widgets need casts to reach their int or double values.
        adjstate.linemode = dox_linemode.getTheVar().get();
        adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();
        adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get(); 
        adjstate.linerate  = ((RefDbl) ni_linerate.getTheVar()).get(); 
        adjstate.camclock = ((RefDbl) ni_camclock.getTheVar()).get(); 
        adjstate.triginput = lst_triginput.getTheVar().get();
        adjstate.vertinput = lst_vertinput.getTheVar().get();
        adjstate.expcontrol = lst_expcontrol.getTheVar().get();
        super.getMuiInput (src);
    }
    void setMuiInput () {
        // The reverse of getMuiInput: each widget is updated from adjstate, then the superclass
        // refreshes its own widgets.
        ni_ydim.updateVar (adjstate.ydim);
        dox_linemode.updateVar (adjstate.linemode);
        ni_exposure.updateVar (adjstate.exposure);
        ni_linerate.updateVar (adjstate.linerate);
        lst_triginput.updateVar (adjstate.triginput);
        lst_vertinput.updateVar (adjstate.vertinput);
        lst_expcontrol.updateVar (adjstate.expcontrol);
        ni_camclock.updateVar (adjstate.camclock);
        super.setMuiInput ();
    }
    private void initModelAndWidgets () {
        // All three variants use a 250 to about 7519 Hz line-rate range and a 40 MHz clock; they
        // differ only in the per-channel pixel count and the sensor size.
        switch (submodel) {
        case 2565:
        case 11013:
            ni_linerate.setConstraintsAndFix
                (new MoiConstraintDblFreq (250., 7518.796992481202));
            adjstate.pixperchanel = 7448;
            adjstate.camclock = 40.;
            adjstate.sensorsize = 7664;
            break;
        case 2566:
        case 11014:
            ni_linerate.setConstraintsAndFix
                (new MoiConstraintDblFreq (250., 7518.796992481202));
            adjstate.pixperchanel = 5148;
            adjstate.camclock = 40.;
            adjstate.sensorsize = 5364;
            break;
        case 2567:
        case 11015:
            ni_linerate.setConstraintsAndFix
                (new MoiConstraintDblFreq (250., 7518.796992481202));
            adjstate.pixperchanel = 2048;
            adjstate.camclock = 40.;
            adjstate.sensorsize = 2262;
            break;
        default:
            throw new IllegalArgumentException ();
        }
    }
    void setMuiDisable
            (CameraState camstate, Kpxvidstate kpxvidstate) {
        boolean b0, b1, b2, b3;
        // The earlier active states are kept so that a control that just became usable can be
        // revealed below.
        b0 = ni_linerate.getActive();
        b1 = lst_triginput.getActive();
        b2 = ni_exposure.getActive();
        b3 = dox_linemode.getActive();
        // The sync mode only applies when Mastered (109), Controlled Exposure only when exposure
        // control is Enabled (101), and the line rate only when the trigger input is None (110).
        dox_linemode.setActive
             (adjstate.vertinput == 109, 0);
        ni_exposure.setActive
             (adjstate.expcontrol == 101, 0);
        ni_linerate.setActive
             (adjstate.triginput == 110, 0);       
        lst_triginput.setActive (true, 0);
        // When any of these controls changes from inactive to active, the capture card is brought
        // forward; an IllegalArgumentException from setCard is caught and ignored.
        if ((b0 == false && ni_linerate.getActive()) ||
             b1 == false && lst_triginput.getActive() ||
             b2 == false && ni_exposure.getActive ()  ||
             b3 == false && dox_linemode.getActive ())
             try {
                 if (card != null && card0 != null) {
                     card.setCard ("Capt");
                     card0.setCard ("Trig");
                 }
             }
             catch (IllegalArgumentException illarg) {}
        super.setMuiDisable (camstate, kpxvidstate);
    }
    void setMuiConstraints
            (CameraState camstate, Kpxvidstate kpxvidstate) {
        super.setMuiConstraints (camstate, kpxvidstate);
    }
    void formatToCameraAndWidgets
            (CameraState camstate, Kpxvidstate kpxvidstate) {
        int
            exsync, prin;
        int
            shift;
        double
            clockperiod,exposure,line;
        // Each count lasts four camera clock cycles; camclock 40 MHz gives 4 / 40e6 = 1e-7 s.
        clockperiod=4./(1000000.*adjstate.camclock);
        // The masks read the 16-bit counts as unsigned, so a count of 65535 written back as a
        // short is not read as negative.
        exsync = kpxvidstate.xcdxxformat.exsync & 0xFFFF;
        prin = kpxvidstate.xcdxxformat.prin & 0xFFFF;
        // Bits 7 to 9 of PRINC hold a shift of 0 to 7, and each step doubles the time of one
        // count.
        shift = (kpxvidstate.xcdxxformat.PRINC & 0x380) >> 7;
        exposure=exsync*clockperiod*Math.pow(2.,shift);
        line=(prin)*clockperiod*Math.pow(2.,shift);
        // Exposure is stored in µs and the line rate in Hz; exsync 1000, prin 1000, shift 0 at 40
        // MHz give 100 µs and 1 / (1e-4 + 1e-4) = 5000 Hz.
        adjstate.exposure=exposure*1000000.;
        adjstate.linerate = 1./(exposure + line);
        // PRINC bit 0x8000 set decodes as Mastered (109), clear as Slaved (115).
        switch (kpxvidstate.xcdxxformat.PRINC & 0x8000) {
        case 0x8000:
            adjstate.vertinput = 109;
            break;
        case 0x0:
            adjstate.vertinput = 115;
            break;
        }
        // Bit 0x01 alone decodes as Rising Edge, 0x01 with 0x10 as Falling Edge, and 0x10 alone or
        // neither as None.
        switch (kpxvidstate.xcdxxformat.PRINC & 0x0011) {
        case 0x0001:
            adjstate.triginput = 43;
            break;
        case 0x0011:
            adjstate.triginput = 45;
            break;
        case 0x0010:
        case 0x0000:
            adjstate.triginput = 110;
            break;
        }
        // Sync (99) is the default; Async (115) is only read back when Mastered and MWETS bit
        // 0x200 are both set.
        adjstate.linemode = 99;
        if (adjstate.vertinput == 109)
        if ((kpxvidstate.xcdxxformat.MWETS & 0x200) != 0)
            adjstate.linemode = 115;
        adjstate.ydim = kpxvidstate.vidres.y.datsamples;
        framemode (kpxvidstate);
        super.formatToCameraAndWidgets (camstate, kpxvidstate);
    }
    void cameraToFormatAndWidgets (CameraState camstate, Kpxvidstate kpxvidstate) {
        super.cameraToFormatAndWidgets (camstate, kpxvidstate);
    }
    void widgetsToCameraAndFormat
            (CameraState camstate, Kpxvidstate kpxvidstate, Object src) {
        // PRINC is rebuilt from zero on every call, so ratecalc can OR the shift into bits 7 to 9
        // without clearing them first.
        kpxvidstate.xcdxxformat.PRINC = 0;
        kpxvidstate.xcdxxformat.EXSYNC = 0;
        kpxvidstate.xcdxxformat.PRINC |= 0x2;
        kpxvidstate.xcdxxformat.PRINC |= 0x4;
        kpxvidstate.xcdxxformat.PRINC |= 0x8;
        kpxvidstate.xcdxxformat.PRINC |= 0x40; 
        kpxvidstate.xcdxxformat.PRINC |= 0x1000;
        // The 0x8000 bit set here is then kept or cleared by the V Drive switch below.
        kpxvidstate.xcdxxformat.PRINC |= 0x8000;
        kpxvidstate.xcdxxformat.PRINC &= ~0x4000;
        if (adjstate.expcontrol == 101)
            kpxvidstate.xcdxxformat.PRINC |= 0x2000; 
        // A line-rate edit with exposure control Disabled sets exposure to half the period in µs:
        // 5000 Hz gives 1e6 / 5000 / 2 = 100 µs.
        if (src == ni_linerate && adjstate.expcontrol == 100) {
            adjstate.exposure = 1000000./adjstate.linerate/2.;
            }
        // An exposure edit resets the line rate to one line per exposure: 100 µs gives 1e6 / 100 =
        // 10000 Hz.
        if (src == ni_exposure)
            adjstate.linerate = 1000000./adjstate.exposure;
        // Must run after the line rate and exposure are reconciled above, because ratecalc turns
        // both into counts.
        ratecalc(camstate,kpxvidstate);
        switch (adjstate.triginput) {
        case 43:
            kpxvidstate.xcdxxformat.PRINC |= 0x1;
            kpxvidstate.xcdxxformat.PRINC &= ~0x10;
            break;
        case 45:
            kpxvidstate.xcdxxformat.PRINC |= 0x1;
            kpxvidstate.xcdxxformat.PRINC |= 0x10;
            break;
        case 110:
            kpxvidstate.xcdxxformat.PRINC &= ~0x1;
            break;
        }
        switch (adjstate.vertinput) {
        case 109:
            kpxvidstate.xcdxxformat.PRINC |= 0x8000;
            break;
        case 115:
            kpxvidstate.xcdxxformat.PRINC &= ~0x8000;
            break;
        }
        // Async (MWETS 0x200, vertical offset 0) is only written when PRINC is Mastered and the
        // mode is Async; otherwise MWETS stays zero.
        kpxvidstate.xcdxxformat.MWETS = 0;
        if ((kpxvidstate.xcdxxformat.PRINC & 0x8000) != 0)
        if (adjstate.linemode == 115) {
            kpxvidstate.xcdxxformat.MWETS = 0x0200;
            kpxvidstate.vidformat.is.voffset = 0;
        }
        // The captured and displayed line counts are both set to Lines per Image.
        kpxvidstate.vidres.y.datsamples
            = adjstate.ydim;
        kpxvidstate.vidres.y.vidsamples
              = adjstate.ydim;
        // PRINC always has bits 0x2 and 0x4 set here, so framemode chooses periodicity 1, or 257
        // when MWETS 0x200 is set.
        framemode (kpxvidstate);
        super.widgetsToCameraAndFormat(camstate, kpxvidstate, src);
    }
    //
    //  Calculate both PRIN count and EXSYNC count,
    //  then select appropriate time interval.
    private void ratecalc
            (CameraState camstate, Kpxvidstate kpxvidstate) {
        double
            timeexp;
        double
            ltime, dtime, ectm, lct;
        int
            sensor_period;
        double
            clockcycle, exposure;
        int
            shift_output_register;
        kpxvidstate.xcdxxformat.prin = 0;
        kpxvidstate.xcdxxformat.exsync = 0;
        // The minimum time for either interval is half the sensor size in clock cycles: 7664 / 2 =
        // 3832 at 40 MHz gives 95.8 µs.
        sensor_period = adjstate.sensorsize/2;
        clockcycle = 4./(1000000.*adjstate.camclock);
        exposure = sensor_period/(1000000.*adjstate.camclock);
        timeexp=adjstate.exposure/1000000.;
        // Line time is the period left after the exposure, and exposure is at least the minimum;
        // 100 µs at 5000 Hz gives 1000 counts each at 40 MHz.
        ltime=Math.max(exposure,1./adjstate.linerate-timeexp);
        dtime=Math.max(exposure,timeexp);
        ectm=dtime/clockcycle;
        lct=ltime/clockcycle;
        shift_output_register = 0;
        // Both counts are halved together, raising the shift, until both fit 16 bits or the shift
        // reaches 7.
        while (shift_output_register < 7 &&
               ((int) ectm > 65535 ||
                (int) lct > 65535)) {
            ectm=ectm/2.;
            lct=lct/2.;
            shift_output_register++;
        }
        // The shift field only holds 0 to 7, so the loop stops there and the counts are clamped to
        // 65535.
        if (shift_output_register >= 7) {
            shift_output_register = 7;
            ectm=Math.min(ectm,65535.);
            lct =Math.min(lct, 65535.);
        }
        // With an external trigger the line interval comes from the edge, so the line count is
        // fixed at 1.
        if (adjstate.triginput != 110)
            lct=1.;
        ectm = Math.max(1.,ectm);
        lct = Math.max(1.,lct);
        // The shift goes into PRINC bits 7 to 9, which formatToCameraAndWidgets reads back with
        // the 0x380 mask.
        kpxvidstate.xcdxxformat.PRINC |= shift_output_register << 7;
        // Counts are rounded and kept to 16 bits; 65535 becomes a negative short and is read back
        // through the 0xFFFF mask.
        kpxvidstate.xcdxxformat.exsync = (short) IntX.round (ectm);
        kpxvidstate.xcdxxformat.prin = (short) IntX.round (lct);
    }
    private void framemode (Kpxvidstate kpxvidstate) {
        // PRINC bit 0x01 set, 0x02 clear and 0x04 set gives periodicity 2; 0x02 and 0x04 both set
        // gives 1, or 257 with MWETS 0x200; any other mix gives 4.
        if ((kpxvidstate.xcdxxformat.PRINC & 0x0001) != 0
         && (kpxvidstate.xcdxxformat.PRINC & 0x0002) == 0
         && (kpxvidstate.xcdxxformat.PRINC & 0x0004) != 0) {
            kpxvidstate.vidformat.is.fieldperiodicity = 2;
        }
        else
        if ((kpxvidstate.xcdxxformat.PRINC & 0x0002) != 0
         && (kpxvidstate.xcdxxformat.PRINC & 0x0004) != 0) {
            kpxvidstate.vidformat.is.fieldperiodicity = 1;
            if ((kpxvidstate.xcdxxformat.MWETS & 0x0200) != 0)
                kpxvidstate.vidformat.is.fieldperiodicity = 257;
        }
        else
            kpxvidstate.vidformat.is.fieldperiodicity = 4;
    }
    public void muiAction
            (Object sender, Object action, Object obj) {
        boolean b;
        b = false;
        synchronized (this) {
        // A message from the tip dialog clears the field, so the next button press makes a new
        // dialog, and the event is not handled further.
        if (sender instanceof MuiDialog && sender == dlg_tip) {
            b = true;
            dlg_tip = null;
        }}
        if (b)
            return;
        // Action 512 from the tip button shows the dialog, made only once while it stays open.
        if (btn_std != null)
        if (sender.equals (btn_std))
        if (action instanceof Integer)
        switch (((Integer) action).intValue ()) {
        case 512:
            synchronized (this) {
            if (dlg_tip != null)
                dlg_tip.setVisible (true);
            else {
                // The tip text is wrapped to half the screen work width in the large label font.
                Frase[] frases = Frase.roff
                    (MuiStyle.largeLabelFont(),
                     MuiAWT.getScreenWorkWidth () / 2, mesgTip);
                dlg_tip = MuiMesgDialog.makeMuiMesgDialog
                              (MuiWindowX.parentMuiWindowOf (this),
                               this,false,
                               new Frase(MuiWindowX.parentMuiWindowOf(this).getTitle()),
                               MuiWindowX.parentMuiWindowOf(this).getScriptTitle(),
                               frases, MuiStyle.largeLabelFont());
            }}
            return;
        }
        // Input widgets have their values copied into adjstate before the superclass handles the
        // action.
        if (sender instanceof MuiInput)
            getMuiInput (sender);
        super.muiAction1 (sender, action);
    }
}
