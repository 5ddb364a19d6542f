/*
 * Builds the control panel for a serially connected camera and translates between its editable
 * settings and the camera's text commands. Widgets are bound to a PerkinElmerSB2480State.
 * getMuiInput copies widget values into that state, setStateConstraints adjusts them, setMuiInput
 * pushes the state back, and setMuiDisable enables controls by channel status and trigger mode.
 * camUploadState writes only the changed groups as "S ..." commands through send and send1, while
 * camDownloadState and camDownloadID read values with "G ..." queries through query and query1.
 * Each exchange waits for a "\r\n>" prompt, then checks for OK, ERROR: or WARNING:. The isSB*
 * flags, set from the camera name before any widget exists, decide which widgets, ranges and
 * command forms apply.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

//-------------------------------------------------------------------------------------------------------
// Class PerkinElmerSB2480Control
//-------------------------------------------------------------------------------------------------------
class PerkinElmerSB2480Control extends CameraControlRS232
{
/** Our cards (subpanels). **/
  MuiCard                         card;
  /**
   * Holds either an empty panel (false) or the Exposure & Rate box (true); showAndTell and
   * setMuiDisable show the box whenever the current card is not Port.
   */
  MuiFlip                         flp_panexp;

/** Camera controls. **/
  MuiNumInput[]                   ni_offset=new MuiNumInput[2];
  /**
   * Read-only; it changes only when setMuiInput copies in the id string that camDownloadID obtains
   * with the ID query.
   */
  MuiTextInput                    txt_id;
  /**
   * Kept in dB; camUploadState sends it as a count of 0.035 dB steps and camDownloadState
   * multiplies the reply by the same factor.
   */
  MuiNumInput                     ni_gain;
  /**
   * Created for every model because getMuiInput, setMuiInput and setMuiDisable touch it
   * unconditionally, but laid out and sent only when isSB2480 or isSB4480 is set.
   */
  MuiNumInput                     ni_gainbal;
  /**
   * Holds the bit depth itself (8, 10 or 12) rather than the camera's D code.
   */
  MuiListInput                    lst_outputData;
  MuiListInput                    lst_testPattern;
  /**
   * Holds 1 or 2, the number of outputs; on two-output models camUploadState turns it into bit 0
   * of the VM value.
   */
  MuiListInput                    lst_videoMode;
  /**
   * Values are 99 for free run and two IntX.CC results for the triggered modes; these values, not
   * list positions, map to TM 0, 1 and 2.
   */
  MuiListInput                    lst_triggerMode;
  MuiListInput                    lst_flatfield;
  MuiListInput                    lst_caliblines;
  MuiNumInput                     ni_exposure;
  /**
   * Scaled by 1000 and rounded for the LR command; ni_exposure uses the same scaling for ET.
   */
  MuiNumInput                     ni_linePeriod;
  /**
   * When on in free run, exposure and line period go out as ET 0 and LR 0, and their inputs are
   * disabled.
   */
  MuiOnInput                      on_maxExpRate;

/** Populated by the download methods below: **/
  MuiTextInput                    txt_temp;
  /**
   * Like txt_temp, these are read-only and filled from the M 1 to M 3 monitor queries in
   * camDownloadID.
   */
  MuiTextInput                    txt_volt1;
  MuiTextInput                    txt_volt2;
  MuiTextInput                    txt_volt3;

  /**
   * Set from substrings of the camera name in the constructor. Any combination may be true, and
   * every model-dependent branch tests either isSB2480|isSB4480 or isSB0440|isSB1440.
   */
  boolean                         isSB2480=false;
  boolean                         isSB4480=false;
  boolean                         isSB0440=false;
  boolean                         isSB1440=false;

//-------------------------------------------------------------------------------------------------------
// PerkinElmerSB2480Control
//-------------------------------------------------------------------------------------------------------
public PerkinElmerSB2480Control(MuiInputee aMuiInputee, PerkinElmerSB2480State aState, SerialControlParms parms, String aCamType, String nameOfCam, SerialControl aSerialControl, int flags)
{
  // The serial settings below replace whatever parms carried in, so the caller's framing is always
  // overridden; setParms then pushes the updated values into pck_rs232parm.
  super(aMuiInputee, aState, aCamType, parms, 14527, "",aSerialControl);
  parms.baud=9600;
  parms.bits=8;
  parms.parity=110;
  parms.stopbits=10;
  parms.flow=0;
  pck_rs232parm.setParms(parms);

  // These tests must run before any widget is built. A name matching none of the four substrings
  // leaves the gain and line period without a constraint, the video mode list empty and the first
  // offset without a label.
  if(nameOfCam.indexOf("2480")>=0)isSB2480=true;
  if(nameOfCam.indexOf("4480")>=0)isSB4480=true;
  if(nameOfCam.indexOf("0440")>=0)isSB0440=true;
  if(nameOfCam.indexOf("1440")>=0)isSB1440=true;

/** Put together the various cards. **/
//Localizable:
  MoiFrases mf=new MoiFrases(getClass());
  // The tips are combined in pairs below: the identification or status tip for read-only fields
  // and the status button, and the operating-mode tip for settings, each followed by the manual
  // reference.
  String cmd1Tip="Identification, as reported by the camera.";
  String cmd2Tip="Status, as reported by the camera.";
  String cmd3Tip="See the PerkinElmer camera's manual for more information.";
  String stm3Tip="Adjustment of the camera's operating mode.";

  // Status fields are created non-editable; their content comes only from the state via
  // setMuiInput after a download.
  txt_id=new MuiTextInput(this,mf,"Identification",new RefStringVar(aState.id),MuiStyle.intWidth,false,3);
  txt_temp=new MuiTextInput(this,mf,"Temp. Monitor",new RefStringVar(aState.temp),MuiStyle.intWidth,false,3);
  txt_volt1=new MuiTextInput(this,mf,"Sys. Voltage 1",new RefStringVar(aState.volt1),MuiStyle.intWidth,false,3);
  txt_volt2=new MuiTextInput(this,mf,"Sys. Voltage 2",new RefStringVar(aState.volt2),MuiStyle.intWidth,false,3);
  txt_volt3=new MuiTextInput(this,mf,"Sys. Voltage 3",new RefStringVar(aState.volt3),MuiStyle.intWidth,false,3);

  txt_id.setTip(mf,cmd1Tip+"  "+cmd3Tip);
  txt_temp.setTip(mf,cmd1Tip+"  "+cmd3Tip);
  txt_volt1.setTip(mf,cmd1Tip+"  "+cmd3Tip);
  txt_volt2.setTip(mf,cmd1Tip+"  "+cmd3Tip);
  txt_volt3.setTip(mf,cmd1Tip+"  "+cmd3Tip);

  // The gain range depends on the model, topping out at 32.2 dB or about 33.7 dB. The 0.035
  // increment matches the divisor used for the G command, so one click is one camera step; 3.5 dB,
  // for example, goes out as G 100.
  ni_gain=new MuiNumInput(this,mf,"Gain",null,new RefDblVar(aState.gain),isSB2480|isSB4480?new MoiConstraintDbl(2.1,32.2):isSB0440|isSB1440?new MoiConstraintDbl(2.1,33.705000000000005):null,new MoiStrDbl(102,2,MuiStyle.intWidth),new MoiIncDecDbl(0.035), MuiStyle.intWidth,-732889088);
  ni_gain.setUnits(mf,"dB");
  ni_gain.setTip(mf,stm3Tip+"  "+cmd3Tip);
  // A range of -2.1 to 2.1 dB corresponds to -60 to 60 camera steps of 0.035 once camUploadState
  // divides and rounds.
  ni_gainbal=new MuiNumInput(this,mf,"Gain Balance",null,new RefDblVar(aState.gainbal),new MoiConstraintDbl(-2.1,2.1),new MoiStrDbl(102,2,MuiStyle.intWidth),new MoiIncDecDbl(0.035), MuiStyle.intWidth,-1069481984);
  ni_gainbal.setUnits(mf,"dB");
  ni_gainbal.setTip(mf,stm3Tip+"  "+cmd3Tip);
  lst_videoMode=new MuiListInput(this,new RefIntVar(aState.videoMode),mf,"Video Mode",MuiStyle.intWidth,true,0);
  // Items 1 and 2 are output counts, and camUploadState subtracts 1 to form bit 0 of VM. The
  // one-output list has only value 1, which is never sent for those models.
  if(isSB2480|isSB4480){lst_videoMode.addItem(mf,"1 Output (80 MHz)",1);lst_videoMode.addItem(mf,"2 Output (40 MHz)",2);}
  if(isSB0440|isSB1440){lst_videoMode.addItem(mf,"1 Output (40 MHz)",1);}
  lst_videoMode.fixVar();
  lst_videoMode.setTip(mf,stm3Tip+"  "+cmd3Tip);
  lst_triggerMode=new MuiListInput(this,new RefIntVar(aState.triggerMode),mf,"Trigger Mode",MuiStyle.intWidth,true,0);
  // 99 is the free-run code tested in setMuiDisable, setStateConstraints, camUploadState and
  // camDownloadState; changing it requires changing all those places.
  lst_triggerMode.addItem(mf,"Free Run",99);
  lst_triggerMode.addItem(mf,"Triggered",IntX.CC('x','i'));
  lst_triggerMode.addItem(mf,"Trig. Pulse Width",IntX.CC('x','p'));
  lst_triggerMode.fixVar();
  lst_triggerMode.setTip(mf,stm3Tip+"  "+cmd3Tip);
  lst_testPattern=new MuiListInput(this,new RefIntVar(aState.testPattern),mf,"Test Pattern",MuiStyle.intWidth,true,0);
  lst_testPattern.addItem(mf,"Disabled",0);
  // Enabled is stored as 2 so that on two-output models it can be ORed straight into bit 1 of the
  // VM value; a download recovers it with nr&2.
  lst_testPattern.addItem(mf,"Enabled",2);
  lst_testPattern.fixVar();
  lst_testPattern.setTip(mf,stm3Tip+"  "+cmd3Tip);
  lst_outputData=new MuiListInput(this,new RefIntVar(aState.outputData),mf,"Output Data",MuiStyle.intWidth,true,0);
  // camUploadState maps 8, 10 and 12 to D 2, 1 and 0, and any other stored value would also yield
  // D 0.
  lst_outputData.addItem(mf,"8 Bit",8);
  lst_outputData.addItem(mf,"10 Bit",10);
  lst_outputData.addItem(mf,"12 Bit",12);
  lst_outputData.fixVar();
  lst_outputData.setTip(mf,stm3Tip+"  "+cmd3Tip);
  // The label depends on the model: channel 1 of two, or the only offset. The value, 0 to 255, is
  // sent unscaled as O or O1.
  ni_offset[0]=new MuiNumInput(this,mf,isSB2480|isSB4480?"Offset CH1":isSB0440|isSB1440?"Offset":null,null,new RefIntVar(aState.offset[0]),new MoiConstraintLong(0,255),new MoiStrLong(10),new MoiIncDecLong(1), MuiStyle.intWidth,-732889088);
  ni_offset[0].setTip(mf,stm3Tip+"  "+cmd3Tip);
  // Always created, even for one-offset models, because the state and enable methods dereference
  // it unconditionally; it is placed on a panel only for isSB2480 or isSB4480.
  ni_offset[1]=new MuiNumInput(this,mf,"Offset CH2",null,new RefIntVar(aState.offset[1]),new MoiConstraintLong(0,255),new MoiStrLong(10),new MoiIncDecLong(1), MuiStyle.intWidth,-732889088);
  ni_offset[1].setTip(mf,stm3Tip+"  "+cmd3Tip);
  // The exposure maximum sits 0.001 below the 52.000 line period maximum, the same gap
  // setStateConstraints keeps between the two values.
  ni_exposure=new MuiNumInput(this,mf,"Exposure",null,new RefDblVar(aState.exposure),new MoiConstraintDblTime(0.001,51.999),new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2),new MoiIncDecDbl(1), MuiStyle.intWidth,-732889088);
  ni_exposure.setTip(mf,stm3Tip+"  "+cmd3Tip);
  // The minimum line period is 0.053 for isSB4480 and 0.028 otherwise; all models share the 52.000
  // maximum.
  ni_linePeriod=new MuiNumInput(this,mf,"Line Period",null,new RefDblVar(aState.linePeriod),isSB2480|isSB4480?new MoiConstraintDblTime(isSB2480?0.028:0.053,52.000):isSB0440|isSB1440?new MoiConstraintDblTime(isSB0440?0.028:0.028,52.000):null,new MoiStrDblTime(102,3,MuiStyle.intWidth,131079,2,2),new MoiIncDecDbl(1), MuiStyle.intWidth,-732889088);
  ni_linePeriod.setTip(mf,stm3Tip+"  "+cmd3Tip);
  // Stored in maxExpRate. Uploads treat any nonzero value as on, and camDownloadState writes 1
  // when the camera reports an exposure of 0, else 0.
  on_maxExpRate=new MuiOnInput(this,new RefIntVar(aState.maxExpRate),-1,1,mf,"Max Line Rate & Exposure",true,true,48);
  on_maxExpRate.setTip(mf,stm3Tip+"  "+cmd3Tip);
  btn_reset=new MuiButton(this,mf,"Reset Camera",MuiStyle.intWidth, 64);
  btn_reset.setTip(mf,stm3Tip+"  "+cmd3Tip);
  btn_camUpdateID=new MuiButton(this,mf,"Update Status",MuiStyle.intWidth, 64);
  btn_camUpdateID.setTip(mf,cmd2Tip+"  "+cmd3Tip);

  // Button index i loads configuration area i+1, because camEeprom adds one before sending RS.
  // Slots 2 and 3 are filled only for two-output models, so other code must check the flags or
  // null before touching them.
  btn_loadEeprom[0]=new CameraControlPanel.CamLoadEepromButton(0,this,mf,"Load Config. Area 1",0, 64);
  btn_loadEeprom[1]=new CameraControlPanel.CamLoadEepromButton(1,this,mf,"Load Config. Area 2",0, 64);
  btn_loadEeprom[0].setTip(mf,stm3Tip+"  "+cmd3Tip);
  btn_loadEeprom[1].setTip(mf,stm3Tip+"  "+cmd3Tip);
  if(isSB2480|isSB4480){
    btn_loadEeprom[2]=new CameraControlPanel.CamLoadEepromButton(2,this,mf,"Load Config. Area 3",0, 64);
    btn_loadEeprom[3]=new CameraControlPanel.CamLoadEepromButton(3,this,mf,"Load Config. Area 4",0, 64);
    btn_loadEeprom[2].setTip(mf,stm3Tip+"  "+cmd3Tip);
    btn_loadEeprom[3].setTip(mf,stm3Tip+"  "+cmd3Tip);
  }

  btn_saveEeprom[0]=new CameraControlPanel.CamSaveEepromButton(0,this,mf,"Save Config. Area 1",0,64);
  btn_saveEeprom[1]=new CameraControlPanel.CamSaveEepromButton(1,this,mf,"Save Config. Area 2",0,64);
  btn_saveEeprom[0].setTip(mf,stm3Tip+"  "+cmd3Tip);
  btn_saveEeprom[1].setTip(mf,stm3Tip+"  "+cmd3Tip);
  if(isSB2480|isSB4480){
    btn_saveEeprom[2]=new CameraControlPanel.CamSaveEepromButton(2,this,mf,"Save Config. Area 3",0,64);
    btn_saveEeprom[3]=new CameraControlPanel.CamSaveEepromButton(3,this,mf,"Save Config. Area 4",0,64);
    btn_saveEeprom[2].setTip(mf,stm3Tip+"  "+cmd3Tip);
    btn_saveEeprom[3].setTip(mf,stm3Tip+"  "+cmd3Tip);
  }

  // Bound to its own variable starting at 0 rather than to the state, and left out of harvested
  // settings, so it starts locked on each construction.
  on_saveEepromEnable=new MuiOnInput(this,new RefIntVar(0),-1,1,mf,"Unlock Saves",true,true,48);
  on_saveEepromEnable.setTip(mf,"A write-protect for the Save User Page buttons, preventing unintentional modification of previously saved settings.");

  lst_flatfield=new MuiListInput(this,new RefIntVar(aState.flatfield),mf,"Flat Field",MuiStyle.intWidth,true, 32);
  lst_flatfield.addItem(mf,"Correction Off",0);
  lst_flatfield.addItem(mf,"Correction On",1);
  lst_flatfield.fixVar();
  lst_flatfield.setTip(mf,stm3Tip+"  "+cmd3Tip);
  lst_caliblines=new MuiListInput(this,new RefIntVar(aState.caliblines),mf,"Calibration/Balance with",MuiStyle.intWidth,true, 32);
  // The line count is stored as the number itself and sent unchanged with the N command.
  lst_caliblines.addItem(mf,"32 Lines",32);
  lst_caliblines.addItem(mf,"64 Lines",64);
  lst_caliblines.addItem(mf,"128 Lines",128);
  lst_caliblines.fixVar();
  lst_caliblines.setTip(mf,stm3Tip+"  "+cmd3Tip);
  // The button number becomes the argument of CM in camCommand. Numbers 3 and 4 exist only for
  // two-output models, which is why setMuiDisable null-checks them.
  btn_camCommand[1]=new CameraControlPanel.CamCommandButton(1,this,mf,"Dark Lines Calibration",MuiStyle.intWidth, 32832);
  btn_camCommand[2]=new CameraControlPanel.CamCommandButton(2,this,mf,"Light Lines Calibration",MuiStyle.intWidth, 32832);
  btn_camCommand[1].setTip(mf,stm3Tip+"  "+cmd3Tip);
  btn_camCommand[2].setTip(mf,stm3Tip+"  "+cmd3Tip);
  if(isSB2480|isSB4480){
    btn_camCommand[3]=new CameraControlPanel.CamCommandButton(3,this,mf,"Auto: Offset Balance",MuiStyle.intWidth, 32832);
    btn_camCommand[4]=new CameraControlPanel.CamCommandButton(4,this,mf,"Auto: Gain Balance",MuiStyle.intWidth, 32832);
    btn_camCommand[3].setTip(mf,stm3Tip+"  "+cmd3Tip);
    btn_camCommand[4].setTip(mf,stm3Tip+"  "+cmd3Tip);
  }

  // Must follow the creation of every widget it reads; it copies the widgets' current values back
  // into aState before the panels are built.
  getMuiInput(aState,null);

/** The basic panels. **/
  MuiPanel pc=new MuiPanel(new GridBagLayout());
  // The Port card stacks the serial parameters, control mode, logging choice and command export in
  // one right-anchored column.
  AwtX.gridBagAdd(pc,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,pck_rs232parm);
  AwtX.gridBagAdd(pc,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_ctrlmode);
  AwtX.gridBagAdd(pc,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,(Component)lst_logging,MuiStyle.getScaledVerticalInsets());
  AwtX.gridBagAdd(pc,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,btn_exportCommands,MuiStyle.getScaledVerticalInsets(25));

  MuiPanel pr=new MuiPanel(new GridBagLayout());
  // Exposure and line period each get a numeric field plus a horizontally stretched scroll pot;
  // this panel goes into the flip, not into a card.
  AwtX.gridBagAdd(pr,0,GridBagConstraints.RELATIVE,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_exposure,MuiStyle.getScaledVerticalInsets());
  AwtX.gridBagAdd(pr,0,GridBagConstraints.RELATIVE,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_exposure.getScrollPot());
  AwtX.gridBagAdd(pr,0,GridBagConstraints.RELATIVE,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_linePeriod);
  AwtX.gridBagAdd(pr,0,GridBagConstraints.RELATIVE,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_linePeriod.getScrollPot());

  MuiPanel pt=new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pt,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_videoMode);
  AwtX.gridBagAdd(pt,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_triggerMode);
  AwtX.gridBagAdd(pt,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_testPattern);
  AwtX.gridBagAdd(pt,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_outputData);
  AwtX.gridBagAdd(pt,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,on_maxExpRate);
  AwtX.gridBagAdd(pt,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_reset,MuiStyle.getScaledVerticalInsets(25));

  MuiPanel pg=new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pg,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_gain);
  AwtX.gridBagAdd(pg,0,GridBagConstraints.RELATIVE,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_gain.getScrollPot(),new Insets(0,0,0,0));
  // Two-output models show gain balance and both offsets, while one-output models show only the
  // single offset, so ni_gainbal and ni_offset[1] stay off screen for them.
  if(isSB2480|isSB4480){
    AwtX.gridBagAdd(pg,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_gainbal);
    AwtX.gridBagAdd(pg,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_offset[0]);
    AwtX.gridBagAdd(pg,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_offset[1]);
  }
  if(isSB0440|isSB1440){
    AwtX.gridBagAdd(pg,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_offset[0]);
  }

  MuiPanel ps=new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(ps,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_flatfield);
  AwtX.gridBagAdd(ps,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_caliblines);
  AwtX.gridBagAdd(ps,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,btn_camCommand[1],MuiStyle.getScaledVerticalInsets(50));
  AwtX.gridBagAdd(ps,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,btn_camCommand[2]);
  if(isSB2480|isSB4480){
    AwtX.gridBagAdd(ps,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,btn_camCommand[3]);
    AwtX.gridBagAdd(ps,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,btn_camCommand[4]);
  }

  MuiPanel pi=new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pi,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_id);
  AwtX.gridBagAdd(pi,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_temp);
  AwtX.gridBagAdd(pi,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_volt1);
  AwtX.gridBagAdd(pi,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_volt2);
  AwtX.gridBagAdd(pi,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_volt3);
  AwtX.gridBagAdd(pi,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camUpdateID,MuiStyle.getScaledVerticalInsets(25));
  // btn_save and btn_load come from the superclass and may be null, so each is added only when
  // present.
  if(btn_save!=null)
    AwtX.gridBagAdd(pi,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,(Component)btn_save);
  if(btn_load!=null)
    AwtX.gridBagAdd(pi,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,(Component)btn_load);

  MuiPanel pp=new MuiPanel(new GridBagLayout());
  // Load buttons go at x 2 and save buttons at x 0, each spanning two columns; the unlock switch
  // below spans four.
  AwtX.gridBagAdd(pp,2,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,(Component)btn_loadEeprom[0]);
  AwtX.gridBagAdd(pp,2,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,(Component)btn_loadEeprom[1]);
  if(isSB2480|isSB4480){
    AwtX.gridBagAdd(pp,2,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,(Component)btn_loadEeprom[2]);
    AwtX.gridBagAdd(pp,2,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,(Component)btn_loadEeprom[3]);
  }
  AwtX.gridBagAdd(pp,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,(Component)btn_saveEeprom[0]);
  AwtX.gridBagAdd(pp,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,(Component)btn_saveEeprom[1]);
  if(isSB2480|isSB4480){
    AwtX.gridBagAdd(pp,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,(Component)btn_saveEeprom[2]);
    AwtX.gridBagAdd(pp,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,(Component)btn_saveEeprom[3]);
  }
  AwtX.gridBagAdd(pp,0,GridBagConstraints.RELATIVE,4,1,GridBagConstraints.WEST,GridBagConstraints.NONE,(Component)on_saveEepromEnable);

/** Cards are in... **/
  card=new MuiCard(this,589824);
  // The second argument is the card name compared by showAndTell and setMuiDisable, so "Port" and
  // "Gain" must stay as written. The order of addCard calls fixes the indices that
  // harvestCameraSettings walks.
  card.addCard(mf,"Port","CamPort",pc,"Communication");
  card.addCard(mf,"Gain","CamGain",pg,"Gain & Offset");
  card.addCard(mf,"Timing","CamTiming",pt,"Timing");
  card.addCard(mf,"Proc.","CamProc",ps,"Processing");
  card.addCard(mf,"EEPROM","CamEEPROM",pp,"EEPROM");
  card.addCard(mf,"Stat","CamStat",pi,"Status");

  // The first flip entry is the hidden state; setFlip(true) shows the exposure box.
  flp_panexp=new MuiFlip();
  flp_panexp.addFlip(false,new MuiPanel());
  flp_panexp.addFlip(true,new MuiBox1(mf,"Exposure & Rate",pr,3407872,0.5));

/** All in one. **/
  swingSetLayout(new BorderLayout());
  swingAdd("North",card);
  swingAdd("Center",flp_panexp);
  // The status panel goes at the bottom. Unless NOSHOWANDTELL is set in flags, showAndTell then
  // runs from the constructor.
  swingAdd("South",new MuiBox1(pan_status,3407872));

/** And ready to tell the world about it. **/
  if((flags&NOSHOWANDTELL)==0)showAndTell();
}
//-------------------------------------------------------------------------------------------------------
// showAndTell
//-------------------------------------------------------------------------------------------------------
public void showAndTell()
{ setMuiDisable(state);
  // The first setMuiDisable pass runs before the port is opened. If the channel then counts as
  // open or offline and the Port card is still current, the view jumps to Gain and reveals the
  // exposure box; IllegalArgumentException from the card calls is ignored.
  rs232open(true);
  try{
    if(isChannelOpenOrOffline()&&card.getCurrentCardName().equals("Port"))
    {card.setCard("Gain");
      flp_panexp.setFlip(true);
    }
  }catch(IllegalArgumentException il){}
}
//-------------------------------------------------------------------------------------------------------
// Settings
//-------------------------------------------------------------------------------------------------------
@Override
protected void harvestCameraSettings(RefString rs, Object[] params)
{
/** Button states to ignore. **/
  Component[] cant={
    on_saveEepromEnable
  };

  // The flip is snapped first, then each card by index from 1 upward, skipping the unlock switch
  // listed in cant. The loop has no bound and ends only when getCardComponent throws
  // IllegalArgumentException.
  snapSettings(rs,params,flp_panexp,cant);

  try{
    for(int i=1;;++i)snapSettings(rs,params,card.getCardComponent(i),cant);
  }catch(IllegalArgumentException il){};
}
//-------------------------------------------------------------------------------------------------------
// Our customizations: START
//-------------------------------------------------------------------------------------------------------

//-------------------------------------------------------------------------------------------------------
// camCommand - send a numbered camera command.
//-------------------------------------------------------------------------------------------------------
@Override
protected int camCommand(OutputStream xmt, CameraState aState, int btnNum) throws SerialControlException
{ send(xmt,"CM "+Integer.toString(btnNum),15000);
  // The CM command above allows 15000 ms, or state.timeout if that is larger, for the prompt,
  // because send1 waits for the larger of the two.
  return(100);
}
//-------------------------------------------------------------------------------------------------------
// setStateConstraint
//-------------------------------------------------------------------------------------------------------
@Override
protected void setStateConstraints(Object source, CameraState aState)
{ PerkinElmerSB2480State actualState=((PerkinElmerSB2480State)aState);

  // Only when maximum rate is off. If the exposure was edited, the line period grows to at least
  // exposure+0.001; otherwise the exposure shrinks below the period. For example, exposure 0.1
  // with period 0.05 raises the period to 0.101, while editing the period to 0.05 with exposure
  // 0.1 cuts the exposure to 0.049.
  if(actualState.maxExpRate==0)
  { if(source==ni_exposure)actualState.linePeriod=Math.max(actualState.exposure+0.001,actualState.linePeriod); // if it is too short after alteration, update linePeriod merely to satisfy the constraint
    actualState.exposure=Math.min(actualState.exposure,actualState.linePeriod-0.001); // keep the exposure shorter than the line period
  }

  // The superclass constraints run after the exposure and period have been reconciled.
  super.setStateConstraints(source,(PerkinElmerSB2480State)aState);
}
//-------------------------------------------------------------------------------------------------------
// setMuiConstraints
//-------------------------------------------------------------------------------------------------------
@Override
protected void setMuiConstraints(Object source, CameraState aState)
{ super.setMuiConstraints(source,(PerkinElmerSB2480State)aState);
}
//-------------------------------------------------------------------------------------------------------
// setMuiDisable
//-------------------------------------------------------------------------------------------------------
@Override
protected void setMuiDisable(CameraState aState)
{ PerkinElmerSB2480State tmpstate=(PerkinElmerSB2480State)aState;
  // cp gates every editable control; a closed channel that is not offline disables them all.
  boolean cp=isChannelOpenOrOffline();

  isChannelOpen();

  ni_offset[0].setActive(cp,0);

  ni_offset[1].setActive(cp,0);

  ni_gain.setActive(cp,0);

  ni_gainbal.setActive(cp,0);

  // By precedence this is cp && ((max off && free run) || triggered). Exposure is editable in
  // triggered mode regardless of the max switch, and never in pulse-width mode.
  ni_exposure.setActive(cp&&(tmpstate.maxExpRate==0&&tmpstate.triggerMode==99||tmpstate.triggerMode==IntX.CC('x','i')),0);

  // The line period is only settable in free run with the max switch off, because otherwise
  // uploads send LR 0 or the trigger sets the rate.
  ni_linePeriod.setActive(cp&&tmpstate.triggerMode==99&&tmpstate.maxExpRate==0,0);

  // The max switch only applies in free run, matching the test in camUploadState.
  on_maxExpRate.setActive(cp&&tmpstate.triggerMode==99, 0);

  lst_videoMode.setActive(cp,0);

  lst_testPattern.setActive(cp,0);

  lst_outputData.setActive(cp,0);

  lst_triggerMode.setActive(cp,0);

  lst_flatfield.setActive(cp,0);

  lst_caliblines.setActive(cp,0);

  btn_camCommand[1].setActive(cp,0);

  btn_camCommand[2].setActive(cp,0);

  // Slots 3 and 4 exist only for two-output models, so a null check stands in for the model flags.
  if(btn_camCommand[3]!=null)
    btn_camCommand[3].setActive(cp,0);

  if(btn_camCommand[4]!=null)
    btn_camCommand[4].setActive(cp,0);

  // Status fields are never editable; only their second argument follows cp.
  txt_id.setActive(false,cp?3:0);
  txt_temp.setActive(false,cp?3:0);
  txt_volt1.setActive(false,cp?3:0);
  txt_volt2.setActive(false,cp?3:0);
  txt_volt3.setActive(false,cp?3:0);

  // The exposure box hides exactly while the Port card is current; a failing card-name lookup
  // leaves the flip unchanged.
  try{flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));}catch(IllegalArgumentException il){}

  super.setMuiDisable(tmpstate);
}
//-------------------------------------------------------------------------------------------------------
// getMuiInput
//-------------------------------------------------------------------------------------------------------
@Override
protected void getMuiInput(CameraState aState, Object source)
{ PerkinElmerSB2480State tmpstate=(PerkinElmerSB2480State)aState;
  // Offsets are read through RefInt and the gain, balance, exposure and line period through
  // RefDbl, matching the variable types the widgets were built with; another type would fail the
  // cast.
  tmpstate.offset[0]=((RefInt)ni_offset[0].getTheVar()).get();

  tmpstate.offset[1]=((RefInt)ni_offset[1].getTheVar()).get();

  tmpstate.gain=((RefDbl)ni_gain.getTheVar()).get();

  tmpstate.gainbal=((RefDbl)ni_gainbal.getTheVar()).get();

  tmpstate.exposure=((RefDbl)ni_exposure.getTheVar()).get();
  tmpstate.linePeriod=((RefDbl)ni_linePeriod.getTheVar()).get();

  tmpstate.videoMode=lst_videoMode.getTheVar().get();

  tmpstate.testPattern=lst_testPattern.getTheVar().get();

  tmpstate.outputData=lst_outputData.getTheVar().get();

  tmpstate.triggerMode=lst_triggerMode.getTheVar().get();

  tmpstate.flatfield=lst_flatfield.getTheVar().get();

  tmpstate.caliblines=lst_caliblines.getTheVar().get();

  tmpstate.maxExpRate=on_maxExpRate.getTheVar().get();

  // The superclass runs last, so it sees the fully updated state.
  super.getMuiInput(tmpstate,source);
}
//-------------------------------------------------------------------------------------------------------
// setMuiInput
//-------------------------------------------------------------------------------------------------------
@Override
protected void setMuiInput(CameraState aState)
{ PerkinElmerSB2480State tmpstate=(PerkinElmerSB2480State)aState;
  // Every widget is refreshed, including ni_gainbal and ni_offset[1] when they are hidden, so
  // values survive round trips on one-output models.
  lst_videoMode.updateVar(tmpstate.videoMode);

  lst_testPattern.updateVar(tmpstate.testPattern);

  lst_outputData.updateVar(tmpstate.outputData);

  lst_triggerMode.updateVar(tmpstate.triggerMode);

  lst_flatfield.updateVar(tmpstate.flatfield);

  lst_caliblines.updateVar(tmpstate.caliblines);

  ni_gain.updateVar(tmpstate.gain);

  ni_exposure.updateVar(tmpstate.exposure);

  ni_linePeriod.updateVar(tmpstate.linePeriod);

  ni_offset[0].updateVar(tmpstate.offset[0]);

  ni_offset[1].updateVar(tmpstate.offset[1]);

  ni_gainbal.updateVar(tmpstate.gainbal);

  txt_id.updateVar(tmpstate.id);

  txt_temp.updateVar(tmpstate.temp);
  txt_volt1.updateVar(tmpstate.volt1);
  txt_volt2.updateVar(tmpstate.volt2);
  txt_volt3.updateVar(tmpstate.volt3);

  on_maxExpRate.updateVar(tmpstate.maxExpRate);

  super.setMuiInput(tmpstate);
}
//-------------------------------------------------------------------------------------------------------
// camReset
//-------------------------------------------------------------------------------------------------------
@Override
protected void camReset(boolean hardReset) throws SerialControlException
{ if(hardReset)
  { rs232.xmt(StringX.getLowBytes("RESET\r"));
    // Raw writes bypass send1, so no prompt or OK is awaited. Only fixed sleeps, 2000 ms after
    // RESET and 250 ms after a bare carriage return, let the camera settle before the superclass
    // continues.
    logXmt("RESET\r");
    rs232.sleep(2000);
  }else{
    rs232.xmt(StringX.getLowBytes("\r"));
    logXmt("\r");
    rs232.sleep(250);
  }
  super.camReset(hardReset);
  return;
}
//-------------------------------------------------------------------------------------------------------
// camEeprom
//-------------------------------------------------------------------------------------------------------
@Override
protected int camEeprom(OutputStream xmt, CameraState aState, int op, int id) throws SerialControlException
{ if(op==108)send(xmt,"RS "+Integer.toString(id+1));
  // op 108 sends RS and op 115 sends SS, both with the one-based area number, so button 0 uses
  // area 1. Any other op sends nothing.
  if(op==115)send(xmt,"SS "+Integer.toString(id+1));
  // The superclass updates the state after the command; the method always reports 0.
  super.camEeprom(xmt,state,op,id); // handle the state updates
  return(0);
}

//-------------------------------------------------------------------------------------------------------
// camUploadState - actually do the sending.
//-------------------------------------------------------------------------------------------------------
@Override
protected int camUploadState(OutputStream xmt, CameraState aState, CameraState prevState) throws SerialControlException
{ PerkinElmerSB2480State newstate=(PerkinElmerSB2480State)aState;
  // Each block below fires when prevState is null (a full upload) or when one of its own fields
  // changed, so a single edit sends only its group's commands.
  PerkinElmerSB2480State oldstate=(PerkinElmerSB2480State)prevState;

//GAIN/OFFSET

  if(oldstate==null||newstate.gainbal!=oldstate.gainbal||newstate.gain!=oldstate.gain
  )
  { send(xmt,"G "+Integer.toString(IntX.round(newstate.gain/0.035)));
    // Gain and balance are re-sent together when either changes, each divided by 0.035 and
    // rounded; a 1.05 dB balance, for example, becomes GB 30.
    if(isSB2480|isSB4480)
      send(xmt,"GB "+Integer.toString(IntX.round(newstate.gainbal/0.035)));
  }

  // Both offsets are checked for any model, and values go out unscaled, as O for one-output models
  // or O1 and O2 for two-output models.
  if(oldstate==null||newstate.offset[0]!=oldstate.offset[0]||newstate.offset[1]!=oldstate.offset[1]
  )
  { if(isSB0440|isSB1440)
      send(xmt,"O "+Integer.toString(newstate.offset[0]));
    if(isSB2480|isSB4480){
      send(xmt,"O1 "+Integer.toString(newstate.offset[0]));
      send(xmt,"O2 "+Integer.toString(newstate.offset[1]));
    }
  }

//VIDEO

  if(oldstate==null||newstate.videoMode!=oldstate.videoMode||newstate.testPattern!=oldstate.testPattern
  )
  { if(isSB2480|isSB4480)
      send(xmt,"VM "+Integer.toString(newstate.videoMode-1|newstate.testPattern));
    // Above, two-output models send (videoMode-1)|testPattern, so two outputs with the pattern on
    // gives 1|2 = 3. Here one-output models send only the pattern, inverted into bit 0: 1 when
    // disabled and 0 when enabled.
    if(isSB0440|isSB1440)
      send(xmt,"VM "+Integer.toString(newstate.testPattern==0?1:0));
  }

  // Stored depths 8, 10 and 12 become D 2, 1 and 0.
  if(oldstate==null||newstate.outputData!=oldstate.outputData
  )
  { send(xmt,"D "+Integer.toString(newstate.outputData==8?2:newstate.outputData==10?1:0));
  }

//TIMING

  if(oldstate==null||newstate.triggerMode!=oldstate.triggerMode
  )
  { if(newstate.triggerMode==99)
      send(xmt,"TM "+Integer.toString(0));
    // A triggerMode other than the three list values sends no TM command at all.
    if(newstate.triggerMode==IntX.CC('x','i'))
      send(xmt,"TM "+Integer.toString(1));
    if(newstate.triggerMode==IntX.CC('x','p'))
      send(xmt,"TM "+Integer.toString(2));
  }

  // A trigger change is included because it decides between the two branches below, even when the
  // timing values are unchanged.
  if(oldstate==null||newstate.exposure!=oldstate.exposure
  ||newstate.linePeriod!=oldstate.linePeriod||newstate.maxExpRate!=oldstate.maxExpRate
  ||newstate.triggerMode!=oldstate.triggerMode
  )
  { if(newstate.maxExpRate!=0&&newstate.triggerMode==99)
    { send(xmt,"ET "+Integer.toString(0));
      send(xmt,"LR "+Integer.toString(0));
    }else{
      // Otherwise the line period is sent before the exposure, both in thousandths and rounded;
      // 0.053 becomes LR 53 and 0.05 becomes ET 50.
      send(xmt,"LR "+Integer.toString(IntX.round(1000*newstate.linePeriod)));
      send(xmt,"ET "+Integer.toString(IntX.round(1000*newstate.exposure)));
    }
  }

//PROC

  if(oldstate==null||newstate.flatfield!=oldstate.flatfield
 )
  { send(xmt,"FC "+Integer.toString(newstate.flatfield),15000);
  }

  // Flat-field correction, just above, gets a 15000 ms reply allowance; the line count uses the
  // normal timeout.
  if(oldstate==null||newstate.caliblines!=oldstate.caliblines
  )
  { send(xmt,"N "+Integer.toString(newstate.caliblines));
  }

  // The superclass result becomes this method's result.
  return(super.camUploadState(xmt,newstate,oldstate));
}
//-------------------------------------------------------------------------------------------------------
// getUploadDataTimeout
//-------------------------------------------------------------------------------------------------------
@Override
public int getUploadDataTimeout()
{
  // Raised to at least 15000 ms, the longest allowance any single command here waits for (FC and
  // CM).
  return Math.max(15000, super.getUploadDataTimeout());
}

//-------------------------------------------------------------------------------------------------------
// send - various advanced sends
//-------------------------------------------------------------------------------------------------------
private void send(OutputStream xmt, String cmd) throws SerialControlException
{ send(xmt,cmd,0);
}
/**
 * Retries apply only to port sends (xmt null): with state.retries 2, up to three attempts are
 * made. After the last failure, or at once for a stream, codes of -15 or below (bad or no
 * response, I/O) are thrown, while -6 errors and -2 warnings are logged and the command is treated
 * as done.
 */
private void send(OutputStream xmt, String cmd,int maxexpected) throws SerialControlException
{ int tryx=state.retries;
  for(;;){
    try{
      send1(xmt,cmd,maxexpected);
      return;
    }catch(SerialControlException onoff){
      if(xmt!=null||tryx<=0)
      { if(onoff.code<=-15)throw onoff;
        else MuiSystem.theErrorLog.post(this,onoff);
        return;
      }
      tryx-=1;
    }
  }
}
//-------------------------------------------------------------------------------------------------------
// send1 - send one command
//-------------------------------------------------------------------------------------------------------
private void send1(OutputStream xmt, String cmd, int maxexpected) throws SerialControlException
{ String tmpCmd1="S "+cmd;
  // With a stream, the command is only written as "S cmd\r"; no reply is read and no retry can
  // occur, since send stops at the first failure.
  if(xmt!=null)
  { try{
      xmt.write(StringX.getLowBytes(tmpCmd1+"\r"));
    }catch(IOException e){
      throw new SerialControlException(-22,errorMessage(SerialControlException.mesgIO,e.getMessage()));
    }
    return;
  }
  // Pending input is drained and discarded first, so stale bytes are not taken as this command's
  // reply.
  rs232.rcvPollAndQueue();
  rs232.rcvQueueRemoveAllElements();
  rs232.xmt(StringX.getLowBytes(tmpCmd1+"\r"));
  logXmt(tmpCmd1+"\r");
  long tmNow=System.currentTimeMillis();
  // The deadline is the larger of maxexpected and state.timeout, and the loop ends early once
  // merged input ends with the prompt.
  while(tmNow+Math.max(maxexpected,state.timeout)>System.currentTimeMillis()) // wait for the prompt or the timeout
  { rs232.rcvPollAndQueue();
    rs232.rcvMergeElements();
    if(rs232.rcvEndsWith(StringX.getLowBytes("\r\n>")))break;
    // Polling every 5 ms for the first 100 ms and every 25 ms afterward keeps quick replies fast
    // without busy-waiting on slow ones.
    rs232.sleep( System.currentTimeMillis()-tmNow<100? 5 : 25);
    if(pan_status!=null)pan_status.tickle();
  }
  rs232.rcvMergeElements();

  // Without the prompt the reply may be partial, but it is still parsed; only a completely empty
  // queue counts as no response.
  if(rs232.rcvQueueSize()==0)throw new SerialControlException(-20,errorMessage(SerialControlException.mesgNoResponse,tmpCmd1));
  String tmpResp1=new String(rs232.rcvQueueElementAt(0));
  logRcv(tmpResp1);
  // Dropping the final ">" leaves the reply ending in "\r\n", which the "\r\nOK\r\n" search below
  // needs.
  if(tmpResp1.endsWith("\r\n>"))tmpResp1=tmpResp1.substring(0,tmpResp1.length()-1);

  int nr;
  // Markers are searched in the upper-cased text, so case does not matter; OK wins over ERROR: and
  // ERROR: over WARNING:. Reported messages start after the leading CRLF and stop at the next line
  // end.
  if((nr=tmpResp1.toUpperCase().indexOf("\r\nOK\r\n"))>=0)return;
  else if((nr=tmpResp1.toUpperCase().indexOf("\r\nERROR:"))>=0)throw new SerialControlException(-6,errorMessage(SerialControlException.mesgNackError,tmpCmd1,stripAfterCRNL(tmpResp1.substring(nr+2))));
  else if((nr=tmpResp1.toUpperCase().indexOf("\r\nWARNING:"))>=0)throw new SerialControlException(-2,errorMessage(SerialControlException.mesgNackWarning,tmpCmd1,stripAfterCRNL(tmpResp1.substring(nr+2))));
  else throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,tmpCmd1,tmpResp1));
}
//-------------------------------------------------------------------------------------------------------
// camDownloadID - From hardware.
//-------------------------------------------------------------------------------------------------------
@Override
protected void camDownloadID(CameraState aState) throws SerialControlException
{ PerkinElmerSB2480State tmpstate=(PerkinElmerSB2480State)aState;
  // All fields are blanked first, so if a later query throws, the ones not yet read stay empty
  // rather than showing earlier values.
  tmpstate.id="";
  tmpstate.temp="";
  tmpstate.volt1="";
  tmpstate.volt2="";
  tmpstate.volt3="";
  // Each reply keeps only the text after its first colon, trimmed.
  tmpstate.id=stripThruColon(query("ID")).trim();
  tmpstate.temp=stripThruColon(query("M 0")).trim();
  tmpstate.volt1=stripThruColon(query("M 1")).trim();
  tmpstate.volt2=stripThruColon(query("M 2")).trim();
  tmpstate.volt3=stripThruColon(query("M 3")).trim();
  super.camDownloadID(tmpstate);
}
//-------------------------------------------------------------------------------------------------------
// camDownload - settings from hardware.
//-------------------------------------------------------------------------------------------------------
@Override
protected void camDownloadState(CameraState aState) throws SerialControlException
{ PerkinElmerSB2480State tmpState=(PerkinElmerSB2480State)aState;
  // Queries run in order, and a failure after retries throws out, leaving the fields read so far
  // already updated.
  int nr=0;
  // Camera steps become dB; 100 steps, for example, read back as 3.5.
  tmpState.gain=queryInt("G")*0.035;
  if(isSB2480|isSB4480)
    tmpState.gainbal=queryInt("GB")*0.035;
  if(isSB0440|isSB1440)
    tmpState.offset[0]=queryInt("O");
  if(isSB2480|isSB4480){
    tmpState.offset[0]=queryInt("O1");
    tmpState.offset[1]=queryInt("O2");
  }

  // D codes 0, 1 and 2 map back to 12, 10 and 8 bits; any other code leaves outputData unchanged.
  nr=queryInt("D");
  switch(nr){
    case 0:tmpState.outputData=12;break;
    case 1:tmpState.outputData=10;break;
    case 2:tmpState.outputData=8;break;
  }

  // For two-output models, bit 1 is the pattern and bit 0 plus one is the output count, so VM 3
  // gives pattern 2 and two outputs. One-output models read bit 0 inverted: 0 means the pattern is
  // enabled.
  nr=queryInt("VM");
  if(isSB2480|isSB4480)
  { tmpState.testPattern=nr&2;
    tmpState.videoMode=(nr&1)+1;
  }
  if(isSB0440|isSB1440)
  { tmpState.testPattern=(nr&1)==0?2:0;
  }

  // Unknown TM codes leave triggerMode unchanged.
  nr=queryInt("TM");
  switch(nr){
    case 0:tmpState.triggerMode=99;break;
    case 1:tmpState.triggerMode=IntX.CC('x','i');break;
    case 2:tmpState.triggerMode=IntX.CC('x','p');break;
  }

  // When ET is 0, the previous exposure value is kept and only the max switch turns on.
  nr=queryInt("ET");
  if(nr==0) // an exposure of 0 means maximum line rate & exposure
  { tmpState.maxExpRate=1;
  }else{
    tmpState.maxExpRate=0;
    tmpState.exposure=nr/1000.0;
  }
  // LR is always read and scaled back by 1000, even when the max switch was just set from ET 0.
  tmpState.linePeriod=queryInt("LR")/1000.0;

  // FC and N values are stored exactly as returned.
  tmpState.flatfield=queryInt("FC");
  tmpState.caliblines=queryInt("N");

  super.camDownloadState(tmpState);
}
/**
 * Same retry count as send, but every failure, whatever its code, is rethrown once the retries run
 * out.
 */
private String query(String cmd) throws SerialControlException
{ int tryx=state.retries;
  for(;;){
    try{
      return query1(cmd);
    }catch(SerialControlException onoff){
      if(tryx<=0)
      { throw onoff;
      }
      tryx-=1;
    }
  }
}
/**
 * The text after the colon is trimmed and a leading "+" removed before parsing, so a reply such as
 * "Gain: +60" yields 60; unparsable text throws a bad-response error carrying the raw reply.
 */
private int queryInt(String cmd) throws SerialControlException
{ String tmpResp1=query(cmd);
  try{
    String value=stripThruColon(tmpResp1).trim();
    if(value.startsWith("+"))value=value.substring(1);
    return Integer.parseInt(value);
  }catch(NumberFormatException nfe){
    throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,cmd,tmpResp1));
  }
}
/**
 * Cuts through the first colon only; text without a colon is returned whole.
 */
private String stripThruColon(String s)
{ if(s.indexOf((int)':')>=0)return(s.substring(s.indexOf((int)':')+1));
  else return(s);
}
/**
 * Truncates at the first newline, then at any carriage return left, keeping only the first line.
 */
private String stripAfterCRNL(String s)
{ if(s.indexOf((int)'\n')>=0)s=s.substring(0,s.indexOf((int)'\n'));
  if(s.indexOf((int)'\r')>=0)s=s.substring(0,s.indexOf((int)'\r'));
  return(s);
}
/**
 * Mirrors send1 but sends "G cmd", always uses the port and waits only state.timeout.
 */
private String query1(String cmd) throws SerialControlException
{ String tmpCmd1="G "+cmd;
  rs232.rcvPollAndQueue();
  rs232.rcvQueueRemoveAllElements();
  rs232.xmt(StringX.getLowBytes(tmpCmd1+"\r"));
  logXmt(tmpCmd1+"\r");
  long tmNow=System.currentTimeMillis();
  while(tmNow+state.timeout>System.currentTimeMillis()) // wait for the prompt or the timeout
  { rs232.rcvPollAndQueue();
    rs232.rcvMergeElements();
    if(rs232.rcvEndsWith(StringX.getLowBytes("\r\n>")))break;
    rs232.sleep( System.currentTimeMillis()-tmNow<100 ? 5 : 25);
    if(pan_status!=null)pan_status.tickle();
  }
  rs232.rcvMergeElements();

  if(rs232.rcvQueueSize()==0)throw new SerialControlException(-20,errorMessage(SerialControlException.mesgNoResponse,tmpCmd1));
  String tmpResp1=new String(rs232.rcvQueueElementAt(0));
  logRcv(tmpResp1);
  if(tmpResp1.endsWith("\r\n>"))tmpResp1=tmpResp1.substring(0,tmpResp1.length()-1);

  // On OK, returns the text before "\r\nOK" without its leading CRLF: "\r\nGain: 60\r\nOK\r\n"
  // becomes "Gain: 60".
  int nr;
  if((nr=tmpResp1.toUpperCase().indexOf("\r\nOK\r\n"))>=0)return(tmpResp1.substring(0,nr).startsWith("\r\n")?tmpResp1.substring(2,nr):tmpResp1.substring(0,nr));
  else if((nr=tmpResp1.toUpperCase().indexOf("\r\nERROR:"))>=0)throw new SerialControlException(-6,errorMessage(SerialControlException.mesgNackError,tmpCmd1,stripAfterCRNL(tmpResp1.substring(nr+2))));
  else if((nr=tmpResp1.toUpperCase().indexOf("\r\nWARNING:"))>=0)throw new SerialControlException(-2,errorMessage(SerialControlException.mesgNackWarning,tmpCmd1,stripAfterCRNL(tmpResp1.substring(nr+2))));
  else throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,tmpCmd1,tmpResp1));
}
//-------------------------------------------------------------------------------------------------------
// muiAction, reenable only those available and update parent
//-------------------------------------------------------------------------------------------------------
@Override
public void muiAction(Object source, Object parm1, Object parm2)
{
/** Are we adjusting the Setting of the Card? **/
  if(source==card)
  { setMuiDisable(state);
    // A card switch only changes which card is current, so it needs an enable pass (which also
    // sets the flip) but no state update.
    return;
  }

/** Set to take into account any listinput or valrail adjustments after our muiaction. **/
  if(source instanceof MuiInput)getMuiInput(source);
  // Input widgets refresh the state before the event is forwarded, so the superclass acts on the
  // new values.
  super.muiAction1(source,parm1); // e.g. forward up to our superclass
}
//-------------------------------------------------------------------------------------------------------
// camUploadDataStream - send each CR-separated command
//-------------------------------------------------------------------------------------------------------
@Override
protected boolean camUploadDataStream(final byte[] theBytes) throws SerialControlException
{ StringTokenizer tksr=new StringTokenizer(new String(theBytes),"\r",false);
  // Commands are split on carriage returns, with empty pieces skipped and any "S " prefix removed
  // because send1 adds it again. "S G 100\rS N 64\r", for example, is re-sent through the port as
  // G 100 and N 64.
  while(tksr.hasMoreTokens())
  { String nxcmd=tksr.nextToken();
    if(nxcmd.startsWith("S "))nxcmd=nxcmd.substring(2);
    send(null,nxcmd);
  }
  return(true);
}
//-------------------------------------------------------------------------------------------------------
// Our customizations: end
//-------------------------------------------------------------------------------------------------------

/** Get state, set state and update gui. **/
//-------------------------------------------------------------------------------------------------------
// setState, interface
//-------------------------------------------------------------------------------------------------------
public void setState(PerkinElmerSB2480State incomingState)
{ if(state.equals(incomingState))return;
  // Returns early when nothing differs; otherwise the incoming values are copied into the existing
  // state object, which then goes to setCameraState.
  incomingState.copy(incomingState,state);
  super.setCameraState(state);
}
//-------------------------------------------------------------------------------------------------------
// getState, interface
//-------------------------------------------------------------------------------------------------------
public PerkinElmerSB2480State getState()
{ return (PerkinElmerSB2480State)state.clone();
}

} // PerkinElmerSB2480Control
