/*
 * Builds a tabbed Swing control panel for a camera that is driven over RS232 with short text
 * commands, and translates between the panel, a camera state object and those commands. Widgets
 * are bound to fields of the state: getMuiInput copies widget values into the state,
 * setStateConstraints and setMuiConstraints normalize the state and rederive widget limits, and
 * setMuiInput and setMuiDisable push values and enable states back to the panel. camUploadState
 * compares the new state with the previous one and sends only what changed, through send. send
 * either writes each command to an export stream or transmits it and waits for an ACK line;
 * identity and status text is read with query. Exposure, strobe and trigger times are held in
 * milliseconds or microseconds and converted to the camera's raw counts by formulas that depend on
 * acquisition mode, data format and sensor clock.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

// PGR GZL camera control
class PointGreyGazelleControl extends CameraControlRS232 {
	/**
	 * Tabbed container for the Port, Gain, Trigger, Data, AOI, Strobe, Misc and Info panels;
	 * showAndTell, setMuiDisable and muiAction read its current card name to decide which card and
	 * whether the exposure box is shown.
	 */
	MuiCard card;
	/**
	 * Display-only text fields filled from the strings camDownloadID fetches; getMuiInput never
	 * reads them back, so only setMuiInput changes what they show.
	 */
	MuiTextInput txt_vendorName, txt_modelName, txt_firmware, txt_firmwareBuild, txt_pcbVersion;
	MuiTextInput txt_sensorVersion, txt_deviceID, txt_deviceClock, txt_pixelFormat;
	MuiTextInput txt_temp, txt_time, txt_amps, txt_volt;
	/**
	 * Display-only numeric values; they are built without constraint or step objects, and
	 * setMuiDisable never makes them editable.
	 */
	MuiNumInput ni_sensorWidth, ni_sensorHeight, ni_defectCount;
	/**
	 * Drop-down lists whose item values are the exact codes stored in the state; camUploadState
	 * turns those codes into command arguments.
	 */
	MuiListInput lst_videoFormat, lst_reverseImage, lst_defectCorrect;
	MuiListInput lst_sensorClock, lst_testPattern, lst_binning;
	/**
	 * Editable gain, level and exposure inputs, plus the minimum and maximum exposure displays
	 * that show the limits camDownloadID reads from the camera.
	 */
	MuiNumInput ni_gain, ni_digitalGain, ni_blackLevel, ni_exposure, ni_minExposure, ni_maxExposure;
	/**
	 * Switches between an empty panel and the Exposure box; the box is visible whenever a card
	 * other than Port is selected.
	 */
	MuiFlip flp_panexp;
	/**
	 * AOI editors: one left/width pair shared by all areas, and one top/height pair per area in
	 * arrays sized to MAXAOI.
	 */
	MuiNumInput ni_aoiWidth, ni_aoiLeft, ni_aoiTop[], ni_aoiHeight[];
	MuiListInput lst_trigSource, lst_trigPolarity;
	/**
	 * Trigger delay editor in microseconds, with display-only minimum and maximum filled by
	 * camDownloadID.
	 */
	MuiNumInput ni_trigDelay, ni_minTrigDelay, ni_maxTrigDelay;
	MuiListInput lst_videoMode, lst_strobeMode, lst_strobeType;
	/**
	 * ni_aoiN sets how many of the stacked areas are active, between 1 and MAXAOI.
	 */
	MuiNumInput ni_strobeDuration, ni_strobeDelay, ni_aoiN;
	MuiListInput lst_chunkData;
	/**
	 * send1, query1 and camReset append this to every command; camReset also sends it on its own
	 * before the reset command.
	 */
	String XMTEOT = "\n";									// EOT for data line transmission
	/**
	 * send1 and query1 keep polling until the received data contains this sequence, and they
	 * accept a reply only if it ends with it.
	 */
	String RCVEOT = "\r\n";									// EOT for data line reception

	/* Set MUI components for the given local camera state. */
	public PointGreyGazelleControl(MuiInputee input,		// handler for UI events
					 PointGreyGazelleState state,		// initial camera state
					 SerialControlParms rs232,			// initial RS232 state (object reference only)
					 String name,						// parameters name
					 String camera,						// camera model string
					 SerialControl sControl,			// port construction template
					 String lroiparms,					// unused
					 int mask) {						// option flags
		super(input, state, name, rs232, 0x38BF, "NoMinUpDown,NoFullUpDown", sControl);
		// The serial settings are forced to 9600 baud, 8 data bits, no parity and no flow control,
		// whatever the caller passed. They are then pushed into the port parameter picker so the
		// panel shows the forced values.
		rs232.baud = 9600;
		rs232.bits = 8;
		rs232.parity = 'n';
		rs232.stopbits = 10;
		rs232.flow = 0;
		pck_rs232parm.setParms(rs232);
		// The model substrings enlarge the sensor limits before any AOI widget is built, because
		// the AOI constraints below read MAXWIDTH and MAXHEIGHT only once, at construction. A
		// model string containing neither substring keeps the state's own limits. If both
		// substrings match, the second block wins and the height becomes 2048.
		if (camera.indexOf("22C5") >= 0) {
			state.MAXWIDTH = 2048;
			state.MAXHEIGHT = 1088;
		}
		if (camera.indexOf("41C6") >= 0) {
			state.MAXWIDTH = 2048;
			state.MAXHEIGHT = 2048;
		}
		MoiFrases wrds = new MoiFrases(getClass());
		// Shared tip sentences: ID is used for display-only identity and status values, STATUS for
		// the status button, and MODE for editable settings, each followed by MANUAL.
		String ID = "Identification, as reported by the camera.";
		String STATUS = "Status, as reported by the camera.";
		String MANUAL = "See the Point Grey camera's manual for more information.";
		String MODE = "Adjustment of the camera's operating mode.";
		// Each text field wraps the value the state holds at construction; later values arrive
		// only through setMuiInput.
		txt_vendorName = new MuiTextInput(this, wrds, "Vendor Name", new RefStringVar(state.vendorName), MuiStyle.intWidth, false, 3);
		txt_modelName = new MuiTextInput(this, wrds, "Model Name", new RefStringVar(state.modelName), MuiStyle.intWidth, false, 3);
		txt_firmware = new MuiTextInput(this, wrds, "Firmware Version", new RefStringVar(state.firmware), MuiStyle.intWidth, false, 3);
		txt_firmwareBuild = new MuiTextInput(this, wrds, "Firmware Build Date", new RefStringVar(state.firmwareBuild), MuiStyle.intWidth, false, 3);
		txt_pcbVersion = new MuiTextInput(this, wrds, "PCB Version", new RefStringVar(state.pcbVersion), MuiStyle.intWidth, false, 3);
		txt_sensorVersion = new MuiTextInput(this, wrds, "Sensor Version", new RefStringVar(state.sensorVersion), MuiStyle.intWidth, false, 3);
		txt_deviceID = new MuiTextInput(this, wrds, "Serial Number", new RefStringVar(state.deviceID), MuiStyle.intWidth, false, 3);
		txt_deviceClock = new MuiTextInput(this, wrds, "Device Clock", new RefStringVar(state.deviceClock), MuiStyle.intWidth, false, 3);
		txt_pixelFormat = new MuiTextInput(this, wrds, "Pixel Format", new RefStringVar(state.pixelFormat), MuiStyle.intWidth, false, 3);
		txt_temp = new MuiTextInput(this, wrds, "Temperature", new RefStringVar(state.temp), MuiStyle.intWidth, false, 3);
		txt_time = new MuiTextInput(this, wrds, "Up Time", new RefStringVar(state.time), MuiStyle.intWidth, false, 3);
		txt_amps = new MuiTextInput(this, wrds, "Current", new RefStringVar(state.amps), MuiStyle.intWidth, false, 3);
		txt_volt = new MuiTextInput(this, wrds, "Voltages", new RefStringVar(state.volt), MuiStyle.intWidth, false, 3);
		txt_vendorName.setTip(wrds, ID + "  " + MANUAL);
		txt_modelName.setTip(wrds, ID + "  " + MANUAL);
		txt_firmware.setTip(wrds, ID + "  " + MANUAL);
		txt_firmwareBuild.setTip(wrds, ID + "  " + MANUAL);
		txt_pcbVersion.setTip(wrds, ID + "  " + MANUAL);
		txt_sensorVersion.setTip(wrds, ID + "  " + MANUAL);
		txt_deviceID.setTip(wrds, ID + "  " + MANUAL);
		txt_deviceClock.setTip(wrds, ID + "  " + MANUAL);
		txt_pixelFormat.setTip(wrds, ID + "  " + MANUAL);
		txt_temp.setTip(wrds, ID + "  " + MANUAL);
		txt_time.setTip(wrds, ID + "  " + MANUAL);
		txt_amps.setTip(wrds, ID + "  " + MANUAL);
		txt_volt.setTip(wrds, ID + "  " + MANUAL);

		// Sensor size and defect count only display values: with null constraint and step objects
		// there is no range checking and no up/down stepping.
		ni_sensorWidth = new MuiNumInput(this, wrds, "Sensor Width", null, new RefIntVar(state.sensorWidth), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);
		ni_sensorHeight = new MuiNumInput(this, wrds, "Sensor Height", null, new RefIntVar(state.sensorHeight), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);
		ni_defectCount = new MuiNumInput(this, wrds, "Defect Pixel Count", null, new RefIntVar(state.defectCount), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);
		ni_sensorWidth.setTip(wrds, ID + "  " + MANUAL);
		ni_sensorHeight.setTip(wrds, ID + "  " + MANUAL);
		ni_defectCount.setTip(wrds, ID + "  " + MANUAL);

		// Item values pack the tap count into the high byte and the bits per pixel into the low
		// byte: (2 << 8) | 10 is 522 for 10-bit 2-tap, and (8 << 8) | 8 is 2056 for 8-bit 8-tap.
		// setStateConstraints, camUploadState and every timing formula compare against these same
		// expressions.
		lst_videoFormat = new MuiListInput(this, new RefIntVar(state.videoFormat), wrds, "Video Format", MuiStyle.intWidth, true, 0);
		lst_videoFormat.addItem(wrds, "10 bit, 2 tap", (2 << 8) | 10);
		lst_videoFormat.addItem(wrds, "8 bit, 8 tap", (8 << 8) | 8);
		lst_videoFormat.fixVar();
		lst_videoFormat.setTip(wrds, MODE + "  " + MANUAL);

		lst_reverseImage = new MuiListInput(this, new RefIntVar(state.reverseImage), wrds, "Reverse Image", MuiStyle.intWidth, true, 0);
		// The item values are not in label order. Each value is sent unchanged as the argument of
		// the ri command, so None sends ri 2 and Along Both Axes sends ri 1.
		lst_reverseImage.addItem(wrds, "None", 2);
		lst_reverseImage.addItem(wrds, "Along Vertical Axis", 0);
		lst_reverseImage.addItem(wrds, "Along Horizontal Axis", 3);
		lst_reverseImage.addItem(wrds, "Along Both Axes", 1);
		lst_reverseImage.fixVar();
		lst_reverseImage.setTip(wrds, MODE + "  " + MANUAL);

		lst_binning = new MuiListInput(this, new RefIntVar(state.binning), wrds, "Binning", MuiStyle.intWidth, true, 0);
		// Binning repeats the factor in both bytes: 257 means disabled and 514 means 2×2.
		// setStateConstraints does not allow 514 together with the 8-bit 8-tap format (2056).
		lst_binning.addItem(wrds, "Disabled", (1 << 8) | 1);
		lst_binning.addItem(wrds, "2×2", (2 << 8) | 2);
		lst_binning.fixVar();
		lst_binning.setTip(wrds, MODE + "  " + MANUAL);

		lst_testPattern = new MuiListInput(this, new RefIntVar(state.testPattern), wrds, "Test Pattern", MuiStyle.intWidth, true, 0);
		// The value is sent unchanged as the tp argument.
		lst_testPattern.addItem(wrds, "None", 0);
		lst_testPattern.addItem(wrds, "Fixed", 1);
		lst_testPattern.addItem(wrds, "Pseudorandon", 2);
		lst_testPattern.fixVar();
		lst_testPattern.setTip(wrds, MODE + "  " + MANUAL);

		lst_sensorClock = new MuiListInput(this, new RefIntVar(state.sensorClock), wrds, "Sensor Clock", MuiStyle.intWidth, true, 0);
		// Values are the clock in MHz. camUploadState sends them with dcf only in the 8-bit 8-tap
		// format. In the 10-bit format, setStateConstraints overrides the choice with 10 or 20,
		// and the exposure and delay formulas ignore the clock there.
		lst_sensorClock.addItem(wrds, "40 MHz", 40);
		lst_sensorClock.addItem(wrds, "30 MHz", 30);
		lst_sensorClock.addItem(wrds, "20 MHz", 20);
		lst_sensorClock.addItem(wrds, "10 MHz", 10);
		lst_sensorClock.fixVar();
		lst_sensorClock.setTip(wrds, MODE + "  " + MANUAL);

		// Black level, digital gain and analog gain are raw integers, sent unchanged with blraw,
		// graw and agraw; the ranges given here are the only bounds applied to them.
		ni_blackLevel = new MuiNumInput(this, wrds, "Black Level", null, new RefIntVar(state.blackLevel), new MoiConstraintLong(0, 950), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_digitalGain = new MuiNumInput(this, wrds, "Digital Gain", null, new RefIntVar(state.digitalGain), new MoiConstraintLong(1, 64), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_gain = new MuiNumInput(this, wrds, "Gain", null, new RefIntVar(state.gain), new MoiConstraintLong(32, 64), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		// Value 2 is handled specially on upload: it sends dpt 1 and no dpc setting, while 0 and 1
		// are sent through dpc.
		lst_defectCorrect = new MuiListInput(this, new RefIntVar(state.defectCorrect), wrds, "Defect Pixels", MuiStyle.intWidth, true, 0);
		lst_defectCorrect.addItem(wrds, "Uncorrected", 0);
		lst_defectCorrect.addItem(wrds, "Corrected", 1);
		lst_defectCorrect.addItem(wrds, "Display as White", 2);
		lst_defectCorrect.fixVar();
		lst_defectCorrect.setTip(wrds, MODE + "  " + MANUAL);

		// Exposure is held in milliseconds. The wide range given here is replaced at the end of
		// construction, when setMuiConstraints installs limits derived from the current mode,
		// format and clock.
		ni_exposure = new MuiNumInput(this, wrds, "Exposure", null, new RefDblVar(state.exposure),
			new MoiConstraintDblTime(0, 9.9e+99, 'g'), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
			new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
		// Display-only limits in milliseconds, filled by camDownloadID from the raw limits the
		// camera reports.
		ni_minExposure = new MuiNumInput(this, wrds, "Minimum Exposure", null, new RefDblVar(state.minExposure), null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), null, MuiStyle.intWidth, false, 3);
		ni_maxExposure = new MuiNumInput(this, wrds, "Maximum Exposure", null, new RefDblVar(state.maxExposure), null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), null, MuiStyle.intWidth, false, 3);
		ni_exposure.setTip(wrds, MODE + "  " + MANUAL);
		ni_minExposure.setTip(wrds, ID + "  " + MANUAL);
		ni_maxExposure.setTip(wrds, ID + "  " + MANUAL);

		btn_reset = new MuiButton(this, wrds, "Reset Camera", 0, 64);
		btn_reset.setTip(wrds, MODE + "  " + MANUAL);

		// Left can range from 0 to MAXWIDTH - MINWIDTH, so that at least a minimum-width area
		// still fits, and both left and width step by MODWIDTH. For example, with MAXWIDTH 2048
		// and MINWIDTH 16, left runs from 0 to 2032.
		ni_aoiLeft = new MuiNumInput(this, wrds, "Aoi Left", "AOI Left", new RefIntVar(state.aoiLeft), new MoiConstraintLongMod(0, state.MAXWIDTH - state.MINWIDTH, state.MODWIDTH), new MoiStrLong(10), new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth * 4 / 8, -1069481984);
		ni_aoiWidth = new MuiNumInput(this, wrds, "Width", "AOI Width", new RefIntVar(state.aoiWidth), new MoiConstraintLongMod(state.MINWIDTH, state.MAXWIDTH, state.MODWIDTH), new MoiStrLong(10), new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth * 4 / 8, -1069481984);
		ni_aoiWidth.setTip(wrds, MODE + "  " + MANUAL);
		ni_aoiLeft.setTip(wrds, MODE + "  " + MANUAL);
		ni_aoiHeight = new MuiNumInput[state.MAXAOI];
		ni_aoiTop = new MuiNumInput[state.MAXAOI];
		// Every top/height pair is built even when aoiN is smaller; setMuiDisable disables the
		// pairs beyond aoiN. Top ranges up to MAXHEIGHT - MINHEIGHT, so at least a minimum-height
		// area fits below it.
		for (int i = 0; i < state.MAXAOI; ++i) {
			ni_aoiTop[i] = new MuiNumInput(this, wrds, "Aoi " + (i + 1) + " Top", "AOI " + (i + 1) + " Top",
				new RefIntVar(state.aoiTop[i]), new MoiConstraintLongMod(0, state.MAXHEIGHT - state.MINHEIGHT, state.MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong(state.MODHEIGHT), MuiStyle.intWidth * 4 / 8, -1069481984);
			ni_aoiHeight[i] = new MuiNumInput(this, wrds, "Height", "AOI " + (i + 1) + " Height",
				new RefIntVar(state.aoiHeight[i]), new MoiConstraintLongMod(state.MINHEIGHT, state.MAXHEIGHT, state.MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong(state.MODHEIGHT), MuiStyle.intWidth * 4 / 8, -1069481984);
			ni_aoiHeight[i].setTip(wrds, MODE + "  " + MANUAL);
			ni_aoiTop[i].setTip(wrds, MODE + "  " + MANUAL);
		}

		// Values are the characters '1' to '4' for the four camera-control lines and 0 for GPIO.
		// camUploadState maps them to the trsrc arguments line1 to line4 and GPIO0.
		lst_trigSource = new MuiListInput(this, new RefIntVar(state.trigSource), wrds, "Trigger Source", MuiStyle.intWidth, true, 0);
		lst_trigSource.addItem(wrds, "CC1", '1');
		lst_trigSource.addItem(wrds, "CC2", '2');
		lst_trigSource.addItem(wrds, "CC3", '3');
		lst_trigSource.addItem(wrds, "CC4", '4');
		lst_trigSource.addItem(wrds, "GPIO", 0);
		lst_trigSource.fixVar();
		lst_trigSource.setTip(wrds, MODE + "  " + MANUAL);

		lst_trigPolarity = new MuiListInput(this, new RefIntVar(state.trigPolarity), wrds, "Trigger Polarity", MuiStyle.intWidth, true, 0);
		// The characters '-' and '+' become the tra arguments fe and re in camUploadState.
		lst_trigPolarity.addItem(wrds, "Falling Edge", '-');
		lst_trigPolarity.addItem(wrds, "Rising Edge", '+');
		lst_trigPolarity.fixVar();
		lst_trigPolarity.setTip(wrds, MODE + "  " + MANUAL);

		// Trigger delay is held in microseconds. setMuiConstraints replaces this lower bound with
		// limits computed by rawToTrigDelay over the raw range 0 to 0xFFFF.
		ni_trigDelay = new MuiNumInput(this, wrds, "Trigger Delay", null, new RefDblVar(state.trigDelay),
			new MoiConstraintDblTime(0.45, 9.9e+99), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 1, 1), new MoiIncDecDbl(1),
			MuiStyle.intWidth, -732889088);
		// Display-only limits in microseconds, filled by camDownloadID.
		ni_minTrigDelay = new MuiNumInput(this, wrds, "Minimum Trig. Delay", null, new RefDblVar(state.minTrigDelay), null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 1, 1), null, MuiStyle.intWidth, false, 3);
		ni_maxTrigDelay = new MuiNumInput(this, wrds, "Maximum Trig. Delay", null, new RefDblVar(state.maxTrigDelay), null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 1, 1), null, MuiStyle.intWidth, false, 3);
		ni_trigDelay.setTip(wrds, MODE + "  " + MANUAL);
		ni_minTrigDelay.setTip(wrds, ID + "  " + MANUAL);
		ni_maxTrigDelay.setTip(wrds, ID + "  " + MANUAL);

		lst_videoMode = new MuiListInput(this, new RefIntVar(state.videoMode), wrds, "Acquisition Mode", MuiStyle.intWidth, true, 0);
		// 'f' selects free-running, and the two-character codes built by IntX.CC mark the
		// triggered modes. The exposure formulas and setMuiDisable test for 'f' and for the single
		// code, and camUploadState also tests for the bulb code.
		lst_videoMode.addItem(wrds, "Free-Running", 'f');
		lst_videoMode.addItem(wrds, "Triggered Single", IntX.CC('x', 's'));
		lst_videoMode.addItem(wrds, "Triggered Bulb", IntX.CC('x', 'b'));
		lst_videoMode.fixVar();
		lst_videoMode.setTip(wrds, MODE + "  " + MANUAL);

		lst_strobeMode = new MuiListInput(this, new RefIntVar(state.strobeMode), wrds, "Strobe Mode", MuiStyle.intWidth, true, 0);
		// 'p' is uploaded as sta high, 'n' as sta low and 0 as sta off. A value of 0 also disables
		// the strobe type and delay editors in setMuiDisable.
		lst_strobeMode.addItem(wrds, "Active High", 'p');
		lst_strobeMode.addItem(wrds, "Active Low", 'n');
		lst_strobeMode.addItem(wrds, "Off", 0);
		lst_strobeMode.fixVar();
		lst_strobeMode.setTip(wrds, MODE + "  " + MANUAL);

		lst_strobeType = new MuiListInput(this, new RefIntVar(state.strobeType), wrds, "Strobe Type", MuiStyle.intWidth, true, 0);
		// On upload, 0 and 1 map to stsrc low and high, 'e' to duration, 't' to trigger, and '1'
		// to '4' to line1 to line4.
		lst_strobeType.addItem(wrds, "Always High", 1);
		lst_strobeType.addItem(wrds, "Always Low", 0);
		lst_strobeType.addItem(wrds, "Exposure", 'e');
		lst_strobeType.addItem(wrds, "Trigger", 't');
		lst_strobeType.addItem(wrds, "CC1", '1');
		lst_strobeType.addItem(wrds, "CC2", '2');
		lst_strobeType.addItem(wrds, "CC3", '3');
		lst_strobeType.addItem(wrds, "CC4", '4');
		lst_strobeType.fixVar();
		lst_strobeType.setTip(wrds, MODE + "  " + MANUAL);

		// Duration is in microseconds; camCommand converts it with the exposure formula when
		// command 0 runs.
		ni_strobeDuration = new MuiNumInput(this, wrds, "Strobe Duration", null, new RefDblVar(state.strobeDuration),
			new MoiConstraintDblTime(0, 9.9e+99), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 1, 1),
			new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
		ni_strobeDuration.setTip(wrds, MODE + "  " + MANUAL);

		// Delay is in microseconds. On upload it is converted with the exposure formula, and a
		// negative raw result is clamped to 0.
		ni_strobeDelay = new MuiNumInput(this, wrds, "Strobe Delay", null, new RefDblVar(state.strobeDelay),
			new MoiConstraintDblTime(0, 9.9e+99), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 1, 1),
			new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
		ni_strobeDelay.setTip(wrds, MODE + "  " + MANUAL);

		// Registered as command 0, the index that camCommand handles by sending the strobe
		// duration with stw.
		btn_camCommand[0] = new CamCommandButton(0, this, wrds, "User Strobe", MuiStyle.intWidth, 32832);
		btn_camCommand[0].setTip(wrds, MODE + "  " + MANUAL);

		lst_chunkData = new MuiListInput(this, new RefIntVar(state.chunkData), wrds, "Chunk Data", MuiStyle.intWidth, true, 0);
		// Enabling sends chnken 1 followed by eight chnksel lines; disabling sends only chnken 0.
		lst_chunkData.addItem(wrds, "Enabled", 1);
		lst_chunkData.addItem(wrds, "Disabled", 0);
		lst_chunkData.fixVar();
		lst_chunkData.setTip(wrds, MODE + "  " + MANUAL);

		// Two user configuration sets, numbered 1 and 2 on the buttons. camEeprom adds one to the
		// zero-based index, so index i uses memload or memsave with i + 1 and set 0 is left for
		// the factory preset.
		int count = 2;
		for (int i = 0; i < count; ++i) {
			btn_loadEeprom[i] = new CamLoadEepromButton (i, this, wrds, "Load Configuration Set " + Integer.toString(i + 1), 0, 64);
			btn_saveEeprom[i] = new CamSaveEepromButton (i, this, wrds, "Save Configuration Set " + Integer.toString(i + 1), 0, 64);
		}
		// The factory set is loaded by camPreset, which sends memload 0.
		btn_camPresets[0] = new CamPresetsButton(0, this, wrds, "Load Factory Configuration Set", 0, 72);
		// Write-unlock toggle bound to a fresh variable rather than to any state field;
		// harvestCameraSettings excludes it from saved settings.
		on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0), -1, 1, wrds, "Unlock Writes", true, true, 48);
		on_saveEepromEnable.setTip(wrds, "A write-protect for the Write User Profile buttons, preventing unintentional modification of previously saved profiles.");

		btn_camUpdateID = new MuiButton(this, wrds, "Update Status", MuiStyle.intWidth, 32832);
		btn_camUpdateID.setTip(wrds, STATUS + "  " + MANUAL);

		// Bounded from 1 to MAXAOI. setStateConstraints zeroes the AOI slots from aoiN onward, and
		// infoFrameRate sums only the first aoiN heights.
		ni_aoiN = new MuiNumInput(this, wrds, "Number of AOIs", null, new RefIntVar(state.aoiN), new MoiConstraintLong(1, state.MAXAOI), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_aoiN.setTip(wrds, MODE + "  " + MANUAL);

		// Configure the state/mui normalization
		getMuiInput(state, null);				// note: copies current state back into itself
		// The state is normalized first, and only then are the widget limits derived from it, so
		// the exposure, strobe delay and trigger delay editors start with ranges that match the
		// initial mode, format and clock. Passing null as the emitter makes setMuiConstraints
		// recompute every range, and in setStateConstraints only the unconditional second AOI pass
		// resolves overflow.
		setStateConstraints(null, state);
		setMuiConstraints(null, state);

		MuiPanel pan_rs232 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, ni_throttle);
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

		MuiPanel pan_exposure = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_exposure, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_exposure, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));

		MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain);
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitalGain);
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blackLevel);

		MuiPanel pan_trigger = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videoMode);
		AwtX.gridBagAdd(pan_trigger, 0, -1, 2, 1, GridBagConstraints.EAST, lst_trigSource);
		AwtX.gridBagAdd(pan_trigger, 0, -1, 2, 1, GridBagConstraints.EAST, lst_trigPolarity);
		AwtX.gridBagAdd(pan_trigger, 0, -1, 2, 1, GridBagConstraints.EAST, ni_trigDelay);

		MuiPanel pan_image = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_image, 0, -1, 2, 1, GridBagConstraints.EAST, lst_videoFormat);
		AwtX.gridBagAdd(pan_image, 0, -1, 2, 1, GridBagConstraints.EAST, lst_binning);
		AwtX.gridBagAdd(pan_image, 0, -1, 1, 1, GridBagConstraints.EAST, lst_sensorClock);

		MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiN);
		AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiLeft, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_aoi, 1, -1, 1, 1, GridBagConstraints.EAST, ni_aoiWidth, MuiStyle.getScaledVerticalInsets(50));
		for (int i = 0; i < ni_aoiTop.length; i++) {
			AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiTop[i]);
			AwtX.gridBagAdd(pan_aoi, 1, -1, 1, 1, GridBagConstraints.EAST, ni_aoiHeight[i]);
		}

		MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_reverseImage);
		AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_defectCorrect);
		AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_chunkData);
		AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testPattern);
		AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_reset, MuiStyle.getScaledVerticalInsets(50));

		MuiPanel pan_strobe = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_strobe, 0, -1, 1, 1, GridBagConstraints.EAST, lst_strobeMode);
		AwtX.gridBagAdd(pan_strobe, 0, -1, 1, 1, GridBagConstraints.EAST, lst_strobeType);
		AwtX.gridBagAdd(pan_strobe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobeDelay);

		MuiPanel pan_configuration = new MuiPanel(new GridBagLayout());
		// This panel uses explicit rows: the factory preset in row 0, the loads in column 0 and
		// the saves in column 1 for rows 1 and 2, and the unlock toggle spanning both columns in
		// row 3.
		AwtX.gridBagAdd(pan_configuration, 0,  0, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_camPresets[0]);
		AwtX.gridBagAdd(pan_configuration, 0,  1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[0], MuiStyle.getScaledVerticalInsets(100));
		AwtX.gridBagAdd(pan_configuration, 0,  2, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[1]);
		AwtX.gridBagAdd(pan_configuration, 1,  1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[0], MuiStyle.getScaledVerticalInsets(100));
		AwtX.gridBagAdd(pan_configuration, 1,  2, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[1]);
		AwtX.gridBagAdd(pan_configuration, 0,  3, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable, MuiStyle.getScaledVerticalInsets(50));

		MuiPanel pan_info = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_vendorName);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_modelName);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_firmware);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_firmwareBuild);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_pcbVersion);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_sensorVersion);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_deviceID);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_deviceClock);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_pixelFormat);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_temp);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_time);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_amps);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_volt);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sensorWidth);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sensorHeight);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_defectCount);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_minExposure);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_maxExposure);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_minTrigDelay);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_maxTrigDelay);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID);

		card = new MuiCard(this, 589824);
		card.addCard(wrds, "Port", "CamPort", pan_rs232, "Communication");
		card.addCard(wrds, "Gain", "CamGain", pan_gain, "Gain");
		card.addCard(wrds, "Trigger", "CamTrigger", pan_trigger, "Trigger");
		card.addCard(wrds, "Data", "CamData", pan_image, "Data");
		card.addCard(wrds, "AOI", "CamAOI", new MuiScrollPanel(pan_aoi, 0, 3), "Area of Interest & Data");
		card.addCard(wrds, "Strobe", "CamStrobe", pan_strobe, "Strobe");
		card.addCard(wrds, "Misc", "CamMisc", pan_misc, "Miscellaneous");
		card.addCard(wrds, "Info", "CamInfo", new MuiScrollPanel(pan_info, 0, 3), "Info");
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(wrds, "Exposure", pan_exposure, 3407872, 0.5));

		// The cards go at the top, the exposure flip (box or empty panel) in the centre, and the
		// boxed status panel at the bottom.
		swingSetLayout(new BorderLayout());
		swingAdd("North", card);
		swingAdd("Center", flp_panexp);
		swingAdd("South", new MuiBox1(pan_status, 3407872));
		// bit 0x2000 suppresses the initial show
		if ((mask & NOSHOWANDTELL) == 0) {
			showAndTell();
		}
	}

	/**
	 * Refreshes enable states and opens the serial channel. If the channel is then open or offline
	 * and the Port card is showing, the view moves to the Gain card with the exposure box visible;
	 * any other card already showing is left as it is. An IllegalArgumentException from the card
	 * lookups is ignored.
	 */
	public void showAndTell()
	{
		setMuiDisable(state);
		openChannel();
		try {
			if (isChannelOpenOrOffline()) {
				if (card.getCurrentCardName().equals("Port")) {
					card.setCard("Gain");
					flp_panexp.setFlip(true);
				}
			}
		} catch (IllegalArgumentException iae) {
		}
	}

	// Collect the settings of the exposure box and every card but the first.
	@Override
	protected void harvestCameraSettings(RefString rs, Object[] params) {
		// The write-unlock toggle is left out of every snapshot.
		Component[] doNotSave = {
			on_saveEepromEnable,
		};
		snapSettings(rs, params, flp_panexp, doNotSave);
		try {
			// Card 0 is the Port card and is skipped. The loop has no exit test: it ends only when
			// getCardComponent throws IllegalArgumentException for an index past the last card.
			for (int i = 1; true; i++) {
				snapSettings(rs, params, card.getCardComponent(i), doNotSave);
			}
		} catch (IllegalArgumentException iae) {
		}
	}

	// Set the disable status for the UI widgets.
	@Override
	protected void setMuiDisable(CameraState state0) {
		// The cast requires this class's own state type; any other CameraState subclass fails with
		// ClassCastException.
		PointGreyGazelleState state = (PointGreyGazelleState)state0;
		boolean isOpen = isChannelOpenOrOffline();
		isChannelOpen();

		// Display-only fields are never enabled for editing; only the second argument changes,
		// depending on whether the channel is open or offline.
		txt_vendorName.setActive(false, isOpen ? 3 : 0);
		txt_modelName.setActive(false, isOpen ? 3 : 0);
		txt_firmware.setActive(false, isOpen ? 3 : 0);
		txt_firmwareBuild.setActive(false, isOpen ? 3 : 0);
		txt_pcbVersion.setActive(false, isOpen ? 3 : 0);
		txt_sensorVersion.setActive(false, isOpen ? 3 : 0);
		txt_deviceID.setActive(false, isOpen ? 3 : 0);
		txt_deviceClock.setActive(false, isOpen ? 3 : 0);
		txt_pixelFormat.setActive(false, isOpen ? 3 : 0);
		txt_temp.setActive(false, isOpen ? 3 : 0);
		txt_time.setActive(false, isOpen ? 3 : 0);
		txt_amps.setActive(false, isOpen ? 3 : 0);
		txt_volt.setActive(false, isOpen ? 3 : 0);
		ni_sensorWidth.setActive(false, isOpen ? 3 : 0);
		ni_sensorHeight.setActive(false, isOpen ? 3 : 0);
		ni_defectCount.setActive(false, isOpen ? 3 : 0);
		ni_minExposure.setActive(false, isOpen ? 3 : 0);
		ni_maxExposure.setActive(false, isOpen ? 3 : 0);
		ni_minTrigDelay.setActive(false, isOpen ? 3 : 0);
		ni_maxTrigDelay.setActive(false, isOpen ? 3 : 0);

		lst_videoFormat.setActive(isOpen, 0);
		lst_videoMode.setActive(isOpen, 0);
		lst_reverseImage.setActive(isOpen, 0);
		lst_defectCorrect.setActive(isOpen, 0);
		lst_sensorClock.setActive(isOpen, 0);
		lst_testPattern.setActive(isOpen, 0);
		lst_binning.setActive(isOpen, 0);
		ni_gain.setActive(isOpen, 0);
		ni_digitalGain.setActive(isOpen, 0);
		ni_blackLevel.setActive(isOpen, 0);
		// Exposure can be edited only in free-run or triggered-single mode; in bulb mode it is
		// disabled.
		ni_exposure.setActive(isOpen &&
			(state.videoMode == 'f' ||
			state.videoMode == IntX.CC('x', 's')), 0);
		ni_aoiWidth.setActive(isOpen, 0);
		ni_aoiLeft.setActive(isOpen, 0);
		ni_aoiN.setActive(isOpen, 0);
		for (int i = 0; i < ni_aoiHeight.length; i++) {
			// Area i is editable only if it is among the first aoiN areas. With aoiN 2, rows 0 and
			// 1 are active and every later row is disabled.
			ni_aoiHeight[i].setActive(isOpen && state.aoiN >= (i + 1), 0);
			ni_aoiTop[i].setActive(isOpen && state.aoiN >= (i + 1), 0);
		}
		// Trigger source, polarity and delay matter only outside free-run mode, so they are
		// disabled while videoMode is 'f'.
		lst_trigSource.setActive(isOpen && state.videoMode != 'f', 0);
		lst_trigPolarity.setActive(isOpen && state.videoMode != 'f', 0);
		ni_trigDelay.setActive(isOpen && state.videoMode != 'f', 0);
		lst_strobeMode.setActive(isOpen, 0);
		// Strobe type and delay are editable only when a strobe mode other than Off (0) is
		// selected.
		lst_strobeType.setActive(isOpen && state.strobeMode != 0, 0);
		ni_strobeDelay.setActive(isOpen && state.strobeMode != 0, 0);
		ni_strobeDuration.setActive(isOpen && state.strobeMode != 0 && state.strobeType == 'u', 0);
		btn_camCommand[0].setActive(isOpen && state.strobeMode != 0 && state.strobeType == 'u', 0);
		lst_chunkData.setActive(isOpen, 0);
		try {
			// The exposure box is shown on every card except Port; an IllegalArgumentException
			// from the name lookup is ignored.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		} catch (IllegalArgumentException iae) {
		}
		super.setMuiDisable(state);
	}

	// Fetch mui component state.
	@Override
	protected void getMuiInput(CameraState state0, Object src)
	{
		PointGreyGazelleState state = (PointGreyGazelleState)state0;
		// Copies the variable of every editable widget into the state. The identity and status
		// fields and the min/max limits are not read back, so they keep whatever camDownloadID
		// stored.
		state.videoFormat = lst_videoFormat.getTheVar().get();
		state.videoMode = lst_videoMode.getTheVar().get();
		state.reverseImage = lst_reverseImage.getTheVar().get();
		state.defectCorrect = lst_defectCorrect.getTheVar().get();
		state.sensorClock = lst_sensorClock.getTheVar().get();
		state.testPattern = lst_testPattern.getTheVar().get();
		state.binning = lst_binning.getTheVar().get();
		state.trigSource = lst_trigSource.getTheVar().get();
		state.trigPolarity = lst_trigPolarity.getTheVar().get();
		state.strobeMode = lst_strobeMode.getTheVar().get();
		state.strobeType = lst_strobeType.getTheVar().get();
		state.chunkData = lst_chunkData.getTheVar().get();

		// Each numeric widget holds a RefDbl or RefInt according to the Ref variable it was built
		// with, and the casts must match: delays, duration and exposure are doubles, while gain,
		// level and AOI values are ints.
		state.strobeDelay = ((RefDbl)ni_strobeDelay.getTheVar()).get();
		state.strobeDuration = ((RefDbl)ni_strobeDuration.getTheVar()).get();
		state.trigDelay = ((RefDbl)ni_trigDelay.getTheVar()).get();
		state.gain = ((RefInt)ni_gain.getTheVar()).get();
		state.digitalGain = ((RefInt)ni_digitalGain.getTheVar()).get();
		state.blackLevel = ((RefInt)ni_blackLevel.getTheVar()).get();
		state.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		state.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
		state.aoiN = ((RefInt)ni_aoiN.getTheVar()).get();
		state.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
		// Copies every AOI slot, including those at or beyond aoiN; setStateConstraints later
		// zeroes the unused ones.
		for (int i = 0; i < ni_aoiHeight.length; i++) {
			state.aoiTop[i] = ((RefInt)ni_aoiTop[i].getTheVar()).get();
			state.aoiHeight[i] = ((RefInt)ni_aoiHeight[i].getTheVar()).get();
		}
		super.getMuiInput(state, src);
	}

	@Override
	protected void setMuiInput(CameraState state0)
	{
		PointGreyGazelleState state = (PointGreyGazelleState)state0;
		// Pushes every state field into its widget, including the display-only identity values and
		// the min/max limits that getMuiInput never reads back.
		txt_vendorName.updateVar(state.vendorName);
		txt_modelName.updateVar(state.modelName);
		txt_firmware.updateVar(state.firmware);
		txt_firmwareBuild.updateVar(state.firmwareBuild);
		txt_pcbVersion.updateVar(state.pcbVersion);
		txt_sensorVersion.updateVar(state.sensorVersion);
		txt_deviceID.updateVar(state.deviceID);
		txt_deviceClock.updateVar(state.deviceClock);
		txt_pixelFormat.updateVar(state.pixelFormat);
		txt_temp.updateVar(state.temp);
		txt_time.updateVar(state.time);
		txt_amps.updateVar(state.amps);
		txt_volt.updateVar(state.volt);
		ni_sensorWidth.updateVar(state.sensorWidth);
		ni_sensorHeight.updateVar(state.sensorHeight);
		ni_defectCount.updateVar(state.defectCount);

		lst_videoFormat.updateVar(state.videoFormat);
		lst_videoMode.updateVar(state.videoMode);
		lst_reverseImage.updateVar(state.reverseImage);
		lst_defectCorrect.updateVar(state.defectCorrect);
		lst_sensorClock.updateVar(state.sensorClock);
		lst_testPattern.updateVar(state.testPattern);
		lst_binning.updateVar(state.binning);

		ni_gain.updateVar(state.gain);
		ni_digitalGain.updateVar(state.digitalGain);
		ni_blackLevel.updateVar(state.blackLevel);
		ni_exposure.updateVar(state.exposure);
		ni_minExposure.updateVar(state.minExposure);
		ni_maxExposure.updateVar(state.maxExposure);
		ni_minTrigDelay.updateVar(state.minTrigDelay);
		ni_maxTrigDelay.updateVar(state.maxTrigDelay);
		ni_aoiWidth.updateVar(state.aoiWidth);
		ni_aoiLeft.updateVar(state.aoiLeft);
		ni_aoiN.updateVar(state.aoiN);
		lst_trigSource.updateVar(state.trigSource);
		lst_trigPolarity.updateVar(state.trigPolarity);
		ni_trigDelay.updateVar(state.trigDelay);
		lst_strobeMode.updateVar(state.strobeMode);
		lst_strobeType.updateVar(state.strobeType);
		lst_chunkData.updateVar(state.chunkData);

		ni_strobeDelay.updateVar(state.strobeDelay);
		ni_strobeDuration.updateVar(state.strobeDuration);
		for (int i = 0; i < ni_aoiHeight.length; i++) {
			ni_aoiTop[i].updateVar(state.aoiTop[i]);
			ni_aoiHeight[i].updateVar(state.aoiHeight[i]);
		}
		super.setMuiInput(state);
	}

	// Update the time limits that depend on format, binning and clock.
	@Override
	protected void setMuiConstraints(Object emitter, CameraState state0) {
		PointGreyGazelleState state = (PointGreyGazelleState)state0;
		// Only a change of format, binning, clock or acquisition mode alters the timing formulas,
		// as does a null emitter during construction; every other event skips the recomputation
		// and goes straight to the base class.
		if (emitter == null || emitter == lst_videoFormat ||
			emitter == lst_binning || emitter == lst_sensorClock || emitter == lst_videoMode) {
			// The exposure range is in milliseconds and spans raw 0 to the 24-bit maximum
			// 0xFFFFFF. For free-run, 8-bit 8-tap at 40 MHz, raw 0 gives 0.07095 ms, and the top
			// is 16777215 × 129 / 40e6 + 70.95e-6 ≈ 54.1066 s, about 54107 ms.
			double expoMin = rawToExposure(state, 0) * 1e+3;		// milliseconds
			double expoMax = rawToExposure(state, 0xFFFFFF) * 1e+3;
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(expoMin, expoMax, 'g'));
			// The stored exposure is clamped into the new range, so the state never keeps a value
			// the editor would reject.
			state.exposure = Math.min(expoMax, Math.max(expoMin, state.exposure));

			// Strobe delay uses the exposure formula over a 16-bit raw range and is expressed in
			// microseconds. In a triggered mode with 10-bit format the top is 65535 × 4096 / 10e6
			// + 90.3e-6 s ≈ 26843226 µs.
			double delayMin = rawToExposure(state, 0) * 1e+6;		// microseconds
			double delayMax = rawToExposure(state, 0xFFFF) * 1e+6;
			ni_strobeDelay.setConstraintsAndFix(new MoiConstraintDblTime(delayMin, delayMax, 'g'));
			state.strobeDelay = Math.min(delayMax, Math.max(delayMin, state.strobeDelay));

			// Trigger delay uses rawToTrigDelay, which ignores the acquisition mode; in 10-bit
			// format the minimum is 90.3 µs.
			double trigMin = (rawToTrigDelay(state, 0) * 1e+6);
			double trigMax = (rawToTrigDelay(state, 0xFFFF) * 1e+6);
			ni_trigDelay.setConstraintsAndFix(new MoiConstraintDblTime(trigMin, trigMax, 'g'));
			state.trigDelay = Math.min(trigMax, Math.max(trigMin, state.trigDelay));
		}
		super.setMuiConstraints(emitter, state);
	}

	// Normalize values so that arbitrary constraint settings are possible.
	@Override
	protected void setStateConstraints(Object emitter, CameraState state0) {
		PointGreyGazelleState state = (PointGreyGazelleState)state0;

		// Snap binning and video format to legal combinations.
		if (state.binning == (2 << 8) + 2 && state.videoFormat == (8 << 8) + 8) {
			// 2×2 binning (514) cannot be combined with 8-bit 8-tap (2056), and the control just
			// changed wins. Choosing 2×2 switches the format to 10-bit 2-tap (522). Any other
			// emitter, including a format change or null, turns binning off (257).
			if (emitter == lst_binning) {
				state.videoFormat = (2 << 8) + 10;
			} else {
				state.binning = (1 << 8) + 1;
			}
		}
		// In 10-bit format the clock choice is overridden: 10 MHz without binning and 20 MHz with
		// 2×2, the only clocks the frame-rate table in infoFrameRate covers for that format.
		if (state.videoFormat == (2 << 8) + 10) {
			if (state.binning == (1 << 8) + 1) {
				state.sensorClock = 10;
			}
			if (state.binning == (2 << 8) + 2) {
				state.sensorClock = 20;
			}
		}

		// AOIs are snapped (twice) to allowable values.
		for (int twice = 0; twice < 2; ++twice) {
			// The first pass resolves an overflow only in favour of the widget just edited. The
			// second pass applies every fix unconditionally, so values left inconsistent by the
			// first pass or by flooring to a step multiple are corrected.
			state.aoiWidth = Math.max(state.aoiWidth, state.MINWIDTH);
			// Editing left shrinks the width to fit: with MAXWIDTH 2048, left 1900 and width 400,
			// the width becomes 148. Editing the width instead shifts left to 2048 - 400 = 1648.
			if ((emitter == ni_aoiLeft || twice > 0) && state.aoiLeft + state.aoiWidth > state.MAXWIDTH) {
				state.aoiWidth = state.MAXWIDTH - state.aoiLeft;
			}
			if ((emitter == ni_aoiWidth || twice > 0) && state.aoiLeft + state.aoiWidth > state.MAXWIDTH) {
				state.aoiLeft = state.MAXWIDTH - state.aoiWidth;
			}
			// Width is floored to a multiple of MODWIDTH; with a step of 16, 148 becomes 144.
			// Flooring can only shrink the width, so the right edge stays within MAXWIDTH.
			state.aoiWidth = state.aoiWidth / state.MODWIDTH * state.MODWIDTH;

			// above is the first row below the previous area. Areas are stacked in index order and
			// cannot overlap.
			int above = 0;
			for (int i = 0; i < state.aoiN; i++) {
				// maxHeight leaves MINHEIGHT rows for every later area, and maxTop leaves room for
				// this area and all later ones. With MAXHEIGHT 1088, MINHEIGHT 8 and aoiN 2, area
				// 0 gets maxHeight 1080 and maxTop 1072.
				int maxHeight = state.MAXHEIGHT - above - state.MINHEIGHT * (state.aoiN - (i + 1));
				int maxTop = state.MAXHEIGHT - state.MINHEIGHT * (state.aoiN - i);

				// Top is floored to a MODHEIGHT multiple, capped at maxTop and then raised to at
				// least above; the final raise wins if the two limits conflict.
				state.aoiTop[i] = state.MODHEIGHT * (state.aoiTop[i] / state.MODHEIGHT);
				state.aoiTop[i] = Math.min(state.aoiTop[i], maxTop);
				state.aoiTop[i] = Math.max(state.aoiTop[i], above);

				// Height is floored to a MODHEIGHT multiple and then kept between MINHEIGHT and
				// maxHeight.
				state.aoiHeight[i] = state.MODHEIGHT * (state.aoiHeight[i] / state.MODHEIGHT);
				state.aoiHeight[i] = Math.max(state.aoiHeight[i], state.MINHEIGHT);
				state.aoiHeight[i] = Math.min(state.aoiHeight[i], maxHeight);

				// If the area still runs past above + maxHeight, editing its height moves the top
				// up. For example, with above 0, maxHeight 1080, top 1000 and height 200, the top
				// becomes 880.
				if ((emitter == ni_aoiHeight[i] || twice > 0) &&
					state.aoiTop[i] + state.aoiHeight[i] > above + maxHeight) {
					state.aoiTop[i] = above + maxHeight - state.aoiHeight[i];
				}
				// Editing the top instead trims the height; in the second pass both corrections
				// run, in this order.
				if ((emitter == ni_aoiTop[i] || twice > 0) &&
					state.aoiTop[i] + state.aoiHeight[i] > above + maxHeight) {
					state.aoiHeight[i] = above + maxHeight - state.aoiTop[i];
				}
				// The next area may start no higher than the bottom of this one.
				above = state.aoiTop[i] + state.aoiHeight[i];

			}
			// Slots from aoiN onward are zeroed, so unused areas show 0 and compare equal in
			// camUploadState's array checks.
			for (int i = state.aoiN; i < state.aoiHeight.length; i++) {
				state.aoiHeight[i] = 0;
				state.aoiTop[i] = 0;
			}
		}
		super.setStateConstraints(emitter, state);
	}

	// Reset the camera.
	@Override
	protected void camReset(boolean useCmnd) throws SerialControlException {
		// With useCmnd, a lone newline is sent first and then dr after 100 ms; the code waits five
		// seconds and discards whatever arrived. It transmits directly rather than through send,
		// so no ACK is checked.
		if (useCmnd) {
			rs232.xmtThrottled(StringX.getLowBytes(XMTEOT), state.throttle);
			logXmt(XMTEOT);
			rs232.sleep(100);
			rs232.xmtThrottled(StringX.getLowBytes("dr" + XMTEOT), state.throttle);
			logXmt("dr" + XMTEOT);
			rs232.sleep(5000);
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
		}
		super.camReset(useCmnd);
	}

	// Fill state struct with ID items.
	@Override
	protected void camDownloadID(CameraState state0) throws SerialControlException
	{
		PointGreyGazelleState state = (PointGreyGazelleState)state0;
		// All identity and status fields are blanked first. If a later query throws, the fields
		// after it stay empty or zero instead of keeping earlier values.
		state.vendorName = "";
		state.modelName = "";
		state.firmware = "";
		state.firmwareBuild = "";
		state.pcbVersion = "";
		state.sensorVersion = "";
		state.deviceID = "";
		state.deviceClock = "";
		state.pixelFormat = "";
		state.temp = "";
		state.time = "";
		state.amps = "";
		state.volt = "";
		state.sensorWidth = 0;
		state.sensorHeight = 0;
		state.defectCount = 0;
		state.vendorName = query("dvn");
		state.modelName = query("dvm");
		state.firmware = query("dfv");
		state.firmwareBuild = query("dbd");
		state.pcbVersion = query("dhv");
		state.sensorVersion = query("shv");
		state.deviceID = query("did");
		state.deviceClock = query("dcf");
		// The pf and dpinfo queries are optional: on failure, pixelFormat stays empty and
		// defectCount stays 0.
		try {
			state.pixelFormat = query("pf");
		} catch (SerialControlException sce) {
			// ignored if not supported
		}
		state.temp = query("dt");
		state.time = query("ustat");
		state.amps = query("cstat");
		state.volt = query("vstat");
		state.sensorWidth = queryInt("sw");
		state.sensorHeight = queryInt("sh");
		try {
			state.defectCount = queryInt("dpinfo");
		} catch (SerialControlException sce) {
			// ignored if not supported
		}
		// The camera reports its own raw exposure limits, and they are converted using the state's
		// current mode, format and clock, so those must already be set. On failure the previous
		// min/max values remain, because they are not cleared above.
		try {
			state.minExposure = rawToExposure(state, queryInt("eraw gmin")) * 1e+3;		// milliseconds
			state.maxExposure = rawToExposure(state, queryInt("eraw gmax")) * 1e+3;
		} catch (SerialControlException sce) {
		}
		try {
			// The trigger delay limits are converted to microseconds and likewise keep their
			// earlier values on failure.
			state.minTrigDelay = rawToTrigDelay(state, queryInt("trdraw gmin")) * 1e+6;	// microseconds
			state.maxTrigDelay = rawToTrigDelay(state, queryInt("trdraw gmax")) * 1e+6;
		} catch (SerialControlException sce) {
		}
		super.camDownloadID(state);
	}

	// Camera command: 0 = user strobe
	@Override
	protected int camCommand(OutputStream output, CameraState state0, int which) throws SerialControlException
	{
		PointGreyGazelleState state = (PointGreyGazelleState)state0;
		switch (which) {
		case 0: // Strobe
			// The duration is converted from microseconds to seconds and then to raw counts. In
			// free-run 10-bit format, 1000 µs gives (0.001 - 90.3e-6) × 10e6 / 129 ≈ 70.5, which
			// rounds to 71.
			send(output, "stw " + Integer.toString(IntX.round(exposureToRaw(state, state.strobeDuration/1e+6))));
			break;
		}
		// Always returns 0; an index other than 0 sends nothing.
		return 0;
	}

	// Load the factory configuration set.
	@Override
	protected void camPreset(OutputStream output, CameraState state0, int arg) throws SerialControlException
	{
		send(output, "memload 0");
		super.camPreset(output, state0, arg);
	}

	@Override
	protected void setMuiConfiguration(CameraState state0, boolean force1) {
		PointGreyGazelleState state = (PointGreyGazelleState)state0;
		super.setMuiConfiguration(state, force1);
	}

	// Load ('l') or otherwise save a nonvolatile configuration set.
	@Override
	protected int camEeprom(OutputStream output, CameraState state0, int cmnd, int index) throws SerialControlException
	{
		// 'l' loads, and any other command character saves; index 0 and 1 address sets 1 and 2.
		if (cmnd == 'l') {
			send(output, "memload " + Integer.toString(index + 1));
		} else {
			send(output, "memsave " + Integer.toString(index + 1));
		}
		super.camEeprom(output, state, cmnd, index);
		return 0;
	}

	// Upload the state struct settings, if changed.
	@Override
	protected int camUploadState(OutputStream output, CameraState state0, CameraState old0) throws SerialControlException
	{
		PointGreyGazelleState state = (PointGreyGazelleState)state0;
		PointGreyGazelleState old = (PointGreyGazelleState)old0;

		// A null old means a full upload. The format and AOI blocks set old to null after sending,
		// so every later block also resends its settings. A binning change therefore re-sends
		// AOIs, trigger, gains, exposure, strobe and chunk data.
		if (old == null ||
			state.videoFormat != old.videoFormat ||
			state.binning != old.binning ||
			state.sensorClock != old.sensorClock) {
			// 2×2 binning sends smod bin2x2 regardless of format; otherwise smod is chosen by
			// format. The clock is sent with dcf only in 8-bit 8-tap format.
			if (state.binning == (2 << 8) + 2) {
				send(output, "smod bin2x2");
			} else {
				send(output, "smod " + (state.videoFormat == (2 << 8) + 10 ? "2tap" : "8tap"));
			}
			if (state.videoFormat == (8 << 8) + 8) {
				send(output, "dcf " + Integer.toString(state.sensorClock));
			}
			old = null;
		}

		if (old == null ||
			state.aoiLeft != old.aoiLeft ||
			state.aoiWidth != old.aoiWidth ||
			!MuiPeer.intArrayEqual(state.aoiTop, old.aoiTop, state.aoiTop.length) ||
			!MuiPeer.intArrayEqual(state.aoiHeight, old.aoiHeight, state.aoiHeight.length)) {
			// Areas 1 to 7 are reset every time, independent of MAXAOI, before the active areas
			// are set up again.
			for (int i = 1; i < 8; i++) {
				send(output, "rstroi " + Integer.toString(i));
			}
			// A full-frame layout is detected from the width and area 0's height alone; it resets
			// area 0 and sends no setroi, w or ox.
			if (state.aoiWidth == state.MAXWIDTH && state.aoiHeight[0] == state.MAXHEIGHT) {
				send(output, "rstroi 0");
			} else {
				// Each active area is reset and then given its top and height; the width and x
				// offset are shared and sent once after the loop.
				for (int i = 0; i < state.aoiN; i++) {
					send(output, "rstroi " + Integer.toString(i));
					send(output, "setroi " + Integer.toString(i) + " " +
						Integer.toString(state.aoiTop[i]) + " " + Integer.toString(state.aoiHeight[i]));
				}
				send(output, "w " + Integer.toString(state.aoiWidth));
				send(output, "ox " + Integer.toString(state.aoiLeft));
			}
			old = null;
		}
		if (old == null ||
			state.videoMode != old.videoMode ||
			state.trigSource != old.trigSource ||
			state.trigDelay != old.trigDelay ||
			state.trigPolarity != old.trigPolarity) {
			// Free-run sends only trm none. Unlike the blocks above, this block does not clear
			// old, so later blocks still send only what changed.
			if (state.videoMode == 'f') {
				send(output, "trm none");
			} else {
				if (state.videoMode == IntX.CC('x', 'b')) {
					send(output, "trm bulb");
				} else {
					send(output, "trm single");
				}
				// A source value not listed here sends no trsrc command.
				switch (state.trigSource) {
				case 0:
					send(output, "trsrc GPIO0");
					break;
				case '1':
					send(output, "trsrc line1");
					break;
				case '2':
					send(output, "trsrc line2");
					break;
				case '3':
					send(output, "trsrc line3");
					break;
				case '4':
					send(output, "trsrc line4");
					break;
				}
				send(output, "tra " + (state.trigPolarity == '+' ? "re" : "fe"));
				// 45e-3 is subtracted from the delay in microseconds, the result is converted to
				// seconds and then to raw counts. In 10-bit format, 1000 µs gives (0.000999955 -
				// 90.3e-6) × 10e6 / 4096 ≈ 2.22, which rounds to 2.
				send(output, "trdraw " + Integer.toString(IntX.round(trigDelayToRaw(state, (state.trigDelay - 45e-3) / 1e+6))));
			}
		}

		if (old == null ||
			state.reverseImage != old.reverseImage) {
			send(output, "ri " + Integer.toString(state.reverseImage));
		}
		if (old == null ||
			state.testPattern != old.testPattern) {
			send(output, "tp " + Integer.toString(state.testPattern));
		}
		if (old == null ||
			state.gain != old.gain) {
			send(output, "agraw " + Integer.toString(state.gain));
		}
		if (old == null ||
			state.digitalGain != old.digitalGain) {
			send(output, "graw " + Integer.toString(state.digitalGain));
		}
		if (old == null ||
			state.blackLevel != old.blackLevel) {
			send(output, "blraw " + Integer.toString(state.blackLevel));
		}
		if (old == null ||
				state.defectCorrect != old.defectCorrect) {
			// Value 2 turns on dpt and sends no dpc. Values 0 and 1 turn dpt off and then pass the
			// value to dpc.
			if (state.defectCorrect == 2) {
				send(output, "dpt 1");
			} else {
				send(output, "dpt 0");
				send(output, "dpc " + Integer.toString(state.defectCorrect));
			}
		}

		if (old == null ||
			state.exposure != old.exposure ||
			state.videoMode != old.videoMode) {
			// Exposure is converted from milliseconds to seconds. It is also resent when videoMode
			// changes, because the raw step is 129 in free-run and 4096 otherwise. In free-run
			// 10-bit, 10 ms gives (0.01 - 90.3e-6) × 10e6 / 129 ≈ 768.
			send(output, "eraw " + Integer.toString(IntX.round(exposureToRaw(state, state.exposure/1e+3))));
		}

		// The strobe delay also uses the mode-dependent exposure formula, so a videoMode change
		// resends the whole strobe setup.
		if (old == null ||
			state.videoMode != old.videoMode ||
			state.strobeMode != old.strobeMode ||
			state.strobeType != old.strobeType ||
			state.strobeDelay != old.strobeDelay ||
			state.strobeDuration != old.strobeDuration) {
			send(output, "sta " + (state.strobeMode == 0 ? "off" : (state.strobeMode == 'p' ? "high" : "low")));
			// A delay below the formula's offset yields a negative raw count, which is clamped to
			// 0.
			send(output, "std " + Integer.toString(Math.max(0, IntX.round(exposureToRaw(state, state.strobeDelay/1e+6)))));
			switch (state.strobeType) {
			case 0:
				send(output, "stsrc low");
				break;
			case 1:
				send(output, "stsrc high");
				break;
			case 't':
				send(output, "stsrc trigger");
				break;
			case 'e':
				send(output, "stsrc duration");
				break;
			case '1':
				send(output, "stsrc line1");
				break;
			case '2':
				send(output, "stsrc line2");
				break;
			case '3':
				send(output, "stsrc line3");
				break;
			case '4':
				send(output, "stsrc line4");
				break;
			case 'u':
				send(output, "stsrc user");
				break;
			}
		}

		if (old == null ||
			state.chunkData != old.chunkData) {
			// Enabling chunk data also selects the eight fields listed below, each with its own
			// chnksel command.
			if (state.chunkData == 0) {
				send(output, "chnken 0");
			} else {
				send(output, "chnken 1");
				send(output, "chnksel framecounter");
				send(output, "chnksel offsetx");
				send(output, "chnksel offsety");
				send(output, "chnksel width");
				send(output, "chnksel height");
				send(output, "chnksel exposure");
				send(output, "chnksel gain");
				send(output, "chnksel blacklevel");
			}
		}
		return super.camUploadState(output, state, old);
	}

	// Download the state struct settings.
	@Override
	protected void camDownloadState(CameraState state0) throws SerialControlException
	{
		// Only the cast happens: no settings are read back from the camera, so the state keeps its
		// local values.
		PointGreyGazelleState state = (PointGreyGazelleState)state0;
	}

	// Send command data and get response.
	private void send(OutputStream output, String data) throws SerialControlException {
		// Retries apply only to the live port; with an export stream the first failure is
		// rethrown. On the port, up to state.retries + 1 attempts are made, and a retries value of
		// 0 or less means a single attempt.
		int retriesLeft = state.retries;
		while (true) {
			try {
				send1(output, data);
				break;
			} catch (SerialControlException sce) {
				if (output != null || retriesLeft <= 0) {
					throw sce;
				}
				retriesLeft--;
			}
		}
	}
	private void send1(OutputStream output, String data) throws SerialControlException {
		// Export mode writes the command and newline as low bytes and expects no reply; an
		// IOException becomes error -22.
		if (output != null) {
			try {
				output.write(StringX.getLowBytes(data + XMTEOT));
			} catch (IOException ioe) {
				throw new SerialControlException(-22,
					errorMessage(SerialControlException.mesgIO, ioe.getMessage()));
			}
		} else {
			// Pending input is drained first, so the reply read afterwards belongs to this
			// command.
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
			rs232.xmtThrottled((data + XMTEOT).getBytes(), state.throttle);
			logXmt((data + XMTEOT).getBytes());
			long now = System.currentTimeMillis();
			// Polls until a CRLF has arrived or state.timeout milliseconds have passed. It sleeps
			// 10 ms during the first 100 ms and 25 ms after that, and tickles the status panel on
			// each round.
			while (now + state.timeout > System.currentTimeMillis()) {
				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements();
				if (rs232.rcvHasString(RCVEOT)) {
					break;
				}
				rs232.sleep((System.currentTimeMillis() - now < 100) ? 10 : 25);
				if (pan_status != null) {
					pan_status.tickle();
				}
			}
			// A final merge catches data that arrived during the last sleep; if nothing at all was
			// received, the error is -20 (no response).
			rs232.rcvMergeElements();
			if (rs232.rcvQueueSize() == 0) {
				throw new SerialControlException(-20,
					errorMessage(SerialControlException.mesgNoResponse, data));
			} else {
				// Only the first queued element is examined and removed, and it is logged before
				// it is classified.
				byte[] ackMsg = rs232.rcvQueueElementAt(0);
				rs232.rcvQueueRemoveElementAt(0);
				logRcv(ackMsg);
				String ackStr = new String(ackMsg);
				// A CRLF-terminated reply starting with ACK: succeeds. ERR: containing PARAMETERS
				// INCORRECT, in any case, gives -5; any other ERR: gives -6; COMMAND NOT SUPPORTED
				// gives -9.
				if (ackStr.endsWith(RCVEOT)) {
					if (ackStr.startsWith("ACK:")) {
						return;
					}
					if (ackStr.startsWith("ERR:")) {
						if (ackStr.toUpperCase().indexOf("PARAMETERS INCORRECT") >= 0) {
							throw new SerialControlException(-5,
								errorMessage(SerialControlException.mesgNackRange, data, ackStr));
						}
						throw new SerialControlException(-6,
							errorMessage(SerialControlException.mesgNackError, data, ackStr));
					}
					if (ackStr.toUpperCase().startsWith("COMMAND NOT SUPPORTED")) {
						throw new SerialControlException(-9,
							errorMessage(SerialControlException.mesgNackBadCmnd, data, ackStr));
					}
				}
				// A reply without the CRLF ending, or with none of the recognised prefixes, is a
				// bad response (-15).
				throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, data, ackStr));
			}
		}
	}

	// Query the camera, return an integer.
	private int queryInt(String cmnd) throws SerialControlException {
		// The reply is trimmed both before and after an optional leading plus sign is removed, so
		// "+ 12" parses as 12. Any other non-integer text gives -15.
		String value = query(cmnd).trim();
		try {
			String number = value;
			if (number.startsWith("+")) {
				number = number.substring(1);
			}
			return Integer.parseInt(number.trim());
		} catch (NumberFormatException nfe) {
			throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse, cmnd, value));
		}
	}
	/**
	 * When stripunits is set, every letter is removed after upper-casing, so "12.5ms" becomes
	 * "12.5"; a parse failure gives -15.
	 */
	private double queryDbl(String cmnd, boolean stripunits) throws SerialControlException {
		String value = query(cmnd).trim();
		try {
			String number = value;
			if (stripunits) {
				number = StringX.removeChars(number.toUpperCase(), "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			}
			return Double.parseDouble(number.trim());
		} catch (NumberFormatException nfe) {
			throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse, cmnd, value));
		}
	}

	// Query the camera, return a String.
	private String query(String cmnd) throws SerialControlException {
		// Unlike send, query always retries on the port, making up to state.retries + 1 attempts
		// before rethrowing the last error.
		int retriesLeft = state.retries;
		while (true) {
			try {
				return query1(cmnd);
			} catch (SerialControlException sce) {
				if (retriesLeft <= 0) {
					throw sce;
				}
				retriesLeft--;
			}
		}
	}
	private String query1(String cmnd) throws SerialControlException {
		// The input is drained, the command transmitted, and then the code polls for CRLF with the
		// same timing and status tickling as send1.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmtThrottled((cmnd + XMTEOT).getBytes(), state.throttle);
		logXmt((cmnd + XMTEOT).getBytes());
		long now = System.currentTimeMillis();
		while (now + state.timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasString(RCVEOT)) {
				break;
			}
			rs232.sleep((System.currentTimeMillis() - now < 100) ? 10 : 25);
			if (pan_status != null) {
				pan_status.tickle();
			}
		}
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException(-20,
				errorMessage(SerialControlException.mesgNoResponse, cmnd));
		} else {
			byte[] msg = rs232.rcvQueueElementAt(0);
			rs232.rcvQueueRemoveElementAt(0);
			logRcv(msg);
			String str = new String(msg);
			// A CRLF-terminated reply is returned without its CRLF, unless it starts with COMMAND
			// NOT SUPPORTED in any case, which gives -9.
			if (str.endsWith(RCVEOT)) {
				if (str.toUpperCase().startsWith("COMMAND NOT SUPPORTED")) {
					throw new SerialControlException(-9,
						errorMessage(SerialControlException.mesgNackBadCmnd, cmnd, str));
				}
				return str.substring(0, str.length() - RCVEOT.length());
			}
			throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse, cmnd, str));
		}
	}

	/**
	 * Converts raw counts to seconds as raw × step / clock + offset. Free-run uses a step of 129
	 * and other modes 2^12 = 4096. The 8-bit 8-tap format divides by the selected clock in Hz with
	 * an offset that shrinks as the clock rises; every other format uses 10 MHz and 90.3e-6 s. An
	 * 8-tap state with a clock other than 10, 20, 30 or 40 falls out of the inner switch and
	 * returns 0.
	 */
	private double rawToExposure(PointGreyGazelleState state, int raw) {
		if (state.videoMode == 'f') { // free-run
			switch (state.videoFormat) {
			case (8 << 8) + 8: switch (state.sensorClock) {
				case  10: return raw * 129.0 / 10e+6 + 283.8e-6;
				case  20: return raw * 129.0 / 20e+6 + 141.9e-6;
				case  30: return raw * 129.0 / 30e+6 +  94.6e-6;
				case  40: return raw * 129.0 / 40e+6 +  70.95e-6;}
				break;
			default: return raw * 129.0 / 10e+6 + 90.3e-6;
			}
		} else { // other modes
			switch (state.videoFormat) {
			case (8 << 8) + 8: switch (state.sensorClock) {
				case  10: return raw * Math.pow(2, 12) / 10e+6 + 283.8e-6;
				case  20: return raw * Math.pow(2, 12) / 20e+6 + 141.9e-6;
				case  30: return raw * Math.pow(2, 12) / 30e+6 +  94.6e-6;
				case  40: return raw * Math.pow(2, 12) / 40e+6 +  70.95e-6;}
				break;
			default: return raw * Math.pow(2, 12) / 10e+6 + 90.3e-6;
			}
		}
		return 0;
	}

	/**
	 * Inverse of rawToExposure, rounded to the nearest count; a time below the offset gives a
	 * negative result. In triggered 10-bit mode, 0.01 s gives (0.01 - 90.3e-6) × 10e6 / 4096 ≈
	 * 24.2, which rounds to 24. Unlisted 8-tap clocks return 0.
	 */
	private int exposureToRaw(PointGreyGazelleState state, double expo) {
		if (state.videoMode == 'f') { // free-run
			switch (state.videoFormat) {
			case (8 << 8) + 8: switch (state.sensorClock) {
				case  10: return IntX.round((expo - 283.8e-6) * 10e+6 / 129);
				case  20: return IntX.round((expo - 141.9e-6) * 20e+6 / 129);
				case  30: return IntX.round((expo -  94.6e-6) * 30e+6 / 129);
				case  40: return IntX.round((expo -  70.95e-6) * 40e+6 / 129);}
				break;
			default: return IntX.round((expo - 90.3e-6) * 10e+6 / 129);
			}
		} else { // other modes
			switch (state.videoFormat) {
			case (8 << 8) + 8: switch (state.sensorClock) {
				case  10: return IntX.round((expo - 283.8e-6) * 10e+6 / Math.pow(2, 12));
				case  20: return IntX.round((expo - 141.9e-6) * 20e+6 / Math.pow(2, 12));
				case  30: return IntX.round((expo -  94.6e-6) * 30e+6 / Math.pow(2, 12));
				case  40: return IntX.round((expo -  70.95e-6) * 40e+6 / Math.pow(2, 12));}
				break;
			default: return IntX.round((expo - 90.3e-6) * 10e+6 / Math.pow(2, 12));
			}
		}
		return 0;
	}

	/**
	 * Same as the non-free-run branch of rawToExposure: the step is always 4096, whatever the
	 * acquisition mode.
	 */
	private double rawToTrigDelay(PointGreyGazelleState state, int raw) {
		switch (state.videoFormat) {
		case (8 << 8) + 8: switch (state.sensorClock) {
			case  10: return raw * Math.pow(2, 12) / 10e+6 + 283.8e-6;
			case  20: return raw * Math.pow(2, 12) / 20e+6 + 141.9e-6;
			case  30: return raw * Math.pow(2, 12) / 30e+6 +  94.6e-6;
			case  40: return raw * Math.pow(2, 12) / 40e+6 +  70.95e-6;}
			break;
		default: return raw * Math.pow(2, 12) / 10e+6 + 90.3e-6;
		}
		return 0;
	}

	/**
	 * Inverse of rawToTrigDelay, rounded, with the same fallback to 0 for unlisted 8-tap clocks.
	 */
	private int trigDelayToRaw(PointGreyGazelleState state, double expo) {
		switch (state.videoFormat) {
		case (8 << 8) + 8: switch (state.sensorClock) {
			case  10: return IntX.round((expo - 283.8e-6) * 10e+6 / Math.pow(2, 12));
			case  20: return IntX.round((expo - 141.9e-6) * 20e+6 / Math.pow(2, 12));
			case  30: return IntX.round((expo -  94.6e-6) * 30e+6 / Math.pow(2, 12));
			case  40: return IntX.round((expo -  70.95e-6) * 40e+6 / Math.pow(2, 12));}
			break;
		default: return IntX.round((expo - 90.3e-6) * 10e+6 / Math.pow(2, 12));
		}
		return 0;
	}

	// Respond to widget events.
	@Override
	public void muiAction(Object emitter, Object datum, Object extra) {
		// Switching cards only refreshes enable states and the exposure flip; the event goes no
		// further.
		if (emitter == card) {
			setMuiDisable(state);
			return;
		}
		// For input widgets, the one-argument getMuiInput, which this class does not define, runs
		// before muiAction1 handles the event.
		if (emitter instanceof MuiInput) {
			getMuiInput(emitter);
		}
		super.muiAction1(emitter, datum);
	}

	/**
	 * Estimates frames per second from a fixed time and a per-line time, both in microseconds. For
	 * 8-bit 8-tap at 40 MHz with one area of 1088 lines: 1e6 / (3.2 × 1088 + 70.95) = 1e6 /
	 * 3552.55 ≈ 281.5. A 10-bit state with a 30 or 40 MHz clock leaves both terms 0;
	 * setStateConstraints keeps that format at 10 or 20 MHz.
	 */
	double infoFrameRate(CameraState state0) {
		PointGreyGazelleState state = (PointGreyGazelleState)state0;
		double  fixed = 0, perLine = 0;
		switch (state.videoFormat) {
		case (8 << 8) + 8: switch (state.sensorClock) {
			case  10: fixed =  38.7;      perLine = 12.8; break;
			case  20: fixed = 141.9;      perLine = 6.4; break;
			case  30: fixed =  94.6;      perLine = 4.27; break;
			case  40: fixed =  70.95;     perLine = 3.2; break;}
			break;
		default: switch (state.sensorClock) { // no 30 or 40 MHz setting
			case  10: fixed =  38.7;      perLine = 12.8; break;
			case  20: fixed = 141.9;      perLine = 6.4; break;}
			break;
		}
		// Sums only the first aoiN heights; area 0 is always counted.
		int aoiLines = state.aoiHeight[0];
		for (int i = 1; i < state.aoiN; i++) {
			aoiLines += state.aoiHeight[i];
		}
		return 1.0e+6 / (perLine * aoiLines + fixed);
	}

	/**
	 * Does nothing when the given state equals the current one. Otherwise it calls copy with both
	 * states and passes the current state to setCameraState.
	 */
	public void setState(PointGreyGazelleState state0) {
		if (state.equals(state0)) {
			return;
		}
		state0.copy(state0, state);
		super.setCameraState(state);
	}

    /**
     * Returns the result of clone() on the current state, cast to this class's state type.
     */
    public PointGreyGazelleState getState() {
		return (PointGreyGazelleState)state.clone();
    }


}
