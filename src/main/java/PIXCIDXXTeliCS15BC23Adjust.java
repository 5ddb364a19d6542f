import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 *  Capture adjustment panel for frame grabbers with
 *  <b>Teli CS15BC23</b> or <b>CS15CC23</b> cameras.
 *  See {@link XCAPCaptureAdjustPanel XCAPCaptureAdjustPanel} for
 *  more information about an adjustment panel.
 */
@SuppressWarnings("serial")
class PIXCIDXXTeliCS15BC23Adjust extends XCAPCaptureAdjustPanel
    implements MuiInputee
    {
    final PIXCIDXXTeliCS15BC23Parms keeper = PIXCIDXXTeliCS15BC23Parms.keeper;

    /**
     *  Trigger mode: single shot or continuous.
     */
    MuiDoxInput dox_trigmode;

    /**
     *  Target framerate.
     */
    MuiNumInput ni_framerate;

    /**
     *  Target exposure time.
     */
    MuiNumInput ni_exposure;

    /**
     *  Minimum retrigger period.
     */
    MuiNumInput ni_trigerate;

    /**
     *  Trigger Input Selection.
     */
    MuiListInput lst_triginput;

    /**
     *  Exposure Mode Selection.
     */
    MuiListInput lst_expMode;

    /**
     *  Selector for target framerate units.
     */
    MuiFlip flp_framerate;

    /**
     *  State to adjust.
     */
    PIXCIDXXTeliCS15BC23State adjstate;

    /**
     *  Panel with camera controls.
     */
    TeliCS15BC23Control pan_camctrl;

    int submodel;
    int model;
    // Tabs
    MuiCard card;
    MuiCard card0;

    // Trigger Controls
    MuiListInput lst_shuttermode;
    MuiBoxN box_trig;

    /**
     *  Capture adjustment panel for Teli CS cameras.
     *
     *  @param frame
     *	Parent frame.
     *
     *  @param kpxlib
     *	The event and frame grabber library to use.
     *	It maintains the state data.
     *
     *  @param obj
     *	The image buffer for displaying and modifying parameters.
     *	Typically <b>null</b> if dialog is unassigned from an image buffer.
     *
     *  @param video
     *	Video configuration.
     *
     *  @param options 
     *	Bit-mapped flag for optional features.
     *
     *  @param model
     *	Frame grabber model.
     *
     *  @param submodel
     *	Camera submodel.
     *
     *  @param caption
     *	Caption of the camera control panel.
     */
    public PIXCIDXXTeliCS15BC23Adjust(
	    MuiFrame frame,						// parent frame
	    Kpxlib kpxlib,
	    VideoImageObj obj,
	    ImageVorkerVideo video,
	    int options,
	    int model,
	    int submodel,
	    String caption
	    )
	{
	super(frame,kpxlib,obj,video,true,options);

	this.submodel = submodel;
	this.model = model;

	//
 	// Connect to our camera state data
	//
	// Cameras adjustment data is kept per video unit.
	// Cameras control data is kept per video unit.
	// Cameras Serial Port parms are kept per video unit.
	//
	if ( (options & 1) != 0
	 || keeper.adjstate[getUnitID()] == null
	    ) {
	     // acquire a separate state for adjustment.
	     captadjparms = adjstate = 
		new PIXCIDXXTeliCS15BC23State(submodel);
	     }
	else
	     {
	     captadjparms = adjstate = 		// Upcast for our use
		(PIXCIDXXTeliCS15BC23State)
		    keeper.adjstate[getUnitID()].clone();
	     }

	// This block must run before the serial-channel check below, which reads camstate.ctrlmode
	// from the kept state for this unit.
	if ( (options & 1) != 0
	 || keeper.camstate[getUnitID()] == null
	    ) {
	     keeper.camstate[getUnitID()] =
		new TeliCS15BC23State();
	     }

	// Option bit 4 forces new serial parameters for this unit, discarding the kept ones.
	if ( (options & 4) != 0
	 || keeper.camlinkparm[getUnitID()] == null
	    ) {
	     keeper.camlinkparm[getUnitID()] =
		new KxclibCamLinkSerialControlParms(obj != null);
	     }
	else
	     {
	     // reopen the kept serial channel unless the camera control is off
	     if (obj != null
	      && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE
		)
		{
		keeper.camlinkparm[getUnitID()].open = 1;
		}
	     }

	// The panel works on a clone of the kept camera state; dispose writes it back.
	camstate = (TeliCS15BC23State)
	    keeper.camstate[getUnitID()].clone();
	// With no image buffer, the control gets the null serial parms and null serial control instead
	// of this unit's kept parms and a live serial control. Option 0x40 passes 8192 to the control.
	camctrl = pan_camctrl =
	    new TeliCS15BC23Control(
		    this,
		    (TeliCS15BC23State) camstate,
		    (obj == null)
		    	? nullPxlibCameraLinkSerialControlParms()
		    	: keeper.camlinkparm[getUnitID()],
		    caption,
		    cameraName(submodel),
		    (obj == null)
		    	? nullPxlibCameraLinkSerialControl()
		    	: new KxclibCamLinkSerialControl(kpxlib, getUnitID()),
		    (options & 0x40) != 0
		    	? CameraControlPanel.NOSHOWANDTELL 
		    	: 0
		    );

	//----- CAMERA TRIGGER INPUT TAB PANEL ---------------------

	MoiFrases frases = new MoiFrases(this.getClass());

	((Kxclib)kpxlib).getKxcdevinfo(getUnitID());

	//
	// Construct capture trigger controls.
	//
	lst_shuttermode = new MuiListInput(
		this,
		new RefIntVar( ((TeliCS15BC23State) camstate).shuttermode ),
		frases,
		"Camera Shutter Mode",
		MuiStyle.intWidth,
		true,
		32
		);
	lst_shuttermode.addItem(frases,"Off",			111);
	lst_shuttermode.addItem(frases,"Normal",		110);
	lst_shuttermode.addItem(frases,"Random Trigger",	116);
	lst_shuttermode.addItem(frases,"Multiple",		109);
	lst_shuttermode.fixVar();
	lst_shuttermode.setTip(frases,"Camera's operating mode; a duplicate of the Shutter Mode control for convenience. See the Teli camera's manual for more information.");

	dox_trigmode = new MuiDoxInput(
		this,
		new RefIntVar( adjstate.trigmode ),
		-1,
		true,
		131072
		);
	dox_trigmode.addItem(frases,"Single Shot",	115, true);
	dox_trigmode.addItem(frases,"Continuous",	99, true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(frases,"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

	lst_triginput = new MuiListInput(
		this,
		new RefIntVar( adjstate.triginput ),
		frases,
		"Trigger Input",
		MuiStyle.intWidth,
		true,
		32
		);
	lst_triginput.addItem(frases,"None",		110);
	lst_triginput.addItem(frases,"Rising Edge",	43);
	lst_triginput.addItem(frases,"Falling Edge",	45);
	lst_triginput.addItem(frases,"Snap Button",	"Button", 98);
	lst_triginput.fixVar();
	lst_triginput.setTip(frases,"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

	ni_framerate = new MuiNumInput( this, frases,
		"Controlled Frame Rate",	// label,
		null,			// initial description
		new RefDblVar(adjstate.framerate),	// theVar
		new MoiConstraintDblFreq(	// valid range
			0.003,
			58000.0),
		new MoiStrDblFreq(	// format mode
			102,	// style
			3,	// precision
			MuiStyle.intWidth,
			786438,
			262144,
			262144),
		new MoiIncDecDbl(1.0, 1.0, 5, 4),  //increments
		MuiStyle.intWidth,	// thickness,
		-1069481952		// options
		);
	ni_framerate.setTip(frases,"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

	ni_trigerate = new MuiNumInput( this, frases,
		"Min. Retrigger Period",	// label,
		null,			// initial description
		new RefDblVar(adjstate.framerate),	// theVar
		new MoiConstraintDblFreq(	// valid range
			0.003,
			58000.0),
		new MoiStrDblFreq(	// format mode
			102,	// style
			3,	// precision
			MuiStyle.intWidth,
			786528,
			32,
			262144),
		new MoiIncDecDbl(1.0, 1.0, 5, 4),  //increments
		MuiStyle.intWidth,	// thickness,
		-1069481952		// options
		);
	ni_trigerate.setTip(frases,"The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

	ni_exposure = new MuiNumInput(
		this, frases,
		"Controlled Exposure", null,
		new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime(0.064,
			4.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) / 62.5),
				// 16 bits. 7bit divider. 62.5MHz clk.
		new MoiStrDblTime(
			102, 3, MuiStyle.intWidth,
			15,
			1,
			1 ),
		new MoiIncDecDbl(10.0),
		MuiStyle.intWidth,
		-1069481952
		);
	ni_exposure.setTip(frases,"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

	// -------------------------------------------------------------
	// add custom controls to parent

	// color camera: white balance and bayer controls
	if (submodel == 4362)
	  {
	  pan_whitebalance2 = new WhiteBalance2Panel(
	    pan_camctrl, kpxlib, obj, video, keeper.wbparm[getUnitID()],
				513
			);
	  addBayerSharpenWidget(frases);
	  addBayerAlgWidget(frases);
	  }

	// Lens control "horizontal flip"
	addOrientWidget(frases);

	// Have application interrogate us
	// for display values.
	getMuiInput(null);

	// set actives only.
	setMuiDisable(camstate);

	//
	// Trigger panel
	//
	box_trig = new MuiBoxN(frases,"Trigger",new GridBagLayout(),3407872);
	AwtX.gridBagAdd(box_trig, 0,-1, 1,2, GridBagConstraints.EAST, lst_shuttermode);
	AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST, ni_framerate);
	AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

      //
      // Set up tabs for Capture panel
      //
	card0 = new MuiCard(393216);

      subCardBuf:
      card0.addCard(frases, "Buf", "Capt Buf", box_bufs);  

      //
      // Resolution panel
      //
      MuiBoxN resPan = new MuiBoxN(frases,"Resolution",new GridBagLayout(),3407872);

      // The sharpen and Bayer widgets exist only for the color submodel 4362, so for other
      // submodels they are null and left out.
      if (ni_sharpen != null)
	 AwtX.gridBagAdd(resPan, 0,-1, 1,1, GridBagConstraints.EAST, ni_sharpen);

      if (lst_bayeralg != null)
	 AwtX.gridBagAdd(resPan, 0,-1, 1,1, GridBagConstraints.EAST, lst_bayeralg);

      AwtX.gridBagAdd(resPan, 0,-1, 1,1, GridBagConstraints.EAST, lst_orient);

      AwtX.gridBagAdd(resPan, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());

      AwtX.gridBagAdd(resPan, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

      card0.addCard(frases, "Res", "Capt Res", resPan);

      // Trigger panel 
      card0.addCard(frases, "Trig", "Capt Trig", box_trig);

      //
      // Main card
      //
      card = new MuiCard(1310720);

      card.addCard(frases, "Capt", new MuiBox1(frases,"Capture",
		new MuiBorderPanel(
			null, null,
			card0,  				// west
			null,
			box_live				// south
		)));

      card.addCard(frases, "Preset", pan_saved);

      card.addCard(frases, "Ffc", "Ffc\0Norm", new MuiBox1(frases,"Flat Field Correction",
		pan_goc = new PIXCIDXXGainOffsetPanel(kpxlib, obj, video, PIXCIDXXGainOffsetPanel.ALLOWDPC)));

      if (pan_whitebalance2 != null)
        card.addCard(frases, "Color", new MuiBox1(frases, "Color & White Balance",pan_whitebalance2));

      // add CAMERA
      swingSetLayout(new BorderLayout() );
      swingAdd("Center",new MuiBox1(caption, pan_camctrl) );
      // add CARD
      swingAdd("West",new MuiBox1(
	      (obj == null)
		  ? kpxlib.getBoardName()
		  : kpxlib.modelName(kpxlib.getConfModel(obj.getUnitID()), true),
		  card
		  ) );
      pack();
      setDefaultLocation();
      setVisible(true);

      // With option 0x40 the hooks are not set here. setHooks below shows the camera control panel
      // first and then sets them.
      if ( (options & 0x40) == 0 )
	{
	super.setHooks();
	}
      }

    /**
     *  Perform normal start.
     *  If requested by the options, first presents the camera
     *  control panel.
     *  See {@link XCAPCaptureAdjustPanel#setHooks
     *          XCAPCaptureAdjustPanel.setHooks} for more information.
     */
    @Override
    protected
    void setHooks()
    /*************************************************/
        {
	if ( (_options & 0x40) != 0
	  && pan_camctrl instanceof TeliCS15BC23Control
	   )
	    {
	    pan_camctrl.showAndTell();
	    }
	super.setHooks();
	}

    /**
     *  Cleanup and remove from system.
     */
    @Override
    public
    void dispose()
    /****************/
	{
	if (pan_camctrl != null)
	    {
	    // save state of our camera for another day
	    try {
		// If the control's state is not a TeliCS15BC23State, the kept camera state is left as it
		// was.
		keeper.camstate[getUnitID()] =
		    (TeliCS15BC23State) pan_camctrl.getCameraState();
		}
	    catch(ClassCastException e)
		{
		}
	    // The serial parms are only kept when they are the same class as the kept ones, so parms
	    // of another class never replace them.
	    if ( pan_camctrl.getRS232Parms().getClass().getName().equals(
		    keeper.camlinkparm[getUnitID()].getClass().getName()
		    ) )
		// save state of our framegrabber serial control for another day
		keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)
		    pan_camctrl.getRS232Parms();
	    // save state of our framegrabber format and camera controls
	    keeper.adjstate[getUnitID()] = (PIXCIDXXTeliCS15BC23State) adjstate.clone();
	    }
	// The state is saved before the control is disposed, because the saves above read from it.
	if (pan_camctrl != null) pan_camctrl.dispose();
	if (pan_whitebalance2 != null)
	    keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();

	// release resources held by our parents.
	super.dispose();
	}

    /**
     *  Return our adjustment panel type.
     */
    public static
    int  getAdjustPanelType()
    /*********************************************/
	{
	return(8);
	}

    /**
     *  Snap in Exsync parameters.
     * 
     *  @param description
     *	Optional description of parameters.
     *  @param parms
     *	Optional vector of parameters.
     */
    @Override
    protected void
    snapExsyncParameters(RefString description, Object parms[] )
        {
	snapParameters(description, parms, box_trig, lst_shuttermode);
	}

    /**
     *  Get MUI inputs into camera parameters.
     */
    @Override
    void
    getMuiInput(Object src )
    /****************************************/
	{
	adjstate.trigmode        = dox_trigmode.getTheVar().get();
	adjstate.triginput       = lst_triginput.getTheVar().get();
	adjstate.exposure        = ((RefDbl) ni_exposure.getTheVar()).get();
	// Both rate controls write framerate, so only the control that changed updates it. When src is
	// null, both run and ni_trigerate, being last, wins.
	if (src == null || src == ni_framerate)
	    adjstate.framerate   = ((RefDbl) ni_framerate.getTheVar()).get();
	if (src == null || src == ni_trigerate)
	    adjstate.framerate   = ((RefDbl) ni_trigerate.getTheVar()).get();
	super.getMuiInput(src);
	}

    /**
     *  Set all MUI inputs from camera parameters.
     *  Also see {@link setMuiDisable setMuiDisable}.
     */
    @Override
    void
    setMuiInput()
    /************/
	{
	lst_shuttermode.updateVar(((TeliCS15BC23State) camstate).shuttermode);
	dox_trigmode.updateVar(adjstate.trigmode);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	ni_exposure.updateVar(adjstate.exposure);
	lst_triginput.updateVar(adjstate.triginput);
	super.setMuiInput();
	}

    /**
     *  Enable/disable GUI controls.
     *  Enables and disables controls that are to be
     *  active. Shows the trigger card if a hidden control
     *  becomes active.
     *  Also see {@link setMuiConstraints setMuiConstraints}.
     */
    @Override
    void
    setMuiDisable(CameraState camstate1, Kpxvidstate vidstate )
    /*************************************************************/
	{
	TeliCS15BC23State tstate = (TeliCS15BC23State) camstate1;

	lst_shuttermode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

	// save old values to show card if hidden field changes
	boolean dox_trigmode_active = dox_trigmode.getActive();
	boolean ni_framerate_active = ni_framerate.getActive();
	boolean ni_exposure_active = ni_exposure.getActive();
	boolean lst_triginput_active =  lst_triginput.getActive();
	boolean ni_trigerate_active = ni_trigerate.getActive();
	boolean isOpenOrOfflineLegal = pan_camctrl.isChannelOpenOrOffline() ;

	// shuttermode 116: random trigger
	dox_trigmode.setActive(isOpenOrOfflineLegal	&& (tstate.shuttermode == 116), 0);

	ni_framerate.setActive(isOpenOrOfflineLegal 
		&& (adjstate.triginput == 110 &&
		    adjstate.trigmode == 99)
		&& tstate.shuttermode == 116,
		0);

	ni_exposure.setActive(isOpenOrOfflineLegal
		&& tstate.shuttermode == 116
		&& tstate.trigshut == 112,
		0);

	lst_triginput.setActive(isOpenOrOfflineLegal
		&& tstate.shuttermode == 116,
		0);

	// hidden input changed?
	if (! dox_trigmode_active && dox_trigmode.getActive() ||
	    ! ni_framerate_active && ni_framerate.getActive() ||
	    ! ni_exposure_active && ni_exposure.getActive() ||
	    ! lst_triginput_active && lst_triginput.getActive() ||
	    ! ni_trigerate_active&& ni_trigerate.getActive() )
	    try	{
		if (card != null && card0 != null) {
		   card.setCard("Capt");
		   card0.setCard("Trig");
		   }
	       }
	    catch (IllegalArgumentException e2) {}

	super.setMuiDisable(camstate1, vidstate);
	}

    /**
     *  Replace GUI constraints.
     *  Replaces the constraints on command controls.
     *  Also see {@link setMuiDisable setMuiDisable}.
     */
    @Override
    void
    setMuiConstraints(CameraState camstate1, Kpxvidstate vidstate)
    /*************************************************************/
	{
	TeliCS15BC23State tstate = (TeliCS15BC23State) camstate1;

	// post new valid range
	ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(
				0.005,
				adjstate.maxframerate ));

	ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(
				0.005,
				adjstate.maxframerate ));

	double expmin = 0.034133333333333335;
	// The upper limit is 2^16 × 2^7 × 1000 × 1.7066666666666667e-05, about 143165.6. The lower
	// limit is twice 1000 × 1.7066666666666667e-05.
	double expmax = 
		Math.pow(2.0, 16.0) * Math.pow(2.0, 7.0) * 1000.0 *
			// 16 bits. 7bit divider.
			1.7066666666666667e-05;
	double framemin = 0.005;
	double framemax = 
			adjstate.maxframerate;

	ni_exposure.setConstraintsAndFix(
			new MoiConstraintDblTime(expmin, expmax));

	// post new valid range
	ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(	framemin, framemax));
	// post new valid range
	ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(	framemin, framemax));

	// make sure set value is valid
	adjstate.exposure = Math.min(expmax, Math.max(expmin,
			adjstate.exposure) );
	adjstate.framerate = Math.min(framemax, Math.max(framemin, 
			adjstate.framerate) );

	super.setMuiConstraints(camstate1, vidstate);
	}

    /**
     *  Format camera and widget settings from driver and hardware state.
     *  Updates {@link #camstate camstate} and
     *  {@link #adjstate adjstate} from the driver and hardware state.
     *
     *  @param  camstate1
     *		desired camera state after updates.
     *
     *  @param  vidstate
     *		The current driver and hardware state.
     */
    @Override
    void
    formatToCameraAndWidgets(CameraState camstate1, Kpxvidstate vidstate)
    /********************************************************************/
	{
	TeliCS15BC23State tstate = (TeliCS15BC23State) camstate1;

	if (submodel == 4362)
	    {
	    // This applies to the CS15CC23 only. pixhints 33 maps back to format 98, matching what
	    // cameraToFormatAndWidgets writes for format 98.
	    if (vidstate.vidformat.dat.pixhints[0] == 33)
		tstate.format = 98;
	    else
		tstate.format = 114;
	    }

	tstate.bitdepth = vidstate.vidformat.dat.pixbits[0][0][1];	// num bits / pixie

	tstate.aoiHeight = vidstate.vidformat.yviddim[1];
	tstate.aoiWidth = vidstate.vidformat.xviddim[1];

	// seconds per exsync/prin count
	double tick = 1024.0/adjstate.camclock;
	int exsync = (vidstate.xcdxxformat.exsync & 0xFFFF);
	int prin = (vidstate.xcdxxformat.prin & 0xFFFF);
	int exposcale = ((vidstate.xcdxxformat.PRINC & 0x380) >> 7);

	// This is the inverse of ratecalc: time = count × tick × 2^scale. For example, exsync 1000 at
	// scale 2 gives 4000 ticks, and tick is 1024/camclock seconds.
	double exposeTime = exsync * tick * Math.pow(2, exposcale);
	double periodTime = prin * tick * Math.pow(2, exposcale);

	// exposure is kept in microseconds
	adjstate.exposure = exposeTime * 1E06;
	// The frame period is rebuilt as exposure plus prin time plus trt, which mirrors periodTime in
	// ratecalc.
	adjstate.framerate = 1.0 / (exposeTime + periodTime + adjstate.trt);

	if (tstate.trigshut == 102)
	    adjstate.exposure = tstate.exposure * 1000.0;

	// This decodes PRINC bits 0x1, 0x2 and 0x10 back into widget values, matching how
	// widgetsToCameraAndFormat encodes them. Rising Edge sets 0x3, Falling Edge sets 0x13, and
	// Continuous with None sets 0x2 or 0x12. Bit patterns not listed leave triginput and trigmode
	// unchanged.
	switch (vidstate.xcdxxformat.PRINC & 0x13)
	    {
	case 0x0:
	case 0x10:
	    adjstate.triginput = 98;
	    adjstate.trigmode = 115;
	    break;
	case 0x1:
	case 0x3:
	    adjstate.triginput = 43;
	    adjstate.trigmode = 115;
	    break;
	case 0x2:
	case 0x12:
	    adjstate.triginput = 110;
	    adjstate.trigmode = 99;
	    break;
	case 0x11:
	case 0x13:
	    adjstate.triginput = 45;
	    adjstate.trigmode = 115;
	    break;
	default:
	    break;
	    }

	framemode(vidstate);

	super.formatToCameraAndWidgets(tstate, vidstate);
	}

    /**
     *  Set format and widget settings from the camera state.
     *
     *  @param  camstate1
     *		The current camera state.
     *
     *  @param  vidstate
     *		The framegrabber state to update.
     */
    @Override
    void
    cameraToFormatAndWidgets(
	CameraState camstate1, Kpxvidstate vidstate)
    /*************************************************************/
	{
	TeliCS15BC23State tstate = (TeliCS15BC23State) camstate1;

	if (submodel == 4362)
	    {
	    if (tstate.format == 98)
		{
		vidstate.vidformat.dat.pixhints[0] = 33;
		vidstate.vidformat.is.hoffset = 43;
		vidstate.vidformat.is.pixelsperclock = 1;
		vidstate.vidformat.is.pixiesperclock = 1;
		vidstate.vidimage.bp.mode = 13;
		vidstate.xcdxxformat.CLCCSE = 2; vidstate.xcdxxformat.CLCCSEhi = 16;
		}
	    else
		{
		vidstate.vidformat.dat.pixhints[0] = 36;
		vidstate.vidformat.is.pixelsperclock = 1;
		vidstate.vidformat.is.pixiesperclock = 4;
		vidstate.vidformat.is.hoffset = 41;
		vidstate.vidimage.bp.mode = 0;
		vidstate.xcdxxformat.CLCCSE = 2; vidstate.xcdxxformat.CLCCSEhi = 16;
		}
	    }
	vidstate.vidformat.dat.pixbits[0][0][0] = tstate.bitdepth;
	vidstate.vidformat.dat.pixbits[0][0][1] = tstate.bitdepth;
	// A bit depth of 8 uses one memory unit per pixel. Any other depth uses two.
	if (tstate.bitdepth == 8)
	    {
	    vidstate.vidformat.dat.pixmems[0] = 1;
	    vidstate.vidformat.xviddim[3] = 4;
	    vidstate.vidformat.xdatdim[3] = 4;
	    }
	else
	    {
	    vidstate.vidformat.dat.pixmems[0] = 2;
	    vidstate.vidformat.xviddim[3] = 2;
	    vidstate.vidformat.xdatdim[3] = 2;
	    }

	vidstate.vidformat.yviddim[1] = tstate.aoiHeight;
	vidstate.vidformat.xviddim[1] = tstate.aoiWidth;

	vidstate.vidformat.pixelwidth[0] = 
	vidstate.vidformat.pixelwidth[1] =
	vidstate.vidformat.pixelheight[0] =
	vidstate.vidformat.pixelheight[1] = 1;

	// This overrides the AOI height set just above, so it must stay after that assignment.
	if (tstate.scanmode == 100)
	    {
	    vidstate.vidformat.yviddim[1] = 257;
	    vidstate.vidformat.pixelheight[0] = 8;
	    }

	if (tstate.trigshut == 102)
	    adjstate.exposure = tstate.exposure * 1000.0;

	// figure repetition rate from trigger attributes
	if (tstate.shuttermode == 116)
	    {
	    tstate.trigpolarity = 112;
	    ratecalc(tstate,vidstate);
	    }
	else
	    {
	    adjstate.trigmode = 115;
	    adjstate.triginput = 110;

	    vidstate.xcdxxformat.PRINC &= ~1;
	    vidstate.xcdxxformat.PRINC &= ~2;

	    vidstate.xcdxxformat.exsync = (short) 1;
	    vidstate.xcdxxformat.prin = (short) 1;
	    }

	// Bit 0x40 of PRINC is cleared on every path.
	vidstate.xcdxxformat.PRINC &= ~0x40;

	framemode(vidstate);

	super.cameraToFormatAndWidgets(tstate, vidstate);
	}

    /**
     *  Set camera and format settings from the widgets.
     *
     *  @param  camstate1
     *		The current camera state and the desired 
     *		after adjustments.
     *
     *  @param  vidstate
     *		The current framegrabber state.
     *
     *  @param  source
     *		The updated control.  May be <b>null</b> if updating
     *		unspecified.
     */
    @Override
    void
    widgetsToCameraAndFormat(
	CameraState camstate1, Kpxvidstate vidstate, Object source)
    /************************************************************/
	{
	TeliCS15BC23State tstate = (TeliCS15BC23State)camstate1;

	// clear vidstate exposure settings 
	vidstate.xcdxxformat.PRINC = 0;
	vidstate.xcdxxformat.EXSYNC = 0;

	// Choosing an external trigger input forces Single Shot. Choosing Continuous below forces the
	// input back to None. These run before the PRINC bits are built from the values.
	if ( source == lst_triginput && pxlib != null
	  && adjstate.triginput != 110)
	    adjstate.trigmode = 115;

	if ( source == dox_trigmode && pxlib != null
	  && adjstate.trigmode == 99)
	    adjstate.triginput = 110;

	if (adjstate.trigmode == 99)
	    vidstate.xcdxxformat.PRINC |= 2;

	// The forced rate is still limited to maxframerate inside ratecalc.
	if (source == ni_exposure)	// force frame rate = 99.99
	    adjstate.framerate = 99.99;

	switch (adjstate.triginput)
	    {
	case 43:
	    vidstate.xcdxxformat.PRINC |= 2;
	    vidstate.xcdxxformat.PRINC |= 1;
	    vidstate.xcdxxformat.PRINC &= ~0x10;
	    break;
	case 45:
	    vidstate.xcdxxformat.PRINC |= 2;
	    vidstate.xcdxxformat.PRINC |= 1;
	    vidstate.xcdxxformat.PRINC |= 0x10;
	    break;
	case 98:
	    vidstate.xcdxxformat.PRINC &= ~1;
	    vidstate.xcdxxformat.PRINC &= ~2;
	    break;
	case 110:
	    vidstate.xcdxxformat.PRINC &= ~1;
	    break;
	default:
	    break;
	}

	// ratecalc must follow the trigger-bit switch, and framemode must come last, because framemode
	// reads the final PRINC bits.
	ratecalc(tstate,vidstate);

	framemode(vidstate);

	super.widgetsToCameraAndFormat(tstate, vidstate, source);
	}

    /**
     *  Compute the exsync and prin counts and their scale
     *  from the exposure and frame rate.
     */
    private void
    ratecalc(CameraState camstate, Kpxvidstate vidstate)
    /*************************************************************/
	{
	TeliCS15BC23State tstate = (TeliCS15BC23State) camstate;

	vidstate.xcdxxformat.prin = 0;
	vidstate.xcdxxformat.exsync = 0;

	adjstate.maxframerate = pan_camctrl.infoMaxFrameRate(tstate);

	adjstate.framerate = Math.min(adjstate.framerate,
		adjstate.maxframerate);

	double tick = 1024.0/adjstate.camclock;		// seconds per count
	double exposeTime = adjstate.exposure / 1E06;	// microseconds to seconds
	// Whatever part of the frame period is not exposure or trt becomes the prin interval. If the
	// frame rate is too high for the exposure, this goes negative, and prinValue's floor of 4
	// takes over.
	double periodTime = 1.0/adjstate.framerate - adjstate.trt - exposeTime;
	double exsyncCount = exposeTime / tick;
	double prinCount = periodTime / tick;

	// halve the counts until they fit in 16 bits
	int scale = 0;
	// Halve both counts together until each fits the 16-bit registers, counting halvings in scale.
	// For example, exsyncCount 200000 becomes 100000 and then 50000, leaving scale 2. The loop
	// stops at scale 7; counts still too large there are capped below.
	while (scale < 7 && ((int) exsyncCount > 65535 || (int) prinCount > 65535))
	    {
	    exsyncCount /= 2.0;
	    prinCount /= 2.0;
	    scale++;
	    }
	// The 3-bit field holds at most 7. At scale 7 each count is limited to 65535.
	if (scale >= 7)
	    {
	    scale = 7;
	    exsyncCount = Math.min(exsyncCount, 65535.0);
	    prinCount = Math.min(prinCount, 65535.0);
	    }
	// With any trigger input other than None (110), the prin count is not used as a period. It is
	// forced to 1 here, and then raised to the floor of 4 below.
	if (adjstate.triginput != 110)
	    prinCount = 1.0;

	double exsyncValue = Math.max(1.0, exsyncCount);
	// The floors are exsync of at least 1 and prin of at least 4. A zero exposure or a negative
	// period therefore still yields legal counts.
	double prinValue = Math.max(4.0, prinCount);

	// The scale replaces bits 7 to 9 of PRINC (mask 0x380). formatToCameraAndWidgets reads them
	// back as (PRINC & 0x380) >> 7.
	vidstate.xcdxxformat.PRINC &= ~0x380;
	vidstate.xcdxxformat.PRINC |= scale << 7;
	// Counts up to 65535 are stored into a short, so values above 32767 become negative. Readers
	// recover them with & 0xFFFF.
	vidstate.xcdxxformat.exsync = (short) IntX.round(exsyncValue);
	vidstate.xcdxxformat.prin = (short) IntX.round(prinValue);
    }

    /**
     *  Set the field periodicity from the trigger settings.
     */
    private void
    framemode(Kpxvidstate vidstate)
    /*************************************************************/
	{
	TeliCS15BC23State camstatex = (TeliCS15BC23State)camstate;

	// Field periodicity depends on PRINC bits 0 and 1 together with the trigger mode. It is only
	// varied in Random Trigger shutter mode (116); every other shutter mode gets 1.
	if ((vidstate.xcdxxformat.PRINC & 1) == 1
	  && adjstate.trigmode == 99
	  && camstatex.shuttermode == 116
	      )
	    {
	    vidstate.vidformat.is.fieldperiodicity = 8;
      	    }
	else if ((vidstate.xcdxxformat.PRINC & 1) == 1
	  && adjstate.trigmode == 115
	  && camstatex.shuttermode == 116
	      )
	    {
	    vidstate.vidformat.is.fieldperiodicity = 2;
	    }
	else if ((vidstate.xcdxxformat.PRINC & 3) == 2
	  && camstatex.shuttermode == 116
	      )
	    {
	    vidstate.vidformat.is.fieldperiodicity = 1;
	    }
	else if ((vidstate.xcdxxformat.PRINC & 3) == 0
	  && camstatex.shuttermode == 116
	      )
	    {
	    vidstate.vidformat.is.fieldperiodicity = 4;
	    }

	if (camstatex.shuttermode != 116)
	    vidstate.vidformat.is.fieldperiodicity = 1;
	}

    /**
     * Upload camera
     */
    @Override
    protected
    void exportCameraToFormat(
	    CameraState camstatex,
	    Kpxvidstate vidstate
	    )
    /*********************************************************/
	{
	if (pan_camctrl == null)
	    return;
	try {
	    int cntreload = vidstate.camcntl.cntlcntreset +
		vidstate.camcntl.cntlcntxmteot +
		vidstate.camcntl.cntlcntrcveot +
		vidstate.camcntl.cntlcntinit;

	    byte[] cntdat = pan_camctrl.getUploadDataStream();

	    byte[] cntdat8 = new byte[cntreload + cntdat.length];
	    // cntldata8 holds the reset, transmit-EOT, receive-EOT and init sections first, followed
	    // by the adjustment section. The first sections are kept as they are, and only the
	    // adjustment tail is replaced with the camera control's upload stream.
	    System.arraycopy(vidstate.camcntl.cntldata8, 0, cntdat8, 0, cntreload);
	    System.arraycopy(cntdat, 0, cntdat8, cntreload, cntdat.length);

	    vidstate.camcntl.cntldata8 = cntdat8;
	    vidstate.camcntl.cntlcntadj = cntdat.length;

	    // The timeout and retry counts are only ever raised here, never lowered below what
	    // vidstate already holds.
	    vidstate.camcntl.cntlrcvtout = Math.max(
		    vidstate.camcntl.cntlrcvtout,
		    pan_camctrl.getUploadDataTimeout() );
	    vidstate.camcntl.cntlretries = Math.max(
		    vidstate.camcntl.cntlretries,
		    pan_camctrl.getUploadDataRetries() + 1 );

	    SerialControlParms comm1 = pan_camctrl.getRS232Parms();
	    if (comm1 != null)
		vidstate.camcntl.cntlparms[0] = 10*comm1.baud;
	    }
        catch(SerialControlException e) { ErrLog.post(this,e); }
	}

    /**
     * Download camera
     */
    @Override
    void
    downloadFormatToCamera(
	    CameraState camstate1,
	    Kpxcamcntl act_adj
	    )
    /*************************************************/
	{
	if (pan_camctrl == null)
	    return;

	// Only control mode 4 with a non-empty adjustment section is handed back to the camera
	// control.
	if ( act_adj.cntlmode == 4
	  && act_adj.cntlcntadj != 0)
	    {
	    try {
		byte cndata[] =
		    new byte[act_adj.cntlcntadj];
		// The adjustment section is read from the same offset where exportCameraToFormat wrote it,
		// after the four leading sections.
		System.arraycopy(act_adj.cntldata8,
		    act_adj.cntlcntreset +
		    act_adj.cntlcntxmteot +
		    act_adj.cntlcntrcveot +
		    act_adj.cntlcntinit,
		    cndata, 0, cndata.length);

		pan_camctrl.setUploadDataStream(cndata);
		}
	    catch(SerialControlException e) { ErrLog.post(this,e); }
	    }
	}

    /**
     *  Return title for this camera name.
     */
    private String
    cameraName(int submodel)
    /**************************/
	{
	switch(submodel) {
	case 4361:
	    return("CS15BC23");
	case 4362:
	    return("CS15CC23");
	// An unknown submodel gives an empty camera name.
	default:				// (unknown)
	    return("");
	    }
	}

    @Override
    public void
    muiAction(Object source, Object target, Object		extra )
    /************************************************************/
	{

	// The shutter mode list duplicates the camera control's own list. The value is forwarded to
	// that list and its handler, and this panel's normal handling is skipped.
	if ( source == lst_shuttermode )
	    {
	    pan_camctrl.lst_shuttermode.updateVar(
		lst_shuttermode.getTheVar().get());
	    pan_camctrl.muiAction(pan_camctrl.lst_shuttermode, null, null);
	    return;
	    }

	if ( source instanceof MuiInput )
	    getMuiInput(source);

	super.muiAction1(source, target);
	}

    /**
     *  White Balance Panel with the color correction presets
     *  for the color camera.
     */
    class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
	{
	/**
	 *  Construct subpanel.
	 *
	 *  @param  camctrl
	 *		Camera control with widgets.
	 *
	 *  @param  kpxlib
	 *		The event and frame grabber library to use.
	 *
	 *  @param obj
	 *		The image buffer for displaying and modifying parameters.
	 *
	 *  @param video
	 *		Video configuration.
	 *
	 *  @param parms
	 *		White balance parameters.
	 *
	 *  @param options 
	 *	Bit-mapped flag for optional features.
	 *
	 */
	public
	WhiteBalance2Panel(
		CameraControlPanel camctrl,
		Kpxlib kpxlib,
		VideoImageObj obj,
		ImageVorkerVideo video,
		PIXCIDXXWhiteBalanceParms parms,
		int options
		)
	/*******************************************************/
	    {
	    // Bit 0x1000 is always added to the caller's options.
	    super(camctrl, kpxlib, obj, video, parms,
		options | 0x1000);
	    }

	@Override
	protected boolean
	enumModeParms( int ix, PIXCIDXXWhiteBalanceParms.WBC wbc)
	/*******************************************************/
	    {
	    // An index with no triplet (-1) ends the enumeration.
	    if (indexToTriplet(ix) == -1) return(false);
	    // The triplet packs colormode in bits 16 to 23, colorspace in bits 8 to 15 and attribute
	    // in bits 0 to 7. For example, 0x010203 gives colormode 1, colorspace 2 and attribute 3.
	    int colormode = (indexToTriplet(ix) >> 16) &
		    0xff;
	    int colorspace = (indexToTriplet(ix) >> 8) & 0xff;
	    int attribute = (indexToTriplet(ix) >> 0) & 0xff;
	    wbc.vidimage = new Kpxvidimage();
            // Option bit 0x200 leaves bp.arg[0] at the value of the newly created Kpxvidimage.
            if ((options & 0x200) == 0)
		{
		switch(attribute) {
		case 0:	wbc.vidimage.bp.arg[0] = 27;
			break;
		case 1:	wbc.vidimage.bp.arg[0] = 51;
			break;
		case 2:	wbc.vidimage.bp.arg[0] = 15;
			break;
		case 3:	wbc.vidimage.bp.arg[0] = 18;
			break;
		case 4:	wbc.vidimage.bp.arg[0] = 0;
			break;
		default:
			break;
		}
		}
	    wbc.vidimage.cs.mode = 0;
	    // Each preset is keyed by colormode × _ncqmodes() + colorspace. The odd key of each pair
	    // (3, 5 or 7) uses the same preset but sets cs.mode to 1.
	    switch ( (colormode * _ncqmodes()) + colorspace )
		{
	    case 2:
	    case 3:
		if (colormode * _ncqmodes() + colorspace == 3)
		    {
		    wbc.vidimage.cs.mode = 1;
		    }
		wbc.vidimage.cs.order = 1;
		wbc.vidimage.wb.mode = 3;
		wbc.vidimage.wb.brightreference[0][0] = 3496;
		wbc.vidimage.wb.brightreference[0][1] = 4390;
		wbc.vidimage.wb.brightreference[0][2] = 4285;
		wbc.vidimage.wb.brighttarget[0][0] = 4127;
		wbc.vidimage.wb.brighttarget[0][1] = 4095;
		wbc.vidimage.wb.brighttarget[0][2] = 4159;
		wbc.vidimage.wb.darkreference[0][0] = 0;
		wbc.vidimage.wb.darkreference[0][1] = 0;
		wbc.vidimage.wb.darkreference[0][2] = 0;
		wbc.vidimage.wb.gamma[0][0] = 800;
		wbc.ccintorgb[1][1] = 1.355712890625;
		wbc.ccintorgb[1][2] = -0.22802734375;
		wbc.ccintorgb[1][3] = -0.15625;
		wbc.ccintorgb[1][4] = 0.0;
		wbc.ccintorgb[2][1] = -0.890625;
		wbc.ccintorgb[2][2] = 3.121337890625;
		wbc.ccintorgb[2][3] = -1.22509765625;
		wbc.ccintorgb[2][4] = 0.0;
		wbc.ccintorgb[3][1] = -0.307861328125;
		wbc.ccintorgb[3][2] = -1.279541015625;
		wbc.ccintorgb[3][3] = 2.63232421875;
		wbc.ccintorgb[3][4] = 0.0;
		wbc.saturation = 100;
		break;
	    case 4:
	    case 5:
		if (colormode * _ncqmodes() + colorspace == 5)
		    {
		    wbc.vidimage.cs.mode = 1;
		    }
		wbc.vidimage.cs.order = 1;
		wbc.vidimage.wb.mode = 3;
		wbc.vidimage.wb.brightreference[0][0] = 4066;
		wbc.vidimage.wb.brightreference[0][1] = 4034;
		wbc.vidimage.wb.brightreference[0][2] = 3970;
		wbc.vidimage.wb.brighttarget[0][0] = 4384;
		wbc.vidimage.wb.brighttarget[0][1] = 4084;
		wbc.vidimage.wb.brighttarget[0][2] = 2902;
		wbc.vidimage.wb.darkreference[0][0] = 0;
		wbc.vidimage.wb.darkreference[0][1] = 0;
		wbc.vidimage.wb.darkreference[0][2] = 0;
		wbc.vidimage.wb.gamma[0][0] = 1000;
		wbc.ccintorgb[1][1] = 0.987576769338085;
		wbc.ccintorgb[1][2] = -0.3181767286923612;
		wbc.ccintorgb[1][3] = .3084980942012105;
		wbc.ccintorgb[1][4] = 0.0;
		wbc.ccintorgb[2][1] = -0.8943949149994622;
		wbc.ccintorgb[2][2] = 2.221578099352561;
		wbc.ccintorgb[2][3] = -.31007085081831937;
		wbc.ccintorgb[2][4] = 0.0;
		wbc.ccintorgb[3][1] = -0.451557706404222;
		wbc.ccintorgb[3][2] = -3.0916613256610943;
		wbc.ccintorgb[3][3] = 4.513074892639447;
		wbc.ccintorgb[3][4] = 0.0;
		wbc.saturation = 100;
		break;
	    case 6:
	    case 7:
		if (colormode * _ncqmodes() + colorspace == 7)
		    {
		    wbc.vidimage.cs.mode = 1;
		    }
		wbc.vidimage.cs.order = 1;
		wbc.vidimage.wb.mode = 3;
		wbc.vidimage.wb.brightreference[0][0] = 4128;
		wbc.vidimage.wb.brightreference[0][1] = 4302;
		wbc.vidimage.wb.brightreference[0][2] = 3185;
		wbc.vidimage.wb.brighttarget[0][0] = 4106;
		wbc.vidimage.wb.brighttarget[0][1] = 4138;
		wbc.vidimage.wb.brighttarget[0][2] = 4074;
		wbc.vidimage.wb.darkreference[0][0] = 0;
		wbc.vidimage.wb.darkreference[0][1] = 0;
		wbc.vidimage.wb.darkreference[0][2] = 0;
		wbc.vidimage.wb.gamma[0][0] = 800;
		wbc.ccintorgb[1][1] = 1.24169921875;
		wbc.ccintorgb[1][2] = -0.511474609375;
		wbc.ccintorgb[1][3] = 0.263916015625;
		wbc.ccintorgb[1][4] = 0.0;
		wbc.ccintorgb[2][1] = -0.842529296875;
		wbc.ccintorgb[2][2] = 2.04296875;
		wbc.ccintorgb[2][3] = -0.2001953125;
		wbc.ccintorgb[2][4] = 0.0;
		wbc.ccintorgb[3][1] = -0.455322265625;
		wbc.ccintorgb[3][2] = -2.180908203125;
		wbc.ccintorgb[3][3] = 3.651611328125;
		wbc.ccintorgb[3][4] = 0.0;
		wbc.saturation = 100;
		break;
	    default:		// ccm identity
		wbc.vidimage.cs.mode = 0;
		wbc.vidimage.cs.order = 1;
		wbc.vidimage.wb.mode = 3;
		wbc.vidimage.wb.gamma[0][0] = 700;
		wbc.saturation = 100;
		setIdentity(wbc.ccintorgb);
		break;
		}
	    // Every branch above sets wb.mode to 3, so the matrix is always copied to csintorgb here.
	    if (wbc.vidimage.wb.mode != 0)
		LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
	    // Copy first row to rest.
	    for (int cx = 0; cx < 2; ++cx)
		{
		wbc.vidimage.wb.gamma[cx][2] =
		wbc.vidimage.wb.gamma[cx][1] =
		wbc.vidimage.wb.gamma[cx][0] =
			    wbc.vidimage.wb.gamma[0][0];

		wbc.vidimage.wb.darkreference[cx][0] =
			    wbc.vidimage.wb.darkreference[0][0];
		wbc.vidimage.wb.darkreference[cx][1] =
			    wbc.vidimage.wb.darkreference[0][1];
		wbc.vidimage.wb.darkreference[cx][2] =
			    wbc.vidimage.wb.darkreference[0][2];

		wbc.vidimage.wb.brighttarget[cx][0] =
			    wbc.vidimage.wb.brighttarget[0][0];
		wbc.vidimage.wb.brighttarget[cx][1] =
			    wbc.vidimage.wb.brighttarget[0][1];
		wbc.vidimage.wb.brighttarget[cx][2] =
			    wbc.vidimage.wb.brighttarget[0][2];

		wbc.vidimage.wb.brightreference[cx][0] =
			    wbc.vidimage.wb.brightreference[0][0];
		wbc.vidimage.wb.brightreference[cx][1] =
			    wbc.vidimage.wb.brightreference[0][1];
		wbc.vidimage.wb.brightreference[cx][2] =
			    wbc.vidimage.wb.brightreference[0][2];
			    }
	    return (true);
	    }
	}
    }
