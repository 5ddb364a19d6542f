/*
 * Builds the capture-adjustment panel for two submodels of one camera: trigger, resolution and
 * preset widgets sit beside a serial camera-control panel. It converts among three views of the
 * same settings: the widgets with adjstate, the camera state, and the frame grabber's format
 * fields PRINC, prin, EXSYNC and exsync. Per-unit state lives in the shared keeper arrays; the
 * constructor starts from copies of them, or from fresh objects when options bits 1 or 4 are set,
 * and dispose writes clones back. Both conversion directions end with ratecalc and framemode.
 * Camera command bytes move between the control panel and the format's camcntl buffer through
 * exportCameraToFormat and downloadFormatToCamera.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Edits go to adjstate, a clone of the kept state, and reach the keeper only when dispose copies
 * them back.
 */
class PIXCIDXXUniq1000CLAdjust extends XCAPCaptureAdjustPanel implements MuiInputee {

  /**
   * Shared by every panel instance; each keeper array is indexed by getUnitID(), so separate units
   * keep separate state.
   */
  final PIXCIDXXUniq1000CLParms keeper = PIXCIDXXUniq1000CLParms.keeper;

  // Trigger group
  MuiListInput lst_cammode;			// Async,PW,Normal (actually "Mode")
  MuiNumInput ni_exposure;			// PulseTime
  MuiNumInput ni_framerate;			// FrameRate
  MuiNumInput ni_trigerate;			// Retrigger Period
  MuiListInput lst_triginput;			// Raising,Falling,None,SnapButton
  MuiDoxInput dox_trigmode;			// Single Shot,Continuous

  /**
   * Holds ni_framerate under key 102 and ni_trigerate under key 116 so they share one row of the
   * trigger box; setMuiDisable chooses which one is shown.
   */
  MuiFlip flp_framerate; 

  /**
   * Also assigned to captadjparms in the constructor, so this class and the superclass work on the
   * same object.
   */
  PIXCIDXXUniq1000CLState adjstate = null;
  /**
   * Stays null if the submodel is rejected; dispose and exportCameraToFormat test for that.
   */
  CameraControlRS232 pan_camctrl; 
  String camtitle; 
  int submodel;

  /**
   * card holds the Capt and Preset pages and card0 sits inside Capt; setMuiDisable uses both to
   * bring the Trig page forward.
   */
  MuiCard card; 
  MuiCard card0; 
  MuiBoxN box_trig;

  public PIXCIDXXUniq1000CLAdjust(MuiFrame frame, Kpxlib kpxlib, 
				   VideoImageObj localobj,
				   ImageVorkerVideo vw, int options,
				   int submodel, String camtitle) {

    super(frame, kpxlib, localobj, vw, true, options);

    this.camtitle = camtitle; 
    this.submodel = submodel; 

  //camstate 
    if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null) 
      keeper.camstate[getUnitID()] = new Uniq1000CLState();

  //captadjparms
    if ((options & 1) != 0 || 
	keeper.adjstate[getUnitID()] == null) {

      // Options bit 1, or an empty keeper slot, gives a fresh adjustment state; otherwise adjstate
      // is a clone of the kept one.
      captadjparms = adjstate = new PIXCIDXXUniq1000CLState(); 

    } else {

      captadjparms = adjstate = 
	 (PIXCIDXXUniq1000CLState)keeper.adjstate[getUnitID()].clone();
    }

    // Options bit 4 does the same for both serial parameter sets: the RS-232 set used by submodel
    // 4900 and the Camera Link set used by 4899.
    if ((options & 4) != 0 || keeper.rs232parm[getUnitID()] == null)
      keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();

  // camlinkparm
    if ((options & 4) != 0 || keeper.camlinkparm[getUnitID()] == null) {
      keeper.camlinkparm[getUnitID()] = 
	new KxclibCamLinkSerialControlParms(localobj != null);
    } else {
      // Reopens the kept Camera Link channel when a local object is present, unless ctrlmode is
      // OFFLINE.
      if (localobj != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
	keeper.camlinkparm[getUnitID()].open = 1; 
    }

    // The panel works on a clone of the kept camera state; dispose stores the control panel's
    // state back into the keeper.
    camstate = (Uniq1000CLState)keeper.camstate[getUnitID()].clone();

    // Only two submodels are accepted. Both set the same timing defaults, and
    // cameraToFormatAndWidgets later replaces them for each camera speed.
    switch (submodel) {

      case 4899 : 

	// These defaults equal the speed-1 values: a 40 MHz clock and 400 frames per second. A
	// linetime of 0.00001 s gives the 0.01 ms exposure minimum.
	adjstate.maxframerate = 400.;
	adjstate.linetime = .00001 ;
	adjstate.minrnl = 521; 
	adjstate.camclock = 40000000.; 

        // Without a local video object, the Camera Link control gets null-object parameters and a
        // null-object control from the superclass helpers, so the panel can still be built.
        // Options bit 0x40 passes NOSHOWANDTELL to the control panel.
        pan_camctrl = new Uniq1000CLControl 
	  (this, (Uniq1000CLState)camstate, 
	   localobj == null? nullPxlibCameraLinkSerialControlParms():
			     keeper.camlinkparm[getUnitID()], 
	   camtitle, cameraName(submodel), 
	   localobj == null? nullPxlibCameraLinkSerialControl():
	   new KxclibCamLinkSerialControl(kpxlib, getUnitID()), 
           (options&0x40)!=0?CameraControlPanel.NOSHOWANDTELL:0);

	super.camctrl = pan_camctrl; 
        break;

      case 4900 : 

	adjstate.maxframerate = 400.;
	adjstate.linetime = .00001 ;
	adjstate.minrnl = 521;
	adjstate.camclock = 40000000.;

        // This submodel uses the kept RS-232 parameters and passes no serial control object.
        pan_camctrl = new Uniq1000CLControl 
	  (this, (Uniq1000CLState)camstate,
	   keeper.rs232parm[getUnitID()], 
	   camtitle, cameraName(submodel), 
	   null, (options&0x40)!=0?CameraControlPanel.NOSHOWANDTELL:0);

	super.camctrl = pan_camctrl; 
        break;

      default :
	// pan_camctrl is still null here, so dispose saves nothing to the keeper and only runs the
	// superclass dispose before the exception is thrown.
	dispose(); 
        throw new IllegalArgumentException();
    }

    MoiFrases frases = new MoiFrases(this.getClass());

  // Trigger group
    lst_cammode = new MuiListInput
      (this, new RefIntVar(((Uniq1000CLState)camstate).mode), 
	frases, "Camera Mode", MuiStyle.intWidth, true, 32); 

    // The item values are the mode codes tested elsewhere; 97 (Async.) and 112 (Pulse Width)
    // enable the externally triggered controls in setMuiDisable and ratecalc.
    lst_cammode.addItem(frases, "Normal",      110); 
    lst_cammode.addItem(frases, "Async.",      97); 
    lst_cammode.addItem(frases, "Pulse Width", 112); 
    lst_cammode.fixVar(); 
    lst_cammode.setTip(frases,
      "Camera's operating mode; a duplicate of the camera's Mode control " +
      "for convenience. See the Uniq camera's manual for more information."); 

    // The values 115 (Single Shot) and 99 (Continuous) are the trigmode codes tested by framemode
    // and widgetsToCameraAndFormat.
    dox_trigmode = new MuiDoxInput
      (this, new RefIntVar(adjstate.trigmode), -1, 
	true, 131072);

    dox_trigmode.addItem(frases, "Single Shot",  
			 115, true);
    dox_trigmode.addItem(frases, "Continuous",
                         99, true);
    dox_trigmode.fixVar();
    dox_trigmode.setTip(frases,
      "In camera modes where initiation of each exposure is controlled " +
      "externally (to the camera), whether the frame grabber "+
      "is to continuously generate periodic exposure pulses.");

    // The values 110, 43, 45 and 98 are the triginput codes that widgetsToCameraAndFormat turns
    // into PRINC bits 0, 1 and 4.
    lst_triginput = new MuiListInput
      (this, new RefIntVar(adjstate.triginput), frases, "Trigger Input",
      			MuiStyle.intWidth, true, 32); 

    lst_triginput.addItem(frases, "None",
                          110); 
    lst_triginput.addItem(frases, "Rising Edge",
			  43); 
    lst_triginput.addItem(frases, "Falling Edge",
                          45); 
    lst_triginput.addItem(frases, "Snap Button", "Button",
			  98); 

    lst_triginput.fixVar();
    lst_triginput.setTip(frases,
      "In camera modes where initiation of each exposure is controlled " +
      "externally (to the camera), how each single exposure is to be " +
      "triggered: None (for use with Continuous), the rising edge of an " +
      "external trigger, the falling edge of an external trigger, or " +
      "by clicking Snap."); 

    // The range is in milliseconds, from one linetime (0.01 ms) up to 2^23 linetimes (83886.08
    // ms). setMuiConstraints later replaces it with a range based on pixcistep.
    ni_exposure = new MuiNumInput
      (this, frases, "Controlled Exposure", null,
	new RefDblVar(adjstate.exposure), 
	new MoiConstraintDblTime
	(1. * adjstate.linetime * 1000., 
	 Math.pow(2.,(double)16)*Math.pow(2.,(double)7)*adjstate.linetime*1000.),
	new MoiStrDblTime
	(102, 3, MuiStyle.intWidth, 15, 2, 2),
	new MoiIncDecDbl(1.0),
	MuiStyle.intWidth, -1069481952);

    ni_exposure.setTip(frases,
      "In camera modes where the duration of each exposure is controlled " +
      "externally (to the camera) and by the frame grabber, the duration " +
      "of the exposure pulses.");

    // The 15 Hz upper bound holds only until setMuiConstraints raises it to adjstate.maxframerate.
    ni_framerate = new MuiNumInput
      (this, frases, "Controlled Frame Rate", null, 
	new RefDblVar(adjstate.framerate), 
	new MoiConstraintDblFreq(.005, 15.0),
	new MoiStrDblFreq
	(102, 3, MuiStyle.intWidth, 786438, 262144, 262144), 
	new MoiIncDecDbl(1.0, 1.0, 5, 4),
	MuiStyle.intWidth, -1069481952);

    ni_framerate.setTip(frases,
      "In camera modes where the initiation of each exposure is controlled " +
      "externally (to the camera) and where the frame grabber is generating " +
      "periodic exposure pulses, the period, or rate, of the exposure pulses."); 

    // Bound to the same adjstate.framerate as ni_framerate; flp_framerate shows only one of the
    // two at a time.
    ni_trigerate = new MuiNumInput
      (this, frases, "Min. Retrigger Period", null, 
	new RefDblVar(adjstate.framerate),
	new MoiConstraintDblFreq(.005, 15.0),
	new MoiStrDblFreq
	(102, 3, MuiStyle.intWidth, 786528, 32, 262144), 
	new MoiIncDecDbl(1.0, 1.0, 5, 4),
	MuiStyle.intWidth, -1069481952);

    ni_trigerate.setTip(frases,
      "The minimum period after application of one trigger during which any " +
      "additional triggers to the frame grabber are ignored.");

    flp_framerate = new MuiFlip();

    flp_framerate.addFlip(102, ni_framerate); 
    flp_framerate.addFlip(116, ni_trigerate); 

    // Reads every widget into adjstate so that the enable rules can test triginput and trigmode.
    getMuiInput(null);
    setMuiDisable(camstate);

  // Group layout
    box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(),
		  3407872);

    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
      lst_cammode);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
      ni_exposure); 
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
      flp_framerate);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
      lst_triginput); 
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
      dox_trigmode, MuiStyle.getScaledVerticalInsets(50)); 

  // Resolution 
    MuiBoxN resBox = new MuiBoxN(frases, "Resolution", new GridBagLayout(),
		  3407872);
    AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, 
    		GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets()); 
    AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, 
    		GridBagConstraints.HORIZONTAL, btn_aoisub); 

    card0 = new MuiCard(393216);

    card0.addCard(frases, "Buf", "Capt Buf", box_bufs); 
    card0.addCard(frases, "Res",  "Capt Res", resBox); 
    card0.addCard(frases, "Trig", "Capt Trig", box_trig);

    card = new MuiCard(1310720);

    card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
      new MuiBorderPanel(null, null, card0, null, box_live))); 
    card.addCard(frases, "Preset", pan_saved); 

  // Panel layout 
    swingSetLayout(new BorderLayout());
    // The west box is titled with the board name when there is no local object, and otherwise with
    // the configured model of that unit.
    swingAdd(BorderLayout.WEST,
	new MuiBox1(localobj == null? kpxlib.getBoardName(): 
	kpxlib.modelName
	(kpxlib.getConfModel(localobj.getUnitID()),true),
	card));
    swingAdd(BorderLayout.CENTER, 
	new MuiBox1(camtitle, pan_camctrl));

    pack();
    setDefaultLocation();
    setVisible(true);

    // With bit 0x40 the constructor returns without installing hooks; the overriding setHooks runs
    // showAndTell before the superclass hooks.
    if ((options & 0x40) != 0) return; 
    super.setHooks(); 
  }

  /**
   * Calls showAndTell only under options bit 0x40, the case in which the control panel was built
   * with NOSHOWANDTELL.
   */
  protected void setHooks() {
    if ((_options&0x40)!=0 && pan_camctrl instanceof Uniq1000CLControl)
        ((Uniq1000CLControl)pan_camctrl).showAndTell();
    super.setHooks();
  }

  /**
   * Saves state into the keeper before the control panel is released, so a later panel for the
   * same unit starts from it.
   */
  public void dispose() {
    if (pan_camctrl != null) { 

	// keep some panel parameters (for later recycling)
	try {  
	  // If the control panel returns some other state type, the kept camera state stays unchanged.
	  keeper.camstate[getUnitID()] = 
	    (Uniq1000CLState)pan_camctrl.getCameraState();
	} catch (ClassCastException e) {}
	// The control panel returns a single parameter object. The class-name comparisons decide
	// whether it goes back to the RS-232 slot or the Camera Link slot; a slot of a different class
	// keeps its old value.
	if (pan_camctrl.getRS232Parms().getClass().getName().equals(
	  keeper.rs232parm[getUnitID()].getClass().getName())) 
	  keeper.rs232parm[getUnitID()] = 
	    (RS232SerialControlParms)pan_camctrl.getRS232Parms();
	if (pan_camctrl.getRS232Parms().getClass().getName().equals(
	  keeper.camlinkparm[getUnitID()].getClass().getName())) 
 	{  keeper.camlinkparm[getUnitID()] = 
	    (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
	}
	// Cloned so that later edits to this panel's adjstate do not reach the keeper.
	keeper.adjstate[getUnitID()] = 
		(PIXCIDXXUniq1000CLState)adjstate.clone(); 
    }
    if (pan_camctrl != null) pan_camctrl.dispose();
    super.dispose(); 
  }


  public static int getAdjustPanelType() 
  {  return TYPECAMERACUSTOM; 
  }

  // Widget groups to be snapped
  protected void snapExsyncParameters(RefString ret, Object args[]) {

      snapParameters(ret, args,
	  box_trig, lst_cammode);
  }

  /**
   * Copies widget values into adjstate. src is the widget that changed, or null to read them all.
   */
  void getMuiInput(Object src) {
    adjstate.triginput = lst_triginput.getTheVar().get();
    adjstate.trigmode = dox_trigmode.getTheVar().get();
    adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();

    // Both rate widgets share adjstate.framerate. Only the widget that fired writes it; with a
    // null src both are read, and ni_trigerate's value is kept.
    if (src == null || src == ni_framerate) adjstate.framerate = 
      ((RefDbl)ni_framerate.getTheVar()).get();

    if (src == null || src == ni_trigerate) adjstate.framerate = 
      ((RefDbl)ni_trigerate.getTheVar()).get();

    super.getMuiInput(src);
  } 

  /**
   * The reverse of getMuiInput. Both rate widgets receive the same framerate, and the mode list is
   * loaded from the camera state, not from adjstate.
   */
  void setMuiInput() {
    ni_exposure.updateVar(adjstate.exposure);
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);
    lst_triginput.updateVar(adjstate.triginput);
    dox_trigmode.updateVar(adjstate.trigmode);
    lst_cammode.updateVar(((Uniq1000CLState)camstate).mode);

    super.setMuiInput();
  } 

  /**
   * Replaces the construction-time ranges with ranges from the current timing, then clamps the
   * stored values into them.
   */
  void setMuiConstraints(CameraState camstate, Kpxvidstate kpxvidstate) {

    Uniq1000CLState ucstate = (Uniq1000CLState)camstate;

    double exposuremin = 1. * adjstate.linetime * 1000.;
    // 2^16 counts times a 2^7 prescale, in pixcistep units, converted to ms. At speed 1, where
    // pixcistep is 25.6 µs, this is 8388608 × 0.0256 ms = 214748.36 ms.
    double exposuremax = Math.pow(2.,(double)16)*Math.pow(2.,(double)7)*
	adjstate.pixcistep*1000.;	// -> seconds -> msec

    double framerateskylo = .005;
    double framerateskyhi = adjstate.maxframerate;

    ni_exposure.setConstraintsAndFix
      (new MoiConstraintDblTime(exposuremin, exposuremax));

    ni_framerate.setConstraintsAndFix
      (new MoiConstraintDblFreq(framerateskylo, framerateskyhi));

    ni_trigerate.setConstraintsAndFix
      (new MoiConstraintDblFreq(framerateskylo, framerateskyhi));

    // Clamping keeps the values that ratecalc reads inside the widget ranges; for example, an
    // exposure of 0.001 ms rises to 0.01 ms.
    adjstate.exposure = Math.min(exposuremax,
	      Math.max(exposuremin, adjstate.exposure)); 

    adjstate.framerate = Math.min(framerateskyhi,
	      Math.max(framerateskylo, adjstate.framerate)); 

    super.setMuiConstraints(camstate, kpxvidstate); 
  }

  /**
   * Enables the trigger widgets according to the camera mode and adjstate, then brings the trigger
   * page forward if any widget has just become active.
   */
  void setMuiDisable(CameraState camstate0, Kpxvidstate kpxvidstate) {

    Uniq1000CLState ucstate = (Uniq1000CLState)camstate0;

    {
      // The mode list accepts input only while the control panel reports its channel open or
      // offline.
      lst_cammode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
    }

    // Active states before this call; they are compared afterwards to find widgets that have just
    // become active.
    boolean dox, tri, fre, exp, rer;
    dox = dox_trigmode.getActive();
    tri = lst_triginput.getActive();
    fre = ni_framerate.getActive();
    exp = ni_exposure.getActive();
    rer = ni_trigerate.getActive();

    // Trigger mode and trigger input apply only in Async. (97) and Pulse Width (112) modes.
    dox_trigmode.setActive((ucstate.mode == 97 ||
	ucstate.mode == 112), 0);

    lst_triginput.setActive((ucstate.mode == 97 || 
	ucstate.mode == 112), 0);

    // A periodic rate applies only when the grabber generates the pulses itself: an external mode,
    // input None and Continuous.
    ni_framerate.setActive((ucstate.mode == 97 || 
	ucstate.mode == 112) &&
	adjstate.triginput==110 && 
	adjstate.trigmode==99, 0); 

    // The grabber sets the exposure length only in Pulse Width mode.
    ni_exposure.setActive(ucstate.mode == 112, 0);

    // The retrigger period applies to either edge trigger, in any camera mode.
    ni_trigerate.setActive(
	adjstate.triginput == 43 || 
        adjstate.triginput == 45, 0); 

    flp_framerate.setFlip(adjstate.triginput==43
	|| adjstate.triginput==45?
	116:
	 102);

    // Bring the trigger card forward when a trigger control becomes active
    if ((!dox && dox_trigmode.getActive()) || 
	(!tri && lst_triginput.getActive()) ||
	(!fre && ni_framerate.getActive()) ||
	(!exp && ni_exposure.getActive()) ||
	(!rer && ni_trigerate.getActive()))
      try {
	// card and card0 are created after the constructor's setMuiDisable call, so they can still be
	// null here.
	if (card != null && card0 != null) {
	  card.setCard("Capt");
	  card0.setCard("Trig");
	}
      } catch (IllegalArgumentException e) {}

    super.setMuiDisable(camstate0, kpxvidstate);
  }

  /**
   * Decodes PRINC bits 0, 1 and 4 back into the trigger settings; this is the inverse of the
   * triginput switch in widgetsToCameraAndFormat.
   */
  void formatToCameraAndWidgets(CameraState camstate,
				Kpxvidstate kpxvidstate) {

    Uniq1000CLState ucstate = (Uniq1000CLState)camstate;

    // Runs first so that exposure and framerate come from the current exsync and prin counts.
    setexp(camstate, kpxvidstate); 
    // Bit 0 set means an edge trigger, with bit 4 choosing the falling edge. Bit 1 alone means
    // Continuous, and neither bit means Snap Button. For example, 0x13 decodes to Falling Edge
    // with Single Shot.
    switch (kpxvidstate.xcdxxformat.PRINC & 0x13) {
      default:
      case 0x00: 
      case 0x10:
	adjstate.triginput = 98;
	adjstate.trigmode = 115;
	break;

      case 0x01: 
      case 0x03:
	adjstate.triginput = 43;
	adjstate.trigmode = 115;
	break;

      case 0x02: 
      case 0x12:
	adjstate.triginput = 110;
	adjstate.trigmode = 99;
	break;

      case 0x11: 
      case 0x13:
	adjstate.triginput = 45;
	adjstate.trigmode = 115;
	break;
    }

    framemode(kpxvidstate); 

    super.formatToCameraAndWidgets(camstate,kpxvidstate); 
  }

  /**
   * Rebuilds the timing, the capture window and the fixed PRINC and EXSYNC bits from the camera's
   * speed and mode, then derives exposure and rate again.
   */
  void cameraToFormatAndWidgets(CameraState camstate0,
				Kpxvidstate kpxvidstate) {

    Uniq1000CLState ucstate = (Uniq1000CLState)camstate0;

    // A speed outside 1 to 4 leaves the clock, maximum rate and window at their earlier values.
    switch (ucstate.speed) {

      case 1 :
	adjstate.camclock = 40000000.; 
	adjstate.maxframerate = 400.; 

        // Only entry 1 of the dimension and offset arrays is set for each speed.
        kpxvidstate.vidformat.xviddim[1] = 320; 
        kpxvidstate.vidformat.yviddim[1] = 240; 

        kpxvidstate.vidformat.is.hoffset = 35; 
        kpxvidstate.vidformat.is.voffset = 9-2; 

	// minrnl is the minimum blanking in pixcistep counts. At 40 MHz one count is 1024/40e6 = 25.6
	// µs, so 0.0025 s gives 1 + (int)97.66 = 98.
	adjstate.minrnl = 1+ (int)(0.0025 /
	  (1024.0/adjstate.camclock)); 

	break;

      case 2 :
	adjstate.camclock = 26670000.;
	adjstate.maxframerate = 500.; 

        kpxvidstate.vidformat.xviddim[1] = 210; 
        kpxvidstate.vidformat.yviddim[1] = 165; 

        kpxvidstate.vidformat.is.hoffset = 56; 
        kpxvidstate.vidformat.is.voffset = 3; 

	adjstate.minrnl = 1+ (int) (0.00199750312109862671904486242199 /
	  (1024.0/adjstate.camclock)); 

	break;

      case 3 : 
	adjstate.camclock = 20000000.;
	adjstate.maxframerate = 600.; 

        kpxvidstate.vidformat.xviddim[1] = 160; 
        kpxvidstate.vidformat.yviddim[1] = 120; 

        kpxvidstate.vidformat.is.hoffset = 160/2; 
        kpxvidstate.vidformat.is.voffset = (3+1)/2; 

	adjstate.minrnl = 1+ (int)(0.00166666666666666666666666666667 /
	  (1024.0/adjstate.camclock)); 

        break;


      case 4 : 
	adjstate.camclock = 13300000.;
	adjstate.maxframerate = 1000.; 

        kpxvidstate.vidformat.xviddim[1] = 108; 
        kpxvidstate.vidformat.yviddim[1] = 80; 

        kpxvidstate.vidformat.is.hoffset = 37; 
        kpxvidstate.vidformat.is.voffset = 1+1-1; 

	adjstate.minrnl = 1+ (int)(0.000999524036173251289041657318077 /
	  (1024.0/adjstate.camclock)); 

        break;
    }

    adjstate.pixcistep = 1024.0 / 
	adjstate.camclock; 

    // widgetsToCameraAndFormat forces the same bits, so both directions leave PRINC bit 2 set and
    // EXSYNC bit 0x80 set with bits 0x140 cleared.
    kpxvidstate.xcdxxformat.PRINC |= 4;
    kpxvidstate.xcdxxformat.EXSYNC &= ~0x140;
    kpxvidstate.xcdxxformat.EXSYNC |= 0x80;

    // In Normal mode (110) the trigger becomes Single Shot with input None, and PRINC bits 0, 1
    // and 11 are cleared, so framemode takes its untriggered branch.
    if (ucstate.mode == 110) {
      adjstate.trigmode = 115;
      adjstate.triginput = 110; 
      kpxvidstate.xcdxxformat.PRINC &= ~0x803;
    } 

    // Pixels are square in both formats.
    kpxvidstate.vidformat.pixelheight[0] = 1; 
    kpxvidstate.vidformat.pixelwidth[0] = 1; 
    kpxvidstate.vidformat.pixelheight[1] = 1; 
    kpxvidstate.vidformat.pixelwidth[1] = 1; 

    // The order matters: setexp reads the exsync and prin counts before ratecalc rewrites them.
    setexp(camstate0, kpxvidstate); 
    ratecalc(camstate0, kpxvidstate); 
    framemode(kpxvidstate); 

    super.cameraToFormatAndWidgets(camstate0, kpxvidstate); 
  }

  /**
   * Rebuilds PRINC, prin, EXSYNC and exsync from adjstate after a change. widget is the control
   * that changed, and it decides which setting gives way when two conflict.
   */
  void widgetsToCameraAndFormat(CameraState camstate,
				Kpxvidstate kpxvidstate,
				Object widget) {

    Uniq1000CLState ucstate = (Uniq1000CLState)camstate;

    // Ensure a start PRINC
    kpxvidstate.xcdxxformat.PRINC &= 0x20;	
    // Only PRINC bit 5 keeps its old value; all other bits are set again below.
    kpxvidstate.xcdxxformat.prin = 0; 

    // Ensure these OR'ed constants
    kpxvidstate.xcdxxformat.PRINC |= 4;
    kpxvidstate.xcdxxformat.EXSYNC &= ~0x140; 
    kpxvidstate.xcdxxformat.EXSYNC |= 0x80;

    // Ensure drivable combination
    if (adjstate.trigmode==115 && 
	adjstate.triginput==110) {
      // Single Shot with input None has no trigger source. A change to the input list turns on
      // Continuous; any other change picks Snap Button.
      if (widget == lst_triginput)
	adjstate.trigmode = 99;
      else 
	adjstate.triginput = 98;
    }

    // Set selections 
    if (adjstate.trigmode==99)
      kpxvidstate.xcdxxformat.PRINC |= 2;

    // A new exposure resets the rate to the maximum, and ratecalc then lowers it. For example, 10
    // ms at speed 1 gives 1/((390.625 + 98) × 25.6 µs) ≈ 79.9 Hz.
    if (widget == ni_exposure)
      adjstate.framerate = adjstate.maxframerate;

    // An external input implies Single Shot, and Continuous implies input None, which keeps the
    // two lists consistent; both rules apply only when pxlib is non-null.
    if (widget == lst_triginput && pxlib != null && 
	adjstate.triginput != 110) 
      adjstate.trigmode = 115;

    if (widget == dox_trigmode && pxlib != null && 
	adjstate.trigmode == 99) 
      adjstate.triginput = 110;

    // Snap Button clears bits 0 and 1. None clears bit 0 and keeps bit 1 from Continuous. Rising
    // sets 0x03 with bit 4 clear, and Falling sets 0x13.
    switch (adjstate.triginput) {

      case 98 :
	kpxvidstate.xcdxxformat.PRINC &= ~1;
	kpxvidstate.xcdxxformat.PRINC &= ~2;
	break;

      case 110 :
	kpxvidstate.xcdxxformat.PRINC &= ~1;
	break;

      case 43 :
	kpxvidstate.xcdxxformat.PRINC |= 2;
	kpxvidstate.xcdxxformat.PRINC |= 1;
	kpxvidstate.xcdxxformat.PRINC &= ~0x10;
	break;

      case 45 :
	kpxvidstate.xcdxxformat.PRINC |= 2;
	kpxvidstate.xcdxxformat.PRINC |= 1;
	kpxvidstate.xcdxxformat.PRINC |= 0x10;
	break;
    }
    ratecalc(camstate, kpxvidstate);
    framemode(kpxvidstate); 

    super.widgetsToCameraAndFormat(camstate,kpxvidstate,widget); 
  }

  /**
   * Turns exposure and frame rate into exsync and prin counts with prescale bits, but only in the
   * external modes; in Normal mode both counts become 1 and there is no prescale.
   */
  private void ratecalc(CameraState camstate, Kpxvidstate kpxvidstate) {

    Uniq1000CLState ucstate = (Uniq1000CLState)camstate;

    // Clears the divide bit 6, the prescale bits 7 to 9 and both 16-bit counts before they are
    // written again.
    kpxvidstate.xcdxxformat.PRINC &= ~0x3c0;
    kpxvidstate.xcdxxformat.prin &= ~0xFFFF; 
    kpxvidstate.xcdxxformat.EXSYNC &= ~0; 
    kpxvidstate.xcdxxformat.exsync &= ~(0xFFFF); 

    double exprate, blanct, trigt; 
    exprate = 1.;
    blanct = 1.;
    int preszed = 0;
    int divvyed = 0;

    if (ucstate.mode == 97 ||
	ucstate.mode == 112) {

      kpxvidstate.xcdxxformat.PRINC |= 0x800;
      // exprate is the pulse length in pixcistep counts, at least one linetime. blanct is the rest
      // of the frame period, at least minrnl counts.
      trigt = adjstate.exposure / 1000.; // msec ->s

      exprate = Math.max(adjstate.linetime, trigt) / adjstate.pixcistep; 

      // Example at speed 1 with 10 ms and 50 Hz: exprate = 0.01/25.6e-6 = 390.625 and blanct =
      // 781.25 − 390.625 = 390.625, so the recomputed rate stays 50 Hz.
      blanct = 1. / (adjstate.pixcistep * adjstate.framerate) - exprate; 

      blanct = Math.max(blanct, adjstate.minrnl); 

      // Recompute with rounding (& upped blanct)
      adjstate.framerate = 1./((blanct+exprate) * adjstate.pixcistep);

      // Both counts must fit in 16 bits. One halving sets the divide bit, then the loop counts
      // further halvings in preszed. For example, 0.005 Hz at speed 1 gives a blanct of about 7.81
      // million; the divide and six prescale halvings bring it to about 61032.
      if ((((int)exprate) > 0xFFFF) | (((int)blanct) > 0xFFFF)) {
	divvyed = 1; 
	exprate /= 2.;
	blanct /= 2.; 
      }

      //choose prescale as small as possible 
      for (int i = 0; i <= 7 && 
                    ((((int)exprate) > 0xFFFF) | (((int)blanct) > 0xFFFF)); 
	i++) {

        exprate /= 2.; 
        blanct /= 2.; 
        preszed++;
      }
      // If the loop ends with preszed at 8, it is capped at 7, the largest value bits 7 to 9 hold,
      // and both counts are clamped to 65535.
      if (preszed >= 8) { // hard stop
        preszed = 7;
        exprate = Math.min(exprate, 65535.);
        blanct = Math.min(blanct, 65535.);
      }
    }     // end if async

    blanct = Math.max(blanct, 1.);	// can be fractional, and 0
    exprate = Math.max(exprate, 1.);	// likely fractional, and 0

    // Counts are rounded and stored as short; setexp masks them with 0xffff when it reads them
    // back.
    kpxvidstate.xcdxxformat.exsync = (short)IntX.round(exprate); 
    kpxvidstate.xcdxxformat.prin = (short)IntX.round(blanct);
    kpxvidstate.xcdxxformat.PRINC |= preszed<<7;
    kpxvidstate.xcdxxformat.PRINC |= divvyed<<6;

    kpxvidstate.vidformat.is.framerate = 
        IntX.doubleToRatio(adjstate.framerate,
	    1073741824, 0);

  }

  /**
   * Computes pixcistep from camclock, then the exposure in ms. Normal mode uses the camera's
   * shutter setting; the external modes read the exsync and prin counts back.
   */
  private void setexp(CameraState camstate, Kpxvidstate kpxvidstate) {

    Uniq1000CLState ucstate = (Uniq1000CLState)camstate;

    adjstate.pixcistep = 1024.0 / 
	adjstate.camclock; 

    if (ucstate.mode != 97 &&
	ucstate.mode != 112) { 
// normal
		int snum;
		snum  = ucstate.speed == 1? 
		       ucstate.NM400shutter:
		       ucstate.NM400shutter;
		// The shutter field read depends on the speed; any other speed keeps the speed-1 field
		// chosen just above.
		switch (ucstate.speed) {
			case 1: 
				snum  = ucstate.speed == 1? 
		        	ucstate.NM400shutter: ucstate.NM400shutter; 
				break;
			case 2: 
				snum  = ucstate.speed == 1? 
		        	ucstate.NM500shutter: ucstate.NM500shutter;
 				break;
			case 3: 
				snum  = ucstate.speed == 1? 
		        	ucstate.NM600shutter: ucstate.NM600shutter; 	
				break;
			case 4: 
				snum  = ucstate.speed == 1? 
		        	ucstate.NM102shutter: ucstate.NM102shutter;
				break;
		}
		
		// A zero shutter value gives the whole frame period, which is 2.5 ms at 400 frames per
		// second; any other value is divided by 1000 to give ms.
		if (snum == 0)
			adjstate.exposure = 1000./adjstate.maxframerate;
		else
			adjstate.exposure = snum/1000.;

    } else {

     int exsyncclk = (kpxvidstate.xcdxxformat.exsync & 0xffff);
     int princlk = (kpxvidstate.xcdxxformat.prin & 0xffff);
     // Reads the fields that ratecalc writes: bits 7 to 9 as a power of two, and bit 6 as one more
     // doubling.
     int divi = (kpxvidstate.xcdxxformat.PRINC 
		& 0x380) >> 7;
     int presc = (kpxvidstate.xcdxxformat.PRINC 
                        & 0x40) >> 6;

     // For example, at speed 1 with exsync 391, prin 391 and no prescale: (391 + 391) × 25.6 µs =
     // 20.02 ms, a rate of 49.95 Hz.
     double framtm = exsyncclk * adjstate.pixcistep * Math.pow(2,divi);
     double blktm = princlk * adjstate.pixcistep * Math.pow(2,divi);

     if (presc==1) {
	 framtm = exsyncclk * adjstate.pixcistep * Math.pow(2,divi+1);
         blktm = princlk * adjstate.pixcistep * Math.pow(2,divi+1);
     }

     adjstate.framerate = 1./(framtm + blktm);
	adjstate.exposure = 1000./15.;
          // In Pulse Width mode the exsync pulse itself is the exposure, 10.01 ms in the example
          // above. In Async. mode the exposure comes from the camera's shutter setting for the
          // current speed.
          if (ucstate.mode == 112) { 
		adjstate.exposure = framtm*1000.;
		
          } else {
		int snum;
		snum  = ucstate.speed == 1? 
		       ucstate.AM400shutter:
		       ucstate.AM400shutter;
		switch (ucstate.speed) {
			case 1: 
				snum  = ucstate.speed == 1? 
		        	ucstate.AM400shutter: ucstate.AM400shutter; 
				break;
			case 2: 
				snum  = ucstate.speed == 1? 
		        	ucstate.AM500shutter: ucstate.AM500shutter;
 				break;
			case 3: 
				snum  = ucstate.speed == 1? 
		        	ucstate.AM600shutter: ucstate.AM600shutter; 	
				break;
			case 4: 
				snum  = ucstate.speed == 1? 
		        	ucstate.AM102shutter: ucstate.AM102shutter;
				break;
		}
		
		if (snum == 0) {
			adjstate.exposure = 1000./adjstate.maxframerate;
		} else {
			adjstate.exposure = snum/1000.;
		}
        }
    }
  }

  /**
   * Sets is.fieldperiodicity from PRINC bit 11 (which ratecalc sets in Async. and Pulse Width
   * modes), bits 0 and 1, and trigmode. Without bit 11 it is 1. With bit 11: 8 for an edge trigger
   * in Continuous, 2 for an edge trigger in Single Shot, 1 for bit 1 without bit 0, and 4 for
   * neither bit. Any other combination leaves it unchanged.
   */
  private void framemode(Kpxvidstate kpxvidstate) {

    if ((kpxvidstate.xcdxxformat.PRINC & 0x800) == 0) {

      kpxvidstate.vidformat.is.fieldperiodicity = 1; 
      return;

    } 

    if ((kpxvidstate.xcdxxformat.PRINC & 0x0801)==0x0801 && 
	adjstate.trigmode == 99)
      kpxvidstate.vidformat.is.fieldperiodicity = 8;
    else if ((kpxvidstate.xcdxxformat.PRINC & 0x0801)==0x0801 && 
	adjstate.trigmode == 115)
      kpxvidstate.vidformat.is.fieldperiodicity = 2;
    else if ((kpxvidstate.xcdxxformat.PRINC & 0x0803)==0x0802)
      kpxvidstate.vidformat.is.fieldperiodicity = 1;
    else if ((kpxvidstate.xcdxxformat.PRINC & 0x0803)==0x0800)
      kpxvidstate.vidformat.is.fieldperiodicity = 4;
  }

//
//  Camera commands
//    

  // Save camera controls.
  protected void exportCameraToFormat(CameraState camstate,
				     Kpxvidstate kpxvidstate) {
    // Appends the control panel's command bytes after the four fixed command groups at the start
    // of cntldata8, replacing whatever followed them.
    if (pan_camctrl == null) return;
    try {
      // The sum of the four counts is the length of the fixed prefix that is kept.
      int cmds = 0;
      cmds += kpxvidstate.camcntl.cntlcntreset; 
      cmds += kpxvidstate.camcntl.cntlcntxmteot;
      cmds += kpxvidstate.camcntl.cntlcntrcveot;
      cmds += kpxvidstate.camcntl.cntlcntinit;

      byte data[] = pan_camctrl.getUploadDataStream(); 
      byte data0[] = new byte [cmds+data.length];

      System.arraycopy(kpxvidstate.camcntl.cntldata8, 0, data0, 0, cmds); 
      System.arraycopy(data, 0, data0, cmds, data.length); 

      kpxvidstate.camcntl.cntldata8 = data0; 

      // cntlcntadj records the appended length so that downloadFormatToCamera can cut the same
      // bytes out again.
      kpxvidstate.camcntl.cntlcntadj = data.length; 
      kpxvidstate.camcntl.cntlrcvtout = 
        Math.max(kpxvidstate.camcntl.cntlrcvtout, 
	pan_camctrl.getUploadDataTimeout()); 

      // The timeout and the retry count can only grow; the retry count allows one more attempt
      // than the control panel asks for.
      kpxvidstate.camcntl.cntlretries = 
	Math.max(kpxvidstate.camcntl.cntlretries,
	pan_camctrl.getUploadDataRetries()+1);

      SerialControlParms rs232parm = pan_camctrl.getRS232Parms();
      // cntlparms[0] stores the baud rate multiplied by ten.
      if (rs232parm != null) 
	kpxvidstate.camcntl.cntlparms[0] = rs232parm.baud * 10;

    } catch (SerialControlException e) {
      ErrLog.post(this, e);
    }
  }

  // Install RS-232 camera controls
  void downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl) {

    Uniq1000CLState uc = (Uniq1000CLState)camstate;

    // Acts only for control mode 4 when adjustment bytes are present; in every other case the
    // control panel is left alone.
    if (camcntl.cntlmode == 4 &&
      camcntl.cntlcntadj != 0) {

      try {

        byte data[] = new byte [camcntl.cntlcntadj] ; 
  	// The slice starts after the four fixed groups, the same offset at which exportCameraToFormat
  	// wrote it.
  	System.arraycopy(camcntl.cntldata8, 
		camcntl.cntlcntreset+
		camcntl.cntlcntxmteot+
		camcntl.cntlcntrcveot+
		camcntl.cntlcntinit,
		data, 0, data.length); 

        pan_camctrl.setUploadDataStream(data); 

      } catch (SerialControlException e) {
        ErrLog.post(this, e);
      }
    }
  }

  public void muiAction(Object action0, Object arg1, Object arg2) {

    // The mode list mirrors the control panel's own mode list: the value is copied across and that
    // panel's action handler is run, and adjstate is not read again.
    if (action0==lst_cammode) {

	if (pan_camctrl instanceof Uniq1000CLControl) {
        ((Uniq1000CLControl)pan_camctrl).
		lst_cammode.updateVar(lst_cammode.getTheVar().get());
  
	((Uniq1000CLControl)pan_camctrl).muiAction
		(((Uniq1000CLControl)pan_camctrl).lst_cammode, null, null); 
	}

	return; 
    }

    // Other input widgets are read into adjstate with their source named, so only that rate widget
    // writes framerate; the superclass action runs after.
    if (action0 instanceof MuiInput) 
      getMuiInput(action0); 

    super.muiAction1(action0, arg1);
  }

  /**
   * Both accepted submodels map to the same name, and any other submodel gives an empty string.
   */
  private String cameraName(int submodel) {
        switch (submodel) {
        case 4899: return "UF1000"; 
	case 4900: return "UF1000";  
        default : return "";
        }
  }

}
