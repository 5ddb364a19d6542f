import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

//<summary>
//Application GUI to adjust a PIXCI(R) frame grabber's capture
//from a Dalsa SMD 1M60 camera.
//</summary>
class PIXCIDXXSmd1M60Adjust extends XCAPCaptureAdjust2
			    implements MuiInputee
{
    //-----------------------------------------------------------------
    // Variables
    //-----------------------------------------------------------------

    /*
    // Camera parameters.
    */
    final PIXCIDXXSmd1M60Parms keeper = PIXCIDXXSmd1M60Parms.keeper;

    /*
    // Camera adjustment parameters.
    */
    PIXCIDXXSmd1M60State adjstate = null;

    /*
    // Camera control window.
    */
    CameraControlRS232 pan_camctrl; /*SMD1M60Control*/

    /*
    // Collect adjustment widgets.
    */
    MuiDoxInput dox_trigmode;

    MuiNumInput ni_framerate,
		ni_exposure,
		ni_trigerate;

    MuiListInput lst_triginput,
		 lst_integratemode;

    MuiFlip flp_framerate;

    MuiCard card,
	    card0;

    MuiBoxN box_trig;


    //-----------------------------------------------------------------
    // Operations
    //-----------------------------------------------------------------

    /**
    // Constructor.
    */
    public PIXCIDXXSmd1M60Adjust (
	MuiFrame frame,			/*Window's top-level frame*/
	Kpxlib kpx,			/*PIXCI object*/
	VideoImageObj vidobj,		/*Video object*/
	ImageVorkerVideo vidirs,	/*Video Image Reader source*/
	int opts,			/*0x1: reset parms;*/
					/*0x4: reset rs232*/
					/*0x40: don't show camera window*/
	int unused1,
	String linktag
    )
    {
	super (
	    frame,
	    kpx,
	    vidobj,
	    vidirs,
	    true,			/*Show camera ctrls window*/
	    opts
	);

	/*
	// Initialize non-shared camera state variables for current unit if
	// not already done.
	*/
	if ( (opts & 1) != 0  ||  keeper.camstate[getUnitID()] == null )
	    keeper.camstate[getUnitID()] = new SMD1M60State ();

	/*
	// Initialize non-shared adjust-constructor state variables for current
	// unit if not already done.
	*/
	if ( (opts & 1) != 0  ||  keeper.adjstate[getUnitID()] == null )
	    captadjparms =
		adjstate = new PIXCIDXXSmd1M60State ();
	else
	    captadjparms =
		adjstate = (PIXCIDXXSmd1M60State)
			keeper.adjstate[getUnitID()].clone (); /*restore*/

	/*
	// Initialize RS232 parameters.
	*/
	if ( (opts & 4) != 0  ||  keeper.rs232parm[getUnitID()] == null )
	    keeper.rs232parm[getUnitID()] = new RS232SerialControlParms ();


	/*
	// Initialize local variables.
	*/
	camstate =
		(SMD1M60State) keeper.camstate[getUnitID()].clone ();
	// camstate and adjstate are clones of the kept per-unit state, so edits stay in this window
	// until dispose writes them back; option 0x1 discards the kept values.
	final MoiFrases FR = new MoiFrases (getClass ());
	// Option 0x40 is passed to the control as 8192 and also keeps the constructor from calling
	// setHooks.
	camctrl = pan_camctrl = new SMD1M60Control (
				this,
				(SMD1M60State) camstate,
				keeper.rs232parm[getUnitID()],
				"1M60_20",
				linktag,
				(opts&0x40) != 0?
				    CameraControlPanel.NOSHOWANDTELL:
				    0
				);

	/*
	// Create widget mirroring the camera's integration mode.
	*/
	lst_integratemode = new MuiListInput (
		this, new RefIntVar (((SMD1M60State) camstate).integrateMode),
		FR, "Camera Int. Mode", MuiStyle.intWidth, true, 32
		);
	lst_integratemode.addItem (FR, "Internal", 'i');
	lst_integratemode.addItem (FR, "External", 'e');
	lst_integratemode.fixVar();
	lst_integratemode.setTip (FR, "Camera's operating mode; a duplicate of the Integration Mode control for convenience. See the Dalsa (SMD) camera's manual for more information.");

	/*
	// Create widgets.
	*/
	dox_trigmode = new MuiDoxInput (this,
		new RefIntVar (adjstate.trigmode),
		-1, true, 0x00020000);
	dox_trigmode.addItem (FR,"Single Shot", 's', true);
	dox_trigmode.addItem (FR,"Continuous", 'c', true);
	dox_trigmode.fixVar ();
	dox_trigmode.setTip (FR,
	    "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses."
	);

	lst_triginput = new MuiListInput (this,
		new RefIntVar (adjstate.triginput),
		FR, "Trigger Input", MuiStyle.intWidth, true, 32);
	lst_triginput.addItem (FR,"None", 'n');
	lst_triginput.addItem (FR,"Rising Edge", '+');
	lst_triginput.addItem (FR,"Falling Edge", '-');
	lst_triginput.fixVar ();
	lst_triginput.setTip (FR,
	    "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger."
	);

	ni_framerate = new MuiNumInput (this, FR, "Controlled Frame Rate",
	    null,
	    new RefDblVar (adjstate.framerate),
	    new MoiConstraintDblFreq (0.01, 110),
	    new MoiStrDblFreq (
		102,
		3,
		/*maxwidth*/MuiStyle.intWidth,
		0x000C0006,
		0x00040000,
		0x00040000
	    ),
	    new MoiIncDecDbl (1.0, 1.0, 5, 4),
	    MuiStyle.intWidth,
	    -1069481952
	);
	ni_framerate.setTip (FR,
	    "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses."
	);

	ni_trigerate = new MuiNumInput (this, FR, "Min. Retrigger Period",
	    null,
	    new RefDblVar (adjstate.framerate),
	    new MoiConstraintDblFreq (0.01, 110),
	    new MoiStrDblFreq (
		102,
		3,
		/*maxwidth*/MuiStyle.intWidth,
		0x000C0060,
		0x00000020,
		0x00040000
	    ),
	    new MoiIncDecDbl (0.01),
	    MuiStyle.intWidth,
	    -1069481952
	);
	ni_trigerate.setTip (FR,
	    "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored."
	);

	ni_exposure = new MuiNumInput (this, FR, "Controlled Exposure",
	    null,
	    new RefDblVar (adjstate.exposure),
	    new MoiConstraintDblTime (
		0.256 / 20,
		Math.pow (2, 16) * 4 * Math.pow (2, 7) / 25000.0
	    ),
	    new MoiStrDblTime (
		102,
		3,
		MuiStyle.intWidth,
		15,
		2,
		2
	    ),
	    new MoiIncDecDbl (0.1),
	    MuiStyle.intWidth,
	    -1069481952
	);
	ni_exposure.setTip (FR,
"In camera modes where the duration of each exposure is controlled externally " +
"(to the camera) and by the frame grabber, the duration of the exposure pulses."
	);

	/*
	// Pair trigger rate or frame rate with current setup.
	*/
	flp_framerate = new MuiFlip ();
	// These ids are the ones setMuiDisable passes to setFlip.
	flp_framerate.addFlip (102, ni_framerate);
	flp_framerate.addFlip (116, ni_trigerate);

	/*
	// Create widget panels.
	*/
	getMuiInput (null);
	// Runs after getMuiInput so enabling is decided from the values just read into adjstate.
	setMuiDisable (camstate);

	// Panel Trigger : Trigger rate and trigger input.
	box_trig = new MuiBoxN (FR, "Trigger",
	    new GridBagLayout (),
	    0x00340000
	);
	{
	    AwtX.gridBagAdd (box_trig, 0, -1, 1,1, GridBagConstraints.EAST, lst_integratemode);
	    AwtX.gridBagAdd (box_trig, 0, -1, 1,1, GridBagConstraints.EAST, flp_framerate);
	    AwtX.gridBagAdd (box_trig, 0, -1, 1,1, GridBagConstraints.EAST, ni_exposure);
	    AwtX.gridBagAdd (box_trig, 0, -1, 1,1, GridBagConstraints.EAST, lst_triginput);
	    AwtX.gridBagAdd (box_trig, 0, -1, 1,1, GridBagConstraints.EAST, dox_trigmode,
		    MuiStyle.getScaledVerticalInsets (50));
	}

	// Panel Resolution : Partial scan.
	MuiBoxN box_res = new MuiBoxN (FR, "Resolution",
	    new GridBagLayout (),
	    0x00340000
	);
	{
	    AwtX.gridBagAdd (box_res, 0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
		MuiStyle.getScaledVerticalInsets ());
	    AwtX.gridBagAdd (box_res, 0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
	}

	// Cards
	card0 = new MuiCard (0x00060000);
	card0.addCard (FR, "Buf", "Capt Buf", box_bufs);
	card0.addCard (FR, "Res", "Capt Res", box_res);
	card0.addCard (FR, "Trig", "Capt Trig", box_trig);
	card = new MuiCard (0x00140000);
	card.addCard (FR, "Capt", new MuiBox1 (FR, "Capture",
	    new MuiBorderPanel (null, null, card0, null, box_live)
	));
	card.addCard (FR, "Preset", pan_saved);

	/*
	// Lay out widgets in this window.
	*/
	swingSetLayout (new BorderLayout ());

	swingAdd (BorderLayout.CENTER, new MuiBox1 (
		linktag,
		pan_camctrl
		)
	    );
	swingAdd (BorderLayout.WEST, new MuiBox1 (
		(vidobj == null)?
		    kpx.getBoardName ():
		    kpx.modelName (kpx.getConfModel (vidobj.getUnitID ()), true),
		card
		)
	    );

	/*
	// Display widgets.
	*/
	pack ();
	setDefaultLocation ();
	setVisible (true);

	/*
	//Let camera window configure.
	*/
	if ( (opts & 0x40) == 0 )
	    super.setHooks ();

	return;
    }
    // public PIXCIDXXSmd1M60Adjust (...)

    /**
    // Set post-construction hooks.
    */
    protected void setHooks ()
    {
	// With option 0x40 the camera window is shown here, before the base hooks run.
	if (    (_options&0x40) != 0
	    &&  pan_camctrl instanceof SMD1M60Control
	)
	    ((SMD1M60Control) pan_camctrl).showAndTell ();

	super.setHooks ();

	return;
    }
    // protected void setHooks ()

    /**
    // Cleanup.
    */
    public void dispose ()
    {
	// State is read back from the control before the control is disposed below.
	if (pan_camctrl != null)
	{
	    try
	    {
		// On a ClassCastException the earlier kept camera state remains.
		keeper.camstate[getUnitID()] =
		    (SMD1M60State) pan_camctrl.getCameraState (); // could have changed since constructed
	    }
	    catch (ClassCastException ex1) {}
	    keeper.rs232parm[getUnitID()] =
		(RS232SerialControlParms) pan_camctrl.getRS232Parms (); // get updated rs232 parm
	    // A clone is kept so later changes to this window's adjstate don't reach the saved copy.
	    keeper.adjstate[getUnitID()] =
		(PIXCIDXXSmd1M60State) adjstate.clone (); // remember adjusted values
	}

	if (pan_camctrl != null)
	    pan_camctrl.dispose ();

	super.dispose ();

	return;
    }
    // public void dispose ()

    /**
    // Get adjust panel type (if any).
    */
    public static int getAdjustPanelType ()
    {
	return TYPECAMERACUSTOM;
    }

    /**
    // Modified camera setting from alternate panel.
    */
    protected void snapExsyncParameters (
	RefString ret,
	Object args[]
    )
    {
	/*
	// Force use of most immediate values.
	*/
	snapParameters (ret, args, box_trig, lst_integratemode);

	return;
    }
    // protected void snapExsyncParameters (...)

    /**
    // Update internal parameters with user inputs from gui.
    // The widget parameter is null to fetch all widget values, otherwise
    // the only widget to fetch.
    */
    void getMuiInput (
	Object widget
    )
    {
	adjstate.trigmode = dox_trigmode.getTheVar().get ();
	adjstate.triginput = lst_triginput.getTheVar().get ();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar ()).get ();
	// With null both rate widgets are read and both write framerate, so the retrigger widget's
	// value is the one kept.
	if (widget == null  ||  widget == ni_framerate)
	    adjstate.framerate = ((RefDbl) ni_framerate.getTheVar ()).get ();
	if (widget == null  ||  widget == ni_trigerate)
	    adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar ()).get ();

	super.getMuiInput (widget);

	return;
    }
    // void getMuiInput (...)

    /**
    // Update gui widgets with user inputs from internal parameters.
    */
    void setMuiInput ()
    {
	dox_trigmode.updateVar (adjstate.trigmode);
	ni_framerate.updateVar (adjstate.framerate);
	ni_trigerate.updateVar (adjstate.framerate);
	ni_exposure.updateVar (adjstate.exposure);
	lst_triginput.updateVar (adjstate.triginput);
	lst_integratemode.updateVar (((SMD1M60State) camstate).integrateMode);

	super.setMuiInput ();

	return;
    }
    // void setMuiInput ()

    /**
    // Set widget edit limitations based on video format from widgets.
    */
    void setMuiConstraints (
	CameraState camstate,
	Jxcformat jxcformat,
	Jpxcamcard jpxcamcard,
	Jpxvidmode jpxvidmode
    )
    {
	double mintime, maxtime, minfr, maxfr;

	/*
	// Exposure limits derived from the camera clock.
	*/
	double srclkfreq;
	srclkfreq = adjstate.camclock;
	// At 20e6 this gives 0.0128 ms up to about 107374 ms.
	mintime = 256000.0 / srclkfreq;
	maxtime =
	    Math.pow (2, 16) * Math.pow (2, 7) * 256.0 * 1000.0 / srclkfreq; // max exposure clocks

	minfr = 0.01;				// min frame rate
	maxfr = adjstate.maxfr;			// max frame rate
	// Widgets get the new limits first, then the stored values are clamped to the same limits so
	// both agree.
	ni_exposure.setConstraintsAndFix (
	   new MoiConstraintDblTime (mintime,maxtime)
	);
	ni_framerate.setConstraintsAndFix (
	   new MoiConstraintDblFreq (minfr,maxfr)
	);
	ni_trigerate.setConstraintsAndFix (
	   new MoiConstraintDblFreq (minfr,maxfr)
	);

	/*
	// Restrict values.
	*/
	adjstate.exposure =
	    Math.min (maxtime,Math.max (mintime,adjstate.exposure));
	adjstate.framerate =
	    Math.min (maxfr,Math.max (minfr,adjstate.framerate));

	super.setMuiConstraints (camstate, jxcformat, jpxcamcard, jpxvidmode);

	return;
    }
    // void setMuiConstraints (...)

    /**
    // Enable buttons & related based on video format from widgets.
    */
    void setMuiDisable (
	CameraState camstate,
	Jxcformat jxcformat,
	Jpxcamcard jpxcamcard,
	Jpxvidmode jpxvidmode
    )
    {
	SMD1M60State state = (SMD1M60State) camstate;

	// Integration mode is editable only while the camera channel is open or offline.
	lst_integratemode.setActive (
	    pan_camctrl.isChannelOpenOrOffline (),
	    0
	);

	/*
	// Check for dependencies.
	*/
	boolean tmode_active = dox_trigmode.getActive ();
	// Activity is sampled before the changes below so a widget that just became active can be
	// detected.
	boolean freq_active = ni_framerate.getActive ();
	boolean texpo_active = ni_exposure.getActive ();
	boolean triginput_active = lst_triginput.getActive ();
	boolean trigger_active = ni_trigerate.getActive ();

	dox_trigmode.setActive (
	    state.syncMode == 'e',
	    0
	);
	// Controlled frame rate applies only with external sync, continuous mode and no trigger input.
	ni_framerate.setActive (
	    state.syncMode == 'e'
	    &&  adjstate.trigmode == 'c'
	    &&  adjstate.triginput == 'n',
	    0
	);
	ni_exposure.setActive (
	    state.syncMode == 'e'
	    &&  state.integrateMode == 'e',
	    0
	);
	lst_triginput.setActive (
	    state.syncMode == 'e',
	    0
	);
	ni_trigerate.setActive (
	   adjstate.triginput == '+'
	   ||  adjstate.triginput == '-',
	   0
	);
	// Shows the retrigger period for edge triggers and the frame rate otherwise, using the ids
	// given to addFlip in the constructor.
	flp_framerate.setFlip (
	    (adjstate.triginput == '+'  ||  adjstate.triginput == '-')?
		116:
		102
	);

	/*
	// If a dependency changed, activate the corresponding panel.
	*/
	if (    (tmode_active == false  &&  dox_trigmode.getActive () != false)
	    ||  (freq_active == false   &&  ni_framerate.getActive () != false)
	    ||  (texpo_active == false  &&  ni_exposure.getActive () != false)
	    ||  (triginput_active==false && lst_triginput.getActive()!=false)
	    ||  (trigger_active == false&&  ni_trigerate.getActive () != false)
	)
	{
	    try
	    {
		// Brings the Capt and Trig cards forward so a newly enabled control is visible; an unknown
		// card name is ignored.
		if (card != null  &&  card0 != null)
		{
		    card.setCard ("Capt");
		    card0.setCard ("Trig");
		}
	    }
	    catch (IllegalArgumentException ex55) {} /*no cards*/

	}

	super.setMuiDisable (camstate, jxcformat, jpxcamcard, jpxvidmode);
	return;
    }
    // void setMuiDisable (...)

    /**
    // Update widget parameters from camera parameters.
    */
    void formatToCameraAndWidgets (
	CameraState camstate,
	Jxcformat jxcformat,
	Jpxcamcard jpxcamcard,
	Jpxvidmode jpxvidmode,
	Jpxvidparm jpxvidparm
    )
    {
	// Binning is inferred from the width: below 512 pixels means binned mode 2.
	SMD1M60State state = (SMD1M60State) camstate;

	/*
	// Extract adjustment parameters from camera's shadow memory.
	*/
	state.binningMode = (jxcformat.pxform.xdim < 512)?
				2:
				1;
	// Bit 0x0002 of word 0 is the continuous bit set by widgetsToCameraAndFormat.
	adjstate.trigmode = ((jpxcamcard.initialargs[0]&0x0002) == 0)?
				's':  // single
				'c';  // continuous
	// A zero shutterControl leaves the previous exposure rather than dividing by zero.
	if (state.shutterControl != 0)
	    adjstate.exposure = 1.0 / state.shutterControl;
	adjstate.framerate = state.frameRate / 10.0;
	if (state.aoiMode == 'p')
	    adjstate.framerate = state.aoiFps;
	// In external sync the counts in the card words replace the values taken from the camera state
	// above.
	if (state.syncMode == 'e')
	{
	    // Inverse of ratecalc: each count is 512 clocks scaled by 2^pp; exposure comes back in ms
	    // and the rate is one over the whole period.
	    double clkp = 512.0/adjstate.camclock;
	    int pp;
	    double cH, cL;

	    cL = (double) ((jpxcamcard.initialargs[1]>>16)&0xFFFF) * clkp;
	    cH = (double) ((jpxcamcard.initialargs[0]>>16)&0xFFFF) * clkp;
	    // Prescale from bits 7 to 9, range 0 to 7.
	    pp = (jpxcamcard.initialargs[0]&0x0380)>>7;
	    cH = cH * Math.pow (2, pp);
	    cL = cL * Math.pow (2, pp);
	    adjstate.exposure = cL * 1000;
	    adjstate.framerate = 1 / (cH + cL);
	}
	// 0x0010 alone is the invert bit without the trigger bit, so it still means no trigger.
	switch (jpxcamcard.initialargs[0]&0x0011)
	{
	case 0x0010:
	case 0x0000:
	    adjstate.triginput = 'n';	// no trigger
	    break;
	case 0x0001:
	    adjstate.triginput = '+';	// positive trigger
	    break;
	case 0x0011:
	    adjstate.triginput = '-';	// negative trigger
	    break;
	} // switch

	/*
	// Set frame mode.
	*/
	framemode (camstate, jxcformat, jpxcamcard);

	return;
    }
    // void formatToCameraAndWidgets (...)

    /**
    // Reset camera and widget parameters for format from widgets.
    */
    void cameraToFormatAndWidgets (
	CameraState camstate,
	Jxcformat jxcformat,
	Jpxcamcard jpxcamcard,
	Jpxvidmode jpxvidmode,
	Jpxvidparm jpxvidparm
    )
    {
	SMD1M60State state = (SMD1M60State) camstate;

	/*
	// Restore video format parameters to appropriate defaults.
	*/
	// clkfreq defaults
	adjstate.fval = 0.016;			// default frame readout limit
	// camclock must be set before setMuiConstraints and ratecalc divide by it; binned mode halves
	// it to 10e6 below.
	adjstate.camclock = 20e6;
	jpxcamcard.initialargs[0]&=
	    ~0x0004;
	// Outside external sync the trigger and continuous bits are cleared and the delay bit set,
	// which framemode maps to periodic mode 1.
	if (state.syncMode != 'e')
	{
	    adjstate.trigmode = 's';
	    adjstate.triginput = 'n';
	    jpxcamcard.initialargs[0]&=
		~0x0003;		// internal trigger mode
	    jpxcamcard.initialargs[0]|=
		0x0004;			// delay
	}

	// resolution
	if (state.binningMode == 1)
	{
	    // full resolution mode
	    jxcformat.pxform.xdim = 512;
	    jxcformat.pxform.ydim = 1024;
	    jxcformat.hoffset = 10;
	    jxcformat.voffset = 7;
	    adjstate.fval = 0.008499999999999999; // readout period
	}
	else
	{
	    // binned, half resolution mode
	    adjstate.camclock = adjstate.camclock/2;
	    jxcformat.pxform.xdim = 256;
	    jxcformat.pxform.ydim = 512;
	    jxcformat.hoffset = 8;
	    jxcformat.voffset = 7;
	    adjstate.fval = 0.0042499999999999994; // readout period
	}
	// hclkfreq is truncated to whole hertz: 20000000 or 10000000.
	jxcformat.hclkfreq = (int) adjstate.camclock;

	// Frame rate
	adjstate.framerate = state.frameRate / 10.0;
	adjstate.maxfr = state.frameRate / 10.0;

	// partial frame
	if (state.aoiMode == 'p')
	{
	    adjstate.framerate = state.aoiFps;
	    adjstate.maxfr = state.aoiFps;
	    // The AOI line count is halved when binned, so 200 lines become 100.
	    if (state.binningMode == 1)
		jxcformat.pxform.ydim = state.aoiLines;
	    else
		jxcformat.pxform.ydim = state.aoiLines / 2;
	} // aoi

	// Set exposure.
	if (state.integrateMode == 'i')
	    adjstate.exposure = 0;

	/*
	// Restore rate and exposure widget parameters to appropriate defaults.
	// Since exposure widget depends on rate parameter being appropriate,
	// rate range and format parameters must be set before this.
	*/
	ratecalc (camstate, jxcformat, jpxcamcard);

	/*
	// Set frame mode.
	*/
	framemode (camstate, jxcformat, jpxcamcard);

	return;
    }
    // void cameraToFormatAndWidgets (...)

    /**
    // Update camera and format parameters from widgets.
    */
    void widgetsToCameraAndFormat (
	CameraState camstate,
	Jxcformat jxcformat,
	Jpxcamcard jpxcamcard,
	Jpxvidmode jpxvidmode,
	Jpxvidparm jpxvidparm,
	Object widget
    )
    {
	SMD1M60State state = (SMD1M60State) camstate;

	/*
	// Clear low-abstraction shadows controlled by camera card.
	*/
	jpxcamcard.initialargs[0] = 0;
	// Both words are rebuilt on every call; the delay bit set next survives only outside external
	// sync, since ratecalc clears it there.
	jpxcamcard.initialargs[1] = 0;
	jpxcamcard.initialargs[0] |=
	    0x0004;

	/*
	// Determine external trigger mode
	*/
	if (adjstate.triginput != 'n')
	{
	    // Any edge trigger implies continuous mode, so bit 0x0002 is set whenever triginput is '+'
	    // or '-'.
	    adjstate.trigmode = 'c';
	}

	/*
	// Copy over external trigger mode, rate, and type.
	*/
	if (adjstate.trigmode == 'c')
	    jpxcamcard.initialargs[0] |= 0x0002; // continuous mode

	/*
	// Update jpx camera settings from adjust-settings.
	*/
	double maxfr, exposv, frametimev;
	int pp;

	maxfr  = adjstate.maxfr;
	exposv = 1;
	frametimev = 1;
	pp = 0;
	// frameRate 300 gives 10 / 300 = 0.0333 s per frame.
	adjstate.frametime = 10.0 / state.frameRate;
	if (state.aoiMode == 'p')
	{
	    adjstate.frametime = 1.0 / state.aoiFps;
	} // aoi
	adjstate.framerate =
		Math.min (adjstate.framerate, maxfr);
	// After an exposure edit the rate is raised to maxfr, so ratecalc makes the frame only as long
	// as exposure plus readout needs.
	if (widget == ni_exposure)
	{
	    // exposure changed, use maximum frame rate
	    adjstate.framerate = maxfr;
	}

	// Set frame times and exposure.
	ratecalc (camstate, jxcformat, jpxcamcard);

	/*
	// Set trigger
	*/
	switch (adjstate.triginput)
	{
	// Only bits 0x0001 and 0x0010 change here; framemode reads 0x0001, so it must run after this
	// switch.
	case 'n':			// free-running/internal trigger
	    jpxcamcard.initialargs[0]&=
		~0x0001;		// internal trigger mode
	    break;
	case '+':			// rising edge
	    jpxcamcard.initialargs[0]|=
		0x0001;			// firm trigger
	    jpxcamcard.initialargs[0]&=
		~0x0010;		// no invert
	    break;
	case '-':			// falling edge
	    jpxcamcard.initialargs[0]|=
		0x0001;			// firm trigger
	    jpxcamcard.initialargs[0]|=
		0x0010;			// invert
	    break;
	} // switch

	/*
	// Frames per period and capture timeout.
	*/
	jxcformat.pxform.vbfields = (int) (10.0/adjstate.frametime);
	jxcformat.pxform.vbsecs = 10;
	// vbfields counts frames in vbsecs = 10 s; at 1/30 s per frame that is about 300, and timeout
	// = 2 * ceil(100 / 300) = 2.
	jxcformat.timeout = 2 * (int) Math.ceil (100.0 / Math.max (1, jxcformat.pxform.vbfields));

	/*
	// Set frame mode.
	*/
	framemode (camstate, jxcformat, jpxcamcard);

	return;
    }
    // void widgetsToCameraAndFormat (...)

    /**
    // Calculate timing parameters.
    //
    */
    private void ratecalc (
	CameraState camstate,
	Jxcformat jxcformat,
	Jpxcamcard jpxcamcard
    )
    {
	SMD1M60State state = (SMD1M60State) camstate;

	double exposv, CH;
	int pp;
	double e, h;

	// mask out previous times
	jpxcamcard.initialargs[0] &= 0xFC7F;
	// The 0xFC7F mask clears bits 7 to 9 and the upper 16 bits of word 0, and word 1 keeps only
	// its low 16 bits, so the ORs at the end start from zeroed fields.
	jpxcamcard.initialargs[1] &= 0x0000FFFF;

	pp = 0; // prescale factor
	e = CH = 1;
	if (state.syncMode == 'e')
	{
	    // External sync drops the delay bit, so framemode no longer forces periodic mode 1.
	    jpxcamcard.initialargs[0]&= ~0x0004;

	    int max16;

	    max16 = (1<<16) - 1;  // 16 bit limit for exposure and rate counts
	    // Counts are in units of 512 camera clocks; at the default 20e6 clock h is 25.6
	    // microseconds, and at 10e6 in binned mode it is 51.2.
	    h = 512.0/adjstate.camclock;
	    // Exposure is kept in milliseconds, so 10 ms becomes 0.01 s and e = 0.01 / 25.6e-6 =
	    // 390.625 counts.
	    exposv = adjstate.exposure / 1000; // parm recorded in msec
	    adjstate.frametime = 1.0 / adjstate.framerate;
	    e   = exposv/h;
	    // The high count is the part of the frame period left after exposure; at 30 fps the period
	    // is 1302.08 counts, leaving CH = 911.46.
	    CH  = (adjstate.frametime/h) - e;
	    // The high period is never shorter than the readout time fval, so a rate that leaves too
	    // little time is slowed; fval 0.0085 s is 332.03 counts.
	    CH  = Math.max (adjstate.fval/h, CH);
	    // Frame time is recomputed from the possibly lengthened counts, so framerate below reports
	    // what the counts will run at.
	    adjstate.frametime = (CH + e) * h;

	    // halve the counts, raising the prescale, until they fit in 16 bits
	    while (pp <= 7  &&  ((int) e > max16  ||  (int) CH > max16))
	    {
		e /= 2.0;
		CH /= 2.0;
		pp++;
	    }

	    // Each halving adds one to the prescale applied when decoding; e = 200000 halves twice to
	    // 50000 with pp = 2. Reaching 8 holds pp at 7 and caps each count at 65535.
	    if (pp >= 8)
	    {
		pp = 7;
		e  = Math.min (e, max16);
		CH = Math.min (CH, max16);
	    }
	} // if (external integrate)

	// Both counts are at least 1, including outside external sync where they keep their initial 1.
	CH   = Math.max (CH, 1.0);
	e    = Math.max (e, 1.0);

	// update read-only results
	adjstate.framerate = 1 / adjstate.frametime;

	// e goes in the upper 16 bits of word 1, CH in the upper 16 bits of word 0 and pp in bits 7 to
	// 9; formatToCameraAndWidgets decodes this same layout.
	jpxcamcard.initialargs[1]|=
	    ((int) e<<16);

	jpxcamcard.initialargs[0] |=
	    (pp<<7);
	jpxcamcard.initialargs[0] |=
	    ((int) CH<<16);

	return;
    }
    // private void ratecalc (...)

    /**
    // update frame mode
    //
    */
    private void framemode (
	CameraState camstate,
	Jxcformat jxcformat,
	Jpxcamcard jpxcamcard
    )
    {
	/*
	// Firm trigger.
	*/
	if ( (jpxcamcard.initialargs[0]&0x0001) != 0    //trigger bit
	    &&  (jpxcamcard.initialargs[0]&0x0002) == 0 //no cont
	    &&  (jpxcamcard.initialargs[0]&0x0004) == 0 //no delay
	)
	    jxcformat.pxform.periodic = 2;
	/*
	// Continuous mode.
	*/
	else
	if (    (jpxcamcard.initialargs[0]&0x0002) != 0 //cont bit
	    &&  (jpxcamcard.initialargs[0]&0x0004) == 0 //no delay
	)
	    jxcformat.pxform.periodic = 1;
	else
	    jxcformat.pxform.periodic = 4;

	// The delay bit overrides the choice above: with 0x0004 set the mode is always 1.
	if ( (jpxcamcard.initialargs[0]&0x0004) != 0 ) //delay
	    jxcformat.pxform.periodic = 1;

	return;
    }
    // private void framemode (...)

    //------------
    // Messages
    //------------

    /**
    // Handle camera card GUI interactions, such as button push.
    */
    public void muiAction (
	Object who,				/*widget*/
	Object what,				/*button id..*/
	Object extra
    )
    {
	// Integration mode edits go to the control window's own widget and handler and return before
	// the base routing, so getMuiInput isn't run for them.
	if (who == lst_integratemode)
	{
	    ((SMD1M60Control) pan_camctrl).lst_integratemode.updateVar (
		lst_integratemode.getTheVar().get ()
	    );
	    ((SMD1M60Control) pan_camctrl).muiAction (
		((SMD1M60Control) pan_camctrl).lst_integratemode,
		null,
		null
	    );
	    return;
	}

	if (who instanceof MuiInput)
	{
	    // Only the changed widget is passed, so getMuiInput copies just the rate widget that was
	    // edited.
	    getMuiInput (who);
	}

	/*
	// Invoke parent-class to handle postprocessing section/routing.
	*/
	super.muiAction1 (who, what);

	return;
    }
    // public void muiAction (...)

} // class PIXCIDXXSmd1M60Adjust
