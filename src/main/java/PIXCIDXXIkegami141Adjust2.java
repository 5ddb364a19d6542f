/*
 * Builds a camera adjustment panel whose trigger, exposure and frame-rate widgets convert to and
 * from the capture board's PRINC, exsync and prin fields. An Ikegami141Control panel sits beside
 * it for the camera's own settings. Each unit's settings live in PIXCIDXXIkegami141Parms.keeper;
 * the constructor edits clones of them and dispose writes them back. formatToCameraAndWidgets
 * decodes the registers into adjstate. cameraToFormatAndWidgets and widgetsToCameraAndFormat
 * encode adjstate through ratecalc, and all three end with framemode. getMuiInput and setMuiInput
 * copy between adjstate and the widgets, because each widget's bound variable is separate from
 * adjstate.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 *	This class/panel allows the user to interactively view,
 *	modify, and save Ikegami 141 camera adjustments.
 *	It contains a control panel
 *	(a {@link XCAPCaptureAdjustPanel XCAPCaptureAdjustPanel}
 *	object), with
 *	triggering features specific to
 *	the Ikegami 141 camera,
 *	and a camera control panel
 *	(an {@link Ikegami141Control Ikegami141Control} object)
 *	for the Ikegami 141 camera.
 */

class PIXCIDXXIkegami141Adjust2 extends XCAPCaptureAdjustPanel
		implements MuiInputee {

	/**
	 * Mirrors camstate.shutterMode; muiAction forwards each change to the list of the same name in
	 * pan_camctrl instead of applying it here.
	 */
	MuiListInput lst_shutterMode;
	MuiListInput lst_camtrigmode;
	MuiDoxInput dox_mode;
	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triggerinput;
	MuiListInput lst_doublepulse;
	MuiListInput lst_captureMode;
	/**
	 * Shows ni_trigerate ('t') for an edge trigger input and ni_framerate ('f') otherwise;
	 * setMuiDisable chooses the face.
	 */
	MuiFlip flp_framerate;
	/**
	 * This panel's editable copy of the unit's kept adjustment state, also published as
	 * captadjparms; dispose saves a clone of it.
	 */
	PIXCIDXXIkegami141State adjstate = null;
	Ikegami141Control pan_camctrl;
	String camtitle;
	int model;
	int submodel;
	/**
	 * Outer tabs are Capt and Preset, and card0 holds Buf, Res and Trig inside Capt; setMuiDisable
	 * selects Capt and then Trig, so it needs both.
	 */
	MuiCard card;
	MuiCard card0;

	public PIXCIDXXIkegami141Adjust2(MuiFrame frame, Kpxlib pxlib,
			VideoImageObj mobj, ImageVorkerVideo voe,
			int options, int model, int submodel, 
			String camtitle) {
		super(frame, pxlib, mobj, voe, true, options);
		this.camtitle = camtitle;
		this.submodel = submodel;
		this.model = model;
		// Retrieve the parm buffer, get a new one if it doesn't exist.
		if ((options & 1) != 0 ||
		    PIXCIDXXIkegami141Parms.
				keeper.camstate[getUnitID()] == null)
			PIXCIDXXIkegami141Parms.
				keeper.camstate[getUnitID()] = 
					new Ikegami141State();
		// As with camstate above, bit 0 of options, or no kept state for this unit, starts from
		// fresh defaults. Otherwise a clone is edited, so the kept copy changes only when the
		// panel is disposed.
		if ((options & 1) != 0 ||
				PIXCIDXXIkegami141Parms.
				keeper.adjstate[getUnitID()] == null) {
			captadjparms = adjstate = 
				new PIXCIDXXIkegami141State();
		} else {
			captadjparms = adjstate = 
				(PIXCIDXXIkegami141State) PIXCIDXXIkegami141Parms.
				keeper.adjstate[getUnitID()].clone();
		}
		// Bit 2 of options (value 4) resets the serial parameters. These are not cloned; the kept
		// object itself is handed to the camera control.
		if ((options & 4) != 0 ||
		    PIXCIDXXIkegami141Parms.
				keeper.rs232parm[getUnitID()] == null)
			PIXCIDXXIkegami141Parms.
				keeper.rs232parm[getUnitID()] = 
					new RS232SerialControlParms();
		// The control panel edits a clone of the kept camera state, and dispose reads its state
		// back through getCameraState.
		camstate = (Ikegami141State) PIXCIDXXIkegami141Parms.
				keeper.camstate[getUnitID()].clone();
		// Bit 6 of options (0x40) passes NOSHOWANDTELL to the control panel.
		camctrl = pan_camctrl = new Ikegami141Control(this,
				(Ikegami141State) camstate,
				PIXCIDXXIkegami141Parms.keeper.rs232parm[getUnitID()],
				camtitle, "", (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

		// Create MuiInput objects.

		MoiFrases mb = new MoiFrases(getClass());
		// RefIntVar is given the int value, not the field, so this and the other widgets keep
		// their own variables; getMuiInput and setMuiInput copy between them and the state.
		lst_shutterMode = new MuiListInput(this, 
			new RefIntVar(((Ikegami141State) camstate).shutterMode),
			mb, "Camera Shutter Mode",
			MuiStyle1.intWidth,
			true, 
			32);
		lst_shutterMode.addItem(mb, "Normal", 'n');
		lst_shutterMode.addItem(mb, "Random", 'r');
		lst_shutterMode.setTip(mb,
			"Camera's operating mode; a duplicate of the "
			+ "Shutter Mode control for convenience. "
			+ "See the Ikegami camera's manual "
			+ "for more information.");
		// Stores 's' (single shot) or 'c' (continuous) in adjstate.trigmode.
		dox_mode = new MuiDoxInput(this,
			new RefIntVar(adjstate.trigmode),
			-1,
			true,
			131072);
		dox_mode.add(mb, "Single Shot", 's', true);
		dox_mode.add(mb, "Continuous", 'c', true);
		dox_mode.fixVar();
		dox_mode.setTip(mb, "In camera modes where "
			+ "initiation of each exposure is controlled "
			+ "externally (to the camera), "
			+ "whether the imaging "
			+ "board is to continuously generate "
			+ "periodic exposure pulses.");
		// Codes stored in adjstate.triginput are encoded into PRINC bits by
		// widgetsToCameraAndFormat.
		lst_triggerinput = new MuiListInput(this,
			new RefIntVar(adjstate.triginput),
			mb, "Trigger Input",
			MuiStyle1.intWidth,
			true, 
			32);
		lst_triggerinput.addItem(mb, "None", 'n');
		lst_triggerinput.addItem(mb, "Rising Edge", '+');
		lst_triggerinput.addItem(mb, "Falling Edge", '-');
		lst_triggerinput.addItem(mb, "Snap Button", "Button", 'b');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(mb, "In camera modes where "
			+ "initiation of each exposure is controlled "
			+ "externally (to the camera), "
			+ "how each single exposure is to be "
			+ "triggered: "
			+ "None (for use with Continuous), "
			+ "the rising edge of an external trigger, "
			+ "the falling edge of an external trigger, or "
			+ "by clicking Snap.");
		// ni_framerate and ni_trigerate share the 0.01 to 9.5 limits and both write
		// adjstate.framerate; flp_framerate shows only one at a time.
		ni_framerate = new MuiNumInput(this, mb,
			"Controlled Frame Rate", 
			null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.01, 9.5),
			new MoiStrDblFreq(
				'f', 3, MuiStyle1.intWidth,
			        786438,
			        262144,
			        262144),
			new MoiIncDecDbl(1.0),
			MuiStyle1.intWidth,
			-1069481952);
		ni_framerate.setTip(mb, "In camera modes where "
			+ "the initiation of each exposure is "
			+ "controlled externally (to the camera) "
			+ "and where the imaging "
			+ "board is generating "
			+ "periodic exposure pulses, "
			+ "the period, or rate, of the exposure pulses.");
		ni_trigerate = new MuiNumInput(this, mb,
			"Min. Retrigger Period", 
			null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.01, 9.5),
			new MoiStrDblFreq(
				'f', 3, MuiStyle1.intWidth,
			        786528,
			        64,
			        262144),
			new MoiIncDecDbl(0.1),
			MuiStyle1.intWidth,
			-1069481952);
		ni_trigerate.setTip(mb, "The minimum "
			+ "period after application "
			+ "of one trigger during which "
			+ "any additional triggers are ignored.");
		// Exposure is in milliseconds; the upper limit is 4 × 2^16 × 2^7 × 0.033 = 33,554,432 ×
		// 0.033 ≈ 1,107,296 ms.
		ni_exposure = new MuiNumInput(this, mb,
			"Controlled Exposure", 
			null,
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(0.033,
				4 * Math.pow(2, 16) *
				Math.pow(2, 7) * 0.033),
			new MoiStrDblTime(
				'f', 3, MuiStyle1.intWidth,
			         7,
			         2,
			         2),
			new MoiIncDecDbl(1.0),
			MuiStyle1.intWidth,
			-1069481952);
		ni_exposure.setTip(mb, "In camera modes where "
			+ "the duration of each exposure is "
			+ "controlled externally (to the camera) "
			+ "and by the imaging "
			+ "board, "
			+ "the duration of the exposure pulses.");
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

		// Setup initial conditions.

		getMuiInput(null);
		// setMuiDisable runs here before card and card0 exist, which is why its card switch checks
		// them for null.
		setMuiDisable(camstate);

		// Capture tab/parms group
		
		MuiBoxN pan_lstparms = new MuiBoxN(
			mb, "Trigger", 
			new GridBagLayout(), 
			0x340000);
		AwtX.gridBagAdd(pan_lstparms,
			0, -1, 1, 1, 
				GridBagConstraints.EAST,
			lst_shutterMode);
		AwtX.gridBagAdd(pan_lstparms,
			0, -1, 1, 1, 
				GridBagConstraints.EAST,
			flp_framerate);
		AwtX.gridBagAdd(pan_lstparms,
			0, -1, 1, 1, 
				GridBagConstraints.EAST,
			lst_triggerinput);
		AwtX.gridBagAdd(pan_lstparms,
			0, -1, 1, 1, 
				GridBagConstraints.EAST,
			dox_mode,
			MuiStyle.getScaledVerticalInsets(50));

		// Resolution area/parms &buttons group.

		MuiBoxN pan_resarea = new MuiBoxN(
			mb, "Resolution", 
			new GridBagLayout(), 
			0x340000);
		AwtX.gridBagAdd(pan_resarea,
			0, -1, 1, 1, 
				GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,
			btn_aoiall,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_resarea,
			0, -1, 1, 1,
				GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,
			btn_aoisub);

		card0 = new MuiCard(393216);
		card0.addCard(mb, "Buf", "Capt Buf", box_bufs);
		card0.addCard(mb, "Res", "Capt Res", pan_resarea);
		card0.addCard(mb, "Trig", "Capt Trig", pan_lstparms);
		card = new MuiCard(1310720);
		card.addCard(mb, "Capt", new MuiBox1(mb, "Capture", 
			new MuiBorderPanel(null, null,
			card0,
			null, box_live)));
		card.addCard(mb, "Preset", pan_saved);

		// Setup and show the panel.

		swingSetLayout(new BorderLayout());
		// The left box is titled with the board name when no video object is given, otherwise with
		// the configured model name of that object's unit.
		swingAdd("West", new MuiBox1(((mobj == null) ?
				pxlib.getBoardName() : pxlib.modelName(
				pxlib.getConfModel(mobj.getUnitID()), true)),
				card));
		swingAdd("Center", new MuiBox1(camtitle,
			new MuiBorderPanel(null,
			pan_camctrl,
			null, null, null)));
		pack();
		setVisible(true);
		super.setHooks();
	}

	/** Save the settings and dispose. */

	public void dispose() {
		// Settings are saved only while the control panel exists; if the camera state is of
		// another class, the ClassCastException is ignored and the previously kept state stays.
		if (pan_camctrl != null) {
			try {
				PIXCIDXXIkegami141Parms.
				keeper.camstate[getUnitID()] =
					(Ikegami141State)
					pan_camctrl.getCameraState();
			} catch(ClassCastException e) {}
			PIXCIDXXIkegami141Parms.keeper.rs232parm[getUnitID()] =
				(RS232SerialControlParms) pan_camctrl.getRS232Parms();
			// Cloned again, so the kept copy is not the object this panel edited.
			PIXCIDXXIkegami141Parms.keeper.adjstate[getUnitID()] =
				(PIXCIDXXIkegami141State) adjstate.clone();
		}
		if (pan_camctrl != null) {
			// The control is disposed only after its state and serial parameters have been saved
			// above.
			pan_camctrl.dispose();
		}
		super.dispose();
	}

	/** Get the panel type. */

	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	/**
	 * Copies widget values into adjstate, then lets the superclass read its own widgets; who is
	 * the widget that changed, or null for all of them.
	 */
	void getMuiInput(Object who) {

		// Get the parm we manually update.

		adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.exposure = ((RefDbl)
			ni_exposure.getTheVar()).get();
		// Both rate widgets write the same field, so only the one that changed is read; when who
		// is null both run, and ni_trigerate's value, read last, is kept.
		if (who == null || who == ni_framerate) {
			adjstate.framerate = ((RefDbl)
				ni_framerate.getTheVar()).get();
		}
		if (who == null || who == ni_trigerate) {
			adjstate.framerate = ((RefDbl)
				ni_trigerate.getTheVar()).get();
		}

		super.getMuiInput(who);
	}
		
	/**
	 * Pushes adjstate and the camera's shutter mode back into the widgets; both rate widgets
	 * receive the same framerate.
	 */
	void setMuiInput() {

		// Set the parms we manually update.

		lst_shutterMode.updateVar(
			((Ikegami141State)camstate).shutterMode);
		dox_mode.updateVar(adjstate.trigmode);
		lst_triggerinput.updateVar(adjstate.triginput);
		ni_exposure.updateVar(adjstate.exposure);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);

		super.setMuiInput();
	}

	/**
	 * Normal shutter mode ('n') disables every trigger control except the retrigger period, which
	 * depends only on the trigger input.
	 */
	void setMuiDisable(CameraState newcs, Kpxvidstate newvs) {
		Ikegami141State cs = (Ikegami141State) newcs;

		// Disable by the Mode param.

		lst_shutterMode.setActive(pan_camctrl.
			isChannelOpenOrOffline(), 0);
		// Active states before the update, used below to spot widgets that have just become
		// active.
		boolean a = dox_mode.getActive();
		boolean b = lst_triggerinput.getActive();
		boolean c = ni_framerate.getActive();
		boolean d = ni_exposure.getActive();
		boolean e = ni_trigerate.getActive();
		dox_mode.setActive(
			cs.shutterMode != 'n', 0);
		// Frame rate can be adjusted only with a non-Normal shutter, no trigger input and a
		// trigmode other than single shot.
		ni_framerate.setActive(
			cs.shutterMode != 'n' &&
			adjstate.triginput == 'n' &&
			adjstate.trigmode != 's', 0);
		ni_exposure.setActive(
			cs.shutterMode != 'n', 0);
		lst_triggerinput.setActive(
			cs.shutterMode != 'n', 0);
		// Enabled for a rising or falling edge, whatever the shutter mode.
		ni_trigerate.setActive(adjstate.triginput ==
			'+' || adjstate.triginput == '-', 0);
		flp_framerate.setFlip(adjstate.triginput ==
			'+' || adjstate.triginput == '-' ? 't' : 'f');
		// Show the trigger card when any of its widgets became active.
		if (!a && dox_mode.getActive() ||
		    !b && lst_triggerinput.getActive() ||
		    !c && ni_framerate.getActive() ||
		    !d && ni_exposure.getActive() ||
		    !e && ni_trigerate.getActive()) {
			// The null check covers the call from the constructor, and an IllegalArgumentException
			// from an unknown card name is ignored.
			try {
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch(IllegalArgumentException ee) {}
		}

		super.setMuiDisable(newcs, newvs);
	}

	/**
	 * 0.001 s (1 ms) is the shortest reload that ratecalc allows between exposures.
	 */
	void setMuiConstraints(CameraState cs, Kpxvidstate vs) {

		// Set min reload time.

		adjstate.rnl = 0.001;

		super.setMuiConstraints(cs, vs);
	}

	/**
	 * exsync and prin count hperiod seconds scaled by 2^lld, with lld taken from PRINC bits 7–9.
	 * With hperiod ≈ 9.107e-5, exsync 1098, prin 57 and lld 0: e ≈ 0.09999 s, so exposure ≈ 99.99
	 * ms, and framerate = 1/(0.09999 + 0.00519) ≈ 9.51.
	 */
	void formatToCameraAndWidgets(CameraState cs0, Kpxvidstate vs) {
		Ikegami141State cs = (Ikegami141State) cs0;
		double hp = adjstate.hperiod;
		// Masking with 0xffff reads the short as unsigned, recovering counts above 32767 that
		// ratecalc stored as negative shorts.
		int ex = ((int) vs.xcdxxformat.exsync & 0xffff);
		int pr = ((int) vs.xcdxxformat.prin & 0xffff);
		int lld = (vs.xcdxxformat.PRINC & 0x380) >> 7;
		double e = ex * hp * Math.pow(2.0, lld);
		double p = pr * hp * Math.pow(2.0, lld);

		adjstate.exposure = 1000.0 * e;
		adjstate.framerate = 1.0 / (e + p);
		// The switch below still overrides this when PRINC matches one of its cases.
		if (cs.shutterMode == 'n')
			adjstate.triginput = 'n';
		// Under mask 0x13, bit 1 without bit 0 means continuous with no input; bits 0 and 1
		// together mean an edge input whose polarity is bit 4; neither bit means the Snap button.
		// 0x01 and 0x11 match no case and leave adjstate as it was.
		switch(vs.xcdxxformat.PRINC & 0x13) {
		case 0x00 :
		case 0x10 :
			adjstate.triginput = 'b';
			adjstate.trigmode = 's';
			break;
		case 0x02 :
		case 0x12 :
			adjstate.triginput = 'n';
			adjstate.trigmode = 'c';
			break;
		case 0x03 :
			adjstate.triginput = '+';
			adjstate.trigmode = 's';
			break;
		case 0x13 :
			adjstate.triginput = '-';
			adjstate.trigmode = 's';
			break;
		}
		framemode(vs);
		super.formatToCameraAndWidgets(cs0, vs);
	}

	void cameraToFormatAndWidgets(CameraState cs0, Kpxvidstate vs) {
		Ikegami141State cs = (Ikegami141State) cs0;

		// cs.randomShutter is used as a reciprocal of seconds; for example, 100 gives 1000/100 =
		// 10 ms.
		adjstate.exposure = 1000.0 / cs.randomShutter;
		// In a non-Normal mode the registers are rebuilt from adjstate. In Normal mode the board
		// trigger is turned off by clearing PRINC bits 0, 1 and 5, and both counts are set to 1.
		if (cs.shutterMode != 'n') {
			ratecalc(cs0, vs);
		} else {
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			vs.xcdxxformat.PRINC &= ~0x0001;
			vs.xcdxxformat.PRINC &= ~0x0002;
			vs.xcdxxformat.PRINC &= ~0x0020;
			vs.xcdxxformat.exsync = (short) 0x0001;
			vs.xcdxxformat.prin = (short) 0x0001;
		}
		framemode(vs);
		super.cameraToFormatAndWidgets(cs0, vs);
	}

	/**
	 * Encodes adjstate into a freshly zeroed PRINC. The checks on who make trigger mode and input
	 * follow the user's latest choice, and they act only when pxlib is present.
	 */
	void widgetsToCameraAndFormat(CameraState cs0, Kpxvidstate vs, Object who) {
		Ikegami141State cs = (Ikegami141State) cs0;
		vs.xcdxxformat.PRINC = 0;
		vs.xcdxxformat.EXSYNC = 0;

		adjstate.framerate = Math.min(adjstate.framerate,
			adjstate.maxframerate);
		if (who == lst_triggerinput &&
		    pxlib != null && adjstate.triginput != 'n')
			adjstate.trigmode = 's';
		if (who == dox_mode &&
		    pxlib != null && adjstate.trigmode == 'c')
			adjstate.triginput = 'n';
		// After an exposure change the rate goes back to its maximum, and ratecalc then lowers it
		// until the period fits the exposure plus the minimum reload.
		if (who == ni_exposure && pxlib != null)
			adjstate.framerate = adjstate.maxframerate;

		// Bit 1 marks continuous mode. Edge inputs also set bits 0 and 1, with bit 4 set for '-',
		// and 'b' clears bits 0 and 1 even in continuous mode.
		if (adjstate.trigmode == 'c') vs.xcdxxformat.PRINC |= 0x0002;
		switch(adjstate.triginput) {
		case 'n' : 
			vs.xcdxxformat.PRINC &= ~0x0001;
			break;
		case '+' : 
			vs.xcdxxformat.PRINC |= 0x0002;
			vs.xcdxxformat.PRINC |= 0x0001;
			vs.xcdxxformat.PRINC &= ~0x0010;
			break;
		case '-' : 
			vs.xcdxxformat.PRINC |= 0x0002;
			vs.xcdxxformat.PRINC |= 0x0001;
			vs.xcdxxformat.PRINC |= 0x0010;
			break;
		case 'b' :
			vs.xcdxxformat.PRINC &= ~0x0001;
			vs.xcdxxformat.PRINC &= ~0x0002;
			break;
		}

		// ratecalc must follow the bit settings because it reads triginput and ORs in more bits;
		// framemode then reads the final PRINC.
		ratecalc(cs0, vs);
		framemode(vs);
		super.widgetsToCameraAndFormat(cs0, vs, who);
	}

	/**
	 * Converts exposure in ms and the frame rate into counts of hperiod, sets PRINC bit 3, and
	 * puts the prescale lld in bits 7–9. With the defaults, 100 ms at 9.5 Hz gives a reload of
	 * 1/9.5 − 0.1 ≈ 0.00526 s, so exsync ≈ 0.1/9.107e-5 ≈ 1098 and prin ≈ 57, with lld 0.
	 */
	private void ratecalc(CameraState cs0, Kpxvidstate vs) {
		Ikegami141State cs = (Ikegami141State) cs0;
		vs.xcdxxformat.prin = 0;
		vs.xcdxxformat.exsync = 0;
		vs.xcdxxformat.PRINC |= 0x0008;

		double hp = adjstate.hperiod;
		double exposure = adjstate.exposure / 1000.0;
		double reload = 1.0 / adjstate.framerate - exposure;
		// Reload is never shorter than rnl, and the rate is then recomputed, so an exposure longer
		// than the requested period lowers framerate.
		reload = Math.max((
			adjstate).rnl, reload);
		adjstate.framerate = 1.0 / (reload + exposure);
		exposure /= hp;
		reload /= hp;

		// Halves both counts until each fits in 16 bits, at most 7 times; 10,000 ms gives
		// 10/9.107e-5 ≈ 109,810, which halves once to 54,905 with lld 1.
		int lld = 0;
		while(lld < 7 && ((int)exposure > 0xffff ||
				(int)reload > 0xffff)) {
			exposure /= 2;
			reload /= 2;
			lld++;
		}
		// After 7 halvings, any count still above 0xffff is clamped to it.
		if (lld >= 7) {
			lld = 7;
			exposure = Math.min(exposure, 0x0000ffff);
			reload = Math.min(reload, 0x0000ffff);
		}
		// With any trigger input other than none, the reload count is forced to 1.
		if (adjstate.triginput != 'n')
			reload = 1;
		// Both counts are raised to at least 1, so neither register is written as 0.
		exposure = Math.max(1, exposure);
		reload = Math.max(1, reload);

		vs.xcdxxformat.PRINC &= ~0x380;
		vs.xcdxxformat.PRINC |= (lld << 7);
		// Counts up to 0xffff are stored as shorts, so values above 32767 turn negative;
		// formatToCameraAndWidgets masks them back.
		vs.xcdxxformat.exsync = (short) (int) exposure;
		vs.xcdxxformat.prin = (short) (int) reload;
	}

	/**
	 * Uses this panel's camstate, not the state its callers were given. Edge input gives 8 in
	 * continuous mode and 2 in single-shot mode; continuous with no input gives 1 and the Snap
	 * button gives 4. Normal shutter always gives 1, and bit 0 with any other trigmode leaves the
	 * value unchanged.
	 */
	private void framemode(Kpxvidstate vs) {
		Ikegami141State cs = (Ikegami141State) camstate;

		if ((vs.xcdxxformat.PRINC & 0x0001) == 1 &&
		    adjstate.trigmode == 'c' && cs.shutterMode != 'n')
			vs.vidformat.is.fieldperiodicity = 8;
		else if ((vs.xcdxxformat.PRINC & 0x0001) == 1 &&
		    adjstate.trigmode == 's' && cs.shutterMode != 'n')
			vs.vidformat.is.fieldperiodicity = 2;
		else if ((vs.xcdxxformat.PRINC & 0x0003) == 2 &&
				cs.shutterMode != 'n')
			vs.vidformat.is.fieldperiodicity = 1;
		else if ((vs.xcdxxformat.PRINC & 0x0003) == 0 &&
				cs.shutterMode != 'n')
			vs.vidformat.is.fieldperiodicity = 4;
		if (cs.shutterMode == 'n')
			vs.vidformat.is.fieldperiodicity = 1;
	}

	/** Handle widget actions. */

	public void muiAction(Object who, Object what, Object extra) {

		// Propagate camera menu requests.

		if (who == lst_shutterMode) {
			// The camera control's own list and action handler apply the change, and returning
			// skips this panel's handling.
			pan_camctrl.lst_shutterMode.updateVar(
				lst_shutterMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_shutterMode,
				null);
			return;
		}
		
		// Capture common and local requests.

		if (who instanceof MuiInput)
			getMuiInput(who);
		// Widget values reach adjstate before the superclass handles the action; extra is not
		// passed on.
		super.muiAction1(who, what);
	}

}
