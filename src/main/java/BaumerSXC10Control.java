/*
 * Drives a Baumer SX-series camera over a serial link and builds the Swing panel that edits its
 * settings. Each setting has a control bound to a field of a BaumerSXC10State. getMuiInput copies
 * controls into the state, setStateConstraints clamps the AOI, and setMuiInput copies the state
 * back into the controls. camUploadState writes only the fields that differ from a previous state,
 * as hex register writes framed by send. camDownloadState and camDownloadID read registers back
 * through query. camDownloadID also probes two registers and sets hasCLClock and isV2, which the
 * upload, download and gain conversions then branch on.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

class BaumerSXC10Control extends CameraControlRS232 {
	/**
	 * Tab container for every settings panel; harvestCameraSettings walks its components by index
	 * and muiAction treats a tab change as a cue to recompute which controls are enabled.
	 */
	MuiCard card;
	/**
	 * Two-state flip: false shows an empty panel and true shows the Exposure & Rate box;
	 * setMuiDisable hides the box while the Port tab is selected.
	 */
	MuiFlip flp_panexp;
	MuiTextInput txt_manufacturerName;
	MuiTextInput txt_modelName;
	MuiTextInput txt_deviceVersion;
	MuiTextInput txt_serialNumber;
	MuiTextInput txt_userDefinedName;
	MuiListInput lst_sensorReadoutMode;
	MuiListInput lst_pixelFormat;
	MuiListInput lst_testPattern;
	MuiListInput lst_mirrorImage;
	MuiListInput lst_clClock;
	MuiListInput lst_clOutput;
	MuiListInput lst_clTaps;
	MuiNumInput ni_aoiTop;
	MuiNumInput ni_aoiWidth;
	MuiNumInput ni_aoiLeft;
	MuiNumInput ni_aoiHeight;
	MuiNumInput ni_binmask;
	MuiNumInput ni_gain;
	MuiNumInput ni_offset;
	MuiNumInput ni_exposure;
	MuiOnInput on_defectEnable;
	MuiOnInput on_autoBalance;
	MuiOnInput on_lutEnable;
	MuiOnInput on_lutGammaEnable;
	MuiNumInput ni_lutGamma;
	MuiOnInput on_brightCorrect;
	MuiOnInput on_fixFrameRate;
	/**
	 * Model string from the caller; its suffix picks colour or mono and its prefix picks the SXC
	 * gain table.
	 */
	String cameraModel;
	MuiNumInput ni_cameraTemp;
	MuiNumInput ni_framePeriod;
	MuiListInput lst_triggerMode;
	MuiNumInput ni_triggerDelay;
	MuiListInput lst_triggerPolarity;
	MuiListInput lst_triggerExposure;
	MuiListInput lst_triggerSource;
	MuiListInput lst_subsample;
	/**
	 * Per-channel white-balance gains in the order Red, GreenR, GreenB, Blue, matching the
	 * register order 0xf0004054 + k * 4 in upload and download.
	 */
	MuiNumInput[] ni_gainrgb = new MuiNumInput[4];
	/**
	 * Line status toggles are display-only (set inactive in setMuiDisable) and are filled by
	 * camCommand, not by user input.
	 */
	MuiOnInput[] on_olineStatus = new MuiOnInput[3];
	MuiOnInput[] on_ilineStatus = new MuiOnInput[3];
	MuiOnInput[] on_olineInvert = new MuiOnInput[3];
	MuiOnInput[] on_ilineInvert = new MuiOnInput[3];
	MuiOnInput[] on_ouserOutput = new MuiOnInput[3];
	MuiListInput[] lst_olineConfig = new MuiListInput[3];
	MuiNumInput[] ni_ilineLow = new MuiNumInput[3];
	MuiNumInput[] ni_ilineHigh = new MuiNumInput[3];

	/**
	 * Serial channel shared by send(String) and query; both drain its receive queue before each
	 * write, so only one request may be outstanding at a time.
	 */
	SerialControl rs232;

	/**
	 * Exactly one of isMono and isColor becomes true in the constructor, decided by whether
	 * cameraModel ends in "c".
	 */
	boolean isMono = false;
	boolean isColor = false;
	/**
	 * The model flags are read only by the gainSXC pair, and only when isV2 is false.
	 */
	boolean isSXC10 = false;
	boolean isSXC20 = false;
	boolean isSXC21 = false;
	boolean isSXC40 = false;
	boolean isSXC80 = false;
	/**
	 * Stays false until camDownloadID finds that register 0x80000100 answers; while false the
	 * clock list stays disabled and the clock is neither sent nor read.
	 */
	boolean hasCLClock = false;
	/**
	 * Starts true and is only changed by the register probe in camDownloadID, so any upload or
	 * download before that probe uses the v2 register layout and gain scale.
	 */
	boolean isV2 = true;

	/**
	 * Builds every control bound to the given state, derives the colour/mono and model flags from
	 * cameraModel, lays the controls out in tabs, and unless NOSHOWANDTELL is set in flags, opens
	 * the port through showAndTell.
	 */
	public BaumerSXC10Control(MuiInputee app, BaumerSXC10State state, SerialControlParms parms, String guiName,
			String cameraModel, SerialControl rs232, String tip, int flags) {
		super(app, state, guiName, parms, 0x38bf, "", rs232);
		this.cameraModel = cameraModel;
		this.rs232 = rs232;
		// Called before the AOI controls below read the state's MAXWIDTH, MINWIDTH, MODWIDTH and
		// height counterparts into their constraints.
		state.fixForModel(cameraModel);
		// Colour models force binning to 0x0101 (disabled) and mirroring to off; both controls are
		// then kept inactive and neither value is uploaded or downloaded for colour cameras.
		if (cameraModel.endsWith("c")) {
			isColor = true;
			state.subsample = 0x0101;
			state.mirrorImage = 0;
		} else
			isMono = true;
		// Prefix tests are independent, so a string such as "SXC20..." sets only isSXC20; a model
		// matching none leaves all five flags false and gainSXC then yields 0 on non-v2 cameras.
		if (cameraModel.startsWith("SXC")) {
			if (cameraModel.startsWith("SXC10"))
				isSXC10 = true;
			if (cameraModel.startsWith("SXC20"))
				isSXC20 = true;
			if (cameraModel.startsWith("SXC21"))
				isSXC21 = true;
			if (cameraModel.startsWith("SXC40"))
				isSXC40 = true;
			if (cameraModel.startsWith("SXC80"))
				isSXC80 = true;
		}

		// controls

		MoiFrases fr = new MoiFrases(getClass());
		// Shared tooltip fragments; every control's tip is one of the first three joined to
		// tipManual with two spaces.
		String tipManual = "See the Baumer camera's manual for more information.";
		String tipMode = "Adjustment of the camera's operating mode.";
		String tipStatus = "Status, as reported by the camera.";
		String tipId = "Identification, as reported by the camera.";

		// id

		txt_manufacturerName = new MuiTextInput(this, fr, "Manufacturer Name", null,
				new RefStringVar(state.manufacturerName), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, true, 0);
		txt_modelName = new MuiTextInput(this, fr, "Model Name", null, new RefStringVar(state.modelName),
				new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, true, 0);
		txt_deviceVersion = new MuiTextInput(this, fr, "Device Version", null, new RefStringVar(state.deviceVersion),
				new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, true, 0);
		txt_serialNumber = new MuiTextInput(this, fr, "Serial Number", null, new RefStringVar(state.serialNumber),
				new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, true, 0);
		txt_userDefinedName = new MuiTextInput(this, fr, "User Defined Name", null,
				new RefStringVar(state.userDefinedName), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, true, 0);
		txt_manufacturerName.setTip(fr, tipId + "  " + tipManual);
		txt_modelName.setTip(fr, tipId + "  " + tipManual);
		txt_deviceVersion.setTip(fr, tipId + "  " + tipManual);
		txt_serialNumber.setTip(fr, tipId + "  " + tipManual);
		txt_userDefinedName.setTip(fr, tipId + "  " + tipManual);
		// Read-only display of the value camDownloadID decodes from register 0xf0004100.
		ni_cameraTemp = new MuiNumInput(this, fr, "Camera Temperature", null, new RefDblVar(state.cameraTemp), null,
				new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 3);
		ni_cameraTemp.setTip(fr, tipId + "  " + tipManual);
		// Shown in base 16 as read from register 0xf0004024; the user cannot edit it.
		ni_binmask = new MuiNumInput(this, fr, "Binning Mode Mask", null, new RefLongVar(state.binmask), null,
				new MoiStrLong(16), null, MuiStyle.intWidth, false, 3);
		ni_binmask.setTip(fr, tipId + "  " + tipManual);

		// data

		lst_sensorReadoutMode = new MuiListInput(this, new RefIntVar(state.sensorReadoutMode), fr, "Sensor Readout",
				"Sensor Readout Mode", MuiStyle.intWidth, true, 0);
		// Item values are tap counts; camUploadState turns 1, 2 and 4 into register values 0, 1
		// and 2, and camDownloadState turns them back with 1 << value.
		lst_sensorReadoutMode.addItem(fr, "Single Tap", 1);
		lst_sensorReadoutMode.addItem(fr, "Dual Tap", 2);
		lst_sensorReadoutMode.addItem(fr, "Quad Tap", 4);
		lst_sensorReadoutMode.fixVar();
		lst_sensorReadoutMode.setTip(fr, tipMode + "  " + tipManual);

		// data > cl pixel format

		lst_pixelFormat = new MuiListInput(this, new RefIntVar(state.pixelFormat), fr, "Pixel Format", MuiStyle.intWidth,
				true, 0);
		// Only the three formats of the camera's kind are offered; each item value has its own
		// register code in camUploadState and camDownloadState.
		if (isMono) {
			lst_pixelFormat.addItem(fr, "Mono 8", IntX.CC('m', 8));
			lst_pixelFormat.addItem(fr, "Mono 10", IntX.CC('m', 10));
			lst_pixelFormat.addItem(fr, "Mono 12", IntX.CC('m', 12));
		}
		if (isColor) {
			lst_pixelFormat.addItem(fr, "Bayer 8", IntX.CC('b', 8));
			lst_pixelFormat.addItem(fr, "Bayer 10", IntX.CC('b', 10));
			lst_pixelFormat.addItem(fr, "Bayer 12", IntX.CC('b', 12));
		}
		lst_pixelFormat.fixVar();
		lst_pixelFormat.setTip(fr, tipMode + "  " + tipManual);

		lst_testPattern = new MuiListInput(this, new RefIntVar(state.testPattern), fr, "Test Pattern", MuiStyle.intWidth,
				true, 0);
		lst_testPattern.addItem(fr, "Off", 0);
		lst_testPattern.addItem(fr, "Grey Horz. Ramp", 1);
		lst_testPattern.addItem(fr, "Grey Vert. Ramp", 2);
		lst_testPattern.addItem(fr, "Grey Diagonal 1", 3);
		lst_testPattern.addItem(fr, "Grey Diagonal 2", 4);
		lst_testPattern.addItem(fr, "Grey Diagonal 3", 5);
		lst_testPattern.fixVar();
		lst_testPattern.setTip(fr, tipMode + "  " + tipManual);

		lst_mirrorImage = new MuiListInput(this, new RefIntVar(state.mirrorImage), fr, "Mirror Image", MuiStyle.intWidth,
				true, 0);
		lst_mirrorImage.addItem(fr, "Off", 0);
		lst_mirrorImage.addItem(fr, "Horizontal", 1);
		lst_mirrorImage.addItem(fr, "Vertical", 2);
		lst_mirrorImage.addItem(fr, "Horz. & Vert.", 3);
		lst_mirrorImage.fixVar();
		lst_mirrorImage.setTip(fr, tipMode + "  " + tipManual);

		// Item values are kHz; camUploadState and camDownloadState also map 65000 and 32500 to
		// register codes 2 and 3.
		lst_clClock = new MuiListInput(this, new RefIntVar(state.clClock), fr, "C.L. Pixel Clock", MuiStyle.intWidth,
				true, 0);
		lst_clClock.addItem(fr, "80.0 MHz", 80000);
		lst_clClock.addItem(fr, "40.0 MHz", 40000);
		lst_clClock.fixVar();
		lst_clClock.setTip(fr, tipMode + "  " + tipManual);

		lst_clOutput = new MuiListInput(this, new RefIntVar(state.clOutput), fr, "C.L. Output", MuiStyle.intWidth,
				true, 0);
		// Enabled is 1 and Disabled is 0, but the camera holds the inverse: bit 0x2 of the control
		// word is set when output is disabled.
		lst_clOutput.addItem(fr, "Enabled", 1);
		lst_clOutput.addItem(fr, "Disabled", 0);
		lst_clOutput.fixVar();
		lst_clOutput.setTip(fr, tipMode + "  " + tipManual);

		lst_clTaps = new MuiListInput(this, new RefIntVar(state.clTaps), fr, "C.L. Tap Control", MuiStyle.intWidth,
				true, 0);
		lst_clTaps.addItem(fr, "1 Tap", 1);
		lst_clTaps.addItem(fr, "2 Tap", 2);
		lst_clTaps.fixVar();
		lst_clTaps.setTip(fr, tipMode + "  " + tipManual);

		// The 0..26 dB limit here is replaced by setMuiConfiguration, which lowers the top to 20
		// dB on v2 cameras.
		ni_gain = new MuiNumInput(this, fr, "Global Gain", null, new RefDblVar(state.gain),
				new MoiConstraintDbl(0.0, 26.0), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(1),
				MuiStyle.intWidth, -732889088);
		ni_gain.setUnits(fr, "dB");
		ni_gain.setTip(fr, tipMode + "  " + tipManual);
		// Offset is sent and read back as a plain integer in register 0xf000404c, limited here to
		// 0..1023.
		ni_offset = new MuiNumInput(this, fr, "Global Offset", null, new RefIntVar(state.offset),
				new MoiConstraintLong(0, 1023), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
				-732889088);
		ni_offset.setTip(fr, tipMode + "  " + tipManual);
		btn_camUpdateID = new MuiButton(this, fr, "Update Info", MuiStyle.intWidth, 0x40);

		on_lutEnable = new MuiOnInput(this, new RefIntVar(state.lutEnable), -1, 1, fr, "Look-Up-Table Enable", true,
				true, 0x30);
		on_lutEnable.setTip(fr, tipMode + "  " + tipManual);
		on_lutGammaEnable = new MuiOnInput(this, new RefIntVar(state.lutGammaEnable), -1, 1, fr,
				"Set LUT to Gamma Correction", true, true, 0x30);
		on_lutGammaEnable.setTip(fr, tipMode + "  " + tipManual);
		on_defectEnable = new MuiOnInput(this, new RefIntVar(state.defectEnable), -1, 1, fr, "Defect Correction Enable",
				true, true, 0x30);
		on_defectEnable.setTip(fr, tipMode + "  " + tipManual);
		on_autoBalance = new MuiOnInput(this, new RefIntVar(state.autoBalance), -1, 1, fr, "Auto Tap Balance", true,
				true, 0x30);
		on_autoBalance.setTip(fr, tipMode + "  " + tipManual);

		// The first constructor argument is the set index passed to camEeprom as sel, which writes
		// set number sel + 1.
		btn_loadEeprom[0] = new CamLoadEepromButton(0, this, fr, "Load User Set 1", 0, 0x40);
		btn_loadEeprom[1] = new CamLoadEepromButton(1, this, fr, "Load User Set 2", 0, 0x40);
		btn_loadEeprom[2] = new CamLoadEepromButton(2, this, fr, "Load User Set 2", 0, 0x40);
		btn_saveEeprom[0] = new CamSaveEepromButton(0, this, fr, "Save User Set 1", 0, 0x40);
		btn_saveEeprom[1] = new CamSaveEepromButton(1, this, fr, "Save User Set 2", 0, 0x40);
		btn_saveEeprom[2] = new CamSaveEepromButton(2, this, fr, "Save User Set 2", 0, 0x40);
		btn_loadEeprom[0].setTip(fr, tipMode + "  " + tipManual);
		btn_loadEeprom[1].setTip(fr, tipMode + "  " + tipManual);
		btn_loadEeprom[2].setTip(fr, tipMode + "  " + tipManual);
		btn_saveEeprom[0].setTip(fr, tipMode + "  " + tipManual);
		btn_saveEeprom[1].setTip(fr, tipMode + "  " + tipManual);
		btn_saveEeprom[2].setTip(fr, tipMode + "  " + tipManual);
		// Bound to a throwaway variable rather than to the state, and left out of harvested
		// settings through cxClip in harvestCameraSettings.
		on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0), -1, 1, fr, "Unlock Saves", true, true, 0x30);
		on_saveEepromEnable.setTip(fr,
				"A write-protect for the Save User Page buttons, preventing unintentional modification of previously saved settings.");
		// Triggers camPreset, which writes 0x81000000 to register 0x8000001c.
		btn_camPresets[0] = new CamPresetsButton(0, this, fr, "Load Factory Config", MuiStyle.intWidth, 0x8040);
		btn_camPresets[0].setTip(fr, tipMode + "  " + tipManual);

		// Exposure is sent as a whole count of thousandths (exposure * 1000), so the range 1/1000
		// to 2^32/1000 spans counts 1 to 2^32.
		ni_exposure = new MuiNumInput(this, fr, "Exposure", null, new RefDblVar(state.exposure),
				new MoiConstraintDblTime(1.0 / 1000.0, Math.pow(2.0, 32.0) / 1000.0, 'G'),
				new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1), MuiStyle.intWidth,
				-732889088);
		ni_exposure.setTip(fr, tipMode + "  " + tipManual);
		// Left runs from 0 to MAXWIDTH - MINWIDTH in steps of MODWIDTH, so at least a
		// minimum-width AOI always fits to its right; top follows the same pattern with heights.
		ni_aoiLeft = new MuiNumInput(this, fr, "AOI Left", null, new RefIntVar(state.aoiLeft),
				new MoiConstraintLongMod(0, state.MAXWIDTH - state.MINWIDTH, state.MODWIDTH), new MoiStrLong(10),
				new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth, -1069481984);
		ni_aoiWidth = new MuiNumInput(this, fr, "AOI Width", null, new RefIntVar(state.aoiWidth),
				new MoiConstraintLongMod(state.MINWIDTH, state.MAXWIDTH, state.MODWIDTH), new MoiStrLong(10),
				new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth, -1069481984);
		ni_aoiTop = new MuiNumInput(this, fr, "AOI Top", null, new RefIntVar(state.aoiTop),
				new MoiConstraintLongMod(0, state.MAXHEIGHT - state.MINHEIGHT, state.MODHEIGHT), new MoiStrLong(10),
				new MoiIncDecLong(state.MODHEIGHT), MuiStyle.intWidth, -1069481984);
		ni_aoiHeight = new MuiNumInput(this, fr, "AOI Height", null, new RefIntVar(state.aoiHeight),
				new MoiConstraintLongMod(state.MINHEIGHT, state.MAXHEIGHT, state.MODHEIGHT), new MoiStrLong(10),
				new MoiIncDecLong(state.MODHEIGHT), MuiStyle.intWidth, -1069481984);
		ni_aoiLeft.setTip(fr, tipMode + "  " + tipManual);
		ni_aoiTop.setTip(fr, tipMode + "  " + tipManual);
		ni_aoiWidth.setTip(fr, tipMode + "  " + tipManual);
		ni_aoiHeight.setTip(fr, tipMode + "  " + tipManual);
		// Item values are the characters 'f' and 's'; camUploadState combines this with
		// triggerExposure into a single mode register value.
		lst_triggerMode = new MuiListInput(this, new RefIntVar(state.triggerMode), fr, "Trigger Mode", MuiStyle.intWidth,
				true, 0);
		lst_triggerMode.addItem(fr, "Free-Run", 'f');
		lst_triggerMode.addItem(fr, "Triggered", 's');
		lst_triggerMode.fixVar();
		lst_triggerMode.setTip(fr, tipMode + "  " + tipManual);
		// Delay is sent as a rounded count of thousandths to register 0x80001008, and the
		// 2^32/1000 limit keeps that count within 32 bits.
		ni_triggerDelay = new MuiNumInput(this, fr, "Trigger Delay", null, new RefDblVar(state.triggerDelay),
				new MoiConstraintDblTime(0.0, Math.pow(2.0, 32.0) / 1000.0),
				new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1), MuiStyle.intWidth,
				-732889088);
		ni_triggerDelay.setTip(fr, tipMode + "  " + tipManual);
		lst_triggerPolarity = new MuiListInput(this, new RefIntVar(state.triggerPolarity), fr, "Trigger Polarity",
				MuiStyle.intWidth, true, 0);
		lst_triggerPolarity.addItem(fr, "Rising", 'p');
		lst_triggerPolarity.addItem(fr, "Falling", 'n');
		lst_triggerPolarity.fixVar();
		lst_triggerPolarity.setTip(fr, tipMode + "  " + tipManual);

		// 'p' and 'x' choose trigger mode register values 5 and 12 when triggered; this list is
		// ignored in free-run.
		lst_triggerExposure = new MuiListInput(this, new RefIntVar(state.triggerExposure), fr, "Trigger Exposure",
				MuiStyle.intWidth, true, 0);
		lst_triggerExposure.addItem(fr, "Programmed", 'p');
		lst_triggerExposure.addItem(fr, "Pulse Width", 'x');
		lst_triggerExposure.fixVar();
		lst_triggerExposure.setTip(fr, tipMode + "  " + tipManual);

		// Each value packs the horizontal factor in bits 8-15 and the vertical factor in bits 0-7,
		// so 0x0201 is 2 wide by 1 high; setStateConstraints uses these as minimum AOI sizes.
		lst_subsample = new MuiListInput(this, new RefIntVar(state.subsample), fr, "Binning", MuiStyle.intWidth, true,
				0);
		lst_subsample.addItem(fr, "Disabled", 0x0101);
		lst_subsample.addItem(fr, "2\u00d72", 0x0202);
		lst_subsample.addItem(fr, "1\u00d72", 0x0102);
		lst_subsample.addItem(fr, "2\u00d71", 0x0201);
		lst_subsample.fixVar();
		lst_subsample.setTip(fr, tipMode + "  " + tipManual);

		on_brightCorrect = new MuiOnInput(this, new RefIntVar(state.brightCorrect), -1, 1, fr,
				"Binning Brightness Correction", true, true, 0x30);
		on_brightCorrect.setTip(fr, tipMode + "  " + tipManual);

		// Values are one-hot bits written unchanged to register 0x80001000.
		lst_triggerSource = new MuiListInput(this, new RefIntVar(state.triggerSource), fr, "Trigger Source",
				MuiStyle.intWidth, true, 0);
		lst_triggerSource.addItem(fr, "Line 0", 0x01);
		lst_triggerSource.addItem(fr, "Line 1", 0x02);
		lst_triggerSource.addItem(fr, "Line 2", 0x04);
		lst_triggerSource.addItem(fr, "CC 1", 0x08);
		lst_triggerSource.addItem(fr, "CC 2", 0x10);
		lst_triggerSource.addItem(fr, "CC 3", 0x20);
		lst_triggerSource.addItem(fr, "CC 4", 0x40);
		lst_triggerSource.fixVar();
		lst_triggerSource.setTip(fr, tipMode + "  " + tipManual);

		// Upper limit 0x7fffffff / 1000 keeps the thousandths count clear of bit 31, which
		// camUploadState uses as the fixed-rate flag.
		ni_framePeriod = new MuiNumInput(this, fr, "Frame Rate", null, new RefDblVar(state.framePeriod),
				new MoiConstraintDblTime(0.001, 0x7fffffff / 1000.0),
				new MoiStrDblTime(102, 3, MuiStyle.intWidth, 0x20003, 0x20000, 2), new MoiIncDecDbl(1),
				MuiStyle.intWidth, -1069481984);
		ni_framePeriod.setTip(fr, tipMode + "  " + tipManual);

		on_fixFrameRate = new MuiOnInput(this, new RefIntVar(state.fixFrameRate), -1, 1, fr, "Fixed Frame Rate", true,
				true, 0x30);
		on_fixFrameRate.setTip(fr, tipMode + "  " + tipManual);

		// Gains are edited in dB but limited to the dB equivalents of linear gain 1 to 16, the
		// span camUploadState maps onto register codes 4096 to 65535.
		for (int k = 0; k < 4; k++) {
			String[] abc = { "Red", "GreenR", "GreenB", "Blue" };
			ni_gainrgb[k] = new MuiNumInput(this, fr, abc[k] + " Gain", null, new RefDblVar(state.gainrgb[k]),
					new MoiConstraintDbl(MathX.gainToDBGain(1.0), MathX.gainToDBGain(16.0)),
					new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
			ni_gainrgb[k].setUnits(fr, "dB");
			ni_gainrgb[k].setTip(fr, tipMode + "  " + tipManual);
		}

		// Each toggle becomes bit k of register 0x8000140c in camUploadState.
		for (int k = 0; k < on_ouserOutput.length; k++) {
			on_ouserOutput[k] = new MuiOnInput(this, new RefIntVar(state.ouserOutput[k]), -1, 1, fr,
					"User Output " + (k + 1), true, true, 0x30);
			on_ouserOutput[k].setTip(fr, tipMode + "  " + tipManual);
		}
		for (int k = 0; k < on_olineInvert.length; k++) {
			String lin = "Output Line " + (k + 1);
			on_olineInvert[k] = new MuiOnInput(this, new RefIntVar(state.olineInvert[k]), -1, 1, fr, "Invert, " + lin, true,
					true, 0x30);
			// Configuration values are written unchanged to the line's config register; the list
			// offers one value per source.
			lst_olineConfig[k] = new MuiListInput(this, new RefIntVar(state.olineConfig[k]), fr, "Configuration, " + lin,
					MuiStyle.intWidth, true, 0x20);
			lst_olineConfig[k].addItem(fr, "Off", 0x00);
			lst_olineConfig[k].addItem(fr, "Line0", 0x01);
			lst_olineConfig[k].addItem(fr, "LIne1", 0x02);
			lst_olineConfig[k].addItem(fr, "Line2", 0x04);
			lst_olineConfig[k].addItem(fr, "Camera Link CC1", 0x08);
			lst_olineConfig[k].addItem(fr, "Camera Link CC2", 0x10);
			lst_olineConfig[k].addItem(fr, "Camera Link CC3", 0x20);
			lst_olineConfig[k].addItem(fr, "Camera Link CC4", 0x40);
			lst_olineConfig[k].addItem(fr, "Exposure Active", 0x80);
			lst_olineConfig[k].addItem(fr, "Frame Active", 0x180);
			lst_olineConfig[k].addItem(fr, "Trigger Ready", 0x200);
			lst_olineConfig[k].addItem(fr, "Trigger Overlapped", 0x400);
			lst_olineConfig[k].addItem(fr, "Trigger Skipped", 0x800);
			lst_olineConfig[k].addItem(fr, "Transfer Active", 0x80000);
			lst_olineConfig[k].addItem(fr, "User Output 0", 0x10000000);
			lst_olineConfig[k].addItem(fr, "User Output 1", 0x20000000);
			lst_olineConfig[k].addItem(fr, "User Output 2", 0x40000000);
			// Display-only: camCommand fills olineStatus and setMuiDisable keeps these inactive.
			on_olineStatus[k] = new MuiOnInput(this, new RefIntVar(state.olineStatus[k]), -1, 1, fr, "Status, " + lin, true,
					false, 0x30);
			lst_olineConfig[k].setTip(fr, tipMode + "  " + tipManual);
			on_olineInvert[k].setTip(fr, tipMode + "  " + tipManual);
			on_olineStatus[k].setTip(fr, tipStatus + "  " + tipManual);
		}

		for (int k = 0; k < on_ilineInvert.length; k++) {
			String lin = "Input Line " + (k + 1);
			on_ilineInvert[k] = new MuiOnInput(this, new RefIntVar(state.ilineInvert[k]), -1, 1, fr, "Invert, " + lin, true,
					true, 0x30);
			on_ilineStatus[k] = new MuiOnInput(this, new RefIntVar(state.ilineStatus[k]), -1, 1, fr, "Status, " + lin, true,
					false, 0x30);
			// Debounce times are limited to 0..5000, which camUploadState scales onto 0..400000
			// register counts.
			ni_ilineLow[k] = new MuiNumInput(this, fr, "Debounce Low, " + lin, null, new RefDblVar(state.ilineLow[k]),
					new MoiConstraintDbl(0, 5000), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 1, 1),
					new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481952);
			ni_ilineHigh[k] = new MuiNumInput(this, fr, "Debounce High, " + lin, null, new RefDblVar(state.ilineHigh[k]),
					new MoiConstraintDbl(0, 5000), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 1, 1),
					new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481952);
			on_ilineStatus[k].setTip(fr, tipStatus + "  " + tipManual);
			on_ilineInvert[k].setTip(fr, tipMode + "  " + tipManual);
			ni_ilineLow[k].setTip(fr, tipMode + "  " + tipManual);
			ni_ilineHigh[k].setTip(fr, tipMode + "  " + tipManual);
		}

		// Button index 0 reaches camCommand as cmd 0, the line-status read.
		btn_camCommand[0] = new CamCommandButton(0, this, fr, "Update Line Status", 0, 0x8040);
		btn_camCommand[0].setTip(fr, tipMode + "  " + tipManual);

		// v2

		ni_lutGamma = new MuiNumInput(this, fr, "Lut Gamma Correction", null, new RefDblVar(state.lutGamma),
				new MoiConstraintDbl(1 / 2.0, 2.0), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(1),
				MuiStyle.intWidth * 4 / 8, -732889088);
		ni_lutGamma.setTip(fr, tipMode + "  " + tipManual);

		// Loads the state from the freshly built controls and then clamps the AOI with no source,
		// so only the second, source-independent pass of setStateConstraints moves any edge.
		getMuiInput(state, null);
		setStateConstraints(null, state);

		// controls into cards

		MuiPanel panelPort = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelPort, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(panelPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(panelPort, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
		AwtX.gridBagAdd(panelPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging);
		AwtX.gridBagAdd(panelPort, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
		MuiPanel panelCL = new MuiPanel(new GridBagLayout());
		// Splits the cabling warning into lines that fit a field of twice the integer width, then
		// adds one label per line.
		Frase[] fs = Frase.roff(MuiStyle.hintFont(), MuiStyle.getFieldWidth(MuiStyle.intWidth * 8 / 4, MuiStyle.inputFont()),
				Frase.format(fr.fhint("Connect Camera Link cables only with camera & computer powered off!"),
						new Frase(parms.guiLabel())));
		for (int k = 0; k < fs.length; k++)
			AwtX.gridBagAdd(panelCL, 0, -1, 1, 1, GridBagConstraints.WEST, new MuiLabel(fs[k], MuiStyle.hintFont()));
		// The warning panel spans fs.length rows so it sits below the port controls without
		// stretching them.
		AwtX.gridBagAdd(panelPort, 0, -1, 1, fs.length, GridBagConstraints.EAST, panelCL, MuiStyle.getScaledVerticalInsets());

		// Exposure and frame-rate controls are placed here rather than in a tab, and the panel is
		// shown through flp_panexp below the tabs.
		MuiPanel panelExpRate = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelExpRate, 0, -1, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panelExpRate, 0, -1, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(),
				new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panelExpRate, 0, -1, 2, 1, 1, 0, GridBagConstraints.EAST, ni_framePeriod);
		AwtX.gridBagAdd(panelExpRate, 0, -1, 2, 1, 1, 0, GridBagConstraints.EAST, on_fixFrameRate);

		MuiPanel panelGainOffset = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelGainOffset, 0, -1, 2, 1, GridBagConstraints.EAST, ni_gain);
		AwtX.gridBagAdd(panelGainOffset, 0, -1, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(),
				new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panelGainOffset, 0, -1, 2, 1, GridBagConstraints.EAST, ni_offset);
		AwtX.gridBagAdd(panelGainOffset, 0, -1, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_offset.getScrollPot(),
				new Insets(0, 0, 0, 0));

		MuiPanel panelTrig = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelTrig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerMode);
		AwtX.gridBagAdd(panelTrig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerPolarity);
		AwtX.gridBagAdd(panelTrig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerExposure);
		AwtX.gridBagAdd(panelTrig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_triggerDelay);
		AwtX.gridBagAdd(panelTrig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerSource);

		MuiPanel panelData = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelData, 0, -1, 1, 1, GridBagConstraints.EAST, lst_sensorReadoutMode);
		AwtX.gridBagAdd(panelData, 0, -1, 1, 1, GridBagConstraints.EAST, lst_pixelFormat);
		AwtX.gridBagAdd(panelData, 0, -1, 1, 1, GridBagConstraints.EAST, lst_clOutput);
		AwtX.gridBagAdd(panelData, 0, -1, 1, 1, GridBagConstraints.EAST, lst_clClock);
		AwtX.gridBagAdd(panelData, 0, -1, 1, 1, GridBagConstraints.EAST, lst_clTaps);

		MuiPanel panelCGain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelCGain, 0, -1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[0]);
		AwtX.gridBagAdd(panelCGain, 0, -1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[1]);
		AwtX.gridBagAdd(panelCGain, 0, -1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[2]);
		AwtX.gridBagAdd(panelCGain, 0, -1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[3]);

		MuiPanel panelProc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelProc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_mirrorImage);
		AwtX.gridBagAdd(panelProc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testPattern);
		AwtX.gridBagAdd(panelProc, 0, -1, 1, 1, GridBagConstraints.EAST, on_defectEnable);
		AwtX.gridBagAdd(panelProc, 0, -1, 1, 1, GridBagConstraints.EAST, on_autoBalance);
		AwtX.gridBagAdd(panelProc, 0, -1, 1, 1, GridBagConstraints.EAST, on_lutEnable);
		AwtX.gridBagAdd(panelProc, 0, -1, 1, 1, GridBagConstraints.EAST, on_lutGammaEnable);
		AwtX.gridBagAdd(panelProc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lutGamma);

		MuiPanel panelEeprom = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelEeprom, 0, -1, 4, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0]);
		AwtX.gridBagAdd(panelEeprom, 2, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[0], MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panelEeprom, 2, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[1]);
		AwtX.gridBagAdd(panelEeprom, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[0], MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panelEeprom, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[1]);
		AwtX.gridBagAdd(panelEeprom, 0, -1, 4, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);

		MuiPanel panelAoi = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelAoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiLeft);
		AwtX.gridBagAdd(panelAoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
		AwtX.gridBagAdd(panelAoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiWidth);
		AwtX.gridBagAdd(panelAoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);
		AwtX.gridBagAdd(panelAoi, 0, -1, 2, 1, GridBagConstraints.EAST, lst_subsample);
		AwtX.gridBagAdd(panelAoi, 0, -1, 2, 1, GridBagConstraints.EAST, on_brightCorrect);

		MuiPanel[] panelOline = new MuiPanel[lst_olineConfig.length];
		for (int k = 0; k < lst_olineConfig.length; k++) {
			panelOline[k] = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(panelOline[k], 0, -1, 2, 1, GridBagConstraints.EAST, lst_olineConfig[k], MuiStyle.getScaledVerticalInsets(50, 0));
			AwtX.gridBagAdd(panelOline[k], 0, -1, 2, 1, GridBagConstraints.EAST, on_olineInvert[k]);
			AwtX.gridBagAdd(panelOline[k], 0, -1, 2, 1, GridBagConstraints.EAST, on_olineStatus[k], MuiStyle.getScaledVerticalInsets(0, 50));
		}

		MuiPanel[] panelIline = new MuiPanel[on_ilineInvert.length];
		for (int k = 0; k < on_ilineInvert.length; k++) {
			panelIline[k] = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(panelIline[k], 0, -1, 2, 1, GridBagConstraints.EAST, ni_ilineLow[k], MuiStyle.getScaledVerticalInsets(50, 0));
			AwtX.gridBagAdd(panelIline[k], 0, -1, 2, 1, GridBagConstraints.EAST, ni_ilineHigh[k]);
			AwtX.gridBagAdd(panelIline[k], 0, -1, 2, 1, GridBagConstraints.EAST, on_ilineInvert[k]);
			AwtX.gridBagAdd(panelIline[k], 0, -1, 2, 1, GridBagConstraints.EAST, on_ilineStatus[k], MuiStyle.getScaledVerticalInsets(0, 50));
		}

		// Holds one sub-tab per output line and per input line; the names are built the same way
		// as the labels used when the controls were created.
		MuiCard cardSignals = new MuiCard(131072);
		for (int k = 0; k < lst_olineConfig.length; k++) {
			String lin = "Output Line " + (k + 1);
			cardSignals.addCard(fr, lin, "Cam" + StringX.toNoSpace(lin), panelOline[k], lin);
		}
		for (int k = 0; k < on_ilineInvert.length; k++) {
			String lin = "Input Line " + (k + 1);
			cardSignals.addCard(fr, lin, "Cam" + StringX.toNoSpace(lin), panelIline[k], lin);
		}
		MuiPanel panelIo = new MuiPanel(new GridBagLayout());
		// The line tabs are wrapped in a scroll panel spanning four rows and filling both
		// directions, so the status button and user outputs stay below them.
		AwtX.gridBagAdd(panelIo, 0, -1, 2, 4, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, new MuiScrollPanel(cardSignals, 0, 2));
		AwtX.gridBagAdd(panelIo, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(0, 50));
		// k & 1 alternates the column between 0 and 1, so the three user outputs fill two columns:
		// 0, 1, then 0 on the next row.
		for (int k = 0; k < on_ouserOutput.length; k++)
			AwtX.gridBagAdd(panelIo, k & 1, -1, 1, 1, GridBagConstraints.EAST, on_ouserOutput[k]);

		MuiPanel panelInfo = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_manufacturerName);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_modelName);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_deviceVersion);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serialNumber);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_userDefinedName);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_cameraTemp);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_binmask);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID, MuiStyle.getScaledVerticalInsets(50));

		// port begin card

		card = new MuiCard(this, 0x90000);
		card.addCard(fr, "Port", "CamPort", panelPort, "Communication");
		card.addCard(fr, "Gain", "CamGain", panelGainOffset, "Gain & Offset");
		card.addCard(fr, "Trig", "CamTrig", panelTrig, "Triggering");
		card.addCard(fr, "Data", "CamData", panelData, "Data");
		card.addCard(fr, "AOI", "CamAOI", panelAoi, "Area of Interest");
		card.addCard(fr, "Proc", "CamProc", panelProc, "Processing");
		// The white-balance tab exists only for colour models, so card component indices past Proc
		// differ between colour and mono cameras.
		if (isColor)
			card.addCard(fr, "ClrGain", "CamGain2", panelCGain, "White Balance");
		card.addCard(fr, "EEPROM", "CamEEPROM", panelEeprom, "EEPROM");
		card.addCard(fr, "I/O", "CamIO", panelIo, "I/O");
		card.addCard(fr, "Info", "CamInfo", panelInfo, "Information");

		// Initial flip states are registered first; setFlip(true) later selects the exposure box.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(fr, "Exposure & Rate", panelExpRate, 3407872, 1 / 2.0));

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.CENTER, flp_panexp);
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));
		// Callers set NOSHOWANDTELL to build the panel without opening the port.
		if ((flags & NOSHOWANDTELL) == 0)
			showAndTell();
	}

	/**
	 * Enables controls for the current state, opens the serial port, and if that left the channel
	 * open (or in offline mode) while the Port tab is showing, moves to the Gain tab and shows the
	 * exposure box.
	 */
	public void showAndTell() {
		setMuiDisable(state);
		rs232open(true);
		try {
			// IllegalArgumentException from the tab lookup is swallowed so a missing tab name
			// leaves the view unchanged.
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException ex) {
		}
	}

	// camera settings

	protected void harvestCameraSettings(RefString rs, Object[] params) {
		// Snapshots the exposure box and then each tab's settings into rs, passing
		// on_saveEepromEnable in cxClip so the save lock is not captured.
		Component[] cxClip = { on_saveEepromEnable };
		snapSettings(rs, params, flp_panexp, cxClip);
		try {
			// Card components are visited from index 1 upward until getCardComponent throws
			// IllegalArgumentException, which is the only way out of this loop.
			for (int k = 1; true; k++)
				snapSettings(rs, params, card.getCardComponent(k), cxClip);
		} catch (IllegalArgumentException ex) {
		}
	}

	/**
	 * Every preset mode sends the same write: 0x81000000 to register 0x8000001c, the same command
	 * camEeprom sends for a load with set number 0.
	 */
	protected void camPreset(OutputStream xmt, CameraState state1, int mode) throws SerialControlException {
		send(xmt, 0x8000001c, 0x81000000); // default parms
	}

	/**
	 * op 'l' writes 0x81000000 + (sel + 1) and op 's' writes 0x82000000 + (sel + 1) to register
	 * 0x8000001c, so sel 0 loads with 0x81000001; any other op sends nothing here before deferring
	 * to the superclass.
	 */
	protected int camEeprom(OutputStream xmt, CameraState state1, int op, int sel) throws SerialControlException {
		if (op == 'l') // load
			send(xmt, 0x8000001c, 0x81000000 + (sel + 1));
		if (op == 's') // save
			send(xmt, 0x8000001c, 0x82000000 + (sel + 1));
		super.camEeprom(xmt, state1, op, sel);
		return 0;
	}

	/**
	 * Recomputes which controls the user may edit from the channel state, model flags and current
	 * settings, then sets the exposure box visibility for the current tab.
	 */
	protected void setMuiDisable(CameraState state1) {
		BaumerSXC10State state = (BaumerSXC10State) state1;
		// isOpen is computed but every rule below uses isOpenOrOffline; the identification fields
		// pass false and the second argument 3 only while the channel is open or offline.
		boolean isOpenOrOffline = isChannelOpenOrOffline();
		boolean isOpen = isChannelOpen();

		// id

		txt_manufacturerName.setActive(false, isOpenOrOffline ? 3 : 0);
		txt_modelName.setActive(false, isOpenOrOffline ? 3 : 0);
		txt_deviceVersion.setActive(false, isOpenOrOffline ? 3 : 0);
		txt_serialNumber.setActive(false, isOpenOrOffline ? 3 : 0);
		txt_userDefinedName.setActive(false, isOpenOrOffline ? 3 : 0);
		ni_cameraTemp.setActive(false, isOpenOrOffline ? 3 : 0);
		ni_binmask.setActive(false, isOpenOrOffline ? 3 : 0);

		// data

		lst_sensorReadoutMode.setActive(isOpenOrOffline, 0);
		lst_pixelFormat.setActive(isOpenOrOffline, 0);
		lst_testPattern.setActive(isOpenOrOffline, 0);
		// Mirroring and, below, binning are offered only for mono cameras, matching the isMono
		// guards in upload and download.
		lst_mirrorImage.setActive(isOpenOrOffline && isMono, 0);
		// The clock list becomes usable only after camDownloadID's probe has set hasCLClock.
		lst_clClock.setActive(isOpenOrOffline && hasCLClock, 0);
		lst_clOutput.setActive(isOpenOrOffline, 0);
		lst_clTaps.setActive(isOpenOrOffline, 0);
		ni_gain.setActive(isOpenOrOffline, 0);
		ni_offset.setActive(isOpenOrOffline, 0);
		btn_camUpdateID.setActive(isOpenOrOffline, 0);
		on_lutEnable.setActive(isOpenOrOffline, 0);
		// The gamma toggle needs the LUT enabled, and the gamma value needs both, the same
		// conditions under which camUploadState sends the gamma register.
		on_lutGammaEnable.setActive(isOpenOrOffline && isV2 && state.lutEnable != 0, 0);
		ni_lutGamma.setActive(isOpenOrOffline && isV2 && state.lutEnable != 0 && state.lutGammaEnable != 0, 0);
		on_defectEnable.setActive(isOpenOrOffline, 0);
		on_autoBalance.setActive(isOpenOrOffline && isV2, 0);
		// Exposure is editable in free-run or with programmed exposure; with 'x' exposure in
		// triggered mode the pulse width sets it instead.
		ni_exposure.setActive(isOpenOrOffline && (state.triggerMode == 'f' || state.triggerExposure == 'p'), 0);
		ni_aoiTop.setActive(isOpenOrOffline, 0);
		ni_aoiWidth.setActive(isOpenOrOffline, 0);
		ni_aoiLeft.setActive(isOpenOrOffline, 0);
		ni_aoiHeight.setActive(isOpenOrOffline, 0);
		lst_subsample.setActive(isOpenOrOffline && isMono, 0);
		on_brightCorrect.setActive(isOpenOrOffline, 0);
		lst_triggerMode.setActive(isOpenOrOffline, 0);
		// Trigger source, delay, polarity and exposure mode only matter in triggered mode ('s').
		lst_triggerSource.setActive(isOpenOrOffline && state.triggerMode == 's', 0);
		ni_triggerDelay.setActive(isOpenOrOffline && state.triggerMode == 's', 0);
		lst_triggerPolarity.setActive(isOpenOrOffline && state.triggerMode == 's', 0);
		lst_triggerExposure.setActive(isOpenOrOffline && state.triggerMode == 's', 0);
		// Frame period is editable only in free-run with fixed frame rate turned on.
		ni_framePeriod.setActive(isOpenOrOffline && state.triggerMode == 'f' && state.fixFrameRate != 0, 0);
		on_fixFrameRate.setActive(isOpenOrOffline && state.triggerMode == 'f', 0);
		ni_gainrgb[0].setActive(isOpenOrOffline && isColor, 0);
		ni_gainrgb[1].setActive(isOpenOrOffline && isColor, 0);
		ni_gainrgb[2].setActive(isOpenOrOffline && isColor, 0);
		ni_gainrgb[3].setActive(isOpenOrOffline && isColor, 0);
		for (int k = 0; k < on_olineInvert.length; k++) {
			on_olineInvert[k].setActive(isOpenOrOffline, 0);
			lst_olineConfig[k].setActive(isOpenOrOffline, 0);
			on_olineStatus[k].setActive(false, isOpenOrOffline ? 3 : 0);
		}
		for (int k = 0; k < on_ilineInvert.length; k++) {
			on_ilineInvert[k].setActive(isOpenOrOffline, 0);
			on_ilineStatus[k].setActive(false, isOpenOrOffline ? 3 : 0);
			ni_ilineLow[k].setActive(isOpenOrOffline, 0);
			ni_ilineHigh[k].setActive(isOpenOrOffline, 0);
		}
		for (int k = 0; k < on_ouserOutput.length; k++)
			on_ouserOutput[k].setActive(isOpenOrOffline, 0);
		btn_camCommand[0].setActive(isOpenOrOffline, 0);

		// panel

		try {
			// The exposure box is shown on every tab except Port; the exception for an unknown tab
			// name is swallowed.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		} catch (IllegalArgumentException ex) {
		}

		super.setMuiDisable(state);
	}

	/**
	 * Copies every editable control value into the state and then hands off to the superclass;
	 * read-only identification and status fields are not copied back.
	 */
	protected void getMuiInput(CameraState state1, Object source) {
		BaumerSXC10State state = (BaumerSXC10State) state1;
		state.sensorReadoutMode = lst_sensorReadoutMode.getTheVar().get();
		state.pixelFormat = lst_pixelFormat.getTheVar().get();
		state.testPattern = lst_testPattern.getTheVar().get();
		state.mirrorImage = lst_mirrorImage.getTheVar().get();
		state.clClock = lst_clClock.getTheVar().get();
		state.clOutput = lst_clOutput.getTheVar().get();
		state.clTaps = lst_clTaps.getTheVar().get();
		state.triggerMode = lst_triggerMode.getTheVar().get();
		state.triggerPolarity = lst_triggerPolarity.getTheVar().get();
		state.triggerExposure = lst_triggerExposure.getTheVar().get();
		state.subsample = lst_subsample.getTheVar().get();
		state.triggerSource = lst_triggerSource.getTheVar().get();
		state.brightCorrect = on_brightCorrect.getTheVar().get();
		state.lutEnable = on_lutEnable.getTheVar().get();
		state.lutGamma = ((RefDbl) ni_lutGamma.getTheVar()).get();
		state.lutGammaEnable = on_lutGammaEnable.getTheVar().get();
		state.defectEnable = on_defectEnable.getTheVar().get();
		state.autoBalance = on_autoBalance.getTheVar().get();
		state.fixFrameRate = on_fixFrameRate.getTheVar().get();

		// Numeric controls expose their variable as RefDbl or RefInt, so each is cast to the type
		// it was constructed with.
		state.gain = ((RefDbl) ni_gain.getTheVar()).get();
		state.offset = ((RefInt) ni_offset.getTheVar()).get();
		state.framePeriod = ((RefDbl) ni_framePeriod.getTheVar()).get();
		state.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		state.triggerDelay = ((RefDbl) ni_triggerDelay.getTheVar()).get();
		state.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
		state.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
		state.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
		state.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
		state.gainrgb[0] = ((RefDbl) ni_gainrgb[0].getTheVar()).get();
		state.gainrgb[1] = ((RefDbl) ni_gainrgb[1].getTheVar()).get();
		state.gainrgb[2] = ((RefDbl) ni_gainrgb[2].getTheVar()).get();
		state.gainrgb[3] = ((RefDbl) ni_gainrgb[3].getTheVar()).get();

		for (int k = 0; k < on_olineInvert.length; k++) {
			state.olineInvert[k] = on_olineInvert[k].getTheVar().get();
			state.olineConfig[k] = lst_olineConfig[k].getTheVar().get();
		}

		for (int k = 0; k < on_ilineInvert.length; k++) {
			state.ilineInvert[k] = on_ilineInvert[k].getTheVar().get();
			state.ilineLow[k] = ((RefDbl) ni_ilineLow[k].getTheVar()).get();
			state.ilineHigh[k] = ((RefDbl) ni_ilineHigh[k].getTheVar()).get();
		}

		for (int k = 0; k < on_ouserOutput.length; k++)
			state.ouserOutput[k] = on_ouserOutput[k].getTheVar().get();

		super.getMuiInput(state, source);
	}

	/**
	 * Pushes every state field, including the read-only identification and status values, into the
	 * controls before the superclass runs.
	 */
	protected void setMuiInput(CameraState state1) {
		BaumerSXC10State state = (BaumerSXC10State) state1;

		txt_manufacturerName.updateVar(state.manufacturerName);
		txt_modelName.updateVar(state.modelName);
		txt_deviceVersion.updateVar(state.deviceVersion);
		txt_serialNumber.updateVar(state.serialNumber);
		txt_userDefinedName.updateVar(state.userDefinedName);
		ni_cameraTemp.updateVar(state.cameraTemp);
		ni_binmask.updateVar(state.binmask);

		lst_sensorReadoutMode.updateVar(state.sensorReadoutMode);
		lst_pixelFormat.updateVar(state.pixelFormat);
		lst_testPattern.updateVar(state.testPattern);
		lst_mirrorImage.updateVar(state.mirrorImage);
		lst_clClock.updateVar(state.clClock);
		lst_clOutput.updateVar(state.clOutput);
		lst_clTaps.updateVar(state.clTaps);

		ni_gain.updateVar(state.gain);
		ni_offset.updateVar(state.offset);
		on_lutEnable.updateVar(state.lutEnable);
		ni_lutGamma.updateVar(state.lutGamma);
		on_lutGammaEnable.updateVar(state.lutGammaEnable);
		on_defectEnable.updateVar(state.defectEnable);
		on_autoBalance.updateVar(state.autoBalance);
		on_brightCorrect.updateVar(state.brightCorrect);
		on_fixFrameRate.updateVar(state.fixFrameRate);

		ni_exposure.updateVar(state.exposure);
		ni_framePeriod.updateVar(state.framePeriod);
		ni_aoiTop.updateVar(state.aoiTop);
		ni_aoiWidth.updateVar(state.aoiWidth);
		ni_aoiLeft.updateVar(state.aoiLeft);
		ni_aoiHeight.updateVar(state.aoiHeight);
		ni_triggerDelay.updateVar(state.triggerDelay);
		lst_triggerMode.updateVar(state.triggerMode);
		lst_triggerPolarity.updateVar(state.triggerPolarity);
		lst_triggerExposure.updateVar(state.triggerExposure);
		lst_subsample.updateVar(state.subsample);
		lst_triggerSource.updateVar(state.triggerSource);

		ni_gainrgb[0].updateVar(state.gainrgb[0]);
		ni_gainrgb[1].updateVar(state.gainrgb[1]);
		ni_gainrgb[2].updateVar(state.gainrgb[2]);
		ni_gainrgb[3].updateVar(state.gainrgb[3]);

		for (int k = 0; k < on_olineInvert.length; k++) {
			on_olineInvert[k].updateVar(state.olineInvert[k]);
			// Status toggles are refreshed here, which is how camCommand's line readings reach the
			// screen.
			on_olineStatus[k].updateVar(state.olineStatus[k]);
			lst_olineConfig[k].updateVar(state.olineConfig[k]);
		}
		for (int k = 0; k < on_ilineInvert.length; k++) {
			on_ilineInvert[k].updateVar(state.ilineInvert[k]);
			on_ilineStatus[k].updateVar(state.ilineStatus[k]);
			ni_ilineLow[k].updateVar(state.ilineLow[k]);
			ni_ilineHigh[k].updateVar(state.ilineHigh[k]);
		}

		for (int k = 0; k < on_ouserOutput.length; k++)
			on_ouserOutput[k].updateVar(state.ouserOutput[k]);

		super.setMuiInput(state);
	}

	protected void setStateConstraints(Object source, CameraState state1) {
		// Keeps the AOI inside the sensor and at least one binning cell in size. source is the control
		// just edited. On the first pass, editing top shrinks the height, editing height moves the
		// top up, and the same holds for left and width, so the edited value wins. The second pass
		// applies both fixes regardless of source.
		BaumerSXC10State state = (BaumerSXC10State) state1;

		// binning & aoi

		int minHeightAOI = (state.subsample & 0x00ff) >> 0; // height = bits 0-7
		// With subsample 0x0202 both minimums are 2; with 0x0101 both are 1, so MINWIDTH and
		// MINHEIGHT decide.
		int minWidthAOI = (state.subsample & 0xff00) >> 8; // width = bits 8-15
		for (int i = 0; i < 2; i++) { // may need 2 passes
			// width < MINWIDTH, height < MINHEIGHT
			state.aoiWidth = Math.max(state.aoiWidth, Math.max(minWidthAOI, state.MINWIDTH));
			state.aoiHeight = Math.max(state.aoiHeight, Math.max(minHeightAOI, state.MINHEIGHT));
			// width > MAXWIDTH, height > MAXHEIGHT
			if ((source == ni_aoiTop) || i > 0) {
				if (state.aoiTop + state.aoiHeight > state.MAXHEIGHT)
					state.aoiHeight = state.MAXHEIGHT - state.aoiTop; // shrink height
			}
			if ((source == ni_aoiHeight) || i > 0) {
				if (state.aoiTop + state.aoiHeight > state.MAXHEIGHT)
					state.aoiTop = state.MAXHEIGHT - state.aoiHeight; // move up
			}
			if ((source == ni_aoiLeft) || i > 0) {
				if (state.aoiLeft + state.aoiWidth > state.MAXWIDTH)
					state.aoiWidth = state.MAXWIDTH - state.aoiLeft; // shrink width
			}
			if ((source == ni_aoiWidth) || i > 0) {
				if (state.aoiLeft + state.aoiWidth > state.MAXWIDTH)
					state.aoiLeft = state.MAXWIDTH - state.aoiWidth; // move left
			}
			// memory modulo
			state.aoiWidth = Math.max(state.MINWIDTH, state.aoiWidth / state.MODWIDTH * state.MODWIDTH);
			state.aoiHeight = Math.max(state.MINHEIGHT, state.aoiHeight / state.MODHEIGHT * state.MODHEIGHT);
		}
		super.setStateConstraints(source, state);
	}

	/**
	 * Command 0 reads register 0x80001408 and splits its bits into line status; other commands do
	 * nothing here and all return 100.
	 */
	protected int camCommand(OutputStream xmt, CameraState state1, int cmd) throws SerialControlException {
		BaumerSXC10State state = (BaumerSXC10State) state1;
		if (cmd == 0) {
			int lines = queryInt(0x80001408);
			for (int k = 0; k < state.olineStatus.length; k++)
				state.olineStatus[k] = (lines >> (7 + k)) & 1;
			for (int k = 0; k < state.ilineStatus.length; k++)
				state.ilineStatus[k] = (lines >> (0 + k)) & 1;
		}
		return 100;
	}

	/**
	 * Picks the gain ceiling by generation (20 dB on v2, 26 dB otherwise), installs it on the gain
	 * control and clamps the stored gain into range, e.g. 24 dB on a v2 camera becomes 20.
	 */
	protected void setMuiConfiguration(CameraState state1, boolean all) {
		BaumerSXC10State state = (BaumerSXC10State) state1;
		double minGain = 0;
		double minOffset = 0;
		double maxGain = (isV2) ? 20 : 26;
		ni_gain.setConstraintsAndFix(new MoiConstraintDbl(minGain, maxGain));
		state.gain = Math.min(maxGain, Math.max(minGain, state.gain));
		super.setMuiConfiguration(state, all);
	}

	// camera i/o

	protected void camDownloadID(CameraState state1) throws SerialControlException {
		// Reads the identification strings and status values, then probes two registers that
		// decide hasCLClock and isV2 for every later upload and download.
		BaumerSXC10State state = (BaumerSXC10State) state1;
		// Fields are cleared first so any query that fails below leaves an empty string or zero
		// rather than a value from the previous camera.
		state.manufacturerName = "";
		state.modelName = "";
		state.deviceVersion = "";
		state.serialNumber = "";
		state.userDefinedName = "";
		state.cameraTemp = 0;
		state.binmask = 0;

		// Each string comes back as hex text of the given byte length; NUL padding is stripped
		// after decoding, and a failure on any of these four aborts the download.
		state.manufacturerName = StringX.removeChar(queryString(0x48, 0x20), '\0');
		state.modelName = StringX.removeChar(queryString(0x68, 0x20), '\0');
		state.deviceVersion = StringX.removeChar(queryString(0x88, 0x20), '\0');
		state.serialNumber = StringX.removeChar(queryString(0xd8, 0x10), '\0');
		// The user-defined name, temperature and binning mask are optional: a failed query leaves
		// the cleared value and the download carries on.
		try {
			state.userDefinedName = StringX.removeChar(queryString(0xe8, 0x20), '\0');
		} catch (SerialControlException ex) {
		}

		try {
			// Bits 6 and up are kept and shifted down, then divided by 4, e.g. a raw 0x1900 gives
			// 100 and then 25.0.
			state.cameraTemp = ((queryInt(0xf0004100) & 0xffffffc0) >> 6) / 4.0;
		} catch (SerialControlException ex) {
		}
		try {
			state.binmask = queryInt(0xf0004024);
		} catch (SerialControlException ex) {
		}

		// probe registers to detect the cl clock and the camera generation
		try {
			// Only whether the read succeeds matters; the value is ignored.
			queryInt(0x80000100);
			hasCLClock = true;
		} catch (SerialControlException ex) {
			hasCLClock = false;
		}
		try {
			// A camera that answers register 0x80000108 is treated as the older generation; a
			// failed read means v2.
			queryInt(0x80000108);
			isV2 = false;
		} catch (SerialControlException ex) {
			isV2 = true;
		}

		super.camDownloadID(state);
	}

	/**
	 * Writes each group of settings whose fields differ from old, or every group when old is null,
	 * then defers to the superclass; groups skipped by model flags send nothing.
	 */
	protected int camUploadState(OutputStream xmt, CameraState state1, CameraState old1) throws SerialControlException {
		BaumerSXC10State state = (BaumerSXC10State) state1;
		BaumerSXC10State old = (BaumerSXC10State) old1;

		// Mirror changes are sent only for mono cameras.
		if (old == null || state.mirrorImage != old.mirrorImage) // mirror
			if (isMono)
				send(xmt, 0xf000406c, state.mirrorImage);
		if (old == null || state.testPattern != old.testPattern) // test pattern
			send(xmt, 0xf0004064, state.testPattern);
		if (old == null || state.pixelFormat != old.pixelFormat) {
			// Each format item has a fixed register code; a value matching none sends nothing.
			if (state.pixelFormat == IntX.CC('m', 8))
				send(xmt, 0xf0004040, 0x01080001);
			if (state.pixelFormat == IntX.CC('m', 10))
				send(xmt, 0xf0004040, 0x01100003);
			if (state.pixelFormat == IntX.CC('m', 12))
				send(xmt, 0xf0004040, 0x01100005);
			if (state.pixelFormat == IntX.CC('b', 8))
				send(xmt, 0xf0004040, 0x01080009);
			if (state.pixelFormat == IntX.CC('b', 10))
				send(xmt, 0xf0004040, 0x0110000D);
			if (state.pixelFormat == IntX.CC('b', 12))
				send(xmt, 0xf0004040, 0x01100011);
		}
		if (old == null || state.sensorReadoutMode != old.sensorReadoutMode) {
			// Tap counts 1, 2 and 4 become register values 0, 1 and 2; any other value sends
			// nothing.
			switch (state.sensorReadoutMode) {
			case 1:
				send(xmt, 0xf0004028, 0);
				break;
			case 2:
				send(xmt, 0xf0004028, 1);
				break;
			case 4:
				send(xmt, 0xf0004028, 2);
				break;
			}
		}

		// Clock values become codes 0 to 3 (80000, 40000, 65000, 32500); nothing is sent without
		// the clock register.
		if ((old == null || state.clClock != old.clClock) && hasCLClock) { // cl clock
			if (state.clClock == 80000)
				send(xmt, 0x80000100, 0);
			if (state.clClock == 40000)
				send(xmt, 0x80000100, 1);
			if (state.clClock == 65000)
				send(xmt, 0x80000100, 2);
			if (state.clClock == 32500)
				send(xmt, 0x80000100, 3);
		}
		if (old == null || state.clTaps != old.clTaps) { // cl taps
			// The tap register address depends on the generation found by camDownloadID.
			if (isV2)
				send(xmt, 0x80000008, state.clTaps);
			if (!isV2)
				send(xmt, 0x80000108, state.clTaps);
		}
		// Gain goes out as the camera's code from gainSXC, whose scale depends on isV2 and the
		// model flags.
		if (old == null || state.gain != old.gain) // global gain
			send(xmt, 0xf0004050, gainSXC(state.gain));
		if (old == null || state.offset != old.offset) // global offset
			send(xmt, 0xf000404c, state.offset);
		if (old == null || state.lutEnable != old.lutEnable || state.defectEnable != old.defectEnable
				|| state.autoBalance != old.autoBalance || state.clOutput != old.clOutput) {
			// Base value with flag bits ORed in: LUT 0x00080000, defect correction 0x00000800,
			// output disabled 0x00000002, and on v2 auto tap balance 0x02000000.
			int data = 0x00020205;
			if (state.lutEnable != 0)
				data |= 0x00080000;
			if (state.defectEnable != 0)
				data |= 0x00000800;
			if (state.clOutput == 0)
				data |= 0x00000002;
			if (isV2)
				if (state.autoBalance != 0)
					data |= 0x02000000; // v2 only
			send(xmt, 0xf0004000, data);
		}
		if (old == null || (state.lutGamma != old.lutGamma || state.lutEnable != old.lutEnable
				|| state.lutGammaEnable != old.lutGammaEnable)) {
			// Gamma is written only on v2 with both LUT and gamma enabled, encoded by
			// IntX.toFixedPoint with argument 7; camDownloadState decodes with the same 7.
			if (isV2)
				if (state.lutEnable != 0 && state.lutGammaEnable != 0)
					send(xmt, 0xf0004068, IntX.toFixedPoint(state.lutGamma, 7));
		}

		// Sent as a rounded count of thousandths, e.g. 12.5 becomes 12500.
		if (old == null || state.exposure != old.exposure)
			// exposure
			send(xmt, 0xf0004010, IntX.round(state.exposure * 1000));
		// Any AOI edge change resends both packed registers: left in the low 16 bits and top in
		// the high 16, then width and height the same way.
		if (old == null || state.aoiLeft != old.aoiLeft | state.aoiTop != old.aoiTop | state.aoiWidth != old.aoiWidth
				| state.aoiHeight != old.aoiHeight) {
			// aoi left & top
			send(xmt, 0xf0004018, state.aoiLeft | state.aoiTop << 16);
			// aoi width & height
			send(xmt, 0xf000401c, state.aoiWidth | state.aoiHeight << 16);
		}
		if (old == null || state.triggerDelay != old.triggerDelay || state.triggerSource != old.triggerSource
				|| state.triggerMode != old.triggerMode || state.triggerPolarity != old.triggerPolarity
				|| state.triggerExposure != old.triggerExposure) {
			// trigger
			int mode = (state.triggerMode == 'f') ? 0 : (state.triggerExposure == 'p') ? 5 : 12;
			// Delay, polarity and source are written even in free-run, so the camera holds them
			// ready for a switch to triggered mode.
			send(xmt, 0xf0004034, mode);
			// trigger delay
			send(xmt, 0x80001008, IntX.round(state.triggerDelay * 1000));
			// trigger polarity
			send(xmt, 0x8000100c, (state.triggerPolarity != 'p') ? 0 : 1);
			// trigger source
			send(xmt, 0x80001000, state.triggerSource);
		}
		if ((old == null || state.subsample != old.subsample || state.brightCorrect != old.brightCorrect)) {
			// subsample & brightCorrect
			if (isMono) {
				// Binning register layout is the reverse of subsample: horizontal factor minus one
				// in bits 0-7, vertical minus one in bits 8-15, brightness correction in bit 16;
				// 0x0201 with correction on gives 0x10001.
				int brightCorrect = (state.brightCorrect == 0) ? 0x0 : 0x10000;
				int height = (state.subsample & 0xff) >> 0;
				int width = (state.subsample & 0xff00) >> 8;
				int data = ((width - 1) << 0) | ((height - 1) << 8) | brightCorrect;
				send(xmt, 0xf0004020, data);
			}
		}
		// Fixed-rate flag is bit 31 added to the thousandths count, e.g. 33.333 with the flag on
		// gives 33333 + 0x80000000.
		if (old == null || state.framePeriod != old.framePeriod || state.fixFrameRate != old.fixFrameRate) {
			// fixed framerate
			send(xmt, 0xf000403c, IntX.round(state.framePeriod * 1000) + ((state.fixFrameRate != 0) ? 0x80000000 : 0));
		}
		if (old == null || state.gainrgb[0] != old.gainrgb[0] || state.gainrgb[1] != old.gainrgb[1]
				|| state.gainrgb[2] != old.gainrgb[2] || state.gainrgb[3] != old.gainrgb[3]) {
			// Colour only: each dB gain is made linear with dBGainToGain and mapped from the 1..16
			// range onto codes 4096..65535, so linear 1.0 becomes 4096.
			if (isColor)
				for (int k = 0; k < 4; k++) // gain values are specified in the range of [4096, 65535]
					send(xmt, 0xf0004054 + k * 4, IntX.round(
							MathX.interpolateYtoX(MathX.dBGainToGain(state.gainrgb[k]), 4096, 65535, 1.0, 16.0)));
		}

		if (old == null || !MuiPeer.intArrayEqual(state.olineInvert, old.olineInvert, state.olineInvert.length)
				|| !MuiPeer.intArrayEqual(state.olineConfig, old.olineConfig, state.olineConfig.length)) {
			for (int k = 0; k < state.olineInvert.length; k++) {
				send(xmt, 0x8000208c + k * 20, state.olineInvert[k]);
				send(xmt, 0x80002090 + k * 20, state.olineConfig[k]);
			}
		}
		if (old == null || !MuiPeer.intArrayEqual(state.ilineInvert, old.ilineInvert, state.ilineInvert.length)
				|| !MuiPeer.dblArrayEqual(state.ilineLow, old.ilineLow, state.ilineLow.length)
				|| !MuiPeer.dblArrayEqual(state.ilineHigh, old.ilineHigh, state.ilineHigh.length)) {
			for (int k = 0; k < state.ilineInvert.length; k++) {
				send(xmt, 0x80002000 + k * 20, state.ilineInvert[k]);
				// Debounce values in 0..5000 are scaled onto 0..400000 register counts and
				// rounded; the input lines use the same 20-byte stride.
				send(xmt, 0x8000200c + k * 20, IntX.round(MathX.interpolateYtoX(state.ilineLow[k], 0, 400000, 0, 5000)));
				send(xmt, 0x80002010 + k * 20, IntX.round(MathX.interpolateYtoX(state.ilineHigh[k], 0, 400000, 0, 5000)));
			}
		}
		if (old == null || !MuiPeer.intArrayEqual(state.ouserOutput, old.ouserOutput, state.ouserOutput.length)) {
			// Packs user output k into bit k, e.g. all three on gives 0x7.
			int data = 0;
			for (int k = 0; k < state.ouserOutput.length; k++)
				data |= state.ouserOutput[k] << k;
			send(xmt, 0x8000140c, data);
		}

		// Returns whatever the superclass upload returns.
		return super.camUploadState(xmt, state, old);
	}

	/**
	 * Converts dB to the camera's gain code: on v2 dB / 0.0359 rounded (20 dB gives 557),
	 * otherwise mapped from 0..26 dB onto a code range that depends on the model, starting at 128,
	 * 64 or 32.
	 */
	private int gainSXC(double dbGain) { // to camera's internal program number
		if (isV2)
			return IntX.round(dbGain / 0.0359);
		if (isSXC10)
			return IntX.round(MathX.interpolateYtoX(dbGain, 128, 854, 0.0, 26.0));
		else if (isSXC20 || isSXC21 || isSXC40)
			return IntX.round(MathX.interpolateYtoX(dbGain, 64, 790, 0.0, 26.0));
		else if (isSXC80)
			return IntX.round(MathX.interpolateYtoX(dbGain, 32, 758, 0.0, 26.0));
		// Reached only on non-v2 cameras with no SXC10/20/21/40/80 prefix.
		return 0;
	}

	/**
	 * Inverse of the dB-to-code overload using the same scales, so a download followed by an
	 * upload returns the same code up to rounding.
	 */
	private double gainSXC(int code) { // from program number to dB
		if (isV2)
			return code * 0.0359;
		if (isSXC10)
			return MathX.interpolateXtoY(code, 128, 854, 0.0, 26.0);
		else if (isSXC20 || isSXC21 || isSXC40)
			return MathX.interpolateXtoY(code, 64, 790, 0.0, 26.0);
		else if (isSXC80)
			return MathX.interpolateXtoY(code, 32, 758, 0.0, 26.0);
		// Same fallback as the dB-to-code overload: unknown non-v2 models read back as 0 dB.
		return 0;
	}

	/**
	 * Reads every setting register into the state; unknown codes for pixel format, clock or
	 * trigger mode leave the previous field values in place, and any failed read aborts the rest.
	 */
	protected void camDownloadState(CameraState state1) throws SerialControlException {
		BaumerSXC10State state = (BaumerSXC10State) state1;

		if (isMono)
			state.mirrorImage = queryInt(0xf000406c); // mirror
		state.testPattern = queryInt(0xf0004064); // test pattern

		// Register codes here are the same ones camUploadState writes for each format.
		switch (queryInt(0xf0004040)) {
		case 0x01080001:
			state.pixelFormat = IntX.CC('m', 8);
			break;
		case 0x01080009:
			state.pixelFormat = IntX.CC('b', 8);
			break;

		case 0x01100003:
			state.pixelFormat = IntX.CC('m', 10);
			break;
		case 0x01100005:
			state.pixelFormat = IntX.CC('m', 12);
			break;

		case 0x0110000D:
			state.pixelFormat = IntX.CC('b', 10);
			break;
		case 0x01100011:
			state.pixelFormat = IntX.CC('b', 12);
			break;
		}
		// Register value 0, 1 or 2 becomes tap count 1, 2 or 4 by shifting.
		state.sensorReadoutMode = (1 << queryInt(0xf0004028));
		if (hasCLClock) { // cl clock
			switch (queryInt(0x80000100)) {
			case 0x00: // 80 MHz
				state.clClock = 80000;
				break;
			case 0x01: // 40 MHz
				state.clClock = 40000;
				break;
			case 0x02: // 65 MHz
				state.clClock = 65000;
				break;
			case 0x03: // 32.5 MHz
				state.clClock = 32500;
				break;
			}
		}
		// Which register holds the tap count depends on the generation found by camDownloadID.
		if (isV2)
			state.clTaps = queryInt(0x80000008); // cl taps
		if (!isV2)
			state.clTaps = queryInt(0x80000108); // cl taps
		state.gain = gainSXC(queryInt(0xf0004050)); // global gain
		state.offset = queryInt(0xf000404c); // global offset

		// Unpacks the flags camUploadState packs into this control word; output enable is inverted
		// because the bit is set when output is disabled.
		int data = queryInt(0xf0004000);
		state.lutEnable = ((data & 0x00080000) != 0) ? 1 : 0;
		state.defectEnable = ((data & 0x00000800) != 0) ? 1 : 0;
		state.clOutput = ((data & 0x00000002) != 0) ? 0 : 1;
		state.autoBalance = ((data & 0x02000000) != 0) ? 1 : 0;
		state.exposure = queryInt(0xf0004010) / 1000.0; // exposure
		// left
		data = queryInt(0xf0004018);
		state.aoiLeft = (data >> 0) & 0xffff;
		// Top comes from the high 16 bits; left keeps only the low 16.
		state.aoiTop = data >> 16;
		// width
		data = queryInt(0xf000401c);
		state.aoiWidth = (data >> 0) & 0xffff;
		state.aoiHeight = data >> 16;
		// Mode 0 sets free-run without touching triggerExposure; modes 5 and 12 set triggered and
		// choose programmed or pulse-width exposure.
		switch (queryInt(0xf0004034)) {
		case 0:
			state.triggerMode = 'f';
			break;
		case 5:
			state.triggerMode = 's';
			state.triggerExposure = 'p';
			break;
		case 12:
			state.triggerMode = 's';
			state.triggerExposure = 'x';
			break;
		}
		state.triggerDelay = queryInt(0x80001008) / 1000.0; // trigger delay
		state.triggerPolarity = (queryInt(0x8000100c) != 0) ? 'p' : 'n';
		state.triggerSource = queryInt(0x80001000);
		if (isMono) {
			// Adds one back to each factor and repacks them with the horizontal factor in the high
			// byte, so register value 0x1 becomes subsample 0x0201.
			int binning = queryInt(0xf0004020); // binning mode
			int width = (binning & 0xff) + 1;
			int height = ((binning >> 8) & 0xff) + 1;
			state.subsample = (width << 8) | height;
			state.brightCorrect = ((binning & 0x10000) != 0) ? 1 : 0;
		}
		// Bit 31 is the fixed-rate flag; the remaining 31 bits are the period in thousandths.
		data = queryInt(0xf000403c);
		state.framePeriod = (data & 0x7fffffff) / 1000.0;
		state.fixFrameRate = ((data & 0x80000000) != 0) ? 1 : 0;
		if (isColor) {
			for (int k = 0; k < 4; k++)
				state.gainrgb[k] = MathX.gainToDBGain(
						MathX.interpolateXtoY(queryInt(0xf0004054 + k * 4), 4096, 65535, 1.0, 16.0));
		}
		for (int k = 0; k < state.olineInvert.length; k++) {
			state.olineInvert[k] = queryInt(0x8000208c + k * 20);
			state.olineConfig[k] = queryInt(0x80002090 + k * 20);
		}
		for (int k = 0; k < state.ilineInvert.length; k++) {
			state.ilineInvert[k] = queryInt(0x80002000 + k * 20);
			// The register is masked to an unsigned 32-bit long before scaling 0..400000 back to
			// 0..5000, and the result is rounded to a whole number.
			state.ilineLow[k] = IntX
					.round(MathX.interpolateXtoY(queryInt(0x8000200c + k * 20) & 0xffffffffL, 0, 400000, 0, 5000));
			state.ilineHigh[k] = IntX
					.round(MathX.interpolateXtoY(queryInt(0x80002010 + k * 20) & 0xffffffffL, 0, 400000, 0, 5000));
		}
		// Gamma is read only on v2, matching the upload side.
		if (isV2)
			state.lutGamma = IntX.fromFixedPoint(queryInt(0xf0004068), 7);

		super.camDownloadState(state);
	}

	// low level downloads, uploads, & queries

	private void send(OutputStream xmt, int addr, int data) throws SerialControlException {
		// Write frame: newline, W, eight hex digits of address, four hex digits of len - 4 (0000
		// for one word), eight hex digits of data, newline and carriage return.
		String buf = "\n";
		buf += "W";
		buf += IntX.toUpperCaseHex(addr, 8);
		int len = 4;
		buf += IntX.toUpperCaseHex(len - 4, 4);
		buf += IntX.toUpperCaseHex(data, 8);
		buf += "\n";
		buf += "\r";
		// With a stream the frame is only written, no reply is awaited, and an IOException becomes
		// SerialControlException -22; without one it goes through the serial exchange below.
		if (xmt != null) { // write to alternate stream
			try {
				xmt.write(StringX.getLowBytes(buf));
			} catch (IOException ex) {
				throw new SerialControlException(-22,
						errorMessage(SerialControlException.mesgIO, ex.getMessage()));
			}
		} else
			// write to serial port
			send(buf);
	}

	/**
	 * Sends one raw frame and waits for a single acknowledgement whose four status characters must
	 * read 0000; a timeout throws -20, a reply shorter than 11 bytes throws -15, and a non-zero
	 * status throws -6.
	 */
	private void send(String buf) throws SerialControlException {
		// Pending input is polled and discarded first so the reply taken below belongs to this
		// frame.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements(); // drain input
		rs232.xmt(StringX.getLowBytes(buf));
		logXmt(buf);
		// Wait limit is the state's timeout in milliseconds; polling sleeps 5 ms during the first
		// 100 ms and 25 ms afterwards, and a carriage return ends the wait early.
		long waitMS = state.timeout;
		long tStart = System.currentTimeMillis();
		while (tStart + waitMS > System.currentTimeMillis()) /* timeout */ {
			rs232.rcvPollAndQueue(); // read input to keep it drained & queued
			rs232.rcvMergeElements();
			if (rs232.rcvHasByte((byte) '\r'))
				break; // got response
			rs232.sleep((System.currentTimeMillis() - tStart < 100) ? 5 : 25);
			if (pan_status != null)
				pan_status.tickle();
		}
		rs232.rcvMergeElements();
		// An empty queue after the wait means no bytes arrived at all within the timeout.
		if (rs232.rcvQueueSize() == 0) /* timeout */
			throw new SerialControlException(-20,
					errorMessage(SerialControlException.mesgNoResponse, buf));
		byte[] rsp = rs232.rcvQueueElementAt(0);
		logRcv(rsp);
		rs232.rcvQueueRemoveElementAt(0);
		// Status characters sit at a fixed distance from the end of the reply: with off = length -
		// 11 they occupy bytes off + 1 to off + 4, so an 11-byte reply has them at 1 to 4.
		if (rsp.length < 11)
			throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, buf, new String(rsp)));
		int off = rsp.length - 11;
		String str = new String(rsp, 1 + off, 4);
		if (!str.equals("0000"))
			throw new SerialControlException(-6,
					errorMessage(SerialControlException.mesgNackError, buf, new String(rsp)));
	}

	/**
	 * Reads len bytes as 2 * len hex characters starting after the first reply byte and decodes
	 * them; a hex decoding error becomes SerialControlException -15.
	 */
	private String queryString(int addr, int len) throws SerialControlException {
		byte[] bytes = query(addr, len);
		try {
			byte[] hexs = ByteX.hexBytesToBytes(bytes, 1, len * 2);
			return new String(hexs);
		} catch (NumberFormatException ex) {
		} catch (IllegalArgumentException ex) {
		}
		throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse, queryCmnd(addr, len), new String(bytes)));
	}

	/**
	 * Parses the eight hex characters after the first reply byte as a long so values of 0x80000000
	 * and above do not fail, then narrows to int, e.g. FFFFFFFF gives -1.
	 */
	private int queryInt(int addr) throws SerialControlException {
		byte[] bytes = query(addr, 4);
		try {
			String str = new String(bytes, 1, 8);
			long value = Long.parseLong(str, 16);
			return (int) value;
		} catch (NumberFormatException ex) {
		}
		throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse, queryCmnd(addr, 4), new String(bytes)));
	}

	/**
	 * Read frame: newline, R, eight hex digits of address, four hex digits of len - 4, newline and
	 * carriage return; a 4-byte read sends 0000 and a 32-byte read sends 001C.
	 */
	private String queryCmnd(int addr, int len) {
		String buf = "\n";
		buf += "R";
		buf += IntX.toUpperCaseHex(addr, 8);
		buf += IntX.toUpperCaseHex(len - 4, 4);
		buf += "\n";
		buf += "\r";
		return buf;
	}

	/**
	 * Same exchange and status checks as send(String), plus a length check: the data must be
	 * exactly 2 * len characters, so a 4-byte read needs a 19-byte reply with data at bytes 1 to 8
	 * and status at 9 to 12.
	 */
	private byte[] query(int addr, int len) throws SerialControlException {
		String cmd = queryCmnd(addr, len);
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements(); // drain input
		rs232.xmt(StringX.getLowBytes(cmd));
		logXmt(cmd);
		long waitMS = state.timeout;
		long tStart = System.currentTimeMillis();
		while (tStart + waitMS > System.currentTimeMillis()) /* timeout */ {
			rs232.rcvPollAndQueue(); // read input to keep it drained & queued
			rs232.rcvMergeElements();
			if (rs232.rcvHasByte((byte) '\r'))
				break; // got response
			rs232.sleep((System.currentTimeMillis() - tStart < 100) ? 5 : 25);
			if (pan_status != null)
				pan_status.tickle();
		}
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0) /* timeout */
			throw new SerialControlException(-20,
					errorMessage(SerialControlException.mesgNoResponse, cmd));
		byte[] rsp = rs232.rcvQueueElementAt(0);
		logRcv(rsp);
		rs232.rcvQueueRemoveElementAt(0);
		if (rsp.length < 11)
			throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, cmd, new String(rsp)));
		int off = rsp.length - 11;
		String str = new String(rsp, 1 + off, 4);
		if (!str.equals("0000"))
			throw new SerialControlException(-6,
					errorMessage(SerialControlException.mesgNackError, cmd, new String(rsp)));
		if (off != len * 2)
			throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, cmd, new String(rsp)));
		return rsp;
	}

	/**
	 * Replays prepared text one frame at a time: each piece up to and including a carriage return
	 * is sent and acknowledged before the next, e.g. "A\rB\r" becomes "A\r" then "B\r"; a tail
	 * without one is sent as is.
	 */
	protected boolean camUploadDataStream(byte[] bytes) throws SerialControlException {
		String str = new String(bytes);
		while (str.length() > 0) {
			int off = str.indexOf('\r');
			if (off < 0) {
				send(str);
				break;
			} else
				send(str.substring(0, off + 1));
			str = str.substring(off + 1, str.length());
		}
		return true;
	}

	// mui

	public void muiAction(Object src, Object act, Object info) {
		// A tab change only refreshes enabled states (and the exposure box); an edit to any input
		// control first copies that control's value into the state through the one-argument
		// getMuiInput, then reaches the common handler.
		BaumerSXC10State state = (BaumerSXC10State) this.state;
		if (src == card) {
			setMuiDisable(state);
			return;
		}
		if (src instanceof MuiInput)
			getMuiInput(src);
		super.muiAction1(src, act);
	}

	// parent interface

	public void setState(BaumerSXC10State state1) {
		// Returns without any camera traffic when the given state equals the current one.
		if (state.equals(state1))
			return;
		state1.copy(state1, state);
		super.setCameraState(state);
	}

	/**
	 * Returns a clone so callers cannot change the live state.
	 */
	public BaumerSXC10State getState() {
		return (BaumerSXC10State) state.clone();
	}

	/**
	 * Only gain and the four colour gains are set from the controls' current lower limits; every
	 * other field keeps a fresh state's default, and state1 is not read.
	 */
	public BaumerSXC10State getMinState(BaumerSXC10State state1) {
		BaumerSXC10State ms = new BaumerSXC10State();
		ms.gain = ((MoiConstraintDbl) ni_gain.getConstraints()).getMinValue();
		ms.gainrgb[3] = ms.gainrgb[2] = ms.gainrgb[1] = ms.gainrgb[0] = ((MoiConstraintDbl) ni_gainrgb[0].getConstraints())
				.getMinValue();
		return ms;
	}

	/**
	 * Sets gain and colour gains from the controls' upper limits and the AOI size from state1's
	 * sensor maxima; other fields keep a fresh state's defaults.
	 */
	public BaumerSXC10State getMaxState(BaumerSXC10State state1) {
		BaumerSXC10State ms = new BaumerSXC10State();
		ms.gain = ((MoiConstraintDbl) ni_gain.getConstraints()).getMaxValue();
		ms.gainrgb[3] = ms.gainrgb[2] = ms.gainrgb[1] = ms.gainrgb[0] = ((MoiConstraintDbl) ni_gainrgb[0].getConstraints())
				.getMaxValue();
		ms.aoiWidth = state1.MAXWIDTH;
		ms.aoiHeight = state1.MAXHEIGHT;
		return ms;
	}
}
