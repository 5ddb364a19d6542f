/*
 * Builds a Swing adjustment panel that pairs a Sony camera serial-control panel with trigger,
 * exposure, frame-rate and resolution widgets, and converts settings between three views: the
 * widget values held in adjstate, the camera state, and the board format's PRINC bits with its
 * exsync and prin counts. Per-unit settings live in PIXCIDXXSonyXCL5000Parms.keeper, indexed by
 * getUnitID(); the constructor loads or creates them and dispose writes them back. Each of the
 * three conversion methods sets field periodicity with framemode, calls the superclass, then
 * copies the camera control's upload bytes into the format. getMuiInput and setMuiInput move
 * values between widgets and adjstate, while setMuiDisable and setMuiConstraints enable widgets
 * and clamp the frame rate against the current format.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Implements MuiInputee so the widgets it creates with itself as owner report changes through
 * muiAction.
 */
class PIXCIDXXSonyXCL5000Adjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {

	MuiDoxInput dox_mode;
	/**
	 * ni_framerate and ni_trigerate are both bound to adjstate.framerate, so only one of them is
	 * shown at a time through flp_framerate.
	 */
	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triggerinput;
	/**
	 * model only matters in cameraToFormatAndWidgets, where model 14 sets voffset to 0 instead of
	 * 1.
	 */
	int model;
	/**
	 * submodel picks the sensor geometry, clock and maximum frame rate in
	 * cameraToFormatAndWidgets, and the display name in cameraName.
	 */
	int submodel;
	MuiListInput lst_videoMode;
	MuiFlip flp_framerate; // toggles between frame rate and retrigger period

	PIXCIDXXSonyXCL5000State adjstate = null;
	SonyXCL5000Control pan_camctrl;

	MuiCard mainCard;
	MuiCard captureCard;

	public PIXCIDXXSonyXCL5000Adjust2(MuiFrame owner, Kpxlib kpxlib,
			VideoImageObj vid, ImageVorkerVideo b, int options, int model,
			int submodel, String camera_name) {
		// The constructor body creates or reuses keeper entries for this unit, builds the widgets,
		// reads their initial values, lays them out and shows the window; super.setHooks() runs
		// last, after every widget exists.
		super(owner, kpxlib, vid, b, true, options);

		this.submodel = submodel;
		this.model = model;

		MoiFrases someFrases;

		/* intialize camera state */
		if ((options & 1) != 0
				|| PIXCIDXXSonyXCL5000Parms.keeper.camstate[getUnitID()] == null)
			PIXCIDXXSonyXCL5000Parms.keeper.camstate[getUnitID()] = new SonyXCL5000State();
		// With options bit 0 clear and a saved adjstate present, the panel edits a clone of the
		// saved settings, and dispose stores a clone back, so the keeper entry changes only when
		// the panel closes; with bit 0 set, both the camera state and the adjust state start
		// fresh.
		if ((options & 1) == 0
				&& PIXCIDXXSonyXCL5000Parms.keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate = (PIXCIDXXSonyXCL5000State) PIXCIDXXSonyXCL5000Parms.keeper.adjstate[getUnitID()]
					.clone();
		else
			captadjparms = adjstate = new PIXCIDXXSonyXCL5000State();

		/* create camera control parameters */
		if ((options & 4) != 0
				|| PIXCIDXXSonyXCL5000Parms.keeper.rs232parm[getUnitID()] == null)
			PIXCIDXXSonyXCL5000Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
		// Options bit 2 (value 4) forces fresh RS-232, Camera Link and COM serial parameters;
		// otherwise each keeper slot is created only when it is still null.
		if ((options & 4) != 0
				|| PIXCIDXXSonyXCL5000Parms.keeper.camlinkparm[getUnitID()] == null)
			PIXCIDXXSonyXCL5000Parms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(
					vid != null);
		if ((options & 4) != 0
				|| PIXCIDXXSonyXCL5000Parms.keeper.clserparm[getUnitID()] == null)
			PIXCIDXXSonyXCL5000Parms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms(
					"EPX", 8);

		/* initialize camera control variables */
		camstate = (SonyXCL5000State) PIXCIDXXSonyXCL5000Parms.keeper.camstate[getUnitID()]
				.clone();
		// When vid is null, control goes through a CamLinkCOMSerialControl with the COM
		// parameters; otherwise it goes through a KxclibCamLinkSerialControl for this unit with
		// the Camera Link parameters. Options bit 0x40 passes NOSHOWANDTELL to the control panel.
		camctrl = pan_camctrl = new SonyXCL5000Control(this,
				(SonyXCL5000State) camstate,
				(vid == null ? PIXCIDXXSonyXCL5000Parms.keeper.clserparm[getUnitID()]
						: PIXCIDXXSonyXCL5000Parms.keeper.camlinkparm[getUnitID()]),
				camera_name, cameraName(submodel),
				(vid == null ? new CamLinkCOMSerialControl("EPX", 8)
						: new KxclibCamLinkSerialControl(kpxlib, getUnitID())), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

		someFrases = new MoiFrases(getClass());

		/* create MUI */
		lst_videoMode = new MuiListInput(this,
				new RefIntVar(((SonyXCL5000State) camstate).videoMode), someFrases,
				"Camera Trigger Mode", MuiStyle1.intWidth, true, 0x20);
		lst_videoMode.addItem(someFrases, "Normal", 'n');
		lst_videoMode.addItem(someFrases, "Ext Trigger Edge", IntX.CC(
				'x', 'e'));
		lst_videoMode.addItem(someFrases, "Ext Trigger Width", IntX.CC(
				'x', 'p'));
		lst_videoMode.fixVar();
		lst_videoMode.setTip(someFrases,
				"Camera's video mode; a duplicate of the "
						+ "Trigger Mode control for convenience. See the Sony camera's "
						+ "manual for more information.");

		// The 's' and 'c' codes stored in adjstate.trigmode are tested in setMuiDisable,
		// widgetsToCameraAndFormat and framemode.
		dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 0x20000);
		dox_mode.add(someFrases, "Single Shot", 's', true);
		dox_mode.add(someFrases, "Continuous", 'c', true);
		dox_mode.fixVar();
		dox_mode.setTip(someFrases, "In camera modes where initiation of each "
				+ "exposure is controlled externally (to the camera), whether the "
				+ "imaging board is to continuously generate periodic exposure pulses.");

		// The 'n', '+', '-' and 'b' codes in adjstate.triginput decide which PRINC trigger bits
		// widgetsToCameraAndFormat sets and whether the retrigger widget replaces the frame rate
		// widget.
		lst_triggerinput = new MuiListInput(this, new RefIntVar(
				adjstate.triginput), someFrases, "Trigger Input", MuiStyle1
				.intWidth, true, 0x20);
		lst_triggerinput.addItem(someFrases, "None", 'n');
		lst_triggerinput.addItem(someFrases, "Rising Edge", '+');
		lst_triggerinput.addItem(someFrases, "Falling Edge", '-');
		lst_triggerinput.addItem(someFrases, "Snap Button", "Button", 'b');
		lst_triggerinput.fixVar();
		lst_triggerinput
		.setTip(
				someFrases,
				"In camera modes where initiation of each "
				+ "exposure is controlled externally (to the camera), how "
				+ "each single exposure is to be triggered: None (for use with "
				+ "Continuous), the rising edge of an external trigger, the "
				+ "falling edge of an external trigger, or by clicking Snap.");

		// The upper bound starts at adjstate.maxframerate; setMuiConstraints replaces both bounds
		// once a format is known.
		ni_framerate = new MuiNumInput(this, someFrases,
				"Controlled Frame Rate", null, new RefDblVar(
						adjstate.framerate),
				new MoiConstraintDblFreq(0.05, adjstate.maxframerate),
				new MoiStrDblFreq('f', 3, MuiStyle1.intWidth,
						786438, 262144, 262144),
				new MoiIncDecDbl(1.0), MuiStyle1.intWidth,
				4259872);
		ni_framerate
		.setTip(
				someFrases,
				"In camera modes where the initiation of each exposure is controlled "
				+ "externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		ni_trigerate = new MuiNumInput(this, someFrases,
				"Min. Retrigger Period", null, new RefDblVar(
						adjstate.framerate),
				new MoiConstraintDblFreq(0.005, 48.0),
				new MoiStrDblFreq('f', 3, MuiStyle1.intWidth,
						786528, 64, 262144),
				new MoiIncDecDbl(0.1), MuiStyle1.intWidth,
				4259872);
		ni_trigerate
		.setTip(someFrases,
				"The minimum period after application of "
						+ "one trigger during which any additional triggers are ignored.");

		// The lower bound 25.6 equals 1024/40, and the upper bound is that same unit times
		// 2^7·2^16, which is 214748364.8.
		ni_exposure = new MuiNumInput(this, someFrases,
				"Controlled Exposure", null, new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(25.6, 1024 * Math
						.pow(2, 7.0)
						* Math.pow(2, 16.0) / 40.0),
				new MoiStrDblTime('f', 3, MuiStyle1.intWidth,
						7, 2, 1),
				new MoiIncDecDbl(10.0), MuiStyle1.intWidth,
				4259872);
		ni_exposure
		.setTip(
				someFrases,
				"In camera modes where the duration of each "
				+ "exposure is controlled externally (to the camera) and "
				+ "by the imaging board, the duration of the exposure pulses.");

		// The flip shows ni_framerate under key 'f' and ni_trigerate under key 't'; setMuiDisable
		// chooses the key from the trigger input.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

		// With a null source, both frame-rate widgets are read in turn, so adjstate.framerate ends
		// up holding ni_trigerate's value.
		getMuiInput(null); // read initial widget values into adjstate
		// This runs before mainCard and captureCard are created, which is why setMuiDisable checks
		// them for null before switching cards.
		setMuiDisable(camstate);
		
		MuiBoxN triggerBox = new MuiBoxN(someFrases, "Trigger",
				new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(triggerBox, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_videoMode);
		AwtX.gridBagAdd(triggerBox, 0, -1, 1, 1, GridBagConstraints.EAST,
				flp_framerate);
		AwtX.gridBagAdd(triggerBox, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_exposure);
		AwtX.gridBagAdd(triggerBox, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_triggerinput);
		AwtX.gridBagAdd(triggerBox, 0, -1, 1, 1, GridBagConstraints.EAST,
				dox_mode, MuiStyle.getScaledVerticalInsets(50));
		
		MuiBoxN resolutionBox = new MuiBoxN(someFrases, "Resolution",
				new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(resolutionBox, 0, -1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(resolutionBox, 0, -1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_aoisub);
		
		captureCard = new MuiCard(393216);
		captureCard.addCard(someFrases, "Buf", "Capt Buf", box_bufs);
		captureCard.addCard(someFrases, "Res", "Capt Res", resolutionBox);
		captureCard.addCard(someFrases, "Trig", "Capt Trig", triggerBox);
		
		mainCard = new MuiCard(1310720);
		mainCard.addCard(someFrases, "Capt", new MuiBox1(someFrases,
				"Capture", new MuiBorderPanel(null, null,
						captureCard, null, box_live)));
		mainCard.addCard(someFrases, "Preset", pan_saved);

		swingSetLayout(new BorderLayout());
		swingAdd("Center", new MuiBox1(camera_name, pan_camctrl));
		// The West box title is the board name when no video object is given; otherwise it is the
		// model name of the unit's configured board.
		String whichstuff = (vid == null)?
				kpxlib.getBoardName() : kpxlib.modelName(
						kpxlib.getConfModel(vid.getUnitID()), true);
		swingAdd("West", new MuiBox1(whichstuff, mainCard));

		pack();
		setVisible(true);
		super.setHooks();
	}

	/**
	 * Saves the panel's camera state, serial parameters and adjust state into the keeper for this
	 * unit, then disposes the control panel and the superclass. If the returned camera state is
	 * not a SonyXCL5000State, the ClassCastException is ignored and the keeper keeps its previous
	 * state.
	 */
	public void dispose() {
		if (pan_camctrl != null) {
			try {
				PIXCIDXXSonyXCL5000Parms.keeper.camstate[getUnitID()] = (SonyXCL5000State) pan_camctrl
						.getCameraState();
			} catch (ClassCastException cce) {
			}
			// The serial parameters in use go back only into the keeper slot whose stored object
			// has the same class name; the other two slots are left unchanged.
			if (pan_camctrl
					.getRS232Parms()
					.getClass()
					.getName()
					.equals(PIXCIDXXSonyXCL5000Parms.keeper.rs232parm[getUnitID()]
							.getClass().getName()))
				PIXCIDXXSonyXCL5000Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl
						.getRS232Parms();
			if (pan_camctrl
					.getRS232Parms()
					.getClass()
					.getName()
					.equals(PIXCIDXXSonyXCL5000Parms.keeper.camlinkparm[getUnitID()]
							.getClass().getName()))
				PIXCIDXXSonyXCL5000Parms.keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl
						.getRS232Parms();
			if (pan_camctrl
					.getRS232Parms()
					.getClass()
					.getName()
					.equals(PIXCIDXXSonyXCL5000Parms.keeper.clserparm[getUnitID()]
							.getClass().getName()))
				PIXCIDXXSonyXCL5000Parms.keeper.clserparm[getUnitID()] = (CamLinkCOMSerialControlParms) pan_camctrl
						.getRS232Parms();
			PIXCIDXXSonyXCL5000Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXSonyXCL5000State) adjstate
					.clone();
		}

		if (pan_camctrl != null) {
			pan_camctrl.dispose();
		}
		super.dispose();
	}

	/**
	 * Reports TYPECAMERACUSTOM as this panel's type.
	 */
	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	/**
	 * Reads widget values into adjstate before passing the same source to the superclass. Because
	 * both frame-rate widgets share adjstate.framerate, only the widget that raised the event is
	 * read; a null source reads both, in order.
	 */
	void getMuiInput(Object source) {
		adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		if (source == null ||
				source == ni_framerate)
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		if (source == null ||
				source == ni_trigerate)
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
		
		super.getMuiInput(source);
	}

	/**
	 * Pushes adjstate and camstate.videoMode back into the widgets; both frame-rate widgets
	 * receive the same framerate value.
	 */
	void setMuiInput() {
		lst_videoMode.updateVar(((SonyXCL5000State) camstate).videoMode);
		dox_mode.updateVar(adjstate.trigmode);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triggerinput.updateVar(adjstate.triginput);
		super.setMuiInput();
	}

	/**
	 * Enables widgets from the camera's video mode and the trigger settings. In Normal mode ('n'),
	 * the trigger mode, trigger input and frame rate are disabled; exposure is enabled only in Ext
	 * Trigger Width mode; the frame rate is enabled only for continuous mode with no trigger
	 * input; the retrigger period is enabled only for edge triggers.
	 */
	void setMuiDisable(CameraState camstate,
			Kpxvidstate kpxvidstate) {
		SonyXCL5000State sxcamstate = (SonyXCL5000State) camstate;
		lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

		// Active states are recorded first, so that the trigger card is brought forward only when
		// a control changes from inactive to active, not every time.
		boolean wasModeActive = dox_mode.getActive();
		boolean wasFramerateActive = ni_framerate.getActive();
		boolean wasExposureActive = ni_exposure.getActive();
		boolean wasTriggerActive = lst_triggerinput.getActive();
		boolean wasTrigerateActive = ni_trigerate.getActive();

		pan_camctrl.isChannelOpenOrOffline();
		dox_mode.setActive(sxcamstate.videoMode != 'n', 0);
		ni_framerate.setActive(adjstate.triginput == 'n'
				&& adjstate.trigmode == 'c' && sxcamstate.videoMode != 'n', 0);
		ni_exposure.setActive(sxcamstate.videoMode == IntX.CC('x', 'p'),0);
		lst_triggerinput.setActive(sxcamstate.videoMode != 'n', 0);
		ni_trigerate.setActive(adjstate.triginput == '+'
				|| adjstate.triginput == '-', 0);
		
		// For rising or falling edge triggers, the flip shows the retrigger period in place of the
		// frame rate.
		flp_framerate.setFlip((adjstate.triginput == '+'
				|| adjstate.triginput == '-')?'t':'f');
		
		// show the trigger card when any of its controls became active
		if (!wasModeActive && dox_mode.getActive()
				|| !wasFramerateActive && ni_framerate.getActive()
				|| !wasExposureActive && ni_exposure.getActive()
				|| !wasTriggerActive && lst_triggerinput.getActive()
				|| !wasTrigerateActive && ni_trigerate.getActive()) {
			// An IllegalArgumentException from setCard is ignored, leaving the visible cards as
			// they were.
			try {
				if (mainCard != null && captureCard != null) {
					mainCard.setCard("Capt");
					captureCard.setCard("Trig");
				}
			} catch (IllegalArgumentException iae) {
			}
		}

		super.setMuiDisable(camstate, kpxvidstate);
	}

	/**
	 * Sets both frame-rate widgets to run from minfps up to adjstate.maxframerate and clamps
	 * adjstate.framerate into that range. For example, with a maximum of 15 and a minimum near
	 * 0.0093, a stored rate of 20 becomes 15.
	 */
	void setMuiConstraints(CameraState camstate,			
			Kpxvidstate kpxvidstate) {
		SonyXCL5000State sxcamstate = (SonyXCL5000State) camstate;

		double minfps = minfps(camstate, kpxvidstate);
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfps, adjstate.maxframerate));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfps, adjstate.maxframerate));
		adjstate.framerate = Math.min(adjstate.maxframerate, Math.max(minfps, adjstate.framerate));

		super.setMuiConstraints(camstate, kpxvidstate);
	}

	public void muiAction(Object source, Object extra, Object aux) {
		// A change to the video mode is handed to the camera control panel's own list and action
		// handler, and the base muiAction1 is skipped for it.
		if (source == lst_videoMode) {
			pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar()
					.get());
			pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null);
			return;
		}
		else if (source instanceof MuiInput) {
			getMuiInput(source);
		}
		super.muiAction1(source, extra);
	}

	/**
	 * Rebuilds adjstate from the board format: it turns the exsync and prin counts back into
	 * exposure and frame rate using the prescaler in PRINC bits 7..9. For example, with camclock
	 * 80000000, one count is 12.8 µs; exsync 78 and prin 5130 at power 0 give an exposure of 998.4
	 * µs and a rate of 1/(0.0009984+0.065664), about 15.0 fps.
	 */
	void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate state) {
		SonyXCL5000State sxcamstate = (SonyXCL5000State) camstate;
		double clockPeriod = 1024.0 / adjstate.camclock;
		int exposure = (state.xcdxxformat.exsync & 0xFFFF),
				delay = (state.xcdxxformat.prin & 0xFFFF);
		int counterPower = (state.xcdxxformat.PRINC & (0x7 << 7)) >> 7;
		double exposureSec = exposure * clockPeriod
				* Math.pow(2, counterPower), blankSec = delay * clockPeriod
				* Math.pow(2, counterPower);

		adjstate.exposure = exposureSec * 1E6;
		adjstate.framerate = 1 / (exposureSec + blankSec);

		// Only PRINC bits 0, 1 and 4 are examined. The values 0x01 and 0x11 match no case and
		// leave triginput and trigmode unchanged.
		switch (state.xcdxxformat.PRINC & (0x13)) {
		case 0x00:
		case 0x10:
			adjstate.triginput = 'b'; // button
			adjstate.trigmode = 's';
			break;
		case 0x12:
		case 0x02: // free-running pulse generator; no trigger
			adjstate.triginput = 'n';
			adjstate.trigmode = 'c';
			break;
		case 0x03: // edge positive edge sensitive pulse generator
			adjstate.triginput = '+';
			adjstate.trigmode = 's';
			break;
		case 0x13: // edge negative edge sensitive pulse generator
			adjstate.triginput = '-';
			adjstate.trigmode = 's';
			break;
		}
		// For submodel 11525, the camera's bit depth is taken from the format's pixbits entry.
		if (submodel == 11525) {
			sxcamstate.bits = state.vidformat.dat.pixbits[0][0][1];
		}
		framemode(state);

		super.formatToCameraAndWidgets(camstate, state);

		uploadCameraToFormat(camstate, state);
	}

	/**
	 * Derives the board format and adjstate from the camera state: vertical size from partial scan
	 * and binning, the clock and maximum rate for each submodel, pixel size and bit depth, and the
	 * shutter for edge-trigger mode. It then recomputes counters, or in Normal mode resets them to
	 * 1.
	 */
	void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate state) {
		SonyXCL5000State sxcamstate = (SonyXCL5000State) camstate;

		state.vidformat.is.voffset = 1;
		if (model == 14)
			state.vidformat.is.voffset = 0;

		// 2050 is used for full scan and for partialblocks outside 0..15; otherwise the height is
		// 128 × (partialblocks + 1), so 3 gives 512 and 15 gives 2048.
		int yviddim = 2050;
		int PartialBlocks = sxcamstate.partialblocks;
		if (sxcamstate.partialscan == 1) {
			switch (PartialBlocks) {
			case 0:
				yviddim = 128;
				break;
			case 1:
				yviddim = 256;
				break;
			case 2:
				yviddim = 384;
				break;
			case 3:
				yviddim = 512;
				break;
			case 4:
				yviddim = 640;
				break;
			case 5:
				yviddim = 768;
				break;
			case 6:
				yviddim = 896;
				break;
			case 7:
				yviddim = 1024;
				break;
			case 8:
				yviddim = 1152;
				break;
			case 9:
				yviddim = 1280;
				break;
			case 10:
				yviddim = 1408;
				break;
			case 11:
				yviddim = 1536;
				break;
			case 12:
				yviddim = 1664;
				break;
			case 13:
				yviddim = 1792;
				break;
			case 14:
				yviddim = 1920;
				break;
			case 15:
				yviddim = 2048;
				break;
			}
		}
		state.vidformat.yviddim[1] = yviddim;
		state.vidformat.pixelwidth[0] = state.vidformat.pixelheight[0] = 1;
		state.vidformat.pixelwidth[1] = state.vidformat.pixelheight[1] = 1;
		// For submodel 11525, full scan gives 2050 lines. Binning value 258 halves that to 1025,
		// sets pixelheight[0] to 2 and raises the maximum frame rate from 15 to 30.
		if (submodel == 11525) {
			if (sxcamstate.partialscan == 0) {
				state.vidformat.yviddim[1] = 2050;
			}
			adjstate.maxframerate = 15;
			adjstate.camclock = 80000000;
			if (sxcamstate.binning == 258) {
				if (sxcamstate.partialscan == 0) {
					state.vidformat.yviddim[1] = 1025;
				}
				state.vidformat.pixelheight[0] = 2;
				adjstate.maxframerate = 30;
			}
		}
		// For submodel 11524, the height is fixed at 480 (240 with binning 258), whatever
		// partialscan says, and the maximum rate doubles from 60 to 120 with binning.
		if (submodel == 11524) {
			state.vidformat.yviddim[1] = 480;
			adjstate.maxframerate = 60;
			adjstate.camclock = 24550000;
			if (sxcamstate.binning == 258) {
				state.vidformat.yviddim[1] = 240;
				state.vidformat.pixelheight[0] = 2;
				adjstate.maxframerate = 120;
			}
		}
		if (submodel == 11525) {
			state.vidformat.dat.pixbits[0][0][0] = sxcamstate.bits;
			state.vidformat.dat.pixbits[0][0][1] = sxcamstate.bits;
			// Depths above 8 bits use pixmems 2; the fourth xviddim and xdatdim entries change
			// together with it.
			if (sxcamstate.bits > 8) {
				state.vidformat.dat.pixmems[0] = 2;
				state.vidformat.xviddim[2 + 1] = 2;
				state.vidformat.xdatdim[2 + 1] = 2;
			} else {
				state.vidformat.dat.pixmems[0] = 1;
				state.vidformat.xviddim[2 + 1] = 4;
				state.vidformat.xdatdim[2 + 1] = 4;
			}
		}
		// In Ext Trigger Edge mode, exposure comes from the camera's normalShutter code in
		// microseconds; for example, code 0x05 gives 1E6/250 = 4000. Codes outside 0x00..0x0E
		// leave adjstate.exposure unchanged.
		if (sxcamstate.videoMode == IntX.CC('x', 'e')) {
			switch (sxcamstate.normalShutter) {
			case 0x00:
			case 0x01: // 1/15
				adjstate.exposure = 1E6 / 15.0;
				break;
			case 0x02: // 1/30
				adjstate.exposure = 1E6 / 30.0;
				break;
			case 0x03: // 1/100
				adjstate.exposure = 1E6 / 100.0;
				break;
			case 0x04: // 1/120
				adjstate.exposure = 1E6 / 120.0;
				break;
			case 0x05: // 1/250
				adjstate.exposure = 1E6 / 250.0;
				break;
			case 0x06: // 1/500
				adjstate.exposure = 1E6 / 500.0;
				break;
			case 0x07: // 1/1000
				adjstate.exposure = 1E6 / 1000.0;
				break;
			case 0x08: // 1/2000
				adjstate.exposure = 1E6 / 2000.0;
				break;
			case 0x09: // 1/5000
				adjstate.exposure = 1E6 / 5000.0;
				break;
			case 0x0A: // 1/10000
				adjstate.exposure = 1E6 / 10000.0;
				break;
			case 0x0B: // 2/15
				adjstate.exposure = 2E6 / 15.0;
				break;
			case 0x0C: // 1/2
				adjstate.exposure = 1E6 / 2.0;
				break;
			case 0x0D:
				adjstate.exposure = 1E6;
				break;
			case 0x0E:
				adjstate.exposure = 2E6;
				break;
			}
		}

		// In Normal mode the board generates no pulses: single shot with no trigger input, PRINC
		// bits 0 and 1 cleared, and both counts set to 1.
		if (sxcamstate.videoMode != 'n') {
			ratecalc(camstate, state);
		} else {
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			state.xcdxxformat.PRINC &= ~(1 << 0);
			state.xcdxxformat.PRINC &= ~(1 << 1);
			state.xcdxxformat.exsync = 1;
			state.xcdxxformat.prin = 1;
		}

		// PRINC bit 6 is cleared on every path before framemode reads PRINC.
		state.xcdxxformat.PRINC &= ~(1 << 6);
		framemode(state);

		super.cameraToFormatAndWidgets(camstate, state);

		uploadCameraToFormat(camstate, state);
	}

	/**
	 * Rebuilds PRINC from zero using the trigger widgets, then recomputes counters, periodicity
	 * and the upload data. Continuous mode sets bit 1; each trigger input then sets or clears bits
	 * 0, 1 and 4.
	 */
	void widgetsToCameraAndFormat(CameraState camstate,
			Kpxvidstate state, Object source) {
		SonyXCL5000State sxcamstate = (SonyXCL5000State) camstate;
		state.xcdxxformat.PRINC = 0;
		state.xcdxxformat.EXSYNC = 0;

		// editing values to ensure consistency
		if (adjstate.trigmode == 'c')
			state.xcdxxformat.PRINC |= (1 << 1);
		// The consistency edits run only when pxlib is set. Picking a trigger input other than
		// None forces single shot, and picking continuous clears the trigger input.
		if (source == lst_triggerinput && pxlib != null) {
			if (adjstate.triginput != 'n')
				adjstate.trigmode = 's';
		}
		if (source == dox_mode && pxlib != null) {
			if (adjstate.trigmode == 'c')
				adjstate.triginput = 'n';
		}
		// Changing the exposure resets the frame rate to the maximum, so ratecalc below computes
		// the shortest blank that the new exposure allows.
		if (source == ni_exposure && pxlib != null) {
			adjstate.framerate = adjstate.maxframerate;
		}

		switch (adjstate.triginput) {
		case 'n':
			state.xcdxxformat.PRINC &= ~(1 << 0);
			break;
		case '+':
			state.xcdxxformat.PRINC |= (1 << 1);
			state.xcdxxformat.PRINC |= (1 << 0);
			state.xcdxxformat.PRINC &= ~(1 << 4);
			break;
		case '-':
			state.xcdxxformat.PRINC |= (1 << 1);
			state.xcdxxformat.PRINC |= (1 << 0);
			state.xcdxxformat.PRINC |= (1 << 4);
			break;
		case 'b':
			state.xcdxxformat.PRINC &= ~(1 << 0);
			state.xcdxxformat.PRINC &= ~(1 << 1);
			break;
		}

		ratecalc(camstate, state);
		framemode(state);

		super.widgetsToCameraAndFormat(camstate, state, source);

		uploadCameraToFormat(camstate, state);
	}

	/**
	 * Converts the exposure (µs) and frame rate into 16-bit exsync and prin counts of
	 * 1024/camclock seconds each, along with a prescaler power of two placed in PRINC bits 7..9.
	 * For example, at camclock 80000000 and 1000 µs at 15 fps: exposure 78.125 counts and blank
	 * about 5130 counts fit at power 0, while a 1 s exposure (78125 counts) is halved once to
	 * power 1.
	 */
	private void ratecalc(CameraState camstate, Kpxvidstate state) {
		SonyXCL5000State sxcamstate = (SonyXCL5000State) camstate;
		double clockPeriod = 1024.0 / adjstate.camclock,
				exposureSec = adjstate.exposure / 1E6,
				blankSec = 1.0 / adjstate.framerate - exposureSec,
				fudge = 0.0004735256134309083; // not applied
		double exposure = exposureSec / clockPeriod,
				blank = Math.max(blankSec / clockPeriod, 1);
		int counterPower;

		// halve the counts until both fit in 16 bits
		for (counterPower = 0; counterPower < 7; counterPower++) {
			if ((int) exposure <= 0xFFFF && (int) blank <= 0xFFFF) {
				break;
			}
			exposure /= 2;
			blank /= 2;
		}
		// Counts that still exceed 16 bits at the largest prescaler are saturated at 0xFFFF.
		if (counterPower >= 7) {
			counterPower = 7;
			exposure = Math.min(exposure, 0xFFFF);
			blank = Math.min(blank, 0xFFFF);
		}
		exposure = Math.max(1, exposure);
		blank = Math.max(1, blank);

		// Bits 7..9 of PRINC are cleared first so that an old prescaler does not merge with the new
		// one.
		state.xcdxxformat.PRINC &= ~(0x7 << 7);
		state.xcdxxformat.PRINC |= (counterPower << 7);
		// The counts are truncated toward zero when cast, and values up to 0xFFFF are stored as
		// short, with their upper bit read back later through & 0xFFFF.
		state.xcdxxformat.exsync = (short) exposure;
		state.xcdxxformat.prin = (short) blank;
	}

	/**
	 * Sets the field periodicity from the camera video mode, the PRINC trigger bits and trigmode,
	 * so it must run after PRINC has been finalized. Modes 'n', 'r' and 't1' give 1, external
	 * triggering gives 8 when continuous and 2 when single shot, free running (bit 1 only) gives
	 * 1, and bits 0 and 1 both clear give 4.
	 */
	private void framemode(Kpxvidstate state) {
		SonyXCL5000State sctrl = (SonyXCL5000State) camstate;
		if (sctrl.videoMode == 'n'
				|| sctrl.videoMode == 'r'
				|| sctrl.videoMode == IntX
				.CC('t', '1')) {
			state.vidformat.is.fieldperiodicity = 1;
		}
		// free running, ext sensitive pulse generator
		else if ((state.xcdxxformat.PRINC & (1 << 0)) == (1 << 0)
				&& adjstate.trigmode == 'c') {
			state.vidformat.is.fieldperiodicity = 8;
		}
		// ext sensitive pulse generator but single shot
		else if ((state.xcdxxformat.PRINC & (1 << 0)) == (1 << 0)
				&& adjstate.trigmode == 's') {
			state.vidformat.is.fieldperiodicity = 2;
		}
		// free running pulse generator
		else if ((state.xcdxxformat.PRINC & (3 << 0)) == (1 << 1)) {
			state.vidformat.is.fieldperiodicity = 1;
		}
		else if ((state.xcdxxformat.PRINC & (3 << 0)) == (0 << 0)) {
			state.vidformat.is.fieldperiodicity = 4;
		} else {
			state.vidformat.is.fieldperiodicity = 1;
		}
	}

	/**
	 * Returns the lowest frame rate the counters can express: the current exposure plus the
	 * largest blank, 65535 counts at prescaler 2^7. At camclock 80000000 that blank is 65535 ×
	 * 12.8 µs × 128, about 107.37 s, so the minimum is just under 0.0093 fps.
	 */
	private double minfps(CameraState camstate,
			Kpxvidstate kpxvidstate) {
		SonyXCL5000State sxcamstate = (SonyXCL5000State) camstate;

		double clockPeriod = 1024.0 / adjstate.camclock;
		int exposure = (kpxvidstate.xcdxxformat.exsync & 0xFFFF);
		int counterPower = (kpxvidstate.xcdxxformat.PRINC & (0x7 << 7)) >> 7;
		int counterMode = (kpxvidstate.xcdxxformat.PRINC & (0x1 << 6)) >> 6;
		// longest blank: full 16-bit count at the largest counter power
		double exposureSec = exposure * clockPeriod * Math.pow(2, counterPower), blankSec = (Math
				.pow(2, 16.0) - 1)
				* clockPeriod * Math.pow(2, (7));

		return 1.0 / (exposureSec + blankSec);
	}

	/**
	 * Copies the control panel's upload bytes into cntldata8 after the reset, transmit-EOT,
	 * receive-EOT and init byte counts, and records their length in cntlcntadj. The timeout and
	 * retry count are raised to what the upload needs but never lowered. Bytes that do not fit
	 * post mesgCamDataNotFit instead of throwing.
	 */
	private void uploadCameraToFormat(CameraState camstate,
			Kpxvidstate state) {
		SonyXCL5000State sxcamstate = (SonyXCL5000State) camstate;

		try {
			byte[] outbytes = pan_camctrl.getUploadDataStream();
			System.arraycopy(outbytes,
					0,
					state.camcntl.cntldata8,
					state.camcntl.cntlcntreset
							+ state.camcntl.cntlcntxmteot
							+ state.camcntl.cntlcntrcveot
							+ state.camcntl.cntlcntinit,
					outbytes.length);
			state.camcntl.cntlcntadj = outbytes.length;
			state.camcntl.cntlrcvtout = Math.max(state.camcntl.cntlrcvtout,
					pan_camctrl.getUploadDataTimeout());
			state.camcntl.cntlretries = Math.max(state.camcntl.cntlretries,
					pan_camctrl.getUploadDataRetries() + 1);
		} catch (ArrayIndexOutOfBoundsException e) {
			ErrLog.postError((Component) this, mesgCamDataNotFit);
		} catch (SerialControlException e) {
			ErrLog.post((Component) this, e);
		}
	}

	/**
	 * Only submodel 11525 has a name, "5000"; every other submodel gets an empty string.
	 */
	private String cameraName(int submodel) {
		switch (submodel) {
		case 11525:
			return "5000";
		}
		return "";
	}
}
