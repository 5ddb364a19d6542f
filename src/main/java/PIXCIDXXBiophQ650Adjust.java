import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * <I>PIXCIDXXBiophQ650Adjust</I> provides a capture adjustment panel
 * for the BioPhotonics Q650 camera.
 *
 * <P><I>PIXCIDXXBiophQ650Adjust</I> is composed of a
 * <I>BioPhotonicsQ650Control</I> panel
 * for controlling the camera and of
 * the <I>XCAPCaptureAdjust2</I> controls
 * for the image capture initiation from the frame grabber.
 */

class PIXCIDXXBiophQ650Adjust extends XCAPCaptureAdjust2
    implements MuiInputee {

/**
 * Shorthand to the {@link PIXCIDXXBiophQ650Parms#keeper
 * keeper} for the parameter class.
 */
final PIXCIDXXBiophQ650Parms keeper = PIXCIDXXBiophQ650Parms.keeper;

MuiDoxInput
    /**
     * The trigger mode input.
     */
    dox_trigmode;
/**
 * The frame rate input.
 */
MuiNumInput ni_framerate;
MuiNumInput ni_trigerate;

/**
 * The interface to <I>triginput</I>.
 */
MuiListInput lst_triginput;

MuiFlip flp_framerate;

/**
* Shorthand to the adjust parameters.
*/
PIXCIDXXBiophQ650State adjstate;

BioPhotonicsQ650Control pan_camctrl;
MuiCard card, card0;

MuiBoxN box_trig;
/**
 * Constructs <I>PIXCIDXXBiophQ650Adjust</I>.
 *
 * @param top
 * The owning frame.
 *
 * @param kpxlib
 * The {@link Kpxlib Kpxlib} providing access to the frame grabber.
 *
 * @param obj
 * The {@link VideoImageObj} image; may be <I>null</I>.
 *
 * @param imgcb
 * The video image worker.
 *
 * @param options
 * A set of bit flags representing various options.
 *
 * @param flags
 * Additional flags.
 *
 * @param title
 * The title of the camera control box.
 */

public PIXCIDXXBiophQ650Adjust(MuiFrame top,
    Kpxlib kpxlib, VideoImageObj obj, ImageVorkerVideo imgcb,
    int options, int flags, String title) {
super(top, kpxlib, obj, imgcb, true, options);

// Option bit 0 discards saved camera and adjust state and starts from defaults.
if ((options&1) != 0 ||
        keeper.camstate[getUnitID()] == null) {
    keeper.camstate[getUnitID()] = new BioPhotonicsQ650State(); }

// Get our adjust params.

if ((options&1) == 0 &&
        keeper.adjstate[getUnitID()] != null)
    captadjparms = adjstate = (PIXCIDXXBiophQ650State)
        keeper.adjstate[getUnitID()].clone();
else captadjparms = adjstate = new PIXCIDXXBiophQ650State();

// Option bit 2 resets the saved serial parameters.
if ((options&4) != 0 ||
        keeper.rs232parm[getUnitID()] == null)
    keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();

// Working on a clone leaves the keeper's copy unchanged until dispose saves it.
camstate = (BioPhotonicsQ650State)
    keeper.camstate[getUnitID()].clone();
camctrl = pan_camctrl = new BioPhotonicsQ650Control(this, (BioPhotonicsQ650State) camstate, keeper.rs232parm[getUnitID()], title, "",
        (options&0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

// Build artifacts.

final MoiFrases frases = new MoiFrases(getClass());

/*
Whether the frame grabber generates periodic exposure pulses.
*/

dox_trigmode = new MuiDoxInput(this,
        new RefIntVar(adjstate.trigmode),
        -1, true,
        131072);
dox_trigmode.addItem(frases, "Single Shot", 's', true);
dox_trigmode.addItem(frases, "Continuous", 'c', true);
dox_trigmode.fixVar();
dox_trigmode.setTip(frases,
    "In camera modes where initiation of each exposure is controlled"
    +" externally (to the camera),"
    +" whether the frame grabber is to continuously generate periodic"
    +" exposure pulses.");

/*
Which edge of the external trigger, if any, initiates exposures.
*/
lst_triginput =
    new MuiListInput(this,
        new RefIntVar(adjstate.triginput),
        frases, "Trigger Input",
        MuiStyle.intWidth,
        true, 32);
lst_triginput.addItem(frases, "None", 'n');
lst_triginput.addItem(frases, "Rising Edge", '+');
lst_triginput.addItem(frases, "Falling Edge", '-');
lst_triginput.fixVar();
lst_triginput.setTip(frases,
    "In camera modes where initiation of each exposure is controlled"
    +" externally (to the camera),"
    +" how each single exposure is to be triggered:"
    +" By clicking Snap (no external trigger),"
    +" the rising edge of an external trigger,"
    +" or the falling edge of an external trigger.");

/*
The rate of the periodic exposure pulses.
*/
ni_framerate = new MuiNumInput(this, frases, "Controlled Frame Rate",
    null, new RefDblVar(adjstate.framerate),
    new MoiConstraintDblFreq(
        adjstate.frameratemin*adjstate.camclock,
        adjstate.frameratemax),
    new MoiStrDblFreq(
        102,
        3,
        MuiStyle.intWidth,
        786438,
        262144,
        262144),
    new MoiIncDecDbl(1.0, 1.0, 5, 4),
    MuiStyle.intWidth,
    -1069481952);
ni_framerate.setTip(frases,
    "In camera modes where the initiation of each exposure is controlled"
    +" externally (to the camera) and where the frame grabber is"
    +" generating periodic exposure pulses,"
    +" the period, or rate, of the exposure pulses.");

ni_trigerate = new MuiNumInput(this, frases, "Min. Retrigger Period",
    null, new RefDblVar(adjstate.framerate),
    new MoiConstraintDblFreq(
        adjstate.frameratemin*adjstate.camclock,
        adjstate.frameratemax),
    new MoiStrDblFreq(
        102,
        3,
        MuiStyle.intWidth,
        786528,
        32,
        262144),
    new MoiIncDecDbl(1.0, 1.0, 5, 4),
    MuiStyle.intWidth,
    -1069481952);
ni_trigerate.setTip(frases,
    "The minimum period after application of one trigger during"
    +" which any additional triggers to the frame grabber are"
    +" ignored."); 


// Both rate inputs share one grid slot; setMuiDisable picks 'f' or 't'.
flp_framerate = new MuiFlip();
flp_framerate.addFlip('f', ni_framerate);
flp_framerate.addFlip('t', ni_trigerate);

// Loads every widget value into adjstate before the enable states are computed.
getMuiInput(null);
setMuiDisable(camstate);

// ASSEMBLE PANELS

box_trig = new MuiBoxN(frases, "Trigger",
    new GridBagLayout(), 3407872);
AwtX.gridBagAdd(box_trig,
    0, GridBagConstraints.RELATIVE,
    1, 1,
    GridBagConstraints.EAST,
    flp_framerate);
AwtX.gridBagAdd(box_trig,
    0, GridBagConstraints.RELATIVE,
    1, 1,
    GridBagConstraints.EAST,
    lst_triginput);
AwtX.gridBagAdd(box_trig,
    0, GridBagConstraints.RELATIVE,
    1, 1,
    GridBagConstraints.EAST,
    dox_trigmode,
    MuiStyle.getScaledVerticalInsets(50));

MuiBoxN resBox = new MuiBoxN(frases, "Resolution",
    new GridBagLayout(), 3407872);
AwtX.gridBagAdd(resBox,
    0, GridBagConstraints.RELATIVE,
    1, 1,
    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
    btn_aoiall,
    MuiStyle.getScaledVerticalInsets());
AwtX.gridBagAdd(resBox,
    0, GridBagConstraints.RELATIVE,
    1, 1,
    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
    btn_aoisub);

card0 = new MuiCard(393216);
card0.addCard(frases, "Buf", "Capt Buf", this.box_bufs);
card0.addCard(frases, "Res", "Capt Res", resBox);
card0.addCard(frases, "Trig", "Capt Trig", box_trig);

card = new MuiCard(1310720);
card.addCard(frases, "Capt", new MuiBox1(frases,
    "Capture",
    new MuiBorderPanel(
        null, null,
        card0,
        null,
        this.box_live
        )));
card.addCard(frases, "Preset", this.pan_saved);

swingSetLayout(new BorderLayout());
swingAdd(BorderLayout.CENTER, new MuiBox1(
        title,
        this.pan_camctrl));
swingAdd(BorderLayout.WEST, new MuiBox1(
        obj == null ? kpxlib.getBoardName() : 
            kpxlib.modelName(kpxlib.getConfModel(obj.getUnitID()),true),
        card));

pack();

setDefaultLocation();

setVisible(true);

// Unless standalone, install the hooks now.

if ((options&0x40) == 0) {
    super.setHooks(); }


}

protected void setHooks() {
if ((_options&0x40) != 0 &&
        pan_camctrl instanceof BioPhotonicsQ650Control) {
    pan_camctrl.showAndTell(); }

super.setHooks();
}

public void dispose() {
// State is read from the camera panel, so it is saved before the panel is disposed.
if (pan_camctrl != null) {
    // Save the panel's settings for the next construction.
    try { keeper.camstate[getUnitID()] =
        (BioPhotonicsQ650State)pan_camctrl.getCameraState(); }
    catch (ClassCastException e) { }
    keeper.rs232parm[getUnitID()] =
        (RS232SerialControlParms)pan_camctrl.getRS232Parms();
    // Cloned so the keeper's saved copy is independent of this panel's adjstate.
    keeper.adjstate[getUnitID()] = (PIXCIDXXBiophQ650State)adjstate.clone();
    }
if (pan_camctrl != null) pan_camctrl.dispose(); 
super.dispose();
}

public static int getAdjustPanelType() {
return TYPECAMERACUSTOM; }

/**
 * Snaps the trigger parameters of a <I>PIXCIDXXBiophQ650Adjust</I>.
 */
protected void snapExsyncParameters(RefString ret, Object[] args) {
// Only widgets in the trigger box are snapped.
snapParameters(ret, args, box_trig);
}

/*
 * Sets the adjust state contents based on panel settings.
 */

void getMuiInput(Object oi) {
adjstate.trigmode = this.dox_trigmode.getTheVar().get();
adjstate.triginput = lst_triginput.getTheVar().get();

// A null source reads every input; otherwise only the input that changed is read.
if (oi == null || oi== ni_framerate)
    adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
if (oi == null || oi== ni_trigerate)
    adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
super.getMuiInput(oi);
}

/**
 * Reflect the adjust state contents in panel widgets.
 */

void setMuiInput() {
dox_trigmode.updateVar(this.adjstate.trigmode);
ni_framerate.updateVar(adjstate.framerate);
ni_trigerate.updateVar(adjstate.framerate);
lst_triginput.updateVar(adjstate.triginput);
super.setMuiInput();
}

/**
 * Disable and enable the panel widgets.
 */

void setMuiDisable(CameraState cs, 
        Jxcformat jxcform, Jpxcamcard jpxcamc, Jpxvidmode jpxmode) {
BioPhotonicsQ650State bccs =
    (BioPhotonicsQ650State)cs;
    
// SAVE PANEL WIDGET DISABLE STATE, TO DETECT NEWLY ENABLED WIDGETS.
boolean trigmode = dox_trigmode.getActive();
boolean framerate = ni_framerate.getActive();
boolean triginput = lst_triginput.getActive();
boolean trigerate = ni_trigerate.getActive();

// Trigger mode is only offered in 'p' timing without an external trigger, since an external
// trigger forces continuous mode.
dox_trigmode.setActive(
        bccs.timing == 'p'
        && adjstate.triginput == 'n',
        0);
ni_framerate.setActive(bccs.timing != 'c'
        && adjstate.trigmode == 'c'
        && adjstate.triginput == 'n',
        bccs.timing == 'c'
        ? 3 : 0);
lst_triginput.setActive(bccs.timing == 'p',
            0);
// The retrigger period applies only when an external edge is selected.
ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-',
            0);
// The flip shows the retrigger period for an external edge and the frame rate otherwise.
flp_framerate.setFlip(adjstate.triginput != '+' && adjstate.triginput != '-' ? 'f' : 't');

// IF ANY WAS NEWLY ENABLED, DISPLAY THE TRIGGER PANE.
if ((!trigmode && this.dox_trigmode.getActive())
        || (!framerate && this.ni_framerate.getActive())
        || (!triginput && this.lst_triginput.getActive())
        || (!trigerate && this.ni_trigerate.getActive())) {
    // Switching only on a newly enabled widget avoids jumping to the trigger pane on every
    // refresh.
    try {
	// card and card0 are assigned late in the constructor, so calls before then find them null.
	if (card != null && card0 != null) {
	    this.card.setCard("Capt");
	    this.card0.setCard("Trig");
	    }
	}
    catch (IllegalArgumentException e) { };
    }

super.setMuiDisable(cs, jxcform, jpxcamc, jpxmode);

}

/**
 * Set new constraints in panel widgets.
 */

void setMuiConstraints(CameraState pscs, 
        Jxcformat jxcform, Jpxcamcard jpxcamc, Jpxvidmode jpxmode) {
ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        adjstate.frameratemin*adjstate.camclock,
        adjstate.frameratemax));
ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        adjstate.frameratemin*adjstate.camclock,
        adjstate.frameratemax));
adjstate.framerate = Math.min(adjstate.frameratemax,
        Math.max(adjstate.frameratemin*adjstate.camclock,
            adjstate.framerate));

super.setMuiConstraints(pscs, jxcform, jpxcamc, jpxmode);

}

/**
 * Update panel controls from the format.
 */

void formatToCameraAndWidgets(CameraState cs,
        Jxcformat jxcform, Jpxcamcard jpxcamc, Jpxvidmode jpxmode,
        Jpxvidparm jpxvidp) {
BioPhotonicsQ650State bccs = (BioPhotonicsQ650State)cs;
double controlperiod;
double cycletm;

// Bit 1 of argument 0 selects continuous pulse generation.
if ((jpxcamc.initialargs[0]&2) == 0) {
    adjstate.trigmode = 's'; }
else {
    adjstate.trigmode = 'c'; }
// Stays at the maximum unless 'p' timing rebuilds it from the packed counts.
adjstate.framerate = adjstate.frameratemax;

if (bccs.timing == 'p') {
    final int 
        phs1_width = 4;
    controlperiod = phs1_width / adjstate.camclock
        * (((jpxcamc.initialargs[1] >> 16) & 0xFFFF) + phs1_width);
    // Bits 7 to 9 hold a power-of-two scale from 0 to 7, the inverse of the halvings in ratecalc.
    controlperiod *= Math.pow(2,
        (jpxcamc.initialargs[0] & 0x380) >> 7);
    cycletm = adjstate.framevalid*adjstate.pixperchannel/adjstate.camclock;
    // Exposure is held in milliseconds, so it is divided by 1000 to get seconds.
    adjstate.framerate = 1. / (controlperiod + cycletm + bccs.exposure/1000.); }
	
// Bit 0 enables the external trigger and bit 4 selects the falling edge. Bit 4 alone is treated as
// no trigger.
switch (jpxcamc.initialargs[0] & (1 | 16)) {
	case 16:
case 0:
    adjstate.triginput = 'n'; break;
case 1:
    adjstate.triginput = '+'; break;
case 1|16:
    adjstate.triginput = '-'; break;
	}

// Note that this framemode() depends on some state we just set.
framemode(cs, jxcform, jpxcamc);

} // formatToCameraAndWidgets

/**
 * Update format and panel controls from the camera.
 */

void cameraToFormatAndWidgets(CameraState cs,
        Jxcformat jxcform, Jpxcamcard jpxcamc, Jpxvidmode jpxmode,
        Jpxvidparm jpxvidp) {
BioPhotonicsQ650State bccs = (BioPhotonicsQ650State)cs;

// With camera timing 'c' the frame grabber drives no exposures, so trigger settings and both
// arguments are cleared.
if (bccs.timing == 'c') {
    adjstate.trigmode = 's';
    adjstate.triginput = 'n';
    jpxcamc.initialargs[0] = 0;
    jpxcamc.initialargs[1] = 0; }

else {
    jpxcamc.initialargs[0] |= 4;
    jpxcamc.initialargs[0] |= 8; }

// Scan mode 'p' gives 496 lines at up to 30 fps; any other mode gives 243 lines at up to 60 fps.
if (bccs.scanmode == 'p') {
    jxcform.pxform.ydim = (496);
    adjstate.framevalid = 496;
    adjstate.frameratemax = 30.; }
else {
    jxcform.pxform.ydim = (243);
    adjstate.framevalid = 243;
    adjstate.frameratemax = 60.; }
// Starting at the maximum lets ratecalc derive the control period from whatever time remains.
adjstate.framerate = adjstate.frameratemax;

ratecalc(bccs, jxcform, jpxcamc);
}

/**
 * Update camera and format from all panel controls.
 */

void widgetsToCameraAndFormat(CameraState cs,
        Jxcformat jxcform, Jpxcamcard jpxcamc, Jpxvidmode jpxmode,
        Jpxvidparm jpxvidp, Object obj) {
BioPhotonicsQ650State bccs = (BioPhotonicsQ650State)cs;
// Arguments are rebuilt from scratch each time, so no bit from a prior setting survives.
jpxcamc.initialargs[0] = 0;
jpxcamc.initialargs[1] = 0;
jpxcamc.initialargs[0] |= 4;
jpxcamc.initialargs[0] |= 8;

// An external trigger implies continuous mode.
if (adjstate.triginput != 'n')
    adjstate.trigmode = 'c';
if (adjstate.trigmode == 'c')
    jpxcamc.initialargs[0] |= 2;

// ratecalc masks with 0xfc7f and so keeps bits 0 to 4 set here and below.
ratecalc(bccs, jxcform, jpxcamc);

// Encoding mirrors the decoding in formatToCameraAndWidgets.
switch (adjstate.triginput) {
	case '+':
    jpxcamc.initialargs[0] |= 1;
    jpxcamc.initialargs[0] &= ~16;
    break;
	case '-':
    jpxcamc.initialargs[0] |= 1;
    jpxcamc.initialargs[0] |= 16;
    break;
	case 'n':
    jpxcamc.initialargs[0] &= ~1;
    break;
	}

} // widgetsToCameraAndFormat

private void ratecalc(CameraState cs,
        Jxcformat jxcform, Jpxcamcard jpxcamc) {
BioPhotonicsQ650State bccs = (BioPhotonicsQ650State)cs;
// Clear the scale bits and the upper halves of both arguments.
jpxcamc.initialargs[0] &= 0xfc7f;
jpxcamc.initialargs[1] &= 0xffff;

// Outside 'p' timing these stay 1, so the packed upper halves hold 1 and the scale stays 0.
double hiperiod = 1;
double loperiod = 1;
int log2over = 0;

if (bccs.timing == 'p') {
    
    final int 
        phs1_width = 4;
    
    double line_time = phs1_width / adjstate.camclock;
    
    double readouttm = adjstate.framevalid*adjstate.pixperchannel/adjstate.camclock;
    double exposuretm = bccs.exposure/1000.;
    // Clamped at 0 when exposure plus readout already exceed the requested period. For example, 10
    // ms exposure plus 5 ms readout with 100 fps requested gives 0, and the rate below becomes
    // 1/15 ms, about 66.7 fps.
    double controlperiod = Math.max(0, 1./adjstate.framerate - exposuretm - readouttm);
    
    // CALC: period to stretch to, in lines.
    double lines = controlperiod / line_time;
    adjstate.framerate = 1./(
        readouttm
        + exposuretm
        + controlperiod);
    
    // FORCE INTO 16 BITS, COUNTING THE HALVINGS.
    hiperiod=1;
    // Halve the line count until it fits the 16-bit field, at most 7 times, counting the halvings
    // in log2over for the 3-bit scale field at bits 7 to 9.
    while (log2over < 7
            && (((int)lines) > 65535
                || ((int)hiperiod) > 65535)) {
        lines /= 2;
        hiperiod /= 2;
        log2over++; }
    // The 3-bit field holds at most 7, so the count is capped there and any remaining excess is
    // clamped to 65535.
    if (log2over >= 7) {
        log2over = 8 - 1;
        lines = Math.min(lines, 65535.); 
        hiperiod = Math.min(hiperiod, 65535.); }
    // phs1_width is subtracted here and added back when decoding in formatToCameraAndWidgets, so
    // the stored count round-trips.
    loperiod = lines - phs1_width;
    
    }

// Scale goes in bits 7 to 9, hiperiod in the upper half of argument 0, and loperiod in the upper
// half of argument 1. Values below 1 are raised to 1.
jpxcamc.initialargs[0] |= log2over << 7;
jpxcamc.initialargs[0] |= (int)(Math.max(hiperiod,1))<<16;
jpxcamc.initialargs[1] = (int)(Math.max(loperiod,1))<<16;
// The rate is expressed as fields per vbsecs (100) seconds, so 30 fps becomes 3000.
jxcform.pxform.vbfields =
    (int)(100.
        * adjstate.framerate
        );
jxcform.pxform.vbsecs = 100;
/*
Driver timeout is twice the frame period.
*/
jxcform.timeout = 2 * (int)Math.ceil(1000./jxcform.pxform.vbfields);


// framemode reads the bits of argument 0, so it must run after they are written.
framemode(cs, jxcform, jpxcamc);

} // ratecalc

private void framemode(CameraState cs,
        Jxcformat jxcform, Jpxcamcard jpxcamc) {
// A triggered single shot gives 2, continuous gives 1, and anything else gives 4. Without bit 2
// the result is always 1.
if ((jpxcamc.initialargs[0] & 1) != 0
        && (jpxcamc.initialargs[0] & 2) == 0
        && (jpxcamc.initialargs[0] & 4) != 0)
    jxcform.pxform.periodic = 2;
else if ((jpxcamc.initialargs[0] & 2) != 0
        && (jpxcamc.initialargs[0] & 4) != 0)
    jxcform.pxform.periodic = 1;
else
    jxcform.pxform.periodic = 4;
if ((jpxcamc.initialargs[0] & 4) == 0)
    jxcform.pxform.periodic = 1;
}

/**
 * Invoked when an action is performed in a subordinate <I>Muiee</I>.
 *
 * @param source (As per {@link MuiInputee#muiAction(Object,
 * Object, Object) <I>MuiInputee.muiAction(,,)</I> }.)
 *
 * @param event (As per {@link MuiInputee#muiAction(Object,
 * Object, Object) <I>MuiInputee.muiAction(,,)</I> }.)
 *
 * @param extra (As per {@link MuiInputee#muiAction(Object,
 * Object, Object) <I>MuiInputee.muiAction(,,)</I> }.)
 */

public void muiAction(Object source, Object event, Object extra) {
    // INCOMING INPUT. UPDATE STATE FROM PANEL.
    if (source instanceof MuiInput) getMuiInput(source);
    super.muiAction1(source, event);
    }
}
