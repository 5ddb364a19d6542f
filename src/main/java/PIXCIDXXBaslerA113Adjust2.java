import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Capture-adjust panel for A113 cameras. Per-unit state lives in PIXCIDXXBaslerA113Parms.keeper;
 * the panel converts between its widgets, the camera state and the driver's format and initialargs
 * words.
 */
class PIXCIDXXBaslerA113Adjust2 extends XCAPCaptureAdjust2 implements MuiInputee
{
    MuiDoxInput dox_mode;	// trigger mode -- single vs continuous
    MuiNumInput ni_framerate;	// max frame rate
    MuiNumInput ni_exposure;	// max exposure
    MuiNumInput ni_trigerate;	// min retrigger period
    MuiListInput lst_triggerinput;  // trigger input: none, rising, falling
    MuiListInput lst_ETCM;
    MuiFlip flp_framerate;

    int submodel = 0;

    // extra parameters specific to this subclass
    PIXCIDXXBaslerA113State adjstate = null;

    // object created by parent for controlling camera
    CameraControlRS232 pan_camctrl;
    // toucan panel
    PIXCIDXXToucanWBPanel pan_toucan = null;

    MuiCard card;
    MuiCard card0;

    public PIXCIDXXBaslerA113Adjust2
	(MuiFrame mf, Kpxlib kpxlib, VideoImageObj vio, ImageVorkerVideo ivv,
	 int options, int submodel, String banner)
    {
	super (mf, kpxlib, vio, ivv, true, options);

	this.submodel = submodel;

	// Set adjstate for parent and "clear" keeper if necessary
	if ((options&1) != 0 ||
	    PIXCIDXXBaslerA113Parms.keeper.camstate[getUnitID()] == null) {
	    // Options bit 1 discards the unit's stored camera, adjust and toucan state, and bit 4
	    // discards its RS-232 parameters. Otherwise state kept in the keeper is reused.
	    PIXCIDXXBaslerA113Parms.keeper.camstate[getUnitID()] =
		new BaslerA113State();
	}
	if ((options&1) != 0 ||
	    PIXCIDXXBaslerA113Parms.keeper.adjstate[getUnitID()] == null) {
	    adjstate = new PIXCIDXXBaslerA113State();
	    captadjparms = adjstate;
	}
	else {
	    // Works on a clone, so the keeper changes only when dispose stores adjstate back.
	    adjstate = (PIXCIDXXBaslerA113State)
		PIXCIDXXBaslerA113Parms.keeper.adjstate[getUnitID()].clone();
	    captadjparms = adjstate;
	}
	// and the same for the cameras rs232parm
	if ((options&4) != 0 ||
	    PIXCIDXXBaslerA113Parms.keeper.rs232parm[getUnitID()] == null) {
	    PIXCIDXXBaslerA113Parms.keeper.rs232parm[getUnitID()] =
		new RS232SerialControlParms();
	}

	// Set camstate for parent.
	camstate = (BaslerA113State)
	    PIXCIDXXBaslerA113Parms.keeper.camstate[getUnitID()].clone();

	// toucan parms 
	if (submodel == 2336 &&
	    ((options&1) != 0 ||
	     PIXCIDXXBaslerA113Parms.keeper.toucanparms[getUnitID()] == null)) {
	    PIXCIDXXBaslerA113Parms.keeper.toucanparms[getUnitID()] =
		PIXCIDXXToucanWBParms.getKeeperCopy();
	}
	// This must follow the camstate clone, which the control is given. The label string differs
	// for submodels 2323 and 2334.
	camctrl = pan_camctrl = new BaslerA113Control
	    (this, (BaslerA113State)camstate,
	     PIXCIDXXBaslerA113Parms.keeper.rs232parm[getUnitID()],
	     submodel==2323 || submodel==2334 ? "A113-C(P)" : "A113-(P)", (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

	MoiFrases text = new MoiFrases (getClass());
	lst_ETCM = new MuiListInput
	    (this, new RefIntVar (((BaslerA113State)camstate).modeETCM),text,
	     "Camera Exp. Mode", MuiStyle1.intWidth, true, 32);
	lst_ETCM.addItem
	    (text,"Program Flexible",
	     IntX.CC('p','x'));
	lst_ETCM.addItem
	    (text,"Level-Cont. Flex.",
	     IntX.CC('l','x'));
	lst_ETCM.addItem
	    (text,"Free-Run Flexible",
	     IntX.CC('f','x'));
	lst_ETCM.addItem
	    (text,"Program Fixed",
	     IntX.CC('p','f'));
	lst_ETCM.addItem
	    (text,"Level-Cont. Fixed",
	     IntX.CC('l','f'));
	lst_ETCM.addItem
	    (text,"Free-Run Fixed",
	     IntX.CC('f','f'));
	lst_ETCM.fixVar();
	lst_ETCM.setTip(text,
			"Camera's operating mode; a duplicate of the "+
			"Exposure Mode control for convenience. " +
			"See the Basler camera's manual for more information.");

	// add trigger mode -- single vs continuous
	dox_mode = new MuiDoxInput (this, new RefIntVar(adjstate.trigmode),
	    -1, true, 131072);
	dox_mode.add (text, "Single Shot", 's', true);
	dox_mode.add (text, "Continuous", 'c', true);
	dox_mode.fixVar();
	dox_mode.setTip 
	    (text,
	     "In camera modes where initiation of each exposure is controlled "+
	     "externally (to the camera), whether the imaging board is "+
	     "to continuously generate periodic exposure pulses.");

	// add triggerinput
	lst_triggerinput = new MuiListInput (this, new RefIntVar(adjstate.triginput),
	    text, "Trigger Input", MuiStyle1.intWidth, true, 32);
	lst_triggerinput.addItem (text, "None", 'n');
	lst_triggerinput.addItem (text, "Rising Edge", '+');
	lst_triggerinput.addItem (text, "Falling Edge", '-');
	lst_triggerinput.fixVar();
	lst_triggerinput.setTip
	    (text,
	     "In camera modes where initiation of each exposure is controlled "+
	     "externally (to the camera), how each single exposure is to be "+
	     "triggered: By clicking Snap (no external trigger), the rising "+
	     "edge of an external trigger, or the falling edge of an external "+
	     "trigger.");

	// Frame rate
	ni_framerate = new MuiNumInput (this, text,
	    "Controlled Frame Rate", null, new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(0.536,157), new MoiStrDblFreq
	    ('f',3,MuiStyle1.intWidth, 786438,262144,262144), new MoiIncDecDbl(1.0),
	    MuiStyle1.intWidth, 0xC0410020);
	ni_framerate.setTip
	    (text,
	     "In camera modes where the initiation of each exposure is "+
	     "controlled externally (to the camera) and where the imaging "+
	     "board is generating periodic exposure pulses, the period, "+
	     "or rate, of the exposure pulses.");

	// minimum retrigger period
	ni_trigerate = new MuiNumInput (this, text,
	    "Min. Retrigger Period", null, new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(0.536,157), new MoiStrDblFreq
	    ('f',3,MuiStyle1.intWidth, 786528,64,262144), new MoiIncDecDbl(0.1),
	    MuiStyle1.intWidth, 0xC0410020);
	ni_trigerate.setTip
	    (text,
	     "The minimum period after application of one "+
	     "trigger during which any additional triggers are ignored.");

	// Exposure
	ni_exposure = new MuiNumInput (this, text,
	    "Controlled Exposure", null, new RefDblVar(adjstate.exposure),
	    new MoiConstraintDblTime(139.6, 4.0*Math.pow(2.0,7.0)*Math.pow(2.0,16.0)/18.0),
	    new MoiStrDblTime
	    ('f',3,MuiStyle1.intWidth, 6,2,1), new MoiIncDecDbl(500.0),
	    MuiStyle1.intWidth, 0xC0410020);
	ni_exposure.setTip
	    (text,
	     "In camera modes where the duration of each exposure is "+
	     "controlled externally (to the camera) and by the imaging board, "+
	     "the duration of the exposure pulses.");

	// special panel for our camera, which reuses camctrl
	if (submodel == 2323 || submodel == 2334) {
	    pan_whitebalance2 = new WhiteBalance2Panel
		(this, pan_camctrl, kpxlib, vio, ivv,
		PIXCIDXXBaslerA113Parms.keeper.wbparm[getUnitID()],
		513);
	    addBayerSharpenWidget( text );
	    addBayerAlgWidget( text );
	}

	flp_framerate = new MuiFlip();
	flp_framerate.addFlip( 'f', ni_framerate );
	// 't' shows the retrigger period while an edge trigger is chosen, 'f' the frame rate
	// otherwise; setMuiDisable picks the face.
	flp_framerate.addFlip( 't', ni_trigerate );

	// allow sub-class to examine parm contents
	setMuiConstraints( camstate, null, null, null );
	// Order matters here. setConstraints clamps adjstate to the mode's limits before getMuiInput
	// reads the widgets back. setMuiDisable needs pan_camctrl, created above.
	getMuiInput( null );

	// enable or disable various controls based on  mode
	setMuiDisable( camstate );

	MuiBoxN b = new MuiBoxN( text, "Trigger", new GridBagLayout(),
				 3407872 );
	AwtX.gridBagAdd( b, 0,-1, 1,1, GridBagConstraints.EAST, lst_ETCM);
	AwtX.gridBagAdd( b, 0,-1, 1,1, GridBagConstraints.EAST, flp_framerate);
	AwtX.gridBagAdd( b, 0,-1, 1,1, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd( b, 0,-1, 1,1, GridBagConstraints.EAST, lst_triggerinput);
	
	AwtX.gridBagAdd( b, 0,-1, 1,1, GridBagConstraints.EAST, dox_mode,
		    MuiStyle.getScaledVerticalInsets( 50 ) );

	MuiBoxN res = new MuiBoxN( text, "Resolution", new GridBagLayout(),
				   3407872 );
	if (ni_sharpen != null)
	    AwtX.gridBagAdd( res, 0,-1, 1,1, GridBagConstraints.EAST,
			     ni_sharpen);
	if (lst_bayeralg != null)
	    AwtX.gridBagAdd( res, 0,-1, 1,1, GridBagConstraints.EAST,
			     lst_bayeralg);

	// we are already in a card panel so nest summat decent
	card0 = new MuiCard( 393216 );
	card0.addCard( text, "Buf", "Capt Buf", box_bufs );
	card0.addCard( text, "Res", "Capt Res", res );
	card0.addCard( text, "Trig", "Capt Trig", b );
	
	card= new MuiCard( 1310720 );
	
	card.addCard
	    (text, "Capt", new MuiBox1( text, "Capture",
		new MuiBorderPanel( null, null, card0, null, box_live ) ));
	card.addCard( text, "Preset", pan_saved );
	// The Color card exists only for submodels 2323 and 2334, and the Toucan card only for 2336,
	// whose parameters were created above.
	if (pan_whitebalance2 != null) {
	    card.addCard
		(text, "Color", new MuiBox1( text, "Color & White Balance",
		    pan_whitebalance2 ));
	}
	if (submodel == 2336) {
	    card.addCard
		(text, "Toucan", new MuiBox1( text, "Toucan",
		     new PIXCIDXXBaslerA113ToucanWBPanel
			 (kpxlib, vio, ivv,
			  PIXCIDXXBaslerA113Parms.keeper.toucanparms[getUnitID()],
			  true )));
	}

        swingSetLayout (new BorderLayout());
	swingAdd( "East", new MuiBox1( banner, pan_camctrl) );
        swingAdd( "Center", new MuiBox1( vio==null ? kpxlib.getBoardName() :
		    kpxlib.modelName(kpxlib.getConfModel(vio.getUnitID()),true),
		    card ) );
        pack();

	setVisible (true);

	// call into parent
	super.setHooks ();
    }

    @Override
    public void dispose() {
	if (pan_camctrl != null) {
	    // save camera state and active rs232 paramaters
	    try {
		// A camera state of another type is skipped, leaving the keeper's previous camstate. All
		// state is read here before pan_camctrl is disposed below.
		PIXCIDXXBaslerA113Parms.keeper.camstate[getUnitID()] = (BaslerA113State)
		    pan_camctrl.getCameraState ();
	    }
	    catch (ClassCastException ce) {
	    }
	    PIXCIDXXBaslerA113Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)
		pan_camctrl.getRS232Parms ();
	    // save the header keeper with our adjust state.
	    PIXCIDXXBaslerA113Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXBaslerA113State) adjstate.clone();
	}
        if( pan_camctrl != null )
            pan_camctrl.dispose();

	if( pan_whitebalance2 != null ) {
	    // save color parameters
	    PIXCIDXXBaslerA113Parms.keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	}

	// Call into parent
	super.dispose();
    }

    static public int getAdjustPanelType()
    {
	// Return an int identifier of this type of panel.
	return TYPECAMERACUSTOM;
    }

    void getMuiInput(Object source)
    {
	// Communicate with MUI panel to fill camstate and user parms.
	// Get data from the MUI input fields.
	adjstate.trigmode = dox_mode.getTheVar().get();
	adjstate.triginput = lst_triggerinput.getTheVar().get();
	adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
	if (source==null || source==ni_framerate) {
	    adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
	}
	if (source==null || source==ni_trigerate) {
	    // Both frame-rate widgets write adjstate.framerate. With a null source both are read, and
	    // ni_trigerate, read last, wins.
	    adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
	}

	// additional things in base class
	super.getMuiInput( source );
    }

    void setMuiInput()
    {
        // Update input fields to reflect current camstate and user values.
	lst_ETCM.updateVar (((BaslerA113State)camstate).modeETCM);
	dox_mode.updateVar (adjstate.trigmode);
	ni_framerate.updateVar (adjstate.framerate);
	// Both frame-rate widgets show the same field; flp_framerate displays only one of them.
	ni_trigerate.updateVar (adjstate.framerate);
	ni_exposure.updateVar (adjstate.exposure);
	lst_triggerinput.updateVar (adjstate.triginput);

	// additional things in parent
	super.setMuiInput();
    }

    void setMuiDisable( CameraState camstate,
			Jxcformat jxcformat,
			Jpxcamcard jpxcamcard,
			Jpxvidmode jpxvidmode )
    {
	// Call before the MUI panel is used or after
	// new camstate parms are loaded.  Disables inputs
	// for parameters that are not allowed in camera modes.
	BaslerA113State bstate = (BaslerA113State) camstate;

	// camera mode control is only usable while the
	// channel is open or offline
	lst_ETCM.setActive
	    (pan_camctrl.isChannelOpenOrOffline(), 0);

	// preserve our current settings (which may be disabled)
	boolean saveMode = dox_mode.getActive();
	// Active states before this update. Any control that turns active below brings the Trig card
	// forward.
	boolean saveTrigger = lst_triggerinput.getActive();
	boolean saveFR = ni_framerate.getActive();
	boolean saveExp = ni_exposure.getActive();
	boolean saveTR = ni_trigerate.getActive();

	// Disable trigger input, continuous, and frame rate
	// in free-run modes.
	dox_mode.setActive
	(bstate.modeETCM != IntX.CC('f','x') &&
	 bstate.modeETCM != IntX.CC('f','f'), 0);
	lst_triggerinput.setActive
	(bstate.modeETCM != IntX.CC('f','x') &&
	 bstate.modeETCM != IntX.CC('f','f'), 0);
	ni_framerate.setActive
	(bstate.modeETCM != IntX.CC('f','x') &&
	 bstate.modeETCM != IntX.CC('f','f'), 3);
	// Disable Exposure except in level-controlled exposure modes.
	ni_exposure.setActive
	(bstate.modeETCM == IntX.CC('l','x') ||
	 bstate.modeETCM == IntX.CC('l','f'), 3);
	// retrigger only when using trigger input
	ni_trigerate.setActive
	    (adjstate.triginput=='+'||adjstate.triginput=='-', 0);
	flp_framerate.setFlip
	    (adjstate.triginput=='+'||adjstate.triginput=='-' ? 't' : 'f');

	// if any previously inactive controls are now active, bring up
	// that card again to make them and the way they work reasonably
	// clear.
	if ((!saveMode && dox_mode.getActive()) ||
	    (!saveTrigger && lst_triggerinput.getActive()) ||
	    (!saveFR && ni_framerate.getActive()) ||
	    (!saveExp && ni_exposure.getActive()) ||
	    (!saveTR && ni_trigerate.getActive())) {
	    try {
		// card and card0 are assigned only after the constructor's setMuiDisable call, so they may
		// still be null here.
		if (card != null && card0 != null) {
		    card.setCard("Capt");
		    card0.setCard("Trig");
		}
	    }
	    catch (IllegalArgumentException ie) {
	    }
	}

	// additional things in parent
	super.setMuiDisable( camstate, jxcformat, jpxcamcard, jpxvidmode );
    }

    public void muiAction (Object source, Object event, Object extra)
    {
	// Exposure-mode changes go to the camera control's own list and handler and are not chained to
	// the parent.
	if (source == lst_ETCM) {
            ( (BaslerA113Control) pan_camctrl).lst_ETCM.updateVar( lst_ETCM.getTheVar().get());
 	    ( (BaslerA113Control) pan_camctrl).muiAction ( ((BaslerA113Control) pan_camctrl).lst_ETCM,null);
	    return;
	}

	// if the source came from this panel, get the values
	// from the mui
	if (source instanceof MuiInput) {
	    getMuiInput (source);
	}
	// chain to parent
	super.muiAction1 (source, event);
    }

    void setMuiConstraints( CameraState camstate,
			 Jxcformat jxcformat,
			 Jpxcamcard jpxcamcard,
			 Jpxvidmode jpxvidmode )
    {
	BaslerA113State bstate = (BaslerA113State) camstate;

	double lo_exp=0, hi_exp=0;
	double lo_freq=0, hi_freq=0;
	// Frame-rate limits depend on binning and scan. An unbinned full frame allows 0.536-11.75 fps,
	// vertical or both-axis binning up to 22, and partial scan in flexible modes up to 157. Fixed
	// modes ignore partialscan.
	if (bstate.binning==0 && (!bstate.partialscan ||
				  bstate.modeETCM==IntX.CC('f','f') ||
				  bstate.modeETCM==IntX.CC('p','f') ||
				  bstate.modeETCM==IntX.CC('l','f'))) {
	    lo_freq=0.536; hi_freq=11.75;
	}
	if ((bstate.binning=='v' || bstate.binning=='b') &&
	    (!bstate.partialscan ||
	     bstate.modeETCM==IntX.CC('f','f') ||
	     bstate.modeETCM==IntX.CC('p','f') ||
	     bstate.modeETCM==IntX.CC('l','f'))) {
	    lo_freq=0.536; hi_freq=22.0;
	}
	if (bstate.partialscan &&
	    bstate.modeETCM!=IntX.CC('f','f') &&
	    bstate.modeETCM!=IntX.CC('p','f') &&
	    bstate.modeETCM!=IntX.CC('l','f')) {
	    lo_freq=0.536; hi_freq=157.0;
	}
	
	// exposure ranges for special ETC modes
	if (bstate.modeETCM==IntX.CC('f','x') ||
	    bstate.modeETCM==IntX.CC('p','x') ||
	    bstate.modeETCM==IntX.CC('l','x')) {
	    lo_exp = 20;
	    // 33554432/18 ≈ 1,864,135 µs, about 1.86 s. Flexible modes go down to 20 µs, fixed modes
	    // to 139.6 µs.
	    hi_exp = 4.0*Math.pow(2.0,7.0)*Math.pow(2.0,16.0)/18.0;  // exposure control steps in units of 4 pixels*2^shift for 18MHz
	}
	if (bstate.modeETCM==IntX.CC('f','f') ||
	    bstate.modeETCM==IntX.CC('p','f') ||
	    bstate.modeETCM==IntX.CC('l','f')) {
	    lo_exp = 139.6;
	    hi_exp = 4.0*Math.pow(2.0,7.0)*Math.pow(2.0,16.0)/18.0;  // exposure control steps in units of 4 pixels*2^shift for 18MHz
	}

	// frame rate range when neither free-running nor binned
	if (bstate.modeETCM!=IntX.CC('f','f') &&
	    bstate.modeETCM!=IntX.CC('f','x') &&
	    bstate.binning==0 && (!bstate.partialscan ||
				  bstate.modeETCM==IntX.CC('f','f') ||
				  bstate.modeETCM==IntX.CC('p','f') ||
				  bstate.modeETCM==IntX.CC('l','f'))) {
	    // Lowers the ceiling to 11.72 for unbinned full frames outside free-run.
	    lo_freq=0.536; hi_freq=11.72;
	}

	// fix minima and maxima for various functions
	if (lo_exp<hi_exp) {
	    ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime(lo_exp, hi_exp));
	    // Keeps the stored exposure inside the new limits after a mode change.
	    adjstate.exposure = Math.min (hi_exp, Math.max(lo_exp, adjstate.exposure));
	}
	// With horizontal-only binning and no flexible partial scan, no case above applies. Both
	// bounds stay 0, so the previous limits and rate are kept.
	if (lo_freq<hi_freq) {
	    ni_framerate.setConstraintsAndFix (new MoiConstraintDblFreq(lo_freq, hi_freq));
	    ni_trigerate.setConstraintsAndFix (new MoiConstraintDblFreq(lo_freq, hi_freq));
	    adjstate.framerate = Math.min (hi_freq, Math.max(lo_freq, adjstate.framerate));
	}

	// chain to parent
	super.setMuiConstraints( camstate, jxcformat, jpxcamcard, jpxvidmode );
    }

    void formatToCameraAndWidgets( CameraState camstate,
			    Jxcformat jxcformat,
			    Jpxcamcard jpxcamcard,
			    Jpxvidmode jpxvidmode,
			    Jpxvidparm jpxvidparm )
    {
	// This routine is called by capture adjust immediately
	// before the MUI panel/dialog is activate.  It MUST set
	// all relevant capture adjust MUI widgets.

	BaslerA113State bstate = (BaslerA113State) camstate;

	// derive some timings
	double tck = 4.0/adjstate.camclock;	// clock period
	// Unpacks the fields the other two routines pack. tck is 4 camera clocks: 0.222 µs at 18 MHz,
	// 0.444 µs with horizontal binning.
	int nclk = (jpxcamcard.initialargs[1]>>16)&0xFFFF; // # clocks exposed
	int np = (jpxcamcard.initialargs[0]>>16)&0xFFFF;   // # clocks read out
	int shift = (jpxcamcard.initialargs[0]&0x0380)>>7; // clock divider shift
	double exp = nclk*tck*Math.pow(2.0,shift);
	double read = np*tck*Math.pow(2.0,shift);

	// figure out exposure time in microseconds
	adjstate.exposure = exp*1.0e6;
	double ex = adjstate.exposure;

	// round up to whole lines in fixed exposure modes
	if (bstate.modeETCM==IntX.CC('l','f') ||
	    bstate.modeETCM==IntX.CC('p','f')) {
	    // Rounds down to a whole line, then adds one line and integrb. Example with 82.6 µs lines
	    // and integrb 57 µs: 200 µs gives 165.2+82.6+57 = 304.8 µs.
	    adjstate.exposure = ex-(ex%(adjstate.linetime*1.0e6))+adjstate.linetime*1.0e6 +
		adjstate.integrb*1.0e6;
	}

	// fixup for flexible exposure modes
	if (bstate.modeETCM==IntX.CC('l','x') ||
	    bstate.modeETCM==IntX.CC('p','x')) {
	    adjstate.exposure = Math.ceil(adjstate.exposure);
	}

	// calculate fps from exposure and readout timing
	adjstate.framerate = 1/(exp+read+adjstate.trt);

	// accept camera's exposure value except in level-controlled modes
	if (bstate.modeETCM!=IntX.CC('l','x') &&
	    bstate.modeETCM!=IntX.CC('l','f'))
	    adjstate.exposure = bstate.exposure;

	// calculate fps from driver, not camera
	adjstate.framerate = (jxcformat.pxform.vbfields/100.0);

	// translate driver's trigger to control's enum
	switch (jpxcamcard.initialargs[0]&0x0011) {
	// 0x0001 is external exposure and 0x0010 selects the falling edge. 0x0010 without 0x0001 still
	// decodes as no trigger.
	case 0x0001: adjstate.triginput = '+'; break;
	case 0x0011: adjstate.triginput = '-'; break;
	case 0x0000:  // fall through
	case 0x0010:  // fall through
	default: adjstate.triginput = 'n'; break;
	}

        // enables, etc
	framemode( camstate, jxcformat, jpxcamcard );
    }

    void cameraToFormatAndWidgets( CameraState camstate,
			    Jxcformat jxcformat,
			    Jpxcamcard jpxcamcard,
			    Jpxvidmode jpxvidmode,
			    Jpxvidparm jpxvidparm )
    {
	// This routine is called by capture adjust before the
	// MUI panel/dialog is activated.  It should set relevant
	// capture adjust MUI widgets.

	BaslerA113State bstate = (BaslerA113State) camstate;

	// fixups for FR or programmed exposure      
	if (bstate.modeETCM==IntX.CC('f','x') ||
	    bstate.modeETCM==IntX.CC('f','f')) {
	    // Free-run modes take no trigger. They force single shot and clear the external exposure
	    // and frame bits, so framemode never picks the triggered case.
	    adjstate.trigmode = 's';
	    adjstate.triginput = 'n';
	    jpxcamcard.initialargs[0] &= ~0x0001; // no ExpExt
	    jpxcamcard.initialargs[0] &= ~0x0002; // no FraExt
	}

	// continuous should disable triggering (just before line params)
	if (adjstate.triginput != 'n') {
	    // Any trigger implies continuous mode. Free-run has just set 'n', so it skips this.
	    adjstate.trigmode = 'c';
	    jpxcamcard.initialargs[0] |= 0x0001;
	}

	// line time and dimension divisors depend on binning
	int ydiv = 1;
	int xdiv = 1;
	adjstate.linetime = 82.6e-6;
	if (bstate.binning=='v' || bstate.binning=='b') {
	    ydiv = 2;
	    adjstate.linetime = 88.3e-6;
	}
	if (bstate.binning=='h' || bstate.binning=='b') {
	    xdiv = 2;
	} 

	if (bstate.partialscan &&
	    bstate.modeETCM!=IntX.CC('f','f') &&
	    bstate.modeETCM!=IntX.CC('p','f') &&
	    bstate.modeETCM!=IntX.CC('l','f')) {
	    jxcformat.pxform.ydim = bstate.scanydim/ydiv;
	    jxcformat.pxform.xdim = 1300/xdiv;  // always 1300 pixels
	    if (submodel==2334) {
		jxcformat.hoffset = 0;
		jxcformat.voffset = 2;
	    }
	    if (submodel==2323) {
		jxcformat.hoffset = 0;
		jxcformat.hoffset = 1;
		jxcformat.voffset = 2;
	    }
	    // Frame overhead for a partial scan has three parts: the scanned lines plus 5 at linetime,
	    // 5.7 µs for each unscanned line out of 1025, and 44.8 µs. Example: 100 unbinned lines
	    // give 105*82.6 + 925*5.7 + 44.8 ≈ 13990 µs.
	    adjstate.fv=(bstate.scanydim+5)*adjstate.linetime+((1025-bstate.scanydim)*5.7e-6+44.8e-6);
	}
	else {
	    // The full frame is 1030 lines by 1300 pixels, halved per binned axis: 515 lines with
	    // vertical binning, 650 pixels with horizontal.
	    jxcformat.pxform.ydim = 1030/ydiv;
	    jxcformat.pxform.xdim = 1300/xdiv;  // always 1300 pixels
	    if (submodel==2334) {
		jxcformat.hoffset = 0;
		jxcformat.voffset = 1;
	    }
	    if (submodel==2323) {
		jxcformat.hoffset = 0;
		jxcformat.hoffset = 1;
		jxcformat.voffset = 1;
	    }
	    adjstate.fv=0.085176/ydiv;
	}

	// camera clock, halved with horizontal binning
	adjstate.camclock = 18.0e6/xdiv;
	// this is an factor (in units of 1/30ths) for square pixels
	jxcformat.pxform.xaspect = 30*ydiv;
	// Divisors swap so binned pixels stay square; horizontal binning gives 30:60.
	jxcformat.pxform.yaspect = 30*xdiv;

	// derive missing parms
	if (bstate.modeETCM==IntX.CC('f','x') ||
	    bstate.modeETCM==IntX.CC('p','x') ||
	    bstate.modeETCM==IntX.CC('l','x'))
	    adjstate.integrb=5.0e-6;
	if (bstate.modeETCM==IntX.CC('f','f') ||
	    bstate.modeETCM==IntX.CC('p','f') ||
	    bstate.modeETCM==IntX.CC('l','f'))
	    adjstate.integrb=5.7e-5;

	// clockdivider, expose and frame time from fps (add'l fixups below)
	int shift, nclk, np;
	// The starting rate is the fastest the frame allows. A full unbinned frame gives
	// 1/(0.085176+0.0000826) ≈ 11.73 fps, matching the 11.72-11.75 limits in setConstraints.
	adjstate.framerate = 1/(adjstate.fv+adjstate.linetime);
	if (bstate.modeETCM==IntX.CC('f','x') ||
	    bstate.modeETCM==IntX.CC('f','f')) {
	    // Free-run uses minimal counts of 1 and takes the rate as 1000/frameperiod; 50 gives 20.
	    shift=0; nclk=1; np=1;
	    adjstate.framerate = 1000.0/bstate.frameperiod;
	}
	else {
	    // Program modes fix exposure at 20 µs before timing is derived.
	    if (bstate.modeETCM==IntX.CC('p','x') ||
		bstate.modeETCM==IntX.CC('p','f'))
		adjstate.exposure=20.0;

	    double ex = adjstate.exposure;

	    // fixup for programmable exposure mode
	    if (bstate.modeETCM==IntX.CC('l','f') ||
		bstate.modeETCM==IntX.CC('p','f')) {
		ex -= adjstate.integrb*1.0e6;
		if (ex < 5.0) ex = 5.0;
		// Same rounding as in formatToCameraAndWidgets, after first taking integrb off and
		// flooring at 5 µs. Example: 200 µs becomes 143, rounds to 82.6, giving 82.6+82.6+57 =
		// 222.2 µs.
		adjstate.exposure = ex-(ex%(adjstate.linetime*1.0e6))+adjstate.linetime*1.0e6 +
		    adjstate.integrb*1.0e6;
	    }
		
	    double tck=4.0/adjstate.camclock;	// clock period
	    double exp=adjstate.exposure/1.0e6;
	    // read is what is left of the frame period after trt and exposure. A longer exposure drops
	    // read to 0. read is then raised so that read+exp is at least fv, and framerate is
	    // recomputed from the result. The rate falls rather than the exposure being cut.
	    double read=1/adjstate.framerate-adjstate.trt-exp;
	    if (read < 0) read = 0;
	    if (read+exp<adjstate.fv)
		read=adjstate.fv-exp;
	    double frame=read+adjstate.trt+exp;
	    adjstate.framerate = 1/frame;
	    exp/=tck; read/=tck;
	    // Both counts are in clocks of tck and must fit 16 bits, so they are halved together and
	    // shift becomes their shared divider. Example: 1 s at 18 MHz is 4,500,000 clocks; after 7
	    // halvings it is 35156, so shift is 7.
	    for (shift=0;shift<7 && ((int)exp>65535 || (int)read>65535); shift++) {
		exp/=2;
		read/=2;
	    }
	    // If halving does not bring both counts within 16 bits, shift is held at 7 and the counts
	    // are clamped to 65535. That caps exposure near 65535*2^7*4/18 µs, about 1.86 s.
	    if (shift>=7) {
		shift=7;
		exp=Math.min(exp,65535);
		read=Math.min(read,65535);
	    }
	    // Counts are never written as 0.
	    if (exp<1) exp=1;  // at least one clock
	    if (read<1) read=1;

	    nclk = (int)exp;
	    np = (int)read;
	}

	// write exposure AND READOUT timing back to jpxcard
	jpxcamcard.initialargs[1] &= 0xFFFF;
	jpxcamcard.initialargs[1] |= (nclk&0xFFFF)<<16;
	// Packing: word 1 bits 16-31 hold nclk, word 0 bits 7-9 hold shift and bits 16-31 hold np.
	// These are ORed in; their old values are cleared first.
	jpxcamcard.initialargs[0] &= 0xFC7F;
	jpxcamcard.initialargs[0] |= (shift&7)<<7;
	jpxcamcard.initialargs[0] |= (np&0xFFFF)<<16;

	// write framerate back to format
	jxcformat.pxform.vbfields = (int) (100.0*adjstate.framerate);
	// vbfields over vbsecs stores the rate in hundredths, truncated: 11.73 fps is stored as
	// 1172/100. The timeout then becomes 2*ceil(1000/1172) = 2.
	jxcformat.pxform.vbsecs = 100;
	jxcformat.timeout = 2*(int) Math.ceil(1000.0/jxcformat.pxform.vbfields);

        // enables, etc
	framemode ( camstate, jxcformat, jpxcamcard );
    }

    void widgetsToCameraAndFormat( CameraState camstate,
			    Jxcformat jxcformat,
			    Jpxcamcard jpxcamcard,
			    Jpxvidmode jpxvidmode,
			    Jpxvidparm jpxvidparm,
			    Object source)
    {
	// This routine is called by capture adjust before
	// images are acquired.

	BaslerA113State bstate = (BaslerA113State) camstate;

	// initialize to near 'power-up' state
	jpxcamcard.initialargs[0] = 0;
	// Both words are cleared so every field ORed in below starts from zero.
	jpxcamcard.initialargs[1] = 0;

	// A2
        jpxcamcard.initialargs[0] |= 0x0004;

	// A3
	jpxcamcard.initialargs[0] |= 0x0008;

	// A0 - Enable Exposure Externally
	if (adjstate.triginput != 'n') {
	    // A trigger selection forces continuous, so A1 below is set as well.
	    adjstate.trigmode = 'c';
	    jpxcamcard.initialargs[0] |= 0x0001;
	}

	// A1 - Triger mode (choose single-shot from menu to set bit low)
	if (adjstate.trigmode=='c') {
	    jpxcamcard.initialargs[0] |= 0x0002;
	}

	// exposure changed: restart from the maximum frame rate
	if (source == ni_exposure)
	    adjstate.framerate = 1/(adjstate.fv+adjstate.linetime);

	// fixups for FR or programmed exposure
	int nclk,np,shift;
	double tck;
	if (bstate.modeETCM==IntX.CC('f','x') ||
	    bstate.modeETCM==IntX.CC('f','f')) {
	    shift=0; nclk=1; np=1; 
	    adjstate.framerate = 1000.0/bstate.frameperiod;
	}
	else {
	    if (bstate.modeETCM==IntX.CC('p','x') ||
		bstate.modeETCM==IntX.CC('p','f'))
		adjstate.exposure=20.0;

	    double ex = adjstate.exposure;

	    // fixup for programmable exposure mode
	    if (bstate.modeETCM==IntX.CC('l','f') ||
		bstate.modeETCM==IntX.CC('p','f')) {
		ex -= adjstate.integrb*1.0e6;
		if (ex < 5.0) ex = 5.0;
		// Here half a line is added and no integrb. Example: 200 µs becomes 143, rounds to 82.6,
		// giving 82.6+41.3 = 123.9 µs.
		adjstate.exposure = ex-(ex%(adjstate.linetime*1.0e6)) +
		    0.5*adjstate.linetime*1.0e6;
	    }

	    // derive and write timing back to camstate/driver
	    tck=4.0/adjstate.camclock;	// clock period
	    double exp=adjstate.exposure/1.0e6;
	    double read=1/adjstate.framerate-adjstate.trt-exp;
	    if (read < 0) read = 0;
	    if (read+exp<adjstate.fv)
		read=adjstate.fv-exp;
	    double frame=read+adjstate.trt+exp;
	    adjstate.framerate = 1/frame;
	    exp/=tck; read/=tck;
	    for (shift=0;shift<7 && ((int)exp>65535 || (int)read>65535); shift++) {
		exp/=2;
		read/=2;
	    }
	    if (shift>=7) {
		shift=7;
		exp=Math.min(exp,65535);
		read=Math.min(read,65535);
	    }
	    if (exp<1) exp=1;  // at least one clock
	    if (read<1) read=1;

	    nclk = (int)exp;
	    np = (int)read;
	}

	// write exposure AND READOUT timing back to jpxcard
	jpxcamcard.initialargs[1] |= (nclk&0xFFFF)<<16;
	jpxcamcard.initialargs[0] |= (shift&7)<<7;
	jpxcamcard.initialargs[0] |= (np&0xFFFF)<<16;

	// write frame rate back to format
	jxcformat.pxform.vbfields = (int) (100.0*adjstate.framerate);
	jxcformat.pxform.vbsecs = 100;
	jxcformat.timeout = 2*(int) Math.ceil(1000.0/jxcformat.pxform.vbfields);

	// set external trigger selection
        switch (adjstate.triginput) {
	    // '+' and '-' set external exposure and choose the edge with 0x0010. 'n' clears only
	    // external exposure and leaves A1 as set above.
	    case '+': 
		jpxcamcard.initialargs[0] |= 0x0001;
		jpxcamcard.initialargs[0] &= ~0x0010; // rising edge
		break;
	    case '-':
		jpxcamcard.initialargs[0] |= 0x0001;
		jpxcamcard.initialargs[0] |= 0x0010; // falling edge
		break;
	    case 'n':
		jpxcamcard.initialargs[0] &= ~0x0001; // no external trigger 
		break;
	    default:
		break;
        }

        // enables, etc
	framemode ( camstate, jxcformat, jpxcamcard );
    }

    private void framemode( CameraState camstate, Jxcformat jxcformat, Jpxcamcard jpxcamcard )
    {
	BaslerA113State bstate = (BaslerA113State) camstate;

        // periodic becomes 2 for external exposure without continuous, and 1 for continuous. Any
        // free-run mode gets 1 regardless of bits, and every other case gets 4.
        if ((jpxcamcard.initialargs[0] & 0x0001) != 0 &&
	    (jpxcamcard.initialargs[0] & 0x0002) == 0 &&
	    bstate.modeETCM!=IntX.CC('f','x') &&
	    bstate.modeETCM!=IntX.CC('f','f')) {     // single shot
            jxcformat.pxform.periodic = 2;
        }
        else if ((jpxcamcard.initialargs[0] & 0x0002) != 0 &&          // continuous
	    bstate.modeETCM!=IntX.CC('f','x') &&
	    bstate.modeETCM!=IntX.CC('f','f')) {
            jxcformat.pxform.periodic = 1;
        }
	else
            jxcformat.pxform.periodic = 4;
	if (bstate.modeETCM==IntX.CC('f','x') ||
	    bstate.modeETCM==IntX.CC('f','f')) {
            jxcformat.pxform.periodic = 1;
        }
    }

    // Inner class: color whitebalance panel
    static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
    {
	private final PIXCIDXXBaslerA113Adjust2 owner;

	public WhiteBalance2Panel( PIXCIDXXBaslerA113Adjust2 owner,
	    CameraControlPanel pan_camctrl,
	    Kpxlib kpxlib,
	    VideoImageObj vio,
	    ImageVorkerVideo ivv,
	    PIXCIDXXWhiteBalanceParms whiteparms,
	    int options )
	{
	    super( pan_camctrl, kpxlib, vio, ivv, whiteparms, options );
	    this.owner = owner;
	}

        // override filter name in baseclass
        protected String nameOfStdFilter() { return( "B&W 486" ); }

        // override this routine calculation parameters for a new dropdown index
	protected boolean enumModeParms
	    ( int index,
	      PIXCIDXXWhiteBalanceParms.WBC wbc )
    	{
	    // indexToTriplet packs video, mode and filter in bits 16-23, 8-15 and 0-7; -1 means the
	    // index has no entry.
	    if (indexToTriplet(index) == -1)
		return false;

	    int video = (indexToTriplet(index)>>16) & 0xFF;
	    int mode  = (indexToTriplet(index)>>8 ) & 0xFF;
	    int filter= (indexToTriplet(index)>>0 ) & 0xFF;

            wbc.vidimage = new Kpxvidimage();
	    // Filter codes apply only while options bit 0x200 is clear. A filter outside 0-4 leaves
	    // arg[0] as the new Kpxvidimage holds it.
	    if ((options&0x200)==0) {
		switch (filter) {
		    case 0: wbc.vidimage.bp.arg[0] = 0x1B; break;
		    case 1: wbc.vidimage.bp.arg[0] = 0x33; break;
		    case 2: wbc.vidimage.bp.arg[0] = 0x0F; break;
		    case 3: wbc.vidimage.bp.arg[0] = 0x12; break;
		    case 4: wbc.vidimage.bp.arg[0] = 0x00; break;
		}
	    }

	    // all nonstandard formats have identity color correction
	    int shead = video*_ncqmodes() + mode; 
	    // shead counts video-major over _ncqmodes() modes. Unlisted combinations get default
	    // gamma, saturation 100 and cs.mode 0.
	    switch( shead ) {
		case 2: 
		    wbc.vidimage.wb.brightreference[0][0] = 180;
		    wbc.vidimage.wb.brightreference[0][1] = 141;
		    wbc.vidimage.wb.brightreference[0][2] = 95;
		    wbc.vidimage.wb.brighttarget[0][0] = 180;
		    wbc.vidimage.wb.darkreference[0][0] = 0;
		    wbc.vidimage.wb.gamma[0][0] = 450;
		    wbc.saturation = 100;
		    wbc.vidimage.cs.mode = 0;
		    wbc.vidimage.cs.order = 1;
		    wbc.vidimage.wb.mode = 3;
		    break;
		case 3: 
		    wbc.vidimage.wb.brightreference[0][0] = 180;
		    wbc.vidimage.wb.brightreference[0][1] = 141;
		    wbc.vidimage.wb.brightreference[0][2] = 95;
		    wbc.vidimage.wb.brighttarget[0][0] = 180;
		    wbc.vidimage.wb.darkreference[0][0] = 0;
		    wbc.vidimage.wb.gamma[0][0] = 450;
		    PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness
			(wbc.csintorgb, 1.1, 1.0);
		    wbc.saturation = 110;
		    wbc.vidimage.cs.mode = 1;
		    wbc.vidimage.cs.order = 1;
		    wbc.vidimage.wb.mode = 3;
		    break;
		case 4: 
		    wbc.vidimage.wb.brightreference[0][0] = 191;
		    wbc.vidimage.wb.brightreference[0][1] = 220;
		    wbc.vidimage.wb.brightreference[0][2] = 112;
		    wbc.vidimage.wb.brighttarget[0][0] = 220;
		    wbc.vidimage.wb.gamma[0][0] = 450;
		    wbc.saturation = 100;
		    wbc.vidimage.cs.mode = 0;
		    wbc.vidimage.cs.order = 1;
		    wbc.vidimage.wb.mode = 3;
		    break;
		case 5: 
		    wbc.vidimage.wb.brightreference[0][0] = 191;
		    wbc.vidimage.wb.brightreference[0][1] = 220;
		    wbc.vidimage.wb.brightreference[0][2] = 112;
		    wbc.vidimage.wb.brighttarget[0][0] = 220;
		    wbc.vidimage.wb.gamma[0][0] = 450;
		    PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness
			(wbc.csintorgb, 1.1, 1.0);
		    wbc.saturation = 110;
		    wbc.vidimage.cs.mode = 1;
		    wbc.vidimage.cs.order = 1;
		    wbc.vidimage.wb.mode = 3;
		    break;
		case 6: 
		    wbc.vidimage.wb.brightreference[0][0] = 222;
		    wbc.vidimage.wb.brightreference[0][1] = 127;
		    wbc.vidimage.wb.brightreference[0][2] = 80;
		    wbc.vidimage.wb.brighttarget[0][0] = 222;
		    wbc.vidimage.wb.darkreference[0][0] = 0;
		    wbc.vidimage.wb.gamma[0][0] = 450;
		    wbc.saturation = 100;
		    wbc.vidimage.cs.mode = 0;
		    wbc.vidimage.cs.order = 1;
		    wbc.vidimage.wb.mode = 3;
		    break;
		case 7: 
		    wbc.vidimage.wb.brightreference[0][0] = 222;
		    wbc.vidimage.wb.brightreference[0][1] = 127;
		    wbc.vidimage.wb.brightreference[0][2] = 80;
		    wbc.vidimage.wb.brighttarget[0][0] = 222;
		    wbc.vidimage.wb.darkreference[0][0] = 0;
		    wbc.vidimage.wb.gamma[0][0] = 450;
		    PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness
			(wbc.csintorgb, 1.1, 1.0);
		    wbc.saturation = 110;
		    wbc.vidimage.cs.mode = 1;
		    wbc.vidimage.cs.order = 1;
		    wbc.vidimage.wb.mode = 3;
		    break;
		default:
		    wbc.vidimage.cs.mode = 0;
		    wbc.vidimage.cs.order = 1;
		    wbc.vidimage.wb.mode = 3;
		    wbc.vidimage.wb.gamma[0][0] = 450;
		    wbc.saturation = 100;
		    break;
	    }

	    // Colour correction is the identity unless cs.mode is nonzero and saturation is exactly
	    // 100.
	    if (wbc.vidimage.cs.mode == 0)
		PIXCIDXXWhiteBalance2Panel.setIdentity (wbc.ccintorgb);
	    else if (wbc.saturation!=100)
		PIXCIDXXWhiteBalance2Panel.setIdentity (wbc.ccintorgb);
	    else
		LinearAlgebra.copy (wbc.ccintorgb, wbc.csintorgb);

	    // set all components to component-0 values
	    for (int i=0; i<2; i++) {
		// Row 0 component 0 of gamma, darkreference and brighttarget is copied to all components
		// of rows 0 and 1, while brightreference keeps its row-0 values per component. Cases 4 and
		// 5 set no darkreference, so the fresh Kpxvidimage's value is copied.
		wbc.vidimage.wb.gamma[i][2]
		    = wbc.vidimage.wb.gamma [i][1]
		    = wbc.vidimage.wb.gamma [i][0]
		    = wbc.vidimage.wb.gamma [0][0];
		wbc.vidimage.wb.darkreference[i][2]
		    = wbc.vidimage.wb.darkreference [i][1]
		    = wbc.vidimage.wb.darkreference [i][0]
		    = wbc.vidimage.wb.darkreference [0][0];
		wbc.vidimage.wb.brighttarget[i][2]
		    = wbc.vidimage.wb.brighttarget [i][1]
		    = wbc.vidimage.wb.brighttarget [i][0]
		    = wbc.vidimage.wb.brighttarget [0][0];

		wbc.vidimage.wb.brightreference[i][0]
		    = wbc.vidimage.wb.brightreference [0][0];
		wbc.vidimage.wb.brightreference[i][1]
		    = wbc.vidimage.wb.brightreference [0][1];
		wbc.vidimage.wb.brightreference[i][2]
		    = wbc.vidimage.wb.brightreference [0][2];
	    }

    	    return true;
	}
    }
};
