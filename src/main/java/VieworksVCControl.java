/*
 * Builds a serial camera's control panel and translates settings between a shared state object,
 * its on-screen inputs and short text commands sent to the camera. The constructor sets per-model
 * flags from the model string, builds inputs bound to state fields, and arranges them into tabbed
 * cards. It then runs showAndTell unless the flags defer it. When the user edits a value,
 * muiAction copies the inputs into the state, setStateConstraints keeps the area of interest
 * inside the sensor, and setMuiDisable greys out inputs that do not apply. camUploadState sends
 * only fields that differ from a previous state, or every field when none is given, and
 * camDownloadState queries the camera and maps its replies back into the same state encodings.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.OutputStream;

class VieworksVCControl extends VieworksClass0Control {

  // User Interface Widgets

  MuiFlip flp_panexp;
  MuiFlip flp_exp;

  MuiNumInput ni_analogGain;
  MuiNumInput ni_analogOffset;

  MuiListInput lst_strobePolarity;
  MuiListInput lst_strobeType;
  MuiListInput lst_trigPolarity;
  MuiListInput lst_binning;
  MuiListInput lst_channelMode;
  MuiListInput lst_triggerMode;
  MuiListInput lst_triggerSource;
  MuiListInput lst_testImage;
  MuiListInput lst_dataBits;
  MuiListInput lst_readoutMode;
  MuiListInput lst_exposureSource;
  MuiListInput lst_defectCorrect;
  MuiListInput lst_flatFieldCorrect;

  MuiNumInput ni_aoiTop;
  MuiNumInput ni_aoiWidth;
  MuiNumInput ni_aoiLeft;
  MuiNumInput ni_aoiHeight;
  MuiNumInput ni_freeExposure;

  /**
   * At most one of the three model flags can be set, because each test below compares a different
   * prefix of the same string; isColor is set separately, from the model string's last character.
   */
  boolean isVC4M160 = false;
  boolean isVC4M110 = false;
  boolean isVC4MC80 = false;
  /**
   * Upper limit of the analog gain range in dB. It stays 0 when no model prefix matches, which
   * leaves the gain input a 0..0 range.
   */
  double MAXAGAIN = 0;
  /**
   * Query and set command names for channel mode, switched to other names for isVC4MC80 models.
   */
  String gciCmnd = "gci";
  String sciCmnd = "sci";
  /**
   * XOR masks applied to the polarity values on both upload and download. When a mask is 1, the
   * camera's 0/1 meaning is the reverse of the list's 0/1 meaning.
   */
  int stpFlip = 0;
  int sspFlip = 0;
  boolean isColor = false;

  public VieworksVCControl(MuiInputee inputee, VieworksVCState state, SerialControlParms parm0, String idName, String idModel,
      SerialControl port, String def, int flags) {
    super(inputee, state, parm0, idName, idModel, port, def, flags);
    state.fixFor(idModel);

    if (idModel.startsWith("VC-4M160")) {
      isVC4M160 = true;
      MAXAGAIN = 1.197;
    }
    if (idModel.startsWith("VC-4M110")) {
      isVC4M110 = true;
      MAXAGAIN = 1.197;
    }
    if (idModel.startsWith("VC-4MC80")) {
      isVC4MC80 = true;
      MAXAGAIN = 11.97;
      gciCmnd = "gcl";
      sciCmnd = "scl";
      stpFlip = 1;
      sspFlip = 1;
    }
    if (idModel.endsWith("C")) {
      isColor = true;
      // Color models need even AOI origins; ANDing with -2 clears bit 0, so 7 becomes 6 and 6
      // stays 6.
      state.aoiLeft &= -2;
      state.aoiTop &= -2;
    }

    MoiFrases phrases = new MoiFrases(getClass());

    String TIP_ID = "Identification, as reported by the camera.";
    String TIP_STATUS = "Status, as reported by the camera.";
    String TIP_MANUAL = "See the Vieworks camera's manual for more information.";
    String TIP_MODE = "Adjustment of the camera's operating mode.";

    // The label depends on the model. Items are added only for matching models, so a model
    // matching none of the prefixes ends up with an empty list.
    lst_channelMode = new MuiListInput(this, new RefIntVar(state.channelMode), phrases,
        (isVC4M160 | isVC4M110) ? "Channel Mode" : (isVC4MC80) ? "Camera Link Mode" : "", MuiStyle.intWidth, true,
        0);
    if (isVC4M110 || isVC4MC80) {
      lst_channelMode.addItem(phrases, "2 Tap", 2);
      lst_channelMode.addItem(phrases, "4 Tap", 4);
    }
    if (isVC4M160 || isVC4M110)
      lst_channelMode.addItem(phrases, "8 Tap", 8);
    lst_channelMode.fixVar();
    lst_channelMode.setTip(phrases, TIP_MODE + "  " + TIP_MANUAL);

    lst_triggerMode = new MuiListInput(this, new RefIntVar(state.triggerMode), phrases, "Trigger Mode",
        MuiStyle.intWidth, true, 0);
    // List item values are the codes kept in the state and compared by camUploadState and
    // setMuiDisable. The value 0x66 marks Free-Run throughout the class.
    lst_triggerMode.addItem(phrases, "Free-Run", 0x66);
    lst_triggerMode.addItem(phrases, "Trigger/Overlap", IntX.CC('t', 'o'));
    lst_triggerMode.fixVar();
    lst_triggerMode.setTip(phrases, TIP_MODE + "  " + TIP_MANUAL);

    lst_triggerSource = new MuiListInput(this, new RefIntVar(state.triggerSource), phrases, "Trigger Source",
        MuiStyle.intWidth, true, 0);
    lst_triggerSource.addItem(phrases, "CameraLink CC1", 0x63);
    lst_triggerSource.addItem(phrases, "External", 0x78);
    lst_triggerSource.fixVar();
    lst_triggerSource.setTip(phrases, TIP_MODE + "  " + TIP_MANUAL);

    lst_trigPolarity = new MuiListInput(this, new RefIntVar(state.trigPolarity), phrases, "Trigger Polarity",
        MuiStyle.intWidth, true, 0);
    // Item value 1 means active low; on isVC4MC80 models stpFlip inverts it before it is sent.
    lst_trigPolarity.addItem(phrases, "Active Low", 1);
    lst_trigPolarity.addItem(phrases, "Active High", 0);
    lst_trigPolarity.fixVar();
    lst_trigPolarity.setTip(phrases, TIP_MODE + "  " + TIP_MANUAL);

    ni_freeExposure = new MuiNumInput(this, phrases, "Exposure", null, new RefDblVar(state.freeExposure),
        new MoiConstraintDblTime(0.01, 7000.0, 'g'), new MoiStrDblTime(0x66, 3, MuiStyle.intWidth, 7, 2, 2),
        new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
    ni_freeExposure.setTip(phrases, TIP_MODE + "  " + TIP_MANUAL);

    // The gain input is in dB from 0 to MAXAGAIN. camUploadState maps it onto the camera's 0..63
    // register scale.
    ni_analogGain = new MuiNumInput(this, phrases, "Analog Gain", null, new RefDblVar(state.analogGain),
        new MoiConstraintDbl(0.0, MAXAGAIN), new MoiStrDbl(0x66, 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0),
        MuiStyle.intWidth, -732889088);
    ni_analogGain.setTip(phrases, TIP_MODE + "  " + TIP_MANUAL);
    ni_analogGain.setUnits(phrases, "dB");

    ni_analogOffset = new MuiNumInput(this, phrases, "Analog Offset", null, new RefIntVar(state.analogOffset),
        new MoiConstraintLong(0, 63), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
    ni_analogOffset.setTip(phrases, TIP_MODE + "  " + TIP_MANUAL);

    lst_testImage = new MuiListInput(this, new RefIntVar(state.testImage), phrases, "Test Image", MuiStyle.intWidth, true,
        0);
    lst_testImage.addItem(phrases, "Off", 0);
    lst_testImage.addItem(phrases, "Horizontal", 1);
    lst_testImage.addItem(phrases, "Diagonal", 2);
    lst_testImage.addItem(phrases, "Moving", 3);
    lst_testImage.fixVar();
    lst_testImage.setTip(phrases, TIP_MODE + "  " + TIP_MANUAL);

    lst_strobeType = new MuiListInput(this, new RefIntVar(state.strobeType), phrases, "Strobe Type", MuiStyle.intWidth, true,
        0);
    lst_strobeType.addItem(phrases, "Narrow Output", 0);
    lst_strobeType.addItem(phrases, "Wide Output", 1);
    lst_strobeType.fixVar();
    lst_strobeType.setTip(phrases, TIP_MODE + "  " + TIP_MANUAL);

    lst_strobePolarity = new MuiListInput(this, new RefIntVar(state.strobePolarity), phrases, "Strobe Polarity",
        MuiStyle.intWidth, true, 0);
    lst_strobePolarity.addItem(phrases, "Active Low", 1);
    lst_strobePolarity.addItem(phrases, "Active High", 0);
    lst_strobePolarity.fixVar();
    lst_strobePolarity.setTip(phrases, TIP_MODE + "  " + TIP_MANUAL);

    lst_readoutMode = new MuiListInput(this, new RefIntVar(state.readoutMode), phrases, "Readout Mode", MuiStyle.intWidth, true,
        0);
    lst_readoutMode.addItem(phrases, "Normal", 0x6e);
    lst_readoutMode.addItem(phrases, "AOI", 0x61);
    lst_readoutMode.fixVar();
    lst_readoutMode.setTip(phrases, TIP_MODE + "  " + TIP_MANUAL);

    lst_exposureSource = new MuiListInput(this, new RefIntVar(state.exposureSource), phrases, "Exposure Source",
        MuiStyle.intWidth, true, 0);
    lst_exposureSource.addItem(phrases, "Programmed", 0x70);
    lst_exposureSource.addItem(phrases, "Pulse Width", 0x77);
    lst_exposureSource.fixVar();
    lst_exposureSource.setTip(phrases, TIP_MODE + "  " + TIP_MANUAL);

    lst_dataBits = new MuiListInput(this, new RefIntVar(state.dataBits), phrases, "Data Bits", MuiStyle.intWidth, true,
        0);
    lst_dataBits.addItem(phrases, "8", 8);
    // The 10-bit option exists only for isVC4MC80 models, which are also the only ones whose data
    // bits are uploaded.
    if (isVC4MC80)
      lst_dataBits.addItem(phrases, "10", 10);
    lst_dataBits.fixVar();
    lst_dataBits.setTip(phrases, TIP_MODE + "  " + TIP_MANUAL);

    ni_aoiLeft = new MuiNumInput(this, phrases, "AOI Left", null, new RefIntVar(state.aoiLeft),
        (isColor) ? new MoiConstraintLongMod(0, state.MAXWIDTH - 2, 2) : new MoiConstraintLong(0, state.MAXWIDTH - 1),
        new MoiStrLong(10), new MoiIncDecLong((isColor) ? 2 : 1), MuiStyle.intWidth, -1069481984);
    ni_aoiWidth = new MuiNumInput(this, phrases, "AOI Width", null, new RefIntVar(state.aoiWidth),
        new MoiConstraintLong(1, state.MAXWIDTH), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
        -1069481984);
    ni_aoiTop = new MuiNumInput(this, phrases, "AOI Top", null, new RefIntVar(state.aoiTop),
        (isColor) ? new MoiConstraintLongMod(0, state.MAXHEIGHT - 2, 2) : new MoiConstraintLong(0, state.MAXHEIGHT - 1),
        new MoiStrLong(10), new MoiIncDecLong((isColor) ? 2 : 1), MuiStyle.intWidth, -1069481984);
    ni_aoiHeight = new MuiNumInput(this, phrases, "AOI Height", null, new RefIntVar(state.aoiHeight),
        new MoiConstraintLong(state.MINHEIGHT, state.MAXHEIGHT), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
        -1069481984);
    ni_aoiLeft.setTip(phrases, TIP_MODE + "  " + TIP_MANUAL);
    ni_aoiTop.setTip(phrases, TIP_MODE + "  " + TIP_MANUAL);
    ni_aoiWidth.setTip(phrases, TIP_MODE + "  " + TIP_MANUAL);
    ni_aoiHeight.setTip(phrases, TIP_MODE + "  " + TIP_MANUAL);

    lst_binning = new MuiListInput(this, new RefIntVar(state.binning), phrases, "Binning", MuiStyle.intWidth, true,
        0);
    // The low byte holds the horizontal factor and the next byte holds the vertical factor, so 2×2
    // is stored as 2 | 512 = 514 and disabled as 257.
    lst_binning.addItem(phrases, "Disabled", 1 | 1 << 8);
    lst_binning.addItem(phrases, "2\u00d72", 2 | 2 << 8);
    lst_binning.fixVar();
    lst_binning.setTip(phrases, TIP_MODE + "  " + TIP_MANUAL);

    lst_defectCorrect = new MuiListInput(this, new RefIntVar(state.defectCorrect), phrases, "Defect Correction",
        MuiStyle.intWidth, true, 0);
    lst_defectCorrect.addItem(phrases, "Disabled", 0);
    lst_defectCorrect.addItem(phrases, "Enabled", 1);
    lst_defectCorrect.fixVar();
    lst_defectCorrect.setTip(phrases, TIP_MODE + "  " + TIP_MANUAL);

    lst_flatFieldCorrect = new MuiListInput(this, new RefIntVar(state.flatFieldCorrect), phrases, "Flat Field Correction",
        MuiStyle.intWidth, true, 0);
    lst_flatFieldCorrect.addItem(phrases, "Disabled", 0);
    lst_flatFieldCorrect.addItem(phrases, "Enabled", 1);
    lst_flatFieldCorrect.fixVar();
    lst_flatFieldCorrect.setTip(phrases, TIP_MODE + "  " + TIP_MANUAL);

    // The widgets were seeded from the state's values, so reading them back first and then
    // applying both constraint passes leaves state and display in agreement. The call at 215 runs
    // before flp_exp exists, which is why setMuiConstraints tests it for null.
    getMuiInput(state, null);
    setStateConstraints(null, state);
    setMuiConstraints(null, state);

    // HMI Display Objects

    MuiPanel pan_port = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands,
        MuiStyle.getScaledVerticalInsets(25));

    MuiPanel pan_exposure = new MuiPanel(new GridBagLayout());

    MuiPanel box_freeExposure = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(box_freeExposure, 0, -1, 2, 1, GridBagConstraints.EAST, ni_freeExposure);
    AwtX.gridBagAdd(box_freeExposure, 0, -1, 2, 1, 1.0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
        ni_freeExposure.getScrollPot());

    MuiPanel pan_blank = new MuiPanel(new GridBagLayout());

    flp_exp = new MuiFlip();
    // The flip shows the free-run exposure box for key 0x66 and an empty panel for 0x74.
    // setMuiConstraints and showAndTell choose 0x66 only when the trigger mode is Free-Run.
    flp_exp.addFlip(0x66, box_freeExposure);
    flp_exp.addFlip(0x74, pan_blank);
    AwtX.gridBagAdd(pan_exposure, 0, -1, 1, 1, 1.0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
        flp_exp);

    MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1, GridBagConstraints.EAST, ni_analogGain);
    AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
        ni_analogGain.getScrollPot());
    AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1, GridBagConstraints.EAST, ni_analogOffset);
    AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
        ni_analogOffset.getScrollPot());

    MuiPanel pan_info = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_model);
    AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_mcuVersion);
    AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_fpgaVersion);
    AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_temp);
    AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID,
        MuiStyle.getScaledVerticalInsets());

    MuiPanel pan_trigger = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerMode);
    AwtX.gridBagAdd(pan_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerSource);
    AwtX.gridBagAdd(pan_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_trigPolarity);
    AwtX.gridBagAdd(pan_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_strobePolarity);
    // Strobe type is shown only on isVC4M160 and isVC4M110 models, and exposure source only on
    // isVC4MC80 models. This matches which of those settings camUploadState sends for each model.
    if (isVC4M160 | isVC4M110)
      AwtX.gridBagAdd(pan_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_strobeType);
    if (isVC4MC80)
      AwtX.gridBagAdd(pan_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_exposureSource);

    MuiPanel pan_buff = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_buff, 0, -1, 2, 1, GridBagConstraints.EAST, lst_channelMode);
    if (isVC4MC80)
      AwtX.gridBagAdd(pan_buff, 0, -1, 2, 1, GridBagConstraints.EAST, lst_dataBits);

    MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
    // The AOI and Processing widgets are placed only for isVC4MC80 models. On other models the AOI
    // card is empty, and the Processing card is not added at all.
    if (isVC4MC80) {
      AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, lst_readoutMode);
      AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, lst_binning);
      AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiLeft);
      AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
      AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiWidth);
      AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);
    }

    MuiPanel pan_proc = new MuiPanel(new GridBagLayout());
    if (isVC4MC80) {
      AwtX.gridBagAdd(pan_proc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_defectCorrect);
      AwtX.gridBagAdd(pan_proc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_flatFieldCorrect);
    }

    MuiPanel pan_save = new MuiPanel(new GridBagLayout());
    // The save and load buttons are placed only when they are non-null.
    if (btn_save != null)
      AwtX.gridBagAdd(pan_save, 0, -1, 4, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
    if (btn_load != null)
      AwtX.gridBagAdd(pan_save, 0, -1, 4, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
    AwtX.gridBagAdd(pan_save, 0, -1, 4, 1, GridBagConstraints.EAST, lst_testImage);

    MuiPanel pan_eeprom = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_eeprom, 0, -1, 4, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0]);

    AwtX.gridBagAdd(pan_eeprom, 2, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[0],
        MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_eeprom, 2, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[1]);

    AwtX.gridBagAdd(pan_eeprom, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[0],
        MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_eeprom, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[1]);

    AwtX.gridBagAdd(pan_eeprom, 0, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, btn_camCommand[0],
        MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_eeprom, 0, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, btn_camCommand[1]);
    AwtX.gridBagAdd(pan_eeprom, 0, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, btn_camCommand[2]);

    AwtX.gridBagAdd(pan_eeprom, 2, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, dox_bootConfig.getComponent1(0, -1),
        MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_eeprom, 2, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, dox_bootConfig.getComponent1(1, -1));
    AwtX.gridBagAdd(pan_eeprom, 2, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, dox_bootConfig.getComponent1(2, -1));

    AwtX.gridBagAdd(pan_eeprom, 0, -1, 4, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable,
        MuiStyle.getScaledVerticalInsets());

    // Cards are added in display order. harvestCameraSettings walks them by index starting from 1,
    // so the card at index 0 is left out of snapshots.
    card = new MuiCard(this, 589824);
    card.addCard(phrases, "Port", "CamPort", pan_port, "Communication");
    card.addCard(phrases, "Gain", "CamGain", pan_gain, "Gain & Offset");
    card.addCard(phrases, "Trig", "CamTrig", pan_trigger, "Trigger & Timing");
    card.addCard(phrases, "Data", "CamData", pan_buff, "Bits & Taps");
    card.addCard(phrases, "AOI", "CamAOI", pan_aoi, "Area of Interest & Binning");
    if (isVC4MC80)
      card.addCard(phrases, "Proc", "CamProcessing", pan_proc, "Processing");
    card.addCard(phrases, "EEPROM", "CamEEPROM", pan_eeprom, "EEPROM");
    card.addCard(phrases, "Misc", "CamMisc", pan_save, "Miscellaneous");
    card.addCard(phrases, "Info", "CamInfo", pan_info, "Information");

    flp_panexp = new MuiFlip();
    // The false side is an empty panel and the true side is the Exposure box. setMuiDisable shows
    // the box on every card except "Port".
    flp_panexp.addFlip(false, new MuiPanel());
    flp_panexp.addFlip(true, new MuiBox1(phrases, "Exposure", pan_exposure, 3407872, 0.5));

    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.NORTH, card);
    swingAdd(BorderLayout.CENTER, flp_panexp);
    swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

    // With flags bit 0x2000 set, showAndTell is not run here, and whoever constructs the control
    // must call it.
    if ((flags & NOSHOWANDTELL) == 0)
      showAndTell();

  }

  /** To be called after construction. Does things postponed by constructor. */
  public void showAndTell() {
    // The constraints are reapplied before the disable pass, because the disable pass reads
    // readoutMode and triggerMode from the state.
    setStateConstraints(null, state);
    setMuiDisable(state);
    rs232open(true);
    try {
      // Moves the display off the "Port" card only when the channel is usable and the user is
      // still on "Port". It then shows the exposure box, with the free-run exposure visible only
      // when the trigger mode is 0x66. Any IllegalArgumentException raised while reading or
      // switching cards is ignored.
      if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
        VieworksVCState s = (VieworksVCState) state;
        card.setCard("Gain");
        flp_panexp.setFlip(true);
        flp_exp.setFlip((s.triggerMode == 0x66) ? 0x66 : 0x74);
      }
    } catch (IllegalArgumentException e) {
    }
  }

  /**
   * Collects the current settings into out. It snaps the exposure flip first, then each card from
   * index 1 upward, always excluding on_saveEepromEnable.
   */
  protected void harvestCameraSettings(RefString out, Object[] sets) {
    Component[] excl = { on_saveEepromEnable };
    snapSettings(out, sets, flp_panexp, excl);
    try {
      // The loop has no exit test: it ends when getCardComponent throws IllegalArgumentException
      // for an index past the last card.
      for (int j = 1;; j++)
        snapSettings(out, sets, card.getCardComponent(j), excl);
    } catch (IllegalArgumentException e) {
    }
  }

  // State Components

  /** Establishes reasonable constraints on the state for initialization of MUI */
  protected void setStateConstraints(Object src, CameraState state) {
    // When the source is an AOI input, only the rule for that input runs on the first pass. The
    // second pass (j = 1) applies every rule, so the edited field wins and the other field gives
    // way.
    VieworksVCState s = (VieworksVCState) state;
    // When AOI is disabled, region of interest is the entire array
    if (s.readoutMode != 0x61) {
      s.aoiLeft = 0;
      s.aoiTop = 0;
      s.aoiWidth = s.MAXWIDTH;
      s.aoiHeight = s.MAXHEIGHT;
    }

    // Example with a 2048-row limit: editing top to 2000 while height is 100 trims height to 48 on
    // pass 0. Editing height to 100 while top is 2000 moves top to 1948 instead. Height is raised
    // to MINHEIGHT first on each pass.
    for (int j = 0; j < 2; j++) {
      s.aoiHeight = Math.max(s.aoiHeight, s.MINHEIGHT);
      if (((src == ni_aoiTop) | j > 0) && (s.aoiTop + s.aoiHeight > s.MAXHEIGHT))
        s.aoiHeight = s.MAXHEIGHT - s.aoiTop;
      if (((src == ni_aoiHeight) | j > 0) && (s.aoiTop + s.aoiHeight > s.MAXHEIGHT))
        s.aoiTop = s.MAXHEIGHT - s.aoiHeight;
      if (((src == ni_aoiLeft) | j > 0) && (s.aoiLeft + s.aoiWidth > s.MAXWIDTH))
        s.aoiWidth = s.MAXWIDTH - s.aoiLeft;
      if (((src == ni_aoiWidth) | j > 0) && (s.aoiLeft + s.aoiWidth > s.MAXWIDTH))
        s.aoiLeft = s.MAXWIDTH - s.aoiWidth;
      // Rounding down on color models only lowers left and top, so it cannot push the region past
      // the edge again. It runs on each pass so the second pass checks the aligned values.
      if (isColor) {
        s.aoiLeft &= -2;
        s.aoiTop &= -2;
      }
    }

    super.setStateConstraints(src, s);
  }

  /** Reconfigures parts of the MUI to agree with the state */
  protected void setMuiConstraints(Object src, CameraState state) {
    VieworksVCState s = (VieworksVCState) state;
    // flp_exp is null during the constructor's first constraint pass, because it is built later.
    if (flp_exp != null)
      flp_exp.setFlip((s.triggerMode == 0x66) ? 0x66 : 0x74);
    super.setMuiConstraints(src, s);
  }

  /** Disables parts of the MUI to agree with the state */
  protected void setMuiDisable(CameraState state) {
    VieworksVCState s = (VieworksVCState) state;
    boolean open = isChannelOpenOrOffline();
    isChannelOpen();

    // Every input requires an open (or offline) channel. Trigger source, trigger polarity and
    // exposure source are enabled only outside Free-Run (0x66), and the free exposure only in
    // Free-Run.
    lst_triggerMode.setActive(open, 0);
    lst_triggerSource.setActive(open && s.triggerMode != 0x66, 0);
    lst_channelMode.setActive(open, 0);
    lst_testImage.setActive(open, 0);
    lst_strobePolarity.setActive(open, 0);
    lst_strobeType.setActive(open, 0);
    lst_flatFieldCorrect.setActive(open, 0);

    lst_trigPolarity.setActive(open && s.triggerMode != 0x66, 0);
    ni_freeExposure.setActive(open && s.triggerMode == 0x66, 0);
    ni_analogGain.setActive(open, 0);
    ni_analogOffset.setActive(open, 0);
    lst_readoutMode.setActive(open, 0);
    lst_defectCorrect.setActive(open, 0);
    lst_exposureSource.setActive(open && s.triggerMode != 0x66, 0);
    lst_dataBits.setActive(open, 0);

    // The four AOI inputs become editable only when the readout mode is AOI (0x61). Otherwise
    // setStateConstraints holds them at the full sensor size.
    ni_aoiTop.setActive(open && s.readoutMode == 0x61, 0);
    ni_aoiWidth.setActive(open && s.readoutMode == 0x61, 0);
    ni_aoiLeft.setActive(open && s.readoutMode == 0x61, 0);
    ni_aoiHeight.setActive(open && s.readoutMode == 0x61, 0);
    // Binning is never sent to the camera, so its input always stays inactive
    lst_binning.setActive(false, 0);

    try {
      // Shows the exposure box on any card except "Port". An IllegalArgumentException from the
      // card lookup just leaves the flip unchanged.
      flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
    } catch (IllegalArgumentException e) {
    }

    super.setMuiDisable(s);
  }

  /** Grabs all relevant user inputs into the state */
  protected void getMuiInput(CameraState state, Object issuer) {
    VieworksVCState s = (VieworksVCState) state;
    // The null test skips the copy when the widgets have not been built yet; the superclass part
    // still runs.
    if (lst_triggerMode != null) {
      s.triggerMode = lst_triggerMode.getTheVar().get();
      s.triggerSource = lst_triggerSource.getTheVar().get();
      s.channelMode = lst_channelMode.getTheVar().get();
      s.testImage = lst_testImage.getTheVar().get();
      s.strobeType = lst_strobeType.getTheVar().get();
      s.strobePolarity = lst_strobePolarity.getTheVar().get();
      s.trigPolarity = lst_trigPolarity.getTheVar().get();
      // The numeric inputs hold RefDbl or RefInt variables, matching the RefDblVar or RefIntVar
      // each was built with, so the casts follow the constructor's choices.
      s.analogGain = ((RefDbl) ni_analogGain.getTheVar()).get();
      s.analogOffset = ((RefInt) ni_analogOffset.getTheVar()).get();
      s.freeExposure = ((RefDbl) ni_freeExposure.getTheVar()).get();

      s.readoutMode = lst_readoutMode.getTheVar().get();
      s.exposureSource = lst_exposureSource.getTheVar().get();
      s.dataBits = lst_dataBits.getTheVar().get();
      s.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
      s.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
      s.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
      s.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
      s.binning = lst_binning.getTheVar().get();
      s.defectCorrect = lst_defectCorrect.getTheVar().get();
      s.flatFieldCorrect = lst_flatFieldCorrect.getTheVar().get();
    }

    super.getMuiInput(state, issuer);
  }

  /** Pushes the relevant aspects of the State into the MUI display */
  protected void setMuiInput(CameraState state) {
    VieworksVCState s = (VieworksVCState) state;
    // Mirrors getMuiInput in the opposite direction, pushing each state field into its widget
    // before the superclass updates its own inputs.
    lst_triggerMode.updateVar(s.triggerMode);
    lst_triggerSource.updateVar(s.triggerSource);
    lst_channelMode.updateVar(s.channelMode);
    lst_testImage.updateVar(s.testImage);
    lst_strobePolarity.updateVar(s.strobePolarity);
    lst_strobeType.updateVar(s.strobeType);
    lst_trigPolarity.updateVar(s.trigPolarity);
    ni_analogGain.updateVar(s.analogGain);
    ni_analogOffset.updateVar(s.analogOffset);
    ni_freeExposure.updateVar(s.freeExposure);

    lst_readoutMode.updateVar(s.readoutMode);
    lst_exposureSource.updateVar(s.exposureSource);
    lst_dataBits.updateVar(s.dataBits);

    ni_aoiTop.updateVar(s.aoiTop);
    ni_aoiWidth.updateVar(s.aoiWidth);
    ni_aoiLeft.updateVar(s.aoiLeft);
    ni_aoiHeight.updateVar(s.aoiHeight);
    lst_binning.updateVar(s.binning);
    lst_defectCorrect.updateVar(s.defectCorrect);
    lst_flatFieldCorrect.updateVar(s.flatFieldCorrect);

    super.setMuiInput(state);
  }

  // Dialog with Camera

  protected void camDownloadID(CameraState state) throws SerialControlException {
    VieworksVCState s = (VieworksVCState) state;

    // bootConfig stays -1 unless an isVC4MC80 model answers the literal "gci" query. That query
    // uses the fixed name rather than gciCmnd, and a failure of that one query is swallowed so
    // identification still completes.
    s.bootConfig = -1;
    super.camDownloadID(state);
    if (isVC4MC80) {
      try {
        s.bootConfig = queryInt("gci");
      } catch (SerialControlException ex) {
      }
    }
  }

  /** Uploads changed settings in the state to the camera. */
  protected int camUploadState(OutputStream stream, CameraState state, CameraState state0)
      throws SerialControlException {

    VieworksVCState s = (VieworksVCState) state;
    VieworksVCState s0 = (VieworksVCState) state0;

    // With no previous state every setting is sent; otherwise only changed ones are. Channel modes
    // 2, 4, 8 and 10 become codes 0 to 3, so 8 taps sends "sci 2", or "scl 2" on isVC4MC80. Any
    // other value sends nothing.
    if (s0 == null || s.channelMode != s0.channelMode) {
      switch (s.channelMode) {
      case 2:
        send(stream, sciCmnd + " 0");
        break;
      case 4:
        send(stream, sciCmnd + " 1");
        break;
      case 8:
        send(stream, sciCmnd + " 2");
        break;
      case 10:
        send(stream, sciCmnd + " 3");
        break;
      default:
        break;
      }
    }

    // A source change alone reopens this block. In Free-Run only "stm 0" is sent and the source is
    // not sent, so the camera keeps its previous source until a triggered mode is chosen.
    if (s0 == null || s.triggerMode != s0.triggerMode || s.triggerSource != s0.triggerSource) {
      if (s.triggerMode == 0x66)
        send(stream, "stm 0");
      if (s.triggerMode == IntX.CC('t', 'o'))
        send(stream, "stm 1");

      if (s.triggerMode != 0x66) {
        if (s.triggerSource == 0x63)
          send(stream, "sts 1");
        if (s.triggerSource == 0x78)
          send(stream, "sts 2");
      }
    }

    if ((s0 == null || s.exposureSource != s0.exposureSource) && isVC4MC80) {
      if (s.exposureSource == 0x70)
        send(stream, "ses 0");
      if (s.exposureSource == 0x77)
        send(stream, "ses 1");
    }

    // The polarity goes through stpFlip: on isVC4MC80 models state 1 (Active Low) sends "stp 0",
    // and on other models it sends "stp 1".
    if (s0 == null || s.trigPolarity != s0.trigPolarity)
      send(stream, "stp " + Integer.toString(s.trigPolarity ^ stpFlip));
    // Exposure is sent scaled by 1000 and rounded, so 12.5 becomes "set 12500"; camDownloadState
    // divides by 1000 to reverse it.
    if (s0 == null || s.freeExposure != s0.freeExposure)
      send(stream, "set " + Integer.toString(IntX.round(s.freeExposure * 1000.0)));
    // The dB value is converted onto the camera's 0..63 range, which corresponds to 0..MAXAGAIN,
    // and rounded to an integer. camDownloadState applies the reverse conversion, so a read-back
    // gain lands on one of those 64 steps.
    if (s0 == null || s.analogGain != s0.analogGain)
      send(stream, "sag " + Integer
          .toString(IntX.round(MathX.interpolateYtoX(s.analogGain, 0, 63, 0.0, MAXAGAIN))));
    if (s0 == null || s.analogOffset != s0.analogOffset)
      send(stream, "sao " + Integer.toString(s.analogOffset));
    if (s0 == null || s.testImage != s0.testImage)
      send(stream, "sti " + Integer.toString(s.testImage));

    if ((s0 == null || s.strobeType != s0.strobeType) && (isVC4M160 | isVC4M110))
      send(stream, "sst " + Integer.toString(s.strobeType));
    if (s0 == null || s.strobePolarity != s0.strobePolarity)
      send(stream, "ssp " + Integer.toString(s.strobePolarity ^ sspFlip));

    // The readout mode is sent before the window, so the camera is already in AOI mode when "sha"
    // and "sva" arrive.
    if ((s0 == null || s.readoutMode != s0.readoutMode) && isVC4MC80) {
      switch (s.readoutMode) {
      case 0x61:
        send(stream, "srm 1");
        break;
      case 0x6e:
        send(stream, "srm 0");
        break;
      default:
        break;
      }
    }

    // The window is sent as inclusive first and last pixels: left 100 with width 200 sends "sha
    // 100 299", and likewise for rows with "sva". It is resent whenever the mode or any edge
    // changes, but only while the mode is AOI.
    if ((s0 == null || s.readoutMode != s0.readoutMode || s.aoiLeft != s0.aoiLeft || s.aoiTop != s0.aoiTop
        || s.aoiWidth != s0.aoiWidth || s.aoiHeight != s0.aoiHeight) && isVC4MC80 && s.readoutMode == 0x61) {
      send(stream, "sha " + Integer.toString(s.aoiLeft) + " " + Integer.toString(s.aoiLeft + s.aoiWidth - 1));
      send(stream, "sva " + Integer.toString(s.aoiTop) + " " + Integer.toString(s.aoiTop + s.aoiHeight - 1));
    }

    if ((s0 == null || s.dataBits != s0.dataBits) && isVC4MC80)
      send(stream, "sdb " + Integer.toString(s.dataBits));

    if ((s0 != null && s.binning != s0.binning)) {
    }

    if ((s0 == null || s.defectCorrect != s0.defectCorrect) && isVC4MC80)
      send(stream, "sdc " + Integer.toString(s.defectCorrect));
    if ((s0 == null || s.flatFieldCorrect != s0.flatFieldCorrect) && isVC4MC80)
      send(stream, "sfc " + Integer.toString(s.flatFieldCorrect));

    // The superclass sends its own settings last, and its return value becomes this method's
    // result.
    return super.camUploadState(stream, s, s0);
  }

  /** Downloads state from the cameras into the state */
  protected void camDownloadState(CameraState state) throws SerialControlException {
    VieworksVCState s = (VieworksVCState) state;

    // A reply code with no case leaves the field unchanged. Codes 0 to 3 map to 2, 4, 8 and 10
    // taps, the reverse of camUploadState.
    switch (queryInt(gciCmnd)) {
    case 0:
      s.channelMode = 2;
      break;
    case 1:
      s.channelMode = 4;
      break;
    case 2:
      s.channelMode = 8;
      break;
    case 3:
      s.channelMode = 10;
      break;
    }

    switch (queryInt("gtm")) {
    case 0:
      s.triggerMode = 0x66;
      break;
    case 1:
      s.triggerMode = IntX.CC('t', 'o');
      break;
    }

    // A source code of 0 matches no list item and leaves triggerSource as it was.
    switch (queryInt("gts")) {
    case 0:
      break;
    case 1:
      s.triggerSource = 0x63;
      break;
    case 2:
      s.triggerSource = 0x78;
      break;
    }

    // The same XOR masks as in camUploadState are used here, so an upload followed by a download
    // gives back the original list values.
    s.trigPolarity = queryInt("gtp") ^ stpFlip;
    s.freeExposure = queryDbl("get") / 1000.0;
    s.analogGain = MathX.interpolateXtoY(queryInt("gag"), 0, 63, 0.0, MAXAGAIN);
    s.analogOffset = queryInt("gao");
    s.testImage = queryInt("gti");
    s.strobePolarity = queryInt("gsp") ^ sspFlip;
    if (isVC4M160 | isVC4M110)
      s.strobeType = queryInt("gst");

    if (isVC4MC80) {
      switch (queryInt("ges")) {
      case 0:
        s.exposureSource = 0x70;
        break;
      case 1:
        s.exposureSource = 0x77;
        break;
      }
    }

    if (isVC4MC80)
      s.dataBits = queryInt("gdb");

    if (isVC4MC80) {
      switch (queryInt("grm")) {
      case 0:
        s.readoutMode = 0x6e;
        break;
      case 1:
        s.readoutMode = 0x61;
        break;
      }
      // This test reads the mode just downloaded, or the previous one if the reply code had no
      // case. Each AOI query returns an inclusive pair: a reply of 100 and 299 gives left 100 and
      // width 200.
      if (s.readoutMode == 0x61) {
        int[] hh = queryInt2("gha");
        int[] hv = queryInt2("gva");
        s.aoiLeft = hh[0];
        s.aoiWidth = hh[1] - hh[0] + 1;
        s.aoiTop = hv[0];
        s.aoiHeight = hv[1] - hv[0] + 1;
      }
    }
    if (isVC4MC80) {
      s.defectCorrect = queryInt("gdc");
      s.flatFieldCorrect = queryInt("gfc");
    }
    // The superclass download runs after the camera-specific fields are read.
    super.camDownloadState(s);
  }

  /** Reacts to a MUI input */
  public void muiAction(Object issuer, Object arg, Object arg0) {

    // A card change only refreshes the enabled state, which also shows or hides the exposure box.
    // Any other issuer first has its input copied into the state when it is a MuiInput, and is
    // then passed to muiAction1.
    if (issuer == card) {
      setMuiDisable(state);
    } else {
      if (issuer instanceof MuiInput) {
        getMuiInput(issuer);
      }

      super.muiAction1(issuer, arg);

    }
  }

}
