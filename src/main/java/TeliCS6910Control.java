import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

class    TeliCS6910Control             extends    CameraControlRS232
{

                                                 MuiCard                                        card;
                                                 MuiFlip                                        flp_panexp;
                                                 MuiTextInput                                   txt_vendorname,txt_modelname,txt_serialnumber,
                                                                                                  txt_cpuversion;
                                                 MuiNumInput                                    ni_selfcheck,ni_nmembanks,ni_shuttertype,ni_analoggain,
                                                                                                  ni_redgain,ni_bluegain,ni_aperture;
                                                 MuiTextInput                                   txt_maxfps,txt_maxres;
                                                 MuiListInput                                   lst_framerate,lst_resolution,lst_trigpolarity,
                                                                                                  lst_expmode,lst_shuttermode,lst_trigshut,
                                                                                                  lst_aearea,lst_aelock,lst_gamma,lst_wbmode,lst_colortemp;
                                                 MuiNumInput                                    ni_exposure,ni_expadjust;
                                                 String                                         cameraModel;

                     final   static              String                                         STX                           = "\u0002";  // STart-of-teXt
                     final   static              String                                         ETX                           = "\u0003";  // End-of-teXt
                     final   static              String                                         ACK                           = "\u0006";  // positive ACK
                     final   static              String                                         NAK                           = "\u0015";  // negative ACK


  public                                         TeliCS6910Control             (MuiInputee inputee,TeliCS6910State state,SerialControlParms defports,String cameraName,String cameraModel,SerialControl sctl,int flags)
  { super(inputee,state,cameraName,defports,14525,"",sctl);
    this.cameraModel=cameraModel;
    // set defports defaults
    {
      defports.baud         = 9600;
      defports.bits         = 8;
      defports.parity       = 'n';
      defports.stopbits     = 20;
      defports.flow         = 0;
      pck_rs232parm.setParms(defports);
    }
    // prepare fixed phrases
    MoiFrases                   fps                         = new MoiFrases(getClass());
    String                      txtInfo                     = "Identification, as reported by the camera.";
    String                      txtInfoStatus               = "Status, as reported by the camera.";
    String                      txtHelp                     = "See the Teli camera's manual for more information.";
    String                      txtAdjust                   = "Adjustment of the camera's operating mode.";
    // build interface widgets -- Card: "Info": identification and status, read-only
    this.txt_vendorname               = new MuiTextInput(this,fps,"Vendor Name",null,new RefStringVar(state.vendorname),new MoiStrTextHex(1,97),MuiStyle.intWidth,false,3);
    this.txt_modelname                = new MuiTextInput(this,fps,"Model Name",null,new RefStringVar(state.modelname),new MoiStrTextHex(1,97),MuiStyle.intWidth,false,3);
    this.txt_serialnumber             = new MuiTextInput(this,fps,"Serial Number",null,new RefStringVar(state.serialnumber),new MoiStrTextHex(1,97),MuiStyle.intWidth,false,3);
    this.txt_cpuversion               = new MuiTextInput(this,fps,"CPU Version",null,new RefStringVar(state.cpuversion),new MoiStrTextHex(1,97),MuiStyle.intWidth,false,3);
    this.txt_maxfps                   = new MuiTextInput(this,fps,"Max Frame Rate",new RefStringVar(state.maxfpstxt),MuiStyle.intWidth,false,3);
    this.txt_maxres                   = new MuiTextInput(this,fps,"Max Resolution",new RefStringVar(state.maxrestxt),MuiStyle.intWidth,false,3);
                                        txt_vendorname  .setTip(fps,txtInfo+"  "+txtHelp);
                                        txt_modelname   .setTip(fps,txtInfo+"  "+txtHelp);
                                        txt_serialnumber.setTip(fps,txtInfo+"  "+txtHelp);
                                        txt_cpuversion  .setTip(fps,txtInfo+"  "+txtHelp);
                                        txt_maxfps      .setTip(fps,txtInfo+"  "+txtHelp);
                                        txt_maxres      .setTip(fps,txtInfo+"  "+txtHelp);
    this.ni_selfcheck                 = new MuiNumInput(this,fps,"Self Check",null,new RefLongVar(state.selfcheck),null,new MoiStrLong(16,65535L,true),null,MuiStyle.intWidth,3);
                                        ni_selfcheck .setTip(fps,txtInfoStatus+"  "+txtHelp);
    this.ni_nmembanks                 = new MuiNumInput(this,fps,"# Memory Banks",null,new RefLongVar(state.nmembanks),null,new MoiStrLong(10),null,MuiStyle.intWidth,3);
                                        ni_nmembanks .setTip(fps,txtInfo+"  "+txtHelp);
    this.ni_shuttertype               = new MuiNumInput(this,fps,"Shutter Type",null,new RefLongVar(state.shuttertype),null,new MoiStrLong(10),null,MuiStyle.intWidth,3);
                                        ni_shuttertype.setTip(fps,txtInfo+"  "+txtHelp);
    // build interface widgets -- Card: "Gain", card: "White" and card: "Output"
    this.ni_analoggain                = new MuiNumInput(this,fps,"Analog Gain",null,new RefDblVar(state.analoggain),new MoiConstraintDbl(0,6),new MoiStrDbl(102,3,MuiStyle.intWidth),new MoiIncDecDbl(.1),MuiStyle.intWidth,-732889088);
                                        ni_analoggain.setUnits(fps,"dB");
                                        ni_analoggain.setTip(fps,txtAdjust+"  "+txtHelp);
    this.ni_redgain                   = new MuiNumInput(this,fps,"Red Gain",null,new RefIntVar(state.redgain),new MoiConstraintLong(0,95),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-1069481984);
                                        ni_redgain   .setTip(fps,txtAdjust+"  "+txtHelp);
    this.ni_bluegain                  = new MuiNumInput(this,fps,"Blue Gain",null,new RefIntVar(state.bluegain),new MoiConstraintLong(0,95),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-1069481984);
                                        ni_bluegain  .setTip(fps,txtAdjust+"  "+txtHelp);
    this.ni_aperture                  = new MuiNumInput(this,fps,"Edge Enhance",null,new RefIntVar(state.aperture),new MoiConstraintLong(0,7),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-1069481984);
                                        ni_aperture  .setTip(fps,txtAdjust+"  "+txtHelp);
    // build interface widgets -- Card: "Mode" and card: "ExpMode"
    this.lst_framerate                = new MuiListInput(this,new RefIntVar(state.framerate)     ,fps,"Frame Rate",MuiStyle.intWidth,true,0);
                                        lst_framerate.addItem(fps,"15 fps",    15);
                                        lst_framerate.addItem(fps,"30 fps",    30);
                                        lst_framerate.fixVar();
                                        lst_framerate   .setTip(fps,txtAdjust+"  "+txtHelp);
    this.lst_resolution               = new MuiListInput(this,new RefIntVar(state.resolution)    ,fps,"Resolution",MuiStyle.intWidth,true,0);
                                        lst_resolution.addItem(fps,"SXGA",    115);
                                        lst_resolution.addItem(fps,"VGA",     118);
                                        lst_resolution.addItem(fps,"NTSC",    110);
                                        lst_resolution.fixVar();
                                        lst_resolution  .setTip(fps,txtAdjust+"  "+txtHelp);
    this.lst_trigpolarity             = new MuiListInput(this,new RefIntVar(state.trigpolarity),fps,"Trigger Polarity",MuiStyle.intWidth,true,0);
                                        lst_trigpolarity.addItem(fps,"Positive",     112);
                                        lst_trigpolarity.addItem(fps,"Negative",     110);
                                        lst_trigpolarity.fixVar();
                                        lst_trigpolarity.setTip(fps,txtAdjust+"  "+txtHelp);
    this.lst_shuttermode              = new MuiListInput(this,new RefIntVar(state.shuttermode)   ,fps,"Shutter Mode",MuiStyle.intWidth,true,0);
                                        lst_shuttermode.addItem(fps,"Normal", 110);
                                        lst_shuttermode.addItem(fps,"RTS",    114);
                                        lst_shuttermode.fixVar();
                                        lst_shuttermode .setTip(fps,txtAdjust+"  "+txtHelp);
    this.lst_trigshut                 = new MuiListInput(this,new RefIntVar(state.trigshut)      ,fps,"Trigger Shutter",MuiStyle.intWidth,true,0);
                                        lst_trigshut.addItem(fps,"Internal FIX", 102);
                                        lst_trigshut.addItem(fps,"External Pulse",112);
                                        lst_trigshut.fixVar();
                                        lst_trigshut    .setTip(fps,txtAdjust+"  "+txtHelp);
    this.lst_expmode                  = new MuiListInput(this,new RefIntVar(state.expmode)       ,fps,"Exposure Mode",MuiStyle.intWidth,true,0);
                                        lst_expmode.addItem(fps,"Normal", 110);
                                        lst_expmode.addItem(fps,"Auto" ,  97);
                                        lst_expmode.fixVar();
                                        lst_expmode     .setTip(fps,txtAdjust+"  "+txtHelp);
    this.lst_aearea                   = new MuiListInput(this,new RefIntVar(state.aearea)        ,fps,"Auto Exp. Area",MuiStyle.intWidth,true,0);
                                        lst_aearea.addItem(fps,"Center", 0);
                                        lst_aearea.addItem(fps,"Spot",   1);
                                        lst_aearea.fixVar();
                                        lst_aearea      .setTip(fps,txtAdjust+"  "+txtHelp);
    this.lst_aelock                   = new MuiListInput(this,new RefIntVar(state.aelock)        ,fps,"Auto Exp. Lock",MuiStyle.intWidth,true,0);
                                        lst_aelock.addItem(fps,"Off", 0);
                                        lst_aelock.addItem(fps,"On",  1);
                                        lst_aelock.fixVar();
                                        lst_aelock      .setTip(fps,txtAdjust+"  "+txtHelp);
    // build interface widgets  -- Card: "Output"
    this.lst_gamma                    = new MuiListInput(this,new RefIntVar(state.gamma)             ,fps,"Gamma",MuiStyle.intWidth,true,0);
                                        lst_gamma.addItem(fps,"0.45",0);
                                        lst_gamma.addItem(fps,"0.65",1);
                                        lst_gamma.addItem(fps,"1.00",2);
                                        lst_gamma.fixVar();
                                        lst_gamma       .setTip(fps,txtAdjust+"  "+txtHelp);
    // build interface widgets -- Card: "White" (and the status update button of card "Info")
    this.lst_wbmode                   = new MuiListInput(this,new RefIntVar(state.wbmode)              ,fps,"W.B. Mode",MuiStyle.intWidth,true,0);
                                        lst_wbmode.addItem(fps,"Manual",         'm');
                                        lst_wbmode.addItem(fps,"Auto Continuous",'a');
                                        lst_wbmode.addItem(fps,"Auto Button",    'b');
                                        lst_wbmode.fixVar();
                                        lst_wbmode      .setTip(fps,txtAdjust+"  "+txtHelp);
    this.btn_camUpdateID              = new MuiButton(this,fps,"Update Status",MuiStyle.intWidth,64);btn_camUpdateID.setTip(fps,txtInfoStatus+"  "+txtHelp);
    this.lst_colortemp                = new MuiListInput(this,new RefIntVar(state.colortemp)           ,fps,"Color Temp.",MuiStyle.intWidth,true,0);
                                        lst_colortemp.addItem(fps,"3000",     30);
                                        lst_colortemp.addItem(fps,"3700",     37);
                                        lst_colortemp.addItem(fps,"4000",     40);
                                        lst_colortemp.addItem(fps,"4500",     45);
                                        lst_colortemp.addItem(fps,"5500",     55);
                                        lst_colortemp.addItem(fps,"6500",     65);
                                        lst_colortemp.addItem(fps,"R/B Gain",255);
                                        lst_colortemp.fixVar();
                                        lst_colortemp   .setTip(fps,txtAdjust+"  "+txtHelp);
    this.btn_camCommand[0]            = new CameraControlPanel.CamCommandButton(0,this,fps,"White Balance",MuiStyle.intWidth,72);
                                        btn_camCommand[0].setTip(fps,txtAdjust+"  "+txtHelp);
    // build interface widgets -- exposure side pane
    this.ni_exposure                  = new MuiNumInput(this,fps,"Exposure",null,new RefDblVar(state.exposure),new MoiConstraintDblTime(1/15d,4000,'i',2048),new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2),new MoiIncDecDbl(1),MuiStyle.intWidth,-732889088);
                                        ni_exposure .setTip(fps,txtAdjust+"  "+txtHelp);
    this.ni_expadjust                 = new MuiNumInput(this,fps,"Auto Exp. Adjust",null,new RefDblVar(state.expadjust),new MoiConstraintDbl(-2,1),new MoiStrDbl(102,2,MuiStyle.intWidth),new MoiIncDecDbl(1),MuiStyle.intWidth,-732889088);
                                        ni_expadjust  .setUnits(fps,"EV");
                                        ni_expadjust  .setTip(fps,txtAdjust+"  "+txtHelp);
    // build interface widgets -- EEPROM card buttons
                                    btn_loadEeprom[0] = new CameraControlPanel.CamLoadEepromButton(0,this,fps,"Load User Config 1",0,64);
                                    btn_loadEeprom[1] = new CameraControlPanel.CamLoadEepromButton(1,this,fps,"Load User Config 2",0,64);
                                    btn_loadEeprom[2] = new CameraControlPanel.CamLoadEepromButton(2,this,fps,"Load User Config 3",0,64);
                                    btn_loadEeprom[3] = new CameraControlPanel.CamLoadEepromButton(3,this,fps,"Load User Config 4",0,64);
                                    btn_saveEeprom[0] = new CameraControlPanel.CamSaveEepromButton(0,this,fps,"Save User Config 1",0,64);
                                    btn_saveEeprom[1] = new CameraControlPanel.CamSaveEepromButton(1,this,fps,"Save User Config 2",0,64);
                                    btn_saveEeprom[2] = new CameraControlPanel.CamSaveEepromButton(2,this,fps,"Save User Config 3",0,64);
                                    btn_saveEeprom[3] = new CameraControlPanel.CamSaveEepromButton(3,this,fps,"Save User Config 4",0,64);
                                    btn_loadEeprom[0].setTip(fps,txtAdjust+"  "+txtHelp);
                                    btn_loadEeprom[1].setTip(fps,txtAdjust+"  "+txtHelp);
                                    btn_loadEeprom[2].setTip(fps,txtAdjust+"  "+txtHelp);
                                    btn_loadEeprom[3].setTip(fps,txtAdjust+"  "+txtHelp);
                                    btn_saveEeprom[0].setTip(fps,txtAdjust+"  "+txtHelp);
                                    btn_saveEeprom[1].setTip(fps,txtAdjust+"  "+txtHelp);
                                    btn_saveEeprom[2].setTip(fps,txtAdjust+"  "+txtHelp);
                                    btn_saveEeprom[3].setTip(fps,txtAdjust+"  "+txtHelp);
    this.on_saveEepromEnable          = new  MuiOnInput(this,new RefIntVar(0),-1,+1,fps,"Unlock Saves",true,true,48);
                                        on_saveEepromEnable.setTip(fps,"A write-protect for the Save User Mode buttons, preventing unintentional modification of previously saved settings.");
    // read the initial widget values into the state
    getMuiInput(state,null);
    // build panels
    MuiPanel                    pan;
                                pan = new   MuiPanel(new GridBagLayout());
                                AwtX         .gridBagAdd(pan,0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
                                AwtX         .gridBagAdd(pan,0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode);
                                AwtX         .gridBagAdd(pan,0,-1,1,1,GridBagConstraints.EAST,lst_logging,MuiStyle.getScaledVerticalInsets(50));
                                AwtX         .gridBagAdd(pan,0,-1,1,1,GridBagConstraints.EAST,btn_exportCommands,MuiStyle.getScaledVerticalInsets(25));
    MuiPanel                    pan_panGain;
                                pan_panGain = new   MuiPanel(new GridBagLayout());
                                AwtX         .gridBagAdd(pan_panGain,0,-1,2,1,GridBagConstraints.EAST,ni_analoggain);
                                AwtX         .gridBagAdd(pan_panGain,0,-1,2,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_analoggain.getScrollPot(),new Insets(0,0,0,0));
    MuiPanel                    pan_panMode;
                                pan_panMode = new   MuiPanel(new GridBagLayout());
                                AwtX         .gridBagAdd(pan_panMode,0,-1,2,1,GridBagConstraints.EAST,lst_trigpolarity);
                                AwtX         .gridBagAdd(pan_panMode,0,-1,2,1,GridBagConstraints.EAST,lst_shuttermode);
                                AwtX         .gridBagAdd(pan_panMode,0,-1,2,1,GridBagConstraints.EAST,lst_trigshut);
                                AwtX         .gridBagAdd(pan_panMode,0,-1,2,1,GridBagConstraints.EAST,lst_framerate);
                                AwtX         .gridBagAdd(pan_panMode,0,-1,2,1,GridBagConstraints.EAST,lst_resolution);
    MuiPanel                    pan_panExpMode;
                                pan_panExpMode = new MuiPanel(new GridBagLayout());
                                AwtX         .gridBagAdd(pan_panExpMode,0,-1,2,1,GridBagConstraints.EAST,lst_expmode);
                                AwtX         .gridBagAdd(pan_panExpMode,0,-1,2,1,GridBagConstraints.EAST,lst_aearea);
                                AwtX         .gridBagAdd(pan_panExpMode,0,-1,2,1,GridBagConstraints.EAST,lst_aelock);
                                AwtX         .gridBagAdd(pan_panExpMode,0,-1,2,1,GridBagConstraints.EAST,ni_expadjust);
    MuiPanel                    pan_panOutput;
                                pan_panOutput = new MuiPanel(new GridBagLayout());
                                AwtX         .gridBagAdd(pan_panOutput,0,-1,2,1,GridBagConstraints.EAST,lst_gamma);
                                AwtX         .gridBagAdd(pan_panOutput,0,-1,2,1,GridBagConstraints.EAST,ni_aperture);
    MuiPanel                    pan_panWhite;
                                pan_panWhite = new MuiPanel(new GridBagLayout());
                                AwtX         .gridBagAdd(pan_panWhite,0,-1,2,1,GridBagConstraints.EAST,lst_wbmode);
                                AwtX         .gridBagAdd(pan_panWhite,0,-1,2,1,GridBagConstraints.EAST,lst_colortemp);
                                AwtX         .gridBagAdd(pan_panWhite,0,-1,2,1,GridBagConstraints.EAST,ni_redgain);
                                AwtX         .gridBagAdd(pan_panWhite,0,-1,2,1,GridBagConstraints.EAST,ni_bluegain);
                                AwtX         .gridBagAdd(pan_panWhite,0,-1,2,1,GridBagConstraints.EAST,btn_camCommand[0],MuiStyle.getScaledVerticalInsets(50));
    MuiPanel                    pan_panExp;
                                pan_panExp = new   MuiPanel(new GridBagLayout());
                                AwtX         .gridBagAdd(pan_panExp,0,-1,2,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_exposure,new Insets(0,0,0,0));
                                AwtX         .gridBagAdd(pan_panExp,0,-1,2,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_exposure.getScrollPot(),new Insets(0,0,0,0));
    MuiPanel                    pan_panInfo;
                                pan_panInfo = new   MuiPanel(new GridBagLayout());
                                AwtX         .gridBagAdd(pan_panInfo,0,-1,1,1,GridBagConstraints.EAST,txt_vendorname);
                                AwtX         .gridBagAdd(pan_panInfo,0,-1,1,1,GridBagConstraints.EAST,txt_modelname);
                                AwtX         .gridBagAdd(pan_panInfo,0,-1,1,1,GridBagConstraints.EAST,txt_serialnumber);
                                AwtX         .gridBagAdd(pan_panInfo,0,-1,1,1,GridBagConstraints.EAST,txt_cpuversion);
                                AwtX         .gridBagAdd(pan_panInfo,0,-1,1,1,GridBagConstraints.EAST,ni_selfcheck);
                                AwtX         .gridBagAdd(pan_panInfo,0,-1,1,1,GridBagConstraints.EAST,ni_nmembanks);
                                AwtX         .gridBagAdd(pan_panInfo,0,-1,1,1,GridBagConstraints.EAST,ni_shuttertype);
                                AwtX         .gridBagAdd(pan_panInfo,0,-1,1,1,GridBagConstraints.EAST,txt_maxres);
                                AwtX         .gridBagAdd(pan_panInfo,0,-1,1,1,GridBagConstraints.EAST,txt_maxfps);
                                AwtX         .gridBagAdd(pan_panInfo,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camUpdateID,MuiStyle.getScaledVerticalInsets());
    MuiPanel                    pan_panState;
                                pan_panState = new   MuiPanel(new GridBagLayout());
                                if (btn_load                != null) AwtX         .gridBagAdd(pan_panState,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_load);
                                if (btn_save                != null) AwtX         .gridBagAdd(pan_panState,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_save);
    MuiPanel                    pan_panEeprom;
                                pan_panEeprom = new   MuiPanel(new GridBagLayout());
                                AwtX         .gridBagAdd(pan_panEeprom,2,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,btn_loadEeprom[0]);
                                AwtX         .gridBagAdd(pan_panEeprom,2,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,btn_loadEeprom[1]);
                                AwtX         .gridBagAdd(pan_panEeprom,2,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,btn_loadEeprom[2]);
                                AwtX         .gridBagAdd(pan_panEeprom,2,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,btn_loadEeprom[3]);
                                AwtX         .gridBagAdd(pan_panEeprom,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,btn_saveEeprom[0]);
                                AwtX         .gridBagAdd(pan_panEeprom,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,btn_saveEeprom[1]);
                                AwtX         .gridBagAdd(pan_panEeprom,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,btn_saveEeprom[2]);
                                AwtX         .gridBagAdd(pan_panEeprom,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,btn_saveEeprom[3]);
                                AwtX         .gridBagAdd(pan_panEeprom,0,-1,4,1,GridBagConstraints.WEST,GridBagConstraints.NONE,on_saveEepromEnable);
    // build card panes, control focus pane by listening to card
    this.card                         = new MuiCard(this,589824);
                                card.addCard(fps,"Port","CamPort",pan,"Communication");
                                card.addCard(fps,"Gain","CamGain",pan_panGain,"Gain");
                                card.addCard(fps,"Mode","CamMode",pan_panMode,"Timing & Mode");
                                card.addCard(fps,"ExpMode","CamExpMode",pan_panExpMode,"Exposure Mode");
                                card.addCard(fps,"White","CamWhite",pan_panWhite,"White Balance");
                                card.addCard(fps,"Output","CamOutput",pan_panOutput,"Output");
                                card.addCard(fps,"Info","CamInfo",new MuiScrollPanel(pan_panInfo,0,3),"Information");
                                card.addCard(fps,"EEPROM","CamEEPROM",pan_panEeprom,"EEPROM");
                                card.addCard(fps,"Misc","CamMisc",pan_panState,"Miscellaneous");
    // build flip pane: empty while on the port card, exposure otherwise
    this.flp_panexp                   = new   MuiFlip();
                                flp_panexp.addFlip(false,new MuiPanel());
                                flp_panexp.addFlip(true,new MuiBox1(fps,"Exposure & Rate",pan_panExp,3407872,.5));
    // add panels to window
                                swingSetLayout(new BorderLayout());
                                swingAdd("North",card);
                                swingAdd("Center",flp_panexp);
                                swingAdd("South",new MuiBox1(pan_status,3407872));
    if ((flags&NOSHOWANDTELL)                   == 0) showAndTell();
  }

  public   void                                  showAndTell                   ()
  { // open controlled state
                                setMuiDisable(state);
                                rs232open(true);
    // focus the appropriate pane: when GUI shows ...
    try
    {                           if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
                                {
                                  card.setCard("Gain");
                                  flp_panexp.setFlip(true);
                                }
    }
    catch (IllegalArgumentException neverThrown) {}
  }

  @Override protected    void                    harvestCameraSettings         (RefString refs,Object[] vars)
  { Component[]               the_comps                   = {on_saveEepromEnable};
                                snapSettings(refs,vars,flp_panexp,the_comps);
    // walk the cards until the card index runs out
    try
    {                           for (int i=1;true;i++)
                                  snapSettings(refs,vars,card.getCardComponent(i),the_comps);
    }
    catch (IllegalArgumentException done) {}
  }

  @Override protected    void                    setMuiDisable                 (CameraState state)
  { TeliCS6910State      s                        = (TeliCS6910State)state;
    boolean                     isOpen                        = isChannelOpenOrOffline();
    boolean                     isOpenConnected               = isChannelOpen();
                                txt_vendorname                .setActive(false,isOpen?3:0);
                                txt_modelname                 .setActive(false,isOpen?3:0);
                                txt_serialnumber              .setActive(false,isOpen?3:0);
                                txt_cpuversion                .setActive(false,isOpen?3:0);
                                ni_selfcheck                  .setActive(false,isOpen?3:0);
                                ni_nmembanks                  .setActive(false,isOpen?3:0);
                                ni_shuttertype                .setActive(false,isOpen?3:0);
                                txt_maxfps                    .setActive(false,isOpen?3:0);
                                txt_maxres                    .setActive(false,isOpen?3:0);
                                ni_analoggain                 .setActive(isOpen,0);
                                ni_aperture                   .setActive(isOpen,0);
                                lst_framerate                 .setActive(isOpen,0);
                                lst_resolution                .setActive(isOpen,0);
                                lst_trigpolarity              .setActive(isOpen,0);
                                lst_shuttermode               .setActive(isOpen,0);
                                lst_expmode                   .setActive(isOpen,0);
                                lst_aearea                    .setActive(isOpen&&s.expmode==97,0);
                                lst_aelock                    .setActive(isOpen&&s.expmode==97,0);
                                lst_trigshut                  .setActive(isOpen,0);
                                lst_gamma                     .setActive(isOpen,0);
                                lst_wbmode                    .setActive(isOpen,0);
                                lst_colortemp                 .setActive(isOpen&&s.wbmode==109,0);
                                ni_redgain                    .setActive(isOpen&&s.wbmode==109&&s.colortemp==255,0);
                                ni_bluegain                   .setActive(isOpen&&s.wbmode==109&&s.colortemp==255,0);
                                btn_camCommand[0]             .setActive(isOpen&&s.wbmode==98,0);
                                ni_exposure                   .setActive(isOpen&&s.expmode==110,0);
                                ni_expadjust                  .setActive(isOpen&&s.expmode==97,0);
    try
    {                           flp_panexp                      .setFlip(!card.getCurrentCardName().equals("Port"));
    }
    catch (IllegalArgumentException neverThrown) {}
          super                 .setMuiDisable(s);
  }

  @Override protected    int                     camCommand                    (OutputStream os,CameraState state,int com)  throws  SerialControlException
  { 
    switch (com)
    {
    default:                    send                    (os,0x77,1);  return   100;
    }
  }

  @Override protected    int                     camEeprom                      (OutputStream os,CameraState state,int action,int bank) throws  SerialControlException
  { TeliCS6910State      s                        = (TeliCS6910State)state;
    if    (action        == 'l')                          send                    (os,0x52,bank);
    if    (action        == 's')                        { send                    (os,0x51,bank);
                                                          send                    (os,0x60,1);
                                                        }
          super                 .camEeprom             (os,s,action,bank);
    return 0;
  }

  @Override protected    void                    setStateConstraints           (Object source,CameraState state)
  { TeliCS6910State      s                        = (TeliCS6910State)state;

    for (int           r                            = 0;r<2;r++)
    { // 15 fps only at SXGA
      if    (s.resolution != 115&& s.framerate == 15)
      { if  (source       ==                      lst_framerate       )
                                                          s.resolution                 = 115;
        else                                              s.framerate                 = 30;
      }
      // RTS shutter and external pulse exclude auto exposure; external pulse needs manual white balance
      if    (s.expmode         == 97 && s.shuttermode == 114)
      { if  (source       ==                      lst_shuttermode     )
                                                          s.expmode                    = 110;
        else                                              s.shuttermode               = 110;
      }
      if    (s.trigshut        == 112 && s.expmode    == 97)
      { if  (source       ==                      lst_trigshut        )
                                                          s.expmode                    = 110;
        else                                              s.trigshut                  = 102;
      }
      if    (s.trigshut        == 112 && s.wbmode     != 109)
      { if  (source       ==                      lst_trigshut        )
                                                          s.wbmode                     = 109;
        else                                              s.trigshut                  = 102;
      }
    }
          super                 .setStateConstraints(source,s);
  }

  @Override protected    void                    setMuiConstraints             (Object source,CameraState state)
  { TeliCS6910State      s                        = (TeliCS6910State)state;

          super                 .setMuiConstraints(source,state);
  }

  @Override protected    void                    getMuiInput                   (CameraState state,Object source)
  { TeliCS6910State      s                        = (TeliCS6910State)state;

    s.analoggain               = ((RefDbl)ni_analoggain       .getTheVar()).get();
    s.redgain                  = ((RefInt)ni_redgain          .getTheVar()).get();
    s.bluegain                 = ((RefInt)ni_bluegain         .getTheVar()).get();
    s.aperture                 = ((RefInt)ni_aperture         .getTheVar()).get();
    s.exposure                 = ((RefDbl)ni_exposure         .getTheVar()).get();
    s.expadjust                = ((RefDbl)ni_expadjust        .getTheVar()).get();
    s.framerate                =         lst_framerate        .getTheVar() .get();
    s.resolution               =         lst_resolution       .getTheVar() .get();
    s.trigpolarity             =         lst_trigpolarity     .getTheVar() .get();
    s.shuttermode              =         lst_shuttermode      .getTheVar() .get();
    s.expmode                  =         lst_expmode          .getTheVar() .get();
    s.trigshut                 =         lst_trigshut         .getTheVar() .get();
    s.aearea                   =         lst_aearea           .getTheVar() .get();
    s.aelock                   =         lst_aelock           .getTheVar() .get();
    s.gamma                    =         lst_gamma            .getTheVar() .get();
    s.wbmode                   =         lst_wbmode           .getTheVar() .get();
    s.colortemp                =         lst_colortemp        .getTheVar() .get();
          super                 .getMuiInput           (state,source);
  }

  @Override protected    void                    setMuiInput                   (CameraState state)
  { TeliCS6910State      s                        = (TeliCS6910State)state;

                                txt_vendorname  .updateVar(s.vendorname);
                                txt_modelname   .updateVar(s.modelname);
                                txt_serialnumber.updateVar(s.serialnumber);
                                txt_cpuversion  .updateVar(s.cpuversion);
                                ni_selfcheck    .updateVar(s.selfcheck);
                                ni_nmembanks    .updateVar(s.nmembanks);
                                ni_shuttertype  .updateVar(s.shuttertype);
                                txt_maxfps      .updateVar(s.maxfpstxt);
                                txt_maxres      .updateVar(s.maxrestxt);
                                ni_analoggain   .updateVar(s.analoggain);
                                ni_redgain      .updateVar(s.redgain);
                                ni_bluegain     .updateVar(s.bluegain);
                                ni_aperture     .updateVar(s.aperture);
                                lst_framerate   .updateVar(s.framerate);
                                lst_resolution  .updateVar(s.resolution);
                                lst_trigpolarity.updateVar(s.trigpolarity);
                                lst_shuttermode .updateVar(s.shuttermode);
                                lst_expmode     .updateVar(s.expmode);
                                lst_aearea      .updateVar(s.aearea);
                                lst_aelock      .updateVar(s.aelock);
                                lst_trigshut    .updateVar(s.trigshut);
                                lst_gamma       .updateVar(s.gamma);
                                lst_wbmode      .updateVar(s.wbmode);
                                lst_colortemp   .updateVar(s.colortemp);
                                ni_exposure     .updateVar(s.exposure);
                                ni_expadjust    .updateVar(s.expadjust);
          super                 .setMuiInput(s);
  }

  @Override protected    void                    camReset                      (boolean hard) throws SerialControlException
  {       super                 .camReset(hard);
  }

  @Override protected    int                     camUploadState                (OutputStream os,CameraState state,CameraState pstate) throws  SerialControlException
  { TeliCS6910State      s                        = (TeliCS6910State)state
                                                  ,p                        = (TeliCS6910State)pstate;
    boolean                     dirty                                         =  false;
    if (p == null || s.analoggain    !=                      p.analoggain    )
    {     int                   tmp                      = IntX.round(MathX.interpolateYtoX(s.analoggain,0,191,0,6))
                                                        ;send                    (os,0x70,tmp&255);
                                  send                    (os,0x71,tmp>>8);
          dirty                                             = true;
    }
    if (p == null || s.framerate     !=                      p.framerate     )
    {                           switch (s.framerate)
                                { case -1:                break;
                                  case 15:                send                    (os,0x64,3);break;
                                  case 30:                send                    (os,0x64,4);break;
                                  case 60:                send                    (os,0x64,6);break;
                                }
          dirty                                             = true;
    }
    if (p == null || s.resolution    !=                      p.resolution    )
    {                           switch (s.resolution)
                                { case -1:  break;
                                  case 110: send                    (os,0x63,128);break;
                                  case 115: send                    (os,0x63,7);break;
                                  case 118: send                    (os,0x63,4);break;
                                }
          dirty                                             = true;
    }
    if (p == null || s.trigpolarity  !=                      p.trigpolarity  )
    {                           send                    (os,0x67,s.trigpolarity==112?1:0);
          dirty                                             = true;
    }
    if (p == null || s.shuttermode   !=                      p.shuttermode   )
    {                           send                    (os,0x66,s.shuttermode==114?1:0);
          dirty                                             = true;
    }
    if (p == null || s.aperture      !=                      p.aperture      )
    {                           send                    (os,0x7C,s.aperture);
          dirty                                             = true;
    }
    if (p == null || s.trigshut      !=                      p.trigshut      )
    {                           send                    (os,0x68,s.trigshut==112?1:0);
          dirty                                             = true;
    }
    if (p == null || s.expmode       !=                      p.expmode       )
    {                           send                    (os,0x69,s.expmode==97?1:0);
          dirty                                             = true;
    }
    if (p == null || s.aelock        !=                      p.aelock        )
    {                           send                    (os,0x6B,s.aelock);
          dirty                                             = true;
    }
    if (p == null || s.aearea        !=                      p.aearea        )
    {                           send                    (os,0x6A,s.aearea);
          dirty                                             = true;
    }
    if (p == null || s.gamma         !=                      p.gamma         )
    {                           send                    (os,0x7D,s.gamma);
          dirty                                             = true;
    }
    if (p == null || s.redgain        != p.redgain || s.bluegain !=p.bluegain)
    {                           send                    (os,0x78,s.redgain&255);
                                send                    (os,0x79,s.redgain>>8);
                                send                    (os,0x7A,s.bluegain&255);
                                send                    (os,0x7B,s.bluegain>>8);
          dirty                                             = true;
    }
    if (p == null || s.wbmode        !=                      p.wbmode        )
    {                           send                    (os,0x74,s.wbmode=='m'?0:s.wbmode=='a'?1:2);
          dirty                                             = true;
    }
    if (p == null || s.colortemp     !=                      p.colortemp     )
    {                           send                    (os,0x75,s.colortemp);
          dirty                                             = true;
    }
    if (p == null || s.exposure      !=                      p.exposure      )
    { // exposure as numer/denom seconds, closest fraction with numer 1..8 and denom 1..15000
          int                   numer                    = 0
                               ,denom                    = 0
                               ;double               err                      = 9.9e100;
                                  for (int tmpNumer=1;tmpNumer<=8;tmpNumer++)
                                { int                   tmpDenom                 = IntX.round(tmpNumer/ (s.exposure/1000));
                                  if  (tmpDenom         <                    1||tmpDenom         >                15000)
                                                          continue;
                                  double                err1                     = tmpNumer/(double)tmpDenom
                                        ;if (Math.abs(s.exposure/1000-err1)<err)
                                                        {       err                      = Math.abs(s.exposure/1000-err1);
                                                                numer                    = tmpNumer;
                                                                denom                    = tmpDenom;
                                                        }
                                }
                                  send                    (os,0x6F,numer);
                                  send                    (os,0x6D,denom    &255);
                                  send                    (os,0x6E,denom>>8);
          dirty                                             = true;
    }
    if (p == null || s.expadjust     !=                      p.expadjust     )
    {                           send                    (os,0x6C,IntX.round(MathX.interpolateYtoX(s.expadjust,0,9,-2,1)));
          dirty                                             = true;
    }
                                if (dirty)
                                  send                    (os,0x60,1);
    return super                                          .camUploadState       (os,s,p);
  }

  void                                 send                          (OutputStream os,int com,int val)  throws  SerialControlException
  { // os is a file-stream to save out hex-ascii coded commands
    try
    {                           send1                         (os,com,val);
    }
    catch (SerialControlException x)
    { // NAK errors are only logged; worse errors propagate
      if    (x.code                           <= -15)          throw x;
      else                                                      MuiSystem.theErrorLog.post(this,x);
    }
  }

  protected            void                    send1                         (OutputStream os,int com,int val)  throws  SerialControlException
  { String                      mesg                     = STX+toHex(com,2)+toHex(val,2)+ETX;
    // write mesg to the stream
    if (os                     != null)
    { // teli commands are human readable
      try
      {                         os.write                (StringX.getLowBytes(mesg));
                                return;
      }
      catch (IOException x)
      {
        throw new SerialControlException(-22,errorMessage(SerialControlException.mesgIO,x.getMessage()));
      }
    }
    // drain anything pending, then send mesg over rs232
                                rs232.rcvPollAndQueue();
                                rs232.rcvQueueRemoveAllElements();
                                rs232.xmt(StringX.getLowBytes(mesg));
                                logXmt(mesg);
      long                        ms_end                                        = System.currentTimeMillis()+ state.timeout;
      // wait for the ACK or NAK until timeout
    while(ms_end                                >    System.currentTimeMillis())
    {                 final byte                etx                      = StringX.getLowBytes(ETX)[0];
                                rs232.rcvPollAndQueue();
                                rs232.rcvMergeElements();
      if                       (rs232.rcvHasByte(etx))    break;
      rs232          .sleep(System.currentTimeMillis()-(ms_end- state.timeout)<100?5:25);
      if (pan_status != null)   pan_status.tickle();
    }
    // look for one whole mesg
    rs232                 .rcvMergeElements();
    if (rs232                  .rcvQueueSize()              == 0)
    {       String                      error                    ;byte[]                     reason                   ;
            error                                             = SerialControlException.mesgNoResponse;
            reason                                            = StringX.getLowBytes(mesg);
      throw new SerialControlException(-20,errorMessage(error,reason));
    }
    // take the reply: ACK returns, NAK falls through
    {           byte[]                buf                  = rs232.rcvQueueElementAt(0);
                                logRcv(buf);
                                rs232.rcvQueueRemoveElementAt(0);
      // bad mesg?
      if (buf.length               != 3                              ||
          buf[0]                    != StringX.getLowBytes(STX)[0]   ||
                                  buf[2]                    != StringX.getLowBytes(ETX)[0]   ||
          (buf[1]                  != StringX.getLowBytes(ACK)[0] &&
           buf[1]                  != StringX.getLowBytes(NAK)[0]))
      {         String                      error                    ;byte[]                     reason                   ;
                error                                         = SerialControlException.mesgBadResponse;
                reason                                        = StringX.getLowBytes(mesg);
        throw new SerialControlException(-15,errorMessage(error,reason,buf));
      }
      // ack/nak?
      if (buf[1]                  == StringX.getLowBytes(ACK)[0])
                                return;
    }
    // NAK: fetch the camera status for the error message
    {           int                   stat                     =-1
                              ,estat                   =-1;
                                try
                                { stat                                          = query(0x41)&255;
                                  estat                                         = query(0xB8)&255;
                                }
                                catch (SerialControlException x) {}
      String                      error                    = SerialControlException.mesgNackError
                               ,reason                   = ""
                               ;if (stat                     >-1)                  reason                 += "Status="+toHex(stat,2);
                                if (estat                    >-1)                  reason                 += " ExpStatus="+toHex(estat,2);
      throw new SerialControlException(-6,errorMessage(error,mesg,reason));
    }
  }

  @Override protected    boolean                 camUploadDataStream           (byte[] mesg)  throws  SerialControlException
  { // each command is 6 bytes: STX, two hex digits of command, two hex digits of value, ETX
                                  for (int                                I=0;I<=mesg.length-6;I+=6)
                                  send                    (null,(Character.digit((char)mesg[I+1],16)<<4)+Character.digit((char)mesg[I+2],16)
                                                               ,(Character.digit((char)mesg[I+3],16)<<4)+Character.digit((char)mesg[I+4],16));
    return  true;
  }

  @Override protected    void                    camDownloadID                 (CameraState state) throws  SerialControlException
  { TeliCS6910State      s                        = (TeliCS6910State)state;
                                s.vendorname               = "";
                                s.modelname                = "";
                                s.serialnumber             = "";
                                s.cpuversion               = "";
                                s.selfcheck                = 0;
                                s.nmembanks                = 0;
                                s.shuttertype              = 0;
                                s.maxres                   = 0;
                                s.maxfps                   = 0;
                                s.maxfpstxt                = "";
                                s.maxrestxt                = "";
                                s.vendorname               = queryString(0,4);
                                s.modelname                = queryString(16,16);
                                s.serialnumber             = queryString(32,16);
                                s.cpuversion               = queryString(48,16);
                                s.selfcheck                = query(0x40);
                                s.nmembanks                = query(0x50);
                                s.shuttertype              = query(0x65);
                                s.maxres                   = query(0x61);
                                s.maxfps                   = query(0x62);
    {     String                txt                      = "";
                                txt                                             = "";
          switch    (s.maxfps)
          {
          case          3:      txt                                             = "15 fps";break;
          case          4:      txt                                             = "30 fps";break;
          case          6:      txt                                             = "60 fps";break;
          default:              txt                                             = "Value: "+Integer.toString(s.maxfps);break;
          }
                                s.maxfpstxt                =txt;
    }
    {     String                txt                      = "";
                                txt                                             = "";
          switch    (s.maxres)
          {
          case        4:        txt                                             = "VGA";break;
          case        7:        txt                                             = "SXGA";break;
          case      128:        txt                                             = "NTSC";break;
          default:              txt                                             = "Value: "+Integer.toString(s.maxres);break;
          }
                                s.maxrestxt                =txt;
    }
         super                  .camDownloadID(s);
  }

  @Override protected    void                    camDownloadState              (CameraState state) throws  SerialControlException
  { TeliCS6910State      s                        = (TeliCS6910State)state;
                                s.analoggain               = MathX.interpolateXtoY(query(0x70)|(query(0x71)<<8),0,191,0,6);
                                s.redgain                  = query(0x78)|(query(0x79)<<8);
                                s.bluegain                 = query(0x7A)|(query(0x7B)<<8);
          switch      (query(0x64))
          {
          case                   0x03: s.framerate                            = 15;break;
          case                   0x04: s.framerate                            = 30;break;
          case                   0x06: s.framerate                            = 60;break;
          default:              break;
          }
          switch      (query(0x63))
          {
          case            0x04: s.resolution                           = 118;break;
          case            0x07: s.resolution                           = 115;break;
          case            0x80: s.resolution                           = 110;break;
          default:              break;
          }
                                s.trigpolarity             = (query(0x67)&1)!=0?112:110;
                                s.shuttermode              = (query(0x66)&1)!=0?114:110;
                                s.aperture                 = query(0x7C)&7;
                                s.trigshut                 = (query(0x68)&1)!=0?112:102;
                                s.expmode                  = (query(0x69)&1)!=0?97:110;
                                s.aearea                   = query(0x6A)&1;
                                s.aelock                   = query(0x6B)&1;
                                s.gamma                    = query(0x7D);
          switch      (query(0x74))
          {
          case                      0:  s.wbmode                             = 109;break;
          case                      1:  s.wbmode                             = 97;break;
          case                      2:  s.wbmode                             = 98;break;
          default:              break;
                                }
                                s.colortemp                = query(0x75);
    {     int                   numer                    = query(0x6F)
                               ,denom                    = query(0x6D)
                                        |(query(0x6E)<<8)
                                ;       s.exposure                               = 1000.0*numer/denom;
    }
                                s.expadjust                = MathX.interpolateXtoY(query(0x6C),0,9,-2,1);
         super                  .camDownloadState(s);
  }

  protected            String                  queryString                   (int addr,int len) throws  SerialControlException
  { StringBuilder       sb                                                      =new StringBuilder();
    {   byte                    buf[]                                         =new byte[len];            
        for(int                               i=0;i<len;i++)
        {           buf[i]                                  = (byte)query(addr+i);
          if ((buf[i]&0xFF)      == 0xFE) buf[i]                                 = ' ';
        }
                                sb.append(new String(buf));
    }
    return sb.toString();
  }

  protected            int                     query                         (int addr) throws  SerialControlException
  { String                      mesg                                          =STX+toHex(addr,2)+"RQ"+ETX;
    String                      error                    ,reason                   ;
                                rs232.rcvPollAndQueue();
                                rs232.rcvQueueRemoveAllElements();
                                rs232.xmt(StringX.getLowBytes(mesg));
                                logXmt(mesg);
    long                        ms_end                                        = System.currentTimeMillis()+ state.timeout;
    while (ms_end                                   >    System.currentTimeMillis())
    {                        final byte                etx                      = StringX.getLowBytes(ETX)[0];
                                rs232.rcvPollAndQueue();
                                rs232.rcvMergeElements();
      if                       (rs232.rcvHasByte(etx))  break;
                                rs232.sleep(System.currentTimeMillis()-(ms_end- state.timeout)<100?10:25);
                                if (pan_status                !=null             )pan_status.tickle();
    }
                                rs232.rcvMergeElements();
    if                          (rs232.rcvQueueSize()        == 0)
    {           error                                         = SerialControlException.mesgNoResponse;
      throw new SerialControlException(-20,errorMessage(error,StringX.getLowBytes(mesg)));
    }
    {           byte[]                buf                      = rs232.rcvQueueElementAt(0);
                                logRcv(buf);
                                rs232.rcvQueueRemoveElementAt(0);
      if (buf.length               == 3&&
          buf[0]                    == StringX.getLowBytes(STX)[0]    &&
                                  buf[2]              == StringX.getLowBytes(ETX)[0]    &&
                                  buf[1]              == StringX.getLowBytes(NAK)[0])
      {         int                   stat                     =-1
                                ,estat                   =-1;
                                  try
                                  { // status queries themselves must not recurse
                                    if (addr != 0x41&&addr != 0xB8)
                                    { stat                                      = query(0x41)&255;
                                      estat                                     = query(0xB8)&255;
                                    }
                                  }
                                  catch (SerialControlException x) {}
          error                                   = SerialControlException.mesgNackError;
          reason                                  = "";
          if (stat                   >-1)                  reason                 += "Status="+toHex(stat,2);
          if (estat                  >-1)                  reason                 += " ExpStatus="+toHex(estat,2);
        throw new SerialControlException(-6,errorMessage(error,mesg,reason));
      }
      // reply is STX, two hex digits, ETX
      if (buf.length               == 4&&
          buf[0]                     ==StringX.getLowBytes(STX)[0]    &&
          buf[3]                     ==StringX.getLowBytes(ETX)[0])
      { int                   msb                      = Character.digit((char)buf[1],16)
                                                        ,lsb                      = Character.digit((char)buf[2],16)
                                ;if    (msb                  >= 0&&lsb>=0) return (msb<<4) + lsb;
      }
                                error                                           = SerialControlException.mesgBadResponse;
                                reason                                          = new String(buf);
      throw new SerialControlException(-15,errorMessage(error,mesg,reason));
    }
  }

  protected                    String            toHex                         (int val,int chars)
  {                   final  int                 mask                                        = IntX.mask(chars*4);
    return IntX     .    toUpperCaseHex     (Math.min(val,mask),chars);
  }

  @Override public       void                    muiAction                     (Object source,Object arg0,Object arg1)
  { if      (source            == card)
    {                           setMuiDisable(state);
                                return;
    }
          if    (source         instanceof MuiInput)    getMuiInput(source);
      muiAction1                (source,arg0);
  }
  @Override public       void                    muiAction1                    (Object source,Object arg0)
  { super                                          .muiAction1(source,arg0);
  }

  public               void                      setState                      (TeliCS6910State state1)
  { if (state.equals(state1))
    return;
    state1                        .copy(state1,state);
          super                  .setCameraState(state);
  }

  public               TeliCS6910State         getState                      ()
  {                   final  TeliCS6910State     past                                       = (TeliCS6910State)state.clone()
                                                                                                                  ;
    return past;
  }
}
