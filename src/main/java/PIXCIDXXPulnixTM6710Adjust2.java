/*
 * Runs a capture adjustment panel for one camera unit, with widgets for exposure, frame rate,
 * retrigger period and trigger input and mode, all bound to one adjust-state object. A static
 * per-unit keeper holds the camera state, three kinds of serial parms and the adjust state between
 * panel instances: the constructor restores them and dispose writes them back. The conversion
 * methods move settings between the camera state, the widgets and two packed integer words of the
 * camera card, initialargs[0] and initialargs[1], plus format fields. ratecalc packs the exposure
 * and frame counts with a shift, and framemode derives the periodic mode from the resulting bits.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
* The adjustment panel.
*/

class PIXCIDXXPulnixTM6710Adjust2 extends XCAPCaptureAdjust2 implements MuiInputee {
	
	
MuiNumInput ni_exposure;
/**
 * Shares adjstate.framerate with ni_trigerate; flp_framerate shows only one of the two at a time.
 */
MuiNumInput ni_framerate;
MuiNumInput ni_trigerate;
MuiListInput lst_triggerinput;
MuiListInput lst_triggermode;
MuiDoxInput dox_mode;
/**
 * Keyed 'f' for the frame rate widget and 't' for the retrigger widget.
 */
MuiFlip flp_framerate;
PulnixTM6710Control pan_camctrl;
/**
 * card holds the Capture and Preset tabs; card0, nested inside Capture, holds the Buf, Res and
 * Trig tabs.
 */
MuiCard card, card0;

MuiStdBtn btn_std;
String camtitle;
/**
 * model is tested by fpgaCL2E1Series to choose the pixel step; submodel picks the serial control
 * in the constructor.
 */
int model, submodel;
/**
 * Null when no info dialog is open; read and written only inside synchronized (this).
 */
MuiDialog dlg_info;

/**
 * Methods below also declare a local named adjstate that is the camera state cast, so
 * this.adjstate (this field) and adjstate are different objects there.
 */
PIXCIDXXPulnixTM6710State adjstate = null;

/**
* Make a new initial, or reconfigure, adjustment panel.
* @param frame Frame owner.
* @param kpxlib Kpxlib library.
* @param camobj Video image object, or null.
* @param imagevorker Image thread.
* @param flags Newappstuff flags.
* @param model Full board model number.
* @param submodel Submodel number.
* @param camtitle Title for camera.
*/

public PIXCIDXXPulnixTM6710Adjust2 (MuiFrame frame, Kpxlib kpxlib,
  VideoImageObj camobj,
  ImageVorkerVideo imagevorker,
  int flags,
  int model,
  int submodel,
  String camtitle) {
  super (frame,kpxlib,camobj,imagevorker,true,flags);
  this.camtitle = camtitle;
  this.submodel = submodel;
  this.model = model;

  // ensure initial parms in static parm keeper

  if ((flags & 1) != 0 ||
    PIXCIDXXPulnixTM6710Parms.keeper.camstate[getUnitID()] == null)
    PIXCIDXXPulnixTM6710Parms.keeper.camstate[getUnitID()] = new PulnixTM6710State();
  if ((flags & 1) == 0 &&
    PIXCIDXXPulnixTM6710Parms.keeper.adjstate[getUnitID()] != null) {
    // captadjparms and this.adjstate end up referring to the same object; the keeper entry is only
    // replaced again in dispose.
    captadjparms =
      this.adjstate =
        (PIXCIDXXPulnixTM6710State)PIXCIDXXPulnixTM6710Parms.keeper.adjstate[getUnitID()].clone();
    }
  else captadjparms = this.adjstate = new PIXCIDXXPulnixTM6710State();
  // Flag bit 4 resets all three kinds of serial parms; otherwise a kind is created only when its
  // slot is still null.
  if ((flags & 4) != 0 ||
    PIXCIDXXPulnixTM6710Parms.keeper.rs232parm[getUnitID()] == null)
    PIXCIDXXPulnixTM6710Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
  if ((flags & 4) != 0 ||
    PIXCIDXXPulnixTM6710Parms.keeper.camlinkparm[getUnitID()] == null)
    PIXCIDXXPulnixTM6710Parms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkCOMSerialControlParms(camobj != null);
  if ((flags & 4) != 0 ||
    PIXCIDXXPulnixTM6710Parms.keeper.clserparm[getUnitID()] == null)
    PIXCIDXXPulnixTM6710Parms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms("EPX",8);
  // Next the control is chosen: submodel 1543 gets the keeper's RS232 parms and no serial object;
  // otherwise, with no camobj, clserparm and a CamLinkCOMSerialControl are used, else camlinkparm
  // and a Kxclib control on camobj's unit. Flag 0x40 adds NOSHOWANDTELL, and 0x4000 is always
  // added.
  camstate = (PulnixTM6710State)PIXCIDXXPulnixTM6710Parms.keeper.camstate[getUnitID()].clone();

  // serial control chosen by submodel

  if (submodel == 1543)
    camctrl = pan_camctrl =
      new PulnixTM6710Control (this,
        (PulnixTM6710State)camstate, PIXCIDXXPulnixTM6710Parms.keeper.rs232parm[getUnitID()],
        camtitle,"",null,(((flags & 0x40) != 0) ? CameraControlPanel.NOSHOWANDTELL : 0) | 0x4000);
  else
    camctrl = pan_camctrl =
      new PulnixTM6710Control (this,
        (PulnixTM6710State)camstate,
        camobj == null ? (RS232SerialControlParms)PIXCIDXXPulnixTM6710Parms.keeper.clserparm[getUnitID()] : PIXCIDXXPulnixTM6710Parms.keeper.camlinkparm[getUnitID()], camtitle,"",
        camobj == null ?
          (SerialControl)new CamLinkCOMSerialControl("EPX",8) :
          (SerialControl)new KxclibCamLinkCOMSerialControl (kpxlib,
          camobj != null ? camobj.getUnitID() : 0),
        (((flags & 0x40) != 0) ? CameraControlPanel.NOSHOWANDTELL : 0) | 0x4000);

  // Every label and tip below is resolved through this phrase table for this class.
  MoiFrases f = new MoiFrases (this.getClass());

  // Values are the chars 'n', 'a' and 'i', stored in adjstate.videomode.
  lst_triggermode = new MuiListInput (this,new RefIntVar (adjstate.videomode),f,"Trigger Mode",
              MuiStyle1.intWidth,true,32);
  lst_triggermode.addItem (f,"Normal",'n');
  lst_triggermode.addItem (f,"Asynchronous",'a');
  lst_triggermode.addItem (f,"Integrating",'i');
  // Called after all items are added so the bound variable matches one of them.
  lst_triggermode.fixVar ();

  // Single shot 's' or continuous 'c', stored in adjstate.trigmode.
  dox_mode = new MuiDoxInput (this,new RefIntVar (adjstate.trigmode),
    -1,true,0x20000);
  dox_mode.add (f,"Single Shot",'s',true);
  dox_mode.add (f,"Continuous",'c',true);
  dox_mode.fixVar ();
  dox_mode.setTip (f,
    "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");

  // 'n' means no external trigger; '+' and '-' pick the edge, stored in adjstate.triginput.
  lst_triggerinput = new MuiListInput (this,new RefIntVar (adjstate.triginput),f,"Trigger Input",
              MuiStyle1.intWidth,true,32);
  lst_triggerinput.addItem (f,"None",'n');
  lst_triggerinput.addItem (f,"Rising Edge",'+');
  lst_triggerinput.addItem (f,"Falling Edge",'-');
  lst_triggerinput.fixVar ();
  lst_triggerinput.setTip (f,
    "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

  // These limits only start the widget off; setConstraints replaces them with limits derived from
  // pixcistep. The upper bound is the lower bound times 2^23, which matches a 16-bit count times
  // the largest shift of 2^7 in ratecalc.
  ni_exposure = new MuiNumInput (this,f,"Controlled Exposure",null,
    new RefDblVar (adjstate.exposure),
    new MoiConstraintDblTime (1.0/30.49,
      Math.pow (2.0,16.0)*Math.pow (2.0,7.0)*1.0/30.49),
    new MoiStrDblTime (102,3,MuiStyle1.intWidth,
      7,
      2,2),
    new MoiIncDecDbl (1.0),MuiStyle1.intWidth,-1069481952);
  ni_exposure.setTip (f,
    "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");
  // The upper limit of 120 is lowered to 60 by setConstraints unless the camera clock frequency is
  // 120.
  ni_framerate = new MuiNumInput (this,f,
    "Controlled Frame Rate",null,
    new RefDblVar (adjstate.framerate),
    new MoiConstraintDblFreq (0.005,120.0),
    new MoiStrDblFreq (102,3,MuiStyle1.intWidth,
      786438,
      262144,262144),
    new MoiIncDecDbl (1.0),MuiStyle1.intWidth,-1069481952);
  ni_framerate.setTip (f,
    "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
  // Bound to the same framerate value as ni_framerate, but with a 0.1 step.
  ni_trigerate = new MuiNumInput (this,f,
    "Min. Retrigger Period",null,
    new RefDblVar (adjstate.framerate),
    new MoiConstraintDblFreq (0.005,120.0),
    new MoiStrDblFreq (102,3,MuiStyle1.intWidth,
      786528,
      64,262144),
    new MoiIncDecDbl (0.1),MuiStyle1.intWidth,-1069481952);
  ni_trigerate.setTip (f,
    "The minimum period after application of one trigger during which any additional triggers are ignored.");

  // Action code 0x400000 from this button opens the camera description dialog in muiAction.
  btn_std = new MuiStdBtn (this,0x400000,0x40);

  flp_framerate = new MuiFlip ();
  flp_framerate.addFlip ((int)'f',ni_framerate);
  flp_framerate.addFlip ((int)'t',ni_trigerate);

  // With a null source both frame rate widgets are read; they start from the same variable, so the
  // value stays the same.
  getMuiInput (null);
  setMuiDisable (camstate);
  // b collects the trigger widgets and b0 the AOI buttons of the superclass.
  MuiBoxN b = new MuiBoxN (f,"Trigger",new GridBagLayout (),0x340000),
    b0 = new MuiBoxN (f,"Resolution",new GridBagLayout (),0x340000);
  AwtX.gridBagAdd (b,0,-1,1,1,GridBagConstraints.EAST,ni_exposure);
  AwtX.gridBagAdd (b,0,-1,1,1,GridBagConstraints.EAST,flp_framerate);
  AwtX.gridBagAdd (b,0,-1,1,1,GridBagConstraints.EAST,lst_triggerinput);
  // The trigger mode list is laid out only when this test passes, and setMuiDisable keeps it
  // inactive in every case.
  if (XXAP.okObscureEPIX ())
    AwtX.gridBagAdd (b,0,-1,1,1,GridBagConstraints.EAST,lst_triggermode);
  AwtX.gridBagAdd (b,0,-1,1,1,GridBagConstraints.EAST,
    dox_mode,MuiStyle.getScaledVerticalInsets(50));
  AwtX.gridBagAdd (b0,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
    btn_aoiall,MuiStyle.getScaledVerticalInsets());
  AwtX.gridBagAdd (b0,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoisub);

  // Tab order: buffers, resolution, trigger; setMuiDisable switches to "Trig" by name.
  card0 = new MuiCard (0x60000);
  card0.addCard (f,"Buf","Capt Buf",box_bufs);
  card0.addCard (f,"Res","Capt Res",b0);
  card0.addCard (f,"Trig","Capt Trig",b);
  card = new MuiCard (0x140000);
  card.addCard (f,"Capt",new MuiBox1 (f,"Capture",new MuiBorderPanel (null,null,card0,null,box_live)));

  card.addCard (f,"Preset",pan_saved);
  swingSetLayout (new BorderLayout ());
  // Titled with the board name when there is no camobj, else with the model name configured for
  // its unit.
  swingAdd ("West",new MuiBox1 (
    camobj == null ? kpxlib.getBoardName () : kpxlib.modelName (
      kpxlib.getConfModel (camobj.getUnitID()),true),card));
  swingAdd ("Center",new MuiBox1 (camtitle,new MuiBorderPanel (null,null,
    pan_camctrl,null,new MuiBorderPanel (null,null,
    new MuiBox1 (pan_camctrl.getActivityCanvas()),new MuiBox1 (btn_std),null))));
  pack ();
  setVisible (true);

  // Hooks are set only after the panel is packed and visible.
  super.setHooks ();
  }

/**
* Dispose frames, images, threads, real stuff.
* Saves the current parms in the parm keeper.
*/

public void dispose () {
  // With no control, nothing is saved to the keeper.
  if (pan_camctrl != null) {
    try {
      // If the control returns another state class, the exception is ignored and the keeper keeps
      // its previous camera state.
      PIXCIDXXPulnixTM6710Parms.keeper.camstate[getUnitID()] =
        (PulnixTM6710State)pan_camctrl.getCameraState ();
      }
    catch (ClassCastException e) {}
    // The control's parms are written back only into a keeper slot whose current class name
    // matches, so each slot keeps its own type.
    if (pan_camctrl.getRS232Parms().getClass().getName().equals (
      PIXCIDXXPulnixTM6710Parms.keeper.rs232parm[getUnitID()].getClass().getName()))
      PIXCIDXXPulnixTM6710Parms.keeper.rs232parm[getUnitID()] =
        (RS232SerialControlParms)pan_camctrl.getRS232Parms();
    if (pan_camctrl.getRS232Parms().getClass().getName().equals (
      PIXCIDXXPulnixTM6710Parms.keeper.camlinkparm[getUnitID()].getClass().getName()))
      PIXCIDXXPulnixTM6710Parms.keeper.camlinkparm[getUnitID()] =
        (KxclibCamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();
    if (pan_camctrl.getRS232Parms().getClass().getName().equals (
      PIXCIDXXPulnixTM6710Parms.keeper.clserparm[getUnitID()].getClass().getName()))
      PIXCIDXXPulnixTM6710Parms.keeper.clserparm[getUnitID()] =
        (CamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();
    // The keeper gets a clone, so later changes to this panel's adjstate do not reach it.
    PIXCIDXXPulnixTM6710Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXPulnixTM6710State)adjstate.clone();
    }
  // The control is disposed only after its state and parms have been read.
  if (pan_camctrl != null) pan_camctrl.dispose ();
  super.dispose ();
  }

/**
* Get the adjustment panel type.
* @return Adjustment panel type.
*/

public static int getAdjustPanelType () {
  return (TYPECAMERACUSTOM);
  }

/**
* Get input tables from GUI.
* @param src Source input ui widget.
*/

void getMuiInput (Object src) {
  // Exposure, trigger input, trigger mode and mode are always read.
  adjstate.exposure = ((RefDbl)ni_exposure.getTheVar ()).get();
  adjstate.triginput = lst_triggerinput.getTheVar ().get();
  adjstate.videomode = lst_triggermode.getTheVar ().get();
  adjstate.trigmode = dox_mode.getTheVar ().get();

  // With a source given, only the frame rate widget that fired is read, so the hidden widget's
  // older value cannot overwrite the new one; e.g. an edit in ni_trigerate skips this line.
  if (src == null || src == ni_framerate)
    adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
  if (src == null || src == ni_trigerate)
    adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
  super.getMuiInput (src);
  }

/**
* Set GUI inputs from tables.
*/

void setMuiInput () {
  ni_exposure.updateVar (adjstate.exposure);
  // Both frame rate widgets show the same adjstate.framerate.
  ni_framerate.updateVar (adjstate.framerate);
  ni_trigerate.updateVar (adjstate.framerate);
  lst_triggerinput.updateVar (adjstate.triginput);
  lst_triggermode.updateVar (adjstate.videomode);
  dox_mode.updateVar (adjstate.trigmode);
  super.setMuiInput ();
  }

/**
* Process changes to derive new constraints.
* The constrained values are entered into the adjust parms here.
* @param cs Camera state.
* @param jxcformat jxcformat.
* @param jpxcamcard Camera card.
* @param jpxvid Video mode.
*/

void setConstraints (final CameraState cs,
  final Jxcformat jxcformat,
  final Jpxcamcard jpxcamcard,
  final Jpxvidmode jpxvid) {
  PulnixTM6710State adjstate = (PulnixTM6710State)cs;
  // Exposure in adjstate is 1000 times the unit ratecalc uses, so loexp is 2 pixcistep counts and
  // hiexp is 2^16 counts at the 2^7 shift. With pixcistep 1e-5, loexp is 0.02 and hiexp is
  // 8388608*0.01 = 83886.08.
  double loexp = 2000.0*this.adjstate.pixcistep,
    hiexp = Math.pow (2.0,16.0)*Math.pow (2.0,7.0)*1000.0*this.adjstate.pixcistep;
  double lofrm = 5.0/1000.0,hifrm = 60.0;
  // Any other clock frequency keeps the top rate at 60.
  if (adjstate.clockFreq == 120) hifrm = 120.0;

  ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (loexp,hiexp));
  ni_framerate.setConstraintsAndFix (new MoiConstraintDblFreq (lofrm,hifrm));
  ni_trigerate.setConstraintsAndFix (new MoiConstraintDblFreq (lofrm,hifrm));
  // Current values are clamped into the new limits; e.g. exposure 0.01 with loexp 0.02 becomes
  // 0.02.
  this.adjstate.exposure = Math.min (hiexp,Math.max (loexp,this.adjstate.exposure));
  this.adjstate.framerate = Math.min (hifrm,Math.max (lofrm,this.adjstate.framerate));
  }

/**
* Change GUI inactive, visible, tips, etc.
* Shows the trigger card when a trigger widget becomes active.
* @param cs Camera state.
* @param jxcformat jxcformat.
* @param jpxcamcard Camera card.
* @param jpxvid Video mode.
*/

void setMuiDisable (final CameraState cs,
  final Jxcformat jxcformat,
  final Jpxcamcard jpxcamcard,
  final Jpxvidmode jpxvid) {
  PulnixTM6710State adjstate = (PulnixTM6710State)cs;
  // The earlier active states are kept so that a widget turning active can be detected below.
  boolean wasact1 = lst_triggerinput.getActive (),
    wasact2 = ni_framerate.getActive (),
    wasact3 = ni_exposure.getActive (),
    wasact4 = dox_mode.getActive (),
    wasact5 = ni_trigerate.getActive (),
    isact = pan_camctrl.isChannelOpenOrOffline ();
  // Shutter modes 'X' and 'M' disable the trigger input and the single shot or continuous choice.
  lst_triggerinput.setActive (
    isact &&
    adjstate.shutterMode != (int)'X' && adjstate.shutterMode != (int)'M',0);

  // The frame rate is editable only with no external trigger and with the continuous bit 2 set in
  // the camera card word.
  ni_framerate.setActive (
    isact &&
    adjstate.shutterMode != (int)'M' &&
    adjstate.shutterMode != (int)'X' &&
    this.adjstate.triginput == (int)'n' &&
    (jpxcamcard.initialargs[0] & 2) != 0,0);
  // Exposure is editable only in shutter mode 'P'.
  ni_exposure.setActive (
    isact && adjstate.shutterMode == (int)'P',0);
  dox_mode.setActive (
    isact &&
    adjstate.shutterMode != (int)'X' && adjstate.shutterMode != (int)'M',0);
  lst_triggermode.setActive (false,0);

  // Unlike the others, this ignores whether the control channel is open.
  ni_trigerate.setActive (
    this.adjstate.triginput == '+' || this.adjstate.triginput == '-',0);
  flp_framerate.setFlip (
    this.adjstate.triginput == '+' || this.adjstate.triginput == '-' ? (int)'t' : (int)'f');

  // If any widget has just become active, the Capture tab and its Trig tab are shown so the user
  // sees it.
  if (!wasact1 && lst_triggerinput.getActive () ||
      !wasact2 && ni_framerate.getActive () ||
      !wasact3 && ni_exposure.getActive () ||
      !wasact4 && dox_mode.getActive () ||
      !wasact5 && ni_trigerate.getActive ()) {
    try {
      // card and card0 stay null until the constructor builds them.
      if (card != null && card0 != null) {
        card.setCard ("Capt");
        card0.setCard ("Trig");
        }
      }
    catch (IllegalArgumentException ix) {}
    }
  super.setMuiDisable (cs,jxcformat,jpxcamcard,jpxvid);
  }

/**
* Format camera info to widgets.
* @param cs Camera state.
* @param jxcformat jxcformat.
* @param jpxcamcard Camera card.
* @param jpxvid Video mode.
* @param jpxvidparm Video parm.
*/

void formatToCameraAndWidgets (final CameraState cs,
  final Jxcformat jxcformat,
  final Jpxcamcard jpxcamcard,
  final Jpxvidmode jpxvid,
  final Jpxvidparm jpxvidparm) {
  PulnixTM6710State adjstate = (PulnixTM6710State)cs;
  // Decodes the card words back into adjstate: bit 2 sets the trigger mode, bit 8 sets normal
  // versus asynchronous, and bit 0x4000 overrides both with integrating.
  if ((jpxcamcard.initialargs[0] & 2) == 0)
    this.adjstate.trigmode = 's';
  else this.adjstate.trigmode = 'c';
  if ((jpxcamcard.initialargs[0] & 8) == 0)
    this.adjstate.videomode = 'a';
  else this.adjstate.videomode = 'n';
  if ((jpxcamcard.initialargs[0] & 0x4000) != 0)
    this.adjstate.videomode = 'i';

  // lin is the exposure count ratecalc packs into the high half of word 1, pix the rest count in
  // the high half of word 0, and rs the shift in bits 7 to 9.
  int lin = (jpxcamcard.initialargs[1] >> 16) & 0xffff;
  int pix = (jpxcamcard.initialargs[0] >> 16) & 0xffff;
  int rs = (jpxcamcard.initialargs[0] & 0x380) >> 7;
  double pixcitime = pix*this.adjstate.pixcistep*Math.pow (2.0,rs);
  double linetime = lin*this.adjstate.pixcistep*Math.pow (2.0,rs);
  // E.g. pix 1000, lin 500, rs 1 and pixcistep 1e-5 give 0.02 + 0.01, so framerate is about 33.33.
  this.adjstate.framerate = 1.0/(linetime+pixcitime);

  // Defaults to one clock period; the cases below override it in order, with the integrating case
  // last.
  this.adjstate.exposure = 1000.0/adjstate.clockFreq;
  if ((adjstate.shutterMode == (int)'A' || adjstate.shutterMode == (int)'M') &&
    adjstate.shutterSpeed != 0)
    this.adjstate.exposure = 1000.0/adjstate.shutterSpeed;
  if (adjstate.shutterMode == 'X') this.adjstate.exposure = adjstate.exposure;
  // linetime is scaled by 1000 back to the exposure unit of adjstate.
  if (adjstate.shutterMode == (int)'P')
    this.adjstate.exposure = linetime*1000.0;

  if ((jpxcamcard.initialargs[0] & 0x4000) != 0 &&
    adjstate.shutterSpeed == 0)
    this.adjstate.exposure = linetime*1000.0;

  // set trigger framerate to the clock frequency

  if (jxcformat.pxform.periodic == 1 &&
    (jpxcamcard.initialargs[0] & 0x4000) == 0 &&
    (jpxcamcard.initialargs[0] & 8) != 0)
    this.adjstate.framerate = adjstate.clockFreq;

  // Bit 0 clear means no trigger whatever bit 4 holds; with bit 0 set, bit 4 picks the falling
  // edge.
  switch (jpxcamcard.initialargs[0] & 0x11) {
      case 0:
      case 0x10:
        this.adjstate.triginput = (int)'n'; break;
      case 1: this.adjstate.triginput = (int)'+'; break;
      case 0x11:
        this.adjstate.triginput = (int)'-'; break;
    default: break;
    }
  // The periodic mode is derived again from the decoded word.
  framemode (cs,jxcformat,jpxcamcard);
  }

/**
* Set camera and/or formats to widgets.
* @param cs Camera state.
* @param jxcformat jxcformat.
* @param jpxcamcard Camera card.
* @param jpxvid Video mode.
* @param jpxvidparm Video parm.
*/

void cameraToFormatAndWidgets (final CameraState cs,
  final Jxcformat jxcformat,
  final Jpxcamcard jpxcamcard,
  final Jpxvidmode jpxvid,
  final Jpxvidparm jpxvidparm) {
  PulnixTM6710State adjstate = (PulnixTM6710State)cs;

  // pixcistep must be set before ratecalc runs at the end; it doubles at clock 60, and FPGA CL2E1
  // models use 1024 clock ticks instead, e.g. clock 30 gives 1024/3e7, about 3.41e-5.
  this.adjstate.pixcistep = 1.0/this.adjstate.maxlinerate;
  if (adjstate.clockFreq == 60) this.adjstate.pixcistep *= 2.0;
  if (fpgaCL2E1Series (model))
    this.adjstate.pixcistep = 1024.0/(adjstate.clockFreq*1e6);
  // Only partial scan 0, 100 or 200 changes the format's height and vertical offset; other values
  // leave them as they are.
  switch (adjstate.partialScan) {
    case 0: jxcformat.pxform.ydim = 484; jxcformat.voffset = 2; break;
    case 100: jxcformat.pxform.ydim = 100; jxcformat.voffset = 14; break;
    case 200: jxcformat.pxform.ydim = 200; jxcformat.voffset = 10; break;
    default: break;
    }

  jpxcamcard.initialargs[1] |= 2;

  // Shutter modes 'M' and 'X' force normal mode, no trigger and single shot, and clear bits 0 and
  // 1.
  if (adjstate.shutterMode == (int)'M' || adjstate.shutterMode == (int)'X') {
    this.adjstate.videomode = (int)'n';
    jpxcamcard.initialargs[0] |= 8;
    this.adjstate.triginput = (int)'n';
    this.adjstate.trigmode = (int)'s';
    jpxcamcard.initialargs[0] &= ~3;
    }
  jpxcamcard.initialargs[0] |= 4;

  // Shutter modes 'A' and 'P' force asynchronous mode and also set asyncSyncOut in the camera
  // state.
  if (adjstate.shutterMode == (int)'A' || adjstate.shutterMode == (int)'P') {
    this.adjstate.videomode = (int)'a';
    jpxcamcard.initialargs[0] &= ~8;
    adjstate.asyncSyncOut = 1;
    }

  // Integrating mode is not kept when the camera has a nonzero shutter speed.
  if (this.adjstate.videomode == (int)'i' && adjstate.shutterSpeed != 0)
    this.adjstate.videomode = (int)'n';

  if ((adjstate.shutterMode == (int)'A' || adjstate.shutterMode == (int)'M') &&
    adjstate.shutterSpeed != 0)
    this.adjstate.exposure = 1000.0/adjstate.shutterSpeed;
  if (adjstate.shutterMode == (int)'X') this.adjstate.exposure = adjstate.exposure;

  // ratecalc packs the counts first, since framemode reads the bits it leaves.
  ratecalc (cs,jxcformat,jpxcamcard);
  framemode (cs,jxcformat,jpxcamcard);
  }

/**
* Set camera/formats info from widgets.
* @param cs Camera state.
* @param jxcformat jxcformat.
* @param jpxcamcard Card.
* @param jpxvid Video mode.
* @param jpxvidparm Video parm.
* @param src Source widget.
*/

void widgetsToCameraAndFormat (final CameraState cs,
  final Jxcformat jxcformat,
  final Jpxcamcard jpxcamcard,
  final Jpxvidmode jpxvid,
  final Jpxvidparm jpxvidparm,
  final Object src) {
  PulnixTM6710State adjstate = (PulnixTM6710State)cs;
  // Both words are rebuilt from zero, so any bit not set below ends up clear.
  jpxcamcard.initialargs[0] = 0;
  jpxcamcard.initialargs[1] = 0;

  jpxcamcard.initialargs[0] |= 4;
  jpxcamcard.initialargs[1] |= 2;
  jpxcamcard.initialargs[0] |= 0x40;

  // Any external trigger forces continuous mode.
  if (this.adjstate.triginput != (int)'n') this.adjstate.trigmode = 'c';
  if (this.adjstate.trigmode == (int)'c')
    jpxcamcard.initialargs[0] |= 2;

  if (this.adjstate.videomode == (int)'i' && adjstate.shutterSpeed != 0)
    this.adjstate.videomode = (int)'n';
  // Integrating mode sets bit 8 and bit 0x4000 together.
  if (this.adjstate.videomode == (int)'i') {
    jpxcamcard.initialargs[0] |= 8;
    jpxcamcard.initialargs[0] |= 0x4000;
    }
  if (this.adjstate.videomode == (int)'n')
    jpxcamcard.initialargs[0] |= 8;

  // After an exposure edit, framerate starts at the clock frequency and ratecalc lowers it to what
  // the counts allow.
  if (src == ni_exposure) this.adjstate.framerate = adjstate.clockFreq;
  // ratecalc keeps bits 0 to 6, so the trigger bits set next are not disturbed by it.
  ratecalc (cs,jxcformat,jpxcamcard);
 
  switch (this.adjstate.triginput) {
    case (int)'+':
      jpxcamcard.initialargs[0] |= 1;
      jpxcamcard.initialargs[0] &= ~0x10;
      break;
    case (int)'-':
      jpxcamcard.initialargs[0] |= 1;
      jpxcamcard.initialargs[0] |= 0x10;
      break;
    case (int)'n': jpxcamcard.initialargs[0] &= ~1;
      break;
    default: break;
    }
  // E.g. framerate 30 gives 300 fields over 10 seconds.
  jxcformat.pxform.vbfields = (int)(10*this.adjstate.framerate);
  jxcformat.pxform.vbsecs = 10;

  // 300 fields give 2*ceil(0.33) = 2; a rate below 0.1 gives 0 fields, which the max turns into 1,
  // for 200.
  jxcformat.timeout = 2*(int)Math.ceil (100.0/Math.max(1, jxcformat.pxform.vbfields));
  framemode (cs,jxcformat,jpxcamcard);
  }

/**
* Compute the exposure and frame rate counts for the camera card
* from the exposure and frame rate in the adjust parms.
* Be sure pixcistep is set.
* @param cs Camera state.
* @param jxcformat jxcformat.
* @param jpxcamcard Card.
*/

private void ratecalc (final CameraState cs,
  final Jxcformat jxcformat,
  final Jpxcamcard jpxcamcard) {
  PulnixTM6710State adjstate = (PulnixTM6710State)cs;
  // Clears the shift bits 7 to 9 and the high half of word 0; the next line clears the high half
  // of word 1.
  jpxcamcard.initialargs[0] &= 0xfc7f;
  jpxcamcard.initialargs[1] &= 0xffff;
  double xpos = 1.0,yres = 1.0;
  int rs = 0;

  // Shutter modes 'M' and 'X' leave both counts at 1 and the shift at 0.
  if (adjstate.shutterMode == (int)'M' || adjstate.shutterMode == (int)'X');
  else {

    double exposure = this.adjstate.exposure/1000.0,
      rate = this.adjstate.pixcistep;

    // in integrating mode, quantize the exposure to whole clock periods
    if (this.adjstate.videomode == (int)'i') {
      // E.g. clock 30 and exposure 0.05 gives ceil(1.5) = 2 periods, about 0.0667.
      double period = 1.0/adjstate.clockFreq;
      exposure = Math.ceil (exposure/period)*period;
      if (exposure < period) exposure = period;
      }
    xpos = Math.max (exposure,0.0)/this.adjstate.pixcistep;
    // The rest count fills the frame period and never drops below 255. With pixcistep 1e-5,
    // exposure count 1000 and rate 30, it is 3333.3 - 1000 = 2333.3. At rate 200 it would be
    // negative, so it becomes 255.
    yres = Math.max (
      1.0/(this.adjstate.pixcistep*this.adjstate.framerate)-xpos,255.0);
    if (adjstate.shutterMode == 'A') xpos = Math.max (xpos,2.0);
    // Writes back the rate the counts actually give; in the 255 case above, that is 1/(1255e-5),
    // about 79.7.
    this.adjstate.framerate =
      1.0/((yres+xpos)*this.adjstate.pixcistep);

    // halve both counts until they fit in 16 bits, counting the shifts

    while (rs < 7 && ((int)xpos > 65535 || (int)yres > 65535)) {
      xpos /= 2.0; yres /= 2.0; rs++;
      }
    // After 7 shifts, counts still too large are clipped to 65535.
    if (rs >= 7) {
      rs = 7; xpos = Math.min (xpos,65535.0);
      yres = Math.min (yres,65535.0);
      }
    }
  // Each packed count is at least 1.
  double yrescnt = Math.max (yres,1.0);
  double xposcnt = Math.max (xpos,1.0);

  jpxcamcard.initialargs[1] |= ((int)xposcnt) << 16;
  jpxcamcard.initialargs[0] |= ((int)yrescnt) << 16;
  jpxcamcard.initialargs[0] |= rs << 7;
  }

/**
* Decide the periodic mode of the format from the camera card.
* @param cs Camera state.
* @param jxcformat jxcformat.
* @param jpxcamcard Card.
*/

private void framemode (final CameraState cs,
  final Jxcformat jxcformat,
  final Jpxcamcard jpxcamcard) {
  // Trigger without continuous and without bit 8 gives 2, continuous without bit 8 gives 1,
  // anything else 4; bit 8 set always ends at 1.
  if ((jpxcamcard.initialargs[0] & 1) != 0 &&
    (jpxcamcard.initialargs[0] & 2) == 0 &&
    (jpxcamcard.initialargs[0] & 8) == 0)
    jxcformat.pxform.periodic = 2;
  else if ((jpxcamcard.initialargs[0] & 2) != 0 &&
    (jpxcamcard.initialargs[0] & 8) == 0)
    jxcformat.pxform.periodic = 1;
  else jxcformat.pxform.periodic = 4;
  if ((jpxcamcard.initialargs[0] & 8) != 0)
    jxcformat.pxform.periodic = 1;
  }

/**
* Handle widget actions; the info button shows the camera description.
* @param o Event source.
* @param arg Event argument.
*/

public void muiAction (Object o,Object arg,Object extra) {
  synchronized (this) {
    // The info dialog reporting itself as the source clears the reference, so the next button
    // press builds a new dialog.
    if (o instanceof MuiDialog && o == dlg_info) {
      dlg_info = null;
      return;
      }
    }
  // Other button codes fall through to the generic handling below.
  if (o.equals (btn_std) && arg instanceof Integer) {
    switch ((Integer)arg) {
      case 0x400000:
        synchronized (this) {
          if (dlg_info != null) dlg_info.setVisible (true);
          else {
            dlg_info = MuiDialog.makeMuiDialog (getMuiWindow(),this,camtitle,false,
              new MuiScrollPanel (new PulnixTM6710Description ()));
            }
          }
        return;
      }
    }

  // Passing the source lets getMuiInput read only the frame rate widget that changed.
  if (o instanceof MuiInput) getMuiInput (o);
  super.muiAction1 (o,arg);
  }
}
