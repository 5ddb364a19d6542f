/*
 * Builds the control panel for one camera model over a serial link, and converts between the
 * panel's inputs, a BaslerL304KCState and the camera's registers. User edits flow from the inputs
 * into the state through getMuiInput and are corrected by setStateConstraints. The state flows
 * back to the inputs through setMuiInput, while setMuiConstraints narrows each input's range from
 * the limit arrays that camDownloadID reads from the camera. camUploadState writes only those
 * registers whose state fields differ from the previously loaded state, and camDownloadState reads
 * them all back. The limit arrays are shared by all of these steps and keep their hard-coded
 * starting values until camDownloadID has run.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;

/**
 * Each input is built around a new Ref*Var holding a copy of a primitive state field, not the
 * field itself, so nothing reaches the state until getMuiInput copies the input values back.
 */
class BaslerL304KCControl extends BaslerClass2Control
  {
  /**
   * Starts at the same 0.01 and 100 as the constructor's exposure range; camDownloadID and
   * camUploadState overwrite it with camera values divided by 1000. Index 0 also serves as the
   * lower bound of the line period input.
   */
  float[] exposuredope = {0.01f,100};  // min, max
  /**
   * Index 1 is the upper bound for both exposure and period in setStateConstraints and
   * setMuiConstraints; index 0 is only ever shown in its text field.
   */
  float[] perioddope = {0.1386f,100};
  /**
   * Three entries, shown as min/max/inc; only the text display reads them, while the AOI rules
   * take their step from aoiwidthdope.
   */
  int[] aoileftdope   = {0,4080,0};
  /**
   * Entry 2 is the AOI step: setStateConstraints rounds both AOI values down to a multiple of it,
   * and setMuiConstraints uses it as the step and as the smallest width. While it is 0, the
   * rounding is skipped and a step of 1 is used for the ranges.
   */
  int[] aoiwidthdope  = {0,4080,0};
  /**
   * Data stamp limits per channel, used while the low byte of outputMode is 8: entry 0 is the
   * minimum, entry 1 the maximum, and entry 2 is only displayed. All entries stay zero until
   * camDownloadID fills them, so setMuiConstraints clamps every stamp value to 0 before then.
   */
  int[] red8histampdope  = {0,0,0};
  int[] red8lostampdope  = {0,0,0};
  int[] grn8histampdope  = {0,0,0};
  int[] grn8lostampdope  = {0,0,0};
  int[] blu8histampdope  = {0,0,0};
  int[] blu8lostampdope  = {0,0,0};
  /**
   * The 10 bit sets are used by setMuiConstraints whenever the low byte of outputMode is not 8;
   * among the listed modes, that is only 0x0000020a.
   */
  int[] red10histampdope = {0,0,0};
  int[] red10lostampdope = {0,0,0};
  int[] grn10histampdope = {0,0,0};
  int[] grn10lostampdope = {0,0,0};
  int[] blu10histampdope = {0,0,0};
  int[] blu10lostampdope = {0,0,0};

  /**
   * The name of the current card decides whether the exposure box is shown, and an action from the
   * card reruns setMuiDisable.
   */
  MuiCard card;
  /**
   * Holds an empty panel under false and the exposure and period box under true; setMuiDisable and
   * showAndTell pick between them.
   */
  MuiFlip flp_panexp;  

  /**
   * getMuiInput also tests this field for null, to tell whether the inputs have been built yet.
   */
  MuiNumInput ni_exposure;
  MuiNumInput ni_period;
  MuiNumInput ni_aoiLeft;
  MuiNumInput ni_aoiWidth;
  MuiListInput lst_testimage;
  MuiListInput lst_defectpixel;
  MuiListInput lst_colorcorrection;
  MuiListInput lst_mirror;
  MuiListInput lst_darknoise;
  MuiListInput lst_shading;
  MuiListInput lst_stamp;
  MuiListInput lst_expMode;
  MuiListInput lst_outputMode;
  /**
   * Index 0 is red, 1 green and 2 blue, matching state.gain and the three gain registers that
   * camUploadState writes.
   */
  MuiNumInput[] ni_gain = new MuiNumInput[3];
  /**
   * Tied to the three channel gains through DoubleX.setGangValuesAsMin in setStateConstraints,
   * which is called with true when this input changed and with false when a channel changed.
   */
  MuiNumInput ni_gaingang;
  MuiNumInput[] ni_offset = new MuiNumInput[3];
  MuiNumInput ni_offsetgang;
  /**
   * Holds the char codes 'g' or 'b', which camUploadState turns into register values 0 and 1.
   */
  MuiListInput lst_spatialshiftdir;
  MuiNumInput ni_spatialshift;
  /**
   * The six stamp thresholds get their ranges from setMuiConstraints according to output mode, and
   * are active only while the data stamp is on.
   */
  MuiNumInput ni_redlostamp;
  MuiNumInput ni_redhistamp;
  MuiNumInput ni_grnlostamp;
  MuiNumInput ni_grnhistamp;
  MuiNumInput ni_blulostamp;
  MuiNumInput ni_bluhistamp;
  /**
   * Active only while color shift correction is switched on; see setMuiDisable.
   */
  MuiNumInput ni_redcolorshift;
  MuiNumInput ni_grncolorshift;
  MuiNumInput ni_blucolorshift;

  /**
   * Display-only fields showing the limit arrays as slash-separated strings; their text is rebuilt
   * every time setMuiInput runs.
   */
  MuiTextInput txt_exposuredope;
  MuiTextInput txt_perioddope;
  MuiTextInput txt_aoileftdope;
  MuiTextInput txt_aoiwidthdope;
  MuiTextInput txt_red8lostampdope;
  MuiTextInput txt_red8histampdope;
  MuiTextInput txt_grn8lostampdope;
  MuiTextInput txt_grn8histampdope;
  MuiTextInput txt_blu8lostampdope;
  MuiTextInput txt_blu8histampdope;
  MuiTextInput txt_red10lostampdope;
  MuiTextInput txt_red10histampdope;
  MuiTextInput txt_grn10lostampdope;
  MuiTextInput txt_grn10histampdope;
  MuiTextInput txt_blu10lostampdope;
  MuiTextInput txt_blu10histampdope;

  /**
   * Everything is built in one pass: inputs, then panels, then cards. The state passed in must
   * already carry a usable offsetscale, because the offset ranges are built from it.
   */
  public BaslerL304KCControl(MuiInputee inputee,BaslerL304KCState state, SerialControlParms parms,
    String printname, String shortname, SerialControl serial, int flags)
    {
    // Controls used below but not created here, such as pck_rs232parm, lst_ctrlmode, txt_vendor,
    // btn_camCommand and pan_status, are inherited and must exist once this call returns.
    super(inputee, state, parms, printname, shortname, serial);

    // One phrase source is shared by every label, unit, tip and list item below.
    MoiFrases fr = new MoiFrases(getClass());
    // Tips are built by joining two of these strings with two spaces, for example tip_camcontrol
    // followed by tip_manual.
    String tip_constant = "Identification, as reported by the camera.";
    String tip_readback = "Status, as reported by the camera.";
    String tip_manual = "See the Basler camera's manual for more information.";
    String tip_camcontrol = "Adjustment of the camera's operating mode.";

    // Item values are the codes held in state.outputMode. Their low byte (8 for the first two
    // modes, 0x0a for the third) is what setStateConstraints and setMuiConstraints test; for
    // example, 0x00000308 & 0xff gives 8.
    lst_outputMode = new MuiListInput(this, new RefIntVar(state.outputMode), fr, "Output Mode", MuiStyle.intWidth, true, 0);
    lst_outputMode.addItem(fr, "8 Bit 2 Chan.", 0x00000208);
    lst_outputMode.addItem(fr, "8 Bit 3 Chan.", 0x00000308);
    lst_outputMode.addItem(fr, "10 Bit 2 Chan.", 0x0000020a);
    lst_outputMode.fixVar();
    lst_outputMode.setTip(fr, tip_camcontrol + "  " +tip_manual);

    // Item values are codes built by IntX.CC from two chars. setMuiDisable, camUploadState and
    // camDownloadState compare against these same codes, so a new mode needs an entry in all of
    // them.
    lst_expMode = new MuiListInput(this, new RefIntVar(state.expMode), fr, "Exposure Mode", MuiStyle.intWidth,true, 0);
    lst_expMode.addItem(fr, "Free Run Prog.",IntX.CC('p','f'));
    lst_expMode.addItem(fr, "Free Run Edge",IntX.CC('e','f'));
    lst_expMode.addItem(fr, "EXSYNC Level",IntX.CC('l','x'));
    lst_expMode.addItem(fr, "EXSYNC Prog.",IntX.CC('p','x'));
    lst_expMode.addItem(fr, "EXSYNC Edge",IntX.CC('e','x'));
    lst_expMode.fixVar();
    lst_expMode.setTip(fr, tip_camcontrol + "  " +tip_manual);

    // Values 0 to 3 are written unchanged to register 0x2001 and read back unchanged.
    lst_shading = new MuiListInput(this, new RefIntVar(state.shading), fr, "Shading Correction", MuiStyle.intWidth, true, 0);
    lst_shading.addItem(fr, "Off", 0);
    lst_shading.addItem(fr, "DSNU", 1);
    lst_shading.addItem(fr, "PRNU", 2);
    lst_shading.addItem(fr, "DSNU+PRNU", 3);
    lst_shading.fixVar();
    lst_shading.setTip(fr, tip_camcontrol + "  " +tip_manual);

    // This list, and the defective pixel, color shift and mirror lists below, hold 0 or 1, which
    // goes unchanged to its own register.
    lst_darknoise = new MuiListInput(this, new RefIntVar(state.darknoise), fr, "Dark Noise Cancellation", MuiStyle.intWidth, true, 0);
    lst_darknoise.addItem(fr, "Off", 0);
    lst_darknoise.addItem(fr, "On", 1);
    lst_darknoise.fixVar();
    lst_darknoise.setTip(fr, tip_camcontrol + "  " +tip_manual);

    lst_defectpixel = new MuiListInput(this, new RefIntVar(state.defectpixel), fr, "Defective Pixel Correction", MuiStyle.intWidth, true, 0);
    lst_defectpixel.addItem(fr, "Off", 0);
    lst_defectpixel.addItem(fr, "On", 1);
    lst_defectpixel.fixVar();
    lst_defectpixel.setTip(fr, tip_camcontrol + "  " +tip_manual);

    lst_colorcorrection = new MuiListInput(this, new RefIntVar(state.colorcorrection), fr, "Color Shift Correction", MuiStyle.intWidth, true, 0);
    lst_colorcorrection.addItem(fr, "Off", 0);
    lst_colorcorrection.addItem(fr, "On", 1);
    lst_colorcorrection.fixVar();
    lst_colorcorrection.setTip(fr, tip_camcontrol + "  " +tip_manual);

    lst_mirror = new MuiListInput(this, new RefIntVar(state.mirror), fr, "Mirror Image Mode", MuiStyle.intWidth, true, 0);
    lst_mirror.addItem(fr, "Off", 0);
    lst_mirror.addItem(fr, "On", 1);
    lst_mirror.fixVar();
    lst_mirror.setTip(fr, tip_camcontrol + "  " +tip_manual);

    // Values 0 to 9 are written unchanged to register 0x1801 by camUploadState.
    lst_testimage = new MuiListInput(this, new RefIntVar(state.testimage), fr, "Test Image", MuiStyle.intWidth, true, 0x20);
    lst_testimage.addItem(fr, "Off", 0);
    lst_testimage.addItem(fr, "Fixed Gray Gradient", 1);
    lst_testimage.addItem(fr, "Moving Gray Gradient", 2);
    lst_testimage.addItem(fr, "Vert.-Horz. Gray Gradient", 3);
    lst_testimage.addItem(fr, "Fixed Red Gradient", 4);
    lst_testimage.addItem(fr, "Fixed Green Gradient", 5);
    lst_testimage.addItem(fr, "Fixed Blue Gradient", 6);
    lst_testimage.addItem(fr, "Uniform Gray", 7);
    lst_testimage.addItem(fr, "Uniform Black", 8);
    lst_testimage.addItem(fr, "Interleaved Gradient", 9);
    lst_testimage.fixVar();
    lst_testimage.setTip(fr, tip_camcontrol + "  " +tip_manual);

    // The starting range of 0.01 to 100 matches exposuredope; setMuiConstraints later replaces it
    // with exposuredope[0] to perioddope[1].
    ni_exposure = new MuiNumInput(this, fr, "Exposure", null, new RefDblVar(state.exposure),
      new MoiConstraintDblTime(0.01, 100.,'i',4096),
      new MoiStrDblTime(0x00000066, 3, MuiStyle.intWidth, 7, 2, 2),
      new MoiIncDecDbl(1),
      MuiStyle.intWidth, -732889088);
    ni_exposure.setTip(fr, tip_camcontrol + "  " +tip_manual);
    // The starting lower bound of 0.1386 matches perioddope[0], but setMuiConstraints later gives
    // this input the same range as exposure, starting at exposuredope[0].
    ni_period = new MuiNumInput(this, fr, "Line Period", null, new RefDblVar(state.period),
      new MoiConstraintDblTime(0.1386, 100.,'i',4096),
      new MoiStrDblTime(0x00000066, 3, MuiStyle.intWidth, 0x00020007, 2, 2),
      new MoiIncDecDbl(1),
      MuiStyle.intWidth, -732889088);
    ni_period.setTip(fr, tip_camcontrol + "  " +tip_manual);

    // Bound to empty strings; the text only appears once setMuiInput formats the limit arrays into
    // these fields.
    txt_exposuredope = new MuiTextInput(this, fr, "Exposure Dope", null, new RefStringVar(""), MuiStyle.intWidth, false, 3);
    txt_perioddope = new MuiTextInput(this, fr, "Line Period Dope", null, new RefStringVar(""), MuiStyle.intWidth, false, 3);
    txt_aoileftdope = new MuiTextInput(this, fr, "Aoi Left Dope", null, new RefStringVar(""), MuiStyle.intWidth, false, 3);
    txt_aoiwidthdope= new MuiTextInput(this, fr, "Aoi Width Dope", null, new RefStringVar(""), MuiStyle.intWidth, false, 3); 
    txt_red8lostampdope= new MuiTextInput(this, fr, "Red 8 Bit Low Limit Dope", null, new RefStringVar(""), MuiStyle.intWidth, false, 3); 
    txt_red8histampdope= new MuiTextInput(this, fr, "Red 8 Bit High Threshold Dope", null, new RefStringVar(""), MuiStyle.intWidth, false, 3); 
    txt_grn8lostampdope= new MuiTextInput(this, fr, "Green 8 Bit Low Limit Dope", null, new RefStringVar(""), MuiStyle.intWidth, false, 3); 
    txt_grn8histampdope= new MuiTextInput(this, fr, "Green 8 Bit High Threshold Dope", null, new RefStringVar(""), MuiStyle.intWidth, false, 3); 
    txt_blu8lostampdope= new MuiTextInput(this, fr, "Blue 8 Bit Low Limit Dope", null, new RefStringVar(""), MuiStyle.intWidth, false, 3); 
    txt_blu8histampdope= new MuiTextInput(this, fr, "Blue 8 Bit High Threshold Dope", null, new RefStringVar(""), MuiStyle.intWidth, false, 3); 
    txt_red10lostampdope= new MuiTextInput(this, fr, "Red 10 Bit Low Limit Dope", null, new RefStringVar(""), MuiStyle.intWidth, false, 3); 
    txt_red10histampdope= new MuiTextInput(this, fr, "Red 10 Bit High Threshold Dope", null, new RefStringVar(""), MuiStyle.intWidth, false, 3); 
    txt_grn10lostampdope= new MuiTextInput(this, fr, "Green 10 Bit Low Limit Dope", null, new RefStringVar(""), MuiStyle.intWidth, false, 3); 
    txt_grn10histampdope= new MuiTextInput(this, fr, "Green 10 Bit High Threshold Dope", null, new RefStringVar(""), MuiStyle.intWidth, false, 3); 
    txt_blu10lostampdope= new MuiTextInput(this, fr, "Blue 10 Bit Low Limit Dope", null, new RefStringVar(""), MuiStyle.intWidth, false, 3); 
    txt_blu10histampdope= new MuiTextInput(this, fr, "Blue 10 Bit High Threshold Dope", null, new RefStringVar(""), MuiStyle.intWidth, false, 3); 
    txt_exposuredope.setUnits(fr,"min/max");
    txt_perioddope.setUnits(fr,"min/max");
    txt_aoileftdope.setUnits(fr,"min/max/inc");
    txt_aoiwidthdope.setUnits(fr,"min/max/inc");
    txt_red8lostampdope.setUnits(fr,"min/max/inc");
    txt_red8histampdope.setUnits(fr,"min/max/inc");
    txt_grn8lostampdope.setUnits(fr,"min/max/inc");
    txt_grn8histampdope.setUnits(fr,"min/max/inc");
    txt_blu8lostampdope.setUnits(fr,"min/max/inc");
    txt_blu8histampdope.setUnits(fr,"min/max/inc");
    txt_red10lostampdope.setUnits(fr,"min/max/inc");
    txt_red10histampdope.setUnits(fr,"min/max/inc");
    txt_grn10lostampdope.setUnits(fr,"min/max/inc");
    txt_grn10histampdope.setUnits(fr,"min/max/inc");
    txt_blu10lostampdope.setUnits(fr,"min/max/inc");
    txt_blu10histampdope.setUnits(fr,"min/max/inc");
    txt_exposuredope.setTip(fr, tip_constant + "  " + tip_manual);
    txt_perioddope.setTip(fr, tip_constant + "  " + tip_manual);
    txt_aoileftdope.setTip(fr, tip_constant + "  " + tip_manual);
    txt_aoiwidthdope.setTip(fr, tip_constant + "  " + tip_manual);
    txt_red8lostampdope.setTip(fr, tip_constant + "  " + tip_manual);
    txt_red8histampdope.setTip(fr, tip_constant + "  " + tip_manual);
    txt_grn8lostampdope.setTip(fr, tip_constant + "  " + tip_manual);
    txt_grn8histampdope.setTip(fr, tip_constant + "  " + tip_manual);
    txt_blu8lostampdope.setTip(fr, tip_constant + "  " + tip_manual);
    txt_blu8histampdope.setTip(fr, tip_constant + "  " + tip_manual);
    txt_red10lostampdope.setTip(fr, tip_constant + "  " + tip_manual);
    txt_red10histampdope.setTip(fr, tip_constant + "  " + tip_manual);
    txt_grn10lostampdope.setTip(fr, tip_constant + "  " + tip_manual);
    txt_grn10histampdope.setTip(fr, tip_constant + "  " + tip_manual);
    txt_blu10lostampdope.setTip(fr, tip_constant + "  " + tip_manual);
    txt_blu10histampdope.setTip(fr, tip_constant + "  " + tip_manual);

    // All three command buttons are switched on together in setMuiDisable whenever the channel is
    // open or offline.
    btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0,this,fr,"Generate DSNU Correction Values",0,0x00008040);
    btn_camCommand[1] = new CameraControlPanel.CamCommandButton(1,this,fr,"Generate PRNU Correction Values w/out DSNU",0,0x00008040);
    btn_camCommand[2] = new CameraControlPanel.CamCommandButton(2,this,fr,"Generate PRNU Correction Values w. DSNU",0,0x00008040);
    btn_camCommand[0].setTip(fr, tip_camcontrol + "  " +tip_manual);
    btn_camCommand[1].setTip(fr, tip_camcontrol + "  " +tip_manual);
    btn_camCommand[2].setTip(fr, tip_camcontrol + "  " +tip_manual);

    // The starting step of 2 and range of 0 to 4080 are replaced in setMuiConstraints by values
    // based on aoiwidthdope[2].
    ni_aoiWidth = new MuiNumInput(this, fr, "AOI Width", null, new RefIntVar(state.aoiWidth),
      new MoiConstraintLongMod(0,4080,2),new MoiStrLong(10),
      new MoiIncDecLong(2), MuiStyle.intWidth,-1069481984);
    ni_aoiWidth.setTip(fr, tip_camcontrol + "  " +tip_manual);
    // An upper bound of 4080-2 leaves at least one step of width to the right of the left edge;
    // setMuiConstraints later uses 4080 minus the camera's step.
    ni_aoiLeft = new MuiNumInput(this, fr, "AOI Left", null, new RefIntVar(state.aoiLeft),
      new MoiConstraintLongMod(0,4080-2,2),new MoiStrLong(10),
      new MoiIncDecLong(2), MuiStyle.intWidth,-1069481984);                      
    ni_aoiLeft.setTip(fr, tip_camcontrol + "  " +tip_manual);

    // While this is 0, setMuiDisable turns off the six stamp threshold inputs.
    lst_stamp = new MuiListInput(this, new RefIntVar(state.stamp), fr, "Data Stamp", MuiStyle.intWidth, true, 0);
    lst_stamp.addItem(fr, "Off", 0);
    lst_stamp.addItem(fr, "On", 1);
    lst_stamp.fixVar();
    lst_stamp.setTip(fr, tip_camcontrol + "  " +tip_manual);

    // Each shift ranges from 0 to 100 in steps of 0.1, and is sent to the camera as float bits.
    ni_redcolorshift = new MuiNumInput(this, fr, "Red Color Shift", null, new RefDblVar(state.redcolorshift),
      new MoiConstraintDbl(0.,100.),new MoiStrDbl(0x00000066, 1, MuiStyle.intWidth),
      new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
    ni_grncolorshift = new MuiNumInput(this, fr, "Green Color Shift", null, new RefDblVar(state.grncolorshift),
      new MoiConstraintDbl(0.,100.),new MoiStrDbl(0x00000066, 1, MuiStyle.intWidth),
      new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
    ni_blucolorshift = new MuiNumInput(this, fr, "Blue Color Shift", null, new RefDblVar(state.blucolorshift),
      new MoiConstraintDbl(0.,100.),new MoiStrDbl(0x00000066, 1, MuiStyle.intWidth),
      new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
    ni_redcolorshift.setTip(fr, tip_camcontrol + "  " +tip_manual);
    ni_grncolorshift.setTip(fr, tip_camcontrol + "  " +tip_manual);
    ni_blucolorshift.setTip(fr, tip_camcontrol + "  " +tip_manual);

    // The -6 to 20 range matches the bounds passed to DoubleX.setGangValuesAsMin in
    // setStateConstraints and camDownloadState.
    ni_gain[0] = new MuiNumInput(this, fr, "Red Gain", null, new RefDblVar(state.gain[0]),
      new MoiConstraintDbl(-6.,20.),new MoiStrDbl(0x00000066, 1, MuiStyle.intWidth),
      new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
    ni_gain[1] = new MuiNumInput(this, fr, "Green Gain", null, new RefDblVar(state.gain[1]),
      new MoiConstraintDbl(-6.,20.),new MoiStrDbl(0x00000066, 1, MuiStyle.intWidth),
      new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
    ni_gain[2] = new MuiNumInput(this, fr, "Blue Gain", null, new RefDblVar(state.gain[2]),
      new MoiConstraintDbl(-6.,20.),new MoiStrDbl(0x00000066, 1, MuiStyle.intWidth),
      new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
    // The gang uses the same -6 to 20 range as the channels, so a value it pushes to them stays
    // within their range.
    ni_gaingang = new MuiNumInput(this, fr, "Gain Gang", null, new RefDblVar(state.gaingang),
      new MoiConstraintDbl(-6.,20.),new MoiStrDbl(0x00000066, 1, MuiStyle.intWidth),
      new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
    ni_gain[0].setUnits(fr, "dB");
    ni_gain[1].setUnits(fr, "dB");
    ni_gain[2].setUnits(fr, "dB");
    ni_gaingang.setUnits(fr, "dB");
    ni_gain[0].setTip(fr, tip_camcontrol + "  " +tip_manual);
    ni_gain[1].setTip(fr, tip_camcontrol + "  " +tip_manual);
    ni_gain[2].setTip(fr, tip_camcontrol + "  " +tip_manual);
    ni_gaingang.setTip(fr, tip_camcontrol + "  " +tip_manual);

    // The offset range starts from state.offsetscale as it stands when the control is built;
    // setMuiConstraints follows it when the output mode changes the scale.
    ni_offset[0] = new MuiNumInput(this, fr, "Red Offset", null, new RefDblVar(state.offset[0]),
      new MoiConstraintDbl(-state.offsetscale,state.offsetscale),new MoiStrDbl(0x00000066, 1, MuiStyle.intWidth),
      new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
    ni_offset[1] = new MuiNumInput(this, fr, "Green Offset", null, new RefDblVar(state.offset[1]),
      new MoiConstraintDbl(-state.offsetscale,state.offsetscale),new MoiStrDbl(0x00000066, 1, MuiStyle.intWidth),
      new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
    ni_offset[2] = new MuiNumInput(this, fr, "Blue Offset", null, new RefDblVar(state.offset[2]),
      new MoiConstraintDbl(-state.offsetscale,state.offsetscale),new MoiStrDbl(0x00000066, 1, MuiStyle.intWidth),
      new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
    // The gang uses the same range as the channel offsets, and setStateConstraints ties it to
    // them.
    ni_offsetgang = new MuiNumInput(this, fr, "Offset Gang", null, new RefDblVar(state.offsetgang),
      new MoiConstraintDbl(-state.offsetscale,state.offsetscale),new MoiStrDbl(0x00000066, 1, MuiStyle.intWidth),
      new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
    ni_offset[0].setTip(fr, tip_camcontrol + "  " +tip_manual);
    ni_offset[1].setTip(fr, tip_camcontrol + "  " +tip_manual);
    ni_offset[2].setTip(fr, tip_camcontrol + "  " +tip_manual);
    ni_offsetgang.setTip(fr, tip_camcontrol + "  " +tip_manual);

    // Range 0 to 27, written as one byte to register 0x3401.
    ni_spatialshift= new MuiNumInput(this, fr, "Spatial Correction", null, new RefIntVar(state.spatialShift),
      new MoiConstraintLong(0,27),new MoiStrLong(10),
      new MoiIncDecLong(1), MuiStyle.intWidth,-1069481984);                      
    ni_spatialshift.setUnits(fr, "Lines");
    ni_spatialshift.setTip(fr, tip_camcontrol + "  " +tip_manual);

    // Items carry char values; camDownloadState maps register 0x3301 back to 'g' when it reads 0
    // and to 'b' for any other value.
    lst_spatialshiftdir = new MuiListInput(this, new RefIntVar(state.spatialShiftDir), fr, "Spatial Correction Direction", MuiStyle.intWidth, true, 0x20);
    lst_spatialshiftdir.addItem(fr, "Green Line",'g');
    lst_spatialshiftdir.addItem(fr, "Blue Line",'b');
    lst_spatialshiftdir.fixVar();
    lst_spatialshiftdir.setTip(fr, tip_camcontrol + "  " +tip_manual);

    // The starting range of 0 to 1023 holds only until setMuiConstraints applies the 8 bit or 10
    // bit limits read from the camera.
    ni_redhistamp = new MuiNumInput(this, fr, "Red High Pixel Threshold", null, new RefIntVar(state.redhistamp),
      new MoiConstraintLong(0,1023),new MoiStrLong(10),
      new MoiIncDecLong(1), MuiStyle.intWidth,-1069481984);
    ni_redlostamp = new MuiNumInput(this, fr, "Red Low Pixel Limit", null, new RefIntVar(state.redlostamp),
      new MoiConstraintLong(0,1023),new MoiStrLong(10),
      new MoiIncDecLong(1), MuiStyle.intWidth,-1069481984);
    ni_grnhistamp = new MuiNumInput(this, fr, "Green High Pixel Threshold", null, new RefIntVar(state.grnhistamp),
      new MoiConstraintLong(0,1023),new MoiStrLong(10),
      new MoiIncDecLong(1), MuiStyle.intWidth,-1069481984);
    ni_grnlostamp = new MuiNumInput(this, fr, "Green Low Pixel Limit", null, new RefIntVar(state.grnlostamp),
      new MoiConstraintLong(0,1023),new MoiStrLong(10),
      new MoiIncDecLong(1), MuiStyle.intWidth,-1069481984);
    ni_bluhistamp = new MuiNumInput(this, fr, "Blue High Pixel Threshold", null, new RefIntVar(state.bluhistamp),
      new MoiConstraintLong(0,1023),new MoiStrLong(10),
      new MoiIncDecLong(1), MuiStyle.intWidth,-1069481984);
    ni_blulostamp = new MuiNumInput(this, fr, "Blue Low Pixel Limit", null, new RefIntVar(state.blulostamp),
      new MoiConstraintLong(0,1023),new MoiStrLong(10),
      new MoiIncDecLong(1), MuiStyle.intWidth,-1069481984);

    ni_redlostamp.setTip(fr, tip_camcontrol + "  " +tip_manual);
    ni_redhistamp.setTip(fr, tip_camcontrol + "  " +tip_manual);
    ni_grnlostamp.setTip(fr, tip_camcontrol + "  " +tip_manual);
    ni_grnhistamp.setTip(fr, tip_camcontrol + "  " +tip_manual);
    ni_blulostamp.setTip(fr, tip_camcontrol + "  " +tip_manual);
    ni_bluhistamp.setTip(fr, tip_camcontrol + "  " +tip_manual);

    // establish initial values.
    getMuiInput(state,null);

    // The communication card stacks the inherited port parameters, control mode, logging list and
    // export button in one column, with extra vertical space before the last two.
    MuiPanel panport = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panport,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,pck_rs232parm);
    AwtX.gridBagAdd(panport,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_ctrlmode);
    AwtX.gridBagAdd(panport,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_logging,MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(panport,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,btn_exportCommands,MuiStyle.getScaledVerticalInsets(25));

    // Channel gains sit in single rows; the gang and its scroll pot span two columns, and the pot
    // is stretched horizontally.
    MuiPanel pangain = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pangain,0,GridBagConstraints.RELATIVE,1,1,1,0,GridBagConstraints.EAST,ni_gain[0]);
    AwtX.gridBagAdd(pangain,0,GridBagConstraints.RELATIVE,1,1,1,0,GridBagConstraints.EAST,ni_gain[1]);
    AwtX.gridBagAdd(pangain,0,GridBagConstraints.RELATIVE,1,1,1,0,GridBagConstraints.EAST,ni_gain[2]);
    AwtX.gridBagAdd(pangain,0,GridBagConstraints.RELATIVE,2,1,1,0,GridBagConstraints.EAST,ni_gaingang);

    AwtX.gridBagAdd(pangain,0,GridBagConstraints.RELATIVE,2,1,1,0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_gaingang.getScrollPot(),new Insets(0,0,0,0));


    // Laid out the same way as the gain panel, with the offset gang and its pot at the bottom.
    MuiPanel panoffset = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panoffset,0,GridBagConstraints.RELATIVE,1,1,1,0,GridBagConstraints.EAST,ni_offset[0]);
    AwtX.gridBagAdd(panoffset,0,GridBagConstraints.RELATIVE,1,1,1,0,GridBagConstraints.EAST,ni_offset[1]);
    AwtX.gridBagAdd(panoffset,0,GridBagConstraints.RELATIVE,1,1,1,0,GridBagConstraints.EAST,ni_offset[2]);
    AwtX.gridBagAdd(panoffset,0,GridBagConstraints.RELATIVE,2,1,1,0,GridBagConstraints.EAST,ni_offsetgang);

    AwtX.gridBagAdd(panoffset,0,GridBagConstraints.RELATIVE,2,1,1,0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_offsetgang.getScrollPot(),new Insets(0,0,0,0));


    // The stamp switch comes first, then the three low limits, then the three high thresholds.
    MuiPanel panstamp = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panstamp,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_stamp);
    AwtX.gridBagAdd(panstamp,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_redlostamp);
    AwtX.gridBagAdd(panstamp,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_grnlostamp);
    AwtX.gridBagAdd(panstamp,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_blulostamp);
    AwtX.gridBagAdd(panstamp,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_redhistamp);
    AwtX.gridBagAdd(panstamp,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_grnhistamp);
    AwtX.gridBagAdd(panstamp,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_bluhistamp);

    // Status inputs and the ID update button are inherited controls.
    MuiPanel panstat = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panstat,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_camstatus);
    AwtX.gridBagAdd(panstat,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_fpgastatus);
    AwtX.gridBagAdd(panstat,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_sensorTemp);
    AwtX.gridBagAdd(panstat,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,btn_camUpdateID,MuiStyle.getScaledVerticalInsets());

    // Exposure mode and output mode share this card with the spatial correction inputs and the
    // test image list.
    MuiPanel panmode = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panmode,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_expMode);
    AwtX.gridBagAdd(panmode,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_outputMode);
    AwtX.gridBagAdd(panmode,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_spatialshift);
    AwtX.gridBagAdd(panmode,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_spatialshiftdir);
    AwtX.gridBagAdd(panmode,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_testimage);

    MuiPanel pancolor = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pancolor,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_colorcorrection);
    AwtX.gridBagAdd(pancolor,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_redcolorshift);
    AwtX.gridBagAdd(pancolor,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_grncolorshift);
    AwtX.gridBagAdd(pancolor,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_blucolorshift);

    // Besides the four correction lists, this card holds the three command buttons, stretched
    // horizontally and set apart by extra space above the first.
    MuiPanel panshade = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panshade,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_darknoise);
    AwtX.gridBagAdd(panshade,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_defectpixel);
    AwtX.gridBagAdd(panshade,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_mirror);
    AwtX.gridBagAdd(panshade,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_shading);
    AwtX.gridBagAdd(panshade,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camCommand[0],MuiStyle.getScaledVerticalInsets(25));
    AwtX.gridBagAdd(panshade,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camCommand[1]);
    AwtX.gridBagAdd(panshade,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camCommand[2]);

    // paninfo is a field, not a local, and is shown on the Info card wrapped in a scroll panel,
    // since it lists the identity fields and all sixteen limit displays.
    paninfo = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_vendor);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_model);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_id);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_serial);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_ctrlFirmware);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_fpgaFirmware);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_fpgaConfig);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_exposuredope);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_perioddope);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_aoileftdope);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_aoiwidthdope);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_red8lostampdope);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_grn8lostampdope);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_blu8lostampdope);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_red8histampdope);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_grn8histampdope);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_blu8histampdope);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_red10lostampdope);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_grn10lostampdope);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_blu10lostampdope);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_red10histampdope);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_grn10histampdope);
    AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_blu10histampdope);


    // Exposure and period each sit above their own scroll pot, which is stretched horizontally.
    MuiPanel panexp = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panexp,0,GridBagConstraints.RELATIVE,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_exposure,MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(panexp,0,GridBagConstraints.RELATIVE,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_exposure.getScrollPot());
    AwtX.gridBagAdd(panexp,0,GridBagConstraints.RELATIVE,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_period);
    AwtX.gridBagAdd(panexp,0,GridBagConstraints.RELATIVE,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_period.getScrollPot());

    MuiPanel panaoi = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panaoi,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_aoiWidth);
    AwtX.gridBagAdd(panaoi,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_aoiLeft);

    // The order of the addCard calls below fixes the card indices that harvestCameraSettings walks
    // from index 1 up. The names "Port" and "Gain" are compared by string in showAndTell and
    // setMuiDisable.
    card = new MuiCard(this, 0x00090000);

    card.addCard(fr,"Port","CamPort",panport,"Communication");
    card.addCard(fr,"Gain","CamGain",pangain,"Gain");
    card.addCard(fr,"Offset","CamOffset",panoffset,"Offset");
    card.addCard(fr,"Mode","CamMode",panmode,"Timing & Mode");
    card.addCard(fr,"Shading","CamShade",panshade,"Shading Corrections");
    card.addCard(fr,"Coloring","CamColor",pancolor,"Color Corrections");
    card.addCard(fr,"AOI","CamAOI",panaoi,"Area of Interest");
    card.addCard(fr,"Stamp","CamStamp",panstamp,"Data Stamp");
    card.addCard(fr,"Stat","CamStat",panstat,"Status");
    card.addCard(fr,"Info","CamInfo",new MuiScrollPanel(paninfo,0,3),"Information");
    // Adding the exposure box under true lets setFlip(true) reveal it and setFlip(false) hide it
    // behind an empty panel.
    flp_panexp = new MuiFlip();
    flp_panexp.addFlip(false, new MuiPanel());
    flp_panexp.addFlip(true, new MuiBox1(fr, "Exposure & Rate", panexp, 0x00340000,0.5));

    // The cards go at the top, the exposure box in the centre and the inherited status panel at
    // the bottom.
    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.NORTH,card);
    swingAdd(BorderLayout.CENTER,flp_panexp);
    swingAdd(BorderLayout.SOUTH,new MuiBox1(pan_status,0x00340000));

    // When NOSHOWANDTELL is set, the rs232open call and the initial card switch in showAndTell are
    // not made here.
    if ((flags & NOSHOWANDTELL) != 0)
      ;
    else
      showAndTell();
    }

  /**
   * Refreshes which inputs are active, opens the port, and moves the view off the Port card once
   * the channel can be used.
   */
  public void showAndTell()
    {
    // Runs before the port is opened, so the inputs reflect the channel state as it stood before
    // rs232open.
    setMuiDisable(state);
    rs232open(true);
    try
      {
      // Only switches cards when the channel is open or offline and the user is still on the Port
      // card; a view already on another card is left alone.
      if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
        {
        card.setCard("Gain");
        flp_panexp.setFlip(true);
        }
      }
    catch (IllegalArgumentException e) { }
    }

  /**
   * Snapshots the exposure box and then the component of each card, in index order.
   */
  @Override
  protected void harvestCameraSettings(RefString rs, Object[] params)
    {
    snapSettings(rs,params,flp_panexp);
    // Starting at 1 skips the card at index 0.
    int itab = 1;
    try
      {
      // walk the cards until the card index runs out
      for (;;)
        {
        // The loop has no exit test; it ends only when getCardComponent throws
        // IllegalArgumentException for an index past the last card, which the empty catch absorbs.
        snapSettings(rs,params,card.getCardComponent(itab++));
        }
      }
    catch (IllegalArgumentException ex) { }
    }

  /**
   * Sets each input's active state from channel status and from the state's mode fields, then
   * hands the state to the superclass.
   */
  @Override
  protected void setMuiDisable(CameraState state)
    {
    BaslerL304KCState bstate = (BaslerL304KCState)state;
    boolean enabled = isChannelOpenOrOffline();
    boolean writeable = isChannelOpen();

    // The three command buttons follow the channel alone and do not depend on any mode.
    btn_camCommand[0].setActive(enabled, 0);
    btn_camCommand[1].setActive(enabled, 0);
    btn_camCommand[2].setActive(enabled, 0);

    // These text fields always get false as the first argument, unlike the editable inputs; only
    // the second argument follows the channel state.
    txt_exposuredope.setActive(false, (enabled ? 3 : 0));
    txt_perioddope.setActive(false, (enabled ? 3 : 0));
    txt_aoileftdope.setActive(false, (enabled ? 3 : 0));
    txt_aoiwidthdope.setActive(false, (enabled ? 3 : 0));
    txt_red8lostampdope.setActive(false, (enabled ? 3 : 0));
    txt_red8histampdope.setActive(false, (enabled ? 3 : 0));
    txt_grn8lostampdope.setActive(false, (enabled ? 3 : 0));
    txt_grn8histampdope.setActive(false, (enabled ? 3 : 0));
    txt_blu8lostampdope.setActive(false, (enabled ? 3 : 0));
    txt_blu8histampdope.setActive(false, (enabled ? 3 : 0));
    txt_red10lostampdope.setActive(false, (enabled ? 3 : 0));
    txt_red10histampdope.setActive(false, (enabled ? 3 : 0));
    txt_grn10lostampdope.setActive(false, (enabled ? 3 : 0));
    txt_grn10histampdope.setActive(false, (enabled ? 3 : 0));
    txt_blu10lostampdope.setActive(false, (enabled ? 3 : 0));
    txt_blu10histampdope.setActive(false, (enabled ? 3 : 0));

    lst_testimage.setActive(enabled, 0);
    lst_defectpixel.setActive(enabled, 0);
    lst_colorcorrection.setActive(enabled, 0);
    lst_mirror.setActive(enabled, 0);
    lst_outputMode.setActive(enabled, 0);
    lst_shading.setActive(enabled, 0);
    lst_darknoise.setActive(enabled, 0);
    lst_expMode.setActive(enabled, 0);
    lst_stamp.setActive(enabled, 0);

    // Stamp thresholds are usable only while the channel is open or offline and state.stamp is
    // nonzero.
    ni_redlostamp.setActive(enabled && bstate.stamp != 0, 0);
    ni_redhistamp.setActive(enabled && bstate.stamp != 0, 0);
    ni_grnlostamp.setActive(enabled && bstate.stamp != 0, 0);
    ni_grnhistamp.setActive(enabled && bstate.stamp != 0, 0);
    ni_blulostamp.setActive(enabled && bstate.stamp != 0, 0);
    ni_bluhistamp.setActive(enabled && bstate.stamp != 0, 0);

    // Exposure can be edited only in the two modes built from 'p' (listed as Free Run Prog. and
    // EXSYNC Prog.); in other modes it is shown but inactive.
    ni_exposure.setActive(enabled && (
      (bstate.expMode ==IntX.CC('p','f'))
      ||(bstate.expMode ==IntX.CC('p','x'))
    )
      , 0);
    // Period can be edited only in the two free run modes built with 'f'; in the EXSYNC modes it
    // is inactive.
    ni_period.setActive(enabled && (
      (bstate.expMode ==IntX.CC('p','f'))
      ||(bstate.expMode ==IntX.CC('e','f'))
    )
      , 0);

    ni_aoiWidth.setActive(enabled, 0);
    ni_aoiLeft.setActive(enabled, 0);

    ni_gain[0].setActive(enabled, 0);
    ni_gain[1].setActive(enabled, 0);
    ni_gain[2].setActive(enabled, 0);
    ni_gaingang.setActive(enabled, 0);
    ni_offset[0].setActive(enabled, 0);
    ni_offset[1].setActive(enabled, 0);
    ni_offset[2].setActive(enabled, 0);
    ni_offsetgang.setActive(enabled, 0);

    ni_spatialshift.setActive(enabled, 0);
    lst_spatialshiftdir.setActive(enabled, 0);

    // Color shift values are editable only while state.colorcorrection is nonzero.
    ni_redcolorshift.setActive(enabled && bstate.colorcorrection != 0, 0);
    ni_grncolorshift.setActive(enabled && bstate.colorcorrection != 0, 0);
    ni_blucolorshift.setActive(enabled && bstate.colorcorrection != 0, 0);

    try
      {
      // The exposure box is shown on every card except Port; an IllegalArgumentException from the
      // card lookup leaves the flip as it was.
      flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
      }
    catch (IllegalArgumentException e) { }

    super.setMuiDisable(bstate);
    }

  /**
   * Copies every input's current value into the state, then lets the superclass copy the inherited
   * fields.
   */
  @Override
  protected void getMuiInput(CameraState state,Object source)
    {
    BaslerL304KCState bstate = (BaslerL304KCState)state;
    // The guard skips the copy while ni_exposure is still null, as it is before the constructor
    // assigns it, so no input is read before it exists.
    if (ni_exposure != null)
      {
      // Numeric inputs return a general var, which must be cast to RefDbl or RefInt to match the
      // var type each was built with.
      bstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
      bstate.period = ((RefDbl)ni_period.getTheVar()).get();

      bstate.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
      bstate.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();

      bstate.spatialShift = ((RefInt)ni_spatialshift.getTheVar()).get();
      // List inputs return their var already typed, so no cast is needed; the char list yields the
      // 'g' or 'b' code as an int.
      bstate.spatialShiftDir = lst_spatialshiftdir.getTheVar().get();

      bstate.testimage = lst_testimage.getTheVar().get();
      bstate.shading = lst_shading.getTheVar().get();
      bstate.defectpixel = lst_defectpixel.getTheVar().get();
      bstate.colorcorrection = lst_colorcorrection.getTheVar().get();
      bstate.mirror = lst_mirror.getTheVar().get();
      bstate.darknoise = lst_darknoise.getTheVar().get();
      bstate.expMode = lst_expMode.getTheVar().get();
      bstate.stamp = lst_stamp.getTheVar().get();

      bstate.outputMode = lst_outputMode.getTheVar().get();

      bstate.redlostamp = ((RefInt)ni_redlostamp.getTheVar()).get();
      bstate.redhistamp = ((RefInt)ni_redhistamp.getTheVar()).get();
      bstate.grnlostamp = ((RefInt)ni_grnlostamp.getTheVar()).get();
      bstate.grnhistamp = ((RefInt)ni_grnhistamp.getTheVar()).get();
      bstate.blulostamp = ((RefInt)ni_blulostamp.getTheVar()).get();
      bstate.bluhistamp = ((RefInt)ni_bluhistamp.getTheVar()).get();

      bstate.gain[0] = ((RefDbl)ni_gain[0].getTheVar()).get();
      bstate.gain[1] = ((RefDbl)ni_gain[1].getTheVar()).get();
      bstate.gain[2] = ((RefDbl)ni_gain[2].getTheVar()).get();
      bstate.gaingang = ((RefDbl)ni_gaingang.getTheVar()).get();

      bstate.offset[0] = ((RefDbl)ni_offset[0].getTheVar()).get();
      bstate.offset[1] = ((RefDbl)ni_offset[1].getTheVar()).get();
      bstate.offset[2] = ((RefDbl)ni_offset[2].getTheVar()).get();
      bstate.offsetgang = ((RefDbl)ni_offsetgang.getTheVar()).get();

      bstate.redcolorshift = ((RefDbl)ni_redcolorshift.getTheVar()).get();
      bstate.grncolorshift = ((RefDbl)ni_grncolorshift.getTheVar()).get();
      bstate.blucolorshift = ((RefDbl)ni_blucolorshift.getTheVar()).get();
      }

    // The superclass gets the same source, so it can react to the input that triggered the call.
    super.getMuiInput(state,source);
    }

  /**
   * Pushes every state field into its input and rebuilds the limit text fields from the arrays;
   * this is the reverse of getMuiInput.
   */
  @Override
  protected void setMuiInput(CameraState state)
    {
    final BaslerL304KCState bstate = (BaslerL304KCState)state;

    ni_gain[0].updateVar(bstate.gain[0]);
    ni_gain[1].updateVar(bstate.gain[1]);
    ni_gain[2].updateVar(bstate.gain[2]);
    ni_gaingang.updateVar(bstate.gaingang);

    ni_offset[0].updateVar(bstate.offset[0]);
    ni_offset[1].updateVar(bstate.offset[1]);
    ni_offset[2].updateVar(bstate.offset[2]);
    ni_offsetgang.updateVar(bstate.offsetgang);

    ni_exposure.updateVar(bstate.exposure);
    ni_period.updateVar(bstate.period);

    lst_testimage.updateVar(bstate.testimage);
    lst_shading.updateVar(bstate.shading);
    lst_outputMode.updateVar(bstate.outputMode);
    lst_defectpixel.updateVar(bstate.defectpixel);
    lst_colorcorrection.updateVar(bstate.colorcorrection);
    lst_mirror.updateVar(bstate.mirror);
    lst_darknoise.updateVar(bstate.darknoise);
    lst_stamp.updateVar(bstate.stamp);

    lst_expMode.updateVar(bstate.expMode);

    ni_aoiWidth.updateVar(bstate.aoiWidth);
    ni_aoiLeft.updateVar(bstate.aoiLeft);

    ni_spatialshift.updateVar(bstate.spatialShift);
    lst_spatialshiftdir.updateVar(bstate.spatialShiftDir);

    ni_redlostamp.updateVar(bstate.redlostamp);
    ni_redhistamp.updateVar(bstate.redhistamp);
    ni_grnlostamp.updateVar(bstate.grnlostamp);
    ni_grnhistamp.updateVar(bstate.grnhistamp);
    ni_blulostamp.updateVar(bstate.blulostamp);
    ni_bluhistamp.updateVar(bstate.bluhistamp);
    ni_redcolorshift.updateVar(bstate.redcolorshift);
    ni_grncolorshift.updateVar(bstate.grncolorshift);
    ni_blucolorshift.updateVar(bstate.blucolorshift);
    // Float fields are joined with plain string concatenation, so the starting limits {0.01f, 100}
    // show as "0.01/100.0".
    txt_exposuredope.updateVar(exposuredope[0] + "/" + exposuredope[1]);
    txt_perioddope.updateVar(perioddope[0] + "/" + perioddope[1]);
    // Int limits show with no decimals; the starting AOI width limits give "0/4080/0".
    txt_aoileftdope.updateVar(aoileftdope[0] + "/" + aoileftdope[1] + "/" + aoileftdope[2]);
    txt_aoiwidthdope.updateVar(aoiwidthdope[0] + "/" + aoiwidthdope[1] + "/" + aoiwidthdope[2]);
    txt_red8lostampdope.updateVar(red8lostampdope[0] + "/" + red8lostampdope[1] + "/" + red8lostampdope[2]);
    txt_red8histampdope.updateVar(red8histampdope[0] + "/" + red8histampdope[1] + "/" + red8histampdope[2]);
    txt_grn8lostampdope.updateVar(grn8lostampdope[0] + "/" + grn8lostampdope[1] + "/" + grn8lostampdope[2]);
    txt_grn8histampdope.updateVar(grn8histampdope[0] + "/" + grn8histampdope[1] + "/" + grn8histampdope[2]);
    txt_blu8lostampdope.updateVar(blu8lostampdope[0] + "/" + blu8lostampdope[1] + "/" + blu8lostampdope[2]);
    txt_blu8histampdope.updateVar(blu8histampdope[0] + "/" + blu8histampdope[1] + "/" + blu8histampdope[2]);
    txt_red10lostampdope.updateVar(red10lostampdope[0] + "/" + red10lostampdope[1] + "/" + red10lostampdope[2]);
    txt_red10histampdope.updateVar(red10histampdope[0] + "/" + red10histampdope[1] + "/" + red10histampdope[2]);
    txt_grn10lostampdope.updateVar(grn10lostampdope[0] + "/" + grn10lostampdope[1] + "/" + grn10lostampdope[2]);
    txt_grn10histampdope.updateVar(grn10histampdope[0] + "/" + grn10histampdope[1] + "/" + grn10histampdope[2]);
    txt_blu10lostampdope.updateVar(blu10lostampdope[0] + "/" + blu10lostampdope[1] + "/" + blu10lostampdope[2]);
    txt_blu10histampdope.updateVar(blu10histampdope[0] + "/" + blu10histampdope[1] + "/" + blu10histampdope[2]);
    // The superclass updates the inherited inputs from the same state.
    super.setMuiInput(bstate);
    }

  /**
   * Corrects the state after an edit, where source is the input that changed, or null to apply
   * every rule: it links gangs to channels, rescales offsets on an output mode change, keeps the
   * AOI on the sensor, and keeps exposure below the period.
   */
  @Override
  protected void setStateConstraints(Object source, CameraState state)
    {
    BaslerL304KCState bstate = (BaslerL304KCState)state;
    // When the gang itself was edited, it is pushed to the channels (flag true); the null check
    // keeps a null source from matching here.
    if (source == ni_gaingang && source != null)
      bstate.gaingang = DoubleX.setGangValuesAsMin(bstate.gaingang,bstate.gain,-6.,20.,true);
    // When a channel changed, or on a full pass, the gang is recomputed from the channels (flag
    // false).
    if (source == ni_gain[0] || source == ni_gain[1] || source == ni_gain[2] || source == null)
      bstate.gaingang = DoubleX.setGangValuesAsMin(bstate.gaingang,bstate.gain,-6.,20.,false);

    // Offsets are stored on a scale of 200 for 8 bit modes and 800 otherwise, so they are rescaled
    // whenever the output mode may have changed.
    if (source == null || source == lst_outputMode)
      {
      // For example, 0x0000020a has a low byte of 0x0a, not 8, so it gives 800, while 0x00000208
      // gives 200.
      int offsetscale = ((bstate.outputMode&0xff)==8 ? 200 : 800);
      if (bstate.offsetscale != offsetscale)
        {
        // Each offset is multiplied by new scale over old scale: going from 200 to 800 multiplies
        // by 4, so 50 becomes 200; going back multiplies by 0.25.
        bstate.offset[0] *= (double)offsetscale/(double)bstate.offsetscale;
        bstate.offset[1] *= (double)offsetscale/(double)bstate.offsetscale;
        bstate.offset[2] *= (double)offsetscale/(double)bstate.offsetscale;
        bstate.offsetgang *= (double)offsetscale/(double)bstate.offsetscale;
        // The new scale is stored only after all four products, since each product divides by the
        // old scale.
        bstate.offsetscale = offsetscale;
        }
      }
    // The gang rules mirror the gain rules, but use the range set by the scale just computed,
    // -offsetscale to offsetscale.
    if (source == ni_offsetgang && source != null)
      bstate.offsetgang = DoubleX.setGangValuesAsMin(bstate.offsetgang,bstate.offset,-bstate.offsetscale,bstate.offsetscale,true);
    if (source == ni_offset[0] || source == ni_offset[1] || source == ni_offset[2] || source == null)
      bstate.offsetgang = DoubleX.setGangValuesAsMin(bstate.offsetgang,bstate.offset,-bstate.offsetscale,bstate.offsetscale,false);

    // Two passes: the first applies only the limit for the edited AOI input, and the second
    // applies both limits whatever the source, after rounding again.
    for (int i = 0; i < 2; i++)
      {
      // Integer division rounds both values down to a multiple of the step: with a step of 8, a
      // left of 3500 becomes 3496 and a width of 1000 stays 1000.
      if (aoiwidthdope[2] != 0)
        {
        bstate.aoiWidth = aoiwidthdope[2] * (bstate.aoiWidth / aoiwidthdope[2]);
        bstate.aoiLeft = aoiwidthdope[2] * (bstate.aoiLeft /aoiwidthdope[2]);
        }
      // An edit to the left edge that runs past 4080 shrinks the width instead: a left of 3500
      // with a width of 1000 gives a width of 580.
      if (   (source == ni_aoiLeft || i > 0)
        && (bstate.aoiLeft + bstate.aoiWidth) > 4080)
        bstate.aoiWidth = 4080 - bstate.aoiLeft;
      // An edit to the width that runs past 4080 moves the left edge instead: a width of 1000 with
      // a left of 3500 gives a left of 3080. In the second pass the test above runs first, so the
      // width is the value that shrinks.
      if (   (source == ni_aoiWidth || i > 0)
        && (bstate.aoiLeft + bstate.aoiWidth) > 4080)
        bstate.aoiLeft = 4080 - bstate.aoiWidth;
      }

    // Exposure and period are both held to the range from exposuredope[0] to perioddope[1], the
    // same range setMuiConstraints gives their inputs.
    bstate.exposure = Math.max(exposuredope[0],  Math.min(perioddope[1],bstate.exposure));
    bstate.period   = Math.max(exposuredope[0],  Math.min(perioddope[1],bstate.period));

    // Exposure must stay at least 0.01 below the period. If the exposure input was edited, the
    // period moves up, so an exposure of 1.0 against a period of 1.0 gives a period of 1.01.
    // Otherwise exposure moves down, so a period of 0.5 with an exposure of 0.8 gives an exposure
    // of 0.49.
    double roundinc =0.01;
    if (bstate.exposure >= bstate.period-roundinc)
      if (source == ni_exposure)
        {
        bstate.period = bstate.exposure+roundinc;
        }
      else
        {
        bstate.exposure = bstate.period-roundinc;
        }

    // Inherited fields are checked after this model's rules, using the same source.
    super.setStateConstraints(source,bstate);
    }

  /**
   * Updates input ranges and steps from the camera limits and the output mode, and also clamps
   * state fields into those ranges, so it changes the state as well as the inputs.
   */
  @Override
  protected void setMuiConstraints(Object source, CameraState state)
    {
    BaslerL304KCState bstate = (BaslerL304KCState)state;

    // With a step of 4, left ranges over 0 to 4076 and width over 4 to 4080, both in steps of 4.
    // With a step of 0, the ranges use a step of 1 and width may go down to 0.
    ni_aoiLeft.setConstraints(new MoiConstraintLongMod(0,4080-aoiwidthdope[2],aoiwidthdope[2]>0 ? aoiwidthdope[2] :1));
    ni_aoiWidth.setConstraints(new MoiConstraintLongMod(aoiwidthdope[2],4080,aoiwidthdope[2]>0 ? aoiwidthdope[2] :1));
    // The increment step is taken straight from aoiwidthdope[2], with no substitute for 0, unlike
    // the ranges just above.
    ni_aoiLeft.setIncDec(new MoiIncDecLong(aoiwidthdope[2]));
    ni_aoiWidth.setIncDec(new MoiIncDecLong(aoiwidthdope[2]));

    // Both inputs share one range, from exposuredope[0] to perioddope[1], matching the clamp in
    // setStateConstraints.
    ni_exposure.setConstraints(new MoiConstraintDblTime(exposuredope[0], perioddope[1],'i',4096));
    ni_period.setConstraints(new MoiConstraintDblTime(exposuredope[0], perioddope[1],'i',4096));

    // This repeats the clamp from setStateConstraints, so the state fits the new ranges even when
    // that method has not run since the limits changed.
    bstate.exposure = Math.max(exposuredope[0],  Math.min(perioddope[1],bstate.exposure));
    bstate.period   = Math.max(exposuredope[0],  Math.min(perioddope[1],bstate.period));

    // The offset ranges follow bstate.offsetscale as setStateConstraints last left it.
    ni_offset[0].setConstraints(new MoiConstraintDbl(-bstate.offsetscale,bstate.offsetscale));
    ni_offset[1].setConstraints(new MoiConstraintDbl(-bstate.offsetscale,bstate.offsetscale));
    ni_offset[2].setConstraints(new MoiConstraintDbl(-bstate.offsetscale,bstate.offsetscale));
    ni_offsetgang.setConstraints(new MoiConstraintDbl(-bstate.offsetscale,bstate.offsetscale));

    // A low byte of 8 selects the 8 bit limit sets; every other output mode uses the 10 bit sets.
    if ((bstate.outputMode&0xff)==8)
      {
      ni_redlostamp.setConstraints(new MoiConstraintLong(red8lostampdope[0],red8lostampdope[1]));
      ni_redhistamp.setConstraints(new MoiConstraintLong(red8histampdope[0],red8histampdope[1]));
      ni_grnlostamp.setConstraints(new MoiConstraintLong(grn8lostampdope[0],grn8lostampdope[1]));
      ni_grnhistamp.setConstraints(new MoiConstraintLong(grn8histampdope[0],grn8histampdope[1]));
      ni_blulostamp.setConstraints(new MoiConstraintLong(blu8lostampdope[0],blu8lostampdope[1]));
      ni_bluhistamp.setConstraints(new MoiConstraintLong(blu8histampdope[0],blu8histampdope[1]));
      // Each value is clamped to min then max, so a threshold of 900 against limits of 0 to 255
      // becomes 255.
      bstate.redlostamp=Math.min(red8lostampdope[1],Math.max(red8lostampdope[0],bstate.redlostamp));
      bstate.redhistamp=Math.min(red8histampdope[1],Math.max(red8histampdope[0],bstate.redhistamp));
      bstate.grnlostamp=Math.min(grn8lostampdope[1],Math.max(grn8lostampdope[0],bstate.grnlostamp));
      bstate.grnhistamp=Math.min(grn8histampdope[1],Math.max(grn8histampdope[0],bstate.grnhistamp));
      bstate.blulostamp=Math.min(blu8lostampdope[1],Math.max(blu8lostampdope[0],bstate.blulostamp));
      bstate.bluhistamp=Math.min(blu8histampdope[1],Math.max(blu8histampdope[0],bstate.bluhistamp));
      }
    else
      {
      // These are the same six clamps as above, taken from the limits that camDownloadID read
      // while 10 bit output was selected.
      ni_redlostamp.setConstraints(new MoiConstraintLong(red10lostampdope[0],red10lostampdope[1]));
      ni_redhistamp.setConstraints(new MoiConstraintLong(red10histampdope[0],red10histampdope[1]));
      ni_grnlostamp.setConstraints(new MoiConstraintLong(grn10lostampdope[0],grn10lostampdope[1]));
      ni_grnhistamp.setConstraints(new MoiConstraintLong(grn10histampdope[0],grn10histampdope[1]));
      ni_blulostamp.setConstraints(new MoiConstraintLong(blu10lostampdope[0],blu10lostampdope[1]));
      ni_bluhistamp.setConstraints(new MoiConstraintLong(blu10histampdope[0],blu10histampdope[1]));
      bstate.redlostamp = Math.min(red10lostampdope[1], Math.max(red10lostampdope[0],bstate.redlostamp));
      bstate.redhistamp = Math.min(red10histampdope[1], Math.max(red10histampdope[0],bstate.redhistamp));
      bstate.grnlostamp = Math.min(grn10lostampdope[1], Math.max(grn10lostampdope[0],bstate.grnlostamp));
      bstate.grnhistamp = Math.min(grn10histampdope[1], Math.max(grn10histampdope[0],bstate.grnhistamp));
      bstate.blulostamp = Math.min(blu10lostampdope[1], Math.max(blu10lostampdope[0],bstate.blulostamp));
      bstate.bluhistamp = Math.min(blu10histampdope[1], Math.max(blu10histampdope[0],bstate.bluhistamp));
      }
    // The superclass applies constraints for the inherited inputs.
    super.setMuiConstraints(source,bstate);
    }

  /**
   * Writes the command number to register 0x2101 and then lets the superclass act on it; the value
   * returned is always 100.
   */
  @Override
  protected int camCommand(OutputStream out, CameraState state, int command)
    throws SerialControlException
    {
    // The timeout used is the state's timeout or 5000, whichever is larger.
    xmt1(out,0x2101,command,1, Math.max(((BaslerL304KCState)state).timeout,5000));
    super.camCommand(out, state, command);
    return 100;
    }    

  /**
   * Reads identity through the superclass, then reads every limit array this class keeps,
   * switching output modes to reach both sets of stamp limits.
   */
  @Override
  protected void camDownloadID(CameraState state) throws SerialControlException
    {
    super.camDownloadID((BaslerClass1State)state);

    // select 8 bit, then read the 8 bit data stamp limits. The camera's own mode is sent back
    // after the 10 bit limits.
    int outputCode = queryInt(0x1701, 1);
    xmt(null, 0x1701, 0, 1);
    // Registers 0x2b63 to 0x2bb7 report limits for whichever output mode is selected, so the same
    // addresses are read again after selecting 10 bit. Each channel's low and high group uses
    // three addresses 2 apart, and groups are 0x10 apart.
    red8lostampdope[0]  = queryInt(0x2b63, 2);
    red8lostampdope[1]  = queryInt(0x2b65, 2);
    red8lostampdope[2]  = queryInt(0x2b67, 2);
    red8histampdope[0]  = queryInt(0x2b73, 2);
    red8histampdope[1]  = queryInt(0x2b75, 2);
    red8histampdope[2]  = queryInt(0x2b77, 2);
    grn8lostampdope[0]  = queryInt(0x2b83, 2);
    grn8lostampdope[1]  = queryInt(0x2b85, 2);
    grn8lostampdope[2]  = queryInt(0x2b87, 2);
    grn8histampdope[0]  = queryInt(0x2b93, 2);
    grn8histampdope[1]  = queryInt(0x2b95, 2);
    grn8histampdope[2]  = queryInt(0x2b97, 2);
    blu8lostampdope[0]  = queryInt(0x2ba3, 2);
    blu8lostampdope[1]  = queryInt(0x2ba5, 2);
    blu8lostampdope[2]  = queryInt(0x2ba7, 2);
    blu8histampdope[0]  = queryInt(0x2bb3, 2);
    blu8histampdope[1]  = queryInt(0x2bb5, 2);
    blu8histampdope[2]  = queryInt(0x2bb7, 2);

    // select 10 bit, then read the 10 bit data stamp limits.
    xmt(null, 0x1701, 2, 1);
    red10lostampdope[0]  = queryInt(0x2b63, 2);
    red10lostampdope[1]  = queryInt(0x2b65, 2);
    red10lostampdope[2]  = queryInt(0x2b67, 2);
    red10histampdope[0]  = queryInt(0x2b73, 2);
    red10histampdope[1]  = queryInt(0x2b75, 2);
    red10histampdope[2]  = queryInt(0x2b77, 2);
    grn10lostampdope[0]  = queryInt(0x2b83, 2);
    grn10lostampdope[1]  = queryInt(0x2b85, 2);
    grn10lostampdope[2]  = queryInt(0x2b87, 2);
    grn10histampdope[0]  = queryInt(0x2b93, 2);
    grn10histampdope[1]  = queryInt(0x2b95, 2);
    grn10histampdope[2]  = queryInt(0x2b97, 2);
    blu10lostampdope[0]  = queryInt(0x2ba3, 2);
    blu10lostampdope[1]  = queryInt(0x2ba5, 2);
    blu10lostampdope[2]  = queryInt(0x2ba7, 2);
    blu10histampdope[0]  = queryInt(0x2bb3, 2);
    blu10histampdope[1]  = queryInt(0x2bb5, 2);
    blu10histampdope[2]  = queryInt(0x2bb7, 2);
    // Writes back the output code read before the switch, so the camera ends in the mode it
    // started in.
    xmt(null, 0x1701, outputCode, 1);

    // Camera values are divided by 1000 to match the state's units; camUploadState multiplies by
    // 1000 on the way out.
    exposuredope[0] = queryFloat(0x1505)/1000.f;
    exposuredope[1] = queryFloat(0x1509)/1000.f;
    perioddope[0] = queryFloat(0x1605)/1000.f;
    perioddope[1] = queryFloat(0x1609)/1000.f;

    // These limits are only displayed; the AOI rules use the width limits read next.
    aoileftdope[0] = queryInt(0x1003,2);
    aoileftdope[1] = queryInt(0x1005,2);
    aoileftdope[2] = queryInt(0x1007,2);
  
    // Entry 2 read here becomes the AOI step used by both constraint methods.
    aoiwidthdope[0] = queryInt(0x100d,2);
    aoiwidthdope[1] = queryInt(0x100f,2);
    aoiwidthdope[2] = queryInt(0x1011,2);
    }

  /**
   * Sends the registers whose state fields differ from loadedstate; a null loadedstate sends all
   * of them. Exposure mode goes first, since changing it can change the exposure and period limits
   * used by the steps that follow.
   */
  @Override
  protected int camUploadState(OutputStream out, CameraState state, CameraState loadedstate)
    throws SerialControlException
    {
    BaslerL304KCState bstate = (BaslerL304KCState)state;
    BaslerL304KCState old = (BaslerL304KCState)loadedstate;
    // Only a known mode code writes register 0x1401; a code not listed leaves it unsent.
    if (old == null || bstate.expMode != old.expMode)
      {
      if (bstate.expMode == IntX.CC('p','f'))
        xmt(out, 0x1401, 0, 1);
      if (bstate.expMode == IntX.CC('e','f'))
        xmt(out, 0x1401, 2, 1);
      if (bstate.expMode == IntX.CC('e','x'))
        xmt(out, 0x1401, 6, 1);
      if (bstate.expMode == IntX.CC('l','x'))
        xmt(out, 0x1401, 4, 1);
      if (bstate.expMode == IntX.CC('p','x'))
        xmt(out, 0x1401, 5, 1);

      // Limits are read back only when out is null, as the query calls take no stream; with a
      // stream, the limits already held are used.
      if (out == null)
        {
        exposuredope[0] = queryFloat(0x1505)/1000.f;
        exposuredope[1] = queryFloat(0x1509)/1000.f;
        perioddope[0] = queryFloat(0x1605)/1000.f;
        perioddope[1] = queryFloat(0x1609)/1000.f;
        }

      // A full constraint pass with a null source: for exposure and period it takes the branch
      // that lowers exposure, and it also refreshes the gangs and the offset scale.
      setStateConstraints(null,bstate);
      }

    // Exposure and period are resent together whenever either one, or the mode, changes.
    if (old == null
      || bstate.expMode != old.expMode
      || bstate.exposure != old.exposure
      || bstate.period != old.period)
      {
      // Exposure is first set to its current lower limit, then the period is written, and only
      // then the actual exposure; each value is multiplied by 1000 and sent as the raw bits of a
      // float, so a period of 0.5 goes as 500.0f.
      xmt(out, 0x1501, Float.floatToIntBits(1000.f*exposuredope[0]),4);
      xmt(out, 0x1601, Float.floatToIntBits(1000.f*(float)bstate.period),4);
      if (out == null)
        {
        // Reading the limits after the period write means the exposure clamp below uses the limits
        // reported with the new period in place.
        exposuredope[0] = queryFloat(0x1505)/1000.f;
        exposuredope[1] = queryFloat(0x1509)/1000.f;
        perioddope[0] = queryFloat(0x1605)/1000.f;
        perioddope[1] = queryFloat(0x1609)/1000.f;
        }

      // Exposure is clamped to exposuredope here, not to perioddope[1] as in setStateConstraints.
      bstate.exposure = Math.max(exposuredope[0],Math.min(exposuredope[1],bstate.exposure));
      xmt(out, 0x1501, Float.floatToIntBits(1000.f*(float)bstate.exposure),4);
      }

    // The list codes are translated to register values 0xa, 0x8 and 0xc, the inverse of the switch
    // in camDownloadState; a code not in the switch sends nothing.
    if (old == null || bstate.outputMode != old.outputMode)
      switch (bstate.outputMode)
        {
        case 0x00000208:
          xmt(out, 0x1701, 0xa, 1);
          break;
        case 0x00000308:
          xmt(out, 0x1701, 0x8, 1);
          break;
        case 0x0000020a:
          xmt(out, 0x1701, 0xc, 1);
          break;
        }

    // The single-byte settings below are sent only when their own field differs, each one
    // independently.
    if (old == null || bstate.testimage != old.testimage)
      xmt(out, 0x1801, bstate.testimage,1);
    if (old == null || bstate.shading != old.shading)
      xmt(out, 0x2001, bstate.shading,1);
    if (old == null || bstate.mirror != old.mirror)
      xmt(out, 0x3501, bstate.mirror,1);
    if (old == null || bstate.defectpixel != old.defectpixel)
      xmt(out, 0x3101, bstate.defectpixel,1);
    if (old == null || bstate.darknoise != old.darknoise)
      xmt(out, 0x1481, bstate.darknoise,1);
    // Left and width are always sent as a pair; the register holds one more than state.aoiLeft, so
    // a left of 0 goes as 1, which camDownloadState undoes by subtracting 1.
    if (old == null || bstate.aoiLeft != old.aoiLeft || bstate.aoiWidth != old.aoiWidth)
      {
      xmt(out, 0x1001, bstate.aoiLeft+1,2);
      xmt(out, 0x100b,bstate.aoiWidth ,2);
      }
    if (old == null || bstate.stamp != old.stamp)
      xmt(out, 0x2b01, bstate.stamp,1);
    // All three channel gains are rewritten when any one differs, each as the bits of a float in
    // dB.
    if (old == null
      || bstate.gain[0] != old.gain[0]
      || bstate.gain[1] != old.gain[1]
      || bstate.gain[2] != old.gain[2])
      {
      xmt(out, 0x0ee1,0,1);  // set gain selector
      xmt(out, 0x0e81, Float.floatToIntBits((float)bstate.gain[0]),4);
      xmt(out, 0x0ea1, Float.floatToIntBits((float)bstate.gain[1]),4);
      xmt(out, 0x0ec1, Float.floatToIntBits((float)bstate.gain[2]),4);
      }     

    // Offsets follow the same pattern as the gains, with their own selector write first.
    if (old == null
         || bstate.offset[0] != old.offset[0]
         || bstate.offset[1] != old.offset[1]
         || bstate.offset[2] != old.offset[2])
      {
      xmt(out, 0x0fe1,0,1);  // set offset selector
      xmt(out, 0x0f81, Float.floatToIntBits((float)bstate.offset[0]),4);
      xmt(out, 0x0fa1, Float.floatToIntBits((float)bstate.offset[1]),4);
      xmt(out, 0x0fc1, Float.floatToIntBits((float)bstate.offset[2]),4);
      }     

    // Shift and direction go as a pair; 'g' becomes 0 and any other code becomes 1.
    if (old == null
         || bstate.spatialShift != old.spatialShift
         || bstate.spatialShiftDir != old.spatialShiftDir)
      {
      xmt(out, 0x3401, bstate.spatialShift,1);
      xmt(out, 0x3301,bstate.spatialShiftDir=='g' ? 0 : 1,1);
      }

    // All six stamp thresholds are resent as two-byte values if any one has changed.
    if (old == null
      || bstate.redlostamp != old.redlostamp
      || bstate.redhistamp != old.redhistamp
      || bstate.grnlostamp != old.grnlostamp
      || bstate.grnhistamp != old.grnhistamp
      || bstate.blulostamp != old.blulostamp
      || bstate.bluhistamp != old.bluhistamp)
      {
      xmt(out, 0x2b61, bstate.redlostamp, 2);
      xmt(out, 0x2b71, bstate.redhistamp, 2);
      xmt(out, 0x2b81, bstate.grnlostamp, 2);
      xmt(out, 0x2b91, bstate.grnhistamp, 2);
      xmt(out, 0x2ba1, bstate.blulostamp, 2);
      xmt(out, 0x2bb1, bstate.bluhistamp, 2);
      }

    // The correction switch and all three shifts go together whenever any of them differs.
    if (old == null
      || bstate.colorcorrection != old.colorcorrection
      || bstate.redcolorshift != old.redcolorshift
      || bstate.grncolorshift != old.grncolorshift
      || bstate.blucolorshift != old.blucolorshift)
      {
      xmt(out, 0x4001, bstate.colorcorrection, 1);
      xmt(out, 0x4021, Float.floatToIntBits((float)bstate.redcolorshift),4);
      xmt(out, 0x4041, Float.floatToIntBits((float)bstate.grncolorshift),4);
      xmt(out, 0x4061, Float.floatToIntBits((float)bstate.blucolorshift),4);
      }

    // The superclass sends the inherited settings and supplies the value returned.
    return super.camUploadState(out, bstate, old);
    }

  /**
   * Reads every setting this class uploads back into the state, using the inverse of each mapping
   * in camUploadState.
   */
  @Override
  protected void camDownloadState(CameraState state) throws SerialControlException
    {
    BaslerL304KCState bstate = (BaslerL304KCState)state;
    // Register values are divided by 1000, so a register value of 50.0 gives an exposure of 0.05.
    bstate.exposure = (double)queryFloat(0x1501)/1000.;
    bstate.period = (double)queryFloat(0x1601)/1000.;

    bstate.testimage = queryInt(0x1801, 1);
    bstate.shading = queryInt(0x2001, 1);
    bstate.defectpixel = queryInt(0x3101, 1);
    bstate.mirror = queryInt(0x3501, 1);
    bstate.darknoise = queryInt(0x1481, 1);

    // Register codes 0x8, 0xa and 0xc map back to the list codes; any other code leaves outputMode
    // as it was.
    switch(queryInt(0x1701, 1))
      {
      case 0x8:
        bstate.outputMode = 0x00000308;
        break;
      case 0xa:
        bstate.outputMode = 0x00000208;
        break;
      case 0xc:
        bstate.outputMode = 0x0000020a;
        break;
      }

    // Register codes map back to the IntX.CC mode codes; any other code leaves expMode unchanged.
    switch(queryInt(0x1401, 1))
      {
      case 0x0:
        bstate.expMode = IntX.CC('p','f');
        break;
      case 0x2:
        bstate.expMode = IntX.CC('e','f');
        break;
      case 0x4:
        bstate.expMode = IntX.CC('l','x');
        break;
      case 0x5:
        bstate.expMode = IntX.CC('p','x');
        break;
      case 0x6:
        bstate.expMode = IntX.CC('e','x');
        break;
      }

    // Subtracting 1 returns the register's value to the zero-based left edge held in the state.
    bstate.aoiLeft = queryInt(0x1001, 2)-1;
    bstate.aoiWidth = queryInt(0x100b, 2);
    bstate.stamp = queryInt(0x2b01, 1);

    bstate.gain[0] = queryFloat(0x0e81);
    bstate.gain[1] = queryFloat(0x0ea1);
    bstate.gain[2] = queryFloat(0x0ec1);
    // The gang is recomputed from the downloaded channels with flag false, as setStateConstraints
    // does on a full pass.
    bstate.gaingang = DoubleX.setGangValuesAsMin(bstate.gaingang,bstate.gain,-6.,20.,false);

    bstate.offset[0] = queryFloat(0x0f81);
    bstate.offset[1] = queryFloat(0x0fa1);
    bstate.offset[2] = queryFloat(0x0fc1);
    // The offset gang uses the offsetscale already in the state; it is not recomputed from the
    // output mode just read.
    bstate.offsetgang = DoubleX.setGangValuesAsMin(bstate.offsetgang,bstate.offset,-bstate.offsetscale,bstate.offsetscale,false);

    bstate.spatialShift = queryInt(0x3401,1);
    int i = queryInt(0x3301,1);
    // Any direction value other than 0 is taken as 'b'.
    bstate.spatialShiftDir = i == 0 ? 'g' : 'b';

    bstate.redlostamp=queryInt(0x2B61,2);
    bstate.redhistamp=queryInt(0x2B71,2);
    bstate.grnlostamp=queryInt(0x2B81,2);
    bstate.grnhistamp=queryInt(0x2B91,2);
    bstate.blulostamp=queryInt(0x2BA1,2);
    bstate.bluhistamp=queryInt(0x2BB1,2);

    // Color correction and the three shifts are read with the same register addresses that
    // camUploadState writes.
    bstate.colorcorrection = queryInt(0x4001,1);
    bstate.redcolorshift=queryFloat(0x4021);
    bstate.grncolorshift=queryFloat(0x4041);
    bstate.blucolorshift=queryFloat(0x4061);

    // The superclass reads the inherited settings into the same state.
    super.camDownloadState(bstate);
    }

  /**
   * Sends each widget action either to the card logic or to the input handling path.
   */
  @Override
  public void muiAction(Object source, Object action, Object subaction)
    {
    // A change of card only needs setMuiDisable, which shows or hides the exposure box for the
    // newly chosen card.
    if (source == card)
      {
      setMuiDisable(state);
      }
    else
      {
      // Values from an input are copied into the state through the inherited one-argument
      // getMuiInput before muiAction1 handles the action; other sources go straight to muiAction1.
      if (source instanceof MuiInput)
        getMuiInput(source);
      super.muiAction1(source,action);
      }
    }
  }
