/*
 * Builds a capture-adjustment dialog for one line-scan camera model and translates between three
 * views of the same settings: the camera state held by the embedded camera control panel, this
 * panel's own adjustments (adjstate), and the frame grabber's video format and trigger registers
 * in Kpxvidstate. The constructor reloads per-unit state from the shared keeper, clones it, fits
 * it to the grabber with modelToCamera, then builds the widgets and lays them out. At run time,
 * widget edits flow through getMuiInput into adjstate and then widgetsToCameraAndFormat. Camera
 * changes flow through cameraToFormatAndWidgets, and format changes through
 * formatToCameraAndWidgets, which setMuiInput shows again. ratecalc turns exposure and line rate
 * into 16-bit counters with a power-of-two multiplier, and dispose writes the clones back to the
 * keeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXDalsaLineaAdjust
    extends XCAPCaptureAdjustPanel implements MuiInputee {

    /**
     * Shared per-unit storage indexed by getUnitID(): camstate, adjstate and camlinkparm survive
     * this panel. The panel edits clones of them and only writes them back in dispose.
     */
    final PIXCIDXXDalsaLineaParms keeper =
         PIXCIDXXDalsaLineaParms.keeper;
    MuiListInput lst_expmode, lst_trigmode;
    MuiNumInput ni_ydim, ni_linerate, ni_exposure;
    MuiListInput lst_triginput, lst_vertinput, lst_bitpack;
    MuiDoxInput dox_linemode;
    MuiStdBtn btn_std;
    MuiDialog dlg_tip;
    Frase mesgTip;
    int model;
    int submodel;
    /**
     * Assigned in the constructor to the same object as captadjparms. Every adjustment widget
     * except the two camera-mode lists reads from and writes to its fields.
     */
    PIXCIDXXDalsaLineaState adjstate = null;
    DalsaLineaControl pan_camctrl;
    MuiCard card;
    MuiCard card0;
    MuiBoxN box_trig;

    public PIXCIDXXDalsaLineaAdjust(MuiFrame _frame, Kpxlib _pxlib, VideoImageObj _vidimage,
        ImageVorkerVideo _vidworker, int _option, int _model, int _submodel, String _camtitle) {

        super (_frame, _pxlib, _vidimage, _vidworker, true, _option);
        submodel = _submodel; model = _model;

        // Option bit 1, or no saved state for this unit, starts from a fresh camera state.
        // Otherwise the state left by an earlier panel on the same unit is reused.
        if ((_option & 1) != 0
                || keeper.camstate[getUnitID()] == null)
            keeper.camstate[getUnitID()] = new DalsaLineaState();

        // Saved adjustments are cloned so that edits stay local until dispose copies them back.
        // Option bit 1 also discards any saved adjustments.
        if ((_option & 1) == 0
                && keeper.adjstate[getUnitID()] != null)
            captadjparms = adjstate = (PIXCIDXXDalsaLineaState) 
                keeper.adjstate[getUnitID()].clone();
        else
            captadjparms = adjstate = new PIXCIDXXDalsaLineaState();
                    
        // Option bit 4, or no saved parameters, creates new serial parameters. When parameters are
        // reused and there is a video image, they are marked open, unless the saved camera state
        // is OFFLINE.
        if ((_option & 4) != 0
                || keeper.camlinkparm[getUnitID()] == null)
            keeper.camlinkparm[getUnitID()] = 
                new KxclibCamLinkSerialControlParms (_vidimage != null);
        else
            if (_vidimage != null
                    && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
                keeper.camlinkparm[getUnitID()].open = 1;

        // The clone is fitted to the grabber's CL-mode support before the control panel is built
        // from it, so the panel never starts in a mode the board cannot take. The keeper's copy is
        // not changed here.
        camstate = (DalsaLineaState) keeper.camstate[getUnitID()].clone();
        modelToCamera (camstate);

        // Without a video image, the control panel gets null serial parameters and a null serial
        // control. Option bit 0x40 passes NOSHOWANDTELL, and in that case the constructor also
        // skips setHooks at its end.
        camctrl = pan_camctrl = new DalsaLineaControl (this, 
            (DalsaLineaState) camstate,
            (_vidimage != null) 
                ? keeper.camlinkparm[getUnitID()] : nullPxlibCameraLinkSerialControlParms(),
            _camtitle, cameraName(_submodel),
            (_vidimage != null)
                    ? new KxclibCamLinkSerialControl (_pxlib, getUnitID())
                    : nullPxlibCameraLinkSerialControl(), 
            (_option & 0x40) != 0
                    ? CameraControlPanel.NOSHOWANDTELL : 0);

        MoiFrases moifr = new MoiFrases (this.getClass());
        mesgTip = moifr.ftext ("The camera manufacturer has not "
            + "precisely specified allowable limits for the "
            + "Controlled Line Rate or Controlled Exposure.  "
            + "Image quality will be affected if the either "
            + "is too large.  "
            + "Reduce the Controlled Line Rate or Controlled "
            + "Exposure as needed for acceptable image quality.");

        // The exposure-mode and trigger-mode lists bind to camstate fields, not adjstate. They
        // duplicate lists on the camera panel, and muiAction forwards their changes there.
        lst_expmode = new MuiListInput (this,
            new RefIntVar (((DalsaLineaState) camstate).expmode),
            moifr,
            "Camera Exposure Mode",
            MuiStyle.intWidth, true, 32);
        // The item values 105 and 120 are the values that setMuiDisable, formatToCameraAndWidgets
        // and cameraToFormatAndWidgets compare expmode and trigmode against.
        lst_expmode.addItem (moifr, "Internal/Timed", 105);
        lst_expmode.addItem (moifr, "Ext./PulseWidth", 120);
        lst_expmode.fixVar();
        lst_expmode.setTip (moifr,
            "Camera's operating mode; "
            + "a duplicate of the Exposure Mode control for "
            + "convenience. "
            + "See the Dalsa camera's manual for "
            + "more information.");

        lst_trigmode = new MuiListInput (this,
            new RefIntVar (((DalsaLineaState) camstate).trigmode),
            moifr,
            "Camera Trigger Mode",
            MuiStyle.intWidth, true, 32);
        lst_trigmode.addItem (moifr, "Internal", 105);
        lst_trigmode.addItem (moifr, "External", 120);
        lst_trigmode.fixVar();
        lst_trigmode.setTip (moifr,
            "Camera's operating mode; "
            + "a duplicate of the Exposure Mode control for "
            + "convenience. "
            + "See the Dalsa camera's manual for "
            + "more information.");

        // The values 110, 43 and 45 correspond to PRINC bits 0x1 and 0x10.
        // widgetsToCameraAndFormat writes those bits and formatToCameraAndWidgets reads them back.
        lst_triginput = new MuiListInput (this, new RefIntVar (adjstate.triginput),
        moifr,
        "H Trigger Input", MuiStyle.intWidth, true, 32);
        lst_triginput.addItem (moifr, "None", 110);
        lst_triginput.addItem (moifr, "Rising Edge", 43);
        lst_triginput.addItem (moifr, "Falling Edge", 45);
        lst_triginput.fixVar();
        lst_triginput.setTip (moifr,
            "In camera modes where initiation of each line exposure "
            + "is controlled externally (to the camera), "
            + "how each single exposure is to be initiated: "
            + "periodically by the frame grabber, "
            + "by the rising edge of an H Valid signal, or "
            + "the falling edge of an H Valid signal.");

        // Value 109 sets PRINC bit 0x8000 and value 115 clears it. In formatToCameraAndWidgets,
        // 109 also enables the 's' line mode.
        lst_vertinput = new MuiListInput (this, new RefIntVar (adjstate.vertinput),
        moifr,
        "V Drive", MuiStyle.intWidth, true, 32);
        lst_vertinput.addItem (moifr, "Mastered", 109);
        lst_vertinput.addItem (moifr, "Slaved", 115);
        lst_vertinput.fixVar();
        lst_vertinput.setTip (moifr,
            "Whether each group of lines is captured as an image: "
            + "periodically, "
            + "or only when the Frame Valid signal is asserted.");

        // The rate is used as 1/linerate seconds per line in ratecalc. Its upper bound of 50000 is
        // also the value widgetsToCameraAndFormat resets the rate to when the exposure is edited.
        ni_linerate = new MuiNumInput (this,
            moifr, "Controlled Line Rate",
            null /* ref */,
            new RefDblVar (adjstate.linerate),
            new MoiConstraintDblFreq (0.0, 50000.0),
            new MoiStrDblFreq
                (102,
                    3, MuiStyle.intWidth /* adjiw */,
                    786438,
                    262144,
                    262144),
            new MoiIncDecDbl (1.0),
            MuiStyle.intWidth /* adjiw */,
            -1069481952);
        ni_linerate.setTip (moifr,
            "In camera modes where the initiation of each exposure "
            + "is controlled externally (to the camera) "
            + "and where the frame grabber is generating periodic exposure pulses, "
            + "the period, or rate, of the exposure pulses.");

        // Limits in us: 16-bit counter with up to a 2^7 multiplier.
        ni_exposure = new MuiNumInput (this,
            moifr, "Controlled Exposure",
            null /* ref */,
            new RefDblVar (adjstate.exposure),
            new MoiConstraintDblTime (
                4.0/30.0,
                4.0 * java.lang.Math.pow (2.0, 7.0) * 65536.0 / 30.0),
            new MoiStrDblTime
                (102,
                    3, MuiStyle.intWidth /* adjiw */,
                    15, 1, 1),
            new MoiIncDecDbl (10.0),
            MuiStyle.intWidth /* adjiw */,
            -1069481952);

        // The exposure bounds above equal one counter tick and 128*65536 ticks when clSpeed is 30.
        // That gives 4/30, about 0.133 us, up to 33554432/30, about 1118481 us.
        ni_exposure.setTip (moifr,
            "In camera modes where the duration of each exposure "
            + "is controlled externally (to the camera) "
            + "and by the frame grabber, "
            + "the duration of the exposure pulses.");

        // In Java, (1<<31)-1 overflows from Integer.MIN_VALUE to Integer.MAX_VALUE, 2147483647, so
        // the upper bound is the largest int.
        ni_ydim = new MuiNumInput (this,
            moifr, "Lines per Image",
            null /* ref */,
            new RefIntVar (adjstate.ydim),
            new MoiConstraintLong (1, (1<<31)-1),
            new MoiStrLong (10),
            new MoiIncDecLong (1),
            MuiStyle.intWidth /* adjiw */,
            4259872);

        ni_ydim.setTip (moifr,
            "The number of consecutive camera lines that "
            + "are collected and thus the height of the image.");

        lst_bitpack = new MuiListInput (this, new RefIntVar (adjstate.bitpack),
        moifr,
        "Bit Packing", MuiStyle.intWidth, true, 32);
        lst_bitpack.addItem (moifr, "Off", 0);
        // "On" is offered only for fpgaCL2E1Series models; other models can choose only "Off".
        // setMuiDisable also greys the list whenever infoBits reports 8.
        if (fpgaCL2E1Series(_model)) 
            lst_bitpack.addItem (moifr, "On", 1);
        lst_bitpack.fixVar();
        lst_bitpack.setTip (moifr,
            "With a Bit Depth of 10 or 12: "
            + "Select unpacked, Off, for faster display rates and processing; "
            + "select On for a smaller frame buffer, more frame buffers in "
            + "a given amount of memory, and smaller and more efficient "
            + "video to disk files.");

        // linemode holds the characters 'c' or 's'. In Mastered mode, 's' makes
        // widgetsToCameraAndFormat set MWETS to 512.
        dox_linemode = new MuiDoxInput (this, new RefIntVar (adjstate.linemode),
            -1, true, 131072);
        dox_linemode.addItem (moifr, "Snap Sync @ Counter", 'c', true);
        dox_linemode.addItem (moifr, "Snap Async @ Counter", 's', true);
        dox_linemode.fixVar();
        // Both items are added for every model, but the tip is attached only for fpgaCL2E1Series
        // models.
        if (fpgaCL2E1Series(_model)) 
            dox_linemode.setTip (moifr,
                "In Mastered mode, upon clicking Snap: "
                + "wait for the current counter of 'Lines per Image' to "
                + "expire before starting to capture, "
                + "or start capturing immediately.");

        // The first constant is the event value that muiAction answers by opening the mesgTip
        // dialog.
        btn_std = new MuiStdBtn (this, 134217728, 64);
        // Copies the widgets' initial values into adjstate, then greys out widgets to match
        // camstate. This happens before any boxes or cards exist.
        getMuiInput (null);
        setMuiDisable (camstate);

        // Boxes.
        box_trig = new MuiBoxN (moifr, "Trigger", 
            new GridBagLayout(), 3407872);
        AwtX.gridBagAdd (box_trig, 0, -1, 2, 1, GridBagConstraints.EAST,
            lst_trigmode);
        AwtX.gridBagAdd (box_trig, 0, -1, 2, 1, GridBagConstraints.EAST,
            lst_expmode);
        AwtX.gridBagAdd (box_trig, 1, -1, 1, 1, GridBagConstraints.EAST,
            ni_linerate);
        AwtX.gridBagAdd (box_trig, 1, -1, 1, 1, GridBagConstraints.EAST,
            ni_exposure);
        AwtX.gridBagAdd (box_trig, 1, -1, 1, 1, GridBagConstraints.EAST,
            lst_triginput);
        AwtX.gridBagAdd (box_trig, 1, -1, 1, 1, GridBagConstraints.EAST,
            lst_vertinput);
        AwtX.gridBagAdd (box_trig, 0, 3, 1, 1, GridBagConstraints.SOUTHWEST,
            btn_std);
        AwtX.gridBagAdd (box_trig, 0, -1, 2, 1, GridBagConstraints.EAST,
            dox_linemode,
            MuiStyle.getScaledVerticalInsets(50));

        MuiBoxN box_fmt = new MuiBoxN (moifr, "Resolution", 
            new GridBagLayout(), 3407872);
        AwtX.gridBagAdd (box_fmt, 0, -1, 1, 1, GridBagConstraints.EAST,
            ni_ydim);
        AwtX.gridBagAdd (box_fmt, 0, -1, 1, 1, GridBagConstraints.EAST,
            lst_bitpack);

        MuiBoxN box_note = new MuiBoxN (moifr, "Note", 
            new GridBagLayout(), 3407872);
        addPreliminaryWarning (box_note);

        // Option bit 2 omits the note tab. box_bufs, box_live and pan_saved are not created here;
        // they are used as inherited.
        card0 = new MuiCard (393216);
        if ((_option & 2) == 0)
            card0.addCard (moifr, "!!", "Capt !!", box_note);
        card0.addCard (moifr, "Buf", "Capt Buf", box_bufs);
        card0.addCard (moifr, "Trig",  "Capt Exp", box_trig);
        card0.addCard (moifr, "Res", "Capt Res", box_fmt);

        // The card names "Capt" here and "Trig" in card0 are the names setMuiDisable selects to
        // reveal a newly enabled trigger control.
        card = new MuiCard (1310720);
        card.addCard (moifr, "Capt", new MuiBox1 (moifr, "Capture", 
            new MuiBorderPanel (null, null, card0, null, box_live)));
        card.addCard (moifr, "Preset", pan_saved);
        
        // Lay out dialog.
        swingSetLayout (new BorderLayout());
        swingAdd (BorderLayout.CENTER, new MuiBox1 (_camtitle, pan_camctrl));
        // The west box is titled with the board name when there is no video image, and otherwise
        // with the configured model name of the image's unit.
        swingAdd (BorderLayout.WEST,
            new MuiBox1 (_vidimage == null ? _pxlib.getBoardName()
                    : _pxlib.modelName (_pxlib.getConfModel(_vidimage.getUnitID()), true),
                card));

        pack();
        setDefaultLocation();
        setVisible (true);
        // When 0x40 is set, hooks are left for a later call to the setHooks override, which first
        // runs showAndTell on the camera panel.
        if ((_option & 0x40) == 0) {
            super.setHooks();
        }
    }

    /**
     * Runs showAndTell only when the inherited _options has bit 0x40 and the control panel has the
     * expected class. It always ends by installing the superclass hooks.
     */
    protected void setHooks() {
        if ((_options & 0x40) != 0
                && pan_camctrl instanceof DalsaLineaControl)
            pan_camctrl.showAndTell();
        super.setHooks();
    }

    public void dispose() {
        // The keeper is updated only if the camera panel was built. Without it, the saved state
        // from before this panel stays in place.
        if (pan_camctrl != null) {
            // Store state in keeper.
            try {
            // If the camera panel returns a state of another class, the cast fails and the keeper
            // keeps its earlier camera state.
            keeper.camstate[getUnitID()] = (DalsaLineaState) pan_camctrl.getCameraState();
            } catch (ClassCastException e) {}
            // Parameters are stored only if their runtime class matches the one already held.
            // Parameters of a different class, such as the null ones used without a video image,
            // are never cast and stored.
            if (pan_camctrl.getRS232Parms().getClass().getName()
                    .equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
                keeper.camlinkparm[getUnitID()] =
                    (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
            // A clone is stored, so the keeper's copy does not share fields with this panel's
            // adjstate.
            keeper.adjstate[getUnitID()] = (PIXCIDXXDalsaLineaState) 
                adjstate.clone();
        }
        // The camera panel is disposed only after its state and parameters have been copied out
        // above.
        if (pan_camctrl != null)
            pan_camctrl.dispose();
        super.dispose();
    }

    public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

    protected void snapExsyncParameters (RefString ret, Object[] args) {
        // Passes the trigger box and the exposure-mode list to the inherited snapParameters, which
        // fills ret.
        snapParameters (ret, args, box_trig, lst_expmode);
    }

    /**
     * Fits a camera state to the grabber's supported CL modes. fgCLMode(model) bits 8, 4 and 2
     * stand for modes 100, 102 and 109. The checks run in order, so one call can fall through
     * several steps. For example, a grabber with only bit 2 turns mode 100 with GRB 8 into 102
     * with RGB 8, then into 109.
     */
    protected void modelToCamera (CameraState _camera) {
        DalsaLineaState s = (DalsaLineaState) _camera;

        // Fall back from CL mode 100 if the frame grabber lacks it.
        if (s.clMode == 100
                && (fgCLMode(model)
                    & 8) == 0) {
            // A 12-bit pixel in mode 100 goes straight to mode 109. Other pixels go to 102, with
            // GRB 8 rewritten as RGB 8.
            if ((s.clPixel & 0xff) == 12)
                s.clMode = 109;
            else {
                s.clMode = 102;
                if (s.clPixel == IntX.CCCC('G','R','B',8))
                    s.clPixel = IntX.CCCC('R','G','B',8);
            }
        }

        // Fall back from CL mode 102 if the frame grabber lacks it.
        if (s.clMode == 102
                && (fgCLMode(model)
                    & 4) == 0) {
            s.clMode = 109;
            // When mode 102 falls back to 109, an 8-bit mono pixel becomes RGB 8.
            if (s.clPixel == IntX.CCCC(' ',' ','G',8))
                s.clPixel = IntX.CCCC('R','G','B',8);
        }

        // Fall back from CL mode 109 if the frame grabber lacks it.
        if (s.clMode == 109
                && (fgCLMode(model)
                    & 2) == 0) {
            // Mode 98 is the last fallback. A 12-bit pixel is reduced to RGB 8.
            s.clMode = 98;
            if ((s.clPixel & 0xff) == 12)
                s.clPixel = IntX.CCCC('R','G','B',8);
        }

        // CL mode 109 needs a sufficiently recent FPGA.
        if (s.clMode == 109) {
            // If no device info is available, the FPGA check is skipped and mode 109 is kept.
            Kxcdevinfo kdi = ((Kxclib) pxlib).getKxcdevinfo (getUnitID());
            if (kdi != null && kdi.fpgalevel < 'N') {
            // With an FPGA level below 'N', mode 109 drops to 102 if the grabber has it, else to
            // 98. The 12-bit test that follows is a separate statement, so it applies to either
            // result.
            if ((fgCLMode(model) & 4) != 0)
                s.clMode = 102;
            else
                s.clMode = 98;
                if ((s.clPixel & 0xff) == 12)
                    s.clPixel = IntX.CCCC('R','G','B',8);
            }
        }
    }

    //
    // MuiInputee
    //

    void getMuiInput (Object _source) {
        // Pulls each bound variable back into adjstate before the superclass reads its own
        // widgets. Every later conversion works from adjstate, not from the widgets.
        adjstate.linemode = dox_linemode.getTheVar().get();
        adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();
        adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
        adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
        adjstate.triginput = lst_triginput.getTheVar().get();
        adjstate.vertinput = lst_vertinput.getTheVar().get();
        adjstate.bitpack = lst_bitpack.getTheVar().get();
        super.getMuiInput (_source);
    }

    void setMuiInput () {
        // The two camera-mode lists are refreshed from camstate. All other widgets are refreshed
        // from adjstate.
        lst_expmode.updateVar (((DalsaLineaState) camstate).expmode);
        lst_trigmode.updateVar (((DalsaLineaState) camstate).trigmode);
        ni_ydim.updateVar (adjstate.ydim);
        ni_linerate.updateVar (adjstate.linerate);
        ni_exposure.updateVar (adjstate.exposure);
        lst_triginput.updateVar (adjstate.triginput);
        lst_vertinput.updateVar (adjstate.vertinput);
        lst_bitpack.updateVar (adjstate.bitpack);
        dox_linemode.updateVar (adjstate.linemode);
        super.setMuiInput();
    }

    void setMuiDisable (CameraState _camera, Kpxvidstate _vidstate) {
        DalsaLineaState s = (DalsaLineaState) _camera;
        // The result comes from the camera panel; both camera-mode lists and all three trigger
        // controls depend on it.
        boolean open_ok = pan_camctrl.isChannelOpenOrOffline();

        lst_bitpack.setActive (pan_camctrl.infoBits (s) != 8, 0);

        lst_expmode.setActive (open_ok, 0);
        lst_trigmode.setActive (open_ok, 0);

        // Records which controls were active before this call, so a control that has just become
        // active can be detected below.
        boolean triginput = lst_triginput.getActive();
        boolean linerate = ni_linerate.getActive();
        boolean exposure = ni_exposure.getActive();

        // The line rate is editable only with no trigger input (110) and a trigger mode other than
        // 105. With an edge trigger, ratecalc forces the prin counter to 1 anyway.
        ni_linerate.setActive (open_ok
            && adjstate.triginput == 110
            && s.trigmode != 105, 0);

        // Exposure is editable whenever the exposure mode is not 105, even with an internal
        // trigger.
        ni_exposure.setActive (open_ok
            && s.expmode != 105, 0);

        // The trigger-input choice is editable only when the trigger mode is not 105.
        lst_triginput.setActive (open_ok
            && s.trigmode != 105, 0);

        // Select card containing the change.
        if (!triginput && lst_triginput.getActive()
                || !linerate && ni_linerate.getActive()
                || !exposure && ni_exposure.getActive())
            try {
                // card and card0 are assigned late in the constructor, so calls made before then
                // skip the tab switch. An IllegalArgumentException from setCard is ignored and the
                // current tab is kept.
                if (card != null && card0 != null) {
                    card.setCard ("Capt");
                    card0.setCard ("Trig");
                }
            } catch (java.lang.IllegalArgumentException e) {};
        super.setMuiDisable (_camera, _vidstate);
    }

    void setMuiConstraints (CameraState _camera, Kpxvidstate _vidstate) {
        DalsaLineaState s = (DalsaLineaState) _camera;
        super.setMuiConstraints (_camera, _vidstate);
    }

    /**
     * Reads the grabber format back into the camera state and adjstate, which is the reverse of
     * cameraToFormatAndWidgets. Each width adjustment undoes the matching scaling done there.
     */
    void formatToCameraAndWidgets (CameraState _camera, Kpxvidstate _vidstate) {
        DalsaLineaState s = (DalsaLineaState) _camera;

        // Camera settings.
        s.hbinning = Math.max (1, Math.min (2, _vidstate.vidformat.pixelwidth[0]));
        s.vbinning = Math.max (1, Math.min (2, _vidstate.vidformat.pixelheight[0]));

        int xres = _vidstate.vidformat.xviddim[1];
        // Several patterns can match in sequence; the last matching block sets clMode and clPixel.
        // If none matches, the state keeps its previous mode.
        if (_vidstate.vidformat.dat.pixbits[0][0][1] == 8) {
            if (_vidstate.vidformat.is.pixelsperclock == 8
                    && _vidstate.vidformat.dat.pixhints[0] == 1) {
                s.clMode = 102;
                s.clPixel = IntX.CCCC(' ',' ','G',8);
            }
            if (_vidstate.vidformat.is.pixiesperclock == 8
                    && (_vidstate.vidformat.dat.pixhints[0] == 67
                        || _vidstate.vidformat.dat.pixhints[0] == 3)) {
                s.clMode = 102;
                s.clPixel = (_vidstate.vidformat.dat.pixhints[0] == 67)
                    ? IntX.CCCC('R','G','B',8) : IntX.CCCC('B','G','R',8);
            }
            if (_vidstate.vidformat.is.pixiesperclock == 10
                    && _vidstate.vidformat.dat.pixhints[0] == 114) {
                s.clMode = 100;
                s.clPixel = IntX.CCCC('G','R','B',8);
                // This undoes the halving done for GRB in mode 100. A width of 2040 becomes 4080.
                xres *= 2;
            }
            if (_vidstate.vidformat.is.pixelsperclock == 10
                    && _vidstate.vidformat.dat.pixhints[0] == 1) {
                s.clMode = 100;
                // Bit 8192 in mt.arg[0] selects BGR. cameraToFormatAndWidgets sets 8192 for BGR
                // and 4096 for RGB.
                s.clPixel = (_vidstate.vidimage.mt.arg[0] & 0xf000)
                    == 8192
                        ? IntX.CCCC('B','G','R',12)  // BGR
                        : IntX.CCCC('R','G','B',12); // RGB
                // This undoes the *10/4 widening. For example, 10240 becomes 4*1024 = 4096.
                xres = 4 * (xres/10);
            }
            if (_vidstate.vidformat.is.pixiesperclock == 3
                    && (_vidstate.vidformat.dat.pixhints[0] == 67
                            || _vidstate.vidformat.dat.pixhints[0] == 3)) {
                s.clMode = 98;
                s.clPixel = (_vidstate.vidformat.dat.pixhints[0] == 67)
                    ? IntX.CCCC('R','G','B',8) : IntX.CCCC('B','G','R',8);
            }
            if (_vidstate.vidformat.is.pixiesperclock == 6
                    && (_vidstate.vidformat.dat.pixhints[0] == 67
                            || _vidstate.vidformat.dat.pixhints[0] == 3)) {
                s.clMode = 109;
                s.clPixel = (_vidstate.vidformat.dat.pixhints[0] == 67)
                    ? IntX.CCCC('R','G','B',8) : IntX.CCCC('B','G','R',8);
            }
        }
        if (_vidstate.vidformat.dat.pixbits[0][0][1] == 12
                && (_vidstate.vidformat.is.pixiesperclock == 3)) {
            s.clMode = 109;
            s.clPixel = (_vidstate.vidformat.dat.pixhints[0] == 67)
                ? IntX.CCCC('R','G','B',12) // RGB
                : IntX.CCCC('B','G','R',12); // BGR
        }

        // Widget settings.
        adjstate.ydim = _vidstate.vidres.y.datsamples;
        // The AOI width is restored in unbinned pixels; a binning of 0 is treated as 1.
        s.aoiWidth = xres * (s.hbinning > 0 ? s.hbinning : 1);
        s.clSpeed = _vidstate.vidformat.is.pixelclkfreq[0];
        // cctick is the length in seconds of one counter step, four clock periods. At clSpeed 40
        // it is 4/40e6 = 1e-7 s.
        double cctick = 4 / (s.clSpeed * 1000000.0); // secs

        // 1-65535 * (1,2,4,...,128)
        int exsync = _vidstate.xcdxxformat.exsync & 0xffff;
        // The 0xffff mask reads the counters as unsigned, undoing the short cast in ratecalc.
        int prin = _vidstate.xcdxxformat.prin & 0xffff;
        // PRINC bits 7..9 hold a shift of 0..7, so the counts are multiplied by 1 up to 128.
        int multmask = (_vidstate.xcdxxformat.PRINC & 0x380) >> 7;
        // Example: exsync 1000, shift 0 and cctick 1e-7 give 1e-4 s, stored as 100 us.
        double exposure = exsync * cctick * java.lang.Math.pow (2.0, multmask);
        double linerate = prin * cctick * java.lang.Math.pow (2.0, multmask);
        adjstate.exposure = exposure * 1e6; // secs to us
        // The line rate is the inverse of exposure, plus the prin period, plus the camera's line
        // overhead converted from ms. With prin 500 (5e-5 s) and an overhead of 0.01 ms,
        // 1/(1e-4+5e-5+1e-5) gives 6250 lines per second.
        adjstate.linerate = 1.0 / (
                exposure
                + linerate
                + pan_camctrl.infoLineOverhead (s) / 1000.0);

        // With exposure mode 105 under trigger mode 120, the exposure shown comes from the
        // camera's own setting in ms, not from the counters.
        if (s.expmode == 105
                && s.trigmode == 120)
            adjstate.exposure = s.exposure*1e3; // ms to us
        // With trigger mode 105, the exposure and line rate are both taken from the camera.
        if (s.trigmode == 105) {
            adjstate.exposure = s.exposure*1e3; // ms to us
            adjstate.linerate = s.linerate;
            adjstate.triginput = 110;
        }

        framemode (_vidstate);

        // The four values of PRINC bits 0x1 and 0x10 each map to a list item. 0 and 16 give None,
        // 1 gives Rising Edge, and 17 gives Falling Edge.
        switch (_vidstate.xcdxxformat.PRINC
                & 0x11) {
            case 0:
            case 16:
                adjstate.triginput = 110;
                break;
            case 1:
                adjstate.triginput = 43;
                break;
            case 17:
                adjstate.triginput = 45;
                break;
            default:
                break;
        }

        switch (_vidstate.xcdxxformat.PRINC & 0x8000) {
            case 0:
                adjstate.vertinput = 115;
                break;
            case 0x8000:
                adjstate.vertinput = 109;
                break;
            default:
                break;
        }

        // 's' is chosen only when the grabber is in the 109 (Mastered) state and MWETS bit 0x200
        // is set; otherwise 'c' is used.
        adjstate.linemode = 'c';
        if (adjstate.vertinput == 109
                && (_vidstate.xcdxxformat.MWETS & 0x200) != 0)
            adjstate.linemode = 's';

        super.formatToCameraAndWidgets (_camera, _vidstate);
    }

    /**
     * Writes the camera state into the grabber format: binning, widths, pixel packing, clock and
     * the trigger counters. The superclass runs last, after all fields are set.
     */
    void cameraToFormatAndWidgets (CameraState _camera, Kpxvidstate _vidstate) {
        DalsaLineaState s = (DalsaLineaState) _camera;
        // Runs the fallbacks first, so the branches below see a mode and pixel the grabber
        // supports.
        modelToCamera (s);

        // Camera settings to screen layout.
        _vidstate.vidformat.pixelwidth[0] = s.hbinning;
        _vidstate.vidformat.pixelwidth[1] = 1;
        _vidstate.vidformat.pixelheight[0] = s.vbinning;
        _vidstate.vidformat.pixelheight[1] = 1;
        // Reset here; only the 12-bit mode-100 branch sets mode 1 again.
        _vidstate.vidimage.mt.mode = 0;

        // Camera settings to screen layout.
        _vidstate.vidformat.xdatdim[1] = s.aoiWidth / (s.hbinning > 0 ? s.hbinning : 1);
        // The widths start as the AOI width divided by binning. Some branches below rescale them.
        _vidstate.vidformat.xviddim[1] = _vidstate.vidformat.xdatdim[1];
        // If no branch matches, the pixel fields keep their prior values. Only the widths, clock
        // and trigger settings are updated.
        if (s.clMode == 102
                && s.clPixel == IntX.CCCC(' ',' ','G',8)) {
            _vidstate.vidformat.dat.pixbits[0][0][0] = 8;
            _vidstate.vidformat.dat.pixbits[0][0][1] = 8;
            _vidstate.vidformat.vid.pixbits[0][0][0] = 8;
            _vidstate.vidformat.vid.pixbits[0][0][1] = 8;
            _vidstate.vidformat.is.pixelsperclock = 8;
            _vidstate.vidformat.is.pixiesperclock = 1;
            _vidstate.vidformat.dat.pixhints[0] = 1;
            _vidstate.vidformat.dat.pixmems[0] = 1;
            _vidstate.vidformat.xviddim[0]
                = _vidstate.vidformat.xdatdim[0]
                = _vidstate.vidformat.xdatdim[3]
                = _vidstate.vidformat.xviddim[3]
                    = 4*1;
        } else
        if (s.clMode == 102
                && (s.clPixel == IntX.CCCC('R','G','B',8) // RGB
                    || s.clPixel == IntX.CCCC('B','G','R',8))) { // BGR
            _vidstate.vidformat.dat.pixbits[0][0][0] = 8;
            _vidstate.vidformat.dat.pixbits[0][0][1] = 8;
            _vidstate.vidformat.vid.pixbits[0][0][0] = 8;
            _vidstate.vidformat.vid.pixbits[0][0][1] = 8;
            _vidstate.vidformat.is.pixelsperclock = 1;
            _vidstate.vidformat.is.pixiesperclock = 8;
            _vidstate.vidformat.dat.pixhints[0] = s.clPixel
                    == IntX.CCCC('R','G','B',8) ? 67 : 3; // RGB
            _vidstate.vidformat.dat.pixmems[0] = 1;
            // lcm(3, 8) is 24.
            _vidstate.vidformat.xviddim[0]
                = _vidstate.vidformat.xdatdim[0]
                = _vidstate.vidformat.xdatdim[3]
                = _vidstate.vidformat.xviddim[3]
                    = IntX.lcm(3, 8);
        } else
        if (s.clMode == 100
                && (s.clPixel == IntX.CCCC('R','G','B',8) // RGB
                    || s.clPixel == IntX.CCCC('B','G','R',8))) { // BGR
            _vidstate.vidformat.dat.pixbits[0][0][0] = 8;
            _vidstate.vidformat.dat.pixbits[0][0][1] = 8;
            _vidstate.vidformat.vid.pixbits[0][0][0] = 8;
            _vidstate.vidformat.vid.pixbits[0][0][1] = 8;
            _vidstate.vidformat.is.pixelsperclock = 1;
            _vidstate.vidformat.is.pixiesperclock = 10;
            _vidstate.vidformat.dat.pixhints[0] = s.clPixel
                    == IntX.CCCC('R','G','B',8) ? 67 : 3; // RGB
            _vidstate.vidformat.dat.pixmems[0] = 1;
            // lcm(3, 10) is 30.
            _vidstate.vidformat.xviddim[0]
                = _vidstate.vidformat.xdatdim[0]
                = _vidstate.vidformat.xdatdim[3]
                = _vidstate.vidformat.xviddim[3]
                    = IntX.lcm(3, 10);
        } else
        if (s.clMode == 100
                && s.clPixel == IntX.CCCC('G','R','B',8)) { // GRB
            _vidstate.vidformat.dat.pixbits[0][0][0] = 8;
            _vidstate.vidformat.dat.pixbits[0][0][1] = 8;
            _vidstate.vidformat.vid.pixbits[0][0][0] = 8;
            _vidstate.vidformat.vid.pixbits[0][0][1] = 8;
            _vidstate.vidformat.is.pixelsperclock = 1;
            _vidstate.vidformat.is.pixiesperclock = 10;
            _vidstate.vidformat.dat.pixhints[0] = 114; // GRB
            _vidstate.vidformat.dat.pixmems[0] = 1;
            _vidstate.vidformat.xviddim[0]
                = _vidstate.vidformat.xdatdim[0]
                = _vidstate.vidformat.xdatdim[3]
                = _vidstate.vidformat.xviddim[3]
                    = IntX.lcm(4, 10);
            // Halves the width, then rounds it down to a multiple of lcm(4,10) = 20. For example,
            // an AOI of 4096 at binning 1 becomes 2048, then 2040.
            _vidstate.vidformat.xviddim[1]
                = _vidstate.vidformat.xdatdim[1] /= 2;
            _vidstate.vidformat.xviddim[1]
                = _vidstate.vidformat.xdatdim[1]
                = IntX.lcm(4, 10)
                * (_vidstate.vidformat.xviddim[1]
                    / IntX.lcm(4, 10));
        } else
        if (s.clMode == 100
                && (s.clPixel == IntX.CCCC('R','G','B',12) // RGB
                    || s.clPixel == IntX.CCCC('B','G','R',12))) { // BGR
            _vidstate.vidformat.dat.pixbits[0][0][0] = 8;
            _vidstate.vidformat.dat.pixbits[0][0][1] = 8;
            _vidstate.vidformat.vid.pixbits[0][0][0] = 8;
            _vidstate.vidformat.vid.pixbits[0][0][1] = 8;
            _vidstate.vidformat.is.pixelsperclock = 10;
            _vidstate.vidformat.is.pixiesperclock = 1;
            _vidstate.vidformat.dat.pixmems[0] = 1;
            _vidstate.vidformat.dat.pixhints[0] = 1;
            _vidstate.vidformat.xviddim[0]
                = _vidstate.vidformat.xdatdim[0]
                = _vidstate.vidformat.xdatdim[3]
                = _vidstate.vidformat.xviddim[3]
                    = 10;
            // This mode and argument are read back in formatToCameraAndWidgets. 8192 marks BGR and
            // 4096 marks RGB, each combined with 0x45.
            _vidstate.vidimage.mt.mode = 1;
            _vidstate.vidimage.mt.arg[0]
                = 0x45
                | (s.clPixel == IntX.CCCC('B','G','R',12)
                    ? 8192
                    : 4096);
            // The division comes first, so a width of 4096 becomes 1024 and then 10240. A width
            // that is not a multiple of 4 is rounded down first.
            _vidstate.vidformat.xviddim[1] /= 4;
            _vidstate.vidformat.xdatdim[1] /= 4;
            _vidstate.vidformat.xviddim[1] *= 10;
            _vidstate.vidformat.xdatdim[1] *= 10;
        } else
        if (s.clMode == 98
                && (s.clPixel == IntX.CCCC('R','G','B',8)
                    || s.clPixel == IntX.CCCC('B','G','R',8))) {
            _vidstate.vidformat.dat.pixbits[0][0][0] = 8;
            _vidstate.vidformat.dat.pixbits[0][0][1] = 8;
            _vidstate.vidformat.vid.pixbits[0][0][0] = 8;
            _vidstate.vidformat.vid.pixbits[0][0][1] = 8;
            _vidstate.vidformat.is.pixelsperclock = 1;
            _vidstate.vidformat.is.pixiesperclock = 3;
            _vidstate.vidformat.dat.pixhints[0] = s.clPixel == IntX.CCCC('R','G','B',8) ? 67 : 3;
            _vidstate.vidformat.dat.pixmems[0] = 4108;
            _vidstate.vidformat.xviddim[0]
                = _vidstate.vidformat.xdatdim[0]
                = _vidstate.vidformat.xdatdim[3]
                = _vidstate.vidformat.xviddim[3]
                    = 4;
        } else
        if (s.clMode == 109
                && (s.clPixel == IntX.CCCC('R','G','B',8)
                    || s.clPixel == IntX.CCCC('B','G','R',8))) {
            _vidstate.vidformat.dat.pixbits[0][0][0] = 8;
            _vidstate.vidformat.dat.pixbits[0][0][1] = 8;
            _vidstate.vidformat.vid.pixbits[0][0][0] = 8;
            _vidstate.vidformat.vid.pixbits[0][0][1] = 8;
            _vidstate.vidformat.is.pixelsperclock = 1;
            _vidstate.vidformat.is.pixiesperclock = 6;
            _vidstate.vidformat.dat.pixhints[0] = s.clPixel == IntX.CCCC('R','G','B',8) ? 67 : 3;
            _vidstate.vidformat.dat.pixmems[0] = 4108;
            _vidstate.vidformat.xviddim[0]
                = _vidstate.vidformat.xdatdim[0]
                = _vidstate.vidformat.xdatdim[3]
                = _vidstate.vidformat.xviddim[3]
                    = 2;
            } else
        if (s.clMode == 109
                && (s.clPixel == IntX.CCCC('R','G','B',12) // RGB
                    || s.clPixel == IntX.CCCC('B','G','R',12))) { // BGR
            _vidstate.vidformat.dat.pixbits[0][0][0] = 12;
            _vidstate.vidformat.dat.pixbits[0][0][1] = 12;
            _vidstate.vidformat.vid.pixbits[0][0][0] = 12;
            _vidstate.vidformat.vid.pixbits[0][0][1] = 12;
            _vidstate.vidformat.is.pixelsperclock = 1;
            _vidstate.vidformat.is.pixiesperclock = 3;
            _vidstate.vidformat.dat.pixhints[0] = (s.clPixel == IntX.CCCC('R','G','B',12)
                ? 67 : 3);
            _vidstate.vidformat.dat.pixmems[0] = 2;
            _vidstate.vidformat.xviddim[0]
                = _vidstate.vidformat.xdatdim[0]
                = _vidstate.vidformat.xdatdim[3]
                = _vidstate.vidformat.xviddim[3]
                    = 2;
        }

        // The camera's clock speed becomes the grabber's pixel clock, and cctick is derived from
        // it.
        _vidstate.vidformat.is.pixelclkfreq[0] = s.clSpeed;
        _vidstate.vidformat.is.pixelclkfreq[1] = 1;

        // With trigger mode 120 and exposure mode 105, the exposure shown comes from the camera
        // (ms to us) before ratecalc turns it into counters.
        if (s.trigmode == 120
                && s.expmode == 105)
            adjstate.exposure = s.exposure*1e3; // ms to us

        if (s.trigmode == 120) {
            ratecalc (s, _vidstate);
            framemode (_vidstate);
        } else {
            // Otherwise the trigger input is forced to None, PRINC bits 1 and 2 are cleared, and
            // both counters are set to their minimum of 1.
            adjstate.triginput = 110;
            _vidstate.xcdxxformat.PRINC &= ~1;
            _vidstate.xcdxxformat.PRINC &= ~2;
            _vidstate.xcdxxformat.exsync = 1;
            _vidstate.xcdxxformat.prin = 1;
        }

        super.cameraToFormatAndWidgets (_camera, _vidstate);
    }

    void widgetsToCameraAndFormat
            (CameraState _camera, Kpxvidstate _vidstate,
            Object _source) {

        // Rebuilds the grabber's trigger registers from adjstate on each widget change, then
        // passes control to the superclass.
        DalsaLineaState s = (DalsaLineaState) _camera;
        _vidstate.vidres.y.datsamples = adjstate.ydim;
        _vidstate.vidres.y.vidsamples = adjstate.ydim;

        // PRINC and EXSYNC are rebuilt from zero on each call. ratecalc and the switches below
        // then OR in or clear single bits, so the order of the steps matters.
        _vidstate.xcdxxformat.PRINC = 0;
        _vidstate.xcdxxformat.EXSYNC = 0;

        _vidstate.xcdxxformat.PRINC |= 2;
        _vidstate.xcdxxformat.PRINC |= 4;
        _vidstate.xcdxxformat.PRINC |= 8;
        _vidstate.xcdxxformat.PRINC |= 0x40;
        _vidstate.xcdxxformat.PRINC |= 0x1000;
        _vidstate.xcdxxformat.PRINC |= 0x8000;

        if (s.trigmode == 120) {
            // Editing the exposure resets the line rate to the constraint's maximum. ratecalc then
            // clamps the leftover period to zero. With 100 us at 50000 lines per second, 20 us -
            // 100 us is negative, so prin becomes 1.
            if (_source == ni_exposure)
                adjstate.linerate = ((MoiConstraintDbl) ni_linerate.getConstraints()).getMaxValue();
            ratecalc (s, _vidstate);
            framemode (_vidstate);
        } else
            adjstate.triginput = 110;
        // 43 sets bit 0x1 and clears 0x10, while 45 sets both. This is the inverse of the switch
        // in formatToCameraAndWidgets.
        switch (adjstate.triginput) {
        case 110:
            _vidstate.xcdxxformat.PRINC &= ~1;
            break;
        case 43:
            _vidstate.xcdxxformat.PRINC |= 1;
            _vidstate.xcdxxformat.PRINC &= ~0x10;
            break;
        case 45:
            _vidstate.xcdxxformat.PRINC |= 1;
            _vidstate.xcdxxformat.PRINC |= 0x10;
            break;
        default:
            break;
        }

        // MWETS is cleared first, so it is 512 only when the async line mode applies on this call.
        _vidstate.xcdxxformat.MWETS = 0;
        if ((_vidstate.xcdxxformat.PRINC & 0x8000) != 0
                && adjstate.linemode == 's') {
            _vidstate.xcdxxformat.MWETS = 512;
            // fpgaCL2E1Series models also have their vertical offset zeroed in async mode.
            if (fpgaCL2E1Series(model))
                _vidstate.vidformat.is.voffset = 0;
        }

        // This switch sets or clears bit 0x8000 after the MWETS step has tested it.
        switch (adjstate.vertinput) {
        case 109:
            _vidstate.xcdxxformat.PRINC |= 0x8000;
            break;
        case 115:
            _vidstate.xcdxxformat.PRINC &= ~0x8000;
            break;
        default:
            break;
        }

        _vidstate.xcdxxformat.PRINC &= ~4;

        super.widgetsToCameraAndFormat (_camera, _vidstate, _source);
    }

    /**
     *  Compute the exsync and prin counter values from the exposure and line rate.
     */
    private void ratecalc (CameraState _camera, Kpxvidstate _vidstate) {
        DalsaLineaState s = (DalsaLineaState) _camera;
        // Both counters are zeroed before recomputing, so a failure part-way does not leave stale
        // values.
        _vidstate.xcdxxformat.prin = 0;
        _vidstate.xcdxxformat.exsync = 0;

        // One tick is four clock periods. At clSpeed 40 that is 1e-7 s.
        final double cctick = 4 / (s.clSpeed * 1000000.0); // secs
        double exposure = adjstate.exposure / 1e6; // us to secs
        final double readout = pan_camctrl.infoLineOverhead (s) / 1e3; // ms to secs
        // The part of the line period left after readout and exposure, floored at 0. A linerate of
        // 0 gives Infinity here; the loop cannot reduce it, so it ends clamped to 65535 with shift
        // 7.
        double linerate = Math.max (0.0, 1.0 / adjstate.linerate - readout - exposure);

        // Both values are now in tick counts. For example, 100 us and a leftover of 5e-5 s at 1e-7
        // s per tick give 1000 and 500.
        exposure /= cctick; linerate /= cctick;

        // Counters are 16-bit.
        int shift;
        // Both counts are halved together until both fit in 16 bits. For example, an exposure of
        // 100000 ticks needs one halving to 50000, so the shift is 1.
        for (shift = 0;
                shift < 7 && ((int) exposure > 65535 || (int) linerate > 65535);
                shift++) {
            exposure /= 2; linerate /= 2;
        }
        // When the multipliers run out, shift stays at 7, the largest value that fits in 0x380,
        // and the counts are clamped to 65535.
        if (shift >= 7) {
            shift = 7;
            exposure = Math.min (exposure, 65535.0); linerate = Math.min (linerate, 65535.0);
        }

        // With an edge trigger, the line period comes from the input signal, so prin is set to its
        // minimum.
        if (adjstate.triginput != 110)
            linerate = 1.0;

        // Counts are rounded and kept at 1 or more, since zero-length counters are not produced.
        int xsync = IntX.round (Math.max (1.0, exposure));
        int prin  = IntX.round (Math.max (1.0, linerate));
        // The old multiplier is cleared before the new one is ORed in.
        _vidstate.xcdxxformat.PRINC &= ~0x380;
        _vidstate.xcdxxformat.PRINC |= shift << 7;
	    // The short cast stores values above 32767 as negatives. Readers mask with 0xffff to
	    // recover them.
	    _vidstate.xcdxxformat.exsync = (short) xsync;
	    _vidstate.xcdxxformat.prin = (short) prin;
    }

    /**
     *  Set the field periodicity.
     */
    private void framemode (Kpxvidstate _vidstate) {

        _vidstate.vidformat.is.fieldperiodicity = 1;

        if ((_vidstate.xcdxxformat.PRINC & 1)
                != 0)
            _vidstate.vidformat.is.fieldperiodicity = 1;
    }
    
    //
    // MuiSelectable
    //

    public void muiAction (Object _source, Object _event, Object _string) {
        // Comunicate between this panel and the camera panel.
        if (_source == lst_expmode) {
            // A change to either duplicated list is copied into the camera panel's matching list,
            // and its action is run there. That panel then drives the camera-state updates.
            pan_camctrl.lst_expmode.updateVar (lst_expmode.getTheVar().get());
            pan_camctrl.muiAction (pan_camctrl.lst_expmode, null, null);
            return;
        }
        if (_source == lst_trigmode) {
            pan_camctrl.lst_trigmode.updateVar (lst_trigmode.getTheVar().get());
            pan_camctrl.muiAction (pan_camctrl.lst_trigmode, null, null);
            return;
        }

        // dlg_tip is read and written only under this lock. Closing the dialog clears the
        // reference, so the next press builds a new dialog.
        synchronized (this) {
            if (_source instanceof MuiDialog && _source == dlg_tip) {
                dlg_tip = null;
                return;
            }
        }

        // Only the tip event is handled and then returns. Other button events fall through to the
        // common handling below.
        if (_source.equals(btn_std)) {
            if (_event instanceof Integer)
            switch (((Integer) _event).intValue()) {
            case 134217728:
                synchronized (this) {
                    // An open dialog is just made visible again. Otherwise a new non-modal one is
                    // built, with mesgTip wrapped to half the screen work width.
                    if (dlg_tip != null) {
                        dlg_tip.setVisible (true);
                    } else
                        dlg_tip = MuiMesgDialog.makeMuiMesgDialog (
                            MuiWindowX.parentMuiWindowOf(this), this, false,
                            new Frase (MuiWindowX.parentMuiWindowOf(this).getTitle()),
                            MuiWindowX.parentMuiWindowOf(this).getScriptTitle(),
                            Frase.roff (MuiStyle.largeLabelFont(),
                                (MuiAWT.getScreenWorkWidth()) / 2, mesgTip),
                            MuiStyle.largeLabelFont());
                }
                return;
            default:
                break;
            }
        }

        // Update local display.
        if (_source instanceof MuiInput)
            getMuiInput(_source);

        super.muiAction1 (_source, _event);
    }
 
    private String cameraName (int _submodel) {
        // Only submodels 399 and 400 get a camera name; any other submodel gives an empty string.
        String camera = "";
        switch (_submodel) {
            case 399:
                camera = "LA_CC_04K05";
                break;
            case 400:
                camera = "LA_CC_08K05";
                break;
        }
        return camera;
    }

    /**
     * Splices the camera panel's upload bytes into the grabber's camera-control block. The leading
     * reset, transmit-EOT, receive-EOT and init sections are kept, and anything after them is
     * replaced.
     */
    protected void exportCameraToFormat (CameraState _camera, Kpxvidstate _vidstate) {
        if (pan_camctrl == null)
            return;
        try {
            // Example: section counts of 4, 1, 1 and 10 give an offset of 16. With 30 upload
            // bytes, the new array is 46 long.
            int offset = _vidstate.camcntl.cntlcntreset
                    + _vidstate.camcntl.cntlcntxmteot
                    + _vidstate.camcntl.cntlcntrcveot
                    + _vidstate.camcntl.cntlcntinit;
            byte[] adjdata = pan_camctrl.getUploadDataStream();
            byte[] initdata = new byte[offset + adjdata.length];
            // cntldata8 must hold at least offset bytes, or arraycopy throws.
            System.arraycopy (_vidstate.camcntl.cntldata8, 0,
                    initdata, 0, offset);
            System.arraycopy (adjdata, 0,
                    initdata, offset, adjdata.length);
            _vidstate.camcntl.cntldata8 = initdata;
            // The adjustment length is recorded so that downloadFormatToCamera can slice the same
            // bytes back out.
            _vidstate.camcntl.cntlcntadj = adjdata.length;
            // The timeout and retries never go below their current values. The camera's retry
            // count gets one extra attempt.
            _vidstate.camcntl.cntlrcvtout
                = Math.max (_vidstate.camcntl.cntlrcvtout,
                    pan_camctrl.getUploadDataTimeout());
            _vidstate.camcntl.cntlretries
                = Math.max (_vidstate.camcntl.cntlretries,
                    pan_camctrl.getUploadDataRetries() + 1);
            SerialControlParms parms = pan_camctrl.getRS232Parms();
            // The stored parameter is ten times the baud rate, set only when the panel has serial
            // parameters.
            if (parms != null)
                _vidstate.camcntl.cntlparms[0] = parms.baud * 10;
        } catch (SerialControlException e) {ErrLog.post (this, e);}
    }

    /**
     * Reverses the export: when the control mode is 4 and an adjustment section exists, those
     * bytes are handed to the camera panel.
     */
    void downloadFormatToCamera (CameraState _camera, Kpxcamcntl _cntl) {
        if (_cntl.cntlmode != 4 || _cntl.cntlcntadj == 0)
            return;
        try {
            byte[] adjdata = new byte[_cntl.cntlcntadj];
            // The slice starts after the four leading sections, using the same offset sum as
            // exportCameraToFormat.
            System.arraycopy (_cntl.cntldata8,
                    _cntl.cntlcntreset + _cntl.cntlcntxmteot
                        + _cntl.cntlcntrcveot + _cntl.cntlcntinit,
                    adjdata, 0, adjdata.length);
            pan_camctrl.setUploadDataStream (adjdata);
        } catch (SerialControlException e) {ErrLog.post (this, e);}
    }
}
