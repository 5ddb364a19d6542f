import java.io.OutputStream;

/**
* Controller class for Imperx Bobcat cameras.
*/
class ImperxBobcatControl extends CameraControlRS232
{
/**
* Choice for source of test pattern.
*/
MuiListInput lst_testPattern;
/**
* Choice for bit depth of output signal.
*/
MuiListInput lst_bitDepth;
/**
* Choice for Camera Link output mode.
*/
MuiListInput lst_clMode;
/**
* Choice for nominal bit depth of output signal.
*/
MuiListInput lst_adBits;
/**
* Choice for bit shift.
*/
MuiListInput lst_bitShift;
/**
* Choice for negative image.
*/
MuiListInput lst_negative;
/**
* Choice for polarity of signal on photocoupled input 1.
*/
MuiListInput lst_out1Polarity;
/**
* Choice for mapping of signal of photocoupled input 1.
*/
MuiListInput lst_out1Mapping;
/**
* Choice for polarity of signal on photocoupled input 2.
*/
MuiListInput lst_out2Polarity;
/**
* Choice for mapping of signal of photocoupled input 2.
*/
MuiListInput lst_out2Mapping;
/**
* Choice for source of signal on strobe output 1.
*/
MuiListInput lst_strobe1Select;
/**
* Choice for source of signal on strobe output 2.
*/
MuiListInput lst_strobe2Select;
/**
* Numeric input for timing of strobe output 1.
*/
MuiNumInput ni_strobe1Position;
/**
* Numeric input for timing of strobe output 2.
*/
MuiNumInput ni_strobe2Position;
/**
* Numeric input for duration of strobe outputs.
*/
MuiNumInput ni_strobeDuration;
/**
* Numeric input for duration of strobe output 2.
*/
MuiNumInput ni_strobe2Duration;
/**
* Choice for binning factor.
*/
MuiListInput lst_binning;
/**
* Composite input for independent activation of binning in vertical and horizontal direction.
*/
MuiGOnInput gon_binMode;
/**
* Control parameter determines exposure control scheme.
*/
MuiListInput lst_expControl;
/**
* Choice for activation of exposure times longer than frame time.
*/
MuiListInput lst_expLong;
/**
* Numeric input for exposure time.
*/
MuiNumInput ni_exposure;
/**
* Control parameter determines input of trigger signal.
*/
MuiListInput lst_trigInput;
/**
* Control parameter determines active edge of trigger signal.
*/
MuiListInput lst_trigEdge;
/**
* Control parameter determines whether the image can be exposed duing the video readout of the previous frame.
*/
MuiListInput lst_trigOverlap;
/**
* Numeric input for trigger debounce time.
*/
MuiNumInput ni_trigBounce;
/**
* Numeric input for sized of trigger deglitching window.
*/
MuiNumInput ni_trigGlitch;
/**
* Choice for trigger mode.
*/
MuiListInput lst_trigMode;
/**
* Choice for activation of the trigger strobe.
*/
MuiListInput lst_trigStrobeEnable;
/**
* Numeric input for number of frames acquired in a sequence.
*/
MuiNumInput ni_trigFrames;
/**
* Numeric input for delay between trigger event and exposure start.
*/
MuiNumInput ni_trigExpDelay;
/**
* Numeric input for delay between trigger event and strobe impulse.
*/
MuiNumInput ni_trigStrobeDelay;
/**
* Numeric input for video black level offset.
*/
MuiNumInput ni_blackLevel;
/**
* Select black level correction mode.
*/
MuiOnInput on_blackMode;
/**
* Numeric input for analog gain.
*/
MuiNumInput ni_analogGain0;
/**
* Choice for active white balance mode.
*/
MuiListInput lst_wbBalance;
/**
* White ballance red gain
*/
MuiNumInput ni_wbRed;
/**
* White ballance green gain
*/
MuiNumInput ni_wbGrn;
/**
* White ballance blue gain
*/
MuiNumInput ni_wbBlu;
/**
* Choice for activation of automatic exposure control (AEC).
*/
MuiListInput lst_aec;
/**
* Choice for activation of agc algorithm.
*/
MuiListInput lst_agc;
/**
* Choice for AGC speed.
*/
MuiListInput lst_agcSpeed;
/**
* Numeric input for AGC gain maxmimum.
*/
MuiNumInput ni_agcMaxGain;
/**
* Numeric input for AGC gain minimum..
*/
MuiNumInput ni_agcMinGain;
/**
* Numeric input for AEC exposure maximum.
*/
MuiNumInput ni_aecMaxExp;
/**
* Numeric input for AEC exposure minimum.
*/
MuiNumInput ni_aecMinExp;
/**
* Numeric input for controlled average luminance.
*/
MuiNumInput ni_axcLumi;
/**
* Choice for source used for controlled luminance measurement.
*/
MuiListInput lst_axcLumiType;
/**
* Numeric input for image top.
*/
MuiNumInput ni_aoiTop;
/**
* Numeric input for image width.
*/
MuiNumInput ni_aoiWidth;
/**
* Numeric input for image left.
*/
MuiNumInput ni_aoiLeft;
/**
* Numeric input for image height.
*/
MuiNumInput ni_aoiHeight;
/**
* Choice for look-up table parameters.
*/
MuiListInput lst_lutN;
/**
* Choice for activation of image clipping.
*/
MuiListInput lst_enableAOI;
/**
* Choice for activation of hot pixel correction.
*/
MuiListInput lst_enableHPC;
/**
* Choice for activation of flat field correction.
*/
MuiListInput lst_enableFFC;
/**
* Numeric Input for timing setting of framerate control mode.
*/
MuiNumInput ni_frameTime;
/**
* Numeric Input for hot pixel correction threshold.
*/
MuiNumInput ni_hpcThreshold;

/**
* On input for activation of framerate control.
*/
MuiOnInput on_frameTimeCtrl;

/**
 * Choice for mirror setting.
 */
MuiListInput lst_mirror;

/**
 * White balance is uploaded only when this is true. It defaults to false, so monochrome handling
 * is the default.
 */
boolean isColor = false;

/**
* Uploads the changed settings to the camera and stores the values read back into the state.
*/
protected int camUploadStateCheetah (final OutputStream p, final CameraState state, final CameraState oldState)
throws SerialControlException
{   final ImperxBobcatState s = (ImperxBobcatState) state;
    final ImperxBobcatState o = (ImperxBobcatState) oldState;

    int i0, i1, i2, i3;

    if (o == null  ||  s.axcLumi != o.axcLumi)
    {   i0 = s.axcLumi;
        i1 = sendAndQuery(p, 0x0148, i0, ni_axcLumi.getLabel());
        s.axcLumi = i1;
    }
    if (o == null  ||  s.axcLumiType != o.axcLumiType)
    {   i0 = s.axcLumiType;
        i1 = sendAndQuery(p, 0x014C, i0, lst_axcLumiType.getLabel());
        s.axcLumiType = i1;
    }
    if (o == null  ||  s.agcSpeed != o.agcSpeed)
    {   i0 = s.agcSpeed;
        i1 = sendAndQuery(p, 0x0164, i0, lst_agcSpeed.getLabel());
        s.agcSpeed = i1;
    }
    if (o == null  ||  s.agc != o.agc)
    {   i0 = s.agc;
        i1 = sendAndQuery(p, 0x0144, i0, lst_agc.getLabel());
        s.agc = i1;
    }
    if (o == null  ||  s.agcMaxGain != o.agcMaxGain  ||  s.agcMinGain != o.agcMinGain)
    {   i0 = IntX.round(10*s.agcMaxGain);
        i1 = sendAndQuery(p, 0x0154, i0, ni_agcMaxGain.getLabel());
        s.agcMaxGain = i1/10d;

        i0 = IntX.round(10*s.agcMinGain);
        i1 = sendAndQuery(p, 0x0150, i0, ni_agcMinGain.getLabel());
        s.agcMinGain = i1/10d;
    }

    if (o == null  ||  s.aec != o.aec)
    {   i0 = s.aec;
        i1 = sendAndQuery(p, 0x0140, i0, lst_aec.getLabel());
        s.aec = i1;
    }
    if (o == null  ||  s.aecMaxExp != o.aecMaxExp  ||  s.aecMinExp != o.aecMinExp)
    {   i0 = IntX.round(1000*s.aecMaxExp);
        i1 = sendAndQuery(p, 0x005C, i0, ni_aecMaxExp.getLabel());
        s.aecMaxExp = i1/1000d;

        i0 = IntX.round(1000*s.aecMinExp);
        i1 = sendAndQuery(p, 0x0058, i0, ni_aecMinExp.getLabel());
        s.aecMinExp = i1/1000d;
    }

    if (o == null  ||  s.testPattern != o.testPattern)
    {   i0 = s.testPattern;
        i1 = sendAndQuery(p, 0x0108, i0, lst_testPattern.getLabel());
        s.testPattern = i1;
    }
    if (o == null  ||  s.adBits != o.adBits  ||  s.bitDepth != o.bitDepth)
    {   // first switch to 12 bit A/D resolution before setting the output bit depth
        i0 = 2;
        i1 = sendAndQuery(p, 0x0008, i0, lst_adBits.getLabel());
        // The A/D code is (bits-8)/2, so 8, 10 and 12 bits map to 0, 1 and 2. The read-back is
        // decoded the same way.
        s.adBits = 8 + 2*i1;

        // An unlisted depth is sent as code 0. If the read-back code is not one of 0..2, the
        // requested depth stays in the state.
        switch (s.bitDepth)
        {   case 8: i0 = 0; break;
            case 10: i0 = 1; break;
            case 12: i0 = 2; break;
            default: i0 = 0;
        }
        i1 = sendAndQuery(p, 0x0100, i0, lst_bitDepth.getLabel());
        switch (i1)
        {   case 0: s.bitDepth=8; break;
            case 1: s.bitDepth=10; break;
            case 2: s.bitDepth=12; break;
        }

        if (s.adBits != 12)
        {   i0 = (s.adBits - 8)/2;
            i1 = sendAndQuery(p, 0x0008, i0, lst_adBits.getLabel());
            s.adBits = 8 + 2*i1;
        }
    }
    if (o == null  ||  s.clMode != o.clMode)
    {   i0 = 0;
        // An unlisted mode is sent as code 0. If the read-back code is outside 0..4, the field
        // keeps its requested value.
        switch (s.clMode)
        {   case 'd': i0 = 4; break;
            case 'f': i0 = 3; break;
            case 'm': i0 = 2; break;
            case 196: i0 = 0; break;
            case 294: i0 = 1; break;
        }
        i1 = sendAndQuery(p, 0x0104, i0, lst_clMode.getLabel());
        switch (i1)
        {   case 0: s.clMode = 196; break;
            case 1: s.clMode = 294; break;
            case 2: s.clMode = 'm'; break;
            case 3: s.clMode = 'f'; break;
            case 4: s.clMode = 'd'; break;
        }
    }
    if (o == null  ||  s.bitShift != o.bitShift)
    {   i0 = s.bitShift;
        i1 = sendAndQuery(p, 0x0158, i0, lst_bitShift.getLabel());
        s.bitShift = i1;
    }
    if (o == null  ||  s.negative != o.negative)
    {   i0 = s.negative;
        i1 = sendAndQuery(p, 0x0128, i0, lst_negative.getLabel());
        s.negative = i1;
    }
    if (o == null  ||  s.mirror  !=  o.mirror)
    {   i0 = 0;
        // The low byte holds the horizontal setting: 'r' sets the flag, and any other value clears
        // it and is stored back as 'l'.
        switch (s.mirror & 255)
        {   case 'r': i0 = 1; break;
        }
        i1 = sendAndQuery(p, 0x0030, i0, lst_mirror.getLabel()); 
        switch (i1)
        {   case 1: i3 = 'r'; break;
            default: i3 = 'l';
        }

        i0 = 0;
        // The high byte holds the vertical setting: 'b' sets the flag, and any other value is
        // stored back as 't'. Both bytes are rebuilt from the read-backs, for example
        // ('b'<<8)|'r'.
        switch (s.mirror >> 8)
        {   case 'b': i0 = 1; break;
        }
        i1 = sendAndQuery(p, 0x0034, i0, lst_mirror.getLabel()); 
        switch (i1)
        {   case 1: i2 = 'b'<<8; break;
            default: i2 = 't'<<8;
        }

        s.mirror = i2 | i3;
    }

    // Manual gain is written only while AGC is off, so a gain change made while AGC is on is not
    // sent. Only element 0 is sent.
    if ((o == null  ||  s.agc != o.agc  ||  s.analogGain[0] != o.analogGain[0]
      ||  s.analogGain[1] != o.analogGain[1]  ||  s.analogGain[2] != o.analogGain[2]
      ||  s.analogGain[3] != o.analogGain[3]  ||  s.analogGainGang != o.analogGainGang)
    &&  s.agc == 0)
    {   i0 = IntX.round(s.analogGain[0]*10);
        i1 = sendAndQuery(p, 0x0000, i0, ni_analogGain0.getLabel());
        s.analogGain[0] = i1/10d;
    }

    if (o == null  ||  s.blackMode != o.blackMode  ||  s.blackLevel != o.blackLevel)
    {   i0 = s.blackMode;
        i1 = sendAndQuery(p, 0x0038, i0, on_blackMode.getLabel());
        s.blackMode = i1;

        // The black level is written only if the camera reports mode 0 after the mode write.
        if (s.blackMode == 0)
        {   i0 = s.blackLevel;
            i1 = sendAndQuery(p, 0x003C, i0, ni_blackLevel.getLabel());
            s.blackLevel = i1;
        }
    }
    if (o == null  ||  s.binning != o.binning  ||  s.binMode != o.binMode)
    {   int b0, b1, b2, b3;

        // Each direction has two registers selected by binMode. The inactive one is cleared before
        // the active one is set, so the two are never enabled at the same time.
        if ((s.binMode & 255) == 0)
        {   i0 = 0;
            i1 = sendAndQuery(p, 0x002C, i0, gon_binMode.getLabel(1, 1));
            b0 = i1;

            i0 = (s.binning & 255) == 2? 1 : 0;
            i1 = sendAndQuery(p, 0x0028, i0, lst_binning.getLabel());
            b1 = i1;
        }
        else
        {   i0 = 0;
            i1 = sendAndQuery(p, 0x0028, i0, lst_binning.getLabel());
            b1 = i1;

            i0 = (s.binning & 255) == 2? 1 : 0;
            i1 = sendAndQuery(p, 0x002C, i0, gon_binMode.getLabel(1, 1));
            b0 = i1;
        }
        if (s.binMode >> 8 == 0)
        {   i0 = 0;
            i1 = sendAndQuery(p, 0x0110, i0, gon_binMode.getLabel(256, 256));
            b3 = i1;

            i0 = s.binning >> 8 == 2? 1 : 0;
            i1 = sendAndQuery(p, 0x0024, i0, lst_binning.getLabel());
            b2 = i1;
        }
        else
        {   i0 = 0;
            i1 = sendAndQuery(p, 0x0024, i0, lst_binning.getLabel());
            b2 = i1;

            i0 = (s.binning >> 8) == 2? 1 : 0;
            i1 = sendAndQuery(p, 0x0110, i0, gon_binMode.getLabel(256, 256));
            b3 = i1;
        }

        // Each byte of binning is 1 plus the two read-back flags. For example, b2=1 and b3=0 give
        // a high byte of 2. binMode records which register of each pair is active.
        s.binning = ((1 + b2 + b3) << 8) | (1 + b0 + b1);
        s.binMode = (b3 << 8) | b0;
    }

    if (o == null  ||  s.framerateCtrl != o.framerateCtrl  ||  s.enableAOI != o.enableAOI
     ||  s.aoiLeft != o.aoiLeft  ||  s.aoiTop != o.aoiTop
     ||  s.aoiWidth != o.aoiWidth  ||  s.aoiHeight != o.aoiHeight)
    {   if (s.enableAOI == 0) i0 = 1;
        else i0 = 1 + s.framerateCtrl;
        i1 = sendAndQuery(p, 0x0010, i0, lst_enableAOI.getLabel());
        s.enableAOI = i1;
        if (s.enableAOI != 0)
        {   int k, l;

         // In case of horizontal binning k=binning, else k=1. The width and offset of the aoi will be limited to the integer multiples of k.
         // In case of vertical binning l=binning, else l=1. The height and the vertical offset of the aoi will be limited to the integer multiples
         // of l.

            k = s.binning >> 8;
            l = s.binning & 255;

            // Coordinates are sent in binned units and scaled back, which snaps them down to
            // multiples of the factor. For example, left 101 with k=2 is sent as 50 and stored as
            // 100. Binning is uploaded earlier, so the factors here are its read-back when it
            // changed.
            i0 = s.aoiLeft/k;
            i1 = sendAndQuery(p, 0x0014, i0, ni_aoiLeft.getLabel());
            s.aoiLeft = i1*k;

            i0 = s.aoiWidth/k;
            i1 = sendAndQuery(p, 0x0018, i0, ni_aoiWidth.getLabel());
            s.aoiWidth = i1*k;

            i0 = s.aoiTop/l;
            i1 = sendAndQuery(p, 0x001C, i0, ni_aoiTop.getLabel());
            s.aoiTop = i1*l;

            i0 = s.aoiHeight/l;
            i1 = sendAndQuery(p, 0x0020, i0, ni_aoiHeight.getLabel());
            s.aoiHeight = i1*l;
        }
    }

    if (o == null  ||  s.expControl != o.expControl)
    {   switch (s.expControl)
        {   case 'o': i0 = 0; break;
            case 'w': i0 = 1; break;
            case 'p': i0 = 2; break;
            default: i0 = 0;
        }
        i1 = sendAndQuery(p, 0x0040, i0, lst_expControl.getLabel());
        switch (i1)
        {   case 0: s.expControl = 'o'; break;
            case 1: s.expControl = 'w'; break;
            case 2: s.expControl = 'p'; break;
        }
    }
    // This block also reruns when AEC changes, which writes exposure again.
    if (o == null  ||  s.aec != o.aec  ||  s.expControl != o.expControl
     ||  s.expLong != o.expLong  ||  s.exposure != o.exposure)
    {   i0 = s.expLong;
        i1 = sendAndQuery(p, 0x0048, i0, lst_expLong.getLabel());
        s.expLong = i1;

        if (s.expLong != 0)
        {   i0 = IntX.round(1000*s.exposure);
            i1 = sendAndQuery(p, 0x004C, i0, ni_exposure.getLabel());
            s.exposure = i1/1000d;
        }
        // When both writes run, the value read back here overwrites the one from the long-exposure
        // write.
        if (s.expControl == 'p')
        {   i0 = IntX.round(1000*s.exposure);
            i1 = sendAndQuery(p, 0x0044, i0, ni_exposure.getLabel());
            s.exposure = i1/1000d;
        }
    }

    if (o == null  ||  s.frameTime != o.frameTime  ||  s.frameTimeCtrl != o.frameTimeCtrl)
    {   i0 = s.frameTimeCtrl;
        i1 = sendAndQuery(p, 0x0048, i0, on_frameTimeCtrl.getLabel());
        s.frameTimeCtrl = i1;

        if (s.frameTimeCtrl != 0)
        {   i0 = IntX.round(1000*s.frameTime);
            i1 = sendAndQuery(p, 0x004C, i0, ni_frameTime.getLabel());
            s.frameTime = i1/1000d;
        }
    }

    if (o == null  ||  s.enableFFC != o.enableFFC)
    {   i0 = s.enableFFC;
        i1 = sendAndQuery(p, 0x0124, i0, lst_enableFFC.getLabel());
        s.enableFFC = i1;
    }
    if (o == null  ||  s.enableHPC != o.enableHPC  ||  s.hpcThreshold != o.hpcThreshold)
    {   i0 = s.enableHPC;
        i1 = sendAndQuery(p, 0x011C, i0, lst_enableHPC.getLabel());
        s.enableHPC = i1;

        i0 = s.hpcThreshold;
        i1 = sendAndQuery(p, 0x0120, i0, ni_hpcThreshold.getLabel());
        s.hpcThreshold = i1;
    }
    if (o == null  ||  s.lutN != o.lutN  ||  s.enableLUT != o.enableLUT)
    {   i0 = s.enableLUT == 0? 0 : s.lutN + 1;
        i1 = sendAndQuery(p, 0x0114, i0, lst_lutN.getLabel());
        s.enableLUT = (i1 == 0)? 0 : 1;
        if (i1 > 0)  s.lutN = i1 - 1;
    }

    if (o == null  ||  s.trigInput != o.trigInput  ||  s.trigEdge != o.trigEdge
     ||  s.trigBounce != o.trigBounceD  ||  s.trigGlitch != o.trigGlitch
     ||  s.trigStrobeEnable != o.trigStrobeEnable)
    {   i0 = 0;
        // The input pairs map to codes 0..3, where 0 means no trigger input. An unlisted pair is
        // treated as 0.
        if (s.trigInput == IntX.CC('f', 'f')) i0=0;
        if (s.trigInput == IntX.CC('x', 'x')) i0=1;
        if (s.trigInput == IntX.CC('p', 'x')) i0=2;
        if (s.trigInput == IntX.CC('c', 'x')) i0=3;

        // Switching off writes 0 and takes the read-back as the code, so a nonzero answer
        // continues into the enabling path.
        if (i0 == 0)
        {   i1 = sendAndQuery(p, 0x0500, 0, lst_trigInput.getLabel());
            i0 = i1;
        }
        // The trigger is enabled before the source is chosen. If the camera refuses to enable it,
        // the input is recorded as off and no source is written.
        if (i0 != 0)
        {   i1 = sendAndQuery(p, 0x0500, 1, lst_trigInput.getLabel());
            if (i1 == 0)
                i0 = 0;
            else
            {   i1 = sendAndQuery(p, 0x0504, i0, lst_trigInput.getLabel());
                i0 = i1;
            }
        }
        switch (i0)
        {   case 0: s.trigInput = IntX.CC('f', 'f'); break;
            case 1: s.trigInput = IntX.CC('x', 'x'); break;
            case 2: s.trigInput = IntX.CC('p', 'x'); break;
            case 3: s.trigInput = IntX.CC('c', 'x'); break;
        }

        // '+' is sent as 0 and anything else as 1, the reverse of the output polarity encoding
        // further down.
        i0 = s.trigEdge == '+'? 0 : 1;
        i1 = sendAndQuery(p, 0x0508, i0, lst_trigEdge.getLabel());
        s.trigEdge = i1 == 0? '+' : '-';

        i0 = IntX.round(1000*s.trigBounceD);
        i1 = sendAndQuery(p, 0x050C, i0, ni_trigBounce.getLabel());
        s.trigBounceD = i1/1000d;

        i0 = IntX.round(1000*s.trigGlitch);
        i1 = sendAndQuery(p, 0x0510, i0, ni_trigGlitch.getLabel());
        s.trigGlitch = i1/1000d;

        i0 = s.trigOverlap;
        i1 = sendAndQuery(p, 0x0514, i0, lst_trigOverlap.getLabel());
        s.trigOverlap = i1;

        // An unlisted mode is sent as code 0. A read-back other than 0 or 1 leaves trigMode
        // unchanged.
        switch (s.trigMode)
        {   case 's': i0 = 0; break;
            case 'f': i0 = 1; break;
            default: i0 = 0;
        }
        i1 = sendAndQuery(p, 0x0518, i0, lst_trigMode.getLabel());
        switch (i1)
        {   case 0: s.trigMode='s'; break;
            case 1: s.trigMode='f'; break;
        }

        i0 = s.trigStrobeEnable;
        i1 = sendAndQuery(p, 0x0524, i0, lst_trigStrobeEnable.getLabel());
        s.trigStrobeEnable = i1;
    }

    if (o == null  ||  s.trigExpDelay != o.trigExpDelay)
    {   i0 = IntX.round(1000*s.trigExpDelay);
        i1 = sendAndQuery(p, 0x0520, i0, ni_trigExpDelay.getLabel());
        s.trigExpDelay = i1/1000d;
    }
    if (o == null  ||  s.trigFrames != o.trigFrames)
    {   i0 = s.trigFrames;
        i1 = sendAndQuery(p, 0x051C, i0, ni_trigFrames.getLabel());
        s.trigFrames = i1;
    }
    if (o == null  ||  s.trigStrobeDelay != o.trigStrobeDelay)
    {   i0 = IntX.round(1000*s.trigStrobeDelay);
        i1 = sendAndQuery(p, 0x0528, i0, ni_trigStrobeDelay.getLabel());
        s.trigStrobeDelay = i1/1000d;
    }

    if (o == null  ||  s.out1Polarity != o.out1Polarity  ||  s.out1Mapping != o.out1Mapping
     ||  s.out2Polarity != o.out2Polarity  ||  s.out2Mapping != o.out2Mapping
     ||  s.useOut1Polarity != o.useOut1Polarity  ||  s.useOut2Polarity != o.useOut2Polarity
     ||  s.useOut1Mapping != o.useOut1Mapping  ||  s.useOut2Mapping != o.useOut2Mapping)
    {   if (s.useOut1Polarity != 0)
        {   i0 = s.out1Polarity == '+'? 1 : 0;
            i1 = sendAndQuery(p, 0x0558, i0, lst_out1Polarity.getLabel());
            s.out1Polarity = i1 == 1? '+' : '-';
        }
        if (s.useOut2Polarity != 0)
        {   i0 = s.out2Polarity == '+'? 1 : 0;
            i1 = sendAndQuery(p, 0x0560, i0, lst_out2Polarity.getLabel());
            s.out2Polarity = i1 == 1? '+' : '-';
        }
        if (s.useOut1Mapping != 0)
        {   i0 = s.out1Mapping;
            i1 = sendAndQuery(p, 0x055C, i0, lst_out1Mapping.getLabel());
            s.out1Mapping = i1;
        }
        if (s.useOut2Mapping != 0)
        {   i0 = s.out2Mapping;
            i1 = sendAndQuery(p, 0x0564, i0, lst_out2Mapping.getLabel());
            s.out2Mapping = i1;
        }
    }

    if (o == null  ||  s.strobe1Select != o.strobe1Select  ||  s.strobe2Select != o.strobe2Select
     ||  s.strobe1Position != o.strobe1Position  ||  s.strobe2Position != o.strobe2Position
     ||  s.strobeDuration != o.strobeDuration  ||  s.strobe2Duration != o.strobe2Duration
     ||  s.useStrobe1Select != o.useStrobe1Select  ||  s.useStrobe2Select != o.useStrobe2Select
     ||  s.useStrobe1Position != o.useStrobe1Position  ||  s.useStrobe2Position != o.useStrobe2Position
     ||  s.useStrobeDuration != o.useStrobeDuration  ||  s.useStrobe2Duration != o.useStrobe2Duration)
    {   if (s.useStrobe1Select != 0)
        {   i0 = s.strobe1Select;
            i1 = sendAndQuery(p, 0x052C, i0, lst_strobe1Select.getLabel());
            s.strobe1Select = i1;
        }
        if (s.useStrobe2Select != 0)
        {   i0 = s.strobe2Select;
            i1 = sendAndQuery(p, 0x0538, i0, lst_strobe2Select.getLabel());
            s.strobe2Select = i1;
        }

        if (s.useStrobe1Position != 0)
        {   i0 = IntX.round(1000*s.strobe1Position);
            i1 = sendAndQuery(p, 0x0534, i0, ni_strobe1Position.getLabel());
            s.strobe1Position = i1/1000d;
        }
        if (s.useStrobe2Position != 0)
        {   i0 = IntX.round(1000*s.strobe2Position);
            i1 = sendAndQuery(p, 0x0540, i0, ni_strobe2Position.getLabel());
            s.strobe2Position = i1/1000d;
        }
        if (s.useStrobeDuration != 0)
        {   i0 = IntX.round(1000*s.strobeDuration);
            i1 = sendAndQuery(p, 0x0530, i0, ni_strobeDuration.getLabel());
            s.strobeDuration = i1/1000d;
        }
        if (s.useStrobe2Duration != 0)
        {   i0 = IntX.round(1000*s.strobe2Duration);
            i1 = sendAndQuery(p, 0x053C, i0, ni_strobe2Duration.getLabel());
            s.strobe2Duration = i1/1000d;
        }
    }

    if ((o == null  ||  s.wbBalance != o.wbBalance  ||  s.wbRed != o.wbRed
      ||  s.wbBlu != o.wbBlu  ||  s.wbGrn != o.wbGrn)
    &&  isColor)
    {   i0 = s.wbBalance;
        i1 = sendAndQuery(p, 0x0200, i0, lst_wbBalance.getLabel());
        s.wbBalance = i1;

        // The three channel gains are written only when the camera reports balance mode 3 after
        // the mode write.
        if (s.wbBalance == 3)
        {   i0 = s.wbRed;
            i1 = sendAndQuery(p, 0x0204, i0, ni_wbRed.getLabel());
            s.wbRed = i1;

            i0 = s.wbGrn;
            i1 = sendAndQuery(p, 0x0208, i0, ni_wbGrn.getLabel());
            s.wbGrn = i1;

            i0 = s.wbBlu;
            i1 = sendAndQuery(p, 0x020C, i0, ni_wbBlu.getLabel());
            s.wbBlu = i1;
        }
    }

    // The settings handled by the base class are uploaded after the camera-specific ones, with the
    // same state pair.
    return super.camUploadState(p, s, o);
}

}
