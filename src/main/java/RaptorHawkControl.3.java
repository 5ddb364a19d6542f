import java.awt.Component;

/**
 * Control panel for the serial-link camera. The is* flags pick the model, and many widgets exist
 * only on some models, so most of them are null-checked before use.
 */
class RaptorHawkControl extends CameraControlRS232 {

    MuiCard card;
    MuiPanel paninfo;
    MuiTextInput txt_microVersion, txt_fpgaVersion, txt_serial, txt_buildDate, txt_buildCode;
    MuiTextInput txt_adcCalibration, txt_dacCalibration;
    MuiNumInput ni_exposure, ni_exposureLong, ni_pcbTemp, ni_ccdTemp, ni_ccdTemp2;
    MuiNumInput ni_emGain, ni_digitalGain;
    MuiListInput lst_analogGain, lst_gammaProc, lst_patternProc, lst_videoMode;
    MuiFlip flp_panexp, flp_exp;
    MuiListInput lst_frameRate;
    MuiDoxInput dox_frameRate;
    MuiNumInput ni_framePeriod;
    MuiListInput lst_trigPolarity;
    MuiListInput lst_chksum;
    MuiListInput lst_tecState;
    MuiListInput lst_badPixelProc;

    MuiListInput lst_fanControl;
    MuiNumInput ni_tecSetpoint;
    MuiOnInput on_aecState, on_agcState, on_aecState2;
    MuiNumInput ni_agcSpeed, ni_aecSpeed, ni_axcLevel;
    MuiNumInput ni_autoPeak, ni_autoAve;
    MuiNumInput ni_trigDelay;
    MuiListInput lst_mirrorProc;
    MuiListInput lst_pixelClk;
    MuiGOnInput gon_mirrorProc;
    MuiGOnInput gon_badPixelProc;
    MuiDoxInput dox_badPixelProc;
    MuiOnInput on_invertProc;
    MuiOnInput on_aieState;
    MuiOnInput on_longExp1, on_longExp2;
    MuiListInput lst_autoRoi;
    MuiListInput lst_autoRoiGain;
    MuiNumInput ni_autoRoiTop, ni_autoRoiLeft, ni_autoRoiWidth, ni_autoRoiHeight;
    MuiDoxInput dox_nucState;
    MuiListInput lst_roicGain;
    MuiButton btn_maxautoroi;
    boolean isHawk = false;
    boolean isOwlCL320 = false;
    boolean isOwlCL640 = false;
    boolean isOwlCL640Mini = false;
    boolean isNinox640 = false;
    boolean isOwl1280COTS = false;
    boolean isNinox1280 = false;

////////////////////////////////////////////////////////////////////////////
/// Refresh mui, open channel and move away from the port card.

    public void showAndTell() {
        setMuiDisable(state);
        openChannel();

        try {
            // Leaves the port card for the Gain card once the channel is open or offline. An
            // IllegalArgumentException from the card lookup is swallowed, so the panel stays on
            // its current card.
            if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port.")) {
                card.setCard("Gain");
                flp_panexp.setFlip(true);
            }
        } catch (IllegalArgumentException e) {
        }
    }

///////////////////////////////////////////////////////////////////////////
/// Take snapshot of as much of MUI as possible and put in Settings table.

    @Override
    protected void harvestCameraSettings(RefString key, Object rows[]) {

        Component arr[] = {};

        snapSettings(key, rows, flp_panexp, arr);

        // Walk the cards until the card index runs out
        try {
            // Card 0 is skipped here and flp_panexp is snapped on its own above. The loop has no
            // other exit: getCardComponent throwing IllegalArgumentException past the last index
            // is the normal way out.
            int i = 1;
            while (true) {
                snapSettings(key, rows, card.getCardComponent(i), arr);
                ++i;
            }
        } catch (IllegalArgumentException e) {
            return;
        }
    }

///////////////////////////////////////////////////////////////////////////
/// Take snapshot of as much of MUI info as possible and put in Settings table.

    @Override
    protected void harvestCameraInfo(RefString key, Object rows[]) {
        snapSettings(key, rows, paninfo, null);
    }

//////////////////////////////////////////////////////////////////////////
/// Set MUI user inputs active or inactive according to the camera state.

    @Override
    protected void setMuiDisable(CameraState state) {

        // The state must be a RaptorHawkState, or this cast throws ClassCastException.
        RaptorHawkState rstate = (RaptorHawkState) state;

        boolean isOpenOrOffline = isChannelOpenOrOffline();
        isChannelOpen();

        // Info fields are never user-editable. Only the second argument changes with the channel
        // state.
        txt_microVersion.setActive(false, isOpenOrOffline ? 3 : 0);
        txt_fpgaVersion.setActive(false, isOpenOrOffline ? 3 : 0);
        txt_serial.setActive(false, isOpenOrOffline ? 3 : 0);
        ni_pcbTemp.setActive(false, isOpenOrOffline ? 3 : 0);
        ni_ccdTemp.setActive(false, isOpenOrOffline ? 3 : 0);
        ni_ccdTemp2.setActive(false, isOpenOrOffline ? 3 : 0);
        txt_buildDate.setActive(false, isOpenOrOffline ? 3 : 0);
        txt_buildCode.setActive(false, isOpenOrOffline ? 3 : 0);
        txt_adcCalibration.setActive(false, isOpenOrOffline ? 3 : 0);

        txt_dacCalibration.setActive(false, isOpenOrOffline ? 3 : 0);

        // The exposure inputs are mutually exclusive. Both are locked while AEC is on, and
        // longExpMode decides which one is open.
        ni_exposure.setActive(isOpenOrOffline && rstate.aecState == 0 && rstate.longExpMode == 0, 0);
        if (ni_exposureLong != null)
            ni_exposureLong.setActive(isOpenOrOffline && rstate.aecState == 0 && rstate.longExpMode != 0, 0);

        // Command button slots may be null. Slot 0 follows AGC being on, and slot 1 follows AEC
        // being on.
        if (btn_camCommand[0] != null)
            btn_camCommand[0].setActive(isOpenOrOffline && rstate.agcState != 0, 0);
        if (btn_camCommand[1] != null)
            btn_camCommand[1].setActive(isOpenOrOffline && rstate.aecState != 0, 0);
        if (btn_camCommand[2] != null)
            btn_camCommand[2].setActive(isOpenOrOffline, 0);
        if (btn_camCommand[3] != null)
            btn_camCommand[3].setActive(isOpenOrOffline, 0);

        on_aecState.setActive(isOpenOrOffline, 0);
        on_aecState2.setActive(isOpenOrOffline, 0);

        ni_aecSpeed.setActive(isOpenOrOffline, 0);
        ni_axcLevel.setActive(isOpenOrOffline, 0);

        lst_videoMode.setActive(isOpenOrOffline, 0);
        // Trigger polarity, like the trigger delay below, is editable only in video mode
        // IntX.CC(120, 115). The frame rate inputs need mode 'c'.
        lst_trigPolarity.setActive(isOpenOrOffline && rstate.videoMode == IntX.CC(120, 115), 0);

        if (lst_autoRoiGain != null)
            lst_autoRoiGain.setActive(isOpenOrOffline, 0);
        if (ni_tecSetpoint != null)
            ni_tecSetpoint.setActive(isOpenOrOffline && rstate.tecState != 0, 0);
        if (lst_tecState != null)
            lst_tecState.setActive(isOpenOrOffline, 0);
        if (lst_fanControl != null)
            lst_fanControl.setActive(isOpenOrOffline, 0);
        // This one is inverted. The checksum list is editable only while the channel is neither
        // open nor offline.
        if (lst_chksum != null)
            lst_chksum.setActive(!isOpenOrOffline, isOpenOrOffline ? 3 : 0);
        if (lst_mirrorProc != null)
            lst_mirrorProc.setActive(isOpenOrOffline, 0);
        if (gon_mirrorProc != null)
            gon_mirrorProc.setActive(isOpenOrOffline, 0);
        if (on_invertProc != null)
            on_invertProc.setActive(isOpenOrOffline, 0);
        if (on_aieState != null)
            on_aieState.setActive(isOpenOrOffline, 0);

        // ROIC gain, and EM gain below, are manual settings, so they are locked while AGC is on.
        if (lst_roicGain != null)
            lst_roicGain.setActive(isOpenOrOffline && rstate.agcState == 0, 0);

        if (ni_agcSpeed != null)
            ni_agcSpeed.setActive(isOpenOrOffline, 0);
        if (on_agcState != null)
            on_agcState.setActive(isOpenOrOffline, 0);
        if (lst_autoRoi != null)
            lst_autoRoi.setActive(isOpenOrOffline, 0);

        if (ni_trigDelay != null)
            ni_trigDelay.setActive(isOpenOrOffline && rstate.videoMode == IntX.CC(120, 115), 0);
        if (lst_frameRate != null)
            lst_frameRate.setActive(isOpenOrOffline && rstate.videoMode == 'c', 0);
        if (dox_frameRate != null)
            dox_frameRate.setActive(isOpenOrOffline && rstate.videoMode == 'c', 0);
        if (ni_framePeriod != null)
            ni_framePeriod.setActive(isOpenOrOffline && rstate.videoMode == 'c', 0);
        if (dox_nucState != null)
            dox_nucState.setActive(isOpenOrOffline, 0);
        if (lst_analogGain != null)
            lst_analogGain.setActive(isOpenOrOffline, 0);

        if (ni_emGain != null)
            ni_emGain.setActive(isOpenOrOffline && rstate.agcState == 0, 0);
        if (lst_gammaProc != null)
            lst_gammaProc.setActive(isOpenOrOffline, 0);
        if (lst_patternProc != null)
            lst_patternProc.setActive(isOpenOrOffline, 0);
        if (lst_badPixelProc != null)
            lst_badPixelProc.setActive(isOpenOrOffline, 0);

        if (gon_badPixelProc != null)
            gon_badPixelProc.setActive(isOpenOrOffline, 0);
        if (dox_badPixelProc != null)
            dox_badPixelProc.setActive(isOpenOrOffline, 0);

        if (lst_pixelClk != null)
            lst_pixelClk.setActive(isOpenOrOffline, 0);

        // ni_digitalGain is used without a null check here and in getMuiInput, so every model must
        // supply it. It is left untouched when no model flag is set.
        if (isHawk)
            ni_digitalGain.setActive(isOpenOrOffline, 0);
        if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280)
            ni_digitalGain.setActive(isOpenOrOffline && rstate.aecState == 0 && rstate.longExpMode == 0, 0);

        ni_autoPeak.setActive(isOpenOrOffline, 0);
        ni_autoAve.setActive(isOpenOrOffline, 0);

        // autoRoi packs left in the upper 16 bits and top in the lower 16. For example, 0x00A00078
        // gives left 160 and top 120.
        int left, top;
        if (isHawk) {
            left = rstate.autoRoi >> 16;
            top = rstate.autoRoi & 0xffff;
            ni_autoRoiLeft.setActive(isOpenOrOffline && left != 640, 0);
            ni_autoRoiTop.setActive(isOpenOrOffline && top != 480, 0);
        }

        if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
            ni_autoRoiLeft.setActive(isOpenOrOffline, 0);
            ni_autoRoiTop.setActive(isOpenOrOffline, 0);
            ni_autoRoiWidth.setActive(isOpenOrOffline, 0);
            ni_autoRoiHeight.setActive(isOpenOrOffline, 0);
        }

        if (isNinox1280) {
            // The long-exposure toggles open only on a Ninox 1280 that passes
            // isNinox1280Version129, and only with AEC off.
            on_longExp1.setActive(isOpenOrOffline && isNinox1280Version129(rstate) && rstate.aecState == 0, 0);
            on_longExp2.setActive(isOpenOrOffline && isNinox1280Version129(rstate) && rstate.aecState == 0, 0);
        }

        if (isOwlCL640Mini && dox_frameRate != null) {
            // On the Mini, the frame rate input is locked when roicGain is 1.
            dox_frameRate.setActive1(isOpenOrOffline && rstate.roicGain != 1, 12000);
        }

        // The max-ROI button is live only while width or height differs from MAXWIDTH or
        // MAXHEIGHT.
        btn_maxautoroi.setActive(isOpenOrOffline && (rstate.autoRoiWidth != rstate.MAXWIDTH || rstate.autoRoiHeight != rstate.MAXHEIGHT), 0);

        try {
            flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
        } catch (IllegalArgumentException e) {
        }
        try {
            if (flp_exp != null) {
                // Only longExpMode 1 selects 'l'. Every other value selects 'n', even though
                // ni_exposureLong above opens for any nonzero mode.
                flp_exp.setFlip(rstate.longExpMode == 1 ? 'l' : 'n');
            }
        } catch (IllegalArgumentException e) {
        }

        super.setMuiDisable(state);
    }

//////////////////////////////////////////////////////////////////////////
/// Set state data with user inputs.

    @Override
    protected void getMuiInput(CameraState state, Object src) {

        // Where several widgets feed one field (frameRate, badPixelProc, mirrorProc), each
        // non-null widget overwrites the last. The widget read last wins.
        RaptorHawkState rstate = (RaptorHawkState) state;

        if (ni_trigDelay != null)
            rstate.trigDelay = ((RefDbl) ni_trigDelay.getTheVar()).get();
        if (ni_framePeriod != null)
            rstate.framePeriod = ((RefDbl) ni_framePeriod.getTheVar()).get();
        if (ni_emGain != null)
            rstate.emGain = ((RefInt) ni_emGain.getTheVar()).get();
        if (ni_agcSpeed != null)
            rstate.agcSpeed = ((RefInt) ni_agcSpeed.getTheVar()).get();

        if (ni_autoRoiHeight != null)
            rstate.autoRoiHeight = ((RefInt) ni_autoRoiHeight.getTheVar()).get();
        if (ni_autoRoiWidth != null)
            rstate.autoRoiWidth = ((RefInt) ni_autoRoiWidth.getTheVar()).get();

        if (lst_frameRate != null)
            rstate.frameRate = lst_frameRate.getTheVar().get();
        if (dox_frameRate != null)
            rstate.frameRate = dox_frameRate.getTheVar().get();
        if (dox_nucState != null)
            rstate.nucState = dox_nucState.getTheVar().get();
        if (lst_analogGain != null)
            rstate.analogGain = lst_analogGain.getTheVar().get();

        if (lst_autoRoi != null)
            rstate.autoRoi = lst_autoRoi.getTheVar().get();
        if (lst_gammaProc != null)
            rstate.gammaProc = lst_gammaProc.getTheVar().get();
        if (lst_patternProc != null)
            rstate.patternProc = lst_patternProc.getTheVar().get();
        if (on_agcState != null)
            rstate.agcState = on_agcState.getTheVar().get();
        if (lst_badPixelProc != null)
            rstate.badPixelProc = lst_badPixelProc.getTheVar().get();
        if (gon_badPixelProc != null)
            rstate.badPixelProc = gon_badPixelProc.getTheVar().get();
        if (dox_badPixelProc != null)
            rstate.badPixelProc = dox_badPixelProc.getTheVar().get();
        if (lst_mirrorProc != null)
            rstate.mirrorProc = lst_mirrorProc.getTheVar().get();
        if (gon_mirrorProc != null)
            rstate.mirrorProc = gon_mirrorProc.getTheVar().get();
        if (on_invertProc != null)
            rstate.invertProc = on_invertProc.getTheVar().get();
        if (on_aieState != null)
            rstate.aieState = on_aieState.getTheVar().get();

        if (lst_roicGain != null)
            rstate.roicGain = lst_roicGain.getTheVar().get();
        // Only list value 1 turns the checksum on. Any other value turns it off.
        if (lst_chksum != null)
            rstate.chksum = lst_chksum.getTheVar().get() == 1 ? true : false;
        if (lst_fanControl != null)
            rstate.fanControl = lst_fanControl.getTheVar().get();
        if (lst_tecState != null)
            rstate.tecState = lst_tecState.getTheVar().get();

        if (lst_pixelClk != null)
            rstate.pixelClk = lst_pixelClk.getTheVar().get();
        if (ni_tecSetpoint != null)
            rstate.tecSetpoint = ((RefDbl) ni_tecSetpoint.getTheVar()).get();
        if (lst_autoRoiGain != null)
            rstate.autoRoiGain = lst_autoRoiGain.getTheVar().get();
        if (ni_autoRoiLeft != null)
            rstate.autoRoiLeft = ((RefInt) ni_autoRoiLeft.getTheVar()).get();
        if (ni_exposureLong != null)
            rstate.exposureLong = ((RefDbl) ni_exposureLong.getTheVar()).get();

        // These widgets are read without null checks, so they must exist for every model.
        rstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
        rstate.digitalGain = ((RefDbl) ni_digitalGain.getTheVar()).get();

        rstate.aecSpeed = ((RefInt) ni_aecSpeed.getTheVar()).get();
        rstate.axcLevel = ((RefInt) ni_axcLevel.getTheVar()).get();
        rstate.autoRoiTop = ((RefInt) ni_autoRoiTop.getTheVar()).get();

        rstate.autoPeak = ((RefDbl) ni_autoPeak.getTheVar()).get();
        rstate.autoAve = ((RefDbl) ni_autoAve.getTheVar()).get();

        rstate.videoMode = lst_videoMode.getTheVar().get();
        rstate.trigPolarity = lst_trigPolarity.getTheVar().get();

        // A null src means read everything. Both AEC widgets are then read, and on_aecState2 wins
        // because it is assigned second. Otherwise only the widget that fired is read.
        if (src == null || src == on_aecState)
            rstate.aecState = on_aecState.getTheVar().get();
        if (src == null || src == on_aecState2)
            rstate.aecState = on_aecState2.getTheVar().get();

        // Read only when both toggles exist. Unless src is on_longExp1, which includes null and
        // any unrelated widget, the value comes from on_longExp2.
        if (on_longExp1 != null && on_longExp2 != null) {
            if (src == on_longExp1)
                rstate.longExpMode = on_longExp1.getTheVar().get();
            else
                rstate.longExpMode = on_longExp2.getTheVar().get();
        }

        super.getMuiInput(state, src);
    }

}
