/*
 * Builds a Swing adjust panel that pairs a serial camera-control panel with frame-grabber capture
 * settings. It translates between the panel's trigger, exposure and rate values and packed integer
 * words in the camera formatting structure. The constructor restores per-unit state from the
 * shared keeper as clones, builds the widgets, and then calls getMuiInput and setMuiDisable before
 * laying out the cards. widgetsToCameraAndFormat encodes exposure and idle time as 16-bit tick
 * counts that share a power-of-two exponent, and formatToCameraAndWidgets decodes the same words
 * back. dispose writes the edited clones back to the keeper, which is how the next panel for the
 * same unit receives them.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/*
 * Adjust panel for a Kodak Megaplus 6.3i camera connected to a PIXCI frame grabber.
 */
class PIXCIDXXKodak63IAdjust
	extends XCAPCaptureAdjust2
	implements
	MuiInputee
	{
	/*
	----------------------------------------------------------------------------
	Register keeper of last-used settings.
	----------------------------------------------------------------------------
	*/
	final PIXCIDXXKodak63IParms keeper = PIXCIDXXKodak63IParms.keeper;

	/**
	 * Mirrors the camera state's trigMode code. Changes to it are forwarded to the camera
	 * control's own trigger-mode list rather than stored in this panel's state.
	 */
	MuiListInput lst_videomode;
	MuiDoxInput dox_trigmode;
	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	/**
	 * Bound to the same adjstate.framerate as ni_framerate. flp_framerate shows only one of the
	 * two, and it shows this one when an edge trigger input is chosen.
	 */
	MuiNumInput ni_trigerate;
	MuiListInput lst_triginput;
	MuiFlip flp_framerate;

	/**
	 * Working copy of the panel settings, either cloned from the keeper or newly created. The
	 * constructor also assigns it to captadjparms, so both names refer to one object.
	 */
	PIXCIDXXKodak63IState adjstate = null;

	/**
	 * Camera serial control, built from the cloned camstate and the unit's serial parameters. It
	 * is also stored in camctrl, and dispose reads the camera state back from it.
	 */
	KodakMegaplusControl2 pan_camctrl;
	/**
	 * The outer card holder has the Capt and Preset cards, and card0 holds the Buf, Res and Trig
	 * cards inside Capt. setMuiDisable switches both so that Trig is shown.
	 */
	MuiCard card;
	MuiCard card0;
	MuiBoxN box_trig;

	public
	PIXCIDXXKodak63IAdjust
		(MuiFrame fparent,
		Kpxlib kpxlib,
		VideoImageObj vidimg,
		ImageVorkerVideo vidgrab,
		int options,
		int modelid,
		String title)
		{
		// getUnitID is used right after this call to index the keeper arrays, so the base must be
		// constructed first.
		super (fparent, kpxlib, vidimg, vidgrab, true, options);
		/*
		------------------------------------------------------------------------
		Setup last known state of this adjust panel.
		------------------------------------------------------------------------
		*/
		if ( ((options & 1) != 0) ||
			keeper.adjstate [getUnitID()] == null)
			captadjparms =
			adjstate = new PIXCIDXXKodak63IState();
		else {
			// The panel edits a clone, so the keeper's saved copy stays unchanged until dispose
			// stores a new clone. Option bit 1, or having no saved state, gives fresh defaults
			// instead.
			captadjparms =
			adjstate =
				(PIXCIDXXKodak63IState)
				keeper.adjstate [getUnitID()].clone();
			}
		/*
		------------------------------------------------------------------------
		Setup last known state of the camera and of the serial port.
		------------------------------------------------------------------------
		*/
		if ( ((options & 1) != 0) ||
			keeper.camstate [getUnitID()] == null)
			keeper.camstate [getUnitID()] =
				new KodakMegaplusState();
		// Bit 4 resets only the serial-port parameters, while bit 1 resets the camera state above,
		// so the two can be cleared independently.
		if ( ((options & 4) != 0) ||
			keeper.rs232parm [getUnitID()] == null)
			keeper.rs232parm [getUnitID()] = new RS232SerialControlParms();
		// The panel works on its own clone of the camera state, which it passes to the control
		// panel.
		camstate =
			(KodakMegaplusState) keeper.camstate [getUnitID()].clone();
		// When option bit 0x40 is set, 256*32 is passed to the control panel, otherwise 0. The
		// same bit also defers setHooks to the end of the constructor.
		camctrl = pan_camctrl = new KodakMegaplusControl2 (
			this,
			(KodakMegaplusState) camstate,
			keeper.rs232parm [getUnitID()],
			"6.3i",
			((options & 0x40) != 0) ? 256*32 : 0);
		/*
		------------------------------------------------------------------------
		Widgets for Camera Sync Trigger.
		------------------------------------------------------------------------
		*/
		final MoiFrases frases = new MoiFrases (getClass());
		// The list is bound to a RefIntVar seeded from the camera state's trigMode. Its items
		// carry two-character codes built by IntX.CC, and setMuiDisable and the format methods
		// compare against those codes.
		lst_videomode = new MuiListInput (this,
			new RefIntVar (((KodakMegaplusState) camstate).trigMode),
			frases, "Camera Trigger Mode",
			MuiStyle.intWidth, true, 32);
		lst_videomode.addItem (frases, "Continuous", IntX.CC ('C', 'S'));
		lst_videomode.addItem (frases, "Controlled", IntX.CC ('C', 'D'));
		lst_videomode.addItem (frases, "Trigger", IntX.CC ('T', 'R'));
		lst_videomode.fixVar();
		lst_videomode.setTip (frases,
			"Camera's operating mode; a duplicate of the Trigger Mode " +
			"control for convenience. See the " +
			"Redlake (Kodak) MASD camera's manual for more " +
			"information.");
		// Stores 's' or 'c' in adjstate.trigmode. widgetsToCameraAndFormat turns 'c' into bit 0x2
		// of the first initial argument.
		dox_trigmode = new MuiDoxInput (this,
			new RefIntVar (adjstate.trigmode), -1, true, 131072);
		dox_trigmode.addItem (frases, "Single Shot", 's', true);
		dox_trigmode.addItem (frases, "Continuous", 'c', true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip (frases,
			"In camera modes where initiation of each exposure " +
			"is controlled externally (to the camera), " +
			"whether the frame grabber is to continuously " +
			"generate periodic exposure pulses.");
		// The item characters 'n', '+' and '-' go to adjstate.triginput. When encoded, '+' becomes
		// bit 0x1 and '-' becomes bits 0x1 and 0x10.
		lst_triginput = new MuiListInput (this,
			new RefIntVar (adjstate.triginput), frases, "Trigger Input",
			MuiStyle.intWidth, true, 32);
		lst_triginput.addItem (frases, "None", 'n');
		lst_triginput.addItem (frases, "Rising Edge", '+');
		lst_triginput.addItem (frases, "Falling Edge", '-');
		lst_triginput.fixVar();
		lst_triginput.setTip (frases,
			"In camera modes where initiation of each exposure " +
			"is controlled externally (to the camera), " +
			"how each single exposure is to be triggered: " +
			"By clicking Snap (no external trigger), " +
			"the rising edge of an external trigger, " +
			"or the falling edge of an external trigger.");
		/*
		----------------------------------------------------------------------------
		Widgets for frame rate and exposure.
		----------------------------------------------------------------------------
		*/
		ni_framerate = new MuiNumInput (this, frases,
			"Controlled Frame Rate", null,
			new RefDblVar (adjstate.framerate),
			new MoiConstraintDblFreq (2.0e-3, 1.349527665317139),
			new MoiStrDblFreq ('f', 3, MuiStyle.intWidth,
				786438,
				262144, 262144),
			new MoiIncDecDbl (1.0, 1.0, 5, 4),
			MuiStyle.intWidth,
			-1069481952);
		// The rate is held in hertz, between 0.002 and 1.349527665317139. Both format methods
		// substitute that upper value when they reset the rate.
		ni_framerate.setTip (frases,
			"In camera modes " +
			"where the initiation of each " +
			"exposure is controlled externally " +
			"(to the camera) " +
			"and " +
			"where the frame grabber is generating " +
			"periodic exposure pulses, " +
			"the period, or rate, of the exposure pulses.");
		// Uses the same adjstate.framerate as ni_framerate, so the two widgets show one value
		// under different labels and formats.
		ni_trigerate = new MuiNumInput (this, frases,
			"Min. Retrigger Period", null,
			new RefDblVar (adjstate.framerate),
			new MoiConstraintDblFreq (2.0e-3, 1.349527665317139),
			new MoiStrDblFreq ('f', 3, MuiStyle.intWidth,
				786528,
				32, 262144),
			new MoiIncDecDbl (1.0, 1.0, 5, 4),
			MuiStyle.intWidth,
			-1069481952);
		ni_trigerate.setTip (frases,
			"The minimum period after application of one trigger " +
			"during which " +
			"any additional triggers to the frame grabber " +
			"are ignored.");
		// Exposure is held in milliseconds. setMuiConstraints replaces these 1 to 100000 limits
		// with tighter ones in Controlled mode.
		ni_exposure = new MuiNumInput (this, frases,
			"Controlled Exposure", null,
			new RefDblVar (adjstate.exposure),
			new MoiConstraintDblTime (1.0, 100000.0),
			new MoiStrDblTime ('f', 3, MuiStyle.intWidth,
				15,
				2, 2),
			new MoiIncDecDbl (1.0),
			MuiStyle.intWidth,
			-1069481952);
		ni_exposure.setTip (frases,
			"In camera modes " +
			"where " +
			"the duration of each exposure " +
			"is controlled externally (to the camera) " +
			"and by the frame grabber, " +
			"the duration of the exposure pulses.");
		// The flip holds both rate widgets in one grid cell, and setMuiDisable selects 't' or 'f'.
		flp_framerate = new MuiFlip ();
		flp_framerate.addFlip ('f', ni_framerate);
		flp_framerate.addFlip ('t', ni_trigerate);
		/*
		------------------------------------------------------------------------
		Set latest number values from camera,
		and set disabling and selections appropriate for that camera.
		------------------------------------------------------------------------
		*/
		getMuiInput (null);
		// Runs while card and card0 are still null. The four-argument setMuiDisable checks both
		// for null before switching cards.
		setMuiDisable (camstate);
		/*
		------------------------------------------------------------------------
		Assemble grab card.
		------------------------------------------------------------------------
		*/
		box_trig = new MuiBoxN (frases, "Trigger", new GridBagLayout(),
			3407872);
		// Rows stack in column 0 in the order added, because RELATIVE is used for the row.
		AwtX.gridBagAdd (box_trig, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, lst_videomode);
		AwtX.gridBagAdd (box_trig, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, lst_triginput);
		AwtX.gridBagAdd (box_trig, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd (box_trig, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd (box_trig, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, dox_trigmode,
			MuiStyle.getScaledVerticalInsets(50));
		final MuiBoxN resBox = new MuiBoxN (frases, "Resolution",
			new GridBagLayout(), 3407872);
		AwtX.gridBagAdd (resBox, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoiall,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd (resBox, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoisub);
		card0 = new MuiCard (393216);
		card0.addCard (frases,  "Buf", "Capt Buf", box_bufs);
		card0.addCard (frases,  "Res", "Capt Res", resBox);
		card0.addCard (frases, "Trig", "Capt Trig", box_trig);
		card = new MuiCard (1310720);
		// The Capture card nests card0 and the live controls in a border panel.
		card.addCard (frases, "Capt", new MuiBox1 (frases, "Capture",
				new MuiBorderPanel (null, null, card0, null, box_live)));
		card.addCard (frases, "Preset", pan_saved);
		/*
		------------------------------------------------------------------------
		Assemble display.
		------------------------------------------------------------------------
		*/
		swingSetLayout (new BorderLayout());
		swingAdd (BorderLayout.CENTER, new MuiBox1 (title, pan_camctrl));
		// The west box is titled with the board name when no image is given, and otherwise with
		// the configured model name for the image's unit.
		swingAdd (BorderLayout.WEST,
			new MuiBox1 ((vidimg == null) ?
				kpxlib.getBoardName() :
				kpxlib.modelName (kpxlib.getConfModel (vidimg.getUnitID()), true),
				card));
		pack();
		setDefaultLocation();
		setVisible (true);
		// When bit 0x40 is set, hooks are not installed here, and the overriding setHooks then
		// shows the control panel first.
		if ( (options & 0x40) == 0)
			super.setHooks();
		}

	@Override
	protected void
	setHooks()
		{
		// The control panel's showAndTell runs before the base hooks only when bit 0x40 was given.
		if (((_options & 0x40) != 0) &&
				pan_camctrl instanceof KodakMegaplusControl2)
			pan_camctrl.showAndTell();
		super.setHooks();
		}

	@Override
	public void
	dispose()
		{
		// Saves the state to the keeper under this unit before the control panel is disposed,
		// because the camera state is read from the control panel.
		if (pan_camctrl != null)
			{
			try {
			// If the control returns a different state type, the cast fails and the saved camera
			// state keeps its previous value.
			keeper.camstate [getUnitID()] = (KodakMegaplusState) pan_camctrl.getCameraState();
			} catch (ClassCastException e) {}
			keeper.rs232parm [getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
			// Stores a clone, so later edits to adjstate cannot reach the keeper.
			keeper.adjstate [getUnitID()] = (PIXCIDXXKodak63IState) adjstate.clone();
			}
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		super.dispose();
		}

	public static int
	getAdjustPanelType()
		{ return (TYPECAMERACUSTOM); }

	@Override
	protected void
	snapExsyncParameters (
		RefString ret,
		Object [] args)
		{
		// Delegates to the base with the Trigger box and the mode list.
		snapParameters (ret, args, box_trig, lst_videomode);
		}

	/*
	===============================================================================
	MuiInputee methods.
	===============================================================================
	*/
/**
*Obtain user's main parameters from the user interface.
*@param source			Source of call,
*						which determines some parameters
*						and button states.
*/
@Override
void
getMuiInput (
	final Object source)
	{
	// Reads every widget into adjstate. With a null source both rate widgets are read, and the
	// retrigger widget is read last, so its value is the one kept. Otherwise only the widget that
	// fired writes framerate.
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	if (source == null || source == ni_framerate)
		adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	if (source == null || source == ni_trigerate)
		adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
	super.getMuiInput (source);
	}

/**
*Set user interface to show the
*current adjust and camera parameters.
*/
@Override
void
setMuiInput()
	{
	// Pushes the camera trigger code and the adjstate values into the widgets, and both rate
	// widgets receive the same framerate.
	lst_videomode.updateVar (((KodakMegaplusState) camstate).trigMode);
	dox_trigmode.updateVar (adjstate.trigmode);
	ni_framerate.updateVar (adjstate.framerate);
	ni_trigerate.updateVar (adjstate.framerate);
	ni_exposure.updateVar (adjstate.exposure);
	lst_triginput.updateVar (adjstate.triginput);
	super.setMuiInput();
	}

/**
*Update disablement of user interface to
*correspond to a camera state.
*/
@Override
void
setMuiDisable (
	final CameraState camstate,
	final Jxcformat jxcparms,
	final Jpxcamcard camparms,
	final Jpxvidmode vidparms)
	{
	// open comes from the control panel. When it is false, every widget below that is gated on
	// open becomes inactive.
	final KodakMegaplusState kodakstate = (KodakMegaplusState) camstate;
	final boolean open = pan_camctrl.isChannelOpenOrOffline();
	lst_videomode.setActive (open, 0);
	// Recording the previous activity lets the code detect a widget turning on, which triggers the
	// card switch below.
	final boolean
		old_trigmode_active = dox_trigmode.getActive(),
		old_framerate_active = ni_framerate.getActive(),
		old_exposure_active = ni_exposure.getActive(),
		old_triginput_active = lst_triginput.getActive(),
		old_trigerate_active = ni_trigerate.getActive();
	// Under the 'C','S' code the single/continuous and trigger-input widgets are off. The rate
	// widget is on under 'C','D' and 'T','R', and the exposure widget only under 'C','D'.
	dox_trigmode.setActive (
		open && kodakstate.trigMode != IntX.CC ('C', 'S'),
		0);
	ni_framerate.setActive (
		open &&
			(
			kodakstate.trigMode == IntX.CC ('C', 'D') ||
			kodakstate.trigMode == IntX.CC ('T', 'R')
			),
		0);
	ni_exposure.setActive (
		open &&
			kodakstate.trigMode == IntX.CC ('C', 'D'),
		0);
	lst_triginput.setActive (
		open && kodakstate.trigMode != IntX.CC ('C', 'S'),
		0);
	// The retrigger period ignores both open and the camera mode. It depends only on whether an
	// edge trigger input is chosen.
	ni_trigerate.setActive (
		adjstate.triginput == '+' || adjstate.triginput == '-',
		0);
	flp_framerate.setFlip (
		(adjstate.triginput == '+' || adjstate.triginput == '-') ?
			't' : 'f');
	/*
	----------------------------------------------------------------------------
	Focus cards to ensure items easy to edit.
	----------------------------------------------------------------------------
	*/
	if ((dox_trigmode.getActive() && !old_trigmode_active) ||
		(ni_framerate.getActive() && !old_framerate_active) ||
		(ni_exposure.getActive() && !old_exposure_active) ||
		(lst_triginput.getActive() && !old_triginput_active) ||
		(ni_trigerate.getActive() && !old_trigerate_active))
		{
		try {
		// The cards are null during the constructor's call, so the switch is skipped then. Any
		// IllegalArgumentException from setCard is ignored.
		if (card != null && card0 != null)
			{
			card.setCard ("Capt");
			card0.setCard ("Trig");
			}
		} catch (final IllegalArgumentException e) {}
		}
	super.setMuiDisable (camstate, jxcparms, camparms, vidparms);
	}

/**
*Update constraints of widgets to
*correspond to parameter values of a camera state.
*/
@Override
void
setMuiConstraints (
	final CameraState camstate,
	final Jxcformat jxcparms,
	final Jpxcamcard camparms,
	final Jpxvidmode vidparms)
	{
	final KodakMegaplusState kodakstate = (KodakMegaplusState) camstate;
	final double
		minexposure, maxexposure;
	// In Controlled mode the limits follow the encoding. 0.4096 ms is 8 ticks of 0.0512 ms. The
	// maximum is 65536 ticks times 2^7 times 0.0512 ms, about 429496.73 ms.
	if (kodakstate.trigMode == IntX.CC ('C', 'D'))
		{
		minexposure = 0.4096;
		maxexposure = Math.pow (2.0, 16.0) * Math.pow (2.0, 7.0) * 0.0512;
		}
	else
		{
		minexposure =    1.0;
		maxexposure = 100000.0;
		}
	ni_exposure.setConstraintsAndFix (
		new MoiConstraintDblTime (minexposure, maxexposure));
	// Clamps the existing exposure into the new range. For example, 0.2 ms becomes 0.4096 ms in
	// Controlled mode.
	adjstate.exposure =
		Math.min (maxexposure, Math.max (minexposure, adjstate.exposure));
	super.setMuiConstraints (camstate, jxcparms, camparms, vidparms);
	}

@Override
void
formatToCameraAndWidgets (
	final CameraState camstate,
	final Jxcformat jxcparms,
	final Jpxcamcard camparms,
	final Jpxvidmode vidparms,
	final Jpxvidparm grabparms)
	{
	final KodakMegaplusState kodakstate = (KodakMegaplusState) camstate;
	/*
	----------------------------------------------------------------------------
	Interpret trigger input, if camera is driven externally.
	----------------------------------------------------------------------------
	*/
	adjstate.triginput = 'n';
	// An external trigger is recognized only for periodic mode 2 with bit 0x1 set, and bit 0x10
	// then selects the falling edge.
	if (jxcparms.pxform.periodic == 2 &&
		(camparms.initialargs [0] & 0x1) == 0x1)
		{
		if ((camparms.initialargs [0] & 0x10) == 0x10)
			adjstate.triginput = '-';
		else
			adjstate.triginput = '+';
		}
	/*
	----------------------------------------------------------------------------
	Interpret trigger mode, single shot or continuous.
	----------------------------------------------------------------------------
	*/
	if ((camparms.initialargs [0] & 0x2) == 0)
		adjstate.trigmode = 's';
	else
		adjstate.trigmode = 'c';
	/*
	----------------------------------------------------------------------------
	Restore exposure mode.
	----------------------------------------------------------------------------
	*/
	if ((camparms.initialargs [0] & 0x4) == 0)
		kodakstate.exposeMode = 'P';
	else
		kodakstate.exposeMode = 'N';
	/*
	----------------------------------------------------------------------------
	Restore image resolution.
	----------------------------------------------------------------------------
	*/
	kodakstate.bitdepth = jxcparms.pxform.pixbits [0];
	/*
	----------------------------------------------------------------------------
	Restore controlled exposure and frame rate.
	----------------------------------------------------------------------------
	*/
	final double tmin = 0.001;
	final double tinc = 512.0 / 1E07;
	// Unpacks the upper 16 bits of each word and the 3-bit exponent in bits 7 to 9. Each tick is
	// 5.12e-5 s scaled by 2^expon. For example, counts of 195 and 19335 at exponent 0 give 9.984
	// ms of exposure and a rate of 1/(0.009984+0.989952), about 1.000064 Hz.
	final int trigexp = (camparms.initialargs [1] >> 16) & 0xffff;
	final int frameri = (camparms.initialargs [0] >> 16) & 0xffff;
	final int expon = (camparms.initialargs [0] & 0x0380) >> 7;
	double dv_exposure = trigexp * tinc * Math.pow (2, expon);
	double dv_framerate = frameri * tinc * Math.pow (2, expon);
	adjstate.exposure = dv_exposure * 1000;

/* calculate close approximation of allowed rate */
	adjstate.framerate = (1.0 / (dv_exposure + dv_framerate));
	// When the shutter code is 'O','N', 0.015 s is added to the period. The example above then
	// gives about 0.98528 Hz.
	if (kodakstate.shutter == IntX.CC ('O', 'N'))
		adjstate.framerate = (1.0 / (dv_exposure + dv_framerate + 0.015));
	/*
	----------------------------------------------------------------------------
	Restore frame rate, if not driven externally.
	----------------------------------------------------------------------------
	*/
	if (
			(camparms.initialargs [0] & 0x2) == 0 &&
			jxcparms.pxform.periodic == 1)
		{
		// Without bit 0x2 and with periodic 1, the camera is taken as Continuous and the rate is
		// reset to the upper limit. Every other case becomes Controlled, so this path never yields
		// the 'T','R' code.
		kodakstate.trigMode = IntX.CC ('C', 'S');
		adjstate.framerate = 1.349527665317139;
		adjstate.trigmode = 's';
		}
	else
		{
		kodakstate.trigMode = IntX.CC ('C', 'D');
		}
	}

/**
*Update camera and formatting structures from the widgets' values.
* @param camstate	Camera state.
* @param jxcparms	Frame grabber formatting parameter structure.
* @param camparms	Camera formatting parameter structure.
* @param vidparms	Video formatting parameter structure.
* @param grabparms	Current frame grabber parameter.
*/
@Override
void
cameraToFormatAndWidgets (
	final CameraState camstate,
	final Jxcformat jxcparms,
	final Jpxcamcard camparms,
	final Jpxvidmode vidparms,
	final Jpxvidparm grabparms)
	{
	// Same as widgetsToCameraAndFormat with a null source, so the rate is not reset as it would be
	// after an exposure edit.
	widgetsToCameraAndFormat (camstate, jxcparms, camparms, vidparms, grabparms, null);
	}

@Override
protected void
updateFromCamera (
	final Object source)
	{
	// Refreshes through the base updateFromMui.
	super.updateFromMui (source);
	}

/**
*Update camera and formatting structures from widgets values.
* @param camstate	Destination camera state.
* @param jxcparms	Frame grabber formatting parameter structure,
*					valid for and to be updated for the camera.
* @param camparms	Camera formatting parameter structure,
*					valid for and to be updated for the camera.
* @param vidparms	Video formatting parameter structure,
*					an input or an output.
* @param grabparms	Current frame grabber parameter,
*					an input or an output.
* @param source		Source widget,
*					used to distinguish exposure and frame rate entries.
*/
@Override
void
widgetsToCameraAndFormat (
	final CameraState camstate,
	final Jxcformat jxcparms,
	final Jpxcamcard camparms,
	final Jpxvidmode vidparms,
	final Jpxvidparm grabparms,
	final Object source)
	{
	final KodakMegaplusState kodakstate = (KodakMegaplusState) camstate;
	/*
	----------------------------------------------------------------------------
	Encode trigger and exposure options into the initial arguments.
	----------------------------------------------------------------------------
	*/
	camparms.initialargs [0] = 0;
	// Both words are rebuilt from zero, so any bit not set below ends up cleared.
	camparms.initialargs [1] = 0;
	// The continuous bit 0x2 is set only outside the 'C','S' camera mode.
	if (adjstate.trigmode == 'c')
		{
		if (kodakstate.trigMode != IntX.CC ('C', 'S'))
			camparms.initialargs [0] |= 0x2;
		}
	if (kodakstate.exposeMode != 'P')
		camparms.initialargs [0] |= 0x4;
	/*
	----------------------------------------------------------------------------
	Setup controlled exposure, frame rate, and trigger.
	----------------------------------------------------------------------------
	*/
	if ( (source == ni_exposure))
		adjstate.framerate = 1.349527665317139;
	// After an exposure edit the rate has just been reset to its upper limit, 1.349527665317139
	// Hz, so the idle count below is recomputed from the new exposure.
	final double tmin = 0.001;
	final double tinc = 512.0 / 1E07;
	// Exposure comes from the camera state's milliseconds, except in Controlled mode, where the
	// panel's value is used. Either way it is converted to seconds.
	double dv_exposure = kodakstate.exposure / 1000.0;

if ( 	kodakstate.trigMode == IntX.CC ('C', 'D') )
	dv_exposure = adjstate.exposure / 1000.0;

	// period and framerate hold tick counts of 5.12e-5 s: exposure ticks, and the idle ticks that
	// fill the rest of one frame. For example, 10 ms at 1 Hz gives 195.3125 and 19335.9375. A rate
	// too high for the exposure gives a negative idle count, which is clamped to 0.
	double period = (dv_exposure / tinc);
	double framerate = 1.0 / (tinc * adjstate.framerate) - period;
	if (framerate < 0) framerate = 0;

	// halve both counts until they fit in 16 bits, counting the exponent
	int expon;
	// At 0.002 Hz with 195 exposure ticks, the idle count is about 9765430. After seven halvings
	// it is about 76292, still over 65535, so the loop stops at 7 and the count is clamped.
	for (expon = 0; expon < 7 &&
		((int) period > 65535 || (int) framerate > 65535);
		expon++)
		{
		period /= 2;
		framerate /= 2;
		}
	if (expon >= 7)
		{
		expon = 7;
		period = Math.min (period, 65535);
		framerate = Math.min (framerate, 65535);
		}
	/*
	----------------------------------------------------------------------------
	Protect against truncation problems.
	----------------------------------------------------------------------------
	*/
	if ( (kodakstate.trigMode == IntX.CC ('C', 'D')) ||
		(kodakstate.trigMode == IntX.CC ('T', 'R')) )
		{
		// In Controlled and Trigger modes, idle time is raised to at least 0.741 s of scaled ticks
		// and exposure to at least 8 ticks at exponent 0. At exponent 0 the idle minimum is
		// ceil(0.741/5.12e-5), which is 14473 ticks.
		final double monotime = 0.741;
		if ((int) framerate < Math.ceil (monotime / (tinc * Math.pow (2, expon))))
			framerate = Math.ceil (monotime / (tinc * Math.pow (2, expon)));
		if ((int) period < Math.ceil (8 / Math.pow (2, expon)))
			period = Math.ceil (8 / Math.pow (2, expon)); 
		}
	// The casts truncate, and the packing mirrors the unpacking in formatToCameraAndWidgets:
	// exposure goes in the upper half of the second word, idle ticks in the upper half of the
	// first.
	camparms.initialargs [1] |= (int) period << 16;
	camparms.initialargs [0] |= expon << 7;
	camparms.initialargs [0] |= (int) framerate << 16;

	/*
	----------------------------------------------------------------------------
	Select periodic mode and external trigger.
	----------------------------------------------------------------------------
	*/
	jxcparms.pxform.periodic = 1;
	// Periodic 1 is the default. Single shot outside 'C','S' gives 4, and an edge trigger input
	// overrides that with 2 and also forces bits 0x1 and 0x2.
	if (kodakstate.trigMode != IntX.CC ('C', 'S') &&
			adjstate.trigmode == 's')
		{
		jxcparms.pxform.periodic = 4;
		}
	if (kodakstate.trigMode != IntX.CC ('C', 'S') &&
			adjstate.triginput != 'n')
		{
		jxcparms.pxform.periodic = 2;
		camparms.initialargs [0] |= 0x1;
		camparms.initialargs [0] |= 0x2;
		if (adjstate.triginput == '-')
			camparms.initialargs [0] |= 0x10;
		}
	/*
	----------------------------------------------------------------------------
	Video timing and timeout.
	----------------------------------------------------------------------------
	*/
	if (kodakstate.trigMode == IntX.CC ('T', 'R') ||
		kodakstate.trigMode == IntX.CC ('C', 'D'))
		jxcparms.pxform.vbfields = (int) (adjstate.framerate * 10);
	else
		jxcparms.pxform.vbfields = 13;
	// vbfields is ten times the rate, truncated, in Controlled or Trigger mode, and 13 otherwise.
	// timeout is twice ceil(100/vbfields), with vbfields floored at 1. For example, 1 Hz gives 10
	// and a timeout of 20, 13 gives 16, and 0.05 Hz gives 0 and a timeout of 200.
	jxcparms.pxform.vbsecs = 10;
	jxcparms.timeout =
		(2 * (int) Math.ceil(100.0 / Math.max(1, jxcparms.pxform.vbfields))) + 0;
	}


/**
* Update state in response to user changes (or similar).
* @param source Source of the widget, including <i>this</i>.
* @param data1 Widget specific information, or <i>null</i> if none.
* @param data2 Additional callback data.
*/
@Override
public void
muiAction (
	final Object source,
	final Object data1,
	final Object data2)
	{
	if (source == lst_videomode)
		{
		// Copies the choice into the control panel's trigger list and runs its action, so the
		// camera control applies the mode change. This panel's other widgets are not read on this
		// path.
		pan_camctrl.lst_triggermode.updateVar (lst_videomode.getTheVar().get());
		pan_camctrl.muiAction (pan_camctrl.lst_triggermode, null, null);
		}
	else
		{
		/*
		================================================================================
		Update modified input, if originating from a mui.
		================================================================================
		*/
		if (source instanceof MuiInput)
			getMuiInput (source);
		/*
		----------------------------------------------------------------------------
		Forward to superclass.
		----------------------------------------------------------------------------
		*/
		super.muiAction1 (source, data1);
		}
	}
}
