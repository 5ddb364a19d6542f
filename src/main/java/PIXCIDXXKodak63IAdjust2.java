/*
 * Builds a capture-adjustment window for one board unit and its serial-controlled camera. Trigger,
 * frame rate and exposure settings live in adjstate, and camera settings live in camstate, both
 * cloned from this unit's entries in PIXCIDXXKodak63IParms.keeper. formatToCameraAndWidgets
 * decodes the board's initialargs bit fields and periodic mode into those states, and
 * widgetsToCameraAndFormat encodes them back as 16-bit counts with a power-of-two prescaler.
 * getMuiInput copies widget values into adjstate, setMuiInput copies them back, and setMuiDisable
 * enables controls by camera trigger mode. dispose writes the edited states back to the keeper
 * before releasing the camera panel.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXKodak63IAdjust2 extends XCAPCaptureAdjust2  implements MuiInputee {

	/**
	 * Working copy of this unit's adjustment settings; dispose clones it back into the keeper.
	 */
	PIXCIDXXKodak63IState adjstate = null;
	KodakMegaplusControl2 pan_camctrl;
	MuiListInput lst_triggermode;
	MuiNumInput ni_framerate, ni_trigerate, ni_exposure;
	MuiDoxInput dox_mode;
	MuiListInput lst_triggerinput;
	MuiCard card, card0;
	MuiFlip flp_framerate;

	/**
	 * Creates every widget and runs getMuiInput(null) and setMuiDisable before the panels are laid
	 * out, so adjstate and the control activity already match the widgets when the window is
	 * shown.
	 */
	public PIXCIDXXKodak63IAdjust2(

	MuiFrame frame, Kpxlib lib, VideoImageObj videoimageobj,
	ImageVorkerVideo vidvork, int options, int submodel,
	String camerapublicname) {
		// Bit 1 of options forces fresh adjustment and camera state, and bit 4 forces fresh serial
		// parameters. Otherwise this unit's saved entries are reused, and the state objects are
		// cloned so edits stay local until dispose stores them back.
		super(frame, lib, videoimageobj, vidvork, true, options );

		// Create adjstate
		if ((options & 1) != 0
				|| PIXCIDXXKodak63IParms.keeper.adjstate[getUnitID()] == null)
			adjstate = new PIXCIDXXKodak63IState();
		else
			adjstate = (PIXCIDXXKodak63IState) PIXCIDXXKodak63IParms.keeper.adjstate[getUnitID()]
					.clone();
		// captadjparms points at the same object, so edits through adjstate are also seen through
		// captadjparms.
		captadjparms = adjstate;

		// Create camstate
		if ((options & 1) != 0
				|| PIXCIDXXKodak63IParms.keeper.camstate[getUnitID()] == null)
			PIXCIDXXKodak63IParms.keeper.camstate[getUnitID()] = new KodakMegaplusState();
		if ((options & 4) != 0
				|| PIXCIDXXKodak63IParms.keeper.rs232parm[getUnitID()] == null)
			PIXCIDXXKodak63IParms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
		camstate = (KodakMegaplusState) PIXCIDXXKodak63IParms.keeper.camstate[getUnitID()]
				.clone();
		// The cloned camera state is passed here, but the serial parameters are the keeper's own
		// object, with no copy made. Bit 0x40 of options selects the NOSHOWANDTELL panel flag.
		pan_camctrl = new KodakMegaplusControl2(this,
				(KodakMegaplusState) camstate,
				PIXCIDXXKodak63IParms.keeper.rs232parm[getUnitID()], "6.3i", (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		camctrl = pan_camctrl;

		// ===============All sub panel creating===============
		MoiFrases fr = new MoiFrases(getClass());
		// Bound to the camera state's trigger mode. muiAction forwards changes to the camera
		// panel's own list instead of writing camstate here.
		lst_triggermode = new MuiListInput(this, new RefIntVar(
				((KodakMegaplusState) camstate).trigMode), fr,
				"Camera Trigger Mode", MuiStyle1.intWidth, true, 32);
		lst_triggermode.addItem(fr,"Continuous",
				IntX.CC('C', 'S'));
		lst_triggermode.addItem(fr,"Controlled", IntX
				.CC('C', 'D'));
		lst_triggermode.addItem(fr,"Trigger", IntX.CC('T',
				'R'));
		lst_triggermode.fixVar();
		lst_triggermode
				.setTip(fr,
						"Camera's operating mode; a duplicate of the Trigger Mode control for convenience."
								+ " See the Redlake (Kodak) MASD camera's manual for more information.");

		// Stores 's' (single shot) or 'c' (continuous) in adjstate.trigmode.
		dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
				-1, true, 131072);
		dox_mode.add(fr, "Single Shot", 's', true);
		dox_mode.add(fr, "Continuous", 'c', true);
		dox_mode.fixVar();
		dox_mode
				.setTip(fr,
						"In camera modes where initiation of each exposure is controlled externally (to the camera),"
								+ " whether the imaging board is to continuously generate periodic exposure pulses.");

		lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput), fr,
				"Trigger Input", MuiStyle1.intWidth, true,
				32);
		lst_triggerinput.addItem(fr,"None", 'n');
		lst_triggerinput.addItem(fr,"Rising Edge", '+');
		lst_triggerinput.addItem(fr,"Falling Edge", '-');
		lst_triggerinput.fixVar();
		lst_triggerinput
				.setTip(fr,
						"In camera modes where initiation of each exposure is controlled externally (to the camera),"
								+ " how each single exposure is to be triggered: By clicking Snap (no external trigger), "
								+ "the rising edge of an external trigger, or the falling edge of an external trigger.");

		// The upper limit, 1/0.741 ≈ 1.3495 Hz, corresponds to the 0.741 s minimum read time that
		// widgetsToCameraAndFormat enforces.
		ni_framerate = new MuiNumInput(this, fr,
				"Controlled Frame Rate", null,
				new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(
						0.002,
						1. / 0.741), new MoiStrDblFreq(
						'f', 3,
						MuiStyle1.intWidth, 786438, 262144, 262144), new MoiIncDecDbl(1.0), MuiStyle1.intWidth,
				-1069481952);
		ni_framerate
		.setTip(fr,
									"In camera modes where the initiation of each exposure is controlled externally"
											+ " (to the camera) and where the imaging board is generating periodic exposure pulses,"
											+ " the period, or rate, of the exposure pulses.");

		// Bound to the same adjstate.framerate as ni_framerate. The two inputs are alternate views
		// of one value, and flp_framerate shows only one of them at a time.
		ni_trigerate = new MuiNumInput(this, fr,
				"Min. Retrigger Period", null,
				new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(
						0.002,
						1. / 0.741), new MoiStrDblFreq(
						'f', 3,
						MuiStyle1.intWidth, 786528, 64, 262144), new MoiIncDecDbl(0.1), MuiStyle1.intWidth,
				-1069481952);
		ni_trigerate
		.setTip(fr,
									"The minimum period after application of one trigger during which any additional triggers"
											+ " are ignored.");

		// This initial 1 to 100000 ms range is replaced by setConstraints according to the trigger
		// mode.
		ni_exposure = new MuiNumInput(this, fr, "Controlled Exposure",
				null, new RefDblVar(adjstate.exposure), new MoiConstraintDblTime(
						1., 100000.), new MoiStrDblTime('f', 3, MuiStyle1.intWidth,
						6, 2, 2),
						new MoiIncDecDbl(1.), MuiStyle1.intWidth, -1069481952);
		ni_exposure
		.setTip(fr,
									"In camera modes where the duration of each exposure is controlled externally"
											+ " (to the camera) and by the imaging board, the duration of the exposure pulses.");

		// flip panel: frame rate or retrigger period
		flp_framerate = new MuiFlip();
		// The keys 'f' and 't' must match the ones passed to setFlip in setMuiDisable.
		flp_framerate.addFlip(
										'f', ni_framerate);
		flp_framerate.addFlip(
										't', ni_trigerate);

		// ============Set-up===================
		getMuiInput(null);
		// card and card0 do not exist yet, which is why setMuiDisable checks both for null before
		// switching cards.
		setMuiDisable(camstate);

		// ==============Sub panels updating=========

		MuiBoxN g1 = new MuiBoxN(fr, "Trigger", new GridBagLayout(),
				3407872);

		AwtX.gridBagAdd(g1, 0, -1, 1, 1, GridBagConstraints.EAST,
						lst_triggermode);
		AwtX.gridBagAdd(g1, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_triggerinput);
		AwtX.gridBagAdd(g1, 0, -1, 1, 1, GridBagConstraints.EAST,
				flp_framerate);
		AwtX
		.gridBagAdd(g1, 0, -1, 1, 1, GridBagConstraints.EAST,
								ni_exposure);
		AwtX.gridBagAdd(g1, 0, -1, 1, 1, GridBagConstraints.EAST, dox_mode,
						MuiStyle.getScaledVerticalInsets(
								50));

		MuiBoxN g2 = new MuiBoxN(fr, "Resolution", new GridBagLayout(),
				3407872);
		AwtX.gridBagAdd(g2, 0, -1, 1, 1, GridBagConstraints.EAST,
						GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(g2, 0, -1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_aoisub);

		// setMuiDisable selects the "Capt" and "Trig" cards by name, so these names must stay in
		// step with it.
		card0 = new MuiCard(393216);
		card0.addCard(fr, "Buf", "Capt Buf", box_bufs);
		card0.addCard(fr, "Res", "Capt Res", g2);
		card0.addCard(fr, "Trig", "Capt Trig", g1);

		card = new MuiCard(1310720);
		card.addCard(fr, "Capt", new MuiBox1(fr, "Capture",
				new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(fr, "Preset", pan_saved);

		// set the layout
		swingSetLayout(new BorderLayout());
		swingAdd("Center", new MuiBox1(camerapublicname, pan_camctrl));
		swingAdd("West", new MuiBox1(
				videoimageobj == null ? lib.getBoardName()
						: lib
								.modelName(lib.getConfModel(videoimageobj
										.getUnitID()), true),
								card));
				pack();
				setVisible(true);

		// Called last, once all widgets and the layout exist.
		super.setHooks();
	}




	/**
	 * Saves only when the camera panel was created. The adjustment state is cloned again so later
	 * edits to this object do not reach the saved entry. A ClassCastException leaves the earlier
	 * camera-state entry in the keeper.
	 */
	public void dispose() {
			// if pan_camctrl is not init, do nothing.
	if (pan_camctrl != null) {
	try { // Finally get proper camera params from pan_camctrl
	PIXCIDXXKodak63IParms.keeper.camstate[getUnitID()] = (KodakMegaplusState)
	pan_camctrl.getCameraState();
							} catch (ClassCastException e) {
							}
							PIXCIDXXKodak63IParms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)
							pan_camctrl.getRS232Parms();
						Object o_oo = adjstate.clone();
			PIXCIDXXKodak63IParms.keeper.adjstate[getUnitID()] = (PIXCIDXXKodak63IState)o_oo;
		}
		if (pan_camctrl != null)
			pan_camctrl.dispose();
			super.dispose();
	}


	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	// ========MuiAction==================

	void getMuiInput(Object e) {
		adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		// Both frame-rate inputs write adjstate.framerate, so only the one that fired is copied.
		// With a null argument both run, and the retrigger value is read last and wins.
		if (e==null || e == ni_framerate) {
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		}
		if (e==null || e == ni_trigerate) {
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		}
		super.getMuiInput(e);
	}

	// ========== UpdateVar ===============
	void setMuiInput() {
		lst_triggermode.updateVar(((KodakMegaplusState) camstate).trigMode);
		dox_mode.updateVar(adjstate.trigmode);
		// Both frame-rate inputs receive the same framerate value.
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triggerinput.updateVar(adjstate.triginput);
		super.setMuiInput();
	}

	// ========Active======================
	void setMuiDisable(CameraState camstate0, Jxcformat captureformat0,
			Jpxcamcard camcard0, Jpxvidmode videomode0) {

		KodakMegaplusState camstate = (KodakMegaplusState) camstate0;

		// All trigger controls except the retrigger period are enabled only while the camera
		// channel is open or offline.
		boolean x = pan_camctrl.isChannelOpenOrOffline();
		lst_triggermode.setActive(x, 0);
		// The earlier activity is kept so that only a control that has just become active brings
		// the trigger card forward.
		boolean wasmodeactive = dox_mode.getActive();
		boolean wasframeratective = ni_framerate.getActive();
		boolean wasexposureactive = ni_exposure.getActive();
		boolean waslistactive = lst_triggerinput.getActive();
		boolean waslistactive1 = ni_trigerate.getActive();

		// Mode 'CS' disables shot mode and trigger input. 'CD' and 'TR' enable the frame rate, and
		// only 'CD' enables the exposure.
		dox_mode.setActive(x && (camstate.trigMode != IntX
				.CC('C', 'S')), 0);
		ni_framerate.setActive(x
				&& (camstate.trigMode == IntX
						.CC('C', 'D') || camstate.trigMode == IntX
						.CC('T', 'R')), 0);
		ni_exposure.setActive(x
				&& camstate.trigMode == IntX
						.CC('C', 'D'), 0);
		lst_triggerinput.setActive(x
				&& (camstate.trigMode != IntX
						.CC('C', 'S')), 0);
		// This control depends only on an edge trigger being selected, not on the channel state.
		ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput =='-', 0);
		// f is for framerate panel, t is for trigger rate panel
		flp_framerate.setFlip(adjstate.triginput == '+' || adjstate.triginput =='-' ? 't' : 'f');

		// show the trigger card when a control has just become active
		if (!wasmodeactive && dox_mode.getActive()
				|| !wasframeratective && ni_framerate.getActive()
				|| !wasexposureactive && ni_exposure.getActive()
				|| !waslistactive && lst_triggerinput.getActive()
				|| !waslistactive1 && ni_trigerate.getActive()) {
			// An IllegalArgumentException from setCard is ignored so that the superclass update
			// below still runs.
			try {
				if (card != null && card0 != null) {
					card.setCard("Capt");// active card
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException iae) {
			}
		}
		super.setMuiDisable(camstate0, captureformat0, camcard0,
				videomode0);
						}




	// ==========Constraints====================
	void setConstraints(CameraState camstate0,
			Jxcformat captureformat0, Jpxcamcard camcard0,
			Jpxvidmode videomode0) {

		double minexposure, maxexposure;
		// In 'CD' mode the range follows the board's count encoding. The minimum is 8 counts ×
		// 0.0512 ms = 0.4096 ms. The maximum is 65536 counts × 2^7 prescale × 0.0512 ms =
		// 429496.7296 ms.
		if (((KodakMegaplusState) camstate0).trigMode == IntX.CC('C', 'D')) {
			minexposure = 0.4096;
			maxexposure = Math.pow(2., 16.) * Math.pow(2., 7.)
					* 0.0512;
		} else {
			minexposure = 1.;
			maxexposure = 100000.;
		}
		ni_exposure
		.setConstraintsAndFix(new MoiConstraintDblTime(
								minexposure, maxexposure));
				// Clamps the stored exposure into the new range; for example, 500000 ms in 'CD'
				// becomes 429496.7296 ms.
				adjstate.exposure = Math.min(maxexposure, Math.max(minexposure,
						adjstate.exposure));
	}

	// ==========Request===========
	void formatToCameraAndWidgets(CameraState camstate0, Jxcformat iofmt,
			Jpxcamcard camcard, Jpxvidmode vidmode, Jpxvidparm vidproc) {

		KodakMegaplusState camstate = (KodakMegaplusState) camstate0;

		// An edge trigger is decoded only when periodic is 2 and bit 0x1 is set; bit 0x10 then
		// selects the falling edge.
		adjstate.triginput = 'n';
		if (iofmt.pxform.periodic == 2 &&
				(camcard.initialargs[0] & 0x00000001) == 1) {
			if ((camcard.initialargs[0] & 0x00000010) != 0)
		adjstate.triginput = '-';
			else adjstate.triginput = '+';
		}

		// single shot or continuous trigger mode
		if ((camcard.initialargs[0] & 0x00000002) == 0)
			adjstate.trigmode = 's';
		else
			adjstate.trigmode = 'c';
		// expose mode
		if ((camcard.initialargs[0] & 0x00000004) == 0)
			camstate.exposeMode = 'P';
		else
			camstate.exposeMode = 'N';
		camstate.bitdepth = iofmt.pxform.pixbits[0];

		// capture Frame Rate
		double msec = 0.001;
		// One count lasts 512 / 1E7 s = 51.2 µs before prescaling.
		double pixelGap = 512. / 1E07;
		// integration and interval counts in the upper 16 bits, prescaler exponent in bits 7-9
		int integration = ((camcard.initialargs[1] >> 16) & 0xFFFF);
		int interval = ((camcard.initialargs[0] >> 16) & 0xFFFF);
		int prescale = (camcard.initialargs[0] & 0x380) >> 7;
		// Example: integration 1000 with prescale 2 gives 1000 × 51.2e-6 × 4 = 0.2048 s, stored
		// below as 204.8 ms.
		double exptim = integration * pixelGap * Math.pow(2., prescale);
		double rdgtim = interval * pixelGap * Math.pow(2., prescale);

		adjstate.exposure = exptim * 1000;
		adjstate.framerate = 1.0 / (exptim + rdgtim);

		if (camstate.shutter == IntX.CC('O', 'N')) {
			// With the shutter set to 'ON', 15 ms is added to the frame period.
			adjstate.framerate = 1.0 / (exptim + rdgtim + 0.015);
		}

		// Only 'CS' or 'CD' come out of this decoding. 'CS' fixes the rate at 1/0.741 ≈ 1.3495 Hz
		// and sets single shot.
		if ( (camcard.initialargs[0] & 0x00000002) == 0
				&& iofmt.pxform.periodic == 1) {
			camstate.trigMode = IntX.CC('C', 'S');
			adjstate.framerate = 1.349527665317139;
			adjstate.trigmode = 's';
		} else {
			camstate.trigMode = IntX.CC('C', 'D');
		}
	}

	void cameraToFormatAndWidgets(CameraState camstate0, Jxcformat iofmt,
			Jpxcamcard camcard, Jpxvidmode vidmode, Jpxvidparm vidproc) {

		// A null event means the exposure-edit reset of the frame rate never applies on this path.
		widgetsToCameraAndFormat(camstate0, iofmt, camcard, vidmode, vidproc, null);

	}

	// Called when the camera control panel has been updated.
	protected void updateFromCamera(Object e) {
		super.updateFromMui(e);
	}

	void widgetsToCameraAndFormat(CameraState camstate0, Jxcformat iofmt,
			Jpxcamcard camcard, Jpxvidmode vidmode, Jpxvidparm vidproc, Object e) {

		KodakMegaplusState camstate = (KodakMegaplusState) camstate0;
		// Both words are rebuilt from zero, so every bit comes from the current states.
		camcard.initialargs[0] = 0;
		camcard.initialargs[1] = 0;
		// The continuous bit is set only for continuous shot mode outside 'CS'.
		if (adjstate.trigmode == 'c' && camstate.trigMode != IntX.CC('C', 'S'))
			camcard.initialargs[0] |= 0x00000002;

		if (camstate.exposeMode != 'P')
			camcard.initialargs[0] |= 0x00000004;
		// Editing the exposure resets the frame rate to its maximum of 1/0.741 ≈ 1.3495 Hz before
		// the period is recomputed.
		if (e == ni_exposure) adjstate.framerate = 1.349527665317139;
		// Set frame rate
	double msec = 0.001;
	double pixelGap = 512. / 1E07;
	// The camera state's exposure is used except in 'CD', where the board times the exposure from
	// adjstate.
	double exposure = camstate.exposure / 1000.; // milliseconds to seconds
	if (camstate.trigMode == IntX.CC('C', 'D'))
		exposure = adjstate.exposure / 1000.;
	double integration = exposure / pixelGap;
	// Example: 1 Hz and 100 ms give integration 0.1 / 51.2e-6 = 1953.125 and front porch 19531.25
	// − 1953.125 = 17578.125 counts. If the exposure exceeds the period, the front porch is
	// clamped to 0.
	double frontporch = 1. / (pixelGap  * adjstate.framerate) - integration;
	if (frontporch < 0.) frontporch = 0.;
	// halve both counts until they fit in 16 bits; frontporch1 is the power of two prescaler
	int frontporch1 = 0;
	// Each halving doubles the count length. The prescaler is kept to 7 at most, and at 7 both
	// counts are capped at 65535.
	while ( frontporch1 < 7 && ((int) integration > 65535
				|| (int) frontporch > 65535)) {
		// Example: 0.1 Hz with 100 ms gives a front porch of 193359.375 counts, which is halved
		// twice to 48339.84 with prescaler 2.
		integration = integration / 2.;
		frontporch = frontporch / 2.;
		frontporch1++;
	}
	if (frontporch1 >= 7) {
		frontporch1 = 7;
		integration = Math.min(integration, 65535.);
		frontporch = Math.min(frontporch, 65535.);
	}

	// Set Frame Rate to minimum in CD or TR
	if (camstate.trigMode == IntX.CC('C', 'D') || camstate.trigMode == IntX.CC('T', 'R') )  {
		// The front porch is raised to cover the 0.741 s read time, for example ceil(0.741 /
		// 51.2e-6) = 14473 counts at prescaler 0. Integration is raised to at least 8 unprescaled
		// counts (0.4096 ms), for example 1 count at prescaler 3.
		double readtime = 0.741;
		if ((int)frontporch < Math.ceil(readtime / (pixelGap * Math.pow(2., frontporch1)))) {
			frontporch = Math.ceil(readtime / (pixelGap * Math.pow(2., frontporch1)));
		}
		if ((int)integration < Math.ceil(8. / Math.pow(2., frontporch1))) {
			integration = Math.ceil(8. / Math.pow(2., frontporch1));
		}
	}// End of If trigger mode is CD or TR


	// These are the same fields that formatToCameraAndWidgets decodes: integration goes in the
	// upper 16 bits of word 1, the prescaler (at most 7, so 3 bits) in bits 7–9 of word 0, and the
	// front porch in the upper 16 bits of word 0.
	camcard.initialargs[1] |= ((int) integration) << 16;
	camcard.initialargs[0] |= frontporch1 << 7;

	camcard.initialargs[0] |= ((int) frontporch) << 16;
	// periodic is 1 by default and 4 for single shot outside 'CS'. An edge trigger outside 'CS'
	// sets it to 2, overriding 4.
	iofmt.pxform.periodic = 1;
	if (camstate.trigMode != IntX.CC('C', 'S') && adjstate.trigmode == 's')
		iofmt.pxform.periodic = 4;
	if (camstate.trigMode != IntX.CC('C', 'S') &&
			adjstate.triginput != 'n') {
		iofmt.pxform.periodic = 2;
		camcard.initialargs[0] |= 0x00000001; // turn on bit Trigdly
		camcard.initialargs[0] |= 0x00000002; // turn on bit slen
		// Bit 0x10 selects the falling edge, matching the decoding in formatToCameraAndWidgets.
		if (adjstate.triginput == '-')
			camcard.initialargs[0] |= 0x00000010;
	}

	// The rate is truncated to tenths of a hertz, for example 1.3495 Hz gives 13. Below 0.1 Hz it
	// gives 0.
	if (camstate.trigMode == IntX.CC('T',
			'R')
			|| camstate.trigMode == IntX.CC('C', 'D'))
		iofmt.pxform.vbfields = (int) (10.0 * adjstate.framerate);
	else
		iofmt.pxform.vbfields = 13;

	iofmt.pxform.vbsecs = 10;
	// Example: vbfields 13 gives 2 × ceil(7.69) = 16. Math.max keeps a vbfields of 0 from dividing
	// by zero and gives 200 instead.
	iofmt.timeout = 2 * (int) Math
	.ceil(100.0 / (double) Math.max(1, iofmt.pxform.vbfields));
}


	/**
	 * A trigger-mode change is routed through the camera panel's own list and handler. Any other
	 * input is first copied into adjstate before the superclass handles it.
	 */
	public void muiAction(Object o, Object oinfo, Object extra) {
		if (o == lst_triggermode) {
			pan_camctrl.lst_triggermode.updateVar(lst_triggermode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_triggermode, null);
		}
		else {
			if (o instanceof MuiInput) getMuiInput(o);
			super.muiAction1(o, oinfo);
		}
	}

}
