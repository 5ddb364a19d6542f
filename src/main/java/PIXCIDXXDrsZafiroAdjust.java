/*
 * Builds the capture adjustment window for one frame grabber unit and its camera. The constructor
 * restores camera state, adjustment state and Camera Link serial parameters from the shared
 * PIXCIDXXDrsZafiroParms keeper, or creates fresh ones on reset, then builds the serial camera
 * control panel and the trigger, exposure, frame rate and bit packing widgets bound to adjstate.
 * getMuiInput and setMuiInput move values between the widgets and adjstate, and bitdepth fixes the
 * pixel format before the base class applies it. The export and download methods place the camera
 * control's upload bytes into the video state's control data and read them back, and dispose
 * writes the panel's working copies back to the keeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXDrsZafiroAdjust extends XCAPCaptureAdjustPanel implements
        MuiInputee {

    /**
     * Shared per-unit storage; every array in it is indexed by getUnitID(), so one entry serves
     * each unit across panel openings.
     */
    final PIXCIDXXDrsZafiroParms keeper = PIXCIDXXDrsZafiroParms.keeper;

    MuiNumInput ni_exposure;
    MuiNumInput ni_framerate;
    MuiNumInput ni_trigerate;

    MuiListInput lst_triginput;
    MuiDoxInput dox_trigmode;

    MuiFlip flp_framerate;
    MuiListInput lst_bitpack;

    PIXCIDXXDrsZafiroState adjstate = null;
    CameraControlRS232 pan_camctrl;
    MuiCard card;
    MuiCard card0;
    int model, submodel;
    MuiBoxN box_trig;

    public PIXCIDXXDrsZafiroAdjust(MuiFrame frame, Kpxlib kpxlib,
            VideoImageObj device, ImageVorkerVideo imgvideo, int opts,
            int model, int submodel, String cameraname) {

        // Option bit 0x100 is added to whatever the caller passed before the base class sees the
        // options.
        super(frame, kpxlib, device, imgvideo,
                true,
                (opts | 0x100));

        this.model = model;
        this.submodel = submodel;

        // Option bit 1 forces a fresh camera state; otherwise a stored one is reused, and a new
        // one is made only when the slot is empty.
        if ((opts & 1) != 0
                || keeper.camstate[getUnitID()] == null) {
            keeper.camstate[getUnitID()] = new DrsZafiroState();
        }

        // Stored adjustment state is cloned so the panel works on its own copy; with option bit 1
        // set or nothing stored, a new state is built from submodel instead.
        if ((opts & 1) == 0
                && keeper.adjstate[getUnitID()] != null) {
            captadjparms = adjstate = (PIXCIDXXDrsZafiroState) keeper.adjstate[getUnitID()]
                    .clone();
        } else {
            captadjparms = adjstate = new PIXCIDXXDrsZafiroState(submodel);
        }

        /*
         * Get the link parameters (replace values if empty or if resetting).
         */
        if ((opts & 4) != 0
                || keeper.camlinkparm[getUnitID()] == null) {
            keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(
                    (device != null));
        } else if (device != null
                && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE) {
            /*
             * Link parameters have been loaded; mark the link as open.
             */
            keeper.camlinkparm[getUnitID()].open = 1;
        }

        // The panel edits a clone of the stored camera state; the keeper entry is only replaced in
        // dispose.
        camstate = (DrsZafiroState) keeper.camstate[getUnitID()].clone();

        // Without a device, the panel gets the null serial parameter and control objects rather
        // than the unit's link; option bit 0x40 passes NOSHOWANDTELL to the control panel.
        pan_camctrl = new DrsZafiroControl(this, (DrsZafiroState) camstate,
                (device == null) ? nullPxlibCameraLinkSerialControlParms()
                : keeper.camlinkparm[getUnitID()], cameraname, cameraName(submodel),
                (device == null) ? nullPxlibCameraLinkSerialControl()
                        : new KxclibCamLinkSerialControl(kpxlib, getUnitID()),
                "",
                ((opts & 0x40) != 0) ? CameraControlPanel.NOSHOWANDTELL : 0);
        camctrl = pan_camctrl;

        MoiFrases fra_ = new MoiFrases(this.getClass());
        // kxcdevinfo may be null; the bit packing check below treats a null as allowing the On
        // choice.
        Kxcdevinfo kxcdevinfo = ((Kxclib) kpxlib).getKxcdevinfo(getUnitID());

        /************************************ Trigger ***********************************************************************/

        dox_trigmode = new MuiDoxInput(
                this,
                new RefIntVar(adjstate.trigmode),
                -1,
                true,
                131072);
        // Single Shot uses 115, the same value as the trigmode default in the state class, and
        // Continuous uses 99.
        dox_trigmode.addItem(fra_, "Single Shot",
                115, true);
        dox_trigmode.addItem(fra_, "Continuous",
                99, true);
        dox_trigmode.fixVar();
        dox_trigmode
                .setTip(
                        fra_,
                        "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

        // None uses 110, which matches the triginput default in the state class.
        lst_triginput = new MuiListInput(this,
                new RefIntVar(adjstate.triginput), fra_, "Trigger Input",
                MuiStyle.intWidth,
                true, 32);
        lst_triginput.addItem(fra_, "None",
                110);
        lst_triginput.addItem(fra_, "Rising Edge",
                43);
        lst_triginput.addItem(fra_, "Falling Edge",
                45);
        lst_triginput.fixVar();
        lst_triginput
                .setTip(
                        fra_,
                        "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

        // The upper exposure limit is 2^16 × 2^7 / 30.49, that is 8388608 / 30.49, about 275126.5,
        // and the lower limit is about 0.0328.
        ni_exposure = new MuiNumInput(
                this,
                fra_,
                "Controlled Exposure",
                null,
                new RefDblVar(adjstate.exposure),
                new MoiConstraintDblTime(0.03279763857002296,
                        Math.pow(2.0, 16.0) * Math.pow(2.0, 7.0) * 1.0 / 30.49),
                new MoiStrDblTime(102, 3,
                        MuiStyle.intWidth,
                        15, 2, 2),
                new MoiIncDecDbl(10.0), MuiStyle.intWidth,
                -1069481952);
        ni_exposure
                .setTip(
                        fra_,
                        "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

        // Frame rate is limited to the range 0.005 to 15.
        ni_framerate = new MuiNumInput(this, fra_, "Controlled Frame Rate",
                null, new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(0.005, 15.0),
                new MoiStrDblFreq(102, 3,
                        MuiStyle.intWidth,
                        786438, 262144, 262144),
                new MoiIncDecDbl(1.0, 1.0, 5, 4),
                MuiStyle.intWidth,
                -1069481952);
        ni_framerate
                .setTip(
                        fra_,
                        "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

        // This widget edits the same adjstate.framerate as ni_framerate, with the same range but a
        // different display format; both are registered in flp_framerate further down.
        ni_trigerate = new MuiNumInput(
                this,
                fra_,
                "Min. Retrigger Period",
                null,
                new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(0.005, 15.0),
                new MoiStrDblFreq(102, 3,
                        MuiStyle.intWidth,
                        786528, 32, 262144),
                new MoiIncDecDbl(1.0, 1.0, 5, 4),
                MuiStyle.intWidth,
                -1069481952);

        /************************************ Buf Adj ***********************************************************************/

        lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack),
                fra_, "Bit Packing",
                MuiStyle.intWidth,
                true, 32);
        // Off is always offered; On is added only when fpgaCL2E1Series(model) holds and the device
        // info is missing or reports fpgalevel 2 or higher.
        lst_bitpack.addItem(fra_, "Off", 0);
        if (fpgaCL2E1Series(model)
                && (kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2)) {
            lst_bitpack.addItem(fra_, "On", 1);
        }
        lst_bitpack.fixVar();
        lst_bitpack
                .setTip(
                        fra_,
                        "Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");

        // The two rate widgets are registered under keys 102 and 116, so only one rate control is
        // placed through the flip.
        flp_framerate = new MuiFlip();
        flp_framerate.addFlip(102,
                ni_framerate);
        flp_framerate.addFlip(116,
                ni_trigerate);

        /************************************ Structure down here. **********************************************************/

        getMuiInput((Object) null);
        // adjstate has just been filled from every widget by getMuiInput(null), so the widget
        // enabling below starts from the widgets' initial values.
        setMuiDisable(camstate);

        box_trig = new MuiBoxN(fra_, "Capture - Trigger", new GridBagLayout(),
                3407872);

        MuiBoxN box_res = new MuiBoxN(fra_, "Capture - Resolution",
                new GridBagLayout(), 3407872);

        // lst_bitpack is created for every model but placed in the layout only for fpgaCL2E1Series
        // models.
        if (fpgaCL2E1Series(model)) {
            AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
                    GridBagConstraints.EAST, lst_bitpack);
        }

        AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle
                        .getScaledVerticalInsets());

        AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, btn_aoisub);

        addPreliminaryWarning(new MuiBoxN(fra_, "Note",
                new GridBagLayout(), 3407872));

        // card0 holds the Buf and Res pages; the outer card below wraps card0 with box_live as the
        // Capt page and adds the Preset page.
        card0 = new MuiCard(393216);
        card0.addCard(fra_, "Buf", "Capt Buf", box_bufs);
        card0.addCard(fra_, "Res", "Capt Res", box_res);

        card = new MuiCard(1310720);

        card.addCard(fra_, "Capt", new MuiBorderPanel(null, null,
                new MuiInsetPanel(card0, 4, 0, 0, 0), null, box_live));

        card.addCard(fra_, "Preset", pan_saved);

        swingSetLayout(new BorderLayout());
        swingAdd(BorderLayout.EAST, new MuiBox1(cameraname,
                pan_camctrl));
        // The center box is titled with the board name when there is no device, and otherwise with
        // the configured model name of the device's unit.
        swingAdd(BorderLayout.CENTER, new MuiBox1(
                (device == null) ? kpxlib.getBoardName()
                        : kpxlib.modelName(
                                kpxlib.getConfModel(device.getUnitID()),
                                true), card));

        pack();
        setDefaultLocation();
        setVisible(true);

        // With option 0x40 the hooks are not set here; the base setHooks is called directly, which
        // bypasses the override below that runs showAndTell.
        if ((opts & 0x40) == 0) {
            super.setHooks();
        }
    }

    /**
     * When only the camera control is shown, lets it show its state before
     * the hooks are set.
     */

    protected void setHooks() {
        // showAndTell runs only when option 0x40 is set and the control panel really is a
        // DrsZafiroControl.
        if ((this._options & 0x40) != 0) {
            if (pan_camctrl instanceof DrsZafiroControl) {
                ((DrsZafiroControl) pan_camctrl).showAndTell();
            }
        }
        super.setHooks();
    }

    public void dispose() {

        // Saves the panel's camera state, link parameters and a clone of adjstate back into the
        // keeper, so the next panel for this unit starts from them; a ClassCastException leaves
        // the stored camera state unchanged.
        if (pan_camctrl != null) {
            try {
                keeper.camstate[getUnitID()] = (DrsZafiroState) pan_camctrl
                        .getCameraState();
            } catch (ClassCastException e) {
            }
            // Link parameters are replaced only when the control's serial parameter object has
            // exactly the same class as the stored one; otherwise the keeper keeps its entry.
            if (pan_camctrl.getRS232Parms()
                    .getClass()
                    .getName()
                    .equals(keeper.camlinkparm[getUnitID()].getClass().getName())) {
                keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl
                        .getRS232Parms();
            }
            keeper.adjstate[getUnitID()] = (PIXCIDXXDrsZafiroState) adjstate
                    .clone();
        }

        if (pan_camctrl != null) {
            // The control is disposed only after its state and parameters have been read above.
            pan_camctrl.dispose();
        }

        super.dispose();
    }

    public static int getAdjustPanelType() {
        return TYPECAMERACUSTOM;
    }

    protected void snapExsyncParameters(RefString ret, Object[] args) {
    }

    /**
     * Copies widget values into adjstate. src is the widget that changed, and null means read
     * every widget.
     */
    void getMuiInput(Object src) {
        // When src is null every widget is read, and framerate ends up holding ni_trigerate's
        // value because it is read last. When a single rate widget changed, only that one is read
        // into framerate.
        adjstate.bitpack = lst_bitpack.getTheVar().get();

        adjstate.trigmode = dox_trigmode.getTheVar().get();
        adjstate.triginput = lst_triginput.getTheVar().get();

        adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
        if (src == null || src == ni_framerate) {
            adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
        }
        if (src == null || src == ni_trigerate) {
            adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
        }

        super.getMuiInput(src);
    }

    void setMuiInput() {
        // Both rate widgets are loaded from the single framerate value, so they always show the
        // same rate after this call.
        lst_bitpack.updateVar(adjstate.bitpack);

        ni_exposure.updateVar(adjstate.exposure);
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);

        lst_triginput.updateVar(adjstate.triginput);
        dox_trigmode.updateVar(adjstate.trigmode);

        super.setMuiInput();
    }

    void setMuiConstraints(CameraState s, Kpxvidstate v) {

        final DrsZafiroState r = (DrsZafiroState) s;

        super.setMuiConstraints(s, v);
    }

    void setMuiDisable(CameraState s, Kpxvidstate v) {

        final DrsZafiroState r = (DrsZafiroState) s;

        // Bit packing is active unless digitalVideoMux shifted right by 8 equals 8; for example,
        // 0x0805 gives 8 and disables it, while 0x0405 gives 4 and enables it.
        lst_bitpack.setActive(((r.digitalVideoMux >> 8) != 0x8), 0);

        super.setMuiDisable(s, v);
    }

    void formatToCameraAndWidgets(CameraState s, Kpxvidstate v) {

        DrsZafiroState r = (DrsZafiroState) s;

        // For 10- or 12-bit pixels, bitpack follows bit 0x1000 of pixmems[0]; for example, 4099
        // (0x1003) sets it to 1. Any other depth leaves bitpack unchanged.
        switch (v.vidformat.dat.pixbits[0][0][0]) {
        case 10:
        case 12: {
            adjstate.bitpack = ((v.vidformat.dat.pixmems[0] & 0x1000) != 0) ? 1
                    : 0;
        }
            break;
        default: {
        }
        }

        super.formatToCameraAndWidgets(s, v);
    }

    void bitdepth(Kpxvidstate v, DrsZafiroState r) {
        int digitalMux = (r.digitalVideoMux >> 8);
        // With b fixed at 16, both pixbits entries become 16, pixmems[0] and both [3] dimensions
        // become 2, and the packed 4099 setting, which requires b == 12, is not chosen.
        final int b = 16;
        v.vidformat.dat.pixbits[0][0][0] = b;
        v.vidformat.dat.pixbits[0][0][1] = b;
        if (b > 8) {
            v.vidformat.dat.pixmems[0] = 2;
            v.vidformat.xviddim[3] = 2;
            v.vidformat.xdatdim[3] = 2;
            if (fpgaCL2E1Series(model) && adjstate.bitpack != 0
                    && b == 12) {
                v.vidformat.dat.pixmems[0] = 4099;
                v.vidformat.xviddim[3] = 2;
                v.vidformat.xdatdim[3] = 2;
            }
        } else {
            v.vidformat.dat.pixmems[0] = 1;
            v.vidformat.xviddim[3] = 4;
            v.vidformat.xdatdim[3] = 4;
        }
    }

    void cameraToFormatAndWidgets(CameraState s, Kpxvidstate v) {

        final DrsZafiroState r = (DrsZafiroState) s;

        // The pixel format is set before the base class handles the remaining camera-to-format
        // work; widgetsToCameraAndFormat does the same.
        bitdepth(v, r);

        super.cameraToFormatAndWidgets(s, v);
    }

    void widgetsToCameraAndFormat(CameraState s, Kpxvidstate v,
            Object src) {

        final DrsZafiroState r = (DrsZafiroState) s;

        bitdepth(v, r);

        super.widgetsToCameraAndFormat(s, v, src);
    }

    private void ratecalc(CameraState s, Kpxvidstate v) {
        final DrsZafiroState r = (DrsZafiroState) s;
    }

    private void framemode(Kpxvidstate v) {
    }

    /**
     * Every submodel yields the empty string, which is passed to the control panel as the camera
     * name.
     */
    private String cameraName(int submodel) {
        switch (submodel) {
        default: {
            return "";
        }
        }
    }

    public void muiAction(Object source, Object event, Object obj) {

        // Widget changes are copied into adjstate before the base handling, and the source is
        // passed so only the changed rate widget is read.
        if (source instanceof MuiInput) {
            getMuiInput(source);
        }
        super.muiAction1(source, event);
    }

    protected void exportCameraToFormat(CameraState camstate, Kpxvidstate vidstate) {

        // Nothing is exported when there is no camera control panel.
        if (pan_camctrl == null) {
            return;
        }

        try {
            // adjust0 is the sum of cntlcntreset, cntlcntxmteot, cntlcntrcveot and cntlcntinit.
            // Those leading bytes of cntldata8 are kept, and the upload stream is appended after
            // them. For example, counts of 4, 1, 1 and 10 with a 20-byte stream give a 36-byte
            // array with the upload at offsets 16 to 35 and cntlcntadj set to 20.
            int adjust0 = vidstate.camcntl.cntlcntreset + vidstate.camcntl.cntlcntxmteot
                    + vidstate.camcntl.cntlcntrcveot + vidstate.camcntl.cntlcntinit;
            byte[] stream = pan_camctrl.getUploadDataStream();
            byte[] stream0 = new byte[adjust0 + stream.length];
            System.arraycopy(vidstate.camcntl.cntldata8, 0, stream0, 0, adjust0);
            System.arraycopy(stream, 0, stream0, adjust0, stream.length);
            vidstate.camcntl.cntldata8 = stream0;
            vidstate.camcntl.cntlcntadj = stream.length;
            // The timeout and retry count are only raised, never lowered, and the retry count is
            // set to at least one more than the control's own count.
            vidstate.camcntl.cntlrcvtout = Math.max(vidstate.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());
            vidstate.camcntl.cntlretries = Math.max(vidstate.camcntl.cntlretries, pan_camctrl.getUploadDataRetries() + 1);

            SerialControlParms sparms = pan_camctrl.getRS232Parms();

            if (sparms != null) {
                // cntlparms[0] receives the baud rate times 10; for example, 9600 becomes 96000.
                vidstate.camcntl.cntlparms[0] = sparms.baud * 10;
            }

        } catch (SerialControlException e) {
            ErrLog.post(this, e);
        }
    }

    void downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl) {

        // This reverses exportCameraToFormat. It runs only when cntlmode is 4 and an upload
        // section exists, and it copies cntlcntadj bytes starting after the same four leading
        // counts back into the control.
        if (camcntl.cntlmode != 4 || camcntl.cntlcntadj == 0) {
            return;
        }

        try {
            byte[] stream = new byte[camcntl.cntlcntadj];
            System.arraycopy(camcntl.cntldata8, camcntl.cntlcntreset + camcntl.cntlcntxmteot
                    + camcntl.cntlcntrcveot + camcntl.cntlcntinit, stream, 0, stream.length);
            pan_camctrl.setUploadDataStream(stream);
        } catch (SerialControlException e) {
            ErrLog.post(this, e);
        }
    }
}
