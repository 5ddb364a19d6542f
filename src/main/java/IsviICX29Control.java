/*
 * Builds the control panel for one serial-port camera model and moves its settings between the
 * widgets, an IsviICX29State object and the camera. The constructor binds each widget to a state
 * field, groups the widgets into tabbed cards and ends with showAndTell unless the panel flags
 * suppress it. getMuiInput and setMuiInput copy values between widgets and state, and
 * setStateConstraints keeps the dependent fields consistent. camUploadState turns changed fields
 * into short ASCII commands ended by a carriage return, while camDownloadState and camDownloadID
 * read them back. Every exchange goes through the private send and query helpers, which poll the
 * shared rs232 link until a CR LF reply or the timeout.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

class IsviICX29Control extends CameraControlRS232 {

  /**
   * Tabbed container for the seven setting groups; its current card name decides whether the
   * exposure box is shown and which card showAndTell selects.
   */
  MuiCard card;

  /**
   * Two-state holder under the cards: flip false shows an empty panel, flip true shows the
   * exposure box.
   */
  MuiFlip flp_panexp;
  MuiFlip flp_pangain;

  MuiTextInput txt_mcu;
  MuiTextInput txt_model;
  MuiTextInput txt_fpga;
  MuiTextInput txt_temp;

  MuiListInput lst_databit;
  MuiListInput lst_defectCorrect;
  MuiListInput lst_triggerMode;
  MuiListInput lst_overlapMode;
  MuiListInput lst_lutMode;
  MuiListInput lst_readoutMode;
  MuiListInput lst_triggerSource;
  MuiListInput lst_triggerPolarity;
  MuiListInput lst_strobePolarity;
  MuiListInput lst_testpattern;
  MuiListInput lst_binning;

  MuiNumInput ni_exposure;
  MuiNumInput ni_vgaGain;
  /**
   * Four per-channel gain offsets, indexed 0 to 3 for channels A to D; every loop and send over
   * them assumes exactly four.
   */
  MuiNumInput ni_vgaGainOffset[];
  MuiNumInput ni_blackClamp;
  /**
   * Four per-channel black clamp offsets, indexed 0 to 3 for channels A to D, like the gain
   * offsets.
   */
  MuiNumInput ni_blackClampOffset[];
  MuiNumInput ni_strobeDelay;

  MuiNumInput ni_aoiTop;
  MuiNumInput ni_aoiWidth;
  MuiNumInput ni_aoiLeft;
  MuiNumInput ni_aoiHeight;

  MuiOnInput on_aoiMax;

  String cameraModel;

  /**
   * Serial link that send and query use directly for polled command and reply exchanges.
   */
  SerialControl rs232;

  public IsviICX29Control(
    MuiInputee    inputee,
    IsviICX29State cs,
    SerialControlParms p,
    String        title,
    String        cameraModel,
    SerialControl rs232,
    String        tip_title,
    int           panelFlags
  )
  {
    super(
      inputee,
      cs,
      title,
      p,
      14527,
      // special label strings
      "NoMinUpDown,NoFullUpDown",
      rs232
    );

    this.cameraModel = cameraModel;
    this.rs232 = rs232;

    // Line settings are forced here, whatever the caller passed in p, and then pushed into the
    // port parameter picker so the UI shows them.
    p.baud = 19200;
    p.bits = 8;
    p.parity = 'n';
    p.stopbits = 10;
    p.flow = 0;
    pck_rs232parm.setParms(p);

    MoiFrases f = new MoiFrases(this.getClass());
    String tip_manual = "See the ISVI camera's manual for more information.";
    String tip_mode = "Adjustment of the camera's operating mode.";
    String tip_status = "Status, as reported by the camera.";
    String tip_id = "Identification, as reported by the camera.";

    // The four identification fields are display-only; setMuiDisable always makes them inactive,
    // and their text comes only from camDownloadID through setMuiInput.
    txt_mcu = new MuiTextInput(this, f, "MCU Version", null, new RefStringVar(cs.mcu), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
    txt_model = new MuiTextInput(this, f, "Model Number", null, new RefStringVar(cs.model), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
    txt_fpga = new MuiTextInput(this, f, "FPGA Version", null, new RefStringVar(cs.fpga), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
    txt_temp = new MuiTextInput(this, f, "Temperature", null, new RefStringVar(cs.temp), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);

    txt_mcu.setTip(f, tip_id + "  " + tip_manual);
    txt_model.setTip(f, tip_id + "  " + tip_manual);
    txt_fpga.setTip(f, tip_id + "  " + tip_manual);
    txt_temp.setTip(f, tip_id + "  " + tip_manual);

    lst_databit = new MuiListInput(this, new RefIntVar(cs.databit), f, "Data", MuiStyle.intWidth, true, 0);
    lst_databit.addItem(f, "8 bit", 8);
    lst_databit.addItem(f, "10 bit", 10);
    lst_databit.addItem(f, "12 bit", 12);
    lst_databit.fixVar();
    lst_databit.setTip(f, tip_mode + "  " + tip_manual);

    lst_defectCorrect = new MuiListInput(this, new RefIntVar(cs.defectCorrect), f, "Defect Correct", MuiStyle.intWidth, true, 0);
    lst_defectCorrect.addItem(f, "Disabled", 0);
    lst_defectCorrect.addItem(f, "Enabled", 1);
    lst_defectCorrect.fixVar();
    lst_defectCorrect.setTip(f, tip_mode + "  " + tip_manual);

    lst_triggerMode = new MuiListInput(this, new RefIntVar(cs.triggerMode), f, "Trigger Mode", MuiStyle.intWidth, true, 0);
    // Trigger modes are stored as two-character codes built by IntX.CC; camUploadState and
    // camDownloadState match these same codes, so the item values and the command mapping must
    // change together.
    lst_triggerMode.addItem(f, "Free Run", IntX.CC('f', 'r'));
    lst_triggerMode.addItem(f, "Trigger - Slave", IntX.CC('x', 's'));
    lst_triggerMode.addItem(f, "Trigger - Master", IntX.CC('x', 'm'));
    lst_triggerMode.fixVar();
    lst_triggerMode.setTip(f, tip_mode + "  " + tip_manual);

    lst_overlapMode = new MuiListInput(this, new RefIntVar(cs.overlapMode), f, "Overlap Mode", MuiStyle.intWidth, true, 0);
    lst_overlapMode.addItem(f, "Disabled", 0);
    lst_overlapMode.addItem(f, "Enabled", 1);
    lst_overlapMode.fixVar();
    lst_overlapMode.setTip(f, tip_mode + "  " + tip_manual);

    lst_triggerSource = new MuiListInput(this, new RefIntVar(cs.triggerSource), f, "Trigger Source", MuiStyle.intWidth, true, 0);
    // Source and polarity items store single characters as their int values, and camUploadState
    // compares the state against these same characters.
    lst_triggerSource.addItem(f, "CC1", 'i');
    lst_triggerSource.addItem(f, "External", 'x');
    lst_triggerSource.fixVar();
    lst_triggerSource.setTip(f, tip_mode + "  " + tip_manual);

    lst_triggerPolarity = new MuiListInput(this, new RefIntVar(cs.triggerPolarity), f, "Trigger Polarity", MuiStyle.intWidth, true, 0);
    lst_triggerPolarity.addItem(f, "Low Active", 'l');
    lst_triggerPolarity.addItem(f, "High Active", 'h');
    lst_triggerPolarity.fixVar();
    lst_triggerPolarity.setTip(f, tip_mode + "  " + tip_manual);

    // Exposure is limited to 0.1 to 500 in the state's units; camUploadState multiplies it by 1000
    // and rounds before sending.
    ni_exposure = new MuiNumInput(this, f, "Exposure", null, new RefDblVar(cs.exposure), new MoiConstraintDbl(0.1, 500), new MoiStrDblTime('f', 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
    ni_exposure.setTip(f, tip_mode + "  " + tip_manual);

    lst_strobePolarity = new MuiListInput(this, new RefIntVar(cs.strobePolarity), f, "Strobe Polarity", MuiStyle.intWidth, true, 0);
    lst_strobePolarity.addItem(f, "Active High", 'h');
    lst_strobePolarity.addItem(f, "Active Low", 'l');
    lst_strobePolarity.fixVar();
    lst_strobePolarity.setTip(f, tip_mode + "  " + tip_manual);

    // The 5.75 to 30.81 dB range matches the end points camUploadState and camDownloadState pass
    // to MathX, so the widget limit and the conversion must stay in step.
    ni_vgaGain = new MuiNumInput(this, f, "VGA Gain", null, new RefDblVar(cs.vgaGain),
      new MoiConstraintDbl(5.75, 30.81), new MoiStrDbl('f', 2, MuiStyle.intWidth), new MoiIncDecDbl(0.1),
      MuiStyle.intWidth, -732889088);
    ni_vgaGain.setUnits(f, "dB");
    ni_vgaGain.setTip(f, tip_mode + "  " + tip_manual);

    // The channel name array is rebuilt on each pass but only feeds the label, so index i gives
    // labels A to D.
    ni_vgaGainOffset = new MuiNumInput[4];
    for (int i = 0; i < 4; i++) {
      String channel[] = { "A", "B", "C", "D" };
      ni_vgaGainOffset[i] = new MuiNumInput(this, f, "VGA Gain Offset " + channel[i], null, new RefDblVar(cs.vgaGainOffset[i]),
        new MoiConstraintDbl(5.75, 30.81), new MoiStrDbl('f', 2, MuiStyle.intWidth), new MoiIncDecDbl(0.1),
        MuiStyle.intWidth, -1069481984);
      ni_vgaGainOffset[i].setUnits(f, "dB");
      ni_vgaGainOffset[i].setTip(f, tip_mode + "  " + tip_manual);
    }

    // Black clamp values are whole counts from 0 to 700 and are sent to the camera without
    // conversion.
    ni_blackClamp = new MuiNumInput(this, f, "Black Clamp", null, new RefIntVar(cs.blackClamp),
      new MoiConstraintLong(0, 700), new MoiStrLong(10), new MoiIncDecLong(1),
      MuiStyle.intWidth, -732889088);
    ni_blackClamp.setTip(f, tip_mode + "  " + tip_manual);

    ni_blackClampOffset = new MuiNumInput[4];
    for (int i = 0; i < 4; i++) {
      String channel[] = { "A", "B", "C", "D" };
      ni_blackClampOffset[i] = new MuiNumInput(this, f, "Black Clamp Offset " + channel[i], null, new RefIntVar(cs.blackClampOffset[i]),
        new MoiConstraintLong(0, 700), new MoiStrLong(10), new MoiIncDecLong(1),
        MuiStyle.intWidth, -1069481984);
      ni_blackClampOffset[i].setTip(f, tip_mode + "  " + tip_manual);
    }

    // EEPROM buttons are made for banks 1 and 2 only; camEeprom receives that bank number and
    // sends it in the load or save command.
    btn_saveEeprom[1] = new CameraControlPanel.CamSaveEepromButton(1, this, f, "Save Settings 1", 0, 64);
    btn_loadEeprom[1] = new CameraControlPanel.CamLoadEepromButton(1, this, f, "Load Settings 1", 0, 64);
    btn_saveEeprom[2] = new CameraControlPanel.CamSaveEepromButton(2, this, f, "Save Settings 2", 0, 64);
    btn_loadEeprom[2] = new CameraControlPanel.CamLoadEepromButton(2, this, f, "Load Settings 2", 0, 64);

    btn_loadEeprom[1].setTip(f, tip_mode + "  " + tip_manual);
    btn_saveEeprom[1].setTip(f, tip_mode + "  " + tip_manual);
    btn_loadEeprom[2].setTip(f, tip_mode + "  " + tip_manual);
    btn_saveEeprom[2].setTip(f, tip_mode + "  " + tip_manual);

    // The unlock toggle is bound to a fresh variable starting at 0, not to a state field, so saves
    // begin locked on every new panel.
    on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0), -1, 1, f, "Unlock Saves", true, true, 48);
    on_saveEepromEnable.setTip(f, "A write-protect for the Save Power-up Settings button, preventing unintentional modification of previously saved settings.");

    // Only preset slot 0 is filled; camPreset ignores the slot and always sends the same load
    // command.
    btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0, this, f, "Load Factory Defaults", 0, 64);
    btn_camPresets[0].setTip(f, tip_mode + "  " + tip_manual);

    btn_camUpdateID = new MuiButton(this, f, "Update Status", MuiStyle.intWidth, 32832);
    btn_camUpdateID.setTip(f, tip_status + "  " + tip_manual);

    ni_strobeDelay = new MuiNumInput(this, f, "Strobe Delay", null, new RefDblVar(cs.strobeDelay),
      new MoiConstraintDbl(0, 10), new MoiStrDblTime('f', 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1),
      MuiStyle.intWidth, -732889088);
    ni_strobeDelay.setTip(f, tip_mode + "  " + tip_manual);

    lst_testpattern = new MuiListInput(this, new RefIntVar(cs.testpattern), f, "Test Pattern", MuiStyle.intWidth, true, 0);
    lst_testpattern.addItem(f, "Disabled", 0);
    lst_testpattern.addItem(f, "Test Image 1", 1);
    lst_testpattern.addItem(f, "Test Image 2", 2);
    lst_testpattern.fixVar();
    lst_testpattern.setTip(f, tip_mode + "  " + tip_manual);

    lst_lutMode = new MuiListInput(this, new RefIntVar(cs.lutMode), f, "LUT Mode", MuiStyle.intWidth, true, 0);
    lst_lutMode.addItem(f, "Disabled", 0);
    lst_lutMode.addItem(f, "LUT1", 1);
    lst_lutMode.addItem(f, "LUT2", 2);
    lst_lutMode.fixVar();
    lst_lutMode.setTip(f, tip_mode + "  " + tip_manual);

    // Readout values 0, 'r' and 'b' are the exact values camUploadState and setStateConstraints
    // test, so new modes need matching branches there.
    lst_readoutMode = new MuiListInput(this, new RefIntVar(cs.readoutMode), f, "Readout Mode", MuiStyle.intWidth, true, 0);
    lst_readoutMode.addItem(f, "Normal", 0);
    lst_readoutMode.addItem(f, "ROI", 'r');
    lst_readoutMode.addItem(f, "Binning", 'b');
    lst_readoutMode.fixVar();
    lst_readoutMode.setTip(f, tip_mode + "  " + tip_manual);

    // Each binning item packs two equal factors into one int, one in bits 8 and up and one in the
    // low byte: Disabled is 0x101 (257), 2x2 is 0x202 (514), 4x4 is 0x404 (1028).
    lst_binning = new MuiListInput(this, new RefIntVar(cs.binning), f, "Binning", MuiStyle.intWidth, true, 0);
    lst_binning.addItem(f, "Disabled", (1 << 8) | (1 << 0));
    lst_binning.addItem(f, "2\u00d72", (2 << 8) | (2 << 0));
    lst_binning.addItem(f, "4\u00d74", (4 << 8) | (4 << 0));

    // Left and top may go only as far as MAX minus MIN, so a region of minimum size still fits,
    // and they step by the size modulus.
    ni_aoiLeft = new MuiNumInput(this, f, "AOI Left", null, new RefIntVar(cs.aoiLeft),
      new MoiConstraintLong(0, cs.MAXWIDTH - cs.MINWIDTH), new MoiStrLong(10), new MoiIncDecLong(cs.MODWIDTH),
      MuiStyle.intWidth, -1069481984);

    ni_aoiTop = new MuiNumInput(this, f, "AOI Top", null, new RefIntVar(cs.aoiTop),
      new MoiConstraintLong(0, cs.MAXHEIGHT - cs.MINHEIGHT), new MoiStrLong(10), new MoiIncDecLong(cs.MODHEIGHT),
      MuiStyle.intWidth, -1069481984);

    ni_aoiWidth = new MuiNumInput(this, f, "AOI Width", null, new RefIntVar(cs.aoiWidth),
      new MoiConstraintLong(cs.MINWIDTH, cs.MAXWIDTH, 'i', cs.MODWIDTH), new MoiStrLong(10), new MoiIncDecLong(cs.MODWIDTH),
      MuiStyle.intWidth, -1069481984);

    ni_aoiHeight = new MuiNumInput(this, f, "AOI Height", null, new RefIntVar(cs.aoiHeight),
      new MoiConstraintLong(cs.MINHEIGHT, cs.MAXHEIGHT, 'i', cs.MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong(cs.MODHEIGHT),
      MuiStyle.intWidth, -1069481984);

    ni_aoiLeft.setTip(f, tip_mode + "  " + tip_manual);
    ni_aoiTop.setTip(f, tip_mode + "  " + tip_manual);
    ni_aoiWidth.setTip(f, tip_mode + "  " + tip_manual);
    ni_aoiHeight.setTip(f, tip_mode + "  " + tip_manual);

    on_aoiMax = new MuiOnInput(this, new RefIntVar(cs.aoiMax), -1, 1, f, "Max AOI", true, true, 48);
    on_aoiMax.setTip(f, tip_mode + "  " + tip_manual);

    btn_reset = new MuiButton(this, f, "Reset Camera", 0, 64);
    btn_reset.setTip(f, tip_mode + "  " + tip_manual);

    // Order matters here: the widget values are first copied into cs, then setStateConstraints
    // rounds and clamps them. A null event source means its first pass changes only the rounding
    // and its second pass does all the clamping.
    getMuiInput(cs, null);

    // updates constraints
    setStateConstraints(null, cs);

    // Port card: serial parameters, control mode, timeout, logging and the command export button
    // stacked in one column.
    MuiPanel pan_port = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
    AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging);
    AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

    MuiPanel pan_exposure = new MuiPanel(new GridBagLayout());
    // Exposure appears twice, as the numeric field and as its scroll bar, which is stretched
    // horizontally across the box.
    AwtX.gridBagAdd(pan_exposure, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
    AwtX.gridBagAdd(pan_exposure, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));

    MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_vgaGainOffset[0]);
    AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_vgaGainOffset[1]);
    AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_vgaGainOffset[2]);
    AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_vgaGainOffset[3]);
    AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_vgaGain);
    AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_vgaGain.getScrollPot(), new Insets(0, 0, 0, 0));

    MuiPanel pan_black = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_black, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_blackClampOffset[0]);
    AwtX.gridBagAdd(pan_black, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_blackClampOffset[1]);
    AwtX.gridBagAdd(pan_black, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_blackClampOffset[2]);
    AwtX.gridBagAdd(pan_black, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_blackClampOffset[3]);
    AwtX.gridBagAdd(pan_black, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_blackClamp);
    AwtX.gridBagAdd(pan_black, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_blackClamp.getScrollPot(), new Insets(0, 0, 0, 0));

    MuiPanel pan_data = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_data, 0, -1, 2, 1, GridBagConstraints.EAST, lst_databit);
    AwtX.gridBagAdd(pan_data, 0, -1, 2, 1, GridBagConstraints.EAST, lst_defectCorrect);
    AwtX.gridBagAdd(pan_data, 0, -1, 2, 1, GridBagConstraints.EAST, lst_testpattern);
    AwtX.gridBagAdd(pan_data, 0, -1, 2, 1, GridBagConstraints.EAST, lst_lutMode);
    AwtX.gridBagAdd(pan_data, 0, -1, 2, 1, GridBagConstraints.EAST, lst_readoutMode);
    AwtX.gridBagAdd(pan_data, 0, -1, 2, 1, GridBagConstraints.EAST, lst_binning);

    MuiPanel pan_trig = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_trig, 0, -1, 2, 1, GridBagConstraints.EAST, lst_triggerMode);
    AwtX.gridBagAdd(pan_trig, 0, -1, 2, 1, GridBagConstraints.EAST, lst_overlapMode);
    AwtX.gridBagAdd(pan_trig, 0, -1, 2, 1, GridBagConstraints.EAST, lst_triggerSource);
    AwtX.gridBagAdd(pan_trig, 0, -1, 2, 1, GridBagConstraints.EAST, lst_triggerPolarity);
    AwtX.gridBagAdd(pan_trig, 0, -1, 2, 1, GridBagConstraints.EAST, lst_strobePolarity);
    AwtX.gridBagAdd(pan_trig, 0, -1, 2, 1, GridBagConstraints.EAST, ni_strobeDelay);

    // EEPROM card: load buttons in column 0 and save buttons in column 1, one row per bank, then
    // full-width rows for the unlock toggle and factory defaults, and the reset button.
    MuiPanel pan_eeprom = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_eeprom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[1]);
    AwtX.gridBagAdd(pan_eeprom, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[1]);
    AwtX.gridBagAdd(pan_eeprom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[2]);
    AwtX.gridBagAdd(pan_eeprom, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[2]);
    AwtX.gridBagAdd(pan_eeprom, 0, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);
    AwtX.gridBagAdd(pan_eeprom, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0], MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_eeprom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_reset);

    MuiPanel pan_id = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_id, 0, -1, 2, 1, GridBagConstraints.EAST, txt_mcu);
    AwtX.gridBagAdd(pan_id, 0, -1, 2, 1, GridBagConstraints.EAST, txt_model);
    AwtX.gridBagAdd(pan_id, 0, -1, 2, 1, GridBagConstraints.EAST, txt_fpga);
    AwtX.gridBagAdd(pan_id, 0, -1, 2, 1, GridBagConstraints.EAST, txt_temp);
    AwtX.gridBagAdd(pan_id, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID, MuiStyle.getScaledVerticalInsets());

    MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiLeft);
    AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiTop);
    AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiWidth);
    AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiHeight);
    AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, on_aoiMax);

    // Cards are added in this order; the first argument of each addCard is the name that
    // getCurrentCardName returns and setCard accepts, such as "Port" and "Gain".
    card = new MuiCard(this, 589824);
    card.addCard(f, "Port", "CamPort", pan_port, "Communication");
    card.addCard(f, "Gain", "CamGain", pan_gain, "Gain");
    card.addCard(f, "Black", "CamBlack", pan_black, "Black Clamp");
    card.addCard(f, "Trig", "CamTrig", pan_trig, "Triggering");
    card.addCard(f, "Data", "CamData", pan_data, "Data");
    card.addCard(f, "AOI", "CamAOI", pan_aoi, "Area of Interest");
    card.addCard(f, "EEPROM", "CamEEPROM", pan_eeprom, "EEPROM");

    // exposure panel, shown on every card except "Port"
    flp_panexp = new MuiFlip();
    // The empty panel under flip false keeps the centre region filled while the Port card is
    // shown.
    flp_panexp.addFlip(false, new MuiPanel());
    flp_panexp.addFlip(true, new MuiBox1(f, "Exposure", pan_exposure, 3407872, 0.5));

    // Cards sit on top, the exposure box in the centre and the status panel at the bottom.
    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.NORTH, card);
    swingAdd(BorderLayout.CENTER, flp_panexp);
    swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

    // Callers that pass NOSHOWANDTELL get a built panel without the port being opened; they must
    // call showAndTell themselves.
    if ((panelFlags & NOSHOWANDTELL) == 0)
      showAndTell();
  }

  /**
   * Sets widget enablement, opens the serial channel and, if the channel is usable while the Port
   * card is showing, moves to the Gain card and shows the exposure box. An
   * IllegalArgumentException from the card calls is swallowed, so the panel then stays on its
   * current card.
   */
  public void showAndTell() {

    setMuiDisable(state);

    rs232open(true);

    try {
      if (isChannelOpenOrOffline()) {
        if (card.getCurrentCardName().equals("Port")) {
          card.setCard("Gain");
          flp_panexp.setFlip(true);
        }
      }
    }
    catch (IllegalArgumentException re) {
    }
  }

  /**
   * Collects settings from the exposure box and then from each card in turn, passing the unlock
   * toggle in the node list on every call. The endless loop stops only when getCardComponent
   * throws IllegalArgumentException past the last index.
   */
  protected void harvestCameraSettings(RefString rs, Object params[]) {
    Component nodes[] = new Component[] {
      on_saveEepromEnable,
    };
    snapSettings(rs, params, flp_panexp, nodes);

    // walk the cards until getCardComponent runs past the last one
    try {
      for (int i = 1; ; i++)
        snapSettings(rs, params, card.getCardComponent(i), nodes);
    }
    catch (IllegalArgumentException e) {
    }
  }

  /**
   * Recomputes which widgets can be edited from whether the channel is open or offline, plus three
   * state rules: binning only in binning readout, exposure only in free-run trigger mode, and the
   * four AOI fields only while Max AOI is off.
   */
  protected void setMuiDisable(CameraState cs) {

    IsviICX29State s = (IsviICX29State)cs;

    boolean active = isChannelOpenOrOffline();
    isChannelOpen();

    // The identification fields are never editable; only the second argument changes with the
    // channel state.
    txt_mcu.setActive(false, active ? 3 : 0);
    txt_model.setActive(false, active ? 3 : 0);
    txt_fpga.setActive(false, active ? 3 : 0);
    txt_temp.setActive(false, active ? 3 : 0);

    btn_reset.setActive(active, 0);
    lst_databit.setActive(active, 0);
    lst_defectCorrect.setActive(active, 0);
    lst_overlapMode.setActive(active, 0);
    lst_lutMode.setActive(active, 0);
    lst_readoutMode.setActive(active, 0);
    lst_binning.setActive(active && s.readoutMode == 'b', 0);
    lst_triggerMode.setActive(active, 0);
    lst_triggerSource.setActive(active, 0);
    lst_triggerPolarity.setActive(active, 0);
    lst_strobePolarity.setActive(active, 0);
    ni_exposure.setActive(active && s.triggerMode == IntX.CC('f', 'r'), 0);
    ni_strobeDelay.setActive(active, 0);
    ni_vgaGain.setActive(active, 0);
    ni_vgaGainOffset[0].setActive(active, 0);
    ni_vgaGainOffset[1].setActive(active, 0);
    ni_vgaGainOffset[2].setActive(active, 0);
    ni_vgaGainOffset[3].setActive(active, 0);
    ni_blackClamp.setActive(active, 0);
    ni_blackClampOffset[0].setActive(active, 0);
    ni_blackClampOffset[1].setActive(active, 0);
    ni_blackClampOffset[2].setActive(active, 0);
    ni_blackClampOffset[3].setActive(active, 0);
    lst_testpattern.setActive(active, 0);
    ni_aoiLeft.setActive(active && s.aoiMax == 0, 0);
    ni_aoiTop.setActive(active && s.aoiMax == 0, 0);
    ni_aoiWidth.setActive(active && s.aoiMax == 0, 0);
    ni_aoiHeight.setActive(active && s.aoiMax == 0, 0);
    on_aoiMax.setActive(active, 0);

    try {
      // Keeps the exposure box hidden on the Port card and shown on all the others; a failing card
      // lookup leaves the flip as it was.
      flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
    }
    catch (IllegalArgumentException re) {
    }

    // The base class runs last so it works on the enablement set above.
    super.setMuiDisable(s);
  }

  protected void camReset(boolean hard) throws SerialControlException {
    super.camReset(hard);
  }

  /**
   * Reads every widget's bound variable into the matching state field, then lets the base class
   * read its own widgets. Numeric widgets are cast to RefDbl or RefInt to match the variable type
   * each was built with.
   */
  protected void getMuiInput(CameraState cs1, Object src) {

    IsviICX29State s = (IsviICX29State)cs1;

    s.aoiMax = on_aoiMax.getTheVar().get();
    s.databit = lst_databit.getTheVar().get();
    s.defectCorrect = lst_defectCorrect.getTheVar().get();
    s.overlapMode = lst_overlapMode.getTheVar().get();
    s.lutMode = lst_lutMode.getTheVar().get();
    s.readoutMode = lst_readoutMode.getTheVar().get();
    s.binning = lst_binning.getTheVar().get();
    s.testpattern = lst_testpattern.getTheVar().get();
    s.triggerMode = lst_triggerMode.getTheVar().get();
    s.triggerSource = lst_triggerSource.getTheVar().get();
    s.triggerPolarity = lst_triggerPolarity.getTheVar().get();
    s.strobePolarity = lst_strobePolarity.getTheVar().get();
    s.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
    s.strobeDelay = ((RefDbl)ni_strobeDelay.getTheVar()).get();
    s.vgaGain = ((RefDbl)ni_vgaGain.getTheVar()).get();
    s.vgaGainOffset[0] = ((RefDbl)ni_vgaGainOffset[0].getTheVar()).get();
    s.vgaGainOffset[1] = ((RefDbl)ni_vgaGainOffset[1].getTheVar()).get();
    s.vgaGainOffset[2] = ((RefDbl)ni_vgaGainOffset[2].getTheVar()).get();
    s.vgaGainOffset[3] = ((RefDbl)ni_vgaGainOffset[3].getTheVar()).get();
    s.blackClamp = ((RefInt)ni_blackClamp.getTheVar()).get();
    s.blackClampOffset[0] = ((RefInt)ni_blackClampOffset[0].getTheVar()).get();
    s.blackClampOffset[1] = ((RefInt)ni_blackClampOffset[1].getTheVar()).get();
    s.blackClampOffset[2] = ((RefInt)ni_blackClampOffset[2].getTheVar()).get();
    s.blackClampOffset[3] = ((RefInt)ni_blackClampOffset[3].getTheVar()).get();
    s.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
    s.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
    s.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
    s.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();

    super.getMuiInput(cs1, src);
  }

  /**
   * Reverse of getMuiInput: pushes each state field, including the read-only identification
   * strings, into its widget, then calls the base class.
   */
  protected void setMuiInput(CameraState cs1) {

    IsviICX29State s = (IsviICX29State)cs1;

    txt_mcu.updateVar(s.mcu);
    txt_model.updateVar(s.model);
    txt_fpga.updateVar(s.fpga);
    txt_temp.updateVar(s.temp);
    on_aoiMax.updateVar(s.aoiMax);
    lst_databit.updateVar(s.databit);
    lst_defectCorrect.updateVar(s.defectCorrect);
    lst_overlapMode.updateVar(s.overlapMode);
    lst_lutMode.updateVar(s.lutMode);
    lst_readoutMode.updateVar(s.readoutMode);
    lst_binning.updateVar(s.binning);
    lst_testpattern.updateVar(s.testpattern);
    lst_triggerMode.updateVar(s.triggerMode);
    lst_triggerSource.updateVar(s.triggerSource);
    lst_triggerPolarity.updateVar(s.triggerPolarity);
    lst_strobePolarity.updateVar(s.strobePolarity);
    ni_exposure.updateVar(s.exposure);
    ni_strobeDelay.updateVar(s.strobeDelay);
    ni_vgaGain.updateVar(s.vgaGain);
    ni_vgaGainOffset[0].updateVar(s.vgaGainOffset[0]);
    ni_vgaGainOffset[1].updateVar(s.vgaGainOffset[1]);
    ni_vgaGainOffset[2].updateVar(s.vgaGainOffset[2]);
    ni_vgaGainOffset[3].updateVar(s.vgaGainOffset[3]);
    ni_blackClamp.updateVar(s.blackClamp);
    ni_blackClampOffset[0].updateVar(s.blackClampOffset[0]);
    ni_blackClampOffset[1].updateVar(s.blackClampOffset[1]);
    ni_blackClampOffset[2].updateVar(s.blackClampOffset[2]);
    ni_blackClampOffset[3].updateVar(s.blackClampOffset[3]);
    ni_aoiLeft.updateVar(s.aoiLeft);
    ni_aoiTop.updateVar(s.aoiTop);
    ni_aoiWidth.updateVar(s.aoiWidth);
    ni_aoiHeight.updateVar(s.aoiHeight);

    super.setMuiInput(s);
  }

  /**
   * Enforces two couplings before the base class runs. A binning factor other than Disabled
   * requires binning readout: if the readout list caused the conflict, binning resets to Disabled
   * (ROI chosen while 2x2 is set gives ROI with binning Disabled); otherwise readout is forced to
   * 'b' (picking 2x2 while Normal gives binning readout).
   */
  protected void setStateConstraints(Object mi_eventSource, CameraState cs) {

    IsviICX29State s = (IsviICX29State)cs;

    if (s.readoutMode != 'b' && s.binning != ((1 << 8) | (1 << 0))) {
      if (mi_eventSource == lst_readoutMode)
        s.binning = (1 << 8) | (1 << 0);
      else
        s.readoutMode = 'b';
    }

    int maxwidth = s.MAXWIDTH;
    int maxheight = s.MAXHEIGHT;

    // Max AOI overrides any typed values with the full sensor frame.
    if (s.aoiMax != 0) {
      s.aoiLeft = 0;
      s.aoiWidth = maxwidth;
      s.aoiTop = 0;
      s.aoiHeight = maxheight;
    }

    // Pass 0 rounds all four values down to multiples of the moduli and, when they overflow the
    // frame, adjusts only the partner of the field just edited: editing top shrinks height,
    // editing height moves top. Pass 1 applies all four rules to catch the rest. With MODWIDTH 8
    // and MAXWIDTH 640, left 100 becomes 96, and setting width to 600 then moves left to 40.
    for (int i = 0; i < 2; i++) {
      s.aoiLeft = s.MODWIDTH * (s.aoiLeft / s.MODWIDTH);
      s.aoiWidth = s.MODWIDTH * (s.aoiWidth / s.MODWIDTH);
      s.aoiTop = s.MODHEIGHT * (s.aoiTop / s.MODHEIGHT);
      s.aoiHeight = s.MODHEIGHT * (s.aoiHeight / s.MODHEIGHT);

      // Within one pass the top rule runs before the height rule, so after the height is shrunk
      // the height check finds no overflow; the same holds for left and width.
      if ((mi_eventSource == ni_aoiTop || i > 0) && s.aoiTop + s.aoiHeight > maxheight)
        s.aoiHeight = maxheight - s.aoiTop;

      if ((mi_eventSource == ni_aoiHeight || i > 0) && s.aoiTop + s.aoiHeight > maxheight)
        s.aoiTop = maxheight - s.aoiHeight;

      if ((mi_eventSource == ni_aoiLeft || i > 0) && s.aoiLeft + s.aoiWidth > maxwidth)
        s.aoiWidth = maxwidth - s.aoiLeft;

      if ((mi_eventSource == ni_aoiWidth || i > 0) && s.aoiLeft + s.aoiWidth > maxwidth)
        s.aoiLeft = maxwidth - s.aoiWidth;
    }

    super.setStateConstraints(mi_eventSource, s);
  }

  protected void setMuiConstraints(Object mi_eventSource, CameraState cs) {
    super.setMuiConstraints(mi_eventSource, (IsviICX29State)cs);
  }

  /**
   * Sends "lcf" and the bank for a load request and "sct" and the bank for a save request; any
   * other request code sends nothing here. The base class result is dropped and 0 is always
   * returned.
   */
  protected int camEeprom(OutputStream os, CameraState cs, int iReturn, int bank)
  throws SerialControlException
  {
    IsviICX29State s = (IsviICX29State)cs;

    if (iReturn == 'l')
      send(os, "lcf " + bank);

    if (iReturn == 's')
      send(os, "sct " + bank);

    super.camEeprom(os, s, iReturn, bank);

    return 0;
  }

  /**
   * The preset number is not used by this override; "lcf 0" is always sent before the base class
   * handles the preset.
   */
  protected void camPreset(OutputStream os, CameraState cs, int iPreset)
  throws SerialControlException
  {
    IsviICX29State s = (IsviICX29State)cs;

    send(os, "lcf " + 0);

    super.camPreset(os, s, iPreset);
  }

  /**
   * Clears all four identification strings first, so if one query throws, that field and the ones
   * after it stay empty instead of keeping older text.
   */
  protected void camDownloadID(CameraState cs)
  throws SerialControlException
  {
    IsviICX29State s = (IsviICX29State)cs;

    s.mcu = s.model = s.fpga = s.temp = "";

    s.mcu   = query("gmv");
    s.model = query("gmn");
    s.fpga  = query("gfv");
    s.temp  = query("gct");

    super.camDownloadID(s);
  }

  /**
   * Sends a command only for each field whose value differs from oldstate, or for every field when
   * oldstate is null. Values with no matching branch, such as a data width outside 8, 10 and 12,
   * send nothing. The base class is called last, with the same stream and states.
   */
  protected int camUploadState(OutputStream os, CameraState cs, CameraState oldstate)
  throws SerialControlException
  {
    IsviICX29State s = (IsviICX29State)cs;
    IsviICX29State o = (IsviICX29State)oldstate;

    // re-command a control when there is no old state or its value changed

    if (o == null || s.databit != o.databit)
    {
      switch (s.databit) {
      case 8:
        send(os, "sdb 0");
        break;
      case 10:
        send(os, "sdb 1");
        break;
      case 12:
        send(os, "sdb 2");
        break;
      default:
        break;
      }
    }

    if (o == null || s.defectCorrect != o.defectCorrect)
      send(os, "sdc " + Integer.toString(s.defectCorrect));

    if (o == null || s.overlapMode != o.overlapMode)
      send(os, "soe " + Integer.toString(s.overlapMode));

    // The command codes do not follow the list order: free run is 0, master is 1 and slave is 2.
    // camDownloadState decodes the same numbers.
    if (o == null || s.triggerMode != o.triggerMode)
    {
      if (s.triggerMode == IntX.CC('f', 'r'))
        send(os, "stm 0");

      if (s.triggerMode == IntX.CC('x', 'm'))
        send(os, "stm 1");

      if (s.triggerMode == IntX.CC('x', 's'))
        send(os, "stm 2");
    }

    if (o == null || s.triggerSource != o.triggerSource)
    {
      if (s.triggerSource == 'i')
        send(os, "sts 0");

      if (s.triggerSource == 'x')
        send(os, "sts 1");
    }

    if (o == null || s.triggerPolarity != o.triggerPolarity)
    {
      if (s.triggerPolarity == 'l')
        send(os, "stp 0");

      if (s.triggerPolarity == 'h')
        send(os, "stp 1");
    }

    // exposure is also re-sent whenever the trigger mode changes
    if (o == null || s.exposure != o.exposure || s.triggerMode != o.triggerMode)
    {
      // Exposure is scaled by 1000 and rounded, so 12.3456 goes out as "set 12346";
      // camDownloadState divides by 1000.0 to get it back.
      send(os, "set " + Integer.toString(IntX.round(s.exposure * 1000)));
    }

    if (o == null || s.strobePolarity != o.strobePolarity)
    {
      if (s.strobePolarity == 'l')
        send(os, "ssp 0");

      if (s.strobePolarity == 'h')
        send(os, "ssp 1");
    }

    if (o == null || s.strobeDelay != o.strobeDelay)
      send(os, "sso " + Integer.toString(IntX.round(s.strobeDelay * 1000)));

    // A change to the base gain or to any one offset resends all five values. Each is mapped from
    // dB to a 0 to 700 count using the same end points camDownloadState passes to interpolateXtoY
    // for "gvg".
    if (o == null ||
      s.vgaGain != o.vgaGain ||
      s.vgaGainOffset[0] != o.vgaGainOffset[0] ||
      s.vgaGainOffset[1] != o.vgaGainOffset[1] ||
      s.vgaGainOffset[2] != o.vgaGainOffset[2] ||
      s.vgaGainOffset[3] != o.vgaGainOffset[3]) {
      // The offsets are converted with the same dB end points as the base gain, matching the
      // shared widget range.
      send(os, "svg " + Integer.toString(IntX.round(MathX.interpolateYtoX(s.vgaGain, 0, 700, 5.75, 30.81))));
      for (int i = 0; i < 4; i++)
        send(os, "sgo " + Integer.toString(i) + " " + Integer.toString(IntX.round(MathX.interpolateYtoX(s.vgaGainOffset[i], 0, 700, 5.75, 30.81))));
    }

    // A change to any black clamp value resends the base value and all four offsets, as raw
    // counts.
    if (o == null ||
      s.blackClamp != o.blackClamp ||
      s.blackClampOffset[0] != o.blackClampOffset[0] ||
      s.blackClampOffset[1] != o.blackClampOffset[1] ||
      s.blackClampOffset[2] != o.blackClampOffset[2] ||
      s.blackClampOffset[3] != o.blackClampOffset[3]) {
      send(os, "scl " + Integer.toString(s.blackClamp));
      for (int i = 0; i < 4; i++)
        send(os, "sco " + Integer.toString(i) + " " + Integer.toString(s.blackClampOffset[i]));
    }

    if (o == null || s.testpattern != o.testpattern) {
      // The test pattern number is always followed by the fixed second argument 0x80 (128).
      send(os, "ste " + Integer.toString(s.testpattern) + " " + Integer.toString(0x80));
    }

    if (o == null || s.lutMode != o.lutMode)
      send(os, "sls " + Integer.toString(s.lutMode));

    // Readout mode, binning and the four AOI values are treated as one group, so a change to any
    // of them resends the readout commands.
    if (o == null ||
      s.readoutMode != o.readoutMode ||
      s.binning != o.binning ||
      s.aoiLeft != o.aoiLeft ||
      s.aoiTop != o.aoiTop ||
      s.aoiWidth != o.aoiWidth ||
      s.aoiHeight != o.aoiHeight) {
      if (s.readoutMode == 0)
        send(os, "srm 0");
      if (s.readoutMode == 'r') {
        send(os, "srm 1");
        // The camera takes inclusive start and end columns: left 16 with width 640 is sent as "sha
        // 16 655".
        send(os, "sha " + Integer.toString(s.aoiLeft) + " " + Integer.toString(s.aoiLeft + s.aoiWidth - 1));
        send(os, "sva " + Integer.toString(s.aoiTop) + " " + Integer.toString(s.aoiTop + s.aoiHeight - 1));
      }
      // Binning Disabled in binning readout sends only "srm 2" and no factor command, since only
      // 2x2 and 4x4 have a code.
      if (s.readoutMode == 'b') {
        send(os, "srm 2");
        if (s.binning == ((2 << 8) | (2 << 0)))
          send(os, "sbf 0");
        if (s.binning == ((4 << 8) | (4 << 0)))
          send(os, "sbf 1");
      }
    }

    return super.camUploadState(os, s, o);
  }

  /**
   * Reads each setting back with queries and maps the numeric replies onto the same codes the
   * widgets use. A reply code with no case leaves that field unchanged, and a non-numeric reply
   * throws, so fields queried after it are not updated. The per-channel gain and clamp offsets are
   * not queried here and keep the values already in the state.
   */
  protected void camDownloadState(CameraState cs)
  throws SerialControlException
  {
    IsviICX29State s = (IsviICX29State)cs;

    switch (queryInt("gdb")) {
    case 0:
      s.databit = 8;
      break;
    case 1:
      s.databit = 10;
      break;
    case 2:
      s.databit = 12;
      break;
    default:
      break;
    }

    s.defectCorrect = queryInt("gdc");
    s.overlapMode = queryInt("goe");

    switch (queryInt("gtm")) {
    case 0:
      s.triggerMode = IntX.CC('f', 'r');
      break;
    case 1:
      s.triggerMode = IntX.CC('x', 'm');
      break;
    case 2:
      s.triggerMode = IntX.CC('x', 's');
      break;
    default:
      break;
    }

    switch (queryInt("gts")) {
    case 0:
      s.triggerSource = 'i';
      break;
    case 1:
      s.triggerSource = 'x';
      break;
    default:
      break;
    }

    switch (queryInt("gtp")) {
    case 0:
      s.triggerPolarity = 'l';
      break;
    case 1:
      s.triggerPolarity = 'h';
      break;
    default:
      break;
    }

    s.exposure = queryInt("get") / 1000.0;
    s.strobeDelay = queryInt("gso") / 1000.0;

    switch (queryInt("gsp")) {
    case 0:
      s.strobePolarity = 'l';
      break;
    case 1:
      s.strobePolarity = 'h';
      break;
    default:
      break;
    }

    s.blackClamp = queryInt("gcl");
    s.vgaGain = MathX.interpolateXtoY(queryInt("gvg"), 0, 700, 5.75, 30.81);

    s.testpattern = queryInt("gte");
    s.lutMode = queryInt("gls");

    switch (queryInt("grm")) {
    case 0:
      s.readoutMode = 0;
      s.binning = (1 << 8) | (1 << 0);
      break;
    case 1:
      s.readoutMode = 'r';
      s.binning = (1 << 8) | (1 << 0);
      break;
    case 2:
      s.readoutMode = 'b';
      // Binning factor 0 means 2x2 and any other value means 4x4; the other readout modes force
      // binning to Disabled so setStateConstraints sees no conflict.
      s.binning = queryInt("gbf") == 0 ? ((2 << 8) | (2 << 0)) : ((4 << 8) | (4 << 0));
      break;
    default:
      break;
    }

    int aoi[];

    // The reply holds inclusive start and end positions, so width is end minus start plus 1: "16
    // 655" gives left 16 and width 640.
    aoi = queryIntN("gha", 2);
    s.aoiLeft = aoi[0];
    s.aoiWidth = aoi[1] - aoi[0] + 1;
    aoi = queryIntN("gva", 2);
    s.aoiTop = aoi[0];
    s.aoiHeight = aoi[1] - aoi[0] + 1;

    super.camDownloadState(s);
  }

  /**
   * Waits for a CR LF ended reply, as opposed to a gap in incoming data.
   */
  private void send(OutputStream os, String cmd)
  throws SerialControlException
  {
    send(os, cmd, false);
  }

  /**
   * With a non-null stream the command, ended by a carriage return, is only written to that stream
   * and no reply is awaited; IOException becomes error -22. Otherwise the link is flushed of stale
   * input, the command is sent and logged, and the link is polled until CR LF arrives or the
   * state's timeout expires.
   */
  private void send(OutputStream os, String cmd, boolean blank_terminates_response)
  throws SerialControlException
  {
    if (os != null) {
      try {
        os.write(StringX.getLowBytes(cmd + "\r"));
      }
      catch (IOException e) {
        throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()) );
      }
      return;
    }

    // Poll and clear first, so bytes left over from an earlier exchange are not taken as this
    // command's reply.
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();

    rs232.xmt(StringX.getLowBytes(cmd + "\r"));

    logXmt(cmd + "\r");

    int lastDataState = 0;
    long lastDataTime = 0;

    long t = System.currentTimeMillis();
    while (t + state.timeout > System.currentTimeMillis()) {
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      if (!blank_terminates_response && rs232.rcvHasString("\r\n"))
        break;
      if (blank_terminates_response) {
        if (lastDataState != rs232.rcvHasData()) {
          lastDataState = rs232.rcvHasData();
          lastDataTime = System.currentTimeMillis();
        }
        else if (lastDataState != 0 && lastDataTime - System.currentTimeMillis() > 100)
          break;
      }
      // Polls every 5 ms for the first 100 ms, then every 25 ms, nudging the status panel each
      // time when one exists.
      rs232.sleep(System.currentTimeMillis() - t < 100 ? 5 : 25);
      if (pan_status != null)
        pan_status.tickle();
    }

    // Only a completely empty queue counts as no reply (-20); a partial reply left at timeout
    // still goes through the checks below.
    if (rs232.rcvQueueSize() == 0)
      throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, cmd));

    // Only the first queued element is used; rcvMergeElements is relied on to have joined the
    // pieces of the reply.
    byte dlt[] = rs232.rcvQueueElementAt(0);

    logRcv(dlt);

    rs232.rcvQueueRemoveAllElements();

    String s = new String(dlt);
    // The newline is stripped before the carriage return because replies end in CR LF; the reverse
    // order would leave the CR in place.
    if (s.endsWith("\n"))
      s = s.substring(0, s.length() - 1);
    if (s.endsWith("\r"))
      s = s.substring(0, s.length() - 1);

    // Success and failure are judged by the end of the reply, ignoring case: "OK" returns, "ERROR"
    // gives -6, and anything else gives -14 with the reply text.
    if (s.toUpperCase().endsWith("OK"))
      return;

    if (s.toUpperCase().endsWith("ERROR"))
      throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, cmd));

    throw new SerialControlException(-14, errorMessage(SerialControlException.mesgUndefResponse, cmd, s));
  }

  /**
   * Splits the query reply on spaces and parses the first n tokens as decimal ints: "16 655" with
   * n 2 gives {16, 655}. Too few tokens or a non-numeric token gives error -15 with the raw reply,
   * and extra tokens are ignored.
   */
  private int[] queryIntN(String cmd, int n)
  throws SerialControlException
  {
    String str = "";
    try {
      int ii[] = new int[n];
      str = query(cmd);
      StringTokenizer st = new StringTokenizer(str, " ");
      for (int i = 0; i < ii.length; i++) {
        if (!st.hasMoreTokens())
          throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmd, str));
        ii[i] = Integer.parseInt(st.nextToken(), 10);
      }
      return ii;
    }
    catch (NumberFormatException e) {
      throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmd, str));
    }
  }

  /**
   * Parses the whole reply as one decimal int; an empty reply or one with spaces or text fails
   * parsing and becomes error -15 with the raw reply.
   */
  private int queryInt(String cmd)
  throws SerialControlException
  {
    String str = "";
    try {
      str = query(cmd);
      return Integer.parseInt(str, 10);
    }
    catch (NumberFormatException e) {
      throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmd, str));
    }
  }

  /**
   * Same exchange as send without a stream, but the trimmed reply text is returned without
   * checking for OK or ERROR; no reply before the timeout gives -20.
   */
  private String query(String cmd)
  throws SerialControlException
  {
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();

    rs232.xmt(StringX.getLowBytes(cmd + "\r"));

    logXmt(cmd + "\r");

    long t = System.currentTimeMillis();
    while (t + state.timeout > System.currentTimeMillis()) {
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      if (rs232.rcvHasString("\r\n"))
        break;
      rs232.sleep(System.currentTimeMillis() - t < 100 ? 5 : 25);
      if (pan_status != null)
        pan_status.tickle();
    }

    if (rs232.rcvQueueSize() == 0)
      throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, cmd));

    byte dlt[] = rs232.rcvQueueElementAt(0);

    logRcv(dlt);

    rs232.rcvQueueRemoveAllElements();

    String s = new String(dlt);
    if (s.endsWith("\n"))
      s = s.substring(0, s.length() - 1);
    if (s.endsWith("\r"))
      s = s.substring(0, s.length() - 1);

    return s;
  }

  /**
   * Reports false, so no image data is uploaded by this panel.
   */
  protected boolean camUploadDataStream(byte image[])
  throws SerialControlException
  {
    return false;
  }

  /**
   * Reports true without reading anything into image or cs.
   */
  protected boolean camDownloadDataStream(byte image[], CameraState cs)
  throws SerialControlException
  {
    return true;
  }

  /**
   * A card switch only refreshes enablement and the exposure box, then returns without reading any
   * input. Events from input widgets are first copied into state, and every non-card event is then
   * passed to the base handler.
   */
  public void muiAction(Object eventSource, Object action1, Object action2) {

    IsviICX29State s = (IsviICX29State)state;

    if (eventSource == card) {
      setMuiDisable(s);
      return;
    }

    if (eventSource instanceof MuiInput)
      getMuiInput(eventSource);

    super.muiAction1(eventSource, action1);

  }

  /**
   * An equal state is ignored. Otherwise copy is called with s twice, as source and as first
   * argument, and the existing state object, not s, is handed to the base class.
   */
  public void setState(IsviICX29State s) {
    if (state.equals(s))
      return;
    s.copy(s, state);
    super.setCameraState(state);
  }

  /**
   * Callers get state.clone() cast to the subclass, not the state field itself.
   */
  public IsviICX29State getState() {
    return (IsviICX29State)state.clone();
  }

}
