import java.io.OutputStream;

class RaptorHawkControl extends CameraControlRS232 {
    MuiTextInput txt_microVersion = null, txt_fpgaVersion = null, txt_serial, txt_buildDate, txt_buildCode, 
        txt_adcCalibration, txt_dacCalibration;
    MuiNumInput ni_exposure = null, ni_exposureLong = null, ni_pcbTemp = null, ni_ccdTemp = null, ni_ccdTemp2 = null,
        ni_emGain = null, ni_digitalGain = null;
    MuiListInput lst_analogGain = null, lst_gammaProc = null, lst_patternProc = null, 
        lst_videoMode = null, lst_frameRate = null;
    MuiDoxInput dox_frameRate = null;
    MuiNumInput ni_framePeriod = null;
    MuiListInput lst_trigPolarity = null, lst_chksum = null, lst_tecState = null;
    MuiListInput lst_badPixelProc = null, lst_fanControl = null;
    MuiNumInput ni_tecSetpoint = null;
    MuiOnInput on_aecState = null, on_agcState = null, on_aecState2 = null;
    MuiNumInput ni_agcSpeed = null, ni_aecSpeed = null, ni_axcLevel = null, ni_autoPeak, ni_autoAve, ni_trigDelay = null;
    MuiListInput lst_mirrorProc = null, lst_pixelClk = null;
    MuiGOnInput gon_mirrorProc = null, gon_badPixelProc = null;
    MuiDoxInput dox_badPixelProc = null;
    MuiOnInput on_invertProc = null, on_aieState = null, on_longExp1 = null, on_longExp2 = null;
    MuiListInput lst_autoRoi = null, lst_autoRoiGain = null;
    MuiNumInput ni_autoRoiTop = null, ni_autoRoiLeft = null, ni_autoRoiWidth = null, ni_autoRoiHeight = null;
    MuiDoxInput dox_nucState = null;
    MuiListInput lst_roicGain = null;
    double FPSCLK = 0;
    int ROIMOD = 2;

    boolean isHawk = false, // 'true' when camera is a Raptor Hawk
        isOwlCL320 = false, // 'true' when camera is an Owl CL320
        isOwlCL640 = false, isOwlCL640Mini = false, isNinox640 = false, 
        isOwl1280COTS = false, isNinox1280 = false, isFalconIII = false;
    int digitalGainReg = 0xc6, exposureReg = 0xee;
    boolean frameRateIsDN = false, frameRateGui2 = false;

    @Override
    protected void setMuiInput(CameraState cState) {
        // cState must be a RaptorHawkState, or the cast throws.
        RaptorHawkState rhState = (RaptorHawkState)cState;
        // The controls up to autoRoiTop are updated unconditionally, so they must already exist.
        // The null-checked ones below exist only on some models.
        txt_microVersion.updateVar(rhState.microVersion);
        txt_fpgaVersion.updateVar(rhState.fpgaVersion);
        txt_serial.updateVar(rhState.serial);
        txt_buildDate.updateVar(rhState.buildDate);
        txt_buildCode.updateVar(rhState.buildCode);
        txt_adcCalibration.updateVar(rhState.adcCal0 + "/" + rhState.adcCal40);
        txt_dacCalibration.updateVar(rhState.dacCal0 + "/" + rhState.dacCal40);
        ni_pcbTemp.updateVar(rhState.pcbTemp);
        ni_ccdTemp.updateVar(rhState.ccdTemp);
        ni_ccdTemp2.updateVar(rhState.ccdTemp);
        ni_exposure.updateVar(rhState.exposure);
        ni_digitalGain.updateVar(rhState.digitalGain);
        lst_videoMode.updateVar(rhState.videoMode);
        lst_trigPolarity.updateVar(rhState.trigPolarity);
        on_aecState.updateVar(rhState.aecState);
        on_aecState2.updateVar(rhState.aecState);
        ni_aecSpeed.updateVar(rhState.aecSpeed);
        ni_axcLevel.updateVar(rhState.axcLevel);
        ni_autoPeak.updateVar(rhState.autoPeak);
        ni_autoAve.updateVar(rhState.autoAve);
        ni_autoRoiTop.updateVar(rhState.autoRoiTop);
        if (ni_exposureLong != null) ni_exposureLong.updateVar(rhState.exposureLong);
        if (ni_autoRoiLeft != null) ni_autoRoiLeft.updateVar(rhState.autoRoiLeft);
        if (lst_autoRoiGain != null) lst_autoRoiGain.updateVar(rhState.autoRoiGain);
        if (ni_tecSetpoint != null) ni_tecSetpoint.updateVar(rhState.tecSetpoint);
        if (lst_tecState != null) lst_tecState.updateVar(rhState.tecState);
        if (ni_autoRoiWidth != null) ni_autoRoiWidth.updateVar(rhState.autoRoiWidth);
        if (ni_autoRoiHeight != null) ni_autoRoiHeight.updateVar(rhState.autoRoiHeight);
        if (lst_mirrorProc != null) lst_mirrorProc.updateVar(rhState.mirrorProc);
        if (gon_mirrorProc != null) gon_mirrorProc.updateVar(rhState.mirrorProc);
        if (on_invertProc != null) on_invertProc.updateVar(rhState.invertProc);
        if (on_aieState != null) on_aieState.updateVar(rhState.aieState);
        if (on_longExp1 != null) on_longExp1.updateVar(rhState.longExpMode);
        if (on_longExp2 != null) on_longExp2.updateVar(rhState.longExpMode);
        if (lst_roicGain != null) lst_roicGain.updateVar(rhState.roicGain);
        if (lst_badPixelProc != null) lst_badPixelProc.updateVar(rhState.badPixelProc);
        if (gon_badPixelProc != null) gon_badPixelProc.updateVar(rhState.badPixelProc);
        if (dox_badPixelProc != null) dox_badPixelProc.updateVar(rhState.badPixelProc);
        if (ni_agcSpeed != null) ni_agcSpeed.updateVar(rhState.agcSpeed);
        if (on_agcState != null) on_agcState.updateVar(rhState.agcState);
        if (lst_patternProc != null) lst_patternProc.updateVar(rhState.patternProc);
        if (lst_gammaProc != null) lst_gammaProc.updateVar(rhState.gammaProc);
        if (ni_emGain != null) ni_emGain.updateVar(rhState.emGain);
        if (lst_analogGain != null) lst_analogGain.updateVar(rhState.analogGain);
        if (lst_autoRoi != null) lst_autoRoi.updateVar(rhState.autoRoi);
        if (ni_trigDelay != null) ni_trigDelay.updateVar(rhState.trigDelay);
        if (ni_framePeriod != null) ni_framePeriod.updateVar(rhState.framePeriod);
        if (lst_frameRate != null) lst_frameRate.updateVar(rhState.frameRate);
        if (dox_frameRate != null) dox_frameRate.updateVar(rhState.frameRate);
        if (dox_nucState != null) dox_nucState.updateVar(rhState.nucState);
        // The checksum flag is shown as list index 1 for on and 0 for off.
        if (lst_chksum != null) lst_chksum.updateVar(rhState.chksum ? 1 : 0);
        if (lst_fanControl != null) lst_fanControl.updateVar(rhState.fanControl);
        if (lst_pixelClk != null) lst_pixelClk.updateVar(rhState.pixelClk);
        super.setMuiInput(cState);
    }
    @Override
    protected void setMuiConstraints(Object srcObj, CameraState cState) {
        RaptorHawkState rhState = (RaptorHawkState)cState;
        // This runs only on a full refresh (null source) or a ROIC gain change.
        if (isNinox640 && (srcObj == null || srcObj == lst_roicGain)) {
            double minFramePeriod = infoMinFramePeriod(rhState);
            // The longest period is a 32-bit count of FPSCLK ticks, in ms. With FPSCLK still 0,
            // this evaluates to Infinity.
            double maxFramePeriod = 1e3*LongX.mask(32)/FPSCLK;
            ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime(minFramePeriod, maxFramePeriod));
            // Clip to constraints 
            rhState.framePeriod = Math.min(maxFramePeriod, Math.max(minFramePeriod, rhState.framePeriod));
        }
        // Exposure constraints
        if (isOwlCL320||isOwlCL640||isOwlCL640Mini||isHawk||isOwl1280COTS||isNinox1280) {
            // Limits are recomputed only when the source is one that changes them.
            if (srcObj == null || srcObj == lst_roicGain || srcObj == lst_frameRate || srcObj == dox_frameRate  
                                    || srcObj == ni_framePeriod || srcObj == lst_videoMode) {
                // Exposure min/max depends on specific camera type
                double minExp = isHawk ? 1e3/expClk(rhState) : 
                    isOwlCL320 ? 500e-6 : 
                        ((isOwlCL640||isOwl1280COTS||isNinox1280) ? 500e-6 : (isOwlCL640Mini ? 500e-6 : 0));
                // Hawk uses a 21-bit exposure count. The other models use 32 bits, and most are
                // capped at 1000 ms.
                double maxExp = isHawk?(1e3*LongX.mask(21)/expClk(rhState)) : 
                    (isOwlCL320 ? 1e3*LongX.mask(32)/expClk(rhState) : 
                        (isOwlCL640 ? Math.min(1e3, 1e3*LongX.mask(32)/expClk(rhState)) : 
                            (isOwl1280COTS ? Math.min(1e3, 1e3*LongX.mask(32)/expClk(rhState)) : 
                                (isNinox1280 ? Math.min(1e3, 1e3*LongX.mask(32)/expClk(rhState)) : 
                                    (isOwlCL640Mini ? Math.min(1e3, 1e3*LongX.mask(32)/expClk(rhState)) : 0)))));
                // In video mode 99, exposure can't exceed the frame time. frameRate is in
                // hundredths of Hz, so 3000 gives 30 Hz and a limit of 33.33 ms.
                if (rhState.videoMode == 99) {
                    // With frameRateGui2 on these models, the limit is framePeriod minus FOT
                    // instead of the rate-derived period.
                    if (!((isOwl1280COTS || isNinox1280 || isOwlCL640Mini) && frameRateGui2)) 
                        maxExp = Math.min(maxExp, 1e3/(rhState.frameRate/100.));
                    else maxExp = Math.min(maxExp, rhState.framePeriod - FOT(rhState));
                    // The FOT2 bound is floored at 0 so maxExp never goes negative.
                    if ((isOwlCL640||isOwlCL640Mini) && FOT2(rhState)>0) 
                        maxExp = Math.min(maxExp, Math.max(0, 1e3/(rhState.frameRate/100.) - FOT2(rhState)));
                }
                // This cap only applies when maxExposure reports a positive value.
                if (isNinox1280 && maxExposure(rhState) > 0) {
                    maxExp = Math.min(maxExp, maxExposure(rhState));
                }
                ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minExp, maxExp));
                // The state is clipped to the new limits so it matches the control.
                rhState.exposure = Math.min(maxExp, Math.max(minExp, rhState.exposure));
            }
        }
        super.setMuiConstraints(srcObj, rhState);
    }
    @Override
    protected void setStateConstraints(Object srcObj, CameraState cState) {
        RaptorHawkState rhState = (RaptorHawkState)cState;
        // On this firmware, AEC forces long exposure off, and long exposure excludes ROIC gain.
        // Whichever of the two was not just edited is cleared. Long exposure also forces digital
        // gain to 0.
        if (isNinox1280 && isNinox1280Version129(rhState)) {
            if (rhState.aecState == 1) rhState.longExpMode = 0;
            if (rhState.longExpMode != 0 && rhState.roicGain != 0) { 
                if (srcObj != on_longExp1 && srcObj != on_longExp2) rhState.longExpMode = 0;
                else rhState.roicGain = 0;         
            }
            if (rhState.longExpMode != 0) rhState.digitalGain = 0;
        }            
        // autoPeak and autoAve always sum to 100. The field just edited wins and the other is
        // derived from it.
        if (srcObj == ni_autoPeak) rhState.autoAve = 100 - rhState.autoPeak;
        else rhState.autoPeak = 100 - rhState.autoAve;
        // Check AEC/AGC interplay
        if (!(isOwlCL640||isOwlCL640Mini||isOwl1280COTS||isNinox1280)) {
        } else if (rhState.agcState != 1 || rhState.aecState != 0){
        } else if (srcObj == on_agcState) rhState.aecState = 1;
        else rhState.agcState = 0;
        if (isHawk) {
            // autoRoi packs width in the high 16 bits and height in the low 16. For example,
            // 0x02800200 gives width 640 and height 512.
            int roiHeight = rhState.autoRoi & 0xFFFF;
            int roiWidth = rhState.autoRoi >> 16;
            // Only top and left are moved so the ROI fits in MAXHEIGHT and MAXWIDTH; the packed
            // size is never shrunk here.
            if (rhState.autoRoiTop + roiHeight > rhState.MAXHEIGHT) 
                rhState.autoRoiTop = rhState.MAXHEIGHT - roiHeight;
            if (rhState.autoRoiLeft + roiWidth > rhState.MAXWIDTH) 
                rhState.autoRoiLeft = rhState.MAXWIDTH - roiWidth;
        }
        if (isOwlCL320||isOwlCL640||isOwlCL640Mini||isNinox640||isOwl1280COTS||isNinox1280) {
            // Two passes are needed. The first pass only moves the edge tied to the field just
            // edited: editing top shrinks height, and editing height moves top. The second pass
            // applies every rule, so any overflow still left is resolved.
            for (int pass=0; pass<2; pass++) {
                // Minimum auto ROI size
                rhState.autoRoiWidth = Math.max(rhState.autoRoiWidth, ROIMOD); 
                rhState.autoRoiHeight = Math.max(rhState.autoRoiHeight, ROIMOD);
                if ((srcObj == ni_autoRoiTop || pass>0) 
                  && rhState.autoRoiTop + rhState.autoRoiHeight > rhState.MAXHEIGHT) 
                  rhState.autoRoiHeight = rhState.MAXHEIGHT - rhState.autoRoiTop;
                if ((srcObj == ni_autoRoiHeight || pass>0) 
                  && rhState.autoRoiTop + rhState.autoRoiHeight > rhState.MAXHEIGHT) 
                  rhState.autoRoiTop = rhState.MAXHEIGHT - rhState.autoRoiHeight;
                if ((srcObj == ni_autoRoiLeft || pass>0) 
                  && rhState.autoRoiLeft + rhState.autoRoiWidth > rhState.MAXWIDTH) 
                  rhState.autoRoiWidth = rhState.MAXWIDTH - rhState.autoRoiLeft;
                if ((srcObj == ni_autoRoiWidth || pass>0) 
                  && rhState.autoRoiLeft + rhState.autoRoiWidth > rhState.MAXWIDTH) 
                  rhState.autoRoiLeft = rhState.MAXWIDTH - rhState.autoRoiWidth;
            }
        }
        if ((isOwlCL640||isOwlCL640Mini) && rhState.roicGain == 1) {
            if (isOwlCL640) rhState.frameRate = Math.min(9000, rhState.frameRate);
            if (isOwlCL640Mini) {
                // When the rate is edited or on refresh, the rate is capped and the period derived
                // from it. Otherwise the period is floored and the rate derived: a 20 ms period
                // gives round(100/0.02) = 5000.
                if (srcObj == lst_frameRate || srcObj == dox_frameRate || srcObj==null) {
                    rhState.frameRate = Math.min(9000, rhState.frameRate);
                    rhState.framePeriod = 1e3/(rhState.frameRate/100.);
                } else {
                    // Constrain frame rate at 1e3/(9000/100.) = 11.1111; that is, max rate of 9000 fps
                    rhState.framePeriod = Math.max(1e3/(9000/100.), rhState.framePeriod);
                    rhState.frameRate = IntX.round(100./(rhState.framePeriod/1e3));
                }
            }
        }
        if ((isOwlCL320||isOwlCL640||isOwlCL640Mini||isOwl1280COTS||isNinox1280||isFalconIII)) {
            if (rhState.videoMode == 99) {
                if (!((isOwl1280COTS || isNinox1280 || isOwlCL640Mini) && frameRateGui2)) 
                    rhState.exposure = Math.min(rhState.exposure, 1e3/(rhState.frameRate/100.));
                else rhState.exposure = Math.min(rhState.exposure, rhState.framePeriod - FOT(rhState));
            }
        }
        if (isHawk) {
            if (rhState.videoMode == 99) 
                rhState.exposure = Math.min(rhState.exposure, 1e3/(rhState.frameRate/100.));
        }
        if (isNinox640||isOwlCL640) { // Constrain exposure and frame period
            // Make-up time is 10 msec with ROIC gain on, else 7 msec
            double exposureMakeupTime = (rhState.roicGain == 1) ? 10 : 7;
            // In mode 99, exposure plus make-up time must fit in the frame period. With period 20
            // and make-up 7, exposure can be at most 13.
            if (rhState.videoMode == 99 && rhState.exposure > rhState.framePeriod - exposureMakeupTime) {
                // The field the user edited is kept, and the other one gives way.
                if (srcObj == ni_exposure) { // Move 'framePeriod' edge instead 
                    rhState.framePeriod = rhState.exposure + exposureMakeupTime;
                } else {
                    rhState.exposure = Math.max(500e-6, rhState.framePeriod - exposureMakeupTime);
                    // Recomputed so that if the 500e-6 floor was hit, the period is lengthened to
                    // fit.
                    rhState.framePeriod = rhState.exposure + exposureMakeupTime;
                }
            }
        }
        // frameRate and framePeriod are kept in sync. In DN mode, frameRate is a count of FPSCLK
        // ticks, so period in ms = count / FPSCLK * 1e3.
        if (frameRateGui2) {
            if (srcObj == lst_frameRate || srcObj == dox_frameRate || srcObj == null) {
                if (frameRateIsDN) 
                    rhState.framePeriod = rhState.frameRate / FPSCLK * 1e3;
                else rhState.framePeriod = 1e3/(rhState.frameRate/100.);
            }
            if (srcObj == ni_framePeriod) {
                if (frameRateIsDN) 
                    rhState.frameRate = IntX.round(FPSCLK * rhState.framePeriod / 1e3);
                else rhState.frameRate = IntX.round(100./(rhState.framePeriod/1e3));
            }    
        }
        super.setStateConstraints(srcObj, rhState);
    }
    @Override
    protected int camCommand(OutputStream xmtStream, CameraState cState, int command) 
            throws SerialControlException {
        RaptorHawkState rhState = (RaptorHawkState)cState;
        if (command == 0) {
            // Set serial control out
            sendDisableExtCom(null);
            if (isHawk) {
                // Read EM gain
                byte[] clrAllCntCmd = {(byte)'S', (byte)0x98, (byte)1, (byte)0x20, (byte)0x50};
                byte[] rdEmGainCmd = {(byte)'S', (byte)0x99, (byte)2, (byte)0x50};
                // Sent with a response length of 0, before the two-byte read.
                query(clrAllCntCmd, 0);
                byte[] rspData = query(rdEmGainCmd, 2);
                // The EM gain is 12 bits: the first byte is the high 8 bits and the top nibble of
                // the second byte is the low 4. Bytes 0x12, 0x34 give 0x123 = 291.
                rhState.emGain = ((rspData[0]&0xFF)<<4) | ((rspData[1]>>4)&0xF);
                // Reset serial control out
                sendEnableExtCom(null);
                return 0;
            }
            if (isOwlCL640Mini || isOwl1280COTS) { // Read ROIC gain
                sendDisableExtCom(null);
                int rspData = query(0xF2);
                // ROIC gain is 1 when bit 1 or bit 2 of register 0xF2 is set. Ninox1280 below
                // tests bits 0 and 1 instead.
                rhState.roicGain = ((rspData&6) != 0 ? 1 : 0);
                sendEnableExtCom(null);
                return 0;
            }
            if (isNinox1280) { // Read ROIC gain
                sendDisableExtCom(null);
                int rspData = query(0xF2);
                rhState.roicGain = ((rspData&3) != 0 ? 1 : 0);
                sendEnableExtCom(null);
                return 0;
            }
        }           
        if (command == 1) {
            // Set serial control out
            sendDisableExtCom(null);
            if (isHawk) // Read exposure 
                rhState.exposure = 32 * ((query(0x6a)&0xFF)<<8 | query(0x6b)&0xFF)/expClk(rhState)*1e3;
            if (isOwlCL320||isOwlCL640||isOwlCL640Mini||isNinox640 || isOwl1280COTS||isNinox1280) {
                // Read exposure and digital gain
                rhState.exposure = ((((long)(query(exposureReg + 0)& 0xFFL))<< 24) 
                        | (((long)(query(exposureReg + 1)& 0xFFL))<< 16)
                        | (((long)(query(exposureReg + 2)&0xFFL))<<8)
                        | (((long)(query(exposureReg + 3)& 0xFFL)))) / expClk(rhState)*1e3;
                // Gain is 8.8 fixed point, so 0x0200 reads as 2.0 before conversion to dB.
                rhState.digitalGain = MathX.gainToDBGain(((query(digitalGainReg + 0) & 0xFF) << 8 
                        | (query(digitalGainReg + 1) & 0xFF))/256.);
            }   
            // Reset serial control out
            sendEnableExtCom(null);
            return 0;
        }    
        // RESET COMMAND
        if (command == 2) {
            if (isFalconIII) {
                try { 
                    send640(null, new byte[] {(byte)'U', (byte)0x99, (byte)0x66, 0x11, (byte)'P'}, 0, true);
                } catch (SerialControlException sce) {} // Ignore missing response
                rs232.sleep(500);
                long timeout = System.currentTimeMillis();
                while (true) {
                    try { 
                        // Bit 0x40 in the command byte is set when checksums are on.
                        byte[] resetCmd0 = { (byte)'O', (byte)(0x11|(rhState.chksum ? 0x40 : 0x00)), 'P'};
                        send640(xmtStream, resetCmd0, 500, rhState.chksum); break;
                    } catch (SerialControlException sce) {
                        // Retries until acknowledged or 5 s have passed, then rethrows the last
                        // failure.
                        if (timeout + 5000 > System.currentTimeMillis()) continue; else throw sce;
                    }
                }
                byte[] resetCmd1 = { (byte)'O', (byte)(0x12|(rhState.chksum ? 0x40 : 0x00)), 'P'};
                // The boot-status timeout starts after the first resetCmd1 is sent.
                send(xmtStream, resetCmd1, rhState.chksum); long timeout1 = System.currentTimeMillis();
                while (true) {
                    try { 
                        // Check if boot status is true
                        byte[] cmd = { (byte)'I', 'P'}; // Command for reading the boot status
                        // Bit 0x04 of the status byte signals that boot is complete.
                        if ((query640(cmd, 1, 100, rhState.chksum)[0] & 0x04) != 0) break;
                        rs232.sleep(50); // Sleep 50 msec between boot status polls
                        // This throw is caught below and rethrown because the 5 s have elapsed.
                        if (System.currentTimeMillis() > timeout1 + 5000) 
                            throw new SerialControlException(-19,
                                    errorMessage(SerialControlException.mesgNotBootStatus, cmd));
                        // resetCmd1 is resent after each failed poll.
                        send(xmtStream, resetCmd1, rhState.chksum);
                    } catch (SerialControlException sce) {
                        if (timeout1 + 5000 > System.currentTimeMillis()) continue; else throw sce;
                    }
                }
            } else {
                try {
                    // Status 5 is shown during reset. The finally block restores 2 even if the
                    // reset throws.
                    if (pan_status != null) pan_status.setState(5);
                    if (isHawk || isOwlCL320) {
                        // Sent raw, without waiting for a response, since the camera resets.
                        rs232.xmt(new byte[]{(byte)'U', 'P'});
                        // Wait 5 seconds for reset before sending any output command
                        rs232.sleep(5000);
                        send(xmtStream, new byte[]{(byte)'O', (byte)0x12, 'P'});
                    }
                    if (isOwlCL640||isOwlCL640Mini||isNinox640||isOwl1280COTS||isNinox1280) {
                        try { 
                            send640(null, new byte[]{(byte)'U', 'P'}, 0, true); 
                        } catch (SerialControlException sce) {} // Ignore missing response
                        rs232.sleep(5000); // Wait 5 seconds for reset
                        try { 
                            byte[] resetCmd = {(byte)'O', (byte)(0x12|(rhState.chksum ? 0x40 : 0x00)), 'P'};
                            send640(xmtStream, resetCmd, rhState.timeout, true); }
                        catch (SerialControlException sce) {
                            // Ignore missing response
                        }                         
                        rs232.sleep(100); // Sleep 100 msec after reset
                    }  
                    return 100;
                } finally {
                    if (isChannelOpenOrOffline() && pan_status != null) pan_status.setState(2);
                }
            } 
        }
        // FALCON III only - set trigger command register 0xD4
        if (command == 3 && isFalconIII) {
            int triggerData = 0;
            // Mode 99 sets bits 1 and 2. Bit 2 is always set when sending.
            if (rhState.videoMode == 99) triggerData |= 6;
            if (rhState.videoMode == IntX.CC(120, 115))
                triggerData |= 0x40|(rhState.trigPolarity==0 ? 0x80 : 0x00);
            send(xmtStream, 0xD4, (byte)(0x04|triggerData));
            return 117;
        }
        return 100;
    }
}
