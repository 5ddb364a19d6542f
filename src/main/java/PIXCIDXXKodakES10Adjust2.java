import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
	Capture adjustment panel for Kodak MegaPlus ES-1.0 series cameras.
 */

class PIXCIDXXKodakES10Adjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {

///////////////////////////////////////////////
//
//	Configuration
//
///////////////////////////////////////////////

	PIXCIDXXKodakES10State adjstate = null;

	KodakMegaplusControl2		pan_camctrl;
	PIXCIDXXToucanWBPanel	pan_toucan = null;

	int submodel;

///////////////////////////////////////////////
//
//	Widgets
//
///////////////////////////////////////////////

	MuiCard card;
	MuiCard card0;

	MuiListInput	lst_triggermode;		// trigger mode
	MuiDoxInput		dox_mode;				// mode
	MuiNumInput		ni_framerate;			// periodic generation of n exposures per second, or
											// software trigger rate
	MuiNumInput		ni_exposure;			// length of each exposure in milliseconds
	MuiNumInput		ni_trigerate;			// minimum reset period that external exposure trigger must observe before
											// requesting another exposure
	MuiListInput	lst_triggerinput;		// none, positive, or negative external exposure trigger
	MuiFlip			flp_framerate;
		
///////////////////////////////////////////////
//
//	Operations
//
///////////////////////////////////////////////

	/**
		Constructs and display adjustment panel
		and executes camera, software and imaging
		board startup for a Kodak MegaPlus ES-1.0 series camera.
	 
		@param frame Owning frame
		@param pxlib Interface to manipulate device
		@param imageobj Video image object, or null
		@param imgvork Video image worker
		@param flags Option flags
		@param submodel Camera submodel
		@param title A short title to describe the panel to a user
	**/
	public PIXCIDXXKodakES10Adjust2 (
		MuiFrame frame,
		Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo imgvork, int flags,
		int submodel, String title)
	{
		super (frame, pxlib, imageobj, imgvork, true, flags);

		this.submodel = submodel;

	//	camera parameters

		if (	(flags & 1) != 0
			||	PIXCIDXXKodakES10Parms.keeper.camstate[getUnitID ()] == null)
		{
			PIXCIDXXKodakES10Parms.keeper.camstate[getUnitID ()] = new KodakMegaplusState ();
		}

	//	user adjustments

		if ((flags & 1) != 0
			||	PIXCIDXXKodakES10Parms.keeper.adjstate[getUnitID ()] == null)
		{
			// Flag bit 1 discards the stored state for this unit. Otherwise a clone is edited, and
			// the stored copy is replaced only in dispose.
			adjstate = new PIXCIDXXKodakES10State ();
		}
		else
		{
			adjstate = (PIXCIDXXKodakES10State) PIXCIDXXKodakES10Parms.keeper.adjstate[getUnitID ()].clone ();
		}

		captadjparms = adjstate;

	//	driver serial control parameters

		if ((flags & 4) != 0
			||	PIXCIDXXKodakES10Parms.keeper.rs232parm[getUnitID ()] == null)
		{
			// Flag bit 4 resets only the serial parameters, independently of bit 1.
			PIXCIDXXKodakES10Parms.keeper.rs232parm[getUnitID ()] = new RS232SerialControlParms ();
		}

	//	copy for camera driver

		camstate = (KodakMegaplusState) PIXCIDXXKodakES10Parms.keeper.camstate[getUnitID ()].clone ();

	//	enforce camera/configuration constraints

		KodakMegaplusState cams = (KodakMegaplusState) camstate;

		// Fixes readout channels and bit depth for submodels that allow only one combination.
		// Other submodels keep the stored values.
		switch (submodel)
		{
		case 769:
		case 792:
		case 793:
		case 794:
		case 795:
		case 796:
		case 798:
		case 799:

			cams.readoutMode = 1;
			cams.bitdepth = 8;
			break;

		case 770:

			cams.readoutMode = 2;
			cams.bitdepth = 8;
			break;

		case 771:

			cams.readoutMode = 1;
			cams.bitdepth = 10;
			break;

		case 772:

			cams.readoutMode = 2;
			cams.bitdepth = 10;
			break;

		case 797:

			cams.readoutMode = 2;
			cams.bitdepth = 8;
			break;
		}

	//	initialize camera controller

		switch (submodel)
		{
		case 772:

			camctrl = pan_camctrl = new KodakMegaplusControl2 (
				this,
				(KodakMegaplusState) camstate, PIXCIDXXKodakES10Parms.keeper.rs232parm[getUnitID ()], 
				"ES-1.0/10bit/2chan", (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
			break;

		case 770:
		case 797:

			camctrl = pan_camctrl = new KodakMegaplusControl2 (
				this,
				(KodakMegaplusState) camstate, PIXCIDXXKodakES10Parms.keeper.rs232parm[getUnitID ()], 
				"ES-1.0/8bit/2chan", (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
			break;

		case 771:

			camctrl = pan_camctrl = new KodakMegaplusControl2 (
				this,
				(KodakMegaplusState) camstate, PIXCIDXXKodakES10Parms.keeper.rs232parm[getUnitID ()], 
				"ES-1.0/10bit/1chan", (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
			break;

		case 793:

			camctrl = pan_camctrl = new KodakMegaplusControl2 (
				this,
				(KodakMegaplusState) camstate, PIXCIDXXKodakES10Parms.keeper.rs232parm[getUnitID ()], 
				"ES-1.0/MV", (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
			break;

		case 792:

			// Submodel 792 is the only one given a different controller class. It takes no model
			// string.
			camctrl = pan_camctrl = new KodakMegaplusES10ILCControl (
				this,
				(KodakMegaplusState) camstate, PIXCIDXXKodakES10Parms.keeper.rs232parm[getUnitID ()], (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
			break;

		case 794:
		case 795:
		case 798:

			camctrl = pan_camctrl = new KodakMegaplusControl2 (
				this,
				(KodakMegaplusState) camstate, PIXCIDXXKodakES10Parms.keeper.rs232parm[getUnitID ()], 
				"ES-1.0/8bit/1chan", (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		
			// The Toucan parameters are created once per unit and then shared with the panel
			// through the keeper.
			if (PIXCIDXXKodakES10Parms.keeper.toucanparms[getUnitID ()] == null)
			{
				PIXCIDXXKodakES10Parms.keeper.toucanparms[getUnitID ()] = PIXCIDXXToucanWBParms.getKeeperCopy ();
			}

		//	initialize toucan controller

			pan_toucan = new PIXCIDXXES10ToucanWBPanel(
				pxlib, imageobj, imgvork, PIXCIDXXKodakES10Parms.keeper.toucanparms[getUnitID ()],
				false);
			break;

		case 799:

			camctrl = pan_camctrl = new KodakMegaplusControl2 (
				this,

			(KodakMegaplusState) camstate, PIXCIDXXKodakES10Parms.keeper.rs232parm[getUnitID ()], 
			
			"ES-1.0/8bit/1chan", (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
	
			break;

		default:

			camctrl = pan_camctrl = new KodakMegaplusControl2 (
				this,

			(KodakMegaplusState) camstate, PIXCIDXXKodakES10Parms.keeper.rs232parm[getUnitID ()], 
			
			"ES-1.0/8bit/1chan", (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		}

	//	Camera

		MoiFrases mui1 = new MoiFrases (getClass ());

		lst_triggermode = new MuiListInput (
			this, new RefIntVar (cams.trigMode), mui1, 
			"Camera Trigger Mode", MuiStyle1.intWidth, true,
			32);
		lst_triggermode.addItem (mui1, "Continuous", IntX.CC ('C','S'));
		lst_triggermode.addItem (mui1, "Controlled", IntX.CC ('C','D'));
		lst_triggermode.addItem (mui1, "Trigger", IntX.CC ('T','R'));
		// Submodel 793 does not offer double exposure.
		if (submodel != 793)
		{
			lst_triggermode.addItem (mui1, "Trig. Double Exp.", IntX.CC ('D','E'));
		}
		lst_triggermode.fixVar ();
		lst_triggermode.setTip (mui1, "Camera's operating mode; a duplicate of the Trigger Mode control for convenience. See the Redlake (Kodak) MASD camera's manual for more information.");

		dox_mode = new MuiDoxInput (
			this, new RefIntVar (adjstate.trigmode), -1, true,
			131072);
		dox_mode.add (mui1, "Single Shot", 's', true);
		dox_mode.add (mui1, "Continuous", 'c', true);
		dox_mode.fixVar ();
		dox_mode.setTip (mui1, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");

		lst_triggerinput = new MuiListInput (
			this, new RefIntVar (adjstate.triginput),
			mui1, "Trigger Input", MuiStyle1.intWidth, true,
			32);
		lst_triggerinput.addItem (mui1, "None", 'n');
		lst_triggerinput.addItem (mui1, "Rising Edge", '+');
		lst_triggerinput.addItem (mui1, "Falling Edge", '-');
		lst_triggerinput.addItem (mui1, "Snap Button", "Button", 'b');
		lst_triggerinput.fixVar ();
		lst_triggerinput.setTip (mui1, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");

		ni_framerate = new MuiNumInput (
			this,
			mui1, 
			"Controlled Frame Rate", null,
			new RefDblVar (adjstate. framerate),
			new MoiConstraintDblFreq (0.01, 15.000),
			new MoiStrDblFreq ('f', 3, MuiStyle1.intWidth, 786438, 262144, 262144),
			new MoiIncDecDbl (1.000),
			MuiStyle1.intWidth,  -1069481952);
		ni_framerate.setTip (mui1, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		ni_trigerate = new MuiNumInput (
			this,
			mui1, 
			"Min. Retrigger Period", null,
			new RefDblVar (adjstate. framerate),
			new MoiConstraintDblFreq (0.01, 15.000),
			new MoiStrDblFreq ('f', 3, MuiStyle1.intWidth, 786528, 64, 262144),
			new MoiIncDecDbl (0.1),
			MuiStyle1.intWidth,  -1069481952);
		ni_trigerate.setTip (mui1, "The minimum period after application of one trigger during which any additional triggers are ignored.");

		ni_exposure = new MuiNumInput (
			this,
			mui1, 
			"Controlled Exposure", null,
			new RefDblVar (adjstate.exposure),
			new MoiConstraintDblTime (.1272, 32.436),
			new MoiStrDblTime ('f', 3, MuiStyle1.intWidth, 6, 2, 2),
			new MoiIncDecDbl (1.000), MuiStyle1.intWidth,  -1069481952);
		ni_exposure.setTip (mui1, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");

		// Only submodel 799 gets white balance and Bayer widgets. The Resolution box adds them
		// only when they are non-null.
		if (submodel == 799)
		{
			pan_whitebalance2 = new WhiteBalance2Panel (
				this,
				pan_camctrl,
				pxlib, imageobj, imgvork, PIXCIDXXKodakES10Parms.keeper.wbparm[getUnitID ()],
				517);

			addBayerSharpenWidget (mui1);

			addBayerAlgWidget (mui1);
		}

	//	frame rate or retrigger period, depending on trigger input

		flp_framerate =  new MuiFlip ();
		flp_framerate.addFlip ('f', ni_framerate);
		flp_framerate.addFlip ('t', ni_trigerate);

	//	pass the initial settings to the widgets

		getMuiInput (null);

		// Runs before any card is built, and depends on getMuiInput having filled adjstate from
		// the widgets just above.
		setMuiDisable (camstate);

	//	camera trigger box

		MuiBoxN box_trig = new MuiBoxN (
			mui1,
			"Trigger",
			new GridBagLayout (),
			3407872);

		AwtX.gridBagAdd (
			box_trig, 0, -1, 1, 1, 
			GridBagConstraints.EAST, 
			lst_triggermode);

		AwtX.gridBagAdd (
			box_trig, 0, -1, 1, 1, 
			GridBagConstraints.EAST, 
			lst_triggerinput);

		AwtX.gridBagAdd (
			box_trig, 0, -1, 1, 1, 
			GridBagConstraints.EAST, 
			flp_framerate);

		AwtX.gridBagAdd (
			box_trig, 0, -1, 1, 1, 
			GridBagConstraints.EAST, 
			ni_exposure);

		AwtX.gridBagAdd (
			box_trig, 0, -1, 1, 1, 
			GridBagConstraints.EAST, 
			dox_mode, MuiStyle.getScaledVerticalInsets (50));

	//	resolution box

		MuiBoxN box_capt = new MuiBoxN (
			mui1,
			"Resolution",
			new GridBagLayout (),
			3407872);

		if (ni_sharpen != null)
		{
			AwtX.gridBagAdd (
				box_capt, 0, -1, 1, 1, 
				GridBagConstraints.EAST, 
				ni_sharpen);
		}

		if (lst_bayeralg != null)
		{
			AwtX.gridBagAdd (
				box_capt, 0, -1, 1, 1, 
				GridBagConstraints.EAST, 
				lst_bayeralg);
		}

		AwtX.gridBagAdd (
			box_capt, 0, -1, 1, 1, 
			GridBagConstraints.EAST, 
			GridBagConstraints.HORIZONTAL,
			btn_aoiall, MuiStyle.getScaledVerticalInsets ());

		AwtX.gridBagAdd (
			box_capt, 0, -1, 1, 1, 
			GridBagConstraints.EAST, 
			GridBagConstraints.HORIZONTAL,
			btn_aoisub);

	//	capture panel

		card0 = new MuiCard (393216);

		card0.addCard (mui1, "Buf", "Capt Buf", box_bufs);

		card0.addCard (mui1, "Res", "Capt Res", box_capt);

		card0.addCard (mui1, "Trig", "Capt Trig", box_trig);

	//	main panel

		card = new MuiCard (1310720);

		card.addCard (
			mui1,
			"Capt", new MuiBox1 (mui1, "Capture",
				new MuiBorderPanel (
					null, null, card0, null, 
					box_live)));

		card.addCard (mui1, "Preset", pan_saved);

	//	optional panels

		if (pan_toucan != null)
		{
			card.addCard (
				mui1, "Toucan", new MuiBox1 (mui1, "Toucan", pan_toucan));
		}

		if (pan_whitebalance2 != null)
		{
			card.addCard (
				mui1, "Clr", "Color", new MuiBox1 (
					mui1, "Color & White Balance", pan_whitebalance2));
		}
	
	//	setup

		swingSetLayout (new BorderLayout ());

		swingAdd ("East", new MuiBox1 (title, pan_camctrl));

		swingAdd ("Center", new MuiBox1 ( 
			imageobj == null ? pxlib.getBoardName () 
				: pxlib.modelName (pxlib.getConfModel (imageobj.getUnitID ()), true), 
			card));
   
		pack ();

		setVisible (true);

		super.setHooks ();
	}

	/**
		Called on termination of the panel.
		Overrides the base class,
		to additionally release externally acquired resources.
	**/
	public void	dispose ()
	{
		if (pan_camctrl != null)
		{
			try
			{
				// The camera state is saved before the controller is disposed below. If the state
				// is not a KodakMegaplusState, the previously stored one stays.
				PIXCIDXXKodakES10Parms.keeper.camstate[getUnitID ()] = (KodakMegaplusState) pan_camctrl.getCameraState ();
			}
			catch (ClassCastException exc)
			{
			}

			PIXCIDXXKodakES10Parms.keeper.rs232parm[getUnitID ()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms ();

			PIXCIDXXKodakES10Parms.keeper.adjstate[getUnitID ()] = (PIXCIDXXKodakES10State) adjstate.clone ();
		}

		if (pan_camctrl != null)
		{
			pan_camctrl.dispose ();
		}

		if (pan_whitebalance2 != null)
		{
			PIXCIDXXKodakES10Parms.keeper.wbparm[getUnitID ()] = pan_whitebalance2.getParmsCopy ();
		}

		super.dispose ();
	}

///////////////////////////////////////////////
//
//	Misc operations
//
///////////////////////////////////////////////

	///////////////////////////////////////////////

	/**
		Return adjustment panel type.
	**/
	public static int getAdjustPanelType ()
	{
		return (TYPECAMERACUSTOM);
	}
														
///////////////////////////////////////////////
//
//	UI operations
//
///////////////////////////////////////////////

	/**
		Updates adjustment state from widget states.
	**/
	void getMuiInput (Object src)
	{
	//	get settings of general options widgets

		adjstate.trigmode = dox_mode.getTheVar ().get ();

		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar ()).get ();

		adjstate.triginput = lst_triggerinput.getTheVar ().get ();

		if (src == null || src == ni_framerate)
		{
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar ()).get ();
		}
		// With src null, both rate widgets are read and the retrigger period, read second, sets
		// framerate.
		if (src == null || src == ni_trigerate)
		{
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar ()).get ();
		}

		super.getMuiInput (src);
	}

	///////////////////////////////////////////////

	/**
		Updates widget states from setting states.
	**/
	void setMuiInput ()
	{
	//	push camera settings to widgets

		dox_mode.setVar (new RefIntVar (adjstate.trigmode));

		ni_framerate.setVar (new RefDblVar (adjstate.framerate));

		ni_trigerate.setVar (new RefDblVar (adjstate.framerate));

		ni_exposure.setVar (new RefDblVar (adjstate.exposure));

		lst_triggerinput.setVar (new RefIntVar (adjstate.triginput));

		lst_triggermode.setVar (new RefIntVar (((KodakMegaplusState) camstate).trigMode));

	//	push general options settings to widgets

		super.setMuiInput ();
	}

	///////////////////////////////////////////////

	/**
		Updates widget enables based on kind of input.
		Must call parent method after implementation.
	**/
	void setMuiDisable (
		CameraState pcams,
		Kpxvidstate pvids)
	{
		KodakMegaplusState cams = (KodakMegaplusState) pcams;

	//	get system state

		boolean active = pan_camctrl.isChannelOpenOrOffline ();

		lst_triggermode.setActive (active, 0);

	//	get current widget enable states

		boolean mode_active = dox_mode.getActive ();
		// These enables are recorded before being recomputed, so that a widget that has just
		// become active can bring its tab forward.
		boolean frameRate_active = ni_framerate.getActive ();
		boolean exposure_active = ni_exposure.getActive ();
		boolean triggerInput_active = lst_triggerinput.getActive ();
		boolean triggerRate_active = ni_trigerate.getActive ();		

		dox_mode.setActive (
			active && cams.trigSource == 65 && (cams.trigMode == IntX.CC ('C','D') || cams.trigMode == IntX.CC ('T','R')),
			0);
		ni_framerate.setActive (
			active && cams.trigSource == 65 && adjstate.trigmode == 'c' && adjstate.triginput == 'n' && (cams.trigMode == IntX.CC ('C','D') || cams.trigMode == IntX.CC ('D','E') || cams.trigMode == IntX.CC ('T','R')),
			0);
		ni_exposure.setActive (
			active && cams.trigSource == 65 && cams.trigMode == IntX.CC ('C','D'),
			0);
		lst_triggerinput.setActive (
			active && cams.trigSource == 65 && (cams.trigMode == IntX.CC ('C','D') || cams.trigMode == IntX.CC ('D','E') || cams.trigMode == IntX.CC ('T','R')),
			0);		
		// Only edge triggers use the retrigger period. The flip shows it in place of the frame
		// rate, and both edit the same value.
		ni_trigerate.setActive (adjstate.triginput == '+' ||adjstate.triginput == '-', 0);
		flp_framerate.setFlip (adjstate.triginput == '+' ||adjstate.triginput == '-'
			? 't' : 'f');														

	//	show the tab that contains a newly activated widget

		if (	!mode_active && dox_mode.getActive ()
			||	!frameRate_active && ni_framerate.getActive ()
			||	!exposure_active && ni_exposure.getActive ()
			||	!triggerInput_active && lst_triggerinput.getActive ()
			||	!triggerRate_active && ni_trigerate.getActive ())		
		{
			try
			{
				// The constructor calls this before the cards exist, so null cards must be
				// skipped.
				if (card != null && card0 != null)
				{
					card.setCard ("Capt");
					card0.setCard ("Trig");
				}
			}
			catch (IllegalArgumentException exc)
			{
			}
		}

	//	propagate to base class

		super.setMuiDisable (pcams, pvids);
	}

	///////////////////////////////////////////////

	/**
		Updates widget constraints from current settings.
	**/
	void setConstraints (
		CameraState pcams,
		Kpxvidstate pvids)
	{
		KodakMegaplusState cams = (KodakMegaplusState) pcams;

	//	update the time range for a single frame

		double tmin = 0.0512;
		double tmax = 0.;

		// Controlled exposure is bounded by a 16-bit count times the largest divider 2^7 times
		// 0.0256 ms: 65536 * 128 * 0.0256 = 214748.36 ms.
		if (cams.trigMode == IntX.CC ('C','D'))
		{
		//	exposure time limited by divider
			tmax = Math.pow (2.,16.)*Math.pow (2.,7.)*0.0256;
		}
		else if (cams.readoutMode == 2)
		{
			// Readout mode 1 allows twice this, 64.872 ms. If no branch applies, tmax stays 0 and
			// the exposure limits are left unchanged.
			tmax = 32.436;
		}
		else
		if (cams.readoutMode == 1)
		{
			tmax = 64.872;
		}

		if (tmax != 0.)
		{
			ni_exposure.setConstraintsAndFix (
				new MoiConstraintDblTime (tmin, tmax));

			adjstate.exposure = Math.min (
				tmax, Math.max (
					tmin, adjstate.exposure));
		}

		ni_framerate.setConstraintsAndFix (
			new MoiConstraintDblFreq (0.01, adjstate.maxframerate));
		ni_trigerate.setConstraintsAndFix (
			new MoiConstraintDblFreq (0.01, adjstate.maxframerate));

		// The frame rate is clamped to the same range given to both rate widgets. Both widgets
		// edit the one framerate field.
		adjstate.framerate = Math.min (
			adjstate.maxframerate, Math.max (
				0.01, adjstate.framerate));
	}

///////////////////////////////////////////////
//
//	Startup operations
//
///////////////////////////////////////////////

	/**
		Format image type or board-specific parameters to camera,
		and thence to user-interface widgets.
	**/
	void formatToCameraAndWidgets (
		CameraState pcams,
		Kpxvidstate pvids)
	{
		KodakMegaplusState cams = (KodakMegaplusState) pcams;

	//---- setup camera

	//	mode

		if (	submodel == 792
			||	submodel == 794
			||	submodel == 795
			||	submodel == 798)
		{
		}
		else
		if ((byte) pvids.vidimage.mt.arg[0] != 0)
		{
			cams.readoutMode = 2;
		}
		else
		{
			cams.readoutMode = 1;
		}

	//	exposure mode

		if ((pvids.xcdxxformat.PRINC & 4) == 0)
		{
			cams.exposeMode = 80;
		}
		else
		{
			cams.exposeMode = 78;
		}

	//	bitdepth

		cams.bitdepth = pvids.vidformat.dat.pixbits[0][0][1];

	//---- setup adjustment state

		double tickTimeBase1 = 6.36e-05;
		// 512 / 20 MHz gives one tick of 25.6 us. ratecalc uses the same base, so the two must
		// stay equal.
		double tickTimeBase20MHZ = 512./20000000.;

		int extcmsb = pvids.xcdxxformat.exsync & 0xffff;
		int expesb = pvids.xcdxxformat.prin & 0xffff;
		int divexp = (pvids.xcdxxformat.PRINC & 0x380) >> 7;
		// Example: exsync 1000, prin 1000 and divider 0 give 0.0256 s for each. That is a 25.6 ms
		// exposure and 1 / 0.0512 = 19.53 Hz.
		double exposureTime = extcmsb*tickTimeBase20MHZ*Math.pow (2., divexp);
		double frameTime = expesb*tickTimeBase20MHZ*Math.pow (2., divexp);

		adjstate.exposure = exposureTime*1000;							// in milliseconds
		adjstate.framerate = 1/(exposureTime + frameTime);				// in Hertz

	//	if not generating periodic pulses,
	//	reset back to defaults

		if (	(pvids.xcdxxformat.PRINC & 2) == 0
			&&	pvids.vidformat.is.fieldperiodicity == 1)
		{
			// Without periodic pulses the saved pulse timings mean nothing, so the rate reverts to
			// 30 Hz in single shot.
			adjstate.framerate = 30;

			adjstate.trigmode = 's';
		}

		// A format taking 2 frames per trigger is what cameraToFormatAndWidgets writes for double
		// exposure, so it is read back as that mode.
		if ((byte) (pvids.vidformat.is.framespertrigger-1) == 1)
		{
			cams.trigMode = IntX.CC ('D','E');
		}

		// Only bits 0x10, 0x02 and 0x01 are decoded here. The edge triggers also set 0x02, so 3 and
		// 19 read back as rising and falling edge.
		switch (pvids.xcdxxformat.PRINC & 0x13)
		{
		case 0:
		case 16:
			adjstate.triginput = 'b';										// exposure on snap
			adjstate.trigmode = 's';
			break;

		case 1:
		case 3:
			adjstate.triginput = '+';										// exposure on rising edge
			adjstate.trigmode = 's';
			break;

		case 17:
		case 19:
			adjstate.triginput = '-';										// exposure on falling edge
			adjstate.trigmode = 's';
			break;

		case 2:
		case 18:
			adjstate.triginput = 'n';										// continuous
			adjstate.trigmode = 'c';
			break;
		}

		framemode (pvids);

	//	update camera widgets

		super.formatToCameraAndWidgets (pcams, pvids);
	}

	///////////////////////////////////////////////

	/**
		Update camera and format to user-interface widgets.
	**/
	void cameraToFormatAndWidgets (
		CameraState pcams,
		Kpxvidstate pvids)
	{
		KodakMegaplusState cams = (KodakMegaplusState) pcams;

	//---- update data source

		int newmodel = 0;

		// readoutMode and bitdepth pick the generic submodel (769, 771, 770 or 772) and the frame
		// limits. The submodels tested below keep their own number.
		if (cams.readoutMode == 1)
		{
			if (cams.bitdepth == 8)
				newmodel = 769;
			else
				newmodel = 771;

			adjstate.maxframerate = 15;
			adjstate.frameinlines = 1024;
		}
		else
		{
			if (cams.bitdepth == 8)
				newmodel = 770;
			else
				newmodel = 772;

			adjstate.maxframerate = 30;
			adjstate.frameinlines = 512;
		}
		if (submodel == 792)
		{
			newmodel = submodel;
		}
		if (submodel == 794
			|| submodel == 795)
		{
			newmodel = submodel;
		}
		if (submodel == 796
			|| submodel == 797)
		{
			newmodel = submodel;
		}
		if (submodel == 798)
		{
			newmodel = submodel;
		}
		if (submodel == 799)
		{
			newmodel = submodel;
		}

		if (pxlib != null)
		{
			try
			{
				// A template state for the chosen submodel, built on the current format and
				// resolution. A failure is only logged and the update continues.
				Kpxvidstate fg = new Kpxvidstate ();

				Kpxdevinfo devinfo = new Kpxdevinfo ();
				devinfo.model = 5;
				devinfo.submodel = newmodel;
			
				fg.vidformat = pvids.vidformat;
				fg.vidres = pvids.vidres;

				pxlib.initStateCopy (
					0, 0,									// unitmap base & number
					fg,
					devinfo, "default",						// device family & default mode
					31232);
			
			}
			catch (JpxerrnoException exc)
			{
				ErrLog.post ((Component) this, exc);
			}
		}

	//	data mode

		if (	cams.trigMode == IntX.CC ('C','S')
			|| cams.trigSource != 65)
		{
			// In Continuous camera mode, or with trigSource other than 65, the board neither
			// generates pulses nor takes a trigger.
			adjstate.trigmode = 's';

			pvids.xcdxxformat.PRINC &= ~2;
			adjstate.triginput = 'n';
			pvids.xcdxxformat.PRINC &= ~1;
		}

	//	exposure mode

		if (cams.exposeMode != 80)
		{
			// Exposure mode 80 corresponds to PRINC bit 4 clear. formatToCameraAndWidgets applies
			// the reverse mapping.
			pvids.xcdxxformat.PRINC |= 4;
		}
		else if ((pvids.xcdxxformat.PRINC & 4) != 0)
		{
			pvids.xcdxxformat.PRINC &= ~4;
		}


	//	no delay for external trigger

		pvids.vidformat.is.framespertrigger = 1;
		pvids.xcdxxformat.PRINC &= ~8;

	//	enable offset to externally triggered pulse

		if (	(	cams.trigMode == IntX.CC ('T','R')
				||	cams.trigMode == IntX.CC ('C','D')
				||	cams.trigMode == IntX.CC ('D','E'))
			&&	cams.trigSource == 65)
		{
			pvids.xcdxxformat.PRINC |= 8;
		}

		// Double exposure takes 2 frames per trigger and needs no board pulses or external
		// trigger.
		if (cams.trigMode == IntX.CC ('D','E'))
		{	pvids.vidformat.is.framespertrigger = 2;

			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			pvids.xcdxxformat.PRINC &= ~3;
		}

	//---- update adjustment state
	
	//	frame rate

		if (	cams.trigMode != IntX.CC ('C','S')
			&&	cams.trigSource == 65)
		{
			adjstate.framerate = 30;

			if (cams.trigMode == IntX.CC ('D','E'))
			{
				// The denominator is in microseconds, with line length in pixels divided by 20 per
				// microsecond. Example: zero delays, 512 lines and 1000 pixels per line give 1028
				// * 1000 / 20 = 51400 us, which is 19.46 Hz.
				adjstate.maxframerate = 1e6/(adjstate.delay1 + cams.transferpulsedelay + cams.transferpulsewidth + (2*adjstate.frameinlines + 4)*adjstate.lineinpixels/20.);
				adjstate.framerate = adjstate.maxframerate;
			}

			ratecalc (cams, pvids);
		}

		framemode (pvids);

	//---- update camera widgets

		super.cameraToFormatAndWidgets (pcams, pvids);
	}

	///////////////////////////////////////////////

	/**
		Update adjstate and user-interface widgets to camera
		and, if necessary, update pending kpxvidstate to
		agree with camera and user-interface widgets.
	**/
	void widgetsToCameraAndFormat (
		CameraState pcams,
		Kpxvidstate pvids,
		Object src)
	{
		KodakMegaplusState cams = (KodakMegaplusState) pcams;

		// The low 16 bits are rebuilt from scratch on every call. Any flag not set again below
		// ends up cleared, including the divider when ratecalc is skipped.
		pvids.xcdxxformat.PRINC &= ~0xffff;
		pvids.xcdxxformat.EXSYNC &= ~0xffff;

	//---- update system state

	//	data source

		if (adjstate.trigmode == 'c')
		{
			pvids.xcdxxformat.PRINC |= 2;
		}

	//	exposure mode

		if (cams.exposeMode != 80)
		{
			pvids.xcdxxformat.PRINC |= 4;
		}

	//	trigger input and pulse generation

		if (	cams.trigMode != IntX.CC ('C','S')
			&&	cams.trigSource == 65)
		{
		//	only recalculate frame rate if not adjusting it
			if (src != ni_framerate
				&&	src != ni_trigerate
				&&	cams.trigMode == IntX.CC ('D','E'))
			{
				adjstate.framerate = 1e6/(adjstate.delay1 + cams.transferpulsedelay + cams.transferpulsewidth + (2*adjstate.frameinlines + 4)*adjstate.lineinpixels/20.);
			}

			if (src == ni_exposure)
			{
			//	changing the exposure resets the frame rate
			
				adjstate.framerate = 30;
			}

			// Choosing an edge or button trigger forces single shot, and choosing continuous
			// forces trigger 'n'. This keeps external triggering and periodic pulses from both
			// being selected.
			if (src == lst_triggerinput && pxlib != null && adjstate.triginput != 'n')
			{
				adjstate.trigmode = 's';
			}

		//	if going from external triggering to continuous,
		//	first disable external trigger

			if (src == dox_mode && pxlib != null && adjstate.trigmode == 'c')
			{
				adjstate.triginput = 'n';
			}

			// '+' and '-' both enable pulses and the external trigger, and bit 0x10 picks the
			// falling edge. 'b' clears both bits. 'n' clears only the trigger bit, so a continuous
			// setting keeps bit 2.
			switch (adjstate.triginput)
			{
			case '+':
				pvids.xcdxxformat.PRINC |= 2;
				pvids.xcdxxformat.PRINC |= 1;

				pvids.xcdxxformat.PRINC &= ~0x10;
				break;

			case '-':
				pvids.xcdxxformat.PRINC |= 2;
				pvids.xcdxxformat.PRINC |= 1;

				pvids.xcdxxformat.PRINC |= 0x10;
				break;

			case 'b':
				pvids.xcdxxformat.PRINC &= ~1;

				pvids.xcdxxformat.PRINC &= ~2;
				break;

			case 'n':
				pvids.xcdxxformat.PRINC &= ~1;
				break;
			}

			ratecalc (cams, pvids);
		}

		if (	(	cams.trigMode == IntX.CC ('T','R')
				||	cams.trigMode == IntX.CC ('C','D')
				||	cams.trigMode == IntX.CC ('D','E'))
			&&	cams.trigSource == 65)
		{
			pvids.xcdxxformat.PRINC |= 8;
			pvids.vidformat.is.framerate = IntX.doubleToRatio (adjstate.framerate, 1073741824, 0);
		}
		else
	
	//	update format frame rate to conform to camera readout mode

		if (cams.readoutMode == 2)
		{
			// Used when the board does not time the frames. Two-channel readout gets twice the
			// one-channel value, matching its maximum of 30 Hz against 15 Hz.
			pvids.vidformat.is.framerate = IntX.doubleToRatio (300., 1073741824, 0);
		}
		else
		{
			pvids.vidformat.is.framerate = IntX.doubleToRatio (150., 1073741824, 0);
		}

	//	update camera widgets

		framemode (pvids);

		super.widgetsToCameraAndFormat (pcams, pvids, src);
	}

	///////////////////////////////////////////////

	/**
		Update dependent parameters based on frame mode.
	**/
	private void framemode (Kpxvidstate vidstate)
	{
		// Maps the trigger bits to field periodicity. Bit 8 clear gives 1. Bits 8+1 give 8 when
		// continuous or 2 when single shot. Bits 8+2 without 1 give 1, and bit 8 alone gives 4.
		// Other combinations keep the previous value.
		if ((vidstate.xcdxxformat.PRINC & 8) == 0)
		{
			vidstate.vidformat.is.fieldperiodicity = 1;
		}
		else if 
			((vidstate.xcdxxformat.PRINC & 9) 
				==  9
				&&	adjstate.trigmode == 'c')
		{
			vidstate.vidformat.is.fieldperiodicity = 8;
		}
		else if 
			((vidstate.xcdxxformat.PRINC & 9) 
				==  9
				&&	adjstate.trigmode == 's')
		{
			vidstate.vidformat.is.fieldperiodicity = 2;
		}
		else if 
			((vidstate.xcdxxformat.PRINC & 0xb) 
				==  10)
		{
			vidstate.vidformat.is.fieldperiodicity = 1;
		}
		else if 
			((vidstate.xcdxxformat.PRINC & 0xb) 
				==  8)
		{
			vidstate.vidformat.is.fieldperiodicity = 4;
		}
	}

	///////////////////////////////////////////////

	/**
		Calculate the frame rate.
	**/
	private void ratecalc (
		CameraState pcams,
		Kpxvidstate pvids)
	{
		// Converts the exposure time (ms) and frame rate (Hz) into counts of 25.6 us board ticks.
		// The exposure count goes to exsync, the rest of the frame to prin, and the shared
		// power-of-two divider to PRINC. With a 10 ms controlled exposure at 15 Hz: exposure is
		// (0.01 + 0.00002) / 2.56e-5 = 391 ticks, and the remainder is 2604 - 391 = 2212 ticks,
		// with no shift.
		KodakMegaplusState cams = (KodakMegaplusState) pcams;

	//	clear the imaging device's crystal divider

		pvids.xcdxxformat.PRINC &= ~0x380;
		pvids.xcdxxformat.prin &= ~0xffff;
		pvids.xcdxxformat.EXSYNC &= ~0x0000;
		pvids.xcdxxformat.exsync &= ~0xffff;

		double tickTimeBase1 = 6.36e-05;
		double tickTimeBase20MHZ = 512./20000000.;

	//  translate requested exposure rate into exposure and delay times

		double exposureTime = cams.exposure/1000.;								// generated exposure time
		// Controlled mode times the exposure from the panel's own setting, and Trigger mode from
		// the camera's. Both add 20 us. All other modes use the camera exposure as it is.
		if (cams.trigMode == IntX.CC ('C','D'))
		{
			exposureTime = adjstate.exposure/1000. + 2e-05;		// desired exposure time
		}
		if (cams.trigMode == IntX.CC ('T','R'))			// if frame on external trigger
		{
			exposureTime = cams.exposure/1000. + 2e-05;
		}
		double extcmsb = exposureTime/tickTimeBase20MHZ;			// exposure time in clock ticks

	//	if using double exposure, set short pulse

		if (cams.trigMode == IntX.CC ('D','E'))
		{
			// Double exposure sends only a 2-tick (51.2 us) pulse, whatever exposure is set.
			extcmsb = 2;
		}

	//	remaining frame time in clock ticks

		double expesb = Math.max (												// non-rounded pulse time
			0., 1/(tickTimeBase20MHZ*adjstate.framerate) - extcmsb);	// parameter can not go negative

	//	scale both counts down by the crystal divider until they fit in 16 bits

		int shift = 0;

		// Divide both tick counts by two per step until each fits a 16-bit counter, at most 7
		// times. At 0.01 Hz the frame is 3906250 ticks and needs shift 6 (61035 ticks); shift 5
		// would still give 122070.
		while (	shift < 7)
		{
			if ((int) extcmsb <= 0xFFFF && (int) expesb <= 0xFFFF)
			{	break;
			}

			shift ++;
			extcmsb /= 2;
			expesb /= 2;
		}

		// If 7 halvings were not enough, the shift is held at 7, the largest value the 3-bit
		// divider field 0x380 can hold, and both counts are capped at 0xFFFF.
		if (shift >= 7)
		{
			shift = 7;
			extcmsb = Math.min (extcmsb, 0xFFFF);
			expesb = Math.min (expesb, 0xFFFF);
		}

		if (	cams.trigMode == IntX.CC ('T','R')
			||	cams.trigMode == IntX.CC ('C','D'))
		{
			double framesec1 = 1/30.;									// minimum frame time in seconds
			if (cams.readoutMode == 1)
			{
				framesec1 = 1/15.;
			}

			// In Trigger and Controlled modes the rest of the frame is held to at least one
			// readout time: 1/30 s, or 1/15 s when readoutMode is 1. At shift 0 that is 1303 or
			// 2605 ticks.
			if ((int) expesb < Math.ceil (framesec1/(tickTimeBase20MHZ*Math.pow (2., shift))))
			{
				expesb = Math.ceil (framesec1/(tickTimeBase20MHZ*Math.pow (2., shift)));
			}

			// The exposure pulse is held to at least 2 undivided ticks. That is 2 at shift 0, and
			// 1 at any larger shift.
			if ((int) extcmsb < Math.ceil (2/Math.pow (2., shift)))
			{
				extcmsb = Math.ceil (2/Math.pow (2., shift));
			}
		}

		// Counts up to 0xFFFF become negative shorts above 32767. formatToCameraAndWidgets reads
		// them back with & 0xffff, so they must be treated as unsigned.
		pvids.xcdxxformat.exsync = (short) (int) extcmsb;
		pvids.xcdxxformat.prin = (short) (int) expesb;
		// Divider exponent goes in bits 7..9. formatToCameraAndWidgets decodes it as (PRINC &
		// 0x380) >> 7.
		pvids.xcdxxformat.PRINC |= (shift << 7);
	}

///////////////////////////////////////////////
//
//	Widget operations
//
///////////////////////////////////////////////

	/**
		Calls for pending changes in UI input widgets.
		Should pass source to parent.
	**/
	public void muiAction (
		Object source,
		Object arg,
		Object extra)
	{
		if (source == lst_triggermode)
		{
		//	mirror the selection into the camera control's trigger mode widget

			pan_camctrl.lst_triggermode.setVar (new RefIntVar (lst_triggermode.getTheVar ().get ()));

			// The camera control panel handles trigger mode changes. This copy only mirrors its
			// widget and forwards the event.
			pan_camctrl.muiAction (pan_camctrl.lst_triggermode, null);
		}
		else
		{
			// adjstate must be updated before the base class reacts to the change.
			if (source instanceof MuiInput)
			{	getMuiInput (source);
			}

			super.muiAction1 (source, arg);
		}
	}

///////////////////////////////////////////////
//
//	Nested classes
//
///////////////////////////////////////////////

	/**
		White balance panel with built-in color calibration modes.
	**/
	static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
	{
		private final PIXCIDXXKodakES10Adjust2 owner;

		public WhiteBalance2Panel (
			PIXCIDXXKodakES10Adjust2 owner,
			CameraControlPanel campan,
			Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo imgvork, PIXCIDXXWhiteBalanceParms parmvar,
			int options)
		{
			super (campan, pxlib, imageobj, imgvork, parmvar, options);

			this.owner = owner;
		}

	///////////////////////////////////////////////
	//
	//	Operations
	//
	///////////////////////////////////////////////

		/**
			Enumerates filter modes and their parameters.

			@param modeno Filter/compound mode number (0..n-1).
			@param wbc Method fills in with the color correction setup for this mode.
			@return true if a valid mode is returned; else false if no more valid modes.
		**/
		protected boolean enumModeParms (int modeno, PIXCIDXXWhiteBalanceParms.WBC wbc)
		{
			// indexToTriplet packs three 8-bit mode numbers, and -1 marks the end of the modes.
			if (indexToTriplet (modeno) == -1)
			{
				return (false);
			}

			int filtmode1 = (indexToTriplet (modeno) >> 16) & 0xff;
			int filtmode2 = (indexToTriplet (modeno) >> 8) & 0xff;
			int filtmode3 = (indexToTriplet (modeno) >> 0) & 0xff;

			wbc.vidimage = new Kpxvidimage ();

			// The interpolation setting is skipped when option bit 0x200 is set.
			if ((options & 0x200) == 0)
			{
				switch (filtmode3)
				{
				case 0:

					wbc.vidimage.bp.arg[0] = (byte) 27;

					break;

				case 1:	

					wbc.vidimage.bp.arg[0] = (byte) 51;

					break;

				case 2:	

					wbc.vidimage.bp.arg[0] = (byte) 15;

					break;

				case 3:

					wbc.vidimage.bp.arg[0] = (byte) 18;

					break;

				case 4:	

					wbc.vidimage.bp.arg[0] = (byte) 0;

					break;
				}
			}

			// The first two mode numbers combine into one case index, with the second ranging over
			// _ncqmodes() values.
			switch (filtmode1*_ncqmodes ()+filtmode2)
			{
			case 2:

				wbc.vidimage.wb.brightreference[0][0] = 5254;		// white tile
				wbc.vidimage.wb.brightreference[0][1] = 3919;
				wbc.vidimage.wb.brightreference[0][2] = 1734;

				wbc.vidimage.wb.brighttarget[0][0] = 4092;		// target white
				wbc.vidimage.wb.brighttarget[0][1] = 4060;
				wbc.vidimage.wb.brighttarget[0][2] = 3996;

				wbc.vidimage.wb.darkreference[0][0] = 0;

				wbc.vidimage.wb.gamma[0][0] = 1000;

				wbc.vidimage.cs.mode = 0;	// color interpolation
				wbc.vidimage.cs.order = 1;

				wbc.vidimage.wb.mode = 3;
				break;

			case 3:

				wbc.vidimage.wb.brightreference[0][0] = 5254;		// white tile
				wbc.vidimage.wb.brightreference[0][1] = 3919;
				wbc.vidimage.wb.brightreference[0][2] = 1734;

				wbc.vidimage.wb.brighttarget[0][0] = 4092;		// target white
				wbc.vidimage.wb.brighttarget[0][1] = 4060;
				wbc.vidimage.wb.brighttarget[0][2] = 3996;

				wbc.vidimage.wb.darkreference[0][0] = 0;

				wbc.vidimage.wb.gamma[0][0] = 1000;

				wbc.ccintorgb[1][1] = 0.6411492278374196;
				wbc.ccintorgb[1][2] = 0.5714419989530658;
				wbc.ccintorgb[1][3] = -0.20443924843444372;
				wbc.ccintorgb[1][4] = 0.;

				wbc.ccintorgb[2][1] = -0.21187939280047058;
				wbc.ccintorgb[2][2] = 1.3727510149743831;
				wbc.ccintorgb[2][3] = -0.1271643801197952;
				wbc.ccintorgb[2][4] = 0.;

				wbc.ccintorgb[3][1] = -0.4473850571174844;
				wbc.ccintorgb[3][2] = -0.224634210533644;
				wbc.ccintorgb[3][3] = 1.4770754419372425;
				wbc.ccintorgb[3][4] = 0.;

				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;

				wbc.vidimage.wb.mode = 3;
				break;

			case 4:

				wbc.vidimage.wb.brightreference[0][0] = 4064;		// white tile
				wbc.vidimage.wb.brightreference[0][1] = 4494;
				wbc.vidimage.wb.brightreference[0][2] = 1969;

				wbc.vidimage.wb.brighttarget[0][0] = 4104;		// target white
				wbc.vidimage.wb.brighttarget[0][1] = 4072;
				wbc.vidimage.wb.brighttarget[0][2] = 4008;

				wbc.vidimage.wb.darkreference[0][0] = 0;

				wbc.vidimage.wb.gamma[0][0] = 1000;

				wbc.vidimage.cs.mode = 0;	// color interpolation
				wbc.vidimage.cs.order = 1;

				wbc.vidimage.wb.mode = 3;
				break;

			case 5:

				wbc.vidimage.wb.brightreference[0][0] = 4084;		// white tile
				wbc.vidimage.wb.brightreference[0][1] = 4508;
				wbc.vidimage.wb.brightreference[0][2] = 2074;

				wbc.vidimage.wb.brighttarget[0][0] = 4078;	// target white
				wbc.vidimage.wb.brighttarget[0][1] = 4110;
				wbc.vidimage.wb.brighttarget[0][2] = 4174;

				wbc.vidimage.wb.darkreference[0][0] = 0;

				wbc.vidimage.wb.gamma[0][0] = 1000;

				wbc.ccintorgb[1][1] = 0.7040840414738245;
				wbc.ccintorgb[1][2] = 0.43998542664384727;
				wbc.ccintorgb[1][3] = -0.15935253327996118;
				wbc.ccintorgb[1][4] = (double) 0;

				wbc.ccintorgb[2][1] = -0.2490360862513205;
				wbc.ccintorgb[2][2] = 1.286137069977111;
				wbc.ccintorgb[2][3] = -0.019140922459420884;
				wbc.ccintorgb[2][4] = (double) 0;

				wbc.ccintorgb[3][1] = -0.38770592779247975;
				wbc.ccintorgb[3][2] = -0.1661972466632173;
				wbc.ccintorgb[3][3] = 1.5015088478061538;
				wbc.ccintorgb[3][4] = (double) 0;

				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;

				wbc.vidimage.wb.mode = 3;
				break;

			case 6:

				wbc.vidimage.wb.brightreference[0][0] = 6531;		// white tile
				wbc.vidimage.wb.brightreference[0][1] = 3223;
				wbc.vidimage.wb.brightreference[0][2] = 2194;

				wbc.vidimage.wb.brighttarget[0][0] = 4108;	// target white
				wbc.vidimage.wb.brighttarget[0][1] = 4076;
				wbc.vidimage.wb.brighttarget[0][2] = 4140;

				wbc.vidimage.wb.darkreference[0][0] = 0;

				wbc.vidimage.wb.gamma[0][0] = 1000;

				wbc.vidimage.cs.mode = 0;	// color interpolation
				wbc.vidimage.cs.order = 1;

				wbc.vidimage.wb.mode = 3;
				break;

			case 7:

				wbc.vidimage.wb.brightreference[0][0] = 6829;		// white tile
				wbc.vidimage.wb.brightreference[0][1] = 3174;
				wbc.vidimage.wb.brightreference[0][2] = 1861;

				wbc.vidimage.wb.brighttarget[0][0] = 4098;	// target white
				wbc.vidimage.wb.brighttarget[0][1] = 4130;
				wbc.vidimage.wb.brighttarget[0][2] = 4194;

				wbc.vidimage.wb.darkreference[0][0] = 0;

				wbc.vidimage.wb.gamma[0][0] = 1000;

				wbc.ccintorgb[1][1] = 0.8413770899711371;
				wbc.ccintorgb[1][2] = 1.3161770479410773;
				wbc.ccintorgb[1][3] = -0.9553474940288369;
				wbc.ccintorgb[1][4] = 0.;

				wbc.ccintorgb[2][1] = -0.5818629319538333;
				wbc.ccintorgb[2][2] = 2.4201769118220176;
				wbc.ccintorgb[2][3] = -0.8281777618104438;
				wbc.ccintorgb[2][4] = 0.;

				wbc.ccintorgb[3][1] = -1.4202105895127657;
				wbc.ccintorgb[3][2] = 0.7459928821815448;
				wbc.ccintorgb[3][3] = 1.0916760711818918;
				wbc.ccintorgb[3][4] = 0.;

				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;

				wbc.vidimage.wb.mode = 3;
				break;

			default:

				wbc.vidimage.wb.gamma[0][0] = 1000;

				wbc.vidimage.cs.mode = 0;	// color interpolation
				wbc.vidimage.cs.order = 1;

				wbc.vidimage.wb.mode = 3;
				break;
			}

		//	if requested neutral interpolation, then
		//	substitute the identity matrix

			if (wbc.vidimage.cs.mode == 0)
			{
				PIXCIDXXWhiteBalance2Panel.setIdentity (wbc.ccintorgb);
			}

		//	user color space matrix starts as the correction matrix

			LinearAlgebra.copy (wbc.ccintorgb, wbc.csintorgb);
			wbc.saturation = 100;

		//	spread the same values to the other derived channels

			for (int ccc = 0; ccc < 2; ccc++)
			{
				// Copies channel 0 settings across all three components of rows 0 and 1.
				wbc.vidimage.wb.gamma[ccc][2] = 
				wbc.vidimage.wb.gamma[ccc][1] = 
				wbc.vidimage.wb.gamma[ccc][0] = wbc.vidimage.wb.gamma[0][0];

				wbc.vidimage.wb.darkreference[ccc][2] =  
				wbc.vidimage.wb.darkreference[ccc][1] = 
				wbc.vidimage.wb.darkreference[ccc][0] = wbc.vidimage.wb.darkreference[0][0];

				wbc.vidimage.wb.brighttarget[ccc][0] = wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[ccc][1] = wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[ccc][2] = wbc.vidimage.wb.brighttarget[0][2];

				wbc.vidimage.wb.brightreference[ccc][0] = wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[ccc][1] = wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[ccc][2] = wbc.vidimage.wb.brightreference[0][2];
			}

			return (true);
		}
	}
}
