/*
 * Provides a capture adjustment panel for a Photonfocus camera on a PIXCI frame grabber,
 * translating between the camera state, the grabber's trigger and timing registers and the GUI.
 * The constructor restores per-unit state from the shared keeper and builds the camera control
 * panel and the capture cards, and dispose writes the state back. Three routes keep state in step,
 * and each ends in ratecalc and framemode before the base class runs: formatToCameraAndWidgets
 * decodes the grabber format, cameraToFormatAndWidgets applies the camera state, and
 * widgetsToCameraAndFormat applies user edits. setMuiDisable and setMuiConstraints then adjust
 * which controls are enabled and what ranges they accept.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXPhotonfocus1M28Adjust
        extends XCAPCaptureAdjustPanel
        implements MuiInputee {

    /**
     * Shared holder whose camstate, adjstate and camlinkparm arrays are indexed by getUnitID();
     * the constructor reads them and dispose writes them back, so a later panel for the same unit
     * resumes where this one stopped.
     */
    final PIXCIDXXPhotonfocus1M28Parms keeper =
             PIXCIDXXPhotonfocus1M28Parms.keeper;

    public static int getAdjustPanelType()
       {
       return TYPECAMERACUSTOM;
       }

    /**
     * Option bit 0x1 discards the saved camera and adjustable state, bit 0x4 discards the saved
     * serial parameters, and bit 0x40 builds the camera panel with NOSHOWANDTELL and defers the
     * hooks to setHooks. A null video gets the null serial parameters and control in place of the
     * CameraLink ones, and a board-name title.
     */
    public PIXCIDXXPhotonfocus1M28Adjust(
                final MuiFrame frame,
                final Kpxlib pxlib,
                final VideoImageObj video,
                final ImageVorkerVideo videovorker,
                final int options,
                final int board,
                final int pxslot,
                final String basetitle)
        {
        super(frame, pxlib, video, videovorker, true, options);

        /* Initialize the camera state */

        if ((options & 1) != 0 ||
                    keeper.camstate[getUnitID()] == null) {
            // The same bit 0x1 also forces a fresh adjustable state below, so the camera and
            // adjustable states are reset together.
            keeper.camstate[getUnitID()] = new Photonfocus1M28State();
            }
        if ((options & 1) == 0 &&
                    keeper.adjstate[getUnitID()] != null) {
            // The saved state is cloned, so edits made here reach keeper only when dispose stores
            // a clone back; captadjparms and adjstate refer to one object.
            this.captadjparms = this.adjstate =
                            (PIXCIDXXPhotonfocus1M28State)
                                    keeper.adjstate[getUnitID()].clone();
            }
        else {
            this.captadjparms = this.adjstate = new PIXCIDXXPhotonfocus1M28State();
            }

        /* Initialize the link control state */

        if ((options & 4) != 0 ||
                keeper.camlinkparm[getUnitID()] == null) {
            // Option bit 4, or having no saved parameters, creates new serial parameters.
            // Otherwise, when video is present, the saved ones are marked open unless ctrlmode is
            // OFFLINE.
            keeper.camlinkparm[getUnitID()] =
                    new KxclibCamLinkSerialControlParms(video != null);
            }
        else {
            if (video != null) {
                if (keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE) {
                    keeper.camlinkparm[getUnitID()].open = 1;
                    }
                }
            }

        // The panel also works on a clone of the camera state. Next, camclock is set from pxslot:
        // 363 (named 1M28-SA by cameraName) gets 28375000, 381 (1M150-SA) gets 80000000, and every
        // other slot, 364 included, gets 40000000; cameraToFormatAndWidgets later derives
        // pixcistep = 1024 / camclock from it.
        this.camstate = (Photonfocus1M28State)
                (keeper.camstate[getUnitID()].clone());

        /* Initialize the adjustable parameters */

        if (pxslot == 363) adjstate.camclock = 28375000.;
        else if (pxslot == 381) adjstate.camclock = 80000000.;
        else adjstate.camclock = 40000000.;

        /* Build the camera control panel */

        this.camctrl = this.pan_camctrl = new Photonfocus1M28Control(
                this,
                (Photonfocus1M28State)camstate,
                video == null ? nullPxlibCameraLinkSerialControlParms() :
                         keeper.camlinkparm[getUnitID()],
                basetitle,
                cameraName(pxslot),
                video == null ? nullPxlibCameraLinkSerialControl() :
                         new KxclibCamLinkSerialControl(
                                pxlib,
                                getUnitID()),
                (options & 0x40) != 0 ?
                        CameraControlPanel.NOSHOWANDTELL : 0);

        /* Build the GUI */

            {
            MoiFrases fixedfr = new MoiFrases(this.getClass());

            // Mirrors the camera panel's exposure mode: the variable starts from camstate.expMode,
            // and muiAction forwards each change to pan_camctrl instead of storing it here. Code
            // 80 (Ext. Integration) is the only mode that enables ni_exposure.
            this.lst_expMode = new MuiListInput(
                    this, new RefIntVar(((Photonfocus1M28State)camstate).expMode), fixedfr,
                    "Camera Exp. Mode", MuiStyle.intWidth, true,
                    32);
            this.lst_expMode.addItem(fixedfr, "Free-Run",
                    70);
            this.lst_expMode.addItem(fixedfr, "Ext. Triggered",
                    84);
            this.lst_expMode.addItem(fixedfr, "Ext. Integration",
                    80);
            this.lst_expMode.fixVar();
            this.lst_expMode.setTip(fixedfr,
                    "Camera's exposure mode; a duplicate of the Exposure"
                    + " Mode control for convenience. See the Dalsa camera's"
                    + " manual for more information.");

            // Mirrors the camera panel's sync source; 105 is Internal and 101 is External, and
            // only 101 enables the trigger controls in setMuiDisable.
            this.lst_syncSource = new MuiListInput(
                    this, new RefIntVar(((Photonfocus1M28State)camstate).syncSource), fixedfr,
                    " Camera Sync Source", MuiStyle.intWidth, true,
                    32);
            this.lst_syncSource.addItem(fixedfr, "Internal",
                    105);
            this.lst_syncSource.addItem(fixedfr, "External",
                    101);
            this.lst_syncSource.fixVar();
            this.lst_syncSource.setTip(fixedfr,
                    "Camera's sync mode; a duplicate of the Sync Source control"
                    + " for convenience. See the Dalsa camera's manual for more"
                    + " information.");

            // Trigger modes: 115 single shot, 99 continuous
            this.dox_trigmode = new MuiDoxInput(
                    this, new RefIntVar(adjstate.trigmode), -1, true,
                    131072);
            this.dox_trigmode.addItem(fixedfr, "Single Shot",
                    115, true);
            this.dox_trigmode.addItem(fixedfr, "Continuous",
                    99, true);
            this.dox_trigmode.fixVar();
            this.dox_trigmode.setTip(fixedfr,
                    "In camera modes where initiation of each exposure is"
                    + " controlled externally (to the camera), whether the"
                    + " frame grabber is to continuously generate periodic"
                    + " exposure pulses.");

            // Trigger inputs: 110 none, 43 rising edge, 45 falling edge, 98 snap button
            this.lst_triginput = new MuiListInput(this,
                    new RefIntVar(adjstate.triginput), fixedfr, "Trigger Input",
                    MuiStyle.intWidth, true, 32);
            this.lst_triginput.addItem(fixedfr, "None", 110);
            this.lst_triginput.addItem(fixedfr, "Rising Edge", 43);
            this.lst_triginput.addItem(fixedfr, "Falling Edge", 45);
            this.lst_triginput.addItem(fixedfr, "Snap Button", "Button",
                 98);
            this.lst_triginput.fixVar();
            this.lst_triginput.setTip(fixedfr,
                    "In camera modes where initiation of each exposure is"
                    + " controlled externally (to the camera), how each"
                    + " single exposure is to be triggered: None (for use"
                    + " with Continuous), the rising edge of an external"
                    + " trigger, the falling edge of an external trigger,"
                    + " or by clicking Snap.");

            // Exposure is in milliseconds, since pixcistep is in seconds. The range runs from one
            // grabber step up to 2^16 * 2^7 = 8388608 steps, which is a 16-bit count at the
            // largest prescale ratecalc uses, 2^7.
            this.ni_exposure = new MuiNumInput(
                        this, fixedfr, "Controlled Exposure",
                        null,
                        new RefDblVar(adjstate.exposure),
                        new MoiConstraintDblTime(
                                (1.) * (adjstate.pixcistep * 1000),
                                (1<<16) * (1<<7) *
                                   (adjstate.pixcistep * 1000)),
                        new MoiStrDblTime(102, 3,
                                MuiStyle.intWidth,
                                15,
                                2,
                                2),
                        new MoiIncDecDbl(1.0),
                        MuiStyle.intWidth,
                        -1069481952);
            this.ni_exposure.setTip(fixedfr,
                    "In camera modes where the duration of each exposure is"
                    + " controlled externally (to the camera) and by the frame"
                    + " grabber, the duration of the exposure pulses.");

            // The 28.0 upper bound only holds until setMuiConstraints replaces it with
            // adjstate.maxframerate.
            this.ni_framerate = new MuiNumInput(this,
                    fixedfr, "Controlled Frame Rate",
                    null,
                    new RefDblVar(adjstate.framerate),
                    new MoiConstraintDblFreq(
                            0.001,
                            28.0),
                    new MoiStrDblFreq(102, 3,
                            MuiStyle.intWidth,
                            786438,
                            262144,
                            262144),
                    new MoiIncDecDbl(
                            1.0, 1.0,
                            5, 4
                            ),
                    MuiStyle.intWidth,
                    -1069481952);
            this.ni_framerate.setTip(fixedfr,
                    "The camera's frame period (frame rate) as controlled by"
                    + " the frame grabber when the camera is in Ext. Triggered,"
                    + " or Ext. Integration modes and Continuous is selected.");


            // Bound to the same framerate field as ni_framerate, so the flip below shows the one
            // value either as a frame rate or as a retrigger period.
            this.ni_trigerate = new MuiNumInput(this,
                    fixedfr, "Min. Retrigger Period",
                    null,
                    new RefDblVar(adjstate.framerate),
                    new MoiConstraintDblFreq(
                            0.001,
                            28.0),
                    new MoiStrDblFreq(102, 3,
                            MuiStyle.intWidth,
                            786528,
                            32,
                            262144),
                    new MoiIncDecDbl(
                            1.0, 1.0,
                            5, 4
                            ),
                    MuiStyle.intWidth,
                    -1069481952);
            this.ni_trigerate.setTip(fixedfr,
                    "The minimum period after application of one trigger during"
                    + " which any additional triggers to the frame grabber are"
                    + " ignored.");

            // Key 102 shows ni_framerate and key 116 shows ni_trigerate; setMuiDisable picks 116
            // for edge-triggered inputs (43 or 45).
            this.flp_framerate = new MuiFlip();
            this.flp_framerate.addFlip(
                    102,
                    ni_framerate);
            this.flp_framerate.addFlip(
                    116,
                    ni_trigerate);

            /* Set control variables from external sources, and enables */

            this.getMuiInput(null); // [must occur after initial var creation]

            // Initial enables are computed from the cloned camera state, after the variables above
            // have been read into adjstate.
            setMuiDisable((camstate));

            /* Construct the panels */

            this.box_trig = new MuiBoxN(fixedfr, "Trigger",
                    new GridBagLayout(), 3407872);
            AwtX.gridBagAdd(this.box_trig, 0, -1,
                    1, 1, GridBagConstraints.EAST, this.lst_expMode);
            AwtX.gridBagAdd(this.box_trig, 0, -1,
                    1, 1, GridBagConstraints.EAST, this.lst_syncSource);
            AwtX.gridBagAdd(this.box_trig, 0, -1,
                    1, 1, GridBagConstraints.EAST, this.ni_exposure);
            AwtX.gridBagAdd(this.box_trig, 0, -1,
                    1, 1, GridBagConstraints.EAST, this.flp_framerate);
            AwtX.gridBagAdd(this.box_trig, 0, -1,
                    1, 1, GridBagConstraints.EAST, this.lst_triginput);
            AwtX.gridBagAdd(this.box_trig, 0, -1,
                    1, 1, GridBagConstraints.EAST, this.dox_trigmode,
                    MuiStyle.getScaledVerticalInsets(50));

            MuiBoxN box_res = new MuiBoxN(fixedfr, "Resolution",
                    new GridBagLayout(), 3407872);
            AwtX.gridBagAdd(box_res, 0, -1,
                    1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                    this.btn_aoiall, MuiStyle.getScaledVerticalInsets());
            AwtX.gridBagAdd(box_res, 0, -1,
                    1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                    this.btn_aoisub);

            // Cards are selected by these short names: setMuiDisable calls setCard("Trig") here
            // and setCard("Capt") on card, so renaming one means changing both places.
            this.card0 = new MuiCard(393216);
            this.card0.addCard(fixedfr, "Buf", "Capt Buf",
                    this.box_bufs);
            this.card0.addCard(fixedfr, "Res", "Capt Res",
                    box_res);
            this.card0.addCard(fixedfr, "Trig", "Capt Trig",
                    this.box_trig);

            this.card = new MuiCard(1310720);
            this.card.addCard(fixedfr, "Capt",
                    new MuiBox1(fixedfr, "Capture",
                            new MuiBorderPanel(
                                    null, null, this.card0, null,
                                    this.box_live)));
            this.card.addCard(fixedfr, "Preset", this.pan_saved);
            }

        /* Build the adjustment panel */

        this.swingSetLayout(new BorderLayout());

        // The camera panel takes the center and the capture cards the west side; the west title is
        // the board name when there is no video, and the configured model name otherwise.
        this.swingAdd("Center",
                new MuiBox1(basetitle, pan_camctrl));

        this.swingAdd("West",
                new MuiBox1(video == null ? pxlib.getBoardName()
                        : pxlib.modelName(pxlib.getConfModel(video.getUnitID()), true),
                        this.card));

        // Layout, placement and display all finish before the hooks are installed, whether that
        // happens immediately or later in setHooks.
        this.pack();
        this.setDefaultLocation();
        this.setVisible(true);

        /* With option 0x40 the hooks are installed later, via setHooks. */

        if ((options & 0x40) == 0) super.setHooks();
        }

    /**
    ** Shows the camera control panel when option 0x40 is set, then installs
    ** the base class hooks.
    **/

    protected void setHooks()
        {
        // With option 0x40 the constructor skipped both the camera panel's display and the hooks,
        // so both happen here in that order.
        if ((this._options & 0x40) != 0) {
            if (pan_camctrl instanceof Photonfocus1M28Control) {
                pan_camctrl.showAndTell();
                }
            }

        super.setHooks();
        }

    /**
     * Stores this panel's state into keeper for the unit before the camera panel is disposed,
     * because the camera state and serial parameters are read from that panel.
     */
    public void dispose()
        {
        /* Save the camera controls */

        if (pan_camctrl != null) {
            try {
                // If the camera panel returns a state of another type, the cast fails and keeper
                // keeps its previous state.
                keeper.camstate[getUnitID()] =
                        (Photonfocus1M28State)
                                pan_camctrl.getCameraState();
                } catch (ClassCastException e) {}

            // The serial parameters are saved only when they have the same class as the stored
            // ones; the null parameters used without video therefore never replace saved
            // CameraLink parameters.
            if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                    keeper.camlinkparm[getUnitID()].getClass().getName())) {
                keeper.camlinkparm[getUnitID()] =
                        (KxclibCamLinkSerialControlParms)
                                pan_camctrl.getRS232Parms();
                }

            // A clone is stored, so keeper does not share an object with this panel once it is
            // gone.
            keeper.adjstate[getUnitID()] = (PIXCIDXXPhotonfocus1M28State)adjstate.clone();
            }

        /* Close our components */

        if (pan_camctrl != null) pan_camctrl.dispose();

        /* Dispose of our assets */

        super.dispose();
        }

    /**
     * Passes the trigger box together with the two mirrored camera-mode lists to the base class
     * snapParameters.
     */
    protected void snapExsyncParameters(
                final RefString ret,
                final Object[] args)
        {
        final Component lstInputs[] = {
                this.lst_expMode,
                this.lst_syncSource
                };

        snapParameters(ret, args, box_trig, lstInputs);
        }

    /**
    ** Copies each MUI input control to its internal object field.
    **
    ** @param input []
    **     The active input control, or <b>null</b> if all of the input
    **     controls are to be processed.
    ** @see setMuiInput
    **/

    void getMuiInput(
                final Object input)
        {
        // Exposure, trigger input and trigger mode are always copied. The frame rate is copied
        // only from the control that fired; when input is null both controls are read, and
        // ni_trigerate is read last, so its value is the one kept.
        adjstate.exposure     = ((RefDbl)ni_exposure.getTheVar()).get();
        adjstate.triginput = lst_triginput.getTheVar().get();
        adjstate.trigmode = dox_trigmode.getTheVar().get();

        if (input == null || input == this.ni_framerate)
            adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).
                                get();
        if (input == null || input == this.ni_trigerate)
            adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).
                                get();

        super.getMuiInput(input);
        }

    /**
    ** Updates MUI input control values using current internal object field
    ** values. The opposite of getMuiInput.
    **
    ** @see getMuiInput
    **/

    void setMuiInput()
        {
        // Both frame-rate controls show the same adjstate.framerate, keeping the flip's two views
        // consistent.
        lst_expMode.updateVar(((Photonfocus1M28State)camstate).expMode);
        lst_syncSource.updateVar(((Photonfocus1M28State)camstate).syncSource);
        ni_exposure.updateVar(adjstate.exposure);
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
        lst_triginput.updateVar(adjstate.triginput);
        dox_trigmode.updateVar(adjstate.trigmode);

        super.setMuiInput();
        }

    /**
    ** Enable or disable MUI input controls in response to changed capture
    ** parameters. Also calls the equivalent base class method.
    **
    ** @param state
    **     Current state of the camera.
    **
    ** @param vidstate
    **     Current state of the video interface.
    **/

    void setMuiDisable(
                CameraState state,
                final Kpxvidstate vidstate)
        {
        Photonfocus1M28State ourstate = (Photonfocus1M28State) state;

        // The mirrored mode lists stay usable only while the camera channel is open or offline, as
        // reported by the camera panel.
        lst_expMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
        lst_syncSource.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

        // The previous enable states are recorded so the code can tell which controls have just
        // become active.
        final boolean trigenaB = dox_trigmode.getActive();
        final boolean infenaB = lst_triginput.getActive();
        final boolean frenaB = ni_framerate.getActive();
        final boolean exenaB = ni_exposure.getActive();
        final boolean trenaB = ni_trigerate.getActive();

        // Trigger mode and trigger input apply only under external sync (101).
        dox_trigmode.setActive(
                ourstate.syncSource == 101, 0);
        lst_triginput.setActive(
                ourstate.syncSource == 101, 0);
        // A grabber-set frame rate needs external sync, no trigger input (110) and Continuous mode
        // (99). For example, switching the input to Rising Edge (43) disables this control and
        // enables ni_trigerate.
        ni_framerate.setActive(
                ourstate.syncSource == 101 &&
                    adjstate.triginput == 110 &&
                    adjstate.trigmode == 99, 0);
        // A grabber-timed exposure needs external sync and Ext. Integration (80).
        ni_exposure.setActive(
                ourstate.syncSource == 101 &&
                    ourstate.expMode == 80, 0);

        // The retrigger period applies to edge triggers (43 or 45), and the flip shows the
        // matching control.
        ni_trigerate.setActive(
                adjstate.triginput == 43 ||
                    adjstate.triginput == 45, 0);
        flp_framerate.setFlip(
                adjstate.triginput == 43 ||
                    adjstate.triginput == 45 ?
                116 :
                102);

        // When any control has just become enabled, the Capture card and its Trig sub-card are
        // brought forward so the user sees it; a card change that throws IllegalArgumentException
        // is ignored.
        if ((!trigenaB && dox_trigmode.getActive()) ||
                ((!infenaB) && lst_triginput.getActive()) ||
                ((!frenaB) && ni_framerate.getActive()) ||
                ((!exenaB) && ni_exposure.getActive()) ||
                ((!trenaB) && ni_trigerate.getActive())) {
            try {

                // Showing the trigger card may fail; that is ignored.

                if (card != null && card0 != null) {
                    card.setCard("Capt");
                    card0.setCard("Trig");
                    }
                }
            catch (
                    IllegalArgumentException e)
                {
                }
            }

        super.setMuiDisable(state, vidstate);
        }

    /**
    ** Update MUI input control constraints that depend upon current capture
    ** conditions. Also calls the equivalent base class method.
    **
    ** @param state
    **     Current state of the camera.
    **/

    void setMuiConstraints(
                CameraState state,
                final Kpxvidstate vidstate)
        {
        Photonfocus1M28State ourstate = (Photonfocus1M28State) state;

        // The upper bound tracks maxframerate, which maxframeratecalculation computes from the
        // sensor's minimum frame time; the lower bound stays at 0.001.
        ni_framerate.setConstraintsAndFix(
                new MoiConstraintDblFreq(0.001, adjstate.maxframerate) );
        super.setMuiConstraints(state, vidstate);
        }

    /**
    ** Derives the adjustable parameters from the frame grabber format.
    **
    ** @param state []
    **     The camera state.
    **/

    void formatToCameraAndWidgets(
                CameraState state,
                final Kpxvidstate vidstate)
        {
        Photonfocus1M28State ourstate = (Photonfocus1M28State) state;

        double exsyncT, prinT; //Expose and dark times
        int exsync, prin, PRINC_P, PRINC_M, PRINC;

        // PRINC bits 7-9 hold a prescale exponent M and bit 6 a flag P. ratecalc writes these
        // fields, so this is the inverse of that step.
        PRINC_M = (vidstate.xcdxxformat.PRINC & 0x0380) >> 7;
        PRINC_P = (vidstate.xcdxxformat.PRINC & 0x0040) >> 6;
        exsync = ((int) (vidstate.xcdxxformat.exsync) & 0xFFFF);
        exsyncT = exsync * adjstate.pixcistep * java.lang.Math.pow(2, PRINC_M);
        prin = ((int) (vidstate.xcdxxformat.prin) & 0xFFFF);
        prinT = prin * adjstate.pixcistep * java.lang.Math.pow(2, PRINC_M);

        // With P set, one more doubling applies. For example, M = 2 and P = 1 scale each count by
        // 2^3 = 8; at 40 MHz (pixcistep 25.6 µs), prin 48779 decodes to about 9.99 s.
        if (PRINC_P == 1) {
            exsyncT = exsync * adjstate.pixcistep * java.lang.Math.pow(2, PRINC_M+1);
            prinT = prin * adjstate.pixcistep * java.lang.Math.pow(2, PRINC_M+1);
            }
        // A zero count leaves the previous frame rate. For example, exsync 1000 and prin 3000 at
        // 25.6 µs per step give 0.0256 s + 0.0768 s, which is 9.765625 Hz.
        if (prinT != 0 && exsyncT != 0)
            adjstate.framerate = 1. / (exsyncT + prinT);
        // Exposure is stored in ms: 0.0256 s gives 25.6.
        adjstate.exposure = 1000. * exsyncT;

        // Bits 0, 1 and 4 select the trigger. Bit 1 alone means Continuous with no input; bit 0
        // means an edge, and bit 4 picks the falling edge (45) over the rising edge (43); no edge
        // bit means Snap Button. Values outside these eight combinations cannot occur after the
        // mask.
        PRINC = vidstate.xcdxxformat.PRINC & 0x13;
        switch (PRINC) {
            case 0x00 :
                adjstate.triginput = 98;
                adjstate.trigmode = 115;
                break;
            case 0x01 :
            case 0x03 :
                adjstate.triginput = 43;
                adjstate.trigmode = 115;
                break;
            case 0x02 :
                adjstate.triginput = 110;
                adjstate.trigmode = 99;
                break;
            case 0x11 :
                adjstate.triginput = 45;
                adjstate.trigmode = 115;
                break;
            case 0x10 :
                adjstate.triginput = 98;
                adjstate.trigmode = 115;
                break;
            case 0x12 :
                adjstate.triginput = 110;
                adjstate.trigmode = 99;
                break;
            case 0x13 :
                adjstate.triginput = 45;
                adjstate.trigmode = 115;
                }

        // Periodicity is derived from the PRINC bits, so it must follow any change to triginput
        // and trigmode.
        framemode(vidstate);

        super.formatToCameraAndWidgets(state, vidstate);
        }

    /**
    ** Computes framegrabber and videoformat parameters from the camera state.
    **
    ** @param state []
    **     The camera state.
    **/

    void cameraToFormatAndWidgets(
                CameraState state,
                final Kpxvidstate vidstate)
        {
        Photonfocus1M28State ourstate = (Photonfocus1M28State) state;

        /* Set remaining initial conditions (not via widgets) */

        vidstate.vidformat.dat.pixbits[0][0][0] = ourstate.bitMode;
        // Both pixbits entries take the camera's bitMode.
        vidstate.vidformat.dat.pixbits[0][0][1] = ourstate.bitMode;

        // Only 8 and 10 bits change the memory layout and x dimension; any other bitMode leaves
        // the previous values in place.
        switch (ourstate.bitMode) {
            case 8 :
                vidstate.vidformat.dat.pixmems[0] = 1;
                vidstate.vidformat.xviddim[3] = 4;
                vidstate.vidformat.xdatdim[3] = 4;
                break;
            case 10 :
                vidstate.vidformat.dat.pixmems[0] = 2050;
                vidstate.vidformat.xviddim[3] = 2;
                vidstate.vidformat.xdatdim[3] = 2;
                break;
            }

        // The capture size follows the camera's area of interest.
        vidstate.vidformat.yviddim[1] = ourstate.aoiHeight;
        vidstate.vidformat.xviddim[1] = ourstate.aoiWidth;

        ourstate.pixelClkSource = 105;

        // In Ext. Integration the stored exposure period is reset to 40 before the maximum rate is
        // computed.
        if (ourstate.expMode == 80) {
            ourstate.exposurePeriod  = 40.;
            }

        maxframeratecalculation(vidstate);

        // pixcistep is one grabber count of 1024 camera clocks, in seconds: 25.6 µs at 40 MHz,
        // 12.8 µs at 80 MHz. ratecalc below depends on it.
        adjstate.pixcistep  = 1024. / adjstate.camclock;

        // Internal sync forces Single Shot with no input and clears PRINC bits 0, 1 and 5, so no
        // grabber trigger stays armed.
        if (ourstate.syncSource == 105) {
            adjstate.trigmode = 115;
            adjstate.triginput = 110;
            
            vidstate.xcdxxformat.PRINC &= ( ~0x0023 );
            }

        vidstate.vidformat.pixelheight[0] = vidstate.vidformat.pixelwidth[0] = 1;
        vidstate.vidformat.pixelheight[1] = vidstate.vidformat.pixelwidth[1] = 1;

        // Counts come first, because framemode reads the PRINC bits that ratecalc and the steps
        // above leave behind.
        ratecalc(state, vidstate);

        framemode(vidstate);

        super.cameraToFormatAndWidgets(state, vidstate);
        }

    /**
    ** Computes framegrabber and videoformat parameters from the MUI controls.
    **
    ** @param state []
    **     The camera state.
    **
    **/

    void widgetsToCameraAndFormat(
                CameraState state,
                final Kpxvidstate vidstate,
                final Object input)
        {
        Photonfocus1M28State ourstate = (Photonfocus1M28State) state;

        // PRINC and prin are rebuilt from scratch each time, and ratecalc refills the rate fields.
        vidstate.xcdxxformat.PRINC &= 0x0000;
        vidstate.xcdxxformat.prin = 0;

        // Single Shot with no input cannot capture. If the user just changed the input, the mode
        // becomes Continuous; otherwise the input becomes Snap Button.
        if (adjstate.trigmode == 115 &&
                adjstate.triginput == 110) {
            if (input == lst_triginput)
                adjstate.trigmode = 99;
            else
                adjstate.triginput = 98;
            }

        // Bit 1 requests continuous exposure pulses from the grabber.
        if (adjstate.trigmode == 99)
            vidstate.xcdxxformat.PRINC |= 0x0002;

        // An exposure edit resets the frame rate to the new maximum, and ratecalc then caps it
        // again.
        maxframeratecalculation(vidstate);

        if (input == ni_exposure) {
            adjstate.framerate = adjstate.maxframerate;
            }

        // An edit to one of the two trigger controls adjusts the other: a real input forces Single
        // Shot, and Continuous forces no input.
        if (input == lst_triginput && pxlib !=null) {
            if (adjstate.triginput != 110)
                adjstate.trigmode = 115;
            }

        if (input == dox_trigmode && pxlib !=null) {
            if (adjstate.trigmode == 99)
                adjstate.triginput = 110;
            }

        // Encodes the input as decoded in formatToCameraAndWidgets: edges set bits 0 and 1, with
        // bit 4 marking the falling edge, and Snap Button clears both bits. 110 keeps bit 1
        // exactly as set above.
        switch (adjstate.triginput) {
            case 110 :
                vidstate.xcdxxformat.PRINC &= (~0x0001);
                break;
            case 43 :
                vidstate.xcdxxformat.PRINC |= 0x0003;
                vidstate.xcdxxformat.PRINC &= (~0x0010);
                break;
            case 45 :
                vidstate.xcdxxformat.PRINC |= 0x0003;
                vidstate.xcdxxformat.PRINC |= 0x0010;
                break;
            case 98 :
                vidstate.xcdxxformat.PRINC &= (~0x0001);
                vidstate.xcdxxformat.PRINC &= (~0x0002);
                break;
            default :
            }

        // The frame rate is capped and quantized to counts before framemode reads the final PRINC.
        ratecalc(state, vidstate);

        framemode(vidstate);

        super.widgetsToCameraAndFormat(state, vidstate, input);
        }

    /**
    ** Computes the frame grabber's exposure and frame period counts from the
    ** adjustable parameters.
    **
    ** @param state []
    **     The camera state.
    **
    ** @param vidstate []
    **     The PixciLib video format parameter state. The calling instance
    **     method must supply this structure, and it must be properly
    **     initialized.
    **
    **/

    private void ratecalc(
                CameraState state,
                final Kpxvidstate vidstate)
       {
       Photonfocus1M28State ourstate = (Photonfocus1M28State) state;

            /* Clear the rate fields before recomputing them */
       vidstate.xcdxxformat.PRINC &= (~ (0x7 << 7));
       // Together with the line above, this clears the prescale exponent (bits 7-9) and the
       // doubling flag (bit 6) before they are recomputed.
       vidstate.xcdxxformat.PRINC &= (~ (0x1 << 6));
       vidstate.xcdxxformat.prin &= (~ (0xFFFF << 0));
       vidstate.xcdxxformat.EXSYNC &= (~ (0x0000 << 0));
       vidstate.xcdxxformat.exsync &= (~ (0xFFFF << 0));

       double exsyncN = 1.;
       double prinN = 1.;
       int PRINC_P = 0;
       int PRINC_M = 0;

       // Counts are computed only under external sync. Otherwise both stay at 1 with no prescale,
       // and framerate is left unchanged.
       if (ourstate.syncSource == 101) {

           // Exposure is converted to counts, and the remainder of the frame period becomes prin.
           // Then framerate is recomputed from those counts. Example at 40 MHz: 10 ms and 10 Hz
           // give exsyncN 390.625 and prinN 3515.625, and 3906.25 counts bring the rate back to 10
           // Hz.
           adjstate.framerate = Math.min(adjstate.maxframerate, adjstate.framerate);
           exsyncN = (adjstate.exposure/1000.) / adjstate.pixcistep;
           prinN = (1. / (adjstate.pixcistep * adjstate.framerate)) - exsyncN;
           adjstate.framerate = 1. / ((prinN + exsyncN) * adjstate.pixcistep);

           // When either count exceeds 16 bits, P is set and both counts are halved once. Then M
           // counts the further halvings. For 0.1 Hz, prinN 390234.375 halves to 195117.19 under
           // P, then twice more to 48779.3, so M = 2.
           if ((((int)exsyncN > 65535) | ((int)prinN > 65535)) != false) {
               PRINC_P = 1;
               exsyncN /= 2;
               prinN /= 2;
               }
           int numb = 0;
           while (numb < 7 && ((int)exsyncN > 65535 || (int)prinN > 65535)) {
               exsyncN /= 2;
               prinN /= 2;
               numb += 1;
               }
           // If seven halvings still leave a count above 65535, the prescale is held at 7 and the
           // counts are clipped to 65535, so the period produced is shorter than requested.
           if(numb >= 7) {
               numb = 7;
               exsyncN = Math.min(exsyncN, 65535);
               prinN = Math.min(prinN, 65535);
               }
           PRINC_M = numb;
           }

        // Counts are at least 1

       prinN = Math.max(prinN, 1);
       exsyncN = Math.max(exsyncN, 1);

       // Both counts are rounded to 16 bits for the exsync and prin registers, and the exponent
       // and flag are written back into the positions that were cleared above.
       vidstate.xcdxxformat.exsync = (short) IntX.round(exsyncN);
       vidstate.xcdxxformat.prin = (short) IntX.round(prinN);
       vidstate.xcdxxformat.PRINC |= (PRINC_M << 7);
       vidstate.xcdxxformat.PRINC |= (PRINC_P << 6);

       // Reports the achieved frame rate to the video format as a ratio produced by
       // IntX.doubleToRatio.
       vidstate.vidformat.is.framerate =
                IntX.doubleToRatio(adjstate.framerate,
                       1073741824, 0);

       }

    /**
     * Computes the maximum frame rate from the camera panel's minimum frame time in camera clocks,
     * plus the exposure where it lengthens the frame. Uses the panel's own camstate, not a passed
     * state.
     */
    private void maxframeratecalculation(final Kpxvidstate vidstate)
        {
        Photonfocus1M28State ourstate = (Photonfocus1M28State) this.camstate;
        long sensorMintime = pan_camctrl._MinFrameTime(ourstate);

        // In Ext. Integration the user exposure (ms) adds clocks. For example, 10 ms at 40 MHz
        // adds 400000; with a 400000-clock minimum the maximum becomes 50 Hz instead of 100 Hz.
        if (ourstate.expMode == 80) {
            // The cast applies to the quotient after the division by 1000, and a long holds the
            // result.
            sensorMintime += (long) (adjstate.camclock * adjstate.exposure / 1000);
            }
        else if (ourstate.expMode == 84){
            sensorMintime += (long) (adjstate.camclock * ourstate.exposurePeriod / 1000);
        }
        else {
            // In any mode other than 80 and 84, the displayed exposure is replaced by the camera's
            // exposure period.
            adjstate.exposure = ourstate.exposurePeriod;
            }
        // The division is in double; a sensorMintime of 0 would give an infinite maximum.
        adjstate.maxframerate = adjstate.camclock / sensorMintime;
        }

    private void framemode(final Kpxvidstate vidstate)
        {
        Photonfocus1M28State ourstate = (Photonfocus1M28State) this.camstate;
        // Checked in order under external sync: an edge input gives 8 in Continuous and 2 in
        // Single Shot; otherwise continuous pulses give 1, and Snap Button gives 4. Any other
        // combination keeps the previous value.
        if (((vidstate.xcdxxformat.PRINC & 0x0001) == 1) &&
                    adjstate.trigmode == 99 &&
                ourstate.syncSource == 101)
            vidstate.vidformat.is.fieldperiodicity = 8;
        else if (((vidstate.xcdxxformat.PRINC & 0x0001) == 1) &&
                           adjstate.trigmode == 115 &&
                       ourstate.syncSource == 101)
            vidstate.vidformat.is.fieldperiodicity = 2;
        else if (((vidstate.xcdxxformat.PRINC & 0x0003) == 2) &&
                       ourstate.syncSource == 101)
            vidstate.vidformat.is.fieldperiodicity = 1;
        else if (((vidstate.xcdxxformat.PRINC & 0x0003) == 0) &&
                       ourstate.syncSource == 101)
            vidstate.vidformat.is.fieldperiodicity = 4;

        // Internal sync always yields 1, overriding any value set above.
        if (ourstate.syncSource == 105)
            vidstate.vidformat.is.fieldperiodicity = 1;
        }

    public void muiAction(
                final Object source,
                final Object arg1,
                final Object arg2)
        {
        // The two mirrored lists only forward their value and action to the camera panel, then
        // return. That panel owns these fields, so getMuiInput is not called for them.
        if (source == this.lst_expMode) {
            this.pan_camctrl.lst_expMode.updateVar(
                    this.lst_expMode.getTheVar().get());
            this.pan_camctrl.muiAction(this.pan_camctrl.lst_expMode, null, null);
            return;
            }

        if (source == this.lst_syncSource) {
            this.pan_camctrl.lst_syncSource.updateVar(
                    this.lst_syncSource.getTheVar().get());
            this.pan_camctrl.muiAction(this.pan_camctrl.lst_syncSource, null, null);
            return;
            }

        // Other inputs copy their values into adjstate first, so the base handling in muiAction1
        // sees the edit.
        if (source instanceof MuiInput) this.getMuiInput(source);
        this.muiAction1(source, arg1);
        }

    /**
     * Only delegates to the base class.
     */
    public void muiAction1(
                final Object source,
                final Object arg1)
        {
        super.muiAction1(source, arg1);
        }

    /**
     * Sets the camera's area of interest either to the full sensor or to a reference window
     * aligned to the sizes the camera accepts, then writes the size into the video format.
     */
    protected void aoiToWidgetsAndCameraAndFormat(
                CameraState state,
                final Kpxvidstate vidstate,
                final Jpxywindow view,
                final Jpxywindow cap,
                final Jpxywindow ref)
        {
        Photonfocus1M28State ourstate = (Photonfocus1M28State) state;

        this.pan_camctrl.getMinState(ourstate);
        final Photonfocus1M28State maxstate = this.pan_camctrl.getMaxState(ourstate);

        final Photonfocus1M28State lcmstate = this.pan_camctrl.getAtomState(ourstate);

        // Without a reference window the full sensor from getMaxState is used, and the vidres
        // flags are set on both axes.
        if (ref == null) {
            ourstate.aoiLeft = 0;
            ourstate.aoiTop = 0;

            ourstate.aoiWidth = maxstate.aoiWidth;
            ourstate.aoiHeight = maxstate.aoiHeight;

            vidstate.vidres.x.setmaxdatsamples = 1;
            vidstate.vidres.x.setmaxvidsamples = 1;
            vidstate.vidres.y.setmaxdatsamples = 1;
            vidstate.vidres.y.setmaxvidsamples = 1;
            }

        else {
            // Each step is the least common multiple of the camera's atom size and the grabber's
            // data alignment. For example, atom width 32 and xdatdim[3] 4 give 32; nwx 70 rounds
            // down to 64, and width 100 to 96; width 20 becomes 32 because of the one-step
            // minimum.
            final int xmul = IntX.lcm(lcmstate.aoiWidth,
                                 Math.max(1, vidstate.vidformat.xdatdim[3]));
            final int ymul = IntX.lcm(lcmstate.aoiHeight,
                                 Math.max(1, vidstate.vidformat.ydatdim[3]));

            ourstate.aoiLeft = xmul * (ref.nwx / xmul);
            ourstate.aoiTop = ymul * (ref.nwy / ymul);

            ourstate.aoiWidth = Math.max(xmul, xmul *
                                    (ref.xdim() / xmul));
            ourstate.aoiHeight = Math.max(ymul, ymul *
                                    (ref.ydim() / ymul));
            }

        // The width control's constraints are refreshed from the new state before its size goes
        // into the format.
        this.pan_camctrl.setStateConstraints(
                this.pan_camctrl.ni_aoiwidth,
                ourstate);

       vidstate.vidformat.yviddim[1] = ourstate.aoiHeight;
       vidstate.vidformat.xviddim[1] = ourstate.aoiWidth;
        }

    /**
     * True only when the area of interest is the full sensor size, as reported by getMaxState.
     */
    protected boolean isCaptureSubEnabled(
                CameraState state,
                final Kpxvidstate vidstate)
        {
        Photonfocus1M28State ourstate = (Photonfocus1M28State) state;

        final Photonfocus1M28State maxstate = this.pan_camctrl.getMaxState(ourstate);

        if ( ourstate.aoiWidth == maxstate.aoiWidth &&
                    ourstate.aoiHeight == maxstate.aoiHeight)
            return true;

        return false;
        }

    /**
     * The exact opposite of isCaptureSubEnabled: true when either dimension differs from the full
     * sensor size.
     */
    protected boolean isCaptureAllEnabled(
                CameraState state,
                final Kpxvidstate vidstate)
        {
        Photonfocus1M28State ourstate = (Photonfocus1M28State) state;

        final Photonfocus1M28State maxstate = this.pan_camctrl.getMaxState(ourstate);

        if ( ourstate.aoiWidth != maxstate.aoiWidth ||
                    ourstate.aoiHeight != maxstate.aoiHeight)
            return true;

        return false;
        }

    /**
     * Slots 363, 364 and 381 are named; any other slot gets an empty name, which is passed to the
     * camera panel.
     */
    private String cameraName(final int pslot)
        {
        String camname;
        switch (pslot) {
            case 363 :
                camname = "1M28-SA";
                break;
            case 364 :
                camname = "1M75-SA";
                break;
            case 381 :
                camname = "1M150-SA";
                break;
            default :
                camname = "";
            }
        return camname;
        }

    /**
     * Mirrors of the camera panel's lists of the same names; muiAction forwards to those.
     */
    MuiListInput lst_expMode;
    MuiListInput lst_syncSource;

    MuiDoxInput dox_trigmode;
    /**
     * ni_framerate and ni_trigerate both edit adjstate.framerate, and flp_framerate shows one at a
     * time.
     */
    MuiNumInput ni_framerate, ni_exposure, ni_trigerate;
    MuiListInput lst_triginput;
    MuiFlip flp_framerate;

    /**
     * Set in the constructor and shared with the base class as captadjparms; it holds camclock,
     * pixcistep, exposure in ms, framerate in Hz and the trigger codes.
     */
    PIXCIDXXPhotonfocus1M28State adjstate = null;
    Photonfocus1M28Control pan_camctrl;

    /**
     * card0 is nested inside card's "Capt" card, and setMuiDisable brings both forward together.
     */
    MuiCard card, card0;
    MuiBoxN box_trig;
    }
