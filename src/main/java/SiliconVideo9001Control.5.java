import java.io.OutputStream;

class SiliconVideo9001Control extends CameraControlRS232 {

  MuiTextAreaInput txt_clConfig;

  //to set the constraints
  MuiNumInput ni_pixelClkFreq, ni_exposure, ni_framePeriod1, ni_framePeriod2;
  MuiNumInput ni_hBlank, ni_vBlank, ni_strobePeriod;
  MuiOnInput on_microExposure, on_macroExposure, on_expMult50, on_expMult60, on_perMult50, on_perMult60, on_frameRateMax, on_subbinning;
  MuiOnInput on_colorGain;
  MuiNumInput ni_aoiWidth, ni_aoiLeft, ni_aoiHeight;
  MuiListInput lst_subsample, lst_videoMode;
  MuiNumInput ni_anagaingang;

  // define controls that might be model specific to be false by default
  boolean isXX9M001 = false, isXX9T001 = false, isSV9P001 = false, isXX9P001 = false,
          isSV9N001 = false, isMT9N001 = false, isXX9N001 = false,
          isSV9J001 = false, isXX9J001 = false, isSV9F002 = false, isXX9F002 = false;

  // list of the selectable anagainrgb values
  double[] anagainrgblist = new double[48];

  //============================= to manage serial interface =============================
  SerialControl rs232;

  /**
   * Computes the exposure limits {min, max} into the first array and the frame period limits {min, max}
   * into the second array, depending on the sensor model.
   */
  private void getExposureLimits(SiliconVideo9001State state, double[] maxExposure, double[] minExposure) {

    if (isXX9M001) {
      double t_line = infoLinePeriod(state) / 1000.;
      // the frame period limits with minimal and maximal blanking
      SiliconVideo9001State dummyState = (SiliconVideo9001State) state.clone();
      dummyState.hBlank = state.MINHBLANK;
      dummyState.vBlank = state.MINVBLANK;
      // Here minExposure holds the frame period limits, so index 0 is the period at minimal
      // blanking and index 1 at maximal blanking.
      minExposure[0] = 1000. / infoFrameRate(dummyState);
      dummyState.hBlank = state.MAXHBLANK;
      dummyState.vBlank = state.MAXVBLANK;
      minExposure[1] = 1000. / infoFrameRate(dummyState);
      // the exposure limits
      maxExposure[0] = 1. * t_line; // offset
      if (state.microExposure != 0)
        maxExposure[0] = 4 / (state.pixelClkFreq * 1000); // 4 pixel clock cycles
      // The column subsample factor sits in the low byte of subsample, and the row factor in bits
      // 8 to 15.
      int subsample = (state.subsample >> 0) & 0xFF;
      if (subsample == 1)
        maxExposure[1] = (state.aoiHeight + state.vBlank) * t_line + 180 / (state.pixelClkFreq * 1000); // idle time
      else
        maxExposure[1] =
           ((state.aoiHeight + subsample) / (2 * subsample) * 2 + state.vBlank) * t_line + 180 / (state.pixelClkFreq * 1000);
      if (state.macroExposure != 0) {
        dummyState.hBlank = state.MAXHBLANK;
        double t_maxline = infoLinePeriod(dummyState) / 1000.;
        maxExposure[1] = state.MAXINTEG * t_maxline;
      }
    }

    // for XX9T001 and XX9P001
    if (isXX9T001 | isXX9P001) {
      double t_line = infoLinePeriod(state) / 1000.;
      // the frame period limits with maximal and minimal blanking
      SiliconVideo9001State dummyState = (SiliconVideo9001State) state.clone();
      dummyState.hBlank = state.MAXHBLANK;
      dummyState.vBlank = state.MAXVBLANK;
      minExposure[1] = 1000. / infoFrameRate(dummyState);
      dummyState.hBlank = state.MINHBLANK;
      dummyState.vBlank = state.MINVBLANK;
      minExposure[0] = 1000. / infoFrameRate(dummyState);
      // the exposure limits
      maxExposure[0] = 1 * t_line; // offset
      if (state.microExposure != 0)
        maxExposure[0] = 1. / (state.pixelClkFreq * 1000);
      int subsample = (state.subsample >> 0) & 0xFF;
      if (subsample == 1)
        maxExposure[1] = (state.aoiHeight + state.vBlank) * t_line;
      else
        maxExposure[1] = (state.aoiHeight / subsample + state.vBlank) * t_line;
      if (state.macroExposure != 0) {
        if (isXX9T001)
          maxExposure[1] = 1048575 * t_line;
        if (isXX9P001 | isXX9N001 | isXX9J001 | isXX9F002)
          if (isSV9P001 | isSV9N001 | isSV9J001 | isSV9F002)
            maxExposure[1] = 65535 * t_line;
          else
            maxExposure[1] = 1048575 * t_line;
      }
    }

    // for XX9N001, XX9J001 and XX9F002
    if (isXX9N001 | isXX9J001 | isXX9F002) {
      double t_line = infoLinePeriod(state) / 1000.;
      // the frame period limits with maximal and minimal line and frame length
      SiliconVideo9001State dummyState = (SiliconVideo9001State) state.clone();
      dummyState.hBlank = state.MAXHBLANK;
      dummyState.vBlank = state.MAXVBLANK;
      minExposure[1] = 1000. / infoFrameRate(dummyState);
      dummyState.hBlank = min9NJF001LineLength(state);
      dummyState.vBlank = min9NJF001FrameLength(state);
      minExposure[0] = 1000. / infoFrameRate(dummyState);
      // the exposure limits
      maxExposure[0] = 1 * t_line; // offset
      maxExposure[1] = 1000. / infoFrameRate(state); // max exposure has to fit inside the frame
      // and must not exceed the maximal frame period
      maxExposure[1] = Math.min(maxExposure[1], minExposure[1]);
      if (state.macroExposure != 0)
        maxExposure[1] = 65535 * t_line;
      // add the minimal fine integration time
      if (isXX9J001 || isXX9N001) {
        // The minimal fine integration time, in pixel clock cycles, is added to both exposure
        // bounds.
        double delay = fineIntegrationTimeMin(state) / (vt_pix_clk(state) * 1000);
        maxExposure[0] += delay;
        maxExposure[1] += delay;
        if (state.microExposure != 0)
          maxExposure[0] = delay;
      }
      // video mode 20 has its own exposure limits
      if (state.videoMode == 20) {
        int clippingDelay = 512;
        // 65383 * 512 = 33476096, which still fits in an int.
        maxExposure[1] = 65383 * clippingDelay / (vt_pix_clk(state) * 1000);
        maxExposure[0] = 2 * clippingDelay / (vt_pix_clk(state) * 1000);
      }
    }

  }

  @Override
  protected void setMuiConstraints(Object source, CameraState cs) {
    SiliconVideo9001State state = (SiliconVideo9001State) cs;

    // to set the gain in a gang in case independent color gain is not set
    if (source == null || source == on_colorGain) {
      // With independent colour gain off, the gang's upper limit is lowered by how far the highest
      // rgb gain exceeds the gang gain. This keeps every channel within the last entry of the
      // 48-entry list.
      double anagain_maxdB = MathX.max(state.anagainrgb) - state.anagaingang;
      ni_anagaingang.setConstraints(new MoiConstraintDbl(anagainrgblist[0],
         anagainrgblist[anagainrgblist.length - 1] - (state.enableColorGain == 0 ? anagain_maxdB : 0), 'i',
         anagainrgblist.length));
    }

    // exposure steps follow the exposure multiple
    if (source == null || source.equals(on_expMult50) || source.equals(on_expMult60)) {
      if (state.expMult != 0) {
        if (!(ni_exposure.getIncDec() instanceof MoiIncDecDblTime))
          ni_exposure.setIncDec(new MoiIncDecDblTime(1000. / (2 * state.expMult)));
      } else {
        if (ni_exposure.getIncDec() instanceof MoiIncDecDblTime)
          ni_exposure.setIncDec(new MoiIncDecDbl(1.));
      }
    }

    // for the constraints on exposure and framePeriod
    if (source == null || source.equals(on_expMult50) || source.equals(on_expMult60) || source.equals(ni_exposure)
       || source.equals(on_perMult60) || source.equals(on_perMult50) || source.equals(lst_videoMode)
       || source.equals(ni_hBlank) || source.equals(ni_vBlank) || source.equals(on_microExposure) || source
       .equals(on_macroExposure) || source.equals(ni_pixelClkFreq) || source.equals(ni_framePeriod1) || source
       .equals(ni_framePeriod2) || source.equals(on_frameRateMax) || source.equals(lst_subsample) || source
       .equals(on_subbinning) || source.equals(ni_aoiWidth) || source.equals(ni_aoiHeight)) {

      // minExposure holds the frame period limits, maxExposure the exposure limits
      double[] minExposure = { 0, 0 };
      double[] maxExposure = { 0, 0 };
      getExposureLimits(state, maxExposure, minExposure);

      // Frame Period
      if (state.frameRateMax != 0 && state.videoMode == 99)
        minExposure[1] = minExposure[0];
      ni_framePeriod1.setConstraintsAndFix(new MoiConstraintDblTime(minExposure[0], minExposure[1], 'i', 3999));
      ni_framePeriod2.setConstraintsAndFix(new MoiConstraintDblTime(minExposure[0], minExposure[1], 'i', 3999));
      // The stored frame period is clamped into [min, max] so that it matches the constraint just
      // set.
      state.framePeriod = Math.min(minExposure[1], Math.max(minExposure[0], state.framePeriod));

      // the period multiple raises the minimal exposure
      if (state.perMult != 0) {
        // perMult 50 gives 10 ms. This raises the lower exposure bound only when that value lies
        // inside the current exposure range.
        double per1_ms = 1000. / (2 * state.perMult);
        if (maxExposure[0] < per1_ms && per1_ms <= maxExposure[1])
          maxExposure[0] = per1_ms;
      }

      // Exposure
      if (state.macroExposure == 0)
        ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(maxExposure[0], maxExposure[1]));
      else
        ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(maxExposure[0], maxExposure[1], 'g'));
      // Clamps the stored exposure to the limits just applied to the control.
      state.exposure = Math.min(maxExposure[1], Math.max(maxExposure[0], state.exposure));

      ni_exposure.getScrollPot().setTicksHeuristic(maxExposure[0], maxExposure[1], 0, ni_exposure.getSuffixForPot(),
         ni_exposure.getStr(), ni_exposure.getConstraints(),
         state.expMult == 0 ? 0 : 1000. / (2 * state.expMult),
         0, 2);

    }

    // aoi constraints from the subsampling
    if (source == null || source.equals(lst_subsample)) {
      int subsampleColumn = (state.subsample >> 0) & 0xFF;
      int subsampleRow = (state.subsample >> 8) & 0xFF;

      if (isSV9N001 | isMT9N001 | isXX9J001 | isXX9F002) {
        // These models double the column factor before it is used as the height modulus.
        subsampleColumn = subsampleColumn * 2;
      }

      ni_aoiWidth.setConstraints(
         new MoiConstraintLongMod(state.MINWIDTH, state.MAXWIDTH, Math.max(subsampleRow, state.MODWIDTH)));
      ni_aoiWidth.setIncDec(new MoiIncDecLong(Math.max(subsampleRow, state.MODWIDTH)));

      ni_aoiHeight.setConstraints(
         new MoiConstraintLongMod(state.MINHEIGHT, state.MAXHEIGHT, Math.max(subsampleColumn, state.MODHEIGHT)));
      ni_aoiHeight.setIncDec(new MoiIncDecLong(Math.max(subsampleColumn, state.MODHEIGHT)));
    }

    // for XX9T001 and XX9P001
    if (isXX9T001 && (source == null || source.equals(lst_subsample) || source.equals(on_subbinning))) {
      // The left offset must be a multiple of both MODWIDTH and the register-derived group; lcm(8,
      // 3) gives steps of 24.
      int offsetLCM = IntX.lcm(state.MODWIDTH, (code9T001Reg23(state) >> 4) + 1);
      ni_aoiLeft.setConstraints(new MoiConstraintLongMod(0, state.MAXWIDTH - offsetLCM, offsetLCM));
      ni_aoiLeft.setIncDec(new MoiIncDecLong(offsetLCM));
    }
    if (isXX9P001 && (source == null || source.equals(lst_subsample) || source.equals(on_subbinning))) {
      int subsample = code9P001Reg23(state);
      // Bits 4 and 5 give 0 to 3, so the offset and width step is 4, 8, 12 or 16.
      subsample = (subsample >> 4) & 3;
      subsample = (subsample + 1) * 4;
      int offsetLCM = subsample;
      ni_aoiLeft.setConstraints(new MoiConstraintLongMod(0, state.MAXWIDTH - offsetLCM, offsetLCM));
      ni_aoiLeft.setIncDec(new MoiIncDecLong(offsetLCM));
      ni_aoiWidth.setConstraints(new MoiConstraintLongMod(offsetLCM, state.MAXWIDTH, offsetLCM));
      ni_aoiWidth.setIncDec(new MoiIncDecLong(offsetLCM));
    }

    // for XX9N001, XX9J001 and XX9F002
    if (isXX9N001 | isXX9J001 | isXX9F002 && (source == null || source.equals(lst_subsample)
       || source.equals(on_subbinning))) {
      int subsampleRow = (state.subsample >> 8) & 0xFF;
      // For example, MODWIDTH 8 with row factor 3 gives lcm(8, 6) = 24.
      int offsetLCM = IntX.lcm(state.MODWIDTH, 2 * subsampleRow);
      // XX9F002 uses a group of 16 for subsample 4
      if(isXX9F002 && subsampleRow == 4)
        offsetLCM = 16;
      ni_aoiLeft.setConstraints(new MoiConstraintLongMod(0, state.MAXWIDTH - offsetLCM, offsetLCM));
      ni_aoiLeft.setIncDec(new MoiIncDecLong(offsetLCM));
      ni_aoiWidth.setConstraints(new MoiConstraintLongMod(offsetLCM, state.MAXWIDTH, offsetLCM));
      ni_aoiWidth.setIncDec(new MoiIncDecLong(offsetLCM));
    }

    // strobe period limits depend on the sensor clock
    if ((source == null || source == ni_pixelClkFreq) && ni_strobePeriod != null) {
      if (isXX9N001 | isXX9J001) {
        // The strobe period range is 256 to 261632 cycles of clk_op, and the stored value is
        // clamped to the same range.
        ni_strobePeriod.setConstraintsAndFix(new MoiConstraintDblTime(256. / (clk_op(state) * 1000.),
           (261632. / (clk_op(state) * 1000.))));
        state.strobePeriod =
           (Math.min(261632. / (clk_op(state) * 1000.), Math.max(256. / (clk_op(state) * 1000.), state.strobePeriod)));
      }
      if (isXX9F002) {
        // For this model the range is 16 to 1048544 cycles of vt_sys_clk.
        ni_strobePeriod.setConstraintsAndFix(new MoiConstraintDblTime(16. / (vt_sys_clk(state) * 1000.),
           (1048544. / (vt_sys_clk(state) * 1000.))));
        state.strobePeriod =
           (Math.min(1048544. / (vt_sys_clk(state) * 1000.), Math.max(16. / (vt_sys_clk(state) * 1000.), state.strobePeriod)));
      }
    }

    // show the resulting configuration text
    if (txt_clConfig != null)
      txt_clConfig.updateVar(buildConfigText(state));
    // The base class is called last, so it sees the state after all the clamping above.
    super.setMuiConstraints(source, state);
  }

  // the max rgb gain of the 4 fields
  private double gainmax(SiliconVideo9001State state) {
    return Math.max(state.anagainrgb[0],
       Math.max(state.anagainrgb[1], Math.max(state.anagainrgb[2], state.anagainrgb[3])));
  }

  // the min rgb gain of the 4 fields
  private double gainmin(SiliconVideo9001State state) {
    return Math.min(state.anagainrgb[0],
       Math.min(state.anagainrgb[1], Math.min(state.anagainrgb[2], state.anagainrgb[3])));
  }

  //======================== for querying values========================

  protected double querySensorTemp(SiliconVideo9001State state) throws SerialControlException {
    double result = 0;

    // trigger a temperature conversion and poll for the result for up to 250 ms
    int k = 0xE0;
    // 0x30B4 is read first so that only the added bits are toggled, and its prior value can be
    // written back at the end.
    int pll_ctrl1 = querySensor(0x30B4);
    send(null, 0x3EDE, (short) (k | 0x4000));
    rs232.sleep(5);
    send(null, 0x30B4, (short) (pll_ctrl1 | 1));
    send(null, 0x30B4, (short) (pll_ctrl1 | 1 | 0x20));
    send(null, 0x30B4, (short) (pll_ctrl1 | 1));
    send(null, 0x30B4, (short) (pll_ctrl1 | 1 | 0x10));
    long t0 = System.currentTimeMillis();
    // Polls for up to 250 ms; if every read stays 0, the method returns 0.
    while (t0 + 250 > System.currentTimeMillis()) {
      rs232.sleep(1);
      int temper = querySensor(0x30B2);
      if (temper != 0) {
        // A raw reading of 400 gives (400 - 331.92) / 1.2261 ≈ 55.5; a zero reading is treated as
        // "not ready yet".
        result = (temper - 331.92) / 1.2261;
        break;
      }
    }
    // Both registers are restored in the reverse order of setting, whether or not a reading
    // arrived.
    send(null, 0x30B4, (short) pll_ctrl1);
    send(null, 0x3EDE, (short) k);
    return (result);
  }

  @Override // to query the temperature
  protected void camStatus(OutputStream os, CameraState cs, int t) throws SerialControlException {
    SiliconVideo9001State camCon = (SiliconVideo9001State) cs;
    // The sensor is queried only for status type 0.
    if (t == 0)
      camCon.sensorTemp = querySensorTemp(camCon);
  }

}
