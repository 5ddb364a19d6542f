import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.OutputStream;

/**
 * Swing control panel for a Dalsa line-scan camera on a serial link. Each widget is bound to one
 * field of DalsaEC11State. camUploadState turns changed fields into camera commands, and parseGCP
 * reads the camera's "gcp" listing back into the same fields.
 */
class DalsaEC11Control
 extends DalsaClass1Control
{
  /**
   * Tabbed set of six panels. Its current card name ("Port" or another) decides which side of
   * flp_panexp is shown and whether showAndTell switches tabs.
   */
  MuiCard card;
  /**
   * Two-sided panel under the cards: false shows an empty spacer, true shows the Line Rate box. It
   * is kept in step with the selected card.
   */
  MuiFlip flp_panexp;
  /**
   * List values are stored as ints, either character codes ('f', 'u', 'i') or plain numbers (10,
   * 20, 40). camUploadState maps each value to a command argument.
   */
  MuiListInput lst_binning, lst_eols, lst_pretrigger, lst_videomode, lst_syncmode, lst_scandirection, lst_rclk;
  MuiNumInput ni_backgroundsubtract, ni_lowerthreshold, ni_upperthreshold, ni_gain, ni_synccounter, ni_linerate, ni_analogoffset, ni_digitaloffset;

  /**
   * At most one flag is set, because the constructor checks names in an else-if chain. If none
   * matches, all stay false and the line rate keeps its 50000 ceiling.
   */
  boolean is02K40, is01K40, is05H40, is04K40, is08K40, isHS02K30;

  public DalsaEC11Control(
   MuiInputee input,
   DalsaEC11State theState,
   SerialControlParms theParms, 
   String imageLabel,
   String name,
   SerialControl serialControl,
   int flags)
  {
    // The base class is built first. The inherited widgets laid out below (pck_rs232parm, txt_*,
    // btn_camPresets, btn_save and others) come from it.
    super(input, theState, theParms, imageLabel, name, "", serialControl);

    // Substring tests run in this order and the first match wins. For example, a name containing
    // "HS02K30" matches none of the earlier patterns and sets only isHS02K30.
    if (name.indexOf("02K40") >= 0)
      is02K40 = true;
    else if (name.indexOf("04K40") >= 0)
      is04K40 = true;
    else if (name.indexOf("08K40") >= 0)
      is08K40 = true;
    else if (name.indexOf("01K40") >= 0)
      is01K40 = true;
    else if (name.indexOf("05H40") >= 0)
      is05H40 = true;
    else if (name.indexOf("02K30") >= 0)
      isHS02K30 = true;

    MoiFrases frases = new MoiFrases(getClass());

    String tipId = "Identification, as reported by the camera.";
    String tipStatus = "Status, as reported by the camera.";
    String tipSee = "See the Dalsa camera's manual for more information.";
    String tipAdjust = "Adjustment of the camera's operating mode.";

    // Values are the characters 'f', 'r' and 'e', which camUploadState sends as "scd 0", "scd 1"
    // and "scd 2".
    lst_scandirection = new MuiListInput(this, new RefIntVar(theState.scandirection), frases, "Scan Direction", MuiStyle.intWidth, 
     true, 0);
    lst_scandirection.addItem(frases, "Forward", 'f');
    lst_scandirection.addItem(frases, "Reverse", 'r');
    lst_scandirection.addItem(frases, "External", 'e');
    lst_scandirection.fixVar();
    lst_scandirection.setTip(frases, tipAdjust + "  " + tipSee);


  // Mode, Timing:

    // Binning is packed as (vertical << 8) | horizontal.
    lst_binning = new MuiListInput(this, new RefIntVar(theState.binning), frases, "Binning", MuiStyle.intWidth, true, 0);
    // For example, "2 × 1" is 0x0201: vertical 2, horizontal 1. On upload that becomes "sbh 0" and
    // "sbv 1".
    lst_binning.addItem(frases, "1 \u00d7 1", 0x0101);
    lst_binning.addItem(frases, "1 \u00d7 2", 0x0102);
    lst_binning.addItem(frases, "2 \u00d7 1", 0x0201);
    lst_binning.addItem(frases, "2 \u00d7 2", 0x0202);
    lst_binning.fixVar();
    lst_binning.setTip(frases, tipAdjust + "  " + tipSee);

    lst_eols = new MuiListInput(this, new RefIntVar(theState.eols), frases, "End of Line", MuiStyle.intWidth, true, 0);
    // The value 0 or 1 is sent unchanged as the argument of "els".
    lst_eols.addItem(frases, "Sequence Off", 0);
    lst_eols.addItem(frases, "Sequence On", 1);
    lst_eols.fixVar();
    lst_eols.setTip(frases, tipAdjust + "  " + tipSee);

    lst_pretrigger = new MuiListInput(this, new RefIntVar(theState.pretrigger), frases, "PreTrigger", MuiStyle.intWidth, true, 0);
    // The pixel count itself is the argument of "sp".
    lst_pretrigger.addItem(frases, "0 pixels", 0);
    lst_pretrigger.addItem(frases, "15 pixels", 15);
    lst_pretrigger.fixVar();
    lst_pretrigger.setTip(frases, tipAdjust + "  " + tipSee);

    // Analog offset is bounded to 0..1023 and is sent with "sao" whatever the video mode.
    ni_analogoffset = new MuiNumInput(this, frases, "Analog Offset", null, 
     new RefIntVar(theState.analogoffset), new MoiConstraintLong(0, 1023, 'i', 1024), new MoiStrLong(10), new MoiIncDecLong(1), 
     MuiStyle.intWidth, -732889088);
    ni_analogoffset.setTip(frases, tipAdjust + "  " + tipSee);
    
    // Digital offset is bounded to 0..511. It is enabled only outside uncalibrated mode and
    // uploaded only in calibrated mode.
    ni_digitaloffset = new MuiNumInput(this, frases, "Digital Offset", null, 
     new RefIntVar(theState.digitaloffset), new MoiConstraintLong(0, 511), new MoiStrLong(10), new MoiIncDecLong(1), 
     MuiStyle.intWidth, -1069481984);
    ni_digitaloffset.setTip(frases, tipAdjust + "  " + tipSee);
    
    // Lower threshold, 0..255. Whenever either threshold changes, both are uploaded together.
    ni_lowerthreshold = new MuiNumInput(this, frases, "Lower Threshold", null, 
     new RefIntVar(theState.lowerthreshold), new MoiConstraintLong(0, 255), new MoiStrLong(10), new MoiIncDecLong(1), 
     MuiStyle.intWidth, -1069481984);
    ni_lowerthreshold.setTip(frases, tipAdjust + "  " + tipSee);

    ni_upperthreshold = new MuiNumInput(this, frases, "Upper Threshold", null, 
     new RefIntVar(theState.upperthreshold), new MoiConstraintLong(0, 255), new MoiStrLong(10), new MoiIncDecLong(1), 
     MuiStyle.intWidth, -1069481984);
    ni_upperthreshold.setTip(frases, tipAdjust + "  " + tipSee);

    // Sync counter, 0..65535. It is used only with internal sync and an external pixel clock (rclk
    // 0); otherwise the line rate is sent instead.
    ni_synccounter = new MuiNumInput(this, frases, "Sync Counter", null, 
     new RefIntVar(theState.synccounter), new MoiConstraintLong(0, 65535), new MoiStrLong(10), new MoiIncDecLong(1), 
     MuiStyle.intWidth, -1069481984);
    ni_synccounter.setTip(frases, tipAdjust + "  " + tipSee);

    // Background subtraction, 0..511, sent with "ssb".
    ni_backgroundsubtract = new MuiNumInput(this, frases, "Background Sub.", null, 
     new RefIntVar(theState.backgroundsubtract), new MoiConstraintLong(0, 511), new MoiStrLong(10), new MoiIncDecLong(1), 
     MuiStyle.intWidth, -1069481984);
    ni_backgroundsubtract.setTip(frases, tipAdjust + "  " + tipSee);


    // Uncalibrated, calibrated and test modes go out as "svm 0", "svm 1" and "svm 2". The mode
    // also decides which gain and offset lines parseGCP keeps.
    lst_videomode = new MuiListInput(this, new RefIntVar(theState.videomode), frases, "Video Mode", MuiStyle.intWidth, true, 0);
    lst_videomode.addItem(frases, "Uncalibrated", 'u');
    lst_videomode.addItem(frases, "Calibrated", 'c');
    lst_videomode.addItem(frases, "Test Pattern", 't');
    lst_videomode.fixVar();
    lst_videomode.setTip(frases, tipAdjust + "  " + tipSee);

    // Internal sync is sent as "ssm 0" and external as "ssm 1". External sync disables the clock,
    // counter and rate inputs.
    lst_syncmode = new MuiListInput(this, new RefIntVar(theState.syncmode), frases, "Sync Mode", MuiStyle.intWidth, true, 0);
    lst_syncmode.addItem(frases, "Internal", 'i');
    lst_syncmode.addItem(frases, "External", 'e');
    lst_syncmode.fixVar();
    lst_syncmode.setTip(frases, tipAdjust + "  " + tipSee);

    // 0 stands for the external clock. The values 0, 10, 20 and 40 are sent as "srs 3", "srs 2",
    // "srs 1" and "srs 0".
    lst_rclk = new MuiListInput(this, new RefIntVar(theState.rclk), frases, "Pixel Clock", MuiStyle.intWidth, true, 0);
    lst_rclk.addItem(frases, "10 MHz", 10);
    lst_rclk.addItem(frases, "20 MHz", 20);
    lst_rclk.addItem(frases, "40 MHz", 40);
    lst_rclk.addItem(frases, "External", 0);
    lst_rclk.fixVar();
    lst_rclk.setTip(frases, tipAdjust + "  " + tipSee);

    // The 3500..50000 bounds are only the starting range; setMuiConstraints replaces the upper
    // bound with a per-model maximum.
    ni_linerate = new MuiNumInput(this, frases, "Line Rate", null, new RefDblVar(theState.linerate), 
     new MoiConstraintDblFreq(3500.0, 50000.0, 'i', 4096), 
     new MoiStrDblFreq('f', 3, MuiStyle.intWidth, 786435, 524288, 262144),
     new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
    ni_linerate.setTip(frases, tipAdjust + "  " + tipSee);

    // Gain in dB, −8.5..9.5, sent with two decimals, such as "sg 3.25".
    ni_gain = new MuiNumInput(this, frases, "Gain", null, new RefDblVar(theState.gain),
     new MoiConstraintDbl(-8.5, 9.5, 'i', 2048), new MoiStrDbl('f',3, MuiStyle.intWidth), new MoiIncDecDbl(1), 
     MuiStyle.intWidth, -732889088);
    ni_gain.setUnits(frases, "dB");
    ni_gain.setTip(frases, tipAdjust + "  " + tipSee);

    // Button index 0 sends "ccg" and index 1 sends "cco" through camCommand. Both buttons are
    // enabled only in uncalibrated video mode.
    btn_camCommand[0] = new CamCommandButton(0, this, frases, "Calibrate Analog Gain", 0, 32832);
    btn_camCommand[1] = new CamCommandButton(1, this, frases, "Calibrate Analog Offset", 0, 32832);
    btn_camCommand[0].setTip(frases, tipAdjust + "  " + tipSee);
    btn_camCommand[1].setTip(frases, tipAdjust + "  " + tipSee);


    // Copies every widget's starting value into theState now that all widgets exist. The
    // lst_binning null check in getMuiInput covers calls made before this point.
    getMuiInput(theState, null);

  // All the panels, etc...

    MuiPanel panPort = new MuiPanel(new GridBagLayout());
    // Each panel stacks its widgets in the order they are added. Reordering these calls reorders
    // the screen.
    AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);  // panel of variables.
    AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
    
    MuiPanel panGain = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panGain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitaloffset);
    AwtX.gridBagAdd(panGain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain);
    // The gain's slider is placed directly under its numeric field and stretched horizontally.
    AwtX.gridBagAdd(panGain, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
    AwtX.gridBagAdd(panGain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_analogoffset);
    AwtX.gridBagAdd(panGain, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_analogoffset.getScrollPot(), new Insets(0, 0, 0, 0));
  
    MuiPanel panRate = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panRate, 0, -1, 1, 1, GridBagConstraints.EAST, ni_linerate);
    AwtX.gridBagAdd(panRate, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_linerate.getScrollPot(), new Insets(0, 0, 0, 0));
 
    MuiPanel panMode = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_syncmode);
    AwtX.gridBagAdd(panMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binning);
    AwtX.gridBagAdd(panMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_pretrigger);
    AwtX.gridBagAdd(panMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_rclk);
    AwtX.gridBagAdd(panMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videomode);
    AwtX.gridBagAdd(panMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_scandirection);
    AwtX.gridBagAdd(panMode, 0, -1, 1, 1, GridBagConstraints.EAST, ni_synccounter);
    
    MuiPanel panProc = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panProc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_eols);
    AwtX.gridBagAdd(panProc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lowerthreshold);
    AwtX.gridBagAdd(panProc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_upperthreshold);
    AwtX.gridBagAdd(panProc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_backgroundsubtract);

    MuiPanel panCalib = new MuiPanel(new GridBagLayout());
    // The first preset button and the two calibration buttons fill the column width.
    AwtX.gridBagAdd(panCalib, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0], MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(panCalib, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[0]);
    AwtX.gridBagAdd(panCalib, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[1]);
    
    MuiBorderPanel panProcA = new MuiBorderPanel(panProc, null, null, null, panCalib);

    MuiPanel panStats = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panStats, 0, -1, 1, 1, GridBagConstraints.EAST, txt_temp);
    AwtX.gridBagAdd(panStats, 0, -1, 1, 1, GridBagConstraints.EAST, txt_vin);
    AwtX.gridBagAdd(panStats, 0, -1, 1, 1, GridBagConstraints.EAST, txt_v15r0);
    AwtX.gridBagAdd(panStats, 0, -1, 1, 1, GridBagConstraints.EAST, txt_v3r3);
    AwtX.gridBagAdd(panStats, 0, -1, 1, 1, GridBagConstraints.EAST, txt_v2r5);
    AwtX.gridBagAdd(panStats, 0, -1, 1, 1, GridBagConstraints.EAST, txt_v_5r0);
    AwtX.gridBagAdd(panStats, 0, -1, 1, 1, GridBagConstraints.EAST, txt_v_15);

    MuiPanel panStatsButtons = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panStatsButtons, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID, MuiStyle.getScaledVerticalInsets(75));
    // Save and load buttons are optional in the base class, so each is added only when it exists.
    if (btn_save != null)
      AwtX.gridBagAdd(panStatsButtons, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
    if (btn_load != null)
      AwtX.gridBagAdd(panStatsButtons, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
    
    // The long list of supply readings scrolls, while the identification and save/load buttons
    // stay fixed beside it.
    MuiScrollPanel panStatsC = new MuiScrollPanel(panStats, 0, 3);
    MuiBorderPanel panStatsBP = new MuiBorderPanel(null, null, panStatsC, null, 
     panStatsButtons);

    MuiPanel panInfo = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_model);
    AwtX.gridBagAdd(panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);
    AwtX.gridBagAdd(panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_sensorserial);
    AwtX.gridBagAdd(panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_networkid);
    AwtX.gridBagAdd(panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_firmware);
    AwtX.gridBagAdd(panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_FPGA);


  // The card panel.

    card = new MuiCard(this, 589824);
    // Card names are compared as literal strings in showAndTell and setMuiDisable, so renaming
    // "Port" here means changing those checks too.
    card.addCard(frases, "Port", "CamPort", panPort, "Communication");
    card.addCard(frases, "Gain", "CamGain", panGain, "Gain");
    card.addCard(frases, "Mode", "CamMode", panMode, "Timing & Mode");
    card.addCard(frases, "Proc.", "CamProc", panProcA, "Processing");
    card.addCard(frases, "Stats", "CamStats", panStatsBP, "Statistics");
    card.addCard(frases, "Info", "CamInfo", panInfo, "Information");


    MuiPanel panSpace = new MuiPanel();


  // Top level:

    flp_panexp = new MuiFlip();
    // The empty spacer is shown while the Port card is selected; the Rate box is shown for every
    // other card.
    flp_panexp.addFlip(false, panSpace);
    flp_panexp.addFlip(true, new MuiBox1(frases, "Rate", panRate, 3407872, 1/2.0));

    // Cards go at the top, the flip panel in the centre and the base class's status panel at the
    // bottom.
    swingSetLayout(new BorderLayout());
    swingAdd("North", card);
    swingAdd("Center", flp_panexp);
    swingAdd("South", new MuiBox1(pan_status, 3407872));


    // Setting bit 0x2000 in flags skips the initial open and display; the caller must then call
    // showAndTell itself.
    if ((flags & NOSHOWANDTELL) == 0)
      showAndTell();
  }

  /**
   * Refreshes which controls are enabled, then opens the serial port. If the channel is usable and
   * the Port tab is still showing, it moves to the Gain tab and reveals the Rate box. An
   * IllegalArgumentException from the card calls leaves the view unchanged.
   */
  public void showAndTell()
  {
    setMuiDisable(state);
    rs232open(true);

    try {
      if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
        card.setCard("Gain");
        flp_panexp.setFlip(true);
      }
    }
    catch (IllegalArgumentException e) {
    }
  }

  /**
   * Collects the settings shown in the flip panel and then in each card's component into rs
   * through snapSettings.
   */
  protected void harvestCameraSettings(RefString rs, Object[] params)
  {
    snapSettings(rs, params, flp_panexp);
    int i = 1;

    // Walks the cards until getCardComponent runs past the last one.
    try {
      while (true)
        snapSettings(rs, params, card.getCardComponent(i++));
    }
    catch (IllegalArgumentException e) {
    }
  }

  /**
   * Enables each control from the channel state and the other settings. Example: with syncmode 'i'
   * and rclk 0 only the sync counter is enabled, with rclk 20 only the line rate is, and with
   * syncmode 'e' neither of them nor the clock list is.
   */
  protected void setMuiDisable(CameraState camState)
  {
    DalsaEC11State s = (DalsaEC11State)camState;

    boolean isOpenOrOffline = isChannelOpenOrOffline();
    boolean isOpen = isChannelOpen();

    lst_binning.setActive(isOpenOrOffline, 0);
    lst_eols.setActive(isOpenOrOffline, 0);
    lst_pretrigger.setActive(isOpenOrOffline, 0);
    lst_videomode.setActive(isOpenOrOffline, 0);
    lst_syncmode.setActive(isOpenOrOffline, 0);
    // The pixel clock list is meaningful only with internal sync.
    lst_rclk.setActive(isOpenOrOffline && s.syncmode == 'i', 0);
    lst_scandirection.setActive(isOpenOrOffline, 0);

    ni_gain.setActive(isOpenOrOffline, 0);
    // Digital offset is locked in uncalibrated mode.
    ni_digitaloffset.setActive(isOpenOrOffline && s.videomode != 'u', 0);
    ni_analogoffset.setActive(isOpenOrOffline, 0);
    // The counter and line rate are mutually exclusive: rclk 0 selects the counter, and any other
    // clock selects the rate.
    ni_synccounter.setActive(isOpenOrOffline && s.syncmode == 'i' && s.rclk == 0, 0);
    ni_linerate.setActive(isOpenOrOffline && s.syncmode == 'i' && s.rclk != 0, 0);
    ni_lowerthreshold.setActive(isOpenOrOffline, 0);
    ni_upperthreshold.setActive(isOpenOrOffline, 0);
    ni_backgroundsubtract.setActive(isOpenOrOffline, 0);

    // The calibration commands are offered only when the camera runs uncalibrated.
    btn_camCommand[0].setActive(isOpenOrOffline && s.videomode == 'u', 0);
    btn_camCommand[1].setActive(isOpenOrOffline && s.videomode == 'u', 0);

    try {
      // The blank side is shown on the Port tab and the Rate box elsewhere.
      flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
    }
    catch (IllegalArgumentException e) {
    }

    // The base class then handles its own inherited widgets.
    super.setMuiDisable(s);
  }

  /**
   * Copies each widget's bound variable into the matching state field, then lets the base class
   * copy its own. The guard skips this part while lst_binning is still null.
   */
  protected void getMuiInput(CameraState s, Object source)
  {
    DalsaEC11State t = (DalsaEC11State)s;

    if (lst_binning != null) {
      t.binning = lst_binning.getTheVar().get();
      t.eols = lst_eols.getTheVar().get();
      t.pretrigger = lst_pretrigger.getTheVar().get();
      t.videomode = lst_videomode.getTheVar().get();
      t.syncmode = lst_syncmode.getTheVar().get();
      t.rclk = lst_rclk.getTheVar().get();
      t.scandirection = lst_scandirection.getTheVar().get();

      // These casts match the RefDblVar and RefIntVar objects each input was built with; changing
      // a variable's type means changing its cast too.
      t.gain = ((RefDbl)ni_gain.getTheVar()).get();
      t.digitaloffset = ((RefInt)ni_digitaloffset.getTheVar()).get();
      t.analogoffset = ((RefInt)ni_analogoffset.getTheVar()).get();

      t.synccounter = ((RefInt)ni_synccounter.getTheVar()).get();
      t.linerate = ((RefDbl)ni_linerate.getTheVar()).get();
      t.lowerthreshold = ((RefInt)ni_lowerthreshold.getTheVar()).get();
      t.upperthreshold = ((RefInt)ni_upperthreshold.getTheVar()).get();
      t.backgroundsubtract = ((RefInt)ni_backgroundsubtract.getTheVar()).get();
    }

    super.getMuiInput(s, source);
  }

  /**
   * Reverse of getMuiInput: pushes state fields into the widgets, then lets the base class do the
   * same for its widgets.
   */
  protected void setMuiInput(CameraState s)
  {
    DalsaEC11State t = (DalsaEC11State)s;

    lst_binning.updateVar(t.binning);
    lst_eols.updateVar(t.eols);
    lst_pretrigger.updateVar(t.pretrigger);
    lst_videomode.updateVar(t.videomode);
    lst_syncmode.updateVar(t.syncmode);
    lst_rclk.updateVar(t.rclk);
    lst_scandirection.updateVar(t.scandirection);

    ni_gain.updateVar(t.gain);
    ni_digitaloffset.updateVar(t.digitaloffset);
    ni_analogoffset.updateVar(t.analogoffset);
    ni_synccounter.updateVar(t.synccounter);
    ni_linerate.updateVar(t.linerate);
    ni_lowerthreshold.updateVar(t.lowerthreshold);
    ni_upperthreshold.updateVar(t.upperthreshold);
    ni_backgroundsubtract.updateVar(t.backgroundsubtract);

    super.setMuiInput(s);
  }

  /**
   * On a full update (source null) or a pixel-clock change, sets the line-rate ceiling for the
   * detected model and clamps the stored rate. Example: a 02K40 at rclk 20 gets 9074, so 60000
   * becomes 9074 and 2000 becomes 3500.
   */
  protected void setMuiConstraints(Object source, CameraState s)
  {
    DalsaEC11State es = (DalsaEC11State)s;

    if (source == null || source == lst_rclk) {
      double rateMax = 50000;

      // On the 02K40 the ceiling depends on the clock: 10 MHz gives 4545, 20 MHz gives 9074, and
      // 40 MHz or external gives 17460.
      if (is02K40)
        rateMax = es.rclk == 10 ? 4545 : es.rclk == 20 ? 9074 : 17460;
      if (is04K40)
        rateMax = 36200;
      if (is08K40)
        rateMax = 18600;
      if (is01K40)
        rateMax = 38400;
      if (is05H40)
        rateMax = 64100;
      if (isHS02K30)
        rateMax = 51540;

      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(3500, rateMax, 'i', 4096));
      // The state is clamped as well as the widget, so a later upload never sends a rate outside
      // the new bounds.
      es.linerate = Math.min(rateMax, Math.max(3500, es.linerate));
    }

    super.setMuiConstraints(source, es);
  }

  /**
   * Adds no rules of its own and passes the state straight to the base class.
   */
  protected void setStateConstraints(Object source, CameraState s)
  {
    DalsaEC11State es = (DalsaEC11State)s;

    super.setStateConstraints(source, es);
  }

  /**
   * Sends the calibration command for button 0 or 1. Other indexes send nothing, and 100 is
   * returned in every case.
   */
  protected int camCommand(OutputStream rsOutputStream, 
   CameraState s, int commandIndex) throws SerialControlException
  {
    DalsaEC11State es = (DalsaEC11State)s;

    if (commandIndex == 0)
      send(rsOutputStream, "ccg", 5000);
    if (commandIndex == 1)
      send(rsOutputStream, "cco", 5000);

    return 100;
  }

  /**
   * Sends only the groups of settings that differ from prevState; a null prevState sends
   * everything. Each group is sent whole, so changing just the gain also resends the video mode
   * and offsets.
   */
  protected int camUploadState(OutputStream rsOutputStream, CameraState s, CameraState prevState) throws SerialControlException
  {
    DalsaEC11State es = (DalsaEC11State)s;
    DalsaEC11State eps = (DalsaEC11State)prevState;

    if (prevState == null || es.videomode != eps.videomode || es.analogoffset != eps.analogoffset ||
     es.digitaloffset != eps.digitaloffset || es.gain != eps.gain) {
      // The video mode goes out before its offsets and gain; parseGCP reads these values per video
      // mode.
      switch (es.videomode) {
        case 'c':             send(rsOutputStream, "svm 1", 0); break;
        case 't':             send(rsOutputStream, "svm 2", 0); break;
        case 'u':             send(rsOutputStream, "svm 0", 0); break;
        default:
      }

      send(rsOutputStream, "sao " + Integer.toString(es.analogoffset), 0);
      // The digital offset is sent only in calibrated mode, matching its enabled state in
      // setMuiDisable.
      if (es.videomode == 'c')
        send(rsOutputStream, "sdo " + Integer.toString(es.digitaloffset), 0);

      send(rsOutputStream, "sg " + MuiPeer.doubleToFF(es.gain, 2), 0);
    }

    if (prevState == null || es.linerate != eps.linerate || es.synccounter != eps.synccounter || 
     es.rclk != eps.rclk || es.syncmode != eps.syncmode) {
      // Clock, rate and counter are sent only with internal sync. External sync sends "ssm 1"
      // alone.
      switch (es.syncmode) {
        case 'e':             send(rsOutputStream, "ssm 1", 0); break;
        case 'i':             send(rsOutputStream, "ssm 0", 0); break;
        default:
      }

      if (es.syncmode == 'i') {
        switch (es.rclk) {
          case 0:             send(rsOutputStream, "srs 3", 0); break;
          case 10:            send(rsOutputStream, "srs 2", 0); break;
          case 20:            send(rsOutputStream, "srs 1", 0); break;
          case 40:            send(rsOutputStream, "srs 0", 0); break;
          default:
        }

        // With an external clock the counter is sent; otherwise the rounded rate is, so 9073.6
        // becomes "ssf 9074".
        if (es.rclk == 0)
          send(rsOutputStream, "ssc " + Integer.toString(es.synccounter), 0);
        else
          send(rsOutputStream, "ssf " + Integer.toString(IntX.round(es.linerate)), 0);
      }
    }

    if (prevState == null || es.binning != eps.binning) {
      // The packed binning is unpacked and reduced by one. Example: 0x0201 gives "sbh 0" from (1 −
      // 1) and "sbv 1" from (2 − 1).
      send(rsOutputStream, "sbh " + Integer.toString((es.binning & 0x000F) - 1), 0);
      send(rsOutputStream, "sbv " + Integer.toString((es.binning >> 8) - 1), 0);
    }

    if (prevState == null || es.eols != eps.eols)
      send(rsOutputStream, "els " + Integer.toString(es.eols), 0);
    if (prevState == null || es.backgroundsubtract != eps.backgroundsubtract)
      send(rsOutputStream, "ssb " + Integer.toString(es.backgroundsubtract), 0);
    if (prevState == null || es.pretrigger != eps.pretrigger)
      send(rsOutputStream, "sp " + Integer.toString(es.pretrigger), 0);
    // Both thresholds are resent whenever either one changes.
    if (prevState == null || es.lowerthreshold != eps.lowerthreshold || es.upperthreshold != eps.upperthreshold) {
      send(rsOutputStream, "slt " + Integer.toString(es.lowerthreshold), 0);
      send(rsOutputStream, "sut " + Integer.toString(es.upperthreshold), 0);
    }
    if (prevState == null || es.scandirection != eps.scandirection)
      switch (es.scandirection) {
        case 'e':   send(rsOutputStream, "scd 2", 0); break;
        case 'f':   send(rsOutputStream, "scd 0", 0); break;
        case 'r':   send(rsOutputStream, "scd 1", 0); break;
        default:
      }
    if (prevState != null && es.syncmode != eps.syncmode) ;

    // The base class then uploads its own settings against the same previous state.
    return super.camUploadState(rsOutputStream, es, eps);
  }

  protected void camDownloadID(CameraState s) throws SerialControlException
  {
    DalsaEC11State es = (DalsaEC11State)s;

    super.camDownloadID(es);
  }

  /**
   * Asks the camera for its full parameter listing, parses it into es, then lets the base class
   * read the rest.
   */
  protected void camDownloadState(CameraState s) throws SerialControlException
  {
    DalsaEC11State es = (DalsaEC11State)s;

    String[] s0 = query("gcp", 2500);

    parseGCP(s0, es);

    super.camDownloadState(es);
  }

  /**
   * For each line, matches a space-free uppercase copy against known keys and sets the matching
   * field. Recognised lines end with continue. Lines nobody claims reach the error log without
   * stopping the loop. A number that will not parse aborts the whole parse, leaving the fields
   * read so far in place.
   */
  private void parseGCP(String[] ss, DalsaEC11State es) throws SerialControlException
  {
    // Section of the listing being read; per-mode values apply only to the current video mode.
    int mode = 0;

    for (int i = 0; i < ss.length; ++i) {
      try {
        // With spaces removed, "Analog Gain (dB)" becomes "ANALOGGAIN(DB)", so key tests ignore
        // spacing. Values are often cut from the original line so that stripAfterSpace can drop
        // trailing words.
        String s1 = StringX.toNoSpace(ss[i].toUpperCase());

        if (s1.equals(""))
          continue;

        switch (s1.charAt(0)) {
          case 'A':
            if (s1.startsWith("ANALOGGAIN(DB)")) {
              // The value is kept only when the current section's character equals the video mode
              // already in es. So VIDEOMODE must be read before these sections for the right
              // values to be kept.
              if (mode == es.videomode)
                es.gain = Double.valueOf(stripAfterSpace(stripThruColon(ss[i].toUpperCase()).trim()));

              continue;
            }

            if (s1.startsWith("ANALOGOFFSET")) {
              if (mode == es.videomode)
                es.analogoffset = Integer.parseInt(stripAfterSpace(stripThruColon(ss[i].toUpperCase()).trim()));

              continue;
            }
            break;

          case 'B':
            // Both spellings of the key are accepted.
            if (s1.startsWith("BACKGOUNDSUBTRACT") || s1.startsWith("BACKGROUNDSUBTRACT")) {
              es.backgroundsubtract = Integer.parseInt(stripAfterSpace(stripThruColon(ss[i].toUpperCase()).trim()));
              continue;
            }
            break;

          case 'C':
            // Identification and length lines are recognised but not stored, so they are not
            // logged as unknown.
            if (s1.startsWith("CALIBRATIONSTATUS") || s1.startsWith("CCDSENSORLENGTH") || s1.startsWith("CAMERAMODELNO") ||
             s1.startsWith("CAMERASERIALNO") || s1.startsWith("CAMERAFIRMWARE"))
              continue;
            if (s1.startsWith("CAMERANETWORKID")) {
              // The network ID is cut from the original line, keeping its letter case.
              es.networkid = stripThruColon(ss[i]).trim();
              continue;
            }
            if (s1.startsWith("CCDREADOUTDIRECTION")) {
              if (s1.indexOf("FORWARD") >= 0) {
                es.scandirection = 'f';
                continue;
              }
              if (s1.indexOf("REVERSE") >= 0) {
                es.scandirection = 'r';
                continue;
              }
              if (s1.indexOf("EXTERNAL") >= 0) {
                es.scandirection = 'e';
                continue;
              }
            }
            break;

          case 'D':
            if (s1.startsWith("DIGITALOFFSET")) {
              if (mode == es.videomode)
                es.digitaloffset = Integer.parseInt(stripAfterSpace(stripThruColon(ss[i].toUpperCase()).trim()));

              continue;
            }
            break;
            
          case 'E':
            if (s1.startsWith("END-OF-LINESEQUENCE")) {
              // Any "ON" in the compacted line means on. For example, "END-OF-LINESEQUENCE:ON"
              // gives 1, and "OFF" contains no "ON".
              es.eols = (s1.indexOf("ON") >= 0) ? 1 : 0;
              continue;
            }
            break;

          case 'F':
            if (s1.startsWith("FPGAVERSION"))
              continue;
            break;

          case 'G':
            if (s1.startsWith("GENERALCAMERASETTINGS")) {
              // Section headers only change mode, which decides whether the later per-mode gain
              // and offset lines apply.
              mode = 'g';
              continue;
            }

          case 'H':
            if (s1.startsWith("HORIZONTALBINNING")) {
              // Replaces only the horizontal nibble. For example, 0x0202 followed by "OFF" becomes
              // 0x0201.
              int value = ((s1.indexOf("OFF") >= 0) ? 1 : 2);
              es.binning = (es.binning & ~0xF) | value;
              continue;
            }
            break;

          case 'I':
            if (s1.startsWith("INSYNCFREQUENCY")) {
              // The number comes from the space-free copy, so it must follow the colon directly.
              es.linerate = Double.valueOf(stripThruColon(s1));
              continue;
            }
            if (s1.startsWith("INSYNCCOUNTER")) {
              es.synccounter = Integer.parseInt(stripAfterSpace(stripThruColon(ss[i].toUpperCase()).trim()));
              continue;
            }
            break;

          case 'L':
            if (s1.startsWith("LOWERTHRESHOLD")) {
              es.lowerthreshold = Integer.parseInt(stripThruColon(s1));
              continue;
            }
            break;

          case 'P':
            if (s1.startsWith("PRETRIGGER")) {
              es.pretrigger = Integer.parseInt(stripThruColon(s1));
              continue;
            }
            break;

          case 'R':
            if (s1.startsWith("RCLK")) {
              if (s1.indexOf("10MHZ") >= 0) {
                es.rclk = 10;
                continue;
              }
              if (s1.indexOf("20MHZ") >= 0) {
                es.rclk = 20;
                continue;
              }
              if (s1.indexOf("40MHZ") >= 0) {
                es.rclk = 40;
                continue;
              }
              if (s1.indexOf("EXTERNAL") >= 0) {
                es.rclk = 0;
                continue;
              }
            }
            break;

          case 'S':
            if (s1.startsWith("SENSORSERIALNO")) {
              es.sensorserial = stripThruColon(ss[i]).trim();
              continue;
            }
            if (s1.startsWith("SYSTEMGAIN"))
              continue;
            // These prefixes do not overlap ("SETTINGSFORU…" versus "SETTINGSFORC…"), so the order
            // of the tests does not change the result.
            if (s1.startsWith("SETTINGSFORUNCALIBRATED")) {
              mode = 'u';
              continue;
            }
            if (s1.startsWith("SETTINGSFORCALIBRATED")) {
              mode = 'c';
              continue;
            }
            if (s1.startsWith("SETTINGSCOMMONTO")) {
              mode = 'o';
              continue;
            }
            if (s1.startsWith("SYNCMODE")) {
              if (s1.indexOf("INTERNAL") >= 0) {
                es.syncmode = 'i';
                continue;
              }
              if (s1.indexOf("EXTERNAL") >= 0) {
                es.syncmode = 'e';
                continue;
              }
            }
            break;

          case 'U':
            if (s1.startsWith("UPPERTHRESHOLD")) {
              es.upperthreshold = Integer.parseInt(stripThruColon(s1));
              continue;
            }
            break;

          case 'V':
            if (s1.startsWith("VERTICALBINNING")) {
              int value = ((s1.indexOf("OFF") >= 0) ? 1 : 2) << 8;
              // Replaces only the vertical byte. For example, 0x0202 followed by "OFF" becomes
              // 0x0102.
              es.binning = (es.binning & ~0xF00) | value;
              continue;
            }
            if (s1.startsWith("VIDEOMODE")) {
              // "UNCALIBRATED" must be tested before "CALIBRATED", because the longer word
              // contains the shorter one.
              if (s1.indexOf("UNCALIBRATED") >= 0) {
                es.videomode = 'u';
                continue;
              }
              if (s1.indexOf("CALIBRATED") >= 0) {
                es.videomode = 'c';
                continue;
              }
              if (s1.indexOf("TEST") >= 0) {
                es.videomode = 't';
                continue;
              }
            }
            break;
            
          default:
            break;
        }  // Case.

        // Reached by unknown keys and also by known keys whose value matched no expected word,
        // such as a SYNCMODE line with neither INTERNAL nor EXTERNAL.
        MuiSystem.theErrorLog.post(this, new SerialControlException(
         -13,
         errorMessage(SerialControlException.mesgUnknown, ss[i]))
        );
      }
      catch (NumberFormatException e) {
        // A bad number turns into a bad-response error naming the offending line, which ends the
        // download.
        throw new SerialControlException(-15, 
         errorMessage(SerialControlException.mesgBadResponse, ss[i]));
      }
    }
  }

  /**
   * A tab change only refreshes enabled states and the flip panel. Changes from input widgets are
   * copied into the state before the base class handles the action.
   */
  public void muiAction(Object source, Object action, Object extra)
  {
    if (source == card) {
      setMuiDisable(state);
      return;
    }

    if (source instanceof MuiInput)
      getMuiInput(source);

    super.muiAction1(source, action);
  }
}
