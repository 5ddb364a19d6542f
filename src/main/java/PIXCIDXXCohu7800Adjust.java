/*
 * A camera adjustment dialog that keeps three things in step: its own trigger and timing settings
 * (adjstate), a cloned camera state that a serial control panel edits, and the board's video
 * format (PRINC/EXSYNC bits plus exsync and prin tick counts). Widget edits flow through
 * getMuiInput into widgetsToCameraAndFormat, which rebuilds the trigger bits and then calls
 * ratecalc and framemode in that order. Format and camera changes flow back through
 * formatToCameraAndWidgets and cameraToFormatAndWidgets. Per-unit state lives in the shared keeper
 * arrays: the constructor reads or creates it, and dispose writes it back.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXCohu7800Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {

	/**
	 * Shared store whose arrays are indexed by getUnitID(). It keeps camera, adjustment, serial
	 * and white-balance settings between one instance of this dialog and the next.
	 */
	final PIXCIDXXCohu7800Parms keeper = PIXCIDXXCohu7800Parms.keeper;

	/**
	 * Trigger and timing settings for this panel. The same object is also assigned to
	 * captadjparms, so the superclass sees it too. dispose saves a clone of it into
	 * keeper.adjstate.
	 */
	PIXCIDXXCohu7800State adjstate = null;
	CameraControlRS232 pan_camctrl;
	String camtitle;
	/**
	 * Selects which widget items, exposure table and white balance panel appear; cameraName,
	 * monoModelOf and colorModelOf map it.
	 */
	int submodel;
	int model;
	MuiBoxN box_trig;
	MuiListInput lst_cameramodel;
	MuiDoxInput dox_trigmode;
	MuiNumInput ni_integrationtime;
	MuiNumInput ni_framerate;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triginput;
	MuiListInput lst_doublepulse;
	MuiListInput lst_captureMode;
	/**
	 * Shows either the frame-rate or the retrigger-period widget in one slot; setMuiDisable picks
	 * one by key 102 or 116.
	 */
	MuiFlip flp_framerate;
	/**
	 * Outer tab card. setMuiDisable and the card-switch logic test it for null because they can
	 * run from the constructor before it is built.
	 */
	MuiCard card;
	MuiCard card0;

	////////////////////////////////////////
	// PIXCIDXXCohu7800Adjust ()
	////////////////////////////////////////

	/** Matching CaptureAdjust pairs define a camType
	 * for that camera. An application that
	 * enumerates camera types can
	 * use getAdjustPanelType to fill a dropdown menu
	 * of camera types.
	 */
	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	/** Cohu camera adjustment panel modeless constructor.
	 * @param pxlib Reference to board library.
	 * @param obj Instance of video device or null.
	 * @param video Video handler.
	 * @param options Option bits.
	 * @see PIXCIDXXCohu7800Type
	 */
	public PIXCIDXXCohu7800Adjust (
		MuiFrame frame,
		Kpxlib pxlib, VideoImageObj obj, ImageVorkerVideo video,
		int options, int model, int submodel, String title)
	{
		// The base constructor runs first, so getUnitID() is valid for the keeper lookups that
		// follow.
		super (frame, pxlib, obj, video, true, options);
		camtitle = title;
		this.submodel = submodel;
		this.model = model;

		// Initialize and update settings shared between instances.
		if ((options & 1) != 0 ||
			keeper.camstate[getUnitID()] == null)
		{
			// Option bit 1 forces a fresh camera state; otherwise the state kept from a previous
			// instance is reused, and a new one is made only when the slot is empty.
			keeper.camstate[getUnitID()] = new Cohu7800State();
		}
		if ((options & 1) == 0 &&
			keeper.adjstate[getUnitID()] != null)
		{
			// A clone is taken so this panel's edits do not reach the keeper copy until dispose
			// stores them back.
			captadjparms = adjstate = (PIXCIDXXCohu7800State)keeper.adjstate[getUnitID()].clone();
		} else {
			captadjparms = adjstate = new PIXCIDXXCohu7800State(submodel);
		}
		if ((options & 4) != 0 ||
			keeper.rs232parm[getUnitID()] == null)
		{
			// Option bit 4 discards the saved RS-232 parameters, just as bit 1 does for camera
			// state.
			keeper.rs232parm[getUnitID()] =
				new RS232SerialControlParms();
		}
		if ((options & 4) == 0 &&
			keeper.camlinkparm[getUnitID()] != null)
		{
			// Turn camera control on by default if a device is available.
			if (obj != null &&
				keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
			{
				// A saved Camera Link link is reopened only when a device object exists and the
				// saved camera state is not OFFLINE.
				keeper.camlinkparm[getUnitID()].open = 1;
			}
		} else {
			// The flag passed in tells whether a device object exists.
			keeper.camlinkparm[getUnitID()] =
				new KxclibCamLinkSerialControlParms(obj != null);
		}

		MoiFrases frases = new MoiFrases (this.getClass());

		// Instantiate our vision of the camera state.
		camstate = (Cohu7800State)keeper.camstate[getUnitID()].clone();

		// Without a device object, null link parameters and a null serial control are passed, so
		// the control panel can still be built. Option bit 0x40 suppresses its show-and-tell step
		// here; setHooks runs it later instead.
		camctrl = pan_camctrl =
			new Cohu7800Control (this,
				(Cohu7800State)camstate,
				(obj == null)? 
					nullPxlibCameraLinkSerialControlParms():
					keeper.camlinkparm[getUnitID()],
				 camtitle, cameraName(submodel),
				 (obj == null)?
					nullPxlibCameraLinkSerialControl():
					new KxclibCamLinkSerialControl(pxlib, getUnitID()),
				(options & 0x40) != 0?
					CameraControlPanel.NOSHOWANDTELL:0);

		// Instantiate exsync widgets.
		lst_captureMode = new MuiListInput(this,
				new RefIntVar(((Cohu7800State)camstate).captureMode),
				frases, "Camera Capt. Mode",
				MuiStyle.intWidth, true, 32);
		// The item values are the codes stored in captureMode. 99 is Continuous, the value that
		// setMuiDisable, framemode and the format conversions all test. The second item keeps
		// value 18 and only its label differs by submodel.
		lst_captureMode.addItem(frases, "Continuous", 99);
		if (submodel != 1030 &&
			submodel != 1031) 
		{
			lst_captureMode.addItem(frases, "Snap Shot", 18);
		} else {
			lst_captureMode.addItem(frases, "Snap Async.", 18);
		}
		// fixVar is called after the last addItem, once the item list is complete.
		lst_captureMode.fixVar();
		lst_captureMode.setTip (frases, "Camera's operating mode; a duplicate of the Capture Mode control for convenience. See the Cohu camera's manual for more information.");

		// The items are Single Shot (115) and Continuous (99); these are the trigmode codes that
		// the format conversions test.
		dox_trigmode = new MuiDoxInput(this,
				new RefIntVar(adjstate.trigmode),
				-1, true, 131072);
		dox_trigmode.addItem(frases, "Single Shot", 115, true);
		dox_trigmode.addItem(frases, "Continuous", 99, true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(frases, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses."); 

		lst_triginput = new MuiListInput(this,
				new RefIntVar(adjstate.triginput),
				frases, "Trigger Input",
				MuiStyle.intWidth, true, 32);
		lst_triginput.addItem(frases, "None", 110);
		lst_triginput.addItem(frases, "Rising Edge", 43);
		lst_triginput.addItem(frases, "Falling Edge", 45);
		lst_triginput.addItem(frases, "Snap Button", "Button", 98);
		lst_triginput.fixVar();
		lst_triginput.setTip (frases, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), on the rising edge of the trigger input signal, on the falling edge of the trigger input signal, or by click of the Snap button.");

		lst_doublepulse = new MuiListInput(this,
				new RefIntVar(adjstate.doublepulse),
				frases, "Double Pulse",
				MuiStyle.intWidth, true, 32);
		lst_doublepulse.addItem(frases, "Enabled", 101);
		lst_doublepulse.addItem(frases, "Disabled", 100);
		lst_doublepulse.fixVar();
		lst_doublepulse.setTip (frases, "In Snap Async camera mode, the first control pulse sent to the camera starts continuous video output, a second control pulse stops the video output. The Double Pulse in the Enabled setting sets the board to pulse the camera twice every Snap occurrence; the time between pulses is one frame time, capturing one image asynchronously. The Disabled setting sets the board to pulse the camera only once every Snap occurrence. ");

		// The exposure is held in milliseconds: ratecalc divides it by 1000 to get seconds.
		ni_integrationtime = new MuiNumInput(this,
				frases, "Controlled Integration", null,
				new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(2.0, 4*124+1),
				new MoiStrDblTime(102, 3, MuiStyle.intWidth,
					15, 2, 2),
				new MoiIncDecDbl(1.0),
				MuiStyle.intWidth, -1069481952);
		ni_integrationtime.setTip (frases, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

		// This widget and ni_trigerate are both bound to adjstate.framerate, the frame rate in
		// hertz that ratecalc inverts into a period. Only one of them is shown at a time, through
		// flp_framerate.
		ni_framerate = new MuiNumInput(this,
				frases, "Controlled Frame Rate", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.01, 30.0),
				new MoiStrDblFreq(102, 3,
					MuiStyle.intWidth, 786438, 262144, 262144),
				new MoiIncDecDbl(1.0, 1.0, 5, 4),
				MuiStyle.intWidth, -1069481952);
		ni_framerate.setTip (frases,
			"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
		ni_trigerate = new MuiNumInput(this,
				frases, "Min. Retrigger Period", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.01, 30.0),
				new MoiStrDblFreq(102, 3,
					MuiStyle.intWidth, 786528, 32, 262144),
				new MoiIncDecDbl(1.0, 1.0, 5, 4),
				MuiStyle.intWidth, -1069481952);
		ni_trigerate.setTip (frases, "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

		// Monochrome stores 1 and RGB stores 67. Only the three color-capable submodels offer RGB,
		// and setMuiDisable ties the Bayer and Color controls to the value 67.
		lst_cameramodel = new MuiListInput(this,
				new RefIntVar(adjstate.cameraAndPixelFormat),
				frases, "Camera Model",
				MuiStyle.intWidth, true, 32);
		lst_cameramodel.addItem(frases, "Monochrome", 1);
		// The same three submodels get the RGB item here and the white balance card further down.
		if (submodel == 1031 ||
			submodel == 1036 ||
			submodel == 1038)
		{
			lst_cameramodel.addItem(frases, "RGB", 67);
		}
		lst_cameramodel.fixVar();

		// Instantiate optional QuintProper parameter widgets.

		addBayerSharpenWidget(frases);
		addBayerAlgWidget(frases);

		// Specify which viewed in place of others.
		flp_framerate = new MuiFlip();
		// The keys 102 and 116 are the values that setMuiDisable passes to setFlip: 116 when the
		// trigger is an edge input, 102 otherwise.
		flp_framerate.addFlip(102, ni_framerate);
		flp_framerate.addFlip(116, ni_trigerate);

		// Finish field setup.
		getMuiInput(null);
		// getMuiInput(null) has just copied every widget value into adjstate, so this first pass
		// of enable and disable rules works from the widgets' initial values.
		setMuiDisable(camstate);

		// Instantiate various layouts.

		// Bundle trigger widgets.
		box_trig = new MuiBoxN (frases, "Trigger",
				new GridBagLayout(), 3407872);
		// A column index of 0 with row -1 stacks each widget below the previous one. All of them
		// are anchored to the east.
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_captureMode);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
			ni_integrationtime);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
			flp_framerate);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_triginput);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_doublepulse);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
			dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

		// Bundle video image widgets.
		MuiBoxN box_res = new MuiBoxN (frases, "Resolution",
				new GridBagLayout(), 3407872);
		AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_cameramodel);
		AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
			ni_sharpen);
		AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_bayeralg);
		AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, btn_aoisub);

		// The inner card holds buffer, resolution and trigger tabs. setMuiDisable uses the names
		// "Capt" and "Trig" to bring the trigger tab forward.
		card0 = new MuiCard(393216);
		card0.addCard (frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard (frases, "Res", "Capt Res", box_res);
		card0.addCard (frases, "Trig", "Capt Trig", box_trig);

		// The "Color" card added below is the one setMuiDisable enables or disables by name.
		card = new MuiCard(1310720);
		card.addCard (frases, "Capt",
			new MuiBox1 (frases, "Capture",
				new MuiBorderPanel (null, null, card0, null, box_live)));
		card.addCard (frases, "Preset",
			pan_saved);

		// Add white balance panel if camera supports it.
		if (submodel == 1031 ||
			submodel == 1036 ||
			submodel == 1038)
		{
			// Parameters saved in keeper.wbparm seed the panel, and dispose stores a copy back.
			pan_whitebalance2 = new WhiteBalance2Panel(null,
				pxlib, obj, video, keeper.wbparm[getUnitID()],
				513);
			card.addCard (frases, "Color", 
				new MuiBox1 (frases, "Color & White Balance", pan_whitebalance2));
		}

		// Bundle the camera control panel.
		swingSetLayout(new BorderLayout());
		// The title is the board name when there is no device object; otherwise it is the
		// configured model name for the device's unit.
		swingAdd(BorderLayout.CENTER, new MuiBox1(
			(obj == null)? pxlib.getBoardName():
			pxlib.modelName (pxlib.getConfModel (obj.getUnitID()), true),
			card));
		swingAdd(BorderLayout.EAST, new MuiBox1(camtitle, 
			new MuiBorderPanel (null, pan_camctrl, null, null, null)));

		// Wrap things up and go.
		pack ();
		setDefaultLocation ();
		setVisible (true);
		// When option 0x40 is set, this hook setup is skipped here and left to the overridden
		// setHooks, which first runs the control panel's show-and-tell.
		if ((options & 0x40) == 0) {
			super.setHooks ();		// else deferred
		}
	}

	/** Subclasses override this method to control
	 * panel dialog initialization.
	 */
	@Override
	protected void setHooks ()
	{
		// This is the deferred half of the 0x40 option: show-and-tell runs only when the
		// constructor suppressed it and the control is the expected camera control type.
		if ((_options & 0x40) != 0 &&
			pan_camctrl instanceof Cohu7800Control)
		{
			((Cohu7800Control)pan_camctrl).showAndTell ();
		}
		super.setHooks ();
	}

	/** Subclasses override this method to assure cleanup
	 * of allocated resources.
	 */
	@Override
	public void dispose ()
	{
		// Update saved state being kept for possible respawn.
		if (pan_camctrl != null) {
			// The control panel's current camera state is saved for the next instance before the
			// panel is disposed below. A state of another class is silently ignored.
			try {
				keeper.camstate[getUnitID()] = 
					(Cohu7800State)pan_camctrl.getCameraState();
			} catch (ClassCastException e) {	// (abnormal)
			}
			// The control panel returns a single parameter object, which can be either kind. It is
			// stored in whichever keeper slot holds an object of the same class.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				keeper.rs232parm[getUnitID()].getClass().getName()))
			{
				keeper.rs232parm[getUnitID()] =
					(RS232SerialControlParms)pan_camctrl.getRS232Parms();
			}
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				keeper.camlinkparm[getUnitID()].getClass().getName()))
			{
				keeper.camlinkparm[getUnitID()] = 
					(KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
			}
			// A clone is stored so later changes to this panel's adjstate do not alter the saved
			// copy.
			keeper.adjstate[getUnitID()] =
				(PIXCIDXXCohu7800State)adjstate.clone();
		}
		// The control panel is disposed only after its state and parameters have been read above.
		if (pan_camctrl != null)
			pan_camctrl.dispose ();
		// The white balance settings are saved only when the color card was built, which happens
		// for the color-capable submodels.
		if (pan_whitebalance2 != null) {
			keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy ();
		}
		super.dispose ();
	}

	/** Snap a consistent set of panel parameters, extending the
	 * base method to add widget states.
	 */
	@Override
	protected void snapExsyncParameters (RefString ret, Object[] args)
	{
		// The trigger box and the capture-mode list are the widgets this panel adds to the snapped
		// parameter set.
		snapParameters (ret, args,
			box_trig,
			lst_captureMode);
	}

	/**
	 * getMuiInput handles MuiInput dialog widget importing by
	 * setting program variables from widgets
	 */
	@Override
	void getMuiInput (Object source)
	{
		// Import local state from widgets.
		adjstate.exposure = ((RefDbl)ni_integrationtime.getTheVar()).get();
		// The list values are plain codes read straight into adjstate: camera model 1 or 67,
		// trigger mode 99 or 115, trigger input 110, 43, 45 or 98, and double pulse 101 or 100.
		adjstate.cameraAndPixelFormat = lst_cameramodel.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.doublepulse = lst_doublepulse.getTheVar().get();
		// Both rate widgets write to the same framerate field. When one widget changed, only that
		// one is read; when source is null, both are read and the retrigger widget's value, read
		// second, is the one kept.
		if (source == null || source == ni_framerate)
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		if (source == null || source == ni_trigerate)
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();

		// Superclass getMuiInput
		super.getMuiInput (source);
	}

	/** setMuiInput handles MuiInput dialog widget exporting by
	 * setting widget variables from program state.
	 */
	@Override
	void setMuiInput ()
	{
		// Export local state to widgets.
		ni_integrationtime.updateVar(adjstate.exposure);
		// The capture mode comes from the camera state, not from adjstate, because that list
		// mirrors the control panel's own capture-mode control.
		lst_cameramodel.updateVar(adjstate.cameraAndPixelFormat);
		lst_captureMode.updateVar(((Cohu7800State)camstate).captureMode);
		dox_trigmode.updateVar(adjstate.trigmode);
		// Both rate widgets are loaded from the one framerate field, so whichever of them is
		// showing starts with the same value.
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.triginput);
		lst_doublepulse.updateVar(adjstate.doublepulse);

		// Superclass setMuiInput
		super.setMuiInput ();
	}

	/**
	 * setMuiDisable manages dialog box functionality
	 */
	@Override
	void setMuiDisable (CameraState state, Kpxvidstate vidstate)
	{
		Cohu7800State cohustate = (Cohu7800State)state;
		// Disable/enable dialog control widgets appropriately
		// for the current environment.
		lst_captureMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
		// The Bayer sharpen and algorithm widgets and the Color card are usable only when the RGB
		// format (67) is chosen.
		lst_cameramodel.setActive(true, 0);
		ni_sharpen.setActive(adjstate.cameraAndPixelFormat ==
			67, 0);
		lst_bayeralg.setActive(adjstate.cameraAndPixelFormat ==
			67, 0);
		// card is null during the constructor's first call, and an unknown card name makes the
		// call throw IllegalArgumentException, which is ignored here.
		try {
			if (card != null)
				card.setDisabledAndUnset(adjstate.cameraAndPixelFormat ==
					67, "Color");
		} catch (IllegalArgumentException e) {
		}
		// The previous enabled states are recorded so that the code further down can detect any
		// control that has just become enabled.
		boolean trigmodebefore = dox_trigmode.getActive();
		boolean framerbefore = ni_framerate.getActive();
		boolean triginputbefore = lst_triginput.getActive();
		boolean doublepulsebefore = lst_doublepulse.getActive();
		boolean triggeratebefore = ni_trigerate.getActive();
		boolean integrationbefore = ni_integrationtime.getActive();
		// On boards of the CL2E1 series the trigger mode and trigger input are chosen by the user;
		// on other boards the double pulse option is offered instead.
		boolean cl2series = false;
		if (fpgaCL2E1Series(model)) cl2series = true;
		// 99: continuous capture / trigger mode; 115: single shot;
		// 110: no trigger input; 43/45: rising/falling edge.
		ni_integrationtime.setActive(cohustate.exposureMode ==
			101, 0);
		// In Continuous capture mode (99) none of the trigger options apply, so they are all
		// disabled.
		dox_trigmode.setActive(cl2series && cohustate.captureMode != 99, 0);
		// The frame rate is editable only when no trigger input is chosen (110) and the trigger
		// mode is not Single Shot (115), because only then does the board generate the exposure
		// pulses periodically.
		ni_framerate.setActive(cohustate.captureMode != 99 && adjstate.triginput == 110 && adjstate.trigmode != 115, 0);
		lst_triginput.setActive(cl2series && cohustate.captureMode != 99, 0);
		lst_doublepulse.setActive(cl2series != true && cohustate.captureMode != 99, 0);
		// The retrigger period applies only to edge inputs: rising (43) or falling (45).
		ni_trigerate.setActive((adjstate.triginput == 43 ||
			adjstate.triginput == 45), 0);

		// An edge input shows the retrigger widget (116) in the shared slot; any other input shows
		// the frame-rate widget (102).
		flp_framerate.setFlip((adjstate.triginput == 43 ||
			adjstate.triginput == 45)? 116:102);

		// Change card selection if any control just became enabled.
		if ((!trigmodebefore &&
				dox_trigmode.getActive()) ||
			(!framerbefore &&
				ni_framerate.getActive()) ||
			(!triginputbefore &&
				lst_triginput.getActive()) ||
			(!doublepulsebefore &&
				lst_doublepulse.getActive()) ||
			(!triggeratebefore &&
				ni_trigerate.getActive()) ||
			(!integrationbefore &&
				ni_integrationtime.getActive()))
		{
			// The Capture card and its trigger tab are brought forward so that a newly enabled
			// control is on screen. card and card0 are null during the constructor's first call.
			try {
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException e) {
			}
		}

		// Superclass setMuiDisable
		super.setMuiDisable (state, vidstate);
	}

	/** Set widget constraints as needed.
	 */
	@Override
	void setMuiConstraints (CameraState state, Kpxvidstate vidstate)
	{
		// The cast checks that the state is the expected camera state type before the superclass
		// runs.
		Cohu7800State cohustate = (Cohu7800State)state; // local copy
		super.setMuiConstraints (state, vidstate);
	}

	/**
	 * muiAction dispatches interface events from
	 * interface objects to specific action methods.
	 */
	@Override
	public void muiAction (Object source, Object event, Object extra)
	{
		// A capture-mode change is passed on to the control panel's own capture-mode widget and
		// handled there. The early return skips getMuiInput and muiAction1 for this widget.
		if (source == lst_captureMode) {
			((Cohu7800Control)pan_camctrl).
					lst_captureMode.updateVar(lst_captureMode.getTheVar().get());
			((Cohu7800Control)pan_camctrl).muiAction(((Cohu7800Control)pan_camctrl).
							lst_captureMode, null, null);
			return;
		}
		// Invoke getMuiInput if from an interface object.
		if (source instanceof MuiInput)
			getMuiInput (source);

		// Superclass muiAction1 widget actions.
		super.muiAction1 (source, event);
	}

	// Conversions between VidFormat and camera/board fields.

	/** Given the VidFormat values, set the
	 * corresponding camera state and widget values.
	 */
	@Override
	void formatToCameraAndWidgets (
		CameraState state, Kpxvidstate vidstate)
	{
		// The active image size comes from element 1 of the format's video dimension arrays;
		// cameraToFormatAndWidgets writes them back there.
		Cohu7800State cohustate = (Cohu7800State)state;
		cohustate.aoiHeight = vidstate.vidformat.yviddim[1];
		cohustate.aoiWidth = vidstate.vidformat.xviddim[1];

		// Set the exposure and framerate values from exsync and prin,
		// scaled by the power of two in PRINC bits 7-9.
		double tickPeriod = 1024.0 / adjstate.camclock;
		// The tick counts are masked to 16 bits because ratecalc stores them as short, so values
		// above 32767 are read back as negative. Masking restores them: for example, a stored
		// (short)50000, which reads as -15536, becomes 50000 again.
		int exsynctick = vidstate.xcdxxformat.exsync & 0xFFFF;
		int printick = vidstate.xcdxxformat.prin & 0xFFFF;
		// Bits 7-9 of PRINC hold a power of two that scales both tick counts. Example: with exsync
		// 50000, a 1 µs tick and tpower 2, exposureSeconds is 0.2, so the exposure becomes 200 ms.
		// With prin 1 the rest is 4 µs, and the frame rate is 1/0.200004, about 5 Hz.
		int tpower = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;
		double exposureSeconds = (double)exsynctick * tickPeriod * Math.pow(2.0, (double)tpower);
		double restSeconds = (double)printick * tickPeriod * Math.pow(2.0, (double)tpower);
		adjstate.exposure = 1000.0 * exposureSeconds;
		adjstate.framerate = 1.0 / (exposureSeconds + restSeconds);

		// If capture mode is Continuous, trigger input is None.
		if (cohustate.captureMode == 99) {
			// In Continuous capture mode the trigger input is first set to None, but the PRINC
			// switch below can still overwrite it.
			adjstate.triginput = 110;
		}

		// Set trigger input and trigger mode from PRINC.
		switch (vidstate.xcdxxformat.PRINC & 0x13)
		{
			// The switch examines bits 0, 1 and 4 of PRINC, and each of the eight possible
			// combinations has a case. Bit 0 clear with bit 1 set means Continuous. Bit 0 set
			// means edge triggering, with bit 4 choosing falling over rising. Bits 0 and 1 both
			// clear mean the Snap button.
			case 0:
			case 16:
				adjstate.triginput = 98;	// Snap Button
				adjstate.trigmode = 115;	// Single Shot
				break;
			case 1:
			case 3:
				adjstate.triginput = 43;	// Rising Edge
				adjstate.trigmode = 115;	// Single Shot
				break;
			case 2:
			case 18:
				adjstate.triginput = 110;	// None
				adjstate.trigmode = 99;		// Continuous
				break;
			case 17:
			case 19:
				adjstate.triginput = 45;	// Falling Edge
				adjstate.trigmode = 115;	// Single Shot
				break;
			default:
				break;
		}
		// framemode is called after trigmode and triginput have been set, because it reads them
		// together with the PRINC bits.
		framemode(vidstate);

		// Superclass formatToCameraAndWidgets
		super.formatToCameraAndWidgets (state, vidstate);
	}

	/** Given the camera state fields, set the
	 * matching VidFormat values.
	 */
	@Override
	void cameraToFormatAndWidgets (
		CameraState state, Kpxvidstate vidstate)
	{
		Cohu7800State cohustate = (Cohu7800State)state;
		// Derive the exposure from the camera's shutter setting.
		switch (submodel) {
		// For the first two submodels, every shutter index from 0 to 15 has a table value. The
		// constant added afterwards applies to all of them, and an index outside 0-15 leaves the
		// previous exposure unchanged before that addition.
		case 1030:
		case 1031:
			switch (cohustate.shutter) {
			case 0:
				adjstate.exposure = 1.0 / 4000;
				break;
			case 1:
				adjstate.exposure = 1.0 / 1400;
				break;
			case 2:
				adjstate.exposure = 1.0 / 500;
				break;
			case 3:
				adjstate.exposure = 1.0 / 200;
				break;
			case 4:
				adjstate.exposure = 1.0 / 100;
				break;
			case 5:
				adjstate.exposure = 1.0 / 50;
				break;
			case 6:
				adjstate.exposure = 1.0 / 20;
				break;
			case 7:
				adjstate.exposure = 1.0 / 10;
				break;
			case 8:
				adjstate.exposure = 1.0 / 5;
				break;
			case 9:
				adjstate.exposure = 1.0 / 2;
				break;
			case 10:
				adjstate.exposure = 1.0;
				break;
			case 11:
				adjstate.exposure = 2.0;
				break;
			case 12:
				adjstate.exposure = 4.0;
				break;
			case 13:
				adjstate.exposure = 8.0;
				break;
			case 14:
				adjstate.exposure = 16.666666666666668;
				break;
			case 15:
				adjstate.exposure = 33.333333333333336;
				break;
			default:
				break;
			}
			// The offset is added after the switch, so every table entry is shifted by the same
			// amount.
			adjstate.exposure += 34.93333333333334;
			// rnl sets the shortest rest period that ratecalc allows between exposures, in
			// seconds.
			adjstate.rnl = 0.001;
			break;
		case 1035:
		case 1036:
		case 1037:
		case 1038:
			// For the later submodels, the exposure is taken from the shutter index only when
			// exposureMode is 105, and only indexes 7-15 are listed. In every other case the
			// existing exposure is kept.
			if (cohustate.exposureMode == 105) {
				switch (cohustate.shutter) {
				case 7:
					adjstate.exposure = 0.1;
					break;
				case 8:
					adjstate.exposure = 0.2;
					break;
				case 9:
					adjstate.exposure = 0.5;
					break;
				case 10:
					adjstate.exposure = 1.0;
					break;
				case 11:
					adjstate.exposure = 2.0;
					break;
				case 12:
					adjstate.exposure = 4.0;
					break;
				case 13:
					adjstate.exposure = 8.0;
					break;
				case 14:
					adjstate.exposure = 16.666666666666668;
					break;
				case 15:
					adjstate.exposure = 26.31578947368421;
					break;
				default:
					break;
				}
			}
			adjstate.rnl = 1.0 / 27;
			break;
		default:
			break;
		}
		// The camera's AOI size is written into the format, which is the reverse of what
		// formatToCameraAndWidgets does.
		vidstate.vidformat.yviddim[1] = cohustate.aoiHeight;
		vidstate.vidformat.xviddim[1] = cohustate.aoiWidth;
		// Outside Continuous capture mode, ratecalc rebuilds PRINC, EXSYNC and both tick counts
		// from the exposure and frame rate.
		if (cohustate.captureMode != 99) {
			ratecalc(state, vidstate);
		} else {
			// In Continuous capture mode the adjustment settings are reset to Single Shot, no
			// trigger input and double pulse Enabled (101).
			adjstate.trigmode = 115;
			adjstate.triginput = 110;
			adjstate.doublepulse = 101;
			// PRINC bits 0, 1, 5 and 13 are cleared and EXSYNC bit 0 is cleared. The other PRINC
			// bits are left as they were.
			vidstate.xcdxxformat.PRINC &= ~1;
			vidstate.xcdxxformat.PRINC &= ~2;
			vidstate.xcdxxformat.PRINC &= ~0x20;
			vidstate.xcdxxformat.PRINC &= ~0x2000;

			vidstate.xcdxxformat.EXSYNC &= ~1;

			// Both tick counts are set to 1 because zero is not a valid tick interval, as ratecalc
			// also notes.
			vidstate.xcdxxformat.exsync = 1;
			vidstate.xcdxxformat.prin = 1;
		}
		// framemode always runs here; in Continuous capture mode it sets field periodicity to 1.
		framemode(vidstate);

		// Superclass cameraToFormatAndWidgets
		super.cameraToFormatAndWidgets (state, vidstate);
	}

	/** Given the dialog control settings, make appropriate
	 * updates to the corresponding program state and VidFormat.
	 * The source parameter may be null in the case that
	 * updates are made to all fields simultaneously. Otherwise,
	 * it corresponds to the passed 'source' widget.
	 */
	@Override
	void widgetsToCameraAndFormat (
		CameraState state, Kpxvidstate vidstate, Object source)
	{
		// The cast checks that the state is the expected camera state type before the updates
		// below.
		Cohu7800State cohustate = (Cohu7800State)state;

		// Switching between monochrome and RGB loads the default video state of the sibling
		// submodel. Bayer, color and format fields are then copied from it.
		if (source == lst_cameramodel && pxlib != null) {
			// Reset the Bayer, color and format fields on the
			// basis of the monochrome versus color choice.
			try {
				// The scratch state and device info exist only to receive the defaults. Only the
				// fields copied below reach vidstate.
				Kpxvidstate setdefaults = new Kpxvidstate();
				Kpxdevinfo camprop = new Kpxdevinfo();
				camprop.model = model;
				switch (adjstate.cameraAndPixelFormat) {
				case 1:
					camprop.submodel = monoModelOf(submodel);
					break;
				case 67:
					camprop.submodel = colorModelOf(submodel);
					break;
				default:
					break;
				}
				// If the chosen format is neither 1 nor 67, camprop.submodel is not set by the
				// switch before this call.
				pxlib.initStateCopy(0, 0, setdefaults, camprop,
				        "default",
				        31232);
				// The Bayer algorithm setting is updated to match the newly loaded Bayer
				// parameters.
				vidstate.vidimage.bp = setdefaults.vidimage.bp;
				captadjparms.bayeralg = vidstate.vidimage.bp.arg[0];
				vidstate.vidimage.cs = setdefaults.vidimage.cs;
				vidstate.vidformat.dat = setdefaults.vidformat.dat;
				vidstate.vidformat.xvidoffset = setdefaults.vidformat.xvidoffset;
				vidstate.vidformat.yvidoffset = setdefaults.vidformat.yvidoffset;
			} catch (JpxerrnoException e) {
				ErrLog.post (this, e);
			}

		}
			// Reset bits and add back selected triggering bits.
			vidstate.xcdxxformat.PRINC = 0;
			// PRINC and EXSYNC are cleared before the trigger bits are rebuilt, so bits set by an
			// earlier choice do not remain. EXSYNC bit 0 follows double pulse Enabled (101).
			vidstate.xcdxxformat.EXSYNC = 0;
			// ratecalc sets this same bit again from doublepulse on boards outside the CL2E1
			// series.
			if (adjstate.doublepulse == 101)
				vidstate.xcdxxformat.EXSYNC |= 1;
			else vidstate.xcdxxformat.EXSYNC &= ~1;
		// Choosing any trigger input other than None forces Single Shot mode, because an external
		// trigger and Continuous mode exclude each other.
		if (source == lst_triginput && pxlib != null) {
			if (adjstate.triginput != 110)
				adjstate.trigmode = 115;
		}
		// The reverse rule: choosing Continuous mode clears the trigger input to None.
		if (source == dox_trigmode && pxlib != null) {
			if (adjstate.trigmode == 99)
				adjstate.triginput = 110;
		}
		// If Trigger mode is Continuous, set PRINC bit 1.
			if (adjstate.trigmode == 99) {
				// PRINC bit 1 marks Continuous trigger mode, the meaning that
				// formatToCameraAndWidgets reads back.
				vidstate.xcdxxformat.PRINC |= 2;
			}
		// Edge inputs set bits 0 and 1, and bit 4 selects the falling edge. Snap clears both low
		// bits. None clears bit 0 only, so the bit 1 set by Continuous mode is kept.
		switch (adjstate.triginput) {
			case 43:
					// Rising edge triggered
					vidstate.xcdxxformat.PRINC |= 2;
					vidstate.xcdxxformat.PRINC |= 1;
					vidstate.xcdxxformat.PRINC &= ~0x10;
				break;
			case 45:
					// Falling edge triggered
					vidstate.xcdxxformat.PRINC |= 2;
					vidstate.xcdxxformat.PRINC |= 1;
					vidstate.xcdxxformat.PRINC |= 0x10;
				break;
			case 98:
					// Snap button triggered
					vidstate.xcdxxformat.PRINC &= ~2;
					vidstate.xcdxxformat.PRINC &= ~1;
				break;
			case 110:
					// No external trigger
					vidstate.xcdxxformat.PRINC &= ~1;
				break;
			default:
				break;
		}

		// ratecalc must run before framemode, because framemode reads PRINC bit 0, which ratecalc
		// may set.
		ratecalc(state, vidstate);
		framemode(vidstate);

		// Superclass widgetsToCameraAndFormat
		super.widgetsToCameraAndFormat (state, vidstate, source);
	}

	/**
	 * Builds the trigger bits according to board series and converts the exposure (ms) and frame
	 * rate (Hz) into exsync and prin tick counts, plus the power-of-two scale stored in PRINC bits
	 * 7-9.
	 */
	private void ratecalc(CameraState state, Kpxvidstate vidstate)
	{
		Cohu7800State cohustate = (Cohu7800State)state;
		// Both tick counts are zeroed first and always receive new values at the end of the
		// method.
		vidstate.xcdxxformat.prin = 0;
		vidstate.xcdxxformat.exsync = 0;
		// Boards outside the CL2E1 series always get PRINC bits 0-3 and bit 13 set, whatever
		// trigger the user chose; only EXSYNC bit 0 follows the double pulse setting.
		if (!fpgaCL2E1Series(model)) {
			vidstate.xcdxxformat.PRINC |= 3;
			vidstate.xcdxxformat.PRINC |= 4; 
			vidstate.xcdxxformat.PRINC |= 8;
			vidstate.xcdxxformat.PRINC |= 0x2000;

			if (adjstate.doublepulse == 101)
				vidstate.xcdxxformat.EXSYNC |= 1;
			else vidstate.xcdxxformat.EXSYNC &= ~1;

		} else {
			// If Trigger mode is Continuous, set PRINC bit 1.
			if (adjstate.trigmode == 99) {
				vidstate.xcdxxformat.PRINC |= 2;
			}

			// On CL2E1 boards the trigger bits follow the same mapping as in
			// widgetsToCameraAndFormat.
			switch (adjstate.triginput) {
			case 43:
					// Rising edge triggered
					vidstate.xcdxxformat.PRINC |= 2;
					vidstate.xcdxxformat.PRINC |= 1;
					vidstate.xcdxxformat.PRINC &= ~0x10;
				break;
			case 45:
					// Falling edge triggered
					vidstate.xcdxxformat.PRINC |= 2;
					vidstate.xcdxxformat.PRINC |= 1;
					vidstate.xcdxxformat.PRINC |= 0x10;
				break;
			case 98:
					// Snap button triggered
					vidstate.xcdxxformat.PRINC &= ~1;
					vidstate.xcdxxformat.PRINC &= ~2;
				break;
			case 110:
					// No external trigger
					vidstate.xcdxxformat.PRINC &= ~1;
				break;
			default:
				break;
			}
		}

		// Calculate Prin and Exsync periods from specified
		// exposure and framerate.
		double tickPeriod = 1024.0 / adjstate.camclock;
		// One tick lasts 1024 clock periods. The rest period is the frame period minus the
		// exposure. Example: 10 Hz with a 20 ms exposure gives 0.1 - 0.02 = 0.08 s.
		double exposureSeconds = adjstate.exposure / 1000.0;
		double restSeconds = (1 / adjstate.framerate) - exposureSeconds;
		// rnl sets the lower limit, so a frame rate too fast for the exposure (a negative rest)
		// still leaves at least rnl seconds of rest.
		restSeconds = Math.max(adjstate.rnl, restSeconds);

		// Convert to ticks, halving until both fit in 16 bits.
		double exposuretick = exposureSeconds / tickPeriod;
		// Both tick counts are halved together, and each halving adds one to tpower, until both
		// fit in 16 bits. Example with a 1 µs tick: 200000 becomes 100000 and then 50000, leaving
		// tpower at 2, and prin is halved the same number of times.
		double resttick = restSeconds / tickPeriod;
		int tpower = 0;
		// The loop can halve up to eight times, ending with tpower at 8 at most.
		while (tpower <= 7 &&
			((int)exposuretick > 65535 || (int)resttick > 65535))
		{
			exposuretick /= 2.0;
			resttick /= 2.0;
			tpower++;
		}
		// If the counts still overflow, tpower is capped at 7, the largest value the 3-bit field
		// holds, and both counts are clamped to 65535.
		if (tpower >= 8) {
			tpower = 7;
			exposuretick = Math.min(exposuretick, 65535.0);
			resttick = Math.min(resttick, 65535.0);
		}
		// With an external trigger the rest count is fixed at 1 tick, regardless of the frame
		// rate.
		if (adjstate.triginput != 110) resttick = 1.0;
		// Zero is not a valid tick interval value.
		exposuretick = Math.max(1.0, exposuretick);
		// The counts are rounded below. Values above 32767 wrap to negative when cast to short;
		// formatToCameraAndWidgets masks them with 0xFFFF when reading them back.
		resttick = Math.max(1.0, resttick);
		// The old scale field is cleared before the new power is ORed in. Example: tpower 2 is
		// stored as 2 << 7 = 0x100.
		vidstate.xcdxxformat.PRINC &= ~0x380;
		vidstate.xcdxxformat.PRINC |= tpower << 7;
		vidstate.xcdxxformat.exsync = (short)IntX.round(exposuretick);
		vidstate.xcdxxformat.prin = (short)IntX.round(resttick);
	}

	/**
	 * Sets the format's field periodicity from PRINC bits 0-1, the trigger mode and the camera's
	 * capture mode. It reads the panel's camstate field, not a state passed in.
	 */
	private void framemode(Kpxvidstate vidstate)
	{
		Cohu7800State cohustate = (Cohu7800State)camstate;
		// Choose field periodicity from the trigger bits and modes.
		if ((vidstate.xcdxxformat.PRINC & 1) ==
						1 &&
				adjstate.trigmode == 99 && cohustate.captureMode != 99)
		{
			// An external trigger (bit 0) combined with Continuous trigger mode gives 8, and the
			// same trigger with Single Shot gives 2.
			vidstate.vidformat.is.fieldperiodicity = 8;
		}
		else if ((vidstate.xcdxxformat.PRINC & 1) ==
						1 &&
				adjstate.trigmode == 115 && cohustate.captureMode != 99)
		{
			vidstate.vidformat.is.fieldperiodicity = 2;
		}
		else if ((vidstate.xcdxxformat.PRINC &
				3) ==
						2 && cohustate.captureMode != 99)
		{
			// Bit 1 alone, the Continuous mode without an external trigger, gives 1. Neither bit
			// set, which is the Snap button, gives 4. If bit 0 is set with a trigger mode other
			// than 99 or 115, none of these branches apply and the value is left unchanged.
			vidstate.vidformat.is.fieldperiodicity = 1;
		}
		else if ((vidstate.xcdxxformat.PRINC &
				3) ==
						0 && cohustate.captureMode != 99)
		{
			vidstate.vidformat.is.fieldperiodicity = 4;
		}
		// Continuous capture mode overrides every branch above with 1.
		if (cohustate.captureMode == 99)
			vidstate.vidformat.is.fieldperiodicity = 1;
	}

	// Intercept AOI adjustments.

	@Override
	protected void aoiToWidgetsAndCameraAndFormat (
		CameraState state, Kpxvidstate vidstate,
		Jpxywindow aoiact,		// current AOI parameters
		Jpxywindow aoimax,		// AOI limits
		Jpxywindow muiaoi			// (nullable) requested AOI
		)
	{
		// Sets the camera AOI from the requested window, or resets it to the full 1280x1024 frame
		// when no window is given. The resulting size is then copied into the format.
		Cohu7800State cohustate = (Cohu7800State)state; // local copy
			if (muiaoi == null) {
				cohustate.aoiLeft  = 0;
				cohustate.aoiTop = 0;
				cohustate.aoiWidth = 1280;
				cohustate.aoiHeight = 1024;
				cohustate.aoion = 0;
				// A full-frame reset also sets the four vidres setmax fields to 3.
				vidstate.vidres.x.setmaxdatsamples =
					3;
				vidstate.vidres.x.setmaxvidsamples =
					3;
				vidstate.vidres.y.setmaxdatsamples =
					3;
				vidstate.vidres.y.setmaxvidsamples =
					3;
			} else {
				// Align the AOI to the required granularity.
				int hfactor = IntX.lcm(2,
						Math.max(1, vidstate.vidformat.xdatdim[3]));
				// Position and size are rounded down to a multiple of lcm(2, the dimension's [3]
				// entry, at least 1). Example: an entry of 3 gives a factor of 6, so x = 13
				// becomes 12 and width 100 becomes 96.
				int vfactor = IntX.lcm(2,
						Math.max(1, vidstate.vidformat.ydatdim[3]));
				cohustate.aoiLeft =
				hfactor *
					(muiaoi.nwx / hfactor);
				cohustate.aoiTop =
				vfactor *
					(muiaoi.nwy / vfactor);
				// The size is at least one unit of the factor, so a width of 4 with factor 6
				// becomes 6 rather than 0.
				cohustate.aoiWidth =
					Math.max(hfactor,
					hfactor *
					(muiaoi.xdim()/hfactor));
				cohustate.aoiHeight =
					Math.max(vfactor,
					vfactor *
					(muiaoi.ydim()/vfactor));
				// aoion is 1 for any requested window, even one that happens to cover the full
				// frame.
				cohustate.aoion = 1;
			}
			vidstate.vidformat.yviddim[1] = cohustate.aoiHeight;
			vidstate.vidformat.xviddim[1] = cohustate.aoiWidth;
	}


	// Overriders of Grab AOI policy.

	@Override
	protected boolean isCaptureSubEnabled (
		CameraState state, Kpxvidstate vidstate)
	{
		Cohu7800State cohustate = (Cohu7800State)state; // local copy
		// This test and isCaptureAllEnabled are exact opposites: capturing a subwindow is offered
		// only at full frame, and returning to full frame only when a subwindow is set.
		return cohustate.aoiWidth == 1280 &&
			cohustate.aoiHeight == 1024;
	}

	@Override
	protected boolean isCaptureAllEnabled (
		CameraState state, Kpxvidstate vidstate)
	{
		Cohu7800State cohustate = (Cohu7800State)state; // local copy
		return !(cohustate.aoiWidth == 1280 &&
			cohustate.aoiHeight == 1024);
	}


	// Camera link support.

	/** Export camera commands linkage.
	 */
	@Override
	protected void exportCameraToFormat (
		CameraState state, Kpxvidstate vidstate)
	{
		// Without a control panel there is no upload stream to add, so the format's control data
		// is left unchanged.
		if (pan_camctrl == null)
			return;
		try {
			// The first part of cntldata8 holds the user's reset, transmit, receive and init
			// bytes. Its length is the sum of those four counts, and the camera's upload stream is
			// appended after it.
			int usercontrols = vidstate.camcntl.cntlcntreset + vidstate.camcntl.cntlcntxmteot
							 + vidstate.camcntl.cntlcntrcveot + vidstate.camcntl.cntlcntinit;
			byte[] customdata = pan_camctrl.getUploadDataStream ();
			// A new array is allocated so that any previously appended upload stream is dropped
			// and only the prefix is kept.
			byte[] joined = new byte[usercontrols + customdata.length];
			System.arraycopy(vidstate.camcntl.cntldata8, 0, joined, 0, usercontrols);
			System.arraycopy(customdata, 0, joined, usercontrols, customdata.length);
			vidstate.camcntl.cntldata8 = joined;
			// cntlcntadj records the length of the appended stream. downloadFormatToCamera uses
			// it, together with the same prefix sum, to extract the stream again.
			vidstate.camcntl.cntlcntadj = customdata.length;
			// The timeout is never lowered, and retries are at least one more than the control
			// panel asks for.
			vidstate.camcntl.cntlrcvtout =
				Math.max(vidstate.camcntl.cntlrcvtout,
						pan_camctrl.getUploadDataTimeout());
			vidstate.camcntl.cntlretries =
				Math.max(vidstate.camcntl.cntlretries,
						pan_camctrl.getUploadDataRetries() + 1);
			SerialControlParms parms = pan_camctrl.getRS232Parms ();
			if (parms != null) {
				// The baud rate is stored multiplied by 10 in the first control parameter.
				vidstate.camcntl.cntlparms[0] = parms.baud * 10;
			}
		} catch (SerialControlException e) {
			ErrLog.post (this, e);
		}
	}

	/** Import camera commands linkage.
	 */
	@Override
	void downloadFormatToCamera (CameraState state, Kpxcamcntl camcntl)
	{
		// The stream is extracted only in control mode 4 and only when cntlcntadj says a stream
		// was appended.
		if (camcntl.cntlmode != 4 ||
			camcntl.cntlcntadj == 0)
		{
			return;
		}
		try {
			// The stream starts right after the four user sections, the same offset at which
			// exportCameraToFormat wrote it.
			byte[] datastream = new byte[camcntl.cntlcntadj];
			System.arraycopy(camcntl.cntldata8,
				camcntl.cntlcntreset + camcntl.cntlcntxmteot + camcntl.cntlcntrcveot + camcntl.cntlcntinit,
				datastream, 0, datastream.length);
			// The extracted bytes are given to the control panel, which applies them as camera
			// settings.
			pan_camctrl.setUploadDataStream (datastream);
		} catch (SerialControlException e) {
			ErrLog.post (this, e);
		}
	}

	// White balance panel overriders
	class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
	{
		/**
		 * Option bit 0x1000 is always added to the options the caller passes.
		 */
		public WhiteBalance2Panel (CameraControlPanel panel,
			Kpxlib pxlib, VideoImageObj obj, ImageVorkerVideo video,
			PIXCIDXXWhiteBalanceParms parmstyle, int options)
		{
			super (panel, pxlib, obj, video, parmstyle, options|
				0x1000);
		}

		/**
		 * Fills in the nominal color state for one mode index: a Bayer pattern code, white balance
		 * references and targets, gamma and a color matrix. It returns false when indexToTriplet
		 * gives -1 for the index.
		 */
		@Override
		protected boolean enumModeParms (int mode, PIXCIDXXWhiteBalanceParms.WBC state)
		{
			if (indexToTriplet(mode) == -1)
				return false;

			// The mode's packed value holds three bytes: trigger mode in bits 16-23, camera mode
			// in bits 8-15 and Bayer pattern in bits 0-7.
			int trigmode = (indexToTriplet (mode)>>16)&0xFF;
			int cameramode = (indexToTriplet (mode)>>8)&0xFF;
			int bayerpattern = (indexToTriplet (mode)>>0)&0xFF;
			// Look up a specific mode and return nominal state.
			state.vidimage = new Kpxvidimage();

			// Nominal Bayer pattern values.
			if ((options & 0x200) == 0) {
				// The Bayer code is set only when option bit 0x200 is clear. Pattern 4 is
				// monochrome, and an unlisted pattern leaves the argument as it was in the new
				// Kpxvidimage.
				switch (bayerpattern) {
				case 0:
					state.vidimage.bp.arg[0] = 27;
					break;
				case 1:
					state.vidimage.bp.arg[0] = 51;
					break;
				case 2:
					state.vidimage.bp.arg[0] = 15;
					break;
				case 3:
					state.vidimage.bp.arg[0] = 18;
					break;
				case 4:	// Mono
					state.vidimage.bp.arg[0] = 0;
					break;
				default:
					break;
				}
			}
			// The switch selector combines the two mode bytes as trigmode * _ncqmodes() +
			// cameramode.
			state.vidimage.cs.mode = 0;
			switch (trigmode*_ncqmodes () + cameramode) {
			// Each odd case sets cs.mode to 1 and then falls through into the following even case,
			// so the two cases share the same references and matrix and differ only in cs.mode.
			case 3:
				state.vidimage.cs.mode = 1;
			case 2:
				state.vidimage.cs.order = 1;
				state.vidimage.wb.mode = 3;
				state.vidimage.wb.brightreference[0][0] = 2725;    
				state.vidimage.wb.brightreference[0][1] = 4731;    
				state.vidimage.wb.brightreference[0][2] = 4402;    
				state.vidimage.wb.brighttarget[0][0] = 4112;
				state.vidimage.wb.brighttarget[0][1] = 4080;
				state.vidimage.wb.brighttarget[0][2] = 4144;
				state.vidimage.wb.darkreference[0][0] = 0;
				state.vidimage.wb.gamma[0][0] = 700;
				state.ccintorgb[1][1] = 1.2931122410331095; state.ccintorgb[1][2] = -0.004302563158491826; state.ccintorgb[1][3] = -0.1665151734826858; state.ccintorgb[1][4] = 0.0;
				state.ccintorgb[2][1] = -0.1858411194340264; state.ccintorgb[2][2] = 1.4301493918656363; state.ccintorgb[2][3] = -0.3652900242324907; state.ccintorgb[2][4] = 0.0;
				state.ccintorgb[3][1] = 0.4208962679624682; state.ccintorgb[3][2] = -0.9698401251163579; state.ccintorgb[3][3] = 1.8511386227247428; state.ccintorgb[3][4] = 0.0;
				state.saturation = 100;
				break;
			case 5:
				state.vidimage.cs.mode = 1;
			case 4:
				state.vidimage.cs.order =
					1;
				state.vidimage.wb.mode =
					3;
				state.vidimage.wb.brightreference[0][0] = 2502;   
				state.vidimage.wb.brightreference[0][1] = 5048;   
				state.vidimage.wb.brightreference[0][2] = 3337;   
				state.vidimage.wb.brighttarget[0][0] = 4112;
				state.vidimage.wb.brighttarget[0][1] = 4080;
				state.vidimage.wb.brighttarget[0][2] = 4144;
				state.vidimage.wb.darkreference[0][0] = 0;
				state.vidimage.wb.gamma[0][0] = 700;
				state.ccintorgb[1][1] = 1.344913935976594; state.ccintorgb[1][2] = -0.23730391393982017; state.ccintorgb[1][3] = -0.015841365869261288; state.ccintorgb[1][4] = 0.0;
				state.ccintorgb[2][1] = -0.21211191414553654; state.ccintorgb[2][2] = 1.2137617238044989; state.ccintorgb[2][3] = -0.09163059383754887; state.ccintorgb[2][4] = 0.0;
				state.ccintorgb[3][1] = 0.2259105258266146; state.ccintorgb[3][2] = -0.6703635829532625; state.ccintorgb[3][3] = 1.667083569921569; state.ccintorgb[3][4] = 0.0;
				state.saturation = 100;
				break;
			case 7:
				state.vidimage.cs.mode = 1;
			case 6:
				state.vidimage.cs.order =
					1;
				state.vidimage.wb.mode =
					3;
				state.vidimage.wb.brightreference[0][0] = 3556;
				state.vidimage.wb.brightreference[0][1] = 4734;
				state.vidimage.wb.brightreference[0][2] = 2668;
				state.vidimage.wb.brighttarget[0][0] = 4118;
				state.vidimage.wb.brighttarget[0][1] = 4150;
				state.vidimage.wb.brighttarget[0][2] = 4214;
				state.vidimage.wb.darkreference[0][0] = 0;
				state.vidimage.wb.gamma[0][0] = 700;
				state.ccintorgb[1][1] = 0.7609280237318153; state.ccintorgb[1][2] = 0.47677362019050945; state.ccintorgb[1][3] = -0.2785101493650407; state.ccintorgb[1][4] = 0.0;
				state.ccintorgb[2][1] = -0.13557036576309014; state.ccintorgb[2][2] = 1.2006877837412606; state.ccintorgb[2][3] = -0.0584926749936679; state.ccintorgb[2][4] = 0.0;
				state.ccintorgb[3][1] = 0.08685339448261839; state.ccintorgb[3][2] = -0.3991526298967141; state.ccintorgb[3][3] = 1.3852208492268172; state.ccintorgb[3][4] = 0.0;
				state.saturation = 100;
				break;
			// Any unlisted mode gets white balance mode 0 and an identity color matrix.
			default:
				state.vidimage.cs.mode = 0;
				state.vidimage.cs.order = 1;
				state.vidimage.wb.mode = 0;
				state.vidimage.wb.gamma[0][0] = 700;
				state.saturation = 100;
				setIdentity(state.ccintorgb);
				break;
			}
			// The correction matrix is copied into csintorgb only when a white balance mode is
			// set.
			if (state.vidimage.wb.mode != 0)
				LinearAlgebra.copy (state.ccintorgb, state.csintorgb);
			// Replicate the first entries across both sets.
			for (int c = 0; c < 2; c ++) 
			{
				// Row 0's gamma, dark references, bright targets and bright references are copied
				// into rows 0 and 1. Gamma and dark reference spread their [0] value across all
				// three channels; targets and references copy each channel separately.
				state.vidimage.wb.gamma[c][2] = 
				state.vidimage.wb.gamma[c][1] = 
				state.vidimage.wb.gamma[c][0] = 
					state.vidimage.wb.gamma[0][0];
				state.vidimage.wb.darkreference[c][2] = 
				state.vidimage.wb.darkreference[c][1] = 
				state.vidimage.wb.darkreference[c][0] = 
					state.vidimage.wb.darkreference[0][0];
				state.vidimage.wb.brighttarget[c][0] = 
					state.vidimage.wb.brighttarget[0][0];
				state.vidimage.wb.brighttarget[c][1] = 
					state.vidimage.wb.brighttarget[0][1];
				state.vidimage.wb.brighttarget[c][2] = 
					state.vidimage.wb.brighttarget[0][2];
				state.vidimage.wb.brightreference[c][0] = 
					state.vidimage.wb.brightreference[0][0];
				state.vidimage.wb.brightreference[c][1] = 
					state.vidimage.wb.brightreference[0][1];
				state.vidimage.wb.brightreference[c][2] = 
					state.vidimage.wb.brightreference[0][2];
			}
			return true;
		}
	}

	/** Return a string describing the camera model
	 * by the specific model number.
	 */
	private String cameraName (int submodel) {
		// An unlisted submodel gives an empty name.
		switch (submodel) {
		case 1030:		return "7810";
		case 1031:		return "7820";
		case 1035:		return "7830";
		case 1036:		return "7840";
		case 1037:		return "7860";
		case 1038:		return "7870";
		default:		return "";
		}
	}

	/**
	 * Validate submodel and return related monochrome model.
	 * @see #colorModelOf
	 */
	private int monoModelOf (int submodel) {
		// Each submodel maps to the monochrome member of its pair, and an unlisted submodel throws
		// IllegalArgumentException. colorModelOf uses the same pairs.
		switch (submodel) {
		case 1030:		return 1030;
		case 1031:		return 1030;
		case 1035:		return 1035;
		case 1036:		return 1035;
		case 1037:		return 1037;
		case 1038:		return 1037;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Validate submodel and return related color model.
	 * @see #monoModelOf
	 */
	private int colorModelOf (int submodel) {
		// Each submodel maps to the color member of its pair, which is the counterpart of
		// monoModelOf.
		switch (submodel) {
		case 1030:		return 1031;
		case 1031:		return 1031;
		case 1035:		return 1036;
		case 1036:		return 1036;
		case 1037:		return 1038;
		case 1038:		return 1038;
		}
		throw new IllegalArgumentException();
	}
}
