/**
 * Reads the camera's settings over the serial link into an ImperxBobcatState. The model flags
 * select which register map and which optional registers are used.
 */
class ImperxBobcatControl extends CameraControlRS232 {
	boolean isBobcat = false;
	boolean isTiger = false;
	boolean isCheetah = false;
	boolean isColor = false;
	boolean has2Tap = false;
	boolean has4Tap = false;
	boolean hasCenterPartial228 = false;
	boolean hasCenterPartial224 = false;
	boolean hasSubsample2Of8 = false;

	/**
	 * Cheetah models use a separate register map and return early. Bobcat and Tiger first share
	 * the reads here, then do their model-specific reads. If a query throws partway through, the
	 * fields already assigned keep their new values.
	 */
	@Override
	protected void camDownloadState (CameraState state) throws SerialControlException {
		ImperxBobcatState specstate = (ImperxBobcatState) state;
		if (isCheetah) {
			camDownloadStateCheetah (specstate);
			return;
		}
		// Each optional register is queried only when its use flag is non-zero. Otherwise no query
		// is sent and the field keeps its previous value.
		if (specstate.useOut1Polarity != 0)
			specstate.out1Polarity = (query (0x590) == 1 ? '+' : '-');
		if (specstate.useOut2Polarity != 0)
			specstate.out2Polarity = (query (0x598) == 1 ? '+' : '-');
		if (specstate.useOut1Mapping != 0)
			specstate.out1Mapping = query (0x594);
		if (specstate.useOut2Mapping != 0)
			specstate.out2Mapping = query (0x59C);
		if (specstate.useStrobe1Select != 0)
			specstate.strobe1Select = query (0x55C);
		if (specstate.useStrobe2Select != 0)
			specstate.strobe2Select = query (0x560);
		if (specstate.useStrobe1Position != 0)
			specstate.strobe1Position = query (0x568) / 1e3;
		if (specstate.useStrobe2Position != 0)
			specstate.strobe2Position = query (0x56C) / 1e3;
		if (specstate.useStrobeDuration != 0)
			specstate.strobeDuration = query (0x564) / 1e3;
		specstate.testPattern = query (0x12C);
		specstate.negative = query (0x188);
		specstate.bitShift = query (0x104);
		// Only the listed register values are mapped. Any other value leaves the field unchanged;
		// the same holds for every switch below.
		switch (query (0x15C)) {
			case 0:
				specstate.mirror = IntX.CC ('t', 'l');
				break;
			case 1:
				specstate.mirror = IntX.CC ('t', 'r');
				break;
		}
		switch (query (0x100)) {
			case 0:
				specstate.bitDepth = 8;
				break;
			case 1:
				specstate.bitDepth = 10;
				break;
			case 2:
				specstate.bitDepth = 12;
				break;
			case 3:
				specstate.bitDepth = 14;
				break;
		}
		specstate.enableBLC = query (0x114);
		specstate.enableHPC = query (0x124);
		// Single-tap models copy tap 0 into the unused taps, so the gang minimum sees equal values
		// rather than stale ones.
		specstate.analogOffset[0] = query (0x008);
		if (has2Tap || has4Tap)
			specstate.analogOffset[1] = query (0x018);
		else
			specstate.analogOffset[1] = specstate.analogOffset[0];
		if (has4Tap) {
			specstate.analogOffset[2] = query (0x028);
			specstate.analogOffset[3] = query (0x038);
		} else {
			specstate.analogOffset[2] = specstate.analogOffset[0];
			specstate.analogOffset[3] = specstate.analogOffset[0];
		}
		specstate.analogOffsetGang = IntX.setGangValuesAsMin (specstate.analogOffsetGang
				, specstate.analogOffset, 0, 1023, false);
		// Each register step is 0.0351 dB, so 1023 steps gives 35.9073, the upper bound used in
		// the gang call below.
		specstate.analogGain[0] = query (0x004) * 0.0351;	// 36 db max
		if (has2Tap || has4Tap)
			specstate.analogGain[1] = query (0x014) * 0.0351;
		else
			specstate.analogGain[1] = specstate.analogGain[0];
		if (has4Tap) {
			specstate.analogGain[2] = query (0x024) * 0.0351;
			specstate.analogGain[3] = query (0x034) * 0.0351;
		} else {
			specstate.analogGain[2] = specstate.analogGain[0];
			specstate.analogGain[3] = specstate.analogGain[0];
		}
		specstate.analogGainGang = DoubleX.setGangValuesAsMin (specstate.analogGainGang
				, specstate.analogGain, 0, 35.9073, false);
		switch (query (0x544)) {
			case 0:
				specstate.expControl = 'o';
				break;
			case 1:
				specstate.expControl = 'w';
				break;
			case 2:
				specstate.expControl = 'p';
				break;
			case 3:
				specstate.expControl = 'x';
				break;
		}
		specstate.framerateCtrl = query (0x200);
		specstate.agc = query (0x154);
		specstate.aec = query (0x150);
		specstate.axcLumiType = query (0x17C);
		specstate.axcLumi = query (0x158);
		if (isBobcat) {
			camDownloadStateBobcat (specstate);
		}
		if (isTiger) {
			camDownloadStateTiger (specstate);
		}
	}

	protected void camDownloadStateBobcat (CameraState state) throws SerialControlException {
		ImperxBobcatState specstate = (ImperxBobcatState) state;
		int ext, in;
		switch (query (0x10C)) {
			case 0:
				specstate.dataFormat = IntX.CC (1, 's');
				break;
			case 1:
				specstate.dataFormat = IntX.CC (2, 'i');
				break;
			case 2:
				// Register value 2 means 4-tap interleaved on 4-tap models and 2-tap sequential
				// otherwise.
				if (has4Tap)
					specstate.dataFormat = IntX.CC (4, 'i');
				else
					specstate.dataFormat = IntX.CC (2, 's');
				break;
			case 3:
				specstate.dataFormat = IntX.CC (3, 's');
				break;
		}
		switch (query (0x108)) {
			case 0:
				specstate.tapMode = 1;
				break;
			case 1:
				specstate.tapMode = 2;
				break;
			case 2:
				specstate.tapMode = 4;
				break;
		}
		if (specstate.useCc1Polarity != 0)
			specstate.cc1Polarity = (query (0x570) == 1 ? '+' : '-');
		if (specstate.useCc2Polarity != 0)
			specstate.cc2Polarity = (query (0x578) == 1 ? '+' : '-');
		if (specstate.useIn1Polarity != 0)
			specstate.in1Polarity = (query (0x580) == 1 ? '+' : '-');
		if (specstate.useIn2Polarity != 0)
			specstate.in2Polarity = (query (0x588) == 1 ? '+' : '-');
		if (specstate.useClspPolarity != 0)
			specstate.clspPolarity = (query (0x5A0) == 1 ? '+' : '-');
		if (specstate.useCc1Mapping != 0)
			specstate.cc1Mapping = query (0x574);
		if (specstate.useCc2Mapping != 0)
			specstate.cc2Mapping = query (0x57C);
		if (specstate.useIn1Mapping != 0)
			specstate.in1Mapping = query (0x584);
		if (specstate.useIn2Mapping != 0)
			specstate.in2Mapping = query (0x58C);
		if (specstate.useClspMapping != 0)
			specstate.clspMapping = query (0x5A4);
		// Scan mode is read only when a partial or subsample mode exists. Partial takes precedence
		// over subsample for register value 1.
		if (hasCenterPartial224 | hasCenterPartial228 | hasSubsample2Of8)
			switch (query (0x504)) {
				case 0:
					specstate.scanMode = 'n';
					break;
				case 1:
					specstate.scanMode = hasCenterPartial224 | hasCenterPartial228 ? 'p' : (hasSubsample2Of8 ? 's' : 0);
					break;
			}
		ext = 0;
		in = 0;
		// Register values 0 to 4 map to binning factors 1, 2, 3, 4 and 8.
		switch (query (0x500)) {
			case 0:
				in = 1;
				break;
			case 1:
				in = 2;
				break;
			case 2:
				in = 3;
				break;
			case 3:
				in = 4;
				break;
			case 4:
				in = 8;
				break;
		}
		switch (query (0x204)) {
			case 0:
				ext = 1;
				break;
			case 1:
				ext = 2;
				break;
			case 2:
				ext = 3;
				break;
			case 3:
				ext = 4;
				break;
			case 4:
				ext = 8;
				break;
		}
		// Horizontal factor goes in the high byte, vertical in the low byte. For example, ext 2
		// and in 4 give 0x0204.
		specstate.binning = (ext << 8) | in;
		// Subsample 2-of-8 scales the AOI by 4 on both axes. The packed binning above still holds
		// the register factors.
		if (specstate.scanMode == 's') {
			in = ext = 4;
		}
		if (query (0x208) == 0) {
			specstate.enableAOI = 0;
			specstate.aoiLeft = specstate.aoiTop = 0;
			specstate.aoiWidth = specstate.maxAoiWidth;
			specstate.aoiHeight = specstate.maxAoiHeight;
		} else {
			specstate.enableAOI = 1;
			// AOI registers count binned pixels, so they are multiplied back to sensor pixels. For
			// example, width 320 with ext 2 gives 640.
			specstate.aoiLeft = query (0x248) * ext;
			specstate.aoiWidth = query (0x228) * ext;
			specstate.aoiTop = query (0x288) * in;
			specstate.aoiHeight = query (0x268) * in;
		}
		if (specstate.useLval != 0)
			specstate.lval = (query (0x5A8) == 0 ? 'a' : 'v');
		if (specstate.useFval != 0)
			specstate.fval = (query (0x5AC) == 0 ? 'a' : 'v');
		specstate.speed = (query (0x608) == 0 ? 'n' : 'f');
		switch (query (0x508)) {
			case 0:
				specstate.trigInput = IntX.CC ('f', 'f');
				break;
			case 1:
				specstate.trigInput = IntX.CC ('x', 'x');
				break;
			case 2:
				specstate.trigInput = IntX.CC ('p', 'x');
				break;
			case 3:
				specstate.trigInput = IntX.CC ('c', 'x');
				break;
		}
		// Unlike the I/O polarity registers, 0 here means '+'.
		specstate.trigEdge = (query (0x50C) == 0 ? '+' : '-');
		specstate.trigBounce = query (0x510);
		switch (query (0x518)) {
			case 0:
				specstate.trigMode = 's';
				break;
			case 1:
				specstate.trigMode = 'f';
				break;
			case 2:
				specstate.trigMode = 'd';
				break;
			case 3:
				specstate.trigMode = 'i';
				break;
			case 4:
				specstate.trigMode = 'a';
				break;
		}
		specstate.trigStrobeEnable = query (0x524);
		specstate.trigFrames = query (0x51C);
		specstate.trigPulses = query (0x520);
		specstate.trigExpDelay = query (0x528) / 1e3;
		specstate.trigStrobeDelay = query (0x52C) / 1e3;
		if (specstate.useAutoIris != 0)
			specstate.autoIris = query (0x14C);
		// The register holds tenths above unity, so 5 gives a gain of 1.5.
		specstate.digitalGain = query (0x180) / 10.0 + 1;
		// Offset is centred on 511, so register 511 gives 0.
		specstate.digitalOffset = query (0x184) - 511;
		specstate.preampGain1 = query (0x000);
		if (has2Tap || has4Tap)
			specstate.preampGain2 = query (0x010);
		else
			specstate.preampGain2 = specstate.preampGain1;
		if (has4Tap) {
			specstate.preampGain3 = query (0x020);
			specstate.preampGain4 = query (0x030);
		} else {
			specstate.preampGain3 = specstate.preampGain1;
			specstate.preampGain4 = specstate.preampGain1;
		}
		// Tap balance value 2 is not mapped and leaves the field unchanged.
		if (has2Tap | has4Tap)
			switch (query (0x110)) {
				case 0:
					specstate.tapBalance = 0;
					break;
				case 1:
					specstate.tapBalance = 1;
					break;
				case 3:
					specstate.tapBalance = 3;
					break;
			}
		specstate.aecSpeed = query (0x174);
		specstate.agcSpeed = query (0x178);
		specstate.agcMaxGain = query (0x160) * 0.0351;	// 36 db max
		specstate.aecMaxExp = query (0x5B0) / 1e3;
		// Enhancement registers are read only on monochrome models.
		if (!isColor) {
			specstate.enhance = query (0x400);
			specstate.enhanceX1 = query (0x404);
			specstate.enhanceX2 = query (0x408);
			specstate.enhanceY1 = query (0x40C);
			specstate.enhanceY2 = query (0x410);
		}
		specstate.enableDPC = query (0x120);
		specstate.enableLUT = query (0x11C);
		specstate.lutN = query (0x118);
		specstate.lineTimeCtrl = query (0x54C);
		specstate.frameTimeCtrl = query (0x550);
		specstate.lineTime = query (0x554);
		specstate.frameTime = query (0x558) / 1e3;
		specstate.exposure = query (0x548) / 1e3;
		// Superclass reads run last, after all model-specific fields are set.
		super.camDownloadState (specstate);
	}

	protected void camDownloadStateCheetah (CameraState state) throws SerialControlException {
		ImperxBobcatState specstate = (ImperxBobcatState) state;
		int n, in, ext;
		specstate.axcLumi = query (0x148);
		specstate.axcLumiType = query (0x14C);
		specstate.agcSpeed = query (0x164);
		specstate.agc = query (0x144);
		specstate.aec = query (0x140);
		specstate.aecMaxExp = query (0x05C) / 1e3;
		specstate.aecMinExp = query (0x058) / 1e3;
		specstate.agcMaxGain = query (0x154) / 10.0;	// 48 db max
		specstate.agcMinGain = query (0x150) / 10.0;
		specstate.enableFFC = query (0x124);
		specstate.enableHPC = query (0x11C);
		specstate.hpcThreshold = query (0x120);
		n = query (0x114);
		// Register 0 means LUT off and leaves lutN unchanged. A value n > 0 selects LUT n - 1.
		specstate.enableLUT = n == 0 ? 0 : 1; if (n > 0) specstate.lutN = n - 1;
		specstate.testPattern = query (0x108);
		switch (query (0x100)) {
			case 0:
				specstate.bitDepth = 8;
				break;
			case 1:
				specstate.bitDepth = 10;
				break;
			case 2:
				specstate.bitDepth = 12;
				break;
		}
		switch (query (0x104)) {
			case 0:
				specstate.clMode = 196;
				break;
			case 1:
				specstate.clMode = 294;
				break;
			case 2:
				specstate.clMode = 'm';
				break;
			case 3:
				specstate.clMode = 'f';
				break;
			case 4:
				specstate.clMode = 'd';
				break;
		}
		specstate.bitShift = query (0x158);
		specstate.negative = query (0x128);
		specstate.analogGain[3] = specstate.analogGain[2] = specstate.analogGain[1]
				= specstate.analogGain[0] = specstate.analogGain[0] / 10.0;	// 48 db max
		specstate.analogGainGang = DoubleX.setGangValuesAsMin (specstate.analogGainGang
				, specstate.analogGain, 0, 48.0, false);
		specstate.blackMode = query (0x038);
		specstate.blackLevel = query (0x03C);
		// 0x7400 and 0x6200 put 't' or 'b' in the high byte; the low byte holds 'l' or 'r'.
		specstate.mirror = (query (0x030) == 1 ? 'r' : 'l') | (query (0x034) == 1 ? 0x6200 : 0x7400);
		// For example, register 1 gives 10 bits and register 2 gives 12.
		specstate.adBits = 8 + query (0x008) * 2;
		ext = query (0x024);
		in = query (0x028);
		n = query (0x02C);
		in += n + 1;				// Binning vertical, matches Bobcat addressing
		int horizontalMode = query (0x110);
		ext += horizontalMode + 1;	// Horiz Binning, adjusted to Bobcat addressing
		specstate.binning = (ext << 8) | in;
		// Raw horizontal mode goes in the high byte and raw vertical mode in the low byte.
		specstate.binMode = (horizontalMode << 8) | n;
		n = query (0x010);
		// Zero disables AOI and leaves framerateCtrl unchanged. Non-zero also selects
		// framerateCtrl as n - 1.
		if (n == 0)
			specstate.enableAOI = 0;
		else {
			specstate.enableAOI = 1;
			specstate.framerateCtrl = n - 1;
		}
		if (specstate.enableAOI != 0) {
			// The binning packed above is unpacked to scale AOI registers to sensor pixels.
			ext = specstate.binning >> 8;
			in = specstate.binning & 0xff;
			specstate.aoiLeft = query (0x014) * ext;
			specstate.aoiWidth = query (0x018) * ext;
			specstate.aoiTop = query (0x01C) * in;
			specstate.aoiHeight = query (0x020) * in;
		} else {
			specstate.aoiLeft = specstate.aoiTop = 0;
			specstate.aoiWidth = specstate.maxAoiWidth;
			specstate.aoiHeight = specstate.maxAoiHeight;
		}
		switch (query (0x040)) {
			case 0:
				specstate.expControl = 'o';
				break;
			case 1:
				specstate.expControl = 'w';
				break;
			case 2:
				specstate.expControl = 'p';
				break;
		}
		specstate.expLong = query (0x048);
		// Registers 0x048 and 0x04C are read again below as frameTimeCtrl and frameTime.
		if (specstate.expLong != 0)
			specstate.exposure = query (0x04C) / 1e3;	// longExp
		else
			specstate.exposure = query (0x044) / 1e3;
		specstate.frameTimeCtrl = query (0x048);
		specstate.frameTime = query (0x04C) / 1e3;
		// When trigger register 0x500 is zero, the source register is not read and input maps to
		// 'ff'.
		n = query (0x500); if (n != 0) n = query (0x504);
		switch (n) {
			case 0:
				specstate.trigInput = IntX.CC ('f', 'f');
				break;
			case 1:
				specstate.trigInput = IntX.CC ('x', 'x');
				break;
			case 2:
				specstate.trigInput = IntX.CC ('p', 'x');
				break;
			case 3:
				specstate.trigInput = IntX.CC ('c', 'x');
				break;
		}
		specstate.trigEdge = (query (0x508) == 0 ? '+' : '-');
		specstate.trigBounceD = query (0x50C) / 1e3;
		specstate.trigGlitch = query (0x510) / 1e3;
		specstate.trigOverlap = query (0x514);
		switch (query (0x518)) {
			case 0:
				specstate.trigMode = 's';
				break;
			case 1:
				specstate.trigMode = 'f';
				break;
		}
		// Register values are divided by 1000, so 2500 becomes 2.5.
		specstate.trigExpDelay = query (0x520) / 1e3;	// trigDelay1
		specstate.trigFrames = query (0x51C);
		specstate.trigStrobeDelay = query (0x528) / 1e3;	// trigDelay2
		specstate.trigStrobeEnable = query (0x524);
		if (specstate.useOut1Polarity != 0)
			specstate.out1Polarity = (query (0x558) == 1 ? '+' : '-');
		if (specstate.useOut2Polarity != 0)
			specstate.out2Polarity = (query (0x560) == 1 ? '+' : '-');
		if (specstate.useOut1Mapping != 0)
			specstate.out1Mapping = query (0x55C);
		if (specstate.useOut2Mapping != 0)
			specstate.out2Mapping = query (0x564);
		if (specstate.useStrobe1Select != 0)
			specstate.strobe1Select = query (0x52C);
		if (specstate.useStrobe2Select != 0)
			specstate.strobe2Select = query (0x538);
		if (specstate.useStrobe1Position != 0)
			specstate.strobe1Position = query (0x534) / 1e3;
		if (specstate.useStrobe2Position != 0)
			specstate.strobe2Position = query (0x540) / 1e3;
		if (specstate.useStrobeDuration != 0)
			specstate.strobeDuration = query (0x530) / 1e3;
		if (specstate.useStrobe2Duration != 0)
			specstate.strobe2Duration = query (0x53C) / 1e3;
		if (isColor) {
			specstate.wbBalance = query (0x200);
			specstate.wbRed = query (0x204);
			specstate.wbGrn = query (0x208);
			specstate.wbBlu = query (0x20c);
		}
	}
}
