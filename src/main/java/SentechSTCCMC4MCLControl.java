/*
 * Builds a card-based control panel for a Sentech camera and keeps three things in step: the
 * panel's inputs, a SentechSTCCMC4MCLState, and the camera's registers reached over RS-232. The
 * model name picks one of two register layouts (2M/4M or 200/401) and decides which inputs and
 * list items appear. setStateConstraints repairs settings that depend on one another, and
 * setMuiConstraints derives the exposure range from them. camUploadState writes only the registers
 * whose fields differ from the previous state, and camDownloadState reads the same registers back
 * with query, reversing each encoding. Every write goes through send and send1, which either
 * append a framed packet to an export stream or transmit it and wait for a four-byte
 * acknowledgement.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The is2M/is4M and is200/is401 flags are set once in the constructor and choose between two
 * layouts everywhere below: the AOI registers, the output-mode register (0x29 one byte versus 0xEE
 * two bytes), the HDR encoding and the digital gain step size.
 */
class SentechSTCCMC4MCLControl extends CameraControlRS232 {
	MuiCard card;
	MuiFlip flp_panexp;
	MuiListInput lst_testPattern, lst_videoMode, lst_trigMode,
	lst_trigPolarity, lst_bits, lst_trigcon, lst_exposeStart;
	MuiNumInput ni_aoiN,ni_darkLevel;
	MuiNumInput[] ni_aoiTop, ni_aoiHeight;
	MuiNumInput ni_aoiWidth,ni_aoiLeft,ni_exposure,ni_digitalGain,ni_analogGain;
	MuiOnInput on_expMode;
	MuiNumInput ni_trigDelay;
	MuiListInput lst_output, lst_expUnits;
	MuiListInput lst_hdrMode,lst_ledMode,lst_mirror;
	MuiListInput lst_gradation, lst_pixelClk, lst_spSelect, lst_defectMode;
	MuiNumInput ni_hdrVlow2,ni_hdrVlow3,ni_hdrKnee1,ni_hdrKnee2;
	MuiNumInput[] ni_clrGain;
	MuiOnInput on_longExposure;
	MuiGOnInput gon_ioRW, gon_ioData;
	MuiLabel lab_io, lab_iostate;
	String cameraModel;
	/**
	 * isColor enables the four color-gain inputs and their registers 0x3A to 0x3D; for other
	 * models setStateConstraints forces those gains to zero.
	 */
	boolean isColor = false;
	boolean is2M = false;
	boolean is4M = false;
	boolean is200= false;
	boolean is401= false;
	/**
	 * Per-scan register bases for the 2M/4M layout: scan i's top is written at aoiBaseRegs[i] and
	 * its height at aoiBaseRegs[i]+2, two bytes each, while the 200/401 layout uses 0x90+2i and
	 * 0xA0+2i instead. The table's length of eight also bounds how many scans are written and
	 * read.
	 */
	int aoiBaseRegs[] = {0x24, 0x15, 0x19, 0x40, 0x50, 0x90, 0x94, 0x98};
	/**
	 * The only analog gains accepted: a gain is stored as the nearest entry and sent as its index
	 * shifted left by five, so 1.4 becomes index 2 and register value 0x40.
	 */
	double analogGainList[] = {1.0, 1.2, 1.4, 1.6};
	/**
	 * Never written to; send1 compares it by identity, and passing it sets bit 0 of the packet's
	 * type byte, skips the export path and adds a 10 ms wait after each acknowledgement, which
	 * camEeprom uses for saves.
	 */
	OutputStream osEepromFlag = new ByteArrayOutputStream();

	/**
	 * Builds every input bound to the state's initial values, adds the model-dependent list items,
	 * lays out the cards and, unless flags contains NOSHOWANDTELL, opens the port through
	 * showAndTell.
	 */
	public SentechSTCCMC4MCLControl(MuiInputee muiInputee, SentechSTCCMC4MCLState state,
			SerialControlParms rs232Parms, String classGroup, String cameraModel,
			SerialControl owner, int flags) {
		super(muiInputee, state, classGroup, rs232Parms,
				14525, "", owner);

		this.cameraModel = cameraModel;
		// Model detection is by substring and each test is independent, so a name containing
		// several markers sets several flags; 2M/4M models start with exposure in line periods
		// (0x6c), 200/401 models with exposure enabled, and the state is then adjusted for the
		// model.
		if (cameraModel.indexOf("CMC") >= 0) isColor = true;
		if (cameraModel.indexOf("2M") >= 0) {
			state.expUnits = 0x6c;
			is2M = true;
		}
		if (cameraModel.indexOf("4M") >= 0) {
			state.expUnits = 0x6c;
			is4M = true;
		}
		if (cameraModel.indexOf("401") >= 0) {
			state.expMode = 1;
			is401 = true;
		}
		if (cameraModel.indexOf("200") >= 0) {
			state.expMode = 1;
			is200 = true;
		}
		state.fixFor(cameraModel);

		// The serial settings are fixed here and written into the caller's rs232Parms object
		// before being pushed into pck_rs232parm.
		rs232Parms.baud = 9600;
		rs232Parms.bits = 8;
		rs232Parms.parity = 0x6e;
		rs232Parms.stopbits = 10;
		rs232Parms.flow = 0;
		pck_rs232parm.setParms(rs232Parms);

		MoiFrases f = new MoiFrases(getClass());
		String tip1 = "Identification, as reported by the camera.";
		String tip2 = "Status, as reported by the camera.";
		String tip3 = "See the Sentech camera's manual for more information.";
		String tip4 = "Adjustment of the camera's operating mode.";

		// List values are the raw codes used elsewhere: test pattern codes go to register 0x78
		// unchanged, and Black (0x06) is offered only on 2M/4M models.
		lst_testPattern = new MuiListInput(this, new RefIntVar(state.testPattern),
				f, "Test Pattern", MuiStyle.intWidth, true, 0);
		lst_testPattern.addItem(f, "Disabled", 0x00);
		lst_testPattern.addItem(f, "Gray Scale", 0x01);
		lst_testPattern.addItem(f, "Ramp Wave", 0x02);
		lst_testPattern.addItem(f, "100% White", 0x03);
		lst_testPattern.addItem(f, "White Clip", 0x04);
		lst_testPattern.addItem(f, "Color Bar", 0x05);
		if (is2M || is4M)
			lst_testPattern.addItem(f, "Black", 0x06);
		lst_testPattern.fixVar();
		lst_testPattern.setTip(f, tip4 + "  " + tip3);

		lst_trigPolarity = new MuiListInput(this, new RefIntVar(state.trigPolarity),
				f, "Trigger Polarity", MuiStyle.intWidth, true, 0);
		// 0x70 and 0x6e are the character codes of 'p' and 'n'; camUploadState sets bit 0x40 of
		// register 0x10 for Negative.
		lst_trigPolarity.addItem(f, "Positive", 0x70);
		lst_trigPolarity.addItem(f, "Negative", 0x6e);
		lst_trigPolarity.fixVar();
		lst_trigPolarity.setTip(f, tip4 + "  " + tip3);

		lst_trigMode = new MuiListInput(this, new RefIntVar(state.trigMode),
				f, "Trigger Mode", MuiStyle.intWidth, true, 0);
		// 0x65 is 'e' and 0x70 is 'p'; Pulse Width sets bit 0x20 of register 0x10 and, in Trigger
		// mode, makes setMuiDisable switch off the exposure inputs.
		lst_trigMode.addItem(f, "Edge Preset", 0x65);
		lst_trigMode.addItem(f, "Pulse Width", 0x70);
		lst_trigMode.fixVar();
		lst_trigMode.setTip(f, tip4 + "  " + tip3);

		lst_videoMode = new MuiListInput(this, new RefIntVar(state.videoMode),
				f, "Function Mode", MuiStyle.intWidth, true, 0);
		// Continuous is 'n' (0x6e) and Trigger is 'c' (0x63); setMuiDisable enables the trigger
		// inputs only for 'c', and camUploadState sets bit 0x08 of register 0x11 for 'n'.
		lst_videoMode.addItem(f, "Continuous", 0x6e);
		lst_videoMode.addItem(f, "Trigger", 0x63);
		lst_videoMode.fixVar();
		lst_videoMode.setTip(f, tip4 + "  " + tip3);

		lst_bits = new MuiListInput(this, new RefIntVar(state.bits),
				f, "Video Out", MuiStyle.intWidth, true, 0);
		// 8 Bits sets bit 0x40 of register 0x12; setStateConstraints refuses 10 bits when the
		// output uses eight or more taps.
		lst_bits.addItem(f, "8 Bits", 8);
		lst_bits.addItem(f, "10 Bits", 10);
		lst_bits.fixVar();
		lst_bits.setTip(f, tip4 + "  " + tip3);

		lst_trigcon = new MuiListInput(this, new RefIntVar(state.trigcon),
				f, "Trigger Input", MuiStyle.intWidth, true, 0);
		// Power/IO (0x68) sets bit 0x20 of register 0x12; CC1 leaves it clear.
		lst_trigcon.addItem(f, "CC1", 0x63);
		lst_trigcon.addItem(f, "Power/IO", 0x68);
		lst_trigcon.fixVar();
		lst_trigcon.setTip(f, tip4 + "  " + tip3);

		lst_exposeStart = new MuiListInput(this, new RefIntVar(state.exposeStart),
				f, "Exposure Start", MuiStyle.intWidth, true, 0);
		// H Sync Mode (0x68) sets bit 0x10 of register 0x12; Normal Mode leaves it clear.
		lst_exposeStart.addItem(f, "Normal Mode", 0x6e);
		lst_exposeStart.addItem(f, "H Sync Mode", 0x68);
		lst_exposeStart.fixVar();
		lst_exposeStart.setTip(f, tip4 + "  " + tip3);

		// One top/height pair per possible scan; the spinners step tops by state.MODTOP and
		// heights by state.MODHEIGHT, while setStateConstraints applies the stacking rules that
		// depend on the other scans.
		ni_aoiHeight = new MuiNumInput[state.MAXAOI];
		ni_aoiTop = new MuiNumInput[state.MAXAOI];
		for (int i = 0; i < state.MAXAOI; ++i) {
			ni_aoiTop[i] = new MuiNumInput(this, f,
					"Scan " + (1 + i) + " Top", null, new RefIntVar(state.aoiTop[i]),
					new MoiConstraintLong(0, state.MAXHEIGHT-state.MODTOP), new MoiStrLong(10),
					new MoiIncDecLong(state.MODTOP), MuiStyle.intWidth * 4/8,
					-1069481984);
			ni_aoiHeight[i] = new MuiNumInput(this, f,
					"Height", "Scan "+(1+i)+" Height", new RefIntVar(state.aoiHeight[i]),
					new MoiConstraintLong(state.MODHEIGHT, state.MAXHEIGHT), new MoiStrLong(10),
					new MoiIncDecLong(state.MODHEIGHT), MuiStyle.intWidth*4/8,
					-1069481984);
			ni_aoiTop[i].setTip(f, tip4 + "  " + tip3);
			ni_aoiHeight[i].setTip(f, tip4 + "  " + tip3);
		}

		// Number of active scans, 1 to MAXAOI; scans beyond it are disabled in setMuiDisable and
		// zeroed by setStateConstraints.
		ni_aoiN = new MuiNumInput(this, f,
				"Number of Scans", null, new RefIntVar(state.aoiN),
				new MoiConstraintLong(1, state.MAXAOI), new MoiStrLong(10),
				new MoiIncDecLong(1), MuiStyle.intWidth,
				-1069481984);
		ni_aoiN.setTip(f, tip4 + "  " + tip3);

		lst_output = new MuiListInput(this, new RefIntVar(state.output),
				f, "Output & Taps", MuiStyle.intWidth, true, 0);
		// Output codes pack the readout: the top byte is 0 for full readout, 'b' (0x62) for
		// binning or 's' (0x73) for subsampling. For full readout, bits 8 and up hold the line
		// width (0x00080002 >> 8 = 2048, 0x0007f80a >> 8 = 2040); for the others, the third byte
		// is the factor used as the AOI height step. The low byte is the tap count, and
		// camUploadState maps each code to a four-bit mode number.
		lst_output.addItem(f, "2 Tap x 2048", 0x00080002);
		lst_output.addItem(f, "4 Tap x 2048", 0x00080004);
		lst_output.addItem(f, "8 Tap x 2048", 0x00080008);
		lst_output.addItem(f, "10 Tap x 2040", 0x0007f80a);
		lst_output.addItem(f, "2 Tap x 1024", 0x00040002);
		lst_output.addItem(f, "2 Tap x 512", 0x00020002);
		lst_output.addItem(f, "4 Tap x 1024", 0x00040004);
		// Binning and subsampling choices are listed only for color models.
		if (isColor) {
			lst_output.addItem(f, "2 Tap - 2x2 Bin", 0x62020202);
			lst_output.addItem(f, "4 Tap - 2x2 Bin", 0x62020204);
			lst_output.addItem(f, "2 Tap - 4x4 Bin", 0x62040402);
			lst_output.addItem(f, "1 Tap - 8x8 Bin", 0x62080801);
			lst_output.addItem(f, "2 Tap - 2x2 Subsample", 0x73020202);
			lst_output.addItem(f, "4 Tap - 2x2 Subsample", 0x73020204);
			lst_output.addItem(f, "2 Tap - 4x4 Subsample", 0x73040402);
			lst_output.addItem(f, "1 Tap - 8x8 Subsample", 0x73080801);
		}
		lst_output.fixVar();
		lst_output.setTip(f, tip4 + "  " + tip3);

		lst_mirror = new MuiListInput(this, new RefIntVar(state.mirror),
				f, "Mirror", MuiStyle.intWidth, true, 0);
		// The mirror value is written to bits 4 and 5 of register 0x68 and read back from the same
		// bits.
		lst_mirror.addItem(f, "None", 0);
		lst_mirror.addItem(f, "Horizontal", 1);
		lst_mirror.addItem(f, "Vertical", 2);
		lst_mirror.addItem(f, "Both", 3);
		lst_mirror.fixVar();
		lst_mirror.setTip(f, tip4 + "  " + tip3);

		// Exposure is held in milliseconds, as the line-period conversions in camUploadState and
		// camDownloadState assume; the range given here is replaced by setMuiConstraints once the
		// state is known.
		ni_exposure = new MuiNumInput(this, f,
				"Exposure", null, new RefDblVar(state.exposure),
				new MoiConstraintDblTime(0d, 99999.0),
				new MoiStrDblTime('f', 3, MuiStyle.intWidth, 7, 2, 2),
				new MoiIncDecDbl(1.0), MuiStyle.intWidth,
				-732889088);
		ni_exposure.setTip(f, tip4 + "  " + tip3);

		// Exposure enable: placed on the panel only for 2M/4M models, where 0 makes camUploadState
		// write zero exposure lines; setStateConstraints holds it at 1 on 200/401 models.
		on_expMode = new MuiOnInput(this, new RefIntVar(state.expMode),
				-1, 1, f,
				"Enable", "Enable Exposure", true, true, 48);
		on_expMode.setTip(f, tip4+"  "+tip3);

		// The clamp level is written to register 0x38 unchanged and read back unchanged.
		ni_darkLevel = new MuiNumInput(this, f,
				"Clamp Level", null, new RefIntVar(state.darkLevel),
				new MoiConstraintLong(0, 255), new MoiStrLong(10),
				new MoiIncDecLong(1), MuiStyle.intWidth,
				-732889088);
		ni_darkLevel.setTip(f, tip4 + "  " + tip3);

		// The trigger delay is sent halved to register 0x28, so the range 0 to 510 fits one byte
		// (510 becomes 255) and values round-trip in steps of 2.
		ni_trigDelay = new MuiNumInput(this, f,
				"Trigger Delay", null, new RefDblVar(state.trigDelay),
				new MoiConstraintDblTime(0.0, 510.0),
				new MoiStrDblTime('f', 3, MuiStyle.intWidth, 3, 1, 1),
				new MoiIncDecDbl(1.0), MuiStyle.intWidth,
				-1069481984);
		ni_trigDelay.setTip(f, tip4 + "  " + tip3);

		// The range depends on the model and matches the register steps in camUploadState: on
		// 2M/4M, 4.984 is 1 + 255 × 0.0156235…, the largest one-byte count. A model matching none
		// of the flags gets a null constraint.
		ni_digitalGain = new MuiNumInput(this, f,
				"Digital Gain", null, new RefDblVar(state.digitalGain),
				(is2M || is4M) ? new MoiConstraintDbl(1.0, 4.984) :
					is200 ? new MoiConstraintDbl(1.0, 5.0) :
						is401 ? new MoiConstraintDbl(1.0, 4.0) : null,
						new MoiStrDbl('f', 2, MuiStyle.intWidth),
						new MoiIncDecDbl(1.0), MuiStyle.intWidth,
						-732889088);
		ni_digitalGain.setUnits(f, "x");
		ni_digitalGain.setTip(f, tip4 + "  " + tip3);

		// The constraint spans the first to the last list entry and MoiIncDecDblList steps between
		// entries; setStateConstraints also snaps any other value to the nearest entry.
		ni_analogGain = new MuiNumInput(this, f,
				"Analog Gain", null, new RefDblVar(state.analogGain),
				new MoiConstraintDbl(
						analogGainList[0],
						analogGainList[analogGainList.length-1], 'i',
						analogGainList.length),
				new MoiStrDbl('f', 1, MuiStyle.intWidth),
				new MoiIncDecDblList(analogGainList), MuiStyle.intWidth,
				-732889088);
		ni_analogGain.setUnits(f, "x");
		ni_analogGain.setTip(f, tip4 + "  " + tip3);

		lst_gradation = new MuiListInput(this, new RefIntVar(state.gradation),
				f, "Gradation", MuiStyle.intWidth, true, 0);
		// The gradation code 0 to 9 is written to register 0x79 and read back from its low four
		// bits.
		lst_gradation.addItem(f, "None", 0);
		lst_gradation.addItem(f, "9 Bit", 1);
		lst_gradation.addItem(f, "8 Bit", 2);
		lst_gradation.addItem(f, "7 Bit", 3);
		lst_gradation.addItem(f, "6 Bit", 4);
		lst_gradation.addItem(f, "5 Bit", 5);
		lst_gradation.addItem(f, "4 Bit", 6);
		lst_gradation.addItem(f, "3 Bit", 7);
		lst_gradation.addItem(f, "2 Bit", 8);
		lst_gradation.addItem(f, "1 Bit", 9);
		lst_gradation.fixVar();
		lst_gradation.setTip(f, tip4 + "  " + tip3);

		// HDR codes 3 and 4 mean the two- and three-slope modes on every model, which is what
		// setMuiDisable tests with >= 3 and >= 4; codes 1 and 2 exist only on 2M/4M.
		lst_hdrMode = new MuiListInput(this, new RefIntVar(state.hdrMode),
				f, "H.D.R. Mode", MuiStyle.intWidth, true, 0);
		lst_hdrMode.addItem(f, "Disabled", 0);
		if (is2M|is4M) {
			lst_hdrMode.addItem(f, "Pattern 1", 1);
			lst_hdrMode.addItem(f, "Pattern 2", 2);
			lst_hdrMode.addItem(f, "Custom 2 Slope", 3);
			lst_hdrMode.addItem(f, "Custom 3 Slope", 4);
		}
		if (is200 | is401) {
			lst_hdrMode.addItem(f, "2 Slope", 3);
			lst_hdrMode.addItem(f, "3 Slope", 4);
		}
		lst_hdrMode.fixVar();
		lst_hdrMode.setTip(f, tip4 + "  " + tip3);

		// AOI left steps by 128 because camUploadState packs aoiLeft/128 into bits 4 to 7 of the
		// 2M/4M output-mode register.
		ni_aoiLeft = new MuiNumInput(this, f,
				"AOI Left", null, new RefIntVar(state.aoiLeft),
				new MoiConstraintLongMod(0, state.MAXWIDTH, 128), new MoiStrLong(10),
				new MoiIncDecLong(128), MuiStyle.intWidth,
				-1069481984);
		ni_aoiLeft.setTip(f, tip4 + "  " + tip3);

		lst_ledMode = new MuiListInput(this, new RefIntVar(state.ledMode),
				f, "LED. Mode", MuiStyle.intWidth, true, 0);
		// Enabled is 1, but camUploadState writes ledMode ^ 1 to register 0xD9, so the register
		// holds 0 while the LED is enabled.
		lst_ledMode.addItem(f, "Enabled", 1);
		lst_ledMode.addItem(f, "Disabled", 0);
		lst_ledMode.fixVar();
		lst_ledMode.setTip(f, tip4 + "  " + tip3);

		ni_hdrVlow2 = new MuiNumInput(this, f,
				"H.D.R Vlow 2", null, new RefIntVar(state.hdrVlow2),
				new MoiConstraintLong(0, 255), new MoiStrLong(10),
				new MoiIncDecLong(1), MuiStyle.intWidth,
				-1069481984);
		ni_hdrVlow2.setTip(f, tip4 + "  " + tip3);

		ni_hdrVlow3 = new MuiNumInput(this, f,
				"H.D.R Vlow 3", null, new RefIntVar(state.hdrVlow3),
				new MoiConstraintLong(0, 255), new MoiStrLong(10),
				new MoiIncDecLong(1), MuiStyle.intWidth,
				-1069481984);
		ni_hdrVlow3.setTip(f, tip4 + "  " + tip3);

		// Knee values are percentages from 0 to 100, written as single bytes to registers 0x57 and
		// 0x56.
		ni_hdrKnee2 = new MuiNumInput(this, f,
				"H.D.R Knee 2", null, new RefIntVar(state.hdrKnee2),
				new MoiConstraintLong(0, 100), new MoiStrLong(10),
				new MoiIncDecLong(1), MuiStyle.intWidth,
				-1069481984);
		ni_hdrKnee2.setTip(f, tip4 + "  " + tip3);
		ni_hdrKnee2.setUnits(f, "%");

		ni_hdrKnee1 = new MuiNumInput(this, f,
				"H.D.R Knee 1", null, new RefIntVar(state.hdrKnee1),
				new MoiConstraintLong(0, 100), new MoiStrLong(10),
				new MoiIncDecLong(1), MuiStyle.intWidth,
				-1069481984);
		ni_hdrKnee1.setTip(f, tip4 + "  " + tip3);
		ni_hdrKnee1.setUnits(f, "%");

		// With long exposure off, setMuiConstraints caps exposure at the total scan height in line
		// periods; with it on, the cap is the largest three-byte line count.
		on_longExposure = new MuiOnInput(this, new RefIntVar(state.longExposure),
				-1, 1, f, "Long Exposure Mode",
				true, true, 48);
		on_longExposure.setTip(f, tip4+"  "+tip3);

		// The color gains are ordered R, B, Gr, Gb to match registers 0x3A to 0x3D in
		// camUploadState.
		ni_clrGain = new MuiNumInput[4];
		String[] clrGainName = {"R Gain", "B Gain", "Gr Gain", "Gb Gain"};
		for (int i = 0; i < ni_clrGain.length; ++i) {
			ni_clrGain[i] = new MuiNumInput(this, f, clrGainName[i],
					null, new RefIntVar(state.clrGain[i]),
					new MoiConstraintLong(0, 255), new MoiStrLong(10),
					new MoiIncDecLong(1), MuiStyle.intWidth,
					-1069481984);
			ni_clrGain[i].setTip(f, tip4 + "  "+ tip3);
		}

		lst_pixelClk = new MuiListInput(this, new RefIntVar(state.pixelClk),
				f, "Pixel Clock", MuiStyle.intWidth, true, 0);
		// Pixel clock values are tenths of a megahertz (850 is 85.0 MHz), which infoClockPeriod
		// relies on; the 80.0 and 40.0 MHz rates on 2M/4M are tied to the 10-tap output by
		// setStateConstraints.
		if (is2M || is4M) {
			lst_pixelClk.addItem(f, "85.0 MHz", 850);
			lst_pixelClk.addItem(f, "80.0 MHz", 800);
			lst_pixelClk.addItem(f, "42.5 MHz", 425);
			lst_pixelClk.addItem(f, "40.0 MHz", 400);
		}
		if (is200 || is401) {
			lst_pixelClk.addItem(f, "85.0 MHz", 850);
			lst_pixelClk.addItem(f, "42.5 MHz", 425);
		}
		lst_pixelClk.fixVar();
		lst_pixelClk.setTip(f, tip4+"  "+tip3);

		// Only selection 1 makes the four SP lines configurable; setMuiDisable enables the I/O
		// direction and state groups only for it.
		lst_spSelect = new MuiListInput(this, new RefIntVar(state.spSelect),
				f, "IO Signal Selection", MuiStyle.intWidth, true, 32);
		lst_spSelect.addItem(f, "FLT_TRG/LVAL/FVAL/TRG_IN", 0);
		lst_spSelect.addItem(f, "IO_SP1/IO_SP2/IO_SP3/IO_SP4", 1);
		lst_spSelect.addItem(f, "CC1/T_EXP1/FRAME_REQ/HIGH_EXP", 2);
		lst_spSelect.addItem(f, "CC1/T_EXP1/FRAME_REQ/FVAL", 3);
		lst_spSelect.fixVar();
		lst_spSelect.setTip(f, tip4+"  "+tip3);

		// Each SP line gets one bit (SP 1 = 1 up to SP 4 = 8). Its two items pass value 0 or that
		// bit with the bit as mask, and camUploadState sends ioRW in the high nibble of register
		// 0xF1.
		gon_ioRW = new MuiGOnInput(this, new RefIntVar(state.ioRW), true,
				131120);
		gon_ioRW.addItem(f, "SP 1:", "SP 1: Input", 0, 1, true);
		gon_ioRW.addItem(f, "", "SP 1: Output", 1, 1, true);

		gon_ioRW.addItem(f, "SP 2:", "SP 2: Input", 0, 2, true);
		gon_ioRW.addItem(f, "", "SP 2: Output", 2, 2, true);

		gon_ioRW.addItem(f, "SP 3:", "SP 3: Input", 0, 4, true);
		gon_ioRW.addItem(f, "", "SP 3: Output", 4, 4, true);

		gon_ioRW.addItem(f, "SP 4:", "SP 4: Input", 0, 8, true);
		gon_ioRW.addItem(f, "", "SP 4: Output", 8, 8, true);

		gon_ioRW.setTip(f, tip4+"  "+tip3);


		// ioData uses the same per-line bits for the line levels and fills the low nibble of
		// register 0xF1.
		gon_ioData = new MuiGOnInput(this, new RefIntVar(state.ioData), true,
				131120);
		gon_ioData.addItem(f, "", "SP 1: State High", 1, 1, true);
		gon_ioData.addItem(f, "", "SP 1: State Low", 0, 1, true);

		gon_ioData.addItem(f, "", "SP 2: State High", 2, 2, true);
		gon_ioData.addItem(f, "", "SP 2: State Low", 0, 2, true);

		gon_ioData.addItem(f, "", "SP 3: State High", 4, 4, true);
		gon_ioData.addItem(f, "", "SP 3: State Low", 0, 4, true);

		gon_ioData.addItem(f, "", "SP 4: State High", 8, 8, true);
		gon_ioData.addItem(f, "", "SP 4: State Low", 0, 8, true);
		gon_ioData.setTip(f, tip4+"  "+tip3);

		// Only slot 0 of the inherited EEPROM and preset button arrays is filled here; camEeprom
		// and camPreset handle what these buttons trigger.
		btn_saveEeprom[0] = new CamSaveEepromButton(0, this, f,
				"Save Settings", 0, 64);

		btn_loadEeprom[0] = new CamLoadEepromButton(0, this, f,
				"Load Settings", 0, 64);

		btn_loadEeprom[0].setTip(f, tip4+"  "+tip3);
		btn_saveEeprom[0].setTip(f, tip4+"  "+tip3);

		// Bound to a fresh RefIntVar(0) rather than a state field, so getMuiInput and setMuiInput
		// never touch it.
		on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0),
				-1, 1, f,
				"Unlock Saves", true, true, 48);
		on_saveEepromEnable.setTip(f, "A write-protect for the "
				+ "Save Power-up Settings button, preventing unintentional modification of "
				+ "previously saved settings.");

		lab_io = new MuiLabel(f, "Input / Output",
				MuiStyle.labelFont());
		lab_iostate = new MuiLabel(f, "State =0 / =1",
				MuiStyle.labelFont());

		btn_camPresets[0] = new CamPresetsButton(0, this, f,
				"Load Factory Defaults");
		btn_camPresets[0].setTip(f, tip4+"  "+tip3);

		lst_defectMode = new MuiListInput(this, new RefIntVar(state.defectMode),
				f, "Correction",
				MuiStyle.intWidth, true, 0);
		lst_defectMode.addItem(f, "Disable", 0);
		lst_defectMode.addItem(f, "Defect Correct", 1);
		lst_defectMode.addItem(f, "Dfect Highlight", 2);
		lst_defectMode.fixVar();
		lst_defectMode.setTip(f, tip4 + "  " + tip3);

		lst_expUnits = new MuiListInput(this, new RefIntVar(state.expUnits),
				f, "Exp. Granularity", MuiStyle.intWidth, true, 0);
		lst_expUnits.addItem(f, "Line Periods", 0x6c);
		lst_expUnits.addItem(f, "\u00B5Seconds", 0x75);
		lst_expUnits.fixVar();
		lst_expUnits.setTip(f, tip4 + "  " + tip3);

		// The order matters: the state is first filled from the inputs, then the exposure range is
		// derived from it, then the cross-field rules repair it.
		getMuiInput(state, null);
		setMuiConstraints(null, state);
		setStateConstraints(null, state);

		// Each panel stacks its inputs in a single column using RELATIVE rows; inputs that apply
		// to one model family only are added under that family's flag.
		MuiPanel banner1 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(banner1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(banner1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(banner1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_retries);
		AwtX.gridBagAdd(banner1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_logging,
				MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(banner1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_exportCommands,
				MuiStyle.getScaledVerticalInsets(25));

		MuiPanel expPanel = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(expPanel, 1, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_exposure);
		// The exposure enable is placed on the panel only for 2M/4M models, the only family whose
		// upload reads expMode.
		if(is2M | is4M)AwtX.gridBagAdd(expPanel, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_expMode);
		AwtX.gridBagAdd(expPanel, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, 
				GridBagConstraints.HORIZONTAL,
				ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(expPanel, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, on_longExposure);

		MuiPanel panGain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_analogGain);
		AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_digitalGain);
		AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, 
				GridBagConstraints.HORIZONTAL,
				ni_digitalGain.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_darkLevel);
		AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, 
				GridBagConstraints.HORIZONTAL,
				ni_darkLevel.getScrollPot(), new Insets(0, 0, 0, 0));

		MuiPanel panClrGain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panClrGain, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_clrGain[0]);
		AwtX.gridBagAdd(panClrGain, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_clrGain[1]);
		AwtX.gridBagAdd(panClrGain, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_clrGain[2]);
		AwtX.gridBagAdd(panClrGain, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_clrGain[3]);

		MuiPanel panMode = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_videoMode);
		AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_trigPolarity);
		AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_trigDelay);
		AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_trigMode);
		AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_trigcon);
		AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_exposeStart);

		MuiPanel panData = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panData, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_output);
		AwtX.gridBagAdd(panData, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_pixelClk);
		AwtX.gridBagAdd(panData, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_bits);

		MuiPanel panAoi = new MuiPanel(new GridBagLayout());
		// AOI left is placed on the panel only for 2M/4M models, whose output register carries it.
		if(is2M | is4M)AwtX.gridBagAdd(panAoi, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_aoiLeft);
		AwtX.gridBagAdd(panAoi, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_aoiN);
		for (int i = 0; i < ni_aoiTop.length; ++i) {
			AwtX.gridBagAdd(panAoi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_aoiTop[i],
					MuiStyle.getScaledVerticalInsets(50));
			AwtX.gridBagAdd(panAoi, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_aoiHeight[i],
					MuiStyle.getScaledVerticalInsets(50));
		}

		MuiPanel panHdr = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panHdr, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_hdrMode);
		AwtX.gridBagAdd(panHdr, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_hdrVlow2);
		AwtX.gridBagAdd(panHdr, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_hdrVlow3);
		AwtX.gridBagAdd(panHdr, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_hdrKnee1);
		AwtX.gridBagAdd(panHdr, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_hdrKnee2);

		MuiPanel panIo = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panIo, 0, GridBagConstraints.RELATIVE, 4, 1, GridBagConstraints.EAST, lst_spSelect);
		AwtX.gridBagAdd(panIo, 0, GridBagConstraints.RELATIVE, 4, 1, GridBagConstraints.EAST, new Label(""));
		AwtX.gridBagAdd(panIo, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER, lab_io);
		AwtX.gridBagAdd(panIo, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER, lab_iostate);
		AwtX.gridBagAdd(panIo, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER, gon_ioRW,
				MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panIo, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER, gon_ioData,
				MuiStyle.getScaledVerticalInsets(50));

		MuiPanel panEeprom = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panEeprom, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
				GridBagConstraints.HORIZONTAL, btn_loadEeprom[0]);
		AwtX.gridBagAdd(panEeprom, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
				GridBagConstraints.HORIZONTAL, btn_saveEeprom[0]);
		AwtX.gridBagAdd(panEeprom, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, 
				GridBagConstraints.NONE, on_saveEepromEnable);
		// Factory presets are offered only on 200/401 models, matching the extra register write in
		// camPreset.
		if(is200 | is401)AwtX.gridBagAdd(panEeprom, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
				GridBagConstraints.HORIZONTAL, btn_camPresets[0],
				MuiStyle.getScaledVerticalInsets());

		MuiPanel panMisc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panMisc, 0, GridBagConstraints.RELATIVE, 3, 1, GridBagConstraints.EAST, lst_testPattern);
		if (is2M || is4M)
			AwtX.gridBagAdd(panMisc, 0, GridBagConstraints.RELATIVE, 3, 1, GridBagConstraints.EAST, lst_ledMode);
		AwtX.gridBagAdd(panMisc, 0, GridBagConstraints.RELATIVE, 3, 1, GridBagConstraints.EAST, lst_gradation);
		AwtX.gridBagAdd(panMisc, 0, GridBagConstraints.RELATIVE, 3, 1, GridBagConstraints.EAST, lst_mirror);
		if(is200 | is401) {
			AwtX.gridBagAdd(panMisc, 0, GridBagConstraints.RELATIVE, 3, 1, GridBagConstraints.EAST, lst_defectMode);
			AwtX.gridBagAdd(panMisc, 0, GridBagConstraints.RELATIVE, 3, 1, GridBagConstraints.EAST, lst_expUnits);
		}

		gon_ioRW.setLayout(new GridLayout(0,2));
		gon_ioData.setLayout(new GridLayout(0,2));
		// Card 0 is "Port": harvestCameraSettings starts at index 1, and showAndTell and
		// setMuiDisable test for that name to decide whether the exposure box is shown.
		card = new MuiCard(this, 0x00090000);
		card.addCard(f, "Port", "CamPort", "Communication", banner1);
		card.addCard(f, "Gain", "CamGain", "Gain & Clamp", panGain);
		card.addCard(f, "Gain2", "CamGain2", "Color Gain", panClrGain);
		card.addCard(f, "Mode", "CamMode", "Mode", panMode);
		card.addCard(f, "Data", "CamData", "Data", panData);
		card.addCard(f, "Aoi", "CamAOI", "Area of Interest", new MuiScrollPanel(panAoi, 0, 3));
		card.addCard(f, "H.D.R.", "CamHDR", "High Dynamic Range", panHdr);
		if(is2M | is4M)
			card.addCard(f, "I/O", "CamIO", "I/O", panIo);
		card.addCard(f, "EEPROM", "CamEEPROM", "EEPROM", panEeprom);
		card.addCard(f, "Misc", "CamMisc", "Miscellaneous", panMisc);

		// flp_panexp shows either an empty panel (false) or the exposure box (true); showAndTell
		// and setMuiDisable switch between them.
		flp_panexp = new MuiFlip();
		MuiPanel p1 = new MuiPanel();
		flp_panexp.addFlip(false, p1);
		MuiBox1 panExp1 = new MuiBox1(f, "Exposure", expPanel,
				3407872, 1/2d);
		flp_panexp.addFlip(true, panExp1);
		
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.CENTER, flp_panexp);
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status,
				3407872));

		if ((flags & NOSHOWANDTELL) == 0) showAndTell();
	}

	/**
	 * Refreshes enabling, opens the serial channel, and if the channel is open or offline while
	 * the Port card is current, moves to the Gain card and reveals the exposure box. An
	 * IllegalArgumentException from the card calls leaves the view as it was.
	 */
	public void showAndTell() {
		setMuiDisable(state);	
		rs232open(true);
		try {
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
				card.setCard("Gain"); 
				flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException ex) {}

	}	

	/**
	 * Snapshots the exposure box, then cards 1, 2 and so on until getCardComponent throws
	 * IllegalArgumentException, which is the loop's only exit; card 0 (Port) and on_expMode are
	 * left out of the snapshot.
	 */
	protected void harvestCameraSettings(RefString rs, Object[] params) {
		Component ignoreCrap[] = {on_expMode};
		snapSettings(rs, params, flp_panexp, ignoreCrap);
		try {
			int i = 1;
			while (true) {
				snapSettings(rs, params, card.getCardComponent(i), ignoreCrap);
				++i;
			}
		} catch (IllegalArgumentException ex) {}
	}

	protected void camPreset(OutputStream os,
			CameraState state, int cameraType)
					throws SerialControlException {
		SentechSTCCMC4MCLState s = (SentechSTCCMC4MCLState) state;
		// On 200/401 models, 0xaa is written to register 0x81 before the inherited preset handling
		// runs.
		if(is200 | is401) send(os, 0x81,  1, 0xaa);
		super.camPreset(os, state, cameraType);
	}

	protected void setMuiDisable(CameraState state) {
		SentechSTCCMC4MCLState s = (SentechSTCCMC4MCLState) state;
		boolean isopen = isChannelOpenOrOffline();
		boolean isconnected = isChannelOpen();

		lst_testPattern.setActive(isopen, 0);
		lst_videoMode.setActive(isopen, 0);
		// The trigger settings are active only in Trigger mode, whose code is 'c' (0x63).
		lst_trigPolarity.setActive(isopen && (s.videoMode == 'c'), 0);
		lst_trigMode.setActive(isopen && (s.videoMode == 'c'), 0);
		lst_trigcon.setActive(isopen && (s.videoMode == 'c'), 0);
		ni_trigDelay.setActive(isopen && (s.videoMode == 'c'), 0);
		lst_exposeStart.setActive(isopen && (s.videoMode == 'c'), 0);
		lst_pixelClk.setActive(isopen, 0);
		lst_spSelect.setActive(isopen, 0);
		lst_bits.setActive(isopen, 0);
		lst_hdrMode.setActive(isopen, 0);
		lst_ledMode.setActive(isopen, 0);
		lst_output.setActive(isopen, 0);
		lst_mirror.setActive(isopen, 0);
		// The I/O groups need selection 1; each line's High/Low items are active only while its
		// ioRW bit marks that line as an output. For example, ioRW 0x5 enables the state items of
		// SP 1 and SP 3.
		gon_ioRW.setActive(isopen && (s.spSelect == 1), 0);
		gon_ioData.setActive1(1, 1, isopen && (s.spSelect == 1) &&
				((s.ioRW & 1) != 0));
		gon_ioData.setActive1(2, 2, isopen && (s.spSelect == 1) &&
				((s.ioRW & 2) != 0));
		gon_ioData.setActive1(4, 4, isopen && (s.spSelect == 1) &&
				((s.ioRW & 4) != 0));
		gon_ioData.setActive1(8, 8, isopen && (s.spSelect == 1) &&
				((s.ioRW & 8) != 0));
		gon_ioData.setActive1(0, 1, isopen && (s.spSelect == 1) &&
				((s.ioRW & 1) != 0));
		gon_ioData.setActive1(0, 2, isopen && (s.spSelect == 1) &&
				((s.ioRW & 2) != 0));
		gon_ioData.setActive1(0, 4, isopen && (s.spSelect == 1) &&
				((s.ioRW & 4) != 0));
		gon_ioData.setActive1(0, 8, isopen && (s.spSelect == 1) &&
				((s.ioRW & 8) != 0));
		lst_gradation.setActive(isopen, 0);
		lst_defectMode.setActive(isopen, 0);

		// varyMode is true only for 2M/4M full-readout codes whose width (output >> 8) equals
		// neither s.MAXWIDTH nor s.MAXWIDTH10; binning and subsampling codes leave AOI left
		// disabled.
		boolean varyMode = false;
		if (is2M | is4M) {
			if ((s.output >> 24) == 0) {
				int pixWidth = s.output >> 8;
				varyMode = !(pixWidth == s.MAXWIDTH || pixWidth ==  s.MAXWIDTH10);
			} else if (s.output >> 24 == 'b' || s.output >> 24 == 's'){
				varyMode = false; //because the camera is in vary pixel/tap mode.
			}
		}
		ni_aoiLeft.setActive(isopen && varyMode, 0);
		// Vlow2 and Knee1 apply from the two-slope code 3 upward, while Vlow3 and Knee2 apply only
		// to the three-slope code 4.
		ni_hdrVlow2.setActive(isopen && (s.hdrMode >= 3), 0);
		ni_hdrVlow3.setActive(isopen && (s.hdrMode >= 4), 0);
		ni_hdrKnee1.setActive(isopen && (s.hdrMode >= 3), 0);
		ni_hdrKnee2.setActive(isopen && (s.hdrMode >= 4), 0);
		ni_aoiN.setActive(isopen, 0);
		ni_darkLevel.setActive(isopen, 0);
		ni_digitalGain.setActive(isopen, 0);
		ni_analogGain.setActive(isopen, 0);
		ni_clrGain[0].setActive(isopen && isColor, 0);
		ni_clrGain[1].setActive(isopen && isColor, 0);
		ni_clrGain[2].setActive(isopen && isColor, 0);
		ni_clrGain[3].setActive(isopen && isColor, 0);

		// Scan i (counted from 0) is editable only while aoiN is at least i+1, so aoiN 3 enables
		// scans 0, 1 and 2.
		for (int i = 0; i < ni_aoiHeight.length; ++i) {
			ni_aoiHeight[i].setActive(isopen && (s.aoiN >= i+1), 0);
			ni_aoiTop[i].setActive(isopen && (s.aoiN >= i+1), 0);
		}
		// The exposure inputs need Continuous mode or a trigger mode other than Pulse Width;
		// exposure and long exposure additionally need expMode 1.
		ni_exposure.setActive(isopen && (s.videoMode=='n' || s.trigMode != 'p') && (s.expMode==1), 0);
		on_longExposure.setActive(isopen && (s.videoMode == 'n' || s.trigMode != 'p') && (s.expMode == 1), 0);
		on_expMode.setActive(isopen && (s.videoMode=='n' || s.trigMode != 'p') , 0);
		lab_io.setActive(isopen && (s.spSelect == 1), 0);
		lab_iostate.setActive(isopen && (s.spSelect == 1), 0);
		lst_expUnits.setActive(isopen, 0);

		// Hides the exposure box while the Port card is showing.
		try {flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		} catch (IllegalArgumentException e) {}

		super.setMuiDisable(state);
	}

	/**This routine 'pulls' constraint parameters from the CameraState and 'pushes'
	   them into the UI controls.
		*/
	protected void setMuiConstraints(Object source, CameraState state) {
		SentechSTCCMC4MCLState s = (SentechSTCCMC4MCLState) state;

		// Sums all scan heights to get the frame height in lines; scans beyond aoiN add nothing
		// once setStateConstraints has zeroed them.
		int aoiHeight = 0;
		for (int k = 0; k < s.aoiHeight.length; ++k)
			aoiHeight += s.aoiHeight[k];

		// Exposure bounds in milliseconds run from one line period to 16777215 (0xFFFFFF, the
		// largest three-byte value of register 0x20) line periods, plus the model's offset.
		// Example: 2M with code 0x00080008 at 850 has a line period of 258/85 ≈ 3.035 µs, so
		// minExp ≈ 0.003 ms, and with long exposure off and 2048 rows in total, maxExp ≈ 6.216 ms.
		double linePeriod = infoLinePeriod(s);
		double minExp = 1.0 * linePeriod/1000.0 +
				infoExposureOffset(s);
		double maxExp = 16777215.0 * linePeriod/1000.0 +
				infoExposureOffset(s);
		if (s.longExposure == 0) maxExp = aoiHeight * linePeriod/1000.0 +
				infoExposureOffset(s);

		// With microsecond granularity the register counts microseconds, so the bounds become
		// infoExposureMinimum and 16777215 µs = 16777.215 ms; without long exposure the cap is the
		// frame time with no offset added.
		if (s.expUnits == 0x75) {
			minExp = infoExposureMinimum(s);
			maxExp = 16777.215;
			if (s.longExposure == 0) maxExp = aoiHeight * linePeriod/1000.0;
		}

		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minExp, maxExp));
		// The state value is clamped to the same range so it agrees with what the input will
		// accept.
		s.exposure = Math.min(maxExp, Math.max(minExp, s.exposure));
		super.setMuiConstraints(source, state);
	}

	/**This routine 'pulls' sometimes repaired parameters from the CameraState.  */
	protected void setStateConstraints(Object source, CameraState state) {
		SentechSTCCMC4MCLState s = (SentechSTCCMC4MCLState) state;

		//Make sure crap that comes in for a MC does not make any trouble!
		if (!isColor) s.clrGain[3] = s.clrGain[2] =
				s.clrGain[1] = s.clrGain[0] = 0;

		// Each family has one pinned field: 2M/4M always use line-period granularity, and 200/401
		// always have exposure enabled.
		if(is2M | is4M)s.expUnits = 0x6c;
		if(is200 | is401)s.expMode = 1;

		//Enforce pixel clock selection consistency with width-of-scan.
		if (is2M || is4M) {
			// The half rates are folded into their full rates before the pairing rules below,
			// which tie the 10-tap code (0x0007f80a) to 80.0 MHz and every other code to 85.0 MHz.
			// When the pixel-clock list caused the change, the output follows the clock (80.0 MHz
			// selects 10-tap, and 85.0 MHz selects 8 Tap x 2048 if 10-tap was set); otherwise the
			// clock follows the output.
			if (s.pixelClk == 400) s.pixelClk = 800;
			if (s.pixelClk == 425) s.pixelClk = 850;

			//always get you to normal mode if in multiline mode...
			if (((s.pixelClk == 800) || (s.pixelClk == 400))
					&& (s.output != 0x0007f80a)) {
				if (source == lst_pixelClk) {
					s.output = 0x0007f80a;
				} else {
					s.pixelClk = (s.pixelClk == 400 ? 425 : 850);
				}
			}
			if ((s.output == 0x0007f80a)
					&& ((s.pixelClk == 850) || (s.pixelClk == 425))) {
				if (source == lst_pixelClk) {
					s.output = 0x00080008;
				} else {
					s.pixelClk = (s.pixelClk == 425 ? 400 : 800);
				}
			}
		}

		//AOI rules: the left edge is only free when a reduced width is selected.
		int constraintMod = 1;
		int constraintWidth = 1;
		// AOI left is kept only for full-readout widths other than MAXWIDTH and MAXWIDTH10,
		// clamped so that left plus width stays within MAXWIDTH; otherwise it is forced to 0.
		// Binning and subsampling codes also set the vertical step constraintMod to their third
		// byte, so 0x62040402 gives 4.
		if ((s.output >> 24) == 0) {
			int pixWidth = s.output >> 8;
			if (!(pixWidth == s.MAXWIDTH || pixWidth == s.MAXWIDTH10)) {
				s.aoiLeft = Math.max(0, Math.min(s.MAXWIDTH-pixWidth, s.aoiLeft));
			} else {
				s.aoiLeft = 0;
			}
		} else if (s.output >> 24 == 'b' || s.output >> 24 == 's'){
			int taps = (s.output & 0x0000ff00) >> 8;
			constraintMod = (s.output & 0x00ff0000) >> 16;
			s.aoiLeft = 0; //if vary pixel mode is chosen the AOI is defined by the system.
		}

		// Two passes: the first pass resolves an overflow only on the edge whose input is source,
		// and the second pass applies both overflow corrections to every scan whatever the source.
		for (int pass = 0; pass < 2; ++pass) {
			int ye = 0;
			for (int i = 0; i < s.aoiHeight.length; ++i) {
				// Scans at or beyond aoiN are zeroed; camDownloadState rebuilds aoiN by counting
				// non-zero heights.
				if (i >= s.aoiN) {
					//Unused modules should have values 0 ... always!
					s.aoiHeight[i] = 0;
					s.aoiTop[i] = 0;
				} else if (s.aoiN == 1) {
					s.aoiHeight[i] = constraintMod * (s.aoiHeight[i]/constraintMod);
					s.aoiHeight[i] = Math.min(s.MAXHEIGHT, Math.max(s.aoiHeight[i], constraintMod));
					s.aoiTop[i] = constraintMod * (s.aoiTop[i]/constraintMod);
					s.aoiTop[i] = Math.max(0, Math.min(s.aoiTop[i], s.MAXHEIGHT - constraintMod));

					if ((source == ni_aoiTop[i] || pass > 0) &&
							(s.aoiTop[i] + s.aoiHeight[i]) > s.MAXHEIGHT)
						s.aoiHeight[i] = s.MAXHEIGHT - s.aoiTop[i];
					if ((source == ni_aoiHeight[i] || pass > 0) &&
							(s.aoiTop[i] + s.aoiHeight[i]) > s.MAXHEIGHT)
						s.aoiTop[i] = s.MAXHEIGHT - s.aoiHeight[i];
				} else {
					// Several scans are stacked without overlap: scan i starts at or after the end
					// ye of scan i−1, and constraintMod rows are reserved for each later scan.
					// Example with MAXHEIGHT 1000, constraintMod 1 and aoiN 2: scan 0 at top 0
					// with height 1000 is cut to 999, so scan 1 must start at 999 and gets height
					// 1.
					int yMax = s.MAXHEIGHT - constraintMod * (s.aoiN - (i + 1));
					int yMin = ye + 0;
					int mHeight = s.MAXHEIGHT - constraintMod * (s.aoiN - i);

					s.aoiTop[i] = constraintMod * (s.aoiTop[i]/constraintMod);
					s.aoiTop[i] = Math.min(s.aoiTop[i], mHeight);
					s.aoiTop[i] = Math.max(s.aoiTop[i], yMin);

					s.aoiHeight[i] = constraintMod * (s.aoiHeight[i]/constraintMod);
					s.aoiHeight[i] = Math.max(s.aoiHeight[i], constraintMod);
					s.aoiHeight[i] = Math.min(s.aoiHeight[i], yMax-yMin);

					if ((source == ni_aoiHeight[i] || pass > 0) &&
							(s.aoiTop[i] + s.aoiHeight[i]) > yMin + (yMax-yMin)) {
						s.aoiTop[i] = (yMin + (yMax - yMin)) - s.aoiHeight[i];
					}
					if ((source == ni_aoiTop[i] || pass > 0) &&
							(s.aoiTop[i] + s.aoiHeight[i]) > yMin + (yMax-yMin)) {
						s.aoiHeight[i] = (yMin + (yMax - yMin)) - s.aoiTop[i];
					}
					ye = s.aoiTop[i] + s.aoiHeight[i];
				}
			}
		}

		//This consistency check relates taps and bits of resolution.
		if (s.bits == 10 && (s.output & 0xff) >= 8) {
			if (source == lst_output) {
				s.bits = 8;
			} else {
				s.output = 0x00080004;
			}
		}


		// Snaps the analog gain to the nearest allowed value; for example, 1.33 becomes 1.4.
		int index = DoubleX.indexOfNearestElement(s.analogGain, analogGainList);
		s.analogGain = analogGainList[index];

		super.setStateConstraints(source, s);
	}

	//'l' reads the settings saved in the camera's EEPROM, 's' writes the current settings there.
	protected int camEeprom(OutputStream os, CameraState state, int action, int index)
	throws SerialControlException {
		SentechSTCCMC4MCLState s = (SentechSTCCMC4MCLState) state;
		// Loading reads every register with the stay-in-camera flag set. Saving writes the whole
		// state (a null oldstate) through osEepromFlag, so each packet carries the save flag. Both
		// then pass to the inherited handling, and the method always returns 0.
		if (action == 'l') camDownloadState(true, s);
		if (action == 's') camUploadState(osEepromFlag, s, null);
		super.camEeprom(os, s, action, index);
		return 0;
	}

	protected void getMuiInput(CameraState state, Object source) {
		SentechSTCCMC4MCLState s = (SentechSTCCMC4MCLState) state;
		// Copies every bound input variable into the state, the reverse of setMuiInput; the unlock
		// switch is not part of the state and is not copied.
		s.aoiN = ((RefInt) ni_aoiN.getTheVar()).get();
		s.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		s.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
		s.hdrVlow2 = ((RefInt) ni_hdrVlow2.getTheVar()).get();
		s.hdrVlow3 = ((RefInt) ni_hdrVlow3.getTheVar()).get();
		s.hdrKnee2 = ((RefInt) ni_hdrKnee2.getTheVar()).get();
		s.hdrKnee1 = ((RefInt) ni_hdrKnee1.getTheVar()).get();
		s.darkLevel = ((RefInt) ni_darkLevel.getTheVar()).get();
		s.digitalGain = ((RefDbl) ni_digitalGain.getTheVar()).get();
		s.trigDelay = ((RefDbl) ni_trigDelay.getTheVar()).get();
		s.analogGain = ((RefDbl) ni_analogGain.getTheVar()).get();
		s.clrGain[0] = ((RefInt) ni_clrGain[0].getTheVar()).get();
		s.clrGain[1] = ((RefInt) ni_clrGain[1].getTheVar()).get();
		s.clrGain[2] = ((RefInt) ni_clrGain[2].getTheVar()).get();
		s.clrGain[3] = ((RefInt) ni_clrGain[3].getTheVar()).get();
		s.testPattern = lst_testPattern.getTheVar().get();
		s.trigPolarity = lst_trigPolarity.getTheVar().get();
		s.trigMode = lst_trigMode.getTheVar().get();
		s.hdrMode = lst_hdrMode.getTheVar().get();
		s.ledMode = lst_ledMode.getTheVar().get();
		s.videoMode = lst_videoMode.getTheVar().get();
		s.trigcon = lst_trigcon.getTheVar().get();
		s.exposeStart = lst_exposeStart.getTheVar().get();
		s.pixelClk = lst_pixelClk.getTheVar().get();
		s.spSelect = lst_spSelect.getTheVar().get();
		s.bits = lst_bits.getTheVar().get();
		s.output = lst_output.getTheVar().get();
		s.mirror = lst_mirror.getTheVar().get();
		s.ioRW = gon_ioRW.getTheVar().get();
		s.ioData = gon_ioData.getTheVar().get();
		s.gradation = lst_gradation.getTheVar().get();
		s.defectMode = lst_defectMode.getTheVar().get();
		s.expMode = on_expMode.getTheVar().get();
		s.expUnits = lst_expUnits.getTheVar().get();
		s.longExposure = on_longExposure.getTheVar().get();

		for (int i = 0; i < ni_aoiHeight.length; ++i) {
			s.aoiTop[i] = ((RefInt) ni_aoiTop[i].getTheVar()).get();
			s.aoiHeight[i] = ((RefInt) ni_aoiHeight[i].getTheVar()).get();
		}

		super.getMuiInput(state, source);
	}

	protected void setMuiInput(CameraState state) {
		SentechSTCCMC4MCLState s = (SentechSTCCMC4MCLState) state;

		// Pushes every state field into its input; the exposure input is updated last, after
		// expMode and expUnits.
		lst_testPattern.updateVar(s.testPattern);
		lst_videoMode.updateVar(s.videoMode);
		ni_trigDelay.updateVar(s.trigDelay);
		lst_trigPolarity.updateVar(s.trigPolarity);
		ni_aoiLeft.updateVar(s.aoiLeft);
		ni_hdrVlow2.updateVar(s.hdrVlow2);
		ni_hdrVlow3.updateVar(s.hdrVlow3);
		ni_hdrKnee2.updateVar(s.hdrKnee2);
		ni_hdrKnee1.updateVar(s.hdrKnee1);
		ni_analogGain.updateVar(s.analogGain);
		ni_clrGain[0].updateVar(s.clrGain[0]);
		ni_clrGain[1].updateVar(s.clrGain[1]);
		ni_clrGain[2].updateVar(s.clrGain[2]);
		ni_clrGain[3].updateVar(s.clrGain[3]);
		lst_trigMode.updateVar(s.trigMode);
		lst_hdrMode.updateVar(s.hdrMode);
		lst_ledMode.updateVar(s.ledMode);
		lst_trigcon.updateVar(s.trigcon);
		lst_exposeStart.updateVar(s.exposeStart);
		lst_pixelClk.updateVar(s.pixelClk);
		lst_spSelect.updateVar(s.spSelect);
		ni_darkLevel.updateVar(s.darkLevel);
		ni_digitalGain.updateVar(s.digitalGain);
		lst_bits.updateVar(s.bits);
		lst_output.updateVar(s.output);
		lst_mirror.updateVar(s.mirror);
		gon_ioRW.updateVar(s.ioRW);
		gon_ioData.updateVar(s.ioData);
		lst_gradation.updateVar(s.gradation);
		lst_defectMode.updateVar(s.defectMode);
		ni_aoiN.updateVar(s.aoiN);
		on_longExposure.updateVar(s.longExposure);

		for (int i = 0; i < ni_aoiHeight.length; ++i) {
			ni_aoiTop[i].updateVar(s.aoiTop[i]);
			ni_aoiHeight[i].updateVar(s.aoiHeight[i]);
		}

		on_expMode.updateVar(s.expMode);
		lst_expUnits.updateVar(s.expUnits);
		ni_exposure.updateVar(s.exposure);

		super.setMuiInput(state);
	}


	/**Send settings from CameraState to hardware. */
	protected int camUploadState(OutputStream os,
			CameraState state,
			CameraState oldstate)
					throws SerialControlException {
		SentechSTCCMC4MCLState s = (SentechSTCCMC4MCLState) state;
		SentechSTCCMC4MCLState oldState = (SentechSTCCMC4MCLState) oldstate;

		// Each block follows the same rule: a null oldstate writes the register unconditionally,
		// and otherwise it is written only when a field feeding it has changed.
		if (oldstate == null || s.testPattern != oldState.testPattern) 
			send(os, 0x78, 1, s.testPattern);
		// Registers 0x10-0x12 each pack several fields, so all three are rewritten when any of
		// those fields changes. A null oldstate writes everything.
		if (oldstate == null || s.videoMode != oldState.videoMode ||
				s.trigPolarity != oldState.trigPolarity ||
				s.trigMode != oldState.trigMode ||
				s.trigcon != oldState.trigcon ||
				s.exposeStart != oldState.exposeStart ||
				s.pixelClk != oldState.pixelClk ||
				s.bits != oldState.bits ||
				s.expUnits != oldState.expUnits) {
			// Example encodings: Negative polarity with Pulse Width gives register 0x10 = 0x40 |
			// 0x20 = 0x60; Continuous at a half clock gives register 0x11 = 0x08 | 0x20 = 0x28;
			// and 8 bits with the Power/IO trigger input gives register 0x12 = 0x40 | 0x20 = 0x60.
			int dtType = 0;
			int pktType = 0;
			int expType = 0;
			if (s.trigPolarity == 0x6e) dtType |= 0x40;
			if (s.trigMode == 'p') dtType |= 0x20;
			if ((is200 || is401) && s.expUnits == 0x75) dtType |= 0x01;
			if (s.videoMode == 'n') pktType |= 0x08;
			if ((is2M || is4M) && ((s.pixelClk == 425) ||
					s.pixelClk == 400)) pktType |= 0x20;
			if ((is200 || is401) && s.pixelClk == 425) pktType |= 0x20;
			if (s.bits == 8) expType |= 0x40;
			if (s.trigcon == 0x68) expType |= 0x20;
			if (s.exposeStart == 0x68) expType |= 0x10;
			send(os, 0x10, 1, dtType);
			send(os, 0x11, 1, pktType);
			send(os, 0x12, 1, expType);
		}

		// Each scan writes a two-byte top and height at addresses that depend on the model family.
		// The loop runs over all eight entries of aoiBaseRegs, so the state's aoiTop and aoiHeight
		// arrays must hold at least eight values.
		if (oldstate == null || s.aoiN != oldState.aoiN ||
				!MuiPeer.intArrayEqual(s.aoiTop, oldState.aoiTop, s.aoiTop.length) ||
				!MuiPeer.intArrayEqual(s.aoiHeight, oldState.aoiHeight, s.aoiHeight.length)) {
			for (int i = 0; i < aoiBaseRegs.length; ++i) {
				if (is2M || is4M) {
					send(os, aoiBaseRegs[i] + 0, 2, s.aoiTop[i]);
					send(os, aoiBaseRegs[i] + 2, 2, s.aoiHeight[i]);
				}
				if (is200 || is401) {
					send(os, 0x90 + i*2, 2, s.aoiTop[i]);
					send(os, 0xA0 + i*2, 2, s.aoiHeight[i]);
				}
			}
		}
		if (oldstate == null || s.output != oldState.output || s.aoiLeft != oldState.aoiLeft) {
			// Maps the output code to a four-bit mode; no code uses mode 4, and an unknown code
			// leaves 0. On 2M/4M, aoiLeft/128 fills bits 4 to 7, so 0x00040002 (mode 5) with
			// aoiLeft 512 writes 0x45 to register 0x29; 200/401 models write the bare mode as two
			// bytes to 0xEE.
			int mode = 0;
			switch (s.output) {
			case 0x00020002: mode = 0x06; break;
			case 0x00040002: mode = 0x05; break;
			case 0x00040004: mode = 0x07; break;
			case 0x0007f80a: mode = 0x03; break;
			case 0x00080002: mode = 0x00; break;
			case 0x00080004: mode = 0x01; break;
			case 0x00080008: mode = 0x02; break;
			case 0x62020202: mode = 0x08; break;
			case 0x62020204: mode = 0x09; break;
			case 0x62040402: mode = 0x0a; break;
			case 0x62080801: mode = 0x0b; break;
			case 0x73020202: mode = 0x0c; break;
			case 0x73020204: mode = 0x0d; break;
			case 0x73040402: mode = 0x0e; break;
			case 0x73080801: mode = 0x0f; break;
			}
			if (is2M || is4M) {
				mode |= (s.aoiLeft/128) << 4;
				send(os, 0x29, 1, mode);
			}
			if (is200 || is401)
				send(os, 0xEE, 2, mode);

		}
		if (oldstate == null || s.mirror != oldState.mirror) 
			send(os, 0x68, 1, (s.mirror << 4));
		if (oldstate == null || s.gradation != oldState.gradation) 
			send(os, 0x79, 1, s.gradation);
		if ((oldstate == null || s.defectMode != oldState.defectMode) &&
				(is200|is401)) 
			send(os, 0xDE, 1, s.defectMode);


		// On 2M/4M, register 0x47 holds the pattern in bits 6 and 7 and the slope count in the low
		// bits (code 3 → 0xC2, code 4 → 0xC3). On 200/401, bit 0x02 stays set, the slope modes
		// write 0x42 or 0x43, and the value is sent twice. HDR codes a family does not list send
		// nothing to 0x47, but the four level registers are always rewritten.
		if (oldstate == null || s.hdrMode != oldState.hdrMode ||
				s.hdrVlow2 != oldState.hdrVlow2 ||
				s.hdrVlow3 != oldState.hdrVlow3 ||
				s.hdrKnee2 != oldState.hdrKnee2 ||
				s.hdrKnee1 != oldState.hdrKnee1) {
			if (is2M||is4M) {
				switch (s.hdrMode) {
				case 0: send(os, 0x47, 1, 0x00); break;
				case 1: send(os, 0x47, 1, 0x40); break;
				case 2: send(os, 0x47, 1, 0x80); break;
				case 3: send(os, 0x47, 1, 0x80|0x42); break;
				case 4: send(os, 0x47, 1, 0x80|0x43); break;
				default: break;
				}
			} if (is200 || is401) {
	
				for (int pass = 0; pass < 2; ++pass) {
					switch (s.hdrMode) {
					case 0: send(os, 0x47, 1, 0x02); break;
					case 3: send(os, 0x47, 1, 0x02|0x40); break;
					case 4: send(os, 0x47, 1, 0x02|0x43); break;
					default: break;
					}
				}
			}


			send(os, 0x5B, 1, s.hdrVlow2);
			send(os, 0x5F, 1, s.hdrVlow3);
			send(os, 0x57, 1, s.hdrKnee2);
			send(os, 0x56, 1, s.hdrKnee1);
		}

		// The trigger delay register is also rewritten when the output or the pixel clock changes;
		// the value is the delay halved and rounded, so 10 becomes 5.
		if (oldstate == null || s.output != oldState.output ||
				s.pixelClk != oldState.pixelClk ||
				s.trigDelay != oldState.trigDelay) 
			send(os, 0x28, 1, IntX.round(s.trigDelay/2.0));
		// Register 0x20 takes three bytes. 2M/4M with exposure disabled write 0, and 200/401 in
		// microsecond units write exposure × 1000. Otherwise the value is a line count, round(1000
		// × max(0, exposure − offset) / line period), so 10 ms at a 258/85 µs line period gives
		// 3295 lines.
		if (oldstate == null || s.output != oldState.output ||
				s.pixelClk != oldState.pixelClk ||
				s.longExposure != oldState.longExposure ||
				s.exposure != oldState.exposure ||
				s.expMode != oldState. expMode ||
				s.expUnits != oldState. expUnits) {
			if ((is2M|is4M) && s.expMode == 0) {
				send(os, 0x20, 3, 0);
			} else if ((is200|is401) && s.expUnits == 0x75) {
				send(os, 0x20, 3, IntX.round(s.exposure*1000.0));
			} else {
				double linePeriod = infoLinePeriod(s);
				send(os, 0x20, 3, IntX.round(1000*Math.max(0, (s.exposure-infoExposureOffset(s)))/linePeriod));
			}
		}
		if (oldstate == null || s.darkLevel != oldState.darkLevel) 
			send(os, 0x38, 1, s.darkLevel);
		// Digital gain becomes a count of steps above 1.0, with a model-specific step: 2M/4M use
		// 0.0156235…, so 4.984 → 255; model 200 uses 1/51, so 5.0 → 204; model 401 uses 1/63.75,
		// so 4.0 → 191. camDownloadState multiplies back.
		if (oldstate == null || s.digitalGain != oldState.digitalGain) {
			int k = 0;
			if (is2M|is4M) {k = IntX.round((s.digitalGain-1.0)/0.015623529411764706);}
			if (is200) {k = IntX.round((s.digitalGain-1.0)/(  1/51.0));}
			if (is401) {k = IntX.round((s.digitalGain-1.0)/(  1/63.75));}
			send(os, 0x31, 1, k);
		}

		if (oldstate == null || s.analogGain != oldState.analogGain) {
			int index = DoubleX.indexOfNearestElement(s.analogGain, analogGainList);
			send(os, 0x4b, 1, (index << 5));
		}

		// The LED register holds the inverted flag and is written only on 2M/4M models.
		if ((oldstate == null || s.ledMode != oldState.ledMode) &&
				(is2M|is4M)) 
			send(os, 0xD9, 1, s.ledMode ^ 1);

		// Color gains are written only for color models, all four together whenever any one
		// changes.
		if ((oldstate == null || s.clrGain[0] != oldState.clrGain[0] ||
				s.clrGain[1] != oldState.clrGain[1] ||
				s.clrGain[2] != oldState.clrGain[2] ||
				s.clrGain[3] != oldState.clrGain[3]) && isColor)  {

			send(os, 0x3A, 1, s.clrGain[0]);
			send(os, 0x3B, 1, s.clrGain[1]);
			send(os, 0x3C, 1, s.clrGain[2]);
			send(os, 0x3D, 1, s.clrGain[3]);
		}
		// Register 0xF0 takes the signal selection, and 0xF1 packs ioRW in the high nibble and
		// ioData in the low nibble; for example, ioRW 0x5 with ioData 0x1 gives 0x51.
		if ((oldstate == null ||
				s.spSelect != oldState.spSelect ||
				s.ioRW != oldState.ioRW ||
				s.ioData != oldState.ioData) &&
				(is2M|is4M)) {
			send(os, 0xF0, 1, s.spSelect);
			send(os, 0xF1, 1, ((s.ioRW << 4) | (s.ioData & 15)));
		}
		return super.camUploadState(os, s, oldState);
	}

	/**
	 * Writes one register, with retries only when os is null (live writes, including
	 * camUploadDataStream). For an export stream or osEepromFlag, or once state.retries extra
	 * attempts are spent, a failure is handled at once: codes -15 and below (bad response, no
	 * response, I/O error) are rethrown, while a -6 refusal is posted to the error log and the
	 * write is skipped.
	 */
	protected void send(OutputStream os, int reg, int size, int value)
	throws SerialControlException {
		int errorsLeft = state.retries;
		while (true) {
			try {
				send1(os, reg, size, value);
				return;
			} catch (SerialControlException ex) {
				if (os != null || errorsLeft <= 0) {
					if (ex.code <= -15)
						throw ex;
					MuiSystem.theErrorLog.post(this, ex);
					return;
				}
			}
			--errorsLeft;
		}
	}

	protected void send1(OutputStream os, int reg, int size, int value)
	throws SerialControlException {
		// Packet layout: 2, type, register, size, the value in little-endian bytes, then 3; the
		// type is 2, or 3 with the save flag. For example, register 0x20 with size 3 and value
		// 0x012345 gives 02 02 20 03 45 23 01 03.
		byte[] command = new byte[5+size];
		command[0] = 2;
		command[1] |= 2; //packet type
		if (os == osEepromFlag) command[1] |= 1; 
		command[2] = (byte) reg;
		command[3] = (byte) size;
		for (int k = 0; k < size; ++k) {
			command[4+k] = (byte) value;
			value >>= 8;
		}
		command[command.length - 1] = 3;

		// A real stream receives the packet and no reply is awaited, so commands are collected
		// instead of sent.
		if (os != null && os != osEepromFlag) {
			try {
				os.write(command);
			} catch (IOException ex) {
				throw new SerialControlException(
						-22,
						errorMessage(SerialControlException.mesgIO, ex.getMessage()));
			}
			return;
		}
		// Stale input is drained before sending so that the first queued reply belongs to this
		// packet. The port is then polled until four bytes arrive or state.timeout milliseconds
		// pass, sleeping 10 ms during the first 100 ms and 25 ms afterwards.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(command); 
		logXmt(command);
		long deadline = System.currentTimeMillis();
		final long t1 = deadline;
		while (deadline + state.timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasData() >= 4) break;
			rs232.sleep(System.currentTimeMillis() - t1 < 100 ? 10 : 25);
			if (pan_status != null) pan_status.tickle();
		}
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20,
					errorMessage(SerialControlException.mesgNoResponse, command));

		byte[] response = rs232.rcvQueueElementAt(0);
		rs232.rcvQueueRemoveElementAt(0);
		logRcv(response);
		// A valid reply is exactly four bytes framed by 2 and 3. Its third byte 0x01 means
		// accepted; 0x10, 0x11 or any other value is a refusal with code -6. After an accepted
		// save-flag write the code waits a further 10 ms.
		if (!(response.length == 4 && 
				response[0] == 2 &&
				response[3] == 3))
			throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, command, response));
		switch (response[2]) {
		default:
			throw new SerialControlException(-6,
					errorMessage(SerialControlException.mesgNackError, command, response));
		case 0x10:
			throw new SerialControlException(-6,
					errorMessage(SerialControlException.mesgNackError, command, response));
		case 0x11:
			throw new SerialControlException(-6,
					errorMessage(SerialControlException.mesgNackError, command, response));
		case 0x01:
			if (os == osEepromFlag) rs232.sleep(10);
			return;
		}
	}

	protected void camDownloadID(CameraState state)
	throws SerialControlException {
		SentechSTCCMC4MCLState s = (SentechSTCCMC4MCLState) state;
		super.camDownloadID(s);
	}

	protected void camDownloadState(CameraState state)
	throws SerialControlException {
		// Reads the camera's current settings rather than its saved copy.
		camDownloadState(false, state);
	}

	protected void camDownloadState(boolean toECam, CameraState state)
	throws SerialControlException {
		// Reads each register with query and reverses camUploadState's encodings; toECam sets the
		// flag bit in every query packet, which camEeprom uses to read the saved settings. State
		// fields whose registers this model does not read keep their previous values.
		SentechSTCCMC4MCLState s = (SentechSTCCMC4MCLState) state;
		s.testPattern = query(toECam, 0x78, 1);

		int fullOutput = 0;
		if (is2M|is4M) fullOutput = query(toECam, 0x29, 1);
		if (is200|is401) fullOutput = query(toECam, 0xEE, 2);
		// The low nibble selects the output code; mode 4 and unmatched values leave s.output
		// unchanged.
		switch (fullOutput & 0x0f) {
		case 0x00: s.output = 0x00080002; break;
		case 0x01: s.output = 0x00080004; break;
		case 0x02: s.output = 0x00080008; break;
		case 0x03: s.output = 0x0007f80a; break;

		case 0x05: s.output = 0x00040002; break;
		case 0x06: s.output = 0x00020002; break;
		case 0x07: s.output = 0x00040004; break;

		case 0x08: s.output = 0x62020202; break;
		case 0x09: s.output = 0x62020204; break;
		case 0x0a: s.output = 0x62040402; break;
		case 0x0b: s.output = 0x62080801; break;

		case 0x0c: s.output = 0x73020202; break;
		case 0x0d: s.output = 0x73020204; break;
		case 0x0e: s.output = 0x73040402; break;
		case 0x0f: s.output = 0x73080801; break;
		}

		int dtType =  query(toECam, 0x10, 1);
		int pktType = query(toECam, 0x11, 1);
		int expType = query(toECam, 0x12, 1);
		// Register bits decode back to the list codes; for example, 0x60 in register 0x10 gives
		// Pulse Width ('p') with Negative polarity (0x6e).
		s.trigMode = (dtType & 0x20) != 0 ? 'p' : 'e';
		s.trigPolarity = (dtType & 0x40) != 0 ? 0x6e : 0x70;
		s.videoMode = (pktType & 0x08) != 0 ? 'n' : 'c';
		s.bits = (expType & 0x40) != 0 ? 8 : 10;
		s.trigcon = (expType & 0x20) != 0 ? 0x68 : 0x63;
		s.exposeStart = (expType & 0x10) != 0 ? 0x68 : 0x6e;

		// On 2M/4M the half-rate bit means 40.0 MHz with the 10-tap code and 42.5 MHz otherwise,
		// which is why s.output is decoded first.
		if (is2M|is4M) {
			if ((pktType & 0x20) != 0)
				s.pixelClk = s.output == 0x0007f80a ? 400 : 425;
			else
				s.pixelClk = s.output == 0x0007f80a ? 800 : 850;
		}
		if (is200|is401) {
			if ((pktType & 0x20 ) != 0) {
				s.pixelClk = 425;
			} else
				s.pixelClk = 850;
			s.expUnits = (dtType & 0x01) != 0 ? 0x75 : 0x6c;
		}

		// Scans with a non-zero height are counted to rebuild aoiN, and if none are found aoiN
		// keeps its previous value; only indices below aoiBaseRegs.length are read.
		int countAoi = 0;
		for (int i = 0; i < s.aoiTop.length; ++i) {
			if (i >= aoiBaseRegs.length) continue;

			if (is2M|is4M) {
				s.aoiTop[i] = query(toECam, aoiBaseRegs[i] + 0, 2); 
				s.aoiHeight[i] = query(toECam, aoiBaseRegs[i] + 2, 2);
			}

			if (is200|is401) {
				s.aoiTop[i] = query(toECam, 0x90 + i*2, 2);
				s.aoiHeight[i] = query(toECam, 0xA0 + i*2, 2);
			}
			if (s.aoiHeight[i] > 0) ++countAoi;
		}
		if (countAoi > 0) s.aoiN = countAoi;

		if (is2M|is4M) {
			// AOI left comes from bits 4 to 7 of the output register, so 0x45 gives 4 × 128 = 512.
			s.aoiLeft = ((fullOutput >> 4) & 0x0000000f) * 128;
		}
		s.mirror = (query(toECam, 0x68, 1) >> 4) & 0x03;
		s.gradation = query(toECam, 0x79, 1) & 0x0f;

		if (is200|is401) {
			s.defectMode = query(toECam, 0xDE, 1) & 0x03;
		}

		double clockPeriod = infoClockPeriod(s);
		double linePeriod = infoLinePeriod(s);

		// Reverses the exposure write, using a line period that needs output and pixelClk decoded
		// above. Zero lines on 2M/4M means exposure disabled and leaves exposure as it was, and
		// microsecond units divide by 1000. Otherwise the result is lines × line period ÷ 1000
		// plus the offset, so 3295 lines at 258/85 µs give about 10.001 ms.
		int expLines = query(toECam, 0x20, 3);
		if ((is2M|is4M) && expLines == 0) {
			s.expMode = 0;
		} else if ((is200|is401) && s.expUnits == 0x75) {
			s.exposure = expLines / 1000.0;
		} else {
			s.expMode = 1;
			s.exposure = (expLines * linePeriod)/1000.0 + infoExposureOffset(s);
		}

		s.darkLevel = query(toECam, 0x38, 1);
		// the register holds the delay in units of 2, as written by camUploadState
		s.trigDelay = query(toECam, 0x28, 1) * 2d;

		if (is2M|is4M) {
			s.digitalGain = 1.0 + query(toECam, 0x31, 1) * 0.015623529411764706;
		}
		if (is200) {
			s.digitalGain = 1.0 + query(toECam, 0x31, 1) * (1/51.0);
		}
		if (is401) {
			s.digitalGain = 1.0 + query(toECam, 0x31, 1) * (1/63.75);
		}

		// Bits 5 and 6 of register 0x4b index analogGainList, and masking with 3 keeps the index
		// within its four entries.
		int index = query(toECam, 0x4b, 1);
		s.analogGain = analogGainList[(index >> 5)&3];

		if (is2M|is4M) {
			s.ledMode = 1 ^ (query(toECam, 0xD9, 1) & 1);
		}

		// The HDR byte is decoded per family. On 2M/4M the top two bits give codes 0 to 2, and
		// value 3 adds the low two bits, so 0xC3 → 4. On 200/401, only 0x42 and 0x43 in the masked
		// bits give codes 3 and 4, and anything else reads as disabled.
		int hdr = query(toECam, 0x47, 1); 
		if (is2M|is4M) {
			switch ((hdr >> 6) & 0x03) {
			case 0: s.hdrMode = 0; break;
			case 1: s.hdrMode = 1; break;
			case 2: s.hdrMode = 2; break;
			case 3: s.hdrMode = 1+(hdr & 0x03); break;
			}
		}
		if (is200|is401) {
			switch (hdr & 0xc3) {
			case 0x42: s.hdrMode = 3; break; 
			case 0x43: s.hdrMode = 4; break;
			default: s.hdrMode = 0;
			}
		}

		s.hdrVlow2 = query(toECam, 0x5B, 1);
		s.hdrVlow3 = query(toECam, 0x5F, 1);
		s.hdrKnee2 = query(toECam, 0x57, 1);
		s.hdrKnee1 = query(toECam, 0x56, 1);

		// Color gains are read only on color models, and the I/O registers only on 2M/4M, matching
		// the conditions under which camUploadState writes them.
		if (isColor) {
			s.clrGain[0] = query(toECam, 0x3A, 1) & 0xff;
			s.clrGain[1] = query(toECam, 0x3B, 1) & 0xff;
			s.clrGain[2] = query(toECam, 0x3C, 1) & 0xff;
			s.clrGain[3] = query(toECam, 0x3D, 1) & 0xff;
		}
		if (is2M|is4M) {
			s.spSelect = query(toECam, 0xF0, 1) & 0xf;

			int ioflags = query(toECam, 0xF1, 1) & 0xff;
			s.ioData = ioflags & 0x0f;
			s.ioRW = (ioflags >> 4) & 0x0f;
		}
		super.camDownloadState(s);
	}

	/**
	 * Retries any failure until state.retries extra attempts are used, then rethrows the last
	 * exception; unlike send, it never logs a failure and carries on.
	 */
	protected int query(boolean stayInCamera, int reg, int size)
	throws SerialControlException {
		int errorsLeft = state.retries;
		while (true) {
			try {
				return query1(stayInCamera, reg, size);
			} catch (SerialControlException ex) {
				if (errorsLeft <= 0) throw ex;
				--errorsLeft;
			}
		}
	}

	protected int query1(boolean stayInCamera, int reg, int size)
	throws SerialControlException {
		// A query packet is 2, flag, register, size, 0, 3, where flag bit 0 is stayInCamera. The
		// reply must be 3 + size bytes framed by 2 and 3, with the value little-endian from the
		// third byte: for size 2, the bytes 02 xx 34 12 03 give 0x1234. Sizes other than 1 to 3
		// return 0.
		byte[] command = new byte[6];
		command[0] = 2;
		command[1] = 0;
		if (stayInCamera) command[1] |= 1; 
		command[2] = (byte) reg;
		command[3] = (byte) size;
		command[4] = 0;
		command[5] = 3;
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(command); 
		logXmt(command);
		long deadline = System.currentTimeMillis();
		final long t1 = deadline;
		while (deadline + state.timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			// Waits for the whole reply of 3 + size bytes, or for the timeout, polling at the same
			// pace as send1.
			if (rs232.rcvHasData() >= 3 + size) break;
			rs232.sleep(System.currentTimeMillis() - t1 < 100 ? 10 : 25);
			if (pan_status != null) pan_status.tickle();
		}
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20,
					errorMessage(SerialControlException.mesgNoResponse, command));

		byte[] response = rs232.rcvQueueElementAt(0);
		rs232.rcvQueueRemoveElementAt(0);
		logRcv(response);
		if (!(response.length == 3 + size && 
				response[0] == 2 &&
				response[3 + size - 1] == 3))
			throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, command, response));

		if (size == 1) return (response[2] & 0xff);
		if (size == 2) return (response[2] & 0xff) | (response[3] & 0xff) << 8;
		if (size == 3) return (response[2] & 0xff) | ((response[3] & 0xff) << 8) |
				((response[4] & 0xff) << 16);
		return 0;
	}

	/**
	 * Replays recorded register writes from a byte image. Each record is a length byte followed by
	 * a write packet as built by send1, so a record takes 6 + size bytes and its length byte must
	 * equal 5 + size. For example, 06 02 02 38 01 80 03 writes 0x80 to register 0x38 and advances
	 * by 7. Parsing stops at the first short record, zero size or mismatched length; the type byte
	 * is not read, values are sent live with retries, and the result is always true.
	 */
	protected boolean camUploadDataStream(byte[] ram)
	throws SerialControlException {
		int size;
		//each record: length byte, then the command packet of 5+size bytes
		for (int i = 0; i < ram.length && ram.length - i >= 7; i += 6 + size) {
			int count = ram[i + 0] & 0xff;
			int reg = (ram[i + 1 + 2] & 0xff);
			size = (ram[i + 1 + 3] & 0xff);
			int value = 0;
			if (size < 1 || ram.length - i < 6 + size || 5 + size != count) {
				break;
			}
			for (int k = 0; k < size; ++k) value |= (ram[i + 1 + 4 + k] & 0xff) << (8*k);
			send(null, reg, size, value);
		}
		return true;
	}

	/**Returns the pixel clock period in microseconds. */
	private double infoClockPeriod(SentechSTCCMC4MCLState s) {return 1/(s.pixelClk/10.0);}

	/**Returns line period in microseconds. */
	double infoLinePeriod(SentechSTCCMC4MCLState s) {
		// 2M/4M line periods are fixed clock counts per output code. 200/401 periods are 129
		// divided by a per-code divisor, which is halved at 42.5 MHz. For example, 0x00080008
		// gives 258/85 ≈ 3.035 µs on 2M/4M and 129/42.5 ≈ 3.035 µs on 200/401 at 85 MHz, and both
		// double at the half rate; an unlisted code gives 0.
		if (is2M|is4M) {
			switch (s.output) {
			case 0x00020002: return 258*infoClockPeriod(s);
			case 0x00040002: return 516*infoClockPeriod(s);
			case 0x00040004: return 258*infoClockPeriod(s);
			case 0x0007f80a: return 215*infoClockPeriod(s);
			case 0x00080002: return 1032*infoClockPeriod(s);
			case 0x00080004: return 516*infoClockPeriod(s);
			case 0x00080008: return 258*infoClockPeriod(s);
			case 0x62020202: return 1032*infoClockPeriod(s);
			case 0x62020204: return 516*infoClockPeriod(s);
			case 0x62040402: return 1032*infoClockPeriod(s);
			case 0x62080801: return 2064*infoClockPeriod(s);

			case 0x73020202: return 516*infoClockPeriod(s);
			case 0x73020204: return 258*infoClockPeriod(s);
			case 0x73040402: return 258*infoClockPeriod(s);
			case 0x73080801: return 258*infoClockPeriod(s);
			}
		}
		if (is200|is401) {
			double prd = 0;
			switch (s.output) {
			case 0x00020002: prd = 42.5; break;
			case 0x00040002: prd = 21.25; break;
			case 0x00040004: prd = 42.5; break;
			case 0x0007f80a: prd = 48.0; break;
			case 0x00080002: prd = 10.625; break;
			case 0x00080004: prd = 21.25; break;
			case 0x00080008: prd = 42.5; break;
			case 0x62020202: prd = 21.25; break;
			case 0x62020204: prd = 42.5; break;
			case 0x62040402: prd = 42.5; break;
			case 0x62080801: prd = 42.5; break;

			case 0x73020202: prd = 21.25; break;
			case 0x73020204: prd = 42.5; break;
			case 0x73040402: prd = 42.5; break;
			case 0x73080801: prd = 42.5; break;
			}
			if (prd == 0) return 0;
			if (s.pixelClk == 425) prd/=2;
			return 129.0/prd;
		}
		return 0;
	}

	public double infoCLClock(SentechSTCCMC4MCLState s) {
		// Returns pixelClk in tenths of a megahertz, doubled for the 2M/4M half rates (425 → 850,
		// 400 → 800).
		if (!(is2M || is4M)) return s.pixelClk;
		if (s.pixelClk == 425 || s.pixelClk == 400) return 2*s.pixelClk;
		return s.pixelClk;
	}
	/**
	 * A fixed 0.021 ms for 200/401 models and 0 otherwise; it is added to line-based exposures and
	 * subtracted before they are converted to lines.
	 */
	public double infoExposureOffset(SentechSTCCMC4MCLState s) {
		if(is200|is401) return 0.021;
		return 0.0;
	}
	public double infoExposureMinimum(SentechSTCCMC4MCLState s) {
		if(is200|is401) return 0.021;
		return 0.0;
	}

	/**
	 * A card switch only refreshes enabling, which also shows or hides the exposure box. Input
	 * changes are first read through getMuiInput(source) and then passed to muiAction1, which
	 * defers to the inherited handler.
	 */
	public void muiAction(Object source, Object extra1, Object extra2) {
		if (source == card) {
			setMuiDisable(state);
		} else {
			if (source instanceof MuiInput)
				getMuiInput(source);
			muiAction1(source, extra1);
		}
	}

	public void muiAction1(Object source, Object extra) {
		super.muiAction1(source, extra);
	}

	public void setState(SentechSTCCMC4MCLState userState) {
		// Equal states are ignored; otherwise userState and the live state are passed to
		// userState.copy, and the inherited setCameraState takes over with the live state.
		if (state.equals(userState)) return;
		userState.copy(userState, state);
		super.setCameraState(state);
	}

	public SentechSTCCMC4MCLState getState() {
		// Returns state.clone() rather than the live state object.
		return (SentechSTCCMC4MCLState) state.clone();
	}
}
