/*
 * Builds a capture-adjust dialog for one board unit. The dialog holds trigger, rate and exposure
 * widgets, a camera control panel that talks to the camera over a serial link, and, for submodel
 * 8196, a color and white-balance panel. The constructor loads per-unit state from the shared
 * PIXCIDXXJaiCVM4Parms.keeper arrays and works on clones of it; dispose writes the panel's state
 * back. Widget edits go through getMuiInput into adjstate and then widgetsToCameraAndFormat. That
 * method turns rate and exposure into the board's exsync and prin counts and PRINC bits through
 * ratecalc and framemode. cameraToFormatAndWidgets and formatToCameraAndWidgets run the other
 * directions, and all three finish by copying the camera's upload bytes into the format with
 * uploadCameraToFormat.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXJaiCVM4Adjust2 extends XCAPCaptureAdjustPanel
	implements MuiInputee {

	/**
	 * Mirrors the control panel's own trigger list over camstate.trigger; muiAction forwards its
	 * changes to that list.
	 */
	MuiListInput lst_camtrigger;
	MuiDoxInput dox_mode;
	/**
	 * Frame-rate and retrigger-period inputs both bind adjstate.framerate; flp_framerate shows
	 * only one of them at a time.
	 */
	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triggerinput;
	MuiFlip flp_framerate;

	/**
	 * The same object as captadjparms, so the superclass and this class read and write one state.
	 */
	PIXCIDXXJaiCVM4State adjstate;
	JaiCVM4Control pan_camctrl;
	/**
	 * Picks the control-panel class and the trigger items. 8195 and 8196 also change sensor
	 * geometry and timing, and 8196 adds color widgets.
	 */
	int submodel;

	/**
	 * Outer card set (capture, preset, color); card0 is the capture card's inner buf/res/trig set.
	 */
	MuiCard card;

	MuiCard card0;
	public PIXCIDXXJaiCVM4Adjust2(MuiFrame jm, Kpxlib pxlib,
		VideoImageObj capvideo, ImageVorkerVideo livevideo,
		int flags, int submodel, String subtitle) {
		super(jm, pxlib, capvideo, livevideo, true, flags);
		this.submodel = submodel;

		// Flag bit 0 discards any stored adjust state; otherwise the panel edits a clone, so the
		// keeper copy changes only when dispose stores it.
		if ((flags & 1) != 0 || PIXCIDXXJaiCVM4Parms.keeper.
			adjstate[getUnitID()] == null) {
			captadjparms = adjstate = new PIXCIDXXJaiCVM4State(submodel);
		}
		else {
			captadjparms = adjstate = (PIXCIDXXJaiCVM4State)
				PIXCIDXXJaiCVM4Parms.keeper.adjstate[getUnitID()].clone();
		}

		if ((flags & 1) != 0 || PIXCIDXXJaiCVM4Parms.keeper.
			camstate[getUnitID()] == null) {
			PIXCIDXXJaiCVM4Parms.keeper.camstate[getUnitID()] =
				new JaiCVM4State();
		}

		// Flag bit 2 (value 4) resets the three stored serial parameter objects, independent of
		// bit 0.
		if ((flags & 4) != 0 || PIXCIDXXJaiCVM4Parms.keeper.
			rs232parm[getUnitID()] == null) {
			PIXCIDXXJaiCVM4Parms.keeper.rs232parm[getUnitID()] =
				new RS232SerialControlParms();
		}

		if ((flags & 4) != 0 || PIXCIDXXJaiCVM4Parms.keeper.
			camlinkparm[getUnitID()] == null) {
			PIXCIDXXJaiCVM4Parms.keeper.camlinkparm[getUnitID()] =
				new KxclibCamLinkSerialControlParms(capvideo != null);
		}

		if ((flags & 4) != 0 || PIXCIDXXJaiCVM4Parms.keeper.
			clserparm[getUnitID()] == null) {
			PIXCIDXXJaiCVM4Parms.keeper.clserparm[getUnitID()] =
				new CamLinkCOMSerialControlParms("EPX", 8);
		}

		// The camera state is also cloned; dispose puts the control panel's state back into the
		// keeper.
		camstate = (JaiCVM4State)PIXCIDXXJaiCVM4Parms.keeper.
			camstate[getUnitID()].clone();

		// With no capture video the COM-port serial classes are used, otherwise the board's Camera
		// Link serial classes. Flag 0x40 passes NOSHOWANDTELL to the control panel.
		if (submodel == 8194)
			camctrl = pan_camctrl = new JaiCVM4Control(this,
				(JaiCVM4State)camstate,
				(capvideo == null)? PIXCIDXXJaiCVM4Parms.keeper.
				clserparm[getUnitID()]: PIXCIDXXJaiCVM4Parms.keeper.
				camlinkparm[getUnitID()],
				subtitle, "", (capvideo == null)?
				new CamLinkCOMSerialControl("EPX", 8):
				new KxclibCamLinkSerialControl(pxlib, getUnitID()), (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		else
			camctrl = pan_camctrl = new JaiCVM4PlusControl(this,
				(JaiCVM4State)camstate,
				(capvideo == null)? PIXCIDXXJaiCVM4Parms.keeper.
				clserparm[getUnitID()]: PIXCIDXXJaiCVM4Parms.keeper.
				camlinkparm[getUnitID()],
				subtitle, "", (capvideo == null)?
				new CamLinkCOMSerialControl("EPX", 8):
				new KxclibCamLinkSerialControl(pxlib, getUnitID()), (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

		MoiFrases frases = new MoiFrases(getClass());

// Initialize new widgets.

		lst_camtrigger = new MuiListInput(this, new RefIntVar(
			((JaiCVM4State)camstate).trigger), frases, "Camera Trigger",
			MuiStyle1.intWidth, true, 32);
		// Item values are the codes compared against camstate.trigger elsewhere: 99 continuous,
		// 101 edge, 112 pulse width, 100 frame delay (listed only for the other submodels).
		if (submodel == 8194) {
			lst_camtrigger.addItem(frases,
				"Continuous", 99);
			lst_camtrigger.addItem(frases,
				"Edge Pre-Select", 101);
			lst_camtrigger.addItem(frases,
				"Pulse Width", 112);
		}
		else {
			lst_camtrigger.addItem(frases,
				"Normal", 99);
			lst_camtrigger.addItem(frases,
				"Edge", 101);
			lst_camtrigger.addItem(frases,
				"Pulse Width", 112);
			lst_camtrigger.addItem(frases,
				"Frame Delay", 100);
		}
		lst_camtrigger.fixVar();
		lst_camtrigger.setTip(frases, "Camera's operating mode; a duplicate" +
			" of the Trigger control for convenience. See the Jai camera's" +
			" manual for more information.");

		// trigmode takes 115 for single shot or 99 for continuous, and widgetsToCameraAndFormat
		// keeps it consistent with triginput.
		dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
			-1, true, 131072);
		dox_mode.add(frases, "Single Shot",
			115, true);
		dox_mode.add(frases, "Continuous", 99, true);
		dox_mode.fixVar();
		dox_mode.setTip(frases, "In camera modes where initiation of each" +
			" exposure is controlled externally (to the camera)," +
			" whether the imaging board is to continuously generate periodic" +
			" exposure pulses.");

		// triginput codes: 110 none, 43 rising edge, 45 falling edge, 98 snap button;
		// widgetsToCameraAndFormat maps each to PRINC bits.
		lst_triggerinput = new MuiListInput(this, new RefIntVar(
			adjstate.triginput), frases, "Trigger Input",
			MuiStyle1.intWidth, true, 32);
		lst_triggerinput.addItem(frases, "None", 110);
		lst_triggerinput.addItem(frases, "Rising Edge",
			43);
		lst_triggerinput.addItem(frases, "Falling Edge",
			45);
		lst_triggerinput.addItem(frases, "Snap Button", "Button",
			98);
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(frases,
			"In camera modes where initiation of each" +
			" exposure is controlled externally (to the camera)," +
			" how each single exposure is to be triggered: None" +
			" (for use with Continuous), the rising edge of an external" +
			" trigger, the falling edge of an external trigger," +
			" or by clicking Snap.");

		ni_framerate = new MuiNumInput(this, frases,
			"Controlled Frame Rate", null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(
				0.001, 48.0),
			new MoiStrDblFreq(102,
			3, MuiStyle1.intWidth, 786438,
			262144, 262144),
			new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952);
		ni_framerate.setTip(frases, "In camera modes where the initiation of" +
			" each exposure is controlled externally (to the camera) and" +
			" where the imaging board is generating periodic exposure" +
			" pulses, the period, or rate, of the exposure pulses.");

		ni_trigerate = new MuiNumInput(this, frases,
			"Min. Retrigger Period", null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(
				0.001, 48.0),
			new MoiStrDblFreq(102,
			3, MuiStyle1.intWidth, 786528,
			64, 262144),
			new MoiIncDecDbl(0.1), MuiStyle1.intWidth, -1069481952);
		ni_trigerate.setTip(frases, "The minimum period after application" +
			" of one trigger during which any additional triggers are ignored.");

		// Range runs from 3000/linerate up to 1024·2^7·2^16/40490, about 212149.5. This matches
		// the pulse-width limits later set in setMuiConstraints.
		ni_exposure = new MuiNumInput(this, frases, "Controlled Exposure",
			null, new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(
				3000.0/adjstate.linerate, // min
				1024.0 * Math.pow(2.0, 7) * // max is integration overflow
				Math.pow(2, 16) / 40490.0),
			new MoiStrDblTime(102,
			3, MuiStyle1.intWidth, 7,
			2, 2),
			new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952);
		ni_exposure.setTip(frases, "In camera modes where the duration of" +
			" each exposure is controlled externally (to the camera) and by" +
			" the imaging board, the duration of the exposure pulses.");

		// Only this submodel gets the white-balance panel and Bayer widgets. ni_sharpen and
		// lst_bayeralg stay null otherwise, so the resolution box adds them only when present.
		if (submodel == 8196) {
			pan_whitebalance2 = new WhiteBalance2Panel(this, null, pxlib,
				capvideo, livevideo, PIXCIDXXJaiCVM4Parms.keeper.wbparm[
				getUnitID()], 513);
			addBayerSharpenWidget(frases);
			addBayerAlgWidget(frases);
		}

		// The flip keys 102 and 116 are the ones setMuiDisable selects from the trigger input.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip(102, ni_framerate);
		flp_framerate.addFlip(116, ni_trigerate);

// Lay out new widgets.

		getMuiInput(null);
		setMuiDisable(camstate);

		MuiBoxN triggerBox = new MuiBoxN(frases, "Trigger",
			new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(triggerBox, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_camtrigger);
		AwtX.gridBagAdd(triggerBox, 0, -1, 1, 1, GridBagConstraints.EAST,
			flp_framerate);
		AwtX.gridBagAdd(triggerBox, 0, -1, 1, 1, GridBagConstraints.EAST,
			ni_exposure);
		AwtX.gridBagAdd(triggerBox, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_triggerinput);
		AwtX.gridBagAdd(triggerBox, 0, -1, 1, 1, GridBagConstraints.EAST,
			dox_mode, MuiStyle.getScaledVerticalInsets(
			50)); 

		MuiBoxN resolutionBox = new MuiBoxN(frases,
			"Resolution", new GridBagLayout(),
			3407872);
		if (ni_sharpen != null) {
			AwtX.gridBagAdd(resolutionBox, 0, -1, 1, 1,
				GridBagConstraints.EAST, ni_sharpen);
		}
		if (lst_bayeralg != null) {
			AwtX.gridBagAdd(resolutionBox, 0, -1, 1, 1,
				GridBagConstraints.EAST, lst_bayeralg);
		}
		AwtX.gridBagAdd(resolutionBox, 0, -1, 1, 1, GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(resolutionBox, 0, -1, 1, 1, GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, btn_aoisub);

		card0 = new MuiCard(393216);
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Res", "Capt Res", resolutionBox);
		card0.addCard(frases, "Trig", "Capt Trig", triggerBox);

		card = new MuiCard(1310720);
		card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
			new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(frases, "Preset", pan_saved);
		if (pan_whitebalance2 != null)
			card.addCard(frases, "Color", new MuiBox1(frases,
				"Color & White Balance", pan_whitebalance2));

		swingSetLayout(new BorderLayout());

		swingAdd(BorderLayout.EAST, new MuiBox1(subtitle, pan_camctrl));
		swingAdd(BorderLayout.CENTER, new MuiBox1(
			(capvideo == null)? pxlib.getBoardName():
			pxlib.modelName(pxlib.getConfModel(capvideo.getUnitID()), true),
			card));
		pack();
		setVisible(true);

		// Runs after the dialog is packed and visible, so the hooks see fully built widgets.
		super.setHooks();
	}

// Release all private resources.

	public void dispose() {
		// The state is saved before the control panel is disposed, because it is read from that
		// panel.
		if (pan_camctrl != null) {
			// If the control's state is not a JaiCVM4State, the stored camera state is left
			// unchanged.
			try {
				PIXCIDXXJaiCVM4Parms.keeper.camstate[getUnitID()] =
					(JaiCVM4State)pan_camctrl.getCameraState();
			}
			catch (ClassCastException cce) {
			}
			// The control's parameter object is stored only into the keeper slot whose class name
			// matches it, so a COM-port panel updates clserparm and a board serial panel updates
			// camlinkparm.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				PIXCIDXXJaiCVM4Parms.keeper.rs232parm[getUnitID()].getClass().
					getName()))
				PIXCIDXXJaiCVM4Parms.keeper.rs232parm[getUnitID()] =
					(RS232SerialControlParms)pan_camctrl.getRS232Parms();
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				PIXCIDXXJaiCVM4Parms.keeper.camlinkparm[getUnitID()].getClass().
					getName()))
				PIXCIDXXJaiCVM4Parms.keeper.camlinkparm[getUnitID()] =
					(KxclibCamLinkSerialControlParms)
					pan_camctrl.getRS232Parms();
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				PIXCIDXXJaiCVM4Parms.keeper.clserparm[getUnitID()].getClass().
					getName()))
				PIXCIDXXJaiCVM4Parms.keeper.clserparm[getUnitID()] =
					(CamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();
			PIXCIDXXJaiCVM4Parms.keeper.adjstate[getUnitID()] =
				(PIXCIDXXJaiCVM4State)adjstate.clone();
		}
		if (pan_camctrl != null) {
			pan_camctrl.dispose();
		}
		if (pan_whitebalance2 != null) {
			PIXCIDXXJaiCVM4Parms.keeper.wbparm[getUnitID()] =
				pan_whitebalance2.getParmsCopy();
		}
		super.dispose();
	}

	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

// Gets MuiInput-controllable information from the Widgets and other panels.

	void getMuiInput(Object src) {
		// Rate widgets are read selectively, because both write adjstate.framerate and only the
		// one that fired should win.
		adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		// Both rate widgets write the same field. With a null src the retrigger value is read
		// last and wins.
		if (src == null || src == ni_framerate)
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		if (src == null || src == ni_trigerate)
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();

		super.getMuiInput(src);
	}

// Sets the Widgets from the Camera.

	void setMuiInput() {
		// Both rate widgets get the same framerate, so switching the flip shows a current value.
		dox_mode.updateVar(adjstate.trigmode);
		lst_triggerinput.updateVar(adjstate.triginput);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_camtrigger.updateVar(((JaiCVM4State)camstate).trigger);

		super.setMuiInput();
	}

// Updates the Widgets from thread, allowing Widgets and Camera state change.

	void setMuiDisable(CameraState camstate, Kpxvidstate formatstate) {
		JaiCVM4State lcamstate = (JaiCVM4State)camstate;

		// The camera trigger list depends only on the channel being open or offline.
		lst_camtrigger.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

		// Enable states from before this pass, used below to detect widgets that just became
		// active.
		boolean b1 = dox_mode.getActive();
		boolean b2 = ni_framerate.getActive();
		boolean b3 = ni_exposure.getActive();
		boolean b4 = lst_triggerinput.getActive();
		boolean b5 = ni_trigerate.getActive();

		boolean b0 = pan_camctrl.isChannelOpenOrOffline();
		// In camera continuous mode (99) the board trigger settings do not apply, so they are
		// greyed out.
		dox_mode.setActive(
			b0 && (lcamstate.trigger != 99), 0);
		// A board-set frame rate only matters with no trigger input, board continuous mode and a
		// camera that is not free-running.
		ni_framerate.setActive(
			b0 && (adjstate.triginput == 110) &&
			(adjstate.trigmode == 99) &&
			(lcamstate.trigger != 99), 0);
		// Exposure is editable only in pulse-width mode (112), where the board's pulse sets its
		// length.
		ni_exposure.setActive(
			b0 && (lcamstate.trigger == 112), 0);
		lst_triggerinput.setActive(
			b0 && (lcamstate.trigger != 99), 0);
		// The retrigger period is active for edge inputs regardless of the channel state.
		ni_trigerate.setActive((adjstate.triginput == 43) ||
			(adjstate.triginput == 45), 0);
		flp_framerate.setFlip(((adjstate.triginput == 43) ||
			(adjstate.triginput == 45))?
			116: 102);

		// Show the trigger card when any of its widgets became active.
		if (((!b1 && dox_mode.getActive()) || (!b2 && ni_framerate.getActive()) || (!b3 && ni_exposure.getActive())
			|| (!b4 && lst_triggerinput.getActive()) || (!b5 && ni_trigerate.getActive()))) {
			try
			{
				// Guards the case where this runs before the constructor has built the card
				// panels.
				if (card != null &&  card0 != null)
				{
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			}
			catch (IllegalArgumentException iae) {
				//ignore
			}
		}

		super.setMuiDisable(camstate, formatstate);
	}

// Set new widget contraints.

	void setMuiConstraints(CameraState lcamstate, Kpxvidstate formatstate) {
		JaiCVM4State camstate = (JaiCVM4State)lcamstate;

		// Both rate inputs share the ceiling computed in cameraToFormatAndWidgets; framerate is
		// then clamped into 0.001..maxframerate.
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(
			0.001, adjstate.maxframerate));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(
			0.001, adjstate.maxframerate));
			adjstate.framerate = Math.min(adjstate.maxframerate,
				Math.max(0.001, adjstate.framerate));

		double mintime = 0.0;
		double maxtime = 0.0;
		// Pulse width (112) allows 3000/linerate up to the 2^16 integration limit. With linerate
		// 25000 that is 0.12 to about 212149.5.
		if (camstate.trigger == 112) { 
			mintime = 3000.0/adjstate.linerate;
			maxtime =
				1024.0 * Math.pow(2, 7) *
				Math.pow(2, 16) / 40490.0;
				/* 2^16 integration period limit. */
		}
		// Edge mode (101) uses a fixed 0.1 to 41 range.
		if (camstate.trigger == 101) { 
			mintime = 0.1;
			maxtime = 41.0;
		}
		// In other camera modes both limits stay 0, so the exposure constraint and value are left
		// untouched.
		if (maxtime > mintime) {
			ni_exposure.setConstraintsAndFix(
				new MoiConstraintDblTime(mintime, maxtime));
				adjstate.exposure = Math.min(maxtime,
					Math.max(mintime, adjstate.exposure));
		}

		super.setMuiConstraints(camstate, formatstate);
	}

// Update widget parameters to reflect formatstate parameters.

	void formatToCameraAndWidgets(
		CameraState lcamstate, Kpxvidstate formatstate) {
		JaiCVM4State camstate = (JaiCVM4State)lcamstate;

		// Converts board counts back to time, exposure = exsync·(1024/camclock)·2^PSC. With
		// camclock 1,024,000, exsync 500 and PSC 1, that is 1.0 s, stored as 1000.
		double clockperiod = 1024.0/adjstate.camclock;

		int exsync = (int)formatstate.xcdxxformat.exsync & 0xFFFF;
		int prin = (int)formatstate.xcdxxformat.prin & 0xFFFF;
		int PSC = ((int)formatstate.xcdxxformat.PRINC & 0x380) >> 7;
		double exptime = exsync * clockperiod * Math.pow(2, PSC);
		double nonexptime = prin * clockperiod * Math.pow(2, PSC);

		adjstate.exposure = exptime * 1000.0;
		// Rate is the inverse of the whole pulse cycle, exposure plus non-exposure time.
		adjstate.framerate = 1.0 / (exptime + nonexptime); /* closest */
		// In edge and continuous modes the camera sets exposure itself, so the camera's value
		// replaces the one derived from the counts.
		if (camstate.trigger == 101) {
			adjstate.exposure = adjstate.camexp;
		}
		if (camstate.trigger == 99) {
			adjstate.exposure = adjstate.camexp;
			adjstate.triginput = 110;
		}

		// Bit 0 enables the board trigger, bit 1 makes it periodic and bit 4 selects the falling
		// edge. The edge triggers also set bit 1, so 3 and 19 read back as rising and falling edge.
		switch (((int)formatstate.xcdxxformat.PRINC) & 0x13) {
		// Example: PRINC 0x93 masked with 0x13 gives 19, read back as falling edge with
		// single-shot mode.
		case 1:
		case 3:
			adjstate.triginput = 43;
			adjstate.trigmode = 115;
			break;

		case 17:
		case 19:
			adjstate.triginput = 45;
			adjstate.trigmode = 115;
			break;

		case 2:
		case 18:
			adjstate.triginput = 110;
			adjstate.trigmode = 99;
			break;

		case 0:
		case 16:
			adjstate.triginput = 98;
			adjstate.trigmode = 115;
			break;
		}
		framemode(formatstate);

		// framemode runs first so the superclass sees the periodicity that matches the decoded
		// trigger.
		super.formatToCameraAndWidgets(camstate, formatstate);
		uploadCameraToFormat(camstate, formatstate);
	}

// Update camera and format parameters to reflect camera.

	void cameraToFormatAndWidgets(
		CameraState lcamstate, Kpxvidstate formatstate) {
		JaiCVM4State camstate = (JaiCVM4State)lcamstate;

		// The base geometry and timing apply to submodel 8194. The 8195 and 8196 branch overrides
		// lines, line rate and the recovery time trt.
		adjstate.totallines = ((camstate.trigger == 101)? 1160: 1044);
		adjstate.camexp = camstate.shutter;
		adjstate.maxpixline = 1280;
		adjstate.maxlinframe = 1024;
		adjstate.linerate = 25000.0;
		adjstate.trt = 8.57e-07;

		if (submodel == 8195 ||
			submodel == 8196) {
			adjstate.camexp = camstate.exposure;
			adjstate.maxpixline = 1380;
			adjstate.maxlinframe = 1030;
			adjstate.trt = 2*500e-6; /* recovery time next read */

			// Binning 258 halves the line count and uses a shorter recovery time.
			if (camstate.binning == 258) {
				adjstate.totallines = 565;
				adjstate.linerate = 25110.0;
				adjstate.trt = 2*250e-6; /* recovery time next read */
			}
			else {
				adjstate.totallines = 1060;
				adjstate.linerate = 25430.0;
			
				// Partial scan cuts lines and sets its own recovery time. For 128 that gives
				// 1060−902=158 lines, and 158/25430+0.0035 ≈ 0.0097 s of readout.
				switch (camstate.partialScan & 0xFFFF) {
				case 128:
					adjstate.totallines -= 902;
					adjstate.trt = 0.0035;
					break;
					
				case 256:
					adjstate.totallines -= 774;
					adjstate.trt = 0.003;
					break;
					
				case 512:
					adjstate.totallines -= 518;
					adjstate.trt = 0.002;
					break;

				default:
					break;
				}
			}
		}
	
		// nrls is the per-frame readout time. With the base values, 1044/25000 + 8.57e-7 ≈ 0.04176
		// s.
		adjstate.nrls = adjstate.trt + adjstate.totallines/adjstate.linerate;
		// 24 is the ceiling when the mode below does not derive one.
		adjstate.maxframerate = 24.0;

		if (camstate.trigger == 101) {
			adjstate.exposure = adjstate.camexp;
			adjstate.maxframerate = 1.0 / (
				adjstate.camexp/1000.0 + adjstate.nrls);
		}

		// Pulse width limits the rate to one exposure plus one readout per frame. An exposure of
		// 10 gives 1/(0.01+0.04176) ≈ 19.3.
		if (camstate.trigger == 112) {
			adjstate.maxframerate =
				1.0 / (adjstate.exposure/1000.0 + adjstate.nrls);

		}

			if (camstate.trigger == 100) {
				adjstate.exposure = adjstate.camexp;
			}

		// Camera continuous mode needs no board timing: the trigger and periodic bits are cleared
		// and both counts set to their minimum of 1.
		if (camstate.trigger != 99) {
			ratecalc(camstate, formatstate);
		}
		else {
			adjstate.trigmode = 115;
			adjstate.triginput = 110;
			formatstate.xcdxxformat.PRINC &= ~1;
			formatstate.xcdxxformat.PRINC &= ~2;
			formatstate.xcdxxformat.exsync = 1;
			formatstate.xcdxxformat.prin = 1;
		}

		// Bit 0x40 is always cleared here, whatever path set it.
		formatstate.xcdxxformat.PRINC &= ~0x0040; /* undo external trigger */
		framemode(formatstate);

// Modify video format.

		formatstate.vidformat.yviddim[1] =
			camstate.partialScan & 0xFFFF;
		formatstate.vidformat.xviddim[1] = adjstate.maxpixline;
		formatstate.vidformat.pixelwidth[0] =
			formatstate.vidformat.pixelheight[0] = 1;
		formatstate.vidformat.pixelwidth[1] =
			formatstate.vidformat.pixelheight[1] = 1;
		// Binning 258 halves the frame height (1030/2 = 515) and doubles pixel height in index 0.
		if ((submodel == 8195 ||
			submodel == 8196) && 
			camstate.binning == 258) {
			formatstate.vidformat.yviddim[1] = adjstate.maxlinframe/2;
			formatstate.vidformat.pixelheight[0] = 2;
		}
		
		super.cameraToFormatAndWidgets(camstate, formatstate);
		uploadCameraToFormat(camstate, formatstate);
	}

//	Updates camera and format parameters according to widget requests.

	void widgetsToCameraAndFormat(
		CameraState lcamstate, Kpxvidstate formatstate, Object o) {
		JaiCVM4State camstate = (JaiCVM4State)lcamstate;

		// PRINC is rebuilt from scratch on every widget change; bits 2 and 3 are always set.
		formatstate.xcdxxformat.PRINC = 0;
		formatstate.xcdxxformat.EXSYNC = 0; 
		formatstate.xcdxxformat.PRINC |= 4;
		formatstate.xcdxxformat.PRINC |= 8;

		// Choosing a trigger input other than None forces single shot, and choosing continuous
		// forces None, so the two widgets never disagree.
		if (o == lst_triggerinput) {
			if (pxlib != null && adjstate.triginput != 110)
				adjstate.trigmode = 115; // for mode controller
		}
		if (o == dox_mode) {
			if (pxlib != null && adjstate.trigmode == 99)
				adjstate.triginput = 110; // for trigger controller
		}
		if (adjstate.trigmode == 99)
			formatstate.xcdxxformat.PRINC |= 2;

		// A new exposure resets the rate to its new maximum. An exposure of 10 with nrls 0.04176
		// sets both to about 19.3.
		if (o == ni_exposure) {
			adjstate.maxframerate = 1.0 / (adjstate.exposure/1000.0
				+ adjstate.nrls);
			adjstate.framerate = adjstate.maxframerate;
		}

		// Example: falling edge gives PRINC 4|8|2|1|16 = 31 before ratecalc adds the prescaler
		// bits.
		switch (adjstate.triginput) {
		case 43:
			formatstate.xcdxxformat.PRINC |= 2;
			formatstate.xcdxxformat.PRINC |= 1;
			formatstate.xcdxxformat.PRINC &= ~0x10; // rising edge
			break;
			
		case 45:
			formatstate.xcdxxformat.PRINC |= 2;
			formatstate.xcdxxformat.PRINC |= 1;
			formatstate.xcdxxformat.PRINC |= 16; // falling edge
			break;
			
		case 110:
			formatstate.xcdxxformat.PRINC &= ~1; // off
			break;
			
		case 98:
			formatstate.xcdxxformat.PRINC &= ~1; // off
			formatstate.xcdxxformat.PRINC &= ~2; // off
			break;
		}

		// ratecalc runs after the trigger bits are set because it reads triginput, and framemode
		// reads the final bit 0.
		ratecalc(camstate, formatstate);
		framemode(formatstate);
		super.widgetsToCameraAndFormat(camstate, formatstate, o);

		uploadCameraToFormat(camstate, formatstate);
	}

// Compute timing exsync and prin values for the specified rate and exposure.

	private void ratecalc(
		JaiCVM4State camstate, Kpxvidstate formatstate) {
		int PSC;

		// exposure is divided by 1000 to get seconds; the non-exposure part is the rest of the
		// cycle, but never less than readout time nrls.
		formatstate.xcdxxformat.prin = 0;
		formatstate.xcdxxformat.exsync = 0;
		double clockperiod = 1024.0/adjstate.camclock;
		double exptime = adjstate.exposure/1000.0;
		double nonexptime = 1.0/adjstate.framerate - exptime;
		nonexptime = Math.max(adjstate.nrls, nonexptime);

		// Bits 7-9 of PRINC hold the prescaler exponent; formatToCameraAndWidgets reads them back
		// with mask 0x380. They are cleared before the exponent is ORed in.
		double exsync = exptime/clockperiod;
		// Example: with clockperiod 1e-5, exposure 10 and rate 20 give exsync 1000 and prin 4000,
		// so PSC stays 0. A 1 s exposure gives 100000, halved once to 50000 with PSC 1.
		double prin = nonexptime/clockperiod;
		/* find exponent */
		for (PSC = 0;
			PSC < 7 && !(
				((int)exsync <= 0xFFFF) &
				((int)prin <= 0xFFFF)); PSC++) {
			exsync /= 2;
			prin /= 2;
		}
		// At prescaler 7, the largest, both counts are capped at 0xFFFF.
		if (PSC >= 7) {
			PSC = 7;
			exsync = Math.min(exsync, 0xFFFF);
			prin = Math.min(prin, 0xFFFF);
		}
		// With a trigger input the board does not time the gap between frames, so prin is pinned
		// to 1.
		if (adjstate.triginput != 110)
			prin = 1.0;
		// Both counts are at least 1, and the casts to short take counts up to 0xFFFF.
		exsync = Math.max(1.0, exsync);
		prin = Math.max(1.0, prin);

		formatstate.xcdxxformat.PRINC &= ~0x380;
		formatstate.xcdxxformat.PRINC |= PSC << 7;
		formatstate.xcdxxformat.exsync = (short)exsync;
		formatstate.xcdxxformat.prin = (short)prin;
	}

// Sets the field periodicity to match the trigger and mode.

	private void framemode(Kpxvidstate formatstate) {
		JaiCVM4State camstate = (JaiCVM4State)this.camstate;

		// Picks periodicity from PRINC bit 0 (trigger on) with mode, then from bits 0 and 1
		// together. If none match, the previous value stays.
		if (((formatstate.xcdxxformat.PRINC & 1) == 1) &&
			adjstate.trigmode == 99 &&
			camstate.trigger != 99) {
			formatstate.vidformat.is.fieldperiodicity = 8;
		}
		else if (((formatstate.xcdxxformat.PRINC & 1) == 1) &&
			adjstate.trigmode == 115 &&
			camstate.trigger != 99) {
			formatstate.vidformat.is.fieldperiodicity = 2;
		}
		else if (((formatstate.xcdxxformat.PRINC & 3) == 2) &&
			camstate.trigger != 99) {
			formatstate.vidformat.is.fieldperiodicity = 1;
		}
		else if (((formatstate.xcdxxformat.PRINC & 3) == 0) &&
			camstate.trigger != 99) {
			formatstate.vidformat.is.fieldperiodicity = 4;
		}

		// Camera continuous mode overrides whatever was chosen above.
		if (camstate.trigger == 99) {
			formatstate.vidformat.is.fieldperiodicity = 1;
		}
	}

// Performs an action on behalf of the specified Widget.

	public void muiAction(Object input, Object param, Object extra) {
		if (input == lst_camtrigger) {
			// The control panel's own trigger handler applies the camera change, so both trigger
			// lists stay in step.
			pan_camctrl.lst_trigger.updateVar(
				lst_camtrigger.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_trigger, null);
		}
		else {
			if (input instanceof MuiInput)
				getMuiInput(input);

			super.muiAction1(input, param);
		}
	}

// Copy upload data to the camera control data.

	private void uploadCameraToFormat(CameraState lcamstate, Kpxvidstate formatstate) {
		try {
			byte[] camdata = pan_camctrl.getUploadDataStream();
			// Upload bytes go after the reset, transmit-EOT, receive-EOT and init sections of
			// cntldata8, and cntlcntadj records their length.
			System.arraycopy(camdata, 0,
				formatstate.camcntl.cntldata8, formatstate.camcntl.cntlcntreset +
				formatstate.camcntl.cntlcntxmteot + formatstate.camcntl.cntlcntrcveot +
				formatstate.camcntl.cntlcntinit, camdata.length);
			formatstate.camcntl.cntlcntadj = camdata.length;
			// Timeout and retries are only raised, never lowered, and one retry is added beyond
			// the control's own count.
			formatstate.camcntl.cntlrcvtout = Math.max(formatstate.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout());
			formatstate.camcntl.cntlretries = Math.max(formatstate.camcntl.cntlretries,
				pan_camctrl.getUploadDataRetries() + 1);
		}
		catch (ArrayIndexOutOfBoundsException aioobe) {
			ErrLog.postError((Component)this, mesgCamDataNotFit);
		}
		catch (SerialControlException sce) {
			ErrLog.post((Component)this, sce);
		}
	}

// //////// WhiteBalance2Panel ////////
	static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
	{
		private final PIXCIDXXJaiCVM4Adjust2 adjust;

		public WhiteBalance2Panel(PIXCIDXXJaiCVM4Adjust2 adjust,
			CameraControlPanel cc, Kpxlib pxlib,
			VideoImageObj obj, ImageVorkerVideo livevideo,
			PIXCIDXXWhiteBalanceParms wbparms,
			int options)
		{
			super(cc, pxlib, obj, livevideo, wbparms, options);

			this.adjust = adjust;
		}

		protected String nameOfStdFilter() {
			return null;
		}

		/**
		 * Fills one white-balance preset; returns false when indexToTriplet gives -1, which ends
		 * enumeration.
		 */
		protected boolean enumModeParms(int index,
			PIXCIDXXWhiteBalanceParms.WBC wbca)
		{
			if (indexToTriplet(index) == -1)
				return false;

			// The triplet packs table, page and parameter into bytes 2, 1 and 0. For example,
			// 0x010203 gives table 1, page 2, parameter 3.
			int _table = (indexToTriplet(index) >> 16) & 0xFF;
			int _page = (indexToTriplet(index) >>  8) & 0xFF;
			int _param = (indexToTriplet(index) >>  0) & 0xFF;

			wbca.vidimage = new Kpxvidimage();
			// The parameter picks bp.arg[0] only when option bit 0x200 is clear; this class's
			// panel is created with 513, which has it set.
			if ((options & 0x200) == 0) {
				switch(_param) {
				case 0:
					wbca.vidimage.bp.arg[0] = 27;
					break;
				case 1:
					wbca.vidimage.bp.arg[0] = 51;
					break;
				case 2:
					wbca.vidimage.bp.arg[0] = 15;
					break;
				case 3:
					wbca.vidimage.bp.arg[0] = 18;
					break;
				case 4:
					wbca.vidimage.bp.arg[0] = 0;
					break;
				}
			}

			// The preset number is table·_ncqmodes()+page. Each pair (2/3, 4/5, 6/7) shares
			// references and targets, and the odd one adds the color-space mode with saturation
			// 120.
			switch (_table * _ncqmodes() + _page) {
			case 2:
				wbca.vidimage.wb.brightreference[0][0] = 2475;
				wbca.vidimage.wb.brightreference[0][1] = 5108;
				wbca.vidimage.wb.brightreference[0][2] = 3629;
				wbca.vidimage.wb.brighttarget[0][0] = 4120;
				wbca.vidimage.wb.brighttarget[0][1] = 4152;
				wbca.vidimage.wb.brighttarget[0][2] = 4216;
				wbca.vidimage.wb.darkreference[0][0] = 0;
				wbca.vidimage.wb.gamma[0][0] = 1000;
				wbca.saturation = 100;
				wbca.vidimage.cs.mode = 0;
				wbca.vidimage.cs.order = 1;
				wbca.vidimage.wb.mode = 3;
				break;

			case 3:
				wbca.vidimage.wb.brightreference[0][0] = 2475;
				wbca.vidimage.wb.brightreference[0][1] = 5108;
				wbca.vidimage.wb.brightreference[0][2] = 3629;
				wbca.vidimage.wb.brighttarget[0][0] = 4120;
				wbca.vidimage.wb.brighttarget[0][1] = 4152;
				wbca.vidimage.wb.brighttarget[0][2] = 4216;
				wbca.vidimage.wb.darkreference[0][0] = 0;
				wbca.vidimage.wb.gamma[0][0] = 1000;
				PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(wbca.csintorgb, 1.1, 1.0);
				wbca.saturation = 120;
				wbca.vidimage.cs.mode = 1;
				wbca.vidimage.cs.order = 1;
				wbca.vidimage.wb.mode = 3;
				break;

			case 4:
				wbca.vidimage.wb.brightreference[0][0] = 2651;
				wbca.vidimage.wb.brightreference[0][1] = 5084;
				wbca.vidimage.wb.brightreference[0][2] = 2646;
				wbca.vidimage.wb.brighttarget[0][0] = 4100;
				wbca.vidimage.wb.brighttarget[0][1] = 4068;
				wbca.vidimage.wb.brighttarget[0][2] = 4132;
				wbca.vidimage.wb.gamma[0][0] = 1000;
				wbca.saturation = 100;
				wbca.vidimage.cs.mode = 0;
				wbca.vidimage.cs.order = 1;
				wbca.vidimage.wb.mode = 3;
				break;

			case 5:
				wbca.vidimage.wb.brightreference[0][0] = 2651;
				wbca.vidimage.wb.brightreference[0][1] = 5084;
				wbca.vidimage.wb.brightreference[0][2] = 2646;
				wbca.vidimage.wb.brighttarget[0][0] = 4100;
				wbca.vidimage.wb.brighttarget[0][1] = 4068;
				wbca.vidimage.wb.brighttarget[0][2] = 4132;
				wbca.vidimage.wb.gamma[0][0] = 1000;
				PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(wbca.csintorgb, 1.1, 1.0);
				wbca.saturation = 120;
				wbca.vidimage.cs.mode = 1;
				wbca.vidimage.cs.order = 1;
				wbca.vidimage.wb.mode = 3;
				break;

			case 6:
				wbca.vidimage.wb.brightreference[0][0] = 3688;
				wbca.vidimage.wb.brightreference[0][1] = 4629;
				wbca.vidimage.wb.brightreference[0][2] = 2058;
				wbca.vidimage.wb.brighttarget[0][0] = 4074;
				wbca.vidimage.wb.brighttarget[0][1] = 4042;
				wbca.vidimage.wb.brighttarget[0][2] = 4106;
				wbca.vidimage.wb.darkreference[0][0] = 0;
				wbca.vidimage.wb.gamma[0][0] = 1000;
				wbca.saturation = 100;
				wbca.vidimage.cs.mode = 0;
				wbca.vidimage.cs.order = 1;
				wbca.vidimage.wb.mode = 3;
				break;

			case 7:
				wbca.vidimage.wb.brightreference[0][0] = 3688;
				wbca.vidimage.wb.brightreference[0][1] = 4629;
				wbca.vidimage.wb.brightreference[0][2] = 2058;
				wbca.vidimage.wb.brighttarget[0][0] = 4074;
				wbca.vidimage.wb.brighttarget[0][1] = 4042;
				wbca.vidimage.wb.brighttarget[0][2] = 4106;
				wbca.vidimage.wb.darkreference[0][0] = 0;
				wbca.vidimage.wb.gamma[0][0] = 1000;
				PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(wbca.csintorgb, 1.1, 1.0);
				wbca.saturation = 120;
				wbca.vidimage.cs.mode = 1;
				wbca.vidimage.cs.order = 1;
				wbca.vidimage.wb.mode = 3;
				break;

			// Any other preset number turns white balance off (mode 0) with neutral gamma and
			// saturation.
			default:
				wbca.vidimage.cs.mode = 0;
				wbca.vidimage.cs.order = 1;
				wbca.vidimage.wb.mode = 0;
				wbca.vidimage.wb.gamma[0][0] = 1000;
				wbca.saturation = 100;
				break;
			}

			// Use only if not modified by existing function
			if (wbca.vidimage.cs.mode == 0)
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbca.ccintorgb);
			else if (wbca.saturation != 100)
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbca.ccintorgb);
			else
				LinearAlgebra.copy(wbca.ccintorgb, wbca.csintorgb);

			// Rows 0 and 1 get the same values. Gamma and dark reference copy entry [0][0] to all
			// three channels, while targets and references copy row 0 per channel.
			for (int i = 0; i < 2; i++) {
				wbca.vidimage.wb.gamma[i][0] =
					wbca.vidimage.wb.gamma[i][1] =
					wbca.vidimage.wb.gamma[i][2] =
					wbca.vidimage.wb.gamma[0][0];
				wbca.vidimage.wb.darkreference[i][0] =
				wbca.vidimage.wb.darkreference[i][1] =
				wbca.vidimage.wb.darkreference[i][2] =
					wbca.vidimage.wb.darkreference[0][0];
				wbca.vidimage.wb.brighttarget[i][0] =
					wbca.vidimage.wb.brighttarget[0][0];
				wbca.vidimage.wb.brighttarget[i][1] =
					wbca.vidimage.wb.brighttarget[0][1];
				wbca.vidimage.wb.brighttarget[i][2] =
					wbca.vidimage.wb.brighttarget[0][2];
				wbca.vidimage.wb.brightreference[i][0] =
					wbca.vidimage.wb.brightreference[0][0];
				wbca.vidimage.wb.brightreference[i][1] =
					wbca.vidimage.wb.brightreference[0][1];
				wbca.vidimage.wb.brightreference[i][2] =
					wbca.vidimage.wb.brightreference[0][2];
			}

			return true;
		}
	}
}
