import java.io.OutputStream;

/**
 * Each list or numeric input supplies the label passed with its register in sendAndQuery; the
 * flags below decide which registers are written at all.
 */
class ImperxBobcatControl extends CameraControlRS232 {
  MuiListInput lst_testPattern, lst_bitDepth, lst_clMode, lst_bitShift,
      lst_negative, lst_binning, lst_expControl, lst_expLong,
      lst_trigInput, lst_trigEdge, lst_trigOverlap,
      lst_trigMode, lst_trigStrobeEnable, lst_tapBalance, lst_enableBLC,
      lst_aec, lst_agc, lst_axcLumiType, lst_framerateCtrl,
      lst_enableLUT, lst_enableHPC, lst_enableFFC, lst_enableVSC, lst_mirror;
  MuiNumInput ni_exposure,ni_trigBounce, ni_trigGlitch, ni_trigFrames, ni_trigExpDelay, ni_trigStrobeDelay,
      ni_digitalGain, ni_digitalOffset, ni_analogGain0, ni_analogGain1,
      ni_analogGain2, ni_analogGain3, ni_analogOffset0, ni_analogOffset1,
      ni_analogOffset2, ni_analogOffset3, ni_agcMaxGain, ni_agcMinGain,
          ni_aecMaxExp, ni_aecMinExp, ni_axcLumi, ni_aoiTop, ni_aoiLeft,
     ni_aoiHeight,ni_aoiWidth, ni_hpcThreshold;

  boolean isTiger = false;
  boolean has2Tap = false;
  boolean has4Tap = false;

  /**
   * Writes only fields that differ from oldst, or every field when oldst is null, and stores each
   * reply back into newst so it holds the values the camera accepted.
   */
  protected int camUploadStateTiger(OutputStream os, CameraState newst,
                                    CameraState oldst) throws SerialControlException {
    ImperxBobcatState n = (ImperxBobcatState) newst;
    ImperxBobcatState o = (ImperxBobcatState) oldst;

    /*** Auto Control ***/
    if ((o == null) || (n.agc != o.agc))
      n.agc = sendAndQuery(os, 340, n.agc, lst_agc.getLabel());

    if ((o == null) || (n.agcMaxGain != o.agcMaxGain)
        || (n.agcMinGain != o.agcMinGain)) {
      // Gains travel as integer steps of 0.0351, e.g. 3.51 is sent as 100. Max and min are both
      // resent whenever either one changes.
      n.agcMaxGain = 0.0351 * sendAndQuery(os, 352, IntX.round(n.agcMaxGain / .0351),
          ni_agcMaxGain.getLabel());
      n.agcMinGain = 0.0351 * sendAndQuery(os, 396, IntX.round(n.agcMinGain / .0351),
          ni_agcMinGain.getLabel());
    }

    if ((o == null) || (n.aec != o.aec))
      n.aec = sendAndQuery(os, 336, n.aec, lst_aec.getLabel());

    if ((o == null) || (n.aecMaxExp != o.aecMaxExp)
        || (n.aecMinExp != o.aecMinExp)) {
      // Times travel in thousandths, e.g. 1.5 is sent as 1500 and the reply is divided by 1000.
      n.aecMaxExp = sendAndQuery(os, 1456, IntX.round(n.aecMaxExp * 1000.0),
          ni_aecMaxExp.getLabel()) / 1000.0;
      n.aecMinExp = sendAndQuery(os, 1480, IntX.round(n.aecMinExp * 1000.0),
          ni_aecMinExp.getLabel()) / 1000.0;
    }

    if ((o == null) || (n.axcLumiType != o.axcLumiType))
      n.axcLumiType = sendAndQuery(os, 380, n.axcLumiType, lst_axcLumiType.getLabel());

    if ((o == null) || (n.axcLumi != o.axcLumi))
      n.axcLumi = sendAndQuery(os, 344, n.axcLumi, ni_axcLumi.getLabel());

    /*** Pre-processing ***/
    if ((o == null) || (n.tapBalance != o.tapBalance))
      n.tapBalance = sendAndQuery(os, 272, n.tapBalance, lst_tapBalance.getLabel());

    if ((o == null) || (n.enableBLC != o.enableBLC))
      n.enableBLC = sendAndQuery(os, 276, n.enableBLC, lst_enableBLC.getLabel());

    if ((o == null) || (n.framerateCtrl != o.framerateCtrl))
      n.framerateCtrl = sendAndQuery(os, 512, n.framerateCtrl, lst_framerateCtrl.getLabel());

    /*** Gain ***/
    if ((o == null) || (n.agc != o.agc) ||
        (n.analogGain[0] != o.analogGain[0])
        || (n.analogGain[1] != o.analogGain[1])
        || (n.analogGain[2] != o.analogGain[2])
        || (n.analogGain[3] != o.analogGain[3])
        || (n.analogGainGang != o.analogGainGang)) {
      // Manual analog gains are written only while agc is 0. The agc change in the condition makes
      // turning agc off resend them.
      if (n.agc == 0) {
        n.analogGain[0] = sendAndQuery(os, 4, IntX.round(n.analogGain[0] / 0.0351),
            ni_analogGain0.getLabel()) * 0.0351;
        // Channel 0 is always written; channel 1 needs two or four taps, and channels 2 and 3 need
        // four.
        if (has2Tap || has4Tap)
          n.analogGain[1] = sendAndQuery(os, 20, IntX.round(n.analogGain[1] / 0.0351),
              ni_analogGain1.getLabel()) * 0.0351;
        if (has4Tap) {
          n.analogGain[2] = sendAndQuery(os, 36, IntX.round(n.analogGain[2] / 0.0351),
              ni_analogGain2.getLabel()) * 0.0351;
          n.analogGain[3] = sendAndQuery(os, 52, IntX.round(n.analogGain[3] / 0.0351),
              ni_analogGain3.getLabel()) * 0.0351;
        }
      }
    }

    if ((o == null) || (n.agc != o.agc) ||
        (n.analogOffset[0] != o.analogOffset[0])
        || (n.analogOffset[1] != o.analogOffset[1])
        || (n.analogOffset[2] != o.analogOffset[2])
        || (n.analogOffset[3] != o.analogOffset[3])
        || (n.analogOffsetGang != o.analogOffsetGang)) {
      n.analogOffset[0] = sendAndQuery(os, 8, n.analogOffset[0], ni_analogOffset0.getLabel());
      if (has2Tap || has4Tap)
        n.analogOffset[1] = sendAndQuery(os, 24, n.analogOffset[1], ni_analogOffset1.getLabel());
      if (has4Tap) {
        n.analogOffset[2] = sendAndQuery(os, 40, n.analogOffset[2], ni_analogOffset2.getLabel());
        n.analogOffset[3] = sendAndQuery(os, 56, n.analogOffset[3], ni_analogOffset3.getLabel());
      }
    }

    if ((o == null) || (n.digitalGain != o.digitalGain))
      n.digitalGain = (0 + sendAndQuery(os, 384, IntX.round((n.digitalGain - 0) * 1000.0),
          ni_digitalGain.getLabel()) / 1000.0);

    if ((o == null) || (n.digitalOffset != o.digitalOffset))
      n.digitalOffset = sendAndQuery(os, 388, n.digitalOffset + 511,
          ni_digitalOffset.getLabel()) - 511;

    if ((o == null) || (n.bitShift != o.bitShift))
      n.bitShift = sendAndQuery(os, 260, n.bitShift, lst_bitShift.getLabel());

    if ((o == null) || (n.negative != o.negative))
      n.negative = sendAndQuery(os, 392, n.negative, lst_negative.getLabel());

    if ((o == null) || (n.mirror != o.mirror)) {
      int enable = 0;
      // Any mirror code other than this one sends 0. A reply other than 0 or 1 leaves n.mirror as
      // it was.
      if (n.mirror == IntX.CC(116, 114)) enable = 1;
      enable = sendAndQuery(os, 348, enable, lst_mirror.getLabel());
      switch (enable) {
        case 0:
          n.mirror = IntX.CC(116, 108);
          break;
        case 1:
          n.mirror = IntX.CC(116, 114);
          break;
      }
    }

    /*** Data Path ***/
    if ((o == null) || (n.testPattern != o.testPattern))
      n.testPattern = sendAndQuery(os, 300, n.testPattern, lst_testPattern.getLabel());

    if ((o == null) || (n.bitDepth != o.bitDepth)) {
      int val = 0;
      // A depth other than 8, 10 or 12 sends index 0. A reply outside 0 to 2 leaves bitDepth
      // unchanged.
      switch (n.bitDepth) {
        case 8:
          val = 0;
          break;
        case 10:
          val = 1;
          break;
        case 12:
          val = 2;
          break;
      }
      val = sendAndQuery(os, 256, val, lst_bitDepth.getLabel());
      switch (val) {
        case 0:
          n.bitDepth = 8;
          break;
        case 1:
          n.bitDepth = 10;
          break;
        case 2:
          n.bitDepth = 12;
          break;
      }
    }

    // This register is written only when isTiger is set.
    if (((o == null) || (n.clMode != o.clMode)) && isTiger) {
      int val = 0;
      switch (n.clMode) {
        case 98:
          val = 0;
          break;
        case 109:
          val = 1;
          break;
        case 102:
          val = 2;
          break;
        case 100:
          val = 3;
          break;
      }
      val = sendAndQuery(os, 268, val, lst_clMode.getLabel());
      switch (val) {
        case 0:
          n.clMode = 98;
          break;
        case 1:
          n.clMode = 109;
          break;
        case 2:
          n.clMode = 102;
          break;
        case 3:
          n.clMode = 100;
          break;
      }
    }

    /*** Exposure Timing ***/
    if ((o == null) || (n.expControl != o.expControl)) {
      int val = 0;
      // Codes map to indices 0 to 3; an unlisted code sends 0, and an unlisted reply keeps the
      // current code.
      if (n.expControl == 111) val = 0;
      if (n.expControl == 119) val = 1;
      if (n.expControl == 112) val = 2;
      if (n.expControl == 120) val = 3;
      val = sendAndQuery(os, 1348, val, lst_expControl.getLabel());
      switch (val) {
        case 0:
          n.expControl = 111;
          break;
        case 1:
          n.expControl = 119;
          break;
        case 2:
          n.expControl = 112;
          break;
        case 3:
          n.expControl = 120;
          break;
      }
    }

    // Exposure is written only when expControl is 112. With expLong nonzero, it goes to 1368
    // first, and the value read back from there is then sent to 1352.
    if ((o == null) || (n.expControl != o.expControl)
        || (n.expLong != o.expLong)
        || (n.exposure != o.exposure)) {
      n.expLong = sendAndQuery(os, 1360, n.expLong, lst_expLong.getLabel());
      if (n.expControl == 112) {
        if (n.expLong != 0)
          n.exposure = sendAndQuery(os, 1368, IntX.round(n.exposure * 1000.0),
              ni_exposure.getLabel()) / 1000.0;
        n.exposure = sendAndQuery(os, 1352, IntX.round(n.exposure * 1000.0),
            ni_exposure.getLabel()) / 1000.0;
      }
    }

    /*** Correction ***/
    if ((o == null) || (n.enableFFC != o.enableFFC))
      n.enableFFC = sendAndQuery(os, 296, n.enableFFC, lst_enableFFC.getLabel());

    if ((o == null) || (n.enableVSC != o.enableVSC))
      n.enableVSC = sendAndQuery(os, 400, n.enableVSC, lst_enableVSC.getLabel());

    if ((o == null) || (n.enableHPC != o.enableHPC)
        || (n.hpcThreshold != o.hpcThreshold)) {
      n.enableHPC = sendAndQuery(os, 292, n.enableHPC, lst_enableHPC.getLabel());
      n.hpcThreshold = sendAndQuery(os, 408, n.hpcThreshold,
          ni_hpcThreshold.getLabel());
    }

    if ((o == null) || (n.lutN != o.lutN) || (n.enableLUT != o.enableLUT)) {
      // 0 means the LUT is off; otherwise the value is lutN + 1, e.g. lutN 2 is sent as 3.
      int val = sendAndQuery(os, 284, (n.enableLUT == 0) ? 0 : n.lutN + 1,
          lst_enableLUT.getLabel());
      if (val == 0)
        n.enableLUT = 0;
      else {
        n.enableLUT = 1;
        n.lutN = val - 1;
      }
    }

    /*** Binning and Region of Interest ***/
    if ((o == null) || (n.binning != o.binning)
        || (n.aoiLeft != o.aoiLeft)
        || (n.aoiTop != o.aoiTop)
        || (n.aoiWidth != o.aoiWidth)
        || (n.aoiHeight != o.aoiHeight)) {
      // binning packs x in the high byte and y in the low byte. Both are sent zero-based, e.g.
      // 0x0202 sends 1 and 1.
      int bx = n.binning >> 8;
      int by = n.binning & 0xFF;
      bx = sendAndQuery(os, 516, bx - 1, lst_binning.getLabel()) + 1;
      by = sendAndQuery(os, 1280, by - 1, lst_binning.getLabel()) + 1;
      n.binning = (bx << 8) | by;

      // ROI values are sent unscaled (scale factor fixed at 1).
      int ax = 1;
      int ay = 1;
      n.aoiLeft = ax * sendAndQuery(os, 584, n.aoiLeft / ax, ni_aoiLeft.getLabel());
      n.aoiWidth = ax * sendAndQuery(os, 552, n.aoiWidth / ax, ni_aoiWidth.getLabel());
      n.aoiTop = ay * sendAndQuery(os, 648, n.aoiTop / ay, ni_aoiTop.getLabel());
      n.aoiHeight = ay * sendAndQuery(os, 616, n.aoiHeight / ay, ni_aoiHeight.getLabel());
    }

    /*** Advanced Trigger ***/
    if ((o == null) || (n.trigInput != o.trigInput)
        || (n.trigEdge != o.trigEdge)
        || (n.trigBounceD != o.trigBounceD)
        || (n.trigGlitch != o.trigGlitch)
        || (n.trigOverlap != o.trigOverlap)
        || (n.trigMode != o.trigMode)
        || (n.trigStrobeEnable != o.trigStrobeEnable)) {
      int val = 0;
      // Input codes map to indices 0 to 3; an unlisted code is treated as index 0.
      if (n.trigInput == IntX.CC(102, 102)) val = 0;
      if (n.trigInput == IntX.CC(120, 120)) val = 1;
      if (n.trigInput == IntX.CC(112, 120)) val = 2;
      if (n.trigInput == IntX.CC(99, 120)) val = 3;
      if (val == 0)
        val = sendAndQuery(os, 1468, 0, lst_trigInput.getLabel()) ^ 1;
      else {
        // 1468 is written with 1 first. A reply of 0 selects index 0 without writing 1288.
        if (sendAndQuery(os, 1468, 1, lst_trigInput.getLabel()) == 0)
          val = 0;
        else
          val = sendAndQuery(os, 1288, val, lst_trigInput.getLabel());
      }
      switch (val) {
        case 0:
          n.trigInput = IntX.CC(102, 102);
          break;
        case 1:
          n.trigInput = IntX.CC(120, 120);
          break;
        case 2:
          n.trigInput = IntX.CC(112, 120);
          break;
        case 3:
          n.trigInput = IntX.CC(99, 120);
          break;
      }

      // 0x2B is sent as 0 and any other edge as 1. The reply is mapped back to 0x2B for 0 and to
      // 0x2D otherwise.
      n.trigEdge = sendAndQuery(os, 1292, (n.trigEdge == 0x2B) ? 0 : 1,
          lst_trigEdge.getLabel()) == 0 ? 0x2B : 0x2D;
      n.trigBounceD = sendAndQuery(os, 1296, IntX.round(n.trigBounceD * 1000.0),
          ni_trigBounce.getLabel()) / 1000.0;
      n.trigGlitch = sendAndQuery(os, 1484, IntX.round(n.trigGlitch * 1000.0),
          ni_trigGlitch.getLabel()) / 1000.0;
      n.trigOverlap = sendAndQuery(os, 1300, n.trigOverlap, lst_trigOverlap.getLabel());

      int mode = 0;
      // An unlisted mode sends 0; an unlisted reply keeps the current mode.
      if (n.trigMode == 115) mode = 0;
      if (n.trigMode == 102) mode = 1;
      if (n.trigMode == 100) mode = 2;
      mode = sendAndQuery(os, 1304, mode, lst_trigMode.getLabel());
      switch (mode) {
        case 0:
          n.trigMode = 115;
          break;
        case 1:
          n.trigMode = 102;
          break;
        case 2:
          n.trigMode = 100;
          break;
      }

      n.trigStrobeEnable = sendAndQuery(os, 1316, n.trigStrobeEnable,
          lst_trigStrobeEnable.getLabel());
    }
    // Frame count and delays are compared one by one, outside the trigger block above.
    if ((o == null) || (n.trigFrames != o.trigFrames))
      n.trigFrames = sendAndQuery(os, 1308, n.trigFrames, ni_trigFrames.getLabel());

    if ((o == null) || (n.trigExpDelay != o.trigExpDelay))
      n.trigExpDelay = sendAndQuery(os, 1320, IntX.round(n.trigExpDelay * 1000.0),
          ni_trigExpDelay.getLabel()) / 1000.0;

    if ((o == null) || (n.trigStrobeDelay != o.trigStrobeDelay))
      n.trigStrobeDelay = sendAndQuery(os, 1324, IntX.round(n.trigStrobeDelay * 1000.0),
          ni_trigStrobeDelay.getLabel()) / 1000.0;

    // The base class is called after the camera-specific registers and is given the same new and
    // old states.
    return super.camUploadState(os, n, o);
  }

}
