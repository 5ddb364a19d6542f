/*
 * Builds the capture-adjustment window for a frame-grabber unit whose camera is chosen by submodel
 * (1561, 1562 or 1563). It translates between three views of the same settings: the on-screen
 * widgets, the adjstate and camera-state objects, and the grabber format registers
 * (xcdxxformat.PRINC, exsync and prin). The constructor loads per-unit settings from the keeper
 * arrays as clones, and dispose writes them back. widgetsToCameraAndFormat and
 * cameraToFormatAndWidgets encode settings into PRINC and the exsync/prin counts through ratecalc,
 * and formatToCameraAndWidgets decodes them back. setMuiDisable enables controls by shutter mode
 * and trigger input, and a nested white-balance panel supplies colour presets for submodel 1563.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Per-unit values come from keeper arrays indexed by getUnitID(). The panel edits clones of
 * adjstate and the camera state, and copies them back to keeper only in dispose.
 */
class PIXCIDXXPulnixTM4100Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {

    /**
     * Static store shared by every panel. Each of its arrays is indexed by unit ID, so different
     * units keep separate settings.
     */
    final PIXCIDXXPulnixTM4100Parms keeper = PIXCIDXXPulnixTM4100Parms.keeper;
    MuiListInput lst_shutterMode;
    MuiNumInput ni_exposure;
    MuiNumInput ni_framerate;
    MuiNumInput ni_trigerate;
    MuiListInput lst_triginput;
    MuiListInput lst_videomode;
    MuiListInput lst_bits;
    MuiDoxInput dox_trigmode;
    /**
     * Shows either ni_framerate ('f') or ni_trigerate ('t'). setMuiDisable picks 't' whenever an
     * edge trigger is selected.
     */
    MuiFlip flp_framerate;
    int model;
    /**
     * Selects the frame-rate limits, scan-mode tables and rate rules below; 1563 alone adds the
     * colour controls.
     */
    int submodel;

    /**
     * Also serves as the base class's captadjparms. exposure is in milliseconds, framerate in
     * hertz and pixcistep in seconds per grabber count, as ratecalc's conversions show.
     */
    PIXCIDXXPulnixTM4100State adjstate = null;
    PulnixTM4100Control pan_camctrl;
    MuiCard card, card0;
    String camtitle;
    MuiBoxN box_trig;

    public PIXCIDXXPulnixTM4100Adjust(MuiFrame mframe, Kpxlib kpxlib,
            VideoImageObj image, ImageVorkerVideo vorker,
            int options, int model, int submodel, String camtitle) {
        super(mframe, kpxlib, image, vorker, true, options);
        this.camtitle = camtitle;
        this.submodel = submodel;
        this.model = model;
        // Bit 0 of options discards stored state: it forces a new camera state here and a new
        // adjstate below. Otherwise the stored camera state is reused.
        if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null) {
            keeper.camstate[getUnitID()] = new PulnixTM4100State();
        }
        // The panel edits a clone, so the stored adjstate changes only when dispose writes it
        // back.
        if ((options & 1) == 0 && keeper.adjstate[getUnitID()] != null) {
            captadjparms = adjstate = (PIXCIDXXPulnixTM4100State) keeper.adjstate[getUnitID()].clone();
        } else {
            captadjparms = adjstate = new PIXCIDXXPulnixTM4100State();
        }
        // Bit 2 of options, or no stored value, creates new serial parameters. Otherwise, with an
        // image and ctrlmode other than OFFLINE, the stored channel is marked open.
        if ((options & 4) != 0 || keeper.camlinkparm[getUnitID()] == null) {
            keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(image != null);
        } else if (image != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE) {
            keeper.camlinkparm[getUnitID()].open = 1;
        }
        // Working copy for the camera panel. dispose reads it back from pan_camctrl, not from this
        // field.
        camstate = (PulnixTM4100State) keeper.camstate[getUnitID()].clone();
        // With no image, placeholder serial parameters and control are passed instead of the
        // unit's. Bit 0x40 of options passes NOSHOWANDTELL, and setHooks then calls showAndTell
        // itself before installing hooks.
        camctrl = pan_camctrl = new PulnixTM4100Control(this,
                (PulnixTM4100State) camstate,
                (image == null) ? nullPxlibCameraLinkSerialControlParms() : keeper.camlinkparm[getUnitID()],
                camtitle,
                cameraName(submodel),
                (image == null) ? nullPxlibCameraLinkSerialControl()
                : new KxclibCamLinkSerialControl(kpxlib, getUnitID()),
                "",
                (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
        MoiFrases fr = new MoiFrases(this.getClass());

        // maxframerate must be set before the rate inputs are built, because their constraints
        // read it. Other submodels keep the adjstate default.
        switch (submodel) {
            case 1561:
            case 1563:
                adjstate.maxframerate = 20.0;
                break;
            case 1562:
                adjstate.maxframerate = 200.0;
                break;
        }
        lst_bits = new MuiListInput(this, new RefIntVar(adjstate.bits),
                fr, "Bit Depth", MuiStyle.intWidth, true, 32);
        lst_bits.addItem(fr, "8 Bits", 8);
        lst_bits.addItem(fr, "10 Bits", 10);
        lst_bits.fixVar();
        lst_bits.setTip(fr, "Select capture of fewer bits. "
                + "This selection interacts w. the camera's Gamma selection!");

        // Bound to the camera state's shutterMode, not to adjstate. muiAction forwards each change
        // to the camera panel's own shutter list.
        lst_shutterMode = new MuiListInput(this, new RefIntVar(((PulnixTM4100State) camstate).shutterMode),
            fr, "Camera Shutter Mode", MuiStyle.intWidth, true, 32);
        lst_shutterMode.addItem(fr, "Direct Shutter", 'D');
        lst_shutterMode.addItem(fr, "Manual Shutter", 'M');
        lst_shutterMode.addItem(fr, "Async Shutter", 'A');
        lst_shutterMode.addItem(fr, "Pulse Width", 'P');
        lst_shutterMode.fixVar();
        lst_shutterMode.setTip(fr,"Camera's operating mode; "
                    + "a duplicate of the Shutter Mode control for convenience. "
                    + "See the Pulnix camera's manual for more information.");

        // Built and read like the other inputs, but setMuiDisable always disables it, and the
        // layout code adds it only when the XXAP check allows.
        lst_videomode = new MuiListInput(this, new RefIntVar(adjstate.videomode),
                fr, "Trigger Mode", MuiStyle.intWidth, true, 32);
        lst_videomode.addItem(fr, "Normal", 'n');
        lst_videomode.addItem(fr, "Asynchronous", 'a');
        lst_videomode.addItem(fr, "Integrating", 'i');
        lst_videomode.fixVar();
        
        dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
                -1, true, 131072);
        dox_trigmode.addItem(fr, "Single Shot", 's', true);
        dox_trigmode.addItem(fr, "Continuous", 'c', true);
        dox_trigmode.fixVar();
        dox_trigmode.setTip(fr, "In camera modes where initiation of each exposure is controlled "
                + "externally (to the camera), "+"whether the frame grabber is to "
                + "continuously generate periodic exposure pulses.");

        lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
                fr, "Trigger Input", MuiStyle.intWidth, true, 32);
        lst_triginput.addItem(fr, "None", 'n');
        lst_triginput.addItem(fr, "Rising Edge", '+');
        lst_triginput.addItem(fr, "Falling Edge", '-');
        lst_triginput.fixVar();
        lst_triginput.setTip(fr, "In camera modes where initiation of each exposure is controlled "
                + "externally (to the camera), how each single exposure is to be "
                + "triggered: By clicking Snap (no external trigger), "
                + "the rising edge of an external trigger, or the falling edge of an external trigger.");

        // Exposure is in milliseconds. These starting bounds are replaced by setMuiConstraints,
        // which derives them from pixcistep.
        ni_exposure = new MuiNumInput(this, fr, "Controlled Exposure",
                null, new RefDblVar(adjstate.exposure),
                new MoiConstraintDblTime(0.03279763857002296,
                Math.pow(2, 2 * 8) * Math.pow(2, (8 - 1)) * 1.0 / 30.49),
                new MoiStrDblTime(102, 3,
                MuiStyle.intWidth, 15, 2, 2),
                new MoiIncDecDbl(1.0),
                MuiStyle.intWidth, -1069481952);
        ni_exposure.setTip(fr, "In camera modes where the duration of each exposure is controlled "
                + "externally (to the camera) and by the frame grabber, the duration of the exposure "
                + "pulses.");

        // Both rate inputs edit the same adjstate.framerate with the same limits and differ only
        // in display format; flp_framerate shows one at a time.
        ni_framerate = new MuiNumInput(this, fr, "Controlled Frame Rate",
                null, new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(0.005,
                adjstate.maxframerate),
                new MoiStrDblFreq(102, 3,
                MuiStyle.intWidth, 786438, 262144, 262144),
                new MoiIncDecDbl(1.0, 1.0, 5, 4),
                MuiStyle.intWidth, -1069481952);
        ni_framerate.setTip(fr, "In camera modes where the initiation of each exposure is controlled "
                + "externally (to the camera) and where the frame grabber is generating periodic "
                + "exposure pulses, the period, or rate, of the exposure pulses.");

        ni_trigerate = new MuiNumInput(this, fr, "Min. Retrigger Period",
                null, new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(0.005,
                adjstate.maxframerate),
                new MoiStrDblFreq(102, 3,
                MuiStyle.intWidth, 786528, 32, 262144),
                new MoiIncDecDbl(1.0, 1.0, 5, 4),
                MuiStyle.intWidth, -1069481952);
        ni_trigerate.setTip(fr, "The minimum period after application of one trigger "
                + "during which any additional triggers to the frame grabber are ignored.");

        // Only the colour submodel gets the white-balance panel and the Bayer widgets. For the
        // others, pan_whitebalance2 and those widgets stay null, and the layout below skips them.
        if(submodel==1563) {
            pan_whitebalance2 = new WhiteBalance2Panel(pan_camctrl,kpxlib,image,vorker,
                keeper.wbparm[getUnitID()],513);
            addBayerSharpenWidget(fr);
            addBayerAlgWidget(fr);
            addBayerPhaseWidget(fr,false);
        }

        flp_framerate = new MuiFlip();
        flp_framerate.addFlip('f', ni_framerate);
        flp_framerate.addFlip('t', ni_trigerate);
        // Loads adjstate from the new widgets before the enable rules read adjstate.triginput and
        // trigmode.
        getMuiInput(null);
        // card and card0 do not exist yet, so setMuiDisable's card switch is skipped here.
        setMuiDisable(camstate);
        
        box_trig = new MuiBoxN(fr, "Trigger", new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(box_trig,0,-1,1,1, GridBagConstraints.EAST, lst_shutterMode);
        AwtX.gridBagAdd(box_trig,0,-1,1,1, GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(box_trig,0,-1,1,1, GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(box_trig,0,-1,1,1, GridBagConstraints.EAST, lst_triginput);
        if (XXAP.okObscureEPIX()) {
            AwtX.gridBagAdd(box_trig,0,-1,1,1, GridBagConstraints.EAST, lst_videomode);
        }
        AwtX.gridBagAdd(box_trig,0,-1,1,1, GridBagConstraints.EAST, dox_trigmode,
            MuiStyle.getScaledVerticalInsets(50));

        MuiBoxN box_resolution = new MuiBoxN(fr, "Resolution", new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(box_resolution,0,-1,1,1, GridBagConstraints.EAST, lst_bits);
        // The Bayer widgets exist only when they were created for submodel 1563, so null ones are
        // left out.
        if (ni_sharpen!=null) AwtX.gridBagAdd(box_resolution,0,-1,1,1, GridBagConstraints.EAST, ni_sharpen);
        if (lst_bayeralg!=null) AwtX.gridBagAdd(box_resolution,0,-1,1,1, GridBagConstraints.EAST, lst_bayeralg);
        if (lst_bayerphase!=null) AwtX.gridBagAdd(box_resolution,0,-1,1,1, GridBagConstraints.EAST, lst_bayerphase);
        AwtX.gridBagAdd(box_resolution,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
            MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(box_resolution,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

        // setMuiDisable switches to the names "Capt" and "Trig". Renaming these cards breaks that
        // switch.
        card0 = new MuiCard(393216);
        card0.addCard(fr, "Buf", "Capt Buf", box_bufs);
        card0.addCard(fr, "Res", "Capt Res", box_resolution);
        card0.addCard(fr, "Trig", "Capt Trig", box_trig);
        
        card = new MuiCard(1310720);
        card.addCard(fr, "Capt", new MuiBox1(fr, "Capture",
                new MuiBorderPanel(null, null, card0, null, box_live)) );
        card.addCard(fr, "Preset", pan_saved);

        if(pan_whitebalance2 != null)
            card.addCard(fr, "Color", new MuiBox1(fr, "Color & White Balance", pan_whitebalance2));
        swingSetLayout(new BorderLayout());
        swingAdd("Center", new MuiBox1(((image == null) ? kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(image.getUnitID()), true)),card) );
        swingAdd("East", new MuiBox1(camtitle, pan_camctrl) );
        pack();
        setDefaultLocation();
        setVisible(true);
        // When bit 0x40 is set, hooks are left to the setHooks override, which runs showAndTell
        // first.
        if((options & 0x40) == 0) super.setHooks();
    }

    @Override
    protected void setHooks() {
        if((_options & 0x40) != 0 && pan_camctrl instanceof PulnixTM4100Control)
            pan_camctrl.showAndTell();
        super.setHooks();
    }

    @Override
    public void dispose() {
        if (pan_camctrl != null) {
            try {
                // A camera state of another type raises ClassCastException, which is ignored, and
                // the stored state is left as it was.
                keeper.camstate[getUnitID()] = (PulnixTM4100State) pan_camctrl.getCameraState();
            } catch (ClassCastException ccex) {
            }
            // The serial parameters are stored back only when they are of the same class as the
            // stored ones, so a parameter object of another class does not replace them.
            if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                    keeper.camlinkparm[getUnitID()].getClass().getName())) {
                keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
            }
            keeper.adjstate[getUnitID()] = (PIXCIDXXPulnixTM4100State) adjstate.clone();
        }
        // Runs after the camera state and serial parameters have been read from the panel.
        if (pan_camctrl != null) pan_camctrl.dispose();
        if (pan_whitebalance2 != null) keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
        super.dispose();
    }

    public static int getAdjustPanelType() {
        return (TYPECAMERACUSTOM);
    }

    @Override
    protected void snapExsyncParameters(RefString ret,Object[] args) {
        snapParameters(ret,args,box_trig,lst_shutterMode);
    }

    @Override
    void getMuiInput(Object source) {
        adjstate.bits = lst_bits.getTheVar().get();
        adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
        adjstate.triginput = lst_triginput.getTheVar().get();
        adjstate.videomode = lst_videomode.getTheVar().get();
        adjstate.trigmode = dox_trigmode.getTheVar().get();
        // Both rate inputs write the single adjstate.framerate, so only the input that raised the
        // event is read. With source null, both are read, and ni_trigerate, read last, decides the
        // value.
        if (source == null || source == ni_framerate) {
            adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
        }
        if (source == null || source == ni_trigerate) {
            adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
        }
        super.getMuiInput(source);
    }

    @Override
    void setMuiInput() {
        // Pushes adjstate and the camera's shutterMode back into the widgets. Both rate inputs
        // receive the same framerate.
        lst_bits.updateVar(adjstate.bits);
        ni_exposure.updateVar(adjstate.exposure);
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
        lst_triginput.updateVar(adjstate.triginput);
        lst_videomode.updateVar(adjstate.videomode);

        dox_trigmode.updateVar(adjstate.trigmode);

        lst_shutterMode.updateVar(((PulnixTM4100State) camstate).shutterMode);
        super.setMuiInput();
    }

    @Override
    void setMuiConstraints(CameraState state, Kpxvidstate videostate) {
        PulnixTM4100State camstate = (PulnixTM4100State) state;
        // Exposure bounds are in milliseconds. The minimum is 2 grabber counts (pixcistep*2 s).
        // The maximum is 2^16 counts times the largest prescale 2^7 that ratecalc can encode. For
        // example, pixcistep 1e-6 s gives 0.002 ms to about 8388.6 ms.
        double minexpose = adjstate.pixcistep * 2000;
        double maxexpose = adjstate.pixcistep * Math.pow(2, 2 * 8) * Math.pow(2, (8 - 1))
                * 1000;
        double minframerate = 0.005;
        double maxframerate = adjstate.maxframerate;
        ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minexpose, maxexpose));
        ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minframerate, maxframerate));
        ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minframerate, maxframerate));
        // Clamps adjstate itself into the same ranges, applying max before min, so a value below
        // the floor becomes the floor.
        adjstate.exposure = Math.min(maxexpose, Math.max(minexpose, adjstate.exposure));
        adjstate.framerate = Math.min(maxframerate, Math.max(minframerate, adjstate.framerate));
        super.setMuiConstraints(state, videostate);
    }

    @Override
    void setMuiDisable(CameraState state, Kpxvidstate videostate) {
        PulnixTM4100State camstate = (PulnixTM4100State) state;
        lst_bits.setActive(true, 0);
        lst_shutterMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
        // Records which inputs were active, so that any newly enabled one can bring its card into
        // view below.
        boolean isactive8 = lst_triginput.getActive();
        boolean isactive1 = ni_framerate.getActive();
        boolean isactive2 = ni_exposure.getActive();
        boolean isactive3 = dox_trigmode.getActive();
        boolean isactive7 = ni_trigerate.getActive();
        boolean camctrl = pan_camctrl.isChannelOpenOrOffline();
        // Trigger input, trigger mode and frame rate need an open or offline channel and a shutter
        // mode other than D or M. The rate also needs no trigger input and continuous mode, and
        // exposure applies only in mode P.
        lst_triginput.setActive(camctrl &&
                camstate.shutterMode != 'D' &&
                camstate.shutterMode != 'M', 0);
        ni_framerate.setActive(camctrl &&
                camstate.shutterMode != 'D' &&
                camstate.shutterMode != 'M' &&
                adjstate.triginput == 'n' &&
                adjstate.trigmode == 'c', 0);
        ni_exposure.setActive(camctrl && camstate.shutterMode == 'P' ,0);
        dox_trigmode.setActive(camctrl &&
                camstate.shutterMode != 'D' &&
                camstate.shutterMode != 'M', 0);
        lst_videomode.setActive(false, 0);
        // The retrigger period depends only on an edge trigger being chosen, not on channel state.
        ni_trigerate.setActive(adjstate.triginput == '+' ||
                adjstate.triginput == '-'
                , 0);

        flp_framerate.setFlip(
                (adjstate.triginput == '+' ||
                adjstate.triginput == '-')
                ? 't' : 'f');
        // If any of the five inputs went from inactive to active, the Capt card and its Trig
        // sub-card are shown. card and card0 are null until the constructor's last steps, and an
        // IllegalArgumentException from setCard is ignored.
        if (!isactive8 && lst_triginput.getActive() ||
            !isactive1 && ni_framerate.getActive() ||
            !isactive2 && ni_exposure.getActive() ||
            !isactive3 && dox_trigmode.getActive() ||
            !isactive7 && ni_trigerate.getActive() ) {
          try {
           if (card!=null && card0!=null) {
              card.setCard("Capt");
              card0.setCard("Trig");
           }
          } catch (IllegalArgumentException e1) {
          }
        }
        super.setMuiDisable(state, videostate);
    }

    @Override
    void formatToCameraAndWidgets(CameraState state, Kpxvidstate videostate) {
        PulnixTM4100State camstate = (PulnixTM4100State) state;
        // Decodes PRINC as widgetsToCameraAndFormat encodes it. Bit 1 set means continuous, bit 3
        // clear means asynchronous, and bit 14 (0x4000) marks integrating mode, overriding either.
        if ((videostate.xcdxxformat.PRINC & 0x02) == 0) {
            adjstate.trigmode = 's';
        } else {
            adjstate.trigmode = 'c';
        }
        if ((videostate.xcdxxformat.PRINC & 0x0008) == 0) {
            adjstate.videomode = 'a';
        } else {
            adjstate.videomode = 'n';
        }
        if ((videostate.xcdxxformat.PRINC & 0x4000) != 0) {
            adjstate.videomode = 'i';
        }

        // Masked to 0..0xffff because the counts are stored as shorts, and values above 0x7fff
        // read back negative.
        int exsync = videostate.xcdxxformat.exsync & 0xffff;
        int prin = videostate.xcdxxformat.prin & 0xffff;
        // Bits 7-9 hold the prescale exponent written by ratecalc, so each count lasts
        // pixcistep*2^pbin seconds. For example, exsync 50000, prin 50000, pbin 1 and pixcistep
        // 1e-6 give a 0.2 s period, so framerate is 5 Hz.
        int pbin = (videostate.xcdxxformat.PRINC & 0x0380) >> 0x07;
        double exsyncpd = exsync * adjstate.pixcistep * Math.pow(2, pbin);
        double prinpd = prin * adjstate.pixcistep * Math.pow(2, pbin);
        adjstate.framerate = 1 / (exsyncpd + prinpd);

        // Assignments done in reverse order so that if camstate.shutterMode is
        // set to direct or manual we override the exposure values
        adjstate.exposure = 1000.0 / adjstate.camclock;
        if((camstate.shutterMode == 'A' ||
                camstate.shutterMode == 'D' ||
                camstate.shutterMode == 'M'
                ) && shutterSpeed(camstate)!=0)
            adjstate.exposure = 1000.0 / shutterSpeed(camstate);
        // In mode P the exsync pulse length is the exposure.
        if(camstate.shutterMode == 'P')
            adjstate.exposure = exsyncpd * 1000.0;
        if((videostate.xcdxxformat.PRINC & 0x4000) != 0 && shutterSpeed(camstate)==0) //'integrating'
            adjstate.exposure = exsyncpd * 1000.0;

        // Bit 0 enables the trigger input and bit 4 picks the falling edge. Bit 4 alone (0x10)
        // still means no trigger.
        switch (videostate.xcdxxformat.PRINC & 0x11) {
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
        framemode(videostate);
        super.formatToCameraAndWidgets(state, videostate);
    }

    @Override
    void cameraToFormatAndWidgets(CameraState state, Kpxvidstate videostate) {
        PulnixTM4100State camstate = (PulnixTM4100State) state;
        // 640x480 stays the size when scanMode matches no case.
        int xdim = 640, ydim = 480;

        if (submodel==1562) {
            if (camstate.shutterMode == 'A')
                camstate.shutterMode = 'P';
            adjstate.bits = camstate.bitdepth;
            // Each scanMode value equals the pixel count of the window it sets; for example,
            // 102400 = 640 x 160.
            switch (camstate.scanMode) {
                case 35840:
                    xdim = 224;
                    ydim = 160;
                    break;
                case 107520:
                    xdim = 224;
                    ydim = 480;
                    break;
                case 102400:
                    xdim = 640;
                    ydim = 160;
                    break;
                case 307200:
                    xdim = 640;
                    ydim = 480;
                    break;
            }
            // binning holds the vertical factor in bits 0-3 and the horizontal one in bits 8-11.
            // Both must be nonzero, or the integer division throws ArithmeticException. For
            // example, binning 0x201 on a 640x480 window gives 320x480.
            videostate.vidformat.yviddim[1] = ydim / ((camstate.binning &
                0xf) >> 0);
            videostate.vidformat.xviddim[1] = xdim / ((camstate.binning &
                0xf00) >> 8);
            videostate.vidformat.pixelwidth[0] =
            videostate.vidformat.pixelheight[0] = 1;
            videostate.vidformat.pixelwidth[1] =
            videostate.vidformat.pixelheight[1] = 1;
            videostate.vidformat.pixelheight[0] = (camstate.binning & 
                0xf) >> 0;
            videostate.vidformat.pixelwidth[0] = (camstate.binning & 
                0xf00) >> 8;

            // The frame-rate ceiling comes from the camera panel for the current state, replacing
            // the fixed value set in the constructor.
            adjstate.maxframerate = pan_camctrl.infoFrameRate(camstate);
        }
        
        if (submodel == 1561 ||
                submodel == 1563) {
            // Unlisted scan modes keep the current line count and maxframerate.
            switch(camstate.scanMode) {
                case 250:
                    videostate.vidformat.yviddim[1] = 250;
                    adjstate.maxframerate = 79;
                    break;
                case 500:
                    videostate.vidformat.yviddim[1] = 500;
                    adjstate.maxframerate = 49;
                    break;
                case 1000:
                    videostate.vidformat.yviddim[1] = 1000;
                    adjstate.maxframerate = 27;
                    break;
                case 2048:
                    videostate.vidformat.yviddim[1] = 2048;
                    adjstate.maxframerate = 14;
                    break;
            }
        }
        // For model 14, a 10-bit setting is replaced by 8 before it reaches the format.
        if(model==14&&adjstate.bits==10) adjstate.bits=8;
        videostate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
        videostate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
        // Above 8 bits each pixel takes 2 bytes of memory, otherwise 1, and the [3] dimensions
        // change with it.
        if (adjstate.bits > 8) {
            videostate.vidformat.dat.pixmems[0] = 2;
            videostate.vidformat.xviddim[3] = 2;
            videostate.vidformat.xdatdim[3] = 2;
        } else {
            videostate.vidformat.dat.pixmems[0] = 1;
            videostate.vidformat.xviddim[3] = 4;
            videostate.vidformat.xdatdim[3] = 4;
        }

        videostate.xcdxxformat.EXSYNC |= 2;

        // Shutter modes D and M take no grabber trigger. They force normal video, no trigger input
        // and single shot, and clear PRINC bits 0 and 1 (trigger enable and continuous).
        if (camstate.shutterMode == 'D' ||
                camstate.shutterMode == 'M') {
            adjstate.videomode = 'n';
            videostate.xcdxxformat.PRINC |= 8;
            adjstate.triginput = 'n';
            adjstate.trigmode = 's';
            videostate.xcdxxformat.PRINC &= ~3;
        }
        videostate.xcdxxformat.PRINC |= 4;
        // Modes A and P run asynchronously, which formatToCameraAndWidgets reads as bit 3 clear.
        if (camstate.shutterMode == 'A' ||
                camstate.shutterMode == 'P') {
            adjstate.videomode = 'a';
            videostate.xcdxxformat.PRINC &= ~8;
        }
        if (adjstate.videomode == 'i' && shutterSpeed(camstate)!=0) adjstate.videomode = 'n';
        if ((camstate.shutterMode == 'A' ||
                camstate.shutterMode == 'D' ||
                camstate.shutterMode == 'M') && shutterSpeed(camstate)!=0)
            adjstate.exposure = 1000.0 / shutterSpeed(camstate);

        // ratecalc turns exposure and framerate into exsync/prin counts, then framemode derives
        // the field periodicity from the finished PRINC.
        ratecalc(state, videostate);
        framemode(videostate);
        super.cameraToFormatAndWidgets(state, videostate);
    }

    @Override
    void widgetsToCameraAndFormat(CameraState state, Kpxvidstate videostate,
        Object source) {
        PulnixTM4100State camstate = (PulnixTM4100State) state;
        // PRINC and EXSYNC are rebuilt from zero, so any bit not set below ends up cleared.
        videostate.xcdxxformat.PRINC = 0;
        videostate.xcdxxformat.EXSYNC = 0;

        videostate.xcdxxformat.PRINC |= 4;
        camstate.dataOutputOrder = 'C';

        if(model==14&&adjstate.bits==10) adjstate.bits=8;
        videostate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
        videostate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
        if (adjstate.bits > 8) {
            videostate.vidformat.dat.pixmems[0] = 2;
            videostate.vidformat.xviddim[3] = 2;
            videostate.vidformat.xdatdim[3] = 2;
        } else {
            videostate.vidformat.dat.pixmems[0] = 1;
            videostate.vidformat.xviddim[3] = 4;
            videostate.vidformat.xdatdim[3] = 4;
        }

        videostate.xcdxxformat.EXSYNC |= 2;

        if (camstate.shutterMode == 'D' ||
                camstate.shutterMode == 'M') {
            adjstate.videomode = 'n';
            videostate.xcdxxformat.PRINC |= 8;
            adjstate.triginput = 'n';
            adjstate.trigmode = 's';
            videostate.xcdxxformat.PRINC &= ~3;
        }
        // An edge trigger forces continuous mode, so bit 1 is set just below.
        if(adjstate.triginput!='n') adjstate.trigmode =
            'c';

        if (adjstate.trigmode == 'c')
                videostate.xcdxxformat.PRINC |= 2;
        if (adjstate.videomode == 'i' && shutterSpeed(camstate)!=0) adjstate.videomode = 'n';
        // Integrating mode sets bits 3 and 14, the pattern formatToCameraAndWidgets reads back as
        // 'i'.
        if (adjstate.videomode == 'i') {
            videostate.xcdxxformat.PRINC |= 8;
            videostate.xcdxxformat.PRINC |= 0x4000;
        }
        if (source == ni_exposure) { //retain exposure by changing rate
            // For submodels 1561, 1562 and 1563, ratecalc then finds 1/framerate minus exposure
            // below its floor, raises prin to that floor and recomputes framerate from
            // prin+exsync, so the rate drops to fit the new exposure.
            adjstate.framerate = adjstate.maxframerate;
        }
        ratecalc(state, videostate);

        // The inverse of the bit 0/bit 4 decoding in formatToCameraAndWidgets.
        switch (adjstate.triginput) {
            case '+':
                videostate.xcdxxformat.PRINC |= 1;
                videostate.xcdxxformat.PRINC &= ~0x10;
                break;
            case '-':
                videostate.xcdxxformat.PRINC |= 1;
                videostate.xcdxxformat.PRINC |= 0x10;
                break;
            case 'n':
                videostate.xcdxxformat.PRINC &= ~1;
                break;
        }
        videostate.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate, 1073741824, 0);
        framemode(videostate);
        super.widgetsToCameraAndFormat(state, videostate, source);
    }

    //@output videostate.xcdxxformat: exsync, prin, PRINC
    //@output camstate: dataOutputOrder
    //@input adjstate: videomode, exposure, framerate, pixcistep, maxframerate
    private void ratecalc(CameraState state, Kpxvidstate videostate) {
        PulnixTM4100State camstate = (PulnixTM4100State) state;
        // Clears the prescale field (bits 7-9) before it is set again at the end.
        videostate.xcdxxformat.PRINC &= ~(0x380);
        videostate.xcdxxformat.EXSYNC &= ~(0);
        camstate.dataOutputOrder = 'C';

        // minimum period: three line times plus one frame at the maximum rate
        double lc = 3 * (0.001 / pan_camctrl.infoLineFreq(camstate))
                + 1 / adjstate.maxframerate;
        int pbin;
        double prin = 1, exsync = 1;
        pbin = 0;
        double exposure;

        // Modes D and M skip the timing block, leaving exsync and prin at 1 count and pbin at 0.
        if (!(camstate.shutterMode == 'D' ||
                camstate.shutterMode == 'M')) {
            exposure = adjstate.exposure / 1000.0;
            
            // Integrating mode rounds exposure up to whole camclock periods, with a minimum of
            // one; camclock 1000 turns 0.0023 s into 0.003 s.
            if(adjstate.videomode=='i') {
                exposure = Math.ceil(exposure / (1 / adjstate.camclock)) * (1 / adjstate.camclock);
                if (exposure < (1 / adjstate.camclock)) exposure = (1 / adjstate.camclock);
            }

            exposure = Math.max(exposure, 0);
            // Converts to counts of pixcistep. For example, exposure 10 ms, framerate 50 Hz and
            // pixcistep 1e-6 s give exsync 10000 and prin (0.02 - 0.01)/1e-6 = 10000, and
            // framerate stays 50.
            exsync = exposure / adjstate.pixcistep;
            prin = 1 / adjstate.framerate - exposure;
            // Submodel 1562 keeps the gap at least lc seconds; 1561 and 1563 keep it at least 255
            // counts after conversion.
            if (submodel == 1562) {
                prin = Math.max(prin, lc);
            }
            prin /= adjstate.pixcistep;
            if(submodel == 1561
                || submodel == 1563) {
                prin = Math.max(prin, 255);
            }
            if (camstate.shutterMode == 'A') {
                exsync = Math.max(exsync, 2);
            }

            // framerate is recomputed from the clamped counts, so callers see the rate these
            // counts give before prescaling.
            adjstate.framerate = 1.0 / ((prin + exsync) * adjstate.pixcistep);

            // Halves both counts until each fits 16 bits. For example, exposure 100 ms at 5 Hz
            // gives 100000 counts each, so pbin becomes 1 and each count becomes 50000.
            while (pbin < 7 && ( (int) exsync > 0xffff || (int) prin > 0xffff)) {
                ++pbin;
                exsync /= 2.0;
                prin /= 2.0;
            }
            // The loop stops pbin at 7, the largest value the 3-bit field at bits 7-9 can hold,
            // and counts still too large are clipped to 0xffff.
            if(pbin>=7) {
                pbin=7;
                exsync = Math.min(exsync, 0xffff);
                prin = Math.min(prin, 0xffff);
            }
        }

        // With a trigger input the gap count is set to 0, so the floor below writes it as 1.
        if (adjstate.triginput != 'n') {
            prin = 0;
        }
        // Both counts are at least 1. The short cast keeps up to 0xffff, which
        // formatToCameraAndWidgets reads back by masking.
        prin = Math.max(prin, 1);
        exsync = Math.max(exsync, 1);
        videostate.xcdxxformat.exsync = (short) IntX.round(exsync);
        videostate.xcdxxformat.prin = (short) IntX.round(prin);
        videostate.xcdxxformat.PRINC |= (pbin << 7);
    }

    /**
     * Returns 0 for any state. Callers test for nonzero before dividing 1000.0 by it.
     */
    private int shutterSpeed(PulnixTM4100State camstate) {
        return 0;
    }

    @Override
    protected void exportCameraToFormat(CameraState state, Kpxvidstate videostate) {
        if(pan_camctrl==null) return;
        try {
            // l is the length of the reset, transmit-EOT, receive-EOT and init sections at the
            // front of cntldata8. The camera's upload stream is appended after them, and its
            // length is kept in cntlcntadj, which downloadFormatToCamera relies on.
            int l=videostate.camcntl.cntlcntreset+videostate.camcntl.cntlcntxmteot+
                videostate.camcntl.cntlcntrcveot+videostate.camcntl.cntlcntinit;
            byte[] stream=pan_camctrl.getUploadDataStream();
            byte[] data8=new byte[l+stream.length];
            System.arraycopy(videostate.camcntl.cntldata8,0,data8,0,l);
            System.arraycopy(stream,0,data8,l,stream.length);
            videostate.camcntl.cntldata8=data8;
            videostate.camcntl.cntlcntadj=stream.length;
            // Timeout and retries only grow here, to at least the camera panel's values (retries
            // plus one).
            videostate.camcntl.cntlrcvtout=Math.max(videostate.camcntl.cntlrcvtout,
                pan_camctrl.getUploadDataTimeout());
            videostate.camcntl.cntlretries=Math.max(videostate.camcntl.cntlretries,
                pan_camctrl.getUploadDataRetries() + 1);
            SerialControlParms parms = pan_camctrl.getRS232Parms();
            if(parms!=null) videostate.camcntl.cntlparms[0]=parms.baud * 10;
        } catch (SerialControlException e1) {
            // A serial-control failure is logged rather than thrown to the caller.
            ErrLog.post(this,e1);
        }
    }

    /**
     * Sets fieldperiodicity from PRINC: 2 for triggered single shot, 1 for continuous, 4 for
     * untriggered single shot, and 1 whenever bit 3 is set. For example, PRINC 0x05 gives 2, 0x06
     * gives 1 and 0x04 gives 4.
     */
    private void framemode(Kpxvidstate videostate) {
        if((videostate.xcdxxformat.PRINC&1)!=0 &&
           (videostate.xcdxxformat.PRINC&2)==0 &&
           (videostate.xcdxxformat.PRINC&8)==0) {
            videostate.vidformat.is.fieldperiodicity = 2;
        } else if((videostate.xcdxxformat.PRINC&2)!=0 &&
           (videostate.xcdxxformat.PRINC&8)==0) {
            videostate.vidformat.is.fieldperiodicity = 1;
        } else {
            videostate.vidformat.is.fieldperiodicity = 4;
        }
        if((videostate.xcdxxformat.PRINC&8)!=0) {
            videostate.vidformat.is.fieldperiodicity = 1;
        }
    }

    @Override
    public void muiAction(Object source, Object value1, Object value2) {
        // The shutter list mirrors the camera panel's list. Its value is copied into that list and
        // the camera panel's muiAction runs, so the change is handled as if made there.
        if(source == lst_shutterMode) {
            int which = lst_shutterMode.getTheVar().get();
            pan_camctrl.lst_shutterMode.updateVar(which);
            pan_camctrl.muiAction(pan_camctrl.lst_shutterMode, null, null);
        } else {
            // Other inputs first copy their value into adjstate, then the base handler runs.
            if (source instanceof MuiInput) getMuiInput(source);
            super.muiAction1(source, value1);
        }
    }

    @Override
    void downloadFormatToCamera(CameraState basestate,Kpxcamcntl camcntl) {
        // Acts only when cntlmode is 4 and an appended stream exists. It takes the cntlcntadj
        // bytes after the four leading sections, the layout exportCameraToFormat writes, and hands
        // them to the camera panel.
        if(camcntl.cntlmode!=4 || camcntl.cntlcntadj==0) return;
        try {
            byte[] stream=new byte[camcntl.cntlcntadj];
            System.arraycopy(camcntl.cntldata8,
                camcntl.cntlcntreset+camcntl.cntlcntxmteot+camcntl.cntlcntrcveot+camcntl.cntlcntinit,
                stream,0,stream.length);
            pan_camctrl.setUploadDataStream(stream);
        } catch (SerialControlException e1) {
            ErrLog.post(this,e1);
        }
    }

    /**
     * Unknown submodels get an empty name.
     */
    private String cameraName(int submodel) {
        switch(submodel) {
            case 1561: return "TM4100";
            case 1562: return "TM6740";
            case 1563: return "TMC4100";
            default: return "";
        }
    }


/**
 * Supplies the colour presets shown on the adjust panel's Color card, created only for submodel
 * 1563.
 */
class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {

    public WhiteBalance2Panel(CameraControlPanel camctrl, Kpxlib kpxlib,
            VideoImageObj image, ImageVorkerVideo vorker,
            PIXCIDXXWhiteBalanceParms wbparm, int options) {
        super(camctrl, kpxlib, image, vorker, wbparm, options);
    }

    @Override
    protected boolean enumModeParms(int mode, PIXCIDXXWhiteBalanceParms.WBC settings) {
        // indexToTriplet packs three bytes: colour bits in 16-23, oci in 8-15 and the Bayer index
        // in 0-7. A result of -1 means no such mode, and false is returned.
        if(indexToTriplet(mode) == -1) return(false);

        int cbits = (indexToTriplet(mode)>>16)&0xff;
        int oci = (indexToTriplet(mode)>>8)&0xff;
        int bayer = (indexToTriplet(mode)>>0)&0xff;
        settings.vidimage = new Kpxvidimage();
        // Bayer indices 0-4 set bp.arg[0] only when option 0x200 is clear. The adjust panel passes
        // 513 (0x201), which has it set. Other indices leave the fresh Kpxvidimage value.
        if ((options&0x200)==0) {
            switch (bayer) {
                case 0:
                    settings.vidimage.bp.arg[0] = 27;
                    break;
                case 1:
                    settings.vidimage.bp.arg[0] = 51;
                    break;
                case 2:
                    settings.vidimage.bp.arg[0] = 15;
                    break;
                case 3:
                    settings.vidimage.bp.arg[0] = 18;
                    break;
                case 4:
                    settings.vidimage.bp.arg[0] = 0;
                    break;
            }
        }

        // concept combines colour bits and oci; if _ncqmodes() returned 2, cbits 1 and oci 1 would
        // give 3. Cases come in pairs: even ones keep saturation 100 and cs.mode 0, odd ones raise
        // saturation to 110 with cs.mode 1, and each pair shares its reference values.
        int concept = cbits*_ncqmodes() + oci;
        switch (concept) {
            case 2:
                settings.vidimage.wb.brightreference[0][0] = 222;
                settings.vidimage.wb.brightreference[0][1] = 505;
                settings.vidimage.wb.brightreference[0][2] = 531;
                settings.vidimage.wb.brighttarget[0][0] = 531;
                settings.vidimage.wb.darkreference[0][0] = 0;
                settings.vidimage.wb.gamma[0][0] = 1000;

                settings.saturation = 100;
                settings.vidimage.cs.mode = 0;
                settings.vidimage.cs.order = 1;
                settings.vidimage.wb.mode = 3;
            break;
            case 3:
                settings.vidimage.wb.brightreference[0][0] = 222;
                settings.vidimage.wb.brightreference[0][1] = 505;
                settings.vidimage.wb.brightreference[0][2] = 531;
                settings.vidimage.wb.brighttarget[0][0] = 531;
                settings.vidimage.wb.darkreference[0][0] = 0;
                settings.vidimage.wb.gamma[0][0] = 1000;

                setSaturationAndBrightness(settings.csintorgb,1.1,1.0);
                settings.saturation = 110;
                settings.vidimage.cs.mode = 1;
                settings.vidimage.cs.order = 1;
                settings.vidimage.wb.mode = 3;
            break;
            case 4:
                settings.vidimage.wb.brightreference[0][0] = 496;
                settings.vidimage.wb.brightreference[0][1] = 818;
                settings.vidimage.wb.brightreference[0][2] = 450;
                settings.vidimage.wb.brighttarget[0][0] = 818;
                settings.vidimage.wb.gamma[0][0] = 1000;

                settings.saturation = 100;
                settings.vidimage.cs.mode = 0;
                settings.vidimage.cs.order = 1;
                settings.vidimage.wb.mode = 3;
            break;
            case 5:
                settings.vidimage.wb.brightreference[0][0] = 496;
                settings.vidimage.wb.brightreference[0][1] = 818;
                settings.vidimage.wb.brightreference[0][2] = 450;
                settings.vidimage.wb.brighttarget[0][0] = 818;
                settings.vidimage.wb.gamma[0][0] = 1000;

                setSaturationAndBrightness(settings.csintorgb,1.1,1.0);
                settings.saturation = 110;
                settings.vidimage.cs.mode = 1;
                settings.vidimage.cs.order = 1;
                settings.vidimage.wb.mode = 3;
            break;
            case 6:
                settings.vidimage.wb.brightreference[0][0] = 1005;
                settings.vidimage.wb.brightreference[0][1] = 967;
                settings.vidimage.wb.brightreference[0][2] = 425;
                settings.vidimage.wb.brighttarget[0][0] = 1006;
                settings.vidimage.wb.darkreference[0][0] = 0;
                settings.vidimage.wb.gamma[0][0] = 1000;

                settings.saturation = 100;
                settings.vidimage.cs.mode = 0;
                settings.vidimage.cs.order = 1;
                settings.vidimage.wb.mode = 3;
            break;
            case 7:
                settings.vidimage.wb.brightreference[0][0] = 1005;
                settings.vidimage.wb.brightreference[0][1] = 967;
                settings.vidimage.wb.brightreference[0][2] = 425;
                settings.vidimage.wb.brighttarget[0][0] = 1006;
                settings.vidimage.wb.darkreference[0][0] = 0;
                settings.vidimage.wb.gamma[0][0] = 1000;

                setSaturationAndBrightness(settings.csintorgb,1.1,1.0);
                settings.saturation = 110;
                settings.vidimage.cs.mode = 1;
                settings.vidimage.cs.order = 1;
                settings.vidimage.wb.mode = 3;
            break;
            case 0:          //fall through
            case 1:          //fall through
            // Any other concept turns white balance off (wb.mode 0).
            default:
                settings.vidimage.cs.mode = 0;
                settings.vidimage.cs.order = 1;
                settings.vidimage.wb.mode = 0;
                settings.vidimage.wb.gamma[0][0] = 1000;
                settings.saturation = 100;
            break;
        }

//synchronize:
        if(settings.vidimage.cs.mode==0) {
            setIdentity(settings.ccintorgb);
        } else {
            if(settings.saturation!=100) setIdentity(settings.ccintorgb);
            else LinearAlgebra.copy(settings.ccintorgb,settings.csintorgb);
        }

        // Spreads the channel-0 gamma, dark reference and bright target to all three channels of
        // rows 0 and 1. brightreference keeps its per-channel values, copied from row 0 into row
        // 1.
        for(int i=0; i<2; ++i) {
            settings.vidimage.wb.gamma[i][0] =
            settings.vidimage.wb.gamma[i][1] =
            settings.vidimage.wb.gamma[i][2] =  settings.vidimage.wb.gamma[0][0];
            settings.vidimage.wb.darkreference[i][0] =
            settings.vidimage.wb.darkreference[i][1] =
            settings.vidimage.wb.darkreference[i][2] = settings.vidimage.wb.darkreference[0][0];
            settings.vidimage.wb.brighttarget[i][0] =
            settings.vidimage.wb.brighttarget[i][1] =
            settings.vidimage.wb.brighttarget[i][2] = settings.vidimage.wb.brighttarget[0][0];
            settings.vidimage.wb.brightreference[i][0] = settings.vidimage.wb.brightreference[0][0];
            settings.vidimage.wb.brightreference[i][1] = settings.vidimage.wb.brightreference[0][1];
            settings.vidimage.wb.brightreference[i][2] = settings.vidimage.wb.brightreference[0][2];
        }

        return(true);
    }
}

}
