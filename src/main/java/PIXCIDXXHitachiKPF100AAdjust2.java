/*
 * Adjustment panel that links a camera, driven through a serial camera control panel, to the
 * capture board's format parameters for submodel codes 520 and 522 to 525. Widget edits flow
 * through getMuiInput into adjstate. widgetsToCameraAndFormat, cameraToFormatAndWidgets and
 * formatToCameraAndWidgets convert between adjstate's integration, frame rate and trigger settings
 * and the PRINC, prin and exsync format fields, using ratecalc and then framemode. Each of the
 * three then appends the camera's serial upload stream via uploadCameraToFormat. Settings persist
 * in per-unit keeper slots: the constructor clones them in and dispose writes them back.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXHitachiKPF100AAdjust2 extends XCAPCaptureAdjustPanel
  implements MuiInputee
{
  MuiNumInput	ni_integrationtime, ni_framerate;
  /**
   * Edits the same adjstate.framerate as ni_framerate. The two share one slot in flp_framerate,
   * which shows this one only while an edge trigger is selected.
   */
  MuiNumInput	ni_trigerate;
  MuiListInput	lst_triggerinput, lst_videoMode;
  MuiDoxInput	dox_mode;
  MuiFlip	flp_framerate;
  /**
   * Working timing and trigger settings, also handed to the superclass as captadjparms.
   * initModelAndWidgets and the three transfer methods fill it, and dispose stores a clone of it
   * in the keeper.
   */
  PIXCIDXXHitachiKPF100AState adjstate = null;
  HitachiKPF100AControl	pan_camctrl;
  MuiStdBtn	btn_std;
  String	camtitle;
  /**
   * Selects the timing constants, frame geometry and serial link. initModelAndWidgets and
   * cameraToFormatAndWidgets accept only 520 and 522 to 525.
   */
  int		submodel;
  /**
   * card0 holds the Buf, Res and Trig pages inside card's Capt page. setMuiDisable flips both
   * cards so the Trig page shows.
   */
  MuiCard	card, card0;
  /**
   * Created on first use of the standard button and reused after that. It is set back to null when
   * the dialog itself reports through muiAction.
   */
  MuiDialog	dlg_info;

  // Constructor
  public PIXCIDXXHitachiKPF100AAdjust2(MuiFrame parent, 
				       Kpxlib pxlib,
				       VideoImageObj imgobj,
				       ImageVorkerVideo vorker,
				       int options, int submodel,
				       String camtitle){  
    super(parent, pxlib, imgobj, vorker, true, options);
    this.submodel = submodel;
    // Keeper slots are indexed by getUnitID() and outlive the panel. options & 4 recreates all
    // three serial parameter sets. camstate is a clone, so the camera control edits a copy until
    // dispose stores its state back.
    this.camtitle = camtitle;

    // State
    if ((options & 1) != 0 ||
	PIXCIDXXHitachiKPF100AParms.keeper.camstate[getUnitID()] == null)
      PIXCIDXXHitachiKPF100AParms.keeper.camstate[getUnitID()] =
	new HitachiKPF100AState();

    // Bit 1 of options resets both the camera state and this panel's state. Otherwise the panel
    // edits a clone of the kept state, and dispose stores it back.
    if ((options & 1) != 0 ||
	PIXCIDXXHitachiKPF100AParms.keeper.adjstate[getUnitID()] == null)
	captadjparms = adjstate = new PIXCIDXXHitachiKPF100AState();
    else 
	captadjparms = adjstate = ((PIXCIDXXHitachiKPF100AState)
		    PIXCIDXXHitachiKPF100AParms.keeper.adjstate[getUnitID()].clone());

    // RS-232 Parameters
    if ((options & 4) != 0 ||
	 PIXCIDXXHitachiKPF100AParms.keeper.rs232parm[getUnitID()] == null)
      PIXCIDXXHitachiKPF100AParms.keeper.rs232parm[getUnitID()] =
	new RS232SerialControlParms();

    // Kpxlib RS-232's Parameters
    if ((options & 4) != 0 ||
	 PIXCIDXXHitachiKPF100AParms.keeper.camlinkparm[getUnitID()] == null)
      PIXCIDXXHitachiKPF100AParms.keeper.camlinkparm[getUnitID()] =
	new KxclibCamLinkCOMSerialControlParms(imgobj != null);

    // Camlink
    if ((options & 4) != 0 ||
	PIXCIDXXHitachiKPF100AParms.keeper.clserparm[getUnitID()] == null)
      PIXCIDXXHitachiKPF100AParms.keeper.clserparm[getUnitID()] =
	new CamLinkCOMSerialControlParms("EPX", 8);

    // Construct *actual* camera state, control panel
    camstate =  ((HitachiKPF100AState)
		 PIXCIDXXHitachiKPF100AParms.keeper.camstate[getUnitID()].clone());
    // KP-F100A, KP-F100B and KP-F100UV are controlled over RS-232
    if (submodel == 520  ||
	      submodel == 523  ||
	      submodel == 525) {
	camctrl = pan_camctrl =
		new HitachiKPF100AControl(this, (HitachiKPF100AState) camstate,
			PIXCIDXXHitachiKPF100AParms.keeper.rs232parm[getUnitID()], 
			camtitle, modelToName(submodel), null,
			((options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0) | 0x4000);
	} else {
	// Other submodels talk over the Camera Link serial path. With no imgobj the panel uses
	// clserparm and a CamLinkCOMSerialControl; otherwise it uses camlinkparm and a
	// KxclibCamLinkCOMSerialControl bound to pxlib and this unit. dispose later matches these by
	// class name.
	camctrl = pan_camctrl =
		  new HitachiKPF100AControl(this, (HitachiKPF100AState) camstate,
		  imgobj == null ?
		    (SerialControlParms)
		    PIXCIDXXHitachiKPF100AParms.keeper.clserparm[getUnitID()] :
		    (SerialControlParms)
		    PIXCIDXXHitachiKPF100AParms.keeper.camlinkparm[getUnitID()],
		  camtitle, modelToName(submodel), imgobj == null ?
		    (SerialControl)
		    new CamLinkCOMSerialControl("EPX", 8) :
		    (SerialControl)
		    new KxclibCamLinkCOMSerialControl(pxlib, getUnitID()),
		    ((options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0) | 0x4000);
	}

    MoiFrases mf = new MoiFrases(this.getClass());

    // Widgets
    lst_videoMode =
	new MuiListInput(this,
		new RefIntVar(((HitachiKPF100AState) camstate).videoMode),
		mf, "Camera Video Mode", MuiStyle1.intWidth,
		true, 32);
    // Two-character codes built by IntX.CC are the same values that setMuiDisable and
    // cameraToFormatAndWidgets compare cs.videoMode against.
    lst_videoMode.addItem(mf, "Shutter Off", IntX.CC('s','o'));
    lst_videoMode.addItem(mf, "Electronic Shutter", IntX.CC('s','e'));
    lst_videoMode.addItem(mf, "Fixed Shutter", IntX.CC('s','f'));
    lst_videoMode.addItem(mf, "Two Trigger", IntX.CC('t','2'));
    lst_videoMode.addItem(mf, "One Trigger", IntX.CC('t','1'));
    lst_videoMode.fixVar();
    lst_videoMode.setTip(mf,
	"Camera's operating mode; a duplicate of the Video Mode " +
	"control for convenience. See the Hitachi camera's manual " +
	"for more information.");

    // Stores 's' or 'c' in adjstate.trigmode. widgetsToCameraAndFormat keeps it consistent with
    // triginput.
    dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
	    -1, true, 131072);
    dox_mode.add(mf, "Single Shot", 's', true);
    dox_mode.add(mf, "Continuous", 'c', true);
    dox_mode.fixVar();
    dox_mode.setTip(mf,
	    "In camera modes where initiation of each exposure "+
	    "is controlled externally (to the camera), whether "+
	    "the imaging board is to continuously generate "+
	    "periodic exposure pulses.");

    // Stores 'n', '+', '-' or 'b' in adjstate.triginput. widgetsToCameraAndFormat maps each of
    // these to PRINC bits.
    lst_triggerinput =
	new MuiListInput(this, new RefIntVar(adjstate.triginput),
		mf, "Trigger Input", MuiStyle1.intWidth,
		true, 32);
    lst_triggerinput.addItem(mf, "None", 'n');
    lst_triggerinput.addItem(mf, "Rising Edge", '+');
    lst_triggerinput.addItem(mf, "Falling Edge", '-');
    lst_triggerinput.addItem(mf, "Snap Button", "Button", 'b');
    lst_triggerinput.fixVar();
    lst_triggerinput.setTip(mf,
	"In camera modes where initiation of each exposure "+
	"is controlled externally (to the camera), how each "+
	"single exposure is to be triggered: None (for use "+
	"with Continuous), the rising edge of an external "+
	"trigger, the falling edge of an external trigger, or "+
	"by clicking Snap.");

    // Bounds run from two board steps (2 × pixcistep) up to 497.0, and the arrows move by 13 board
    // steps. The minimum therefore depends on the pixcistep in adjstate at construction.
    ni_integrationtime =
	new MuiNumInput(this, mf, "Controlled Integration",
	    null,
	    new RefDblVar(adjstate.integration),
	    new MoiConstraintDblTime(2.0*adjstate.pixcistep, 497.0),
	    new MoiStrDblTime('f', 3, MuiStyle1.intWidth, 07, 04, 04),
	    new MoiIncDecDbl(13.0*adjstate.pixcistep),
	    MuiStyle1.intWidth,
	    -1069481952);
    ni_integrationtime.setTip(mf,
	"In camera modes where the duration of each exposure "+
	"is controlled externally (to the camera) and by the "+
	"imaging board, the duration of the exposure pulses.");

    // The upper bound is adjstate.maxframerate as last computed. setMuiConstraints later replaces
    // these bounds with a lower limit of 1/200.
    ni_framerate =
	new MuiNumInput(this, mf, "Controlled Frame Rate",
	    null,
	    new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(1.0/497.0, adjstate.maxframerate),
	    new MoiStrDblFreq('f', 3, MuiStyle1.intWidth, 0xc0006, 0x40000, 0x40000),
	    new MoiIncDecDbl(1.0),
	    MuiStyle1.intWidth,
	    -1069481952);
    ni_framerate.setTip(mf,
	"In camera modes where the initiation of each exposure "+
	"is controlled externally (to the camera) and where "+
	"the imaging board is generating periodic exposure "+
	"pulses, the period, or rate, of the exposure pulses.");

    ni_trigerate =
	new MuiNumInput(this, mf, "Min. Retrigger Period",
	    null,
	    new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(1.0/497.0, adjstate.maxframerate),
	    new MoiStrDblFreq('f', 3, MuiStyle1.intWidth, 0xc0060, 0x40, 0x40000),
	    new MoiIncDecDbl(0.1),
	    MuiStyle1.intWidth,
	    -1069481952);
    ni_trigerate.setTip(mf,
	"The minimum period after application of one trigger "+
	"during which any additional triggers are ignored.");

    btn_std = new MuiStdBtn(this, 4194304, 64);

    // Shows ni_framerate under key 'f' or ni_trigerate under key 't'. setMuiDisable picks the key
    // from triginput.
    flp_framerate = new MuiFlip();
    flp_framerate.addFlip('f', ni_framerate);
    flp_framerate.addFlip('t', ni_trigerate);

    // Sets hperiod and pixcistep, which ratecalc, formatToCameraAndWidgets and
    // cameraToFormatAndWidgets divide or multiply by.
    initModelAndWidgets();

    //sync widgets
    getMuiInput(null);
    // Gives the widgets their initial enabled state from the cloned camera state, before the
    // layout is built.
    setMuiDisable(camstate);

    // Let's arrange
    MuiBoxN box_trig = new MuiBoxN(mf, "Trigger", new GridBagLayout(),
	3407872);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		    lst_videoMode);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		    ni_integrationtime);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		    flp_framerate);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		    lst_triggerinput);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		    dox_mode, MuiStyle.getScaledVerticalInsets(50));

    MuiBoxN box_res = new MuiBoxN(mf, "Resolution", new GridBagLayout(),
	3407872);
    AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
		    GridBagConstraints.HORIZONTAL,
		    btn_aoiall, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
		    GridBagConstraints.HORIZONTAL,
		    btn_aoisub);

    addPreliminaryWarning(new MuiBoxN(mf, "Note", new GridBagLayout(),
	3407872));

     // Let's arrange
    card0 = new MuiCard(393216);
    card0.addCard(mf, "Buf", "Capt Buf", box_bufs);
    card0.addCard(mf, "Res", "Capt Res", box_res);
    card0.addCard(mf, "Trig", "Capt Trig", box_trig);

    card = new MuiCard(1310720);
    card.addCard(mf, "Capt",
	new MuiBox1(mf, "Capture", new MuiBorderPanel(null, null, 
		  card0, null, box_live)));
    card.addCard(mf, "Preset", pan_saved);
    card.addCard(mf, "Norm",
	new MuiBox1(mf, "Pixel Normalization", 
		new PIXCIDXXGainOffsetPanel(pxlib, imgobj, vorker,
		false, false)));

    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.CENTER,
	      new MuiBox1(camtitle, new MuiBorderPanel(null, null,
		pan_camctrl, null,
		new MuiBorderPanel(null, null, new MuiBox1(pan_camctrl.getActivityCanvas()),
				   new MuiBox1(btn_std), null))));
    // The side panel is titled with the board name when there is no image object, otherwise with
    // the configured model name for this unit.
    swingAdd(BorderLayout.WEST,
	    new MuiBox1(imgobj == null ?
		pxlib.getBoardName() :
		pxlib.modelName(pxlib.getConfModel(imgobj.getUnitID()), true), card));
    pack();
    setVisible(true);

    // Hooks are installed last, after the panel is fully built and visible.
    super.setHooks();
  }

  /**
   * Saves state to the keeper before the camera control is disposed, because the values are read
   * from that control.
   */
  public void dispose () {
    if (pan_camctrl != null) {
      try {
	//get values from panels
	PIXCIDXXHitachiKPF100AParms.keeper.camstate[getUnitID()] =
	  (HitachiKPF100AState) pan_camctrl.getCameraState();
      } catch (ClassCastException exc) { }
      // The control reports one serial parameter object. Comparing class names stores it only into
      // the keeper slot of the same class, so the other two slots keep their values.
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(
		  PIXCIDXXHitachiKPF100AParms.keeper.rs232parm[getUnitID()].getClass().getName()))
	PIXCIDXXHitachiKPF100AParms.keeper.rs232parm[getUnitID()] =
	  (RS232SerialControlParms) pan_camctrl.getRS232Parms();
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(
		  PIXCIDXXHitachiKPF100AParms.keeper.camlinkparm[getUnitID()].getClass().getName()))
	PIXCIDXXHitachiKPF100AParms.keeper.camlinkparm[getUnitID()] =
	  (KxclibCamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(
		  PIXCIDXXHitachiKPF100AParms.keeper.clserparm[getUnitID()].getClass().getName()))
	PIXCIDXXHitachiKPF100AParms.keeper.clserparm[getUnitID()] =
	  (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
      // A clone is stored, so later edits to this panel's adjstate do not reach the keeper.
      PIXCIDXXHitachiKPF100AParms.keeper.adjstate[getUnitID()] =  (PIXCIDXXHitachiKPF100AState)
		adjstate.clone();
    }
    if (pan_camctrl != null) pan_camctrl.dispose();
    super.dispose();
  }

  public static int getAdjustPanelType() {
    return(TYPECAMERACUSTOM);
  }

  /*
   * MuiInputee implementation
   */
  void getMuiInput(Object src) {
    // get values from widgets
    adjstate.integration = ((RefDbl) ni_integrationtime.getTheVar()).get();
    // List and dox values are kept as their item codes, such as '+' or 's', and the transfer
    // methods test those codes directly.
    adjstate.triginput = lst_triggerinput.getTheVar().get();
    adjstate.trigmode = dox_mode.getTheVar().get();
    // The frame rate is read only from the rate widget that changed,
    // or from both when syncing all widgets.
    if (src == null || src == ni_framerate)
	adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
    if (src == null || src == ni_trigerate)
	adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
    super.getMuiInput(src); //Get from superclass
  }

  /**
   * The reverse of getMuiInput. Both rate widgets show the same adjstate.framerate, and the video
   * mode is taken from camstate rather than adjstate.
   */
  void setMuiInput() {    
    // set values to widgets
    lst_videoMode.updateVar(((HitachiKPF100AState)camstate).videoMode);    
    ni_integrationtime.updateVar(adjstate.integration);
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);
    lst_triggerinput.updateVar(adjstate.triginput);
    dox_mode.updateVar(adjstate.trigmode);
    super.setMuiInput(); //Set from superclass
  }

  /**
   * For 520, 523 and 525 the board step equals the camera line period. For 522 and 524 they
   * differ, so cameraToFormatAndWidgets scales the line count by hperiod/pixcistep. Any other
   * submodel throws IllegalArgumentException, which aborts the constructor.
   */
  private void initModelAndWidgets() {
    // line period and board timing step per model
    switch (submodel) {
      case 520: // KP-F100A
	adjstate.hperiod = 7.982120051085569e-05;
	adjstate.pixcistep = 7.982120051085569e-05;
	break;
      case 522: // KP-F100ACL
	adjstate.hperiod = 7.982120051085569e-05;
	adjstate.pixcistep = 5.12e-05;
	break;
      case 523: // KP-F100B
	adjstate.hperiod = 6.25e-05;
	adjstate.pixcistep = 6.25e-05;
	break;
      case 524: // KP-F100BCL
	adjstate.hperiod = 6.25e-05;
	adjstate.pixcistep = 3.575418994413408e-05;
	break;
      case 525: // KP-F100UV
	adjstate.hperiod = 0.00012501562695336918;
	adjstate.pixcistep = 0.00012501562695336918;
	break;
      default:
	throw new IllegalArgumentException();
    }
  }

  /*
   * MuiInputee implementation
   */
  void setMuiDisable(CameraState camstate, Kpxvidstate fmtp) { 
    // The video mode list needs an open channel or offline use. All other trigger widgets depend
    // only on the video mode and on adjstate's trigger fields.
    HitachiKPF100AState cs = (HitachiKPF100AState) camstate;
    //Enable only when online when offline frame widget and capture still enabled
    lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
    
    // Active states are recorded before the update, so the page switch below happens only when a
    // widget goes from inactive to active, not on every call.
    boolean was_controlled_integration = ni_integrationtime.getActive();
    boolean was_controlled_framerate = ni_framerate.getActive();
    boolean was_controlled_trigger = lst_triggerinput.getActive();
    boolean was_res_trigger = dox_mode.getActive();
    boolean was_controlled_trigpulse = ni_trigerate.getActive();
  
    // Integration is editable only in 't2'. The frame rate needs 'sf' or 't2' together with
    // continuous mode and no trigger input. Trigger input and single/continuous need 'sf' or 't2'.
    ni_integrationtime.setActive(cs.videoMode == IntX.CC('t', '2'), 0);
    ni_framerate.setActive(((cs.videoMode == IntX.CC('s', 'f')) ||
	(cs.videoMode == IntX.CC('t', '2'))) &&
	(adjstate.trigmode == 'c') && (adjstate.triginput == 'n'), 0);
    lst_triggerinput.setActive((cs.videoMode == IntX.CC('s', 'f')) ||
			       (cs.videoMode == IntX.CC('t', '2')), 0);
    dox_mode.setActive((cs.videoMode == IntX.CC('s', 'f')) ||
		       (cs.videoMode == IntX.CC('t', '2')), 0);
    // Only edge triggers ('+' or '-') use the retrigger period. The flip below swaps it into the
    // rate slot in the same case.
    ni_trigerate.setActive((adjstate.triginput == '+') || (adjstate.triginput == '-'), 0);
    flp_framerate.setFlip(((adjstate.triginput == '+') || (adjstate.triginput == '-')) ? 't' : 'f');

    // show the trigger card when any trigger widget became active
    if ((!was_controlled_integration && ni_integrationtime.getActive()) ||
	(!was_controlled_framerate && ni_framerate.getActive()) ||
	(!was_controlled_trigger && lst_triggerinput.getActive() || 
	 (!was_res_trigger && dox_mode.getActive())) ||
	(!was_controlled_trigpulse && ni_trigerate.getActive())) {
      // The page switch is skipped while card or card0 is not yet built by the constructor. An
      // IllegalArgumentException from setCard is ignored.
      try {
	if (card != null && card0 != null) {
	  card.setCard("Capt");
	  card0.setCard("Trig");
	}
      } catch(IllegalArgumentException e) {
      }
    }
    super.setMuiDisable(camstate, fmtp);
  }

  /*
   * MuiInputee implementation
   */
  void setMuiConstraints(CameraState camstate,
		      Kpxvidstate fmtp) { 
    HitachiKPF100AState cs = (HitachiKPF100AState) camstate;

    // Both rate widgets get the range 1/200 up to maxframerate, replacing the 1/497 lower bound
    // used at construction.
    ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(1.0/ 200.0,
	adjstate.maxframerate));

    ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(1.0/ 200.0,
	adjstate.maxframerate));

    // Clamps to the same range. With maxframerate 12.05, a rate of 0.001 becomes 0.005 and a rate
    // of 30 becomes 12.05.
    adjstate.framerate = Math.min(adjstate.maxframerate,
	Math.max( 1.0/200.0, adjstate.framerate));
    
    super.setMuiConstraints(camstate, fmtp); //Set from superclass
}

  /**
   * Transfer camera state to format parameters and widgets.
   */
  void formatToCameraAndWidgets(CameraState camstate,
				Kpxvidstate fmtp) { 

    // The inverse of ratecalc: it rebuilds integration, frame rate and trigger choice from the
    // register fields already in fmtp.
    HitachiKPF100AState cs = (HitachiKPF100AState) camstate;
    // from Pixci to camera
    // timing
    int exsync = fmtp.xcdxxformat.exsync & 0xFFFF;
    // The 0xFFFF masks read the fields as unsigned 16-bit counts, so a count that ratecalc stored
    // as a negative short is recovered intact.
    int prin = fmtp.xcdxxformat.prin & 0xFFFF;
    double exp_period, frame_period;
    // Example without scaling on 523 (pixcistep 6.25e-5): exsync 160 and prin 1059 give an
    // exposure of 0.01 and a frame period of 0.0661875, so framerate = 1/0.0761875 ≈ 13.13.
    if ((fmtp.xcdxxformat.PRINC & 64) == 0) {
      exp_period = exsync * adjstate.pixcistep;
      frame_period = prin * adjstate.pixcistep;
    } else {
      // Bits 7 to 9 hold the scale field, and the multiplier is 2^(field+1). A field of 0 doubles
      // both periods, matching ratecalc's encoding.
      int scaling = (fmtp.xcdxxformat.PRINC & 0x380) >> 7;
      exp_period = exsync * adjstate.pixcistep * Math.pow(2.0, scaling + 1);
      frame_period = prin * adjstate.pixcistep * Math.pow(2.0, scaling + 1);
    }
    adjstate.framerate = 1.0 / (exp_period + frame_period);
    adjstate.integration = exp_period;

    // The cases match the PRINC values written by widgetsToCameraAndFormat: 0x00 for 'b', 0x02 for
    // 'n', 0x03 and 0x13 for the edge triggers.
    switch(fmtp.xcdxxformat.PRINC & 0x13) {
      case 0:
      case 0x10:
        adjstate.triginput = 'b';
  	adjstate.trigmode = 's';
        break;
      case 0x01:
      case 0x03:
        adjstate.triginput = '+';
  	adjstate.trigmode = 's';
        break;
      case 0x02:
      case 0x12:
        adjstate.triginput = 'n';
  	adjstate.trigmode = 'c';
        break;
      case 0x11:
      case 0x13:
        adjstate.triginput = '-';
  	adjstate.trigmode = 's';
        break;
      default:
    }
    
    // framemode runs before the superclass and the upload, so fieldperiodicity reflects the
    // decoded trigger mode.
    framemode(fmtp);
    super.formatToCameraAndWidgets(camstate, fmtp); //Set from superclass
    // Register to camera's parms
    uploadCameraToFormat(camstate, fmtp);
  }

  /**
   * Transfer camera state and widgets to format parameters.
   */
  void cameraToFormatAndWidgets(CameraState camstate,
				Kpxvidstate fmtp) { 

    // Sets frame geometry and the minimum line count rnl per submodel, then derives maxframerate
    // and, for externally timed modes, the register fields.
    HitachiKPF100AState cs = (HitachiKPF100AState) camstate;
    // from camera to Pixci
    // video size

    switch (submodel) {
    case 520:
       adjstate.rnl = 1040;
       fmtp.vidformat.is.voffset = 2;
       fmtp.vidformat.is.hoffset = 248;
       fmtp.vidformat.yviddim[1] = 1030;
       fmtp.vidformat.pixelwidth[0] = fmtp.vidformat.pixelheight[0] = 1;
       fmtp.vidformat.pixelwidth[1] = fmtp.vidformat.pixelheight[1] = 1;
       // Vertical binning halves rnl and the video height and doubles pixelheight[0]. Only the
       // codes 0x102 (520 and 522) or 0x104 (523 to 525, quartering) are recognised; other binning
       // values leave the full-size geometry.
       if (cs.binning == 0x102) {
         adjstate.rnl /= 2;
         fmtp.vidformat.yviddim[1] = 515;
         fmtp.vidformat.is.voffset = 0;
         fmtp.vidformat.pixelheight[0] = 2;
       }
       break;
    case 522:
       // line count scaled from the camera's line period to the board's step
       adjstate.rnl = (int) (1040.0 * adjstate.hperiod/adjstate.pixcistep);
       fmtp.vidformat.is.voffset = 2;
       fmtp.vidformat.is.hoffset = 248;
       fmtp.vidformat.yviddim[1] = 1030;
       // clear the scaling enable bit
       fmtp.xcdxxformat.PRINC &= ~64;
       fmtp.vidformat.pixelwidth[0] = fmtp.vidformat.pixelheight[0] = 1;
       fmtp.vidformat.pixelwidth[1] = fmtp.vidformat.pixelheight[1] = 1;
       if (cs.binning == 0x102) {
         adjstate.rnl /= 2;
         fmtp.vidformat.yviddim[1] = 515;
         fmtp.vidformat.is.voffset = 0;
         fmtp.vidformat.pixelheight[0] = 2;
       }
       break;
    case 523:
       adjstate.rnl = 1059;
       fmtp.vidformat.is.voffset = 9;
       fmtp.vidformat.is.hoffset = 245;
       fmtp.vidformat.yviddim[1] = 1040;
       fmtp.vidformat.pixelwidth[0] = fmtp.vidformat.pixelheight[0] = 1;
       fmtp.vidformat.pixelwidth[1] = fmtp.vidformat.pixelheight[1] = 1;
       if (cs.binning == 0x104) {
         adjstate.rnl /= 4;
         fmtp.vidformat.yviddim[1] = 260;
         fmtp.vidformat.is.voffset = 1;
         fmtp.vidformat.pixelheight[0] = 4;
       }
       break;
    case 524:
       adjstate.rnl = (int) (1059.0 * adjstate.hperiod/adjstate.pixcistep);
       fmtp.vidformat.is.voffset = 9;
       fmtp.vidformat.is.hoffset = 248;
       fmtp.vidformat.yviddim[1] = 1040;
       // clear the scaling enable bit
       fmtp.xcdxxformat.PRINC &= ~64;
       fmtp.vidformat.pixelwidth[0] = fmtp.vidformat.pixelheight[0] = 1;
       fmtp.vidformat.pixelwidth[1] = fmtp.vidformat.pixelheight[1] = 1;
       if (cs.binning == 0x104) {
         adjstate.rnl /= 4;
         fmtp.vidformat.yviddim[1] = 260;
         fmtp.vidformat.is.voffset = 1;
         fmtp.vidformat.pixelheight[0] = 4;
       }
       break;
    case 525:
       adjstate.rnl = 1059;
       fmtp.vidformat.is.voffset = 9;
       fmtp.vidformat.is.hoffset = 200;
       fmtp.vidformat.yviddim[1] = 1040;
       fmtp.vidformat.pixelwidth[0] = fmtp.vidformat.pixelheight[0] = 1;
       fmtp.vidformat.pixelwidth[1] = fmtp.vidformat.pixelheight[1] = 1;
       if (cs.binning == 0x104) {
         adjstate.rnl /= 4;
         fmtp.vidformat.yviddim[1] = 260;
         fmtp.vidformat.is.voffset = 2;
         fmtp.vidformat.pixelheight[0] = 4;
       }
       break;
    default:
       throw new IllegalArgumentException();
    }
    // Example for 520: 1/(7.98212e-5 × 1040) ≈ 12.05. For 522, rnl = (int)(1040 × 1.559) = 1621,
    // and 1/(5.12e-5 × 1621) ≈ 12.05, so scaling rnl keeps the same top rate despite the different
    // board step.
    adjstate.maxframerate = 1.0 / (adjstate.pixcistep * adjstate.rnl);

    // The conversion is written back into cs, so the camera state itself no longer holds 't1'
    // after this call.
    if (cs.videoMode == IntX.CC('t', '1')) cs.videoMode =
      IntX.CC('t', '2'); // one trigger mode is handled as two trigger mode

    if ((cs.videoMode == IntX.CC('s', 'f')) || (cs.videoMode == IntX.CC('t', '2'))) {
      if (cs.videoMode == IntX.CC('s', 'f')) {
        // Fixed shutter derives the exposure from videoShutter. Example on 523 with videoShutter
        // 1000: integration is 0.001, and 0.001/6.25e-5 = 16 lines are added, so rnl becomes 1075.
        // maxframerate was already computed from the shorter rnl.
        adjstate.integration = 1.0/cs.videoShutter;
        adjstate.framerate = adjstate.maxframerate;
        adjstate.rnl +=  (adjstate.integration / adjstate.pixcistep);
      }
      // ratecalc encodes integration and framerate into exsync, prin and the scale bits, and sets
      // bits 2 and 3. The OR that follows repeats those two bits.
      ratecalc(camstate, fmtp);
      fmtp.xcdxxformat.PRINC |= 12;
      }
    else {
      // Camera-timed modes use no board triggering. Clearing the low four PRINC bits makes
      // framemode choose a fieldperiodicity of 1.
      adjstate.trigmode = 's';
      adjstate.triginput = 'n';
      fmtp.xcdxxformat.PRINC &= ~0xF; // no external trigger control
    }
    framemode(fmtp);
    super.cameraToFormatAndWidgets(camstate, fmtp); //Set from superclass
    // Register to camera's parms
    uploadCameraToFormat(camstate, fmtp);
  }

  /**
   * Transfer changed widget of camera state and widgets to format parameters and camera parameters.
   */
  void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate fmtp, Object src) { 

    // PRINC and prin are rebuilt from zero on every call, so no bit from an earlier trigger choice
    // survives except those set below.
    HitachiKPF100AState cs = (HitachiKPF100AState) camstate;

    fmtp.xcdxxformat.PRINC = 0x00; // start with single shot, no external
    fmtp.xcdxxformat.prin = 0x00;

    // if integration widget used, reset framerate anticipating that the
    // exposure period dominates the framerate
    if (src == ni_integrationtime) { 
      // Example on 523 (maxframerate ≈ 15.11): an integration of 0.05 leaves 0.016375 of frame
      // time, or 262 ticks. prin is raised to rnl 1059 and exsync becomes 797, so the period is
      // (797 + 1059) × 6.25e-5 ≈ 0.116.
      adjstate.framerate = adjstate.maxframerate;
    }

    // if trigger method widget changed, modify single/continuous
    if ((src == lst_triggerinput) && (pxlib != null)) { 
      // Picking a trigger input also picks the mode: 'n' means continuous free run, and any other
      // input means single shot.
      adjstate.trigmode = 's';
      if (adjstate.triginput == 'n') {
        adjstate.trigmode = 'c';
        fmtp.xcdxxformat.PRINC |= 0x02; // free run
      }
    }
    // if single/continuous widget changed, modify trigger method
    if ((src == dox_mode) && (pxlib != null)) { 
      // Switching to single shot with no trigger falls back to the Snap button. Switching to
      // continuous drops any trigger input.
      if ((adjstate.trigmode == 's') && (adjstate.triginput == 'n')) adjstate.triginput = 'b';
      if (adjstate.trigmode == 'c') { 
        adjstate.triginput = 'n';
        fmtp.xcdxxformat.PRINC |= 0x02; // free run
      }
    }


    // These bit patterns (0x03, 0x13, 0x00, 0x02 in the low bits) are the ones
    // formatToCameraAndWidgets decodes back into triginput and trigmode.
    switch (adjstate.triginput) {
      case '+':
      fmtp.xcdxxformat.PRINC |= 0x02; // free run generates the exposures
        fmtp.xcdxxformat.PRINC |= 0x01; // external control
        fmtp.xcdxxformat.PRINC &= ~0x10; //0: rising edge
        break;
      case '-':
      fmtp.xcdxxformat.PRINC |= 0x02; // free run generates the exposures
        fmtp.xcdxxformat.PRINC |= 0x01; // external control
        fmtp.xcdxxformat.PRINC |= 0x10; // 1: falling edge
        break;
      case 'b':
        fmtp.xcdxxformat.PRINC &= ~0x01; // free run
        //NB dont change trigger edge bit
        fmtp.xcdxxformat.PRINC &= ~0x02; // trigger button
        break;
      case 'n':
      fmtp.xcdxxformat.PRINC &= ~0x01; // free run
      //NB dont change trigger edge bit
      fmtp.xcdxxformat.PRINC |= 0x02; // no trigger button
        break;
      default:
    }

    // ratecalc must run before framemode, because framemode tests bit 3, which ratecalc sets.
    ratecalc(camstate, fmtp);
    framemode(fmtp);
    super.widgetsToCameraAndFormat(camstate, fmtp, src); //Set from superclass
    // Register to pixci's parms
    uploadCameraToFormat(camstate, fmtp);
  }

  /* Compute the exsync and prin register values and their scaling
   * from the integration period and the frame rate.
   */
  private void ratecalc(final CameraState camstate, final Kpxvidstate fmtp) {

    // Clears the scale field, prin and exsync, then rebuilds them from adjstate.integration and
    // adjstate.framerate. adjstate.rnl sets the minimum prin.
    HitachiKPF100AState cs = (HitachiKPF100AState) camstate;
    fmtp.xcdxxformat.PRINC &= ~0x0380; // clear scaling bits
    fmtp.xcdxxformat.prin &= ~0xFFFF; // clear PRIN register contents
    fmtp.xcdxxformat.EXSYNC &= ~0x0000;
    fmtp.xcdxxformat.exsync &= ~0xFFFF; // clear EXSYNC register contents

    // The first three board steps of the exposure are not counted. An integration below 3 ×
    // pixcistep gives zero ticks.
    double integration_period = adjstate.integration - 3.0 * adjstate.pixcistep;
    if (integration_period < 0.0) integration_period = 0.0;

    // The frame time left after the exposure. When the exposure exceeds 1/framerate it is zero,
    // and prin then falls back to the minimum line count.
    double frame_period = (1.0 / adjstate.framerate) - integration_period;
    if (frame_period < 0.0) frame_period = 0.0;

    double exposure_ticks = integration_period / adjstate.pixcistep;
    double framing_ticks = frame_period / adjstate.pixcistep;

    // Use scaling factor to get within range.
    int i;
    // Halves both counts until each fits in 16 bits. i ends at -1 when no halving was needed, and
    // at k - 1 after k halvings. Infinite or NaN counts also fail the test, so halving continues
    // until i reaches 8.
    for (i = -1; i <= 7 && (!(exposure_ticks <= 65535.0) || !(framing_ticks <= 65535.0)); i++) {
	exposure_ticks /= 2.0;
	framing_ticks /= 2.0;
    }

    double prin_ticks, exsync_ticks;
    // Unscaled: prin is at least rnl and exsync at least 2 ticks.
    if (i < 0) {
      fmtp.xcdxxformat.PRINC &= ~0x40;
      prin_ticks = Math.max(adjstate.rnl, framing_ticks);
      exsync_ticks = Math.max(2.0, exposure_ticks);
    } else {
      // Scaled: the field i gives a multiplier of 2^(i+1), the same one formatToCameraAndWidgets
      // applies. The minimum line count is divided by that multiplier and rounded up.
      fmtp.xcdxxformat.PRINC |= 0x40;
      // restriction to 7 is just to restrict the computed scaling
      // value to the range allowed by the register
      i = Math.min(i, 7);
      fmtp.xcdxxformat.PRINC |= (i) << 7;
      // Example on 520 at framerate 0.1 with integration 0.01: frame ticks ≈ 125,158 halve once to
      // ≈ 62,579, so i = 0. prin = max(ceil(1040/2) = 520, 62,579) = 62,579.
      prin_ticks = Math.max(Math.ceil((double) adjstate.rnl / Math.pow(2.0, i+1)),
	framing_ticks);
      exsync_ticks = Math.max(1.0, exposure_ticks);
    }

    // Guards against zero-length registers when both computed counts are zero.
    prin_ticks = Math.max(prin_ticks, 1.0);
    exsync_ticks = Math.max(exsync_ticks, 1.0);

    // Set the registers of the fmtp parameters to the computed
    // exposure and framing values, and then enable frame interleave
    fmtp.xcdxxformat.exsync = (short) exsync_ticks;
    // The cast keeps the low 16 bits, so counts above 32767 appear negative here and are read back
    // through the 0xFFFF masks.
    fmtp.xcdxxformat.prin = (short) prin_ticks;
    fmtp.xcdxxformat.PRINC |= 8+4; // bits 3 and 2
  }

  /**
   * Set frame mode from video mode
   */
  private void framemode(final Kpxvidstate fmtp) {

  // set multi frame mode
    if (((fmtp.xcdxxformat.PRINC & 9) == 9) && (adjstate.trigmode == 'c'))
      fmtp.vidformat.is.fieldperiodicity = 8;
    else if (((fmtp.xcdxxformat.PRINC & 9) == 9) && (adjstate.trigmode == 's'))
      fmtp.vidformat.is.fieldperiodicity = 2;
    else if ((fmtp.xcdxxformat.PRINC & 11) == 10)
      fmtp.vidformat.is.fieldperiodicity = 1;
    else if ((fmtp.xcdxxformat.PRINC & 11) == 8)
      fmtp.vidformat.is.fieldperiodicity = 4;
    // Bit 3 clear always forces 1. Traced after ratecalc: '+' or '-' gives PRINC low bits 0x0F or
    // 0x1F, so single shot yields 2 and continuous yields 8; 'n' gives 0x0E, yielding 1; 'b' gives
    // 0x0C, yielding 4.
    if ((fmtp.xcdxxformat.PRINC & 8) == 0)
      fmtp.vidformat.is.fieldperiodicity = 1;
  }

  /**
   * Unknown codes give an empty string. The result is passed to the camera control panel as its
   * model name.
   */
  static String modelToName(int model) { String kpfmodel;
    switch (model) { 
      case 520:
	kpfmodel = "KP-F100A"; break;
      case 522:
	kpfmodel = "KP-F100ACL"; break;
      case 523:
	kpfmodel = "KP-F100B"; break;
      case 524:
	kpfmodel = "KP-F100BCL"; break;
      case 525:
	kpfmodel = "KP-F100UV"; break;
      default:
	kpfmodel = ""; 
	break;
    }
    return (kpfmodel);
  }

  // Event handling
 
  public void muiAction(Object src, Object param, Object extra) {   
    // Video mode changes are handed to the camera control's own list and action handler. The early
    // return skips the local getMuiInput, and the new mode reaches this panel through the camera
    // state.
    if(src == lst_videoMode){
      pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
      pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null);
      return;
    }
    // A dialog reporting through muiAction is taken as closing. Clearing dlg_info lets the next
    // button press build a new one.
    synchronized(this) {
      //dispose
      if(src instanceof MuiDialog){
        if(src == dlg_info) {
          dlg_info = null;
          return;
        }
      }
    }
    // Only the info code of the standard button is handled here. Other codes fall through to the
    // generic handling below.
    if (src.equals(btn_std) && param instanceof Integer) {
      switch ((Integer) param) {
      case 4194304:
	synchronized (this) {
	  //create
	  if(dlg_info != null) {
	      // An existing dialog is shown again rather than created twice. The lock orders this with
	      // the clearing above.
	      dlg_info.setVisible(true);
	  } else {
	      dlg_info = MuiDialog.makeMuiDialog(getMuiWindow(), this,
		camtitle, false, new MuiScrollPanel(new HitachiKPF100ADescription()));
	  }
	}
	return;
      default: /*fall thru*/
      }
    }
    // Input widgets first update adjstate, so the superclass handler sees the new values.
    if (src instanceof MuiInput) getMuiInput((MuiInput) src);
    super.muiAction1(src, param);
  }

  /*
   * Camera serial control.
   */
  private void uploadCameraToFormat(final CameraState camstate,
				final Kpxvidstate fmtp) {
    // Register to pixci's parms
    try {
      // The stream is placed after the reset, transmit end, receive end and init byte counts
      // already in cntldata8, and its length is recorded as cntlcntadj.
      byte[] o = pan_camctrl.getUploadDataStream();
      System.arraycopy(o, 0, fmtp.camcntl.cntldata8,
		fmtp.camcntl.cntlcntreset + fmtp.camcntl.cntlcntxmteot +
		fmtp.camcntl.cntlcntrcveot + fmtp.camcntl.cntlcntinit,
		o.length);
      fmtp.camcntl.cntlcntadj = o.length;
      // Timeout and retries are only ever raised, never lowered. Retries are at least one more
      // than the control requests.
      fmtp.camcntl.cntlrcvtout = Math.max(fmtp.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout());
      fmtp.camcntl.cntlretries = Math.max(fmtp.camcntl.cntlretries,
				pan_camctrl.getUploadDataRetries() + 1);
    } catch (ArrayIndexOutOfBoundsException exc) {
      // A stream that overruns cntldata8 raises the index exception, which is reported with
      // mesgCamDataNotFit instead of propagating.
      ErrLog.postError((Component) this, mesgCamDataNotFit);
    } catch (SerialControlException exc) {
      ErrLog.post((Component) this, exc);
    }
  }
}
