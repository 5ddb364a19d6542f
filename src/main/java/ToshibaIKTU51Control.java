/*
 * Builds a tabbed control panel for a camera and drives it over RS-232 with a four-byte register
 * protocol. Each widget is bound to one field of a ToshibaIKTU51State. getMuiInput copies widget
 * values into that state and setMuiInput pushes the state back into the widgets.
 * setStateConstraints, setMuiConstraints and setMuiDisable keep dependent values, ranges and
 * enable states consistent. camUploadState writes only the register groups that changed since the
 * previous state, through xmt and xmt1, and camDownloadState reads every register back through
 * query. Every packet is a command byte, a register address and a 16-bit little-endian value,
 * answered by a four-byte reply awaited for up to state.timeout milliseconds.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Overrides the CameraControlRS232 hooks for this model; all widget fields are built once in the
 * constructor and live as long as the panel, while the state object they read and write is the one
 * held by the superclass.
 */
class ToshibaIKTU51Control extends CameraControlRS232 {
  /**
   * Each widget is bound in the constructor to a RefIntVar or RefDblVar; getMuiInput casts
   * getTheVar() to RefInt or RefDbl to match, so changing the variable type a widget is created
   * with means changing the matching cast as well.
   */
  MuiNumInput ni_gammaCompensation;
  MuiNumInput ni_digitalGain;
  MuiNumInput ni_masterPedestal;
  MuiNumInput ni_chromaGain;

  MuiOnInput on_gamma;
  MuiOnInput on_lowPass;
  MuiOnInput on_noiseReduction;
  MuiOnInput on_matrix;

  MuiListInput lst_gammaBlackSetup;
  MuiListInput lst_detailBoost;
  MuiListInput lst_shadingMode;
  MuiListInput lst_output1;
  MuiListInput lst_output2;
  MuiListInput lst_rollover;
  MuiListInput lst_rgbsync;

  /**
   * Six entries, one per name in colNames; index i also selects state.matrixHue[i] or
   * state.matrixGain[i] and, on upload, registers 0x51+2*i and 0x52+2*i.
   */
  MuiNumInput[] ni_matrixGain = new MuiNumInput[6];
  MuiNumInput[] ni_matrixHue = new MuiNumInput[6];
  MuiOnInput on_detailOutline;
  MuiOnInput on_freezeDisplay;
  MuiNumInput ni_shadingSetup;

  MuiNumInput ni_gainAutoMax;
  MuiNumInput ni_gainManual;
  MuiListInput lst_gainMode;

  MuiListInput lst_wbMode;
  MuiListInput lst_wbTemp;
  MuiNumInput ni_wbAWBRedOffset;
  MuiNumInput ni_wbAWBBlueOffset;
  MuiNumInput ni_wbManualRedGain;
  MuiNumInput ni_wbManualBlueGain;
  MuiNumInput ni_wbATWRedOffset;
  MuiNumInput ni_wbATWBlueOffset;

  MuiListInput lst_shutterMode;
  MuiListInput lst_shutterFldFrm;
  MuiListInput lst_shutterManual;
  MuiListInput lst_shutterTriggering;
  MuiListInput lst_triggerPolarity;
  MuiNumInput ni_shutterLevel;
  MuiNumInput ni_shutterPeakAve;
  MuiNumInput ni_shutterSpeed;
  MuiNumInput ni_shutterLines;
  MuiNumInput ni_shutterFrames;
  MuiNumInput ni_shutterTrigs;

  /**
   * These three buttons are also stored in btn_camCommand[0..2]; that array index is the which
   * value camCommand receives, so 0 is auto white balance, 1 auto black balance and 2 auto
   * shading.
   */
  MuiButton btn_awb;
  MuiButton btn_abb;
  MuiButton btn_ashd;

  /**
   * Cards are added with Port first, so Port sits at index 0; harvestCameraSettings starts at
   * index 1 and so leaves the port settings out.
   */
  MuiCard card;

  String cameraModel;
  /**
   * Result texts for camCommand, indexed by the camera's status reply minus an offset. In every
   * array the last entry is the timeout text and the one before it is the fallback for replies
   * outside the known range.
   */
  String[] mesgAWB = new String[10];
  String[] mesgABB = new String[5];
  String[] mesgASHD = new String[8];

  /**
   * First byte of each packet: MEMRITE starts a register write in xmt1, MEMREAD a register read in
   * query, and ACK is the first byte a good reply must carry.
   */
  static final int MEMRITE                     = 0x53;
  static final int MEMREAD                     = 0x05;
  static final int ACK                         = 0x06;

  /**
   * Every timing formula below tests only isNTSC, so any model whose name does not start with the
   * first prefix gets the 15625 and 50 based limits and conversions.
   */
  boolean isNTSC;
  boolean isPAL;

  MuiFlip flip_exp;                     // exposure card flipper

  /**
   * Builds every widget against the matching field of state, lays the widgets out on cards, and
   * unless the NOSHOWANDTELL style bit is set, finishes with showAndTell, which needs all widgets
   * and card to exist already.
   */
  public ToshibaIKTU51Control(MuiInputee inputee, ToshibaIKTU51State state, SerialControlParms parms, String title, String cameraModel, int style) {
    super(inputee, state, title, parms, 14525, "");
    this.cameraModel = cameraModel;

    if (cameraModel.startsWith("IK-TU51"))
      isNTSC = true;
        
    if (cameraModel.startsWith("IK-TU61"))
      isPAL = true;

    // The framing fields are overwritten whatever the caller passed in, and this happens before
    // setParms so the port panel shows the values actually used.
    parms.bits = 8;
    parms.parity = 'n';
    parms.stopbits = 10;
    parms.flow = 0;
    pck_rs232parm.setParms(parms);

    // All labels, tips and status texts from here on are passed through trn.
    MoiFrases trn = new MoiFrases(this.getClass());
    String tipID = "Identification, as reported by the camera.";
    String tipSTAT = "Status, as reported by the camera.";
    String tipNOTE = "See the Toshiba camera's manual for more information.";
    String tipCTRL = "Adjustment of the camera's operating mode.";

    // Indices 0 to 7 follow the camera's reply codes after the offset subtracted in camCommand;
    // index 8 is the fallback camCommand picks as length-2 for unexpected replies, and index 9 is
    // the timeout text it picks as length-1.
    mesgAWB[0] = trn.xyz("Auto white balance: OK.", "camera status");
    mesgAWB[1] = trn.xyz("Auto white balance: Color temperature too high (R Gain Max).", "camera status");
    mesgAWB[2] = trn.xyz("Auto white balance: Color temperature too high (B Gain Min).", "camera status");
    mesgAWB[3] = trn.xyz("Auto white balance: Color temperature too low (R Gain Min).", "camera status");
    mesgAWB[4] = trn.xyz("Auto white balance: Color temperature too low (B Gain Max).", "camera status");
    mesgAWB[5] = trn.xyz("Auto white balance: Intensity too high.", "camera status");
    mesgAWB[6] = trn.xyz("Auto white balance: Intensity too low.", "camera status");
    mesgAWB[7] = trn.xyz("Auto white balance: Not available in current mode.", "camera status");
    mesgAWB[8] = trn.xyz("Auto white balance: Error.", "camera status");
    mesgAWB[9] = trn.xyz("Auto white balance: Timed out.", "camera status");

    // Same layout with five entries: index 3 is the fallback for unexpected replies and index 4
    // the timeout text.
    mesgABB[0] = trn.xyz("Auto black balance: OK.", "camera status");
    mesgABB[1] = trn.xyz("Auto black balance: Error.", "camera status");
    mesgABB[2] = trn.xyz("Auto black balance: Lens is open.", "camera status");
    mesgABB[3] = trn.xyz("Auto black balance: Error.", "camera status");
    mesgABB[4] = trn.xyz("Auto black balance: Timed out.", "camera status");

    // Same layout with eight entries: index 6 is the fallback for unexpected replies and index 7
    // the timeout text.
    mesgASHD[0] = trn.xyz("Auto shading: OK.", "camera status");
    mesgASHD[1] = trn.xyz("Auto shading: Error.", "camera status");
    mesgASHD[2] = trn.xyz("Auto shading: Limit error.", "camera status");
    mesgASHD[3] = trn.xyz("Auto shading: Level too high.", "camera status");
    mesgASHD[4] = trn.xyz("Auto shading: Level too low.", "camera status");
    mesgASHD[5] = trn.xyz("Auto shading: Not available in current mode.", "camera status");
    mesgASHD[6] = trn.xyz("Auto shading: Error.", "camera status");
    mesgASHD[7] = trn.xyz("Auto shading: Timed out.", "camera status");

    on_freezeDisplay = new MuiOnInput(this, new RefIntVar(state.freezeDisplay), -1, 1,
      trn, "Freeze Display", true, true, 48);
    on_freezeDisplay.setTip(trn, tipCTRL + "  " + tipNOTE);

    on_detailOutline = new MuiOnInput(this, new RefIntVar(state.detailOutline), -1, 1,
      trn, "Detail Outline", true, true, 48);
    on_detailOutline.setTip(trn, tipCTRL + "  " + tipNOTE);

    on_gamma = new MuiOnInput(this, new RefIntVar(state.gamma), -1, 1,
      trn, "Gamma", true, true, 48);
    on_gamma.setTip(trn, tipCTRL + "  " + tipNOTE);

    on_lowPass = new MuiOnInput(this, new RefIntVar(state.lowPass), -1, 1,
      trn, "Low Pass Filter", true, true, 48);
    on_lowPass.setTip(trn, tipCTRL + "  " + tipNOTE);

    on_noiseReduction = new MuiOnInput(this, new RefIntVar(state.noiseReduction), -1, 1,
      trn, "Noise Reduction", true, true, 48);
    on_noiseReduction.setTip(trn, tipCTRL + "  " + tipNOTE);

    on_matrix = new MuiOnInput(this, new RefIntVar(state.matrixOn), -1, 1,
      trn, "Matrix", true, true, 48);
    on_matrix.setTip(trn, tipCTRL + "  " + tipNOTE);
    
    // Integer inputs clamp to their MoiConstraintLong range and step by 1. camUploadState sends
    // the value as two bytes, so a negative value such as -3 reaches the camera as low byte 0xFD
    // and high byte 0xFF, and camDownloadState recovers it with a (byte) cast.
    ni_gammaCompensation = new MuiNumInput(this, trn, "Gamma Comp.", null,
      new RefIntVar(state.gammaCompensation),
      new MoiConstraintLong(-10, 10), new MoiStrLong(10),
      new MoiIncDecLong(1),
      MuiStyle.intWidth, -1069481984);
    ni_gammaCompensation.setTip(trn, tipCTRL + "  " + tipNOTE);

    ni_digitalGain = new MuiNumInput(this, trn, "Detail Gain", null,
      new RefIntVar(state.digitalGain),
      new MoiConstraintLong(-7, 7), new MoiStrLong(10),
      new MoiIncDecLong(1),
      MuiStyle.intWidth, -1069481984);
    ni_digitalGain.setTip(trn, tipCTRL + "  " + tipNOTE);

    ni_masterPedestal = new MuiNumInput(this, trn, "Master Pedestal", null,
      new RefIntVar(state.masterPedestal),
      new MoiConstraintLong(-50, 50), new MoiStrLong(10),
      new MoiIncDecLong(1),
      MuiStyle.intWidth, -1069481984);
    ni_masterPedestal.setTip(trn, tipCTRL + "  " + tipNOTE);

    // Chroma gain is the one unsigned numeric input in 0 to 255; camDownloadState reads it with &
    // 0xFF instead of a (byte) cast, so 200 stays 200 instead of becoming -56.
    ni_chromaGain = new MuiNumInput(this, trn, "Chroma Gain", null,
      new RefIntVar(state.chromaGain),
      new MoiConstraintLong(0, 255), new MoiStrLong(10),
      new MoiIncDecLong(1),
      MuiStyle.intWidth, -1069481984);
    ni_chromaGain.setTip(trn, tipCTRL + "  " + tipNOTE);

    // Items are listed Low, Norm, High but carry the values 2, 0, 1. The value, not the list
    // position, is what gets written to register 0x42 and compared when it is read back, so
    // reordering items changes only the display.
    lst_gammaBlackSetup = new MuiListInput(this, new RefIntVar(state.gammaBlackSetup),
      trn, "Gamma Black", MuiStyle.intWidth, true, 0);
    lst_gammaBlackSetup.addItem(trn, "Low", 2);
    lst_gammaBlackSetup.addItem(trn, "Norm", 0);
    lst_gammaBlackSetup.addItem(trn, "High", 1);
    lst_gammaBlackSetup.fixVar();
    lst_gammaBlackSetup.setTip(trn, tipCTRL + "  " + tipNOTE);

    lst_detailBoost = new MuiListInput(this, new RefIntVar(state.detailBoost),
      trn, "Detail Boost", MuiStyle.intWidth, true, 0);
    lst_detailBoost.addItem(trn, "Low", 0);
    lst_detailBoost.addItem(trn, "Norm", 1);
    lst_detailBoost.addItem(trn, "High", 2);
    lst_detailBoost.fixVar();
    lst_detailBoost.setTip(trn, tipCTRL + "  " + tipNOTE);

    lst_output1 = new MuiListInput(this, new RefIntVar(state.output1), 
      trn, "Output 1", MuiStyle.intWidth, true, 0);
    lst_output1.addItem(trn, "RGB", 0);
    lst_output1.addItem(trn, "Y/PR/PB", 1);
    lst_output1.fixVar();
    lst_output1.setTip(trn, tipCTRL + "  " + tipNOTE);

    lst_output2 = new MuiListInput(this, new RefIntVar(state.output2), 
      trn, "Output 2", MuiStyle.intWidth, true, 0);
    lst_output2.addItem(trn, "VBS", 0);
    lst_output2.addItem(trn, "YC", 1);
    lst_output2.fixVar();
    lst_output2.setTip(trn, tipCTRL + "  " + tipNOTE);

    lst_rollover = new MuiListInput(this, new RefIntVar(state.rollover), 
      trn, "Rollover", MuiStyle.intWidth, true, 0);
    lst_rollover.addItem(trn, "Positive", 0);
    lst_rollover.addItem(trn, "Negative", 1);
    lst_rollover.fixVar();
    lst_rollover.setTip(trn, tipCTRL + "  " + tipNOTE);

    lst_rgbsync = new MuiListInput(this, new RefIntVar(state.rgbsync), 
      trn, "RGB Sync", MuiStyle.intWidth, true, 0);
    lst_rgbsync.addItem(trn, "On Green", 0);
    lst_rgbsync.addItem(trn, "On All", 1);
    lst_rgbsync.addItem(trn, "On None", 2);
    lst_rgbsync.fixVar();
    lst_rgbsync.setTip(trn, tipCTRL + "  " + tipNOTE);

    // Value 0 (Manual) is the one that enables ni_shadingSetup and the auto shading button in
    // setMuiDisable; Off is 1 and Set is 2, and the value goes unchanged to register 0x84.
    lst_shadingMode = new MuiListInput(this, new RefIntVar(state.shadingMode),
      trn, "Shading Mode", MuiStyle.intWidth, true, 0);
    lst_shadingMode.addItem(trn, "Manual", 0);
    lst_shadingMode.addItem(trn, "Set", 2);
    lst_shadingMode.addItem(trn, "Off", 1);
    lst_shadingMode.fixVar();
    lst_shadingMode.setTip(trn, tipCTRL + "  " + tipNOTE);

    // setMuiDisable ties value 0 to ni_gainAutoMax and value 1 to ni_gainManual; with Off (2) both
    // inputs stay inactive.
    lst_gainMode = new MuiListInput(this, new RefIntVar(state.gainMode),
      trn, "Gain Mode", MuiStyle.intWidth, true, 0);
    lst_gainMode.addItem(trn, "Auto", 0);
    lst_gainMode.addItem(trn, "Manual", 1);
    lst_gainMode.addItem(trn, "Off", 2);
    lst_gainMode.fixVar();
    lst_gainMode.setTip(trn, tipCTRL + "  " + tipNOTE);

    // Gain inputs hold doubles in dB between 0 and 20. camUploadState passes them through
    // MathX.interpolateYtoX and casts the result to int, which drops any fraction, and
    // camDownloadState maps the reply back with interpolateXtoY.
    ni_gainAutoMax = new MuiNumInput(this, trn, "Auto Gain Max", null,
      new RefDblVar(state.gainAutoMax),
        new MoiConstraintDbl(0, 20), new MoiStrDbl('f', 2, MuiStyle.intWidth),
      new MoiIncDecDbl(1),
      MuiStyle.intWidth, -1069481984);
    ni_gainAutoMax.setUnits(trn, "dB");
    ni_gainAutoMax.setTip(trn, tipCTRL + "  " + tipNOTE);

    ni_gainManual = new MuiNumInput(this, trn, "Man. Gain Level", null,
      new RefDblVar(state.gainManual),
        new MoiConstraintDbl(0, 20), new MoiStrDbl('f', 2, MuiStyle.intWidth),
      new MoiIncDecDbl(1),
      MuiStyle.intWidth, -1069481984);
    ni_gainManual.setUnits(trn, "dB");
    ni_gainManual.setTip(trn, tipCTRL + "  " + tipNOTE);

    ni_shadingSetup = new MuiNumInput(this, trn, "Shading Setup", null,
      new RefIntVar(state.shadingSetup),
      new MoiConstraintLong(-128, 127), new MoiStrLong(10),
      new MoiIncDecLong(1),
      MuiStyle.intWidth, -1069481984);
    ni_shadingSetup.setTip(trn, tipCTRL + "  " + tipNOTE);

    // colNames gives the label for each index of the matrix arrays, so its length must match
    // ni_matrixGain and ni_matrixHue, which both hold six entries.
    String[] colNames = new String[] { "Red", "Grn.", "Blue", "Yel.", "Cyan", "Mag." };
    for (int i = 0; i < ni_matrixGain.length; i++) {
      ni_matrixGain[i] = new MuiNumInput(this, trn, "Matrix " + colNames[i] + " Gain", null,
        new RefIntVar(state.matrixGain[i]),
        new MoiConstraintLong(-15, 15), new MoiStrLong(10),
        new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
      ni_matrixGain[i].setTip(trn, tipCTRL + "  " + tipNOTE);
      ni_matrixHue[i] = new MuiNumInput(this, trn, "Matrix " + colNames[i] + " Hue", null,
        new RefIntVar(state.matrixHue[i]),
        new MoiConstraintLong(-15, 15), new MoiStrLong(10),
        new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
      ni_matrixHue[i].setTip(trn, tipCTRL + "  " + tipNOTE);
    }

    // The value chooses which pair of inputs setMuiDisable enables: 0 the AWB offsets and the auto
    // white balance button, 1 the ATW offsets, 2 the manual gains.
    lst_wbMode = new MuiListInput(this, new RefIntVar(state.wbMode),
      trn, "White Bal. Mode", MuiStyle.intWidth, true, 0);
    lst_wbMode.addItem(trn, "Auto White Bal.", 0);
    lst_wbMode.addItem(trn, "Auto Track White", 1);
    lst_wbMode.addItem(trn, "Manual", 2);
    lst_wbMode.fixVar();
    lst_wbMode.setTip(trn, tipCTRL + "  " + tipNOTE);

    lst_wbTemp = new MuiListInput(this, new RefIntVar(state.wbTemp),
      trn, "White Bal. Temp.", MuiStyle.intWidth, true, 0);
    lst_wbTemp.addItem(trn, "3200K", 0);
    lst_wbTemp.addItem(trn, "5600K", 1);
    lst_wbTemp.fixVar();
    lst_wbTemp.setTip(trn, tipCTRL + "  " + tipNOTE);

    ni_wbAWBRedOffset = new MuiNumInput(this, trn, "AWB Red Offset", null,
      new RefIntVar(state.wbAWBRedOffset),
      new MoiConstraintLong(-10, 10), new MoiStrLong(10),
      new MoiIncDecLong(1),
      MuiStyle.intWidth, -1069481984);
    ni_wbAWBRedOffset.setTip(trn, tipCTRL + "  " + tipNOTE);

    ni_wbAWBBlueOffset = new MuiNumInput(this, trn, "AWB Blue Offset", null,
      new RefIntVar(state.wbAWBBlueOffset),
      new MoiConstraintLong(-10, 10), new MoiStrLong(10),
      new MoiIncDecLong(1),
      MuiStyle.intWidth, -1069481984);
    ni_wbAWBBlueOffset.setTip(trn, tipCTRL + "  " + tipNOTE);

    ni_wbManualRedGain = new MuiNumInput(this, trn, "Manual Red Gain", null,
      new RefIntVar(state.wbManualRedGain),
      new MoiConstraintLong(-100, 100), new MoiStrLong(10),
      new MoiIncDecLong(1),
      MuiStyle.intWidth, -1069481984);
    ni_wbManualRedGain.setTip(trn, tipCTRL + "  " + tipNOTE);

    ni_wbManualBlueGain = new MuiNumInput(this, trn, "Manual Blue Gain", null,
      new RefIntVar(state.wbManualBlueGain),
      new MoiConstraintLong(-100, 100), new MoiStrLong(10),
      new MoiIncDecLong(1),
      MuiStyle.intWidth, -1069481984);
    ni_wbManualBlueGain.setTip(trn, tipCTRL + "  " + tipNOTE);

    ni_wbATWRedOffset = new MuiNumInput(this, trn, "ATW Red Offset", null,
      new RefIntVar(state.wbATWRedOffset),
      new MoiConstraintLong(-10, 10), new MoiStrLong(10),
      new MoiIncDecLong(1),
      MuiStyle.intWidth, -1069481984);
    ni_wbATWRedOffset.setTip(trn, tipCTRL + "  " + tipNOTE);

    ni_wbATWBlueOffset = new MuiNumInput(this, trn, "ATW Blue Offset", null,
      new RefIntVar(state.wbATWBlueOffset),
      new MoiConstraintLong(-10, 10), new MoiStrLong(10),
      new MoiIncDecLong(1),
      MuiStyle.intWidth, -1069481984);
    ni_wbATWBlueOffset.setTip(trn, tipCTRL + "  " + tipNOTE);

    // Item values are character codes. 'a', 'm' and 't' are letters, while '\033' and '\025' are
    // control characters that serve only as distinct codes for short and long exposure. The same
    // codes pick the exposure card in setMuiConstraints and the register sequence in
    // camUploadState.
    lst_shutterMode = new MuiListInput(this, new RefIntVar(state.shutterMode),
      trn, "Shutter Mode", MuiStyle.intWidth, true, 0);
    lst_shutterMode.addItem(trn, "Auto", (int)'a');
    lst_shutterMode.addItem(trn, "Manual", (int)'m');
    lst_shutterMode.addItem(trn, "Short Exposure", (int)'\033');
    lst_shutterMode.addItem(trn, "Long Exposure", (int)'\025');
    lst_shutterMode.addItem(trn, "Pulse Trigger", (int)'t');
    lst_shutterMode.fixVar();
    lst_shutterMode.setTip(trn, tipCTRL + "  " + tipNOTE);

    lst_shutterFldFrm = new MuiListInput(this, new RefIntVar(state.shutterFldFrm),
      trn, "Expose Mode", MuiStyle.intWidth, true, 0);
    lst_shutterFldFrm.addItem(trn, "Field", 0);
    lst_shutterFldFrm.addItem(trn, "Frame", 1);
    lst_shutterFldFrm.fixVar();
    lst_shutterFldFrm.setTip(trn, tipCTRL + "  " + tipNOTE);

    ni_shutterLevel = new MuiNumInput(this, trn, "Auto Shutter Level", null,
      new RefIntVar(state.shutterLevel),
      new MoiConstraintLong(-100, 100), new MoiStrLong(10),
      new MoiIncDecLong(1),
      MuiStyle.intWidth, -1069481984);
    ni_shutterLevel.setTip(trn, tipCTRL + "  " + tipNOTE);

    ni_shutterPeakAve = new MuiNumInput(this, trn, "Auto Shutter Ave.", null,
      new RefIntVar(state.shutterPeakAve),
      new MoiConstraintLong(0, 10), new MoiStrLong(10),
      new MoiIncDecLong(1),
      MuiStyle.intWidth, -1069481984);
    ni_shutterPeakAve.setTip(trn, tipCTRL + "  " + tipNOTE);

    ni_shutterSpeed = new MuiNumInput(this, trn, "Auto Shutter Resp.", null,
      new RefIntVar(state.shutterSpeed),
      new MoiConstraintLong(0, 9), new MoiStrLong(10),
      new MoiIncDecLong(1),
      MuiStyle.intWidth, -1069481984);
    ni_shutterSpeed.setTip(trn, tipCTRL + "  " + tipNOTE);

    // The chosen value goes unchanged to register 0x0d, and only when the shutter mode is manual.
    lst_shutterManual = new MuiListInput(this, new RefIntVar(state.shutterManual),
      trn, "Man. Shutter Speed", MuiStyle.intWidth, true, 0);
    lst_shutterManual.addItem(trn, "Off", 0);
    lst_shutterManual.addItem(trn, "1/100", 1);
    lst_shutterManual.addItem(trn, "1/250", 2);
    lst_shutterManual.addItem(trn, "1/500", 3);
    lst_shutterManual.addItem(trn, "1/1000", 4);
    lst_shutterManual.addItem(trn, "1/2000", 5);
    lst_shutterManual.addItem(trn, "1/4000", 6);
    lst_shutterManual.addItem(trn, "1/10000", 7);
    lst_shutterManual.fixVar();
    lst_shutterManual.setTip(trn, tipCTRL + "  " + tipNOTE);

    // Each value is IntX.CC of a pulse count character and a letter. setStateConstraints,
    // setMuiDisable, camUploadState and camDownloadState all compare against these same four
    // values, so they must stay identical everywhere.
    lst_shutterTriggering = new MuiListInput(this, new RefIntVar(state.shutterTriggering),
      trn, "Trigger Mode", MuiStyle.intWidth, true, 0);
    lst_shutterTriggering.addItem(trn, "1 Pulse w/o Reset", IntX.CC((int)'1', (int)'f'));
    lst_shutterTriggering.addItem(trn, "1 Pulse w. Reset", IntX.CC((int)'1', (int)'r'));
    lst_shutterTriggering.addItem(trn, "2 Pulse", IntX.CC((int)'2', (int)'r'));
    lst_shutterTriggering.addItem(trn, "Pulse Width", IntX.CC((int)'1', (int)'w'));
    lst_shutterTriggering.fixVar();
    lst_shutterTriggering.setTip(trn, tipCTRL + "  " + tipNOTE);

    // camUploadState sends 'r' as 0 and anything else as 1 to register 0x0f or 0x10, and
    // camDownloadState maps 0 back to 'r'.
    lst_triggerPolarity = new MuiListInput(this, new RefIntVar(state.triggerPolarity),
      trn, "Trigger Polarity", MuiStyle.intWidth, true, 0);
    lst_triggerPolarity.addItem(trn, "Rising Pulse", (int)'r');
    lst_triggerPolarity.addItem(trn, "Falling Pulse", (int)'f');
    lst_triggerPolarity.fixVar();
    lst_triggerPolarity.setTip(trn, tipCTRL + "  " + tipNOTE);

    // Short exposure limits scale with isNTSC: NTSC gives 1000/15750 ≈ 0.0635 to 260000/15750 ≈
    // 16.51, the other standard 0.064 to 16.64. camUploadState multiplies the value by 15.75 or
    // 15.625 to get a count, so the range covers 1 to 260.
    ni_shutterLines = new MuiNumInput(this, trn, "Exposure", "Exposure - Short",
      new RefDblVar(state.shutterLines),
      new MoiConstraintDblTime(1000.0/(isNTSC ? 15750 : 15625), 260000.0/(isNTSC ? 15750 : 15625), 'i', 260),
      new MoiStrDblTime('f', 3, MuiStyle.intWidth, 6, 2, 2),
      new MoiIncDecDbl(10.0),
      MuiStyle.intWidth, -732889088);
    ni_shutterLines.setTip(trn, tipCTRL + "  " + tipNOTE);

    // The initial range is 1/60 to 255/60 for NTSC or 1/50 to 255/50 otherwise; setMuiConstraints
    // replaces it whenever field or frame mode is chosen.
    ni_shutterFrames = new MuiNumInput(this, trn, "Exposure", "Exposure - Long",
      new RefDblVar(state.shutterFrames),
      new MoiConstraintDblTime(1.0/(isNTSC ? 60 : 50), 255.0/(isNTSC ? 60 : 50), 'i', 255),
      new MoiStrDblTime('f', 3, MuiStyle.intWidth, 131078, 4, 4),
      new MoiIncDecDbl(1.0),
      MuiStyle.intWidth, -732889088);
    ni_shutterFrames.setTip(trn, tipCTRL + "  " + tipNOTE);

    // The range 0.06 to 16 matches the ends of trigExp: code 0 gives 0.06 and code 38 gives 1.0 +
    // 15 × 1.0 = 16.0.
    ni_shutterTrigs = new MuiNumInput(this, trn, "Exposure", "Exposure - Trig. 1 Pulse",
      new RefDblVar(state.shutterTrigs),
      new MoiConstraintDblTime(0.06, 16, 'i', 798),
      new MoiStrDblTime('f', 3, MuiStyle.intWidth, 6, 2, 2),
      new MoiIncDecDbl(1.0),
      MuiStyle.intWidth, -732889088);
    ni_shutterTrigs.setTip(trn, tipCTRL + "  " + tipNOTE);

    // Each button is also placed in btn_camCommand at the index it passes as its first argument,
    // which becomes the which value camCommand switches on.
    btn_awb = btn_camCommand[0] =
      new CameraControlPanel.CamCommandButton(0, this, trn, "Auto White Balance", 0, 64);
    btn_abb = btn_camCommand[1] =
      new CameraControlPanel.CamCommandButton(1, this, trn, "Auto Black Balance", 0, 64);
    btn_ashd = btn_camCommand[2] =
      new CameraControlPanel.CamCommandButton(2, this, trn, "Auto Shading Correction", 0, 64);

    btn_camCommand[0].setTip(trn, tipCTRL + "  " + tipNOTE);
    btn_camCommand[1].setTip(trn, tipCTRL + "  " + tipNOTE);
    btn_camCommand[2].setTip(trn, tipCTRL + "  " + tipNOTE);

    // Scene file selection; the chosen value is written to register 0x90 by camPage and by
    // camUploadState.
    dox_page = new MuiDoxInput(this, new RefIntVar(state.page), -1, true, 131072);
    dox_page.addItem(trn, "Scene File A", 0, true);
    dox_page.addItem(trn, "Scene File B", 1, true);
    dox_page.addItem(trn, "Scene File C", 2, true);
    dox_page.setTip(trn, tipCTRL + "  " + tipNOTE, 0);
    dox_page.setTip(trn, tipCTRL + "  " + tipNOTE, 1);
    dox_page.setTip(trn, tipCTRL + "  " + tipNOTE, 2);

    // Copies the initial widget values into state, so state and widgets agree before layout and
    // before showAndTell applies constraints.
    getMuiInput(state, null);

    // make port page
    MuiPanel pan_port = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      pck_rs232parm);
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_ctrlmode);
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_logging, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

    // make scenes page
    MuiPanel pan_scenes = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_scenes, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      dox_page);

    // make processing page
    MuiPanel pan_processing = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_processing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      on_gamma);
    AwtX.gridBagAdd(pan_processing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      on_lowPass);
    AwtX.gridBagAdd(pan_processing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      on_noiseReduction);
    AwtX.gridBagAdd(pan_processing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      on_detailOutline);
    AwtX.gridBagAdd(pan_processing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_detailBoost);
    AwtX.gridBagAdd(pan_processing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_gammaBlackSetup);
    AwtX.gridBagAdd(pan_processing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_gammaCompensation);
    AwtX.gridBagAdd(pan_processing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_masterPedestal);
    AwtX.gridBagAdd(pan_processing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_shadingMode);
    AwtX.gridBagAdd(pan_processing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_shadingSetup);

    // exposure cards
    MuiPanel pan_exp_s = new MuiPanel(new GridBagLayout());
    // Each exposure card holds one exposure input above its scroll pot. Only one card is visible
    // at a time, chosen by flip_exp from the shutter mode.
    AwtX.gridBagAdd(pan_exp_s, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
      GridBagConstraints.EAST, GridBagConstraints.NONE,
      ni_shutterLines, new Insets(0, 0, 0, 0));
    AwtX.gridBagAdd(pan_exp_s, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
      GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      ni_shutterLines.getScrollPot(), new Insets(0, 0, 0, 0));

    MuiPanel pan_exp_l = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_exp_l, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
      GridBagConstraints.EAST, GridBagConstraints.NONE,
      ni_shutterFrames, new Insets(0, 0, 0, 0));
    AwtX.gridBagAdd(pan_exp_l, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
      GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      ni_shutterFrames.getScrollPot(), new Insets(0, 0, 0, 0));

    MuiPanel pan_exp_t = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_exp_t, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
      GridBagConstraints.EAST, GridBagConstraints.NONE,
      ni_shutterTrigs, new Insets(0, 0, 0, 0));
    AwtX.gridBagAdd(pan_exp_t, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
      GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      ni_shutterTrigs.getScrollPot(), new Insets(0, 0, 0, 0));

    // The card names "S", "L" and "T" must match the strings passed to setFlip in
    // setMuiConstraints.
    flip_exp = new MuiFlip();
    flip_exp.add("S", pan_exp_s);
    flip_exp.add("L", pan_exp_l);
    flip_exp.add("T", pan_exp_t);

    // make exposure page
    MuiPanel pan_exp = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_exp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_shutterMode);
    AwtX.gridBagAdd(pan_exp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_shutterFldFrm);
    AwtX.gridBagAdd(pan_exp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_shutterManual);
    AwtX.gridBagAdd(pan_exp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_shutterTriggering);
    AwtX.gridBagAdd(pan_exp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_triggerPolarity);
    AwtX.gridBagAdd(pan_exp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_shutterLevel);
    AwtX.gridBagAdd(pan_exp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_shutterPeakAve);
    AwtX.gridBagAdd(pan_exp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_shutterSpeed);
    // The flip spans two grid rows and fills horizontally so that the scroll pot on the shown card
    // can stretch.
    AwtX.gridBagAdd(pan_exp, 0, GridBagConstraints.RELATIVE, 1, 2,
      1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      flip_exp, MuiStyle.getScaledVerticalInsets());

    // make matrix page
    MuiPanel pan_matrix = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_matrix, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      on_matrix);
    // Hue is placed above gain for each colour, in colNames order.
    for (int i=0; i<ni_matrixGain.length; i++) {
	AwtX.gridBagAdd(pan_matrix, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
	  ni_matrixHue[i]);
	AwtX.gridBagAdd(pan_matrix, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
	  ni_matrixGain[i]);
    }

    // make gains page
    MuiPanel pan_gains = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_gains, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_gainMode);
    AwtX.gridBagAdd(pan_gains, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_gainAutoMax);
    AwtX.gridBagAdd(pan_gains, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_gainManual);
    AwtX.gridBagAdd(pan_gains, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_digitalGain);
    AwtX.gridBagAdd(pan_gains, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_chromaGain);

    // make white page
    MuiPanel pan_white = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_white, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_wbMode);
    AwtX.gridBagAdd(pan_white, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_wbTemp);
    AwtX.gridBagAdd(pan_white, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_wbAWBRedOffset);
    AwtX.gridBagAdd(pan_white, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_wbAWBBlueOffset);
    AwtX.gridBagAdd(pan_white, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_wbATWRedOffset);
    AwtX.gridBagAdd(pan_white, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_wbATWBlueOffset);
    AwtX.gridBagAdd(pan_white, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_wbManualRedGain);
    AwtX.gridBagAdd(pan_white, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_wbManualBlueGain);
    // The three auto-adjustment buttons sit on the white balance page; setMuiDisable enables each
    // of them according to its own mode.
    AwtX.gridBagAdd(pan_white, 0, GridBagConstraints.RELATIVE, 1, 1,
      GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      btn_awb);
    AwtX.gridBagAdd(pan_white, 0, GridBagConstraints.RELATIVE, 1, 1,
      GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      btn_abb);
    AwtX.gridBagAdd(pan_white, 0, GridBagConstraints.RELATIVE, 1, 1,
      GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      btn_ashd);

    MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_output1);
    AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_output2);
    AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_rollover);
    AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_rgbsync);
    // btn_save and btn_load come from the superclass and may be null, in which case no row is
    // added for them.
    if (btn_save != null)
      AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1,
        GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
        btn_save);
    if (btn_load != null)
      AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1,
        GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
        btn_load);

    // The card order also fixes the indices harvestCameraSettings walks through, beginning after
    // Port.
    card = new MuiCard(0x90000);
    card.addCard(trn, "Port", "CamPort", pan_port, "Communication");
    card.addCard(trn, "Scene", "CamScene", pan_scenes, "Scene Presets");
    card.addCard(trn, "Shutter", "CamShutter", pan_exp, "Shutter & Exposure");
    card.addCard(trn, "Gain", "CamGain", pan_gains, "Gain");
    card.addCard(trn, "White", "CamWhite", pan_white, "White Balance");
    card.addCard(trn, "Process", "CamProcess", pan_processing, "Processing & Enhancements");
    // The matrix page holds thirteen rows, so it is wrapped in a scroll panel.
    card.addCard(trn, "Matrix", "CamMatrix", new MuiScrollPanel(pan_matrix,
      0, 3), "Color Matrix");
    card.addCard(trn, "Misc", "CamMisc", pan_misc, "Miscellaneous");

    // The status panel goes below the cards; xmt1 and query tickle it while they wait for replies.
    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.CENTER, card);
    swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status,
      3407872));

    // With style bit NOSHOWANDTELL the constructor stops here. No port is opened, and no constraints or
    // enable states are applied.
    if ((style & NOSHOWANDTELL) != 0)
      return;

    showAndTell();
  }

  /**
   * Applies range constraints, then enable states, then opens the port; constraints come first so
   * the exposure card and frame range are set before the panel is shown.
   */
  public void showAndTell() {
    setMuiConstraints(null, (ToshibaIKTU51State)state);
    setMuiDisable(state);
    rs232open(true);
    try {
      // Only when the port opened and the Port card is still showing does the view move to
      // Shutter; an IllegalArgumentException from the card lookup is ignored and leaves the
      // current card in place.
      if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
        card.setCard("Shutter");
    }
    catch (IllegalArgumentException e) {}
  }

  /**
   * Passes the component of each card after the first to snapSettings, so Port, at index 0, is
   * left out. i starts at 1 and the loop stops only when getCardComponent throws
   * IllegalArgumentException, which is caught and ends the walk.
   */
  protected void harvestCameraSettings(RefString ref_s, Object[] inputs) {
    int i = 1;
    try {
      // walk the cards until getCardComponent runs out of them
      while (true) {
        snapSettings(ref_s, inputs, card.getCardComponent(i++));
      }
    }
    catch (IllegalArgumentException ee) {}
  }

  /**
   * Adjusts combinations of trigger settings and snaps the trigger exposure to a value the camera
   * can hold, then lets the superclass handle the rest; a null source checks every rule.
   */
  protected void setStateConstraints(Object source, CameraState state_g) {
    ToshibaIKTU51State st_state = (ToshibaIKTU51State) state_g;

    // Pulse width triggering is kept with rising polarity, so selecting it forces triggerPolarity
    // to 'r'.
    if (source == null || source.equals(lst_shutterTriggering)) {
      if (st_state.shutterTriggering == IntX.CC((int)'1', (int)'w'))
        st_state.triggerPolarity = (int)'r';
    }

    // Choosing falling polarity while in pulse width mode switches to 2-pulse instead. With a null
    // source the block above has already forced rising, so this one does not fire. The order of
    // the two blocks matters.
    if (source == null || source.equals(lst_triggerPolarity)) {
      if (st_state.triggerPolarity == (int)'f' &&
        st_state.shutterTriggering == IntX.CC((int)'1', (int)'w'))
        st_state.shutterTriggering = IntX.CC((int)'2', (int)'r');
    }

    // Snaps the trigger exposure to the nearest time trigExp can produce: 0.53 gives code 17 +
    // round(1.3) = 18 and back 0.40 + 0.10 = 0.50. The widget is refreshed so it shows the snapped
    // value.
    if (source == null || source.equals(ni_shutterTrigs)) {
      st_state.shutterTrigs = trigExp(trigExp1(st_state.shutterTrigs));
      ni_shutterTrigs.updateVar(new RefDblVar(st_state.shutterTrigs));
    }

    super.setStateConstraints(source, st_state);
  }

  /**
   * Sets the long exposure range from the field/frame choice and shows the exposure card for the
   * shutter mode; a null source does both.
   */
  protected void setMuiConstraints(Object source, CameraState state_g) {
    ToshibaIKTU51State st_state = (ToshibaIKTU51State) state_g;

    if (source == null || source.equals(lst_shutterFldFrm)) {
      double min, max;
	
      // Field mode (0) allows 1/60 to 255/60 for NTSC; frame mode allows 2/60 ≈ 0.033 to 256/60 ≈
      // 4.27. The current value is clamped into the new range, so 0.02 in frame mode becomes
      // 0.033.
      if (st_state.shutterFldFrm == 0) {
        min = 1/(double)(isNTSC ? 60 : 50);
        max = 255/(double)(isNTSC ? 60 : 50);
      }
      else {
        min = 2/(double)(isNTSC ? 60 : 50);
        max = 256/(double)(isNTSC ? 60 : 50);
      }

      ni_shutterFrames.setConstraintsAndFix(
	new MoiConstraintDblTime(min, max, 'i', 255));
      st_state.shutterFrames = Math.min(max, Math.max(min, st_state.shutterFrames));
    }

    // Auto and manual modes leave the flip on whatever card it last showed; setMuiDisable keeps
    // that card's input inactive in those modes.
    if (source == null || source.equals(lst_shutterMode)) {
      if (st_state.shutterMode == (int)'\025') flip_exp.setFlip("L");
      if (st_state.shutterMode == (int)'\033') flip_exp.setFlip("S");
      if (st_state.shutterMode == (int)'t') flip_exp.setFlip("T");
    }

    super.setMuiConstraints(source, st_state);
  }

  /**
   * Every control needs the channel open or offline; further conditions come from the mode fields
   * of the state, so this must run after those fields are current.
   */
  protected void setMuiDisable(CameraState state_g) {
    ToshibaIKTU51State st_state = (ToshibaIKTU51State) state_g;
    boolean isOpen = isChannelOpenOrOffline();
    isChannelOpen();

    dox_page.setActive(isOpen, 0);
    on_matrix.setActive(isOpen, 0);
    on_gamma.setActive(isOpen, 0);
    on_lowPass.setActive(isOpen, 0);
    on_noiseReduction.setActive(isOpen, 0);
    // Gamma compensation and black setup take effect only with gamma switched on, so they follow
    // on_gamma.
    ni_gammaCompensation.setActive(isOpen && st_state.gamma != 0, 0);
    ni_digitalGain.setActive(isOpen, 0);
    ni_masterPedestal.setActive(isOpen, 0);
    ni_chromaGain.setActive(isOpen, 0);
    lst_gammaBlackSetup.setActive(isOpen && st_state.gamma != 0, 0);
    lst_detailBoost.setActive(isOpen, 0);
    lst_output1.setActive(isOpen, 0);
    lst_output2.setActive(isOpen, 0);
    lst_rollover.setActive(isOpen, 0);
    lst_rgbsync.setActive(isOpen, 0);
    // Hue and gain inputs for all six colours follow the matrix switch, the same test
    // camUploadState uses before sending them.
    for (int i=0; i<ni_matrixGain.length; i++) {
	ni_matrixHue[i].setActive(isOpen && st_state.matrixOn != 0, 0);
	ni_matrixGain[i].setActive(isOpen && st_state.matrixOn != 0, 0);
    }
    on_detailOutline.setActive(isOpen, 0);
    on_freezeDisplay.setActive(isOpen, 0);
    lst_shadingMode.setActive(isOpen, 0);
    // Shading setup is active only in Manual shading (value 0).
    ni_shadingSetup.setActive(isOpen && st_state.shadingMode == 0, 0);

    lst_gainMode.setActive(isOpen, 0);
    ni_gainAutoMax.setActive(isOpen && st_state.gainMode == 0, 0);
    ni_gainManual.setActive(isOpen && st_state.gainMode == 1, 0);

    lst_wbMode.setActive(isOpen, 0);
    lst_wbTemp.setActive(isOpen, 0);
    ni_wbAWBRedOffset.setActive(isOpen && st_state.wbMode == 0, 0);
    ni_wbAWBBlueOffset.setActive(isOpen && st_state.wbMode == 0, 0);
    ni_wbATWRedOffset.setActive(isOpen && st_state.wbMode == 1, 0);
    ni_wbATWBlueOffset.setActive(isOpen && st_state.wbMode == 1, 0);
    ni_wbManualRedGain.setActive(isOpen && st_state.wbMode == 2, 0);
    ni_wbManualBlueGain.setActive(isOpen && st_state.wbMode == 2, 0);

    lst_shutterFldFrm.setActive(isOpen, 0);
    lst_shutterMode.setActive(isOpen, 0);
    lst_shutterTriggering.setActive(isOpen && st_state.shutterMode == (int)'t', 0);
    lst_triggerPolarity.setActive(isOpen && st_state.shutterMode == (int)'t', 0);
    lst_shutterManual.setActive(isOpen && st_state.shutterMode == (int)'m', 0);
    ni_shutterLevel.setActive(isOpen && st_state.shutterMode == (int)'a', 0);
    ni_shutterPeakAve.setActive(isOpen && st_state.shutterMode == (int)'a', 0);
    ni_shutterSpeed.setActive(isOpen && st_state.shutterMode == (int)'a', 0);
    // The trigger exposure is active only for the two one-pulse modes, because only those modes
    // send register 0x11 in camUploadState.
    ni_shutterTrigs.setActive(isOpen && st_state.shutterMode == (int)'t' && (
      st_state.shutterTriggering == IntX.CC((int)'1', (int)'f') ||
      st_state.shutterTriggering == IntX.CC((int)'1', (int)'r')), 0);
    ni_shutterLines.setActive(isOpen && st_state.shutterMode == (int)'\033', 0);
    ni_shutterFrames.setActive(isOpen && st_state.shutterMode == (int)'\025', 0);
    // Auto white balance needs white balance mode 0 and auto shading needs Manual shading mode 0,
    // while auto black balance needs only an open channel.
    btn_awb.setActive(isOpen && st_state.wbMode == 0, 0);
    btn_abb.setActive(isOpen, 0);
    btn_ashd.setActive(isOpen && st_state.shadingMode == 0, 0);

    super.setMuiDisable(st_state);
  }

  /**
   * Copies every widget value into the state. The casts to RefInt or RefDbl match the variable
   * type each widget was created with; a mismatch would throw ClassCastException here.
   */
  protected void getMuiInput(CameraState state_g, Object src) {
    ToshibaIKTU51State st_state = (ToshibaIKTU51State) state_g;

    st_state.page = dox_page.getTheVar().get();
    st_state.output1 = lst_output1.getTheVar().get();
    st_state.output2 = lst_output2.getTheVar().get();
    st_state.rollover = lst_rollover.getTheVar().get();
    st_state.rgbsync = lst_rgbsync.getTheVar().get();
    
    st_state.matrixOn = on_matrix.getTheVar().get();
    st_state.gamma = on_gamma.getTheVar().get();
    st_state.lowPass = on_lowPass.getTheVar().get();
    st_state.noiseReduction = on_noiseReduction.getTheVar().get();
    st_state.gammaCompensation = ((RefInt)ni_gammaCompensation.getTheVar()).get();
    st_state.digitalGain = ((RefInt)ni_digitalGain.getTheVar()).get();
    st_state.masterPedestal = ((RefInt)ni_masterPedestal.getTheVar()).get();
    st_state.chromaGain = ((RefInt)ni_chromaGain.getTheVar()).get();
    st_state.gammaBlackSetup = lst_gammaBlackSetup.getTheVar().get();
    st_state.detailBoost = lst_detailBoost.getTheVar().get();
    for (int i=0; i<ni_matrixGain.length; i++) {
	st_state.matrixHue[i] = ((RefInt)ni_matrixHue[i].getTheVar()).get();
	st_state.matrixGain[i] = ((RefInt)ni_matrixGain[i].getTheVar()).get();
    }
    st_state.detailOutline = on_detailOutline.getTheVar().get();
    st_state.freezeDisplay = on_freezeDisplay.getTheVar().get();
    st_state.shadingMode = lst_shadingMode.getTheVar().get();
    st_state.shadingSetup = ((RefInt)ni_shadingSetup.getTheVar()).get();

    st_state.gainMode = lst_gainMode.getTheVar().get();
    st_state.gainAutoMax = ((RefDbl)ni_gainAutoMax.getTheVar()).get();
    st_state.gainManual = ((RefDbl)ni_gainManual.getTheVar()).get();

    st_state.wbMode = lst_wbMode.getTheVar().get();
    st_state.wbTemp = lst_wbTemp.getTheVar().get();
    st_state.wbAWBRedOffset = ((RefInt)ni_wbAWBRedOffset.getTheVar()).get();
    st_state.wbAWBBlueOffset = ((RefInt)ni_wbAWBBlueOffset.getTheVar()).get();
    st_state.wbATWRedOffset = ((RefInt)ni_wbATWRedOffset.getTheVar()).get();
    st_state.wbATWBlueOffset = ((RefInt)ni_wbATWBlueOffset.getTheVar()).get();
    st_state.wbManualRedGain = ((RefInt)ni_wbManualRedGain.getTheVar()).get();
    st_state.wbManualBlueGain = ((RefInt)ni_wbManualBlueGain.getTheVar()).get();

    st_state.shutterFldFrm = lst_shutterFldFrm.getTheVar().get();
    st_state.shutterMode = lst_shutterMode.getTheVar().get();
    st_state.shutterManual = lst_shutterManual.getTheVar().get();
    st_state.shutterTriggering = lst_shutterTriggering.getTheVar().get();
    st_state.triggerPolarity = lst_triggerPolarity.getTheVar().get();
    st_state.shutterLevel = ((RefInt)ni_shutterLevel.getTheVar()).get();
    st_state.shutterPeakAve = ((RefInt)ni_shutterPeakAve.getTheVar()).get();
    st_state.shutterSpeed = ((RefInt)ni_shutterSpeed.getTheVar()).get();
    st_state.shutterTrigs = ((RefDbl)ni_shutterTrigs.getTheVar()).get();
    st_state.shutterLines = ((RefDbl)ni_shutterLines.getTheVar()).get();
    st_state.shutterFrames = ((RefDbl)ni_shutterFrames.getTheVar()).get();


    // The superclass copies its own widgets last, after all fields of this class are set.
    super.getMuiInput(st_state, src);
  }

  /**
   * Pushes every field of the state back into its widget, the reverse of getMuiInput, before the
   * superclass updates its own widgets.
   */
  protected void setMuiInput(CameraState state_g) {
    ToshibaIKTU51State st_state = (ToshibaIKTU51State) state_g;

    dox_page.updateVar(st_state.page);
    lst_output1.updateVar(st_state.output1);
    lst_output2.updateVar(st_state.output2);
    lst_rollover.updateVar(st_state.rollover);
    lst_rgbsync.updateVar(st_state.rgbsync);
    on_matrix.updateVar(st_state.matrixOn);
    on_gamma.updateVar(st_state.gamma);
    on_lowPass.updateVar(st_state.lowPass);
    on_noiseReduction.updateVar(st_state.noiseReduction);
    ni_gammaCompensation.updateVar(st_state.gammaCompensation);
    ni_digitalGain.updateVar(st_state.digitalGain);
    ni_masterPedestal.updateVar(st_state.masterPedestal);
    ni_chromaGain.updateVar(st_state.chromaGain);
    lst_gammaBlackSetup.updateVar(st_state.gammaBlackSetup);
    lst_detailBoost.updateVar(st_state.detailBoost);
    for (int i=0; i<ni_matrixGain.length; i++) {
	ni_matrixHue[i].updateVar(st_state.matrixHue[i]);
	ni_matrixGain[i].updateVar(st_state.matrixGain[i]);
    }
    on_detailOutline.updateVar(st_state.detailOutline);
    on_freezeDisplay.updateVar(st_state.freezeDisplay);
    lst_shadingMode.updateVar(st_state.shadingMode);
    ni_shadingSetup.updateVar(st_state.shadingSetup);

    lst_gainMode.updateVar(st_state.gainMode);
    ni_gainAutoMax.updateVar(st_state.gainAutoMax);
    ni_gainManual.updateVar(st_state.gainManual);

    lst_wbMode.updateVar(st_state.wbMode);
    lst_wbTemp.updateVar(st_state.wbTemp);
    ni_wbAWBRedOffset.updateVar(st_state.wbAWBRedOffset);
    ni_wbAWBBlueOffset.updateVar(st_state.wbAWBBlueOffset);
    ni_wbATWRedOffset.updateVar(st_state.wbATWRedOffset);
    ni_wbATWBlueOffset.updateVar(st_state.wbATWBlueOffset);
    ni_wbManualRedGain.updateVar(st_state.wbManualRedGain);
    ni_wbManualBlueGain.updateVar(st_state.wbManualBlueGain);

    lst_shutterFldFrm.updateVar(st_state.shutterFldFrm);
    lst_shutterMode.updateVar(st_state.shutterMode);
    lst_shutterManual.updateVar(st_state.shutterManual);
    lst_shutterTriggering.updateVar(st_state.shutterTriggering);
    lst_triggerPolarity.updateVar(st_state.triggerPolarity);
    ni_shutterLevel.updateVar(st_state.shutterLevel);
    ni_shutterPeakAve.updateVar(st_state.shutterPeakAve);
    ni_shutterSpeed.updateVar(st_state.shutterSpeed);
    ni_shutterTrigs.updateVar(st_state.shutterTrigs);
    ni_shutterLines.updateVar(st_state.shutterLines);
    ni_shutterFrames.updateVar(st_state.shutterFrames);

    super.setMuiInput(st_state);
  }

  /**
   * Adds nothing to the superclass reset.
   */
  protected void camReset(boolean hard) throws SerialControlException {
    super.camReset(hard);
  }

  /**
   * Writes the scene page number to register 0x90 before the superclass step; xmt logs a NACK and
   * goes on, but stops on a missing or malformed reply.
   */
  protected void camPage(OutputStream stream_g, CameraState state_g, int page) throws SerialControlException {
    ToshibaIKTU51State st_state = (ToshibaIKTU51State) state_g;

    xmt(stream_g, 0x90, page);
    super.camPage(stream_g, st_state, page);
  }

  /**
   * Sends registers grouped by function. With no previous state every group is sent; otherwise a
   * group goes out only when one of its compared fields differs, and then all of that group's
   * registers are rewritten. Returns whatever the superclass upload returns.
   */
  protected int camUploadState(OutputStream stream_g, CameraState state_g, CameraState prev_g) throws SerialControlException {
    ToshibaIKTU51State st_msgs = (ToshibaIKTU51State) state_g;
    ToshibaIKTU51State prev_msgs = (ToshibaIKTU51State) prev_g;

    if (prev_msgs == null ||
      st_msgs.page != prev_msgs.page)
      xmt(stream_g, 0x90, st_msgs.page);

    // color controls first
    if (prev_msgs == null ||
      st_msgs.chromaGain != prev_msgs.chromaGain ||
      st_msgs.digitalGain != prev_msgs.digitalGain) {
      xmt(stream_g, 0x47, st_msgs.chromaGain);
      xmt(stream_g, 0x44, st_msgs.digitalGain);
    }

    // followed by processing controls
    if (prev_msgs == null ||
      st_msgs.gamma != prev_msgs.gamma ||
      st_msgs.gammaCompensation != prev_msgs.gammaCompensation ||
      st_msgs.gammaBlackSetup != prev_msgs.gammaBlackSetup ||
      st_msgs.lowPass != prev_msgs.lowPass ||
      st_msgs.detailBoost != prev_msgs.detailBoost ||
      st_msgs.masterPedestal != prev_msgs.masterPedestal ||
      st_msgs.noiseReduction != prev_msgs.noiseReduction) {
      // The gamma register holds the inverse of the switch: on (1) sends 0 and anything else sends
      // 1, and camDownloadState reverses this.
      xmt(stream_g, 0x40, st_msgs.gamma == 1 ? 0 : 1);
      xmt(stream_g, 0x41, st_msgs.gammaCompensation);
      xmt(stream_g, 0x42, st_msgs.gammaBlackSetup);
      xmt(stream_g, 0x43, st_msgs.lowPass);
      xmt(stream_g, 0x45, st_msgs.detailBoost);
      xmt(stream_g, 0x46, st_msgs.masterPedestal);
      xmt(stream_g, 0x48, st_msgs.noiseReduction);
    }

    if (prev_msgs == null ||
      st_msgs.matrixOn != prev_msgs.matrixOn ||
      st_msgs.matrixHue[0] != prev_msgs.matrixHue[0] ||
      st_msgs.matrixHue[1] != prev_msgs.matrixHue[1] ||
      st_msgs.matrixHue[2] != prev_msgs.matrixHue[2] ||
      st_msgs.matrixHue[3] != prev_msgs.matrixHue[3] ||
      st_msgs.matrixHue[4] != prev_msgs.matrixHue[4] ||
      st_msgs.matrixHue[5] != prev_msgs.matrixHue[5] ||
      st_msgs.matrixGain[0] != prev_msgs.matrixGain[0] ||
      st_msgs.matrixGain[1] != prev_msgs.matrixGain[1] ||
      st_msgs.matrixGain[2] != prev_msgs.matrixGain[2] ||
      st_msgs.matrixGain[3] != prev_msgs.matrixGain[3] ||
      st_msgs.matrixGain[4] != prev_msgs.matrixGain[4] ||
      st_msgs.matrixGain[5] != prev_msgs.matrixGain[5]) {
      // Register 0x50 is inverted like gamma through matrixOn ^ 1. Hue and gain go only when the
      // matrix is on, to 0x51+2*i and 0x52+2*i, so colour 0 uses 0x51 and 0x52 and colour 5 uses
      // 0x5B and 0x5C.
      xmt(stream_g, 0x50, st_msgs.matrixOn ^ 1);
      if (st_msgs.matrixOn != 0) {
	for (int i=0; i<st_msgs.matrixHue.length; i++) {
	  xmt(stream_g, 0x51+2*i, st_msgs.matrixHue[i]);
	  xmt(stream_g, 0x52+2*i, st_msgs.matrixGain[i]);
	}
      }
    }

    if (prev_msgs == null ||
      st_msgs.detailOutline != prev_msgs.detailOutline ||
      st_msgs.shadingMode != prev_msgs.shadingMode ||
      st_msgs.shadingSetup != prev_msgs.shadingSetup) {
      xmt(stream_g, 0x83, st_msgs.detailOutline);
      xmt(stream_g, 0x84, st_msgs.shadingMode);
      xmt(stream_g, 0x85, st_msgs.shadingSetup);
    }

    if (prev_msgs == null ||
      st_msgs.gainMode != prev_msgs.gainMode ||
      st_msgs.gainAutoMax != prev_msgs.gainAutoMax ||
      st_msgs.gainManual != prev_msgs.gainManual) {
      // Both gain values are sent whatever the mode, after the interpolation and an int cast that
      // drops any fraction.
      xmt(stream_g, 0x20, st_msgs.gainMode);
      xmt(stream_g, 0x21, (int)MathX.interpolateYtoX(st_msgs.gainAutoMax, 0, 20, 0, 20));
      xmt(stream_g, 0x22, (int)MathX.interpolateYtoX(st_msgs.gainManual, 0, 20, 0, 20));
    }

    if (prev_msgs == null ||
      st_msgs.wbMode != prev_msgs.wbMode ||
      st_msgs.wbTemp != prev_msgs.wbTemp ||
      st_msgs.wbAWBRedOffset != prev_msgs.wbAWBRedOffset ||
      st_msgs.wbAWBBlueOffset != prev_msgs.wbAWBBlueOffset ||
      st_msgs.wbATWRedOffset != prev_msgs.wbATWRedOffset ||
      st_msgs.wbATWBlueOffset != prev_msgs.wbATWBlueOffset ||
      st_msgs.wbManualRedGain != prev_msgs.wbManualRedGain ||
      st_msgs.wbManualBlueGain != prev_msgs.wbManualBlueGain) {
      // All eight white balance registers are sent in every mode, not only the pair active in the
      // widgets; the manual gains use 0x39 and 0x3a and the ATW offsets 0x3b and 0x3c.
      xmt(stream_g, 0x30, st_msgs.wbMode);
      xmt(stream_g, 0x31, st_msgs.wbTemp);
      xmt(stream_g, 0x32, st_msgs.wbAWBRedOffset);
      xmt(stream_g, 0x33, st_msgs.wbAWBBlueOffset);
      xmt(stream_g, 0x39, st_msgs.wbManualRedGain);
      xmt(stream_g, 0x3a, st_msgs.wbManualBlueGain);
      xmt(stream_g, 0x3b, st_msgs.wbATWRedOffset);
      xmt(stream_g, 0x3c, st_msgs.wbATWBlueOffset);
    }

    if (prev_msgs == null ||
      st_msgs.shutterMode != prev_msgs.shutterMode ||
      st_msgs.shutterLevel != prev_msgs.shutterLevel ||
      st_msgs.shutterPeakAve != prev_msgs.shutterPeakAve ||
      st_msgs.shutterSpeed != prev_msgs.shutterSpeed ||
      st_msgs.shutterFldFrm != prev_msgs.shutterFldFrm ||
      st_msgs.shutterManual != prev_msgs.shutterManual ||
      st_msgs.shutterTrigs != prev_msgs.shutterTrigs ||
      st_msgs.shutterLines != prev_msgs.shutterLines ||
      st_msgs.shutterFrames != prev_msgs.shutterFrames ||
      st_msgs.shutterTriggering != prev_msgs.shutterTriggering ||
      st_msgs.triggerPolarity != prev_msgs.triggerPolarity) {
      // Field/frame goes first, and the long exposure count below subtracts it. Register 0x01 then
      // carries the mode number (0 auto, 1 manual, 2 exposure count, 3 to 5 trigger), followed by
      // the parameters of that mode only.
      xmt(stream_g, 0x0b, st_msgs.shutterFldFrm);
      switch (st_msgs.shutterMode) {
	case (int)'m':		// manual
	  xmt(stream_g, 0x01, 1);
  	  xmt(stream_g, 0x0d, st_msgs.shutterManual);
	  break;
	case (int)'a':		// auto
	  xmt(stream_g, 0x01, 0);
	  xmt(stream_g, 0x03, st_msgs.shutterLevel);
	  // The register holds the reverse of the widget value: 3 is sent as 7, and camDownloadState
	  // computes 10 minus the reply.
	  xmt(stream_g, 0x04, 10 - st_msgs.shutterPeakAve);
	  xmt(stream_g, 0x05, st_msgs.shutterSpeed);
	  break;
	case (int)'t':		// trigger
	  // One pulse without reset is mode 3 and one pulse with reset is mode 4, and both send
	  // polarity to 0x0f and the trigger code to 0x11; two pulse is mode 5 with polarity at 0x10.
	  if (st_msgs.shutterTriggering ==
	    IntX.CC((int)'1', (int)'f')) {
	    xmt(stream_g, 0x01, 3);
	    xmt(stream_g, 0x0f, st_msgs.triggerPolarity == (int)'r' ? 0 : 1);
	    xmt(stream_g, 0x11, trigExp1(st_msgs.shutterTrigs));
	  }
	  else if (st_msgs.shutterTriggering ==
	    IntX.CC((int)'1', (int)'r')) {
	    xmt(stream_g, 0x01, 4);
	    xmt(stream_g, 0x0f, st_msgs.triggerPolarity == (int)'r' ? 0 : 1);
	    xmt(stream_g, 0x11, trigExp1(st_msgs.shutterTrigs));
	  }
	  else if (st_msgs.shutterTriggering ==
	    IntX.CC((int)'2', (int)'r')) {
	    xmt(stream_g, 0x01, 5);
	    xmt(stream_g, 0x10, st_msgs.triggerPolarity == (int)'r' ? 0 : 1);
	  }
	  else {
	    xmt(stream_g, 0x01, 5);
	    xmt(stream_g, 0x10, 2);	// pulse width
	  }

	  break;
	case (int)'\025':		// long exposure 
	  xmt(stream_g, 0x01, 2);
	  // The count is 0x105 (261) plus the value times 30 or 25, minus shutterFldFrm. For NTSC, 1.0
	  // in field mode gives 261 + 30 − 0 = 291, and camDownloadState turns 291 back into (291 −
	  // 261 + 0)/30 = 1.0.
	  xmt(stream_g, 0x0e, 0x105 + IntX.round(
	    st_msgs.shutterFrames*(isNTSC ? 30.0 : 25.0)) -
	    st_msgs.shutterFldFrm);
	  break;
	case (int)'\033':		// short exposure 
	  xmt(stream_g, 0x01, 2);
	  // For NTSC, 4.0 gives round(4.0 × 15750 / 1000) = 63. Counts below 261 are what
	  // camDownloadState reads back as short exposure.
	  xmt(stream_g, 0x0e, IntX.round(
	    st_msgs.shutterLines*(isNTSC ? 15750.0 : 15625.0)/1000.0));
	  break;
      }
    }

    if (prev_msgs == null ||
      st_msgs.output1 != prev_msgs.output1 ||
      st_msgs.output2 != prev_msgs.output2 ||
      st_msgs.rollover != prev_msgs.rollover ||
      st_msgs.rgbsync != prev_msgs.rgbsync) {
      xmt(stream_g, 0x80, st_msgs.output1);
      xmt(stream_g, 0x81, st_msgs.output2);
      xmt(stream_g, 0x82, st_msgs.rollover);
      xmt(stream_g, 0x86, st_msgs.rgbsync);
    }

    // The superclass upload runs after all registers of this class have been sent.
    return super.camUploadState(stream_g, st_msgs, prev_msgs);
  }

  // xmt/rcv ack packet
  private void xmt(OutputStream stream_g, int cmd, int data) throws SerialControlException {
    try {
      xmt1(stream_g, cmd, data);
    }
    catch (SerialControlException e) {
      if (e.code <= -15)
        throw e;
      MuiSystem.theErrorLog.post(this, e);
    }
  }

  /**
   * Every write uses MEMRITE as the command byte, with cmd as the register address.
   */
  private void xmt1(OutputStream stream_g, int cmd, int data) throws SerialControlException {
    xmt1(stream_g, MEMRITE, cmd, data);
  }

  /**
   * Builds a four-byte packet of command, address and the low and high bytes of data, then either
   * writes it to stream_g or sends it on the port and checks the reply.
   */
  private void xmt1(OutputStream stream_g, int cmd, int addr, int data) throws SerialControlException {
    int ploffs = 0;
    byte[] payload = new byte[ploffs +4];

    payload[ploffs++] = (byte)cmd;
    payload[ploffs++] = (byte)addr;
    // Data is little-endian 16-bit: 0x1234 becomes 0x34 then 0x12, and 65535 becomes 0xFF 0xFF;
    // any bits above 16 are dropped.
    payload[ploffs++] = (byte)(data);
    payload[ploffs++] = (byte)((data >> 8));

    // use stream
    if (stream_g != null) {
      try {
	stream_g.write(payload);
      }
      catch (IOException e) {
	throw new SerialControlException(-22,
	  errorMessage(SerialControlException.mesgIO, e.getMessage()));
      }

      return;
    }

    // directly
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(payload);
    logXmt(payload);
    int ready = -1;
    long now = System.currentTimeMillis();

    // response must be ready in time or we throw a packet failure
    while (now + state.timeout > System.currentTimeMillis()) {
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      ready = rs232.rcvHasData();

      if (ready >= 4) break;

      // Sleeps 10 ms during the first 100 ms of waiting and 25 ms after that, tickling the status
      // panel on each pass.
      rs232.sleep(System.currentTimeMillis() - now < 100 ? 10 : 25);

      if (pan_status != null) pan_status.tickle();
    }

    // ready is recomputed from the queue size; zero means nothing arrived within state.timeout,
    // which is code -20.
    rs232.rcvMergeElements();
    ready = rs232.rcvQueueSize();

    if (ready == 0)
      throw new SerialControlException(-20,
	errorMessage(SerialControlException.mesgNoResponse, payload));

    // Only the first queued reply is examined, and it is removed; it must be exactly four bytes
    // (else -15) and start with ACK (else -8).
    byte[] resp = rs232.rcvQueueElementAt(0);
    logRcv(resp);
    rs232.rcvQueueRemoveElementAt(0);
    if (resp.length != 4)
      throw new SerialControlException(-15,
	errorMessage(SerialControlException.mesgBadResponse, payload, resp));
    else if (resp[0] != ACK)
      throw new SerialControlException(-8,
	errorMessage(SerialControlException.mesgNackBadUse, payload, resp));
  }

  /**
   * Starts one of three automatic adjustments and polls the camera's status until it leaves the
   * busy code or the wait runs out, posting the matching message. A which of 0, 1 or 2 selects
   * white balance, black balance or shading; any other value returns 100 at once, and every path
   * returns 100.
   */
  protected int camCommand(OutputStream stream_g, CameraState state_g, int which) throws SerialControlException {
    ToshibaIKTU51State st_state = (ToshibaIKTU51State) state_g;
    int mode;
    int minval;
    String[] mesgs;

    switch (which) {
      // mode is the value written to register 0x4b to start the adjustment, and minval is the
      // status code that means it is still running.
      case 0: mode = 7; minval = 1; mesgs = mesgAWB; break;
      case 1: mode = 8; minval = 11; mesgs = mesgABB; break;
      case 2: mode = 9; minval = 15; mesgs = mesgASHD; break;
      default: return 100;
    }

    if (pan_status != null) pan_status.setState(pan_status.UPLOADING);
    // Written directly with a null stream so the ACK is awaited; unlike xmt, any failure here goes
    // to the caller.
    xmt1(null, 0x4b, mode, 65535); // start processing

    if (pan_status != null) pan_status.setState(pan_status.WAITING);

    long now = System.currentTimeMillis();

    // Waits at least 5000 ms even when state.timeout is shorter.
    while (now + Math.max(5000, st_state.timeout) > System.currentTimeMillis()) {
      // The status read uses command 0xFF at address 3, for which query checks the echoed address
      // and a first byte of 0xFF rather than ACK; only the low byte of the result is kept.
      int result = query(0xFF, (int)'\003') & 0xFF;
      if (result == minval) {
	rs232.sleep(25);	// loop again
	continue;
      }

      // Maps the reply onto the message array. For white balance (minval 1), reply 2 gives index
      // 0, OK; reply 0 gives -2 and reply 20 gives 18, and both fall back to index 8. For shading
      // (minval 15), reply 21 gives index 5.
      result -= minval+1;
      if (result > mesgs.length-2 || result < 0)
        result = mesgs.length-2;

      MuiSystem.theErrorLog.postAdvise(this, new Frase(mesgCameraTitle + xTcs + mesgs[result]));
      return 100;
    }

    // Reached only when the status stayed busy for the whole wait; the last entry of each array is
    // the timeout text.
    MuiSystem.theErrorLog.postError(this, new Frase(mesgCameraTitle + xTcs + mesgs[mesgs.length-1]));
    return 100;
  }

  /**
   * Adds nothing to the superclass identification read.
   */
  protected void camDownloadID(CameraState state_g) throws SerialControlException {
    super.camDownloadID((ToshibaIKTU51State) state_g);
  }

  /**
   * Reads each register with query, which blocks until its reply or the timeout, and converts the
   * raw 16-bit results. (byte) casts recover signed values, as 0xFD gives -3, while & 0xFF keeps 0
   * to 255.
   */
  protected void camDownloadState(CameraState state_g) throws SerialControlException {
    ToshibaIKTU51State st_state = (ToshibaIKTU51State) state_g;

    st_state.page = query(0x90);
    // Reverses the inverted gamma register: 0 means gamma on.
    st_state.gamma = query(0x40) == 0 ? 1 : 0;
    st_state.gammaCompensation = (byte)query(0x41);
    st_state.gammaBlackSetup = query(0x42);
    st_state.lowPass = query(0x43) == 1 ? 1 : 0;
    st_state.digitalGain = (byte)query(0x44);
    st_state.detailBoost = query(0x45);
    st_state.masterPedestal = (byte)query(0x46);
    st_state.chromaGain = query(0x47) & 0xFF;
    st_state.noiseReduction = query(0x48) == 1 ? 1 : 0;

    // Reverses the inverted matrix register. Hue and gain are read only when the matrix is on;
    // otherwise the state keeps its previous values.
    st_state.matrixOn = query(0x50) == 1 ? 0 : 1;
    if (st_state.matrixOn != 0) {
      for (int i=0; i<st_state.matrixHue.length; i++) {
	st_state.matrixHue[i] = (byte)query(0x51+2*i);
	st_state.matrixGain[i] = (byte)query(0x52+2*i);
      }
    }

    st_state.detailOutline = query(0x83) == 1 ? 1 : 0;
    st_state.shadingMode = query(0x84);
    st_state.shadingSetup = (byte)query(0x85);

    st_state.gainMode = query(0x20);
    st_state.gainAutoMax = MathX.interpolateXtoY(query(0x21) & 0xFF, 0, 20, 0, 20);
    st_state.gainManual = MathX.interpolateXtoY(query(0x22) & 0xff, 0, 20, 0, 20);

    st_state.wbMode = query(0x30);
    st_state.wbTemp = query(0x31);
    st_state.wbAWBRedOffset = query(0x32);
    st_state.wbAWBBlueOffset = query(0x33);
    st_state.wbManualRedGain = query(0x39);
    st_state.wbManualBlueGain = query(0x3a);
    st_state.wbATWRedOffset = query(0x3b);
    st_state.wbATWBlueOffset = query(0x3c);

    // Values of register 0x01 mirror the upload: 0 auto, 1 manual, 2 exposure count, 3 to 5
    // trigger. For 3 to 5 only the trigger fields are filled, and any other value leaves the mode
    // fields unchanged.
    switch (query(0x01)) {
      case 0: st_state.shutterMode = (int)'a'; break;
      case 1: st_state.shutterMode = (int)'m'; break;
      case 2:
	// Count 261 (0x105) can be a short exposure of 261 or a long exposure with nothing added, so
	// it stays short only if the state was already short; lower counts are always short. The long
	// branch uses shutterFldFrm as it stood before this download, because register 0x0b is read
	// further down.
	int exposure = query(0x0e);	// in lines
	if (exposure < 0x105 ||
	  exposure == 0x105 && st_state.shutterMode == (int)'\033') {
	  st_state.shutterMode = (int)'\033';
	  // For NTSC, 63 gives 63 × 1000 / 15750 = 4.0, the reverse of the upload conversion.
	  st_state.shutterLines = (double)exposure*1000.0/(isNTSC ? 15750.0 : 15625.0);
	}
	else {
	  st_state.shutterMode = (int)'\025';
	  st_state.shutterFrames = (exposure - 0x105 +
	    (double)st_state.shutterFldFrm)/(isNTSC ? 30.0 : 25.0);
	}
	break;
      case 3:
	st_state.shutterTriggering = IntX.CC((int)'1', (int)'f');
	st_state.triggerPolarity = (query(0x0f) == 0) ? (int)'r' : (int)'f';
	st_state.shutterTrigs = trigExp(query(0x11));
	break;
      case 4:
	st_state.shutterTriggering = IntX.CC((int)'1', (int)'r');
	st_state.triggerPolarity = (query(0x0f) == 0) ? (int)'r' : (int)'f';
	st_state.shutterTrigs = trigExp(query(0x11));
	break;
      case 5:
	// Register 0x10 holds 0 for two pulse rising, 1 for two pulse falling and 2 for pulse width;
	// any other value leaves both trigger fields unchanged.
	switch (query(0x10)) {
	  case 0:
	    st_state.shutterTriggering = IntX.CC((int)'2', (int)'r');
	    st_state.triggerPolarity = (int)'r';
	    break;
	  case 1:
	    st_state.shutterTriggering = IntX.CC((int)'2', (int)'r');
	    st_state.triggerPolarity = (int)'f';
	    break;
	  case 2:
	    st_state.shutterTriggering = IntX.CC((int)'1', (int)'w');
	    break;
	}
	break;
    }

    // These are read whatever the mode, so auto and manual parameters keep the camera's values
    // even while another mode is active.
    st_state.shutterLevel = (byte)query(0x03);
    st_state.shutterPeakAve = 10 - (query(0x04) & 0xFF);
    st_state.shutterSpeed = query(0x05);
    st_state.shutterFldFrm = query(0x0b);
    st_state.shutterManual = query(0x0d);

    st_state.output1 = query(0x80);
    st_state.output2 = query(0x81);
    st_state.rollover = query(0x82);
    st_state.rgbsync = query(0x86);

    super.camDownloadState(st_state);
  }

  /**
   * Converts a trigger code to a time in three linear pieces: codes 0 to 16 step 0.02 from 0.06
   * (16 gives 0.38), 17 to 23 step 0.1 from 0.4 (23 gives 1.0), and from 24 upward step 1.0 from
   * 2.0 (38 gives 16.0).
   */
  private double trigExp(int n_g) {
    if (n_g <= 16)
      return 0.060 + (double)n_g*0.020;
    n_g -= 17;
    if (n_g <= 6)
      return 0.400 + (double)n_g*0.100;
    n_g -= 6;
    return 1.0 + (double)n_g*1.0;
  }

  /**
   * Inverse of trigExp with rounding. Values between pieces round into the next one: 0.39 gives 17
   * + round(-0.1) = 17, that is 0.4, and 0.95 gives 23 + round(-0.05) = 23, that is 1.0.
   */
  private int trigExp1(double x_g) {
    if (x_g <= 0.380) return IntX.round((x_g - 0.060)/0.020);
    if (x_g <= 0.900) return 17 + IntX.round((x_g - 0.400)/0.100);
    return 23 + IntX.round((x_g - 1.0)/1.0);
  }

  /**
   * Every register read uses MEMREAD as the command byte.
   */
  private int query(int address) throws SerialControlException {
    return query(MEMREAD, address);
  }

  // xmt a query and wait for the response...
  private int query(int cmd, int address) throws SerialControlException {
    int ploffs = 0;
    byte[] payload = new byte[ploffs +4];
    payload[ploffs++] = (byte)cmd;
    payload[ploffs++] = (byte)address;
    payload[ploffs++] = (byte)0xff;
    payload[ploffs++] = (byte)0xff;

    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(payload);
    logXmt(payload);
    int ready = -1;
    long now = System.currentTimeMillis();

    // response must be ready in time or we throw a packet failure
    while (now + state.timeout > System.currentTimeMillis()) {
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      ready = rs232.rcvHasData();

      if (ready >= 4) break;
      rs232.sleep(System.currentTimeMillis() - now < 100 ? 10 : 25);

      if (pan_status != null) pan_status.tickle();
    }

    rs232.rcvMergeElements();
    ready = rs232.rcvQueueSize();
    if (ready == 0)
      throw new SerialControlException(-20,
	errorMessage(SerialControlException.mesgNoResponse, payload));

    byte[] resp = rs232.rcvQueueElementAt(0);
    logRcv(resp);

    // A reply must be four bytes. With MEMREAD it must also start with ACK, and it must echo the
    // address; with command 0xFF its first byte must be 0xFF as well.
    if (resp.length != 4)
      throw new SerialControlException(-15,
	errorMessage(SerialControlException.mesgBadResponse, payload, resp));
    else if (cmd == MEMREAD && resp[0] != ACK)
      throw new SerialControlException(-8,
	errorMessage(SerialControlException.mesgNackBadUse, payload, resp));
    else if ((resp[1] & 0xff) != (address & 0xff) || cmd == 0xff && (resp[0] & 0xff) != 0xff)
      throw new SerialControlException(-15,
	errorMessage(SerialControlException.mesgBadResponse, payload, resp));

    // resp[3] is a signed byte, so the shift sign-extends: low 0x05 with high 0xFF gives
    // 0xFFFFFF05, which is -251. That is why callers narrow the result with (byte) or & 0xFF.
    int result = resp[2] & 0xFF;
    result |= resp[3] << 8;

    return result;
  }

  /**
   * Widget events first copy widget values into the state through the one-argument getMuiInput
   * with the source, then go on to the superclass's muiAction1.
   */
  public void muiAction(Object source, Object event, Object obj) {
    if (source instanceof MuiInput)
      getMuiInput(source);

    super.muiAction1(source, event);
  }

  /**
   * An equal state returns before copy and setCameraState run; otherwise the argument's values are
   * copied into the held state object, which is then passed to setCameraState.
   */
  public void setState(ToshibaIKTU51State st_state) {
    if (state.equals(st_state)) return;

    st_state.copy(st_state, state);    
    super.setCameraState(state);
  }

  /**
   * Returns a clone rather than the held state object.
   */
  public ToshibaIKTU51State getState() {
    return (ToshibaIKTU51State)state.clone();
  }
}
