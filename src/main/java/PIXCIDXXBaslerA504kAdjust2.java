/*
 * Builds the capture-adjustment dialog for one camera unit on a frame-grabber board and keeps
 * three views of the same settings in step: the widgets, the camera state owned by the
 * BaslerA504Control panel, and the board's video format, meaning the xcdxxformat timing registers
 * and the camcntl serial upload block. Widget events enter through muiAction, which copies widget
 * values into adjstate with getMuiInput and then hands off to the superclass. The three conversion
 * methods each recompute timing and end by copying the camera's upload stream into the format.
 * Per-unit state lives in PIXCIDXXBaslerA504kParms.keeper; it is cloned in at construction and
 * written back on dispose. Nested panels supply color presets and a readout of stamped AOI values.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXBaslerA504kAdjust2
  extends XCAPCaptureAdjustPanel   // capture widgets
  implements MuiInputee	      // widget input actions
{
  //------------------
  // class fields
  //------------------
  //

  MuiListInput lst_expmode;
  /**
   * Trigger mode stored as a character: 's' single shot, 'c' continuous, or 23 (the 0x17 item) for
   * continuous with trigger start.
   */
  MuiDoxInput dox_mode;
  MuiNumInput ni_framerate;
  MuiNumInput ni_exposure;
  /**
   * Bound to the same adjstate.framerate as ni_framerate. flp_framerate shows only one of the two
   * at a time.
   */
  MuiNumInput ni_trigerate;
  MuiListInput lst_triggerinput;
  MuiListInput lst_cameramodel;
  /**
   * Holds ni_framerate under key 'f' and ni_trigerate under key 't'. setMuiDisable chooses which
   * one is visible.
   */
  MuiFlip flp_framerate;
  /**
   * Board model and camera submodel, taken from the constructor's adjustoptions and
   * subadjustoptions. submodel picks the timing constants and the mono or color sibling used when
   * the format is re-initialized.
   */
  int model;
  int submodel;

  /**
   * Working copy of the unit's adjustment state, also published as captadjparms. Times are in
   * seconds, exposure is in microseconds and framerate is in hertz. It is cloned back into the
   * keeper on dispose.
   */
  PIXCIDXXBaslerA504kState adjstate=null;

  /**
   * Camera serial-control panel, also stored in the inherited camctrl. It holds the live camera
   * state and produces the byte stream that is uploaded into the video format.
   */
  BaslerA504Control pan_camctrl;

  MuiCard mainCard;
  MuiCard captureCard;
  /**
   * Stays null when the Alternate Controls button is not created. Layout and muiAction test for
   * that.
   */
  MuiButton btn_simple;

  /**
   * Builds the panel through the boolean overload and then shows it. The overload itself never
   * shows anything.
   */
  public
  PIXCIDXXBaslerA504kAdjust2(
    final MuiFrame frame,
    final Kpxlib pxlib,
    final VideoImageObj imageobj,
    final ImageVorkerVideo imagevorker,
    int controloptions,
    final int model, final int submodel,
    final String rs232tip
  ){
    this(
        true,
	frame, pxlib, imageobj, imagevorker,
	controloptions,
	model, submodel,
	rs232tip, "");
    //
    showAndTell();
  }

  /**
   * The boolean only tells this overload apart from the other one. controloptions bit 1 resets the
   * saved camera and adjustment state, bit 4 resets the serial parameters, and bit 0x40 is passed
   * to the camera panel as NOSHOWANDTELL.
   */
  public
  PIXCIDXXBaslerA504kAdjust2(
    boolean dummy,
    final MuiFrame frame,
    final Kpxlib pxlib,
    final VideoImageObj imageobj,
    final ImageVorkerVideo imagevorker,
    int controloptions,
    final int adjustoptions,
    final int subadjustoptions,
    final String rs232tip,
    final String optnames
  ){
    super(
      frame, pxlib, imageobj, imagevorker,
      true,
      controloptions
    );
    submodel=subadjustoptions;
    model=adjustoptions;
    // A reset, or a missing entry, gives the unit fresh state. Otherwise the saved adjustment
    // state is cloned, so edits made here reach the keeper only when dispose runs.
    if((controloptions & 1)!=0
    || PIXCIDXXBaslerA504kParms.keeper.camstate[getUnitID()]==null
    ){
      PIXCIDXXBaslerA504kParms.keeper.camstate[getUnitID()]=new BaslerA504State();
    }
    if((controloptions & 1)!=0
    || PIXCIDXXBaslerA504kParms.keeper.adjstate[getUnitID()]==null
    ){
      captadjparms=adjstate=new PIXCIDXXBaslerA504kState();
    }else{
      captadjparms=adjstate=(PIXCIDXXBaslerA504kState)
	PIXCIDXXBaslerA504kParms.keeper.adjstate[getUnitID()].clone();
    }
    // Each of the three serial-link parameter slots is always filled, so dispose and the camera
    // panel can look one up by unit ID.
    if((controloptions & 4)!=0
    || PIXCIDXXBaslerA504kParms.keeper.rs232parm[getUnitID()]==null
    ){
      PIXCIDXXBaslerA504kParms.keeper.rs232parm[getUnitID()]=new RS232SerialControlParms();
    }
    if((controloptions & 4)!=0
    || PIXCIDXXBaslerA504kParms.keeper.camlinkparm[getUnitID()]==null
    ){
      PIXCIDXXBaslerA504kParms.keeper.camlinkparm[getUnitID()]=
	new KxclibCamLinkCOMSerialControlParms(imageobj!=null);
    }
    if((controloptions & 4)!=0
    || PIXCIDXXBaslerA504kParms.keeper.clserparm[getUnitID()]==null
    ){
      PIXCIDXXBaslerA504kParms.keeper.clserparm[getUnitID()]=
	new CamLinkCOMSerialControlParms("EPX", 8);
    }
    //
    camstate=(BaslerA504State)
      PIXCIDXXBaslerA504kParms.keeper.camstate[getUnitID()].clone();
    // The camera panel gets a clone of the saved camera state and the Camera Link parameters for
    // this unit. imageobj's unit ID selects the serial channel, or unit 0 when there is no image
    // object.
    camctrl=pan_camctrl=new BaslerA504Control(
      this, (BaslerA504State)camstate,
	  PIXCIDXXBaslerA504kParms.keeper.camlinkparm[getUnitID()],
      rs232tip, cameraName(subadjustoptions),
      new KxclibCamLinkCOMSerialControl(pxlib, imageobj!=null?imageobj.getUnitID(): 0),
      optnames, (controloptions & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
    MoiFrases fr=new MoiFrases(getClass());
    final String moreinfotip="See the Basler A500k User's Manual for more information.";
    int w=MuiStyle1.intWidth;
      lst_expmode=new MuiListInput(this,
	new RefIntVar(((BaslerA504State)camstate).expMode),
	fr, "Camera Exp. Mode",
	w, true, 32);
      // The programmable free-run entry and the three EXSYNC entries are offered for every
      // submodel. The second free-run entry is added only for the four submodels tested below.
      lst_expmode.addItem(fr, "Free Run Prog.", IntX.CC('p', 'f'));
      // A504k, A504kc, A504k-NAC, A504kc-NAC
      if(subadjustoptions==2361
      || subadjustoptions==2362
      || subadjustoptions==2339
      || subadjustoptions==2341
      ){
	lst_expmode.addItem(fr, "Free Run S/XGA", IntX.CC('x', 'f'));
      }
      lst_expmode.addItem(fr, "EXSYNC Edge", IntX.CC('e', 'x'));
      lst_expmode.addItem(fr, "EXSYNC Level", IntX.CC('l', 'x'));
      lst_expmode.addItem(fr, "EXSYNC Prog.", IntX.CC('p', 'x'));
      lst_expmode.fixVar();
      lst_expmode.setTip(fr, new StringBuffer()
	.append("Camera's operating mode; a duplicate of the Exposure Mode control for convenience. ")
	.append("In Free Run modes the camera's exposure and frame rate are controlled directly by the camera. ")
	.append("In EXSYNC modes, the camera is controlled by the imaging board, with the option of triggering ")
	.append("(in EXSYNC Prog. the camera's exposure is still controlled directly by the camera). ")
	.append(moreinfotip).toString());
      //
      lst_cameramodel=new MuiListInput(this,
	new RefIntVar(adjstate.cameraAndPixelFormat),
	fr, "Camera Model",
	w, true, 32);
      // The value chosen here drives several things. 0 follows the camera's reported color type, 1
      // forces monochrome, and 67 forces Bayer. Only 67 enables the sharpen and Bayer-algorithm
      // widgets and the Color tab.
      lst_cameramodel.addItem(fr, "Per Camera ID", 0);
      lst_cameramodel.addItem(fr, "Monochrome", 1);
      lst_cameramodel.addItem(fr, "Bayer RGB", 67);
      lst_cameramodel.fixVar();
      lst_cameramodel.setTip(fr,
	"With Per Camera ID, "
	+"the camera's serial registers are read to "
	+"automatically determine whether the camera is monochrome or color. "
	+"The other choices allow overriding the automatic determination "
	+"for special applications.");
    // The board's device info decides the last argument passed for the trigger-start entry. It is
    // true only for model 16 at revision 3 or later, and false otherwise, including when no device
    // info is returned.
    Kxcdevinfo devinfo=((Kxclib)pxlib).getKxcdevinfo(getUnitID());
    dox_mode=new MuiDoxInput(this,
      new RefIntVar(adjstate.trigmode),
      -1,	//  no default check
      true,	//  make group
      131072);
      dox_mode.add(fr, "Single Shot", 's', true);
      dox_mode.add(fr, "Continuous", 'c', true);
      if(devinfo!=null
      && devinfo.s.model==16
      && devinfo.revlevel>=3
      ){
	dox_mode.add(fr, "Cont. TrigStart", (char)0x17, true);  // continuous with trigger start
      }else{
	dox_mode.add(fr, "Cont. TrigStart", (char)0x17, false);  // continuous with trigger start
      }
      dox_mode.fixVarActive();
      dox_mode.setTip(fr,
	"In any of the camera's EXSYNC modes, "
	+"trigger the camera automatically and repeatedly.",
	'c');
      dox_mode.setTip(fr,
	"In any of the camera's EXSYNC modes, "
	+"allow external or button triggering of a single video field.",
	's');
      // Trigger input values are 'n' none, '+' rising edge, '-' falling edge and 'b' Snap button.
      // widgetsToCameraAndFormat turns them into PRINC and EXSYNC bits.
      lst_triggerinput=new MuiListInput(this,
	new RefIntVar(adjstate.triginput),
	fr, "Trigger Input",
	w, true, 32);
	lst_triggerinput.addItem(fr, "None", 'n');
	lst_triggerinput.addItem(fr, "Rising Edge", '+');
	lst_triggerinput.addItem(fr, "Falling Edge", '-');
	lst_triggerinput.addItem(fr, "Snap Button", "Button", 'b');
	lst_triggerinput.fixVar();
	lst_triggerinput.setTip(fr,
	  "In any of the camera's EXSYNC modes, "
	  +"trigger by either: None (implies automatic, continuous, triggering), "
	  +"on the rising edge of the trigger input signal, "
	  +"on the falling edge of the trigger input signal, "
	  +"or by click of the Snap button.");
    // The lower bound of 0.536 set here is replaced by 0.005 once setMuiConstraints runs.
    ni_framerate=new MuiNumInput(this, fr,
      "Controlled Frame Rate", null,
      new RefDblVar(adjstate.framerate),
      new MoiConstraintDblFreq(0.536, adjstate.maxframerate),
      new MoiStrDblFreq('f', 3, w, 786438, 262144, 262144),
      new MoiIncDecDbl(1.0), w, -1069481952);
      ni_framerate.setTip(fr,
	"The camera's frame period (frame rate) as controlled by the imaging board when the camera is in EXSYNC Edge, EXSYNC Level, or EXSYNC Prog. modes and Continuous is selected.");
    ni_trigerate=new MuiNumInput(this, fr,
      "Min. Retrigger Period", null,
      new RefDblVar(adjstate.framerate),
      new MoiConstraintDblFreq(0.536, adjstate.maxframerate),
      new MoiStrDblFreq('f', 3, w, 786528, 64, 262144),
      new MoiIncDecDbl(0.1), w, -1069481952);
      ni_trigerate.setTip(fr,
	"The minimum period after application of one trigger during which any additional triggers are ignored.");
    // The exposure upper bound is 4·2^7·2^16/18 = 33554432/18 ≈ 1864135.1 in the units this time
    // constraint uses.
    ni_exposure=new MuiNumInput(this, fr,
      "Controlled Exposure", null,
      new RefDblVar(adjstate.exposure),
	new MoiConstraintDblTime(adjstate.minexposure,
	  4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)/18.0),
      new MoiStrDblTime('f', 3, w, 6, 2, 1),
      new MoiIncDecDbl(1.0), w, -1069481952);
      ni_exposure.setTip(fr,
	"The camera's exposure period (shutter speed) as controlled by the imaging board when the camera is in EXSYNC Edge or EXSYNC Level modes.");
    // The switch to the simplified dialog is offered only outside ICAS style. When the model is
    // 13, it is offered only when okCustomized passes.
    if(!XXAP.isICASStyle()
    && (model!=13 || XXAP.okCustomized("+1-555-010-0100"))
      ){
      btn_simple=new MuiButton(this, fr,
	"Alternate Controls", 0,
	64);
      btn_simple.setTip(fr,
	"Switch to simplified but fewer camera controls, combined with a simplified variation of the Sequence Capture, Video to Frame Buffers dialog.");
    }
    // The white-balance options value is 0x201, plus 4 when the model is 16 or 13.
    pan_whitebalance2=new WhiteBalance2Panel(
      this, pan_camctrl,
      pxlib, imageobj, imagevorker,
      PIXCIDXXBaslerA504kParms.keeper.wbparm[getUnitID()],
      0x201
	|(model==16 || model==13 ?
	    4
	  : 0));
    //
    addBayerSharpenWidget(fr);
    // Both inherited Bayer widgets must exist before the resolution panel below places ni_sharpen
    // and lst_bayeralg.
    addBayerAlgWidget(fr);
    //
    flp_framerate=new MuiFlip();
    flp_framerate.addFlip('f', ni_framerate);
    flp_framerate.addFlip('t', ni_trigerate);
    // A null source makes getMuiInput read every widget, so adjstate matches the widgets before
    // enabling is worked out.
    getMuiInput(null);
    setMuiDisable(camstate);
    //
    MuiBoxN triggerpanel=new MuiBoxN(
        fr, "Trigger", new GridBagLayout(),
        3407872);
    AwtX.gridBagAdd(triggerpanel, 0,-1,1,1,GridBagConstraints.EAST, lst_expmode);
    AwtX.gridBagAdd(triggerpanel, 0,-1,1,1,GridBagConstraints.EAST, flp_framerate);
    AwtX.gridBagAdd(triggerpanel, 0,-1,1,1,GridBagConstraints.EAST, ni_exposure);
    AwtX.gridBagAdd(triggerpanel, 0,-1,1,1,GridBagConstraints.EAST, lst_triggerinput);
    AwtX.gridBagAdd(triggerpanel, 0,-1,1,1,GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));
    // The AOI buttons and Bayer widgets placed here are inherited from the superclass.
    MuiBoxN resolutionpanel=new MuiBoxN(
        fr, "Resolution", new GridBagLayout(),
        3407872);
    AwtX.gridBagAdd(resolutionpanel, 0,-1,1,1,GridBagConstraints.EAST, lst_cameramodel, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(resolutionpanel, 0,-1,1,1,GridBagConstraints.EAST, ni_sharpen);
    AwtX.gridBagAdd(resolutionpanel, 0,-1,1,1,GridBagConstraints.EAST, lst_bayeralg);
    AwtX.gridBagAdd(resolutionpanel, 0,-1,1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
	btn_aoiall, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(resolutionpanel, 0,-1,1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
    //
    captureCard=new MuiCard(393216);
    // The Buf, Res and Trig pages share the Capture box with the live-video box. setMuiDisable
    // brings the Trig page forward by its key.
    captureCard.addCard(fr, "Buf", "Capt Buf", box_bufs);
    captureCard.addCard(fr, "Res", "Capt Res", resolutionpanel);
    captureCard.addCard(fr, "Trig", "Capt Trig", triggerpanel);
    //
    mainCard=new MuiCard(1310720);
    mainCard.addCard(fr, "Capt",
      new MuiBox1(fr, "Capture", new MuiBorderPanel(
        null, null,
	captureCard,
	null, box_live)));
    mainCard.addCard(fr, "Preset", pan_saved);
    // Each card key used here ("Capt", "Clr") is looked up by name later, so renaming one breaks
    // setCard and setDisabledAndUnset.
    if(pan_whitebalance2!=null){
      mainCard.addCard(
        fr,
	"Clr", "Color", new MuiBox1(fr, "Color & White Balance", pan_whitebalance2));
    }
    // A504kc, A504k
    if(subadjustoptions==2362
    || subadjustoptions==2361
    ){
      // The AOI Stamp tab is added only for submodels 2361 and 2362.
      mainCard.addCard(
	fr,
	"Stamp", new MuiBox1(fr, "AOI Stamp",
	new AoiStampPanel(this, this, imageobj, imagevorker)));
    }
    //
    swingSetLayout(new BorderLayout());
    // The camera control panel sits on the east side. The dialog title comes from the board model
    // when there is an image object, and from the board name otherwise.
    swingAdd(BorderLayout.EAST, new MuiBox1(rs232tip, pan_camctrl));
    if(btn_simple!=null){
      swingAdd(BorderLayout.CENTER,
	new MuiBorderPanel(
	  new MuiBox1(
	    (imageobj!=null)?
	      pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()), true)
	    : pxlib.getBoardName(),
	    mainCard),
	  null, null, null, btn_simple));
    }else{
      swingAdd(BorderLayout.CENTER,
	new MuiBox1(
	  (imageobj!=null)?
	    pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()), true)
	  : pxlib.getBoardName(),
	  mainCard));
    }
    //
  }

  /**
   * Packs and shows the dialog, then installs the superclass hooks once the window is visible.
   */
  protected
  void
  showAndTell(
  ){
    pack();
    setVisible(true);
    super.setHooks();
  }

  /**
   * Saves the camera state, the matching serial parameters and a clone of adjstate back to the
   * keeper, so the next panel for this unit starts from them. It then disposes the camera and
   * white-balance panels.
   */
  public
  void
  dispose(
  ){
    if(pan_camctrl!=null){
      // If the camera panel returns a state of another class, the cast fails and the saved camera
      // state is left unchanged.
      try {
	PIXCIDXXBaslerA504kParms.keeper
	  .camstate[getUnitID()]
	  = (BaslerA504State)pan_camctrl.getCameraState();
      }catch(java.lang.ClassCastException ex){}
      // Only the slot whose stored parameter class has the same name as the camera panel's current
      // parameters is overwritten. The other two slots keep their earlier objects.
      if(pan_camctrl.getRS232Parms().getClass().getName().equals(
	  PIXCIDXXBaslerA504kParms.keeper.rs232parm[getUnitID()].getClass().getName())){
	PIXCIDXXBaslerA504kParms.keeper
	  .rs232parm[getUnitID()]
	  = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
      }
      if(pan_camctrl.getRS232Parms().getClass().getName().equals(
	  PIXCIDXXBaslerA504kParms.keeper.camlinkparm[getUnitID()].getClass().getName())){
	PIXCIDXXBaslerA504kParms.keeper
	  .camlinkparm[getUnitID()]
	  = (KxclibCamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();
      }
      if(pan_camctrl.getRS232Parms().getClass().getName().equals(
	  PIXCIDXXBaslerA504kParms.keeper.clserparm[getUnitID()].getClass().getName())){
	PIXCIDXXBaslerA504kParms.keeper
	  .clserparm[getUnitID()]
	  = (CamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();
      }
      PIXCIDXXBaslerA504kParms.keeper
	.adjstate[getUnitID()]
	= (PIXCIDXXBaslerA504kState)adjstate.clone();
    }
    if(pan_camctrl!=null){
      pan_camctrl.dispose();
    }
    if(pan_whitebalance2!=null){
      PIXCIDXXBaslerA504kParms.keeper.wbparm[getUnitID()]
	=pan_whitebalance2.getParmsCopy();
    }
    super.dispose();
  }

  /**
   * Reports this panel as the custom-camera type.
   */
  public static int getAdjustPanelType(){return TYPECAMERACUSTOM;}

  /**
   * Copies widget values into adjstate before the superclass handles the event. When eventsource
   * is null, both rate widgets are read, and the retrigger value, read second, is the one kept in
   * framerate.
   */
  void getMuiInput(
    Object eventsource
  ){
    adjstate.cameraAndPixelFormat=lst_cameramodel.getTheVar().get();
    adjstate.trigmode=dox_mode.getTheVar().get();
    adjstate.triginput=lst_triggerinput.getTheVar().get();
    adjstate.exposure=((RefDbl)ni_exposure.getTheVar()).get();
    if(eventsource==null || eventsource==ni_framerate){
      adjstate.framerate=((RefDbl)ni_framerate.getTheVar()).get();
    }
    if(eventsource==null || eventsource==ni_trigerate){
      adjstate.framerate=((RefDbl)ni_trigerate.getTheVar()).get();
    }
    //
    super.getMuiInput(eventsource);
  }

  /**
   * Pushes adjstate and the camera's exposure mode back into the widgets. Both rate widgets
   * receive the same framerate.
   */
  void setMuiInput(
  ){
    lst_expmode.setVar(new RefIntVar(((BaslerA504State)camstate).expMode));
    dox_mode.setVar(new RefIntVar(adjstate.trigmode));
    ni_framerate.setVar(new RefDblVar(adjstate.framerate));
    ni_trigerate.setVar(new RefDblVar(adjstate.framerate));
    ni_exposure.setVar(new RefDblVar(adjstate.exposure));
    lst_triggerinput.setVar(new RefIntVar(adjstate.triginput));
    lst_cameramodel.setVar(new RefIntVar(adjstate.cameraAndPixelFormat));
    super.setMuiInput();
  }

  /**
   * Recomputes which widgets are active from the exposure mode and trigger settings. The active
   * flags are recorded first, so any widget that changes from inactive to active brings its page
   * forward.
   */
  void setMuiDisable(
    CameraState camstate,
    Kpxvidstate vidstate
  ){
    BaslerA504State cstate=(BaslerA504State)camstate;
    lst_expmode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
    // The Bayer sharpen, Bayer algorithm and Color tab are enabled only when the camera model is
    // 67. A missing "Clr" card throws IllegalArgumentException, which is ignored.
    ni_sharpen.setActive(adjstate.cameraAndPixelFormat==67, 0);
    //
    lst_bayeralg.setActive(adjstate.cameraAndPixelFormat==67, 0);
    try {
      if(mainCard!=null){
        mainCard.setDisabledAndUnset(
	  adjstate.cameraAndPixelFormat==67,
	  "Clr");
      }
    }catch(IllegalArgumentException ex){}
    boolean oktrig=dox_mode.getActive();
    boolean oktriglist=lst_triggerinput.getActive();
    boolean okeframe=ni_framerate.getActive();
    boolean okeexp=ni_exposure.getActive();
    boolean oketrate=ni_trigerate.getActive();
    // Both free-run modes make the camera time itself, so the trigger mode and trigger input are
    // inactive in them.
    dox_mode.setActive(
        cstate.expMode != IntX.CC('p', 'f')
     && cstate.expMode != IntX.CC('x', 'f'),
     0
    );
    lst_triggerinput.setActive(
        cstate.expMode != IntX.CC('p', 'f')
     && cstate.expMode != IntX.CC('x', 'f'),
     0
    );
    // Frame rate is editable only in an EXSYNC mode, and then only when running continuous without
    // a trigger input or in trigger-start mode 23.
    ni_framerate.setActive(
        ((adjstate.triginput=='n' && adjstate.trigmode=='c')
	 || adjstate.trigmode==23)
     && cstate.expMode != IntX.CC('p', 'f')
     && cstate.expMode != IntX.CC('x', 'f'),
     4
    );
    // Board-controlled exposure applies only in EXSYNC Level mode.
    ni_exposure.setActive(
      cstate.expMode == IntX.CC('l', 'x'),
      4
    );
    // The retrigger period is meaningful only with an edge trigger input.
    ni_trigerate.setActive(
        adjstate.triginput=='+'
     || adjstate.triginput=='-',
     0
    );
    //
    flp_framerate.setFlip(
        adjstate.trigmode!=23
     && (adjstate.triginput=='+'
      || adjstate.triginput=='-')
     ? 't'
     : 'f'
    );
    //
    if(false
    || (!oktrig && dox_mode.getActive())
    || (!oktriglist && lst_triggerinput.getActive())
    || (!okeframe && ni_framerate.getActive())
    || (!okeexp && ni_exposure.getActive())
    || (!oketrate && ni_trigerate.getActive())
    ){
      // Shows the Capture card and its Trig page so a newly enabled control is visible. Either
      // card may still be null during construction, hence the null test.
      try {
	if(mainCard!=null && captureCard!=null){
	  mainCard.setCard("Capt");
	  captureCard.setCard("Trig");
	}
      }catch(IllegalArgumentException ex){}
    }
    super.setMuiDisable(camstate, vidstate);
  }

  /**
   * Widens the rate range to 0.005 up to maxframerate and clamps the stored rate into it. For
   * example, with maxframerate 488.28, a rate of 0.001 becomes 0.005 and a rate of 1000 becomes
   * 488.28.
   */
  void setMuiConstraints(
    CameraState camstate,
    Kpxvidstate vidstate
  ){
    BaslerA504State cstate=(BaslerA504State)camstate;
    ni_framerate.setConstraintsAndFix(
      new MoiConstraintDblFreq(.005,
	adjstate.maxframerate));	// 1/200s
    ni_trigerate.setConstraintsAndFix(
      new MoiConstraintDblFreq(.005,
	adjstate.maxframerate));	// 1/200s
    adjstate.framerate=Math.min(adjstate.maxframerate,
					    Math.max(.005, adjstate.framerate));
    super.setMuiConstraints(camstate, vidstate);
  }

  /**
   * Rebuilds camera and widget state from a loaded video format. It takes the AOI from the format,
   * the exposure mode from fgcamdope[0], timing from the exsync and prin counts, and trigger
   * settings from the PRINC and EXSYNC bits.
   */
  void formatToCameraAndWidgets(
    CameraState camstate,
    Kpxvidstate vidstate
  ){
    BaslerA504State cstate=(BaslerA504State)camstate;
    cstate.aoiWidth=vidstate.vidformat.xviddim[1];
    cstate.aoiHeight=vidstate.vidformat.yviddim[1];
    // The saved mode is used only when it is nonzero and is one of the list's items, so a mode the
    // current submodel lacks is not restored.
    if(vidstate.vidformat.fgcamdope[0]!=0
    && lst_expmode.hasItem(vidstate.vidformat.fgcamdope[0])
    ){
      cstate.expMode=vidstate.vidformat.fgcamdope[0];
    }
    double timeex, timefr;
    // Both counts are 16-bit registers stored in shorts, so masking with 0xffff reads them as
    // unsigned: a stored -1 becomes 65535.
    int exsync=(((int)vidstate.xcdxxformat.exsync)&0xffff);
    int prin=(((int)vidstate.xcdxxformat.prin)&0xffff);
    // Shift binds tighter than &, so the mask is 0x380 and mul is PRINC bits 7 to 9. For example,
    // PRINC 0x10A gives (0x100)>>7 = 2, so each count is worth 4 pixcistep.
    int mul=((vidstate.xcdxxformat.PRINC&0x07<<7)>>7);
    timeex=exsync*adjstate.pixcistep*Math.pow(2.0, mul);
    timefr=prin*adjstate.pixcistep*Math.pow(2.0, mul);
    adjstate.exposure=timeex*1000000.0;
    // The frame period is exposure plus prin time plus trt, and the rate is its reciprocal. This
    // is the inverse of ratecalc.
    adjstate.framerate=1.0/(timeex+timefr+adjstate.trt);
    // EXSYNC bit 0x40 marks trigger-start mode. PRINC bit 0x10 then chooses the falling edge
    // instead of the rising edge.
    if((vidstate.xcdxxformat.EXSYNC&0x40)==0x40){
      int princ=vidstate.xcdxxformat.PRINC&0x0010;
      switch(princ){
      case 0x0000: adjstate.triginput='+'; break;
      case 0x0010: adjstate.triginput='-'; break;
      }
      adjstate.trigmode=23;
    }else{
      // PRINC low bits: 1 means edge trigger, 2 means continuous, 0x10 means falling edge. All
      // eight combinations are listed.
      int princ=vidstate.xcdxxformat.PRINC&0x0013;
      switch(princ){
      case 0x0000:
      case 0x0010:
	adjstate.triginput='b';
	adjstate.trigmode='s';
	break;
      case 0x0011:		// negative edge
      case 0x0013:
	adjstate.triginput='-';
	adjstate.trigmode='s';
	break;
      case 0x0001:		// positive edge
      case 0x0003:
	adjstate.triginput='+';
	adjstate.trigmode='s';
	break;
      case 0x0002:
      case 0x0012:
	adjstate.triginput='n';
	adjstate.trigmode='c';
	break;
      default:
	break;
      }
    }
    // fieldperiodicity must follow the trigger mode decoded just above.
    framemode(vidstate);
    cstate.exposureControlled=adjstate.exposure/1000.0;
    super.formatToCameraAndWidgets(camstate, vidstate);
    uploadCameraToFormat(camstate, vidstate);
  }

  /**
   * Rebuilds the format and adjstate from the camera state. It may re-initialize the format for
   * the mono or color sibling, sets the timing constants per submodel, derives maxframerate and
   * framerate, reprograms the timing registers through ratecalc, and stores the exposure mode in
   * fgcamdope[0].
   */
  void cameraToFormatAndWidgets(
    CameraState camstate,
    Kpxvidstate vidstate
  ){
    BaslerA504State cstate=(BaslerA504State)camstate;
      // In Per Camera ID mode, the format is re-initialized when it disagrees with the camera. The
      // color sibling is used when colorType contains "RGB" and pixhints[0] is 1, and the mono
      // sibling is used when colorType lacks "RGB" and pixhints[0] is not 1.
      if(imageobj!=null
      && adjstate.cameraAndPixelFormat==0
      ){
	try {
	  Kpxdevinfo devinfo=new Kpxdevinfo();
	  devinfo.model=pxlib.getConfModel(imageobj.getUnitID());
	  Kpxvidstate vidstate2=new Kpxvidstate();
	  vidstate2.vidformat=vidstate.vidformat;
	  vidstate2.vidimage=vidstate.vidimage;
	  Kpxvidimage vidimage2=(Kpxvidimage)vidstate2.vidimage.clone();
	  devinfo.submodel=0;
	  if(cstate.colorType.indexOf("RGB")>=0){
	    if(vidstate.vidformat.dat.pixhints[0]==1){
	      devinfo.submodel=colorModelOf(submodel);
	    }
	  }else{
	    if(vidstate.vidformat.dat.pixhints[0]!=1){
	      devinfo.submodel=monoModelOf(submodel);
	    }
	  }
	  if(devinfo.submodel!=0){
	    pxlib.initStateCopy(
	      0, 0, vidstate2,
	      devinfo, "default",
	      31232);
	    // vidimage2 was cloned before initStateCopy, so the earlier go setting is restored. The
	    // Bayer algorithm is taken from the new format, and the AOI size is reapplied.
	    vidstate.vidimage.go=vidimage2.go;
	    captadjparms.bayeralg=vidstate.vidimage.bp.arg[0];
	    vidstate.vidformat.xviddim[1]=cstate.aoiWidth;
	    vidstate.vidformat.yviddim[1]=cstate.aoiHeight;
	  }
	}catch(JpxerrnoException ex){ErrLog.post((Component)this, ex);}
      }
    vidstate.vidformat.xviddim[1]=cstate.aoiWidth;
    vidstate.vidformat.yviddim[1]=cstate.aoiHeight;
    // PRINC bit 8 is set on every path through this method and through widgetsToCameraAndFormat.
    vidstate.xcdxxformat.PRINC|=8;
    // Free-run modes always become single shot with no trigger input, with PRINC bits 0 and 1
    // cleared.
    if(cstate.expMode==IntX.CC('p', 'f')
    || cstate.expMode==IntX.CC('x', 'f')
    ){
      adjstate.trigmode='s';
      adjstate.triginput='n';
      vidstate.xcdxxformat.PRINC&=~3;
    }
    // A501kc, A501k
    if(submodel==2364
    || submodel==2363
    ){
      // Submodels 2363 and 2364 use their own clock, count step and line time, always set PRINC
      // bit 4, and cap the nominal rate at 74.
      adjstate.camclock=50000000.0;
      adjstate.pixcistep=2.048e-5;
      adjstate.linetime=13.2e-6;
      vidstate.xcdxxformat.PRINC|=0x04;
      adjstate.maxnomfr=74;
    }else{
      adjstate.camclock=67580000.0;
      // 4/67580000 = 5.918910920390648e-08, so each timing count lasts four clock periods of 67.58
      // MHz.
      adjstate.pixcistep=5.918910920390648e-08;	// four camera clock periods
      if(model==23){
	adjstate.pixcistep=1.5152411956200059e-05;
      }
      adjstate.linetime=2.0e-6;		// 2us
      vidstate.xcdxxformat.PRINC&=~4;
      // On this branch, PRINC bit 4 is set only for EXSYNC Prog. mode.
      if(cstate.expMode==IntX.CC('p', 'x')){
	vidstate.xcdxxformat.PRINC|=0x04;
      }
      adjstate.maxnomfr=500;
    }
    // At full resolution the nominal cap applies. Otherwise the cap is one frame of aoiHeight
    // lines; for example, 1024 lines × 2 µs = 2.048 ms gives about 488.28 Hz.
    if(cstate.aoiHeightMax==1){
      adjstate.maxframerate=adjstate.maxnomfr;
    }else{
      adjstate.maxframerate=1.0/(cstate.aoiHeight*adjstate.linetime);
    }
    if(submodel==2364
    || submodel==2363
    ){
      adjstate.maxframerate-=1.0;
    }
    // framePeriod is divided by 1000 to give seconds. A 2 ms period with 2 µs line time gives
    // 1/0.002002 ≈ 499.5 Hz.
    adjstate.fv=cstate.framePeriod/1000.0;
    adjstate.integrb=5.0e-6;
    adjstate.framerate=1.0/(adjstate.fv+adjstate.linetime);
    // In EXSYNC modes the board times the frames, so the rate starts at the maximum and ratecalc
    // fits the exposure within it.
    if(cstate.expMode!=IntX.CC('p', 'f')
    && cstate.expMode!=IntX.CC('x', 'f')
    ){
      adjstate.framerate=adjstate.maxframerate;
    }
    ratecalc(camstate, vidstate);
    framemode(vidstate);
    cstate.exposureControlled=adjstate.exposure/1000.0;
    vidstate.vidformat.fgcamdope[0]=cstate.expMode;
    uploadCameraToFormat(camstate, vidstate);
  }

  /**
   * Applies a widget edit to the camera state and the format. It first resolves conflicting
   * trigger choices, re-initializes the format when the camera model changes, rewrites the PRINC
   * and EXSYNC trigger bits for trigger-list or trigger-mode events, and then recomputes timing.
   */
  void widgetsToCameraAndFormat(
    CameraState camstate,
    Kpxvidstate vidstate,
    Object eventsource
  ){
    BaslerA504State cstate=(BaslerA504State)camstate;
    // Single shot with no trigger input cannot run. If the trigger list was changed, the mode
    // becomes continuous; if anything else changed, the input becomes the Snap button.
    if(adjstate.trigmode=='s'
    && adjstate.triginput=='n'
    ){
      if(eventsource==lst_triggerinput){
	adjstate.trigmode='c';
      }else{
	adjstate.triginput='b';
      }
    }
    if(imageobj!=null){
      // Choice 0 follows the camera's colorType. Any value other than 0, 1 or 67 leaves
      // devinfo.submodel at whatever new Kpxdevinfo holds.
      if(eventsource==lst_cameramodel){
	try {
	  Kpxvidstate vidstate2=new Kpxvidstate();
	  Kpxdevinfo devinfo=new Kpxdevinfo();
	  devinfo.model=pxlib.getConfModel(imageobj.getUnitID());
	  vidstate2.vidformat=vidstate.vidformat;
	  vidstate2.vidimage=vidstate.vidimage;
	  Kpxvidimage vidimage2=(Kpxvidimage)vidstate2.vidimage.clone();
	  switch(adjstate.cameraAndPixelFormat){
	  case 0:	// per camera ID
	    devinfo.submodel=(cstate.colorType.indexOf("RGB")>=0 ? colorModelOf(submodel) : monoModelOf(submodel));
	    break;
	  case 1:	// monochrome
	    devinfo.submodel=monoModelOf(submodel);
	    break;
	  case 67:	// Bayer RGB
	    devinfo.submodel=colorModelOf(submodel);
	    break;
	  default:
	    break;
	  }
	  pxlib.initStateCopy(
	    0, 0, vidstate2,
	    devinfo, "default",
	    31232);
	  vidstate.vidimage.go=vidimage2.go;
	  vidstate.vidformat.xviddim[1]=cstate.aoiWidth;
	  vidstate.vidformat.yviddim[1]=cstate.aoiHeight;
	}catch(JpxerrnoException ex){ErrLog.post((Component)this, ex);}
      }
    }
    // prin is reset before the timing recomputation below writes new counts into it.
    vidstate.xcdxxformat.prin=0;
    vidstate.xcdxxformat.PRINC|=8;
    if(submodel==2364
    || submodel==2363
    ){
      vidstate.xcdxxformat.PRINC|=4;
    }else{
      vidstate.xcdxxformat.PRINC&=~4;
      if(cstate.expMode==IntX.CC('p', 'x')){
	vidstate.xcdxxformat.PRINC|=4;
      }
    }
    if(eventsource==lst_triggerinput
    && pxlib!=null
    ){
      // In trigger-start mode, an edge input sets EXSYNC 0x40, and PRINC 0x10 picks the edge.
      // Button or no input leaves trigger-start mode for single shot or continuous.
      if(adjstate.trigmode==23){
	switch(adjstate.triginput){
	case '+':
	  vidstate.xcdxxformat.PRINC&=~0x10;
	  vidstate.xcdxxformat.EXSYNC|=0x40;
	  break;
	case '-':
	  vidstate.xcdxxformat.PRINC|=0x0010;
	  vidstate.xcdxxformat.EXSYNC|=0x40;
	  break;
	case 'b':
	  adjstate.trigmode='s';
	  vidstate.xcdxxformat.PRINC&=~1;
	  vidstate.xcdxxformat.PRINC&=~2;
	  vidstate.xcdxxformat.EXSYNC&=~0x40;
	  break;
	case 'n':
	  adjstate.trigmode='c';
	  vidstate.xcdxxformat.PRINC&=~1;
	  vidstate.xcdxxformat.PRINC|=0x0002;
	  vidstate.xcdxxformat.EXSYNC&=~0x40;
	  break;
	}
      }else{
	// Outside trigger-start mode, an edge input means single shot with PRINC bits 0 and 1 set and
	// bit 0x10 giving the edge. Button clears both low bits, and none sets only bit 1 for
	// continuous.
	switch(adjstate.triginput){
	case '+':
	  adjstate.trigmode='s';
	  vidstate.xcdxxformat.PRINC|=0x0001;
	  vidstate.xcdxxformat.PRINC&=~0x10;
	  vidstate.xcdxxformat.PRINC|=0x0002;
	  vidstate.xcdxxformat.EXSYNC&=~0x40;
	  break;
	case '-':
	  adjstate.trigmode='s';
	  vidstate.xcdxxformat.PRINC|=0x0001;
	  vidstate.xcdxxformat.PRINC|=0x0010;
	  vidstate.xcdxxformat.PRINC|=0x0002;
	  vidstate.xcdxxformat.EXSYNC&=~0x40;
	  break;
	case 'b':
	  adjstate.trigmode='s';
	  vidstate.xcdxxformat.PRINC&=~1;
	  vidstate.xcdxxformat.PRINC&=~2;
	  vidstate.xcdxxformat.EXSYNC&=~0x40;
	  break;
	case 'n':
	  adjstate.trigmode='c';
	  vidstate.xcdxxformat.PRINC&=~1;
	  vidstate.xcdxxformat.PRINC|=0x0002;
	  vidstate.xcdxxformat.EXSYNC&=~0x40;
	  break;
	}
      }
    }
    // When the trigger mode changes, the current input is kept where it fits. Continuous forces
    // input 'n', single shot falls back to the button, and trigger start keeps the edge ('-' sets
    // PRINC 0x10, anything else clears it).
    if(eventsource==dox_mode
    && pxlib!=null
    ){
      if(adjstate.triginput=='-'){
	switch(adjstate.trigmode){
	case 23:
	  vidstate.xcdxxformat.EXSYNC|=0x40;
	  vidstate.xcdxxformat.PRINC|=0x0010;
	  break;
	case 'c':
	  adjstate.triginput='n';
	  vidstate.xcdxxformat.PRINC&=~1;
	  vidstate.xcdxxformat.PRINC|=0x0002;
	  vidstate.xcdxxformat.EXSYNC&=~0x40;
	  break;
	case 's':
	  // default to button
	  adjstate.triginput='b';
	  vidstate.xcdxxformat.PRINC&=~1;
	  vidstate.xcdxxformat.PRINC&=~2;
	  vidstate.xcdxxformat.EXSYNC&=~0x40;
	  break;
	}
      }else{
	switch(adjstate.trigmode){
	case 23:
	  vidstate.xcdxxformat.EXSYNC|=0x40;
	  vidstate.xcdxxformat.PRINC&=~0x10;
	  break;
	case 'c':
	  adjstate.triginput='n';
	  vidstate.xcdxxformat.PRINC&=~1;
	  vidstate.xcdxxformat.PRINC|=0x0002;
	  vidstate.xcdxxformat.EXSYNC&=~0x40;
	  break;
	case 's':
	  // default to button
	  adjstate.triginput='b';
	  vidstate.xcdxxformat.PRINC&=~1;
	  vidstate.xcdxxformat.PRINC&=~2;
	  vidstate.xcdxxformat.EXSYNC&=~0x40;
	  break;
	}
      }
    }
    // In EXSYNC Edge mode, a frame-rate edit zeroes the exposure. ratecalcf then raises it to
    // minexposure.
    if(eventsource==ni_framerate
    && cstate.expMode==IntX.CC('e', 'x')
    ){
      adjstate.exposure=0.0;
    }
    // A frame-rate edit keeps the current exposure count and fits the frame around it, while other
    // edits fit the frame around the exposure.
    if(eventsource==ni_framerate){
      ratecalcf(camstate, vidstate);
    }else{
      ratecalc(camstate, vidstate);
    }
    framemode(vidstate);
    cstate.exposureControlled=adjstate.exposure/1000.0;
    super.widgetsToCameraAndFormat(camstate, vidstate, eventsource);
    uploadCameraToFormat(camstate, vidstate);
  }

  // derive the timing registers from the requested frame rate,
  // keeping the current exposure count where it fits
  private
  void ratecalcf(
    CameraState camstate,
    Kpxvidstate vidstate
  ){
    BaslerA504State cstate=(BaslerA504State)camstate;
    double timein=1.0;
    double timefr=1.0;
    int moduloindex=0;
    if(cstate.expMode!=IntX.CC('p', 'f')
    && cstate.expMode!=IntX.CC('x', 'f')
    ){
      if(cstate.expMode==IntX.CC('p', 'x')){
	adjstate.exposure=cstate.exposure*1000.0;
      }
      adjstate.exposure=Math.max(adjstate.exposure, adjstate.minexposure);
      // The current exposure count is rebuilt from the registers. For example, exsync 5000 with
      // multiplier bits 2 gives 20000 counts.
      double period=1.0/adjstate.framerate;
      double curexsync=(vidstate.xcdxxformat.exsync&0xffff)
	*Math.pow(2.0, (vidstate.xcdxxformat.PRINC&0x380)>>7);
      // total is the period minus trt in counts, at least 1. The exposure keeps at least one count
      // for prin, so a short period shrinks the exposure first.
      double total=Math.max((period-adjstate.trt)/adjstate.pixcistep, 1.0);
      double exsync=Math.min(curexsync, total-1.0);
      timefr=total-exsync;
      timein=Math.max(exsync, 1.0);
      // Both counts are halved together until each fits 16 bits, and each halving raises the
      // multiplier by one power of two. For example, 100000 and 50000 become 50000 and 25000 with
      // multiplier 1.
      while(moduloindex<7
      && ((int)timein>0xffff || (int)timefr>0xffff)){
	timein=timein/2.0;
	timefr=timefr/2.0;
	moduloindex++;
      }
      if(moduloindex>=7){
	moduloindex=7;
	timein=Math.min(timein,65535.0);
	timefr=Math.min(timefr,65535.0);
      }
    }
    // Neither register is ever written below 1. This also covers free-run mode, where both stay at
    // 1 and the multiplier at 0.
    timefr = Math.max(timefr, 1.0);
    timein = Math.max(timein, 1.0);
    vidstate.xcdxxformat.exsync=(short)0;
    vidstate.xcdxxformat.exsync=(short)timein;
    vidstate.xcdxxformat.prin=(short)timefr;
    vidstate.xcdxxformat.PRINC&=~0x380;	// multiplier bits (clear)
    vidstate.xcdxxformat.PRINC|=moduloindex<<7;
    // The frame rate is stored as a ratio with a 2^30 limit.
    vidstate.vidformat.is.framerate
      =IntX.doubleToRatio(adjstate.framerate, 1073741824, 0);
  }

  /**
   * Converts exposure and framerate into exsync and prin counts plus a multiplier, and writes the
   * adjusted rate back to adjstate. Example: exposure 1000 µs, 100 Hz, trt 0 and step 4/67580000
   * give 16895 and 152055 counts. Two halvings give 4223 and 38013 at multiplier 2, a period of
   * about 9.9996 ms.
   */
  private
  void ratecalc(
    CameraState camstate,
    Kpxvidstate vidstate
  ){
    BaslerA504State cstate=(BaslerA504State)camstate;
    double timein=1.0;
    double timefr=1.0;
    int moduloindex=0;
    if(cstate.expMode!=IntX.CC('p', 'f')
    && cstate.expMode!=IntX.CC('x', 'f')
    ){
      if(cstate.expMode==IntX.CC('p', 'x')){
	adjstate.exposure=cstate.exposure*1000.0;
      }
      adjstate.exposure=Math.max(adjstate.exposure, adjstate.minexposure);
      // Exposure is converted from microseconds to seconds.
      timein=adjstate.exposure/1.0e+6;
      adjstate.framerate=Math.min(adjstate.framerate, adjstate.maxframerate);
      // The prin time is what remains of the period after trt and exposure, never negative. When
      // the exposure exceeds the period, the rate drops to 1/(trt+exposure).
      timefr=Math.max(1.0/adjstate.framerate-adjstate.trt-timein, 0.0);

      double adjustedperiod=timefr+adjstate.trt+timein;
      adjstate.framerate=1.0/adjustedperiod;
      // Both times become counts of pixcistep seconds before they are fitted into 16-bit
      // registers.
      timein=timein/adjstate.pixcistep;
      timefr=timefr/adjstate.pixcistep;
      while(moduloindex<7
      && ((int)timein>0xffff || (int)timefr>0xffff)){
	timein=timein/2.0;
	timefr=timefr/2.0;
	moduloindex++;
      }
      // The multiplier field is only 3 bits, so the loop stops at moduloindex 7 and counts that
      // still do not fit are saturated at 65535.
      if(moduloindex>=7){
	moduloindex=7;
	timein=Math.min(timein,65535.0);
	timefr=Math.min(timefr,65535.0);
      }
    }
    timefr = Math.max(timefr, 1.0);
    timein = Math.max(timein, 1.0);
    vidstate.xcdxxformat.exsync=(short)0;
    vidstate.xcdxxformat.exsync=(short)timein;
    vidstate.xcdxxformat.prin=(short)timefr;
    vidstate.xcdxxformat.PRINC&=~0x380;	// multiplier bits (clear)
    vidstate.xcdxxformat.PRINC|=moduloindex<<7;
    vidstate.vidformat.is.framerate
      =IntX.doubleToRatio(adjstate.framerate, 1073741824, 0);
  }

  /**
   * Sets fieldperiodicity from the exposure mode and trigger bits. Free run or PRINC low bits 10
   * give 1, EXSYNC 0x40 gives 32, PRINC bit 0 gives 8 when continuous and 2 when single shot, and
   * low bits 00 give 4.
   */
  private
  void framemode(
    Kpxvidstate vidstate
  ){
    final BaslerA504State cs=(BaslerA504State)camstate;
    if(cs.expMode==IntX.CC('p', 'f')
    || cs.expMode==IntX.CC('x', 'f')
    ){
	vidstate.vidformat.is.fieldperiodicity=1;
    }else{
      if((vidstate.xcdxxformat.EXSYNC&0x40)==0x40){
	vidstate.vidformat.is.fieldperiodicity=32;
      }else{
	if(((vidstate.xcdxxformat.PRINC&0x01)==0x01)
	&& adjstate.trigmode=='c'){
	  vidstate.vidformat.is.fieldperiodicity=8;
	}else if(((vidstate.xcdxxformat.PRINC&0x01)==0x01)
	&& adjstate.trigmode=='s'){
	  vidstate.vidformat.is.fieldperiodicity=2;
	}else if((vidstate.xcdxxformat.PRINC&0x03)==0x02){
	  vidstate.vidformat.is.fieldperiodicity=1;
	}else if((vidstate.xcdxxformat.PRINC&0x03)==0x00){
	  vidstate.vidformat.is.fieldperiodicity=4;
	}
      }
    }
  }  

  /**
   * Maps a field periodicity back to an exposure mode. A periodicity of 1 forces programmable free
   * run unless the mode is already a free-run mode, and any other value forces EXSYNC Level unless
   * the mode is already an EXSYNC mode.
   */
  private
  void framemode1(
    BaslerA504State cstate,
    Kpxvidstate vidstate
  ){
    if(vidstate.vidformat.is.fieldperiodicity==1){
      if(cstate.expMode != IntX.CC('p', 'f')
      && cstate.expMode != IntX.CC('x', 'f')
      ){
	cstate.expMode=IntX.CC('p', 'f');
      }
    }else{
      if(cstate.expMode != IntX.CC('e', 'x')
      && cstate.expMode != IntX.CC('l', 'x')
      && cstate.expMode != IntX.CC('p', 'x')
      ){
	cstate.expMode=IntX.CC('l', 'x');
      }
    }
  }

  /**
   * Handles widget events. The Alternate Controls button and the exposure-mode list are dealt with
   * fully here; any other MuiInput is copied into adjstate before muiAction1 passes the event on.
   */
  public
  void muiAction(
    Object eventsource,
    Object eventdetail,
    Object extra
  ){
    if(btn_simple!=null
    && eventsource==btn_simple
    ){
      // Records the simple style before the dialog is rebuilt, so makeCaptureAdjustPanel returns
      // the simplified panel when addAdjustments runs.
      PIXCIDXXBaslerA504kParms.keeper.guistyle='s';
      if(imagevorker instanceof ImageViewer1){
	((ImageViewer1)imagevorker).removeAdjustments();
	dispose();
	((ImageViewer1)imagevorker).addAdjustments("");
      }else if(imagevorker==null
      ){
      }
      return;
    }
    if(eventsource==lst_expmode){
      // The camera panel owns the exposure mode, so the choice is copied into its list and
      // replayed there. getMuiInput is skipped for this event.
      pan_camctrl.lst_expmode.setVar(new RefIntVar(
	lst_expmode.getTheVar().get()));
      pan_camctrl.muiAction(pan_camctrl.lst_expmode, null);
      return;
    }
    if(eventsource instanceof MuiInput){
      getMuiInput(eventsource);
    }
    muiAction1(eventsource, eventdetail);
  }

  /**
   * Passes the event straight to the superclass.
   */
  public
  void muiAction1(
    Object eventsource,
    Object eventdetail
  ){
    super.muiAction1(eventsource, eventdetail);
  }

  /**
   * Gives the name passed to the camera panel for each known submodel, and an empty string for any
   * other value.
   */
  private
  String cameraName(int submodel) {
    switch(submodel){
    case 2339: return "A504k-NAC";
    case 2341: return "A504kc-NAC";
    case 2361: return "A504k";
    case 2362: return "A504kc";
    case 2363: return "A501k";
    case 2364: return "A501kc";
    default: return "";
    }
  }

  /**
   * Returns the mono member of each mono/color submodel pair. Unknown submodels throw
   * IllegalArgumentException, which the callers do not catch.
   */
  private
  int monoModelOf(int sub){
    switch(sub){
    case 2339: return 2339;
    case 2341: return 2339;
    case 2361: return 2361;
    case 2362: return 2361;
    case 2363: return 2363;
    case 2364: return 2363;
    default: throw new IllegalArgumentException();
    }
  }

  /**
   * Returns the color member of each submodel pair, so it is the counterpart of monoModelOf;
   * unknown values throw.
   */
  private
  int colorModelOf(int sub){
    switch(sub){
    case 2339: return 2341;
    case 2341: return 2341;
    case 2361: return 2362;
    case 2362: return 2362;
    case 2363: return 2364;
    case 2364: return 2364;
    default: throw new IllegalArgumentException();
    }
  }

  /**
   * Sets the camera AOI either to the full sensor, when aoiwindow is null, or to the requested
   * window snapped to the step size. It then lets the camera panel constrain the state and
   * rebuilds the format from it.
   */
  protected
  void aoiToWidgetsAndCameraAndFormat(
    CameraState camstate,
    Kpxvidstate vidstate,
    Jpxywindow firstwindow,
    Jpxywindow secondwindow,
    Jpxywindow aoiwindow
  ){
    BaslerA504State cstate=(BaslerA504State)camstate;
    // The min-state result is not used here. Max state gives full size, and atom state gives the
    // camera's AOI step.
    pan_camctrl.getMinState();
    BaslerA504State maxstate=pan_camctrl.getMaxState();
    BaslerA504State atomstate=pan_camctrl.getAtomState();
    if(aoiwindow==null){
      // full resolution
      cstate.aoiLeft=0;
      cstate.aoiTop=0;
      cstate.aoiWidth=maxstate.aoiWidth;
      cstate.aoiHeight=maxstate.aoiHeight;
      vidstate.vidres.x.setmaxdatsamples=1;
      vidstate.vidres.x.setmaxvidsamples=1;
      vidstate.vidres.y.setmaxdatsamples=1;
      vidstate.vidres.y.setmaxvidsamples=1;
      cstate.aoiHeightMax=1;
      cstate.aoiWidthMax=1;
    }else{
      // align the AOI to both camera and board granularity
      int xstep=IntX.lcm(atomstate.aoiLeft, Math.max(1, vidstate.vidformat.xdatdim[3]));
      int ystep=IntX.lcm(atomstate.aoiTop, Math.max(1, vidstate.vidformat.ydatdim[3]));
      // Each step is the least common multiple of the camera and board granularity. For example,
      // steps of 8 and 4 give 8: left 13 becomes 8, width 100 becomes 96, and width 5 is raised to
      // 8.
      cstate.aoiLeft=xstep*(aoiwindow.nwx/xstep);
      cstate.aoiTop=ystep*(aoiwindow.nwy/ystep);
      cstate.aoiWidth=Math.max(xstep, xstep*(aoiwindow.xdim()/xstep));
      cstate.aoiHeight=Math.max(ystep, ystep*(aoiwindow.ydim()/ystep));
      cstate.aoiHeightMax=0;
      cstate.aoiWidthMax=0;
      cstate.aoiLeftCenter=0;
      cstate.aoiTopCenter=0;
    }
    // The camera panel may adjust the AOI to its own limits before cameraToFormatAndWidgets copies
    // it into the format.
    pan_camctrl.setStateConstraints(null, cstate);
    cameraToFormatAndWidgets(cstate, vidstate);
    uploadCameraToFormat(camstate, vidstate);
  }

  /**
   * Returns true only at full resolution, which is exactly when isCaptureAllEnabled returns false.
   */
  protected
  boolean isCaptureSubEnabled(
    CameraState camstate,
    Kpxvidstate vidstate
  ){
    BaslerA504State cstate=(BaslerA504State)camstate;
    BaslerA504State maxstate=pan_camctrl.getMaxState();
    if(cstate.aoiWidth==maxstate.aoiWidth && cstate.aoiHeight==maxstate.aoiHeight){
      return true;
    }
    return false;
  }

  protected
  boolean isCaptureAllEnabled(
    CameraState camstate,
    Kpxvidstate vidstate
  ){
    BaslerA504State cstate=(BaslerA504State)camstate;
    BaslerA504State maxstate=pan_camctrl.getMaxState();
    if(cstate.aoiWidth==maxstate.aoiWidth && cstate.aoiHeight==maxstate.aoiHeight){
      return false;
    }
    return true;
  }

  /**
   * Clearing buffers needs the serial channel, because clearBuffers reprograms the camera.
   */
  protected
  boolean isClearBufsEnabled(
    CameraState camstate
  ){
    return pan_camctrl.isChannelOpen();
  }

  /**
   * Fills every frame buffer with the camera's test image captured in free run. It then restores
   * the camera's mode, period, exposure, test image and the current buffer. The finally block
   * restores them even after an error or an abort.
   */
  protected
  void clearBuffers(
    Jpxabort abort
  ){
    BaslerA504State cstate=(BaslerA504State)camstate;
    BaslerA504State saved=(BaslerA504State)cstate.clone();
    Object modifytoken=null;
    Object oldcontrol=null;
    Frase busy=new MoiFrases(getClass()).ferror("Video is under another feature's control.");
    // capture the camera's test image in free run into all buffers
    cstate.expMode=IntX.CC('p', 'f');
    // Zero period and exposure are stored so that free run has no leftover values; the saved clone
    // puts the originals back.
    cstate.framePeriod=0.0;
    cstate.exposure=0.0;
    cstate.testimage=4;
    int currentbuffer=imagevorker.getCurrentBuffer();
    try {
      oldcontrol=imagevorker.setCustomVideoControl(new PXLIBAutoVideoControl(pxlib, imageobj,
	imagevorker, false, false));
      // A null previous control means video is owned elsewhere. The busy error is posted and
      // nothing is changed.
      if(oldcontrol==null){
	ErrLog.postError((Component)this, busy);
	return;
      }
      modifytoken=imageobj.startModify();
      pan_camctrl.setCameraState(cstate, 102);
      Jpxyzwindow imdim3=imageobj.getImdim3();
      // Queues one live sequence over the buffers from 1 to imdim3.sez. The loop below waits until
      // it finishes.
      pxlib.setLiveSeqBuf(imageobj.getVideoControlMap(), 0, 31232+imageobj.getDefineState(),
	null, 1, imdim3.sez, 1, imdim3.sez, 1, 0);
      ImageVorkerVideoControl videocontrol=imagevorker.getVideoControl();
      // Polls in steps of 5. An abort request throws error -4, which the catch posts before
      // cleanup.
      while(videocontrol.isCapturing() || videocontrol.isCaptureQueued()){
	if(abort!=null && abort.abortfunc(0, 0)!=0){
	  throw new JpxerrnoException(-4, "");
	}
	videocontrol.sleep(5);
      }
    }catch(JpxerrnoException ex){
      ErrLog.post((Component)this, ex);
    }finally{
      if(oldcontrol!=null){
	imagevorker.setDefaultVideoControl(oldcontrol);
      }
      imageobj.endModifyAndNotify(modifytoken);
      imagevorker.setCurrentBuffer(currentbuffer);
      cstate.expMode=saved.expMode;
      cstate.framePeriod=saved.framePeriod;
      cstate.exposure=saved.exposure;
      cstate.testimage=saved.testimage;
      pan_camctrl.setCameraState(cstate, 102);
    }
  }

  /**
   * Copies the camera's upload stream into the format's serial control block, so saving the format
   * also saves the camera settings. Serial errors are posted, and the format is left as it was.
   */
  private
  void uploadCameraToFormat(
    CameraState camstate,
    Kpxvidstate vidstate
  ){
    try {
      byte[] data=pan_camctrl.getUploadDataStream(CameraControlPanel.STREAMFORMAT_LENGTHDATA);
      // The camera data is placed after the reset, transmit-EOT, receive-EOT and init sections.
      // downloadFormatToCamera reads it back from the same offset.
      System.arraycopy(data, 0, vidstate.camcntl.cntldata8,
	vidstate.camcntl.cntlcntreset+vidstate.camcntl.cntlcntxmteot
	+vidstate.camcntl.cntlcntrcveot+vidstate.camcntl.cntlcntinit, data.length);
      vidstate.camcntl.cntlcntadj=data.length;
      // The timeout and retry counts only grow, so larger values already in the format are kept.
      vidstate.camcntl.cntlrcvtout=Math.max(vidstate.camcntl.cntlrcvtout,
	pan_camctrl.getUploadDataTimeout());
      vidstate.camcntl.cntlretries=Math.max(vidstate.camcntl.cntlretries,
	pan_camctrl.getUploadDataRetries()+1);
    }catch(SerialControlException ex){
      ErrLog.post((Component)this, ex);
    }
  }

  /**
   * Sends the stored camera data back to the camera panel, but only in control mode 4 with a
   * nonzero length.
   */
  void downloadFormatToCamera(
    CameraState camstate,
    Kpxcamcntl camcntl
  ){
    if(camcntl.cntlmode==4 && camcntl.cntlcntadj!=0){
      try {
	byte[] data=new byte[camcntl.cntlcntadj];
	System.arraycopy(camcntl.cntldata8,
	  camcntl.cntlcntreset+camcntl.cntlcntxmteot+camcntl.cntlcntrcveot
	  +camcntl.cntlcntinit, data, 0, data.length);
	pan_camctrl.setUploadDataStream(data);
      }catch(SerialControlException ex){
	ErrLog.post((Component)this, ex);
      }
    }
  }

  /**
   * White-balance panel that supplies preset color modes for this camera. The back reference to
   * the adjustment panel is kept but not read in the code shown.
   */
  static
  class WhiteBalance2Panel
    extends PIXCIDXXWhiteBalance3Panel {

    public
    WhiteBalance2Panel(
      PIXCIDXXBaslerA504kAdjust2 adjustpanel,
      CameraControlPanel camctrl,
      Kpxlib pxlib,
      VideoImageObj imageobj,
      ImageVorkerVideo imagevorker,
      PIXCIDXXWhiteBalanceParms parms,
      int options
    ) {
      super(camctrl, pxlib, imageobj, imagevorker, parms, options);
      this.adjustpanel=adjustpanel;
    }

    protected String nameOfStdFilter() {return "B&W 486";}

    private final PIXCIDXXBaslerA504kAdjust2 adjustpanel;

    /**
     * Fills wbc with preset mode settings for one index and returns false once indexToTriplet
     * returns -1. The triplet packs lr in bits 16 to 23, lg in bits 8 to 15 and lt in bits 0 to 7;
     * for example, 0x010203 gives lr 1, lg 2 and lt 3.
     */
    protected
    boolean
    enumModeParms(
      int index, PIXCIDXXWhiteBalanceParms.WBC wbc
    ){
      if(indexToTriplet(index)==-1){return false;}
      int lr=(indexToTriplet(index)>>16) & 0x000000ff;
      int lg=(indexToTriplet(index)>>8) & 0x000000ff;
      int lt=(indexToTriplet(index)) & 0x000000ff;
      wbc.vidimage=new Kpxvidimage();
      // The Bayer argument is chosen from lt only when options bit 0x200 is clear. For an lt value
      // outside 0 to 4, the default from new Kpxvidimage is kept.
      if((options&0x200)==0){
	switch(lt){
	case 0:
	  wbc.vidimage.bp.arg[0]=27;
	  break;
	case 1:
	  wbc.vidimage.bp.arg[0]=51;
	  break;
	case 2:
	  wbc.vidimage.bp.arg[0]=15;
	  break;
	case 3:
	  wbc.vidimage.bp.arg[0]=18;
	  break;
	case 4:
	  wbc.vidimage.bp.arg[0]=0;
	  break;
	}
      }
      // The preset is chosen by lr·_ncqmodes()+lg. Indices 2 to 7 carry fixed reference and target
      // levels, and anything else turns white balance off with gamma 1000.
      switch(lr*_ncqmodes()+lg){
      case 2:
	wbc.vidimage.wb.brightreference[0][0]=4595;
	wbc.vidimage.wb.brightreference[0][1]=4040;
	wbc.vidimage.wb.brightreference[0][2]=3056;
	wbc.vidimage.wb.brighttarget[0][0]=4078;
	wbc.vidimage.wb.brighttarget[0][1]=4110;
	wbc.vidimage.wb.brighttarget[0][2]=4046;
	wbc.vidimage.wb.darkreference[0][0]=0;
	wbc.vidimage.wb.gamma[0][0]=1000;
	wbc.saturation=100;
	wbc.vidimage.cs.mode=0;
	wbc.vidimage.cs.order=1;
	wbc.vidimage.wb.mode=3;
	break;
      // Presets 3, 5 and 7 set cs.mode 1 and carry a color-correction matrix in rows and columns 1
      // to 3. The matrix is copied into csintorgb below.
      case 3:
	wbc.vidimage.wb.brightreference[0][0]=4577;
	wbc.vidimage.wb.brightreference[0][1]=4109;
	wbc.vidimage.wb.brightreference[0][2]=2628;
	wbc.vidimage.wb.brighttarget[0][0]=4106;
	wbc.vidimage.wb.brighttarget[0][1]=4074;
	wbc.vidimage.wb.brighttarget[0][2]=4010;
	wbc.vidimage.wb.darkreference[0][0]=0;
	wbc.vidimage.wb.gamma[0][0]=1000;
	wbc.ccintorgb[1][1]= 1.2769374307084655;
	wbc.ccintorgb[1][2]=-0.5224721088816072; 
	wbc.ccintorgb[1][3]= 0.190153619845893; 
	wbc.ccintorgb[1][4]= 0.0; 
	wbc.ccintorgb[2][1]=-0.11042065129359621; 
	wbc.ccintorgb[2][2]= 1.4316786760942832; 
	wbc.ccintorgb[2][3]=-0.2510349730271577; 
	wbc.ccintorgb[2][4]= 0.0; 
	wbc.ccintorgb[3][1]=-0.2440878582926205;
	wbc.ccintorgb[3][2]=-0.4360933638242635;
	wbc.ccintorgb[3][3]= 1.463848213063515; 
	wbc.ccintorgb[3][4]= 0.0; 
	wbc.saturation=100;
	wbc.vidimage.cs.mode=1;
	wbc.vidimage.cs.order=1;
	wbc.vidimage.wb.mode=3;
	break;
      case 4:
	wbc.vidimage.wb.brightreference[0][0]=4426;
	wbc.vidimage.wb.brightreference[0][1]=4199;
	wbc.vidimage.wb.brightreference[0][2]=2815;
	wbc.vidimage.wb.brighttarget[0][0]=4126;
	wbc.vidimage.wb.brighttarget[0][1]=4094;
	wbc.vidimage.wb.brighttarget[0][2]=4158;
	wbc.vidimage.wb.gamma[0][0]=1000;
	wbc.saturation=100;
	wbc.vidimage.cs.mode=0;
	wbc.vidimage.cs.order=1;
	wbc.vidimage.wb.mode=3;
	break;
      case 5:
	wbc.vidimage.wb.brightreference[0][0]=4361;
	wbc.vidimage.wb.brightreference[0][1]=4337;
	wbc.vidimage.wb.brightreference[0][2]=2419;
	wbc.vidimage.wb.brighttarget[0][0]=4108;
	wbc.vidimage.wb.brighttarget[0][1]=4140;
	wbc.vidimage.wb.brighttarget[0][2]=4076;
	wbc.vidimage.wb.gamma[0][0]=1000;
	wbc.ccintorgb[1][1]= 1.2769374307084655;
	wbc.ccintorgb[1][2]=-0.5224721088816072;
	wbc.ccintorgb[1][3]= 0.190153619845893; 
	wbc.ccintorgb[1][4]= 0.0; 
	wbc.ccintorgb[2][1]=-0.11042065129359621; 
	wbc.ccintorgb[2][2]= 1.4316786760942832; 
	wbc.ccintorgb[2][3]=-0.2510349730271577; 
	wbc.ccintorgb[2][4]= 0.0; 
	wbc.ccintorgb[3][1]=-0.2440878582926205; 
	wbc.ccintorgb[3][2]=-0.4360933638242635;
	wbc.ccintorgb[3][3]= 1.463848213063515; 
	wbc.ccintorgb[3][4]= 0.0; 
	wbc.saturation=100;
	wbc.vidimage.cs.mode=1;
	wbc.vidimage.cs.order=1;
	wbc.vidimage.wb.mode=3;
	break;
      case 6:
	wbc.vidimage.wb.brightreference[0][0]=5374;
	wbc.vidimage.wb.brightreference[0][1]=3696;
	wbc.vidimage.wb.brightreference[0][2]=2856;
	wbc.vidimage.wb.brighttarget[0][0]=4088;
	wbc.vidimage.wb.brighttarget[0][1]=4120;
	wbc.vidimage.wb.brighttarget[0][2]=4056;
	wbc.vidimage.wb.darkreference[0][0]=0;
	wbc.vidimage.wb.gamma[0][0]=1000;
	wbc.saturation=100;
	wbc.vidimage.cs.mode=0;
	wbc.vidimage.cs.order=1;
	wbc.vidimage.wb.mode=3;
	break;
      case 7:
	wbc.vidimage.wb.brightreference[0][0]=5339;
	wbc.vidimage.wb.brightreference[0][1]=3813;
	wbc.vidimage.wb.brightreference[0][2]=2511;
	wbc.vidimage.wb.brighttarget[0][0]=4106;
	wbc.vidimage.wb.brighttarget[0][1]=4138;
	wbc.vidimage.wb.brighttarget[0][2]=4074;
	wbc.vidimage.wb.darkreference[0][0]=0;
	wbc.vidimage.wb.gamma[0][0]=1000;
	wbc.ccintorgb[1][1]= 1.2769374307084655;
	wbc.ccintorgb[1][2]=-0.5224721088816072;
	wbc.ccintorgb[1][3]= 0.190153619845893; 
	wbc.ccintorgb[1][4]= 0.0; 
	wbc.ccintorgb[2][1]=-0.11042065129359621; 
	wbc.ccintorgb[2][2]= 1.4316786760942832; 
	wbc.ccintorgb[2][3]=-0.2510349730271577; 
	wbc.ccintorgb[2][4]= 0.0; 
	wbc.ccintorgb[3][1]=-0.2440878582926205; 
	wbc.ccintorgb[3][2]=-0.4360933638242635;
	wbc.ccintorgb[3][3]= 1.463848213063515; 
	wbc.ccintorgb[3][4]= 0.0; 
	wbc.saturation=100;
	wbc.vidimage.cs.mode=1;
	wbc.vidimage.cs.order=1;
	wbc.vidimage.wb.mode=3;
	break;
      default:
	wbc.vidimage.cs.mode=0;
	wbc.vidimage.cs.order=1;
	wbc.vidimage.wb.mode=0;
	wbc.vidimage.wb.gamma[0][0]=1000;
	wbc.saturation=100;
	break;
      }
      // The matrix becomes identity when color correction is off or saturation differs from 100.
      // Otherwise the preset matrix is copied into csintorgb.
      if(wbc.vidimage.cs.mode==0){
	PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
      }else if(wbc.saturation!=100){
	PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
      }else{
	LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
      }
      // Row 0 holds the preset values; this loop copies them to row 1 and fills the missing gamma
      // and dark entries from element [0][0].
      for(int c=0; c<2; ++c){
	wbc.vidimage.wb.gamma[c][2]
	 =wbc.vidimage.wb.gamma[c][1]
	 =wbc.vidimage.wb.gamma[c][0]=wbc.vidimage.wb.gamma[0][0];
	wbc.vidimage.wb.darkreference[c][2]
	 =wbc.vidimage.wb.darkreference[c][1]
	 =wbc.vidimage.wb.darkreference[c][0]=wbc.vidimage.wb.darkreference[0][0];
	wbc.vidimage.wb.brighttarget[c][0]=wbc.vidimage.wb.brighttarget[0][0];
	wbc.vidimage.wb.brighttarget[c][1]=wbc.vidimage.wb.brighttarget[0][1];
	wbc.vidimage.wb.brighttarget[c][2]=wbc.vidimage.wb.brighttarget[0][2];
	wbc.vidimage.wb.brightreference[c][0]=wbc.vidimage.wb.brightreference[0][0];
	wbc.vidimage.wb.brightreference[c][1]=wbc.vidimage.wb.brightreference[0][1];
	wbc.vidimage.wb.brightreference[c][2]=wbc.vidimage.wb.brightreference[0][2];
      }
      return true;
    }
  }

  /**
   * Shows the frame count and AOI values that the camera stamps into each image, refreshed
   * whenever the image or the viewer's buffer changes. The fields are read-only displays, since
   * muiAction ignores input.
   */
  static
  class
  AoiStampPanel
    extends MuiPanel
    implements MuiInputee, ImageVatcher
  {
    ImageVorker imageVorker;
    VideoImageObj imageObj;
    //
    MuiNumInput ni_frame;
    MuiNumInput ni_aoileft;
    MuiNumInput ni_aoitop;
    MuiNumInput ni_aoiwidth;
    MuiNumInput ni_aoiheight;
    //
    PIXCIDXXBaslerA504kAdjust2 adjustPanel;
    /**
     * Camera state is read through adjustPanel, while pxlib is read through owner. The enclosing
     * panel passes itself for both.
     */
    private final PIXCIDXXBaslerA504kAdjust2 owner;

    public
    AoiStampPanel(
      PIXCIDXXBaslerA504kAdjust2 adjustpanel,
      PIXCIDXXBaslerA504kAdjust2 outerpanel,
      final VideoImageObj videoimageobj,
      final ImageVorker imagevorker
    ){
      this.owner=adjustpanel;
      imageVorker=imagevorker;
      imageObj=videoimageobj;
      adjustPanel=outerpanel;
      final String moreinfotip="See the Basler A500k User's Manual for more information.";
      MoiFrases fr=new MoiFrases(getClass());
      ni_aoileft=new MuiNumInput(this,
	fr, "AOI Left Stamp", null,
	new RefIntVar(0),
	null,
	new MoiStrLong(10),
	null, MuiStyle1.intWidth, 35);
	ni_aoileft.setTip(fr,
	  "When the camera's AOI Stamp feature is on, the captured image's AOI Left parameter. "
	  +moreinfotip);
      ni_aoitop=new MuiNumInput(this,
	fr, "AOI Top Stamp", null,
	new RefIntVar(0),
	null,
	new MoiStrLong(10),
	null, MuiStyle1.intWidth, 35);
	ni_aoitop.setTip(fr,
	  "When the camera's AOI Stamp feature is on, the captured image's AOI Top parameter. "
	  +moreinfotip);
      ni_aoiwidth=new MuiNumInput(this,
	fr, "AOI Width Stamp", null,
	new RefIntVar(0),
	null,
	new MoiStrLong(10),
	null, MuiStyle1.intWidth, 35);
	ni_aoiwidth.setTip(fr,
	  "When the camera's AOI Stamp feature is on, the captured image's AOI Width parameter. "
	  +moreinfotip);
      ni_aoiheight=new MuiNumInput(this,
	fr, "AOI Height Stamp", null,
	new RefIntVar(0),
	null,
	new MoiStrLong(10),
	null, MuiStyle1.intWidth, 35);
	ni_aoiheight.setTip(fr,
	  "When the camera's AOI Stamp feature is on, the captured image's AOI Height parameter. "
	  +moreinfotip);
      ni_frame=new MuiNumInput(this,
	fr, "Frame Count Stamp", null,
	new RefIntVar(0),
	null,
	new MoiStrLong(10),
	null, MuiStyle1.intWidth, 35);
	ni_frame.setTip(fr,
	  "When the camera's AOI Stamp feature is on, the captured image's frame counter. "
	  +moreinfotip);
      //
      swingSetLayout(new GridBagLayout());
      AwtX.gridBagAdd(this, 0,-1,1,1,GridBagConstraints.EAST, ni_frame);
      AwtX.gridBagAdd(this, 0,-1,1,1,GridBagConstraints.EAST, ni_aoiwidth);
      AwtX.gridBagAdd(this, 0,-1,1,1,GridBagConstraints.EAST, ni_aoiheight);
      AwtX.gridBagAdd(this, 0,-1,1,1,GridBagConstraints.EAST, ni_aoileft);
      AwtX.gridBagAdd(this, 0,-1,1,1,GridBagConstraints.EAST, ni_aoitop);
      //
      if(imageObj!=null){
	// The panel registers for image events and reads the current buffer at once, so the fields are
	// filled before any event arrives.
	imageObj.addVatcher(this);
	imageUpdated();
      }
    }

    /**
     * Unregisters from the image object so events stop reaching this panel after it is disposed.
     */
    public void dispose(){
      if(imageObj!=null){
	imageObj.removeVatcher(this);
      }
      super.dispose();
    }

    // the camera stamps frame count and AOI into the last 10 bytes of the last line
    protected
    void
    imageUpdated(
    ){
      // All fields are zeroed when stamping is off or reading fails, because the success path
      // returns early.
      if(((BaslerA504State)adjustPanel.camstate).aoiStamp!=0){
	Jpximage aoiimage=null;
	try {
	  aoiimage = new Jpximage(8);
	  // The buffer number passed is the viewer's current buffer plus one.
	  owner.pxlib.initPximage(imageObj.getUnitBit(), aoiimage,
		  0, 0, 31232+imageObj.getDefineState(),
		  imageVorker.getCurrentBuffer()+1,
		  0);
	  byte[] data=new byte[10];
	  aoiimage.ioset(0, 1, 1);
	  aoiimage.ioread_byte(0, data,
	    10, aoiimage.imdim.sex-10, aoiimage.imdim.sey-1);
	  // Each value is a big-endian 16-bit pair. For example, bytes 0x01 and 0x2C read as 300.
	  ni_frame.setVar(new RefIntVar(
	    (0xff & data[1])
	    |((0xff & data[0])<<8)));
	  ni_aoileft.setVar(new RefIntVar(
	    (0xff & data[3])
	    |((0xff & data[2])<<8)));
	  ni_aoiwidth.setVar(new RefIntVar(
	    (0xff & data[5])
	    |((0xff & data[4])<<8)));
	  ni_aoitop.setVar(new RefIntVar(
	    (0xff & data[7])
	    |((0xff & data[6])<<8)));
	  ni_aoiheight.setVar(new RefIntVar(
	    (0xff & data[9])
	    |((0xff & data[8])<<8)));
	  return;
	}catch(JpxerrnoException ex){ErrLog.post((Component)this, ex);}
	finally{
	  if(aoiimage!=null){aoiimage.destruct();}
	}
      }
      ni_frame.setVar(new RefIntVar(0));
      ni_aoileft.setVar(new RefIntVar(0));
      ni_aoiwidth.setVar(new RefIntVar(0));
      ni_aoitop.setVar(new RefIntVar(0));
      ni_aoiheight.setVar(new RefIntVar(0));
    }

    public
    void
    muiAction(
      Object eventsource,
      Object eventdetail
    ){
    }

    /**
     * Flags 0x100 or 0x800 dispose the panel. Flag 0x40, or any of flags 1, 2 and 4, refreshes the
     * readout.
     */
    public
    void
    eventFromImageObj(
      ImageObj imageobj, ImageObjEvent imageevent, int imageevents
    ){
      if((imageevent.flags&(0x100 | 0x800))!=0){
	dispose();
      }else if((imageevent.flags&0x40)!=0){
	imageUpdated();
      }else if((imageevent.flags&(2 | 1 | 4))!=0){
	imageUpdated();
      }
    }

    /**
     * The readout is refreshed when the viewer reports flag 8.
     */
    public void eventFromImageViewer(
      ImageObj imageobj, ImageVorker imagevorker, ImageObjEvent imageevent, int imageevents
    ){
      if((imageevent.flags&8)!=0){
	imageUpdated();
      }
    }

  }

  /**
   * Builds this panel in ICAS style, without an image object, when guistyle is 'a', or for model
   * 13 when okCustomized fails. Otherwise it builds the simplified PIXCIDXXBaslerA504k2Adjust2
   * panel.
   */
  static
  XCAPCaptureAdjustPanel
  makeCaptureAdjustPanel(
    final MuiFrame frame,
    final Kpxlib pxlib,
    final VideoImageObj imageobj,
    final ImageVorkerVideo imagevorker,
    int controloptions,
    final int adjustoptions,
    final int subadjustoptions,
    final String rs232tip
  ){
    if(XXAP.isICASStyle()
    || imageobj==null
    || PIXCIDXXBaslerA504kParms.keeper.guistyle=='a'
    || (adjustoptions==13 && !XXAP.okCustomized("+1-555-010-0100"))
    ){
      return new PIXCIDXXBaslerA504kAdjust2(
        frame, pxlib, imageobj, imagevorker,
        controloptions,
        adjustoptions, subadjustoptions,
        rs232tip);
    }
    return new PIXCIDXXBaslerA504k2Adjust2(
	frame, pxlib, imageobj, imagevorker,
	controloptions,
	adjustoptions, subadjustoptions,
	rs232tip);
  }

}
