import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**	User interface panel to adjust parameters of a KP-FD30 camera using a
 *	passthru camera control link, either RS-232 or Serial-CameraLink. */

class PIXCIDXXHitachiKPFD30Adjust extends XCAPCaptureAdjustPanel
		implements MuiInputee {

	//	Variables.

	MuiNumInput ni_integrationtime, ni_framerate, ni_trigerate;
	MuiListInput lst_shutterMode, lst_triggerinput;
	MuiDoxInput dox_mode;
	MuiFlip flp_framerate;
	PIXCIDXXHitachiKPFD30State adjstate = null;
	HitachiKPFD30Control pan_camctrl;
	String camtitle;
	int submodel;
	MuiCard card, card0;

	/**	Constructor.
	 *	@param frame parent frame
	 *	@param kpxlib API or direct link to imaging board(s)
	 *	@param videoimageobj imaging board; <var>null</var> if passthrough
	 *	@param imagevorker frame-grabber being worked upon
	 *	@param options option flags; bit 0 resets the camera state, bit 2
	 *	resets the serial parameters */

	public PIXCIDXXHitachiKPFD30Adjust(MuiFrame frame, Kpxlib kpxlib,
								VideoImageObj videoimageobj, ImageVorkerVideo imagevorker,
								int options, int submodel, String camtitle) {

		super(frame, kpxlib, videoimageobj, imagevorker, true, options);
		this.submodel = submodel;
		this.camtitle = camtitle;
		// Bit 0 of options discards the saved camera and adjust state, and bit 2 discards the saved
		// serial parameters. Missing entries are always created, so dispose can read every slot
		// for this unit.
		if (((options & 1) != 0) || (PIXCIDXXHitachiKPFD30Parms.keeper.
			camstate[getUnitID()] == null))
			PIXCIDXXHitachiKPFD30Parms.keeper.camstate[getUnitID()] =
				new HitachiKPFD30State();
		if (((options & 1) == 0) && (PIXCIDXXHitachiKPFD30Parms.keeper.
			adjstate[getUnitID()] != null))
			captadjparms = adjstate = (PIXCIDXXHitachiKPFD30State)
				PIXCIDXXHitachiKPFD30Parms.keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIDXXHitachiKPFD30State();
		if (((options & 4) != 0) || (PIXCIDXXHitachiKPFD30Parms.keeper.
			rs232parm[getUnitID()] == null))
			PIXCIDXXHitachiKPFD30Parms.keeper.rs232parm[getUnitID()] =
				new RS232SerialControlParms();
		if (((options & 4) != 0) || (PIXCIDXXHitachiKPFD30Parms.keeper.
			camlinkparm[getUnitID()] == null))
			PIXCIDXXHitachiKPFD30Parms.keeper.camlinkparm[getUnitID()] = 
				new KxclibCamLinkSerialControlParms(videoimageobj != null);
		if (((options & 4) != 0) || (PIXCIDXXHitachiKPFD30Parms.keeper.
			clserparm[getUnitID()] == null))
			PIXCIDXXHitachiKPFD30Parms.keeper.clserparm[getUnitID()] =
				new CamLinkCOMSerialControlParms("EPX", 8);
		// The panel edits clones. The keeper's copies change only in dispose.
		camstate = (HitachiKPFD30State) PIXCIDXXHitachiKPFD30Parms.keeper.
			camstate[getUnitID()].clone();
		// With no imaging board, the camera is reached through the CameraLink COM serial port.
		// Otherwise it is reached through the board's own serial link.
		camctrl = pan_camctrl = new HitachiKPFD30Control(this,
			(HitachiKPFD30State) camstate, (videoimageobj == null) ?
			PIXCIDXXHitachiKPFD30Parms.keeper.clserparm
			[getUnitID()] : PIXCIDXXHitachiKPFD30Parms.
			keeper.camlinkparm[getUnitID()], camtitle, "KPFD30",
			(videoimageobj == null) ?
			new CamLinkCOMSerialControl("EPX", 8) :
			new KxclibCamLinkSerialControl(kpxlib, getUnitID()), 0);

		// Fill in AWT components.

		MoiFrases frases = new MoiFrases(getClass());
		lst_shutterMode = new MuiListInput(this, new RefIntVar(
			((HitachiKPFD30State) camstate).shutterMode), frases,
			"Camera Shutter Mode", MuiStyle1.intWidth, true, 32);
		lst_shutterMode.addItem(frases, "Off", 111);
		lst_shutterMode.addItem(frases, "Preset", 112);
		lst_shutterMode.addItem(frases, "Variable", 118);
		lst_shutterMode.addItem(frases, "AES", 97);
		lst_shutterMode.addItem(frases, "Ext. Trigger", 120);
		lst_shutterMode.fixVar();
		lst_shutterMode.setTip(frases, "Camera's operating mode; a duplicate" +
			" of the Shutter Mode control for convenience. See the Hitachi" +
			" camera's manual for more information.");
		dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
			-1, true, 131072);
		dox_mode.add(frases, "Single Shot", 115, true);
		dox_mode.add(frases, "Continuous", 99, true);
		dox_mode.fixVar();
		dox_mode.setTip(frases, "In camera modes where initiation of" +
			" each exposure is controlled externally (to the camera)," +
			" whether the imaging board is to continuously generate" +
			" periodic exposure pulses.");
		lst_triggerinput = new MuiListInput(this, new RefIntVar(
			adjstate.triginput), frases, "Trigger Input",
			MuiStyle1.intWidth, true, 32);
		lst_triggerinput.addItem(frases, "None", 110);
		lst_triggerinput.addItem(frases, "Rising Edge", 43);
		lst_triggerinput.addItem(frases, "Falling Edge", 45);
		lst_triggerinput.addItem(frases, "Snap Button", "Button", 98);
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(frases, "In camera modes where initiation of" +
			" each exposure is controlled externally (to the camera), how" +
			" each single exposure is to be triggered: By clicking Snap (no" +
			" external trigger), the rising edge of an external trigger, or" +
			" the falling edge of an external trigger.");
		ni_integrationtime = new MuiNumInput(this, frases,
			"Controlled Integration", null, new RefDblVar(
			adjstate.integration), new MoiConstraintDblTime(
			2.0 * (512.0 / adjstate.camclock),
			497.0),
			new MoiStrDblTime(102, 3, MuiStyle1.intWidth,
			7,
			2, 2), new MoiIncDecDbl(0.1),
			MuiStyle1.intWidth, -1069481952);
		ni_integrationtime.setTip(frases, "In camera modes where the duration" +
			" of each exposure is controlled externally (to the camera) and" +
			" by the imaging board, the duration of the exposure pulses.");
		ni_framerate = new MuiNumInput(this, frases,
			"Controlled Frame Rate", null, new RefDblVar(
			adjstate.framerate), new MoiConstraintDblFreq(
			0.002012072434607646,
			1.0 / adjstate.minframetime), new MoiStrDblFreq(
			102, 3, MuiStyle1.intWidth, 786438, 262144, 262144),
			new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952);
		ni_framerate.setTip(frases, "In camera modes where the initiation" +
			" of each exposure is controlled externally (to the camera) and" +
			" where the imaging board is generating periodic exposure pulses," +
			" the period, or rate, of the exposure pulses.");
		ni_trigerate = new MuiNumInput(this, frases,
			"Min. Retrigger Period", null, new RefDblVar(
			adjstate.framerate), new MoiConstraintDblFreq(
			0.002012072434607646,
			1.0 / adjstate.minframetime), new MoiStrDblFreq(
			102, 3, MuiStyle1.intWidth, 786528, 64, 262144),
			new MoiIncDecDbl(0.1), MuiStyle1.intWidth, -1069481952);
		ni_trigerate.setTip(frases, "The minimum period after application" +
			" of one trigger during which any additional triggers are ignored.");
		flp_framerate = new MuiFlip();
		// Only one rate control is shown at a time. setMuiDisable shows ni_trigerate for edge
		// triggers and ni_framerate otherwise.
		flp_framerate.addFlip(102, ni_framerate);
		flp_framerate.addFlip(116, ni_trigerate);
		// Reading the widgets once fills adjstate before the enabled states are computed from it.
		getMuiInput(null);
		setMuiDisable(camstate);
		MuiBoxN boxTrigger = new MuiBoxN(frases, "Trigger",
			new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(boxTrigger, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, lst_shutterMode);
		AwtX.gridBagAdd(boxTrigger, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, ni_integrationtime);
		AwtX.gridBagAdd(boxTrigger, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd(boxTrigger, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, lst_triggerinput);
		AwtX.gridBagAdd(boxTrigger, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, dox_mode, MuiStyle.
			getScaledVerticalInsets(50));
		MuiBoxN boxResolution = new MuiBoxN(frases, "Resolution",
			new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(boxResolution, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(boxResolution, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoisub);
		MuiBoxN boxn = new MuiBoxN(frases, "Note", new GridBagLayout(),
			3407872);
		addPreliminaryWarning(boxn);
		card0 = new MuiCard(393216);
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Res", "Capt Res", boxResolution);
		card0.addCard(frases, "Trig", "Capt Trig", boxTrigger);
		card = new MuiCard(1310720);
		card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
			new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(frases, "Preset", pan_saved);
		swingSetLayout(new BorderLayout());
		swingAdd("Center", new MuiBox1(camtitle, pan_camctrl));
		swingAdd("West", new MuiBox1(((videoimageobj == null) ?
			kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(
			videoimageobj.getUnitID()), true)), card));

		// Finish up.
			
		pack();
		setVisible(true);
		super.setHooks();

	}

	/**	Notification that this adjust panel is being <i>permanently</i> deleted.
	 *	Saves the camera state, serial parameters and adjust state for reuse. */

	public void dispose() {
		if (pan_camctrl != null) {
			try {
				// If the camera state is of another type, the previously saved state is kept.
				PIXCIDXXHitachiKPFD30Parms.keeper.camstate[getUnitID()] =
					(HitachiKPFD30State) pan_camctrl.getCameraState();
			} catch (ClassCastException cce) {
				// do nothing
			}
			// Only the slot whose stored class matches the control's current parameter class is
			// updated, so the other link types keep their saved settings.
			if (pan_camctrl.getRS232Parms().getClass().getName().
				equals(PIXCIDXXHitachiKPFD30Parms.keeper.rs232parm[
				getUnitID()].getClass().getName()))
				PIXCIDXXHitachiKPFD30Parms.keeper.rs232parm[
				getUnitID()] = (RS232SerialControlParms)
				pan_camctrl.getRS232Parms();
			if (pan_camctrl.getRS232Parms().getClass().getName().
				equals(PIXCIDXXHitachiKPFD30Parms.keeper.camlinkparm[
				getUnitID()].getClass().getName()))
				PIXCIDXXHitachiKPFD30Parms.keeper.camlinkparm[
				getUnitID()] = (KxclibCamLinkSerialControlParms)
				pan_camctrl.getRS232Parms();
			if (pan_camctrl.getRS232Parms().getClass().getName().
				equals(PIXCIDXXHitachiKPFD30Parms.keeper.clserparm[
				getUnitID()].getClass().getName()))
				PIXCIDXXHitachiKPFD30Parms.keeper.clserparm[
				getUnitID()] = (CamLinkCOMSerialControlParms)
				pan_camctrl.getRS232Parms();
			// A clone is saved so that later changes to this panel's adjstate cannot alter the
			// saved copy.
			PIXCIDXXHitachiKPFD30Parms.keeper.adjstate[getUnitID()] =
				(PIXCIDXXHitachiKPFD30State) adjstate.clone();

		}
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		super.dispose();
	}

	/**	Get this adjust panel's type.
	 *	@return type */

	static public int getAdjustPanelType() { return TYPECAMERACUSTOM; }

	/**	Get el supremo MUI inputee's value from the MUI input. */

	void getMuiInput(Object object) {
		adjstate.integration = ((RefDbl) ni_integrationtime.getTheVar()).get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.trigmode = dox_mode.getTheVar().get();
		// ni_framerate and ni_trigerate share adjstate.framerate. On a full read (object is null),
		// ni_trigerate is read second, so its value is the one kept.
		if ((object == null) || (object == ni_framerate))
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		if ((object == null) || (object == ni_trigerate))
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		super.getMuiInput(object);
	}

	/**	Set the basic MUI inputees' value in the MUI input.
	 *	This method always sets <em>all</em> inputs. */
	
	void setMuiInput() {
		lst_shutterMode.updateVar(((HitachiKPFD30State) camstate).shutterMode);
		ni_integrationtime.updateVar(adjstate.integration);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triggerinput.updateVar(adjstate.triginput);
		dox_mode.updateVar(adjstate.trigmode);
		super.setMuiInput();
	}

	/**	Set properties (basically, tool-tips and enabled status) of the MUI
	 *	input. */
	
	void setMuiDisable(CameraState camerastate, Kpxvidstate kpxvidstate) {

		HitachiKPFD30State hts = (HitachiKPFD30State) camerastate;

		//	Turn on/off the controls' availability according to the camera's
		//	shutter mode (120 is external trigger) and the chosen trigger.
		//	If a control newly becomes available, show its card.

		lst_shutterMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
		boolean mintegration = ni_integrationtime.getActive();
		boolean mfrate = ni_framerate.getActive();
		boolean mtr = lst_triggerinput.getActive();
		boolean mdm = dox_mode.getActive();
		boolean mtrate = ni_trigerate.getActive();
		// Integration is editable only in the external-trigger shutter mode (120) when the
		// camera's trigger mode is 49.
		ni_integrationtime.setActive((hts.shutterMode ==
			120) && (hts.triggerMode == 49), 0);
		ni_framerate.setActive((hts.shutterMode ==
			120) &&
			(adjstate.trigmode == 99) &&
			(adjstate.triginput == 110), 0);
		lst_triggerinput.setActive((hts.shutterMode ==
			120), 0);
		dox_mode.setActive((hts.shutterMode ==
			120), 0);
		ni_trigerate.setActive((adjstate.triginput ==
			43) ||
			(adjstate.triginput == 45), 0);
		flp_framerate.setFlip((adjstate.triginput ==
			43) ||
			(adjstate.triginput == 45) ?
			116 : 102);
		// The previous active states were saved above, so the Trig card is shown only when a
		// control has just become available, not on every refresh.
		if (((mintegration == false) && (ni_integrationtime.getActive())) ||
			((mfrate == false) && (ni_framerate.getActive())) ||
			((mtr == false) && (lst_triggerinput.getActive())) ||
			((mdm == false) && ( dox_mode.getActive())) ||
			((mtrate == false) && (ni_trigerate.getActive())))
			try {
				if ((card != null) && (card0 != null)) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			}
			catch(java.lang.IllegalArgumentException iae) {
				//	Do nothing. For some reason, it may not be possible to
				//	select the given card but attempting it throws an
				//	exception.
			}

		//	Finish up.

		super.setMuiDisable(camerastate, kpxvidstate);

	}

	/**	Set limits on the MUI components for the given state. */

	void setMuiConstraints(CameraState camerastate, Kpxvidstate kpxvidstate) {

		HitachiKPFD30State hts = (HitachiKPFD30State) camerastate;

		//	Finish up.

		super.setMuiConstraints(camerastate, kpxvidstate);

	}

	/**	Fill this adjust panel's AWT components from the specified Kpxvidstate.
	 *	Fill in widgets with current values from the <em>imaging board and
	 *	its current video format</em>.
	 *	@param camerastate camera state to fill in
	 *	@param kpxvidstate <code>Kpxvidstate</code> structure to format to
	 */

	void formatToCameraAndWidgets(CameraState camerastate,
		Kpxvidstate kpxvidstate) {

		HitachiKPFD30State hts = (HitachiKPFD30State) camerastate;

		//	Determine integration time and frame rate from the video
		//	format's pluggable timing.

		double clunt = 1024.0 / adjstate.camclock;
		int exsync = kpxvidstate.xcdxxformat.exsync & 0x0FFFF;
		int prin = kpxvidstate.xcdxxformat.prin & 0x0FFFF;
		// Bits 7 to 9 of PRINC hold the power-of-two scale that ratecalc writes.
		int princ = (kpxvidstate.xcdxxformat.PRINC & 0x0380) >> 7;
		// Each count is scaled by 2^princ clunts. If camclock were 1024000, clunt would be 1 ms.
		// Then exsync 10 with princ 1 gives 20 ms of integration, prin 30 gives 60 ms, and the
		// frame rate is 1/(0.02+0.06) = 12.5 Hz.
		double integ = exsync * clunt * Math.pow(2.0, princ);
		double frame = prin * clunt * Math.pow(2.0, princ);
		adjstate.integration = integ * 1000.0;
		adjstate.framerate = 1.0 / (integ + frame);
		// In trigger mode 102, the camera's preset shutter index sets the integration in
		// milliseconds, which overrides the value read from exsync. Index 0 gives 1000/60, about
		// 16.667 ms.
		if (hts.triggerMode == 102)
			switch (hts.trigShutter) {
				case 0:
				adjstate.integration = 1000.0 / 60;
				break;
				case 1:
				adjstate.integration = 1000.0 / 250;
				break;
				case 2:
				adjstate.integration = 1000.0 / 500;
				break;
				case 3:
				adjstate.integration = 1000.0 / 1000;
				break;
				case 4:
				adjstate.integration = 1000.0 / 2000;
				break;
				case 5:
				adjstate.integration = 1000.0 / 4000;
				break;
				case 6:
				adjstate.integration = 1000.0 / 10000;
				break;
				case 7:
				adjstate.integration = 1000.0 / 50000;
			}
		// Only bits 0, 1 and 4 select the trigger and mode, and all eight combinations have a case.
		switch (kpxvidstate.xcdxxformat.PRINC & 0x13) {
			case 0x10: // 16
			case 0:
			adjstate.triginput = 98;
			adjstate.trigmode = 115;
			break;
			case 3:
			case 1:
			adjstate.triginput = 43;
			adjstate.trigmode = 115;
			break;
			case 0x13: // 19
			case 0x11: // 17
			adjstate.triginput = 45;
			adjstate.trigmode = 115;
			break;
			case 2:
			case 0x12: // 18
			adjstate.triginput = 110;
			adjstate.trigmode = 99;
			break;
		}
		// framemode runs before super so the board's periodicity is set first. The camera stream
		// is then uploaded into the format last.
		framemode(kpxvidstate);

		//	Finish up (sort of). Fill in all widgets that aren't otherwise
		//	controlled by the camera state or non-camera pluggable timing.

		super.formatToCameraAndWidgets(camerastate, kpxvidstate);

		//	Transform the camera control data and paste into the video format.

		uploadCameraToFormat(camerastate, kpxvidstate);

	}

	/**	Fill in the specified <code>Kpxvidstate</code> from the camera state.
	 *	@param camerastate camera state to fill in
	 *	@param kpxvidstate <code>Kpxvidstate</code> structure to format
	 */
	
	void cameraToFormatAndWidgets(CameraState camerastate,
		Kpxvidstate kpxvidstate) {

		HitachiKPFD30State hts = (HitachiKPFD30State) camerastate;

		//	Transfer the camera's state variables and non-camera pluggable
		//	timing from the widgets.

		kpxvidstate.xcdxxformat.PRINC &= ~4;
		// Bit 2 of PRINC follows the camera's trigger polarity setting (110).
		if (hts.triggerPolarity == 110)
			kpxvidstate.xcdxxformat.PRINC |=
				4;
		adjstate.minframetime = 0.017121;
		if (hts.triggerMode == 102) {
			switch (hts.trigShutter) {
				case 0:
				adjstate.integration = 1000.0 / 60;
				break;
				case 1:
				adjstate.integration = 1000.0 / 250;
				break;
				case 2:
				adjstate.integration = 1000.0 / 500;
				break;
				case 3:
				adjstate.integration = 1000.0 / 1000;
				break;
				case 4:
				adjstate.integration = 1000.0 / 2000;
				break;
				case 5:
				adjstate.integration = 1000.0 / 4000;
				break;
				case 6:
				adjstate.integration = 1000.0 / 10000;
				break;
				case 7:
				adjstate.integration = 1000.0 / 50000;
			}
			// The gap shrinks as the preset exposure grows. Preset 0 gives 16.667 ms, so the gap
			// is 0.0334 - 0.016667 = 0.016733 s. Preset 7 gives 0.02 ms, so the gap is 0.03338 s.
			adjstate.minframetime = 0.0334 - adjstate.integration * 0.001;
			adjstate.minframetime = Math.max(adjstate.minframetime, 1.0 / 1000);
				// at most 1 kHz
		}
		// Outside external-trigger shutter mode, the board is left in single shot with no trigger
		// and minimal counts of 1.
		if (hts.shutterMode == 120)
			ratecalc(camerastate, kpxvidstate);
		else {
			adjstate.trigmode = 115;
			adjstate.triginput = 110;
			kpxvidstate.xcdxxformat.PRINC &= ~1;
			kpxvidstate.xcdxxformat.PRINC &= ~2;
			kpxvidstate.xcdxxformat.exsync = 0x0001;
			kpxvidstate.xcdxxformat.prin = 0x0001;
		}

		//	Clear asynchronous PRIN.

		kpxvidstate.xcdxxformat.PRINC &=
			~(0x40);
		framemode(kpxvidstate);

		//	Finish up.

		super.cameraToFormatAndWidgets(camerastate, kpxvidstate); 

		//	Transform the camera control data and paste into the video format.

		uploadCameraToFormat(camerastate, kpxvidstate);

	}

	/**	Fill in the specified Kpxvidstate from this adjust panel's AWT
	 *	components.
	 *	@param camerastate camera state to fill in
	 *	@param kpxvidstate <code>Kpxvidstate</code> structure to format
	 *	@param origin MUI inputee that initiated this call	*/
	
	void widgetsToCameraAndFormat(CameraState camerastate,
		Kpxvidstate kpxvidstate, Object origin) {

		HitachiKPFD30State hts = (HitachiKPFD30State) camerastate;

		//	Transfer the camera's state variables and non-camera pluggable
		//	timing from the widgets.

		kpxvidstate.xcdxxformat.PRINC = 0;
		kpxvidstate.xcdxxformat.EXSYNC = 0;
		if (hts.triggerPolarity == 110)
			kpxvidstate.xcdxxformat.PRINC |=
				4;
		kpxvidstate.xcdxxformat.PRINC |=
			8;
		// Choosing an external trigger forces Single Shot, and choosing Continuous forces the
		// trigger to "None". The readback switch in formatToCameraAndWidgets maps Continuous only
		// to "None".
		if ((origin == lst_triggerinput) && (pxlib != null) &&
			(adjstate.triginput != 110))
			adjstate.trigmode = 115;
		if ((origin == dox_mode) && (pxlib != null) &&
			(adjstate.trigmode == 99))
			adjstate.triginput = 110;
		if (adjstate.trigmode == 99)
			kpxvidstate.xcdxxformat.PRINC |=
				2;
		// Changing the integration resets the rate to its fastest value, 1/minframetime. ratecalc
		// then stretches the frame if needed.
		if (origin == ni_integrationtime) {
			adjstate.framerate = 1.0 / adjstate.minframetime;
		}
		switch (adjstate.triginput) {
			case 98:
			kpxvidstate.xcdxxformat.PRINC &=
				~(1);
			kpxvidstate.xcdxxformat.PRINC &=
				~(2);
			break;
			case 43:
			kpxvidstate.xcdxxformat.PRINC |=
				2;
			kpxvidstate.xcdxxformat.PRINC |=
				1;
			kpxvidstate.xcdxxformat.PRINC &=
				~(0x10);
			break;
			case 45:
			kpxvidstate.xcdxxformat.PRINC |=
				2;
			kpxvidstate.xcdxxformat.PRINC |=
				1;
			kpxvidstate.xcdxxformat.PRINC |=
				0x10;
			break;
			case 110:
			kpxvidstate.xcdxxformat.PRINC &=
				~(1);
			break;
		}
		ratecalc(camerastate, kpxvidstate);
		framemode(kpxvidstate);

		//	Finish up.

		super.widgetsToCameraAndFormat(camerastate, kpxvidstate, origin); 
	
		//	Transform the camera control data and paste into the video format.

		uploadCameraToFormat(camerastate, kpxvidstate);

	}

	/**	Set the relevent fields of <var>kpxvidstate</var> according to the
	 *	GUI's state. */

	private void ratecalc(CameraState camerastate,
		Kpxvidstate kpxvidstate) {

		HitachiKPFD30State hts = (HitachiKPFD30State) camerastate;

		kpxvidstate.xcdxxformat.prin = 0;
		kpxvidstate.xcdxxformat.exsync = 0;
		double clunt = 1024.0 / adjstate.camclock;
		double integ = adjstate.integration / 1000.0;
		// The gap after the exposure is the frame period minus the integration, but never less
		// than minframetime. For example, at 20 Hz with 10 ms integration, delx is 0.04 s, which
		// exceeds 0.017121, so frame is 0.04 s.
		double delx = (1 / adjstate.framerate) - integ;
		double frame = Math.max(adjstate.minframetime, delx);
		integ /= clunt;
		frame /= clunt;
		int princ;
		//	Halve both counts until they fit in 16 bits, at most 7 times.
		for (princ = 0; princ < 7; princ++) {
			boolean ok = true;
			if ((int) integ > 0x0FFFF)
				ok = false;
			if ((int) frame > 0x0FFFF)
				ok = false;
			if (ok)
				break;
			integ /= 2;
			frame /= 2;
		}
		// If the counts still do not fit after seven halvings, the loop leaves princ at 7, the
		// largest value bits 7 to 9 can hold, and each count is clamped to 0xFFFF.
		if (princ >= 7) {
			integ = Math.min(integ, 0xFFFF);
			frame = Math.min(frame, 0xFFFF);
		}
		// When any trigger other than "None" is chosen, the gap count is forced to its minimum of
		// 1, so the trigger paces the frames.
		if (adjstate.triginput != 110)
			frame = 1;
		// Neither count may be zero. The minimum of 1 matches the lower bound of the integration
		// control, 2*(512/camclock), which is one clunt.
		double exsync = Math.max(1, integ);
		double prin = Math.max(1, frame);
		kpxvidstate.xcdxxformat.PRINC &= ~0x380;
		kpxvidstate.xcdxxformat.PRINC |= (princ << 7);
		// Casting 0xFFFF to short stores -1. The readback in formatToCameraAndWidgets masks with
		// 0x0FFFF, so the full 16-bit count comes back.
		kpxvidstate.xcdxxformat.exsync = (short) exsync;
		kpxvidstate.xcdxxformat.prin = (short) prin;

	}

	/**	Determine the continuous/single-shot mode state of the board. */

	private void framemode(Kpxvidstate kpxvidstate) {
		HitachiKPFD30State hts = (HitachiKPFD30State) camstate;
		// The field periodicity depends on bits 0 and 1 of PRINC and on the single-shot or
		// continuous mode. Outside shutter mode 120 it is always 1.
		if (hts.shutterMode != 120) {
			kpxvidstate.vidformat.is.fieldperiodicity = 1;
			return;
		}
		if (((kpxvidstate.xcdxxformat.PRINC & 1) == 1) &&
			(adjstate.trigmode == 99) &&
			(hts.shutterMode == 120))
			kpxvidstate.vidformat.is.fieldperiodicity = 8;
		else if (((kpxvidstate.xcdxxformat.PRINC & 1) == 1) &&
			(adjstate.trigmode == 115) &&
			(hts.shutterMode == 120))
			kpxvidstate.vidformat.is.fieldperiodicity = 2;
		else if (((kpxvidstate.xcdxxformat.PRINC & 3) == 2) &&
			(hts.shutterMode == 120))
			kpxvidstate.vidformat.is.fieldperiodicity = 1;
		else if (((kpxvidstate.xcdxxformat.PRINC & 3) == 0) &&
			(hts.shutterMode == 120))
			kpxvidstate.vidformat.is.fieldperiodicity = 4;
	}

	/**	Handle the MUI user events of our own, then pass events we don't
	 *	handle upline. */
	
	public void muiAction(final Object origin, final Object data, final Object extra) {
		if (origin == lst_shutterMode) {
			// The camera control's own shutter list is updated and then driven, so both shutter
			// controls stay in step and the camera control performs the change.
			pan_camctrl.lst_shutterMode.updateVar(lst_shutterMode.getTheVar().
				get());
			pan_camctrl.muiAction(pan_camctrl.lst_shutterMode, null);
		}
		else {
			if (origin instanceof MuiInput)
				getMuiInput(origin);
			super.muiAction1(origin, data);
		}
	}

	/**	Upload the contents of our camera control panel to the pluggable
	 *	camera control data in the given video format. */

	private void uploadCameraToFormat(CameraState camerastate,
		Kpxvidstate kpxvidstate) {
		try {
			byte[] setstream = pan_camctrl.getUploadDataStream(
				CameraControlPanel.STREAMFORMAT_LENGTHDATA);
			// The adjust data is placed after the reset, transmit-EOT, receive-EOT and init
			// sections. downloadFormatToCamera reads it back from the same offset, using the
			// length stored in cntlcntadj.
			System.arraycopy(setstream, 0, kpxvidstate.camcntl.cntldata8,
				kpxvidstate.camcntl.cntlcntreset + kpxvidstate.camcntl.
				cntlcntxmteot + kpxvidstate.camcntl.cntlcntrcveot +
				kpxvidstate.camcntl.cntlcntinit, setstream.length);
			kpxvidstate.camcntl.cntlcntadj = setstream.length;
			// The timeout and retry count are only ever raised, so limits needed by the other
			// sections are kept.
			kpxvidstate.camcntl.cntlrcvtout = Math.max(kpxvidstate.camcntl.
				cntlrcvtout, pan_camctrl.getUploadDataTimeout());
			kpxvidstate.camcntl.cntlretries = Math.max(kpxvidstate.camcntl.
				cntlretries, pan_camctrl.getUploadDataRetries() + 1);
		}
		catch (ArrayIndexOutOfBoundsException aioobe) {
			// If the stream does not fit, arraycopy throws before copying, so cntlcntadj keeps its
			// previous value.
			ErrLog.postError((Component) this, mesgCamDataNotFit);
		}
		catch (SerialControlException xce) {
			ErrLog.post((Component) this, xce);
		}
	}

	/**	Download camera control data from the imaging board and set it as
	 *	the contents of our camera control widgets. Only camera control
	 *	mode 4 is handled. */
	
	void downloadFormatToCamera(CameraState camerastate,
		Kpxcamcntl kpxcamcntl) {

		// Only control mode 4 carries adjust data at this offset. A zero length means there is
		// nothing to restore.
		if ((kpxcamcntl.cntlmode != 4) ||
			(kpxcamcntl.cntlcntadj == 0))
			return;
		try {
			byte[] getstream = new byte[kpxcamcntl.cntlcntadj];
			System.arraycopy(kpxcamcntl.cntldata8, kpxcamcntl.cntlcntreset +
				kpxcamcntl.cntlcntxmteot + kpxcamcntl.cntlcntrcveot +
				kpxcamcntl.cntlcntinit, getstream, 0, getstream.length);
			pan_camctrl.setUploadDataStream(getstream);
		}
		catch (SerialControlException xce) {
			ErrLog.post((Component) this, xce);
		}

	}

}
