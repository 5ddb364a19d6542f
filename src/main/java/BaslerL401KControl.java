/*
 * Builds the settings panel for a Basler line camera whose model string contains "401" or "402",
 * and moves settings between the widgets, a BaslerL401KState and the camera over a serial channel.
 * The constructor creates the widgets, groups them on a card stack with a separate
 * exposure-and-rate panel, and lays them out. State flows one way through getMuiInput (widgets to
 * state), setStateConstraints and setMuiConstraints (clamping), camUploadState (state to camera)
 * and back through camDownloadState and setMuiInput (camera to widgets). The "dope" arrays hold
 * limits read from the camera in camDownloadID; they start as defaults and drive both the
 * constraint methods and the read-only limit fields.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

class BaslerL401KControl extends BaslerClass2Control
 {

// subpanels
 MuiCard card;
 /**
  * Two-state panel: false shows an empty panel, true shows the exposure and line-period box.
  */
 MuiFlip flp_panexp;
 
// widgets
 MuiNumInput ni_gain;
 MuiNumInput ni_gainbal;
 MuiNumInput ni_offset;
 MuiNumInput ni_offsetbal;
 MuiNumInput ni_exposure;
 MuiNumInput ni_period;
 MuiNumInput ni_aoiLeft;
 MuiNumInput ni_aoiWidth;
 MuiNumInput ni_highlimit;
 MuiNumInput ni_lowlimit;
 MuiListInput lst_testimage;
 MuiListInput lst_shading; 
 MuiListInput lst_stamp; 
 MuiListInput lst_expMode; 
 MuiListInput lst_outputMode; 

// these are 'dope' settings which will be filled from camera

 float gaindope[]={-3.f,          20.f};
 /**
  * Float pairs hold {min, max}; these defaults are overwritten by camDownloadID and shown as
  * "min/max" text by setMuiInput.
  */
 float gainbaldope[]={-1.f,       1.f};
 float offsetdope[]={-200.f,       200.f};
 float offsetbaldope[]={-20.f,    20.f};
 float exposuredope[]={50e-6f,      838.8608f};
 float perioddope[]={50e-6f,      838.8608f};
 /**
  * Int triplets hold {min, max, inc}; only aoiwidthdope[2] feeds the constraint code, and while it
  * is 0 setStateConstraints skips rounding and setMuiConstraints uses a modulus of 1.
  */
 int aoileftdope[]={0,      4080,0};
 int aoiwidthdope[]={0,      4080,0};
 int highthresholddope[]={0,      0,0};
 int lowlimitdope[]={0,      0,0};
 /**
  * Set from the model string in the constructor; they decide which output modes the list offers.
  */
 boolean is401,is402;

 /**
  * Read-only text fields that display the dope limits; setMuiDisable never makes them editable.
  */
 MuiTextInput txt_gaindope;
 MuiTextInput txt_gainbaldope;
 MuiTextInput txt_offsetdope;
 MuiTextInput txt_offsetbaldope;
 MuiTextInput txt_exposuredope;
 MuiTextInput txt_perioddope;
 MuiTextInput txt_aoileftdope;
 MuiTextInput txt_aoiwidthdope;
 MuiTextInput txt_highthresholddope;
 MuiTextInput txt_lowlimitdope;


 public BaslerL401KControl
  (MuiInputee inputee, BaslerL401KState state,
	SerialControlParms parms, String cameraSystem, String model,
	SerialControl serialcontrol, int flags)
  {
  // The model is matched by substring, so a model containing neither "401" nor "402" leaves both
  // flags false and the output-mode list empty.
  super(inputee, state, parms, cameraSystem, model, serialcontrol);
 if(model.indexOf("401")>=0)is401 = true;
 if(model.indexOf("402")>=0)is402 = true;
 
  // fra is passed to every widget and setTip call below along with the label text.
  MoiFrases fra=new MoiFrases(getClass());
 String ident="Identification, as reported by the camera.";
  String status="Status, as reported by the camera.";
  String manual="See the Basler camera's manual for more information.";
  String params="Adjustment of the camera's operating mode.";

// output mode list

  lst_outputMode=new MuiListInput
   (this, new RefIntVar(state.outputMode), fra, "Output Mode",
    MuiStyle.intWidth, true, 0);
   // 401 models get the single-channel items and 402 models the two-channel ones; the item values
   // are mapped to camera codes in camUploadState and back in camDownloadState.
   if(is401){
  lst_outputMode.addItem(fra, "8 Bit 1 Chan.", 264);
  lst_outputMode.addItem(fra, "10 Bit 1 Chan.", 266);
   }
   if(is402){
   lst_outputMode.addItem(fra, "8 Bit 2 Chan.", 520);
  lst_outputMode.addItem(fra, "10 Bit 2 Chan.", 522);
   }

  lst_outputMode.fixVar();
  lst_outputMode.setTip
   (fra, params+"  "+manual);
   
// mode list

  lst_expMode=new MuiListInput
   (this, new RefIntVar(state.expMode), fra, "Exposure Mode",
    MuiStyle.intWidth, true, 0);
 // These five mode values are the only ones camUploadState and camDownloadState translate, and
 // setMuiDisable tests them to enable exposure and period.
 lst_expMode.addItem(fra, "Free Run Prog.", IntX.CC('p','f'));
 lst_expMode.addItem(fra, "Free Run Edge", IntX.CC('e','f'));
 lst_expMode.addItem(fra, "EXSYNC Level", IntX.CC('l','x'));
 lst_expMode.addItem(fra, "EXSYNC Prog.", IntX.CC('p','x'));
 lst_expMode.addItem(fra, "EXSYNC Edge", IntX.CC('e','x'));
  lst_expMode.fixVar();
  lst_expMode.setTip
   (fra, params+"  "+manual);

// gain

  ni_gain=new MuiNumInput
   (this, fra, "Gain", null,
    new RefDblVar(state.gain),
    new MoiConstraintDbl(-3.0,20.0, 'i', 1024),
    new MoiStrDbl(102, 1, MuiStyle.intWidth),
    new MoiIncDecDbl(0.1),MuiStyle.intWidth, -732889088);
  // The fixed -3..20 range matches the gaindope defaults; setMuiConstraints replaces it with the
  // camera-reported limits, as it does for the other three gain and offset inputs.
  ni_gain.setUnits(fra, "dB");
  ni_gain.setTip
   (fra, params+"  "+manual);

// gain balance

  ni_gainbal=new MuiNumInput
   (this, fra, "Gain Balance", null,
    new RefDblVar(state.gainbal),
    new MoiConstraintDbl
    (-1.0,1.0, 'i', 1024),
    new MoiStrDbl(102, 1, MuiStyle.intWidth),
    new MoiIncDecDbl(0.1),MuiStyle.intWidth, -732889088);
  ni_gainbal.setUnits(fra, "dB");
  ni_gainbal.setTip
   (fra, params+"  "+manual);

// offset

  ni_offset=new MuiNumInput
   (this, fra, "Offset", null,
    new RefDblVar(state.offset),
    new MoiConstraintDbl(-200.0,200.0, 'i', 1024),
    new MoiStrDbl(102, 1, MuiStyle.intWidth),
    new MoiIncDecDbl(1.0),MuiStyle.intWidth, -732889088);
  ni_offset.setTip
   (fra, params+"  "+manual);

// offset balance

  ni_offsetbal=new MuiNumInput
   (this, fra, "Offset Balance", null,
    new RefDblVar(state.offsetbal),
    new MoiConstraintDbl(-20,20.0, 'i', 1024),
    new MoiStrDbl(102, 1, MuiStyle.intWidth),
    new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
  ni_offsetbal.setTip
   (fra, params+"  "+manual);

// shading corrections

  lst_shading=new MuiListInput
   (this, new RefIntVar(state.shading), fra, "Shading Correction",
    MuiStyle.intWidth, true, 0);
  // Shading values 0 to 3 are written to the camera unchanged by camUploadState.
  lst_shading.addItem(fra, "Off", 0);
  lst_shading.addItem(fra, "DSNU", 1);
  lst_shading.addItem(fra, "PRNU", 2);
  lst_shading.addItem(fra, "DSNU+PRNU", 3);
  lst_shading.fixVar();
  lst_shading.setTip
   (fra, params+"  "+manual);

// test image list

  lst_testimage=new MuiListInput
   (this, new RefIntVar(state.testimage), fra, "Test Image",
    MuiStyle.intWidth, true, 0);
  // Test image values 0 to 4 are also written unchanged.
  lst_testimage.addItem(fra, "Off", 0);
  lst_testimage.addItem(fra, "Fixed Gradient", 1);
  lst_testimage.addItem(fra, "Moving Gradient", 2);
  lst_testimage.addItem(fra, "Uniform Black", 3);
  lst_testimage.addItem(fra, "Uniform Grey", 4);
  lst_testimage.fixVar();
  lst_testimage.setTip
   (fra, params+"  "+manual);

// exposure

  ni_exposure=new MuiNumInput
   (this, fra, "Exposure", null,
    new RefDblVar(state.exposure),
    new MoiConstraintDblTime
     (50e-6,838.860750, 'i', 4096),
    new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
    new MoiIncDecDbl(1.0),MuiStyle.intWidth, -732889088);
  // The 50e-6..838.86075 range matches the default exposure and period dope; setMuiConstraints
  // later sets both inputs to exposuredope[0]..perioddope[1].
  ni_exposure.setTip
   (fra, params+"  "+manual);

// line period

  ni_period=new MuiNumInput
   (this, fra, "Line Period", null,
    new RefDblVar(state.period),
    new MoiConstraintDblTime
    (50e-6,838.860750, 'i', 4096),
    new MoiStrDblTime
    (102, 3, MuiStyle.intWidth, 131079,
    2, 2),
    new MoiIncDecDbl(1.0),MuiStyle.intWidth, -732889088);
  ni_period.setTip
   (fra, params+"  "+manual);

//  gain dope

  txt_gaindope=new MuiTextInput
   (this, fra, "Gain Dope", null,
    new RefStringVar(""), MuiStyle.intWidth, false, 3);

//  gainbal dope

  txt_gainbaldope=new MuiTextInput
   (this, fra, "Gain Bal. Dope", null,
    new RefStringVar(""), MuiStyle.intWidth, false, 3);

//  offset dope

  txt_offsetdope=new MuiTextInput
   (this, fra, "Offset Dope", null,
    new RefStringVar(""), MuiStyle.intWidth, false, 3);

//  offsetbal dope

  txt_offsetbaldope=new MuiTextInput
   (this, fra, "Offset Bal. Dope", null,
    new RefStringVar(""), MuiStyle.intWidth, false, 3);

//  exposure dope

  txt_exposuredope=new MuiTextInput
   (this, fra, "Exposure Dope", null,
    new RefStringVar(""), MuiStyle.intWidth, false, 3);

//  period dope

  txt_perioddope=new MuiTextInput
   (this, fra, "Line Period Dope", null,
    new RefStringVar(""), MuiStyle.intWidth, false, 3);

//  aoi left dope

  txt_aoileftdope=new MuiTextInput
   (this, fra, "Aoi Left Dope", null,
    new RefStringVar(""), MuiStyle.intWidth, false, 3);

//  aoi width dope

  txt_aoiwidthdope=new MuiTextInput
   (this, fra, "Aoi Width Dope", null,
    new RefStringVar(""), MuiStyle.intWidth, false, 3);

//  low limit dope

  txt_lowlimitdope=new MuiTextInput
   (this, fra, "Low Limit Dope", null,
    new RefStringVar(""), MuiStyle.intWidth, false, 3);

//  high threshold dope

  txt_highthresholddope=new MuiTextInput
   (this, fra, "High Threshold Dope", null,
    new RefStringVar(""), MuiStyle.intWidth, false, 3);

  // Units text tells the user how the slash-separated values built in setMuiInput are ordered.
  txt_gaindope.setUnits(fra, "min/max");
  txt_gainbaldope.setUnits(fra, "min/max");
  txt_offsetdope.setUnits(fra, "min/max");
  txt_offsetbaldope.setUnits(fra, "min/max");
  txt_exposuredope.setUnits(fra, "min/max");
  txt_perioddope.setUnits(fra, "min/max");
  txt_aoileftdope.setUnits(fra, "min/max/inc");
  txt_aoiwidthdope.setUnits(fra, "min/max/inc");
  txt_highthresholddope.setUnits(fra, "min/max/inc");
  txt_lowlimitdope.setUnits(fra, "min/max/inc");

  txt_gaindope.setTip
   (fra, ident+"  "+manual);
  txt_gainbaldope.setTip
   (fra, ident+"  "+manual);
  txt_offsetdope.setTip
   (fra, ident+"  "+manual);
  txt_offsetbaldope.setTip
   (fra, ident+"  "+manual);
  txt_exposuredope.setTip
   (fra, ident+"  "+manual);
  txt_perioddope.setTip
   (fra, ident+"  "+manual);
  txt_aoileftdope.setTip
   (fra, ident+"  "+manual);
  txt_aoiwidthdope.setTip
   (fra, ident+"  "+manual);
  txt_lowlimitdope.setTip
   (fra, ident+"  "+manual);
  txt_highthresholddope.setTip
   (fra, ident+"  "+manual);

// shading correction buttons

  btn_camCommand[0]=new CameraControlPanel.CamCommandButton
   (0, this, fra, "Generate DSNU Correction Values", 0, 32832);
  // The first argument of each button is its index 0, 1 or 2; camCommand writes the index it
  // receives as the command value.
  btn_camCommand[1]=new CameraControlPanel.CamCommandButton
   (1, this, fra, "Generate PRNU Correction Values w/out DSNU", 0, 32832);
  btn_camCommand[2]=new CameraControlPanel.CamCommandButton
   (2, this, fra, "Generate PRNU Correction Values w. DSNU", 0, 32832);
  btn_camCommand[0].setTip
   (fra, params+"  "+manual);
  btn_camCommand[1].setTip
   (fra, params+"  "+manual);
  btn_camCommand[2].setTip
   (fra, params+"  "+manual);

// width of aoi

  ni_aoiWidth=new MuiNumInput
   (this, fra, "AOI Width", null,
    new RefIntVar(state.aoiWidth),
    new MoiConstraintLongMod
     (0, 4080, 2),
    new MoiStrLong(10),
    new MoiIncDecLong(2),MuiStyle.intWidth, -1069481984);
  // Starts at 0..4080 in steps of 2; setMuiConstraints switches the step to aoiwidthdope[2] once
  // it is known.
  ni_aoiWidth.setTip
   (fra, params+"  "+manual);

// left edge of aoi, a multiple of 2

  ni_aoiLeft=new MuiNumInput
   (this, fra, "AOI Left", null,
    new RefIntVar(state.aoiLeft),
    new MoiConstraintLongMod
     (0, 4080-2, 2),
    new MoiStrLong(10),
    new MoiIncDecLong(2),MuiStyle.intWidth, -1069481984);
  // The upper bound leaves room for a width of at least 2 within 4080.
  ni_aoiLeft.setTip
   (fra, params+"  "+manual);

// data stamp list

  lst_stamp=new MuiListInput
   (this, new RefIntVar(state.stamp), fra, "Data Stamp",
    MuiStyle.intWidth, true, 0);
  lst_stamp.addItem(fra, "Off", 0);
  lst_stamp.addItem(fra, "On", 1);
  lst_stamp.fixVar();
  lst_stamp.setTip
   (fra, params+"  "+manual);

  // The 0..1023 ranges of both pixel limits are never changed by setMuiConstraints.
  ni_highlimit=new MuiNumInput
   (this, fra, "High Pixel Threshold", null,
    new RefIntVar(state.highlimit),
    new MoiConstraintLong(0,1023),
    new MoiStrLong(10),
    new MoiIncDecLong(1),MuiStyle.intWidth, -1069481984);
  ni_highlimit.setTip
   (fra, params+"  "+manual);

  ni_lowlimit=new MuiNumInput
   (this, fra, "Low Pixel Limit", null,
    new RefIntVar(state.lowlimit),
    new MoiConstraintLong(0,1023),
    new MoiStrLong(10),
    new MoiIncDecLong(1),MuiStyle.intWidth, -1069481984);
  ni_lowlimit.setTip
   (fra, params+"  "+manual);

  // Copies the values of the just-built widgets back into state, so state and widgets agree before
  // any upload.
  getMuiInput(state, null);

// communication

  MuiPanel pancam7=new MuiPanel(new GridBagLayout());
  // pck_rs232parm, lst_ctrlmode, lst_logging and btn_exportCommands come from the superclass; each
  // panel here stacks its widgets in one column anchored EAST.
  AwtX.gridBagAdd(pancam7, 0, -1, 1, 1,
   GridBagConstraints.EAST, pck_rs232parm);
  AwtX.gridBagAdd(pancam7, 0, -1, 1, 1,
   GridBagConstraints.EAST, lst_ctrlmode);
  AwtX.gridBagAdd(pancam7, 0, -1, 1, 1,
   GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
  AwtX.gridBagAdd(pancam7, 0, -1, 1, 1,
   GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

// gain

  MuiPanel pancam0=new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pancam0, 0, -1, 1, 1,
   GridBagConstraints.EAST, ni_gain);
  // The scroll pot of a numeric input is a second component and must be added separately, filled
  // horizontally below its input.
  AwtX.gridBagAdd(pancam0, 0, -1, 1, 1,
   GridBagConstraints.EAST,
   GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0,0,0,0));
  AwtX.gridBagAdd(pancam0, 0, -1, 1, 1,
   GridBagConstraints.EAST, ni_offset);
  AwtX.gridBagAdd(pancam0, 0, -1, 1, 1,
   GridBagConstraints.EAST,
   GridBagConstraints.HORIZONTAL, ni_offset.getScrollPot(), new Insets(0,0,0,0));
  AwtX.gridBagAdd(pancam0, 0, -1, 1, 1,
   GridBagConstraints.EAST, ni_gainbal);
  AwtX.gridBagAdd(pancam0, 0, -1, 1, 1,
   GridBagConstraints.EAST, ni_offsetbal);

// data stamp

  MuiPanel pancam4=new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pancam4, 0, -1, 1, 1,
   GridBagConstraints.EAST, lst_stamp);
  AwtX.gridBagAdd(pancam4, 0, -1, 1, 1,
   GridBagConstraints.EAST, ni_lowlimit);
  AwtX.gridBagAdd(pancam4, 0, -1, 1, 1,
   GridBagConstraints.EAST, ni_highlimit);

// status

  MuiPanel pancam5=new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pancam5, 0, -1, 1, 1,
   GridBagConstraints.EAST, ni_camstatus);
  AwtX.gridBagAdd(pancam5, 0, -1, 1, 1,
   GridBagConstraints.EAST, btn_camUpdateID, MuiStyle.getScaledVerticalInsets());

// mode

  MuiPanel pancam1=new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pancam1, 0, -1, 1, 1,
   GridBagConstraints.EAST, lst_expMode);
  AwtX.gridBagAdd(pancam1, 0, -1, 1, 1,
   GridBagConstraints.EAST, lst_outputMode);
  AwtX.gridBagAdd(pancam1, 0, -1, 1, 1,
   GridBagConstraints.EAST, lst_testimage);

// shading

  MuiPanel pancam2=new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pancam2, 0, -1, 1, 1,
   GridBagConstraints.EAST, lst_shading);
  AwtX.gridBagAdd(pancam2, 0, -1, 1, 1,
   GridBagConstraints.EAST,
   GridBagConstraints.HORIZONTAL, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(25));
  AwtX.gridBagAdd(pancam2, 0, -1, 1, 1,
   GridBagConstraints.EAST,
   GridBagConstraints.HORIZONTAL, btn_camCommand[1]);
  AwtX.gridBagAdd(pancam2, 0, -1, 1, 1,
   GridBagConstraints.EAST,
   GridBagConstraints.HORIZONTAL, btn_camCommand[2]);

// information

  paninfo=new MuiPanel(new GridBagLayout());
  // paninfo and the txt_vendor to txt_fpgaFirmware fields belong to the superclass; the dope
  // fields are appended after them.
  AwtX.gridBagAdd(paninfo, 0, -1, 1, 1,
   GridBagConstraints.EAST, txt_vendor);
  AwtX.gridBagAdd(paninfo, 0, -1, 1, 1,
   GridBagConstraints.EAST, txt_model);
  AwtX.gridBagAdd(paninfo, 0, -1, 1, 1,
   GridBagConstraints.EAST, txt_id);
  AwtX.gridBagAdd(paninfo, 0, -1, 1, 1,
   GridBagConstraints.EAST, txt_serial);
  AwtX.gridBagAdd(paninfo, 0, -1, 1, 1,
   GridBagConstraints.EAST, txt_ctrlFirmware);
  AwtX.gridBagAdd(paninfo, 0, -1, 1, 1,
  GridBagConstraints.EAST, txt_fpgaFirmware);
  AwtX.gridBagAdd(paninfo, 0, -1, 1, 1,
   GridBagConstraints.EAST, txt_gaindope);
  AwtX.gridBagAdd(paninfo, 0, -1, 1, 1,
   GridBagConstraints.EAST, txt_gainbaldope);
  AwtX.gridBagAdd(paninfo, 0, -1, 1, 1,
   GridBagConstraints.EAST, txt_offsetdope);
  AwtX.gridBagAdd(paninfo, 0, -1, 1, 1,
   GridBagConstraints.EAST, txt_offsetbaldope);
  AwtX.gridBagAdd(paninfo, 0, -1, 1, 1,
   GridBagConstraints.EAST, txt_exposuredope);
  AwtX.gridBagAdd(paninfo, 0, -1, 1, 1,
   GridBagConstraints.EAST, txt_perioddope);
  AwtX.gridBagAdd(paninfo, 0, -1, 1, 1,
   GridBagConstraints.EAST, txt_aoileftdope);
  AwtX.gridBagAdd(paninfo, 0, -1, 1, 1,
   GridBagConstraints.EAST, txt_aoiwidthdope);
  AwtX.gridBagAdd(paninfo, 0, -1, 1, 1,
   GridBagConstraints.EAST, txt_lowlimitdope);
  AwtX.gridBagAdd(paninfo, 0, -1, 1, 1,
   GridBagConstraints.EAST, txt_highthresholddope);

// exposure, rate

  MuiPanel panexp=new MuiPanel(new GridBagLayout());
  // Weights of 1.0 let the exposure and period rows share the extra space of the flip panel.
  AwtX.gridBagAdd(panexp, 0, -1, 1, 1, 1.0, 1.0,
   GridBagConstraints.EAST,
   GridBagConstraints.NONE, ni_exposure, MuiStyle.getScaledVerticalInsets());
  AwtX.gridBagAdd(panexp, 0, -1, 1, 1,
   1.0, 1.0, GridBagConstraints.EAST,
   GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot());
  AwtX.gridBagAdd(panexp, 0, -1, 1, 1, 1.0, 1.0,
   GridBagConstraints.EAST,
   GridBagConstraints.NONE, ni_period);
  AwtX.gridBagAdd(panexp, 0, -1, 1, 1,
   1.0, 1.0, GridBagConstraints.EAST,
   GridBagConstraints.HORIZONTAL, ni_period.getScrollPot());

// aoi

  MuiPanel panaoi=new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(panaoi, 0, -1, 1, 1,
   GridBagConstraints.EAST, ni_aoiWidth);
  AwtX.gridBagAdd(panaoi, 0, -1, 1, 1,
   GridBagConstraints.EAST, ni_aoiLeft);

// card stack

  card=new MuiCard(this, 589824);
  // Card order matters: harvestCameraSettings starts at index 1, and "Port" is the name
  // showAndTell and setMuiDisable compare against.
  card.addCard(fra, "Port", "CamPort", pancam7, "Communication");
  card.addCard(fra, "Gain", "CamGain", pancam0, "Gain & Offset");
  card.addCard(fra, "Mode", "CamMode", pancam1, "Timing & Mode");
  card.addCard(fra, "Shading", "CamShade", pancam2, "Shading Corrections");
  card.addCard(fra, "AOI", "CamAOI", panaoi, "Area of Interest");
  card.addCard(fra, "Stamp", "CamStamp", pancam4, "Data Stamp");
  card.addCard(fra, "Stat", "CamStat", pancam5, "Status");
  // Only the information page is wrapped in a scroll panel, since it holds the longest list of
  // fields.
  card.addCard(fra, "Info", "CamInfo", new MuiScrollPanel(paninfo,
   0, 3), "Information");

// the flip panel shows the exposure and rate inputs, except on the port card

  flp_panexp=new MuiFlip();
  // Flip false is added first with an empty panel, so the exposure box can be hidden without
  // changing the layout.
  flp_panexp.addFlip
   (false, new MuiPanel());
  flp_panexp.addFlip
   (true, new MuiBox1(fra, "Exposure & Rate", panexp, 3407872, 0.5));

// position everything

  swingSetLayout(new BorderLayout());
  // Card stack on top, exposure box in the middle, and the superclass status panel at the bottom.
  swingAdd("North", card);
  swingAdd("Center", flp_panexp);
  swingAdd("South", new MuiBox1(pan_status, 3407872));

  // Bit 0x2000 in flags suppresses the initial open and show.
  if((flags&NOSHOWANDTELL)==0)showAndTell();
  }

 public void showAndTell()
  {
  // Widgets are enabled or disabled before the channel is opened, then the page is moved off
  // "Port" only once the channel is open or offline.
  setMuiDisable(state);
  rs232open(true);
  try
   {
   // An IllegalArgumentException from the card stack just skips the page switch.
   if(isChannelOpenOrOffline())
    if(card.getCurrentCardName().equals("Port"))
     {
     card.setCard("Gain");
     flp_panexp.setFlip(true);
     }
   }
  catch(IllegalArgumentException e)
   {
   }
  }

 @Override
 protected void harvestCameraSettings(RefString rs, Object params[])
  {
  // The flip panel is captured first, then each card from index 1 onward.
  snapSettings(rs, params, flp_panexp);
  // The loop ends only when getCardComponent throws IllegalArgumentException past the last card.
  int i=1;
  try
   { 
// walk the cards until the card stack runs out
   for(;;)
    snapSettings(rs, params, card.getCardComponent(i++)); 
   }
  catch(IllegalArgumentException e){}
  }

 @Override
 protected void setMuiDisable(CameraState nstate)
  {
  // isOpen gates every camera-bound widget; without an open or offline channel all of them are
  // inactive.
  BaslerL401KState bstate=(BaslerL401KState)nstate;
  boolean isOpen=isChannelOpenOrOffline();
  isChannelOpen();
  btn_camCommand[0].setActive(isOpen, 0);
  btn_camCommand[1].setActive(isOpen, 0);
  btn_camCommand[2].setActive(isOpen, 0);
  // The limit fields are passed false in every case; only their second argument follows the
  // channel, 3 when open and 0 otherwise.
  txt_gaindope.setActive(false, isOpen?3:0);
  txt_gainbaldope.setActive(false, isOpen?3:0);
  txt_offsetdope.setActive(false, isOpen?3:0);
  txt_offsetbaldope.setActive(false, isOpen?3:0);
  txt_exposuredope.setActive(false, isOpen?3:0);
  txt_perioddope.setActive(false, isOpen?3:0);
  txt_aoileftdope.setActive(false, isOpen?3:0);
  txt_aoiwidthdope.setActive(false, isOpen?3:0);
  txt_lowlimitdope.setActive(false, isOpen?3:0);
  txt_highthresholddope.setActive(false, isOpen?3:0);
  ni_gain.setActive(isOpen, 0);
  ni_gainbal.setActive(isOpen, 0);
  ni_offset.setActive(isOpen, 0);
  ni_offsetbal.setActive(isOpen, 0);
  lst_testimage.setActive(isOpen, 0);
  lst_shading.setActive(isOpen, 0);
  lst_outputMode.setActive(isOpen, 0);
  lst_expMode.setActive(isOpen, 0);
  lst_stamp.setActive(isOpen, 0);
  // Exposure is editable only in "Free Run Prog." and "EXSYNC Prog." modes, and period only in the
  // two free-run modes; for example in "EXSYNC Level" both are disabled.
  ni_exposure.setActive(isOpen&&(bstate.expMode == IntX.CC('p','f') || bstate.expMode == IntX.CC('p','x')), 0);
  ni_period.setActive(isOpen&&(bstate.expMode == IntX.CC('p','f') || bstate.expMode == IntX.CC('e','f')), 0);
  ni_aoiWidth.setActive(isOpen, 0);
  ni_aoiLeft.setActive(isOpen, 0);
  // The pixel limits are enabled only while the data stamp is on (stamp not 0).
  ni_highlimit.setActive(isOpen&&(bstate.stamp!=0), 0);
  ni_lowlimit.setActive(isOpen&&(bstate.stamp!=0), 0);
  try
   {
// hide exposure and rate on the port card
   flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
   }
  catch(IllegalArgumentException e)
   {
   }
  // The superclass call comes last so it can add its own enabling after the flip panel is set.
  super.setMuiDisable(bstate);
  }

 @Override
 protected void getMuiInput(CameraState nstate, Object obj)
  {
  // The ni_gain check lets this run before the widgets exist, in which case only the superclass
  // part copies values.
  BaslerL401KState bstate=(BaslerL401KState)nstate;
  // Numeric inputs hold RefDbl or RefInt values matching the RefDblVar or RefIntVar they were
  // built with, so each cast must match its constructor.
  if(ni_gain!=null)
   {
   bstate.gain=((RefDbl)ni_gain.getTheVar()).get();
   bstate.gainbal=((RefDbl)ni_gainbal.getTheVar()).get();
   bstate.offset=((RefDbl)ni_offset.getTheVar()).get();
   bstate.offsetbal=((RefDbl)ni_offsetbal.getTheVar()).get();
   bstate.exposure=((RefDbl)ni_exposure.getTheVar()).get();
   bstate.period=((RefDbl)ni_period.getTheVar()).get();
   bstate.aoiWidth=((RefInt)ni_aoiWidth.getTheVar()).get();
   bstate.aoiLeft=((RefInt)ni_aoiLeft.getTheVar()).get();
   bstate.highlimit=((RefInt)ni_highlimit.getTheVar()).get();
   bstate.lowlimit=((RefInt)ni_lowlimit.getTheVar()).get();
   bstate.testimage=lst_testimage.getTheVar().get();
   bstate.shading=lst_shading.getTheVar().get();
   bstate.outputMode=lst_outputMode.getTheVar().get();
   bstate.expMode=lst_expMode.getTheVar().get();
   bstate.stamp=lst_stamp.getTheVar().get();
   }
  // The superclass then reads the widgets it owns into the same state object.
  super.getMuiInput(bstate, obj);
  }

 @Override
 protected void setMuiInput(CameraState nstate)
  {
  // The reverse of getMuiInput: state values go into the widgets, then the dope arrays are shown
  // as text.
  BaslerL401KState bstate=(BaslerL401KState)nstate;
  ni_gain.updateVar(bstate.gain);
  ni_gainbal.updateVar(bstate.gainbal);
  ni_offset.updateVar(bstate.offset);
  ni_offsetbal.updateVar(bstate.offsetbal);
  ni_exposure.updateVar(bstate.exposure);
  ni_period.updateVar(bstate.period);
  lst_testimage.updateVar(bstate.testimage);
  lst_shading.updateVar(bstate.shading);
  lst_stamp.updateVar(bstate.stamp);
  lst_outputMode.updateVar(bstate.outputMode);
  lst_expMode.updateVar(bstate.expMode);
  ni_aoiWidth.updateVar(bstate.aoiWidth);
  ni_aoiLeft.updateVar(bstate.aoiLeft);
  ni_highlimit.updateVar(bstate.highlimit);
  ni_lowlimit.updateVar(bstate.lowlimit);
  // Float concatenation gives text such as "-3.0/20.0" for the default gain limits.
  txt_gaindope.updateVar(""+gaindope[0]+"/"+gaindope[1]);
  txt_gainbaldope.updateVar(""+gainbaldope[0]+"/"+gainbaldope[1]);
  txt_offsetdope.updateVar(""+offsetdope[0]+"/"+offsetdope[1]);
  txt_offsetbaldope.updateVar(""+offsetbaldope[0]+"/"+offsetbaldope[1]);
  txt_exposuredope.updateVar(""+exposuredope[0]+"/"+exposuredope[1]);
  txt_perioddope.updateVar(""+perioddope[0]+"/"+perioddope[1]);
  txt_aoileftdope.updateVar(""+aoileftdope[0]+"/"+aoileftdope[1]+"/"+aoileftdope[2]);
  txt_aoiwidthdope.updateVar(""+aoiwidthdope[0]+"/"+aoiwidthdope[1]+"/"+aoiwidthdope[2]);
  txt_lowlimitdope.updateVar(""+lowlimitdope[0]+"/"+lowlimitdope[1]+"/"+lowlimitdope[2]);
  txt_highthresholddope.updateVar(""+highthresholddope[0]+"/"+highthresholddope[1]+"/"+highthresholddope[2]);
  super.setMuiInput(bstate);
  }

 @Override
 protected void setStateConstraints(Object obj, CameraState nstate)
  {
  // Widget-side clamping of the AOI and of exposure against period; obj is the widget that
  // changed, or null when called from camUploadState.
  BaslerL401KState bstate=(BaslerL401KState)nstate;
// two loops to handle left and width
  for(int i=0;i<2;i++)
   {
// force to be exactly divisible
   if(aoiwidthdope[2]!=0)
    {
    // Integer division rounds down to the increment; with an increment of 4, a width of 4002
    // becomes 4000 and a left edge of 7 becomes 4.
    bstate.aoiWidth=aoiwidthdope[2]*(bstate.aoiWidth/aoiwidthdope[2]);
    bstate.aoiLeft=aoiwidthdope[2]*(bstate.aoiLeft/aoiwidthdope[2]);
    }
   // The changed widget keeps its value and the other is trimmed; on the second pass both checks
   // apply. Example: left 100 entered with width 4000 makes 4100, so width becomes 3980.
   if((obj==ni_aoiLeft||i>0)&&bstate.aoiLeft+bstate.aoiWidth>4080)
    bstate.aoiWidth=4080-bstate.aoiLeft;
   if((obj==ni_aoiWidth||i>0)&&bstate.aoiLeft+bstate.aoiWidth>4080)
    bstate.aoiLeft=4080-bstate.aoiWidth;
   }
// it is never legal for exposure to be greater or equal to period
  bstate.exposure=Math.max(exposuredope[0], Math.min(perioddope[1], bstate.exposure));
  // Both times are first clamped into exposuredope[0]..perioddope[1].
  bstate.period=Math.max(exposuredope[0], Math.min(perioddope[1], bstate.period));
  // Exposure must stay at least delta below the period.
  double delta=0.01;
  // With period 0.5 and exposure 0.6, an exposure edit moves period to 0.61; any other change
  // moves exposure to 0.49.
  if(bstate.exposure>=bstate.period-delta)
   {
   if(obj==ni_exposure)
    bstate.period=bstate.exposure+delta;
   else
    bstate.exposure=bstate.period-delta;
   }
  super.setStateConstraints(obj, bstate);
  }

 @Override
 protected void setMuiConstraints(Object obj, CameraState nstate)
  {
  // Rebuilds widget limits from the dope arrays and clamps the state into them; called after new
  // limits may have been read.
  BaslerL401KState bstate=(BaslerL401KState)nstate;
  ni_gain.setConstraints
   (new MoiConstraintDbl(gaindope[0], gaindope[1], 'i', 1024));
  ni_gainbal.setConstraints
   (new MoiConstraintDbl(gainbaldope[0], gainbaldope[1], 'i', 1024));
  ni_offset.setConstraints
   (new MoiConstraintDbl(offsetdope[0], offsetdope[1], 'i', 1024));
  ni_offsetbal.setConstraints
   (new MoiConstraintDbl(offsetbaldope[0], offsetbaldope[1], 'i', 1024));
  // With an increment of 4, left spans 0..4076 and width 4..4080, both in steps of 4; an increment
  // of 0 falls back to a modulus of 1.
  ni_aoiLeft.setConstraints
   (new MoiConstraintLongMod(0, 4080-aoiwidthdope[2], aoiwidthdope[2]>0?aoiwidthdope[2]:1));
  ni_aoiWidth.setConstraints
   (new MoiConstraintLongMod(aoiwidthdope[2], 4080, aoiwidthdope[2]>0?aoiwidthdope[2]:1));
  ni_aoiLeft.setIncDec
   (new MoiIncDecLong(aoiwidthdope[2]));
  ni_aoiWidth.setIncDec
   (new MoiIncDecLong(aoiwidthdope[2]));
  // Gain and offset values are clamped after the new limits are set, so an old value outside a
  // narrower camera range is pulled inside.
  bstate.gain=Math.max(gaindope[0], Math.min(gaindope[1], bstate.gain));
  bstate.gainbal=Math.max(gainbaldope[0], Math.min(gainbaldope[1], bstate.gainbal));
  bstate.offset=Math.max(offsetdope[0], Math.min(offsetdope[1], bstate.offset));
  bstate.offsetbal=Math.max(offsetbaldope[0], Math.min(offsetbaldope[1], bstate.offsetbal));
  ni_exposure.setConstraints
   (new MoiConstraintDblTime(exposuredope[0], perioddope[1], 'i', 4096));
  ni_period.setConstraints
   (new MoiConstraintDblTime(exposuredope[0], perioddope[1], 'i', 4096));

  // Exposure and period share one range here; the exposure-below-period rule lives in
  // setStateConstraints.
  bstate.exposure=Math.max(exposuredope[0], Math.min(perioddope[1], bstate.exposure));
  bstate.period=Math.max(exposuredope[0], Math.min(perioddope[1], bstate.period));
  super.setMuiConstraints(obj, bstate);
  }

// camera commands over the rs232 channel

 @Override
 protected int camCommand(java.io.OutputStream ostream, CameraState nstate, int index)
  throws SerialControlException
  {
  // wait at least 5 s for the command to complete
  xmt1(ostream, 8449, index, 1, Math.max(((BaslerL401KState)nstate).timeout, 5000));
  // The command index is written with a timeout of at least 5000 before the superclass handles the
  // command, and 100 is returned whatever the superclass does.
  super.camCommand(ostream, nstate, index);
  return 100;
  }

 @Override
 protected void camDownloadID(CameraState nstate)
  throws SerialControlException
  {
  // The superclass reads the identity fields first; the dope arrays are then refilled from camera
  // registers.
  super.camDownloadID((BaslerClass1State)nstate);
  // Each float limit is a separate register query; a SerialControlException from any query stops
  // the download and leaves later entries at their old values.
  gaindope[0]=queryFloat(3589);
  gaindope[1]=queryFloat(3593);
  gainbaldope[0]=queryFloat(3621);
  gainbaldope[1]=queryFloat(3625);
  offsetdope[0]=queryFloat(3845);
  offsetdope[1]=queryFloat(3849);
  offsetbaldope[0]=queryFloat(3877);
  offsetbaldope[1]=queryFloat(3881);
  // the camera reports times 1000 times larger than used here
  exposuredope[0]=queryFloat(5381)/1000.f;
  exposuredope[1]=queryFloat(5385)/1000.f;
  perioddope[0]=queryFloat(5637)/1000.f;
  perioddope[1]=queryFloat(5641)/1000.f;
  // Triplets are read as min, max and increment from consecutive registers, each with the width 2
  // also used when the matching values are written.
  aoileftdope[0]=queryInt(4099, 2);
  aoileftdope[1]=queryInt(4101, 2);
  aoileftdope[2]=queryInt(4103, 2);
  aoiwidthdope[0]=queryInt(4109, 2);
  aoiwidthdope[1]=queryInt(4111, 2);
  aoiwidthdope[2]=queryInt(4113, 2);
  lowlimitdope[0]=queryInt(11043, 2);
  lowlimitdope[1]=queryInt(11045, 2);
  lowlimitdope[2]=queryInt(11047, 2);
  highthresholddope[0]=queryInt(11075, 2);
  highthresholddope[1]=queryInt(11077, 2);
  highthresholddope[2]=queryInt(11079, 2);
  }

// upload the state variables that differ from the given state

 @Override
 protected int camUploadState
  (java.io.OutputStream ostream, CameraState nstate, CameraState oldstate)
  throws SerialControlException
  {
  // Sends only the settings that differ from oldstate, or every setting when oldstate is null.
  BaslerL401KState bstate=(BaslerL401KState)nstate;
  BaslerL401KState ostate=(BaslerL401KState)oldstate;

  // The mode is written before exposure and period, since a mode change also forces the timing
  // block below to be resent.
  if(oldstate==null||bstate.expMode!=ostate.expMode)
   {
       if(bstate.expMode==IntX.CC('p','f'))
           { xmt(ostream, 5121, 0, 1); }
       if(bstate.expMode==IntX.CC('e','f'))
           { xmt(ostream, 5121, 2, 1); }
       if(bstate.expMode==IntX.CC('e','x'))
           { xmt(ostream, 5121, 6, 1); }
       if(bstate.expMode==IntX.CC('l','x'))
           { xmt(ostream, 5121, 4, 1); }
       if(bstate.expMode==IntX.CC('p','x'))
           { xmt(ostream, 5121, 5, 1); }
   // Only when ostream is null are the time limits read back after the mode write, so they reflect
   // the new mode.
   if(ostream==null)
    {
    exposuredope[0]=queryFloat(5381)/1000.f;
    exposuredope[1]=queryFloat(5385)/1000.f;
    perioddope[0]=queryFloat(5637)/1000.f;
    perioddope[1]=queryFloat(5641)/1000.f;
    }
   // Re-clamps AOI and timing against any limits refreshed just above.
   setStateConstraints(null, bstate);
   }
  if(oldstate==null||bstate.expMode!=ostate.expMode
   ||bstate.exposure!=ostate.exposure||bstate.period!=ostate.period)
   {

// exposure goes to its minimum before the period is written

  xmt(ostream, 5377, Float.floatToIntBits(exposuredope[0]*1000.f), 4);
  // Times are multiplied by 1000 and sent as the IEEE bits of a float; a period of 0.002 goes out
  // as the bits of 2.0.
  xmt(ostream, 5633, Float.floatToIntBits((float)bstate.period*1000.f), 4);
  if(ostream==null)
   {
   exposuredope[0]=queryFloat(5381)/1000.f;
   exposuredope[1]=queryFloat(5385)/1000.f;
   perioddope[0]=queryFloat(5637)/1000.f;
   perioddope[1]=queryFloat(5641)/1000.f;
   }

// clamp exposure to the limits reported for the new period

  bstate.exposure=Math.max(exposuredope[0], Math.min(exposuredope[1], bstate.exposure));
  // Exposure is clamped to the exposure limits read after the period write, not the period range
  // used by setStateConstraints.
  xmt(ostream, 5377, Float.floatToIntBits((float)bstate.exposure*1000.f), 4);
  }

  // Gain and offset values are sent as float bits without scaling.
  if(oldstate==null||bstate.gain!=ostate.gain)
   {
   xmt(ostream, 3585,
    Float.floatToIntBits((float)bstate.gain), 4);
   }

  if(oldstate==null||bstate.gainbal!=ostate.gainbal)
   {
   xmt(ostream, 3617,
    Float.floatToIntBits((float)bstate.gainbal), 4);
   }

  if(oldstate==null||bstate.offset!=ostate.offset)
   {
   xmt(ostream, 3841,
    Float.floatToIntBits((float)bstate.offset), 4);
   }

  if(oldstate==null||bstate.offsetbal!=ostate.offsetbal)
   {
   xmt(ostream, 3873,
    Float.floatToIntBits((float)bstate.offsetbal), 4);
   }

  if(oldstate==null||bstate.testimage!=ostate.testimage)
   {
   xmt(ostream, 6145, bstate.testimage, 1);
   }

  if(oldstate==null||bstate.shading!=ostate.shading)
   {
   xmt(ostream, 8193, bstate.shading, 1);
   }

  if(oldstate==null||bstate.outputMode!=ostate.outputMode)
   {
   // Output mode values outside the four listed send nothing.
   switch(bstate.outputMode)
    {
    case(264): xmt(ostream, 5889, 0, 1); break;
    case(266): xmt(ostream, 5889, 2, 1); break;
    case(520): xmt(ostream, 5889, 1, 1); break;
    case(522): xmt(ostream, 5889, 3, 1); break;
    }
   }

  if(oldstate==null||bstate.aoiLeft!=ostate.aoiLeft||bstate.aoiWidth!=ostate.aoiWidth)
   {
   // The camera value is one more than aoiLeft, and camDownloadState subtracts one again, so a
   // left edge of 0 is sent as 1.
   xmt(ostream, 4097, 1+bstate.aoiLeft, 2);
   xmt(ostream, 4107, bstate.aoiWidth, 2);
   }

  if(oldstate==null||bstate.stamp!=ostate.stamp||bstate.highlimit!=ostate.highlimit
   ||bstate.lowlimit!=ostate.lowlimit)
   {
   // The stamp flag and both limits are resent together whenever any of the three changed.
   xmt(ostream, 11009, bstate.stamp, 1);
   xmt(ostream, 11073, bstate.highlimit, 2);
   xmt(ostream, 11041, bstate.lowlimit, 2);
   }

  // The superclass uploads its own settings and supplies the return value.
  return super.camUploadState(ostream, bstate, ostate);
  }

 @Override
 protected void camDownloadState(CameraState nstate)
  throws SerialControlException
  {
  // Reads every setting back from the camera into the state, undoing the scaling and code mapping
  // done in camUploadState.
  BaslerL401KState bstate=(BaslerL401KState)nstate;
  bstate.gain=queryFloat(3585);
  bstate.gainbal=queryFloat(3617);
  bstate.offset=queryFloat(3841);
  bstate.offsetbal=queryFloat(3873);
  // Dividing by 1000 reverses the multiplication done before upload.
  bstate.exposure=queryFloat(5377)/1000.;
  bstate.period=queryFloat(5633)/1000.;
  bstate.testimage=queryInt(6145, 1);
  bstate.shading=queryInt(8193, 1);

  // An unrecognized camera code falls to default and leaves the previous outputMode in place.
  int q=queryInt(5889, 1);
  switch(q)
   {
   case(0): bstate.outputMode=264; break;
   case(2): bstate.outputMode=266; break;
   case(1): bstate.outputMode=520; break;
   case(3): bstate.outputMode=522; break;
   default:
    break;
   }

   // The same rule holds here: an unknown mode code keeps the previous expMode.
   q=queryInt(5121, 1);
   switch(q)
    {
          case(0): bstate.expMode= IntX.CC('p','f'); break;
          case(2): bstate.expMode=IntX.CC('e','f'); break;
          case(6): bstate.expMode=IntX.CC('e','x'); break;
          case(4): bstate.expMode=IntX.CC('l','x'); break;
          case(5): bstate.expMode=IntX.CC('p','x'); break;
    default:
    break;
   }
  // Subtracting one reverses the offset added in camUploadState.
  bstate.aoiLeft=queryInt(4097, 2)-1;
  bstate.aoiWidth=queryInt(4107, 2);
  bstate.stamp=queryInt(11009, 1);
  bstate.highlimit=queryInt(11073, 2);
  bstate.lowlimit=queryInt(11041, 2);
  super.camDownloadState(bstate);
  }

// handlers for interactive widget actions, to get entries into stream

 @Override
 public void muiAction(java.lang.Object obj, Object obj2, Object obj3)
  {
  // Changing cards only re-runs the enabling logic, which also shows or hides the exposure box.
  if(obj==card)setMuiDisable(state);
  else
   {
   // Input widgets update the state before the superclass handles the action.
   if(obj instanceof MuiInput)
    getMuiInput(obj);
   super.muiAction1(obj, obj2);
   }
  }

 }
