/*
 * Builds the capture-adjustment panel for one camera unit: a camera control panel, trigger and
 * timing widgets, and optional color and white-balance pages, all placed in nested tab cards.
 * Camera, adjustment, serial and white-balance settings are kept per unit in
 * PIXCIDXXSVS205Parms.keeper; the constructor copies them in and dispose writes them back. Widget
 * events update adjstate through getMuiInput. The conversion methods translate between adjstate,
 * the camera state and the board's xcdxxformat control bits and timing counts, with ratecalc
 * deriving the counts and framemode the field periodicity. Each conversion ends by copying the
 * camera control's upload data into the video state's camcntl buffer, which downloadFormatToCamera
 * reads back.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXSVS205Adjust2
	extends XCAPCaptureAdjustPanel
	implements MuiInputee {

	/*
	 *	PIXCI(R) DXX series
	 *	SVS-Vistek 205
	 *	Capture Adjustments Mui Manager
	 */

	/* Input Widgets: */
	MuiListInput lst_trigmode;  // Camera mode (freerun, triggered).
	MuiDoxInput dox_mode;	// Imaging mode.
	MuiNumInput ni_framerate;	// Pixci frame rate.
	MuiNumInput ni_exposure;	// Exposure duration.
	/**
	 * Bound to adjstate.framerate, the same field as ni_framerate; flp_framerate shows only one of
	 * the two at a time.
	 */
	MuiNumInput ni_trigerate;	// Pixci trigger rate.
	MuiListInput lst_triggerinput;	// Trigger input.
	MuiListInput lst_doublepulse;	// Dual pulse.
	MuiListInput lst_captureMode;
	/**
	 * Holds ni_framerate under key 'f' and ni_trigerate under key 't'; setMuiDisable picks the
	 * face from the trigger input.
	 */
	MuiFlip flp_framerate;		// Packs the framerate widgets.

	/**
	 * Model ID as passed in; only the value 8962 adds the white-balance panel and the Bayer and
	 * sharpen widgets.
	 */
	int submodel;
	/**
	 * Working copy of the adjustment settings, also assigned to captadjparms; dispose stores a
	 * clone of it back into the keeper.
	 */
	PIXCIDXXSVS205State adjstate = null;

	/**
	 * Same object as camctrl; it holds the camera state and serial link and supplies the upload
	 * data stream.
	 */
	SVS205Control pan_camctrl;

	/**
	 * Outer tabs: Capt, Preset and, for submodel 8962, Clr. It stays null until the end of the
	 * constructor, which is why setMuiDisable checks it.
	 */
	MuiCard card;	// Tab pages.
	/**
	 * Inner tabs of the Capt page: Buf, Res and Trig.
	 */
	MuiCard card0;	// Tab pages.

	/**
	* If (construction_flags & 1) the camera and adjustment states
	* start from their defaults; otherwise remembered states are reused.
	* If (construction_flags & 4) the serial port parameters
	* start from their defaults.
	*/
	public PIXCIDXXSVS205Adjust2(
		MuiFrame construction_frame,
		Kpxlib construction_pxlib,
		VideoImageObj construction_videoimageobj,
		ImageVorkerVideo construction_imgvorker,
		int construction_flags,
		int submodel,				// Model ID.
		String cameramodel) {			// Camera model description.
		// Everything below indexes the keeper arrays by getUnitID(), which is called only after
		// the base panel is constructed.
		super(
			construction_frame,
			construction_pxlib,
			construction_videoimageobj,
			construction_imgvorker,
			true,
			construction_flags);

		// Bit 0 of construction_flags, or an empty slot, replaces the kept camera and adjustment
		// states with fresh objects; otherwise the kept adjustment state is cloned, so edits stay
		// local until dispose writes them back.
		this.submodel = submodel;

		/* Setup camera parameters: */
		if ((construction_flags & 1) != 0
			|| PIXCIDXXSVS205Parms.keeper.camstate[
				getUnitID()] == null)
		    PIXCIDXXSVS205Parms.keeper.camstate[getUnitID()] =
			new SVS205State();

		/* Initialize adjstate: */
		if ((construction_flags & 1) != 0
			|| PIXCIDXXSVS205Parms.keeper.adjstate[
				getUnitID()] == null)
			captadjparms = adjstate =
				new PIXCIDXXSVS205State();
		else
			captadjparms = adjstate = (PIXCIDXXSVS205State)
				PIXCIDXXSVS205Parms.keeper.adjstate[
				getUnitID()].clone();

		/* Setup serial port parameters: */
		if (
			(construction_flags & 4) != 0
			|| PIXCIDXXSVS205Parms.keeper.rs232parm[
				getUnitID()] == null)
			PIXCIDXXSVS205Parms.keeper.rs232parm[getUnitID()] =
				new RS232SerialControlParms();
		// Bit 2 of construction_flags, or an empty slot, recreates each of the three
		// serial-parameter slots rs232parm, camlinkparm and clserparm; the camlinkparm object is
		// told whether a video image object was supplied.
		if (
			(construction_flags & 4) != 0
			|| PIXCIDXXSVS205Parms.keeper.camlinkparm[
				getUnitID()] == null)
			PIXCIDXXSVS205Parms.keeper.camlinkparm[
				getUnitID()] =
				new KxclibCamLinkCOMSerialControlParms(
					construction_videoimageobj != null
				);
		if (
			(construction_flags & 4) != 0
			|| PIXCIDXXSVS205Parms.keeper.clserparm[
				getUnitID()] == null)
			PIXCIDXXSVS205Parms.keeper.clserparm[
				getUnitID()] =
				new CamLinkCOMSerialControlParms(
					"EPX",
					8
				);

		/* (Re)create SVS205Control (with changed parameters): */
		camstate = (SVS205State)
			PIXCIDXXSVS205Parms.keeper.camstate[
				getUnitID()].clone();
		// The control works on a clone of the kept camera state. With no video image object it
		// gets the clserparm parameters and a CamLinkCOMSerialControl; otherwise it gets
		// camlinkparm and a KxclibCamLinkCOMSerialControl bound to this unit. Bit 6 (0x40) of
		// construction_flags passes NOSHOWANDTELL.
		camctrl = pan_camctrl = 
			new SVS205Control(
				this,
				(SVS205State) camstate,
				construction_videoimageobj == null
				? PIXCIDXXSVS205Parms.keeper.clserparm[
					getUnitID()]
				: PIXCIDXXSVS205Parms.keeper.camlinkparm[
					getUnitID()],
				cameramodel,	// Camera model description.
				"",		// Comport description.
				construction_videoimageobj == null
				? new CamLinkCOMSerialControl(
					"EPX",
					8
				)
				: new KxclibCamLinkCOMSerialControl(
						construction_pxlib,
						getUnitID()), (construction_flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
			);

		// Translation source for every label and tip text below.
		MoiFrases FC = new MoiFrases(getClass()); // Multi-lingual.

		/* Create the input widgets: */

		/* Camera Op Mode (freerun, triggered): */
		lst_trigmode = new MuiListInput(
			this,
			new RefIntVar(((SVS205State) camstate).trigmode),
			FC, "Camera Op. Mode",
			MuiStyle1.intWidth, true, 32);
		// This list is bound to the camera state's trigmode, not to adjstate; 'f' is the free-run
		// code tested in setMuiDisable, framemode and the conversion methods.
		lst_trigmode.addItem(FC, "Free-run", 'f');
		lst_trigmode.addItem(FC, "Trigger", 't');
		lst_trigmode.fixVar();
		lst_trigmode.setTip(FC,
			"Camera's operating mode; a duplicate of the Operation"
				+ " Mode control for convenience."
				+ " See the SVS-Vistek camera's manual for more"
				+ " information.");

		/* Imaging Mode: */
		dox_mode = new MuiDoxInput(
			this,
			new RefIntVar(adjstate.trigmode),
			-1,
			true,
			131072);
		// 's' and 'c' are the adjstate.trigmode codes; 'c' sets PRINC bit 1 in
		// widgetsToCameraAndFormat.
		dox_mode.add(FC, "Single Shot", 's', true);
			dox_mode.add(FC, "Continuous", 'c', true);
		dox_mode.fixVar();
		dox_mode.setTip(FC,
			"In camera modes where initiation of each exposure"
				+ " is controlled externally (to the camera),"
				+ " whether the imaging board is to continuously"
				+ " generate periodic exposure pulses.");

		/* Trigger Input: */
		lst_triggerinput = new MuiListInput(
			this,
			new RefIntVar(adjstate.triginput),
			FC, "Trigger Input",
			MuiStyle1.intWidth, true, 32);
		// The codes 'n', '+', '-' and 'b' choose which PRINC bits widgetsToCameraAndFormat writes;
		// '+' and '-' also bring ni_trigerate into view.
		lst_triggerinput.addItem(FC, "None", 'n');
		lst_triggerinput.addItem(FC, "Rising Edge", '+');
		lst_triggerinput.addItem(FC, "Falling Edge", '-');
		lst_triggerinput.addItem(FC,
			"Snap Button", "Button", 'b');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(FC,
			"In camera modes where initiation of each exposure"
				+ " is controlled externally (to the camera),"
				+ " how each single exposure is to be triggered:"
				+ " None (for use with Continuous),"
				+ " the rising edge of an external trigger,"
				+ " the falling edge of an external trigger, or"
				+ " by clicking Snap.");

		/* Frame Rate: */
		ni_framerate = new MuiNumInput(
			this,
			FC,
			"Controlled Frame Rate",
			null, // EU format.
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(
				0.01,
				21.0),
			new MoiStrDblFreq(
				102,
				3,
				MuiStyle1.intWidth,
				786438,
				262144,
				262144),
			new MoiIncDecDbl(1.0),
			MuiStyle1.intWidth,
			-1069481952);
		// Active only when the camera is not free-running, the trigger input is None and the
		// imaging mode is Continuous.
		ni_framerate.setTip(FC,
			"In camera modes where the initiation of each"
			+ " exposure is controlled externally (to the camera)"
			+ " and where the imaging board is generating periodic"
			+ " exposure pulses, the period, or rate, of the"
			+ " exposure pulses.");

		/* Trigger Rate: */
		ni_trigerate = new MuiNumInput(
			this,
			FC,
			"Min. Retrigger Period",
			null, // EU format.
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(
				0.01,
				21.0),
			new MoiStrDblFreq(
				102,
				3,
				MuiStyle1.intWidth,
				786528,
				64,
				262144),
			new MoiIncDecDbl(0.1),
			MuiStyle1.intWidth,
			-1069481952);
		// Active whenever the trigger input is a rising or falling edge, whatever the camera mode.
		ni_trigerate.setTip(FC,
			"The minimum period after application of one trigger"
			+ " during which any additional triggers are ignored.");

		/* Exposure: */
		ni_exposure = new MuiNumInput(
			this,
			FC,
			"Controlled Exposure",
			null, // EU format.
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(
				0.033,
				Math.pow(2.0, 16.0) * 4.0
					* Math.pow(2.0, 7.0)
					* 0.033),
			new MoiStrDblTime(
				102,
				3,
				MuiStyle1.intWidth, // columns
				7,
				2,
				2),
			new MoiIncDecDbl(1.0),
			MuiStyle1.intWidth,
			-1069481952);
		// Active only when the camera is not free-running and its trigexp code is 'x'.
		ni_exposure.setTip(FC,
			"In camera modes where the duration of each exposure is"
			+ " controlled externally (to the camera) and by the"
			+ " imaging board, the duration of the exposure"
			+ " pulses.");

		/* Submodel with color controls: */
		if (submodel == 8962) {	// Model ID.

			/* White Balance: */
			pan_whitebalance2 =
				new WhiteBalance2Panel(
					this,
					pan_camctrl,
					construction_pxlib,
					construction_videoimageobj,
					construction_imgvorker,
					PIXCIDXXSVS205Parms.keeper.wbparm[
						getUnitID()],
					513);

			/* Bayer Algorithm and Sharpen Filter: */
			addBayerSharpenWidget (FC);
			addBayerAlgWidget(FC);
			}

		/* Flip Panel, used for packing the frame rate widgets: */
		flp_framerate = new MuiFlip();
		// These keys must match the 'f' and 't' chosen in setMuiDisable.
		flp_framerate.addFlip(
			'f',
			ni_framerate);
		flp_framerate.addFlip(
			't', ni_trigerate);

		/* Initialize widget content and validation: */
		getMuiInput(null); // Instantiate variables.
		// The getMuiInput(null) just before this copies every widget into adjstate; with null both
		// frame-rate widgets are read, and the trigger-rate one, read last, wins.
		setMuiDisable(camstate);

		/* Layout widgets on panel: */
		MuiBoxN box_capture2, box_capture3;

		box_capture3 = new MuiBoxN(
			FC,
			"Trigger",
			new GridBagLayout(),
			3407872);
		AwtX.gridBagAdd(box_capture3, 0, -1, 1, 1,
			GridBagConstraints.EAST,
			lst_trigmode);
		AwtX.gridBagAdd(box_capture3, 0, -1, 1, 1,
			GridBagConstraints.EAST,
			flp_framerate);
		AwtX.gridBagAdd(box_capture3, 0, -1, 1, 1,
			GridBagConstraints.EAST,
			ni_exposure);
		AwtX.gridBagAdd(box_capture3, 0, -1, 1, 1,
			GridBagConstraints.EAST,
			lst_triggerinput);
		AwtX.gridBagAdd(box_capture3, 0, -1, 1, 1,
			GridBagConstraints.EAST,
			dox_mode,
			MuiStyle.getScaledVerticalInsets(50));

		/* Layout widgets on panel: */
		box_capture2 = new MuiBoxN(
			FC,
			"Resolution",
			new GridBagLayout(),
			3407872);
		if (ni_sharpen != null)
		   AwtX.gridBagAdd(box_capture2, 0, -1, 1, 1,
			GridBagConstraints.EAST,
			ni_sharpen);
		if (lst_bayeralg != null)
		   AwtX.gridBagAdd(box_capture2, 0, -1, 1, 1,
			GridBagConstraints.EAST,
			lst_bayeralg);
		AwtX.gridBagAdd(box_capture2, 0, -1, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoiall,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_capture2, 0, -1, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

		card0 = new MuiCard(393216); // Capture Tabs.
		card0.addCard(FC, "Buf",
			"Capt Buf", box_bufs);
		card0.addCard(FC, "Res",
			"Capt Res", box_capture2);
		card0.addCard(FC, "Trig",
			"Capt Trig", box_capture3);

		// setMuiDisable selects the names "Capt" on this card and "Trig" on card0, so renaming a
		// tab means changing it there as well.
		card = new MuiCard(1310720); // Capture Modes.
		card.addCard(FC, "Capt",
			new MuiBox1(
				FC,
				"Capture",
				new MuiBorderPanel(
					null,
					null,
					card0,
					null,
					box_live)));
		card.addCard(FC, "Preset", pan_saved);
		// The Clr tab exists only when the white-balance panel was built for submodel 8962.
		if (pan_whitebalance2 != null)
			card.addCard(FC, "Clr",
				"Color",
				new MuiBox1(
					FC,
					"Color & White Balance",
					pan_whitebalance2));

		/* Place the container components within the panel: */
		swingSetLayout( new BorderLayout());
		// The camera control panel goes on the east side, titled with the camera model. The
		// capture tabs fill the center, titled with the board name when there is no video image
		// object, and otherwise with the configured model name of that object's unit.
		swingAdd( BorderLayout.EAST,
			new MuiBox1( // Include the border panel.
				cameramodel,
				pan_camctrl));
		swingAdd( BorderLayout.CENTER,
			new MuiBox1( // Include the border panel.
				construction_videoimageobj == null
				? construction_pxlib.getBoardName()
				: construction_pxlib
					.modelName(
						construction_pxlib
						.getConfModel(
						construction_videoimageobj
						.getUnitID()),
						true),
				card));

		// The panel is sized and shown only once all widgets are placed, and setHooks is called
		// last.
		pack();
		setVisible( true);
		super.setHooks();
	}

	/**
	* Remember the changed parameters.
	*/
	public void dispose() {

		/* Remember the changed parameters: */
		if (pan_camctrl!= null) {
			// If the control's state is not an SVS205State, the cast fails and the previously kept
			// camera state stays.
			try {
				PIXCIDXXSVS205Parms.keeper.camstate[
					getUnitID()] =
					(SVS205State) pan_camctrl.
					getCameraState();
			} catch ( ClassCastException e) {
			}
			// Each of the three serial slots takes the control's current parameters only when the
			// runtime class names match, so the following cast succeeds and a slot keeps an object
			// of its own type.
			if (pan_camctrl.getRS232Parms()
				.getClass()
				.getName()
				.equals(PIXCIDXXSVS205Parms.keeper
					.rs232parm[getUnitID()].
					getClass()
					.getName()))
				PIXCIDXXSVS205Parms.keeper.rs232parm[
					getUnitID()] =
				(RS232SerialControlParms)
					pan_camctrl.
					getRS232Parms();
			if (pan_camctrl.getRS232Parms()
				.getClass()
				.getName()
				.equals(PIXCIDXXSVS205Parms.keeper
					.camlinkparm[getUnitID()]
					.getClass()
					.getName()))
				PIXCIDXXSVS205Parms.keeper.camlinkparm[
					getUnitID()] =
				(KxclibCamLinkCOMSerialControlParms)
					pan_camctrl.
					getRS232Parms();
			if (pan_camctrl.getRS232Parms()
				.getClass()
				.getName()
				.equals(PIXCIDXXSVS205Parms.keeper
					.clserparm[getUnitID()]
					.getClass()
					.getName()))
				PIXCIDXXSVS205Parms.keeper.clserparm[
					getUnitID()] =
				(CamLinkCOMSerialControlParms)
					pan_camctrl.
					getRS232Parms();
			// Cloned, so later edits through this panel cannot reach the kept copy; it is stored
			// only when a camera control exists.
			PIXCIDXXSVS205Parms.keeper
				.adjstate[getUnitID()] =
				(PIXCIDXXSVS205State) adjstate.clone();
		}
		// The control is disposed only after its state and parameters have been read.
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		// White-balance parameters are kept as a copy, and only when the color panel exists.
		if (pan_whitebalance2 != null)
			PIXCIDXXSVS205Parms.keeper.wbparm[getUnitID()] =
				pan_whitebalance2.getParmsCopy();
		super.dispose();
	}

	/**
	* Get adjustment selector parameter.
	*/
	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

		/**
		*	Update PIXCIadjstate
		* from PixciAdjstateInputs.
		*/
		void getMuiInput(Object w) {
		// w is the widget that changed, or null to read all of them. Mode, input and exposure are
		// always copied. The two frame-rate widgets share adjstate.framerate, so only the changed
		// one is read.
		adjstate.trigmode = dox_mode.getTheVar().get();

		adjstate.triginput = lst_triggerinput.getTheVar().get();

		adjstate.exposure = ((RefDbl) ni_exposure
			.getTheVar()).get();
		if (w == null || w == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate
				.getTheVar()).get();
		if (w == null || w == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate
				.getTheVar()).get();

		super.getMuiInput(w);
		}

	/**
	*	Update PixciAdjstateInputs
	* from PIXCIadjstate.
		*/
	void setMuiInput() {
		// lst_trigmode mirrors the camera state, while the other widgets come from adjstate; both
		// frame-rate widgets load the one framerate value.
		lst_trigmode.updateVar(
			((SVS205State) camstate).trigmode);
		dox_mode.updateVar(adjstate.trigmode);
		lst_triggerinput.updateVar(adjstate.triginput);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);

		super.setMuiInput();
	}

		/**
		* Inhibit buttons and variable input fields
		* when trigger state changes inputs.
		*/
		void setMuiDisable(
			CameraState camstate,
			Kpxvidstate t) {
			// Requires an SVS205State; any other CameraState makes this cast throw
			// ClassCastException.
			SVS205State c = (SVS205State) camstate;
		boolean xmode, xtrigger, xframerate, xexposure, xtrigrate;

		// The camera-mode duplicate is usable only while the control reports its channel open or
		// offline.
		lst_trigmode.setActive(
			pan_camctrl.isChannelOpenOrOffline(),
			0);
		// The earlier active states are saved so the check below can spot widgets that have just
		// become active.
		xmode = dox_mode.getActive();
		xtrigger = lst_triggerinput.getActive();
		xframerate = ni_framerate.getActive();
		xexposure = ni_exposure.getActive();
		xtrigrate = ni_trigerate.getActive();
		dox_mode.setActive(
			c.trigmode != 'f',
			0);
		// Example: camera triggered, input None and imaging Continuous make it active; switching
		// imaging to Single Shot disables it again.
		ni_framerate.setActive(
			c.trigmode != 'f'
			&& adjstate.triginput == 'n'
			&& adjstate.trigmode != 's',
			0);
		// With trigexp 'p', cameraToFormatAndWidgets takes the exposure from the camera instead,
		// so the field stays inactive.
		ni_exposure.setActive(
			c.trigmode != 'f'
			&& c.trigexp == 'x',
			0);
		lst_triggerinput.setActive(
			c.trigmode != 'f',
			0);
		ni_trigerate.setActive(
			adjstate.triginput == '+'
			|| adjstate.triginput == '-',
			0);
		// Edge triggers show the retrigger period, and every other input shows the frame rate.
		flp_framerate.setFlip(adjstate.triginput == '+'
			|| adjstate.triginput == '-'
			? 't'
			: 'f');
		// Only a change from inactive to active counts. Widgets that stay active or become
		// inactive leave the tabs as they are.
		if (! xmode && dox_mode.getActive()
			|| ! xtrigger && lst_triggerinput.getActive()
			|| ! xframerate && ni_framerate.getActive()
			|| ! xexposure && ni_exposure.getActive()
			|| ! xtrigrate && ni_trigerate.getActive()
			) {
			// Show the trigger tab when a widget becomes active.
			try {
				// card and card0 are built at the end of the constructor, so calls made before
				// that skip the tab switch.
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch ( IllegalArgumentException e) {
				// Ignore if card not setup.
			}
		}

		super.setMuiDisable(camstate, t);
	}

		/**
		*	Set constraint values
		*/
		void setMuiConstraints(
			CameraState camstate,
			Kpxvidstate t) {
			SVS205State c = (SVS205State) camstate;

		// Sets the minimum non-exposure part of each frame period to 0.001 s before the base class
		// applies its constraints; ratecalc clamps cycletime to it.
		adjstate.rnl = .001;
		super.setMuiConstraints(camstate, t);
	}

		/**
		* Convert Pixci settings to Mui interface.
		*/
		void formatToCameraAndWidgets(
		CameraState camstate,
		Kpxvidstate t) {
		SVS205State c = (SVS205State) camstate;

		// Reads the timing back from the board. Counts are in units of 1024 camera clocks, scaled
		// by 2^expfactor taken from PRINC bits 7..9. Example: camclock 1,024,000 gives clockpix
		// 0.001 s, so exsync 20 and prin 80 with expfactor 0 give 20 ms of exposure and
		// 1/(0.02+0.08) = 10 frames per second.
		double clockpix = 1024. / adjstate.camclock;
			//	Seconds per (1024 clock pixel).
		int exposure = 
			(t.xcdxxformat.exsync & 0xffff);
			// Exposure, in lines.
		int framerate = 
			(t.xcdxxformat.prin & 0xffff);
			// Trigger delay, in lines.
		int expfactor = 
			((t.xcdxxformat.PRINC & 0x0380)>> 7);
			// Additional exposure/framerate pix1024 bits.
		double mult = Math.pow( 2., expfactor);
			//	Multiplier, in 1024 pix, from expfactor.

		double exposuretime = exposure
			* clockpix
			* mult;

		double cycletime = framerate
			* clockpix
			* mult;

		// Exposure is kept in milliseconds; the cycle time survives only inside the combined rate.
		adjstate.exposure = exposuretime*1000.;

		adjstate.framerate = 1. / (exposuretime+cycletime);
				// sec / frame

		if (c.trigmode == 'f')
			adjstate.triginput = 'n';

		// Decodes PRINC bits 0, 1 and 4. Neither bit 0 nor bit 1 means Snap single shot; bit 1
		// alone means continuous with input None; bits 0 and 1 mean a rising edge, and bit 4 added
		// makes it a falling edge. Bit 0 alone (0x01, 0x11) keeps the earlier values, including
		// the 'n' set above for a free-running camera.
		switch (t.xcdxxformat.PRINC & 0x13) {
		case 0:
		case 0x10:
			adjstate.triginput = 'b';
			adjstate.trigmode = 's';
			break;
		case 0x02:
		case 0x12:
			adjstate.triginput = 'n';
			adjstate.trigmode = 'c';
			break;
		case 0x03:
			adjstate.triginput = '+';
			adjstate.trigmode = 's';
			break;
		case 0x13:
			adjstate.triginput = '-';
			adjstate.trigmode = 's';
			break;
		default:
			break;
		}

		// framemode must see the PRINC just decoded; the camera upload is refreshed after the base
		// class has run.
		framemode(t);

		super.formatToCameraAndWidgets(camstate, t);
		uploadCameraToFormat( camstate, t);
	}

		/**
		* Convert Mui interface to Pixci settings.
		*/
		void cameraToFormatAndWidgets(
		CameraState camstate,
		Kpxvidstate t) {
		SVS205State c = (SVS205State) camstate;

		/* Update the interface: */
		t.vidformat.yviddim[1] = (adjstate.maxlinframe
			/ ((c.binning & 0x0f) >> 0));
		// The low nibble of binning divides the line count and the second nibble divides the pixel
		// count. Example: 0x0201 with 2048 pixels and 1024 lines gives 1024 by 1024.
		t.vidformat.xviddim[1] = (adjstate.maxpixline
			/ ((c.binning & 0x0f00) >> 8));

		if (c.trigexp == 'p')
			adjstate.exposure = c.exposure[0];
		// When trigexp is 'p', the exposure was first taken from the camera's exposure[0]. A
		// triggered camera gets counts rebuilt by ratecalc. In free-run the board drops the
		// external trigger, is set to single shot and uses the minimum counts of 1.
		if (c.trigmode != 'f') {
			/* Compute timing: */
			ratecalc( camstate, t);
		} else {
			/* Update the state: */
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';

			/* Turn off external trigger input: */
			t.xcdxxformat.PRINC &= ~1;

			/* Single-shot: */
			t.xcdxxformat.PRINC &= ~(1 << 1);
			t.xcdxxformat.PRINC &= ~(1 << 5);

			t.xcdxxformat.exsync = 1;
			t.xcdxxformat.prin = 1;
		}

		framemode(t);

		super.cameraToFormatAndWidgets(camstate, t);
		uploadCameraToFormat( camstate, t);
	}

		/**
		* Convert Mui interface and Pixci settings,
		* ensuring changes occur within constraints.
		*/
		void widgetsToCameraAndFormat(
		CameraState camstate,
		Kpxvidstate t,
		Object w) {
		SVS205State c = (SVS205State) camstate;

		// PRINC and EXSYNC start from zero, so every bit below, including bit 3 and the multiplier
		// field set in ratecalc, is rebuilt from adjstate.
		t.xcdxxformat.PRINC = 0;
		t.xcdxxformat.EXSYNC = 0;

		//	Limit frame rate to the maximum.
		adjstate.framerate
			= Math.min(
				adjstate.framerate,
				adjstate.maxframerate);

		/* Update the interface: */
		if (w == lst_triggerinput
			&& pxlib != null
			&& adjstate.triginput
				!= 'n')	// Trigger.
			// Must be single-shot mode.
			adjstate.trigmode = 's';

		// These coercions apply only for the widget that changed and only with a pxlib. Choosing a
		// trigger forces single shot, and choosing Continuous forces input None. Editing the
		// exposure resets the rate to maxframerate, which ratecalc then lowers if the exposure
		// does not fit.
		if (w == dox_mode
			&& pxlib != null
			&& adjstate.trigmode == 'c')	// Continuous.
			// Must be self-triggered mode.
			adjstate.triginput = 'n';

		if (w == ni_exposure
			&& pxlib != null
			) {
			//	Use the maximum frame rate.
			adjstate.framerate
				= adjstate.maxframerate;
		}

		/* Update the state: */
		if (adjstate.trigmode == 'c') // Continuous.
			t.xcdxxformat.PRINC |= 1 << 1;

		// By input: 'n' clears bit 0; '+' sets bits 0 and 1 and clears bit 4; '-' sets bits 0, 1
		// and 4; 'b' clears bits 0 and 1. With 'n' and single shot both bits end up clear, the
		// same pattern that 'b' gives.
		switch (adjstate.triginput) {
		case 'n':
			t.xcdxxformat.PRINC &= ~(1 << 0);
			break;
		case '+':
			t.xcdxxformat.PRINC |= 1 << 1;
			t.xcdxxformat.PRINC |= 1 << 0;
			t.xcdxxformat.PRINC &= ~(1 << 4);
			break;
		case '-':
			t.xcdxxformat.PRINC |= 1 << 1;
			t.xcdxxformat.PRINC |= 1 << 0;
			t.xcdxxformat.PRINC |= 1 << 4;
			break;
		case 'b':
			t.xcdxxformat.PRINC &= ~(1 << 0);
			t.xcdxxformat.PRINC &= ~(1 << 1);
			break;
		}

		/* Compute timing: */
		ratecalc( camstate, t);

		framemode(t);

		super.widgetsToCameraAndFormat(camstate, t, w);
		uploadCameraToFormat( camstate, t);
	}

		/*
		* Update capture rates.
		*/
		private void ratecalc(
		CameraState camstate,
		Kpxvidstate t) {
		SVS205State c = (SVS205State) camstate;

		// The counts are recomputed from adjstate on each call, and bit 3 of PRINC is always set
		// here.
		t.xcdxxformat.prin = (short) 0;
		t.xcdxxformat.exsync = (short) 0;
		t.xcdxxformat.PRINC |= (1 << 3);

		/* Compute timing: */

		double clockpix = 1024. / adjstate.camclock;
			//	Seconds per (1024 clock pixel).

		double exposuretime = adjstate.exposure
			/ 1000.;

		// Example: an exposure of 20 ms at a requested 100 frames/s gives 0.01 - 0.02 = -0.01 s.
		// This is clamped to rnl 0.001, so the rate is rewritten to 1/0.021, about 47.6.
		double cycletime = (1. / adjstate.framerate
			- exposuretime);
				// sec
		cycletime = Math.max( adjstate.rnl, cycletime);
		adjstate.framerate = 1. /
			(exposuretime+cycletime);

		// Example: camclock 40,000,000 gives clockpix 25.6 µs, so a 2000 ms exposure is 78125
		// counts. That is over 0xffff, so the loop halves it once to about 39062 and sets
		// expfactor 1.
		double exsync = exposuretime / clockpix;
				// pixel
		double framerate = cycletime / clockpix;
				// pixel

		/* Select additional exposure/framerate multipliers: */
		int expfactor = 0; // No multiplier.

		while (expfactor < 0x7
			&& ( (int) exsync > 0xffff
			|| (int) framerate > 0xffff
			)) {
			expfactor++;
			exsync /= 2.;
			framerate /= 2.;
		}
		// The loop stops with expfactor at 7, as the field has only three bits (PRINC bits 7..9,
		// read back with mask 0x0380), and both counts saturate at 0xffff.
		if (expfactor >= 0x7) { /* Greater than 7 bits? */
			expfactor = 0x7;
			exsync =
				Math.min( exsync, 0xffff);
			framerate =
				Math.min( framerate, 0xffff);
		}

		/* Minimal delay when triggered: */
		if (adjstate.triginput != 'n')
			framerate = (short) 1;

		/* Ensure exsync >= 1 line: */
		exsync= Math.max (1, exsync);

		/* Ensure framerate >= 1 line: */
		framerate = Math.max (1, framerate);

		// Before this, any trigger input other than 'n' forces the delay count to 1, and both
		// counts are raised to at least 1. The multiplier then goes into bits 7..9, matching the
		// 0x0380 mask read by formatToCameraAndWidgets.
		t.xcdxxformat.PRINC &= ~0x0380;
		t.xcdxxformat.PRINC |= expfactor << 7;

		// The short casts truncate fractional counts.
		t.xcdxxformat.exsync = (short) exsync;

		t.xcdxxformat.prin = (short) framerate;
	}

	/*
	* Get interface mode suitable to current timing.
	*/
	private void framemode(Kpxvidstate t) {
		SVS205State c = (SVS205State) camstate;

		// The external-trigger bit gives 8 with continuous and 2 with single shot. The continuous
		// bit alone gives 1, and neither bit gives 4. A free-running camera gets 1 regardless, and
		// any other combination leaves the value unchanged.
		if ((t.xcdxxformat.PRINC & 1) == 1
			&& adjstate.trigmode == 'c'
			&& c.trigmode != 'f')
			t.vidformat.is.fieldperiodicity
					= 8;
		else if ((t.xcdxxformat.PRINC & 1) == 1
			&& adjstate.trigmode == 's'
			&& c.trigmode != 'f')
			t.vidformat.is.fieldperiodicity
					= 2;
		else if ((t.xcdxxformat.PRINC & 3) == 2
			&& c.trigmode != 'f')
			t.vidformat.is.fieldperiodicity
					= 1;
		else if ((t.xcdxxformat.PRINC & 3) == 0
			&& c.trigmode != 'f')
			t.vidformat.is.fieldperiodicity
					= 4;

		if (c.trigmode == 'f')
			t.vidformat.is.fieldperiodicity
					= 1;
	}

	/**
	* Upload camera control data to pxvidstate.
	*/
	private void uploadCameraToFormat(
		CameraState camstate,
		Kpxvidstate t) {
		SVS205State c = (SVS205State) camstate;

		try {
			// The control's data goes after the reset, transmit-EOT, receive-EOT and init
			// segments; cntlcntadj records its length so downloadFormatToCamera can find it again.
			byte[] uploaddata = pan_camctrl.getUploadDataStream();
				// Throws SerialControlException.
			System.arraycopy(
				uploaddata, 0,
				// Destination: after the other control data:
				t.camcntl.cntldata8,
				t.camcntl.cntlcntreset
					+ t.camcntl.cntlcntxmteot
					+ t.camcntl.cntlcntrcveot
					+ t.camcntl.cntlcntinit,
				uploaddata.length);
			t.camcntl.cntlcntadj = uploaddata.length;

			// Timeout and retries can only grow: each takes the larger of its current value and
			// the control's needs, with one extra retry.
			t.camcntl.cntlrcvtout = Math.max(
				t.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout());
			t.camcntl.cntlretries = Math.max(
				t.camcntl.cntlretries,
				pan_camctrl.getUploadDataRetries() + 1);
		} catch (ArrayIndexOutOfBoundsException e) {
			// If the data runs past the end of cntldata8, arraycopy throws before copying,
			// cntlcntadj keeps its old value and an error is posted.
			ErrLog.postError( (Component) this, mesgCamDataNotFit);
		} catch ( SerialControlException e) {
			ErrLog.post( (Component) this, e);
		}
	}

	/**
	* When camera control data is changed,
	* download camera control data from camcntl to the camera control.
		*/
	void downloadFormatToCamera(
		CameraState camstate,
		Kpxcamcntl camcntl) {
		// Acts only for control mode 4 with adjustment data present, reading from the same offset
		// that uploadCameraToFormat wrote to.
		if (camcntl.cntlmode != 4
			|| camcntl.cntlcntadj == 0)
			// Nothing to reconfigure.
			return;
		try {
			byte[] uploaddata = new byte[camcntl.cntlcntadj];
			System.arraycopy(
				// Source: after the other control data:
				camcntl.cntldata8,
				camcntl.cntlcntreset
					+ camcntl.cntlcntxmteot
					+ camcntl.cntlcntrcveot
					+ camcntl.cntlcntinit,
				uploaddata, 0,
				uploaddata.length);
			pan_camctrl.setUploadDataStream(uploaddata);
		} catch ( SerialControlException e) {
			ErrLog.post( (Component) this, e);
		}
	}

	/*----------------------------------------*/

	/**
	*	Handle widget events.
	*/
	public void muiAction( Object e, Object v, Object extra) {
		// The duplicate camera-mode list is passed to the camera control's own list and handler,
		// and returns before the base handler runs.
		if (e == lst_trigmode) {
 			// Selection of trigger mode.
			pan_camctrl.lst_trigmode.updateVar(
				lst_trigmode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_trigmode , null);
			return;
		}
		// Other input widgets update adjstate first, passing the widget so getMuiInput reads only
		// the matching frame-rate field.
		if (e instanceof MuiInput) { // Update data.
			getMuiInput(e);
		}
		super.muiAction1(e, v); // Handle standard act'ns for XCAP.
	}

	/*----------------------------------------*/

	/**
	*	White Balance handler.
	*/
	static class WhiteBalance2Panel
		extends PIXCIDXXWhiteBalance3Panel {

		private final PIXCIDXXSVS205Adjust2 adj;

		public WhiteBalance2Panel(
			PIXCIDXXSVS205Adjust2 construction_adj,
			CameraControlPanel construction_camctl_panel,
			Kpxlib construction_pxlib,
			VideoImageObj construction_videoimageobj,
			ImageVorkerVideo construction_imgvorker,
			PIXCIDXXWhiteBalanceParms construction_p,
			int construction_options) {

			super(
				construction_camctl_panel,
				construction_pxlib,
				construction_videoimageobj,
				construction_imgvorker,
				construction_p,
				construction_options);

			adj = construction_adj;
		}

		/**
		*	No standard filter.
		*/
		protected String nameOfStdFilter() {
			// Returning null means no standard filter is offered.
			return null;
		}

		/**
		*	Filter enumeration for panel.
		*/
		protected boolean enumModeParms(
			int modeidx,
			PIXCIDXXWhiteBalanceParms.WBC config) {

			/* Convert index into color mode settings: */
			if (indexToTriplet(modeidx) == -1)
				return false;

			// indexToTriplet packs brightness in bits 16..23, color mode in bits 8..15 and sensor
			// in bits 0..7; -1 ends the enumeration with false.
			int b = (indexToTriplet(modeidx) >> 16) & 0xff;
				// Brightness.
			int c = (indexToTriplet(modeidx) >> 8) & 0xff;
				// Color mode.
			int s = (indexToTriplet(modeidx) >> 0) & 0xff;
				// Sensor.

			config.vidimage = new Kpxvidimage();

			// The sensor sets bp.arg[0] only while options bit 9 is clear. With options 0x201, bit
			// 9 is set and this switch is skipped; sensor values above 4 also change nothing.
			if ((options & (1 << 9)) == 0) // No sensor setting?
			switch (s) {
			case 0:
				config.vidimage.bp.arg[0] = 27;
				break;
			case 1:
				config.vidimage.bp.arg[0] = 51;
				break;
			case 2:
				config.vidimage.bp.arg[0] = 15;
				break;
			case 3:
				config.vidimage.bp.arg[0] = 18;
				break;
			case 4:
				config.vidimage.bp.arg[0] = 0;
				break;
			default:
				break;
			}

			// Brightness and color mode combine as b * _ncqmodes() + c, and only the sums 2
			// through 7 have presets. Odd sums add a color correction matrix and set cs.mode 1,
			// even sums keep cs.mode 0, and any other sum turns white balance off with wb.mode 0.
			switch (b * _ncqmodes() + c) {
			case 2:
				config.vidimage.wb.brightreference[0][0] = 4595;
				config.vidimage.wb.brightreference[0][1] = 4040;
				config.vidimage.wb.brightreference[0][2] = 3056;
				config.vidimage.wb.brighttarget[0][0] = 4078;
				config.vidimage.wb.brighttarget[0][1] = 4110;
				config.vidimage.wb.brighttarget[0][2] = 4046;
				config.vidimage.wb.darkreference[0][0] = 0;
				config.vidimage.wb.gamma[0][0] = 1000;
				config.saturation = 100;
				config.vidimage.cs.mode = 0;
				config.vidimage.cs.order = 1;
				config.vidimage.wb.mode = 3;
				break;
			case 3:
				config.vidimage.wb.brightreference[0][0] = 4577;
				config.vidimage.wb.brightreference[0][1] = 4109;
				config.vidimage.wb.brightreference[0][2] = 2628;
				config.vidimage.wb.brighttarget[0][0] = 4106;
				config.vidimage.wb.brighttarget[0][1] = 4074;
				config.vidimage.wb.brighttarget[0][2] = 4010;
				config.vidimage.wb.darkreference[0][0] = 0;
				config.vidimage.wb.gamma[0][0] = 1000;
				// Color correction matrix:
				config.ccintorgb[1][1] = 1.2769374307084655;
				config.ccintorgb[1][2] = -0.5224721088816072;
				config.ccintorgb[1][3] = 0.190153619845893;
				config.ccintorgb[1][4] = 0.0;
				config.ccintorgb[2][1] = -0.11042065129359621;
				config.ccintorgb[2][2] = 1.4316786760942832;
				config.ccintorgb[2][3] = -0.2510349730271577;
				config.ccintorgb[2][4] = 0.0;
				config.ccintorgb[3][1] = -0.2440878582926205;
				config.ccintorgb[3][2] = -0.4360933638242635;
				config.ccintorgb[3][3] = 1.463848213063515;
				config.ccintorgb[3][4] = 0.0;
				config.saturation = 100;
				config.vidimage.cs.mode = 1;
				config.vidimage.cs.order = 1;
				config.vidimage.wb.mode = 3;
				break;
			case 4:
				config.vidimage.wb.brightreference[0][0] = 4426;
				config.vidimage.wb.brightreference[0][1] = 4199;
				config.vidimage.wb.brightreference[0][2] = 2815;
				config.vidimage.wb.brighttarget[0][0] = 4126;
				config.vidimage.wb.brighttarget[0][1] = 4094;
				config.vidimage.wb.brighttarget[0][2] = 4158;
				config.vidimage.wb.gamma[0][0] = 1000;
				config.saturation = 100;
				config.vidimage.cs.mode = 0;
				config.vidimage.cs.order = 1;
				config.vidimage.wb.mode = 3;
				break;
			case 5:
				config.vidimage.wb.brightreference[0][0] = 4361;
				config.vidimage.wb.brightreference[0][1] = 4337;
				config.vidimage.wb.brightreference[0][2] = 2419;
				config.vidimage.wb.brighttarget[0][0] = 4108;
				config.vidimage.wb.brighttarget[0][1] = 4140;
				config.vidimage.wb.brighttarget[0][2] = 4076;
				config.vidimage.wb.gamma[0][0] = 1000;
				// Color correction matrix:
				config.ccintorgb[1][1] = 1.2769374307084655;
				config.ccintorgb[1][2] = -0.5224721088816072;
				config.ccintorgb[1][3] = 0.190153619845893;
				config.ccintorgb[1][4] = 0.0;
				config.ccintorgb[2][1] = -0.11042065129359621;
				config.ccintorgb[2][2] = 1.4316786760942832;
				config.ccintorgb[2][3] = -0.2510349730271577;
				config.ccintorgb[2][4] = 0.0;
				config.ccintorgb[3][1] = -0.2440878582926205;
				config.ccintorgb[3][2] = -0.4360933638242635;
				config.ccintorgb[3][3] = 1.463848213063515;
				config.ccintorgb[3][4] = 0.0;
				config.saturation = 100;
				config.vidimage.cs.mode = 1;
				config.vidimage.cs.order = 1;
				config.vidimage.wb.mode = 3;
				break;
			case 6:
				config.vidimage.wb.brightreference[0][0] = 5374;
				config.vidimage.wb.brightreference[0][1] = 3696;
				config.vidimage.wb.brightreference[0][2] = 2856;
				config.vidimage.wb.brighttarget[0][0] = 4088;
				config.vidimage.wb.brighttarget[0][1] = 4120;
				config.vidimage.wb.brighttarget[0][2] = 4056;
				config.vidimage.wb.darkreference[0][0] = 0;
				config.vidimage.wb.gamma[0][0] = 1000;
				config.saturation = 100;
				config.vidimage.cs.mode = 0;
				config.vidimage.cs.order = 1;
				config.vidimage.wb.mode = 3;
				break;
			case 7:
				config.vidimage.wb.brightreference[0][0] = 5339;
				config.vidimage.wb.brightreference[0][1] = 3813;
				config.vidimage.wb.brightreference[0][2] = 2511;
				config.vidimage.wb.brighttarget[0][0] = 4106;
				config.vidimage.wb.brighttarget[0][1] = 4138;
				config.vidimage.wb.brighttarget[0][2] = 4074;
				config.vidimage.wb.darkreference[0][0] = 0;
				config.vidimage.wb.gamma[0][0] = 1000;
				// Color correction matrix:
				config.ccintorgb[1][1] = 1.2769374307084655;
				config.ccintorgb[1][2] = -0.5224721088816072;
				config.ccintorgb[1][3] = 0.190153619845893;
				config.ccintorgb[1][4] = 0.0;
				config.ccintorgb[2][1] = -0.11042065129359621;
				config.ccintorgb[2][2] = 1.4316786760942832;
				config.ccintorgb[2][3] = -0.2510349730271577;
				config.ccintorgb[2][4] = 0.0;
				config.ccintorgb[3][1] = -0.2440878582926205;
				config.ccintorgb[3][2] = -0.4360933638242635;
				config.ccintorgb[3][3] = 1.463848213063515;
				config.ccintorgb[3][4] = 0.0;
				config.saturation = 100;
				config.vidimage.cs.mode = 1;
				config.vidimage.cs.order = 1;
				config.vidimage.wb.mode = 3;
				break;
			default:
				config.vidimage.cs.mode = 0;
				config.vidimage.cs.order = 1;
				config.vidimage.wb.mode = 0;
				config.vidimage.wb.gamma[0][0] = 1000;
				config.saturation = 100;
				break;
			}

			// Every branch of the switch sets saturation to 100, so the middle case is not reached
			// from it. cs.mode 0 resets ccintorgb to identity; otherwise the two matrices are
			// copied by LinearAlgebra.copy.
			if (config.vidimage.cs.mode == 0)
				// No color transforms.
				PIXCIDXXWhiteBalance2Panel
					.setIdentity(config.ccintorgb);
			else if (config.saturation != 100)
				// No saturation.
				PIXCIDXXWhiteBalance2Panel
					.setIdentity(config.ccintorgb);
			else
				// Unit saturation:
				LinearAlgebra.copy(
					config.ccintorgb, config.csintorgb);

			// Fill out registers:
			for (int i = 0; i < 2; i++) {
				// Channel 0 of row 0 is the source. Gamma and dark reference spread to all three
				// channels of rows 0 and 1, and the row-0 bright target and reference triples are
				// copied to row 1.
				config.vidimage.wb.gamma[i][2] =
				config.vidimage.wb.gamma[i][1] =
				config.vidimage.wb.gamma[i][0] =
				config.vidimage.wb.gamma[0][0];
				config.vidimage.wb.darkreference[i][2] =
				config.vidimage.wb.darkreference[i][1] =
				config.vidimage.wb.darkreference[i][0] =
				config.vidimage.wb.darkreference[0][0];
				config.vidimage.wb.brighttarget[i][0] =
				config.vidimage.wb.brighttarget[0][0];
				config.vidimage.wb.brighttarget[i][1] =
				config.vidimage.wb.brighttarget[0][1];
				config.vidimage.wb.brighttarget[i][2] =
				config.vidimage.wb.brighttarget[0][2];
				config.vidimage.wb.brightreference[i][0] =
				config.vidimage.wb.brightreference[0][0];
				config.vidimage.wb.brightreference[i][1] =
				config.vidimage.wb.brightreference[0][1];
				config.vidimage.wb.brightreference[i][2] =
				config.vidimage.wb.brightreference[0][2];
			}
			// true tells the caller that config was filled for this index.
			return (true);
		}
	}
}
