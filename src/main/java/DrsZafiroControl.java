/*
 * Builds a Swing panel of camera settings and drives the camera over a serial link with short
 * ASCII commands, mainly "WSR rr vv" register writes and "RSR rr" register reads. Each input
 * widget is bound to a field of DrsZafiroState. getMuiInput copies widget values into that state,
 * setStateConstraints clamps them, and camUploadState sends only the groups that differ from the
 * previous state, or every group when there is no previous state. camDownloadState reverses the
 * encoding, either from live register reads or from recorded command text. camInit must run before
 * camUploadState: it reads seven registers whose bits outside the managed masks are kept on later
 * writes, and without it those bits are written as zero.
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
 * Relies on fields inherited from CameraControlRS232, notably state, rs232, pan_status and the
 * btn_cam* arrays. All camera I/O goes through the private send/query helpers near the end of the
 * class.
 */
class DrsZafiroControl extends CameraControlRS232
{
	/**
	 * Shows either an empty panel (false) or the boxed Integration panel (true); the box is
	 * visible only while the current card is not "Port".
	 */
	MuiFlip flp_panexp;
	/**
	 * Same false/true pattern as flp_panexp, for the boxed Video panel that holds the digital
	 * video mux selector.
	 */
	MuiFlip flp_panvid;
	/**
	 * Keyed by the character codes 'a' and 'm': 'm' shows the manual contrast level/window inputs
	 * when agcMode is 0, and 'a' shows the gain and saturation limits otherwise.
	 */
	MuiFlip flp_panagc;

	/**
	 * Top-level card container. showAndTell, setMuiDisable and harvestCameraSettings look its
	 * pages up by the short names given in addCard ("Port", "Raw", "NUC" and so on), so renaming a
	 * card breaks those lookups.
	 */
	MuiCard card;
	MuiListInput lst_testPattern;
	MuiListInput lst_digitalVideoMux;
	MuiGOnInput gon_lapControl;
	MuiGOnInput gon_agcControl;
	MuiListInput lst_agcMode;
	MuiNumInput ni_nucFrames;
	MuiNumInput ni_bprFrames;
	MuiNumInput ni_rawadrs;
	MuiNumInput ni_rawdata;
	MuiGOnInput gon_bprControl;
	MuiGOnInput gon_imageControl;
	MuiGOnInput gon_medianControl;
	MuiGOnInput gon_shutterControl;
	MuiGOnInput gon_analogControl;
	MuiListInput lst_frameSync;
	MuiNumInput ni_exposure;
	MuiNumInput ni_framePeriod;
	MuiNumInput ni_shutter;
	MuiNumInput ni_aoiTop;
	MuiNumInput ni_aoiWidth;
	MuiNumInput ni_aoiLeft;
	MuiNumInput ni_aoiHeight;
	MuiNumInput ni_agcSaturationLow;
	MuiNumInput ni_agcSaturationHigh;
	MuiNumInput ni_lapSharpenGain;
	MuiGOnInput gon_sharpenControl;
	MuiNumInput ni_sharpenGain;
	MuiNumInput ni_contrastGainLow;
	MuiNumInput ni_contrastGainHigh;
	MuiNumInput ni_agcPostGain;
	MuiNumInput ni_agcPostLevel;
	MuiNumInput ni_agcLimitGain;
	MuiListInput lst_cooldown;
	MuiNumInput ni_bprThresholdLow;
	MuiNumInput ni_bprThresholdHigh;
	MuiNumInput ni_nucLimitLow;
	MuiNumInput ni_nucLimitHigh;
	MuiDoxInput dox_agcMode;
	MuiOnInput on_cooldown;
	MuiButton btn_postnorm;
	MuiButton btn_zoomnorm;
	MuiNumInput ni_zoomHScale;
	MuiNumInput ni_zoomVScale;
	MuiNumInput ni_zoomHStart;
	MuiNumInput ni_zoomVStart;

	/**
	 * Register copies read once in camInit. camUploadState clears only the bits it manages and ORs
	 * in new values, so every other bit of the register is written back as it was first read.
	 */
	byte analogSharpenReg;
	byte agcLimitReg;
	byte shutterReg;
	byte medianImageReg;
	byte frameSyncReg;
	byte lapAgcReg;
	byte videoMuxReg;

	/**
	 * Converts milliseconds to clock counts as ms * MASTERCLK / 1000, i.e. 20,000 counts per ms; a
	 * 16.667 ms frame period becomes 333,340 counts.
	 */
	final double MASTERCLK = 20_000_000.0; // global clock freq

	final int manualGainStyle = 2;
	final int zoomStyle = 1;

	/**
	 * Creates every widget and binds it to a state field, fixes the serial settings, arranges the
	 * panels into cards, and calls showAndTell unless the NOSHOWANDTELL bit is set in style.
	 */
	public DrsZafiroControl(MuiInputee inputee, DrsZafiroState state, SerialControlParms param, String label, String units, SerialControl serialControl, String controlText, int style)
	{
		super(inputee, state, label, param, 14527, "", serialControl);
		// These assignments overwrite whatever the caller put in param, and they must precede
		// setParms so that pck_rs232parm shows the values actually used.
		param.baud = 115200;
		param.bits = 8;
		param.parity = 110;
		param.stopbits = 10;
		param.flow = 0;
		pck_rs232parm.setParms(param);

		MoiFrases mf = new MoiFrases(getClass());

		String idtxt = "Identification, as reported by the camera.";
		String statxt = "Status, as reported by the camera.";
		String mantxt = "See the DRS Zafiros camera's manual for more information.";
		String opertxt = "Adjustment of the camera's operating mode.";

		// Display-only indicator: setMuiDisable never makes it editable, and getMuiInput never
		// copies cooldown back, so the value camStatus reads from the camera is the one that stays
		// in state.
		on_cooldown = new MuiOnInput(this, new RefIntVar(state.cooldown), -1, 1, mf, "At Operating Temp", true, true, 48);
		on_cooldown.setTip(mf, statxt +"  "+ mantxt);

		lst_testPattern = new MuiListInput(this, new RefIntVar(state.testPattern), mf, "Test Pattern", MuiStyle.intWidth, true, 0);
		lst_testPattern.addItem(mf, "Enabled", 1);
		lst_testPattern.addItem(mf, "Disabled", 0);
		lst_testPattern.fixVar();
		lst_testPattern.setTip(mf, opertxt +"  "+ "Note: The camera forces Test Pattern to be enabled until the camera reaches operating temperature."+"  "+mantxt);

		// The low byte of each item value is the pipeline stage number written to the low three
		// bits of register 0x98. camDownloadState maps those three bits back to exactly these six
		// values, so the two lists must change together. setMuiDisable compares the low byte
		// against 1 to 5 to set the per-stage card flags.
		lst_digitalVideoMux = new MuiListInput(this, new RefIntVar(state.digitalVideoMux), mf, "Digital Video Mux", null, MuiStyle.intWidth, true, 16384);
		lst_digitalVideoMux.addItem(mf, "Raw", 0b1110_00000000);
		lst_digitalVideoMux.addItem(mf, "NUC", 0b1110_00000001);
		lst_digitalVideoMux.addItem(mf, "BPR", 0b1110_00000010);
		lst_digitalVideoMux.addItem(mf, "E-Zoom/Median", 0b1110_00000011);
		lst_digitalVideoMux.addItem(mf, "Sharpen/LAP", 0b1100_00000100);
		lst_digitalVideoMux.addItem(mf, "AGC", 0b1000_00000101);
		lst_digitalVideoMux.fixVar();
		lst_digitalVideoMux.setTip(mf, opertxt +"  "+ mantxt);

		// The values sit in bits 2 and 3 of register 0x6D, written as agcMode & 0b1100. Mode 0
		// enables the contrast level/window inputs, and 0b100 or 0b1000 enables the AGC gain limit
		// instead.
		dox_agcMode = new MuiDoxInput(this, new RefIntVar(state.agcMode), -1, true, 131072);
		dox_agcMode.fixVar();
		dox_agcMode.addItem(mf, "Linear Manual", 0b000, true);
		dox_agcMode.addItem(mf, "Linear Equalization", 0b100, true);
		dox_agcMode.addItem(mf, "Log Equalization", 0b1000, true);
		dox_agcMode.setTip(mf, opertxt +"  "+ mantxt);

		// Bit 0 of register 0x6D. When it is set, setStateConstraints pins both saturation limits
		// to 0.25 and setMuiDisable locks those two inputs.
		gon_lapControl = new MuiGOnInput(this, new RefIntVar(state.lapControl), true, 131120);
		gon_lapControl.addItem(mf, "Enable LAP", 0b0000_0001,0b0000_0001, true);
		gon_lapControl.setTip(mf, opertxt +"  "+ mantxt);

		// Bits 7, 4 and 5 of register 0x6D, which is why camUploadState and camDownloadState mask
		// agcControl with 0b1011_0000.
		gon_agcControl = new MuiGOnInput(this, new RefIntVar(state.agcControl), true, 131120);
		gon_agcControl.addItem(mf, "Freeze AGC", 0b1000_0000,0b1000_0000, true);
		gon_agcControl.addItem(mf, "Row Weighting", 0b0001_0000,0b0001_0000, true);
		gon_agcControl.addItem(mf, "Column Weighting", 0b0010_0000,0b0010_0000, true);
		gon_agcControl.setTip(mf, opertxt +"  "+ mantxt);
		
		// Sent as a 3-bit exponent in bits 5-7 of register 0x64 and read back as 1 << exponent, so
		// only powers of two from 1 to 0x80 survive a round trip.
		ni_nucFrames = new MuiNumInput(this, mf, "NUC Accumulation", null, new RefIntVar(state.nucFrames), new MoiConstraintLongBit(0x01, 0x80), new MoiStrLong(10), new MoiIncDecLongBit(1, false), MuiStyle.intWidth, -1069481984);
		ni_nucFrames.setTip(mf, opertxt +"  "+ mantxt);
		ni_nucFrames.setUnits(mf, "frames");

		// Sent as a 4-bit exponent in bits 0-3 of register 0x64 and read back as 1 << exponent;
		// the 0x0400 bound is narrower than those four bits could hold.
		ni_bprFrames = new MuiNumInput(this, mf, "BPR Accumulation", null, new RefIntVar(state.bprFrames), new MoiConstraintLongBit(0x01, 0x0400), new MoiStrLong(10), new MoiIncDecLongBit(1, false), MuiStyle.intWidth, -1069481984);
		ni_bprFrames.setTip(mf, opertxt +"  "+ mantxt);
		ni_bprFrames.setUnits(mf, "frames");

		// Both items share mask 0x10, so they are exclusive choices: bit 4 clear means spiral and
		// bit 4 set means neighborhood. The bit goes straight into register 0x64.
		gon_bprControl = new MuiGOnInput(this, new RefIntVar(state.bprControl), true, 131120);
		gon_bprControl.addItem(mf, "Spiral BPR", 0, 0b0001_0000, true);
		gon_bprControl.addItem(mf, "Neighborhood BPR", 0b0001_0000, 0b0001_0000, true);
		gon_bprControl.setTip(mf, opertxt +"  "+ mantxt);

		// The two item values are 120 (External) and 102 (Internal). camUploadState clears bit 2
		// of register 0x2E for 120 and sets it otherwise, and camDownloadState maps the bit back
		// the same way. The frame period input is active only for 102.
		lst_frameSync = new MuiListInput(this, new RefIntVar(state.frameSync), mf, "Frame Synce", MuiStyle.intWidth, true, 0);
		lst_frameSync.addItem(mf, "External", 0b1111_000);
		lst_frameSync.addItem(mf, "Internal", 0b1100_110);
		lst_frameSync.fixVar();
		lst_frameSync.setTip(mf, opertxt +"  "+ mantxt);

		// The bounds are the span of the 24-bit period register: 5e-05 ms is one count at 20,000
		// counts per ms, and 838.86075 ms is 0xFFFFFF counts.
		ni_framePeriod = new MuiNumInput(this, mf, "Frame Rate", null, new RefDblVar(state.framePeriod),
			new MoiConstraintDblTime(5e-05, 838.86075), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 0x00020003, 0x00020000, 2),
			new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
		ni_framePeriod.setTip(mf, opertxt +"  "+ mantxt);

		// camUploadState turns milliseconds into counts at 100 per ms and splits them into two
		// factors of at most 63 each. So 0.01 ms is one count and 39.69 ms is 63 * 63 = 3969
		// counts.
		ni_exposure = new MuiNumInput(this, mf, "Integration", null, new RefDblVar(state.exposure),
			new MoiConstraintDblTime(0.01, 39.69), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
			new MoiIncDecDbl(0.1), MuiStyle.intWidth, -732889088);

		// The upper bound equals 0xFFFF * 0xFF counts (16,711,425) at 20,000 counts per ms, the
		// largest value that the 16-bit shutter register times its 8-bit multiplier can hold.
		ni_shutter = new MuiNumInput(this, mf, "Shutter", null, new RefDblVar(state.shutter),
			new MoiConstraintDblTime(5e-05, 835.57125), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
			new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);

		// Bits 5-7 of register 0x99. The two polarity items share mask 0x20, so they are exclusive
		// values of bit 5, while revert and invert are independent toggles.
		gon_imageControl = new MuiGOnInput(this, new RefIntVar(state.imageControl), true, 131120);
		gon_imageControl.addItem(mf, "White Hot Polarity", 0, 0b0010_0000, true);
		gon_imageControl.addItem(mf, "Black Hot Polarity", 0b0010_0000, 0b0010_0000, true);
		gon_imageControl.addItem(mf, "Revert Image (T-B)", 0b0100_0000,0b0100_0000, true);
		gon_imageControl.addItem(mf, "Invert Image (L-R)", 0b1000_0000,0b1000_0000, true);
		gon_imageControl.setTip(mf, opertxt +"  "+ mantxt);

		gon_medianControl = new MuiGOnInput(this, new RefIntVar(state.medianControl), true, 131120);
		gon_medianControl.addItem(mf, "Median Filter", 0b0000_0100, 0b0000_0100, true);
		gon_medianControl.setTip(mf, opertxt +"  "+ mantxt);

		// Two-bit field in register 0x37; 0b11 is not offered, and setStateConstraints turns it
		// into 0b01.
		gon_shutterControl = new MuiGOnInput(this, new RefIntVar(state.shutterControl), true, 131120);
		gon_shutterControl.addItem(mf, "Shutter: No Action", 0b00, 0b11, true);
		gon_shutterControl.addItem(mf, "Shutter: Open", 0b01, 0b11, true);
		gon_shutterControl.addItem(mf, "Shutter: Close", 0b10, 0b11, true);
		gon_shutterControl.setTip(mf, opertxt +"  "+ mantxt);

		// Each input checks only its own bound. The combined rules, left + width ≤ MAXWIDTH and
		// top + height ≤ MAXHEIGHT, are enforced in setStateConstraints.
		ni_aoiLeft = new MuiNumInput(this, mf, "AOI  Left", "AGC AOI Left", new RefIntVar(state.aoiLeft),
			new MoiConstraintLongMod(0, state.MAXWIDTH - 1, 1), new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth*4/8, -1069465600);
		ni_aoiWidth = new MuiNumInput(this, mf, "Width", "AGC AOI Width", new RefIntVar(state.aoiWidth),
			new MoiConstraintLongMod(1, state.MAXWIDTH, 1), new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth*4/8, -1069465600);
		ni_aoiTop = new MuiNumInput(this, mf, "Top", "AGC AOI Top", new RefIntVar(state.aoiTop),
			new MoiConstraintLongMod(0, state.MAXHEIGHT - 1, 1), new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth*4/8, -1069465600);
		ni_aoiHeight = new MuiNumInput(this, mf, "Height", "AGC AOI Height", new RefIntVar(state.aoiHeight),
			new MoiConstraintLongMod(1, state.MAXHEIGHT, 1), new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth*4/8, -1069465600);
		ni_aoiLeft.setTip(mf, opertxt +"  "+ mantxt);
		ni_aoiTop.setTip(mf, opertxt +"  "+ mantxt);
		ni_aoiWidth.setTip(mf, opertxt +"  "+ mantxt);
		ni_aoiHeight.setTip(mf, opertxt +"  "+ mantxt);

		// Percentages of the AOI area. camUploadState converts them to pixel counts: a 640 x 480
		// AOI at 0.25 gives 307,200 * 0.25 / 100 = 768 pixels.
		ni_agcSaturationLow = new MuiNumInput(this, mf, "AGC Saturation Limit Low", null, new RefDblVar(state.agcSaturationLow), new MoiConstraintDbl(0.0, 2.0), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
		ni_agcSaturationHigh = new MuiNumInput(this, mf, "AGC Saturation Limit High", null, new RefDblVar(state.agcSaturationHigh), new MoiConstraintDbl(0.0, 2.0), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
		ni_agcSaturationLow.setUnits(mf, "%");
		ni_agcSaturationHigh.setUnits(mf, "%");
		ni_agcSaturationLow.setTip(mf, opertxt +"  "+ mantxt);
		ni_agcSaturationHigh.setTip(mf, opertxt +"  "+ mantxt);

		gon_analogControl =  new MuiGOnInput(this, new RefIntVar(state.analogControl), true, 131120);
		gon_analogControl.addItem(mf, "Analog Video Power", 0b0001, 0b0001, true);
		gon_analogControl.addItem(mf, "Enable Vertical Flip", 0b1000, 0b1000, true);
		gon_analogControl.addItem(mf, "Enable Horizontal Flip", 0b0100, 0b0100, true);
		gon_analogControl.addItem(mf, "Freeze Analog Video", 0b0010, 0b0010, true);
		gon_analogControl.setTip(mf, opertxt +"  "+ mantxt);

		// The bounds come from the same 11-fraction-bit conversion that camUploadState and
		// camDownloadState apply to registers 0xB0/0xAF.
		ni_lapSharpenGain = new MuiNumInput(this, mf, "LAP Sharpen Gain", null, new RefDblVar(state.lapSharpenGain), new MoiConstraintDbl(IntX.fromFixedPoint(0x0000, 11), IntX.fromFixedPoint(0xFFFF, 11)), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
		ni_lapSharpenGain.setTip(mf, opertxt +"  "+ mantxt);

		gon_sharpenControl =  new MuiGOnInput(this, new RefIntVar(state.sharpenControl), true, 131120);
		gon_sharpenControl.addItem(mf, "Horizontal Sharpening", 0b0100_0000, 0b0100_0000, true);
		gon_sharpenControl.addItem(mf, "Vertical Sharpening", 0b0010_0000, 0b0010_0000, true);
		gon_sharpenControl.setTip(mf, opertxt +"  "+ mantxt);

		ni_sharpenGain = new MuiNumInput(this, mf, "Sharpen Gain", null, new RefDblVar(state.sharpenGain), new MoiConstraintDbl(IntX.fromFixedPoint(0x0000, 11), IntX.fromFixedPoint(0xFFFF, 11)), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
		ni_sharpenGain.setTip(mf, opertxt +"  "+ mantxt);

		// Level is the centre of the contrast window and Window is its width, both in 12-bit pixel
		// values. camUploadState sends level ± window/2, and setStateConstraints keeps both ends
		// within 0..0xFFF.
		ni_contrastGainLow = new MuiNumInput(this, mf, "Contrast/Gain Level", null, new RefIntVar(state.contrastGainLow), new MoiConstraintLong(0, 0x00000FFF), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -532611072);
		ni_contrastGainHigh = new MuiNumInput(this, mf, "Contrast/Gain Window", null, new RefIntVar(state.contrastGainHigh), new MoiConstraintLong(0, 0x00000FFF), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -532611072);
		ni_contrastGainLow.setUnits(mf, "pixel value");
		ni_contrastGainHigh.setUnits(mf, "pixel values");
		ni_contrastGainLow.setTip(mf, opertxt +"  "+ mantxt);
		ni_contrastGainHigh.setTip(mf, opertxt +"  "+ mantxt);

		// The gain spans the 19-bit value 0x7FFFF with 16 fraction bits, spread over three
		// registers. The level of -0xFF..0xFF is sent as 9 bits and read back with sign extension.
		ni_agcPostGain = new MuiNumInput(this, mf, "Post AGC Gain", null, new RefDblVar(state.agcPostGain), new MoiConstraintDbl(IntX.fromFixedPoint(0x00000, 16), IntX.fromFixedPoint(0x7FFFF, 16)), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_agcPostLevel = new MuiNumInput(this, mf, "Post AGC Level", null, new RefIntVar(state.agcPostLevel), new MoiConstraintLong(-0xFF, 0xFF), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
		ni_agcPostGain.setTip(mf, opertxt +"  "+ mantxt);
		ni_agcPostLevel.setTip(mf, opertxt +"  "+ mantxt);
		// Handled in muiAction, which resets gain to 1.0 and level to 0.
		btn_postnorm = new MuiButton(this, mf, "Post AGC Reset", 64);

		// Sent as an exponent in bits 4-6 of register 0x9B and read back as 1 << exponent, so the
		// range 1..0x80 matches the three bits.
		ni_agcLimitGain = new MuiNumInput(this, mf, "AGC Gain Limit", null, new RefIntVar(state.agcLimitGain), new MoiConstraintLongBit(0x00000001, 0x00000080), new MoiStrLong(10), new MoiIncDecLongBit(1, false), MuiStyle.intWidth, -1069481984);
		ni_agcLimitGain.setTip(mf, opertxt +"  "+ mantxt);

		// Shares state.cooldown with on_cooldown; 1 and 0 match what camStatus stores from bit 7
		// of register 0xED.
		lst_cooldown = new MuiListInput(this, new RefIntVar(state.cooldown), mf, "Cooldown Status", MuiStyle.intWidth, true, 0);
		lst_cooldown.addItem(mf, "Operating Temp.", 0x01);
		lst_cooldown.addItem(mf, "Hot", 0x00);
		lst_cooldown.fixVar();
		lst_cooldown.setTip(mf, statxt +"  "+ mantxt);

		btn_camStatus[0] = new CameraControlPanel.CamStatusButton(0, this, mf, "Update Status", MuiStyle.intWidth, 32832);
		btn_camStatus[0].setTip(mf, statxt +"  "+ mantxt);

		// Both thresholds share one range. setStateConstraints keeps low below high and both
		// within 0..0x4001, and camCommand 1 writes them before starting calibration.
		ni_bprThresholdLow = new MuiNumInput(this, mf, "BPR Threshold Low", null, new RefIntVar(state.bprThresholdLow), new MoiConstraintLong(0, 0x4001), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_bprThresholdHigh = new MuiNumInput(this, mf, "BPR Threshold High", null, new RefIntVar(state.bprThresholdHigh), new MoiConstraintLong(0, 0x4001), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_bprThresholdLow.setUnits(mf, "pixel value");
		ni_bprThresholdHigh.setUnits(mf, "pixel value");
		ni_bprThresholdLow.setTip(mf, opertxt +"  "+ mantxt);
		ni_bprThresholdHigh.setTip(mf, opertxt +"  "+ mantxt);

		// The bounds follow the 15-fraction-bit form that camCommand 2 sends, from 0 up to
		// 0xFFFF/0x8000, just under 2; setStateConstraints clamps with the same limits.
		ni_nucLimitLow = new MuiNumInput(this, mf, "NUC Limit Low", null, new RefDblVar(state.nucLimitLow), new MoiConstraintDbl(IntX.fromFixedPoint(0x0000, 15), IntX.fromFixedPoint(0xFFFF, 15)), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);

		ni_nucLimitHigh = new MuiNumInput(this, mf, "NUC Limit High", null, new RefDblVar(state.nucLimitHigh), new MoiConstraintDbl(IntX.fromFixedPoint(0x0000, 15), IntX.fromFixedPoint(0xFFFF, 15)), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.05), MuiStyle.intWidth, -1069481984);
		ni_nucLimitHigh.setTip(mf, opertxt +"  "+ mantxt);
		ni_nucLimitLow.setTip(mf, opertxt +"  "+ mantxt);

		// commands
		btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, mf, "1-Point Offset Correction", 0, 32832);
		// The labels match the command numbers 0 to 4 that camCommand branches on.
		btn_camCommand[0].setTip(mf, opertxt +"  "+ mantxt);
		btn_camCommand[1] = new CameraControlPanel.CamCommandButton(1, this, mf, "Blinking Pixel Calibration", 0, 32832);
		btn_camCommand[1].setTip(mf, opertxt +"  "+ mantxt);
		// Commands 2 to 4 make camCommand return the character code 'u'.
		btn_camCommand[2] = new CameraControlPanel.CamCommandButton(2, this, mf, "Calculate 2-Point NUC", 0, 32832);
		btn_camCommand[3] = new CameraControlPanel.CamCommandButton(3, this, mf, "Accumulate Cold Frames for 2-Point NUC", 0, 32832);
		btn_camCommand[4] = new CameraControlPanel.CamCommandButton(4, this, mf, "Accumulate Hot Frames for 2-Point NUC", 0, 32832);
		btn_camCommand[2].setTip(mf, opertxt +"  "+ mantxt);
		btn_camCommand[3].setTip(mf, opertxt +"  "+ mantxt);
		btn_camCommand[4].setTip(mf, opertxt +"  "+ mantxt);

		// presets
		btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0, this, mf, "Load Factory NUC Table", MuiStyle.intWidth, 32832);
		// camPreset sends commands for presets 0, 1 and 3 only; preset 2 reaches the superclass
		// alone.
		btn_camPresets[1] = new CameraControlPanel.CamPresetsButton(1, this, mf, "Load Factory Bad Pixel Map", MuiStyle.intWidth, 32832);
		btn_camPresets[2] = new CameraControlPanel.CamPresetsButton(2, this, mf, "Load User Bad Pixel Map", MuiStyle.intWidth, 32832);
		btn_camPresets[3] = new CameraControlPanel.CamPresetsButton(3, this, mf, "Load FPA Defaults", MuiStyle.intWidth, 32832);

		// EEPROM
		btn_saveEeprom[0] = new CameraControlPanel.CamSaveEepromButton(0, this, mf, "Save NUC Index 1", 0, 64);
		// Page indices 0-5 become 1-6 in camEeprom, which is why the labels count from 1.
		btn_saveEeprom[1] = new CameraControlPanel.CamSaveEepromButton(1, this, mf, "Save NUC Index 2", 0, 64);
		btn_saveEeprom[2] = new CameraControlPanel.CamSaveEepromButton(2, this, mf, "Save NUC Index 3", 0, 64);
		btn_saveEeprom[3] = new CameraControlPanel.CamSaveEepromButton(3, this, mf, "Save NUC Index 4", 0, 64);
		btn_saveEeprom[4] = new CameraControlPanel.CamSaveEepromButton(4, this, mf, "Save NUC Index 5", 0, 64);
		btn_saveEeprom[5] = new CameraControlPanel.CamSaveEepromButton(5, this, mf, "Save NUC Index 6", 0, 64);

		btn_loadEeprom[0] = new CameraControlPanel.CamLoadEepromButton(0, this, mf, "Load NUC Index 1", 0, 64);
		btn_loadEeprom[1] = new CameraControlPanel.CamLoadEepromButton(1, this, mf, "Load NUC Index 2", 0, 64);
		btn_loadEeprom[2] = new CameraControlPanel.CamLoadEepromButton(2, this, mf, "Load NUC Index 3", 0, 64);
		btn_loadEeprom[3] = new CameraControlPanel.CamLoadEepromButton(3, this, mf, "Load NUC Index 4", 0, 64);
		btn_loadEeprom[4] = new CameraControlPanel.CamLoadEepromButton(4, this, mf, "Load NUC Index 5", 0, 64);
		btn_loadEeprom[5] = new CameraControlPanel.CamLoadEepromButton(5, this, mf, "Load NUC Index 6", 0, 64);
		
		btn_saveEeprom[0].setTip(mf, opertxt +"  "+ mantxt);
		btn_saveEeprom[1].setTip(mf, opertxt +"  "+ mantxt);
		btn_saveEeprom[2].setTip(mf, opertxt +"  "+ mantxt);
		btn_saveEeprom[3].setTip(mf, opertxt +"  "+ mantxt);
		btn_saveEeprom[4].setTip(mf, opertxt +"  "+ mantxt);
		btn_saveEeprom[5].setTip(mf, opertxt +"  "+ mantxt);
		
		btn_loadEeprom[0].setTip(mf, opertxt +"  "+ mantxt);
		btn_loadEeprom[1].setTip(mf, opertxt +"  "+ mantxt);
		btn_loadEeprom[2].setTip(mf, opertxt +"  "+ mantxt);
		btn_loadEeprom[3].setTip(mf, opertxt +"  "+ mantxt);
		btn_loadEeprom[4].setTip(mf, opertxt +"  "+ mantxt);
		btn_loadEeprom[5].setTip(mf, opertxt +"  "+ mantxt);

		// Bound to a fresh variable instead of a state field, and excluded from saved settings by
		// harvestCameraSettings, so the unlock is never restored from a saved snapshot.
		on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0), -1, 1, mf, "Unlock Saves", true, true, 48);
		on_saveEepromEnable.setTip(mf, "A write-protect for the Save User Page buttons, preventing unintentional modification of previously saved settings.");

		// The scale is the reciprocal of a 16-bit increment with 14 fraction bits. The upper
		// bound, 1/max(minh, 1/MAXWIDTH), is the smaller of MAXWIDTH and 1/minh. The lower bound
		// is 1.0 whenever the largest increment is at least 1, so zoom never shrinks the image.
		double minh = IntX.fromFixedPoint(0x0000_0001, 14);
		double maxh = IntX.fromFixedPoint(0x0000_FFFF, 14);
		ni_zoomHScale = new MuiNumInput(this, mf, "Zoom H Scale", null, new RefDblVar(state.zoomHScale), new MoiConstraintDbl(1.0/Math.min(1, maxh), 1.0/Math.max(minh, 1.0/state.MAXWIDTH)), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);

		// Same bounds as the horizontal scale, using MAXHEIGHT.
		double minv = IntX.fromFixedPoint(0x0000_0001, 14);
		double maxv = IntX.fromFixedPoint(0x0000_FFFF, 14);
		ni_zoomVScale = new MuiNumInput(this, mf, "Zoom V Scale", null, new RefDblVar(state.zoomVScale), new MoiConstraintDbl(1.0/Math.min(1, maxv), 1.0/Math.max(minv, 1.0/state.MAXHEIGHT)), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
		
		ni_zoomHScale.setTip(mf, opertxt +"  "+ mantxt);
		ni_zoomVScale.setTip(mf, opertxt +"  "+ mantxt);

		// Centre of the zoom window in sensor pixels. camUploadState subtracts half the zoomed
		// width to get the source origin, and setStateConstraints keeps the window inside the
		// sensor.
		ni_zoomHStart = new MuiNumInput(this, mf, "Zoom H Center", null, new RefIntVar(state.zoomHStart), new MoiConstraintLong(0, state.MAXWIDTH-1), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
		ni_zoomVStart = new MuiNumInput(this, mf, "Zoom V Center", null, new RefIntVar(state.zoomVStart), new MoiConstraintLong(0, state.MAXHEIGHT-1), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
		ni_zoomHStart.setTip(mf, opertxt +"  "+ mantxt);
		ni_zoomVStart.setTip(mf, opertxt +"  "+ mantxt);

		// Handled in muiAction, which resets both scales to 1.0 and both centres to 0;
		// setStateConstraints then moves each centre to half the window size.
		btn_zoomnorm = new MuiButton(this, mf, "Zoom Reset", 64);

		// Copies the initial widget values into state, then clamps that state with no source, so
		// only the all-rules second pass of the AOI loop applies, and then pushes the limits back
		// to the widgets before the panels are laid out.
		getMuiInput(state, null);
		setStateConstraints(null, state);
		setMuiConstraints(null, state);

// COMMUNICATIONS
		MuiPanel panComm = new MuiPanel(new GridBagLayout());
		// Only inherited link widgets appear here: serial parameters, control mode, timeout,
		// logging and command export.
		AwtX.gridBagAdd(panComm, 0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(panComm, 0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(panComm, 0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, ni_timeout);
		AwtX.gridBagAdd(panComm, 0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panComm, 0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

// VIDEO
		MuiPanel panvid = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panvid, 0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST, lst_digitalVideoMux);

// EXPOSURE
		MuiPanel panexp = new MuiPanel(new GridBagLayout());
		// The exposure input and its slider share a two-column row. The slider fills horizontally
		// while the number field keeps its own size.
		AwtX.gridBagAdd(panexp, 0,GridBagConstraints.RELATIVE,2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panexp, 0,GridBagConstraints.RELATIVE,2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));

// CAMERA
		MuiPanel panraw = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panraw, 0,GridBagConstraints.RELATIVE,2,1, GridBagConstraints.EAST, lst_frameSync);
		AwtX.gridBagAdd(panraw, 0,GridBagConstraints.RELATIVE,2,1, GridBagConstraints.EAST, ni_framePeriod);
		AwtX.gridBagAdd(panraw, 0,GridBagConstraints.RELATIVE,2,1, GridBagConstraints.EAST, ni_shutter);
		AwtX.gridBagAdd(panraw, 0,GridBagConstraints.RELATIVE,2,1, GridBagConstraints.EAST, lst_testPattern);
		// Shutter control and image control sit side by side in columns 0 and 1, each spanning
		// several rows.
		AwtX.gridBagAdd(panraw, 0,GridBagConstraints.RELATIVE,1,3, GridBagConstraints.EAST, gon_shutterControl, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panraw, 1,GridBagConstraints.RELATIVE,1,4, GridBagConstraints.EAST, gon_imageControl, MuiStyle.getScaledVerticalInsets(50));

		MuiPanel panbpr = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panbpr, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, btn_camCommand[1]);
		AwtX.gridBagAdd(panbpr, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, ni_bprFrames, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panbpr, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, ni_bprThresholdLow);
		AwtX.gridBagAdd(panbpr, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, ni_bprThresholdHigh);
		AwtX.gridBagAdd(panbpr, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, gon_bprControl, MuiStyle.getScaledVerticalInsets(25));

		MuiPanel panUserPageSaves = new MuiPanel(new GridBagLayout());
		// Load buttons and the factory NUC preset fill column 2, and save buttons fill column 0.
		// The unlock toggle below spans all four columns.
		AwtX.gridBagAdd(panUserPageSaves, 2,GridBagConstraints.RELATIVE,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[0]);
		AwtX.gridBagAdd(panUserPageSaves, 2,GridBagConstraints.RELATIVE,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[1]);
		AwtX.gridBagAdd(panUserPageSaves, 2,GridBagConstraints.RELATIVE,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[2]);
		AwtX.gridBagAdd(panUserPageSaves, 2,GridBagConstraints.RELATIVE,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[3]);
		AwtX.gridBagAdd(panUserPageSaves, 2,GridBagConstraints.RELATIVE,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[4]);
		AwtX.gridBagAdd(panUserPageSaves, 2,GridBagConstraints.RELATIVE,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[5]);
		AwtX.gridBagAdd(panUserPageSaves, 2,GridBagConstraints.RELATIVE,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_camPresets[0]);
		AwtX.gridBagAdd(panUserPageSaves, 0,GridBagConstraints.RELATIVE,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[0]);
		AwtX.gridBagAdd(panUserPageSaves, 0,GridBagConstraints.RELATIVE,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[1]);
		AwtX.gridBagAdd(panUserPageSaves, 0,GridBagConstraints.RELATIVE,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[2]);
		AwtX.gridBagAdd(panUserPageSaves, 0,GridBagConstraints.RELATIVE,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[3]);
		AwtX.gridBagAdd(panUserPageSaves, 0,GridBagConstraints.RELATIVE,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[4]);
		AwtX.gridBagAdd(panUserPageSaves, 0,GridBagConstraints.RELATIVE,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[5]);
		AwtX.gridBagAdd(panUserPageSaves, 0,GridBagConstraints.RELATIVE,4,1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable, MuiStyle.getScaledVerticalInsets(25));

		MuiPanel panlap = new MuiPanel(new GridBagLayout());
		MuiPanel panshap = new MuiPanel(new GridBagLayout());
		MuiPanel panlapCon = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panshap, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, gon_sharpenControl);
		AwtX.gridBagAdd(panshap, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, ni_sharpenGain);
		AwtX.gridBagAdd(panlapCon, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, gon_lapControl);
		AwtX.gridBagAdd(panlapCon, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, ni_lapSharpenGain);
		// The sharpen box has no title, while the LAP box is titled; both stretch horizontally.
		AwtX.gridBagAdd(panlap, 0,GridBagConstraints.RELATIVE,1,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new MuiBox1(mf, null, panshap, 65536));
		AwtX.gridBagAdd(panlap, 0,GridBagConstraints.RELATIVE,1,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new MuiBox1(mf, "Local Area Processing", panlapCon));

		MuiPanel panagc = new MuiPanel(new GridBagLayout());
		// AGC mode and AGC flags share the top rows. The flip below swaps between limit and
		// contrast inputs according to agcMode.
		AwtX.gridBagAdd(panagc, 0,GridBagConstraints.RELATIVE,1,3, GridBagConstraints.EAST, dox_agcMode);
		AwtX.gridBagAdd(panagc, 1,GridBagConstraints.RELATIVE,1,3, GridBagConstraints.EAST, gon_agcControl);

		MuiPanel agcLimitPanel = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(agcLimitPanel, 0,GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, ni_agcLimitGain, MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(agcLimitPanel, 0,GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, ni_agcSaturationLow);
		AwtX.gridBagAdd(agcLimitPanel, 0,GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, ni_agcSaturationHigh);

		MuiPanel panpost = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panpost, 0,GridBagConstraints.RELATIVE,2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_agcPostGain);
		AwtX.gridBagAdd(panpost, 0,GridBagConstraints.RELATIVE,2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_agcPostGain.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panpost, 0,GridBagConstraints.RELATIVE,2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_agcPostLevel);
		AwtX.gridBagAdd(panpost, 0,GridBagConstraints.RELATIVE,2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_agcPostLevel.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panpost, 0,GridBagConstraints.RELATIVE,2,1, GridBagConstraints.EAST, btn_postnorm, MuiStyle.getScaledVerticalInsets(50));

		MuiPanel panzoom = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panzoom, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, btn_camCommand[0]);
		AwtX.gridBagAdd(panzoom, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, btn_camCommand[3], MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panzoom, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, btn_camCommand[4]);
		AwtX.gridBagAdd(panzoom, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, btn_camCommand[2]);
		AwtX.gridBagAdd(panzoom, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, ni_nucFrames, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panzoom, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, ni_nucLimitLow);
		AwtX.gridBagAdd(panzoom, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, ni_nucLimitHigh);

		MuiPanel contrastPanel = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(contrastPanel, 0,GridBagConstraints.RELATIVE,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_contrastGainLow, MuiStyle.getScaledVerticalInsets(0));
		AwtX.gridBagAdd(contrastPanel, 0,GridBagConstraints.RELATIVE,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_contrastGainHigh);
		// The integer keys here must match the characters that setMuiDisable passes to setFlip.
		flp_panagc = new MuiFlip();
		flp_panagc.addFlip((int)'a', agcLimitPanel);
		flp_panagc.addFlip((int)'m', contrastPanel);
		AwtX.gridBagAdd(panagc, 0,GridBagConstraints.RELATIVE,2,3, GridBagConstraints.EAST, flp_panagc);
		AwtX.gridBagAdd(panagc, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, ni_aoiLeft, MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(panagc, 1,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, ni_aoiTop, MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(panagc, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, ni_aoiWidth);
		AwtX.gridBagAdd(panagc, 1,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, ni_aoiHeight);

		MuiPanel paninit = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(paninit, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, on_cooldown);
		AwtX.gridBagAdd(paninit, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, btn_camStatus[0], MuiStyle.getScaledVerticalInsets(50));

		MuiPanel pananalog = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pananalog, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, gon_analogControl);

		MuiPanel panmedian = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panmedian, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, gon_medianControl);
		AwtX.gridBagAdd(panmedian, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, ni_zoomHStart, MuiStyle.getScaledVerticalInsets(100));
		AwtX.gridBagAdd(panmedian, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, ni_zoomVStart);
		AwtX.gridBagAdd(panmedian, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, ni_zoomHScale);
		AwtX.gridBagAdd(panmedian, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, ni_zoomVScale);
		AwtX.gridBagAdd(panmedian, 0,GridBagConstraints.RELATIVE,1,1, GridBagConstraints.EAST, btn_zoomnorm);

		// "Etc." holds the nested cardp2, so Cooler, Analog and EEPROM are a second level of cards
		// inside the main container.
		card = new MuiCard(this, 589824);
		MuiCard cardp2 = new MuiCard(this, 917504);
		card.addCard(mf, "Port", "CamPort", panComm, "Communication");
		card.addCard(mf, "Raw", "CamRaw", panraw, "Raw & Timing & Trigger");
		card.addCard(mf, "NUC", "CamNUC", panzoom, "NonUniform Correction Calibration");
		card.addCard(mf, "BPR", "CamBPR", panbpr, "Bad Pixel Replacement Calibration");
		card.addCard(mf, "Median", "CamMedian", panmedian, "Median & Zoom");
		card.addCard(mf, "LAP", "CamLAP", panlap, "Sharpen");
		card.addCard(mf, "AGC", "CamAGC", panagc, "Histogram & Automatic Gain Control");
		card.addCard(mf, "Post", "CamPost", panpost, "Post AGC Contrast");
		cardp2.addCard(mf, "Cooler", "CamCooler", paninit, "Cryo-Cooler");
		cardp2.addCard(mf, "Analog", "CamAnalog", pananalog, "Analog Video");
		cardp2.addCard(mf, "EEPROM", "CamEEPROM", panUserPageSaves, "EEPROM");
		card.addCard(mf, "Etc.", "CamEtc", cardp2, null);

		// Starts on the empty panel; showAndTell and setMuiDisable flip to the box once the
		// current card is not "Port".
		flp_panexp =  new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel()); // empty panel
		flp_panexp.addFlip(true, new MuiBox1(mf, "Integration", panexp, 3407872, 0.5));

		flp_panvid =  new MuiFlip();
		flp_panvid.addFlip(false, new MuiPanel()); // empty panel
		flp_panvid.addFlip(true, new MuiBox1(mf, "Video", panvid));

		// Cards go at the top, the two flipped boxes in the centre, and the inherited status panel
		// at the bottom.
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.CENTER, new MuiBorderPanel(flp_panexp,null,null,null,flp_panvid));
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

		// Callers that pass NOSHOWANDTELL must call showAndTell themselves, or the channel is
		// never opened by this class.
		if ((style & NOSHOWANDTELL) == 0) showAndTell();
	} //constructor

	/**
	 * Refreshes widget states, opens the channel, and on success leaves the "Port" card for "Raw"
	 * and shows the Integration and Video boxes. An IllegalArgumentException from the card or flip
	 * calls is ignored, leaving the view unchanged.
	 */
	public void showAndTell()
	{
		setMuiDisable(state);
		openChannel();

		try
		{
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
			{
				card.setCard("Raw");
				flp_panexp.setFlip(true);
				flp_panvid.setFlip(true);
			}
		}
		catch (IllegalArgumentException e)
		{
		}
	}

	/**
	 * Snapshots the settings in both flipped boxes and in each card from index 1 upward, excluding
	 * the unlock toggle. The loop ends only when getCardComponent throws IllegalArgumentException.
	 */
	protected void harvestCameraSettings(RefString rs, Object params[])
	{
		Component noSave[] = {on_saveEepromEnable};
		snapSettings(rs, params, flp_panexp, noSave);
		snapSettings(rs, params, flp_panvid, noSave);
		try
		{
			// runs until getCardComponent runs out of cards
			for (int i = 1; true; i ++)
			snapSettings(rs, params, card.getCardComponent(i), noSave);
		}
		catch (IllegalArgumentException e)
		{
		}
	}

	/**
	 * Only device 0 is handled: bit 7 of register 0xED sets cooldown to 1 or 0. The register is
	 * always read from the live port, so out is not used.
	 */
	protected void camStatus (OutputStream out, CameraState state, int devpntr) throws SerialControlException
	{
		DrsZafiroState cs = (DrsZafiroState)state;
		if (devpntr == 0)
		{
			cs.cooldown = (querySensor(0xED) & 0x80) != 0 ? 1 : 0;
		}
	}

	/**
	 * Enables each widget when the channel is open or offline, with several inputs also depending
	 * on other state fields. It also sets both flips and the per-stage card flags, then lets the
	 * superclass finish.
	 */
	protected void setMuiDisable(CameraState state)
	{
		DrsZafiroState cs = (DrsZafiroState)state;
		boolean active = isChannelOpenOrOffline();
		boolean isopen = isChannelOpen();
		// Always inactive; the second argument changes only with link availability.
		on_cooldown.setActive(false, active ? 3 : 0);
		lst_testPattern.setActive(active, 0);
		lst_digitalVideoMux.setActive(active, 0);
		gon_lapControl.setActive(active, 0);
		gon_agcControl.setActive(active, 0);
		gon_bprControl.setActive(active, 0);
		gon_imageControl.setActive(active, 0);
		gon_medianControl.setActive(active, 0);
		gon_analogControl.setActive(active, 0);
		gon_shutterControl.setActive(active, 0);
		gon_sharpenControl.setActive(active, 0);
		ni_zoomHStart.setActive(active, 0);
		ni_zoomVStart.setActive(active, 0);
		ni_zoomHScale.setActive(active, 0);
		ni_zoomVScale.setActive(active, 0);

		ni_nucFrames.setActive(active, 0);
		ni_bprFrames.setActive(active, 0);
		lst_frameSync.setActive(active, 0);
		// The period is editable only in Internal sync (frameSync 102); in External sync the
		// camera runs from outside timing.
		ni_framePeriod.setActive(active && cs.frameSync == 102, 0);
		ni_exposure.setActive(active, 0);
		ni_shutter.setActive(active, 0);
		ni_aoiTop.setActive(active, 0);
		ni_aoiWidth.setActive(active, 0);
		ni_aoiLeft.setActive(active, 0);
		ni_aoiHeight.setActive(active, 0);

		// When LAP is enabled, setStateConstraints forces both limits to 0.25, so the inputs are
		// locked to match.
		ni_agcSaturationHigh.setActive(active && (cs.lapControl & 0x01) == 0, active && (cs.lapControl & 0x01) != 0 ? 3 : 0);
		ni_agcSaturationLow.setActive(active && (cs.lapControl & 0x01) == 0, active && (cs.lapControl & 0x01) != 0 ? 3 : 0);
		// Sharpen gains apply from mux stage 4 upward, i.e. "Sharpen/LAP" (0xC04) or "AGC"
		// (0x805).
		ni_lapSharpenGain.setActive(active && (cs.digitalVideoMux & 0x0F) >= 4, 0);
		ni_sharpenGain.setActive(active && (cs.digitalVideoMux & 0x0F) >= 4, 0);
		// Contrast level and window take effect only in "Linear Manual" mode (agcMode 0).
		ni_contrastGainLow.setActive(active && cs.agcMode == 0, 0);
		ni_contrastGainHigh.setActive(active && cs.agcMode == 0, 0);
		dox_agcMode.setActive(active, 0);
		ni_agcPostGain.setActive(active, 0);
		ni_agcPostLevel.setActive(active, 0);
		btn_postnorm.setActive(active, 0);
		btn_zoomnorm.setActive(active, 0);
		// The gain limit is used only by the two equalization modes, 0b100 and 0b1000.
		ni_agcLimitGain.setActive(active && (cs.agcMode == 0b100 || cs.agcMode == 0b1000), 0);
		ni_bprThresholdLow.setActive(active, 0);
		ni_bprThresholdHigh.setActive(active, 0);
		ni_nucLimitLow.setActive(active, 0);
		ni_nucLimitHigh.setActive(active, 0);

		btn_camCommand[0].setActive(active, 0);
		btn_camCommand[1].setActive(active, 0);
		btn_camCommand[2].setActive(active, 0);
		btn_camCommand[3].setActive(active, 0);
		btn_camCommand[4].setActive(active, 0);

		try
		{
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
			flp_panvid.setFlip(!card.getCurrentCardName().equals("Port"));
		}
		catch (IllegalArgumentException e)
		{
		}

		try
		{
			// 'm' for manual mode 0, 'a' for either equalization mode; the char codes match the
			// addFlip keys.
			flp_panagc.setFlip((int)(cs.agcMode == 0 ? 'm' : 'a'));
		}
		catch (IllegalArgumentException e)
		{
		}

		try
		{
			// Each card's flag is true once the selected mux stage reaches that card's stage
			// number. For example, "E-Zoom/Median" (low byte 3) gives true for NUC, BPR and Median
			// and false for LAP, AGC and Post, while "Raw" gives false for all six.
			card.setDisabledAndUnset((cs.digitalVideoMux & 0xFF) >= 0x01, "NUC");
			card.setDisabledAndUnset((cs.digitalVideoMux & 0xFF) >= 0x02, "BPR");
			card.setDisabledAndUnset((cs.digitalVideoMux & 0xFF) >= 0x03, "Median");
			card.setDisabledAndUnset((cs.digitalVideoMux & 0xFF) >= 0x04, "LAP");
			card.setDisabledAndUnset((cs.digitalVideoMux & 0xFF) >= 0x05, "AGC");
			card.setDisabledAndUnset((cs.digitalVideoMux & 0xFF) >= 0x05, "Post");
		}
		catch (IllegalArgumentException e)
		{
		}

		// Runs after the camera-specific widgets so the superclass handles its inherited controls
		// last.
		super.setMuiDisable(state);
	}

	/**
	 * Copies every editable widget value into state. cooldown is not copied, because it comes only
	 * from the camera through camStatus.
	 */
	protected void getMuiInput(CameraState state, Object source)
	{
		DrsZafiroState cs = (DrsZafiroState)state;
		cs.testPattern = lst_testPattern.getTheVar().get();
		cs.digitalVideoMux = lst_digitalVideoMux.getTheVar().get();
		cs.frameSync = lst_frameSync.getTheVar().get();
		cs.lapControl = gon_lapControl.getTheVar().get();
		cs.agcControl = gon_agcControl.getTheVar().get();
		cs.agcMode = dox_agcMode.getTheVar().get();
		cs.bprControl = gon_bprControl.getTheVar().get();
		cs.imageControl = gon_imageControl.getTheVar().get();
		cs.medianControl = gon_medianControl.getTheVar().get();
		cs.analogControl = gon_analogControl.getTheVar().get();
		cs.shutterControl = gon_shutterControl.getTheVar().get();
		cs.sharpenControl = gon_sharpenControl.getTheVar().get();
		cs.nucFrames = ((RefInt)ni_nucFrames.getTheVar()).get();
		cs.zoomHStart = ((RefInt)ni_zoomHStart.getTheVar()).get();
		cs.zoomVStart = ((RefInt)ni_zoomVStart.getTheVar()).get();
		cs.zoomHScale = ((RefDbl)ni_zoomHScale.getTheVar()).get();
		cs.zoomVScale = ((RefDbl)ni_zoomVScale.getTheVar()).get();
		cs.bprFrames = ((RefInt)ni_bprFrames.getTheVar()).get();
		cs.framePeriod = ((RefDbl)ni_framePeriod.getTheVar()).get();
		cs.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		cs.shutter = ((RefDbl)ni_shutter.getTheVar()).get();
		cs.lapSharpenGain = ((RefDbl)ni_lapSharpenGain.getTheVar()).get();
		cs.sharpenGain = ((RefDbl)ni_sharpenGain.getTheVar()).get();
		cs.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
		cs.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
		cs.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
		cs.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
		cs.contrastGainLow = ((RefInt)ni_contrastGainLow.getTheVar()).get();
		cs.contrastGainHigh = ((RefInt)ni_contrastGainHigh.getTheVar()).get();
		cs.agcPostGain = ((RefDbl)ni_agcPostGain.getTheVar()).get();
		cs.agcPostLevel = ((RefInt)ni_agcPostLevel.getTheVar()).get();
		cs.agcLimitGain = ((RefInt)ni_agcLimitGain.getTheVar()).get();
		cs.bprThresholdLow = ((RefInt)ni_bprThresholdLow.getTheVar()).get();
		cs.bprThresholdHigh = ((RefInt)ni_bprThresholdHigh.getTheVar()).get();
		cs.nucLimitLow = ((RefDbl)ni_nucLimitLow.getTheVar()).get();
		cs.nucLimitHigh = ((RefDbl)ni_nucLimitHigh.getTheVar()).get();

		cs.agcSaturationLow = ((RefDbl)ni_agcSaturationLow.getTheVar()).get();
		cs.agcSaturationHigh = ((RefDbl)ni_agcSaturationHigh.getTheVar()).get();

		super.getMuiInput(state, source);
	}

	/**
	 * The reverse of getMuiInput: pushes each state field into its widget, including cooldown,
	 * which is display-only.
	 */
	protected void setMuiInput(CameraState state)
	{
		DrsZafiroState cs = (DrsZafiroState)state;
		lst_testPattern.updateVar(cs.testPattern);
		lst_digitalVideoMux.updateVar(cs.digitalVideoMux);
		lst_frameSync.updateVar(cs.frameSync);
		gon_lapControl.updateVar(cs.lapControl);
		gon_agcControl.updateVar(cs.agcControl);
		dox_agcMode.updateVar(cs.agcMode);
		gon_bprControl.updateVar(cs.bprControl);
		gon_imageControl.updateVar(cs.imageControl);
		gon_medianControl.updateVar(cs.medianControl);
		gon_analogControl.updateVar(cs.analogControl);
		gon_shutterControl.updateVar(cs.shutterControl);
		gon_sharpenControl.updateVar(cs.sharpenControl);
		ni_nucFrames.updateVar(cs.nucFrames);
		ni_bprFrames.updateVar(cs.bprFrames);
		ni_framePeriod.updateVar(cs.framePeriod);
		ni_exposure.updateVar(cs.exposure);
		ni_shutter.updateVar(cs.shutter);
		ni_lapSharpenGain.updateVar(cs.lapSharpenGain);
		ni_sharpenGain.updateVar(cs.sharpenGain);
		ni_aoiTop.updateVar(cs.aoiTop);
		ni_aoiWidth.updateVar(cs.aoiWidth);
		ni_aoiLeft.updateVar(cs.aoiLeft);
		ni_aoiHeight.updateVar(cs.aoiHeight);
		ni_contrastGainLow.updateVar(cs.contrastGainLow);
		ni_contrastGainHigh.updateVar(cs.contrastGainHigh);
		ni_agcPostGain.updateVar(cs.agcPostGain);
		ni_agcPostLevel.updateVar(cs.agcPostLevel);
		ni_agcLimitGain.updateVar(cs.agcLimitGain);
		ni_bprThresholdLow.updateVar(cs.bprThresholdLow);
		ni_bprThresholdHigh.updateVar(cs.bprThresholdHigh);
		ni_nucLimitLow.updateVar(cs.nucLimitLow);
		ni_nucLimitHigh.updateVar(cs.nucLimitHigh);
		on_cooldown.updateVar(cs.cooldown);
		ni_zoomHStart.updateVar(cs.zoomHStart);
		ni_zoomVStart.updateVar(cs.zoomVStart);
		ni_zoomHScale.updateVar(cs.zoomHScale);
		ni_zoomVScale.updateVar(cs.zoomVScale);
		ni_agcSaturationLow.updateVar(cs.agcSaturationLow);
		ni_agcSaturationHigh.updateVar(cs.agcSaturationHigh);

		super.setMuiInput(state);
	}

	/**
	 * Casts to the camera state type and defers entirely to the superclass.
	 */
	protected void setMuiConstraints(Object source, CameraState state)
	{
		super.setMuiConstraints(source, (DrsZafiroState)state);
	}

	/**
	 * Enforces rules across fields after an edit. source identifies the input that changed: it
	 * decides which of two linked values gives way in the threshold, NUC limit and AOI rules. It
	 * is null when called from the constructor.
	 */
	protected void setStateConstraints(Object source, CameraState state)
	{
		DrsZafiroState cs = (DrsZafiroState)state;

		if ((cs.lapControl & 0x01) != 0)
		{
			// Pinned while LAP is enabled; this matches setMuiDisable, which locks these inputs.
			cs.agcSaturationHigh = 0.25;
			cs.agcSaturationLow = 0.25;
		}

		// Vertical sharpening (0x20) is kept only alongside horizontal (0x40); 0x20 alone is
		// cleared to 0.
		if ((cs.sharpenControl & 0x20) != 0 && (cs.sharpenControl & 0x40) == 0) cs.sharpenControl &= ~0x20;

		// 0b11 has no menu item, so it is turned into Open.
		if (cs.shutterControl == 0b11) cs.shutterControl = 0b01;

		// Keeps level ± window/2 inside 0..0xFFF by moving the level. Window 1000 with level 3800
		// gives 3800 + 500 > 4095, so the level becomes 3595; a level of 200 gives 200 - 500 < 0,
		// so the level becomes 500.
		if (cs.contrastGainLow + cs.contrastGainHigh / 2 > 0b1111_1111_1111) cs.contrastGainLow = 0b1111_1111_1111 - cs.contrastGainHigh / 2;
		if (cs.contrastGainLow - cs.contrastGainHigh / 2 < 0) cs.contrastGainLow = cs.contrastGainHigh / 2;

		// Whichever threshold was edited wins and the other moves one step past it. For example,
		// high 100 with low raised to 150 makes high 151. Results outside 0..0x4001 snap to the
		// nearest valid pair.
		if (cs.bprThresholdLow > cs.bprThresholdHigh)
		{
			if (source == ni_bprThresholdLow) cs.bprThresholdHigh = cs.bprThresholdLow + 1;
			else cs.bprThresholdLow = cs.bprThresholdHigh - 1;
			if (cs.bprThresholdLow < 0)
			{
				cs.bprThresholdLow = 0;
				cs.bprThresholdHigh = 1;
			}
			if (cs.bprThresholdHigh > 0x4001)
			{
				cs.bprThresholdLow = 0x4000;
				cs.bprThresholdHigh = 0x4001;
			}
		}

		// Same rule as the BPR thresholds, with a step of one unit of 15 fraction bits (1/0x8000)
		// and an upper end of 0xFFFF/0x8000.
		if (cs.nucLimitLow > cs.nucLimitHigh)
		{
			if (source == ni_nucLimitLow) cs.nucLimitHigh = cs.nucLimitLow + 1/(double)0x0000_8000;
			else cs.nucLimitLow = cs.nucLimitHigh - 1/(double)0x0000_8000;
			if (cs.nucLimitLow < 0.0)
			{
				cs.nucLimitLow = 0.0;
				cs.nucLimitHigh = 1/(double)0x0000_8000;
			}
			if (cs.nucLimitHigh > 0xFFFF/(double)0x0000_8000)
			{
				cs.nucLimitLow = 0xFFFE/(double)0x0000_8000;
				cs.nucLimitHigh = 0xFFFF/(double)0x0000_8000;
			}
		}

		// Keeps the zoom window inside the sensor by clamping its centre to between half the
		// zoomed size and the full size minus that half. At scale 2 with MAXWIDTH 640 the window
		// is 320 wide and the centre stays within 160..480. A centre of 0 at scale 1.0 becomes
		// MAXWIDTH/2.
		int widthofzoom = IntX.round(cs.MAXWIDTH * (1/cs.zoomHScale));
		int heightofzoom = IntX.round(cs.MAXHEIGHT * (1/cs.zoomVScale));
		if (cs.zoomHStart + widthofzoom/2 > cs.MAXWIDTH) cs.zoomHStart = cs.MAXWIDTH - widthofzoom/2;
		if (cs.zoomHStart - widthofzoom/2 < 0) cs.zoomHStart = 0 + widthofzoom/2;
		if (cs.zoomVStart + heightofzoom/2 > cs.MAXHEIGHT) cs.zoomVStart = cs.MAXHEIGHT - heightofzoom/2;
		if (cs.zoomVStart - heightofzoom/2 < 0) cs.zoomVStart = 0 + heightofzoom/2;

		// The first pass (i == 0) applies only the rule for the edited input: moving the top
		// shrinks the height, and growing the height moves the top. The second pass applies all
		// four rules, so edits from any other source still fit. For example, top 400 and height
		// 200 with MAXHEIGHT 480, after editing top, become height 80.
		for (int i = 0; i < 2; i ++)
		{
			if ((source == ni_aoiTop || i > 0) && cs.aoiTop + cs.aoiHeight > cs.MAXHEIGHT) cs.aoiHeight = cs.MAXHEIGHT - cs.aoiTop;
			if ((source == ni_aoiHeight || i > 0) && cs.aoiTop + cs.aoiHeight > cs.MAXHEIGHT) cs.aoiTop = cs.MAXHEIGHT - cs.aoiHeight;
			if ((source == ni_aoiLeft || i > 0) && cs.aoiLeft + cs.aoiWidth > cs.MAXWIDTH) cs.aoiWidth = cs.MAXWIDTH - cs.aoiLeft;
			if ((source == ni_aoiWidth || i > 0) && cs.aoiLeft + cs.aoiWidth > cs.MAXWIDTH) cs.aoiLeft = cs.MAXWIDTH - cs.aoiWidth;
		}

		super.setStateConstraints(source, cs);
	} //setStateConstraints

	/**
	 * Caches the seven registers that camUploadState later rewrites with partial masks. A failure
	 * on any read after the retried first one propagates, leaving later caches unread. power is
	 * not used.
	 */
	protected void camInit(OutputStream out, boolean power) throws SerialControlException
	{
		try
		{
			analogSharpenReg = (byte)querySensor(0x87);
		}
		catch (SerialControlException e)
		{
			analogSharpenReg = (byte)querySensor(0x87); // the first query may fail; try once more
		}
		agcLimitReg = (byte)querySensor(0x9B);
		shutterReg = (byte)querySensor(0x37);
		medianImageReg = (byte)querySensor(0x99);
		frameSyncReg = (byte)querySensor(0x2E);
		lapAgcReg = (byte)querySensor(0x6D);
		videoMuxReg = (byte)querySensor(0x98);
	}

	/**
	 * mode is a character code: 'l' selects NUC page page+1 through register 0x32 and reloads it,
	 * and 's' stores to page page+1 and then issues STO INT. A failed store is only logged, so the
	 * follow-up command is still sent. The result is always 0.
	 */
	protected int camEeprom(OutputStream out, CameraState state, int mode, int page) throws SerialControlException
	{
		DrsZafiroState cs = (DrsZafiroState)state;
		if (mode == 'l')
		{
			send(out, "WSR 32 " + IntX.toUpperCaseHex(page+1, 2));
			send(out, "URF 2");
			// Waits at least 3000 ms whatever the configured timeout, since this reply takes
			// longer than a register echo.
			send(out, "STO INT", Math.max(cs.timeout, 3000));
			send(out, "URF 1");
		}
		if (mode == 's')
		{
			try
			{
				// One hex digit is enough, because pages 0-5 become "STO 1" to "STO 6"; the wait
				// is at least 10 s.
				send(out, "STO " + IntX.toUpperCaseHex(page+1,1),Math.max(cs.timeout, 10000));
			}
			catch (SerialControlException e)
			{
				MuiSystem.theErrorLog.post(this, e);
			}
			send(out, "STO INT", Math.max(cs.timeout, 3000));
		}
		super.camEeprom(out, cs, mode, page);
		return 0;
	}

	/**
	 * Preset 0 selects table index 0 through register 0x32 and reloads it, preset 1 sends "URF 3",
	 * and preset 3 sends "URF 0" while ignoring any error from it. Every preset then reaches the
	 * superclass.
	 */
	protected void camPreset(OutputStream out, CameraState state, int preset) throws SerialControlException
	{
		DrsZafiroState cs = (DrsZafiroState)state;
		if (preset == 0)
		{
			send(out, "WSR 32 00");
			send(out, "URF 2");
			send(out, "STO INT", Math.max(cs.timeout, 3000));
		}
		if (preset == 1)
		{
			send(out, "URF 3");
		}
		if (preset == 3)
		{
			try
			{
				send(out, "URF 0");
			}
			catch (SerialControlException e)
			{
			}
		}
		super.camPreset(out, cs, preset);
	}

	/**
	 * Starts one calibration per command number. The wait is at least the configured timeout and
	 * at least 1.25 times the accumulation time plus 500 ms: 16 frames at 16.667 ms gives
	 * round(333.34) + 500 = 833 ms. Commands 2-4 return 'u' and the others 0.
	 */
	protected int camCommand(OutputStream out, CameraState state, int command) throws SerialControlException
	{
		DrsZafiroState cs = (DrsZafiroState)state;

		if (command == 0) // 1 point offset correction
		{
			send(out, "CAL 0", Math.max(cs.timeout, IntX.round(cs.nucFrames * cs.framePeriod * 1.25) + 500));
		}

		if (command == 1) // blinking pixels
		{
			// Registers 0x97/0x96 and 0x5F/0x5E receive the high threshold and then the low one,
			// each as a high byte followed by a low byte. Command 2 reuses the same registers for
			// the NUC limits.
			sendSensor(out, 0x97, (cs.bprThresholdHigh >> 8));
			sendSensor(out, 0x96, (cs.bprThresholdHigh >> 0));

			sendSensor(out, 0x5F, (cs.bprThresholdLow >> 8));
			sendSensor(out, 0x5E, (cs.bprThresholdLow >> 0));

			send(out, "CAL 1", Math.max(cs.timeout, IntX.round(cs.bprFrames * cs.framePeriod * 1.25) + 500));
		}

		if (command == 2) // calculate 2 point NUC
		{
			// Converts the NUC limits to 15-fraction-bit integers, the form whose range
			// setStateConstraints enforces.
			int high = IntX.toFixedPoint(cs.nucLimitHigh, 15);
			int low = IntX.toFixedPoint(cs.nucLimitLow, 15);

			sendSensor(out, 0x97, (high >> 8));
			sendSensor(out, 0x96, (high >> 0));

			sendSensor(out, 0x5F, (low >> 8));
			sendSensor(out, 0x5E, (low >> 0));

			send(out, "CAL 2", Math.max(cs.timeout, IntX.round(cs.nucFrames * cs.framePeriod * 1.25) + 500));

			return (char)117; // ascii "u"
		}

		if (command == 3) // accumulate cold frames
		{
			send(out, "CAL 3", Math.max(cs.timeout, IntX.round(cs.nucFrames * cs.framePeriod * 1.25) + 500));

			return (char)117; // ascii "u"
		}

		if (command == 4) // accumulate hot frames
		{
			send(out, "CAL 4", Math.max(cs.timeout, IntX.round(cs.nucFrames * cs.framePeriod * 1.25) + 500));

			return (char)117; // ascii "u"
		}
		return 0;
	}

	/**
	 * Refreshes cooldown from the live camera (camStatus ignores the null stream) before the
	 * superclass downloads identification.
	 */
	protected void camDownloadID(CameraState state) throws SerialControlException
	{
		DrsZafiroState cs = (DrsZafiroState)state;
		camStatus(null, cs, 0);
		super.camDownloadID(cs);
	}

	/**
	 * For each group of related fields, compares newstate with oldstate and sends that group's
	 * registers only when something differs; a null oldstate sends every group. The groups go out
	 * in a fixed order: test pattern first, then registers, with exposure and zoom last. The
	 * result comes from the superclass.
	 */
	protected int camUploadState(OutputStream out, CameraState newstate, CameraState oldstate) throws SerialControlException
	{
		DrsZafiroState cs = (DrsZafiroState)newstate;
		DrsZafiroState oldcs = (DrsZafiroState)oldstate;

		if (oldcs == null || cs.testPattern != oldcs.testPattern)
		{
			try
			{
				// When turning the pattern off fails, the pattern is set back to 1 in newstate and
				// resent, because the camera keeps it on until it reaches operating temperature. A
				// failure while enabling is rethrown.
				send(out, "TPG " + Integer.toString(cs.testPattern));
			}
			catch (SerialControlException e)
			{
				if (cs.testPattern == 1) throw e;
				cs.testPattern = 1;
				send(out, "TPG " + Integer.toString(cs.testPattern));
			}
		}

		if (oldcs == null || cs.analogControl != oldcs.analogControl || cs.sharpenControl != oldcs.sharpenControl)
		{
			// Clears bits 0-3 and 5-6 of the cached register 0x87, then ORs in the analog flags
			// and the two sharpen bits, keeping bits 4 and 7 as read in camInit.
			sendSensor(out, 0x87, (analogSharpenReg &~ (0x0F | 0x60)) | (cs.analogControl & 0x0F) | (cs.sharpenControl & (0x20|0x40)));
		}

		if (oldcs == null || cs.sharpenGain != oldcs.sharpenGain)
		{
			// The gain goes out as a 16-bit value with 11 fraction bits: high byte to 0x58, low
			// byte to 0x57.
			int value = IntX.toFixedPoint(cs.sharpenGain, 11);

			sendSensor(out, 0x58, ((value >> 8) & 0xFF));
			sendSensor(out, 0x57, (value & 0xFF));
		}

		if (oldcs == null || cs.lapSharpenGain != oldcs.lapSharpenGain)
		{
			int value = IntX.toFixedPoint(cs.lapSharpenGain, 11);

			sendSensor(out, 0xB0, ((value >> 8) & 0xFF));
			sendSensor(out, 0xAF, (value & 0xFF));
		}

		if (oldcs == null || cs.agcLimitGain != oldcs.agcLimitGain)
		{
			// The exponent lands in bits 4-6 of register 0x9B, and camDownloadState undoes it with
			// 1 << bits; a limit of 16 gives exponent 4, written as 0x40.
			int value = MathX.ilog2e(cs.agcLimitGain);

			sendSensor(out, 0x9B, (agcLimitReg &~ 0b0111_0000) | ((value << 4) & 0b0111_0000));
		}

		if (oldcs == null || cs.agcPostGain != oldcs.agcPostGain || cs.agcPostLevel != oldcs.agcPostLevel)
		{
			// The gain's three bytes go to 0x93, 0x92 and 0x91. The level is cut to 9 bits, so -1
			// is sent as 0x01 and 0xFF, and signExtend(…, 9) in camDownloadState brings back -1.
			int value = IntX.toFixedPoint(cs.agcPostGain, 16);
			int offset = cs.agcPostLevel;

			sendSensor(out, 0x93, ((value >> 16) & 0xFF));
			sendSensor(out, 0x92, ((value >> 8) & 0xFF));
			sendSensor(out, 0x91, (value >> 0) & 0xFF);

			sendSensor(out, 0x95, (offset >> 8) & 0x1);
			sendSensor(out, 0x94, offset & 0xFF);
		}

		if (oldcs == null || cs.contrastGainLow != oldcs.contrastGainLow || cs.contrastGainHigh != oldcs.contrastGainHigh)
		{
			// Level 2048 with window 1000 gives min 1548 and max 2548. Each end is sent as a high
			// byte then a low byte: min to 0xA6/0xA8, max to 0xA9/0xDF.
			int min = Math.max(0, cs.contrastGainLow - (cs.contrastGainHigh / 2));
			int max = Math.min(0b1111_1111_1111, cs.contrastGainLow + (cs.contrastGainHigh / 2));

			sendSensor(out, 0xA6, min >> 8);
			sendSensor(out, 0xA8, min >> 0);

			sendSensor(out, 0xA9, max >> 8);
			sendSensor(out, 0xDF, max >> 0);
		}

		// Resent when the AOI size changes as well, because the pixel counts depend on the area.
		// The two 32-bit counts go out most significant byte first.
		if (oldcs == null || cs.agcSaturationLow != oldcs.agcSaturationLow || cs.agcSaturationHigh != oldcs.agcSaturationHigh || cs.aoiWidth != oldcs.aoiWidth || cs.aoiHeight != oldcs.aoiHeight)
		{
			long isat = LongX.round((cs.aoiWidth * cs.aoiHeight) * cs.agcSaturationLow / 100);
			long msat = LongX.round((cs.aoiWidth * cs.aoiHeight) * cs.agcSaturationHigh / 100);

			sendSensor(out, 0x89, (int)(isat >> 24));
			sendSensor(out, 0x8A, (int)(isat >> 16));
			sendSensor(out, 0x8B, (int)(isat >> 8));
			sendSensor(out, 0x8C, (int)(isat >> 0));

			sendSensor(out, 0x8D, (int)(msat >> 24));
			sendSensor(out, 0x8E, (int)(msat >> 16));
			sendSensor(out, 0x8F, (int)(msat >> 8));
			sendSensor(out, 0x90, (int)(msat >> 0));
		}

		if (oldcs == null || cs.aoiLeft != oldcs.aoiLeft || cs.aoiTop != oldcs.aoiTop || cs.aoiWidth != oldcs.aoiWidth || cs.aoiHeight != oldcs.aoiHeight)
		{
			// Sends inclusive bounds: bottom = top + height - 1, so top 10 with height 100 gives
			// 109. The + and - bind tighter than >>, so the whole sum is shifted.
			sendSensor(out, 0x76, (cs.aoiTop >> 8));
			sendSensor(out, 0x77, (cs.aoiTop >> 0));

			sendSensor(out, 0x78, (cs.aoiTop+cs.aoiHeight-1 >> 8));
			sendSensor(out, 0x79, (cs.aoiTop+cs.aoiHeight-1 >> 0));

			sendSensor(out, 0x7A, (cs.aoiLeft >> 8));
			sendSensor(out, 0x7B, (cs.aoiLeft >> 0));

			sendSensor(out, 0x7C, (cs.aoiLeft+cs.aoiWidth-1 >> 8));
			sendSensor(out, 0x7D, (cs.aoiLeft+cs.aoiWidth-1 >> 0));
		}

		if (oldcs == null || cs.shutterControl != oldcs.shutterControl)
		{
			sendSensor(out, 0x37, (shutterReg &~ 0x03) | (cs.shutterControl & 0x03));
		}

		if (oldcs == null || cs.shutter != oldcs.shutter)
		{
			// Converts milliseconds to counts at 20,000 per ms and factors them into a 16-bit
			// value (reg6) times an 8-bit multiplier (reg7), choosing the multiplier with the
			// smallest rounding error. For 10 ms (200,000 counts) the search starts at 3, skips 3
			// because 66,666 > 0xFFFF, and stops improving at 4, giving reg6 = 50,000 and reg7 =
			// 4. Ties keep the smaller multiplier.
			int reg6 = IntX.round(cs.shutter * MASTERCLK / 1000);
			int reg7 = 1;
			int reg7err = Integer.MAX_VALUE;

			for (int i = Math.max(1, Math.min(0xFF, reg6 / 0xFFFF)); i <= 0xFF; i ++)
			{
				int j = reg6 / i;
				// Once the divisor exceeds the count, every later quotient is 0; zero counts leave
				// reg7 at 1 and reg6 at 0.
				if (j == 0) break;
				if (j <= 0xFFFF)
				{
					int err = Math.abs((j * i) - reg6);
					if (err < reg7err)
					{
						reg7err = err; // minimize rounding error
						reg7 = i;
					}
				}
			}
			reg6 /= reg7;
			sendSensor(out, 0x40, reg6 >> 8);
			sendSensor(out, 0x41, reg6 >> 0);
			sendSensor(out, 0x42, reg7);
		}

		if (oldcs == null || cs.medianControl != oldcs.medianControl || cs.imageControl != oldcs.imageControl)
		{
			// Mask 0xE4 covers median bit 2 and image bits 5-7; the other bits keep their camInit
			// values.
			sendSensor(out, 0x99, (medianImageReg &~ 0xE4) | (cs.medianControl & 0x04) | (cs.imageControl & 0xE0));
		}

		if (oldcs == null || cs.framePeriod != oldcs.framePeriod)
		{
			// One 24-bit count across three registers, high to low: 16.667 ms gives 333,340
			// counts, which is 0x05161C.
			int value = IntX.round(cs.framePeriod * MASTERCLK / 1000);

			sendSensor(out, 0x0A, value >> 16);
			sendSensor(out, 0x0B, value >> 8);
			sendSensor(out, 0x0C, value >> 0);
		}

		if (oldcs == null || cs.frameSync != oldcs.frameSync)
		{
			// & binds tighter than |, so bit 2 is cleared from the cached register and then set
			// for any sync value other than 120.
			sendSensor(out, 0x2E, frameSyncReg &~ (0x04) | (cs.frameSync == 120 ? 0x00 : 0x04));
		}

		if (oldcs == null || cs.nucFrames != oldcs.nucFrames || cs.bprFrames != oldcs.bprFrames || cs.bprControl != oldcs.bprControl)
		{
			// Packs three fields into register 0x64: bprControl in bit 4, the NUC exponent in bits
			// 5-7 and the BPR exponent in bits 0-3. There is no cached copy, so the full byte
			// comes from state.
			int ireg69 = MathX.ilog2e(cs.nucFrames);
			int ireg6A = MathX.ilog2e(cs.bprFrames);

			sendSensor(out, 0x64, (cs.bprControl & 0x10) | ((ireg69 & 0x07) << 5) | ((ireg6A & 0x0F) << 0));
		}

		if (oldcs == null || cs.lapControl != oldcs.lapControl || cs.agcMode != oldcs.agcMode || cs.agcControl != oldcs.agcControl)
		{
			// Mask 0xBD clears bits 0, 2-5 and 7 of the cached register; bit 0 takes LAP, bits
			// 7/5/4 the AGC flags and bits 3-2 the mode.
			sendSensor(out, 0x6D, (lapAgcReg &~ (0x01 | 0b1011_1101)) | (cs.lapControl & 0x01) | (cs.agcControl & 0b1011_0000) | (cs.agcMode & 0b1100));
		}

		if (oldcs == null || cs.digitalVideoMux != oldcs.digitalVideoMux)
		{
			sendSensor(out, 0x98, (videoMuxReg &~ 0x07) | (cs.digitalVideoMux & 0x07));
		}

		if (oldcs == null || cs.exposure != oldcs.exposure)
		{
			// Counts are 100 per ms, split into two factors of at most 63 with the smallest
			// rounding error. For 10 ms (1000 counts) the search starts at 15, finds error 8 at
			// 16, and reaches an exact 20 x 50. That gives "INT 32 14", and camDownloadState gets
			// back 50 * 20 / 100 = 10 ms.
			int reg10 = IntX.round(cs.exposure * MASTERCLK / 200_000);
			int reg11 = 1;
			int reg11err = 99_999;

			for (int i = Math.max(1, reg10 / (0xFF / 4)); i <= (0xFF / 4); i ++)
			{
				int j = reg10 / i;
				if (j == 0) break;
				if (j <= (0xFF / 4))
				{
					int err = Math.abs((j * i) - reg10);
					if (err < reg11err)
					{
						reg11err = err; // minimize rounding error
						reg11 = i;
					}
				}
			}
			reg10 /= reg11;
			send(out, "INT " + IntX.toUpperCaseHex(reg10, 2) + " " + IntX.toUpperCaseHex(reg11, 2));
			sendSensor(out, 0x22, (0xFF / 4));
			sendSensor(out, 0x23, 0xFE);
		}

		if (oldcs == null || cs.zoomHStart != oldcs.zoomHStart || cs.zoomVStart != oldcs.zoomVStart || cs.zoomHScale != oldcs.zoomHScale || cs.zoomVScale != oldcs.zoomVScale)
		{
			// The increments are 1/scale with 14 fraction bits, so scale 2.0 gives 0.5. The
			// window's source origin is its centre minus half its size, and the four trailing
			// registers are zeroed on every zoom change.
			int xinc = IntX.toFixedPoint(1/cs.zoomHScale, 14);
			int yinc = IntX.toFixedPoint(1/cs.zoomVScale, 14);

			int xsrc = 0;
			int ysrc = 0;

			sendSensor(out, 0xC6, xinc >> 8);
			sendSensor(out, 0xC5, xinc >> 0);

			sendSensor(out, 0xC8, yinc >> 8);
			sendSensor(out, 0xC7, yinc >> 0);

			int widthofzoom = IntX.round(cs.MAXWIDTH * (1/cs.zoomHScale));
			int heightofzoom = IntX.round(cs.MAXHEIGHT * (1/cs.zoomVScale));
			xsrc = cs.zoomHStart - widthofzoom/2;
			ysrc = cs.zoomVStart - heightofzoom/2;

			sendSensor(out, 0xCE, xsrc >> 8);
			sendSensor(out, 0xCD, xsrc >> 0);

			sendSensor(out, 0xD0, ysrc >> 8);
			sendSensor(out, 0xCF, ysrc >> 0);

			sendSensor(out, 0xCA, 0);
			sendSensor(out, 0xC9, 0);

			sendSensor(out, 0xCC, 0);
			sendSensor(out, 0xCB, 0);
		}

		return super.camUploadState(out, cs, oldcs);
	}

	/**
	 * A null stream makes every read a live query on the serial port.
	 */
	protected void camDownloadState(CameraState state) throws SerialControlException
	{
		camDownloadState(null, state);
	}

	/**
	 * Rebuilds state by reversing each encoding in camUploadState. With a String dataStream, the
	 * register values come from recorded "WSR rr vv" lines instead of live reads, and a register
	 * missing from the text throws.
	 */
	protected void camDownloadState(Object dataStream, CameraState state) throws SerialControlException
	{
		DrsZafiroState cs = (DrsZafiroState)state;

		int reg = querySensor(dataStream, 0x87);
		cs.analogControl = reg & 0x0F;
		cs.sharpenControl = reg & (0x20|0x40);

		int value = querySensor(dataStream, 0x58) << 8 | querySensor(dataStream, 0x57);
		cs.sharpenGain = IntX.fromFixedPoint(value, 11);

		value = querySensor(dataStream, 0xB0) << 8 | querySensor(dataStream, 0xAF);
		cs.lapSharpenGain = IntX.fromFixedPoint(value, 11);

		value = querySensor(dataStream, 0x9B);
		cs.agcLimitGain = 1 << ((value >> 4) & 0b0111);

		int high = querySensor(dataStream, 0x93) << 16;
		int middle = querySensor(dataStream, 0x92) << 8;
		int low = querySensor(dataStream, 0x91) << 0;
		cs.agcPostGain = IntX.fromFixedPoint(high|middle|low, 16);

		high = querySensor(dataStream, 0x95) << 8;
		low = querySensor(dataStream, 0x94) << 0;
		cs.agcPostLevel = IntX.signExtend(high|low, 9);

		int contrastMin = querySensor(dataStream, 0xA6) << 8 | querySensor(dataStream, 0xA8) << 0;
		int contrastMax = querySensor(dataStream, 0xA9) << 8 | querySensor(dataStream, 0xDF) << 0;
		// The window is rebuilt from its inclusive ends: min 1548 and max 2548 give range 1001 and
		// level 2048, one wider than the 1000 that was sent.
		int contrastRange = Math.max(0, contrastMax - contrastMin) + 1;
		cs.contrastGainLow = contrastMin + contrastRange/2; // low = center of the window, high = window size
		cs.contrastGainHigh = contrastRange;

		int top = querySensor(dataStream, 0x76) << 8 | querySensor(dataStream, 0x77) << 0;
		int left = querySensor(dataStream, 0x7A) << 8 | querySensor(dataStream, 0x7B) << 0;
		int bottom = querySensor(dataStream, 0x78) << 8 | querySensor(dataStream, 0x79) << 0;
		int right = querySensor(dataStream, 0x7C) << 8 | querySensor(dataStream, 0x7D) << 0;
		cs.aoiTop = top;
		cs.aoiLeft = left;
		// Register bounds are inclusive, so size is end - start + 1.
		cs.aoiHeight = bottom - cs.aoiTop + 1;
		cs.aoiWidth = right - cs.aoiLeft + 1;

		long l = 0;
		l |= (long)querySensor(dataStream, 0x89) << 24;
		l |= (long)querySensor(dataStream, 0x8A) << 16;
		l |= (long)querySensor(dataStream, 0x8B) << 8;
		l |= (long)querySensor(dataStream, 0x8C) << 0;
		// The AOI fields are read first because the counts are divided by the AOI area. A zero
		// area produces Infinity or NaN through double division rather than an exception.
		cs.agcSaturationLow = ((double)l * 100) / (cs.aoiWidth * cs.aoiHeight);

		l = 0;
		l |= (long)querySensor(dataStream, 0x8D) << 24;
		l |= (long)querySensor(dataStream, 0x8E) << 16;
		l |= (long)querySensor(dataStream, 0x8F) << 8;
		l |= (long)querySensor(dataStream, 0x90) << 0;
		cs.agcSaturationHigh = ((double)l * 100) / (cs.aoiWidth * cs.aoiHeight);

		cs.shutterControl = querySensor(dataStream, 0x37) & 0x03;

		value = querySensor(dataStream, 0x40) << 8 | querySensor(dataStream, 0x41);
		// Multiplies the 16-bit value by the multiplier: 50,000 * 4 * 1000 / 20,000,000 = 10 ms.
		cs.shutter = value * querySensor(dataStream, 0x42) * 1000.0 / MASTERCLK;

		reg = querySensor(dataStream, 0x99);
		cs.medianControl = reg & 0x04;
		cs.imageControl = reg & 0xE0;

		value = querySensor(dataStream, 0x0A) << 16 | querySensor(dataStream, 0x0B) << 8 | querySensor(dataStream, 0x0C) << 0;
		cs.framePeriod = value * 1000.0 / MASTERCLK;

		cs.frameSync = (querySensor(dataStream, 0x2E) & 0x04) == 0 ? 120 : 102;

		reg = querySensor(dataStream, 0x64);
		cs.bprControl = reg & 0x10;
		cs.nucFrames = 1 << ((reg >> 5) & 0x07);
		cs.bprFrames = 1 << ((reg >> 0) & 0x0F);

		reg = querySensor(dataStream, 0x6D);
		cs.lapControl = reg & 0x01;
		cs.agcControl = reg & 0b1011_0000;
		cs.agcMode = reg & 0b1100;

		// Values 6 and 7 match no case and leave digitalVideoMux as it was.
		switch (querySensor(dataStream, 0x98) & 0x07)
		{
			case 0x00: cs.digitalVideoMux = 0x0E00; break;
			case 0x01: cs.digitalVideoMux = 0x0E01; break;
			case 0x02: cs.digitalVideoMux = 0x0E02; break;
			case 0x03: cs.digitalVideoMux = 0x0E03; break;
			case 0x04: cs.digitalVideoMux = 0x0C04; break;
			case 0x05: cs.digitalVideoMux = 0x0805; break;

			default: break;
		}

		int xinc = querySensor(dataStream, 0xC6) << 8 | querySensor(dataStream, 0xC5) << 0;
		int yinc = querySensor(dataStream, 0xC8) << 8 | querySensor(dataStream, 0xC7) << 0;
		// A zero increment is read as 1, which avoids dividing by zero and yields the largest
		// scale.
		cs.zoomHScale = 1.0 / IntX.fromFixedPoint(Math.max(1, xinc), 14);
		cs.zoomVScale = 1.0 / IntX.fromFixedPoint(Math.max(1, yinc), 14);

		int xsrc = querySensor(dataStream, 0xCE) << 8 | querySensor(dataStream, 0xCD) << 0;
		int ysrc = querySensor(dataStream, 0xD0) << 8 | querySensor(dataStream, 0xCF) << 0;
		int widthofzoom = IntX.round(cs.MAXWIDTH * (1/cs.zoomHScale));
		int heightofzoom = IntX.round(cs.MAXHEIGHT * (1/cs.zoomVScale));
		cs.zoomHStart = xsrc + widthofzoom/2;
		cs.zoomVStart = ysrc + heightofzoom/2;

		// The product of the two factors divided by 100 counts per ms.
		cs.exposure = queryExposureFactors(dataStream) * 200.0 * 1000.0 / MASTERCLK;

		super.camDownloadState(cs);
	} //camDownloadState

	/**
	 * Uses the configured state.timeout as the reply wait.
	 */
	private void send(OutputStream r232, String s) throws SerialControlException
	{
		send(r232, s, state.timeout);
	}

	/**
	 * With a non-null stream, only writes the command plus CR and waits for nothing; an
	 * IOException becomes error -22. Otherwise it clears pending input, transmits, and polls until
	 * the reply ends with the terminator expected for that command or the timeout passes. It then
	 * checks the first queued reply: no reply throws -20, "ERR" throws -6, and anything unexpected
	 * throws -15.
	 */
	private void send(OutputStream r232, String s, int timeout) throws SerialControlException
	{
		if (r232 != null)
		{
			try
			{
				r232.write(StringX.getLowBytes(s + "\r"));
			}
			catch (IOException e)
			{
				throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
			}
		}
		else
		{
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
			rs232.xmt(StringX.getLowBytes(s + "\r"));
			logXmt((s+"\r"));
			// The prefix decides both the terminator the loop waits for and the reply text
			// accepted below.
			boolean docal = s.startsWith("CAL ");
			boolean dorjf = s.startsWith("URF ");
			boolean dorjfint = s.startsWith("STO INT");
			boolean doudf = s.startsWith("STO ") && !dorjfint;
			long t = System.currentTimeMillis();
			while (t+timeout > System.currentTimeMillis())
			{
				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements();
				// "STO INT" replies end in "!\n", "STO n" ends with its own echo, the rest with a line end
				if (rs232.rcvEndsWith(StringX.getLowBytes(dorjfint ? "!\n" : (doudf ? s + "\n" : "\n"))))
				{
					break;
				}
				// Polls every 2 ms for the first 100 ms and every 10 ms after that.
				rs232.sleep(System.currentTimeMillis() - t < 100 ? 2 : 10);
				if (pan_status != null) pan_status.tickle();
			}
			rs232.rcvMergeElements();
			if (rs232.rcvQueueSize() == 0) throw new SerialControlException (-20, errorMessage(SerialControlException.mesgNoResponse, s));
			byte[] rcv = rs232.rcvQueueElementAt(0);
			logRcv(rcv);
			rs232.rcvQueueRemoveElementAt(0);
			String srcv = new String(rcv);
			// CAL expects "CAL DONE", URF expects "DLD OK!", STO INT expects a reply ending in
			// "ULD OK!", and every other command must be echoed back exactly.
			if (docal)
			{
				if (srcv.equals("CAL DONE\n")) return;
			}
			else if (dorjf)
			{
				if (srcv.equals("DLD OK!\n")) return;
			}
			else if (dorjfint)
			{
				if (srcv.endsWith("ULD OK!\n")) return;
			}
			else if (srcv.equals(s + "\n"))
			{
				return;
			}
			if (srcv.equals("ERR\n")) throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, s, srcv));
			throw new SerialControlException (-15, errorMessage(SerialControlException.mesgBadResponse, s, srcv));
		}
	}

	/**
	 * Same send-and-wait pattern as the live branch of send, with state.timeout and a line-end
	 * terminator. Returns the first reply line without its final newline and throws the same error
	 * codes.
	 */
	private String query(String s) throws SerialControlException
	{
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(StringX.getLowBytes(s + "\r"));
		logXmt((s+"\r"));
		long t = System.currentTimeMillis();
		while (t+state.timeout > System.currentTimeMillis())
		{
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvEndsWith(StringX.getLowBytes("\n")))
			{
				break;
			}
			rs232.sleep(System.currentTimeMillis() - t < 100 ? 2 : 10);
			if (pan_status != null) pan_status.tickle();
		}
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() < 1) throw new SerialControlException (-20, errorMessage(SerialControlException.mesgNoResponse, s));
		byte[] rcv = rs232.rcvQueueElementAt(0);
		logRcv(rcv);
		rs232.rcvQueueRemoveElementAt(0);
		String srcv = new String(rcv);
		if (srcv.equals("ERR\n")) throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, s, srcv));
		if (!(srcv.endsWith("\n"))) throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, s, srcv));
		return srcv.substring(0, srcv.length() - 1);
	}

	/**
	 * Formats a register write as "WSR rr vv" in two-digit upper-case hex; every register write in
	 * this class goes through here.
	 */
	private void sendSensor(OutputStream out, int reg, int val) throws SerialControlException
	{
		send(out, "WSR " + IntX.toUpperCaseHex(reg, 2) + " " + IntX.toUpperCaseHex(val, 2));
	}

	/**
	 * Sends "RSR rr" and expects a reply that repeats the command followed by a hex value, e.g.
	 * "RSR 87 2F" gives 0x2F. Only the low 8 bits are returned, and any other reply throws -15.
	 */
	private int querySensor(int reg) throws SerialControlException
	{
		String s = "RSR " + IntX.toUpperCaseHex(reg, 2);
		String reply = query(s);
		try
		{
			if (reply.startsWith(s)) return Integer.parseInt(reply.substring(s.length()).trim(), 0x10) & 0xFF;
		}
		catch (NumberFormatException e)
		{
		}
		throw new SerialControlException (-15, errorMessage(SerialControlException.mesgBadResponse, s, reply));
	}

	/**
	 * With recorded text, scans CR-separated lines, upper-cased, for exactly nine-character "WSR
	 * rr vv" entries. The first line naming reg supplies the value, and reg absent from the text
	 * throws -23.
	 */
	private int querySensor(Object dataStream, int reg) throws SerialControlException
	{
		if (dataStream == null) return querySensor(reg);
		StringTokenizer tokens = new StringTokenizer((String)dataStream, "\r", false);
		while (tokens.hasMoreTokens())
		{
			String s = tokens.nextToken().toUpperCase();
			if (s.startsWith("WSR") && s.length() == 9)
			{
				try
				{
					// Lines with unparsable hex fail the parse and are skipped like non-matching
					// ones.
					if (Integer.parseInt(s.substring(4, 6), 0x10) != reg) continue;
					return Integer.parseInt(s.substring(7, 9), 0x10);
				}
				catch (NumberFormatException e)
				{
				}
			}
		}
		throw new SerialControlException(-23, "Register " + Integer.toString(reg, 0x10) + " value not specified");
	}

	/**
	 * Returns the product of the two exposure factors. Recorded command text gives them in its
	 * first "INT aa bb" line; otherwise registers 0x0F and 0x10 are read.
	 */
	private int queryExposureFactors(Object dataStream) throws SerialControlException
	{
		if (dataStream != null)
		{
			StringTokenizer tokens = new StringTokenizer((String)dataStream, "\r", false);
			while (tokens.hasMoreTokens())
			{
				String s = tokens.nextToken().toUpperCase();
				if (s.startsWith("INT ") && s.length() == 9)
				{
					try
					{
						return Integer.parseInt(s.substring(4, 6), 0x10) * Integer.parseInt(s.substring(7, 9), 0x10);
					}
					catch (NumberFormatException e)
					{
					}
				}
			}
		}
		// Without a parsable "INT aa bb" line, the factors come from registers 0x0F and 0x10,
		// through recorded WSR lines or live reads.
		return querySensor(dataStream, 0x0F) * querySensor(dataStream, 0x10);
	}

	/**
	 * Loads state from recorded commands: registers from their WSR lines, the exposure from its INT
	 * line and the test pattern from a five-character TPG line.
	 */
	protected boolean camDownloadDataStream(byte[] dataStream, CameraState state) throws SerialControlException
	{
		DrsZafiroState cs = (DrsZafiroState)state;

		// The registers are loaded first. The test pattern has no register, so it is taken from
		// the text afterwards, with the last "TPG n" line winning. The method returns true
		// whenever nothing throws.
		camDownloadState(new String(dataStream), state);

		StringTokenizer tokens = new StringTokenizer(new String(dataStream), "\r", false);
		while (tokens.hasMoreTokens())
		{
			String s = tokens.nextToken().toUpperCase();
			if (s.startsWith("TPG") && s.length() == 5)
			{
				cs.testPattern = s.substring(4).equals("1") ? 1 : 0;
			}
		}

		return true;
	}

	/**
	 * A card change only refreshes enabled states. Input changes are read into state first, so the
	 * two reset buttons' values overwrite whatever was read. Each reset then stands in as the
	 * matching input, so muiAction1 handles the change as if that input had been edited.
	 */
	public void muiAction(Object source, Object value, Object which)
	{
		if (source == card)
		{
			setMuiDisable(state);
			return;
		}
		
		if (source instanceof MuiInput)
		{
			getMuiInput(source);
		}

		if (source == btn_postnorm)
		{
			DrsZafiroState cs = (DrsZafiroState)state;
			cs.agcPostGain = 1.0;
			cs.agcPostLevel = 0;
			source = ni_agcPostGain;
		}

		if (source == btn_zoomnorm)
		{
			DrsZafiroState cs = (DrsZafiroState)state;
			cs.zoomHScale = 1.0;
			cs.zoomVScale = 1.0;
			cs.zoomHStart = 0;
			cs.zoomVStart = 0;
			source = ni_zoomHScale;
		}
		
		super.muiAction1(source, value);
	}

	/**
	 * Does nothing when the states are equal. Otherwise it calls copy with newstate and the held
	 * state, then passes the held object, not newstate, to setCameraState.
	 */
	public void setState(DrsZafiroState newstate)
	{
		if (state.equals(newstate))
		{
			return;
		}
		newstate.copy(newstate, state);
		super.setCameraState(state);
	} //setState

	/**
	 * Returns state.clone() instead of the held object, so callers reach the camera only through
	 * setState.
	 */
	public DrsZafiroState getState()
	{
		return (DrsZafiroState)state.clone();
	} //getState
} //DrsZafiroControl
