/*
 * Builds a capture-adjust panel that pairs frame-grabber trigger, exposure, rate and bit-packing
 * widgets with an embedded camera control panel for one unit. The constructor restores per-unit
 * camera state, adjust state and serial-link parameters from the static keeper arrays indexed by
 * unit ID, builds the widgets and tab cards, and dispose writes the edited state back. Widget
 * edits arrive in muiAction, are copied into adjstate by getMuiInput and then passed to the
 * superclass. widgetsToCameraAndFormat and cameraToFormatAndWidgets encode adjstate and the camera
 * state into PRINC, EXSYNC, exsync and prin through ratecalc and framemode.
 * formatToCameraAndWidgets decodes those same fields back into adjstate.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXIllunisRmodAdjust extends XCAPCaptureAdjustPanel implements
MuiInputee {

    /**
     * Static holder shared by every panel instance; its camstate, adjstate and camlinkparm arrays
     * keep each unit's settings between panel openings, indexed by getUnitID().
     */
    final PIXCIDXXIllunisRmodParms keeper = PIXCIDXXIllunisRmodParms.keeper;
    MuiNumInput ni_exposure;
    MuiNumInput ni_framerate;
    MuiNumInput ni_trigerate;
    MuiListInput lst_triggerMode;
    MuiListInput lst_triginput;
    MuiListInput lst_bitpack;
    MuiDoxInput dox_trigmode;
    MuiFlip flp_framerate;
    /**
     * Frame-grabber side settings (trigger mode, trigger input, exposure, rate, bit packing); the
     * constructor also stores it as captadjparms, so the superclass and this class edit the same
     * object.
     */
    PIXCIDXXIllunisRmodState adjstate = null;
    IllunisRmodControl pan_camctrl;
    String camtitle;
    int model;
    int submodel;
    MuiCard card;
    MuiCard card0;
    MuiBoxN box_trig;
    Kxcdevinfo info;
    MuiStdBtn btn_std;
    MuiDialog dlg_tip;
    Frase mesgTip;


    /**
     * Option bits used here: 1 discards kept camera and adjust state, 4 replaces the kept link
     * parameters, 2 omits the note tab, and 0x40 passes NOSHOWANDTELL to the control panel and
     * skips the base setHooks call at the end.
     */
    public PIXCIDXXIllunisRmodAdjust(MuiFrame base, Kpxlib pxlib,
    VideoImageObj videoImageObj,
    ImageVorkerVideo vorkerVideo, int options, int model,
    int submodel, String camtitle)
    {

        // The superclass must run first because getUnitID(), the bufs, live and preset panels and
        // the AOI buttons used below come from it.
        super(base, pxlib, videoImageObj, vorkerVideo, true, options);

        this.camtitle = camtitle;
        this.submodel = submodel;
        this.model = model;

        // Start a fresh camera state when reset is asked or none is kept.
        if (((options & 1) != 0)  ||
        keeper.camstate[getUnitID()] == null)
            keeper.camstate[getUnitID()] = new IllunisRmodState();

        // Take the adjust state from the static holder unless reset is asked.
        if (((options & 1) == 0)  &&
        keeper.adjstate[getUnitID()] != null)
            this.captadjparms = this.adjstate = (PIXCIDXXIllunisRmodState)
            keeper.adjstate[getUnitID()].clone();
        else
            this.captadjparms = this.adjstate = new PIXCIDXXIllunisRmodState();


        // Reopen the kept serial link, or create new link parameters.
        if (((options & 4) == 0)  &&
        keeper.camlinkparm[getUnitID()] != null) {

            // With a video object the kept link is marked open again, except when the kept camera
            // state's ctrlmode is OFFLINE.
            if (videoImageObj != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
                keeper.camlinkparm[getUnitID()].open = 1;
        }
        else
            keeper.camlinkparm[getUnitID()] =
            new KxclibCamLinkSerialControlParms(videoImageObj != null);


        // The panel edits a clone, so the kept camera state changes only when dispose stores the
        // control panel's state back.
        this.camstate = (IllunisRmodState) keeper.camstate[getUnitID()].clone();
        info = ((Kxclib) pxlib).getKxcdevinfo(this.getUnitID());
        // Runs before the control panel is built, so the control panel receives the clFormat that
        // the model's CL mode allows.
        this.modelToCamera(this.camstate);
        // Without a video object the control panel gets null link parameters and a null serial
        // control, so it runs with no serial channel.
        this.camctrl = this.pan_camctrl = new IllunisRmodControl(this,
        (IllunisRmodState) this.camstate,
        (videoImageObj == null) ? nullPxlibCameraLinkSerialControlParms() :
        keeper.camlinkparm[getUnitID()],              // Control parameters.
        camtitle,
        cameraName(submodel),      // Camera model.
        ((videoImageObj == null) ? nullPxlibCameraLinkSerialControl() :
        new KxclibCamLinkSerialControl(pxlib, getUnitID())),
        "",
        ((options & 0x40) != 0) ?
        CameraControlPanel.NOSHOWANDTELL : 0);

        // Labels and tips are looked up through this per-class phrase table, so the English
        // strings below act as keys.
        MoiFrases frases = new MoiFrases(this.getClass());
        this.mesgTip = frases.ftext("Consult the camera manufacturer for " +
        "allowable values of Controlled Frame Rate and Controlled Exposure.");

        ///////////////////////////////////////////////////////////////////////////
        // Trigger box widgets.
        ///////////////////////////////////////////////////////////////////////////


        //............................................................
        this.lst_triggerMode = new MuiListInput(this,
        new RefIntVar(((IllunisRmodState) this.camstate).triggerMode),
        frases, "Camera Trigger Mode",
        MuiStyle.intWidth, true,
        32);
        // Each item value is a three-character code built by IntX.CCC; setMuiDisable, framemode
        // and cameraToFormatAndWidgets compare triggerMode against the same codes.
        this.lst_triggerMode.addItem(frases,
        "Free-Run",
        IntX.CCC('F', 'R', 'M'));
        this.lst_triggerMode.addItem(frases,
        "Trig. Programmed",
        IntX.CCC('T', 'P', 'E'));
        this.lst_triggerMode.addItem(frases,
        "Trig. Source CL",
        IntX.CCC('T', 'C', 'L'));
        this.lst_triggerMode.addItem(frases,
        "Trig. Source Ext.",
        IntX.CCC('T', 'X', 'T'));

        // This list is bound to the camera state's triggerMode rather than adjstate; muiAction
        // forwards its changes to the control panel's own trigger list.
        this.lst_triggerMode.fixVar();
        this.lst_triggerMode.setTip(frases,
        "Camera's operating mode; a duplicate of the " +
        "Trigger Mode control for convenience. See the " +
        "Illunis camera's manual for more information.");

        //............................................................
        this.dox_trigmode = new MuiDoxInput(this,
        new RefIntVar(this.adjstate.trigmode),
        -1, true,
        131072);

        this.dox_trigmode.addItem(frases, "Single Shot",
        's', true);
        this.dox_trigmode.addItem(frases, "Continuous", 'c',
        true);
        this.dox_trigmode.fixVar();
        this.dox_trigmode.setTip(frases,
        "In camera modes where initiation of each exposure " +
        "is controlled externally (to the camera), whether the " +
        "frame grabber is to continuously generate periodic exposure pulses.");

        //............................................................
        this.lst_triginput = new MuiListInput(this,
        new RefIntVar(this.adjstate.triginput),
        frases, "Trigger Input",
        MuiStyle.intWidth, true,
        32);
        this.lst_triginput.addItem(frases,
        "None", 'n');
        this.lst_triginput.addItem(frases,
        "Rising Edge", '+');
        this.lst_triginput.addItem(frases,
        "Falling Edge", '-');
        this.lst_triginput.addItem(frases,
        "Snap Button", 'b');

        this.lst_triginput.fixVar();
        this.lst_triginput.setTip(frases,
        "In camera modes where initiation of each exposure is " +
        "controlled externally (to the camera), how each single " +
        "exposure is to be triggered: None (for use with Continuous), " +
        "the rising edge of an external trigger, the falling edge " +
        "of an external trigger, or by clicking Snap.");

        //............................................................

        double clkper =  this.pan_camctrl.infoClkRate((IllunisRmodState)
        this.camstate);

        // The bounds are 1024 over the clock rate value times 1 and times 2^7 * 2^16, matching one
        // count at divider 0 up to 65536 counts at the largest divider ratecalc can pick; with a
        // rate value of 40 the range is 25.6 to 214748364.8.
        this.ni_exposure = new MuiNumInput(this, frases,
        "Controlled Exposure", null,
        new RefDblVar(this.adjstate.exposure),
        new MoiConstraintDblTime(1024.0/clkper,
        1024.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) / clkper),
        new MoiStrDblTime('f', 3, MuiStyle.intWidth,
        15, 1, 1),
        new MoiIncDecDbl(1.0), MuiStyle.intWidth,
        -1069481952);

        this.ni_exposure.setTip(frases,
        "In camera modes where the duration of each exposure " +
        "is controlled externally (to the camera) and by the " +
        "frame grabber, the duration of the exposure pulses.");


        //............................................................
        this.ni_framerate = new MuiNumInput(this, frases,
        "Controlled Frame Rate", null,
        new RefDblVar( this.adjstate.framerate),
        new MoiConstraintDblFreq(0.003, 500.0),
        new MoiStrDblFreq('f', 3, MuiStyle.intWidth,
        786438,
        262144,
        262144),
        new MoiIncDecDbl(1.0, 1.0, 5, 4),
        MuiStyle.intWidth,
        -1069481952);

        // This widget and the retrigger widget below both bind adjstate.framerate; only one is
        // shown at a time through flp_framerate.
        this.ni_framerate.setTip(frases,
        "In camera modes where the initiation of each exposure is " +
        "controlled externally (to the camera) and where the " +
        "frame grabber is generating periodic exposure pulses, " +
        "the period, or rate, of the exposure pulses.");


        //............................................................

        this.ni_trigerate = new MuiNumInput(this, frases,
        "Min. Retrigger Period", null,
        new RefDblVar( this.adjstate.framerate),
        new MoiConstraintDblFreq(0.003, 500.0),
        new MoiStrDblFreq('f', 3, MuiStyle.intWidth,
        786528,
        32,
        262144),
        new MoiIncDecDbl(1.0, 1.0, 5, 4),
        MuiStyle.intWidth,
        -1069481952);

        this.ni_trigerate.setTip(frases,
        "The minimum period after application of one trigger " +
        "during which any additional triggers to the frame grabber are ignored.");

        //............................................................

        this.lst_bitpack = new MuiListInput(this,
        new RefIntVar(this.adjstate.bitpack),
        frases,  "Bit Packing", MuiStyle.intWidth,
        true, 32);
        this.lst_bitpack.addItem(frases, "Off", 0);
        // The "On" choice exists only for the fpgaCL2E1Series models, which are also the only ones
        // whose resolution box shows this list.
        if (this.fpgaCL2E1Series(this.model))
            this.lst_bitpack.addItem(frases, "On", 1);
        this.lst_bitpack.fixVar();
        this.lst_bitpack.setTip(frases,
        "With bit depth of 10 or 12 (except 20/3 tap mode): Select " +
        "unpacked, Off, for faster display rates and processing; " +
        "select On for a smaller frame buffer, more frame buffers " +
        "in a given amount of memory, and smaller and more " +
        "efficient video to disk files.");

        //............................................................
        this.btn_std = new MuiStdBtn(this, 134217728,
        64);


        ///////////////////////////////////////////////////////////////////////////

        this.flp_framerate = new MuiFlip();
        // The flip keys 'f' and 't' are the values setMuiDisable passes to setFlip to choose
        // between the two rate widgets.
        this.flp_framerate.addFlip('f', this.ni_framerate);
        this.flp_framerate.addFlip('t', this.ni_trigerate);

        ///////////////////////////////////////////////////////////////////////////
        // Init widgets.
        ///////////////////////////////////////////////////////////////////////////
        this.getMuiInput(null);
        // Widgets are read once into adjstate and enabled or disabled before the layout is built,
        // so the first layout already reflects the current state.
        this.setMuiDisable(camstate);

        ///////////////////////////////////////////////////////////////////////////
        // Arrange widgets.
        ///////////////////////////////////////////////////////////////////////////
        this.box_trig = new MuiBoxN(frases, "Trigger",
        new GridBagLayout(),
        3407872);

        // One grid column holds the trigger widgets, and the standard button at the bottom opens
        // the tip dialog handled in muiAction.
        AwtX.gridBagAdd(this.box_trig, 0, -1, 2, 1, GridBagConstraints.EAST, this.lst_triggerMode);
        AwtX.gridBagAdd(this.box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, this.ni_exposure);
        AwtX.gridBagAdd(this.box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, this.flp_framerate);
        AwtX.gridBagAdd(this.box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, this.lst_triginput);
        AwtX.gridBagAdd(this.box_trig, 0, -1, 2, 1, GridBagConstraints.EAST,
        this.dox_trigmode, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(this.box_trig, 0, 2, 1, 1, GridBagConstraints.SOUTHWEST, this.btn_std);

        MuiBoxN box_res =
        new MuiBoxN(frases, "Resolution",
        new GridBagLayout(),
        3407872);

        // Optional widgets are added only when present, so the resolution box shrinks for models
        // without packing, sharpening or Bayer choices.
        if (this.fpgaCL2E1Series(this.model))
            AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_bitpack);
        if (this.ni_sharpen != null)
            AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_sharpen);
        if (this.lst_bayeralg != null)
            AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_bayeralg);
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_aoiall,
        MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_aoisub);

        MuiBoxN boxNote = new MuiBoxN(frases, "Note",
        new GridBagLayout(),
        3407872);


        this.addPreliminaryWarning(boxNote);

        ////////////////////////////////////////////////////////////////////////////
        // Add the boxes to Capt tab.
        ////////////////////////////////////////////////////////////////////////////

        this.card0  = new MuiCard(393216);

        // Preliminary note tab.
        if ((options & 2) == 0)
            this.card0.addCard(frases, "!!", "Capt !!", boxNote);

        // setMuiDisable selects tabs by the names "Capt" and "Trig", so renaming these cards stops
        // its automatic switch to the trigger tab.
        this.card0.addCard(frases, "Buf", "Capt Buf", this.box_bufs);
        this.card0.addCard(frases, "Res", "Capt Res", box_res);
        this.card0.addCard(frases, "Trig", "Capt Trig", this.box_trig);


        ////////////////////////////////////////////////////////////////////////
        // Tabcard layout
        ///////////////////////////////////////////////////////////////////////
        this.card = new MuiCard(1310720);
        this.card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
        new MuiBorderPanel(null, null,
        this.card0,
        null,
        (this.box_live))));
        this.card.addCard(frases, "Preset", this.pan_saved);
        if (this.pan_whitebalance2 != null)
            this.card.addCard(frases, "Color", new MuiBox1(frases, "Color & White Balance",
            this.pan_whitebalance2));

        ///////////////////////////////////////////////////////////////////////////
        // Add components
        ///////////////////////////////////////////////////////////////////////////
        this.swingSetLayout(new BorderLayout());
        // The outer box is titled with the board name when there is no video object, otherwise
        // with the configured model name of the video's unit.
        this.swingAdd(BorderLayout.WEST, new MuiBox1((videoImageObj == null) ?
                                                     pxlib.getBoardName() : pxlib.modelName(pxlib.getConfModel(videoImageObj.getUnitID()),
                                                     true), this.card));
        this.swingAdd(BorderLayout.CENTER, new MuiBox1(camtitle, this.pan_camctrl));
        this.pack();
        this.setDefaultLocation();
        this.setVisible(true);

        // With option 0x40 the base hooks are not installed here; the setHooks override below
        // covers that case.
        if ((options & 0x40) == 0)
            super.setHooks();



    }// constructor.

    /**
     * When option 0x40 is set and the control panel is present, runs its showAndTell before
     * installing the base hooks; otherwise it only installs the base hooks.
     */
    protected void setHooks() {

        if (((this._options & 0x40) != 0)  &&
        (this.pan_camctrl instanceof IllunisRmodControl))
            this.pan_camctrl.showAndTell();

        super.setHooks();
    }

    /**
     * Writes the camera state, link parameters and a clone of adjstate back to the keeper before
     * the control panel is disposed, since the state is read from that panel.
     */
    public void dispose() {

        // Record camera and control state.
        if (this.pan_camctrl != null) {

            // If the control panel returns another state type, the cast fails and the previously
            // kept camera state stays in place.
            try {
                keeper.camstate[getUnitID()] =
                (IllunisRmodState) this.pan_camctrl.getCameraState();
            }
            catch (ClassCastException e) {;
            }

            // Link parameters are kept only when they have the same class as the kept ones, so the
            // null-parameter object used without a video object does not replace real parameters.
            if (this.pan_camctrl.getRS232Parms().getClass().getName().equals(
            keeper.camlinkparm[getUnitID()].getClass().getName()))
                keeper.camlinkparm[getUnitID()] =
                (KxclibCamLinkSerialControlParms)
                this.pan_camctrl.getRS232Parms();

            // A clone is kept so later edits to a disposed panel's adjstate cannot alter the
            // stored copy.
            keeper.adjstate[getUnitID()] =
            (PIXCIDXXIllunisRmodState) this.adjstate.clone();
        }

        if (this.pan_camctrl != null)
            this.pan_camctrl.dispose();
        super.dispose();
    }

    /**
     * Reports the custom camera panel type to callers that choose an adjust panel.
     */
    public static int getAdjustPanelType() {
        return (TYPECAMERACUSTOM);
    }

    /**
     * Snapshot parameters are taken from the trigger box only.
     */
    protected void snapExsyncParameters(RefString ret, Object[] args) {
        super.snapParameters(ret, args, this.box_trig);
    }

    protected void modelToCamera(CameraState camstate) {
        IllunisRmodState ilp = (IllunisRmodState) camstate;
        // When bit 2 of the model's CL mode is clear, the format is forced to CC(2, 'b');
        // cameraToFormatAndWidgets then reads clFormat >> 8 as two pixels per clock.
        if ((this.fgCLMode(this.model) & 2) == 0)
            ilp.clFormat = IntX.CC(2, (int) 'b');
    }// modelToCamera


    ///////////////////////////////////////////////////////////////////////////
    // Reads widget values into the current camera control settings.
    // @param ee Null does all widgets otherwise calling widget.
    ///////////////////////////////////////////////////////////////////////////
    void getMuiInput(Object src) {
        // Trigger mode, input, exposure and bit packing are always copied whatever widget fired.
        this.adjstate.trigmode    = this.dox_trigmode.getTheVar().get();
        this.adjstate.triginput   = this.lst_triginput.getTheVar().get();
        this.adjstate.exposure    = ((RefDbl) this.ni_exposure.getTheVar()).get();
        this.adjstate.bitpack      = this.lst_bitpack.getTheVar().get();

        // ni_framerate and ni_trigerate share adjstate.framerate. A full read (src null) keeps
        // ni_trigerate's value because it is read last.
        if ((src == null) || src == this.ni_framerate)
            this.adjstate.framerate = ((RefDbl)
            this.ni_framerate.getTheVar()).get();
        // A call from the retrigger widget copies only its value, so the two shared-rate widgets
        // never overwrite each other on a single edit.
        if ((src == null) || src == this.ni_trigerate)
            this.adjstate.framerate = ((RefDbl)
            this.ni_trigerate.getTheVar()).get();

        // The superclass then reads its own widgets with the same source rule.
        super.getMuiInput(src);
    }

    /**
     * Pushes adjstate and the camera's trigger mode back into the widgets; both rate widgets
     * receive the same framerate value.
     */
    void setMuiInput() {
        this.lst_bitpack.updateVar(this.adjstate.bitpack);
        this.ni_exposure.updateVar(this.adjstate.exposure);
        this.ni_framerate.updateVar(this.adjstate.framerate);
        this.ni_trigerate.updateVar(this.adjstate.framerate);

        this.lst_triginput.updateVar(this.adjstate.triginput);
        this.dox_trigmode.updateVar(this.adjstate.trigmode);
        this.lst_triggerMode.updateVar(((IllunisRmodState) this.camstate).triggerMode);

        super.setMuiInput();

    }

    /**
     * Adds no constraints of its own; all constraint work is done by the superclass.
     */
    void setMuiConstraints(CameraState camstate, Kpxvidstate kpxvidstate) {
        IllunisRmodState ilp = (IllunisRmodState) camstate;

        // Take care of remaining widgets (which take camera settings).
        super.setMuiConstraints(camstate, kpxvidstate);
    }

    /**
     * Recomputes which widgets are active from the camera trigger mode and adjstate, and switches
     * to the trigger tab when any widget becomes newly active.
     */
    void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate) {

        IllunisRmodState ilp = (IllunisRmodState) camstate;

        // The camera trigger list is usable only while the control channel is open or in offline
        // mode.
        this.lst_triggerMode.setActive(
        this.pan_camctrl.isChannelOpenOrOffline(), 0);

        // Bit packing applies only to depths other than 8; a bitWidth of -8 is treated like 8.
        this.lst_bitpack.setActive(ilp.bitWidth != 8 && ilp.bitWidth != -8, 0);

        // previous

        boolean bmemup =  this.dox_trigmode.getActive();
        // Activity before this call is recorded so newly enabled widgets can be detected
        // afterward.
        boolean bclin  =  this.lst_triginput.getActive();
        boolean bfpsen =  this.ni_framerate.getActive();
        boolean bexpen =  this.ni_exposure.getActive();
        boolean bclfpsen =  this.ni_trigerate.getActive();

        boolean bconnected = this.pan_camctrl.isChannelOpenOrOffline();

        // Set enable of trigger box.



        this.dox_trigmode.setActive((ilp.triggerMode !=
        IntX.CCC('F', 'R', 'M')) && (ilp.triggerMode ==
        IntX.CCC('T', 'C', 'L')), 0);
        // The rate widget is active only in the 'TCL' mode and when triginput and trigmode equal
        // the numeric codes 110 and 99.
        this.ni_framerate.setActive((ilp.triggerMode !=
        IntX.CCC('F', 'R', 'M')) && (ilp.triggerMode ==
        IntX.CCC('T', 'C', 'L')) && this.adjstate.triginput ==
        110 && this.adjstate.trigmode == 99,
        0);
        this.ni_exposure.setActive((ilp.triggerMode !=
        IntX.CCC('F', 'R', 'M')) && (ilp.triggerMode ==
        IntX.CCC('T', 'C', 'L')), 0);
        this.lst_triginput.setActive((ilp.triggerMode !=
        IntX.CCC('F', 'R', 'M')) && (ilp.triggerMode ==
        IntX.CCC('T', 'C', 'L')), 0);
        // The retrigger period is used only with an edge input, so it is active exactly for '+'
        // and '-' in any camera mode.
        this.ni_trigerate.setActive((this.adjstate.triginput == '+')  ||
        (this.adjstate.triginput == '-'), 0);
        // For example, triginput '-' shows the retrigger widget ('t'), while 'n' or 'b' shows the
        // rate widget ('f').
        this.flp_framerate.setFlip(((this.adjstate.triginput == '+') ||
        (this.adjstate.triginput == '-')) ? 't' : 'f');

        // A widget that was inactive and is now active triggers the tab switch; widgets becoming
        // inactive do not.
        if ( (!bmemup && this.dox_trigmode.getActive()) ||
        (!bclin && this.lst_triginput.getActive())   ||
        (!bfpsen && this.ni_framerate.getActive())  ||
        (!bexpen && this.ni_exposure.getActive())   ||
        (!bclfpsen && this.ni_trigerate.getActive())) {

            // The null check covers calls made before the cards exist, and an unknown card name is
            // ignored.
            try {
                if (this.card != null && this.card0 != null) {
                    this.card.setCard("Capt"); // Capt tab
                    this.card0.setCard("Trig"); // Trig tab in Capt tab.
                }
            } catch (IllegalArgumentException e) {
            }
        }

        super.setMuiDisable(camstate, kpxvidstate);
    }

    /**
     * Decodes the frame-grabber format back into camera fields and adjstate, the reverse of the
     * encoding done by widgetsToCameraAndFormat and ratecalc.
     */
    void formatToCameraAndWidgets(CameraState camstate,
    Kpxvidstate kpxvidState)
    {
        IllunisRmodState ilp = (IllunisRmodState) camstate;

        // Two pixels per clock selects format "b"; otherwise keep "m" or "M",
        // defaulting to "m".
        if (kpxvidState.vidformat.is.pixelsperclock == 2)
            ilp.clFormat = IntX.CC(2, (int) 'b');
        else if ((ilp.clFormat & 0xFF) != (int) 'm' && (ilp.clFormat & 0xFF) !=
        (int) 'M')
            ilp.clFormat = IntX.CC(4, (int) 'm');

        // IF bits per pixel is 8 ensure 8 bit set.
        if (kpxvidState.vidformat.dat.pixbits[0][0][1] == 8) {
            // A kept bitWidth of -8 is left as is; any other value becomes 8.
            if (Math.abs(ilp.bitWidth) != 8)
                ilp.bitWidth = 8;
        }
        else // Otherwise store the bit depth in bitWidth.
            ilp.bitWidth = kpxvidState.vidformat.dat.pixbits[0][0][1];


        // Packing is read from the pixel memory code only for depths above 8; at depth 8
        // adjstate.bitpack keeps its value.
        if (kpxvidState.vidformat.dat.pixbits[0][0][1] > 8) {
            // These are the two codes bitdepthToFormat writes for packed 10 and 12 bit data.
            if (kpxvidState.vidformat.dat.pixmems[0] == 4101 ||
            kpxvidState.vidformat.dat.pixmems[0] == 4099) {
                this.adjstate.bitpack = 1;
            }
            else
                this.adjstate.bitpack = 0;
        }

        // The AOI size comes from the second dimension entry, the same entries
        // cameraToFormatAndWidgets writes.
        ilp.aoiHeight = kpxvidState.vidformat.yviddim[1];
        ilp.aoiWidth =  kpxvidState.vidformat.xviddim[1];


        // One count lasts 1024 / (rate value * 1e6) seconds, which is 25.6 microseconds for a rate
        // value of 40.
        double clkper = 1024.0 / (this.pan_camctrl.infoClkRate
        (ilp) * 1000000.0);
        // The exposure count sits in exsync, the remaining period count in prin, and the
        // power-of-two divider in PRINC bits 7..9.
        int lopr = kpxvidState.xcdxxformat.exsync & 0xFFFF;
        int hiprin = kpxvidState.xcdxxformat.prin & 0xFFFF;
        int divrin = (kpxvidState.xcdxxformat.PRINC & 0x380) >> 7;
        // Worked example with a rate value of 40: exsync 391 and divider 0 give 391 * 25.6e-6 =
        // 0.0100096 s of exposure.
        double exptime =  (clkper * ((double) lopr ) * Math.pow(2.0,
        (double) (divrin)));
        double rettime =  (clkper * ((double) hiprin ) * Math.pow(2.0,
        (double) ((divrin))));


        // Exposure is kept in microseconds, so 0.0100096 s becomes 10009.6.
        this.adjstate.exposure = exptime * 1000000.0;
        // The rate is one over the full period; with prin also 391 it is 1 / 0.0200192, about
        // 49.95.
        this.adjstate.framerate = 1.0 / (exptime + rettime);

        // EXSYNC bit 0x40 marks the mode that widgetsToCameraAndFormat writes for trigmode 23;
        // there PRINC bit 0x10 alone chooses the edge.
        if ((kpxvidState.xcdxxformat.EXSYNC & 0x40) == 0x40) {
            switch (kpxvidState.xcdxxformat.PRINC & 0x10) {

                case 0x00:
                this.adjstate.triginput = '+';
                break;

                case 0x10:
                this.adjstate.triginput = '-';
                break;
            }
            // Restores the value 23 that sets EXSYNC bit 0x40 on the way out, so the round trip
            // keeps this mode.
            this.adjstate.trigmode = 23;
        } else {
            // Bits 0x01, 0x02 and 0x10 select the input and mode; for example, bits 0x13 decode to
            // falling edge and single shot, and 0x02 to none and continuous.
            switch (kpxvidState.xcdxxformat.PRINC & 0x13) {

                case 0x00:
                case 0x10:
                this.adjstate.triginput = 'b';
                this.adjstate.trigmode = 's';
                break;

                case 0x11:
                case 0x13:
                this.adjstate.triginput = '-';
                this.adjstate.trigmode = 's';
                break;

                case 0x01:
                case 0x03:
                this.adjstate.triginput = '+';
                this.adjstate.trigmode = 's';
                break;

                case 0x02:
                case 0x12:
                this.adjstate.triginput = 'n';
                this.adjstate.trigmode = 'c';
                break;
            }
        }
        super.formatToCameraAndWidgets(camstate, kpxvidState);
    } // format

    /**
     * Writes pixel depth, pixel memory code, the index-3 dimension entries and pixels per clock
     * into the video format from a depth and packing choice.
     */
    private void bitdepthToFormat(int bitswid, int pixperclock,
    int packbits,
    Kpxvidstate kpxvidState)
    {

        kpxvidState.vidformat.dat.pixbits[0][0][0] = bitswid;
        kpxvidState.vidformat.dat.pixbits[0][0][1] = bitswid;

        // Depths other than 8, 10 and 12 leave the memory code and index-3 dimensions unchanged.
        switch (bitswid) {

            case 8:  // 8 bits
            kpxvidState.vidformat.dat.pixmems[0] = 1;
            kpxvidState.vidformat.xviddim[3] = 4;
            kpxvidState.vidformat.xdatdim[3] = 4;
            break;


            case 10: // 10 bits
            case 12: // 12 bits
            kpxvidState.vidformat.dat.pixmems[0] = 2;
            kpxvidState.vidformat.xviddim[3] = 2;
            kpxvidState.vidformat.xdatdim[3] = 2;
            // Packed codes replace the unpacked ones only on fpgaCL2E1Series models with packbits
            // 1; formatToCameraAndWidgets maps these codes back to bitpack 1.
            if ( this.fpgaCL2E1Series(this.model) && packbits == 1 && bitswid == 10 ) {
                kpxvidState.vidformat.dat.pixmems[0] = 4101;
                kpxvidState.vidformat.xviddim[3] = 4;
                kpxvidState.vidformat.xdatdim[3] = 4;
            } else if ( this.fpgaCL2E1Series(this.model) && packbits == 1 && bitswid == 12 )  {
                kpxvidState.vidformat.dat.pixmems[0] = 4099;
                kpxvidState.vidformat.xviddim[3] = 2;
                kpxvidState.vidformat.xdatdim[3] = 2;
            }
            break;

        } // switch


        kpxvidState.vidformat.is.pixelsperclock = pixperclock;
        // Index 0 is copied from index 3 in both directions, so input and output values stay
        // equal.
        kpxvidState.vidformat.xdatdim[0] = kpxvidState.vidformat.xviddim[3]; // in=out.
        kpxvidState.vidformat.xviddim[0] = kpxvidState.vidformat.xdatdim[3]; // in=out.
    }


    /**
     * Encodes the camera state into the video format: depth and packing, AOI size, trigger
     * polarity, rate counts and field periodicity.
     */
    void cameraToFormatAndWidgets(CameraState camstate,
    Kpxvidstate kpxvidState)
    {
        IllunisRmodState ilp = (IllunisRmodState) camstate;

        this.modelToCamera(ilp);

        // Pixels per clock come from the bits of clFormat above the low byte, 2 for CC(2, 'b').
        this.bitdepthToFormat(Math.abs(ilp.bitWidth), 
        (ilp.clFormat >> 8), this.adjstate.bitpack, kpxvidState);


        // Data and video widths and heights are set equal to the camera AOI.
        kpxvidState.vidformat.xdatdim[1] =
        kpxvidState.vidformat.xviddim[1] = ilp.aoiWidth;
        kpxvidState.vidformat.ydatdim[1] =
        kpxvidState.vidformat.yviddim[1] = ilp.aoiHeight;


        this.adjstate.maxframerate = 5000.0;


        // Bit 0x04 is set and cleared again only for polarity 'P', so any other polarity value
        // leaves it set.
        kpxvidState.xcdxxformat.PRINC |= 0x04; // Trigger polarity flag

        if (ilp.triggerPolarity == (int)'P')
            kpxvidState.xcdxxformat.PRINC &= ~0x04;


        // In any camera mode other than free run the counts are computed from adjstate; free run
        // instead forces single shot, no input, bits 0x01 and 0x02 clear and both counts 1.
        if (ilp.triggerMode != IntX.CCC('F', 'R', 'M')) {

            this.ratecalc(camstate, kpxvidState);

        } else {
            this.adjstate.trigmode = 's';
            this.adjstate.triginput = 'n';
            kpxvidState.xcdxxformat.PRINC &= ~0x01;
            kpxvidState.xcdxxformat.PRINC &= ~0x02;
            kpxvidState.xcdxxformat.exsync =
            kpxvidState.xcdxxformat.prin = 1;
        }

        // The 0x40 PRINC bit is cleared before the counts are computed again.
        kpxvidState.xcdxxformat.PRINC &= ~0x40;

        // ratecalc runs for every mode here, so in free run the counts of 1 are replaced by values
        // computed from adjstate.
        this.ratecalc(ilp, kpxvidState);
        // Field periodicity depends on the PRINC bits just written, so it must follow the rate
        // calculation.
        this.framemode(kpxvidState);

        super.cameraToFormatAndWidgets(camstate, kpxvidState);
    } // cameraToFormatAndWidgets

    /**
     * Rebuilds PRINC and EXSYNC from the widget choices; src names the widget that changed and
     * drives the automatic pairing of trigger mode and input.
     */
    void widgetsToCameraAndFormat(CameraState camstate,
    Kpxvidstate kpxvidState,
    Object src)
    {
        IllunisRmodState ilp = (IllunisRmodState) camstate;

        this.modelToCamera(ilp);

        // The depth and packing chosen in the widgets are applied before the trigger bits are
        // rebuilt.
        this.bitdepthToFormat(Math.abs(ilp.bitWidth), 
        (ilp.clFormat >> 8), this.adjstate.bitpack, kpxvidState);

        // Every PRINC and EXSYNC bit is rebuilt from the widgets.
        kpxvidState.xcdxxformat.PRINC = 0;
        kpxvidState.xcdxxformat.EXSYNC = 0;


        // Picking an edge input switches trigger mode to continuous unless trigmode is 23.
        if ((src == this.lst_triginput) && (this.adjstate.triginput == '+' ||
        this.adjstate.triginput == '-' )&&
        this.adjstate.trigmode != 23) {
            this.adjstate.trigmode = 'c';
        }
        // Picking continuous resets the input to none, and picking single shot resets it to the
        // snap button.
        if (src == this.dox_trigmode && this.pxlib != null ) {
            if (this.adjstate.trigmode == 'c')
                this.adjstate.triginput = 'n';
            if (this.adjstate.trigmode == 's')
                this.adjstate.triginput = 'b';
        }


        // Continuous sets bit 0x02 here; the input switch below may clear it again.
        if (this.adjstate.trigmode == 'c')
            kpxvidState.xcdxxformat.PRINC |= 0x02;


        // Polarity is handled as in cameraToFormatAndWidgets: bit 0x04 stays set unless polarity
        // is 'P'.
        kpxvidState.xcdxxformat.PRINC |= 0x04; // Trigger polarity flag
        if (ilp.triggerPolarity == (int)'P')
            kpxvidState.xcdxxformat.PRINC &= ~0x04;

        if (this.adjstate.trigmode != 23) {
            // Rising edge gives bits 0x03, falling edge 0x13, snap clears 0x01 and 0x02, and none
            // clears only 0x01 so continuous keeps 0x02.
            switch (this.adjstate.triginput) {

                case '+': // Rising edge
                kpxvidState.xcdxxformat.PRINC |= 0x2;
                kpxvidState.xcdxxformat.PRINC |= 0x1;
                kpxvidState.xcdxxformat.PRINC &= ~0x10;
                break;

                case '-': // Falling edge
                kpxvidState.xcdxxformat.PRINC |= 0x2;
                kpxvidState.xcdxxformat.PRINC |= 0x1;
                kpxvidState.xcdxxformat.PRINC |= 0x10;
                break;

                case 'b': // Snap button
                kpxvidState.xcdxxformat.PRINC &= ~0x2;
                kpxvidState.xcdxxformat.PRINC &= ~0x1;
                break;

                case 'n': // None
                kpxvidState.xcdxxformat.PRINC &= ~0x1;
                break;
            }
            kpxvidState.xcdxxformat.EXSYNC &= ~0x40;
        } else {
            // With trigmode 23 the EXSYNC bit 0x40 is set, bit 0x02 is always on, and only a
            // falling edge adds 0x10.
            kpxvidState.xcdxxformat.EXSYNC |= 0x40;
            kpxvidState.xcdxxformat.PRINC |= 0x2;
            if (this.adjstate.triginput == '-')
                kpxvidState.xcdxxformat.PRINC |= 0x10;

        }

        // Counts are recomputed from adjstate after every widget change, followed by the field
        // periodicity.
        this.ratecalc(ilp, kpxvidState);
        this.framemode(kpxvidState);

        super.widgetsToCameraAndFormat(camstate, kpxvidState, src);
    } // widgetsToCameraAndFormat

    /**
     * Converts adjstate exposure (microseconds) and frame rate into the exsync and prin counts and
     * a power-of-two divider written to PRINC bits 7..9.
     */
    private void ratecalc(CameraState camstate, Kpxvidstate kpxvidState) {

        IllunisRmodState ilp = (IllunisRmodState) camstate;

        // Exposure is never encoded below 200 microseconds, and the divider exponent is at most 7.
        final double minexp = 200.0e-6;
        final int exppower = 7;
        final int pulsewidth = 0;

        double clkper = 1024.0 / (this.pan_camctrl.infoClkRate
        (ilp) * 1000000.0);
        double exp = Math.max(this.adjstate.exposure / 1000000.0, minexp);
        // If the rate's period is shorter than the exposure, ret is negative and the period count
        // falls back to the 325 floor.
        double ret = ((1.0 / this.adjstate.framerate) - exp);
        double lopr =  exp / clkper;
        // Worked example with a rate value of 40, exposure 10000 and rate 50: exp 0.01 s, ret 0.01
        // s, and both counts 390.625.
        double hiprin = Math.max(325.0, ret / clkper);
        int divrin = 0;

        // Halve both counts until they fit in 16 bits.
        while (divrin < exppower && (( ((int) lopr  > 0xFFFF) || ((int)
        hiprin > 0xFFFF)))) {

            // For example, a 3 s exposure gives 117187.5 counts, which one halving brings to
            // 58593.75 with a divider of 1.
            lopr  /= 2.0;
            hiprin /= 2.0;
            ++divrin;
        }

        // After seven halvings values that still do not fit are clamped to 65535.
        hiprin = Math.min(hiprin, 65535.0);
        lopr   = Math.min(lopr, 65535.0);
        // Edge-triggered modes other than trigmode 23 set the period count to 1.
        if (((adjstate.triginput == '+') || (adjstate.triginput == '-')) &&
        (adjstate.trigmode != 23))  { // Rising or Falling Edge
            hiprin = pulsewidth + 1.0; // Set to 1 as HIGHCOUNT not used
        }

        // Both counts are at least 1.
        lopr = Math.max(pulsewidth + 1.0, lopr);
        hiprin = Math.max(pulsewidth + 1.0, hiprin);

        // The old divider in PRINC bits 7..9 is cleared before the new one is ORed in.
        kpxvidState.xcdxxformat.PRINC &= ~0x380;
        // The old divider bits are cleared before the new one is set, so stale bits from earlier
        // calls cannot remain.
        kpxvidState.xcdxxformat.PRINC |= (((divrin << 7) & 0x380));
        // Counts are rounded, so 390.625 becomes 391; this rounding is why
        // formatToCameraAndWidgets reads back 10009.6 rather than 10000.
        kpxvidState.xcdxxformat.exsync  = (short) IntX.round(lopr);
        kpxvidState.xcdxxformat.prin = (short) IntX.round(hiprin);
    }

    /**
     * Returns the lowest frame rate reachable with the current exsync count and divider, taking
     * the longest period count, 65535, at a divider of 2^7.
     */
    private double minfps(CameraState camstate, Kpxvidstate kpxvidState) {

        IllunisRmodState ilp = (IllunisRmodState) camstate;
        int size;
        double period_max;
        //  Period in seconds.
        final int res_bits = 16;
        double clkper = 1024.0 / (this.pan_camctrl.infoClkRate
        (ilp) * 1000000.0);
        int ee =  (kpxvidState.xcdxxformat.exsync & 0xFFFF);
        int divrin = ((kpxvidState.xcdxxformat.PRINC & 0x380) >> 7);
        int divsc = ((kpxvidState.xcdxxformat.PRINC & 0x40) >> 6);

        size = (int) (Math.pow(2.0, (double) res_bits) - 1.0);
        // With a rate value of 40, exsync 391 and divider 0: 0.0100096 + 65535 * 25.6e-6 * 128 is
        // about 214.76 s, so the result is about 0.00466.
        period_max = clkper * Math.pow(2.0, (double) divrin) * ee +
        ((double) size) * clkper * Math.pow(2.0, 7.0);

        return (1.0 / period_max);
    }

    /**
     * Sets field periodicity from the camera trigger mode, PRINC bits 0x01 and 0x02, and
     * adjstate.trigmode.
     */
    private void framemode(Kpxvidstate kpxvidState) {

        IllunisRmodState ilp = (IllunisRmodState) this.camstate;

        // Free run gives 1, an enabled input gives 8 in continuous mode and 2 in single shot, bits
        // 0x02 alone give 1, and neither bit gives 4.
        if (ilp.triggerMode == IntX.CCC('F', 'R', 'M')) {
            kpxvidState.vidformat.is.fieldperiodicity = 1;
        } else if (((kpxvidState.xcdxxformat.PRINC & 0x01) == 0x01) &&
        (this.adjstate.trigmode == 'c')) {
            kpxvidState.vidformat.is.fieldperiodicity = 8;
        } else if (((kpxvidState.xcdxxformat.PRINC & 0x01) == 0x01)  &&
        (this.adjstate.trigmode == 's')) {
            kpxvidState.vidformat.is.fieldperiodicity = 2;
        } else if ((kpxvidState.xcdxxformat.PRINC & 0x03) == 0x2) {
            kpxvidState.vidformat.is.fieldperiodicity = 1;
        } else if ((kpxvidState.xcdxxformat.PRINC & 0x03) == 0x0) {
            kpxvidState.vidformat.is.fieldperiodicity = 4;
        }

    }

    /**
     * Snaps a requested view rectangle to the camera's AOI grid and writes the result to the
     * camera state and video format; a null rectangle selects the full sensor.
     */
    protected void aoiToWidgetsAndCameraAndFormat(CameraState camState,
    Kpxvidstate kpxvState,
    Jpxywindow zeroViewRect,
    Jpxywindow fullViewRect,
    Jpxywindow panViewRect)
    {

        IllunisRmodState ilp = (IllunisRmodState) camState;


        // Update width and height and convert to the right pixel granularity.

        if (panViewRect == null) {
            ilp.aoiLeft  = 0;
            ilp.aoiTop   = 0;
            ilp.aoiWidth = ilp.MAXWIDTH;
            ilp.aoiHeight = ilp.MAXHEIGHT;
        }
        else {
            // The step is the least common multiple of the camera's width step and the data step,
            // so the AOI fits both; for example, steps 8 and 4 give 8.
            int xmod = IntX.lcm(ilp.MODWIDTH, Math.max(1,
            kpxvState.vidformat.xdatdim[3]));
            int ymod = IntX.lcm(ilp.MODHEIGHT, Math.max(1,
            kpxvState.vidformat.ydatdim[3]));
            // Origins are rounded down to the step; with step 8 a left edge of 13 becomes 8.
            ilp.aoiLeft  = ((panViewRect.nwx / xmod) * xmod);
            ilp.aoiTop   = ((panViewRect.nwy / ymod) * ymod);
            // Sizes are rounded down but kept at least one step; a width of 101 becomes 96 and a
            // width of 5 becomes 8.
            ilp.aoiWidth = Math.max(xmod, (xmod * (
            (panViewRect.xdim() / xmod))));
            ilp.aoiHeight = Math.max(ymod, (ymod * (
            (panViewRect.ydim() / ymod))));
        }

        kpxvState.vidres.x.setmaxdatsamples
        = kpxvState.vidres.x.setmaxvidsamples = 3;
        kpxvState.vidres.y.setmaxdatsamples
        = kpxvState.vidres.y.setmaxvidsamples = 3;

        kpxvState.vidformat.yviddim[1] = ilp.aoiHeight;
        kpxvState.vidformat.xviddim[1] =  ilp.aoiWidth;

        // The camera panel's height constraints are refreshed for the new AOI.
        this.pan_camctrl.setStateConstraints(this.pan_camctrl.ni_aoiHeight,
        ilp);


    }


    ///////////////////////////////////////////////////////////////////////////////
    //                            Button enabled routines set.
    ///////////////////////////////////////////////////////////////////////////////
    protected boolean isCaptureSubEnabled(CameraState camstate,
    Kpxvidstate kpxvidState)
    {

        IllunisRmodState ilp = (IllunisRmodState) camstate;

        // True only when video and data samples equal the camera maximum on both axes, so the
        // sub-AOI button is offered only from a full frame.
        if (kpxvidState.vidres.x.vidsamples   == ilp.MAXWIDTH &&
        kpxvidState.vidres.x.datsamples   == ilp.MAXWIDTH &&
        kpxvidState.vidres.y.vidsamples   == ilp.MAXHEIGHT &&
        kpxvidState.vidres.y.datsamples   == ilp.MAXHEIGHT) {

            return true;
        }

        return false;
    }

    protected boolean isCaptureAllEnabled(CameraState camstate,
    Kpxvidstate kpxvidState)
    {
        IllunisRmodState ilp = (IllunisRmodState) camstate;

        // The exact inverse of isCaptureSubEnabled, so capture-all is offered whenever any
        // dimension is below the maximum.
        if (kpxvidState.vidres.x.vidsamples  == ilp.MAXWIDTH &&
        kpxvidState.vidres.x.datsamples  == ilp.MAXWIDTH &&
        kpxvidState.vidres.y.vidsamples  == ilp.MAXHEIGHT &&
        kpxvidState.vidres.y.datsamples  == ilp.MAXHEIGHT) {

            return false;
        }

        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Run-time messages from panels
    ///////////////////////////////////////////////////////////////////////////
    public void muiAction(Object source, Object event, Object arg2) {

        // Access to dlg_tip is synchronized because the dialog reports its closing through this
        // same method.
        synchronized (this) {
            // A closed tip dialog is forgotten so the next button press builds a new one.
            if (source instanceof MuiDialog && source == this.dlg_tip) {
                this.dlg_tip = null;
                return;
            }
        }


        if (source.equals(this.btn_std) && event instanceof Integer) {

            switch(((Integer) event).intValue()) {

                // This event value matches the flag the standard button was created with, and
                // opens the tip about allowed exposure and rate values.
                case 134217728:

                synchronized (this) {
                    // An existing dialog is shown again instead of building a second one.
                    if (this.dlg_tip != null)
                        this.dlg_tip.setVisible(true);
                    else {
                        // The tip text is wrapped to half the screen work width in the large label
                        // font.
                        Frase[] mesgs =
                        Frase.roff(MuiStyle.largeLabelFont(), 
                        MuiAWT.getScreenWorkWidth()/2,
                        this.mesgTip);

                        this.dlg_tip =
                        MuiMesgDialog.makeMuiMesgDialog(MuiWindowX.parentMuiWindowOf(this),
                        this,
                        false,
                        new Frase(MuiWindowX.parentMuiWindowOf(this).getTitle()),
                        (MuiWindowX.parentMuiWindowOf(this).getScriptTitle()),
                        mesgs,
                        MuiStyle.largeLabelFont());
                    }
                }
                return;
            }
        }


        // Changes to the duplicate trigger list are copied to the control panel's own list and
        // handled there, so this panel does not read it into adjstate.
        if (source == this.lst_triggerMode)
        {

            this.pan_camctrl.lst_triggerMode.updateVar(
            this.lst_triggerMode.getTheVar().get());
            this.pan_camctrl.muiAction(this.pan_camctrl.lst_triggerMode, null, null);
        }
        else
        {
            // Other input widgets are read into adjstate with themselves as source before the
            // superclass handles the event.
            if (source instanceof MuiInput)
                this.getMuiInput(source);
            super.muiAction1(source, event);
        }

    }// muiAction().


    /**
     * Returns a fixed model string for submodel 9478 and an empty string for every other value.
     */
    private String cameraName(int submodel) {

        switch (submodel) {


            default:
            return ("");

            case 9478:
            return ("RMOD-71");


        } //switch
    }

    /**
     * Appends the control panel's upload data after the existing control bytes and raises the
     * receive timeout, retry count and baud fields as needed; nothing is done without a control
     * panel.
     */
    protected void exportCameraToFormat(CameraState camState,
    Kpxvidstate kpxvidState) {
        if (pan_camctrl == null) return;

        try {
            // The existing control data length is the sum of the reset, transmit, receive and init
            // counts; cntldata8 must hold at least that many bytes or arraycopy throws.
            int cnt = kpxvidState.camcntl.cntlcntreset +
            kpxvidState.camcntl.cntlcntxmteot +
            kpxvidState.camcntl.cntlcntrcveot +
            kpxvidState.camcntl.cntlcntinit;

            byte[] newdata = this.pan_camctrl.getUploadDataStream();

            // For example, 20 existing bytes and 12 new ones give a 32-byte array with the new
            // data at offset 20.
            byte[] data = new byte[cnt + newdata.length];

            System.arraycopy(kpxvidState.camcntl.cntldata8, 0, data,
            0, cnt);
            System.arraycopy(newdata, 0, data, cnt,
            newdata.length);
            kpxvidState.camcntl.cntldata8 = data;
            // The adjust count records only the appended bytes.
            kpxvidState.camcntl.cntlcntadj = newdata.length;

            kpxvidState.camcntl.cntlrcvtout =
            Math.max(kpxvidState.camcntl.cntlrcvtout,
            this.pan_camctrl.getUploadDataTimeout());

            // The retry count is at least one more than the control panel's upload retries.
            kpxvidState.camcntl.cntlretries =
            Math.max(kpxvidState.camcntl.cntlretries,
            this.pan_camctrl.getUploadDataRetries() + 1);

            SerialControlParms scntlParms = this.pan_camctrl.getRS232Parms();
            // The first control parameter holds the baud rate times 10, and is left unchanged when
            // there are no serial parameters.
            if (scntlParms != null)
                kpxvidState.camcntl.cntlparms[0] = scntlParms.baud * 10;

        } catch (SerialControlException e) {
            // A serial control failure is logged, and the fields already assigned keep their new
            // values.
            ErrLog.post(this, e);
        }
    }

}
