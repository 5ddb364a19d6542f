/*
 * Builds a tabbed Swing panel for configuring a Basler L320C line camera over RS-232 and exchanges
 * its settings with the camera using framed binary commands. Each widget is bound to a field of a
 * BaslerL320CState: getMuiInput copies widget values into a state, setMuiInput pushes a state back
 * into the widgets, and setStateConstraints repairs a state after an edit. camUploadState compares
 * a newer state with an older one and sends only the groups that changed through xmt/xmt1.
 * camDownloadState and camDownloadID read values back through query and its typed wrappers. Error
 * codes of -15 or lower propagate to the caller, while milder errors are posted to the error log
 * and the operation continues.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

class BaslerL320CControl extends CameraControlRS232 {
	/**
	 * Tab container holding the Port, Exp, Gain, AOI, Stat and Info pages; showAndTell switches
	 * its page and harvestCameraSettings walks its components.
	 */
	MuiCard card;

	/**
	 * Read-only identification fields filled by camDownloadID; setMuiDisable never makes them
	 * editable.
	 */
	MuiTextInput txt_ctrlFirmware, txt_fpgaFirmware, txt_ctrlProtocol, // id's
			txt_vendor, txt_model, txt_id, txt_serial; // id's
	/**
	 * Shows the camstatus value in hex (MoiStrLong with radix 2 and mask 0xffff), with no
	 * constraint and no increment control, so it is display-only.
	 */
	MuiNumInput ni_camstatus; // id's
	MuiListInput lst_outputmode, lst_digitalshift, lst_expmode, lst_pattern;
	MuiNumInput ni_exposure;
	MuiNumInput ni_expdischarge;
	MuiNumInput ni_lineperiod;
	MuiNumInput ni_aoiwidth;
	MuiNumInput ni_aoileft;
	/**
	 * Indexed 0, 1 and 2 for red, green and blue in every loop and assignment below, matching
	 * state.gain and the command bytes 0x80..0x82.
	 */
	MuiNumInput[] ni_gain = new MuiNumInput[3]; // separate r, g & b
	/**
	 * Same channel order as ni_gain, matching state.offset and the command bytes 0x84..0x86.
	 */
	MuiNumInput[] ni_offset = new MuiNumInput[3]; // separate r, g & b

	/**
	 * Model string as passed to the constructor; the constructor tests the model argument directly
	 * for "BIC".
	 */
	String cameraModel;

	// these are the control codes used
	final byte stx = 0x02;
	final byte etx = 0x03;
	/**
	 * Reply status bytes: query and xmt1 look only at the first byte of a reply to tell acceptance
	 * (ack) from rejection (nak).
	 */
	final byte ack = 0x06;
	final byte nak = 0x15;

	final boolean usePeriod = true;

	/**
	 * Upper bound for AOI Left and AOI Width, and also the limit on their sum that
	 * setStateConstraints enforces.
	 */
	final static int MAXWIDTH = 2098;

	// -----------------------------------------------------------------------------

	public BaslerL320CControl(MuiInputee p, BaslerL320CState initState,
			SerialControlParms parms, String cameraSystem, String model,
			SerialControl rs232, int flags) {
		// The superclass receives the port parameters and serial channel; the parms fields below
		// are overwritten after this call and then handed to pck_rs232parm.
		super(p, initState, cameraSystem, parms, 14527, "",
				rs232);
		cameraModel = model;
		// Forces 9600 baud, 8 data bits, no parity and no flow control whatever the caller passed
		// in.
		parms.baud = 9600;
		parms.bits = 8;
		parms.parity = 'n';
		parms.stopbits = 10;
		parms.flow = 0;
		pck_rs232parm.setParms(parms);
		// The BIC does NOT support output mode "LVDS/8bit/3ch (20MHz)"
		if (model.indexOf("BIC") >= 0 && initState.outputMode == 0x308)
			initState.outputMode = 10;
		MoiFrases frases = new MoiFrases(this.getClass());
		String strTipId = "Identification, as reported by the camera.";
		String strTipStat = "Status, as reported by the camera.";
		String strTipDoc = "See the Basler camera's manual for more information.", strTipCmd = "Adjustment of the camera's operating mode.";
		// The RefIntVar is seeded from initState; the widget's value is copied back into the state
		// only by getMuiInput.
		lst_outputmode = new MuiListInput(this, new RefIntVar(
				initState.outputMode), frases, "Output Mode",
				MuiStyle.intWidth, true, 0);
		lst_outputmode.addItem(frases, "60 MHz/10 Bit 1 Chan.", 10);
		lst_outputmode.addItem(frases, "60 MHz/8 Bit 1 Chan.", 8);
		if (model.indexOf("BIC") < 0)
			lst_outputmode.addItem(frases, "20 MHz/8 Bit 3 Chan.", 0x308);
		lst_outputmode.fixVar();
		lst_outputmode.setTip(frases, strTipCmd + "  " + strTipDoc);
		lst_expmode = new MuiListInput(this, new RefIntVar(initState.expMode),
				frases, "Exposure Mode", MuiStyle.intWidth, true, 0);
		// Each exposure-mode item stores a code from IntX.CC; setMuiDisable, setStateConstraints
		// and camUploadState compare state.expMode against these same codes, so all four places
		// must change together.
		lst_expmode
				.addItem(frases, "Free Run Prog.", IntX.CC(112, 102));
		lst_expmode.addItem(frases, "Free Run Edge", IntX.CC(101, 102));
		lst_expmode.addItem(frases, "EXSYNC Edge", IntX.CC(101, 120));
		lst_expmode.addItem(frases, "EXSYNC Level", IntX.CC(108, 120));
		lst_expmode.addItem(frases, "EXSYNC Prog.", IntX.CC(112, 120));
		lst_expmode.fixVar();
		lst_expmode.setTip(frases, strTipCmd + "  " + strTipDoc);
		// The upper bound 1048.575 times 1000 is 0xfffff, so after camUploadState multiplies by
		// 1000 the value fits the 3-byte field it is sent in.
		ni_exposure = new MuiNumInput(
				this,
				frases,
				"Exposure",
				null,
				new RefDblVar(initState.exposure),
				new MoiConstraintDblTime(0.001, 1048.575, 'i', 0xfffff),
				new MoiStrDblTime(((int) 'f'), 3, MuiStyle.intWidth, 7, 2, 2),
				new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_exposure.setTip(frases, strTipCmd + "  " + strTipDoc);
		ni_expdischarge = new MuiNumInput(this, frases, "Discharge Period",
				null, new RefDblVar(initState.expDischarge),
				new MoiConstraintDblTime(0.001, 1048.575),
				new MoiStrDblTime(((int) 'f'), 3, MuiStyle.intWidth, 7, 2, 2),
				new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
		ni_expdischarge.setTip(frases, strTipCmd + "  " + strTipDoc);
		// Line period uses the same range as exposure but a step of 10; camUploadState sends
		// lineperiod minus exposure, not the period itself.
		ni_lineperiod = new MuiNumInput(this, frases, "Line Period", null,
				new RefDblVar(initState.lineperiod), new MoiConstraintDblTime(
						0.001, 1048.575, 'i', 0xfffff), new MoiStrDblTime(
						(int) 'f', 3, MuiStyle.intWidth, 0x20007, 2, 2),
				new MoiIncDecDbl(10.0), MuiStyle.intWidth, -732889088);
		ni_lineperiod.setTip(frases, strTipCmd + "  " + strTipDoc);
		lst_digitalshift = new MuiListInput(this, new RefIntVar(
				initState.digitalShift), frases, "Digital Shift",
				MuiStyle.intWidth, true, 0);
		lst_digitalshift.addItem(frases, "0 Bits", 0);
		lst_digitalshift.addItem(frases, "1 Bit", 1);
		lst_digitalshift.addItem(frases, "2 Bits", 2);
		lst_digitalshift.addItem(frases, "3 Bits", 3);
		lst_digitalshift.fixVar();
		lst_digitalshift.setTip(frases, strTipCmd + "  " + strTipDoc);
		// MoiConstraintLongOdd with a step of 2 is applied to the left edge, while width below
		// accepts any integer from 1 to MAXWIDTH.
		ni_aoileft = new MuiNumInput(this, frases, "AOI Left", null,
				new RefIntVar(initState.aoiLeft), new MoiConstraintLongOdd(0L,
						MAXWIDTH, false), new MoiStrLong(10),
				new MoiIncDecLong(2L), MuiStyle.intWidth, -1069481984);
		ni_aoiwidth = new MuiNumInput(this, frases, "AOI Width", null,
				new RefIntVar(initState.aoiWidth), new MoiConstraintLong(1L,
						MAXWIDTH), new MoiStrLong(10),
				new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
		ni_aoileft.setTip(frases, strTipCmd + "  " + strTipDoc);
		ni_aoiwidth.setTip(frases, strTipCmd + "  " + strTipDoc);
		// Gain limits 4.5..34.5 are the same end points camUploadState and camDownloadState use
		// when converting to and from the raw range 0..309.
		ni_gain[0] = new MuiNumInput(this, frases, "Gain, Red", null,
				new RefDblVar(initState.gain[0]), new MoiConstraintDbl(
						4.5, 34.5), new MoiStrDbl((int) 'f', 1,
						MuiStyle.intWidth), new MoiIncDecDbl(1.0),
				MuiStyle.intWidth, -1069481984);
		ni_gain[1] = new MuiNumInput(this, frases, "Gain, Green", null,
				new RefDblVar(initState.gain[1]), new MoiConstraintDbl(
						4.5, 34.5), new MoiStrDbl((int) 'f', 1,
						MuiStyle.intWidth), new MoiIncDecDbl(1.0),
				MuiStyle.intWidth, -1069481984);
		ni_gain[2] = new MuiNumInput(this, frases, "Gain, Blue", null,
				new RefDblVar(initState.gain[2]), new MoiConstraintDbl(
						4.5, 34.5), new MoiStrDbl((int) 'f', 1,
						MuiStyle.intWidth), new MoiIncDecDbl(1.0),
				MuiStyle.intWidth, -1069481984);
		ni_gain[0].setTip(frases, strTipCmd + "  " + strTipDoc);
		ni_gain[1].setTip(frases, strTipCmd + "  " + strTipDoc);
		ni_gain[2].setTip(frases, strTipCmd + "  " + strTipDoc);
		// Offsets take integers 0..1023 and are sent unchanged as 2-byte values.
		ni_offset[0] = new MuiNumInput(this, frases, "Offset, Red", null,
				new RefIntVar(initState.offset[0]), new MoiConstraintLong(0L,
						1023L), new MoiStrLong(10), new MoiIncDecLong(1L),
				MuiStyle.intWidth, -1069481984);
		ni_offset[1] = new MuiNumInput(this, frases, "Offset, Green", null,
				new RefIntVar(initState.offset[1]), new MoiConstraintLong(0L,
						1023L), new MoiStrLong(10), new MoiIncDecLong(1L),
				MuiStyle.intWidth, -1069481984);
		ni_offset[2] = new MuiNumInput(this, frases, "Offset, Blue", null,
				new RefIntVar(initState.offset[2]), new MoiConstraintLong(0L,
						1023L), new MoiStrLong(10), new MoiIncDecLong(1L),
				MuiStyle.intWidth, -1069481984);
		ni_offset[0].setTip(frases, strTipCmd + "  " + strTipDoc);
		ni_offset[1].setTip(frases, strTipCmd + "  " + strTipDoc);
		ni_offset[2].setTip(frases, strTipCmd + "  " + strTipDoc);
		lst_pattern = new MuiListInput(this, new RefIntVar(initState.testimage),
				frases, "Test Image", MuiStyle.intWidth, true, 0);
		lst_pattern.addItem(frases, "Off", 0);
		lst_pattern.addItem(frases, "Gradient", 1);
		lst_pattern.addItem(frases, "Vertical Line", 2);
		lst_pattern.fixVar();
		lst_pattern.setTip(frases, strTipCmd + "  " + strTipDoc);
		// ---- ID/STATUS tab ----
		txt_ctrlFirmware = new MuiTextInput(this, frases, "Ctrl Firmware",
				null, new RefStringVar(initState.controllerFirmware),
				new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false,
				3);
		txt_ctrlProtocol = new MuiTextInput(this, frases, "Ctrl Protocol",
				null, new RefStringVar(initState.controllerProtocol),
				new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false,
				3);
		txt_fpgaFirmware = new MuiTextInput(this, frases, "FPGA Firmware",
				null, new RefStringVar(initState.fpgaFirmware),
				new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false,
				3);
		txt_model = new MuiTextInput(this, frases, "Model", null,
				new RefStringVar(initState.model), new MoiStrTextHex(1, 'a'),
				MuiStyle.intWidth, false, 3);
		txt_vendor = new MuiTextInput(this, frases, "Vendor", null,
				new RefStringVar(initState.vendor), new MoiStrTextHex(1, 'a'),
				MuiStyle.intWidth, false, 3);
		txt_id = new MuiTextInput(this, frases, "ID", null, new RefStringVar(
				initState.id), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth,
				false, 3);
		txt_serial = new MuiTextInput(this, frases, "Serial #", null,
				new RefStringVar(initState.serial), new MoiStrTextHex(1, 'a'),
				MuiStyle.intWidth, false, 3);
		txt_ctrlFirmware.setTip(frases, strTipId + "  " + strTipDoc);
		txt_ctrlProtocol.setTip(frases, strTipId + "  " + strTipDoc);
		txt_fpgaFirmware.setTip(frases, strTipId + "  " + strTipDoc);
		txt_model.setTip(frases, strTipId + "  " + strTipDoc);
		txt_vendor.setTip(frases, strTipId + "  " + strTipDoc);
		txt_id.setTip(frases, strTipId + "  " + strTipDoc);
		txt_serial.setTip(frases, strTipId + "  " + strTipDoc);
		// No constraint and no increment object are passed, so this widget only displays the
		// status in hex.
		ni_camstatus = new MuiNumInput(this, frases, "Camera Status", null,
				new RefIntVar(initState.camstatus), null, new MoiStrLong(2,
						0xffffL, false, 0, 0), null, MuiStyle.intWidth,
				3);
		ni_camstatus.setTip(frases, strTipStat + "  " + strTipDoc);
		// Slot 0 of the inherited preset button array; camPreset always sends the same
		// factory-defaults command no matter which preset number arrives.
		btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0, this,
				frases, "Load Factory Defaults", 0,
				64);
		btn_camPresets[0].setTip(frases, strTipCmd + "  " + strTipDoc);
		btn_reset = new MuiButton(this, frases, "Reset Camera", 0,
				64);
		btn_reset.setTip(frases, strTipCmd + "  " + strTipDoc);
		btn_camUpdateID = new MuiButton(this, frases, "Update Status", 0,
				64);
		// Reads every bound widget back into initState so the state matches what the lists
		// accepted, for example after the BIC output-mode substitution above.
		getMuiInput(initState, null);
		// ---- PORT tab ----
		MuiPanel pan1 = new MuiPanel(new GridBagLayout());
		// Each tab is a single GridBagLayout column; GridBagConstraints.RELATIVE stacks components
		// in the order they are added here.
		AwtX.gridBagAdd(pan1, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pan1, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, lst_ctrlmode); // port
		AwtX.gridBagAdd(pan1, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, lst_logging,
				MuiStyle.getScaledVerticalInsets(50)); // port
		AwtX.gridBagAdd(pan1, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, btn_exportCommands,
				MuiStyle.getScaledVerticalInsets(25)); // port
		// ---- EXP tab ----
		MuiPanel pan2 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan2, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_exposure);
		// The scroll control is placed directly under its numeric field and stretched
		// horizontally.
		AwtX.gridBagAdd(pan2, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0)); // cmd
																		// (exposure)
		AwtX.gridBagAdd(pan2, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_lineperiod);
		AwtX.gridBagAdd(pan2, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				ni_lineperiod.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan2, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, lst_expmode,
				MuiStyle.getScaledVerticalInsets()); // cmd (exposure mode)
		// ---- GAIN tab ----
		MuiPanel pan3 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan3, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_gain[0]);
		AwtX.gridBagAdd(pan3, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_gain[1]);
		AwtX.gridBagAdd(pan3, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_gain[2]);
		AwtX.gridBagAdd(pan3, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_offset[0]);
		AwtX.gridBagAdd(pan3, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_offset[1]);
		AwtX.gridBagAdd(pan3, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_offset[2]);
		AwtX.gridBagAdd(pan3, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, lst_digitalshift);
		// ---- AOI/OUT tab ----
		MuiPanel pan4_b = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan4_b, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, lst_outputmode);
		AwtX.gridBagAdd(pan4_b, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, lst_pattern);
		AwtX.gridBagAdd(pan4_b, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_aoileft);
		AwtX.gridBagAdd(pan4_b, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_aoiwidth);
		// ---- STATUS tab ----
		MuiPanel pan5_a = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan5_a, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_camstatus);
		AwtX.gridBagAdd(pan5_a, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_camUpdateID, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan5_a, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_reset, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan5_a, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_camPresets[0]);
		// Save and Load buttons are supplied by the superclass and may be absent, so they are
		// added only when present.
		if (btn_save != null)
			AwtX.gridBagAdd(pan5_a, 0, GridBagConstraints.RELATIVE, 1, 1,
					GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					btn_save);
		if (btn_load != null)
			AwtX.gridBagAdd(pan5_a, 0, GridBagConstraints.RELATIVE, 1, 1,
					GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					btn_load);
		// ---- INFO tab ----
		MuiPanel pan6 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan6, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, txt_vendor);
		AwtX.gridBagAdd(pan6, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, txt_model);
		AwtX.gridBagAdd(pan6, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, txt_id);
		AwtX.gridBagAdd(pan6, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, txt_serial);
		AwtX.gridBagAdd(pan6, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, txt_ctrlFirmware);
		AwtX.gridBagAdd(pan6, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, txt_ctrlProtocol);
		AwtX.gridBagAdd(pan6, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, txt_fpgaFirmware);
		// ---- camera card ----
		card = new MuiCard(589824);
		card.addCard(frases, "Port", "CamPort", pan1, "Communication");
		card.addCard(frases, "Exp", "CamMode", pan2,
				"Exposure & Timing");
		card.addCard(frases, "Gain", "CamGain", pan3, "Gain & Offset");
		card.addCard(frases, "AOI", "CamAOI", pan4_b,
				"Area of Interest & Output");
		card.addCard(frases, "Stat", "CamStat", pan5_a, "Status");
		card.addCard(frases, "Info", "CamInfo",
				new MuiScrollPanel(pan6, 0,
						3), "Information");
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.CENTER, card);
		// The inherited status panel sits under the card; query and xmt1 call pan_status.tickle()
		// while they wait for replies.
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status,
				3407872));

		// When bit 0x2000 of flags is set, the port is not opened here and showAndTell is
		// left to the caller.
		if ((flags & NOSHOWANDTELL) == 0)
			showAndTell();
	}

	// -----------------------------------------------------------------------------

	public void showAndTell() {
		// Enables or disables widgets for the current channel state before the port is opened, and
		// the port is then opened with rs232open(true).
		setMuiDisable(state);
		rs232open(true);
		try {
			// Skips the Port page once the channel is usable; an IllegalArgumentException from the
			// card is ignored so a missing page does not stop startup.
			if (isChannelOpenOrOffline()
					&& card.getCurrentCardName().equals("Port"))
				card.setCard("Gain");
		} catch (IllegalArgumentException e) {
		}
		;
	}

	/**
	 * Calls snapSettings for card components 1, 2, … until card.getCardComponent throws
	 * IllegalArgumentException, which is the only way the loop ends.
	 */
	protected void harvestCameraSettings(RefString rs, Object[] params) {
		try {
			for (int i = 1;; i++)
				snapSettings(rs, params, card.getCardComponent(i));
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Casts to BaslerL320CState, so it must be called with a state of that type; the open/offline
	 * flags are read once and applied to every widget.
	 */
	protected void setMuiDisable(CameraState newstate) {
		BaslerL320CState state = (BaslerL320CState) newstate;
		boolean isOpenOrOffline = isChannelOpenOrOffline();
		boolean isOpen = isChannelOpen();
		// Identification fields always get false as the first argument; only the second argument,
		// 3 when open or offline and 0 otherwise, changes with the channel.
		txt_model.setActive(false,
				isOpenOrOffline ? 3 : 0);
		txt_vendor.setActive(false,
				isOpenOrOffline ? 3 : 0);
		txt_id.setActive(false,
				isOpenOrOffline ? 3 : 0);
		txt_serial
				.setActive(false,
						isOpenOrOffline ? 3
								: 0);
		txt_ctrlFirmware.setActive(false,
				isOpenOrOffline ? 3 : 0);
		txt_ctrlProtocol
				.setActive(false,
						isOpenOrOffline ? 3
								: 0);
		txt_fpgaFirmware.setActive(false,
				isOpenOrOffline ? 3 : 0);
		ni_camstatus.setActive(false,
				isOpenOrOffline ? 3 : 0);
		// Exposure is editable in the two Free Run modes and in EXSYNC Prog.; discharge and line
		// period below only in the two Free Run modes.
		ni_exposure.setActive(
				isOpenOrOffline
						&& (state.expMode == IntX.CC(112, 102)
								|| state.expMode == IntX.CC(101, 102) || state.expMode == IntX.CC(112, 120)),
				0);
		ni_expdischarge
				.setActive(
						isOpenOrOffline
								&& (state.expMode == IntX.CC(112, 102) || state.expMode == IntX.CC(101, 102)),
						0);
		ni_lineperiod.setActive(isOpenOrOffline
				&& (state.expMode == IntX.CC(112, 102) || state.expMode == IntX.CC(101, 102)),
				0);
		ni_gain[0].setActive(isOpenOrOffline, 0);
		ni_gain[1].setActive(isOpenOrOffline, 0);
		ni_gain[2].setActive(isOpenOrOffline, 0);
		ni_offset[0].setActive(isOpenOrOffline, 0);
		ni_offset[1].setActive(isOpenOrOffline, 0);
		ni_offset[2].setActive(isOpenOrOffline, 0);
		lst_expmode.setActive(isOpenOrOffline, 0);
		lst_pattern.setActive(isOpenOrOffline, 0);
		lst_outputmode.setActive(isOpenOrOffline, 0);
		lst_digitalshift.setActive(isOpenOrOffline, 0);
		ni_aoileft.setActive(isOpenOrOffline, 0);
		ni_aoiwidth.setActive(isOpenOrOffline, 0);
		// The superclass runs last so it can adjust the shared controls after the camera-specific
		// ones.
		super.setMuiDisable(state);
	}

	/**
	 * Copies only the user-editable settings; the identification strings and camstatus are not
	 * read back because setMuiInput alone writes them.
	 */
	protected void getMuiInput(CameraState newstate, Object source) {
		BaslerL320CState state = (BaslerL320CState) newstate;
		// List values are read through getTheVar() without a cast, whereas numeric inputs below
		// are cast to RefDbl or RefInt to match the Ref variable each was built with.
		state.outputMode = lst_outputmode.getTheVar().get();
		state.expMode = lst_expmode.getTheVar().get();
		state.digitalShift = lst_digitalshift.getTheVar().get();
		state.testimage = lst_pattern.getTheVar().get();
		state.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		state.expDischarge = ((RefDbl) ni_expdischarge.getTheVar()).get();
		state.lineperiod = ((RefDbl) ni_lineperiod.getTheVar()).get();
		state.aoiLeft = ((RefInt) ni_aoileft.getTheVar()).get();
		state.aoiWidth = ((RefInt) ni_aoiwidth.getTheVar()).get();
		state.gain[0] = ((RefDbl) ni_gain[0].getTheVar()).get();
		state.gain[1] = ((RefDbl) ni_gain[1].getTheVar()).get();
		state.gain[2] = ((RefDbl) ni_gain[2].getTheVar()).get();
		state.offset[0] = ((RefInt) ni_offset[0].getTheVar()).get();
		state.offset[1] = ((RefInt) ni_offset[1].getTheVar()).get();
		state.offset[2] = ((RefInt) ni_offset[2].getTheVar()).get();
		super.getMuiInput(state, source);
	}

	/**
	 * Writes every displayed field, the read-only identification and status fields included, then
	 * lets the superclass update its own controls.
	 */
	protected void setMuiInput(CameraState newstate) {
		BaslerL320CState state = (BaslerL320CState) newstate;
		txt_model.updateVar(state.model);
		txt_vendor.updateVar(state.vendor);
		txt_id.updateVar(state.id);
		txt_serial.updateVar(state.serial);
		txt_ctrlFirmware.updateVar(state.controllerFirmware);
		txt_ctrlProtocol.updateVar(state.controllerProtocol);
		txt_fpgaFirmware.updateVar(state.fpgaFirmware);
		ni_camstatus.updateVar(state.camstatus);
		ni_exposure.updateVar(state.exposure);
		ni_expdischarge.updateVar(state.expDischarge);
		ni_lineperiod.updateVar(state.lineperiod);
		ni_gain[0].updateVar(state.gain[0]);
		ni_gain[1].updateVar(state.gain[1]);
		ni_gain[2].updateVar(state.gain[2]);
		ni_offset[0].updateVar(state.offset[0]);
		ni_offset[1].updateVar(state.offset[1]);
		ni_offset[2].updateVar(state.offset[2]);
		lst_expmode.updateVar(state.expMode);
		lst_pattern.updateVar(state.testimage);
		lst_outputmode.updateVar(state.outputMode);
		lst_digitalshift.updateVar(state.digitalShift);
		ni_aoileft.updateVar(state.aoiLeft);
		ni_aoiwidth.updateVar(state.aoiWidth);
		super.setMuiInput(state);
	}

	/**
	 * Called with the widget just edited as source. With left 2000 and width 200 the sum 2200
	 * exceeds 2098: editing width gives width 98, editing left gives left 1898.
	 */
	protected void setStateConstraints(java.lang.Object source,
			CameraState initState) {
		// The source tests let the edited value win, so the other field gives way.
		BaslerL320CState state = (BaslerL320CState) initState;
		if (source == ni_aoileft
				&& state.aoiLeft + state.aoiWidth > MAXWIDTH)
			state.aoiLeft = MAXWIDTH - state.aoiWidth;
		if (source == ni_aoiwidth
				&& state.aoiLeft + state.aoiWidth > MAXWIDTH)
			state.aoiWidth = MAXWIDTH - state.aoiLeft;
		// Catches an oversized sum when the source is neither AOI widget, for example a state just
		// loaded, by moving the left edge.
		if (state.aoiLeft + state.aoiWidth > MAXWIDTH)
			state.aoiLeft = MAXWIDTH - state.aoiWidth;
		// if either free-run mode:
		if ((state.expMode == IntX.CC(112, 102) || state.expMode == IntX.CC(101, 102))
				&& state.exposure >= state.lineperiod - 0.001) {
			if (source == ni_exposure)
				state.lineperiod = state.exposure + 0.001;
			else
				state.exposure = state.lineperiod - 0.001;
		}
	}

	// ----------------------------------------------------------------------------------------

	protected void camReset(boolean hard) throws SerialControlException {
		// reset command, second to last byte is the xor checksum
		byte[] cmd = { stx, 0x42, 0x02, 0x07, (byte) 0xcf, (byte) 0x88, etx };
		// Written directly rather than through xmt1, so no ack is awaited; after one second any
		// reply bytes are polled and thrown away so later queries start with an empty queue.
		rs232.xmt(cmd);
		logXmt(cmd);
		rs232.sleep(1000);
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		super.camReset(hard);
	}

	protected void camPreset(OutputStream stream, CameraState newstate,
			int preset) throws SerialControlException {
		// The cast requires a BaslerL320CState even though state is only passed on to the
		// superclass.
		BaslerL320CState state = (BaslerL320CState) newstate;
		int loadFactory = 0x1; // 0x1: factory settings
		// Device 0x45 with one data byte of 1; through xmt a NAK is only logged and the superclass
		// preset step still runs.
		xmt(null, 0x45, loadFactory, 1);
		super.camPreset(stream, state, preset);
	}

	protected void camDownloadID(CameraState newstate)
			throws SerialControlException {
		BaslerL320CState state = (BaslerL320CState) newstate;
		// Blanks every identification field first, so any value whose query fails or is logged
		// stays empty instead of keeping an earlier camera's value.
		state.controllerFirmware = "";
		state.controllerProtocol = "";
		state.fpgaFirmware = "";
		state.model = "";
		state.vendor = "";
		state.id = "";
		state.serial = "";
		try {
			// Three bytes: the first two become a two-character firmware string and the third the
			// protocol number.
			byte[] cmdq = queryByte(0x40, 3);
			if (cmdq.length >= 2) {
				// Each byte is shifted into a digit character by adding '0'; bytes 1 and 2 give
				// "12".
				char[] buf = { (char) (cmdq[0] + '0'), (char) (cmdq[1] + '0') };
				state.controllerFirmware = new String(buf);
			}
			if (cmdq.length >= 3)
				state.controllerProtocol = Integer.toString(cmdq[2]);
			byte[] cmdq2 = queryByte(0x41, 3);
			if (cmdq2.length >= 2) {
				char[] buf = { (char) (cmdq2[0] + '0'), (char) (cmdq2[1] + '0') };
				state.fpgaFirmware = new String(buf);
			}
			state.vendor = queryString(0x1, 16);
			state.model = queryString(0x2, 16);
			state.id = queryString(0x3, 16);
			state.serial = queryString(0x4, 16);
		} catch (SerialControlException e) {
			// Only errors with code -15 or lower abort the download; others are logged and the
			// superclass step still runs with whatever fields were filled.
			if (e.code <= -15)
				throw e;
			MuiSystem.theErrorLog.post(this, e);
		}
		super.camDownloadID(state);
	}

	/**
	 * Returns an empty array instead of throwing for errors above -15 such as a NAK (-8), so
	 * callers must check the length before indexing, as camDownloadID does.
	 */
	private byte[] queryByte(int device, int bits)
			throws SerialControlException {
		byte[] ret = new byte[0];
		try {
			ret = query(device, bits);
			return ret;
		} catch (SerialControlException e) {
			if (e.code <= -15)
				throw e;
			MuiSystem.theErrorLog.post(this, e);
			return new byte[0];
		} catch (NumberFormatException e) {
			throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse,
							Integer.toString(device, 16), new String(ret)));
		}
	}

	/**
	 * A failed query with code above -15 yields an empty string, so that identification field
	 * simply stays blank.
	 */
	private String queryString(int device, int bits)
			throws SerialControlException {
		byte[] ret = new byte[0];
		try {
			byte[] cmdq = query(device, bits);
			return new String(cmdq);
		} catch (SerialControlException e) {
			if (e.code <= -15)
				throw e;
			MuiSystem.theErrorLog.post(this, e);
			return "";
		}
	}

	/**
	 * Assembles the reply low byte first: bytes {0x10, 0x27, 0x00} give 0x2710 = 10000, which
	 * camDownloadState turns into an exposure of 10.000.
	 */
	private int queryInt(int device, int bits) throws SerialControlException {
		byte[] ret = new byte[0];
		try {
			ret = query(device, bits);
			int value = 0;
			// The bits argument counts bytes here, one per 8-bit shift; query guarantees ret has
			// exactly that many.
			for (int i = 0; i < bits; i++)
				value |= (((int) ret[i]) & 0xff) << (i * 8);
			return value;
		} catch (SerialControlException e) {
			if (e.code <= -15)
				throw e;
			MuiSystem.theErrorLog.post(this, e);
			return 0;
		} catch (NumberFormatException e) {
			throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse,
							Integer.toString(device, 16), new String(ret)));
		}
	}

	/**
	 * Builds a read request of stx, device, 0x80 plus the byte count, the XOR of those two, then
	 * etx, and returns the data bytes of the reply.
	 */
	private byte[] query(int device, int bits) throws SerialControlException {
		// Stale bytes are drained first so the first queued element after sending belongs to this
		// request.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		byte[] cmd = { stx, (byte) device, (byte) (0x80 + bits),
				(byte) (device ^ (0x80 + bits)), etx };
		rs232.xmt(cmd);
		logXmt(cmd);
		long now = System.currentTimeMillis();
		// Polls every 50 ms for up to one second and stops early on a leading NAK or once a full
		// reply, byte count plus 6, has arrived; for 3 data bytes that is 9 bytes.
		while (now + 1000 > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasByte0(nak)
					|| rs232.rcvHasData() >= 4 + bits + 1 + 1)
				break;
			rs232.sleep(50);
			if (pan_status != null)
				pan_status.tickle();
		}
		// Partial chunks are merged again after the loop, so a reply that finished arriving during
		// the last sleep is still read as one element.
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20,
					errorMessage(SerialControlException.mesgNoResponse,
							Integer.toString(device, 16)));
		byte[] ret = rs232
				.rcvQueueElementAt(0); /* use the first element in the queue */
		logRcv(ret);
		rs232.rcvQueueRemoveElementAt(0);
		// first byte should be ack, data starts at offset 4; confirm length
		if (ret[0] == nak || ret[0] == ack && ret.length != 4 + bits + 1 + 1)
			throw new SerialControlException(-8,
					errorMessage(SerialControlException.mesgNackBadUse,
							Integer.toString(device, 16)));
		// Anything that does not start with ACK reaches this check and is reported as a bad
		// response (-15), which callers always rethrow.
		if (ret[0] != ack || ret.length != 4 + bits + 1 + 1)
			throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse,
							Integer.toString(device, 16), new String(ret)));
		// Data starts at offset 4 of the reply and runs for the requested number of bytes.
		byte[] rc = new byte[bits];
		System.arraycopy(ret, 4, rc, 0, bits);
		return rc;
	}

	/**
	 * Error codes above -15, such as a NAK (-8), are posted to the log and swallowed so an upload
	 * continues with the next setting; -15, -20 and -22 still abort.
	 */
	private void xmt(OutputStream stream, int device, int data, int bits)
			throws SerialControlException {
		try {
			xmt1(stream, device, data, bits);
		} catch (SerialControlException e) {
			if (e.code <= -15)
				throw e;
			MuiSystem.theErrorLog.post(this, e);
		}
	}

	/**
	 * Frame layout is stx, device, byte count, data bytes low first, XOR checksum, etx. Example:
	 * device 0xa5, data 2, one byte gives {02, a5, 01, 02, a6, 03}, since 0xa5^0x01^0x02 is 0xa6.
	 */
	private void xmt1(OutputStream stream, int device, int data, int bits)
			throws SerialControlException {
		byte[] cmd = new byte[3 + bits + 1 + 1];
		cmd[0] = stx;
		cmd[1] = (byte) device;
		cmd[2] = (byte) bits;
		// The checksum starts as device XOR count and each data byte is XORed in as the loop
		// places it.
		cmd[3 + bits] = (byte) (cmd[1] ^ cmd[2]);
		for (int i = 0; i < bits; i++) {
			// The cast keeps only the low 8 bits, and shifting data right walks the value from the
			// low byte upward.
			cmd[3 + i] = (byte) data;
			data >>= 8;
			cmd[3 + bits] ^= cmd[3 + i];
		}
		cmd[3 + bits + 1] = etx;
		// With no stream the frame goes to the port and waits for a reply; with a stream it is
		// only written there and no reply is read.
		if (stream == null) {
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
			rs232.xmt(cmd);
			logXmt(cmd);
			long now = System.currentTimeMillis();
			while (now + 1000 > System.currentTimeMillis()) {
				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements();
				// Any single byte ends the wait, because a write reply only has to start with ACK
				// or NAK.
				if (rs232.rcvHasData() >= 1 /* response is coming in */)
					break;
				rs232.sleep(50);
				if (pan_status != null)
					pan_status.tickle();
			}
			rs232.rcvMergeElements();
			if (rs232.rcvQueueSize() == 0)
				throw new SerialControlException(-20,
						errorMessage(SerialControlException.mesgNoResponse,
								Integer.toString(device, 16)));
			byte[] ret = rs232.rcvQueueElementAt(0); // use the first element
														// in the queue
			logRcv(ret);
			rs232.rcvQueueRemoveElementAt(0);
			// first byte should be ack
			if (ret[0] == nak)
				throw new SerialControlException(-8,
						errorMessage(SerialControlException.mesgNackBadUse,
								Integer.toString(device, 16)));
			if (ret[0] != ack)
				throw new SerialControlException(-15,
						errorMessage(SerialControlException.mesgBadResponse,
								Integer.toString(device, 16), new String(ret)));
		} else {
			try {
				stream.write(cmd);
			} catch (IOException e) {
				// Stream failures become code -22, which is below -15, so xmt passes them on to
				// the caller.
				throw new SerialControlException(-22,
						errorMessage(SerialControlException.mesgIO, e.getMessage()));
			}
		}
	}

	protected int camUploadState(OutputStream stream, CameraState initNewer,
			CameraState initOlder) throws SerialControlException {
		// A null older state means send every setting; otherwise each group is sent only when one
		// of its fields differs.
		BaslerL320CState newer = (BaslerL320CState) initNewer;
		BaslerL320CState older = (BaslerL320CState) initOlder;
		if (older == null
				|| newer.testimage != older.testimage)
			xmt(stream, 0xa1, newer.testimage, 1);
		if (older == null
				|| newer.outputMode != older.outputMode)
			xmt(stream, 0xc0,
					newer.outputMode == 8 ? 1
							: newer.outputMode == 10 ? 0
									: 2, 1);
		if (older == null
				|| newer.expMode != older.expMode) {
			// Each exposure-mode code maps to one camera byte, 0, 2, 6, 4 or 5; a code not listed
			// here sends nothing.
			if (newer.expMode == IntX.CC(112, 102))
				xmt(stream, 0xa0, 0, 1);
			if (newer.expMode == IntX.CC(101, 102))
				xmt(stream, 0xa0, 2, 1);
			if (newer.expMode == IntX.CC(101, 120))
				xmt(stream, 0xa0, 6, 1);
			if (newer.expMode == IntX.CC(108, 120))
				xmt(stream, 0xa0, 4, 1);
			if (newer.expMode == IntX.CC(112, 120))
				xmt(stream, 0xa0, 5, 1);
		}
		if (older == null
				|| newer.exposure != older.exposure
				|| newer.lineperiod != older.lineperiod
				|| newer.expDischarge != older.expDischarge) {
			// Values are sent as thousandths, rounded to integers, in 3 bytes; the second command
			// carries the gap between period and exposure. Example: exposure 10.0 and period 12.5
			// send 10000 and 2500.
			xmt(stream, 0xa6, IntX.round((newer.exposure) * 1000.0), 3);
			xmt(stream, 0xa7,
					IntX.round((newer.lineperiod - newer.exposure)
							* 1000.0), 3);
		}
		if (older == null || newer.digitalShift != older.digitalShift)
			xmt(stream, 0xa5, newer.digitalShift, 1);
		if (older == null
				|| newer.aoiLeft != older.aoiLeft
				|| newer.aoiWidth != older.aoiWidth) {
			// Left and width are always sent as a pair, even if only one changed, since the camera
			// gets both 2-byte values together.
			xmt(stream, 0xa9, newer.aoiLeft, 2);
			xmt(stream, 0xab,
					newer.aoiWidth, 2);
		}
		if (older == null
				|| newer.gain[0] != older.gain[0]
				|| newer.gain[1] != older.gain[1]
				|| newer.gain[2] != older.gain[2]) {
			// Gain is converted with MathX.interpolateYtoX between the display range 4.5..34.5 and
			// the raw range 0..309, then rounded and sent as 2 bytes; camDownloadState reverses it
			// with interpolateXtoY using the same four numbers.
			xmt(stream, 0x80,
					IntX.round(MathX.interpolateYtoX(newer.gain[0], 0.0,
							309.0, 4.5, 34.5)), 2);
			xmt(stream, 0x81,
					IntX.round(MathX.interpolateYtoX(newer.gain[1], 0.0,
							309.0, 4.5, 34.5)), 2);
			xmt(stream, 0x82,
					IntX.round(MathX.interpolateYtoX(newer.gain[2], 0.0,
							309.0, 4.5, 34.5)), 2);
		}
		if (older == null
				|| newer.offset[0] != older.offset[0]
				|| newer.offset[1] != older.offset[1]
				|| newer.offset[2] != older.offset[2]) {
			// Offsets need no conversion and go out as 2-byte integers per channel.
			xmt(stream, 0x84, newer.offset[0], 2);
			xmt(stream, 0x85, newer.offset[1], 2);
			xmt(stream, 0x86, newer.offset[2], 2);
		}
		return super.camUploadState(stream, newer, older);
	}

	protected void camDownloadState(CameraState newstate)
			throws SerialControlException {
		BaslerL320CState state = (BaslerL320CState) newstate;
		try {
			state.testimage = queryInt(0xa1, 1);
			// Reverses the camUploadState mapping: 0 gives 10, 1 gives 8, 2 gives 0x308; any other
			// reply stores 0, which matches no output-mode list item.
			switch (queryInt(0xc0, 1)) {
			case 0:
				state.outputMode = 10;
				break;
			case 1:
				state.outputMode = 8;
				break;
			case 2:
				state.outputMode = 0x308;
				break;
			default:
				state.outputMode = 0;
				break;
			}
			state.exposure = queryInt(0xa6, 3) / 1000D;
			// The camera holds the gap between period and exposure, so the period is rebuilt by
			// adding it to the exposure just read.
			state.lineperiod = state.exposure + queryInt(0xa7, 3) / 1000D;
			state.digitalShift = queryInt(0xa5, 1); // range 0..3
			state.aoiLeft = queryInt(0xa9, 2);
			state.aoiWidth = queryInt(0xab, 2);
			// queryInt returns 0 for a failure it only logs, so a NAKed gain query reads back as
			// the low end of the range, 4.5.
			state.gain[0] = MathX.interpolateXtoY(queryInt(0x80, 2), 0.0, 309.0,
					4.5, 34.5);
			state.gain[1] = MathX.interpolateXtoY(queryInt(0x81, 2), 0.0, 309.0,
					4.5, 34.5);
			state.gain[2] = MathX.interpolateXtoY(queryInt(0x82, 2), 0.0, 309.0,
					4.5, 34.5);
			state.offset[0] = queryInt(0x84, 2); // range 0..1023
			state.offset[1] = queryInt(0x85, 2);
			state.offset[2] = queryInt(0x86, 2);
		} catch (SerialControlException e) {
			throw e;
		}
		super.camDownloadState(state);
	}

	// -----------------------------------------------------------------------------

	public void muiAction(Object source, Object p2, Object p3) {
		// Only input widgets cause a re-read of widget values; other sources such as buttons go
		// straight to muiAction1.
		if (source instanceof MuiInput)
			getMuiInput(source);
		super.muiAction1(source, p2);
	}

	public void setState(BaslerL320CState state) {
		// An equal state returns at once, so nothing is copied or pushed to the camera.
		if (this.state.equals(state))
			return;
		state.copy(state, this.state);
		// The held state object is passed on after the copy, so the superclass sees the caller's
		// values.
		super.setCameraState(this.state);
	}

	public BaslerL320CState getState() {
		// Returns the result of clone rather than the held object, so the caller works on a
		// separate BaslerL320CState.
		return (BaslerL320CState) this.state.clone();
	}

	// -----------------------------------------------------------------------------

} // end class
