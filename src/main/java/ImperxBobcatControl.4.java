/**
 * Camera control for the Imperx Bobcat over RS-232. It holds one input widget per camera setting,
 * and getMuiInput copies their current values into an ImperxBobcatState.
 */
class ImperxBobcatControl extends CameraControlRS232 {
	/**
	 * The prefix gives the widget type: lst_ is a list input, ni_ a numeric input, on_ an on/off
	 * input and gon_ a MuiGOnInput.
	 */
	MuiListInput lst_testPattern, lst_bitDepth, lst_tapMode, lst_clMode,
			lst_adBits, lst_dataFormat, lst_bitShift, lst_negative;
	MuiListInput lst_cc1Polarity, lst_cc1Mapping, lst_cc2Polarity,
			lst_cc2Mapping;
	MuiListInput lst_in1Polarity, lst_in1Mapping, lst_in2Polarity,
			lst_in2Mapping, lst_out1Polarity, lst_out1Mapping, lst_out2Polarity,
			lst_out2Mapping, lst_clspPolarity, lst_clspMapping;
	MuiListInput lst_strobe1Select, lst_strobe2Select;
	MuiNumInput ni_strobe1Position, ni_strobe2Position, ni_strobeDuration,
			ni_strobe2Duration;
	MuiListInput lst_scanMode, lst_binning;
	MuiGOnInput gon_binMode;
	MuiListInput lst_fval, lst_lval, lst_expControl, lst_expLong;
	MuiNumInput ni_exposure;
	MuiListInput lst_speed, lst_trigInput, lst_trigEdge, lst_trigBounce,
			lst_trigOverlap;
	MuiNumInput ni_trigBounce, ni_trigGlitch;
	MuiListInput lst_trigMode, lst_trigStrobeEnable;
	MuiNumInput ni_trigFrames, ni_trigPulses, ni_trigExpDelay, ni_trigStrobeDelay;
	MuiListInput lst_autoIris;
	MuiNumInput ni_digitalGain, ni_digitalOffset, ni_blackLevel;
	MuiOnInput on_blackMode;
	MuiListInput lst_preampGain1, lst_preampGain2, lst_preampGain3,
			lst_preampGain4;
	MuiNumInput ni_analogOffset0, ni_analogOffset1, ni_analogOffset2,
			ni_analogOffset3, ni_analogOffsetGang;
	MuiNumInput ni_analogGain0, ni_analogGain1, ni_analogGain2, ni_analogGain3,
			ni_analogGainGang;
	MuiListInput lst_enableBLC, lst_tapBalance, lst_wbBalance;
	MuiNumInput ni_wbRed, ni_wbGrn, ni_wbBlu;
	MuiListInput lst_aec, lst_agc;
	MuiOnInput on_aec, on_agc;
	MuiListInput lst_aecSpeed, lst_agcSpeed;
	MuiNumInput ni_agcMaxGain, ni_agcMinGain, ni_aecMaxExp,
			ni_aecMinExp;
	MuiNumInput ni_axcLumi;
	MuiListInput lst_axcLumiType;
	MuiListInput lst_framerateCtrl;
	MuiNumInput ni_aoiTop, ni_aoiWidth, ni_aoiLeft, ni_aoiHeight;
	MuiListInput lst_enhance;
	MuiNumInput ni_enhanceX1, ni_enhanceX2, ni_enhanceY1, ni_enhanceY2;
	MuiListInput lst_lutN, lst_enableAOI, lst_enableLUT, lst_enableDPC,
			lst_enableHPC, lst_enableFFC, lst_enableVSC;
	MuiListInput lst_bootFrom, lst_bootSet;
	MuiNumInput ni_frameTime, ni_lineTime, ni_hpcThreshold;
	MuiOnInput on_frameTimeCtrl, on_lineTimeCtrl, on_useClspPolarity,
			on_useClspMapping, on_useFval;

	/** Copy the mui inputs into the camera state. */
	@Override
	protected void getMuiInput(CameraState state, Object input) {
		// The state passed in must be an ImperxBobcatState, otherwise this cast throws
		// ClassCastException before any field is written.
		ImperxBobcatState s = (ImperxBobcatState)state;
		// Boot settings
		s.bootFrom = lst_bootFrom.getTheVar().get();
		s.bootSet = lst_bootSet.getTheVar().get();
		// Camera settings
		s.testPattern = lst_testPattern.getTheVar().get();
		s.bitDepth = lst_bitDepth.getTheVar().get();
		s.tapMode = lst_tapMode.getTheVar().get();
		s.clMode = lst_clMode.getTheVar().get();
		s.adBits = lst_adBits.getTheVar().get();
		s.dataFormat = lst_dataFormat.getTheVar().get();
		s.bitShift = lst_bitShift.getTheVar().get();
		s.negative = lst_negative.getTheVar().get();
		s.mirror = lst_mirror.getTheVar().get();
		s.cc1Polarity = lst_cc1Polarity.getTheVar().get();
		s.cc1Mapping = lst_cc1Mapping.getTheVar().get();
		s.cc2Polarity = lst_cc2Polarity.getTheVar().get();
		s.cc2Mapping = lst_cc2Mapping.getTheVar().get();
		s.in1Polarity = lst_in1Polarity.getTheVar().get();
		s.in1Mapping = lst_in1Mapping.getTheVar().get();
		s.in2Polarity = lst_in2Polarity.getTheVar().get();
		s.in2Mapping = lst_in2Mapping.getTheVar().get();
		s.out1Polarity = lst_out1Polarity.getTheVar().get();
		s.out1Mapping = lst_out1Mapping.getTheVar().get();
		s.out2Polarity = lst_out2Polarity.getTheVar().get();
		s.out2Mapping = lst_out2Mapping.getTheVar().get();
		s.clspPolarity = lst_clspPolarity.getTheVar().get();
		s.clspMapping = lst_clspMapping.getTheVar().get();
		s.strobe1Select = lst_strobe1Select.getTheVar().get();
		s.strobe2Select = lst_strobe2Select.getTheVar().get();
		// Numeric inputs return their variable as a general type. Each cast must match the Ref
		// type the input was built with (RefDbl here, RefInt further down), or the copy fails with
		// ClassCastException partway through.
		s.strobe1Position = ((RefDbl)ni_strobe1Position.getTheVar()).get();
		s.strobe2Position = ((RefDbl)ni_strobe2Position.getTheVar()).get();
		s.strobeDuration = ((RefDbl)ni_strobeDuration.getTheVar()).get();
		s.strobe2Duration = ((RefDbl)ni_strobe2Duration.getTheVar()).get();
		s.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		s.scanMode = lst_scanMode.getTheVar().get();
		s.binning = lst_binning.getTheVar().get();
		s.binMode = gon_binMode.getTheVar().get();
		s.fval = lst_fval.getTheVar().get();
		s.lval = lst_lval.getTheVar().get();
		s.expControl = lst_expControl.getTheVar().get();
		s.expLong = lst_expLong.getTheVar().get();
		s.speed = lst_speed.getTheVar().get();
		s.trigInput = lst_trigInput.getTheVar().get();
		s.trigEdge = lst_trigEdge.getTheVar().get();
		s.trigOverlap = lst_trigOverlap.getTheVar().get();
		// This is the list choice only. The numeric bounce value from ni_trigBounce goes to the
		// separate field trigBounceD further down.
		s.trigBounce = lst_trigBounce.getTheVar().get();
		s.trigMode = lst_trigMode.getTheVar().get();
		s.trigStrobeEnable = lst_trigStrobeEnable.getTheVar().get();
		s.autoIris = lst_autoIris.getTheVar().get();
		s.preampGain1 = lst_preampGain1.getTheVar().get();
		s.preampGain2 = lst_preampGain2.getTheVar().get();
		s.preampGain3 = lst_preampGain3.getTheVar().get();
		s.preampGain4 = lst_preampGain4.getTheVar().get();
		s.enableBLC = lst_enableBLC.getTheVar().get();
		s.tapBalance = lst_tapBalance.getTheVar().get();
		s.wbBalance = lst_wbBalance.getTheVar().get();
		s.aecSpeed = lst_aecSpeed.getTheVar().get();
		s.agcSpeed = lst_agcSpeed.getTheVar().get();
		s.axcLumiType = lst_axcLumiType.getTheVar().get();
		s.framerateCtrl = lst_framerateCtrl.getTheVar().get();
		s.enhance = lst_enhance.getTheVar().get();
		s.enableDPC = lst_enableDPC.getTheVar().get();
		s.enableHPC = lst_enableHPC.getTheVar().get();
		s.enableFFC = lst_enableFFC.getTheVar().get();
		s.enableVSC = lst_enableVSC.getTheVar().get();
		s.enableLUT = lst_enableLUT.getTheVar().get();
		s.enableAOI = lst_enableAOI.getTheVar().get();
		s.lutN = lst_lutN.getTheVar().get();
		// This stores the numeric bounce setting in trigBounceD and leaves s.trigBounce, the list
		// value, unchanged.
		s.trigBounceD = ((RefDbl)ni_trigBounce.getTheVar()).get();
		s.trigGlitch = ((RefDbl)ni_trigGlitch.getTheVar()).get();
		s.axcLumi = ((RefInt)ni_axcLumi.getTheVar()).get();
		s.trigFrames = ((RefInt)ni_trigFrames.getTheVar()).get();
		s.trigPulses = ((RefInt)ni_trigPulses.getTheVar()).get();
		s.trigExpDelay = ((RefDbl)ni_trigExpDelay.getTheVar()).get();
		s.trigStrobeDelay = ((RefDbl)ni_trigStrobeDelay.getTheVar()).get();
		s.digitalGain = ((RefDbl)ni_digitalGain.getTheVar()).get();
		s.hpcThreshold = ((RefInt)ni_hpcThreshold.getTheVar()).get();
		s.digitalOffset = ((RefInt)ni_digitalOffset.getTheVar()).get();
		s.blackLevel = ((RefInt)ni_blackLevel.getTheVar()).get();
		// analogOffset needs at least four slots, indices 0 to 3, one per input. The ganged value
		// is kept apart in analogOffsetGang.
		s.analogOffset[0] = ((RefInt)ni_analogOffset0.getTheVar()).get();
		s.analogOffset[1] = ((RefInt)ni_analogOffset1.getTheVar()).get();
		s.analogOffset[2] = ((RefInt)ni_analogOffset2.getTheVar()).get();
		s.analogOffset[3] = ((RefInt)ni_analogOffset3.getTheVar()).get();
		s.analogOffsetGang = ((RefInt)ni_analogOffsetGang.getTheVar()).get();
		// analogGain follows the same four-slot layout as analogOffset, with the ganged gain
		// stored in analogGainGang.
		s.analogGain[0] = ((RefDbl)ni_analogGain0.getTheVar()).get();
		s.analogGain[1] = ((RefDbl)ni_analogGain1.getTheVar()).get();
		s.analogGain[2] = ((RefDbl)ni_analogGain2.getTheVar()).get();
		s.analogGain[3] = ((RefDbl)ni_analogGain3.getTheVar()).get();
		s.analogGainGang = ((RefDbl)ni_analogGainGang.getTheVar()).get();
		s.agcMaxGain = ((RefDbl)ni_agcMaxGain.getTheVar()).get();
		s.agcMinGain = ((RefDbl)ni_agcMinGain.getTheVar()).get();
		s.aecMaxExp = ((RefDbl)ni_aecMaxExp.getTheVar()).get();
		s.aecMinExp = ((RefDbl)ni_aecMinExp.getTheVar()).get();
		s.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
		s.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
		s.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
		s.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
		s.enhanceX1 = ((RefInt)ni_enhanceX1.getTheVar()).get();
		s.enhanceX2 = ((RefInt)ni_enhanceX2.getTheVar()).get();
		s.enhanceY1 = ((RefInt)ni_enhanceY1.getTheVar()).get();
		s.enhanceY2 = ((RefInt)ni_enhanceY2.getTheVar()).get();
		s.lineTime = ((RefInt)ni_lineTime.getTheVar()).get();
		// lineTime is read as an int but frameTime as a double, so their casts differ and must
		// track their inputs.
		s.frameTime = ((RefDbl)ni_frameTime.getTheVar()).get();
		s.lutloadgamma = ((RefDbl)ni_lutloadgamma.getTheVar()).get();
		s.lutloadexp = ((RefString)txt_lutloadexp.getTheVar()).get();
		s.lineTimeCtrl = on_lineTimeCtrl.getTheVar().get();
		s.frameTimeCtrl = on_frameTimeCtrl.getTheVar().get();
		s.wbRed = ((RefInt)ni_wbRed.getTheVar()).get();
		s.wbGrn = ((RefInt)ni_wbGrn.getTheVar()).get();
		s.wbBlu = ((RefInt)ni_wbBlu.getTheVar()).get();
		s.useClspPolarity = on_useClspPolarity.getTheVar().get();
		s.useClspMapping = on_useClspMapping.getTheVar().get();
		s.useFval = on_useFval.getTheVar().get();
		s.useLval = on_useLval.getTheVar().get();
		s.blackMode = on_blackMode.getTheVar().get();
		s.useAutoIris = on_useAutoIris.getTheVar().get();
		s.useCc1Polarity = on_useCc1Polarity.getTheVar().get();
		s.useCc2Polarity = on_useCc2Polarity.getTheVar().get();
		s.useCc1Mapping = on_useCc1Mapping.getTheVar().get();
		s.useCc2Mapping = on_useCc2Mapping.getTheVar().get();
		s.useIn1Polarity = on_useIn1Polarity.getTheVar().get();
		s.useIn2Polarity = on_useIn2Polarity.getTheVar().get();
		s.useIn1Mapping = on_useIn1Mapping.getTheVar().get();
		s.useIn2Mapping = on_useIn2Mapping.getTheVar().get();
		s.useOut1Polarity = on_useOut1Polarity.getTheVar().get();
		s.useOut2Polarity = on_useOut2Polarity.getTheVar().get();
		s.useOut1Mapping = on_useOut1Mapping.getTheVar().get();
		s.useOut2Mapping = on_useOut2Mapping.getTheVar().get();
		s.useStrobe1Select = on_useStrobe1Select.getTheVar().get();
		s.useStrobe2Select = on_useStrobe2Select.getTheVar().get();
		s.useStrobeDuration = on_useStrobeDuration.getTheVar().get();
		s.useStrobe2Duration = on_useStrobe2Duration.getTheVar().get();
		s.useStrobe1Position = on_useStrobe1Position.getTheVar().get();
		s.useStrobe2Position = on_useStrobe2Position.getTheVar().get();

		// AEC and AGC come from their list input when no input or that list
		// input is given, otherwise from their on/off input
		if (input != null && !input.equals(lst_aec))
			s.aec = on_aec.getTheVar().get();
		else
			s.aec = lst_aec.getTheVar().get();
		// AGC is decided separately from AEC and compares input only with lst_agc. For example,
		// when input is lst_aec, aec comes from lst_aec but agc comes from on_agc. When input is
		// null, both come from their list inputs.
		if (input != null && !input.equals(lst_agc))
			s.agc = on_agc.getTheVar().get();
		else
			s.agc = lst_agc.getTheVar().get();
		// The same input is passed on, so the base class applies its own rules for this change
		// after all Bobcat fields above are filled.
		super.getMuiInput(state, input);
	}
}
