/*
 * Builds a camera settings dialog and keeps a camera state object in step with both the widgets
 * and a camera reached over a serial line. The constructor creates inputs bound to state fields,
 * groups them into card panels and lays out the dialog. The constraint hooks keep binning, scan
 * format and exposure limits consistent. The upload and download methods translate state fields to
 * and from two-letter commands of the form "XX=n" and "XX?". Every online command goes through
 * xmt1 or query1, which clear stale input, send, wait for a CR/LF-terminated reply and map it to a
 * result or an error code; xmt, query and queryInt add retries and error-log fallbacks on top.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Extends the base control with extra settings; each overridden hook handles only the fields
 * declared here and then calls the superclass version for the inherited ones.
 */
class JaiCVM4PlusControl extends JaiCVM4Control {

	/**
	 * Shows the firmware string read by camDownloadID; setMuiDisable always passes false to
	 * setActive, so it is display only.
	 */
	MuiTextInput txt_firmware;
	MuiOnInput on_gainpot;
	MuiOnInput on_multiTriggers;
	MuiOnInput on_resetContTrigger;
	MuiOnInput on_accumulation;
	MuiListInput lst_fenPolarity;
	MuiListInput lst_hirose4;
	MuiListInput lst_hirose9;
	MuiListInput lst_binning;
	MuiNumInput ni_exposure;

	// line period, without and with binning
	final double H = 0.039318350209928375;
	/**
	 * Exposure is modelled as h*(PE + 2.5), where h is H when binning is 257 and HBIN otherwise;
	 * upload, download and setMuiConstraints all use this formula, so changing either constant
	 * shifts every exposure value sent to or read from the camera.
	 */
	final double HBIN = 0.04326994319585083;

	//
	// Dialog Constructor
	//

	public JaiCVM4PlusControl(MuiInputee theInputee, JaiCVM4State theState, SerialControlParms theParms,
					String cameraName, String cameraModel, SerialControl serialControl, int flags) {
		// ni_gain, lst_partialScan, lst_trigger, lst_triggerSelection, lst_triggerPolarity,
		// ni_blackLevel, on_smearReduction, card, flp_panexp, pan_status and the buttons are not
		// declared here and come from the superclass; this constructor assigns several of them.
		super(true, theInputee, theState, theParms, cameraName, cameraModel, serialControl);

		MoiFrases frases = new MoiFrases(getClass());

		String tipIdent = "Identification, as reported by the camera.";
		String tipStatus = "Status, as reported by the camera.";
		String tipManual = "See the Jai camera's manual for more information.";
		String tipMode = "Adjustment of the camera's operating mode.";

		txt_firmware = new MuiTextInput(this, frases, "Firmware", new RefStringVar(theState.firmware),
			MuiStyle.intWidth, false, 11);
		txt_firmware.setTip(frases, tipIdent + "  " + tipManual);

		// Gain is limited to 0..510; the value is sent as "GA=n" only while gainpot is 0.
		ni_gain = new MuiNumInput(this, frases, "Gain",
			null, new RefIntVar(theState.gain), new MoiConstraintLong(0, 510, 'i', 511),
			new MoiStrLong(10), new MoiIncDecLong(1),
			MuiStyle.intWidth, -732889088);
		ni_gain.setTip(frases, tipMode + "  " + tipManual);

		on_gainpot = new MuiOnInput(this, new RefIntVar(theState.gainpot), -1, 1, frases,
			"Gain via Rear Panel", true, true, 48);
		on_gainpot.setTip(frases, tipMode + "  " + tipManual);

		on_multiTriggers = new MuiOnInput(this, new RefIntVar(theState.multiTriggers), -1, 1, frases,
			"Multiple Shutter", true, true, 48);
		on_multiTriggers.setTip(frases, tipMode + "  " + tipManual);

		on_resetContTrigger = new MuiOnInput(this, new RefIntVar(theState.resetContTrigger), -1, 1, frases,
			"Reset Cont. Trigger", true, true, 48);
		on_resetContTrigger.setTip(frases, tipMode + "  " + tipManual);

		on_accumulation = new MuiOnInput(this, new RefIntVar(theState.accumulation), -1, 1, frases,
			"H Accumulation", true, true, 48);
		on_accumulation.setTip(frases, tipMode + "  " + tipManual);

		// Each item value packs width and height into one int: 0x05640406 has 0x0564 = 1380 in the
		// high half and 0x0406 = 1030 in the low half, matching its label. setMuiConstraints reads
		// the low 16 bits as the line count.
		lst_partialScan = new MuiListInput(this, new RefIntVar(theState.partialScan), frases,
			"Scanning Format", MuiStyle.intWidth, true, 0);
		lst_partialScan.addItem(frases, 		"1380 \u00d7 1030", 0x05640406);
		lst_partialScan.addItem(frases, 		"1380 \u00d7 512", 0x05640200);
		lst_partialScan.addItem(frases, 		"1380 \u00d7 256", 0x05640100);
		lst_partialScan.addItem(frases, 		"1380 \u00d7 128", 0x05640080);
		lst_partialScan.fixVar();
		lst_partialScan.setTip(frases, tipMode + "  " + tipManual);

		lst_trigger = new MuiListInput(this, new RefIntVar(theState.trigger), frases,
			"Trigger", MuiStyle.intWidth, true, 0);
		// Trigger modes are stored as chars; upload and download map 'c', 'e', 'p', 'd' to and
		// from TR codes 0..3, and setMuiDisable tests these same chars.
		lst_trigger.addItem(frases, 		"Normal", 'c');
		lst_trigger.addItem(frases, 		"Edge", 'e');
		lst_trigger.addItem(frases, 		"Pulse Width", 'p');
		lst_trigger.addItem(frases, 		"Frame Delay", 'd');
		lst_trigger.fixVar();
		lst_trigger.setTip(frases, tipMode + "  " + tipManual);

		lst_triggerSelection = new MuiListInput(this, new RefIntVar(theState.triggerSelection), frases,
			"Trigger Input", MuiStyle.intWidth, true, 0);
		// 'H' is sent as TI=0 and anything else as TI=1.
		lst_triggerSelection.addItem(frases, 		"Hirose", 'H');
		lst_triggerSelection.addItem(frases, 		"LVDS/CL", 'L');
		lst_triggerSelection.fixVar();
		lst_triggerSelection.setTip(frases, tipMode + "  " + tipManual);

		lst_triggerPolarity = new MuiListInput(this, new RefIntVar(theState.triggerPolarity), frases,
			"Trigger Polarity", MuiStyle.intWidth, true, 0);
		// 'P' is sent as 1 and anything else as 0, for both TP and FP.
		lst_triggerPolarity.addItem(frases, 		"Active High", 'P');
		lst_triggerPolarity.addItem(frases, 		"Active Low", 'N');
		lst_triggerPolarity.fixVar();
		lst_triggerPolarity.setTip(frases, tipMode + "  " + tipManual);

		lst_fenPolarity = new MuiListInput(this, new RefIntVar(theState.fenPolarity), frases,
			"FEN/LEN/EEN Polarity", MuiStyle.intWidth, true, 0);
		lst_fenPolarity.addItem(frases, 		"Active High", 'P');
		lst_fenPolarity.addItem(frases, 		"Active Low", 'N');
		lst_fenPolarity.fixVar();
		lst_fenPolarity.setTip(frases, tipMode + "  " + tipManual);

		lst_hirose4 = new MuiListInput(this, new RefIntVar(theState.hirose4), frases,
			"Hirose Pin 4", MuiStyle.intWidth, true, 0);
		// These 0/1 item values are sent unchanged as the SO and SE parameters.
		lst_hirose4.addItem(frases, 		"Sync on Video", 1);
		lst_hirose4.addItem(frases, 		"Video", 0);
		lst_hirose4.fixVar();
		lst_hirose4.setTip(frases, tipMode + "  " + tipManual);

		lst_hirose9 = new MuiListInput(this, new RefIntVar(theState.hirose9), frases,
			"Hirose Pin 9", MuiStyle.intWidth, true, 0);
		lst_hirose9.addItem(frases, 		"EEN Out", 1);
		lst_hirose9.addItem(frases, 		"Sync Out", 0);
		lst_hirose9.fixVar();
		lst_hirose9.setTip(frases, tipMode + "  " + tipManual);

		lst_binning = new MuiListInput(this, new RefIntVar(theState.binning), frases,
			"Binning", MuiStyle.intWidth, true, 0);
		// 257 means no binning; the rest of the class treats any other value as binned, sends BI=1
		// and uses HBIN.
		lst_binning.addItem(frases, "None", 257);
		lst_binning.addItem(frases, "1 \u00d7 2", 258);
		lst_binning.fixVar();
		lst_binning.setTip(frases, tipMode + "  " + tipManual);

		// The range 0..41.67 here is only a starting value; setMuiConstraints replaces it with
		// limits derived from binning and scan format.
		ni_exposure = new MuiNumInput(this, frases, "Exposure", null,
			new RefDblVar(theState.exposure), new MoiConstraintDblTime(0, 41.666666666666664,
			'i', 4096), new MoiStrDblTime(102, 3,
			MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1), MuiStyle.intWidth,
			-732889088);
		ni_exposure.fixVar();
		ni_exposure.setTip(frases, tipMode + "  " + tipManual);

		// Copies the freshly created widgets' values into the state so that state and dialog agree
		// before anything is laid out.
		getMuiInput(theState, null);

		MuiPanel panel;

		panel = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panel, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(panel, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(panel, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, lst_logging,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panel, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, btn_exportCommands,
			MuiStyle.getScaledVerticalInsets(25));
		// The hint is wrapped to 7/4 of the integer field width; only the first wrapped line gets
		// vertical spacing, so the rest stack tightly under it.
		Frase[] hints = Frase.roff(MuiStyle.hintFont(), MuiStyle.getFieldSize(
			MuiStyle.intWidth * 7/4, MuiStyle.hintFont()).width,
			frases.fhint("Hint: Set camera's 'RS-232C' switch (SW1-10) to 'ON'!"));
		for (int i = 0; i < hints.length; i++) {
			AwtX.gridBagAdd(panel, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, new MuiLabel(hints[i], MuiStyle.hintFont()),
				i == 0 ? MuiStyle.getScaledVerticalInsets() : new Insets(0, 0, 0, 0));
		}

		MuiPanel panelGain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelGain, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, ni_blackLevel);
		AwtX.gridBagAdd(panelGain, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			ni_blackLevel.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panelGain, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, ni_gain);
		AwtX.gridBagAdd(panelGain, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panelGain, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, on_gainpot);

		MuiPanel panelExposure = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelExposure, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(panelExposure, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));

		MuiPanel panelMode = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelMode, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, lst_trigger);
		AwtX.gridBagAdd(panelMode, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, on_multiTriggers);
		AwtX.gridBagAdd(panelMode, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, on_smearReduction);
		AwtX.gridBagAdd(panelMode, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, on_accumulation);
		AwtX.gridBagAdd(panelMode, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, on_resetContTrigger);

		MuiPanel panelAoi = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelAoi, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, lst_partialScan);
		AwtX.gridBagAdd(panelAoi, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, lst_binning);

		MuiPanel panelSignals = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelSignals, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, lst_fenPolarity);
		AwtX.gridBagAdd(panelSignals, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, lst_triggerPolarity);
		AwtX.gridBagAdd(panelSignals, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, lst_triggerSelection);
		AwtX.gridBagAdd(panelSignals, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, lst_hirose4);
		AwtX.gridBagAdd(panelSignals, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, lst_hirose9);

		MuiPanel panelMisc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelMisc, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, txt_firmware);
		// The save and load buttons are added only when the superclass has created them.
		if (btn_save != null) {
			AwtX.gridBagAdd(panelMisc, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_save);
		}
		if (btn_load != null) {
			AwtX.gridBagAdd(panelMisc, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_load);
		}

		// harvestCameraSettings reads these cards back by index, so it picks up any card added
		// here.
		card = new MuiCard(this, 589824);
		card.addCard(frases, "Port", "CamPort", panel, "Communication");
		card.addCard(frases, "Gain", "CamGain", panelGain, "Gain & Offset");
		card.addCard(frases, "Mode", "CamMode", panelMode, "Mode & Timing");
		card.addCard(frases, "AOI", "CamAOI", panelAoi, "Area of Interest");
		card.addCard(frases, "Signals", "CamSignals", panelSignals, "Signals");
		card.addCard(frases, "Misc", "CamMisc", panelMisc, "Miscellaneous");

		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure", panelExposure,
			3407872, 0.5));

		swingSetLayout(new BorderLayout());

		swingAdd("North", card);
		swingAdd("Center", flp_panexp);
		// The status panel is the same one that xmt1 and query1 tickle while they wait for a
		// reply.
		swingAdd("South", new MuiBox1(pan_status, 3407872));

		// Callers can pass NOSHOWANDTELL in flags to build the dialog without calling showAndTell.
		if ((flags & NOSHOWANDTELL) == 0) showAndTell();
	}

	protected void harvestCameraSettings(RefString rs, Object[] parms) {
		// The exposure panel sits in the flip rather than on a card, so it is collected separately
		// before the cards.
		snapSettings(rs, parms, flp_panexp);

		// walk the cards until the index runs past the last one
		int i = 1;
		// The loop has no explicit bound: it stops only when getCardComponent throws
		// IllegalArgumentException, which is then swallowed.
		try {
			while (true) {
				snapSettings(rs, parms, card.getCardComponent(i));
				i++;
			}
		} catch (IllegalArgumentException e) { }
	}

	/**
	 * Derives the exposure range from binning and scan format. Example: no binning and 1380 × 512
	 * gives eoi = 0x200 + 25 = 537, so min = H*2.5 ≈ 0.098 and max = H*537 ≈ 21.11. With binning,
	 * eoi = 515 + 25 = 540 and max = HBIN*540 ≈ 23.37.
	 */
	protected void setMuiConstraints(Object source, CameraState theState) {

		JaiCVM4State state = (JaiCVM4State)theState;
		int eoi;

		// When binning is on, the line count is fixed at 515 and partialScan is ignored;
		// setStateConstraints has already forced full scan in that case.
		if (state.binning != 257) {
			eoi = 515;
		}
		else {
			eoi = (state.partialScan & 0x0000FFFF);
		}
		eoi += 25;

		double h = state.binning == 257 ? H : HBIN;
		double minExposure = h*2.5;
		double maxExposure = h*eoi;

		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
			minExposure, maxExposure, 'i', 4096));
		// Clamps the stored exposure into the new range before the superclass runs, so a scan or
		// binning change cannot leave an exposure the camera would reject.
		state.exposure = Math.min(maxExposure, Math.max(minExposure, state.exposure));

		super.setMuiConstraints(source, state);
	};

	/**
	 * Keeps binning and partial scan mutually exclusive, and the control that just changed wins.
	 * Turning binning on resets the scan format to 1380 × 1030; picking any partial format turns
	 * binning off. With any other source, neither field is touched.
	 */
	protected void setStateConstraints(Object source, CameraState theState) {
		JaiCVM4State state = (JaiCVM4State)theState;

		if (source == lst_binning) {
			if (state.binning != 257)
				state.partialScan = 0x05640406;
		}
		else if (source == lst_partialScan && state.partialScan != 0x05640406)
			state.binning = 257;

		super.setStateConstraints(source, state);
	};


	//
	// MUI control
	//

	protected void setMuiDisable(CameraState theState) {
		JaiCVM4State state = (JaiCVM4State)theState;

		boolean isOpenOrOffline = isChannelOpenOrOffline();
		// isActive is computed but not used in this override.
		boolean isActive = isChannelOpen();

		if (txt_firmware != null) txt_firmware.setActive(false, isOpenOrOffline? 3: 0);
		if (on_gainpot != null) on_gainpot.setActive(isOpenOrOffline, 0);
		if (lst_fenPolarity != null) lst_fenPolarity.setActive(isOpenOrOffline, 0);
		if (lst_hirose4 != null) lst_hirose4.setActive(isOpenOrOffline, 0);
		if (lst_hirose9 != null) lst_hirose9.setActive(isOpenOrOffline, 0);
		if (lst_binning != null) lst_binning.setActive(isOpenOrOffline, 0);

		// Multiple shutter is editable only in Frame Delay mode ('d'), reset continuous trigger
		// only in Edge mode ('e'), and exposure only in Normal or Edge mode.
		if (on_multiTriggers != null)
			on_multiTriggers.setActive(isOpenOrOffline && state.trigger == 'd', 0);
		if (on_resetContTrigger != null)
			on_resetContTrigger.setActive(isOpenOrOffline && state.trigger == 'e', 0);
		if (on_accumulation != null) on_accumulation.setActive(isOpenOrOffline, 0);

		if (ni_exposure != null) ni_exposure.setActive(isOpenOrOffline && (state.trigger == 'c' || state.trigger == 'e'), 0);

		super.setMuiDisable(state);
	};

	/**
	 * Copies widget values into the state for the fields declared here, then lets the superclass
	 * copy the inherited ones; the exposure var is read through a RefDbl cast because it holds a
	 * double.
	 */
	protected void getMuiInput(CameraState theState, Object source) {
		JaiCVM4State state = (JaiCVM4State)theState;

		if (on_gainpot != null) state.gainpot = on_gainpot.getTheVar().get();
		if (lst_fenPolarity != null) state.fenPolarity = lst_fenPolarity.getTheVar().get();
		if (lst_hirose4 != null) state.hirose4 = lst_hirose4.getTheVar().get();
		if (lst_hirose9 != null) state.hirose9 = lst_hirose9.getTheVar().get();
		if (lst_binning != null) state.binning = lst_binning.getTheVar().get();

		if (on_multiTriggers != null)
			state.multiTriggers = on_multiTriggers.getTheVar().get();
		if (on_resetContTrigger != null)
			state.resetContTrigger = on_resetContTrigger.getTheVar().get();
		if (on_accumulation != null)
			state.accumulation = on_accumulation.getTheVar().get();
		if (ni_exposure != null)
			state.exposure = ((RefDbl)ni_exposure.getTheVar()).get();

		super.getMuiInput(state, source);
	};

	/**
	 * Reverse of getMuiInput: pushes state values into the widgets, firmware included, then lets
	 * the superclass do the same for its fields.
	 */
	protected void setMuiInput(CameraState theState) {
		JaiCVM4State state = (JaiCVM4State)theState;

		if (txt_firmware != null) txt_firmware.updateVar(state.firmware);
		if (on_gainpot != null) on_gainpot.updateVar(state.gainpot);
		if (lst_fenPolarity != null) lst_fenPolarity.updateVar(state.fenPolarity);
		if (lst_hirose4 != null) lst_hirose4.updateVar(state.hirose4);
		if (lst_hirose9 != null) lst_hirose9.updateVar(state.hirose9);
		if (lst_binning != null) lst_binning.updateVar(state.binning);

		if (on_multiTriggers != null)
			on_multiTriggers.updateVar(state.multiTriggers);
		if (on_resetContTrigger != null)
			on_resetContTrigger.updateVar(state.resetContTrigger);
		if (on_accumulation != null)
			on_accumulation.updateVar(state.accumulation);
		if (ni_exposure != null)
			ni_exposure.updateVar(state.exposure);

		super.setMuiInput(state);
	};

	//
	// camera control methods
	//

	protected void camReset(boolean hard) throws SerialControlException {
		// Sends five bare CR/LF, 20 ms apart, and then waits 100 ms. The receive queue is then
		// polled and emptied so that replies provoked by these line ends are not read as the
		// answer to the superclass's first command.
		for (int i = 0; i < 5; i++) {
			rs232.xmt(StringX.getLowBytes("\r\n"));
			logXmt("\r\n");
			rs232.sleep(20);
		}
		rs232.sleep(100);
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		super.camReset(hard);
	}

	/**
	 * Sends only "EB=0"; the power argument is not used.
	 */
	protected void camInit(OutputStream stream, boolean power) throws SerialControlException {
		xmt(stream, "EB", 0);
	}

	protected void camDownloadID(CameraState theState) throws SerialControlException {
		JaiCVM4State state = (JaiCVM4State)theState;

		// Clearing first means that if query throws, firmware ends up empty rather than still
		// holding the previous camera's string.
		state.firmware = "";
		state.firmware = query("VN");

		super.camDownloadID(state);
	}

	/**
	 * Sends only the settings that differ from lastState; with a null lastState every setting is
	 * sent. When stream is non-null, commands are written to it instead of the serial port, so no
	 * replies are read.
	 */
	protected void myCamUploadState(OutputStream stream, CameraState theState, CameraState lastState)
			throws SerialControlException {
		JaiCVM4State stats = (JaiCVM4State)theState;
		JaiCVM4State last = (JaiCVM4State)lastState;

		// RP is resent whenever either gain or gainpot changes, while GA is sent only when gainpot
		// is 0. Example: gain 100 with gainpot 0 sends "RP=0" then "GA=100"; with gainpot 1 only
		// "RP=1" goes out.
		if (last == null || stats.gain != last.gain || stats.gainpot != last.gainpot) {
			xmt(stream, "RP", stats.gainpot);
			try {
				if (stats.gainpot == 0) xmt(stream, "GA", stats.gain);
			} catch (SerialControlException e) {
				if (e.code == -5) {
					MuiSystem.theErrorLog.post(this, e);
				}
				else {
					throw e;
				}
			}
		}
		if (last == null || stats.blackLevel != last.blackLevel) xmt(stream, "SU", stats.blackLevel);

		// BI goes before SC whenever either binning or scan format changes. A partialScan value
		// outside the four known ones falls through to SC=0.
		if (last == null || stats.partialScan != last.partialScan || stats.binning != last.binning) {
			xmt(stream, "BI", stats.binning == 257 ? 0 : 1);
			int par = 0;
			switch (stats.partialScan) {
				case 0x05640406: par = 0; break;
				case 0x05640200: par = 1; break;
				case 0x05640100: par = 2; break;
				case 0x05640080: par = 3; break;
			}
			xmt(stream, "SC", par);
		}

		if (last == null || stats.trigger != last.trigger) {
			int par = 0;
			switch (stats.trigger) {
				case 'c': par = 0; break;
				case 'e': par = 1; break;
				case 'p': par = 2; break;
				case 'd': par = 3; break;
			}
			xmt(stream, "TR", par);
		}
		// Resent on a binning change as well, because h changes the PE count. Example: exposure
		// 1.0 with no binning gives (1.0 - 0.0983) / 0.0393 ≈ 22.93, rounded to PE=23, which reads
		// back as 25.5*H ≈ 1.0026.
		if (last == null || stats.exposure != last.exposure || stats.binning != last.binning) {
			double h = stats.binning == 257 ? H : HBIN;
			xmt(stream, "SM", 1);
			xmt(stream, "PE", IntX.round((stats.exposure - h*2.5) / h));
		}
		if (last == null || stats.multiTriggers != last.multiTriggers)
			xmt(stream, "ML", stats.multiTriggers);
		if (last == null || stats.triggerSelection != last.triggerSelection)
			xmt(stream, "TI", stats.triggerSelection == 'H' ? 0 : 1);
		if (last == null || stats.triggerPolarity != last.triggerPolarity)
			xmt(stream, "TP", stats.triggerPolarity == 'P' ? 1 : 0);
		if (last == null || stats.fenPolarity != last.fenPolarity)
			xmt(stream, "FP", stats.fenPolarity == 'P' ? 1 : 0);
		if (last == null || stats.hirose4 != last.hirose4 || stats.hirose9 != last.hirose9) {
			xmt(stream, "SO", stats.hirose4);
			xmt(stream, "SE", stats.hirose9);
		}
		if (last == null || stats.smearReduction != last.smearReduction)
			xmt(stream, "SL", stats.smearReduction);
		// An unknown-command reply (-9) to RC or HC is posted to the error log, and the upload
		// goes on with the remaining settings instead of aborting.
		if (last == null || stats.resetContTrigger != last.resetContTrigger) {
			try {
				xmt(stream, "RC", stats.resetContTrigger);
			} catch (SerialControlException e) {
				if (e.code == -9) {
					MuiSystem.theErrorLog.post(this, e);
				}
				else {
					throw e;
				}
			}
		}
		if (last == null || stats.accumulation != last.accumulation) {
			try {
				xmt(stream, "HC", stats.accumulation);
			} catch (SerialControlException e) {
				if (e.code == -9) {
					MuiSystem.theErrorLog.post(this, e);
				}
				else {
					throw e;
				}
			}
		}
	}

	/**
	 * Reads every setting back from the camera. BI must be queried before PE because h depends on
	 * binning. In each switch, an unexpected reply leaves that state field unchanged.
	 */
	protected void camDownloadState(CameraState theState) throws SerialControlException {
		JaiCVM4State state = (JaiCVM4State)theState;

		state.gain = queryInt("GA");
		state.gainpot = queryInt("RP");
		state.blackLevel = queryInt("SU");
		state.hirose4 = queryInt("SO");
		state.hirose9 = queryInt("SE");
		state.smearReduction = queryInt("SL");
		state.multiTriggers = queryInt("ML");
		state.binning = (queryInt("BI") == 1) ? 258 : 257;
		double h = state.binning == 257 ? H : HBIN;
		// Inverse of the PE formula in myCamUploadState: with no binning, PE=23 gives 23*H + 2.5*H
		// ≈ 1.0026.
		state.exposure = queryInt("PE")*h + h*2.5;

		switch (queryInt("TI")) {
			case 0:
				state.triggerSelection = 'H';
				break;
			case 1:
				state.triggerSelection = 'L';
				break;
		}

		switch (queryInt("SC")) {
			case 0: state.partialScan = 0x05640406; break;
			case 1: state.partialScan = 0x05640200; break;
			case 2: state.partialScan = 0x05640100; break;
			case 3: state.partialScan = 0x05640080; break;
		}

		switch (queryInt("TR")) {
			case 0: state.trigger = 'c'; break;
			case 1: state.trigger = 'e'; break;
			case 2: state.trigger = 'p'; break;
			case 3: state.trigger = 'd'; break;
		}

		switch (queryInt("TP")) {
			case 0: state.triggerPolarity = 'N'; break;
			case 1: state.triggerPolarity = 'P'; break;
		}

		switch (queryInt("FP")) {
			case 0: state.fenPolarity = 'N'; break;
			case 1: state.fenPolarity = 'P'; break;
		}

		// An unknown-command reply to RC or HC is ignored silently and the field keeps its
		// previous value; any other error is rethrown.
		try {
			state.resetContTrigger = queryInt("RC");
		} catch (SerialControlException e) {
			if (e.code != -9) {
				throw e;
			}
		}
		try {
			state.accumulation = queryInt("HC");
		} catch (SerialControlException e) {
			if (e.code != -9) {
				throw e;
			}
		}
	}

	/**
	 * Retries xmt1 up to state.retries extra times, but only online; offline, the first failure is
	 * final. On the final failure, codes -15 and below are thrown when logging is 0, and -20 (no
	 * response) is always thrown. Every other failure is posted to the error log and the method
	 * returns as if it had succeeded.
	 */
	protected void xmt(OutputStream stream, String command, int parameter) throws SerialControlException {
		int retry = state.retries;
		while (true) {
			try {
				xmt1(stream, command, parameter);
				return;
			} catch (SerialControlException e) {
				if (stream != null || retry <= 0) {
					if (e.code <= -15 && (state.logging == 0
							|| e.code == -20)) {
						throw e;
					}
					MuiSystem.theErrorLog.post(this, e);
					return;
				}
				retry--;
			}
		}
	}

	protected void xmt1(OutputStream stream, String command, int parameter) throws SerialControlException {
		String par;

		// Builds the command line, for example "GA=100\r\n".
		par = command + "=" + Integer.toString(parameter) + "\r\n";

		//
		// offline mode
		//

		if (stream != null) {
			// Offline, the line is written to the stream and no reply is awaited; an IOException
			// becomes code -22.
			try {
				stream.write(StringX.getLowBytes(par));
			}
			catch (IOException e) {
				throw new SerialControlException(-22,
					errorMessage(SerialControlException.mesgIO, e.getMessage()));
			}
			return;
		}

		//
		// online mode
		//

		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(StringX.getLowBytes(par));
		logXmt(par);

		long wait = System.currentTimeMillis();
		byte[] buff;
		String bufs;
		// Polls until a CR/LF has arrived or state.timeout ms have passed. It sleeps 10 ms per
		// round for the first 100 ms and 25 ms after that.
		while (wait + state.timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasString("\r\n")) {
				break;
			}
			else {
				int sleep = (System.currentTimeMillis() - wait < 100) ? 10 : 25;
				rs232.sleep(sleep);
			}
			if (pan_status != null) pan_status.tickle();
		}
		rs232.rcvMergeElements();

		// An empty queue after the wait means no reply at all and gives code -20; if anything
		// arrived, only the first merged element is examined.
		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException(-20,
				errorMessage(SerialControlException.mesgNoResponse, par));
		}

		buff = rs232.rcvQueueElementAt(0);
		rs232.rcvQueueRemoveElementAt(0);
		logRcv(buff);
		bufs = new String(buff);

		// Success requires the whole reply to be "COMPLETE\r\n", ignoring case. Any other reply is
		// classified by keywords: "BAD" and "PARAMETER" give -5, "UNKNOWN" and "COMMAND" give -9,
		// and everything else gives -15.
		if (bufs.toUpperCase().equals("COMPLETE\r\n")) {
			return;
		}
		else {
			if (bufs.toUpperCase().indexOf("BAD") >= 0
					&& bufs.toUpperCase().indexOf("PARAMETER") >= 0
					&& bufs.endsWith("\r\n")) {
				throw new SerialControlException(-5,
					errorMessage(SerialControlException.mesgNackRange, par, bufs));
			}
			if (bufs.toUpperCase().indexOf("UNKNOWN") >= 0
				&& bufs.toUpperCase().indexOf("COMMAND") >= 0
				&& bufs.endsWith("\r\n")) {
				throw new SerialControlException(-9,
					errorMessage(SerialControlException.mesgNackBadCmnd, par, bufs));
			}
			else {
				throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, par, bufs));
			}
		}
	}

	/**
	 * Same retry loop as xmt, without an offline branch. After the last retry, -20 or logging 0
	 * rethrows; otherwise the error is posted and an empty string is returned.
	 */
	protected String query(String command) throws SerialControlException {
		int retry = state.retries;
		while (true) {
			try {
				return query1(command);
			} catch (SerialControlException e) {
				if (retry <= 0) {
					if (state.logging == 0 || e.code == -20) {
						throw e;
					}
					MuiSystem.theErrorLog.post(this, e);
					return "";
				}
				retry--;
			}
		}
	}

	/**
	 * A reply that is not an integer after trimming throws -15 at once: it is not retried and
	 * ignores the logging setting. Serial errors follow the retry rules of query, and the final
	 * fallback value is 0.
	 */
	protected int queryInt(String command) throws SerialControlException {
		String par = "";

		int retry = state.retries;
		while (true) {
			try {
				par = query1(command);
				return Integer.parseInt(par.trim());
			} catch (NumberFormatException e) {
				throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, command, par));
			} catch (SerialControlException e) {
				if (retry <= 0) {
					if (state.logging == 0 || e.code == -20) {
						throw e;
					}
					MuiSystem.theErrorLog.post(this, e);
					return 0;
				}
				retry--;
			}
		}
	}

	/**
	 * Sends "XX?\r\n" and uses the same clear, send, wait and timeout steps as the online branch
	 * of xmt1.
	 */
	protected String query1(String command) throws SerialControlException {
		String qry;

		qry = command + "?\r\n";

		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(StringX.getLowBytes(qry));
		logXmt(qry);

		long wait = System.currentTimeMillis();
		byte[] buff;
		String bufs;
		while (wait + state.timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasString("\r\n")) {
				break;
			}
			else {
				int sleep = (System.currentTimeMillis() - wait < 100) ? 10 : 25;
				rs232.sleep(sleep);
			}
			if (pan_status != null) pan_status.tickle();
		}
		rs232.rcvMergeElements();

		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException(-20,
				errorMessage(SerialControlException.mesgNoResponse, qry));
		}

		buff = rs232.rcvQueueElementAt(0);
		rs232.rcvQueueRemoveElementAt(0);
		logRcv(buff);
		bufs = new String(buff);

		// The unknown-command check runs before the format check, so that reply gives -9 rather
		// than -15.
		if (bufs.toUpperCase().indexOf("UNKNOWN") >= 0
				&& bufs.toUpperCase().indexOf("COMMAND") >= 0
				&& bufs.endsWith("\r\n")) {
			throw new SerialControlException(-9,
				errorMessage(SerialControlException.mesgNackBadCmnd, qry, bufs));
		}
		// expected reply: "<command>=<value>\r\n"
		if (bufs.endsWith("\r\n")
				&& bufs.startsWith(command)
				&& bufs.length() >= command.length() + 1 + 2
				&& bufs.charAt(command.length()) == '=') {
			// Strips the echoed command, the '=' and the trailing CR/LF. Example: command "GA"
			// with reply "GA=100\r\n" returns "100". The length check before this line ensures the
			// substring cannot start past its end.
			return bufs.substring(command.length() + 1, bufs.length()-2);
		}
		else {
			throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse, qry, bufs));
		}
	}
}
