import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.OutputStream;

// Control panel for Raptor Hawk cameras.
@SuppressWarnings("serial")
class          RaptorHawk252Control
extends        RaptorClass0Control
{
  //| Models
  boolean   isHawk252 = false;
  boolean   isHawk800 = false;
  boolean   isHawk1920 = false;
  boolean   isHawk1920C = false;
  double    EXPCLK = 80e6;
  double    FPSCLK = 80e6;
  
  //| Global Constants
  final boolean showVideoStats = false; // Display video status fields

  //----------------------------------------------------------------------+
  //       RaptorHawk252Control -- constructor                            |
  //----------------------------------------------------------------------+
  public RaptorHawk252Control
         (MuiInputee inputee, RaptorClass0State st, SerialControlParms scparms, String cameraId, String modelName, 
          SerialControl scontrol, String cname, int flags)
  { super(inputee, st, scparms, cameraId, modelName, scontrol, flags);
    if( modelName.toUpperCase().indexOf("-252") >= 0 ){
      isHawk252 = true;
      FPSCLK = 80e6;
    }
    if( modelName.toUpperCase().indexOf("-800") >= 0 ){
      isHawk800 = true;
      FPSCLK = 74.25e6;
      EXPCLK = 74.25e6;
    }
    if( modelName.toUpperCase().indexOf("-1920") >= 0 ){
      isHawk1920 = true;
      FPSCLK = 74.25e6;
      EXPCLK = 74.25e6;
      if( modelName.toUpperCase().indexOf("-1920-C") >= 0 ){
	isHawk1920C = true;
	isHawk1920 = false;
      }
    }
    MoiFrases frases = new MoiFrases(getClass());
    
    //=================
    // Global Controls
    //=================
    String tip1  = "Adjustment of the camera's operating mode.";
    String tip2  = "See the Raptor Photonics camera's manual for more information.";
    gon_mirrorProc = new MuiGOnInput(this, new RefIntVar(st.mirrorProc), true, 131120);
    gon_mirrorProc.addItem(frases, "Horz Flip", 0x1,0x1, true);
    gon_mirrorProc.setTip(frases, tip1+"  "+tip2, 1, 1);
    gon_mirrorProc.setTip(frases, tip1+"  "+tip2, 2, 2);
    //=======
    // Gain
    //=======
    ni_digitalGain.setConstraintsAndFix(new MoiConstraintDbl(MathX.gainToDBGain(1), MathX.gainToDBGain(255.99609375)));
    if( isHawk252 ){
      dox_nucState.removeAll();
      dox_nucState.addItem(frases, "Image State:   Raw Data", "Raw Data", 0x00, true);
      dox_nucState.addItem(frases, "Test Pattern 1", 0x01, true);
      dox_nucState.addItem(frases, "Test Pattern 2", 0x02, true);
      dox_nucState.addItem(frases, "Gain Corrected Data", 0x03, true);
    }
    if( isHawk800 || isHawk1920 ){
      dox_nucState.removeAll();
      dox_nucState.setOptions(dox_nucState.getOptions() | 0x800000 | 0x4000);
      dox_nucState.addHead(frases, "Image State: ", null,"Image State: ", -1, true);
      dox_nucState.addItem(frases, "Raw Data", 0x00, true);
      dox_nucState.addItem(frases, "Processed Data", 0x60, true);
    }
    dox_nucState.fixVar();
    //=========
    // Trigger
    //=========
    lst_videoMode.setLabels(frases, "Trigger Mode", null);
    lst_videoMode.addItem(frases, "Ext. Triggered", IntX.CC('x','s'));
    lst_videoMode.fixVar();
    
    if( isHawk252 ){
      lst_frameRate.addItem(frases, "25.00 Hz", 25000);
  
      ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime(1 / FPSCLK * 1e3, 0xFF_FF_FF_FFL / FPSCLK * 1e3));
    }
    if( isHawk800 || isHawk1920 ){
      lst_frameRate.addItem(frases,  "15.00 Hz",  15000);
      lst_frameRate.addItem(frases,  "25.00 Hz",  25000);
      lst_frameRate.addItem(frases,  "29.97 Hz",  29970);
      lst_frameRate.addItem(frases,  "30.00 Hz",  30000);
    }
    if( isHawk1920C ){
      lst_frameRate.addItem(frases, "25.00 Hz", 25000);
    }
    lst_frameRate.fixVar();
    lst_frameRate.setTip(frases, tip1+"  "+tip2);
    if( isHawk800 || isHawk1920 ){
      dox_frameRate.addItem(frases, "1 Hz",  "Frame Rate 1 Hz",  "Frame Rate 1 Hz\u0001 Hz",     1_000, true);
      dox_frameRate.addItem(frases, "5 Hz",  "Frame Rate 5 Hz",  "Frame Rate 5 Hz\u0005 Hz",     5_000, true);
      dox_frameRate.addItem(frases, "10 Hz", "Frame Rate 10 Hz", "Frame Rate 10 Hz\b Hz",   10_000, true);
      dox_frameRate.addItem(frases, "15 Hz", "Frame Rate 15 Hz", "Frame Rate 15 Hz\r Hz",   15_000, true);
      dox_frameRate.addItem(frases, "25 Hz", "Frame Rate 25 Hz", "Frame Rate 25 Hz\u0015 Hz",   25_000, true);
      dox_frameRate.addItem(frases, "30 Hz", "Frame Rate 30 Hz", "Frame Rate 30 Hz\u0018 Hz",   30_000, true);
      if( isHawk800 ){
        dox_frameRate.addItem(frases, "60 Hz", 60_000, true);
      }
      dox_frameRate.fixVar();
      dox_frameRate.setTip(frases, tip1+"  "+tip2);
      ni_framePeriod.setLabels(frases, "Frame Rate");
      ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime(isHawk800 ? (1e3/60) : (1e3/30), 1e3));
      ni_framePeriod.setStr(new MoiStrDblTime(102, 3,
                                              MuiStyle.intWidth, 262147, 262144, 2));
    }
    if( isHawk1920C ){
      dox_frameRate.addItem(frases, "25 Hz", "Frame Rate 25 Hz", "Frame Rate 25 Hz\u0015 Hz",   25_000, true);
    }
    
    //============
    // Auto Levels
    //============
    ni_axcLevel.setConstraintsAndFix(new MoiConstraintLong(0,0x3FFF));
    on_aecState.setLabels(frases, "Auto Light Control", null);
    if( isHawk252 ){
      lst_autoRoiGain.addItem(frases, "ROI Box", 1);
    }
    if( isHawk800 || isHawk1920 ){
      lst_autoRoiGain.addItem(frases, "ROI Box - Max Counts", 1);
      lst_autoRoiGain.addItem(frases, "ROI Box - ", 2);
      lst_autoRoiGain.addItem(frases, "ROI Box - Min Counts", 3);
    }
    lst_autoRoiGain.fixVar();
    if( isHawk800 || isHawk1920 || isHawk1920C ){
      ni_chipGain.setLabels(frases, "On Chip Gain");
      if( isHawk1920C ){
        ni_chipGain.setLabels(frases, "Sensor Gain");
      }
      ni_chipGain.setStr(new MoiStrDbl(102, 1, MuiStyle.intWidth));
      ni_chipGain.setConstraints(new MoiConstraintDbl(0, 24));
    }
    //=========
    // Exposure
    //=========
    ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.5e-3, 1e3 * LongX.mask(40)/EXPCLK, 'g'));
    if( isHawk1920C ){
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.5e-3, 40.0));
    }
    //=====================
    // Image State
    //=====================
    if( isHawk800 || isHawk1920 ){
      dox_procState.removeAll();
      dox_procState.setOptions(dox_procState.getOptions() | 0x800000 | 0x4000);
      dox_procState.addHead(frases, "Process State: ", null,"Process State: ", 0x00, true);
      dox_procState.addItem(frases, "Off", 0x00, true);
      dox_procState.addItem(frases, "Double Bright Spot 3x3 Filter", 0x33, true);
      dox_procState.addItem(frases, "Single Bright Spot 3x3 Filter", 0x22, true);
      dox_procState.addItem(frases, "3x3 Median Filter", 0x11, true);
      }

    //================
    // Temperature
    //================
    if( isHawk800 || isHawk1920 ){
      ni_ccdTemp.setLabels(frases, "ROIC Temperature");
    }
    if( isHawk1920C ){
      ni_ccdTemp.setLabels(frases, "Sensor Temp.");
    }
    
    //-----------------
    // Select Morphers
    //-----------------
    if( isHawk800 || isHawk1920 || isHawk1920C ) {// Re-set constraints for Auto ROI
      ni_autoRoiLeft  .setConstraintsAndFix(new MoiConstraintLongMod(st.AUTOROIMOD,
                                            st.MAXWIDTH-st.AUTOROIMOD*2, st.AUTOROIMOD));
      ni_autoRoiTop   .setConstraintsAndFix(new MoiConstraintLongMod(st.AUTOROIMOD,
                                            st.MAXHEIGHT-st.AUTOROIMOD*2, st.AUTOROIMOD));
      ni_autoRoiWidth .setConstraintsAndFix(new MoiConstraintLongMod(st.AUTOROIMOD,
                                            st.MAXWIDTH-st.AUTOROIMOD*2, st.AUTOROIMOD));
      ni_autoRoiHeight.setConstraintsAndFix(new MoiConstraintLongMod(st.AUTOROIMOD,
                                            st.MAXHEIGHT-st.AUTOROIMOD*2, st.AUTOROIMOD));
    }
    getMuiInput (st, null);
    setStateConstraints(null, st);
    setMuiConstraints  (null, st);
    
    //------------------------------
    // Communications panel building
    //------------------------------
      int anchor = 13;  // GridBagConstraints.EAST
    MuiPanel panelPort = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panelPort,0,-1,1,1,anchor,pck_rs232parm);
    AwtX.gridBagAdd(panelPort,0,-1,1,1,anchor,lst_ctrlmode);
    if( isHawk252 ){
      AwtX.gridBagAdd(panelPort,0,-1,1,1,anchor,ni_retries);
    }
    AwtX.gridBagAdd(panelPort,0,-1,1,1,anchor,lst_chksum);
    AwtX.gridBagAdd(panelPort,0,-1,1,1,anchor,lst_logging,MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(panelPort,0,-1,1,1,anchor, btn_exportCommands,MuiStyle.getScaledVerticalInsets(25));
    
    //------------------
    // Build Gain Panel
    //------------------
    MuiPanel panelGain = new MuiPanel(new GridBagLayout());
    //---Digital Gain---
    AwtX.gridBagAdd(panelGain,0,-1,2,1,1.,0.,anchor,GridBagConstraints.NONE, ni_digitalGain, MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(panelGain,0,-1,2,1,1.,0.,anchor,GridBagConstraints.HORIZONTAL, ni_digitalGain.getScrollPot(), new Insets(0,0,0,0));
    //---EM Gain---
    if( isHawk252 ){
      AwtX.gridBagAdd(panelGain,0,-1,2,1,1.,0.,anchor,GridBagConstraints.NONE, ni_emGain, new Insets(0,0,0,0));
      AwtX.gridBagAdd(panelGain,0,-1,2,1,1.,0.,anchor,GridBagConstraints.HORIZONTAL, ni_emGain.getScrollPot(), new Insets(0,0,0,0));
    }
    if( isHawk800 || isHawk1920 || isHawk1920C ){
      AwtX.gridBagAdd(panelGain,0,-1,2,1,1.,0.,anchor,GridBagConstraints.NONE, ni_chipGain, new Insets(0,0,0,0));
      AwtX.gridBagAdd(panelGain,0,-1,2,1,1.,0.,anchor,GridBagConstraints.HORIZONTAL, ni_chipGain.getScrollPot(),new Insets(0,0,0,0));
    }
    //--Alc State--
    AwtX.gridBagAdd(panelGain,0,-1,1,1,anchor, on_aecState);
    AwtX.gridBagAdd(panelGain,1,-1,1,1,anchor, btn_camCommand[1]);
    //---EM Gain note---
    if( isHawk252 ) {
      String s2 = "Use caution when setting EM Gain!"+
                  " Excessive EM Gain may damage and age the Sensor!"+
                  " Use of the Auto Light Control, rather than manual"+
                  " setting, is recommended!";
        MuiPanel pan1 = new MuiPanel(new GridBagLayout());
        Frase hintf[] = Frase.roff(
        MuiStyle.hintFont(), MuiStyle.getFieldWidth(MuiStyle.intWidth*10/4, MuiStyle.inputFont()),
        Frase.format(frases.fhint(s2), new Frase(scparms.guiLabel())));
        for( int ii = 0; ii < hintf.length; ii++ )
        { AwtX.gridBagAdd(pan1,0, -1,1,1, GridBagConstraints.WEST,
                                    new MuiLabel(hintf[ii], MuiStyle.hintFont()));
        }
        AwtX.gridBagAdd(panelGain,0,-1,2,hintf.length,GridBagConstraints.EAST, pan1,MuiStyle.getScaledVerticalInsets(50));
    }
    //----------------------------------------
    // Build Exposure Panel for Hawk 800 or 1920
    //----------------------------------------
    MuiPanel panelExposure = new MuiPanel(new GridBagLayout());
    if( isHawk800 || isHawk1920 || isHawk1920C ){
      AwtX.gridBagAdd(panelExposure,0,-1,2,1,1.,0.,anchor,GridBagConstraints.NONE, ni_exposure,new Insets(0,0,0,0));
      AwtX.gridBagAdd(panelExposure,0,-1,2,1,1.,0.,anchor,GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(),new Insets(0,0,0,0));
    }
    //--------------------
    // Build TEC Panel (252)
    //--------------------
    MuiPanel panelTec = new MuiPanel(new GridBagLayout());
    if( isHawk252 ){
      AwtX.gridBagAdd(panelTec,0,-1,1,1,anchor, lst_tecState);
      AwtX.gridBagAdd(panelTec,0,-1,1,1,anchor, ni_tecSetpoint);
      AwtX.gridBagAdd(panelTec,0,-1,1,1,anchor, ni_ccdTemp2,MuiStyle.getScaledVerticalInsets(75));
      AwtX.gridBagAdd(panelTec,0,-1,1,1,anchor, btn_camStatus[0]);
    }
    if( isHawk252 ){
    String s1 = "Note: TEC setpoints below the "+15+"\u00b0"+"C default may require a supplemental"+
                " heatsink or external cooling!";
      Frase hintf1[] = Frase.roff(MuiStyle.hintFont(),
        MuiStyle.getFieldWidth(MuiStyle.intWidth*2, MuiStyle.inputFont()),Frase.format(frases.fhint(s1)));
      for( int ii = 0; ii < hintf1.length; ii++ ) {
        AwtX.gridBagAdd(panelTec,0,-1,1,1,GridBagConstraints.WEST, new MuiLabel(hintf1[ii], MuiStyle.hintFont()),
                        MuiStyle.getScaledVerticalInsets(ii==0 ? 50 : 0));
      }
    }
    //-----------------------
    // Build Camera Info Panel
    //-----------------------
    paninfo = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(paninfo, 0,-1,1,1, anchor, txt_microVersion);
    AwtX.gridBagAdd(paninfo, 0,-1,1,1, anchor, txt_fpgaVersion);
    AwtX.gridBagAdd(paninfo, 0,-1,1,1, anchor, txt_serial);
    AwtX.gridBagAdd(paninfo, 0,-1,1,1, anchor, txt_buildDate);
    AwtX.gridBagAdd(paninfo, 0,-1,1,1, anchor, txt_buildCode);
    AwtX.gridBagAdd(paninfo, 0,-1,1,1, anchor, ni_ccdTemp);
    if( isHawk252 ){
      AwtX.gridBagAdd(paninfo, 0,-1,1,1, anchor, ni_pcbTemp);
    
      AwtX.gridBagAdd(paninfo, 0,-1,1,1, anchor, btn_camStatus[1]);
    }
    if( isHawk800 || isHawk1920 || isHawk1920C ){
      // Auto Status and Long Stat buttons in one strip.
      AwtX.gridBagAdd(paninfo, 0,-1,1,1,anchor,
                          new MuiFlowPanel(2, 0,0,
                                          on_camAutoStatus[0],
                                          btn_camStatus  [1]    ));
    }
    //-----------------------
    // Misc Panel Building
    //-----------------------
    MuiPanel panelMisc = new MuiPanel(new GridBagLayout());
    if( isHawk252 ){
      AwtX.gridBagAdd(panelMisc,0,-1,1,1,anchor, gon_mirrorProc);
    }
    AwtX.gridBagAdd(panelMisc,0,-1,1,1,anchor,btn_camCommand[2], MuiStyle.getScaledVerticalInsets(50));
    //--------------------------------
    // Build Panel for Trigger Controls
    //--------------------------------
    MuiPanel panelTrigger = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panelTrigger, 0,-1,1,1, anchor, lst_videoMode);
    if( isHawk252 ) AwtX.gridBagAdd(panelTrigger,0,-1,1,1,anchor, lst_frameRate);
    if( isHawk800|isHawk1920 ) AwtX.gridBagAdd(panelTrigger,0,-1,1,1, anchor,
                                            ni_framePeriod,MuiStyle.getScaledVerticalInsets(50));
    if( isHawk800 || isHawk1920 ){
      dox_frameRate.setLayout(new GridLayout(0,3));
      AwtX.gridBagAdd(panelTrigger,0,-1,1,1,anchor, dox_frameRate);
    }
    //-----------------------
    // Build Auto Panel
    //-----------------------
    MuiPanel panelAuto = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panelAuto,0,-1,1,1, anchor, ni_autoPeak);
    AwtX.gridBagAdd(panelAuto,0,-1,1,1, anchor, ni_autoAve);
    AwtX.gridBagAdd(panelAuto,0,-1,1,1, anchor, ni_axcLevel);
    if( isHawk252 ){
    }
    //-----------------------
    // Build Auto ROI Panel
    //-----------------------
    MuiPanel panelAutoRoi = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panelAutoRoi,0,-1,1,1, anchor, lst_autoRoiGain);
    AwtX.gridBagAdd(panelAutoRoi,0,-1,1,1, anchor, ni_autoRoiLeft, MuiStyle.getScaledVerticalInsets(25));
    AwtX.gridBagAdd(panelAutoRoi,0,-1,1,1, anchor, ni_autoRoiWidth);
    AwtX.gridBagAdd(panelAutoRoi,0,-1,1,1, anchor, ni_autoRoiTop);
    AwtX.gridBagAdd(panelAutoRoi,0,-1,1,1, anchor, ni_autoRoiHeight);
    AwtX.gridBagAdd(panelAutoRoi,0,-1,2,1,anchor,btn_maxautoroi,MuiStyle.getScaledVerticalInsets(50));
    //------------------------
    // Build Imager Mode Panel
    //------------------------
    MuiPanel panelImage = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panelImage,0,-1,1,1,anchor, dox_nucState);
    if( isHawk800 || isHawk1920 ){
      AwtX.gridBagAdd(panelImage,0,-1,1,1,anchor, dox_procState,MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panelImage,0,-1,1,1,anchor, ni_procThreshold);
    }
    //----------------------------------
    // Layout Panels and other components
    //----------------------------------
    card = new MuiCard(this, 0x90_000);
    card.addCard(frases, "Port",      "CamPort",    "Communication",         panelPort);  // Always add this

    card.addCard(frases, "Gain",      "CamGain",    "Gain",                  panelGain);
    if( isHawk252 || isHawk800 || isHawk1920 ){
      card.addCard(frases, "Trigger",  "CamTrigger", "Timing & Trigger",     panelTrigger);
    }
    card.addCard(frases, "Auto",      "CamAuto",    "ALC",                 panelAuto);            // Add for all models
    if( isHawk252 || isHawk800 || isHawk1920 ){
      card.addCard(frases, "Auto ROI",  "CamAutoROI",    "ALC Region of Interest", panelAutoRoi);
    }
    if( isHawk252 || isHawk800 || isHawk1920 ){
      card.addCard(frases, "Image",     "CamImage",   "Image State",           panelImage);
    }
    if( isHawk252 ){
      card.addCard(frases, "TEC",       "CamTEC",     "TE Cooler",             panelTec);
    }
    card.addCard(frases, "Misc",        "CamMisc",    "Miscellaneous",         panelMisc);  // Add Card for all models
    card.addCard(frases, "Info",        "CamInfo",    "Info",
        new MuiScrollPanel(paninfo, 0, 2));

    // Exposure and video state appear on Panel flipping by cardName change event.
    flp_panexp = new MuiFlip();
    //---Flip panel 0 is always loaded---//
    flp_panexp.addFlip(false, new MuiPanel());
    //---Flip panel 1 for Hawk 252---//
    if( isHawk252) flp_panexp.addFlip(true, new MuiPanel());
    //---Flip panel 1 for Hawk 800 and 1920---//
    if( isHawk800 || isHawk1920 || isHawk1920C ){
      flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure",panelExposure, 
                                           3407872, 0.5));
    }

    //---Main Panel---//
    swingSetLayout(new BorderLayout());

    swingAdd("North",  card);
    swingAdd("Center", flp_panexp);

    swingAdd("South",  new MuiBox1(pan_status, 3407872));

    if( (flags & NOSHOWANDTELL) == 0 ) showAndTell();
  } //------ end of RaptorHawk252Control constructor ------//

  //-----------------------------------------------------------------------+
  //       harvestCameraStatus -- micro log stuff                          |
  //-----------------------------------------------------------------------+
  protected void     harvestCameraStatus
                  (RefString multiline, Object workSpace[])
  { if( ((RaptorClass0State)state).autostatus==0 ) return;
    if( isHawk800 || isHawk1920 || isHawk1920C ) snapSettings(multiline, workSpace, ni_ccdTemp, null);
  }
  //-----------------------------------------------------------------------
  //       harvestCameraInfo
  //-----------------------------------------------------------------------
  protected void     harvestCameraInfo
                  (RefString multiline, Object workSpace[])
  { RaptorClass0State st = (RaptorClass0State)state;
    if( isHawk800 || isHawk1920 || isHawk1920C ) {
      Component[] points = st.autostatus==0 ? null : new Component[]{ni_ccdTemp};
      snapSettings(multiline, workSpace, paninfo, points);
    }
    if( isHawk252 ) snapSettings(multiline, workSpace, paninfo, null);
    
  }
  
  //----------------------------------------------------------------------+
  //       setMuiDisable                                                  |
  //----------------------------------------------------------------------+
  protected void     setMuiDisable
                  (CameraState state)
  { //......Mui constraints relations
    RaptorHawk252State st = (RaptorHawk252State)state;
    boolean isOpen  = isChannelOpenOrOffline();
    isChannelOpen();
    ni_digitalGain    .setActive((  isOpen) && ( st.aecState == 0), 0); // only active if open and NOT Auto
    ni_emGain         .setActive((  isOpen) && ( st.aecState == 0)
                                                     , 0); // only active if open and NOT Auto
    ni_chipGain       .setActive(( isOpen) && ( st.aecState == 0)
                                                     , 0);
    ni_tecSetpoint    .setActive((  isOpen) && ( st.tecState != 0)
                                                     , 0); // only active if open and on
    ni_framePeriod        .setActive((  isOpen) && ( st.videoMode == 99)
                                                     , 0); // only active if open and in internal trigger
    dox_frameRate           .setActive((  isOpen) && ( st.videoMode == 99)
                                                     , 0); // only active if open and in internal trigger
    ni_exposure       .setActive(( isOpen)
                                                     , 0);

    ni_autoPeak          .setActive((isOpen), 0);
    ni_autoAve           .setActive((isOpen), 0);
    ni_axcLevel          .setActive((isOpen), 0);
    ni_autoRoiLeft       .setActive((isOpen), 0);
    ni_autoRoiWidth      .setActive((isOpen), 0);
    ni_autoRoiTop        .setActive((isOpen), 0);
    dox_procState        .setActive((isOpen), 0);
    ni_procThreshold     .setActive((isOpen) && ((st.procState == 0x22) || (0x33 ==st.procState)), 0);
    ni_autoRoiHeight     .setActive((isOpen), 0);

  //----Must be active if Channel is open, else cannot set AEC states.
  on_aecState          .setActive((isOpen),       0);
  btn_camCommand[1]     .setActive((isOpen) && (st.aecState != 0),     0);
  btn_camCommand[2]     .setActive((isOpen), 0);
  btn_maxautoroi        .setActive((isOpen), 0);
  lst_tecState         .setActive((isOpen),       0);
  lst_videoMode        .setActive((isOpen),       0);
  lst_trigPolarity     .setActive((isOpen) && (st.videoMode == IntX.CC('x','s')),      0);
  lst_frameRate        .setActive((isOpen) && (st.videoMode == 99),      0);
  lst_autoRoiGain      .setActive((isOpen),       0);
  lst_roicGain         .setActive((isOpen),       0);
  dox_nucState         .setActive((isOpen),       0);
  gon_mirrorProc       .setActive((isOpen), 0);

  //........Display flipping
  try
  { flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
  }catch( IllegalArgumentException exc ) {};

    super.setMuiDisable(state);
  } //------ end of setMuiDisable(CameraState) ------//
  //-----------------------------------------------------------------------+
  //       setMuiConstraints                                               +
  //-----------------------------------------------------------------------+
  protected void   setMuiConstraints
    (Object input, CameraState state)
  {RaptorHawk252State    st = (RaptorHawk252State)state;
    if( input == null
       || input == ni_framePeriod || input == dox_frameRate || input == lst_frameRate
       )
    { double cnsMin = 0.5e-3;
      double cnsMax = st.framePeriod;
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(cnsMin, cnsMax));
      st.exposure = Math.max(cnsMin, Math.min(cnsMax,st.exposure));
    }

    super.setMuiConstraints(input, st);
  }
  //-----------------------------------------------------------------------+
  //       setStateConstraints                                             +
  //-----------------------------------------------------------------------+
  protected void      setStateConstraints
                  (Object input, CameraState state)
  { RaptorHawk252State st = (RaptorHawk252State)state;

    //......Auto Peak/Ave
    if( input == ni_autoPeak )
    { st.autoAve = 100 - st.autoPeak;
    }
    else
    { st.autoPeak = 100 - st.autoAve;
    }
    setConstraintsAutoRoiNinox1280(input, st, st.AUTOROIMOD);

    if( input == lst_frameRate || input == dox_frameRate || input == null )
    { st.framePeriod = 1e3/(st.frameRate/1000.);
    }
      
    if( input == ni_framePeriod )
    { st.frameRate = IntX.round(1e6 / st.framePeriod);
    }

    super.setStateConstraints(input, st);
  }
  //-----------------------------------------------------------------------+
  //       camCommand                                                      |
  //-----------------------------------------------------------------------+
  protected int     camCommand
                  (OutputStream ostream, CameraState state, int command)
    throws        SerialControlException
  { RaptorClass0State st = (RaptorClass0State)state;

    if( command == 1 )
    { if( isHawk252 ) camCommandAecHawk252(ostream, st, 198, 1);
      if( isHawk800 || isHawk1920 || isHawk1920C ) camCommandAecHawk800(ostream, st, 198);
      return 0;
    } if( command == 2 ) {
      camCommandMicroResetOsprey(ostream, st);
      return 100;
    } else
    { return super.camCommand(ostream, state, command);
    }
  }
  //-----------------------------------------------------------------------+
  //       camStatus                                                       |
  //-----------------------------------------------------------------------+
  protected void     camStatus
                  (OutputStream ostream, CameraState state, int mode)
    throws        SerialControlException
  { RaptorClass0State st = (RaptorClass0State)state;
    if( mode == 0 ) { // Default Status
        if( isHawk252 ) updateCCDTempHawk252(st);
        if( isHawk800 || isHawk1920 || isHawk1920C ) updateCCDTempHawk800(st);
    }
    if( mode == 1 ) { // Default Stat Long
        if( isHawk252 ) {
            updateCCDTempHawk252(st);
            updatePCBTempHawk252(st);
        }
        if( isHawk800 || isHawk1920 || isHawk1920C ) updateCCDTempHawk800(st);
    }
    if( mode == 2 ) {
        if( isHawk252 ) {
            
        }
    }
    super.camStatus(ostream, state, mode);
  }
  //-----------------------------------------------------------------------+
  //       camInit                                                         |
  //-----------------------------------------------------------------------+
  protected void     camInit
                  (OutputStream ostream, boolean power)
    throws SerialControlException
  { super.camInit(ostream, power);
    camInitOwl640(ostream, power);
      
    if( (isHawk800 || isHawk1920 || isHawk1920C) && isChannelOpen() ) { runStart(); }
  } // end camInit //
  
  //-----------------------------------------------------------------------+
  //       runCamStatus                                                    |
  //-----------------------------------------------------------------------+
  protected void   runCamStatus
    ()    {
      RaptorClass0State st = (RaptorClass0State)state;
      if( st.autostatus==0 ) return;
      try {
        camStatus(null, st, 0);
        ni_ccdTemp.updateVar(st.ccdTemp);
      } catch( SerialControlException exc ) {}
    }
  //-----------------------------------------------------------------------
  //       camDownloadID
  //-----------------------------------------------------------------------
  protected void     camDownloadID
                  (CameraState state)
  throws SerialControlException
  { RaptorClass0State  st = (RaptorClass0State)state;
    st.pcbTemp    = 0.;
    st.ccdTemp    = 0.;
    camDownloadPreclearHawk(st);
    camDownloadMicroVersionHawk(st);
    sendEnableEprom(null);
    camDownloadFactoryData1280(st);
    sendDisableExtComAndEprom(null);
    camDownloadFpgaVersionHawk(st);
    try{ updatePCBTempHawk252(st); }catch( SerialControlException exc ) {}
    try{ if( isHawk252 ) updateCCDTempHawk252(st); 
         if( isHawk800 || isHawk1920 || isHawk1920C ) updateCCDTempHawk800(st); }catch( SerialControlException exc ) {}
    sendEnableExtCom(null);
    super.camDownloadID(st);
  }
  //=======================================================================+
  //       camUploadState                                                  |
  //=======================================================================+
  protected int     camUploadState
                  (OutputStream ostream, CameraState newstate,
                   CameraState oldstate)
    throws        SerialControlException
  { 
    RaptorClass0State st = (RaptorClass0State)newstate;
    RaptorClass0State prev = (RaptorClass0State)oldstate;
    int changed = 0; // Have Value
    boolean force = prev==null;

    if( force || st.axcLevel!=prev.axcLevel
              || st.autoPeak !=prev.autoPeak
              || st.autoAve !=prev.autoAve
              || ((st.autoRoi != prev.autoRoi) &&(st.autoRoi != prev.autoRoi))
              || st.autoRoiGain!=prev.autoRoiGain
       ) {
        if(changed++ == 0)sendDisableExtCom(ostream);
        //This control splits up the AxcLevel writting to 14 bits. Technically we waste 2 bits (we only use up
        //to 0x3FFF, which would be 0x3F, 0xFF). But it makes it easier to split up the level between 2 registers.
        //Also, note the shifted by 6 then shifted by 2. This gets rid of the LSB. We only want 14 bits.
        sendReg(ostream, 45,        (byte)IntX.round(MathX.interpolateYtoX(st.autoAve,0,255,0,100)));
        if( isHawk252 ){
          sendReg(ostream, 35,   (byte)(st.axcLevel >> 6));
          sendReg(ostream, 36,   (byte)(st.axcLevel << 2));
        }
        if( isHawk800 || isHawk1920 || isHawk1920C ) {
          sendReg(ostream, 35,   (byte)(st.axcLevel >> 8));
          sendReg(ostream, 36,   (byte)(st.axcLevel >> 0));
        }
        sendReg(ostream, 49, (byte)(st.autoRoiGain << 6));
      }
    if( force || st.autoRoiLeft   != prev.autoRoiLeft
       || st.autoRoiTop    != prev.autoRoiTop
       || st.autoRoiHeight != prev.autoRoiHeight
       || st.autoRoiWidth  != prev.autoRoiWidth
      ) {
        if(changed++ == 0)sendDisableExtCom(ostream);
        sendReg(ostream, 50, (byte)(st.autoRoiLeft / st.AUTOROIMOD));
        sendReg(ostream, 51, (byte)(st.autoRoiTop / st.AUTOROIMOD));
        sendReg(ostream, 53, (byte)(st.autoRoiWidth / st.AUTOROIMOD));
        sendReg(ostream, 54, (byte)(st.autoRoiHeight / st.AUTOROIMOD));
      }
    if( force || st.tecState     != prev.tecState
                  || st.tecSetpoint != prev.tecSetpoint
                  || st.aecState    != prev.aecState
                  || st.mirrorProc != prev.mirrorProc
       )
    { int regval = 0x00;
      if( changed++ == 0 ) sendDisableExtCom(ostream);
      if( st.aecState     != 0    ) regval |= 2;
      if( isHawk252 ){
        if( st.tecState     != 0   ) regval |= 1;
        if( st.mirrorProc != 0 ) regval |= (st.mirrorProc << 6);
        if( st.tecState != 0 ){
          int tecCode = IntX.round(Math.exp( (st.tecSetpoint-170.0)/-25 ));
          sendReg(ostream, 251, (byte)(tecCode >> 8));
          sendReg(ostream, 250, (byte)(tecCode >> 0));
        }
      }
      sendReg(ostream, 0, (byte)regval);
      if( ostream==null && prev != null && st.aecState==0 && prev.aecState != 0 )
      { if( isHawk252 ) camCommandAecHawk252(ostream, st, 198, 1);
        if( isHawk800 || isHawk1920 || isHawk1920C ) camCommandAecHawk800(ostream, st, 198);
      }
    }
    if( (force
       || (st.aecState     != prev.aecState)
       || (st.digitalGain != prev.digitalGain)
       || (st.emGain      != prev.emGain)
       || (st.chipGain    != prev.chipGain))
      && st.aecState == 0
      ){
        if( changed++ == 0 ) sendDisableExtCom(ostream);
          int eb = IntX.round( MathX.dBGainToGain(st.digitalGain) * 0x100 );
            sendReg(ostream, 198, (byte)(eb >> 8) );
            sendReg(ostream, 199, (byte)(eb >> 0) );
        if( isHawk252 ){
          sendReg(ostream, 1,   (byte)(st.emGain >> 8));
          sendReg(ostream, 2, (byte)(st.emGain >> 0));
        }
        if( isHawk800 || isHawk1920 ){
          sendReg(ostream, 0xe5, (byte)0x35);
          sendReg(ostream, 0xe6, (byte)0x14);
          sendReg(ostream, 0xe7, (byte)IntX.round(st.chipGain*10)); 
        } 
        if( isHawk1920C ){   
          sendReg(ostream, 0xe5, (byte)0x35);
          sendReg(ostream, 0xe6, (byte)0x15);
          sendReg(ostream, 0xe7, (byte)(IntX.round(st.chipGain)>>8)); 
          sendReg(ostream, 0xe5, (byte)0x35);
          sendReg(ostream, 0xe6, (byte)0x14);
          sendReg(ostream, 0xe7, (byte)(IntX.round(st.chipGain)&0xFF)); 
        } 
    }
    if( force || st.frameRate      != prev.frameRate
                  || st.framePeriod  != prev.framePeriod
       )
    { if( changed++ == 0 ) sendDisableExtCom(ostream);
      if( isHawk252 || isHawk800 || isHawk1920 ){
        long lfpga = LongX.round(st.framePeriod/1e3 * FPSCLK);
        sendReg(ostream, 221, (byte)(lfpga >> 24));
        sendReg(ostream, 222, (byte)(lfpga >> 16));
        sendReg(ostream, 223, (byte)(lfpga >> 8));
        sendReg(ostream, 224, (byte)(lfpga >> 0));
      }
    }
    if( force || st.videoMode      != prev.videoMode
                  || st.roicGain     != prev.roicGain
                  || st.trigPolarity != prev.trigPolarity
     ) { if( changed++ == 0 ) sendDisableExtCom(ostream);
      if( isHawk252 || isHawk800 || isHawk1920){
        int regval = 0x00;
        if(  st.videoMode == 99) regval |= 0;
        if(  st.videoMode == IntX.CC('x','s')) { regval |= 0x40 | (st.trigPolarity==0 ? 0x20 : 0); }
        if( st.videoMode == 99 ) sendReg(ostream, 242, (byte)regval);
        if( st.videoMode == IntX.CC('x','s')) { sendReg(ostream, 242, (byte)0); regval = 0x40 | (st.trigPolarity==0 ? 0x20 : 0); sendReg(ostream, 242, (byte)regval); } //Need to set the mode to 0 before putting into trigger mode.
      }
    }
    if( force || st.nucState != prev.nucState )
    { if( changed++ == 0 ) sendDisableExtCom(ostream);
      if( isHawk252 ){
        int regval = 0x00;
        sendReg(ostream, 249,(byte)(st.nucState << 4));
      }
      if( isHawk800 || isHawk1920 ) sendReg(ostream, 244,(byte)st.nucState);
    }
    if( force || st.exposure      != prev.exposure
       )
    { if( changed++ == 0 ) sendDisableExtCom(ostream);
      if( isHawk800 || isHawk1920 || isHawk1920C ){
        long lfpga = LongX.round(st.exposure/1e3 * EXPCLK);
        sendReg(ostream, 237, (byte)(lfpga >> 32));
        sendReg(ostream, 238, (byte)(lfpga >> 24));
        sendReg(ostream, 239, (byte)(lfpga >> 16));
        sendReg(ostream, 240, (byte)(lfpga >> 8));
        sendReg(ostream, 241, (byte)(lfpga >> 0));
      }
    }
    if( force || st.procState      != prev.procState
       || st.procThreshold != prev.procThreshold
       )
    { if( changed++ == 0 ) sendDisableExtCom(ostream);
      if( isHawk800 || isHawk1920 ){
        sendReg(ostream, 253,(byte)st.procState);
        sendReg(ostream, 254,(byte)(st.procThreshold/4));
      }
    }


    if( changed > 0 ) sendEnableExtCom(ostream);
    return super.camUploadState(ostream, st, prev);
  } //------ end of camUploadState(OutputStream, CameraState, CameraState) ------//

  //-----------------------------------------------------------------------
  //       camDownloadState
  //-----------------------------------------------------------------------
  protected void     camDownloadState
                  (CameraState state)
    throws        SerialControlException
  { RaptorClass0State  st = (RaptorClass0State)state;
    byte regval, chipgainMSB, emgainLSB, emgainMSB;
    byte dbgainLSB, dbgainMSB;

    sendDisableExtCom(null);

    regval = (queryReg(0) );
    if( isHawk252 ) st.tecState     = (regval &   1) != 0 ? 1 : 0;
    st.aecState     = (regval &   2) != 0 ? 1 : 0;
    if( isHawk252 ) st.mirrorProc = ( ( regval >> 6) & 3 );
    if( isHawk252 || isHawk800 || isHawk1920 ){
      regval = (queryReg(242) );
      if( (regval & 0x40) == 0){
        st.videoMode     = 99;  // Not in trigger mode if 0
      } else {
        st.videoMode     = IntX.CC('x','s'); // In trigger mode 
      }
    }
    if( isHawk252 ){
      st.axcLevel = ((queryReg(35) & 0xFF) << 6)
                          | ((queryReg(36) & 0xFF) >> 2);
    }
    if( isHawk800 || isHawk1920 || isHawk1920C ){
      st.axcLevel = ((queryReg(35) & 0xFF) << 8)
                          | ((queryReg(36) & 0xFF) << 0);
    }
    st.autoAve  = MathX.interpolateXtoY( queryReg(45) & 0xFF,0,255,0,100);
    st.autoPeak = 100.0-st.autoAve;
    if( isHawk252 || isHawk800 || isHawk1920 ){
      st.autoRoiGain = (queryReg(49) >> 6) & 3;
      st.autoRoiLeft = (queryReg(50) & 0xFF) * st.AUTOROIMOD;
      st.autoRoiTop = (queryReg(51) & 0xFF) * st.AUTOROIMOD;
      st.autoRoiWidth = (queryReg(53) & 0xFF) * st.AUTOROIMOD;
      st.autoRoiHeight = (queryReg(54) & 0xFF) * st.AUTOROIMOD;
    }

    dbgainMSB = queryReg(198);
    dbgainLSB = queryReg(199);
    st.digitalGain = MathX.gainToDBGain(((dbgainMSB & 0xFF) << 8
                             | (dbgainLSB & 0xFF)) / 256d);
    if( isHawk252 ){
      emgainMSB = queryReg(1);
      emgainLSB = queryReg(2);
      st.emGain = (emgainMSB & 0xFF) << 8 | (emgainLSB & 0xFF);
    }
    if( isHawk800 || isHawk1920 ){
      sendReg(null, 0xe5, (byte)0x35);
      sendReg(null, 0xe6, (byte)0x14);
      st.chipGain = (queryReg(0xe7) & 0xFF)/10d;
    }
    if( isHawk1920C ){
      sendReg(null,0xe5, (byte)0x35);
      sendReg(null,0xe6, (byte)0x15);
      chipgainMSB = queryReg(0xe7);
      sendReg(null,0xe5, (byte)0x35);
      sendReg(null,0xe6, (byte)0x14);
      st.chipGain = ((chipgainMSB&1) << 8 | (queryReg(0xe7) & 0xFF));
    } 

    if( isHawk252 || isHawk800 || isHawk1920 ){
      long lfpga = 0;
      lfpga = (lfpga | ((queryReg(221) & 0xFFL)) << 24);
      lfpga = (lfpga | ((queryReg(222) & 0xFFL)) << 16);
      lfpga = (lfpga | ((queryReg(223) & 0xFFL)) << 8);
      lfpga = (lfpga | ((queryReg(224) & 0xFFL)) << 0);
      st.framePeriod  = lfpga / FPSCLK * 1e3;
      st.frameRate    = IntX.round(1e6 / st.framePeriod);
    }
    if( isHawk252 ){
      st.nucState = (( queryReg(249) >> 4) & 0xf);
    }
    if( isHawk800 || isHawk1920 ){
      st.nucState = queryReg(244);
    }
    if( isHawk252 ){
      st.tecSetpoint  = 170.0 + -25 * Math.log(
                          ((queryReg(251) & 0xFF) << 8)
                          | (queryReg(250) & 0xFF) );
    }
    if( isHawk800 || isHawk1920 || isHawk1920C ){
      long lfpga = 0;
      lfpga = lfpga | ((queryReg(237) & 0xFFL)) << 32;
      lfpga = lfpga | ((queryReg(238) & 0xFFL)) << 24;
      lfpga = lfpga | ((queryReg(239) & 0xFFL)) << 16;
      lfpga = lfpga | ((queryReg(240) & 0xFFL)) << 8;
      lfpga = lfpga | ((queryReg(241) & 0xFFL)) << 0;
      st.exposure  = lfpga / EXPCLK * 1e3;
      st.procState  = queryReg(253);
      st.procThreshold = (queryReg(254) & 0xFF)*4;
    }
    sendEnableExtCom(null);
    super.camDownloadState(st);
  }
  //-----------------------------------------------------------------------
  //       sendDisableExtCom
  //-----------------------------------------------------------------------
  private void sendDisableExtCom (OutputStream ostream) throws SerialControlException
  {
  } //----------------------------------------------------------------+
  //-----------------------------------------------------------------------
  //       sendEnableExtCom
  //-----------------------------------------------------------------------
  private void sendEnableExtCom (OutputStream ostream) throws SerialControlException
  {
  } //----------------------------------------------------------------+
  //-----------------------------------------------------------------------
  //       sendEnableEPROM
  //-----------------------------------------------------------------------
  private void sendEnableEprom (OutputStream ostream) throws SerialControlException
  {
  }  //-------------------------------------------------//
  //-----------------------------------------------------------------------
  //       sendDisableEPROM
  //-----------------------------------------------------------------------
  private void sendDisableEprom (OutputStream ostream) throws SerialControlException
  {
  }  //-------------------------------------------------//
  //-----------------------------------------------------------------------
  //       sendDisableExtComAndEPROM
  //-----------------------------------------------------------------------
  private void sendDisableExtComAndEprom (OutputStream ostream) throws SerialControlException
  {
  }  //-------------------------------------------------//

  //-----------------------------------------------------------------------
  //       query_select
  //-----------------------------------------------------------------------
  protected byte[] query_select
                  (byte[] vlds, int nVlds, int timeout, boolean chksum)
    throws SerialControlException
  { 
     stupidpause();
     return queryOwl640(vlds, nVlds, timeout, chksum);
  } //------ end of query_select(byte[], int, int, boolean) ------//
  //-----------------------------------------------------------------------
  //       send_select
  //-----------------------------------------------------------------------
  protected void     send_select
                  (OutputStream ostream, byte vlds[],
                                   int timeout, boolean appendCRC)
    throws SerialControlException
  { if( ostream == null )
     stupidpause();

   sendOwl640(ostream, vlds, timeout, appendCRC);
  } //------ end of send_select(OutputStream, byte[], int, boolean) ------//
  //-----------------------------------------------------------------------
  //       queryReg
  //-----------------------------------------------------------------------
  protected byte     queryReg
                  (int addr)
    throws SerialControlException
  { 
     stupidpause();
     return queryReg1280(addr);
  } //------ end of queryReg(int) ------//
  //-----------------------------------------------------------------------
  //       sendReg
  //-----------------------------------------------------------------------
  protected void     sendReg
                  (OutputStream ostream, int addr, byte data)
    throws SerialControlException
  { if( ostream == null )
    { stupidpause();
    }
    sendReg1280(ostream,addr, data);
  }
} //------------------------- end RaptorHawk252Control -------------------------//
