/*
 * Builds the settings panel for a 1310-class camera driven through byte registers on a serial
 * channel, and converts between a SiliconVideo1310State and those registers. User edits reach
 * muiAction and are copied into the state by getMuiInput. setStateConstraints and
 * setMuiConstraints then keep AOI, frame size, frame period and exposure consistent with one
 * another and with the subsampling factors. camUploadState writes just the register groups whose
 * fields differ from the previous state. camDownloadState reads the registers back and rebuilds
 * the state with the inverse encodings. The static info methods derive line period, frame period
 * and exposure limits from the pixel clock and frame geometry, and the constraint, upload and
 * download code all share them.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Works on the inherited state field, which holds a SiliconVideo1310State. Every override below
 * casts its CameraState argument to that type, so any other state class passed in throws
 * ClassCastException.
 */
class SiliconVideo1310Control extends CameraControlRS232 {
	/**
	 * Builds every control, seeds model-specific defaults into state, and lays out the cards.
	 * Unless the flags ask otherwise, it finishes by opening the channel through showAndTell.
	 */
	public SiliconVideo1310Control(
		MuiInputee inputee,
		SiliconVideo1310State state,
		SerialControlParms parms,
		String label,
		String cameraModel,
		SerialControl rs232,
		MuiListInput ctrlmode,
		int flags
	) {
		super(
			inputee,
			state,
			label,
			parms,
			14399,
			"SiliconVideoActivityStyle,NoHexLog,NoAsciiLog,YaI2cLog",
			rs232
		);
		//===================================================== init
		this.cameraModel = cameraModel;
		this.rs232 = rs232;
		// The two model tests are independent substring checks. A model string can set both flags
		// or neither, and each later branch tests its flag on its own.
		isSV1310 = cameraModel.indexOf("SV") >= 0;
		isKAC1310 = cameraModel.indexOf("KAC") >= 0;
		// A trailing "C" marks a colour model, and the subsample mode is seeded to match.
		// setStateConstraints later forces all four colour gains to 1.0 when isColor is false.
		if(cameraModel.endsWith("C")) {
			state.isColor = true;
			state.subsampleMode = 0x62; // "SubSampleMode" Color Bayer "b"
		} else {
			state.isColor = false;
			state.subsampleMode = 0x6D; // "SubSampleMode" Monochrome "m"
		}
		// SV models start with a 1300-column frame and exposure gain mode 2. Mode 2 uses the 0.483
		// to 7.488 gain range applied in setMuiConstraints.
		if(isSV1310) {
			state.frameWidth = 1300;
			state.expGainMode = 2;
			state.clrGainMode = 0;
		}
		if(isKAC1310) {
			state.frameRateMax = 0;
		}
		MoiFrases fraSiliconVideo1310Control = new MoiFrases(getClass());

		// Each MuiOnInput is bound to a state field through a RefIntVar. getMuiInput later copies
		// the toggle's value back into that field.
		on_aoiFramePeriodMin = new MuiOnInput(this, new RefIntVar(state.aoiFramePeriodMin), -1, 1, fraSiliconVideo1310Control, "Min Frame Period per AOI", true, true, 48);
		on_aoiFramePeriodMin.setTip(fraSiliconVideo1310Control, "Automatically reduce the frame period (increase frame rate) as the AOI height is reduced.");

		// Both exposure toggles are bound to the same state.expMult field, one built with 50 and
		// one with 60. getMuiInput reads only the toggle that fired, then pushes the result into
		// both, so at most one appears on.
		on_expMult50 = new MuiOnInput(this, new RefIntVar(state.expMult), -1, 50, fraSiliconVideo1310Control, "Exp. Mult. of 1/50", "Exp. Mult. of 1/50", true, true, 48);
		on_expMult60 = new MuiOnInput(this, new RefIntVar(state.expMult), -1, 60, fraSiliconVideo1310Control, "of 1/60", "Exp. Mult. of 1/60", true, true, 48);
		on_expMult50.setTip(fraSiliconVideo1310Control, "Force the exposure to be a multiple of half of 1/50 seconds (i.e. power line frequency in Europe and other locations) so as to avoid imaging artifacts when using AC powered lighting.");
		on_expMult60.setTip(fraSiliconVideo1310Control, "Force the exposure to be a multiple of half of 1/60 seconds (i.e. power line frequency in the U.S. and other locations) so as to avoid imaging artifacts when using AC powered lighting.");

		// The period toggles share state.perMult in the same way as the exposure pair.
		// setStateConstraints clears perMult whenever the video mode is not Free-Run (0x63).
		on_perMult50 = new MuiOnInput(this, new RefIntVar(state.perMult), -1, 50, fraSiliconVideo1310Control, "1/Rate Mult. of 1/50", "Period Mult. of 1/50", true, true, 48);
		on_perMult60 = new MuiOnInput(this, new RefIntVar(state.perMult), -1, 60, fraSiliconVideo1310Control, "of 1/60", "Period Mult. of 1/60", true, true, 48);
		on_perMult50.setTip(fraSiliconVideo1310Control, "Force the period to be a multiple of half of 1/50 seconds, and force the minimum exposure to half of 50 Hz (1/50 seconds), (i.e. power line frequency in Europe and other locations) so as to avoid imaging artifacts when using AC powered lighting.");
		on_perMult60.setTip(fraSiliconVideo1310Control, "Force the period to be a multiple of half of 1/60 seconds and force the minimum exposure to half of 60 Hz (1/60 seconds), (i.e. power line frequency in the U.S., Japan, and other locations) so as to avoid imaging artifacts when using AC powered lighting.");

		//----------------------------------------------------- video mode
		ni_id = new MuiNumInput(this, fraSiliconVideo1310Control, "ID", null, new RefIntVar(state.id), null, new MoiStrLong(16), null, MuiStyle.intWidth, false, 11);
		ni_id.setTip(fraSiliconVideo1310Control, "A sensor chip version ID code, of interest to Technical Support.");
		// The upper pixel-clock limit is 80 for KAC models and 20 otherwise. The clock divides
		// every time computed by infoLinePeriod.
		ni_pixelClkFreq = new MuiNumInput(this, fraSiliconVideo1310Control, "Pixel Clock", null, new RefDblVar(state.pixelClkFreq), new MoiConstraintDblFreq(1.0, isKAC1310 ? 80.0 : 20.0), new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 1572864, 1048576, 1048576), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
		ni_pixelClkFreq.setTip(fraSiliconVideo1310Control, "A faster pixel clock increases the allowable frame rate, but with reduced image quality (fixed pattern noise).  A slower pixel clock increases the allowable exposure periods for longer integration and greater sensitivity.  A faster pixel clock also minimizes blur due to the camera's rolling shutter when capturing images of moving objects.");
		// Both ADC references step by 5 because the upload stores them divided by 5 in one byte.
		// The negative range 0..1275 maps to register values 0..255, and the positive range
		// 1225..2500 maps through (2500 - pos) / 5 to 255..0.
		ni_negADCRef = new MuiNumInput(this, fraSiliconVideo1310Control, "Neg. ADC Ref.", null, new RefIntVar(state.negADCRef), new MoiConstraintLong(0x0000, 1275), new MoiStrLong(10), new MoiIncDecLong(5), MuiStyle.intWidth, -1069481984);
		ni_negADCRef.setUnits(fraSiliconVideo1310Control, "mV");
		ni_posADCRef = new MuiNumInput(this, fraSiliconVideo1310Control, "Pos. ADC Ref.", null, new RefIntVar(state.posADCRef), new MoiConstraintLong(1225, 2500), new MoiStrLong(10), new MoiIncDecLong(5), MuiStyle.intWidth, -1069481984);
		ni_posADCRef.setUnits(fraSiliconVideo1310Control, "mV");
		String adcRefTip = "Adjusting the ADC References can provide more gain, at the expense of linearity and noise, and should be used only by those familiar with the camera's sensor and its specifications.";
		ni_posADCRef.setTip(fraSiliconVideo1310Control, adcRefTip);
		ni_negADCRef.setTip(fraSiliconVideo1310Control, adcRefTip);

		// Power 1 (Operational) is written to register 0x0C inverted, as 0, and camDownloadState
		// inverts it back.
		lst_power = new MuiListInput(this, new RefIntVar(state.power), fraSiliconVideo1310Control, "Power", MuiStyle.intWidth, true, 0);
		lst_power.addItem(fraSiliconVideo1310Control, "Standby", 0);
		lst_power.addItem(fraSiliconVideo1310Control, "Operational", 1);
		lst_power.fixVar();
		lst_power.setTip(fraSiliconVideo1310Control, "Switching to Standby conserves power, with the camera generating a synthetic test image, instead of a real image.");

		// The codes 0x63 (Free-Run) and 0x73 (Controlled) are compared directly throughout the
		// constraint, enable and upload code. A new mode would need handling in each of those
		// places.
		lst_videoMode = new MuiListInput(this, new RefIntVar(state.videoMode), fraSiliconVideo1310Control, "Video Mode", MuiStyle.intWidth, true, 0);
		lst_videoMode.addItem(fraSiliconVideo1310Control, "Free-Run", 0x63);
		lst_videoMode.addItem(fraSiliconVideo1310Control, "Controlled", 0x73);
		lst_videoMode.fixVar();
		lst_videoMode.setTip(fraSiliconVideo1310Control, "In Free-Run mode the camera exposure and read-out is free-running.  Otherwise, exposure and read-out are controlled by the frame grabber, with the option of triggering.");

		// These two codes also seed state.subsampleMode in the constructor, and camUploadState
		// turns 0x62 into bit 0x10 of register 0x41.
		lst_subsampleMode = new MuiListInput(this, new RefIntVar(state.subsampleMode), fraSiliconVideo1310Control, "Subsampling Mode", MuiStyle.intWidth, true, 0);
		lst_subsampleMode.addItem(fraSiliconVideo1310Control, "Monochrome", 0x6D);
		lst_subsampleMode.addItem(fraSiliconVideo1310Control, "Bayer", 0x62);
		lst_subsampleMode.fixVar();
		lst_subsampleMode.setTip(fraSiliconVideo1310Control, "In Monochrome mode, sampled pixels are evenly spaced across the width and height; in Color mode sampled blocks of 2x2 pixels are evenly spaced across the width and height.");

		// Each value packs the horizontal factor in bits 8 to 11 and the vertical factor in bits 0
		// to 3. For example 0x204 gives subsampleX = 2 and subsampleY = 4. Only factors 1, 2, 4
		// and 8 map to register codes in camUploadState.
		lst_subsample = new MuiListInput(this, new RefIntVar(state.subsample), fraSiliconVideo1310Control, "Subsampling", MuiStyle.intWidth, true, 0);
		lst_subsample.addItem(fraSiliconVideo1310Control, "Disabled", 0x101);
		lst_subsample.addItem(fraSiliconVideo1310Control, "2 \u00D7 2", 0x202);
		lst_subsample.addItem(fraSiliconVideo1310Control, "4 \u00D7 4", 0x404);
		lst_subsample.addItem(fraSiliconVideo1310Control, "8 \u00D7 8", 0x808);
		lst_subsample.addItem(fraSiliconVideo1310Control, "1 \u00D7 2", 0x102);
		lst_subsample.addItem(fraSiliconVideo1310Control, "1 \u00D7 4", 0x104);
		lst_subsample.addItem(fraSiliconVideo1310Control, "1 \u00D7 8", 0x108);
		lst_subsample.addItem(fraSiliconVideo1310Control, "2 \u00D7 1", 0x201);
		lst_subsample.addItem(fraSiliconVideo1310Control, "2 \u00D7 4", 0x204);
		lst_subsample.addItem(fraSiliconVideo1310Control, "2 \u00D7 8", 0x208);
		lst_subsample.addItem(fraSiliconVideo1310Control, "4 \u00D7 1", 0x401);
		lst_subsample.addItem(fraSiliconVideo1310Control, "4 \u00D7 2", 0x402);
		lst_subsample.addItem(fraSiliconVideo1310Control, "4 \u00D7 8", 0x408);
		lst_subsample.addItem(fraSiliconVideo1310Control, "8 \u00D7 1", 0x801);
		lst_subsample.addItem(fraSiliconVideo1310Control, "8 \u00D7 2", 0x802);
		lst_subsample.addItem(fraSiliconVideo1310Control, "8 \u00D7 4", 0x804);
		lst_subsample.fixVar();
		lst_subsample.setTip(fraSiliconVideo1310Control, "Subsample the selected AOI, producing an image of lower resolution and smaller size.");

		// KAC models allow AOI Left down to -8 and AOI Top down to -16. camUploadState adds 8 and
		// 16 before writing, so those minimums reach register value 0.
		long aoiLeftConstraintMin = 0;
		if(isKAC1310) {
			aoiLeftConstraintMin = -8;
		}
		ni_aoiLeft = new MuiNumInput(this, fraSiliconVideo1310Control, "AOI Left", null, new RefIntVar(state.aoiLeft), new MoiConstraintLongOdd(aoiLeftConstraintMin, 1280, false), new MoiStrLong(10), new MoiIncDecLong(2), MuiStyle.intWidth, -1069481984);
		long aoiTopConstraintMin = 0;
		if(isKAC1310) {
			aoiTopConstraintMin = -16;
		}
		ni_aoiTop = new MuiNumInput(this, fraSiliconVideo1310Control, "AOI Top", null, new RefIntVar(state.aoiTop), new MoiConstraintLongOdd(aoiTopConstraintMin, 1024, false), new MoiStrLong(10), new MoiIncDecLong(2), MuiStyle.intWidth, -1069481984);
		// Width and height start with step 1. setMuiConstraints replaces these constraints with
		// ones tied to the chosen subsampling factors.
		ni_aoiWidth = new MuiNumInput(this, fraSiliconVideo1310Control, "AOI Width", null, new RefIntVar(state.aoiWidth), new MoiConstraintLongMod(1, 1280, 1), new MoiStrLong(10), new MoiIncDecLong(8), MuiStyle.intWidth, -1069481984);
		ni_aoiHeight = new MuiNumInput(this, fraSiliconVideo1310Control, "AOI Height", null, new RefIntVar(state.aoiHeight), new MoiConstraintLongMod(1, 1024, 1), new MoiStrLong(10), new MoiIncDecLong(8), MuiStyle.intWidth, -1069481984);
		ni_aoiLeft.setTip(fraSiliconVideo1310Control, "The left edge of the area of interest.");
		ni_aoiTop.setTip(fraSiliconVideo1310Control, "The top edge of the area of interest.");
		ni_aoiWidth.setTip(fraSiliconVideo1310Control, "The width of the area of interest.  Capturing fewer columns increases the frame rate and decreases the image size.");
		ni_aoiHeight.setTip(fraSiliconVideo1310Control, "The height of the area of interest.  Capturing fewer lines increases the frame rate and decreases the image size.");
		
		// S&H timings span 1..64. The value 64 is written to the chip as 0 and read back from 0 as
		// 64.
		ni_shA = new MuiNumInput(this, fraSiliconVideo1310Control, "S&H A Timing", null, new RefIntVar(state.shA), new MoiConstraintLong(1, 64), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_shB = new MuiNumInput(this, fraSiliconVideo1310Control, "S&H B Timing", null, new RefIntVar(state.shB), new MoiConstraintLong(1, 64), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_sofDelay = new MuiNumInput(this, fraSiliconVideo1310Control, "SOF Delay", null, new RefIntVar(state.sofDelay), new MoiConstraintLong(0, 255), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		if(isKAC1310) {
			String sopDelayTip = "When using a pixel clock frequency higher than normal, the image will contain more fixed pattern noise (FPN).  Increasing the S&H will help decrease the FPN; then, adjusting the SOF will restore the relative position of the rightmost and lewtmost pixels, eliminating black bars.";
			ni_sofDelay.setTip(fraSiliconVideo1310Control, sopDelayTip);
			ni_shB.setTip(fraSiliconVideo1310Control, sopDelayTip);
			ni_shA.setTip(fraSiliconVideo1310Control, sopDelayTip);
		}
		
		// The minimums 1 + 3 and 1 + 11 match the margins setStateConstraints keeps: a frame at
		// least 3 lines taller and 11 columns wider than the subsampled AOI.
		ni_frameHeight = new MuiNumInput(this, fraSiliconVideo1310Control, "Frame Height", null, new RefIntVar(state.frameHeight), new MoiConstraintLong(1 + 3, 16384), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_frameWidth = new MuiNumInput(this, fraSiliconVideo1310Control, "Frame Width", null, new RefIntVar(state.frameWidth), new MoiConstraintLong(1 + 11, 16384), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_frameClampHeight = new MuiNumInput(this, fraSiliconVideo1310Control, "Clamp Height", null, new RefIntVar(state.frameClampHeight), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 4259848);
		ni_frameClampTop = new MuiNumInput(this, fraSiliconVideo1310Control, "Clamp Top", null, new RefIntVar(state.frameClampTop), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 4259848);
		// Exposure gain modes 0..2 and colour gain modes 0..1 fit the masks camDownloadState
		// applies to register 0x22 (0x3 and 0x1). Each mode selects one formula in gain() and
		// gain1().
		lst_expGainMode = new MuiListInput(this, new RefIntVar(state.expGainMode), fraSiliconVideo1310Control, "Exp. Gain Mode", MuiStyle.intWidth, true, 0);
		lst_expGainMode.addItem(fraSiliconVideo1310Control, "Raw", 0);
		lst_expGainMode.addItem(fraSiliconVideo1310Control, "Lin1", 1);
		lst_expGainMode.addItem(fraSiliconVideo1310Control, "Lin2", 2);
		lst_expGainMode.fixVar();
		lst_clrGainMode = new MuiListInput(this, new RefIntVar(state.clrGainMode), fraSiliconVideo1310Control, "Color Gain Mode", MuiStyle.intWidth, true, 0);
		lst_clrGainMode.addItem(fraSiliconVideo1310Control, "Raw", 0);
		lst_clrGainMode.addItem(fraSiliconVideo1310Control, "Lin1", 1);
		lst_clrGainMode.fixVar();
		String modeTip = "For use by those familiar with the camera's sensor and its specifications, or upon advice of Technical Support.";
		ni_frameHeight.setTip(fraSiliconVideo1310Control, modeTip);
		ni_frameClampHeight.setTip(fraSiliconVideo1310Control, modeTip);
		ni_frameClampTop.setTip(fraSiliconVideo1310Control, modeTip);
		ni_frameWidth.setTip(fraSiliconVideo1310Control, modeTip);
		ni_shA.setTip(fraSiliconVideo1310Control, modeTip);
		ni_shB.setTip(fraSiliconVideo1310Control, modeTip);
		ni_sofDelay.setTip(fraSiliconVideo1310Control, modeTip);
		lst_expGainMode.setTip(fraSiliconVideo1310Control, modeTip);
		lst_clrGainMode.setTip(fraSiliconVideo1310Control, modeTip);

		// camUploadState reads the high byte of each value as the horizontal letter ('R' tested as
		// 0x52) and the low byte as the vertical letter ('B' tested as 0x42). camDownloadState
		// rebuilds the value the same way.
		lst_readoutDirection = new MuiListInput(this, new RefIntVar(state.readoutDirection), fraSiliconVideo1310Control, "Readout Direction", MuiStyle.intWidth, true, 0);
		lst_readoutDirection.addItem(fraSiliconVideo1310Control, "L-R/T-B", IntX.CC('L', 'T'));
		lst_readoutDirection.addItem(fraSiliconVideo1310Control, "R-L/T-B", IntX.CC('R', 'T'));
		lst_readoutDirection.addItem(fraSiliconVideo1310Control, "L-R/B-T", IntX.CC('L', 'B'));
		lst_readoutDirection.addItem(fraSiliconVideo1310Control, "R-L/B-T", IntX.CC('R', 'B'));
		lst_readoutDirection.fixVar();
		lst_readoutDirection.setTip(fraSiliconVideo1310Control, "Invert and/or mirror the captured image, left to right and top to bottom. R-L/T-B is the normal default.");

		// Entries 0..63 are the per-pixel corrections and the last entry is the global offset. The
		// loop writes into the 65-slot ni_offsetCorrection array, so state.offsetCorrection must
		// not be longer than 65. The upload also indexes entry 64 directly.
		for(int num = 0; num < state.offsetCorrection.length; ++num) {
			ni_offsetCorrection[num] = new MuiNumInput(this, fraSiliconVideo1310Control,
				num == state.offsetCorrection.length - 1 ? "Digital Offset" : "Digital Offset " + num,
				null,
				new RefIntVar(state.offsetCorrection[num]),
				new MoiConstraintLong(-806, 806),
				new MoiStrLongScale(1),
				new MoiIncDecLong(26),
				MuiStyle.intWidth,
				-1069481984
			);
			ni_offsetCorrection[num].setUnits(fraSiliconVideo1310Control, "mV");
			if(num == state.offsetCorrection.length - 1) {
				ni_offsetCorrection[num].setTip(fraSiliconVideo1310Control, "An offset correction to be added to all pixels.");
			} else {
				ni_offsetCorrection[num].setTip(fraSiliconVideo1310Control, "An offset correction to be added to pixel number " + num + " of each group of 64 pixels, that can be used to help reduce the appearance of fixed pattern noise (FPN).");
			}
		}

		// The gains are created in the order GrnR, Red, Blue, GrnB. That order matches colour gain
		// registers 0x00 to 0x03 in the upload and download.
		for(int num = 0; num < 4; ++num) {
			String suffix = new String[]{"GrnR", "Red", "Blue", "GrnB"}[num];
			// 0.695 is gain1(0, mode) for modes 0 and 1. 2.7395 is gain1(63, 0) and gain1(47, 1),
			// the largest values the colour gain formulas reach here.
			ni_colorGain[num] = new MuiNumInput(this, fraSiliconVideo1310Control, suffix + " Gain", null, new RefDblVar(state.colorGain[num]), new MoiConstraintDbl(0.695, 2.7395), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(0.05), MuiStyle.intWidth, -532611072);
		}

		// This constraint is only a starting point. setMuiConstraints replaces it, with bounds
		// chosen from expGainMode, when called with no pick or when the exposure gain mode
		// changes.
		ni_gain = new MuiNumInput(this, fraSiliconVideo1310Control, "Gain", null, new RefDblVar(state.gain), new MoiConstraintDbl(0.695, 7.5021207500000004, 'i', 0x1000), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(0.5), MuiStyle.intWidth, -732889088);
		ni_gain.setTip(fraSiliconVideo1310Control, "Increased gain allows capturing dark scenes, but at the expense of slightly decreased image quality due to increased random noise.  Whenever possible, increase illumination or increase exposure instead of increasing gain.");

		// The limit 372 is 31 × 12, the largest magnitude that fits the 5-bit field of register
		// 0x23 at 12 units per step.
		ni_analogOffset = new MuiNumInput(this, fraSiliconVideo1310Control, "Offset", null, new RefIntVar(state.analogOffset), new MoiConstraintLong(-372, 372, 'i', 0x3F), new MoiStrLongScale(3), new MoiIncDecLong(12), MuiStyle.intWidth, -732889088);
		ni_analogOffset.setUnits(fraSiliconVideo1310Control, "V");
		ni_analogOffset.setTip(fraSiliconVideo1310Control, "Adjust the pixel offset, or black level.");
		
		// The exposure limits here are provisional. setMuiConstraints recomputes them from the
		// line period, frame height, video mode and strobe mode.
		ni_exposure = new MuiNumInput(this, fraSiliconVideo1310Control, "Exposure", null, new RefDblVar(state.exposure), new MoiConstraintDblTime(0.0, 200.0, 'i', 0x800), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -967770112);
		ni_exposure.setTip(fraSiliconVideo1310Control, "The camera's exposure period (shutter speed).  When using AC powered lighting, set to a multiple of half of the power line's period (i.e. a multiple of 8.3 msec in the U.S. and Japan, 10.0 msec in Europe) to avoid uneven exposures.");

		// SV models label this control as a rate. The value stored in state.framePeriod is still
		// the period used by the info methods.
		ni_framePeriod = new MuiNumInput(this, fraSiliconVideo1310Control, isSV1310 ? "Frame Rate" : "Frame Period", "Frame Period", new RefDblVar(state.framePeriod), new MoiConstraintDblTime(0.01, 40.0, 'i', 3999), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131075, 131072, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
		ni_framePeriod.setTip(fraSiliconVideo1310Control, "The camera's frame period, or frame rate in Free-Run mode.  A longer frame period (slower frame rate) allows for a longer exposure.");

		// Strobe codes 0x65 and 0x31 become bits 0x18 and 0x08 of register 0x42. 0x65 also raises
		// the minimum exposure in Controlled mode (infoMinExposure).
		lst_strobeMode = new MuiListInput(this, new RefIntVar(state.strobeMode), fraSiliconVideo1310Control, "Strobe Mode", MuiStyle.intWidth, true, 0);
		lst_strobeMode.addItem(fraSiliconVideo1310Control, "Disabled", 0);
		lst_strobeMode.addItem(fraSiliconVideo1310Control, "Exposure", 0x65);
		lst_strobeMode.addItem(fraSiliconVideo1310Control, "One Line", 0x31);
		lst_strobeMode.fixVar();
		lst_strobeMode.setTip(fraSiliconVideo1310Control, "Set the strobe output signal to be disabled, to be active during the entire exposure, or to be active for one horizontal line.  Use of the strobe for the entire exposure limits the allowable duration of the camera Exposure.");

		lst_frameClamp = new MuiListInput(this, new RefIntVar(state.frameClamp), fraSiliconVideo1310Control, "Frame Clamp", MuiStyle.intWidth, true, 0);
		lst_frameClamp.addItem(fraSiliconVideo1310Control, "Enabled", 1);
		lst_frameClamp.addItem(fraSiliconVideo1310Control, "Disabled", 0);
		lst_frameClamp.fixVar();

		// The raw register inputs are bound to fresh RefIntVar(0) rather than state fields. They
		// feed only the read and write actions in muiAction.
		ni_rawadrs = new MuiNumInput(this, fraSiliconVideo1310Control, "Register Adrs", null, new RefIntVar(0), new MoiConstraintLong(0, 0xFF), new MoiStrLong(16), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_rawdata = new MuiNumInput(this, fraSiliconVideo1310Control, "Register Data", null, new RefIntVar(0), new MoiConstraintLong(0, 0xFF), new MoiStrLong(16), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		on_autoReadReg = new MuiOnInput(this, new RefIntVar(state.autoReadReg), -1, 1, fraSiliconVideo1310Control, "Auto Read upon Adrs Entry", true, true, 48);
		on_autoRiteReg = new MuiOnInput(this, new RefIntVar(state.autoRiteReg), -1, 1, fraSiliconVideo1310Control, "Auto Write upon Data Entry", true, true, 48);

		btn_reset = new MuiButton(this, fraSiliconVideo1310Control, "Reset Camera", MuiStyle.intWidth, 32832);
		btn_reset.setTip(fraSiliconVideo1310Control, "After disconnecting and reconnecting the camera while powered on (not recommended),a reset may be needed to ensure proper operation.");
		btn_rawread = new MuiButton(this, fraSiliconVideo1310Control, "Read Register", MuiStyle.intWidth, 32768);
		btn_rawwrite = new MuiButton(this, fraSiliconVideo1310Control, "Write Register", MuiStyle.intWidth, 32768);
		btn_whitebalance = new MuiButton(this, fraSiliconVideo1310Control, "White Bal.", MuiStyle.intWidth, 64);
		btn_whitebalance.setTip(fraSiliconVideo1310Control, "Adjust red, blue, and green gain so as yield equal valued pixels based on white target in view of camera.");
		
		on_colorGain = new MuiOnInput(this, new RefIntVar(state.enableColorGain), -1, 1, fraSiliconVideo1310Control, "Color Gains", true, true, 48);
		on_aoiLeftCenter = new MuiOnInput(this, new RefIntVar(state.aoiLeftCenter), -1, 1, fraSiliconVideo1310Control, "Center  Aoi L-R", "Center Aoi Width/Left", true, true, 48);
		on_aoiLeftCenter.setTip(fraSiliconVideo1310Control, "Whenever the AOI Width is set to less than maximum, automatically center the AOI within the camera's field of view.");
		on_aoiTopCenter = new MuiOnInput(this, new RefIntVar(state.aoiTopCenter), -1, 1, fraSiliconVideo1310Control, "Aoi T-B", "Center Aoi Height/Top", true, true, 48);
		on_aoiTopCenter.setTip(fraSiliconVideo1310Control, "Whenever the AOI Height is set to less than maximum, automatically center the AOI within the camera's field of view.");
		on_frameRateMax = new MuiOnInput(this, new RefIntVar(state.frameRateMax), -1, 1, fraSiliconVideo1310Control, "Max", "Max Frame Rate", true, true, 48);

		//===================================================== layout
		getMuiInput(state, null);
		// getMuiInput runs first so the state holds every control's initial value. The constraint
		// pass then normalises the whole state, since picked is null.
		setStateConstraints(null, state);

		// panport is kept as a field because harvestCameraSettings passes it along with the
		// toggles in its component list.
		panport = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging);
		
		MuiPanel panexp = new MuiPanel(new GridBagLayout());
		// SV models show the frame period beside the Max toggle. KAC models show it alone.
		if (isSV1310) {
			AwtX.gridBagAdd(panexp, 0, -1, 2, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new MuiFlowPanel(
					FlowLayout.RIGHT, 0, 0, on_frameRateMax, ni_framePeriod));
		}
		if(isKAC1310) {
			AwtX.gridBagAdd(panexp, 0, -1, 2, 1, GridBagConstraints.EAST, ni_framePeriod);
		}
		AwtX.gridBagAdd(panexp, 0, -1, 2, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure);
		AwtX.gridBagAdd(panexp, 0, -1, 2, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panexp, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, on_expMult50);
		AwtX.gridBagAdd(panexp, 1, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, on_expMult60);
		if (isSV1310) {
		}
		
		MuiPanel panGain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panGain, 0, -1, 2, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gain);
		AwtX.gridBagAdd(panGain, 0, -1, 2, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panGain, 0, -1, 2, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_analogOffset);
		AwtX.gridBagAdd(panGain, 0, -1, 2, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_analogOffset.getScrollPot(), new Insets(0, 0, 0, 0));
		
		MuiPanel panTiming = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panTiming, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videoMode);
		AwtX.gridBagAdd(panTiming, 0, -1, 1, 1, GridBagConstraints.EAST, lst_strobeMode);
		// The optional control-mode list from the caller is placed only when one was supplied.
		if(ctrlmode != null) {
			AwtX.gridBagAdd(panTiming, 0, -1, 1, 1, GridBagConstraints.EAST, ctrlmode);
		}
		AwtX.gridBagAdd(panTiming, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pixelClkFreq);
		if(isKAC1310) {
			AwtX.gridBagAdd(panTiming, 0, -1, 1, 1, GridBagConstraints.EAST, ni_shA);
			AwtX.gridBagAdd(panTiming, 0, -1, 1, 1, GridBagConstraints.EAST, ni_shB);
			AwtX.gridBagAdd(panTiming, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sofDelay);
		}

		//--------------------------------------------- more options #2
		MuiPanel panelAOI = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelAOI, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiLeft);
		AwtX.gridBagAdd(panelAOI, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
		AwtX.gridBagAdd(panelAOI, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiWidth);
		AwtX.gridBagAdd(panelAOI, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);
		if (isSV1310) {}
		AwtX.gridBagAdd(panelAOI, 0, -1, 1, 1, GridBagConstraints.WEST, on_aoiLeftCenter);
		AwtX.gridBagAdd(panelAOI, 1, -1, 1, 1, GridBagConstraints.WEST, on_aoiTopCenter); 
		MuiPanel panelAOI2 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panelAOI2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_subsampleMode);
		AwtX.gridBagAdd(panelAOI2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_subsample);
		AwtX.gridBagAdd(panelAOI2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_readoutDirection);
		// There are 65 offset rows, so this panel is wrapped in a MuiScrollPanel when it becomes a
		// card.
		MuiPanel panfpnc = new MuiPanel(new GridBagLayout());
		for(int num = 0; num < ni_offsetCorrection.length; ++num) {
			AwtX.gridBagAdd(panfpnc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_offsetCorrection[num]);
		}
		MuiPanel panneg = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panneg, 0, -1, 1, 1, GridBagConstraints.EAST, ni_negADCRef);
		AwtX.gridBagAdd(panneg, 0, -1, 1, 1, GridBagConstraints.EAST, ni_posADCRef);
		MuiPanel panmisc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_id);
		AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_power);
		if (isKAC1310) {
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_expGainMode);
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_frameClamp);
		}
		AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_frameWidth);
		AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_frameHeight);
		// SV models keep the colour gains on the Misc card. KAC models get a separate White
		// Balance card with the gains, colour gain mode and the white balance button.
		if (isSV1310) {
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_colorGain[0]);
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_colorGain[1]);
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_colorGain[2]);
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_colorGain[3]);
		}
		AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_reset, MuiStyle.getScaledVerticalInsets(50));
		MuiPanel panwhitebalance = new MuiPanel(new GridBagLayout());
		if (isKAC1310) {
			AwtX.gridBagAdd(panwhitebalance, 0, -1, 1, 1, GridBagConstraints.EAST, ni_colorGain[0]);
			AwtX.gridBagAdd(panwhitebalance, 0, -1, 1, 1, GridBagConstraints.EAST, ni_colorGain[1]);
			AwtX.gridBagAdd(panwhitebalance, 0, -1, 1, 1, GridBagConstraints.EAST, ni_colorGain[2]);
			AwtX.gridBagAdd(panwhitebalance, 0, -1, 1, 1, GridBagConstraints.EAST, ni_colorGain[3]);
			AwtX.gridBagAdd(panwhitebalance, 0, -1, 1, 1, GridBagConstraints.EAST, lst_clrGainMode);
			AwtX.gridBagAdd(panwhitebalance, 0, -1, 1, 1, GridBagConstraints.EAST, btn_whitebalance, MuiStyle.getScaledVerticalInsets());
		}
		panregs = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panregs, 0, -1, 1, 1, GridBagConstraints.EAST, ni_rawadrs);
		AwtX.gridBagAdd(panregs, 0, -1, 1, 1, GridBagConstraints.EAST, ni_rawdata);
		AwtX.gridBagAdd(panregs, 0, -1, 1, 1, GridBagConstraints.EAST, btn_rawread, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panregs, 0, -1, 1, 1, GridBagConstraints.EAST, btn_rawwrite);
		AwtX.gridBagAdd(panregs, 0, -1, 1, 1, GridBagConstraints.EAST, on_autoReadReg, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panregs, 0, -1, 1, 1, GridBagConstraints.EAST, on_autoRiteReg);

		// Card names such as "Chan." and "Gain" are the keys that showAndTell and setMuiDisable
		// compare with getCurrentCardName.
		card = new MuiCard(this, 589824);
		card.addCard(fraSiliconVideo1310Control, "Chan.", "CamChan", panport, "Communication");
		card.addCard(fraSiliconVideo1310Control, "Gain", "CamGain", panGain, "Gain & Offset");
		// The White Balance card and the Chip Registers card are added only for KAC models.
		if (isKAC1310) {
			card.addCard(fraSiliconVideo1310Control, "ClrGain", "CamGain2", panwhitebalance, "White Balance");
		}
		card.addCard(fraSiliconVideo1310Control, "Timing", "CamTiming", panTiming, "Timing & Trigger");
		card.addCard(fraSiliconVideo1310Control, "AOI", "CamAOI", panelAOI, "Area of Interest");
		card.addCard(fraSiliconVideo1310Control, "AOI2", "CamAOI2", panelAOI2, "Area of Interest Readout");
		card.addCard(fraSiliconVideo1310Control, "FPN", "CamFPN", new MuiScrollPanel(panfpnc, 0, 3), "Fixed Pattern Correction");
		card.addCard(fraSiliconVideo1310Control, "A-D", "CamA-D", panneg, "A-D");
		card.addCard(fraSiliconVideo1310Control, "Misc", "CamMisc", new MuiScrollPanel(panmisc, 0, 3), "Miscellaneous");
		if (isKAC1310) {
			card.addCard(fraSiliconVideo1310Control, "Regs", "CamRegs", panregs, "Chip Registers");
		}

		// Flip false shows an empty panel and flip true shows the Exposure & Rate box.
		// setMuiDisable and showAndTell choose the side from the current card.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(fraSiliconVideo1310Control, "Exposure & Rate", panexp, 3407872, 0.5));

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.CENTER, flp_panexp);
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

		// With bit 0x2000 of flags set, showAndTell is left to the caller.
		if((flags & NOSHOWANDTELL) == 0) {
			showAndTell();
		}
	}

	/**
	 * Applies constraints and enables controls before opening the channel. If the channel comes up
	 * (or is offline) while the Communication card is showing, it moves the user to the Gain card
	 * and reveals the exposure box.
	 */
	public void showAndTell() {
		setStateConstraints(null, state);
		setMuiDisable(state);

		openChannel();
		try {
			// getCurrentCardName or setCard can throw IllegalArgumentException when the card is
			// not found. The catch below absorbs it so opening the channel still completes.
			if(isChannelOpenOrOffline() && card.getCurrentCardName().equals("Chan.")) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch(IllegalArgumentException ixc) {
			// swallow card not found
		}
	}

	/**
	 * harvest the settings shown on this panel (the exposure flip and each
	 * card of the {@link MuiCard}), passing the listed components along.
	 */
	@Override
	protected void harvestCameraSettings(RefString rs, Object params[]) {
		// This component list is passed to every snapSettings call below, along with the exposure
		// flip and each card.
		Component archo[] = new Component[] {
			on_expMult50,
			on_expMult60,
			on_aoiLeftCenter,
			on_aoiTopCenter,
			panport,
			panregs,
		};

		snapSettings(rs, params, flp_panexp, archo);
		try {
			// The loop has no bound of its own. It ends when getCardComponent throws
			// IllegalArgumentException for the first index past the last card.
			for (int num = 0;; ++num) {
				snapSettings(rs, params, card.getCardComponent(num), archo);
			}
		} catch (IllegalArgumentException xc) {
			// card has no more items to report.
		}
	}

	/**
	 * Enables or greys each control from the channel status and the dependent state fields, then
	 * lets the superclass handle its own controls.
	 */
	@Override
	protected void setMuiDisable(CameraState state2) {
		SiliconVideo1310State state = (SiliconVideo1310State)state2;
		boolean isOpen = isChannelOpenOrOffline();
		isChannelOpen();
		// ID and the clamp fields are never made editable here. Only the second argument changes
		// with the channel status.
		ni_id.setActive(false, isOpen ? 3 : 0);
		ni_frameClampHeight.setActive(false, isOpen ? 3 : 0);
		ni_frameClampTop.setActive(false, isOpen ? 3 : 0);
		// Frame width and height can be edited only on KAC models. On SV models
		// setStateConstraints computes frame height itself.
		ni_frameWidth.setActive(isOpen && isKAC1310, isOpen && !isKAC1310 ? 3 : 0);
		ni_frameHeight.setActive(isOpen && isKAC1310, isOpen && !isKAC1310 ? 3 : 0);
		ni_pixelClkFreq.setActive(isOpen, 0);
		ni_negADCRef.setActive(isOpen, 0);
		ni_posADCRef.setActive(isOpen, 0);
		lst_power.setActive(isOpen, 0);
		lst_videoMode.setActive(isOpen, 0);
		lst_subsampleMode.setActive(isOpen, 0);
		lst_subsample.setActive(isOpen, 0);
		lst_frameClamp.setActive(isOpen, 0);
		// Strobe mode is editable only in Controlled mode (0x73).
		lst_strobeMode.setActive(isOpen && state.videoMode == 0x73, 0);
		// AOI Left and Top lock while their centering toggle is on, because setStateConstraints
		// overwrites them with the centred position.
		ni_aoiLeft.setActive(isOpen && state.aoiLeftCenter == 0, isOpen ? 4 : 0);
		ni_aoiTop.setActive(isOpen && state.aoiTopCenter == 0, isOpen ? 4 : 0);

		ni_aoiWidth.setActive(isOpen, 0);
		ni_aoiHeight.setActive(isOpen, 0);
		on_aoiLeftCenter.setActive(isOpen, 0);
		on_aoiTopCenter.setActive(isOpen, 0);

		btn_rawread.setActive(isOpen, 0);
		btn_rawwrite.setActive(isOpen, 0);
		on_autoReadReg.setActive(isOpen, 0);
		on_autoRiteReg.setActive(isOpen, 0);
		ni_rawdata.setActive(isOpen, 0);
		ni_rawadrs.setActive(isOpen, 0);

		ni_shA.setActive(isOpen, 0);
		ni_shB.setActive(isOpen, 0);
		ni_sofDelay.setActive(isOpen, 0);
		lst_readoutDirection.setActive(isOpen, 0);
		// The per-AOI minimum frame period toggle works only outside Controlled mode.
		on_aoiFramePeriodMin.setActive(isOpen && state.videoMode != 0x73, 0);

		for(int num = 0; num < ni_offsetCorrection.length; ++num) {
			ni_offsetCorrection[num].setActive(isOpen, 0);
		}
		lst_expGainMode.setActive(isOpen, 0);
		lst_clrGainMode.setActive(isOpen, 0);

		// Colour gains are editable only while the Color Gains toggle is on.
		ni_colorGain[0].setActive(isOpen && state.enableColorGain != 0, isOpen ? 4 : 0);
		ni_colorGain[1].setActive(isOpen && state.enableColorGain != 0, isOpen ? 4 : 0);
		ni_colorGain[2].setActive(isOpen && state.enableColorGain != 0, isOpen ? 4 : 0);
		ni_colorGain[3].setActive(isOpen && state.enableColorGain != 0, isOpen ? 4 : 0);
		ni_gain.setActive(isOpen, 0);
		ni_analogOffset.setActive(isOpen, 0);
		// Max frame rate applies only in Free-Run (0x63). With it on, setMuiConstraints pins the
		// frame period to its lower bound.
		on_frameRateMax.setActive(isOpen && state.videoMode == 0x63, 0);

		ni_exposure.setActive(isOpen, 0);
		on_expMult50.setActive(isOpen, 0);
		on_expMult60.setActive(isOpen, 0);
		// Period multiples are offered only on SV models in Free-Run. That matches
		// setStateConstraints clearing perMult in the other mode.
		on_perMult50.setActive(isOpen && isSV1310 && state.videoMode == 0x63, 0);
		on_perMult60.setActive(isOpen && isSV1310 && state.videoMode == 0x63, 0);
		// The frame period can be typed only on SV models in Free-Run with Max off. Elsewhere it
		// is derived by setStateConstraints.
		ni_framePeriod.setActive(isOpen && isSV1310 && state.videoMode == 0x63 && state.frameRateMax == 0, isOpen ? 4 : 0);
		
		on_colorGain.setActive(isOpen, 0);

		// The check and the setActive call on the white balance button run under its lock. The
		// button is re-enabled only when bit 0 of getAppear is clear; otherwise it is left as it
		// is while the channel is open on a colour model.
		synchronized(btn_whitebalance) {
			if(isOpen && state.isColor) {
				if((btn_whitebalance.getAppear() & 1) == 0) {
					btn_whitebalance.setActive(true, 0);
				}
			} else {
				btn_whitebalance.setActive(false, 0);
			}
		}
		
		try {
			// The exposure box is hidden while the Communication card is current. A missing card
			// name falls into the catch and leaves the flip unchanged.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Chan."));
		} catch(IllegalArgumentException xc) {
			// no card?
		}

		super.setMuiDisable(state);
	}

	/**
	 * Copies every control's variable into the state, then resolves the shared expMult and perMult
	 * fields using arg, the control that changed (null on the constructor's call).
	 */
	@Override
	protected void getMuiInput(CameraState state2, Object arg) {
		SiliconVideo1310State state = (SiliconVideo1310State)state2;

		//--------------------------------------------------------------
		state.power = lst_power.getTheVar().get();
		state.videoMode = lst_videoMode.getTheVar().get();
		state.subsampleMode = lst_subsampleMode.getTheVar().get();
		state.subsample = lst_subsample.getTheVar().get();
		state.frameClamp = lst_frameClamp.getTheVar().get();
		state.strobeMode = lst_strobeMode.getTheVar().get();
		state.readoutDirection = lst_readoutDirection.getTheVar().get();
		state.expGainMode = lst_expGainMode.getTheVar().get();
		state.clrGainMode = lst_clrGainMode.getTheVar().get();
		state.aoiFramePeriodMin = on_aoiFramePeriodMin.getTheVar().get();
		state.autoReadReg = on_autoReadReg.getTheVar().get();
		state.autoRiteReg = on_autoRiteReg.getTheVar().get();

		state.enableColorGain = on_colorGain.getTheVar().get();
		
		state.aoiLeftCenter = on_aoiLeftCenter.getTheVar().get();
		state.aoiTopCenter = on_aoiTopCenter.getTheVar().get();
		state.frameRateMax = on_frameRateMax.getTheVar().get();
		state.pixelClkFreq = ((RefDbl)ni_pixelClkFreq.getTheVar()).get();
		state.negADCRef = ((RefInt)ni_negADCRef.getTheVar()).get();
		state.posADCRef = ((RefInt)ni_posADCRef.getTheVar()).get();
		state.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
		state.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
		state.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
		state.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
		state.frameWidth = ((RefInt)ni_frameWidth.getTheVar()).get();
		state.frameHeight = ((RefInt)ni_frameHeight.getTheVar()).get();
		state.frameClampTop = ((RefInt)ni_frameClampTop.getTheVar()).get();

		for(int num = 0; num < ni_offsetCorrection.length; ++num) {
			state.offsetCorrection[num] = ((RefInt)ni_offsetCorrection[num].getTheVar()).get();
		}
		state.colorGain[0] = ((RefDbl)ni_colorGain[0].getTheVar()).get();
		state.colorGain[1] = ((RefDbl)ni_colorGain[1].getTheVar()).get();
		state.colorGain[2] = ((RefDbl)ni_colorGain[2].getTheVar()).get();
		state.colorGain[3] = ((RefDbl)ni_colorGain[3].getTheVar()).get();
		state.gain = ((RefDbl)ni_gain.getTheVar()).get();
		state.analogOffset = ((RefInt)ni_analogOffset.getTheVar()).get();
		state.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		state.framePeriod = ((RefDbl)ni_framePeriod.getTheVar()).get();

		state.shA = ((RefInt)ni_shA.getTheVar()).get();
		state.shB = ((RefInt)ni_shB.getTheVar()).get();
		state.sofDelay = ((RefInt)ni_sofDelay.getTheVar()).get();

		state.frameClampHeight = ((RefInt)ni_frameClampHeight.getTheVar()).get();

		// expMult is read only from the toggle that fired. Reading both unconditionally would let
		// the later one overwrite the earlier, because they share one field.
		if(arg == on_expMult50) {
			state.expMult = on_expMult50.getTheVar().get();
		}
		if(arg == on_expMult60) {
			state.expMult = on_expMult60.getTheVar().get();
		}
		// Both toggles are then set to the chosen value, so switching one pair member on turns the
		// other off.
		if(arg == on_expMult50 || arg == on_expMult60) {
			on_expMult50.updateVar(state.expMult);
			on_expMult60.updateVar(state.expMult);
		}

		if(arg == on_perMult50) {
			state.perMult = on_perMult50.getTheVar().get();
		}
		if(arg == on_perMult60) {
			state.perMult = on_perMult60.getTheVar().get();
		}
		if(arg == on_perMult50 || arg == on_perMult60) {
			on_perMult50.updateVar(state.perMult);
			on_perMult60.updateVar(state.perMult);
		}
		// The superclass sees the state after the local fields and toggle pairs are settled.
		super.getMuiInput(state, arg);
	}

	/**
	 * The reverse of getMuiInput: pushes each state field into its control, including ID, which
	 * getMuiInput does not read back.
	 */
	@Override
	protected void setMuiInput(CameraState state2) {
		SiliconVideo1310State state = (SiliconVideo1310State)state2;

		ni_id.updateVar(state.id);
		ni_pixelClkFreq.updateVar(state.pixelClkFreq);
		ni_negADCRef.updateVar(state.negADCRef);
		ni_posADCRef.updateVar(state.posADCRef);
		lst_power.updateVar(state.power);
		lst_videoMode.updateVar(state.videoMode);
		lst_subsampleMode.updateVar(state.subsampleMode);
		lst_subsample.updateVar(state.subsample);
		lst_frameClamp.updateVar(state.frameClamp);
		lst_strobeMode.updateVar(state.strobeMode);
		ni_aoiLeft.updateVar(state.aoiLeft);
		ni_aoiTop.updateVar(state.aoiTop);
		ni_aoiWidth.updateVar(state.aoiWidth);
		ni_aoiHeight.updateVar(state.aoiHeight);
		ni_frameWidth.updateVar(state.frameWidth);
		ni_frameHeight.updateVar(state.frameHeight);
		ni_frameClampTop.updateVar(state.frameClampTop);
		lst_readoutDirection.updateVar(state.readoutDirection);
		on_aoiFramePeriodMin.updateVar(state.aoiFramePeriodMin);

		on_colorGain.updateVar(state.enableColorGain);
		for(int num = 0; num < ni_offsetCorrection.length; ++num) {
			ni_offsetCorrection[num].updateVar(state.offsetCorrection[num]);
		}
		lst_expGainMode.updateVar(state.expGainMode);
		lst_clrGainMode.updateVar(state.clrGainMode);
		ni_colorGain[0].updateVar(state.colorGain[0]);
		ni_colorGain[1].updateVar(state.colorGain[1]);
		ni_colorGain[2].updateVar(state.colorGain[2]);
		ni_colorGain[3].updateVar(state.colorGain[3]);
		ni_gain.updateVar(state.gain);
		ni_analogOffset.updateVar(state.analogOffset);
		ni_exposure.updateVar(state.exposure);
		ni_framePeriod.updateVar(state.framePeriod);
		
		ni_shA.updateVar(state.shA);
		ni_shB.updateVar(state.shB);
		ni_sofDelay.updateVar(state.sofDelay);
		
		// Each toggle pair receives the single shared field, so at most one of 50 and 60 shows as
		// on.
		on_expMult50.updateVar(state.expMult);
		on_expMult60.updateVar(state.expMult);
		on_perMult50.updateVar(state.perMult);
		on_perMult60.updateVar(state.perMult);
		ni_frameClampHeight.updateVar(state.frameClampHeight);
		on_autoReadReg.updateVar(state.autoReadReg);
		on_autoRiteReg.updateVar(state.autoRiteReg);
		on_aoiLeftCenter.updateVar(state.aoiLeftCenter);
		on_aoiTopCenter.updateVar(state.aoiTopCenter);
		on_frameRateMax.updateVar(state.frameRateMax);

		super.setMuiInput(state);
	}

	/**
	* process and normalize user's choices and clamp them within those
	* mandated by {@link #setMuiConstraints}.
	*/
	@Override
	protected void setStateConstraints(Object picked, CameraState state2) {
		SiliconVideo1310State state = (SiliconVideo1310State)state2;

		// Period multiples apply only to Free-Run, so any other mode clears perMult before
		// fixStateExposure can use it.
		if(state.videoMode != 0x63) {
			state.perMult = 0;
		}
		// Monochrome models keep unity colour gain, so any colour gains in the state are replaced
		// with 1.0.
		if(!state.isColor) {
			state.colorGain[3] = state.colorGain[2] = state.colorGain[1] = state.colorGain[0] = 1.0;
		}

		// The factors come from the packed subsample value; 0x408 gives subsampleX = 4 and
		// subsampleY = 8. They are never zero for the listed codes, which the divisions below rely
		// on.
		int subsampleX = (state.subsample >> 8) & 15;
		int subsampleY = (state.subsample >> 0) & 15;
		// On pass 0 only the side the user edited is adjusted. Pass 1 then applies all the fits.
		for(int pass = 0; pass < 2; ++pass) {
			//---------------------------------------------- AOI height
			if(picked == ni_aoiTop || pass > 0) {
				// Editing AOI Top shrinks the height to fit in 1024 rows. Editing AOI Height
				// instead moves the top up, so the field just typed keeps its value.
				if(state.aoiTop + state.aoiHeight > 1024) {
					state.aoiHeight = 1024 - state.aoiTop;
				}
			}
			// Height is raised to at least one subsample step, then rounded down to a multiple of
			// it. With subsampleY 4, a height of 1022 becomes 1020, and a height of 2 becomes 4.
			state.aoiHeight = Math.max(state.aoiHeight, subsampleY);
			state.aoiHeight = subsampleY * (state.aoiHeight / subsampleY);
			if(picked == ni_aoiHeight || pass > 0) {
				if(state.aoiTop + state.aoiHeight > 1024) {
					state.aoiTop = 1024 - state.aoiHeight;
				}
			}

			//----------------------------------------------- AOI width
			if(picked == ni_aoiLeft || pass > 0) {
				// Width follows the same rules as height against the 1280-column limit. Example:
				// left 300 and width 1000 with AOI Left picked gives width 980.
				if(state.aoiLeft + state.aoiWidth > 1280) {
					state.aoiWidth = 1280 - state.aoiLeft;
				}
			}
			state.aoiWidth = Math.max(state.aoiWidth, subsampleX);
			state.aoiWidth = subsampleX * (state.aoiWidth / subsampleX);
			if(picked == ni_aoiWidth || pass > 0) {
				if(state.aoiLeft + state.aoiWidth > 1280) {
					state.aoiLeft = 1280 - state.aoiWidth;
				}
			}
		}

		//--------------------------------------------- frame size W/H
		for(int pass = 0; pass < 2; ++pass) {
			// Keeps the frame wider than the subsampled AOI by at least 11 columns. Editing the
			// frame shrinks the AOI, while editing the AOI or subsampling widens the frame.
			// Example: frameWidth 500 with subsampleX 2 caps aoiWidth at 2 × 489 = 978.
			if(picked == null || picked.equals(ni_frameWidth) || pass > 0) {
				state.aoiWidth = subsampleX * Math.min(state.aoiWidth / subsampleX, state.frameWidth - 11);
			}
			if(picked == null || picked.equals(ni_aoiWidth) || picked.equals(lst_subsample) || pass > 0) {
				state.frameWidth = Math.max(state.frameWidth, state.aoiWidth / subsampleX + 11);
			}
			// 115 is 0x73, Controlled mode. There the SV branch below sets frame height from the
			// exposure, so the 3-line margin is applied here only in other modes.
			if (state.videoMode != 115) {
				if(picked == null || picked.equals(ni_frameHeight) || picked.equals(lst_subsample) || picked.equals(lst_videoMode) || pass > 0) {
					state.aoiHeight = subsampleY * Math.min(state.aoiHeight / subsampleY, state.frameHeight - 3);
				}
				if(picked == null || picked.equals(ni_aoiHeight) || picked.equals(lst_subsample) || picked.equals(lst_videoMode) || pass > 0) {
					state.frameHeight = Math.max(state.frameHeight, state.aoiHeight / subsampleY + 3);
				}
			}
		}

		// Centred positions are rounded down to even values. Width 998 gives (1280 - 998) / 2 =
		// 141, stored as 140.
		int AOICenteringX = 2;
		int AOICenteringY = 2;
		//------------------------------------- AOI moved after widths
		if(state.aoiLeftCenter != 0) {
			state.aoiLeft = (1280 - state.aoiWidth) / 2;
			state.aoiLeft = AOICenteringX * (state.aoiLeft / AOICenteringX);
		}
		if(state.aoiTopCenter != 0) {
			state.aoiTop = (1024 - state.aoiHeight) / 2;
			state.aoiTop = AOICenteringY * (state.aoiTop / AOICenteringY);
		}

		//--------------------------------------------------- SV 1310
		if (isSV1310) {
			// In SV Free-Run the period is recomputed from the frame only when the pixel clock
			// changed or on a full pass. Otherwise the period the user entered drives frame height
			// below.
			if (state.videoMode != 0x73) {
				if (picked == ni_pixelClkFreq || picked == null) {
					state.framePeriod = infoCRFSFramePeriod(state);
				}
			}
		}

		//--------------------------------------------------- SV 1310
		if (isSV1310) {
			// In SV Controlled mode the exposure is settled first, then the frame height is
			// derived from it and kept within [AOI lines + 3, 16384].
			if (state.videoMode == 0x73) {
				fixStateExposure(picked, state);

				state.frameHeight = infoMinFrameHeightPer(state, state.exposure);
				state.frameHeight = Math.min(state.frameHeight, 16384);
				state.frameHeight = Math.max(state.frameHeight, state.aoiHeight / subsampleY + 3);
			}
		}
		//--------------------------------------------------- SV 1310
		if (isSV1310) {
			// In SV Free-Run the frame height is derived from the frame period, with the same
			// bounds as in Controlled mode.
			if (state.videoMode != 0x73) {
				state.frameHeight = infoMinFrameHeightPer(state, state.framePeriod);
				state.frameHeight = Math.min(state.frameHeight, 16384);
				state.frameHeight = Math.max(state.frameHeight, state.aoiHeight / subsampleY + 3);
			}
		}

		
		// KAC models instead derive the frame period from the frame: the free-run readout time, or
		// in Controlled mode the exposure plus the readout.
		if (isKAC1310) {
			if (state.videoMode != 0x73) {
				state.framePeriod = infoCRFSFramePeriod(state);
			} else {
				state.framePeriod = infoSFRSMinFramePeriod(state);
			}
		}
		// The final exposure fit runs after frame height and period are settled, since
		// infoMaxExposure depends on frame height.
		fixStateExposure(picked, state);
		
		super.setStateConstraints(picked, state);
	}

	/**
	 * Clamps exposure between the one-line minimum (or the AOI-plus-four-lines minimum) and the
	 * frame-limited maximum. If a power-line multiple is chosen, it snaps exposure and frame
	 * period to it.
	 */
	private void fixStateExposure(Object picked, SiliconVideo1310State state) {
		state.exposure = Math.min(infoMaxExposure(state), Math.max(infoMinExposure(state), state.exposure));
		if(state.expMult != 0) {
			// The step is half the power-line period: expMult 60 gives 1000 / 120 = 8.333 and 50
			// gives 10.0, in the same milliseconds the exposure tip uses.
			state.exposure = adjustToMultipleOfPeriod(state.exposure, 1000.0 / (state.expMult * 2), ni_exposure.getConstraints());
		}
		if(state.perMult != 0) {
			state.framePeriod = adjustToMultipleOfPeriod(state.framePeriod, 1000.0 / (state.perMult * 2), ni_framePeriod.getConstraints());
		}
	}

	/**
	 * Recomputes the ranges and steps of the controls affected by the picked control and clamps
	 * the matching state fields into them. A null pick refreshes all of them.
	 */
	@Override
	protected void setMuiConstraints(Object picked, CameraState state2) {
		SiliconVideo1310State state = (SiliconVideo1310State)state2;

		// exposure steps follow the power line multiple, if one is chosen
		if(picked == null || picked.equals(on_expMult50) || picked.equals(on_expMult60)) {
			if(state.expMult != 0) {
				// The inc/dec object is replaced only when its type must change, so an existing
				// time-step instance is kept when switching between 50 and 60.
				if(!(ni_exposure.getIncDec() instanceof MoiIncDecDblTime)) {
					ni_exposure.setIncDec(new MoiIncDecDblTime(1000.0 / (state.expMult * 2)));
				}
			} else {
				if(ni_exposure.getIncDec() instanceof MoiIncDecDblTime) {
					ni_exposure.setIncDec(new MoiIncDecDbl(1.0));
				}
			}
		}

		// limit gains here
		if(picked == null || picked.equals(lst_expGainMode)) {
			// Mode 2 spans gain1(0, 2) = 0.483 up to gain1(63, 2), which rounds to 7.488. The
			// other modes use 0.695 up to 7.50212075.
			double gainMin, gainMax;
			if(state.expGainMode == 2) {
				gainMin = 0.483;
				gainMax = 7.488;
			} else {
				gainMin = 0.695;
				gainMax = 7.5021207500000004;
			}
			ni_gain.setConstraintsAndFix(new MoiConstraintDbl(gainMin, gainMax, 'i', 0x1000));
			state.gain = Math.min(gainMax, Math.max(gainMin, state.gain));
		}

		if(picked == null || picked.equals(lst_subsample)) {
			// The AOI minimum and step follow the subsampling factor. With 0x208, height uses
			// minimum and step 8 and width uses minimum and step 2.
			ni_aoiHeight.setConstraintsAndFix(new MoiConstraintLongMod(state.subsample >> 0 & 15, 1024, state.subsample >> 0 & 15));
			ni_aoiWidth.setConstraintsAndFix(new MoiConstraintLongMod(state.subsample >> 8 & 15, 1280, state.subsample >> 8 & 15));
			state.aoiHeight = Math.min(1024, Math.max(state.subsample >> 0 & 15, state.aoiHeight));
			state.aoiWidth = Math.min(1280, Math.max(state.subsample >> 8 & 15, state.aoiWidth));
		}

		if(picked == null
		|| picked.equals(on_expMult50) || picked.equals(on_expMult60) || picked.equals(ni_exposure)
		|| picked.equals(on_perMult60) || picked.equals(on_perMult50)
		|| picked.equals(lst_videoMode)
		|| picked.equals(lst_strobeMode)
		|| picked.equals(lst_subsample)
		|| picked.equals(ni_shA)
		|| picked.equals(ni_shB)
		|| picked.equals(ni_frameClampHeight)
		|| picked.equals(ni_frameClampTop)
		|| picked.equals(on_frameRateMax)
		|| picked.equals(ni_framePeriod)
		|| picked.equals(ni_frameHeight)
		|| picked.equals(ni_frameWidth)
		|| picked.equals(ni_aoiHeight)
		|| picked.equals(ni_aoiWidth)
		|| picked.equals(ni_pixelClkFreq)
		) {
			// A clone is used so the frame sizes set below for the bound calculations do not
			// change the real state.
			SiliconVideo1310State atState = (SiliconVideo1310State)state.clone();
			int subsampleX = (state.subsample >> 8) & 15;
			int subsampleY = (state.subsample >> 0) & 15;
			// frame period bounds are computed on a copy of the state
			if (isKAC1310) {
				// KAC models take the smallest frame (12 × 4) as the shortest period. SV models
				// take the current AOI height plus the 3-line margin.
				atState.frameWidth = 1 + 11;
				atState.frameHeight = 1 + 3;
			} else {
				atState.frameHeight = state.aoiHeight / subsampleY + 3;
			}
			// linePer here holds the minimum frame period, not a line time. It is reused for the
			// minimum exposure further down.
			double linePer = infoCRFSFramePeriod(atState);
			if (isKAC1310) {
				atState.frameWidth = 16384;
			}
			// The maximum period uses the largest frame height, 16384, and for KAC also the
			// largest width.
			atState.frameHeight = 16384;
			double exposureMax = infoCRFSFramePeriod(atState);
			// With Max frame rate on in Free-Run, the upper bound equals the lower one, so the
			// period is fixed at the fastest rate.
			if (state.frameRateMax != 0 && state.videoMode == 0x63) {
				exposureMax = linePer;
			}
			ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime(linePer, exposureMax,
					'i', 3999));
			state.framePeriod = Math.min(exposureMax, Math.max(linePer, state.framePeriod));

			linePer = infoMinExposure(state);
			exposureMax = infoMaxExposure(state);
			// With a period multiple chosen, the minimum exposure rises to half the power-line
			// period if that fits under the maximum. Example: perMult 50 makes it 10.0.
			if(state.perMult != 0) {
				double expMult = 1000.0 / (state.perMult * 2);
				if(linePer < expMult && expMult <= exposureMax) {
					linePer = expMult;
				}
			}
			// The exposure control's constraint is built from the current frame height as well as
			// the two limits.
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(linePer, exposureMax, 'i', state.frameHeight));
			state.exposure = Math.min(exposureMax, Math.max(linePer, state.exposure));
			// Ticks are spaced at the half power-line step when an exposure multiple is active,
			// and otherwise 0 is passed as the step.
			ni_exposure.getScrollPot().setTicksHeuristic(linePer, exposureMax, 0, ni_exposure.getSuffixForPot(), ni_exposure.getStr(), ni_exposure.getConstraints(), state.expMult == 0 ? 0.0 : 1000.0 / (state.expMult * 2), 0.0, 2);
		}
		
		super.setMuiConstraints(picked, state);
	}

	/**
	 * Writes these two registers before the superclass initialisation. 0x3e with bit 0x40 clear is
	 * the same Free-Run value camUploadState writes to register 0x40.
	 */
	@Override
	protected void camInit(OutputStream cout, boolean power) throws SerialControlException {
		// clock control, then free-run video mode
		send(cout, 0x42, (byte)0x1c);
		send(cout, 0x40, (byte)0x3e);
		super.camInit(cout, power);
	}

	/**
	 * Pulses the reset through ioctl 14, logging each write before it is sent. A serial failure is
	 * rethrown with errorMessage applied, and the superclass reset runs only if both writes
	 * succeed.
	 */
	@Override
	protected void camReset(boolean hard) throws SerialControlException {
		if (notifee != null) {
			notifee.muiAction(this, "Camera Reset", null);
		}
		try {
			// master reset: assert, then release
			byte[] assertReset = new byte[] { 0x1f };
			logIoctlWrite((byte)14, assertReset);
			rs232.ioctlwrite(14, assertReset);
			byte[] releaseReset = new byte[] { 0x00 };
			logIoctlWrite((byte)14, releaseReset);
			rs232.ioctlwrite(14, releaseReset);
		} catch(SerialControlException xc) {
			throw new SerialControlException(xc.code, errorMessage(xc.getMessage(), ""));
		}
		super.camReset(hard);
	}

	/**
	 * Pulses the same reset, then copies the power-on defaults of a new SiliconVideo1310State into
	 * the given state. Fields not listed keep their current values, such as ID, the exposure and
	 * period multiples, the centering toggles and frame rate Max.
	 */
	@Override
	protected void camResetToState(CameraState anyState2) throws SerialControlException {
		SiliconVideo1310State anyState = (SiliconVideo1310State)anyState2;

		if(notifee != null) {
			notifee.muiAction(this, "Camera Reset", null);
		}

		// master reset: assert, then release
		byte[] assertReset = new byte[] { 0x1f };
		logIoctlWrite((byte)14, assertReset);
		rs232.ioctlwrite(14, assertReset);
		byte[] releaseReset = new byte[] { 0x00 };
		logIoctlWrite((byte)14, releaseReset);
		rs232.ioctlwrite(14, releaseReset);

		SiliconVideo1310State state = new SiliconVideo1310State();
		anyState.negADCRef = state.negADCRef;
		anyState.posADCRef = state.posADCRef;
		anyState.power = state.power;
		anyState.videoMode = state.videoMode;
		anyState.subsampleMode = state.subsampleMode;
		anyState.subsample = state.subsample;
		anyState.aoiLeft = state.aoiLeft;
		anyState.aoiTop = state.aoiTop;
		anyState.aoiWidth = state.aoiWidth;
		anyState.aoiHeight = state.aoiHeight;
		anyState.readoutDirection = state.readoutDirection;
		anyState.frameWidth = state.frameWidth;
		anyState.frameHeight = state.frameHeight;
		anyState.expGainMode = state.expGainMode;
		anyState.clrGainMode = state.clrGainMode;
		anyState.gain = state.gain;
		anyState.analogOffset = state.analogOffset;
		anyState.exposure = state.exposure;
		anyState.framePeriod = state.framePeriod;

		anyState.frameClampHeight = state.frameClampHeight;
		anyState.frameClampTop = state.frameClampTop;
		anyState.frameClamp = state.frameClamp;

		anyState.aoiFramePeriodMin = state.aoiFramePeriodMin;
		anyState.strobeMode = state.strobeMode;

		// All offset corrections are reset. Colour gains are reset only while Color Gains is
		// enabled, so disabled gains keep their values.
		System.arraycopy(state.offsetCorrection, 0, anyState.offsetCorrection, 0, anyState.offsetCorrection.length);
		if(anyState.enableColorGain != 0) {
			System.arraycopy(state.colorGain, 0, anyState.colorGain, 0, anyState.colorGain.length);
		}
		anyState.shA = state.shA;
		anyState.shB = state.shB;
		anyState.sofDelay = state.sofDelay;

		anyState.pixelClkFreq = state.pixelClkFreq;

		// The defaults are put through the full constraint pass before the superclass reset sees
		// them.
		setStateConstraints(null, anyState);

		super.camResetToState(anyState);
	}

	/**
	 * Treats the stream as address and data byte pairs and writes each pair over the serial
	 * channel, because cout is null. A trailing odd byte is skipped by the loop bound.
	 */
	@Override
	protected boolean camUploadDataStream(byte aug[]) throws SerialControlException {
		for(int num = 0; num + 1 < aug.length; num += 2) {
			send(null, aug[num + 0] & 255, aug[num + 1]);
		}
		return true;
	}

	/**
	 * Compares each register group with the previous state and sends only the groups that differ.
	 * With old null, every group is sent.
	 */
	@Override
	protected int camUploadState(OutputStream cout, CameraState state2, CameraState old2) throws SerialControlException {
		SiliconVideo1310State state = (SiliconVideo1310State)state2;
		SiliconVideo1310State old = (SiliconVideo1310State)old2;

		// power on/standby mode
		if(old == null || state.power != old.power) {
			// Power is written inverted: Operational (1) sends 0 and Standby (0) sends 1.
			send(cout, 0x0C, (byte)((state.power & 1) ^ 1));
		}

		// video mode
		if(old == null || state.videoMode != old.videoMode) {
			send(cout, 0x40
				, (byte)(
					0x3e
					| (state.videoMode == 0x63 ? 0x0 : 0x40)   // 0x63 = Free-Run
				)
			);
		}

		// Both references are rewritten when either changes. Example: pos 2000 sends (2500 - 2000)
		// / 5 = 100, and neg 600 sends 120.
		if(old == null || state.posADCRef != old.posADCRef || state.negADCRef != old.negADCRef) {
			send(cout, 0x0A, (byte)(state.negADCRef / 5));
			send(cout, 0x0B, (byte)((2500 - state.posADCRef) / 5));
		}

		// Factor 1, 2, 4 or 8 becomes a 2-bit code 0..3. Horizontal goes in bits 0-1 and vertical
		// in bits 2-3 of register 0x41.
		if(old == null || state.subsampleMode != old.subsampleMode || state.subsample != old.subsample) {
			// subsampling
			int uSubX = 0;
			switch(state.subsample & 0x0F00) {
				case 0x0100: uSubX = 0; break;
				case 0x0200: uSubX = 1; break;
				case 0x0400: uSubX = 2; break;
				case 0x0800: uSubX = 3; break;
			}
			int uSubY = 0;
			switch(state.subsample & 0x000F) {
				case 0x0001: uSubY = 0; break;
				case 0x0002: uSubY = 1; break;
				case 0x0004: uSubY = 2; break;
				case 0x0008: uSubY = 3; break;
			}
			// Example: Monochrome with 0x204 gives uSubX 1 and uSubY 2, so 0 + 0 + (2 << 2) + 1 =
			// 0x09. Bayer would add 0x10.
			send(cout, 0x41, (byte)(0 * 0x20    // test pattern disabled
				+ (state.subsampleMode == 0x62 ? 0x10 : 0) // Sensor Mode. 0 = Monochrome 1 = Color
				+ (uSubY << 2)						// 00 = 1, 01 = 2, 10 = 4, 11 = 8.
				+ (uSubX << 0)						// 00 = 1, 01 = 2, 10 = 4, 11 = 8.
			));
		}

		// Frame registers hold size minus one as high and low bytes, and are resent when a clamp
		// field changes as well. Example: frameWidth 1300 gives 1299 = 0x513, sent as 0x05 to 0x52
		// and 0x13 to 0x53.
		if(
			old == null
			|| state.frameWidth != old.frameWidth
			|| state.frameHeight != old.frameHeight
			|| state.frameClampTop != old.frameClampTop
			|| state.frameClampHeight != old.frameClampHeight
		) {
			// frame size
			send(cout, 0x50, (byte)((state.frameHeight - 1) >> 8 & 0xFF));
			send(cout, 0x51, (byte)((state.frameHeight - 1) >> 0 & 0xFF));
			send(cout, 0x52, (byte)((state.frameWidth  - 1) >> 8 & 0xFF));
			send(cout, 0x53, (byte)((state.frameWidth  - 1) >> 0 & 0xFF));
		}

		// Each AOI edge is stored with its offset: top + 16, height + 1, left + 8, width - 1.
		// Example: top 0 and height 1024 send 16 and 1025. camDownloadState subtracts the same
		// offsets.
		if(
			old == null
			|| state.aoiLeft != old.aoiLeft
			|| state.aoiTop != old.aoiTop
			|| state.aoiWidth != old.aoiWidth
			|| state.aoiHeight != old.aoiHeight
		) {
			// AOI top, the top row where readout starts, offset by 16
			send(cout, 0x45, (byte)((state.aoiTop + 16) >> 8 & 0xFF));
			send(cout, 0x46, (byte)((state.aoiTop + 16) >> 0 & 0xFF));
			// AOI vertical, the number of rows read out after AOI top
			send(cout, 0x47, (byte)((state.aoiHeight - 1 + 2) >> 8 & 0xFF));
			send(cout, 0x48, (byte)((state.aoiHeight - 1 + 2) >> 0 & 0xFF));
			// AOI left, the leftmost column where readout starts, offset by 8
			send(cout, 0x49, (byte)((state.aoiLeft + 8) >> 8 & 0xFF));
			send(cout, 0x4A, (byte)((state.aoiLeft + 8) >> 0 & 0xFF));
			// AOI horizontal, the number of pixels read out per row after AOI left
			send(cout, 0x4B, (byte)((state.aoiWidth - 1) >> 8 & 0xFF));
			send(cout, 0x4C, (byte)((state.aoiWidth - 1) >> 0 & 0xFF));
		}

		// exposure
		if (
			old == null
			|| state.exposure != old.exposure
			|| state.aoiLeft != old.aoiLeft
			|| state.aoiTop != old.aoiTop
			|| state.aoiWidth != old.aoiWidth
			|| state.aoiHeight != old.aoiHeight
			|| state.frameWidth != old.frameWidth
			|| state.frameHeight != old.frameHeight
			|| state.frameClampTop != old.frameClampTop
			|| state.frameClampHeight != old.frameClampHeight
			|| state.pixelClkFreq != old.pixelClkFreq
			|| state.shA != old.shA
			|| state.shB != old.shB
		) {
			// The exposure is sent as a line count, exposure / linePeriod - 1, rounded. Example:
			// exposure 10.0 with line period 0.06795 gives 146. Geometry, clock and S&H changes
			// resend it because they change the line period.
			int exposureLineCount = IntX.round(state.exposure / infoLinePeriod(state) - 1.0);
			// written with bit 6 set, then once again with bit 6 clear
			send(cout, 0x4F, (byte)(exposureLineCount >> 0 & 0xFF));
			// The count's top 6 bits go in 0x4E beside flag bit 0x40. Both bytes are sent with the
			// flag set, then again with it clear, and the low byte is always written before 0x4E.
			send(cout, 0x4E, (byte)(1 * 0x40 | (exposureLineCount >> 8 & 0x3F)));
			send(cout, 0x4F, (byte)(exposureLineCount >> 0 & 0xFF));
			send(cout, 0x4E, (byte)(0 * 0x40 | (exposureLineCount >> 8 & 0x3F)));
			state.expupdate = 0;
		}

		// 0x04 is always set. 'R' adds 0x01 and 'B' adds 0x02, so the R-L/B-T setting sends 0x07.
		if(old == null || state.readoutDirection != old.readoutDirection) {
			send(cout, 0x57, (byte)(
				0x04
				| (((state.readoutDirection & 0xFF00) == 0x5200) ? 0x01 : 0x00) // 'R': 0 = left, 1 = right
				| (((state.readoutDirection & 0x00FF) == 0x42) ? 0x02 : 0x00) // 'B': 0 = top, 1 = bottom
			));
		}

		if(
			old == null
			|| !MuiPeer.intArrayEqual(state.offsetCorrection, old.offsetCorrection, state.offsetCorrection.length)
		) {
			// Per-pixel corrections go to 0x80 + index, with a sign bit 0x20 and the magnitude
			// divided by 26. Example: -130 sends 0x20 | 5 = 0x25. Values that are not multiples of
			// 26 lose the remainder.
			for(int num = 0; num < state.offsetCorrection.length - 1; ++num) {
				send(cout, 0x80 + num, (byte)(0
					| (state.offsetCorrection[num] < 0 ? 0x20 : 0)
					| Math.abs(state.offsetCorrection[num]) / 26
				));
			}
			// The global digital offset, entry 64, goes to register 0x20 with the same
			// sign-and-magnitude encoding.
			send(cout, 0x20, (byte)(0
				| (state.offsetCorrection[64] < 0 ? 0x20 : 0)
				| Math.abs(state.offsetCorrection[64]) / 26
			));
		}

		// Gain mode changes resend every gain register, because the encoding in gain() depends on
		// the mode.
		if(
			old == null
			|| state.expGainMode != old.expGainMode
			|| state.clrGainMode != old.clrGainMode
			|| state.gain != old.gain
			|| !MuiPeer.dblArrayEqual(state.colorGain, old.colorGain, state.colorGain.length)
		) {
			// Register 0x22 packs the colour gain mode at bit 2 and the exposure gain mode in bits
			// 0-1.
			send(cout, 0x22, (byte)((state.clrGainMode << 2) | (state.expGainMode << 0)));
			for(int num = 0; num < state.colorGain.length; ++num) {
				send(cout, 0x00 + num, (byte)(gain(state.colorGain[num], state.clrGainMode)));
			}
			// In mode 2 a single register carries the whole gain. The other modes spread it over
			// 0x10 and 0x21.
			if(state.expGainMode == 2) {
				send(cout, 0x10, (byte)(gain(state.gain, state.expGainMode)));
			} else {
				// Up to 2.7395 the gain goes in 0x10 and 0x21 holds unity. Above that, 0x10 is
				// held at 2.7395 and 0x21 carries the rest. Example mode 0, gain 4.0: 4.0 / 2.7395
				// ≈ 1.460, so 0x21 gets about 34, which reads back as 2.7395 × 1.478 ≈ 4.05.
				if(state.gain <= 2.7395) {
					send(cout, 0x10, (byte)(gain(state.gain, state.expGainMode)));
					send(cout, 0x21, (byte)(gain(1.0, state.expGainMode)));
				} else {
					send(cout, 0x10, (byte)(gain(2.7395, state.expGainMode)));
					send(cout, 0x21, (byte)(gain(state.gain / 2.7395, state.expGainMode)));
				}
			}
		}

		// Same sign-and-magnitude scheme as the offsets, at 12 per step. An offset of 100 sends 8
		// and reads back as 96.
		if(old == null || state.analogOffset != old.analogOffset) {
			send(cout, 0x23, (byte)(0
				| (state.analogOffset < 0 ? 0x20 : 0)
				| Math.abs(state.analogOffset) / 12
			));
		}

		if(old == null
		|| state.shA != old.shA
		|| state.shB != old.shB
		|| state.sofDelay != old.sofDelay
		) {
			// start-of-frame delay and sample & hold timings; 64 is written as 0
			send(cout, 0x54, (byte)(state.sofDelay));
			send(cout, 0x5f, (byte)(state.shA == 0x40 ? 0 : state.shA));
			send(cout, 0x60, (byte)(state.shB == 0x40 ? 0 : state.shB));
		}

		// The base 0x04 is kept. Exposure strobe adds 0x18 and one-line strobe adds 0x08, and
		// camDownloadState decodes those two patterns.
		if(old == null || state.strobeMode != old.strobeMode) {
			send(cout, 0x42
				, (byte)(4 * 0x01
				| (state.strobeMode == 0x65 ? 0x3 * 0x08 : state.strobeMode == 0x31 ? 0x1 * 0x08 : 0) // strobe for exposure, or for one line
				)
			);
		}

		// 0x1c is kept and frame clamp enabled adds 0x40.
		if(old == null || state.frameClamp != old.frameClamp) {
			send(cout, 0x64
				, (byte)(0x1c
				| (state.frameClamp != 0 ? 0x40 : 0) // frame clamp control
				)
			);
		}

		// The superclass upload runs after the local registers, with the same state pair.
		return super.camUploadState(cout, state, old);
	}

	/**
	pairs of data.
	@exception SerialControlException upon failure to send.
	*/
	private void send(OutputStream cout, int adrs, byte[] vec) throws SerialControlException {
		// Uses each even element of vec as a register address and the element after it as the
		// data. vec must hold an even number of bytes, or vec[off + 1] throws
		// ArrayIndexOutOfBoundsException.
		for(int off = 0; off < vec.length; off += 2) {
			send(cout, vec[off + 0], vec[off + 1]);
		}
	}

	/**
	send an address and a data byte, either to the given stream, or
	as a register write over the serial channel.
	@exception SerialControlException upon failure to send.
	*/
	private void send(OutputStream cout, int adrs, byte data) throws SerialControlException {
		// With a stream, the address and data are appended to it as two bytes. With null, the byte
		// is logged and then written as an ioctl to that address on the serial channel.
		if(cout != null) {
			try {
				cout.write((byte)adrs);
				cout.write(data);
			} catch(IOException ixc) {
				// An I/O failure on the stream is reported as a SerialControlException with code
				// -22.
				throw new SerialControlException(-22
					, errorMessage(SerialControlException.mesgIO, ixc.getMessage(), "")
				);
			}
		} else {
			try {
				byte[] vec = new byte[] { data };
				logIoctlWrite((byte)adrs, vec);
				rs232.ioctlwrite(adrs, vec);
			} catch(SerialControlException xc) {
				throw new SerialControlException(xc.code, errorMessage(xc.getMessage(), ""));
			}
		}
	}

	/**
	 * Sets the ID to 0 first, so a failed read of register 0x0f leaves 0 instead of a stale value
	 * and does not stop the superclass step.
	 */
	@Override
	protected void camDownloadID(CameraState state2) throws SerialControlException {
		SiliconVideo1310State state = (SiliconVideo1310State)state2;

		state.id = 0;
		try {
			// chip revision register
			state.id = query(0x0f);
		} catch(SerialControlException xc) {
		}

		super.camDownloadID(state);
	}

	/**
	 * Rebuilds the state by reading each register, undoing the encodings camUploadState uses. A
	 * failed query propagates and leaves the state partly updated.
	 */
	@Override
	protected void camDownloadState(CameraState state2) throws SerialControlException {
		SiliconVideo1310State state = (SiliconVideo1310State)state2;

		// Register bit 0 is inverted back, so reading 0 gives power 1 (Operational).
		state.power = ((query(0x0c) ^ 1) & 1);

		state.videoMode = (query(0x40) & 0x40) != 0 ? 0x73 : 0x63;
		state.negADCRef = query(0x0a) * 5;
		state.posADCRef = 2500 - query(0x0b) * 5;
		int regUUU = query(0x41);
		state.subsampleMode = (regUUU & 0x10) != 0 ? 0x62 : 0x6D;
		// Each 2-bit code n becomes the factor 1 << n. Register value 0x09 gives vertical 1 << 2 =
		// 4 and horizontal 1 << 1 = 2, so 0x204.
		state.subsample = (1 << ((regUUU & 0x0c) >> 2) << 0) | (1 << ((regUUU & 0x03) >> 0) << 8);

		// frame size
		state.frameHeight = (query(0x50) << 8 | query(0x51)) + 1;
		state.frameWidth = (query(0x52) << 8 | query(0x53)) + 1;

		// AOI size
		state.aoiHeight = (query(0x47) << 8 | query(0x48)) + 1 - 2;
		state.aoiWidth = (query(0x4B) << 8 | query(0x4C)) + 1;
		state.aoiTop = (query(0x45) << 8 | query(0x46)) - 16;
		state.aoiLeft = (query(0x49) << 8 | query(0x4A)) - 8;

		int regUU7 = query(0x57);
		state.readoutDirection = (((regUU7 & 0x01) != 0 ? 0x5200 : 0x4C00)   // 'R' : 'L'
		                       |  ((regUU7 & 0x02) != 0 ? 0x42 : 0x54));       // 'B' : 'T'

		// Corrections are rebuilt as sign × (low 5 bits) × 26, so 0x25 reads as -130.
		for(int num = 0; num < state.offsetCorrection.length - 1; ++num) {
			int regXXA = query(0x80 + num);
			state.offsetCorrection[num] = ((regXXA & 0x20) != 0 ? -1 : 1) * (regXXA & 0x1F) * 26;
		}

		int regCCC = query(0x20);
		state.offsetCorrection[64] = ((regCCC & 0x20) != 0 ? -1 : 1) * (regCCC & 0x1F) * 26;

		int regGGG = query(0x22);
		state.clrGainMode = regGGG >> 2 & 0x1;
		state.expGainMode = regGGG >> 0 & 0x3;

		for(int num = 0; num < state.colorGain.length; ++num) {
			state.colorGain[num] = gain1(query(0x00 + num), state.clrGainMode);
		}

		// In modes 0 and 1 the gain read back is the product of registers 0x10 and 0x21, matching
		// the split the upload makes.
		if(state.expGainMode == 2) {
			state.gain = gain1(query(0x10), state.expGainMode);
		} else {
			state.gain = gain1(query(0x10), state.expGainMode)
			           * gain1(query(0x21), state.expGainMode);
		}
		int regOOO = query(0x23);
		state.analogOffset = ((regOOO & 0x20) != 0 ? -1 : 1) * (regOOO & 0x1F) * 12;

		int regA = query(0x5F);
		int regB = query(0x60);
		state.shA = regA;
		state.shB = regB;
		state.sofDelay = query(0x54);
		// A stored 0 means 64, the inverse of the upload writing 64 as 0.
		if(state.shA == 0) {
			state.shA = 0x40;
		}
		if(state.shB == 0) {
			state.shB = 0x40;
		}

		// Only the bit patterns 0x00, 0x08 and 0x18 are mapped. Any other value leaves strobeMode
		// unchanged.
		switch(query(0x42) & 0x18) {
			case 0x00: state.strobeMode = 0; break;
			case 0x08: state.strobeMode = 0x31; break;
			case 0x18: state.strobeMode = 0x65; break;
		}

		state.frameClamp = (query(0x64) & 0x40) != 0 ? 1 : 0;

		// Exposure is (line count + 1) × line period. It is computed after frame width, pixel
		// clock and S&H have been set above, because infoLinePeriod reads them.
		state.exposure = ((1 + (query(0x4F) | (query(0x4E) & 0x3F) << 8)     // exposure lines
			) * infoLinePeriod(state
		));

		// The frame period has no register of its own here, so it is derived from the downloaded
		// frame and exposure.
		if (state.videoMode != 0x73) {
			state.framePeriod = infoCRFSFramePeriod(state);
		} else {
			state.framePeriod = infoSFRSMinFramePeriod(state);
		}

		super.camDownloadState(state);
	}

	/**
	convert a double gain value to a register-ready value.
	*/
	private int gain(double gain, int gainmode) {
		// Mode 0 uses 0.02175 per step up to 1.36925 (code 31) and 0.0435 per step after that. For
		// example, 1.0 gives 14 and 2.0 gives 31 + 15 = 46. Mode 1 uses 0.0435 per step from
		// 0.695, and mode 2 uses 0.11119 per step from 0.483.
		switch(gainmode) {
		 case 0: if(gain <= 1.36925) {
				return IntX.round((gain - 0.6950) / 0.02175);
			} else {
				return IntX.round(31 + (gain - 1.3475) / 0.0435);
			}
		 case 1:
			return IntX.round((gain - 0.6950) / 0.0435);
		 case 2: return IntX.round((gain - 0.483) / 0.11119);
		 // Any other mode encodes as 0.
		 default: return 0;
		}
	}

	/**
	 * The inverse of gain(), rounded to 4 decimals: gain1(46, 0) = 1.3475 + 15 × 0.0435 = 2.0. An
	 * unknown mode yields 0.
	 */
	private double gain1(int integral, int mode) {
		double value = 0;
		switch(mode) {
		 case 0: if(integral <= 31) {
				value = 0.6950 + (0.02175 * integral);
			} else {
				value = 1.3475 + (0.0435 * (integral - 31));
			}
			break;
		 case 1:
			value = 0.6950 + (0.0435 * integral);
			break;
		 case 2: value = 0.483 + (0.11119 * integral); break;
		 default: break;
		}
		return IntX.round(value * 10000) / 10000.0;
	}

	/**
	 * Reads one register byte over the channel, logs it, and returns it as 0..255. A failure is
	 * rethrown with errorMessage applied.
	 */
	private int query(int adr0) throws SerialControlException {
		try {
			byte[] vec = new byte[] { 0 };
			rs232.ioctlread(adr0, vec);
			logIoctlRead((byte)adr0, vec);
			return vec[0] & 0xff;
		} catch(SerialControlException xc) {
			throw new SerialControlException(xc.code, errorMessage(xc.getMessage(), ""));
		}
	}

	/**
	 * Handles the card switch, the raw register read and write, and white balance locally. Every
	 * other control's change goes to getMuiInput and then the superclass handler.
	 */
	@Override
	public void muiAction(Object source, Object event, Object obj) {
		SiliconVideo1310State state = (SiliconVideo1310State)super.state;
		if(source == card) {
			setMuiDisable(state);
		} else if(source == btn_rawread || (source == ni_rawadrs && state.autoReadReg != 0)) {
			try {
				ni_rawdata.updateVar(query(((RefInt)ni_rawadrs.getTheVar()).get()));
			} catch(SerialControlException xc) {
				MuiSystem.theErrorLog.post(this, xc);
			}
		} else if(source == btn_rawwrite || (source == ni_rawdata && state.autoRiteReg != 0)) {
			try {
				// Passing null as the stream makes send write straight to the chip over the serial
				// channel.
				send(null, ((RefInt)ni_rawadrs.getTheVar()).get(), (byte)((RefInt)ni_rawdata.getTheVar()).get());
			} catch(SerialControlException xc) {
				MuiSystem.theErrorLog.post(this, xc);
			}
		} else if(source == ni_rawdata || source == ni_rawadrs) {
			; // register entry without auto read/write: nothing to do
		} else if(source == btn_whitebalance) {
			// White balance is not done here. The request is forwarded to the notifee, if one is
			// set.
			if(notifee != null) {
				notifee.muiAction(this, source, null);
			}
		} else {
			if(source instanceof MuiInput) {
				getMuiInput(source);
			}
			super.muiAction1(source, event);
		}
	}

	//===================================================== interrogation
	public void setState(SiliconVideo1310State newstate) {
		// An equal state returns early, so nothing is copied or passed to setCameraState.
		if(state.equals(newstate)) {
			return;
		}
		newstate.copy(newstate, state);
		super.setCameraState(state);
	}

	/**
	 * Returns a clone, so callers do not get the panel's live state object.
	 */
	public SiliconVideo1310State getState() {
		return (SiliconVideo1310State)state.clone();
	}

	/**
	 * Fills a fresh state with the lower bound of each adjustable field for the given settings.
	 * Fields not set keep the SiliconVideo1310State defaults.
	 */
	public SiliconVideo1310State getMinState(SiliconVideo1310State ipsState) {
		SiliconVideo1310State minState = new SiliconVideo1310State();
		minState.gain = ipsState.expGainMode == 2 ? 0.483 : 0.6950;
		minState.colorGain[0] = 0.6950;
		minState.colorGain[1] = 0.6950;
		minState.colorGain[2] = 0.6950;
		minState.colorGain[3] = 0.6950;
		minState.aoiWidth = Math.max(2, (ipsState.subsample >> 8) & 0xF);
		minState.aoiHeight = Math.max(2, (ipsState.subsample >> 0) & 0xF);
		minState.analogOffset = -372;

		MoiConstraintDbl c = (MoiConstraintDbl)ni_exposure.getConstraints();
		minState.exposure = c.getMinValue();

		if(ipsState.expMult != 0) {
			double dif = (1000.0 / (ipsState.expMult * 2));
			// The minimum exposure is rounded up to a whole half power-line period. Example:
			// minimum 0.07 with expMult 60 gives 8.333. If that exceeds the maximum, the unsnapped
			// minimum is kept.
			minState.exposure = dif * Math.ceil(minState.exposure / dif);
			if(minState.exposure > c.getMaxValue()) {
				minState.exposure = c.getMinValue();
			}
		}
		return minState;
	}

	/**
	 * The upper-bound counterpart of getMinState. The maximum exposure is rounded down to a whole
	 * half period, falling back to the raw maximum if that drops below the minimum.
	 */
	public SiliconVideo1310State getMaxState(SiliconVideo1310State ipsState) {
		SiliconVideo1310State maxState = new SiliconVideo1310State();
		maxState.gain = ipsState.expGainMode == 2 ? 7.488 : 7.5021207500000004;
		maxState.colorGain[0] = 2.7395;
		maxState.colorGain[1] = 2.7395;
		maxState.colorGain[2] = 2.7395;
		maxState.colorGain[3] = 2.7395;
		maxState.aoiWidth = 1280;
		maxState.aoiHeight = 1024;
		maxState.analogOffset = 372;

		MoiConstraintDbl c = (MoiConstraintDbl)ni_exposure.getConstraints();
		maxState.exposure = c.getMaxValue();

		if(ipsState.expMult != 0) {
			double dif = (1000.0 / (ipsState.expMult * 2));
			maxState.exposure = dif * Math.floor(maxState.exposure / dif);
			if(maxState.exposure < c.getMinValue()) {
				maxState.exposure = c.getMaxValue();
			}
		}
		return maxState;
	}

	/**
	 * Gives the smallest meaningful step for each field: one register code of gain (about 0.022,
	 * 0.0435 or 0.111 by mode), 12 units of offset, and one subsample step of AOI, at least 2.
	 */
	public SiliconVideo1310State getAtomState(SiliconVideo1310State ipsState) {
		SiliconVideo1310State atomState = new SiliconVideo1310State();
		atomState.gain = gain1(1, ipsState.expGainMode) - gain1(0, ipsState.expGainMode);
		atomState.colorGain[0] = gain1(1, ipsState.clrGainMode) - gain1(0, ipsState.clrGainMode);
		atomState.colorGain[1] = gain1(1, ipsState.clrGainMode) - gain1(0, ipsState.clrGainMode);
		atomState.colorGain[2] = gain1(1, ipsState.clrGainMode) - gain1(0, ipsState.clrGainMode);
		atomState.colorGain[3] = gain1(1, ipsState.clrGainMode) - gain1(0, ipsState.clrGainMode);
		atomState.aoiWidth = Math.max(2, (ipsState.subsample >> 8) & 0xF);
		atomState.aoiHeight = Math.max(2, (ipsState.subsample >> 0) & 0xF);
		atomState.analogOffset = 12;

		// exposure step: half the power line period if chosen, else one line
		int exposureHeadroom = ipsState.expMult;
		if (exposureHeadroom != 0) {
			atomState.exposure = (1000.0 / (exposureHeadroom * 2));
		} else {
			atomState.exposure = infoLinePeriod(ipsState);
		}
		return atomState;
	}

	//=================================================================== info
	/**
		time to read out one line.
	*/
	static double infoLinePeriod(SiliconVideo1310State state) {
		// A line lasts frameWidth + shA + shB + 19 pixel clocks. Example: 1300 + 20 + 20 + 19 =
		// 1359 clocks at clock 20 gives 1359 / 20000 = 0.06795.
		return (state.frameWidth + state.shA + state.shB + 19)
		/ (1000.0 * state.pixelClkFreq);
	}

	/**
	frame period in free-run mode, including the clamp time for frames narrower than 1296.
	 */
	static double infoCRFSFramePeriod(SiliconVideo1310State state) {
		// A frame takes frameHeight + 1 lines. Frames narrower than 1296 add frameClampHeight ×
		// (1296 - frameWidth) clocks. Example: height 1027 at the line period above gives 1028 ×
		// 0.06795 ≈ 69.85.
		double Rate = (1 + state.frameHeight) * infoLinePeriod(state);
		if (state.frameWidth < 1296) {
			Rate += state.frameClampHeight * (1296 - state.frameWidth) / (1000.0 * state.pixelClkFreq);
		}
		return Rate;
	}
	
	/**
	minimum frame period in controlled mode: the exposure plus the frame readout.
	*/
	static double infoSFRSMinFramePeriod (SiliconVideo1310State state) {
		// The exposure plus a full frame readout of frameHeight + 1 lines.
		return state.exposure + (1 + state.frameHeight) * infoLinePeriod(state);
	}
	

	/**
	one line, or in controlled mode with the exposure strobe, the whole AOI plus four lines.
	*/
	static double infoMinExposure(SiliconVideo1310State state) {
		// With the exposure strobe in Controlled mode, a 1024-line AOI needs at least 1028 lines
		// of exposure.
		double linePeriod = infoLinePeriod(state);
		double minExposure = 1.0 * linePeriod;
		if (state.videoMode == 0x73 && state.strobeMode == 0x65) {
			minExposure = (state.aoiHeight + 3 + 1) * linePeriod;
		}
		return minExposure;
	}

	/**
	 * Free-Run exposure is limited to one frame of lines. Controlled mode allows IntX.mask(14) + 1
	 * lines, matching the 14-bit line count written to 0x4E/0x4F.
	 */
	static double infoMaxExposure(SiliconVideo1310State state) {
		double linePeriod = infoLinePeriod(state);
		double maxExposure = (1 + state.frameHeight) * linePeriod;
		if (state.videoMode == 0x73) {
			maxExposure = (IntX.mask(14) + 1) * linePeriod;
		}
		return maxExposure;
	}

	/**
	frame height whose free-run frame period is nearest the given period.
	*/
	static int infoMinFrameHeightPer(SiliconVideo1310State state, double successOrFailure) {
	    // Inverts infoCRFSFramePeriod: the clamp time is removed, then the rest is divided by the
	    // line period, minus one, and rounded. A period of 69.85 at 0.06795 per line returns 1027.
	    double linePeriod = infoLinePeriod(state);
		if (state.frameWidth >= 1296) {
			return IntX.round(successOrFailure / linePeriod - 1.0);
		} else {
			return IntX.round((successOrFailure - state.frameClampHeight * (1296 - state.frameWidth) / (1000.0 * state.pixelClkFreq)) / linePeriod - 1.0);
		}
	}



	/**
	 * The model string given to the constructor, matched by substring to set the two model flags.
	 */
	String cameraModel;
	/**
	 * Serial channel used directly for register reads, writes and the reset ioctl.
	 */
	SerialControl rs232;
	/**
	 * Model flags set once in the constructor. They choose controls, cards, timing formulas and
	 * constraint branches throughout.
	 */
	boolean isSV1310 = false;
	boolean isKAC1310 = false;

	/**
	 * The card and flip are consulted by showAndTell, setMuiDisable and harvestCameraSettings
	 * using card names such as "Chan.".
	 */
	MuiCard card;
	MuiFlip flp_panexp;
	MuiPanel panport;
	MuiPanel panregs;

	// ------------------------- ----------------------------- video mode
	MuiNumInput ni_id;
	MuiNumInput ni_pixelClkFreq;
	MuiNumInput ni_negADCRef;
	MuiNumInput ni_posADCRef;
	MuiListInput lst_readoutDirection;
	MuiListInput lst_power;
	MuiListInput lst_videoMode;
	MuiListInput lst_frameClamp;
	MuiListInput lst_subsampleMode;
	MuiListInput lst_subsample;
	MuiListInput lst_expGainMode;
	MuiListInput lst_clrGainMode;
	MuiListInput lst_strobeMode;

	// ------------------------- ---------------------------- more 0ptions #1
	MuiNumInput ni_aoiTop;
	MuiNumInput ni_aoiWidth;
	MuiNumInput ni_aoiLeft;
	MuiNumInput ni_aoiHeight;
	MuiNumInput ni_frameHeight;
	MuiNumInput ni_frameWidth;
	MuiNumInput ni_frameClampHeight;
	MuiNumInput ni_frameClampTop;
	
	MuiOnInput on_aoiLeftCenter;
	MuiOnInput on_aoiTopCenter;
	MuiOnInput on_frameRateMax;

	MuiNumInput ni_rawadrs;
	MuiNumInput ni_rawdata;

	// ------------------------- ----------------------------- more 0ptions #2
	MuiNumInput[] ni_offsetCorrection = new MuiNumInput[65];
	/**
	 * Colour gain inputs in register order GrnR, Red, Blue, GrnB.
	 */
	MuiNumInput[] ni_colorGain = new MuiNumInput[4];
	MuiNumInput ni_gain;
	MuiNumInput ni_analogOffset;
	MuiNumInput ni_exposure;
	MuiNumInput ni_framePeriod;
	MuiNumInput ni_shA;
	MuiNumInput ni_shB;
	MuiNumInput ni_sofDelay;
	
	/**
	 * Toggles bound to state fields. The 50 and 60 pairs share one field per pair, which
	 * getMuiInput keeps consistent.
	 */
	MuiOnInput on_aoiFramePeriodMin;
	MuiOnInput on_expMult50;
	MuiOnInput on_expMult60;
	MuiOnInput on_perMult50;
	MuiOnInput on_perMult60;
	MuiOnInput on_autoReadReg;
	MuiOnInput on_autoRiteReg;
	MuiOnInput on_colorGain;

	/**
	 * The raw read and write buttons act on ni_rawadrs and ni_rawdata. White balance is forwarded
	 * to the notifee.
	 */
	MuiButton btn_rawread;
	MuiButton btn_rawwrite;
	MuiButton btn_whitebalance;
}
