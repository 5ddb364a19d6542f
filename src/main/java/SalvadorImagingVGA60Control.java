/*
 * Builds the control panel for a family of serial-port cameras, keeps a SalvadorImagingVGA60State
 * in step with its widgets, and converts that state to and from framed binary register commands.
 * Model flags are set from the model name passed to the constructor, or for a "Generic" model from
 * the camera type that camDownloadID reads back and setMuiConfiguration maps. cameraDope then
 * turns those flags into the limit fields that every constraint, unit conversion and command
 * branch reads. getMuiInput, setStateConstraints, setMuiConstraints, setMuiInput and setMuiDisable
 * move values between widgets and state, keep linked values consistent and choose which controls
 * are editable. camDownloadID, camDownloadState and camUploadState talk to the camera only through
 * query and send, while camDownloadDataStream rebuilds the same state from stored command records.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Model behaviour rests on the flag fields declared near the middle of the class. All four model
 * flags start false, so an unidentified Generic camera falls through to the last branch of every
 * per-model method, which usually returns 0 or sends nothing.
 */
class SalvadorImagingVGA60Control
	extends CameraControlRS232
	{

	/**
	 * Tabbed container for the setting pages. Index 0 is the "Port" page, and both
	 * harvestCameraSettings and showAndTell depend on that order.
	 */
	MuiCard card;
	/**
	 * Exposure and frame-rate box that sits outside the tabs, so harvestCameraSettings snaps it
	 * separately from the cards.
	 */
	MuiPanel panexp;
	MuiTextInput txt_microFirmware;
	MuiTextInput txt_fpgaFirmware;
	MuiTextInput txt_variation;
	MuiTextInput txt_colorspace;
	MuiTextInput txt_cameramodel;
	MuiTextInput txt_revision;
	MuiTextInput txt_serial;
	MuiNumInput ni_cameratype;
	MuiNumInput ni_videochan;
	MuiNumInput ni_outputs;
	MuiNumInput ni_horzres;
	MuiNumInput ni_vertres;
	MuiNumInput ni_clockBoardV;
	MuiNumInput ni_clockBoardMemV;
	MuiNumInput ni_microStatus1;
	MuiNumInput ni_microStatus2;
	MuiNumInput ni_tecFeature;
	MuiNumInput ni_videoFeature;
	MuiNumInput ni_tecStatus;
	MuiNumInput ni_tecTemp;
	MuiNumInput ni_tecTarget;
	MuiNumInput ni_tecCurrent;
	MuiNumInput ni_emccdGain;
	MuiNumInput ni_emccdGainDN;
	/**
	 * Unit chooser for EMCCD gain. Its variable holds the key of the chosen item ('d' for DN, 'v'
	 * for volts), and setStateConstraints and camUploadState compare it with 100, the value of
	 * 'd'.
	 */
	MuiDoxInput dox_emccdGainDNV;
	MuiDoxInput dox_videoGainDNB;
	/**
	 * Two "Use" toggles for the same state field, one on each of the two video-gain flip panels.
	 * Each wraps its own RefIntVar, so getMuiInput decides which one's value wins and setMuiInput
	 * writes the state back into both.
	 */
	MuiOnInput on_videoGainUse1;
	MuiOnInput on_videoGainUse2;
	MuiOnInput on_emccdGainUse1;
	MuiOnInput on_emccdGainUse2;
	MuiNumInput ni_videoGainGang;
	MuiNumInput ni_videoGainGangDN;
	MuiNumInput ni_videoOffsetGang;
	/**
	 * Per-channel inputs are sized for two channels. The loops that read or enable them also stop
	 * at state.videochan, the channel count reported by the camera.
	 */
	MuiNumInput[] ni_videoGain = new MuiNumInput[2];
	MuiNumInput[] ni_videoGainDN = new MuiNumInput[2];
	MuiNumInput[] ni_videoOffset = new MuiNumInput[2];
	/**
	 * Four PXGA gains, filled from the four bytes of a cmd 0x09 record in camDownloadDataStream.
	 */
	MuiNumInput[] ni_pxgaGain = new MuiNumInput[4];
	MuiOnInput on_videoOffsetEn;
	MuiListInput lst_grayCodeEn;
	MuiOnInput on_tecSet;
	MuiNumInput ni_exposure;
	MuiNumInput ni_framePeriod;
	MuiListInput lst_agc;
	MuiListInput lst_triggerSelect;
	MuiListInput lst_triggerMode;
	MuiListInput lst_testPattern;
	MuiListInput lst_ccdData;
	MuiListInput lst_triggerPolarity;
	/**
	 * Shows either the volts panel or the DN panel for EMCCD gain. setMuiDisable picks the page
	 * using the unit key held in state.emccdGainDNV.
	 */
	MuiFlip flp_emccdGain;
	MuiFlip flp_videoGain;

	/**
	 * Order matters here: the model flags are set first, then cameraDope computes the limits, then
	 * the widgets are built with those limits as constraints. After that, state is seeded from the
	 * widgets, the layout is assembled, and showAndTell opens the port unless the caller asked to
	 * skip it.
	 */
	public SalvadorImagingVGA60Control(MuiInputee parent, SalvadorImagingVGA60State state, SerialControlParms parms, String portId, String modelName, SerialControl serialctl, int options)
		{
		super(parent, state, portId, parms, 14525, "", serialctl);
		// These serial settings overwrite whatever the caller's parms held, because the same
		// object is mutated. pck_rs232parm is then refreshed so the panel shows the values
		// actually used.
		parms.baud = 19200;
		parms.bits = 8;
		parms.parity = 110;
		parms.stopbits = 10;
		parms.flow = 0;
		pck_rs232parm.setParms(parms);
		state.cameraModel = modelName;
		// Substring tests, so one name can set several flags. A name containing "320K60" sets
		// isVGA60 as well, so every VGA60 branch also runs for it unless a 320K60 test is checked
		// first.
		if (modelName.indexOf("VGA60") >= 0)
			isVGA60 = true;
		if (modelName.indexOf("1M30") >= 0)
			is1M30 = true;
		if (modelName.indexOf("16M4") >= 0)
			is16M4 = true;
		if (modelName.indexOf("320K60") >= 0)
			{
			isVGA60 = true;
			isVGA60_320K60 = true;
			}
		if (modelName.indexOf("Generic") >= 0)
			isGeneric = true;
		// Must run before any widget is built, because the constraint ranges below read MINGAIN,
		// MAXCMGV, MINEXP and the other limit fields. It also writes the sensor size into
		// state.MAXWIDTH and state.MAXHEIGHT.
		cameraDope(state);

		MoiFrases res = new MoiFrases(getClass());
		String udoc = "Identification, as reported by the camera.";
		String sdoc = "Status, as reported by the camera.";
		String xdoc = "See the Salvador Imaging camera's manual for more information.";
		String pdoc = "Adjustment of the camera's operating mode.";

		// {0} receives the camera type in hexadecimal and {1} the variation string;
		// setMuiConfiguration fills both when it cannot name a colour space.
		mesgCantID = res.ferror("Can't identify camera type={0} variation={1}.");
		mesgBadFpgaFirmware = res.hint("The FPGA Firmware ID or the Microproc.Firmare ID (under 'Info' tab) reported by the camera appears to be invalid; please contact Salvadore Imaging technical support.");

		// Each RefStringVar is built from the current state value. Later camera readings reach
		// these read-only displays through updateVar in setMuiInput, not through the reference.
		txt_microFirmware = new MuiTextInput(this, res, "Microproc. Firmware", new RefStringVar(state.microFirmware), MuiStyle.intWidth, false, 3);
		txt_fpgaFirmware = new MuiTextInput(this, res, "FPGA Firmware", new RefStringVar(state.fpgaFirmware), MuiStyle.intWidth, false, 3);
		txt_variation = new MuiTextInput(this, res, "Camera Variation", new RefStringVar(state.variation), MuiStyle.intWidth, false, 3);
		txt_revision = new MuiTextInput(this, res, "Camera Revision", new RefStringVar(state.revision), MuiStyle.intWidth, false, 3);
		txt_serial = new MuiTextInput(this, res, "Camera Serial #", new RefStringVar(state.serial), MuiStyle.intWidth, false, 3);
		txt_colorspace = new MuiTextInput(this, res, "Inferred Color Space", new RefStringVar(state.colorspace), MuiStyle.intWidth, false, 3);
		txt_cameramodel = new MuiTextInput(this, res, "Inferred Camera Model", new RefStringVar(state.cameraModel), MuiStyle.intWidth, false, 3);
		ni_cameratype = new MuiNumInput(this, res, "Camera Type", null, new RefIntVar(state.cameratype), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);
		ni_clockBoardV = new MuiNumInput(this, res, "Clock Board V.", null, new RefDblVar(state.clockBoardV), null, new MoiStrDbl(102, 1, MuiStyle.intWidth), null, MuiStyle.intWidth, false, 3);
		ni_clockBoardMemV = new MuiNumInput(this, res, "Clock Board Mem. V.", null, new RefDblVar(state.clockBoardMemV), null, new MoiStrDbl(102, 1, MuiStyle.intWidth), null, MuiStyle.intWidth, false, 3);
		// The status bytes are shown in base 16, while the feature and status flags below use base
		// 2, so individual bits can be read off.
		ni_microStatus1 = new MuiNumInput(this, res, "Microproc. Status 1", null, new RefIntVar(state.microStatus1), null, new MoiStrLong(16), null, MuiStyle.intWidth, false, 3);
		ni_microStatus2 = new MuiNumInput(this, res, "Microproc. Status 2", null, new RefIntVar(state.microStatus2), null, new MoiStrLong(16), null, MuiStyle.intWidth, false, 3);
		ni_videochan = new MuiNumInput(this, res, "# Video Channels", null, new RefIntVar(state.videochan), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);
		ni_outputs = new MuiNumInput(this, res, "# Outputs", null, new RefIntVar(state.outputs), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);
		ni_horzres = new MuiNumInput(this, res, "Horz. CC Pixels", null, new RefIntVar(state.horzres), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);
		ni_vertres = new MuiNumInput(this, res, "Vert. CC Pixels", null, new RefIntVar(state.vertres), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);
		ni_videoFeature = new MuiNumInput(this, res, "Video Feature Flag", null, new RefIntVar(state.videoFeature), null, new MoiStrLong(2), null, MuiStyle.intWidth, false, 3);
		ni_tecFeature = new MuiNumInput(this, res, "TEC Feature Flag", null, new RefIntVar(state.tecFeature), null, new MoiStrLong(2), null, MuiStyle.intWidth, false, 3);
		ni_tecStatus = new MuiNumInput(this, res, "TEC Status Flag", null, new RefIntVar(state.tecStatus), null, new MoiStrLong(2), null, MuiStyle.intWidth, false, 3);
		// The current is shown in amperes. camStatus divides the raw 16-bit reading by 65535, so a
		// full-scale reading shows as 1.0 A.
		ni_tecCurrent = new MuiNumInput(this, res, "TEC Current", null, new RefDblVar(state.tecCurrent), null, new MoiStrDbl(102, 1, MuiStyle.intWidth), null, MuiStyle.intWidth, false, 43);
		ni_tecCurrent.setUnits(res, "A");
		ni_tecTemp = new MuiNumInput(this, res, "TEC Temperature", null, new RefDblVar(state.tecTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 43);

		txt_microFirmware.setTip(res, udoc + "  " + xdoc);
		txt_fpgaFirmware.setTip(res, udoc + "  " + xdoc);
		txt_variation.setTip(res, udoc + "  " + xdoc);
		txt_colorspace.setTip(res, "As derived from information reported by camera. " + xdoc);
		txt_cameramodel.setTip(res, "As derived from information reported by camera. " + xdoc);
		txt_revision.setTip(res, udoc + "  " + xdoc);
		txt_serial.setTip(res, udoc + "  " + xdoc);
		ni_cameratype.setTip(res, udoc + "  " + xdoc);
		ni_clockBoardV.setTip(res, udoc + "  " + xdoc);
		ni_clockBoardMemV.setTip(res, udoc + "  " + xdoc);
		ni_microStatus1.setTip(res, udoc + "  " + xdoc);
		ni_microStatus2.setTip(res, udoc + "  " + xdoc);
		ni_videochan.setTip(res, udoc + "  " + xdoc);
		ni_outputs.setTip(res, udoc + "  " + xdoc);
		ni_horzres.setTip(res, udoc + "  " + xdoc);
		ni_vertres.setTip(res, udoc + "  " + xdoc);
		ni_videoFeature.setTip(res, udoc + "  " + xdoc);
		ni_tecFeature.setTip(res, udoc + "  " + xdoc);
		ni_tecStatus.setTip(res, udoc + "  " + xdoc);
		ni_tecCurrent.setTip(res, udoc + "  " + xdoc);
		ni_tecTemp.setTip(res, udoc + "  " + xdoc);

		// The target is limited to -20 through 20 degrees in steps of 1. tecTemp turns it into the
		// register value only when the "Set TEC Target Temp." toggle is on.
		ni_tecTarget = new MuiNumInput(this, res, "TEC Target Temperature", null, new RefDblVar(state.tecTarget), new MoiConstraintDbl(-20.0, 20.0), new MoiStrDblTemp(1, MuiStyle.intWidth, 1), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481952);
		ni_tecTarget.setTip(res, pdoc + "  " + xdoc);
		// A range is attached only when the model is already known. A Generic camera gets its
		// range later, from setMuiConfiguration, once the camera type has been read.
		ni_emccdGain = new MuiNumInput(this, res, "EMCCD Gain", "EMCCD Gain V.", new RefDblVar(state.emccdGain), isVGA60 | is1M30 | is16M4 ? new MoiConstraintDbl(MINCMGV, MAXCMGV) : null, new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_emccdGain.setUnits(res, "CMG V.");
		ni_emccdGain.setTip(res, pdoc + "  " + xdoc);
		// DN limits come from MINCMGDN and MAXCMGDN. On the 320K60 these are 20000 to 64000, which
		// emccdGain1 maps to 6.25 to 20.0 V.
		ni_emccdGainDN = new MuiNumInput(this, res, "EMCCD Gain", "EMCCD Gain DN", new RefIntVar(state.emccdGainDN), isVGA60 | is1M30 | is16M4 ? new MoiConstraintLong(MINCMGDN, MAXCMGDN, 'i', 0x2000) : null, new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
		ni_emccdGainDN.setUnits(res, "CMG DN");
		ni_emccdGainDN.setTip(res, pdoc + "  " + xdoc);
		// The item keys 'd' and 'v' are the same keys given to flp_emccdGain.addFlip, so the
		// chosen unit and the visible panel always match.
		dox_emccdGainDNV = new MuiDoxInput(this, new RefIntVar(state.emccdGainDNV), -1, true, 0x20000);
		dox_emccdGainDNV.addItem(res, "DN", "EMCCD Gain: DN", 'd', true);
		dox_emccdGainDNV.addItem(res, "V. Units", "EMCCD Gain: V.", 'v', true);
		dox_emccdGainDNV.fixVar();
		dox_emccdGainDNV.setTip(res, "Select EMCCD Gain units as 'V.' or 'DN' (raw digital number). " + xdoc);
		// Both toggles start from the current state.emccdGainUse but hold separate variables.
		// setMuiInput keeps them equal by pushing the state value into each.
		on_emccdGainUse1 = new MuiOnInput(this, new RefIntVar(state.emccdGainUse), -1, 1, res, "Use", "EMCCD Gain Use", true, true, 48);
		on_emccdGainUse2 = new MuiOnInput(this, new RefIntVar(state.emccdGainUse), -1, 1, res, "Use", "EMCCD Gain Use", true, true, 48);
		on_emccdGainUse1.setTip(res, pdoc + "  " + xdoc);
		on_emccdGainUse2.setTip(res, pdoc + "  " + xdoc);

		// Channel labels are numbered from 1 while the array index starts at 0, so "Chan 1 Gain"
		// is ni_videoGain[0].
		for (int chan = 0; chan < ni_videoGain.length; chan++)
			{
			ni_videoGain[chan] = new MuiNumInput(this, res, "Chan " + (chan + 1) + " Gain", "Chan " + (chan + 1) + " Gain dB", new RefDblVar(state.videoGain[chan]), isVGA60 | is1M30 | is16M4 ? new MoiConstraintDbl(MINGAIN, MAXGAIN) : null, new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
			ni_videoGain[chan].setUnits(res, "dB");
			ni_videoGain[chan].setTip(res, pdoc + "  " + xdoc);
			}

		// The gang input sits above the channel inputs. setStateConstraints passes it to
		// DoubleX.setGangValuesAsMin together with the channel values.
		ni_videoGainGang = new MuiNumInput(this, res, "Gain Gang", "Gain Gang dB", new RefDblVar(state.videoGainGang), isVGA60 | is1M30 | is16M4 ? new MoiConstraintDbl(MINGAIN, MAXGAIN) : null, new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_videoGainGang.setUnits(res, "dB");
		ni_videoGainGang.setTip(res, pdoc + "  " + xdoc);

		for (int chan = 0; chan < ni_videoGainDN.length; chan++)
			{
			ni_videoGainDN[chan] = new MuiNumInput(this, res, "Chan " + (chan + 1) + " Gain", "Chan " + (chan + 1) + " Gain DN", new RefIntVar(state.videoGainDN[chan]), isVGA60 | is1M30 | is16M4 ? new MoiConstraintLong(MINGAINDN, MAXGAINDN, 'i', 0x2000) : null, new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
			ni_videoGainDN[chan].setUnits(res, "DN");
			ni_videoGainDN[chan].setTip(res, pdoc + "  " + xdoc);
			}

		ni_videoGainGangDN = new MuiNumInput(this, res, "Gain Gang", "Gain Gang DN", new RefIntVar(state.videoGainGangDN), isVGA60 | is1M30 | is16M4 ? new MoiConstraintLong(MINGAINDN, MAXGAINDN, 'i', 0x2000) : null, new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
		ni_videoGainGangDN.setUnits(res, "DN");
		ni_videoGainGangDN.setTip(res, pdoc + "  " + xdoc);

		// Same unit scheme as the EMCCD chooser, with 'd' for DN and 'b' for dB.
		// setStateConstraints and camUploadState test for 98, the value of 'b'.
		dox_videoGainDNB = new MuiDoxInput(this, new RefIntVar(state.videoGainDNB), -1, true, 0x20000);
		dox_videoGainDNB.addItem(res, "DN", "Video Gain: DN", 'd', true);
		dox_videoGainDNB.addItem(res, "dB Units", "Video Gain: dB", 'b', true);
		dox_videoGainDNB.fixVar();
		dox_videoGainDNB.setTip(res, "Select Gain units as 'dB' or 'DN' (raw digital number). " + xdoc);
		on_videoGainUse1 = new MuiOnInput(this, new RefIntVar(state.videoGainUse), -1, 1, res, "Use", "Video Gain Use", true, true, 48);
		on_videoGainUse2 = new MuiOnInput(this, new RefIntVar(state.videoGainUse), -1, 1, res, "Use", "Video Gain Use", true, true, 48);
		on_videoGainUse1.setTip(res, pdoc + "  " + xdoc);
		on_videoGainUse2.setTip(res, pdoc + "  " + xdoc);

		for (int chan = 0; chan < ni_videoOffset.length; chan++)
			{
			// The step is INCOFFSET. On the 320K60 that step is 4, matching videoOffset, which
			// divides by 4 before sending, so every step changes the register by one.
			ni_videoOffset[chan] = new MuiNumInput(this, res, "Chan " + (chan + 1) + " Offset", null, new RefIntVar(state.videoOffset[chan]), new MoiConstraintLong(MINOFFSET, MAXOFFSET), new MoiStrLong(10), new MoiIncDecLong(INCOFFSET), MuiStyle.intWidth, -1069481984);
			ni_videoOffset[chan].setTip(res, pdoc + "  " + xdoc);
			}

		ni_videoOffsetGang = new MuiNumInput(this, res, "Offset Gang", null, new RefIntVar(state.videoOffsetGang), new MoiConstraintLong(MINOFFSET, MAXOFFSET), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_videoOffsetGang.setTip(res, pdoc + "  " + xdoc);

		on_videoOffsetEn = new MuiOnInput(this, new RefIntVar(state.videoOffsetEn), -1, 1, res, "Offset Enable", true, true, 48);
		on_videoOffsetEn.setTip(res, pdoc + "  " + xdoc);
		// Only the first channel has PXGA gains, so the labels name "Chan 1" and number the four
		// gains from 0.
		for (int chan = 0; chan < 4; chan++)
			{
			ni_pxgaGain[chan] = new MuiNumInput(this, res, "Chan 1 PXGA " + chan + " Gain", null, new RefIntVar(state.pxgaGain[chan]), new MoiConstraintLong(0, 255), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
			ni_pxgaGain[chan].setTip(res, pdoc + "  " + xdoc);
			}

		// Refreshes the identification read-outs. btn_camStatus[0] refreshes only the TEC
		// readings, which camStatus reads in mode 0.
		btn_camUpdateID = new MuiButton(this, res, "Update Status", MuiStyle.intWidth, 0100);
		btn_camUpdateID.setTip(res, sdoc + "  " + xdoc);
		btn_camStatus[0] = new CameraControlPanel.CamStatusButton(0, this, res, "Update", "Update TEC Status", 0, 32832);
		btn_camStatus[0].setTip(res, sdoc + "  " + xdoc);
		btn_reset = new MuiButton(this, res, "Reset Camera", MuiStyle.intWidth, 0110);
		btn_reset.setTip(res, pdoc + "  " + xdoc);

		// In milliseconds, since 1000 / MAXFPS is a frame period. On a non-320K60 VGA60 the range
		// is MINEXP to 1000/60 - 0.85, about 15.82 ms.
		ni_exposure = new MuiNumInput(this, res, "Exposure", null, new RefDblVar(state.exposure), isVGA60 | is1M30 | is16M4 ? new MoiConstraintDblTime(MINEXP, (1000 / MAXFPS - MINVBLANK)) : null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_exposure.setTip(res, pdoc + "  " + xdoc);
		// The lower bound is the larger of MINVBLANK and one frame at MAXFPS. On the 320K60 both
		// bounds are 1000/60, since MINFPS is also 60, so the frame period is fixed at about 16.67
		// ms.
		ni_framePeriod = new MuiNumInput(this, res, "Frame Rate", null, new RefDblVar(state.framePeriod), isVGA60 | is1M30 | is16M4 ? new MoiConstraintDblTime(Math.max(MINVBLANK, 1000 / MAXFPS), 1000 / MINFPS) : null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131075, 131072, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
		ni_framePeriod.setTip(res, pdoc + "  " + xdoc);
		// The items depend on the model flags. setMuiConfiguration rebuilds this list, the trigger
		// mode, test pattern and CCD data lists once a Generic camera is identified.
		lst_triggerSelect = new MuiListInput(this, new RefIntVar(state.triggerSelect), res, "Trigger Select", MuiStyle.intWidth, true, 0);
		buildTriggerSelectWidget(res, lst_triggerSelect);
		lst_triggerSelect.setTip(res, pdoc + "  " + xdoc);

		lst_triggerMode = new MuiListInput(this, new RefIntVar(state.triggerMode), res, "Trigger Mode", MuiStyle.intWidth, true, 0);
		buildTriggerModeWidget(res, lst_triggerMode);
		lst_triggerMode.setTip(res, pdoc + "  " + xdoc);

		lst_triggerPolarity = new MuiListInput(this, new RefIntVar(state.triggerPolarity), res, "Trigger Polarity", MuiStyle.intWidth, true, 0);
		// The octal values 053 and 055 are the values compared in camUploadState. On the 320K60
		// the falling edge corresponds to bit 3 of trigger register 0xA0.
		lst_triggerPolarity.addItem(res, "Rising Edge", 053);
		lst_triggerPolarity.addItem(res, "Falling Edge", 055);
		lst_triggerPolarity.fixVar();
		lst_triggerPolarity.setTip(res, pdoc + "  " + xdoc);
		lst_testPattern = new MuiListInput(this, new RefIntVar(state.testPattern), res, "Test Pattern", MuiStyle.intWidth, true, 0);
		buildTestPatternWidget(res, lst_testPattern);
		lst_testPattern.setTip(res, pdoc + "  " + xdoc);

		// The item values 0xe, 0xc and 8 are the bit depths 14, 12 and 8 shown in the labels, and
		// camUploadState compares ccdData with them.
		lst_ccdData = new MuiListInput(this, new RefIntVar(state.ccdData), res, "CCD Data", MuiStyle.intWidth, true, 0);
		buildCcdDataWidget(res);
		lst_ccdData.setTip(res, pdoc + "  " + xdoc);

		on_tecSet = new MuiOnInput(this, new RefIntVar(state.tecSet), -1, 1, res, "Set TEC Target Temp.", true, true, 48);
		on_tecSet.setTip(res, pdoc + "  " + xdoc);

		lst_agc = new MuiListInput(this, new RefIntVar(state.agc), res, "AGC", MuiStyle.intWidth, true, 0);
		lst_agc.addItem(res, "Disabled", 0);
		lst_agc.addItem(res, "Enabled", 1);
		lst_agc.fixVar();
		lst_agc.setTip(res, pdoc + "  " + xdoc);

		// Item value 0 means bit 3 of the video config byte is set and 1 means it is clear.
		// camDownloadState and camUploadState both apply that inversion.
		lst_grayCodeEn = new MuiListInput(this, new RefIntVar(state.grayCodeEn), res, "Data Coding", MuiStyle.intWidth, true, 0);
		lst_grayCodeEn.addItem(res, "Grey Code", 0);
		lst_grayCodeEn.addItem(res, "Gray Code", 1);
		lst_grayCodeEn.fixVar();
		lst_grayCodeEn.setTip(res, pdoc + "  " + xdoc);

		// The null source makes getMuiInput take the second copy of each "Use" toggle.
		// setMuiConstraints then caps exposure if the camera is in free run.
		getMuiInput(state, null);
		setMuiConstraints(null, state);

		MuiPanel panel = new MuiPanel(new GridBagLayout());
		// Communication page: port settings, control mode, timeout, logging and command export,
		// with a power-up hint beneath them.
		AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
		AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

		MuiPanel pan = new MuiPanel(new GridBagLayout());
		Frase frase1 = res.fhint("Hint: Camera may require 15 to 30 second delay after power-up before able to respond to serial commands!");
		// Frase.roff wraps the formatted hint to the width of a field twice MuiStyle.intWidth
		// wide, and the loop adds one label per wrapped line.
		Frase[] frases1 = Frase.roff(MuiStyle.hintFont(), MuiStyle.getFieldSize(MuiStyle.intWidth * 8 / 4, MuiStyle.hintFont()).width, Frase.format(frase1, new Frase(parms.guiLabel())));
		for (int i1 = 0; i1 < frases1.length; i1++)
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.WEST, new MuiLabel(frases1[i1], MuiStyle.hintFont()));
		AwtX.gridBagAdd(panel, 0, -1, 1, 2, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, pan, MuiStyle.getScaledVerticalInsets());

		// Each EMCCD panel puts the "Use" toggle and the input on one row and the input's scroll
		// pot across both columns below them.
		MuiPanel panelEmccdGainV = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelEmccdGainV, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, on_emccdGainUse1);
		AwtX.gridBagAdd(panelEmccdGainV, 1, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, ni_emccdGain);
		AwtX.gridBagAdd(panelEmccdGainV, 0, -1, 2, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_emccdGain.getScrollPot(), new Insets(0, 0, 0, 0));
		MuiPanel panelEmccdGainDN = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelEmccdGainDN, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, on_emccdGainUse2);
		AwtX.gridBagAdd(panelEmccdGainDN, 1, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, ni_emccdGainDN);
		AwtX.gridBagAdd(panelEmccdGainDN, 0, -1, 2, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_emccdGainDN.getScrollPot(), new Insets(0, 0, 0, 0));
		// The flip keys are the chooser's item keys, so setFlip(state.emccdGainDNV) in
		// setMuiDisable shows the page matching the chosen unit.
		flp_emccdGain = new MuiFlip();
		flp_emccdGain.addFlip('v', panelEmccdGainV);
		flp_emccdGain.addFlip('d', panelEmccdGainDN);
		dox_emccdGainDNV.setLayout(new FlowLayout());

		MuiPanel panelVideoGainDB = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelVideoGainDB, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, on_videoGainUse1, MuiStyle.getScaledVerticalInsets(100));
		AwtX.gridBagAdd(panelVideoGainDB, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_videoGainGang, MuiStyle.getScaledVerticalInsets(100));
		AwtX.gridBagAdd(panelVideoGainDB, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_videoGainGang.getScrollPot(), new Insets(0, 0, 0, 0));
		for (int i1 = 0; i1 < ni_videoGain.length; i1++)
			AwtX.gridBagAdd(panelVideoGainDB, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_videoGain[i1]);
		MuiPanel panelVideoGainDN = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelVideoGainDN, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, on_videoGainUse2, MuiStyle.getScaledVerticalInsets(100));
		AwtX.gridBagAdd(panelVideoGainDN, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_videoGainGangDN, MuiStyle.getScaledVerticalInsets(100));
		AwtX.gridBagAdd(panelVideoGainDN, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_videoGainGangDN.getScrollPot(), new Insets(0, 0, 0, 0));
		for (int i1 = 0; i1 < ni_videoGainDN.length; i1++)
			AwtX.gridBagAdd(panelVideoGainDN, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_videoGainDN[i1]);
		// Keys 'b' and 'd' match the items of dox_videoGainDNB, in the same way as the EMCCD flip.
		flp_videoGain = new MuiFlip();
		flp_videoGain.addFlip('b', panelVideoGainDB);
		flp_videoGain.addFlip('d', panelVideoGainDN);
		dox_videoGainDNB.setLayout(new FlowLayout());
		MuiPanel panelEmccdGain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelEmccdGain, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, flp_emccdGain);
		AwtX.gridBagAdd(panelEmccdGain, 0, -1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST, dox_emccdGainDNV);

		MuiPanel panelVideoGain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelVideoGain, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, flp_videoGain);
		AwtX.gridBagAdd(panelVideoGain, 0, -1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST, dox_videoGainDNB);
		// AGC sits on the Gain page because enabling it disables the manual video gain controls in
		// setMuiDisable.
		AwtX.gridBagAdd(panelVideoGain, 0, -1, 1, 1, GridBagConstraints.EAST, lst_agc);

		MuiPanel panelVideoOffset = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelVideoOffset, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_videoOffsetGang);
		for (int i1 = 0; i1 < ni_videoOffset.length; i1++)
			AwtX.gridBagAdd(panelVideoOffset, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_videoOffset[i1]);
		AwtX.gridBagAdd(panelVideoOffset, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, on_videoOffsetEn);
		MuiPanel panelTiming = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelTiming, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerSelect);
		AwtX.gridBagAdd(panelTiming, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerMode);
		AwtX.gridBagAdd(panelTiming, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerPolarity);
		AwtX.gridBagAdd(panelTiming, 0, -1, 1, 1, GridBagConstraints.EAST, btn_reset, MuiStyle.getScaledVerticalInsets());

		// Frame period first, then exposure with its scroll pot spanning the box.
		panexp = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panexp, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_framePeriod);
		AwtX.gridBagAdd(panexp, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panexp, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));

		MuiPanel panelMisc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelMisc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testPattern);
		AwtX.gridBagAdd(panelMisc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ccdData);
		AwtX.gridBagAdd(panelMisc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_grayCodeEn);
		// The save and load buttons come from the base class and are added only when it created
		// them.
		if (btn_save != null)
			AwtX.gridBagAdd(panelMisc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_save);
		if (btn_load != null)
			AwtX.gridBagAdd(panelMisc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_load);

		MuiPanel panelTec = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelTec, 0, -1, 1, 1, GridBagConstraints.EAST, ni_tecTemp);
		AwtX.gridBagAdd(panelTec, 0, -1, 1, 1, GridBagConstraints.EAST, ni_tecCurrent);
		// The TEC refresh button spans the two read-out rows in the second column.
		AwtX.gridBagAdd(panelTec, 1, -1, 1, 2, GridBagConstraints.CENTER, btn_camStatus[0]);
		AwtX.gridBagAdd(panelTec, 0, -1, 1, 1, GridBagConstraints.EAST, ni_tecTarget, MuiStyle.getScaledVerticalInsets(0x00000032));
		AwtX.gridBagAdd(panelTec, 0, -1, 2, 1, GridBagConstraints.WEST, on_tecSet);

		MuiPanel panelInfo = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_microFirmware);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_fpgaFirmware);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_variation);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_revision);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_cameratype);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_clockBoardV);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_clockBoardMemV);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_videochan);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_outputs);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_horzres);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vertres);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_videoFeature);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_tecFeature);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_tecStatus);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_microStatus1);
		AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_microStatus2);

		// Only a Generic camera gets an inferred colour space and model from setMuiConfiguration,
		// so only then are these fields shown.
		if (isGeneric)
			{
			AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_colorspace);
			AwtX.gridBagAdd(panelInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_cameramodel);
			}

		// Page order defines the card indexes: Port is index 0, which harvestCameraSettings skips
		// and which showAndTell leaves when the channel opens.
		card = new MuiCard(9 << 16);
		card.addCard(res, "Port", "CamPort", panel, "Communication");
		card.addCard(res, "Gain", "CamGain", panelVideoGain, "Gain");
		card.addCard(res, "Gain2", "CamGain2", panelEmccdGain, "EMCCD Gain");
		card.addCard(res, "Offset", "CamOffset", panelVideoOffset, "Offset");
		card.addCard(res, "Timing", "CamTiming", panelTiming, "Timing & Trigger");
		card.addCard(res, "TEC", "CamTEC", panelTec, "TEC");
		card.addCard(res, "Misc", "CamMisc", panelMisc, "Miscellaneous");
		card.addCard(res, "Info", "CamInfo", new MuiScrollPanel(panelInfo, 0, 3), "Info");
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH, card);
		// The exposure box stays visible whichever page is selected, and the status panel sits at
		// the bottom.
		swingAdd(BorderLayout.CENTER, new MuiBox1(res, "Exposure & Rate", panexp, 3407872, 0.5));
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

		// With NOSHOWANDTELL set, the panel is built without opening the
		// channel.
		if ((options & NOSHOWANDTELL) == 0)
			showAndTell();
		}

	/**
	 * Sets widget enabling before opening the channel, so controls start in the closed state. It
	 * then recomputes nothing itself beyond the page switch below.
	 */
	public void showAndTell()
		{
		setMuiDisable(state);
		openChannel();

		try
			{
			// Once the port is usable, the view moves from the Port page to the Gain page. An
			// IllegalArgumentException from the card lookup leaves the current page as it is.
			if (isChannelOpenOrOffline())
				if (card.getCurrentCardName().equals("Port"))
					card.setCard("Gain");
			} catch (IllegalArgumentException e1)
			{
			}
		}

	/**
	 * Snaps the exposure box, then every card from index 1 upward. This leaves out the Port page,
	 * so communication settings are not included.
	 */
	protected void harvestCameraSettings(RefString rs, Object[] params)
		{
		snapSettings(rs, params, panexp);
		int i1 = 1;
		try
			{
			// There is no card count here: the loop ends when getCardComponent throws
			// IllegalArgumentException for an index past the last card.
			for (;; i1++)
				snapSettings(rs, params, card.getCardComponent(i1));
			} catch (IllegalArgumentException e1)
			{
			}
		}

	/**
	 * Works out which controls are editable from the channel state, model flags and current
	 * settings. The first argument of setActive enables editing, while the read-only fields pass
	 * false and vary only the second argument.
	 */
	protected void setMuiDisable(CameraState state1)
		{
		SalvadorImagingVGA60State state = (SalvadorImagingVGA60State)state1;
		boolean isopen = isChannelOpenOrOffline();
		isChannelOpen();

		// Identification fields are never editable. Their second argument is 3 while the channel
		// is open or offline and 0 otherwise.
		txt_microFirmware.setActive(false, isopen ? 3 : 0);
		txt_fpgaFirmware.setActive(false, isopen ? 3 : 0);
		txt_variation.setActive(false, isopen ? 3 : 0);
		txt_colorspace.setActive(false, isopen ? 3 : 0);
		txt_cameramodel.setActive(false, isopen ? 3 : 0);
		txt_revision.setActive(false, isopen ? 3 : 0);
		txt_serial.setActive(false, isopen ? 3 : 0);
		ni_cameratype.setActive(false, isopen ? 3 : 0);
		ni_clockBoardV.setActive(false, isopen ? 3 : 0);
		ni_clockBoardMemV.setActive(false, isopen ? 3 : 0);
		ni_videochan.setActive(false, isopen ? 3 : 0);
		ni_outputs.setActive(false, isopen ? 3 : 0);
		ni_horzres.setActive(false, isopen ? 3 : 0);
		ni_vertres.setActive(false, isopen ? 3 : 0);
		ni_videoFeature.setActive(false, isopen ? 3 : 0);
		ni_tecFeature.setActive(false, isopen ? 3 : 0);
		ni_microStatus1.setActive(false, isopen ? 3 : 0);
		ni_microStatus2.setActive(false, isopen ? 3 : 0);
		ni_tecStatus.setActive(false, isopen ? 3 : 0);
		// TEC read-outs and controls apply only to the VGA60 models, including the 320K60, and to
		// the 1M30; 16M4 and unidentified cameras show them inactive.
		ni_tecTemp.setActive(false, (isopen && (isVGA60 || is1M30)) ? 3 : 0);
		ni_tecCurrent.setActive(false, (isopen && (isVGA60 || is1M30)) ? 3 : 0);

		// The target is editable only while the "Set" toggle is on, because camUploadState sends
		// it only in that case.
		ni_tecTarget.setActive((isopen && (isVGA60 || is1M30) && state.tecSet != 0), 0);
		on_tecSet.setActive((isopen && (isVGA60 || is1M30)), 0);

		on_emccdGainUse1.setActive((isopen && (isVGA60 || is1M30)), 0);
		on_emccdGainUse2.setActive((isopen && (isVGA60 || is1M30)), 0);

		// Gain value, DN value and unit chooser all follow the EMCCD "Use" toggle.
		ni_emccdGain.setActive((isopen && (isVGA60 || is1M30) && state.emccdGainUse != 0), 0);
		ni_emccdGainDN.setActive((isopen && (isVGA60 || is1M30) && state.emccdGainUse != 0), 0);
		dox_emccdGainDNV.setActive((isopen && (isVGA60 || is1M30) && state.emccdGainUse != 0), 0);
		// Video gain controls are gated on MAXGAINDN >= MINGAINDN, so a model whose DN range is
		// made empty in cameraDope loses every video gain control.
		boolean isValidGainDn = (MAXGAINDN >= MINGAINDN);
		// Manual video gain is locked while AGC is enabled (agc != 0).
		on_videoGainUse1.setActive((isopen && isValidGainDn && state.agc == 0), 0);
		on_videoGainUse2.setActive((isopen && isValidGainDn && state.agc == 0), 0);

		dox_videoGainDNB.setActive((isopen && isValidGainDn && state.agc == 0 && state.videoGainUse != 0), 0);
		ni_videoGainGang.setActive((isopen && isValidGainDn && state.agc == 0 && state.videoGainUse != 0), 0);
		ni_videoGainGangDN.setActive((isopen && isValidGainDn && state.agc == 0 && state.videoGainUse != 0), 0);
		// Only channels below state.videochan are enabled. Before identification videochan is 0,
		// so no channel input is enabled; with videochan 1 only "Chan 1" is.
		for (int i1 = 0; i1 < ni_videoGain.length; i1++)
			ni_videoGain[i1].setActive((isopen && isValidGainDn && state.agc == 0 && state.videoGainUse != 0 && i1 < state.videochan), 0);
		for (int i1 = 0; i1 < ni_videoGainDN.length; i1++)
			ni_videoGainDN[i1].setActive((isopen && isValidGainDn && state.agc == 0 && state.videoGainUse != 0 && i1 < state.videochan), 0);

		// Offset values need the offset enable toggle, and per-channel offsets are also limited to
		// the reported channel count.
		ni_videoOffsetGang.setActive((isopen && state.videoOffsetEn != 0), 0);
		for (int i1 = 0; i1 < ni_videoOffset.length; i1++)
			ni_videoOffset[i1].setActive((isopen && i1 < state.videochan && state.videoOffsetEn != 0), 0);

		ni_pxgaGain[0].setActive(isopen, 0);
		ni_pxgaGain[1].setActive(isopen, 0);
		ni_pxgaGain[2].setActive(isopen, 0);
		ni_pxgaGain[3].setActive(isopen, 0);
		lst_grayCodeEn.setActive(isopen, 0);
		on_videoOffsetEn.setActive(isopen, 0);
		ni_exposure.setActive((isopen && state.triggerSelect == 100 || state.triggerMode == 102 || state.triggerMode == 11 || state.triggerMode == 21), 0);
		// The frame period is editable only in free run (triggerSelect 100, the 0x64 item).
		ni_framePeriod.setActive((isopen && state.triggerSelect == 100), 0);
		lst_triggerSelect.setActive(isopen, 0);
		// Trigger mode and polarity apply only to the external sources 0x61, 0x62 and 0x63 (97 to
		// 99), not to free run.
		lst_triggerMode.setActive((isopen && (state.triggerSelect == 97 || state.triggerSelect == 98 || state.triggerSelect == 99)), 0);
		lst_triggerPolarity.setActive((isopen && (state.triggerSelect == 97 || state.triggerSelect == 98 || state.triggerSelect == 99)), 0);
		lst_testPattern.setActive(isopen, 0);
		// AGC is offered only on the 320K60, matching setStateConstraints, which forces agc to 0
		// on the other known models.
		lst_agc.setActive((isopen && isVGA60_320K60), 0);
		lst_ccdData.setActive(isopen, 0);

		try
			{
			// The unit key selects the flip page. An IllegalArgumentException for a key with no
			// page leaves the page unchanged.
			flp_emccdGain.setFlip(state.emccdGainDNV);
			} catch (IllegalArgumentException e1)
			{
			}

		try
			{
			flp_videoGain.setFlip(state.videoGainDNB);
			} catch (IllegalArgumentException e1)
			{
			}

		// btn_camStatus is set after the base class runs, so this rule overrides whatever the base
		// class decided for that button.
		super.setMuiDisable(state);
		btn_camStatus[0].setActive((isopen && (isVGA60 || is1M30)), 0);
		}

	/**
	 * Copies every widget value into state. The casts rely on each numeric input wrapping the
	 * RefDblVar or RefIntVar it was built with.
	 */
	protected void getMuiInput(CameraState state1, Object source)
		{
		SalvadorImagingVGA60State state = (SalvadorImagingVGA60State)state1;
		for (int i1 = 0; i1 < ni_videoGain.length; i1++)
			state.videoGain[i1] = ((RefDbl)ni_videoGain[i1].getTheVar()).get();
		for (int i1 = 0; i1 < ni_videoGainDN.length; i1++)
			state.videoGainDN[i1] = ((RefInt)ni_videoGainDN[i1].getTheVar()).get();
		for (int i1 = 0; i1 < ni_videoOffset.length; i1++)
			state.videoOffset[i1] = ((RefInt)ni_videoOffset[i1].getTheVar()).get();
		state.videoGainGang = ((RefDbl)ni_videoGainGang.getTheVar()).get();
		state.videoGainGangDN = ((RefInt)ni_videoGainGangDN.getTheVar()).get();
		state.videoOffsetGang = ((RefInt)ni_videoOffsetGang.getTheVar()).get();
		state.emccdGain = ((RefDbl)ni_emccdGain.getTheVar()).get();
		state.emccdGainDN = ((RefInt)ni_emccdGainDN.getTheVar()).get();
		state.pxgaGain[0] = ((RefInt)ni_pxgaGain[0].getTheVar()).get();
		state.pxgaGain[1] = ((RefInt)ni_pxgaGain[1].getTheVar()).get();
		state.pxgaGain[2] = ((RefInt)ni_pxgaGain[2].getTheVar()).get();
		state.pxgaGain[3] = ((RefInt)ni_pxgaGain[3].getTheVar()).get();
		state.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		state.framePeriod = ((RefDbl)ni_framePeriod.getTheVar()).get();
		state.tecTarget = ((RefDbl)ni_tecTarget.getTheVar()).get();
		state.emccdGainDNV = dox_emccdGainDNV.getTheVar().get();
		state.videoGainDNB = dox_videoGainDNB.getTheVar().get();
		state.videoOffsetEn = on_videoOffsetEn.getTheVar().get();
		state.tecSet = on_tecSet.getTheVar().get();
		state.grayCodeEn = lst_grayCodeEn.getTheVar().get();
		state.triggerSelect = lst_triggerSelect.getTheVar().get();
		state.triggerMode = lst_triggerMode.getTheVar().get();
		state.testPattern = lst_testPattern.getTheVar().get();
		state.agc = lst_agc.getTheVar().get();
		state.ccdData = lst_ccdData.getTheVar().get();
		state.triggerPolarity = lst_triggerPolarity.getTheVar().get();
		// Whichever toggle raised the event supplies the value. For any other source, including
		// null, the second toggle's value is taken.
		if (source == on_videoGainUse1)
			state.videoGainUse = on_videoGainUse1.getTheVar().get();
		else
			state.videoGainUse = on_videoGainUse2.getTheVar().get();
		if (source == on_emccdGainUse1)
			state.emccdGainUse = on_emccdGainUse1.getTheVar().get();
		else
			state.emccdGainUse = on_emccdGainUse2.getTheVar().get();

		super.getMuiInput(state, source);
		}

	//=======================================================================

	protected void setMuiInput(CameraState state1)
		{
		// Pushes state into every widget, including both copies of each "Use" toggle, so the two
		// flip panels never disagree.
		SalvadorImagingVGA60State state = (SalvadorImagingVGA60State)state1;
		txt_microFirmware.updateVar(state.microFirmware);
		txt_fpgaFirmware.updateVar(state.fpgaFirmware);
		txt_variation.updateVar(state.variation);
		txt_colorspace.updateVar(state.colorspace);
		txt_cameramodel.updateVar(state.cameraModel);
		txt_revision.updateVar(state.revision);
		txt_serial.updateVar(state.serial);
		ni_cameratype.updateVar(state.cameratype);
		ni_clockBoardV.updateVar(state.clockBoardV);
		ni_clockBoardMemV.updateVar(state.clockBoardMemV);
		ni_videochan.updateVar(state.videochan);
		ni_outputs.updateVar(state.outputs);
		ni_horzres.updateVar(state.horzres);
		ni_vertres.updateVar(state.vertres);
		ni_videoFeature.updateVar(state.videoFeature);
		ni_tecFeature.updateVar(state.tecFeature);
		ni_microStatus1.updateVar(state.microStatus1);
		ni_microStatus2.updateVar(state.microStatus2);
		ni_tecStatus.updateVar(state.tecStatus);
		ni_tecTemp.updateVar(state.tecTemp);
		ni_tecTarget.updateVar(state.tecTarget);
		ni_tecCurrent.updateVar(state.tecCurrent);
		for (int i1 = 0; i1 < ni_videoGain.length; i1++)
			ni_videoGain[i1].updateVar(state.videoGain[i1]);
		for (int i1 = 0; i1 < ni_videoGainDN.length; i1++)
			ni_videoGainDN[i1].updateVar(state.videoGainDN[i1]);
		for (int i1 = 0; i1 < ni_videoOffset.length; i1++)
			ni_videoOffset[i1].updateVar(state.videoOffset[i1]);
		ni_videoGainGang.updateVar(state.videoGainGang);
		ni_videoGainGangDN.updateVar(state.videoGainGangDN);
		ni_videoOffsetGang.updateVar(state.videoOffsetGang);
		ni_pxgaGain[0].updateVar(state.pxgaGain[0]);
		ni_pxgaGain[1].updateVar(state.pxgaGain[1]);
		ni_pxgaGain[2].updateVar(state.pxgaGain[2]);
		ni_pxgaGain[3].updateVar(state.pxgaGain[3]);
		on_videoOffsetEn.updateVar(state.videoOffsetEn);
		on_tecSet.updateVar(state.tecSet);
		lst_grayCodeEn.updateVar(state.grayCodeEn);
		lst_triggerSelect.updateVar(state.triggerSelect);
		lst_triggerMode.updateVar(state.triggerMode);
		lst_testPattern.updateVar(state.testPattern);
		lst_agc.updateVar(state.agc);
		lst_ccdData.updateVar(state.ccdData);
		lst_triggerPolarity.updateVar(state.triggerPolarity);
		ni_emccdGain.updateVar(state.emccdGain);
		ni_emccdGainDN.updateVar(state.emccdGainDN);
		dox_emccdGainDNV.updateVar(state.emccdGainDNV);
		dox_videoGainDNB.updateVar(state.videoGainDNB);
		ni_exposure.updateVar(state.exposure);
		ni_framePeriod.updateVar(state.framePeriod);
		on_videoGainUse1.updateVar(state.videoGainUse);
		on_videoGainUse2.updateVar(state.videoGainUse);
		on_emccdGainUse1.updateVar(state.emccdGainUse);
		on_emccdGainUse2.updateVar(state.emccdGainUse);

		super.setMuiInput(state);
		}

	/**
	 * In free run the exposure ceiling follows the frame period. Example on the 320K60: a frame
	 * period of 16.667 ms minus MINVBLANK 0.85 gives an exposure range of 0.483 to 15.817 ms.
	 */
	protected void setMuiConstraints(Object source, CameraState state1)
		{
		SalvadorImagingVGA60State state = (SalvadorImagingVGA60State)state1;
		// In free run, limit the exposure to the frame period less the
		// minimum vertical blanking time.
		if (state.triggerSelect == 100)
			{
			double min = MINEXP;
			double max = state.framePeriod - MINVBLANK;
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(min, max));
			// The state value is clamped into the same range, so state and widget agree even if
			// the constraint setter is not consulted again.
			state.exposure = Math.min(max, Math.max(min, state.exposure));
			}
		super.setMuiConstraints(source, state);
		}

	/**
	 * Re-derives linked values after an edit. source names the widget that changed; null means
	 * re-derive everything. Two unit conversions happen here: volts and DN for EMCCD gain, and dB
	 * and DN for video gain.
	 */
	protected void setStateConstraints(Object source, CameraState state1)
		{
		SalvadorImagingVGA60State state = (SalvadorImagingVGA60State)state1;

		// AGC is only available on the 320K60
		if (isVGA60 && !isVGA60_320K60 || is1M30 || is16M4)
			state.agc = 0;

		// The unit being edited drives the other. Example on the 320K60: in DN mode 32000 gives
		// emccdGain 10.0 V; in volts mode 10.0 V gives DN 32000.
		if (state.emccdGainDNV == 100) // DN
			{
			state.emccdGain = emccdGain1(state, state.emccdGainDN);
			} else //V.
			state.emccdGainDN = emccdGain(state, state.emccdGain);

		// Keeps frame period at least exposure + MINVBLANK in free run. Example with MINVBLANK
		// 0.85: raising exposure to 20 with a 16.667 ms period makes the period 20.85. Lowering
		// the period to 10 with exposure 15 cuts exposure to 9.15.
		if (state.triggerSelect == 100)
			{
			if (source == ni_exposure || source == null)
				state.framePeriod = Math.max(state.framePeriod, state.exposure + MINVBLANK);
			if (source == ni_framePeriod || source == null)
				{
				state.framePeriod = Math.max(state.framePeriod, MINVBLANK);
				state.exposure = Math.min(state.framePeriod - MINVBLANK, state.exposure);
				}
			}

		// The dB values are authoritative here. Channels past the reported count are reset to
		// MINGAIN so they do not affect the gang value.
		if (state.videoGainDNB == 98) // dB units
			{

			for (int i1 = state.videochan; i1 < state.videoGain.length; i1++)
				state.videoGain[i1] = MINGAIN;

			// Editing the gang passes true to setGangValuesAsMin; editing a channel, or a null
			// source, passes false. The gang and the channel array are passed together in both
			// calls.
			if (source == ni_videoGainGang && source != null && state.videochan > 0)
				state.videoGainGang = DoubleX.setGangValuesAsMin(state.videoGainGang, state.videoGain, state.videochan, MINGAIN, MAXGAIN, true);
			for (int i1 = 0; i1 < ni_videoGain.length && i1 < state.videochan; i1++)
				if (source == ni_videoGain[i1] || source == null)
					state.videoGainGang = DoubleX.setGangValuesAsMin(state.videoGainGang, state.videoGain, state.videochan, MINGAIN, MAXGAIN, false);
			// DN values are recomputed from dB so the hidden DN page mirrors the visible one, as
			// long as the loop bounds cover both arrays.
			state.videoGainGangDN = videoGain(state, state.videoGainGang);
			for (int i1 = 0; i1 < ni_videoGain.length && i1 < ni_videoGainDN.length; i1++)
				state.videoGainDN[i1] = videoGain(state, state.videoGain[i1]);

			} else // DN units
			{
			// The mirror case: DN is authoritative, unused channels are set to MINGAINDN, and dB
			// values are derived with videoGain1.
			for (int i1 = state.videochan; i1 < state.videoGainDN.length; i1++)
				state.videoGainDN[i1] = MINGAINDN;

			if (source == ni_videoGainGangDN && source != null && state.videochan > 0)
				state.videoGainGangDN = IntX.setGangValuesAsMin(state.videoGainGangDN, state.videoGainDN, state.videochan, MINGAINDN, MAXGAINDN, true);
			for (int i1 = 0; i1 < ni_videoGainDN.length && i1 < state.videochan; i1++)
				if (source == ni_videoGainDN[i1] || source == null)
					state.videoGainGangDN = IntX.setGangValuesAsMin(state.videoGainGangDN, state.videoGainDN, state.videochan, MINGAINDN, MAXGAINDN, false);
			state.videoGainGang = videoGain1(state, state.videoGainGangDN);
			for (int i1 = 0; i1 < ni_videoGain.length && i1 < ni_videoGainDN.length; i1++)
				state.videoGain[i1] = videoGain1(state, state.videoGainDN[i1]);

			}

		// Offsets have no unit choice. Unused channels are zeroed and the gang is kept in step
		// using the same true/false convention as the gains.
		for (int i1 = state.videochan; i1 < state.videoOffset.length; i1++)
			state.videoOffset[i1] = 0;

		if (source == ni_videoOffsetGang && source != null)
			state.videoOffsetGang = IntX.setGangValuesAsMin(state.videoOffsetGang, state.videoOffset, state.videochan, MINOFFSET, MAXOFFSET, true);
		for (int i1 = 0; i1 < ni_videoOffset.length && i1 < state.videochan; i1++)
			if (source == ni_videoOffset[i1] || source == null)
				state.videoOffsetGang = IntX.setGangValuesAsMin(state.videoOffsetGang, state.videoOffset, state.videochan, MINOFFSET, MAXOFFSET, false);
		super.setStateConstraints(source, state);
		}

	protected void camResetToState(CameraState state1) throws SerialControlException
		{
		// don't know if we have a connection at this point, so
		// send the reset command and ignore a missing response
		try
			{
			// Command 0 with size 0 is the reset. A missing or malformed reply is expected and
			// ignored.
			query(0, 0, 0, 0);
			} catch (SerialControlException e1)
			{
			}
		// Waits 3000 ms before returning, then drops any bytes that arrived during the reset.
		rs232.sleep(3000);
		rs232.rcvQueueRemoveAllElements();
		}

	/**
	 * Refreshes TEC readings on mode 0 only. The readings are zeroed first, so a camera without
	 * TEC, or a failed query, shows zeros. Query errors are logged, not thrown.
	 */
	protected void camStatus(OutputStream stream, CameraState state1, int mode) throws SerialControlException
		{
		SalvadorImagingVGA60State state = (SalvadorImagingVGA60State)state1;
		// Any mode other than 0 passes straight to the base class with the TEC fields left as they
		// were.
		if (mode == 0)
			{
			state.tecTemp = 0;
			state.tecCurrent = 0;
			state.tecStatus = 0;
			if (state.tecFeature != 0)
				try
					{
					// Reads the current as a 16-bit value scaled to 0..1. For example, a raw 32768
					// gives about 0.5. If this query throws, temperature and status also stay 0.
					state.tecCurrent = queryInt2(0x85, 0x61, 0x00000000, 2) / 65535.0;
					// Example on a VGA60: a raw 200 gives 200/10 - 30 = -10 degrees.
					state.tecTemp = tecTemp1(state, queryInt2(0x84, 0x61, 0x00000000, 2));
					state.tecStatus = queryInt2(0x81, 0x61, 0x000000A2, 2);
					} catch (SerialControlException e1)
					{
					MuiSystem.theErrorLog.post(this, e1);
					}
			}
		super.camStatus(stream, state, mode);
		}

	/**
	 * Error text with the camera type and variation placeholders, posted by setMuiConfiguration.
	 */
	Frase mesgCantID;
	/**
	 * Set by the constructor from the model name. For a Generic camera setMuiConfiguration resets
	 * and reassigns them from the reported camera type.
	 */
	boolean isVGA60 = false, is1M30 = false, is16M4 = false, isVGA60_320K60 = false, isGeneric = false;

	/**
	 * Limits filled by cameraDope. Constraints, the free-run coupling, the gang helpers,
	 * getMinState and getMaxState all read these fields, so they must be set before any of them
	 * run.
	 */
	double MINGAIN = 0, MAXGAIN = 0;
	int MINGAINDN = 0, MAXGAINDN = 0;
	double MINCMGV = 0, MAXCMGV = 0;
	int MINCMGDN = 0, MAXCMGDN = 0;
	double MINVBLANK = 0;
	double MINEXP = 0, MAXFPS = 0, MINFPS = 0;
	/**
	 * INCOFFSET is the offset step. It stays 1 unless cameraDope sets the 320K60 value of 4.
	 */
	int MINOFFSET = 0, MAXOFFSET = 0, INCOFFSET = 1;

	/**
	 * Converts a target temperature to the TEC register value. VGA60: -10 degrees gives round(20 *
	 * 10) = 200. 1M30: -10 gives round(-67.5 * -10) = 675. Other models give 0.
	 */
	private int tecTemp(SalvadorImagingVGA60State state, double tec)
		{
		if (isVGA60)
			return IntX.round((tec + 30) * 10);
		if (is16M4)
			return 0;
		if (is1M30)
			return IntX.round((tec - 57.5) * -10);
		return 0;
		}

	/**
	 * Inverse of tecTemp. A VGA60 value of 200 gives -10.0, and a 1M30 value of 675 gives 675 /
	 * -10 + 57.5 = -10.0.
	 */
	private double tecTemp1(SalvadorImagingVGA60State state, int dn)
		{
		if (isVGA60)
			return dn / 10.0 - 30;
		if (is16M4)
			return 0;
		if (is1M30)
			return dn / -10.0 + 57.5;
		return 0;
		}

	/**
	 * Converts a video gain register value to dB. dn / 64 is integer division, so the low six bits
	 * are dropped: 65535 gives 1023 steps, and 1023 * 0.0353 = 36.1119, which is MAXGAIN. On the
	 * 1M30 the step is 16 and 5.3 dB is added.
	 */
	private double videoGain1(SalvadorImagingVGA60State state, int dn)
		{
		if (isVGA60)
			return (0.0353 * (dn / 64));
		if (is16M4)
			return (0.0353 * (dn / 64));
		if (is1M30)
			return (0.0353 * (dn / 16) + 5.3);
		return 0;
		}

	/**
	 * Converts dB to a register value, rounding to a whole 0.0353 dB step before scaling. Example
	 * on a VGA60: 10 dB gives round(283.29) = 283, times 64 = 18112, which videoGain1 reads back
	 * as 9.99 dB. On the 1M30, 10 dB gives 133 * 16 = 2128.
	 */
	private int videoGain(SalvadorImagingVGA60State state, double db)
		{
		if (isVGA60)
			return IntX.round(db / 0.0353) * 64;
		if (is16M4)
			return IntX.round(db / 0.0353) * 64;
		if (is1M30)
			return IntX.round((db - 5.3) / 0.0353) * 16;
		return 0;
		}

	/**
	 * Converts EMCCD register DN to volts. The divisor depends on the model: 32000 gives 10.0 V on
	 * the 320K60 with 3200, and 31872 gives 10.0 V on the 1M30 with 3187.2. The 16M4 and
	 * unidentified cameras give 0.
	 */
	private double emccdGain1(SalvadorImagingVGA60State state, int dn)
		{
		double gainv = 0;
		if (isVGA60)
			{
			if (isVGA60_320K60)
				gainv = dn / 3200.0;
			else
				gainv = dn / 2836.84;
			}
		if (is16M4)
			gainv = 0;
		if (is1M30)
			gainv = dn / 3187.2;
		return gainv;
		}

	/**
	 * Converts volts to DN and caps the result at the 16-bit maximum. Example: 22 V on the 1M30
	 * gives 70118, which is capped to 65535. 20 V on the 320K60 gives 64000.
	 */
	private int emccdGain(SalvadorImagingVGA60State state, double gainv)
		{
		if (isVGA60)
			if (isVGA60_320K60)
				return Math.min(65535, IntX.round(gainv * 3200.0));
			else
				return Math.min(65535, IntX.round(gainv * 2836.84));
		if (is16M4)
			return IntX.round(0.0);
		if (is1M30)
			return Math.min(65535, IntX.round(gainv * 3187.2));
		return 0;
		}

	/**
	 * Converts a displayed offset to its register value. Only the 320K60 scales, by dividing by 4,
	 * so its displayed maximum 1020 sends 255. Unidentified cameras get 0.
	 */
	private int videoOffset(SalvadorImagingVGA60State state, int value)
		{
		if (isVGA60)
			if (isVGA60_320K60)
				return value / 4;
			else
				return value;
		if (is16M4)
			return value;
		if (is1M30)
			return value;
		return 0;
		}

	/**
	 * Converts a register offset to the displayed value; the 320K60 multiplies by 4, so register
	 * 255 shows as 1020.
	 */
	private int videoOffset1(SalvadorImagingVGA60State state, int value)
		{
		if (isVGA60)
			if (isVGA60_320K60)
				return value * 4;
			else
				return value;
		if (is16M4)
			return value;
		if (is1M30)
			return value;
		return 0;
		}

	/**
	 * Sets the limit fields and sensor size from the current flags. Any field a branch does not
	 * assign keeps its earlier value, and with no flag set only MINFPS is written. The 320K60 test
	 * is nested inside the VGA60 branch because both flags are set for that model.
	 */
	private void cameraDope(SalvadorImagingVGA60State state)
		{
		MINFPS = 0.00023283064370807974;
		if (isVGA60)
			{
			state.MAXWIDTH = 656;
			state.MAXHEIGHT = 494;
			MAXFPS = 60;
			if (isVGA60_320K60)
				{
				MINGAIN = 0;
				MAXGAIN = 0;
				MINGAINDN = 0;
				MAXGAINDN = -1;
				MINCMGDN = 20000;
				MAXCMGDN = 64000;

				MINGAIN = 0;
				MAXGAIN = 36.1119;
				MINGAINDN = 0;
				MAXGAINDN = 65535;
				// This relies on the model flags already being set, because emccdGain1 chooses its
				// divisor from them: 20000 / 3200 = 6.25 V and 64000 / 3200 = 20.0 V.
				MINCMGV = emccdGain1(state, 20000);
				MAXCMGV = emccdGain1(state, 64000);

				MINOFFSET = 0;
				MAXOFFSET = 1020;
				INCOFFSET = 4;
				// With MINFPS equal to MAXFPS, the frame period range collapses to 1000/60, about
				// 16.67 ms, for this model.
				MINFPS = 60.0;
				// Video gain starts switched off on this model.
				state.videoGainUse = 0;
				MINVBLANK = 0.85;
				MINEXP = 0.001;
				MINEXP = 0.002;
				MINEXP = 0.483;
				} else //non-320k60
				{
				MINGAIN = 0;
				MAXGAIN = 36.1119;
				MINGAINDN = 0;
				MAXGAINDN = 65535;
				MINCMGV = 7;
				MAXCMGV = 20;
				MINCMGDN = 0;
				MAXCMGDN = 65535;
				MINOFFSET = 0;
				MAXOFFSET = 255;
				INCOFFSET = 1;
				MINVBLANK = 0.85;
				MINEXP = 0.001;
				MINEXP = 0.002;
				}
			} else if (is1M30)
			{
			state.MAXWIDTH = 1004;
			state.MAXHEIGHT = 1002;
			MAXFPS = 30;
			MINGAIN = 5.3;
			MAXGAIN = 41.411899999999996;
			MINGAINDN = 0;
			MAXGAINDN = 65535;
			MINCMGV = 7;
			MAXCMGV = 22;
			MINCMGDN = 0;
			MAXCMGDN = 65535;
			MINVBLANK = 0.85;
			MINVBLANK = 1.05;
			MINEXP = 0.001;
			MINEXP = 0.002;
			MINOFFSET = 0;
			MAXOFFSET = 255;
			INCOFFSET = 1;
			} else if (is16M4)
			{
			state.MAXWIDTH = 4872;
			state.MAXHEIGHT = 3248;
			// With MAXFPS 3 the shortest frame is 333.33 ms, and exposure may reach 333.33 -
			// 28.571, about 304.76 ms.
			MAXFPS = 3.5;
			MAXFPS = 3;
			MINGAIN = 0;
			MAXGAIN = 36.1119;
			MINGAINDN = 0;
			MAXGAINDN = 65535;
			MINVBLANK = 28.571;
			MINEXP = 0.001;
			MINEXP = 0.002;
			MINOFFSET = 0;
			MAXOFFSET = 255;
			INCOFFSET = 1;
			}
		}

	/**
	 * Clears and refills the list, so it can be called again after the model changes. The 320K60
	 * offers three numbered patterns, which camUploadState writes into the low three bits of
	 * register 0xA2.
	 */
	void buildTestPatternWidget(MoiFrases res, MuiListInput ni_listInput)
		{
		ni_listInput.removeAll();
		ni_listInput.addItem(res, "Disabled", 0);
		if (isVGA60_320K60)
			{
			ni_listInput.addItem(res, "Pattern 1", 1);
			ni_listInput.addItem(res, "Pattern 2", 2);
			ni_listInput.addItem(res, "Pattern 3", 3);
			} else
			{
			ni_listInput.addItem(res, "Enabled", 1);
			}
		ni_listInput.fixVar();
		}

	/**
	 * The item values 0x6e, 0x66, 0xb and 0x15 are the values camUploadState maps to register
	 * codes 0 to 3. Only the 320K60 branch maps 0x15, which is why only that model lists it.
	 */
	void buildTriggerModeWidget(MoiFrases res, MuiListInput ni_listInput)
		{
		ni_listInput.removeAll();
		ni_listInput.addItem(res, "Normal", 0x6e);
		ni_listInput.addItem(res, "Fixed Width", 0x66);
		ni_listInput.addItem(res, "Min. Fixed Width", 0xb);
		if (isVGA60_320K60)
			ni_listInput.addItem(res, "Sync. Readout", 0x15);
		ni_listInput.fixVar();
		}

	/**
	 * Item order differs by model but the values stay the same. An unidentified camera gets an
	 * empty list.
	 */
	void buildTriggerSelectWidget(MoiFrases res, MuiListInput ni_listInput)
		{
		ni_listInput.removeAll();
		if (isVGA60_320K60)
			{
			ni_listInput.addItem(res, "Ext. Trigger (CC1)", 0x62);
			ni_listInput.addItem(res, "Ext. Trigger (SMA)", 0x61);
			ni_listInput.addItem(res, "Int. Trig. (Free Run)", 0x64);
			} else if (isVGA60 | is16M4 | is1M30)
			{
			ni_listInput.addItem(res, "SMA (A)", 0x61);
			ni_listInput.addItem(res, "CC1 (B)", 0x62);
			ni_listInput.addItem(res, "Free Run (D)", 0x64);
			}
		ni_listInput.fixVar();
		}

	/**
	 * Bit depths offered per model; the 320K60 offers only 14 bits, which camDownloadState also
	 * forces.
	 */
	void buildCcdDataWidget(MoiFrases res)
		{
		lst_ccdData.removeAll();
		if (is16M4)
			{
			lst_ccdData.addItem(res, "12 Bits", 0xc);
			lst_ccdData.addItem(res, "8 Bits", 8);
			}
		if (isVGA60)
			if (isVGA60_320K60)
				lst_ccdData.addItem(res, "14 Bits", 0xe);
			else
				{
				lst_ccdData.addItem(res, "14 Bits", 0xe);
				lst_ccdData.addItem(res, "12 Bits", 0xc);
				}
		if (is1M30)
			lst_ccdData.addItem(res, "12 Bits", 0xc);
		lst_ccdData.fixVar();
		}

	/**
	 * Runs the Generic identification only when extraInit is false. It maps cameratype and
	 * variation to flags, colour space and model name, then rebuilds limits and list contents
	 * before handing over to the base class.
	 */
	protected void setMuiConfiguration(CameraState state1, boolean extraInit)
		{
		SalvadorImagingVGA60State state = (SalvadorImagingVGA60State)state1;
		MoiFrases res = new MoiFrases(getClass());
		if (!extraInit)
			{
			if (isGeneric)
				{
				state.colorspace = "";
				// Every case first clears the four model flags and then sets only the ones it
				// needs. The variation strings compared here are the reversed strings stored by
				// camDownloadID.
				switch (state.cameratype)
					{
					case 0x0e:
						if (state.variation.equals("01"))
							state.colorspace = "Mono";
						if (state.variation.equals("02"))
							state.colorspace = "RGB (Bayer)";
						if (state.variation.equals("03"))
							state.colorspace = "CYM (Bayer)";
						isVGA60_320K60 = false;
						is1M30 = false;
						isVGA60 = false;
						is16M4 = false;
						isVGA60 = true;
						state.cameraModel = "VGA60";
						break;
					case 0x0f:
						if (state.variation.equals("01"))
							state.colorspace = "Mono";
						isVGA60_320K60 = false;
						is1M30 = false;
						isVGA60 = false;
						is16M4 = false;
						is1M30 = true;
						state.cameraModel = "1M30";
						break;
					case 0x12:
						if (state.variation.equals("02"))
							state.colorspace = "RGB (Bayer)";
						if (state.variation.equals("04"))
							state.colorspace = "RGB (Bayer)";
						if (state.variation.equals("01"))
							state.colorspace = "Mono";
						if (state.variation.equals("03"))
							state.colorspace = "Mono";
						isVGA60_320K60 = false;
						is1M30 = false;
						isVGA60 = false;
						is16M4 = false;
						is16M4 = true;
						state.cameraModel = "16M4";
						break;
					case 0x1d:
						state.colorspace = "Mono";
						state.cameraModel = "320K60";
						isVGA60_320K60 = false;
						is1M30 = false;
						isVGA60 = false;
						is16M4 = false;
						isVGA60 = true;
						isVGA60_320K60 = true;
						break;
					// An unknown type leaves every flag false, so the per-model methods fall to
					// their last branch and no model-specific command is sent.
					default:
						isVGA60_320K60 = false;
						is1M30 = false;
						isVGA60 = false;
						is16M4 = false;
						state.cameraModel = "";
						break;
					}
				// An empty colour space posts the error with the type in hex. Example: type 0x0f
				// with variation "02" still sets the 1M30 flags but reports the error.
				if (state.colorspace.length() == 0)
					MuiSystem.theErrorLog.postError(this, Frase.format(new Frase(mesgCameraTitle + xTcs + mesgCantID), new Frase(Integer.toString(state.cameratype, 16)), new Frase(state.variation)));

				cameraDope(state);

				// lst_ccdData stands in for "widgets exist". While it is null only the flags and
				// limits are updated.
				if (lst_ccdData != null)
					{
					buildTestPatternWidget(res, lst_testPattern);
					// Each list is rebuilt for the new model and its current value is copied back,
					// so state never keeps an item the new list lacks.
					state.testPattern = lst_testPattern.getTheVar().get();

					buildTriggerSelectWidget(res, lst_triggerSelect);
					state.triggerSelect = lst_triggerSelect.getTheVar().get();
					buildTriggerModeWidget(res, lst_triggerMode);
					state.triggerMode = lst_triggerMode.getTheVar().get();

					buildCcdDataWidget(res);
					state.ccdData = lst_ccdData.getTheVar().get();

					// New ranges are applied to each numeric input, and the value held after that
					// is read back into state.
					ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime(Math.max(MINVBLANK, 1000 / MAXFPS), (1000 / MINFPS)));
					state.framePeriod = ((RefDbl)ni_framePeriod.getTheVar()).get();

					ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(MINEXP, (1000 / MAXFPS - MINVBLANK)));
					state.exposure = ((RefDbl)ni_exposure.getTheVar()).get();

					ni_videoGainGang.setConstraintsAndFix(new MoiConstraintDbl(MINGAIN, MAXGAIN));
					state.videoGainGang = ((RefDbl)ni_videoGainGang.getTheVar()).get();
					ni_videoGainGangDN.setConstraintsAndFix(new MoiConstraintLong(MINGAINDN, MAXGAINDN, 'i', 0x2000));
					state.videoGainGangDN = ((RefInt)ni_videoGainGangDN.getTheVar()).get();
					for (int i1 = 0; i1 < ni_videoGain.length; i1++)
						{
						ni_videoGain[i1].setConstraintsAndFix(new MoiConstraintDbl(MINGAIN, MAXGAIN));
						state.videoGain[i1] = ((RefDbl)ni_videoGain[i1].getTheVar()).get();
						}
					for (int i1 = 0; i1 < ni_videoGainDN.length; i1++)
						{
						ni_videoGainDN[i1].setConstraintsAndFix(new MoiConstraintLong(MINGAINDN, MAXGAINDN));
						state.videoGainDN[i1] = ((RefInt)ni_videoGainDN[i1].getTheVar()).get();
						}

					ni_emccdGain.setConstraintsAndFix(new MoiConstraintDbl(MINCMGV, MAXCMGV));
					state.emccdGain = ((RefDbl)ni_emccdGain.getTheVar()).get();
					ni_emccdGainDN.setConstraintsAndFix(new MoiConstraintLong(MINCMGDN, MAXCMGDN, 'i', 0x2000));
					state.emccdGainDN = ((RefInt)ni_emccdGainDN.getTheVar()).get();

					// The step is set before the range so both match the new model, which matters
					// on the 320K60 where the step is 4.
					ni_videoOffsetGang.setIncDec(new MoiIncDecLong(INCOFFSET));
					ni_videoOffsetGang.setConstraintsAndFix(new MoiConstraintLong(MINOFFSET, MAXOFFSET));
					state.videoOffsetGang = ((RefInt)ni_videoOffsetGang.getTheVar()).get();
					for (int i1 = 0; i1 < ni_videoOffset.length; i1++)
						{
						ni_videoOffset[i1].setIncDec(new MoiIncDecLong(INCOFFSET));
						ni_videoOffset[i1].setConstraintsAndFix(new MoiConstraintLong(MINOFFSET, MAXOFFSET));
						state.videoOffset[i1] = ((RefInt)ni_videoOffset[i1].getTheVar()).get();
						}
					}
				}
			}

		super.setMuiConfiguration(state, extraInit);
		}

	//=======================================================================

	String mesgBadFpgaFirmware;

	/**
	 * Clears every identification field first, so a failed query leaves earlier readings blank
	 * rather than stale. It then reads them in sequence; any SerialControlException from a
	 * required query propagates.
	 */
	protected void camDownloadID(CameraState state1) throws SerialControlException
		{
		SalvadorImagingVGA60State state = (SalvadorImagingVGA60State)state1;
		state.microFirmware = "";
		state.fpgaFirmware = "";
		state.variation = "";
		state.colorspace = "";
		state.revision = "";
		state.serial = "";
		state.cameratype = 0;
		state.clockBoardV = 0;
		state.clockBoardMemV = 0;
		state.videochan = 0;
		state.outputs = 0;
		state.horzres = 0;
		state.vertres = 0;
		state.videoFeature = 0;
		state.tecFeature = 0;
		state.microStatus1 = 0;
		state.microStatus2 = 0;
		// The data output byte is kept as baseDataOutput because camUploadState writes register
		// 0xA2 by changing only its low bits.
		state.baseDataOutput = queryInt1(0x81, 0x00, 0xA2, 1);
		state.videoFeature = queryInt1(0x81, 0x20, 0xA0, 1);
		state.microFirmware = new String(query(0x80, 0x00, 0x0000, 15));
		state.fpgaFirmware = new String(query(0x88, 0x00, 0x0000, 15));
		// Blank, NUL-led or 0xFF-led firmware strings only post a warning; identification
		// continues.
		if (state.microFirmware.length() < 1 || state.microFirmware.charAt(0) == '\0' || state.microFirmware.charAt(0) == 255 || state.fpgaFirmware.length() < 1 || state.fpgaFirmware.charAt(0) == '\0' || state.fpgaFirmware.charAt(0) == 255)
			{
			MuiSystem.theErrorLog.postWarning(this, new Frase(mesgBadFpgaFirmware));
			}
		state.cameratype = queryInt2(0xff, 0x00, 0, 2);
		// Board voltages are the raw reading divided by 267.2, so a raw 1336 shows 5.0.
		state.clockBoardV = queryInt2(0x89, 0x00, 0x0001, 2) / 267.2;
		state.clockBoardMemV = queryInt2(0x89, 0x00, 0x0002, 2) / 267.2;
		state.microStatus1 = queryInt1(0x82, 0x00, 0x0001, 1);
		state.microStatus2 = queryInt1(0x82, 0x00, 0x0002, 1);
		// videochan bounds every per-channel loop in the class, and horzres and vertres are 16-bit
		// little-endian values.
		state.videochan = queryInt1(0x81, 0x60, 0x0080, 1);
		state.outputs = queryInt1(0x81, 0x60, 0x0081, 1);
		state.horzres = queryInt2(0x81, 0x60, 0x0082, 2);
		state.vertres = queryInt2(0x81, 0x60, 0x0084, 2);
		// Variation, revision and serial are stored reversed with StringX.reverse, and
		// setMuiConfiguration compares against that reversed form.
		state.variation = StringX.reverse(new String(query(0x81, 0x60, 0x0096, 2)));
		state.revision = StringX.reverse(new String(query(0x81, 0x60, 0x0099, 2)));
		state.serial = StringX.reverse(new String(query(0x81, 0x60, 0x009B, 5)));
		// A camera that rejects this query keeps tecFeature at 0, so camStatus then skips the TEC
		// readings.
		try
			{
			state.tecFeature = queryInt2(0x81, 0x61, 0x00A0, 2);
			} catch (SerialControlException e1)
			{
			}

		// Refreshes the TEC readings straight away; the null stream goes to the base class
		// unchanged.
		camStatus(null, state, 0);
		super.camDownloadID(state);
		}

	/**
	 * Reads the current settings from the camera into state. Reads of optional registers swallow
	 * their exceptions; all other query failures propagate to the caller.
	 */
	protected void camDownloadState(CameraState state1) throws SerialControlException
		{
		SalvadorImagingVGA60State state = (SalvadorImagingVGA60State)state1;
		if (isVGA60 && isVGA60_320K60)
			state.agc = (queryInt1(0x81, 0x00, 0x01A6, 1) & 0x01);
		if (isVGA60 || is1M30)
			{
			try
				{
				// Missing EMCCD support is tolerated: on failure both EMCCD fields keep their
				// previous values.
				int value = queryInt2(0x81, 0x20, 0x0080, 2);
				state.emccdGainDN = value;
				state.emccdGain = emccdGain1(state, value);
				} catch (SerialControlException e1)
				{
				}
			}
		if (MAXGAINDN >= MINGAINDN)
			{
			for (int i1 = 0; i1 < state.videoGain.length && i1 < state.videochan; i1++)
				{
				// Location 0x20 + i selects the channel, so channel 2 is read at location 0x21.
				// The gang is then derived from the channels read.
				int value = queryInt2(0x81, 0x20 + i1, 0x0084, 2);
				state.videoGainDN[i1] = value;
				state.videoGain[i1] = videoGain1(state, value);
				}
			state.videoGainGangDN = IntX.setGangValuesAsMin(state.videoGainGangDN, state.videoGainDN, state.videochan, MINGAINDN, MAXGAINDN, false);
			}

		int configbyte = queryInt1(0x81, 0x20, 0xA0, 1);
		// Offset enable is bit 0; gray coding is inverted, so bit 3 set gives grayCodeEn 0.
		state.videoOffsetEn = configbyte & 0x01;
		state.grayCodeEn = (configbyte & 8) != 0 ? 0 : 1;
		for (int i1 = 0; i1 < state.videoOffset.length && i1 < state.videochan; i1++)
			{
			int value = queryInt1(0x81, 0x20 + i1, 0x0086, 1);
			state.videoOffset[i1] = videoOffset1(state, value);
			}
		state.videoOffsetGang = IntX.setGangValuesAsMin(state.videoOffsetGang, state.videoOffset, state.videochan, MINOFFSET, MAXOFFSET, false);

		if (isVGA60_320K60)
			{
			// On the 320K60, bits 0-1 of register 0xA0 pick the source (1 CC1, 2 SMA, 3 free run)
			// and bit 3 the polarity. A source code of 0 leaves triggerSelect unchanged.
			int scc1 = queryInt1(0x81, 0x00, 0xA0, 1);
			int scc2 = queryInt1(0x81, 0x00, 0xA1, 1);
			state.triggerPolarity = ((scc1 & 8) != 0) ? 055 : 053;
			switch (scc1 & 0x3)
				{
				case 1:
					state.triggerSelect = 0x62;
					break;
				case 2:
					state.triggerSelect = 0x61;
					break;
				case 3:
					state.triggerSelect = 0x64;
					break;
				}
			switch (scc2 & 0x3)
				{
				case 0:
					state.triggerMode = 0x6e;
					break;
				case 1:
					state.triggerMode = 0x66;
					break;
				case 2:
					state.triggerMode = 0xb;
					break;
				case 3:
					state.triggerMode = 0x15;
					break;
				}
			} else if (isVGA60 | is16M4 | is1M30)
			{
			int scc1 = queryInt1(0x81, 0x00, 0xA0, 1);
			int scc2 = queryInt1(0x81, 0x00, 0xA1, 1);
			// The other models use one code per source and polarity. A byte matching no case
			// leaves both fields unchanged, and free run (0x40) sets only the source.
			switch (scc1)
				{
				case 0x01:
					state.triggerSelect = 0x61;
					state.triggerPolarity = 053;
					break;
				case 0x03:
					state.triggerSelect = 0x61;
					state.triggerPolarity = 055;
					break;
				case 0x04:
					state.triggerSelect = 0x62;
					state.triggerPolarity = 053;
					break;
				case 0x0c:
					state.triggerSelect = 0x62;
					state.triggerPolarity = 055;
					break;
				case 0x10:
					state.triggerSelect = 0x63;
					state.triggerPolarity = 053;
					break;
				case 0x30:
					state.triggerSelect = 0x63;
					state.triggerPolarity = 055;
					break;
				case 0x40:
					state.triggerSelect = 0x64;
					break;
				}
			// Only the low two bits of register 0xA1 are decoded, although camUploadState writes
			// the mode into bits 0-1, 2-3 and 4-5.
			switch (scc2 & 0x3)
				{
				case 0:
					state.triggerMode = 0x6e;
					break;
				case 1:
					state.triggerMode = 0x66;
					break;
				case 2:
					state.triggerMode = 0xb;
					break;
				}
			}
		if (isVGA60_320K60)
			{
			// The registers hold thousandths of the displayed unit: 16000 reads as 16.0 ms. The
			// 320K60 keeps its frame period at 0xB7 and the others at 0xB3.
			state.exposure = queryInt4(0x81, 0x00, 0xA3, 4) / 1000.0;
			state.framePeriod = queryInt4(0x81, 0x00, 0xB7, 4) / 1000.0;
			} else if (isVGA60 | is16M4 | is1M30)
			{
			state.exposure = queryInt4(0x81, 0x00, 0xA3, 4) / 1000.0;
			state.framePeriod = queryInt4(0x81, 0x00, 0xB3, 4) / 1000.0;
			}
		// Register 0xA2 combines test pattern and bit depth differently per model. On the
		// non-320K60 VGA60, code 2 sets only the pattern and leaves ccdData unchanged.
		int dataoutputbyte = queryInt1(0x81, 0x00, 0xA2, 1);
		if (isVGA60_320K60)
			{
			state.ccdData = 0xe;
			state.testPattern = ((dataoutputbyte & 0x7) <= 3) ? (dataoutputbyte & 0x7) : 0;
			} else if (isVGA60)
			{
			switch (dataoutputbyte & 0x3)
				{
				case 2:
					state.testPattern = 1;
					state.ccdData = 0xe;
					break;
				case 0:
					state.testPattern = 0;
					state.ccdData = 0xe;
					break;
				case 1:
					state.testPattern = 0;
					state.ccdData = 0xc;
					break;
				}
			} else if (is16M4)
			{
			switch (dataoutputbyte & 0x3)
				{
				case 0:
					state.ccdData = 0xc;
					state.testPattern = 0;
					break;
				case 1:
					state.ccdData = 8;
					state.testPattern = 0;
					break;
				case 2:
					state.ccdData = 0xc;
					state.testPattern = 1;
					break;
				case 3:
					state.ccdData = 8;
					state.testPattern = 1;
					break;
				}
			} else if (is1M30)
			{
			state.testPattern = dataoutputbyte & 0x01;
			}
		// The stored target is read back even when the "Set" toggle is off.
		if (isVGA60 || is1M30)
			state.tecTarget = tecTemp1(state, queryInt2(0x81, 0x61, 0x0084, 2));
		super.camDownloadState(state);
		}

	/**
	 * Sends only settings that differ from oldstate; a null oldstate sends everything. With a
	 * stream, commands are written to it and no reply is read. The camera's own replies are not
	 * validated.
	 */
	protected int camUploadState(OutputStream stream, CameraState state1, CameraState oldstate1) throws SerialControlException
		{
		SalvadorImagingVGA60State state = (SalvadorImagingVGA60State)state1;
		SalvadorImagingVGA60State oldstate = (SalvadorImagingVGA60State)oldstate1;
		// AGC goes to register 0x01A6 on the 320K60 only; the value is 0 or 1.
		if (oldstate == null || state.agc != oldstate.agc)
			if (isVGA60 && isVGA60_320K60)
				send(stream, 0x01, 0x00, 0x01A6, 1, state.agc);
		// Only the volts field is compared, which also works for DN edits because
		// setStateConstraints updates volts whenever DN changes. Nothing is sent while AGC is on
		// or the "Use" toggle is off.
		if (oldstate == null || (state.emccdGainUse != oldstate.emccdGainUse || state.emccdGain != oldstate.emccdGain))
			if (isVGA60 || is1M30)
				if (state.emccdGainUse != 0 && state.agc == 0)
					{
					// In DN mode the DN value is sent as is; otherwise the volts value is
					// converted with emccdGain.
					if (state.emccdGainDNV == 100) // DN
						send(stream, 0x10, 0x20, 0x00, 2, state.emccdGainDN);
					else
						send(stream, 0x10, 0x20, 0x00, 2, emccdGain(state, state.emccdGain));
					}
		for (int i1 = 0; i1 < state.videoGain.length && i1 < state.videochan; i1++)
			{
			// Per channel, up to the reported count. Turning "Use" off sends nothing, so the
			// camera keeps its last gain.
			if (oldstate == null || (state.videoGainUse != oldstate.videoGainUse || state.videoGain[i1] != oldstate.videoGain[i1]))
				if (state.videoGainUse != 0 && MAXGAINDN >= MINGAINDN)
					{
					if (state.videoGainDNB == 98) // dB units
						send(stream, 0x04, 0x20 + i1, 0x0000, 2, videoGain(state, state.videoGain[i1]));
					else // DN units
						send(stream, 0x04, 0x20 + i1, 0x0000, 2, state.videoGainDN[i1]);
					}
			}
		for (int i1 = 0; i1 < state.videoOffset.length && i1 < state.videochan; i1++)
			if (oldstate == null || (state.videoOffset[i1] != oldstate.videoOffset[i1] || state.videoOffsetEn != oldstate.videoOffsetEn || state.grayCodeEn != oldstate.grayCodeEn))
				{
				// Offset and config byte are written together for each channel. Config example:
				// videoFeature 0x0A with offset enabled and gray coding on gives (0x0A & ~0x09) |
				// 0x01 = 0x03; with gray coding off it becomes 0x0B.
				send(stream, 0x03, 0x20 + i1, 0x0000, 1, videoOffset(state, state.videoOffset[i1]));
				send(stream, 0x05, 0x20 + i1, 0x0000, 1, (state.videoFeature & ~0x09 | (state.videoOffsetEn != 0 ? 0x01 : 0) | (state.grayCodeEn != 0 ? 0 : 8)));
				}
		if (oldstate == null || state.triggerSelect != oldstate.triggerSelect || state.triggerMode != oldstate.triggerMode || state.triggerPolarity != oldstate.triggerPolarity)
			{
			// Registers 160 and 161 are 0xA0 and 0xA1, the same registers camDownloadState reads
			// back.
			if (isVGA60_320K60)
				{
				int scc1 = 0, scc2 = 0;
				switch (state.triggerSelect)
					{
					case 0x61:
						// Bit 3 marks the falling edge. 10 is 0x0A, and the octal literals 011 and
						// 013 are 0x09 and 0x0B, each the rising-edge code plus 0x08.
						scc1 = state.triggerPolarity == 053 ? 0x02 : 10;
						break;
					case 0x62:
						scc1 = state.triggerPolarity == 053 ? 0x01 : 011;
						break;
					case 0x64:
						scc1 = state.triggerPolarity == 053 ? 0x03 : 013;
						break;
					}
				switch (state.triggerMode)
					{
					case 0x6e:
						scc2 = 0;
						break;
					case 0x66:
						scc2 = 1;
						break;
					case 0xb:
						scc2 = 2;
						break;
					case 0x15:
						scc2 = 3;
						break;
					}
				send(stream, 1, 0, 160, 1, scc1);
				send(stream, 1, 0, 161, 1, scc2);
				} else if (isVGA60 | is16M4 | is1M30)
				{
				int scc1 = 0;
				int scc2 = 0;
				switch (state.triggerSelect)
					{
					case 0x61:
						// One code per source and polarity on the other models. Free run uses 0x40
						// whatever the polarity; an unlisted source sends 0.
						scc1 = state.triggerPolarity == 053 ? 0x01 : 0x03;
						break;
					case 0x62:
						scc1 = state.triggerPolarity == 053 ? 0x04 : 0x0c;
						break;
					case 0x63:
						scc1 = state.triggerPolarity == 053 ? 0x10 : 0x30;
						break;
					case 0x64:
						scc1 = 0x40;
						break;
					}
				switch (state.triggerMode)
					{
					case 0x6e:
						scc2 = 0;
						break;
					case 0x66:
						scc2 = 1;
						break;
					case 0xb:
						scc2 = 2;
						break;
					}
				// The mode is repeated into bits 0-1, 2-3 and 4-5, so mode 1 sends 0x15 and mode 2
				// sends 0x2A.
				scc2 = scc2 | scc2 << 2 | scc2 << 4;
				send(stream, 1, 0, 160, 1, scc1);
				send(stream, 1, 0, 161, 1, scc2);
				}
			}
		if (oldstate == null || state.exposure != oldstate.exposure)
			if (isVGA60_320K60)
				{
				// Exposure is sent as round(exposure * 1000), so 16.0 ms becomes 16000. Models
				// other than the 320K60 get the same value in registers 0xA3, 0xA7 and 0xAF.
				send(stream, 0x01, 0x00, 0xA3, 4, LongX.round(state.exposure * 1000));
				} else
				{
				send(stream, 0x01, 0x00, 0xA3, 4, LongX.round(state.exposure * 1000));
				send(stream, 0x01, 0x00, 0xA7, 4, LongX.round(state.exposure * 1000));
				send(stream, 0x01, 0x00, 0xAF, 4, LongX.round(state.exposure * 1000));
				}
		if (oldstate == null || state.framePeriod != oldstate.framePeriod)
			if (isVGA60_320K60)
				{
				send(stream, 0x01, 0x00, 0xB7, 4, LongX.round(state.framePeriod * 1000));
				} else if (isVGA60 | is16M4 | is1M30)
				{
				send(stream, 0x01, 0x00, 0xB3, 4, LongX.round(state.framePeriod * 1000));
				}
		// Register 0xA2 starts from baseDataOutput with only the low bits replaced. Example for a
		// non-320K60 VGA60 with 12-bit data and no pattern: 0x34 becomes (0x34 & ~3) | 1 = 0x35.
		if (oldstate == null || state.testPattern != oldstate.testPattern || state.ccdData != oldstate.ccdData)
			if (state.testPattern == 0x00)
				{
				// non-testpattern(0x01)
				if (is1M30)
					send(stream, 0x01, 0x00, 0xA2, 1, (state.baseDataOutput & ~0x01));
				if (isVGA60_320K60)
					{
					// non-testpattern(0x00)
					send(stream, 0x01, 0x00, 0xA2, 1, (state.baseDataOutput & ~0x03 | 0x00));
					} else if (isVGA60)
					{
					send(stream, 0x01, 0x00, 0xA2, 1, (state.baseDataOutput & ~0x03 | (state.ccdData == 0xe ? 0x00 : 0x01)));
					}
				if (is16M4)
					send(stream, 0x01, 0x00, 0xA2, 1, (state.baseDataOutput & ~0x03 | (state.ccdData == 0xc ? 0x00 : 0x01)));
				} else
				{
				// testpattern(0x01)
				if (is1M30)
					send(stream, 0x01, 0x00, 0xA2, 1, (state.baseDataOutput & ~0x01 | state.testPattern));
				if (isVGA60_320K60)
					send(stream, 0x01, 0x00, 0xA2, 1, (state.baseDataOutput & ~0x07 | state.testPattern));
				else if (isVGA60)
					// testpattern(0x02)
					send(stream, 0x01, 0x00, 0xA2, 1, (state.baseDataOutput & ~0x03 | 0x02));
				if (is16M4)
					send(stream, 0x01, 0x00, 0xA2, 1, (state.baseDataOutput & ~0x03 | (state.ccdData == 0xc ? 0x02 : 0x03)));
				}
		// The target goes out only while the "Set" toggle is on; switching it off sends nothing.
		if (oldstate == null || state.tecTarget != oldstate.tecTarget || state.tecSet != oldstate.tecSet)
			if (isVGA60 || is1M30)
				if (state.tecSet != 0)
					send(stream, 0x01, 0x61, 0x0084, 2, tecTemp(state, state.tecTarget));
		// Models other than the 320K60 get command 0x4a with no value after any timing, trigger or
		// data-format change.
		if (oldstate == null || state.triggerSelect != oldstate.triggerSelect || state.triggerMode != oldstate.triggerMode || state.triggerPolarity != oldstate.triggerPolarity || state.exposure != oldstate.exposure || state.framePeriod != oldstate.framePeriod || state.testPattern != oldstate.testPattern || state.ccdData != oldstate.ccdData)
			if (is1M30 || isVGA60 && !isVGA60_320K60 || is16M4)
				send(stream, 0x4a, 0x00, 0x000, 0, 0);

		return super.camUploadState(stream, state, oldstate);
		}

	/**
	 * Frames a write: 'Z', command, location, address low and high bytes, value size, the value
	 * little-endian, then a little-endian 16-bit sum of every earlier byte. The message is 8 +
	 * typesize bytes long.
	 */
	private void send(OutputStream stream, int cmd, int loc, int addr, int typesize, long value) throws SerialControlException
		{
		byte[] msg = new byte[8 + typesize];
		msg[0] = 'Z';
		msg[1] = (byte)cmd;
		msg[2] = (byte)loc;
		msg[3] = (byte)(addr >> 0);
		msg[4] = (byte)(addr >> 8);
		msg[5] = (byte)typesize;
		// Example: send(stream, 0x01, 0x00, 0xA3, 4, 16000) puts 80 3E 00 00 here, since 16000 is
		// 0x3E80.
		for (int i1 = 0; i1 < typesize; i1++)
			{
			msg[6 + i1] = (byte)value;
			value >>= 8;
			}
		// For the example above the bytes before the checksum add up to 448 = 0x01C0, so the
		// message ends with C0 01.
		int checksum = 0;
		for (int i1 = 0; i1 < msg.length - 2; i1++)
			checksum += (msg[i1] & 255);
		msg[msg.length - 2] = (byte)(checksum >> 0);
		msg[msg.length - 1] = (byte)(checksum >> 8);

		// With a stream the bytes are exported and the port is not touched. Without one, pending
		// input is cleared so the reply read below belongs to this command.
		if (stream != null)
			{
			try
				{
				stream.write(msg);
				} catch (IOException e1)
				{
				throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e1.getMessage()));
				}
			} else
			{
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
			rs232.xmt(msg);
			logXmt(msg);
			long now = System.currentTimeMillis();
			// Unlike query this loop never stops early: every write waits the whole state.timeout,
			// ticking the status panel while it waits.
			while (now + state.timeout > System.currentTimeMillis())
				{
				long diff = System.currentTimeMillis() - now;
				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements();
				rs232.sleep(diff < 100 ? 10 : 25);
				if (pan_status != null)
					pan_status.tickle();
				}
			rs232.rcvMergeElements();
			// A missing reply is not an error for writes, and a reply that is present is logged
			// and removed without being checked.
			if (rs232.rcvQueueSize() == 0)
				return;
			byte[] resp = rs232.rcvQueueElementAt(0);
			logRcv(resp);
			rs232.rcvQueueRemoveElementAt(0);
			}
		} //send

	/**
	 * Returns the first value byte as 0 to 255.
	 */
	private int queryInt1(int cmd, int loc, int addr, int size) throws SerialControlException
		{
		byte[] rcv = query(cmd, loc, addr, size);
		return (rcv[0] & 0xff);
		}

	/**
	 * Combines two value bytes, low byte first: bytes 34 12 give 0x1234.
	 */
	private int queryInt2(int cmd, int loc, int addr, int size) throws SerialControlException
		{
		byte[] rcv = query(cmd, loc, addr, size);
		return ((rcv[1] & 0xff) << 8) | (rcv[0] & 0xff);
		}

	/**
	 * Combines four value bytes, low byte first. The result is a Java int, so a value whose top
	 * byte has its high bit set comes back negative.
	 */
	private int queryInt4(int cmd, int loc, int addr, int size) throws SerialControlException
		{
		byte[] rcv = query(cmd, loc, addr, size);
		return ((rcv[3] & 0xff) << 24) | ((rcv[2] & 0xff) << 16) | ((rcv[1] & 0xff) << 8) | (rcv[0] & 0xff);
		}

	/**
	 * Frames a read request with no value bytes and returns the value bytes of the reply. It
	 * throws SerialControlException -20 when nothing arrives and -15 when the reply is short,
	 * lacks the 0xA0 lead byte or echoes a different size.
	 */
	private byte[] query(int cmd, int loc, int addr, int size) throws SerialControlException
		{
		byte[] msg = new byte[8];
		msg[0] = 'Z';
		msg[1] = (byte)cmd;
		msg[2] = (byte)loc;
		msg[3] = (byte)(addr >> 0);
		msg[4] = (byte)(addr >> 8);
		msg[5] = (byte)size;
		int checksum = 0;
		for (int i1 = 0; i1 < msg.length - 2; i1++)
			checksum += (msg[i1] & 255);
		// Same byte-sum checksum as send. Example: queryInt2(0xff, 0x00, 0, 2) sums 90 + 255 + 2 =
		// 347 = 0x015B, giving 5B 01.
		msg[6] = (byte)(checksum >> 0);
		msg[7] = (byte)(checksum >> 8);

		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(msg);
		logXmt(msg);
		// The wait is never shorter than 500 ms, whatever the configured timeout.
		long timeout = Math.max(state.timeout, 500); // msec
		long now = System.currentTimeMillis();
		while (now + timeout > System.currentTimeMillis())
			{
			long diff = System.currentTimeMillis() - now;
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			// Stops waiting once enough bytes for the reply have arrived: two header bytes, size
			// value bytes and two more.
			if (rs232.rcvHasData() >= 4 + size)
				break;
			rs232.sleep(diff < 100 ? 10 : 25);
			if (pan_status != null)
				pan_status.tickle();
			}
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, msg));
		byte[] rcv = rs232.rcvQueueElementAt(0);
		logRcv(rcv);
		rs232.rcvQueueRemoveElementAt(0);

		if (rcv.length < 4 + size || (rcv[0] & 255) != 0xA0 || (rcv[1] & 255) != size)
			throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, msg, rcv));
		byte[] valueBytes = new byte[size];
		System.arraycopy(rcv, 2, valueBytes, 0, valueBytes.length);
		return valueBytes; // not including 1st 2 and last 2 fields
		} //query

	//=======================================================================

	protected boolean camUploadDataStream(byte[] data0) throws SerialControlException
		{
		// Returns false and uploads nothing.
		return false;
		} //camUploadDataStream

	/**
	 * Rebuilds state from stored command records, each a length byte followed by a message laid
	 * out as send builds it. Use flags and the TEC set flag are derived from which commands
	 * appear. A truncated record ends parsing without error, and the method always returns true.
	 */
	protected boolean camDownloadDataStream(byte[] data, CameraState state1) throws SerialControlException
		{
		SalvadorImagingVGA60State state = (SalvadorImagingVGA60State)state1;
		boolean settec = false;
		int maxchan = 0;
		int videoGainUse = 0;
		int emccdGainUse = 0;
		try
			{
			// The loop runs while at least 8 bytes remain. The byte right after the length is the
			// 'Z' header position and is not checked.
			for (int i2 = 0; i2 <= data.length - 8;)
				{
				int length0 = data[i2 + 0] & 0xff;
				int cmd = data[i2 + 1 + 1] & 0xff;
				int loc = data[i2 + 1 + 2] & 0xff;
				int addr = (data[i2 + 1 + 3] & 0xff) | ((data[i2 + 1 + 4] & 0xff) << 8);
				int size = data[i2 + 1 + 5] & 0xff;
				int value = 0;
				// Little-endian, size bytes long. Example: the 12-byte exposure message from send
				// gives cmd 0x01, address 0x00A3, size 4 and value 16000, so exposure becomes
				// 16.0.
				for (int i1 = 0; i1 < size; i1++)
					value |= (data[i2 + 1 + 6 + i1] & 0xff) << 8 * i1;
				if (cmd == 0x10 && loc == 0x20 && addr == 0x0000 && size == 2)
					{
					state.emccdGainDN = value;
					state.emccdGain = emccdGain1(state, value);
					// An EMCCD gain record turns the "Use" flag on. If none appears, the flag ends
					// up 0 below.
					emccdGainUse = 1;
					}
				for (int i1 = 0; i1 < state.videoGain.length; i1++)
					if (cmd == 0x04 && loc == 0x20 + i1 && addr == 0x0000 && size == 2)
						{
						state.videoGainDN[i1] = value;
						state.videoGain[i1] = videoGain1(state, value);
						// maxchan records the highest channel seen in gain, offset or config
						// records, and drives the first gang update after the loop.
						maxchan = Math.max(maxchan, i1 + 1);
						videoGainUse = 1;
						}
				for (int i1 = 0; i1 < state.videoOffset.length; i1++)
					{
					if (cmd == 0x03 && loc == 0x20 + i1 && addr == 0x0000 && size == 1)
						{
						state.videoOffset[i1] = videoOffset1(state, value);
						maxchan = Math.max(maxchan, i1 + 1);
						}
					if (cmd == 0x05 && loc == 0x20 + i1 && addr == 0x0000 && size == 1)
						{
						state.videoOffsetEn = (value & 0x01);
						state.grayCodeEn = (value & 8) != 0 ? 0 : 1;
						maxchan = Math.max(maxchan, i1 + 1);
						}
					}
				if (cmd == 0x09 && loc == 0x20 && addr == 0x0000 && size == 4)
					{
					// One 4-byte record carries all four PXGA gains, lowest byte first.
					state.pxgaGain[0] = (value >> 0) & 0xff;
					state.pxgaGain[1] = (value >> 8) & 0xff;
					state.pxgaGain[2] = (value >> 16) & 0xff;
					state.pxgaGain[3] = (value >> 24) & 0xff;
					}
				if (cmd == 0x01 && loc == 0x61 && addr == 0x0084 && size == 2)
					if (isVGA60 || is1M30)
						{
						// A TEC target record also turns on the "Set" toggle, and only on the
						// models that use a TEC target.
						state.tecTarget = tecTemp1(state, value);
						settec = true;
						}
				if (isVGA60_320K60)
					{
					if (cmd == 0x01 && loc == 0x00 && addr == 0x00A3 && size == 4)
						state.exposure = value / 1000.0;
					if (cmd == 0x01 && loc == 0x00 && addr == 0x00B7 && size == 4)
						state.framePeriod = value / 1000.0;
					} else if (isVGA60 | is16M4 | is1M30)
					{
					if (cmd == 0x01 && loc == 0x00 && addr == 0x00A3 && size == 4)
						state.exposure = value / 1000.0;
					if (cmd == 0x01 && loc == 0x00 && addr == 0x00B3 && size == 4)
						state.framePeriod = value / 1000.0;
					}
				if (cmd == 0x01 && loc == 0x00 && addr == 0x00A2 && size == 1)
					{
					if (is1M30)
						state.testPattern = value & 0x01;
					if (isVGA60_320K60)
						{
						state.ccdData = 0xe;
						state.testPattern = ((value & 0x7) <= 3) ? (value & 0x7) : 0;
						} else if (isVGA60)
						{
						switch (value & 0x3)
							{
							case 2:
								state.testPattern = 1;
								break;
							case 0:
								state.testPattern = 0;
								state.ccdData = 0xe;
								break;
							case 1:
								state.testPattern = 0;
								state.ccdData = 0xc;
								break;
							}
						}
					if (is16M4)
						{
						switch (value & 0x3)
							{
							case 0:
								state.testPattern = 0;
								state.ccdData = 0xc;
								break;
							case 1:
								state.testPattern = 0;
								state.ccdData = 8;
								break;
							case 2:
								state.testPattern = 1;
								state.ccdData = 0xc;
								break;
							case 3:
								state.testPattern = 1;
								state.ccdData = 8;
								break;
							}
						}
					}
				// This two-byte form of register 0xA0 is mapped only when the value is 3.
				if (isVGA60_320K60 && cmd == 0x01 && loc == 0x00 && addr == 0x00A0 && size == 2)
					if (value == 0x03)
						state.triggerSelect = 0x78;
				if (cmd == 0x01 && loc == 0x00 && addr == 0x00A1 && size == 1)
					if (isVGA60_320K60)
						{
						switch (value & 0x3)
							{
							case 0:
								state.triggerMode = 0x6e;
								break;
							case 1:
								state.triggerMode = 0x66;
								break;
							case 2:
								state.triggerMode = 0xb;
								break;
							case 3:
								state.triggerMode = 0x15;
								break;
							}
						} else
						{
						switch (value & 0x3)
							{
							case 0:
								state.triggerMode = 0x6e;
								break;
							case 1:
								state.triggerMode = 0x66;
								break;
							case 2:
								state.triggerMode = 0xb;
								break;
							}
						}
				if (cmd == 0x01 && loc == 0x00 && addr == 0x00A0 && size == 1)
					if (isVGA60_320K60)
						{
						state.triggerPolarity = ((value & 8) != 0) ? 055 : 053;
						switch (value & 0x3)
							{
							case 1:
								state.triggerSelect = 0x62;
								break;
							case 2:
								state.triggerSelect = 0x61;
								break;
							case 3:
								state.triggerSelect = 0x64;
								break;
							}
						} else
						{
						switch (value)
							{
							case 0x01:
								state.triggerSelect = 0x61;
								state.triggerPolarity = 053;
								break;
							case 0x03:
								state.triggerSelect = 0x61;
								state.triggerPolarity = 055;
								break;
							case 0x04:
								state.triggerSelect = 0x62;
								state.triggerPolarity = 053;
								break;
							case 0x0c:
								state.triggerSelect = 0x62;
								state.triggerPolarity = 055;
								break;
							case 0x10:
								state.triggerSelect = 0x63;
								state.triggerPolarity = 053;
								break;
							case 0x30:
								state.triggerSelect = 0x63;
								state.triggerPolarity = 055;
								break;
							case 0x40:
								state.triggerSelect = 0x64;
								break;
							}
						}
				// Moves to the next record using its length byte, so records of any size can be
				// skipped.
				i2 += 1 + length0;
				}
			} catch (ArrayIndexOutOfBoundsException e)
			{
			}

		if (maxchan > 0)
			{
			// The gang values are first derived from the channels the stream contained, then
			// realigned with the camera's own channel count when that count is known.
			state.videoGainGang = DoubleX.setGangValuesAsMin(state.videoGainGang, state.videoGain, maxchan, MINGAIN, MAXGAIN, false);
			state.videoGainGangDN = IntX.setGangValuesAsMin(state.videoGainGangDN, state.videoGainDN, maxchan, MINGAINDN, MAXGAINDN, false);
			state.videoOffsetGang = IntX.setGangValuesAsMin(state.videoOffsetGang, state.videoOffset, maxchan, MINOFFSET, MAXOFFSET, false);
			}
		if (state.videochan > 0)
			{
			state.videoGainGang = DoubleX.setGangValuesAsMin(state.videoGainGang, state.videoGain, state.videochan, MINGAIN, MAXGAIN, true);
			state.videoGainGangDN = IntX.setGangValuesAsMin(state.videoGainGangDN, state.videoGainDN, state.videochan, MINGAINDN, MAXGAINDN, true);
			state.videoOffsetGang = IntX.setGangValuesAsMin(state.videoOffsetGang, state.videoOffset, state.videochan, MINOFFSET, MAXOFFSET, true);
			}
		// Use and TEC set flags are taken from what the stream contained, replacing the earlier
		// state values.
		state.videoGainUse = videoGainUse;
		state.emccdGainUse = emccdGainUse;
		state.tecSet = settec ? 1 : 0;
		return true;
		} //camDownloadDataStream

	//=======================================================================

	public void muiAction(Object source, Object par1, Object par2)
		{
		// A page change only refreshes enabling, so no widget values are read and nothing is sent.
		if (source == card)
			{
			setMuiDisable(state);
			return;
			}
		// Input widgets have their values gathered before the base handler runs; other sources go
		// straight to muiAction1.
		if (source instanceof MuiInput)
			getMuiInput(source);
		super.muiAction1(source, par1); //note: "1"
		}

	//=======================================================================

	public void setState(SalvadorImagingVGA60State state1)
		{
		// An equal state changes nothing and triggers no base-class update.
		if (state.equals(state1))
			return;
		state1.copy(state1, state);
		super.setCameraState(state);
		}

	public SalvadorImagingVGA60State getState()
		{
		// Returns a clone so callers cannot change the live state through the result.
		return (SalvadorImagingVGA60State)state.clone();
		}

	/**
	 * Ignores its argument and returns a fresh state with only the two gain fields set to the
	 * current model's minimums.
	 */
	public SalvadorImagingVGA60State getMinState(SalvadorImagingVGA60State viagen1)
		{
		SalvadorImagingVGA60State viagen = new SalvadorImagingVGA60State();
		viagen.videoGainGang = MINGAIN;
		viagen.emccdGain = MINCMGV;
		return viagen;
		}

	/**
	 * Same as getMinState, but using the maximums.
	 */
	public SalvadorImagingVGA60State getMaxState(SalvadorImagingVGA60State viagen1)
		{
		SalvadorImagingVGA60State viagen = new SalvadorImagingVGA60State();
		viagen.videoGainGang = MAXGAIN;
		viagen.emccdGain = MAXCMGV;
		return viagen;
		}

	/**
	 * Smallest step for each gain field. The video gang step is its range divided by 1024. Each
	 * EMCCD value is one DN step in volts: 1/3200, 1/2836.84 and 1/3187.2 for the three divisors
	 * in emccdGain1.
	 */
	public SalvadorImagingVGA60State getAtomState(SalvadorImagingVGA60State viagen1)
		{
		SalvadorImagingVGA60State viagen = new SalvadorImagingVGA60State();
		viagen.videoGainGang = (MAXGAIN - MINGAIN) / 1024.0;
		if (isVGA60)
			{
			if (isVGA60_320K60)
				viagen.emccdGain = 0.0003125;
			else
				viagen.emccdGain = 0.00035250489981810746;
			}
		if (is1M30)
			viagen.emccdGain = 0.0003137550200803213;
		return viagen;
		}

	/**
	 * Pixel clock in hertz by model: 30 MHz for the 16M4, 35 MHz for the 1M30, 25 MHz for the
	 * VGA60 models, and 0 for an unidentified camera.
	 */
	double infoPixelClockFreq(CameraState viagen1)
		{
		SalvadorImagingVGA60State viagen = (SalvadorImagingVGA60State)viagen1;
		if (is16M4)
			return 30E6;
		if (is1M30)
			return 35E6;
		if (isVGA60)
			return 25E6;
		return 0;
		}

	}

//:folding=explicit:collapseFolds=0:
