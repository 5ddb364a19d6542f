/*
 * Builds the settings panel for one serial-controlled color camera and moves its settings between
 * on-screen inputs, a shared JaiCVL107State object and the camera. The constructor binds each
 * input to a value seeded from the state, copies them back with getMuiInput, and lays them out as
 * tabbed cards, an exposure flip panel and a status box. setStateConstraints couples the gang and
 * per-channel exposures and the trigger mode and origin, and setMuiDisable enables inputs from the
 * channel status and those settings. camDownloadState turns query replies into state units, and
 * camUploadState sends only the groups that changed since the prior state. camCommand starts
 * camera routines and polls a status query until a final code arrives or time runs out.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;

/**
 * Fills the base-class button arrays btn_camCommand, btn_loadEeprom, btn_saveEeprom and
 * btn_camPresets; the number given to each button matches the number that camCommand, camEeprom or
 * camPreset handles below.
 */
class JaiCVL107Control
  extends JaiClass0Control
{
  /**
   * Tabbed container for the setting panels; its current card name decides whether the exposure
   * flip is shown, and harvestCameraSettings walks its cards by index.
   */
  MuiCard card;
  /**
   * Two-faced panel: an empty panel for false and the boxed exposure panel for true, so exposure
   * controls sit below every card except "Port".
   */
  MuiFlip flp_panexp;

  MuiListInput lst_bits;
  MuiListInput lst_binning;
  MuiListInput lst_testpattern;
  MuiListInput lst_triggerMode;
  MuiListInput lst_triggerOrigin;
  MuiListInput lst_triggerInput;
  MuiListInput lst_triggerPolarity;
  MuiListInput lst_whitebalance;
  MuiListInput lst_shadingCorrection;
  MuiListInput lst_gainCorrection;
  MuiListInput lst_blackCorrection;

  MuiNumInput ni_gainall;
  MuiNumInput ni_gainred;
  MuiNumInput ni_gainblu;
  MuiNumInput ni_blackall;
  MuiNumInput ni_blackred;
  MuiNumInput ni_blackblu;
  MuiNumInput ni_linerate;
  /**
   * Slots 0, 1 and 2 hold red, green and blue, following the rgb label array in the constructor;
   * the knee arrays use the same order.
   */
  MuiNumInput[] ni_exprgb = new MuiNumInput[3];
  MuiNumInput ni_expgang;
  MuiOnInput on_knee;
  MuiNumInput[] ni_kneeslope = new MuiNumInput[3];
  MuiNumInput[] ni_kneepoint = new MuiNumInput[3];
  MuiNumInput ni_autoLinerateRef;
  String cameraModel;
  String options;

  /**
   * Indexed directly by the status code returned for AHRS or AWRS (0 to 4); slot 4 is also posted
   * when the local polling time runs out.
   */
  String[] mesgAWB = new String[5];
  /**
   * Indexed by the status code of SDS, PGS or PBS; unlike mesgAWB, code 0 here means still running
   * and 1 means OK, and slot 2 also covers a local timeout.
   */
  String[] mesgPROC = new String[3];

/**
 * Each input gets its own RefIntVar or RefDblVar seeded from the state, so the inputs hold working
 * copies until getMuiInput writes them back into the state.
 */
public JaiCVL107Control(MuiInputee inputee, JaiCVL107State state, SerialControlParms parms,
  String portName, String cameraModel, SerialControl control, String options, int style)
{
  super(inputee,state,parms,portName,cameraModel,control,options,style);

  // fs supplies the phrases for labels, tips and status messages; each tip joins the control text
  // and the source text with two spaces.
  MoiFrases fs = new MoiFrases(getClass());
  String mesgStatus = "Status, as reported by the camera.";
  String mesgSource = "See the Jai camera's manual for more information.";
  String mesgCONTROL = "Adjustment of the camera's operating mode.";

  lst_bits = new MuiListInput(this,
    new RefIntVar(state.bits),fs,"Output Bits",
    MuiStyle.intWidth,true,0);
  // List values are the bit counts themselves; camUploadState sends BA 0 for 24 and BA 1 for any
  // other value, and camDownloadState maps BA 0 back to 24 and anything else to 30.
  lst_bits.addItem(fs,"24 Bits",24);
  lst_bits.addItem(fs,"30 Bits",30);
  lst_bits.fixVar();
  lst_bits.setTip(fs,mesgCONTROL+"  "+mesgSource);

  lst_binning = new MuiListInput(this,
    new RefIntVar(state.binning),fs,"Binning",
    MuiStyle.intWidth,true,0);
  // Each value packs 1<<8 with a second factor: "1 × 1" is 1+256 = 257 and "1 × 2" is 2+256 = 258;
  // only 257 uploads as BI 0, and any BI reply other than 0 downloads as 258.
  lst_binning.addItem(fs,"1 \u00D7 1",1+(1<<8));
  lst_binning.addItem(fs,"1 \u00D7 2",2+(1<<8));
  lst_binning.fixVar();
  lst_binning.setTip(fs,mesgCONTROL+"  "+mesgSource);

  lst_testpattern = new MuiListInput(this,
    new RefIntVar(state.testpattern),fs,"Test Pattern",
    MuiStyle.intWidth,true,0);
  lst_testpattern.addItem(fs,"Off",0);
  lst_testpattern.addItem(fs,"Color Bar",1);
  lst_testpattern.addItem(fs,"Gray Pattern 1",2);
  lst_testpattern.addItem(fs,"Gray Pattern 2",3);
  lst_testpattern.addItem(fs,"White",4);
  lst_testpattern.fixVar();
  lst_testpattern.setTip(fs,mesgCONTROL+"  "+mesgSource);

  lst_triggerMode = new MuiListInput(this,
    new RefIntVar(state.triggerMode),fs,"Trigger Mode",
    MuiStyle.intWidth,true,0);
  // Trigger modes are stored as char codes in an int; 'n', 's' and 'w' become TR 0, 1 and 2 on
  // upload and download.
  lst_triggerMode.addItem(fs,"No Shutter",'n');
  lst_triggerMode.addItem(fs,"Shutter Select",'s');
  lst_triggerMode.addItem(fs,"Pulse Width",'w');
  lst_triggerMode.fixVar();
  lst_triggerMode.setTip(fs,mesgCONTROL+"  "+mesgSource);

  lst_triggerOrigin = new MuiListInput(this,
    new RefIntVar(state.triggerOrigin),fs,"Trigger Origin",
    MuiStyle.intWidth,true,0);
  // 'i' pairs with TG 0 and 'x' with TG 1; setStateConstraints ties this choice to the trigger
  // mode.
  lst_triggerOrigin.addItem(fs,"Internal Clock",'i');
  lst_triggerOrigin.addItem(fs,"External",'x');
  lst_triggerOrigin.fixVar();
  lst_triggerOrigin.setTip(fs,mesgCONTROL+"  "+mesgSource);

  lst_triggerInput = new MuiListInput(this,
    new RefIntVar(state.triggerInput),fs,"Trigger Input",
    MuiStyle.intWidth,true,0);
  // Upload sends TI 0 only for 'L'; download reads TI 0 as 'L' and any other reply as 'H'.
  lst_triggerInput.addItem(fs,"Hirose",'H');
  lst_triggerInput.addItem(fs,"Camera Link",'L');
  lst_triggerInput.fixVar();
  lst_triggerInput.setTip(fs,mesgCONTROL+"  "+mesgSource);

  lst_triggerPolarity = new MuiListInput(this,
    new RefIntVar(state.triggerPolarity),fs,"Trigger Polarity",
    MuiStyle.intWidth,true,0);
  // 'N' pairs with TP 0; any other value uploads as TP 1, and any nonzero TP reply reads back as
  // 'P'.
  lst_triggerPolarity.addItem(fs,"Positive",'P');
  lst_triggerPolarity.addItem(fs,"Negative",'N');
  lst_triggerPolarity.fixVar();
  lst_triggerPolarity.setTip(fs,mesgCONTROL+"  "+mesgSource);

  // Gains are whole numbers with step 1: master from -132 to 429, red and blue from -231 to 231,
  // sent unchanged as GA, GAR and GAB.
  ni_gainall = new MuiNumInput(this,
    fs,"Master Gain",null,
    new RefIntVar(state.gainall),
    new MoiConstraintLong(-132,429),new MoiStrLong(10),new MoiIncDecLong(1L),
    MuiStyle.intWidth,
    -732889088);
  ni_gainred = new MuiNumInput(this,
    fs,"Red Gain",null,
    new RefIntVar(state.gainred),
    new MoiConstraintLong(-231,231),new MoiStrLong(10),new MoiIncDecLong(1L),
    MuiStyle.intWidth,
    -1069481984);
  ni_gainblu = new MuiNumInput(this,
    fs,"Blue Gain",null,
    new RefIntVar(state.gainblu),
    new MoiConstraintLong(-231,231),new MoiStrLong(10),new MoiIncDecLong(1L),
    MuiStyle.intWidth,
    -1069481984);
  ni_gainall.setTip(fs,mesgCONTROL+"  "+mesgSource);
  ni_gainred.setTip(fs,mesgCONTROL+"  "+mesgSource);
  ni_gainblu.setTip(fs,mesgCONTROL+"  "+mesgSource);

  // Black levels use the same scheme: master from 0 to 127, red and blue from -64 to 63, sent as
  // BL, BLR and BLB.
  ni_blackall = new MuiNumInput(this,
    fs,"Master Black Level",null,
    new RefIntVar(state.blackall),
    new MoiConstraintLong(0,127),new MoiStrLong(10),new MoiIncDecLong(1L),
    MuiStyle.intWidth,
    -732889088);
  ni_blackred = new MuiNumInput(this,
    fs,"Red Black Level",null,
    new RefIntVar(state.blackred),
    new MoiConstraintLong(-64,63),new MoiStrLong(10),new MoiIncDecLong(1L),
    MuiStyle.intWidth,
    -1069481984);
  ni_blackblu = new MuiNumInput(this,
    fs,"Blue Black Level",null,
    new RefIntVar(state.blackblu),
    new MoiConstraintLong(-64,63),new MoiStrLong(10),new MoiIncDecLong(1L),
    MuiStyle.intWidth,
    -1069481984);
  ni_blackall.setTip(fs,mesgCONTROL+"  "+mesgSource);
  ni_blackred.setTip(fs,mesgCONTROL+"  "+mesgSource);
  ni_blackblu.setTip(fs,mesgCONTROL+"  "+mesgSource);

  // Line rate is kept in seconds; the bounds 0.0021 s and 2.1504 s equal 84 and 86016 in the 25 µs
  // steps used by the LR command.
  ni_linerate = new MuiNumInput(this,
    fs,"Line Rate",null,
    new RefDblVar(state.linerate),
    new MoiConstraintDblTime(0.0021,2.1504),
        new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2),
    new MoiIncDecDbl(1.0),
    MuiStyle.intWidth,
    -732889088);
  ni_linerate.fixVar();
  ni_linerate.setTip(fs,mesgCONTROL+"  "+mesgSource);

  String[] rgb = { "Red", "Green", "Blue", };
  for (int irgb=0; irgb<3; irgb++)
  {
    // Exposures are in seconds; 2.0e-6 s uploads as 2 and 2.1504 s as 2150400 through the
    // microsecond conversion in camUploadState.
    ni_exprgb[irgb] = new MuiNumInput(this,
      fs,rgb[irgb]+" Exposure",null,
      new RefDblVar(state.exprgb[irgb]),
      new MoiConstraintDbl(2.0e-6,2.1504),
      new MoiStrDbl(102,3,MuiStyle.intWidth),
      new MoiIncDecDbl(1.0),
      MuiStyle.intWidth,
      -1069481984);
    ni_exprgb[irgb].setTip(fs,mesgCONTROL+"  "+mesgSource);
  }

  // Same range as the channel exposures; these bounds match those passed to
  // DoubleX.setGangValuesAsMin, so they must change together.
  ni_expgang = new MuiNumInput(this,
    fs,"Exposure",null,
    new RefDblVar(state.expgang),
    new MoiConstraintDbl(2.0e-6,2.1504),
    new MoiStrDbl(102,3,MuiStyle.intWidth),
    new MoiIncDecDbl(1.0),
    MuiStyle.intWidth,
    -732889088);
  ni_expgang.setTip(fs,mesgCONTROL+"  "+mesgSource);

  // Preset button 0 leads to camPreset, which sends LD 0 before the base preset handling.
  btn_camPresets[0] = new CamPresetsButton(0,this,fs,
    "Load Factory Defaults",
    0,64);
  btn_camPresets[0].setTip(fs,mesgCONTROL+"  "+mesgSource);

  // Buttons 0 and 1 become data areas 1 and 2 on the wire, because camEeprom sends the area number
  // plus one.
  btn_loadEeprom[0] = new CamLoadEepromButton(0,this,fs,
    "Load Data Area 1",0,64);
  btn_loadEeprom[1] = new CamLoadEepromButton(1,this,fs,
    "Load Data Area 2",0,64);
  btn_saveEeprom[0] = new CamSaveEepromButton(0,this,fs,
    "Save Data Area 1",0,64);
  btn_saveEeprom[1] = new CamSaveEepromButton(1,this,fs,
    "Save Data Area 2",0,64);
  btn_loadEeprom[0].setTip(fs,mesgCONTROL+"  "+mesgSource);
  btn_loadEeprom[1].setTip(fs,mesgCONTROL+"  "+mesgSource);
  btn_saveEeprom[0].setTip(fs,mesgCONTROL+"  "+mesgSource);
  btn_saveEeprom[1].setTip(fs,mesgCONTROL+"  "+mesgSource);
  // Bound to a standalone RefIntVar(0) rather than the state, so the unlock is never part of the
  // camera settings; harvestCameraSettings also leaves it out of snapshots.
  on_saveEepromEnable = new MuiOnInput(this,
    new RefIntVar(0),-1,1,
    fs,"Unlock Saves",true,true,48);
  on_saveEepromEnable.setTip(fs,
    "A write-protect for the Save Data Area buttons, preventing"+
    	" unintentional modification of previously saved settings.");
  // The knee slope and point inputs are active only while state.knee is 1, as set in
  // setMuiDisable.
  on_knee = new MuiOnInput(this,
    new RefIntVar(state.knee),-1,1,fs,"Knee Function",true,true,48);
  on_knee.setTip(fs,mesgCONTROL+"  "+mesgSource);
  for (int irgb = 0; irgb<3; irgb++)
  {
    // Slopes range from -0x2000 to 0x1fff (-8192 to 8191) and points from 0 to 0x3ff (0 to 1023),
    // sent as KSR/KSG/KSB and KPR/KPG/KPB.
    ni_kneeslope[irgb] = new MuiNumInput(this,
      fs,rgb[irgb]+" Knee Slope",null,
      new RefIntVar(state.kneeslope[irgb]),
      new MoiConstraintLong(-0x2000,0x1fff),new MoiStrLong(10),new MoiIncDecLong(1L),
      MuiStyle.intWidth,
      -1069481984);
    ni_kneepoint[irgb] = new MuiNumInput(this,
      fs,rgb[irgb]+" Knee Point",null,
      new RefIntVar(state.kneepoint[irgb]),
      new MoiConstraintLong(0,0x3ff),new MoiStrLong(10),new MoiIncDecLong(1L),
      MuiStyle.intWidth,
      -1069481984);
    ni_kneepoint[irgb].setTip(fs,mesgCONTROL+"  "+mesgSource);
    ni_kneeslope[irgb].setTip(fs,mesgCONTROL+"  "+mesgSource);
  }
  // Range 0 to 1023, sent as AL; active only while the trigger origin is internal ('i').
  ni_autoLinerateRef = new MuiNumInput(this,
    fs,"Auto Line Rate Ref. Level",null,
    new RefIntVar(state.autoLinerateRef),
    new MoiConstraintLong(0,0x3ff),new MoiStrLong(10),new MoiIncDecLong(1L),
    MuiStyle.intWidth,
    -1069481952);

  // Note: the button order must match the command numbers handled
  // in camCommand().
  btn_camCommand[0] = new CamCommandButton(0,this,fs,
    "Auto Black Line Rate Set",0,
    32832);
  // Commands 1 and 2 start the two white-balance routines (AH and AW) and poll AHRS or AWRS for
  // their result.
  btn_camCommand[1] = new CamCommandButton(1,this,fs,
    "Auto White Balance Shutter",0,
    32832);
  btn_camCommand[2] = new CamCommandButton(2,this,fs,
    "Auto White Balance Gain",0,
    32832);
  btn_camCommand[3] = new CamCommandButton(3,this,fs,
    "Run Flat Shading Correction",0,
    32832);
  // Commands 3 and 4 both send SDR; camCommand tells them apart by the argument, 0 for flat and 1
  // for color shading.
  btn_camCommand[4] = new CamCommandButton(4,this,fs,
    "Run Color Shading Correction",0,
    32832);
  btn_camCommand[5] = new CamCommandButton(5,this,fs,
    "Run Gain Correction",0,
    32832);
  btn_camCommand[6] = new CamCommandButton(6,this,fs,
    "Run Black Level Correction",0,
    32832);
  btn_camCommand[0].setTip(fs,mesgCONTROL+"  "+mesgSource);
  btn_camCommand[1].setTip(fs,mesgCONTROL+"  "+mesgSource);
  btn_camCommand[2].setTip(fs,mesgCONTROL+"  "+mesgSource);
  btn_camCommand[3].setTip(fs,mesgCONTROL+"  "+mesgSource);
  btn_camCommand[4].setTip(fs,mesgCONTROL+"  "+mesgSource);
  btn_camCommand[5].setTip(fs,mesgCONTROL+"  "+mesgSource);
  btn_camCommand[6].setTip(fs,mesgCONTROL+"  "+mesgSource);
  // Entries are stored in status-code order, so the reply from camCommand's poll can index them
  // directly.
  mesgAWB[0] = fs.xyz("Auto white balance: OK.","camera status");
  mesgAWB[1] = fs.xyz("Auto white balance: Not finished yet.","camera status");
  mesgAWB[2] = fs.xyz("Auto white balance: Green image too bright.","camera status");
  mesgAWB[3] = fs.xyz("Auto white balance: Green image too dark.","camera status");
  mesgAWB[4] = fs.xyz("Auto white balance: Timeout error.","camera status");
  mesgPROC[0] = fs.xyz("Correction: Not finished yet.","camera status");
  mesgPROC[1] = fs.xyz("Correction: OK.","camera status");
  mesgPROC[2] = fs.xyz("Correction: Timeout error.","camera status");

  lst_whitebalance = new MuiListInput(this,
    new RefIntVar(state.whitebalance),fs,"White Balance",
    MuiStyle.intWidth,true,0);
  // Value 0 enables the white-balance gain button (command 2); values 1 to 3 are sent to the
  // camera unchanged as WB.
  lst_whitebalance.addItem(fs,"Manual/Button",0);
  lst_whitebalance.addItem(fs,"3900",1);
  lst_whitebalance.addItem(fs,"4600",2);
  lst_whitebalance.addItem(fs,"5600",3);
  lst_whitebalance.fixVar();
  lst_whitebalance.setTip(fs,mesgCONTROL+"  "+mesgSource);

  lst_shadingCorrection = new MuiListInput(this,
    new RefIntVar(state.shadingCorrection),fs,"Shading Corrections",
    MuiStyle.intWidth,true,0);
  // The three correction lists each send their value 0, 1 or 2 unchanged as SDC, PGC or PBC.
  lst_shadingCorrection.addItem(fs,"Off",0);
  lst_shadingCorrection.addItem(fs,"Factory Settings",1);
  lst_shadingCorrection.addItem(fs,"User Settings",2);
  lst_shadingCorrection.fixVar();
  lst_shadingCorrection.setTip(fs,mesgCONTROL+"  "+mesgSource);

  lst_gainCorrection = new MuiListInput(this,
    new RefIntVar(state.gainCorrection),fs,"Gain Corrections",
    MuiStyle.intWidth,true,0);
  lst_gainCorrection.addItem(fs,"Off",0);
  lst_gainCorrection.addItem(fs,"Factory Settings",1);
  lst_gainCorrection.addItem(fs,"User Settings",2);
  lst_gainCorrection.fixVar();
  lst_gainCorrection.setTip(fs,mesgCONTROL+"  "+mesgSource);

  lst_blackCorrection = new MuiListInput(this,
    new RefIntVar(state.blackCorrection),fs,"Black Level Corrections",
    MuiStyle.intWidth,true,0);
  lst_blackCorrection.addItem(fs,"Off",0);
  lst_blackCorrection.addItem(fs,"Factory Settings",1);
  lst_blackCorrection.addItem(fs,"User Settings",2);
  lst_blackCorrection.fixVar();
  lst_blackCorrection.setTip(fs,mesgCONTROL+"  "+mesgSource);

  // Runs only after every input exists, because getMuiInput reads every input as soon as lst_bits
  // is set; it copies the input values back into the state.
  getMuiInput(state,null);

  /* communication port
   */
  MuiPanel panComm = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(panComm,0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
  AwtX.gridBagAdd(panComm,0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode);
  AwtX.gridBagAdd(panComm,0,-1,1,1,GridBagConstraints.EAST,ni_timeout);
  AwtX.gridBagAdd(panComm,0,-1,1,1,GridBagConstraints.EAST,lst_logging,
    MuiStyle.getScaledVerticalInsets());
  AwtX.gridBagAdd(panComm,0,-1,1,1,GridBagConstraints.EAST,btn_exportCommands,
    MuiStyle.getScaledVerticalInsets(25));
  // Frase.roff wraps the hint to the width of a field 7/4 as wide as an integer field in the hint
  // font; each wrapped line becomes its own label.
  Frase[] as = Frase.roff(MuiStyle.hintFont(),
    MuiStyle.getFieldSize(MuiStyle.intWidth*7/4,MuiStyle.hintFont()).width,
    fs.fhint("Hint: Set camera's  HR/CL switch (Hirose RS-232 vs. Camera Link serial) appropriately!"));
  // Only the first hint line gets the vertical inset, so the following lines read as one block.
  for (int k=0; k<as.length; k++)
    AwtX.gridBagAdd(panComm,0,-1,1,1,GridBagConstraints.EAST,
      new MuiLabel(as[k],MuiStyle.hintFont()),
      (k==0)?MuiStyle.getScaledVerticalInsets():new Insets(0,0,0,0));

  /* gain and black level
   */
  MuiPanel panGain = new MuiPanel(new GridBagLayout());
  {
    AwtX.gridBagAdd(panGain,0,-1,1,1,GridBagConstraints.EAST,ni_gainall);
    // The scroll pot goes on the row under its number field and stretches horizontally; the master
    // black level and gang exposure use the same pairing.
    AwtX.gridBagAdd(panGain,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
      ni_gainall.getScrollPot(),new Insets(0,0,0,0));
    AwtX.gridBagAdd(panGain,0,-1,1,1,GridBagConstraints.EAST,ni_blackall);
    AwtX.gridBagAdd(panGain,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
      ni_blackall.getScrollPot(),new Insets(0,0,0,0));

    MuiPanel panGainBalance = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panGainBalance,0,-1,1,1,GridBagConstraints.EAST,ni_gainred);
    AwtX.gridBagAdd(panGainBalance,0,-1,1,1,GridBagConstraints.EAST,ni_gainblu);
    AwtX.gridBagAdd(panGainBalance,0,-1,1,1,GridBagConstraints.EAST,ni_blackred);
    AwtX.gridBagAdd(panGainBalance,0,-1,1,1,GridBagConstraints.EAST,ni_blackblu);
    AwtX.gridBagAdd(panGainBalance,0,-1,1,1,GridBagConstraints.EAST,lst_whitebalance,
      MuiStyle.getScaledVerticalInsets(25));
    AwtX.gridBagAdd(panGainBalance,0,-1,1,1,GridBagConstraints.EAST,btn_camCommand[2],
      MuiStyle.getScaledVerticalInsets(25));

    MuiPanel panKnee = new MuiPanel(new GridBagLayout());
    {
      AwtX.gridBagAdd(panKnee,0,-1,1,1,GridBagConstraints.EAST,on_knee);
      AwtX.gridBagAdd(panKnee,0,-1,1,1,GridBagConstraints.EAST,ni_kneeslope[0],
        MuiStyle.getScaledVerticalInsets(25));
      AwtX.gridBagAdd(panKnee,0,-1,1,1,GridBagConstraints.EAST,ni_kneeslope[1]);
      AwtX.gridBagAdd(panKnee,0,-1,1,1,GridBagConstraints.EAST,ni_kneeslope[2]);
      AwtX.gridBagAdd(panKnee,0,-1,1,1,GridBagConstraints.EAST,ni_kneepoint[0]);
      AwtX.gridBagAdd(panKnee,0,-1,1,1,GridBagConstraints.EAST,ni_kneepoint[1]);
      AwtX.gridBagAdd(panKnee,0,-1,1,1,GridBagConstraints.EAST,ni_kneepoint[2]);
    }

    // panExpose is not added as a card; it is placed in the flip panel so it shows below the
    // selected card.
    MuiPanel panExpose = new MuiPanel(new GridBagLayout());
    {
      AwtX.gridBagAdd(panExpose,0,-1,1,1,GridBagConstraints.EAST,ni_expgang);
      AwtX.gridBagAdd(panExpose,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
        ni_expgang.getScrollPot(),new Insets(0,0,0,0));
      AwtX.gridBagAdd(panExpose,0,-1,1,1,GridBagConstraints.EAST,ni_linerate);
    }

    MuiPanel panExpose2 = new MuiPanel(new GridBagLayout());
    {
      AwtX.gridBagAdd(panExpose2,0,-1,1,1,GridBagConstraints.EAST,ni_exprgb[0]);
      AwtX.gridBagAdd(panExpose2,0,-1,1,1,GridBagConstraints.EAST,ni_exprgb[1]);
      AwtX.gridBagAdd(panExpose2,0,-1,1,1,GridBagConstraints.EAST,ni_exprgb[2]);
      AwtX.gridBagAdd(panExpose2,0,-1,1,1,GridBagConstraints.EAST,btn_camCommand[1],
        MuiStyle.getScaledVerticalInsets(25));
    }

    MuiPanel panMode = new MuiPanel(new GridBagLayout());
    {
      AwtX.gridBagAdd(panMode,0,-1,1,1,GridBagConstraints.EAST,lst_triggerOrigin);
      AwtX.gridBagAdd(panMode,0,-1,1,1,GridBagConstraints.EAST,lst_triggerMode);
      AwtX.gridBagAdd(panMode,0,-1,1,1,GridBagConstraints.EAST,lst_triggerInput);
      AwtX.gridBagAdd(panMode,0,-1,1,1,GridBagConstraints.EAST,lst_triggerPolarity);
      AwtX.gridBagAdd(panMode,0,-1,1,1,GridBagConstraints.EAST,ni_autoLinerateRef,
        MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(panMode,0,-1,1,1,GridBagConstraints.EAST,btn_camCommand[0],
        MuiStyle.getScaledVerticalInsets(25));
    }

    MuiPanel panOutput = new MuiPanel(new GridBagLayout());
    {
      AwtX.gridBagAdd(panOutput,0,-1,1,1,GridBagConstraints.EAST,lst_bits);
      AwtX.gridBagAdd(panOutput,0,-1,1,1,GridBagConstraints.EAST,lst_binning);
      AwtX.gridBagAdd(panOutput,0,-1,1,1,GridBagConstraints.EAST,lst_testpattern);
    }

    MuiPanel panProc = new MuiPanel(new GridBagLayout());
    {
      AwtX.gridBagAdd(panProc,0,-1,1,1,GridBagConstraints.EAST,lst_shadingCorrection);
      AwtX.gridBagAdd(panProc,0,-1,1,1,GridBagConstraints.EAST,lst_gainCorrection);
      AwtX.gridBagAdd(panProc,0,-1,1,1,GridBagConstraints.EAST,lst_blackCorrection);

      AwtX.gridBagAdd(panProc,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camCommand[3],
        MuiStyle.getScaledVerticalInsets(25));
      AwtX.gridBagAdd(panProc,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camCommand[4]);
      AwtX.gridBagAdd(panProc,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camCommand[5]);
      AwtX.gridBagAdd(panProc,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camCommand[6]);
    }

      // miscellaneous--firmware, additional buttons
      //
    MuiPanel panMisc = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panMisc,0,-1,1,1,GridBagConstraints.EAST,txt_firmware);
    AwtX.gridBagAdd(panMisc,0,-1,1,1,GridBagConstraints.EAST,txt_camera);
    AwtX.gridBagAdd(panMisc,0,-1,1,1,GridBagConstraints.EAST,txt_model);
    AwtX.gridBagAdd(panMisc,0,-1,1,1,GridBagConstraints.EAST,txt_user);
    AwtX.gridBagAdd(panMisc,0,-1,1,1,GridBagConstraints.EAST,txt_fpga);

    AwtX.gridBagAdd(panMisc,0,-1,1,1,GridBagConstraints.EAST,btn_camPresets[0],
      MuiStyle.getScaledVerticalInsets(25));
    // The save and load buttons come from the base class and are added only when it created them.
    if (btn_save!=null) AwtX.gridBagAdd(panMisc,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_save);
    if (btn_load!=null) AwtX.gridBagAdd(panMisc,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_load);

      // EEPROM
      //
    MuiPanel panEEPROM = new MuiPanel(new GridBagLayout());
    // Load buttons go in column 2 and save buttons in column 0, each two columns wide; the unlock
    // switch spans all four and sits on the left.
    AwtX.gridBagAdd(panEEPROM,2,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,
      btn_loadEeprom[0],MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(panEEPROM,2,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,btn_loadEeprom[1]);
    AwtX.gridBagAdd(panEEPROM,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,
      btn_saveEeprom[0],MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(panEEPROM,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,btn_saveEeprom[1]);
    AwtX.gridBagAdd(panEEPROM,0,-1,4,1,GridBagConstraints.WEST,GridBagConstraints.NONE,on_saveEepromEnable);

    // Cards are added in display order; harvestCameraSettings reads them by index starting at 1.
    card = new MuiCard(this,589824);
    card.addCard(fs,"Port","CamPort",  panComm,"Communication");
    card.addCard(fs,"Gain","CamGain",   panGain,"Gain & Black");
    card.addCard(fs,"Gain2","CamGain2",   panGainBalance,"Gain & Black Balance");
    card.addCard(fs,"Mode","CamMode",   panMode,"Mode & Timing");
    card.addCard(fs,"Exp2","CamExp2",   panExpose2,"Exposure Balance");
    card.addCard(fs,"Knee","CamKnee",   panKnee,"Gain Knee");
    card.addCard(fs,"Output","CamOutput", panOutput,"Output");
    card.addCard(fs,"EEPROM","CamEEPROM", panEEPROM,"EEPROM");
    card.addCard(fs,"Proc.","CamProc",   panProc,"Corrections");
    card.addCard(fs,"Misc","CamMisc",   panMisc,"Miscellaneous");

    /* Flip
     */
    flp_panexp = new MuiFlip();
    // Face false is an empty panel so that hiding the exposure box leaves a blank area.
    flp_panexp.addFlip(false,new MuiPanel());
    flp_panexp.addFlip(true,new MuiBox1(fs,"Exposure",panExpose,
        3407872,0.5));
  }

  /* Lay out panels
   */
  swingSetLayout(new BorderLayout());
  swingAdd(BorderLayout.NORTH,card);
  swingAdd(BorderLayout.CENTER,flp_panexp);

  // status panel
  //
  swingAdd(BorderLayout.SOUTH,new MuiBox1(pan_status,3407872));

  // Callers that set the NOSHOWANDTELL bit in style must call showAndTell themselves.
  if ((style&NOSHOWANDTELL)==0) showAndTell();
}

/**
 * Refreshes enablement, opens the serial port, and when the channel is usable while "Port" is
 * still showing, moves to the "Gain" card and shows the exposure box; an IllegalArgumentException
 * from the card lookup is ignored and the view stays as it was.
 */
public void showAndTell()
{
  setMuiDisable(state);
  rs232open(true);
  try
  {
    if (isChannelOpenOrOffline() &&
        card.getCurrentCardName().equals("Port"))
    {
      card.setCard("Gain");
      flp_panexp.setFlip(true);
    }
  }
  catch (IllegalArgumentException e)
  {
  	
  }
}

/** Take a snapshot of some NON-TRANSIENT settings.
 */
protected void harvestCameraSettings(final RefString desc, Object[] vars)
{
  // Keeping the unlock switch out of the snapshot means restoring a snapshot never re-enables
  // EEPROM saves.
  Component[] excluded = new Component[]	// excluded from the snapshot
  {
  	on_saveEepromEnable,
  };

  // The flip panel is snapped first because the exposure box lives outside the cards.
  snapSettings(desc,vars,flp_panexp,excluded);
  // Starts at card index 1, so index 0 is not snapped; the loop ends at the first index for which
  // getCardComponent throws IllegalArgumentException.
  for (int icard=1; true; icard++)
  {
    try
		{
      snapSettings(desc,vars,card.getCardComponent(icard),excluded);
		}
    catch (IllegalArgumentException e)
		{
			break;
		}
  }
}

/**
 * Adds no model-specific limits; the cast makes a state of another type fail with
 * ClassCastException before delegating.
 */
protected void setMuiConstraints(Object var, CameraState cs)
{
  JaiCVL107State state = (JaiCVL107State) cs;

  super.setMuiConstraints(var,state);
}

/** Keeps exposure gang values and trigger settings consistent.
 */
protected void setStateConstraints(Object var, CameraState cs)
{
  JaiCVL107State state = (JaiCVL107State) cs;

  // When the gang input changed, passes true to setGangValuesAsMin along with the same 2 µs to
  // 2.1504 s bounds used by the inputs.
  if (var==ni_expgang && var!=null)
  {
    state.expgang = DoubleX.setGangValuesAsMin(state.expgang,
      state.exprgb,2.0e-6,2.1504,true);
  }
  // When a channel changed, or on a full pass with var null, passes false so the gang value is
  // derived from the channel exposures.
  if (var==ni_exprgb[0] || var==ni_exprgb[1] || var==ni_exprgb[2] || var==null)
  {
    state.expgang = DoubleX.setGangValuesAsMin(state.expgang,
      state.exprgb,2.0e-6,2.1504,false);
  }
  // Mode rules run before origin rules, so on a full pass mode 's' sets origin 'i', and the origin
  // rule then keeps 's' because it only overrides modes other than 's'.
  if (var==lst_triggerMode || var==null)
  {
    if (state.triggerMode=='s')
      state.triggerOrigin = 'i';
    if (state.triggerMode=='w')
      state.triggerOrigin = 'x';
  }
  // Example: mode 'n' with origin 'x' is left alone by the mode rule, then the origin rule turns
  // it into 'w'; choosing origin 'i' while in 'w' falls back to 'n'.
  if (var==lst_triggerOrigin || var==null)
  {
    if (state.triggerOrigin=='i' && state.triggerMode!='s')
      state.triggerMode = 'n';
    if (state.triggerOrigin=='x')
      state.triggerMode = 'w';
  }
  super.setStateConstraints(var,state);
}

protected void camPreset(final OutputStream os, final CameraState cs,
  final int set)
  throws SerialControlException
{
  // Sends LD 0 before the base preset; camEeprom uses LD 1 and 2 for the data areas.
  JaiCVL107State state = (JaiCVL107State) cs;

    // load factory defaults
  xmt(os,"LD",0);
  super.camPreset(os,state,set);
}

/** Enable or disable MUI components as appropriate.
 */
protected void setMuiDisable(CameraState cs)
{
  JaiCVL107State state = (JaiCVL107State) cs;
  // Offline counts as open here, so inputs stay editable without a live camera.
  final boolean channelOpen = isChannelOpenOrOffline();
  final boolean channelRealOpen = isChannelOpen();

  // Skips the model-specific part while the inputs are not built yet; the base class is still
  // updated.
  if (lst_bits!=null)
  {
      // inputs are usable only while the channel is open or offline
    lst_bits.setActive(channelOpen,0);
    lst_binning.setActive(channelOpen,0);
    lst_testpattern.setActive(channelOpen,0);
    lst_whitebalance.setActive(channelOpen,0);
    lst_triggerMode.setActive(channelOpen,0);
    lst_triggerInput.setActive(channelOpen,0);
    lst_triggerOrigin.setActive(channelOpen,0);
    lst_triggerPolarity.setActive(channelOpen,0);

    // Line rate, its auto reference level and the auto line-rate button (command 0) apply only
    // with the internal clock origin ('i').
    ni_autoLinerateRef.setActive(channelOpen && state.triggerOrigin=='i',0);
    ni_gainall.setActive(channelOpen,0);
    ni_gainred.setActive(channelOpen,0);
    ni_gainblu.setActive(channelOpen,0);
    ni_blackall.setActive(channelOpen,0);
    ni_blackred.setActive(channelOpen,0);
    ni_blackblu.setActive(channelOpen,0);
    ni_linerate.setActive(channelOpen && state.triggerOrigin=='i',0);
    // Gang and channel exposures and the white-balance shutter button (command 1) are usable only
    // in shutter-select mode ('s').
    ni_expgang.setActive(channelOpen
      && state.triggerMode=='s',0);
    ni_exprgb[0].setActive(channelOpen
      && state.triggerMode=='s',0);
    ni_exprgb[1].setActive(channelOpen
      && state.triggerMode=='s',0);
    ni_exprgb[2].setActive(channelOpen
      && state.triggerMode=='s',0);

    on_knee.setActive(channelOpen,0);
    // Knee slopes and points follow the knee switch and are active only when state.knee is 1.
    ni_kneeslope[0].setActive(channelOpen && state.knee==1,0);
    ni_kneeslope[1].setActive(channelOpen && state.knee==1,0);
    ni_kneeslope[2].setActive(channelOpen && state.knee==1,0);
    ni_kneepoint[0].setActive(channelOpen && state.knee==1,0);
    ni_kneepoint[1].setActive(channelOpen && state.knee==1,0);
    ni_kneepoint[2].setActive(channelOpen && state.knee==1,0);

    btn_camCommand[0].setActive(channelOpen && state.triggerOrigin=='i',0);
    btn_camCommand[1].setActive(channelOpen
      && state.triggerMode=='s',0);
    // The white-balance gain button is usable only when the white-balance list is on Manual/Button
    // (0).
    btn_camCommand[2].setActive(channelOpen && state.whitebalance==0,0);
    btn_camCommand[3].setActive(channelOpen,0);
    btn_camCommand[4].setActive(channelOpen,0);
    btn_camCommand[5].setActive(channelOpen,0);
    btn_camCommand[6].setActive(channelOpen,0);
    lst_shadingCorrection.setActive(channelOpen,0);
    lst_gainCorrection.setActive(channelOpen,0);
    lst_blackCorrection.setActive(channelOpen,0);
    
    try
    {
      // The exposure box is shown on every card except "Port"; an IllegalArgumentException from
      // the card lookup leaves the flip unchanged.
      flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
    }
    catch (IllegalArgumentException e)
    {
    	
    }
  }
  super.setMuiDisable(state);
}

/** Set state data from inputs.
 * Note: keep this in sync with setMuiInput().
 */
protected void getMuiInput(CameraState cs, Object var)
{
  // List and switch values are read directly, while number inputs are cast to RefInt or RefDbl to
  // match the variable type bound in the constructor; a mismatch throws ClassCastException.
  JaiCVL107State state = (JaiCVL107State) cs;

  if (lst_bits!=null)
  {
    state.bits = lst_bits.getTheVar().get();
    state.binning = lst_binning.getTheVar().get();
    state.testpattern = lst_testpattern.getTheVar().get();
    state.whitebalance = lst_whitebalance.getTheVar().get();

    state.triggerMode = lst_triggerMode.getTheVar().get();
    state.triggerInput = lst_triggerInput.getTheVar().get();
    state.triggerOrigin = lst_triggerOrigin.getTheVar().get();
    state.triggerPolarity = lst_triggerPolarity.getTheVar().get();

    state.shadingCorrection = lst_shadingCorrection.getTheVar().get();
    state.gainCorrection = lst_gainCorrection.getTheVar().get();
    state.blackCorrection = lst_blackCorrection.getTheVar().get();

    state.knee = on_knee.getTheVar().get();
    state.autoLinerateRef = ((RefInt) ni_autoLinerateRef.getTheVar()).get();
    state.gainall = ((RefInt) ni_gainall.getTheVar()).get();
    state.gainred = ((RefInt) ni_gainred.getTheVar()).get();
    state.gainblu = ((RefInt) ni_gainblu.getTheVar()).get();
    state.blackall = ((RefInt) ni_blackall.getTheVar()).get();
    state.blackred = ((RefInt) ni_blackred.getTheVar()).get();
    state.blackblu = ((RefInt) ni_blackblu.getTheVar()).get();
    state.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
    state.expgang = ((RefDbl) ni_expgang.getTheVar()).get();
    state.exprgb[0] = ((RefDbl) ni_exprgb[0].getTheVar()).get();
    state.exprgb[1] = ((RefDbl) ni_exprgb[1].getTheVar()).get();
    state.exprgb[2] = ((RefDbl) ni_exprgb[2].getTheVar()).get();
    state.kneeslope[0] = ((RefInt) ni_kneeslope[0].getTheVar()).get();
    state.kneeslope[1] = ((RefInt) ni_kneeslope[1].getTheVar()).get();
    state.kneeslope[2] = ((RefInt) ni_kneeslope[2].getTheVar()).get();
    state.kneepoint[0] = ((RefInt) ni_kneepoint[0].getTheVar()).get();
    state.kneepoint[1] = ((RefInt) ni_kneepoint[1].getTheVar()).get();
    state.kneepoint[2] = ((RefInt) ni_kneepoint[2].getTheVar()).get();
  }
  super.getMuiInput(state,var);
}

/** Set MUI input from state.
 * Note: keep this in sync with getMuiInput().
 */
protected void setMuiInput(CameraState cs)
{
  // Pushes state into the inputs in the same field order as getMuiInput reads them, so a missing
  // line in either method shows up when the two are compared.
  JaiCVL107State state = (JaiCVL107State) cs;

  if (lst_bits!=null)
  {
    lst_bits.updateVar(state.bits);
    lst_binning.updateVar(state.binning);
    lst_testpattern.updateVar(state.testpattern);
    lst_whitebalance.updateVar(state.whitebalance);

    lst_triggerMode.updateVar(state.triggerMode);
    lst_triggerInput.updateVar(state.triggerInput);
    lst_triggerOrigin.updateVar(state.triggerOrigin);
    lst_triggerPolarity.updateVar(state.triggerPolarity);

    ni_autoLinerateRef.updateVar(state.autoLinerateRef);
    ni_gainall.updateVar(state.gainall);
    ni_gainred.updateVar(state.gainred);
    ni_gainblu.updateVar(state.gainblu);
    ni_blackall.updateVar(state.blackall);
    ni_blackred.updateVar(state.blackred);
    ni_blackblu.updateVar(state.blackblu);
    ni_linerate.updateVar(state.linerate);
    ni_expgang.updateVar(state.expgang);
    ni_exprgb[0].updateVar(state.exprgb[0]);
    ni_exprgb[1].updateVar(state.exprgb[1]);
    ni_exprgb[2].updateVar(state.exprgb[2]);

    on_knee.updateVar(state.knee);
    ni_kneeslope[0].updateVar(state.kneeslope[0]);
    ni_kneeslope[1].updateVar(state.kneeslope[1]);
    ni_kneeslope[2].updateVar(state.kneeslope[2]);
    ni_kneepoint[0].updateVar(state.kneepoint[0]);
    ni_kneepoint[1].updateVar(state.kneepoint[1]);
    ni_kneepoint[2].updateVar(state.kneepoint[2]);

    lst_shadingCorrection.updateVar(state.shadingCorrection);
    lst_gainCorrection.updateVar(state.gainCorrection);
    lst_blackCorrection.updateVar(state.blackCorrection);
  }
  super.setMuiInput(state);
}

/** Commands sent when communication begins.
 */
protected void camInit(final OutputStream os, boolean power)
  throws SerialControlException
{
  // Sent on every start of communication, whether or not power is set.
  xmt(os,"EB",0);
  xmt(os,"EI",0);
}

/** The general function for dealing with EEPROM.
 * @return 0 if request succeeds, or throws an exception otherwise.
 * @param command is the EEPROM command code ('l' load, 's' save).
 * @param eprom is EEPROM area, 0, 1, etc.
 */
protected int camEeprom(final OutputStream os, final CameraState cs,
  int command, int eprom)
  throws SerialControlException
{
  JaiCVL107State state = (JaiCVL107State) cs;
  // 108 and 115 are the char codes of 'l' and 's'; other codes send nothing here but still reach
  // the base method, and the result is always 0.
  if (command==108)
  {
    xmt(os,"LD",eprom+1);
  }
  if (command==115)
  {
    xmt(os,"SA",eprom+1);
  }
  super.camEeprom(os,state,command,eprom);
  return 0;
}

/** The native command interface for the camera.
 * @return 100; throws on a bad response from the camera.
 */
protected int camCommand(final OutputStream os, final CameraState cs,
  final int command)
  throws SerialControlException
{
  JaiCVL107State state = (JaiCVL107State) cs;
  // Command 0 only sends AR; no status is polled for it.
  if (command==0)
  {
    xmt(os,"AR",0);
  }

  if (command==1 ||
      command==2)
  {
    // Command 1 pairs AH with status query AHRS, and command 2 pairs AW with AWRS.
    String cmd = (command==1)?"AH":"AW";
    String req = (command==1)?"AHRS":"AWRS";

    xmt(os,cmd,0);
    for (long t0=System.currentTimeMillis(); true; )
    {
      // The wait is the larger of 5000 ms and state.timeout: a timeout of 2000 waits 5000 ms, one
      // of 8000 waits 8000 ms; running out posts an error and returns without an exception.
      if (t0+Math.max(5000,state.timeout)<=System.currentTimeMillis())
      {
        MuiSystem.theErrorLog.postError(this,new Frase(
          mesgCameraTitle+xTcs+mesgAWB[4]));
        break;
      }
      int status = queryInt(req);
      // Status 1 means still running, so the loop sleeps via rs232.sleep(25) and queries again.
      if (status==1)
      {
        rs232.sleep(25);
        continue;
      }
      else
      if (status>=0 && status<=4)
      {
        // Codes 0 and 2 to 4 are final and posted as advice using the matching mesgAWB entry.
        MuiSystem.theErrorLog.postAdvise(this,new Frase(
          mesgCameraTitle+xTcs+mesgAWB[status]));
        break;
      }
      else
      {
        // Any code outside 0 to 4 aborts with SerialControlException code -15 naming the query and
        // reply.
        throw new SerialControlException(-15,
          errorMessage(SerialControlException.mesgBadResponse,req,
          Integer.toString(status)));
      }
    }
  }

  if (command>=3 &&
      command<=6)
  {
    String cmd, req;
    switch (command)
    {
      case 3:
        cmd = "SDR";
        req = "SDS";
        break;
      case 4:
        cmd = "SDR";
        req = "SDS";
        break;
      case 5:
        cmd = "PGR";
        req = "PGS";
        break;
      case 6:
        cmd = "PBR";
        req = "PBS";
        break;
      default: throw new Error("invalid command");
    }
    // Only command 4 sends argument 1, which is the only difference between the flat and color
    // shading runs.
    xmt(os,cmd,(command==4)?1:0);
    for (long t0=System.currentTimeMillis(); true; )
    {
      if (t0+Math.max(5000,state.timeout)<=System.currentTimeMillis())
      {
        MuiSystem.theErrorLog.postError(this,new Frase(
          mesgCameraTitle+xTcs+mesgPROC[2]));
        break;
      }
      int status = queryInt(req);
      // Here status 0 means still running; the later range check therefore posts only codes 1 and
      // 2.
      if (status==0)
      {
        rs232.sleep(25);
        continue;
      }
      else
      if (status>=0 && status<=2 )
      {
        MuiSystem.theErrorLog.postAdvise(this,new Frase(
          mesgCameraTitle+xTcs+mesgPROC[status]));
        break;
      }
      else
      {
        // Codes outside 0 to 2 end the command with SerialControlException code -15.
        throw new SerialControlException(-15,
          errorMessage(SerialControlException.mesgBadResponse,req,
         Integer.toString(status)));
      }
    }
  }
  // Returns 100 for every command number, including numbers other than 0 to 6, which send nothing.
  return 100;
}

/** Download version number and other quasi-permanent items.
 */
protected void camDownloadID(CameraState cs)
  throws SerialControlException
{
  JaiCVL107State state = (JaiCVL107State) cs;

  // Clearing first means that if a query throws, that item and the ones after it are blank instead
  // of keeping values from an earlier download.
  state.firmware = "";
  state.camera = "";
  state.model = "";
  state.user = "";
  state.fpga = "";

  state.firmware = query("VN");
  state.camera = query("ID");
  state.model = query("MD");
  state.user = query("UD");
  state.fpga = query("PV");

  super.camDownloadID(state);
}

/** Download complete camera state, please.
 * @param cs is the destination.
 */
protected void camDownloadState(CameraState cs)
  throws SerialControlException
{
  JaiCVL107State state = (JaiCVL107State) cs;

  // Replies are converted to the list values: BA 0 gives 24 and BI 0 gives 257, and any other
  // reply gives 30 or 258.
  state.bits = queryInt("BA")==0?24:30;
  state.binning = queryInt("BI")==0?(1+(1<<8)):(2+(1<<8));
  state.testpattern = queryInt("TS");
  state.whitebalance = queryInt("WB");

  // A TR reply other than 0, 1 or 2 leaves the current trigger mode unchanged.
  switch (queryInt("TR"))
  {
    case 0: state.triggerMode = 'n'; break;
    case 1: state.triggerMode = 's'; break;
    case 2: state.triggerMode = 'w'; break;
  }
  state.triggerInput = queryInt("TI")==0?'L':'H';
  state.triggerPolarity = queryInt("TP")==0?'N':'P';
  state.gainall = queryInt("GA");
  state.gainred = queryInt("GAR");
  state.gainblu = queryInt("GAB");
  state.blackall = queryInt("BL");
  state.blackred = queryInt("BLR");
  state.blackblu = queryInt("BLB");
  // LR counts 25 µs steps: a reply of 400 gives 25 × 400 µs = 0.01 s.
  state.linerate = 25.0*(1.0e-6*queryInt("LR"));

  /* timing
   */
  state.triggerOrigin = queryInt("TG")==0?'i':'x';
  // Channel exposures arrive in microseconds: a PER reply of 1000 gives 0.001 s.
  state.exprgb[0] = 1.0e-6*queryInt("PER");
  state.exprgb[1] = 1.0e-6*queryInt("PEG");
  state.exprgb[2] = 1.0e-6*queryInt("PEB");
  // The camera has no gang exposure, so it is rebuilt from the three channels with false, as when
  // a channel input changes.
  state.expgang = DoubleX.setGangValuesAsMin(state.expgang,
    state.exprgb,2.0e-6,2.1504,false);

  /* knee
   */
  state.knee = queryInt("KN");
  state.kneeslope[0] = queryInt("KSR");
  state.kneeslope[1] = queryInt("KSG");
  state.kneeslope[2] = queryInt("KSB");
  state.kneepoint[0] = queryInt("KPR");
  state.kneepoint[1] = queryInt("KPG");
  state.kneepoint[2] = queryInt("KPB");

  state.autoLinerateRef = queryInt("AL");

  state.shadingCorrection = queryInt("SDC");
  state.gainCorrection = queryInt("PGC");
  state.blackCorrection = queryInt("PBC");

  super.camDownloadState(state);
}

protected int camUploadState(final OutputStream os,
  final CameraState cs, final CameraState prior)
  throws SerialControlException
{
  JaiCVL107State state = (JaiCVL107State) cs;
  JaiCVL107State oldstate = (JaiCVL107State) prior;

  // A null prior state sends every setting; otherwise each command or group is sent only when one
  // of its fields differs from the prior state.
  if (oldstate==null || state.bits != oldstate.bits)
  {
    xmt(os,"BA",state.bits==24?0:1);
  }
  if (oldstate==null || state.binning != oldstate.binning)
  {
    xmt(os,"BI",state.binning==(1+(1<<8))?0:1);
  }
  if (oldstate==null || state.testpattern != oldstate.testpattern)
  {
    xmt(os,"TS",state.testpattern);
  }
  if (oldstate==null || state.whitebalance != oldstate.whitebalance)
  {
    xmt(os,"WB",state.whitebalance);
  }

  if (oldstate==null || state.triggerMode != oldstate.triggerMode)
  {
    switch (state.triggerMode)
    {
      case 'n': xmt(os,"TR",0); break;
      case 's': xmt(os,"TR",1); break;
      case 'w': xmt(os,"TR",2); break;
    }
  }
  if (oldstate==null || state.triggerOrigin != oldstate.triggerOrigin)
  {
    xmt(os,"TG",state.triggerOrigin=='i'?0:1);
  }
  if (oldstate==null || state.triggerInput != oldstate.triggerInput)
  {
    xmt(os,"TI",state.triggerInput=='L'?0:1);
  }
  if (oldstate==null || state.triggerPolarity != oldstate.triggerPolarity)
  {
    xmt(os,"TP",state.triggerPolarity=='N'?0:1);
  }
  // The three gains go out together when any of them changed, so the camera receives all three
  // values; black levels, knee and corrections are grouped the same way.
  if (oldstate==null || state.gainall != oldstate.gainall
      || state.gainred != oldstate.gainred
      || state.gainblu != oldstate.gainblu)
  {
    xmt(os,"GA",state.gainall);
    xmt(os,"GAR",state.gainred);
    xmt(os,"GAB",state.gainblu);
  }
  if (oldstate==null || state.blackall != oldstate.blackall
      || state.blackred != oldstate.blackred
      || state.blackblu != oldstate.blackblu)
  {
    xmt(os,"BL",state.blackall);
    xmt(os,"BLR",state.blackred);
    xmt(os,"BLB",state.blackblu);
  }
  if (oldstate==null || state.linerate != oldstate.linerate)
  {
    // Converts seconds back to 25 µs steps with rounding: 0.01 s gives 0.01 / 25 / 1e-6 = 400.
    xmt(os,"LR",IntX.round(state.linerate/25.0/1.0e-6));
  }
  // The gang value is never sent itself; a change to it sends the three channel exposures, rounded
  // to whole microseconds.
  if (oldstate==null || state.expgang != oldstate.expgang
      || state.exprgb[0] != oldstate.exprgb[0]
      || state.exprgb[1] != oldstate.exprgb[1]
      || state.exprgb[2] != oldstate.exprgb[2])
  {
    xmt(os,"PER",IntX.round(state.exprgb[0]/1.0e-6));
    xmt(os,"PEG",IntX.round(state.exprgb[1]/1.0e-6));
    xmt(os,"PEB",IntX.round(state.exprgb[2]/1.0e-6));
  }
  if (oldstate==null || state.knee != oldstate.knee
      || state.kneeslope[0] != oldstate.kneeslope[0]
      || state.kneeslope[1] != oldstate.kneeslope[1]
      || state.kneeslope[2] != oldstate.kneeslope[2]
      || state.kneepoint[0] != oldstate.kneepoint[0]
      || state.kneepoint[1] != oldstate.kneepoint[1]
      || state.kneepoint[2] != oldstate.kneepoint[2])
  {
    xmt(os,"KN",state.knee);
    xmt(os,"KSR",state.kneeslope[0]);
    xmt(os,"KSG",state.kneeslope[1]);
    xmt(os,"KSB",state.kneeslope[2]);
    xmt(os,"KPR",state.kneepoint[0]);
    xmt(os,"KPG",state.kneepoint[1]);
    xmt(os,"KPB",state.kneepoint[2]);
  }
  if (oldstate==null || state.autoLinerateRef != oldstate.autoLinerateRef)
  {
    xmt(os,"AL",state.autoLinerateRef);
  }
  if (oldstate==null || state.shadingCorrection != oldstate.shadingCorrection
      || state.gainCorrection != oldstate.gainCorrection
      || state.blackCorrection != oldstate.blackCorrection)
  {
    xmt(os,"SDC",state.shadingCorrection);
    xmt(os,"PGC",state.gainCorrection);
    xmt(os,"PBC",state.blackCorrection);
  }
  return super.camUploadState(os,state,oldstate);
}

/** The action implementation.
 */
public void muiAction(Object source, Object event, Object obj)
{
  // Switching cards changes only what is shown and enabled, so only enablement is refreshed and no
  // input is read.
  if (source==card)
  {
    setMuiDisable(state);
  }
  else
  {
    if (source instanceof MuiInput)
    {
      // For inputs, the base method copies the changed value into the state before muiAction1
      // continues the base handling.
      getMuiInput(source);
    }
    super.muiAction1(source,event);
  }
}
}
