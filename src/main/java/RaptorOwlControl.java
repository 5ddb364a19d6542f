/*
 * Provides the control panel and serial protocol driver for a family of serially controlled
 * cameras. The constructor builds tabbed widget panels whose contents depend on model and id
 * strings. The getMuiInput, setMuiInput and setStateConstraints methods move values between those
 * widgets and a RaptorOwlState. camUploadState turns changed state fields into byte packets of the
 * form 'S', command, count, payload, 'P', and camDownloadDataStream parses such a packet stream
 * back into state. The mreg field is filled by camDownloadID from the camera and then reused when
 * camUploadState toggles the high-gain bit, so an ID download should precede uploads.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Overrides the widget and camera hooks of CameraControlRS232; the working state is the inherited
 * state field, cast to RaptorOwlState wherever it is used.
 */
class RaptorOwlControl extends CameraControlRS232 {

	/**
	 * Tab container; showAndTell, setMuiDisable and muiAction look up its current card by the
	 * names given in the constructor ("Port", "Gain", "Trigger" and so on).
	 */
	MuiCard card;
	/**
	 * Kept as a field because harvestCameraInfo snapshots this panel alone.
	 */
	MuiPanel paninfo;
	MuiTextInput txt_fpgaVersion;
	MuiTextInput txt_serial;
	MuiTextInput txt_buildDate;
	MuiTextInput txt_buildCode;
	MuiTextInput txt_adcCalibration;
	MuiTextInput txt_dacCalibration;
	MuiNumInput ni_pcbTemp;
	MuiNumInput ni_commStatus;
	MuiNumInput ni_ccdTemp;
	/**
	 * Second display of the same state.ccdTemp, placed on the TEC card next to the set point.
	 */
	MuiNumInput ni_ccdTemp2;
	MuiNumInput ni_exposure;
	MuiNumInput ni_trigDelay;
	MuiNumInput ni_frameRate;
	/**
	 * Shows an empty panel or the exposure box; setMuiDisable selects the box whenever the current
	 * card is not "Port".
	 */
	MuiFlip flp_panexp;
	/**
	 * lst_tecMode and on_tecMode are both bound to state.tecMode; each is created only for certain
	 * model flags and is otherwise null, so later uses check for null.
	 */
	MuiListInput lst_videoMode;
	MuiListInput lst_tecMode;
	MuiOnInput on_nucMode;
	MuiDoxInput dox_nucState;
	MuiNumInput ni_black;
	MuiNumInput ni_gain;
	MuiNumInput ni_tecSetpoint;
	MuiNumInput ni_aoiTop;
	MuiNumInput ni_aoiWidth;
	MuiNumInput ni_aoiLeft;
	MuiNumInput ni_aoiHeight;
	/**
	 * Raw 32-bit MREG value entered or read by the user; it is bound to its own variable, not to
	 * the camera state.
	 */
	MuiNumInput ni_rawdata;
	MuiButton btn_rawrite, btn_rawread;
	MuiOnInput on_rawautorite, on_accMode, on_tecMode;
	/**
	 * on_highGain and dox_highGain are alternative editors of state.highGain and may be null.
	 */
	MuiOnInput on_highGain;
	MuiDoxInput dox_highGain;
	MuiStdBtn btn_std;
	MuiButton btn_maxaoi;

	/**
	 * Exposure and trigger delay are stored in milliseconds and sent as counts of this clock, so
	 * 10 ms becomes 10/1000*162e6 = 1,620,000 counts.
	 */
	double EXPCLK = 1.620e8; // [Hz] Exposure units at 162 MHz
	/**
	 * Equals 5,062,500 Hz; the frame period is sent as counts of this clock, so 10 ms becomes
	 * 50,625 counts.
	 */
	double ROICCLK = 81e6/16; // [Hz] ROIC Clock
	/**
	 * Set by the constructor from the model string; they choose which registers and packet forms
	 * are used.
	 */
	boolean isOwlHS = false;
	boolean isOwl320HS = false;

	/**
	 * Tip dialog opened from the standard button; access is synchronized on this, and muiAction
	 * clears it when the dialog reports back.
	 */
	MuiDialog dlg_tip;
	Frase mesgTip;

	/**
	 * MREG value read by camDownloadID; camUploadState uses it as the base when it sets or clears
	 * bit 28 for the gain mode.
	 */
	long mreg = 0;

	/**
	 * These three flags come from substrings of the id: "Owl+" clears crippleOwl320HS and sets
	 * gainControl, "OwlHS+Gain" sets unCrippleOwl320HSGain. Together with the model flags they
	 * decide which widgets, panels and cards exist.
	 */
	boolean crippleOwl320HS = true;
	boolean gainControl = false;
	boolean unCrippleOwl320HSGain = false;

	/**
	 * Fixes the serial settings, derives the model flags, builds every widget, syncs and
	 * constrains the state, lays out the cards and, unless the flags say otherwise, shows the
	 * panel and opens the channel.
	 */
	public RaptorOwlControl(MuiInputee muiInputee, RaptorOwlState state, SerialControlParms parms, String name, String model, SerialControl serialControl, String id, int flags) {
		super(muiInputee, state, name, parms, 14527, "NoAsciiLog,NoMinUpDown,NoFullUpDown", serialControl);

		// The caller's serial parameters are overwritten with fixed values before being handed to
		// the port panel, so that panel shows the values actually used.
		parms.baud = 9600;
		parms.bits = 8;
		parms.parity = 110;
		parms.stopbits = 10;
		parms.flow = 0;
		pck_rs232parm.setParms(parms);
		
		// indexOf >= 0 tests for a substring anywhere in the id.
		if (id.indexOf("Owl+") >= 0) {
			crippleOwl320HS = false;
			gainControl = true;
		}
		if (id.indexOf("OwlHS+Gain") >= 0) unCrippleOwl320HSGain = true;

		// Icon of 16 by 15 pixels read row by row with a scan width of 16, so RaptorIcon must hold
		// at least 240 pixel values.
		BufferedImage bi = new BufferedImage(16, 15, BufferedImage.TYPE_INT_RGB);
		bi.setRGB(0, 0, 16, 15, RaptorFalconControl.RaptorIcon, 0, 16);
		pan_status.setCameraStyle(bi, new Dimension(16, 15), Color.white);

		// The model is upper-cased so the match ignores case; for these models the trigger delay
		// starts at zero.
		if (model.toUpperCase().indexOf("OWL HS") >= 0) {
			isOwlHS = true;
			state.trigDelay = 0;
		}
		if (model.toUpperCase().indexOf("OWL 320 HS") >= 0) isOwl320HS = true;

		MoiFrases strings = new MoiFrases(this.getClass());
		String descid   = "Identification, as reported by the camera.";
		String descinfo = "Status, as reported by the camera.";
		String descabout = "See the Raptor Photonics camera's manual for more information.";
		String descview = "Adjustment of the camera's operating mode.";
		txt_fpgaVersion = new MuiTextInput(this, strings, "FPGA Version", null, new RefStringVar(state.fpgaVersion), new MoiStrTextHex(1, 97), MuiStyle.intWidth, false, 3);
		txt_adcCalibration = new MuiTextInput(this, strings, "ADC Calibration", null, new RefStringVar(""), new MoiStrTextHex(1, 97), MuiStyle.intWidth, false, 3);
		txt_dacCalibration = new MuiTextInput(this, strings, "DAC Calibration", null, new RefStringVar(""), new MoiStrTextHex(1, 97), MuiStyle.intWidth, false, 3);
		ni_pcbTemp     = new MuiNumInput(this, strings, "PCB Temperature",     null, new RefDblVar(state.pcbTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 3);
		ni_ccdTemp     = new MuiNumInput(this, strings, "Sensor Temperature",     null, new RefDblVar(state.ccdTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 3);
		ni_ccdTemp2    = new MuiNumInput(this, strings, "Sensor Temp.", "Sensor Temperature", null, new RefDblVar(state.ccdTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 11);
		ni_commStatus  = new MuiNumInput(this, strings, "Comms Status", null, new RefIntVar(state.commStatus), null, new MoiStrLong(16), null, MuiStyle.intWidth, false, 3);
		txt_serial	   = new MuiTextInput(this, strings, "Serial #", null, new RefStringVar(state.serial), new MoiStrTextHex(1, 97), MuiStyle.intWidth, false, 3);
		txt_buildDate  = new MuiTextInput(this, strings, "Build Date", null, new RefStringVar(state.buildDate), new MoiStrTextHex(1, 97), MuiStyle.intWidth, false, 3);
		txt_buildCode  = new MuiTextInput(this, strings, "Build Code", null, new RefStringVar(state.buildCode), new MoiStrTextHex(1, 97), MuiStyle.intWidth, false, 3);
		txt_fpgaVersion.setTip(strings, descid+"  "+descabout);
		txt_serial.setTip(strings, descid+"  "+descabout);
		txt_buildDate.setTip(strings, descid+"  "+descabout);
		txt_buildCode.setTip(strings, descid+"  "+descabout);
		txt_adcCalibration.setTip(strings, descinfo+"  "+descabout);
		txt_dacCalibration.setTip(strings, descinfo+"  "+descabout);
		ni_pcbTemp.setTip(strings, descinfo+"  "+descabout);
		ni_commStatus.setTip(strings, descinfo+"  "+descabout);
		ni_ccdTemp.setTip(strings, descinfo+"  "+descabout);
		ni_ccdTemp2.setTip(strings, descinfo+"  "+descabout);
		// Limits in milliseconds: the minimum is one clock count (1e3/162e6, about 6.2e-6 ms) and
		// the maximum is LongX.mask(32) counts, matching the 32-bit register written by
		// camUploadState.
		ni_exposure    = new MuiNumInput(this, strings, "Exposure", null, new RefDblVar(state.exposure), new MoiConstraintDblTime(1e3/EXPCLK, 1e3*LongX.mask(32)/EXPCLK, 'g'), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_exposure.setTip(strings, descview+"  "+descabout);
		// Same limits as exposure except that zero is allowed.
		ni_trigDelay   = new MuiNumInput(this, strings, "Trigger Delay", null, new RefDblVar(state.trigDelay), new MoiConstraintDblTime(0e3/EXPCLK, 1e3*LongX.mask(32)/EXPCLK, 'g'), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
		ni_trigDelay.setTip(strings, descview+"  "+descabout);
		// state.frameRate is handled as a frame period in milliseconds: camUploadState converts it
		// with ROICCLK, and setStateConstraints compares it with the exposure.
		ni_frameRate   = new MuiNumInput(this, strings, "Frame Rate", null, new RefDblVar(state.frameRate), new MoiConstraintDblTime(1e3/EXPCLK, 1e3*LongX.mask(32)/EXPCLK, 'g'), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131079, 131072, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_frameRate.setTip(strings, descview+"  "+descabout);
		btn_std = new MuiStdBtn(this, 134217728, 64);
		// Text for the tip dialog that muiAction opens when the standard button is pressed.
		mesgTip = strings.ftext("The Frame Rate control may allow frame rates faster than the camera can support. Errors may occur when capturing with excessive frame rate, or image quality may be degraded. Reduce the frame rate as needed for successful capture and acceptable image quality.");
		// The two mode codes chosen here are the values tested elsewhere: 99 means live, and
		// anything else makes camUploadState write 0x40 to register 0xF2.
		lst_videoMode  = new MuiListInput(this, new RefIntVar(state.videoMode), strings, "Trigger Mode", MuiStyle.intWidth, true, 0);
		lst_videoMode.addItem(strings, "Live", 99); // 'c'
		lst_videoMode.addItem(strings, "Ext. Triggered", IntX.CC(120, 115)); // 'xs'
		lst_videoMode.fixVar();
		lst_videoMode.setTip(strings, descview+"  "+descabout);
		// Black level is limited to one byte, 0 to 255.
		ni_black       = new MuiNumInput(this, strings, "Analogue Black Level", null, new RefIntVar(state.black), new MoiConstraintLong(0, 255), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
		ni_black.setTip(strings, descview+"  "+descabout);
		// Gain range is 0 to 255/26, about 9.81.
		ni_gain        = new MuiNumInput(this, strings, "Analogue Gain", null, new RefDblVar(state.gain), new MoiConstraintDbl(0, 255/26.), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_gain.setTip(strings, descview+"  "+descabout);
		on_accMode = new MuiOnInput(this, new RefIntVar(state.accMode), -1, 1, strings, "Auto Contrast Control", true, true, 48);
		on_accMode.setTip(strings, descview+"  "+descabout);
		// The on/off TEC control is built for the HS model or whenever the id lacks "Owl+".
		if (isOwlHS || crippleOwl320HS) {
			on_tecMode = new MuiOnInput(this, new RefIntVar(state.tecMode), -1, 1, strings, "TEC Enable",         true, true, 48);
			on_tecMode.setTip(strings, descview+"  "+descabout);
		}
		// The uncrippled 320 HS gets a two-item list instead; its values 1 and 0 match the tecMode
		// tests in camUploadState.
		if (isOwl320HS && !crippleOwl320HS) {
			lst_tecMode = new MuiListInput(this, new RefIntVar(state.tecMode), strings, "TE Cooler", MuiStyle.intWidth, true, 0);
			lst_tecMode.addItem(strings, "Enabled", 1);
			lst_tecMode.addItem(strings, "Disabled", 0);
			lst_tecMode.fixVar();
			lst_tecMode.setTip(strings, descview+"  "+descabout);
		}
		on_nucMode = new MuiOnInput(this, new RefIntVar(state.nucMode), -1, 1, strings, "NUC Enable",         true, true, 48);
		on_nucMode.setTip(strings, descview+"  "+descabout);
		// The item values 0x00, 0x20 and 0x40 are written unchanged to register 0xF9 on an
		// uncrippled 320 HS.
		dox_nucState = new MuiDoxInput(this, new RefIntVar(state.nucState), -1, true, 16432);
		dox_nucState.addHead(strings, "Non-Uniformity Correction:", null, "NUC State : ", -1, true);
		dox_nucState.addItem(strings, "Offset",		0x00, true);
		dox_nucState.addItem(strings, "Offset+Gain",0x20, true);
		dox_nucState.addItem(strings, "Normal",		0x40, true);
		dox_nucState.fixVar();
		dox_nucState.setTip(strings, descview+"  "+descabout);

		btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, strings, "Reset FPGA", MuiStyle.intWidth, 64);
		btn_camCommand[0].setTip(strings, descview+"  "+descabout);
		// Since && binds tighter than ||, this reads isOwlHS || (crippleOwl320HS &&
		// !unCrippleOwl320HSGain).
		if (isOwlHS || crippleOwl320HS && !unCrippleOwl320HSGain) {
			on_highGain = new MuiOnInput(this, new RefIntVar(state.highGain), -1, 1, strings, "High Gain Mode", true, true, 48);
			on_highGain.setTip(strings, descview+"  "+descabout);
		}
		// Value 0 selects high dynamic range and 1 high gain; camUploadState sets MREG bit 28 for
		// 0 and clears it for 1.
		if (isOwl320HS && (!crippleOwl320HS || unCrippleOwl320HSGain) ) {
			dox_highGain = new MuiDoxInput(this, new RefIntVar(state.highGain), -1, true, 48);
			dox_highGain.addItem(strings, "High Dynamic Range Mode", 0, true);
			dox_highGain.addItem(strings, "High Gain Mode", 1, true);
			dox_highGain.fixVar();
			dox_highGain.setTip(strings, descview+"  "+descabout);
		}
		btn_maxaoi   = new MuiButton(this, strings, "Max Resolution",    64);
		// Left ranges from 0 to MAXWIDTH-MINWIDTH and width from MINWIDTH to MAXWIDTH, both in
		// MODWIDTH steps; top and height follow the same scheme with the height limits.
		ni_aoiLeft   = new MuiNumInput(this, strings, "AOI Left",   null, new RefIntVar(state.aoiLeft),   new MoiConstraintLongMod(0,          state.MAXWIDTH-state.MINWIDTH, state.MODWIDTH), new MoiStrLong(10), new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth, -1069481984);
		ni_aoiWidth  = new MuiNumInput(this, strings, "AOI Width",  null, new RefIntVar(state.aoiWidth),  new MoiConstraintLongMod(state.MINWIDTH, state.MAXWIDTH,          state.MODWIDTH), new MoiStrLong(10), new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth, -1069481984);
		ni_aoiTop    = new MuiNumInput(this, strings, "AOI Top",    null, new RefIntVar(state.aoiTop),    new MoiConstraintLongMod(0,          state.MAXHEIGHT-state.MINHEIGHT, state.MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong(state.MODHEIGHT), MuiStyle.intWidth, -1069481984);
		ni_aoiHeight = new MuiNumInput(this, strings, "AOI Height", null, new RefIntVar(state.aoiHeight), new MoiConstraintLongMod(state.MINHEIGHT, state.MAXHEIGHT,          state.MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong(state.MODHEIGHT), MuiStyle.intWidth, -1069481984);
		ni_aoiLeft.setTip(strings, descview+"  "+descabout);
		ni_aoiTop.setTip(strings, descview+"  "+descabout);
		ni_aoiWidth.setTip(strings, descview+"  "+descabout);
		ni_aoiHeight.setTip(strings, descview+"  "+descabout);
		// Range 0 to 4294967295 is the full unsigned 32-bit MREG, shown in hexadecimal.
		ni_rawdata = new MuiNumInput(this, strings, "WREG/MREG Data", null, new RefLongVar(0), new MoiConstraintLong(0, 4294967295L), new MoiStrLong(16, true), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481952);
		on_rawautorite = new MuiOnInput(this, new RefIntVar(0), -1, 1, strings, "Auto", "Auto Write upon Data Entry", true, true, 16);
		on_rawautorite.setTip(strings, "Auto write upon entry of WREG/MREG Data");
		btn_rawrite = new MuiButton(this, strings, "Write WREG/MREG", MuiStyle.intWidth, 32832);
		btn_rawread = new MuiButton(this, strings, "Read WREG/MREG", MuiStyle.intWidth, 32832);

		// Button indices match the camStatus modes: 1 reads sensor temperature, PCB temperature
		// and comm status, 0 reads sensor temperature only.
		btn_camStatus[1]  = new CameraControlPanel.CamStatusButton(1,  this, strings, "Update Status",   MuiStyle.intWidth, 64);
		btn_camStatus[1].setTip(strings, descinfo+"  "+descabout);
		btn_camStatus[0] = new CameraControlPanel.CamStatusButton(0, this, strings, "Update Temp.",     MuiStyle.intWidth, 72);
		btn_camStatus[0].setTip(strings, descinfo+"  "+descabout);
		// Set point limited to 0 to 15 degrees.
		ni_tecSetpoint  = new MuiNumInput(this, strings, "TEC Set Point",      null, new RefDblVar(state.tecSetpoint), new MoiConstraintDbl(0, 15), new MoiStrDblTemp(1, MuiStyle.intWidth, 1), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_tecSetpoint.setTip(strings, descview+"  "+descabout);

		// Copies the new widget values into the state and then applies the constraints, before any
		// panel is laid out or shown.
		getMuiInput(state, null);
		setMuiConstraints(null, state);

		// Port card, built from the serial widgets inherited from the base class.
		MuiPanel panrs = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panrs, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(panrs, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(panrs, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
		AwtX.gridBagAdd(panrs, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panrs, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

		// Holds whichever high-gain widget was created; the Gain card that shows it is only added
		// when gainControl or unCrippleOwl320HSGain is set.
		MuiPanel pangain = new MuiPanel(new GridBagLayout());
		if (on_highGain != null) AwtX.gridBagAdd(pangain, 0, -1, 2, 1, 1., 0, GridBagConstraints.EAST, GridBagConstraints.NONE, on_highGain);
		if (dox_highGain != null) AwtX.gridBagAdd(pangain, 0, -1, 2, 2, 1., 0, GridBagConstraints.EAST, GridBagConstraints.NONE, dox_highGain);

		MuiPanel panexp = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panexp, 0, -1, 1, 1, 1., 0, GridBagConstraints.EAST, btn_std);
		AwtX.gridBagAdd(panexp, 1, -1, 2, 1, 1., 0, GridBagConstraints.EAST, ni_frameRate);
		AwtX.gridBagAdd(panexp, 0, -1, 3, 1, 1., 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
		// The exposure scroll control spans the full row below the numeric field.
		AwtX.gridBagAdd(panexp, 0, -1, 3, 1, 1., 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));

		MuiPanel panaoi = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panaoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiLeft);
		AwtX.gridBagAdd(panaoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
		AwtX.gridBagAdd(panaoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiWidth);
		AwtX.gridBagAdd(panaoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);
		AwtX.gridBagAdd(panaoi, 0, -1, 2, 1, GridBagConstraints.EAST, btn_maxaoi, MuiStyle.getScaledVerticalInsets(50));

		// The info panel has one order of fields for the HS or crippled case and another for the
		// uncrippled 320 HS; if neither case holds it stays empty.
		paninfo = new MuiPanel(new GridBagLayout());
		if (isOwlHS || crippleOwl320HS) {
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_fpgaVersion);
		if (crippleOwl320HS) {
			AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);
			AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_buildDate);
			AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_buildCode);
		}
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ccdTemp);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pcbTemp);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_commStatus);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_adcCalibration);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_dacCalibration);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camStatus[1]);
		}
		if (isOwl320HS && !crippleOwl320HS) {
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_fpgaVersion);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_buildDate);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_buildCode);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_adcCalibration);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_dacCalibration);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_commStatus);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ccdTemp);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pcbTemp);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camStatus[1]);
		}

		// Misc panel: TEC and NUC switches in the first case, the Reset FPGA button in the second.
		MuiPanel panifo = new MuiPanel(new GridBagLayout());
		if (isOwlHS || crippleOwl320HS) {
		AwtX.gridBagAdd(panifo, 0, -1, 2, 1, 1.0, 0, GridBagConstraints.CENTER, on_tecMode);
		AwtX.gridBagAdd(panifo, 0, -1, 2, 1, 1.0, 0, GridBagConstraints.CENTER, on_nucMode);	
		}
		if (isOwl320HS && !crippleOwl320HS) {
		AwtX.gridBagAdd(panifo, 0, -1, 3, 1, 1.0, 0, GridBagConstraints.CENTER, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(150));
		}

		// The trigger delay field appears only on the uncrippled 320 HS; elsewhere only the
		// trigger mode is shown.
		MuiPanel panmod = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panmod, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videoMode);
		if (isOwl320HS && !crippleOwl320HS) AwtX.gridBagAdd(panmod, 0, -1, 1, 1, GridBagConstraints.EAST, ni_trigDelay);

		MuiPanel pannuc = new MuiPanel(new GridBagLayout());
		if (isOwl320HS && !crippleOwl320HS) AwtX.gridBagAdd(pannuc, 0, -1, 1, 1, GridBagConstraints.EAST, dox_nucState);

		MuiPanel pantec = new MuiPanel(new GridBagLayout());
		if (isOwl320HS && !crippleOwl320HS) AwtX.gridBagAdd(pantec, 0, -1, 1, 1, GridBagConstraints.EAST, lst_tecMode);
		AwtX.gridBagAdd(pantec, 0, -1, 1, 1, GridBagConstraints.EAST, ni_tecSetpoint);
		AwtX.gridBagAdd(pantec, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ccdTemp2, MuiStyle.getScaledVerticalInsets(75));
		AwtX.gridBagAdd(pantec, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camStatus[0]);
		// Wraps the hint to the width of two integer fields; each wrapped line gets its own label,
		// and only the first line gets extra space above it.
		Frase warns[] = Frase.roff(MuiStyle.hintFont(), MuiStyle.getFieldWidth(MuiStyle.intWidth*2, MuiStyle.inputFont()), Frase.format(strings.fhint("Note: TEC setpoints below the 15\u00b0C default may require a supplemental heatsink or external cooling!")));
		for (int i = 0; i < warns.length; i++) AwtX.gridBagAdd(pantec, 0, -1, 1, 1, GridBagConstraints.WEST, new MuiLabel(warns[i], MuiStyle.hintFont()), MuiStyle.getScaledVerticalInsets(i==0 ? 50 : 0));

		card = new MuiCard(this, 589824);
		card.addCard(strings, "Port",    "CamPort",    panrs,   "Communication");
		// The Gain card may be missing, which is why showAndTell falls back to the Trigger card.
		if (gainControl || unCrippleOwl320HSGain) card.addCard(strings, "Gain",    "CamGain",    pangain, "Gain");
		card.addCard(strings, "Trigger",    "CamTrigger",    panmod, "Timing & Trigger");
		card.addCard(strings, "AOI",     "CamAOI",     panaoi,  "Area of Interest");
		if (isOwl320HS && !crippleOwl320HS) card.addCard(strings, "NUC", "CamNUC", "Non-Uniformity Correction", new MuiScrollPanel(pannuc, 0, 3));
		if (isOwl320HS && !crippleOwl320HS) card.addCard(strings, "TEC", "CamTEC", pantec, "TE Cooler");
		card.addCard(strings, "Misc",    "CamMisc",    panifo,   "Miscellaneous");
		card.addCard(strings, "Info",    "CamInfo",    "Info", new MuiScrollPanel(paninfo,  0, 3));

		// Index false is an empty panel, true the exposure and rate box; setFlip chooses between
		// them.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(strings, "Exposure & Rate", panexp, 3407872, 0.5));

		swingSetLayout(new BorderLayout());
		swingAdd("North", card);
		swingAdd("Center", flp_panexp);
		swingAdd("South", new MuiBox1(pan_status, 3407872));

		// Opening the channel is skipped when bit 0x2000 of flags is set.
		if ((flags&NOSHOWANDTELL) == 0) showAndTell();
	}

	/**
	 * Updates which widgets are enabled, opens the channel and, if the channel is usable and the
	 * Port card is still showing, moves to the Gain card with the exposure box visible. When
	 * setCard rejects "Gain" with IllegalArgumentException, the Trigger card is tried instead, and
	 * a second failure is ignored.
	 */
	public void showAndTell() {
		setMuiDisable(state);
		openChannel();
		try {
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException exception) {
			try {
				if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
				card.setCard("Trigger");
				flp_panexp.setFlip(true);
				}
			} catch (IllegalArgumentException exception2) {
			}
		}
	}

	/**
	 * Snapshots the exposure box, then each card component from index 1 upwards; the loop stops at
	 * the first index for which getCardComponent throws IllegalArgumentException.
	 */
	@Override protected void harvestCameraSettings(RefString rs, Object[] params) {
		snapSettings(rs, params, flp_panexp);
		int ic = 1;
		for (;;) {
			try {
				snapSettings(rs, params, card.getCardComponent(ic));
			} catch (IllegalArgumentException exception) {
				break;
			}
			ic += 1;
		}
	}

	/**
	 * Only the Info panel is snapshotted as camera information.
	 */
	@Override protected void harvestCameraInfo(RefString rs, Object[] params) {
		snapSettings(rs, params, paninfo, null);
	}

	/**
	 * Enables the editable widgets only when the channel is open or offline; read-only displays
	 * get setActive(false, ...) with 3 or 0 depending on the same test. Several widgets also
	 * depend on state: frame rate only in live mode, trigger delay only in external mode, the NUC
	 * switch only when highGain is 1, the TEC set point only when TEC is not off, and Max
	 * Resolution only when the AOI is not already full size.
	 */
	@Override protected void setMuiDisable(CameraState state) {
		RaptorOwlState state1 = (RaptorOwlState)state;
		boolean doit = isChannelOpenOrOffline();
		isChannelOpen();
		txt_fpgaVersion.setActive(false, doit ? 3 : 0);
		txt_serial.setActive(false, doit ? 3 : 0);
		txt_buildDate.setActive(false, doit ? 3 : 0);
		txt_buildCode.setActive(false, doit ? 3 : 0);
		txt_adcCalibration.setActive(false, doit ? 3 : 0);
		txt_dacCalibration.setActive(false, doit ? 3 : 0);
		ni_pcbTemp.setActive(false, doit ? 3 : 0);
		ni_commStatus.setActive(false, doit ? 3 : 0);
		ni_ccdTemp.setActive(false, doit ? 3 : 0);
		ni_ccdTemp2.setActive(false, doit ? 3 : 0);
		ni_exposure.setActive(doit, 0);
		ni_frameRate.setActive(doit && state1.videoMode == 99, 0);
		ni_trigDelay.setActive(doit && state1.videoMode == IntX.CC(120, 115), 0);
		lst_videoMode.setActive(doit, 0);
		on_nucMode.setActive(doit && state1.highGain == 1, 0);
		dox_nucState.setActive(doit, 0);
		ni_gain.setActive(doit, 0);
		ni_black.setActive(doit, 0);
		on_accMode.setActive(doit, 0);
		if (lst_tecMode != null) lst_tecMode.setActive(doit, 0);
		if (on_tecMode != null) on_tecMode.setActive(doit, 0);
		if (on_highGain != null) on_highGain.setActive(doit, 0);
		if (dox_highGain != null) dox_highGain.setActive(doit, 0);
		ni_tecSetpoint.setActive(doit && state1.tecMode != 0, 0);
		btn_camCommand[0].setActive(doit, 0);
		btn_maxaoi.setActive(doit && (state1.aoiWidth != state1.MAXWIDTH || state1.aoiHeight != state1.MAXHEIGHT), 0);
		ni_aoiTop.setActive(doit, 0);
		ni_aoiWidth.setActive(doit, 0);
		ni_aoiLeft.setActive(doit, 0);
		ni_aoiHeight.setActive(doit, 0);
		ni_rawdata.setActive(doit, 0);
		btn_rawrite.setActive(doit, 0);
		btn_rawread.setActive(doit, 0);
		on_rawautorite.setActive(doit, 0);
		// Shows the exposure box on every card except "Port"; a name lookup failure is ignored.
		try { flp_panexp.setFlip(!card.getCurrentCardName().equals("Port")); } catch (IllegalArgumentException exception) { }
		super.setMuiDisable(state);
	}
	/**
	 * Copies every widget variable into the state before handing over to the base class. When both
	 * TEC widgets or both high-gain widgets exist, the one read last (on_tecMode, dox_highGain)
	 * wins.
	 */
	@Override protected void getMuiInput(CameraState state, Object source) {
		RaptorOwlState state1 = (RaptorOwlState)state;
		state1.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		state1.frameRate = ((RefDbl)ni_frameRate.getTheVar()).get();
		state1.trigDelay = ((RefDbl)ni_trigDelay.getTheVar()).get();
		state1.gain = ((RefDbl)ni_gain.getTheVar()).get();
		state1.tecSetpoint = ((RefDbl)ni_tecSetpoint.getTheVar()).get();
		state1.black = ((RefInt)ni_black.getTheVar()).get();
		state1.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
		state1.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
		state1.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
		state1.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
		state1.videoMode = lst_videoMode.getTheVar().get();
		state1.nucMode = on_nucMode.getTheVar().get();
		state1.nucState = dox_nucState.getTheVar().get();
		state1.accMode = on_accMode.getTheVar().get();
		if (lst_tecMode != null) state1.tecMode = lst_tecMode.getTheVar().get();
		if (on_tecMode != null) state1.tecMode = on_tecMode.getTheVar().get();
		if (on_highGain != null) state1.highGain = on_highGain.getTheVar().get();
		if (dox_highGain != null) state1.highGain = dox_highGain.getTheVar().get();
		super.getMuiInput(state1, source);
	}
	/**
	 * Pushes state values into the widgets, the reverse of getMuiInput; calibration pairs are
	 * shown as "zero/forty", for example "1200/1750".
	 */
	@Override protected void setMuiInput(CameraState state) {
		RaptorOwlState state1 = (RaptorOwlState)state;
		txt_fpgaVersion.updateVar(state1.fpgaVersion);
		txt_serial.updateVar(state1.serial);
		txt_buildDate.updateVar(state1.buildDate);
		txt_buildCode.updateVar(state1.buildCode);
		txt_adcCalibration.updateVar(state1.adcCal0+"/"+state1.adcCal40);
		txt_dacCalibration.updateVar(state1.dacCal0+"/"+state1.dacCal40);
		ni_pcbTemp.updateVar(state1.pcbTemp);
		ni_commStatus.updateVar(state1.commStatus);
		ni_ccdTemp.updateVar(state1.ccdTemp);
		ni_ccdTemp2.updateVar(state1.ccdTemp);
		ni_exposure.updateVar(state1.exposure);
		ni_frameRate.updateVar(state1.frameRate);
		ni_trigDelay.updateVar(state1.trigDelay);
		ni_gain.updateVar(state1.gain);
		ni_tecSetpoint.updateVar(state1.tecSetpoint);
		ni_black.updateVar(state1.black);
		lst_videoMode.updateVar(state1.videoMode);
		on_nucMode.updateVar(state1.nucMode);
		dox_nucState.updateVar(state1.nucState);
		on_accMode.updateVar(state1.accMode);
		if (lst_tecMode != null) lst_tecMode.updateVar(state1.tecMode);
		if (on_tecMode != null) on_tecMode.updateVar(state1.tecMode);
		if (on_highGain != null) on_highGain.updateVar(state1.highGain);
		if (dox_highGain != null) dox_highGain.updateVar(state1.highGain);
		ni_aoiTop.updateVar(state1.aoiTop);
		ni_aoiWidth.updateVar(state1.aoiWidth);
		ni_aoiLeft.updateVar(state1.aoiLeft);
		ni_aoiHeight.updateVar(state1.aoiHeight);
		super.setMuiInput(state1);
	}
	@Override protected void setMuiConstraints(Object source, CameraState state) {
		super.setMuiConstraints(source, (RaptorOwlState)state);
	}
	/**
	 * Makes exposure no longer than the frame period, letting the edited field win: with exposure
	 * 20 ms and period 10 ms, editing exposure raises the period to 20, while any other source
	 * lowers exposure to 10.
	 */
	@Override protected void setStateConstraints(Object source, CameraState state) {
		RaptorOwlState state1 = (RaptorOwlState)state;
		if (state1.exposure > state1.frameRate) {
			if (source == ni_exposure) state1.frameRate = state1.exposure;
			else state1.exposure = state1.frameRate;
		}
		// Two passes over the AOI: pass 0 fixes only the edge tied to the edited field, and pass 1
		// reapplies all four edge checks after rounding. For example, with MAXWIDTH 640 and
		// MODWIDTH 16, left 608 and width 64 edited via left give width 32.
		int pass = 0;
		do {
			state1.aoiWidth = Math.max(state1.aoiWidth, state1.MINWIDTH);
			state1.aoiHeight = Math.max(state1.aoiHeight, state1.MINHEIGHT);
			// Integer division rounds each value down to a multiple of its step, so width 100 with
			// step 16 becomes 96.
			state1.aoiWidth = state1.aoiWidth/state1.MODWIDTH*state1.MODWIDTH;
			state1.aoiLeft = state1.aoiLeft/state1.MODWIDTH*state1.MODWIDTH;
			state1.aoiHeight = state1.aoiHeight/state1.MODHEIGHT*state1.MODHEIGHT;
			state1.aoiTop = state1.aoiTop/state1.MODHEIGHT*state1.MODHEIGHT;
			if ((source == ni_aoiTop || pass > 0) && (state1.aoiTop+state1.aoiHeight > state1.MAXHEIGHT)) state1.aoiHeight = state1.MAXHEIGHT-state1.aoiTop;
			if ((source == ni_aoiHeight || pass > 0) && (state1.aoiTop+state1.aoiHeight > state1.MAXHEIGHT)) state1.aoiTop = state1.MAXHEIGHT-state1.aoiHeight;
			if ((source == ni_aoiLeft || pass > 0) && (state1.aoiLeft+state1.aoiWidth > state1.MAXWIDTH)) state1.aoiWidth = state1.MAXWIDTH-state1.aoiLeft;
			if ((source == ni_aoiWidth || pass > 0) && (state1.aoiLeft+state1.aoiWidth > state1.MAXWIDTH)) state1.aoiLeft = state1.MAXWIDTH-state1.aoiWidth;
		} while (++pass < 2);
		super.setStateConstraints(source, state1);
	}
	/**
	 * Always sends the two FPGA reset packets over the direct serial path, whatever channel or
	 * param is passed, then waits 200 ms before returning 0.
	 */
	@Override protected int camCommand(OutputStream channel, CameraState state, int param) throws SerialControlException {
		// Reset FPGA.
		send(null, new byte[] { 'O', 0, 'P' });
		send(null, new byte[] { 'O', 2, 'P' });
		rs232.sleep(200);
		return 0;
	}
	/**
	 * On the HS model the first two packets may fail silently but the third must succeed; on the
	 * 320 HS all three failures are ignored.
	 */
	@Override protected void camInit(OutputStream channel, boolean power) throws SerialControlException {
		if (isOwlHS) {
			try { send(null, new byte[] { 'W', 7, 10, 8, 10, 'P' }); } catch (SerialControlException ce) { }
			try { send(null, new byte[] { 'W', 2, 'Z', 'P' }); } catch (SerialControlException ce) { }
			send(null, new byte[] { 'O', 2, 'P' });
		}
		if (isOwl320HS) {
			try { send(null, new byte[] { 'W', 7, 10, 8, 10, 'P' }); } catch (SerialControlException ce) { }
			try { send(null, new byte[] { 'W', 2, 'Z', 'P' }); } catch (SerialControlException ce) { }
			try { send(null, new byte[] { 'O', 2, 'P' }); } catch (SerialControlException ce) { }
		}
	}
	/**
	 * Mode 0 reads only the sensor temperature; mode 1 also reads PCB temperature and comm status.
	 */
	@Override protected void camStatus(OutputStream channel, CameraState state, int mode) throws SerialControlException {
		RaptorOwlState state1 = (RaptorOwlState)state;
		if (mode == 0) updateCCDTemp(state1);
		if (mode == 1) {
			updateCCDTemp(state1);
			updatePCBTemp(state1);
			updateCommStatus(state1);
		}
		super.camStatus(channel, state1, mode);
	}
	/**
	 * The first byte is whole degrees and the second a fraction in 1/256ths, so 0x1E, 0x80 gives
	 * 30.5.
	 */
	private void updatePCBTemp(RaptorOwlState state1) throws SerialControlException {
		byte buf[] = query1(new byte[] { 'S', (byte)0x97, 2, 'P' }, 2);
		state1.pcbTemp = ((buf[0]&0xFF) + (buf[1]&0xFF)/256.);
	}
	/**
	 * HS: the reply is a big-endian 16-bit raw value, so raw 1000 gives 163.77 - 101.8 = 61.97.
	 * The 320 HS uses only the low four bits of the first byte. With neither flag set, ccdTemp
	 * stays unchanged.
	 */
	private void updateCCDTemp(RaptorOwlState state1) throws SerialControlException {
		byte buf[] = query1(new byte[] { 'S', (byte)0x91, 2, 'P' }, 2);
		if (isOwlHS) {
			state1.ccdTemp = 163.77 - 0.1018*(((buf[0]&0xFF)<<8)|(buf[1]&0xFF));
		}
		if (isOwl320HS) {
			// Interpolate the 12-bit reading between the 0 and 40 degree ADC calibration points.
			state1.ccdTemp = MathX.interpolateXtoY((((int)buf[0]&0x0F)<<8)|(buf[1]&0xFF), state1.adcCal0, state1.adcCal40, 0.0, 40.0);
		}
	}
	/**
	 * The single reply byte is sign-extended, so 0x80 is stored as -128.
	 */
	private void updateCommStatus(RaptorOwlState state1) throws SerialControlException{
		state1.commStatus = query1(new byte[] { 'I', 'P' }, 1)[0];
	}
	/**
	 * Blanks the identity and calibration fields first, so failed reads leave empty or zero
	 * values, then reads identity, status and MREG from the camera.
	 */
	@Override protected void camDownloadID(CameraState state) throws SerialControlException {
		RaptorOwlState state1 = (RaptorOwlState)state;
		state1.fpgaVersion = "";
		state1.serial = "";
		state1.buildDate = "";
		state1.buildCode = "";
		state1.pcbTemp = 0;
		state1.commStatus = 0;
		state1.ccdTemp = 0.;
		state1.adcCal0 = 0;
		state1.adcCal40 = 0;
		state1.dacCal0 = 0;
		state1.dacCal40 = 0;

		if (isOwl320HS) {
			// Retries the 18-byte identity read up to state.retries more times; the finally block
			// sends 'O', 2, 'P' after every attempt, successful or not.
			int doit = state1.retries;
			while (true) {
				try {
					send(null, new byte[] { 'O', 3, 'P' });
					send(null, new byte[] { 'S', (byte)0xAE, 5, 1, 0, 0, 2, 0, 'P' });
					byte buf[] = query1(new byte[] { 'S', (byte)0xAF, 18, 'P' }, 18);

					// Serial number is little-endian in bytes 0 and 1; bytes 2 to 4 become a
					// zero-padded date such as "05/03/21", and bytes 5 to 9 are decoded as text
					// using the platform default charset.
					state1.serial = Integer.toString((buf[0]&0xFF)|((buf[1]&0xFF)<<8));
					state1.buildCode = new String(buf, 5, 5);
					state1.buildDate = StringX.padLeft(Integer.toString(buf[2]&0xFF), 2, '0')+"/"+StringX.padLeft(Integer.toString(buf[3]&0xFF), 2, '0')+"/"+StringX.padLeft(Integer.toString(buf[4]&0xFF), 2, '0');
					// Little-endian ADC and DAC calibration values for 0 and 40 degrees.
					state1.adcCal0  = ((buf[11]&0xFF)*256+(buf[10]&0xFF));
					state1.adcCal40 = ((buf[13]&0xFF)*256+(buf[12]&0xFF));
					state1.dacCal0  = ((buf[15]&0xFF)*256+(buf[14]&0xFF));
					state1.dacCal40 = ((buf[17]&0xFF)*256+(buf[16]&0xFF));
					break;
				} catch (SerialControlException ce) {
					if (doit-- <= 0) throw ce;
				} finally {
					send(null, new byte[] { 'O', 2, 'P' });
				}
			}
		}

		// Registers 126 and 127 give the version, so values 2 and 5 give "V2.5"; if either read
		// fails, fpgaVersion stays blank.
		try {
			byte v1 = query(126);
			byte v2 = query(127);
			state1.fpgaVersion = "V"+Integer.toString(v1&0xFF)+"."+Integer.toString(v2&0xFF);
		} catch (SerialControlException ce) {
		}

		// Unlike the version read, these status reads are not caught, so a failure ends the
		// download with an exception.
		updateCommStatus(state1);
		updatePCBTemp(state1);
		updateCCDTemp(state1);

		mreg = queryROIC();
		if (mreg == 0) mreg = 0xBA002C9C; // Fallback when the camera reports no MREG value.
		super.camDownloadID(state1);
	}
	/////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////
	///// Accessing the camera, or uploading data to it ////////////////////////
	/////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////
	@Override protected int camUploadState(OutputStream channel, CameraState state, CameraState oldState) throws SerialControlException {
		// When oldState is null every group is sent; otherwise only groups whose fields changed.
		// Values are written as single-byte register packets, with 32-bit values sent most
		// significant byte first.
		RaptorOwlState newState = (RaptorOwlState)state;
		RaptorOwlState oldState1 = (RaptorOwlState)oldState;

		// Example: left 32, top 16, width 320, height 256 pack into 0xC404507F. Left/2 keeps 8
		// bits and top/2 keeps 7, and camDownloadDataStream rebuilds the height as 2*field+2.
		if (oldState1 == null || newState.aoiLeft != oldState1.aoiLeft || newState.aoiTop != oldState1.aoiTop || newState.aoiWidth != oldState1.aoiWidth || newState.aoiHeight != oldState1.aoiHeight) {
			// MREG[31..30] = 2'b11; then left/2, top/2, width/2 and height/2-1.
			sendROIC(channel, 0xC0000000L | ((newState.aoiLeft /2)&0xFF)<<22 | ((newState.aoiTop   /2)&0x7F)<<15 | ((newState.aoiWidth /2)&0xFF)<<7 | ((newState.aoiHeight /2-1)&0x7F)<<0);
		}

		if (oldState1 == null || newState.exposure != oldState1.exposure) {
			// Milliseconds to clock counts, rounded: 10 ms gives 1,620,000. On the HS model
			// register 0xED is zeroed first.
			long exp = LongX.round(newState.exposure/1000.0*EXPCLK);
			if (isOwlHS) send(channel, 0xED, (byte)0);
			send(channel, 0xEE, (byte)(exp >>> 24));
			send(channel, 0xEF, (byte)(exp >>> 16));
			send(channel, 0xF0, (byte)(exp >>> 8));
			send(channel, 0xF1, (byte)(exp >>> 0));
		}
		// Also resent when the video mode changes, because live mode forces the delay to zero.
		if (oldState1 == null || newState.trigDelay != oldState1.trigDelay || newState.videoMode != oldState1.videoMode) {
			long delay = LongX.round(newState.trigDelay/1000.0*EXPCLK);
			if (newState.videoMode == 99/*'c'*/) delay = 0;
			send(channel, 0xE9, (byte)(delay >>> 24));
			send(channel, 0xEA, (byte)(delay >>> 16));
			send(channel, 0xEB, (byte)(delay >>> 8));
			send(channel, 0xEC, (byte)(delay >>> 0));
		}
		if (oldState1 == null || newState.frameRate != oldState1.frameRate) {
			// Same as ms/1000*ROICCLK: a 10 ms period gives 50,625 counts.
			long period = LongX.round(newState.frameRate/1000.0/(1.0/ROICCLK));
			if (isOwlHS) send(channel, 0xDC, (byte)0);
			send(channel, 0xDD, (byte)(period >>> 24));
			send(channel, 0xDE, (byte)(period >>> 16));
			send(channel, 0xDF, (byte)(period >>> 8));
			send(channel, 0xE0, (byte)(period >>> 0));
		}
		if (oldState1 == null || newState.tecMode != oldState1.tecMode || newState.tecSetpoint != oldState1.tecSetpoint) {
			// The HS sends the 0x98 packet immediately before the register 0 write;
			// camDownloadDataStream only accepts that write as TEC mode when it follows directly,
			// so the order matters.
			if (isOwlHS) {
				send(channel, new byte[] { 'S', (byte)0x98, 3, '"', 'K', 'P', 'P' });
				send(channel, 0, (byte)(newState.tecMode == 1 ? 1 : 0));
			}
			if (isOwl320HS) {
				send(channel, 0, (byte)(newState.tecMode == 1 ? 1 : 0));
				// Converts the set point to a 12-bit DAC code by inverse interpolation between the
				// 0 and 40 degree calibrations. It is sent as the top eight bits, then the low
				// nibble in the upper half of the next byte: 0x5A3 becomes 0x5A, 0x30.
				int gain = IntX.round(MathX.interpolateYtoX(newState.tecSetpoint, newState.dacCal0, newState.dacCal40, 0.0, 40.0));
				send(channel, new byte[] { 'S', (byte)0x98, 3, '"', (byte)(gain>>>4), (byte)(gain<<4), 'P' });
			}
		}
		if (oldState1 == null || newState.videoMode != oldState1.videoMode) {
			// Register 0xF2 is 0x00 for live mode (99) and 0x40 otherwise, the inverse of the 0xF2
			// case in camDownloadDataStream.
			send(channel, 0xF2, (byte)(newState.videoMode == 99 ? 0x00 : 0x40));
		}
		if (oldState1 == null || newState.nucMode != oldState1.nucMode || newState.nucState != oldState1.nucState) {
			// On/off models map NUC on to 0x20 and off to 0x40; the uncrippled 320 HS sends the
			// chosen NUC state byte directly.
			if (isOwlHS || crippleOwl320HS) send(channel, 0xF9, (byte)(newState.nucMode == 1 ? 0x20 : 0x40));
			if (isOwl320HS && !crippleOwl320HS) send(channel, 0xF9, (byte)newState.nucState);
		}
		if (oldState1 == null || newState.highGain != oldState1.highGain) {
			// Setting bit 28 uses mreg without changing the field, while the clearing branch also
			// stores the cleared value back into mreg.
			if (newState.highGain == 0) sendROIC(channel, mreg |  0x10000000L);
			else                      sendROIC(channel, mreg  &= ~0x10000000L);
		}
		return super.camUploadState(channel, newState, oldState1);
	}
	@Override protected void camDownloadState(CameraState state) throws SerialControlException {
		super.camDownloadState((RaptorOwlState)state);
	}
	/**
	 * Writes the low 32 bits of mreg to registers 0xE4 to 0xE7, most significant byte first, as
	 * four write packets that reuse one array.
	 */
	private void sendROIC(OutputStream channel, long mreg) throws SerialControlException {
		byte common[] = new byte[] { 'S', (byte)0xE2, 2, (byte)0xE4, 0, 'P' };
		for (int i = 0; i < 4; i++) {
			common[3] = (byte)(0xE4+i);
			common[4] = (byte)(mreg>>>((3-i)*8));
			send(channel, common);
		}
	}
	/**
	 * Reads registers 0xE4 to 0xE7 and assembles them most significant byte first; masking with
	 * 0xFF stops sign extension from setting higher bits.
	 */
	private long queryROIC() throws SerialControlException {
		long mreg = 0;
		for (int i = 0; i < 4; i++) mreg |= (((long)query(0xE4+i))&0xFF)<<((3-i)*8);
		return mreg;
	}
	/**
	 * Builds the register write packet 'S', 0xE2, 2, register, value, 'P', the same six-byte form
	 * camDownloadDataStream recognises.
	 */
	private void send(OutputStream channel, int register, byte value) throws SerialControlException {
		byte packet[] = new byte[] { 'S', (byte)0xE2, 2, (byte)register, 0, 'P' };
		packet[4] = value;
		send(channel, packet);
	}
	/**
	 * With a null channel the packet is tried up to state.retries + 1 times before the last
	 * exception is thrown.
	 */
	private void send(OutputStream channel, byte packet[]) throws SerialControlException {
		int doit = state.retries;
		while (true) {
			try {
				send1(channel, packet);
				return;
			} catch (SerialControlException ce) {
				// Retries apply only to direct serial sends.
				if (channel != null || doit-- <= 0) throw ce;
			}
		}
	}
	/**
	 * A null channel means direct serial: pending input is drained so later replies are not mixed
	 * with old data, then the packet is sent, logged and followed by a 5 ms pause. Otherwise the
	 * packet is only written to the given stream, and an IOException becomes error -22.
	 */
	private void send1(OutputStream channel, byte packet[]) throws SerialControlException {
		if (channel == null) {
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
			rs232.xmt(packet);
			logXmt(packet);
			rs232.sleep(5);
		} else {
			try {
				channel.write(packet);
			} catch (IOException ioe) {
				throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, ioe.getMessage()));
			}
		}
	}
	private byte query(int register) throws SerialControlException {
		return query(register, 1);
	}
	/**
	 * Selects the register with 'S', 0xE2, 1, register, 'P', waits 10 ms and then reads it with
	 * 'S', 0xE3, 1, 'P'. Only the first reply byte is returned, and the whole exchange is retried
	 * up to state.retries more times.
	 */
	private byte query(int register, int byteCount) throws SerialControlException {
		byte bufR1[] = new byte[] { 'S', (byte)0xE2, 1, (byte)register, 'P' };
		byte bufQ1[] = new byte[] { 'S', (byte)0xE3, 1, 'P' };

		int doit = state.retries;
		while (true) {
			try {
				send1(null, bufR1);
				rs232.sleep(10);
				byte buf[] = query1(bufQ1, byteCount);
				return buf[0];
			} catch (SerialControlException ce) {
				if (doit-- <= 0) throw ce;
			}
		}
	}
	/**
	 * Drains old input, sends the request, then polls until the first merged reply has at least
	 * byteCount bytes or state.timeout milliseconds pass. It polls every 10 ms for the first 100
	 * ms and every 25 ms after that.
	 */
	private byte[] query1(byte buffer[], int byteCount) throws SerialControlException {
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(buffer);
		logXmt(buffer);

		long t0 = System.currentTimeMillis();
		while (t0 + state.timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvQueueSize() > 0) if (rs232.rcvQueueElementAt(0).length >= byteCount) break;
			long mustElapsed = System.currentTimeMillis() - t0;
			rs232.sleep(mustElapsed < 100 ? 10 : 25);
			if (pan_status != null) pan_status.tickle();
		}

		rs232.rcvMergeElements();
		// No reply gives error -20. A reply of the wrong length gives -15, and it has already been
		// removed from the queue by then.
		if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, buffer));
		byte rseq[] = rs232.rcvQueueElementAt(0);

		logRcv(rseq);

		rs232.rcvQueueRemoveElementAt(0);
		if (rseq.length != byteCount) throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, buffer, rseq));
		return rseq;
	}
	/**
	 * Handles dialog closing, the tip button, card changes, and raw MREG read and write itself;
	 * other inputs are copied into state and passed on to muiAction1.
	 */
	@Override public void muiAction(Object source, Object sourceTag, Object code) {
		synchronized (this) {
			if (source instanceof MuiDialog) if ((MuiDialog)source == dlg_tip) {
				dlg_tip = null;
				return;
			}
		}

		// The tag tested here is the same value passed to the MuiStdBtn constructor; an existing
		// tip dialog is reshown rather than rebuilt.
		if (source.equals(btn_std) && (sourceTag instanceof Integer)) switch ((Integer)sourceTag) {
		case 134217728: {
			synchronized (this) {
				if (dlg_tip != null) dlg_tip.setVisible(true);
				else {
					Frase frases[] = Frase.roff(MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkWidth()/2, mesgTip);
					dlg_tip = MuiMesgDialog.makeMuiMesgDialog(MuiWindowX.parentMuiWindowOf(this), this, false, new Frase(MuiWindowX.parentMuiWindowOf(this).getTitle()), MuiWindowX.parentMuiWindowOf(this).getScriptTitle(), frases, MuiStyle.largeLabelFont());
				}
			}
			return; }
		}

		// A card change only recomputes enabling, which also flips the exposure box.
		if (source == card) {
			setMuiDisable(state);
			return;
		}
		if (source == btn_rawread) {
			try {
				ni_rawdata.updateVar(queryROIC());
			} catch (SerialControlException ce) {
				MuiSystem.theErrorLog.post(this, ce);
			}
			return;
		}
		// Reads as btn_rawrite || (ni_rawdata && auto write on), so entering data writes MREG only
		// when Auto is on.
		if (source == btn_rawrite || source == ni_rawdata && on_rawautorite.getTheVar().get() != 0) {
			try {
				sendROIC(null, ((RefLong)ni_rawdata.getTheVar()).get());
			} catch (SerialControlException ce) {
				MuiSystem.theErrorLog.post(this, ce);
			}
			return;
		}
		// Raw data entry without Auto stops here so it never reaches getMuiInput or the camera
		// state.
		if (source == ni_rawdata) return;
		if (source instanceof MuiInput) getMuiInput(source);
		// Max Resolution sets the full frame and then poses as a width edit, so the constraints
		// keep left at 0 and fit width to MAXWIDTH.
		if (source == btn_maxaoi) {
			RaptorOwlState state1 = (RaptorOwlState)state;
			state1.aoiLeft = 0;
			state1.aoiTop = 0;
			state1.aoiWidth = state1.MAXWIDTH;
			state1.aoiHeight = state1.MAXHEIGHT;
			source = ni_aoiWidth;
		}
		super.muiAction1(source, sourceTag);
	}
	/////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////
	///// Downloading state from the camera/////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////
	public int getUploadDataPause() { return 5; }
	/**
	 * Rebuilds state from recorded packets, each preceded by its length byte; a trailing packet
	 * longer than the data ends the parse. Multi-byte values are gathered byte by byte with a mask
	 * of seen bytes and are used only when all four bytes appeared.
	 */
	@Override protected boolean camDownloadDataStream(byte data[], CameraState stateArg) throws SerialControlException {
		RaptorOwlState state = (RaptorOwlState)stateArg;
		// The stream is a sequence of packets, each preceded by its length byte.

		long exposure = 0, mexposure = 0;
		long delay = 0, mdelay = 0;
		long mreg = 0, mmreg = 0;
		long period = 0, mperiod = 0;
		int packetIndex = 0;
		// Index of the last HS 0x98 packet carrying 'K', 'P'; -1 until one is seen.
		int tecI = -1;
		for (int i = 0, ch; i < data.length; i += 1 +ch) {
			ch = data[i]&0xFF;
			if (i + 1 + ch > data.length) break;
			byte b[] = new byte[ch];
			System.arraycopy(data, i+1, b, 0, b.length);

			if (b.length == 6 && b[0] == 'S' && b[1] == (byte)0xE2 && b[2] == 2) switch (b[3]&0xFF) {
				case 0x00:
					// On the Owl HS, a write to register 0 counts as the TEC mode only when the
					// packet just before it was the 0x98 packet carrying 'K', 'P'.
					if (isOwlHS) if (tecI == packetIndex-1) {
						state.tecMode = (b[4]&0xFF) == 1 ? 1 : 0;
					}
					if (isOwl320HS) {
						state.tecMode = (b[4]&0xFF) == 1 ? 1 : 0;
					}
					break;
				case 0xE9: delay |= ((long)(b[4]&0xFF))<<24; mdelay |=       0xFF000000L; break;
				case 0xEA: delay |= ((long)(b[4]&0xFF))<<16; mdelay |=       0x00ff0000L; break;
				case 0xEB: delay |= ((long)(b[4]&0xFF))<< 8; mdelay |=       0x0000ff00L; break;
				case 0xEC: delay |= ((long)(b[4]&0xFF))<< 0; mdelay |=       0x000000ffL; break;
				case 0xEE: exposure |= ((long)(b[4]&0xFF))<<24; mexposure |=       0xFF000000L; break;
				case 0xEF: exposure |= ((long)(b[4]&0xFF))<<16; mexposure |=       0x00ff0000L; break;
				case 0xF0: exposure |= ((long)(b[4]&0xFF))<< 8; mexposure |=       0x0000ff00L; break;
				case 0xF1: exposure |= ((long)(b[4]&0xFF))<< 0; mexposure |=       0x000000ffL; break;
				case 0xF2: state.videoMode = (b[4]&0xFF) == 0 ? 99/*'c'*/ : IntX.CC(120, 115)/*'xs'*/;
					break;
				case 0xF9:
					if (isOwlHS || crippleOwl320HS) state.nucMode = (b[4]&0xFF) == 0x20 ? 1 : 0;
					if (isOwl320HS && !crippleOwl320HS) state.nucState = b[4]&0xFF;
					break;
				case 0xDD: period |= ((long)(b[4]&0xFF))<<24; mperiod |=       0xFF000000L; break;
				case 0xDE: period |= ((long)(b[4]&0xFF))<<16; mperiod |=       0x00ff0000L; break;
				case 0xDF: period |= ((long)(b[4]&0xFF))<< 8; mperiod |=       0x0000ff00L; break;
				case 0xE0: period |= ((long)(b[4]&0xFF))<< 0; mperiod |=       0x000000ffL; break;
				default:
					break;
			}

			if (b.length == 7 && b[0] == 'S' && (b[1]&0xFF) == 0x98 && b[2] == 3 && b[3] == (byte)'"') {
				if (isOwlHS) if (b[4] == (byte)'K' && b[5] == (byte)'P') tecI = packetIndex;
				// Reverses the 12-bit DAC packing from camUploadState and converts it back to
				// degrees, rounded to a whole number.
				if (isOwl320HS) state.tecSetpoint =  IntX.round(MathX.interpolateXtoY((((int)b[4]&0xFF)<<4)|(((int)b[5]&0xF0)>>4), state.dacCal0, state.dacCal40, 0.0, 40.0));
			}

			if (b.length == 6 && b[0] == 'S' && b[1] == (byte)0xE2 && b[2] == 2) switch (b[3]&0xFF) {
				case 0xE4: mreg |= ((long)(b[4]&0xFF))<<24; mmreg |=       0xFF000000L; break;
				case 0xE5: mreg |= ((long)(b[4]&0xFF))<<16; mmreg |=       0x00ff0000L; break;
				case 0xE6: mreg |= ((long)(b[4]&0xFF))<< 8; mmreg |=       0x0000ff00L; break;
				// MREG is decoded only when all four bytes have arrived. A value with the top two
				// bits set is an AOI, so 0xC404507F gives left 32, top 16, width 320, height 256;
				// otherwise bit 28 clear means high gain. The collectors are then reset for the
				// next MREG group.
				case 0xE7:
					mreg |= ((long)(b[4]&0xFF))<< 0; mmreg |=       0x000000ffL;
					if (mmreg != 0xFFFFFFFFL) break;
					if ((mreg&0xC0000000L) == 0xC0000000L) {
						int xs = (int)((mreg >>> 22)&0xFF);
						int ys = (int)((mreg >>> 15)&0x7F);
						int xw = (int)((mreg >>>  7)&0xFF);
						int yw = (int)((mreg >>>  0)&0x7F);
						state.aoiLeft   = 2*xs;
						state.aoiTop    = 2*ys;
						state.aoiWidth  = 2*xw;
						state.aoiHeight = 2*yw+2;
					}
					else state.highGain = (mreg & 0x10000000L) == 0 ? 1 : 0;
					mreg = 0;
					mmreg = 0;
					break;
				default:
					break;
			}
			packetIndex++;
		}

		// Counts are turned back into milliseconds. The trigger delay is taken only when the
		// parsed video mode is not live, since live uploads always send zero.
		if (mexposure == 0xffffffffL) state.exposure = exposure/EXPCLK*1e3;
		if (state.videoMode != 99/*'c'*/) if (mdelay == 0xffffffffL) state.trigDelay = delay/EXPCLK*1e3;
		if (mperiod == 0xffffffffL) state.frameRate = period*(1/ROICCLK)*1000.0;

		return true;
	}
	/**
	 * Does nothing when the given state equals the current one; otherwise updates the current
	 * state and passes it to the base class.
	 */
	public void setState(RaptorOwlState state) {
		if (this.state.equals(state)) return;	
		state.copy(state, this.state);
		super.setCameraState(this.state);
	}
	public RaptorOwlState getState() { return (RaptorOwlState)this.state.clone(); }
	/**
	 * Readout time in seconds: 320 HS needs (height + 2) * (16 + width/8) + 1 clocks, so 320 by
	 * 256 gives 14,449 clocks, about 2.85 ms. Other models give 0.
	 */
	private double infoReadoutPeriod(CameraState state) {
		RaptorOwlState state1 = (RaptorOwlState)state;
		double clks;
		if (isOwlHS) clks = 0;
		else if (isOwl320HS) clks = (state1.aoiHeight + 2)*(16 + state1.aoiWidth/8) + 1;
		else clks = 0;
		return clks/ROICCLK;
	}
	private double infoFrameOverheadPeriod(CameraState state) { return 0; }
}
