/*
 * Builds and shows a capture-adjust panel for one unit. The constructor restores the unit's saved
 * PIXCIDXXRadicon1024State, or starts from defaults, and creates frame-rate, binning,
 * trigger-input and exposure-mode widgets seeded from it, then lays them out in nested cards.
 * Widget events reach muiAction, which copies widget values back into adjstate through
 * getMuiInput. widgetsToCameraAndFormat encodes adjstate into the board format's PRINC flag word
 * and its prin and exsync delay counts, and formatToCameraAndWidgets decodes those same fields, so
 * bit positions in the two methods must stay in step. dispose saves a clone of adjstate into the
 * shared keeper for the next panel on that unit.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXRadicon1024Adjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {

  MuiDoxInput dox_mode;
  MuiListInput lst_binning, lst_triggerinput;
  MuiNumInput ni_trigerate, ni_framerate;
  /**
   * Holds ni_framerate under key 'f' and ni_trigerate under key 't', and is laid out in the
   * trigger box in place of either input.
   */
  MuiFlip flp_framerate;
  /**
   * Working copy of the settings for this panel; the same object is assigned to the inherited
   * captadjparms, and every method here reads or writes it.
   */
  PIXCIDXXRadicon1024State adjstate;
  MuiCard card, card0;

  public PIXCIDXXRadicon1024Adjust2(
    MuiFrame muiframe, Kpxlib kpxlib, VideoImageObj videoimageobj,
    ImageVorkerVideo imagevorker, int mode, int submodel, String title
  ) {
    super(muiframe, kpxlib, videoimageobj, imagevorker, true, mode);
    // Bit 0 of mode, or an empty keeper slot for this unit, starts from defaults; otherwise the
    // panel edits a clone, so the saved copy changes only when dispose stores a new clone.
    if (
      (mode & 1) != 0 ||
      PIXCIDXXRadicon1024Parms.keeper.adjstate[getUnitID()] == null
    ) {
      captadjparms = adjstate = new PIXCIDXXRadicon1024State();
    } else {
      captadjparms = adjstate = (PIXCIDXXRadicon1024State)
        PIXCIDXXRadicon1024Parms.keeper.adjstate[getUnitID()].clone();
    }
    MoiFrases moifrases = new MoiFrases(getClass());
    // The 0.01 to 2.7 range set here is replaced in setMuiConstraints, which lowers the floor to
    // about 0.0007 and raises the ceiling to 10.4 under 2x2 binning.
    ni_framerate = new MuiNumInput(this, moifrases, "Controlled Frame Rate",
      null, new RefDblVar(adjstate.framerate),
      new MoiConstraintDblFreq(0.01, 2.7),
      new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 786438, 262144, 262144),
      new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952);
    ni_framerate.setTip(moifrases,
      "In camera modes where the initiation " +
      "of each exposure is controlled externally (to the camera) and where " +
      "the imaging board is generating periodic exposure pulses, the period, " +
      "or rate, of the exposure pulses.");
    // Seeded from the same adjstate.framerate field as ni_framerate, and getMuiInput writes this
    // input's value back into that field too.
    ni_trigerate = new MuiNumInput(this, moifrases, "Min. Retrigger Period",
      null, new RefDblVar(adjstate.framerate),
      new MoiConstraintDblFreq(0.01, 2.7),
      new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 786528, 64, 262144),
      new MoiIncDecDbl(0.1), MuiStyle1.intWidth, -1069481952);
    ni_trigerate.setTip(moifrases,
      "The minimum period after application of one trigger" +
      " during which any additional triggers are ignored.");
    // The chosen key character, 's' or 'c', is stored as an int in trigmode; these are the values
    // the mode switch in widgetsToCameraAndFormat tests.
    dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
      -1, true, 131072);
    dox_mode.add(moifrases, "Single Shot", 's', true);
    dox_mode.add(moifrases, "Continuous", 'c', true);
    dox_mode.fixVar();
    dox_mode.setTip(moifrases,
      "In camera modes where initiation of each exposure " +
      "is controlled externally (to the camera), whether the imaging board " +
      "is to continuously generate periodic exposure pulses.");
    // Item keys 'n', '+', '-' and 'b' are the triginput values that both format methods encode and
    // decode.
    lst_triggerinput = new MuiListInput(this,
      new RefIntVar(adjstate.triginput), moifrases, "Trigger Input",
      MuiStyle1.intWidth, true, 32);
    lst_triggerinput.addItem(moifrases, "None", 'n');
    lst_triggerinput.addItem(moifrases, "Rising Edge", '+');
    lst_triggerinput.addItem(moifrases, "Falling Edge", '-');
    lst_triggerinput.addItem(moifrases, "Snap Button", "Button", 'b');
    lst_triggerinput.fixVar();
    lst_triggerinput.setTip(moifrases,
      "In camera modes where initiation of each exposure is controlled " +
      "externally (to the camera), how each single exposure is to be " +
      "triggered: By clicking Snap (no external trigger), the rising edge " +
      "of an external trigger, or the falling edge of an external trigger.");
    lst_binning = new MuiListInput(this, new RefIntVar(adjstate.binning),
      moifrases, "Binning", MuiStyle1.intWidth, true, 32);
    // Each value packs the horizontal factor in the high byte and the vertical factor in the low
    // byte, so 1x1 is 257 and 2x2 is 514; other methods compare against exactly these values.
    lst_binning.addItem(moifrases, "1 \u00D7 1", (1 << 8) | 1);
    lst_binning.addItem(moifrases, "2 \u00D7 2", (2 << 8) | 2);
    lst_binning.fixVar();
    flp_framerate = new MuiFlip();
    flp_framerate.addFlip('f', ni_framerate);
    flp_framerate.addFlip('t', ni_trigerate);
    // A null caller pulls every widget's value into adjstate before setMuiDisable reads it.
    getMuiInput(null);
    setMuiDisable(camstate);
    MuiBoxN triggerbox = new MuiBoxN(moifrases, "Trigger",
      new GridBagLayout());
    AwtX.gridBagAdd(triggerbox, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
    AwtX.gridBagAdd(triggerbox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binning);
    AwtX.gridBagAdd(triggerbox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
    AwtX.gridBagAdd(triggerbox, 0, -1, 1, 1, GridBagConstraints.EAST, dox_mode,
      MuiStyle.getScaledVerticalInsets(50));
    MuiBoxN aoibox = new MuiBoxN(moifrases, "Resolution",
      new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(aoibox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      btn_aoiall, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(aoibox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      btn_aoisub);
    card0 = new MuiCard(393216);
    card0.addCard(moifrases, "Buf", "Capt Buf", box_bufs);
    card0.addCard(moifrases, "Trig", "Capt Trig", triggerbox);
    // The inner card holds the buffer and trigger boxes, and the outer card nests it with the live
    // box under Capture, beside the saved-preset panel.
    card = new MuiCard(1310720);
    card.addCard(moifrases, "Capt", new MuiBox1(moifrases, "Capture",
      new MuiBorderPanel(null, null, card0, null, box_live)));
    card.addCard(moifrases, "Preset", pan_saved);
    swingSetLayout(new BorderLayout());
    // The title is the board name when there is no video image object, else the model name of that
    // unit's configured model.
    swingAdd("West", new MuiBox1(videoimageobj == null ?
      kpxlib.getBoardName(): kpxlib.modelName(kpxlib.getConfModel(
      videoimageobj.getUnitID()), true),
      card));
    pack();
    setVisible(true);
    super.setHooks();
  }

  public void dispose() {
    // The keeper slot receives a clone rather than adjstate itself, and the constructor of the
    // next panel for this unit starts from it.
    if (adjstate != null) {
      PIXCIDXXRadicon1024Parms.keeper.adjstate[getUnitID()] =
        (PIXCIDXXRadicon1024State)adjstate.clone();
    }
    super.dispose();
  }

  public static int getAdjustPanelType() {
    return TYPECAMERACUSTOM;
  }

  /**
   * A non-null caller refreshes framerate only from the numeric input that raised the event, while
   * binning, trigger input and mode are re-read on every call; null refreshes all of them.
   */
  void getMuiInput(Object caller) {
    if (caller == null || caller == ni_framerate) {
      adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
    }
    if (caller == null || caller == ni_trigerate) {
      adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
    }
    adjstate.binning = lst_binning.getTheVar().get();
    adjstate.triginput = lst_triggerinput.getTheVar().get();
    adjstate.trigmode = dox_mode.getTheVar().get();
    super.getMuiInput(caller);
  }

  /**
   * Of the two numeric inputs only ni_framerate is refreshed here.
   */
  void setMuiInput() {
    ni_framerate.setVar(new RefDblVar(adjstate.framerate));
    lst_binning.updateVar(adjstate.binning);
    lst_triggerinput.updateVar(adjstate.triginput);
    dox_mode.updateVar(adjstate.trigmode);
    super.setMuiInput();
  }

  void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate) {
    // Frame rate can be edited only with no trigger input and a mode other than single shot, the
    // case in which the board generates periodic pulses.
    ni_framerate.setActive(adjstate.triginput ==
      'n' && adjstate.trigmode !=
      's', 0);
    lst_binning.setActive(true, 0);
    lst_triggerinput.setActive(true, 0);
    dox_mode.setActive(true, 0);
    super.setMuiDisable(camstate, kpxvidstate);
  }

  void setMuiConstraints(CameraState camstate, Kpxvidstate kpxvidstate) {
    double minfreq, maxfreq;
    // Slowest rate: largest 16 bit delay count at the largest clock divisor
    minfreq = 1 / ((Math.pow(2, 16) - 1) * 0.00017066666666666668
      * Math.pow(2, 7));

    // The floor above works out to 65535 line periods of about 170.67 us, which is about 11.18 s,
    // times 128, giving a period near 1431.6 s or about 0.0007 Hz. The ceiling is 2.7, or 10.4 for
    // 2x2 binning (514).
    maxfreq = 2.7;
    if (adjstate.binning == ((2 << 8) | 2)) {
      maxfreq = 10.4;
    }
    ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(
      minfreq, maxfreq));
    super.setMuiConstraints(camstate, kpxvidstate);
  }

  void widgetsToCameraAndFormat(CameraState camstate,
    Kpxvidstate kpxvidstate, Object caller) {

    // Keeps both delay counts at least 1 before they are used.
    adjstate.princ = Math.max(1, adjstate.princ);
    adjstate.exsync = Math.max(1, adjstate.exsync);

    int prin = 0;
    // PRINC is rebuilt from scratch: 1024 (bit 10) for 2x2 binning, 0 for 1x1, and the frame rate
    // is clamped to that binning's ceiling. An unlisted binning value leaves PRINC at 0 and
    // framerate unclamped.
    switch (adjstate.binning) {
    case ((1 << 8) | 1):
      prin = 0;
      adjstate.framerate = Math.min(2.7, adjstate.framerate);
      break;
    case ((2 << 8) | 2):
      prin = 1024;
      adjstate.framerate = Math.min(10.4, adjstate.framerate);
      break;
    }
    // Any trigger other than 'n' forces single shot mode, so the mode switch below clears bit 1
    // for all of them.
    if (adjstate.triginput != 'n') {
      adjstate.trigmode = 's';
    }
    // The prin and exsync written here are overwritten below by the computed delay counts.
    kpxvidstate.xcdxxformat.PRINC = (short)prin;
    kpxvidstate.xcdxxformat.prin = (short)adjstate.princ;
    kpxvidstate.xcdxxformat.exsync = (short)adjstate.exsync;

    // Image dimensions follow the binning
    if (caller.equals(lst_binning)) {
      // The low nibble of binning is the vertical factor, so 514 & 0xF = 2 gives 512 x 512 and 257
      // gives 1024 x 1024. The call to caller.equals makes a null caller throw here.
      kpxvidstate.vidformat.yviddim[1] = 1024 / (adjstate.binning & 0xF);
      kpxvidstate.vidformat.xviddim[1] = 1024 / (adjstate.binning & 0xF);
    }

    // Express the exsync and prin delays in line periods, halving both
    // per clock divisor step until they fit in 16 bits
    int ndiv = 0;
    double max, exsync, prinperiod, prindelay;
    double lineperiod = 0.00017066666666666668, dead = 0.01;
    // A frame is one 10 ms exsync period plus a prin delay filling the rest, so rates above 100
    // give a prin period of 0. At 1: exsync = 0.01 / 0.00017067 ≈ 58.6 lines, prindelay = 0.99 /
    // 0.00017067 ≈ 5800.8 lines, both fit, and ndiv stays 0.
    prinperiod = Math.max(0, 1/adjstate.framerate - dead);
    exsync = dead / lineperiod;
    prindelay = prinperiod / lineperiod;
    // At 0.01, prindelay ≈ 585878 needs four halvings, down to about 36617, to fit, so ndiv = 4
    // and exsync becomes about 3.66. After eight halvings the loop ends without another check, and
    // the block below caps ndiv at 7 and clamps both counts to 0xFFFF.
    do {
      if ((int)exsync <= 0xFFFF && (int)prindelay <= 0xFFFF) {
        break;
      }
      exsync /= 2;
      prindelay /= 2;
      ndiv++;
    } while (ndiv <= 7);
    if (ndiv >= 8) {
      ndiv = 7;
      exsync = Math.min(exsync, 0xFFFF);
      prindelay = Math.min(prindelay, 0xFFFF);
    }
    max = Math.max(1, prindelay);
    exsync = Math.max(1, exsync);
    kpxvidstate.xcdxxformat.exsync = (short)exsync;
    // The divisor exponent goes in bits 7 to 9, which formatToCameraAndWidgets reads back with
    // mask 0x380. Counts above 32767 become negative shorts and are decoded there as unsigned.
    kpxvidstate.xcdxxformat.PRINC |= ndiv << 7;
    kpxvidstate.xcdxxformat.prin = (short)max;

    kpxvidstate.vidformat.is.framerate =
      IntX.doubleToRatio(adjstate.framerate, 0x40000000, 0);

    // Trigger input
    switch (adjstate.triginput) {
    case 'n':
      kpxvidstate.xcdxxformat.PRINC &= ~1;
      break;
    case '+':
      // Edge triggers set bits 0 and 1, and bit 4 picks the edge. Bit 1 is cleared again by the
      // mode switch below, because these triggers have already forced 's'.
      kpxvidstate.xcdxxformat.PRINC |= 2;
      kpxvidstate.xcdxxformat.PRINC |= 1;
      kpxvidstate.xcdxxformat.PRINC &= ~0x10;   // rising edge
      break;
    case '-':
      kpxvidstate.xcdxxformat.PRINC |= 2;
      kpxvidstate.xcdxxformat.PRINC |= 1;
      kpxvidstate.xcdxxformat.PRINC |= 0x10;    // falling edge
      break;
    case 'b':
      kpxvidstate.xcdxxformat.PRINC &= ~1;
      kpxvidstate.xcdxxformat.PRINC &= ~2;
      break;
    }

    // Exposure mode
    switch (adjstate.trigmode) {
    case 'c':
      kpxvidstate.xcdxxformat.PRINC |= 2;
      break;
    case 's':
      kpxvidstate.xcdxxformat.PRINC &= ~2;
      break;
    }

    // Determine and set field periodicity
    framemode(kpxvidstate);
    // Runs after PRINC and field periodicity are final.
    super.widgetsToCameraAndFormat(camstate, kpxvidstate, caller);
  }

  /**
   * Adds nothing to the superclass conversion.
   */
  void cameraToFormatAndWidgets(CameraState camstate,
    Kpxvidstate kpxvidstate) {
    super.cameraToFormatAndWidgets(camstate, kpxvidstate);
  }

  void formatToCameraAndWidgets(CameraState camstate,
    Kpxvidstate kpxvidstate) {

    // Derive the widget settings from the board format
    adjstate.trigmode = (kpxvidstate.xcdxxformat.PRINC & 2) == 0 ?
      's': 'c';
    // Both counts are read as unsigned 16-bit values; the exsync expression rebuilds bit 15 from
    // the sign, so a stored short of -1 becomes 65535.
    adjstate.princ = kpxvidstate.xcdxxformat.prin & 0xFFFF;
    adjstate.exsync = kpxvidstate.xcdxxformat.exsync & Short.MAX_VALUE |
      (kpxvidstate.xcdxxformat.exsync < 0 ? 1 << 15: 0);
    double lineperiod, exsync, prin, ndiv;
    lineperiod = 0.00017066666666666668;
    exsync = adjstate.exsync;
    prin = adjstate.princ;
    ndiv = (kpxvidstate.xcdxxformat.PRINC & 0x380) >> 7;
    exsync = exsync * lineperiod * Math.pow(2, ndiv);
    prin = prin * lineperiod * Math.pow(2, ndiv);
    // This inverts the encoding. With ndiv 0, prin 5800 and exsync 58, the period is 5858 ×
    // 0.00017067 ≈ 0.9998 s, about 1.0002. Zero for both counts gives infinity.
    adjstate.framerate = 1 / (prin + exsync);
    // Binning is inferred from image height: 512 rows or fewer mean 2x2.
    if (kpxvidstate.vidformat.yviddim[1] <= 512) {
      adjstate.binning = (2 << 8) | 2;
    } else {
      adjstate.binning = (1 << 8) | 1;
    }
    // Mask 0x13 keeps bits 0, 1 and 4. An edge trigger forces single shot, which clears bit 1, so
    // 1 and 17 decode like 3 and 19.
    switch (kpxvidstate.xcdxxformat.PRINC & 0x13) {
    // Each of the eight combinations of bits 0, 1 and 4 has a case, so triginput and trigmode are
    // always set here, overriding the trigmode derived from bit 1 above.
    case 0:
    case 16:
      adjstate.triginput = 'b';
      adjstate.trigmode = 's';
      break;
    case 2:
    case 18:
      adjstate.triginput = 'n';
      adjstate.trigmode = 'c';
      break;
    case 1:
    case 3:
      // Rising edge
      adjstate.triginput = '+';
      adjstate.trigmode = 's';
      break;
    case 17:
    case 19:
      // Falling edge
      adjstate.triginput = '-';
      adjstate.trigmode = 's';
      break;
    }
    // Determine and set field periodicity
    framemode(kpxvidstate);
    super.formatToCameraAndWidgets(camstate, kpxvidstate);
  }

  /**
   * Field periodicity comes from bits 0 and 1 of PRINC, and from adjstate.trigmode when bit 0 is set.
   * If bit 0 is set and mode is neither 'c' nor 's', the periodicity is left unchanged.
   */
  private void framemode(Kpxvidstate kpxvidstate) {
    // Example: bits 0 and 1 equal to binary 10 (periodic pulses, no input) give 1, and 00 (Snap
    // button) gives 4.
    if ((kpxvidstate.xcdxxformat.PRINC & 1) == 1 &&
      adjstate.trigmode == 'c') {
      kpxvidstate.vidformat.is.fieldperiodicity = 8;
    } else if ((kpxvidstate.xcdxxformat.PRINC & 1) == 1 &&
      adjstate.trigmode == 's') {
      kpxvidstate.vidformat.is.fieldperiodicity = 2;
    } else if ((kpxvidstate.xcdxxformat.PRINC & 3) ==
      2) {
      kpxvidstate.vidformat.is.fieldperiodicity = 1;
    } else if ((kpxvidstate.xcdxxformat.PRINC & 3) ==
      0) {
      kpxvidstate.vidformat.is.fieldperiodicity = 4;
    }
  }

  public void muiAction(Object caller, Object ss, Object extra) {
    // Only input widgets update adjstate before the event passes to muiAction1.
    if (caller instanceof MuiInput) {
      getMuiInput(caller);
    }
    super.muiAction1(caller, ss);
  }
}
