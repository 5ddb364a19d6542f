/*
 * Builds a Swing control panel for a camera driven over a serial line, and translates between the
 * panel's inputs, a JaiCVM2State object and short text commands with integer arguments. The
 * constructor creates each input from a state field, groups the inputs into card pages, and then
 * opens the port unless told not to. An edit flows through getMuiInput into the state, then
 * through setStateConstraints and setMuiConstraints to keep values consistent, and setMuiDisable
 * enables only the inputs that fit the current modes. camUploadState sends only the fields that
 * differ from the previous state, or every field when there is none. camDownloadState reads the
 * fields back, mapping the state's character codes to and from the camera's numbers and exposure
 * times to and from line counts through infoLinePeriod.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;

/**
 * Panel for one camera family, layered on JaiClass0Control. The port inputs, status panel, command
 * buttons, the state field and the xmt1, query and queryInt calls used below all come from that
 * base.
 */
class JaiCVM2Control extends JaiClass0Control {
  MuiCard card;
  MuiFlip flp_panexp;
  MuiListInput lst_output;
  MuiListInput lst_bits;
  MuiListInput lst_monitor;
  MuiListInput lst_scanning;
  MuiListInput lst_triggerMode;
  MuiListInput lst_LVAL;
  MuiListInput lst_triggerInput;
  MuiListInput lst_triggerPolarity;
  MuiListInput lst_sensorGate;
  MuiNumInput ni_aoiTop, ni_aoiHeight;
  MuiNumInput ni_exposure;
  /**
   * Exactly five burst slots. Every loop and every explicit index below assumes five, and each
   * slot i is sent as command BSH(i+1).
   */
  MuiNumInput ni_burstExposure[] = new MuiNumInput[5];
  MuiNumInput ni_blackLevel, ni_gain;
  MuiNumInput ni_blackRightFine, ni_gainRightFine;
  MuiListInput lst_gamma;
  MuiOnInput on_gainpot;
  MuiOnInput on_kneeOn;
  MuiNumInput ni_knee;
  MuiNumInput ni_kneeRightFine;

  String cameraModel;
  String options;
  /**
   * MAXHEIGHT bounds the AOI inputs and the top-plus-height rule in setStateConstraints.
   */
  final int MAXWIDTH = 1600, MAXHEIGHT = 1200;
  /**
   * True when the model string contains "M8". It keeps the knee toggle disabled and forces kneeOn
   * to 0 at construction.
   */
  boolean isColor;

  /**
   * The order matters here. Each input is seeded from a state0 field, all inputs must exist before
   * getMuiInput and the layout code use them, and the port is opened last. The overrides below
   * test lst_bits for null, so they skip this class's inputs if they run before the inputs are
   * built.
   */
  public JaiCVM2Control(MuiInputee inputee, JaiCVM2State state0, SerialControlParms pstate0, String portName, String cameraModel1, SerialControl serialControl1, String options1, int flags) {
    super(inputee, state0, pstate0, portName, cameraModel1, serialControl1, options1, flags);
    options = options1;
    // For "M8" models, kneeOn is cleared before on_kneeOn is created, so the toggle starts from
    // off.
    if (cameraModel1.indexOf("M8") >= 0) {
      isColor = true;
      state0.kneeOn = 0;
    } else {
      isColor = false;
    }
    MoiFrases frases = new MoiFrases(getClass());
    String tipbase = "Status, as reported by the camera.";
    String framegrabber = "See the Jai camera's manual for more information.";
    String desc = "Adjustment of the camera's operating mode.";
    // List items store character codes as ints, here '1', '2' and 'm'. camUploadState and
    // camDownloadState map these same codes to the camera's 0, 1 and 2.
    lst_output = new MuiListInput(this, new RefIntVar(state0.output), frases, "Output Select", MuiStyle.intWidth, true, 0);
    lst_output.addItem(frases, "Single Chan.", '1');
    lst_output.addItem(frases, "Dual Chan.", '2');
    lst_output.addItem(frases, "Monitor", 'm');
    lst_output.fixVar();
    lst_output.setTip(frases, desc + "  " + framegrabber);

    lst_bits = new MuiListInput(this, new RefIntVar(state0.bits), frases, "Output Bits", MuiStyle.intWidth, true, 0);
    lst_bits.addItem(frases, "10 Bits", 10);
    lst_bits.addItem(frases, "8 Bits", 8);
    lst_bits.fixVar();
    lst_bits.setTip(frases, desc + "  " + framegrabber);

    lst_monitor = new MuiListInput(this, new RefIntVar(state0.monitor), frases, "Monitor Mode", MuiStyle.intWidth, true, 0);
    lst_monitor.addItem(frases, "EIA 60 fps", 60);
    lst_monitor.addItem(frases, "CCIR 50 fps", 50);
    lst_monitor.fixVar();
    lst_monitor.setTip(frases, desc + "  " + framegrabber);

    lst_scanning = new MuiListInput(this, new RefIntVar(state0.scanning), frases, "Scanning Format", MuiStyle.intWidth, true, 0);
    lst_scanning.addItem(frases, "Full Frame", 'f');
    lst_scanning.addItem(frases, "Partial Scan", 'p');
    lst_scanning.fixVar();
    lst_scanning.setTip(frases, desc + "  " + framegrabber);

    // Top may range from 0 to 1150 and height from 50 to 1200. Each range is valid alone, but
    // their sum can still pass 1200, which setStateConstraints corrects.
    ni_aoiTop = new MuiNumInput(this, frases, "AOI Top", null, new RefIntVar(state0.aoiTop), new MoiConstraintLong(0, MAXHEIGHT - 50), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
    ni_aoiHeight = new MuiNumInput(this, frases, "AOI Height", null, new RefIntVar(state0.aoiHeight), new MoiConstraintLong(50, MAXHEIGHT), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
    ni_aoiTop.setTip(frases, desc + "  " + framegrabber);
    ni_aoiHeight.setTip(frases, desc + "  " + framegrabber);

    lst_triggerMode = new MuiListInput(this, new RefIntVar(state0.triggerMode), frases, "Trigger Mode", MuiStyle.intWidth, true, 0);
    lst_triggerMode.addItem(frases, "Normal", 'n');
    // Substrings of the options string remove trigger modes from the list. Without "NoRestartCont"
    // and "NoBurstEPS" the list offers six modes, and with both present it offers four.
    if (options.indexOf("NoRestartCont")< 0)
      lst_triggerMode.addItem(frases, "Restart Cont.", 'r');
    if (options.indexOf("NoBurstEPS") < 0)
      lst_triggerMode.addItem(frases, "Burst EPS", 'b');
    lst_triggerMode.addItem(frases, "Edge Pre-set", 'e');
    lst_triggerMode.addItem(frases, "Pulse Width", 'w');
    lst_triggerMode.addItem(frases, "PIV", 'p');
    lst_triggerMode.fixVar();
    lst_triggerMode.setTip(frases, desc + "  " + framegrabber);

    // The range is 1 to 1216 line periods, computed from the output mode state0 has now.
    // setMuiConstraints recomputes it whenever the output changes.
    ni_exposure = new MuiNumInput(this, frases, "Exposure", null, new RefDblVar(state0.exposure), new MoiConstraintDblTime(1.0 * infoLinePeriod(state0) / 1000, 1216.0 * infoLinePeriod(state0) / 1000, 'i', 1216), new MoiStrDblTime('f', 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
    ni_exposure.fixVar();
    ni_exposure.setTip(frases, desc + "  " + framegrabber);

    // Each burst slot gets the same line-based range as the main exposure.
    for (int i = 0; i < 5; ++i) {
      ni_burstExposure[i] = new MuiNumInput(this, frases, "EPS Burst Exposure " + (i + 1), null, new RefDblVar(state0.burstExposure[i]), new MoiConstraintDblTime(1.0 * infoLinePeriod(state0) / 1000, 1216.0 * infoLinePeriod(state0) / 1000, 'i', 1216), new MoiStrDblTime('f', 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
      ni_burstExposure[i].fixVar();
      ni_burstExposure[i].setTip(frases, desc + "  " + framegrabber);
    }

    lst_LVAL = new MuiListInput(this, new RefIntVar(state0.LVAL), frases, "LVAL Accumulation", MuiStyle.intWidth, true, 0);
    lst_LVAL.addItem(frases, "Asynchronous", 'a');
    lst_LVAL.addItem(frases, "Synchronous", 's');
    lst_LVAL.fixVar();
    lst_LVAL.setTip(frases, desc + "  " + framegrabber);

    lst_triggerInput = new MuiListInput(this, new RefIntVar(state0.triggerInput), frases, "Trigger Input", MuiStyle.intWidth, true, 0);
    lst_triggerInput.addItem(frases, "Hirose", 'H');
    lst_triggerInput.addItem(frases, "Camera Link", 'L');
    lst_triggerInput.fixVar();
    lst_triggerInput.setTip(frases, desc + "  " + framegrabber);

    lst_triggerPolarity = new MuiListInput(this, new RefIntVar(state0.triggerPolarity), frases, "Trigger Polarity", MuiStyle.intWidth, true, 0);
    lst_triggerPolarity.addItem(frases, "Positive", 'P');
    lst_triggerPolarity.addItem(frases, "Negative", 'N');
    lst_triggerPolarity.fixVar();
    lst_triggerPolarity.setTip(frases, desc + "  " + framegrabber);

    lst_sensorGate = new MuiListInput(this, new RefIntVar(state0.sensorGate), frases, "Sensor Gate", MuiStyle.intWidth, true, 0);
    lst_sensorGate.addItem(frases, "Off", 0);
    lst_sensorGate.addItem(frases, "On", 1);
    lst_sensorGate.fixVar();
    lst_sensorGate.setTip(frases, desc + "  " + framegrabber);

    // Gain accepts 0 to 4095 and black level accepts 0 to 1023. Both values are sent to the camera
    // unchanged.
    ni_gain = new MuiNumInput(this, frases, "Gain", null, new RefIntVar(state0.gain), new MoiConstraintLong(0, 4095, 'i', 4096), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
    ni_gain.fixVar();
    ni_gain.setTip(frases, desc + "  " + framegrabber);

    ni_blackLevel = new MuiNumInput(this, frases, "Black Level", null, new RefIntVar(state0.blackLevel), new MoiConstraintLong(0, 1023, 'i', 1024), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
    ni_blackLevel.fixVar();
    ni_blackLevel.setTip(frases, desc + "  " + framegrabber);

    lst_gamma = new MuiListInput(this, new RefIntVar(state0.gamma), frases, "Gamma", MuiStyle.intWidth, true, 0);
    lst_gamma.addItem(frases, "1.00", 100);
    lst_gamma.addItem(frases, "0.45", 45);
    lst_gamma.fixVar();
    lst_gamma.setTip(frases, desc + "  " + framegrabber);

    // When this toggle is nonzero, setMuiDisable turns off the gain input.
    on_gainpot = new MuiOnInput(this, new RefIntVar(state0.gainpot), -1, 1, frases, "Gain via Rear Panel", true, true, '0');
    on_gainpot.setTip(frases, desc + "  " + framegrabber);

    // The fine balance values are signed: gain from -2048 to 2047, black from -512 to 511. They
    // are sent as they are with GAF and BLF.
    ni_gainRightFine = new MuiNumInput(this, frases, "Right Gain Fine", null, new RefIntVar(state0.gainRightFine), new MoiConstraintLong(-2048, 2047), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
    ni_gainRightFine.fixVar();
    ni_gainRightFine.setTip(frases, desc + "  " + framegrabber);

    ni_blackRightFine = new MuiNumInput(this, frases, "Right Black Level Fine", null, new RefIntVar(state0.blackRightFine), new MoiConstraintLong(-512, 511), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
    ni_blackRightFine.fixVar();
    ni_blackRightFine.setTip(frases, desc + "  " + framegrabber);

    // Button index 0 maps to camCommand command 0 (AU 1) and index 1 to command 1 (AU 2).
    btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, frases, "Auto Black Right/Left Adjust", 0, 0x8040);
    btn_camCommand[1] = new CameraControlPanel.CamCommandButton(1, this, frases, "Auto White Right/Left Adjust", 0, 0x8040);
    btn_camCommand[0].setTip(frases, desc + "  " + framegrabber);
    btn_camCommand[1].setTip(frases, desc + "  " + framegrabber);

    // Knee value and knee fine are enabled only while this toggle is nonzero.
    on_kneeOn = new MuiOnInput(this, new RefIntVar(state0.kneeOn), -1, 1, frases, "Knee Select", true, true, '0');
    on_kneeOn.setTip(frases, desc + "  " + framegrabber);

    ni_kneeRightFine = new MuiNumInput(this, frases, "Knee Fine", null, new RefIntVar(state0.kneeRightFine), new MoiConstraintLong(-512, 511), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
    ni_kneeRightFine.fixVar();
    ni_kneeRightFine.setTip(frases, desc + "  " + framegrabber);

    ni_knee = new MuiNumInput(this, frases, "Knee", null, new RefIntVar(state0.knee), new MoiConstraintLong(0, 1023), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
    ni_knee.fixVar();
    ni_knee.setTip(frases, desc + "  " + framegrabber);

    // Copies every input's current value back into state0, so the state and the inputs agree
    // before layout and the first show.
    getMuiInput(state0, null);

    MuiPanel pan_Port = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_Port, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(pan_Port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(pan_Port, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
    AwtX.gridBagAdd(pan_Port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_Port, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
    Insets insets;
    // The hint is wrapped to a width of 7/4 of an integer field in the hint font, and each
    // resulting line becomes its own label.
    Frase[] hints = Frase.roff(MuiStyle.hintFont(), MuiStyle.getFieldSize(MuiStyle.intWidth * 7 / 4, MuiStyle.hintFont()).width, frases.fhint("Hint: Set camera's internal HR/CL switch (Hirose RS-232 vs. Camera Link serial) appropriately!"));
    for (int i = 0; i < hints.length; ++i) {
      // Only the first wrapped line gets vertical spacing above it. Later lines use zero insets so
      // the paragraph stays together.
      if (i == 0)
        insets = MuiStyle.getScaledVerticalInsets();
      else
        insets = new Insets(0, 0, 0, 0);

      AwtX.gridBagAdd(pan_Port, 0, -1, 1, 1, GridBagConstraints.EAST, new MuiLabel(hints[i], MuiStyle.hintFont()), insets);
    }

    MuiPanel pan_Gain = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_Gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain);
    // Gain and black level each get a full-width scroll control under their number field.
    AwtX.gridBagAdd(pan_Gain, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
    AwtX.gridBagAdd(pan_Gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blackLevel);
    AwtX.gridBagAdd(pan_Gain, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_blackLevel.getScrollPot(), new Insets(0, 0, 0, 0));
    AwtX.gridBagAdd(pan_Gain, 0, -1, 1, 1, GridBagConstraints.EAST, on_gainpot);

    MuiPanel pan_Gain2 = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_Gain2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gainRightFine);
    AwtX.gridBagAdd(pan_Gain2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blackRightFine);
    AwtX.gridBagAdd(pan_Gain2, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(25));
    AwtX.gridBagAdd(pan_Gain2, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[1]);

    MuiPanel pan_Knee = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_Knee, 0, -1, 1, 1, GridBagConstraints.EAST, ni_knee);
    AwtX.gridBagAdd(pan_Knee, 0, -1, 1, 1, GridBagConstraints.EAST, ni_kneeRightFine);
    AwtX.gridBagAdd(pan_Knee, 0, -1, 1, 1, GridBagConstraints.EAST, on_kneeOn);

    MuiPanel pan_panexp = new MuiPanel(new GridBagLayout());
    // Weight 1.0 lets the exposure field and its scroll control stretch across the box.
    AwtX.gridBagAdd(pan_panexp, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_exposure);
    AwtX.gridBagAdd(pan_panexp, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));

    MuiPanel pan_Exp = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_Exp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_burstExposure[0]);
    AwtX.gridBagAdd(pan_Exp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_burstExposure[1]);
    AwtX.gridBagAdd(pan_Exp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_burstExposure[2]);
    AwtX.gridBagAdd(pan_Exp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_burstExposure[3]);
    AwtX.gridBagAdd(pan_Exp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_burstExposure[4]);

    MuiPanel pan_Mode = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_Mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerMode);

    MuiPanel pan_AOI = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_AOI, 0, -1, 1, 1, GridBagConstraints.EAST, lst_scanning);
    AwtX.gridBagAdd(pan_AOI, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiTop);
    AwtX.gridBagAdd(pan_AOI, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiHeight);

    MuiPanel pan_Output = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_Output, 0, -1, 1, 1, GridBagConstraints.EAST, lst_output);
    AwtX.gridBagAdd(pan_Output, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);
    AwtX.gridBagAdd(pan_Output, 0, -1, 1, 1, GridBagConstraints.EAST, lst_monitor);
    AwtX.gridBagAdd(pan_Output, 0, -1, 1, 1, GridBagConstraints.EAST, lst_gamma);

    MuiPanel pan_Sigs = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_Sigs, 0, -1, 1, 1, GridBagConstraints.EAST, lst_LVAL);
    AwtX.gridBagAdd(pan_Sigs, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerInput);
    AwtX.gridBagAdd(pan_Sigs, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerPolarity);
    AwtX.gridBagAdd(pan_Sigs, 0, -1, 1, 1, GridBagConstraints.EAST, lst_sensorGate);

    MuiPanel pan_Misc = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_Misc, 0, -1, 1, 1, GridBagConstraints.EAST, txt_firmware);
    AwtX.gridBagAdd(pan_Misc, 0, -1, 1, 1, GridBagConstraints.EAST, txt_camera);
    AwtX.gridBagAdd(pan_Misc, 0, -1, 1, 1, GridBagConstraints.EAST, txt_model);
    AwtX.gridBagAdd(pan_Misc, 0, -1, 1, 1, GridBagConstraints.EAST, txt_user);
    if (btn_save != null)
      AwtX.gridBagAdd(pan_Misc, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
    if (btn_load != null)
      AwtX.gridBagAdd(pan_Misc, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

    // The page names "Port" and "Gain" are looked up by string in showAndTell and setMuiDisable,
    // so renaming a page breaks those checks.
    card = new MuiCard(this, 589824);
    card.addCard(frases, "Port", "CamPort", pan_Port, "Communication");
    card.addCard(frases, "Gain", "CamGain", pan_Gain, "Gain & Offset");
    card.addCard(frases, "Gain2", "CamGain2", pan_Gain2, "Gain & Offset Balance");
    card.addCard(frases, "Knee", "CamKnee", pan_Knee, "Gain Knee");
    card.addCard(frases, "Mode", "CamMode", pan_Mode, "Mode & Timing");
    card.addCard(frases, "Burst Exp", "CamBurstExp", pan_Exp, "Burst Exposure");
    card.addCard(frases, "Output", "CamOutput", pan_Output, "Output");
    card.addCard(frases, "AOI", "CamAOI", pan_AOI, "Area of Interest");
    card.addCard(frases, "Signals", "CamSignals", pan_Sigs, "Signals");
    card.addCard(frases, "Misc", "CamMisc", pan_Misc, "Miscellaneous");
    // The flip shows an empty panel when false and the exposure box when true. setMuiDisable shows
    // the box whenever the current page is not "Port".
    flp_panexp = new MuiFlip();
    flp_panexp.addFlip(false, new MuiPanel());

    flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure", pan_panexp, 3407872, 0.5));
    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.NORTH, card);
    swingAdd(BorderLayout.CENTER, flp_panexp);
    swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));
    // With NOSHOWANDTELL set, the port is not opened and the page is not switched until
    // showAndTell is called.
    if ((flags & NOSHOWANDTELL) == 0)
      showAndTell();
  }

  /**
   * Refreshes enabling, then opens the port. If the channel is open or offline and the user is
   * still on the Port page, it moves to Gain and shows the exposure box. An
   * IllegalArgumentException from the page calls leaves the page unchanged.
   */
  public void showAndTell() {
    setMuiDisable(state);
    rs232open(true);
    try {
      if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
        card.setCard("Gain");
        flp_panexp.setFlip(true);
      }
    } catch (IllegalArgumentException e) {
    }
  }

  /**
   * Snaps the exposure box first, then page components from index 1 upward. The loop has no fixed
   * bound and ends only when getCardComponent throws IllegalArgumentException.
   */
  protected void harvestCameraSettings(RefString rs, Object args[]) {
    snapSettings(rs, args, flp_panexp);
    for (int i = 1; ; ++i) {
      try {
        snapSettings(rs, args, card.getCardComponent(i));
      } catch (IllegalArgumentException e) {
        break;  // No more components so end loop
      }
    }
  }

  protected void setMuiConstraints(Object source, CameraState istate) {
    JaiCVM2State state = (JaiCVM2State) istate;
    if (source == null || source == lst_output) {
      // The line period depends on output mode, so a change of output (or a full refresh when
      // source is null) rescales the exposure range to 1 to 1216 lines. Single channel gives 0.0479
      // to 58.2464 and dual gives 0.0273 to 33.1968.
      double infoper = infoLinePeriod(state) / 1000;
      double min = infoper * 1;
      double max = infoper * 1216;
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(min, max, 'i', 1216));
      // Clamps the stored value into the new range. For example, 50.0 becomes 33.1968 after a
      // switch to dual output.
      state.exposure = Math.min(max, Math.max(min, state.exposure));
      for (int i = 0; i < 5; ++i) {
        ni_burstExposure[i].setConstraintsAndFix(new MoiConstraintDblTime(min, max, 'i', 1216));
        state.burstExposure[i] = Math.min(max, Math.max(min, state.burstExposure[i]));
      }
    }
    // The base constraints run after this class's range update.
    super.setMuiConstraints(source, state);
  }

  /**
   * Keeps combinations the camera may reject out of the state before the base rules run.
   */
  protected void setStateConstraints(Object source, CameraState istate) {
    JaiCVM2State state = (JaiCVM2State) istate;
    // With "No10BitDualChan" set, 10 bits and dual output may not both be chosen. Picking dual
    // output while at 10 bits drops bits to 8. Picking 10 bits while on dual, or a full refresh
    // with both set, switches the output to single.
    if (options.indexOf("No10BitDualChan") >= 0) {
      if (source == lst_output && state.bits == 10 && state.output == '2')
        state.bits = 8;
      if ((source == lst_bits || source == null) && state.bits == 10 && state.output == '2')
        state.output = '1';
    }
    // The first pass fixes only the edited field's partner. Moving the top shrinks the height, and
    // growing the height moves the top up. The second pass applies both rules unconditionally, for
    // a null source or any other input. Example: top 1100, height 200 edited at the top gives
    // height 100. The same values edited at the height give top 1000.
    for (int i = 0; i < 2; ++i) {
      if ((source == ni_aoiTop || i > 0) && (state.aoiTop + state.aoiHeight > MAXHEIGHT))
        state.aoiHeight = MAXHEIGHT - state.aoiTop;
      if ((source == ni_aoiHeight || i > 0) && (state.aoiTop + state.aoiHeight > MAXHEIGHT))
        state.aoiTop = MAXHEIGHT - state.aoiHeight;
    }
    super.setStateConstraints(source, state);
  }

  /**
   * Enables each input only when the channel is open or offline and the current modes make that
   * setting meaningful. The base class then handles its own inputs.
   */
  protected void setMuiDisable(CameraState istate) {
    JaiCVM2State state = (JaiCVM2State) istate;
    boolean open = isChannelOpenOrOffline();
    isChannelOpen();
    if (lst_bits != null) {
      lst_output.setActive(open, 0);
      lst_bits.setActive(open, 0);
      // Monitor mode applies only to monitor output, and the AOI fields apply only to partial
      // scan.
      lst_monitor.setActive(open && state.output == 'm', 0);
      lst_scanning.setActive(open, 0);
      lst_triggerMode.setActive(open, 0);
      ni_aoiTop.setActive(open && state.scanning != 'f', 0);
      ni_aoiHeight.setActive(open && state.scanning != 'f', 0);
      // The main exposure serves trigger modes n, r and e. The burst slots serve only b, and modes
      // w and p enable neither.
      ni_exposure.setActive(open && (state.triggerMode == 'n' || state.triggerMode == 'r' || state.triggerMode == 'e'), 0);
      ni_burstExposure[0].setActive(open && (state.triggerMode == 'b'), 0);
      ni_burstExposure[1].setActive(open && (state.triggerMode == 'b'), 0);
      ni_burstExposure[2].setActive(open && (state.triggerMode == 'b'), 0);
      ni_burstExposure[3].setActive(open && (state.triggerMode == 'b'), 0);
      ni_burstExposure[4].setActive(open && (state.triggerMode == 'b'), 0);
      lst_LVAL.setActive(open, 0);
      lst_triggerInput.setActive(open, 0);
      lst_triggerPolarity.setActive(open, 0);
      // Sensor gate needs negative polarity, manual gain needs the rear-panel toggle off, and
      // gamma needs single-channel output.
      lst_sensorGate.setActive(open && state.triggerPolarity == 'N', 0);
      ni_gain.setActive(open && state.gainpot == 0, 0);
      ni_blackLevel.setActive(open, 0);
      lst_gamma.setActive(open && state.output == '1', 0);
      on_gainpot.setActive(open, 0);
      // The knee toggle is offered only on non-"M8" models, and the knee values only while the
      // knee is on.
      on_kneeOn.setActive(open && !isColor, 0);
      ni_gainRightFine.setActive(open, 0);
      ni_blackRightFine.setActive(open, 0);
      ni_kneeRightFine.setActive(open && state.kneeOn != 0, 0);
      ni_knee.setActive(open && state.kneeOn != 0, 0);
      btn_camCommand[0].setActive(open, 0);
      try {
        // Showing the exposure box depends on the page as well as the modes, so page changes also
        // come through here.
        flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
      } catch (IllegalArgumentException e) {
      }
    }
    super.setMuiDisable(state);
  }

  /**
   * Reverse of setMuiInput. List and toggle inputs are read as ints, and number inputs are cast to
   * RefInt or RefDbl to match the type they were built with.
   */
  protected void getMuiInput(CameraState istate, Object src) {
    JaiCVM2State state = (JaiCVM2State) istate;
    if (lst_bits != null) {
      state.output = lst_output.getTheVar().get();
      state.bits = lst_bits.getTheVar().get();
      state.monitor = lst_monitor.getTheVar().get();
      state.scanning = lst_scanning.getTheVar().get();
      state.triggerMode = lst_triggerMode.getTheVar().get();
      state.LVAL = lst_LVAL.getTheVar().get();
      state.triggerInput = lst_triggerInput.getTheVar().get();
      state.triggerPolarity = lst_triggerPolarity.getTheVar().get();
      state.sensorGate = lst_sensorGate.getTheVar().get();
      state.gamma = lst_gamma.getTheVar().get();
      state.gainpot = on_gainpot.getTheVar().get();
      state.kneeOn = on_kneeOn.getTheVar().get();

      state.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
      state.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
      state.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
      state.burstExposure[0] = ((RefDbl) ni_burstExposure[0].getTheVar()).get();
      state.burstExposure[1] = ((RefDbl) ni_burstExposure[1].getTheVar()).get();
      state.burstExposure[2] = ((RefDbl) ni_burstExposure[2].getTheVar()).get();
      state.burstExposure[3] = ((RefDbl) ni_burstExposure[3].getTheVar()).get();
      state.burstExposure[4] = ((RefDbl) ni_burstExposure[4].getTheVar()).get();
      state.gain = ((RefInt) ni_gain.getTheVar()).get();
      state.blackLevel = ((RefInt) ni_blackLevel.getTheVar()).get();
      state.gainRightFine = ((RefInt) ni_gainRightFine.getTheVar()).get();
      state.blackRightFine = ((RefInt) ni_blackRightFine.getTheVar()).get();
      state.kneeRightFine = ((RefInt) ni_kneeRightFine.getTheVar()).get();
      state.knee = ((RefInt) ni_knee.getTheVar()).get();
    }
    // The base class then reads its own inputs into the same state.
    super.getMuiInput(state, src);
  }

  /**
   * Pushes each state field into its input. This is skipped while the inputs do not exist yet.
   */
  protected void setMuiInput(CameraState istate) {
    JaiCVM2State state = (JaiCVM2State) istate;
    if (lst_bits != null) {
      lst_output.updateVar(state.output);
      lst_bits.updateVar(state.bits);
      lst_monitor.updateVar(state.monitor);
      lst_scanning.updateVar(state.scanning);
      lst_triggerMode.updateVar(state.triggerMode);
      lst_LVAL.updateVar(state.LVAL);
      lst_triggerInput.updateVar(state.triggerInput);
      lst_triggerPolarity.updateVar(state.triggerPolarity);
      lst_sensorGate.updateVar(state.sensorGate);
      lst_gamma.updateVar(state.gamma);
      on_gainpot.updateVar(state.gainpot);
      on_kneeOn.updateVar(state.kneeOn);
      ni_aoiTop.updateVar(state.aoiTop);
      ni_aoiHeight.updateVar(state.aoiHeight);
      ni_exposure.updateVar(state.exposure);
      ni_burstExposure[0].updateVar(state.burstExposure[0]);
      ni_burstExposure[1].updateVar(state.burstExposure[1]);
      ni_burstExposure[2].updateVar(state.burstExposure[2]);
      ni_burstExposure[3].updateVar(state.burstExposure[3]);
      ni_burstExposure[4].updateVar(state.burstExposure[4]);
      ni_gain.updateVar(state.gain);
      ni_blackLevel.updateVar(state.blackLevel);
      ni_gainRightFine.updateVar(state.gainRightFine);
      ni_blackRightFine.updateVar(state.blackRightFine);
      ni_kneeRightFine.updateVar(state.kneeRightFine);
      ni_knee.updateVar(state.knee);
    }
    super.setMuiInput(state);
  }

  /**
   * Sends EB 0 at every initialization. The power flag is not used here.
   */
  protected void camInit(OutputStream fo, boolean power) throws SerialControlException {
    xmt(fo, "EB", 0);
  }

  /**
   * Command 0 sends AU 1 and command 1 sends AU 2. Every call then sends AU 0, so any other
   * command value sends only AU 0. The return value is always 100.
   */
  protected int camCommand(OutputStream fo, CameraState istate, int command) throws SerialControlException {
    JaiCVM2State state = (JaiCVM2State) istate;
    if (command == 0)
      xmt(fo, "AU", 1);
    if (command == 1)
      xmt(fo, "AU", 2);
    xmt(fo, "AU", 0);

    return 100;
  }

  /**
   * Clears the four ID strings before querying. If a query throws, the fields not yet filled stay
   * empty instead of keeping values from an earlier camera.
   */
  protected void camDownloadID(CameraState istate) throws SerialControlException {
    JaiCVM2State state = (JaiCVM2State) istate;
    state.firmware = "";
    state.camera = "";
    state.model = "";
    state.user = "";
    state.firmware = query("VN");
    state.camera = query("ID");
    state.model = query("MD");
    state.user = query("UD");
    super.camDownloadID(state);
  }

  /**
   * Each field is sent only when pstate is null or the field differs from pstate. Related fields
   * are sent as a group, and the base class's result is returned.
   */
  protected int camUploadState(OutputStream fo, CameraState istate, CameraState ipstate) throws SerialControlException {
    JaiCVM2State state = (JaiCVM2State) istate;
    JaiCVM2State pstate = (JaiCVM2State) ipstate;
    if (pstate == null || state.output != pstate.output)
      xmt(fo, "OS", (state.output == 'm') ? 2 : (state.output == '1') ? 0 : 1);
    if (pstate == null || state.bits != pstate.bits)
      xmt(fo, "BA", (state.bits == 10) ? 0 : 1);
    if (pstate == null || state.monitor != pstate.monitor)
      xmt(fo, "MN", (state.monitor == 60) ? 0 : 1);
    // A change to scanning or to either AOI value resends SC. PS and PC follow only for partial
    // scan, which is sent as SC 4.
    if (pstate == null || state.scanning != pstate.scanning || state.aoiTop != pstate.aoiTop || state.aoiHeight != pstate.aoiHeight) {
      xmt(fo, "SC", (state.scanning == 'f') ? 0 : 4);
      if (state.scanning != 'f') {
        xmt(fo, "PS", state.aoiTop);
        xmt(fo, "PC", state.aoiHeight);
      }
    }
    // An unrecognized trigger code sends no TR command at all.
    if (pstate == null || state.triggerMode != pstate.triggerMode)
      switch (state.triggerMode) {
        case 'n':
          xmt(fo, "TR", 0);
          break;
        case 'b':
          xmt(fo, "TR", 4);
          break;
        case 'e':
          xmt(fo, "TR", 1);
          break;
        case 'w':
          xmt(fo, "TR", 3);
          break;
        case 'p':
          xmt(fo, "TR", 5);
          break;
        case 'r':
          xmt(fo, "TR", 2);
          break;
      }
    // The output is also checked because it sets the line period. Exposure is sent as a line
    // count: 10.0 on single output is 10 / 0.0479, about 208.8, before IntX.round.
    if (pstate == null || state.exposure != pstate.exposure || state.output != pstate.output) {
      xmt(fo, "SM", 1);
      xmt(fo, "PE", IntX.round(state.exposure / (infoLinePeriod(state) / 1000)));
    }
    // All five burst values are resent whenever any one of them differs or the output changes, so
    // the camera never keeps a stale slot.
    if (pstate == null || state.output != pstate.output || state.burstExposure[0] != pstate.burstExposure[0] || state.burstExposure[1] != pstate.burstExposure[1] || state.burstExposure[2] != pstate.burstExposure[2] || state.burstExposure[3] != pstate.burstExposure[3] || state.burstExposure[4] != pstate.burstExposure[4])
      for (int i = 0; i < 5; ++i)
        xmt(fo, "BSH" + (i + 1), IntX.round(state.burstExposure[i] / (infoLinePeriod(state) / 1000)));
    // Two-way settings map one code to one number and send the other number for anything else. For
    // example, LVAL 'a' is sent as 1 and all other codes as 0.
    if (pstate == null || state.LVAL != pstate.LVAL)
      xmt(fo, "LS", (state.LVAL == 'a') ? 1 : 0);
    if (pstate == null || state.triggerInput != pstate.triggerInput)
      xmt(fo, "TI", (state.triggerInput == 'L') ? 0 : 1);
    if (pstate == null || state.triggerPolarity != pstate.triggerPolarity)
      xmt(fo, "TP", (state.triggerPolarity == 'N') ? 0 : 1);
    if (pstate == null || state.sensorGate != pstate.sensorGate)
      xmt(fo, "SG", state.sensorGate);
    if (pstate == null || state.gain != pstate.gain)
      xmt(fo, "GA", state.gain);
    if (pstate == null || state.blackLevel != pstate.blackLevel)
      xmt(fo, "BL", state.blackLevel);
    if (pstate == null || state.gamma != pstate.gamma)
      xmt(fo, "GS", (state.gamma == 100) ? 0 : 1);
    if (pstate == null || state.gainpot != pstate.gainpot)
      xmt(fo, "RP", state.gainpot);
    if (pstate == null || state.gainRightFine != pstate.gainRightFine)
      xmt(fo, "GAF", state.gainRightFine);
    if (pstate == null || state.blackRightFine != pstate.blackRightFine)
      xmt(fo, "BLF", state.blackRightFine);
    // Knee on, level and fine are always sent together when any one of them changes.
    if (pstate == null || state.kneeOn != pstate.kneeOn || state.knee != pstate.knee || state.kneeRightFine != pstate.kneeRightFine) {
      xmt(fo, "KN", state.kneeOn);
      xmt(fo, "KL", state.knee);
      xmt(fo, "KLF", state.kneeRightFine);
    }
    return super.camUploadState(fo, state, pstate);
  }

  /**
   * OS must be read before PE and BSH, because the exposure conversion uses the output just
   * downloaded. An unknown OS or TR number leaves that field unchanged.
   */
  protected void camDownloadState(CameraState istate) throws SerialControlException {
    JaiCVM2State state = (JaiCVM2State) istate;
    switch (queryInt("OS")) {
      case (0):
        state.output = '1';
        break;
      case (1):
        state.output = '2';
        break;
      case (2):
        state.output = 'm';
        break;
    }
    // Every other two-way read maps any number other than the tested one to the second option. For
    // example, BA 3 gives 8 bits.
    state.bits = (queryInt("BA") == 0) ? 10 : 8;
    state.monitor = (queryInt("MN") == 0) ? 60 : 50;
    state.scanning = (queryInt("SC") == 0) ? 'f' : 'p';
    state.aoiTop = queryInt("PS");
    state.aoiHeight = queryInt("PC");
    switch (queryInt("TR")) {
      case (0):
        state.triggerMode = 'n';
        break;
      case (1):
        state.triggerMode = 'e';
        break;
      case (2):
        state.triggerMode = 'r';
        break;
      case (3):
        state.triggerMode = 'w';
        break;
      case (4):
        state.triggerMode = 'b';
        break;
      case (5):
        state.triggerMode = 'p';
        break;
    }
    // A line count becomes a time: 100 lines on dual output gives 100 × 0.0273 = 2.73.
    state.exposure = queryInt("PE") * (infoLinePeriod(state) / 1000);
    for (int i = 0; i < 5; ++i)
      state.burstExposure[i] = queryInt("BSH" + (i + 1)) * (infoLinePeriod(state) / 1000);
    state.LVAL = (queryInt("LS") == 1) ? 'a' : 's';
    state.triggerInput = (queryInt("TI") == 0) ? 'L' : 'H';
    state.triggerPolarity = (queryInt("TP") == 0) ? 'N' : 'P';
    state.sensorGate = queryInt("SG");
    state.gain = queryInt("GA");
    state.blackLevel = queryInt("BL");
    state.gamma = (queryInt("GS") == 0) ? 100 : 45;
    state.gainpot = queryInt("RP");
    state.gainRightFine = queryInt("GAF");
    state.blackRightFine = queryInt("BLF");
    state.kneeOn = queryInt("KN");
    state.knee = queryInt("KL");
    // If the KLF query fails, kneeRightFine keeps its previous value and the download continues.
    try {                     // a failed knee fine query is ignored
      state.kneeRightFine = queryInt("KLF");
    } catch (SerialControlException e) {
    }
    super.camDownloadState(state);
  }

  /**
   * Sends one command with retries taken from the state. When fo is null and retries is 2, up to
   * three attempts are made. When fo is not null, the first failure is final.
   */
  protected void xmt(OutputStream fo, String command, int arg) throws SerialControlException {
    for (int count = state.retries; ; ) {
      try {
        xmt1(fo, command, arg);
        break;
      } catch (SerialControlException e) {
        // On a final failure, the error is posted to the error log if its code is above -15, or if
        // logging is on and the code is not -20. Any other failure is rethrown to the caller.
        if (fo != null || count <= 0) {
          if (e.code > -15 || state.logging != 0 && e.code != -20)
            MuiSystem.theErrorLog.post(this, e);
          else
            throw e;
          break;
        }
      }
      --count;
    }
  }


  /**
   * A page change only re-runs the enabling logic, which also flips the exposure box. Input events
   * are first read into the state and then passed to the base handler.
   */
  public void muiAction(Object source, Object event, Object evinfo) {
    if (source == card)
      setMuiDisable(state);
    else {
      if (source instanceof MuiInput)
        getMuiInput(source);
      super.muiAction1(source, event);
    }
  }

  /**
   * Returns 27.3 for dual output and 47.9 for every other output, including monitor. Callers
   * divide the result by 1000 before scaling exposures.
   */
  public double infoLinePeriod(JaiCVM2State state) {
    if (state.output == '2')
      return 27.3;
    else
      return 47.9;
  }


}
