/*
 * Serves as the serial-port control panel for a line-scan camera that comes in three type codes,
 * 194, 198 and 202, and keeps a SentechFSC8KU7DCLState in step with both the widgets and the
 * camera registers. The constructor builds the widgets, fills the model-dependent output-mode
 * list, then lays everything out in cards and opens the port. When an input changes, getMuiInput
 * copies widget values into state, and setStateConstraints and setMuiConstraints resolve conflicts
 * between settings. camUploadState then sends only the registers whose fields differ from the
 * previous state, through send and send1. query and query1 read single registers back, and
 * camDownloadDataStream decodes a stream of saved write frames. The info helpers and the two
 * output-mode mapping tables turn the camera type and output mode into the timing constants and
 * device codes used by both directions.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Widget fields are named by kind: lst_ for drop-down lists, ni_ for numeric inputs, gon_ for a
 * bit-group display. The inherited state object, port and buttons come from the base class.
 */
class SentechFSC8KU7DCLControl extends CameraControlRS232 {

	MuiCard card;
	/**
	 * Holds two faces, an empty panel and the "Exposure & Rate" box. setMuiDisable and showAndTell
	 * show the box on every card except "Port".
	 */
	MuiFlip flp_panexp;
	MuiListInput lst_testpattern, lst_bits, lst_cameraType, lst_expMode, lst_syncMode, lst_analogGain, lst_outputMode;
	MuiNumInput ni_exposure, ni_lineperiod, ni_chatterperiod, ni_digitalGain, ni_aoiLeft, ni_aoiWidth;
	MuiListInput lst_comMode, lst_ffcMode;

	/**
	 * Shows the same ffcStatus value as ni_ffcStatus, split into the five flag bits 16, 8, 4, 2
	 * and 1.
	 */
	MuiGOnInput gon_ffcStatus;
	MuiNumInput ni_ffcStatus, ni_ffcGainTarget, ni_ffcOffsTarget;
	/**
	 * Stores the second model string from the constructor. No method shown here reads it.
	 */
	String cameraModel;
	// passed as the stream to mark commands that write to the camera's EEPROM
	OutputStream osEepromFlag = new ByteArrayOutputStream();
	static final boolean enableQuery = false;

	public SentechFSC8KU7DCLControl(MuiInputee inputee, SentechFSC8KU7DCLState state, SerialControlParms parms,
			String model1, String model2, SerialControl option, int flags) {
		// The serial settings handed to super are overwritten just below, so this camera always
		// runs with the fixed line settings set here.
		super(inputee, state, model1, parms, 0x38BD, "NoMinUpDown,NoFullUpDown", option);
		this.cameraModel = model2;
		// fixFor is applied to the model string before any widget reads state, so the widgets are
		// built from the adjusted values.
		state.fixFor(model2);

		parms.baud = 115200;
		parms.bits = 8;
		parms.parity = (int) 'n';
		parms.stopbits = 10;
		parms.flow = 0;
		// pck_rs232parm is refreshed after the fields are set so the port panel shows the forced
		// values.
		pck_rs232parm.setParms(parms);

		MoiFrases msg = new MoiFrases(this.getClass());

		String id = "Identification, as reported by the camera.";
		String stat = "Status, as reported by the camera.";
		String mfr = "See the Sentech camera's manual for more information.";
		String set = "Adjustment of the camera's operating mode.";

		{
			// Display only. setMuiDisable never activates it. It shows queriedCameraType, the raw
			// reply to the identification query in camDownloadID, and not the cameraType that
			// drives the output-mode list. Item 0 covers an empty or failed reply.
			lst_cameraType = new MuiListInput(this, new RefIntVar(state.queriedCameraType), msg, "Camera Type",
					MuiStyle.intWidth, true, -2147483640);
			// The item values are the type codes that camDownloadID reads from register 0 and that
			// setMuiConfiguration, outputModeToDN and the info helpers branch on.
			lst_cameraType.addItem(msg, "", 0x00);
			lst_cameraType.addItem(msg, "FS-C2KU7DCL", 194);
			lst_cameraType.addItem(msg, "FS-C4KU7DCL", 198);
			lst_cameraType.addItem(msg, "FS-C8KU7DCL", 202);
			lst_cameraType.fixVar();
			lst_cameraType.setTip(msg, id + "  " + mfr);
		}
		{
			lst_testpattern = new MuiListInput(this, new RefIntVar(state.testpattern), msg, "Test Pattern",
					MuiStyle.intWidth, true, 0);
			lst_testpattern.addItem(msg, "Disabled", 0);
			lst_testpattern.addItem(msg, "Sawtooth", 1);
			lst_testpattern.addItem(msg, "Triangle", 2);
			lst_testpattern.addItem(msg, "Gray Scale", 3);
			lst_testpattern.addItem(msg, "Moving Sawtooth", 4);
			lst_testpattern.fixVar();
			lst_testpattern.setTip(msg, set + "  " + mfr);
		}

		{
			lst_bits = new MuiListInput(this, new RefIntVar(state.bits), msg, "Video Out", MuiStyle.intWidth, true, 0);
			lst_bits.addItem(msg, "8 Bits", 8);
			lst_bits.addItem(msg, "10 Bits", 10);
			lst_bits.fixVar();
			lst_bits.setTip(msg, set + "  " + mfr);
		}

		{
			// The item values 108, 102 and 112 are the internal codes for the exposure modes.
			// camUploadState maps them to register 16 values 0, 1 and 2, and camDownloadDataStream
			// maps them back.
			lst_expMode = new MuiListInput(this, new RefIntVar(state.expMode), msg, "Exposure Mode", MuiStyle.intWidth,
					true, 0);
			lst_expMode.addItem(msg, "Line", 108);
			lst_expMode.addItem(msg, "Programmed", 102);
			lst_expMode.addItem(msg, "Pulse Width", 112);
			lst_expMode.fixVar();
			lst_expMode.setTip(msg, set + "  " + mfr);
		}
		{
			// Sync codes 105 and 120 go to register 17 as 2 and 1. setStateConstraints only allows
			// 105 together with exposure mode 108.
			lst_syncMode = new MuiListInput(this, new RefIntVar(state.syncMode), msg, "Sync Mode", MuiStyle.intWidth, true,
					0);
			lst_syncMode.addItem(msg, "Internal", 105);
			lst_syncMode.addItem(msg, "External", 120);
			lst_syncMode.fixVar();
			lst_syncMode.setTip(msg, set + "  " + mfr);
		}
		{
			// Enabled only in exposure mode 102. setMuiConstraints replaces these bounds once the
			// camera type and output mode are known.
			ni_exposure = new MuiNumInput(this, msg, "Exposure", null, new RefDblVar(state.exposure), new MoiConstraintDblTime(
					0.0, 1E09, 'g'), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.),
					MuiStyle.intWidth, -732889088);
			ni_exposure.setTip(msg, set + "  " + mfr);

		}

		{
			// Enabled only with sync code 105. Its bounds are replaced in setMuiConstraints from
			// the line-timing constants of the current output mode.
			ni_lineperiod = new MuiNumInput(this, msg, "Line Period", null, new RefDblVar(state.lineperiod),
					new MoiConstraintDblTime(0.0, 1E09, 'g'), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131079, 2, 2),
					new MoiIncDecDbl(1.), MuiStyle.intWidth, -732889088);
			ni_lineperiod.setTip(msg, set + "  " + mfr);
		}

		{
			// Enabled only with sync code 120. camUploadState divides it by infoClockPeriod to get
			// the one-byte register 150 value.
			ni_chatterperiod = new MuiNumInput(this, msg, "Anti-Jitter Period", null, new RefDblVar(state.chatterperiod),
					new MoiConstraintDblTime(0.0, 1E09), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
					new MoiIncDecDbl(1.), MuiStyle.intWidth, -1069481984);
			ni_chatterperiod.setTip(msg, set + "  " + mfr);

		}

		{
			// Only two gains exist. Register 52 gets 0 for ×1 and 1 for anything else.
			lst_analogGain = new MuiListInput(this, new RefIntVar(state.analogGain), msg, "Analog Gain", MuiStyle.intWidth,
					true, 0);
			lst_analogGain.addItem(msg, "\u00d71", 1);
			lst_analogGain.addItem(msg, "\u00d74", 4);
			lst_analogGain.fixVar();
			lst_analogGain.setTip(msg, set + "  " + mfr);

		}

		{
			// The upper bound 1 + 255/64 = 4.984375 keeps (gain − 1) × 64 within one byte (0 to
			// 255) for register 49. Steps of 0.1 are later rounded to the nearest 1/64.
			ni_digitalGain = new MuiNumInput(this, msg, "Digital Gain", null, new RefDblVar(state.digitalGain),
					new MoiConstraintDbl(1., 1 + 0xff / 64.), new MoiStrDbl(102, 1, MuiStyle.intWidth),
					new MoiIncDecDbl(0.1), MuiStyle.intWidth, -732889088);
			ni_digitalGain.setUnits(msg, "x");
			ni_digitalGain.setTip(msg, set + "  " + mfr);
		}

		{
			btn_saveEeprom[0] = new CamSaveEepromButton(0, this, msg, "Save Settings", 0, 64);
			btn_loadEeprom[0] = new CamLoadEepromButton(0, this, msg, "Load Settings", 0, 64);
			btn_loadEeprom[0].setTip(msg, set + "  " + mfr);
			btn_saveEeprom[0].setTip(msg, set + "  " + mfr);

			// This toggle starts at 0 and is not tied to any state field.
			on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0), -1, 1, msg, "Unlock Saves", true, true, 48);
			on_saveEepromEnable.setTip(msg,
					"A write-protect for the Save Power-up Settings button, preventing unintentional modification of previously saved settings.");

			btn_camPresets[0] = new CamPresetsButton(0, this, msg, "Load Factory Defaults");
			btn_camPresets[0].setTip(msg, set + "  " + mfr);

		}
		{
			// setMuiConfiguration clears this list and refills it from cameraType during the
			// constructor, so the single item added here does not survive construction.
			lst_outputMode = new MuiListInput(this, new RefIntVar(state.outputMode), msg, "Output Mode", MuiStyle.intWidth,
					true, 32);
			lst_outputMode.addItem(msg, "8Tap, 85MHz, Raw Direct, 9Bit", IntX.CCCC(8, 85, 'D', 12));
			lst_outputMode.setTip(msg, set + "  " + mfr);

		}

		{
			// Left edge and width both move in steps of 2. Their bounds leave room for a minimum
			// width of 2 inside MAXAOIWIDTH. setStateConstraints also clamps their sum.
			ni_aoiLeft = new MuiNumInput(this, msg, "AOI Left", null, new RefIntVar(state.aoiLeft), new MoiConstraintLong(0,
					state.MAXAOIWIDTH - 2), new MoiStrLong(10), new MoiIncDecLong(2), MuiStyle.intWidth, -1069481984);

			ni_aoiWidth = new MuiNumInput(this, msg, "AOI Width", null, new RefIntVar(state.aoiWidth), new MoiConstraintLong(
					2, state.MAXAOIWIDTH), new MoiStrLong(10), new MoiIncDecLong(2), MuiStyle.intWidth, -1069481984);

			ni_aoiLeft.setTip(msg, set + "  " + mfr);
			ni_aoiWidth.setTip(msg, set + "  " + mfr);

		}
		{
			lst_comMode = new MuiListInput(this, new RefIntVar(state.comMode), msg, "Communication Mode", MuiStyle.intWidth, true,
					0);
			lst_comMode.addItem(msg, "Normal", 0);
			lst_comMode.addItem(msg, "Specific", 1);
			lst_comMode.fixVar();
			lst_comMode.setTip(msg, set + "  " + mfr);
		}
		{
			// Read-only. ffcStatus is filled only by queries of register 183, in camStatus,
			// camCommand and camDownloadID, never by upload.
			ni_ffcStatus = new MuiNumInput(this, msg, "FFC Status", null, new RefIntVar(state.ffcStatus), null,
					new MoiStrLong(16), null, MuiStyle.intWidth, false, 3);
			ni_ffcStatus.setTip(msg, stat + "  " + mfr);

			gon_ffcStatus = new MuiGOnInput(this, new RefIntVar(state.ffcStatus), true, 131120);
			gon_ffcStatus.addItem(msg, "Dark image is 0", 16, 16, true);
			gon_ffcStatus.addItem(msg, "White image higher than Target", 8, 8, true);
			gon_ffcStatus.addItem(msg, "White image lower than Target", 4, 4, true);
			gon_ffcStatus.addItem(msg, "Dark image higher than Max Offset", 2, 2, true);
			gon_ffcStatus.addItem(msg, "Dark image lower than Black Level", 1, 1, true);
			gon_ffcStatus.setTip(msg, stat + "  " + mfr);
			// Pressing it runs camStatus, which re-reads register 183 into ffcStatus.
			btn_camStatus[0] = new CamStatusButton(0, this, msg, "Update Status", 0, 32832);
			btn_camStatus[0].setTip(msg, stat + "  " + mfr);

		}
		{
			// Both targets are one-byte values (0 to 255) sent to registers 136 and 138.
			ni_ffcGainTarget = new MuiNumInput(this, msg, "FFC Gain Target", null, new RefIntVar(state.ffcGainTarget),
					new MoiConstraintLong(0, 0xff), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
					-1069481984);
			ni_ffcGainTarget.setTip(msg, set + "  " + mfr);

			ni_ffcOffsTarget = new MuiNumInput(this, msg, "FFC Offs Target", null, new RefIntVar(state.ffcOffsTarget),
					new MoiConstraintLong(0, 0xff), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
					-1069481984);
			ni_ffcOffsTarget.setTip(msg, set + "  " + mfr);

		}
		{
			// The item value is written unchanged to register 129. camCommand also writes the
			// values 5 and 6 to that register.
			lst_ffcMode = new MuiListInput(this, new RefIntVar(state.ffcMode), msg, "FFC Mode", MuiStyle.intWidth, true,
					0);
			lst_ffcMode.addItem(msg, "Off", 0);
			lst_ffcMode.addItem(msg, "Gain+Offset Correction", 1);
			lst_ffcMode.addItem(msg, "Offset Correction", 7);
			lst_ffcMode.addItem(msg, "Output FFC Value", 2);
			lst_ffcMode.fixVar();
			lst_ffcMode.setTip(msg, set + "  " + mfr);
		}
		{
			// The index passed to each button is the `which` value that camCommand branches on.
			// Keep indexes and branches in step.
			btn_camCommand[0] = new CamCommandButton(0, this, msg, "Auto FFC Gain Calculate", 0, 32832);
			btn_camCommand[1] = new CamCommandButton(1, this, msg, "Auto FFC Offset Calculate", 0, 32832);
			btn_camCommand[2] = new CamCommandButton(2, this, msg, "Clear FFC Gain Data", 0, 32832);
			btn_camCommand[3] = new CamCommandButton(3, this, msg, "Clear FFC Offset Data", 0, 32832);
			btn_camCommand[4] = new CamCommandButton(4, this, msg, "Load Factory FFC Gain Defaults", 0, 32832);

			btn_camCommand[0].setTip(msg, set + "  " + mfr);
			btn_camCommand[1].setTip(msg, set + "  " + mfr);
			btn_camCommand[2].setTip(msg, set + "  " + mfr);
			btn_camCommand[3].setTip(msg, set + "  " + mfr);
			btn_camCommand[4].setTip(msg, set + "  " + mfr);
		}

		// This order matters. The output-mode list must be filled first, because the constraint
		// passes read outputMode, and the line-period bounds come from timing constants that
		// depend on it.
		setMuiConfiguration(state, false);
		getMuiInput(state, null);
		setMuiConstraints(null, state);
		setStateConstraints(null, state);

		MuiPanel panConfig, panExp, panMode, panGain, panFFC, panAOI, panMisc, panStatus;
		{
			// Each widget takes the next row (y = -1) in one right-aligned column.
			MuiPanel pan = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
			panConfig = pan;
		}

		{
			// Each number input sits above its scroll control, which spans two columns and
			// stretches horizontally.
			MuiPanel pan = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_exposure);
			AwtX.gridBagAdd(pan, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));

			AwtX.gridBagAdd(pan, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_lineperiod);
			AwtX.gridBagAdd(pan, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_lineperiod.getScrollPot(), new Insets(0, 0, 0, 0));
			panExp = pan;
		}

		{
			MuiPanel pan = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan, 0, -1, 3, 1, GridBagConstraints.EAST, lst_analogGain);
			AwtX.gridBagAdd(pan, 0, -1, 2, 1, GridBagConstraints.EAST, ni_digitalGain);
			AwtX.gridBagAdd(pan, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_digitalGain.getScrollPot(), new Insets(0, 0, 0, 0));
			panGain = pan;
		}

		{
			MuiPanel pan = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan, 0, -1, 3, 1, GridBagConstraints.EAST, lst_outputMode);
			AwtX.gridBagAdd(pan, 0, -1, 3, 1, GridBagConstraints.EAST, lst_syncMode);
			AwtX.gridBagAdd(pan, 0, -1, 3, 1, GridBagConstraints.EAST, lst_expMode);
			AwtX.gridBagAdd(pan, 0, -1, 3, 1, GridBagConstraints.EAST, ni_chatterperiod);
			AwtX.gridBagAdd(pan, 0, -1, 3, 1, GridBagConstraints.EAST, lst_bits);
			panMode = pan;
		}
		{
			// This empty panel is replaced by the AOI panel built further down before the cards
			// are added.
			MuiPanel pan = new MuiPanel(new GridBagLayout());
			panAOI = pan;
		}
		{
			MuiPanel pan = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ffcMode);
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ffcGainTarget);
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ffcOffsTarget);
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[0], MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[1]);
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[2]);
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[3]);
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[4]);
			panFFC = pan;
		}
		{
			MuiPanel pan = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan, 0, -1, 3, 1, GridBagConstraints.EAST, lst_cameraType);
			AwtX.gridBagAdd(pan, 0, -1, 3, 1, GridBagConstraints.EAST, lst_testpattern, MuiStyle.getScaledVerticalInsets());
			panMisc = pan;
		}
		{
			MuiPanel pan = new MuiPanel(new GridBagLayout());

			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiLeft);
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiWidth);
			panAOI = pan;
		}
		{
			MuiPanel pan = new MuiPanel(new GridBagLayout());

			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ffcStatus);
			AwtX.gridBagAdd(pan, 0, -1, 1, 5, GridBagConstraints.EAST, gon_ffcStatus, MuiStyle.getScaledVerticalInsets(25));
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camStatus[0], MuiStyle.getScaledVerticalInsets());
			panStatus = pan;
		}

		// The cards are added in this order, which fixes the indexes harvestCameraSettings walks.
		// "Port" is the first card.
		card = new MuiCard(this, 589824);
		card.addCard(msg, "Port", "CamPort", "Communication", panConfig);
		card.addCard(msg, "Gain", "CamGain", "Gain & Clamp", panGain);
		card.addCard(msg, "Mode", "CamMode", "Mode", panMode);
		card.addCard(msg, "AOI", "CamAOI", "Area of Interest", panAOI);
		card.addCard(msg, "FFC", "CamFFC", "Flat Field Correction", panFFC);
		card.addCard(msg, "Stat", "CamStat", "Status", panStatus);
		card.addCard(msg, "Misc", "CamMisc", "Miscellaneous", panMisc);

		// The false face is an empty panel shown while the "Port" card is selected. The true face
		// holds the exposure controls.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(msg, "Exposure & Rate", panExp, 3407872, 0.5));

		// The cards go at the top, the exposure box in the centre, and the inherited status panel
		// at the bottom.
		swingSetLayout(new BorderLayout());
		swingAdd("North", card);
		swingAdd("Center", flp_panexp);
		swingAdd("South", new MuiBox1(pan_status, 3407872));

		// Bit 0x2000 of flags stops the port from being opened during construction.
		if ((flags & NOSHOWANDTELL) == 0) {
			showAndTell();
		}
	}

	/**
	 * Refreshes widget enabling, opens the port, and on success moves the view off the "Port" card
	 * so that working controls show first.
	 */
	public void showAndTell() {
		setMuiDisable(state);
		rs232open(true);
		try {
			// If the port did not open and the control is not offline, the view stays on "Port" so
			// the user can fix the settings. An IllegalArgumentException from the card lookup just
			// skips the switch.
			if (isChannelOpenOrOffline()) {
				if (card.getCurrentCardName().equals("Port")) {
					card.setCard("Gain");
					flp_panexp.setFlip(true);
				}
			}
		} catch (IllegalArgumentException e) {
		}

	}

	/**
	 * Collects settings from the exposure box and then from each card. The loop stops on the
	 * IllegalArgumentException that getCardComponent throws past the last card.
	 */
	@Override
	protected void harvestCameraSettings(RefString rs, Object params[]) {
		Component flips[] = new Component[] {};

		snapSettings(rs, params, flp_panexp, flips);
		try {
			// Starting at index 1 skips the card at index 0, which is "Port", so communication
			// settings are not included.
			int i = 1;
			while (true) {
				snapSettings(rs, params, card.getCardComponent(i), flips);
				i++;
			}
		} catch (IllegalArgumentException e) {
			// no more cards
		}
	}

	/**
	 * Recomputes which widgets can be edited from the connection state and the interlocks between
	 * settings, then updates the Stat highlight and the exposure face before the base class adds
	 * its own rules.
	 */
	@Override
	protected void setMuiDisable(CameraState state) {
		SentechFSC8KU7DCLState ccvs = (SentechFSC8KU7DCLState) state;
		// `any` is true when the port is open or the control is offline. With it false, every
		// widget here is inactive.
		boolean any = isChannelOpenOrOffline();
		isChannelOpen();

		// The second argument is 3 when connected and 0 otherwise. It is used for the read-only
		// displays that are never editable.
		lst_cameraType.setActive(false, any ? 3 : 0);
		lst_testpattern.setActive(any, 0);
		// 10-bit output is offered only when bit 0x10 of outputMode's top byte is set.
		// setStateConstraints resets bits to 8 when that bit is clear.
		lst_bits.setActive(any && ((ccvs.outputMode >> 24) & 0x10) != 0, any ? 4 : 0);
		ni_ffcStatus.setActive(false, any ? 3 : 0);
		gon_ffcStatus.setActive(false, any ? 3 : 0);

		lst_expMode.setActive(any, 0);
		lst_outputMode.setActive(any, 0);

		lst_syncMode.setActive(any, 0);
		lst_comMode.setActive(any, 0);
		lst_ffcMode.setActive(any, 0);
		lst_analogGain.setActive(any, 0);

		ni_digitalGain.setActive(any, 0);
		// Each timing field is active only in the mode that uses it. Exposure needs mode 102, line
		// period needs sync 105, and anti-jitter needs sync 120. This matches the choice of value
		// camUploadState writes to register 32.
		ni_exposure.setActive(any && (ccvs.expMode == 102), 0);
		ni_lineperiod.setActive(any && (ccvs.syncMode == 105), 0);
		ni_chatterperiod.setActive(any && (ccvs.syncMode == 120), 0);

		// Bit 0x20 of outputMode's top byte marks AOI modes. Outside them setStateConstraints sets
		// left and width itself, so both fields are locked.
		boolean bAoi = (ccvs.outputMode >> 24 & 0x20) != 0;

		ni_aoiWidth.setActive(any && bAoi, 0);
		ni_aoiLeft.setActive(any && bAoi, 0);

		ni_ffcGainTarget.setActive(any, 0);
		ni_ffcOffsTarget.setActive(any, 0);
		// The FFC command buttons act on the camera directly, so they also need a control mode
		// other than OFFLINE.
		btn_camCommand[0].setActive(any && ccvs.ctrlmode != CameraState.OFFLINE, 0);
		btn_camCommand[1].setActive(any && ccvs.ctrlmode != CameraState.OFFLINE, 0);
		btn_camCommand[2].setActive(any && ccvs.ctrlmode != CameraState.OFFLINE, 0);
		btn_camCommand[3].setActive(any && ccvs.ctrlmode != CameraState.OFFLINE, 0);
		btn_camCommand[4].setActive(any && ccvs.ctrlmode != CameraState.OFFLINE, 0);

		// The mask 0x1f covers the five flag bits shown in gon_ffcStatus. Any flag set marks the
		// Stat card.
		card.setHighlightColor("Stat", any && (ccvs.ffcStatus & 0x1f) != 0);
		try {
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		} catch (IllegalArgumentException e) {
		}

		super.setMuiDisable(ccvs);
	}

	/**
	 * Status is the single byte at register 183. query throws after its retries if the camera does
	 * not answer.
	 */
	@Override
	protected void camStatus(OutputStream os, CameraState state, int which) throws SerialControlException {
		SentechFSC8KU7DCLState ccvs = (SentechFSC8KU7DCLState) state;
		ccvs.ffcStatus = query(false, 183, 1);
	}

	/**
	 * which follows the btn_camCommand indexes. Commands 0 and 1 write 5 or 6 to register 129 and
	 * then re-read status register 183. Commands 2 to 4 write 16, 2 or 8 to register 224. Any
	 * other value sends nothing. The result is always 0.
	 */
	@Override
	protected int camCommand(OutputStream os, CameraState state, int which) throws SerialControlException {
		SentechFSC8KU7DCLState ccvs = (SentechFSC8KU7DCLState) state;
		if (which == 0) {
			send(os, 129, 1, 5);
			ccvs.ffcStatus = query(false, 183, 1);
		}
		if (which == 1) {
			send(os, 129, 1, 6);
			ccvs.ffcStatus = query(false, 183, 1);
		}
		if (which == 2) {
			send(os, 224, 1, 16);
		}
		if (which == 3) {
			send(os, 224, 1, 2);
		}
		if (which == 4) {
			send(os, 224, 1, 8);
		}
		return 0;
	}

	/**
	 * Rebuilds the output-mode list for the current cameraType and re-applies AOI bounds. A type
	 * other than 194, 198 or 202 leaves the list empty, and nothing else here changes for it.
	 */
	@Override
	protected void setMuiConfiguration(CameraState c, boolean firsttime) {
		SentechFSC8KU7DCLState state = (SentechFSC8KU7DCLState) c;
		MoiFrases msg = new MoiFrases(this.getClass());

		// the offered output modes depend on the camera model
		state.fixFor(state.cameraType);

		// The list is cleared first, so a change of camera type never leaves items from the
		// previous type.
		lst_outputMode.removeAll();
		// Each item value must match an entry in outputModeToDN and dnToOutputMode for the same
		// type, or upload posts "Invalid Output Mode" and download ignores the code. The last
		// argument of each item differs between the three types.
		if (state.cameraType == 202) {
			lst_outputMode.addItem(msg, "6Tap, 85MHz, RGB (VP1), 9Bit", IntX.CCCC(6, 85, '1', 12));
			lst_outputMode.addItem(msg, "6Tap, 80MHz, RGB (VP1)", IntX.CCCC(6, 80, '1', 12));
			lst_outputMode.addItem(msg, "6Tap, 50MHz, RGB (VP1)", IntX.CCCC(6, 50, '1', 12));
			lst_outputMode.addItem(msg, "3Tap, 85MHz, RGB (VP1)", IntX.CCCC(19, 85, '1', 12));
			lst_outputMode.addItem(msg, "3Tap, 80MHz, RGB (VP1)", IntX.CCCC(19, 80, '1', 12));
			lst_outputMode.addItem(msg, "3Tap, 50MHz, RGB (VP1)", IntX.CCCC(19, 50, '1', 12));

			lst_outputMode.addItem(msg, "6Tap, 85MHz, RGB (VP2)", IntX.CCCC(6, 85, '2', 13));
			lst_outputMode.addItem(msg, "6Tap, 80MHz, RGB (VP2)", IntX.CCCC(6, 80, '2', 13));
			lst_outputMode.addItem(msg, "6Tap, 50MHz, RGB (VP2)", IntX.CCCC(6, 50, '2', 13));
			lst_outputMode.addItem(msg, "3Tap, 85MHz, RGB (VP2)", IntX.CCCC(19, 85, '2', 13));
			lst_outputMode.addItem(msg, "3Tap, 80MHz, RGB (VP2)", IntX.CCCC(19, 80, '2', 13));
			lst_outputMode.addItem(msg, "3Tap, 50MHz, RGB (VP2)", IntX.CCCC(19, 50, '2', 13));

			lst_outputMode.addItem(msg, "8Tap, 85MHz, Raw Color, 9Bit", IntX.CCCC(8, 85, 'C', 12));
			lst_outputMode.addItem(msg, "8Tap, 80MHz, Raw Color", IntX.CCCC(8, 80, 'C', 12));
			lst_outputMode.addItem(msg, "8Tap, 50MHz, Raw Color", IntX.CCCC(8, 50, 'C', 12));
			lst_outputMode.addItem(msg, "4Tap, 85MHz, Raw Color", IntX.CCCC(20, 85, 'C', 12));
			lst_outputMode.addItem(msg, "4Tap, 80MHz, Raw Color", IntX.CCCC(20, 80, 'C', 12));
			lst_outputMode.addItem(msg, "4Tap, 50MHz, Raw Color", IntX.CCCC(20, 50, 'C', 12));

			lst_outputMode.addItem(msg, "8Tap, 85MHz, Raw Direct, 9Bit", IntX.CCCC(8, 85, 'D', 12));
			lst_outputMode.addItem(msg, "8Tap, 80MHz, Raw Direct", IntX.CCCC(8, 80, 'D', 12));
			lst_outputMode.addItem(msg, "8Tap, 50MHz, Raw Direct", IntX.CCCC(8, 50, 'D', 12));
			lst_outputMode.addItem(msg, "4Tap, 85MHz, Raw Direct", IntX.CCCC(20, 85, 'D', 12));
			lst_outputMode.addItem(msg, "4Tap, 80MHz, Raw Direct", IntX.CCCC(20, 80, 'D', 12));
			lst_outputMode.addItem(msg, "4Tap, 50MHz, Raw Direct", IntX.CCCC(20, 50, 'D', 12));
			lst_outputMode.addItem(msg, "2Tap, 85MHz, Raw Direct", IntX.CCCC(18, 85, 'D', 12));
			lst_outputMode.addItem(msg, "2Tap, 80MHz, Raw Direct", IntX.CCCC(18, 80, 'D', 12));
			lst_outputMode.addItem(msg, "2Tap, 50MHz, Raw Direct", IntX.CCCC(18, 50, 'D', 12));

			lst_outputMode.addItem(msg, "3Tap, 80MHz, AOI RGB (VP1)", IntX.CCCC(51, 80, '1', 12));
			lst_outputMode.addItem(msg, "3Tap, 50MHz, AOI RGB (VP1)", IntX.CCCC(51, 50, '1', 12));
			lst_outputMode.addItem(msg, "2Tap, 80MHz, AOI Raw Direct", IntX.CCCC(50, 80, 'D', 12));
			lst_outputMode.addItem(msg, "2Tap, 50MHz, AOI Raw Direct", IntX.CCCC(50, 50, 'D', 12));
			lst_outputMode.addItem(msg, "4Tap, 80MHz, AOI Raw Color", IntX.CCCC(52, 80, 'C', 12));
			lst_outputMode.addItem(msg, "4Tap, 50MHz, AOI Raw Color", IntX.CCCC(52, 50, 'C', 12));

			lst_outputMode.addItem(msg, "8Tap, 80MHz, Raw Dual Line", IntX.CCCC(8, 80, 'L', 12));
			lst_outputMode.addItem(msg, "8Tap, 50MHz, Raw Dual Line", IntX.CCCC(8, 50, 'L', 12));

			lst_outputMode.addItem(msg, "6Tap, 25MHz, RGB", IntX.CCCC(6, 25, 'R', 12));

			// fixVar is called only after the full list is built, so the selection can be checked
			// against every item.
			lst_outputMode.fixVar();

			// MAXAOIWIDTH is read after fixFor has run on the camera type, so the bounds use
			// whatever value that call leaves.
			ni_aoiWidth.setConstraintsAndFix(new MoiConstraintLong(2, state.MAXAOIWIDTH));
			ni_aoiLeft.setConstraintsAndFix(new MoiConstraintLong(0, state.MAXAOIWIDTH - 2));

		}

		// Same layout as type 202, with the last argument lowered by one in every item.
		if (state.cameraType == 198) {
			lst_outputMode.addItem(msg, "6Tap, 85MHz, RGB (VP1), 9Bit", IntX.CCCC(6, 85, '1', 11));
			lst_outputMode.addItem(msg, "6Tap, 80MHz, RGB (VP1)", IntX.CCCC(6, 80, '1', 11));
			lst_outputMode.addItem(msg, "6Tap, 50MHz, RGB (VP1)", IntX.CCCC(6, 50, '1', 11));
			lst_outputMode.addItem(msg, "3Tap, 85MHz, RGB (VP1)", IntX.CCCC(19, 85, '1', 11));
			lst_outputMode.addItem(msg, "3Tap, 80MHz, RGB (VP1)", IntX.CCCC(19, 80, '1', 11));
			lst_outputMode.addItem(msg, "3Tap, 50MHz, RGB (VP1)", IntX.CCCC(19, 50, '1', 11));

			lst_outputMode.addItem(msg, "6Tap, 85MHz, RGB (VP2)", IntX.CCCC(6, 85, '2', 12));
			lst_outputMode.addItem(msg, "6Tap, 80MHz, RGB (VP2)", IntX.CCCC(6, 80, '2', 12));
			lst_outputMode.addItem(msg, "6Tap, 50MHz, RGB (VP2)", IntX.CCCC(6, 50, '2', 12));
			lst_outputMode.addItem(msg, "3Tap, 85MHz, RGB (VP2)", IntX.CCCC(19, 85, '2', 12));
			lst_outputMode.addItem(msg, "3Tap, 80MHz, RGB (VP2)", IntX.CCCC(19, 80, '2', 12));
			lst_outputMode.addItem(msg, "3Tap, 50MHz, RGB (VP2)", IntX.CCCC(19, 50, '2', 12));

			lst_outputMode.addItem(msg, "8Tap, 85MHz, Raw Color, 9Bit", IntX.CCCC(8, 85, 'C', 11));
			lst_outputMode.addItem(msg, "8Tap, 80MHz, Raw Color", IntX.CCCC(8, 80, 'C', 11));
			lst_outputMode.addItem(msg, "8Tap, 50MHz, Raw Color", IntX.CCCC(8, 50, 'C', 11));
			lst_outputMode.addItem(msg, "4Tap, 85MHz, Raw Color", IntX.CCCC(20, 85, 'C', 11));
			lst_outputMode.addItem(msg, "4Tap, 80MHz, Raw Color", IntX.CCCC(20, 80, 'C', 11));
			lst_outputMode.addItem(msg, "4Tap, 50MHz, Raw Color", IntX.CCCC(20, 50, 'C', 11));

			lst_outputMode.addItem(msg, "8Tap, 85MHz, Raw Direct, 9Bit", IntX.CCCC(8, 85, 'D', 11));
			lst_outputMode.addItem(msg, "8Tap, 80MHz, Raw Direct", IntX.CCCC(8, 80, 'D', 11));
			lst_outputMode.addItem(msg, "8Tap, 50MHz, Raw Direct", IntX.CCCC(8, 50, 'D', 11));
			lst_outputMode.addItem(msg, "4Tap, 85MHz, Raw Direct", IntX.CCCC(20, 85, 'D', 11));
			lst_outputMode.addItem(msg, "4Tap, 80MHz, Raw Direct", IntX.CCCC(20, 80, 'D', 11));
			lst_outputMode.addItem(msg, "4Tap, 50MHz, Raw Direct", IntX.CCCC(20, 50, 'D', 11));
			lst_outputMode.addItem(msg, "2Tap, 85MHz, Raw Direct", IntX.CCCC(18, 85, 'D', 11));
			lst_outputMode.addItem(msg, "2Tap, 80MHz, Raw Direct", IntX.CCCC(18, 80, 'D', 11));
			lst_outputMode.addItem(msg, "2Tap, 50MHz, Raw Direct", IntX.CCCC(18, 50, 'D', 11));

			lst_outputMode.addItem(msg, "3Tap, 80MHz, AOI RGB (VP1)", IntX.CCCC(51, 80, '1', 11));
			lst_outputMode.addItem(msg, "3Tap, 50MHz, AOI RGB (VP1)", IntX.CCCC(51, 50, '1', 11));
			lst_outputMode.addItem(msg, "2Tap, 80MHz, AOI Raw Direct", IntX.CCCC(50, 80, 'D', 11));
			lst_outputMode.addItem(msg, "2Tap, 50MHz, AOI Raw Direct", IntX.CCCC(50, 50, 'D', 11));
			lst_outputMode.addItem(msg, "4Tap, 80MHz, AOI Raw Color", IntX.CCCC(52, 80, 'C', 11));
			lst_outputMode.addItem(msg, "4Tap, 50MHz, AOI Raw Color", IntX.CCCC(52, 50, 'C', 11));

			lst_outputMode.addItem(msg, "8Tap, 80MHz, Raw Dual Line", IntX.CCCC(8, 80, 'L', 11));
			lst_outputMode.addItem(msg, "8Tap, 50MHz, Raw Dual Line", IntX.CCCC(8, 50, 'L', 11));

			lst_outputMode.addItem(msg, "6Tap, 25MHz, RGB", IntX.CCCC(6, 25, 'R', 11));

			lst_outputMode.fixVar();

			ni_aoiWidth.setConstraintsAndFix(new MoiConstraintLong(2, state.MAXAOIWIDTH));
			ni_aoiLeft.setConstraintsAndFix(new MoiConstraintLong(0, state.MAXAOIWIDTH - 2));

		}

		// Type 194 has fewer modes, none with 6 or 8 taps and no 85MHz two-tap mode, so
		// outputModeToDN and dnToOutputMode carry matching shorter tables.
		if (state.cameraType == 194) {
			lst_outputMode.addItem(msg, "3Tap, 85MHz, RGB (VP1), 9Bit", IntX.CCCC(19, 85, '1', 10));
			lst_outputMode.addItem(msg, "3Tap, 80MHz, RGB (VP1)", IntX.CCCC(19, 80, '1', 10));
			lst_outputMode.addItem(msg, "3Tap, 50MHz, RGB (VP1)", IntX.CCCC(19, 50, '1', 10));

			lst_outputMode.addItem(msg, "3Tap, 85MHz, RGB (VP2)", IntX.CCCC(19, 85, '2', 11));
			lst_outputMode.addItem(msg, "3Tap, 80MHz, RGB (VP2)", IntX.CCCC(19, 80, '2', 11));
			lst_outputMode.addItem(msg, "3Tap, 50MHz, RGB (VP2)", IntX.CCCC(19, 50, '2', 11));

			lst_outputMode.addItem(msg, "4Tap, 85MHz, Raw Color, 9Bit", IntX.CCCC(20, 85, 'C', 11));
			lst_outputMode.addItem(msg, "4Tap, 80MHz, Raw Color", IntX.CCCC(20, 80, 'C', 11));
			lst_outputMode.addItem(msg, "4Tap, 50MHz, Raw Color", IntX.CCCC(20, 50, 'C', 11));

			lst_outputMode.addItem(msg, "4Tap, 85MHz, Raw Direct, 9Bit", IntX.CCCC(20, 85, 'D', 11));
			lst_outputMode.addItem(msg, "4Tap, 80MHz, Raw Direct", IntX.CCCC(20, 80, 'D', 11));
			lst_outputMode.addItem(msg, "4Tap, 50MHz, Raw Direct", IntX.CCCC(20, 50, 'D', 11));

			lst_outputMode.addItem(msg, "2Tap, 80MHz, Raw Direct", IntX.CCCC(18, 80, 'D', 11));
			lst_outputMode.addItem(msg, "2Tap, 50MHz, Raw Direct", IntX.CCCC(18, 50, 'D', 11));

			lst_outputMode.addItem(msg, "3Tap, 80MHz, AOI RGB (VP1)", IntX.CCCC(51, 80, '1', 10));
			lst_outputMode.addItem(msg, "3Tap, 50MHz, AOI RGB (VP1)", IntX.CCCC(51, 50, '1', 10));
			lst_outputMode.addItem(msg, "3Tap, 25MHz, RGB", IntX.CCCC(3, 25, 'R', 10));

			lst_outputMode.fixVar();

			ni_aoiWidth.setConstraintsAndFix(new MoiConstraintLong(2, state.MAXAOIWIDTH));
			ni_aoiLeft.setConstraintsAndFix(new MoiConstraintLong(0, state.MAXAOIWIDTH - 2));

		}

		super.setMuiConfiguration(state, firsttime);
	}

	/**
	 * Recomputes the exposure and line-period bounds when the sync mode, exposure mode or output
	 * mode changes, or on a full pass (o == null). It clamps the stored values into the new range.
	 */
	@Override
	protected void setMuiConstraints(Object o, CameraState c) {
		SentechFSC8KU7DCLState state = (SentechFSC8KU7DCLState) c;

		// Other sources skip this recomputation, since the bounds depend only on these three lists
		// and the camera type.
		if ((o == null) || (o == lst_syncMode) || (o == lst_expMode) || (o == lst_outputMode)) {
			// The lower line-period bound is the larger of the register-0 period and the shortest
			// period the mode's line rate allows. For type 202 in 8-tap 85MHz direct mode: A =
			// 24.8, B = 0.0235, so (24.8 − 2.282) / 1000 = 0.022518, against 1 / 40 = 0.025,
			// giving 0.025.
			double min = Math.max(((0 * infoCPeriod(state) + infoAPeriod(state)) - (2 + 12 * infoBPeriod(state))) / 1000,
					1 / infoMaxLineRate(state));
			// 65535 is the top of the two-byte register 32. In the same example, (65535 × 0.4 +
			// 24.8 − 2.282) / 1000 = 26.236518.
			double max = ((65535 * infoCPeriod(state) + infoAPeriod(state)) - (2 + 12 * infoBPeriod(state))) / 1000;
			ni_lineperiod.setConstraintsAndFix(new MoiConstraintDblTime(min, max, 'g'));
			// The clamp keeps state consistent even when the widget is not refreshed until later.
			state.lineperiod = Math.max(min, Math.min(max, state.lineperiod));

			// Exposure uses the same register 32 with only the fixed 2 offset. For type 202 that
			// gives 0.002 to (65535 × 0.4 + 2) / 1000 = 26.216.
			min = (0 * infoCPeriod(state) + 2) / 1000;
			max = (65535 * infoCPeriod(state) + 2) / 1000;
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(min, max, 'g'));
			state.exposure = Math.max(min, Math.min(max, state.exposure));

		}

		super.setMuiConstraints(o, c);
	}

	/**
	 * Only eeop 108 and 115 are acted on here, as writes of 2 or 1 to register 226. Every value
	 * then goes to the base class, and the result is always 0.
	 */
	@Override
	protected int camEeprom(OutputStream os, CameraState state, int eeop, int addr) throws SerialControlException {
		SentechFSC8KU7DCLState ccvs = (SentechFSC8KU7DCLState) state;

		if (eeop == 108) {
			send(os, 226, 1, 2);
		}
		if (eeop == 115) {
			send(os, 226, 1, 1);
		}

		super.camEeprom(os, ccvs, eeop, addr);
		return 0;
	}

	/**
	 * Writes 8 to register 226 before the base class handles the preset.
	 */
	@Override
	protected void camPreset(OutputStream os, CameraState state, int which) throws SerialControlException {
		SentechFSC8KU7DCLState ccvs = (SentechFSC8KU7DCLState) state;
		send(os, 226, 1, 8);

		super.camPreset(os, ccvs, which);
	}

	/**
	 * Changes state so that the settings agree with each other. The source o decides which side of
	 * a conflict gives way.
	 */
	@Override
	protected void setStateConstraints(Object o, CameraState c) {
		SentechFSC8KU7DCLState state = (SentechFSC8KU7DCLState) c;

		// Sync 105 needs exposure mode 108. If the user just picked the exposure mode, sync moves
		// to 120 instead. Otherwise the exposure mode is forced back to 108.
		if ((state.syncMode == 105) && ((state.expMode != 108))) {
			if (o == lst_expMode) {
				state.syncMode = 120;
			} else {
				state.expMode = 108;
			}
		}

		// 10-bit output is dropped to 8 when the output mode lacks bit 0x10 in its top byte.
		if ((state.bits == 10) && ((state.outputMode >> 24 & 0x10) == 0)) {
			state.bits = 8;
		}

		// Outside AOI modes the window is the full line, 2 raised to outputMode's low byte. A low
		// byte of 12 gives left 0 and width 4096.
		if ((state.outputMode & (0x20 << 24)) == 0) {
			state.aoiLeft = 0;
			state.aoiWidth = 1 << (state.outputMode & 0xff);
		}

		// Whichever field was edited gives way. For example, with MAXAOIWIDTH 8192, left 6000 and
		// a newly entered width of 4096, the width becomes 2192.
		if ((o == ni_aoiLeft) && (state.aoiLeft + state.aoiWidth) > state.MAXAOIWIDTH) {
			state.aoiLeft = state.MAXAOIWIDTH - state.aoiWidth;
		}
		if ((o == ni_aoiWidth) && (state.aoiLeft + state.aoiWidth) > state.MAXAOIWIDTH) {
			state.aoiWidth = state.MAXAOIWIDTH - state.aoiLeft;
		}
		// A final pass for any other source: the left edge moves so that the window ends at
		// MAXAOIWIDTH.
		if ((state.aoiLeft + state.aoiWidth) > state.MAXAOIWIDTH) {
			state.aoiLeft = state.MAXAOIWIDTH - state.aoiWidth;
		}

		super.setStateConstraints(o, state);
	}

	/**
	 * Copies every editable widget value into state, then lets the base class read its own inputs.
	 * Read-only fields (camera type, status) are not copied.
	 */
	@Override
	protected void getMuiInput(CameraState c, Object src) {
		SentechFSC8KU7DCLState state = (SentechFSC8KU7DCLState) c;

		state.testpattern = lst_testpattern.getTheVar().get();
		state.bits = lst_bits.getTheVar().get();
		state.expMode = lst_expMode.getTheVar().get();
		state.outputMode = lst_outputMode.getTheVar().get();
		state.syncMode = lst_syncMode.getTheVar().get();
		state.comMode = lst_comMode.getTheVar().get();
		state.ffcMode = lst_ffcMode.getTheVar().get();

		state.analogGain = lst_analogGain.getTheVar().get();
		state.digitalGain = ((RefDbl) ni_digitalGain.getTheVar()).get();
		state.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		state.lineperiod = ((RefDbl) ni_lineperiod.getTheVar()).get();
		state.chatterperiod = ((RefDbl) ni_chatterperiod.getTheVar()).get();

		state.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
		state.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();

		state.ffcGainTarget = ((RefInt) ni_ffcGainTarget.getTheVar()).get();
		state.ffcOffsTarget = ((RefInt) ni_ffcOffsTarget.getTheVar()).get();

		super.getMuiInput(state, src);
	}

	/**
	 * Pushes state into each widget, including the read-only type and status displays, which
	 * getMuiInput never reads back.
	 */
	@Override
	protected void setMuiInput(CameraState c) {
		SentechFSC8KU7DCLState state = (SentechFSC8KU7DCLState) c;

		lst_cameraType.updateVar(state.queriedCameraType);
		lst_testpattern.updateVar(state.testpattern);
		lst_bits.updateVar(state.bits);
		lst_expMode.updateVar(state.expMode);
		lst_outputMode.updateVar(state.outputMode);
		lst_syncMode.updateVar(state.syncMode);
		lst_comMode.updateVar(state.comMode);
		lst_ffcMode.updateVar(state.ffcMode);
		lst_analogGain.updateVar(state.analogGain);

		ni_exposure.updateVar(state.exposure);
		ni_lineperiod.updateVar(state.lineperiod);
		ni_chatterperiod.updateVar(state.chatterperiod);

		ni_digitalGain.updateVar(state.digitalGain);

		ni_aoiWidth.updateVar(state.aoiWidth);
		ni_aoiLeft.updateVar(state.aoiLeft);

		ni_ffcGainTarget.updateVar(state.ffcGainTarget);
		ni_ffcOffsTarget.updateVar(state.ffcOffsTarget);
		ni_ffcStatus.updateVar(state.ffcStatus);
		gon_ffcStatus.updateVar(state.ffcStatus);

		super.setMuiInput(state);
	}

	/**
	 * Sends only the registers whose fields differ between the new state and the old. A null old
	 * state sends everything. The order matters: output mode, bit depth and the exposure and sync
	 * modes are written before the timing register whose meaning depends on them.
	 */
	@Override
	protected int camUploadState(OutputStream os, CameraState ncv, CameraState ocv) throws SerialControlException {
		SentechFSC8KU7DCLState ncvs = (SentechFSC8KU7DCLState) ncv;
		SentechFSC8KU7DCLState ocvs = (SentechFSC8KU7DCLState) ocv;

		// Register 238 takes the device code for the type and mode. A code of 0 means no mapping,
		// so nothing is sent and an error naming the mode in hex is posted.
		if (ocvs == null || ncvs.outputMode != ocvs.outputMode) {
			int dn = outputModeToDN(ncvs.cameraType, ncvs.outputMode);
			if (dn != 0) {
				send(os, 238, 1, dn);
			} else {
				MuiSystem.theErrorLog.postError(this, new Frase(mesgCameraTitle + xTcs + "Invalid Output Mode: "
						+ Integer.toString(ncvs.outputMode, 16)));
			}

		}

		// Bit depth is re-sent when the output mode changes too, since the new mode may change
		// what the camera keeps.
		if (ocvs == null || ncvs.outputMode != ocvs.outputMode || ncvs.bits != ocvs.bits) {
			send(os, 18, 1, ncvs.bits == 8 ? 0 : 1);
		}

		// Both registers are re-sent if either mode changes. Unknown codes send nothing for that
		// register.
		if (ocvs == null || ncvs.expMode != ocvs.expMode || ncvs.syncMode != ocvs.syncMode) {
			switch (ncvs.expMode) {
				case 102 :
					send(os, 16, 1, 1);
					break;
				case 108 :
					send(os, 16, 1, 0);
					break;
				case 112 :
					send(os, 16, 1, 2);
					break;
				default :
					break;
			}

			switch (ncvs.syncMode) {
				case 105 :
					send(os, 17, 1, 2);
					break;
				case 120 :
					send(os, 17, 1, 1);
					break;
				default :
					break;
			}

		}

		// Register 32 holds either the line period (sync 105) or the exposure, so it is re-sent
		// whenever any input to either formula changes.
		if (ocvs == null || ncvs.outputMode != ocvs.outputMode || ncvs.exposure != ocvs.exposure
				|| ncvs.lineperiod != ocvs.lineperiod || ncvs.expMode != ocvs.expMode || ncvs.syncMode != ocvs.syncMode) {
			// This inverts the download formula. For type 202 in 8-tap 85MHz direct mode with a
			// line period of 0.1: (100 − (24.8 − 2.282)) / 0.4 = 193.705, rounded to 194.
			if (ncvs.syncMode == 105) {
				send(os, 32, 2, IntX.round(((ncvs.lineperiod * 1000) - (infoAPeriod(ncvs) - (2 + 12 * infoBPeriod(ncvs)))) / infoCPeriod(ncvs)));
			} else {
				// For example, an exposure of 0.05 with a step of 0.4: (50 − 2) / 0.4 = 120.
				send(os, 32, 2, IntX.round(((ncvs.exposure * 1000) - 2) / infoCPeriod(ncvs)));
			}

		}

		if (ocvs == null || ncvs.analogGain != ocvs.analogGain) {
			send(os, 52, 1, ncvs.analogGain == 1 ? 0 : 1);
		}

		if (ocvs == null || ncvs.digitalGain != ocvs.digitalGain) {
			// (gain − 1) × 64 rounded. A gain of 2.5 gives 96. The widget bounds keep this between
			// 0 and 255.
			send(os, 49, 1, IntX.round((ncvs.digitalGain - 1) * 64));
		}

		if (ocvs == null || ncvs.chatterperiod != ocvs.chatterperiod) {
			// The period is expressed in clock periods. For type 202, a value of 0.47 gives
			// round(0.47 / 0.0235) = 20.
			send(os, 150, 1, IntX.round(ncvs.chatterperiod / infoClockPeriod(ncvs)));
		}

		// Both AOI registers are two bytes wide. They are re-sent on an output-mode change because
		// setStateConstraints resets the window outside AOI modes.
		if (ocvs == null || ncvs.outputMode != ocvs.outputMode || ncvs.aoiLeft != ocvs.aoiLeft
				|| ncvs.aoiWidth != ocvs.aoiWidth) {
			send(os, 176, 2, ncvs.aoiLeft);
			send(os, 192, 2, ncvs.aoiWidth);
		}

		if (ocvs == null || ncvs.testpattern != ocvs.testpattern) {
			send(os, 120, 1, ncvs.testpattern);
		}

		// The two targets are always sent as a pair.
		if (ocvs == null || ncvs.ffcGainTarget != ocvs.ffcGainTarget || ncvs.ffcOffsTarget != ocvs.ffcOffsTarget) {
			send(os, 136, 1, ncvs.ffcGainTarget);
			send(os, 138, 1, ncvs.ffcOffsTarget);
		}

		if (ocvs == null || ncvs.ffcMode != ocvs.ffcMode) {
			send(os, 129, 1, ncvs.ffcMode);
		}

		return super.camUploadState(os, ncvs, ocvs);
	}

	/**
	 * Sends one register write and decides whether a failure stops the upload. When os is null (a
	 * live write), a failed write is retried up to state.retries more times. Writes to a stream or
	 * with the EEPROM flag are not retried. After that, codes of −15 or less (bad reply, no reply,
	 * I/O error) are thrown, and higher codes such as the −6 NACK are posted to the error log and
	 * the upload goes on.
	 */
	protected void send(OutputStream os, int ins, int len, int args) throws SerialControlException {
		int tries = state.retries;
		while (true) {
			SerialControlException problem;
			try {
				send1(os, ins, len, args);
				return;
			} catch (SerialControlException e) {
				problem = e;
				if (os == null && tries > 0) {
					tries--;
					continue;
				}
			}
			if (problem.code <= -15) {
				throw problem;
			} else {
				MuiSystem.theErrorLog.post(this, problem);
				return;
			}
		}

	}

	/**
	 * Builds one write frame and either runs it as a live transaction (os null or osEepromFlag) or
	 * writes the raw bytes to os. Example: send1(null, 238, 1, 35) builds 02 02 EE 01 23 03.
	 */
	protected void send1(OutputStream os, int ins, int len, int args) throws SerialControlException {
		// frame: STX, mode, register, length, data (low byte first), ETX
		int n = 0;
		// The frame has 5 + len bytes: four header bytes, len data bytes, and ETX.
		byte[] bytes = new byte[5 + len];

		bytes[n++ + 0] = (byte) 0x02;
		bytes[n++ + 0] = (byte) 0x02;
		// The EEPROM flag sets bit 0 of the mode byte, turning 0x02 into 0x03. Only the identity
		// of the stream matters; nothing is written to it.
		if (os == osEepromFlag) {
			bytes[1] |= (1 << 0);
		}
		bytes[n++ + 0] = (byte) ins;
		bytes[n++ + 0] = (byte) len;

		// args is taken low byte first, len bytes in all. Higher bytes of args beyond len are
		// dropped.
		for (int i = 0; i < len; i++) {
			bytes[n++ + 0] = (byte) (0xff & args);
			args >>= 8;
		}

		bytes[-1 + bytes.length] = (byte) 0x03;

		// Pending input is read and discarded before sending, so an old reply cannot be taken as
		// the answer to this frame.
		if (os == null || os == osEepromFlag) {
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();

			rs232.xmt(bytes);
			logXmt(bytes);

			long t = System.currentTimeMillis();
			// Waits up to state.timeout ms for at least 4 bytes. It polls every 10 ms for the
			// first 100 ms, then every 25 ms, and calls pan_status.tickle on each pass.
			while (t + (state.timeout) > System.currentTimeMillis()) {
				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements();

				if (rs232.rcvHasData() >= 4) {
					break;
				}

				rs232.sleep(System.currentTimeMillis() - t < 100 ? 10 : 25);
				if (pan_status != null) {
					pan_status.tickle();
				}
			}

			rs232.rcvMergeElements();

			// No data at all gives code −20, which send rethrows after its retries.
			if (rs232.rcvQueueSize() == 0) {
				throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, bytes));
			}
			byte[] recv = rs232.rcvQueueElementAt(0);
			rs232.rcvQueueRemoveElementAt(0);

			logRcv(recv);

			// An answer is exactly 4 bytes framed by 02 and 03. A third byte of 1 accepts the
			// write. Any other value gives a −6 NACK, which send only logs. Any other shape gives
			// −15.
			if ((recv.length == 4) && (recv[0] == 2) && (recv[3] == 3)) {
				if (recv[2] == 1) {
					// After an accepted EEPROM write, the method pauses 10 ms before returning.
					if (os == osEepromFlag) {
						rs232.sleep(10);
					}
					return;
				} else if (recv[2] == 17) {
					throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError,
							bytes, recv));
				} else if (recv[2] == 16) {
					throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError,
							bytes, recv));
				} else {
					throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError,
							bytes, recv));
				}
			}
			throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, bytes, recv));
		}

		// In stream mode the frame is only written out. No reply is awaited, and an IOException
		// becomes code −22.
		try {
			os.write(bytes);
			return;
		} catch (IOException e) {
			throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
		}
	}

	/**
	 * Reads the type code from register 0 and the FFC status from register 183. A zero type reply
	 * keeps the configured cameraType, so a camera that answers 0 does not clear the output-mode
	 * list.
	 */
	@Override
	protected void camDownloadID(CameraState c) throws SerialControlException {
		SentechFSC8KU7DCLState state = (SentechFSC8KU7DCLState) c;

		// Both fields are reset first, so that if a query throws they read 0 rather than keeping
		// stale values.
		state.queriedCameraType = 0x00;
		state.ffcStatus = 0;

		state.queriedCameraType = query(false, 0, 1);
		if (state.queriedCameraType != 0x00) {
			state.cameraType = state.queriedCameraType;
		}
		state.ffcStatus = query(false, 183, 1);

		super.camDownloadID(state);
	}

	@Override
	protected void camDownloadState(CameraState c) throws SerialControlException {
		camDownloadState(false, c);
	}

	protected void camDownloadState(boolean forced, CameraState c) throws SerialControlException {
		SentechFSC8KU7DCLState state = (SentechFSC8KU7DCLState) c;
	}

	/**
	 * Reads a register with retries on any SerialControlException, making at most state.retries +
	 * 1 attempts. The last failure is rethrown.
	 */
	protected int query(boolean eep, int ins, int len) throws SerialControlException {
		int tries = state.retries;

		while (true) {
			try {
				return query1(eep, ins, len);
			} catch (SerialControlException e) {
				if (tries > 0) {
					tries--;
					continue;
				}
				throw e;
			}
		}

	}

	/**
	 * Sends a read request and decodes the reply as an unsigned little-endian integer of len
	 * bytes. Only len 1 to 3 are decoded; other lengths return 0 from a well-formed reply. With
	 * eep true, bit 0 of the mode byte is set.
	 */
	protected int query1(boolean eep, int ins, int len) throws SerialControlException {
		// frame: STX, mode, register, length, 0, ETX; reply: STX, mode, data (low byte first), ETX
		int n = 0;
		// The request always has 6 bytes, with 0 as its single data byte.
		byte[] bytes = new byte[2 + 4];
		bytes[n++ + 0] = (byte) 0x02;
		bytes[n++ + 0] = (byte) 0x00;
		if (eep) {
			bytes[1] |= (1 << 0);
		}
		bytes[n++ + 0] = (byte) ins;
		bytes[n++ + 0] = (byte) len;
		bytes[n++ + 0] = (byte) 0x00;
		bytes[-1 + bytes.length] = (byte) 0x03;

		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();

		rs232.xmt(bytes);
		logXmt(bytes);

		long t = System.currentTimeMillis();
		while (t + (state.timeout) > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();

			// The reply is expected to be 3 + len bytes, so the wait ends as soon as that many
			// bytes have arrived.
			if (rs232.rcvHasData() >= 3 + len) {
				break;
			}

			rs232.sleep(System.currentTimeMillis() - t < 100 ? 10 : 25);
			if (pan_status != null) {
				pan_status.tickle();
			}
		}

		rs232.rcvMergeElements();

		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse,
					bytes));
		}
		byte[] recv = rs232.rcvQueueElementAt(0);
		rs232.rcvQueueRemoveElementAt(0);

		logRcv(recv);

		int r = 0;

		// For len 2, the reply 02 00 34 12 03 gives 0x34 | 0x12 << 8 = 0x1234 = 4660. A wrong
		// length or wrong framing bytes gives code −15, which query retries.
		if (recv.length == 3 + len && recv[0] == 0x02 && recv[3 + len - 1] == 0x03) {
			if (len == 1) {
				r = (0xff & recv[2]);
			}
			if (len == 2) {
				r = (0xff & recv[2]) | ((0xff & recv[3]) << 8);
			}
			if (len == 3) {
				r = (0xff & recv[2]) | ((0xff & recv[3]) << 8) | ((0xff & recv[4]) << 16);
			}
			return r;
		}
		throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, bytes,
				recv));

	}

	/**
	 * Decodes a byte stream of write frames into state. Each record is a length byte followed by a
	 * frame laid out like send1's: STX, mode, register, size, size data bytes low first, ETX.
	 * Parsing stops at the first short or inconsistent record, yet the result is always true.
	 */
	@Override
	protected boolean camDownloadDataStream(byte data[], CameraState c) throws SerialControlException {
		SentechFSC8KU7DCLState state = (SentechFSC8KU7DCLState) c;
		int i = 0;
		while (i < data.length) {
			// A record needs at least 7 bytes: the length byte plus a frame with one data byte.
			if ((data.length - i) < 7) {
				break;
			}

			// The register and size are taken from offsets 3 and 4 of the record, skipping the
			// length, STX and mode bytes. The STX, mode and ETX bytes themselves are not checked.
			int totsiz = 0xff & data[i + 0];
			int cmd = 0xff & data[i + 1 + 2];
			int siz = 0xff & data[i + 1 + 3];
			int val = 0;

			// A size of 0 or a record running past the end stops parsing. The length byte must
			// also equal 5 + size.
			if (siz < 1 || ((data.length - i) < (6 + siz))) {
				break;
			}
			if ((5 + siz) != totsiz) {
				break;
			}

			// For example, the record 06 02 02 31 01 40 03 gives register 0x31 = 49 and value 0x40
			// = 64, so digitalGain = 1 + 64/64 = 2.0.
			for (int j = 0; j < siz; j++) {
				val |= ((0xff & data[i + 1 + 4 + j]) << (8 * j));
			}

			// The cursor moves past the length byte and the 5 + size frame bytes.
			i += (6 + siz);

			switch (cmd) {
				case 16 :
					switch (val) {
						case 0 :
							state.expMode = 108;
							break;
						case 1 :
							state.expMode = 102;
							break;
						case 2 :
							state.expMode = 112;
							break;
						default :
							break;
					}
					break;

				case 17 :
					switch (val) {
						case 1 :
							state.syncMode = 120;
							break;
						case 2 :
							state.syncMode = 105;
							break;
						default :
							break;
					}
					break;

				case 18 :
					state.bits = (val == 0) ? 8 : 10;
					break;

				// This decodes using the syncMode, cameraType and outputMode already in state, so
				// the records for registers 17 and 238 must come earlier in the stream. For type
				// 202 in 8-tap 85MHz direct mode, 194 gives (194 × 0.4 + 24.8 − 2.282) / 1000 =
				// 0.100118.
				case 32 :
					if (state.syncMode == 105) {
						state.lineperiod = (((val * infoCPeriod(state)) + infoAPeriod(state))
								- (2 + 12 * infoBPeriod(state)))
								/ 1000;
					} else {
						state.exposure = ((val * infoCPeriod(state)) + (2)) / 1000;
					}
					break;

				case 49 :
					state.digitalGain = 1 + val / 64.;
					break;

				case 52 :
					state.analogGain = (val == 0) ? 1 : 4;
					break;

				case 120 :
					state.testpattern = val;
					break;

				case 129 :
					state.ffcMode = val;
					break;

				case 136 :
					state.ffcGainTarget = val;
					break;

				case 138 :
					state.ffcOffsTarget = val;
					break;

				case 150 :
					state.chatterperiod = val * infoClockPeriod(state);
					break;

				case 176 :
					state.aoiLeft = val;
					break;
				case 192 :
					state.aoiWidth = val;
					break;

				case 203 :
					state.comMode = val;
					break;

				// A code with no mapping for the current camera type leaves outputMode unchanged.
				case 238 :
					int k = dnToOutputMode(state.cameraType, val);
					if (k != 0) {
						state.outputMode = k;
					}
					break;

				default :
					break;
			}
		}
		return true;
	}

	@Override
	protected boolean camUploadDataStream(byte data[]) throws SerialControlException {
		return false;
	}

	/**
	 * Clock period by camera type, used for the anti-jitter register and as the B term of the
	 * line-timing formulas. Unknown types give 0.
	 */
	private double infoClockPeriod(SentechFSC8KU7DCLState state) {
		switch (state.cameraType) {
			case 194 :
				return 0.0117;
			case 198 :
				return 0.0117;
			case 202 :
				return 0.0235;
			default :
				return 0;
		}
	}

	private double infoBPeriod(SentechFSC8KU7DCLState state) {
		return infoClockPeriod(state);
	}

	/**
	 * Time per unit of register 32 by camera type, used as C in the timing formulas. Unknown types
	 * give 0.
	 */
	private double infoStepPeriod(SentechFSC8KU7DCLState state) {
		switch (state.cameraType) {
			case 194 :
				return 0.2;
			case 198 :
				return 0.2;
			case 202 :
				return 0.4;
			default :
				return 0;
		}
	}

	private double infoCPeriod(SentechFSC8KU7DCLState state) {
		return infoStepPeriod(state);
	}

	/**
	 * Maps a camera type and output mode to the device code for register 238 by exact match. The
	 * last match would win, though each mode appears once per type. It returns 0 when nothing
	 * matches, which camUploadState treats as invalid. Keep it in step with dnToOutputMode and
	 * with the list items in setMuiConfiguration.
	 */
	private int outputModeToDN(int ct, int om) {
		int ck = 0;
		if (ct == 202) {
			if (om == IntX.CCCC(6, 85, '1', 12)) {
				ck = 11;
			}
			if (om == IntX.CCCC(6, 80, '1', 12)) {
				ck = 8;
			}
			if (om == IntX.CCCC(6, 50, '1', 12)) {
				ck = 1;
			}
			if (om == IntX.CCCC(19, 85, '1', 12)) {
				ck = 2;
			}
			if (om == IntX.CCCC(19, 80, '1', 12)) {
				ck = 9;
			}
			if (om == IntX.CCCC(19, 50, '1', 12)) {
				ck = 3;
			}
			if (om == IntX.CCCC(6, 85, '2', 13)) {
				ck = 13;
			}
			if (om == IntX.CCCC(6, 80, '2', 13)) {
				ck = 21;
			}
			if (om == IntX.CCCC(6, 50, '2', 13)) {
				ck = 14;
			}
			if (om == IntX.CCCC(19, 85, '2', 13)) {
				ck = 15;
			}
			if (om == IntX.CCCC(19, 80, '2', 13)) {
				ck = 22;
			}
			if (om == IntX.CCCC(19, 50, '2', 13)) {
				ck = 16;
			}
			if (om == IntX.CCCC(8, 85, 'C', 12)) {
				ck = 4;
			}
			if (om == IntX.CCCC(8, 80, 'C', 12)) {
				ck = 10;
			}
			if (om == IntX.CCCC(8, 50, 'C', 12)) {
				ck = 5;
			}
			if (om == IntX.CCCC(20, 85, 'C', 12)) {
				ck = 32;
			}
			if (om == IntX.CCCC(20, 80, 'C', 12)) {
				ck = 33;
			}
			if (om == IntX.CCCC(20, 50, 'C', 12)) {
				ck = 34;
			}

			if (om == IntX.CCCC(8, 85, 'D', 12)) {
				ck = 35;
			}
			if (om == IntX.CCCC(8, 80, 'D', 12)) {
				ck = 36;
			}
			if (om == IntX.CCCC(8, 50, 'D', 12)) {
				ck = 37;
			}
			if (om == IntX.CCCC(20, 85, 'D', 12)) {
				ck = 38;
			}
			if (om == IntX.CCCC(20, 80, 'D', 12)) {
				ck = 39;
			}
			if (om == IntX.CCCC(20, 50, 'D', 12)) {
				ck = 40;
			}
			if (om == IntX.CCCC(18, 85, 'D', 12)) {
				ck = 41;
			}
			if (om == IntX.CCCC(18, 80, 'D', 12)) {
				ck = 42;
			}
			if (om == IntX.CCCC(18, 50, 'D', 12)) {
				ck = 43;
			}

			if (om == IntX.CCCC(51, 80, '1', 12)) {
				ck = 27;
			}
			if (om == IntX.CCCC(51, 50, '1', 12)) {
				ck = 28;
			}
			if (om == IntX.CCCC(50, 80, 'D', 12)) {
				ck = 48;
			}
			if (om == IntX.CCCC(50, 50, 'D', 12)) {
				ck = 49;
			}
			if (om == IntX.CCCC(52, 80, 'C', 12)) {
				ck = 51;
			}
			if (om == IntX.CCCC(52, 50, 'C', 12)) {
				ck = 52;
			}
			if (om == IntX.CCCC(8, 80, 'L', 12)) {
				ck = 24;
			}
			if (om == IntX.CCCC(8, 50, 'L', 12)) {
				ck = 25;
			}

			if (om == IntX.CCCC(6, 25, 'R', 12)) {
				ck = 59;
			}

		}

		if (ct == 198) {
			if (om == IntX.CCCC(6, 85, '1', 11)) {
				ck = 11;
			}
			if (om == IntX.CCCC(6, 80, '1', 11)) {
				ck = 8;
			}
			if (om == IntX.CCCC(6, 50, '1', 11)) {
				ck = 1;
			}
			if (om == IntX.CCCC(19, 85, '1', 11)) {
				ck = 2;
			}
			if (om == IntX.CCCC(19, 80, '1', 11)) {
				ck = 9;
			}
			if (om == IntX.CCCC(19, 50, '1', 11)) {
				ck = 3;
			}
			if (om == IntX.CCCC(6, 85, '2', 12)) {
				ck = 13;
			}
			if (om == IntX.CCCC(6, 80, '2', 12)) {
				ck = 21;
			}
			if (om == IntX.CCCC(6, 50, '2', 12)) {
				ck = 14;
			}
			if (om == IntX.CCCC(19, 85, '2', 12)) {
				ck = 15;
			}
			if (om == IntX.CCCC(19, 80, '2', 12)) {
				ck = 22;
			}
			if (om == IntX.CCCC(19, 50, '2', 12)) {
				ck = 16;
			}
			if (om == IntX.CCCC(8, 85, 'C', 11)) {
				ck = 4;
			}
			if (om == IntX.CCCC(8, 80, 'C', 11)) {
				ck = 10;
			}
			if (om == IntX.CCCC(8, 50, 'C', 11)) {
				ck = 5;
			}
			if (om == IntX.CCCC(20, 85, 'C', 11)) {
				ck = 32;
			}
			if (om == IntX.CCCC(20, 80, 'C', 11)) {
				ck = 33;
			}
			if (om == IntX.CCCC(20, 50, 'C', 11)) {
				ck = 34;
			}

			if (om == IntX.CCCC(8, 85, 'D', 11)) {
				ck = 35;
			}
			if (om == IntX.CCCC(8, 80, 'D', 11)) {
				ck = 36;
			}
			if (om == IntX.CCCC(8, 50, 'D', 11)) {
				ck = 37;
			}
			if (om == IntX.CCCC(20, 85, 'D', 11)) {
				ck = 38;
			}
			if (om == IntX.CCCC(20, 80, 'D', 11)) {
				ck = 39;
			}
			if (om == IntX.CCCC(20, 50, 'D', 11)) {
				ck = 40;
			}
			if (om == IntX.CCCC(18, 85, 'D', 11)) {
				ck = 41;
			}
			if (om == IntX.CCCC(18, 80, 'D', 11)) {
				ck = 42;
			}
			if (om == IntX.CCCC(18, 50, 'D', 11)) {
				ck = 43;
			}

			if (om == IntX.CCCC(51, 80, '1', 11)) {
				ck = 27;
			}
			if (om == IntX.CCCC(51, 50, '1', 11)) {
				ck = 28;
			}
			if (om == IntX.CCCC(50, 80, 'D', 11)) {
				ck = 48;
			}
			if (om == IntX.CCCC(50, 50, 'D', 11)) {
				ck = 49;
			}
			if (om == IntX.CCCC(52, 80, 'C', 11)) {
				ck = 51;
			}
			if (om == IntX.CCCC(52, 50, 'C', 11)) {
				ck = 52;
			}
			if (om == IntX.CCCC(8, 80, 'L', 11)) {
				ck = 24;
			}
			if (om == IntX.CCCC(8, 50, 'L', 11)) {
				ck = 25;
			}

			if (om == IntX.CCCC(6, 25, 'R', 11)) {
				ck = 59;
			}
		}

		// For type 194 the two-tap direct modes use codes 39 and 40, which the other types assign
		// to four-tap modes. Codes are only meaningful together with the type.
		if (ct == 194) {
			if (om == IntX.CCCC(19, 85, '1', 10)) {
				ck = 11;
			}
			if (om == IntX.CCCC(19, 80, '1', 10)) {
				ck = 8;
			}
			if (om == IntX.CCCC(19, 50, '1', 10)) {
				ck = 1;
			}
			if (om == IntX.CCCC(19, 85, '2', 11)) {
				ck = 13;
			}
			if (om == IntX.CCCC(19, 80, '2', 11)) {
				ck = 21;
			}
			if (om == IntX.CCCC(19, 50, '2', 11)) {
				ck = 14;
			}
			if (om == IntX.CCCC(20, 85, 'C', 11)) {
				ck = 4;
			}
			if (om == IntX.CCCC(20, 80, 'C', 11)) {
				ck = 10;
			}
			if (om == IntX.CCCC(20, 50, 'C', 11)) {
				ck = 5;
			}
			if (om == IntX.CCCC(20, 85, 'D', 11)) {
				ck = 35;
			}
			if (om == IntX.CCCC(20, 80, 'D', 11)) {
				ck = 36;
			}
			if (om == IntX.CCCC(20, 50, 'D', 11)) {
				ck = 37;
			}
			if (om == IntX.CCCC(18, 80, 'D', 11)) {
				ck = 39;
			}
			if (om == IntX.CCCC(18, 50, 'D', 11)) {
				ck = 40;
			}

			if (om == IntX.CCCC(51, 80, '1', 10)) {
				ck = 27;
			}
			if (om == IntX.CCCC(51, 50, '1', 10)) {
				ck = 28;
			}

			if (om == IntX.CCCC(3, 25, 'R', 10)) {
				ck = 59;
			}

		}
		return ck;

	}

	/**
	 * The inverse of outputModeToDN for each type. Codes not listed for the type return 0, and
	 * camDownloadDataStream then keeps the current mode.
	 */
	private int dnToOutputMode(int ct, int dn) {
		if (ct == 202) {
			switch (dn) {
				case 1 :
					return IntX.CCCC(6, 50, '1', 12);
				case 2 :
					return IntX.CCCC(19, 85, '1', 12);
				case 3 :
					return IntX.CCCC(19, 50, '1', 12);
				case 4 :
					return IntX.CCCC(8, 85, 'C', 12);
				case 5 :
					return IntX.CCCC(8, 50, 'C', 12);
				case 8 :
					return IntX.CCCC(6, 80, '1', 12);
				case 9 :
					return IntX.CCCC(19, 80, '1', 12);
				case 10 :
					return IntX.CCCC(8, 80, 'C', 12);
				case 11 :
					return IntX.CCCC(6, 85, '1', 12);
				case 13 :
					return IntX.CCCC(6, 85, '2', 13);
				case 14 :
					return IntX.CCCC(6, 50, '2', 13);
				case 15 :
					return IntX.CCCC(19, 85, '2', 13);
				case 16 :
					return IntX.CCCC(19, 50, '2', 13);
				case 21 :
					return IntX.CCCC(6, 80, '2', 13);
				case 22 :
					return IntX.CCCC(19, 80, '2', 13);
				case 24 :
					return IntX.CCCC(8, 80, 'L', 12);
				case 25 :
					return IntX.CCCC(8, 50, 'L', 12);
				case 27 :
					return IntX.CCCC(51, 80, '1', 12);
				case 28 :
					return IntX.CCCC(51, 50, '1', 12);
				case 32 :
					return IntX.CCCC(20, 85, 'C', 12);
				case 33 :
					return IntX.CCCC(20, 80, 'C', 12);
				case 34 :
					return IntX.CCCC(20, 50, 'C', 12);
				case 35 :
					return IntX.CCCC(8, 85, 'D', 12);
				case 36 :
					return IntX.CCCC(8, 80, 'D', 12);
				case 37 :
					return IntX.CCCC(8, 50, 'D', 12);
				case 38 :
					return IntX.CCCC(20, 85, 'D', 12);
				case 39 :
					return IntX.CCCC(20, 80, 'D', 12);
				case 40 :
					return IntX.CCCC(20, 50, 'D', 12);
				case 41 :
					return IntX.CCCC(18, 85, 'D', 12);
				case 42 :
					return IntX.CCCC(18, 80, 'D', 12);
				case 43 :
					return IntX.CCCC(18, 50, 'D', 12);
				case 48 :
					return IntX.CCCC(50, 80, 'D', 12);
				case 49 :
					return IntX.CCCC(50, 50, 'D', 12);
				case 51 :
					return IntX.CCCC(52, 80, 'C', 12);
				case 52 :
					return IntX.CCCC(52, 50, 'C', 12);
				case 59 :
					return IntX.CCCC(6, 25, 'R', 12);
				default :
					break;
			}
		}
		if (ct == 198) {
			switch (dn) {
				case 1 :
					return IntX.CCCC(6, 50, '1', 11);
				case 2 :
					return IntX.CCCC(19, 85, '1', 11);
				case 3 :
					return IntX.CCCC(19, 50, '1', 11);
				case 4 :
					return IntX.CCCC(8, 85, 'C', 11);
				case 5 :
					return IntX.CCCC(8, 50, 'C', 11);
				case 8 :
					return IntX.CCCC(6, 80, '1', 11);
				case 9 :
					return IntX.CCCC(19, 80, '1', 11);
				case 10 :
					return IntX.CCCC(8, 80, 'C', 11);
				case 11 :
					return IntX.CCCC(6, 85, '1', 11);
				case 13 :
					return IntX.CCCC(6, 85, '2', 12);
				case 14 :
					return IntX.CCCC(6, 50, '2', 12);
				case 15 :
					return IntX.CCCC(19, 85, '2', 12);
				case 16 :
					return IntX.CCCC(19, 50, '2', 12);
				case 21 :
					return IntX.CCCC(6, 80, '2', 12);
				case 22 :
					return IntX.CCCC(19, 80, '2', 12);
				case 24 :
					return IntX.CCCC(8, 80, 'L', 11);
				case 25 :
					return IntX.CCCC(8, 50, 'L', 11);
				case 27 :
					return IntX.CCCC(51, 80, '1', 11);
				case 28 :
					return IntX.CCCC(51, 50, '1', 11);
				case 32 :
					return IntX.CCCC(20, 85, 'C', 11);
				case 33 :
					return IntX.CCCC(20, 80, 'C', 11);
				case 34 :
					return IntX.CCCC(20, 50, 'C', 11);
				case 35 :
					return IntX.CCCC(8, 85, 'D', 11);
				case 36 :
					return IntX.CCCC(8, 80, 'D', 11);
				case 37 :
					return IntX.CCCC(8, 50, 'D', 11);
				case 38 :
					return IntX.CCCC(20, 85, 'D', 11);
				case 39 :
					return IntX.CCCC(20, 80, 'D', 11);
				case 40 :
					return IntX.CCCC(20, 50, 'D', 11);
				case 41 :
					return IntX.CCCC(18, 85, 'D', 11);
				case 42 :
					return IntX.CCCC(18, 80, 'D', 11);
				case 43 :
					return IntX.CCCC(18, 50, 'D', 11);
				case 48 :
					return IntX.CCCC(50, 80, 'D', 11);
				case 49 :
					return IntX.CCCC(50, 50, 'D', 11);
				case 51 :
					return IntX.CCCC(52, 80, 'C', 11);
				case 52 :
					return IntX.CCCC(52, 50, 'C', 11);
				case 59 :
					return IntX.CCCC(6, 25, 'R', 11);
				default :
					break;
			}
		}

		if (ct == 194) {
			switch (dn) {
				case 1 :
					return IntX.CCCC(19, 50, '1', 10);
				case 4 :
					return IntX.CCCC(20, 85, 'C', 11);
				case 5 :
					return IntX.CCCC(20, 50, 'C', 11);
				case 8 :
					return IntX.CCCC(19, 80, '1', 10);
				case 10 :
					return IntX.CCCC(20, 80, 'C', 11);
				case 11 :
					return IntX.CCCC(19, 85, '1', 10);
				case 13 :
					return IntX.CCCC(19, 85, '2', 11);
				case 14 :
					return IntX.CCCC(19, 50, '2', 11);
				case 21 :
					return IntX.CCCC(19, 80, '2', 11);
				case 27 :
					return IntX.CCCC(51, 80, '1', 10);
				case 28 :
					return IntX.CCCC(51, 50, '1', 10);
				case 35 :
					return IntX.CCCC(20, 85, 'D', 11);
				case 36 :
					return IntX.CCCC(20, 80, 'D', 11);
				case 37 :
					return IntX.CCCC(20, 50, 'D', 11);
				case 39 :
					return IntX.CCCC(18, 80, 'D', 11);
				case 40 :
					return IntX.CCCC(18, 50, 'D', 11);
				case 59 :
					return IntX.CCCC(3, 25, 'R', 10);
				default :
					break;
			}
		}

		return 0;
	}

	/**
	 * Line-timing constant A for the current type and output mode, used in both line-period
	 * formulas. Modes that are not listed fall through to 0.0.
	 */
	private double infoAPeriod(SentechFSC8KU7DCLState state) {
		if (state.cameraType == 202) {
			if (state.outputMode == IntX.CCCC(6, 85, '1', 12)) {
				return 24.8;
			}
			if (state.outputMode == IntX.CCCC(6, 80, '1', 12)) {
				return 26.0;
			}
			if (state.outputMode == IntX.CCCC(6, 50, '1', 12)) {
				return 41.6;
			}
			if (state.outputMode == IntX.CCCC(19, 85, '1', 12)) {
				return 48.5;
			}
			if (state.outputMode == IntX.CCCC(19, 80, '1', 12)) {
				return 51.6;
			}
			if (state.outputMode == IntX.CCCC(19, 50, '1', 12)) {
				return 82.5;
			}
			if (state.outputMode == IntX.CCCC(6, 85, '2', 13)) {
				return 48.5;
			}
			if (state.outputMode == IntX.CCCC(6, 80, '2', 13)) {
				return 51.6;
			}
			if (state.outputMode == IntX.CCCC(6, 50, '2', 13)) {
				return 82.5;
			}
			if (state.outputMode == IntX.CCCC(19, 85, '2', 13)) {
				return 96.7;
			}
			if (state.outputMode == IntX.CCCC(19, 80, '2', 13)) {
				return 102.8;
			}
			if (state.outputMode == IntX.CCCC(19, 50, '2', 13)) {
				return 164.4;
			}
			if (state.outputMode == IntX.CCCC(8, 85, 'C', 12)) {
				return 24.8;
			}
			if (state.outputMode == IntX.CCCC(8, 80, 'C', 12)) {
				return 26.0;
			}
			if (state.outputMode == IntX.CCCC(8, 50, 'C', 12)) {
				return 41.6;
			}
			if (state.outputMode == IntX.CCCC(20, 85, 'C', 12)) {
				return 48.5;
			}
			if (state.outputMode == IntX.CCCC(20, 80, 'C', 12)) {
				return 51.6;
			}
			if (state.outputMode == IntX.CCCC(20, 50, 'C', 12)) {
				return 82.5;
			}
			if (state.outputMode == IntX.CCCC(8, 85, 'D', 12)) {
				return 24.8;
			}
			if (state.outputMode == IntX.CCCC(8, 80, 'D', 12)) {
				return 26.0;
			}
			if (state.outputMode == IntX.CCCC(8, 50, 'D', 12)) {
				return 41.6;
			}
			if (state.outputMode == IntX.CCCC(20, 85, 'D', 12)) {
				return 48.5;
			}
			if (state.outputMode == IntX.CCCC(20, 80, 'D', 12)) {
				return 51.6;
			}
			if (state.outputMode == IntX.CCCC(20, 50, 'D', 12)) {
				return 82.5;
			}
			if (state.outputMode == IntX.CCCC(18, 85, 'D', 12)) {
				return 96.7;
			}
			if (state.outputMode == IntX.CCCC(18, 80, 'D', 12)) {
				return 102.8;
			}
			if (state.outputMode == IntX.CCCC(18, 50, 'D', 12)) {
				return 164.4;
			}
			if (state.outputMode == IntX.CCCC(51, 80, '1', 12)) {
				return 26.0;
			}
			if (state.outputMode == IntX.CCCC(51, 50, '1', 12)) {
				return 41.6;
			}
			if (state.outputMode == IntX.CCCC(50, 80, 'D', 12)) {
				return 26.0;
			}
			if (state.outputMode == IntX.CCCC(50, 50, 'D', 12)) {
				return 41.6;
			}
			if (state.outputMode == IntX.CCCC(52, 80, 'C', 12)) {
				return 26.0;
			}
			if (state.outputMode == IntX.CCCC(52, 50, 'C', 12)) {
				return 41.6;
			}
			if (state.outputMode == IntX.CCCC(8, 80, 'L', 12)) {
				return 26.0;
			}
			if (state.outputMode == IntX.CCCC(8, 50, 'L', 12)) {
				return 41.6;
			}
			if (state.outputMode == IntX.CCCC(6, 25, 'R', 12)) {
				return 83.1;
			}
		}
		if (state.cameraType == 198) {
			if (state.outputMode == IntX.CCCC(6, 85, '1', 11)) {
				return 12.5;
			}
			if (state.outputMode == IntX.CCCC(6, 80, '1', 11)) {
				return 13.2;
			}
			if (state.outputMode == IntX.CCCC(6, 50, '1', 11)) {
				return 21.1;
			}
			if (state.outputMode == IntX.CCCC(19, 85, '1', 11)) {
				return 24.5;
			}
			if (state.outputMode == IntX.CCCC(19, 80, '1', 11)) {
				return 26.0;
			}
			if (state.outputMode == IntX.CCCC(19, 50, '1', 11)) {
				return 41.6;
			}
			if (state.outputMode == IntX.CCCC(6, 85, '2', 12)) {
				return 24.5;
			}
			if (state.outputMode == IntX.CCCC(6, 80, '2', 12)) {
				return 0.0;
			}
			if (state.outputMode == IntX.CCCC(6, 50, '2', 12)) {
				return 41.5;
			}
			if (state.outputMode == IntX.CCCC(19, 85, '2', 12)) {
				return 48.6;
			}
			if (state.outputMode == IntX.CCCC(19, 80, '2', 12)) {
				return 0.0;
			}
			if (state.outputMode == IntX.CCCC(19, 50, '2', 12)) {
				return 82.6;
			}
		}
		if (state.cameraType == 194) {
			if (state.outputMode == IntX.CCCC(19, 85, '1', 10)) {
				return 12.5;
			}
			if (state.outputMode == IntX.CCCC(19, 80, '1', 10)) {
				return 13.2;
			}
			if (state.outputMode == IntX.CCCC(19, 50, '1', 10)) {
				return 21.1;
			}
			if (state.outputMode == IntX.CCCC(19, 85, '2', 11)) {
				return 24.5;
			}
			if (state.outputMode == IntX.CCCC(19, 80, '2', 11)) {
				return 26.0;
			}
			if (state.outputMode == IntX.CCCC(19, 50, '2', 11)) {
				return 41.5;
			}
		}
		return 0.0;
	}

	/**
	 * Maximum line rate for the current type and mode. setMuiConstraints uses its reciprocal as a
	 * lower bound on the line period. Modes that are not listed return 0.0.
	 */
	double infoMaxLineRate(SentechFSC8KU7DCLState state) {
		if (state.cameraType == 202) {
			if (state.outputMode == IntX.CCCC(6, 85, '1', 12)) {
				return 40.0;
			}
			if (state.outputMode == IntX.CCCC(6, 80, '1', 12)) {
				return 38.5;
			}
			if (state.outputMode == IntX.CCCC(6, 50, '1', 12)) {
				return 24.0;
			}
			if (state.outputMode == IntX.CCCC(19, 85, '1', 12)) {
				return 20.5;
			}
			if (state.outputMode == IntX.CCCC(19, 80, '1', 12)) {
				return 19.0;
			}
			if (state.outputMode == IntX.CCCC(19, 50, '1', 12)) {
				return 12.0;
			}
			if (state.outputMode == IntX.CCCC(6, 85, '2', 13)) {
				return 20.5;
			}
			if (state.outputMode == IntX.CCCC(6, 80, '2', 13)) {
				return 19.0;
			}
			if (state.outputMode == IntX.CCCC(6, 50, '2', 13)) {
				return 12.0;
			}
			if (state.outputMode == IntX.CCCC(19, 85, '2', 13)) {
				return 10.0;
			}
			if (state.outputMode == IntX.CCCC(19, 80, '2', 13)) {
				return 9.5;
			}
			if (state.outputMode == IntX.CCCC(19, 50, '2', 13)) {
				return 6.0;
			}
			if (state.outputMode == IntX.CCCC(8, 85, 'C', 12)) {
				return 40.0;
			}
			if (state.outputMode == IntX.CCCC(8, 80, 'C', 12)) {
				return 38.5;
			}
			if (state.outputMode == IntX.CCCC(8, 50, 'C', 12)) {
				return 24.0;
			}
			if (state.outputMode == IntX.CCCC(20, 85, 'C', 12)) {
				return 20.5;
			}
			if (state.outputMode == IntX.CCCC(20, 80, 'C', 12)) {
				return 19.0;
			}
			if (state.outputMode == IntX.CCCC(20, 50, 'C', 12)) {
				return 12.0;
			}
			if (state.outputMode == IntX.CCCC(8, 85, 'D', 12)) {
				return 40.0;
			}
			if (state.outputMode == IntX.CCCC(8, 80, 'D', 12)) {
				return 38.5;
			}
			if (state.outputMode == IntX.CCCC(8, 50, 'D', 12)) {
				return 24.0;
			}
			if (state.outputMode == IntX.CCCC(20, 85, 'D', 12)) {
				return 20.5;
			}
			if (state.outputMode == IntX.CCCC(20, 80, 'D', 12)) {
				return 19.0;
			}
			if (state.outputMode == IntX.CCCC(20, 50, 'D', 12)) {
				return 12.0;
			}
			if (state.outputMode == IntX.CCCC(18, 85, 'D', 12)) {
				return 10.0;
			}
			if (state.outputMode == IntX.CCCC(18, 80, 'D', 12)) {
				return 9.5;
			}
			if (state.outputMode == IntX.CCCC(18, 50, 'D', 12)) {
				return 6.0;
			}
			if (state.outputMode == IntX.CCCC(51, 80, '1', 12)) {
				return 19.5;
			}
			if (state.outputMode == IntX.CCCC(51, 50, '1', 12)) {
				return 12.0;
			}
			if (state.outputMode == IntX.CCCC(50, 80, 'D', 12)) {
				return 19.5;
			}
			if (state.outputMode == IntX.CCCC(50, 50, 'D', 12)) {
				return 12.2;
			}
			if (state.outputMode == IntX.CCCC(52, 80, 'C', 12)) {
				return 19.5;
			}
			if (state.outputMode == IntX.CCCC(52, 50, 'C', 12)) {
				return 12.2;
			}
			if (state.outputMode == IntX.CCCC(8, 80, 'L', 12)) {
				return 38.4;
			}
			if (state.outputMode == IntX.CCCC(8, 50, 'L', 12)) {
				return 24.0;
			}
			if (state.outputMode == IntX.CCCC(6, 25, 'R', 12)) {
				return 12.0;
			}
		}
		if (state.cameraType == 198) {
			if (state.outputMode == IntX.CCCC(6, 85, '1', 11)) {
				return 80.0;
			}
			if (state.outputMode == IntX.CCCC(6, 80, '1', 11)) {
				return 75.0;
			}
			if (state.outputMode == IntX.CCCC(6, 50, '1', 11)) {
				return 46.0;
			}
			if (state.outputMode == IntX.CCCC(19, 85, '1', 11)) {
				return 40.5;
			}
			if (state.outputMode == IntX.CCCC(19, 80, '1', 11)) {
				return 38.5;
			}
			if (state.outputMode == IntX.CCCC(19, 50, '1', 11)) {
				return 24.0;
			}
			if (state.outputMode == IntX.CCCC(6, 85, '2', 12)) {
				return 40.5;
			}
			if (state.outputMode == IntX.CCCC(6, 80, '2', 12)) {
				return 38.5;
			}
			if (state.outputMode == IntX.CCCC(6, 50, '2', 12)) {
				return 24.0;
			}
			if (state.outputMode == IntX.CCCC(19, 85, '2', 12)) {
				return 20.5;
			}
			if (state.outputMode == IntX.CCCC(19, 80, '2', 12)) {
				return 19.0;
			}
			if (state.outputMode == IntX.CCCC(19, 50, '2', 12)) {
				return 12.0;
			}
			if (state.outputMode == IntX.CCCC(8, 85, 'C', 11)) {
				return 80.0;
			}
			if (state.outputMode == IntX.CCCC(8, 80, 'C', 11)) {
				return 75.0;
			}
			if (state.outputMode == IntX.CCCC(8, 50, 'C', 11)) {
				return 46.0;
			}
			if (state.outputMode == IntX.CCCC(20, 85, 'C', 11)) {
				return 40.5;
			}
			if (state.outputMode == IntX.CCCC(20, 80, 'C', 11)) {
				return 38.5;
			}
			if (state.outputMode == IntX.CCCC(20, 50, 'C', 11)) {
				return 24.0;
			}
			if (state.outputMode == IntX.CCCC(8, 85, 'D', 11)) {
				return 80.0;
			}
			if (state.outputMode == IntX.CCCC(8, 80, 'D', 11)) {
				return 75.0;
			}
			if (state.outputMode == IntX.CCCC(8, 50, 'D', 11)) {
				return 46.0;
			}
			if (state.outputMode == IntX.CCCC(20, 85, 'D', 11)) {
				return 40.5;
			}
			if (state.outputMode == IntX.CCCC(20, 80, 'D', 11)) {
				return 38.5;
			}
			if (state.outputMode == IntX.CCCC(20, 50, 'D', 11)) {
				return 24.0;
			}
			if (state.outputMode == IntX.CCCC(18, 85, 'D', 11)) {
				return 20.5;
			}
			if (state.outputMode == IntX.CCCC(18, 80, 'D', 11)) {
				return 19.0;
			}
			if (state.outputMode == IntX.CCCC(18, 50, 'D', 11)) {
				return 12.0;
			}
			if (state.outputMode == IntX.CCCC(51, 80, '1', 11)) {
				return 37.0;
			}
			if (state.outputMode == IntX.CCCC(51, 50, '1', 11)) {
				return 23.0;
			}
			if (state.outputMode == IntX.CCCC(50, 80, 'D', 11)) {
				return 37.0;
			}
			if (state.outputMode == IntX.CCCC(50, 50, 'D', 11)) {
				return 23.0;
			}
			if (state.outputMode == IntX.CCCC(52, 80, 'C', 11)) {
				return 37.0;
			}
			if (state.outputMode == IntX.CCCC(52, 50, 'C', 11)) {
				return 23.0;
			}
			if (state.outputMode == IntX.CCCC(8, 80, 'L', 11)) {
				return 75.0;
			}
			if (state.outputMode == IntX.CCCC(8, 50, 'L', 11)) {
				return 46.0;
			}
			if (state.outputMode == IntX.CCCC(6, 25, 'R', 11)) {
				return 23.5;
			}
		}
		if (state.cameraType == 194) {
			if (state.outputMode == IntX.CCCC(19, 85, '1', 10)) {
				return 80.0;
			}
			if (state.outputMode == IntX.CCCC(19, 80, '1', 10)) {
				return 75.0;
			}
			if (state.outputMode == IntX.CCCC(19, 50, '1', 10)) {
				return 46.0;
			}
			if (state.outputMode == IntX.CCCC(19, 85, '2', 11)) {
				return 40.5;
			}
			if (state.outputMode == IntX.CCCC(19, 80, '2', 11)) {
				return 38.5;
			}
			if (state.outputMode == IntX.CCCC(19, 50, '2', 11)) {
				return 24.0;
			}
			if (state.outputMode == IntX.CCCC(20, 85, 'C', 11)) {
				return 80.0;
			}
			if (state.outputMode == IntX.CCCC(20, 80, 'C', 11)) {
				return 75.0;
			}
			if (state.outputMode == IntX.CCCC(20, 50, 'C', 11)) {
				return 46.0;
			}
			if (state.outputMode == IntX.CCCC(20, 85, 'D', 11)) {
				return 80.0;
			}
			if (state.outputMode == IntX.CCCC(20, 80, 'D', 11)) {
				return 75.0;
			}
			if (state.outputMode == IntX.CCCC(20, 50, 'D', 11)) {
				return 46.0;
			}
			if (state.outputMode == IntX.CCCC(18, 80, 'D', 11)) {
				return 75.0;
			}
			if (state.outputMode == IntX.CCCC(18, 50, 'D', 11)) {
				return 46.0;
			}
			if (state.outputMode == IntX.CCCC(51, 80, '1', 10)) {
				return 37.0;
			}
			if (state.outputMode == IntX.CCCC(51, 50, '1', 10)) {
				return 23.0;
			}
			if (state.outputMode == IntX.CCCC(3, 25, 'R', 10)) {
				return 23.5;
			}
		}
		return 0.0;
	}

	/**
	 * Answers from the list as last built by setMuiConfiguration, so the result depends on the
	 * camera type at that time.
	 */
	public boolean hasOutputMode(int om) {
		return lst_outputMode.hasItem(om);
	}

	/**
	 * Selecting a card only re-runs setMuiDisable, which also flips the exposure box. Any other
	 * input is first copied into state and then passed on through muiAction1.
	 */
	@Override
	public void muiAction(Object src, Object val, Object xtra) {
		if (src == card) {
			setMuiDisable(state);
		} else {

			if (src instanceof MuiInput) {
				getMuiInput(src);
			}
			muiAction1(src, val);
		}
	}

	@Override
	public void muiAction1(Object src, Object val) {
		super.muiAction1(src, val);
	}

	/**
	 * Nothing happens when the new state equals the current one. Otherwise the values are copied
	 * into the existing state object and handed to the base class via setCameraState.
	 */
	public void setState(SentechFSC8KU7DCLState nu) {
		if (state.equals(nu)) {
			return;
		}
		state.copy(nu, state);
		super.setCameraState(state);
	}

	/**
	 * Returns a clone, so callers cannot change the control's own state object through the result.
	 */
	public SentechFSC8KU7DCLState getState() {
		return (SentechFSC8KU7DCLState) state.clone();
	}
}
