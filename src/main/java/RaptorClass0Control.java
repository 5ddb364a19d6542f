/*
 * Builds a serial-line camera control panel: the constructor creates one widget per camera
 * setting, each holding its own copy of a state value, and lays the port, info and register
 * widgets into panels. getMuiInput copies widget values into the shared RaptorClass0State, and
 * setMuiInput copies the state back into every widget, so values shown by two widgets stay in
 * step. The setStateConstraints* and setConstraintsAutoRoi* methods then pull AOI, ROI, gate and
 * contrast values back into range. Per-model methods build byte frames and talk to the camera
 * through query and send, which retry around query_select and send_select, or through the
 * queryOwl320, queryOwl640 and sendOwl* transports that poll the rs232 receive queue. A daemon
 * thread started by runStart calls runCamStatus every ten seconds until dispose or finalize stops
 * it.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.image.BufferedImage;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The Runnable side is the status thread driven by runStart, run and runStop. The register and
 * transport hooks further down (query_select, send_select, queryReg, sendReg, querySysStatus and
 * the intensifier pair) throw InternalError here, so every method that reaches the camera through
 * them fails unless a subclass overrides those hooks.
 */
class RaptorClass0Control extends CameraControlRS232
implements Runnable {

	/**
	 * Card container whose current card name decides what the panel shows. showAndTell,
	 * setMuiDisable and harvestCameraSettings all swallow an IllegalArgumentException from it;
	 * harvestCameraSettings uses that exception as the end of its walk over the cards.
	 */
	MuiCard card;

	/**
	 * panport stacks the serial-port settings, paninfo stacks paninfo1 (identification text),
	 * paninfo2 (CCD temperature) and one status button, and panregs holds the raw register tools;
	 * the harvest methods snapshot settings from these panels.
	 */
	MuiPanel panport, paninfo1, paninfo2, paninfo, panregs;

	/**
	 * Identification displays; setMuiDisable always makes them non-editable and setMuiInput is the
	 * only path that changes what they show.
	 */
	MuiTextInput
	txt_microVersion, txt_fpgaVersion, txt_intenseVersion, txt_serial,
	txt_buildDate, txt_buildCode, txt_adcCalibration, txt_dacCalibration;

	/**
	 * Status and gain read-outs; the names ending in 2 are second widgets on the same state value
	 * as their partner, for a second place in the layout.
	 */
	MuiNumInput
	ni_agmHGAtDigGain, ni_agmLGExposure, ni_agmHGExposure,
	ni_exposure, ni_exposureLong, ni_pcbTemp, ni_pcbTemp2, ni_sinkTemp, ni_sinkTemp2, ni_ccdTemp,
	ni_ccdTemp2, ni_peakVideo, ni_aveVideo, ni_emGain, ni_digitalGain, ni_chipGain;

	/**
	 * Drop-down inputs. Several share a state value with a Dox or On input (gamma, frame rate,
	 * TEC, fan, mirror, bad pixel), and getMuiInput reads only the member of such a pair that
	 * fired the event.
	 */
	MuiListInput
	lst_analogGain, lst_gammaProc, lst_patternProc, lst_videoMode, lst_frameRate,
	lst_trigPolarity, lst_chksum, lst_tecState, lst_badPixelProc,
	lst_fanControl, lst_shutterMode, lst_pixelClk, lst_subsample,
	lst_tempTrip, lst_readoutMode, lst_autoRoi, lst_autoRoiGain, lst_mirrorProc,
	lst_roicGain;

	/**
	 * Dox inputs hold an int state value whose items are added with char codes, as dox_gateState
	 * and dox_aoiMode show below.
	 */
	MuiDoxInput
	dox_gammaProc, dox_aoiMode, dox_nucState, dox_procState,
	dox_gateState, dox_badPixelProc, dox_frameRate;

	/**
	 * Expansion flip that setMuiDisable and showAndTell open or close depending on whether the
	 * port card is showing.
	 */
	MuiFlip
	flp_panexp;

	/**
	 * Group toggles whose items set bit masks in an int state value, such as the jitter-correction
	 * bit of gateMode.
	 */
	MuiGOnInput gon_gateMode, gon_badPixelProc, gon_mirrorProc;

	/**
	 * On/off toggles; pairs such as on_aecState and on_aecState2 or on_longExp1 and on_longExp2
	 * mirror one state value in two places.
	 */
	MuiOnInput
	on_tecState, on_maxFramePeriod, on_maxFramePeriod2, on_longExp1, on_longExp2,
	on_aecState, on_aecState2, on_agcState, on_fanControl, on_invertProc,
	on_sharpenProc, on_contrastProc, on_preampGain, on_hdrGain, on_edgeProc,
	on_binningProc, on_agcRateUse, on_aieState;

	/**
	 * Settable numeric inputs. Each wraps its own copy of a state value, so a change reaches the
	 * state only when getMuiInput copies it back.
	 */
	MuiNumInput
	ni_shutterOpenDelay, ni_shutterCloseDelay,
	ni_tecSetpoint, ni_trigDelay, ni_framePeriod, ni_framePeriodLong, 
	ni_agcSpeed, ni_aecSpeed, ni_autoPeak, ni_autoAve,
	ni_autoRoiTop, ni_autoRoiLeft,
	ni_autoRoiHeight, ni_autoRoiWidth,
	ni_axcLevel, ni_agcRate, ni_agcMax,
	ni_aoiWidth, ni_aoiLeft, ni_aoiHeight, ni_aoiTop,
	ni_gateDelay, ni_gateWidth, ni_gatePeriod,
	ni_contrastLo, ni_contrastHi, ni_procThreshold;

	/**
	 * Raw register buttons go to muiActionRegs; btn_maxautoroi and btn_maxaoi reset the auto ROI
	 * or the AOI to the full sensor in muiAction.
	 */
	MuiButton
	btn_rawdump, btn_rawread, btn_rawreadsys, btn_rawwrite,
	btn_maxautoroi, btn_maxaoi;

	/**
	 * One widget per AOI, sized from state.aoiWidths and state.aoiHeights. They stay null when the
	 * matching state array is empty, which is why getMuiInput and setMuiInput test them before
	 * looping.
	 */
	MuiNumInput[] ni_aoiWidths, ni_aoiLefts, ni_aoiHeights, ni_aoiTops;

	/**
	 * One Use toggle per AOI; the AOI constraint methods only touch AOIs whose flag in
	 * state.aoiFlags is non-zero.
	 */
	MuiGOnInput[] gon_aoiFlags;

	/**
	 * Register address and data, both 0..255 and shown in hex; their values are never copied into
	 * the camera state.
	 */
	MuiNumInput ni_rawadrs, ni_rawdata;

	/**
	 * Both toggles start on, so entering an address reads at once and entering data writes at once
	 * until the user turns them off.
	 */
	MuiOnInput on_autoReadReg, on_autoRiteReg;

	/**
	 * state.fixFor(camName) runs before any widget copies a state value, so every widget starts
	 * from the values fixFor leaves. The flag word passed to the base class gains 2 for every
	 * camera whose name does not contain HAWK in any letter case.
	 */
	public RaptorClass0Control(MuiInputee inputee, RaptorClass0State state, SerialControlParms scp, String camFamilyName, String camName, SerialControl sc, int flags) {
		super(inputee, state, camFamilyName, scp, 0xbc | (camName.toUpperCase().indexOf("HAWK") >= 0 ? 0 : 2) | 1 | 0x800 | 0x1000 | 0x2000, "NoAsciiLog", sc);

		// These fixed line settings overwrite whatever the caller put in scp and are then pushed
		// into pck_rs232parm, so the port panel shows the values the class forces.
		scp.baud = 115200;
		scp.bits = 8;
		scp.parity = 110;
		scp.stopbits = 10;
		scp.flow = 0;
		pck_rs232parm.setParms(scp);

		// 16x15 status icon built from the pixel array RaptorFalconControl.RaptorIcon, read row by
		// row with a scan width of 16 pixels.
		BufferedImage bufferedimage = new BufferedImage(16, 15, BufferedImage.TYPE_INT_RGB);
		bufferedimage.setRGB(0, 0, 16, 15, RaptorFalconControl.RaptorIcon, 0, 16);
		pan_status.setCameraStyle(bufferedimage, new Dimension(16, 15), Color.white);

		state.fixFor(camName);
		// frases supplies the label and tip text for every widget built below; the four TIP_
		// strings are combined into most tips.
		MoiFrases frases = new MoiFrases(getClass());

		final String TIP_CAM_INFO = "Identification, as reported by the camera.";
		final String TIP_CAM_STATUS = "Status, as reported by the camera.";
		final String TIP_CAM_HELP = "See the Raptor Photonics camera's manual for more information.";
		final String TIP_CAM_SETTING = "Adjustment of the camera's operating mode.";

		// The list maps the boolean state.chksum to 1 or 0; getMuiInput turns it back with == 1
		// and setMuiInput with chksum ? 1 : 0, and setMuiDisable leaves it editable only while the
		// channel is closed.
		lst_chksum = new MuiListInput(this, new RefIntVar(state.chksum ? 1 : 0), frases, "Serial Checksum", MuiStyle.intWidth, true, 0);
		lst_chksum.addItem(frases, "Disabled", 0);
		lst_chksum.addItem(frases, "Enabled", 1);
		lst_chksum.fixVar();
		lst_chksum.setTip(frases, "Select whether to use the camera's checksum feature, for more robust serial communication.");

		// Identification fields start from the current state strings and are refreshed by
		// setMuiInput; setMuiDisable keeps them read-only.
		txt_microVersion = new MuiTextInput(this, frases, "Micro Version", null, new RefStringVar(state.microVersion), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);

		txt_fpgaVersion = new MuiTextInput(this, frases, "FPGA Version", null, new RefStringVar(state.fpgaVersion), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);

		txt_intenseVersion = new MuiTextInput(this, frases, "I.I. FPGA Version", "Image Intensifier FPGA Version", new RefStringVar(state.intenseVersion), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);

		txt_serial = new MuiTextInput(this, frases, "Serial #", null, new RefStringVar(state.serial), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);

		ni_pcbTemp = new MuiNumInput(this, frases, "PCB Temperature", null, new RefDblVar(state.pcbTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 3);

		// Second widget on state.pcbTemp with its own RefDblVar, so setMuiInput updates both and
		// neither one changes when the other does.
		ni_pcbTemp2 = new MuiNumInput(this, frases, "PCB Temperature", null, new RefDblVar(state.pcbTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 3);

		ni_ccdTemp = new MuiNumInput(this, frases, "CCD Temperature", null, new RefDblVar(state.ccdTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 3);

		ni_ccdTemp2 = new MuiNumInput(this, frases, "CCD Temperature", null, new RefDblVar(state.ccdTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 11);

		ni_sinkTemp = new MuiNumInput(this, frases, "Heat Sink Temp.", "Heat Sink Temperature", new RefDblVar(state.sinkTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 3);

		ni_sinkTemp2 = new MuiNumInput(this, frases, "Heat Sink Temp.", "Heat Sink Temperature", new RefDblVar(state.sinkTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 11);

		ni_aveVideo = new MuiNumInput(this, frases, "Mean Video Value", null, new RefIntVar(state.aveVideo), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 11);

		ni_peakVideo = new MuiNumInput(this, frases, "Peak Video Value", null, new RefIntVar(state.peakVideo), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 11);

		txt_buildDate = new MuiTextInput(this, frases, "Build Date", null, new RefStringVar(state.buildDate), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);

		txt_buildCode = new MuiTextInput(this, frases, "Build Code", null, new RefStringVar(state.buildCode), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);

		// The calibration fields start empty; setMuiInput fills them with the factory counts as
		// "cal0/cal40" text.
		txt_adcCalibration = new MuiTextInput(this, frases, "ADC Calibration", null, new RefStringVar(""), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);

		txt_dacCalibration = new MuiTextInput(this, frases, "DAC Calibration", null, new RefStringVar(""), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);

		txt_microVersion.setTip(frases, TIP_CAM_INFO + "  " + TIP_CAM_HELP);
		txt_fpgaVersion.setTip(frases, TIP_CAM_INFO + "  " + TIP_CAM_HELP);
		txt_intenseVersion.setTip(frases, TIP_CAM_INFO + "  " + TIP_CAM_HELP);
		txt_serial.setTip(frases, TIP_CAM_INFO + "  " + TIP_CAM_HELP);

		ni_pcbTemp.setTip(frases, TIP_CAM_STATUS + "  " + TIP_CAM_HELP);
		ni_pcbTemp2.setTip(frases, TIP_CAM_STATUS + "  " + TIP_CAM_HELP);
		ni_ccdTemp.setTip(frases, TIP_CAM_STATUS + "  " + TIP_CAM_HELP);
		ni_ccdTemp2.setTip(frases, TIP_CAM_STATUS + "  " + TIP_CAM_HELP);
		ni_sinkTemp.setTip(frases, TIP_CAM_STATUS + "  " + TIP_CAM_HELP);
		ni_sinkTemp2.setTip(frases, TIP_CAM_STATUS + "  " + TIP_CAM_HELP);
		ni_aveVideo.setTip(frases, TIP_CAM_STATUS + "  " + TIP_CAM_HELP);
		ni_peakVideo.setTip(frases, TIP_CAM_STATUS + "  " + TIP_CAM_HELP);

		txt_buildCode.setTip(frases, TIP_CAM_INFO + "  " + TIP_CAM_HELP);
		txt_buildDate.setTip(frases, TIP_CAM_INFO + "  " + TIP_CAM_HELP);
		txt_adcCalibration.setTip(frases, TIP_CAM_INFO + "  " + TIP_CAM_HELP);
		txt_dacCalibration.setTip(frases, TIP_CAM_INFO + "  " + TIP_CAM_HELP);

		// The status buttons fill slots of arrays provided by the base panel; only
		// btn_camStatus[1] is placed in paninfo here, and setMuiDisable enables all three only
		// while the channel is open.
		btn_camUpdateID = new MuiButton(this, frases, "Update Info", MuiStyle.intWidth, 64);
		btn_camUpdateID.setTip(frases, TIP_CAM_STATUS + "  " + TIP_CAM_HELP);

		btn_camStatus[0] = new CameraControlPanel.CamStatusButton(0, this, frases, "Update Temp.", MuiStyle.intWidth, 72);
		btn_camStatus[0].setTip(frases, TIP_CAM_STATUS + "  " + TIP_CAM_HELP);

		btn_camStatus[1] = new CameraControlPanel.CamStatusButton(1, this, frases, "Update Status", MuiStyle.intWidth, 64);
		btn_camStatus[1].setTip(frases, TIP_CAM_STATUS + "  " + TIP_CAM_HELP);

		btn_camStatus[2] = new CameraControlPanel.CamStatusButton(2, this, frases, "Update Status", MuiStyle.intWidth, 72);
		btn_camStatus[2].setTip(frases, TIP_CAM_STATUS + "  " + TIP_CAM_HELP);

		// Each auto-update toggle starts off, with its own RefIntVar rather than a state value.
		on_camAutoStatus[0] = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases, "Auto", "Auto Update Temp.", true, true, 16);
		on_camAutoStatus[0].setTip(frases, "Continuously update temperature. " + TIP_CAM_HELP);

		on_camAutoStatus[1] = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases, "Auto", "Auto Update Status", true, true, 48);
		on_camAutoStatus[1].setTip(frases, "Continuously update status. " + TIP_CAM_HELP);

		on_camAutoStatus[2] = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases, "Auto", "Auto Update Status", true, true, 48);
		on_camAutoStatus[2].setTip(frases, "Continuously update status. " + TIP_CAM_HELP);

		btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, frases, "Dnload Setting", "Download Auto Analog Gain Setting", 0, 64);
		btn_camCommand[0].setTip(frases, "Retrieve and display the camera's current Auto Analog Gain settings.");

		btn_camCommand[1] = new CameraControlPanel.CamCommandButton(1, this, frases, "Dnload Setting", "Download Auto Level Setting", 0, 64);
		btn_camCommand[1].setTip(frases, "Retrieve and display the camera's current Auto Light settings.");

		btn_camCommand[5] = new CameraControlPanel.CamCommandButton(5, this, frases, "Dnload Setting", "Download Auto EM Gain Setting", 0, 131072);
		btn_camCommand[5].setTip(frases, "Retrieve and display the camera's current Auto EM Gain settings.");

		btn_camCommand[2] = new CameraControlPanel.CamCommandButton(2, this, frases, "Micro Reset", MuiStyle.intWidth, 32832);
		btn_camCommand[2].setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		btn_camCommand[7] = new CameraControlPanel.CamCommandButton(7, this, frases, "Camera Reset", MuiStyle.intWidth, 32832);
		btn_camCommand[7].setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		btn_camCommand[4] = new CameraControlPanel.CamCommandButton(4, this, frases, "Reset", "Reset High Temp. Trip", 0, 131072);
		btn_camCommand[4].setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		btn_camCommand[6] = new CameraControlPanel.CamCommandButton(6, this, frases, "Single Exposure", MuiStyle.intWidth, 32832);
		btn_camCommand[6].setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		btn_camCommand[3] = new CameraControlPanel.CamCommandButton(3, this, frases, "Abort Exp", "Abort Exposure", 0, 64);
		btn_camCommand[3].setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		btn_maxautoroi = new MuiButton(this, frases, "Max ROI", "Max Auto ROI", 64);

		ni_exposure = new MuiNumInput(this, frases, "Exposure", null, new RefDblVar(state.exposure), null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0D), MuiStyle.intWidth, 1414594560);

		ni_exposure.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		ni_exposureLong = new MuiNumInput(this, frases, "Exposure", "Exposure, Long", new RefDblVar(state.exposureLong), null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0D), MuiStyle.intWidth, -732889088);

		ni_exposureLong.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		// The 0..IntX.mask(12) bound is replaced two lines later by setEmGainConfiguration, which
		// also builds the slider ticks and needs ni_emGain to exist first.
		ni_emGain = new MuiNumInput(this, frases, "EM Gain", null, new RefIntVar(state.emGain), new MoiConstraintLong(0L, IntX.mask(12)), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 1146159104);

		ni_emGain.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		// With these arguments the EM gain slider gets 18 ticks labelled every 1000, and no tick
		// is coloured because -1 disables both highlight thresholds.
		setEmGainConfiguration(0, 4095, 250, 1000, -1, -1);

		lst_analogGain = new MuiListInput(this, new RefIntVar(state.analogGain), frases, "Analog Gain", MuiStyle.intWidth, true, 0);
		lst_analogGain.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		ni_chipGain = new MuiNumInput(this, frases, "Analog Gain", null, new RefDblVar(state.chipGain), null, new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(1.0D), MuiStyle.intWidth, 1414594560);

		ni_chipGain.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);
		ni_chipGain.setUnits(frases, "dB");

		ni_digitalGain = new MuiNumInput(this, frases, "Digital Gain", null, new RefDblVar(state.digitalGain), null, new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(1.0D), MuiStyle.intWidth, 1414594560);

		ni_digitalGain.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);
		ni_digitalGain.setUnits(frases, "dB");

		// lst_gammaProc and dox_gammaProc both start from state.gammaProc; getMuiInput reads only
		// the one that fired, so the other cannot overwrite the change with its old value.
		lst_gammaProc = new MuiListInput(this, new RefIntVar(state.gammaProc), frases, "Gamma", MuiStyle.intWidth, true, 0);
		lst_gammaProc.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		dox_gammaProc = new MuiDoxInput(this, new RefIntVar(state.gammaProc), -1, true, 48);

		dox_gammaProc.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		lst_patternProc = new MuiListInput(this, new RefIntVar(state.patternProc), frases, "Test Pattern", MuiStyle.intWidth, true, 0);
		lst_patternProc.addItem(frases, "Disabled", 0);
		lst_patternProc.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		lst_frameRate = new MuiListInput(this, new RefIntVar(state.frameRate), frases, "Frame Rate", MuiStyle.intWidth, true, 262144);
		lst_frameRate.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		// Partner of lst_frameRate on state.frameRate, read by getMuiInput only when it fires or
		// on a full read.
		dox_frameRate = new MuiDoxInput(this, new RefIntVar(state.frameRate), -1, true, 48);

		dox_frameRate.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		lst_videoMode = new MuiListInput(this, new RefIntVar(state.videoMode), frases, "Readout Mode", MuiStyle.intWidth, true, 0);
		// The item value is the character code of 'c', not a small index.
		lst_videoMode.addItem(frases, "Live", 'c');
		lst_videoMode.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		lst_trigPolarity = new MuiListInput(this, new RefIntVar(state.trigPolarity), frases, "Trigger Polarity", MuiStyle.intWidth, true, 0);
		lst_trigPolarity.addItem(frases, "Rising Edge", 0);
		lst_trigPolarity.addItem(frases, "Falling Edge", 1);
		lst_trigPolarity.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		// lst_tecState and on_tecState share state.tecState; fixVar runs after both items are
		// added.
		lst_tecState = new MuiListInput(this, new RefIntVar(state.tecState), frases, "TE Cooler", MuiStyle.intWidth, true, 0);
		lst_tecState.addItem(frases, "Enabled", 1);
		lst_tecState.addItem(frases, "Disabled", 0);
		lst_tecState.fixVar();
		lst_tecState.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		on_tecState = new MuiOnInput(this, new RefIntVar(state.tecState), -1, 1, frases, "TE Cooler Enabled", true, true, 48);

		on_tecState.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		ni_tecSetpoint = new MuiNumInput(this, frases, "TEC Setpoint", null, new RefDblVar(state.tecSetpoint), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), new MoiIncDecDbl(1.0D), MuiStyle.intWidth, 1414594560);

		ni_tecSetpoint.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		on_aecState = new MuiOnInput(this, new RefIntVar(state.aecState), -1, 1, frases, "Auto Level Control", "Auto Level Control", true, true, 48);

		on_aecState.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		on_aecState2 = new MuiOnInput(this, new RefIntVar(state.aecState), -1, 1, frases, "Auto Level Control", "Auto Level Control", true, true, 48);

		on_aecState2.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		on_agcState = new MuiOnInput(this, new RefIntVar(state.agcState), -1, 1, frases, "Auto", "Auto Gain Control", true, true, 48);

		on_agcState.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		ni_aecSpeed = new MuiNumInput(this, frases, "ALC Speed", null, new RefIntVar(state.aecSpeed), null, new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664);

		ni_aecSpeed.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		ni_agcSpeed = new MuiNumInput(this, frases, "AGC Speed", null, new RefIntVar(state.agcSpeed), null, new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664);

		ni_agcSpeed.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		ni_axcLevel = new MuiNumInput(this, frases, "ALC Level", null, new RefIntVar(state.axcLevel), null, new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664);

		ni_axcLevel.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		lst_badPixelProc = new MuiListInput(this, new RefIntVar(state.badPixelProc), frases, "Bad Pixel", MuiStyle.intWidth, true, 0);
		lst_badPixelProc.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		lst_mirrorProc = new MuiListInput(this, new RefIntVar(state.mirrorProc), frases, "Mirror", MuiStyle.intWidth, true, 0);
		lst_mirrorProc.addItem(frases, "Off", 0);
		lst_mirrorProc.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		on_invertProc = new MuiOnInput(this, new RefIntVar(state.invertProc), -1, 1, frases, "Video Invert", true, true, 48);

		on_invertProc.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		on_sharpenProc = new MuiOnInput(this, new RefIntVar(state.sharpenProc), -1, 1, frases, "Sharpen", true, true, 48);

		on_sharpenProc.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		on_binningProc = new MuiOnInput(this, new RefIntVar(state.binningProc), -1, 1, frases, "2x2 Binning", true, true, 48);

		on_binningProc.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		on_edgeProc = new MuiOnInput(this, new RefIntVar(state.edgeProc), -1, 1, frases, "Edge +", true, true, 48);

		on_edgeProc.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		on_contrastProc = new MuiOnInput(this, new RefIntVar(state.contrastProc), -1, 1, frases, "Contrast +", true, true, 48);

		on_contrastProc.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		on_aieState = new MuiOnInput(this, new RefIntVar(state.aieState), -1, 1, frases, "Active Image Enhancement", true, true, 48);

		on_aieState.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		// Both ALC targets are bounded to 0..100, shown without decimals and with a % unit.
		ni_autoPeak = new MuiNumInput(this, frases, "ALC from Peak", null, new RefDblVar(state.autoPeak), new MoiConstraintDbl(0.0D, 100D), new MoiStrDbl(102, 0, MuiStyle.intWidth), new MoiIncDecDbl(1.0D), MuiStyle.intWidth, 1414594560);

		ni_autoAve = new MuiNumInput(this, frases, "ALC from Mean", null, new RefDblVar(state.autoAve), new MoiConstraintDbl(0.0D, 100D), new MoiStrDbl(102, 0, MuiStyle.intWidth), new MoiIncDecDbl(1.0D), MuiStyle.intWidth, 1414594560);

		ni_autoPeak.setUnits(frases, "%");
		ni_autoAve.setUnits(frases, "%");

		ni_autoPeak.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);
		ni_autoAve.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		lst_autoRoi = new MuiListInput(this, new RefIntVar(state.autoRoi), frases, "AGC/AEC ROI", MuiStyle.intWidth, true, 0);
		lst_autoRoi.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		lst_autoRoiGain = new MuiListInput(this, new RefIntVar(state.autoRoiGain), frases, "ROI Highlight", MuiStyle.intWidth, true, 0);
		lst_autoRoiGain.addItem(frases, "None", 0);
		lst_autoRoiGain.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		// Offsets run from 0 to one AUTOROIMOD short of the sensor edge, with AUTOROIMOD as both
		// the constraint modulus and the spin step, so a ROI of at least one step always fits.
		ni_autoRoiLeft = new MuiNumInput(this, frases, "ROI X Offset", "Auto ROI X Offset", new RefIntVar(state.autoRoiLeft), new MoiConstraintLongMod(0L, state.MAXWIDTH - state.AUTOROIMOD, state.AUTOROIMOD), new MoiStrLong(10), new MoiIncDecLong(state.AUTOROIMOD), MuiStyle.intWidth, 1614872576);

		ni_autoRoiTop = new MuiNumInput(this, frases, "ROI Y Offset", "Auto ROI Y Offset", new RefIntVar(state.autoRoiTop), new MoiConstraintLongMod(0L, state.MAXHEIGHT - state.AUTOROIMOD, state.AUTOROIMOD), new MoiStrLong(10), new MoiIncDecLong(state.AUTOROIMOD), MuiStyle.intWidth, 1614872576);

		ni_autoRoiLeft.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);
		ni_autoRoiTop.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		// Widths and heights run from one AUTOROIMOD step up to the full sensor size.
		ni_autoRoiWidth = new MuiNumInput(this, frases, "ROI X Width", "Auto ROI X Offset", new RefIntVar(state.autoRoiWidth), new MoiConstraintLongMod(state.AUTOROIMOD, state.MAXWIDTH, state.AUTOROIMOD), new MoiStrLong(10), new MoiIncDecLong(state.AUTOROIMOD), MuiStyle.intWidth, 1078001664);

		ni_autoRoiHeight = new MuiNumInput(this, frases, "ROI Y Height", "Auto ROI Y Offset", new RefIntVar(state.autoRoiHeight), new MoiConstraintLongMod(state.AUTOROIMOD, state.MAXHEIGHT, state.AUTOROIMOD), new MoiStrLong(10), new MoiIncDecLong(state.AUTOROIMOD), MuiStyle.intWidth, 1078001664);

		ni_autoRoiWidth.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);
		ni_autoRoiHeight.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		ni_trigDelay = new MuiNumInput(this, frases, "Trigger Delay", null, new RefDblVar(state.trigDelay), null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 1, 1), new MoiIncDecDbl(1.0D), MuiStyle.intWidth, 1414594560);

		ni_trigDelay.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		ni_framePeriod = new MuiNumInput(this, frases, "Frame Period", null, new RefDblVar(state.framePeriod), null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 0x20003, 2, 2), new MoiIncDecDbl(1.0D), MuiStyle.intWidth, 1078001664);

		ni_framePeriod.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		ni_framePeriodLong = new MuiNumInput(this, frases, "Frame Period", "Frame Period, Long", new RefDblVar(state.framePeriodLong), null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 0x20003, 2, 2), new MoiIncDecDbl(1.0D), MuiStyle.intWidth, 1078001664);

		ni_framePeriodLong.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		dox_nucState = new MuiDoxInput(this, new RefIntVar(state.nucState), -1, true, 48);
		dox_nucState.addHead(frases, "NUC State:", "NUC State: ", null, 0, true);
		dox_nucState.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		lst_roicGain = new MuiListInput(this, new RefIntVar(state.roicGain), frases, "Analog Gain", MuiStyle.intWidth, true, 0);
		lst_roicGain.addItem(frases, "High", 1);
		lst_roicGain.addItem(frases, "Low", 0);
		lst_roicGain.fixVar();
		lst_roicGain.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		lst_fanControl = new MuiListInput(this, new RefIntVar(state.fanControl), frases, "TEC Fan", MuiStyle.intWidth, true, 0);
		lst_fanControl.addItem(frases, "Enabled", 1);
		lst_fanControl.addItem(frases, "Disabled", 0);
		lst_fanControl.fixVar();
		lst_fanControl.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		on_fanControl = new MuiOnInput(this, new RefIntVar(state.fanControl), -1, 1, frases, "TEC Fan Enabled", true, true, 48);

		on_fanControl.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		lst_pixelClk = new MuiListInput(this, new RefIntVar(state.pixelClk), frases, "Readout Clock", MuiStyle.intWidth, true, 0);
		lst_pixelClk.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		// The left edge stops MINWIDTH short of MAXWIDTH so a minimum-width AOI always fits; the
		// spin step is MODWIDTH and the field is half the usual width.
		ni_aoiLeft = new MuiNumInput(this, frases, "AOI  Left", "AOI Left", new RefIntVar(state.aoiLeft), new MoiConstraintLongMod(0L, state.MAXWIDTH - state.MINWIDTH, state.MODWIDTH), new MoiStrLong(10), new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth / 2, 1078001664);

		// Width runs from 1 to MAXWIDTH in MODWIDTH steps; setStateConstraintsAoi later raises it
		// to at least MINWIDTH and fits it beside aoiLeft.
		ni_aoiWidth = new MuiNumInput(this, frases, "Width", "AOI Width", new RefIntVar(state.aoiWidth), new MoiConstraintLongMod(1L, state.MAXWIDTH, state.MODWIDTH), new MoiStrLong(10), new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth / 2, 1078001664);

		ni_aoiTop = new MuiNumInput(this, frases, "Top", "AOI Top", new RefIntVar(state.aoiTop), new MoiConstraintLongMod(0L, state.MAXHEIGHT - state.MINHEIGHT, state.MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong(state.MODHEIGHT), MuiStyle.intWidth / 2, 1078001664);

		ni_aoiHeight = new MuiNumInput(this, frases, "Height", "AOI Height", new RefIntVar(state.aoiHeight), new MoiConstraintLongMod(1L, state.MAXHEIGHT, state.MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong(state.MODHEIGHT), MuiStyle.intWidth / 2, 1078001664);

		ni_aoiLeft.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);
		ni_aoiTop.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);
		ni_aoiWidth.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);
		ni_aoiHeight.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		// btn_maxaoi is handled in muiAction, which resets subsample and the AOI to the full
		// sensor.
		btn_maxaoi = new MuiButton(this, frases, "Max Resolution", 64);

		// maxframeperiod
		on_maxFramePeriod = new MuiOnInput(this, new RefIntVar(state.maxFramePeriod), -1, 1, frases, "Use", "Use Frame Rate", false, true, 48);

		// Second toggle on state.maxFramePeriod; getMuiInput reads whichever member of the pair
		// fired.
		on_maxFramePeriod2 = new MuiOnInput(this, new RefIntVar(state.maxFramePeriod), -1, 1, frases, "Use", "Use Frame Rate", false, true, 48);

		on_maxFramePeriod.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);
		on_maxFramePeriod2.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		lst_subsample = new MuiListInput(this, new RefIntVar(state.subsample), frases, "Subsample", MuiStyle.intWidth, true, 0);
		// 0x101 packs 1 into both bytes: setStateConstraintsAoi takes the high byte as the
		// horizontal step and the low byte as the vertical step, so Disabled means a step of 1
		// each way, the same value btn_maxaoi writes.
		lst_subsample.addItem(frases, "Disabled", 0x101);
		lst_subsample.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		on_hdrGain = new MuiOnInput(this, new RefIntVar(state.hdrGain), -1, 1, frases, "High Dynamic Range", true, true, 48);

		on_hdrGain.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		on_preampGain = new MuiOnInput(this, new RefIntVar(state.preampGain), -1, 1, frases, "High Preamp Gain", true, true, 48);

		on_preampGain.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		// Status display for state.tempTrip: 0 shows an empty entry and 1 shows OVER TEMP;
		// setMuiDisable keeps it read-only.
		lst_tempTrip = new MuiListInput(this, new RefIntVar(state.tempTrip), frases, "Temp Warning", MuiStyle.intWidth, false, -2147483640);
		lst_tempTrip.addItem(frases, "", 0);
		lst_tempTrip.addItem(frases, "OVER TEMP", 1);
		lst_tempTrip.setTip(frases, TIP_CAM_STATUS + "  " + TIP_CAM_HELP);

		lst_readoutMode = new MuiListInput(this, new RefIntVar(state.readoutMode), frases, "Readout Mode", MuiStyle.intWidth, true, 0);
		lst_readoutMode.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		// agc rate
		ni_agcRate = new MuiNumInput(this, frases, "AGC Rate", null, new RefIntVar(state.agcRate), null, new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664);

		// ni_agcRate is paired with on_agcRateUse, the toggle labelled Dflt; both are copied into
		// the state on every read.
		ni_agcRate.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		on_agcRateUse = new MuiOnInput(this, new RefIntVar(state.agcRateUse), -1, 1, frases, "Dflt", "Use AGC Rate Default", false, true, 48);

		on_agcRateUse.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		// Display of state.agcMax bounded to 0..1023; setMuiDisable keeps it read-only.
		ni_agcMax = new MuiNumInput(this, frases, "AGC Max Level", null, new RefIntVar(state.agcMax), new MoiConstraintLong(0L, 1023L), new MoiStrLong(10), null, MuiStyle.intWidth, false, 1078001664);

		ni_agcMax.setTip(frases, TIP_CAM_INFO + "  " + TIP_CAM_HELP);

		// reg
		btn_rawread = new MuiButton(this, frases, "Read Register", MuiStyle.intWidth, 32832);
		// Register tools are enabled only while the channel is open; muiAction sends their events
		// to muiActionRegs instead of the normal input path.
		btn_rawreadsys = new MuiButton(this, frases, "Read System Status", MuiStyle.intWidth, 32832);
		btn_rawwrite = new MuiButton(this, frases, "Write Register", MuiStyle.intWidth, 32832);
		btn_rawdump = new MuiButton(this, frases, "Dump Registers", MuiStyle.intWidth, 32832);

		// Address 0..255 in hex with step 1; with on_autoReadReg on, entering an address reads
		// that register into ni_rawdata at once.
		ni_rawadrs = new MuiNumInput(this, frases, "Register Adrs", null, new RefIntVar(0), new MoiConstraintLongMod(0L, 255L, 1L), new MoiStrLong(16, 255L, true), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);

		// Data 0..255 in hex; with on_autoRiteReg on, entering a value writes it to the register
		// in ni_rawadrs.
		ni_rawdata = new MuiNumInput(this, frases, "Register Data", null, new RefIntVar(0), new MoiConstraintLong(0L, 255L), new MoiStrLong(16, 255L, true), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);

		// Starts on (RefIntVar(1)), so address entry triggers a read until the user clears it.
		on_autoReadReg = new MuiOnInput(this, new RefIntVar(1), -1, 1, frases, "Auto", "Auto Read upon Adrs Entry", true, true, 16);

		on_autoRiteReg = new MuiOnInput(this, new RefIntVar(1), -1, 1, frases, "Auto", "Auto Write upon Data Entry", true, true, 16);

		on_autoReadReg.setTip(frases, "Auto Read upon entry of Register Adrs");
		on_autoRiteReg.setTip(frases, "Auto Write upon entry of Register Data");

		// Two toggles on state.longExpMode; setMuiInput updates both and getMuiInput reads the one
		// that fired.
		on_longExp1 = new MuiOnInput(this, new RefIntVar(state.longExpMode), -1, 1, frases, "Long", "Long Exposure", true, true, 48);

		on_longExp2 = new MuiOnInput(this, new RefIntVar(state.longExpMode), -1, 1, frases, "Long", "Long Exposure", true, true, 48);

		String expModeTipString = "Long exposure mode is only available in conjunction with Low Aanalog Gain, it is not available in Auto Level mode, and forces Digital Gain to 0 dB.";

		on_longExp1.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP + " " + expModeTipString);
		on_longExp2.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP + " " + expModeTipString);

		// Gate delay, width and rate feed setStateConstraintsGate, which keeps delay plus width
		// within the period.
		ni_gateDelay = new MuiNumInput(this, frases, "Gate Delay", null, new RefDblVar(state.gateDelay), null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 0x20007, 1, 1), new MoiIncDecDbl(1.0D), MuiStyle.intWidth, 1078001664);

		ni_gateWidth = new MuiNumInput(this, frases, "Gate Width", null, new RefDblVar(state.gateWidth), null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 0x20007, 1, 1), new MoiIncDecDbl(1.0D), MuiStyle.intWidth, 1078001664);

		ni_gatePeriod = new MuiNumInput(this, frases, "Gate Rate", null, new RefDblVar(state.gatePeriod), null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 0x20003, 1, 1), new MoiIncDecDbl(1.0D), MuiStyle.intWidth, 1078001664);

		ni_gateDelay.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);
		ni_gateWidth.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);
		ni_gatePeriod.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		// Each gating mode is stored in state.gateState as a character code: 'C', 'I' or 'X'.
		dox_gateState = new MuiDoxInput(this, new RefIntVar(state.gateState), -1, true, 48);
		dox_gateState.addItem(frases, "CW Gating", "CW Gating", 'C', true);
		dox_gateState.addItem(frases, "Internal Gating", "Internal Gating", 'I', true);
		dox_gateState.addItem(frases, "External Gating", "External Gating", 'X', true);
		dox_gateState.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		// The single item drives bit 0b001 of state.gateMode.
		gon_gateMode = new MuiGOnInput(this, new RefIntVar(state.gateMode), true, 131120);
		gon_gateMode.addItem(frases, "Jitter Correction", 0b001, 0b001, true);
		gon_gateMode.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		// Per-AOI widgets exist only when the state has AOI arrays. Left and width widgets are
		// sized from aoiWidths but also index aoiLefts, so aoiLefts must be at least as long as
		// aoiWidths.
		if (state.aoiWidths.length > 0) {

			ni_aoiWidths = new MuiNumInput[state.aoiWidths.length];
			ni_aoiLefts = new MuiNumInput[state.aoiWidths.length];

			for (int i = 0; i < state.aoiWidths.length; i++) {

				// AOI i is labelled i+1; lefts run 0..MAXWIDTH-MODWIDTH, widths
				// MINWIDTH..MAXWIDTH, both in MODWIDTH steps.
				ni_aoiLefts[i] = new MuiNumInput(this, frases, "AOI " + (i + 1) + " Left", null, new RefIntVar(state.aoiLefts[i]), new MoiConstraintLong(0L, state.MAXWIDTH - state.MODWIDTH), new MoiStrLong(10), new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth * 4 / 8, -1069481952);

				ni_aoiWidths[i] = new MuiNumInput(this, frases, "AOI " + (i + 1) + " Width", null, new RefIntVar(state.aoiWidths[i]), new MoiConstraintLong(state.MINWIDTH, state.MAXWIDTH), new MoiStrLong(10), new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth * 4 / 8, -1069465568);

				ni_aoiLefts[i].setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);
				ni_aoiWidths[i].setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);
			}

		}

		// Same pattern for the vertical edge: aoiTops must be at least as long as aoiHeights.
		if (state.aoiHeights.length > 0) {

			ni_aoiHeights = new MuiNumInput[state.aoiHeights.length];
			ni_aoiTops = new MuiNumInput[state.aoiHeights.length];

			for (int i = 0; i < state.aoiHeights.length; i++) {

				ni_aoiTops[i] = new MuiNumInput(this, frases, "AOI " + (i + 1) + " Top", null, new RefIntVar(state.aoiTops[i]), new MoiConstraintLong(0L, state.MAXHEIGHT - state.MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong(state.MODHEIGHT), MuiStyle.intWidth * 4 / 8, -1069481952);

				ni_aoiHeights[i] = new MuiNumInput(this, frases, "AOI " + (i + 1) + " Height", null, new RefIntVar(state.aoiHeights[i]), new MoiConstraintLong(state.MINHEIGHT, state.MAXHEIGHT), new MoiStrLong(10), new MoiIncDecLong(state.MODHEIGHT), MuiStyle.intWidth * 4 / 8, -1069465568);

				ni_aoiTops[i].setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);
				ni_aoiHeights[i].setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);
			}
		}

		// One Use toggle per AOI; the constraint code skips every AOI whose flag is 0.
		if (state.aoiFlags.length > 0) {
			gon_aoiFlags = new MuiGOnInput[state.aoiFlags.length];

			for (int i = 0; i < state.aoiFlags.length; i++) {
				gon_aoiFlags[i] = new MuiGOnInput(this, new RefIntVar(state.aoiFlags[i]), true, 131120);
				// The item sets and tests bit 1 of the AOI's flag value.
				gon_aoiFlags[i].addItem(frases, "Use", "Use, AOI " + (i + 1), 1, 1, true);
				gon_aoiFlags[i].setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);
			}
		}

		// AOI mode is stored as the character code 'a' or 't'.
		dox_aoiMode = new MuiDoxInput(this, new RefIntVar(state.aoiMode), -1, true, 48);
		dox_aoiMode.addItem(frases, "AOI+Binning+FVB", null, 'a', true);
		dox_aoiMode.addItem(frases, "Track Binning", null, 't', true);
		dox_aoiMode.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		// Starts at 0, so saves stay locked until the user unlocks them.
		on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases, "Unlock Saves", true, true, 48);

		on_saveEepromEnable.setTip(frases, "A write-protect for the Store/Restore Settings buttons, preventing unintentional modification of previously saved settings.");

		btn_saveEeprom[0] = new CameraControlPanel.CamSaveEepromButton(0, this, frases, "Store User Settings", 0, 64);

		btn_saveEeprom[0].setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0, this, frases, "Restore Factory Settings", 0, 64);

		btn_camPresets[0].setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		ni_agmLGExposure = new MuiNumInput(this, frases, "AGM Exposure at L.G.", null, new RefDblVar(state.agmLGExposure), null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0D), MuiStyle.intWidth, 1414594560);

		ni_agmHGExposure = new MuiNumInput(this, frases, "AGM Exposure at H.G.", null, new RefDblVar(state.agmHGExposure), null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0D), MuiStyle.intWidth, 1414594560);

		ni_agmLGExposure.setTip(frases, "Upon switch to low gain, set exposure ... " + " " + TIP_CAM_SETTING + "\t" + TIP_CAM_HELP);

		ni_agmHGExposure.setTip(frases, "Upon switch to high gain, set exposure ... " + " " + TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		ni_agmHGAtDigGain = new MuiNumInput(this, frases, "AGM H.G. at Dig. Gain", null, new RefDblVar(state.agmHGAtDigGain), null, new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(1.0D), MuiStyle.intWidth, 1414594560);

		ni_agmHGAtDigGain.setTip(frases, "Switch to high gain upon digital gain threshold ... " + " " + TIP_CAM_SETTING + "\t" + TIP_CAM_HELP);
		ni_agmHGAtDigGain.setUnits(frases, "dB");

		// setStateConstraintsContrast keeps contrastLo below contrastHi.
		ni_contrastLo = new MuiNumInput(this, frases, "Contrast Low Level", null, new RefIntVar(state.contrastLo), new MoiConstraintLong(0L, 4095L), new MoiStrLong(10), new MoiIncDecLong(16L), MuiStyle.intWidth, 1614872576);

		// setStateConstraintsContrast reads this widget's maximum and step at run time, so
		// changing the constraint or step here also changes that rule.
		ni_contrastHi = new MuiNumInput(this, frases, "Contrast High Level", null, new RefIntVar(state.contrastHi), new MoiConstraintLongMod(15L, 4095L, 15L), new MoiStrLong(10), new MoiIncDecLong(16L), MuiStyle.intWidth, 1614872576);

		ni_contrastLo.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);
		ni_contrastHi.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		dox_procState = new MuiDoxInput(this, new RefIntVar(state.procState), -1, true, 16432);

		dox_procState.addHead(frases, "Process State:", null, "Process State: ", 0, true);
		dox_procState.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		// Spot threshold 0..1023 in a field three quarters of the usual width.
		ni_procThreshold = new MuiNumInput(this, frases, "Spot Threshold", null, new RefIntVar(state.procThreshold), new MoiConstraintLong(0L, 1023L), new MoiStrLong(10), new MoiIncDecLong(1L), (MuiStyle.intWidth * 3) / 4, 1614872576);

		ni_procThreshold.setTip(frases, TIP_CAM_SETTING + "  " + TIP_CAM_HELP);

		// Port panel: one right-aligned column with the serial parameters, control mode, retries,
		// checksum, logging and export; the last two get extra vertical spacing.
		panport = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
		AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, lst_chksum);
		AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

		// paninfo1 holds identification text, paninfo2 the CCD temperature, and paninfo stacks
		// both above btn_camStatus[1]; harvestCameraInfo snapshots paninfo.
		paninfo1 = new MuiPanel(new GridBagLayout());
		paninfo2 = new MuiPanel(new GridBagLayout());
		paninfo = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(paninfo1, 0, -1, 1, 1, GridBagConstraints.EAST, txt_microVersion);
		AwtX.gridBagAdd(paninfo1, 0, -1, 1, 1, GridBagConstraints.EAST, txt_fpgaVersion);
		AwtX.gridBagAdd(paninfo1, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);
		AwtX.gridBagAdd(paninfo1, 0, -1, 1, 1, GridBagConstraints.EAST, txt_buildDate);
		AwtX.gridBagAdd(paninfo1, 0, -1, 1, 1, GridBagConstraints.EAST, txt_buildCode);
		AwtX.gridBagAdd(paninfo2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ccdTemp);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, paninfo1);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, paninfo2);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camStatus[1]);

		// Address and data span three columns; the read and write buttons take two columns of
		// paninput with their Auto toggles in column 2.
		panregs = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panregs, 0, -1, 3, 1, 0.0D, 0.0D, GridBagConstraints.EAST, ni_rawadrs);
		AwtX.gridBagAdd(panregs, 0, -1, 3, 1, 0.0D, 0.0D, GridBagConstraints.EAST, ni_rawdata);
		MuiPanel paninput = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(paninput, 0, -1, 2, 1, 0D, 0D, GridBagConstraints.EAST, btn_rawread, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(paninput, 2, -1, 1, 1, 0D, 0D, GridBagConstraints.EAST, on_autoReadReg, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(paninput, 0, -1, 2, 1, 0D, 0D, GridBagConstraints.EAST, btn_rawwrite);
		AwtX.gridBagAdd(paninput, 2, -1, 1, 1, 0D, 0D, GridBagConstraints.EAST, on_autoRiteReg);
		AwtX.gridBagAdd(paninput, 0, -1, 2, 1, 0D, 0D, GridBagConstraints.EAST, btn_rawreadsys);
		AwtX.gridBagAdd(paninput, 0, -1, 2, 1, 0D, 0D, GridBagConstraints.EAST, btn_rawdump, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panregs, 0, -1, 3, 3, 1D, 0.0D, GridBagConstraints.EAST, paninput);

	}

	/**
	 * Refreshes widget enablement, opens the channel, and if that succeeds while the port card is
	 * showing, moves to the Gain card and opens the expansion flip.
	 */
	public void showAndTell() {
		setMuiDisable(state);
		openChannel();

		try {
			// An IllegalArgumentException from the card lookups is swallowed, so the panel stays
			// on its current card.
			if (isChannelOpenOrOffline()
					&& card.getCurrentCardName().equals("Port")) {
				if (card != null) {
					card.setCard("Gain");
				}
				if (flp_panexp != null) {
					flp_panexp.setFlip(true);
				}
			}
		} catch (IllegalArgumentException ignore) {
		}
	}

	/**
	 * Snapshots the expansion flip and then every card from index 1 onward, passing panport and
	 * panregs with each call; index 0 is never passed to getCardComponent.
	 */
	@Override
	protected void harvestCameraSettings(RefString rstr, Object[] inputSnap) {
		Component components[] = { panport, panregs };
		snapSettings(rstr, inputSnap, flp_panexp, components);

		// walk the cards until the card container runs out of components
		try {
			for (int i = 1;; i++) {
				snapSettings(rstr, inputSnap, card.getCardComponent(i), components);
			}
		} catch (IllegalArgumentException ignore) {
		}
	}

	/**
	 * Snapshots only the identification panel, with no component list.
	 */
	@Override
	protected void harvestCameraInfo(RefString rstr, Object[] inputSnap) {
		RaptorClass0State state = (RaptorClass0State) RaptorClass0Control.this.state;

		snapSettings(rstr, inputSnap, paninfo, null);
	}

	/**
	 * Read-only status widgets stay inactive and only switch their display mode with the channel;
	 * action widgets are enabled only while open; the base class finishes the job.
	 */
	@Override
	protected void setMuiDisable(CameraState state1) {
		RaptorClass0State state = (RaptorClass0State) state1;
		boolean isOpen = isChannelOpenOrOffline();
		isChannelOpen();

		// For every read-only display the second argument is 3 while the channel is open and 0
		// otherwise.
		if (txt_microVersion != null) {
			txt_microVersion.setActive(false, isOpen ? 3 : 0);
		}
		if (txt_fpgaVersion != null) {
			txt_fpgaVersion.setActive(false, isOpen ? 3 : 0);
		}
		if (txt_intenseVersion != null) {
			txt_intenseVersion.setActive(false, isOpen ? 3 : 0);
		}
		if (txt_serial != null) {
			txt_serial.setActive(false, isOpen ? 3 : 0);
		}
		if (ni_pcbTemp != null) {
			ni_pcbTemp.setActive(false, isOpen ? 3 : 0);
		}
		if (ni_pcbTemp2 != null) {
			ni_pcbTemp2.setActive(false, isOpen ? 3 : 0);
		}
		if (ni_ccdTemp != null) {
			ni_ccdTemp.setActive(false, isOpen ? 3 : 0);
		}
		if (ni_ccdTemp2 != null) {
			ni_ccdTemp2.setActive(false, isOpen ? 3 : 0);
		}
		if (ni_sinkTemp != null) {
			ni_sinkTemp.setActive(false, isOpen ? 3 : 0);
		}
		if (ni_sinkTemp2 != null) {
			ni_sinkTemp2.setActive(false, isOpen ? 3 : 0);
		}

		if (ni_aveVideo != null) {
			ni_aveVideo.setActive(false, isOpen ? 3 : 0);
		}
		if (ni_peakVideo != null) {
			ni_peakVideo.setActive(false, isOpen ? 3 : 0);
		}

		if (txt_buildDate != null) {
			txt_buildDate.setActive(false, isOpen ? 3 : 0);
		}
		if (txt_buildCode != null) {
			txt_buildCode.setActive(false, isOpen ? 3 : 0);
		}
		if (txt_adcCalibration != null) {
			txt_adcCalibration.setActive(false, isOpen ? 3 : 0);
		}
		if (txt_dacCalibration != null) {
			txt_dacCalibration.setActive(false, isOpen ? 3 : 0);
		}

		if (lst_tempTrip != null) {
			lst_tempTrip.setActive(false, isOpen ? 3 : 0);
		}

		if (ni_agcMax != null) {
			ni_agcMax.setActive(false, isOpen ? 3 : 0);
		}

		if (btn_camStatus[2] != null) {
			btn_camStatus[2].setActive(isOpen, 0);
		}
		if (btn_camStatus[1] != null) {
			btn_camStatus[1].setActive(isOpen, 0);
		}
		if (btn_camStatus[0] != null) {
			btn_camStatus[0].setActive(isOpen, 0);
		}

		// The checksum list is editable only while the channel is closed, so the checksum choice
		// is fixed while a connection is open.
		if (lst_chksum != null) {
			lst_chksum.setActive(!isOpen, isOpen ? 3 : 0);
		}

		// No null checks here: the constructor always creates these register widgets.
		btn_rawreadsys.setActive(isOpen, 0);
		btn_rawread.setActive(isOpen, 0);
		btn_rawdump.setActive(isOpen, 0);
		btn_rawwrite.setActive(isOpen, 0);
		ni_rawadrs.setActive(isOpen, 0);
		ni_rawdata.setActive(isOpen, 0);
		on_autoReadReg.setActive(isOpen, 0);
		on_autoRiteReg.setActive(isOpen, 0);

		// The flip is closed while the port card shows and open on every other card.
		try {
			if (flp_panexp != null) {
				flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
			}
		} catch (IllegalArgumentException ignore) {
		}

		super.setMuiDisable(state);
	}

	/**
	 * Stacks the flagged AOIs top to bottom without overlap. shadow is the bottom edge of the
	 * previous flagged AOI, and each AOI leaves room below itself for one step of height for every
	 * flagged AOI still to come. Indexes aoiFlags by the height index, so aoiFlags must be at
	 * least as long as aoiHeights.
	 */
	private void setVerticalAoisConstraints1(Object obj, CameraState state,
			int yMin, int yModHeight, int yModTop, int checkPhase) {
		RaptorClass0State newerState = (RaptorClass0State) state;
		int shadow = 0;

		// nActive counts every flagged AOI; nActive2 counts those placed so far, so nActive -
		// nActive2 is how many still follow.
		int nActive = 0;
		int nActive2 = 0;
		for (int i = 0; i < newerState.aoiFlags.length; i++) {
			if (newerState.aoiFlags[i] != 0) nActive++;
		}

		for (int i = 0; i < newerState.aoiHeights.length; i++) {

			if (newerState.aoiFlags[i] != 0) {

				nActive2++;
				// The bottom may reach MAXHEIGHT less one step per following AOI. With MAXHEIGHT
				// 100, three flagged AOIs and a step of 4, the first AOI gets maxHeight 100 - 0 -
				// 4*2 = 92; the second, with shadow 30, gets 100 - 30 - 4 = 66, so its bottom can
				// reach 96.
				int maxHeight = newerState.MAXHEIGHT
						- shadow - yModHeight * (nActive - nActive2);
				// maxTop reserves one top step for this AOI and each following one: with 100, a
				// step of 4 and three AOIs the first gets 100 - 4*3 = 88, the second 100 - 4*2 =
				// 92.
				int maxTop = newerState.MAXHEIGHT - yModTop * (nActive - (nActive2 - 1));

				// The top is rounded down to a multiple of yModTop, capped at maxTop, then raised
				// to at least shadow so it starts below the previous AOI.
				newerState.aoiTops[i] = yModTop * (newerState.aoiTops[i] / yModTop);
				newerState.aoiTops[i] = Math.min(newerState.aoiTops[i], maxTop);
				newerState.aoiTops[i] = Math.max(newerState.aoiTops[i], shadow);

				// The height is rounded down to a multiple of yModHeight, kept at least one step,
				// and capped at maxHeight.
				newerState.aoiHeights[i] = yModHeight * (newerState.aoiHeights[i] / yModHeight);
				newerState.aoiHeights[i] = Math.max(newerState.aoiHeights[i], yModHeight);
				newerState.aoiHeights[i] = Math.min(newerState.aoiHeights[i], maxHeight);

				// When this AOI's height was edited, or on a later pass, an AOI running past
				// shadow + maxHeight keeps its height and its top moves up.
				if ((obj == ni_aoiHeights[i] || checkPhase > 0) && (newerState.aoiTops[i] + newerState.aoiHeights[i] > shadow + maxHeight)) {
					newerState.aoiTops[i] = shadow + maxHeight - newerState.aoiHeights[i];
				}
				// When this AOI's top was edited, or on a later pass, the top stays and the height
				// shrinks; on a later pass the rule above already fixed the overrun, so this one
				// only fires after a top edit.
				if ((obj == ni_aoiTops[i] || checkPhase > 0) && (newerState.aoiTops[i] + newerState.aoiHeights[i] > shadow + maxHeight)) {
					newerState.aoiHeights[i] = shadow + maxHeight - newerState.aoiTops[i];
				}

				// following AOIs must start below this one
				shadow = newerState.aoiTops[i] + newerState.aoiHeights[i];

			}

		}

	}

	/**
	 * Two passes over the flagged AOIs, first horizontally and then vertically. In pass 0 only the
	 * edge the user edited decides which side gives way; in pass 1 both rules run on every flagged
	 * AOI. Each vertical pass ends with setVerticalAoisConstraints1 to enforce the stacking.
	 */
	protected void setStateConstraintsAois(Object obj, CameraState state,
			int xMin, int xModWidth, int xModLeft,
			int yMin, int yModHeight, int yModTop) {
		RaptorClass0State newerState = (RaptorClass0State) state;

		for (int pass = 0; pass < 2; pass++) {

			// Indexes aoiFlags and aoiLefts by the width index, so both must be at least as long
			// as aoiWidths.
			for (int i = 0; i < newerState.aoiWidths.length; i++) {

				if (newerState.aoiFlags[i] != 0) {

					newerState.aoiWidths[i] = Math.max(newerState.aoiWidths[i], xMin);
					// hasElement matches when obj is any AOI's left widget, so editing one AOI's
					// left lets every flagged AOI that overruns MAXWIDTH shrink its width.
					if ((ObjectX.hasElement(ni_aoiLefts, obj) || pass > 0) && (newerState.aoiLefts[i] + newerState.aoiWidths[i] > newerState.MAXWIDTH)) {
						newerState.aoiWidths[i] = newerState.MAXWIDTH - newerState.aoiLefts[i];
					}
					// After a width edit an overrunning AOI keeps its width and its left edge
					// moves in: with MAXWIDTH 640, left 600 and width 100, left becomes 540.
					if ((ObjectX.hasElement(ni_aoiWidths, obj) || pass > 0) && (newerState.aoiLefts[i] + newerState.aoiWidths[i] > newerState.MAXWIDTH)) {
						newerState.aoiLefts[i] = newerState.MAXWIDTH - newerState.aoiWidths[i];
					}
					// Rounding is downward, so apart from the xMin floor it cannot undo the fit
					// made just above.
					newerState.aoiWidths[i] = Math.max(xMin,
							xModWidth * (newerState.aoiWidths[i] / xModWidth));
					newerState.aoiLefts[i] = Math.max(0,
							xModLeft * (newerState.aoiLefts[i] / xModLeft));

				} // if flags
			} // for i, widths

		} // for pass, widths


		// Same rules vertically, followed on each pass by the stacking step that also caps each
		// AOI's bottom below the ones after it.
		for (int pass = 0; pass < 2; pass++) {

			for (int i = 0; i < newerState.aoiHeights.length; i++) {

				if (newerState.aoiFlags[i] != 0) {

					newerState.aoiHeights[i] = Math.max(newerState.aoiHeights[i], yMin);
					if ((ObjectX.hasElement(ni_aoiTops, obj) || pass > 0) && (newerState.aoiTops[i] + newerState.aoiHeights[i] > newerState.MAXHEIGHT)) {
						newerState.aoiHeights[i] = newerState.MAXHEIGHT - newerState.aoiTops[i];
					}
					if ((ObjectX.hasElement(ni_aoiHeights, obj) || pass > 0) && (newerState.aoiTops[i] + newerState.aoiHeights[i] > newerState.MAXHEIGHT)) {
						newerState.aoiTops[i] = newerState.MAXHEIGHT - newerState.aoiHeights[i];
					}
					newerState.aoiHeights[i] = Math.max(yMin,
							yModHeight * (newerState.aoiHeights[i] / yModHeight));
					newerState.aoiTops[i] = Math.max(0,
							yModTop * (newerState.aoiTops[i] / yModTop));

				} // if flags

			} // for i, heights

			setVerticalAoisConstraints1(obj, newerState, yMin,
					yModHeight, yModTop, pass);

		} // for pass, heights

	}

	/**
	 * Only runs when delay plus width exceeds the period. Each is first clamped to the period;
	 * then the field the user did not edit gives way, and a null source runs both fixes.
	 */
	protected void setStateConstraintsGate(Object obj,
			CameraState state) {
		RaptorClass0State newerState = (RaptorClass0State) state;

		if (newerState.gateDelay + newerState.gateWidth > newerState.gatePeriod) {

			newerState.gateDelay = Math.min(newerState.gateDelay, newerState.gatePeriod);
			newerState.gateWidth = Math.min(newerState.gateWidth, newerState.gatePeriod);
			// Example: period 10, delay 4, width 8; editing the delay makes the width 10 - 4 = 6,
			// editing the width makes the delay 10 - 8 = 2.
			if (obj == ni_gateDelay || obj == null) {
				newerState.gateWidth = newerState.gatePeriod - newerState.gateDelay;
			}
			if (obj == ni_gateWidth || obj == null) {
				newerState.gateDelay = newerState.gatePeriod - newerState.gateWidth;
			}

		}

	}

	/**
	 * Takes the AOI steps from state.subsample: the high byte is the horizontal step and the low
	 * byte the vertical, each at least 1; 0x0202 gives 2 and 2, 0x0101 gives 1 and 1.
	 */
	protected void setStateConstraintsAoi(Object obj, CameraState state) {
		RaptorClass0State newerState = (RaptorClass0State) state;

		setStateConstraintsAoi(obj, state,
				Math.max(1, (newerState.subsample >> 8) & 0xff),
				Math.max(1, (newerState.subsample >> 0) & 0xff),
				false);

	}

	/**
	 * Clamps the AOI size and origin into the sensor, then fits the AOI in two passes the same way
	 * as the multi-AOI code. With sacrifice set, the vertical step becomes the current height.
	 */
	protected void setStateConstraintsAoi(Object obj, CameraState state,
			int xMod, int yMod, boolean sacrifice) {
		RaptorClass0State newerState = (RaptorClass0State) state;

		// Width and height are held within MINWIDTH..MAXWIDTH and MINHEIGHT..MAXHEIGHT; left and
		// top are held so that at least a minimum-size AOI fits.
		newerState.aoiWidth = Math.min(newerState.MAXWIDTH, Math.max(newerState.MINWIDTH, newerState.aoiWidth));
		newerState.aoiHeight = Math.min(newerState.MAXHEIGHT, Math.max(newerState.MINHEIGHT, newerState.aoiHeight));

		newerState.aoiLeft = Math.min(newerState.MAXWIDTH - newerState.MINWIDTH, Math.max(0, newerState.aoiLeft));
		newerState.aoiTop = Math.min(newerState.MAXHEIGHT - newerState.MINHEIGHT, Math.max(0, newerState.aoiTop));

		if (sacrifice) {
			yMod = newerState.aoiHeight;
		}
		// Pass 0 only reacts to the edited field; pass 1 runs every rule, and because the top rule
		// runs first, an overrun left in pass 1 is fixed by shrinking the height.
		for (int pass = 0; pass < 2; pass++) {

			newerState.aoiWidth = Math.max(newerState.aoiWidth, Math.max(xMod, 1));
			newerState.aoiHeight = Math.max(newerState.aoiHeight, Math.max(yMod, 1));

			// Example with MAXHEIGHT 512, top 400, height 200: after editing the top the height
			// becomes 112; after editing the height the top becomes 312.
			if ((obj == ni_aoiTop || pass > 0)
					&& (newerState.aoiTop + newerState.aoiHeight > newerState.MAXHEIGHT)) {
				newerState.aoiHeight = newerState.MAXHEIGHT - newerState.aoiTop;
			}

			if ((obj == ni_aoiHeight || pass > 0)
					&& (newerState.aoiTop + newerState.aoiHeight > newerState.MAXHEIGHT)) {
				newerState.aoiTop = newerState.MAXHEIGHT - newerState.aoiHeight;
			}

			// The same rule horizontally: editing the left shrinks the width, editing the width
			// moves the left.
			if ((obj == ni_aoiLeft || pass > 0)
					&& (newerState.aoiLeft + newerState.aoiWidth > newerState.MAXWIDTH)) {
				newerState.aoiWidth = newerState.MAXWIDTH - newerState.aoiLeft;
			}

			if ((obj == ni_aoiWidth || pass > 0)
					&& (newerState.aoiLeft + newerState.aoiWidth > newerState.MAXWIDTH)) {
				newerState.aoiLeft = newerState.MAXWIDTH - newerState.aoiWidth;
			}

		} // for pass

	}

	/**
	 * Keeps contrastLo strictly below contrastHi. When the high value was edited the low value
	 * drops below it; otherwise, including a null source, the high value rises above the low one.
	 * Both are then spread at least one step apart inside the high widget's range.
	 */
	protected void setStateConstraintsContrast(Object obj, CameraState state) {
		RaptorClass0State newerState = (RaptorClass0State) state;
		if (newerState.contrastLo >= newerState.contrastHi) {
			if (obj != null && obj != ni_contrastLo) {
				newerState.contrastLo = newerState.contrastHi - 1;
			} else {
				newerState.contrastHi = newerState.contrastLo + 1;
			}
			// maxCons is the high widget's upper bound and dec the step its spin control reports;
			// with a bound of 4095 and a step of 16, lo = 2000 and hi = 1990 after a low edit end
			// as 2000 and 2016.
			long maxCons = ((MoiConstraintLong) ni_contrastHi.getConstraints()).getMaxValue();
			long dec = ((RefLongVar) ((MoiIncDecLong) ni_contrastHi.getIncDec()).theAdjustment(ni_contrastHi.getStr(), ni_contrastHi.getTheVar())).get();

			// The low value is capped at maxCons - dec so the high value always has room one step
			// above it.
			newerState.contrastLo = (int) Math.max(0L, Math.min(maxCons - dec, newerState.contrastLo));
			newerState.contrastHi = (int) Math.min(maxCons, Math.max(newerState.contrastLo + dec, newerState.contrastHi));
		}
	}

	/**
	 * Copies every widget into the state; each read is null-guarded because some widgets read
	 * here, such as lst_shutterMode and the shutter delays, are not created by this constructor.
	 * Paired widgets are read only when they fired or when src is null, and the base class reads
	 * its own widgets last.
	 */
	@Override
	protected void getMuiInput(CameraState state, Object src) {
		RaptorClass0State newerState = (RaptorClass0State) state;

		if (ni_trigDelay != null) {
			newerState.trigDelay = ((RefDbl) ni_trigDelay.getTheVar()).get();
		}
		if (ni_framePeriod != null) {
			newerState.framePeriod = ((RefDbl) ni_framePeriod.getTheVar()).get();
		}
		if (ni_framePeriodLong != null) {
			newerState.framePeriodLong = ((RefDbl) ni_framePeriodLong.getTheVar()).get();
		}
		if (ni_emGain != null) {
			newerState.emGain = ((RefInt) ni_emGain.getTheVar()).get();
		}
		if (ni_agcSpeed != null) {
			newerState.agcSpeed = ((RefInt) ni_agcSpeed.getTheVar()).get();
		}
		if (ni_autoRoiHeight != null) {
			newerState.autoRoiHeight = ((RefInt) ni_autoRoiHeight.getTheVar()).get();
		}
		if (ni_autoRoiWidth != null) {
			newerState.autoRoiWidth = ((RefInt) ni_autoRoiWidth.getTheVar()).get();
		}
		if (dox_nucState != null) {
			newerState.nucState = dox_nucState.getTheVar().get();
		}
		if (dox_procState != null) {
			newerState.procState = dox_procState.getTheVar().get();
		}
		if (lst_autoRoi != null) {
			newerState.autoRoi = lst_autoRoi.getTheVar().get();
		}
		if (on_agcState != null) {
			newerState.agcState = on_agcState.getTheVar().get();
		}
		if (lst_patternProc != null) {
			newerState.patternProc = lst_patternProc.getTheVar().get();
		}
		if (lst_badPixelProc != null) {
			newerState.badPixelProc = lst_badPixelProc.getTheVar().get();
		}
		if (on_invertProc != null) {
			newerState.invertProc = on_invertProc.getTheVar().get();
		}
		if (on_sharpenProc != null) {
			newerState.sharpenProc = on_sharpenProc.getTheVar().get();
		}
		if (on_edgeProc != null) {
			newerState.edgeProc = on_edgeProc.getTheVar().get();
		}
		if (on_contrastProc != null) {
			newerState.contrastProc = on_contrastProc.getTheVar().get();
		}
		if (on_binningProc != null) {
			newerState.binningProc = on_binningProc.getTheVar().get();
		}
		if (on_aieState != null) {
			newerState.aieState = on_aieState.getTheVar().get();
		}
		if (lst_roicGain != null) {
			newerState.roicGain = lst_roicGain.getTheVar().get();
		}
		if (on_preampGain != null) {
			newerState.preampGain = on_preampGain.getTheVar().get();
		}
		if (on_hdrGain != null) {
			newerState.hdrGain = on_hdrGain.getTheVar().get();
		}
		// The list holds 1 or 0, so any other value reads as checksum off.
		if (lst_chksum != null) {
			newerState.chksum = lst_chksum.getTheVar().get() == 1;
		}
		if (lst_shutterMode != null) {
			newerState.shutterMode = lst_shutterMode.getTheVar().get();
		}
		if (lst_pixelClk != null) {
			newerState.pixelClk = lst_pixelClk.getTheVar().get();
		}
		if (dox_aoiMode != null) {
			newerState.aoiMode = dox_aoiMode.getTheVar().get();
		}
		if (lst_subsample != null) {
			newerState.subsample = lst_subsample.getTheVar().get();
		}
		if (lst_autoRoiGain != null) {
			newerState.autoRoiGain = lst_autoRoiGain.getTheVar().get();
		}
		if (ni_tecSetpoint != null) {
			newerState.tecSetpoint = ((RefDbl) ni_tecSetpoint.getTheVar()).get();
		}
		if (ni_autoRoiLeft != null) {
			newerState.autoRoiLeft = ((RefInt) ni_autoRoiLeft.getTheVar()).get();
		}
		if (ni_exposure != null) {
			newerState.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		}
		if (ni_exposureLong != null) {
			newerState.exposureLong = ((RefDbl) ni_exposureLong.getTheVar()).get();
		}
		if (ni_digitalGain != null) {
			newerState.digitalGain = ((RefDbl) ni_digitalGain.getTheVar()).get();
		}
		if (ni_agmHGAtDigGain != null) {
			newerState.agmHGAtDigGain = ((RefDbl) ni_agmHGAtDigGain.getTheVar()).get();
		}
		if (ni_aecSpeed != null) {
			newerState.aecSpeed = ((RefInt) ni_aecSpeed.getTheVar()).get();
		}
		if (ni_axcLevel != null) {
			newerState.axcLevel = ((RefInt) ni_axcLevel.getTheVar()).get();
		}
		if (ni_autoRoiTop != null) {
			newerState.autoRoiTop = ((RefInt) ni_autoRoiTop.getTheVar()).get();
		}
		if (ni_autoPeak != null) {
			newerState.autoPeak = ((RefDbl) ni_autoPeak.getTheVar()).get();
		}
		if (ni_autoAve != null) {
			newerState.autoAve = ((RefDbl) ni_autoAve.getTheVar()).get();
		}
		if (ni_shutterCloseDelay != null) {
			newerState.shutterCloseDelay = ((RefDbl) ni_shutterCloseDelay.getTheVar()).get();
		}
		if (ni_shutterOpenDelay != null) {
			newerState.shutterOpenDelay = ((RefDbl) ni_shutterOpenDelay.getTheVar()).get();
		}
		if (ni_aoiLeft != null) {
			newerState.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
		}
		if (ni_aoiWidth != null) {
			newerState.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
		}
		if (ni_aoiTop != null) {
			newerState.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
		}
		if (ni_aoiHeight != null) {
			newerState.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
		}
		if (ni_agcRate != null) {
			newerState.agcRate = ((RefInt) ni_agcRate.getTheVar()).get();
		}
		if (lst_videoMode != null) {
			newerState.videoMode = lst_videoMode.getTheVar().get();
		}
		if (lst_trigPolarity != null) {
			newerState.trigPolarity = lst_trigPolarity.getTheVar().get();
		}
		if (lst_readoutMode != null) {
			newerState.readoutMode = lst_readoutMode.getTheVar().get();
		}
		if (on_agcRateUse != null) {
			newerState.agcRateUse = on_agcRateUse.getTheVar().get();
		}
		if (ni_agcRate != null) {
			newerState.agcRate = ((RefInt) ni_agcRate.getTheVar()).get();
		}
		if (ni_gateWidth != null) {
			newerState.gateWidth = ((RefDbl) ni_gateWidth.getTheVar()).get();
		}
		if (ni_gateDelay != null) {
			newerState.gateDelay = ((RefDbl) ni_gateDelay.getTheVar()).get();
		}
		if (ni_gatePeriod != null) {
			newerState.gatePeriod = ((RefDbl) ni_gatePeriod.getTheVar()).get();
		}
		if (dox_gateState != null) {
			newerState.gateState = dox_gateState.getTheVar().get();
		}
		if (gon_gateMode != null) {
			newerState.gateMode = gon_gateMode.getTheVar().get();
		}
		if (ni_agmLGExposure != null) {
			newerState.agmLGExposure = ((RefDbl) ni_agmLGExposure.getTheVar()).get();
		}
		if (ni_agmHGExposure != null) {
			newerState.agmHGExposure = ((RefDbl) ni_agmHGExposure.getTheVar()).get();
		}
		if (ni_contrastLo != null) {
			newerState.contrastLo = ((RefInt) ni_contrastLo.getTheVar()).get();
		}
		if (ni_contrastHi != null) {
			newerState.contrastHi = ((RefInt) ni_contrastHi.getTheVar()).get();
		}
		if (ni_procThreshold != null) {
			newerState.procThreshold = ((RefInt) ni_procThreshold.getTheVar()).get();
		}
		if (lst_analogGain != null) {
			newerState.analogGain = lst_analogGain.getTheVar().get();
		}
		if (ni_chipGain != null) {
			newerState.chipGain = ((RefDbl) ni_chipGain.getTheVar()).get();
		}
		// The AOI loops take their length from the widget arrays, which were sized from the same
		// state arrays.
		if (ni_aoiHeights != null && ni_aoiTops != null) {
			for (int i = 0; i < ni_aoiHeights.length; i++) {
				if (ni_aoiTops[i] != null) {
					newerState.aoiTops[i] = ((RefInt) ni_aoiTops[i].getTheVar()).get();
				}
				if (ni_aoiHeights[i] != null) {
					newerState.aoiHeights[i] = ((RefInt) ni_aoiHeights[i].getTheVar()).get();
				}
			}
		}
		if (ni_aoiWidths != null && ni_aoiLefts != null) {
			for (int i = 0; i < ni_aoiWidths.length; i++) {
				if (ni_aoiLefts[i] != null) {
					newerState.aoiLefts[i] = ((RefInt) ni_aoiLefts[i].getTheVar()).get();
				}
				if (ni_aoiWidths[i] != null) {
					newerState.aoiWidths[i] = ((RefInt) ni_aoiWidths[i].getTheVar()).get();
				}
			}
		}
		if (gon_aoiFlags != null) {
			for (int i = 0; i < gon_aoiFlags.length; i++) {
				if (gon_aoiFlags[i] != null) {
					newerState.aoiFlags[i] = gon_aoiFlags[i].getTheVar().get();
				}
			}
		}

		// inputs sharing a state value are only read when they triggered, or on a full read
		if (src == null || src == lst_gammaProc) {
			// On a full read (src null) both members of each pair are read and the later one wins,
			// for example dox_gammaProc over lst_gammaProc.
			if (lst_gammaProc != null) {
				newerState.gammaProc = lst_gammaProc.getTheVar().get();
			}
		}
		if (src == null || src == dox_gammaProc) {
			if (dox_gammaProc != null) {
				newerState.gammaProc = dox_gammaProc.getTheVar().get();
			}
		}

		if (src == null || src == on_fanControl) {
			if (on_fanControl != null) {
				newerState.fanControl = on_fanControl.getTheVar().get();
			}
		}
		if (src == null || src == lst_fanControl) {
			if (lst_fanControl != null) {
				newerState.fanControl = lst_fanControl.getTheVar().get();
			}
		}

		if (src == null || src == on_tecState) {
			if (on_tecState != null) {
				newerState.tecState = on_tecState.getTheVar().get();
			}
		}
		if (src == null || src == lst_tecState) {
			if (lst_tecState != null) {
				newerState.tecState = lst_tecState.getTheVar().get();
			}
		}

		if (src == null || src == gon_badPixelProc) {
			if (gon_badPixelProc != null) {
				newerState.badPixelProc = gon_badPixelProc.getTheVar().get();
			}
		}
		if (src == null || src == dox_badPixelProc) {
			if (dox_badPixelProc != null) {
				newerState.badPixelProc = dox_badPixelProc.getTheVar().get();
			}
		}

		if (src == null || src == lst_mirrorProc) {
			if (lst_mirrorProc != null) {
				newerState.mirrorProc = lst_mirrorProc.getTheVar().get();
			}
		}
		if (src == null || src == gon_mirrorProc) {
			if (gon_mirrorProc != null) {
				newerState.mirrorProc = gon_mirrorProc.getTheVar().get();
			}
		}

		if (src == null || src == on_aecState) {
			if (on_aecState != null) {
				newerState.aecState = on_aecState.getTheVar().get();
			}
		}
		if (src == null || src == on_aecState2) {
			if (on_aecState2 != null) {
				newerState.aecState = on_aecState2.getTheVar().get();
			}
		}
		if (src == null || src == on_maxFramePeriod) {
			if (on_maxFramePeriod != null) {
				newerState.maxFramePeriod = on_maxFramePeriod.getTheVar().get();
			}
		}
		if (src == null || src == on_maxFramePeriod2) {
			if (on_maxFramePeriod2 != null) {
				newerState.maxFramePeriod = on_maxFramePeriod2.getTheVar().get();
			}
		}
		if (src == null || src == on_longExp1) {
			if (on_longExp1 != null) {
				newerState.longExpMode = on_longExp1.getTheVar().get();
			}
		}
		if (src == null || src == on_longExp2) {
			if (on_longExp2 != null) {
				newerState.longExpMode = on_longExp2.getTheVar().get();
			}
		}
		if (src == null || src == lst_frameRate) {
			if (lst_frameRate != null) {
				newerState.frameRate = lst_frameRate.getTheVar().get();
			}
		}
		if (src == null || src == dox_frameRate) {
			if (dox_frameRate != null) {
				newerState.frameRate = dox_frameRate.getTheVar().get();
			}
		}

		// The base class copies its own widgets after this class has filled its values.
		super.getMuiInput(state, src);

	}

	/**
	 * Pushes every state value into its widgets; paired widgets such as ni_ccdTemp and ni_ccdTemp2
	 * are both updated, so either one can be read back later.
	 */
	@Override
	protected void setMuiInput(CameraState state) {
		RaptorClass0State newerState = (RaptorClass0State) state;

		if (txt_microVersion != null) {
			txt_microVersion.updateVar(newerState.microVersion);
		}
		if (txt_fpgaVersion != null) {
			txt_fpgaVersion.updateVar(newerState.fpgaVersion);
		}
		if (txt_intenseVersion != null) {
			txt_intenseVersion.updateVar(newerState.intenseVersion);
		}
		if (txt_serial != null) {
			txt_serial.updateVar(newerState.serial);
		}
		if (txt_buildDate != null) {
			txt_buildDate.updateVar(newerState.buildDate);
		}
		if (txt_buildCode != null) {
			txt_buildCode.updateVar(newerState.buildCode);
		}
		if (txt_adcCalibration != null) {
			// The two calibration counts are shown as decimal text joined by '/', for example
			// 812/1650.
			txt_adcCalibration.updateVar(newerState.adcCal0 + "/" + newerState.adcCal40);
		}
		if (txt_dacCalibration != null) {
			txt_dacCalibration.updateVar(newerState.dacCal0 + "/" + newerState.dacCal40);
		}
		if (ni_pcbTemp != null) {
			ni_pcbTemp.updateVar(newerState.pcbTemp);
		}
		if (ni_pcbTemp2 != null) {
			ni_pcbTemp2.updateVar(newerState.pcbTemp);
		}
		if (ni_aveVideo != null) {
			ni_aveVideo.updateVar(newerState.aveVideo);
		}
		if (ni_peakVideo != null) {
			ni_peakVideo.updateVar(newerState.peakVideo);
		}
		if (ni_ccdTemp != null) {
			ni_ccdTemp.updateVar(newerState.ccdTemp);
		}
		if (ni_ccdTemp2 != null) {
			ni_ccdTemp2.updateVar(newerState.ccdTemp);
		}
		if (ni_sinkTemp != null) {
			ni_sinkTemp.updateVar(newerState.sinkTemp);
		}
		if (ni_sinkTemp2 != null) {
			ni_sinkTemp2.updateVar(newerState.sinkTemp);
		}
		if (ni_exposure != null) {
			ni_exposure.updateVar(newerState.exposure);
		}
		if (ni_exposureLong != null) {
			ni_exposureLong.updateVar(newerState.exposureLong);
		}
		if (ni_digitalGain != null) {
			ni_digitalGain.updateVar(newerState.digitalGain);
		}
		if (ni_agmHGAtDigGain != null) {
			ni_agmHGAtDigGain.updateVar(newerState.agmHGAtDigGain);
		}
		if (lst_videoMode != null) {
			lst_videoMode.updateVar(newerState.videoMode);
		}
		if (lst_trigPolarity != null) {
			lst_trigPolarity.updateVar(newerState.trigPolarity);
		}
		if (on_aecState != null) {
			on_aecState.updateVar(newerState.aecState);
		}
		if (on_aecState2 != null) {
			on_aecState2.updateVar(newerState.aecState);
		}
		if (ni_aecSpeed != null) {
			ni_aecSpeed.updateVar(newerState.aecSpeed);
		}
		if (ni_axcLevel != null) {
			ni_axcLevel.updateVar(newerState.axcLevel);
		}
		if (ni_autoPeak != null) {
			ni_autoPeak.updateVar(newerState.autoPeak);
		}
		if (ni_autoAve != null) {
			ni_autoAve.updateVar(newerState.autoAve);
		}
		if (ni_shutterOpenDelay != null) {
			ni_shutterOpenDelay.updateVar(newerState.shutterOpenDelay);
		}
		if (ni_shutterCloseDelay != null) {
			ni_shutterCloseDelay.updateVar(newerState.shutterCloseDelay);
		}
		if (ni_autoRoiTop != null) {
			ni_autoRoiTop.updateVar(newerState.autoRoiTop);
		}
		if (ni_autoRoiLeft != null) {
			ni_autoRoiLeft.updateVar(newerState.autoRoiLeft);
		}
		if (lst_autoRoiGain != null) {
			lst_autoRoiGain.updateVar(newerState.autoRoiGain);
		}
		if (ni_tecSetpoint != null) {
			ni_tecSetpoint.updateVar(newerState.tecSetpoint);
		}
		if (lst_tecState != null) {
			lst_tecState.updateVar(newerState.tecState);
		}
		if (on_tecState != null) {
			on_tecState.updateVar(newerState.tecState);
		}
		if (ni_autoRoiWidth != null) {
			ni_autoRoiWidth.updateVar(newerState.autoRoiWidth);
		}
		if (ni_autoRoiHeight != null) {
			ni_autoRoiHeight.updateVar(newerState.autoRoiHeight);
		}
		if (lst_mirrorProc != null) {
			lst_mirrorProc.updateVar(newerState.mirrorProc);
		}
		if (gon_mirrorProc != null) {
			gon_mirrorProc.updateVar(newerState.mirrorProc);
		}
		if (on_invertProc != null) {
			on_invertProc.updateVar(newerState.invertProc);
		}
		if (on_sharpenProc != null) {
			on_sharpenProc.updateVar(newerState.sharpenProc);
		}
		if (on_edgeProc != null) {
			on_edgeProc.updateVar(newerState.edgeProc);
		}
		if (on_contrastProc != null) {
			on_contrastProc.updateVar(newerState.contrastProc);
		}
		if (on_binningProc != null) {
			on_binningProc.updateVar(newerState.binningProc);
		}
		if (on_aieState != null) {
			on_aieState.updateVar(newerState.aieState);
		}
		if (lst_roicGain != null) {
			lst_roicGain.updateVar(newerState.roicGain);
		}
		if (on_preampGain != null) {
			on_preampGain.updateVar(newerState.preampGain);
		}
		if (on_hdrGain != null) {
			on_hdrGain.updateVar(newerState.hdrGain);
		}
		if (lst_badPixelProc != null) {
			lst_badPixelProc.updateVar(newerState.badPixelProc);
		}
		if (gon_badPixelProc != null) {
			gon_badPixelProc.updateVar(newerState.badPixelProc);
		}
		if (dox_badPixelProc != null) {
			dox_badPixelProc.updateVar(newerState.badPixelProc);
		}
		if (ni_agcSpeed != null) {
			ni_agcSpeed.updateVar(newerState.agcSpeed);
		}
		if (on_agcState != null) {
			on_agcState.updateVar(newerState.agcState);
		}
		if (lst_patternProc != null) {
			lst_patternProc.updateVar(newerState.patternProc);
		}
		if (lst_gammaProc != null) {
			lst_gammaProc.updateVar(newerState.gammaProc);
		}
		if (dox_gammaProc != null) {
			dox_gammaProc.updateVar(newerState.gammaProc);
		}
		if (ni_emGain != null) {
			ni_emGain.updateVar(newerState.emGain);
		}
		if (lst_analogGain != null) {
			lst_analogGain.updateVar(newerState.analogGain);
		}
		if (ni_chipGain != null) {
			ni_chipGain.updateVar(newerState.chipGain);
		}
		if (lst_autoRoi != null) {
			lst_autoRoi.updateVar(newerState.autoRoi);
		}
		if (ni_trigDelay != null) {
			ni_trigDelay.updateVar(newerState.trigDelay);
		}
		if (ni_framePeriod != null) {
			ni_framePeriod.updateVar(newerState.framePeriod);
		}
		if (ni_framePeriodLong != null) {
			ni_framePeriodLong.updateVar(newerState.framePeriodLong);
		}
		if (lst_frameRate != null) {
			lst_frameRate.updateVar(newerState.frameRate);
		}
		if (dox_frameRate != null) {
			dox_frameRate.updateVar(newerState.frameRate);
		}
		if (dox_nucState != null) {
			dox_nucState.updateVar(newerState.nucState);
		}
		if (dox_procState != null) {
			dox_procState.updateVar(newerState.procState);
		}
		if (lst_chksum != null) {
			lst_chksum.updateVar(newerState.chksum ? 1 : 0);
		}
		if (on_fanControl != null) {
			on_fanControl.updateVar(newerState.fanControl);
		}
		if (lst_fanControl != null) {
			lst_fanControl.updateVar(newerState.fanControl);
		}
		if (lst_shutterMode != null) {
			lst_shutterMode.updateVar(newerState.shutterMode);
		}
		if (lst_pixelClk != null) {
			lst_pixelClk.updateVar(newerState.pixelClk);
		}
		if (dox_aoiMode != null) {
			dox_aoiMode.updateVar(newerState.aoiMode);
		}
		if (lst_subsample != null) {
			lst_subsample.updateVar(newerState.subsample);
		}
		if (ni_aoiTop != null) {
			ni_aoiTop.updateVar(newerState.aoiTop);
		}
		if (ni_aoiWidth != null) {
			ni_aoiWidth.updateVar(newerState.aoiWidth);
		}
		if (ni_aoiLeft != null) {
			ni_aoiLeft.updateVar(newerState.aoiLeft);
		}
		if (ni_aoiHeight != null) {
			ni_aoiHeight.updateVar(newerState.aoiHeight);
		}
		if (on_maxFramePeriod != null) {
			on_maxFramePeriod.updateVar(newerState.maxFramePeriod);
		}
		if (on_maxFramePeriod2 != null) {
			on_maxFramePeriod2.updateVar(newerState.maxFramePeriod);
		}
		if (lst_tempTrip != null) {
			lst_tempTrip.updateVar(newerState.tempTrip);
		}
		if (lst_readoutMode != null) {
			lst_readoutMode.updateVar(newerState.readoutMode);
		}
		if (on_agcRateUse != null) {
			on_agcRateUse.updateVar(newerState.agcRateUse);
		}
		if (ni_agcRate != null) {
			ni_agcRate.updateVar(newerState.agcRate);
		}
		if (ni_agcMax != null) {
			ni_agcMax.updateVar(newerState.agcMax);
		}
		if (on_longExp1 != null) {
			on_longExp1.updateVar(newerState.longExpMode);
		}
		if (on_longExp2 != null) {
			on_longExp2.updateVar(newerState.longExpMode);
		}
		if (ni_gateWidth != null) {
			ni_gateWidth.updateVar(newerState.gateWidth);
		}
		if (ni_gateDelay != null) {
			ni_gateDelay.updateVar(newerState.gateDelay);
		}
		if (ni_gatePeriod != null) {
			ni_gatePeriod.updateVar(newerState.gatePeriod);
		}
		if (dox_gateState != null) {
			dox_gateState.updateVar(newerState.gateState);
		}
		if (gon_gateMode != null) {
			gon_gateMode.updateVar(newerState.gateMode);
		}
		if (ni_agmLGExposure != null) {
			ni_agmLGExposure.updateVar(newerState.agmLGExposure);
		}
		if (ni_agmHGExposure != null) {
			ni_agmHGExposure.updateVar(newerState.agmHGExposure);
		}
		if (ni_contrastLo != null) {
			ni_contrastLo.updateVar(newerState.contrastLo);
		}
		if (ni_contrastHi != null) {
			ni_contrastHi.updateVar(newerState.contrastHi);
		}
		if (ni_procThreshold != null) {
			ni_procThreshold.updateVar(newerState.procThreshold);
		}
		if (ni_aoiHeights != null) {
			for (int i = 0; i < ni_aoiHeights.length; i++) {
				if (ni_aoiTops[i] != null) {
					ni_aoiTops[i].updateVar(newerState.aoiTops[i]);
				}
				if (ni_aoiHeights[i] != null) {
					ni_aoiHeights[i].updateVar(newerState.aoiHeights[i]);
				}
			}
		}
		if (ni_aoiWidths != null) {
			for (int i = 0; i < ni_aoiWidths.length; i++) {
				if (ni_aoiLefts[i] != null) {
					ni_aoiLefts[i].updateVar(newerState.aoiLefts[i]);
				}
				if (ni_aoiWidths[i] != null) {
					ni_aoiWidths[i].updateVar(newerState.aoiWidths[i]);
				}
			}
		}
		if (gon_aoiFlags != null) {
			for (int i = 0; i < gon_aoiFlags.length; i++) {
				if (gon_aoiFlags[i] != null) {
					gon_aoiFlags[i].updateVar(newerState.aoiFlags[i]);
				}
			}
		}

		// The base class refreshes its own widgets after this class has set its own.
		super.setMuiInput(state);

	}

	/**
	 * Sets the EM gain range to cMin..cMax and places slider ticks every cMinor from zero,
	 * labelling multiples of cMajor and the two threshold values. Ticks at or above cContentious
	 * get the caution colour, and at or above cCrazy the warning colour; a negative threshold
	 * turns that colour off.
	 */
	protected void setEmGainConfiguration(int cMin, int cMax, int cMinor, int cMajor, int cContentious, int cCrazy) {

		ni_emGain.setConstraintsAndFix(new MoiConstraintLong(cMin, cMax));
		// Tick count is 2 + (cMax + 1) / cMinor: with 4095 and 250 that is 2 + 16 = 18 ticks for
		// values 0, 250, ... 4250.
		int ticks[] = new int[2 + (cMax + 1) / cMinor];
		String tickStrings[] = new String[ticks.length];
		Color tickColors[] = new Color[ticks.length];
		// tick values start at zero, independent of the minimum
		for (int value = 0, i = 0; i < ticks.length; value += cMinor, i++) {
			// Values past cMax are placed at cMax, so with the constructor's arguments the last
			// tick (4250) sits at 4095.
			ticks[i] = ni_emGain.getConstraints().scrollRangeToDomain(ni_emGain.getStr(), new RefLongVar((long) Math.min(value, cMax)));
			tickStrings[i] = "";
			// Only multiples of cMajor and the two thresholds get a label; 4250 is not a multiple
			// of 1000, so the last tick stays blank.
			if ((value % cMajor == 0) || (value == cContentious) || (value == cCrazy)) {
				tickStrings[i] = ni_emGain.getStr().valueStr(new RefIntVar(value));
			}
			tickColors[i] = null;
			// The warning colour is assigned after the caution colour, so it wins where both
			// thresholds are passed.
			if (cContentious >= 0 && value >= cContentious) {
				tickColors[i] = MuiStyle1.cautionhighlightColor;
			}
			if (cCrazy >= 0 && value >= cCrazy) {
				tickColors[i] = MuiStyle1.warnhighlightColor;
			}
		}
		ni_emGain.getScrollPot().setTicks(ticks, tickStrings, tickColors);

	}

	/**
	 * Reads a 16-bit value from two byte registers, reading the high register again after the low
	 * one and accepting the pair only when both high reads agree. Up to 10 tries (30 register
	 * reads) are made; after that an error is posted and -1 is returned, which callers treat as a
	 * failed reading.
	 */
	protected synchronized int queryRegHiLo(int addrHi, int addrLo) throws SerialControlException {
		// re-read the high byte to detect a value that changed between the two reads
		for (int retries = 10; retries-- != 0; ) {
			// Example: hi 0x12 and lo 0x34 with a matching second hi read give 0x1234 = 4660.
			int hi = queryReg(addrHi) & 0xff;
			int lo = queryReg(addrLo) & 0xff;
			if (hi == (queryReg(addrHi) & 0xff)) {
				return hi << 8 | lo;
			}
		}
		MuiSystem.theErrorLog.postError(this,
				new Frase(errorMessage(
						"Unable to read pair of registers, "
								+ Integer.toString(addrHi, 16) + ", " + Integer.toString(addrLo, 16) + ", ",
						"with transient values.")));
		return -1;

	}

	/**
	 * Reads a 12-bit count (low nibble of the first byte, then the second byte): 0x0A, 0x30 give
	 * 0xA30 = 2608. The count is handed to interpolateXtoY with the factory counts adcCal0 and
	 * adcCal40 paired with 0.0 and 40.0, so the factory data must have been downloaded first.
	 */
	protected synchronized void updateCCDTempOwl320(RaptorClass0State state) throws SerialControlException {
		byte[] query = new byte[]{(byte) 'S', (byte) 0x91, (byte) 2, (byte) 'P'};
		byte[] reply = query(query, 2, state.timeout, state.chksum, state.retries);
		state.ccdTemp = MathX.interpolateXtoY((reply[0] & 0xf) << 8 | (reply[1] & 0xff), state.adcCal0, state.adcCal40, 0.0, 40.0);
	}

	/**
	 * Builds the same 12-bit count from registers 110 and 111 and hands it to interpolateXtoY with
	 * the factory calibration counts paired with 0.0 and 40.0.
	 */
	protected synchronized void updateCCDTempOwl640(RaptorClass0State state) throws SerialControlException {
		int adc = (queryReg(110) & 0xf) << 8 | (queryReg(111) & 0xff);
		if (adc < 0) { // suspect no connection or bad result
			return;
		}
		state.ccdTemp = MathX.interpolateXtoY(adc & 0xfff, state.adcCal0, state.adcCal40, 0.0, 40.0);
	}

	/**
	 * One read of register 0 before two full readings; the second reading overwrites the first in
	 * state.ccdTemp.
	 */
	protected synchronized void updateCCDTempFalconIII(RaptorClass0State state) throws SerialControlException {
		queryReg(0);
		updateCCDTempOwl640(state);
		updateCCDTempOwl640(state);
	}

	/**
	 * Converts the 12-bit count in three steps. Example with 1024: 1024 * 5 / 2048 = 2.5, then 100
	 * * 2.5 / 7.5 = 33.33, then ln(33.33 / 27.404) / -0.0446 = -4.39. A count of 0 gives the log
	 * of 0 and so +Infinity.
	 */
	protected synchronized void updateCCDTempHawk(RaptorClass0State state) throws SerialControlException {
		try {
			byte[] query = new byte[]{(byte) 'S', (byte) 0x91, (byte) 2, (byte) 'P'};
			byte[] reply = query(query, 2, state.timeout, state.chksum, state.retries);

			double avalue = ((reply[0] & 0xf) << 8 | (reply[1] & 0xff)) * 5 / 2048D;
			double rvalue = (100D * avalue) / (10D - avalue);
			state.ccdTemp = Math.log(rvalue / 27.404D) / -0.0446D;

		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Uses the checked 16-bit pair from registers 110 and 111, keeps its low 12 bits and maps them
	 * with -21.89 * ln(n) + 114.2: 1000 gives -37.0. A reading of 0 gives +Infinity, and a failed
	 * pair leaves ccdTemp unchanged.
	 */
	protected synchronized void updateCCDTempKestrel(RaptorClass0State state)
			throws SerialControlException {
		try {

			int adc = queryRegHiLo(110, 111);
			if (adc < 0) { // suspect no connection or bad result
				return;
			}
			state.ccdTemp = (-2.189e+001D * Math.log(adc & 0xfff)) + 1.142e+002D;

		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Queries the system status, then reads the 12-bit pair from registers 112 and 113 twice and
	 * keeps only the second reading, divided by 16: 0x190 = 400 gives 25.0.
	 */
	protected synchronized void updatePCBTempKestrel(RaptorClass0State state) throws SerialControlException {
		try {
			int adc = 0;

			querySysStatus();

			for (int i = 0; i < 2; i++) {
				adc = (queryReg(112) & 0xf) << 8 | (queryReg(113) & 0xff);
			}

			state.pcbTemp = adc / 16D;

		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Builds a 9-bit value from bit 0 of register 117 and all of register 118. A
	 * SerialControlException is swallowed, leaving sinkTemp at its previous value.
	 */
	protected synchronized void updateSinkTempKestrel(RaptorClass0State state) throws SerialControlException {
		try {
			int lmt = (queryReg(117) & 1) << 8 | (queryReg(118) & 0xff);

			// 9-bit signed value in half degrees
			if (lmt < 256) {
				// Example: 100 gives 50.0 and 300 gives (300 - 512) / 2 = -106.0.
				state.sinkTemp = lmt / 2D;
			} else {
				state.sinkTemp = (lmt - 512) / 2D;
			}

		} catch (SerialControlException e) {
		}
	}

	/**
	 * Retries the whole query state.retries more times on failure, and query itself also retries,
	 * so with retries = 2 up to 9 transmissions can happen before the exception escapes.
	 */
	protected synchronized void updatePCBTempOwl320(RaptorClass0State state) throws SerialControlException {
		for (int attempt = state.retries; ; ) {
			try {
				byte[] query = new byte[]{(byte) 'S', (byte) 0x97, (byte) 2, (byte) 'P'};
				byte[] reply = query(query, 2, state.timeout, state.chksum, state.retries);
				// The first byte is whole degrees and the second a fraction in 256ths: 0x1C, 0x80
				// give 28 + 128/256 = 28.5.
				state.pcbTemp = (reply[0] & 0xff) + ((reply[1] & 0xff) / 256.0);
				return;

			} catch (SerialControlException e) {
				if (attempt-- > 0) continue;
				throw e;
			}
		}
	}

	/**
	 * Registers 112 and 113 form a big-endian 16-bit count divided by 16: 0x01, 0x90 give 400 / 16
	 * = 25.0. On failure the whole read is retried state.retries more times.
	 */
	protected synchronized void updatePCBTempOwl640(RaptorClass0State state) throws SerialControlException {
		for (int attempt = state.retries; ; ) {
			try {
				state.pcbTemp = ((queryReg(112) & 0xff) * 256 + (queryReg(113) & 0xff)) / 16D;
				return;

			} catch (SerialControlException e) {
				if (attempt-- > 0) continue;
				throw e;
			}
		}
	}

	/**
	 * One read of register 0, then two readings; the second reading overwrites the first in
	 * state.pcbTemp.
	 */
	protected synchronized void updatePCBTempFalconIII(RaptorClass0State state) throws SerialControlException {
		queryReg(0);
		updatePCBTempOwl640(state);
		updatePCBTempOwl640(state);
	}

	/**
	 * Registers 112 and 113 form a 16-bit value that is passed through IntX.signExtend with 12 and
	 * then divided by 16.
	 */
	protected synchronized void updatePCBTempHawk252(RaptorClass0State state) throws SerialControlException {

		state.pcbTemp = IntX.signExtend((queryReg(112) & 0xff) * 256 + (queryReg(113) & 0xff), 12) / 16D;

	}

	/**
	 * Uses the checked pair from registers 110 and 111 with -25 * ln(n) + 170: 1000 gives -2.7. A
	 * failed pair leaves ccdTemp unchanged and a reading of 0 gives +Infinity.
	 */
	protected synchronized void updateCCDTempHawk252(RaptorClass0State state) throws SerialControlException {

		int adc = queryRegHiLo(110, 111);
		if (adc < 0) { // suspect no connection or bad result
			return;
		}

		state.ccdTemp = (-25D * Math.log(adc)) + 170D;

	}

	/**
	 * Each group of three writes sets registers 0xe5, 0xe6 and 0xe7 in that order. After the third
	 * group register 0xe7 is read as the high byte, and after the fourth it is read again as the
	 * low byte.
	 */
	protected synchronized void updateCCDTempHawk800(RaptorClass0State state) throws SerialControlException {

		sendReg(null, 0xe5, (byte) 0x35);
		sendReg(null, 0xe6, (byte) 0x88);
		sendReg(null, 0xe7, (byte) 0x31);

		sendReg(null, 0xe5, (byte) 0x35);
		sendReg(null, 0xe6, (byte) 0x88);
		sendReg(null, 0xe7, (byte) 0x30);

		sendReg(null, 0xe5, (byte) 0x35);
		sendReg(null, 0xe6, (byte) 0x8b);
		sendReg(null, 0xe7, (byte) 0);

		int value = queryReg(0xe7) & 0xff;

		sendReg(null, 0xe5, (byte) 0x35);
		sendReg(null, 0xe6, (byte) 0x8a);
		sendReg(null, 0xe7, (byte) 0);

		// 16-bit reading mapped linearly: 500 gives 246.312 - 0.304 * 500 = 94.312.
		state.ccdTemp = 246.312D - 0.304D * (value << 8 | (queryReg(0xe7) & 0xff));

	}

	/**
	 * Reads the 2-byte value at 112 twice after a register 0 read and keeps the second, masked to
	 * 16 bits and divided by 16: 0x0190 gives 25.0. The whole sequence is retried state.retries
	 * more times on failure.
	 */
	protected synchronized void updatePCBTempCondor(RaptorClass0State state) throws SerialControlException {
		for (int attempt = state.retries; ; ) {
			try {
				queryReg(0); // clear-out
				queryReg(112, 2);

				state.pcbTemp = (queryReg(112, 2) & 0xffffL) / 16D;

				return;

			} catch (SerialControlException e) {
				if (attempt-- > 0) continue;

				throw e;
			}
		}
	}

	/**
	 * Same read pattern at address 110; the 16-bit count goes to interpolateXtoY with the factory
	 * counts paired with 0.0 and 40.0, so factory data must be downloaded first.
	 */
	protected synchronized void updateCCDTempCondor(RaptorClass0State state) throws SerialControlException {
		for (int attempt = state.retries; ; ) {
			try {
				queryReg(0); // clear-out
				queryReg(110, 2);
				state.ccdTemp =
						MathX.interpolateXtoY(
								(int) (queryReg(110, 2) & 0xffffL),
								state.adcCal0, state.adcCal40, 0.0, 40.0);
				return;

			} catch (SerialControlException e) {
				if (attempt-- > 0) continue;
				throw e;
			}
		}
	}

	/**
	 * Mean and peak video levels come from checked register pairs; a failed pair stores -1 in the
	 * state.
	 */
	protected synchronized void updateAXCValueHawk252(RaptorClass0State state) throws SerialControlException {
		state.aveVideo = queryRegHiLo(96, 97);
		state.peakVideo = queryRegHiLo(94, 95);
	}

	protected synchronized void camInitHwk(OutputStream ops, boolean power) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) RaptorClass0Control.this.state;

	}

	/**
	 * Sends one fixed command without a checksum byte and waits up to state.timeout for the 'P'
	 * reply.
	 */
	protected synchronized void camInitOwl320(OutputStream ops, boolean power) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) RaptorClass0Control.this.state;

		sendOwl320(ops, new byte[]{(byte) 'O', (byte) 0x12, (byte) 'P'}, state.timeout);
	}

	/**
	 * The mode byte gets 0x40 when state.chksum is set, while the frame itself is always sent with
	 * a checksum byte; any failure is ignored, then the port rests 100 ms.
	 */
	protected synchronized void camInitOwl640(OutputStream ops, boolean power) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) RaptorClass0Control.this.state;

		try {
			sendOwl640(ops, new byte[]{(byte) 'O', (byte) (0x12 | (state.chksum ? 0x40 : 0)), (byte) 'P'}, state.timeout, true);
		} catch (SerialControlException e) {
		}

		rs232.sleep(100);

	}

	/**
	 * Triggers the camera's gain action, then reads the EM gain back. Both steps run with no inner
	 * retries, and the pair is repeated up to state.retries more times before the exception
	 * escapes.
	 */
	protected synchronized int camCommandAgcHawk(OutputStream ops, CameraState state1) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		for (int retries = state.retries; ; ) {
			try {

				byte[] query;
				byte[] reply;

				query = new byte[]{(byte) 'S', (byte) 0x98, (byte) 0x1, (byte) 0x20, (byte) 'P'}; // execute
				reply = query(query, 0, state.timeout, state.chksum, 0);

				query = new byte[]{(byte) 'S', (byte) 0x99, (byte) 0x02, (byte) 'P'}; // get
				reply = query(query, 2, state.timeout, state.chksum, 0);
				// The 12-bit gain is the first byte and the top nibble of the second: 0x12, 0x34
				// give 0x123 = 291.
				state.emGain = (reply[0] & 0xff) << 4 | (reply[1] >> 4) & 0xf;

				return 0;

			} catch (SerialControlException e) {
				if (retries-- <= 0) throw e;
			}
		}
	}

	/**
	 * roicGain is 1 when bit 1 or bit 2 of register 0xf2 is set; the 640T version tests bit 1 only
	 * and the 1280 version bits 0 and 1.
	 */
	protected synchronized int camCommandAgcOwl640(OutputStream ops, CameraState state1) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		state.roicGain = (queryReg(0xf2) & 6) != 0 ? 1 : 0;

		return 0;
	}

	protected synchronized int camCommandAgcOwl640T(OutputStream ops, CameraState state1) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		state.roicGain = (queryReg(0xf2) & 2) != 0 ? 1 : 0;

		return 0;
	}

	protected synchronized int camCommandAgcNinox1280(OutputStream ops, CameraState state1) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		state.roicGain = (queryReg(0xf2) & 3) != 0 ? 1 : 0;

		return 0;
	}

	/**
	 * Registers 106 and 107 form a count that is multiplied by 32 and divided by clockFreq, then
	 * multiplied by 1000: 1000 with 40e6 gives 0.8.
	 */
	protected synchronized int camCommandAecHawk(OutputStream ops, CameraState state1, double clockFreq) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		int value = (queryReg(106) & 0xff) << 8 | (queryReg(107) & 0xff);

		state.exposure = 32 * value / clockFreq * 1000D;

		return 0;
	}

	protected synchronized int camCommandAecAgcOwl320(OutputStream ops, CameraState state1, double clockFreq,
													  int addrExp, int addrGain) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		// Four big-endian registers from addrExp form the count: 65536 with 40e6 gives 65536 /
		// 40e6 * 1000 = 1.6384.
		state.exposure =
				((((queryReg(addrExp + 0) & 0xffL) << 24) | ((queryReg(addrExp + 1) & 0xffL) << 16) | ((queryReg(addrExp + 2) & 0xffL) << 8) | ((queryReg(addrExp + 3) & 0xffL) << 0))) / clockFreq * 1000D;

		// Two registers form a gain with 8 fractional bits that is converted by gainToDBGain:
		// 0x01, 0x80 give 384 / 256 = 1.5.
		state.digitalGain =
				MathX.gainToDBGain(
						(((queryReg(addrGain + 0) & 0xff) << 8) | ((queryReg(addrGain + 1) & 0xff) << 0)) / 256D);

		return 0;
	}

	protected synchronized int camCommandAecOwl640(OutputStream ops, CameraState state1, double clockFreq, int addrExp) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		state.exposure =
				((((queryReg(addrExp + 0) & 0xffL) << 24) | ((queryReg(addrExp + 1) & 0xffL) << 16) | ((queryReg(addrExp + 2) & 0xffL) << 8) | ((queryReg(addrExp + 3) & 0xffL) << 0))) / clockFreq * 1000D;

		return 0;
	}

	protected synchronized int camCommandAecHawk252(OutputStream ops, CameraState state1, int addrGain, int addrCnt) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		state.digitalGain =
				MathX.gainToDBGain(
						(((queryReg(addrGain + 0) & 0xff) << 8) | ((queryReg(addrGain + 1) & 0xff) << 0)) / 256D);

		// Two big-endian registers from addrCnt are stored directly as the EM gain.
		state.emGain =
				((queryReg(addrCnt + 0) & 0xff) << 8) | ((queryReg(addrCnt + 1) & 0xff) << 0);

		return 0;
	}

	protected synchronized int camCommandAecHawk800(OutputStream ops, CameraState state1, int addrGain) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		state.digitalGain =
				MathX.gainToDBGain(
						(((queryReg(addrGain + 0) & 0xff) << 8) | ((queryReg(addrGain + 1) & 0xff) << 0)) / 256D);

		// Selects the value through writes to 0xE5 and 0xE6, then reads 0xE7 and divides by 10 for
		// chipGain.
		sendReg(ops, 0xE5, (byte) 0x35);
		sendReg(ops, 0xE6, (byte) 0x14);

		state.chipGain = queryReg(0xE7) / 10D;

		return 0;
	}

	/**
	 * Runs the micro reset with no extra settling delay.
	 */
	protected int camCommandMicroResetOsprey(OutputStream ops, CameraState state) throws SerialControlException {
		return camCommandMicroResetOsprey(ops, state, 0);
	}

	/**
	 * Resets and waits for the camera to come back. The first command is sent with timeout 0, so
	 * it is sent without waiting and the expected no-response error is ignored. After a 500 ms
	 * pause the mode command is retried for up to 5 s, and then the boot status is polled until
	 * bit 0x04 is set or another 5 s pass. safety adds a final wait in milliseconds; the status
	 * panel shows RESETTING throughout.
	 */
	protected synchronized int camCommandMicroResetOsprey(OutputStream ops, CameraState state1, int safety) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		try {
			if (pan_status != null) {
				pan_status.setState(pan_status.RESETTING);
			}

			byte[] command = new byte[]{(byte) 'U', (byte) 0x99, (byte) 'f', (byte) 0x11, (byte) 'P'};
			try {
				sendOwl640(null, command, 0, true);
			} catch (SerialControlException ignore) {
			}

			// Keeps the status panel ticking while the camera restarts.
			for (long then = System.currentTimeMillis(); then + 500 > System.currentTimeMillis(); ) {
				rs232.sleep(100);
				if (pan_status != null) pan_status.tickle();
			}

			for (long started = System.currentTimeMillis(); ; ) {
				if (pan_status != null) pan_status.tickle();

				{
					try {
						// A send failure restarts this outer loop until 5 s have passed since
						// started; after that the exception escapes.
						command = new byte[]{(byte) 'O', (byte) (0x11 | (state.chksum ? 0x40 : 0)), (byte) 'P'};
						sendOwl640(ops, command, 500, state.chksum);
					} catch (SerialControlException e) {
						if (started + 5000 > System.currentTimeMillis()) continue;
						throw e;
					}

					// This mode command is re-sent between boot polls below.
					command = new byte[]{(byte) 'O', (byte) (0x12 | (state.chksum ? 0x40 : 0)), (byte) 'P'};
					send(ops, command, state.timeout, state.chksum, state.retries);

					// poll the boot status until the camera reports ready
					for (started = System.currentTimeMillis(); ; ) {
						if (pan_status != null) pan_status.tickle();

						try {
							byte[] query = new byte[]{(byte) 'I', (byte) 'P'};
							byte[] reply = query(query, 1, 100, state.chksum, 0);

							if ((reply[0] & 0x04) != 0) break;

							rs232.sleep(100);
							// This exception is caught just below, and because the same 5 s
							// deadline has passed the catch rethrows it.
							if (System.currentTimeMillis() > started + 5000)
								throw new SerialControlException(
										-19, errorMessage(
										SerialControlException.mesgNotBootStatus, query));

							send(ops, command, state.timeout, state.chksum, 0);

						} catch (SerialControlException e) {
							if (started + 5000 > System.currentTimeMillis()) continue;
							throw e;
						}

					}

					// Example: safety 2000 keeps waiting, ticking every 100 ms, for about 2 s
					// after the camera reports ready.
					if (safety > 0) {
						for (long then = System.currentTimeMillis();
							 then + safety > System.currentTimeMillis(); ) {
							rs232.sleep(100);
							if (pan_status != null) pan_status.tickle();
						}
					}

					// All reset commands return 100 on success.
					return 100;
				}
			}

		} finally {
			// Runs on success and on failure; CONNECTED is shown only if the channel is still open
			// or offline.
			if (isChannelOpenOrOffline() && pan_status != null) {
				pan_status.setState(pan_status.CONNECTED);
			}
		}
	}

	/**
	 * Sends a reset command and then the mode command, and polls the boot status for bit 0x04 for
	 * up to 5 s, re-sending the mode command between polls.
	 */
	protected synchronized int camCommandFpgaResetOsprey(OutputStream ops, CameraState state1) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		try {
			if (pan_status != null) pan_status.setState(pan_status.RESETTING);

			// The mode bytes carry 0x40 when state.chksum is set.
			byte[] command = new byte[]{(byte) 'O', (byte) (0x10 | (state.chksum ? 0x40 : 0)), (byte) 'P'};
			send(ops, command, state.timeout, state.chksum, state.retries);

			// Same mode command as the other resets, written with numeric byte values.
			command = new byte[]{79, (byte) (0x12 | (state.chksum ? 0x40 : 0)), 80};
			send(ops, command, state.timeout, state.chksum, state.retries);

			for (long started = System.currentTimeMillis(); ; ) {
				if (pan_status != null) pan_status.tickle();

				try {
					byte[] query = new byte[]{(byte) 'I', (byte) 'P'};
					byte[] reply = query(query, 1, 100, state.chksum, 0);

					if ((reply[0] & 0x04) != 0) break;

					rs232.sleep(100);
					if (System.currentTimeMillis() > started + 5000)
						throw new SerialControlException(-19,
								errorMessage(
										SerialControlException.mesgNotBootStatus, query));

					send(ops, command, state.timeout, state.chksum, 0);

				} catch (SerialControlException e) {
					if (started + 5000 > System.currentTimeMillis()) continue;
					throw e;
				}

			}

			return 100;

		} finally {
			if (isChannelOpenOrOffline() && pan_status != null) {
				pan_status.setState(pan_status.CONNECTED);
			}
		}
	}

	/**
	 * Sends the reset bytes straight to the port without waiting for a reply, waits a fixed 5 s,
	 * then sends the mode command with full retries.
	 */
	protected synchronized int camCommandMicroResetHawk(OutputStream ops, CameraState state1) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		try {
			if (pan_status != null) {
				pan_status.setState(pan_status.RESETTING);
			}

			byte[] command = new byte[]{(byte) 'U', (byte) 'P'};
			rs232.xmt(command);

			for (long then = System.currentTimeMillis(); then + 5000 > System.currentTimeMillis(); ) {
				rs232.sleep(100);
				if (pan_status != null) pan_status.tickle();
			}

			command = new byte[]{(byte) 'O', (byte) 0x12, (byte) 'P'};
			send(ops, command, state.timeout, state.chksum, state.retries);

			return 100;

		} finally {
			if (isChannelOpenOrOffline() && pan_status != null) {
				pan_status.setState(pan_status.CONNECTED);
			}
		}
	}

	protected synchronized int camCommandMicroResetOwl640(OutputStream ops, CameraState state1) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		try {
			if (pan_status != null) {
				pan_status.setState(pan_status.RESETTING);
			}

			byte[] command = new byte[]{(byte) 'U', (byte) 'P'};
			try {
				// Timeout 0 means the wait loop ends at once, so the command is sent without
				// waiting for a reply and the no-response error is ignored.
				sendOwl640(null, command, 0, true);
			} catch (SerialControlException ignore) {
			}

			for (long then = System.currentTimeMillis(); then + 5000 > System.currentTimeMillis(); ) {
				rs232.sleep(100);
				if (pan_status != null) pan_status.tickle();
			}

			// After the fixed 5 s wait the mode command is sent once with a checksum byte; any
			// failure is ignored and the port rests 100 ms.
			command = new byte[]{(byte) 'O', (byte) (0x12 | (state.chksum ? 0x40 : 0)), (byte) 'P'};
			try {
				sendOwl640(ops, command, state.timeout, true);
			} catch (SerialControlException ignore) {
			}

			rs232.sleep(100);

			return 100;

		} finally {
			if (isChannelOpenOrOffline() && pan_status != null) {
				pan_status.setState(pan_status.CONNECTED);
			}
		}
	}

	/**
	 * Blanks the identification strings and zeroes the version numbers, temperatures and
	 * calibration counts; until factory data is downloaded again, the interpolating CCD readings
	 * work from zero calibration counts.
	 */
	protected void camDownloadPreclearHawk(CameraState state1) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		state.serial = "";

		state.microVersion = "";
		state.fpgaVersion = "";
		state.fpgaVersions[0] = 0;
		state.fpgaVersions[1] = 0;
		state.buildDate = "";
		state.buildCode = "";

		state.pcbTemp = 0;
		state.ccdTemp = 0;

		state.adcCal0 = 0;
		state.adcCal40 = 0;
		state.dacCal0 = 0;
		state.dacCal40 = 0;
	}

	/**
	 * Same blanking for this family, which also zeroes sinkTemp but keeps the calibration counts.
	 */
	protected void camDownloadPreclearOsprey(CameraState state1) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		state.serial = "";
		state.buildDate = "";
		state.buildCode = "";
		state.microVersion = "";

		state.fpgaVersion = "";
		state.fpgaVersions[0] = 0;
		state.fpgaVersions[1] = 0;

		state.pcbTemp = 0;
		state.ccdTemp = 0;
		state.sinkTemp = 0;
	}

	protected synchronized void camDownloadMicroVersionHawk(CameraState state1) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		byte[] query = new byte[]{(byte) 'V', (byte) 'P'};
		byte[] reply = query(query, 2, state.timeout, state.chksum, state.retries);
		// Example: a reply of 2 and 5 gives "V2.5".
		state.microVersion = "V" + Integer.toString(reply[0] & 0xff) + "." + Integer.toString(reply[1] & 0xff);

	}

	/**
	 * Two steps: a setup frame that expects no data, then a 2-byte read. The pair is retried
	 * state.retries more times as a whole.
	 */
	protected synchronized void camDownloadSerialHawk(CameraState state1) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		for (int attempt = state.retries; ; ) {
			try {

				byte[] query;
				byte[] reply;

				query = new byte[]{(byte) 'S', (byte) 0xae, 5, (byte) 1, 0, 0, 2, 0, (byte) 'P'};
				reply = query(query, 0, state.timeout, state.chksum, 0);

				query = new byte[]{(byte) 'S', (byte) 0xaf, 2, (byte) 'P'};
				reply = query(query, 2, state.timeout, state.chksum, 0);

				// The serial number is little-endian: 0x39, 0x30 give 0x3039 = 12345.
				state.serial = Integer.toString((reply[0] & 0xff) | (reply[1] & 0xff) << 8);

				return;

			} catch (SerialControlException e) {
				if (attempt-- > 0) {
					continue;
				}
				throw e;
			}
		}
	}

	/**
	 * Switches mode with bytes 0x13 (plus 0x40 when checksummed), reads the serial the same way as
	 * camDownloadSerialHawk, and always switches back with 0x12 in finally.
	 */
	protected synchronized void camDownloadSerialOsprey(CameraState state1) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		for (int attempt = state.retries; ; ) {
			try {

				byte[] query;
				byte[] reply;

				query = new byte[]{79, (byte) (0x13 | (state.chksum ? 0x40 : 0)), 80};
				reply = query(query, 0, state.timeout, state.chksum, 0);

				query = new byte[]{'S', (byte) 0xae, 5, 1, 0, 0, 2, 0, 'P'};
				reply = query(query, 0, state.timeout, state.chksum, 0);

				query = new byte[]{'S', (byte) 0xaf, 2, 'P'};
				reply = query(query, 2, state.timeout, state.chksum, 0);

				state.serial = Integer.toString((reply[0] & 0xff) + ((reply[1] & 0xff) * 256));

				return;

			} catch (SerialControlException e) {
				if (attempt-- > 0) continue;
				throw e;

			} finally {
				// finally runs after every attempt, including before a retry, so the mode is
				// restored each time; an exception thrown here replaces the original one.
				byte[] command;
				command = new byte[]{79, (byte) (0x12 | (state.chksum ? 0x40 : 0)), 80};
				query(command, 0, state.timeout, state.chksum, state.retries);
			}
		}
	}

	/**
	 * Decodes an 18-byte factory record: serial, three date fields, a five-byte build code and
	 * four calibration counts. Reads bytes 0 to 17, so shorter arrays throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private void applyFactoryData(CameraState state1, byte[] vlds) {
		RaptorClass0State state = (RaptorClass0State) state1;

		// Serial is little-endian in bytes 0 and 1.
		state.serial = Integer.toString((vlds[0] & 0xff) | (vlds[1] & 0xff) << 8);
		// Bytes 5 to 9 become the build code through the platform default charset.
		state.buildCode = new String(vlds, 5, 5);
		// Bytes 2, 3 and 4 are each zero-padded to two digits and joined with '/', so a byte of 7
		// becomes "07".
		state.buildDate = StringX.padLeft(Integer.toString((vlds[2] & 0xff)), 2, '0') + "/" + StringX.padLeft(Integer.toString((vlds[3] & 0xff)), 2, '0') + "/" + StringX.padLeft(Integer.toString((vlds[4] & 0xff)), 2, '0');

		// Bytes 10 to 17 hold four little-endian counts: ADC at 0 and at 40, then DAC at 0 and at
		// 40; 0x2C, 0x03 give 812.
		state.adcCal0 = (vlds[11] & 0xff) * 256 + (vlds[10] & 0xff);
		state.adcCal40 = (vlds[13] & 0xff) * 256 + (vlds[12] & 0xff);
		state.dacCal0 = (vlds[15] & 0xff) * 256 + (vlds[14] & 0xff);
		state.dacCal40 = (vlds[17] & 0xff) * 256 + (vlds[16] & 0xff);

	}

	/**
	 * A single 18-byte read, retried inside query, feeds applyFactoryData.
	 */
	protected synchronized void camDownloadFactoryData1280(CameraState state1) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		byte[] query;
		byte[] reply;

		query = new byte[]{(byte) 'S', 5, 5, 18, 3, 0, 0, 0, 'P'};
		reply = query(query, 18, state.timeout, state.chksum, state.retries);

		applyFactoryData(state, reply);
	}

	/**
	 * Same mode switch and restore as camDownloadSerialOsprey, reading 18 bytes instead of 2; each
	 * attempt restores the mode in finally.
	 */
	protected synchronized void camDownloadFactoryDataOsprey(CameraState state1) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		for (int attempt = state.retries; ; ) {
			try {

				byte[] query;
				byte[] reply;

				query = new byte[]{79, (byte) (0x13 | (state.chksum ? 0x40 : 0)), 80};
				reply = query(query, 0, state.timeout, state.chksum, 0);

				query = new byte[]{'S', (byte) 0xae, 5, 1, 0, 0, 2, 0, 'P'};
				reply = query(query, 0, state.timeout, state.chksum, 0);

				query = new byte[]{'S', (byte) 0xaf, 18, 'P'};
				reply = query(query, 18, state.timeout, state.chksum, 0);

				applyFactoryData(state, reply);

				return;

			} catch (SerialControlException e) {
				if (attempt-- > 0) continue;
				throw e;

			} finally {
				byte[] command;
				command = new byte[]{79, (byte) (0x12 | (state.chksum ? 0x40 : 0)), 80};
				query(command, 0, state.timeout, state.chksum, state.retries);
			}
		}
	}

	/**
	 * A single 18-byte read, retried inside query; unlike its siblings this method is not
	 * synchronized.
	 */
	protected void camDownloadFactoryDataFalconIII(CameraState state1) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		byte[] query;
		byte[] reply;

		query = new byte[]{(byte) 'S', (byte) 3, (byte) 5, (byte) 18, (byte) 3, (byte) 'A', (byte) 0, (byte) 0, (byte) 'P'};
		reply = query(query, 18, state.timeout, state.chksum, state.retries);

		applyFactoryData(state, reply);
		return;
	}

	/**
	 * Reads only 5 bytes, so applyFactoryData gets the serial and the three date fields, while the
	 * build code and the four calibration counts come from zero bytes.
	 */
	protected synchronized void camDownloadFactoryDataKestrel(CameraState state1) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		byte[] query;
		byte[] reply;
		query = new byte[]{(byte) 'S', (byte) 3, 5, (byte) 5, (byte) 3, (byte) 'A', 0, 0, (byte) 'P'};
		reply = query(query, 5, state.timeout, state.chksum, state.retries);

		// only the first 5 bytes are available, the rest stays zero
		byte[] mvlds = new byte[18];
		System.arraycopy(reply, 0, mvlds, 0, 5);
		applyFactoryData(state, mvlds);

		return;
	}

	/**
	 * Setup frame then an 18-byte read, retried as a pair; camDownloadFactoryData640 sends the
	 * same frames.
	 */
	protected synchronized void camDownloadFactoryDataHawk(CameraState state1) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		for (int attempt = state.retries; ; ) {
			try {

				byte[] query;
				byte[] reply;

				query = new byte[]{(byte) 'S', (byte) 0xae, (byte) 5, (byte) 1, (byte) 0, (byte) 0, (byte) 2, (byte) 0, (byte) 'P'};
				reply = query(query, 0, state.timeout, state.chksum, 0);

				query = new byte[]{(byte) 'S', (byte) 0xaf, (byte) 18, (byte) 'P'};
				reply = query(query, 18, state.timeout, state.chksum, 0);

				applyFactoryData(state, reply);

				return;

			} catch (SerialControlException e) {
				if (attempt-- > 0) continue;
				throw e;
			}
		}
	}

	protected synchronized void camDownloadFactoryData640(CameraState state1) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		for (int attempt = state.retries; ; ) {
			try {

				byte[] query;
				byte[] reply;

				query = new byte[]{(byte) 'S', (byte) 0xae, (byte) 5, (byte) 1, (byte) 0, (byte) 0, (byte) 2, (byte) 0, (byte) 'P'};
				reply = query(query, 0, state.timeout, state.chksum, 0);

				query = new byte[]{(byte) 'S', (byte) 0xaf, (byte) 18, (byte) 'P'};
				reply = query(query, 18, state.timeout, state.chksum, 0);

				applyFactoryData(state, reply);

				return;

			} catch (SerialControlException e) {
				if (attempt-- > 0) continue;
				throw e;
			}
		}
	}

	protected void camDownloadFpgaVersionHawk(CameraState state1) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		int major = queryReg(126) & 0xff;
		int minor = queryReg(127) & 0xff;
		state.fpgaVersions[0] = major;
		state.fpgaVersions[1] = minor;
		// Registers 126 and 127 give major and minor: 3 and 7 give "V3.7".
		state.fpgaVersion = "V" + Integer.toString(major) + "." + Integer.toString(minor);

		return;

	}

	protected void camDownloadFpgaVersionCondor(CameraState state1) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		// One 2-byte read at 126 whose high byte is the major number: 0x0105 gives "V1.5".
		int version = (int) (queryReg(126, 2) & 0xffffL);
		state.fpgaVersions[0] = version >> 8;
		state.fpgaVersions[1] = version & 0xff;
		state.fpgaVersion = "V" + Integer.toString(version >> 8) + "." + Integer.toString(version & 0xff);

		return;
	}

	/**
	 * Same layout read from the intensifier registers; only the text is stored, not fpgaVersions.
	 */
	protected void camDownloadIntenseFpgaVersionCondor(CameraState state1) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) state1;

		int version = (int) (queryIntensifierReg(126, 2) & 0xffffL);
		state.intenseVersion = "V" + Integer.toString(version >> 8) + "." + Integer.toString(version & 0xff);

		return;

	}

	/**
	 * Retries query_select up to attempts more times and rethrows the last failure; attempts 0
	 * means exactly one try.
	 */
	protected byte[] query(byte vlds[], int nVlds, int timeout, boolean chksum, int attempts) throws SerialControlException {
		for (int cAttempt = attempts; ; ) {
			try {
				return query_select(vlds, nVlds, timeout, chksum);

			} catch (SerialControlException e) {
				if (cAttempt-- > 0) continue;
				throw e;
			}
		}
	}

	/**
	 * Retries send_select only when writing to the port (ops null); with a stream the first
	 * failure escapes.
	 */
	protected void send(OutputStream ops, byte[] send, int timeout, boolean chksum, int attempts) throws SerialControlException {
		for (int cAttempt = attempts; ; ) {
			try {
				send_select(ops, send, timeout, chksum);
				return;
			} catch (SerialControlException e) {
				if (ops != null) throw e; // writes to a stream are not retried
				if (cAttempt-- > 0) continue;
				throw e;
			}
		}
	}

	/**
	 * Transport hooks: every caller of query and send reaches these, so a subclass must override
	 * them.
	 */
	protected byte[] query_select(byte vlds[], int nVlds, int timeout, boolean chksum) throws SerialControlException {
		throw new InternalError();
	}

	protected void send_select(OutputStream ops, byte vlds[], int timeout, boolean chksum) throws SerialControlException {
		throw new InternalError();
	}

	/**
	 * Single-byte register read hook used by the temperature, gain and register-tool methods; the
	 * per-model versions below have matching signatures.
	 */
	protected byte queryReg(int adrs) throws SerialControlException {
		throw new InternalError();
	}

	/**
	 * Multi-byte register read hook; the Condor-style reads expect a big-endian value of nByts
	 * bytes.
	 */
	protected long queryReg(int adrs, int nByts) throws SerialControlException {
		throw new InternalError();
	}

	protected void sendReg(OutputStream ops, int adrs, byte data) throws SerialControlException {
		throw new InternalError();
	}

	protected void sendReg(OutputStream ops, int adrs, int nByts, long data) throws SerialControlException {
		throw new InternalError();
	}

	protected void sendReg(OutputStream ops, int adrs, byte[] datas) throws SerialControlException {
		throw new InternalError();
	}

	/**
	 * Intensifier register hooks, used by camDownloadIntenseFpgaVersionCondor.
	 */
	protected long queryIntensifierReg(int adrs, int nByts) throws SerialControlException {
		throw new InternalError();
	}

	protected void sendIntensifierReg(OutputStream ops, int adrs, int nByts, long data) throws SerialControlException {
		throw new InternalError();
	}

	/**
	 * System status hook, used by updatePCBTempKestrel and the Read System Status button.
	 */
	protected byte querySysStatus()
			throws SerialControlException {
		throw new InternalError();
	}

	/**
	 * Writes one register with a 7-byte frame carrying address and data, retried by send.
	 */
	protected void sendReg1280(OutputStream ops, int adrs, byte data) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) this.state;
		byte[] query = new byte[]{(byte) 'S', (byte) 0, (byte) 0x3, (byte) 1, (byte) adrs, data, (byte) 'P'};
		send(ops, query, state.timeout, state.chksum, state.retries);
	}

	/**
	 * Writes one register with a 6-byte frame: header bytes, address, data, then 'P'.
	 */
	protected void sendRegOwl320(OutputStream ops, int adrs, byte data) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) this.state;
		byte[] query = new byte[]{(byte) 'S', (byte) 0xe0, (byte) 2, (byte) adrs, data, (byte) 'P'};
		send(ops, query, state.timeout, state.chksum, state.retries);
	}

	/**
	 * Both families share the sendRegOwl320 frame layout.
	 */
	protected void sendRegOwl640(OutputStream ops, int adrs, byte data) throws SerialControlException {
		sendRegOwl320(ops, adrs, data);
	}

	protected void sendRegOsprey(OutputStream ops, int adrs, byte data) throws SerialControlException {
		sendRegOwl320(ops, adrs, data);
	}

	/**
	 * Reads one register through queryOwl640 with a 7-byte frame, retrying state.retries more
	 * times.
	 */
	protected byte queryReg1280(int adrs) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) this.state;
		byte[] query = new byte[]{(byte) 'S', (byte) 1, (byte) 3, (byte) 1, (byte) 0x05, (byte) adrs, (byte) 'P'};
		byte[] reply = null;

		for (int attempt = state.retries; ; ) {
			try {
				reply = queryOwl640(query, 1, state.timeout, state.chksum);
				return reply[0];

			} catch (SerialControlException e) {
				if (attempt-- > 0) continue;
				throw e;
			}
		}
	}

	protected long queryRegCondor(int adrs, int nByts) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) this.state;
		// nByts appears in the frame and sets the expected reply length.
		byte[] query = new byte[]{(byte) 'S', (byte) 1, (byte) 3, (byte) nByts, (byte) 5, (byte) adrs, (byte) 'P'};
		byte[] reply = null;

		for (int attempt = state.retries; ; ) {

			try {
				reply = queryOwl640(query, nByts, state.timeout, state.chksum);

				// most significant byte first
				long value = 0;
				for (int i = 0; i < nByts; i++) {

					// Bytes arrive most significant first: with nByts 2, 0x01 and 0x90 give 0x0190
					// = 400.
					value |= (reply[i] & 0xff) << (8 * (nByts - i - 1));
				}
				return value;

			} catch (SerialControlException e) {
				if (attempt-- > 0) continue;
				throw e;
			}
		}
	}

	/**
	 * Returns the raw reply bytes without assembling a value.
	 */
	protected byte[] queryRegCondor(int adrs, int nByts, byte[] value) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) this.state;
		byte[] query = new byte[]{(byte) 'S', (byte) 1, (byte) 3, (byte) nByts, (byte) 5, (byte) adrs, (byte) 'P'};

		for (int attempt = state.retries; ; ) {

			try {
				return queryOwl640(query, nByts, state.timeout, state.chksum);

			} catch (SerialControlException e) {
				if (attempt-- > 0) continue;
				throw e;
			}
		}
	}

	/**
	 * One-byte form of the same frame.
	 */
	protected byte queryRegCondor(int adrs) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) this.state;
		byte[] query = new byte[]{(byte) 'S', (byte) 1, (byte) 3, (byte) 0x01, (byte) 5, (byte) adrs, (byte) 'P'};
		byte[] reply = null;

		for (int attempt = state.retries; ; ) {

			try {
				reply = queryOwl640(query, 1, state.timeout, state.chksum);
				return reply[0];

			} catch (SerialControlException e) {
				if (attempt-- > 0) continue;
				throw e;
			}
		}
	}

	/**
	 * One-byte register write frame, retried by send.
	 */
	protected void sendRegCondor(OutputStream ops, int adrs, byte data) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) this.state;
		byte[] query = new byte[]{(byte) 'S', (byte) 0, (byte) 0x03, (byte) 0x01, (byte) adrs, data, (byte) 'P'};
		send(ops, query, state.timeout, state.chksum, state.retries);
	}

	/**
	 * Big-endian multi-byte write; the length byte is nByts + 2. With address 0x10, nByts 2 and
	 * data 0x1234 the frame is 'S', 0, 4, 1, 0x10, 0x12, 0x34, 'P'.
	 */
	protected void sendRegCondor(OutputStream ops, int adrs, int nByts, long data) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) this.state;
		byte query[] = new byte[nByts + 6];
		query[0] = (byte) 'S';
		query[1] = (byte) 0;
		query[2] = (byte) (3 + (nByts - 1));
		query[3] = (byte) 1;
		query[4] = (byte) adrs;
		for (int i = 0; i < nByts; i++) {
			query[i + 5] = (byte) (data >> (8 * (nByts - i - 1))); // msb-lsb
		}
		query[query.length - 1] = (byte) 'P';

		send(ops, query, state.timeout, state.chksum, state.retries);
	}

	/**
	 * Same frame as the long-valued form, but the bytes are copied in array order.
	 */
	protected void sendRegCondor(OutputStream ops, int adrs, byte[] adata) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) this.state;
		byte query[] = new byte[adata.length + 6];
		query[0] = (byte) 'S';
		query[1] = (byte) 0;
		query[2] = (byte) (3 + (adata.length - 1));
		query[3] = (byte) 1;
		query[4] = (byte) adrs;
		for (int i = 0; i < adata.length; i++) {
			query[i + 5] = adata[i];
		}
		query[query.length - 1] = (byte) 'P';

		send(ops, query, state.timeout, state.chksum, state.retries);
	}

	/**
	 * Intensifier write frame; bs true sends the value least significant byte first, false most
	 * significant first.
	 */
	protected void sendIntensifierCondor(OutputStream ops, int adrs, int nByts, long data, boolean bs) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) this.state;
		byte query[] = new byte[nByts + 6];
		query[0] = (byte) 'S';
		query[1] = (byte) 6;
		query[2] = (byte) (nByts + 2);
		query[3] = 0x2;
		query[4] = (byte) adrs;
		for (int i = 0; i < nByts; i++) {
			if (bs) {
				query[i + 5] = (byte) (data >> (8 * i)); // lsb-msb
			} else {
				query[i + 5] = (byte) (data >> (8 * (nByts - i - 1))); // msb-lsb
			}
		}
		query[query.length - 1] = (byte) 'P';

		send(ops, query, state.timeout, state.chksum, state.retries);
	}

	/**
	 * Intensifier read frame; b true assembles the reply as little-endian, false as big-endian.
	 * Retried state.retries more times.
	 */
	protected long queryIntensifierCondor(int adrs, int nByts, boolean b) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) this.state;
		byte[] query = new byte[]{(byte) 'S', (byte) 7, 0x03, (byte) nByts, (byte) 6, (byte) adrs, (byte) 'P'};
		byte[] reply = null;

		for (int attempt = state.retries; ; ) {

			try {
				reply = queryOwl640(query, nByts, state.timeout, state.chksum);

				long value = 0;
				for (int i = 0; i < nByts; i++) {
					if (b) {
						value |= (reply[i] & 0xff) << (8 * i);
					} else {
						value |= (reply[i] & 0xff) << (8 * (nByts - i - 1));
					}
				}
				return value;

			} catch (SerialControlException e) {
				if (attempt-- > 0) continue;

				throw e;
			}
		}
	}

	/**
	 * Register read in two transactions without a checksum, retried as a pair state.retries more
	 * times.
	 */
	protected synchronized byte queryRegOwl320(int adrs) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) this.state;
		byte[] address;
		byte[] query;
		byte[] reply;

		// first select the register, then read it back
		address = new byte[]{(byte) 'S', (byte) 0xe0, (byte) 0x01, (byte) adrs, (byte) 'P'};
		query = new byte[]{(byte) 'S', (byte) 0xe1, (byte) 0x01, (byte) 'P'};

		for (int attempt = state.retries; ; ) {
			try {

				queryOwl320(address, 0, state.timeout);
				reply = queryOwl320(query, 1, state.timeout);
				return reply[0];

			} catch (SerialControlException e) {
				if (attempt-- > 0) continue;

				throw e;
			}
		}
	}

	/**
	 * Same two frames as queryRegOwl320, sent through queryOwl640 so a checksum byte is added when
	 * state.chksum is set.
	 */
	protected synchronized byte queryRegOwl640(int adrs) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) this.state;
		byte[] address;
		byte[] query;
		byte[] reply;

		address = new byte[]{(byte) 'S', (byte) 0xe0, (byte) 0x01, (byte) adrs, (byte) 'P'};
		query = new byte[]{(byte) 'S', (byte) 0xe1, (byte) 0x01, (byte) 'P'};

		for (int attempt = state.retries; ; ) {
			try {

				queryOwl640(address, 0, state.timeout, state.chksum);
				reply = queryOwl640(query, 1, state.timeout, state.chksum);
				return reply[0];

			} catch (SerialControlException e) {
				if (attempt-- > 0) continue;

				throw e;
			}
		}
	}

	/**
	 * Same as queryRegOwl640 through queryOsprey, which forwards to queryOwl640.
	 */
	protected synchronized byte queryRegOsprey(int adrs) throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) this.state;
		byte[] address;
		byte[] query;
		byte[] reply;

		address = new byte[]{(byte) 'S', (byte) 0xe0, (byte) 0x01, (byte) adrs, (byte) 'P'};
		query = new byte[]{(byte) 'S', (byte) 0xe1, (byte) 0x01, (byte) 'P'};

		for (int attempt = state.retries; ; ) {
			try {

				queryOsprey(address, 0, state.timeout, state.chksum);
				reply = queryOsprey(query, 1, state.timeout, state.chksum);
				return reply[0];

			} catch (SerialControlException e) {
				if (attempt-- > 0) continue;

				throw e;
			}
		}
	}

	/**
	 * One-byte status read with retries; the reset methods test bit 0x04 of the same query's reply
	 * as the ready flag.
	 */
	protected byte querySysStatusOsprey() throws SerialControlException {
		RaptorClass0State state = (RaptorClass0State) this.state;
		byte[] query;
		byte[] reply;

		query = new byte[]{(byte) 'I', (byte) 'P'};
		reply = query(query, 1, state.timeout, state.chksum, state.retries);
		return reply[0];
	}

	/**
	 * Sends a command and expects a reply whose first byte is 'P'. With a stream the bytes are
	 * written there and no reply is awaited; an IOException becomes a SerialControlException.
	 */
	protected synchronized void sendOwl320(OutputStream ops, byte vlds[], int timeout) throws SerialControlException {
		if (ops != null) {
			try {
				ops.write(vlds);
			} catch (IOException e) {
				throw new SerialControlException(-22,
						errorMessage(SerialControlException.mesgIO, e.getMessage()));
			}

		} else {
			// Stale received bytes are drained and discarded before transmitting, so the reply
			// read below belongs to this command.
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
			rs232.xmt(vlds);
			logXmt(vlds);

			// With receive disabled the method returns right after transmitting.
			if (disableSerialReceive == true) {
				return;
			}

			long startTime = System.currentTimeMillis();

			// Polls until the received data ends in 'P' or timeout ms pass, sleeping 2 ms during
			// the first 100 ms and 10 ms after that.
			for (; ; ) {
				if (startTime + timeout <= System.currentTimeMillis()) break;

				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements();
				if (rs232.rcvEndsWith((byte) 'P') == true) {
					break;
				}

				rs232.sleep((System.currentTimeMillis() - startTime < 100) ? 2 : 10);
				if (pan_status != null) pan_status.tickle();
			}
			rs232.rcvMergeElements();

			// Nothing received within the timeout raises a no-response error.
			if (rs232.rcvQueueSize() == 0) {
				throw new SerialControlException(-20,
						errorMessage(SerialControlException.mesgNoResponse, vlds));
			}

			byte[] udata = rs232.rcvQueueElementAt(0);
			logRcv(udata);
			rs232.rcvQueueRemoveElementAt(0);
			// Any reply that does not start with 'P' is a bad response.
			if (udata[0] != 'P') {
				throw new SerialControlException(-15,
						errorMessage(SerialControlException.mesgBadResponse, vlds, udata));
			}

			return;
		}

	}

	/**
	 * Sends a command, with a checksum byte when chksum is set, and decodes a one-byte
	 * acknowledgement. With a stream the bytes are only written.
	 */
	protected synchronized void sendOwl640(OutputStream ops, byte vlds[], int timeout, boolean chksum) throws SerialControlException {
		byte[] vldsx;
		int extra = chksum ? 1 : 0;
		if (chksum) {
			// append the XOR of all command bytes
			vldsx = new byte[vlds.length + extra];
			System.arraycopy(vlds, 0, vldsx, 0, vlds.length);
			// The checksum is the XOR of every command byte: 'O', 0x52, 'P' gives 0x4F ^ 0x52 ^
			// 0x50 = 0x4D.
			for (int i = 0; i < vlds.length; i++) {

				vldsx[vldsx.length - 1] ^= vlds[i];
			}
		} else {
			vldsx = vlds;
		}

		if (ops != null) {
			try {
				ops.write(vldsx);
			} catch (IOException e) {
				throw new SerialControlException(-22,
						errorMessage(SerialControlException.mesgIO, e.getMessage()));
			}
		} else {
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
			rs232.xmt(vldsx);
			logXmt(vldsx);

			if (disableSerialReceive == true) {
				return;
			}

			long startTime = System.currentTimeMillis();

			for (; ; ) {
				if (startTime + timeout <= System.currentTimeMillis()) break;

				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements();
				// Waits for the acknowledgement byte plus the echoed checksum byte, when one is in
				// use.
				if (rs232.rcvHasData() >= (1 + extra)) {
					break;
				}

				rs232.sleep((System.currentTimeMillis() - startTime < 100) ? 2 : 10);
				if (pan_status != null) pan_status.tickle();
			}
			rs232.rcvMergeElements();

			if (rs232.rcvQueueSize() == 0) {
				throw new SerialControlException(-20,
						errorMessage(SerialControlException.mesgNoResponse, vldsx));
			}

			byte[] udata = rs232.rcvQueueElementAt(0);
			logRcv(udata);
			rs232.rcvQueueRemoveElementAt(0);

			// A checksummed reply must be exactly two bytes and must echo the command's checksum
			// byte.
			if (chksum) {
				if (udata.length != (1 + extra)) {
					throw new SerialControlException(-15,
							errorMessage(SerialControlException.mesgBadResponse, vldsx, udata));
				}
				if (udata[udata.length - 1] != vldsx[vldsx.length - 1]) {
					throw new SerialControlException(-15,
							errorMessage(SerialControlException.mesgBadResponse, vldsx, udata));
				}
			}

			// 'P' is success; 'Q', 'R', 'S' or 'U' and 'T' map to timeout, framing, error and
			// bad-command errors, and anything else to a bad response.
			switch (udata[0]) {
				case 'P':
					return;

				case 'Q':
					throw new SerialControlException(-11,
							errorMessage(SerialControlException.mesgNackTimeout, vldsx, udata));

				case 'R':
					throw new SerialControlException(-10,
							errorMessage(SerialControlException.mesgNackFraming, vldsx, udata));

				case 'S':
				case 'U':
					throw new SerialControlException(-6,
							errorMessage(SerialControlException.mesgNackError, vldsx, udata));

				case 'T':
					throw new SerialControlException(-9,
							errorMessage(SerialControlException.mesgNackBadCmnd, vldsx, udata));

				default:
					throw new SerialControlException(-15,
							errorMessage(SerialControlException.mesgBadResponse, vldsx, udata));

			}

		}

	}

	/**
	 * Shares sendOwl640 framing and reply handling.
	 */
	protected void sendOsprey(OutputStream ops, byte vlds[], int timeout, boolean chksum) throws SerialControlException {
		sendOwl640(ops, vlds, timeout, chksum);
	}

	/**
	 * Query without a checksum: the reply must be exactly nVlds data bytes followed by 'P', and
	 * only the data bytes are returned.
	 */
	protected synchronized byte[] queryOwl320(byte vlds[], int nVlds, int timeout) throws SerialControlException {
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(vlds);
		logXmt(vlds);

		// With receive disabled, 64 zero bytes are returned, so callers see 0 for every reply byte
		// they read.
		if (disableSerialReceive == true) {
			return new byte[64];
		}

		long startTime = System.currentTimeMillis();

		for (; ; ) {
			if (startTime + timeout <= System.currentTimeMillis()) break;

			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			// Waiting ends as soon as the received data ends in 'P', or at the timeout.
			if (rs232.rcvEndsWith((byte) 'P') == true) {
				break;
			}

			rs232.sleep((System.currentTimeMillis() - startTime < 100) ? 2 : 10);
			if (pan_status != null) pan_status.tickle();
		}
		rs232.rcvMergeElements();

		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException(-20,
					errorMessage(SerialControlException.mesgNoResponse, vlds));
		}

		byte[] udata = rs232.rcvQueueElementAt(0);
		logRcv(udata);
		rs232.rcvQueueRemoveElementAt(0);
		// A reply not ending in 'P' or of the wrong length is a bad response.
		if (udata[udata.length - 1] != 'P') {
			throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, vlds, udata));
		}

		if (udata.length - 1 != nVlds) {
			throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, vlds, udata));
		}

		{
			byte[] udataStrip = new byte[nVlds];
			System.arraycopy(udata, 0, udataStrip, 0, nVlds);
			return udataStrip;
		}

	}

	/**
	 * Query with an optional checksum. The reply is nVlds data bytes, then 'P', then the echoed
	 * checksum byte when chksum is set. For 'S', 0xe1, 0x01, 'P' the checksum is 0xE3, so a
	 * one-byte read expects data, 'P', 0xE3.
	 */
	protected synchronized byte[] queryOwl640(byte vlds[], int nVlds, int timeout, boolean chksum) throws SerialControlException {
		byte[] vldsx;
		int extra = chksum ? 1 : 0;
		if (chksum) {
			// append the XOR of all command bytes
			vldsx = new byte[vlds.length + extra];
			System.arraycopy(vlds, 0, vldsx, 0, vlds.length);
			for (int i = 0; i < vlds.length; i++) {

				vldsx[vldsx.length - 1] ^= vlds[i];
			}
		} else {
			vldsx = vlds;
		}

		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(vldsx);
		logXmt(vldsx);

		// With receive disabled, 64 zero bytes are returned without waiting.
		if (disableSerialReceive == true) {
			return new byte[64];
		}

		long startTime = System.currentTimeMillis();

		for (; ; ) {
			if (startTime + timeout <= System.currentTimeMillis()) break;

			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			// Waits until all expected bytes have arrived, sleeping 5 ms during the first 100 ms
			// and 10 ms after that.
			if (rs232.rcvHasData() >= (nVlds + 1 + extra)) {
				break;
			}

			rs232.sleep((System.currentTimeMillis() - startTime < 100) ? 5 : 10);
			if (pan_status != null) pan_status.tickle();
		}
		rs232.rcvMergeElements();

		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException(-20,
					errorMessage(SerialControlException.mesgNoResponse, vldsx));
		}

		byte[] udata = rs232.rcvQueueElementAt(0);

		logRcv(udata);

		rs232.rcvQueueRemoveElementAt(0);
		// A checksummed reply must be exactly the expected length and end with the command's
		// checksum byte.
		if (chksum) {
			if (udata.length != (nVlds + 1 + extra)) {
				throw new SerialControlException(-15,
						errorMessage(SerialControlException.mesgBadResponse, vldsx, udata));
			}
			if (udata[udata.length - 1] != vldsx[vldsx.length - 1]) {
				throw new SerialControlException(-15,
						errorMessage(SerialControlException.mesgBadResponse, vldsx, udata));
			}
		}

		// A well-formed reply loses its 'P' and checksum; otherwise its first byte is read as a
		// NACK code.
		if ((udata[udata.length - 1 - extra] == 'P')
				&& (udata.length - 1 - extra == nVlds)) {
			byte[] udataStrip = new byte[nVlds];
			System.arraycopy(udata, 0, udataStrip, 0, nVlds);
			return udataStrip;
		}

		// The NACK codes map the same way as in sendOwl640.
		switch (udata[0]) {
			case 'Q':
			{
				throw new SerialControlException(-11,
						errorMessage(SerialControlException.mesgNackTimeout, vldsx, udata));

			}
			case 'R':
			{
				throw new SerialControlException(-10,
						errorMessage(SerialControlException.mesgNackFraming, vldsx, udata));

			}
			case 'S':
			case 'U':
			{
				throw new SerialControlException(-6,
						errorMessage(SerialControlException.mesgNackError, vldsx, udata));

			}
			case 'T':
			{
				throw new SerialControlException(-9,
						errorMessage(SerialControlException.mesgNackBadCmnd, vldsx, udata));

			}
			default: {
				throw new SerialControlException(-15,
						errorMessage(SerialControlException.mesgBadResponse, vldsx, udata));

			}
		}

	}

	/**
	 * Shares the queryOwl640 framing and checks.
	 */
	protected byte[] queryOsprey(byte vlds[], int nVlds, int timeout, boolean chksum) throws SerialControlException {
		return queryOwl640(vlds, nVlds, timeout, chksum);
	}

	/**
	 * Fits the auto ROI inside MAXWIDTH by MAXHEIGHT, with at least moder in each direction, in
	 * two passes like the AOI rules. Example: MAXWIDTH 1280, left 1200, width 200; editing the
	 * left makes the width 80, editing the width makes the left 1080.
	 */
	protected void setConstraintsAutoRoiNinox1280(Object obj, RaptorClass0State newerState, int moder) {
		int xMin = moder;
		int yMin = moder;

		// In pass 0 only the edited field chooses which side gives way; in pass 1 every rule runs.
		for (int pass = 0; pass < 2; pass++) {
			{
				newerState.autoRoiWidth = Math.max(newerState.autoRoiWidth, xMin);
				newerState.autoRoiHeight = Math.max(newerState.autoRoiHeight, yMin);

				if ((obj == ni_autoRoiTop || pass > 0) && (newerState.autoRoiTop + newerState.autoRoiHeight > newerState.MAXHEIGHT)) {
					newerState.autoRoiHeight = newerState.MAXHEIGHT - newerState.autoRoiTop;
				}

				if ((obj == ni_autoRoiHeight || pass > 0) && (newerState.autoRoiTop + newerState.autoRoiHeight > newerState.MAXHEIGHT)) {
					newerState.autoRoiTop = newerState.MAXHEIGHT - newerState.autoRoiHeight;
				}

				if ((obj == ni_autoRoiLeft || pass > 0) && (newerState.autoRoiLeft + newerState.autoRoiWidth > newerState.MAXWIDTH)) {
					newerState.autoRoiWidth = newerState.MAXWIDTH - newerState.autoRoiLeft;
				}

				if ((obj == ni_autoRoiWidth || pass > 0) && (newerState.autoRoiLeft + newerState.autoRoiWidth > newerState.MAXWIDTH)) {
					newerState.autoRoiLeft = newerState.MAXWIDTH - newerState.autoRoiWidth;
				}

			}
		}

	}

	/**
	 * Fits the auto ROI in a window of sensorWidth by sensorHeight starting at PWL, PWT, with
	 * every value floored to a multiple of moder. Example: moder 4, sensorWidth 640, PWL 8, left
	 * 600, width 100; editing the left makes the width 48, editing the width makes the left 548.
	 */
	protected void setConstraintsAutoRoiOwl640T(Object obj, RaptorClass0State newerState, int moder, int sensorWidth, int sensorHeight, int PWL, int PWT) {
		int xMin = moder;
		int yMin = moder;

		for (int pass = 0; pass < 2; pass++) {
			{
				newerState.autoRoiWidth = Math.max(newerState.autoRoiWidth, xMin);
				newerState.autoRoiHeight = Math.max(newerState.autoRoiHeight, yMin);
				// Sizes are capped to the sensor and offsets raised to at least PWL and PWT before
				// rounding.
				newerState.autoRoiWidth = Math.min(newerState.autoRoiWidth, sensorWidth);
				newerState.autoRoiHeight = Math.min(newerState.autoRoiHeight, sensorHeight);
				newerState.autoRoiLeft = Math.max(newerState.autoRoiLeft, PWL);
				newerState.autoRoiTop = Math.max(newerState.autoRoiTop, PWT);

				newerState.autoRoiWidth = moder * (newerState.autoRoiWidth / moder);
				newerState.autoRoiHeight = moder * (newerState.autoRoiHeight / moder);
				newerState.autoRoiLeft = moder * (newerState.autoRoiLeft / moder);
				newerState.autoRoiTop = moder * (newerState.autoRoiTop / moder);

				// The window's far edges are sensorHeight + PWT and sensorWidth + PWL, not
				// MAXHEIGHT and MAXWIDTH.
				if ((obj == ni_autoRoiTop || pass > 0) && (newerState.autoRoiTop + newerState.autoRoiHeight > sensorHeight + PWT)) {
					newerState.autoRoiHeight = (sensorHeight + PWT) - newerState.autoRoiTop;
				}

				if ((obj == ni_autoRoiHeight || pass > 0) && (newerState.autoRoiTop + newerState.autoRoiHeight > sensorHeight + PWT)) {
					newerState.autoRoiTop = (sensorHeight + PWT) - newerState.autoRoiHeight;
				}

				if ((obj == ni_autoRoiLeft || pass > 0) && (newerState.autoRoiLeft + newerState.autoRoiWidth > sensorWidth + PWL)) {
					newerState.autoRoiWidth = (sensorWidth + PWL) - newerState.autoRoiLeft;
				}

				if ((obj == ni_autoRoiWidth || pass > 0) && (newerState.autoRoiLeft + newerState.autoRoiWidth > sensorWidth + PWL)) {
					newerState.autoRoiLeft = (sensorWidth + PWL) - newerState.autoRoiWidth;
				}

			}
		}

	}

	/**
	 * Handles the raw register tools directly against the camera; every SerialControlException is
	 * posted to the error log instead of propagating.
	 */
	protected void muiActionRegs(Object source, Object event, Object extra) {
		RaptorClass0State newerState = (RaptorClass0State) state;

		if (source == btn_rawdump) {
			try {
				if (pan_status != null) pan_status.setState(pan_status.DOWNLOADING);
				// Reads all 256 registers in order and logs each value; the status panel shows
				// DOWNLOADING and returns to CONNECTED in finally.
				for (int adrs = 0; adrs <= 0xff; adrs++) {
					logIoctlDump((byte) adrs, new short[]{(short) (queryReg(adrs) & 0xff)});
				}
				if (pan_status != null) pan_status.tickle();
			} catch (SerialControlException e) {
				MuiSystem.theErrorLog.post(this, e);
			} finally {
				if (isChannelOpenOrOffline() && pan_status != null) {
					pan_status.setState(pan_status.CONNECTED);
				}
			}
		} else if (source == btn_rawread
				|| (source == ni_rawadrs && on_autoReadReg.getTheVar().get() != 0)) {
			try {
				// The register byte is masked to 0..255 before being shown in ni_rawdata.
				int rawdata = queryReg(((RefInt) ni_rawadrs.getTheVar()).get()) & 0xff;
				ni_rawdata.updateVar(rawdata);
			} catch (SerialControlException e) {
				MuiSystem.theErrorLog.post(this, e);
			}
		} else if (source == btn_rawreadsys) {
			try {
				// Shows the system status byte, masked to 0..255, in the data field.
				int eh = querySysStatus() & 0xff;
				ni_rawdata.updateVar(eh);
			} catch (SerialControlException e) {
				MuiSystem.theErrorLog.post(this, e);
			}
		} else if (source == btn_rawwrite
				|| (source == ni_rawdata && on_autoRiteReg.getTheVar().get() != 0)) {
			try {
				// The data value is cast to a byte, and the register is written to the port (null
				// stream).
				sendReg(null, ((RefInt) ni_rawadrs.getTheVar()).get(), (byte) ((RefInt) ni_rawdata.getTheVar()).get());
			} catch (SerialControlException e) {
				MuiSystem.theErrorLog.post(this, e);
			}
		}

	}

	/**
	 * Card changes only refresh enablement, and register tools bypass the state. Every other
	 * MuiInput event is copied into the state first; the two max buttons then rewrite the state
	 * and substitute a widget as the source before muiAction1 handles the event.
	 */
	@Override
	public void muiAction(Object source, Object event, Object extra) {
		if (source == card) {
			setMuiDisable(state);
			return;
		} else if (source == btn_rawdump
				|| source == btn_rawread
				|| source == btn_rawreadsys
				|| source == btn_rawwrite
				|| source == ni_rawdata
				|| source == ni_rawadrs) {
			muiActionRegs(source, event, extra);
			return;
		} else if (source instanceof MuiInput) {
			// Copies the firing input into the state before the max buttons or muiAction1 act on
			// it.
			getMuiInput(source);
		}

		// Resets the auto ROI to the whole sensor, then treats the change as a width edit so the
		// constraint rules move the offset rather than the size.
		if (source == btn_maxautoroi) {

			RaptorClass0State newerState = (RaptorClass0State) state;
			newerState.autoRoiLeft = 0;
			newerState.autoRoiTop = 0;
			newerState.autoRoiWidth = newerState.MAXWIDTH;
			newerState.autoRoiHeight = newerState.MAXHEIGHT;
			source = ni_autoRoiWidth;

			setStateConstraints(source, newerState);
		}

		if (source == btn_maxaoi) {

			RaptorClass0State newerState = (RaptorClass0State) state;
			// 0x101 is the Disabled value of lst_subsample, a step of 1 in each direction.
			newerState.subsample = (0x1 << 8) | (0x1 << 0);
			newerState.aoiLeft = 0;
			newerState.aoiTop = 0;
			newerState.aoiWidth = newerState.MAXWIDTH;
			newerState.aoiHeight = newerState.MAXHEIGHT;
			// muiAction1 sees the subsample list as the source, as if the user had picked that
			// entry.
			source = lst_subsample;
		}

		super.muiAction1(source, event);

	}

	/**
	 * Replays a buffer of length-prefixed commands. A 3- or 4-byte record starting with 'O' is a
	 * mode command: it is re-sent as 'O', its mode byte, 'P' with a checksum, failures ignored,
	 * and bit 0x40 of the mode byte becomes the new state.chksum. Example: 3, 'O', 0x52, 'P' turns
	 * the checksum on, and later records lose their last byte.
	 */
	protected boolean camUploadDataStream640(byte[] buffer) throws SerialControlException {
		RaptorClass0State newerState = (RaptorClass0State) state;
		boolean chksumnew = false;
		int data_left;

		// each record is a length byte followed by that many bytes
		for (int cd = 0; cd < buffer.length; cd += 1 + data_left) {
			// Each record is its length byte plus that many following bytes; the next record
			// starts at cd + 1 + data_left.
			data_left = buffer[cd] & 0xff;

			// Stops at a record whose length runs past the end of the buffer.
			if (cd + data_left > buffer.length) break;

			if ((data_left == 0x3 || data_left == 0x4) && buffer[cd + 1] == (byte) 'O') {
				chksumnew = ((buffer[cd + 2] & 0x40) != 0) ? true : false;

				try {
					send(null, new byte[]{0x4f, buffer[cd + 2], 0x50}, newerState.timeout, true, newerState.retries);
				} catch (SerialControlException e) {
				}
				rs232.sleep(100);

				newerState.chksum = chksumnew;

			} else {
				// While the checksum flag is on, each record's last byte is left out of the
				// payload passed to send.
				byte[] data = new byte[data_left - ((chksumnew) ? 1 : 0)];
				System.arraycopy(buffer, cd + 1, data, 0, data.length);
				send(null, data, newerState.timeout, newerState.chksum, newerState.retries);
			}
		}

		return true;
	}

	/**
	 * Replays length-prefixed commands as they stand, with the current checksum setting.
	 */
	protected boolean camUploadDataStream320(byte[] buffer) throws SerialControlException {
		RaptorClass0State newerState = (RaptorClass0State) state;
		int data_left;

		// each record is a length byte followed by that many bytes
		for (int cd = 0; cd < buffer.length; cd += 1 + data_left) {
			data_left = buffer[cd] & 0xff;

			if (cd + data_left > buffer.length) break;

			byte[] data = new byte[data_left];
			System.arraycopy(buffer, cd + 1, data, 0, data_left);
			send(null, data, newerState.timeout, newerState.chksum, newerState.retries);
		}

		return true;
	}

	/**
	 * Does nothing when the given state equals the current one; otherwise copies it into the
	 * existing state object, then hands that object to the base class.
	 */
	public void setState(RaptorClass0State rcs) {
		if (state.equals(rcs)) {
			return;
		}
		rcs.copy(rcs, this.state);
		super.setCameraState(this.state);
	}

	/**
	 * Returns a clone, so changes made by the caller do not reach the panel's state.
	 */
	public RaptorClass0State getState() {
		return (RaptorClass0State) state.clone();
	}

	/**
	 * The status thread, set by runStart and cleared by runStop.
	 */
	volatile Thread thrd;
	/**
	 * Stop request read by run before and after each 10 s sleep.
	 */
	volatile boolean thrdflag = false;
	/**
	 * When true, the sendOwl methods return right after transmitting and the query methods return
	 * 64 zero bytes without waiting.
	 */
	boolean disableSerialReceive = false;

	/**
	 * Runs at low priority, calling runCamStatus every 10 s until thrdflag is set or the thread is
	 * interrupted.
	 */
	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY + 1);

		while (!thrdflag) {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				return;
			}
			// Rechecks after the sleep so a stop request during the wait skips one last status
			// call.
			if (thrdflag) break;

			runCamStatus();
		}
	}

	/**
	 * Periodic status hook; empty here, so the thread only sleeps unless a subclass overrides it.
	 */
	protected void runCamStatus() {
	}

	/**
	 * Starts at most one daemon status thread; synchronized so concurrent calls cannot start two.
	 */
	protected synchronized void runStart() {
		if (thrd == null) {
			thrd = new Thread(MuiSystem.theDaemonThreadGroup, this, MuiSystem.theThreadNamePrefix + "-RaptorClass0ControlControl");
			thrd.setDaemon(true);
			thrd.start();
		}
	}

	/**
	 * Sets the stop flag, interrupts the sleep and waits for the thread to end. When called from
	 * the status thread itself it does nothing, since that thread cannot join itself.
	 */
	private void runStop() {
		Thread tmp;
		if ((tmp = thrd) != null && tmp != Thread.currentThread()) {
			try {
				thrdflag = true;
				tmp.interrupt();
				tmp.join();
			} catch (InterruptedException e) {
			}
			thrd = null;
		}
	}

	/**
	 * Stops the status thread before the base class disposes of the panel.
	 */
	@Override
	public void dispose() {
		runStop();
		super.dispose();
	}

	/**
	 * Stops the status thread if it is still running before the base class finalizer runs.
	 */
	@Override
	protected void finalize() throws Throwable {
		runStop();
		super.finalize();
	}

}
