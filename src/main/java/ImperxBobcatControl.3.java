/**
 * Enables or disables each RS-232 camera control from the current ImperxBobcatState, the camera's
 * capability flags and whether the channel is open.
 */
class ImperxBobcatControl extends CameraControlRS232 {

    //digital offset stuff
    MuiNumInput ni_blackLevel;
    MuiOnInput on_blackMode;

    //analog gain stuff
    MuiListInput lst_preampGain1;
    MuiListInput lst_preampGain2;
    MuiListInput lst_preampGain3;
    MuiListInput lst_preampGain4;

    //analog offset stuff
    MuiNumInput ni_analogOffset0;
    MuiNumInput ni_analogOffset1;
    MuiNumInput ni_analogOffset2;
    MuiNumInput ni_analogOffset3;
    MuiNumInput ni_analogOffsetGang;

    //analog gain stuff
    MuiNumInput ni_analogGain0;
    MuiNumInput ni_analogGain1;
    MuiNumInput ni_analogGain2;
    MuiNumInput ni_analogGain3;
    MuiNumInput ni_analogGainGang;

    MuiListInput lst_enableBLC;

    //wb balance stuff
    MuiListInput lst_tapBalance;
    MuiListInput lst_wbBalance;
    MuiNumInput ni_wbRed;
    MuiNumInput ni_wbGrn;
    MuiNumInput ni_wbBlu;

    //ctrl loop stuff
    MuiListInput lst_agc;
    MuiListInput lst_aec;
    MuiOnInput on_agc;
    MuiOnInput on_aec;
    MuiListInput lst_agcSpeed;
    MuiListInput lst_aecSpeed;
    MuiNumInput ni_agcMaxGain;
    MuiNumInput ni_agcMinGain;
    MuiNumInput ni_aecMaxExp;
    MuiNumInput ni_aecMinExp;
    MuiNumInput ni_axcLumi;
    MuiListInput lst_axcLumiType;

    MuiListInput lst_framerateCtrl;

    //enhance panel
    MuiListInput lst_enhance;
    MuiNumInput ni_enhanceX1;
    MuiNumInput ni_enhanceX2;
    MuiNumInput ni_enhanceY1;
    MuiNumInput ni_enhanceY2;

    MuiCard card;
    MuiFlip flp_panexp;

    //info panel
    MuiTextInput txt_firmwareRev;		// text input retrieved from camera
    MuiTextInput txt_firmwareBuild;
    MuiTextInput txt_assPart;
    MuiTextInput txt_camSerial;
    MuiTextInput  txt_ccdSerial;
    MuiTextInput txt_manuDate;
    MuiTextInput txt_camType;

    //info panel
    MuiNumInput ni_temp;
    MuiNumInput ni_minWidth;
    MuiNumInput ni_maxWidth;
    MuiNumInput ni_minHeight;
    MuiNumInput ni_maxHeight;
    MuiNumInput ni_minFramePeriod;
    MuiNumInput ni_minLinePeriod;
    MuiNumInput ni_minExposure;
    MuiNumInput ni_maxExposure;

    //config panel stuff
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

    //exposure panel stuff
    MuiListInput lst_expControl;
    MuiListInput lst_expLong;
    MuiNumInput ni_exposure;
    MuiListInput lst_speed;

    //trigger panel stuff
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

    //AOI stuff
    MuiNumInput ni_aoiTop;
    MuiNumInput ni_aoiWidth;
    MuiNumInput ni_aoiLeft;
    MuiNumInput ni_aoiHeight;


    @Override
    protected void setMuiDisable(CameraState state) {
        // Throws ClassCastException if this is given a state from another camera class.
        ImperxBobcatState imperxBobcatState = (ImperxBobcatState)state;

        // Almost every control below is ANDed with this flag, so a closed channel disables the
        // whole panel.
        boolean activeLevel = isChannelOpenOrOffline();
        isChannelOpen();
        // The read-only info fields always get false as the first argument. Only the second
        // argument changes: 3 when the channel is open or offline, 0 otherwise.
        txt_firmwareRev.setActive(false, activeLevel? 3: 0);
        txt_firmwareBuild.setActive(false, activeLevel? 3: 0);
        txt_assPart.setActive(false, activeLevel? 3: 0);
        txt_camSerial.setActive(false, activeLevel? 3: 0);
        txt_ccdSerial.setActive(false, activeLevel? 3: 0);
        txt_manuDate.setActive(false, activeLevel? 3: 0);
        txt_camType.setActive(false, activeLevel? 3: 0);
        ni_temp.setActive(false, activeLevel? 3: 0);
        ni_minWidth.setActive(false, activeLevel? 3: 0);
        ni_maxWidth.setActive(false, activeLevel? 3: 0);
        ni_minHeight.setActive(false, activeLevel? 3: 0);
        ni_maxHeight.setActive(false, activeLevel? 3: 0);
        ni_minLinePeriod.setActive(false, activeLevel? 3: 0);
        ni_minExposure.setActive(false, activeLevel? 3: 0);
        ni_maxExposure.setActive(false, activeLevel? 3: 0);
        ni_minFramePeriod.setActive(false, activeLevel? 3: 0);
        lst_bootFrom.setActive(false, activeLevel? 3: 0);
        // Boot set and command buttons 1 to 5 share this gate. They stay disabled while ctrlmode
        // is 0x6f, even when the channel is active.
        lst_bootSet.setActive(activeLevel && imperxBobcatState.ctrlmode != 0x6f, 0);

        lst_testPattern.setActive(activeLevel, 0);
        lst_bitDepth.setActive(activeLevel, 0);
        lst_tapMode.setActive(activeLevel, 0);
        lst_clMode.setActive(activeLevel, 0);
        lst_adBits.setActive(activeLevel, 0);
        lst_dataFormat.setActive(activeLevel, 0);
        lst_bitShift.setActive(activeLevel, 0);
        lst_negative.setActive(activeLevel, 0);
        lst_mirror.setActive(activeLevel, 0);

        // Each polarity or mapping list is enabled only while its matching use flag in the state
        // is nonzero.
        lst_cc1Polarity.setActive(activeLevel && imperxBobcatState.useCc1Polarity != 0, 0);
        lst_cc1Mapping.setActive(activeLevel && imperxBobcatState.useCc1Mapping != 0, 0);
        lst_cc2Polarity.setActive(activeLevel && imperxBobcatState.useCc2Polarity != 0, 0);
        lst_cc2Mapping.setActive(activeLevel && imperxBobcatState.useCc2Mapping != 0, 0);
        lst_in1Polarity.setActive(activeLevel && imperxBobcatState.useIn1Polarity != 0, 0);
        lst_in1Mapping.setActive(activeLevel && imperxBobcatState.useIn1Mapping != 0, 0);
        lst_in2Polarity.setActive(activeLevel && imperxBobcatState.useIn2Polarity != 0, 0);
        lst_in2Mapping.setActive(activeLevel && imperxBobcatState.useIn2Mapping != 0, 0);
        lst_out1Polarity.setActive(activeLevel && imperxBobcatState.useOut1Polarity != 0, 0);
        lst_out1Mapping.setActive(activeLevel && imperxBobcatState.useOut1Mapping != 0, 0);
        lst_out2Polarity.setActive(activeLevel && imperxBobcatState.useOut2Polarity != 0, 0);
        lst_out2Mapping.setActive(activeLevel && imperxBobcatState.useOut2Mapping != 0, 0);
        lst_clspPolarity.setActive(activeLevel && imperxBobcatState.useClspPolarity != 0, 0);
        lst_clspMapping.setActive(activeLevel && imperxBobcatState.useClspMapping != 0, 0);

        // The use switches depend only on activeLevel. This lets the user re-enable a list that
        // its own flag has disabled.
        on_useClspPolarity.setActive(activeLevel, 0);
        on_useClspMapping.setActive(activeLevel, 0);
        on_useFval.setActive(activeLevel, 0);
        on_useLval.setActive(activeLevel, 0);
        on_useAutoIris.setActive(activeLevel, 0);
        on_useCc1Polarity.setActive(activeLevel, 0);
        on_useCc2Polarity.setActive(activeLevel, 0);
        on_useCc1Mapping.setActive(activeLevel, 0);
        on_useCc2Mapping.setActive(activeLevel, 0);
        on_useIn1Polarity.setActive(activeLevel, 0);
        on_useIn2Polarity.setActive(activeLevel, 0);
        on_useIn1Mapping.setActive(activeLevel, 0);
        on_useIn2Mapping.setActive(activeLevel, 0);
        on_useOut1Polarity.setActive(activeLevel, 0);
        on_useOut2Polarity.setActive(activeLevel, 0);
        on_useOut1Mapping.setActive(activeLevel, 0);
        on_useOut2Mapping.setActive(activeLevel, 0);

        // strobe enable switches
        on_useStrobe1Select.setActive(activeLevel, 0);
        on_useStrobe2Select.setActive(activeLevel, 0);
        on_useStrobeDuration.setActive(activeLevel, 0);
        on_useStrobe2Duration.setActive(activeLevel, 0);
        on_useStrobe1Position.setActive(activeLevel, 0);
        on_useStrobe2Position.setActive(activeLevel, 0);

        // Strobe selects, positions and durations follow the same pattern: each is editable only
        // while its own use flag is nonzero.
        lst_strobe1Select.setActive(activeLevel && (imperxBobcatState.useStrobe1Select != 0), 0);
        lst_strobe2Select.setActive(activeLevel && (imperxBobcatState.useStrobe2Select != 0), 0);
        ni_strobe1Position.setActive(activeLevel && (imperxBobcatState.useStrobe1Position != 0), 0);
        ni_strobe2Position.setActive(activeLevel && (imperxBobcatState.useStrobe2Position != 0), 0);
        ni_strobeDuration.setActive(activeLevel && (imperxBobcatState.useStrobeDuration != 0), 0);
        ni_strobe2Duration.setActive(activeLevel && (imperxBobcatState.useStrobe2Duration != 0), 0);

        // Binning is offered only on mono cameras.
        lst_binning.setActive(activeLevel && isMono, 0);
        // The two binMode flags follow the binning value. Flag 1 is enabled for 0x0102 or 0x0202,
        // and flag 256 for 0x0201 or 0x0202. So 0x0202 enables both, and any other value enables
        // neither. Both also require a mono camera.
        gon_binMode.setActive1(1, 1,
            activeLevel && isMono && (imperxBobcatState.binning == 0x0102 || imperxBobcatState.binning == 0x0202), 0);
        gon_binMode.setActive1(256, 256,
            activeLevel && isMono && (imperxBobcatState.binning == 0x0201 || imperxBobcatState.binning == 0x0202), 0);

        lst_scanMode.setActive(activeLevel, 0);
        lst_fval.setActive(activeLevel && (imperxBobcatState.useFval != 0), 0);
        lst_lval.setActive(activeLevel && (imperxBobcatState.useLval != 0), 0);

        // Exposure panel
        lst_expControl.setActive(activeLevel, 0);
        // The long-exposure list needs expControl to be 0x70.
        lst_expLong.setActive(activeLevel && (imperxBobcatState.expControl == 0x70), 0);
        // The exposure value needs expControl 0x70 and also aec == 0, so it locks while auto
        // exposure is on.
        ni_exposure.setActive(activeLevel && (imperxBobcatState.expControl == 0x70) && imperxBobcatState.aec == 0, 0);
        lst_speed.setActive(activeLevel, 0);

        // Trigger panel
        lst_trigInput.setActive(activeLevel, 0);
        // Every trigger setting below the input selector is disabled while trigInput equals
        // IntX.CC(102, 102). The selector itself stays enabled so that value can be changed.
        lst_trigEdge.setActive(activeLevel && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);
        lst_trigOverlap.setActive(activeLevel && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);
        lst_trigBounce.setActive(activeLevel  && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);
        ni_trigBounce.setActive(activeLevel   && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);
        ni_trigGlitch.setActive(activeLevel   && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);
        lst_trigMode.setActive(activeLevel    && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);
        lst_trigStrobeEnable.setActive(activeLevel  && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);
        ni_trigFrames.setActive(activeLevel   && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);
        ni_trigPulses.setActive(activeLevel   && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);
        ni_trigExpDelay.setActive(activeLevel && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);
        ni_trigStrobeDelay.setActive(activeLevel && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);

        //auto-iris
        lst_autoIris.setActive(activeLevel && (imperxBobcatState.useAutoIris != 0), 0);

        //digitalGain, offset
        ni_digitalGain.setActive(activeLevel, 0);
        // The HPC threshold is enabled only for enableHPC values 2, 3 or 5. Any other value,
        // including 0, disables it.
        ni_hpcThreshold.setActive(activeLevel && (imperxBobcatState.enableHPC == 0x0002 || imperxBobcatState.enableHPC == 0x0003 || imperxBobcatState.enableHPC == 0x0005), 0);
        ni_digitalOffset.setActive(activeLevel, 0);
        //black level
        ni_blackLevel.setActive(activeLevel && (imperxBobcatState.blackMode == 0), 0);
        //blackmode
        on_blackMode.setActive(activeLevel, 0);

        //analog gain
        lst_preampGain1.setActive(activeLevel && (imperxBobcatState.agc  == 0), 0);
        lst_preampGain2.setActive(activeLevel && (imperxBobcatState.agc == 0) && (has2Tap || has4Tap), 0);
        lst_preampGain3.setActive(activeLevel && (imperxBobcatState.agc == 0) && (has4Tap), 0);
        lst_preampGain4.setActive(activeLevel && (imperxBobcatState.agc == 0) && (has4Tap), 0);

        //analog offset
        ni_analogOffset0.setActive(activeLevel && (imperxBobcatState.agc  == 0), 0);
        ni_analogOffset1.setActive(activeLevel && (imperxBobcatState.agc  == 0) && (has2Tap || has4Tap), 0);
        ni_analogOffset2.setActive(activeLevel && (imperxBobcatState.agc  == 0) && (has4Tap), 0);
        ni_analogOffset3.setActive(activeLevel && (imperxBobcatState.agc  == 0) && (has4Tap), 0);
        // The gang control depends only on agc, not on the tap count.
        ni_analogOffsetGang.setActive(activeLevel && (imperxBobcatState.agc == 0), 0);

        //analog gain
        ni_analogGain0.setActive(activeLevel && (imperxBobcatState.agc == 0), 0);
        ni_analogGain1.setActive(activeLevel && (imperxBobcatState.agc == 0) && (has2Tap || has4Tap), 0);
        ni_analogGain2.setActive(activeLevel && (imperxBobcatState.agc == 0) && (has4Tap), 0);
        ni_analogGain3.setActive(activeLevel && (imperxBobcatState.agc == 0) && (has4Tap), 0);
        ni_analogGainGang.setActive(activeLevel && (imperxBobcatState.agc == 0), 0);

        lst_enableBLC.setActive(activeLevel, 0);
        //tap balance
        lst_tapBalance.setActive(activeLevel && has2Tap | has4Tap | isTiger, 0);

        // Same grouping as tap balance, with tapBalance == 0 also required, so command button 0
        // turns off as soon as tapBalance is nonzero.
        btn_camCommand[0].setActive(activeLevel && has2Tap | has4Tap | isTiger && (imperxBobcatState.tapBalance == 0), 0);
        btn_camCommand[1].setActive(activeLevel && imperxBobcatState.ctrlmode != 0x6f, 0);
        //wb balance
        lst_wbBalance.setActive(activeLevel && isColor && (imperxBobcatState.wbBalance == 3), 0);
        ni_wbRed.setActive(activeLevel && isColor && (imperxBobcatState.wbBalance == 3), 0);
        ni_wbGrn.setActive(activeLevel && isColor && (imperxBobcatState.wbBalance == 3), 0);
        ni_wbBlu.setActive(activeLevel && isColor && (imperxBobcatState.wbBalance == 3), 0);
        btn_camCommand[6].setActive(activeLevel && isColor && (imperxBobcatState.wbBalance == 3), 0);

        // control loops
        lst_agc.setActive(activeLevel, 0);
        lst_aec.setActive(activeLevel, 0);
        on_agc.setActive(activeLevel, 0);
        on_aec.setActive(activeLevel, 0);
        lst_agcSpeed.setActive(activeLevel, 0);
        lst_aecSpeed.setActive(activeLevel, 0);
        ni_agcMaxGain.setActive(activeLevel, 0);
        ni_agcMinGain.setActive(activeLevel, 0);
        ni_aecMaxExp.setActive(activeLevel, 0);
        ni_aecMinExp.setActive(activeLevel, 0);
        ni_axcLumi.setActive(activeLevel, 0);
        lst_axcLumiType.setActive(activeLevel, 0);

        //framerate control stuff
        lst_framerateCtrl.setActive(activeLevel, 0);

        //AOI
        ni_aoiTop.setActive(activeLevel && isTiger
            | (imperxBobcatState.enableAOI != 0), activeLevel? 4: 0);
        ni_aoiWidth.setActive(activeLevel && isTiger
            | (imperxBobcatState.enableAOI != 0), activeLevel? 4: 0);
        ni_aoiLeft.setActive(activeLevel && isTiger
            | (imperxBobcatState.enableAOI != 0), activeLevel? 4: 0);
        ni_aoiHeight.setActive(activeLevel && isTiger
            | (imperxBobcatState.enableAOI != 0), activeLevel? 4: 0);

        //enhance panel
        lst_enhance.setActive(activeLevel && !isColor, 0);
        ni_enhanceX1.setActive(activeLevel && (imperxBobcatState.enhance != 0) && !isColor, 0);
        ni_enhanceX2.setActive(activeLevel && (imperxBobcatState.enhance != 0) && !isColor, 0);
        ni_enhanceY1.setActive(activeLevel && (imperxBobcatState.enhance != 0) && !isColor, 0);
        ni_enhanceY2.setActive(activeLevel && (imperxBobcatState.enhance != 0) && !isColor, 0);

        lst_enableAOI.setActive(activeLevel, 0);
        lst_enableDPC.setActive(activeLevel, 0);
        lst_enableHPC.setActive(activeLevel, 0);
        lst_enableFFC.setActive(activeLevel, 0);
        lst_enableVSC.setActive(activeLevel, 0);
        lst_enableLUT.setActive(activeLevel, 0);
        lst_lutN.setActive(activeLevel, 0);

        // Line time and frame time can be edited only while their control switch is nonzero. The
        // switches themselves follow activeLevel alone.
        ni_lineTime.setActive(activeLevel && (imperxBobcatState.lineTimeCtrl != 0), 0);
        on_lineTimeCtrl.setActive(activeLevel, 0);
        ni_frameTime.setActive(activeLevel  && (imperxBobcatState.frameTimeCtrl != 0), 0);
        on_frameTimeCtrl.setActive(activeLevel, 0);
        ni_lutloadgamma.setActive(activeLevel, 0);
        txt_lutloadexp.setActive(activeLevel, 0);
        btn_camCommand[2].setActive(activeLevel && (imperxBobcatState.ctrlmode != 0x6f), 0);
        btn_camCommand[3].setActive(activeLevel && (imperxBobcatState.ctrlmode != 0x6f), 0);
        btn_camCommand[4].setActive(activeLevel && (imperxBobcatState.ctrlmode != 0x6f), 0);
        btn_camCommand[5].setActive(activeLevel && (imperxBobcatState.ctrlmode != 0x6f), 0);
        try {
            // The flip follows the current card name: any card other than "Port" flips it. If the
            // lookup throws IllegalArgumentException, the flip keeps its previous state.
            flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
        } catch (IllegalArgumentException e) {

        }
        // Called last, after every control of this class has been set from the state.
        super.setMuiDisable(imperxBobcatState);
    }
}
