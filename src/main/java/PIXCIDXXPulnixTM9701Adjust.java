/*
 * Builds and runs an adjustment window for one capture unit, translating between three forms of
 * the same setup: the camera settings (camstate), the panel's adjustment state (adjstate), and the
 * two packed words jpxcamcard.initialargs[0] and [1]. The constructor restores or creates per-unit
 * state from the shared keeper, builds the trigger, rate and exposure inputs and lays them out in
 * cards, and dispose writes the state back to keeper. widgetsToCameraAndFormat and
 * cameraToFormatAndWidgets pack the words through controlbits, ratecalc and framemode, while
 * formatToCameraAndWidgets unpacks them back into adjstate and camstate. getMuiInput and
 * setMuiInput copy values between the widgets and adjstate, and setMuiDisable enables only the
 * controls that apply to the current camera mode.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXPulnixTM9701Adjust extends XCAPCaptureAdjust2
    implements MuiInputee
{
/**
 * Shared holder whose camstate and adjstate arrays are indexed by getUnitID(), so each unit keeps
 * its own saved state across panel instances.
 */
final PIXCIDXXPulnixTM9701Parms keeper = PIXCIDXXPulnixTM9701Parms.keeper;

MuiNumInput ni_exposure;
MuiNumInput ni_framerate;
MuiNumInput ni_trigerate;
MuiListInput lst_triginput;
MuiListInput lst_videomode;
MuiDoxInput dox_trigmode;
/**
 * Shows either ni_framerate (key 'f') or ni_trigerate (key 't'), chosen in setMuiDisable from
 * adjstate.triginput.
 */
MuiFlip flp_framerate;

MuiStdBtn btn_std;
PIXCIDXXPulnixTM9701State adjstate=null;
PulnixTM1000Switches pan_camctrl;

MuiCard card, card0;

String camtitle;

int model;
int submodel;

MuiDialog dlg_info;
MuiBoxN box_trig;

//
public PIXCIDXXPulnixTM9701Adjust(MuiFrame frame, Kpxlib klb, VideoImageObj vio, ImageVorkerVideo ivw,
                int options, int model, int submodel, String camtitle)
{
super(frame, klb, vio, ivw, true, options);
this.camtitle=camtitle;
this.submodel=submodel;
this.model=model;
// Bit 0 of options forces fresh camera settings even when the keeper holds some; a null entry, as
// on the first open for this unit, also gets fresh settings.
if ((options&1)!=0 || keeper.camstate[getUnitID()]==null) {
    keeper.camstate[getUnitID()] = new PulnixTM1000Settings();
}
if ((options&1)==0 && keeper.adjstate[getUnitID()]!=null) {
    // The panel edits its own clone of the saved state, and dispose stores a clone back, so the
    // keeper entry changes only when the panel closes.
    captadjparms = adjstate = (PIXCIDXXPulnixTM9701State)keeper.adjstate[getUnitID()].clone();
}
else {
    captadjparms = adjstate = new PIXCIDXXPulnixTM9701State();
}
camstate = (PulnixTM1000Settings)keeper.camstate[getUnitID()].clone();

// CONTROLS

camctrl = pan_camctrl = new PulnixTM1000Switches(this,
                                (PulnixTM1000Settings)camstate,
                                "TM9701");


// ADJUSTMENTS
MoiFrases frsobj = new MoiFrases(getClass());

// Choices are stored as the char codes 'n', 'a' and 'i' in adjstate.videomode, and the rest of the
// class tests those characters.
lst_videomode = new MuiListInput(this,new RefIntVar(adjstate.videomode),
        frsobj, "Trigger Mode", MuiStyle.intWidth, true, 32);
lst_videomode.addItem(frsobj,"Normal",'n');
lst_videomode.addItem(frsobj,"Asynchronous",'a');
lst_videomode.addItem(frsobj,"Integrating",'i');
lst_videomode.fixVar();


dox_trigmode = new MuiDoxInput(this,new RefIntVar(adjstate.trigmode),-1,
        true,131072);
dox_trigmode.addItem(frsobj,"Single Shot",'s',true);
dox_trigmode.addItem(frsobj,"Continuous",'c',true);
dox_trigmode.fixVar();
dox_trigmode.setTip(frsobj,"In camera modes where initiation of each exposure is "+
        "controlled externally (to the camera), whether the frame grabber is to "+
        "continuously generate periodic exposure pulses.");

lst_triginput = new MuiListInput(this,new RefIntVar(adjstate.triginput),
                        frsobj, "Trigger Input", MuiStyle.intWidth, true, 32);
lst_triginput.addItem(frsobj,"None",'n');
lst_triginput.addItem(frsobj,"Rising Edge",'+');
lst_triginput.addItem(frsobj,"Falling Edge",'-');
lst_triginput.fixVar();
lst_triginput.setTip(frsobj,"In camera modes where initiation of each exposure is controlled externally "+
        "(to the camera), how each single exposure is to be triggered: By clicking "+
        "Snap (no external trigger), the rising edge of an external trigger, or "+
        "the falling edge of an external trigger.");

ni_exposure = new MuiNumInput(this, frsobj, "Controlled Exposure",
     null, new RefDblVar(adjstate.exposure),
            new MoiConstraintDblTime(1.0*adjstate.linetime*1e3,
            Math.pow(2.0,16.0)*Math.pow(2.0,7.0)*adjstate.linetime*1e3),
            new MoiStrDblTime(102,3,MuiStyle.intWidth,15,2,2),
            new MoiIncDecDbl(1.0),MuiStyle.intWidth,-1069481952);
ni_exposure.setTip(frsobj,"In camera modes where the duration of each exposure is "+
        "controlled externally (to the camera) and by the frame grabber, "+
        "the duration of the exposure pulses.");

// The starting top of 30 frames/s is replaced in setMuiConstraints, which allows 60 unless int_non
// is 'n'.
ni_framerate = new MuiNumInput(this, frsobj, "Controlled Frame Rate",
        null, new RefDblVar(adjstate.framerate),
            new MoiConstraintDblFreq(1.0/200,30.0),
            new MoiStrDblFreq(102,3,MuiStyle.intWidth,
            786438,
            262144,262144),
            new MoiIncDecDbl(1.0,1.0,5,4),
            MuiStyle.intWidth, -1069481952);
ni_framerate.setTip(frsobj,"In camera modes where the initiation of each exposure is "+
        "controlled externally (to the camera) and where the frame grabber is generating "+
        "periodic exposure pulses, the period, or rate, of the exposure pulses.");

// Reads and writes the same adjstate.framerate field as ni_framerate; flp_framerate shows only one
// of the two at a time.
ni_trigerate = new MuiNumInput(this, frsobj, "Min. Retrigger Period",
        null, new RefDblVar(adjstate.framerate),
            new MoiConstraintDblFreq(1.0/200,30.0),
            new MoiStrDblFreq(102,3,MuiStyle.intWidth,
            786528,
            32,262144),
            new MoiIncDecDbl(1.0,1.0,5,4),
            MuiStyle.intWidth, -1069481952);
ni_trigerate.setTip(frsobj,"The minimum period after application of one trigger "+
        "during which any additional triggers to the frame grabber are ignored.");

btn_std = new MuiStdBtn(this,4194816,64);

//Only one of the rate inputs is shown at a time,
//depending on the trigger input.
flp_framerate = new MuiFlip();
flp_framerate.addFlip('f',ni_framerate);
flp_framerate.addFlip('t',ni_trigerate);

// Copies every widget value into adjstate so setMuiDisable sees current triginput and trigmode;
// card and card0 are still null here, so setMuiDisable skips its tab switch.
getMuiInput(null); //for mui fix
setMuiDisable(camstate);

box_trig=new MuiBoxN(frsobj, "Trigger", new GridBagLayout(), 3407872);
AwtX.gridBagAdd(box_trig,
                0,GridBagConstraints.RELATIVE,
                1,1,GridBagConstraints.EAST,
                ni_exposure);
AwtX.gridBagAdd(box_trig,
                0,GridBagConstraints.RELATIVE,
                1,1,GridBagConstraints.EAST,
                flp_framerate);
AwtX.gridBagAdd(box_trig,
                0,GridBagConstraints.RELATIVE,
                1,1,GridBagConstraints.EAST,
                lst_triginput);
// This input is placed only when XXAP.okObscureEPIX() returns true, and setMuiDisable disables it
// on every call.
if (XXAP.okObscureEPIX()) {
AwtX.gridBagAdd(box_trig,
                0,GridBagConstraints.RELATIVE,
                1,1,GridBagConstraints.EAST,
                lst_videomode);
}
AwtX.gridBagAdd(box_trig,
                0,GridBagConstraints.RELATIVE,
                1,1,GridBagConstraints.EAST,
                dox_trigmode,
                MuiStyle.getScaledVerticalInsets(50));

MuiBoxN box_aoi = new MuiBoxN(frsobj, "Resolution", new GridBagLayout(), 3407872);
AwtX.gridBagAdd(box_aoi,
                0,GridBagConstraints.RELATIVE,
                1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
                btn_aoiall,MuiStyle.getScaledVerticalInsets());
AwtX.gridBagAdd(box_aoi,
                0,GridBagConstraints.RELATIVE,
                1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
                btn_aoisub);

// setMuiDisable selects tabs by the names "Capt" and "Trig", so those card names must stay in step
// with it.
card0 = new MuiCard(393216);
card0.addCard(frsobj, "Buf", "Capt Buf", box_bufs);
card0.addCard(frsobj, "Res", "Capt Res", box_aoi);
card0.addCard(frsobj, "Trig", "Capt Trig", box_trig);
card = new MuiCard(1310720);
card.addCard(frsobj, "Capt", new MuiBox1(frsobj,"Capture",new MuiBorderPanel(null, null, card0, null, box_live)));
card.addCard(frsobj, "Preset", pan_saved);

swingSetLayout(new BorderLayout());
swingAdd("West", new MuiBox1(null==vio ?
        klb.getBoardName() : klb.modelName(klb.getConfModel(vio.getUnitID()), true), card));
swingAdd("Center", new MuiBox1(camtitle,
            new MuiBorderPanel(null, pan_camctrl, null, null,
                               new MuiBox1(btn_std, 3407872))));

pack();
setDefaultLocation();
setVisible(true);
// Calls the superclass hook setup directly when option bit 0x40 is clear, not this class's
// override.
if ((options&0x40)==0) super.setHooks();
}

/**
 * Both branches end in the superclass hook setup.
 */
protected void setHooks()
{
    if ((_options&0x40)!=0) {
        ;
    }
    super.setHooks();
}

/**
 * Saves the camera state from pan_camctrl and a clone of adjstate into keeper for this unit, so a
 * later panel opened with options bit 0 clear restores them; if getCameraState returns another
 * type, the ClassCastException is swallowed and the previous camstate entry stays.
 */
public void dispose()
{
    if (pan_camctrl!=null) {
        try {
        keeper.camstate[getUnitID()] =
            (PulnixTM1000Settings)pan_camctrl.getCameraState();
        }
        catch (ClassCastException ex) {
            ;
        }
        keeper.adjstate[getUnitID()] = (PIXCIDXXPulnixTM9701State)adjstate.clone();
    }
    if (pan_camctrl!=null) pan_camctrl.dispose();
    super.dispose();
}

//
public static int getAdjustPanelType() {
return TYPECAMERACUSTOM;
}

//
protected void snapExsyncParameters(RefString ret, Object[] args)
{
    // The exsync snapshot covers only the trigger box.
    snapParameters(ret, args, box_trig);
}

//
void getMuiInput(Object target)
{
//adjustment parms
adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
adjstate.triginput = lst_triginput.getTheVar().get();
adjstate.videomode = lst_videomode.getTheVar().get();
adjstate.trigmode = dox_trigmode.getTheVar().get();
// A null target copies everything, so both rate inputs are read and ni_trigerate wins because it
// is read last; otherwise only the rate input that fired writes framerate, so the hidden one
// cannot overwrite it.
if (target==null || target==ni_framerate)
    adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
if (target==null || target==ni_trigerate)
    adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
super.getMuiInput(target);
}

//
void setMuiInput()
{
//adjustment parms
ni_exposure.updateVar(adjstate.exposure);
// Both rate inputs display the same adjstate.framerate value.
ni_framerate.updateVar(adjstate.framerate);
ni_trigerate.updateVar(adjstate.framerate);
lst_triginput.updateVar(adjstate.triginput);
lst_videomode.updateVar(adjstate.videomode);
dox_trigmode.updateVar(adjstate.trigmode);
super.setMuiInput();
}

//
void setMuiConstraints(CameraState camstate,Jxcformat jxcformat,
    Jpxcamcard jpxcamcard,Jpxvidmode vidmode)
{
double tmin, tmax, fmin, fmax;
PulnixTM1000Settings dstate;
dstate = (PulnixTM1000Settings)camstate;
tmin = 1.0*adjstate.linetime*1e3;
tmax = Math.pow(2.0,16.0)*Math.pow(2.0,7.0)*adjstate.linetime*1e3;
fmin = 1/200.0;
fmax = 60.0;
// Example: int_non 'n' keeps the cap at 30 frames/s, and any other value allows 60.
if (dstate.int_non=='n') fmax = 30.0;

ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(tmin,tmax));
ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(fmin,fmax));
ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(fmin,fmax));

//Clamp values to the constraints
adjstate.exposure = Math.min(tmax,Math.max(tmin,adjstate.exposure));
adjstate.framerate = Math.min(fmax,Math.max(fmin,adjstate.framerate));

// ratecalc can add the exposure count to minprinc, so each constraint pass sets it back to its
// base of 525.
adjstate.minprinc = 525;
super.setMuiConstraints(camstate,jxcformat,jpxcamcard,vidmode);
}

//
void setMuiDisable(CameraState camstate,Jxcformat jxcformat,
    Jpxcamcard jpxcamcard,Jpxvidmode vidmode)
{
PulnixTM1000Settings dstate;
dstate = (PulnixTM1000Settings)camstate;
// Records which controls were active before, so that a control newly enabled below can be
// detected.
boolean ln0 = lst_triginput.getActive();
boolean ln1 = ni_framerate.getActive();
boolean ln2 = ni_exposure.getActive();
boolean ln3 = dox_trigmode.getActive();
boolean ln4 = ni_trigerate.getActive();
lst_triginput.setActive((dstate.nrm_asy=='a' &&
    dstate.int_non=='n'), 0);
// Needs asynchronous camera mode with int_non 'n', no external trigger edge, and continuous
// trigger mode, which is the case where the grabber times the pulses itself.
ni_framerate.setActive(
    (dstate.nrm_asy=='a' &&
    dstate.int_non=='n' &&
    adjstate.triginput=='n' &&
    adjstate.trigmode=='c'), 0);
// Exposure is settable only with shutter 9 in that same camera mode.
ni_exposure.setActive((dstate.shutter==9 &&
    dstate.nrm_asy=='a' &&
    dstate.int_non=='n'), 0);


int noisometry = 3;
dox_trigmode.setActive(dstate.nrm_asy=='a'&&
                        dstate.int_non=='n',0);

lst_videomode.setActive(false,noisometry);

// Depends only on the trigger edge, not on the camera mode.
ni_trigerate.setActive(adjstate.triginput=='+' ||
                        adjstate.triginput=='-', 0);

flp_framerate.setFlip((adjstate.triginput=='+' ||
                        adjstate.triginput=='-' ?
                            't' : 'f'));
//When a trigger control has just become enabled,
//show the trigger tab.
if ((!ln0&&lst_triginput.getActive()) || (!ln1&&ni_framerate.getActive())
    || (!ln2&&ni_exposure.getActive()) || (!ln3&&dox_trigmode.getActive())
    || (!ln4&&ni_trigerate.getActive())) {
    // During construction card and card0 are null, so the tab switch is skipped; an
    // IllegalArgumentException from setCard is ignored so it cannot abort the enable pass.
    try {
        if (null!=card && null!=card0) {
            card.setCard("Capt");
            card0.setCard("Trig");
        }
    } catch (IllegalArgumentException ex) {
        ;
    }
}


super.setMuiDisable(camstate,jxcformat,jpxcamcard,vidmode);
}

//
void formatToCameraAndWidgets(CameraState camstate,Jxcformat jxcformat,
    Jpxcamcard jpxcamcard,Jpxvidmode vidmode,Jpxvidparm jpxvidparm)
{
PulnixTM1000Settings dstate;
dstate = (PulnixTM1000Settings)camstate;
// Decodes word 0: bit 0x2 means continuous trigger mode, bit 0x20 means asynchronous camera mode,
// and bit 0x4000 means integrating, which takes precedence over 0x20 for videomode.
if ((jpxcamcard.initialargs[0]&0x2)==0) {
    adjstate.trigmode = 's';
} else {
    adjstate.trigmode = 'c';
}
if ((jpxcamcard.initialargs[0]&0x20)!=0) {
    dstate.nrm_asy = 'a';
} else {
    dstate.nrm_asy = 'n';
}
if ((jpxcamcard.initialargs[0]&0x4000)!=0) {
    adjstate.videomode = 'i';
} else if ((jpxcamcard.initialargs[0]&0x20)!=0) {
    adjstate.videomode = 'a';
} else {
    adjstate.videomode = 'n';
}
double clkperiod = adjstate.linetime;
// The count unit is linetime unless fpgaCL2E1Series(model) holds, in which case it is
// 1024/camclock; ratecalc uses the same rule, so packing and unpacking agree.
if (fpgaCL2E1Series(model)) {
    clkperiod = 1024.0/adjstate.camclock;
}
// ts1 is the high half of word 1, ts0 the high half of word 0, and sc bits 7 to 9 of word 0.
// Example: ts1=1000, ts0=9000, sc=1 and clkperiod 1e-4 give tcont 0.2 s, tread 1.8 s and framerate
// 0.5.
int  ts1 = (jpxcamcard.initialargs[1]>>16)&0xFFFF;
int  ts0 = (jpxcamcard.initialargs[0]>>16)&0xFFFF;
int  sc  = (jpxcamcard.initialargs[0]&0x0380)>>7;
double  tcont = ts1*clkperiod*Math.pow(2,sc);
adjstate.itp = tcont;
double  tread = ts0*clkperiod*Math.pow(2,sc);
adjstate.framerate = 1/(tcont+tread);
// In asynchronous mode with shutter 9, setexposure reads adjstate.itp, so itp must be assigned
// first as it is just above.
setexposure(camstate,jxcformat,jpxcamcard);
if (
    ((jpxcamcard.initialargs[0]&0x4000)!=0) 
    &&
    (0==dstate.shutter)
    ) {
    // In integrating mode with shutter 0, the exposure comes from the packed count, converted to
    // ms.
    adjstate.exposure=tcont*1e3;
}
// All four combinations of bits 0x1 and 0x10 are handled: 0x01 is rising, 0x11 falling, and 0x10
// or 0 none.
switch (jpxcamcard.initialargs[0]&0x11) {
case 0x01:
    adjstate.triginput = '+';
    break;
case 0x11:
    adjstate.triginput = '-';
    break;
case 0x10:
case 0:
    adjstate.triginput = 'n';
    break;
}
framemode(camstate,jxcformat,jpxcamcard);
}

//
void cameraToFormatAndWidgets(CameraState camstate,Jxcformat jxcformat,
    Jpxcamcard jpxcamcard,Jpxvidmode vidmode,Jpxvidparm jpxvidparm)
{
PulnixTM1000Settings dstate;
dstate = (PulnixTM1000Settings)camstate;
// Only bit 0x4000 of word 0 and the low two bits of word 1 are cleared before being rebuilt from
// camstate; all other bits of the existing words are kept.
jpxcamcard.initialargs[0]&=~0x4000;
jpxcamcard.initialargs[1]&=~0x3;
if (dstate.nrm_asy=='a') {
    jpxcamcard.initialargs[0]|= 0x20;
    jpxcamcard.initialargs[1]|= 0x1;
    if (dstate.shutter<=9&&dstate.shutter>=5)
        jpxcamcard.initialargs[1]|= 0x2;
}

// Normal camera mode allows no external triggering, so the trigger state is forced to single shot
// with no input.
if (dstate.nrm_asy=='n') {
    adjstate.trigmode = 's';
    adjstate.triginput = 'n';
    jpxcamcard.initialargs[0]|= 0x4;
}

// setexposure must run before ratecalc, which converts adjstate.exposure into counts.
setexposure(camstate,jxcformat,jpxcamcard);
controlbits(camstate,jxcformat,jpxcamcard);
// After controlbits, which clears this bit in every branch.
if (adjstate.videomode=='i') {
    jpxcamcard.initialargs[0]|= 0x4000;
}
ratecalc(camstate,jxcformat,jpxcamcard);
framemode(camstate,jxcformat,jpxcamcard);
if (dstate.nrm_asy=='n') {
    // Bit 0x2 is the bit formatToCameraAndWidgets reads back as continuous trigger mode.
    jpxcamcard.initialargs[0]|= 0x2;
    jpxcamcard.initialargs[0]|= 0x8000000;
}
}

//
void widgetsToCameraAndFormat(CameraState camstate,Jxcformat jxcformat,
    Jpxcamcard jpxcamcard,Jpxvidmode vidmode,Jpxvidparm jpxvidparm,Object control)
{
PulnixTM1000Settings dstate;
dstate = (PulnixTM1000Settings)camstate;
// Unlike cameraToFormatAndWidgets, both words are rebuilt from zero here.
jpxcamcard.initialargs[0] = 0;
jpxcamcard.initialargs[1] = 0;

jpxcamcard.initialargs[0] |= 0x4;
if (dstate.nrm_asy=='a') {
    jpxcamcard.initialargs[0] |= 0x20;
    jpxcamcard.initialargs[1] |= 0x1;
    if (dstate.shutter<=9&&dstate.shutter>=5)
        jpxcamcard.initialargs[1] |= 0x2;
}

// Any external trigger edge forces continuous mode, so bit 0x2 is set below.
if (adjstate.triginput!='n') {
    adjstate.trigmode = 'c';
}
if (adjstate.trigmode=='c') {
    jpxcamcard.initialargs[0]|= 0x2;
}
controlbits(camstate,jxcformat,jpxcamcard);
if (control==ni_exposure) adjstate.framerate=60;  // to force adjusting rate
// ratecalc recomputes framerate from the clamped counts, so after an exposure change the forced 60
// comes back as the fastest rate the new exposure allows.
ratecalc(camstate,jxcformat,jpxcamcard);
// These bits mirror the decode in formatToCameraAndWidgets: rising sets 0x1, falling sets 0x1 and
// 0x10, and none clears 0x1.
switch (adjstate.triginput) {
case '+':
    jpxcamcard.initialargs[0] |= 0x1;
    jpxcamcard.initialargs[0] &= ~0x10;
    break;
case '-':
    jpxcamcard.initialargs[0] |= 0x1;
    jpxcamcard.initialargs[0] |= 0x10;
    break;
case 'n':
    jpxcamcard.initialargs[0] &= ~0x1;
    break;
}

// Expects 10*framerate fields in 10 s; example: 0.5 frames/s gives vbfields 5 and a timeout of
// ceil(100/5)*2 = 40. Below 0.1 frames/s vbfields truncates to 0, and the max(1, ...) keeps the
// division defined, giving a timeout of 200.
jxcformat.pxform.vbfields = (int)(10*adjstate.framerate);
jxcformat.pxform.vbsecs = 10;
jxcformat.timeout = (int)Math.ceil(100.0/(double)Math.max(1, jxcformat.pxform.vbfields))*2;

framemode(camstate,jxcformat,jpxcamcard);
}

//
private void ratecalc(CameraState camstate,Jxcformat jxcformat,
    Jpxcamcard jpxcamcard)
{
PulnixTM1000Settings dstate;
int sc=0;
double clkperiod=adjstate.linetime;
dstate = (PulnixTM1000Settings)camstate;
// 0xFC7F clears the scale bits 7 to 9 and the whole ts0 field in the high half, and 0xFFFF clears
// the ts1 field of word 1.
jpxcamcard.initialargs[0] &= 0xFC7F;      // clear rate bits
jpxcamcard.initialargs[1] &= 0xFFFF;      // clear period bits

double _ts1=1, _ts0=1;
// Normal video mode skips the calculation and packs counts of 1 with scale 0.
if (adjstate.videomode!='n') { //not normal mode
    double  troundup, tcont;
    if (fpgaCL2E1Series(model)) {
        clkperiod = 1024.0/adjstate.camclock;
    }
    tcont = adjstate.exposure/1e3;
    // The exposure is at least two line times and, in integrating mode, at least one frame time.
    troundup = Math.max(2.0*adjstate.linetime,tcont);
    if (adjstate.videomode=='i') {
        // minimum exposure in integrating mode
        double tmin = 1/60.0;
        if (dstate.int_non=='n')
            tmin = 1/30.0;
        troundup = Math.max(tmin, troundup);
    }
    // Converts to counts; example: clkperiod 1e-4, exposure 10 ms and 10 frames/s give ts1=100 and
    // ts0=1000-100=900.
    _ts1 = troundup/clkperiod;
    _ts0 = 1.0/(clkperiod*adjstate.framerate) -_ts1;
    // In asynchronous mode with shutter 0 to 8, the exposure count is pinned to maxexpc and the
    // requested exposure count is added to minprinc instead, keeping the cycle length tcycle.
    if ((dstate.nrm_asy=='a') &&
        (dstate.shutter <= 8)) { // shutter control
        double tcycle = _ts0+_ts1;
        adjstate.minprinc = (int)(adjstate.minprinc+_ts1);
        _ts1 = adjstate.maxexpc;
        _ts0 = tcycle-_ts1;
    }
    // Limits come from controlbits (minexpc, maxexpc) and minprinc; the rate is then recomputed so
    // that adjstate holds the rate the clamped counts actually give.
    _ts0=Math.max(_ts0,adjstate.minprinc);
    _ts1=Math.min(Math.max(_ts1,adjstate.minexpc),adjstate.maxexpc);
    adjstate.framerate=1.0/((_ts0+_ts1)*clkperiod);
    // scale down until both counts fit in 16 bits
    while (sc<7 && ((int)_ts1>65535 || (int)_ts0>65535)) {
        _ts1/=2;
        _ts0/=2;
        sc++;
    }
    // At 1/200 frames/s and a clock period of 1e-4 the cycle is 2,000,000 counts, and sc=5 brings
    // it to 62,500. The scale field has only 3 bits, so sc stops at 7 and counts still too large
    // are clipped to 16 bits.
    if (sc>=7) {
        sc = 7;
        _ts1 = Math.min(_ts1,65535);
        _ts0 = Math.min(_ts0,65535);
    }
}
// Counts are never packed below 1, including in normal mode.
_ts0 = Math.max(_ts0,1);
_ts1 = Math.max(_ts1,1);
jpxcamcard.initialargs[1] |= (int)_ts1<<16;
jpxcamcard.initialargs[0] |= (int)_ts0<<16;
jpxcamcard.initialargs[0] |= sc<<7;
}

//
private void framemode(CameraState camstate,Jxcformat jxcformat,
    Jpxcamcard jpxcamcard)
{
// periodic is 2 for an external trigger without continuous mode, 1 for continuous mode, otherwise
// 4, and always 1 when asynchronous bit 0x20 is clear.
if ((jpxcamcard.initialargs[0]&0x1)!=0 &&
(jpxcamcard.initialargs[0]&0x2)==0 &&
(jpxcamcard.initialargs[0]&0x20)!=0)
jxcformat.pxform.periodic = 2;
else if ((jpxcamcard.initialargs[0]&0x2)!=0 &&
(jpxcamcard.initialargs[0]&0x20)!=0)
jxcformat.pxform.periodic = 1;
else
jxcformat.pxform.periodic = 4;
if ((jpxcamcard.initialargs[0]&0x20)==0)
jxcformat.pxform.periodic = 1;  // normal
}

//
private void controlbits(CameraState camstate,Jxcformat jxcformat,
    Jpxcamcard jpxcamcard)
{
PulnixTM1000Settings dstate;
dstate = (PulnixTM1000Settings)camstate;
// Sets the mode bits and the exposure-count limits that ratecalc clamps to; in asynchronous mode a
// shutter outside 0 to 9 leaves both the bits and the limits unchanged.
if (dstate.nrm_asy=='a')
switch (dstate.shutter) {
case 0:
case 1:
case 2:
case 3:
case 4:
case 5:
case 6:
case 7:
case 8:
    // The mask clears bits 3, 5 and 7 to 15, including the scale field and 0x4000, then sets 0x64;
    // bit 0x20 stays set for asynchronous mode.
    jpxcamcard.initialargs[0] &= ~0xFFA8;
    jpxcamcard.initialargs[0] |= 0x64;
    adjstate.maxexpc=2;
    adjstate.minexpc=2;
    break;
case 9:
    // Same as the shutter 0 to 8 case but also sets 0x2000, and allows exposure counts from 8 to
    // 446.
    jpxcamcard.initialargs[0] &= ~0xDFA8;
    jpxcamcard.initialargs[0] |= 0x2064;
    adjstate.maxexpc=446;
    adjstate.minexpc=8;
    break;
}
else {
    // Clears every low-half bit except 0x4, leaving the count fields in the high half unchanged.
    jpxcamcard.initialargs[0] &= ~0xFFFB;
    jpxcamcard.initialargs[0]|= 0;
    adjstate.maxexpc=446;
    adjstate.minexpc=8;
}
}


//
private void setexposure(CameraState camstate,Jxcformat jxcformat,
    Jpxcamcard jpxcamcard)
{
PulnixTM1000Settings dstate;
dstate = (PulnixTM1000Settings)camstate;
// A shutter outside the listed cases keeps this 1/30 s default of about 33.33 ms.
adjstate.exposure = 1/30.0*1e3;
if (dstate.nrm_asy=='a') {
    // Asynchronous shutter codes 1 to 8 double from 0.0625 ms up to 8 ms; in normal mode below,
    // the same codes run in reverse order.
    switch (dstate.shutter) {
    case 0:
        adjstate.exposure = 1/30.0*1e3;
        break;
    case 1:
        adjstate.exposure = 0.0625;
        break;
    case 2:
        adjstate.exposure = 0.125;
        break;
    case 3:
        adjstate.exposure = 0.25;
        break;
    case 4:
        adjstate.exposure = 0.5;
        break;
    case 5:
        adjstate.exposure = 1.0;
        break;
    case 6:
        adjstate.exposure = 2.0;
        break;
    case 7:
        adjstate.exposure = 4.0;
        break;
    case 8:
        adjstate.exposure = 8.0;
        break;
    case 9:
        // Takes the integration period stored in adjstate.itp, converted to ms.
        adjstate.exposure = adjstate.itp*1e3;  //sneak a peek at int time
        break;
    }
} else {
    switch (dstate.shutter){
    case 0:
        adjstate.exposure = 1/30.0*1e3;
        break;
    case 1:
        adjstate.exposure = 8.0;
        break;
    case 2:
        adjstate.exposure = 4.0;
        break;
    case 3:
        adjstate.exposure = 2.0;
        break;
    case 4:
        adjstate.exposure = 1.0;
        break;
    case 5:
        adjstate.exposure = 0.5;
        break;
    case 6:
        adjstate.exposure = 0.25;
        break;
    case 7:
        adjstate.exposure = 0.125;
        break;
    case 8:
        adjstate.exposure = 0.0625;
        break;
    }
}
}

//
public void muiAction(Object source, Object command, Object ev)
{
// dlg_info is read and written only inside synchronized(this) blocks; a closing info dialog
// reports back here, and its reference is cleared so the next request builds a new one.
synchronized (this) {
    if (source instanceof MuiDialog) {
        MuiWindow deadChild=(MuiDialog)source;
        if (deadChild==dlg_info) {
            dlg_info=null;
            return;
        }
    }
}
if (source.equals(btn_std) && command instanceof Integer) {
    switch(((Integer)command).intValue()) {
    case 512:
        mesgAdjustSketch();
        return;
    // Reuses the open description dialog if there is one, otherwise creates it.
    case 4194304:
        synchronized(this) {
            if (null!=dlg_info) dlg_info.setVisible(true);
            else dlg_info = MuiDialog.makeMuiDialog(getMuiWindow(), this, camtitle, false, 0x64 |
                (XXAP.guiExplicitCloseButton() ? 512 : 0), new MuiScrollPanel(new PulnixTM1000Description("TM9701")));
        }
        return;
    }
}
// Copies the changed input's value into adjstate before the superclass handles the action, so it
// acts on current values.
if (source instanceof MuiInput)  {
    getMuiInput(source);
}
super.muiAction1(source, command);
}

}
