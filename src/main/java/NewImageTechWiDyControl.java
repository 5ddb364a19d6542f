/*
 * Builds a Swing control panel for a serial-connected camera and translates between its widgets, a
 * NewImageTechWiDyState object and the camera's framed ASCII command protocol. Each editable
 * widget is bound to a state field. getMuiInput copies widgets into the state, setStateConstraints
 * and setMuiConstraints clamp it, setMuiDisable enables widgets and flips panels, and setMuiInput
 * writes the state back. camUploadState sends only the settings that differ from the last uploaded
 * state, while camDownloadState, camDownloadID and camStatus fill the state from queries. Every
 * exchange goes through command, which frames a request, waits for one reply frame and checks its
 * length, checksum, echo and status.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.OutputStream;

/**
 * Overrides the camera hooks of CameraControlRS232 and uses its inherited members state, rs232,
 * pan_status, btn_camCommand, btn_camStatus and on_saveEepromEnable alongside the fields declared
 * below.
 */
class NewImageTechWiDyControl extends CameraControlRS232 {

	/**
	 * Top-level card holder. showAndTell and setMuiDisable compare its current card name with
	 * "Port" to decide whether the integration box is shown, and harvestCameraSettings walks its
	 * card components by index.
	 */
	MuiCard card;
	/**
	 * Each flip swaps in one child chosen by a key: flp_panexp by a boolean, flp_trigdelay by
	 * trigMode, flp_exposure by gate mode and flp_agcparm by agcMode. flp_expmode holds a single
	 * child under key 0.
	 */
	MuiFlip flp_panexp, flp_trigdelay, flp_expmode, flp_exposure, flp_agcparm;

	MuiTextInput txt_softVersion, txt_firmVersion, txt_boardVersion;
	/**
	 * This group mixes camera-reported readouts (board temperature, integration and frame-rate
	 * limits, bad pixel count) with the editable exposure and frame-rate fields. Readouts are
	 * built without a constraint or increment object and are kept inactive by setMuiDisable.
	 */
	MuiNumInput ni_boardTemp, ni_boardTemp2, ni_exposureStd, ni_exposureGtd, ni_minExposureStd, ni_maxExposureStd,
			ni_minExposureGtd, ni_maxExposureGtd, ni_trigWidthExposure, ni_minframeRate, ni_maxframeRate;
	MuiDoxInput dox_trigMode;
	MuiListInput lst_expMode;
	MuiDoxInput dox_tecMode;
	MuiNumInput ni_tecTempStd, ni_tecTempGtd;
	MuiDoxInput dox_sensorReadout, dox_sensorMode;
	MuiListInput lst_testMode, lst_bits;
	MuiNumInput ni_badCount, ni_frameRate, ni_procGamma, ni_trigDelayIM, ni_trigDelayOM;
	MuiNumInput ni_aoiTop, ni_aoiWidth, ni_aoiLeft, ni_aoiHeight;

	MuiOnInput on_retMode;
	MuiDoxInput dox_agcMode, dox_agcAoi;
	MuiOnInput on_agcAoiDisplay;
	MuiNumInput ni_agcGain, ni_agcOffset;
	MuiNumInput ni_agcHistLow, ni_agcHistHigh;
	MuiNumInput ni_agcHistCoef, ni_agcMean, ni_agcStd, ni_agcMin, ni_agcMax;
	MuiOnInput on_aicMode1, on_aicMode2;
	MuiNumInput ni_aicSetup, ni_retPosX, ni_retPosY, ni_retThickX, ni_retThickY;
	MuiNumInput ni_retSizeX, ni_retSizeY, ni_retGrey;
	MuiOnInput on_badMode, on_nucMode, on_nucTerp;
	MuiDoxInput dox_nucTable;
	MuiListInput lst_badMethod;
	MuiNumInput ni_badGainThresh, ni_badOffsThresh;

	String cameraModel, options;

	/**
	 * Start and end bytes of every frame that command sends and expects back. Both are checked on
	 * a reply before its length and checksum are.
	 */
	final int SOF = 0x02;
	final int EOF = 0x03;

	/**
	 * Builds every widget bound to a field of state_, applies the initial constraints, then lays
	 * the widgets out in nested cards. Unless flags carries NOSHOWANDTELL, it finishes by opening
	 * the port through showAndTell. The widgets must exist before getMuiInput and the constraint
	 * calls run, because those read and re-range them.
	 */
	public NewImageTechWiDyControl(MuiInputee owner, NewImageTechWiDyState state_, SerialControlParms parms_,
			String label_, String cameraModel, SerialControl rs232_, String options, int flags) {
		super(owner, state_, label_, parms_, 14525, "NoFullUpOnly,NoMinUpOnly,YesMinUpDown2", rs232_);
		this.cameraModel = cameraModel;
		this.options = options;

		// The serial settings in parms_ are overwritten whatever the caller passed, so this camera
		// always opens with 57600 baud, 8 data bits, parity 'n' and flow 0. pck_rs232parm is then
		// given the same parms so its panel shows these values.
		parms_.baud = 57600;
		parms_.bits = 8;
		parms_.parity = 'n';
		parms_.stopbits = 10;
		parms_.flow = 0;
		pck_rs232parm.setParms(parms_);

		// phr is handed to every widget, tip and hint in this class, so all labels and tip texts
		// go through this one phrase object.
		MoiFrases phr = new MoiFrases(getClass());

		// Tips are assembled from these pieces: sTip for identification fields, sTip2 for status
		// readouts and sTip4 for settings. Each is followed by sTip3.
		String sTip = "Identification, as reported by the camera.";
		String sTip2 = "Status, as reported by the camera.";
		String sTip3 = "See the New Image Technology (NIT) camera's manual for more information.";
		String sTip4 = "Adjustment of the camera's operating mode.";

		{
			/* TEXT INPUT */
			txt_softVersion = new MuiTextInput(this, phr, "Software Rev.", null,
					new RefStringVar(state_.softVersion), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false,
					3);
			// Identification fields are read-only text. camDownloadID fills them from the CSV, CFV
			// and CBV replies, after query has removed the trailing comma.
			txt_firmVersion = new MuiTextInput(this, phr, "Firmware Rev.", null,
					new RefStringVar(state_.firmVersion), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false,
					3);
			txt_boardVersion = new MuiTextInput(this, phr, "Board Rev.", null,
					new RefStringVar(state_.boardVersion), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false,
					3);
			/* TIPS */
			txt_softVersion.setTip(phr, sTip + sTip3);
			txt_firmVersion.setTip(phr, sTip + sTip3);
			txt_boardVersion.setTip(phr, sTip + sTip3);

			/* NUMBER INPUT */
			ni_boardTemp = new MuiNumInput(this, phr, "Board Temp.", null, new RefDblVar(state_.boardTemp), null,
					new MoiStrDblTemp(2, MuiStyle.intWidth, 1, 1), null, MuiStyle.intWidth, false,
					3);
			ni_boardTemp.setTip(phr, sTip2 + "  " + sTip3);
			// A second widget on the same state.boardTemp, so the temperature can appear both on
			// the Info card and on the TEC card. setMuiInput updates both from that one field.
			ni_boardTemp2 = new MuiNumInput(this, phr, "Board Temp.", null, new RefDblVar(state_.boardTemp), null,
					new MoiStrDblTemp(2, MuiStyle.intWidth, 1, 1), null, MuiStyle.intWidth, false,
					3);
			ni_boardTemp2.setTip(phr, sTip2 + "  " + sTip3);
			// The min/max integration widgets and the trigger-width widget only display limits
			// read from the camera by camDownloadMinimalState and camDownloadID. getMuiInput never
			// copies them back into the state.
			ni_minExposureStd = new MuiNumInput(this, phr, "Min. Integration (Std)", null,
					new RefDblVar(state_.minExposureStd), null,
					new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), null, MuiStyle.intWidth,
					-732889088);
			ni_maxExposureStd = new MuiNumInput(this, phr, "Max. Integration (Std)", null,
					new RefDblVar(state_.maxExposureStd), null,
					new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), null, MuiStyle.intWidth,
					-732889088);
			ni_minExposureGtd = new MuiNumInput(this, phr, "Min. Integration (Gtd)", null,
					new RefDblVar(state_.minExposureGtd), null,
					new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), null, MuiStyle.intWidth,
					-732889088);
			ni_maxExposureGtd = new MuiNumInput(this, phr, "Max. Integration (Gtd)", null,
					new RefDblVar(state_.maxExposureGtd), null,
					new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), null, MuiStyle.intWidth,
					-732889088);
			ni_trigWidthExposure = new MuiNumInput(this, phr, "Trig Width Integration", null,
					new RefDblVar(state_.trigWidthExposure), null,
					new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), null, MuiStyle.intWidth,
					-732889088);
			/* TIPS */
			ni_minExposureStd.setTip(phr, sTip2 + "  " + sTip3);
			ni_maxExposureStd.setTip(phr, sTip2 + "  " + sTip3);
			ni_minExposureGtd.setTip(phr, sTip2 + "  " + sTip3);
			ni_maxExposureGtd.setTip(phr, sTip2 + "  " + sTip3);
			ni_trigWidthExposure.setTip(phr, sTip2 + "  " + sTip3);

			/* NUMBER INPUT */
			ni_minframeRate = new MuiNumInput(this, phr, "Min. Frame Rate", null,
					new RefDblVar(state_.minframeRate), null,
					new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 131079,
							131072, 131072),
					null, MuiStyle.intWidth, -732889088);
			// Frame-rate limits come from the CGF query. setMuiConstraints uses them to bound
			// ni_frameRate once maxframeRate is non-zero.
			ni_maxframeRate = new MuiNumInput(this, phr, "Max. Frame Rate", null,
					new RefDblVar(state_.maxframeRate), null,
					new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 131079,
							131072, 131072),
					null, MuiStyle.intWidth, -732889088);
			/* TIPS */
			ni_minframeRate.setTip(phr, sTip2 + "  " + sTip3);
			ni_maxframeRate.setTip(phr, sTip2 + "  " + sTip3);

			/* LIST INPUT */
			lst_testMode = new MuiListInput(this, new RefIntVar(state_.testMode), phr, "Video/Pattern",
					MuiStyle.intWidth, true, 0);
			// Item values are the numbers sent unchanged with CVO in camUploadState: 0 selects
			// sensor output and 1 to 4 select the test patterns.
			lst_testMode.addItem(phr, "Sensor Output", 0);
			lst_testMode.addItem(phr, "Test Pattern 1", 1);
			lst_testMode.addItem(phr, "Test Pattern 2", 2);
			lst_testMode.addItem(phr, "Test Pattern 3", 3);
			lst_testMode.addItem(phr, "Test Pattern 4", 4);
			lst_testMode.fixVar();
			/* TIPS */
			lst_testMode.setTip(phr, sTip4 + "  " + sTip3);

			/* NUMBER INPUT */
			ni_exposureStd = new MuiNumInput(this, phr, "Integration (Std)", null,
					new RefDblVar(state_.exposureStd),
					new MoiConstraintDblTime(0, (Math.pow(2, 32) - 1) / 1e3, 'g'),
					new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1),
					MuiStyle.intWidth, -732889088);
			/* TIPS */
			ni_exposureStd.setTip(phr, sTip4 + "  " + sTip3);

			/* NUMBER INPUT */
			ni_exposureGtd = new MuiNumInput(this, phr, "Integration (Gtd)", null,
					new RefDblVar(state_.exposureGtd), new MoiConstraintDblTime(0, (Math.pow(2, 32) - 1) / 1e6),
					new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 1, 2), new MoiIncDecDbl(1),
					MuiStyle.intWidth, -732889088);
			/* TIPS */
			ni_exposureGtd.setTip(phr, sTip4 + "  " + sTip3);

			/* NUMBER INPUT */
			ni_frameRate = new MuiNumInput(this, phr, "Frame Rate", null,
					new RefDblVar(state_.frameRate), new MoiConstraintDbl(0.013969838622484783, 6e7),
					new MoiStrDblFreq(102, 0, MuiStyle.intWidth, 131079,
							131072, 131072),
					new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
			/* TIPS */
			ni_frameRate.setTip(phr, sTip4 + "  " + sTip3);

			/* NUMBER INPUT: AOI on a 640 x 512 sensor */
			ni_aoiLeft = new MuiNumInput(this, phr, "AOI  Left", "AOI Left", new RefIntVar(state_.aoiLeft),
					new MoiConstraintLongMod(0, 640 - 8, 4),
					new MoiStrLong(10), new MoiIncDecLong(4),
					MuiStyle.intWidth / 2, 1078001664);
			// Width and height step by 8 and positions by 4, matching the rounding in
			// setStateConstraints. Each widget's own range cannot keep left + width within 640 or
			// top + height within 512, so the pairing rules in setStateConstraints enforce that.
			ni_aoiWidth = new MuiNumInput(this, phr, "Width", "AOI Width", new RefIntVar(state_.aoiWidth),
					new MoiConstraintLongMod(1, 640, 8),
					new MoiStrLong(10), new MoiIncDecLong(8),
					MuiStyle.intWidth / 2, 1078001664);
			ni_aoiTop = new MuiNumInput(this, phr, "Top", "AOI Top", new RefIntVar(state_.aoiTop),
					new MoiConstraintLongMod(0, 512 - 8, 4),
					new MoiStrLong(10), new MoiIncDecLong(4),
					MuiStyle.intWidth / 2, 1078001664);
			ni_aoiHeight = new MuiNumInput(this, phr, "Height", "AOI Height", new RefIntVar(state_.aoiHeight),
					new MoiConstraintLongMod(1, 512, 8),
					new MoiStrLong(10), new MoiIncDecLong(8),
					MuiStyle.intWidth / 2, 1078001664);
			/* TIPS */
			ni_aoiLeft.setTip(phr, sTip4 + "  " + sTip3);
			ni_aoiTop.setTip(phr, sTip4 + "  " + sTip3);
			ni_aoiWidth.setTip(phr, sTip4 + "  " + sTip3);
			ni_aoiHeight.setTip(phr, sTip4 + "  " + sTip3);

			/* LIST INPUT */
			lst_bits = new MuiListInput(this, new RefIntVar(state_.bits), phr, "Pixel Resolution",
					MuiStyle.intWidth, true, 0);
			// The item values 8 and 14 are stored in state.bits. camUploadState sends COT 0 for 8
			// and COT 1 for any other value, and camDownloadState maps a GCO reply of 0 back to 8
			// and any other reply to 14.
			lst_bits.addItem(phr, "8 bit", 8);
			lst_bits.addItem(phr, "14 bit", 14);
			lst_bits.fixVar();
			/* TIPS */
			lst_bits.setTip(phr, sTip4 + "  " + sTip3);

			/* DROP-OUT BOX */
			dox_trigMode = new MuiDoxInput(this, new RefIntVar(state_.trigMode), -1,
					true, 48);
			// Item values are the characters 'c' and 'f', stored in state.trigMode. camUploadState
			// turns 'f' into TMS 0 and anything else into TMS 1, and the same characters are the
			// keys of flp_trigdelay.
			dox_trigMode.addItem(phr, "Trigger Input", "Trigger Input", null, 'c', true);
			dox_trigMode.addItem(phr, "Output", "Trigger Output", null, 'f', true);
			/* TIPS */
			dox_trigMode.setTip(phr, sTip4 + "  " + sTip3);

			/* NUMBER INPUT */
			ni_trigDelayIM = new MuiNumInput(this, phr, "Trig. Input Delay", null,
					new RefDblVar(state_.trigDelayIM), new MoiConstraintDblTime(0.1, 12.85),
					new MoiStrDblTime(102, 3, MuiStyle.intWidth, 67, 1, 1), new MoiIncDecDbl(1),
					MuiStyle.intWidth, -1069481984);
			/* TIPS */
			ni_trigDelayIM.setTip(phr, sTip4 + "  " + sTip3);
			/* NUMBER INPUT */
			ni_trigDelayOM = new MuiNumInput(this, phr, "Trig. Output Delay", null,
					new RefDblVar(state_.trigDelayOM),
					new MoiConstraintDblTime(-6.4, 6.35),
					new MoiStrDblTime(102, 3, MuiStyle.intWidth, 67, 1, 1), new MoiIncDecDbl(1),
					MuiStyle.intWidth, -1069481984);
			/* TIPS */
			ni_trigDelayOM.setTip(phr, sTip4 + "  " + sTip3);

			/* LIST INPUT */
			lst_expMode = new MuiListInput(this, new RefIntVar(state_.expMode), phr, "Trigger Exposure",
					MuiStyle.intWidth, true, 0);
			// 'p' and 'w' are stored as character codes in state.expMode. TES receives 0 for 'p'
			// and 1 otherwise, and is sent only while trigMode is 'c'.
			lst_expMode.addItem(phr, "Programmed", 'p');
			lst_expMode.addItem(phr, "Pulse Width", 'w');
			lst_expMode.fixVar();
			/* TIPS */
			lst_expMode.setTip(phr, sTip4 + "  " + sTip3);

			/* NUMBER INPUT */
			ni_procGamma = new MuiNumInput(this, phr, "Gamma", null, new RefDblVar(state_.procGamma),
					new MoiConstraintDbl(0.3, 3.3), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(.1),
					MuiStyle.intWidth, -1069481984);
			/* TIPS */
			ni_procGamma.setTip(phr, sTip4 + ".  " + sTip3);

			/* DROP-OUT BOX */
			dox_sensorMode = new MuiDoxInput(this, new RefIntVar(state_.sensorMode), -1,
					true, 16400);
			// addHead puts a caption before the choices. The item values are the numbers CMD sends
			// and CMG returns. gateMode treats 1 and 3 as not gated, so the two "Gated" items, 0
			// and 2, switch the panel to the gated widgets (ni_exposureGtd, ni_tecTempGtd and the
			// trigger delays).
			dox_sensorMode.addHead(phr, "Sensor Mode:", null, "Sensor Mode: ", 0, true);
			dox_sensorMode.addItem(phr, "Log", null, 1, true);
			dox_sensorMode.addItem(phr, "Linear High Gain CDS", null, 3, true);
			dox_sensorMode.addItem(phr, "Low Gain, Gated", null, 0, true);
			dox_sensorMode.addItem(phr, "High Gain, Gated", null, 2, true);
			/* TIPS */
			dox_sensorMode.setTip(phr, sTip4 + "  " + sTip3);

			/* DROP-OUT BOX */
			dox_sensorReadout = new MuiDoxInput(this, new RefIntVar(state_.sensorReadout), -1,
					true, 48);
			// sensorReadout 0 or 1 goes to the camera with CIM. This happens only in non-gated
			// mode with trigMode 'f', the same condition that enables this box.
			dox_sensorReadout.addItem(phr, "Readout ITR", "Readout ITR", null, 0, true);
			dox_sensorReadout.addItem(phr, "IWR", "Readout IWR", null, 1, true);
			/* TIPS */
			dox_sensorReadout.setTip(phr, sTip4 + "  " + sTip3);

			/* PUSH BUTTON */
			btn_camUpdateID = new MuiButton(this, phr, "Update Status", MuiStyle.intWidth,
					32832);
			/* TIPS */
			btn_camUpdateID.setTip(phr, sTip2 + "  " + sTip3);

			/* PUSH BUTTON */
			btn_camStatus[0] = new CameraControlPanel.CamStatusButton(0, this, phr, "Update Status", MuiStyle.intWidth,
					64);
			/* TIPS */
			btn_camStatus[0].setTip(phr, sTip2 + "  " + sTip3);

			/* PUSH BUTTON */
			btn_camStatus[1] = new CameraControlPanel.CamStatusButton(1, this, phr, "Update Status", MuiStyle.intWidth,
					64);
			/* TIPS */
			btn_camStatus[1].setTip(phr, sTip2 + "  " + sTip3);

			/* ON/OFF INPUT */
			on_retMode = new MuiOnInput(this, new RefIntVar(state_.retMode), -1, 1, phr,
					"Reticle", true, true, 16);

			/* NUMBER INPUT */
			ni_retPosX = new MuiNumInput(this, phr, "Reticle Position X", null, new RefIntVar(state_.retPosX),
					new MoiConstraintLong(0, 640 - 1), new MoiStrLong(10),
					new MoiIncDecLong(1), MuiStyle.intWidth, 1078001664);
			/* NUMBER INPUT */
			ni_retPosY = new MuiNumInput(this, phr, "Reticle Position Y", null, new RefIntVar(state_.retPosY),
					new MoiConstraintLong(0, 512 - 1), new MoiStrLong(10),
					new MoiIncDecLong(1), MuiStyle.intWidth, 1078001664);
			/* NUMBER INPUT */
			ni_retThickX = new MuiNumInput(this, phr, "Reticle Thickness X", null,
					new RefIntVar(state_.retDope[0]), new MoiConstraintLong(1, 640),
					new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
					1078001664);
			/* NUMBER INPUT */
			ni_retThickY = new MuiNumInput(this, phr, "Reticle Thickness Y", null,
					new RefIntVar(state_.retDope[1]), new MoiConstraintLong(1, 512),
					new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
					1078001664);
			/* NUMBER INPUT */
			ni_retSizeX = new MuiNumInput(this, phr, "Reticle Width", null,
					new RefIntVar(state_.retDope[3]), new MoiConstraintLong(1, 640),
					new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
					1078001664);
			/* NUMBER INPUT */
			ni_retSizeY = new MuiNumInput(this, phr, "Reticle Height", null,
					new RefIntVar(state_.retDope[2]), new MoiConstraintLong(1, 512),
					new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
					1078001664);
			/* NUMBER INPUT */
			ni_retGrey = new MuiNumInput(this, phr, "Reticle Grey Level", null,
					new RefIntVar(state_.retDope[4]), new MoiConstraintLong(0, 255),
					new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
					1078001664);
			/* TIPS */
			on_retMode.setTip(phr, sTip4 + "  " + sTip3);
			// The reticle widgets write into fixed slots of state.retDope: thickness X at 0,
			// thickness Y at 1, height at 2, width at 3 and grey level at 4. getMuiInput,
			// setMuiInput, the RES upload and the REG download all rely on this layout.
			ni_retPosX.setTip(phr, sTip4 + "  " + sTip3);
			ni_retPosY.setTip(phr, sTip4 + "  " + sTip3);
			ni_retThickX.setTip(phr, sTip4 + "  " + sTip3);
			ni_retThickY.setTip(phr, sTip4 + "  " + sTip3);
			ni_retSizeX.setTip(phr, sTip4 + "  " + sTip3);
			ni_retSizeY.setTip(phr, sTip4 + "  " + sTip3);
			ni_retGrey.setTip(phr, sTip4 + "  " + sTip3);

			/* ON/OFF INPUT */
			on_badMode = new MuiOnInput(this, new RefIntVar(state_.badMode), -1, 1, phr,
					"Bad Pixel Replacement", true, true, 16);
			/* TIPS */
			on_badMode.setTip(phr, sTip4 + "  " + sTip3);

			/* LIST INPUT */
			lst_badMethod = new MuiListInput(this, new RefIntVar(state_.badMethod), phr,
					"Detection Method", "BPR Detection Method", MuiStyle.intWidth, true, 0);
			// Item values 0 and 1 are sent with BSM. Both thresholds are sent with it whenever any
			// of the three values changes.
			lst_badMethod.addItem(phr, "Gain", 0);
			lst_badMethod.addItem(phr, "Offset", 1);
			lst_badMethod.fixVar();
			/* TIPS */
			lst_badMethod.setTip(phr, sTip4 + "  " + sTip3);

			/* NUMBER INPUT */
			ni_badOffsThresh = new MuiNumInput(this, phr, "Detection Offset Threshold",
					"BPR Detection Offset Threshold", new RefIntVar(state_.badOffsThresh),
					new MoiConstraintLong(1, 100), new MoiStrLong(10), new MoiIncDecLong(1),
					MuiStyle.intWidth, 1078001664);
			/* TIPS */
			ni_badOffsThresh.setTip(phr, sTip4 + "  " + sTip3);
			/* NUMBER INPUT */
			ni_badGainThresh = new MuiNumInput(this, phr, "Detection Gain Threshold",
					"BPR Detection Gain Threshold", new RefIntVar(state_.badGainThresh),
					new MoiConstraintLong(1, 100), new MoiStrLong(10), new MoiIncDecLong(1),
					MuiStyle.intWidth, 1078001664);
			/* TIPS */
			ni_badGainThresh.setTip(phr, sTip4 + "  " + sTip3);

			/* PUSH BUTTON */
			btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, phr, "Load DDR from Flash",
					"BPR: Load DDR from Flash", 2 * MuiStyle.intWidth, 32832);
			/* PUSH BUTTON */
			btn_camCommand[1] = new CameraControlPanel.CamCommandButton(1, this, phr, "Save List to Flash",
					"BPR: Save List to Flash", 2 * MuiStyle.intWidth, 32832);
			/* PUSH BUTTON */
			btn_camCommand[2] = new CameraControlPanel.CamCommandButton(2, this, phr, "Detect & Update List",
					"BPR: Detect & Update List", 2 * MuiStyle.intWidth, 32832);

			/* NUMBER INPUT */
			ni_badCount = new MuiNumInput(this, phr, "Bad Pixel Count", null, new RefIntVar(state_.badCount),
					null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 11);
			/* TIPS */
			ni_badCount.setTip(phr, sTip2 + "  " + sTip3);

			/* DROP-OUT BOX */
			dox_tecMode = new MuiDoxInput(this, new RefIntVar(state_.tecMode), -1, true,
					16);
			// tecMode 0 to 3 is sent with TMT. Mode 0 also disables both set-point widgets and
			// suppresses the TSG/TST set-point command.
			dox_tecMode.addItem(phr, "TEC Off", "TEC Off Power", null, 0, true);
			dox_tecMode.addItem(phr, "Low", "TEC Low Power", null, 1, true);
			dox_tecMode.addItem(phr, "Med.", "TEC Med. Power", null, 2, true);
			dox_tecMode.addItem(phr, "High Power", "TEC High Power", null, 3, true);
			/* TIPS */
			dox_tecMode.setTip(phr, sTip4 + "  " + sTip3);

			/* NUMBER INPUT */
			ni_tecTempStd = new MuiNumInput(this, phr, "TEC Temp. (Std)", null,
					new RefDblVar(state_.tecTempStd), new MoiConstraintDbl(-15, 48),
					new MoiStrDblTemp(0, MuiStyle.intWidth, 1), new MoiIncDecDbl(1),
					MuiStyle.intWidth, 1414594560);
			/* TIPS */
			ni_tecTempStd.setTip(phr, sTip4 + "  " + sTip3);
			/* NUMBER INPUT */
			ni_tecTempGtd = new MuiNumInput(this, phr, "TEC Temp. (Gtd)", null,
					new RefDblVar(state_.tecTempGtd), new MoiConstraintDbl(-15, 48),
					new MoiStrDblTemp(0, MuiStyle.intWidth, 1), new MoiIncDecDbl(1),
					MuiStyle.intWidth, 1414594560);
			/* TIPS */
			ni_tecTempGtd.setTip(phr, sTip4 + "  " + sTip3);

			/* ON/OFF INPUT */
			on_nucMode = new MuiOnInput(this, new RefIntVar(state_.nucMode), -1, 1, phr,
					"NUC Activate", true, true, 16);
			/* ON/OFF INPUT */
			on_nucTerp = new MuiOnInput(this, new RefIntVar(state_.nucTerp), -1, 1, phr,
					"NUC Interpolate", true, true, 16);
			/* TIPS */
			on_nucMode.setTip(phr, sTip4 + "  " + sTip3);
			on_nucTerp.setTip(phr, sTip4 + "  " + sTip3);

			/* DROP-OUT BOX */
			dox_nucTable = new MuiDoxInput(this, new RefIntVar(state_.nucTable), -1, true,
					48);
			// Tables are numbered 1 to 4 and sent with NTS only while NUC is active. A table
			// picked while nucMode is 0 therefore reaches the camera when NUC is next switched on,
			// because the nucMode change triggers the same block.
			dox_nucTable.addItem(phr, "NUC Table 1", "NUC Table 1", null, 1, true);
			dox_nucTable.addItem(phr, "2", "NUC Table 2", null, 2, true);
			dox_nucTable.addItem(phr, "3", "NUC Table 3", null, 3, true);
			dox_nucTable.addItem(phr, "4", "NUC Table 4", null, 4, true);
			/* TIPS */
			dox_nucTable.setTip(phr, sTip4 + "  " + sTip3);

			/* PUSH BUTTON */
			btn_camCommand[4] = new CameraControlPanel.CamCommandButton(4, this, phr, "Load DDR Table from Flash",
					"NUC: Load DDR from Flash", MuiStyle.intWidth * 2, 32832);
			/* PUSH BUTTON */
			btn_camCommand[5] = new CameraControlPanel.CamCommandButton(5, this, phr, "Reset Table", "NUC: Reset Table",
					MuiStyle.intWidth * 2, 32832);
			/* PUSH BUTTON */
			btn_camCommand[6] = new CameraControlPanel.CamCommandButton(6, this, phr, "Calculate: 1 Point (Offset)",
					"NUC: 1 Point (Offset)", MuiStyle.intWidth * 2, 32832);
			/* PUSH BUTTON */
			btn_camCommand[7] = new CameraControlPanel.CamCommandButton(7, this, phr, "Calculate: 2 Point (Dark)",
					"NUC: 2 Point (Dark)", MuiStyle.intWidth * 2, 32832);
			/* PUSH BUTTON */
			btn_camCommand[8] = new CameraControlPanel.CamCommandButton(8, this, phr, "Calculate: 2 Point (Bright)",
					"NUC: 2 Point (Bright)", MuiStyle.intWidth * 2, 32832);
			/* PUSH BUTTON */
			btn_camCommand[9] = new CameraControlPanel.CamCommandButton(9, this, phr, "Save Table to Flash",
					"NUC: Save Table to Flash", MuiStyle.intWidth * 2, 32832);

			/* ON/OFF INPUT */
			on_aicMode1 = new MuiOnInput(this, new RefIntVar(state_.aicMode), -1, 1, phr,
					"Auto Integration", true, true, 16);
			/* ON/OFF INPUT */
			on_aicMode2 = new MuiOnInput(this, new RefIntVar(state_.aicMode), -1, 1, phr,
					"Auto", "Auto Integration", true, true, 16);
			/* TIPS */
			on_aicMode1.setTip(phr, sTip4 + "  " + sTip3);
			// on_aicMode1 (AIC card) and on_aicMode2 (integration box) are both bound to
			// state.aicMode. getMuiInput decides which one the state takes, and setMuiInput writes
			// the result into both so they stay in step.
			on_aicMode2.setTip(phr, sTip4 + "  " + sTip3);

			/* NUMBER INPUT */
			ni_aicSetup = new MuiNumInput(this, phr, "Auto Integration Setup", null,
					new RefIntVar(state_.aicSetup), new MoiConstraintLong(IntX.round(0.0), IntX.round(16383.0)),
					new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
					1414594560);
			/* TIPS */
			ni_aicSetup.setTip(phr, sTip4 + "  " + sTip3);

			/* DROP-OUT BOX */
			dox_agcMode = new MuiDoxInput(this, new RefIntVar(state_.agcMode), -1, true,
					48);
			// 'm' and 'a' are stored in state.agcMode and are the keys of flp_agcparm, which shows
			// the gain/offset panel or the histogram panel to match. AGC is sent as 0 for 'm' and
			// 1 otherwise.
			dox_agcMode.addItem(phr, "AGC Manual", "AGC Manual", null, 'm', true);
			dox_agcMode.addItem(phr, "Auto", "AGC Auto", null, 'a', true);
			/* TIPS */
			dox_agcMode.setTip(phr, sTip4 + "  " + sTip3);

			/* NUMBER INPUT */
			ni_agcGain = new MuiNumInput(this, phr, "AGC Gain", null, new RefIntVar(state_.agcGain),
					new MoiConstraintLong(0, 100), new MoiStrLong(10), new MoiIncDecLong(1),
					MuiStyle.intWidth, 1414594560);
			// agcGain 0 to 100 is shown in percent and sent unchanged with ASG. agcOffset 0 to
			// 16383 is sent with ASO.
			ni_agcGain.setUnits(phr, "%");
			/* TIPS */
			ni_agcGain.setTip(phr, sTip4 + "  " + sTip3);
			/* NUMBER INPUT */
			ni_agcOffset = new MuiNumInput(this, phr, "AGC Offset", null, new RefIntVar(state_.agcOffset),
					new MoiConstraintLong(0, 16383), new MoiStrLong(10), new MoiIncDecLong(1),
					MuiStyle.intWidth, 1414594560);
			/* TIPS */
			ni_agcOffset.setTip(phr, sTip4 + "  " + sTip3);

			/* NUMBER INPUT */
			ni_agcMean = new MuiNumInput(this, phr, "AGC Mean", null, new RefIntVar(state_.agcDope[0]), null,
					new MoiStrLong(10), null, MuiStyle.intWidth, 1078001664);
			/* NUMBER INPUT */
			ni_agcStd = new MuiNumInput(this, phr, "AGC Std Dev", null, new RefIntVar(state_.agcDope[1]), null,
					new MoiStrLong(10), null, MuiStyle.intWidth, 1078001664);
			/* NUMBER INPUT */
			ni_agcMin = new MuiNumInput(this, phr, "AGC Min", null, new RefIntVar(state_.agcDope[2]), null,
					new MoiStrLong(10), null, MuiStyle.intWidth, 1078001664);
			/* NUMBER INPUT */
			ni_agcMax = new MuiNumInput(this, phr, "AGC Max", null, new RefIntVar(state_.agcDope[3]), null,
					new MoiStrLong(10), null, MuiStyle.intWidth, 1078001664);
			/* TIPS */
			ni_agcMean.setTip(phr, sTip4 + "  " + sTip3);
			ni_agcStd.setTip(phr, sTip4 + "  " + sTip3);
			ni_agcMin.setTip(phr, sTip4 + "  " + sTip3);
			ni_agcMax.setTip(phr, sTip4 + "  " + sTip3);

			/* NUMBER INPUT */
			ni_agcHistLow = new MuiNumInput(this, phr, "AGC Hist. Lower Limit", null,
					new RefIntVar(state_.agcHistLow), new MoiConstraintLong(0, 100),
					new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
					1078001664);
			/* NUMBER INPUT */
			ni_agcHistHigh = new MuiNumInput(this, phr, "AGC Hist. Upper Limit", null,
					new RefIntVar(state_.agcHistHigh), new MoiConstraintLong(0, 100),
					new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
					1078001664);
			/* NUMBER INPUT */
			ni_agcHistCoef = new MuiNumInput(this, phr, "AGC Hist. Ave Coef", null,
					new RefIntVar(state_.agcHistCoef), new MoiConstraintLong(0, 100),
					new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
					1078001664);
			// The histogram limits and coefficient are percentages from 0 to 100. They are sent as
			// IPL, IPH and SHA only while agcMode is 'a'.
			ni_agcHistLow.setUnits(phr, "%");
			ni_agcHistHigh.setUnits(phr, "%");
			ni_agcHistCoef.setUnits(phr, "%");

			/* DROP-OUT BOX */
			dox_agcAoi = new MuiDoxInput(this, new RefIntVar(state_.agcAoi), -1, true,
					48);
			// Window choices 0 to 2 are sent with ROI. camDownloadState fills agcAoi from the
			// first of the five integers returned by ROG.
			dox_agcAoi.addItem(phr, "AGC Full Window", "AGC Full Window", null,
					0, true);
			dox_agcAoi.addItem(phr, "AGC Half Window", "AGC Half Window", null,
					1, true);
			dox_agcAoi.addItem(phr, "AGC Quarter Window", "AGC Quarter Window", null,
					2, true);
			/* TIPS */
			dox_agcAoi.setTip(phr, sTip4 + "  " + sTip3);

			/* ON/OFF INPUT */
			on_agcAoiDisplay = new MuiOnInput(this, new RefIntVar(state_.agcAoiDisplay), -1,
					1, phr, "Display AGC Window", true, true, 16);
			/* TIPS */
			on_agcAoiDisplay.setTip(phr, sTip4 + "  " + sTip3);



			/* PUSH BUTTON */
			btn_camCommand[3] = new CameraControlPanel.CamCommandButton(3, this, phr, "Save Boot Settings", 0,
					32832);
			/* TIPS */
			btn_camCommand[3].setTip(phr, sTip4 + "  " + sTip3);

			/* ON/OFF INPUT */
			on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0), -1, 1, phr,
					"Unlock Saves", true, true, 48);
			/* TIPS */
			on_saveEepromEnable
					.setTip(phr,
							"A write-protect for the Save Boot Settings button, preventing unintentional modification of previously saved settings.");
		}
		// Widget values are read into the state and constrained before the panels are built. The
		// null src takes auto integration from on_aicMode1.
		getMuiInput(state_, null);

		// State constraints are applied here and again in showAndTell, so the values the panels
		// show already respect the AOI, exposure and frame-rate limits. setMuiConstraints also
		// re-ranges the frame-rate and exposure widgets once limits are known.
		setStateConstraints(null, state_);
		setMuiConstraints(null, state_);

		// Port card content: the serial parameter panel plus the inherited control-mode, timeout,
		// logging and export widgets.
		MuiPanel pan_panel = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_panel, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pan_panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(pan_panel, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
		AwtX.gridBagAdd(pan_panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging,
				MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_panel, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands,
				MuiStyle.getScaledVerticalInsets(25));

		// Info card content: the identification strings, board temperature and camera-reported
		// limits, with the button that refreshes them.
		MuiPanel pan_id = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_id, 0, -1, 1, 1, GridBagConstraints.EAST, txt_softVersion);
		AwtX.gridBagAdd(pan_id, 0, -1, 1, 1, GridBagConstraints.EAST, txt_firmVersion);
		AwtX.gridBagAdd(pan_id, 0, -1, 1, 1, GridBagConstraints.EAST, txt_boardVersion);
		AwtX.gridBagAdd(pan_id, 0, -1, 1, 1, GridBagConstraints.EAST, ni_boardTemp);
		AwtX.gridBagAdd(pan_id, 0, -1, 1, 1, GridBagConstraints.EAST, ni_minExposureStd);
		AwtX.gridBagAdd(pan_id, 0, -1, 1, 1, GridBagConstraints.EAST, ni_maxExposureStd);
		AwtX.gridBagAdd(pan_id, 0, -1, 1, 1, GridBagConstraints.EAST, ni_minExposureGtd);
		AwtX.gridBagAdd(pan_id, 0, -1, 1, 1, GridBagConstraints.EAST, ni_maxExposureGtd);
		AwtX.gridBagAdd(pan_id, 0, -1, 1, 1, GridBagConstraints.EAST, ni_trigWidthExposure);
		AwtX.gridBagAdd(pan_id, 0, -1, 1, 1, GridBagConstraints.EAST, ni_minframeRate);
		AwtX.gridBagAdd(pan_id, 0, -1, 1, 1, GridBagConstraints.EAST, ni_maxframeRate);
		AwtX.gridBagAdd(pan_id, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID);

		// AIC card content: the toggle, the setup value and its scroll control. ni_aicSetup is
		// sent as a SIT percentage only while aicMode is non-zero.
		MuiPanel pan_aic = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_aic, 0, -1, 1, 1, GridBagConstraints.EAST, on_aicMode1);
		AwtX.gridBagAdd(pan_aic, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aicSetup,
				MuiStyle.getScaledVerticalInsets(100));
		AwtX.gridBagAdd(pan_aic, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_aicSetup.getScrollPot(), new Insets(0, 0, 0, 0));

		// NUC card content: the table selection and the six NUC command buttons, which are keys 4
		// to 9 of camCommand. setMuiDisable enables everything here except the activate toggle
		// only while nucMode is non-zero.
		MuiPanel pan_nuc = new MuiPanel(new GridBagLayout());
		dox_nucTable.setLayout(new FlowLayout());
		AwtX.gridBagAdd(pan_nuc, 0, -1, 1, 1, GridBagConstraints.EAST, on_nucMode);
		AwtX.gridBagAdd(pan_nuc, 1, -1, 1, 1, GridBagConstraints.EAST, on_nucTerp);
		AwtX.gridBagAdd(pan_nuc, 0, -1, 2, 1, GridBagConstraints.EAST, dox_nucTable);
		AwtX.gridBagAdd(pan_nuc, 0, -1, 2, 1, GridBagConstraints.EAST, btn_camCommand[4]);
		AwtX.gridBagAdd(pan_nuc, 0, -1, 2, 1, GridBagConstraints.EAST, btn_camCommand[5]);
		AwtX.gridBagAdd(pan_nuc, 0, -1, 2, 1, GridBagConstraints.EAST, btn_camCommand[6]);
		AwtX.gridBagAdd(pan_nuc, 0, -1, 2, 1, GridBagConstraints.EAST, btn_camCommand[7]);
		AwtX.gridBagAdd(pan_nuc, 0, -1, 2, 1, GridBagConstraints.EAST, btn_camCommand[8]);
		AwtX.gridBagAdd(pan_nuc, 0, -1, 2, 1, GridBagConstraints.EAST, btn_camCommand[9]);

		// TEC card content: the mode box laid out as a 2 x 2 grid for its four items, both set
		// points (only one is enabled, chosen by gate mode), the second board-temperature readout,
		// and a status button served by camStatus.
		MuiPanel pan_tec = new MuiPanel(new GridBagLayout());
		dox_tecMode.setLayout(new GridLayout(2, 2));
		AwtX.gridBagAdd(pan_tec, 0, -1, 1, 1, GridBagConstraints.EAST, dox_tecMode);
		AwtX.gridBagAdd(pan_tec, 0, -1, 1, 1, GridBagConstraints.EAST, ni_tecTempStd,
				MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_tec, 0, -1, 1, 1, GridBagConstraints.EAST, ni_tecTempGtd);
		AwtX.gridBagAdd(pan_tec, 0, -1, 1, 1, GridBagConstraints.EAST, ni_boardTemp2,
				MuiStyle.getScaledVerticalInsets(100));
		AwtX.gridBagAdd(pan_tec, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camStatus[0],
				MuiStyle.getScaledVerticalInsets(25));

		// Data card content: pixel depth, test pattern and gamma.
		MuiPanel pan_input = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_input, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);
		AwtX.gridBagAdd(pan_input, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testMode,
				MuiStyle.getScaledVerticalInsets(75));
		AwtX.gridBagAdd(pan_input, 0, -1, 1, 1, GridBagConstraints.EAST, ni_procGamma,
				MuiStyle.getScaledVerticalInsets(75));

		// pan_trigger holds the trigger and readout boxes and flp_trigdelay, which shows
		// ni_trigDelayOM for 'f' and ni_trigDelayIM for 'c'. gtd_trigger holds only the
		// sensor-mode box and becomes the Gate & Gain card.
		MuiPanel pan_trigger = new MuiPanel(new GridBagLayout());
		MuiPanel gtd_trigger = new MuiPanel(new GridBagLayout());

		dox_trigMode.setLayout(new FlowLayout());
		dox_sensorReadout.setLayout(new FlowLayout());
		flp_trigdelay = new MuiFlip();
		flp_trigdelay.addFlip('f', ni_trigDelayOM);
		flp_trigdelay.addFlip('c', ni_trigDelayIM);
		flp_expmode = new MuiFlip();
		flp_expmode.addFlip(0, lst_expMode);
		AwtX.gridBagAdd(pan_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigMode);
		AwtX.gridBagAdd(pan_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, dox_sensorReadout);
		AwtX.gridBagAdd(pan_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, flp_expmode);
		AwtX.gridBagAdd(pan_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, flp_trigdelay);
		AwtX.gridBagAdd(gtd_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, dox_sensorMode);

		// Bad Pixel card. Its three BPR buttons (keys 0 to 2) are enabled only while badMode is
		// non-zero, and after any of them camCommand re-reads the count shown in ni_badCount.
		MuiPanel pan_bad = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_bad, 0, -1, 1, 1, GridBagConstraints.CENTER, on_badMode);
		AwtX.gridBagAdd(pan_bad, 0, -1, 1, 1, GridBagConstraints.EAST, lst_badMethod,
				MuiStyle.getScaledVerticalInsets(100));
		AwtX.gridBagAdd(pan_bad, 0, -1, 1, 1, GridBagConstraints.EAST, ni_badGainThresh);
		AwtX.gridBagAdd(pan_bad, 0, -1, 1, 1, GridBagConstraints.EAST, ni_badOffsThresh);
		AwtX.gridBagAdd(pan_bad, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[2],
				MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(pan_bad, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[1]);
		AwtX.gridBagAdd(pan_bad, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[0]);
		AwtX.gridBagAdd(pan_bad, 0, -1, 1, 1, GridBagConstraints.EAST, ni_badCount,
				MuiStyle.getScaledVerticalInsets(50));

		MuiPanel pan_reticle = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_reticle, 0, -1, 1, 1, GridBagConstraints.CENTER, on_retMode);
		AwtX.gridBagAdd(pan_reticle, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retPosX,
				MuiStyle.getScaledVerticalInsets(100));
		AwtX.gridBagAdd(pan_reticle, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retPosY);
		AwtX.gridBagAdd(pan_reticle, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retThickX);
		AwtX.gridBagAdd(pan_reticle, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retThickY);
		AwtX.gridBagAdd(pan_reticle, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retSizeX);
		AwtX.gridBagAdd(pan_reticle, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retSizeY);
		AwtX.gridBagAdd(pan_reticle, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retGrey);

		// gtd_exp holds the auto-integration toggle and ni_exposureStd with its scroll control,
		// and std_exp holds ni_exposureGtd. flp_exposure shows std_exp when gateMode is true (key
		// 'g') and gtd_exp otherwise (key 's').
		MuiPanel gtd_exp = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(gtd_exp, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, on_aicMode2, new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(gtd_exp, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposureStd, new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(gtd_exp, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposureStd.getScrollPot(),
				new Insets(0, 0, 0, 0));

		MuiPanel std_exp = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(std_exp, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposureGtd, new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(std_exp, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				ni_exposureGtd.getScrollPot(), new Insets(0, 0, 0, 0));

		flp_exposure = new MuiFlip();
		flp_exposure.addFlip('s', gtd_exp);
		flp_exposure.addFlip('g', std_exp);

		// pan_epr stacks the frame rate above the exposure flip and becomes the Integration & Rate
		// box under the cards.
		MuiPanel pan_epr = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_epr, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_frameRate, new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_epr, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, flp_exposure, new Insets(0, 0, 0, 0));

		MuiPanel pan_agc = new MuiPanel(new GridBagLayout());
		MuiPanel pan_parm = new MuiPanel(new GridBagLayout());
		MuiPanel pan_hist = new MuiPanel(new GridBagLayout());

		dox_agcMode.setLayout(new FlowLayout());
		AwtX.gridBagAdd(pan_parm, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_agcGain,
				MuiStyle.getScaledVerticalInsets(100));
		AwtX.gridBagAdd(pan_parm, 0, -1, 3, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				ni_agcGain.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_parm, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_agcOffset,
				MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_parm, 0, -1, 3, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				ni_agcOffset.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_hist, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_agcHistLow,
				MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_hist, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_agcHistHigh);
		AwtX.gridBagAdd(pan_hist, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_agcHistCoef);

		// setMuiDisable flips this by state.agcMode, so the manual panel (gain, offset) shows for
		// 'm' and the histogram panel for 'a'.
		flp_agcparm = new MuiFlip();
		flp_agcparm.addFlip('m', pan_parm);
		flp_agcparm.addFlip('a', pan_hist);

		AwtX.gridBagAdd(pan_agc, 0, -1, 3, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, dox_agcMode);
		AwtX.gridBagAdd(pan_agc, 0, -1, 3, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, flp_agcparm);

		// Frase.roff splits the hint into lines that fit twice the standard field width, and each
		// line becomes its own label. Only the first line gets the extra top inset.
		Frase[] warn = Frase.roff(MuiStyle.hintFont(), MuiStyle.getFieldSize(2 * MuiStyle.intWidth / 1,
				MuiStyle.hintFont()).width, phr.fhint("AGC is only effective in 8 bit mode."));
		for (int i = 0; i < warn.length; i++)
			AwtX.gridBagAdd(
					pan_agc,
					0,
					-1,
					3,
					1,
					GridBagConstraints.CENTER,
					new MuiLabel(warn[i], MuiStyle.hintFont()),
					(i == 0) ? MuiStyle.getScaledVerticalInsets(25)
								: new Insets(0, 0, 0, 0));

		// AGC Statistics card: the four values filled from the AGS query in camStatus, and a
		// status button that triggers that query.
		MuiPanel pan_dope = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_dope, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_agcMean);
		AwtX.gridBagAdd(pan_dope, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_agcStd);
		AwtX.gridBagAdd(pan_dope, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_agcMin);
		AwtX.gridBagAdd(pan_dope, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_agcMax);
		AwtX.gridBagAdd(pan_dope, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camStatus[1],
				MuiStyle.getScaledVerticalInsets(100));

		MuiPanel pan_roi = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_roi, 0, -1, 1, 1, GridBagConstraints.EAST, dox_agcAoi);
		AwtX.gridBagAdd(pan_roi, 0, -1, 1, 1, GridBagConstraints.CENTER, on_agcAoiDisplay,
				MuiStyle.getScaledVerticalInsets(150));

		// AOI card with the four area-of-interest fields.
		MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiLeft,
				MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_aoi, 1, -1, 1, 1, GridBagConstraints.EAST, ni_aoiTop,
				MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiWidth);
		AwtX.gridBagAdd(pan_aoi, 1, -1, 1, 1, GridBagConstraints.EAST, ni_aoiHeight);

		// EEPROM card. Save Boot Settings (key 3) is enabled only while the Unlock Saves toggle is
		// on. That toggle is bound to its own RefIntVar(0) rather than to a state field, and
		// harvestCameraSettings skips it.
		MuiPanel pan_eeprom = new MuiPanel(new GridBagLayout());

		AwtX.gridBagAdd(pan_eeprom, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_camCommand[3],
				MuiStyle.getScaledVerticalInsets(25));

		AwtX.gridBagAdd(pan_eeprom, 0, -1, 4, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable,
				MuiStyle.getScaledVerticalInsets(25));

		/* CARDS */
		card = new MuiCard(this, 589824);
		// Card order matters. harvestCameraSettings walks card components from index 1, so Port,
		// added first, is never harvested. showAndTell and setMuiDisable also test for the name
		// "Port".
		card.addCard(phr, "Port", "CamPort", pan_panel, "Communication");

		MuiCard pan_fcexp = new MuiCard(this, 917504);
		pan_fcexp.addCard(phr, "AGC", "CamAGC", pan_agc, "Auto Gain Control");
		pan_fcexp.addCard(phr, "AIC", "CamAIC", pan_aic, "Auto Integration Control");
		pan_fcexp.addCard(phr, "Aoi", "CamAGCAoi", pan_roi, "AGC AOI");
		pan_fcexp.addCard(phr, "Stats", "CamAGCStats", pan_dope, "AGC Statistics");

		MuiCard pan_gdata = new MuiCard(this, 917504);
		pan_gdata.addCard(phr, "Data", "CamData", pan_input, "Data");
		pan_gdata.addCard(phr, "AOI", "CamAOI", pan_aoi, "Area of Interest");

		MuiCard pan_proc = new MuiCard(this, 917504);
		pan_proc.addCard(phr, "BadPixel", "CamBad", pan_bad, "Bad Pixel Replacement");
		pan_proc.addCard(phr, "NUC", "CamNUC", pan_nuc, "Non Uniformity Correction");

		MuiCard card_ret = new MuiCard(this, 917504);
		card_ret.addCard(phr, "Reticle", "CamRet", "Reticle", new MuiScrollPanel(
				pan_reticle, 0, 3));
		card_ret.addCard(phr, "EEPROM", "CamEEPROM", pan_eeprom, "EEPROM");
		card_ret.addCard(phr, "Info", "CamInfo", "Information", new MuiScrollPanel(
				pan_id, 0, 3));

		MuiCard card_hardware = new MuiCard(this, 917504);
		card_hardware.addCard(phr, "Gate & Gain", "CamGate", "Gating & Gain", gtd_trigger);
		card_hardware.addCard(phr, "Trigger", "CamTrig", "Trigger", pan_trigger);
		card_hardware.addCard(phr, "TEC", "CamTEC", "TE Cooler", pan_tec);

		// Top-level cards after Port are AGC, Sensor, Data, Proc and Etc, and each is itself a
		// MuiCard of sub-cards.
		card.addCard(phr, "AGC", "CamAgcEtc", pan_fcexp, "");
		card.addCard(phr, "Sensor", "CamSensorEtc", card_hardware, "");
		card.addCard(phr, "Data", "CamDataEtc", pan_gdata, "");
		card.addCard(phr, "Proc", "CamProcEtc", pan_proc, "");
		card.addCard(phr, "Etc", "CamEtc", card_ret, "");

		// flp_panexp shows an empty panel (false) on the Port card and the Integration & Rate box
		// (true) on every other card. setMuiDisable and showAndTell drive the flip.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(phr, "Integration & Rate", pan_epr, 3407872, .5));
		swingSetLayout(new BorderLayout());

		// The cards go at the top, the integration box in the middle and the inherited status
		// panel at the bottom.
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.CENTER, flp_panexp);
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

		// When bit 0x2000 of flags is set, showAndTell is not called here, so the port is not
		// opened by the constructor.
		if ((flags & NOSHOWANDTELL) == 0)
			showAndTell();
	}





	/**
	 * Applies state constraints and enablement, then opens the serial port. If the channel is open
	 * or offline while the Port card is still showing, it moves to the AGC card and shows the
	 * integration box. IllegalArgumentException from the card lookup or switch is ignored.
	 */
	public void showAndTell() {
		setStateConstraints(null, state);
		setMuiDisable(state);
		rs232open(true);
		try {
			if ((isChannelOpenOrOffline()) && (card.getCurrentCardName().equals("Port")))
				{
				card.setCard("AGC");
				flp_panexp.setFlip(true);
				}
		} catch (IllegalArgumentException err) {
			;
		}
	}

	/* sensor modes 1 and 3 are not gated */
	protected boolean gateMode(NewImageTechWiDyState state) {
		// Every value other than 1 and 3 counts as gated, including the 0 and 2 items and any
		// value never set. Upload, download, constraints and enablement all use this result to
		// choose between the Std and Gtd fields and commands.
		return ((state.sensorMode != 1)
				&& (state.sensorMode != 3));
	}

	@Override
	protected void harvestCameraSettings(RefString rs, Object[] params) {
		// Snapshots flp_panexp, then each top-level card from index 1 upward until
		// getCardComponent throws IllegalArgumentException, which ends the loop. The Port card at
		// index 0 and the Unlock Saves toggle are left out.
		Component[] skip = new Component[] { on_saveEepromEnable };
		snapSettings(rs, params, flp_panexp, skip);
		try {
			for (int i = 1; true; i += 1)
				this.snapSettings(rs, params, card.getCardComponent(i), skip);
		} catch (IllegalArgumentException err) {
			;
		}
	}

	@Override
	protected void setStateConstraints(Object source, CameraState state_) {
		NewImageTechWiDyState state = (NewImageTechWiDyState) state_;

		// In non-gated Output mode ('f'), integration may not exceed one frame period, 1e3 /
		// frameRate: at a frameRate of 50 the cap is 20, so 25 becomes 20. In gated mode, trigger
		// input 'c' with pulse-width exposure 'w' is replaced by programmed exposure 'p'.
		if (!gateMode(state)) {
			if ((state.trigMode == 'f')
					&& (state.exposureStd > 1e3 / state.frameRate))
				state.exposureStd = 1e3 / state.frameRate;
		} else {
			if ((state.trigMode == 'c')
					&& (state.expMode == 'w'))
				state.expMode = 'p';
		}

		// Sensor mode 1 caps exposureStd at 10, matching the cap setMuiConstraints puts on the
		// widget, so 15 becomes 10.
		if (!gateMode(state)) {
			if (state.sensorMode == 1)
				state.exposureStd = Math.min(10, state.exposureStd);
		}

		/* 640 x 512 sensor; AOI size in steps of 8, position in steps of 4 */
		for (int xi = 0; xi < 2; xi += 1) {
			// The loop makes two passes. In the first, only the clamp for the field being edited
			// (source) runs, so that field keeps its value and its partner gives way. For example,
			// with top at 500 and height changed to 64, top moves to 448. The second pass runs all
			// four clamps, so a state set any other way still ends up inside 640 x 512. Sizes are
			// at least 8 and a multiple of 8, positions a multiple of 4, and both round down.
			state.aoiWidth = Math.max(state.aoiWidth, 8);
			state.aoiHeight = Math.max(state.aoiHeight, 8);

			// Integer division does the rounding down: a width of 13 becomes 8, a width of 645
			// becomes 640, and a left of 7 becomes 4.
			state.aoiWidth = (state.aoiWidth / 8) * 8;
			state.aoiHeight = (state.aoiHeight / 8) * 8;

			state.aoiLeft = (state.aoiLeft / 4) * 4;
			state.aoiTop = (state.aoiTop / 4) * 4;

			if ((source == ni_aoiTop) || (xi > 0))
				if (state.aoiTop + state.aoiHeight > 512)
					state.aoiHeight = 512 - state.aoiTop;

			if ((source == ni_aoiHeight) || (xi > 0))
				if (state.aoiTop + state.aoiHeight > 512)
					state.aoiTop = 512 - state.aoiHeight;

			// Horizontal example: with left at 600, editing width to 64 moves left to 576. Editing
			// left to 600 while width is 64 shrinks width to 40 instead.
			if ((source == ni_aoiLeft) || (xi > 0))
				if (state.aoiLeft + state.aoiWidth > 640)
					state.aoiWidth = 640 - state.aoiLeft;

			if ((source == ni_aoiWidth) || (xi > 0))
				if (state.aoiLeft + state.aoiWidth > 640)
					state.aoiLeft = 640 - state.aoiWidth;
		}

		// The base class applies its own constraints last, after the fields above are settled.
		super.setStateConstraints(source, state);
	}

	@Override
	protected void setMuiConstraints(Object source, CameraState state_) {
		NewImageTechWiDyState state = (NewImageTechWiDyState) state_;

		// A zero maximum means the limits have not been read, as after camDownloadID clears them,
		// so the widget keeps its construction-time range. Otherwise the range becomes
		// [minframeRate, maxframeRate] and the state is clamped into it: with limits 1 and 100, a
		// rate of 150 becomes 100.
		if (state.maxframeRate != 0) {
			ni_frameRate.setConstraintsAndFix(new MoiConstraintDbl(state.minframeRate,
					state.maxframeRate));
			state.frameRate = Math.min(state.maxframeRate, Math.max(state.minframeRate, state.frameRate));
		}

		// Only the exposure field for the current gate mode is re-ranged and clamped. In sensor
		// mode 1 the upper limit is further capped at 10, and the constraint gets 'i' instead of
		// 'g' as its flag character.
		if ((!gateMode(state)) && (state.maxExposureStd != 0)) {
			double min = state.minExposureStd;
			double max = state.maxExposureStd;
			if (state.sensorMode == 1)
				max = Math.min(10, state.maxExposureStd);
			ni_exposureStd.setConstraintsAndFix(new MoiConstraintDbl(min, max,
					(state.sensorMode == 1 ? 'i' : 'g')));
			state.exposureStd = Math.min(max, Math.max(min, state.exposureStd));
		}
		if (gateMode(state) && (state.maxExposureGtd != 0)) {
			ni_exposureGtd.setConstraintsAndFix(new MoiConstraintDbl(
					state.minExposureGtd, state.maxExposureGtd, 'i'));
			state.exposureGtd = Math.min(state.maxExposureGtd,
					Math.max(state.minExposureGtd, state.exposureGtd));
		}

		super.setMuiConstraints(source, state);
	}

	@Override
	protected void setMuiDisable(CameraState state_) {
		NewImageTechWiDyState state = (NewImageTechWiDyState) state_;

		// v allows editing when the channel is open or offline. v2 requires an open channel and
		// governs only Unlock Saves, so saving boot settings cannot be unlocked while offline.
		boolean v = isChannelOpenOrOffline();
		boolean v2 = isChannelOpen();

		// Camera-reported values always get false as the first argument; only the second argument
		// varies with v.
		txt_softVersion.setActive(false, (v) ? 3 : 0);
		txt_firmVersion.setActive(false, (v) ? 3 : 0);
		txt_boardVersion.setActive(false, (v) ? 3 : 0);
		ni_boardTemp.setActive(false, (v) ? 3 : 0);
		ni_boardTemp2.setActive(false, (v) ? 3 : 0);
		ni_badCount.setActive(false, (v) ? 3 : 0);

		ni_agcMean.setActive(false, (v) ? 3 : 0);
		ni_agcStd.setActive(false, (v) ? 3 : 0);
		ni_agcMin.setActive(false, (v) ? 3 : 0);
		ni_agcMax.setActive(false, (v) ? 3 : 0);

		ni_minExposureStd.setActive(false, (v) ? 3 : 0);
		ni_maxExposureStd.setActive(false, (v) ? 3 : 0);
		ni_minExposureGtd.setActive(false, (v) ? 3 : 0);
		ni_maxExposureGtd.setActive(false, (v) ? 3 : 0);
		ni_trigWidthExposure.setActive(false, (v) ? 3
				: 0);
		ni_minframeRate.setActive(false, (v) ? 3 : 0);
		ni_maxframeRate.setActive(false, (v) ? 3 : 0);

		lst_testMode.setActive(v, 0);
		lst_bits.setActive(v, 0);
		ni_procGamma.setActive(v, 0);

		// ni_exposureStd and ni_exposureGtd get setActive again further down, where the Std
		// condition adds the auto-integration check.
		ni_exposureStd.setActive(v
				&& (!gateMode(state))
				&& ((state.trigMode != 'c') || (state.expMode != 'w')),
				0);
		ni_exposureGtd.setActive(v && (gateMode(state)), 0);
		// Frame rate is editable only in Output mode ('f'), but camUploadState still sends FPS
		// whenever the value changes.
		ni_frameRate.setActive(v && (state.trigMode == 'f'),
				0);
		ni_aoiTop.setActive(v, 0);
		ni_aoiWidth.setActive(v, 0);
		ni_aoiLeft.setActive(v, 0);
		ni_aoiHeight.setActive(v, 0);

		dox_trigMode.setActive(v, 0);
		// Only the delay for the current trigger direction is editable, and only in gated mode.
		// flp_trigdelay shows that same widget.
		ni_trigDelayIM.setActive(v && (state.trigMode == 'c')
				&& (gateMode(state)), 0);
		ni_trigDelayOM.setActive(v && (state.trigMode == 'f')
				&& (gateMode(state)), 0);
		lst_expMode.setActive(v && (state.trigMode == 'c'),
				0);
		ni_exposureGtd.setActive(v && (gateMode(state)), 0);
		ni_exposureStd.setActive(v && (!gateMode(state))
				&& state.aicMode == 0, 0);

		dox_tecMode.setActive(v, 0);
		on_nucMode.setActive(v, 0);
		on_nucTerp.setActive(v && (state.nucMode != 0),
				0);
		dox_nucTable.setActive(v && (state.nucMode != 0),
				0);
		ni_tecTempStd.setActive(v && (state.tecMode != 0) && (!gateMode(state)),
				0);
		ni_tecTempGtd.setActive(v && (state.tecMode != 0) && (gateMode(state)),
				0);
		dox_sensorReadout.setActive(v && (state.trigMode == 'f'),
				0);

		dox_sensorMode.setActive(v, 0);
		on_badMode.setActive(v, 0);
		lst_badMethod.setActive(v, 0);
		ni_badGainThresh.setActive(v, 0);
		ni_badOffsThresh.setActive(v, 0);

		ni_agcGain.setActive(v && (state.agcMode == 'm'),
				0);
		ni_agcOffset.setActive(v && (state.agcMode == 'm'),
				0);
		ni_agcHistLow.setActive(v && (state.agcMode == 'a'),
				0);
		ni_agcHistHigh.setActive(v && (state.agcMode == 'a'),
				0);
		ni_agcHistCoef.setActive(v && (state.agcMode == 'a'),
				0);
		dox_agcAoi.setActive(v, 0);
		on_agcAoiDisplay.setActive(v, 0);
		dox_agcMode.setActive(v, 0);

		// Auto integration exists only in non-gated modes, and its setup value is editable only
		// while it is on.
		on_aicMode1.setActive(v && (!gateMode(state)), 0);
		on_aicMode2.setActive(v && (!gateMode(state)), 0);
		ni_aicSetup.setActive(v && (state.aicMode != 0)
				&& (!gateMode(state)), 0);

		on_retMode.setActive(v, 0);
		ni_retPosX.setActive(v && (state.retMode != 0), 0);
		ni_retPosY.setActive(v && (state.retMode != 0), 0);
		ni_retThickX.setActive(v && (state.retMode != 0), 0);
		ni_retThickY.setActive(v && (state.retMode != 0), 0);
		ni_retSizeX.setActive(v && (state.retMode != 0), 0);
		ni_retSizeY.setActive(v && (state.retMode != 0), 0);
		ni_retGrey.setActive(v && (state.retMode != 0), 0);

		// The BPR buttons need bad pixel replacement on. Save Boot Settings reads the Unlock Saves
		// toggle's variable directly, since that toggle has no state field.
		btn_camCommand[0].setActive(v && (state.badMode != 0), 0);
		btn_camCommand[1].setActive(v && (state.badMode != 0), 0);
		btn_camCommand[2].setActive(v && (state.badMode != 0), 0);
		btn_camCommand[3].setActive(v && (on_saveEepromEnable.getTheVar().get() != 0),
				0);
		btn_camCommand[4].setActive(v && (state.nucMode != 0), 0);
		btn_camCommand[5].setActive(v && (state.nucMode != 0), 0);
		btn_camCommand[6].setActive(v && (state.nucMode != 0), 0);
		btn_camCommand[7].setActive(v && (state.nucMode != 0), 0);
		btn_camCommand[8].setActive(v && (state.nucMode != 0), 0);
		btn_camCommand[9].setActive(v && (state.nucMode != 0), 0);

		on_saveEepromEnable.setActive(v2, 0);

		try {
			// The integration box is hidden on the Port card. The card lookup may throw
			// IllegalArgumentException, which is swallowed so the remaining flips still run.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		} catch (IllegalArgumentException err) {
			;
		}
		flp_trigdelay.setFlip(state.trigMode);
		// 'g' selects the panel holding ni_exposureGtd and 's' selects the one holding
		// ni_exposureStd.
		flp_exposure.setFlip(gateMode(state) ? 'g' : 's');
		flp_agcparm.setFlip(state.agcMode);

		// The base class finishes its own enablement after every flip is set.
		super.setMuiDisable(state);
	}

	@Override
	protected void getMuiInput(CameraState state_, Object src) {
		NewImageTechWiDyState state = (NewImageTechWiDyState) state_;

		// Copies each editable widget's variable into the state. Read-only readouts (versions,
		// temperatures, limits, counts, AGC statistics) are not read back, so those state fields
		// keep their downloaded values.
		state.testMode = lst_testMode.getTheVar().get();
		state.bits = lst_bits.getTheVar().get();
		state.trigMode = dox_trigMode.getTheVar().get();
		state.expMode = lst_expMode.getTheVar().get();
		state.tecMode = dox_tecMode.getTheVar().get();
		state.nucMode = on_nucMode.getTheVar().get();
		state.nucTerp = on_nucTerp.getTheVar().get();
		state.nucTable = dox_nucTable.getTheVar().get();
		state.sensorReadout = dox_sensorReadout.getTheVar().get();
		state.sensorMode = dox_sensorMode.getTheVar().get();
		state.badMode = on_badMode.getTheVar().get();
		state.badMethod = lst_badMethod.getTheVar().get();

		state.agcAoi = dox_agcAoi.getTheVar().get();
		state.agcAoiDisplay = on_agcAoiDisplay.getTheVar().get();

		state.agcMode = dox_agcMode.getTheVar().get();

		state.retMode = on_retMode.getTheVar().get();

		// The casts must match the RefDblVar or RefIntVar each widget was built with; a mismatch
		// throws ClassCastException.
		state.tecTempStd = ((RefDbl) ni_tecTempStd.getTheVar()).get();
		state.tecTempGtd = ((RefDbl) ni_tecTempGtd.getTheVar()).get();
		state.procGamma = ((RefDbl) ni_procGamma.getTheVar()).get();
		state.exposureStd = ((RefDbl) ni_exposureStd.getTheVar()).get();
		state.exposureGtd = ((RefDbl) ni_exposureGtd.getTheVar()).get();
		state.frameRate = ((RefDbl) ni_frameRate.getTheVar()).get();
		state.trigDelayIM = ((RefDbl) ni_trigDelayIM.getTheVar()).get();
		state.trigDelayOM = ((RefDbl) ni_trigDelayOM.getTheVar()).get();
		state.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
		state.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
		state.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
		state.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
		state.badOffsThresh = ((RefInt) ni_badOffsThresh.getTheVar()).get();
		state.badGainThresh = ((RefInt) ni_badGainThresh.getTheVar()).get();

		state.agcGain = ((RefInt) ni_agcGain.getTheVar()).get();
		state.agcOffset = ((RefInt) ni_agcOffset.getTheVar()).get();
		state.agcHistLow = ((RefInt) ni_agcHistLow.getTheVar()).get();
		state.agcHistHigh = ((RefInt) ni_agcHistHigh.getTheVar()).get();
		state.agcHistCoef = ((RefInt) ni_agcHistCoef.getTheVar()).get();

		state.aicSetup = ((RefInt) ni_aicSetup.getTheVar()).get();

		state.retPosX = ((RefInt) ni_retPosX.getTheVar()).get();
		state.retPosY = ((RefInt) ni_retPosY.getTheVar()).get();
		// ni_retSizeX writes retDope[3] and ni_retSizeY writes retDope[2], matching the bindings
		// made in the constructor.
		state.retDope[0] = ((RefInt) ni_retThickX.getTheVar()).get();
		state.retDope[1] = ((RefInt) ni_retThickY.getTheVar()).get();
		state.retDope[3] = ((RefInt) ni_retSizeX.getTheVar()).get();
		state.retDope[2] = ((RefInt) ni_retSizeY.getTheVar()).get();
		state.retDope[4] = ((RefInt) ni_retGrey.getTheVar()).get();

		// on_aicMode1 and on_aicMode2 edit the same setting on two cards, and the one the user
		// touched wins. A full read (null src) takes on_aicMode1.
		if ((src == null) || (src == on_aicMode1))
			state.aicMode = on_aicMode1.getTheVar().get();
		else
			state.aicMode = on_aicMode2.getTheVar().get();

		// The base overload receives the same src after this class's fields are filled.
		super.getMuiInput(state, src);
	}

	@Override
	protected void setMuiInput(CameraState state_) {
		NewImageTechWiDyState state = (NewImageTechWiDyState) state_;

		// Pushes every state field back into its widget, including the read-only camera values.
		// Both board-temperature readouts and both auto-integration toggles are fed from one field
		// each.
		txt_softVersion.updateVar(state.softVersion);
		txt_firmVersion.updateVar(state.firmVersion);
		txt_boardVersion.updateVar(state.boardVersion);
		ni_boardTemp.updateVar(state.boardTemp);
		ni_boardTemp2.updateVar(state.boardTemp);
		ni_badCount.updateVar(state.badCount);
		ni_agcMean.updateVar(state.agcDope[0]);
		ni_agcStd.updateVar(state.agcDope[1]);
		ni_agcMin.updateVar(state.agcDope[2]);
		ni_agcMax.updateVar(state.agcDope[3]);
		ni_minExposureStd.updateVar(state.minExposureStd);
		ni_maxExposureStd.updateVar(state.maxExposureStd);
		ni_minExposureGtd.updateVar(state.minExposureGtd);
		ni_maxExposureGtd.updateVar(state.maxExposureGtd);
		ni_trigWidthExposure.updateVar(state.trigWidthExposure);
		ni_minframeRate.updateVar(state.minframeRate);
		ni_maxframeRate.updateVar(state.maxframeRate);

		lst_testMode.updateVar(state.testMode);
		lst_bits.updateVar(state.bits);
		ni_procGamma.updateVar(state.procGamma);
		ni_tecTempStd.updateVar(state.tecTempStd);
		ni_tecTempGtd.updateVar(state.tecTempGtd);
		ni_exposureStd.updateVar(state.exposureStd);
		ni_exposureGtd.updateVar(state.exposureGtd);
		ni_frameRate.updateVar(state.frameRate);
		ni_trigDelayIM.updateVar(state.trigDelayIM);
		ni_trigDelayOM.updateVar(state.trigDelayOM);
		ni_aoiTop.updateVar(state.aoiTop);
		ni_aoiWidth.updateVar(state.aoiWidth);
		ni_aoiLeft.updateVar(state.aoiLeft);
		ni_aoiHeight.updateVar(state.aoiHeight);

		dox_trigMode.updateVar(state.trigMode);
		lst_expMode.updateVar(state.expMode);
		dox_tecMode.updateVar(state.tecMode);
		on_nucMode.updateVar(state.nucMode);
		on_nucTerp.updateVar(state.nucTerp);
		dox_nucTable.updateVar(state.nucTable);
		dox_sensorReadout.updateVar(state.sensorReadout);
		dox_sensorMode.updateVar(state.sensorMode);
		on_badMode.updateVar(state.badMode);
		lst_badMethod.updateVar(state.badMethod);
		ni_badOffsThresh.updateVar(state.badOffsThresh);
		ni_badGainThresh.updateVar(state.badGainThresh);

		ni_aicSetup.updateVar(state.aicSetup);

		dox_agcMode.updateVar(state.agcMode);
		dox_agcAoi.updateVar(state.agcAoi);
		on_agcAoiDisplay.updateVar(state.agcAoiDisplay);
		ni_agcGain.updateVar(state.agcGain);
		ni_agcOffset.updateVar(state.agcOffset);
		ni_agcHistLow.updateVar(state.agcHistLow);
		ni_agcHistHigh.updateVar(state.agcHistHigh);
		ni_agcHistCoef.updateVar(state.agcHistCoef);
		on_aicMode1.updateVar(state.aicMode);
		on_aicMode2.updateVar(state.aicMode);

		on_retMode.updateVar(state.retMode);
		ni_retPosX.updateVar(state.retPosX);
		ni_retPosY.updateVar(state.retPosY);
		ni_retThickX.updateVar(state.retDope[0]);
		ni_retThickY.updateVar(state.retDope[1]);
		ni_retSizeX.updateVar(state.retDope[3]);
		ni_retSizeY.updateVar(state.retDope[2]);
		ni_retGrey.updateVar(state.retDope[4]);
		super.setMuiInput(state);
	}

	@Override
	protected void camStatus(OutputStream execControl, CameraState state_, int flags)
			throws SerialControlException {
		NewImageTechWiDyState state = (NewImageTechWiDyState) state_;

		// CBT returns thousandths, so 23456 becomes 23.456 in boardTemp. AGS must return at least
		// four comma-separated integers, stored as mean, std dev, min and max; otherwise queryInts
		// throws -15.
		state.boardTemp = queryInt("CBT") / 1000.0;

		int[] dope = queryInts("AGS", 4);
		state.agcDope[0] = dope[0];
		state.agcDope[1] = dope[1];
		state.agcDope[2] = dope[2];
		state.agcDope[3] = dope[3];

		super.camStatus(execControl, state, flags);
	}

	@Override
	protected int camCommand(OutputStream execControl, CameraState state_, int key)
			throws SerialControlException {
		NewImageTechWiDyState state = (NewImageTechWiDyState) state_;

		// Each key maps to one command with argument 1, except key 8, which sends NU2 with 2 and
		// shares the command with key 7. The timeout is at least 10000 and at least state.timeout.
		// A rejection is logged by send rather than thrown, so the steps after the switch still
		// run.
		switch (key) {
			case 0:
				send("BPL", "1", btn_camCommand[0].getLabel(), Math.max(state.timeout, 10000));
				break;
			case 1:
				send("BPS", "1", btn_camCommand[1].getLabel(), Math.max(state.timeout, 10000));
				break;
			case 2:
				send("BRU", "1", btn_camCommand[2].getLabel(), Math.max(state.timeout, 10000));
				break;
			case 3:
				send("CSC", "1", btn_camCommand[3].getLabel(), Math.max(state.timeout, 10000));
				// Save Boot Settings returns 0 at once and skips the bad-pixel count refresh.
				return 0;
			case 4:
				send("NUM", "1", btn_camCommand[4].getLabel(), Math.max(state.timeout, 10000));
				break;
			case 5:
				send("NRS", "1", btn_camCommand[5].getLabel(), Math.max(state.timeout, 10000));
				break;
			case 6:
				send("NU1", "1", btn_camCommand[6].getLabel(), Math.max(state.timeout, 10000));
				break;
			case 7:
				send("NU2", "1", btn_camCommand[7].getLabel(), Math.max(state.timeout, 10000));
				break;
			case 8:
				send("NU2", "2", btn_camCommand[8].getLabel(), Math.max(state.timeout, 10000));
				break;
			case 9:
				send("NUS", "1", btn_camCommand[9].getLabel(), Math.max(state.timeout, 10000));
				break;
		}
		// The three bad-pixel commands refresh state.badCount with BPN and return 0. NUC keys 4 to
		// 9 and any unknown key, which sends nothing, fall through to 100.
		if ((key >= 0) && (key <= 2)) {
			state.badCount = queryInt("BPN");
			return 0;
		}

		return 100;
	}

	@Override
	protected void camDownloadID(CameraState state_) throws SerialControlException {
		NewImageTechWiDyState state = (NewImageTechWiDyState) state_;

		// Every identification and limit field is cleared first. If a query below throws, the
		// fields not yet read stay empty or zero, and setMuiConstraints treats the zero maximums
		// as no known limits.
		state.softVersion = "";
		state.firmVersion = "";
		state.boardVersion = "";
		state.boardTemp = 0;
		state.minExposureStd = 0;
		state.maxExposureStd = 0;
		state.minExposureGtd = 0;
		state.maxExposureGtd = 0;
		state.trigWidthExposure = 0;
		state.minframeRate = 0;
		state.maxframeRate = 0;

		state.softVersion = query("CSV");
		state.firmVersion = query("CFV");
		state.boardVersion = query("CBV");

		// The ETG reply is masked to an unsigned 32-bit value before scaling, so a reply of -1
		// becomes 4294967.295 rather than a negative time.
		state.trigWidthExposure = (queryInt("ETG") & 0xFFFFFFFFl) / 1e3;
		state.badCount = queryInt("BPN");

		// Status and the min/max limits are fetched after the identity strings.
		// camDownloadMinimalState picks the Std or Gtd limits from whatever sensorMode the state
		// already holds.
		camStatus(null, state, 0);
		camDownloadMinimalState(state);

		super.camDownloadID(state);
	}

	@Override
	protected void camInit(OutputStream execControl, boolean powerOn) throws SerialControlException {
		super.camInit(execControl, powerOn);
	}

	@Override
	protected int camUploadState(OutputStream execControl, CameraState state_,
			CameraState lastState_) throws SerialControlException {
		NewImageTechWiDyState state = (NewImageTechWiDyState) state_;
		NewImageTechWiDyState lastState = (NewImageTechWiDyState) lastState_;

		// rc counts the commands the camera rejected, since send returns 1 for each -5 or -6
		// reply. Other failures propagate as exceptions and stop the upload there, leaving the
		// later settings unsent.
		int rc = 0;

		// Each block compares against lastState and sends only when its fields changed. A null
		// lastState makes every block send, which is how a full upload happens.
		if ((lastState == null)
				|| (state.testMode != lastState.testMode))
			rc += send("CVO", Integer.toString(state.testMode), lst_testMode.getLabel());

		if ((lastState == null)
				|| (state.sensorMode != lastState.sensorMode))
			{
			if (state.sensorMode == 1)
				{
				/* before selecting mode 1, go through mode 3 with programmed exposure; failures are ignored */
				try {
					command("CMD", Integer.toString(3) + ",",
							dox_sensorMode.getFullLabel(state.sensorMode, -1),
							Math.max(5000, state.timeout));
					command("TES", Integer.toString(0) + ",",
							lst_expMode.getLabel(), Math.max(2500, state.timeout));
					command("CIT", Integer.toString(10000) + ",",
							ni_exposureStd.getLabel(), Math.max(1000, state.timeout));
				} catch (SerialControlException err) {
				}
				}
			// The mode itself is sent last, with a timeout of 5000 that send raises to
			// state.timeout when that is larger.
			rc += send("CMD", Integer.toString(state.sensorMode),
					dox_sensorMode.getFullLabel(state.sensorMode, -1), 5000);
			}

		// The trigger source is resent on sensor-mode changes as well. TES is sent only with
		// trigger input 'c', the only case that uses the exposure source.
		if ((lastState == null) || (state.sensorMode != lastState.sensorMode)
				|| (state.trigMode != lastState.trigMode)
				|| (state.expMode != lastState.expMode)) {
			rc += send(
					"TMS",
					Integer.toString((state.trigMode == 'f') ? 0
							: 1),
					dox_trigMode.getFullLabel(state.trigMode, -1),
					Math.max(2500, state.timeout));
			if (state.trigMode == 'c') {
				rc += send("TES",
						Integer.toString((state.expMode == 'p') ? 0
								: 1),
						lst_expMode.getLabel(), Math.max(2500, state.timeout));
			}
		}

		// Readout mode goes out only in non-gated Output mode, the same combination that enables
		// dox_sensorReadout. A value changed in other modes is sent once that combination returns,
		// because the mode change itself triggers this block.
		if (((lastState == null) || (state.sensorMode != lastState.sensorMode)
				|| (state.trigMode != lastState.trigMode) || (state.sensorReadout != lastState.sensorReadout))
				&& (!gateMode(state))
				&& state.trigMode == 'f')
			rc += send("CIM", Integer.toString(state.sensorReadout),
					dox_sensorReadout.getFullLabel(state.sensorReadout, -1), Math.max(2500, state.timeout));
		if (((lastState == null) || (state.sensorMode != lastState.sensorMode)
				|| (state.aicMode != lastState.aicMode)
				|| (state.aicSetup != lastState.aicSetup))
				&& (!gateMode(state))) {
			// Sent with on_aicMode1's label whichever toggle the user changed.
			rc += send("AIT", Integer.toString(state.aicMode), on_aicMode1.getLabel(),
					Math.max(2500, state.timeout));
			// When auto integration is switched off during a direct upload (execControl null,
			// lastState present), the integration the camera reached is read back with CIG into
			// exposureStd. The state then carries the camera's value rather than the old widget
			// value.
			if ((execControl == null) && (lastState != null)
					&& (state.aicMode == 0)
					&& (lastState.aicMode != 0))
				state.exposureStd = (queryInt("CIG") & 0xFFFFFFFFl) / 1e3;
			// SIT takes a percentage: an aicSetup of 8192 gives round(8192 * 100 / 16385) = 50,
			// and 16383 gives 100.
			if (state.aicMode != 0)
				rc += send("SIT", Integer.toString(IntX.round(state.aicSetup * 100.0 / 16385.0)),
						ni_aicSetup.getLabel(), Math.max(2500, state.timeout));
		}

		// Integration is skipped while the camera takes exposure from the trigger pulse ('c' with
		// 'w'). Gated values go as CGI scaled by 1e6, and others as CIT scaled by 1e3: 0.5 becomes
		// CGI 500000 or CIT 500.
		if (((lastState == null) || (state.sensorMode != lastState.sensorMode)
				|| (state.trigMode != lastState.trigMode)
				|| (state.expMode != lastState.expMode)
				|| (state.exposureStd != lastState.exposureStd) || (state.exposureGtd != lastState.exposureGtd))
				&& ((state.trigMode != 'c')
				|| (state.expMode != 'w')))
			if (gateMode(state))
				rc += send("CGI", Integer.toString(IntX.round(state.exposureGtd * 1e6)),
						ni_exposureGtd.getLabel(), Math.max(2500, state.timeout));
			else
				rc += send("CIT", Integer.toString(IntX.round(state.exposureStd * 1e3)),
						ni_exposureStd.getLabel(), Math.max(2500, state.timeout));
		if (((lastState == null) || (state.sensorMode != lastState.sensorMode)
				|| (state.trigMode != lastState.trigMode)
				|| (state.trigDelayIM != lastState.trigDelayIM) || (state.trigDelayOM != lastState.trigDelayOM))
				&& (gateMode(state))) {
			// TDS packs the delay into 0.05 steps. Output delays are centred on 0x80, so -1.0
			// gives 128 - 20 = 108, and the range -6.4 to 6.35 spans 0 to 255. Input delays start
			// at 0.1, so 1.1 gives 20 and 12.85 gives 255.
			if (state.trigMode == 'f')
				rc += send("TDS", Integer.toString(IntX.round(0x80 + state.trigDelayOM / 0.05)),
						ni_trigDelayOM.getLabel(), Math.max(2500, state.timeout));
			else
				rc += send("TDS", Integer.toString(IntX.round((state.trigDelayIM - 0.1) / 0.05)),
						ni_trigDelayIM.getLabel(), Math.max(2500, state.timeout));
		}
		if ((lastState == null) || (state.frameRate != lastState.frameRate)) {
			/* frame period in ticks of 1/6e7 s */
			int d = (int) Math.floor(1 / (state.frameRate * 1.6666666666666667e-08));
			int m = (int) Math.ceil(1 / (state.frameRate * 1.6666666666666667e-08));
			// FPS is first tried with the floor of the tick count through command, so any failure
			// throws. Only then is the ceiling sent through send, where a rejection is logged and
			// counted. At a rate of 7 the two values are 8571428 and 8571429.
			try {
				command("FPS", Integer.toString(d) + ",", (String) null, Math.max(2500, state.timeout));
			} catch (SerialControlException err) {
				rc += send("FPS", Integer.toString(m), ni_frameRate.getLabel(), Math.max(2500,
						state.timeout));
			}
		}
		if ((lastState == null) || (state.sensorMode != lastState.sensorMode)
				|| (state.tecMode != lastState.tecMode) || (state.tecTempStd != lastState.tecTempStd)
				|| (state.tecTempGtd != lastState.tecTempGtd)) {
			// TEC mode is resent whenever a set point or the sensor mode changes. Only the set
			// point for the current gate mode follows, offset by 15 so that -15 to 48 travels as 0
			// to 63 (20 becomes 35).
			rc += send("TMT", Integer.toString(state.tecMode),
					dox_tecMode.getFullLabel(state.tecMode, -1));
			if (state.tecMode != 0)
				if (gateMode(state))
					rc += send("TSG", Integer.toString(IntX.round(state.tecTempGtd + 15.0)),
							ni_tecTempGtd.getLabel());
				else
					rc += send("TST", Integer.toString(IntX.round(state.tecTempStd + 15.0)),
							ni_tecTempStd.getLabel());
		}

		// The four AOI values are sent in the order left, width, top, height whenever any one of
		// them changes. The sum is evaluated left to right, so an exception on one leaves the
		// later ones unsent.
		if ((lastState == null) || (state.aoiLeft != lastState.aoiLeft)
				|| (state.aoiTop != lastState.aoiTop) || (state.aoiWidth != lastState.aoiWidth)
				|| (state.aoiHeight != lastState.aoiHeight))
			rc += send("HSS", Integer.toString(state.aoiLeft), ni_aoiLeft.getLabel())
					+ send("HSE", Integer.toString(state.aoiWidth), ni_aoiWidth.getLabel())
					+ send("VSS", Integer.toString(state.aoiTop), ni_aoiTop.getLabel())
					+ send("VSE", Integer.toString(state.aoiHeight),
							ni_aoiHeight.getLabel());

		// Any bits value other than 8 selects COT 1.
		if ((lastState == null) || (state.bits != lastState.bits)) {
			rc += send("COT", Integer.toString((state.bits == 8) ? 0 : 1),
					lst_bits.getLabel());
		}
		// Gamma is sent in thousandths, so 2.2 becomes 2200; camDownloadState divides the IGG
		// reply by 1e3 to undo this.
		if ((lastState == null) || (state.procGamma != lastState.procGamma))
			rc += send("ISG", Integer.toString(IntX.round(state.procGamma * 1e3)),
					ni_procGamma.getLabel());

		// NUA switches NUC on or off. Interpolation (CIE) is set only while NUC is active, with a
		// timeout of at least 5000.
		if ((lastState == null) || (state.nucMode != lastState.nucMode)
				|| (state.nucTerp != lastState.nucTerp)) {
			rc += send("NUA", Integer.toString(state.nucMode), on_nucMode.getLabel());
			if (state.nucMode != 0)
				rc += send("CIE", Integer.toString(state.nucTerp), on_nucTerp.getLabel(),
						Math.max(5000, state.timeout));
		}

		if (((lastState == null) || (state.nucMode != lastState.nucMode)
				|| (state.nucTable != lastState.nucTable))
				&& (state.nucMode != 0))
			rc += send("NTS", Integer.toString(state.nucTable),
					dox_nucTable.getFullLabel(state.nucTable, -1));

		if ((lastState == null) || (state.badMode != lastState.badMode)) {
			rc += send("BPA", Integer.toString(state.badMode), on_badMode.getLabel(),
					Math.max(5000, state.timeout));
		}
		// The detection method and both thresholds are resent together whenever any one of them
		// changes, regardless of badMode.
		if ((lastState == null) || (state.badMethod != lastState.badMethod)
				|| (state.badGainThresh != lastState.badGainThresh)
				|| (state.badOffsThresh != lastState.badOffsThresh)) {
			rc += send("BSM", Integer.toString(state.badMethod), lst_badMethod.getLabel())
					+ send("BSG", Integer.toString(state.badGainThresh),
							ni_badGainThresh.getLabel())
					+ send("BSO", Integer.toString(state.badOffsThresh),
							ni_badOffsThresh.getLabel());
		}

		// AGC is sent on its own when the mode changes. After it, only the parameter group of the
		// selected mode is sent, so values edited under the other mode wait until that mode is
		// selected again, when the mode change triggers them.
		if ((lastState == null) || (state.agcMode != lastState.agcMode))
			rc += send("AGC", Integer.toString(
					(state.agcMode == 'm') ? 0 : 1),
					dox_agcMode.getFullLabel(state.agcMode, -1));

		if (((lastState == null) || (state.agcMode != lastState.agcMode)
				|| (state.agcGain != lastState.agcGain) || (state.agcOffset != lastState.agcOffset))
				&& (state.agcMode == 'm'))
			rc += send("ASO", Integer.toString(state.agcOffset), ni_agcOffset.getLabel())
					+ send("ASG", Integer.toString(state.agcGain), ni_agcGain.getLabel());
		if (((lastState == null) || (state.agcMode != lastState.agcMode)
				|| (state.agcHistLow != lastState.agcHistLow)
				|| (state.agcHistHigh != lastState.agcHistHigh) || (state.agcHistCoef != lastState.agcHistCoef))
				&& (state.agcMode == 'a'))
			rc += send("IPL", Integer.toString(state.agcHistLow), ni_agcHistLow.getLabel())
					+ send("IPH", Integer.toString(state.agcHistHigh), ni_agcHistHigh.getLabel())
					+ send("SHA", Integer.toString(state.agcHistCoef),
							ni_agcHistCoef.getLabel());
		if (((lastState == null) || (state.agcMode != lastState.agcMode)
				|| (state.agcAoi != lastState.agcAoi) || (state.agcAoiDisplay != lastState.agcAoiDisplay))
				&& (state.agcMode == 'a'))
			rc += send("ROI", Integer.toString(state.agcAoi), dox_agcAoi.getFullLabel(state.agcAoi, -1))
					+ send("REC", Integer.toString(state.agcAoiDisplay),
							on_agcAoiDisplay.getLabel());

		// RET and the REP position pair are sent whenever the toggle or the position changes. The
		// position goes out only while the reticle is on.
		if ((lastState == null) || (state.retMode != lastState.retMode) || (state.retPosX != lastState.retPosX)
				|| (state.retPosY != lastState.retPosY)) {
			rc += send("RET", Integer.toString(state.retMode), on_retMode.getLabel());
			if (state.retMode != 0)
				rc += send("REP",
						Integer.toString(state.retPosX) + "," + Integer.toString(state.retPosY),
						ni_retPosX.getLabel() + " " + ni_retPosY.getLabel());
		}
		// RES sends six comma-terminated values in the order thickness Y, thickness X, height,
		// width, grey level, then retDope[5].
		if (((lastState == null) || (state.retMode != lastState.retMode)
				|| (state.retDope[0] != lastState.retDope[0]) || (state.retDope[1] != lastState.retDope[1])
				|| (state.retDope[2] != lastState.retDope[2]) || (state.retDope[3] != lastState.retDope[3])
				|| (state.retDope[4] != lastState.retDope[4]) || (state.retDope[5] != lastState.retDope[5]))
				&& (state.retMode != 0))
			rc += send("RES",
					Integer.toString(state.retDope[1]) + ","
							+ Integer.toString(state.retDope[0]) + ","
							+ Integer.toString(state.retDope[2]) + ","
							+ Integer.toString(state.retDope[3]) + ","
							+ Integer.toString(state.retDope[4]) + ","
							+ Integer.toString(state.retDope[5]) + ",", ni_retThickX.getLabel() + " "
							+ ni_retThickY.getLabel() + " "
							+ ni_retSizeX.getLabel() + " " + ni_retSizeY.getLabel() + " "
							+ ni_retGrey.getLabel());

		// The base upload's result is OR-ed with 1 when any command here was rejected.
		return super.camUploadState(execControl, state, lastState) | (rc != 0 ? 1 : 0);
	}

	@Override
	protected void camDownloadMinimalState(CameraState state_) throws SerialControlException {
		NewImageTechWiDyState state = (NewImageTechWiDyState) state_;

		// CGE returns minimum and maximum integration as integers divided here by 1e6. They fill
		// only the Std or Gtd pair for the current gate mode, so sensorMode must already be
		// correct. CGF's two integers become the frame-rate limits unchanged.
		int[] arr = queryInts("CGE", 2);
		if (gateMode(state)) {
			state.minExposureGtd = arr[0] / 1e6;
			state.maxExposureGtd = arr[1] / 1e6;
		} else {
			state.minExposureStd = arr[0] / 1e6;
			state.maxExposureStd = arr[1] / 1e6;
		}

		arr = queryInts("CGF", 2);
		state.minframeRate = arr[0];
		state.maxframeRate = arr[1];

		super.camDownloadMinimalState(state);
	}

	@Override
	protected void camDownloadState(CameraState state_) throws SerialControlException {
		NewImageTechWiDyState state = (NewImageTechWiDyState) state_;

		// sensorMode is read first because, at the end, gateMode decides which exposure limits
		// camDownloadMinimalState fills.
		state.sensorMode = queryInt("CMG");

		state.bits = queryInt("GCO") == 0 ? 8 : 14;
		state.tecMode = queryInt("GMT");
		// Temperatures come back with the same +15 offset that TST and TSG use, so a reply of 35
		// becomes 20.
		state.tecTempStd = queryInt("GST") - 15;
		state.tecTempGtd = queryInt("GSG") - 15;
		state.trigMode = queryInt("TMG") == 0 ? 'f' : 'c';
		state.expMode = queryInt("TEG") == 0 ? 'p' : 'w';
		// GDS is decoded by trigger direction, which is why trigMode is read just above. Output
		// delays subtract the 0x80 centre, and input delays add the 0.1 base.
		if (state.trigMode == 'f')
			state.trigDelayOM = (queryInt("GDS") - 0x80) * 0.05;
		else
			state.trigDelayIM = queryInt("GDS") * 0.05 + 0.1;
		state.sensorReadout = queryInt("GIM");

		state.aoiLeft = queryInt("HGS");
		state.aoiWidth = queryInt("HGE");
		state.aoiTop = queryInt("VGS");
		state.aoiHeight = queryInt("VGE");

		// Both integration replies are masked to unsigned before scaling, mirroring the 1e3 and
		// 1e6 factors used by CIT and CGI.
		state.exposureStd = (queryInt("CIG") & 0xffffffffl) / 1e3;
		state.exposureGtd = (queryInt("GGI") & 0xffffffffl) / 1e6;
		state.frameRate = queryInt("GFR");
		state.procGamma = queryInt("IGG") / 1e3;

		// REG returns six integers. The first two are position X and Y, the third and fourth go to
		// slots 2 and 3, and the fifth and sixth go to thickness Y and thickness X. retDope[4] and
		// retDope[5] are not read back.
		int[] arr = queryInts("REG", 6);
		state.retPosX = arr[0];
		state.retPosY = arr[1];
		state.retDope[2] = arr[2];
		state.retDope[3] = arr[3];
		state.retDope[1] = arr[4];
		state.retDope[0] = arr[5];

		state.badMode = queryInt("BAG");
		arr = queryInts("BGP", 2);
		state.badGainThresh = arr[0];
		state.badOffsThresh = arr[1];

		state.nucMode = queryInt("NUG");
		state.nucTerp = queryInt("GIE");
		state.nucTable = queryInt("NTG");

		state.aicMode = queryInt("AIG");
		// SIG gives a percentage, rescaled here to the 0 to 16383 setup range: a reply of 50
		// becomes IntX.round(8191.5).
		state.aicSetup = IntX.round(queryInt("SIG") / 100.0 * 16383);

		state.agcMode = queryInt("ACM") == 0 ? 'm'
				: 'a';
		state.agcGain = queryInt("AGG");
		state.agcOffset = queryInt("AGO");
		state.agcHistLow = queryInt("GPL");
		state.agcHistHigh = queryInt("GPH");
		state.agcHistCoef = queryInt("GHA");
		// Only the first of ROG's five integers is kept; agcAoiDisplay is not read back.
		arr = queryInts("ROG", 5);
		state.agcAoi = arr[0];

		// Limits are fetched last so the Std/Gtd choice reflects the sensorMode just read.
		camDownloadMinimalState(state);
		super.camDownloadState(state);
	}

	/**
	 * Wraps command, appending a comma to the argument and using a timeout of at least
	 * state.timeout. Rejections (-6, -5) are posted to the error log and reported as 1, so uploads
	 * can continue and count them. Any other failure, such as no reply (-20) or a bad frame (-15),
	 * is rethrown.
	 */
	private int send(String cmd, String arg, String label, int timeout)
			throws SerialControlException {
		try {
			command(cmd, arg + ",", label, Math.max(timeout, state.timeout));
		} catch (SerialControlException err) {
			if ((err.code == -6)
					|| (err.code == -5)) {
				MuiSystem.theErrorLog.post(this, err);
				return 1;
			} else
				throw err;
		}
		return 0;
	}

	/**
	 * Uses state.timeout alone as the timeout.
	 */
	private int send(String cmd, String arg, String label) throws SerialControlException {
		return send(cmd, arg, label, state.timeout);
	}

	private String query(String cmd) throws SerialControlException {
		// Sends the bare command with no argument and strips one trailing comma from the returned
		// data, so "123," parses as 123.
		String result = command(cmd, null, null, state.timeout);
		if (result.endsWith(","))
			result = result.substring(0, result.length() - 1);
		return result;
	}

	/**
	 * Splits the reply on commas into exactly count integers and ignores any extra fields. A
	 * missing field leaves an empty string, which fails to parse and becomes a -15 error naming
	 * the command and the unparsed remainder. For example, "5,7,9" with count 2 gives {5, 7}.
	 */
	protected int[] queryInts(String cmd, int count) throws SerialControlException {
		int result[] = new int[count];
		String ret = query(cmd);
		try {
			for (int xi = 0; xi < count; xi += 1) {
				int idx = ret.indexOf(',');
				String str = (idx >= 0) ? ret.substring(0, idx) : ret;
				result[xi] = Integer.parseInt(str, 10);
				ret = (idx >= 0) ? ret.substring(idx + 1) : "";
			}
			return result;
		} catch (NumberFormatException ex) {
			throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, cmd, ret));
		}
	}

	/**
	 * The whole reply must be one base-10 integer; a comma-separated reply fails to parse and
	 * becomes -15.
	 */
	protected int queryInt(String cmd) throws SerialControlException {
		String ret = query(cmd);
		try {
			return Integer.parseInt(ret, 10);
		} catch (NumberFormatException ex) {
			throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, cmd, ret));
		}
	}

	private String command(String cmd, String arg, String arg2, int timeout)
			throws SerialControlException {
		// The frame is SOF, the payload length as a low and a high byte, the command, then ',' and
		// the argument if present, two checksum bytes (low first) and EOF. For cmd "CVO" with arg
		// "1," the array is 12 bytes and the length field is 6, the payload size.
		byte b[] = new byte[3 + cmd.length()
				+ (arg != null ? 1 + arg.length() : 0) + 2 + 1];
		b[0] = SOF;
		b[1] = (byte) (((b.length - 6) >> 0) & 0xFF);
		b[2] = (byte) (((b.length - 6) >> 8) & 0xFF);
		int cc = 3;
		for (int xi = 0; xi < cmd.length(); xi += 1)
			b[cc++] = (byte) cmd.charAt(xi);

		if (arg != null) {
			b[cc++] = ',';
			for (int xi = 0; xi < arg.length(); xi += 1)
				b[cc++] = (byte) arg.charAt(xi);
		}
		// The checksum adds the payload bytes, from index 3 up to the checksum, and stores the low
		// 16 bits of the sum in two bytes.
		int c = 0;
		for (int xi = 3; xi < b.length - 3; xi += 1)
			c += (byte) (b[xi] & 0xFF);
		b[b.length - 3] = (byte) ((c >> 0) & 0xFF);
		b[b.length - 2] = (byte) ((c >> 8) & 0xFF);
		b[b.length - 1] = EOF;

		// Anything already waiting on the port is polled in and dropped before sending, so an
		// older reply cannot be taken as the answer to this request.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(b);
		logXmt(b);

		long tm = System.currentTimeMillis();
		// Polls until the first queued element is one complete frame (SOF, matching length, EOF)
		// or the timeout passes. It sleeps 5 ms during the first 100 ms and 10 ms after that, and
		// calls pan_status.tickle() on each pass.
		for (; tm + timeout > System.currentTimeMillis(); ) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasData() >= 6) {
				byte qbuf[] = rs232.rcvQueueElementAt(0);
				int count = ((qbuf[1] & 0xFF) | ((qbuf[2] & 0xFF) << 8));
				if ((qbuf[0] == SOF) && (count == qbuf.length - 6)
						&& (qbuf[qbuf.length - 1] == EOF))
					break;
			}
			rs232.sleep(System.currentTimeMillis() - tm < 100 ? 5 : 10);
			if (pan_status != null)
				pan_status.tickle();
		}
		rs232.rcvMergeElements();
		// After the loop, a timeout with nothing received raises -20. A partial or malformed reply
		// falls through to the checks below and raises -15.
		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20,
					errorMessage(SerialControlException.mesgNoResponse, new String(b)));
		byte xb[] = rs232.rcvQueueElementAt(0);
		logRcv(xb);
		if ((xb[0] != SOF) || (xb.length < 6) || (xb[xb.length - 1] != EOF))
			throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, new String(b), new String(xb)));

		// The length is checked again because the loop can also end by timeout with an incomplete
		// frame queued.
		if (((xb[1] & 0xFF) | ((xb[2] & 0xFF) << 8)) != xb.length - 6)
			throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, new String(b), new String(xb)));

		c = 0;
		for (int xi = 3; xi < xb.length - 3; xi += 1)
			c += xb[xi] & 0xFF;
		// The reply's payload bytes, summed as unsigned values, must equal the 16-bit checksum
		// stored low byte first.
		if ((c - ((xb[xb.length - 3] & 0xFF) | ((xb[xb.length - 2] & 0xFF) << 8))) != 0)
			throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, new String(b), new String(xb)));

		String ret = new String(xb, 3, xb.length - 6);

		// A valid reply echoes the command and a comma, then a status field and a comma. A missing
		// or empty status field raises -15.
		if (!ret.startsWith(cmd + ","))
			throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, cmd, ret));

		String data = ret.substring((cmd + ",").length());

		if (data.indexOf(',') <= 0)
			throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, cmd, ret));

		String status = data.substring(0, data.indexOf(','));
		try {
			// Status 0, 10, 12, 13 and 14 are rejections (-6) and 11 is an out-of-range rejection
			// (-5), with arg2, the widget label, placed in the message. Any other numeric status
			// is accepted and the text after the status comma is returned, so "CSV,1,abc," yields
			// "abc,".
			switch (Integer.parseInt(status)) {
				case 0:
				case 10:
				case 12:
				case 13:
				case 14:
					throw new SerialControlException(-6,
							errorMessage(SerialControlException.mesgNackError, cmd, ret, arg2));
				case 11:
					throw new SerialControlException(-5,
							errorMessage(SerialControlException.mesgNackRange, cmd, ret, arg2));
			}
		} catch (NumberFormatException ex) {
			throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, new String(b), new String(xb)));
		}
		return data.substring(data.indexOf(',') + 1);
	}

	@Override
	public void muiAction(Object source, Object event, Object extra) {
		// A card change only re-runs setMuiDisable, which shows or hides the integration box for
		// the Port card. Other widget events first read the input through the inherited
		// getMuiInput(source) overload, then muiAction1 handles the rest.
		if (source == card) {
			setMuiDisable(state);
			return;
		}
		if (source instanceof MuiInput)
			getMuiInput(source);

		super.muiAction1(source, event);
	}

	public void setState(NewImageTechWiDyState state_) {
		// Returns early when the given state equals the current one. Otherwise it calls copy and
		// passes the held state to setCameraState.
		if (state.equals(state_))
			return;
		state_.copy(state_, state);
		super.setCameraState(state);
	}

	public NewImageTechWiDyState getState() {
		// Returns state.clone() cast to this camera's state type, rather than the held object.
		return (NewImageTechWiDyState) state.clone();
	}
}
