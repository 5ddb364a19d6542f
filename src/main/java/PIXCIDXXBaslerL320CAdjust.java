/*
 * Builds a combined capture-adjustment window for a line-scan color camera on a frame grabber,
 * with trigger and timing, resolution, preset and white-balance tabs beside a camera-controller
 * panel. The constructor restores per-unit saved state from the shared keeper, creates the widgets
 * and controller, then lays out and shows the panel, and dispose writes that state back. Widget
 * values flow into adjstate through getMuiInput and back through setMuiInput.
 * widgetsToCameraAndFormat and cameraToFormatAndWidgets turn adjstate and the camera state into
 * driver format fields, chiefly the PRINC bits and the exsync/prin tick counts, and
 * formatToCameraAndWidgets runs that conversion in reverse. Serial upload data is added to, and
 * taken back from, the format's camera-control byte stream.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

// ----------------------------------------------------------------------------
//	Panel that contains both camera control and frame grabber sample and
//  data formatting and capture hookup, all in one.
// ----------------------------------------------------------------------------
// Subclass of the general-purpose video adjustment panel that specializes it
//  for the Basler L320C camera connected to a PIXCI(R) frame grabber.
class PIXCIDXXBaslerL320CAdjust
extends XCAPCaptureAdjustPanel
implements MuiInputee
{
	/**
	 * Shared holder whose arrays (camstate, adjstate, rs232parm, camlinkparm, wbparm) are indexed
	 * by getUnitID(), so settings survive this panel being closed and reopened for the same unit.
	 */
	final PIXCIDXXBaslerL320CParms keeper = PIXCIDXXBaslerL320CParms.keeper;

	/**
	 * Widgets bound to adjstate fields; getMuiInput copies their values into adjstate and
	 * setMuiInput copies them back.
	 */
	MuiNumInput ni_linerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_lineshift;
	MuiNumInput ni_ydim;
	MuiListInput lst_triginput;
	MuiListInput lst_vertinput;

	/**
	 * Camera submodel code; initModelAndWidgets accepts only 2333 and 2359, and 2333 also selects
	 * the RS-232 controller path.
	 */
	int submodel;

	/**
	 * The same object is also stored in captadjparms, so the base panel and this class read and
	 * write one shared set of values.
	 */
	PIXCIDXXBaslerL320CState adjstate = null;

	CameraControlRS232 pan_camctrl;
	/**
	 * Set by initModelAndWidgets and passed to the controller, so that call must come before the
	 * controller is created.
	 */
	String cammodel = "";

	/**
	 * Outer and inner tab cards; setMuiDisable checks them for null because the constructor calls
	 * it before they are built.
	 */
	MuiCard card;
	MuiCard card0;
	MuiBoxN box_trig;

	// Create and attach to specified video object.
	public PIXCIDXXBaslerL320CAdjust(
		MuiFrame parentframe,
		Kpxlib kpxlib,
		VideoImageObj videoimage,
		ImageVorkerVideo imageviewer,
		int options,
		int submodel,
		String cameraport)
	{
		// Create panel (prior to widget creation below).
		super(parentframe, kpxlib, videoimage, imageviewer, true, options);
		// Options bit 1 discards saved camera and adjustment state, bit 4 discards saved serial
		// parameters, and bit 0x40 defers the controller's show-and-tell and the hook enabling to
		// setHooks.
		this.submodel = submodel;

		// Adopt or set saved camera (or other format-related) parameters.
		// Adopt or generate new camera controller parameters.
		if ((options & 1) != 0
		|| keeper.camstate[getUnitID()] == null)
			keeper.camstate[getUnitID()] = new BaslerL320CState();
		// Reuses a clone of the saved adjustment state, so edits made here do not touch the kept
		// copy until dispose saves it.
		if ((options & 1) == 0
		&& keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate = (PIXCIDXXBaslerL320CState)
				keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIDXXBaslerL320CState();
		if ((options & 4) != 0
		|| keeper.rs232parm[getUnitID()] == null)
			keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
		// A saved Camera Link parameter set is kept, but it is marked open only when there is a
		// video object and the camera is not offline.
		if ((options & 4) == 0
		&& keeper.camlinkparm[getUnitID()] != null)
		{
			if (videoimage != null
			&& keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
				keeper.camlinkparm[getUnitID()].open = 1;
		}
		else
			keeper.camlinkparm[getUnitID()] =
				new KxclibCamLinkSerialControlParms(videoimage != null);

		// Adopt saved camera state.
		camstate = (BaslerL320CState) keeper.camstate[getUnitID()].clone();

		// Instantiate GUI trigger/timing widgets.
		// Instantiate triggering widgets.
		MoiFrases mf = new MoiFrases(getClass());
		// Each list widget starts from the adjstate value, offers a fixed set of codes, and fixVar
		// makes the starting value agree with those items.
		lst_triginput = new MuiListInput(
			this,
			new RefIntVar(adjstate.triginput),
			mf, "H Trigger Input", MuiStyle.intWidth,
			true, 32);
		// The item codes here are the triginput values tested elsewhere: 110 for None, 43 for
		// rising edge, 45 for falling edge.
		lst_triginput.addItem(mf, "None", 110);
		lst_triginput.addItem(mf, "Rising Edge", 43);
		lst_triginput.addItem(mf, "Falling Edge", 45);
		lst_triginput.fixVar();
		lst_triginput.setTip(mf, "In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the frame grabber, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal.");
		lst_vertinput = new MuiListInput(
			this,
			new RefIntVar(adjstate.vertinput),
			mf, "V Drive", MuiStyle.intWidth,
			true, 32);
		// The vertinput codes 109 (Mastered) and 115 (Slaved) decide whether
		// widgetsToCameraAndFormat sets or clears PRINC bit 0x8000.
		lst_vertinput.addItem(mf, "Mastered", 109);
		lst_vertinput.addItem(mf, "Slaved", 115);
		lst_vertinput.fixVar();
		lst_vertinput.setTip(mf, "Whether each group of lines is captured as an image: periodically, or only when the Frame Valid signal is asserted.");
		// Initial line rate range of 0.003 to 8000; initModelAndWidgets replaces it with the
		// submodel's own limits.
		ni_linerate = new MuiNumInput(
			this, mf, "Controlled Line Rate", null,
			new RefDblVar(adjstate.linerate),
			new MoiConstraintDblFreq(0.003, 8000.),
			new MoiStrDblFreq(
				102, 3, MuiStyle.intWidth,
				786438,
				262144,
				262144),
			new MoiIncDecDbl(10.), MuiStyle.intWidth,
			-1069481952);
		ni_linerate.setTip(mf, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
		// The range of -100 to 100 fits in a byte, which widgetsToCameraAndFormat relies on when
		// it stores the value into sc.arg[1].
		ni_lineshift = new MuiNumInput(
			this, mf, "R/G/B Line Offset", null,
			new RefIntVar(adjstate.lineshift),
			new MoiConstraintLong(-100, 100),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth,
			-1069481952);
		ni_lineshift.setTip(mf, "Line offset of line offset of red versus green versus blue color components. If non-zero, this activates a post capture software correction; some versions of these cameras may also have an option to enable in-camera correction.");
		// Initial upper exposure limit is 4*128*65536/62.5 = 536870.912; initModelAndWidgets
		// replaces the whole range for the supported submodels.
		ni_exposure = new MuiNumInput(
			this, mf, "Controlled Exposure", null,
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(
				0.064,
				4.*Math.pow(2., 7)*Math.pow(2., 16)/62.5),
			new MoiStrDblTime(
				102, 3, MuiStyle.intWidth,
				15,
				1,
				1),
			new MoiIncDecDbl(1.), MuiStyle.intWidth,
			-1069481952);
		ni_exposure.setTip(mf, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");
		// No upper limit besides Integer.MAX_VALUE; the value becomes both the data and video line
		// counts.
		ni_ydim = new MuiNumInput(
			this, mf, "Lines per Image", null,
			new RefIntVar(adjstate.ydim),
			new MoiConstraintLong(1, Integer.MAX_VALUE),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth,
			4259872);
		ni_ydim.setTip(mf, "The number of consecutive camera lines that are collected and thus the height of the image.");

		// Instantiate camera-specific space, dimensions and timing parameters.
		initModelAndWidgets();

		// Give camera panel the camera parms.
		if (this.submodel == 2333)
		{
			// Submodel 2333 talks to the camera over RS-232 with the kept rs232parm and no Camera
			// Link control object.
			camctrl = pan_camctrl =
				new BaslerL320CControl(
					this,
					(BaslerL320CState) camstate,
					keeper.rs232parm[getUnitID()],
					cameraport,
					cammodel,
					null,
					(options & 0x40) != 0 ?
						CameraControlPanel.NOSHOWANDTELL : 0);
		}
		else
		{
			// Other submodels use the grabber's Camera Link serial channel; with no video object,
			// null parameter and control objects are used instead.
			camctrl = pan_camctrl =
				new BaslerL320CControl(
					this,
					(BaslerL320CState) camstate,
					videoimage == null ?
						nullPxlibCameraLinkSerialControlParms():
						keeper.camlinkparm[getUnitID()],
					cameraport,
					cammodel,
					videoimage == null ?
						nullPxlibCameraLinkSerialControl():
						new KxclibCamLinkSerialControl(kpxlib, getUnitID()),
					(options & 0x40) != 0 ?
						CameraControlPanel.NOSHOWANDTELL : 0);
		}

		// Update GUI state based on current adjustment variable values
		//  (but not before sub-panel construction, above).
		getMuiInput(null);
		// Runs before the tab cards exist, so its attempt to switch tabs is skipped by the card
		// null check.
		setMuiDisable(camstate);

		// Arrange the widgets.
		box_trig = new MuiBoxN(
			mf, "Timing & Trigger", new GridBagLayout(),
			3407872);
		AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST, ni_linerate);
		AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST, lst_triginput);
		AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST, lst_vertinput);
		MuiBoxN box_res = new MuiBoxN(
			mf, "Resolution", new GridBagLayout(),
			3407872);
		AwtX.gridBagAdd(box_res, 0,-1, 1,1, GridBagConstraints.EAST, ni_lineshift);
		AwtX.gridBagAdd(box_res, 0,-1, 1,1, GridBagConstraints.EAST, ni_ydim);
		// The trigger box is added under the name "Trig", which setMuiDisable uses when it brings
		// that tab to the front.
		card0 = new MuiCard(393216);
		card0.addCard(mf, "Buf", "Capt Buf", box_bufs);
		card0.addCard(mf, "Trig", "Capt Trig", box_trig);
		card0.addCard(mf, "Res", "Capt Res", box_res);
		card = new MuiCard(1310720);
		card.addCard(mf, "Capt", new MuiBox1(
			mf, "Capture", new MuiBorderPanel(
				null, null, card0, null, box_live)));
		card.addCard(mf, "Preset", pan_saved);
		// Must be created before dispose can save its parameters; dispose skips that step while
		// the field is still null.
		pan_whitebalance2 = new WhiteBalance2Panel(
			pan_camctrl,
			kpxlib,
			videoimage,
			imageviewer,
			keeper.wbparm[getUnitID()], 1);
		card.addCard(
			mf, "Color", new MuiBox1(
				mf, "Color & White Balance", pan_whitebalance2));

		// Arrange the panel and widgets.
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.EAST, new MuiBox1(cameraport, pan_camctrl));
		// The frame title is the board name when there is no video object, otherwise the
		// configured model name of that unit.
		swingAdd(BorderLayout.CENTER, new MuiBox1(
			videoimage == null ?
				kpxlib.getBoardName():
				kpxlib.modelName(
					kpxlib.getConfModel(videoimage.getUnitID()), true),
			card));
		pack();
		setDefaultLocation();
		setVisible(true);

		// Enable input controls, unless to be done after extension creation.
		if ((options & 0x40) == 0)
			super.setHooks();
	}

	/**
	 * Override for the deferred path taken when options bit 0x40 is set: the controller shows its
	 * state first, then the inherited hooks enable input handling.
	 */
	protected void
	setHooks()
	{
		// Ask camera controller widget to show and tell first if requested.
		if ((_options & 0x40) != 0
		&& pan_camctrl instanceof BaslerL320CControl)
			((BaslerL320CControl) pan_camctrl).showAndTell();

		// Enable new widget inputs after this extension's child panels
		//  have been created.
		super.setHooks();
	}

	// Override cleanup.
	public void
	dispose()
	{
		// If running camera controller, save its parameters.
		if (pan_camctrl != null)
		{
			// Save camera parameters.
			try {
				// If the controller's state is not a BaslerL320CState, the cast fails and the
				// previously kept state stays in place.
				keeper.camstate[getUnitID()] =
					(BaslerL320CState) pan_camctrl.getCameraState();
			} catch (ClassCastException e) { }

			// Save communication parameters (open or close),
			//  with the direct copy if remaining of same class as the
			//  kept parameters.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				keeper.rs232parm[getUnitID()].getClass().getName()))
				keeper.rs232parm[getUnitID()] =
					(RS232SerialControlParms) pan_camctrl.getRS232Parms();
			// Class names decide which keeper slot receives the controller's serial parameters, so
			// an RS-232 set and a Camera Link set never overwrite each other.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				keeper.camlinkparm[getUnitID()].getClass().getName()))
				keeper.camlinkparm[getUnitID()] =
					(KxclibCamLinkSerialControlParms)
						pan_camctrl.getRS232Parms();

			// Save adjustment parameters.
			keeper.adjstate[getUnitID()] =
				(PIXCIDXXBaslerL320CState) adjstate.clone();
		}

		// Ask camera controller panel to cleanup.
		if (pan_camctrl != null)
			pan_camctrl.dispose();

		// Save any white balance parameters.
		if (pan_whitebalance2 != null)
			keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();

		// Call generic dispose method.
		super.dispose();
	}

	/**
	 * Lets callers choose the panel type without creating an instance.
	 */
	public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

	/**
	 * Snapshot of the timing and trigger settings, taken only from the widgets inside box_trig.
	 */
	protected void
	snapExsyncParameters(
		RefString ret,
		Object [] args)
	{
		snapParameters(ret, args, box_trig);
	}

	// Sync between adjustment variables and GUI widgets.

	void	// MuiInputee method
	getMuiInput(Object input)
	{
		// Get local exposure panel's contents.
		adjstate.triginput = lst_triginput.getTheVar().get();
		// A plain field-by-field copy from widget variables into adjstate; the base class then
		// reads its own widgets.
		adjstate.vertinput = lst_vertinput.getTheVar().get();
		adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
		adjstate.lineshift = ((RefInt) ni_lineshift.getTheVar()).get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();

		// Done last so base-class handling sees the adjstate values just copied.
		super.getMuiInput(input);
	}

	void	// MuiInputee method
	setMuiInput()
	{
		// Set local exposure panel's contents.
		ni_ydim.updateVar(adjstate.ydim);
		// Mirror of getMuiInput: pushes adjstate values into the widgets, then lets the base class
		// refresh its own.
		ni_linerate.updateVar(adjstate.linerate);
		ni_exposure.updateVar(adjstate.exposure);
		ni_lineshift.updateVar(adjstate.lineshift);
		lst_triginput.updateVar(adjstate.triginput);
		lst_vertinput.updateVar(adjstate.vertinput);

		super.setMuiInput();
	}

	// Enable or disable widget display.

	void	// MuiInputee method
	setMuiDisable(CameraState camstate, Kpxvidstate vidstate)
	{
		// Enabled states are read before the change so that a newly enabled trigger control can be
		// detected afterwards.
		BaslerL320CState scoutstate = (BaslerL320CState) camstate;

		// Disable timing widgets if all relevant camera controls disabled.
		boolean liveactive = ni_linerate.getActive();
		boolean exposureactive = ni_exposure.getActive();
		boolean trignputactive = lst_triginput.getActive();
		boolean opened = pan_camctrl.isChannelOpenOrOffline();
		// The line rate can be edited only with the channel open, the trigger input at None (110),
		// and neither of the two exposure modes in which the camera sets its own line period.
		ni_linerate.setActive(opened
			&& adjstate.triginput == 110
			&& scoutstate.expMode != IntX.CC(112, 102)
			&& scoutstate.expMode != IntX.CC(101, 102), 0);
		// Exposure duration is editable only in the one exposure mode where the grabber controls
		// how long the exposure lasts.
		ni_exposure.setActive(opened
			&& scoutstate.expMode == IntX.CC(108, 120), 0);
		lst_triginput.setActive(opened
			&& scoutstate.expMode != IntX.CC(112, 102)
			&& scoutstate.expMode != IntX.CC(101, 102), 0);
		// Force display of triggers if any trigger control is newly enabled.
		if ((!liveactive && ni_linerate.getActive())
		|| (!exposureactive && ni_exposure.getActive())
		|| (!trignputactive && lst_triginput.getActive()))
		{
			// Switching to Capt, then Trig, brings the newly enabled timing controls into view; a
			// failed tab lookup is ignored.
			try {
				if (card != null && card0 != null)
				{
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException imposs) { }
		}

		super.setMuiDisable(camstate, vidstate);
	}

	void	// MuiInputee method
	setMuiConstraints(CameraState camstate, Kpxvidstate vidstate)
	{
		// No extra constraints are added for this camera; the call only delegates.
		super.setMuiConstraints(camstate, vidstate);
	}

	// Local procedures: Set parameters and widget constraints
	//  for the camera submodel.

	private void
	initModelAndWidgets()
	{
		// Sets the limits and timing constants for each supported submodel; any other submodel
		// throws, which aborts construction.
		switch (submodel)
		{
		case 2333:
		case 2359:
			// Upper exposure limit is 65536*128*4/20 = 1677721.6.
			ni_exposure.setConstraintsAndFix(
				new MoiConstraintDblTime(
					.2,
					Math.pow(2., 16)*Math.pow(2., 7)*4/20.));
			ni_linerate.setConstraintsAndFix(
				new MoiConstraintDblFreq(
					0.0005,
					8000));
			adjstate.pixperchanel = 6144;
			adjstate.camclock = 60000000.;
			// The fixed per-line time trt is 56 clock cycles; at 60 MHz that is about 0.933
			// microseconds, added to exposure and read time in each line period.
			adjstate.trt = 56.
				/adjstate.camclock;
			cammodel = "L320C+BIC";
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	// Update local widgets based on saved parameters from current mode.
	void
	formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate)
	{
		// Reverses ratecalc: it rebuilds exposure and line rate from the driver tick counts, then
		// lets camera-reported values override them in some exposure modes.
		BaslerL320CState scoutstate = (BaslerL320CState) camstate;
		scoutstate.aoiWidth = vidstate.vidformat.xviddim[1];
		// One tick is 4 camera clocks, 66.67 ns at 60 MHz; exsync=1500, prin=1486, princ=0 gives
		// texp=100 us, trd about 99.07 us, line time 200 us, and so 5000 lines/s.
		double ptick = 4/adjstate.camclock;
		int exsync = vidstate.xcdxxformat.exsync & 0xffff;
		int prin = vidstate.xcdxxformat.prin & 0xffff;
		// The prescaler exponent sits in PRINC bits 7 to 9, so princ ranges from 0 to 7 and scales
		// both counts by 2^princ.
		int princ = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;
		double texp = exsync*ptick*Math.pow(2., princ);
		double trd = prin*ptick*Math.pow(2., princ);
		double tline = texp+trd+adjstate.trt;
		adjstate.exposure = texp * 1e6;
		adjstate.linerate = 1. / tline;
		// In this mode the exposure shown is the whole line period in microseconds; for example,
		// 5000 lines/s gives 200.
		if (scoutstate.expMode == IntX.CC(101, 120))
			adjstate.exposure = 1e6 / adjstate.linerate;
		if (scoutstate.expMode == IntX.CC(112, 120))
			adjstate.exposure = scoutstate.exposure * 1000.;
		if (scoutstate.expMode == IntX.CC(112, 102)
		|| scoutstate.expMode == IntX.CC(101, 102))
		{
			adjstate.exposure = scoutstate.exposure * 1000.;
			// A zero lineperiod keeps the rate computed from the tick counts; otherwise 0.2 gives
			// 1000/0.2 = 5000 lines/s.
			if (scoutstate.lineperiod != 0)
				adjstate.linerate = 1000. / scoutstate.lineperiod;
		}
		switch (vidstate.xcdxxformat.PRINC & 0x8000)
		{
			case 0:
				adjstate.vertinput = 115;
				break;
			case 0x8000:
				adjstate.vertinput = 109;
				break;
		}
		// PRINC bit 0 marks triggered lines and bit 0x10 picks the falling edge; with bit 0 clear,
		// bit 0x10 is ignored, matching what widgetsToCameraAndFormat writes.
		switch (vidstate.xcdxxformat.PRINC & 0x11)
		{
			case 0:
			case 0x10:
				adjstate.triginput = 110;
				break;
			case 0x01:
				adjstate.triginput = 43;
				break;
			case 0x11:
				adjstate.triginput = 45;
				break;
		}
		framemode(vidstate);
		// Reads the line offset that widgetsToCameraAndFormat stores as a byte in sc.arg[1].
		adjstate.lineshift = vidstate.vidimage.sc.arg[1];

		adjstate.ydim = vidstate.vidres.y.datsamples;

		super.formatToCameraAndWidgets(camstate, vidstate);
	}

	// Update camera and format settings based on local widgets and saved
	//  parameters for current mode.
	void
	cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate)
	{
		// Pushes camera-reported width, exposure mode and output bit depth into the format,
		// recomputing tick counts only when the grabber generates the line timing.
		BaslerL320CState scoutstate = (BaslerL320CState) camstate;
		vidstate.vidformat.xviddim[1] = scoutstate.aoiWidth;

		if (scoutstate.expMode == IntX.CC(101, 120))
			adjstate.exposure = 1e6 / adjstate.linerate;
		if (scoutstate.expMode == IntX.CC(112, 120))
			adjstate.exposure = scoutstate.exposure * 1000.;
		// In the two modes where the camera times its own lines, the grabber trigger is turned off
		// by forcing None and clearing PRINC bits 0 and 1.
		if (scoutstate.expMode == IntX.CC(112, 102)
		|| scoutstate.expMode == IntX.CC(101, 102))
		{
			adjstate.triginput = 110;
			vidstate.xcdxxformat.PRINC &= ~3;
		}
		else
		{
			ratecalc(scoutstate, vidstate);

			// Calculate frame mode.
			framemode(vidstate);

			// Calculate PRIN[C] per exposure reset.
			vidstate.xcdxxformat.PRINC |= 2;
		}

		// All eight pixbits entries take the output mode's low four bits as the bit depth per
		// color component.
		vidstate.vidformat.dat.pixbits[0][0][0] = scoutstate.outputMode & 0xf;
		vidstate.vidformat.dat.pixbits[0][0][1] = scoutstate.outputMode & 0xf;
		vidstate.vidformat.dat.pixbits[0][1][0] = scoutstate.outputMode & 0xf;
		vidstate.vidformat.dat.pixbits[0][1][1] = scoutstate.outputMode & 0xf;
		vidstate.vidformat.dat.pixbits[0][2][0] = scoutstate.outputMode & 0xf;
		vidstate.vidformat.dat.pixbits[0][2][1] = scoutstate.outputMode & 0xf;
		vidstate.vidformat.dat.pixbits[0][3][0] = scoutstate.outputMode & 0xf;
		vidstate.vidformat.dat.pixbits[0][3][1] = scoutstate.outputMode & 0xf;
		// For 8-bit output each pixel takes one memory unit and 4 values fit per word, while
		// 10-bit output takes two units with 2 per word; other depths leave these fields as they
		// were.
		switch (scoutstate.outputMode & 0xf)
		{
		case 8:
			vidstate.vidformat.dat.pixmems[0] = 1;
			vidstate.vidformat.xviddim[3] = 4;
			vidstate.vidformat.xdatdim[3] = 4;
			break;
		case 10:
			vidstate.vidformat.dat.pixmems[0] = 2;
			vidstate.vidformat.xviddim[3] = 2;
			vidstate.vidformat.xdatdim[3] = 2;
			break;
		}

		super.cameraToFormatAndWidgets(camstate, vidstate);
	}

	// Update saved parameters and format settings and camera from
	//  local widgets.
	void
	widgetsToCameraAndFormat(
		CameraState camstate,
		Kpxvidstate vidstate,
		Object src)
	{
		// Obtain current parameters.
		BaslerL320CState scoutstate = (BaslerL320CState) camstate;

		// Modify driver parameters based on local widgets.
		vidstate.xcdxxformat.PRINC = 0;
		// PRINC and EXSYNC are rebuilt from zero on each call, so no old trigger or prescaler bits
		// survive; this sets a fixed base of bits 2, 4, 8, 0x1000 and 0x8000.
		vidstate.xcdxxformat.EXSYNC = 0;
		vidstate.xcdxxformat.PRINC |= 2;
		vidstate.xcdxxformat.PRINC |= 4;
		vidstate.xcdxxformat.PRINC |= 8;
		vidstate.xcdxxformat.PRINC |= 0x1000;
	
		vidstate.xcdxxformat.PRINC |= 0x8000;

		if (scoutstate.expMode != IntX.CC(112, 102)
		&& scoutstate.expMode != IntX.CC(101, 102))
		{
			// After an exposure edit, the line rate is pushed to its constraint maximum, so
			// ratecalc gives the shortest read time. At 8000 lines/s with a 100 us exposure, trd =
			// 125 - 0.93 - 100 = about 24.07 us, or 361 ticks.
			if (src == ni_exposure)
				adjstate.linerate =
					((MoiConstraintDbl) ni_linerate.getConstraints()
						).getMaxValue();

			ratecalc(scoutstate, vidstate);

			// Calculate frame mode.
			framemode(vidstate);
		}

		// External trigger timing.
		switch (adjstate.triginput)
		{
			// Rising edge sets bit 0 and clears 0x10, falling edge sets both, and None clears bit
			// 0; formatToCameraAndWidgets decodes these same bit pairs.
			case 43:
				vidstate.xcdxxformat.PRINC |= 1;
				vidstate.xcdxxformat.PRINC &= ~0x10;
				break;
			case 45:
				vidstate.xcdxxformat.PRINC |= 1;
				vidstate.xcdxxformat.PRINC |= 0x10;
				break;
			case 110:
				vidstate.xcdxxformat.PRINC &= ~1;
				break;
		}

		// Colors.
		vidstate.vidimage.sc.arg[1] = (byte) adjstate.lineshift;

		// Obtain vertical drive.
		switch (adjstate.vertinput)
		{
			case 109:
				vidstate.xcdxxformat.PRINC |= 0x8000;
				break;
			case 115:
				// Slaved clears the 0x8000 bit that the fixed base set above had turned on.
				vidstate.xcdxxformat.PRINC &= ~0x8000;
				break;
		}

		// Calculate and set resolution parameters.
		vidstate.vidres.y.datsamples = adjstate.ydim;
		// Data and video line counts are kept equal, so the stored image is exactly the captured
		// height.
		vidstate.vidres.y.vidsamples = adjstate.ydim;

		super.widgetsToCameraAndFormat(camstate, vidstate, src);
	}

	// Configure line rate parameters.
	private void
	ratecalc(CameraState camstate, Kpxvidstate vidstate)
	{
		// Turns adjstate.exposure in microseconds and adjstate.linerate in lines per second into
		// 16-bit exposure and read tick counts that share a power-of-two prescaler.
		BaslerL320CState scoutstate = (BaslerL320CState) camstate;

		// Clear period and exposure.
		vidstate.xcdxxformat.prin &= ~0xffff;
		vidstate.xcdxxformat.exsync &= ~0xffff;

		// Calculate new period.
		double ptick = 4/adjstate.camclock;
		double texp = adjstate.exposure/1e6;
		if (scoutstate.expMode == IntX.CC(101, 120))
			texp = 1e-6;
		// Read time is what is left of the line period after trt and exposure, floored at zero. At
		// 5000 lines/s with a 100 us exposure: 200 - 0.933 - 100 = about 99.07 us.
		double trd = Math.max(0, 1. / adjstate.linerate - adjstate.trt - texp);
		// When triggered in this mode, the exposure count uses 2 us, although the read time above
		// was computed with 1 us.
		if (adjstate.triginput != 110
		&& scoutstate.expMode == IntX.CC(101, 120))
			texp = 2e-6;
		double cexp = texp / ptick;
		double crd = trd / ptick;
		int princ = 0;
		// Halves both counts until each fits in 16 bits. For example, 10 ms exposure at 50 lines/s
		// gives about 150000 and 149986 ticks; two halvings give 37500 and 37496 with princ=2.
		while (((int) cexp) > 0xffff || ((int) crd) > 0xffff)
		{
			if (princ >= 7)
				break;
			cexp /= 2;
			crd /= 2;
			princ++;
		}
		// The loop stops at princ 7, the largest value the prescaler field holds, so counts still
		// too large are capped at 0xffff.
		if (princ >= 7)
		{
			princ = 7;
			cexp = Math.min(cexp, 0xffff);
			crd = Math.min(crd, 0xffff);
		}
		// With an external trigger the read count is set to 1 and then raised to the floor of 21,
		// so prin is always 21 when triggered.
		if (adjstate.triginput != 110)
			crd = 1;
		// Exposure period must be at least 1,
		//  read period must be at least 21.
		if (cexp < 1.)
			cexp = 1.;
		if (crd < 21)
			crd = 21;
		vidstate.xcdxxformat.PRINC &= ~0x380;
		// princ is at most 7, so shifting it left by 7 stays inside the 0x380 field cleared just
		// before.
		vidstate.xcdxxformat.PRINC |= princ << 7;
		vidstate.xcdxxformat.exsync = (short) IntX.round(cexp);
		vidstate.xcdxxformat.prin = (short) IntX.round(crd);
		// Frame rate is line rate divided by lines per frame, stored as a ratio; 5000 lines/s with
		// 1000 lines gives 5 frames/s.
		vidstate.vidformat.is.framerate = IntX.doubleToRatio(
			adjstate.linerate / vidstate.vidformat.yviddim[1],
			1073741824, 0);
	}

	// Configure frame mode.
	private void
	framemode(Kpxvidstate vidstate)
	{
		// Assume continuous capture.
		vidstate.vidformat.is.fieldperiodicity = 1;

		// If triggered,
		if ((vidstate.xcdxxformat.PRINC & 1) != 0)
		{
			// periodicity also stays 1.
			vidstate.vidformat.is.fieldperiodicity = 1;
		}
	}

	// Process widget inputs.

	// Override muiAction method.
	public void muiAction(Object source, Object arg, Object extra)
	{
		// Update adjustment state from input widgets.
		if (source instanceof MuiInput)
		{
			// Input widgets are read into adjstate before the base class acts, so its format
			// updates use the newly edited values.
			getMuiInput(source);
		}
		super.muiAction1(source, arg);
	}

	// Override method to combine the camera controller's upload data
	//  with the existing control data.
	protected void
	exportCameraToFormat(CameraState camstate, Kpxvidstate vidstate)
	{
		// Keeps the reset, transmit-EOT, receive-EOT and init sections of the control stream, then
		// appends the controller's length-prefixed upload. For example, with sections of 2+1+1+4
		// bytes and a 20-byte upload, the result is 28 bytes and cntlcntadj is 20.
		if (pan_camctrl == null)
			return;
		try {
			// Append serial upload data after the existing control data.
			int exsyncsize =
				vidstate.camcntl.cntlcntreset + vidstate.camcntl.cntlcntxmteot
					+ vidstate.camcntl.cntlcntrcveot
					+ vidstate.camcntl.cntlcntinit;
			byte [] idata8 = pan_camctrl.getUploadDataStream(
				CameraControlRS232.STREAMFORMAT_LENGTHDATA);
			byte [] xdata8 = new byte [exsyncsize + idata8.length];
			System.arraycopy(vidstate.camcntl.cntldata8, 0,
				xdata8, 0, exsyncsize);
			System.arraycopy(idata8, 0,
				xdata8, exsyncsize, idata8.length);
			vidstate.camcntl.cntldata8 = xdata8;
			vidstate.camcntl.cntlcntadj = idata8.length;
			// Taking the larger of the two values keeps timeout and retry limits long enough for
			// both the existing data and the appended upload.
			vidstate.camcntl.cntlrcvtout =
				Math.max(
					vidstate.camcntl.cntlrcvtout,
					pan_camctrl.getUploadDataTimeout());
			vidstate.camcntl.cntlretries =
				Math.max(
					vidstate.camcntl.cntlretries,
					pan_camctrl.getUploadDataRetries()+1);

			// Set baud rate.
			SerialControlParms parms = pan_camctrl.getRS232Parms();
			// The stored value is ten times the baud rate, so 9600 baud gives 96000.
			if (parms != null)
				vidstate.camcntl.cntlparms[0] =
						(parms.baud * 10);
		} catch (SerialControlException e) { ErrLog.post(this, e); }
	}

	// Override method to pass downloaded parameters to the camera controller.
	void
	downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl)
	{
		// Only in control mode 4, and only with a nonzero adjust section, is that section handed
		// back to the controller, read from the same offset where exportCameraToFormat placed it.
		if (camcntl.cntlmode == 4
		&& camcntl.cntlcntadj != 0)
		{
			try {
				byte [] odata8 = new byte [camcntl.cntlcntadj];
				System.arraycopy(camcntl.cntldata8,
					camcntl.cntlcntreset + camcntl.cntlcntxmteot
						+ camcntl.cntlcntrcveot + camcntl.cntlcntinit,
					odata8, 0, odata8.length);
				pan_camctrl.setUploadDataStream(odata8);
			} catch (SerialControlException e) { ErrLog.post(this, e); }
			return;
		}
	}

// ----------------------------------------------------------------------------
//	ADDON ADJUSTMENT PANEL CLASS:
//	Panel to specialize XCAP White Balance Panel to provide presets
//		for common cameras.
// ----------------------------------------------------------------------------

    class WhiteBalance2Panel
	extends PIXCIDXXWhiteBalance3Panel
    {
		public WhiteBalance2Panel(
			CameraControlPanel cameraControlPanel,
			Kpxlib kpxlib,
			VideoImageObj videoObj,
			ImageVorkerVideo imageViewer,
			PIXCIDXXWhiteBalanceParms wbparms,
			int options)
		{	
			// Forces options bit 0x10 on every construction.
			super(
				cameraControlPanel,
				kpxlib,
				videoObj,
				imageViewer,
				wbparms,
				options | 0x10 | 0);
		}

		/**
		 * Offers a single mode, "N/A"; _nsqmodes must return the same count, 1.
		 */
		protected String []
		_sqmodes()
		{
			String [] sqmodes = {
				"N/A",
				};
			return sqmodes;
		}

		protected int
		_nsqmodes()
		{
			return 1;
		}

		protected boolean
		enumModeParms(int presetidx, PIXCIDXXWhiteBalanceParms.WBC wbc)
		{
			// Update sample set fields.
			if (indexToTriplet(presetidx) == -1)
				return false;
			// The value from indexToTriplet holds three bytes: bits 16 to 23, 8 to 15 and 0 to 7.
			// A result of -1 means the preset index is invalid and is rejected above.
			int iscsmode = (indexToTriplet(presetidx) >> 16) & 0xff;
			int csmode = (indexToTriplet(presetidx) >> 8) & 0xff;
			int bayer = (indexToTriplet(presetidx) >> 0) & 0xff;

			// Update color conversion parameters.
			wbc.vidimage = new Kpxvidimage();
			// The Bayer-pattern argument is set only when options bit 0x10 is clear; otherwise
			// bp.arg[0] keeps the value from the new Kpxvidimage.
			if ((options & 0x10) == 0)
			{
				switch (bayer)
				{
					case 0:
						wbc.vidimage.bp.arg[0] = 27;
						break;
					case 1:
						wbc.vidimage.bp.arg[0] = 51;
						break;
					case 2:
						wbc.vidimage.bp.arg[0] = 15;
						break;
					case 3:
						wbc.vidimage.bp.arg[0] = 18;
						break;
					case 4:
						wbc.vidimage.bp.arg[0] = 0;
						break;
				}
			}

			// Update white balance parameters.
			switch (iscsmode*_ncqmodes() + csmode)
			{

			// Presets come in pairs with the same reference levels: the even case uses color-space
			// mode 0 at saturation 100, and the odd case uses mode 1 with a 1.1 saturation matrix
			// and saturation 110.
			case 2:
				wbc.vidimage.wb.brightreference[0][0] = 182;
				wbc.vidimage.wb.brightreference[0][1] = 347;
				wbc.vidimage.wb.brightreference[0][2] = 394;
				wbc.vidimage.wb.brighttarget[0][0] = 390 +4;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 750;
				wbc.saturation = 100;
				wbc.vidimage.cs.mode = 0; 
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				break;
			case 3:
				wbc.vidimage.wb.brightreference[0][0] = 182;
				wbc.vidimage.wb.brightreference[0][1] = 347;
				wbc.vidimage.wb.brightreference[0][2] = 394;
				wbc.vidimage.wb.brighttarget[0][0] = 390 +4;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 750;
				setSaturationAndBrightness(wbc.csintorgb, 1.1, 1);
				wbc.saturation = 110;
				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				break;

			case 4:
				wbc.vidimage.wb.brightreference[0][0] = 439;
				wbc.vidimage.wb.brightreference[0][1] = 679;
				wbc.vidimage.wb.brightreference[0][2] = 406;
				wbc.vidimage.wb.brighttarget[0][0] = 679;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 750;
				wbc.saturation = 100;
				wbc.vidimage.cs.mode = 0; 
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				break;
			case 5:
				wbc.vidimage.wb.brightreference[0][0] = 439;
				wbc.vidimage.wb.brightreference[0][1] = 679;
				wbc.vidimage.wb.brightreference[0][2] = 406;
				wbc.vidimage.wb.brighttarget[0][0] = 679;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 750;
				setSaturationAndBrightness(wbc.csintorgb, 1.1, 1);
				wbc.saturation = 110;
				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				break;

			case 6:
				wbc.vidimage.wb.brightreference[0][0] = 601;
				wbc.vidimage.wb.brightreference[0][1] = 483;
				wbc.vidimage.wb.brightreference[0][2] = 236;
				wbc.vidimage.wb.brighttarget[0][0] = 601;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 750;
				wbc.saturation = 100;
				wbc.vidimage.cs.mode = 0; 
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				break;
			case 7:
				wbc.vidimage.wb.brightreference[0][0] = 601;
				wbc.vidimage.wb.brightreference[0][1] = 483;
				wbc.vidimage.wb.brightreference[0][2] = 236;
				wbc.vidimage.wb.brighttarget[0][0] = 601;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 750;
				setSaturationAndBrightness(wbc.csintorgb, 1.1, 1);
				wbc.saturation = 110;
				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				break;

			// Any other combination gets only the common defaults and no bright or dark
			// references.
			default:
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.gamma[0][0] = 750;
				wbc.saturation = 100;
				break;
			}
			// Synchronize channels with channel 0.
			if (wbc.vidimage.cs.mode
				== 0)
				setIdentity(wbc.ccintorgb);
			else if (wbc.saturation != 100)
				setIdentity(wbc.ccintorgb);
			else
				LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
			// Rows 0 and 1 take their per-component brightreference values from row 0, while
			// gamma, darkreference and brighttarget take channel 0's single value for all three
			// components.
			for (int j = 0; j < 2; j++)
			{
				wbc.vidimage.wb.gamma[j][1] =
					wbc.vidimage.wb.gamma[j][0] =
					wbc.vidimage.wb.gamma[j][2] =
					wbc.vidimage.wb.gamma[0][0];
				wbc.vidimage.wb.darkreference[j][1] =
					wbc.vidimage.wb.darkreference[j][0] =
					wbc.vidimage.wb.darkreference[j][2] =
					wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.brighttarget[j][1] =
					wbc.vidimage.wb.brighttarget[j][0] =
					wbc.vidimage.wb.brighttarget[j][2] =
					wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brightreference[j][0] =
					wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[j][1] =
					wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[j][2] =
					wbc.vidimage.wb.brightreference[0][2];
			}
			// Every valid preset index reaches this point; only an index that indexToTriplet
			// rejects returns false.
			return true;
		}
    }
}
