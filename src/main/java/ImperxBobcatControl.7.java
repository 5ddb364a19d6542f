import java.io.OutputStream;

// RS232 controller for the Imperx Bobcat cameras.
class ImperxBobcatControl extends CameraControlRS232 {

	/**
	 * Only the labels of these inputs are used here. Each label is passed along with the register
	 * it belongs to.
	 */
	MuiListInput lst_testPattern;
	MuiListInput lst_bitDepth;
	MuiListInput lst_tapMode;
	MuiListInput lst_dataFormat;
	MuiListInput lst_bitShift;
	MuiListInput lst_negative;
	MuiListInput lst_cc1Polarity;
	MuiListInput lst_cc1Mapping;
	MuiListInput lst_cc2Polarity;
	MuiListInput lst_cc2Mapping;
	MuiListInput lst_in1Polarity;
	MuiListInput lst_in1Mapping;
	MuiListInput lst_in2Polarity;
	MuiListInput lst_in2Mapping;
	MuiListInput lst_clspPolarity;
	MuiListInput lst_clspMapping;
	MuiListInput lst_scanMode;
	MuiListInput lst_binning;
	MuiListInput lst_fval;
	MuiListInput lst_lval;
	MuiListInput lst_expControl;
	MuiNumInput ni_exposure;
	MuiListInput lst_speed;
	MuiListInput lst_trigInput;
	MuiListInput lst_trigEdge;
	MuiListInput lst_trigBounce;
	MuiListInput lst_trigMode;
	MuiListInput lst_trigStrobeEnable;
	MuiNumInput ni_trigFrames;
	MuiNumInput ni_trigPulses;
	MuiNumInput ni_trigExpDelay;
	MuiNumInput ni_trigStrobeDelay;
	MuiListInput lst_autoIris;
	MuiNumInput ni_digitalGain;
	MuiNumInput ni_digitalOffset;
	MuiListInput lst_preampGain1;
	MuiListInput lst_preampGain2;
	MuiListInput lst_preampGain3;
	MuiListInput lst_preampGain4;
	MuiNumInput ni_analogOffset0;
	MuiNumInput ni_analogOffset1;
	MuiNumInput ni_analogOffset2;
	MuiNumInput ni_analogOffset3;
	MuiNumInput ni_analogGain0;
	MuiNumInput ni_analogGain1;
	MuiNumInput ni_analogGain2;
	MuiNumInput ni_analogGain3;
	MuiListInput lst_enableBLC;
	MuiListInput lst_tapBalance;
	MuiListInput lst_aec;
	MuiListInput lst_agc;
	MuiListInput lst_aecSpeed;
	MuiListInput lst_agcSpeed;
	MuiNumInput ni_agcMaxGain;
	MuiNumInput ni_aecMaxExp;
	MuiNumInput ni_axcLumi;
	MuiListInput lst_axcLumiType;
	MuiListInput lst_framerateCtrl;
	MuiNumInput ni_aoiTop;
	MuiNumInput ni_aoiWidth;
	MuiNumInput ni_aoiLeft;
	MuiNumInput ni_aoiHeight;
	MuiListInput lst_enhance;
	MuiNumInput ni_enhanceX1;
	MuiNumInput ni_enhanceX2;
	MuiNumInput ni_enhanceY1;
	MuiNumInput ni_enhanceY2;
	MuiListInput lst_lutN;
	MuiListInput lst_enableAOI;
	MuiListInput lst_enableLUT;
	MuiListInput lst_enableDPC;
	MuiListInput lst_enableHPC;
	MuiNumInput ni_frameTime;
	MuiNumInput ni_lineTime;
	MuiOnInput on_frameTimeCtrl;
	MuiOnInput on_lineTimeCtrl;
	MuiListInput lst_mirror;

	
	/**
	 * These capability flags decide which registers are written, and they are read on every
	 * upload.
	 */
	boolean isColor = false;
	boolean has2Tap = false;
	boolean has4Tap = false;
	boolean hasCenterPartial228 = false;
	boolean hasCenterPartial224 = false;
	boolean hasSubsample2Of8 = false;
	
	/// <summary>
	/// Send the settings that differ from the old state to the camera and store the values it reports back.
	/// </summary>
	protected int camUploadStateBobcat(OutputStream outStream, CameraState stateNew, CameraState stateOld) throws SerialControlException {

		// Both states must be ImperxBobcatState, or the cast throws. A null old state uploads
		// every setting. Each field is overwritten with the value the camera reports, so state
		// ends up holding what the camera accepted.
		ImperxBobcatState state = (ImperxBobcatState) stateNew;
		ImperxBobcatState old = (ImperxBobcatState) stateOld;


		// send state to camera
		if (old == null || state.agc != old.agc)
			state.agc = sendAndQuery(outStream, 0x154, state.agc, lst_agc.getLabel());
		if (old == null || state.agcSpeed != old.agcSpeed)
			state.agcSpeed = sendAndQuery(outStream, 0x178, state.agcSpeed, lst_agcSpeed.getLabel());
		
		// Preamp gains, analog offsets and analog gains are written only while AGC is off. A
		// change of agc forces them to be resent, so turning AGC off restores the manual values.
		// agc is sent first, so this test reads the value the camera reported.
		if ( (old == null || state.agc != old.agc || 
					state.preampGain1 != old.preampGain1 || state.preampGain2 != old.preampGain2 ||
					state.preampGain3 != old.preampGain3 || state.preampGain4 != old.preampGain4) 
				&& state.agc == 0) {
			state.preampGain1 = sendAndQuery(outStream, 0x00, state.preampGain1, lst_preampGain1.getLabel());
			// A single-tap camera gets only the first register, a 2-tap camera the first two, and
			// a 4-tap camera all four.
			if (has2Tap || has4Tap)
				state.preampGain2 = sendAndQuery(outStream, 0x10, state.preampGain2, lst_preampGain2.getLabel());
			if (has4Tap) {
				state.preampGain3 = sendAndQuery(outStream, 0x20, state.preampGain3, lst_preampGain3.getLabel());
				state.preampGain4 = sendAndQuery(outStream, 0x30, state.preampGain4, lst_preampGain4.getLabel());
			}
		}
		if ( (old == null || state.agc != old.agc || 
				state.analogOffset[0] != old.analogOffset[0] || state.analogOffset[1] != old.analogOffset[1] ||
				state.analogOffset[2] != old.analogOffset[2] || state.analogOffset[3] != old.analogOffset[3] ||
				state.analogOffsetGang != old.analogOffsetGang)
				&& state.agc == 0) {
			state.analogOffset[0] = sendAndQuery(outStream, 0x08, state.analogOffset[0], ni_analogOffset0.getLabel());
			if (has2Tap || has4Tap)
				state.analogOffset[1] = sendAndQuery(outStream, 0x18, state.analogOffset[1], ni_analogOffset1.getLabel());
			if (has4Tap) {
				state.analogOffset[2] = sendAndQuery(outStream, 0x28, state.analogOffset[2], ni_analogOffset2.getLabel());
				state.analogOffset[3] = sendAndQuery(outStream, 0x38, state.analogOffset[3], ni_analogOffset3.getLabel());
			}
		}
		if ( (old == null || state.agc != old.agc || 
				state.analogGain[0] != old.analogGain[0] || state.analogGain[1] != old.analogGain[1] ||
				state.analogGain[2] != old.analogGain[2] || state.analogGain[3] != old.analogGain[3] ||
				state.analogGainGang != old.analogGainGang)
				&& state.agc == 0) {
			// Analog gain moves in steps of 0.0351. A request of 6.0 is sent as round(6.0 /
			// 0.0351) = 171 and stored as 171 * 0.0351 = 6.0021. The stored value is the rounded
			// one, so the next upload compares against what the camera holds.
			state.analogGain[0] = 
					0.0351 * sendAndQuery(outStream, 0x04, IntX.round(state.analogGain[0]/0.0351), ni_analogGain0.getLabel());
			if (has2Tap || has4Tap)
				state.analogGain[1] = 
						0.0351 * sendAndQuery(outStream, 0x14, IntX.round(state.analogGain[1]/0.0351), ni_analogGain1.getLabel());
			if (has4Tap) {
				state.analogGain[2] = 
						0.0351 * sendAndQuery(outStream, 0x24, IntX.round(state.analogGain[2]/0.0351), ni_analogGain2.getLabel());
				state.analogGain[3] = 
						0.0351 * sendAndQuery(outStream, 0x34, IntX.round(state.analogGain[3]/0.0351), ni_analogGain3.getLabel());
			}
		}
		if (old == null || state.agcMaxGain != old.agcMaxGain)
			state.agcMaxGain = 0.0351 * 
					sendAndQuery(outStream, 0x160, IntX.round(state.agcMaxGain/0.0351), ni_agcMaxGain.getLabel());
		if (old == null || state.aec != old.aec)
			state.aec = sendAndQuery(outStream, 0x150, state.aec, lst_aec.getLabel());
		// Times are sent in thousandths, so 2.5 goes out as 2500. Dividing by 1000.0 keeps the
		// result fractional.
		if (old == null || state.aecMaxExp != old.aecMaxExp)
			state.aecMaxExp = 
				sendAndQuery(outStream, 0x5B0, IntX.round(1000.0 * state.aecMaxExp), ni_aecMaxExp.getLabel()) / 1000.0;
		if (old == null || state.aecSpeed != old.aecSpeed)
			state.aecSpeed = sendAndQuery(outStream, 0x174, state.aecSpeed, lst_aecSpeed.getLabel());
		if (old == null || state.axcLumiType != old.axcLumiType)
			state.axcLumiType = sendAndQuery(outStream, 0x17C, state.axcLumiType, lst_axcLumiType.getLabel());
		if (old == null || state.axcLumi != old.axcLumi)
			state.axcLumi = sendAndQuery(outStream, 0x158, state.axcLumi, ni_axcLumi.getLabel());

	if (old == null || state.testPattern != old.testPattern)
			state.testPattern = sendAndQuery(outStream, 0x12C, state.testPattern, lst_testPattern.getLabel());
	// A depth other than 8, 10, 12 or 14 is sent as index 0. A reply outside 0 to 3 leaves the
	// requested depth in state.
	if (old == null || state.bitDepth != old.bitDepth) {
			int index = 0;
			switch (state.bitDepth) {
				case 8: index = 0; break;
				case 10: index = 1; break;
				case 12: index = 2; break;
				case 14: index = 3; break;
			}
			switch (sendAndQuery(outStream, 0x100, index, lst_bitDepth.getLabel())) {
				case 0: state.bitDepth = 8; break;
				case 1: state.bitDepth = 10; break;
				case 2: state.bitDepth = 12; break;
				case 3: state.bitDepth = 14; break;
			}
		}
	if (old == null || state.tapMode != old.tapMode) {
			int index = 0;
			switch (state.tapMode) {
				case 1: index = 0; break;
				case 2: index = 1; break;
				case 4: index = 2; break;
			}
			switch (sendAndQuery(outStream, 0x108, index, lst_tapMode.getLabel())) {
				case 0: state.tapMode = 1; break;
				case 1: state.tapMode = 2; break;
				case 2: state.tapMode = 4; break;
			}
		}

	if (old == null || state.dataFormat != old.dataFormat) {
			int index = 0;
			// Index 2 means 4i on a 4-tap camera and 2s otherwise, so the same reply is decoded
			// according to has4Tap. On a 4-tap camera any format other than 2i or 4i is sent as
			// index 0.
			if (has4Tap) {
				if (state.dataFormat == IntX.CC(2, 'i')) index = 1;
				if (state.dataFormat == IntX.CC(4, 'i')) index = 2;
			} else {
				if (state.dataFormat == IntX.CC(1, 's')) index = 0;
				if (state.dataFormat == IntX.CC(2, 'i')) index = 1;
				if (state.dataFormat == IntX.CC(2, 's')) index = 2;
				if (state.dataFormat == IntX.CC(3, 's')) index = 3;
			}
			switch (sendAndQuery(outStream, 0x10C, index, lst_dataFormat.getLabel())) {
				case 0: state.dataFormat = IntX.CC(1, 's');  break;
				case 1: state.dataFormat = IntX.CC(2, 'i');  break;
				case 2: 
					if (has4Tap)
						state.dataFormat = IntX.CC(4, 'i'); 
					else
						state.dataFormat = IntX.CC(2, 's'); 
					break;
				case 3: state.dataFormat = IntX.CC(3, 's');  break;
			}
		}
	if (old == null || state.bitShift != old.bitShift)
			state.bitShift = sendAndQuery(outStream, 0x104, state.bitShift, lst_bitShift.getLabel());
	if (old == null || state.negative != old.negative)
			state.negative = sendAndQuery(outStream, 0x188, state.negative, lst_negative.getLabel());


	// Any mirror value other than 'tr' is sent as 0, and a reply of 0 is stored as 'tl'.
	if (old == null || state.mirror != old.mirror)  {
			switch (sendAndQuery(outStream, 0x15c, 
						state.mirror == IntX.CC('t', 'r') ? 1 : 0, lst_mirror.getLabel())) {
				case 0: state.mirror = IntX.CC('t', 'l'); break;
				case 1: state.mirror = IntX.CC('t', 'r'); break;
			}
		}

	if (old == null ||
			state.cc1Polarity != old.cc1Polarity || state.cc1Mapping != old.cc1Mapping ||
			state.cc2Polarity != old.cc2Polarity || state.cc2Mapping != old.cc2Mapping ||
			state.in1Polarity != old.in1Polarity || state.in1Mapping != old.in1Mapping ||
			state.in2Polarity != old.in2Polarity || state.in2Mapping != old.in2Mapping ||
			state.clspPolarity != old.clspPolarity || state.clspMapping != old.clspMapping ||
			state.useClspPolarity != old.useClspPolarity || state.useClspMapping != old.useClspMapping ||
			state.useCc1Polarity != old.useCc1Polarity || state.useCc2Polarity != old.useCc2Polarity ||
			state.useCc1Mapping != old.useCc1Mapping || state.useCc2Mapping != old.useCc2Mapping ||
			state.useIn1Polarity != old.useIn1Polarity || state.useIn2Polarity != old.useIn2Polarity ||
			state.useIn1Mapping != old.useIn1Mapping || state.useIn2Mapping != old.useIn2Mapping) {
		
		// A signal whose use flag is zero is never written, but a change of any use flag still
		// triggers this block. Polarity '+' is sent as 1, and any reply other than 1 is stored as
		// '-'.
		if (state.useCc1Polarity != 0)
			state.cc1Polarity = sendAndQuery(outStream, 0x570, 
						state.cc1Polarity == '+' ? 1 : 0, lst_cc1Polarity.getLabel()) == 1 ? '+' : '-';
		if (state.useCc2Polarity != 0)
			state.cc2Polarity = sendAndQuery(outStream, 0x578, 
					state.cc2Polarity == '+' ? 1 : 0, lst_cc2Polarity.getLabel()) == 1 ? '+' : '-';
		if (state.useIn1Polarity != 0)
			state.in1Polarity = sendAndQuery(outStream, 0x580, 
					state.in1Polarity == '+' ? 1 : 0, lst_in1Polarity.getLabel()) == 1 ? '+' : '-';
		if (state.useIn2Polarity != 0)
			state.in2Polarity = sendAndQuery(outStream, 0x588, 
					state.in2Polarity == '+' ? 1 : 0, lst_in2Polarity.getLabel()) == 1 ? '+' : '-';
		if (state.useClspPolarity != 0)
			state.clspPolarity = sendAndQuery(outStream, 0x5A0, 
					state.clspPolarity == '+' ? 1 : 0, lst_clspPolarity.getLabel()) == 1 ? '+' : '-';
		if (state.useCc1Mapping != 0)
			state.cc1Mapping = sendAndQuery(outStream, 0x574, state.cc1Mapping, lst_cc1Mapping.getLabel());
		if (state.useCc2Mapping != 0)
			state.cc2Mapping = sendAndQuery(outStream, 0x57C, state.cc2Mapping, lst_cc2Mapping.getLabel());
		if (state.useIn1Mapping != 0)
			state.in1Mapping = sendAndQuery(outStream, 0x584, state.in1Mapping, lst_in1Mapping.getLabel());
		if (state.useIn2Mapping != 0)
			state.in2Mapping = sendAndQuery(outStream, 0x58C, state.in2Mapping, lst_in2Mapping.getLabel());
		if (state.useClspMapping != 0)
			state.clspMapping = sendAndQuery(outStream, 0x5A4, state.clspMapping, lst_clspMapping.getLabel());
		}

	// This block runs before the AOI block so that the AOI conversion reads the binning the camera
	// reported, not the one requested.
	if (old == null || state.binning != old.binning) {
			// horizontal bin factor in the high byte, vertical in the low byte
			int hBin = state.binning >> 8;
			int vBin = state.binning & 0xFF;
			// map the descrete bin factor values to their index values
			int hIdx = 0;
			switch (hBin) {
				case 0x01: hIdx = 0; break;
				case 0x02: hIdx = 1; break;
				case 0x03: hIdx = 2; break;
				case 0x04: hIdx = 3; break;
				case 0x08: hIdx = 4; break;
			}
			int vIdx = 0;
			switch (vBin) {
				case 0x01: vIdx = 0; break;
				case 0x02: vIdx = 1; break;
				case 0x03: vIdx = 2; break;
				case 0x04: vIdx = 3; break;
				case 0x08: vIdx = 4; break;
			}
			// send the data to the camera.
			hIdx = sendAndQuery(outStream, 0x204, hIdx, lst_binning.getLabel());
			vIdx = sendAndQuery(outStream, 0x500, vIdx, lst_binning.getLabel());
			// map the returned index values back to their bin factor values.
			switch (vIdx) {
				case 0x00: vBin = 0x01; break;
				case 0x01: vBin = 0x02; break;
				case 0x02: vBin = 0x03; break;
				case 0x03: vBin = 0x04; break;
				case 0x04: vBin = 0x08; break;
			}
			switch (hIdx) {
				case 0x00: hBin = 1; break;
				case 0x01: hBin = 2; break;
				case 0x02: hBin = 3; break;
				case 0x03: hBin = 4; break;
				case 0x04: hBin = 8; break;
			}
			state.binning = (hBin << 8) | vBin;
		}
	if (old == null ||
			state.lval != old.lval || state.fval != old.fval ||
			state.useLval != old.useLval || state.useFval != old.useFval) {
		if (state.useLval != 0)
			state.lval = sendAndQuery(outStream, 0x5A8, 
					state.lval == 'a' ? 0 : 1, lst_lval.getLabel()) == 0 ? 'a' : 'v';
		if (state.useFval != 0)
			state.fval = sendAndQuery(outStream, 0x5AC, 
					state.fval == 'a' ? 0 : 1, lst_fval.getLabel()) == 0 ? 'a' : 'v';
		}
	if (old == null ||
			state.scanMode != old.scanMode || state.enableAOI != old.enableAOI ||
			state.aoiLeft != old.aoiLeft || state.aoiTop != old.aoiTop || 
			state.aoiWidth != old.aoiWidth || state.aoiHeight != old.aoiHeight) {
			// The scan-mode register is written only when the camera has a partial or subsample
			// mode. A reply of 1 becomes 'p' when a center-partial mode exists and 's' otherwise.
			if (hasCenterPartial224 | hasCenterPartial228 | hasSubsample2Of8) {
				switch (sendAndQuery(outStream, 0x504, (state.scanMode == 'n' ? 0 : 1), lst_scanMode.getLabel())) {
					case 0: state.scanMode = 'n'; break;
					case 1:
						state.scanMode = hasCenterPartial224 | hasCenterPartial228 ? 'p' : (hasSubsample2Of8 ? 's' : 0);
						break;
				}
			}

	// enableAOI is resent whenever the scan mode or any AOI field changes. The four AOI values are
	// written only when the camera reports AOI enabled.
	state.enableAOI = sendAndQuery(outStream, 
					0x208, state.enableAOI, lst_enableAOI.getLabel());
			if (state.enableAOI != 0) {
				// AOI values are sent in binned units; subsampling uses a fixed factor of 4
				int hBin = state.binning>>8;
				int vBin = state.binning & 0xFF;
				// In subsample mode the AOI is scaled by 4 on both axes, whatever the binning.
				if (state.scanMode == 's') {
					hBin = vBin = 4;
				}
				// AOI values go to the camera in binned units and come back multiplied, so integer
				// division drops any remainder: with hBin 2, an aoiLeft of 101 is sent as 50 and
				// stored as 100. Both bytes of binning must be nonzero here, since they are used
				// as divisors.
				state.aoiLeft = hBin*sendAndQuery(outStream, 0x248, state.aoiLeft / hBin, ni_aoiLeft.getLabel());
				state.aoiWidth = hBin*sendAndQuery(outStream, 0x228, state.aoiWidth / hBin, ni_aoiWidth.getLabel());
				state.aoiTop = vBin*sendAndQuery(outStream, 0x288, state.aoiTop / vBin, ni_aoiTop.getLabel());
				state.aoiHeight = vBin*sendAndQuery(outStream, 0x268, state.aoiHeight / vBin, ni_aoiHeight.getLabel());
			}
		}

	if (old == null || state.expControl != old.expControl) {
			int index = 0;
			if (state.expControl == 'o') index = 0;
			if (state.expControl == 'w') index = 1;
			if (state.expControl == 'p') index = 2;
			if (state.expControl == 'x') index = 3;
			switch (sendAndQuery(outStream, 0x544, index, lst_expControl.getLabel())) {
				case 0: state.expControl = 'o'; break;
				case 1: state.expControl = 'w'; break;
				case 2: state.expControl = 'p'; break;
				case 3: state.expControl = 'x'; break;
			}
		}
	// Exposure is written only in mode 'p'. A change of expControl resends it, so the value is
	// applied when entering that mode.
	if ( (old == null || state.expControl != old.expControl || state.exposure != old.exposure)
				&& state.expControl == 'p')
			state.exposure = 
				sendAndQuery(outStream, 0x548, IntX.round(1000.0 * state.exposure), ni_exposure.getLabel()) / 1000.0;
	if (old == null || state.speed != old.speed)
			state.speed = sendAndQuery(outStream, 0x608, 
						state.speed == 'n' ? 0 : 1, lst_speed.getLabel()) == 0 ? 'n' : 'f';

	if (old == null ||
			state.trigInput != old.trigInput || state.trigEdge != old.trigEdge ||
			state.trigBounce != old.trigBounce || state.trigMode != old.trigMode || 
			state.trigStrobeEnable != old.trigStrobeEnable) {
			int index = 0;
			// An unrecognised trigger input is sent as index 0, which is 'ff'.
			if (state.trigInput == IntX.CC('f', 'f')) index = 0;
			if (state.trigInput == IntX.CC('x', 'x')) index = 1;
			if (state.trigInput == IntX.CC('p', 'x')) index = 2;
			if (state.trigInput == IntX.CC('c', 'x')) index = 3;
			switch (sendAndQuery(outStream, 0x508, index, lst_trigInput.getLabel())) {
				case 0: state.trigInput = IntX.CC('f', 'f');  break;
				case 1: state.trigInput = IntX.CC('x', 'x');  break;
				case 2: state.trigInput = IntX.CC('p', 'x');  break;
				case 3: state.trigInput = IntX.CC('c', 'x');  break;
			}
			// Unlike the I/O polarities, trigger edge '+' is sent as 0.
			state.trigEdge = sendAndQuery(outStream, 0x50C, 
						state.trigEdge == '+' ? 0 : 1, lst_trigEdge.getLabel()) == 0 ? '+' : '-';
			state.trigBounce = sendAndQuery(outStream, 0x510, state.trigBounce, lst_trigBounce.getLabel());
			int index1 = 0;
			// An unrecognised trigger mode is sent as index 0, which is 's'.
			if (state.trigMode == 's') index1 = 0;
			if (state.trigMode == 'f') index1 = 1;
			if (state.trigMode == 'd') index1 = 2;
			if (state.trigMode == 'i') index1 = 3;
			if (state.trigMode == 'a') index1 = 4;
			switch (sendAndQuery(outStream, 0x518, index1, lst_trigMode.getLabel())) {
				case 0: state.trigMode = 's';  break;
				case 1: state.trigMode = 'f';  break;
				case 2: state.trigMode = 'd';  break;
				case 3: state.trigMode = 'i';  break;
				case 4: state.trigMode = 'a';  break;
			}
			state.trigStrobeEnable = sendAndQuery(outStream, 0x524, 
						state.trigStrobeEnable, lst_trigStrobeEnable.getLabel());
		}
	if (old == null || state.trigFrames != old.trigFrames)
			state.trigFrames = sendAndQuery(outStream, 0x51C, state.trigFrames, ni_trigFrames.getLabel());
	if (old == null || state.trigPulses != old.trigPulses)
			state.trigPulses = sendAndQuery(outStream, 0x520, state.trigPulses, ni_trigPulses.getLabel());
	if (old == null || state.trigExpDelay != old.trigExpDelay)
			state.trigExpDelay = 
					sendAndQuery(outStream, 0x528, IntX.round(1000.0 * state.trigExpDelay), ni_trigExpDelay.getLabel()) / 1000.0;
	if (old == null || state.trigStrobeDelay != old.trigStrobeDelay)
			state.trigStrobeDelay = 
					sendAndQuery(outStream, 0x52C, IntX.round(1000.0 * state.trigStrobeDelay), ni_trigStrobeDelay.getLabel()) / 1000.0;
	if (old == null || state.autoIris != old.autoIris || state.useAutoIris != old.useAutoIris) {
			if (state.useAutoIris != 0)
				state.autoIris = sendAndQuery(outStream, 0x14C, state.autoIris, lst_autoIris.getLabel());
		}
	// Digital gain is sent as tenths above 1.0, so 1.5 goes out as 5 and comes back as 1.5.
	if (old == null || state.digitalGain != old.digitalGain)
			state.digitalGain = 
					sendAndQuery(outStream, 0x180, 
							IntX.round( 10 * (state.digitalGain - 1.0)), ni_digitalGain.getLabel()) / 10.0 + 1.0;

	// The offset is shifted by 511 so that -511 is sent as 0 and 0 is sent as 511.
	if (old == null || state.digitalOffset != old.digitalOffset)
			state.digitalOffset = 
					-511 + sendAndQuery(outStream, 0x184, state.digitalOffset + 511, ni_digitalOffset.getLabel());
	if (old == null || state.enableBLC != old.enableBLC)
			state.enableBLC = sendAndQuery(outStream, 0x114, state.enableBLC, lst_enableBLC.getLabel());
	// Tap balance is written only on 2-tap and 4-tap cameras.
	if ( (old == null || state.tapBalance != old.tapBalance) && (has2Tap || has4Tap) ) {
			int index = 0;
			// Only balance values 0, 1 and 3 are recognised. Any other value is sent as index 0,
			// and a reply outside them leaves state unchanged.
			switch (state.tapBalance) {
				case 0: index = 0;  break;
				case 1: index = 1;  break;
				case 3: index = 3;  break;
			}
			switch (sendAndQuery(outStream, 0x110, index, lst_tapBalance.getLabel())) {
				case 0: state.tapBalance = 0;  break;
				case 1: state.tapBalance = 1;  break;
				case 3: state.tapBalance = 3;  break;
			}
		}
	
	if (old == null || state.framerateCtrl != old.framerateCtrl)
			state.framerateCtrl = sendAndQuery(outStream, 0x200, state.framerateCtrl, lst_framerateCtrl.getLabel());

	// Enhance is written only on monochrome cameras.
	if ( (old == null || state.enhance != old.enhance ||
			state.enhanceX1 != old.enhanceX1 || state.enhanceX2 != old.enhanceX2 ||
			state.enhanceY1 != old.enhanceY1 || state.enhanceY2 != old.enhanceY2) && !isColor) {
			// the enhance points are only sent while enhance is enabled
			state.enhance = sendAndQuery(outStream, 
							0x400, state.enhance, lst_enhance.getLabel());
			if (state.enhance != 0) {
				state.enhanceX1 = sendAndQuery(outStream, 0x404, state.enhanceX1, ni_enhanceX1.getLabel());
				state.enhanceX2 = sendAndQuery(outStream, 0x408, state.enhanceX2, ni_enhanceX2.getLabel());
				state.enhanceY1 = sendAndQuery(outStream, 0x40C, state.enhanceY1, ni_enhanceY1.getLabel());
				state.enhanceY2 = sendAndQuery(outStream, 0x410, state.enhanceY2, ni_enhanceY2.getLabel());
			}
		}

	// lutN is sent before enableLUT, and both are resent when either changes.
	if (old == null || state.lutN != old.lutN || state.enableLUT != old.enableLUT) {
			state.lutN = sendAndQuery(outStream, 0x118, state.lutN, lst_lutN.getLabel());
			state.enableLUT = sendAndQuery(outStream, 0x11C, state.enableLUT, lst_enableLUT.getLabel());
		}
	
	if (old == null || state.enableDPC != old.enableDPC)
			state.enableDPC = sendAndQuery(outStream, 0x120, state.enableDPC, lst_enableDPC.getLabel());
	if (old == null || state.enableHPC != old.enableHPC)
			state.enableHPC = sendAndQuery(outStream, 0x124, state.enableHPC, lst_enableHPC.getLabel());

	// Each control flag is sent before its time, and a time is written only when the camera
	// reports its control on. Line time is sent raw and frame time in thousandths.
	if (old == null || state.lineTime != old.lineTime || state.frameTime != old.frameTime ||
			state.lineTimeCtrl != old.lineTimeCtrl || state.frameTimeCtrl != old.frameTimeCtrl) {
			state.lineTimeCtrl = sendAndQuery(outStream, 0x54C, state.lineTimeCtrl, on_lineTimeCtrl.getLabel());
			if (state.lineTimeCtrl != 0)
				state.lineTime = sendAndQuery(outStream, 0x554, state.lineTime, ni_lineTime.getLabel());
			state.frameTimeCtrl = sendAndQuery(outStream, 0x550, state.frameTimeCtrl, on_frameTimeCtrl.getLabel());
			if (state.frameTimeCtrl != 0)
				state.frameTime = 
						sendAndQuery(outStream, 0x558, IntX.round(1000.0 * state.frameTime), ni_frameTime.getLabel()) / 1000.0;
		}

		// The base class handles the settings it holds, and its result is returned as this
		// method's result.
		return super.camUploadState(outStream, state, old);
		
	}

}
