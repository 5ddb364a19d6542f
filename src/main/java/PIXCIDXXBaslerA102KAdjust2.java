/*
 * Runs the capture-adjust panel for one unit of an A102K camera, keeping a camera control panel,
 * the trigger, rate and exposure widgets, and the board's video format in step. The constructor
 * loads per-unit state from the static keeper arrays, or fresh defaults depending on style bits,
 * and builds the widgets and tab cards; dispose writes the panel's state back to those arrays.
 * Widget edits go through muiAction and getMuiInput into adjstate. widgetsToCameraAndFormat turns
 * adjstate into PRINC flag bits, 16-bit exposure and readout counts and a prescale, and
 * formatToCameraAndWidgets decodes them again. cameraToFormatAndWidgets maps the camera's
 * resolution, bit depth and binning into the format. These conversions and the AOI handler end
 * with uploadCameraToFormat, which copies the control panel's upload bytes into the format's
 * camera-control area; downloadFormatToCamera reads them back.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Adds this camera's trigger, rate and exposure widgets to the capture-adjust panel and converts
 * between those settings, the camera state and the board's video format.
 */
class PIXCIDXXBaslerA102KAdjust2 extends XCAPCaptureAdjustPanel
  implements MuiInputee
{
  /**
   * Per-panel trigger, rate and exposure settings; the same object is also assigned to the
   * inherited captadjparms, so both names see the same edits.
   */
  PIXCIDXXBaslerA102KState		adjstate = null;

  MuiDoxInput			dox_mode;
  /**
   * ni_framerate and ni_trigerate both read and write adjstate.framerate; flp_framerate shows only
   * one of them at a time.
   */
  MuiNumInput			ni_framerate;
  MuiNumInput			ni_exposure;
  MuiNumInput			ni_trigerate;
  MuiListInput			lst_triggerinput;			//	None, rising edge, falling edge, snap button
  MuiListInput			lst_expMode;
  /**
   * Shows ni_framerate under key 'f' or ni_trigerate under key 't'; setMuiDisable picks the key
   * from the trigger input.
   */
  MuiFlip			flp_framerate;
  int				submodel;
  /**
   * Camera control panel, the same object as the inherited camctrl; it is cast to the
   * camera-specific control type wherever its list or state limits are needed.
   */
  CameraControlRS232		pan_camctrl;
  /**
   * card has the tabs "Capt" and "Preset", and card0 inside "Capt" has "Buf" and "Trig";
   * setMuiDisable selects them by these names. Both stay null until near the end of the
   * constructor.
   */
  MuiCard			card;
  MuiCard			card0;

  public
  PIXCIDXXBaslerA102KAdjust2
    (MuiFrame work,Kpxlib pxlib,VideoImageObj vob,ImageVorkerVideo vw,int style,
     final int submodel,
     String camname
     )
    {
    super
      (work,pxlib,vob,vw,true,style);
    this.submodel			= submodel;
    // Style bit 1, or having no saved state for this unit, puts a fresh camera state in the keeper
    // slot.
    if	(	((style & 1) != 0)
        ||	(	PIXCIDXXBaslerA102KParms.keeper.camstate[getUnitID()]
              ==	null
        )	)
      {
      PIXCIDXXBaslerA102KParms.keeper.camstate[getUnitID()]	= 
          new BaslerA102KState();
      }
    // Saved adjust settings are reused only when style bit 1 is clear; otherwise, or when nothing
    // was saved, a new state object supplies the defaults.
    if	(	((style & 1) == 0)
        &&	(	PIXCIDXXBaslerA102KParms.keeper.adjstate[getUnitID()]
              !=	null
        )	)
      {
      captadjparms			= adjstate	=
          (PIXCIDXXBaslerA102KState)
          PIXCIDXXBaslerA102KParms.keeper.adjstate[getUnitID()].clone();
      }
    else
      {
      captadjparms		= adjstate	=
          new PIXCIDXXBaslerA102KState()
          ;
      }
    // Style bit 4 resets all three serial-parameter slots for this unit, and each slot is also
    // created on first use.
    if	(	((style & 4) != 0)
        ||	(	PIXCIDXXBaslerA102KParms.keeper.rs232parm[getUnitID()]
              ==	null
        )	)
      {
      PIXCIDXXBaslerA102KParms.keeper.rs232parm[getUnitID()]	= 
          new RS232SerialControlParms();
      }
    if	(	((style & 4) != 0)
        ||	( PIXCIDXXBaslerA102KParms.keeper.camlinkparm[getUnitID()]
              ==	null
        )	)
      {
      PIXCIDXXBaslerA102KParms.keeper.camlinkparm[getUnitID()]	=
          new KxclibCamLinkCOMSerialControlParms
            (vob != null)
            ;
      }
    if	(	((style & 4) != 0)
        ||	( PIXCIDXXBaslerA102KParms.keeper.clserparm[getUnitID()]
              ==	null
        )	)
      {
      PIXCIDXXBaslerA102KParms.keeper.clserparm[getUnitID()]	=
          new CamLinkCOMSerialControlParms("EPX",8)
          ;
      }

    // The panel edits the clone() of the keeper's camera state, and dispose stores the control
    // panel's state back.
    camstate			= (BaslerA102KState) 
        PIXCIDXXBaslerA102KParms.keeper.camstate[getUnitID()].clone();
    // With no video object, the link uses the "EPX" control with clserparm; with one, it uses the
    // board-library control for this unit with camlinkparm. Style bit 0x40 passes NOSHOWANDTELL.
    camctrl			=
      pan_camctrl	=
      new BaslerA102KControl
        (this,(BaslerA102KState) camstate,
         (vob == null)
         ? PIXCIDXXBaslerA102KParms.keeper.clserparm[getUnitID()]
         : PIXCIDXXBaslerA102KParms.keeper.camlinkparm[getUnitID()]
         ,
         camname,"A102K",
         (vob == null)
         ? new CamLinkCOMSerialControl("EPX",8)
         : new KxclibCamLinkCOMSerialControl(pxlib,getUnitID()), (style & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0)
        ;
    MoiFrases mf = new MoiFrases(getClass());
    // Duplicates the control panel's exposure-mode list, and muiAction forwards changes to it. The
    // item codes are the same IntX.CC values that setMuiDisable, framemode and the format
    // conversions test.
    lst_expMode	= new MuiListInput
      (	this
      ,	new RefIntVar(((BaslerA102KState) camstate).expMode)
      ,	mf,"Camera Exp. Mode",MuiStyle1.intWidth,true,32
      )
      ;
    lst_expMode.addItem(mf,"Free Run Prog.",IntX.CC('p','f'));
    lst_expMode.addItem(mf,"ExSync Level",IntX.CC('l','x'));
    lst_expMode.addItem(mf,"ExSync Prog.",IntX.CC('p','x'));
    lst_expMode.fixVar();
    lst_expMode.setTip
      (mf
      ,	"Camera's operating mode; a duplicate of the Exposure Mode control"
      +	" for convenience. See the Basler camera's manual for more"
      +	" information."
      );
    // Two choices, 's' for single shot and 'c' for continuous, stored in adjstate.trigmode.
    dox_mode	=
      new MuiDoxInput
        (	this
        ,	new RefIntVar(adjstate.trigmode)
        ,	-1,true,131072
        )
        ;
    dox_mode.add(mf,"Single Shot",'s',true);
    dox_mode.add(mf,"Continuous",'c',true);
    dox_mode.setTip
      (mf
      ,	"In camera modes where initiation of each exposure is"
      +	" controlled externally (to the camera), whether the imaging"
      +	" board is to continuously generate periodic exposure pulses."
      );
    // Codes 'n', '+', '-' and 'b' are stored in adjstate.triginput; widgetsToCameraAndFormat maps
    // each code to PRINC bits.
    lst_triggerinput	= 
      new MuiListInput
        (	this
        ,	new RefIntVar(adjstate.triginput)
        ,	mf,"Trigger Input",MuiStyle1.intWidth,true
        ,	32
        )
        ;
    lst_triggerinput.addItem(mf,"None",'n');
    lst_triggerinput.addItem(mf,"Rising Edge",'+');
    lst_triggerinput.addItem(mf,"Falling Edge",'-');
    lst_triggerinput.addItem(mf,"Snap Button","Button",'b');
    lst_triggerinput.setTip
      (mf
      ,	"In camera modes where initiation of each exposure is"
      +	" controlled externally (to the camera), how"
      +	" each single exposure is to be triggered:"
      +	" None (for use with Continuous),"
      +	" the rising edge of an external trigger,"
      +	" the falling edge of an external trigger,"
      +	" or by clicking Snap."
      );
    // The initial range is 0.003 to 58000; setMuiConstraints later replaces it with 0.001 up to
    // adjstate.maxframerate.
    ni_framerate	= 
      new MuiNumInput
        (	this
        ,	mf,"Controlled Frame Rate"
        ,	null
        ,	new RefDblVar(adjstate.framerate)
        ,	new MoiConstraintDblFreq
              (	0.003
              ,	58000.0
              )
        ,	new MoiStrDblFreq
              (	'f',3,MuiStyle1.intWidth
              ,	786438
              ,	262144
              ,	262144
              )
        ,	new MoiIncDecDbl(1.0)
        ,	MuiStyle1.intWidth
        ,	4259872
        )
        ;
    ni_framerate.setTip
      (mf
      ,	"In camera modes where the initiation of each exposure is"
      +	" controlled externally (to the camera) and"
      +	" where the imaging board is generating periodic exposure pulses,"
      +	" the period, or rate, of the exposure pulses."
      );
    ni_trigerate	= 
      new MuiNumInput
        (	this
        ,	mf,"Min. Retrigger Period"
        ,	null
        ,	new RefDblVar(adjstate.framerate)
        ,	new MoiConstraintDblFreq
              (	0.003
              ,	58000.0
              )
        ,	new MoiStrDblFreq
              (	'f',3,MuiStyle1.intWidth
              ,	786528
              ,	64
              ,	262144
              )
        ,	new MoiIncDecDbl(0.1)
        ,	MuiStyle1.intWidth
        ,	4259872
        )
        ;
    ni_trigerate.setTip
      (mf
      ,	"The minimum period after application of one trigger during which any"
      +	" additional triggers are ignored."
      );
    // The upper bound works out to 4 × 128 × 65536 / 62.5 = 536870.912.
    ni_exposure			= 
      new MuiNumInput
        (	this
        ,	mf,"Controlled Exposure"
        ,	null
        ,	new RefDblVar(adjstate.exposure)
        ,	new MoiConstraintDblTime
              (	0.064
              ,	4.0
                *	Math.pow(2.0,7.0)
                *	Math.pow(2.0,16.0)
                / 62.5
              )
        ,	new MoiStrDblTime
              (	'f',3,MuiStyle1.intWidth
              ,	7
              ,	1
              ,	1
              )
        ,	new MoiIncDecDbl(10.0)
        ,	MuiStyle1.intWidth
        ,	4259872
        )
        ;
    ni_exposure.setTip
      (mf,
       "In camera modes where the duration of each exposure is"
       + " controlled externally (to the camera)"
       + " and by the imaging board, the duration"
       + " of the exposure pulses."
       );
    flp_framerate	= new MuiFlip();
    flp_framerate.addFlip('f',ni_framerate);
    flp_framerate.addFlip('t',ni_trigerate);

    // Reads the new widgets' values into adjstate before enablement is first computed. Because src
    // is null, both rate widgets are read and ni_trigerate's value is the one kept.
    getMuiInput(null);
    // Runs before card and card0 exist, so setMuiDisable checks them for null before it switches
    // tabs.
    setMuiDisable(camstate);

    // Stacks one widget per row in the first column, right-aligned, in the order the widgets are
    // added.
    MuiBoxN trigbox	= 
      new MuiBoxN
        (	mf
        ,	"Trigger"
        ,	new GridBagLayout()
        ,	3407872
        )
        ;
    AwtX.gridBagAdd
      (	trigbox
      ,	0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST
      ,	lst_expMode
      )
      ;
    AwtX.gridBagAdd
      (	trigbox
      ,	0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST
      ,	flp_framerate
      )
      ;
    AwtX.gridBagAdd
      (	trigbox
      ,	0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST
      ,	ni_exposure
      )
      ;
    AwtX.gridBagAdd
      (	trigbox
      ,	0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST
      ,	lst_triggerinput
      )
      ;
    AwtX.gridBagAdd
      (	trigbox,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST
      ,	dox_mode
      ,	MuiStyle.getScaledVerticalInsets(50)
      )
      ;
    MuiBoxN resbox	= 
      new MuiBoxN
        (	mf
        ,	"Resolution"
        ,	new GridBagLayout()
        ,	3407872
        )
        ;
    AwtX.gridBagAdd
      (	resbox
      ,	0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST
      ,	GridBagConstraints.HORIZONTAL
      ,	btn_aoiall
      ,	MuiStyle.getScaledVerticalInsets()
      )
      ;
    AwtX.gridBagAdd
      (	resbox,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST
      ,	GridBagConstraints.HORIZONTAL
      ,	btn_aoisub
      )
      ;
    card0			= new MuiCard(393216);
    card0.addCard(mf,"Buf","Capt Buf",box_bufs);
    card0.addCard(mf,"Trig","Capt Trig",trigbox);
    card			= new MuiCard(1310720);
    card.addCard
      (mf,"Capt",new MuiBox1(mf,"Capture"
                             ,new MuiBorderPanel
                               (	null
                               ,	null
                               ,	card0
                               ,	null
                               ,	box_live
                               )
                             )
       );
    card.addCard(mf,"Preset",pan_saved);
    // The camera control panel fills the centre and the capture cards go on the west. The west box
    // is titled with the board name when there is no video object, and otherwise with the model
    // name of that unit's configured board.
    swingSetLayout(new BorderLayout());
    swingAdd("Center",new MuiBox1(camname,pan_camctrl));
    swingAdd
      ("West"
      ,	new MuiBox1
        (	(vob == null)
        ? pxlib.getBoardName()
        : pxlib.modelName(pxlib.getConfModel(vob.getUnitID()),true)
        ,	card
        )
        );
    pack();
    setVisible(true);
    // Hooks are installed only after the panel has been packed and shown.
    super.setHooks();
    }

  public void
  dispose()
    {
    if	(pan_camctrl != null)	//	Could be called after construction
      {							//	exception
      // A control state of another class is ignored, which leaves the keeper's previous camera
      // state in place.
      try
        {
        PIXCIDXXBaslerA102KParms.keeper.camstate[getUnitID()]	= 
            (BaslerA102KState) pan_camctrl.getCameraState();
        }
      catch	(ClassCastException exc1)
        {
        }
      // Serial parameters go back only into the keeper slot whose current object has the same
      // class name as the control panel's parameters; the cast in each branch relies on that
      // match.
      if	(	pan_camctrl.getRS232Parms().getClass().getName()
            .equals(PIXCIDXXBaslerA102KParms.keeper.rs232parm[getUnitID()].getClass()
        .getName())
          )
        {
        PIXCIDXXBaslerA102KParms.keeper.rs232parm[getUnitID()]	= 
            (RS232SerialControlParms) pan_camctrl.getRS232Parms();
        }
      if	(	pan_camctrl.getRS232Parms().getClass().getName()
            .equals(PIXCIDXXBaslerA102KParms.keeper.camlinkparm[getUnitID()]
        .getClass()
        .getName())
          )
        {
        PIXCIDXXBaslerA102KParms.keeper.camlinkparm[getUnitID()]	= 
            (KxclibCamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
        }
      if	(	pan_camctrl.getRS232Parms().getClass().getName()
            .equals(PIXCIDXXBaslerA102KParms.keeper.clserparm[getUnitID()]
        .getClass()
        .getName())
          )
        {
        PIXCIDXXBaslerA102KParms.keeper.clserparm[getUnitID()]	= 
            (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
        }
      // This clone is what the next panel for this unit reuses when style bit 1 is clear.
      PIXCIDXXBaslerA102KParms.keeper.adjstate[getUnitID()]	=
          (PIXCIDXXBaslerA102KState) adjstate.clone();
      }
    if	(pan_camctrl != null)
      {
      // The control panel is disposed only after its state and parameters have been read above.
      pan_camctrl.dispose();
      }

    super.dispose();
    }

  public static int
  getAdjustPanelType()
    { return(8); }

  /**
   * Copies widget values into adjstate. A specific src limits which of the two rate widgets is
   * read, so an edit in one is not replaced by the other's value; the other fields are read on
   * every call.
   */
  void
  getMuiInput(Object src)
    {  
    adjstate.trigmode		= dox_mode.getTheVar().get();
    adjstate.triginput		= lst_triggerinput.getTheVar().get();
    adjstate.exposure			= ((RefDbl) ni_exposure.getTheVar()).get();
    if	(src == null || src == ni_framerate)
      {
      adjstate.framerate	= 
        ((RefDbl) ni_framerate.getTheVar()).get()
        ;
      }
    if	(src == null || src == ni_trigerate)
      {
      adjstate.framerate	= 
        ((RefDbl) ni_trigerate.getTheVar()).get()
        ;
      }
    super.getMuiInput(src);
    }

  /**
   * Reverse of getMuiInput: pushes adjstate and the camera's exposure mode into the widgets,
   * giving both rate widgets the same framerate.
   */
  void
  updateMuiInput()
    {
    lst_expMode.updateVar(((BaslerA102KState) camstate).expMode);      
    dox_mode.updateVar(adjstate.trigmode);
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);
    ni_exposure.updateVar(adjstate.exposure);
    lst_triggerinput.updateVar(adjstate.triginput);
    super.setMuiInput();
    }

  /**
   * Enables widgets from the channel state, the camera's exposure mode and adjstate. For example,
   * with ExSync Level, trigger 'n' and trigmode 'c' on an open channel, the mode, rate, exposure
   * and trigger-input widgets are all enabled; in Free Run Prog. mode all four are disabled.
   */
  void
  setMuiDisable
    (CameraState cams,Kpxvidstate kstate)
    {
    BaslerA102KState cam		= (BaslerA102KState) cams;

    lst_expMode.setActive(pan_camctrl.isChannelOpenOrOffline(),0);
    // Previous enable states, compared at the end to find widgets that have just become enabled.
    boolean acdox	= dox_mode.getActive();
    boolean acfrate	= ni_framerate.getActive();
    boolean acexpos	= ni_exposure.getActive();
    boolean actrin	= lst_triggerinput.getActive();
    boolean actrrtp	= ni_trigerate.getActive();
    boolean active	= pan_camctrl.isChannelOpenOrOffline();
    dox_mode.setActive
      (	active && (cam.expMode != IntX.CC('p','f'))
      ,	0
      )
      ;
    ni_framerate.setActive
      (	active
          &&	(adjstate.triginput == 'n')
          &&	(adjstate.trigmode == 'c')
          &&	(cam.expMode != IntX.CC('p','f'))
      ,	0
      )
      ;
    ni_exposure.setActive
      (	active && (cam.expMode == IntX.CC('l','x'))
      ,	0
      )
      ;
    lst_triggerinput.setActive
      (	active && (cam.expMode != IntX.CC('p','f'))
      ,	0
      )
      ;
    // The retrigger period is enabled for edge triggers regardless of the channel state.
    ni_trigerate.setActive(	(adjstate.triginput == '+')
        ||	(adjstate.triginput == '-')
        ,	0
        )
        ;
    // The flip shows the retrigger-period widget for edge triggers and the frame-rate widget
    // otherwise.
    flp_framerate.setFlip
      (adjstate.triginput == '+' || adjstate.triginput == '-' ? 't' : 'f')
      ;
    // When any trigger widget turns from disabled to enabled, the Capt tab and its Trig sub-tab
    // are brought forward.
    if	(	!acdox && dox_mode.getActive()
        ||	!acfrate && ni_framerate.getActive()
        ||	!acexpos && ni_exposure.getActive()
        ||	!actrin && lst_triggerinput.getActive()
        ||	!actrrtp && ni_trigerate.getActive()
        )
      {
      try
        {
        if(card != null && card0 != null){
        card.setCard("Capt");  
        card0.setCard("Trig");}
        }
      catch(IllegalArgumentException ex){}
      }

    super.setMuiDisable(cams,kstate);
    }

  /**
   * Gives both rate widgets the range 0.001 to maxframerate and clamps framerate into 0.005 to
   * maxframerate. For example, with maxframerate 500, a rate of 800 becomes 500 and a rate of 0
   * becomes 0.005.
   */
  void
  setMuiConstraints
    (CameraState cams,Kpxvidstate kstate)
    {
    BaslerA102KState cam		= (BaslerA102KState) cams;

    ni_framerate.setConstraintsAndFix
      (new MoiConstraintDblFreq(0.001,adjstate.maxframerate))
      ;
    ni_trigerate.setConstraintsAndFix
      (new MoiConstraintDblFreq(0.001,adjstate.maxframerate))
      ;
    adjstate.framerate = Math.min
      (adjstate.maxframerate,Math.max(0.005,adjstate.framerate))
      ;

    super.setMuiConstraints(cams,kstate);
    }

  public void
  muiAction
    (Object src,Object param,Object extra)
    {
    // An exposure-mode change is passed to the control panel's own list and handler. The method
    // then returns without reading the other widgets or calling muiAction1.
    if	(src == lst_expMode)	//	If Exposure Mode changes
      {
      ((BaslerA102KControl) pan_camctrl).lst_expMode.updateVar(lst_expMode.getTheVar().get());
      ((BaslerA102KControl) pan_camctrl).muiAction(((BaslerA102KControl) pan_camctrl).lst_expMode,null);
      return;
      }
    // Other input widgets update adjstate before the base handler runs.
    if	(src instanceof MuiInput)
      {
      getMuiInput(src);
      }
    super.muiAction1(src,param);
    }

  /**
   * Derives the camera state and adjstate from the board format. Binning comes from the pixel
   * sizes, exposure and rate from the exsync and prin counts and the prescale, trigger settings
   * from the PRINC bits, and the AOI from the video dimensions.
   */
  void
  formatToCameraAndWidgets
    (CameraState cams,Kpxvidstate kstate)
    {
    BaslerA102KState	cams1 = (BaslerA102KState) cams;
    // Binning is packed with the vertical factor in bits 0–3 and the horizontal factor in bits
    // 8–11; for example, pixelheight 2 and pixelwidth 1 give 0x0102. Any size other than 1 or 2
    // falls back to no binning.
    if	(	(kstate.vidformat.pixelheight[0] == 1 || kstate.vidformat.pixelheight[0] == 2)
        && (kstate.vidformat.pixelwidth[0] == 1 || kstate.vidformat.pixelwidth[0] == 2)
        )
      {
      cams1.binning			= 
        (kstate.vidformat.pixelheight[0])
        | ( kstate.vidformat.pixelwidth[0])
          << 8;
      }
    else
      {
      cams1.binning = 0x0101;	//	No binning
      }
    // Time per count before prescaling is 1024 times the horizontal binning divided by camclock;
    // ratecalc uses the same formula.
    double		clockpacket = 
      1024
      * ((cams1.binning & 0x0f00) >> 8)
      / adjstate.camclock
      ;
    // Masking with 0xFFFF reads the counts as unsigned, undoing ratecalc's short cast; for
    // example, 0xFFFF stored as -1 reads back as 65535.
    int		exposurecount = kstate.xcdxxformat.exsync & 0xFFFF;
    int		readoutcount = kstate.xcdxxformat.prin & 0xFFFF;
    // The prescale is PRINC bits 7–9, and each step doubles the time per count.
    int		prescalecount = 
      (kstate.xcdxxformat.PRINC & 0x00000380) >> 7;
    // For example, exsync 1000 with prescale 2 gives exposuretime = 1000 × clockpacket × 4.
    double	exposuretime = 
      exposurecount
      * clockpacket
      * Math.pow(2.0,prescalecount)
      ;
    double	readouttime = 
      readoutcount
      * clockpacket
      * Math.pow(2.0,prescalecount)
      ;
    // exposure is kept scaled by 1e6 relative to these times, and framerate is the reciprocal of
    // exposure plus readout plus trt.
    adjstate.exposure			= exposuretime *  1e6;
    adjstate.framerate	= 
      1.0
      / (	exposuretime
      +	readouttime
      +	adjstate.trt
        )
        ;
    // In the two programmable modes, the camera's own exposure scaled by 1e3 overrides the value
    // derived from the counts. Free Run Prog. also takes the rate from the camera period when the
    // period is nonzero.
    if	(cams1.expMode	==	IntX.CC('p','x'))
      { adjstate.exposure			= cams1.exposure * 1.e3; }
    if	(cams1.expMode	==	IntX.CC('p','f'))
      { 
      adjstate.exposure			= cams1.exposure * 1.e3;
      if (cams1.period != 0)
      adjstate.framerate	= 1.e3 / cams1.period;
      adjstate.triginput=  'n';
      }

    // Bits 0, 1 and 4 of PRINC pick the trigger and mode; all eight combinations are listed.
    switch(kstate.xcdxxformat.PRINC & 0x13)
      {	
      // For example, PRINC & 0x13 equal to 19 gives a falling edge with single shot, and 2 gives
      // no trigger with continuous.
      case 0 : 
      case 16 : adjstate.triginput=  'b';	adjstate.trigmode=  's';break;	//software
      case 1: 
      case 3: 	adjstate.triginput=  '+';	adjstate.trigmode=  's';break;	//rising
      case 2: 
      case 18:	adjstate.triginput=  'n';	adjstate.trigmode=  'c';break;	//none
      case 17:
      case 19:	adjstate.triginput=  '-';	adjstate.trigmode=  's';break;	//falling
      }
    // outputMode keeps the pixel bit depth in its low bits with 0x100 set;
    // cameraToFormatAndWidgets reads the depth back through & 0x000f.
    cams1.outputMode	= 
       0x100
      | (kstate.vidformat.dat.pixbits[0][0][0])
      ;
    // The AOI in camera pixels is the video size times the binning factor; for example, 512 lines
    // with vertical binning 2 give 1024.
    cams1.aoiHeight		= kstate.vidformat.yviddim[1] * ((cams1.binning & 0x000f) >> 0);
    cams1.aoiWidth		= 
      kstate.vidformat.xviddim[1]
      * ((cams1.binning & 0x0f00) >> 8);
    // framemode runs once PRINC and adjstate are settled; the control-data upload comes last,
    // after the base class step.
    framemode(kstate);
    super.formatToCameraAndWidgets
      (cams1,kstate)
      ;
    uploadCameraToFormat(cams,kstate);
    }

  /**
   * Maps the camera's bit depth, AOI and binning into the format and refreshes maxframerate.
   * Outside Free Run Prog. it recomputes the counts with ratecalc. In Free Run Prog. it sets
   * single shot and no trigger, counts of 1, and clears PRINC bits 0 and 1.
   */
  void
  cameraToFormatAndWidgets
    (CameraState cams,Kpxvidstate kstate)
    {

    BaslerA102KState cams1 = (BaslerA102KState) cams;
    kstate.vidformat.dat.pixbits[0][0][0]	= 
      cams1.outputMode & 0x000f;
    kstate.vidformat.dat.pixbits[0][0][1]	= 
      cams1.outputMode & 0x000f;
    // 10-bit pixels take 2 memory units with x dims of 2, and 8-bit pixels take 1 with dims of 4;
    // other depths leave these fields as they were.
    switch(cams1.outputMode & 0x000f)
      {
      case(10): kstate.vidformat.dat.pixmems[0]=2;
      kstate.vidformat.xviddim[3]=2;
      kstate.vidformat.xdatdim[3]=2;
      break;
      case(8) : kstate.vidformat.dat.pixmems[0]=1;
      kstate.vidformat.xviddim[3]=4;
      kstate.vidformat.xdatdim[3]=4;
      break;
      }

    // Inverse of formatToCameraAndWidgets: 1024 camera lines with vertical binning 2 give 512
    // video lines.
    kstate.vidformat.yviddim[1] = cams1.aoiHeight / ((cams1.binning & 0x000f) >> 0);
    kstate.vidformat.xviddim[1] = cams1.aoiWidth / ((cams1.binning & 0x0f00) >> 8);
    // Both pixel-size entries are reset to 1, then entry 0 takes the binning factors while entry 1
    // stays 1.
    kstate.vidformat.pixelwidth[0] = 
        kstate.vidformat.pixelwidth[1] = 1;
    kstate.vidformat.pixelheight[0]=
    kstate.vidformat.pixelheight[1]=1;
    kstate.vidformat.pixelheight[0] = (cams1.binning & 0x000f) >> 0;
    kstate.vidformat.pixelwidth[0] = (cams1.binning & 0x0f00) >> 8;
    // This maxframerate is the upper bound that setMuiConstraints applies.
    adjstate.maxframerate				= BaslerA102KControl.infoMaxFrameRate(cams1); 
    if	(cams1.expMode	==	IntX.CC('p','x'))
      { adjstate.exposure			= cams1.exposure * 1.e3; }	
    if	(cams1.expMode	!=	IntX.CC('p','f'))
      ratecalc(cams,kstate);
    else
      {
      adjstate.trigmode=  's';
      adjstate.triginput=  'n';
      kstate.xcdxxformat.PRINC &= ~1;
      kstate.xcdxxformat.PRINC &= ~2;
      kstate.xcdxxformat.exsync=1;
      kstate.xcdxxformat.prin=1;
      }
    kstate.xcdxxformat.PRINC &=  ~0x40;	//	No bit shift
    framemode(kstate);
    uploadCameraToFormat(cams,kstate);
    }

  /**
   * Rebuilds PRINC from scratch out of adjstate, then recalculates the counts and the frame
   * periodicity.
   */
  void
  widgetsToCameraAndFormat
    (CameraState cams,Kpxvidstate kstate,Object src)
    {
    BaslerA102KState cams1 = (BaslerA102KState) cams;

    kstate.xcdxxformat.PRINC			= 0;
    kstate.xcdxxformat.EXSYNC			= 0;
    kstate.xcdxxformat.PRINC |=  4;	//	positive polarity
    kstate.xcdxxformat.PRINC |=  8;	//	enable trigger
    // These two rules act only for the widget that was just edited, and only when pxlib is
    // present.
    if	(	src == lst_triggerinput && pxlib != null
        &&	adjstate.triginput != 'n'
        )
      {
      adjstate.trigmode= 's';
      }
    if	(	src == dox_mode && pxlib != null
        &&	adjstate.trigmode == 'c')
      {
      adjstate.triginput=  'n';
      }
    if	(adjstate.trigmode == 'c')
      kstate.xcdxxformat.PRINC |=  2;	//	repeat
    // An exposure edit resets the rate to the widget's maximum, so ratecalc then gives the
    // shortest readout it can.
    if	(src == ni_exposure)
      {
      adjstate.framerate = 
          ((MoiConstraintDbl) ni_framerate.getConstraints()).getMaxValue();
      }
    // For example, '-' leaves PRINC = 0x4 | 0x8 | 0x2 | 0x1 | 0x10 = 0x1F, which
    // formatToCameraAndWidgets decodes as 19, falling edge with single shot. 'n' clears only bit
    // 0, so bit 1 from continuous mode stays set.
    switch(adjstate.triginput)
      {
      case '+' : kstate.xcdxxformat.PRINC |=  2;	//	repeat
      kstate.xcdxxformat.PRINC |=  1;	//	pulse
      kstate.xcdxxformat.PRINC &= ~0x10;
      break;
      case '-' : kstate.xcdxxformat.PRINC |=  2;	//	repeat
      kstate.xcdxxformat.PRINC |=  1;	//	pulse
      kstate.xcdxxformat.PRINC |=  0x10;
      break;
      case 'b' : kstate.xcdxxformat.PRINC &= ~1;	//	single
      kstate.xcdxxformat.PRINC &= ~2;	//	repeat
      break;
      case 'n' : kstate.xcdxxformat.PRINC &= ~1;	//	continuous
      break;
      }
    // ratecalc changes only the prescale bits and the counts, and framemode reads bits 0 and 1 as
    // set above.
    ratecalc(cams,kstate);
    framemode(kstate);
    super.widgetsToCameraAndFormat(cams,kstate,src);
    uploadCameraToFormat(cams,kstate);
    }
  /**
   * Converts exposure and frame period into exsync and prin counts plus a prescale in PRINC bits
   * 7–9. Both counts are halved at each prescale step until each fits in 16 bits.
   */
  private void
  ratecalc
    (CameraState cams,Kpxvidstate kstate)
    {
    BaslerA102KState cams1 = (BaslerA102KState) cams;
    kstate.xcdxxformat.prin	= 0;	//	Forces recalculation
    kstate.xcdxxformat.exsync	= 0;	//	Forces recalculation
    double clockpacket	= 
      1024 * ((cams1.binning & 0x0f00) >> 8)
      / adjstate.camclock
      ;
    double exposuretime	= adjstate.exposure /  1e6;
    // Readout fills the rest of the frame period. For example, framerate 100, trt 0.001 and
    // exposure 2000 (0.002) leave 0.007; a period shorter than trt plus exposure gives 0.
    double readouttime	= 
      Math.max
        (	0.0
        ,	(	(1.0 / adjstate.framerate)
            -	adjstate.trt
            -	exposuretime
            )
        )
        ;
      double exposurecount	= exposuretime / clockpacket;
      double readoutcount		= readouttime / clockpacket;
    int prescalecount		= 0;
      // For example, an exposure count of 200000 becomes 100000, then 50000, ending with prescale
      // 2. The (int) casts saturate at Integer.MAX_VALUE for huge counts, so those counts keep
      // halving.
      while	(prescalecount < 7)
        {
      if	((int) exposurecount > 0xFFFF || (int) readoutcount > 0xFFFF)
        {
        exposurecount /= 2.0;
        readoutcount	/= 2.0;
        prescalecount++;
        }
      else
        {
        break;
        }
      }
      // At prescale 7 the counts are clamped to 0xFFFF; a zero frame rate gives an infinite
      // period and ends up here.
      if	(prescalecount >= 7)
        {
      prescalecount	= 7;
        exposurecount		= Math.min(exposurecount,0xFFFF);
        readoutcount		= Math.min(readoutcount,0xFFFF);
        }
      // With a trigger input, the readout count is set to 1; both counts are then raised to at
      // least 1.
      if	(adjstate.triginput != 'n')
        {
      readoutcount	= 1;
        }
        exposurecount			= Math.max(1,exposurecount);
        readoutcount			= Math.max(1,readoutcount);
        // The old prescale bits are cleared before the new prescale is ORed in.
        kstate.xcdxxformat.PRINC		&= ~0x380;
        kstate.xcdxxformat.PRINC		|= (prescalecount) << 7;
        // The short cast stores counts above 0x7FFF as negative values, which readers recover by
        // masking with 0xFFFF; fractional counts are truncated.
        kstate.xcdxxformat.exsync	= (short) exposurecount;	//	Quantized exposure
        kstate.xcdxxformat.prin	= (short) readoutcount;	//	Quantized readout
    }
  /**
   * Sets fieldperiodicity from PRINC bits 0 and 1, trigmode and the exposure mode. Pulse with
   * continuous gives 8, pulse with single shot gives 2, repeat without pulse gives 1, and neither
   * bit gives 4; Free Run Prog. gives 1.
   */
  private void	//	Frame 	periodicity setting.
    framemode(Kpxvidstate kstate)
    {
    BaslerA102KState cams1 = (BaslerA102KState) camstate;
    if	(	(kstate.xcdxxformat.PRINC & 0x00000001) == 1
        &&	adjstate.trigmode == 'c'
        &&	cams1.expMode !=	IntX.CC('p','f')
        )
      {
      kstate.vidformat.is.fieldperiodicity = 
        8;
        }
        else if	(	(kstate.xcdxxformat.PRINC & 0x00000001) == 1
        &&	adjstate.trigmode == 's'
        &&	cams1.expMode !=	IntX.CC('p','f')	
        )
      {
      kstate.vidformat.is.fieldperiodicity = 
        2;
        }
        else if	(	(kstate.xcdxxformat.PRINC & 0x00000003) == 2
        &&	cams1.expMode !=	IntX.CC('p','f')
        )
      {
      kstate.vidformat.is.fieldperiodicity = 
        1;
        }
               else if	(	(kstate.xcdxxformat.PRINC & 0x00000003) == 0
                    &&	cams1.expMode !=	IntX.CC('p','f')
                    )
      {
      kstate.vidformat.is.fieldperiodicity = 
        4;
        }
      if	(cams1.expMode ==	IntX.CC('p','f'))
        {
      kstate.vidformat.is.fieldperiodicity = 
          1;
        }
  }

  /**
   * Sets the camera AOI from the requested window, snapped to size steps. It then applies the
   * control panel's constraints and rebuilds the format from the camera.
   */
  protected void
  aoiToWidgetsAndCameraAndFormat
    (CameraState cams,Kpxvidstate kstate,Jpxywindow nat,Jpxywindow cur,Jpxywindow aoi)
    {

    BaslerA102KState cams1 = (BaslerA102KState) cams;
    ((BaslerA102KControl) pan_camctrl).getMinState(cams1);
    BaslerA102KState cammax	=
      
        ((BaslerA102KControl) pan_camctrl).getMaxState(cams1);
    BaslerA102KState camatom =	//	Minimum size jumps.
      
        ((BaslerA102KControl) pan_camctrl).getAtomState(cams1);
    if	(aoi == null)
      {	//	No AOI: full camera size.
      
      cams1.aoiLeft		= 0;
      cams1.aoiTop		= 0;
      cams1.aoiWidth		= cammax.aoiWidth;
      cams1.aoiHeight		= cammax.aoiHeight;
      
      kstate.vidres.x.setmaxdatsamples	= 1;
      kstate.vidres.x.setmaxvidsamples	= 1;
      kstate.vidres.y.setmaxdatsamples	= 1;
      kstate.vidres.y.setmaxvidsamples	= 1;
      }
    else
      {
      // The step is the lcm of the camera's AOI step and the format's dimension factor. For
      // example, camera step 8 with xdatdim[3] 4 gives 8, so a left edge of 37 snaps to 32 and a
      // width of 101 to 96; no size goes below one step.
      int xatom		= IntX.lcm(camatom.aoiLeft,Math.max(1,kstate.vidformat.xdatdim[3]));
      int yatom		= IntX.lcm(camatom.aoiTop,Math.max(1,kstate.vidformat.ydatdim[3]));
      cams1.aoiLeft		=	xatom * (aoi.nwx / xatom);
      cams1.aoiTop		=	yatom * (aoi.nwy / yatom);
      cams1.aoiWidth		= Math.max(xatom,xatom * (aoi.xdim() / xatom));
      cams1.aoiHeight		= Math.max(yatom,yatom * (aoi.ydim() / yatom));
      }
    ((BaslerA102KControl) pan_camctrl).setStateConstraints(null,cams1);
    cameraToFormatAndWidgets(cams1,kstate);
    uploadCameraToFormat(cams,kstate);
    }

  /**
   * Complement of isCaptureAllEnabled: sub-capture is offered only at full camera size, and full
   * capture only when the AOI is smaller in either dimension.
   */
  protected boolean
  isCaptureSubEnabled
    (CameraState cams,Kpxvidstate kstate)
    {
    BaslerA102KState  cams1 = (BaslerA102KState) cams;
    BaslerA102KState cammax = 
        ((BaslerA102KControl) pan_camctrl).getMaxState(cams1);
    return(cams1.aoiWidth == cammax.aoiWidth && cams1.aoiHeight == cammax.aoiHeight);
    }

  protected boolean
  isCaptureAllEnabled
    (CameraState cams,Kpxvidstate kstate)
    {
    BaslerA102KState  cams1 = (BaslerA102KState) cams;
    BaslerA102KState cammax = 
        ((BaslerA102KControl) pan_camctrl).getMaxState(cams1);
    return(	cams1.aoiWidth != cammax.aoiWidth
        ||	cams1.aoiHeight != cammax.aoiHeight
          );
    }

  /**
   * Places the control panel's upload bytes in cntldata8 right after the reset, transmit-EOT,
   * receive-EOT and init sections, and records their length in cntlcntadj. It raises the receive
   * timeout and the retry count to at least what the control panel asks for, retries plus one. A
   * copy that runs past the array's end is reported with mesgCamDataNotFit.
   */
  private void
  uploadCameraToFormat
    (CameraState cams,Kpxvidstate kstate)
    {
    try
      {
      byte data[] = 
        pan_camctrl.getUploadDataStream(CameraControlPanel.STREAMFORMAT_LENGTHDATA)
        ;
      System.arraycopy
        (	data
        ,	0
        ,	kstate.camcntl.cntldata8
          ,	kstate.camcntl.cntlcntreset
          +	kstate.camcntl.cntlcntxmteot
          +	kstate.camcntl.cntlcntrcveot
          +	kstate.camcntl.cntlcntinit
          ,	data.length
          )
          ;
      kstate.camcntl.cntlcntadj	= data.length;
      kstate.camcntl.cntlrcvtout	= 
        Math.max
          (	kstate.camcntl.cntlrcvtout
          ,	pan_camctrl.getUploadDataTimeout()
          )
          ;
      kstate.camcntl.cntlretries	= 
        Math.max
          (	kstate.camcntl.cntlretries
          ,	pan_camctrl.getUploadDataRetries() + 1
          )
          ;
      }
    catch(ArrayIndexOutOfBoundsException exc1)
      {
      ErrLog.postError((Component) this,mesgCamDataNotFit);
      }
    catch(SerialControlException exc1)
      {
      ErrLog.post((Component) this,exc1);
      }
    }

  /**
   * Reverse of uploadCameraToFormat: reads cntlcntadj bytes from the same offset and hands them to
   * the control panel, but only when cntlmode is 4 and the length is nonzero.
   */
  void
  downloadFormatToCamera
    (CameraState cams,Kpxcamcntl camcntl)
    {
    if(	camcntl.cntlmode != 4 || camcntl.cntlcntadj == 0)
                {
      return;	//	Nothing downloaded, don't disturb the camera's control.
            }
    try
      {
      byte data[] = new byte[camcntl.cntlcntadj];
      System.arraycopy
        (	camcntl.cntldata8
        ,	camcntl.cntlcntreset
          +	camcntl.cntlcntxmteot
          +	camcntl.cntlcntrcveot
          +	camcntl.cntlcntinit
          ,	data
          ,	0
          ,	data.length
          )
          ;
      pan_camctrl.setUploadDataStream(data);
      }
    catch(SerialControlException exc1)
      {
      ErrLog.post((Component) this,exc1);
      }
    } 

  }
