/*
 * A Swing control panel for a family of line-scan cameras driven over a serial link, with controls
 * chosen by the model string's prefix: "C2", "SM2", or anything else. The constructor builds
 * inputs bound to the fields of the camera state and lays them out in tabbed cards. getMuiInput
 * and setMuiInput copy values between those widgets and the state. camUploadState turns changed
 * state fields into "letter=number" commands, and camDownloadState parses the camera's reply to
 * "!=3" back into the same fields. Each override handles this model's fields and then hands the
 * state to the superclass, which owns the port, logging and identification fields.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;

/**
 * Extends the single-camera base control, adding gain, offset, timing, format and EEPROM controls
 * whose ranges and command encodings depend on the model flags below.
 */
class AtmelAviivaControl extends AtmelClass1Control {
  /**
   * Set by the constructor for any model not starting with "C2" or "SM2", so exactly one of these
   * three flags is true after construction.
   */
  boolean isM = false;
  /**
   * True for "C2" models, the only ones that show the output-format list and use the Y register
   * for data bits.
   */
  boolean isC = false;
  /**
   * True for "SM2" models, which get wider gain, offset and integration ranges plus the digital
   * gain/offset, EEPROM and calibration controls.
   */
  boolean isSM = false;

  /**
   * Numeric inputs; each wraps a RefDblVar or RefIntVar holding a copy of one state field, and
   * getMuiInput casts them back to RefDbl or RefInt to match.
   */
  MuiNumInput ni_gain, ni_gainbalance, ni_digitalgain,
    ni_digitaloffset, ni_integration, ni_offset, ni_offsetbalance;
  /**
   * List inputs whose items carry integer codes stored directly in the state, for example
   * trigger-mode codes or the packed data-transfer code.
   */
  MuiListInput lst_triggermode, lst_pattern, lst_datatransfer,
    lst_databits, lst_outputformat;

  /**
   * Builds every widget before the layout, so the layout and the overridden state methods can rely
   * on them being non-null once construction finishes.
   */
  public AtmelAviivaControl(MuiInputee delegate, AtmelAviivaState state2,
    SerialControlParms parms, String id, String model,
    SerialControl serialControl, int guiFlags)
    {
    // The superclass runs before any widget here exists, which is why the overrides below test
    // ni_gain for null. The model checks that follow zero gainbalance for the plain model, whose
    // Gain card never shows that control.
    super(delegate, state2, parms, id, model, serialControl, guiFlags);
    // Trim unwanted State params:
    if (model.startsWith("C2")) isC = true;
    else if (model.startsWith("SM2")) isSM = true;
    else { isM = true; state2.gainbalance = 0.; }
    // Construct Strings:
    MoiFrases ngs = new MoiFrases(this.getClass());
    // Tooltip texts shared by nearly every control below.
    String
        info_ident = "Identification, as reported by the camera.",
        info_status = "Status, as reported by the camera.",
        info_ref = "See the Atmel camera's manual for more information.",
        info_filter = "Adjustment of the camera's operating mode.";
    // Construct MUI components:
    lst_triggermode = new MuiListInput(this,
      new RefIntVar(state2.triggermode),
      ngs, "Trigger Mode",
      MuiStyle.intWidth,
      true, FlowLayout.LEFT);
    // Item values are IntX.CC codes of two letters; camUploadState maps the four codes to M=1..4
    // and camDownloadState maps them back, so a new mode must be added in all three places.
    lst_triggermode.addItem(ngs, "Free Run", IntX.CC('f', 'p'));
    lst_triggermode.addItem(ngs, "Ext. Trigger", IntX.CC('x', 'p'));
    lst_triggermode.addItem(ngs, "Ext. Controlled", IntX.CC('x', 'c'));
    lst_triggermode.addItem(ngs, "Ext. Controlled\u00d72", IntX.CC('x', 'C'));
    lst_triggermode.fixVar();
    lst_triggermode.setTip(ngs, info_filter+"  "+info_ref);
    // Gain range is -2..28 dB on SM and 0..40 dB otherwise, the same end points camUploadState and
    // camDownloadState use when converting to the G register.
    ni_gain = new MuiNumInput(this, ngs, "Gain", null,
      new RefDblVar(state2.gain),
      isSM ? new MoiConstraintDbl(-2., 28., 'i', 877)
           : new MoiConstraintDbl(0., 40., 'i', 852),
      new MoiStrDbl('f', 2, MuiStyle.intWidth),
      new MoiIncDecDbl(0.1), MuiStyle.intWidth, -732889088);
    ni_gain.setUnits(ngs, "dB");
    ni_gain.setTip(ngs, info_filter+"  "+info_ref);
    // Non-SM models get a 0..0 range; the control is only placed on the Gain card for SM.
    ni_digitalgain = new MuiNumInput(this, ngs, "Digital Gain", null,
      new RefDblVar(state2.digitalgain),
      isSM ? new MoiConstraintDbl(1., 33.)
           : new MoiConstraintDbl(0., 0.),
      new MoiStrDbl('f', 2, MuiStyle.intWidth),
      new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
    ni_digitalgain.setTip(ngs, info_filter+"  "+info_ref);
    // Range of -4096/12..4095/12, about -341.33..341.25, chosen to equal the value end points of
    // the Q register conversion so the full -4096..4095 register span is reachable.
    ni_digitaloffset = new MuiNumInput(this, ngs, "Digital Offset", null,
      new RefDblVar(state2.digitaloffset),
      new MoiConstraintDbl(-4096./12, 4095./12),
      new MoiStrDbl('f', 2, MuiStyle.intWidth),
      new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
    ni_digitaloffset.setTip(ngs, info_filter+"  "+info_ref);
    // Limits are whole register steps: 56 steps of 0.035 give 1.96 on SM, and 20 steps of 0.047
    // give 0.94 on C, the step sizes used for the A and B registers.
    ni_gainbalance = new MuiNumInput(this, ngs, "Gain Balance", null,
      new RefDblVar(state2.gainbalance),
      isSM ? new MoiConstraintDbl(-1.9600000000000002, 1.9600000000000002)
           : new MoiConstraintDbl(-.94, .94),
      new MoiStrDbl('f', 2, MuiStyle.intWidth),
      new MoiIncDecDbl(0.1), MuiStyle.intWidth, -732889088);
    ni_gainbalance.setUnits(ngs, "dB");
    ni_gainbalance.setTip(ngs, info_filter+"  "+info_ref);
    // Each item code is the channel count shifted left by 16 ORed with a clock part; for example
    // "2 Chan, 20 MHz" is 131072|20 = 131092, the literal that camUploadState's non-SM switch
    // matches.
    lst_datatransfer = new MuiListInput(this,
      new RefIntVar(state2.datatransfer),
      ngs, "Data Transfer",
      MuiStyle.intWidth,
      true, FlowLayout.LEFT);
    // High bits: channel count; low bits: clock rate (4096+ means external clock)
    if (isSM) {
      // External-clock items use 4096 plus 200, 100 or 50 for the ×2, ×1 and ÷2 labels;
      // camUploadState maps each code to an H value from 0 to 6 and D for the channel count.
      lst_datatransfer.addItem(ngs, "1 Chan, Ext.Clk\u00d72", 65536|4296);
      lst_datatransfer.addItem(ngs, "2 Chan, Ext.Clk\u00d72", 131072|4296);
      lst_datatransfer.addItem(ngs, "1 Chan, Ext.Clk\u00d71", 65536|4196);
      lst_datatransfer.addItem(ngs, "2 Chan, Ext.Clk\u00d71", 131072|4196);
      lst_datatransfer.addItem(ngs, "1 Chan, Ext.Clk\u00f72", 65536|4146);
      lst_datatransfer.addItem(ngs, "2 Chan, Ext.Clk\u00f72", 131072|4146);
      lst_datatransfer.addItem(ngs, "1 Chan, 20 MHz", 65536|20);
      lst_datatransfer.addItem(ngs, "1 Chan, 30 MHz", 65536|30);
      lst_datatransfer.addItem(ngs, "1 Chan, 40 MHz", 65536|40);
      lst_datatransfer.addItem(ngs, "1 Chan, 60 MHz", 65536|60);
      lst_datatransfer.addItem(ngs, "2 Chan, 2\u00d710 MHz", 131072|10);
      lst_datatransfer.addItem(ngs, "2 Chan, 2\u00d715 MHz", 131072|15);
      lst_datatransfer.addItem(ngs, "2 Chan, 2\u00d720 MHz", 131072|20);
      lst_datatransfer.addItem(ngs, "2 Chan, 2\u00d730 MHz", 131072|30);
    }
    else if(isM) {
      // The plain model lists eight of the codes the non-SM H table understands; the 2-channel 10
      // and 15 MHz and the ÷2 external-clock codes are left out.
      lst_datatransfer.addItem(ngs, "1 Chan, 20 MHz", 65536|20);
      lst_datatransfer.addItem(ngs, "1 Chan, 30 MHz", 65536|30);
      lst_datatransfer.addItem(ngs, "2 Chan, 20 MHz", 131072|20);
      lst_datatransfer.addItem(ngs, "1 Chan, 40 MHz", 65536|40);
      lst_datatransfer.addItem(ngs, "2 Chan, 30 MHz", 131072|30);
      lst_datatransfer.addItem(ngs, "1 Chan, 60 MHz", 65536|60);
      lst_datatransfer.addItem(ngs, "2 Chan, Ext.Clk", 131072|4196);
      lst_datatransfer.addItem(ngs, "1 Chan, Ext.Clk", 65536|4196);
    } else {
      // C models list eleven codes, one for each H value from 0 to 10 in the non-SM upload table.
      lst_datatransfer.addItem(ngs, "2 Chan, 10 MHz", 131072|10);
      lst_datatransfer.addItem(ngs, "1 Chan, 20 MHz", 65536|20);
      lst_datatransfer.addItem(ngs, "2 Chan, 15 MHz", 131072|15);
      lst_datatransfer.addItem(ngs, "1 Chan, 30 MHz", 65536|30);
      lst_datatransfer.addItem(ngs, "2 Chan, 20 MHz", 131072|20);
      lst_datatransfer.addItem(ngs, "1 Chan, 40 MHz", 65536|40);
      lst_datatransfer.addItem(ngs, "2 Chan, 30 MHz", 131072|30);
      lst_datatransfer.addItem(ngs, "1 Chan, 60 MHz", 65536|60);
      lst_datatransfer.addItem(ngs, "1 Chan, Ext.Clk\u00f72", 65536|4146);
      lst_datatransfer.addItem(ngs, "2 Chan, Ext.Clk", 131072|4196);
      lst_datatransfer.addItem(ngs, "1 Chan, Ext.Clk", 65536|4196);
    }
    lst_datatransfer.fixVar();
    lst_datatransfer.setTip(ngs, info_filter+"  "+info_ref);
    lst_outputformat = new MuiListInput(this,
      new RefIntVar(state2.outputformat),
      ngs, "Output Format",
      MuiStyle.intWidth,
      true, FlowLayout.LEFT);
    // Codes map to S=0, 1, 2 in camUploadState; the list is only placed on the Mode card for C
    // models.
    lst_outputformat.addItem(ngs, "RGB Serial", 0x7300);
    lst_outputformat.addItem(ngs, "RGB Parallel 3->1", 0x7000);
    lst_outputformat.addItem(ngs, "RGB Parallel 1->1", 0x5000);
    lst_outputformat.fixVar();
    lst_outputformat.setTip(ngs, info_filter+"  "+info_ref);
    lst_databits = new MuiListInput(this,
      new RefIntVar(state2.databits),
      ngs, "Data Format",
      MuiStyle.intWidth,
      true, FlowLayout.LEFT);
    // The value is the bit count itself; camUploadState encodes 8, 10 and 12 as S=2, 1, 0 on M and
    // SM, and C models use Y instead.
    lst_databits.addItem(ngs, "8 bits", 8);
    // Only M and SM offer 10 bits; on C the Y register carries just an 8-or-12 choice.
    if (isM || isSM) lst_databits.addItem(ngs, "10 bits", 10);
    lst_databits.addItem(ngs, "12 bits", 12);
    lst_databits.fixVar();
    lst_databits.setTip(ngs, info_filter+"  "+info_ref);
    // On SM the list value goes straight out as T, so flat-field correction is 2 and the test
    // pattern 1, regardless of list order.
    if (isSM) {
      lst_pattern = new MuiListInput(this,
        new RefIntVar(state2.pattern),
        ngs, "Image Source",
        MuiStyle.intWidth,
        true, FlowLayout.LEFT);
      lst_pattern.addItem(ngs, "Raw Image", 0);
      lst_pattern.addItem(ngs, "Flat-Field Corrected", 2);
      lst_pattern.addItem(ngs, "Test Pattern", 1);
    } else {
      // Other models show a plain on/off test pattern, still sent as T=0 or T=1.
      lst_pattern = new MuiListInput(this,
        new RefIntVar(state2.pattern),
        ngs, "Test Pattern",
        MuiStyle.intWidth,
        true, FlowLayout.LEFT);
      lst_pattern.addItem(ngs, "Off", 0);
      lst_pattern.addItem(ngs, "On", 1);
    }
    lst_pattern.fixVar();
    lst_pattern.setTip(ngs, info_filter+"  "+info_ref);
    // SM allows 0.001..32.768 and other models 0.005..13.0; camUploadState sends the value times
    // 1000, so 0.005 becomes I=5.
    ni_integration = new MuiNumInput(this,
      ngs, "Integration Period", null,
      new RefDblVar(state2.integration),
      isSM
       ? new MoiConstraintDblTime(0.001, 32.768, 'i', 32768)
       : new MoiConstraintDblTime(0.005, 13.0, 'i', 13000-4),
      new MoiStrDblTime('f', 3, MuiStyle.intWidth, 7, 2, 2),
      new MoiIncDecDbl(0.1), MuiStyle.intWidth, -732889088);
    ni_integration.setTip(ngs, info_filter+"  "+info_ref);
    // Offset is 0..255 on SM and 0..15 otherwise, the same limits camUploadState clamps the P and
    // O registers to.
    ni_offset = new MuiNumInput(this,
      ngs, "Offset", null,
      new RefIntVar(state2.offset),
      isSM ? new MoiConstraintLong(0, 255, 'i', 256)
           : new MoiConstraintLong(0, 15, 'i', 16),
      new MoiStrLong(10),
      new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
    ni_offset.setTip(ngs, info_filter+"  "+info_ref);
    // Balance spans minus to plus the offset maximum, the difference between the O and P
    // registers.
    ni_offsetbalance = new MuiNumInput(this,
      ngs, "Offset Balance", null,
      new RefIntVar(state2.offsetbalance),
      isSM ? new MoiConstraintLong(-255, 255)
           : new MoiConstraintLong(-15, 15),
      new MoiStrLong(10),
      new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
    ni_offsetbalance.setTip(ngs, info_filter+"  "+info_ref);
    // The button index is the address passed to camEeprom, which sends +C= or -C= with address+1,
    // so these four buttons use slots 1..4.
    btn_loadEeprom[0] = new CameraControlPanel.CamLoadEepromButton(0, this, ngs, "Load User Config 1", 0, 64);
    btn_loadEeprom[1] = new CameraControlPanel.CamLoadEepromButton(1, this, ngs, "Load User Config 2", 0, 64);
    btn_loadEeprom[2] = new CameraControlPanel.CamLoadEepromButton(2, this, ngs, "Load User Config 3", 0, 64);
    btn_loadEeprom[3] = new CameraControlPanel.CamLoadEepromButton(3, this, ngs, "Load User Config 4", 0, 64);
    btn_saveEeprom[0] = new CameraControlPanel.CamSaveEepromButton(0, this, ngs, "Save User Config 1", 0, 64);
    btn_saveEeprom[1] = new CameraControlPanel.CamSaveEepromButton(1, this, ngs, "Save User Config 2", 0, 64);
    btn_saveEeprom[2] = new CameraControlPanel.CamSaveEepromButton(2, this, ngs, "Save User Config 3", 0, 64);
    btn_saveEeprom[3] = new CameraControlPanel.CamSaveEepromButton(3, this, ngs, "Save User Config 4", 0, 64);
    btn_loadEeprom[0].setTip(ngs, info_filter+"  "+info_ref);
    btn_loadEeprom[1].setTip(ngs, info_filter+"  "+info_ref);
    btn_loadEeprom[2].setTip(ngs, info_filter+"  "+info_ref);
    btn_loadEeprom[3].setTip(ngs, info_filter+"  "+info_ref);
    btn_saveEeprom[0].setTip(ngs, info_filter+"  "+info_ref);
    btn_saveEeprom[1].setTip(ngs, info_filter+"  "+info_ref);
    btn_saveEeprom[2].setTip(ngs, info_filter+"  "+info_ref);
    btn_saveEeprom[3].setTip(ngs, info_filter+"  "+info_ref);
    // Starts at 0; harvestCameraSettings skips this toggle so saved settings never include an
    // unlocked state.
    on_saveEepromEnable = new MuiOnInput(this,
        new RefIntVar(0), -1, 1,
        ngs, "Unlock Saves", true, true, 48);
    on_saveEepromEnable.setTip(ngs, "A write-protect for the Save User Mode"
      +" buttons, preventing unintentional modification of previously saved"
      +" settings.");
    // camPreset ignores its index and always loads slot 0.
    btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0, this, ngs, "Restore Factory Defaults", MuiStyle.intWidth, 32832);
    btn_camPresets[0].setTip(ngs, info_filter+"  "+info_ref);
    // camCommand handles codes 0 and 1, sending "!=5" and "!=6" respectively.
    btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, ngs, "Start FPN Calibration", 0, 32832);
    btn_camCommand[1] = new CameraControlPanel.CamCommandButton(1, this, ngs, "Start PRNU Calibration", 0, 32832);
    btn_camCommand[0].setTip(ngs, info_filter+"  "+info_ref);
    btn_camCommand[1].setTip(ngs, info_filter+"  "+info_ref);
    // Read the controls back into the state:
    this.getMuiInput(state2, null);
    // The getMuiInput call just above runs the full copy, since ni_gain is now set, so the state
    // matches the widgets before they are laid out.
    MuiPanel pan_port, pan_how, pan_gain, pan_expo, pan_module2, pan_dye;
    pan_port = new MuiPanel(new GridBagLayout());
    // These port controls come from the superclass and fill the first card.
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      pck_rs232parm);
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_ctrlmode);
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_timeout);
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_retries);
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_logging, MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
    pan_gain = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_gain);
    // The scroll pot is stretched to the full width under its numeric field.
    AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
    // Digital gain and offset appear only on SM, matching the R and Q commands that are only sent
    // for SM.
    if (isSM) AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1,
      GridBagConstraints.EAST, ni_digitalgain);
    if (isSM) AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1,
      GridBagConstraints.EAST, ni_digitaloffset);
    // Gain balance is shown for C and SM, the two models for which camUploadState sends A and B.
    if (isC || isSM) AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1,
      GridBagConstraints.EAST, ni_gainbalance);
    AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_offset);
    AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      ni_offset.getScrollPot(), new Insets(0, 0, 0, 0));
    AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_offsetbalance);
    pan_how = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_how, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_triggermode);
    AwtX.gridBagAdd(pan_how, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_datatransfer);
    // Output format is C-only because on the other models the S register carries data bits.
    if (isC) AwtX.gridBagAdd(pan_how, 0, GridBagConstraints.RELATIVE, 1, 1,
      GridBagConstraints.EAST, lst_outputformat);
    AwtX.gridBagAdd(pan_how, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_databits);
    AwtX.gridBagAdd(pan_how, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_pattern);
    pan_expo = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_expo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_integration);
    AwtX.gridBagAdd(pan_expo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      ni_integration.getScrollPot(), new Insets(0, 0, 0, 0));
    pan_module2 = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_module2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      txt_cameraId);
    AwtX.gridBagAdd(pan_module2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      txt_customerId);
    AwtX.gridBagAdd(pan_module2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      txt_softwareId);
    AwtX.gridBagAdd(pan_module2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      GridBagConstraints.HORIZONTAL, btn_reset, MuiStyle.getScaledVerticalInsets());
    // The preset and calibration buttons are SM-only and span four columns.
    if (isSM)
      AwtX.gridBagAdd(pan_module2, 0, GridBagConstraints.RELATIVE, 4, 1, GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, btn_camPresets[0], MuiStyle.getScaledVerticalInsets());
    if (isSM)
      AwtX.gridBagAdd(pan_module2, 0, GridBagConstraints.RELATIVE, 4, 1, GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, btn_camCommand[0], MuiStyle.getScaledVerticalInsets());
    if (isSM)
      AwtX.gridBagAdd(pan_module2, 0, GridBagConstraints.RELATIVE, 4, 1, GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, btn_camCommand[1], MuiStyle.getScaledVerticalInsets());
    // Save and load buttons come from the superclass and may be absent.
    if (btn_save != null) AwtX.gridBagAdd(pan_module2,
      0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      GridBagConstraints.HORIZONTAL, btn_save);
    if (btn_load != null) AwtX.gridBagAdd(pan_module2,
      0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      GridBagConstraints.HORIZONTAL, btn_load);
    pan_dye = new MuiPanel(new GridBagLayout());
    // Load buttons sit in column 2 and save buttons in column 0, each two columns wide.
    AwtX.gridBagAdd(pan_dye, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[0]);
    AwtX.gridBagAdd(pan_dye, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[1]);
    AwtX.gridBagAdd(pan_dye, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[2]);
    AwtX.gridBagAdd(pan_dye, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[3]);
    AwtX.gridBagAdd(pan_dye, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[0]);
    AwtX.gridBagAdd(pan_dye, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[1]);
    AwtX.gridBagAdd(pan_dye, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[2]);
    AwtX.gridBagAdd(pan_dye, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[3]);
    // The unlock toggle spans all four columns, left-aligned.
    AwtX.gridBagAdd(pan_dye, 0, GridBagConstraints.RELATIVE, 4, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);

    // Card order fixes the page numbers harvestCameraSettings walks from 1 upward; the EEPROM card
    // exists only on SM.
    card = new MuiCard(this, 589824);
    card.addCard(ngs, "Port", "CamPort", pan_port, "Communication");
    card.addCard(ngs, "Gain", "CamGain", pan_gain, "Gain & Offset");
    card.addCard(ngs, "Mode", "CamMode", pan_how, "Timing & Output");
    if (isSM) card.addCard(ngs, "EEPROM", "CamEEPROM", pan_dye, "EEPROM");
    card.addCard(ngs, "Stat", "CamStat", pan_module2, "Status");
    // Wrap lower half:
    flp_panexp = new MuiFlip();
    // Flip false shows an empty panel and true shows the Exposure box; setMuiDisable shows it on
    // every card except Port.
    flp_panexp.addFlip(false, new MuiPanel()); // nothing
    flp_panexp.addFlip(true, new MuiBox1(ngs,
      "Exposure", pan_expo,
      3407872, 0.5));
    // Cards go on top, exposure in the middle and the superclass status panel at the bottom.
    this.swingSetLayout(new BorderLayout());
    this.swingAdd("North", card);
    this.swingAdd("Center", flp_panexp);
    this.swingAdd("South", new MuiBox1(pan_status, 3407872));
    // Callers that set the NOSHOWANDTELL bit must call showAndTell themselves.
    if ((guiFlags & NOSHOWANDTELL) == 0) this.showAndTell();
    }

  /**
   * Applies enable states and constraints, opens the serial port, and then moves off the Port
   * card.
   */
  public void showAndTell() {
    this.setMuiDisable(state);
    this.setMuiConstraints(null, state);
    this.rs232open(true);
    // Leave the Port card for Gain once a camera is reachable:
    try {
      // Only switches when the channel is open or offline, so a failed open leaves the Port card
      // showing for correction.
      if (this.isChannelOpenOrOffline()) { // No point if there is no camera...
        // Checking for "Port" keeps a card the user already picked from being overridden.
        if (card.getCurrentCardName().equals("Port")) {
          card.setCard("Gain");
          flp_panexp.setFlip(true);
        }
      }
    } catch (IllegalArgumentException f) {
      // Nothing
    }
  }

  /**
   * Collects settings from the exposure panel and then from each card page, skipping the unlock
   * toggle.
   */
  protected void harvestCameraSettings(RefString rs, Object[] params)
    {
    Component[] notPresets = {
      on_saveEepromEnable
    };
    snapSettings(rs, params, flp_panexp, notPresets);
    int pagenum = 1;
    try {
      pagenum = 1;
      // Has no upper bound; it ends only when getCardComponent throws IllegalArgumentException for
      // the first missing page.
      for (;; ++pagenum)
        snapSettings(rs, params,
          card.getCardComponent(pagenum), notPresets);
      }
    catch (IllegalArgumentException e) {
      // Nothing:  Premature exit from loop
      }
  }

  /**
   * Enables camera controls only while the channel is open or offline, then syncs the exposure
   * flip with the current card and lets the superclass handle its own controls.
   */
  protected void setMuiDisable(CameraState state1) {
    AtmelAviivaState aviiva = (AtmelAviivaState) state1;
    boolean connected = this.isChannelOpenOrOffline();
    this.isChannelOpen();

    // Skipped when called before the constructor has built the widgets, so only the superclass
    // part runs then.
    if (ni_gain != null) {
      ni_gain.setActive(connected, 0);
      ni_digitalgain.setActive(connected, 0);
      ni_digitaloffset.setActive(connected, 0);
      ni_gainbalance.setActive(connected, 0);
      lst_datatransfer.setActive(connected, 0);
      lst_outputformat.setActive(connected, 0);
      lst_databits.setActive(connected, 0);
      lst_pattern.setActive(connected, 0);
      // Integration is editable only in free-run or external-trigger mode; in both externally
      // controlled modes it is disabled.
      ni_integration.setActive(connected &&
        (   (aviiva.triggermode == IntX.CC('f', 'p'))
         || (aviiva.triggermode == IntX.CC('x', 'p')) ),
        0);
      lst_triggermode.setActive(connected, 0);
      ni_offset.setActive(connected, 0);
      ni_offsetbalance.setActive(connected, 0);
      btn_camCommand[0].setActive(connected, 0);
      btn_camCommand[1].setActive(connected, 0);
    }
    try {
      // Shows exposure whenever the current card is not Port; an exception from a missing card is
      // ignored.
      flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
    } catch (IllegalArgumentException f) {
      // Nothing
    }
    super.setMuiDisable(aviiva);
  }

  /**
   * Copies every widget value into the state and then lets the superclass read its own widgets.
   */
  protected void getMuiInput(CameraState state1, Object source) {
    AtmelAviivaState aviiva = (AtmelAviivaState) state1;
    // Before construction finishes, only the superclass fields are copied.
    if (ni_gain != null) {
      aviiva.triggermode = lst_triggermode.getTheVar().get();
      aviiva.pattern = lst_pattern.getTheVar().get();
      aviiva.datatransfer = lst_datatransfer.getTheVar().get();
      aviiva.outputformat = lst_outputformat.getTheVar().get();
      aviiva.databits = lst_databits.getTheVar().get();
      aviiva.gain = ((RefDbl) ni_gain.getTheVar()).get();
      aviiva.digitalgain = ((RefDbl) ni_digitalgain.getTheVar()).get();
      aviiva.digitaloffset = ((RefDbl) ni_digitaloffset.getTheVar()).get();
      aviiva.gainbalance = ((RefDbl) ni_gainbalance.getTheVar()).get();
      aviiva.integration = ((RefDbl) ni_integration.getTheVar()).get();
      aviiva.offset = ((RefInt) ni_offset.getTheVar()).get();
      aviiva.offsetbalance = ((RefInt) ni_offsetbalance.getTheVar()).get(); }
    // The superclass runs last, so its fields are read after this class's.
    super.getMuiInput(state1, source);
  }

  /**
   * Pushes state values into the widgets, the reverse of getMuiInput; a new field needs an entry
   * in both.
   */
  protected void setMuiInput(CameraState state1) {
    AtmelAviivaState aviiva = (AtmelAviivaState) state1;
    if (ni_gain != null) {
      ni_gain.updateVar(aviiva.gain);
      ni_digitalgain.updateVar(aviiva.digitalgain);
      ni_digitaloffset.updateVar(aviiva.digitaloffset);
      ni_gainbalance.updateVar(aviiva.gainbalance);
      lst_datatransfer.updateVar(aviiva.datatransfer);
      lst_outputformat.updateVar(aviiva.outputformat);
      lst_databits.updateVar(aviiva.databits);
      lst_pattern.updateVar(aviiva.pattern);
      ni_integration.updateVar(aviiva.integration);
      lst_triggermode.updateVar(aviiva.triggermode);
      ni_offset.updateVar(aviiva.offset);
      ni_offsetbalance.updateVar(aviiva.offsetbalance); }
    super.setMuiInput(state1);
  }

  /**
   * Only narrows the state type; passing any other CameraState subclass throws ClassCastException.
   */
  protected void setStateConstraints(Object source, CameraState state1) {
    super.setStateConstraints(source, (AtmelAviivaState) state1);
  }

  protected void setMuiConstraints(Object source, CameraState state1) {
    super.setMuiConstraints(source, (AtmelAviivaState) state1);
  }

  /**
   * Sends the load or save command for slot address+1 first, then lets the superclass do its part,
   * and always returns 0.
   */
  protected int camEeprom(OutputStream out, CameraState state1,
    int commandCode,
    int address)
    throws SerialControlException {
    AtmelAviivaState aviiva = (AtmelAviivaState) state1;
    // Codes 108 and 115 are the ASCII letters 'l' and 's'; any other code sends nothing here.
    if (commandCode == 108) {  // 'l': load user config
      this.send(out, "+C="+(address + 1)); }  // parameter 1..4
    if (commandCode == 115) {  // 's': save user config
      this.send(out, "-C="+(address + 1)); }  // parameter 1..4
    // Let super have it now...
    super.camEeprom(out, aviiva,
      commandCode,
      address);
    return 0;
  }

  /**
   * Runs a calibration command with a longer reply wait; unknown codes send nothing but still
   * return 100.
   */
  protected int camCommand(OutputStream out, CameraState state1,
    int commandCode)
    throws SerialControlException {
    if (commandCode == 0) {  // FPN calibration
      // FPN calibration waits at least 5000, or the state timeout if that is larger.
      this.send(out, "!=5", Math.max(5000, state.timeout)); }
    if (commandCode == 1) {  // PRNU calibration
      this.send(out, "!=6", Math.max(5000, 5000)); }
    return 100;
  }

  /**
   * Loads factory settings from slot 0, ignoring which.
   */
  protected void camPreset(OutputStream out, CameraState state1, int which)
    throws SerialControlException {
    this.send(out, "+C=0");  // Factory settings always in "0"
  }

  /**
   * Sends the reboot command, ignores a failure, then always calls the superclass reset.
   */
  protected void camReset(boolean hard)
    throws SerialControlException {
    // Camera reboot command; failures are ignored
    try {
      this.send(null, "!=4");
    }
    catch (SerialControlException doesNotExist) {
      // nothing
    }
    // Hard vs. soft:
    super.camReset(hard);
  }

  /**
   * Sends only the fields that differ from prior, or every field when prior is null, then returns
   * the superclass result.
   */
  protected int camUploadState(OutputStream out, CameraState state1,
    CameraState prior)
    throws SerialControlException
    {
    AtmelAviivaState newer = (AtmelAviivaState) state1;
    AtmelAviivaState older = (AtmelAviivaState) prior;

    // Non-SM models get E=1 on every upload, even when nothing else changed.
    if (!isSM) this.send(out, "E=1");
      // Gain:
    if ((older == null) || (newer.gain != older.gain)) {
      // Gain goes through MathX.interpolateYtoX with register end points -65..811 on SM or 0..851
      // otherwise; camDownloadState uses the same end points in reverse, so both must change
      // together.
      if (isSM)
      this.send(out, "G="+IntX.round(MathX.interpolateYtoX(newer.gain,
          -65.0, 811.0, -2.0, 28.)));
      else
      this.send(out, "G="+IntX.round(MathX.interpolateYtoX(newer.gain,
	  0.0, 851.0, 0., 40.)));
      }
    if ((older == null) || (newer.gainbalance != older.gainbalance)) {
      if (isSM) {
      // The sign picks the register: 0.7 dB becomes 20 steps, sent as A=20 and B=0, and -0.7 dB is
      // sent as A=0 and B=20. Plain models send neither.
      int gainA = IntX.round(newer.gainbalance/0.035);
      this.send(out, "A="+((gainA >= 0) ? gainA : 0));
      this.send(out, "B="+((gainA <= 0) ? -gainA : 0)); }
      if (isC) {
      int gainA = IntX.round(newer.gainbalance/0.047);
      this.send(out, "A="+((gainA >= 0) ? gainA : 0));
      this.send(out, "B="+((gainA <= 0) ? -gainA : 0)); }
      }
    if ((older == null) || (newer.datatransfer != older.datatransfer)) {
      if (isSM) {
      int gainV = 0;
      // D is 0 when the channel field equals 1<<16 (one channel) and 1 otherwise.
      int channels = ((newer.datatransfer&0xf0000) == (1<<16)) ? 0 : 1;
      // An unknown code falls to default and sends H=0.
      switch (newer.datatransfer) {
        case 65536|20:    gainV = 3; break;
        case 65536|30:    gainV = 4; break;
        case 65536|40:    gainV = 5; break;
        case 65536|60:    gainV = 6; break;
        case 65536|4146:  gainV = 2; break;
        case 65536|4196:  gainV = 1; break;
        case 65536|4296:  gainV = 0; break;
        case 131072|10:   gainV = 3; break;
        case 131072|15:   gainV = 4; break;
        case 131072|20:   gainV = 5; break;
        case 131072|30:   gainV = 6; break;
        case 131072|4146: gainV = 2; break;
        case 131072|4196: gainV = 1; break;
        case 131072|4296: gainV = 0; break;
        default:        break;
      }
      this.send(out, "H="+gainV);
      this.send(out, "D="+channels);
      }
      else {
      int gainV = 0;
      // Literals are the packed codes, for example 65556 = 65536|20, giving H=3.
      switch (newer.datatransfer) {
        case 135268: gainV = 0; break;  // 131072|4196:
        case 69732:  gainV = 1; break;  // 65536|4196:
        case 131082: gainV = 2; break;  // 131072|10:
        case 65556:  gainV = 3; break;  // 65536|20:
        case 131087: gainV = 4; break;  // 131072|15:
        case 65566:  gainV = 5; break;  // 65536|30:
        case 131092: gainV = 6; break;  // 131072|20:
        case 65576:  gainV = 7; break;  // 65536|40:
        case 131102: gainV = 8; break;  // 131072|30:
        case 65596:  gainV = 9; break;  // 65536|60:
        case 69682:  gainV = 10; break; // 65536|4146:
        default: break; }
      this.send(out, "H="+gainV);
      }
    }
    // M and SM encode data bits in S: 8 gives 2, 10 gives 1, and any other value gives 0.
    if (isSM || isM)
      if ((older == null) || (newer.databits != older.databits)) {
      this.send(out, "S="+((newer.databits == 8)  
	? 2 : ((newer.databits == 10) ? 1 : 0)) ); }
    // On C, S carries the output format instead and Y gets 1 for 8 bits or 0 otherwise.
    if (isC) {
      if ((older == null) || (newer.outputformat != older.outputformat)) {
      switch (newer.outputformat) {
        case 0x7300: this.send(out, "S="+0x0); break;
        case 0x7000: this.send(out, "S="+0x1); break;
        case 0x5000: this.send(out, "S="+0x2); break;
        default: break; } }
      if ((older == null) || (newer.databits != older.databits))
        { this.send(out, "Y="+((newer.databits == 8)
	  ? 0x1 : 0)); }
      }
    // The pattern value is sent unchanged, so SM's flat-field choice goes out as T=2.
    if ((older == null) || (newer.pattern != older.pattern))
      { this.send(out, "T="+newer.pattern); }
    // Each trigger code gets its own M value; an unknown code sends nothing.
    if ((older == null) || (newer.triggermode != older.triggermode)) {
      if (newer.triggermode == IntX.CC('f', 'p')) this.send(out, "M=1");
      if (newer.triggermode == IntX.CC('x', 'p')) this.send(out, "M=2");
      if (newer.triggermode == IntX.CC('x', 'c')) this.send(out, "M=3");
      if (newer.triggermode == IntX.CC('x', 'C')) this.send(out, "M=4"); }
    // Integration times 1000, rounded; 2.5 becomes I=2500.
    if ((older == null) || (newer.integration != older.integration))
      { this.send(out, "I="+IntX.round(newer.integration*1000.)); }
    // Either field changing resends both P and O, since each register depends on both.
    if ((older == null) || (newer.offset != older.offset)
                        || (newer.offsetbalance != older.offsetbalance)) {
      // P gets the offset minus half the balance, rounded away from zero by MathX.unit, and O gets
      // the offset plus half. With MathX.unit(5) as 1, offset 7 and balance 5 give P=4 and O=9.
      // Clamping to 0..255 or 0..15 can make O-P differ from the balance near the ends.
      if (isSM) {
        this.send(out, "P="+Math.max(0, Math.min(255,
          newer.offset - (newer.offsetbalance+MathX.unit(newer.offsetbalance))/2 ) ) );
        this.send(out, "O="+Math.max(0, Math.min(255,
          newer.offset + (newer.offsetbalance + 0)/2  ) ));
      } else {
        this.send(out, "P="+Math.max(0, Math.min(15,
          newer.offset - (newer.offsetbalance+MathX.unit(newer.offsetbalance))/2 ) ) );
        this.send(out, "O="+Math.max(0, Math.min(15,
          newer.offset + (newer.offsetbalance + 0)/2  ) ));
      } }
    if (isSM) {
      // Digital gain 1..33 maps onto register 0..255, and digital offset maps onto -4096..4095;
      // camDownloadState reverses both with the same end points.
      if ((older == null) || (newer.digitalgain != older.digitalgain))
          this.send(out, "R="+IntX.round(MathX.interpolateYtoX(newer.digitalgain,
            0., 255., 1., 33. )));
      if ((older == null) || (newer.digitaloffset != older.digitaloffset))
          this.send(out, "Q="+IntX.round(MathX.interpolateYtoX(newer.digitaloffset,
            -4096., 4095., -4096./12, 4095./12 /* +- 4096 */ )));
      }

    // Superclass fields go after this model's commands, and its return value becomes this
    // method's.
    return super.camUploadState(out, newer, older);
    }

  /**
   * Parses the "!=3" reply record by record; fields split across several registers are collected
   * first and combined after the loop.
   */
  protected void camDownloadState(CameraState state1)
    throws SerialControlException {
    AtmelAviivaState aviiva = (AtmelAviivaState) state1;

    // The reply is a run of records such as "G=123", each ended by "\r". Text after the last "\r"
    // is ignored. The query strips the last "\r" with the terminator, so it is added back here.
    String result = this.query("!=3") + "\r";
    try {
      // -1 marks a register not seen in the reply; each combined field below is only set when all
      // of its registers were seen.
      int eyea = -1;
      int eyeb = -1;
      int eyeo = -1;
      int eyep = -1;
      int eyed = -1;
      int eyeh = -1;
      for (;;) {
        // Peel off next record:
        int place = result.indexOf("\r");
        // No "\r" is left, so any trailing text is dropped.
        if (place < 0) break;
        String record = result.substring(0, place);
        result = result.substring(place + 1, result.length());
        // Records shorter than three characters cannot hold a letter, "=" and a digit, so they are
        // skipped.
        if (record.length() < 3) continue;
        // The value starts after the letter and the "=".
        String fieldValue = record.substring(2, record.length());
        switch (record.charAt(0)) {
        case 'M': switch (Integer.parseInt(fieldValue)) {
                    case 1: aviiva.triggermode =
                      IntX.CC('f', 'p'); break;
                    case 2: aviiva.triggermode =
                      IntX.CC('x', 'p'); break;
                    case 3: aviiva.triggermode =
                      IntX.CC('x', 'c'); break;
                    case 4: aviiva.triggermode =
                      IntX.CC('x', 'C'); break;
                    default: break; }
                  break;
        // C maps Y=0 to 12 bits and any other value to 8.
        case 'Y': if (isC) {
                    aviiva.databits = (Integer.parseInt(fieldValue) == 0) ? 12 : 8;
                    break; }
                  // Other models: handled as 'T'
        case 'T': aviiva.pattern = Integer.parseInt(fieldValue); break;
        // 0 means 12 bits, 1 means 10 and anything else 8, the reverse of the S encoding in
        // camUploadState.
        case 'S': if (isM || isSM) {
                    int temp = Integer.parseInt(fieldValue);
                    aviiva.databits = ((temp == 0) ? 12 : ((temp == 1) ? 10 : 8 ));
                    }
    	          // On C, S is the output format; an unknown value leaves the field unchanged.
    	          if (isC)
                  switch (Integer.parseInt(fieldValue)) {
                    case 0: aviiva.outputformat = 0x7300; break;
                    case 1: aviiva.outputformat = 0x7000; break;
                    case 2: aviiva.outputformat = 0x5000; break;
                    default: break; }
                  break;
        case 'H': eyeh = Integer.parseInt(fieldValue);
                  break;
        case 'D': if (isSM) eyed = Integer.parseInt(fieldValue);
            break;
        // The reverse of the upload: I=2500 gives 2.5.
        case 'I': aviiva.integration = Integer.parseInt(fieldValue)/1000.; break;
        // The inverse of the upload conversion, with the same end points for each model.
        case 'G': if (isSM)
                  aviiva.gain = MathX.interpolateXtoY(Integer.parseInt(fieldValue),
                    -65.0, 811.0, -2., 28.);
                else
                  aviiva.gain = MathX.interpolateXtoY(Integer.parseInt(fieldValue),
                    0., 851., 0.,  40.);
                  break;
        case 'P': eyep = Integer.parseInt(fieldValue);
                  break;
        case 'O': eyeo = Integer.parseInt(fieldValue);
                  break;
        case 'B': eyeb = Integer.parseInt(fieldValue);
            break;
        case 'A': eyea = Integer.parseInt(fieldValue);
            break;
        case 'Q': if (isSM)
    	          aviiva.digitaloffset = MathX.interpolateXtoY(Integer.parseInt(fieldValue),
                    -4096., 4095., -4096./12, 4095./12 );
            break;
        case 'R': if (isSM)
                  aviiva.digitalgain = MathX.interpolateXtoY(Integer.parseInt(fieldValue),
                    0., 255., 1, 33.);
                break;
        }  // End of switch()
      }  // End of parser-loop
      // C uses 0.047 per step: A=20 gives 0.94, and with A=0 and B=20 it gives -0.94.
      if (isC) {
        if ((eyea >= 0) && (eyeb >= 0)) {
          aviiva.gainbalance = ((eyea > 0) ? eyea*0.047 : (eyeb > 0) ? -eyeb*0.047 : 0. );
        }
      }

      // SM uses 0.035 per step; plain models keep their gainbalance unchanged.
      if (isSM) {
        if ((eyea >= 0) && (eyeb >= 0)) {
           aviiva.gainbalance = ((eyea > 0) ? eyea*0.035 : (eyeb > 0) ? -eyeb*0.035 : 0. );
        }
      }

      // Both P and O must be present; with only one, offset and balance are left as they were.
      if ((eyeo >= 0) && (eyep >= 0)) {
        // Offset is the mean of both channel offsets, balance their difference
        aviiva.offsetbalance = eyeo - eyep;
        // The unit term undoes the upload's rounding: P=4 and O=9 give balance 5 and offset
        // 6.5+0.5=7, the values that produced those registers.
        aviiva.offset = IntX.round((eyeo + eyep)/2.
          + MathX.unit(aviiva.offsetbalance)*(IntX.isOdd(aviiva.offsetbalance) ? 1 : 0)/2.);
      }
      
      // SM needs both H and D; for example H=1 with D=0 gives 69732 = 65536|4196.
      if (isSM) {
        if ((eyed >= 0) && (eyeh >= 0))
          switch(eyeh) {
          // Codes for H=0 are the ×2 external-clock items, 65536|4296 and 131072|4296.
          case 0: aviiva.datatransfer = (eyed == 0) ? 69832 : 135368; break;
          case 1: aviiva.datatransfer = (eyed == 0) ? 69732 : 135268; break;
          case 2: aviiva.datatransfer = (eyed == 0) ? 69682 : 135218; break;
          case 3: aviiva.datatransfer = (eyed == 0) ? 65556 : 131082; break;
          case 4: aviiva.datatransfer = (eyed == 0) ? 65566 : 131087; break;
          case 5: aviiva.datatransfer = (eyed == 0) ? 65576 : 131092; break;
          case 6: aviiva.datatransfer = (eyed == 0) ? 65596 : 131102; break;
          default: break; }
      }
      else if (eyeh >= 0) {
          // Inverse of the non-SM upload table; an H outside 0..10 leaves the field unchanged.
          switch (eyeh) {
          case 0:  aviiva.datatransfer = 131072|4196; break;
          case 1:  aviiva.datatransfer = 65536|4196; break;
          case 2:  aviiva.datatransfer = 131072|10; break;
          case 3:  aviiva.datatransfer = 65536|20; break;
          case 4:  aviiva.datatransfer = 131072|15; break;
          case 5:  aviiva.datatransfer = 65536|30; break;
          case 6:  aviiva.datatransfer = 131072|20; break;
          case 7:  aviiva.datatransfer = 65536|40; break;
          case 8:  aviiva.datatransfer = 131072|30; break;
          case 9:  aviiva.datatransfer = 65536|60; break;
          case 10: aviiva.datatransfer = 65536|4146; break;
          default: break; }
      }

    }
    catch (NumberFormatException blunderingJava) {
      // By this point result holds only the text after the record that failed to parse, and that
      // is what the message shows.
      throw new SerialControlException(-15,
        errorMessage(SerialControlException.mesgBadResponse,
          result));
    }

    // Called only after a clean parse, so the superclass reads the state with this model's fields
    // already updated.
    super.camDownloadState(aviiva);
  }

}
