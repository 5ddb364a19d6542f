/*
 * Builds the adjustment window for a Camera Link camera family on a frame grabber. It pairs a
 * camera serial-control panel with capture tabs for buffers, resolution, triggering and presets,
 * plus a white balance tab on color submodels. Three views of the setup are kept in step: the
 * widget values in adjstate, the camera state in camstate, and the frame grabber video state.
 * formatToCameraAndWidgets reads a video state back into the other two, while
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat write one; each calls framemode and then
 * the superclass. Exposure and period are held as two 16-bit counts plus a power-of-two clock
 * divisor in PRINC bits 7..9. Per-unit state lives in the keeper arrays: the constructor loads it
 * and dispose stores it back.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;

/*********************************************************************************/
/******** PIXCIDXXSonyXCLCG510Adjust ************************************************/
/*********************************************************************************/

class PIXCIDXXSonyXCLCG510Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
    /**
     * Shared per-unit store indexed by getUnitID(). The constructor reads saved camera,
     * adjustment, serial and white balance state from it, and dispose writes them back, so
     * settings outlive the window.
     */
    final PIXCIDXXSonyXCLCG510Parms keeper = PIXCIDXXSonyXCLCG510Parms.keeper;
    MuiDoxInput dox_trigmode;
    MuiNumInput ni_framerate, ni_exposure, ni_trigerate;
    MuiListInput lst_triginput;
    /**
     * model gates frame grabber features such as bit packing through fpgaCL2E1Series; submodel
     * selects color versus mono handling and the camera name passed to the camera state and panel.
     */
    int model, submodel;
    MuiListInput lst_trigCntl;
    MuiListInput lst_bitpack;
    /**
     * Holds ni_framerate under face 'f' and ni_trigerate under face 't' in a single grid cell;
     * setMuiDisable picks the face from the trigger input.
     */
    MuiFlip flp_framerate;

    /**
     * Widget-side values: trigger mode, trigger input, exposure in microseconds, frame rate, bit
     * packing. The constructor also assigns it to captadjparms, so the superclass works on this
     * same object.
     */
    PIXCIDXXSonyXCLCG510State adjstate = null;
    SonyXCLCG510Control pan_camctrl;
    /**
     * Outer tab set: capture, presets and, on color submodels, color. setMuiDisable selects its
     * "Capt" tab by name.
     */
    MuiCard card;
    /**
     * Inner capture tabs "Buf", "Res" and "Trig"; setMuiDisable selects "Trig" by name, so
     * renaming a tab here needs the same change there.
     */
    MuiCard card0;
    MuiStdBtn btn_std;
    /**
     * The open tip dialog, or null. It is accessed under synchronized(this) in muiAction and
     * cleared when the dialog reports back, so the next tip request builds a fresh one.
     */
    MuiDialog dlg_tip;
    Frase mesgTip;
    /**
     * Kept as a field because snapExsyncParameters passes this box on to snapParameters.
     */
    MuiBoxN box_trig;

    /********************************************************************************/
    /******** PIXCIDXXSonyXCLCG510Adjust ********************************************/
    /********************************************************************************/

    public PIXCIDXXSonyXCLCG510Adjust(MuiFrame parent, Kpxlib pxlib, VideoImageObj imagein,
            ImageVorkerVideo video, int options,
            int model, int submodel, String title) {
        // Option bits used by this constructor: 1 discards saved camera and adjustment state, 4
        // forces new serial-link parameters, and 0x40 passes NOSHOWANDTELL to the camera panel and
        // defers setHooks. A null imagein runs the window offline with null serial parameter and
        // control objects.
        super(parent, pxlib, imagein, video, true, options);
        this.submodel = submodel;
        this.model = model;
        // Camera state: new if a reset is requested or none is saved:
        if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null) {
            // The saved camera state is replaced only on reset or first use; otherwise the saved
            // one is kept and cloned into camstate further down.
            keeper.camstate[getUnitID()] = new SonyXCLCG510State(cameraName(submodel));
        }

        // Adjustment and control parameters; set "adjstate" to saved values:
        if ((options & 1) != 0 || keeper.adjstate[getUnitID()] == null) {
            // On reset or first use the widgets start from fresh defaults; otherwise they start
            // from a clone of the saved state, so the keeper entry is replaced only when dispose
            // stores a clone back.
            captadjparms = adjstate = new PIXCIDXXSonyXCLCG510State();
        } else {
            captadjparms = adjstate = (PIXCIDXXSonyXCLCG510State) keeper.adjstate[getUnitID()].clone();
        }
        // Saved serial parameters are reused unless option bit 4 is set. When they are reused with
        // an image present and a saved control mode other than 'o', open is set to 1. New
        // parameters are created with imagein != null as their argument.
        if ((options & 4) == 0 && keeper.camlinkparm[getUnitID()] != null) {
            if (imagein != null && keeper.camstate[getUnitID()].ctrlmode != 'o') {
                keeper.camlinkparm[getUnitID()].open = 1;
            }
        } else {
            keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(imagein != null);
        }
        // camstate is handed to the camera panel and read by the trigger-mode list below, so both
        // edit the same camera state object.
        camstate = (SonyXCLCG510State) keeper.camstate[getUnitID()].clone();
        // Without an image, null serial parameter and control objects stand in for the hardware
        // link. Option bit 0x40 suppresses the panel's showAndTell until setHooks runs.
        camctrl = pan_camctrl = new SonyXCLCG510Control(this, (SonyXCLCG510State) camstate,
                imagein == null ? nullPxlibCameraLinkSerialControlParms()
                        : keeper.camlinkparm[getUnitID()],
                title, cameraName(submodel), imagein == null ? nullPxlibCameraLinkSerialControl()
                        : new KxclibCamLinkSerialControl(pxlib, getUnitID()),
                (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

        // Camera tab content: Capture tab content:
        MoiFrases frases = new MoiFrases(this.getClass());
        // devinfo may be null here; the bit packing list below then still offers "On".
        Kxcdevinfo devinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());

        // Shown by the standard buttons' tip event in muiAction, wrapped to half the screen work
        // width.
        mesgTip = frases.ftext("The camera manufacturer has not specified " +
                "allowable or suggested limits for the Controlled " +
                "Frame Rate.  Image quality will be affected, perhaps an all " +
                "black image, if the Controlled Frame Rate or Controlled Exposure " +
                "is too large.  " +
                "Reduce the Controlled Frame Rate and/or Controlled Exposure " +
                "as needed for acceptable image quality.");
        // Duplicates the camera panel's own trigger-mode list, bound to camstate.trigCntl with
        // codes 'c' for free run and 's' for trigger. muiAction forwards changes to the panel's
        // list.
        lst_trigCntl = new MuiListInput(this, new RefIntVar(((SonyXCLCG510State) camstate).trigCntl), frases,
                "Camera Trigger Mode", MuiStyle.intWidth, true, 32);
        lst_trigCntl.addItem(frases, "Free run", 'c');
        lst_trigCntl.addItem(frases, "Trigger", 's');
        lst_trigCntl.fixVar();
        lst_trigCntl.setTip(frases, "Camera's video mode; a duplicate of the Trigger Mode " +
                "control for convenience. See the Sony camera's manual for more information.");

        // Codes 's' for single shot and 'c' for continuous. setMuiDisable,
        // widgetsToCameraAndFormat and framemode all test these codes.
        dox_trigmode = new MuiDoxInput(this,
                new RefIntVar(adjstate.trigmode),
                -1, true, 131072);
        dox_trigmode.addItem(frases, "Single Shot", 's', true);
        dox_trigmode.addItem(frases, "Continuous", 'c', true);
        dox_trigmode.fixVar();
        dox_trigmode.setTip(frases, "In camera modes where initiation of each exposure " +
                "is controlled externally (to the camera), whether the " +
                "frame grabber is to continuously generate periodic " +
                "exposure pulses.");

        // Codes 'n', '+', '-' and 'b'. widgetsToCameraAndFormat turns them into PRINC bits 0, 1
        // and 4, and formatToCameraAndWidgets recovers them from those bits.
        lst_triginput = new MuiListInput(this,
                new RefIntVar(adjstate.triginput),
                frases, "Trigger Input", MuiStyle.intWidth, true, 32);
        lst_triginput.addItem(frases, "None", 'n');
        lst_triginput.addItem(frases, "Rising Edge", '+');
        lst_triginput.addItem(frases, "Falling Edge", '-');
        lst_triginput.addItem(frases, "Snap Button", "Button", 'b');
        lst_triginput.fixVar();
        lst_triginput.setTip(frases, "In camera modes where initiation of each exposure " +
                "is controlled externally (to the camera), how each single exposure " +
                "is to be triggered: None (for use with Continuous), the rising edge of an external " +
                "trigger, the falling edge of an external trigger, or by clicking Snap.");

        // The initial limits, 0.05 up to adjstate.maxframerate, last only until setMuiConstraints
        // replaces the lower limit with the rate computed by minfps.
        ni_framerate = new MuiNumInput(this, frases,
                "Controlled Frame Rate", null,
                new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(0.05, adjstate.maxframerate),
                new MoiStrDblFreq('f',
                        3,
                        MuiStyle.intWidth,
                        786438, 262144,
                        262144),
                new MoiIncDecDbl(1.0, 1.0, 5, 4),
                MuiStyle.intWidth, 4259872);
        ni_framerate.setTip(frases, "In camera modes where the initiation of each exposure " +
                "is controlled externally (to the camera) and where the frame grabber is generating " +
                "periodic exposure pulses, the period, or rate, of the exposure pulses.");

        // Edits the same adjstate.framerate as ni_framerate and appears in its place when the
        // trigger input is an edge. Its initial limits of 0.005 to 48.0 are also replaced in
        // setMuiConstraints.
        ni_trigerate = new MuiNumInput(this, frases,
                "Min. Retrigger Period", null,
                new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(0.005, 48.0),
                new MoiStrDblFreq('f',
                        3,
                        MuiStyle.intWidth,
                        786528, 32,
                        262144),
                new MoiIncDecDbl(0.01),
                MuiStyle.intWidth, 4259872);
        ni_trigerate.setTip(frases, "The minimum period after application of one trigger " +
                "during which any additional triggers to the frame grabber are ignored.");

        // Exposure is in microseconds; prinExsyncCalc divides it by 1e6. The lower limit 25.6
        // equals 1024/40, and the upper limit equals 2^16 such steps times the largest divisor
        // 2^7: 25.6 * 65536 * 128 = 214748364.8.
        ni_exposure = new MuiNumInput(this, frases,
                "Controlled Exposure", null,
                new RefDblVar(adjstate.exposure),
                new MoiConstraintDblTime(25.6, 1024.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) / 40.0),
                new MoiStrDblTime('f', 3, MuiStyle.intWidth,
                        15,
                        2,
                        1),
                new MoiIncDecDbl(10.0),
                MuiStyle.intWidth, 4259872);
        ni_exposure.setTip(frases, "In camera modes where the duration of each exposure " +
                "is controlled externally (to the camera) and by the frame grabber, " +
                "the duration of the exposure pulses.");

        // Bit packing: if 10/12 bpp:
        lst_bitpack = new MuiListInput(this,
                new RefIntVar(adjstate.bitpack), frases, "Bit Packing", MuiStyle.intWidth,
                true, 32);
        // "Off" is always listed. "On" is added only when fpgaCL2E1Series(model) holds and devinfo
        // is either null or reports fpgalevel of at least 2.
        lst_bitpack.addItem(frases, "Off", 0);
        if (fpgaCL2E1Series(model) && (devinfo == null || devinfo.fpgalevel >= 2)) {
            lst_bitpack.addItem(frases, "On", 1);
        }
        lst_bitpack.fixVar();
        lst_bitpack.setTip(frases, "With a bit depth of 10 or 12: Select unpacked, Off, " +
                "for faster display rates and processing; select On for a smaller " +
                "frame buffer, more frame buffers in a given amount of memory, " +
                "and smaller and more efficient video to disk files.");

        // Standard buttons:
        btn_std = new MuiStdBtn(this, 134217728, 64);

        // Color tab: BW: no color tab, color: color tab:
        if (isColor(submodel)) {
            // Only color submodels get this panel; for mono ones pan_whitebalance2 stays unset and
            // dispose skips saving white balance parameters.
            pan_whitebalance2 = new WhiteBalance2Panel(pan_camctrl,
                    pxlib, imagein, video,
                    keeper.wbparm[getUnitID()], 521);
            addBayerSharpenWidget(frases);
            addBayerAlgWidget(frases);
        }

        // Both faces must be added before setMuiDisable calls setFlip with 'f' or 't'.
        flp_framerate = new MuiFlip();
        flp_framerate.addFlip('f', ni_framerate);
        flp_framerate.addFlip('t', ni_trigerate);

        // Initial widget state:
        getMuiInput(null);
        // Order matters: getMuiInput(null) first copies every widget into adjstate, then
        // setMuiDisable decides which widgets start active from that state.
        setMuiDisable(camstate);

        // Layout: trigger box:
        box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(), 3407872);
        // Trigger mode list and single/continuous span two columns; the rate flip, exposure and
        // trigger input sit in column 1, and the standard buttons go at the bottom left.
        AwtX.gridBagAdd(box_trig, 0, -1, 2, 1, GridBagConstraints.EAST, lst_trigCntl);
        AwtX.gridBagAdd(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
        AwtX.gridBagAdd(box_trig, 0, -1, 2, 1, GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(box_trig, 0, 1, 1, 1, GridBagConstraints.SOUTHWEST, btn_std);

        // Layout: Capture tab:
        MuiBoxN resBox = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
        // On other models the bit packing list is still built and read by getMuiInput, but it is
        // never placed in the layout.
        if (fpgaCL2E1Series(model)) {
            AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);
        }
        AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                btn_aoiall, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                btn_aoisub);

        // These tab names are the ones setMuiDisable passes to setCard.
        card0 = new MuiCard(393216);
        card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
        card0.addCard(frases, "Res", "Capt Res", resBox);
        card0.addCard(frases, "Trig", "Capt Trig", box_trig);

        // Capture tab with the "live" panel:
        card = new MuiCard(1310720);
        // The capture tab pairs the inner tabs with the superclass's live panel in one border
        // panel.
        card.addCard(frases, "Capt",
                new MuiBox1(frases, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
        card.addCard(frases, "Preset", pan_saved);

        // Color tab:
        if (isColor(submodel)) {
            card.addCard(frases, "Clr", "Color",
                    new MuiBox1(frases, "Color & White Balance", pan_whitebalance2));
        }

        // Window layout: camera controls in the center, capture tabs to the west:
        swingSetLayout(new BorderLayout());
        // Camera controls take the center; the tab set goes to the west, titled with the board
        // name when offline or the configured model name otherwise.
        swingAdd(BorderLayout.CENTER, new MuiBox1(title, pan_camctrl));
        swingAdd(BorderLayout.WEST, new MuiBox1(imagein == null ? pxlib.getBoardName()
                : pxlib.modelName(pxlib.getConfModel(
                        imagein.getUnitID()), true),
                card));

        // The window is packed, placed and shown before any hooks are installed.
        pack();
        setDefaultLocation();
        setVisible(true);

        // Hooks are set last; when grabless (0x40) they are deferred to setHooks():
        if ((options & 0x40) == 0) {
            // With option 0x40 the hooks are left to the setHooks override, which first runs the
            // camera panel's showAndTell.
            super.setHooks();
        }
    }

    /********************************************************************************/
    /******** setHooks **************************************************************/
    /********************************************************************************/

    @Override
    protected void setHooks() {
        // Runs the camera panel's showAndTell, held back at construction by NOSHOWANDTELL, only
        // when option 0x40 was given; the superclass hooks always follow.
        if ((_options & 0x40) != 0 && pan_camctrl instanceof SonyXCLCG510Control) {
            pan_camctrl.showAndTell();
        }
        super.setHooks();
    }

    /********************************************************************************/
    /******** dispose ***************************************************************/
    /********************************************************************************/

    @Override
    public void dispose() {
        // All state is read from the live camera panel before pan_camctrl.dispose runs. A
        // ClassCastException leaves the previously saved camera state in place.
        if (pan_camctrl != null) {
            try {
                keeper.camstate[getUnitID()] = (SonyXCLCG510State) pan_camctrl.getCameraState();
            } catch (java.lang.ClassCastException e) {
            }
            // Serial parameters are stored only when the panel's parameter object has the same
            // class name as the saved one, so an object of another class never replaces the saved
            // entry.
            if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName())) {
                keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
            }
            keeper.adjstate[getUnitID()] = (PIXCIDXXSonyXCLCG510State) adjstate.clone();
        }
        if (pan_camctrl != null) {
            pan_camctrl.dispose();
        }
        if (pan_whitebalance2 != null) {
            // Only color submodels have a white balance panel, so only they save white balance
            // parameters.
            keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
        }
        super.dispose();
    } // PIXCIDXXSonyXCLCG510Adjust.dispose()

    /********************************************************************************/
    /******** get/putMuiInput *******************************************************/
    /********************************************************************************/

    public static int getAdjustPanelType() {
        // Reports this panel as the custom camera kind to callers of the static query.
        return TYPECAMERACUSTOM;
    }

    /**
     * Passes the trigger box and the camera trigger-mode list to the superclass's snapParameters.
     */
    @Override
    protected void snapExsyncParameters(RefString ret, Object[] args) {
        // camera widgets:
        snapParameters(ret, args, box_trig, lst_trigCntl);
    }

    /**
     * Both rate widgets write adjstate.framerate. With a null source both are read in order, so
     * ni_trigerate's value is the one kept. With a given source only the edited rate widget is
     * read, so the hidden face cannot overwrite it.
     */
    @Override
    void getMuiInput(Object source) {
        adjstate.bitpack = lst_bitpack.getTheVar().get();
        adjstate.trigmode = dox_trigmode.getTheVar().get();
        adjstate.triginput = lst_triginput.getTheVar().get();
        adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
        if (source == null || source == ni_framerate) {
            adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
        }
        if (source == null || source == ni_trigerate) {
            adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
        }
        super.getMuiInput(source);
    }

    /**
     * Pushes adjstate and camstate.trigCntl out to the widgets; both rate faces receive the same
     * framerate, so switching faces shows the current value.
     */
    @Override
    void setMuiInput() {
        lst_bitpack.updateVar(adjstate.bitpack);
        lst_trigCntl.updateVar(((SonyXCLCG510State) camstate).trigCntl);
        dox_trigmode.updateVar(adjstate.trigmode);
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
        ni_exposure.updateVar(adjstate.exposure);
        lst_triginput.updateVar(adjstate.triginput);
        super.setMuiInput();
    }

    /********************************************************************************/
    /******** set/resetMuiDisable ***************************************************/
    /********************************************************************************/

    @Override
    void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
        // Activity rules: trigger widgets depend on camstate.trigCntl, the camera exposure mode
        // and the adjstate trigger settings. When any trigger widget has just become active, the
        // trigger tab is brought forward.
        SonyXCLCG510State cameracaptstate = (SonyXCLCG510State) camstate;
        // The trigger-mode list is usable only while the camera panel reports its channel open or
        // offline.
        lst_trigCntl.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
        // Bit packing is selectable only at 10 or 12 bits per pixel.
        lst_bitpack.setActive(cameracaptstate.pixelDepth == 10 || cameracaptstate.pixelDepth == 12, 0);
        // Remember which trigger widgets were active before:
        boolean trigmodeWasActive = dox_trigmode.getActive();
        boolean fralineropt = ni_framerate.getActive();
        boolean exposopt = ni_exposure.getActive();
        boolean trigsrc = lst_triginput.getActive();
        boolean mindeltaopt = ni_trigerate.getActive();
        pan_camctrl.isChannelOpenOrOffline();
        // Activate the trigger widgets per camera trigger mode and trigger input:
        dox_trigmode.setActive(cameracaptstate.trigCntl != 'c', 0);
        ni_framerate.setActive(adjstate.triginput == 'n' && adjstate.trigmode == 'c' && cameracaptstate.trigCntl != 'c', 0);
        ni_exposure.setActive((cameracaptstate.trigCntl != 'c') && (cameracaptstate.expMode == 'w'), 0);
        lst_triginput.setActive(cameracaptstate.trigCntl != 'c', 0);
        ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-', 0);
        // Example: trigger input '-' activates ni_trigerate and shows face 't'; input 'n' or 'b'
        // shows ni_framerate under face 'f'.
        flp_framerate.setFlip(adjstate.triginput == '+' || adjstate.triginput == '-' ? 't' : 'f');
        // Show the trigger tab when a trigger widget has become active:
        if (!trigmodeWasActive && dox_trigmode.getActive()
                || !fralineropt && ni_framerate.getActive()
                || !exposopt && ni_exposure.getActive()
                || !trigsrc && lst_triginput.getActive()
                || !mindeltaopt && ni_trigerate.getActive()) {
            // The tabs exist only once the constructor has built them, and an
            // IllegalArgumentException from setCard is ignored, leaving the current tabs showing.
            try {
                if (this.card != null && this.card0 != null) {
                    this.card.setCard("Capt");
                    this.card0.setCard("Trig");
                }
            } catch (IllegalArgumentException iae) {
            }
        }
        super.setMuiDisable(camstate, vidstate);
    } // PIXCIDXXSonyXCLCG510Adjust.setMuiDisable()

    /********************************************************************************/
    /******** set/resetMuiConstraints ***********************************************/
    /********************************************************************************/

    @Override
    void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
        // Both rate widgets are bounded by minfps below and adjstate.maxframerate above, and the
        // stored rate is clamped into that range. Example: with a minimum of 0.2 and a maximum of
        // 30, a rate of 50 becomes 30 and 0.1 becomes 0.2.
        SonyXCLCG510State cameracaptstate = (SonyXCLCG510State) camstate;
        double minperiod = minfps(camstate, vidstate);
        this.ni_framerate.setConstraintsAndFix(
                new MoiConstraintDblFreq(minperiod, adjstate.maxframerate));
        this.ni_trigerate.setConstraintsAndFix(
                new MoiConstraintDblFreq(minperiod, adjstate.maxframerate));
        this.adjstate.framerate = Math.min(adjstate.maxframerate, Math.max(minperiod, adjstate.framerate));
        super.setMuiConstraints(camstate, vidstate);
    } // PIXCIDXXSonyXCLCG510Adjust.setMuiConstraints()

    /********************************************************************************/
    /******** muiAction *************************************************************/
    /********************************************************************************/

    @Override
    public void muiAction(Object source, Object event, Object item) {
        // Changes to the duplicate trigger-mode list are forwarded to the camera panel's list, and
        // an action on that list is simulated so the panel applies it as if edited there.
        if (source == lst_trigCntl) {
            pan_camctrl.lst_trigCntl.updateVar(lst_trigCntl.getTheVar().get());
            pan_camctrl.muiAction(pan_camctrl.lst_trigCntl, null, null);
        } else {
            synchronized (this) {
                // The tip dialog reports its closing as an action. Clearing the reference makes
                // the next tip request build a new dialog instead of reshowing a closed one.
                if (source instanceof MuiDialog && source == this.dlg_tip) {
                    this.dlg_tip = null;
                    return;
                }
            }
            // Standard buttons report their events as Integers. Only the code that matches the
            // flag passed when btn_std was built is handled here; any other code falls through to
            // normal processing.
            if (source.equals(btn_std) && event instanceof Integer) {
                switch ((Integer) event) {
                case 134217728:
                    synchronized (this) {
                        if (this.dlg_tip != null) {
                            this.dlg_tip.setVisible(true);
                        } else {
                            // Reuses an open tip dialog when there is one; otherwise the tip text
                            // is wrapped to half the screen work width in a non-modal message
                            // dialog.
                            Frase[] frases = Frase.roff(MuiStyle.largeLabelFont(),
                                    MuiAWT.getScreenWorkWidth() / 2, mesgTip);
                            this.dlg_tip = MuiMesgDialog.makeMuiMesgDialog(
                                    MuiWindowX.parentMuiWindowOf(this),
                                    this, false, new Frase(MuiWindowX.parentMuiWindowOf(this).getTitle()),
                                    MuiWindowX.parentMuiWindowOf(this).getScriptTitle(),
                                    frases, MuiStyle.largeLabelFont());
                        }
                    }
                    return;
                default:
                }
            }
            // Any input widget's change is copied into adjstate before muiAction1 lets the
            // superclass propagate it.
            if (source instanceof MuiInput) {
                getMuiInput(source);
            }
            super.muiAction1(source, event);
        }
    } // PIXCIDXXSonyXCLCG510Adjust.muiAction()

    /********************************************************************************/
    /******** formatToCameraAndWidgets **********************************************/
    /********************************************************************************/

    @Override
    void formatToCameraAndWidgets(CameraState cameracaptstatein, Kpxvidstate vidstatein) {
        // Working Storage:
        SonyXCLCG510State cameracaptstate = (SonyXCLCG510State) cameracaptstatein;
        // Reverses prinExsyncCalc: each count times clockperiod times 2^clkdiv gives seconds.
        // Example: exsync 50000, prin 2500 and clkdiv 2 give e = 200000 clock periods and p =
        // 10000, so the exposure is e * 1e6 microseconds and the rate is 1/(210000 clock periods).
        double clockperiod = 1024.0 / adjstate.camclock;
        // The counts are stored as shorts; masking with 0xffff reads them unsigned, so a stored
        // 65535 (short -1) comes back as 65535.
        int exsync = (vidstatein.xcdxxformat.exsync & 0xffff);
        int prin = (vidstatein.xcdxxformat.prin & 0xffff);
        int clkdiv;
        double e, p;
        // PRINC bits 7..9 hold the divisor exponent, 0 to 7.
        clkdiv = (vidstatein.xcdxxformat.PRINC & 0x380) >> 7;
        e = exsync * clockperiod * java.lang.Math.pow(2.0, (double) clkdiv);
        p = prin * clockperiod * java.lang.Math.pow(2.0, (double) clkdiv);
        adjstate.exposure = e * 1.0e6;
        adjstate.framerate = 1.0 / (e + p);
        // Decodes PRINC bits 0, 1 and 4 (mask 0x13). Values 0 and 16 give single shot with button;
        // 1 and 3 give rising edge; 17 and 19 give falling edge; 2 and 18 give continuous with no
        // input. Other values leave trigger mode and input unchanged.
        switch ((vidstatein.xcdxxformat.PRINC) & (1 + 2 + 16)) {
        case 0:
        case 16:
            adjstate.trigmode = 's';
            adjstate.triginput = 'b';
            break;
        case 1:
        case 3:
            adjstate.trigmode = 's';
            adjstate.triginput = '+';
            break;
        case 2:
        case 18:
            adjstate.trigmode = 'c';
            adjstate.triginput = 'n';
            break;
        case 17:
        case 19:
            adjstate.trigmode = 's';
            adjstate.triginput = '-';
            break;
        default:
        }

        // Camera state: mimic current state:
        if (!isColor(submodel)) {
            // Mono depth and tap count are read straight from the format. On color submodels a
            // pixhints of 'C' means three 8-bit components at one tap, stored as depth 24.
            cameracaptstate.pixelDepth = vidstatein.vidformat.dat.pixbits[0][0][1];
            cameracaptstate.clTap = vidstatein.vidformat.is.pixelsperclock;
        } else {
            if (vidstatein.vidformat.dat.pixhints[0] == 'C') {
                cameracaptstate.pixelDepth = 3 * 8;
                cameracaptstate.clTap = 1;
            } else {
                cameracaptstate.pixelDepth = vidstatein.vidformat.dat.pixbits[0][0][1];
                cameracaptstate.clTap = vidstatein.vidformat.is.pixelsperclock;
            }
        }

        // Camera AOI and subsample -- From the resolution of the pxlib:
        if (vidstatein.vidformat.pixelwidth[1] == 1 && vidstatein.vidformat.pixelheight[1] == 1) {
            // Subsample packs the x factor in the high byte and the y factor in the low byte.
            // Example: pixelwidth[0] 2 and pixelheight[0] 2 give 0x0202. It is updated only when
            // both ratio denominators are 1.
            cameracaptstate.subsample = (vidstatein.vidformat.pixelwidth[0] << 8)
                    | (vidstatein.vidformat.pixelheight[0] & 0xff);
        }
        // AOI size equals the capture dimension times the subsample factor. Example: yviddim[1]
        // 512 with y factor 2 gives aoiHeight 1024.
        cameracaptstate.aoiHeight = vidstatein.vidformat.yviddim[1] * (cameracaptstate.subsample & 0xff);
        cameracaptstate.aoiWidth = vidstatein.vidformat.xviddim[1] * (cameracaptstate.subsample >> 8);

        // Bit packing from the frame grabber format, only for depths above 8 bits:
        if (vidstatein.vidformat.dat.pixbits[0][0][0] > 8) {
            // Packing is read back from pixmems bit 0x1000, which the packed values written by
            // bitdepthToFormat (4101, 4099) have and the unpacked 2050 lacks. At 8 bits or fewer
            // the setting is left as it was.
            adjstate.bitpack =
                    ((vidstatein.vidformat.dat.pixmems[0]) & 0x1000) != 0 ? 1 : 0;
        }

        // Scandirection:
        cameracaptstate.scanDirection = (((vidstatein.vidimage.bp.arg[1] & 1) != 0 ? ('R' << 8) : ('L' << 8))
                | ((vidstatein.vidimage.bp.arg[1] & 2) != 0 ? 'B' : 'T'));

        // fieldperiodicity is recomputed from the PRINC just read, keeping the format consistent
        // with the decoded trigger settings.
        framemode(vidstatein);
        super.formatToCameraAndWidgets(cameracaptstatein, vidstatein);
    } // PIXCIDXXSonyXCLCG510Adjust.formatToCameraAndWidgets()

    /********************************************************************************/
    /******** cameraToFormatAndWidgets *************************************************/
    /********************************************************************************/

    private void bitdepthToFormat(int pixelDepth, Kpxvidstate vidstateout) {
        // Depth sets both pixbits entries. 8 bits and 10/12 bits each get fixed pixmems and
        // dimension-quantum values; on fpgaCL2E1Series models with packing on, 10 and 12 bits use
        // the packed values instead. Any other depth leaves pixmems and the dimension quanta
        // untouched. aoiToWidgetsAndCameraAndFormat later uses xdatdim[3] as an alignment quantum.
        vidstateout.vidformat.dat.pixbits[0][0][0] = pixelDepth;
        vidstateout.vidformat.dat.pixbits[0][0][1] = pixelDepth;
        switch (pixelDepth) {
        case 8:
            vidstateout.vidformat.dat.pixmems[0] = 1;
            vidstateout.vidformat.xviddim[3] = 4;
            vidstateout.vidformat.xdatdim[3] = 4;
            break;
        case 10:
        case 12:
            vidstateout.vidformat.dat.pixmems[0] = 2050;
            vidstateout.vidformat.xviddim[3] = 2;
            vidstateout.vidformat.xdatdim[3] = 2;
            if (fpgaCL2E1Series(model) && adjstate.bitpack == 1 && pixelDepth == 10) {
                vidstateout.vidformat.dat.pixmems[0] = 4101;
                vidstateout.vidformat.xviddim[3] = 4;
                vidstateout.vidformat.xdatdim[3] = 4;
            } else if (fpgaCL2E1Series(model) && adjstate.bitpack == 1 && pixelDepth == 12) {
                vidstateout.vidformat.dat.pixmems[0] = 4099;
                vidstateout.vidformat.xviddim[3] = 2;
                vidstateout.vidformat.xdatdim[3] = 2;
            }
            break;
        default:
            break;
        }
    } // PIXCIDXXSonyXCLCG510Adjust.bitdepthToFormat()

    /**
     * Writes the video state from the camera state: AOI and subsample into dimensions, depth and
     * taps into the pixel format, and trigger settings into PRINC. Free run short-circuits the
     * timing counts.
     */
    @Override
    void cameraToFormatAndWidgets(CameraState cameracaptstatein, Kpxvidstate vidstateout) {
        // Working Storage:
        SonyXCLCG510State cameracaptstate = (SonyXCLCG510State) cameracaptstatein;

        // Format statestructure: from the resolution of the camera:
        vidstateout.vidformat.ydatdim[1] = vidstateout.vidformat.yviddim[1] = cameracaptstate.aoiHeight / (cameracaptstate.subsample & 0xff);
        // Both subsample bytes must be nonzero, or this integer division throws
        // ArithmeticException. Example: aoiWidth 2048 with x factor 2 gives 1024 captured pixels.
        vidstateout.vidformat.xdatdim[1] = vidstateout.vidformat.xviddim[1] = cameracaptstate.aoiWidth / (cameracaptstate.subsample >> 8);
        vidstateout.vidformat.pixelwidth[0] = (cameracaptstate.subsample >> 8);
        vidstateout.vidformat.pixelwidth[1] = 1;
        vidstateout.vidformat.pixelheight[0] = (cameracaptstate.subsample & 0xff);
        vidstateout.vidformat.pixelheight[1] = 1;
        // A 24-bit color camera state is sent to the format as 8 bits per component.
        bitdepthToFormat((cameracaptstate.pixelDepth == 3 * 8) ? 8 : cameracaptstate.pixelDepth, vidstateout);

        // Pixel format by color and depth:
        if (!isColor(submodel)) {
            // Mono cameras deliver one component per pixel at the camera's tap count.
            vidstateout.vidformat.is.pixiesperclock = 1;
            vidstateout.vidformat.is.pixelsperclock = cameracaptstate.clTap;
        } else {
            if (cameracaptstate.pixelDepth == 3 * 8) {
                // 'C' marks three components delivered per clock at one pixel per clock;
                // formatToCameraAndWidgets keys on this same hint.
                vidstateout.vidformat.dat.pixhints[0] = 'C';
                vidstateout.vidformat.is.pixiesperclock = 3;
                vidstateout.vidformat.is.pixelsperclock = 1;
            } else {
                vidstateout.vidformat.dat.pixhints[0] = '!';
                vidstateout.vidformat.is.pixiesperclock = 1;
                vidstateout.vidformat.is.pixelsperclock = cameracaptstate.clTap;
                // Inverse of the scan-direction decoding in formatToCameraAndWidgets: a low byte
                // other than 'T' sets bit 1, and a high byte other than 'L' sets bit 0. Example:
                // 'R' high and 'B' low give 3.
                vidstateout.vidimage.bp.arg[1]
                        = (((cameracaptstate.scanDirection & 0xff) != 'T') ? 2 : 0)
                        | (((cameracaptstate.scanDirection >> 8) != 'L') ? 1 : 0);
            }
        }

        // Map trigger sources CC2..CC4 to CC1:
        if (cameracaptstate.trigSource == IntX.CCC('C', 'C', '2')
                || cameracaptstate.trigSource == IntX.CCC('C', 'C', '3')
                || cameracaptstate.trigSource == IntX.CCC('C', 'C', '4')) {
            // Camera trigger sources CC2, CC3 and CC4 are all rewritten to CC1 in the camera
            // state.
            cameracaptstate.trigSource = IntX.CCC('C', 'C', '1');
        }

        // Trigger polarity and exposure:
        vidstateout.xcdxxformat.PRINC |= (1 << 2); // if not defined as low, then sensed at high
        // Bit 2 is set unless trigPolarity is 'n', which clears it; widgetsToCameraAndFormat
        // applies the same rule.
        if (cameracaptstate.trigPolarity == 'n') {
            vidstateout.xcdxxformat.PRINC &= ~(1 << 2);
        }
        // Outside free run, the counts come from adjstate exposure and rate. In free run, trigger
        // mode and input are forced to single shot with no input, bits 0 and 1 are cleared and
        // both counts are set to 1.
        if (cameracaptstate.trigCntl != 'c') {
            prinExsyncCalc((CameraState) cameracaptstate, vidstateout);
        } else {
            adjstate.trigmode = 's';
            adjstate.triginput = 'n';
            vidstateout.xcdxxformat.PRINC &= ~((1 << 0) | (1 << 1));
            vidstateout.xcdxxformat.exsync = 1;
            vidstateout.xcdxxformat.prin = 1;
        }

        // Bit 6 is always cleared.
        vidstateout.xcdxxformat.PRINC &= ~(1 << 6);

        // Must follow the PRINC updates, since framemode reads the final bits 0 and 1.
        framemode(vidstateout);
        super.cameraToFormatAndWidgets(cameracaptstate, vidstateout);
    } // PIXCIDXXSonyXCLCG510Adjust.cameraToFormatAndWidgets()

    /********************************************************************************/
    /******** widgetsToCameraAndFormat **********************************************/
    /********************************************************************************/

    @Override
    void widgetsToCameraAndFormat(CameraState cameracaptstate, Kpxvidstate vidstateout, Object source) {
        // Rebuilds PRINC from the widgets. It first makes trigger mode and input agree with the
        // control just edited, then sets the trigger and polarity bits, and finally has
        // prinExsyncCalc add the divisor and counts.
        SonyXCLCG510State camstate2 = (SonyXCLCG510State) cameracaptstate;

        // Bit depth:
        bitdepthToFormat((camstate2.pixelDepth == 3 * 8) ? 8 : camstate2.pixelDepth, vidstateout);

        // Sync mode, e.g., "camera free runs" with internal or ext. sync:
        vidstateout.xcdxxformat.PRINC = 0;
        // With both registers zeroed, no bit from a previous format survives; bit 1 is set for
        // continuous mode before the consistency rules below may change trigmode.
        vidstateout.xcdxxformat.EXSYNC = 0;
        if (adjstate.trigmode == 'c') {
            vidstateout.xcdxxformat.PRINC |= (1 << 1);
        }

        // Keep trigger mode and trigger input consistent:
        if (source == lst_triginput && pxlib != null
                && adjstate.triginput != 'n') {
            // Choosing any real trigger input forces single shot, and choosing continuous forces
            // input none, so the two widgets never contradict each other.
            adjstate.trigmode = 's';
        }
        if (source == dox_trigmode && pxlib != null
                && adjstate.trigmode == 'c') {
            adjstate.triginput = 'n';
        }
        if (source == ni_exposure && pxlib != null) {
            // An exposure edit resets the rate to its maximum. If the maximum rate's period is
            // shorter than the exposure, prinExsyncCalc falls back to a prin count of 1.
            adjstate.framerate = adjstate.maxframerate;
        }

        // Trigger:
        vidstateout.xcdxxformat.PRINC |= (1 << 2); // if not defined as low, then sensed at high
        // Polarity bit 2 follows the same rule as in cameraToFormatAndWidgets.
        if (camstate2.trigPolarity == 'n') {
            vidstateout.xcdxxformat.PRINC &= ~(1 << 2);
        }
        // Resulting low bits: '+' gives 3 and '-' gives 19; 'b' clears bits 0 and 1, giving 0; 'n'
        // clears bit 0, giving 2 when continuous and 0 when single shot. These are the values
        // formatToCameraAndWidgets decodes.
        switch (adjstate.triginput) {
        case '+':
            vidstateout.xcdxxformat.PRINC |= 1 << 1;
            vidstateout.xcdxxformat.PRINC |= 1;
            vidstateout.xcdxxformat.PRINC &= ~(1 << 4);
            break;
        case '-':
            vidstateout.xcdxxformat.PRINC |= 1 << 1;
            vidstateout.xcdxxformat.PRINC |= 1;
            vidstateout.xcdxxformat.PRINC |= (1 << 4);
            break;
        case 'b':
            vidstateout.xcdxxformat.PRINC &= ~(1);
            vidstateout.xcdxxformat.PRINC &= ~(1 << 1);
            break;
        case 'n':
            vidstateout.xcdxxformat.PRINC &= ~(1);
            break;
        default:
        }

        // Called after all trigger bits are set, because it changes only bits 7..9 and the two
        // counts.
        prinExsyncCalc((CameraState) camstate2, vidstateout);

        framemode(vidstateout);
        super.widgetsToCameraAndFormat(camstate2, vidstateout, source);
    } // PIXCIDXXSonyXCLCG510Adjust.widgetsToCameraAndFormat()

    /**
     * Converts exposure (µs) and frame rate into two 16-bit counts, exsync for the exposure and
     * prin for the rest of the frame period, plus a power-of-two clock divisor kept in PRINC bits
     * 7..9. Those PRINC bits are cleared before the divisor is ORed in.
     */
    @Override
    protected void prinExsyncCalc(CameraState cameracaptstatein, Kpxvidstate vidstateout) {
        SonyXCLCG510State cameracaptstate = (SonyXCLCG510State) cameracaptstatein;
        // Working Storage:
        double clockperiod = 1024.0 / adjstate.camclock;
        double e, p;
        // Exposure is converted from microseconds to seconds; the rest of the frame period is the
        // full period minus the exposure. Example: a rate of 10 and an exposure of 20000 give 0.02
        // s and 0.08 s.
        double expsec = adjstate.exposure / 1.0e6;
        double restsec = 1.0 / adjstate.framerate - expsec;
        double root = 0.0004735256134309083;
        int clkdiv;
        // Both durations are expressed in clock periods; the remainder is kept at least 1 even
        // when the exposure exceeds the period.
        double eratio = expsec / clockperiod;
        double pratio = java.lang.Math.max(restsec / clockperiod, 1);
        clkdiv = 0;
        // Determine period divisor (clock rate):
        while (clkdiv <= 7
                && !(((int) eratio <= 65535) & ((int) pratio <= 65535))) {
            // Both counts are halved together until each fits 16 bits, and each halving adds one
            // to the divisor. Example: 200000 and 10000 become 100000 and 5000, then 50000 and
            // 2500, with clkdiv 2.
            eratio /= 2.0;
            pratio /= 2.0;
            clkdiv++;
        }
        // If the counts still do not fit, the divisor is capped at 7 and each count is clamped to
        // 65535.
        if (clkdiv >= 8) {
            clkdiv = 7;
            eratio = java.lang.Math.min(eratio, 65535);
            pratio = java.lang.Math.min(pratio, 65535);
        }
        // Neither count may drop below 1.
        eratio = java.lang.Math.max(1, eratio);
        pratio = java.lang.Math.max(1, pratio);
        // Only bits 7..9 are replaced, so the trigger bits set by the caller survive.
        vidstateout.xcdxxformat.PRINC &= ~0x380;
        vidstateout.xcdxxformat.PRINC |= (clkdiv << 7);
        e = eratio;
        p = pratio;
        // Rounded counts are stored as shorts; values above 32767 wrap negative and are read back
        // unsigned with & 0xffff.
        vidstateout.xcdxxformat.exsync = (short) IntX.round(e);
        vidstateout.xcdxxformat.prin = (short) IntX.round(p);
    } // PIXCIDXXSonyXCLCG510Adjust.prinExsyncCalc()

    /**
     * Chooses fieldperiodicity from the trigger setup. Free run gives 1; bit 0 set gives 8 when
     * continuous and 2 when single shot; bits 1..0 equal to 10 give 1, and 00 give 4; anything
     * else gives 1.
     */
    private void framemode(Kpxvidstate vidstateout) {
        if (((SonyXCLCG510State) camstate).trigCntl == 'c') {
            vidstateout.vidformat.is.fieldperiodicity = 1;
        } else if ((vidstateout.xcdxxformat.PRINC & 1) == 1 && adjstate.trigmode == 'c') {
            vidstateout.vidformat.is.fieldperiodicity = 8;
        } else if ((vidstateout.xcdxxformat.PRINC & 1) == 1 && adjstate.trigmode == 's') {
            vidstateout.vidformat.is.fieldperiodicity = 2;
        } else if ((vidstateout.xcdxxformat.PRINC & 0x3) == 0x2) {
            vidstateout.vidformat.is.fieldperiodicity = 1;
        } else if ((vidstateout.xcdxxformat.PRINC & 0x3) == 0) {
            vidstateout.vidformat.is.fieldperiodicity = 4;
        } else {
            vidstateout.vidformat.is.fieldperiodicity = 1;
        }
    } // PIXCIDXXSonyXCLCG510Adjust.framemode()

    /**
     * Lowest reachable rate: the current exposure plus the largest prin count, 65535, at the
     * largest divisor 2^7. Example in clock periods: with exsync 1000 and clkdiv 0, the rate is
     * 1/(1000 + 65535 * 128) = 1/8389480 clock periods.
     */
    private double minfps(CameraState cameracaptstatein, Kpxvidstate vidstatein) {
        SonyXCLCG510State cameracaptstate = (SonyXCLCG510State) cameracaptstatein;

        double clockperiod = 1024.0 / adjstate.camclock;
        int exsync = (vidstatein.xcdxxformat.exsync & 0xffff);
        int PRINC = (vidstatein.xcdxxformat.PRINC);
        int clkdiv;
        double e;
        clkdiv = (PRINC & 0x380) >> 7;
        e = exsync * clockperiod * java.lang.Math.pow(2.0, (double) clkdiv);
        // Longest period: current exposure plus the largest count at the largest divisor:
        return 1.0
                / (e + (java.lang.Math.pow(2.0, 16.0) - 1.0)
                        * clockperiod * java.lang.Math.pow(2.0, (double) 7));

    }

    @Override
    protected void exportCameraToFormat(CameraState captcaminfo, Kpxvidstate vidstate) {
        // Without a camera panel the video state is left unchanged.
        if (pan_camctrl == null) {
            return;
        }

        try {
            // Append the camera's upload data after the existing control bytes:
            int incamcnt = (vidstate.camcntl.cntlcntreset + vidstate.camcntl.cntlcntxmteot
                    + vidstate.camcntl.cntlcntrcveot + vidstate.camcntl.cntlcntinit);
            // The camera's upload stream is appended after the existing reset, transmit-EOT,
            // receive-EOT and init bytes, and cntlcntadj records its length. Example: 6 existing
            // bytes and a 10-byte stream give 16 bytes with cntlcntadj 10.
            byte[] code8 = pan_camctrl.getUploadDataStream();
            byte[] combined = new byte[incamcnt + code8.length];
            System.arraycopy(vidstate.camcntl.cntldata8, 0, combined, 0, incamcnt);
            System.arraycopy(code8, 0, combined, incamcnt, code8.length);
            vidstate.camcntl.cntldata8 = combined;
            vidstate.camcntl.cntlcntadj = code8.length;

            // Use maximum specified timeout and number of attempts:
            vidstate.camcntl.cntlrcvtout = java.lang.Math.max(vidstate.camcntl.cntlrcvtout,
                    pan_camctrl.getUploadDataTimeout());
            // Timeout and attempt count are raised to at least the camera panel's, with one added
            // to the panel's retry count; neither is ever lowered.
            vidstate.camcntl.cntlretries = java.lang.Math.max(vidstate.camcntl.cntlretries,
                    pan_camctrl.getUploadDataRetries() + 1);

            // Import baudrate:
            SerialControlParms rs232parms = pan_camctrl.getRS232Parms();
            if (rs232parms != null) {
                // The stored value is the baud rate times 10; for example, 9600 baud is stored as
                // 96000.
                vidstate.camcntl.cntlparms[0] = rs232parms.baud * 10;
            }
        } catch (SerialControlException se) {
            // Serial errors are logged and the export stops at the failing step.
            ErrLog.post(this, se);
        }
        return;
    } // PIXCIDXXSonyXCLCG510Adjust.exportCameraToFormat()

    @Override
    void downloadFormatToCamera(CameraState captcaminfo, Kpxcamcntl kpxcamcntl) {
        // Only control mode 4 formats that carry upload data are sent back to the camera panel.
        if (kpxcamcntl.cntlmode != 4 || kpxcamcntl.cntlcntadj == 0) {
            return;
        }

        try {
            // Export the upload data that follows the other control bytes:
            byte[] code8 = new byte[kpxcamcntl.cntlcntadj];
            // The stream is read at the same offset exportCameraToFormat appended it: the sum of
            // the four preceding control byte counts.
            System.arraycopy(kpxcamcntl.cntldata8, kpxcamcntl.cntlcntreset + kpxcamcntl.cntlcntxmteot
                    + kpxcamcntl.cntlcntrcveot + kpxcamcntl.cntlcntinit,
                    code8, 0, code8.length);
            pan_camctrl.setUploadDataStream(code8);
        } catch (SerialControlException se) {
            ErrLog.post(this, se);
        }
        return;
    } // PIXCIDXXSonyXCLCG510Adjust.downloadFormatToCamera()

    /********************************************************************************/
    /******** isColor ***************************************************************/
    /********************************************************************************/

    private boolean isColor(int submodel) {
        // Submodels 11529 and 11531 are color; 11528, 11530 and any other value are treated as
        // mono.
        switch (submodel) {
        case 11529:
        case 11531:
            return true;
        case 11528:
        case 11530:
        default:
            return false;
        }
    } // PIXCIDXXSonyXCLCG510Adjust.isColor()

    /********************************************************************************/
    /******** cameraName ************************************************************/
    /********************************************************************************/

    private String cameraName(int submodel) {
        // Unknown submodels get an empty name, which is passed to the camera state and panel
        // unchanged.
        switch (submodel) {
        case 11529:
            return "CG510C";
        case 11528:
            return "CG510";
        case 11531:
            return "SG1240C";
        case 11530:
            return "SG1240";
        default:
            return "";
        }
    } // PIXCIDXXSonyXCLCG510Adjust.cameraName()

    /*********************************************************************************/
    /******** aoiToWidgetsAndCameraAndFormat *****************************************/
    /*********************************************************************************/

    @Override
    protected void aoiToWidgetsAndCameraAndFormat(CameraState cameracaptstatein,
            Kpxvidstate vidstateio,
            Jpxywindow image, Jpxywindow cam, Jpxywindow aoi) {
        // Snaps a requested AOI to the hardware steps and writes the camera AOI and format
        // dimensions. A null AOI selects the full sensor, MAXWIDTH by MAXHEIGHT.
        SonyXCLCG510State capstate = (SonyXCLCG510State) cameracaptstatein;
        int ss, sy, sx;
        sy = capstate.subsample & 0xff;
        sx = (capstate.subsample >> 8);

        // Enforce camera and frame grabber hardware device quantization:
        if (aoi == null) {
            capstate.aoiLeft = 0;
            capstate.aoiTop = 0;
            capstate.aoiWidth = capstate.MAXWIDTH;
            capstate.aoiHeight = capstate.MAXHEIGHT;
        } else {
            // Horizontal step is lcm(x subsample, MODWIDTH, xdatdim[3]); the origin is rounded
            // down to a step and the width is at least one step. Example: with a step of 4 and x
            // factor 2, nwx 101 gives aoiLeft 200, and xdim 301 gives aoiWidth 600. Height uses
            // the y equivalents.
            ss = IntX.lcm(sx, capstate.MODWIDTH);
            ss = IntX.lcm(ss, Math.max(1, vidstateio.vidformat.xdatdim[3]));
            capstate.aoiLeft = ss * (sx * aoi.nwx / ss);
            capstate.aoiWidth = Math.max(ss, ss * (sx * aoi.xdim() / ss));
            ss = IntX.lcm(sy, capstate.MODHEIGHT);
            ss = IntX.lcm(ss, Math.max(1, vidstateio.vidformat.ydatdim[3]));
            capstate.aoiTop = ss * (sy * aoi.nwy / ss);
            capstate.aoiHeight = Math.max(ss, ss * (sy * aoi.ydim() / ss));
        }

        // Sample limits are set to 3 on both axes.
        vidstateio.vidres.x.setmaxdatsamples = 3;
        vidstateio.vidres.x.setmaxvidsamples = 3;
        vidstateio.vidres.y.setmaxdatsamples = 3;
        vidstateio.vidres.y.setmaxvidsamples = 3;
        // Capture dimensions equal the snapped AOI divided by the subsample factors.
        vidstateio.vidformat.yviddim[1] = capstate.aoiHeight / sy;
        vidstateio.vidformat.xviddim[1] = capstate.aoiWidth / sx;
        return;
    } // PIXCIDXXSonyXCLCG510Adjust.aoiToWidgetsAndCameraAndFormat()

    @Override
    protected boolean isCaptureSubEnabled(CameraState captcaminfo, Kpxvidstate vidstatein) {
        // Enabled only when both video and data samples equal the full sensor divided by the
        // subsample factors on both axes.
        SonyXCLCG510State cameracaptstate = (SonyXCLCG510State) captcaminfo;
        int sy, sx;
        sy = (cameracaptstate.subsample & 0xff);
        sx = (cameracaptstate.subsample >> 8);
        if (vidstatein.vidres.x.vidsamples == cameracaptstate.MAXWIDTH / sx
                && vidstatein.vidres.x.datsamples == cameracaptstate.MAXWIDTH / sx
                && vidstatein.vidres.y.vidsamples == cameracaptstate.MAXHEIGHT / sy
                && vidstatein.vidres.y.datsamples == cameracaptstate.MAXHEIGHT / sy) {
            return true;
        } // enabled when capturing the full subsampled frame
        return false;
    } // PIXCIDXXSonyXCLCG510Adjust.isCaptureSubEnabled()

    @Override
    protected boolean isCaptureAllEnabled(CameraState captcaminfo, Kpxvidstate vidstatein) {
        // Disabled when the resolution differs from the format dimensions, and also when it
        // already covers the full subsampled sensor; enabled otherwise.
        SonyXCLCG510State cameracaptstate = (SonyXCLCG510State) captcaminfo;
        int sy, sx;
        sy = (cameracaptstate.subsample & 0xff);
        sx = (cameracaptstate.subsample >> 8);
        if (vidstatein.vidres.x.vidsamples != vidstatein.vidformat.xviddim[1]
                || vidstatein.vidres.y.vidsamples != vidstatein.vidformat.yviddim[1]) {
            return false;
        } // not enabled if the resolution differs from the format dimensions
        if (vidstatein.vidres.x.vidsamples == cameracaptstate.MAXWIDTH / sx
                && vidstatein.vidres.x.datsamples == cameracaptstate.MAXWIDTH / sx
                && vidstatein.vidres.y.vidsamples == cameracaptstate.MAXHEIGHT / sy
                && vidstatein.vidres.y.datsamples == cameracaptstate.MAXHEIGHT / sy) {
            return false;
        } // not enabled, aoi is off and both same size as the subsample
        return true;
    } // PIXCIDXXSonyXCLCG510Adjust.isCaptureAllEnabled()

    /********************************************************************************/
    /******** WhiteBalance2Panel ****************************************************/
    /********************************************************************************/

    class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
        /**
         * Color balance panel for color submodels; it adds option flag 0x1000 to whatever options
         * the caller passes.
         */
        public WhiteBalance2Panel(CameraControlPanel camctrl,
                Kpxlib pxlibin, VideoImageObj imagein, ImageVorkerVideo vorker,
                PIXCIDXXWhiteBalanceParms parms, int options) {
            super(camctrl, pxlibin, imagein, vorker, parms,
                    options | 0x1000);
        }

        /**
         * The intro note is wrapped to seven quarters of an integer field width in the hint font,
         * one label per line.
         */
        @Override
        protected Panel buildIntroNotePanel() {
            // Intro:
            MuiPanel pan_intro = new MuiPanel(new GridBagLayout());
            MoiFrases frases = new MoiFrases(this.getClass());

            // Intro note explaining white versus camera:
            Frase[] rofnotes = Frase.roff(MuiStyle.hintFont(),
                    MuiStyle.getFieldSize(MuiStyle.intWidth * 7 / 4, MuiStyle.hintFont()).width,
                    Frase.format(frases.fhint("Note: The underlying color controls are in addition to, " +
                            "and separate from, the camera's color controls.  Generally: " +
                            "first set white balance via the camera's 'White' tab; " +
                            "use these controls for fine tuning and additional enhancements.")));
            for (int ii = 0; ii < rofnotes.length; ii++) {
                AwtX.gridBagAdd(pan_intro, 0, -1, 1, 1, GridBagConstraints.WEST, new MuiLabel(rofnotes[ii], MuiStyle.hintFont()));
            }

            return pan_intro;
        } // PIXCIDXXSonyXCLCG510Adjust.WhiteBalance2Panel.buildIntroNotePanel()

        /**
         * Help text is wrapped to half the screen work width and shown in a message dialog over
         * the given parent.
         */
        @Override
        protected void colorBalanceHelp(MuiFrame parent, Frase title, String banner) {
            MoiFrases frases = new MoiFrases(this.getClass());
            Frase[] rof1ofrases = Frase.roff(MuiStyle.largeLabelFont(),
                    MuiAWT.getScreenWorkWidth() / 2,
                    frases.ftext("For most common illumination conditions:\na) Choose one of the predefined color qualities, trading quality for speed,\nb) Cover lens and do 'Adjust Black Balance',\nc) Point camera at white target, but preferably a target not using fluorescent brighteners, and do 'Adjust White Balance'.\nd) Optionally, point the camera at a Macbeth chart and do 'Advanced Color Space Calibration'."));
            new MuiMesgDialog(parent, title, banner,
                    rof1ofrases,
                    MuiStyle.largeLabelFont());
        } // PIXCIDXXSonyXCLCG510Adjust.WhiteBalance2Panel.colorBalanceHelp()

        /**
         * Two correction modes; _nctmodes must return the same count as this array's length.
         */
        @Override
        protected String[] _ctmodes() {
            return new String[]{"Uncorrected", "Corrected"};
        }

        @Override
        protected int _nctmodes() {
            return 2;
        }

        @Override
        protected String nameOfStdFilter() {
            return null;
        }

        // Standard modes configuration:
        @Override
        protected boolean enumModeParms(int imode, PIXCIDXXWhiteBalanceParms.WBC dvidparms) {
            // indexToTriplet packs three byte fields: bits 16..23 are the quality mode, bits 8..15
            // the sub-mode, and bits 0..7 the Bayer variant. A result of -1 ends the enumeration
            // with false.
            if (indexToTriplet(imode) == -1) {
                return false;
            } // outside of the mode range
            int cqmode = (indexToTriplet(imode) >> 16) & 0xff;
            int icqmode = (indexToTriplet(imode) >> 8) & 0xff;
            int icvmode = (indexToTriplet(imode) >> 0) & 0xff;

            // Defaults: reset the structure:
            dvidparms.vidimage = new Kpxvidimage();

            // Bayer parameters per mode, unless disabled by option 0x200:
            if ((options & 0x200) == 0) {
                // Bayer arg[0] is chosen by variant 0 to 4; other variants leave it at the new
                // structure's default. Option 0x200 skips this step.
                switch (icvmode) {
                case 0:
                    dvidparms.vidimage.bp.arg[0] = 27;
                    break;
                case 1:
                    dvidparms.vidimage.bp.arg[0] = 51;
                    break;
                case 2:
                    dvidparms.vidimage.bp.arg[0] = 15;
                    break;
                case 3:
                    dvidparms.vidimage.bp.arg[0] = 18;
                    break;
                case 4:
                    dvidparms.vidimage.bp.arg[0] = 0;
                    break;
                default:
                    break;
                }
            }
            // Color space and white balance per mode:
            dvidparms.vidimage.cs.mode = 0;
            // Quality and sub-mode are combined as cqmode times _ncqmodes() plus icqmode. Example:
            // if _ncqmodes() were 2, cqmode 1 with icqmode 1 gives 3, which sets cs.mode 1 and
            // then runs case 2's settings.
            switch (cqmode * (_ncqmodes()) + icqmode) {
            case 3:
                dvidparms.vidimage.cs.mode = 1;
                // falls through
            case 2:
                dvidparms.vidimage.cs.order = 1;
                dvidparms.vidimage.wb.mode = 3;
                dvidparms.vidimage.wb.brightreference[0][0] = 1000;
                dvidparms.vidimage.wb.brightreference[0][1] = 1000;
                dvidparms.vidimage.wb.brightreference[0][2] = 1000;
                dvidparms.vidimage.wb.brighttarget[0][0] = 1000;
                dvidparms.vidimage.wb.brighttarget[0][1] = 1000;
                dvidparms.vidimage.wb.brighttarget[0][2] = 1000;
                dvidparms.vidimage.wb.darkreference[0][0] = 0;
                dvidparms.vidimage.wb.gamma[0][0] = 1000;
                dvidparms.ccintorgb[1][1] = 1.00;
                dvidparms.ccintorgb[1][2] = 0.0;
                dvidparms.ccintorgb[1][3] = 0.0;
                dvidparms.ccintorgb[1][4] = 0.0;
                dvidparms.ccintorgb[2][1] = 0;
                dvidparms.ccintorgb[2][2] = 1.00;
                dvidparms.ccintorgb[2][3] = 0.0;
                dvidparms.ccintorgb[2][4] = 0.0;
                dvidparms.ccintorgb[3][1] = 0;
                dvidparms.ccintorgb[3][2] = 0.0;
                dvidparms.ccintorgb[3][3] = 1.00;
                // This matrix is the identity except for this single small entry in row 3, column
                // 4.
                dvidparms.ccintorgb[3][4] = 0.1500e-2;
                dvidparms.saturation = 100;
                break;
            case 0:
            case 1:
            case 4:
            default:
                dvidparms.vidimage.cs.mode = 0;
                dvidparms.vidimage.cs.order = 1;
                dvidparms.vidimage.wb.mode = 0;
                dvidparms.vidimage.wb.gamma[0][0] = 1000;
                // 0x64 equals 100, the same saturation that case 2 sets.
                dvidparms.saturation = 0x64;
                setIdentity(dvidparms.ccintorgb);
                break;
            }

            // Only modes with white balance on (case 2 and 3) copy the color matrix into csintorgb
            // as well.
            if (dvidparms.vidimage.wb.mode != 0) {
                LinearAlgebra.copy(dvidparms.ccintorgb, dvidparms.csintorgb);
            }

            // Propagate the first channel's values to all channels:
            for (int ichnl = 0; ichnl < 2; ichnl++) {
                // Channel 0's first gamma and dark reference fill all three components of both
                // channels; bright targets and references are copied per component from channel 0
                // to channel 1.
                dvidparms.vidimage.wb.gamma[ichnl][2]
                        = dvidparms.vidimage.wb.gamma[ichnl][1]
                        = dvidparms.vidimage.wb.gamma[ichnl][0]
                        = dvidparms.vidimage.wb.gamma[0][0];
                dvidparms.vidimage.wb.darkreference[ichnl][2]
                        = dvidparms.vidimage.wb.darkreference[ichnl][1]
                        = dvidparms.vidimage.wb.darkreference[ichnl][0]
                        = dvidparms.vidimage.wb.darkreference[0][0];
                dvidparms.vidimage.wb.brighttarget[ichnl][0]
                        = dvidparms.vidimage.wb.brighttarget[0][0];
                dvidparms.vidimage.wb.brighttarget[ichnl][1]
                        = dvidparms.vidimage.wb.brighttarget[0][1];
                dvidparms.vidimage.wb.brighttarget[ichnl][2]
                        = dvidparms.vidimage.wb.brighttarget[0][2];
                dvidparms.vidimage.wb.brightreference[ichnl][0]
                        = dvidparms.vidimage.wb.brightreference[0][0];
                dvidparms.vidimage.wb.brightreference[ichnl][1]
                        = dvidparms.vidimage.wb.brightreference[0][1];
                dvidparms.vidimage.wb.brightreference[ichnl][2]
                        = dvidparms.vidimage.wb.brightreference[0][2];
            }
            return true;
        } // PIXCIDXXSonyXCLCG510Adjust.WhiteBalance2Panel.enumModeParms()

    } // PIXCIDXXSonyXCLCG510Adjust.WhiteBalance2Panel

}
