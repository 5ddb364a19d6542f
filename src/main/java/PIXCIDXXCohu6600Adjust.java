import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class							// adjustment panel
  PIXCIDXXCohu6600Adjust				// for PIX-CI/DX Cohu 6600
    extends							// dialog panel
      XCAPCaptureAdjust2				// subclass of advanced capture panel
	implements MuiInputee {				// deal with MUI input events

final
   PIXCIDXXCohu6600Parms				// seperate parms, shared among adjusts
     keeper = PIXCIDXXCohu6600Parms.keeper;		// and persistent


MuiDoxInput dox_trigmode;				// MUI dox to choose sns trig mode
MuiNumInput ni_framerate;				// MUI number input for frame rate
MuiNumInput ni_exposure;				// MUI number input for exposure
MuiNumInput ni_trigerate;				// MUI number input for retrigger period
MuiListInput lst_triginput;				// MUI list to choose trig input mode
MuiListInput lst_cameramode;				// MUI list to choose sns cam mode
MuiListInput lst_shutterspeed;				// MUI list to choose sns shutter
MuiFlip flp_framerate;					// MUI flip for frame/trig rate
int submodel;						// board submodel

PIXCIDXXCohu6600State adjstate = null;	// this adjust configuration state
MuiCard card;				// card panel for all controls
MuiCard card0;				// card panel for capture controls
MuiBoxN box_trig;			// box for trigger parms


/*-----------------------------------------------------------------------*
 | PIXCIDXXCohu6600Adjust -- Instance constructor			 |
 *-----------------------------------------------------------------------*/
public PIXCIDXXCohu6600Adjust(
MuiFrame frame,				// container frame
Kpxlib _kpxlib, VideoImageObj _vidob,	// concerning this K_PXL* library 
					//  using this video image storage object
ImageVorkerVideo _worker,
int aflags,
int submodel,
String defstates) {			// default state specification string
super(frame, _kpxlib, _vidob, _worker, true, aflags);
this.submodel = submodel;

// With bit 0 of aflags clear, state saved by an earlier panel for this unit is reused. It is
// cloned, so edits stay local until dispose stores them back.
if ((aflags&1)==0 && keeper.adjstate[getUnitID()] != null)
  captadjparms = adjstate
    = (PIXCIDXXCohu6600State)keeper.adjstate[getUnitID()].clone();
else  captadjparms = adjstate = new PIXCIDXXCohu6600State();
MoiFrases nlf = new MoiFrases(getClass());

// Make GUI widgets.
dox_trigmode
  = new MuiDoxInput(this,
    new RefIntVar(adjstate.trigmode), -1, true, 131072);
dox_trigmode.addItem(nlf, "Single Shot", 's', true);
dox_trigmode.addItem(nlf, "Continuous", 'c', true);
dox_trigmode.fixVar();
dox_trigmode.setTip(nlf, "In camera modes where initiation of "
  + "each exposure is controlled externally (to the camera), "
  + "whether the frame grabber is to continuously generate "
  + "periodic exposure pulses.");

lst_triginput = new MuiListInput(this, 
  new RefIntVar(adjstate.triginput), nlf, "Trigger Input",
  MuiStyle.intWidth, true, 32);
lst_triginput.addItem(nlf, "None", 'n');
lst_triginput.addItem(nlf, "Rising Edge", '+');
lst_triginput.addItem(nlf, "Falling Edge", '-');
lst_triginput.fixVar();
lst_triginput.setTip(nlf, "In camera modes where initiation of "
  + "each exposure is controlled externally (to the camera), how "
  + "each single exposure is to be triggered: By clicking "
  + "Snap (no external trigger), the rising edge of an external "
  + "trigger, or the falling edge of an external trigger.");

lst_cameramode = new MuiListInput(this, 
  new RefIntVar(adjstate.cammode), nlf, "Camera Mode",
  MuiStyle.intWidth, true, 32);
lst_cameramode.addItem(nlf, "No Shutter, 2 Chan. (1)", '1');
lst_cameramode.addItem(nlf, "Donpisha, 2 Chan. (7)", '2');
lst_cameramode.addItem(nlf, "No Shutter, 1 Chan. (8)", '3');
lst_cameramode.addItem(nlf, "Donpisha, 1 Chan. (14)", '4');
lst_cameramode.addItem(nlf, "Direct Rst, 2 Chan. (20)",
  "Direct Reset, 2 Chan. (20)", '5');
lst_cameramode.addItem(nlf, "Direct Rst, 1 Chan. (22)",
  "Direct Reset, 1 Chan. (22)", '6');
lst_cameramode.fixVar();
lst_cameramode.setTip(nlf, "Camera's operating mode, as "
  + "set via the camera's internal switches. See the Cohu "
  + "camera's manual for more information.");

lst_shutterspeed = new MuiListInput(this, 
  new RefIntVar(adjstate.shutter), nlf, "Camera Shutter Speed",
  MuiStyle.intWidth, true, 32);
lst_shutterspeed.addItem(nlf, "1/10000 sec.", '1');
lst_shutterspeed.addItem(nlf, "1/4000 sec.", '2');
lst_shutterspeed.addItem(nlf, "1/2000 sec.", '3');
lst_shutterspeed.addItem(nlf, "1/1000 sec.", '4');
lst_shutterspeed.addItem(nlf, "1/500 sec.", '5');
lst_shutterspeed.addItem(nlf, "1/250 sec.", '6');
lst_shutterspeed.addItem(nlf, "1/125 sec.", '7');
lst_shutterspeed.addItem(nlf, "1/60 sec.", '8');
lst_shutterspeed.fixVar();
lst_shutterspeed.setTip(nlf, "Camera's shutter speed; a duplicate "
   + "of the Shutter Speed control for convenience. See the "
   + "Cohu camera's manual for more information.");

ni_framerate = new MuiNumInput(this, nlf, "Controlled Frame Rate", null,
  new RefDblVar(adjstate.framerate),
  new MoiConstraintDblFreq(0.01, 40.0),
  new MoiStrDblFreq(102, 3,
    MuiStyle.intWidth, 786438, 0x40000, 0x40000),
  new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth, -1069481952);
ni_framerate.setTip(nlf, "In camera modes where the initiation of "
  + "each exposure is controlled externally (to the camera) and "
  + "where the frame grabber is generating periodic exposure "
  + "pulses, the period, or rate, of the exposure pulses.");

ni_trigerate = new MuiNumInput(this, nlf, "Min. Retrigger Period", null,
  new RefDblVar(adjstate.framerate),
  new MoiConstraintDblFreq(0.01, 40.0),
  new MoiStrDblFreq(102, 3,
    MuiStyle.intWidth, 786528, 32, 0x40000),
  new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth, -1069481952);
ni_trigerate.setTip(nlf, "The minimum period after application of "
  + "one trigger during which any additional triggers to the frame "
  + "grabber are ignored.");

// The initial upper bound is 65536×512/25000 ≈ 1342.18. setMuiConstraints replaces both bounds
// from the line period.
ni_exposure = new MuiNumInput(this, nlf, "Controlled Exposure", null,
  new RefDblVar(adjstate.exposure),
  new MoiConstraintDblTime(0.00016, Math.pow(2.0, 16.0)
    * 4.0*Math.pow(2.0, 7.0)/25000.0),
  new MoiStrDblTime(102, 3,
    MuiStyle.intWidth, 15, 2, 2),
  new MoiIncDecDbl(1.0),
  MuiStyle.intWidth, -1069481952);
ni_exposure.setTip(nlf, "In camera modes where the duration of "
  + "each exposure is controlled externally (to the camera) and "
  + "by the frame grabber, the duration of the exposure pulses.");

flp_framerate = new MuiFlip();
flp_framerate.addFlip(102, ni_framerate);
flp_framerate.addFlip(116, ni_trigerate);
// Must come after all widgets exist and before setMuiDisable, which reads adjstate.
getMuiInput(null);		// absorb control values into adjustment state
setMuiDisable(camstate); 

box_trig = new MuiBoxN(nlf, "Camera & Trigger",
  new GridBagLayout(), 3407872);

AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST,
  lst_cameramode);
AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST,
  lst_shutterspeed);
AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST, flp_framerate);
AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST, ni_exposure);
AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST, lst_triginput);
AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST,
  dox_trigmode, MuiStyle.getScaledVerticalInsets(50));
MuiPanel pan_nohw = new MuiPanel(new GridBagLayout());
String ss = "Hint: Set Camera Mode as per camera's internal switches!";
int pw = MuiStyle.intWidth*7/4;
Dimension wh = MuiStyle.getFieldSize(pw, MuiStyle.hintFont());
Frase[] fl = Frase.roff(MuiStyle.hintFont(), wh.width, nlf.fhint(ss));
for (int i = 0; i < fl.length; i++) {
  AwtX.gridBagAdd(pan_nohw, 0,-1, 1,1, GridBagConstraints.WEST,
    new MuiLabel(fl[i], MuiStyle.hintFont()));
  }
AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST,
  pan_nohw, MuiStyle.getScaledVerticalInsets(50));

MuiBoxN box_resol = new MuiBoxN(nlf, "Resolution",
  new GridBagLayout(), 3407872);
AwtX.gridBagAdd(box_resol, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
  btn_aoiall, MuiStyle.getScaledVerticalInsets());
AwtX.gridBagAdd(box_resol, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

card0 = new MuiCard(393216);
card0.addCard(nlf, "Buf", "Capt Buf", box_bufs);
card0.addCard(nlf, "Res", "Capt Res", box_resol);
card0.addCard(nlf, "Trig", "Capt Trig", box_trig);

card = new MuiCard(1310720);
card.addCard(nlf, "Capt", new MuiBox1(nlf, "Capture",
  new MuiBorderPanel(null, null, card0, null, box_live)));
card.addCard(nlf, "Preset", pan_saved);
if (submodel == 1039) {
  int vorkopts = 513;
  pan_whitebalance2 = new WhiteBalance2Panel(null, _kpxlib, _vidob, _worker,
    keeper.wbparm[getUnitID()], vorkopts);
  card.addCard(nlf, "Color",
    new MuiBox1(nlf, "Color & White Balance", pan_whitebalance2));
  }

swingSetLayout(new BorderLayout());
swingAdd(BorderLayout.WEST, new MuiBox1(
  _vidob == null ? _kpxlib.getBoardName() : _kpxlib.modelName(
    _kpxlib.getConfModel(_vidob.getUnitID()), true),
  card));

pack();
setDefaultLocation();
setVisible(true);

// Hooks are installed last, once all widgets and the window exist.
super.setHooks();

}					// end PIXCIDXXCohu6600Adjust

/*-----------------------------------------------------------------------*
 | dispose -- Empty all widgets					 |
 *-----------------------------------------------------------------------*/
public void
dispose() {
// A copy of the state, and of the white balance parms when the color card exists, is saved so the
// next panel for this unit starts from it.
keeper.adjstate[getUnitID()] =
  (PIXCIDXXCohu6600State)adjstate.clone();
if (pan_whitebalance2 != null)
  keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
super.dispose();
}						// end of dispose

/*-----------------------------------------------------------------------*
 | getAdjustPanelType -- What type of advj panel may be constructed	 |
 *-----------------------------------------------------------------------*/
public static int
getAdjustPanelType() {
return TYPECAMERACUSTOM;		// return my type
}					// end of getAdjustPanelType

/*-----------------------------------------------------------------------*
 | snapExsyncParameters -- Set parameter ready for snap		 |
 *-----------------------------------------------------------------------*/
protected void
snapExsyncParameters(
RefString ret,
Object[] args) {
snapParameters(ret, args, box_trig, lst_cameramode);
}						// end snapExsyncParameters

/*-----------------------------------------------------------------------*
 | getMuiInput -- subclass specific CALLED FROM MUI ACTION HANDLER 	 |
 *-----------------------------------------------------------------------*/
void
getMuiInput(
Object ctl) {

adjstate.trigmode = dox_trigmode.getTheVar().get();
adjstate.triginput = lst_triginput.getTheVar().get();
adjstate.cammode = lst_cameramode.getTheVar().get();
adjstate.shutter = lst_shutterspeed.getTheVar().get();
adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
// ni_framerate and ni_trigerate both feed adjstate.framerate. Only the control that fired is read,
// so the other's stale value cannot overwrite it. On a full read (ctl null) the retrigger value is
// read last and prevails.
if (ctl == null || ctl == ni_framerate)
  adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
if (ctl == null || ctl == ni_trigerate)
  adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
super.getMuiInput(ctl);

}					// end getMuiInput

/*-----------------------------------------------------------------------*
 | setMuiInput -- set MUI state from adjustment state		 	 |
 *-----------------------------------------------------------------------*/
void
setMuiInput() {

dox_trigmode.updateVar(adjstate.trigmode);
// Both rate controls show the one framerate value.
ni_framerate.updateVar(adjstate.framerate);
ni_trigerate.updateVar(adjstate.framerate);
ni_exposure.updateVar(adjstate.exposure);
lst_triginput.updateVar(adjstate.triginput);
lst_cameramode.updateVar(adjstate.cammode);
lst_shutterspeed.updateVar(adjstate.shutter);
super.setMuiInput();

}					// end setMuiInput

/*-----------------------------------------------------------------------*
 | setMuiDisable -- set MUI control disable	 			 |
 *-----------------------------------------------------------------------*/
void
setMuiDisable(
CameraState camst,			// target camera capability state
Jxcformat jxcform,			// xC state
Jpxcamcard jpxcpar,			// board parameters
Jpxvidmode jpxvmod) {

// Activity is sampled before any change, so only controls that newly become active switch the view
// to the trigger card.
boolean f1 = dox_trigmode.getActive();
boolean f2 = ni_framerate.getActive();
boolean f3 = ni_exposure.getActive();
boolean f4 = lst_triginput.getActive();
boolean f5 = lst_shutterspeed.getActive();
boolean f6 = ni_trigerate.getActive();

dox_trigmode.setActive(adjstate.cammode != '1' && adjstate.cammode != '3', 0);

ni_framerate.setActive(
  adjstate.cammode == '2' || adjstate.cammode == '4', 3);
ni_exposure.setActive(
  adjstate.cammode == '5' || adjstate.cammode == '6', 3);

// With an external trigger, or single shot in a shuttered mode, no periodic pulses are generated.
// The rate, and the direct reset exposure, are then not adjustable.
if (adjstate.triginput != 'n'
  || (adjstate.trigmode == 's' && adjstate.cammode != '1'
   && adjstate.cammode != '3')
) {
  ni_framerate.setActive(false, 0);
  if (adjstate.cammode == '5' || adjstate.cammode == '6')
    ni_exposure.setActive(false, 0);
  }

lst_triginput.setActive(adjstate.cammode != '1' && adjstate.cammode != '3', 0);

lst_shutterspeed.setActive(adjstate.cammode == '2' || adjstate.cammode == '4'
  , 0);

ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-'
  , 0);

// External edge triggering shows the retrigger period in the shared slot; otherwise the slot shows
// the frame rate.
flp_framerate.setFlip(adjstate.triginput == '+'
  || adjstate.triginput == '-' ? 116 : 102);

// Show the trigger card when a control becomes active.
if ((!f1 && dox_trigmode.getActive())
  || (!f2 && ni_framerate.getActive())
  || (!f3 && ni_exposure.getActive())
  || (!f4 && lst_triginput.getActive())
  || (!f5 && lst_shutterspeed.getActive())
  || (!f6 && ni_trigerate.getActive())
) {
  try {
    // setMuiDisable first runs from the constructor, before card and card0 are built. The
    // exception is swallowed, so an unknown card name leaves the view unchanged.
    if (card != null && card0 != null) {
      card.setCard("Capt");
      card0.setCard("Trig");
      }
    } catch (java.lang.IllegalArgumentException iae) {}
  }

super.setMuiDisable(camst, jxcform, jpxcpar, jpxvmod);

}					// end setMuiDisable

/*-----------------------------------------------------------------------*
 | setMuiConstraints -- create interdependencies between MUI inputs	 |
 *-----------------------------------------------------------------------*/
void
setMuiConstraints(
CameraState camst,			// target camera capability state
Jxcformat jxcform,			// xC state
Jpxcamcard jpxcpar,			// board parameters
Jpxvidmode jpxvmod) {

double mine = 1000.0 * adjstate.lineperiod;
// The longest period is 65536 counts at the largest prescale of 2^7, i.e. 2^23 line periods, in
// ms.
double maxe = Math.pow(2.0, 16.0)*Math.pow(2.0, 7.0)
    * 1000.0*adjstate.lineperiod;

// Single-channel modes ('3', '4', '6') are limited to half the two-channel rate.
adjstate.maxframerate = 60.0;
if (adjstate.cammode == '3' || adjstate.cammode == '4'
  || adjstate.cammode == '6'
)
  adjstate.maxframerate = 30.0;	// single channel modes

// The lowest rate is the inverse of that longest count span.
double minf = 1.0 / (Math.pow(2.0, 16.0)*Math.pow(2.0, 7.0)
    * 1000.0*adjstate.lineperiod);
double maxf = adjstate.maxframerate;

// Direct reset exposures span a whole frame, so the shortest one is a frame at the maximum rate:
// 1000/60 ≈ 16.7 ms in the two-channel mode.
if (adjstate.cammode == '5' || adjstate.cammode == '6') {
  mine = 1000.0/adjstate.maxframerate;
  maxe = Math.pow(2.0, 16.0)*Math.pow(2.0, 7.0)
    *1000.0*adjstate.lineperiod;
  }

ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minf, maxf));
ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minf, maxf));
ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(mine, maxe));
// State is clamped to the same bounds as the widgets, so a mode change cannot leave an
// out-of-range value in adjstate.
adjstate.framerate = Math.min(maxf, Math.max(minf, adjstate.framerate));
adjstate.exposure = Math.min(maxe, Math.max(mine, adjstate.exposure));

// Initialize CPLD out.
jpxcpar.initialargs[8] = 0x00000001;	// set CPLD data out
jpxcpar.initialargs[9] = 0x0000FFFF;	// with initial DDRs &
jpxcpar.initialargs[10] = 0x00000050;	// outputs
super.setMuiConstraints(camst, jxcform, jpxcpar, jpxvmod);

}					// end setMuiConstraints

/*-----------------------------------------------------------------------*
 | muiAction -- dispatch action to event handler 			 |
 *-----------------------------------------------------------------------*/
public void
muiAction(
Object trig,
Object arg2,				// trig dependent second argument
Object arg3) {				// " 3rd argument
// Input events update adjstate before the superclass dispatches, so the handlers see the new
// values.
if (trig instanceof MuiInput)	// if action came from an input
  getMuiInput(trig);		// then update our input state
super.muiAction1(trig, arg2);
}					// end muiAction

/*-----------------------------------------------------------------------*
 | formatToCameraAndWidgets -- from CameraFormat copy back to  		 |
 |		CameraState and adjust MUI GUI widgets.		 	 |
 *-----------------------------------------------------------------------*/
void
formatToCameraAndWidgets(
CameraState camera,
Jxcformat format,
Jpxcamcard jpxcpar,
Jpxvidmode jpxvmod,
Jpxvidparm jpxparm) {

// periodic is decoded from initialargs[0]. External trigger plus exposure control gives 2,
// continuous plus exposure control gives 1, and anything else gives 4. Without exposure control
// (bit 0x4) the next test makes it 1.
if ((jpxcpar.initialargs[0] & 0x00000001) != 0
  && (jpxcpar.initialargs[0] & 0x00000004) != 0)
  format.pxform.periodic = 2;		// by int trig
else if ((jpxcpar.initialargs[0] & 0x00000002) != 0
  && (jpxcpar.initialargs[0] & 0x00000004) != 0)
  format.pxform.periodic = 1;		// continuous
else  format.pxform.periodic = 4;	// single shot

if ((jpxcpar.initialargs[0] & 0x00000004) == 0)
  format.pxform.periodic = 1;		// but be consistent

if ((jpxcpar.initialargs[0] & 0x00000002) == 0)
  adjstate.trigmode = 's';		// single shot
else  adjstate.trigmode = 'c';		// continuous

if (adjstate.cammode != '1' && adjstate.cammode != '3') {
  double vperiod = adjstate.lineperiod;	// effective line period for chan 1 or 2
  int lc2,lc1;
  // Each count times vperiod×2^st gives one part of the frame period in seconds. The inverse of
  // their sum is the frame rate, and the sum times 1000 is the exposure in ms.
  lc2 = (jpxcpar.initialargs[1] >> 16) & 0xFFFF;// ch 2 counts from CPLD config
  lc1 = (jpxcpar.initialargs[0] >> 16) & 0xFFFF;// ch 1 counts from CPLD config
  int st = (jpxcpar.initialargs[0] >> 7) & 0x7;	// shutter multiplier
  double vperiod2 = (double)lc2 * vperiod * Math.pow(2.0, (double)st);
  double vperiod1 = (double)lc1 * vperiod * Math.pow(2.0, (double)st);

  // In Donpisha modes the exposure comes from the shutter list, not from the counters. Shutter '4'
  // gives 1/1000 s, stored as 1.0 ms.
  if (adjstate.cammode != '2' && adjstate.cammode != '4')
    adjstate.exposure = (vperiod1 + vperiod2) * 1000.0;
  else {
    switch (adjstate.shutter) {
      case '1':  adjstate.exposure = 1.0/10000.0*1000.0;  break;
      case '2':  adjstate.exposure = 1.0/4000.0*1000.0;  break;
      case '3':  adjstate.exposure = 1.0/2000.0*1000.0;  break;
      case '4':  adjstate.exposure = 1.0/1000.0*1000.0;  break;
      case '5':  adjstate.exposure = 1.0/500.0*1000.0;  break;
      case '6':  adjstate.exposure = 1.0/250.0*1000.0;  break;
      case '7':  adjstate.exposure = 1.0/125.0*1000.0;  break;
      case '8':  adjstate.exposure = 1.0/60.0*1000.0;  break;
      }
    }

  adjstate.framerate = 1.0/(vperiod1+vperiod2);
  }
else {				// no shutter: full frame rate
  // No-shutter modes run at maxframerate with a full-frame exposure; at 30 Hz that exposure is
  // 33.3 ms.
  adjstate.framerate = adjstate.maxframerate;
  adjstate.exposure = 1000.0/adjstate.maxframerate;
  }

// Without exposure control the trigger mode becomes single shot, matching what
// widgetsToCameraAndFormat forces for the no-shutter modes.
if ((jpxcpar.initialargs[0] & 0x00000004) == 0
  && format.pxform.periodic == 1)
  adjstate.trigmode = 's';		// single shot

// The edge bit 0x10 has no effect without the enable bit 0x1, so 0x10 alone reads as no trigger
// input.
switch (jpxcpar.initialargs[0] & 0x11) {
  case 0x00:	adjstate.triginput = 'n';  break;
  case 0x01:	adjstate.triginput = '+';  break;
  case 0x11:	adjstate.triginput = '-';  break;
  case 0x10:	adjstate.triginput = 'n';  break;
  }

}					// end formatToCameraAndWidgets

/*-----------------------------------------------------------------------*
 | cameraToFormatAndWidgets -- from CameraState copy back to  		 |
 |		CameraFormat and adjust MUI GUI widgets.		 |
 *-----------------------------------------------------------------------*/
void
cameraToFormatAndWidgets(
CameraState state,
Jxcformat format,
Jpxcamcard jpxcpar,
Jpxvidmode jpxvmod,
Jpxvidparm jpxparm) {
}					// end cameraToFormatAndWidgets

/*-----------------------------------------------------------------------*
 | widgetsToCameraAndFormat -- from widget state copy to		 |
 |		CameraFormat and board parameters.			 |
 *-----------------------------------------------------------------------*/
void
widgetsToCameraAndFormat(
CameraState camera,
Jxcformat format,
Jpxcamcard jpxcpar,
Jpxvidmode jpxvmod,
Jpxvidparm jpxparm,
Object src) {

// Both argument words are rebuilt from zero, because every later step only ORs bits in or clears
// single bits.
jpxcpar.initialargs[0] = jpxcpar.initialargs[1] = 0;

// Resolution.
switch (adjstate.cammode) {
  case '1':  // bulk readout mode, no donpisha control
    format.rsvd1[0] = 3;  format.rsvd1[1] = 2;
    format.pxform.interlace = 1;
    format.zmemcfg = 1;
    format.pxform.xaspect = 30;  format.pxform.yaspect = 60;
    format.hoffset = 50;  format.voffset = 8;
    break;
  case '2':  // bulk readout mode, donpisha control
    format.rsvd1[0] = 3;  format.rsvd1[1] = 2;
    format.pxform.interlace = 1;
    format.zmemcfg = 1;
    format.pxform.xaspect = 30;  format.pxform.yaspect = 60;
    format.hoffset = 50;  format.voffset = 6;
    jpxcpar.initialargs[0] |= (0x00008000);  // set donpisha mode flag
    break;
  case '3':  // asynchronous mode, no donpisha control
    format.rsvd1[0] = 0;  format.rsvd1[1] = 0;
    format.pxform.interlace = 0;
    format.zmemcfg = 1;
    format.pxform.xaspect = 30;  format.pxform.yaspect = 30;
    format.hoffset = 51;  format.voffset = 23;
    break;
  case '4':  // asynchronous mode, donpisha control
    format.rsvd1[0] = 0;  format.rsvd1[1] = 0;
    format.pxform.interlace = 0;
    format.zmemcfg = 1;
    format.pxform.xaspect = 30;  format.pxform.yaspect = 30;
    format.hoffset = 51;  format.voffset = 12;
    jpxcpar.initialargs[0] |= (0x00008000);  // set donpisha mode flag
    break;
  case '5':  // bulk readout mode, direct reset
    format.rsvd1[0] = 3;  format.rsvd1[1] = 2;
    format.pxform.interlace = 1;
    format.zmemcfg = 1;
    format.pxform.xaspect = 30;  format.pxform.yaspect = 60;
    format.hoffset = 50;  format.voffset = 9;
    jpxcpar.initialargs[0] |= (0x00002000);  // set direct reset mode flag
    break;
  case '6':  // asynchronous mode, direct reset
    format.rsvd1[0] = 0;  format.rsvd1[1] = 0;
    format.pxform.interlace = 0;
    format.zmemcfg = 1;
    format.pxform.xaspect = 30;  format.pxform.yaspect = 30;
    format.hoffset = 51;  format.voffset = 23;
    jpxcpar.initialargs[0] |= (0x00002000);  // set direct reset mode flag
    break;
  default:
    break;
  }

// periodic is decided in order: 1 here, then 4 for single shot in shuttered modes, then 2 when
// single shot also has an external edge. Each later test overrides the earlier ones.
format.pxform.periodic = 1;		// assume continuous

// These assignments write back into adjstate, so no-shutter modes always end with single shot and
// no trigger input, whatever was chosen.
if (adjstate.cammode == '1' || adjstate.cammode == '3') {
  adjstate.trigmode = 's';		// single shot only without shutter
  adjstate.triginput = 'n';		// no external trigger without shutter
  }

if (adjstate.trigmode == 'c')
  jpxcpar.initialargs[0] |= 0x00000002;	// continuous

if (adjstate.cammode != '1' && adjstate.cammode != '3') {
  jpxcpar.initialargs[0] |= 0x00000004;	// exposure control for shuttered modes
  }

// Exposure control.
if (src == ni_exposure || src == lst_cameramode
  || src == lst_shutterspeed
)
  adjstate.framerate = adjstate.maxframerate;

int st;
st = 0;

// adjstate.exposure is in ms and framerate in Hz. The counter math below works in seconds.
double vperiod = adjstate.lineperiod;
double exposure = adjstate.exposure / 1000.0;
double frameper = 1.0 /adjstate.framerate;
if (adjstate.cammode == '2' || adjstate.cammode == '4') {
  switch (adjstate.shutter) {
    case '1':  exposure = 1.0/10000.0;  break;
    case '2':  exposure = 1.0/4000.0;  break;
    case '3':  exposure = 1.0/2000.0;  break;
    case '4':  exposure = 1.0/1000.0;  break;
    case '5':  exposure = 1.0/500.0;  break;
    case '6':  exposure = 1.0/250.0;  break;
    case '7':  exposure = 1.0/125.0;  break;
    case '8':  exposure = 1.0/60.0;  break;
    }
  // SET framerate TO NORMAL MAX. IN DONPISHA MODE.
  frameper = Math.max(1.0/adjstate.framerate,
    1.0/adjstate.maxframerate + exposure);
  }

// In direct reset modes the exposure fills the whole period, so no delay is left.
if (adjstate.cammode == '5' || adjstate.cammode == '6')
  frameper = exposure;

// Compute minimum delay time.
double delay = Math.max(0.0, frameper - exposure);

double count1 = exposure / vperiod;	// compute count for exposure
double count2 = delay / vperiod;	// compute count for delay
// Each pass halves both counts and raises the shared prescale st, so one count then stands for
// vperiod×2^st seconds. Example: an exposure/vperiod of 200000 becomes 100000, then 50000, leaving
// st=2 and count1=50000. The loop stops at st 7.
while (st < 7 && ((int)count1 > 65535 || (int)count2 > 65535)) {
  count1 /= 2.0;  count2 /= 2.0;  st++;	// successively reduce effective period
  }

// Past the largest prescale of 7 the counts do not fit even when halved, so they saturate at 65535
// and the period caps at 65535×128 line periods.
if (st >= 7) {
  st = 7;
  count1 = Math.min(count1, 65535.0);
  count2 = Math.min(count2, 65535.0);
  }

// Limit period to minimum count (1):
count2 = Math.max(1.0, count2);
count1 = Math.max(1.0, count1);

// Set counters.
jpxcpar.initialargs[1] = jpxcpar.initialargs[1]
  | ((int)count1 << 16);		// set low counter, ch 2
// st sits in bits 7–9, clear of the low trigger flags and of the 0x2000 and 0x8000 mode flags.
jpxcpar.initialargs[0] = jpxcpar.initialargs[0]
  | (st << 7);				// set shutter, ch1
// A count of 32768 or more sets the int sign bit. The reader masks with 0xFFFF after shifting, so
// the sign extension does no harm.
jpxcpar.initialargs[0] = jpxcpar.initialargs[0]
  | ((int)count2 << 16);		// set high counter, ch 1

// Configure exsync mode according to filtered trigger state, exposure settings,
//  irregardless of what the user may have set.
if (adjstate.cammode != '1' && adjstate.cammode != '3'
  && adjstate.trigmode == 's') {
  format.pxform.periodic = 4;		// async single trigger
  }
if (adjstate.cammode != '1' && adjstate.cammode != '3'
  && adjstate.trigmode == 's'  // ext sync
  && adjstate.triginput != 'n'  // ext sync
)
  format.pxform.periodic = 2;		// synch one trigger, ever-changing exposure

// Set frame rate.
format.pxform.vbfields = (int)(adjstate.framerate*100);
// vbfields over vbsecs gives the rate in fields per 100 seconds. For 30 Hz that is 3000/100, and
// the timeout is 2×ceil(1000/3000) = 2.
format.pxform.vbsecs = 100;
format.timeout = 2*(int)Math.ceil(1000.0/(double)format.pxform.vbfields);

// Bit 0x1 enables the external trigger and 0x10 selects the falling edge. 'n' clears only 0x1,
// because 0x10 is already clear from the reset above.
switch (adjstate.triginput) {
  case 'n':
    jpxcpar.initialargs[0] = jpxcpar.initialargs[0]
      & ~(0x00000001);	// no sync
    break;
  case '+':
    jpxcpar.initialargs[0] = jpxcpar.initialargs[0]
      | (0x00000001);	// ext trig
    jpxcpar.initialargs[0] = jpxcpar.initialargs[0]
      & ~(0x00000010);	// rising trig
    break;
  case '-':
    jpxcpar.initialargs[0] = jpxcpar.initialargs[0]
      | (0x00000001);	// ext trig
    jpxcpar.initialargs[0] = jpxcpar.initialargs[0]
      | (0x00000010);	// falling trig
    break;
  }

}					// end widgetsToCameraAndFormat

/*=======================================================================*
 |	 class WhiteBalance2Panel					 |
 *=======================================================================*/
class WhiteBalance2Panel
    extends PIXCIDXXWhiteBalance3Panel {   // partial state for white balance

/*-----------------------------------------------------------------------*
 | WhiteBalance2Panel -- Instance constructor				 |
 *-----------------------------------------------------------------------*/
public WhiteBalance2Panel(
CameraControlPanel panel,
Kpxlib _kpxlib,				// K_PXL* library 
VideoImageObj _vidob,			// using this video image storage
ImageVorkerVideo _worker,
PIXCIDXXWhiteBalanceParms state,	// persistant white balance state
int aoptions) {
super(panel, _kpxlib, _vidob, _worker, state, aoptions | 0x1000);
}					// end WhiteBalance2Panel

/*-----------------------------------------------------------------------*
 | enumModeParms -- Enumerate parms for given mode		 	 |
 |	Subclass's override.						 |
 *-----------------------------------------------------------------------*/
protected boolean
enumModeParms(
int index,
PIXCIDXXWhiteBalanceParms.WBC wbc) {

// The index maps to a triplet of three packed byte codes; -1 ends the enumeration.
if (indexToTriplet(index) == -1)
  return false;				// terminate enumeration
int cpix = (indexToTriplet(index)>>16)&0xFF;	// parm codes from index
int csns = (indexToTriplet(index)>>8)&0xFF;
int ccfa = (indexToTriplet(index)>>0)&0xFF;

wbc.vidimage = new Kpxvidimage();	// at least make sparse

// Conditionally set Bayer code.
if ((options & 0x200) == 0)
  switch (ccfa) {
    // Reached only when option bit 0x200 is clear. An unlisted ccfa leaves arg[0] as constructed.
    case 0:  wbc.vidimage.bp.arg[0] = 27; break;
    case 1:  wbc.vidimage.bp.arg[0] = 51; break;
    case 2:  wbc.vidimage.bp.arg[0] = 15; break;
    case 3:  wbc.vidimage.bp.arg[0] = 18; break;
    case 4:  wbc.vidimage.bp.arg[0] = 0; break;
    }

wbc.vidimage.cs.mode = 0;
switch (cpix*_ncqmodes() + csns) {
  // Odd cases set cs.mode to 1 and fall through into the next even case, which supplies the shared
  // calibration values.
  case 3:
    wbc.vidimage.cs.mode = 1;
  case 2:
    wbc.vidimage.cs.order = 1;
    wbc.vidimage.wb.mode = 3;
    wbc.vidimage.wb.brightreference[0][0]  = 2725;
    wbc.vidimage.wb.brightreference[0][1]  = 4731;
    wbc.vidimage.wb.brightreference[0][2]  = 4402;
    wbc.vidimage.wb.brighttarget[0][0]  = 4112;
    wbc.vidimage.wb.brighttarget[0][1]  = 4080;
    wbc.vidimage.wb.brighttarget[0][2]  = 4144;
    wbc.vidimage.wb.darkreference[0][0]  = 0x0000;
    wbc.vidimage.wb.gamma[0][0]  = 700;
    wbc.ccintorgb[1][1] = 1.2931122410331095;
    wbc.ccintorgb[1][2] = -0.004302563158491826;
    wbc.ccintorgb[1][3] = -0.1665151734826858;
    wbc.ccintorgb[1][4] = 0;
    wbc.ccintorgb[2][1] = -0.1858411194340264;
    wbc.ccintorgb[2][2] = 1.4301493918656363;
    wbc.ccintorgb[2][3] = -0.3652900242324907;
    wbc.ccintorgb[2][4] = 0;
    wbc.ccintorgb[3][1] = 0.4208962679624682;
    wbc.ccintorgb[3][2] = -0.9698401251163579;
    wbc.ccintorgb[3][3] = 1.8511386227247428;
    wbc.ccintorgb[3][4] = 0;
    wbc.saturation = 100;
    break;
  case 5:
    wbc.vidimage.cs.mode = 1;
  case 4:
    wbc.vidimage.cs.order = 1;
    wbc.vidimage.wb.mode = 3;
    wbc.vidimage.wb.brightreference[0][0]  = 2502;
    wbc.vidimage.wb.brightreference[0][1]  = 5048;
    wbc.vidimage.wb.brightreference[0][2]  = 3337;
    wbc.vidimage.wb.brighttarget[0][0]  = 4112;
    wbc.vidimage.wb.brighttarget[0][1]  = 4080;
    wbc.vidimage.wb.brighttarget[0][2]  = 4144;
    wbc.vidimage.wb.darkreference[0][0]  = 0x0000;
    wbc.vidimage.wb.gamma[0][0]  = 700;
    wbc.ccintorgb[1][1] = 1.344913935976594;
    wbc.ccintorgb[1][2] = -0.23730391393982017;
    wbc.ccintorgb[1][3] = -0.015841365869261288;
    wbc.ccintorgb[1][4] = 0;
    wbc.ccintorgb[2][1] = -0.21211191414553654;
    wbc.ccintorgb[2][2] = 1.2137617238044989;
    wbc.ccintorgb[2][3] = -0.09163059383754887;
    wbc.ccintorgb[2][4] = 0;
    wbc.ccintorgb[3][1] = 0.2259105258266146;
    wbc.ccintorgb[3][2] = -0.6703635829532625;
    wbc.ccintorgb[3][3] = 1.667083569921569;
    wbc.ccintorgb[3][4] = 0;
    wbc.saturation = 100;
    break;
  case 7:
    wbc.vidimage.cs.mode = 1;
  case 6:
    wbc.vidimage.cs.order = 1;
    wbc.vidimage.wb.mode = 3;
    wbc.vidimage.wb.brightreference[0][0]  = 3556;
    wbc.vidimage.wb.brightreference[0][1]  = 4734;
    wbc.vidimage.wb.brightreference[0][2]  = 2668;
    wbc.vidimage.wb.brighttarget[0][0]  = 4118;
    wbc.vidimage.wb.brighttarget[0][1]  = 4150;
    wbc.vidimage.wb.brighttarget[0][2]  = 4214;
    wbc.vidimage.wb.darkreference[0][0]  = 0x0000;
    wbc.vidimage.wb.gamma[0][0]  = 700;
    wbc.ccintorgb[1][1] = 0.7609280237318153;
    wbc.ccintorgb[1][2] = 0.47677362019050945;
    wbc.ccintorgb[1][3] = -0.2785101493650407;
    wbc.ccintorgb[1][4] = 0;
    wbc.ccintorgb[2][1] = -0.13557036576309014;
    wbc.ccintorgb[2][2] = 1.2006877837412606;
    wbc.ccintorgb[2][3] = -0.0584926749936679;
    wbc.ccintorgb[2][4] = 0;
    wbc.ccintorgb[3][1] = 0.08685339448261839;
    wbc.ccintorgb[3][2] = -0.3991526298967141;
    wbc.ccintorgb[3][3] = 1.3852208492268172;
    wbc.ccintorgb[3][4] = 0;
    wbc.saturation = 100;
    break;
  default:				// identity white balance
    wbc.vidimage.cs.mode = 0;
    wbc.vidimage.cs.order = 1;
    wbc.vidimage.wb.mode = 0;
    wbc.vidimage.wb.gamma[0][0]  = 700;
    wbc.saturation = 100;
    setIdentity(wbc.ccintorgb);
    break;
  }

// The color-space matrix gets a copy of the correction matrix only for non-identity settings.
if (wbc.vidimage.wb.mode != 0)  // if using non-identity setting
  LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

// Above, only the bank 0 entries are set. This loop copies gamma and dark reference from channel 0
// to all three channels of both banks, and the per-channel bright values from bank 0 to bank 1.
// Chained assignments read [0][0] before writing, so the bank 0 source values survive.
for (int ibank = 0; ibank < 2; ibank++) {
  wbc.vidimage.wb.gamma[ibank][0]
    = wbc.vidimage.wb.gamma[ibank][1]
    = wbc.vidimage.wb.gamma[ibank][2]
    = wbc.vidimage.wb.gamma[0][0];

  wbc.vidimage.wb.darkreference[ibank][0]
    = wbc.vidimage.wb.darkreference[ibank][1]
    = wbc.vidimage.wb.darkreference[ibank][2]
    = wbc.vidimage.wb.darkreference[0][0];

  wbc.vidimage.wb.brighttarget[ibank][0]
    = wbc.vidimage.wb.brighttarget[0][0];
  wbc.vidimage.wb.brighttarget[ibank][1]
    = wbc.vidimage.wb.brighttarget[0][1];
  wbc.vidimage.wb.brighttarget[ibank][2]
    = wbc.vidimage.wb.brighttarget[0][2];

  wbc.vidimage.wb.brightreference[ibank][0]
    = wbc.vidimage.wb.brightreference[0][0];
  wbc.vidimage.wb.brightreference[ibank][1]
    = wbc.vidimage.wb.brightreference[0][1];
  wbc.vidimage.wb.brightreference[ibank][2]
    = wbc.vidimage.wb.brightreference[0][2];
  }

return true;
}					// end enumModeParms

/*	End of class WhiteBalance2Panel			*****************/
}					// end class WhiteBalance2Panel

/*	End of class PIXCIDXXCohu6600Adjust		*****************/
}						// end class PIXCIDXXCohu6600Adjust
