/*
 * Runs a capture-adjustment panel for a Camera Link camera with a serial control channel, and
 * keeps three records in step: the camera state edited by the embedded control panel, the panel's
 * own trigger and rate state (adjstate), and the frame grabber's video format (Kpxvidstate). The
 * constructor restores per-unit state from the shared keeper, builds the widgets and cards, and
 * dispose writes the state back. The overridden conversion methods translate in each direction.
 * ratecalc turns exposure and frame rate into 16-bit exsync and prin counts with a power-of-two
 * prescale, and framemode derives the field periodicity from the resulting PRINC bits.
 * exportCameraToFormat and downloadFormatToCamera move the control panel's serial command bytes
 * into and out of the format's camcntl buffer.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXBaumerHXC40Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
    /**
     * Shared per-unit store indexed by getUnitID(), holding camstate, adjstate, camlinkparm and
     * wbparm. The constructor reads clones from it and dispose writes back, so settings outlive
     * the panel.
     */
    final PIXCIDXXBaumerHXC40Parms keeper;
    /**
     * Bound to the camera state's triggerMode, with 102 for Free-Run and 115 for Triggered.
     * muiAction forwards its changes to the control panel's own trigger-mode widget instead of
     * handling them here.
     */
    MuiListInput lst_triggerMode;

    MuiNumInput ni_exposure;

    MuiNumInput ni_framerate;

    /**
     * Bound to the same adjstate.framerate as ni_framerate. flp_framerate shows only one of the
     * two, and getMuiInput reads only the one that changed.
     */
    MuiNumInput ni_trigerate;

    MuiListInput lst_triginput;

    MuiDoxInput dox_trigmode;

    /**
     * Flip keyed 102 (ni_framerate) or 116 (ni_trigerate). setMuiDisable picks the key from
     * whether the trigger input is an edge.
     */
    MuiFlip flp_framerate;

    MuiListInput lst_bitpack;

    /**
     * Also assigned to the inherited captadjparms, so base-class code and this class edit the same
     * object.
     */
    PIXCIDXXBaumerHXC40State adjstate;

    /**
     * Also assigned to the inherited camctrl. Several methods cast it to BaumerHXC40Control after
     * an instanceof check.
     */
    CameraControlRS232 pan_camctrl;

    /**
     * Outer card (Capt, Preset, optional Color). It is still null during the first setMuiDisable
     * call, so card switching checks it first.
     */
    MuiCard card;

    /**
     * Inner capture card holding the Buf, Res and Trig pages.
     */
    MuiCard card0;

    /**
     * Frame-grabber model. It is passed to fpgaCL2E1Series and fgCLMode to decide which
     * bit-packing, trigger and tap options exist.
     */
    int model;

    /**
     * Camera submodel code. It selects the camera name, whether the color and white-balance
     * widgets are built, and the per-tap rate table.
     */
    int submodel;

    MuiStdBtn btn_std;

    /**
     * Tip dialog, created on first demand and cleared when it reports an action. Both accesses are
     * synchronized on this panel.
     */
    MuiDialog dlg_tip;

    Frase mesgTip;

    MuiBoxN box_trig;

    /**
     * Device info for this unit; it may be null. Each check that reads fpgalevel states its own
     * default for the null case.
     */
    Kxcdevinfo info;

    /**
     * Options bits used here are 1 (fresh camera and adjust state), 0x4 (fresh serial parms) and
     * 0x40 (defer show-and-tell and hooks). Every other option is only passed to the base class.
     */
    public PIXCIDXXBaumerHXC40Adjust(MuiFrame parent, Kpxlib pxlib, VideoImageObj pxobj, ImageVorkerVideo ivv, int options, int model, int submodel, String muititle) {
        super(parent, pxlib, pxobj, ivv, true, options);
        keeper = PIXCIDXXBaumerHXC40Parms.keeper;
        adjstate = null;
        this.model = model;
        this.submodel = submodel;
        // A fresh camera state is made when option bit 1 is set or the keeper has none for this
        // unit, so the clone on the next lines never reads null.
        if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null) {
            keeper.camstate[getUnitID()] = new BaumerHXC40State();
        }
        // The saved adjust state is cloned so that edits stay local until dispose stores them.
        // Option bit 1 discards it in favour of a new default object.
        if ((options & 1) == 0 && keeper.adjstate[getUnitID()] != null)
            captadjparms = adjstate = (PIXCIDXXBaumerHXC40State) keeper.adjstate[getUnitID()].clone();
        else
            captadjparms = adjstate = new PIXCIDXXBaumerHXC40State();
        // Option bit 2 forces fresh serial settings. Otherwise the saved ones are reused and
        // marked open when a camera object is present and ctrlmode is not OFFLINE.
        if ((options & 0x4) != 0 || keeper.camlinkparm[getUnitID()] == null) {
            // The flag tells the new serial parms whether a camera object exists.
            keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms((pxobj != null));
        } else {
            if (pxobj != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
                keeper.camlinkparm[getUnitID()].open = 1;
        }
        // A clone is worked on for the same reason as adjstate: the keeper is only updated in
        // dispose.
        camstate = (BaumerHXC40State) keeper.camstate[getUnitID()].clone();
        // Tap counts are clamped to what the grabber model supports before the control panel is
        // built around this state.
        modelToCamera(camstate);
        // Without a camera object, the control panel receives the null serial parms and control
        // objects instead of the keeper's parms and a unit-bound serial control. Option 0x40
        // passes NOSHOWANDTELL, which leaves showAndTell to the setHooks override.
        camctrl = pan_camctrl = new BaumerHXC40Control(this, (BaumerHXC40State) camstate, (pxobj == null) ? nullPxlibCameraLinkSerialControlParms() : keeper.camlinkparm[getUnitID()], muititle, cameraName(submodel), (pxobj == null) ? nullPxlibCameraLinkSerialControl() : new KxclibCamLinkSerialControl(pxlib, getUnitID()), "", ((options & 0x40) != 0) ? CameraControlPanel.NOSHOWANDTELL : 0);
        MoiFrases mcf = new MoiFrases(getClass());
        this.mesgTip = mcf.ftext("The camera manufacturer has not specified allowable or suggested limits for the Controlled Frame Rate.  Image quality will be affected if the Controlled Frame Rate is too large.  Reduce the Controlled Frame Rate as needed for acceptable image quality.");
        this.info = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());
        // The values 102 and 115 for this list recur as rs.triggerMode tests in setMuiDisable,
        // cameraToFormatAndWidgets and framemode.
        this.lst_triggerMode = new MuiListInput(this, new RefIntVar(((BaumerHXC40State) this.camstate).triggerMode), mcf, "Camera Trigger Mode", MuiStyle.intWidth, true, 32);
        this.lst_triggerMode.addItem(mcf, "Free-Run", 102);
        this.lst_triggerMode.addItem(mcf, "Triggered", 115);
        this.lst_triggerMode.fixVar();
        this.lst_triggerMode.setTip(mcf, "Camera's operating mode; a duplicate of the Trigger Mode control for convenience. See the Baumer camera's manual for more information.");
        // Trigger-mode values: 115 Single Shot, 99 Continuous, and 23 Cont. TrigStart.
        // widgetsToCameraAndFormat and formatToCameraAndWidgets translate these to and from PRINC
        // and EXSYNC bits.
        this.dox_trigmode = new MuiDoxInput(this, new RefIntVar(this.adjstate.trigmode), -1, true, 131072);
        this.dox_trigmode.addItem(mcf, "Single Shot", 115, true);
        this.dox_trigmode.addItem(mcf, "Continuous", 99, true);
        // Cont. TrigStart is listed only on CL2E1-series grabbers. It is enabled when the FPGA
        // level is unknown or at least 37.
        if (fpgaCL2E1Series(model))
            this.dox_trigmode.addItem(mcf, "Cont. TrigStart", 23, (this.info == null || this.info.fpgalevel >= 37));
        this.dox_trigmode.fixVar();
        this.dox_trigmode.setTip(mcf, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");
        // Trigger-input values: 110 None, 43 Rising Edge, 45 Falling Edge, 98 Snap Button. The two
        // edge values switch the rate widget to the retrigger-period form.
        this.lst_triginput = new MuiListInput(this, new RefIntVar(this.adjstate.triginput), mcf, "Trigger Input", MuiStyle.intWidth, true, 32);
        this.lst_triginput.addItem(mcf, "None", 110);
        this.lst_triginput.addItem(mcf, "Rising Edge", 43);
        this.lst_triginput.addItem(mcf, "Falling Edge", 45);
        this.lst_triginput.addItem(mcf, "Snap Button", "Button", 98);
        this.lst_triginput.fixVar();
        this.lst_triginput.setTip(mcf, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");
        // These starting bounds are replaced by setMuiConstraints, which derives them from
        // adjstate.camclock.
        this.ni_exposure = new MuiNumInput(this, mcf, "Controlled Exposure", null, new RefDblVar(this.adjstate.exposure), new MoiConstraintDblTime(0.03279763857002296D, Math.pow(2.0D, 16.0D) * Math.pow(2.0D, 7.0D) * 1.0D / 30.49D), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 2, 2), new MoiIncDecDbl(10.0D), MuiStyle.intWidth, -1069481952);
        this.ni_exposure.setTip(mcf, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");
        this.ni_framerate = new MuiNumInput(this, mcf, "Controlled Frame Rate", null, new RefDblVar(this.adjstate.framerate), new MoiConstraintDblFreq(0.005D, 15.0D), new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786438, 262144, 262144), new MoiIncDecDbl(1.0D, 1.0D, 5, 4), MuiStyle.intWidth, -1069481952);
        this.ni_framerate.setTip(mcf, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
        // The retrigger period edits the same framerate value. ratecalc forces prin to 1 for edge
        // inputs, so here the value only bounds how soon a new edge is accepted.
        this.ni_trigerate = new MuiNumInput(this, mcf, "Min. Retrigger Period", null, new RefDblVar(this.adjstate.framerate), new MoiConstraintDblFreq(0.005D, 15.0D), new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786528, 32, 262144), new MoiIncDecDbl(1.0D, 1.0D, 5, 4), MuiStyle.intWidth, -1069481952);
        this.lst_bitpack = new MuiListInput(this, new RefIntVar(this.adjstate.bitpack), mcf, "Bit Packing", MuiStyle.intWidth, true, 32);
        this.lst_bitpack.addItem(mcf, "Off", 0);
        // Packing can be turned On only for CL2E1-series grabbers whose FPGA level is unknown or
        // at least 2. Otherwise the list holds only Off (0).
        if (fpgaCL2E1Series(model) && (this.info == null || this.info.fpgalevel >= 2))
            this.lst_bitpack.addItem(mcf, "On", 1);
        this.lst_bitpack.fixVar();
        this.lst_bitpack.setTip(mcf, "With a bit depth of 10 or 12: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");
        this.btn_std = new MuiStdBtn(this, 134217728, 64);
        // Only these color submodels get the white-balance panel and the Bayer sharpen and
        // algorithm widgets. The layout below adds each one only when it is non-null.
        if (submodel == 15624 || submodel == 15631 || submodel == 15633 || submodel == 15635) {
            this.pan_whitebalance2 = new WhiteBalance2Panel(null, pxlib, pxobj, ivv, keeper.wbparm[getUnitID()], 513);
            addBayerSharpenWidget(mcf);
            addBayerAlgWidget(mcf);
        }
        this.flp_framerate = new MuiFlip();
        this.flp_framerate.addFlip(102, this.ni_framerate);
        this.flp_framerate.addFlip(116, this.ni_trigerate);
        // Passing null reads every widget into adjstate. Both rate widgets write framerate, so the
        // retrigger-period value, read last, is the one kept.
        getMuiInput(null);
        // This runs before card and card0 exist, which is why setMuiDisable tests them for null
        // before bringing the trigger card forward.
        setMuiDisable(this.camstate);
        this.box_trig = new MuiBoxN(mcf, "Trigger", new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(this.box_trig, 0, -1, 2, 1, GridBagConstraints.EAST, this.lst_triggerMode);
        AwtX.gridBagAdd(this.box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, this.ni_exposure);
        AwtX.gridBagAdd(this.box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, this.flp_framerate);
        AwtX.gridBagAdd(this.box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, this.lst_triginput);
        AwtX.gridBagAdd(this.box_trig, 0, -1, 2, 1, GridBagConstraints.EAST, this.dox_trigmode, MuiStyle.getScaledVerticalInsets(50));
        // The standard button's EXCLA action opens the frame-rate tip dialog; see muiAction.
        AwtX.gridBagAdd(this.box_trig, 0, 2, 1, 1, GridBagConstraints.SOUTHWEST, this.btn_std);
        MuiBoxN mp_res = new MuiBoxN(mcf, "Resolution", new GridBagLayout(), 3407872);
        if (fpgaCL2E1Series(model))
            AwtX.gridBagAdd(mp_res, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_bitpack);
        if (this.ni_sharpen != null)
            AwtX.gridBagAdd(mp_res, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_sharpen);
        if (this.lst_bayeralg != null)
            AwtX.gridBagAdd(mp_res, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_bayeralg);
        // btn_aoiall and btn_aoisub come from the base class. isCaptureAllEnabled and
        // isCaptureSubEnabled decide which one is usable.
        AwtX.gridBagAdd(mp_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_aoiall, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(mp_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_aoisub);
        addPreliminaryWarning(new MuiBoxN(mcf, "Note", new GridBagLayout(), 3407872));
        this.card0 = new MuiCard(393216);
        this.card0.addCard(mcf, "Buf", "Capt Buf", this.box_bufs);
        this.card0.addCard(mcf, "Res", "Capt Res", mp_res);
        this.card0.addCard(mcf, "Trig", "Capt Trig", this.box_trig);
        this.card = new MuiCard(1310720);
        // The Capture card combines the inner Buf/Res/Trig cards with the base class's live box.
        this.card.addCard(mcf, "Capt", new MuiBox1(mcf, "Capture", new MuiBorderPanel(null, null, this.card0, null, this.box_live)));
        this.card.addCard(mcf, "Preset", this.pan_saved);
        if (this.pan_whitebalance2 != null)
            this.card.addCard(mcf, "Color", new MuiBox1(mcf, "Color & White Balance", this.pan_whitebalance2));
        swingSetLayout(new BorderLayout());
        swingAdd("East", new MuiBox1(muititle, this.pan_camctrl));
        // The centre title comes from the configured model of the camera's unit, or from the board
        // name when there is no camera object.
        swingAdd("Center", new MuiBox1((pxobj == null) ? pxlib.getBoardName() : pxlib.modelName(pxlib.getConfModel(pxobj.getUnitID()), true), this.card));
        pack();
        setDefaultLocation();
        setVisible(true);
        // With option 0x40 the hooks are not set here; a later setHooks call runs the override
        // below, which first lets the control panel show itself.
        if ((options & 0x40) == 0)
            super.setHooks();
    }

    /**
     * showAndTell runs only when it was held back by option 0x40 and the control panel is the
     * expected type. The base hooks are set in every case.
     */
    @Override
    protected void setHooks() {
        if ((this._options & 0x40) != 0 && this.pan_camctrl instanceof BaumerHXC40Control)
            ((BaumerHXC40Control) this.pan_camctrl).showAndTell();
        super.setHooks();
    }

    /**
     * Saves the control panel's camera state, serial parms and a clone of adjstate to the keeper
     * before disposing the control panel, so the states are read while it still exists. A
     * ClassCastException leaves the earlier camera state in the keeper.
     */
    @Override
    public void dispose() {
        if (this.pan_camctrl != null) {
            try {
                keeper.camstate[getUnitID()] = (BaumerHXC40State) this.pan_camctrl.getCameraState();
            } catch (ClassCastException classCastException) {}
            // The serial parms are stored only when their class matches the keeper's, so the null
            // parms given when there is no camera object do not replace real ones.
            if ((this.pan_camctrl.getRS232Parms()).getClass().getName().equals((keeper.camlinkparm[getUnitID()]).getClass().getName()))
                keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) this.pan_camctrl.getRS232Parms();
            keeper.adjstate[getUnitID()] = (PIXCIDXXBaumerHXC40State) this.adjstate.clone();
        }
        if (this.pan_camctrl != null)
            this.pan_camctrl.dispose();
        // White-balance parms are copied back only for the color submodels that built the panel.
        if (this.pan_whitebalance2 != null)
            keeper.wbparm[getUnitID()] = this.pan_whitebalance2.getParmsCopy();
        super.dispose();
    }

    public static int getAdjustPanelType() {
        return TYPECAMERACUSTOM;
    }

    /**
     * Records the values of the trigger box widgets plus the trigger-mode list for exsync
     * snapshots.
     */
    @Override
    protected void snapExsyncParameters(RefString exsyncnames, Object[] exsyncvalues) {
        snapParameters(exsyncnames, exsyncvalues, this.box_trig, this.lst_triggerMode);
    }

    /**
     * muiin names the widget that changed, or null for all. Because both rate widgets feed
     * adjstate.framerate, only the changed one is read. Otherwise the hidden widget's stale value
     * would overwrite the edit.
     */
    @Override
    void getMuiInput(Object muiin) {
        this.adjstate.bitpack = this.lst_bitpack.getTheVar().get();
        this.adjstate.trigmode = this.dox_trigmode.getTheVar().get();
        this.adjstate.triginput = this.lst_triginput.getTheVar().get();
        this.adjstate.exposure = ((RefDbl) this.ni_exposure.getTheVar()).get();
        if (muiin == null || muiin == this.ni_framerate)
            this.adjstate.framerate = ((RefDbl) this.ni_framerate.getTheVar()).get();
        if (muiin == null || muiin == this.ni_trigerate)
            this.adjstate.framerate = ((RefDbl) this.ni_trigerate.getTheVar()).get();
        super.getMuiInput(muiin);
    }

    /**
     * Inverse of getMuiInput. Both rate widgets receive the same framerate, so whichever is
     * flipped in shows the current value.
     */
    @Override
    void setMuiInput() {
        this.lst_bitpack.updateVar(this.adjstate.bitpack);
        this.ni_exposure.updateVar(this.adjstate.exposure);
        this.ni_framerate.updateVar(this.adjstate.framerate);
        this.ni_trigerate.updateVar(this.adjstate.framerate);
        this.lst_triginput.updateVar(this.adjstate.triginput);
        this.dox_trigmode.updateVar(this.adjstate.trigmode);
        this.lst_triggerMode.updateVar(((BaumerHXC40State) this.camstate).triggerMode);
        super.setMuiInput();
    }

    /**
     * Limits follow ratecalc's counters. The tick is 1024/camclock seconds, and exposure is in
     * milliseconds. The maximum is 2^16 counts at the largest 2^7 prescale; the minimum is 2000
     * times the tick, that is two ticks expressed in ms. For example, a camclock of 1,024,000
     * gives a 0.001 s tick, a 2 ms minimum and an 8,388,608 ms maximum.
     */
    @Override
    void setMuiConstraints(CameraState cs, Kpxvidstate capdef) {
        BaumerHXC40State rs = (BaumerHXC40State) cs;
        double mintime = 2000.0D * (1024.0D / this.adjstate.camclock);
        double maxtime = Math.pow(2.0D, 16.0D) * Math.pow(2.0D, 7.0D) * 1000.0D * (1024.0D / this.adjstate.camclock);
        double minrate = 0.005D;
        // The fastest rate leaves 0.002 added to the camera's readout period; a readoutPeriod of
        // 9.998 allows at most 100.
        double maxrate = 1000.0D / (rs.readoutPeriod + 0.002D);
        this.ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(mintime, maxtime));
        this.ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minrate, maxrate));
        this.ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minrate, maxrate));
        // The stored values are clamped as well as the widgets, so a later ratecalc never works
        // from an out-of-range exposure or rate.
        this.adjstate.exposure = Math.min(maxtime, Math.max(mintime, this.adjstate.exposure));
        this.adjstate.framerate = Math.min(maxrate, Math.max(minrate, this.adjstate.framerate));
        super.setMuiConstraints(cs, capdef);
    }

    /**
     * The trigger widgets are usable only when the serial channel is open or offline and the
     * camera is Triggered (115) with triggerSource 8. The frame rate also needs the None input
     * plus Continuous or Cont. TrigStart, and the exposure needs triggerExposure 120. The
     * retrigger period depends only on an edge input.
     */
    @Override
    void setMuiDisable(CameraState state, Kpxvidstate vidstate) {
        BaumerHXC40State rs = (BaumerHXC40State) state;
        this.lst_triggerMode.setActive(this.pan_camctrl.isChannelOpenOrOffline(), 0);
        // Packing is offered for every depth except 8-bit pixels, whose low byte of pixelFormat is
        // 8.
        this.lst_bitpack.setActive(((rs.pixelFormat & 0xFF) != 8), 0);
        // The previous active states are saved so that the trigger card is raised only on an
        // inactive-to-active change, not on every refresh.
        boolean olds = this.lst_triginput.getActive();
        boolean oldf = this.ni_framerate.getActive();
        boolean olde = this.ni_exposure.getActive();
        boolean oldy = this.dox_trigmode.getActive();
        boolean oldir = this.ni_trigerate.getActive();
        boolean isOn = this.pan_camctrl.isChannelOpenOrOffline();
        this.lst_triginput.setActive((isOn && rs.triggerMode == 115 && rs.triggerSource == 8), 0);
        this.ni_framerate.setActive((isOn && rs.triggerMode == 115 && rs.triggerSource == 8 && this.adjstate.triginput == 110 && (this.adjstate.trigmode == 99 || this.adjstate.trigmode == 23)), 0);
        this.ni_exposure.setActive((isOn && rs.triggerMode == 115 && rs.triggerSource == 8 && rs.triggerExposure == 120), 0);
        this.dox_trigmode.setActive((isOn && rs.triggerMode == 115 && rs.triggerSource == 8), 0);
        this.ni_trigerate.setActive((this.adjstate.triginput == 43 || this.adjstate.triginput == 45), 0);
        this.flp_framerate.setFlip((this.adjstate.triginput == 43 || this.adjstate.triginput == 45) ? 116 : 102);
        // bring the trigger card forward when any trigger control has just become active
        if ((!olds && this.lst_triginput.getActive()) || (!oldf && this.ni_framerate.getActive()) || (!olde && this.ni_exposure.getActive()) || (!oldy && this.dox_trigmode.getActive()) || (!oldir && this.ni_trigerate.getActive()))
            try {
                // setCard errors are ignored, so a missing card name cannot abort the enable pass.
                if (this.card != null && this.card0 != null) {
                    this.card.setCard("Capt");
                    this.card0.setCard("Trig");
                }
            } catch (IllegalArgumentException illegalArgumentException) {}
        super.setMuiDisable(state, vidstate);
    }

    /**
     * Reads a loaded video format back into the camera state and adjstate, the reverse of
     * widgetsToCameraAndFormat and bitdepthToFormat.
     */
    @Override
    void formatToCameraAndWidgets(CameraState cs, Kpxvidstate capdef) {
        BaumerHXC40State rs = (BaumerHXC40State) cs;
        rs.clTaps = capdef.vidformat.is.pixelsperclock;
        // Only the low byte, the bit depth, is replaced; the high byte of pixelFormat is kept.
        rs.pixelFormat = rs.pixelFormat & 0xFF00 | capdef.vidformat.dat.pixbits[0][0][1];
        // Packing is inferred only above 8 bits, from pixmems bit 0x1000. The packed codes 4101
        // (0x1005) and 4099 (0x1003) written by bitdepthToFormat carry it, and the unpacked 2050
        // (0x802) does not.
        if (capdef.vidformat.dat.pixbits[0][0][0] > 8)
            this.adjstate.bitpack = ((capdef.vidformat.dat.pixmems[0] & 0x1000) != 0) ? 1 : 0;
        // Subsampling is packed as width factor in the high byte and height factor in the low
        // byte, so 2x2 becomes 0x0202. It is taken only when both pixel ratios have denominator 1.
        if (capdef.vidformat.pixelwidth[1] == 1 && capdef.vidformat.pixelheight[1] == 1)
            rs.subsample = capdef.vidformat.pixelwidth[0] << 8 | capdef.vidformat.pixelheight[0] & 0xFF;
        int aoiy = rs.aoiHeight[0];
        for (int aoiws = 1; aoiws < rs.aoiN; aoiws++)
            aoiy += rs.aoiHeight[aoiws];
        // When the summed AOI heights no longer match the format height times the vertical factor,
        // the AOIs collapse to one. For example, yviddim[1] 512 with factor 2 gives a single
        // 1024-row AOI.
        if (aoiy != capdef.vidformat.yviddim[1] * (rs.subsample & 0xFF)) {
            rs.aoiHeight[0] = capdef.vidformat.yviddim[1] * (rs.subsample & 0xFF);
            rs.aoiN = 1;
        }
        rs.aoiWidth = capdef.vidformat.xviddim[1] * (rs.subsample >> 8);
        if ((capdef.xcdxxformat.PRINC & 0x2) == 0) {
            this.adjstate.trigmode = 115;
        } else {
            this.adjstate.trigmode = 99;
        }
        // Inverse of the polarity written in cameraToFormatAndWidgets and
        // widgetsToCameraAndFormat: PRINC bit 0x4 set means polarity 110.
        if ((capdef.xcdxxformat.PRINC & 0x4) == 0) {
            rs.triggerPolarity = 112;
        } else {
            rs.triggerPolarity = 110;
        }
        double tclk = 1024.0D / this.adjstate.camclock;
        int exsyncvalue = capdef.xcdxxformat.exsync & 0xFFFF;
        int prinvalue = capdef.xcdxxformat.prin & 0xFFFF;
        // The prescale is the 3-bit field PRINC bits 7-9, written by ratecalc. Each count is worth
        // one tick times 2^scale.
        int scale = (capdef.xcdxxformat.PRINC & 0x380) >> 7;
        double exsyncperiod = exsyncvalue * tclk * Math.pow(2.0D, scale);
        double prinperiod = prinvalue * tclk * Math.pow(2.0D, scale);
        // For example, with a 0.001 s tick, exsync 10, prin 90 and scale 0: exsync is 0.01 s, the
        // rate is 1/0.1 = 10, and the exposure is 10 ms.
        this.adjstate.framerate = 1.0D / (exsyncperiod + prinperiod);
        this.adjstate.exposure = exsyncperiod * 1000.0D;
        // EXSYNC bit 0x40 is the Cont. TrigStart marker set by widgetsToCameraAndFormat. PRINC bit
        // 0x10 then picks the falling edge over the rising one.
        if ((capdef.xcdxxformat.EXSYNC & 0x40) == 64) {
            switch (capdef.xcdxxformat.PRINC & 0x10) {
                case 0:
                    this.adjstate.triginput = 43;
                    break;
                case 16:
                    this.adjstate.triginput = 45;
                    break;
            }
            this.adjstate.trigmode = 23;
        } else {
            // Bits 0x1 (edge trigger), 0x2 (continuous) and 0x10 (falling edge) give eight
            // combinations, and every one has a case. Neither trigger nor continuous means Snap
            // Button Single Shot, and 0x2 alone means None Continuous.
            switch (capdef.xcdxxformat.PRINC & 0x13) {
                case 0:
                case 16:
                    this.adjstate.triginput = 98;
                    this.adjstate.trigmode = 115;
                    break;
                case 1:
                case 3:
                    this.adjstate.triginput = 43;
                    this.adjstate.trigmode = ((capdef.xcdxxformat.PRINC & 2) != 0) ? 99 : 115;
                    break;
                case 2:
                case 18:
                    this.adjstate.triginput = 110;
                    this.adjstate.trigmode = 99;
                    break;
                case 17:
                case 19:
                    this.adjstate.triginput = 45;
                    this.adjstate.trigmode = ((capdef.xcdxxformat.PRINC & 2) != 0) ? 99 : 115;
                    break;
            }
        }
        framemode(capdef);
        super.formatToCameraAndWidgets(cs, capdef);
    }

    /**
     * Sets both depth entries and the memory packing code from the camera's bit depth. The depth
     * also sets the horizontal granule (xviddim and xdatdim entries 0 and 3) that
     * aoiToWidgetsAndCameraAndFormat rounds widths to. Depths other than 8, 10 and 12 leave the
     * packing and granules as they were.
     */
    private void bitdepthToFormat(BaumerHXC40State rs, Kpxvidstate capdef) {
        capdef.vidformat.dat.pixbits[0][0][0] = rs.pixelFormat & 0xFF;
        capdef.vidformat.dat.pixbits[0][0][1] = rs.pixelFormat & 0xFF;
        capdef.vidformat.is.hoffset = 0;
        switch (rs.pixelFormat & 0xFF) {
            case 8:
                capdef.vidformat.dat.pixmems[0] = 1;
                capdef.vidformat.xviddim[0] = capdef.vidformat.xviddim[3] = 4;
                capdef.vidformat.xdatdim[0] = capdef.vidformat.xdatdim[3] = 4;
                // Ten taps use a granule of 10. The horizontal offset of 1 applies when the FPGA
                // level is unknown or at most 45.
                if (rs.clTaps == 10) {
                    capdef.vidformat.xviddim[0] = capdef.vidformat.xviddim[3] = 10;
                    capdef.vidformat.xdatdim[0] = capdef.vidformat.xdatdim[3] = 10;
                    if (this.info == null || this.info.fpgalevel <= 45)
                        capdef.vidformat.is.hoffset = 1;
                }
                break;
            case 10:
            case 12:
                capdef.vidformat.dat.pixmems[0] = 2050;
                capdef.vidformat.xviddim[0] = capdef.vidformat.xviddim[3] = 2;
                capdef.vidformat.xdatdim[0] = capdef.vidformat.xdatdim[3] = 2;
                // Packing applies only on CL2E1-series grabbers. Packed 10-bit widens the granule
                // to 4, and packed 12-bit keeps 2 with its own code.
                if (fpgaCL2E1Series(this.model) && this.adjstate.bitpack == 1 && (rs.pixelFormat & 0xFF) == 10) {
                    capdef.vidformat.dat.pixmems[0] = 4101;
                    capdef.vidformat.xviddim[0] = capdef.vidformat.xviddim[3] = 4;
                    capdef.vidformat.xdatdim[0] = capdef.vidformat.xdatdim[3] = 4;
                } else if (fpgaCL2E1Series(this.model) && this.adjstate.bitpack == 1 && (rs.pixelFormat & 0xFF) == 12) {
                    capdef.vidformat.dat.pixmems[0] = 4099;
                    capdef.vidformat.xviddim[0] = capdef.vidformat.xviddim[3] = 2;
                    capdef.vidformat.xdatdim[0] = capdef.vidformat.xdatdim[3] = 2;
                }
                break;
        }
    }

    /**
     * Clamps the tap count to the grabber mode bits. Without fgCLMode bit 0x2, anything above 2
     * taps at 8 bits or more becomes 2. Without bit 0x8, 10 taps become 8. For example, mode 0
     * with 8-bit and 10 taps ends at 2.
     */
    protected void modelToCamera(CameraState cs) {
        BaumerHXC40State rs = (BaumerHXC40State) cs;
        if ((fgCLMode(this.model) & 0x2) == 0) {
            if ((rs.pixelFormat & 0xFF) == 8 && rs.clTaps > 2)
                rs.clTaps = 2;
            if ((rs.pixelFormat & 0xFF) > 8 && rs.clTaps > 2)
                rs.clTaps = 2;
        }
        if ((fgCLMode(this.model) & 0x8) == 0 && rs.clTaps == 10)
            rs.clTaps = 8;
    }

    /**
     * Builds the video format and adjstate from the camera state. Taps are clamped first so that
     * the format granules and pixelsperclock agree with what the grabber accepts.
     */
    @Override
    void cameraToFormatAndWidgets(CameraState cs, Kpxvidstate capdef) {
        BaumerHXC40State rs = (BaumerHXC40State) cs;
        // A triggerExposure of 101 is treated as 120, the value setMuiDisable requires to enable
        // the exposure widget.
        if (rs.triggerExposure == 101)
            rs.triggerExposure = 120;
        modelToCamera(rs);
        bitdepthToFormat(rs, capdef);
        capdef.vidformat.is.pixelsperclock = rs.clTaps;
        // Only the 10-tap case sets CLCCSEhi to 16; CLCCSE is 2 either way.
        if (rs.clTaps == 10) {
            capdef.xcdxxformat.CLCCSE = 2;
            capdef.xcdxxformat.CLCCSEhi = 16;
        } else {
            capdef.xcdxxformat.CLCCSE = 2;
            capdef.xcdxxformat.CLCCSEhi = 0;
        }
        int aoiy = rs.aoiHeight[0];
        for (int aoiws = 1; aoiws < rs.aoiN; aoiws++)
            aoiy += rs.aoiHeight[aoiws];
        // The format size is the sensor AOI divided by the subsample factors. For example, AOIs of
        // 512 and 512 rows, 2048 wide, at 0x0202 give 512 by 1024.
        capdef.vidformat.yviddim[1] = aoiy / (rs.subsample & 0xFF);
        capdef.vidformat.xviddim[1] = rs.aoiWidth / (rs.subsample >> 8);
        capdef.vidformat.pixelwidth[0] = rs.subsample >> 8;
        capdef.vidformat.pixelwidth[1] = 1;
        capdef.vidformat.pixelheight[0] = rs.subsample & 0xFF;
        capdef.vidformat.pixelheight[1] = 1;
        switch (this.submodel) {
            case 15623:
            case 15624:
            case 15630:
            case 15631:
                switch (rs.clTaps) {
                    case 1:
                        this.adjstate.maxframerate = 30.0D;
                        break;
                    case 2:
                        this.adjstate.maxframerate = 60.0D;
                        break;
                    case 4:
                        this.adjstate.maxframerate = 120.0D;
                        break;
                    default:
                        this.adjstate.maxframerate = 30.0D;
                        break;
                }
                break;
            case 15632:
            case 15633:
            case 15634:
            case 15635:
                switch (rs.clTaps) {
                    case 1:
                        this.adjstate.maxframerate = 30.0D;
                        break;
                    case 2:
                        this.adjstate.maxframerate = 60.0D;
                        break;
                    case 4:
                        this.adjstate.maxframerate = 120.0D;
                        break;
                    default:
                        this.adjstate.maxframerate = 30.0D;
                        break;
                }
                break;
        }
        this.adjstate.maxframerate = 5000.0D;
        capdef.xcdxxformat.PRINC &= 0xFFFFFFFB;
        if (rs.triggerPolarity == 110)
            capdef.xcdxxformat.PRINC |= 0x4;
        // Free-Run, or any source other than 8, sets PRINC bit 0x8, clears the trigger and
        // continuous bits, and resets adjstate to None and Single Shot. A Triggered camera with
        // another source then clears 0x8 again in the next block.
        if (rs.triggerMode == 102 || rs.triggerSource != 8) {
            capdef.xcdxxformat.PRINC |= 0x8;
            this.adjstate.triginput = 110;
            this.adjstate.trigmode = 115;
            capdef.xcdxxformat.PRINC &= 0xFFFFFFFC;
        }
        if (rs.triggerMode == 115) {
            capdef.xcdxxformat.PRINC &= 0xFFFFFFF7;
            // Counts are recomputed only for Triggered, since only then does the grabber drive
            // exposure pulses.
            ratecalc(rs, capdef);
        }
        framemode(capdef);
        super.cameraToFormatAndWidgets(cs, capdef);
    }

    /**
     * Rebuilds PRINC and EXSYNC from zero using adjstate, so no bits from an earlier trigger setup
     * survive. source is the widget that changed and drives the two linked-choice rules.
     */
    @Override
    void widgetsToCameraAndFormat(CameraState cs, Kpxvidstate capdef, Object source) {
        BaumerHXC40State rs = (BaumerHXC40State) cs;
        bitdepthToFormat(rs, capdef);
        capdef.xcdxxformat.PRINC = 0;
        capdef.xcdxxformat.EXSYNC = 0;
        // Choosing an edge input while not in Cont. TrigStart forces Continuous, matching the edge
        // cases of the bit table below that set 0x2.
        if (source == this.lst_triginput && (this.adjstate.triginput == 43 || this.adjstate.triginput == 45) && this.adjstate.trigmode != 23)
            this.adjstate.trigmode = 99;
        // Choosing a trigger mode resets the input: Continuous takes None (110), and Single Shot
        // takes Snap Button (98).
        if (source == this.dox_trigmode && this.pxlib != null) {
            if (this.adjstate.trigmode == 99)
                this.adjstate.triginput = 110;
            if (this.adjstate.trigmode == 115)
                this.adjstate.triginput = 98;
        }
        if (this.adjstate.trigmode == 99)
            capdef.xcdxxformat.PRINC |= 0x2;
        capdef.xcdxxformat.PRINC &= 0xFFFFFFFB;
        if (rs.triggerPolarity == 110)
            capdef.xcdxxformat.PRINC |= 0x4;
        // Input to bits: rising sets 0x1 and 0x2, falling also sets 0x10, Snap clears 0x1 and 0x2
        // (which undoes a Continuous 0x2), and None clears only 0x1.
        if (this.adjstate.trigmode != 23) {
            switch (this.adjstate.triginput) {
                case 43:
                    capdef.xcdxxformat.PRINC |= 0x2;
                    capdef.xcdxxformat.PRINC |= 0x1;
                    capdef.xcdxxformat.PRINC &= 0xFFFFFFEF;
                    break;
                case 45:
                    capdef.xcdxxformat.PRINC |= 0x2;
                    capdef.xcdxxformat.PRINC |= 0x1;
                    capdef.xcdxxformat.PRINC |= 0x10;
                    break;
                case 98:
                    capdef.xcdxxformat.PRINC &= 0xFFFFFFFE;
                    capdef.xcdxxformat.PRINC &= 0xFFFFFFFD;
                    break;
                case 110:
                    capdef.xcdxxformat.PRINC &= 0xFFFFFFFE;
                    break;
            }
            capdef.xcdxxformat.EXSYNC &= 0xFFFFFFBF;
        } else {
            capdef.xcdxxformat.EXSYNC |= 0x40;
            capdef.xcdxxformat.PRINC |= 0x2;
            if (this.adjstate.triginput == 45)
                capdef.xcdxxformat.PRINC |= 0x10;
        }
        // ratecalc may lower adjstate.framerate to the achievable rate, so the format's frame-rate
        // ratio is taken after it.
        ratecalc(rs, capdef);
        capdef.vidformat.is.framerate = IntX.doubleToRatio(this.adjstate.framerate, 1073741824, 0);
        framemode(capdef);
        super.widgetsToCameraAndFormat(cs, capdef, source);
    }

    /**
     * Converts exposure and frame rate into exsync and prin tick counts and writes them with their
     * prescale into the format. It also rewrites adjstate.framerate to the rate the rounded-down
     * period gives.
     */
    private void ratecalc(CameraState cs, Kpxvidstate capdef) {
        BaumerHXC40State rs = (BaumerHXC40State) cs;
        // Clears PRINC bits 0x3C0, which include the 3-bit prescale field at bits 7-9. EXSYNC
        // keeps bit 0x40, so the Cont. TrigStart marker survives.
        capdef.xcdxxformat.PRINC &= 0xFFFFFC3F;
        capdef.xcdxxformat.prin &= 0xFFFF0000;
        capdef.xcdxxformat.EXSYNC &= ~0xFFBF;
        capdef.xcdxxformat.exsync &= 0xFFFF0000;
        double tclk = 1024.0D / this.adjstate.camclock;
        double scalefactor = 1.0D;
        double rescale = 1.0D;
        double exptime = this.adjstate.exposure / 1000.0D;
        // With camera triggerExposure 112 the camera's own exposure, not the widget's, sets the
        // exsync length.
        if (rs.triggerExposure == 112)
            exptime = rs.exposure / 1000.0D;
        double exsyncvalue = exptime / tclk;
        // prin is the period minus the exposure, at least one tick. With a 0.001 s tick, 10 and 30
        // ms give exsync 30 and prin 70. With 150 ms, prin is 1 and the rate drops to 1/0.151,
        // about 6.62.
        double prinvalue = Math.max(1.0D / (tclk * this.adjstate.framerate) - exsyncvalue, 1.0D);
        this.adjstate.framerate = 1.0D / ((prinvalue + exsyncvalue) * tclk);
        // halve both counts until they fit in 16 bits, up to a prescale of 2^7
        int scale = 0;
        while (scale < 7 && (
            (int)exsyncvalue > 65535 || (int)prinvalue > 65535)) {
            exsyncvalue /= 2.0D;
            prinvalue /= 2.0D;
            scale++;
        }
        // After seven halvings, counts that are still too large are capped at 65535, so very long
        // settings saturate instead of overflowing 16 bits. For example, exsync 200000 halves
        // twice to 50000 with scale 2.
        prinvalue = Math.min(prinvalue, 65535.0D);
        exsyncvalue = Math.min(exsyncvalue, 65535.0D);
        // Edge triggers outside Cont. TrigStart take their timing from the trigger, so the gap
        // count is the minimum 1.
        if ((this.adjstate.triginput == 43 || this.adjstate.triginput == 45) && this.adjstate.trigmode != 23)
            prinvalue = 1.0D;
        prinvalue = Math.max(prinvalue, 1.0D);
        exsyncvalue = Math.max(exsyncvalue, 1.0D);
        // The prescale goes into bits 7-9; formatToCameraAndWidgets reads it back with (PRINC &
        // 0x380) >> 7.
        capdef.xcdxxformat.PRINC |= scale << 7;
        capdef.xcdxxformat.exsync = (short) IntX.round(exsyncvalue);
        capdef.xcdxxformat.prin = (short) IntX.round(prinvalue);
    }

    /**
     * Reads the panel's own camera state rather than a passed one. Triggered with source 8 gives 8
     * for edge plus Continuous or Cont. TrigStart, 2 for edge plus Single Shot, 4 when neither
     * edge nor continuous bit is set, and 1 otherwise.
     */
    private void framemode(Kpxvidstate capdef) {
        BaumerHXC40State rs = (BaumerHXC40State) this.camstate;
        if (rs.triggerMode != 102 && rs.triggerSource == 8) {
            if ((capdef.xcdxxformat.PRINC & 0x1) == 1 && (this.adjstate.trigmode == 99 || this.adjstate.trigmode == 23)) {
                capdef.vidformat.is.fieldperiodicity = 8;
            } else if ((capdef.xcdxxformat.PRINC & 0x1) == 1 && this.adjstate.trigmode == 115) {
                capdef.vidformat.is.fieldperiodicity = 2;
            } else if ((capdef.xcdxxformat.PRINC & 0x3) == 2) {
                capdef.vidformat.is.fieldperiodicity = 1;
            } else if ((capdef.xcdxxformat.PRINC & 0x3) == 0) {
                capdef.vidformat.is.fieldperiodicity = 4;
            } else {
                capdef.vidformat.is.fieldperiodicity = 1;
            }
        } else {
            capdef.vidformat.is.fieldperiodicity = 1;
        }
    }

    /**
     * Maps each known submodel code to a display name; the codes pair up on the same names. An
     * unknown code gives an empty string.
     */
    private String cameraName(int cameraversion) {
        String s = "";
        switch (cameraversion) {
            case 15623:
                s = "HXC40";
                break;
            case 15624:
                s = "HXC40c";
                break;
            case 15630:
                s = "HXC40";
                break;
            case 15631:
                s = "HXC40c";
                break;
            case 15632:
                s = "HXC20";
                break;
            case 15633:
                s = "HXC20c";
                break;
            case 15634:
                s = "HXC20";
                break;
            case 15635:
                s = "HXC20c";
                break;
        }
        return s;
    }

    /**
     * Appends the control panel's upload command stream after the first ck bytes of cntldata8,
     * where ck is the reset, transmit-EOT, receive-EOT and init segment lengths. cntlcntadj
     * records the stream's length so downloadFormatToCamera can slice it out. cntldata8 must hold
     * at least ck bytes.
     */
    @Override
    protected void exportCameraToFormat(CameraState cs, Kpxvidstate capdef) {
        if (this.pan_camctrl == null)
            return;
        try {
            int ck = capdef.camcntl.cntlcntreset + capdef.camcntl.cntlcntxmteot + capdef.camcntl.cntlcntrcveot + capdef.camcntl.cntlcntinit;
            byte[] db = this.pan_camctrl.getUploadDataStream();
            byte[] nb = new byte[ck + db.length];
            System.arraycopy(capdef.camcntl.cntldata8, 0, nb, 0, ck);
            System.arraycopy(db, 0, nb, ck, db.length);
            capdef.camcntl.cntldata8 = nb;
            capdef.camcntl.cntlcntadj = db.length;
            // The timeout and retries are raised to what the upload needs but never lowered,
            // keeping any larger earlier setting.
            capdef.camcntl.cntlrcvtout = Math.max(capdef.camcntl.cntlrcvtout, this.pan_camctrl.getUploadDataTimeout());
            capdef.camcntl.cntlretries = Math.max(capdef.camcntl.cntlretries, this.pan_camctrl.getUploadDataRetries() + 1);
            SerialControlParms rsp = this.pan_camctrl.getRS232Parms();
            if (rsp != null)
                capdef.camcntl.cntlparms[0] = rsp.baud * 10;
        } catch (SerialControlException e) {
            ErrLog.post(this, e);
        }
    }

    /**
     * Inverse of exportCameraToFormat. When cntlmode is 4 and there are appended bytes, it copies
     * cntlcntadj bytes from just after the four leading segments and hands them to the control
     * panel.
     */
    @Override
    void downloadFormatToCamera(CameraState cs, Kpxcamcntl ccd) {
        if (ccd.cntlmode == 4 && ccd.cntlcntadj != 0)
            try {
                byte[] db = new byte[ccd.cntlcntadj];
                System.arraycopy(ccd.cntldata8, ccd.cntlcntreset + ccd.cntlcntxmteot + ccd.cntlcntrcveot + ccd.cntlcntinit, db, 0, db.length);
                this.pan_camctrl.setUploadDataStream(db);
            } catch (SerialControlException e) {
                ErrLog.post(this, e);
            }
    }

    /**
     * A null rectangle selects the full sensor. Otherwise width and height round down to multiples
     * of the lcm of the camera step and the format granule, with at least one step. For example, a
     * step of 16 with granule 4 turns 1000 into 992, and left and top round down to their own
     * steps.
     */
    @Override
    protected void aoiToWidgetsAndCameraAndFormat(CameraState cs, Kpxvidstate capdef, Jpxywindow rotosrcrect, Jpxywindow crop, Jpxywindow srcrect) {
        BaumerHXC40State rs = (BaumerHXC40State) cs;
        if (srcrect == null) {
            rs.aoiLeft = 0;
            rs.aoiTop[0] = 0;
            rs.aoiWidth = rs.MAXWIDTH;
            rs.aoiHeight[0] = rs.MAXHEIGHT;
            rs.aoiN = 1;
            capdef.vidres.x.setmaxdatsamples = capdef.vidres.x.setmaxvidsamples = capdef.vidres.y.setmaxdatsamples = capdef.vidres.y.setmaxvidsamples = 3;
        } else {
            int xdim = IntX.lcm(rs.MODWIDTH, Math.max(1, capdef.vidformat.xdatdim[3]));
            int ydim = IntX.lcm(rs.MODHEIGHT, Math.max(1, capdef.vidformat.ydatdim[3]));
            rs.aoiWidth = Math.max(xdim, xdim * (srcrect.xdim() / xdim));
            rs.aoiHeight[0] = Math.max(ydim, ydim * (srcrect.ydim() / ydim));
            rs.aoiLeft = rs.MODLEFT * (srcrect.nwx / rs.MODLEFT);
            rs.aoiTop[0] = rs.MODTOP * (srcrect.nwy / rs.MODTOP);
            rs.aoiN = 1;
        }
        // The control panel clamps the new AOI to the camera's limits before the format is rebuilt
        // from it.
        this.pan_camctrl.setStateConstraints(null, rs);
        cameraToFormatAndWidgets(rs, capdef);
    }

    /**
     * The sub-window button is enabled only at full frame, and the full-frame button only
     * otherwise, so exactly one of the two is usable.
     */
    @Override
    protected boolean isCaptureSubEnabled(CameraState cs, Kpxvidstate capdef) {
        BaumerHXC40State rs = (BaumerHXC40State) cs;
        if (rs.aoiWidth == rs.MAXWIDTH && rs.aoiHeight[0] == rs.MAXHEIGHT)
            return true;
        return false;
    }

    @Override
    protected boolean isCaptureAllEnabled(CameraState cs, Kpxvidstate capdef) {
        BaumerHXC40State rs = (BaumerHXC40State) cs;
        if (rs.aoiWidth == rs.MAXWIDTH && rs.aoiHeight[0] == rs.MAXHEIGHT)
            return false;
        return true;
    }

    /**
     * The tip dialog's own action means it closed, so the reference is dropped and the next EXCLA
     * creates a new dialog. EXCLA reshows an open dialog, or wraps the tip text to half the screen
     * work width.
     */
    @Override
    public void muiAction(Object source, Object event, Object extra) {
        synchronized (this) {
            if (source instanceof MuiDialog && source == this.dlg_tip) {
                this.dlg_tip = null;
                return;
            }
        }
        if (source.equals(this.btn_std) && event instanceof Integer) {
            switch (((Integer) event).intValue()) {
                case MuiStdBtn.EXCLA:
                    synchronized (this) {
                        if (this.dlg_tip != null) {
                            this.dlg_tip.setVisible(true);
                        } else {
                            Frase[] fonlfs = Frase.roff(MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkWidth() / 2, this.mesgTip);
                            this.dlg_tip = MuiMesgDialog.makeMuiMesgDialog(MuiWindowX.parentMuiWindowOf(this), this, false, new Frase(MuiWindowX.parentMuiWindowOf(this).getTitle()), MuiWindowX.parentMuiWindowOf(this).getScriptTitle(), fonlfs, MuiStyle.largeLabelFont());
                        }
                    }
                    return;
                default:
                    break;
            }
        }
        // A trigger-mode change is pushed into the control panel's list and its action handler, so
        // the camera is updated there. This returns before getMuiInput, since the value lives in
        // the camera state, not adjstate.
        if (source == this.lst_triggerMode) {
            if (this.pan_camctrl instanceof BaumerHXC40Control) {
                ((BaumerHXC40Control) this.pan_camctrl).lst_triggerMode.updateVar(this.lst_triggerMode.getTheVar().get());
                ((BaumerHXC40Control) this.pan_camctrl).muiAction(((BaumerHXC40Control) this.pan_camctrl).lst_triggerMode, null, null);
            }
            return;
        }
        // Other widgets update adjstate first, so the base action sees the new values.
        if (source instanceof MuiInput)
            getMuiInput(source);
        super.muiAction1(source, event);
    }

    /**
     * White-balance panel for the color submodels. It always adds option 0x1000, and enumModeParms
     * supplies a fixed table of presets.
     */
    class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
        public WhiteBalance2Panel(CameraControlPanel campanel, Kpxlib pxlib, VideoImageObj pxobj, ImageVorkerVideo ivv, PIXCIDXXWhiteBalanceParms wbparm, int options) {
            super(campanel, pxlib, pxobj, ivv, wbparm, options | 0x1000);
        }

        @Override
        protected String nameOfStdFilter() {
            return null;
        }

        @Override
        protected boolean enumModeParms(int index, PIXCIDXXWhiteBalanceParms.WBC whiteBalanceParms) {
            // indexToTriplet returns -1 past the last mode, which ends the enumeration. Otherwise
            // it packs three bytes: nn in bits 16-23, nc in bits 8-15 and na in bits 0-7.
            if (indexToTriplet(index) == -1)
                return false;
            int nn = indexToTriplet(index) >> 16 & 0xFF;
            int nc = indexToTriplet(index) >> 8 & 0xFF;
            int na = indexToTriplet(index) >> 0 & 0xFF;
            whiteBalanceParms.vidimage = new Kpxvidimage();
            // Option 0x200 skips the Bayer argument; the panel built in this file is given 513,
            // which includes 0x200.
            if ((this.options & 0x200) == 0) {
                switch (na) {
                    case 0:
                        whiteBalanceParms.vidimage.bp.arg[0] = 27;
                        break;
                    case 1:
                        whiteBalanceParms.vidimage.bp.arg[0] = 51;
                        break;
                    case 2:
                        whiteBalanceParms.vidimage.bp.arg[0] = 15;
                        break;
                    case 3:
                        whiteBalanceParms.vidimage.bp.arg[0] = 18;
                        break;
                    case 4:
                        whiteBalanceParms.vidimage.bp.arg[0] = 0;
                        break;
                }
            }
            whiteBalanceParms.vidimage.cs.mode = 0;
            // The key nn * _ncqmodes() + nc picks a preset. Each odd key (7, 5, 3) sets cs.mode 1
            // and falls through to the even key below it, so the pairs share their white-balance
            // values. Unlisted keys get identity color and no white balance.
            switch (nn * _ncqmodes() + nc) {
                case 7:
                    whiteBalanceParms.vidimage.cs.mode = 1;
                case 6:
                    whiteBalanceParms.vidimage.cs.order = 1;
                    whiteBalanceParms.vidimage.wb.mode = 3;
                    whiteBalanceParms.vidimage.wb.brightreference[0][0] = 650;
                    whiteBalanceParms.vidimage.wb.brightreference[0][1] = 511;
                    whiteBalanceParms.vidimage.wb.brightreference[0][2] = 316;
                    whiteBalanceParms.vidimage.wb.brighttarget[0][0] = 244;
                    whiteBalanceParms.vidimage.wb.brighttarget[0][1] = 299;
                    whiteBalanceParms.vidimage.wb.brighttarget[0][2] = 262;
                    whiteBalanceParms.vidimage.wb.darkreference[0][0] = 0;
                    whiteBalanceParms.vidimage.wb.gamma[0][0] = 1000;
                    whiteBalanceParms.ccintorgb[1][1] = 1.3198355436325073D;
                    whiteBalanceParms.ccintorgb[1][2] = 0.33501580357551575D;
                    whiteBalanceParms.ccintorgb[1][3] = -0.4609500765800476D;
                    whiteBalanceParms.ccintorgb[1][4] = 0.0D;
                    whiteBalanceParms.ccintorgb[2][1] = -0.5986432433128357D;
                    whiteBalanceParms.ccintorgb[2][2] = 2.3194189071655273D;
                    whiteBalanceParms.ccintorgb[2][3] = -0.9387124180793762D;
                    whiteBalanceParms.ccintorgb[2][4] = 0.0D;
                    whiteBalanceParms.ccintorgb[3][1] = 0.24779418110847473D;
                    whiteBalanceParms.ccintorgb[3][2] = -0.8989814519882202D;
                    whiteBalanceParms.ccintorgb[3][3] = 1.947884202003479D;
                    whiteBalanceParms.ccintorgb[3][4] = 0.0D;
                    whiteBalanceParms.saturation = 100;
                    break;
                case 5:
                    whiteBalanceParms.vidimage.cs.mode = 1;
                case 4:
                    whiteBalanceParms.vidimage.cs.order = 1;
                    whiteBalanceParms.vidimage.wb.mode = 3;
                    whiteBalanceParms.vidimage.wb.brightreference[0][0] = 444;
                    whiteBalanceParms.vidimage.wb.brightreference[0][1] = 536;
                    whiteBalanceParms.vidimage.wb.brightreference[0][2] = 507;
                    whiteBalanceParms.vidimage.wb.brighttarget[0][0] = 416;
                    whiteBalanceParms.vidimage.wb.brighttarget[0][1] = 470;
                    whiteBalanceParms.vidimage.wb.brighttarget[0][2] = 455;
                    whiteBalanceParms.vidimage.wb.darkreference[0][0] = 0;
                    whiteBalanceParms.vidimage.wb.gamma[0][0] = 1000;
                    whiteBalanceParms.ccintorgb[1][1] = 1.3198355436325073D;
                    whiteBalanceParms.ccintorgb[1][2] = 0.33501580357551575D;
                    whiteBalanceParms.ccintorgb[1][3] = -0.4609500765800476D;
                    whiteBalanceParms.ccintorgb[1][4] = 0.0D;
                    whiteBalanceParms.ccintorgb[2][1] = -0.5986432433128357D;
                    whiteBalanceParms.ccintorgb[2][2] = 2.3194189071655273D;
                    whiteBalanceParms.ccintorgb[2][3] = -0.9387124180793762D;
                    whiteBalanceParms.ccintorgb[2][4] = 0.0D;
                    whiteBalanceParms.ccintorgb[3][1] = 0.24779418110847473D;
                    whiteBalanceParms.ccintorgb[3][2] = -0.8989814519882202D;
                    whiteBalanceParms.ccintorgb[3][3] = 1.947884202003479D;
                    whiteBalanceParms.ccintorgb[3][4] = 0.0D;
                    whiteBalanceParms.saturation = 100;
                    break;
                case 3:
                    whiteBalanceParms.vidimage.cs.mode = 1;
                case 2:
                    whiteBalanceParms.vidimage.cs.order = 1;
                    whiteBalanceParms.vidimage.wb.mode = 3;
                    whiteBalanceParms.vidimage.wb.brightreference[0][0] = 498;
                    whiteBalanceParms.vidimage.wb.brightreference[0][1] = 574;
                    whiteBalanceParms.vidimage.wb.brightreference[0][2] = 557;
                    whiteBalanceParms.vidimage.wb.brighttarget[0][0] = 439;
                    whiteBalanceParms.vidimage.wb.brighttarget[0][1] = 538;
                    whiteBalanceParms.vidimage.wb.brighttarget[0][2] = 471;
                    whiteBalanceParms.vidimage.wb.darkreference[0][0] = 0;
                    whiteBalanceParms.vidimage.wb.gamma[0][0] = 1000;
                    whiteBalanceParms.ccintorgb[1][1] = 1.3198355436325073D;
                    whiteBalanceParms.ccintorgb[1][2] = 0.33501580357551575D;
                    whiteBalanceParms.ccintorgb[1][3] = -0.4609500765800476D;
                    whiteBalanceParms.ccintorgb[1][4] = 0.0D;
                    whiteBalanceParms.ccintorgb[2][1] = -0.5986432433128357D;
                    whiteBalanceParms.ccintorgb[2][2] = 2.3194189071655273D;
                    whiteBalanceParms.ccintorgb[2][3] = -0.9387124180793762D;
                    whiteBalanceParms.ccintorgb[2][4] = 0.0D;
                    whiteBalanceParms.ccintorgb[3][1] = 0.24779418110847473D;
                    whiteBalanceParms.ccintorgb[3][2] = -0.8989814519882202D;
                    whiteBalanceParms.ccintorgb[3][3] = 1.947884202003479D;
                    whiteBalanceParms.ccintorgb[3][4] = 0.0D;
                    whiteBalanceParms.saturation = 100;
                    break;
                default:
                    whiteBalanceParms.vidimage.cs.mode = 0;
                    whiteBalanceParms.vidimage.cs.order = 1;
                    whiteBalanceParms.vidimage.wb.mode = 0;
                    whiteBalanceParms.vidimage.wb.gamma[0][0] = 1000;
                    whiteBalanceParms.saturation = 100;
                    setIdentity(whiteBalanceParms.ccintorgb);
                    break;
            }
            // With white balance active, the color-correction matrix is also copied into
            // csintorgb.
            if (whiteBalanceParms.vidimage.wb.mode != 0)
                LinearAlgebra.copy(whiteBalanceParms.ccintorgb, whiteBalanceParms.csintorgb);
            // replicate the first entry's settings to every field and color component
            for (int i = 0; i < 2; i++) {
                (whiteBalanceParms.vidimage.wb.gamma[i])[0] = (whiteBalanceParms.vidimage.wb.gamma[i])[1] = (whiteBalanceParms.vidimage.wb.gamma[i])[2] = whiteBalanceParms.vidimage.wb.gamma[0][0];
                (whiteBalanceParms.vidimage.wb.darkreference[i])[0] = (whiteBalanceParms.vidimage.wb.darkreference[i])[1] = (whiteBalanceParms.vidimage.wb.darkreference[i])[2] = whiteBalanceParms.vidimage.wb.darkreference[0][0];
                // Row 0 is the source, so the i = 0 pass copies onto itself and only row 1
                // actually changes.
                whiteBalanceParms.vidimage.wb.brighttarget[i][0] = whiteBalanceParms.vidimage.wb.brighttarget[0][0];
                whiteBalanceParms.vidimage.wb.brighttarget[i][1] = whiteBalanceParms.vidimage.wb.brighttarget[0][1];
                whiteBalanceParms.vidimage.wb.brighttarget[i][2] = whiteBalanceParms.vidimage.wb.brighttarget[0][2];
                whiteBalanceParms.vidimage.wb.brightreference[i][0] = whiteBalanceParms.vidimage.wb.brightreference[0][0];
                whiteBalanceParms.vidimage.wb.brightreference[i][1] = whiteBalanceParms.vidimage.wb.brightreference[0][1];
                whiteBalanceParms.vidimage.wb.brightreference[i][2] = whiteBalanceParms.vidimage.wb.brightreference[0][2];
            }
            return true;
        }
    }
}
