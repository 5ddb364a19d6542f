/*
 * Builds a capture adjustment panel that links a serial camera-control panel to the frame
 * grabber's video format, with tabs for capture, processing, AGC, flat field, presets and color.
 * Per-unit settings live in the shared keeper arrays: the constructor clones them in, or creates
 * them fresh when option bit 1 is set, and dispose writes them back. formatToCameraAndWidgets,
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat convert between adjstate, the camera state
 * and the format's PRINC bits and counts; each calls framemode before the superclass, and ratecalc
 * turns rates into counts. Frame averaging and histogram correction put a processed image object
 * in place through reconnect and remove it through disconnect, guarded by iotoken.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Widgets report changes to muiAction, which forwards them to the camera control panel, drives the
 * processed-image hook, or reads them and passes them to the superclass.
 */
class PIXCIDXXSalvadorImagingVGA60Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {

/**
 * Static holder of arrays indexed by getUnitID(): adjstate, camstate, camlinkparm, agcparm and
 * wbparm. The constructor seeds or clones from them and dispose writes back, so settings outlive
 * one panel instance for each unit.
 */
final PIXCIDXXSalvadorImagingVGA60Parms keeper = PIXCIDXXSalvadorImagingVGA60Parms.keeper;

/**
 * Bound to the camera state's triggerSelect rather than adjstate; its items carry 97, 98 and 100,
 * and 98, the CC1 (B) item, is the camera mode in which the grabber's own trigger widgets are
 * enabled.
 */
MuiListInput lst_triggerSelect;

/**
 * Holds adjstate.trigmode: 115 for Single Shot, 99 for Continuous.
 */
MuiDoxInput dox_trigmode;
MuiNumInput ni_framerate;
MuiNumInput ni_exposure;
/**
 * Bound to adjstate.framerate, the same field as ni_framerate, so both widgets show one value;
 * getMuiInput writes back only from the widget named as the source of an action.
 */
MuiNumInput ni_trigerate;
/**
 * Holds adjstate.triginput: 110 None, 43 Rising Edge, 45 Falling Edge, 98 Snap Button;
 * widgetsToCameraAndFormat turns these into PRINC bits.
 */
MuiListInput lst_triginput;
MuiListInput lst_expMode;
MuiFlip flp_framerate;

MuiOnBtnInput on_frameave;
MuiOnBtnInput on_flathistogram;
/**
 * Bound to adjstate.nframesave in the range 2 to 256, and enabled only while frame averaging is
 * on.
 */
MuiNumInput ni_nframesave;

/**
 * The same object as the superclass's captadjparms; the constructor assigns both at once so the
 * base class and this panel edit one state.
 */
PIXCIDXXSalvadorImagingVGA60State adjstate;
SalvadorImagingVGA60Control pan_camctrl;
/**
 * Processed image object that replaces imageobj's own data while averaging or histogram correction
 * runs; null when imageobj is null or its dimension or data query throws.
 */
PIXCIDXXSalvadorImagingFrameAveImageObj aveio;

/**
 * Submodel 13823 is the value that adds option 32 to the superclass and makes
 * cameraToFormatAndWidgets choose a frame grabber submodel from the camera's reported model.
 */
int submodel;
int model;

/**
 * card holds the top-level tabs and card0 the Buf, Res and Trig sub-tabs nested in the Capt tab;
 * setMuiDisable uses both names to bring the trigger widgets into view.
 */
MuiCard card, card0;

/**
 * Token returned by setAlternateImage, non-null while aveio is installed; it is changed only
 * inside synchronized(this) blocks in reconnect and disconnect.
 */
Object iotoken;

Frase mesgObjUse;
Frase mesgNoProc;

/**
 * Kept as a field because snapExsyncParameters hands it to snapParameters along with
 * lst_triggerSelect.
 */
MuiBoxN box_trig;

public PIXCIDXXSalvadorImagingVGA60Adjust(MuiFrame frame,
                              Kpxlib kpxlib, VideoImageObj imobj,
                              ImageVorkerVideo imvork,
                              int options, int model, int submodel,
                              String ctrlseq)
{
    // Every instance ORs 0x10 into the options it gives the superclass, and the generic submodel
    // 13823 also ORs in 32.
    super(frame, kpxlib, imobj, imvork, true, options | 0x10 | (submodel == 13823 ? 32 : 0));
    this.submodel = submodel;
    this.model = model;

    // Option bit 1 resets to defaults; otherwise a clone of the kept adjust state is edited, and
    // the keeper sees the changes only when dispose stores a new clone.
    if ((options & 1) == 0 && keeper.adjstate[getUnitID()] != null) {
        captadjparms = adjstate = (PIXCIDXXSalvadorImagingVGA60State)keeper.adjstate[getUnitID()].clone();
    } else {
        captadjparms = adjstate = new PIXCIDXXSalvadorImagingVGA60State(submodel);
    }
    // The kept camera state is replaced on a reset and created on first use for this unit; the
    // panel itself works on the clone made below.
    if (((options & 1) != 0 || keeper.camstate[getUnitID()] == null)) {
        keeper.camstate[getUnitID()] = new SalvadorImagingVGA60State();
    }
    // Option bit 4 forces new serial link parameters. Without it, the kept link is reused and
    // marked open when an image object exists and ctrlmode is not OFFLINE.
    if ((options & 4) == 0 && keeper.camlinkparm[getUnitID()] != null) {
        // Reopen the serial link kept from a previous session
        if (imobj != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE) {
            keeper.camlinkparm[getUnitID()].open = 1;
        }
    } else {
        keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(imobj != null);
    }
    // AGC parameters follow the same rule as the camera state, new on reset or first use, but are
    // passed to AGCPanel without a clone here.
    if (((options & 1) != 0 || keeper.agcparm[getUnitID()] == null)) {
        keeper.agcparm[getUnitID()] = new PIXCIDXXSalvadorImagingVGA60AGCParms();
    }
    // The control panel and AGCPanel both receive this one cloned state object.
    camstate = (SalvadorImagingVGA60State)keeper.camstate[getUnitID()].clone();
    // Without an image object the control is built on the objects from
    // nullPxlibCameraLinkSerialControlParms and nullPxlibCameraLinkSerialControl instead of the
    // kept link parms and a KxclibCamLinkSerialControl for this unit. Option 0x40 passes
    // NOSHOWANDTELL, and setHooks calls showAndTell later in that case.
    camctrl = pan_camctrl = new SalvadorImagingVGA60Control(this, (SalvadorImagingVGA60State)camstate,
                                          (imobj == null ? nullPxlibCameraLinkSerialControlParms() : keeper.camlinkparm[getUnitID()]),
                                          ctrlseq, cameraName(submodel),
                                          (imobj == null ? nullPxlibCameraLinkSerialControl() : new KxclibCamLinkSerialControl(kpxlib, getUnitID())),
                                          (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

    pan_agc = new AGCPanel(this, (SalvadorImagingVGA60State)camstate, pan_camctrl, keeper.agcparm[getUnitID()], submodel);
    // Both queries can throw JpxerrnoException; if either does, aveio stays null and the aveio
    // checks in setHooks, muiAction and dispose skip the processing updates.
    if (imageobj != null) {
        try {
            imageobj.getImdim3();
            imageobj.getImageData();
            // The processed object's name and description are the source's own with eTcs() and
            // Processed appended.
            aveio = new PIXCIDXXSalvadorImagingFrameAveImageObj(kpxlib, imageobj, imagevorker, imageobj.getName() + MuiDialog.eTcs() + "Processed", imageobj.getDescription() + MuiDialog.eTcs() + "Processed");
        }
        catch (JpxerrnoException exception) { }
    }

    // MoiFrases keyed by this class supplies the labels, tips and messages built below.
    MoiFrases f = new MoiFrases(this.getClass());
    mesgObjUse = f.ferror("Processed imagery is under another feature's control.");
    mesgNoProc = f.ferror("Histogram Correction and/or Frame Averaging is not available.\n" +
                                      "Those advanced processing features are available only if the Salvadore Imaging camera is connected and serial communication enabled.\n");


    ((Kxclib)kpxlib).getKxcdevinfo(getUnitID());

    lst_triggerSelect = new MuiListInput(this, new RefIntVar(((SalvadorImagingVGA60State)camstate).triggerSelect), f, "Camera Trigger", MuiStyle.intWidth, true, 32);
    lst_triggerSelect.addItem(f, "SMA (A)", 97);
    lst_triggerSelect.addItem(f, "CC1 (B)", 98);
    lst_triggerSelect.addItem(f, "Free Run (D)", 100);
    lst_triggerSelect.fixVar();
    lst_triggerSelect.setTip(f, "Camera's operating mode; a duplicate of the Trigger control for convenience. See the Salvador Imaging camera's manual for more information.");

    // External Trigger Mode
    dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
    dox_trigmode.addItem(f, "Single Shot", 115, true);
    dox_trigmode.addItem(f, "Continuous", 99, true);
    dox_trigmode.fixVar();
    dox_trigmode.setTip(f, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

    // Trigger Input
    lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), f, "Trigger Input", MuiStyle.intWidth, true, 32);
    lst_triginput.addItem(f, "None", 110);
    lst_triginput.addItem(f, "Rising Edge", 43);
    lst_triginput.addItem(f, "Falling Edge", 45);
    lst_triginput.addItem(f, "Snap Button", "Button", 98);

    lst_triginput.fixVar();
    lst_triginput.setTip(f, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

    // Frame Rate
    ni_framerate = new MuiNumInput(this, f, "Controlled Frame Rate", null, new RefDblVar(adjstate.framerate),
                                      new MoiConstraintDblFreq(0.003, 60.0),
                                      new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786438, 262144, 262144),
                                      new MoiIncDecDbl(1.0, 1.0, 5, 4),
                                      MuiStyle.intWidth, -1069481952);
    ni_framerate.setTip(f, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

    // Trigger Rate
    ni_trigerate = new MuiNumInput(this, f, "Min. Retrigger Period", null, new RefDblVar(adjstate.framerate),
                                      new MoiConstraintDblFreq(0.003, 60.0),
                                      new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786528, 32, 262144),
                                      new MoiIncDecDbl(1.0, 1.0, 5, 4),
                                      MuiStyle.intWidth, -1069481952);
    ni_trigerate.setTip(f, "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

    // Frame averaging and other processing
    on_frameave = new MuiOnBtnInput(this, new RefIntVar(adjstate.frameave), -1, 1, f, "Frame Averaging", null, true, true, 32816);
    on_frameave.setTip(f, "Enable post-capture recursive averaging of video frames.");

    on_flathistogram = new MuiOnBtnInput(this, new RefIntVar(adjstate.flathistogram), -1, 1, f, "Histogram Correction", null, true, true, 32816);
    on_flathistogram.setTip(f, "Enable post-capture histogram correction of video frames.");

    ni_nframesave = new MuiNumInput(this, f, "Frames Averaged", null, new RefIntVar(adjstate.nframesave),
                                      new MoiConstraintLong(2L, 256L), new MoiStrLong(10), new MoiIncDecLong(1L),
                                      MuiStyle.intWidth, 4259872);
    ni_nframesave.setTip(f, "Number of video frames to be averaged.");

    //
    // Panels
    //
    pan_whitebalance2 = new WhiteBalance2Panel(pan_camctrl, kpxlib, imobj, imvork, keeper.wbparm[getUnitID()], 513);

    //
    // Scaler widgets
    //
    addBayerSharpenWidget(f);
    addBayerAlgWidget(f);
    addOrientWidget(f, false);
    addBayerPhaseWidget(f, false);

    //
    // Set widget inputs and disable states
    //
    getMuiInput(null);
    setMuiDisable(camstate);

    //
    // Trigger tab
    //
    box_trig = new MuiBoxN(f, "Trigger", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_triggerSelect);
    AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_framerate);
    AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_triginput);
    AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

    //
    // Resolution tab
    //
    MuiBoxN pan_resolution = new MuiBoxN(f, "Resolution", new GridBagLayout(), 3407872);
    // Only non-null scaler widgets are placed; lst_orient and the two AOI buttons are added
    // without a check.
    if (ni_sharpen != null)                  AwtX.gridBagAdd(pan_resolution, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_sharpen);
    if (lst_bayeralg != null)                AwtX.gridBagAdd(pan_resolution, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
    if (lst_bayerphase != null)              AwtX.gridBagAdd(pan_resolution, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_bayerphase);
    AwtX.gridBagAdd(pan_resolution, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_orient);
    AwtX.gridBagAdd(pan_resolution, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_resolution, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

    //
    // Processing tab
    //
    MuiBoxN pan_processing = new MuiBoxN(f, "Processing", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(pan_processing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_flathistogram);
    AwtX.gridBagAdd(pan_processing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_frameave);
    AwtX.gridBagAdd(pan_processing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_nframesave);

    //
    // [Cards]
    //
    card0 = new MuiCard(393216);
    card0.addCard(f, "Buf", "Capt Buf", box_bufs);
    card0.addCard(f, "Res", "Capt Res", pan_resolution);
    card0.addCard(f, "Trig", "Capt Trig", box_trig);

    card = new MuiCard(1310720);

    // [Capture]
    card.addCard(f, "Capt",  new MuiBox1(f, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));

    // [Processing]
    card.addCard(f, "Proc", pan_processing);

    // [Auto Gain Control]
    card.addCard(f, "Agc", new MuiBox1(f, "Auto Gain Control", pan_agc));

    // [Flat Field Correction]
    card.addCard(f, "Ffc", "Ffc"+"\0"+"Norm", new MuiBox1(f, "Flat Field Correction", pan_goc = new GainOffsetPanel(this, kpxlib, imobj, imvork)));

    // [Presets]
    card.addCard(f, "Preset", pan_saved);

    // [Color]
    if (pan_whitebalance2 != null) {
        // setMuiDisable later refers to this tab by the name Color.
        card.addCard(f, "Color", new MuiBox1(f, "Color & White Balance", pan_whitebalance2));
    }

    //
    // Panel Layout
    //
    swingSetLayout(new BorderLayout());
    // The control panel, titled with ctrlseq, goes east of the tab set; the center title is the
    // board name without an image object, or else the configured model name of the image object's
    // unit.
    swingAdd("East", new MuiBox1(ctrlseq, pan_camctrl));
    swingAdd("Center", new MuiBox1(imobj == null ? kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(imobj.getUnitID()), true), card));

    //
    // Display
    //
    this.pack();
    this.setDefaultLocation();
    this.setVisible(true);
    if ((options & 0x40) == 0) {
        super.setHooks();
        // Kept processing is restored here only when both frameave and flathistogram are nonzero:
        // aveio gets the kept parameters and, if no token is held, reconnect installs it.
        if (adjstate.frameave != 0 && adjstate.flathistogram != 0) {
            try {
                if (aveio != null) {
                    aveio.setParms(adjstate.frameave, adjstate.nframesave, adjstate.flathistogram, true);
                }
            }
            catch (JpxerrnoException exception) { }
            if (iotoken == null) {
                reconnect();
            }
        }
    }
}

/**
 * Deferred counterpart of the constructor's closing steps under option 0x40: the control panel
 * built with NOSHOWANDTELL gets its showAndTell here, then the superclass hooks go in and
 * processing is restored under the same both-on rule. The instanceof test is also false when
 * pan_camctrl is null.
 */
protected void setHooks()
{
    if ((_options & 0x40) != 0 && pan_camctrl instanceof SalvadorImagingVGA60Control) {
        pan_camctrl.showAndTell();
    }
    super.setHooks();
    if (adjstate.frameave != 0 && adjstate.flathistogram != 0) {
        try {
            if (aveio != null) {
                aveio.setParms(adjstate.frameave, adjstate.nframesave, adjstate.flathistogram, true);
            }
        }
        catch (JpxerrnoException exception) { }
        if (iotoken == null) {
            reconnect();
        }
    }
}

private void reconnect()
{
    // Any existing token is dropped first, so each call starts with nothing installed.
    disconnect();
    synchronized (this) {
        // Checked again inside the lock so two callers cannot both install aveio.
        if (iotoken == null) {
            iotoken = imageobj.setAlternateImage(aveio);
        }
    }

    // A null token means imageobj did not take aveio; mesgObjUse is posted, both processing
    // switches go off and the widgets are refreshed to show that.
    if (iotoken == null) {
        ErrLog.postError(this, mesgObjUse);
        disconnect();
        adjstate.frameave = 0;
        adjstate.flathistogram = 0;
        setMuiInput();
        setMuiDisable();
        return;
    }
    // reconfigure runs after a successful install, as disconnect does after removal.
    imageobj.reconfigure();
}

private void disconnect()
{
    // The unlocked check skips the lock when nothing is installed; the locked recheck lets only
    // one caller cancel a given token, and reconfigure runs outside the lock.
    if (imageobj != null && iotoken != null) {
        synchronized (this) {
            if (iotoken != null) {
                imageobj.cancelAlternateImage(iotoken);
                iotoken = null;
            }
        }
        imageobj.reconfigure();
    }
}

/**
 * Writes this panel's state back to the keeper before teardown: camera state, link parms, adjust
 * state, white balance and AGC parameters; then aveio is removed and destructed.
 */
public void dispose()
{
    if (pan_camctrl != null) {
        try {
            // A state of another class raises ClassCastException, which is ignored and leaves the
            // kept camera state as it was.
            keeper.camstate[getUnitID()] = (SalvadorImagingVGA60State)pan_camctrl.getCameraState();
        }
        catch (ClassCastException exception) { }
        // The link parms are stored only when their runtime class name matches the kept object's,
        // so parms of a different class never replace it.
        if ( pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName()) ) {
            keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
        }
        // Stored as a fresh clone, matching how the constructor clones the kept state on the way
        // in.
        keeper.adjstate[getUnitID()] = (PIXCIDXXSalvadorImagingVGA60State)adjstate.clone();
    }
    if (pan_camctrl != null) {
        pan_camctrl.dispose();
    }
    if (pan_whitebalance2 != null) {
        keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
    }
    if (pan_agc != null) {
        keeper.agcparm[getUnitID()] = (PIXCIDXXSalvadorImagingVGA60AGCParms)pan_agc.getParmsCopy();
    }
    // disconnect runs first, so the token is cancelled on imageobj before aveio is destructed.
    disconnect();
    if (aveio != null) {
        aveio.removeVatcher(this);
        aveio.destruct();
    }
    super.dispose();
}

public static int getAdjustPanelType()
{
    return TYPECAMERACUSTOM;
}

protected void snapExsyncParameters(RefString refstring, Object aobj[])
{
    // Exsync snapshot parameters come from the Trigger box and the camera trigger list.
    snapParameters(refstring, aobj, box_trig, lst_triggerSelect);
}

/**
 * Copies widget values into adjstate. The two rate widgets share adjstate.framerate, so obj
 * decides which one is read; with obj null both are read and ni_trigerate, read last, wins.
 */
void getMuiInput(Object obj)
{
    adjstate.trigmode = dox_trigmode.getTheVar().get();
    adjstate.triginput = lst_triginput.getTheVar().get();

    adjstate.flathistogram = on_flathistogram.getTheVar().get();
    adjstate.frameave = on_frameave.getTheVar().get();
    adjstate.nframesave = ((RefInt)ni_nframesave.getTheVar()).get();
    if (obj == null || obj == ni_framerate) {
        adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
    }
    if (obj == null || obj == ni_trigerate) {
        adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
    }

    super.getMuiInput(obj);
}

/**
 * Pushes adjstate and the camera's triggerSelect into the widgets; ni_framerate and ni_trigerate
 * both show adjstate.framerate.
 */
void setMuiInput()
{
    lst_triggerSelect.updateVar(((SalvadorImagingVGA60State)camstate).triggerSelect);

    dox_trigmode.updateVar(adjstate.trigmode);
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);
    lst_triginput.updateVar(adjstate.triginput);

    on_flathistogram.updateVar(adjstate.flathistogram);
    on_frameave.updateVar(adjstate.frameave);
    ni_nframesave.updateVar(adjstate.nframesave);

    super.setMuiInput();
}

/**
 * Enables widgets from the channel state, the camera trigger mode and adjstate, and brings the
 * Trig tab forward when a trigger widget turns on. Example: with the channel open, triggerSelect
 * 98, triginput 110 and trigmode 99, the frame rate widget is enabled; changing triginput to 43
 * disables it and enables ni_trigerate instead.
 */
void setMuiDisable(CameraState camerastate, Kpxvidstate kpxvidstate)
{
    SalvadorImagingVGA60State cam = (SalvadorImagingVGA60State)camerastate;
    lst_triggerSelect.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

    // Previous enabled states are captured so the tab switch below happens only on a change from
    // disabled to enabled, not on every refresh.
    boolean dox_trigmode_active = dox_trigmode.getActive();
    boolean ni_framerate_active = ni_framerate.getActive();
    boolean lst_triginput_active = lst_triginput.getActive();
    boolean ni_trigrate_active = ni_trigerate.getActive();
    boolean ch_online = pan_camctrl.isChannelOpenOrOffline();

    // Trigger mode and trigger input are usable only in camera mode 98 with the channel open or
    // offline.
    dox_trigmode.setActive(ch_online && (cam.triggerSelect == 98), 0);
    // The controlled frame rate also needs trigger input None and Continuous mode, the case in
    // which the grabber's own periodic pulses set the rate.
    ni_framerate.setActive(ch_online && adjstate.triginput == 110 && adjstate.trigmode == 99 && cam.triggerSelect == 98, 0);
    lst_triginput.setActive(ch_online && (cam.triggerSelect == 98), 0);
    // The retrigger period depends only on an edge trigger being selected, with no channel check.
    ni_trigerate.setActive((adjstate.triginput == 43 || adjstate.triginput == 45), 0);
    if ((!dox_trigmode_active && dox_trigmode.getActive()) || (!ni_framerate_active && ni_framerate.getActive())  ||
        (!lst_triginput_active && lst_triginput.getActive()) || (!ni_trigrate_active && ni_trigerate.getActive())) {
        // Show the Trigger tab when one of its widgets became active
        try {
            // The null checks cover calls made before the constructor has built the cards.
            if (card != null && card0 != null) {
                card.setCard("Capt");
                card0.setCard("Trig");
            }
        }
        catch (IllegalArgumentException exception) { }
    }


    // Bayer widgets and the Color tab follow vidres.img.pixies: enabled only when it is above 1.
    boolean active = kpxvidstate.vidres.img.pixies > 1;
    if (ni_sharpen != null)                  ni_sharpen.setActive(active, 0);
    if (lst_bayeralg != null)                lst_bayeralg.setActive(active, 0);
    if (lst_bayerphase != null)              lst_bayerphase.setActive(active, 0);
    try { if (card != null)   card.setDisabledAndUnset(active, "Color"); } catch (IllegalArgumentException exception) { }

    if (pan_agc != null)    ((AGCPanel)pan_agc).setActive(pan_camctrl.isChannelOpenOrOffline());

    ni_nframesave.setActive((adjstate.frameave != 0), 0);

    super.setMuiDisable(camerastate, kpxvidstate);
}

/**
 * Applies fixed frame-rate bounds of 0.001 to 60 to both rate widgets and clamps
 * adjstate.framerate into them: 75 becomes 60 and 0.0005 becomes 0.001.
 */
void setMuiConstraints(CameraState camerastate, Kpxvidstate kpxvidstate)
{
    SalvadorImagingVGA60State cam = (SalvadorImagingVGA60State)camerastate;

    double fratemax = 60.0;
    double fratemin = 0.001;

    ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(fratemin, fratemax));
    ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(fratemin, fratemax));
    adjstate.framerate = Math.min(fratemax, Math.max(fratemin, adjstate.framerate));

    super.setMuiConstraints(camerastate, kpxvidstate);
}

/**
 * Reads the grabber format back into adjstate. With a nonzero pixel clock the exsync and prin
 * counts, scaled by 2 to the prescale, give the frame rate as 1/(s1+s2+trt); camera modes other
 * than 98 take exposure and rate from the camera instead and set trigger input None. PRINC's
 * trigger bits then set triginput and trigmode.
 */
void formatToCameraAndWidgets(CameraState camerastate, Kpxvidstate kpxvidstate)
{
    SalvadorImagingVGA60State cam = (SalvadorImagingVGA60State)camerastate;

    double kHz = pan_camctrl.infoPixelClockFreq(cam);
    if (kHz != 0) {
        // Each count is worth 1024/kHz; kHz 512 gives 2.0, so exsync 100 at prescale 1 yields s1 =
        // 100 * 2.0 * 2 = 400.
        double usperclock = 1024.0 / kHz;
        // The counts were stored as shorts, so masking with 0xffff recovers 0 to 65535 after
        // ratecalc's short cast.
        int exsync12 = kpxvidstate.xcdxxformat.exsync & 0xffff;
        int prin12 =  kpxvidstate.xcdxxformat.prin & 0xffff;
        // Bits 7 to 9 of PRINC hold the prescale exponent that ratecalc wrote, 0 to 7.
        int pr_nc = (kpxvidstate.xcdxxformat.PRINC & 0x0380) >> 7;
        double s1 = exsync12 * usperclock * Math.pow(2. ,pr_nc);
        double s2 = prin12 * usperclock * Math.pow(2. ,pr_nc);

        adjstate.exposure = s1 * 1000000;
        adjstate.framerate = 1. / (s1 + s2 + adjstate.trt) ;

        // In camera trigger mode B use the camera's exposure
        if (cam.triggerSelect == 98) {
            adjstate.exposure = cam.exposure * 1000;
        }

        // In other camera trigger modes use the camera's values for all
        if (cam.triggerSelect != 98) {
            adjstate.exposure = cam.exposure * 1000;
            // A framePeriod of 0 keeps the rate computed from the counts; otherwise the rate is
            // 1000/framePeriod, so 50 gives 20.
            if (cam.framePeriod != 0) {
                adjstate.framerate = 1000.0 / cam.framePeriod;
            }
            adjstate.triginput = 110;
        }
    }

    // Trigger mode
    switch (kpxvidstate.xcdxxformat.PRINC & 0x13) {
        case 0:
        case 16:
            adjstate.triginput = 98;
            adjstate.trigmode = 115;
            break;

        case 1:
        case 3:
            adjstate.triginput = 43;
            adjstate.trigmode = 115;
            break;

        case 17:
        case 19:
            adjstate.triginput = 45;
            adjstate.trigmode = 115;
            break;

        case 2:
        case 18:
            adjstate.triginput = 110;
            adjstate.trigmode = 99;
            break;
    }

    // framemode sees the updated trigger settings, and the camera's ccdData is taken from the
    // format's pixel bits before the superclass runs.
    framemode(kpxvidstate);
    cam.ccdData = kpxvidstate.vidformat.dat.pixbits[0][0][1];
    super.formatToCameraAndWidgets(camerastate, kpxvidstate);
}

/**
 * Pushes camera state into the grabber format: the generic submodel may swap in a whole default
 * format for the detected camera, then trigger bits, counts, pixel depth and, for the generic
 * submodel, the sensor size come from the camera.
 */
void cameraToFormatAndWidgets(CameraState camerastate, Kpxvidstate kpxvidstate)
{
    SalvadorImagingVGA60State cam = (SalvadorImagingVGA60State)camerastate;

    if (submodel == 13823) {

        // Pick the frame grabber submodel matching the connected camera
        int fgsubmodel = 0;
        // Later tests override earlier ones, so a model string containing both 1M30 and VGA60
        // yields 13571; 0 means no match and leaves the format alone.
        if (cam.cameraModel.indexOf("VGA60") >= 0 && cam.colorspace.startsWith("Mono")) {
            fgsubmodel = 13570;
        }
        if (cam.cameraModel.indexOf("VGA60") >= 0 && cam.colorspace.startsWith("RGB")) {
            fgsubmodel = 13569;
        }
        if (cam.cameraModel.indexOf("1M30") >= 0) {
            fgsubmodel = 13571;
        }
        if (cam.cameraModel.indexOf("16M4") >= 0 && cam.colorspace.startsWith("Mono")) {
            fgsubmodel = 13572;
        }
        if (cam.cameraModel.indexOf("16M4") >= 0 && cam.colorspace.startsWith("RGB")) {
            fgsubmodel = 13573;
        }
        // A default state is built for the matched submodel only when it differs from the current
        // one; its vidformat, vidres and vidimage replace the caller's, and the Bayer phase comes
        // from the new vidimage. On an exception the error is logged and the format is left
        // unchanged.
        if (fgsubmodel != 0 && fgsubmodel != kpxvidstate.vidformat.fgsubmodel && pxlib != null) {
            try {
                Kpxvidstate selkpxvidstate = new Kpxvidstate();
                Kpxdevinfo deviceinfo = new Kpxdevinfo();
                deviceinfo.model = model;
                deviceinfo.submodel = fgsubmodel;
                pxlib.initStateCopy(0, 0, selkpxvidstate, deviceinfo, "default", 31232);
                kpxvidstate.vidformat = selkpxvidstate.vidformat;
                kpxvidstate.vidres = selkpxvidstate.vidres;
                kpxvidstate.vidimage = selkpxvidstate.vidimage;
                adjstate.bayerphase = (kpxvidstate.vidimage.bp.arg[1]);
            }
            catch (JpxerrnoException exception) { ErrLog.post(this, exception); }
        }

        // Rebuild the trigger list when the camera's differs
        if (pan_camctrl.lst_triggerSelect.getLength() != lst_triggerSelect.getLength()) {
            MoiFrases f = new MoiFrases(this.getClass());
            pan_camctrl.buildTriggerSelectWidget(f, lst_triggerSelect);
        }
    }
    if (cam.triggerSelect == 98) {
        adjstate.exposure = cam.exposure * 1000;

    }

    // In mode 98 ratecalc recomputes the counts from adjstate; in any other mode grabber
    // triggering is switched off and both counts are set to 1.
    if (cam.triggerSelect == 98) {
        ratecalc(camerastate, kpxvidstate);
    }
    else {
        adjstate.trigmode = 115;

        // No frame grabber triggering in other camera modes
        adjstate.triginput = 110;
        kpxvidstate.xcdxxformat.PRINC &= ~1;
        kpxvidstate.xcdxxformat.PRINC &= ~2;

        kpxvidstate.xcdxxformat.exsync = 1;
        kpxvidstate.xcdxxformat.prin = 1;

    }
    kpxvidstate.xcdxxformat.PRINC &= ~0x40;

    // Pixel bit depth
    kpxvidstate.vidformat.dat.pixbits[0][0][0] = cam.ccdData;
    kpxvidstate.vidformat.dat.pixbits[0][0][1] = cam.ccdData;
    if (cam.ccdData > 8) {
        kpxvidstate.vidformat.dat.pixmems[0] = 2;
        kpxvidstate.vidformat.xviddim[3] = 2;
        kpxvidstate.vidformat.xdatdim[3] = 2;
    }
    else {
        kpxvidstate.vidformat.dat.pixmems[0] = 1;
        kpxvidstate.vidformat.xviddim[3] = 4;
        kpxvidstate.vidformat.xdatdim[3] = 4;
    }

    if (submodel == 13823) {

        // Convey camera image geometry on to the scaler
        if (cam.MAXHEIGHT != 0 && cam.MAXWIDTH != 0) {
            kpxvidstate.vidformat.yviddim[1] = cam.MAXHEIGHT;
            kpxvidstate.vidformat.ydatdim[1] = cam.MAXHEIGHT;
            kpxvidstate.vidformat.xviddim[1] = cam.MAXWIDTH;
            kpxvidstate.vidformat.xdatdim[1] = cam.MAXWIDTH;
        }
    }

    framemode(kpxvidstate);
    super.cameraToFormatAndWidgets(camerastate, kpxvidstate);
}

void widgetsToCameraAndFormat(CameraState camerastate, Kpxvidstate kpxvidstate, Object src)
{
    SalvadorImagingVGA60State cam = (SalvadorImagingVGA60State)camerastate;

    // PRINC is rebuilt from zero from adjstate, so no trigger or prescale bits from before
    // survive; ratecalc restores the prescale when the pixel clock is known.
    kpxvidstate.xcdxxformat.PRINC = 0;
    kpxvidstate.xcdxxformat.EXSYNC = 0;

    // Choosing any trigger input but None forces Single Shot, and choosing Continuous forces input
    // None, so the widget just changed wins over the other; both need pxlib.
    if (src == lst_triginput) {
        if (pxlib != null && adjstate.triginput != 110) {
            adjstate.trigmode = 115;
        }
    }
    if (src == dox_trigmode) {
        if (pxlib != null && adjstate.trigmode == 99) {
            adjstate.triginput = 110;
        }
    }

    // Continuous
    if (adjstate.trigmode == 99) {
        kpxvidstate.xcdxxformat.PRINC |= 2;
    }
    // An exposure change sets a huge rate, which ratecalc turns into zero idle time: 1/9.99e101
    // less trt and exposure is below zero, TT2 becomes 0 and prin ends at its minimum of 4.
    if (src == ni_exposure) {
        adjstate.framerate = 9.99e101;
        ni_framerate.updateVar();
    }
    // Edge inputs set bits 0 and 1, with bit 4 choosing the falling edge; Snap Button clears bits
    // 0 and 1, overriding Continuous; None clears only bit 0, so Continuous's bit 1 stays.
    switch (adjstate.triginput) {
        case 43:
            kpxvidstate.xcdxxformat.PRINC |= 2;
            kpxvidstate.xcdxxformat.PRINC |= 1;
            kpxvidstate.xcdxxformat.PRINC &= ~0x10;
            break;

        case 45:
            kpxvidstate.xcdxxformat.PRINC |= 2;
            kpxvidstate.xcdxxformat.PRINC |= 1;
            kpxvidstate.xcdxxformat.PRINC |= 0x10;
            break;

        case 98:
            kpxvidstate.xcdxxformat.PRINC &= ~1;
            kpxvidstate.xcdxxformat.PRINC &= ~2;
            break;

        case 110:
            kpxvidstate.xcdxxformat.PRINC &= ~1;
            break;
    }
    ratecalc(camerastate, kpxvidstate);
    framemode(kpxvidstate);
    super.widgetsToCameraAndFormat(camerastate, kpxvidstate, src);
}

/**
 * Turns adjstate exposure and frame rate into exsync and prin counts plus a prescale exponent;
 * with a zero pixel clock nothing changes. Example: V1 200000 and V2 10000 halve twice to 50000
 * and 2500, so the prescale is 2 and PRINC gains 0x100.
 */
private void ratecalc(CameraState camerastate, Kpxvidstate kpxvidstate)
{
    int i;

    SalvadorImagingVGA60State cam = (SalvadorImagingVGA60State)camerastate;
    double kHz = pan_camctrl.infoPixelClockFreq(cam);
    if (kHz != 0) {
        kpxvidstate.xcdxxformat.prin = 0;
        kpxvidstate.xcdxxformat.exsync = 0;

        double TT1 = 1024.0 / kHz;
        // Idle time is the frame period left after trt and the exposure in seconds, floored at 0.
        // A frame rate of 0 makes it infinite, which ends as 65535 at prescale 7 when trigger
        // input is None.
        double TT2 = Math.max(0, 1. / adjstate.framerate - adjstate.trt - adjstate.exposure / 1000000);
        double V1 = adjstate.exposure / 1000000 / TT1;
        double V2 = TT2 / TT1;
        // Both counts are halved together, so their ratio is kept; each halving raises the
        // prescale by one.
        for (i=0; i<7 && ( ((int) V1) > 65535 || ((int) V2) > 65535); i++) {
            V1 /= 2;
            V2 /= 2;
        }
        // If the counts are still too large at prescale 7, the largest value that fits mask
        // 0x0380, both counts are clamped to 65535.
        if (i >=7) {
            i = 7;
            V1 = Math.min(V1, 65535);
            V2 = Math.min(V2, 65535);
        }

        // With any trigger input the idle count is set to 1, and the floor below then makes it 4;
        // exsync is never below 1.
        if (adjstate.triginput != 110) {
            V2 = 1;
        }

        V1 = Math.max(1, V1);
        V2 = Math.max(4, V2);

        // This is ORed in, not replaced, after the old prescale is cleared.
        kpxvidstate.xcdxxformat.PRINC &= ~0x0380;
        kpxvidstate.xcdxxformat.PRINC |= i << 7;
        // The short casts store counts above 32767 as negative values; formatToCameraAndWidgets
        // masks with 0xffff to read them back.
        kpxvidstate.xcdxxformat.exsync = (short)IntX.round(V1);
        kpxvidstate.xcdxxformat.prin = (short)IntX.round(V2);
    }
}

/**
 * Chooses fieldperiodicity from PRINC bits 0 and 1, trigmode and this panel's camstate rather than
 * the caller's state argument. In mode 98, edge trigger with Continuous gives 8, edge with Single
 * Shot 2, Continuous without input 1, and neither bit 4; any other camera mode gives 1.
 */
private void framemode(Kpxvidstate kpxvidstate)
{
    SalvadorImagingVGA60State cam = (SalvadorImagingVGA60State)camstate;

    if ((kpxvidstate.xcdxxformat.PRINC & 1) == 1 && adjstate.trigmode == 99 && cam.triggerSelect == 98) {
        kpxvidstate.vidformat.is.fieldperiodicity = 8;
    }
    else if ((kpxvidstate.xcdxxformat.PRINC & 1) == 1 && adjstate.trigmode == 115 && cam.triggerSelect == 98) {
        kpxvidstate.vidformat.is.fieldperiodicity = 2;
    }
    else if ((kpxvidstate.xcdxxformat.PRINC & 3) == 2 && cam.triggerSelect == 98) {
        kpxvidstate.vidformat.is.fieldperiodicity = 1;
    }
    else if ((kpxvidstate.xcdxxformat.PRINC & 3) == 0 && cam.triggerSelect == 98) {
        kpxvidstate.vidformat.is.fieldperiodicity = 4;
    }

    if (cam.triggerSelect != 98) {
        kpxvidstate.vidformat.is.fieldperiodicity = 1;
    }

}

public void muiAction(Object obj, Object obj1, Object obj2)
{
    // Changes to the duplicate trigger list are handed to the control panel by setting its list's
    // value and calling its action handler, so that panel handles the change as if its own list
    // had been used.
    if (obj == lst_triggerSelect) {
        pan_camctrl.lst_triggerSelect.setVar(new RefIntVar(lst_triggerSelect.getTheVar().get()));
        pan_camctrl.muiAction(pan_camctrl.lst_triggerSelect, null, null);
    }
    else
    if (obj == ni_nframesave || obj == on_frameave || obj == on_flathistogram) {
        // Processing switches: read input, refresh enables, then push parameters to aveio; turning
        // both off removes aveio, and turning either on installs it unless demo or lite mode lacks
        // an open channel.
        getMuiInput(obj);
        setMuiDisable(camstate);
        if (aveio != null) {
            try {
                aveio.setParms(adjstate.frameave, adjstate.nframesave, adjstate.flathistogram, true);
            }
            catch (JpxerrnoException exception) { }
            if (adjstate.frameave == 0 && adjstate.flathistogram == 0) {
                disconnect();
            }
            if (adjstate.frameave != 0 || adjstate.flathistogram != 0) {
                // In demo or lite mode processing needs an open serial channel; without one both
                // switches are reset and the widgets refreshed.
                if (XxapIpr.isDemoMode(false) || XxapIpr.isLiteMode(false)) {
                    if (!pan_camctrl.isChannelOpen()) {
                        ErrLog.postErrorECS(0, this, mesgNoProc);
                        adjstate.frameave = 0;
                        adjstate.flathistogram = 0;
                        setMuiInput();
                        setMuiDisable();
                        return;
                    }
                }
                if (iotoken == null) {
                    reconnect();
                }
            }
        }
    }
    else {
        // Any other source is read into adjstate if it is a MuiInput, then the superclass handles
        // it through muiAction1.
        if (obj instanceof MuiInput ) getMuiInput(obj);
        super.muiAction1(obj, obj1);
    }
}

/**
 * Appends the camera control's upload stream to the control data kept in the format and widens
 * timeouts and retries to suit it.
 */
protected void exportCameraToFormat(CameraState camerastate, Kpxvidstate kpxvidstate)
{
    if (pan_camctrl == null) return;
    try {

        // Concatenate
        int offs = kpxvidstate.camcntl.cntlcntreset+kpxvidstate.camcntl.cntlcntxmteot+kpxvidstate.camcntl.cntlcntrcveot+kpxvidstate.camcntl.cntlcntinit;
        byte data8[] = pan_camctrl.getUploadDataStream(SalvadorImagingVGA60Control.STREAMFORMAT_LENGTHDATA);
        byte cntldata8[] = new byte[offs + data8.length];
        System.arraycopy(kpxvidstate.camcntl.cntldata8, 0, cntldata8, 0, offs);
        System.arraycopy(data8, 0, cntldata8, offs, data8.length);
        kpxvidstate.camcntl.cntldata8 = cntldata8;
        kpxvidstate.camcntl.cntlcntadj = data8.length;

        // Existing limits only grow; retries end at least one above what the upload asks for.
        kpxvidstate.camcntl.cntlrcvtout = Math.max(kpxvidstate.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());
        kpxvidstate.camcntl.cntlpause = Math.max(kpxvidstate.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());
        kpxvidstate.camcntl.cntlretries = Math.max(kpxvidstate.camcntl.cntlretries, pan_camctrl.getUploadDataRetries() + 1);
        SerialControlParms rs232parms = pan_camctrl.getRS232Parms();
        if (rs232parms != null) {
            kpxvidstate.camcntl.cntlparms[0] = rs232parms.baud*10;
        }
    }
    catch (SerialControlException exception) {
        ErrLog.post(this, exception);
    }

}

/**
 * Inverse of exportCameraToFormat: the cntlcntadj bytes that follow the same four leading sections
 * are copied out and given to the control panel. It acts only in control mode 4 with a nonzero
 * count.
 */
void downloadFormatToCamera(CameraState camerastate, Kpxcamcntl kpxcamcntl)
{
    if (kpxcamcntl.cntlmode == 4 && kpxcamcntl.cntlcntadj != 0) {
        try {
            byte data8[] = new byte[kpxcamcntl.cntlcntadj];
            System.arraycopy(kpxcamcntl.cntldata8, kpxcamcntl.cntlcntreset+kpxcamcntl.cntlcntxmteot+kpxcamcntl.cntlcntrcveot+kpxcamcntl.cntlcntinit, data8, 0, data8.length);
            pan_camctrl.setUploadDataStream(data8);
        }
        catch (SerialControlException exception) {
            ErrLog.post(this, exception);
        }
    }
}

/**
 * Name passed to the control panel for a submodel; the numbers match those chosen in
 * cameraToFormatAndWidgets, and unknown ones give an empty string.
 */
private String cameraName(int submodel)
{
    String s;
    switch (submodel) {
        case 13823:  s="Generic"; break;
        case 13570:  s="VGA60"; break;
        case 13569:  s="VGA60C"; break;
        case 13571:  s="1M30"; break;
        case 13572:  s="16M4"; break;
        case 13573:  s="16M4C"; break;
        default:  s="";
    }
    return s;
}

/**
 * White balance presets: each index enumerated through enumModeParms yields a Bayer setting and
 * one of three color correction sets or an identity matrix.
 */
class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
{
public WhiteBalance2Panel(CameraControlPanel camctrl, Kpxlib kpxlib,
                                VideoImageObj imobj, ImageVorkerVideo imvork,
                                PIXCIDXXWhiteBalanceParms wbparm, int options)
{
    // Adds 0x1000 to the caller's options; the enclosing panel passes 513.
    super(camctrl, kpxlib, imobj, imvork, wbparm, options | 0x1000);
}
protected String nameOfStdFilter()
{
    return "B&W 486";
}
/**
 * Fills wbc for preset i, returning false for an index that indexToTriplet maps to -1. The triplet
 * packs k in bits 16 to 23, a in bits 8 to 15 and b in bits 0 to 7; 0x010203 gives k 1, a 2, b 3,
 * so arg[0] is 18 unless option 0x200 is set.
 */
protected boolean enumModeParms(int i, PIXCIDXXWhiteBalanceParms.WBC wbc)
{
    if (indexToTriplet(i) == -1) return false;
    int k = indexToTriplet(i)>>16&0xff;
    int a = indexToTriplet(i)>>8&0xff;
    int b = indexToTriplet(i)>>0&0xff;
    wbc.vidimage = new Kpxvidimage();
    if ( (options & 0x200) == 0 ) {
        // b from 0 to 4 picks the Bayer argument; other values leave the fresh Kpxvidimage's own
        // value.
        switch (b) {
            case 0:
                wbc.vidimage.bp.arg[0] = 27;
                break;
            case 1:
                wbc.vidimage.bp.arg[0] = 51;
                break;
            case 2:
                wbc.vidimage.bp.arg[0] = 15;
                break;
            case 3:
                wbc.vidimage.bp.arg[0] = 18;
                break;
            case 4:
                wbc.vidimage.bp.arg[0] = 0;
                break;
        }
    }

    wbc.vidimage.cs.mode = 0;

    // Case k*_ncqmodes()+a chooses the matrix; each odd case 3, 5 or 7 sets cs.mode 1 and falls
    // through to the even case below it, so a pair shares references and matrix and differs only
    // in cs.mode. If _ncqmodes() returned 2, k 1 and a 1 would select case 3.
    switch (k*_ncqmodes()+a) {
    case 3:
        wbc.vidimage.cs.mode = 1;
        // fall through
    case 2:
        wbc.vidimage.cs.order = 1;
        wbc.vidimage.wb.mode = 3;
        wbc.vidimage.wb.brightreference[0][0] = 3496;
        wbc.vidimage.wb.brightreference[0][1] = 4390;
        wbc.vidimage.wb.brightreference[0][2] = 4285;
        wbc.vidimage.wb.brighttarget[0][0] = 4127;
        wbc.vidimage.wb.brighttarget[0][1] = 4095;
        wbc.vidimage.wb.brighttarget[0][2] = 4159;
        wbc.vidimage.wb.darkreference[0][0] = 0;
        wbc.vidimage.wb.darkreference[0][1] = 0;
        wbc.vidimage.wb.darkreference[0][2] = 0;
        wbc.vidimage.wb.gamma[0][0] = 1000;
        wbc.ccintorgb[1][1] = 1.355712890625;
        wbc.ccintorgb[1][2] = -0.228027343750;
        wbc.ccintorgb[1][3] = -0.156250000000;
        wbc.ccintorgb[1][4] = 0.000000000000;
        wbc.ccintorgb[2][1] = -0.890625;
        wbc.ccintorgb[2][2] = +3.1213378906250;
        wbc.ccintorgb[2][3] = -1.22509765625;
        wbc.ccintorgb[2][4] = 0.000000000000;
        wbc.ccintorgb[3][1] = -0.3078613281250;
        wbc.ccintorgb[3][2] = -1.2795410156250;
        wbc.ccintorgb[3][3] = 2.6323242187500;
        wbc.ccintorgb[3][4] = 0.000000000000;
        wbc.saturation = 100;
        break;

    case 5:
        wbc.vidimage.cs.mode = 1;
        // fall through
    case 4:
        wbc.vidimage.cs.order = 1;
        wbc.vidimage.wb.mode = 3;
        wbc.vidimage.wb.brightreference[0][0] = 4066;
        wbc.vidimage.wb.brightreference[0][1] = 4034;
        wbc.vidimage.wb.brightreference[0][2] = 3970;
        wbc.vidimage.wb.brighttarget[0][0] = 4384;
        wbc.vidimage.wb.brighttarget[0][1] = 4084;
        wbc.vidimage.wb.brighttarget[0][2] = 2902;
        wbc.vidimage.wb.darkreference[0][0] = 0;
        wbc.vidimage.wb.darkreference[0][1] = 0;
        wbc.vidimage.wb.darkreference[0][2] = 0;
        wbc.vidimage.wb.gamma[0][0] = 1000;
        wbc.ccintorgb[1][1] = 0.987576769338085;
        wbc.ccintorgb[1][2] = -0.3181767286923612;
        wbc.ccintorgb[1][3] = 0.3084980942012105;
        wbc.ccintorgb[1][4] = 0.000000000000;
        wbc.ccintorgb[2][1] = -0.8943949149994622;
        wbc.ccintorgb[2][2] = 2.221578099352561;
        wbc.ccintorgb[2][3] = -0.31007085081831937;
        wbc.ccintorgb[2][4] = 0.000000000000;
        wbc.ccintorgb[3][1] = -0.451557706404222;
        wbc.ccintorgb[3][2] = -3.0916613256610943;
        wbc.ccintorgb[3][3] = 4.513074892639447;
        wbc.ccintorgb[3][4] = 0.000000000000;
        wbc.saturation = 100;
        break;

    case 7:
        wbc.vidimage.cs.mode = 1;
        // fall through
    case 6:
        wbc.vidimage.cs.order = 1;
        wbc.vidimage.wb.mode = 3;
        wbc.vidimage.wb.brightreference[0][0] = 4128;
        wbc.vidimage.wb.brightreference[0][1] = 4302;
        wbc.vidimage.wb.brightreference[0][2] = 3185;
        wbc.vidimage.wb.brighttarget[0][0] = 4106;
        wbc.vidimage.wb.brighttarget[0][1] = 4138;
        wbc.vidimage.wb.brighttarget[0][2] = 4074;
        wbc.vidimage.wb.darkreference[0][0] = 0;
        wbc.vidimage.wb.darkreference[0][1] = 0;
        wbc.vidimage.wb.darkreference[0][2] = 0;
        wbc.vidimage.wb.gamma[0][0] = 1000;
        wbc.ccintorgb[1][1] = 1.24169921875;
        wbc.ccintorgb[1][2] = -0.511474609375;
        wbc.ccintorgb[1][3] = 0.263916015625;
        wbc.ccintorgb[1][4] = 0.000000000000;
        wbc.ccintorgb[2][1] = -0.842529296875;
        wbc.ccintorgb[2][2] = 2.04296875;
        wbc.ccintorgb[2][3] = -0.2001953125;
        wbc.ccintorgb[2][4] = 0.000000000000;
        wbc.ccintorgb[3][1] = -0.455322265625;
        wbc.ccintorgb[3][2] = -2.180908203125;
        wbc.ccintorgb[3][3] = 3.651611328125;
        wbc.ccintorgb[3][4] = 0.000000000000;
        wbc.saturation = 100;
        break;

    default:
        wbc.vidimage.cs.mode = 0;
        wbc.vidimage.cs.order = 1;
        wbc.vidimage.wb.mode = 3;
        wbc.vidimage.wb.gamma[0][0] = 1000;
        wbc.saturation = 100;
        setIdentity(wbc.ccintorgb);
        break;
    }
    // Each branch sets wb.mode to 3, so csintorgb always receives the chosen matrix.
    if (wbc.vidimage.wb.mode != 0) {
        LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
    }
    // Row 0 is copied to row 1 (for j 0 it copies onto itself), and gamma[0][0] goes to all three
    // channels, so with 1000 every gamma entry becomes 1000.
    for (int j=0; j<2; j++) {
        wbc.vidimage.wb.gamma[j][0] = wbc.vidimage.wb.gamma[j][1] = wbc.vidimage.wb.gamma[j][2] = wbc.vidimage.wb.gamma[0][0];
        wbc.vidimage.wb.darkreference[j][0] = wbc.vidimage.wb.darkreference[0][0];
        wbc.vidimage.wb.darkreference[j][1] = wbc.vidimage.wb.darkreference[0][1];
        wbc.vidimage.wb.darkreference[j][2] = wbc.vidimage.wb.darkreference[0][2];
        wbc.vidimage.wb.brighttarget[j][0] = wbc.vidimage.wb.brighttarget[0][0];
        wbc.vidimage.wb.brighttarget[j][1] = wbc.vidimage.wb.brighttarget[0][1];
        wbc.vidimage.wb.brighttarget[j][2] = wbc.vidimage.wb.brighttarget[0][2];
        wbc.vidimage.wb.brightreference[j][0] = wbc.vidimage.wb.brightreference[0][0];
        wbc.vidimage.wb.brightreference[j][1] = wbc.vidimage.wb.brightreference[0][1];
        wbc.vidimage.wb.brightreference[j][2] = wbc.vidimage.wb.brightreference[0][2];
    }

    return true;
}
}


/**
 * AGC panel that steers the camera's video gain and EMCCD gain through the control panel, within
 * user limits and the camera's minimum, maximum and step states.
 */
class AGCPanel extends PIXCIDXXAGCPanel {
protected PIXCIDXXSalvadorImagingVGA60Adjust adjust;
protected SalvadorImagingVGA60State cam_state;
protected SalvadorImagingVGA60Control cam_ctrl;
protected PIXCIDXXSalvadorImagingVGA60AGCParms parms;
protected MuiFlip flp_parms;
protected MuiFlip flp_btn;
protected MuiButton btn_advanced;
protected MuiButton btn_standard;
protected MuiNumInput ni_minvideogain;
protected MuiNumInput ni_maxvideogain;
protected MuiNumInput ni_minemccdgain;
protected MuiNumInput ni_maxemccdgain;
protected MuiGOnInput gon_control;
protected MuiListInput lst_priority;

public AGCPanel(PIXCIDXXSalvadorImagingVGA60Adjust adjust, SalvadorImagingVGA60State camstate, SalvadorImagingVGA60Control cameracontrol, PIXCIDXXSalvadorImagingVGA60AGCParms agcparms, int submodel) {
    // Uses the given parameters or, when null, a keeper copy; parms below is the superclass's
    // object cast to this class.
    super(adjust.pxlib, adjust.imageobj, adjust.imagevorker, cameracontrol, agcparms != null ? agcparms : (PIXCIDXXSalvadorImagingVGA60AGCParms)PIXCIDXXSalvadorImagingVGA60AGCParms.getKeeperCopy(), 0);

    this.adjust = adjust;
    this.cam_state = camstate;
    this.cam_ctrl = cameracontrol;
    this.parms = (PIXCIDXXSalvadorImagingVGA60AGCParms)super.parms;

    MoiFrases f = new MoiFrases(this.getClass());
    mesgNoDN = f.ferror("The AGC feature only works in conjunction with Salvadore Imaging gain controls set to use V or dB units, not DN units.");

    // priority packs two gain codes, one per byte: VideoGain/EMCCDGain puts VIDEOGAIN in the low
    // byte and EMCCDGAIN in the next. run1 reads the bytes low first when x is at least r, and
    // high first when x is below r.
    lst_priority = new MuiListInput(this, new RefIntVar(parms.priority), f, "AGC Adjust Priority", "AGC Adjust Priority", MuiStyle.intWidth, true, 32);
    lst_priority.addItem(f, "VideoGain/EMCCDGain", PIXCIDXXSalvadorImagingVGA60AGCParms.VIDEOGAIN | (PIXCIDXXSalvadorImagingVGA60AGCParms.EMCCDGAIN << 8));
    lst_priority.addItem(f, "EMCCDGain/VideoGain", PIXCIDXXSalvadorImagingVGA60AGCParms.EMCCDGAIN | (PIXCIDXXSalvadorImagingVGA60AGCParms.VIDEOGAIN << 8));
    lst_priority.fixVar();
    lst_priority.setTip(f, "For an image which is too dark, whether the video gain or the EMCCD gain should be adjusted first.  The opposite is done for images which are too bright.");

    // control is a bit set: VIDEOGAIN and EMCCDGAIN each enable adjustment of that gain and its
    // min and max widgets.
    gon_control = new MuiGOnInput(this, new RefIntVar(parms.control), true, 131120);
    gon_control.addItem(f, "AGC Adjusts Video Gain", PIXCIDXXSalvadorImagingVGA60AGCParms.VIDEOGAIN, PIXCIDXXSalvadorImagingVGA60AGCParms.VIDEOGAIN, true);
    gon_control.addItem(f, "AGC Adjusts EMCCD Gain", PIXCIDXXSalvadorImagingVGA60AGCParms.EMCCDGAIN, PIXCIDXXSalvadorImagingVGA60AGCParms.EMCCDGAIN, true);
    gon_control.setTip(f, "AGC will operate by adjusting the camera's video gain.", PIXCIDXXSalvadorImagingVGA60AGCParms.VIDEOGAIN, PIXCIDXXSalvadorImagingVGA60AGCParms.VIDEOGAIN);
    gon_control.setTip(f, "AGC will operate by adjusting the camera's EMCCD gain.", PIXCIDXXSalvadorImagingVGA60AGCParms.EMCCDGAIN, PIXCIDXXSalvadorImagingVGA60AGCParms.EMCCDGAIN);

    ni_minvideogain = new MuiNumInput(this, f, "Min Video Gain", "AGC Min Video Gain", new RefDblVar(parms.minvideogain), new MoiConstraintDbl(0.0, Float.MAX_VALUE), new MoiStrDbl(103, 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth * 6/8, 1078001696);
    ni_maxvideogain = new MuiNumInput(this, f, "Max Video Gain", "AGC Max Video Gain", new RefDblVar(parms.maxvideogain), new MoiConstraintDbl(0.0, Float.MAX_VALUE), new MoiStrDbl(103, 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth * 6/8, 1078001696);
    ni_maxvideogain.setTip(f, "Maximum value of video gain set by AGC when the current image is too dark.");
    ni_minvideogain.setTip(f, "Minimum value of video gain set by AGC when the current image is too bright.");

    ni_minemccdgain = new MuiNumInput(this, f, "Min EMCCD Gain", "AGC Min EMCCD Gain", new RefDblVar(parms.minemccdgain), new MoiConstraintDbl(0.0, Float.MAX_VALUE), new MoiStrDbl(103, 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth * 6/8, 1078001696);
    ni_maxemccdgain = new MuiNumInput(this, f, "Max EMCCD Gain", "AGC Max EMCCD Gain", new RefDblVar(parms.maxemccdgain), new MoiConstraintDbl(0.0, Float.MAX_VALUE), new MoiStrDbl(103, 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth * 6/8, 1078001696);
    ni_maxemccdgain.setTip(f, "Maximum value of emccd gain set by AGC when the current image is too dark.");
    ni_minemccdgain.setTip(f, "Minimum value of emccd gain set by AGC when the current image is too bright.");

    // Reads the new widgets into parms before layout, now that the null guard in getMuiInput
    // passes.
    getMuiInput(null);

    btn_advanced = new MuiButton(this, f, "Advanced >>", "AGC Advanced", MuiStyle.intWidth, 64);
    btn_standard = new MuiButton(this, f, "<< Standard", "AGC Standard", MuiStyle.intWidth, 64);

    MuiPanel pan_advanced = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER, lst_statistic);
    AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER, ni_target);
    AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER, lst_hysteresis);
    AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER, lst_aoisample);
    AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER, ni_accelerator);
    AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER, ni_updatetime);
    AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER, ni_updatefield);
    AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER, ni_minvideogain);
    AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER, ni_maxvideogain);
    AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER, ni_minemccdgain);
    AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER, ni_maxemccdgain);
    AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER, lst_ignorewhite);
    AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER, ni_whitetint);
    AwtX.gridBagAdd(pan_advanced, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, on_showlaststat);
    AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, ni_laststat);

    MuiBoxN pan_northbasic = new MuiBoxN(f, "", new GridBagLayout(), 3473408);
    AwtX.gridBagAdd(pan_northbasic, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, on_mode, MuiStyle.getScaledVerticalInsets(0, 75));

    MuiBoxN pan_centerbasic = new MuiBoxN(f, "", new GridBagLayout(), 3473408);
    AwtX.gridBagAdd(pan_centerbasic, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, lst_statistic2);
    AwtX.gridBagAdd(pan_centerbasic, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, ni_target2);
    AwtX.gridBagAdd(pan_centerbasic, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, gon_control, MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(pan_centerbasic, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, lst_priority, MuiStyle.getScaledVerticalInsets(50));

    // The two flips swap together: Advanced shows the scrolled advanced panel and the Standard
    // button, and Standard restores the basic panel and the Advanced button.
    flp_btn = new MuiFlip();
    flp_btn.add("a", btn_advanced);
    flp_btn.add("s", btn_standard);

    flp_parms = new MuiFlip();
    flp_parms.add("s", pan_centerbasic);
    flp_parms.add("a", new MuiScrollPanel(pan_advanced, 0, 3));

    swingSetLayout(new BorderLayout());
    swingAdd("North", pan_northbasic);
    swingAdd("Center", flp_parms);
    swingAdd("South", new MuiBorderPanel(btn_aoi, null, null, null, flp_btn));

    setMuiDisable();
    // Hooks are installed through super.setHooks because this class overrides setHooks to do
    // nothing; showAndTell is the other route.
    super.setHooks();
}

public void showAndTell()
{
    super.setHooks();
}

protected void setHooks()
{
}

public void dispose()
{
    // Parameters go back to the class keeper here; the enclosing panel also stores a copy in its
    // keeper.agcparm.
    PIXCIDXXSalvadorImagingVGA60AGCParms.setKeeper(parms);
    super.dispose();
}
protected void finalize() throws Throwable
{
    super.finalize();
}

/**
 * Enables priority and control with the panel's active flag, and each gain pair only when its bit
 * is set in parms.control. The null test skips this until the constructor has made the widgets.
 */
public void setMuiDisable()
{
    if (ni_minvideogain != null) {
        lst_priority.setActive(active, 0);
        gon_control.setActive(active, 0);
        ni_minvideogain.setActive(active && (parms.control & PIXCIDXXSalvadorImagingVGA60AGCParms.VIDEOGAIN) != 0, 0);
        ni_maxvideogain.setActive(active && (parms.control & PIXCIDXXSalvadorImagingVGA60AGCParms.VIDEOGAIN) != 0, 0);
        ni_minemccdgain.setActive(active && (parms.control & PIXCIDXXSalvadorImagingVGA60AGCParms.EMCCDGAIN) != 0, 0);
        ni_maxemccdgain.setActive(active && (parms.control & PIXCIDXXSalvadorImagingVGA60AGCParms.EMCCDGAIN) != 0, 0);
    }
    super.setMuiDisable();
}

protected void getMuiInput(Object obj)
{
    // Same guard: the gain limits and control bits are read only once the widgets exist.
    if (ni_minvideogain != null) {
        parms.minvideogain = ((RefDbl)ni_minvideogain.getTheVar()).get();
        parms.maxvideogain = ((RefDbl)ni_maxvideogain.getTheVar()).get();
        parms.minemccdgain = ((RefDbl)ni_minemccdgain.getTheVar()).get();
        parms.maxemccdgain = ((RefDbl)ni_maxemccdgain.getTheVar()).get();
        parms.control = gon_control.getTheVar().get();
        parms.priority = lst_priority.getTheVar().get();
    }
    super.getMuiInput(obj);
}

public void muiAction(Object obj, Object obj1, Object obj2)
{

    if (obj.equals(btn_advanced)) {
        flp_parms.setFlip("a");
        flp_btn.setFlip("s");
    }
    else if (obj.equals(btn_standard)) {
        flp_parms.setFlip("s");
        flp_btn.setFlip("a");
    }
    else if (obj.equals(on_mode)) {
        // AGC can be switched on only with the channel open or offline; otherwise the error names
        // the control panel's serial link label and the switch is put back to 0.
        if (on_mode.getTheVar().get() == 1 && !cam_ctrl.isChannelOpenOrOffline()) {
            ErrLog.postError(this, Frase.format(mesgNeeds232, new Frase(PIXCIDXXSalvadorImagingVGA60Adjust.this.pan_camctrl.getRS232Parms().guiLabel())));
            on_mode.updateVar(0);
        }
        else {
            setOnOff(on_mode.getTheVar().get() == 1, true);
            setMuiDisable();
        }

    }
    else {
        super.muiAction(obj, obj1, null);
    }
}

protected Frase mesgNoDN;
/**
 * One AGC step: if x and r differ by more than tolerance, moves the enabled gains in priority
 * order, clamps them, and sends them to the camera only when some gain moved by at least one step.
 */
public void run1(double r, double x, double tolerance, double gain)
{
    // Written as a negated test so a NaN difference also returns with no change.
    if (!(Math.abs(x - r) > tolerance)) return;

    SalvadorImagingVGA60State min = cam_ctrl.getMinState(cam_state);
    SalvadorImagingVGA60State max = cam_ctrl.getMaxState(cam_state);
    SalvadorImagingVGA60State atom = cam_ctrl.getAtomState(cam_state);
    double videogaingang_k = cam_state.videoGainGang;
    double emccdgain_k = cam_state.emccdGain;

    // ngain is -1 when x is below r and +1 otherwise, the direction of every step taken.
    double ngain = x < r ? -1 : 1;
    double rx = r > 0 ? x / r : 0;
    // f is the video offset relative to ccdData when the offset is enabled, else 0; rs is the
    // ratio of x to r after removing f, or 0 when r does not exceed f. With f 0, r 0.4 and x 0.6,
    // rs is 1.5.
    double f = cam_state.videoOffsetEn == 0 ? 0 : (double)cam_state.videoOffsetGang / cam_state.ccdData;
    double rs = r - f > 0 ? (x - f) / (r - f) : 0;
    // Gains set in DN units can't be adjusted
    if (cam_state.emccdGainDNV == 100 || cam_state.videoGainDNB == 100) {
        ErrLog.postError(this, mesgNoDN);
        setOnOff(false);
        return;
    }


    priority:
    for (int nc=0; nc<2;  nc++) {

        // Each pass takes one byte of priority; a byte matching neither gain code, such as 0,
        // leaves the loop through the labelled break.
        switch (ngain > 0 ? (parms.priority >> (nc*8)) & 0xff : (parms.priority >> (1-nc)*8) & 0xff) {

        case PIXCIDXXSalvadorImagingVGA60AGCParms.VIDEOGAIN:
            if ((parms.control & PIXCIDXXSalvadorImagingVGA60AGCParms.VIDEOGAIN) != 0) {
                // steps is 3 times log2 of rs, scaled by half of gain: rs 2 gives 3 steps, and
                // gain 1 a move of 1.5. When the condition fails the gain moves one atom in the
                // direction of ngain.
                double steps = 3 * Math.log(rs) / Math.log(2);
                double scaled = steps * (gain / 2.);
                double target;
                if (rs != 0 && gain != 0 && videogaingang_k != 0 && (!(Math.abs(steps - videogaingang_k) >= atom.videoGainGang) || !(Math.abs(scaled - videogaingang_k) < atom.videoGainGang))) {
                    target = videogaingang_k + scaled;
                }
                else {
                    target = videogaingang_k + atom.videoGainGang * ngain;
                }
                // Clamped first to the user limits and then to the camera's range, so the camera's
                // range wins when they conflict.
                videogaingang_k = Math.max(parms.minvideogain, Math.min(parms.maxvideogain, target));
                videogaingang_k = Math.max(min.videoGainGang, Math.min(max.videoGainGang, videogaingang_k));
                if (Math.abs(videogaingang_k - cam_state.videoGainGang)  >= atom.videoGainGang * 0.9999) {

                }
            }
            break;

        case PIXCIDXXSalvadorImagingVGA60AGCParms.EMCCDGAIN:
            if ((parms.control & PIXCIDXXSalvadorImagingVGA60AGCParms.EMCCDGAIN) != 0) {
                // The base step of 0.01 grows by max(1, 2*gain) for each threshold the difference
                // exceeds. With gain 2 and a difference of 0.2, two thresholds pass, s is ±16 and
                // the step ±0.16.
                double s = ngain;
                if (Math.abs(x - r) > 0.0625) {
                    s *= Math.max(1, 2 * gain);
                }
                if (Math.abs(x - r) > 0.125) {
                    s *= Math.max(1, 2 * gain);
                }
                if (Math.abs(x - r) > 0.25) {
                    s *= Math.max(1, 2 * gain);
                }

                emccdgain_k += (0.01 * s);
                emccdgain_k = Math.max(parms.minemccdgain, Math.min(parms.maxemccdgain, emccdgain_k));
                emccdgain_k = Math.max(min.emccdGain, Math.min(max.emccdGain, emccdgain_k));

                // lasteg and lastrr record the gain and ratio in place before a change of at least
                // one atom.
                if (Math.abs(emccdgain_k - cam_state.emccdGain) >= atom.emccdGain * 0.9999) {
                    lasteg = cam_state.emccdGain;
                    lastrr = rs;
                }
            }
            break;

        default:
            break priority;
        }
    }

    // The 0.9999 factor lets a move of exactly one atom count despite rounding. Both gains are
    // written together, constraints are applied through the video gain widget, and then the state
    // is sent to the camera.
    if (Math.abs(videogaingang_k - cam_state.videoGainGang) >= atom.videoGainGang * 0.9999 || Math.abs(emccdgain_k - cam_state.emccdGain) >= atom.emccdGain * 0.9999) {
        cam_state.videoGainGang = videogaingang_k;
        cam_state.emccdGain = emccdgain_k;
        cam_ctrl.setStateConstraints(cam_ctrl.ni_videoGainGang, cam_state);
        cam_ctrl.setCameraState(cam_state, 102);
    }
}
protected double lastrr;
protected double lasteg;
}


/**
 * Flat field panel with two extra smear modes, 115 and 11845, whose reference lines come from the
 * enclosing panel's adjstate.smearing.
 */
class GainOffsetPanel extends PIXCIDXXGainOffsetPanel
{
    PIXCIDXXSalvadorImagingVGA60Adjust s;
    MuiListInput lst_smearing;
public GainOffsetPanel(PIXCIDXXSalvadorImagingVGA60Adjust s, Kpxlib kpxlib, VideoImageObj imobj, ImageVorkerVideo imvork)
{
    super(true, kpxlib, imobj, imvork, 0);
    this.s = s;
    MoiFrases f = new MoiFrases(this.getClass());
    // adjstate is the enclosing panel's field, already set when the enclosing constructor builds
    // this panel. Positive values take reference lines from the top and negative ones from the
    // bottom, per the item labels.
    lst_smearing = new MuiListInput(this, new RefIntVar(adjstate.smearing), f, "Smear Correction Reference", MuiStyle.intWidth, true, 32);
    lst_smearing.addItem(f, "Top 1 Line", 1);
    lst_smearing.addItem(f, "Top 4 Lines", 4);
    lst_smearing.addItem(f, "Bottom 1 Line", -1);
    lst_smearing.addItem(f, "Bottom 4 Lines", -4);
    lst_smearing.fixVar();
    // getMuiInput and showAndTell run after lst_smearing exists, so its null guards pass.
    getMuiInput();
    AwtX.gridBagAdd(pan3, 0, GridBagConstraints.RELATIVE, 1, 2, GridBagConstraints.EAST, lst_smearing, MuiStyle.getScaledVerticalInsets());
    showAndTell();
}
protected void makeModeWidget(MoiFrases f, String ctrlseq)
{
    super.makeModeWidget(f, ctrlseq);
    lst_gocmode.addItem(f, "Smear", 115);
    lst_gocmode.addItem(f, "Smear & Gain", 11845);
}
protected String makeModeWidgetTip()
{
    String tip = super.makeModeWidgetTip();
    tip += "Smear: Per column subtractive correction using the last line of the image as black reference.\n";
    tip += "Smear & Gain: Per column subtractive correction using the last line of the image as black reference,  per pixel multiplicative correction of gain.\n";
    return tip;
}
protected void setMuiDisable()
{
    super.setMuiDisable();
    // Gain buttons are enabled for the listed modes, which include Smear & Gain (11845) but not
    // Smear (115).
    btn_applygain.setActive(gocmode == 11845 ||
                               gocmode == 1177599 ||
                               gocmode == 11433 ||
                               gocmode == 103 ||
                               gocmode == 117759900 ||
                               gocmode == 1143300,    0);
    btn_cleargain.setActive(gocmode == 11845 ||
                               gocmode == 1177599 ||
                               gocmode == 11433 ||
                               gocmode == 103 ||
                               gocmode == 117759900 ||
                               gocmode == 1143300,    0);
    btn_loadgaincoef.setActive(gocmode == 11845 ||
                               gocmode == 1177599 ||
                               gocmode == 11433 ||
                               gocmode == 103 ||
                               gocmode == 117759900 ||
                               gocmode == 1143300,    0);
    btn_savegaincoef.setActive(gocmode == 11845 ||
                               gocmode == 1177599 ||
                               gocmode == 11433 ||
                               gocmode == 103 ||
                               gocmode == 117759900 ||
                               gocmode == 1143300,    0);
    // The smear reference list applies only to the two smear modes.
    lst_smearing.setActive(gocmode == 11845 || gocmode == 115, 0);
}
/**
 * Smear modes are decoded here; the high bit 0x80000000 marks a mode that is set but off, so
 * 0x80000000|115 gives gocmode 115 with goconoff 0. Other modes go to the superclass.
 */
protected void updateFromXXLIB(Kpxvidstate kpxvidstate)
{
    switch (kpxvidstate.vidimage.go.mode) {
        case (0x80000000 | 115):
        case (0x80000000 | 11845):
            gocmode = kpxvidstate.vidimage.go.mode & 0x7fffffff;
            goconoff = 0;
            adjstate.smearing = kpxvidstate.vidimage.go.arg[2];
            break;

        case 115:
        case 11845:
            gocmode = kpxvidstate.vidimage.go.mode & 0x7fffffff;
            goconoff = 1;
            adjstate.smearing = kpxvidstate.vidimage.go.arg[2];
            break;

        default:
            super.updateFromXXLIB(kpxvidstate);
            break;
    }
}

/**
 * Writes smear modes directly and leaves any other mode to the superclass. Smear & Gain sets
 * gainbuffer[0] to -1 and gainbuffer[1] to 0, Smear zeroes both; each zeroes offsbuffer[0] and
 * dfctbuffer[0] and puts adjstate.smearing in arg[2].
 */
protected void setXXLIB(Kpxvidstate kpxvidstate)
{
    if (gocmode != 11845 && gocmode != 115) {
        super.setXXLIB(kpxvidstate);
    }
    else {
        int bits = 0;
        switch (gocmode) {
            case 11845:
                bits = 1;
                kpxvidstate.vidimage.go.offsbuffer[0] = 0;
                kpxvidstate.vidimage.go.gainbuffer[0] = -1;
                kpxvidstate.vidimage.go.gainbuffer[bits] = 0;

                kpxvidstate.vidimage.go.dfctbuffer[0] = 0;

                kpxvidstate.vidimage.go.mode = gocmode;
                kpxvidstate.vidimage.go.arg[2] = adjstate.smearing;
                break;

            case 115:
                kpxvidstate.vidimage.go.offsbuffer[0] = 0;
                kpxvidstate.vidimage.go.gainbuffer[0] = 0;
                kpxvidstate.vidimage.go.gainbuffer[1] = 0;
                kpxvidstate.vidimage.go.dfctbuffer[0] = 0;

                kpxvidstate.vidimage.go.mode = gocmode;
                kpxvidstate.vidimage.go.arg[2] = adjstate.smearing;
                break;
        }
        // Flag the mode as disabled when correction is off
        if (goconoff == 0 && kpxvidstate.vidimage.go.mode != 0) {
            kpxvidstate.vidimage.go.mode |= 0x80000000;
        }
        // arg[0] is the top bit of the image's used bit depth: 12 bits used gives 1<<11 = 2048.
        kpxvidstate.vidimage.go.arg[0] = 1<<(imageobj.getImageData().i_bitsused-1);
    }
}

protected void getMuiInput()
{
    // The null guard covers calls made before the constructor creates lst_smearing.
    if (lst_smearing != null) {
        adjstate.smearing = lst_smearing.getTheVar().get();
    }
    super.getMuiInput();
}

protected void setMuiInput()
{
    if (lst_smearing != null) {
        lst_smearing.updateVar(adjstate.smearing);
    }
    super.setMuiInput();
}

public void muiAction(Object obj, Object muiinput, Object oldval)
{
    // A smear reference change is read into adjstate and applied through setXXLIB at once; other
    // events go to the superclass with null in place of oldval.
    if (obj == lst_smearing) {
        getMuiInput();
        setXXLIB();
        setMuiDisable();
    }
    else {
        super.muiAction(obj, muiinput, null);
    }
}

}

}
