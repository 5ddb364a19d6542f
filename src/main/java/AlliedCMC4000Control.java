/*
 * Builds an RS232 control panel for a camera and keeps its widgets, an AlliedCMC4000State and the
 * device in step. The constructor creates widgets bound to the state's fields, lays them out on
 * named cards, then opens the port unless flags say not to. A widget edit reaches muiAction, which
 * calls getMuiInput to copy widget values into the state. camUploadState then turns each changed
 * group of fields into a single-letter command with a hexadecimal value. camDownloadState runs the
 * reverse path through query, queryInt and queryLong, and decodes each reply back into the same
 * fields. Each live exchange clears the shared receive queue first, then waits for a ">" prompt or
 * a timeout.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * Camera-specific control built on CameraControlRS232; it supplies the widgets, the
 * field-to-command mapping and the serial send/query routines that the base class's state
 * machinery calls.
 */
class AlliedCMC4000Control extends CameraControlRS232 {
	// ******************************************************************************

	MuiCard card;

	/**
	 * Holds two faces: an empty panel (false) and the "Exposure & Rate" box (true). setMuiDisable
	 * shows the box on every card except "Port".
	 */
	MuiFlip flp_panexp;
	/**
	 * Display-only identification fields; setMuiDisable keeps both inactive, and getMuiInput does
	 * not copy them back into the state.
	 */
	MuiTextInput txt_serial;
	MuiTextAreaInput txt_version;

	MuiListInput lst_clMode, lst_trigSource, lst_expTrigMode;
	MuiOnInput on_metaData, on_testData;
	MuiNumInput ni_darkOffset;
	MuiListInput lst_digitalGain;
	MuiListInput lst_expTimingMode, lst_expFeatureMode;
	/**
	 * Per-AOI widgets indexed 0..MAXAOI-1. Index k is active only while aoiN >= k+1, so with aoiN
	 * = 1 only index 0 can be edited.
	 */
	MuiNumInput[] ni_aoiHeight, ni_aoiTop;
	MuiNumInput ni_aoiWidth, ni_aoiLeft, ni_aoiN;
	MuiNumInput ni_exposure, ni_framePeriod;
	MuiNumInput ni_timeScaler;
	MuiListInput lst_subsample;
	MuiListInput lst_syncOutput;
	MuiOnInput on_syncOutputInvert;

	/**
	 * Timer clock rate: one tick is T0 = 1/CLKFREQ, and timeScaler is kept a whole multiple of T0.
	 * For example, a prescaler count of 56 gives timeScaler = 56 × (1/56) = 1.0. A count of E
	 * ticks then means an exposure of E × timeScaler / 1e3.
	 */
	static double CLKFREQ = 56.0;
	/**
	 * Set from the model name's trailing "C". It doubles the AOI row step in both constraint
	 * methods and keeps the subsample list inactive.
	 */
	boolean isColor = false;

	// ***********************************************************************************

	public AlliedCMC4000Control(MuiInputee parent, AlliedCMC4000State state,
			SerialControlParms port, String cameraType, String cameraModel,
			SerialControl rs232, int flags) {
		// The base receives the port object before the fixed serial settings below overwrite its
		// fields in place.
		super(parent, state, cameraType, port, 0x38bd, "", rs232);
		int v;

		// Tailor model to color vs. monochrome:
		if (cameraModel.endsWith("C")) {
			// A color model starts with subsample 1 ("Disabled"), because setMuiDisable never lets
			// the subsample list be changed for color.
			isColor = true;
			state.subsample = 1;
		} else
			isColor = false;

		// Reset com parms to meet requirements:
		port.baud = 115200;
		// The caller's values are replaced by the fixed parameters the camera requires, and
		// setParms then shows them in the base class's parameter widget.
		port.bits = 8;
		port.parity = 110;
		port.stopbits = 10;
		port.flow = 0;
		pck_rs232parm.setParms(port);

		// ***********************************************************************************

		MoiFrases uif = new MoiFrases(getClass());
		// Tip strings shared by many widgets below.
		String tipID = "Identification, as reported by the camera.";
		String tipIDmore = "  See the Allied Vision Technologies camera's manual for more information.";
		String tipStatus = "Status, as reported by the camera.";
		String tipMode = "Adjustment of the camera's operating mode.";
		String tipModeMore = tipIDmore;

		// Identification:
		txt_serial = new MuiTextInput(this, uif, "Camera Serial", null,
				new RefStringVar(state.serial), new MoiStrTextHex(1,
						97), MuiStyle.intWidth, false, 3);
		txt_serial.setTip(uif, tipID + tipIDmore);
		txt_version = new MuiTextAreaInput(this, uif, "Camera Version",
				null, new RefStringVar(state.version), new MoiStrTextHex(
						1, 97, '\n'), 6, 2 * MuiStyle.intWidth, false, 35);
		txt_version.setTip(uif, tipID + tipIDmore);

		// Operational Mode:
		lst_clMode = new MuiListInput(this, new RefIntVar(state.clMode), uif,
				"Camera Link Mode", MuiStyle.intWidth, true, 0);
		// The item values 's' and 'd' are state codes; camUploadState sends them as "S" 0 and 1,
		// and camDownloadState maps those numbers back.
		lst_clMode.addItem(uif, "Single 8\u00d710", 's');
		lst_clMode.addItem(uif, "Dual 8\u00d710", 'd');
		lst_clMode.fixVar();
		lst_clMode.setTip(uif, tipMode + tipModeMore);

		lst_trigSource = new MuiListInput(this, new RefIntVar(state.trigSource),
				uif, "Trigger Source", MuiStyle.intWidth, true, 0);
		// Item values are state codes that camUploadState translates: 0 → T 0, 1011 → T 2, 'C' → T
		// 3, 'D' → T 4. camDownloadState maps the reply back the same way, and any other reply
		// leaves trigSource unchanged.
		lst_trigSource.addItem(uif, "None", 0);
		lst_trigSource.addItem(uif, "'Control' Connector", 1011);
		lst_trigSource.addItem(uif, "'O2' Connector CC1", 'C');
		lst_trigSource.addItem(uif, "'O4' Connector CC1", 'D');
		lst_trigSource.fixVar();
		lst_trigSource.setTip(uif, tipMode + tipModeMore);

		// Both toggles share the "U" command: bit 0 carries meta data and bit 4 (0x10) carries the
		// test image. With both on, the value is 17, sent as "U=11".
		on_metaData = new MuiOnInput(this, new RefIntVar(state.metaData), -1,
				1, uif, "Enable Meta Data", true, true, 48);
		on_testData = new MuiOnInput(this, new RefIntVar(state.testData), -1,
				1, uif, "Enable Test Image", true, true, 48);
		on_metaData.setTip(uif, tipMode + tipModeMore);
		on_testData.setTip(uif, tipMode + tipModeMore);

		// Limited to 0..255 and sent as "W" in hex; for example, 200 becomes "W=C8\r".
		ni_darkOffset = new MuiNumInput(this, uif, "Dark Offset", null,
				new RefIntVar(state.darkOffset), new MoiConstraintLong(0, 255),
				new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
				0xc0410000);
		ni_darkOffset.setTip(uif, tipMode + tipModeMore);

		lst_digitalGain = new MuiListInput(this,
				new RefIntVar(state.digitalGain), uif, "Digital Gain",
				MuiStyle.intWidth, true, 0);
		// Gains are powers of two because the camera takes log2 of the gain: 4× is sent as "G=2",
		// and camDownloadState rebuilds it as 1 << 2.
		lst_digitalGain.addItem(uif, "1\u00d7", 1);
		lst_digitalGain.addItem(uif, "2\u00d7", 2);
		lst_digitalGain.addItem(uif, "4\u00d7", 4);
		lst_digitalGain.fixVar();
		lst_digitalGain.setTip(uif, tipMode + tipModeMore);

		lst_expTimingMode = new MuiListInput(this, new RefIntVar(
				state.expTimingMode), uif, "Timing Mode",
				"Exposure Timing Mode", MuiStyle.intWidth, true, 0);
		// These four codes fill the low two bits of the "M" value, in list order 0, 1, 2, 3. The
		// same codes decide in setMuiDisable which timing widgets can be edited.
		lst_expTimingMode.addItem(uif, "Continuous", 'c');
		lst_expTimingMode.addItem(uif, "On Demand", IntX.CC(120, 119));
		lst_expTimingMode.addItem(uif, "On Demand w. Exp.", IntX.CC(120, 112));
		lst_expTimingMode.addItem(uif, "On Demand w. Exp. & Rate", IntX.CC(120, 226));
		lst_expTimingMode.fixVar();
		lst_expTimingMode.setTip(uif, tipMode + tipModeMore);

		// Command Buttons
		btn_camPresets[0] = new CamPresetsButton(0, this, uif,
				"Load Factory Defaults", 0, 64);
		btn_camPresets[0].setTip(uif, tipMode + tipModeMore);
		btn_saveEeprom[0] = new CamSaveEepromButton(0, this, uif,
				"Save Power-up Settings", 0, 64);
		btn_saveEeprom[0].setTip(uif, tipMode + tipModeMore);
		// Bound to a fresh RefIntVar(0) rather than to a state field, so it starts off.
		// harvestCameraSettings excludes it from harvested settings.
		on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0), -1, 1,
				uif, "Unlock Saves", true, true, 48);
		on_saveEepromEnable.setTip(uif,
				"A write-protect for the Save Power-up Settings button, preventing unintentional modification of previously saved settings.");

		// AOIs:
		ni_aoiN = new MuiNumInput(this, uif, "Number of AOIs",
				null, new RefIntVar(state.aoiN), new MoiConstraintLong(1,
						state.MAXAOI), new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth, 0xc0410000);
		// Range 1..MAXAOI, so the divisor in setStateConstraints is never zero when it comes from
		// this widget.
		ni_aoiN.setTip(uif, tipMode + tipModeMore);
		// Left and width are shown but kept inactive by setMuiDisable, and camUploadState here
		// sends no command for them.
		ni_aoiLeft = new MuiNumInput(this, uif, "Aoi Left", null,
				new RefIntVar(state.aoiLeft),
				new MoiConstraintLong(0, state.MAXWIDTH - 1), new MoiStrLong(10),
				new MoiIncDecLong(1), MuiStyle.intWidth * 4 / 8, 0xc0410000);
		ni_aoiWidth = new MuiNumInput(
				this,
				uif,
				"Width",
				"AOI Width",
				new RefIntVar(state.aoiWidth),
				new MoiConstraintLong(1, state.MAXWIDTH),
				new MoiStrLong(10),
				new MoiIncDecLong(1),
				MuiStyle.intWidth * 4 / 8, 0xc0410000);
		ni_aoiLeft.setTip(uif, tipMode + tipModeMore);
		ni_aoiWidth.setTip(uif, tipMode + tipModeMore);
		// Sized by MAXAOI, but the protocol code here only addresses the first two AOIs, with "A"
		// and "B" for the tops.
		ni_aoiHeight = new MuiNumInput[state.MAXAOI];
		ni_aoiTop = new MuiNumInput[state.MAXAOI];
		for (v = 0; v < state.MAXAOI; v++) {
			ni_aoiTop[v] = new MuiNumInput(this, uif, "Aoi " + (v + 1) + " Top",
					"AOI " + (v + 1) + " Top", new RefIntVar(state.aoiTop[v]),
					new MoiConstraintLong(0, state.MAXHEIGHT - 1),
					new MoiStrLong(10), new MoiIncDecLong(1),
					MuiStyle.intWidth * 4 / 8, 0xc0410000);
			ni_aoiHeight[v] = new MuiNumInput(this, uif, "Height", "AOI " + (v + 1) + " Height",
					new RefIntVar(state.aoiHeight[v]),
					new MoiConstraintLong(1, state.MAXHEIGHT),
					new MoiStrLong(10), new MoiIncDecLong(1),
					MuiStyle.intWidth * 4 / 8, 0xc0410000);
			ni_aoiTop[v].setTip(uif, tipMode + tipModeMore);
			ni_aoiHeight[v].setTip(uif, tipMode + tipModeMore);
		}

		// Exposure and frame period are limited to 2^32 - 1 timer ticks:
		ni_exposure = new MuiNumInput(this, uif, "Exposure", null,
				new RefDblVar(state.exposure), new MoiConstraintDblTime(1.0
						* state.timeScaler / 1e3, (Math.pow(2, 32) - 1)
						* state.timeScaler / 1e3, 'g'),
				new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(
						1), MuiStyle.intWidth, 0xd4510000);
		// Initial ranges from the starting timeScaler: at least one tick (timeScaler/1e3) and at
		// most 2^32-1 ticks. With timeScaler 1.0 that is 0.001 to about 4294967.295.
		// setMuiConstraints replaces these ranges whenever it runs.
		ni_framePeriod = new MuiNumInput(this, uif, "Frame Duration",
				null, new RefDblVar(state.framePeriod),
				new MoiConstraintDblTime(1.0 * state.timeScaler / 1e3,
						(Math.pow(2, 32) - 1) * state.timeScaler / 1e3),
				new MoiStrDblTime(102, 3, MuiStyle.intWidth, 3 + (2 << 16),
						0 + (2 << 16), 2), new MoiIncDecDbl(1),
				MuiStyle.intWidth, 0xc0410000);
		// Timer prescaler:
		ni_timeScaler = new MuiNumInput(this, uif, "Timer Prescaler", null,
				new RefDblVar(state.timeScaler), new MoiConstraintDblTime(
						1 / CLKFREQ, (Math.pow(2, 16) - 1) / CLKFREQ),
				new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 1, 1), new MoiIncDecDbl(
						1), MuiStyle.intWidth, 0xc0410000);
		// The prescaler range 1/CLKFREQ..65535/CLKFREQ corresponds to counts 1..65535, so the "K"
		// value camUploadState sends (count - 1) stays within 0..65534.
		ni_exposure.setTip(uif, tipMode + tipModeMore);
		ni_framePeriod.setTip(uif, tipMode + tipModeMore);
		ni_timeScaler.setTip(uif, tipMode + tipModeMore);

		// Miscellaneous Buttons:
		btn_camCommand[0] = new CamCommandButton(0, this, uif, "FPN Calibration",
				MuiStyle.intWidth, 0x8040);
		// camCommand turns code 0 into "C=1" with a 5000 ms wait and code 1 into "C=0".
		btn_camCommand[1] = new CamCommandButton(1, this, uif, "FPN Disable",
				MuiStyle.intWidth, 0x8040);

		// Subsample:
		lst_subsample = new MuiListInput(this, new RefIntVar(state.subsample),
				uif, "Subsample", MuiStyle.intWidth, true, 0);
		// Values are the subsample divisor: camUploadState divides the AOI height by it for "N",
		// and the constraint methods use it as the row step.
		lst_subsample.addItem(uif, "Disabled", 1);
		lst_subsample.addItem(uif, "\u00d72", 2);
		lst_subsample.addItem(uif, "\u00d74", 4);
		lst_subsample.addItem(uif, "\u00d78", 8);
		lst_subsample.fixVar();
		lst_subsample.setTip(uif, tipMode + tipModeMore);

		lst_syncOutput = new MuiListInput(this, new RefIntVar(
				state.syncOutput), uif, "Sync Output", MuiStyle.intWidth, true, 0);
		// Values 0..3 fit the low two bits of "J", and the invert toggle adds bit 3. For example,
		// Sensor Readout inverted is 2 | 8 = 10, sent as "J=A".
		lst_syncOutput.addItem(uif, "Sensor Exposure", 0);
		lst_syncOutput.addItem(uif, "Charge Transfer Pulse", 1);
		lst_syncOutput.addItem(uif, "Sensor Readout", 2);
		lst_syncOutput.addItem(uif, "Exposure Phase", 3);
		lst_syncOutput.fixVar();
		lst_syncOutput.setTip(uif, tipMode + tipModeMore);

		on_syncOutputInvert = new MuiOnInput(this,
				new RefIntVar(state.syncOutputInvert), -1, 1, uif,
				"Sync Output Invert", true, true, 48);
		on_syncOutputInvert.setTip(uif, tipMode + tipModeMore);

		lst_expFeatureMode = new MuiListInput(this, new RefIntVar(
				state.expFeatureMode), uif, "Exposure Mode",
				"Exposure Feature Mode", MuiStyle.intWidth, true, 0);
		// Encoded in bits 4-5 of "M": 's' is 0, 'f' is 0x10 and 'p' is 0x20. A reply of 3 in those
		// bits leaves the field unchanged.
		lst_expFeatureMode.addItem(uif, "Standard", 's');
		lst_expFeatureMode.addItem(uif, "Full Well", 'f');
		lst_expFeatureMode.addItem(uif, "Permanent", 'p');
		lst_expFeatureMode.fixVar();
		lst_expFeatureMode.setTip(uif, tipMode + tipModeMore);

		lst_expTrigMode = new MuiListInput(this, new RefIntVar(
				state.expTrigMode), uif, "Trigger Mode",
				"Exposure Trigger Mode", MuiStyle.intWidth, true, 0);
		// Double exposure sets bit 0x04 of "M"; on download, any value without that bit reads back
		// as single (1).
		lst_expTrigMode.addItem(uif, "Single Exposure", 1);
		lst_expTrigMode.addItem(uif, "Double Exposure (PIV)", 2);
		lst_expTrigMode.fixVar();
		lst_expTrigMode.setTip(uif, tipMode + tipModeMore);

		// Copies the widgets' initial values into the state first, so that setMuiConstraints
		// derives the exposure and AOI ranges from current values.
		getMuiInput(state, null);
		setMuiConstraints(null, state);

		// ***********************************************************************************

		// Open Port Tab:
		MuiPanel panPort = new MuiPanel(new GridBagLayout());
		// Port card: serial parameters, control mode, logging and command export, followed by the
		// wrapped hint text.
		AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST,
				pck_rs232parm);
		AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_ctrlmode);
		AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_logging, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST,
				btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
		MuiPanel panHint = new MuiPanel(new GridBagLayout());
		// Splits the hint into lines that fit the given field width; each line becomes its own
		// label in panHint.
		Frase[] fra = Frase.roff(
				MuiStyle.hintFont(),
				MuiStyle.getFieldWidth(8 * MuiStyle.intWidth / 4, MuiStyle
						.inputFont()),
				Frase.format(uif
						.fhint("Note: Camera serial engine may enter sleep mode after an hour of camera powered on while PC is powered off (or in hibernate mode); cycle camera power to wakeup.")));
		for (v = 0; v < fra.length; v++)
			AwtX.gridBagAdd(panHint, 0, -1, 1, 1, GridBagConstraints.WEST,
					new MuiLabel(fra[v], MuiStyle.hintFont()));
		AwtX.gridBagAdd(panPort, 0, -1, 1, fra.length,
				GridBagConstraints.EAST, panHint, MuiStyle
						.getScaledVerticalInsets());

		// Controls Tab:
		MuiPanel panCtrl0 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panCtrl0, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_darkOffset);
		AwtX.gridBagAdd(panCtrl0, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_digitalGain);
		MuiPanel panCtrl1 = new MuiPanel(new GridBagLayout());
		// Exposure box contents, each spanning two columns; the exposure's scroll control fills
		// the row horizontally.
		AwtX.gridBagAdd(panCtrl1, 0, -1, 2, 1, 1, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, ni_framePeriod, new Insets(0, 0, 0,
						0));
		AwtX.gridBagAdd(panCtrl1, 0, -1, 2, 1, 1, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panCtrl1, 0, -1, 2, 1, 1, 0, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(),
				new Insets(0, 0, 0, 0));
		MuiPanel panCtrl2 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panCtrl2, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_expTimingMode);
		AwtX.gridBagAdd(panCtrl2, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_expTrigMode);
		AwtX.gridBagAdd(panCtrl2, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_trigSource);
		AwtX.gridBagAdd(panCtrl2, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_expFeatureMode);
		AwtX.gridBagAdd(panCtrl2, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_clMode);
		AwtX.gridBagAdd(panCtrl2, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_timeScaler);
		MuiPanel panCtrl3 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panCtrl3, 0, -1, 1, 1, GridBagConstraints.EAST,
				on_metaData);
		AwtX.gridBagAdd(panCtrl3, 0, -1, 1, 1, GridBagConstraints.EAST,
				on_testData);
		AwtX.gridBagAdd(panCtrl3, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_syncOutput, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panCtrl3, 0, -1, 1, 1, GridBagConstraints.EAST,
				on_syncOutputInvert);
		// Save and load buttons are optional in the base class and are placed only when they
		// exist.
		if (btn_save != null)
			AwtX.gridBagAdd(panCtrl3, 0, -1, 1, 1, GridBagConstraints.EAST,
					btn_save);
		if (btn_load != null)
			AwtX.gridBagAdd(panCtrl3, 0, -1, 1, 1, GridBagConstraints.EAST,
					btn_load);
		MuiPanel panCtrl4 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panCtrl4, 0, -1, 1, 1, GridBagConstraints.EAST,
				btn_camCommand[0]);
		AwtX.gridBagAdd(panCtrl4, 0, -1, 1, 1, GridBagConstraints.EAST,
				btn_camCommand[1]);

		// AOI Tab:
		MuiPanel panAoi = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panAoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiN);
		AwtX.gridBagAdd(panAoi, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_aoiLeft, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panAoi, 1, -1, 1, 1, GridBagConstraints.EAST,
				ni_aoiWidth, MuiStyle.getScaledVerticalInsets(50));
		for (v = 0; v < ni_aoiTop.length; v++) {
			AwtX.gridBagAdd(panAoi, 0, -1, 1, 1, GridBagConstraints.EAST,
					ni_aoiTop[v]);
			AwtX.gridBagAdd(panAoi, 1, -1, 1, 1, GridBagConstraints.EAST,
					ni_aoiHeight[v]);
		}
		AwtX.gridBagAdd(panAoi, 0, -1, 2, 1, GridBagConstraints.EAST,
				lst_subsample, MuiStyle.getScaledVerticalInsets(50));

		// Info Tab:
		MuiPanel panInfo = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panInfo, 0, -1, 1, 1, GridBagConstraints.EAST,
				txt_version);

		// Command Tab:
		MuiPanel panCmd = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panCmd, 0, -1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_saveEeprom[0]);
		AwtX.gridBagAdd(panCmd, 0, -1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE, on_saveEepromEnable);
		AwtX.gridBagAdd(panCmd, 0, -1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_camPresets[0],
				MuiStyle.getScaledVerticalInsets());

		// ***********************************************************************************

		// Compose layout:
		card = new MuiCard(this, 0x90000);
		// Card names are looked up by string: "Port" in setMuiDisable and showAndTell, "Gain" in
		// showAndTell. harvestCameraSettings walks these cards by index.
		card.addCard(uif, "Port", "CamPort", panPort, "Communication");
		card.addCard(uif, "Gain", "CamGain", panCtrl0, "Gain");
		card.addCard(uif, "Mode", "CamMode", panCtrl2, "Mode & Timing");
		card.addCard(uif, "AOI", "CamAOI", panAoi, "Area of Interest");
		card.addCard(uif, "FPN", "CamFPN", panCtrl4, "Fixed Pattern Noise");
		card.addCard(uif, "EEPROM", "CamEEPROM", panCmd, "EEPROM");
		card.addCard(uif, "Misc", "CamMisc", panCtrl3, "Miscellaneous");
		card.addCard(uif, "Info", "CamInfo", panInfo, "Info");

		// Starts on the empty face; showAndTell or setMuiDisable shows the exposure box once a
		// non-Port card is current.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(uif, "Exposure & Rate", panCtrl1,
				0x340000, 0.5));

		// Cards go on top, the exposure box in the middle and the base class's status panel at the
		// bottom.
		swingSetLayout(new BorderLayout());
		swingAdd("North", card);
		swingAdd("Center", flp_panexp);
		swingAdd("South", new MuiBox1(pan_status, 0x340000));

		// When bit 0x2000 of flags is set, the channel is not opened during construction.
		if ((flags & NOSHOWANDTELL) == 0)
			showAndTell();
	}

	// ******************************************************************************
	// ******************************************************************************

	public void showAndTell() {
		// Widgets are set to the current (closed) channel state before openChannel, then set again
		// through later calls once the port is up.
		setMuiDisable(state);

		// Bring up comm port immediately:
		openChannel();

		// After a successful open, the Port card gives way to "Gain" so the controls are visible.
		// An IllegalArgumentException from the card lookup is ignored.
		try {
			if (isChannelOpenOrOffline()
					&& card.getCurrentCardName().equals("Port")) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException e) {
		}
	}

	// ----------------------------------------------------------

	protected void harvestCameraSettings(RefString rs, Object[] params) {
		// The unlock toggle is left out, so harvested settings do not contain it.
		Component[] skipComps = new Component[] { on_saveEepromEnable };

		// The exposure box sits outside the cards, so it is harvested separately.
		snapSettings(rs, params, flp_panexp, skipComps);

		// Walk the cards until the index runs past the last one:
		try {
			// The loop has no exit test of its own; it ends when getCardComponent throws
			// IllegalArgumentException for an index past the last card.
			int k = 1;
			while (true) {
				snapSettings(rs, params, card.getCardComponent(k),
						skipComps);
				k++;
			}
		} catch (IllegalArgumentException e) {
		}
	}

	// ******************************************************************************
	// ******************************************************************************
	//
	// Protocol support operations

	protected void camInit(OutputStream out, boolean power)
			throws SerialControlException {
	}

	/**
	 * Two bare carriage returns 100 ms apart wake the serial engine. Any replies are then polled
	 * and discarded so they are not taken as the answer to the base reset's commands.
	 */
	protected void camReset(boolean hard)
			throws SerialControlException {
		int k;
		// Wakeup:
		for (k = 0; k < 2; k++) {
			// Send CR alone
			rs232.xmt(StringX.getLowBytes("\r"));
			logXmt("\r");
			rs232.sleep(100);
		}
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();

		super.camReset(hard);
	}

	// ***********************************************************************************

	protected void camPreset(OutputStream out, CameraState newstate, int code)
			throws SerialControlException {
		// The camera's own preset command "Z=1" goes out before the base class's preset handling.
		send(out, "Z", 1);
		super.camPreset(out, state, code);
	}

	protected int camEeprom(OutputStream out, CameraState newstate,
			int operation, int code) throws SerialControlException {
		// Only the save operation 's' sends "X=1"; every operation is then passed on to the base
		// class.
		if (operation == 's')
			send(out, "X", 1);
		super.camEeprom(out, state, operation, code);
		return 0;
	}

	protected int camCommand(OutputStream out, CameraState newstate, int code)
			throws SerialControlException {
		// FPN calibration may take longer than the normal timeout, so send1 waits up to
		// max(state.timeout, 5000) ms for the prompt.
		if (code == 0)
			send(out, "C", 1, 5000); // Note potentially long time required
		// to complete.
		if (code == 1)
			send(out, "C", 0);
		super.camCommand(out, newstate, code);
		return 100;
	}

	// ******************************************************************************
	// ******************************************************************************

	protected void setMuiDisable(CameraState ref) {
		// Enables widgets from channel state and state values; a mode change takes effect here
		// after getMuiInput has updated the state.
		AlliedCMC4000State sta = (AlliedCMC4000State) ref;
		boolean open = isChannelOpenOrOffline();
		isChannelOpen();
		int k;
		txt_serial.setActive(false, open ? 3 : 0);
		txt_version.setActive(false, open ? 3 : 0);
		ni_aoiWidth.setActive(false, open ? 3 : 0);
		ni_aoiLeft.setActive(false, open ? 3 : 0);
		// Example: with aoiN = 1, only AOI index 0 is editable; with aoiN = 2, indices 0 and 1
		// are.
		for (k = 0; k < ni_aoiHeight.length; k++) {
			// AOIs are enabled by their count
			ni_aoiHeight[k].setActive(open && sta.aoiN >= k + 1, 0);
			ni_aoiTop[k].setActive(open && sta.aoiN >= k + 1, 0);
		}
		ni_aoiN.setActive(open, 0);
		ni_darkOffset.setActive(open, 0);
		lst_clMode.setActive(open, 0);
		// The trigger source is editable only in the timing modes encoded as "M" low bits 1 and 2.
		// In continuous mode and in mode 3 it is inactive.
		lst_trigSource
				.setActive(
						open
								&& (sta.expTimingMode == IntX.CC(120, 119)
										|| sta.expTimingMode == IntX.CC(120, 112)),
						0);
		lst_expTrigMode.setActive(open, 0);
		lst_digitalGain.setActive(open, 0);
		lst_expTimingMode.setActive(open, 0);
		lst_expFeatureMode.setActive(open, 0);
		on_metaData.setActive(open, 0);
		on_testData.setActive(open, 0);
		// Exposure is editable in timing modes 'c', bits 2 and bits 3, and only with the Standard
		// feature mode 's'.
		ni_exposure
				.setActive(
						open
								&& (sta.expTimingMode == 'c'
										|| sta.expTimingMode == IntX.CC(120, 112)
										|| sta.expTimingMode == IntX.CC(120, 226))
								&& sta.expFeatureMode == 's', 0);
		// Frame duration is editable only in the mode encoded as "M" low bits 3, the same mode in
		// which setStateConstraints ties exposure to frame period.
		ni_framePeriod.setActive(open && sta.expTimingMode == IntX.CC(120, 226), 0);
		ni_timeScaler.setActive(open, 0);
		// Color models keep subsample fixed at its initial value of 1.
		lst_subsample.setActive(open && !isColor, 0);
		lst_syncOutput.setActive(open, 0);
		on_syncOutputInvert.setActive(open, 0);
		btn_camCommand[0].setActive(open, 0);
		btn_camCommand[1].setActive(open, 0);
		// Exposure box is hidden on the Port card:
		try {
			// Hides the exposure box while "Port" is the current card; an IllegalArgumentException
			// from the card lookup is ignored.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		} catch (IllegalArgumentException e) {
		}

		super.setMuiDisable(ref);
	}

	// ******************************************************************************

	protected void getMuiInput(CameraState ref, Object src) {
		// Reads each widget's bound variable into the state; numeric widgets are cast to RefInt or
		// RefDbl to match the field type. The base class then takes its own fields.
		AlliedCMC4000State sta = (AlliedCMC4000State) ref;
		int k;
		sta.darkOffset = ((RefInt) ni_darkOffset.getTheVar()).get();
		sta.aoiN = ((RefInt) ni_aoiN.getTheVar()).get();
		sta.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
		sta.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
		for (k = 0; k < ni_aoiHeight.length; k++) {
			sta.aoiTop[k] = ((RefInt) ni_aoiTop[k].getTheVar()).get();
			sta.aoiHeight[k] = ((RefInt) ni_aoiHeight[k].getTheVar()).get();
		}
		sta.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		sta.framePeriod = ((RefDbl) ni_framePeriod.getTheVar()).get();
		sta.timeScaler = ((RefDbl) ni_timeScaler.getTheVar()).get();
		sta.clMode = lst_clMode.getTheVar().get();
		sta.subsample = lst_subsample.getTheVar().get();
		sta.syncOutput = lst_syncOutput.getTheVar().get();
		sta.syncOutputInvert = on_syncOutputInvert.getTheVar().get();
		sta.trigSource = lst_trigSource.getTheVar().get();
		sta.expTrigMode = lst_expTrigMode.getTheVar().get();
		sta.digitalGain = lst_digitalGain.getTheVar().get();
		sta.expTimingMode = lst_expTimingMode.getTheVar().get();
		sta.expFeatureMode = lst_expFeatureMode.getTheVar().get();
		sta.metaData = on_metaData.getTheVar().get();
		sta.testData = on_testData.getTheVar().get();

		super.getMuiInput(ref, src);
	}

	// -----------------------------------------------------------

	protected void setMuiInput(CameraState ref) {
		// The reverse of getMuiInput, which also refreshes the read-only serial and version fields
		// from the state.
		AlliedCMC4000State sta = (AlliedCMC4000State) ref;
		int k;
		txt_serial.updateVar(sta.serial);
		txt_version.updateVar(sta.version);
		lst_clMode.updateVar(sta.clMode);
		lst_subsample.updateVar(sta.subsample);
		lst_syncOutput.updateVar(sta.syncOutput);
		on_syncOutputInvert.updateVar(sta.syncOutputInvert);
		lst_trigSource.updateVar(sta.trigSource);
		lst_expTrigMode.updateVar(sta.expTrigMode);
		lst_digitalGain.updateVar(sta.digitalGain);
		lst_expTimingMode.updateVar(sta.expTimingMode);
		lst_expFeatureMode.updateVar(sta.expFeatureMode);
		on_metaData.updateVar(sta.metaData);
		on_testData.updateVar(sta.testData);
		ni_darkOffset.updateVar(sta.darkOffset);
		ni_aoiN.updateVar(sta.aoiN);
		ni_aoiWidth.updateVar(sta.aoiWidth);
		ni_aoiLeft.updateVar(sta.aoiLeft);
		for (k = 0; k < ni_aoiHeight.length; k++) {
			ni_aoiTop[k].updateVar(sta.aoiTop[k]);
			ni_aoiHeight[k].updateVar(sta.aoiHeight[k]);
		}
		ni_exposure.updateVar(sta.exposure);
		ni_framePeriod.updateVar(sta.framePeriod);
		ni_timeScaler.updateVar(sta.timeScaler);

		super.setMuiInput(ref);
	}

	// ******************************************************************************

	protected void setMuiConstraints(Object src, CameraState ref) {
		// Recomputes widget ranges from the state's timeScaler and subsample, and clamps the state
		// to match.
		AlliedCMC4000State sta = (AlliedCMC4000State) ref;
		int k;
		// Exposure and frame period limits follow the timer prescaler:
		double min = 1.0 * sta.timeScaler / 1e3;
		// Example: timeScaler 1.0 gives min 0.001 and max (2^32-1)/1e3 ≈ 4294967.295; an exposure
		// of 5e6 is then clamped to that max.
		double max = (Math.pow(2L, 32L) - 1.0) * sta.timeScaler / 1e3;
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(min, max,
				'g'));
		// Clamped after the new constraints are set so the state agrees with what the widget now
		// accepts.
		sta.exposure = Math.max(min, Math.min(max, sta.exposure));
		ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime(min, max));
		sta.framePeriod = Math.max(min, Math.min(max, sta.framePeriod));

		// Color sensors step by twice the subsample:
		int subsample = sta.subsample;
		// Example: a color model at subsample 1 uses a step of 2; a monochrome model at ×4 uses a
		// step of 4.
		if (isColor)
			subsample *= 2;
		// Heights run from one step to MAXHEIGHT, and tops from 0 to MAXHEIGHT minus one step,
		// both on multiples of the step. The arrow buttons move by the same step.
		for (k = 0; k < ni_aoiHeight.length; k++) {
			// Height:
			ni_aoiHeight[k].setConstraints(new MoiConstraintLongMod(subsample,
					sta.MAXHEIGHT, subsample));
			ni_aoiHeight[k].setIncDec(new MoiIncDecLong(subsample));
			// Top:
			ni_aoiTop[k].setConstraints(new MoiConstraintLongMod(0,
					sta.MAXHEIGHT - subsample, subsample));
			ni_aoiTop[k].setIncDec(new MoiIncDecLong(subsample));
		}

		super.setMuiConstraints(src, sta);
	}

	// ----------------------------------------------------------

	protected void setStateConstraints(Object src, CameraState ref) {
		// Reconciles AOI geometry and timing after an edit; src identifies which widget changed,
		// and that decides which AOI gets moved on the first pass.
		AlliedCMC4000State sta = (AlliedCMC4000State) ref;
		int k, m, s;

		// Color sensors step by twice the subsample:
		int subsample = sta.subsample;
		// The step and the per-AOI height cap (MAXHEIGHT / aoiN) below both rely on aoiN ≥ 1,
		// which ni_aoiN's range and camDownloadState's clamp keep.
		if (isColor)
			subsample *= 2;

		// Max height with even distribution of AOIs:
		int width = sta.MAXHEIGHT / sta.aoiN;

		// Heights all the same:
		for (k = 0; k < sta.aoiHeight.length; k++)
			if (src == ni_aoiHeight[k])
				for (m = 0; m < sta.aoiHeight.length; m++)
					sta.aoiHeight[m] = sta.aoiHeight[k];
		// Heights and tops: keep each AOI below the previous one and leave
		// room for the following AOIs within the available height.
		for (m = 0; m < 2; m++) {// allow for two passes for AOIs
			// s holds the bottom (top + height) of the previous enabled AOI, so that each later
			// top can be pushed below it.
			s = 0;
			for (k = 0; k < sta.aoiHeight.length; k++)
				if (k >= sta.aoiN) {
					// AOIs past aoiN are zeroed; camUploadState compares these arrays, so stale
					// values would cause needless resends.
					sta.aoiHeight[k] = 0; // Disabled AOIs have zero height
					sta.aoiTop[k] = 0;
				} else {
					// Enabled:
					if (k == 0) {
						// Sanity:
						sta.aoiHeight[k] = Math.max(sta.aoiHeight[k],
								subsample);
						// Subsample:
						sta.aoiHeight[k] = subsample
								* (sta.aoiHeight[k] / subsample);
						// Example, color with step 2 and a cap of 500: a height of 7 stays 7 after
						// the minimum, rounds down to 6, and stays under 500. A height of 0
						// becomes 2.
						sta.aoiHeight[k] = Math.min(sta.aoiHeight[k], width);
					} else
						// AOIs all the same height:
						sta.aoiHeight[k] = sta.aoiHeight[0];

					// Bottom limit leaving room for the following AOIs:
					int n = sta.MAXHEIGHT - (sta.aoiN - (k + 1))
							* sta.aoiHeight[k];

					// Subsampling:
					if (isColor)
						sta.aoiTop[k] = subsample
								* (sta.aoiTop[k] / subsample);

					// Shrink the first AOI to fit below its bottom limit:
					if (k == 0 && (src == ni_aoiTop[k] || m > 0))
						if (sta.aoiTop[k] + sta.aoiHeight[k] > n)
							sta.aoiHeight[k] = n - sta.aoiTop[k];

					// Move the top up to fit, but not above the previous AOI's bottom:
					if (src == ni_aoiHeight[k] || m > 0) {
						// On pass 0 only the AOI whose height widget fired is adjusted; pass 1
						// adjusts every AOI. Example with MAXHEIGHT 1000, aoiN 2 and height 500:
						// top0 = 100 is moved up to 0, so s = 500; top1 = 300 is raised to 500.
						if (sta.aoiTop[k] + sta.aoiHeight[k] > n)
							sta.aoiTop[k] = n - sta.aoiHeight[k];
						sta.aoiTop[k] = Math.max(s, sta.aoiTop[k]);
					}
					// Previous AOI's bottom:
					s = sta.aoiTop[k] + sta.aoiHeight[k];
				}
		}

		// Timer prescaler:
		double T0 = 1 / CLKFREQ;
		// Snaps the prescaler to a whole number of clock ticks. For example, 1.01 is 56.56 ticks;
		// IntX.round makes that a whole count, and timeScaler becomes that count × T0.
		sta.timeScaler = T0 * IntX.round(sta.timeScaler / T0);
		// Only in timing mode 3, the one mode in which frame duration is editable, is exposure
		// tied to the frame period.
		if(sta.expTimingMode == IntX.CC(120, 226)) {
		// T02 is two prescaled ticks in exposure units; with timeScaler 1.0 it is 56 × (1/56) /
		// 1e3 × 2 = 0.002.
		double T02 = IntX.round(sta.timeScaler / T0) * T0 / 1e3 * 2;
		// Keep exposure at least two timer ticks shorter than the frame period:
		if (sta.exposure > sta.framePeriod - T02) {
			sta.exposure = sta.framePeriod - T02;
			// Example: framePeriod 0.003 and exposure 0.005 give exposure 0.001. That is under
			// 0.002, so exposure becomes 0.002 and framePeriod 0.004.
			if (sta.exposure< T02) {
				sta.exposure = T02;
				sta.framePeriod= 2*T02;
				}
		}}

		super.setStateConstraints(src, sta);
	}

	// ******************************************************************************

	protected void camDownloadID(CameraState state) throws SerialControlException {
		// The serial field stays empty; the version is the text that query returns for "V", with
		// the echo and the prompt removed.
		AlliedCMC4000State sta = (AlliedCMC4000State) state;
		sta.serial = "";
		sta.version = "";
		sta.version = query("V");
		super.camDownloadID(sta);
	}

	// ------------------------------------------------------------------

	protected int camUploadState(OutputStream out, CameraState newstate,
			CameraState last) throws SerialControlException {
		// Sends each command group only when prev is null (full upload) or one of its fields
		// differs from prev. With a non-null out, the commands are only written to that stream.
		AlliedCMC4000State sta = (AlliedCMC4000State) newstate;
		AlliedCMC4000State prev = (AlliedCMC4000State) last;
		double T0;
		int B2_fp, k;
		long B2_exp;

		// "S" Operational Mode:
		if (prev == null || sta.clMode != prev.clMode)
			send(out, "S", sta.clMode == 's' ? 0 : 1);
		// "T" Trigger Source:
		if (prev == null || sta.trigSource != prev.trigSource)
			switch (sta.trigSource) {
			// Inverse of camDownloadState's "T" mapping; a trigSource not listed sends nothing.
			case 0:
				send(out, "T", 0);
				break;
			case 1011:
				send(out, "T", 2);
				break;
			case 'C':
				send(out, "T", 3);
				break;
			case 'D':
				send(out, "T", 4);
				break;
			}
		// "U" Meta Data:
		if (prev == null || sta.metaData != prev.metaData
				|| sta.testData != prev.testData)
			send(out, "U", (sta.metaData == 1 ? 1 : 0)
					+ (sta.testData == 1 ? 16 : 0));
		// "W" Dark Offset:
		if (prev == null || sta.darkOffset != prev.darkOffset)
			send(out, "W", sta.darkOffset);
		// "G" Gain:
		if (prev == null || sta.digitalGain != prev.digitalGain)
			send(out, "G", MathX.ilog2e(sta.digitalGain));
		// "M" Full Well & Exposure Timing Modes:
		if (prev == null || sta.expTimingMode != prev.expTimingMode
				|| sta.expFeatureMode != prev.expFeatureMode
				|| sta.expTrigMode != prev.expTrigMode) {
			// Check expTimingMode, expFeatureMode and expTrigMode
			int mode = 0x00;
			// Example: timing mode bits 2, Full Well and double exposure give 0x02 | 0x10 | 0x04 =
			// 0x16, sent as "M=16".
			if (sta.expTimingMode == 'c')
				mode |= 0x00;
			if (sta.expTimingMode == IntX.CC(120, 119))
				mode |= 0x01;
			if (sta.expTimingMode == IntX.CC(120, 112))
				mode |= 0x02;
			if (sta.expTimingMode == IntX.CC(120, 226))
				mode |= 0x03;
			if (sta.expFeatureMode == 's')
				mode |= 0x00;
			if (sta.expFeatureMode == 'f')
				mode |= 0x10;
			if (sta.expFeatureMode == 'p')
				mode |= 0x20;
			if (sta.expTrigMode == 2)
				mode |= 0x04;
			send(out, "M", mode);
		}
		// "I" AOI Subsampling:
		if (prev == null || sta.subsample != prev.subsample
				|| sta.aoiN != prev.aoiN
				|| !MuiPeer.intArrayEqual(sta.aoiTop, prev.aoiTop,
						sta.aoiTop.length)
				|| !MuiPeer.intArrayEqual(sta.aoiHeight, prev.aoiHeight,
						sta.aoiHeight.length)) {
			// Subsample must go before "N" because the height is sent in subsampled lines minus
			// one. For example, height 480 at ×2 gives 239, sent as "N=EF". The second top "B"
			// goes out only when two AOIs are enabled.
			send(out, "I", sta.subsample); // Subsample first
			send(out, "D", sta.aoiN - 1); // Number of AOIs
			send(out, "N", (sta.aoiHeight[0] / sta.subsample) - 1); // Height
			// in subsampled lines
			send(out, "A", sta.aoiTop[0]);
			if (sta.aoiN >= 2) {
				send(out, "B", sta.aoiTop[1]);
			}
		}
		// "K","E" and "F" Timer Scaler, Exposure and Frame Period:
		// Do this after "M" & "I"
		if (prev == null || sta.timeScaler != prev.timeScaler
				|| sta.exposure != prev.exposure
				|| sta.framePeriod != prev.framePeriod) {
			// Rebuilds the prescaler count from timeScaler. With timeScaler 1.0 the count is 56,
			// so "K=37" (55). An exposure of 0.5 is then 0.5 × 1e3 / (56 × T0) = 500 ticks, sent
			// as "E=1F4"; "F" uses the same scale.
			T0 = 1 / CLKFREQ;
			B2_fp = IntX.round(sta.timeScaler / T0);
			send(out, "K", B2_fp - 1);
			B2_exp = LongX
					.round(sta.exposure * 1e3 / (B2_fp * T0));
			send(out, "E", B2_exp);
			send(out, "F", LongX.round(sta.framePeriod * 1e3 / (B2_fp * T0)));
		}
		// "J" Sync Output and its inversion:
		if (prev == null || sta.syncOutput != prev.syncOutput
				|| sta.syncOutputInvert != prev.syncOutputInvert) {
			// Sync source in bits 0-1, inversion in bit 3.
			k = sta.syncOutput;
			k |= sta.syncOutputInvert << 3;
			send(out, "J", k);
		}
		// Downstream:
		return super.camUploadState(out, sta, prev);
	}

	// ------------------------------------------------------------------

	protected void camDownloadState(CameraState state)
			throws SerialControlException {
		int k;
		double T0;
		AlliedCMC4000State sta = (AlliedCMC4000State) state;

		// "S" Operational Mode:
		switch (queryInt("S")) {
		// Each query decodes into the state in the reverse order of upload; a code outside a
		// switch's cases leaves that field as it was.
		case 0:
			sta.clMode = 's';
			break;
		case 1:
			sta.clMode = 'd';
			break;
		}
		// "T" Trigger Source:
		switch (queryInt("T")) {
		case 0:
			sta.trigSource = 0;
			break;
		case 2:
			sta.trigSource = 1011;
			break;
		case 3:
			sta.trigSource = 'C';
			break;
		case 4:
			sta.trigSource = 'D';
			break;
		}
		// "U" Meta Data:
		k = queryInt("U");
		// Same bit layout that camUploadState packs for "U".
		sta.metaData = ((k & 0x01) != 0) ? 1 : 0;
		sta.testData = ((k & 0x10) != 0) ? 1 : 0;
		// "W" Dark Offset:
		sta.darkOffset = queryInt("W");
		// "G" Gain:
		sta.digitalGain = 1 << queryInt("G");
		// "M" Full Well & Exposure Timing Modes:
		k = queryInt("M");
		// The low two bits pick the timing mode, bit 0x04 the trigger mode and bits 4-5 the
		// feature mode.
		switch (k & 0x03) {
		case 0:
			sta.expTimingMode = 'c';
			break;
		case 1:
			sta.expTimingMode = IntX.CC(120, 119);
			break;
		case 2:
			sta.expTimingMode = IntX.CC(120, 112);
			break;
		case 3:
			sta.expTimingMode = IntX.CC(120, 226);
			break;
		}
		switch (k >> 4 & 0x03) {
		case 0:
			sta.expFeatureMode = 's';
			break;
		case 1:
			sta.expFeatureMode = 'f';
			break;
		case 2:
			sta.expFeatureMode = 'p';
			break;
		}
		sta.expTrigMode = ((k & 0x04) != 0) ? 2 : 1;
		// "I" AOI Subsampling:
		sta.subsample = queryInt("I");
		// "D" Number of AOIs:
		sta.aoiN = Math.max(1, Math.min(sta.MAXAOI, queryInt("D") + 1));
		// "N" & "A" AOI #1:
		sta.aoiHeight[0] = (queryInt("N") + 1) * sta.subsample;
		// Subsample is read before "N" because the height is rebuilt as (N + 1) × subsample; for
		// example, N = EF at ×2 gives 480. aoiN is clamped into 1..MAXAOI whatever the camera
		// reports.
		sta.aoiTop[0] = queryInt("A");
		// "B" AOI #2:
		if (sta.aoiN > 1) {
			// AOIs share one height, so the second copies the first; when it is disabled, it is
			// zeroed as in setStateConstraints.
			sta.aoiHeight[1] = sta.aoiHeight[0];
			sta.aoiTop[1] = queryInt("B");
		} else {
			sta.aoiHeight[1] = 0;
			sta.aoiTop[1] = 0;
		}
		// "K" Timer Scaler:
		T0 = 1 / CLKFREQ;
		// timeScaler = (K + 1) × T0, the inverse of the upload. With K = 37 (55), timeScaler is
		// 1.0, so E = 1F4 (500) reads back as an exposure of 0.5.
		sta.timeScaler = (queryLong("K") + 1) * T0;
		// "E" Exposure Duration:
		sta.exposure = queryLong("E")
				* sta.timeScaler / 1e3;
		// "F" Frame Period:
		sta.framePeriod = queryLong("F")
				* sta.timeScaler / 1e3;
		// "J" Sync Output and its inversion:
		k = queryInt("J");
		// Bits 0-1 are the sync source and bit 3 the inversion; the bit 2 of the reply is not
		// used.
		sta.syncOutput = k & 0x03;
		sta.syncOutputInvert = (k >> 3) & 0x01;

		// Post Execution:
		super.camDownloadState(sta);
	}

	// ******************************************************************************
	// ******************************************************************************

	private void send(OutputStream out, String cmd, long value)
			throws SerialControlException {
		// A delay of 0 means send1 waits only state.timeout for the prompt.
		send(out, cmd, value, 0);
	}

	private void send(OutputStream out, String cmd, long value,
			int delaymsec) throws SerialControlException {
		int retries;
		// Retries happen only on the live port (out == null), up to state.retries extra attempts.
		// With a stream, the first failure is rethrown.
		for (retries = state.retries;;)
			try {
				send1(out, cmd, value, delaymsec);
				return; // Good
			} catch (SerialControlException e) {
				if (out != null || retries <= 0)
					throw e;
				retries--;
			}
	}

	/**
	 * A non-negative value becomes "cmd=HEX\r" (send "W", 200 gives "W=C8\r"); a negative value
	 * sends "cmd\r" alone, as camUploadDataStream does with -1.
	 */
	private void send1(OutputStream out, String cmd, long value,
			int delaymsec) throws SerialControlException {
		String command;
		long t0;

		// Create:
		if (value >= 0)
			command = cmd + "=" + Long.toString(value, 16).toUpperCase() + "\r";
		else
			command = cmd + "\r";

		// Transmit:
		if (out != null)
			try {
				// With a stream, the command is written and no reply is read.
				out.write(StringX.getLowBytes(command));
			} catch (IOException e) {
				throw new SerialControlException(-22,
						errorMessage(SerialControlException.mesgIO, e
								.getMessage()));
			}
		else {
			// Stale input is discarded first so the element read afterwards belongs to this
			// command.
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
			rs232.xmt(StringX.getLowBytes(command));
			logXmt(command);

			// Receive until the prompt arrives or the timeout expires:
			t0 = System.currentTimeMillis();
			// Polls every 10 ms for the first 100 ms and every 25 ms after that, until ">" arrives
			// or max(timeout, delaymsec) ms pass. tickle is called on the status panel, when there
			// is one, after each sleep.
			while (t0 + Math.max(state.timeout, delaymsec) > System
					.currentTimeMillis()) {
				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements();
				if (rs232.rcvHasString(">"))
					break;
				// Poll quickly at first, then more slowly:
				rs232.sleep(((System.currentTimeMillis() - t0) < 100) ? 10
						: 25);
				if (pan_status != null)
					pan_status.tickle();
			}

			// Examine:
			rs232.rcvMergeElements();
			// An empty queue after the wait means no reply at all; otherwise the first merged
			// element is the reply, and any '?' in it counts as a rejection.
			if (rs232.rcvQueueSize() == 0) // make sure a response arrived
				throw new SerialControlException(-20,
						errorMessage(SerialControlException.mesgNoResponse,
								command));
			String token = new String(rs232.rcvQueueElementAt(0));
			logRcv(token);
			rs232.rcvQueueRemoveElementAt(0);

			// Check for '?':
			int p = token.indexOf('?');
			if (p >= 0)
				throw new SerialControlException(-6,
						errorMessage(SerialControlException.mesgNackError,
								command, token));
		}

	}

	// ******************************************************************************

	protected int queryInt(String cmd) throws SerialControlException {
		// Parses the query result as hexadecimal after removing a leading "="; for example, "=1F"
		// yields 31. command is used only in the error message.
		String command, token;
		int value;

		command = cmd + "\r";
		token = query(cmd);
		if (token.startsWith("="))
			token = token.substring(1);
		try {
			value = Integer.parseInt(token, 16);
		} catch (NumberFormatException e) {
			throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse,
							command, token));
		}

		return value;
	}
	
  /**
   * Same as queryInt but parses into a long, so 32-bit tick counts up to FFFFFFFF for "E" and "F"
   * fit.
   */
  protected long queryLong(String cmd)throws SerialControlException {
  	String command, token;
  	long value;
  
  	command = cmd + "\r";
  	token = query(cmd);
  	if (token.startsWith("="))
  		token = token.substring(1);
  	try {
  		value = Long.parseLong(token, 16);
  	} catch (NumberFormatException e) {
  		throw new SerialControlException(-15,
  				errorMessage(SerialControlException.mesgBadResponse, command,
  						token));
  	}
  
  	return value;
  }
  
	/**
	 * Unlike send, this always retries on failure, up to state.retries extra attempts.
	 */
	protected String query(String cmd) throws SerialControlException {
		String res;
		int retries;

		for (retries = state.retries;;)
			try {
				res = query1(cmd);

				return res; // Good

			} catch (SerialControlException e) {
				if (retries <= 0)
					throw e;
				retries--;
			}
	}

	/**
	 * Asks for a value with "cmd=?\r" and returns the reply text between the echo and the "\r\n>"
	 * prompt.
	 */
	private String query1(String cmd) throws SerialControlException {
		long t0;
		String command, token, token1;

		// Create:
		command = cmd + "=?\r";

		// Transmit:
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(StringX.getLowBytes(command));
		logXmt(command);

		// Receive until the prompt arrives or the timeout expires:
		t0 = System.currentTimeMillis();
		while (t0 + state.timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasString(">"))
				break;
			// Poll quickly at first, then more slowly:
			rs232.sleep(((System.currentTimeMillis() - t0) < 100) ? 10 : 25);
			if (pan_status != null)
				pan_status.tickle();
		}

		// Examine:
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0) // make sure a response arrived
			throw new SerialControlException(-20,
					errorMessage(SerialControlException.mesgNoResponse, command));
		token = new String(rs232.rcvQueueElementAt(0));
		logRcv(token);
		rs232.rcvQueueRemoveElementAt(0);

		// Strip the echoed command:
		token1 = token;
		// The echo is removed before the '?' check because the echoed "=?" itself contains a '?'.
		if (token1.startsWith(command))
			token1 = token1.substring(command.length());
		// Check for '?':
		int p = token1.indexOf('?');
		if (p >= 0)
			throw new SerialControlException(-6,
					errorMessage(SerialControlException.mesgNackError, command,
							token));

		// Strip the trailing prompt and leading line breaks:
		if (token1.endsWith("\r\n>")) {
			// Example: after echo removal, "\r\n1F\r\n>" loses its last three characters and then
			// its leading CR and LF, giving "1F".
			token1 = token1.substring(0, token1.length() - 3);
			while (token1.startsWith("\r"))
				token1 = token1.substring(1);
			while (token1.startsWith("\n"))
				token1 = token1.substring(1);
			return token1;
		}

		// A reply without the closing "\r\n>" is reported as a bad response, even when the prompt
		// was seen elsewhere in it.
		throw new SerialControlException(-15, errorMessage(
				SerialControlException.mesgBadResponse, command, token));
	}

	// ******************************************************************************
	// ******************************************************************************

	protected boolean camUploadDataStream(byte[] data)
			throws SerialControlException {
		// Send each CR-separated command as is:
		StringTokenizer st = new StringTokenizer(new String(data), "\r", false);
		// Each CR-separated piece is sent as raw text with value -1, so no "=" is added.
		// StringTokenizer skips empty pieces, so repeated CRs send nothing.
		while (st.hasMoreTokens())
			send1(null, st.nextToken(), -1, 0);

		return true;
	}

	// ******************************************************************************
	// ******************************************************************************

	public void muiAction(Object src, Object arg1, Object arg2) {
		// A card switch only re-evaluates enabling, which also shows or hides the exposure box.
		// Any other source updates the state from inputs and goes on to the base handler.
		if (src == card)
			setMuiDisable(state);
		else {
			if (src instanceof MuiInput)
				getMuiInput(src);
			super.muiAction1(src, arg1);
		}
	}

	// ******************************************************************************

	public void setState(AlliedCMC4000State newstate) {
		// When the states are equal, nothing is copied and the base class is not notified;
		// otherwise newstate and the held state go to copy, and the held state object is handed to
		// setCameraState.
		if (state.equals(newstate))
			return;// nothing to do
		newstate.copy(newstate, state);
		super.setCameraState(state);
		return;
	}

	// -----------------------------------------------------------

	public AlliedCMC4000State getState() {
		// Returns a clone so callers do not hold the live state object.
		return (AlliedCMC4000State) state.clone();
	}

	// ***********************************************************************************
}
