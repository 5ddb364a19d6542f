/*
 * Builds and runs a Swing adjustment panel for a Cohu 6600 camera on a PIXCI board, keeping its
 * settings in a PIXCIDXXCohu6600State (adjstate) that is shared with the base capture panel
 * through captadjparms. Widget events flow through muiAction into getMuiInput, which copies widget
 * values into adjstate; setMuiInput pushes them back out. setMuiDisable enables controls to match
 * the chosen camera mode and trigger, and setMuiConstraints derives numeric ranges from the line
 * period. widgetsToCameraAndFormat packs adjstate into the format and the initialargs words, and
 * formatToCameraAndWidgets unpacks those same bits back into adjstate. On dispose, a copy of the
 * state is stored per unit so a later panel can resume from it.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

//------------------------------------o
// PIXCIDXXCohu6600Adjust2: Camera adj.
//------------------------------------o

class PIXCIDXXCohu6600Adjust2 extends
  XCAPCaptureAdjust2
   implements
  MuiInputee
{
// MUI: INTERFACE CONTROLS
// -----------------------

MuiDoxInput dox_mode;
MuiListInput lst_cameramode;
MuiListInput lst_triggerinput;
/**
 * ni_framerate and ni_trigerate both edit adjstate.framerate; flp_framerate shows only one of
 * them, chosen in setMuiDisable from the trigger input.
 */
MuiNumInput ni_framerate;
MuiNumInput ni_trigerate;
MuiNumInput ni_exposure;
MuiListInput lst_shutterspeed;
MuiFlip flp_framerate;

// CARDS
// -----

MuiCard card0, card;

// OTHER STATE
// -----------

PIXCIDXXCohu6600State adjstate = null;
int submodel;

// CONSTRUCTOR

public PIXCIDXXCohu6600Adjust2
( MuiFrame frame,
  Kpxlib kpxlib, VideoImageObj vidj,
  ImageVorkerVideo imgw, int options, int submodel,
  String title )  
{ super( frame, kpxlib, vidj, imgw, true, options );
  this.submodel = submodel;

  // CAMERA STATE & WIDGETS
  // ----------------------

  if ((options&1) != 0 || PIXCIDXXCohu6600Parms.keeper.adjstate
    [getUnitID()] == null) captadjparms = adjstate = new PIXCIDXXCohu6600State();
  else captadjparms = adjstate = (PIXCIDXXCohu6600State)
    PIXCIDXXCohu6600Parms.keeper.
    adjstate[getUnitID()].clone();

  MoiFrases PIXCIDXXCohu6600Adjust2_frases = new MoiFrases( this.getClass() );

  // The 's' and 'c' choices become adjstate.trigmode, which other methods test as 115 ('s') or
  // 'c'.
  dox_mode = new MuiDoxInput
  ( this, new RefIntVar(adjstate.trigmode), -1, 
    true, 131072 );
  dox_mode.add( PIXCIDXXCohu6600Adjust2_frases,
    "Single Shot", 's', true );
  dox_mode.add( PIXCIDXXCohu6600Adjust2_frases,
    "Continuous", 'c', true );
  dox_mode.fixVar();
  dox_mode.setTip
  ( PIXCIDXXCohu6600Adjust2_frases,
    "In camera modes where initiation of each exposure " +
    "is controlled externally (to the camera), " +
    "whether the imaging board is to continuously " +
    "generate periodic exposure pulses." );

  // The values 'n', '+' and '-' appear elsewhere as the char codes 110, 43 and 45.
  lst_triggerinput = new MuiListInput
  ( this, new RefIntVar(adjstate.triginput),
    PIXCIDXXCohu6600Adjust2_frases, "Trigger Input",
    MuiStyle1.intWidth, true, 32 );
  lst_triggerinput.addItem
  ( PIXCIDXXCohu6600Adjust2_frases, "None", 'n' );
  lst_triggerinput.addItem
  ( PIXCIDXXCohu6600Adjust2_frases, "Rising Edge", '+' );
  lst_triggerinput.addItem
  ( PIXCIDXXCohu6600Adjust2_frases, "Falling Edge", '-' );
  lst_triggerinput.fixVar();
  lst_triggerinput.setTip
  ( PIXCIDXXCohu6600Adjust2_frases,
    "In camera modes where initiation of each exposure " +
    "is controlled externally (to the camera), how each " +
    "single exposure is to be triggered: By clicking Snap " +
    "(no external trigger), the rising edge of an " +
    "external trigger, or the falling edge of an " +
    "external trigger." );

  // Mode values '1' to '6' are compared elsewhere as codes 49 to 54: 49/51 are the No Shutter
  // modes, 50/52 Donpisha, 53/54 Direct Reset, and 51/52/54 are the single-channel modes.
  lst_cameramode = new MuiListInput
  ( this, new RefIntVar(adjstate.cammode),
    PIXCIDXXCohu6600Adjust2_frases, "Camera Mode",
    MuiStyle1.intWidth, true, 32 );
  lst_cameramode.addItem
  ( PIXCIDXXCohu6600Adjust2_frases, "No Shutter, 2 Chan. (1)", '1' );
  lst_cameramode.addItem
  ( PIXCIDXXCohu6600Adjust2_frases, "Donpisha, 2 Chan. (7)", '2' );
  lst_cameramode.addItem
  ( PIXCIDXXCohu6600Adjust2_frases, "No Shutter, 1 Chan. (8)", '3' );
  lst_cameramode.addItem
  ( PIXCIDXXCohu6600Adjust2_frases, "Donpisha, 1 Chan. (14)", '4' );
  lst_cameramode.addItem
  ( PIXCIDXXCohu6600Adjust2_frases, "Direct Rst, 2 Chan. (20)",
    "Direct Reset, 2 Chan. (20)", '5' );
  lst_cameramode.addItem
  ( PIXCIDXXCohu6600Adjust2_frases, "Direct Rst, 1 Chan. (22)",
    "Direct Reset, 1 Chan. (22)", '6' );
  lst_cameramode.fixVar();
  lst_cameramode.setTip
  ( PIXCIDXXCohu6600Adjust2_frases,
    "Camera's operating mode, as set via the camera's " +
    "internal switches." +
    " See the Cohu camera's manual for more information." );

  // The codes '1' to '8' are turned into a time by matching switch tables in
  // formatToCameraAndWidgets and widgetsToCameraAndFormat, so all three lists must stay in step.
  lst_shutterspeed = new MuiListInput
  ( this, new RefIntVar(adjstate.shutter),
    PIXCIDXXCohu6600Adjust2_frases, "Camera Shutter Speed",
    MuiStyle1.intWidth, true, 32 );
  lst_shutterspeed.addItem
  ( PIXCIDXXCohu6600Adjust2_frases, "1/10000 sec.", '1' );
  lst_shutterspeed.addItem
  ( PIXCIDXXCohu6600Adjust2_frases, "1/4000 sec.", '2' );
  lst_shutterspeed.addItem
  ( PIXCIDXXCohu6600Adjust2_frases, "1/2000 sec.", '3' );
  lst_shutterspeed.addItem
  ( PIXCIDXXCohu6600Adjust2_frases, "1/1000 sec.", '4' );
  lst_shutterspeed.addItem
  ( PIXCIDXXCohu6600Adjust2_frases, "1/500 sec.", '5' );
  lst_shutterspeed.addItem
  ( PIXCIDXXCohu6600Adjust2_frases, "1/250 sec.", '6' );
  lst_shutterspeed.addItem
  ( PIXCIDXXCohu6600Adjust2_frases, "1/125 sec.", '7' );
  lst_shutterspeed.addItem
  ( PIXCIDXXCohu6600Adjust2_frases, "1/60 sec.", '8' );
  lst_shutterspeed.fixVar();
  lst_shutterspeed.setTip
  ( PIXCIDXXCohu6600Adjust2_frases,
    "Camera's shutter speed; a duplicate of the " +
    "Shutter Speed control for convenience." +
    " See the Cohu camera's manual for more information." );

  // This starting range of 0.01 to 40 is replaced by setMuiConstraints, which derives the range
  // from the line period.
  ni_framerate = new MuiNumInput
  ( this, PIXCIDXXCohu6600Adjust2_frases, "Controlled Frame Rate",
    null,
    new RefDblVar(adjstate.framerate),
    new MoiConstraintDblFreq(0.01, 40.0),
    new MoiStrDblFreq
    ( 'f', 3, MuiStyle1.intWidth, 786438, 262144, 262144 ),
    new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952 );
  ni_framerate.setTip
  ( PIXCIDXXCohu6600Adjust2_frases,
    "In camera modes where the initiation of each exposure " +
    "is controlled externally (to the camera) and " +
    "where the imaging board is generating periodic exposure " +
    "pulses, the period, or rate, of the exposure pulses." );

  // This is bound to the same framerate field as ni_framerate, so one value serves as both the
  // pulse rate and the retrigger rate.
  ni_trigerate = new MuiNumInput
  ( this, PIXCIDXXCohu6600Adjust2_frases, "Min. Retrigger Period",
    null,
    new RefDblVar(adjstate.framerate),
    new MoiConstraintDblFreq(0.01, 40.0),
    new MoiStrDblFreq
    ( 'f', 3, MuiStyle1.intWidth, 786528, 64, 262144 ),
    new MoiIncDecDbl(0.1), MuiStyle1.intWidth, -1069481952 );
  ni_trigerate.setTip
  ( PIXCIDXXCohu6600Adjust2_frases,
    "The minimum period after application of one trigger during " +
    "which any additional triggers are ignored." );

  // The starting upper bound is 2^16*4*2^7/25e3, that is 2^25/25000 ≈ 1342.18. setMuiConstraints
  // later replaces both bounds.
  ni_exposure = new MuiNumInput
  ( this, PIXCIDXXCohu6600Adjust2_frases, "Controlled Exposure",
    null,
    new RefDblVar(adjstate.exposure),
    new MoiConstraintDblTime
    ( 1.6e-4, Math.pow(2.0, 16.0)*4.0*Math.pow(2.0, 7.0)/25e3 ),
    new MoiStrDblTime
    ( 'f', 3, MuiStyle1.intWidth, 7, 2, 2 ),
    new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952 );
  ni_exposure.setTip
  ( PIXCIDXXCohu6600Adjust2_frases,
    "In camera modes where the duration of each exposure " +
    "is controlled externally (to the camera) and by the " +
    "imaging board, the duration of the exposure pulses." );

  // setMuiDisable selects the 't' face when an edge trigger is chosen, and the 'f' face otherwise.
  flp_framerate = new MuiFlip();
  flp_framerate.addFlip( 'f', ni_framerate );
  flp_framerate.addFlip( 't', ni_trigerate );

  // With who == null, every widget is copied into adjstate, so both rate inputs write framerate
  // and ni_trigerate, copied last, sets the final value.
  getMuiInput(null);
  // card and card0 are still null here, so the card switch in setMuiDisable is skipped during
  // construction.
  setMuiDisable(camstate);

  // MAKE THE INTERFACE
  // ------------------

  MuiBoxN box_trig = new MuiBoxN
  ( PIXCIDXXCohu6600Adjust2_frases, "Camera & Trigger",
    new GridBagLayout(), 3407872 );

  AwtX.gridBagAdd
  ( box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cameramode );
  AwtX.gridBagAdd
  ( box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_shutterspeed );
  AwtX.gridBagAdd
  ( box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate );
  AwtX.gridBagAdd
  ( box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure );
  AwtX.gridBagAdd
  ( box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput );
  AwtX.gridBagAdd
  ( box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_mode,
    MuiStyle.getScaledVerticalInsets(50) );

  // HOOK IN HINT ABOUT CAMERA MODE SWITCHES
  // ---------------------------------------

  MuiPanel panhint = new MuiPanel( new GridBagLayout() );
  // The hint is wrapped to a width of 7/4 of the standard integer field width in the hint font,
  // and each wrapped line becomes its own label.
  int text_a = MuiStyle.getFieldSize
  ( MuiStyle1.intWidth*7/4,  MuiStyle.hintFont() ).width;
  Frase frahint = PIXCIDXXCohu6600Adjust2_frases
  .fhint( "Hint: Set Camera Mode as per camera's internal switches!" );

  Frase[]  hint_a =
    Frase.roff ( MuiStyle.hintFont(), text_a, frahint );

  for ( int i=0; i<hint_a.length; i++ )
  { AwtX.gridBagAdd
    ( panhint, 0, -1, 1, 1, GridBagConstraints.WEST,
      new MuiLabel(hint_a[i],MuiStyle.hintFont()) ); }

  AwtX.gridBagAdd
  ( box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, panhint,
    MuiStyle.getScaledVerticalInsets(50) );

  MuiBoxN box_res = new MuiBoxN
  ( PIXCIDXXCohu6600Adjust2_frases, "Resolution",
    new GridBagLayout(), 3407872 );
  AwtX.gridBagAdd
  ( box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
    MuiStyle.getScaledVerticalInsets() );
  AwtX.gridBagAdd
  ( box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub );

  // The "Trig" and "Capt" card names must match the strings that setMuiDisable passes to setCard.
  card0 = new MuiCard(393216);
  card0.addCard( PIXCIDXXCohu6600Adjust2_frases, "Buf",
    "Capt Buf", box_bufs );
  card0.addCard( PIXCIDXXCohu6600Adjust2_frases, "Res",
    "Capt Res", box_res );
  card0.addCard( PIXCIDXXCohu6600Adjust2_frases, "Trig",
    "Capt Trig", box_trig );

  card = new MuiCard( 1310720 );
  card.addCard( PIXCIDXXCohu6600Adjust2_frases, "Capt",
    new MuiBox1( PIXCIDXXCohu6600Adjust2_frases, "Capture",
      new MuiBorderPanel( null, null, card0, null, box_live ) ) );
  card.addCard( PIXCIDXXCohu6600Adjust2_frases, "Preset",
    pan_saved );

  swingSetLayout( new BorderLayout() );
  // The outer box is titled with the configured model name when a video object is given, and with
  // the board name otherwise.
  swingAdd
  ( "West", new MuiBox1 (
      (vidj!=null)? kpxlib.modelName
        (kpxlib.getConfModel(vidj.getUnitID()),true)
      : kpxlib.getBoardName(), card ) );

  pack(); setVisible(true);
  super.setHooks();
} // CONSTRUCTOR

public void dispose()
{
// Saves the state under this unit's ID, so the next panel opened without bit 0 of options resumes
// from it.
PIXCIDXXCohu6600Parms.keeper.adjstate
  [getUnitID()] = (PIXCIDXXCohu6600State)
    adjstate.clone();
super.dispose(); }

public static
int getAdjustPanelType() { return TYPECAMERACUSTOM; }

// GET SETTINGS FROM INTERFACE WIDGETS
// -----------------------------------

void getMuiInput(Object who)
{
// Each list or choice widget returns its selected character code, which is stored as an int.
adjstate.trigmode = dox_mode.getTheVar().get();
adjstate.triginput = lst_triggerinput.getTheVar().get();
adjstate.cammode = lst_cameramode.getTheVar().get();
adjstate.shutter = lst_shutterspeed.getTheVar().get();

adjstate.exposure =
  ((RefDbl)ni_exposure.getTheVar()).get();

// Only the rate widget that raised the event writes framerate, so the hidden one cannot overwrite
// a value just typed into the visible one.
if (who==null||who==ni_framerate) adjstate.framerate =
  ((RefDbl)ni_framerate.getTheVar()).get();
if (who==null||who==ni_trigerate) adjstate.framerate =
  ((RefDbl)ni_trigerate.getTheVar()).get();

super.getMuiInput(who); }

// UPDATE THE WIDGETS
// ------------------

void setMuiInput()
{
// Both rate inputs are refreshed from the one shared framerate field.
dox_mode.updateVar(adjstate.trigmode);
ni_framerate.updateVar(adjstate.framerate);
ni_trigerate.updateVar(adjstate.framerate);
ni_exposure.updateVar(adjstate.exposure);
lst_triggerinput.updateVar(adjstate.triginput);
lst_cameramode.updateVar(adjstate.cammode);
lst_shutterspeed.updateVar(adjstate.shutter);
super.setMuiInput(); } // METHOD

// DISABLE UI WIDGETS
// ------------------

void setMuiDisable
( CameraState camstate,
  Jxcformat form, Jpxcamcard jpxcamcard, Jpxvidmode vidmode )
{
// The active flags are recorded before the rules run, so the code below can find controls that
// have just become enabled.
boolean flag_mode =
  dox_mode.getActive();
boolean flag_rate =
  ni_framerate.getActive();
boolean flag_expose =
  ni_exposure.getActive();
boolean flag_trigger =
  lst_triggerinput.getActive();
boolean flag_shutter =
  lst_shutterspeed.getActive();

boolean flag_trigrate =
  ni_trigerate.getActive();
// Single shot or continuous applies only when the camera is not in a No Shutter mode ('1' or '3').
dox_mode.setActive
  ( (adjstate.cammode!=49)&&
    (adjstate.cammode!=51), 0 );

// The framerate input is enabled only for Donpisha ('2', '4'), and the exposure input only for
// Direct Reset ('5', '6').
ni_framerate.setActive
  ( (adjstate.cammode==50)||
    (adjstate.cammode==52), 3 );
ni_exposure.setActive
  ( (adjstate.cammode==53)||
    (adjstate.cammode==54), 3 );
// When an external trigger is selected, or single shot is chosen in a mode with shutter control,
// exposures are not periodic, so the rate is disabled. In Direct Reset the exposure input is then
// disabled as well.
if (((adjstate.triginput!=110)) ||
     ((adjstate.trigmode==115) &&
      (adjstate.cammode!=49) &&
      (adjstate.cammode!=51)))
{ ni_framerate.setActive
    ( false, 0 );
  if ((adjstate.cammode==53)||
      (adjstate.cammode==54))
  ni_exposure.setActive
   (false, 0); }
lst_triggerinput.setActive
  ( (adjstate.cammode!=49)&&
    (adjstate.cammode!=51), 0 );
lst_shutterspeed.setActive
  ( (adjstate.cammode==50)||
    (adjstate.cammode==52), 0 );

// A retrigger period applies only to the edge triggers '+' and '-'.
ni_trigerate.setActive
  ( (adjstate.triginput==43)||
    (adjstate.triginput==45), 0 );

flp_framerate.setFlip
  ( ((adjstate.triginput==43)||
     (adjstate.triginput==45))?
   't' : 'f' );
// If any control went from inactive to active, the panel switches to Capt and then Trig so the
// newly enabled controls are shown. An unknown card name raises IllegalArgumentException, which is
// ignored.
if ((!flag_mode&&dox_mode.getActive())||
  (!flag_rate&&ni_framerate.getActive())||
    (!flag_expose&&ni_exposure.getActive())||
      (!flag_trigger&&lst_triggerinput.getActive())||
        (!flag_shutter&&lst_shutterspeed.getActive())||
          (!flag_trigrate&&ni_trigerate.getActive()))
{ try
  { if (card!=null&&card0!=null) { card.setCard("Capt");
      card0.setCard("Trig"); } }
  catch (IllegalArgumentException ignore) { } }
super.setMuiDisable(camstate,form,jpxcamcard,vidmode); }

// SET CONSTRAINTS ON THE NUMERIC INPUTS
// -------------------------------------

void setMuiConstraints
( CameraState camstate,
  Jxcformat form, Jpxcamcard jpxcamcard, Jpxvidmode vidmode )
{ 
double frame_min, frame_max;
double exp_min, exp_max;

// The line period is multiplied by 1e3, which converts seconds to the milliseconds used for
// exposure. The largest count is 2^16 lines times a 2^7 prescale. For example, a line period of
// 1e-4 gives a range of 0.1 to 838860.8 ms.
exp_min = 1e3 * adjstate.lineperiod;
exp_max = Math.pow(2.0,16.0) *
  Math.pow(2.0,7.0) * 1e3 * adjstate.lineperiod;

// Single-channel modes ('3', '4', '6') are limited to 30 Hz; all other modes to 60 Hz.
adjstate.maxframerate = 60.0;
if ((adjstate.cammode==51)||
    (adjstate.cammode==52)||
    (adjstate.cammode==54))
  adjstate.maxframerate = 30.0;
// The slowest rate is one period of the full 2^23-line count; with a line period of 1e-4 that is
// about 0.00119 Hz.
frame_min = 1.0 / (Math.pow(2.0,16.0) *
  Math.pow(2.0,7.0) * 1e3 * adjstate.lineperiod);
frame_max = adjstate.maxframerate;

// In Direct Reset the shortest exposure is one frame period at the maximum rate, for example
// 1e3/30 ≈ 33.3 ms.
if ((adjstate.cammode==53)||
    (adjstate.cammode==54))
{ exp_min = 1.0e3 / adjstate.maxframerate;
  exp_max = Math.pow(2.0,16.0)*
    Math.pow(2.0,7.0) * 1e3*adjstate.lineperiod; }
      ni_framerate.setConstraintsAndFix
        ( new MoiConstraintDblFreq(frame_min,frame_max) );
      ni_trigerate.setConstraintsAndFix
        ( new MoiConstraintDblFreq(frame_min,frame_max) );
      ni_exposure.setConstraintsAndFix
        ( new MoiConstraintDblTime(exp_min,exp_max) );

// The stored rate and exposure are clamped into the new ranges, so later encoding starts from
// in-range values.
adjstate.framerate = Math.min
  (frame_max,Math.max(frame_min,adjstate.framerate));
adjstate.exposure = Math.min
  (exp_max,Math.max(exp_min,adjstate.exposure));

// These three words are written with the same constants on every call, whatever the mode.
jpxcamcard.initialargs[8] = 1;
jpxcamcard.initialargs[9] = 65535;

jpxcamcard.initialargs[10] = 80;
} // METHOD

// ADJUST RESPONSES
// ----------------

public void muiAction
  ( Object who, Object what, Object extra )
{
// Only input widgets update adjstate; every other event goes straight to the base handler.
if (who instanceof
  MuiInput) getMuiInput(who);
super.muiAction1(who,what); }

// DECODE CAMERA & FORMAT SETTINGS INTO WIDGET STATE
// -------------------------------------------------

void formatToCameraAndWidgets
    (CameraState camstate, Jxcformat form, Jpxcamcard jpxcamcard, Jpxvidmode vidmode, Jpxvidparm jvpr
)
{
// Bit 2 of initialargs[0] marks a mode with shutter control. With it set, bit 0 (trigger) gives
// periodic 2, bit 1 (continuous) gives 1, and neither gives 4. With it clear, periodic is always
// 1.
if ((jpxcamcard.initialargs[0]&1)!=0&&
  (jpxcamcard.initialargs[0]&4)!=0)
  form.pxform.periodic = 2;
else if ((jpxcamcard.initialargs[0]&2)!=0&&
  (jpxcamcard.initialargs[0]&4)!=0)
  form.pxform.periodic = 1;
else form.pxform.periodic = 4;
if ((jpxcamcard.initialargs[0]&4) ==0)
form.pxform.periodic = 1;

// Bit 1 is the continuous flag that widgetsToCameraAndFormat sets for trigmode 'c'.
if ((jpxcamcard.initialargs[0]&2) == 0)
adjstate.trigmode = 's';
else adjstate.trigmode = 'c';

// No Shutter modes have no programmed timing, so the rate and exposure are taken from the maximum
// frame rate.
if ((adjstate.cammode==49)||
    (adjstate.cammode==51))
{ adjstate.framerate = adjstate.maxframerate;
  adjstate.exposure = 1e3/adjstate.maxframerate; }

else
{ double Jt = adjstate.lineperiod;
  // P is read from the high half of initialargs[1], Q from the high half of initialargs[0], and
  // the prescale from bits 7-9. Masking with 0xFFFF undoes the sign extension of >>16. For
  // example, P = 100, Q = 9900, MN = 0 and a line period of 1e-5 give E = 0.001 s and D = 0.099 s,
  // hence 10 Hz.
  int P = (jpxcamcard.initialargs[1]>>16)&0xFFFF;
  int Q = (jpxcamcard.initialargs[0]>>16)&0xFFFF;
  int MN = (jpxcamcard.initialargs[0]&(896))>>7;
  double E = P*Jt*Math.pow(2,MN);
  double D = Q*Jt*Math.pow(2,MN);
  // Donpisha exposure comes from the shutter code, not from the counters, in milliseconds: code
  // '4' gives 1 ms.
  if ((adjstate.cammode==50)||
      (adjstate.cammode==52))
  switch (adjstate.shutter)
  { case '1': adjstate.exposure = 1e3/1e4; break;
    case '2': adjstate.exposure = 1e3/4e3; break;
    case '3': adjstate.exposure = 1e3/2e3; break;
    case '4': adjstate.exposure = 1e3/1e3; break;
    case '5': adjstate.exposure = 1e3/500; break;
    case '6': adjstate.exposure = 1e3/250; break;
    case '7': adjstate.exposure = 1e3/125; break;
    case '8': adjstate.exposure = 1e3/60; break; }
  else adjstate.exposure = 1e3*(D+E);
  adjstate.framerate = (1.0/(E+D)); }

// Whenever bit 2 is clear, periodic was already set to 1 above, so this forces single shot for
// every such word.
if (((jpxcamcard.initialargs[0]&4)==0)&&
  (form.pxform.periodic==1))
adjstate.trigmode = 's';

// Bits 0 and 4 hold the trigger: 0 or 16 mean none, 1 a rising edge and 17 a falling edge.
int trigger = (jpxcamcard.initialargs[0]&17);

switch (trigger)
{ case 0: case 16: adjstate.triginput = 'n'; break;
  case 1: adjstate.triginput = '+'; break;
  case 17: adjstate.triginput = '-'; break; } // switch

} // METHOD

void cameraToFormatAndWidgets
    (CameraState camstate, Jxcformat form, Jpxcamcard jpxcamcard, Jpxvidmode vidmode, Jpxvidparm jvpr
)
{ }

// ENCODE WIDGET STATE INTO CAMERA & FORMAT SETTINGS
// -------------------------------------------------

void widgetsToCameraAndFormat
    (CameraState camstate, Jxcformat form, Jpxcamcard jpxcamcard, Jpxvidmode vidmode, Jpxvidparm jvpr,
     Object w
)
{
// Both words are cleared first, so every bit below comes from the current state alone.
jpxcamcard.initialargs[0] = 0;
jpxcamcard.initialargs[1] = 0;

// Each mode sets its own interlace, aspect and offsets. Donpisha modes add bit 15 (32768) and
// Direct Reset modes add bit 13 (8192).
switch (adjstate.cammode)
{ case '1': //no_shutter 2
    form.rsvd1[0] = 3;
    form.rsvd1[1] = 2;
    form.pxform.interlace = 1;
    form.zmemcfg = 1;
    form.pxform.xaspect = 30;
    form.pxform.yaspect = 60;
    form.hoffset = 50;
    form.voffset = 8;
  break;
  case '2': //donpisha 2
    form.rsvd1[0] = 3;
    form.rsvd1[1] = 2;
    form.pxform.interlace = 1;
    form.zmemcfg = 1;
    form.pxform.xaspect = 30;
    form.pxform.yaspect = 60;
    form.hoffset = 50;
    form.voffset = 6;
    jpxcamcard.initialargs[0] |= 32768;
    break;
  case '3': //no_shutter 1
    form.rsvd1[0] =
    form.rsvd1[1] = 0;
    form.pxform.interlace = 0;
    form.zmemcfg = 1;
    form.pxform.xaspect = 30;
    form.pxform.yaspect = 30;
    form.hoffset = 51;
    form.voffset = 23;
  break;
  case '4': // donpisha 1
    form.rsvd1[0] =
    form.rsvd1[1] = 0;
    form.pxform.interlace = 0;
    form.zmemcfg = 1;
    form.pxform.xaspect = 30;
    form.pxform.yaspect = 30;
    form.hoffset = 51;
    form.voffset = 12;
    jpxcamcard.initialargs[0] |= 32768;
    break;
  case '5': // dr 2
    form.rsvd1[0] = 3;
    form.rsvd1[1] = 2;
    form.pxform.interlace = 1;
    form.zmemcfg = 1;
    form.pxform.xaspect = 30;
    form.pxform.yaspect = 60;
    form.hoffset = 50;
    form.voffset = 9;
    jpxcamcard.initialargs[0] |= 8192;
  break;
  case '6': //dr 1
    form.rsvd1[0] =
    form.rsvd1[1] = 0;
    form.pxform.interlace = 0;
    form.zmemcfg = 1;
    form.pxform.xaspect = 30;
    form.pxform.yaspect = 30;
    form.hoffset = 51;
    form.voffset = 23;
    jpxcamcard.initialargs[0] |= 8192;
break;
} 
// periodic is set to 1 by default and is changed below only for single shot in modes with shutter
// control.
form.pxform.periodic = 1;

// No Shutter modes force single shot with no trigger, which matches what setMuiDisable shows for
// those modes.
if (adjstate.cammode==49||adjstate.cammode==51)
{ adjstate.trigmode = 's';
adjstate.triginput = 'n'; }

if (adjstate.trigmode=='c') jpxcamcard.initialargs[0] |= 2;
if (!((adjstate.cammode==49) ||
  (adjstate.cammode==51))) jpxcamcard.initialargs[0] |= 4;

// Changing the exposure, the camera mode or the shutter resets the rate to the mode's maximum.
if (w==ni_exposure||w==lst_cameramode||w==lst_shutterspeed)
  adjstate.framerate = adjstate.maxframerate;

int loops = 0; // power of two prescale
double Jt = adjstate.lineperiod;
// E is the exposure in seconds (stored in ms), and D starts as the full frame period in seconds.
double E = adjstate.exposure/1e3;
double D = (1.0/adjstate.framerate);

// For Donpisha, the period is stretched to fit the shutter time plus one maximum-rate frame. For
// example, 10 Hz with code '4' gives D = max(0.1, 1/60 + 0.001) = 0.1.
if ((adjstate.cammode==50)||(adjstate.cammode==52))
{ switch (adjstate.shutter)
  { case '1': E = 1.0/1e4; break;
    case '2': E = 1.0/4e3; break;
    case '3': E = 1.0/2e3; break;
    case '4': E = 1.0/1e3; break;
    case '5': E = 1.0/500; break;
    case '6': E = 1.0/250; break;
    case '7': E = 1.0/125; break;
    case '8': E = 1.0/60; break; }
  D = Math.max(1.0/adjstate.framerate,
    (1.0/adjstate.maxframerate)+E); }

// In Direct Reset, D is set to E, so the step below leaves no gap after the exposure.
if ((adjstate.cammode==53)||
    (adjstate.cammode==54)) D = E;
// D becomes the gap after the exposure, never negative; 0.1 - 0.001 gives 0.099 s.
D = Math.max(0,D-E);

// Both times are converted to counts of line periods; with 1e-5 the example gives P = 100 and Q =
// 9900.
double P = E/Jt;
double Q = D/Jt;

// Halves P and Q together until both fit in 16 bits, counting the halvings as a power-of-two
// prescale. For example, P = 200000 and Q = 90000 stop after 2 halvings at 50000 and 22500, with
// loops = 2. The loop stops at loops = 7.
while ((loops<7)&&((int)P>65535||(int)Q>65535))
{ loops++; P /= 2; Q /= 2; }

// If seven halvings were not enough, the prescale is held at 7, which is the most the 3-bit field
// can store, and both counts are capped at 65535.
if (loops>=7)
{ loops = 7;
  P = Math.min(P,65535);
  Q = Math.min(Q,65535); }

// Each count is at least 1, so a zero gap in Direct Reset is still encoded as one line.
Q = Math.max(1,Q);
P = Math.max(1,P);

// P goes into the high 16 bits of initialargs[1], and Q and the prescale into initialargs[0], at
// the same positions formatToCameraAndWidgets reads.
jpxcamcard.initialargs[1] |= ((int)P)<<16;
jpxcamcard.initialargs[0] |=  (loops<<7);
jpxcamcard.initialargs[0] |= ((int)Q)<<16;

// Single shot uses periodic 4, or periodic 2 when an edge trigger is selected, the same values the
// decoder maps back.
if (adjstate.cammode!=49 && adjstate.cammode!=51 &&
  adjstate.trigmode=='s') form.pxform.periodic = 4;

if (adjstate.cammode!=49 && adjstate.cammode!=51 &&
  adjstate.trigmode=='s' && adjstate.triginput!='n')
form.pxform.periodic = 2;

// vbfields counts fields per vbsecs = 100 seconds, so 10 Hz gives 1000. The timeout is then
// 2*ceil(1000/1000) = 2.
form.pxform.vbfields = (int)(1e2*adjstate.framerate);

form.pxform.vbsecs = 100;
form.timeout = 2*(int)Math.ceil(1e3/form.pxform.vbfields);

// '+' sets bit 0 and clears bit 4, '-' sets both, and 'n' clears bit 0. These are the inverse of
// the decode switch.
switch (adjstate.triginput)
{ case '+': jpxcamcard.initialargs[0] |= 1;
  jpxcamcard.initialargs[0] &= ~16;
  break;
  case '-': jpxcamcard.initialargs[0] |= 1;
  jpxcamcard.initialargs[0] |= 16;
  break;
  case 'n': jpxcamcard.initialargs[0] &= ~1;
  break; }

} // METHOD

} // CLASS
