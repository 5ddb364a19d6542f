import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Adjustments window for a Basler A210 camera.
 * For the Toucan model it adds an additional tab for white-balance control.
 *
 *<br><br>
 * Camera States:<br>
 * <pre>
 * keeper.camstate[uid] : model-specific parameter values
 * keeper.adjstate[uid] : capture adjust parameter values
 * keeper.rs232parm[uid] : serial control parameter values
 * keeper.toucanparms[uid] : white balance values for the Toucan model
 * </pre>
 */
class PIXCIDXXBaslerA210CAdjust extends XCAPCaptureAdjust2
		implements MuiInputee {

	final PIXCIDXXBaslerA210CParms keeper = PIXCIDXXBaslerA210CParms.keeper;

	/** Full field triggering mode. */
	MuiDoxInput dox_trigmode;
	/** Desired frame rate in fps for periodic triggering. */
	MuiNumInput ni_framerate;
	/** Actual exposure time of a single frame. */
	MuiNumInput ni_exposure;
	/** Minimum time between triggers at DXX level. */
	MuiNumInput ni_trigerate;
		/** Special external trigger. */
	MuiListInput lst_triginput;
		/** Exposure mode. */
	MuiListInput lst_expmode;
	/** Fields for alternate frame rate control when external trigger selected. */
	MuiFlip flp_framerate;
		/** Camera submodel. */
	int submodel;

		/** Capture adjust parameters. */
	PIXCIDXXBaslerA210CState adjstate = null;
		/** RS-232 control panel. */
	CameraControlRS232 pan_camctrl;
		/** Panel cards. */
	MuiCard card, card0;
		/** Trigger parameters Panel box. */
	MuiBoxN box_trig;

/**
 * Create a capture adjust panel.
 */
public PIXCIDXXBaslerA210CAdjust (
	MuiFrame	frame,
	Kpxlib		kp,
	VideoImageObj		fg,
	ImageVorkerVideo		imgv,
	int			opts,
	int			submodel,
	String		cntrlname)
{
	// ========== Construct ==========
	super(frame,kp,fg,imgv,true,opts);
	this.submodel = submodel;

		/* Camera state parms */
	if (((opts & 1) != 0) || keeper.camstate[getUnitID()] == null)
		keeper.camstate[getUnitID()] = new BaslerA210CState();
	// Bit 0 of opts discards saved states. Otherwise the panel works on the clone of the saved
	// adjust state, and the keeper entry is replaced only in dispose.
	if ( ((opts & 1) != 0) || keeper.adjstate[getUnitID()] == null)
		captadjparms =
			adjstate = new PIXCIDXXBaslerA210CState();
	else
		captadjparms =
			adjstate = (PIXCIDXXBaslerA210CState)
			keeper.adjstate[getUnitID()].clone();

		/* RS-232 control parms */
	if ( ((opts & 4) != 0) || keeper.rs232parm[getUnitID()] == null)
		keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();

		/* Working copy of the camera state. */
	camstate =
		(BaslerA210CState)
		keeper.camstate[getUnitID()].clone();

		/* Toucan white balance parameters. */
	if ( (submodel == 2338)
	  && (((opts & 1) != 0) || keeper.toucanparms[getUnitID()] == null))
		keeper.toucanparms[getUnitID()] =
		PIXCIDXXToucanWBParms.getKeeperCopy();

		// ========== RS-232 Window Control ==========
	String modelname = "";
	switch (submodel) {
	case 2335:
		modelname = "A210";
		break;
	case 2337:
		modelname = "A210";
		break;
	case 2338:
		modelname = "A210";
		break;
	case 2340:
		modelname = "A201";
		break;
	}
	camctrl =
	pan_camctrl =
		new BaslerA210CControl(
			this,
			(BaslerA210CState) camstate,
			keeper.rs232parm[getUnitID()],
			cntrlname,
			modelname,
			((opts & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0));

		// ==== Exposure mode
	MoiFrases moiCamMode = new MoiFrases(getClass());
	lst_expmode = new MuiListInput(this,
		new RefIntVar(((BaslerA210CState) camstate).expmode),
		moiCamMode,
		"Camera Exp. Mode", MuiStyle.intWidth, true, 32);
	lst_expmode.addItem(moiCamMode, "Free Run Prog.",
		IntX.CC('p','f'));
	lst_expmode.addItem(moiCamMode, "EXSYNC Level",
		IntX.CC('l','x'));
	lst_expmode.addItem(moiCamMode, "EXSYNC Prog.",
		IntX.CC('p','x'));
	lst_expmode.fixVar();
	lst_expmode.setTip(moiCamMode,
		"Camera's operating mode; a duplicate of the " +
		"Exposure Mode control for convenience. " +
		"See the Basler camera's manual for more information.");

		// ==== Full-frame triggering mode.
	dox_trigmode = new MuiDoxInput(this,
		new RefIntVar(adjstate.trigmode),
		-1,
		true,
		131072);
	dox_trigmode.addItem(moiCamMode, "Single Shot", 's', true);
	dox_trigmode.addItem(moiCamMode, "Continuous", 'c', true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(moiCamMode,
		"In camera modes where initiation of each exposure " +
		"is controlled externally (to the camera), whether the " +
		"frame grabber is to continuously generate periodic exposure pulses.");

		// ==== Special external trigger input.
	lst_triginput = new MuiListInput(this,
		new RefIntVar(adjstate.triginput),
		moiCamMode,
		"Trigger Input", MuiStyle.intWidth, true, 32);
	lst_triginput.addItem(moiCamMode, "None",'n');
	lst_triginput.addItem(moiCamMode, "Rising Edge",'+');
	lst_triginput.addItem(moiCamMode, "Falling Edge",'-');
	lst_triginput.fixVar();
	lst_triginput.setTip(moiCamMode,
		"In camera modes where initiation of each " +
		"exposure is controlled externally (to the camera), how each single exposure " +
		"is to be triggered: By clicking Snap (no external trigger), the rising edge " +
		"of an external trigger, or the falling edge of an external trigger.");

		// ==== Camera frame rate.
	ni_framerate = new MuiNumInput(this,
		moiCamMode,
		"Controlled Frame Rate", null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq( .536, 32.),
		new MoiStrDblFreq('f',3,MuiStyle.intWidth,
			786438,
			262144,
			262144),
		new MoiIncDecDbl(1.,1.,5,4),
		MuiStyle.intWidth,
		-1069481952);
	ni_framerate.setTip(moiCamMode,
		"In camera modes where the initiation of each " +
		"exposure is controlled externally (to the camera) and " +
		"where the frame grabber is generating periodic exposure pulses, " +
		"the period, or rate, of the exposure pulses.");

		// ==== Minimum Re-trigger Period.
	ni_trigerate = new MuiNumInput(this,
		moiCamMode,
		"Min. Retrigger Period", null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq( .536, 32.),
		new MoiStrDblFreq('f',3,MuiStyle.intWidth,
			786528,
			32,
			262144),
		new MoiIncDecDbl(1.,1.,5,4),
		MuiStyle.intWidth,
		-1069481952);
	ni_trigerate.setTip(moiCamMode,
		"The minimum period after application of one trigger during " +
		"which any additional triggers to the frame grabber are ignored.");

		// ==== Exposure Time.
	ni_exposure = new MuiNumInput(this,
		moiCamMode,
		"Controlled Exposure", null,
		new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime( 139.6, 4.*Math.pow(2,7)* Math.pow(2,16)/25.),
		new MoiStrDblTime('f',3,MuiStyle.intWidth,
			15,
			2,
			1),
		new MoiIncDecDbl(1.),
		MuiStyle.intWidth,
		-1069481952);
	ni_exposure.setTip(moiCamMode,
		"In camera modes where the duration of each exposure is " +
		"controlled externally (to the camera) and by the frame grabber, " +
		"the duration of the exposure pulses.");

		// ==== Switch between rate and indep exposure.
	flp_framerate = new MuiFlip();
	flp_framerate.addFlip('f',ni_framerate);
	flp_framerate.addFlip('t',ni_trigerate);

		// =========== Layout ===============
			// ========== Update input data controls
		getMuiInput(null);
		// Widgets are read into adjstate first, so enabling is decided on their current values.
		setMuiDisable(camstate);

			// ===== Trigger Box
	box_trig = new MuiBoxN(
		moiCamMode,
		"Trigger",
		new GridBagLayout(),
		3407872);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,  GridBagConstraints.EAST, lst_expmode);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,  GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,  GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,  GridBagConstraints.EAST, lst_triginput);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,  GridBagConstraints.EAST, dox_trigmode,
			MuiStyle.getScaledVerticalInsets(50));

			// ==== Resolution Control
		MuiBoxN resBox = new MuiBoxN(
			moiCamMode,
			"Resolution",
			new GridBagLayout(),
			3407872);

		AwtX.gridBagAdd(resBox, 0, -1, 1, 1,  GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, btn_aoiall,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(resBox, 0, -1, 1, 1,  GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, btn_aoisub);

		// Buttons and field of cards.
	card0 = new MuiCard(393216);
	card0.addCard(moiCamMode, "Buf", "Capt Buf", box_bufs);
	card0.addCard(moiCamMode, "Trig", "Capt Trig", box_trig);

	// ==== Cards
	card =
		new MuiCard(1310720);
	card.addCard(moiCamMode, "Capt",
		new MuiBox1( moiCamMode, "Capture",
			new MuiBorderPanel(
				null,
				null,
				card0,
				null,
				box_live
				)));
	card.addCard(moiCamMode, "Preset", pan_saved);
	// Only submodel 2338 gets the white-balance tab, matching the keeper entry created for it
	// above.
	if (submodel == 2338) {		// add toucan WB panel
		card.addCard(moiCamMode, "Toucan",
			new MuiBox1( moiCamMode, "Toucan",
			new PIXCIDXXBaslerA201ToucanWBPanel(
				kp,
				fg,
				imgv,
				keeper.toucanparms[getUnitID()],
				true)));
	}

		// ======== Main Panel ======================
	swingSetLayout(new BorderLayout());
	swingAdd("Center", new MuiBox1( cntrlname, pan_camctrl));
	swingAdd("West", new MuiBox1(
		fg == null ?
		kp.getBoardName() :
		kp.modelName(kp.getConfModel(fg.getUnitID()),true),
		card));
	pack();

	setDefaultLocation();
	setVisible(true);
// With 0x40 set, the hooks are left to a later setHooks call, which first shows the control
// window.
if ((opts & 0x40) == 0)
	super.setHooks();
}

/**
 * Install hooks, first letting the control window show and tell when so optioned.
 */
protected void setHooks() {
	if ((_options & 0x40) != 0 &&
		pan_camctrl instanceof BaslerA210CControl)
	{
		((BaslerA210CControl) pan_camctrl).showAndTell();
	}
	super.setHooks();
}

/** Dispose of window. Saves parameters. */
public void dispose () {
	// State is read from the control panel before it is disposed. A camera state of another class
	// is ignored, and the keeper keeps its previous entry.
	if (pan_camctrl != null) {
		try {
			keeper.camstate[getUnitID()] = (BaslerA210CState)
				pan_camctrl.getCameraState();
		} catch (ClassCastException ex) {
		}

		keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)
			pan_camctrl.getRS232Parms();
		keeper.adjstate[getUnitID()] = (PIXCIDXXBaslerA210CState) adjstate.clone();
	}

	if (pan_camctrl != null)
		pan_camctrl.dispose();
	super.dispose();
}

/**
 * Get this panel's type.
 * @return Panel type.
 */
public static int getAdjustPanelType () {
	return TYPECAMERACUSTOM; }

		//============= Methods =======================

		//============= Widgets =======================
	/**
	 * Snap the exposure and triggering parameters
	 * from the trigger box widgets.
	 *
	 * @param ret	Parameter values string.
	 * @param parms		Parameter objects.
	 */
	protected void snapExsyncParameters (RefString ret, Object[] parms) {
		snapParameters(ret,parms,
			box_trig,
			lst_expmode);
	}
	/**
	 * Get current Mui input fields into adjustable parameter variable(s).
	 */
	void getMuiInput (Object source) {
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
			// ==== Capture
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
			// ==== Capture frame period
		if (source == null || source == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();

		// Both rate widgets write the same field. When source is null the retrigger widget is read
		// last, and its value wins.
		if (source == null || source == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

		super.getMuiInput(source);
	}
	/**
	 * Set Mui input fields to current adjustable parameter variable(s).
	 */
	void setMuiInput () {
		lst_expmode.updateVar(((BaslerA210CState) camstate).expmode);
		dox_trigmode.updateVar(adjstate.trigmode);
			// ==== Capture
		ni_framerate.updateVar(adjstate.framerate);
		// Both rate widgets show the same stored value, and flp_framerate shows one of them at a
		// time.
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
			// ===== Trigger Mode
		lst_triginput.updateVar(adjstate.triginput);
		super.setMuiInput();
	}

/** Disable & Enable Mui Input values based on current external parameter values. */
void setMuiDisable (CameraState camstate, Jxcformat xcapformat,
	Jpxcamcard camcard, Jpxvidmode vidmode)
{
	final BaslerA210CState cs = (BaslerA210CState) camstate;
		// ==== Camera exposure mode
	lst_expmode.setActive(
		pan_camctrl.isChannelOpenOrOffline(),
		0);

	// The prior states are kept so the trigger card is brought forward only for a widget that has
	// just become active.
	boolean dox_enbl = dox_trigmode.getActive();
	boolean lst_enbl = lst_triginput.getActive();
	boolean ni_framerate_enbl = ni_framerate.getActive();
	boolean ni_exposure_enbl = ni_exposure.getActive();
	boolean ni_trigerate_enbl = ni_trigerate.getActive();

		// ==== Internal trigger mode and rate
	dox_trigmode.setActive(
		cs.expmode != IntX.CC('p','f'),
		0);
	lst_triginput.setActive(
		cs.expmode != IntX.CC('p','f'),
		0);
	ni_framerate.setActive(
		cs.expmode != IntX.CC('p','f') &&
		adjstate.triginput == 'n' && adjstate.trigmode != 's',
		0);
	ni_exposure.setActive(
		cs.expmode == IntX.CC('l','x'),
		0);
	ni_trigerate.setActive(
		adjstate.triginput == '+' || adjstate.triginput == '-',
		0);
	// With an edge trigger the flip shows the retrigger period instead of the controlled rate.
	flp_framerate.setFlip(
		(adjstate.triginput == '+' || adjstate.triginput == '-') ?
		't' : 'f');
		// ==== Show the trigger card if a widget became active
	if (
		((dox_enbl != dox_trigmode.getActive()) &&
			dox_trigmode.getActive()) ||
		((lst_enbl != lst_triginput.getActive()) &&
			lst_triginput.getActive()) ||
		((ni_framerate_enbl != ni_framerate.getActive())) &&
			ni_framerate.getActive() ||
		((ni_trigerate_enbl != ni_trigerate.getActive())) &&
			ni_trigerate.getActive() ||
		((ni_exposure_enbl != ni_exposure.getActive())) &&
			ni_exposure.getActive()
		)
	{
		// A missing card name throws IllegalArgumentException, which is ignored, and the cards
		// stay as they are.
		try {
			if (card != null && card0 != null) {
				card.setCard("Capt");
				card0.setCard("Trig");
			}
		} catch (IllegalArgumentException ex) {}
	}
	super.setMuiDisable(camstate,
		xcapformat, camcard, vidmode);
}

/** Adjust active Mui Input value bounds based on current external parameter values. */
void setMuiConstraints (CameraState camstate, Jxcformat xcapformat,
	Jpxcamcard camcard, Jpxvidmode vidmode)
{
	final BaslerA210CState cs = (BaslerA210CState) camstate;
	double mins;
	double maxs;
	double minexp;
	double maxexp;
		// ==== Frame rate limits
	mins = .536;
	maxs = 1000. / BaslerA210CControl.infoMinFramePeriod(cs);
		// ==== Triggered frame rate
	ni_framerate.setConstraintsAndFix(
		new MoiConstraintDblFreq(mins,maxs));
	ni_trigerate.setConstraintsAndFix(
		new MoiConstraintDblFreq(mins,maxs));
		// ==== Exposure mode exposure time
	minexp = 20.;
	// 4 * 2^7 * 2^16 / 25 = 1342177.28, the same upper bound the exposure widget was built with.
	maxexp = 4.*Math.pow(2,7)* Math.pow(2,16)/25.;
	ni_exposure.setConstraintsAndFix(
		new MoiConstraintDblTime(minexp,maxexp));
		// ==== In case changed
	adjstate.framerate =
		Math.min(maxs, Math.max(mins, adjstate.framerate));
	// The new bounds apply only to the widgets, so the stored rate and exposure are clamped into
	// them as well.
	adjstate.exposure =
		Math.min(maxexp, Math.max(minexp, adjstate.exposure));
	super.setMuiConstraints(camstate,
		xcapformat, camcard, vidmode);
}

/** Process an otherwise unhandled Mui action.
	@param source Source MUI widget.
	@param value Action value.
	@param extra Action extra data specific to a <i>value</i>.
	*/
public void muiAction (Object source, Object value, Object extra) {
		// ==== Sync Capture widgets to Control widgets
	if (source == lst_expmode) {
		((BaslerA210CControl) pan_camctrl).lst_expmode.updateVar(
			lst_expmode.getTheVar().get());
		((BaslerA210CControl) pan_camctrl).muiAction(
			((BaslerA210CControl) pan_camctrl).lst_expmode, null, null);
		// Exposure mode changes are handled by the control panel's own action, so the capture
		// adjust processing below is skipped.
		return;
	}

		// ==== Individual widget
	if (source instanceof MuiInput)
		getMuiInput(source);
	super.muiAction1(source,value);
}

		//============= Transformations ===============
	/**
	 * Set camera state and controls from the current format values.
	 * @param camstate	The camera state.
	 * @param xcapformat	Capture format parameters.
	 * @param camcard	Camera format board parameters.
	 * @param vidmode	Video mode.
	 * @param vp		Video parameters.
	 */
	void formatToCameraAndWidgets (CameraState camstate,
		Jxcformat xcapformat, Jpxcamcard camcard, Jpxvidmode vidmode, Jpxvidparm vp) {
		final BaslerA210CState cs = (BaslerA210CState) camstate;
		// The high byte of binning is the X factor and the low byte the Y factor. Both must be
		// nonzero, or the divisions below throw ArithmeticException.
		int xfactor = (cs.binning & 0xFF00) >> 8;
		int yfactor = cs.binning & 0xFF;
		int xdim = cs.aoiWidth / xfactor;
		int ydim = cs.aoiHeight / yfactor;
		if (xdim != xcapformat.pxform.xdim) {
			cs.aoiWidth = xcapformat.pxform.xdim;
			// An odd width is stored doubled with X binning 2, so width / factor still gives the
			// format width: 641 becomes 1282 with factor 2. The Y branch does the same in the low
			// byte.
			if ((cs.aoiWidth & 1) != 0) {
				cs.aoiWidth *= 2;
				cs.binning =
					(cs.binning & 0x00FF) | 0x200;
			} else {
				cs.binning =
				(cs.binning & 0x00FF) | 0x100;
			}
		}
		if (ydim != xcapformat.pxform.ydim) {
			cs.aoiHeight = xcapformat.pxform.ydim;
			if ((cs.aoiHeight & 1) != 0) {
				cs.aoiHeight *= 2;
				cs.binning =
					(cs.binning & 0xFF00) | 0x2;
			} else {
				cs.binning =
					(cs.binning & 0xFF00) | 0x1;
			}
		}

		double dadjustableps = 4./adjstate.camclock;
		int intclks, frameclks;
		intclks = (camcard.initialargs[1] >> 16) & 0xFFFF;
		frameclks = (camcard.initialargs[0] >> 16) & 0xFFFF;
		// This reverses ratecalc. Bits 7-9 of word 0 hold the prescale exponent, and the upper
		// halves of words 1 and 0 hold the integration and gap counts. Each time is its count
		// times the clock step times 2^prescale.
		int prescale = (camcard.initialargs[0] & 0x0380) >> 7;
		double expsecs = intclks * dadjustableps * Math.pow(2, prescale);
		double interframesecs = frameclks * dadjustableps * Math.pow(2, prescale);
		// Exposure is kept in microseconds and rounded up to a whole one. The rate covers the
		// exposure plus the gap.
		adjstate.exposure = expsecs * 1.e6;
		double rexp = adjstate.exposure;
		adjstate.exposure = Math.ceil(adjstate.exposure);
		adjstate.framerate = 1./ (expsecs + interframesecs);
		// Only EXSYNC Level takes its exposure from the board counts. Other modes take it from the
		// camera state, scaled by 1000.
		if (cs.expmode != IntX.CC('l','x'))
			adjstate.exposure = cs.exposure * 1000.;
		// Bit 0 marks an external trigger and bit 4 the falling edge. Bit 4 without bit 0 still
		// means no external trigger.
		switch (camcard.initialargs[0] & 0x0011) {		/// only predefined
			case 0x0000:
				adjstate.triginput = 'n'; break;
			case 0x0001:
				adjstate.triginput = '+'; break;
			case 0x0010:
				adjstate.triginput = 'n'; break;
			case 0x0011:
				adjstate.triginput = '-'; break;
		}
		framemode(camstate, xcapformat, camcard);
	}
	/**
	 * Set format values and controls from the current camera state.
	 * @param camstate	The camera state.
	 * @param xcapformat	Updated capture format parameters.
	 * @param camcard	Updated camera format board parameters.
	 * @param vidmode	Video mode.
	 * @param vp		Updated video parameters.
	 */
	void cameraToFormatAndWidgets (CameraState camstate,
		Jxcformat xcapformat, Jpxcamcard camcard, Jpxvidmode vidmode, Jpxvidparm vp) {
		final BaslerA210CState cs = (BaslerA210CState) camstate;
		adjstate.maxframerate = 1000. / BaslerA210CControl.infoMinFramePeriod(cs);
		int xfactor = (cs.binning & 0xFF00) >> 8;
		int yfactor = cs.binning & 0xFF;
		xcapformat.pxform.xdim = cs.aoiWidth / xfactor;
		xcapformat.pxform.ydim = cs.aoiHeight / yfactor;
		// Free run has no grabber trigger: single shot, no trigger input, and bits 0 and 1
		// cleared.
		if (cs.expmode == IntX.CC('p','f')) {
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			camcard.initialargs[0] &= ~1;
			camcard.initialargs[0] &= ~2;
		}
		if (adjstate.triginput != 'n') {		// external trigger
			adjstate.trigmode = 'c';
			camcard.initialargs[0] |= 1;
		}
		// The rate is reset to the maximum before ratecalc, so any earlier rate setting is
		// replaced.
		adjstate.framerate = adjstate.maxframerate;
		ratecalc(camstate,xcapformat,camcard);
		framemode(camstate, xcapformat, camcard);
	}
	/**
	 * Set all parameters from all controls into camera state and format values.
	 * @param camstate	The camera state.
	 * @param xcapformat	Updated capture format parameters.
	 * @param camcard	Updated camera format board parameters.
	 * @param vidmode	Video mode.
	 * @param vp		Updated video parameters.
	 * @param source	Widget which changed.
	 */
	void widgetsToCameraAndFormat (CameraState camstate,
		Jxcformat xcapformat, Jpxcamcard camcard, Jpxvidmode vidmode, Jpxvidparm vp,
		Object source) {
		final BaslerA210CState cs = (BaslerA210CState) camstate;
		// Both words are rebuilt from zero on every change, and bits 2 and 3 are set each time.
		camcard.initialargs[0] = 0;
		camcard.initialargs[1] = 0;
		camcard.initialargs[0] |= 4;
		camcard.initialargs[0] |= 8;
		// An external trigger forces continuous mode, which also sets bit 1 below.
		if (adjstate.triginput != 'n') {		// external trigger
			adjstate.trigmode = 'c';
			camcard.initialargs[0] |= 1;
		}
		if (adjstate.trigmode == 'c')
			camcard.initialargs[0] |= 2;
		// After an exposure change the rate is reset to its maximum, so ratecalc picks the
		// shortest period that fits the new exposure.
		if (source == ni_exposure)
			adjstate.framerate = adjstate.maxframerate;
		ratecalc(cs,xcapformat,camcard);
		// ratecalc keeps bits 0 to 6, so the trigger and edge bits set here after it are not lost.
		switch (adjstate.triginput) {
			case 'n':
				camcard.initialargs[0] &= ~1;						// no external trigger
				break;
			case '+':
				camcard.initialargs[0] |= 1;						// external trigger
				camcard.initialargs[0] &= ~0x0010;				// rising edge
				break;
			case '-':
				camcard.initialargs[0] |= 1;						// external trigger
				camcard.initialargs[0] |=  0x0010;				// falling edge
				break;
		}
		framemode(camstate, xcapformat, camcard);
	}
	/**
	 * Compute exposure frequency parameters.
	 *	@param camstate	The camera state.
	 *	@param xcapformat	Capture format parameters.
	 *	@param camcard	Camera format board parameters.
	 */
	private void ratecalc (CameraState camstate, Jxcformat xcapformat, Jpxcamcard camcard) {
		final BaslerA210CState cs = (BaslerA210CState) camstate;

		// As an int, 0xFC7F also clears the upper 16 bits, so the old gap count in word 0 and the
		// old integration count in word 1 are removed before the new ones are ORed in. Bits 0 to
		// 6, which hold the trigger flags, are kept.
		camcard.initialargs[0] &= 0xFC7F;		/// swexp field
		camcard.initialargs[1] &= 0xFFFF;		/// integration clocks
		int hoff = 1;
		int roff = 1;
		int swexp = 0;
		if (cs.expmode != IntX.CC('p','f')) {
			// In EXSYNC Prog. the camera state's exposure, scaled by 1000, replaces the widget
			// value.
			if (cs.expmode == IntX.CC('p','x'))
				adjstate.exposure = cs.exposure * 1000.;
			double expsecs = adjstate.exposure/1.e6;
			double adjustableps = 4. / adjstate.camclock;
			// The gap after the exposure is never shorter than the minimum frame period, so a rate
			// the exposure cannot reach is lowered. With rate 10 and exposure 0.05 s the gap is
			// 0.05 s. With exposure 0.12 s the gap becomes 1/maxframerate and the rate falls below
			// 10.
			double interframesecs = Math.max(1./adjstate.framerate - expsecs, 1./adjstate.maxframerate);
			adjstate.framerate = 1. / (expsecs + interframesecs);
			double intclk = expsecs/adjustableps;
			double frameclk = interframesecs/adjustableps;
			// Both counts share one prescale, so they are halved together until each fits its
			// 16-bit field, and swexp counts the halvings. For example, an integration count of
			// 200000 halves to 100000 and then 50000, giving swexp 2.
			while (swexp < 7 && ((int) intclk > 65535 || (int) frameclk > 65535)) {
				intclk /= 2.;
				frameclk /= 2.;
				swexp += 1;
			}
			// The loop stops at swexp 7, the most the three-bit field holds, so counts still too
			// large are capped at 65535.
			if (swexp >= 7) {
				swexp = 7;
				intclk = Math.min(intclk, 65535);
				frameclk = Math.min(frameclk, 65535);
			}
			hoff = (int) Math.max(intclk, 1);
			roff = (int) Math.max(frameclk, 1);
		} else
			adjstate.framerate = 1.e6 / (cs.frameperiod * 1000.);
		camcard.initialargs[1] |= hoff << 16;
		camcard.initialargs[0] |= swexp << 7;
		camcard.initialargs[0] |=  roff	<< 16;
			// ==== Known values.
		xcapformat.pxform.vbfields = (int) (100. * adjstate.framerate);
		// The rate is stored as fields per 100 seconds, which keeps two decimals in an int. At the
		// lowest allowed rate of .536, vbfields is 53 and the timeout is 2 * ceil(1000/53) = 38.
		xcapformat.pxform.vbsecs = 100;
			// ==== Estimated timeout
		xcapformat.timeout =
			2 * (int) Math.ceil(1000. / xcapformat.pxform.vbfields);
	}
	/**
	 * Set the DXX frame mode based on the current exposure mode and
	 * triggering bits.
	 *	@param camstate	The camera state.
	 *	@param xcapformat	Capture format parameters.
	 *	@param camcard	Camera format board parameters.
	 */
	private void framemode (CameraState camstate, Jxcformat xcapformat, Jpxcamcard camcard) {
		final BaslerA210CState cs = (BaslerA210CState) camstate;

		// Bit 0 is external trigger and bit 1 is continuous. External single shot gives periodic
		// 2, continuous gives 1, and neither gives 4. Mode 'f','x' always gives 1, overriding
		// both.
		if (	(camcard.initialargs[0] & 0x0001) != 0
		&&	(camcard.initialargs[0] & 0x0002) == 0
		&& cs.expmode != IntX.CC('f','x'))
			xcapformat.pxform.periodic = 2;
		else if ((camcard.initialargs[0] & 0x0002) != 0
		&& cs.expmode != IntX.CC('f','x'))
			xcapformat.pxform.periodic = 1;
		else
			xcapformat.pxform.periodic = 4;
		if (cs.expmode == IntX.CC('f','x'))
			xcapformat.pxform.periodic = 1;
	}
}
