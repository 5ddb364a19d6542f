/*
 * Builds and drives a capture-adjust window for one unit's line camera, converting between the
 * camera's settings, the board's video format and the panel's trigger, exposure, line-rate and
 * image-height widgets. Settings outlive the window in per-unit slots of
 * PIXCIDXXAtmelAviivaParms.keeper: the constructor reads or resets those slots and dispose writes
 * them back. formatToCameraAndWidgets, cameraToFormatAndWidgets and widgetsToCameraAndFormat each
 * start from a different side (format, camera or widgets). Each ends by writing the camera's
 * command bytes into the format through uploadCameraToFormat, and downloadFormatToCamera reverses
 * that copy. ratecalc turns exposure and line rate into 16-bit counts with a 3-bit prescale, which
 * formatToCameraAndWidgets decodes back, and a nested panel supplies fixed white-balance presets.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXAtmelAviivaAdjust2
        extends XCAPCaptureAdjustPanel
implements MuiInputee
{
/**
 * Panel-side copy of the trigger mode list; muiAction forwards each choice to the matching list in
 * the camera control panel so both stay in step.
 */
MuiListInput    lst_triggermode;
/**
 * Bound to adjstate.linerate in Hz, adjstate.exposure in microseconds and adjstate.ydim;
 * initModelAndWidgets replaces the limits of the first two per submodel.
 */
MuiNumInput     ni_linerate, ni_exposure, ni_ydim;
/**
 * Values are item codes: trigger input 110 None, 43 Rising Edge, 45 Falling Edge; V drive 109
 * Mastered, 115 Slaved. widgetsToCameraAndFormat maps them onto PRINC bits.
 */
MuiListInput    lst_triggerinput, lst_vertinput;
/**
 * Selects the camera control class, the widget limits and clock constants, the pixel-size override
 * and whether the color page appears; initModelAndWidgets throws for values it does not list.
 */
int             submodel;
/**
 * Same object as the base class's captadjparms; holds the values the widgets edit plus the
 * per-submodel timing constants used by ratecalc.
 */
PIXCIDXXAtmelAviivaState adjstate = null;
/**
 * Same object as the base class's camctrl; source of camera state, serial parms and the upload
 * byte stream.
 */
CameraControlRS232 pan_camctrl;
/**
 * Outer page set and capture sub-page set; setMuiDisable flips both to the trigger page and checks
 * for null because its first call comes before they are built.
 */
MuiCard         card;
MuiCard         card0;

/**
 * Prepares this unit's keeper slots, builds the submodel's camera control and the widgets, then
 * lays out and shows the window. Option bit 1 forces fresh camera and adjust states, bit 4 fresh
 * serial parms, and bit 0x40 passes NOSHOWANDTELL to the control.
 */
public PIXCIDXXAtmelAviivaAdjust2(MuiFrame frame, Kpxlib kpxlib,
    VideoImageObj imageobj, ImageVorkerVideo vidworkr, int options,
    int submodel, String camclass)
{
    super(frame, kpxlib, imageobj, vidworkr, true, options);

    this.submodel = submodel;

    // Start from default camera settings when presetting, or if none
    // were kept from a previous session.
    if ((options & 1) != 0 ||
            PIXCIDXXAtmelAviivaParms.keeper.camstate[getUnitID()] == null)
        PIXCIDXXAtmelAviivaParms.keeper.camstate[getUnitID()] =
                new AtmelAviivaState();

    // A kept adjust state is reused as a clone only when bit 1 is clear and one exists; otherwise
    // a new state is made. Either way captadjparms and adjstate refer to the same object.
    if ((options & 1) == 0 &&
            PIXCIDXXAtmelAviivaParms.keeper.adjstate[getUnitID()] != null)
    {
        captadjparms = adjstate = (PIXCIDXXAtmelAviivaState)
                PIXCIDXXAtmelAviivaParms.keeper.adjstate[getUnitID()].clone();
    } else
        captadjparms = adjstate = new PIXCIDXXAtmelAviivaState();

    // Bit 4 of options resets all three kinds of serial parameters; otherwise kept ones are
    // reused.
    if ((options & 4) != 0 ||
            PIXCIDXXAtmelAviivaParms.keeper.rs232parm[getUnitID()] == null)
        PIXCIDXXAtmelAviivaParms.keeper.rs232parm[getUnitID()] =
                new RS232SerialControlParms();
    if ((options & 4) != 0 ||
            PIXCIDXXAtmelAviivaParms.keeper.camlinkparm[getUnitID()] == null)
        PIXCIDXXAtmelAviivaParms.keeper.camlinkparm[getUnitID()] =
                new KxclibCamLinkCOMSerialControlParms(imageobj != null);
    if ((options & 4) != 0 ||
            PIXCIDXXAtmelAviivaParms.keeper.clserparm[getUnitID()] == null)
        PIXCIDXXAtmelAviivaParms.keeper.clserparm[getUnitID()] =
                new CamLinkCOMSerialControlParms("EPX", 8);

    // Work on a copy of the kept camera settings.
    camstate = (AtmelAviivaState)
            PIXCIDXXAtmelAviivaParms.keeper.camstate[getUnitID()].clone();
    // Submodel 8718 gets the SC2 control with an empty name; every other submodel gets the general
    // control named by cameraName. Both make the same serial choice and pass NOSHOWANDTELL when
    // option bit 0x40 is set.
    switch (submodel)
    {
        default:
            // With imageobj null the Camera Link serial port and clserparm are used; otherwise the
            // board's serial link and camlinkparm.
            camctrl = pan_camctrl = new AtmelAviivaControl(this,
                    (AtmelAviivaState) camstate,
                    imageobj == null ?
                            PIXCIDXXAtmelAviivaParms.keeper.clserparm[getUnitID()] :
                            PIXCIDXXAtmelAviivaParms.keeper.camlinkparm[getUnitID()],
                    camclass, cameraName(submodel),
                    imageobj == null ? new CamLinkCOMSerialControl("EPX", 8) :
                            new KxclibCamLinkCOMSerialControl(kpxlib, getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
            break;
        case 8718:
            camctrl = pan_camctrl = new AtmelAviivaSC2Control(this,
                    (AtmelAviivaState) camstate,
                    imageobj == null ?
                            PIXCIDXXAtmelAviivaParms.keeper.clserparm[getUnitID()] :
                            PIXCIDXXAtmelAviivaParms.keeper.camlinkparm[getUnitID()],
                    camclass, "",
                    imageobj == null ? new CamLinkCOMSerialControl("EPX", 8) :
                            new KxclibCamLinkCOMSerialControl(kpxlib, getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
    }

    MoiFrases frases = new MoiFrases(getClass());

    // Duplicate of the trigger mode control in the camera control panel.
    lst_triggermode = new MuiListInput(this,
            new RefIntVar(((AtmelAviivaState) camstate).triggermode),
            frases, "Camera Trigger Mode",
            MuiStyle1.intWidth, true,
            32);
    // The codes from IntX.CC are what camstate.triggermode is compared with throughout;
    // cameraToFormatAndWidgets folds the Ext. Controlled×2 code into Ext. Controlled.
    lst_triggermode.addItem(frases, "Free Run",
            IntX.CC('f', 'p'));
    lst_triggermode.addItem(frases, "Ext. Trigger",
            IntX.CC('x', 'p'));
    lst_triggermode.addItem(frases, "Ext. Controlled",
            IntX.CC('x', 'c'));
    lst_triggermode.addItem(frases, "Ext. Controlled\u00D72",
            IntX.CC('x', 'C'));
    lst_triggermode.fixVar();
    lst_triggermode.setTip(frases, "Camera's operating mode; a duplicate of the Trigger Mode control for convenience. See the Atmel camera's manual for more information.");

    lst_triggerinput = new MuiListInput(this,
            new RefIntVar(adjstate.triginput),
            frases, "H Trigger Input",
            MuiStyle1.intWidth, true,
            32);
    lst_triggerinput.addItem(frases, "None",
            110);
    lst_triggerinput.addItem(frases, "Rising Edge",
            43);
    lst_triggerinput.addItem(frases, "Falling Edge",
            45);
    lst_triggerinput.fixVar();
    lst_triggerinput.setTip(frases, "In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the imaging board, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal.");

    lst_vertinput = new MuiListInput(this,
            new RefIntVar(adjstate.vertinput),
            frases, "V Drive",
            MuiStyle1.intWidth, true,
            32);
    lst_vertinput.addItem(frases, "Mastered",
            109);
    lst_vertinput.addItem(frases, "Slaved",
            115);
    lst_vertinput.fixVar();
    lst_vertinput.setTip(frases, "Whether each group of lines is captured as an image: periodically, or only when the Frame Valid signal is asserted.");

    // Starting frequency limits; initModelAndWidgets replaces them for every accepted submodel.
    ni_linerate = new MuiNumInput(this, frases, "Controlled Line Rate",
            null, new RefDblVar(adjstate.linerate),
            new MoiConstraintDblFreq(0.003, 58000.0),
            new MoiStrDblFreq('f', 3, MuiStyle1.intWidth, 786438,
            262144, 262144),
            new MoiIncDecDbl(1.0), MuiStyle1.intWidth,
            -1069481952);
    ni_linerate.setTip(frases, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

    // Starting time limits; initModelAndWidgets replaces them for every submodel except 8718,
    // which keeps these.
    ni_exposure = new MuiNumInput(this, frases, "Controlled Exposure",
            null, new RefDblVar(adjstate.exposure),
            new MoiConstraintDblTime(0.064, 4.0 *
            ((double) (1 << 7)) * ((double) (1 << 16)) / 62.5),
            new MoiStrDblTime('f', 3, MuiStyle1.intWidth, 7,
            1, 1),
            new MoiIncDecDbl(10.0), MuiStyle1.intWidth,
            -1069481952);
    ni_exposure.setTip(frases, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");

    // Height is at least one line; widgetsToCameraAndFormat copies it into both the video and data
    // sample counts.
    ni_ydim = new MuiNumInput(this, frases, "Lines per Image",
            null, new RefIntVar(adjstate.ydim),
            new MoiConstraintLong(1, Integer.MAX_VALUE),
            new MoiStrLong(10),
            new MoiIncDecLong(1), MuiStyle1.intWidth,
            4259872);
    ni_ydim.setTip(frases, "The number of consecutive camera lines that are collected and thus the height of the image.");

    // Must run after the widgets exist, because it replaces their limits, and before getMuiInput
    // reads them; an unlisted submodel throws here and aborts construction.
    initModelAndWidgets();

    // adjstate must be filled from the widgets before setMuiDisable reads adjstate.triginput.
    getMuiInput(null);
    setMuiDisable(camstate);

    MuiBoxN box = new MuiBoxN(frases, "Trigger", new GridBagLayout(),
            3407872);
    AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST,
            lst_triggermode);
    AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST,
            ni_linerate);
    AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST,
            ni_exposure);
    AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST,
            lst_triggerinput);
    AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST,
            lst_vertinput);

    MuiBoxN box2 = new MuiBoxN(frases, "Resolution", new GridBagLayout(),
            3407872);
    AwtX.gridBagAdd(box2, 0, -1, 1, 1, GridBagConstraints.EAST,
            ni_ydim);

    // The buffer page is the base class's box_bufs; the capture page holds card0 together with the
    // base class's box_live.
    card0 = new MuiCard(393216);
    card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
    card0.addCard(frases, "Trig", "Capt Trig", box);
    card0.addCard(frases, "Res", "Capt Res", box2);

    card = new MuiCard(1310720);
    card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
            new MuiBorderPanel(null, null, card0, null,
            box_live)));
    card.addCard(frases, "Preset", pan_saved);
    // Only submodel 8717, the one cameraName labels C2, gets the color page; its parms come from
    // the keeper's wbparm slot and dispose stores them back there.
    if (submodel == 8717)
    {
        pan_whitebalance2 = new WhiteBalance2Panel(
                this, pan_camctrl,
                kpxlib, imageobj, vidworkr,
                PIXCIDXXAtmelAviivaParms.keeper.wbparm[getUnitID()],
                17);
        card.addCard(frases, "Clr", "Color",
                new MuiBox1(frases, "Color & White Balance", pan_whitebalance2));
    }

    // The camera control sits on the east side under camclass as title. The capture pages sit in
    // the center, titled with the board name when imageobj is null and otherwise with the model
    // name of the image's unit.
    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.EAST, new MuiBox1(camclass, pan_camctrl));
    swingAdd(BorderLayout.CENTER,
            new MuiBox1(imageobj == null ? kpxlib.getBoardName() :
                kpxlib.modelName(
                    kpxlib.getConfModel(
                        imageobj.getUnitID()), true),
                card));
    // setHooks runs last, after the window is fully built and shown.
    pack();
    setVisible(true);
    super.setHooks();
}

/**
 * Saves this window's settings into the unit's keeper slots before the camera control is disposed,
 * so the next window for the same unit starts from them.
 */
public void dispose()
{
    if (pan_camctrl != null)
    {
        try
        {
            // If the control's state is not an AtmelAviivaState the cast fails, the exception is
            // swallowed, and the kept camera state stays as it was.
            PIXCIDXXAtmelAviivaParms.keeper.camstate[getUnitID()] =
                    (AtmelAviivaState) pan_camctrl.getCameraState();
        } catch (ClassCastException exc) {}
        // The control's serial parms go only into the keeper slot whose current object has the
        // same runtime class. This keeps RS-232, board Camera Link and Camera Link serial-port
        // parms each in their own slot.
        if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                PIXCIDXXAtmelAviivaParms.keeper.rs232parm[getUnitID()].getClass().getName()))
            PIXCIDXXAtmelAviivaParms.keeper.rs232parm[getUnitID()] =
                    (RS232SerialControlParms)
                    pan_camctrl.getRS232Parms();
        if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                PIXCIDXXAtmelAviivaParms.keeper.camlinkparm[getUnitID()].getClass().getName()))
            PIXCIDXXAtmelAviivaParms.keeper.camlinkparm[getUnitID()] =
                    (KxclibCamLinkCOMSerialControlParms)
                    pan_camctrl.getRS232Parms();
        if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                PIXCIDXXAtmelAviivaParms.keeper.clserparm[getUnitID()].getClass().getName()))
            PIXCIDXXAtmelAviivaParms.keeper.clserparm[getUnitID()] =
                    (CamLinkCOMSerialControlParms)
                    pan_camctrl.getRS232Parms();
        // A clone is kept rather than adjstate itself.
        PIXCIDXXAtmelAviivaParms.keeper.adjstate[getUnitID()] =
                (PIXCIDXXAtmelAviivaState) adjstate.clone();
    }
    if (pan_camctrl != null)
        pan_camctrl.dispose();
    // Read after the control is disposed; pan_whitebalance2 exists only for submodel 8717.
    if (pan_whitebalance2 != null)
        PIXCIDXXAtmelAviivaParms.keeper.wbparm[getUnitID()] =
                pan_whitebalance2.getParmsCopy();
    super.dispose();
}

// Return the type of this adjust panel.
public static int getAdjustPanelType()
{return TYPECAMERACUSTOM;}

//*****************************************************************************
// Routines invoked by the base class for specific write access to the
// various components of a MUI.
//*****************************************************************************

// Get input from MUI widgets.
void getMuiInput(Object obj)
{
    // Copies every widget value into adjstate before the base class reads its own widgets;
    // muiAction calls this on each input change.
    adjstate.vertinput = lst_vertinput.getTheVar().get();
    adjstate.triginput = lst_triggerinput.getTheVar().get();
    adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
    adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
    adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();
    super.getMuiInput(obj);
}

// Set MUI widgets.
void setMuiInput()
{
    // The reverse of getMuiInput: pushes adjstate values, and the trigger mode from camstate, into
    // the widgets.
    ni_ydim.updateVar(adjstate.ydim);
    ni_linerate.updateVar(adjstate.linerate);
    ni_exposure.updateVar(adjstate.exposure);
    lst_triggerinput.updateVar(adjstate.triginput);
    lst_vertinput.updateVar(adjstate.vertinput);
    lst_triggermode.updateVar(((AtmelAviivaState) camstate).triggermode);
    super.setMuiInput();
}

/**
 * Enables each trigger widget only where it applies and the camera channel is open or offline.
 * Line rate needs trigger input None outside Free Run, exposure needs Ext. Controlled, and trigger
 * input needs any mode but Free Run. The ×2 code by itself does not enable exposure.
 */
void setMuiDisable(CameraState state, Kpxvidstate formatx)
{
    AtmelAviivaState camstate = (AtmelAviivaState) state;

    lst_triggermode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

    // Active states before the update, compared afterwards to detect controls that have just
    // become active.
    boolean f1 = ni_linerate.getActive();
    boolean f2 = ni_exposure.getActive();
    boolean f3 = lst_triggerinput.getActive();
    boolean channelopen = pan_camctrl.isChannelOpenOrOffline();

    ni_linerate.setActive(channelopen &&
        adjstate.triginput == 110 &&
        camstate.triggermode !=
        IntX.CC('f', 'p'), 0);
    ni_exposure.setActive(channelopen &&
        camstate.triggermode ==
        IntX.CC('x', 'c'), 0);
    lst_triggerinput.setActive(channelopen &&
        camstate.triggermode !=
        IntX.CC('f', 'p'), 0);
    // Show the trigger controls when any of them becomes active.
    if ((f1 == false && ni_linerate.getActive()) ||
            (f2 == false && ni_exposure.getActive()) ||
            (f3 == false && lst_triggerinput.getActive()))
        try
        {
            if (card != null && card0 != null)
            {
                card.setCard("Capt");
                card0.setCard("Trig");
            }
        } catch (IllegalArgumentException exc) {}

    super.setMuiDisable(state, formatx);
}

//*****************************************************************************

// Set a few parms that differ depending upon model.
private void initModelAndWidgets()
{
    // Sets per-submodel widget limits and, except for 8718, pixels per channel, a 10 MHz camera
    // clock and a 1 µs trt. Exposure's top limit is 2^16 counts × 2^7 prescale × 0.4 µs per count:
    // 65536 × 128 × 0.4 = 3355443.2 µs, about 3.36 s. The line-rate ceiling falls as pixels per
    // channel rise: 109000 Hz at 512, 57000 at 1024, 27600 at 2048, 15000 at 4096.
    switch(submodel)
    {
        default:
            throw new IllegalArgumentException();

        case 8707:
        case 8719:
            ni_exposure.setConstraintsAndFix(
                    new MoiConstraintDblTime(0.4, (Math.pow(2.0, 16.0) *
                    Math.pow(2.0, 7.0) * 4.0) / 10.0));
            ni_linerate.setConstraintsAndFix(
                    new MoiConstraintDblFreq(0.001, 109000.0));
            adjstate.pixperchanel = 512;
            adjstate.camclock = 1.0E7;
            adjstate.trt = 1.0E-6;
            break;

        case 8708:
        case 8715:
        case 8720:
        case 8723:
            ni_exposure.setConstraintsAndFix(
                    new MoiConstraintDblTime(0.4, (Math.pow(2.0, 16.0) *
                    Math.pow(2.0, 7.0) * 4.0) / 10.0));
            ni_linerate.setConstraintsAndFix(
                    new MoiConstraintDblFreq(0.001, 57000.0));
            adjstate.pixperchanel = 1024;
            adjstate.camclock = 1.0E7;
            adjstate.trt = 1.0E-6;
            break;

        case 8709:
        case 8716:
        case 8721:
        case 8724:
            ni_exposure.setConstraintsAndFix(
                    new MoiConstraintDblTime(0.4, (Math.pow(2.0, 16.0) *
                    Math.pow(2.0, 7.0) * 4.0) / 10.0));
            ni_linerate.setConstraintsAndFix(
                    new MoiConstraintDblFreq(0.001, 27600.0));
            adjstate.pixperchanel = 2048;
            adjstate.camclock = 1.0E7;
            adjstate.trt = 1.0E-6;
            break;

        case 8710:
        case 8717:
        case 8722:
            ni_exposure.setConstraintsAndFix(
                    new MoiConstraintDblTime(0.4, (Math.pow(2.0, 16.0) *
                    Math.pow(2.0, 7.0) * 4.0) / 10.0));
            ni_linerate.setConstraintsAndFix(
                    new MoiConstraintDblFreq(0.001, 15000.0));
            adjstate.pixperchanel = 4096;
            adjstate.camclock = 1.0E7;
            adjstate.trt = 1.0E-6;
            break;

        // 8718 keeps the constructor's exposure limits and sets no pixperchanel, camclock or trt
        // here; cameraToFormatAndWidgets can set camclock from the camera's data transfer value.
        case 8718:
            ni_linerate.setConstraintsAndFix(
                    new MoiConstraintDblFreq(0.001, 14000.0));
            break;
    }
}
//*****************************************************************************

// Handle actions from MUI widgets.
// Implements MuiInputee.
public void muiAction(Object source, Object eventarg, Object extra)
{
    // Changing the panel's trigger mode updates the camera control's own trigger mode list and
    // runs that control's action handler for it, just as a change made there would.
    if (source == lst_triggermode)
    {
        if (pan_camctrl instanceof AtmelAviivaControl)
        {
            ((AtmelAviivaControl) pan_camctrl).lst_triggermode.updateVar(
                    lst_triggermode.getTheVar().get());
            ((AtmelAviivaControl) pan_camctrl).muiAction(
                    ((AtmelAviivaControl) pan_camctrl).lst_triggermode, null);
        }
        if (pan_camctrl instanceof AtmelAviivaSC2Control)
        {
            ((AtmelAviivaSC2Control) pan_camctrl).lst_triggermode.updateVar(
                    lst_triggermode.getTheVar().get());
            ((AtmelAviivaSC2Control) pan_camctrl).muiAction(
                    ((AtmelAviivaSC2Control) pan_camctrl).lst_triggermode, null);
        }
    }
    // Any input widget change refreshes adjstate before the base class handles the event.
    if (source instanceof MuiInput)
        getMuiInput(source);
    super.muiAction1(source, eventarg);
}
//*****************************************************************************

// Apply nominal constraints to widgets.
void setMuiConstraints(CameraState state, Kpxvidstate formatx)
{
    AtmelAviivaState camstate = (AtmelAviivaState) state;
    super.setMuiConstraints(state, formatx);
}

//*****************************************************************************
// Derive image adjust parameters and widgets from format.
void formatToCameraAndWidgets(CameraState state, Kpxvidstate formatx)
{
    AtmelAviivaState camstate = (AtmelAviivaState) state;

// Compute exposure and line rate.
    double clock = 4.0 / adjstate.camclock;
    int exs = ((int) formatx.xcdxxformat.exsync) & 0x0000FFFF;
    int prn = ((int) formatx.xcdxxformat.prin) & 0x0000FFFF;
    // The prescale sits in PRINC bits 7–9, and each step doubles the time per count.
    int prescale = (((int) formatx.xcdxxformat.PRINC) & 0x00000380) >> 7;
    // Example at 0.4 µs per count: exsync 1000, prin 500 and prescale 2 give exp 1600 µs and
    // prn_tm 800 µs, so exposure is 1600 and line rate is 1/(1600 + 800 + 1 µs), about 416.5 Hz.
    // The 0xFFFF mask reads a count stored as a negative short as its unsigned value.
    double exp = ((double) exs) * clock * Math.pow(2.0, (double) prescale);
    double prn_tm = ((double) prn) * clock * Math.pow(2.0, (double) prescale);
    adjstate.exposure = exp * 1.0E6;
    adjstate.linerate = 1.0 / (exp + prn_tm + adjstate.trt);
    // Outside the board-controlled modes the exposure shown comes from the camera's integration
    // value, scaled by 1000 into microseconds; the PRINC decode below sets triginput again.
    if (camstate.triggermode == IntX.CC('x', 'p'))  // External trigger mode.
        adjstate.exposure = camstate.integration * 1000.0;
    if (camstate.triggermode ==
            IntX.CC('f', 'p'))  // Free Run trigger mode.
        {
        adjstate.exposure = camstate.integration * 1000.0;
        adjstate.triginput = 110;
    }
    framemode(formatx);
    // Bit 0x8000 set decodes to Mastered (109) and clear decodes to Slaved (115), the reverse of
    // widgetsToCameraAndFormat.
    switch (formatx.xcdxxformat.PRINC & 0x8000)
    {
        case 0:
            adjstate.vertinput = 115;
            break;
        case 0x8000:
            adjstate.vertinput = 109;
            break;
    }
    // Bit 0x01 clear decodes to None whatever bit 0x10 is; 0x01 alone decodes to Rising Edge and
    // both bits to Falling Edge.
    switch (formatx.xcdxxformat.PRINC & (0x01 | 0x10))
    {
        case 0:
        case 0x10:
            adjstate.triginput = 110;
            break;
        case 0x01:
            adjstate.triginput = 43;
            break;
        case 0x11:
            adjstate.triginput = 45;
            break;
    }

    // Image height is taken from the data sample count.
    adjstate.ydim = formatx.vidres.y.datsamples;

// Copy format to controls.
    super.formatToCameraAndWidgets(state, formatx);

// Copy camera settings into format.
    uploadCameraToFormat(state, formatx);
}

//*****************************************************************************
// Format camera parms into image adjust paramameters and widgets.
void cameraToFormatAndWidgets(CameraState state, Kpxvidstate formatx)
{
    AtmelAviivaState camstate = (AtmelAviivaState) state;

    // For 8718 an output format of 0x7008 is treated as 0x7308 before its low nibble is used as
    // the pixel size below.
    if (submodel == 8718 &&
            camstate.outputformat == 0x7008)
        camstate.outputformat = 0x7308;

// The x2 controlled mode is handled as the controlled mode.
    if (camstate.triggermode == IntX.CC('x', 'C'))
        camstate.triggermode = IntX.CC('x', 'c');
    if (camstate.triggermode == IntX.CC('x', 'p'))  // External trigger mode.
        adjstate.exposure = camstate.integration * 1000.0;
    // Pixel bits come from databits, except that on 8718 a nonzero low nibble of outputformat
    // overrides them; 0x7308, for example, gives 8 bits.
    formatx.vidformat.dat.pixbits[0][0][0] = camstate.databits;
    formatx.vidformat.dat.pixbits[0][0][1] = camstate.databits;
    int pixbits = camstate.databits;
    if (submodel == 8718 &&
            (camstate.outputformat & 0x0F) != 0)
    {
        formatx.vidformat.dat.pixbits[0][0][0] = (camstate.outputformat & 0x0F);
        formatx.vidformat.dat.pixbits[0][0][1] = (camstate.outputformat & 0x0F);
        pixbits = (camstate.outputformat & 0x0F);
    }
    // 8-bit pixels take one memory unit and dimension 4 in xviddim[3] and xdatdim[3]; 10 and 12
    // bits take two units and dimension 2. Any other width leaves these fields unchanged.
    switch (pixbits)
    {
        case 8:
            formatx.vidformat.dat.pixmems[0] = 1;
            formatx.vidformat.xviddim[3] = 4;
            formatx.vidformat.xdatdim[3] = 4;
            break;
        case 10:
        case 12:
            formatx.vidformat.dat.pixmems[0] = 2;
            formatx.vidformat.xviddim[3] = 2;
            formatx.vidformat.xdatdim[3] = 2;
            break;
    }
// Clock and trigger.
    formatx.vidformat.is.pixelsperclock = (camstate.datatransfer & 0xF0000) >> 16;
    if ((camstate.datatransfer & 0x1000) == 0)
        adjstate.camclock =
                ((double) (camstate.datatransfer & 0x000FFF)) * 1.0E6;

    // Triggered modes set the baseline PRINC bits and clear prescale bits 7–9 first, because
    // ratecalc only ORs its new prescale in. Free Run clears bits 0x0001 and 0x0002 and sets both
    // counts to 1.
    if (camstate.triggermode != IntX.CC('f', 'p'))
    {
        formatx.xcdxxformat.PRINC |= 0x0002;
        formatx.xcdxxformat.PRINC |= 0x0004;
        formatx.xcdxxformat.PRINC |= 0x0008;
        formatx.xcdxxformat.PRINC |= 0x0040;
        formatx.xcdxxformat.PRINC |= 0x1000;
        formatx.xcdxxformat.PRINC |= 0x8000;
        formatx.xcdxxformat.PRINC &= ~0x0380;
        ratecalc(state, formatx);
        framemode(formatx);
    } else
    {
        adjstate.triginput = 110;
        formatx.xcdxxformat.PRINC &= ~0x0001;
        formatx.xcdxxformat.PRINC &= ~0x0002;
        formatx.xcdxxformat.exsync = (short) 1;
        formatx.xcdxxformat.prin = (short) 1;
    }

// Copy format to controls.
    super.cameraToFormatAndWidgets(state, formatx);

// Copy camera settings into format.
    uploadCameraToFormat(state, formatx);
}

//*****************************************************************************
// Format image adjust paramameters and widgets into camera parms.
void widgetsToCameraAndFormat(CameraState state, Kpxvidstate formatx,
        Object src)
{
    AtmelAviivaState camstate = (AtmelAviivaState) state;

    // PRINC and EXSYNC restart from zero, so the only PRINC bits that end up set are the baseline
    // bits, ratecalc's prescale and the trigger and V drive bits set below.
    formatx.xcdxxformat.PRINC = 0;
    formatx.xcdxxformat.EXSYNC = 0;
    formatx.xcdxxformat.PRINC |= 0x0002;
    formatx.xcdxxformat.PRINC |= 0x0004;
    formatx.xcdxxformat.PRINC |= 0x0008;
    formatx.xcdxxformat.PRINC |= 0x0040;
    formatx.xcdxxformat.PRINC |= 0x1000;
    formatx.xcdxxformat.PRINC |= 0x8000;

    if (camstate.triggermode ==
            IntX.CC('x', 'p'))  // External trigger mode.
        adjstate.exposure = camstate.integration * 1000.0;
    if (camstate.triggermode != IntX.CC('f', 'p'))
    {
        // When exposure is the edited widget, line rate is first raised to its maximum so that
        // ratecalc derives the shortest period the exposure allows. For 8707, 109000 Hz gives a
        // 9.17 µs period; that is less than 100 µs exposure plus trt, so the period count starts
        // at 0 and ratecalc raises it to 2.
        if (src == ni_exposure)
            adjstate.linerate =
                    ((MoiConstraintDbl) ni_linerate.getConstraints()).getMaxValue();
        ratecalc(state, formatx);
        framemode(formatx);
    } else
        adjstate.triginput = 110;

    // Free Run has already forced trigger input to None. For None, bit 0x0010 stays clear because
    // PRINC was reset above and no later step sets it, so formatToCameraAndWidgets decodes the
    // same choice back.
    switch (adjstate.triginput)
    {
        case 45:
            formatx.xcdxxformat.PRINC |= 0x0001;
            formatx.xcdxxformat.PRINC |= 0x0010;
            break;
        case 110:
            formatx.xcdxxformat.PRINC &= ~0x0001;
            break;
        case 43:
            formatx.xcdxxformat.PRINC |= 0x0001;
            formatx.xcdxxformat.PRINC &= ~0x0010;
            break;
    }

    // Mastered's bit is already among the baseline bits; Slaved clears it.
    switch (adjstate.vertinput)
    {
        case 109:
            formatx.xcdxxformat.PRINC |= 0x8000;
            break;
        case 115:
            formatx.xcdxxformat.PRINC &= ~0x8000;
            break;
    }

    // Image height.
    formatx.vidres.y.datsamples = adjstate.ydim;
    formatx.vidres.y.vidsamples = adjstate.ydim;

    super.widgetsToCameraAndFormat(state, formatx, src);

// Copy camera settings into format.
    uploadCameraToFormat(state, formatx);
}

//*****************************************************************************
private void ratecalc(CameraState state, Kpxvidstate formatx)
{
    // Inverse of the decode in formatToCameraAndWidgets: exposure in µs and line rate in Hz become
    // exsync and prin counts plus a prescale in PRINC bits 7–9. The caller must clear those bits
    // first, since the prescale is ORed in.
    AtmelAviivaState camstate = (AtmelAviivaState) state;

    // Compute exposure and period counts from exposure and line rate.
    formatx.xcdxxformat.prin = 0;
    formatx.xcdxxformat.exsync = 0;
    double clock = 4.0 / adjstate.camclock;
    double exp = adjstate.exposure / 1.0E6;
    // Period left over after exposure and trt, with negative values clamped to 0. Example: 1600 µs
    // at 400 Hz leaves 2500 − 1 − 1600 = 899 µs. In Ext. Trigger the period is at least 5 µs.
    double prn_tm = Math.max(0.0, 1.0 / adjstate.linerate - adjstate.trt - exp);
    if (camstate.triggermode ==
            IntX.CC('x', 'p'))    // External trigger mode.
        prn_tm = Math.max(5.0e-6, prn_tm);
    // At 0.4 µs per count the example above gives 4000 and 2247.5 counts.
    double exs_t = exp / clock;
    double prn_t = prn_tm / clock;

    // Prescale until both counts fit in 16 bits.
    int ess = 0;
    // Each halving adds one prescale step, up to 7. Example: 100000 µs at 0.4 µs is 250000 counts,
    // and two halvings give 62500, so the prescale is 2.
    while (ess < 7 && ((((int) exs_t) > 0xFFFF) || (((int) prn_t) > 0xFFFF)))
    {
        exs_t /= 2.0;
        prn_t /= 2.0;
        ess++;
    }
    // At the top prescale the counts can still exceed 16 bits, so they are capped at 0xFFFF.
    if (ess >= (1 << 3) - 1)
    {
        ess = (1 << 3) - 1;
        exs_t = Math.min(exs_t, (double) 0xFFFF);
        prn_t = Math.min(prn_t, (double) 0xFFFF);
    }

    // With an edge trigger input the period count is set to 1, and the lower bound below then
    // raises it to 2.
    if (adjstate.triginput != 110)
    {
        prn_t = 1.0;
    }

    // Both counts are at least 2 and are truncated toward zero. A count of 0xFFFF stored as a
    // short becomes -1, which the mask in formatToCameraAndWidgets reads back as 65535.
    double ess_exs = Math.max(2.0, exs_t);
    double ess_prn = Math.max(2.0, prn_t);

    formatx.xcdxxformat.PRINC |= (ess << 7);
    formatx.xcdxxformat.exsync = (short) ess_exs;
    formatx.xcdxxformat.prin = (short) ess_prn;
}

//*****************************************************************************
private void framemode(Kpxvidstate formatx)
{
    // Field periodicity ends as 1 whether or not bit 0x0001 is set; widgetsToCameraAndFormat sets
    // that bit for either edge trigger input.
    formatx.vidformat.is.fieldperiodicity = 1;
    if ((formatx.xcdxxformat.PRINC & 0x0001) != 0)
    {
        formatx.vidformat.is.fieldperiodicity = 1;
    }
}

//*****************************************************************************
// Return camera name for the submodel.
private String cameraName(int submodel)
{
    // Name passed to the general camera control; several submodels share a name, and unlisted ones
    // get an empty string.
    switch (submodel)
    {
        case 8707:
            return "M2";

        case 8708:
            return "M2";

        case 8709:
            return "M2";

        case 8710:
            return "M2";

        case 8715:
            return "M2";

        case 8716:
            return "M2";

        case 8717:
            return "C2";

        case 8718:
            return "SC2";

        case 8719:
            return "SM2";

        case 8720:
            return "SM2";

        case 8721:
            return "SM2";

        case 8722:
            return "SM2";

        case 8723:
            return "SM2";

        case 8724:
            return "SM2";

        default:
            return "";
    }
}

//*****************************************************************************
// Copy camera parms in image adjust status into format and format for initialization.
private void uploadCameraToFormat(CameraState state, Kpxvidstate formatx)
{
    try
    {
        // The camera's command bytes go after the reset, transmit-EOT, receive-EOT and init
        // sections of cntldata8, and cntlcntadj records their length for downloadFormatToCamera.
        // Receive timeout and retries are only ever raised to what the control asks for, with one
        // extra retry.
        byte[] camdata = pan_camctrl.getUploadDataStream();

        System.arraycopy(camdata, 0,
                formatx.camcntl.cntldata8, formatx.camcntl.cntlcntreset +
                formatx.camcntl.cntlcntxmteot +
                formatx.camcntl.cntlcntrcveot +
                formatx.camcntl.cntlcntinit, camdata.length);
        formatx.camcntl.cntlcntadj = camdata.length;
        formatx.camcntl.cntlrcvtout = Math.max(formatx.camcntl.cntlrcvtout,
                pan_camctrl.getUploadDataTimeout());
        formatx.camcntl.cntlretries = Math.max(formatx.camcntl.cntlretries,
                pan_camctrl.getUploadDataRetries() + 1);
    } catch (ArrayIndexOutOfBoundsException exc)
    {
        // When the bytes don't fit, System.arraycopy throws before copying anything, so cntlcntadj
        // keeps its earlier value, and an error is posted.
        ErrLog.postError((Component) this, mesgCamDataNotFit);
    } catch (SerialControlException e)
    {
        // Serial control failures are posted rather than thrown to the caller.
        ErrLog.post((Component) this, e);
    }
}

//*****************************************************************************
// Copy camera settings saved in the format to the camera control.
void downloadFormatToCamera(CameraState state, Kpxcamcntl cntl)
{
    // Nothing is sent unless control mode is 4 and the adjust region holds at least one byte.
    if (cntl.cntlmode != 4)
    {
        return;
    }

    if (cntl.cntlcntadj == 0)
    {
        return;
    }

    try
    {
        // Reads the region from the same offset that uploadCameraToFormat writes to, then hands
        // the bytes to the camera control.
        byte[] camdata = new byte[cntl.cntlcntadj];
        System.arraycopy(cntl.cntldata8, cntl.cntlcntreset +
                cntl.cntlcntxmteot +
                cntl.cntlcntrcveot +
                cntl.cntlcntinit, camdata, 0,
                camdata.length);
        pan_camctrl.setUploadDataStream(camdata);
    } catch (SerialControlException e)
    {
        ErrLog.post((Component) this, e);
    }
}



// White balance section.
static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
{
    private final PIXCIDXXAtmelAviivaAdjust2 adjust;
    public WhiteBalance2Panel(PIXCIDXXAtmelAviivaAdjust2 adjust,
            CameraControlPanel pan_camctrl, Kpxlib kpxlib,
            VideoImageObj imageobj, ImageVorkerVideo vidworkr,
            PIXCIDXXWhiteBalanceParms parms, int options)
    {
        super(pan_camctrl, kpxlib, imageobj, vidworkr, parms, options);
        this.adjust = adjust;
    }
    protected String[] _sqmodes()
    {return new String[] {"N/A"};}
    protected int _nsqmodes()
    {return 1;}

    protected String[] _ctmodes()
    {return new String[]
        {"Uncorrected", "4100\u00B0K", "2800\u00B0K"};}
    protected int _nctmodes()
    {return 3;}

    protected String nameOfStdFilter()
    {return "B&W 486";}

    protected boolean enumModeParms(int whitebalindex, PIXCIDXXWhiteBalanceParms.WBC parms)
    {
        // indexToTriplet packs square mode in bits 16–23, color-temperature mode in bits 8–15 and
        // camera sequence in bits 0–7; -1 means there is no mode, which is reported as false.
        if (indexToTriplet(whitebalindex) == -1)
            return false;

        int sqmodeindex = (indexToTriplet(whitebalindex) >> 16) & 0xFF;
        int ctmodeindex = (indexToTriplet(whitebalindex) >> 8) & 0xFF;
        int camseq = (indexToTriplet(whitebalindex) >> 0) & 0xFF;

        parms.vidimage = new Kpxvidimage();             // Start with default parms.

        // No camera specific settings.
        if ((options & 0x10) == 0)
            switch (camseq)
            {
                case 0:
                default:
                    break;
            }

        // With square mode 0 the combined index is the color-temperature index. Cases 2 and 3
        // share one reference and target set and cases 4 and 5 share another. Cases 3 and 5 add
        // color-space mode 1, a 1.2 saturation matrix and saturation 120; 0, 1 and any other index
        // give white-balance mode 0.
        switch (sqmodeindex * _ncqmodes() + ctmodeindex)
        {
            case 0:
            case 1:
            default:
                parms.vidimage.cs.mode = 0;
                parms.vidimage.cs.order = 1;
                parms.vidimage.wb.mode = 0;
                parms.vidimage.wb.gamma[0][0] = 1000;  // Neutral gamma.
                parms.saturation = 100;
                break;
            case 2:
                parms.vidimage.wb.brightreference[0][0] = 6343;
                parms.vidimage.wb.brightreference[0][1] = 3349;
                parms.vidimage.wb.brightreference[0][2] = 2120;
                parms.vidimage.wb.brighttarget[0][0] = 4118;
                parms.vidimage.wb.brighttarget[0][1] = 4086;
                parms.vidimage.wb.brighttarget[0][2] = 4150;
                parms.vidimage.wb.darkreference[0][0] = 0;
                parms.vidimage.wb.gamma[0][0] = 1000;  // Neutral gamma.
                parms.saturation = 100;
                parms.vidimage.cs.mode = 0;
                parms.vidimage.cs.order = 1;
                parms.vidimage.wb.mode = 3;
                break;
            case 4:
                parms.vidimage.wb.brightreference[0][0] = 7418;
                parms.vidimage.wb.brightreference[0][1] = 2758;
                parms.vidimage.wb.brightreference[0][2] = 1921;
                parms.vidimage.wb.brighttarget[0][0] = 4074;
                parms.vidimage.wb.brighttarget[0][1] = 4042;
                parms.vidimage.wb.brighttarget[0][2] = 3978;
                parms.vidimage.wb.gamma[0][0] = 1000;  // Neutral gamma.
                parms.saturation = 100;
                parms.vidimage.cs.mode = 0;
                parms.vidimage.cs.order = 1;
                parms.vidimage.wb.mode = 3;
                break;
            case 3:
                parms.vidimage.wb.brightreference[0][0] = 6343;
                parms.vidimage.wb.brightreference[0][1] = 3349;
                parms.vidimage.wb.brightreference[0][2] = 2120;
                parms.vidimage.wb.brighttarget[0][0] = 4118;
                parms.vidimage.wb.brighttarget[0][1] = 4086;
                parms.vidimage.wb.brighttarget[0][2] = 4150;
                parms.vidimage.wb.darkreference[0][0] = 0;
                parms.vidimage.wb.gamma[0][0] = 1000;  // Neutral gamma.
                PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(parms.csintorgb, 1.2, 1.0);
                parms.saturation = 120;
                parms.vidimage.cs.mode = 1;
                parms.vidimage.cs.order = 1;
                parms.vidimage.wb.mode = 3;
                break;
            case 5:
                parms.vidimage.wb.brightreference[0][0] = 7418;
                parms.vidimage.wb.brightreference[0][1] = 2758;
                parms.vidimage.wb.brightreference[0][2] = 1921;
                parms.vidimage.wb.brighttarget[0][0] = 4074;
                parms.vidimage.wb.brighttarget[0][1] = 4042;
                parms.vidimage.wb.brighttarget[0][2] = 3978;
                parms.vidimage.wb.gamma[0][0] = 1000;  // Neutral gamma.
                PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(parms.csintorgb, 1.2, 1.0);
                parms.saturation = 120;
                parms.vidimage.cs.mode = 1;
                parms.vidimage.cs.order = 1;
                parms.vidimage.wb.mode = 3;
                break;
        }

        // Derive contrast and brightness parameters.
        if (parms.vidimage.cs.mode == 0)
            PIXCIDXXWhiteBalance2Panel.setIdentity(parms.ccintorgb);
        else
        {
            // In color-space mode with saturation 100 the contrast matrix copies the saturation
            // matrix; the 120 presets keep an identity contrast matrix instead.
            if (parms.saturation == 100)
                LinearAlgebra.copy(parms.ccintorgb, parms.csintorgb);
            else
                PIXCIDXXWhiteBalance2Panel.setIdentity(parms.ccintorgb);
        }

        // Arrange for non-channel-dependent parameters to be identical for both control and video.
        for (int i = 0; i < 2; i++)
        {
            // Row 0 values are copied into rows 0 and 1. Gamma and dark reference also spread
            // channel 0's value across all three channels, while bright target and bright
            // reference keep their per-channel values.
            parms.vidimage.wb.gamma[i][0] = parms.vidimage.wb.gamma[i][1] = parms.vidimage.wb.gamma[i][2] =
                    parms.vidimage.wb.gamma[0][0];
            parms.vidimage.wb.darkreference[i][0] = parms.vidimage.wb.darkreference[i][1] = parms.vidimage.wb.darkreference[i][2] =
                    parms.vidimage.wb.darkreference[0][0];
            parms.vidimage.wb.brighttarget[i][0] = parms.vidimage.wb.brighttarget[0][0];
            parms.vidimage.wb.brighttarget[i][1] = parms.vidimage.wb.brighttarget[0][1];
            parms.vidimage.wb.brighttarget[i][2] = parms.vidimage.wb.brighttarget[0][2];
            parms.vidimage.wb.brightreference[i][0] = parms.vidimage.wb.brightreference[0][0];
            parms.vidimage.wb.brightreference[i][1] = parms.vidimage.wb.brightreference[0][1];
            parms.vidimage.wb.brightreference[i][2] = parms.vidimage.wb.brightreference[0][2];
        }
        return true;
    }
}
//*****************************************************************************

//*****************************************************************************
}
