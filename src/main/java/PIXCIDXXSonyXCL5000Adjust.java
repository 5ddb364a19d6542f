/*
 * Provides a capture-adjustment panel for one camera family on a frame grabber. It builds trigger,
 * exposure, frame-rate and bit-packing widgets, plus color widgets for one submodel, beside a
 * serial camera-control panel, and keeps camera state, widget state and grabber format in step.
 * Camera state reaches the grabber format through cameraToFormatAndWidgets. Widget edits return
 * through muiAction, getMuiInput and widgetsToCameraAndFormat, and formatToCameraAndWidgets
 * decodes a grabber format back into widget values. ratecalc and formatToCameraAndWidgets are
 * inverses over the PRINC, exsync and prin fields, and framemode runs after each to set the field
 * periodicity. Per-unit state lives in the shared keeper arrays: the constructor clones it in and
 * dispose writes it back.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;


@SuppressWarnings("serial")
class PIXCIDXXSonyXCL5000Adjust
extends XCAPCaptureAdjustPanel
implements MuiInputee {

    /**
     * Static holder shared by every panel of this kind; its arrays are indexed by getUnitID(), so
     * each grabber unit keeps its own saved camera state, widget state, serial parameters and
     * white-balance parameters between panel instances.
     */
    final PIXCIDXXSonyXCL5000Parms keeper = PIXCIDXXSonyXCL5000Parms.keeper;

    MuiDoxInput dox_trigmode;
    /**
     * ni_framerate and ni_trigerate both start from adjstate.framerate and both write back into
     * it, so the frame rate and the minimum retrigger period are one stored value shown through
     * two widgets; flp_framerate shows only one of them at a time.
     */
    MuiNumInput ni_framerate, ni_exposure, ni_trigerate;
    MuiListInput lst_triginput;

    /**
     * model picks grabber-specific behavior (fpgaCL2E1Series, the voffset rule for model 14);
     * submodel picks the camera name, the height rules and whether the white-balance panel exists.
     */
    int model, submodel;
    MuiListInput lst_videoMode, lst_bitpack;

    /**
     * Widget-side values (trigger mode and input, exposure in microseconds, frame rate, bit
     * packing, maximum frame rate, camera clock); the constructor also hands the same object to
     * the base class as captadjparms.
     */
    PIXCIDXXSonyXCL5000State adjstate = null;
    SonyXCL5000Control      pan_camctrl;

    MuiCard card, card0;
    MuiStdBtn btn_std;
    MuiDialog dlg_tip;
    Frase mesgTip;
    /**
     * Holds the two frame-rate widgets under keys 102 and 116; setMuiDisable chooses the visible
     * one from the trigger input.
     */
    MuiFlip flp_framerate;
    MuiBoxN box_trig;

    public PIXCIDXXSonyXCL5000Adjust(
        MuiFrame parent,
        Kpxlib pxlib,
        VideoImageObj initialimage,
        ImageVorkerVideo imagevorker,
        int _options,
        int model,
        int submodel,
        String title) {
        super(parent, pxlib, initialimage, imagevorker, true, _options);
        this.submodel = submodel;
        this.model = model;
        // Option bit 1, or a unit with nothing saved yet, starts from a new camera state;
        // otherwise the saved state is kept and cloned below.
        if (((_options & 1) != 0) || keeper.camstate[getUnitID()] == null)
            keeper.camstate[getUnitID()] = new SonyXCL5000State();
        // Unless option bit 1 is set, widget state starts as a clone of the saved copy, so edits
        // reach the keeper only when dispose stores them.
        if (((_options & 1) == 0) && keeper.adjstate[getUnitID()] != null)
            adjstate =
                (PIXCIDXXSonyXCL5000State)
                keeper.adjstate[getUnitID()].clone();
        else
            adjstate = new PIXCIDXXSonyXCL5000State();
        // The base class reads and writes through captadjparms, so it must refer to this same
        // adjstate object rather than a copy.
        captadjparms = adjstate;

        // Option bit 4, or no saved serial parameters, creates new ones; the constructor argument
        // only records whether a live image exists.
        if (((_options & 4) != 0) || keeper.camlinkparm[getUnitID()] == null) {
            keeper.camlinkparm[getUnitID()] =
                new KxclibCamLinkSerialControlParms(initialimage != null);
        } else if (initialimage != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE) {
            // Reopening with a live image and a camera that was not offline marks the saved serial
            // channel as open again.
            keeper.camlinkparm[getUnitID()].open = 1;
        }

        // The control panel works on this clone; dispose copies its state back into the keeper.
        camstate = (SonyXCL5000State) keeper.camstate[getUnitID()].clone();

        // camctrl (base class) and pan_camctrl name the same control. Without an initial image,
        // the null serial parameters and null serial control are used, so the panel still builds
        // with no grabber attached. Option 0x40 suppresses the control's show-and-tell here, and
        // the setHooks override runs it instead.
        camctrl =
        pan_camctrl =
            new SonyXCL5000Control(
                this,
                (SonyXCL5000State) camstate,
                initialimage == null ?
                    nullPxlibCameraLinkSerialControlParms() :
                    keeper.camlinkparm[getUnitID()],
                title,
                cameraName(submodel),
                initialimage == null ?
                    nullPxlibCameraLinkSerialControl() :
                    new KxclibCamLinkSerialControl(pxlib, getUnitID()),
                (_options&0x40) != 0 ? 
                    CameraControlPanel.NOSHOWANDTELL : 0 
                );

        MoiFrases triphrase = new MoiFrases(this.getClass());
        // devinfo may be null; the bit-packing test below treats a null devinfo like a sufficient
        // FPGA level.
        Kxcdevinfo devinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());

        mesgTip =
            triphrase.ftext("The camera manufacturer has not specified allowable or suggested limits for the Controlled Frame Rate.  Image quality will be affected, perhaps an all black image, if the Controlled Frame Rate or Controlled Exposure is too large.  Reduce the Controlled Frame Rate and/or Controlled Exposure as needed for acceptable image quality.");

        // Bound to the camera state's videoMode, not to adjstate; muiAction forwards each change
        // to the camera control's own video-mode list.
        lst_videoMode =
            new MuiListInput(
                this,
                new RefIntVar(((SonyXCL5000State)camstate).videoMode),
                triphrase,
                "Camera Trigger Mode",
                MuiStyle.intWidth,
                true,
                32);
        lst_videoMode.addItem(triphrase, "Normal",
                110);
        lst_videoMode.addItem(triphrase, "Ext Trigger Edge",
                IntX.CC(120, 101));
        lst_videoMode.addItem(triphrase, "Ext Trigger Width",
                IntX.CC(120, 112));
        lst_videoMode.fixVar();
        lst_videoMode.setTip(triphrase,
            "Camera's video mode; a duplicate of the Trigger Mode control for convenience. "+
            "See the Sony camera's manual for more information.");

        // Bound to adjstate.trigmode with two values, 115 for Single Shot and 99 for Continuous,
        // which the rate and trigger code below test directly.
        dox_trigmode =
            new MuiDoxInput(
                this,
                new RefIntVar(adjstate.trigmode),
                -1,
                true,
                131072);
        dox_trigmode.addItem(triphrase, "Single Shot",
                115, true);
        dox_trigmode.addItem(triphrase, "Continuous",
                99, true);
        dox_trigmode.fixVar();
        dox_trigmode.setTip(triphrase,
            "In camera modes where initiation of each exposure is controlled externally "+
            "(to the camera), whether the frame grabber is to continuously generate periodic "+
            "exposure pulses."); 

        // Bound to adjstate.triginput: 110 None, 43 Rising Edge, 45 Falling Edge, 98 Snap Button;
        // widgetsToCameraAndFormat turns these into PRINC bits.
        lst_triginput =
            new MuiListInput(
                this,
                new RefIntVar(adjstate.triginput),
                triphrase,
                "Trigger Input",
                MuiStyle.intWidth,
                true,
                32);
        lst_triginput.addItem(triphrase, "None",
                110);
        lst_triginput.addItem(triphrase, "Rising Edge",
                43);
        lst_triginput.addItem(triphrase, "Falling Edge",
                45);
        lst_triginput.addItem(triphrase, "Snap Button", "Button",
                98);
        lst_triginput.fixVar();
        lst_triginput.setTip(triphrase,
            "In camera modes where initiation of each exposure is controlled externally (to the camera), "+
            "how each single exposure is to be triggered: "+
            "None (for use with Continuous), the rising edge of an external trigger, "+
            "the falling edge of an external trigger, or by clicking Snap.");



        // Starting range is 0.05 up to adjstate.maxframerate; setMuiConstraints later replaces the
        // lower bound with minfps.
        ni_framerate =
            new MuiNumInput(
                this,
                triphrase,
                "Controlled Frame Rate",
                null,
                new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(0.05, adjstate.maxframerate),
                new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
                    786438,
                    262144, 262144),
                new MoiIncDecDbl(1.0, 1.0, 5, 4),
                MuiStyle.intWidth,
                4259872);
        ni_framerate.setTip(triphrase,
            "In camera modes where the initiation of each exposure is controlled externally "+
            "(to the camera) and where the frame grabber is generating periodic exposure pulses, "+
            "the period, or rate, of the exposure pulses.");

        // Reads and writes the same adjstate.framerate as ni_framerate; its initial 0.005 to 48.0
        // range is also replaced by setMuiConstraints.
        ni_trigerate =
            new MuiNumInput(
                this,
                triphrase,
                "Min. Retrigger Period",
                null,
                new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(
                    0.005,
                    48.0),
                new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
                        786528,
                        32,
                        262144),
                new MoiIncDecDbl(0.01),
                MuiStyle.intWidth,
                4259872);
        ni_trigerate.setTip(triphrase,
            "The minimum period after application of one trigger during "+
            "which any additional triggers to the frame grabber are ignored.");

        // The lower bound 25.6 equals 1024/40, and the upper bound is 25.6 × 2^7 × 2^16, about
        // 214,748,364.8. This is the same count-times-prescale product that ratecalc and
        // formatToCameraAndWidgets use.
        ni_exposure =
            new MuiNumInput(
                this,
                triphrase,
                "Controlled Exposure",
                null,
                new RefDblVar(adjstate.exposure),
                new MoiConstraintDblTime(
                    25.6,
                    1024 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) / 40.0),
                new MoiStrDblTime(
                    102,
                    3,
                    MuiStyle.intWidth,
                    15,
                    2,
                    1),
                new MoiIncDecDbl(10.0),
                MuiStyle.intWidth,
                4259872);
        ni_exposure.setTip(triphrase,
            "In camera modes where the duration of each exposure is controlled externally "+
            "(to the camera) and by the frame grabber, the duration of the exposure pulses.");



        // "Off" (0) is always offered; "On" (1) is added only for an fpgaCL2E1Series grabber whose
        // FPGA level is at least 2, or whose level is unknown.
        lst_bitpack =
            new MuiListInput(
                this,
                new RefIntVar(adjstate.bitpack),
                triphrase,
                "Bit Packing",
                MuiStyle.intWidth,
                true,
                32);
        lst_bitpack.addItem(triphrase, "Off", 0);
        if (fpgaCL2E1Series(model) && (devinfo == null || devinfo.fpgalevel>=2))
        lst_bitpack.addItem(triphrase, "On",  1);
        lst_bitpack.fixVar();
        lst_bitpack.setTip(triphrase,
            "With a bit depth of 10 or 12: Select unpacked, Off, for faster display rates "+
            "and processing; select On for a smaller frame buffer, more frame buffers in "+
            "a given amount of memory, and smaller and more efficient video to disk files."
            );

        // The button's action code 134217728 is caught in muiAction and opens the frame-rate and
        // exposure note held in mesgTip.
        btn_std = new MuiStdBtn(this, 134217728, 64);

        // Only submodel 11527, named "5005CR" by cameraName, gets the white-balance panel and
        // Bayer widgets; the "Clr" card below is added only when that panel exists.
        if (submodel == 11527) {
            this.pan_whitebalance2 = new WhiteBalancePanel(
                pan_camctrl,
                pxlib,
                initialimage,
                imagevorker,
                keeper.wbparm[getUnitID()],
                513);
            addBayerSharpenWidget(triphrase);
            addBayerAlgWidget(triphrase);
        }


        // Keys 102 and 116 are the ones setMuiDisable passes to setFlip.
        flp_framerate = new MuiFlip();
        flp_framerate.addFlip(102, ni_framerate);
        flp_framerate.addFlip(116, ni_trigerate);




        // Loads every widget value into adjstate (null means all). It must come after every widget
        // above is built, because getMuiInput dereferences each of them.
        getMuiInput(null);
        // Sets the initial enabled states. The cards do not exist yet, which is why setMuiDisable
        // checks card and card0 for null before switching tabs.
        setMuiDisable(camstate);

        box_trig =  new MuiBoxN(triphrase, "Trigger", new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE,   2, 1, GridBagConstraints.EAST,
            lst_videoMode);
        AwtX.gridBagAdd(box_trig, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
            flp_framerate);
        AwtX.gridBagAdd(box_trig, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
            ni_exposure);
        AwtX.gridBagAdd(box_trig, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
            lst_triginput);

        // The trigger-mode radio group spans both columns below the other trigger controls, with
        // extra vertical spacing.
        AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE,   2, 1, GridBagConstraints.EAST,
            dox_trigmode,
            MuiStyle.getScaledVerticalInsets(50)
            );
        // The tip button sits in column 0, row 1, to the left of the frame-rate and exposure
        // widgets.
        AwtX.gridBagAdd(box_trig, 0, 1,   1, 1, GridBagConstraints.SOUTHWEST,
        btn_std
            );



        MuiBoxN box_misc = new MuiBoxN(triphrase, "Resolution",
                new GridBagLayout(), 3407872);
        // The bit-packing list is laid out only for fpgaCL2E1Series grabbers, but it is still
        // built and updated for the others.
        if (fpgaCL2E1Series(model))
        AwtX.gridBagAdd(box_misc, 0, GridBagConstraints.RELATIVE, 1, 1,
                GridBagConstraints.EAST, lst_bitpack);

        AwtX.gridBagAdd(box_misc,0, GridBagConstraints.RELATIVE, 1, 1,  GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                btn_aoiall,
                        MuiStyle.getScaledVerticalInsets()
                       );
        AwtX.gridBagAdd(box_misc,0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                btn_aoisub
               );


        // Inner tabs; setMuiDisable switches this card to "Trig" when a trigger control newly
        // becomes active.
        card0 = new MuiCard(393216);

        card0.addCard(triphrase, "Buf", "Capt Buf", box_bufs);
        card0.addCard(triphrase, "Res", "Capt Res", box_misc);
        card0.addCard(triphrase, "Trig", "Capt Trig", box_trig);

        // Outer tabs: capture, then color if present, then presets.
        card = new MuiCard(1310720);
        card.addCard(triphrase, "Capt",
            new MuiBox1(triphrase, "Capture", new MuiBorderPanel(
                null,
                null,
                card0,
                null,
                box_live
                )));

        if (pan_whitebalance2 != null)
            card.addCard(triphrase, "Clr", "Color",
                new MuiBox1(triphrase, "Color & White Balance",
                pan_whitebalance2));

        card.addCard(triphrase, "Preset", pan_saved);

        swingSetLayout(new BorderLayout());
        swingAdd("Center", new MuiBox1(title, pan_camctrl));
        // The capture column is titled with the board name when there is no image, otherwise with
        // the configured model name for the image's unit.
        swingAdd("West", new MuiBox1((initialimage == null ?
            (pxlib).getBoardName() :
            pxlib.modelName(pxlib.getConfModel(initialimage.getUnitID()), true)
            ),
            card
                ));


        pack();
        setDefaultLocation();
        setVisible(true);

        // With option 0x40 the constructor does not install hooks; the setHooks override handles
        // that case, running showAndTell before the base hooks.
        if ((_options & 0x40) == 0)
            super.setHooks();
    }
        
    
    @Override
    protected void setHooks() {
        // Runs the deferred show-and-tell that the constructor suppressed with NOSHOWANDTELL.
        if ((_options & 0x40) != 0 && pan_camctrl instanceof SonyXCL5000Control) {
            pan_camctrl.showAndTell();
        }
        super.setHooks();
    }


    /**
     * Saves state before disposing the control panel, because the saved values are read from that
     * panel.
     */
    @Override
    public void dispose() {
        if (pan_camctrl != null) {

            // If the control returns another CameraState type, the cast fails and the saved camera
            // state is left as it was.
            try { keeper.camstate[getUnitID()] = (SonyXCL5000State) pan_camctrl.getCameraState(); }
            catch (ClassCastException e) { }

            // The serial parameters are saved only when their class matches the saved entry's
            // class, so the null parameters used without an image do not replace real ones.
            if (pan_camctrl.getRS232Parms().getClass().getName().
                equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
                keeper.camlinkparm[getUnitID()] = 
                    (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
            // A clone is stored so the keeper does not share the object this panel edited.
            keeper.adjstate[getUnitID()] =
                (PIXCIDXXSonyXCL5000State) adjstate.clone();
        }
        if (pan_whitebalance2 != null)
            keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();

        if (pan_camctrl != null)
            pan_camctrl.dispose();

        super.dispose();
    }

    /**
     * Reports this panel as a camera-specific adjust panel.
     */
    public static int getAdjustPanelType() {
        return TYPECAMERACUSTOM;
    }

    /**
     * Exsync snapshots cover the trigger box widgets plus the video-mode list.
     */
    @Override
    protected void snapExsyncParameters(
        RefString ret, Object[] args) {
        snapParameters(
            ret,
            args,
            box_trig,
            lst_videoMode);

    }

    /**
     * Copies widget values into adjstate. A specific source widget limits only the frame-rate
     * update, because both frame-rate widgets write the same field. With which null, ni_trigerate
     * is read last and wins: if ni_framerate shows 10 and ni_trigerate 20, framerate ends as 20.
     */
    @Override
    void getMuiInput(Object which) {
        adjstate.bitpack = lst_bitpack.getTheVar().get();

        adjstate.trigmode = dox_trigmode.getTheVar().get();
        adjstate.triginput = lst_triginput.getTheVar().get();
        adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();

        if (which == null || which == ni_framerate)
            adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
        if (which == null || which == ni_trigerate)
            adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

        super.getMuiInput(which);
    }

    /**
     * Pushes adjstate back into the widgets; both frame-rate widgets receive the same framerate,
     * so the hidden one stays in step.
     */
    @Override
    void setMuiInput() {
        lst_bitpack.updateVar(adjstate.bitpack);
        lst_videoMode.updateVar(((SonyXCL5000State)camstate).videoMode);

        dox_trigmode.updateVar(adjstate.trigmode);
        ni_framerate.updateVar((adjstate.framerate));
        ni_trigerate.updateVar((adjstate.framerate));
        ni_exposure.updateVar(adjstate.exposure);
        lst_triginput.updateVar(adjstate.triginput);

        super.setMuiInput();
    }

    /**
     * Enables controls from camera and widget state. The video-mode list needs an open or offline
     * channel, and bit packing needs a depth other than 8. Trigger mode and input need a video
     * mode other than Normal (110). The frame rate needs input None, Continuous mode and a
     * non-Normal video mode. Exposure needs Ext Trigger Width, and the retrigger period needs an
     * edge input.
     */
    @Override
    void setMuiDisable(CameraState _camstate, Kpxvidstate _kpxvidstate) {
        SonyXCL5000State camstate = (SonyXCL5000State)_camstate;

        lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

        lst_bitpack.setActive((camstate.bits&0x00FF) != 8, 0);

        // The previous enabled states are recorded so the tab switch below happens only on an
        // inactive-to-active change, not on every refresh.
        boolean wasTrigmode = dox_trigmode.getActive();
        boolean wasFramerate = ni_framerate.getActive();
        boolean wasExposure = ni_exposure.getActive();
        boolean wasTriginput = lst_triginput.getActive();
        boolean wasTrigerate = ni_trigerate.getActive();

        pan_camctrl.isChannelOpenOrOffline();
        dox_trigmode.setActive(camstate.videoMode!=110, 0);

        ni_framerate.setActive(
            adjstate.triginput==110 && 
            adjstate.trigmode==99 && 
            (camstate.videoMode)!=110, 0
        );

        ni_exposure.setActive(
            (camstate.videoMode)==
                IntX.CC(120,112), 0);

        lst_triginput.setActive(camstate.videoMode!=110, 0);

        ni_trigerate.setActive(
            adjstate.triginput==43 ||
            adjstate.triginput==45, 0
        );

        // An edge input (43 or 45) shows the retrigger period (116); any other input shows the
        // frame rate (102).
        flp_framerate.setFlip((
            adjstate.triginput==43 ||
            adjstate.triginput==45
            ) ?
                116 :
                102);

        // bring the trigger controls into view when any of them becomes active
        if ((!wasTrigmode && dox_trigmode.getActive()) ||
            (!wasFramerate && ni_framerate.getActive()) ||
            (!wasExposure && ni_exposure.getActive()) ||
            (!wasTriginput && lst_triginput.getActive()) ||
            (!wasTrigerate && ni_trigerate.getActive()))
        try {
            // card and card0 are still null during the constructor's first call. An
            // IllegalArgumentException from setCard is ignored, leaving the current tab.
            if (card != null && card0 != null) {
                card.setCard("Capt");
                card0.setCard("Trig");
            }
        } catch (IllegalArgumentException argex) {
        }

        super.setMuiDisable(camstate, _kpxvidstate);
    }

    /**
     * Sets both frame-rate widgets to the range minfps..maxframerate and clamps the stored value
     * into it. With maxframerate 15, minfps 0.3 and framerate 20, framerate becomes 15; with
     * framerate 0.1 it becomes 0.3.
     */
    @Override
    void setMuiConstraints(CameraState _camstate, Kpxvidstate _kpxvidstate) {
        SonyXCL5000State camstate = (SonyXCL5000State)_camstate;

        // minfps reads the current exsync and PRINC, so the lower bound follows the present
        // exposure.
        double minfps = minfps(_camstate, _kpxvidstate);

        ni_framerate.setConstraintsAndFix(
            new MoiConstraintDblFreq(
                minfps,
                adjstate.maxframerate
            )
        );

        ni_trigerate.setConstraintsAndFix(
            new MoiConstraintDblFreq(
                minfps,
                adjstate.maxframerate
            )
        );

        adjstate.framerate = Math.min(adjstate.maxframerate,
            Math.max(minfps, adjstate.framerate));

        super.setMuiConstraints(_camstate, _kpxvidstate);
    }

    /**
     * Video-mode changes are handed to the camera control and return early, so adjstate and the
     * base action are skipped. Closing the tip dialog clears dlg_tip so the next click builds a
     * new one. Any other input widget refreshes adjstate for that widget only, then the base
     * action runs.
     */
    @Override
    public void muiAction(
        Object src, Object arg1, Object arg2) {
        if (src == lst_videoMode) {
            pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
            pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null, null);
            return;
        }
        // dlg_tip is read and replaced under this object's lock both here and in the button
        // branch.
        synchronized (this) {
            if (src instanceof MuiDialog && src == dlg_tip) {
                dlg_tip = null;
                return;
            }
        }

        // The Integer in arg1 is the button action code; only 134217728 is handled, other codes
        // fall through to the generic path.
        if (src.equals(btn_std) && arg1 instanceof Integer) {
            switch (((Integer) arg1).intValue()) {
                // show the note on frame rate and exposure limits
                case 134217728 :
                synchronized (this) {
                    if (dlg_tip != null)
                        dlg_tip.setVisible(true);
                    else {
                        // The note is wrapped to half the screen work width in the large label
                        // font.
                        Frase[] lines = Frase.roff(MuiStyle.largeLabelFont(),
                        MuiAWT.getScreenWorkWidth()/2, mesgTip);
                        dlg_tip = MuiMesgDialog.makeMuiMesgDialog(
                        MuiWindowX.parentMuiWindowOf(this),
                            this,
                            false,
                            new Frase(
                        MuiWindowX.parentMuiWindowOf(this).
                        getTitle()),
                        MuiWindowX.parentMuiWindowOf(this).
                            getScriptTitle(),
                            lines,
                            MuiStyle.largeLabelFont());

                    }
                }
                return;
            }
        }

        if (src instanceof MuiInput)
            getMuiInput(src);

        super.muiAction1(src, arg1);
    }

    /**
     * Decodes a grabber format into widget values, the inverse of ratecalc. Exposure is exsync
     * counts and the period after it is prin counts, each count lasting clockper × 2^pres seconds.
     * With camclock 8E7 (clockper 12.8 µs), pres 0, exsync 1000 and prin 5000: exposure is 0.0128
     * s, stored as 12800 µs, and framerate is 1/(0.0128+0.064), about 13.02.
     */
    @Override
    void formatToCameraAndWidgets(
        CameraState camstate, Kpxvidstate scratch) {
        SonyXCL5000State camstate2 = (SonyXCL5000State)camstate;
        double clockper =
            1024.0 / adjstate.camclock;
        // Only the low 16 bits are counts; the mask also undoes the sign of values stored through
        // ratecalc's short cast.
        int pixt = scratch.xcdxxformat.exsync & 0x00FFFF;
        int linet = scratch.xcdxxformat.prin & 0x00FFFF;
        // Prescale is PRINC bits 7-9, the field ratecalc writes; 0..7 gives a multiplier of
        // 1..128.
        int pres =
              (scratch.xcdxxformat.PRINC & 0x380)
                    >>
              7;
        double exp =
            (double)pixt * clockper * Math.pow(2.0, pres);
        double line2line =
            (double) linet * clockper * Math.pow(2.0, pres);


        adjstate.exposure = exp*1E6;
        adjstate.framerate = 1.0 / (exp + line2line);

        // Bits 0, 1 and 4 of PRINC select the trigger settings. All eight combinations of these
        // bits have a case. With bits 0 and 1 clear, the result is Snap Button with Single Shot.
        // Bit 0 set gives an edge input with Single Shot, rising or falling by bit 4, and bit 1
        // alone gives None with Continuous.
        switch (scratch.xcdxxformat.PRINC & 0x13) {
            case 0 :
            case 16 :
                adjstate.triginput = 98;
                adjstate.trigmode = 115;
                break;

            case 1:
            case 3:
                adjstate.triginput = 43;
                adjstate.trigmode = 115;
                break;

            case 2:
            case 18:
                adjstate.triginput = 110;
                adjstate.trigmode = 99;
                break;

            case 17 :
            case 19:
                adjstate.triginput = 45;
                adjstate.trigmode = 115;
                break;
        }

        // Packs pixies per clock into the high byte and the bit depth into the low byte; 4 pixies
        // of 8 bits give (4<<8)|8 = 1032, the value cameraToFormatAndWidgets tests.
        camstate2.bits =
            (scratch.vidformat.is.pixiesperclock << 8) |
            scratch.vidformat.dat.pixbits[0][0][1];
        camstate2.datatap =
            scratch.vidformat.is.pixelsperclock;

        // Bit packing is read back only for depths above 8. The packed layouts 4101 and 4099
        // written by bitdepthToFormat have bit 0x1000 set and read back as 1, while the unpacked
        // 2050 has it clear and reads back as 0.
        if (scratch.vidformat.dat.pixbits[0][0][0] > 8)
            adjstate.bitpack =
                (scratch.vidformat.dat.pixmems[0] & 0x1000) != 0 ?
                1 :
                0;
        // Recomputes the field periodicity from the decoded PRINC before the base class continues.
        framemode(scratch);
        super.formatToCameraAndWidgets(camstate, scratch);
    }

    /**
     * Writes the memory layout for the camera's bit depth (low byte of bits). Depth 8 gives layout
     * 1 with dimension 4, and 10 or 12 give 2050 with dimension 2. With packing on an
     * fpgaCL2E1Series grabber, 10-bit becomes 4101 with dimension 4 and 12-bit becomes 4099 with
     * dimension 2. Other depths leave these fields unchanged.
     */
    private void bitdepthToFormat(SonyXCL5000State camstate, Kpxvidstate scratch) {
        scratch.vidformat.dat.pixbits[0][0][0] = (camstate.bits & 0x00FF);
        scratch.vidformat.dat.pixbits[0][0][1] = (camstate.bits & 0x00FF);

        switch((camstate.bits & 0x00FF)){
            case 8 :
                scratch.vidformat.dat.pixmems[0] = 1;
                scratch.vidformat.xviddim[3] = 4;
                scratch.vidformat.xdatdim[3] = 4;
                break;
            case 10 :
            case 12 :
                scratch.vidformat.dat.pixmems[0] = 2050;
                scratch.vidformat.xviddim[3] = 2;
                scratch.vidformat.xdatdim[3] = 2;
                if (fpgaCL2E1Series(model) && adjstate.bitpack==1 && (camstate.bits & 0x00FF) == 10) {
                    scratch.vidformat.dat.pixmems[0] = 4101;
                    scratch.vidformat.xviddim[3] = 4;
                    scratch.vidformat.xdatdim[3] = 4;
                }
                else
                if (fpgaCL2E1Series(model) && adjstate.bitpack==1 && (camstate.bits & 0x00FF) == 12) {
                    scratch.vidformat.dat.pixmems[0] = 4099;
                    scratch.vidformat.xviddim[3] = 2;
                    scratch.vidformat.xdatdim[3] = 2;
                }
                break;
        }

    }

    /**
     * Derives the grabber format and dependent widget values from camera state. This sets height,
     * pixel aspect, rate limits, bit layout and taps, sets exposure in Ext Trigger Edge mode, then
     * encodes rate or clears trigger bits, and finally sets the field periodicity.
     */
    @Override
    void cameraToFormatAndWidgets(
        CameraState camstate, Kpxvidstate scratch) {
        SonyXCL5000State camstate2 = (SonyXCL5000State)camstate;

        // The vertical offset is 1 for every model except 14.
        scratch.vidformat.is.voffset = 1;
        if(model == 14){
            scratch.vidformat.is.voffset = 0;
        }

        // 2050 lines unless partial scan or binning applies below.
        int height = 2050;
        if (camstate2.partialscan != 0) {
            // Submodel 11525 maps partialblocks 0..15 to (partialblocks+1) × 128 lines, so 5 gives
            // 768; any other value keeps 2050.
            if (submodel == 11525) {

                switch (camstate2.partialblocks) {
                    case 0 :
                        height = 128;
                        break;
                    case 1 :
                        height = 256;
                        break;
                    case 2 :
                        height = 384;
                        break;
                    case 3 :
                        height = 512;
                        break;
                    case 4 :
                        height = 640;
                        break;
                    case 5 :
                        height = 768;
                        break;
                    case 6 :
                        height = 896;
                        break;
                    case 7 :
                        height = 1024;
                        break;
                    case 8 :
                        height = 1152;
                        break;
                    case 9 :
                        height = 1280;
                        break;
                    case 10 :
                        height = 1408;
                        break;
                    case 11 :
                        height = 1536;
                        break;
                    case 12 :
                        height = 1664;
                        break;
                    case 13 :
                        height = 1792;
                        break;
                    case 14 :
                        height = 1920;
                        break;
                    case 15 :
                        height = 2048;
                        break;
                }
            }
            // Submodels 11526 and 11527 take the camera's own AOI height for partial scan.
            if (
                submodel == 11526 ||
                    submodel == 11527) {
                height = camstate2.aoiHeight;
            }
          }

        // Binning 258 without partial scan gives 1025 lines; with partial scan the partial height
        // above is kept.
        if (camstate2.binning==258 && camstate2.partialscan==0) {
            height = 1025;
        }

        // Pixel aspect is reset to 1:1 on every call, so leaving binning 258 restores square
        // pixels.
        scratch.vidformat.yviddim[1] = height;
        scratch.vidformat.pixelwidth [0] =
        scratch.vidformat.pixelheight[0] = 1;
        scratch.vidformat.pixelwidth [1] =
        scratch.vidformat.pixelheight[1] = 1;

        // The rate limit and clock are reset on each call; ratecalc, minfps and
        // formatToCameraAndWidgets all use camclock, so it must be set before they run.
        adjstate.maxframerate = 15.0;
        adjstate.camclock = 8E07;

        // Binning 258 doubles the pixel height and raises the rate limit from 15 to 30.
        if(camstate2.binning==258) {
        scratch.vidformat.pixelheight[0] = 2;
        adjstate.maxframerate = 30.0;
        }

        // Runs after maxframerate is set but uses adjstate.bitpack, so the packed layout follows
        // the current widget choice.
        bitdepthToFormat(camstate2, scratch);


        scratch.vidformat.is.pixiesperclock = 1;
        scratch.vidformat.is.pixelsperclock = camstate2.datatap;
        scratch.vidformat.dat.pixhints[0] = 33;
        // Only 4 pixies of 8 bits (1032) use 4 pixies per clock and pixel hint 36; every other
        // setting uses 1 and 33.
        if (camstate2.bits == ((4 << 8) | 8))
        {
            scratch.vidformat.is.pixiesperclock = 4;
            scratch.vidformat.dat.pixhints[0] = 36;
        }

        // In Ext Trigger Edge mode exposure is taken from the camera's shutter setting, in
        // microseconds: each case is 1,000,000 divided by its rate, so setting 3 gives 10000 µs
        // and setting 13 gives 1,000,000 µs. Settings outside 0..14 keep the previous exposure.
        if (camstate2.videoMode==
                IntX.CC(120,101)) {
            switch (camstate2.normalShutter) {
                case 0:
                case 1:
                    adjstate.exposure = 1000.0*1000.0/15.0;
                    break;
                case 2:
                    adjstate.exposure = 1000.0*1000.0/30.0;
                    break;
                case 3:
                    adjstate.exposure = 1000.0*1000.0/100.0;
                    break;
                case 4:
                    adjstate.exposure = 1000.0*1000.0/120.0;
                    break;
                case 5:
                    adjstate.exposure = 1000.0*1000.0/250.0;
                    break;
                case 6:
                    adjstate.exposure = 1000.0*1000.0/500.0;
                    break;
                case 7:
                    adjstate.exposure = 1000.0*1000.0/1000.0;
                    break;
                case 8:
                    adjstate.exposure = 1000.0*1000.0/2000.0;
                    break;
                case 9:
                    adjstate.exposure = 1000.0*1000.0/5000.0;
                    break;
                case 10:
                    adjstate.exposure = 1000.0*1000.0/10000.0;
                    break;
                case 11:
                    adjstate.exposure = 1000.0*1000.0/7.5;
                    break;
                case 12:
                    adjstate.exposure = 1000.0*1000.0/2.0;
                    break;
                case 13:
                    adjstate.exposure = 1000.0*1000.0;
                    break;
                case 14:
                    adjstate.exposure = 1000.0*1000.0*2.0;
                    break;
            }
        }

        // Any mode other than Normal encodes exposure and rate into the counts. Normal mode forces
        // Single Shot with input None, clears PRINC bits 0 and 1, and sets both counts to 1.
        if (camstate2.videoMode!=110)
            ratecalc(camstate, scratch);
        else {
            adjstate.trigmode = 115;
            adjstate.triginput = 110;

            {
                scratch.xcdxxformat.PRINC  &= ~0x0001;
                scratch.xcdxxformat.PRINC  &= ~0x0002;
                scratch.xcdxxformat.exsync = 1;
                scratch.xcdxxformat.prin   = 1;
            }
        }
        // Bit 6 is cleared on every camera-to-format pass; it is the bit minfps reads as fres.
        scratch.xcdxxformat.PRINC &= ~ 0x40;

        // Periodicity depends on the PRINC bits set just above, so this must follow them.
        framemode(scratch);

        super.cameraToFormatAndWidgets(camstate, scratch);
    }

    /**
     * Rebuilds the grabber's trigger and rate fields from adjstate after a widget change. src
     * tells which widget changed so related settings can follow it.
     */
    @Override
    void widgetsToCameraAndFormat(
        CameraState camstate, Kpxvidstate scratch, Object src) {

        // The bit layout is recomputed first so a bit-packing change reaches the format with the
        // trigger changes.
        bitdepthToFormat((SonyXCL5000State)camstate, scratch);

        {
            // PRINC is rebuilt from zero on every widget change, so no trigger bits from the
            // previous setting survive.
            scratch.xcdxxformat.PRINC = 0;
            scratch.xcdxxformat.EXSYNC= 0;

            // Continuous mode sets bit 1 before the cross-adjustments below, from the trigger mode
            // held before them.
            if (adjstate.trigmode == 99)  {
                scratch.xcdxxformat.PRINC |= 2;
            }

            // Choosing any input but None forces Single Shot; choosing Continuous forces input
            // None. Editing exposure resets the frame rate to its maximum. These follow-ups are
            // skipped when pxlib is null.
            if (src == lst_triginput && pxlib!=null &&
                 adjstate.triginput!=110) {
                adjstate.trigmode = 115;
            }

            if (src == dox_trigmode && pxlib!=null &&
                adjstate.trigmode==99) {
                adjstate.triginput = 110;
            }

            if (src == ni_exposure && pxlib!=null) {
                adjstate.framerate = adjstate.maxframerate;
            }

            // Rising Edge sets bits 0 and 1 and clears bit 4, and Falling Edge sets all three.
            // Snap Button clears bits 0 and 1. None clears only bit 0, keeping the bit 1 that
            // Continuous set above. Read back by formatToCameraAndWidgets, rising gives 3 and
            // falling gives 19.
            switch (adjstate.triginput) {
                case 43 :
                    scratch.xcdxxformat.PRINC |= 2;
                    scratch.xcdxxformat.PRINC |=   1;
                    scratch.xcdxxformat.PRINC &= ~ 0x10;
                    break;
                case 45 :
                    scratch.xcdxxformat.PRINC |= 2;
                    scratch.xcdxxformat.PRINC |=   1;
                    scratch.xcdxxformat.PRINC |=    0x10;
                    break;
                case 98 :
                    scratch.xcdxxformat.PRINC &= ~1;
                    scratch.xcdxxformat.PRINC &= ~2;
                    break;
                case 110 :
                    scratch.xcdxxformat.PRINC &=     ~1;
                    break;
                default :
                    break;
            }

            // Counts are recomputed on every change, after exposure and frame rate may have been
            // adjusted above.
            ratecalc(camstate, scratch);

            // Periodicity uses the PRINC bits just built, so it must come after them.
            framemode(scratch);

        }
        super.widgetsToCameraAndFormat(camstate, scratch, src);
        return;
    }

    /**
     * Encodes exposure (µs) and frame rate into exsync/prin counts and a prescale. With camclock
     * 8E7, clockper is 12.8 µs. Exposure 10000 µs and rate 10 give 781.25 and 7031.25 counts with
     * pres 0, stored as 781 and 7031. A 2-second exposure (156250 counts) is halved twice to
     * 39062.5 with pres 2.
     */
    private void ratecalc(CameraState camstate, Kpxvidstate scratch) {
        SonyXCL5000State camstate2 = (SonyXCL5000State)camstate;
        double clockper = 1024.0 / adjstate.camclock;
        double exposure = adjstate.exposure /1E6;
        // The period counts the time left after the exposure within one frame; an exposure longer
        // than the frame makes it negative, and the clamp below raises it to 1.
        double period = 1.0/adjstate.framerate - exposure;
        double cexposure = exposure / clockper;
        double cperiod = period / clockper;
        int pres = 0;

        // Keeps the period at least one count before scaling, so a negative period does not drive
        // the loop.
        cperiod = Math.max(cperiod, 1);

        // halve both counts per prescale step until they fit in 16 bits
        while (pres < 7 && ((int)cexposure>65535 | (int)cperiod>65535))
        {
            cexposure /= 2;
            cperiod /= 2;
            pres++;
        }
        // The prescale field holds only 0..7. If the counts still exceed 16 bits at pres 7, they
        // are saturated at 65535 rather than wrapped by the short casts.
        if (pres >= 7) {
            pres = 7;
            cexposure = Math.min(cexposure, 65535);
            cperiod = Math.min(cperiod, 65535);
        }

        // Both counts are at least 1 after scaling.
        cexposure = Math.max(1.0, cexposure);
        cperiod = Math.max(1.0, cperiod);


        // This clears and sets bits 7-9, the same 0x380 field read back by formatToCameraAndWidgets
        // and minfps.
        scratch.xcdxxformat.PRINC &= ~0x380;
        scratch.xcdxxformat.PRINC |= pres<<7;
        // The short cast keeps the low 16 bits; readers mask with 0xFFFF, so 65535 reads back as
        // 65535.
        scratch.xcdxxformat.exsync = (short) IntX.round(cexposure);
        scratch.xcdxxformat.prin = (short) IntX.round(cperiod);

    }

    /**
     * Sets field periodicity from PRINC bits 0-1 and the trigger mode. Normal (110), 114 and
     * IntX.CC(116,49) give 1. Otherwise bit 0 with Continuous gives 8, and bit 0 with Single Shot
     * gives 2. With bit 0 clear, bits 0-1 equal to 2 give 1, and 0 gives 4.
     */
    private void framemode(Kpxvidstate scratch) {
        // Uses the panel's camstate field, not a parameter, so callers must have updated that
        // field first.
        SonyXCL5000State camstate2 = (SonyXCL5000State)camstate;
        if (camstate2.videoMode!=110 &&
            camstate2.videoMode!=114 &&
            camstate2.videoMode!=IntX.CC(116,49)
            ) {
            if ((scratch.xcdxxformat.PRINC & 0x0001) == 1 &&
                 adjstate.trigmode == 99)
                scratch.vidformat.is.fieldperiodicity = 8;
            else
            if ((scratch.xcdxxformat.PRINC & 0x0001) == 1 &&
                 adjstate.trigmode == 115)
                scratch.vidformat.is.fieldperiodicity = 2;
            else
            if ((scratch.xcdxxformat.PRINC & 0x0003) == 2)
                scratch.vidformat.is.fieldperiodicity = 1;
            else
            if ((scratch.xcdxxformat.PRINC & 0x0003) == 0)
                scratch.vidformat.is.fieldperiodicity = 4;
            else
                scratch.vidformat.is.fieldperiodicity = 1;
        }
        else
            scratch.vidformat.is.fieldperiodicity = 1;
    }







    /**
     * Lowest allowed frame rate: the longest period that 16-bit counts at the top prescale (2^7)
     * can express, plus the current exposure.
     */
    private double minfps(CameraState camstate, Kpxvidstate scratch) {
        SonyXCL5000State camstate2 = (SonyXCL5000State)camstate;
        double clockper = 1024.0 / adjstate.camclock;
        int pixt = scratch.xcdxxformat.exsync & 0x00FFFF;
        int pres =
              (scratch.xcdxxformat.PRINC & 0x380)
                    >>
              7;
        int fres =
              (scratch.xcdxxformat.PRINC & 0x40)
                    >>
              6;
        // With clockper 12.8 µs this is 65535 × 12.8e-6 × 128, about 107.37 s.
        double lineper = (Math.pow(2,16) -1) * clockper * Math.pow(2, 7 );
        // Exposure uses the current prescale; 781 counts at pres 0 is about 0.01 s, so the result
        // is about 1/107.38, roughly 0.0093 frames per second.
        double exposureper = pixt * clockper * Math.pow(2, pres);
        return  1.0/(exposureper + lineper);
    }

    /**
     * Appends the camera control's upload stream after the existing reset, transmit-end,
     * receive-end and init bytes, and records its length in cntlcntadj. It raises the timeout and
     * retry count to at least what the control needs, and sets the serial parameter from the baud
     * rate.
     */
    @Override
    protected void exportCameraToFormat(
        CameraState camstate, Kpxvidstate scratch) {
        // With no control panel the serial data in the format is left untouched.
        if (pan_camctrl == null)
            return;

            // Byte count already in cntldata8 ahead of the camera-specific stream;
            // downloadFormatToCamera uses the same sum as its offset.
            int up = 
                scratch.camcntl.cntlcntreset +
                scratch.camcntl.cntlcntxmteot +
                scratch.camcntl.cntlcntrcveot +
                scratch.camcntl.cntlcntinit;
            try {
                // A SerialControlException here is logged and skips every change to camcntl,
                // because the stream is read first.
                byte[]streamup = pan_camctrl.getUploadDataStream();
                byte[] merged = 
                    new byte[ up + streamup.length ];
                System.arraycopy(scratch.camcntl.cntldata8, 0, merged, 0, up);
                System.arraycopy(streamup, 0, merged, up, streamup.length);
                scratch.camcntl.cntldata8 = merged;
                scratch.camcntl.cntlcntadj = streamup.length;
                // Max keeps any larger value already required by the preceding sections.
                scratch.camcntl.cntlrcvtout = Math.max(scratch.camcntl.cntlrcvtout,
                    pan_camctrl.getUploadDataTimeout());
                scratch.camcntl.cntlretries = Math.max(scratch.camcntl.cntlretries,
                    pan_camctrl.getUploadDataRetries()+1);

                // cntlparms[0] holds the baud rate times ten, set only when parameters are
                // available.
                SerialControlParms ccparms = pan_camctrl.getRS232Parms();
                if (ccparms != null)
                scratch.camcntl.cntlparms[0] =
                    ccparms.baud * 10;
            } catch (SerialControlException exptc) {
                ErrLog.post(this, exptc);
            }
    }

    /**
     * Reverse of exportCameraToFormat: copies the cntlcntadj bytes found after the four leading
     * sections and hands them to the camera control.
     */
    @Override
    void downloadFormatToCamera(
        CameraState camstate, Kpxcamcntl camcntl) {
        // Only control mode 4 with a nonempty camera-specific section is handled; anything else is
        // ignored.
        if (camcntl.cntlmode != 4  ||
            camcntl.cntlcntadj == 0)
            return;

        try {
            byte[] streamdown = new byte[camcntl.cntlcntadj];
            System.arraycopy(camcntl.cntldata8,
                camcntl.cntlcntreset +
                camcntl.cntlcntxmteot +
                camcntl.cntlcntrcveot +
                camcntl.cntlcntinit, streamdown, 0, streamdown.length);

            // Failures from the control are logged rather than thrown.
            pan_camctrl.setUploadDataStream(streamdown);

            
        } catch (SerialControlException exptc) {
            ErrLog.post(this, exptc);
        }
    }

    /**
     * Defers entirely to the base class; no camera-specific AOI handling is added.
     */
    @Override
    protected void aoiToWidgetsAndCameraAndFormat(
        CameraState _camstate,
        Kpxvidstate scratch,
            final Jpxywindow src,
            final Jpxywindow jpxbound,
            final Jpxywindow vis
    )
    {
        super.aoiToWidgetsAndCameraAndFormat(_camstate, scratch, src, jpxbound, vis);
    }

    /**
     * Both capture-enable checks defer to the base class unchanged.
     */
    @Override
    protected boolean isCaptureSubEnabled(
        CameraState _camstate,
        Kpxvidstate scratch) {
        return super.isCaptureSubEnabled(_camstate, scratch);
    }
    @Override
    protected boolean isCaptureAllEnabled(
        CameraState _camstate,
        Kpxvidstate scratch) {
        return super.isCaptureAllEnabled(_camstate, scratch);
    }

    /**
     * Maps the submodel to the camera name passed to the control panel.
     */
    private String cameraName(int submodel) {
        switch (submodel) {
            case 11525:
                return "5000";
            case 11526:
                return "5005";
            case 11527:
                return "5005CR";
        }
        // Unknown submodels get an empty name.
        return "";
    }


    /**
     * White-balance panel for the color submodel, offering two correction modes, Uncorrected and
     * Corrected. It always adds option 0x1000 to the options given.
     */
    class WhiteBalancePanel extends PIXCIDXXWhiteBalance3Panel {

        public WhiteBalancePanel(
            CameraControlPanel cpan,
            Kpxlib pxlib,
            VideoImageObj initialimage,
            ImageVorkerVideo imagevorker,
            PIXCIDXXWhiteBalanceParms parms,
            int options) {
            super(cpan,
                pxlib,
                initialimage,
                imagevorker,
                parms,
                options|0x1000);
        }

        @Override
        protected String[] _ctmodes() {
            return new String[] { "Uncorrected", "Corrected" };
        }
        @Override
        protected int _nctmodes() {
            return 2;
        }

        /**
         * Builds the note shown above the color controls, wrapped to a width of 7/4 of intWidth in
         * the hint font, one label per wrapped line stacked in one column.
         */
        @Override
        protected Panel buildIntroNotePanel() {
            MuiPanel     box;
            MuiLabel     label;
            MoiFrases    triphrase;
            triphrase = new MoiFrases(this.getClass());
            int          width;
            Frase[]      fline;
            int          nfline;

            box = new MuiPanel(new GridBagLayout());
            width = MuiStyle.getFieldSize(7*MuiStyle.intWidth/4, MuiStyle.hintFont()).width;
            fline = Frase.roff(MuiStyle.hintFont(), width, Frase.format(triphrase.fhint("Note: "+
            "The underlying color controls are in addition to, and separate from, "+
            "the camera's color controls.  Generally: first set white balance via the camera's "+
            "'White' tab; use these controls for fine tuning and additional enhancements.")));
            nfline = fline.length;
            for (int i=0; i<nfline; i++) {
                label = new MuiLabel(fline[i], MuiStyle.hintFont());
                AwtX.gridBagAdd(box, 0, GridBagConstraints.RELATIVE,
                    1, 1, GridBagConstraints.WEST, label);
            }

            return box;
        }


        /**
         * No standard filter is named for this camera.
         */
        @Override
        protected String nameOfStdFilter()
        {
            return null;
        }

        /**
         * Fills one white-balance entry for an enumeration index and returns false once
         * indexToTriplet gives -1, ending the enumeration. The triplet packs three byte fields:
         * on/off in bits 16-23, color mode in bits 8-15 and model in bits 0-7.
         */
        @Override
        protected boolean enumModeParms(int index, PIXCIDXXWhiteBalanceParms.WBC entry) {
            // indexToTriplet is called again for each field below, so it must return the same
            // value for the same index.
            if (indexToTriplet(index) == -1)
                return false;

            int onoffIndex = (indexToTriplet(index) >> 16) & 0xFF ;
            int colmodeIndex = (indexToTriplet(index) >> 8) & 0xFF;
            int modelIndex = (indexToTriplet(index) >> 0) & 0xFF;
            Kpxvidimage wbc = entry.vidimage = new Kpxvidimage();

            // Unless option 0x200 is set, the model field selects bp.arg[0]; model values outside
            // 0..4 leave it at its default.
            if (((options & 0x200) == 0))
            switch (modelIndex) {
                case 0:
                    wbc.bp.arg[0] = 27;
                    break;

                case 1:
                    wbc.bp.arg[0] = 51;
                    break;

                case 2:
                    wbc.bp.arg[0] = 15;
                    break;

                case 3:
                    wbc.bp.arg[0] = 18;
                    break;

                case 4:
                    wbc.bp.arg[0] = 0;
                    break;

            }
            // Default color-space mode, raised to 1 only by case 3.
            wbc.cs.mode = 0;

            // The on/off and color-mode fields are combined into one case number. If _ncqmodes()
            // were 2, on 1 with color mode 1 would give 3, which sets cs.mode 1 and then falls
            // into case 2's settings. Every other combination gets the identity setup.
            switch (onoffIndex * _ncqmodes() + colmodeIndex)
            {
                case 3 :
                    wbc.cs.mode = 1;
                    // fall through

                case 2 :
                    wbc.cs.order = 1;
                    wbc.wb.mode = 3;
                    wbc.wb.brightreference[0][0] =
                    wbc.wb.brightreference[0][1] =
                    wbc.wb.brightreference[0][2] = 1000;
                    wbc.wb.brighttarget[0][0] =
                    wbc.wb.brighttarget[0][1] =
                    wbc.wb.brighttarget[0][2] = 1000;
                    wbc.wb.darkreference[0][0] = 0;
                    wbc.wb.gamma[0][0] = 1000;
                    // The conversion matrix uses indices 1..3: identity in the 3×3 part, zeros in
                    // column 4 except 0.0015 in row 3.
                    entry.ccintorgb[1][1] = 1;
                    entry.ccintorgb[1][2] =
                    entry.ccintorgb[1][3] =
                    entry.ccintorgb[1][4] = 0;
                    entry.ccintorgb[2][1] =
                    entry.ccintorgb[2][3] =
                    entry.ccintorgb[2][4] = 0;
                    entry.ccintorgb[2][2] = 1;
                    entry.ccintorgb[3][1] =
                    entry.ccintorgb[3][2] = 0;
                    entry.ccintorgb[3][3] = 1;
                    entry.ccintorgb[3][4] = 0.0015;
                    entry.saturation = 100;
                    break;

                default :
                    wbc.cs.mode = 0;
                    wbc.cs.order = 1;
                    wbc.wb.mode = 0;
                    wbc.wb.gamma[0][0] = 1000;
                    entry.saturation = 100;
                    setIdentity(entry.ccintorgb);
                    break;
            }

            // Only the corrected path (white-balance mode 3) copies the conversion matrix into
            // csintorgb.
            if (wbc.wb.mode != 0)
                LinearAlgebra.copy(entry.ccintorgb, entry.csintorgb);
            // Copies the index-0 gamma, dark reference, bright target and bright reference across
            // all three channels of rows 0 and 1; row 0 is set first, so row 1 copies the finished
            // row-0 values.
            for (int i=0; i<2; i++) {
                wbc.wb.gamma[i][2] =
                    wbc.wb.gamma[i][1] =
                        wbc.wb.gamma[i][0] =
                            wbc.wb.gamma[0][0];
                wbc.wb.darkreference[i][2] =
                    wbc.wb.darkreference[i][1] =
                        wbc.wb.darkreference[i][0] =
                            wbc.wb.darkreference[0][0];
                wbc.wb.brighttarget[i][0] = wbc.wb.brighttarget[0][0];
                wbc.wb.brighttarget[i][1] = wbc.wb.brighttarget[0][1];
                wbc.wb.brighttarget[i][2] = wbc.wb.brighttarget[0][2];
                wbc.wb.brightreference[i][0] = wbc.wb.brightreference[0][0];
                wbc.wb.brightreference[i][1] = wbc.wb.brightreference[0][1];
                wbc.wb.brightreference[i][2] = wbc.wb.brightreference[0][2];
            }

            return true;

        }


      }

}
