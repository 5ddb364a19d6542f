import java.io.OutputStream;

/**
 * Camera panel for this model over RS-232. setMuiInput pushes every field of ImperxBobcatState
 * into its matching input widget. camStatus polls live status registers into that state.
 */
class ImperxBobcatControl extends CameraControlRS232 {
    MuiTextInput txt_firmwareRev;
    MuiTextInput txt_firmwareBuild;
    MuiTextInput txt_assPart;
    MuiTextInput txt_camSerial;
    MuiTextInput txt_ccdSerial;
    MuiTextInput txt_manuDate;
    MuiTextInput txt_camType;
    MuiNumInput ni_temp;
    MuiNumInput ni_minWidth;
    MuiNumInput ni_maxWidth;
    MuiNumInput ni_minHeight;
    MuiNumInput ni_maxHeight;
    MuiNumInput ni_minFramePeriod;
    MuiNumInput ni_minLinePeriod;
    MuiNumInput ni_minExposure;
    MuiNumInput ni_maxExposure;
    MuiListInput lst_testPattern;
    MuiListInput lst_bitDepth;
    MuiListInput lst_tapMode;
    MuiListInput lst_clMode;
    MuiListInput lst_adBits;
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
    MuiListInput lst_out1Polarity;
    MuiListInput lst_out1Mapping;
    MuiListInput lst_out2Polarity;
    MuiListInput lst_out2Mapping;
    MuiListInput lst_clspPolarity;
    MuiListInput lst_clspMapping;
    MuiListInput lst_strobe1Select;
    MuiListInput lst_strobe2Select;
    MuiNumInput ni_strobe1Position;
    MuiNumInput ni_strobe2Position;
    MuiNumInput ni_strobeDuration;
    MuiNumInput ni_strobe2Duration;
    MuiListInput lst_scanMode;
    MuiListInput lst_binning;
    MuiGOnInput gon_binMode;
    MuiListInput lst_fval;
    MuiListInput lst_lval;
    MuiListInput lst_expControl;
    MuiListInput lst_expLong;
    MuiNumInput ni_exposure;
    MuiListInput lst_speed;
    MuiListInput lst_trigInput;
    MuiListInput lst_trigEdge;
    MuiListInput lst_trigBounce;
    MuiListInput lst_trigOverlap;
    MuiNumInput ni_trigBounce;
    MuiNumInput ni_trigGlitch;
    MuiListInput lst_trigMode;
    MuiListInput lst_trigStrobeEnable;
    MuiNumInput ni_trigFrames;
    MuiNumInput ni_trigPulses;
    MuiNumInput ni_trigExpDelay;
    MuiNumInput ni_trigStrobeDelay;
    MuiListInput lst_autoIris;
    MuiNumInput ni_digitalGain;
    MuiNumInput ni_digitalOffset;
    MuiNumInput ni_blackLevel;
    MuiOnInput on_blackMode;
    MuiListInput lst_preampGain1;
    MuiListInput lst_preampGain2;
    MuiListInput lst_preampGain3;
    MuiListInput lst_preampGain4;
    MuiNumInput ni_analogOffset0;
    MuiNumInput ni_analogOffset1;
    MuiNumInput ni_analogOffset2;
    MuiNumInput ni_analogOffset3;
    MuiNumInput ni_analogOffsetGang;
    MuiNumInput ni_analogGain0;
    MuiNumInput ni_analogGain1;
    MuiNumInput ni_analogGain2;
    MuiNumInput ni_analogGain3;
    MuiNumInput ni_analogGainGang;
    MuiListInput lst_enableBLC;
    MuiListInput lst_tapBalance;
    MuiListInput lst_wbBalance;
    MuiNumInput ni_wbRed;
    MuiNumInput ni_wbGrn;
    MuiNumInput ni_wbBlu;
    MuiListInput lst_aec;
    MuiListInput lst_agc;
    MuiOnInput on_aec;
    MuiOnInput on_agc;
    MuiListInput lst_aecSpeed;
    MuiListInput lst_agcSpeed;
    MuiNumInput ni_agcMaxGain;
    MuiNumInput ni_agcMinGain;
    MuiNumInput ni_aecMaxExp;
    MuiNumInput ni_aecMinExp;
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

    @Override
    protected void setMuiInput ( CameraState camstate ) {
        // The cast throws ClassCastException for any state object that is not an
        // ImperxBobcatState.
        ImperxBobcatState bobcatState = ( ImperxBobcatState ) camstate;

        /* Version tab */
        txt_firmwareRev.updateVar( bobcatState.firmwareRev );
        txt_firmwareBuild.updateVar( bobcatState.firmwareBuild );
        txt_assPart.updateVar( bobcatState.assPart );
        txt_camSerial.updateVar( bobcatState.camSerial );
        txt_ccdSerial.updateVar( bobcatState.ccdSerial );
        txt_manuDate.updateVar( bobcatState.manuDate );
        txt_camType.updateVar( bobcatState.camType );
        /* Temperature */
        ni_temp.updateVar( bobcatState.temp );

        /* Parameter ranges */
        ni_minWidth.updateVar( bobcatState.minWidth );
        ni_maxWidth.updateVar( bobcatState.maxWidth );
        ni_minHeight.updateVar( bobcatState.minHeight );
        ni_maxHeight.updateVar( bobcatState.maxHeight );
        ni_minLinePeriod.updateVar( bobcatState.minLinePeriod );
        ni_minExposure.updateVar( bobcatState.minExposure );
        ni_maxExposure.updateVar( bobcatState.maxExposure );
        ni_minFramePeriod.updateVar( bobcatState.minFramePeriod );
        lst_testPattern.updateVar( bobcatState.testPattern );

        /* Boot source */
        lst_bootFrom.updateVar( bobcatState.bootFrom );
        lst_bootSet.updateVar( bobcatState.bootSet );

        /* Channel parameters */
        lst_bitDepth.updateVar( bobcatState.bitDepth );
        lst_tapMode.updateVar( bobcatState.tapMode );
        lst_clMode.updateVar( bobcatState.clMode );
        lst_adBits.updateVar( bobcatState.adBits );
        lst_dataFormat.updateVar( bobcatState.dataFormat );
        lst_bitShift.updateVar( bobcatState.bitShift );

        lst_negative.updateVar( bobcatState.negative );
        lst_mirror.updateVar( bobcatState.mirror );

        /* Signal polarity/mapping */
        lst_cc1Polarity.updateVar( bobcatState.cc1Polarity );
        lst_cc1Mapping.updateVar( bobcatState.cc1Mapping );
        lst_cc2Polarity.updateVar( bobcatState.cc2Polarity );
        lst_cc2Mapping.updateVar( bobcatState.cc2Mapping );
        lst_in1Polarity.updateVar( bobcatState.in1Polarity );
        lst_in1Mapping.updateVar( bobcatState.in1Mapping );
        lst_in2Polarity.updateVar( bobcatState.in2Polarity );
        lst_in2Mapping.updateVar( bobcatState.in2Mapping );
        lst_out1Polarity.updateVar( bobcatState.out1Polarity );
        lst_out1Mapping.updateVar( bobcatState.out1Mapping );
        lst_out2Polarity.updateVar( bobcatState.out2Polarity );
        lst_out2Mapping.updateVar( bobcatState.out2Mapping );
        lst_clspPolarity.updateVar( bobcatState.clspPolarity );
        lst_clspMapping.updateVar( bobcatState.clspMapping );

        /* Strobe */
        lst_strobe1Select.updateVar( bobcatState.strobe1Select );
        lst_strobe2Select.updateVar( bobcatState.strobe2Select );
        ni_strobe1Position.updateVar( bobcatState.strobe1Position );
        ni_strobe2Position.updateVar( bobcatState.strobe2Position );
        ni_strobeDuration.updateVar( bobcatState.strobeDuration );
        ni_strobe2Duration.updateVar( bobcatState.strobe2Duration );

        /* Parameter setting tab */
        /* Scan mode */
        lst_scanMode.updateVar( bobcatState.scanMode );

        /* Binning */
        lst_binning.updateVar( bobcatState.binning );
        gon_binMode.updateVar( bobcatState.binMode );

        /* Extended signals */
        lst_fval.updateVar( bobcatState.fval );
        lst_lval.updateVar( bobcatState.lval );

        /* Exposure */
        lst_expControl.updateVar( bobcatState.expControl );
        lst_expLong.updateVar( bobcatState.expLong );
        ni_exposure.updateVar( bobcatState.exposure );

        /* Speed */
        lst_speed.updateVar( bobcatState.speed );

        /* Trigger input */
        lst_trigInput.updateVar( bobcatState.trigInput );
        lst_trigEdge.updateVar( bobcatState.trigEdge );
        lst_trigOverlap.updateVar( bobcatState.trigOverlap );
        lst_trigBounce.updateVar( bobcatState.trigBounce );

        // The bounce list above and this numeric input read different state fields, trigBounce and
        // trigBounceD.
        ni_trigBounce.updateVar( bobcatState.trigBounceD );
        ni_trigGlitch.updateVar( bobcatState.trigGlitch );

        /* Trigger mode */
        lst_trigMode.updateVar( bobcatState.trigMode );
        lst_trigStrobeEnable.updateVar( bobcatState.trigStrobeEnable );
        lst_autoIris.updateVar( bobcatState.autoIris );
        ni_trigFrames.updateVar( bobcatState.trigFrames );
        ni_trigPulses.updateVar( bobcatState.trigPulses );
        ni_trigExpDelay.updateVar( bobcatState.trigExpDelay );
        ni_trigStrobeDelay.updateVar( bobcatState.trigStrobeDelay );

        /* Gain control */
        ni_digitalGain.updateVar( bobcatState.digitalGain );

        /* High pixel clamp */
        ni_hpcThreshold.updateVar( bobcatState.hpcThreshold );

        /* Black level */
        ni_digitalOffset.updateVar( bobcatState.digitalOffset );
        ni_blackLevel.updateVar( bobcatState.blackLevel );
        lst_preampGain1.updateVar( bobcatState.preampGain1 );
        lst_preampGain2.updateVar( bobcatState.preampGain2 );
        lst_preampGain3.updateVar( bobcatState.preampGain3 );
        lst_preampGain4.updateVar( bobcatState.preampGain4 );
        // analogOffset and analogGain are read at indexes 0 to 3, one widget per index. Both
        // arrays must hold at least four entries, or the call throws
        // ArrayIndexOutOfBoundsException.
        ni_analogOffset0.updateVar( bobcatState.analogOffset[0] );
        ni_analogOffset1.updateVar( bobcatState.analogOffset[1] );
        ni_analogOffset2.updateVar( bobcatState.analogOffset[2] );
        ni_analogOffset3.updateVar( bobcatState.analogOffset[3] );
        // The gang value comes from its own field and is pushed separately from the four per-index
        // entries.
        ni_analogOffsetGang.updateVar( bobcatState.analogOffsetGang );
        ni_analogGain0.updateVar( bobcatState.analogGain[0] );
        ni_analogGain1.updateVar( bobcatState.analogGain[1] );
        ni_analogGain2.updateVar( bobcatState.analogGain[2] );
        ni_analogGain3.updateVar( bobcatState.analogGain[3] );
        ni_analogGainGang.updateVar( bobcatState.analogGainGang );
        lst_enableBLC.updateVar( bobcatState.enableBLC );

        /* White balance */
        lst_tapBalance.updateVar( bobcatState.tapBalance );
        lst_wbBalance.updateVar( bobcatState.wbBalance );

        /* AEC/AGC */
        lst_agc.updateVar( bobcatState.agc );
        lst_aec.updateVar( bobcatState.aec );

        // The same agc and aec values that feed the list inputs also drive these on/off inputs, so
        // each pair always shows one source value.
        on_agc.updateVar( bobcatState.agc );
        on_aec.updateVar( bobcatState.aec );

        lst_agcSpeed.updateVar( bobcatState.agcSpeed );
        lst_aecSpeed.updateVar( bobcatState.aecSpeed );
        ni_agcMaxGain.updateVar( bobcatState.agcMaxGain );
        ni_agcMinGain.updateVar( bobcatState.agcMinGain );
        ni_aecMaxExp.updateVar( bobcatState.aecMaxExp );
        ni_aecMinExp.updateVar( bobcatState.aecMinExp );

        /* AXC */
        lst_axcLumiType.updateVar( bobcatState.axcLumiType );
        ni_axcLumi.updateVar( bobcatState.axcLumi );

        /* Frame rate control */
        lst_framerateCtrl.updateVar( bobcatState.framerateCtrl );

        /* AOI */
        ni_aoiTop.updateVar( bobcatState.aoiTop );
        ni_aoiWidth.updateVar( bobcatState.aoiWidth );
        ni_aoiLeft.updateVar( bobcatState.aoiLeft );
        ni_aoiHeight.updateVar( bobcatState.aoiHeight );

        /* Enhancement */
        lst_enhance.updateVar( bobcatState.enhance );
        ni_enhanceX1.updateVar( bobcatState.enhanceX1 );
        ni_enhanceX2.updateVar( bobcatState.enhanceX2 );
        ni_enhanceY1.updateVar( bobcatState.enhanceY1 );
        ni_enhanceY2.updateVar( bobcatState.enhanceY2 );

        /* Correction tab */
        /* Dynamic pixel correction */
        lst_enableDPC.updateVar( bobcatState.enableDPC );

        /* High pixel correction */
        lst_enableHPC.updateVar( bobcatState.enableHPC );

        /* Flat-field correction */
        lst_enableFFC.updateVar( bobcatState.enableFFC );

        /* Variable Shading Correction */
        lst_enableVSC.updateVar( bobcatState.enableVSC );

        /* User look-up table */
        lst_enableLUT.updateVar( bobcatState.enableLUT );

        /* AOI */
        lst_enableAOI.updateVar( bobcatState.enableAOI );

        /* Look-up table selection */
        lst_lutN.updateVar( bobcatState.lutN );

        /* Advanced tab */
        /* Line time */
        ni_lineTime.updateVar( bobcatState.lineTime );

        /* Frame time */
        ni_frameTime.updateVar( bobcatState.frameTime );

        /* Line time control */
        on_lineTimeCtrl.updateVar( bobcatState.lineTimeCtrl );

        /* Frame time control */
        on_frameTimeCtrl.updateVar( bobcatState.frameTimeCtrl );

        ni_lutloadgamma.updateVar( bobcatState.lutloadgamma );
        txt_lutloadexp.updateVar( bobcatState.lutloadexp );

        /* White balance */
        ni_wbRed.updateVar( bobcatState.wbRed );
        ni_wbGrn.updateVar( bobcatState.wbGrn );
        ni_wbBlu.updateVar( bobcatState.wbBlu );

        // Each use* flag is pushed to its own on/off input, separate from the polarity, mapping,
        // strobe and signal values it sits beside.
        on_useClspPolarity.updateVar( bobcatState.useClspPolarity );
        on_useClspMapping.updateVar( bobcatState.useClspMapping );
        on_useFval.updateVar( bobcatState.useFval );
        on_useLval.updateVar( bobcatState.useLval );
        on_blackMode.updateVar( bobcatState.blackMode );
        on_useAutoIris.updateVar( bobcatState.useAutoIris );
        on_useCc1Polarity.updateVar( bobcatState.useCc1Polarity );
        on_useCc2Polarity.updateVar( bobcatState.useCc2Polarity );
        on_useCc1Mapping.updateVar( bobcatState.useCc1Mapping );
        on_useCc2Mapping.updateVar( bobcatState.useCc2Mapping );
        on_useIn1Polarity.updateVar( bobcatState.useIn1Polarity );
        on_useIn2Polarity.updateVar( bobcatState.useIn2Polarity );
        on_useIn1Mapping.updateVar( bobcatState.useIn1Mapping );
        on_useIn2Mapping.updateVar( bobcatState.useIn2Mapping );
        on_useOut1Polarity.updateVar( bobcatState.useOut1Polarity );
        on_useOut2Polarity.updateVar( bobcatState.useOut2Polarity );
        on_useOut1Mapping.updateVar( bobcatState.useOut1Mapping );
        on_useOut2Mapping.updateVar( bobcatState.useOut2Mapping );
        on_useStrobe1Select.updateVar( bobcatState.useStrobe1Select );
        on_useStrobe2Select.updateVar( bobcatState.useStrobe2Select );
        on_useStrobeDuration.updateVar( bobcatState.useStrobeDuration );
        on_useStrobe2Duration.updateVar( bobcatState.useStrobe2Duration );
        on_useStrobe1Position.updateVar( bobcatState.useStrobe1Position );
        on_useStrobe2Position.updateVar( bobcatState.useStrobe2Position );

        // The base class inputs are updated only after every model-specific input above has been
        // filled from the same state.
        super.setMuiInput( camstate );

    }

    @Override
    protected void camStatus ( OutputStream cameraStream, CameraState camState,
            int nameIndex ) throws SerialControlException {
        // The cast throws ClassCastException unless the caller passes an ImperxBobcatState.
        ImperxBobcatState bobcatState = ( ImperxBobcatState ) camState;

        // Only index 0 (temperature) is polled here. Every other index falls through to default
        // and leaves the state unchanged.
        switch ( nameIndex ) {
            case 0:
                /* Temperature register, 10-bit raw value */
                if ( isBobcat || isTiger ) {
                    // Reads the low 10 bits of register 0x6010 as a signed value, then scales it
                    // by 0.25. Raw 0x064 (100) gives 25.0, raw 0x3FF gives -1 and so -0.25, and
                    // raw 0x200 gives -512 and so -128.0. If query throws, the exception is raised
                    // before the assignment, so temp keeps its previous value.
                    bobcatState.temp = IntX.signExtend( query( 0x6010 ) & 0x3FF, 10 ) * 0.25;
                }
                if ( isCheetah ) {
                    // This model reads the same 10 bits as unsigned and maps them onto a falling
                    // line. Raw 0 gives 246.312, raw 800 gives 246.312 - 243.2 = 3.112, and raw
                    // 1023 gives -64.68. If isCheetah is set together with another model flag,
                    // this assignment runs last and its value wins.
                    bobcatState.temp = 246.312 - 0.304 * ( query( 0x6010 ) & 0x3FF );
                }
                break;
            default:
                break;
        }
    }

}
