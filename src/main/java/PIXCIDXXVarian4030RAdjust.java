/*
 * Builds a capture-adjustment window for one frame-grabber unit and keeps three views of the
 * camera's triggering in step: the widgets, the trigger state object adjstate, and the grabber
 * format fields PRINC, prin and exsync. The constructor restores per-unit state from the shared
 * keeper or resets it, then builds the trigger widgets and nested cards; dispose stores copies
 * back. Each of the three overridden conversion methods rewrites adjstate or the format bits,
 * calls framemode to set field periodicity, and then defers to the superclass. getMuiInput and
 * setMuiInput copy values between widgets and adjstate, and setMuiDisable enables controls from
 * the camera's extint setting.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXVarian4030RAdjust extends XCAPCaptureAdjustPanel implements MuiInputee {

/**
 * Shared holder whose camstate and adjstate arrays are indexed by getUnitID, so settings outlive
 * this panel and are seen by the next one opened for the same unit.
 */
final PIXCIDXXVarian4030RParms keeper =
    PIXCIDXXVarian4030RParms.keeper;

    MuiNumInput ni_framerate, ni_trigerate;
    MuiListInput lst_triginput;
    MuiDoxInput dox_trigmode;
    MuiFlip flp_framerate;
    MuiStdBtn btn_std;
    MuiCard card, card0;
    /**
     * Also assigned to captadjparms in the constructor, so the superclass works on the same
     * object.
     */
    PIXCIDXXVarian4030RState adjstate = null;
    Varian4030RSwitches pan_camctrl;
    String camtitle;
    int submodel;
    MuiBoxN box_trig;

public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

 public PIXCIDXXVarian4030RAdjust (MuiFrame parent,
    Kpxlib pxlib, VideoImageObj vobj, ImageVorkerVideo fvid, 
    int options, int submodel, String camtitle) {
    super (parent, pxlib, vobj, fvid, true, options);
    this.camtitle = camtitle;
    this.submodel = submodel;
    // Bit 0 of options forces fresh default settings and discards anything saved in the keeper;
    // otherwise the saved state is reused.
    if (((options & 1) != 0) || (keeper.camstate[getUnitID()] == null))
        keeper.camstate[getUnitID()] = new Varian4030RSettings();
    if (((options & 1) != 0) ||
        (keeper.adjstate[getUnitID()] == null)){
        captadjparms = adjstate = new PIXCIDXXVarian4030RState();
    } else {
        // A clone is edited, so the keeper's copy changes only when dispose writes back.
        captadjparms = adjstate = (PIXCIDXXVarian4030RState)
                keeper.adjstate[getUnitID()].clone();
    }


    // The switches panel edits this clone of the camera settings, not the keeper's copy.
    camstate = (Varian4030RSettings)keeper.camstate[getUnitID()].clone();
    camctrl = pan_camctrl = new Varian4030RSwitches (this, (Varian4030RSettings)camstate,
                camtitle, "");

    MoiFrases frases = new MoiFrases (getClass());

    // Trigger inputs

    lst_triginput = new MuiListInput (this, new RefIntVar (adjstate.triginput),
        frases, "Trigger Input", MuiStyle.intWidth, true, 32);
        // These item values are the trigger codes tested throughout: 110 None, 43 rising edge, 45
        // falling edge, 98 Snap button.
        lst_triginput.addItem (frases, "None",          110);
        lst_triginput.addItem (frases, "Rising Edge",   43);
        lst_triginput.addItem (frases, "Falling Edge",  45);
        lst_triginput.addItem (frases, "Snap Button",   98);
        lst_triginput.fixVar();
        lst_triginput.setTip (frases, "In PaxScan modes where initiation " +
            "of each exposure is controlled externally (to the PaxScan): " +
            "None (implies automatic, continuous, triggering), on the " +
            "rising edge of the trigger input signal, on the falling edge " +
            "of the trigger input signal, or by click of the Snap button.");
        // Bound to adjstate.framerate and limited to the range 0.01 to adjstate.maxframerate;
        // setMuiConstraints rebuilds this limit.
        ni_framerate = new MuiNumInput (this,
            frases,
            "Controlled Frame Rate",
            null,
            new RefDblVar (adjstate.framerate),
            new MoiConstraintDblFreq (0.01, adjstate.maxframerate),
            new MoiStrDblFreq (
                102,
                3,
                MuiStyle.intWidth,
                786438,
                262144,
                262144),
            new MoiIncDecDbl (1.0, 1.0, 5, 4),
            MuiStyle.intWidth,
            -1069481952);
        ni_framerate.setTip (frases, "In PaxScan modes where the " +
            "initiation of each exposure is controlled externally (to " +
            "the PaxScan) and where the frame grabber is generating " +
            "periodic exposure pulses, the period, or rate, of the " +
            "exposure pulses.");
        // Shares the framerate field with ni_framerate; flp_framerate shows only one of the two at
        // a time.
        ni_trigerate = new MuiNumInput (this,
            frases,
            "Min. Retrigger Period",
            null,
            new RefDblVar (adjstate.framerate),
            new MoiConstraintDblFreq (0.01, adjstate.maxframerate),
            new MoiStrDblFreq (
                102,
                3,
                MuiStyle.intWidth,
                786528,
                32,
                262144),
            new MoiIncDecDbl (1.0, 1.0, 5, 4),
            MuiStyle.intWidth,
            -1069481952);
        ni_trigerate.setTip (frases, "The minimum period after " +
            "application of one trigger during which any additional " +
            "triggers to the frame grabber are ignored.");
        dox_trigmode = new MuiDoxInput (this,
            new RefIntVar (adjstate.trigmode),
            -1, true, 131072);
            // Mode codes used elsewhere: 115 Single Shot, 99 Continuous.
            dox_trigmode.addItem (frases, "Single Shot",
                115, true);
            dox_trigmode.addItem (frases, "Continuous",
                99, true);
            dox_trigmode.fixVar();
        dox_trigmode.setTip (frases, "In PaxScan modes where " +
            "initiation of each exposure is controlled " +
            "externally (to the PaxScan), whether the frame grabber is " +
            "to continuously generate periodic exposure pulses.");

        btn_std = new MuiStdBtn (this, 512, 64);
        addOrientWidget (frases);
        flp_framerate = new MuiFlip();
        // Keys 102 and 116 are the ones setMuiDisable chooses between.
        flp_framerate.addFlip (102, ni_framerate);
        flp_framerate.addFlip (116, ni_trigerate);
        // Reads the initial widget values into adjstate so that the following setMuiDisable sees a
        // current triginput.
        getMuiInput (null);
        setMuiDisable (camstate);
        box_trig = new MuiBoxN (frases, "Trigger", new GridBagLayout(),
            3407872);
        AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
            flp_framerate);
        AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
            lst_triginput);
        AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
            dox_trigmode, MuiStyle.getScaledVerticalInsets (50));
    MuiBoxN resBox = new MuiBoxN (frases, "Resolution",
        new GridBagLayout(), 3407872);
        AwtX.gridBagAdd (resBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
        AwtX.gridBagAdd (resBox, 0, -1, 1, 1, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, btn_aoiall,
            MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd (resBox, 0, -1, 1, 1, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, btn_aoisub);

    // card0 holds the Buf, Res and Trig pages and sits inside the outer card's "Capt" page;
    // setMuiDisable selects pages by these names.
    card0 = new MuiCard (393216);
    card0.addCard (frases, "Buf", "Capt Buf", box_bufs);
    card0.addCard (frases, "Res", "Capt Res", resBox);
    card0.addCard (frases, "Trig", "Capt Trig", box_trig);
    card = new MuiCard (1310720);
    card.addCard (frases, "Capt", new MuiBox1 (frases, "Capture",
        new MuiBorderPanel (null, null, card0, null, box_live)));
    card.addCard (frases, "Preset", pan_saved);
    swingSetLayout (new BorderLayout());

    // Titled with the board name when there is no video object, otherwise with the model name
    // configured for its unit.
    swingAdd (BorderLayout.WEST, new MuiBox1 (vobj == null? pxlib.getBoardName():
        pxlib.modelName (pxlib.getConfModel (vobj.getUnitID()), true), card));
    swingAdd (BorderLayout.CENTER, new MuiBox1 (camtitle,
        new MuiBorderPanel (null, pan_camctrl, null, null,
        new MuiBox1 (btn_std, 3407872))));
    pack();
    setDefaultLocation();
    setVisible (true);
    // Bit 0x40 of options skips installing the hooks here.
    if ((options & 0x40) == 0) super.setHooks();
}
/*
************************************************************
*/
protected void setHooks() {
    if ((_options & 0x40) != 0) {}
    super.setHooks();
}
public void dispose() {
    // Saves the edited settings back so the next panel for this unit starts from them; a
    // ClassCastException leaves the previously stored camera state in place.
    if (pan_camctrl != null) {
        try {
	    keeper.camstate[getUnitID()] = (Varian4030RSettings)pan_camctrl.getCameraState();
        }
        catch (ClassCastException ex) {}
        // A clone is stored so later changes to this panel's adjstate cannot alter the saved copy.
        keeper.adjstate[getUnitID()] = (PIXCIDXXVarian4030RState) adjstate.clone();
    }
    if (pan_camctrl != null) pan_camctrl.dispose();
    super.dispose();
}
/*
*************************************************************
**********************  D E F A U L T  **********************
*************************************************************
*/
protected void snapExsyncParameters (RefString ret, Object[] args) {
    // The exsync snapshot is built from the widgets in the Trigger box.
    snapParameters (ret, args, box_trig);
}
/*
*************************************************************
************************  M U I  ****************************
*************************************************************
*/
void getMuiInput (Object source) {
    // A null source means read every widget; otherwise only the numeric input that fired writes
    // framerate. With null, the retrigger input is read last, so its value wins.
    adjstate.triginput = lst_triginput.getTheVar().get();
    adjstate.trigmode = dox_trigmode.getTheVar().get();
    if (source == null || source == ni_framerate) adjstate.framerate =
        ((RefDbl)ni_framerate.getTheVar()).get();
    if (source == null || source == ni_trigerate) adjstate.framerate =
        ((RefDbl)ni_trigerate.getTheVar()).get();
    super.getMuiInput (source);
}
void setMuiInput() {
    // Both numeric inputs show the same framerate value.
    ni_framerate.updateVar (adjstate.framerate);
    ni_trigerate.updateVar (adjstate.framerate);
    lst_triginput.updateVar (adjstate.triginput);
    dox_trigmode.updateVar (adjstate.trigmode);
    super.setMuiInput();
}
/*
**********************  SETMUIDISABLE  *********************
*/
void setMuiDisable (CameraState camstate, Kpxvidstate vidstate) {
    Varian4030RSettings xcvarstate = (Varian4030RSettings)camstate;
    // Remembers the previous active states so a control that has just become active can be
    // detected below.
    boolean flip0 = dox_trigmode.getActive();
    boolean flip1 = lst_triginput.getActive();
    boolean flip2 = ni_framerate.getActive();
    boolean flip3 = ni_trigerate.getActive();
    // Trigger mode and input are usable only when the camera's extint is 101.
    dox_trigmode.setActive (xcvarstate.extint == 101, 0);
    lst_triginput.setActive (xcvarstate.extint == 101, 0);
    ni_framerate.setActive (xcvarstate.extint == 101 &&
        adjstate.triginput == 110, 0);
    // Active for rising or falling edge inputs, independent of extint.
    ni_trigerate.setActive (
        adjstate.triginput == 43 ||
        adjstate.triginput == 45, 0);
    // Edge triggers show the retrigger input (116), all others the frame rate input (102); for
    // example triginput 45 selects 116.
    flp_framerate.setFlip (
        adjstate.triginput == 43 ||
        adjstate.triginput == 45?
            116: 102);
    // When any control turns from inactive to active, the Capt and Trig pages are brought forward.
    // The null check covers the call from the constructor, made before the cards exist; an unknown
    // page name is ignored.
    if (!flip0 && dox_trigmode.getActive() ||
        !flip1 && lst_triginput.getActive() ||
        !flip2 && ni_framerate.getActive() ||
        !flip3 && ni_trigerate.getActive())
        try {
            if (card != null && card0 != null) {
                card.setCard ("Capt");
                card0.setCard ("Trig");
            }
        } catch (IllegalArgumentException ex) {}
    super.setMuiDisable (camstate, vidstate);
}
/*
**********************  SETMUICONSTRAINTS  ****************************
*/
void setMuiConstraints (CameraState camstate, Kpxvidstate vidstate) {
    Varian4030RSettings xcvarstate = (Varian4030RSettings)camstate;
    // Constraints are rebuilt because maxframerate may have changed, and framerate is clamped to
    // match; with a maximum of 30, a rate of 50 becomes 30 and 0.001 becomes 0.01.
    ni_framerate.setConstraintsAndFix (
        new MoiConstraintDblFreq (0.01, adjstate.maxframerate));
    ni_trigerate.setConstraintsAndFix (
        new MoiConstraintDblFreq (0.01, adjstate.maxframerate));
    adjstate.framerate = Math.min (adjstate.maxframerate,
        Math.max (0.01, adjstate.framerate));
    super.setMuiConstraints (camstate, vidstate);
}
/*
*************************************************************
**********************  F O R M A T  ************************
*************************************************************
*/
void formatToCameraAndWidgets (CameraState camstate, Kpxvidstate vidstate) {
    Varian4030RSettings xcvarstate = (Varian4030RSettings)camstate;
    // One count of exsync or prin lasts pixcistep times 2 to the power shift, where shift is PRINC
    // bits 7 to 9; the counts are masked to undo their storage as signed shorts.
    adjstate.pixcistep = 4.0 / adjstate.camclock;
    final int exsync = vidstate.xcdxxformat.exsync & 0xFFFF;
    final int prin = vidstate.xcdxxformat.prin & 0xFFFF;
    final int shift = (vidstate.xcdxxformat.PRINC & 0x0380) >> 7;
    final double exsyncPeriod = exsync * adjstate.pixcistep * Math.pow(2.0, shift);
    final double prinPeriod = prin * adjstate.pixcistep * Math.pow(2.0, shift);
    // Example: camclock 40 gives pixcistep 0.1; exsync 5000, prin 5000 and shift 0 give periods of
    // 500 each, so framerate is 1/1000.
    adjstate.framerate = 1.0 / (exsyncPeriod + prinPeriod);
    // Decodes PRINC bits 0, 1 and 4. Bit 0 marks an edge trigger, with bit 4 selecting the falling
    // edge; bit 1 alone means no input and continuous mode; neither bit 0 nor bit 1 set means the
    // Snap button with single shot.
    switch (vidstate.xcdxxformat.PRINC & 0x13) {
        case 0: case 0x10: adjstate.triginput = 98;
                adjstate.trigmode = 115;
                break;
        case 1: case 3: adjstate.triginput = 43;
                adjstate.trigmode = 115;
                break;
        case 2: case 0x12: adjstate.triginput = 110;
                adjstate.trigmode = 99;
                break;
        case 0x11: case 0x13: adjstate.triginput = 45;
                adjstate.trigmode = 115;
                break;
        default: break;
    }
    framemode (vidstate);
    super.formatToCameraAndWidgets (camstate, vidstate);
}
/*
*************************************************************
**********************  C A M E R A  ************************
*************************************************************
*/
void cameraToFormatAndWidgets (CameraState camstate, Kpxvidstate vidstate) {
    // extint 105 forces single shot and clears the continuous bit.
    if (((Varian4030RSettings)camstate).extint == 105) {
        adjstate.trigmode = 115;
        vidstate.xcdxxformat.PRINC &= ~2;
    }

    // The rate is kept at or below the maximum before ratecalc encodes it.
    adjstate.framerate = Math.min (adjstate.framerate, adjstate.maxframerate);
    ratecalc (camstate, vidstate);
    framemode (vidstate);
    super.cameraToFormatAndWidgets (camstate, vidstate);
}
/*
*************************************************************
**********************  W I D G E T  ************************
*************************************************************
*/
void widgetsToCameraAndFormat (CameraState camstate,
    Kpxvidstate vidstate, Object source) {
    Varian4030RSettings xcvarstate = (Varian4030RSettings)camstate;
    // PRINC and prin are rebuilt from scratch from adjstate below.
    vidstate.xcdxxformat.PRINC &= 0;
    vidstate.xcdxxformat.prin = 0;

    // Single shot without a trigger input is not allowed

    if (adjstate.trigmode == 115 &&
            adjstate.triginput == 110)
        if (source == lst_triginput)
            adjstate.trigmode = 99;
        else
            adjstate.triginput = 98;
    // The check above resolves single shot with no input: if the input was just set to None, the
    // mode becomes continuous, otherwise the input becomes the Snap button. PRINC bit 1 then marks
    // continuous mode.
    if (adjstate.trigmode == 99)
        vidstate.xcdxxformat.PRINC |= 2;
    // Picking any input other than None switches to single shot, and picking continuous switches
    // the input to None.
    if (source == lst_triginput && pxlib != null &&
            adjstate.triginput != 110)
        adjstate.trigmode = 115;
    if (source == dox_trigmode && pxlib != null &&
            adjstate.trigmode == 99)
        adjstate.triginput = 110;
    ratecalc (camstate, vidstate);
    // Encodes the input so formatToCameraAndWidgets decodes it back: rising edge gives bits 0 and
    // 1 (3), falling edge adds bit 4 (0x13), Snap clears bits 0 and 1 (0), and None clears only
    // bit 0.
    switch (adjstate.triginput) {
        case 110: vidstate.xcdxxformat.PRINC &=
            ~1;
            break;
        case 43: vidstate.xcdxxformat.PRINC |=
            2 | 1;
            vidstate.xcdxxformat.PRINC &= ~0x10;
            break;
        case 45: vidstate.xcdxxformat.PRINC |=
            2 | 1;
            vidstate.xcdxxformat.PRINC |= 0x10;
            break;
        case 98: vidstate.xcdxxformat.PRINC &=
            ~1;
            vidstate.xcdxxformat.PRINC &= ~2;
            break;
    }
    framemode (vidstate);
    super.widgetsToCameraAndFormat (camstate, vidstate, source);
}
/*
**********************  RATECALC  ************************
*/
private void ratecalc (CameraState camstate, Kpxvidstate vidstate) {
    Varian4030RSettings xcvarstate = (Varian4030RSettings)camstate;
    // Clears the shift field and both 16-bit counts before re-encoding them.
    vidstate.xcdxxformat.PRINC &= ~0x380;
    vidstate.xcdxxformat.prin &= ~0xffff;
    vidstate.xcdxxformat.EXSYNC &= ~0;
    vidstate.xcdxxformat.exsync &= ~0xffff;
    double prinPeriod = 1.0, exsyncPeriod = 1.0;
    int shift = 0;
    // Only extint 101 derives the counts from framerate; otherwise both stay at 1 with shift 0.
    if (xcvarstate.extint == 101) {
        // Split the frame period into equal exsync and prin halves,
        // halving both until each fits in 16 bits
        adjstate.pixcistep = 4.0 / adjstate.camclock;
        // Example: camclock 40 and framerate 0.001 give 1/0.001/2/0.1 = 5000 counts for each half.
        exsyncPeriod = 1.0 / adjstate.framerate / 2.0 / adjstate.pixcistep;
        prinPeriod = exsyncPeriod;
        adjstate.framerate = 1.0 / (
            (prinPeriod + exsyncPeriod) * adjstate.pixcistep);
        // Example: 200000 counts halve to 100000 at shift 1 and 50000 at shift 2, which fits, so
        // each count then spans four pixcisteps.
        while (shift < 7 && ((int)exsyncPeriod > 65535 || (int)prinPeriod > 65535)) {
            exsyncPeriod /= 2.0;
            prinPeriod /= 2.0;
            shift++;
        }
        // The loop stops at shift 7, the top of the field; counts still too large there are
        // clamped to 16 bits.
        if (shift >= 7) {
            shift = 7;
            exsyncPeriod = Math.min (exsyncPeriod, 65535.0);
            prinPeriod = Math.min (prinPeriod, 65535.0);
        }
    }
    // Keeps each count at least 1, including when extint is not 101.
    prinPeriod = Math.max (prinPeriod, 1.0);
    exsyncPeriod = Math.max (exsyncPeriod, 1.0);

    // Values up to 65535 wrap to negative shorts here; readers mask with 0xFFFF to recover them.
    vidstate.xcdxxformat.exsync = (short)IntX.round (exsyncPeriod);
    vidstate.xcdxxformat.prin = (short)IntX.round (prinPeriod);
    vidstate.xcdxxformat.PRINC |= shift << 7;
    vidstate.vidformat.is.framerate = IntX.doubleToRatio (
        adjstate.framerate, 1073741824, 0);
}
/*
*******************  FRAMEMODE  ******************
*/
private void framemode (Kpxvidstate vidstate) {
    // Reads the panel's camstate field, not a parameter.
    final Varian4030RSettings xcvarstate =
        (Varian4030RSettings)camstate;
    // For extint 101, an edge trigger gives periodicity 8 in continuous mode and 2 in single shot;
    // otherwise bit 1 alone gives 1 and neither bit gives 4. extint 105 always gives 1, and other
    // extint values leave the setting unchanged.
    if ((vidstate.xcdxxformat.PRINC & 1) == 1 &&
            adjstate.trigmode == 99 &&
            xcvarstate.extint == 101)
        vidstate.vidformat.is.fieldperiodicity = 8;
    else if ((vidstate.xcdxxformat.PRINC & 1) == 1 &&
            adjstate.trigmode == 115 &&
            xcvarstate.extint == 101)
        vidstate.vidformat.is.fieldperiodicity = 2;
    else if ((vidstate.xcdxxformat.PRINC & 3) == 2 &&
            xcvarstate.extint == 101)
        vidstate.vidformat.is.fieldperiodicity = 1;
    else if ((vidstate.xcdxxformat.PRINC & 3) == 0 &&
            xcvarstate.extint == 101)
        vidstate.vidformat.is.fieldperiodicity = 4;

    if (xcvarstate.extint == 105)
        vidstate.vidformat.is.fieldperiodicity = 1;
}
/*
*************************************************************
**********************  A C T I O N  ************************
*************************************************************
*/
public void muiAction (Object target, Object action, Object info) {
    // Action 512 from btn_std, the value it was created with, opens the sketch and returns without
    // reading inputs.
    if (target.equals (btn_std)) {
        if (action instanceof Integer) switch (((Integer)action).intValue()) {
            case 512: mesgAdjustSketch();
                return;
		}
    }
    // An input widget's value is copied into adjstate before the superclass handles the action.
    if (target instanceof MuiInput) getMuiInput (target);
    super.muiAction1 (target, action);
}
}
