/*
 * Builds the settings panel for a camera whose sensor registers are reached over a serial channel.
 * It keeps a SiliconVideoMT9V135State in step with the Swing widgets (getMuiInput and setMuiInput)
 * and turns that state into register writes (camUploadState). It also reads registers back into
 * the state (camDownloadState, camDownloadID). Each register access goes through send and query,
 * which put a high-address byte (written as 0xf0) in front of the low address byte. Gain values
 * are kept in dB and mapped to the sensor's 9-bit gain code through a 192-step table built once in
 * the constructor. Widget changes reach muiAction, which either does raw register access directly
 * or passes the change to the base class.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

class SiliconVideoMT9V135Control extends CameraControlRS232
{ // Master GUI panel 'card'
  MuiCard card;      

  // Exposure panel, hidden while the communication card is shown
  MuiFlip flp_panexp;
  /**
   * Kept as fields, not locals, because harvestCameraSettings passes both panels as extra panels
   * on every snapSettings call.
   */
  MuiPanel panport;
  MuiPanel panregs;
  MuiNumInput ni_ID;
  MuiNumInput ni_rawadrs,ni_rawdata;
  MuiNumInput ni_exposure;
  MuiListInput lst_testdata;
  MuiListInput lst_scanDirection;
  MuiNumInput ni_pixelClkFreq;

  MuiButton btn_rawread,btn_rawwrite;
  /**
   * When on, these make entering an address or a data value do a register read or write at once,
   * without pressing the buttons; muiAction checks them through the state copies autoReadReg and
   * autoRiteReg.
   */
  MuiOnInput on_autoReadReg,on_autoRiteReg;

  MuiNumInput[] ni_gainrgb = new MuiNumInput[4]; // [0]=GreenR, [1]=Blue, [2]=Red, [3]=GreenB
  MuiNumInput[] ni_offsetrgb = new MuiNumInput[4]; // [0]=GreenR, [1]=Blue, [2]=Red, [3]=GreenB
  MuiNumInput[] ni_digitalgain = new MuiNumInput[4]; // [0]=GreenR, [1]=Blue, [2]=Red, [3]=GreenB

  MuiNumInput ni_gaingang,ni_blackadd,ni_lumaoffset;
  MuiNumInput ni_offsetgang;
  MuiNumInput ni_autoexptarget;
  MuiOnInput on_autoexp,on_autowb,on_autobl,on_autodc,on_autolsc,on_autofc;

  String cameraModel;
  /**
   * Used directly by send and query for ioctl register access when no output stream is given; it
   * is also handed to the superclass.
   */
  SerialControl rs232;

  // dB gain of each sensor gain step, starting with lowest gain
  int MAXGAININDEX = 191;
  /**
   * Index n holds the dB value of gain code indexToCode(n), so the 192 entries run from code 0
   * (1/32 gain) to code 511 (16 gain), rising at every step. Gain inputs use the first and last
   * entries as limits and step through the list.
   */
  double[] gainlist = new double[MAXGAININDEX+1];

  /**
   * A format message; camDownloadID fills its placeholder with the sensor ID in hex.
   */
  String mesgBadChipVersion;

  /**
   * Widgets are created bound to the values of the given state, then placed on seven cards plus an
   * exposure box and a status box. showAndTell runs at the end unless NOSHOWANDTELL is set in
   * flags.
   */
  public SiliconVideoMT9V135Control(MuiInputee root,SiliconVideoMT9V135State state,SerialControlParms parms,
                                  String configpathname,String cameramodel,SerialControl rs232,String serialid,int flags)
  { super(root,state,configpathname,parms,14399,
          "NotifyBeforeUpdate,SiliconVideoActivityStyle,NoHexLog,NoAsciiLog,YaI2cLog",rs232);
    cameraModel=cameramodel;
    this.rs232=rs232;

    MoiFrases mesgs = new MoiFrases(getClass());
    String hintsensor = "See the Micron chip's data sheet for more information.";
    String hintauto = "Adjustment of the camera's operating mode.";
    int ii;

    mesgBadChipVersion = mesgs.error("Invalid sensor ID ({0}). Camera head connected?");
    ni_ID = new MuiNumInput(this,mesgs,"Sensor Version",null,new RefIntVar(state.ID),null,
                            new MoiStrLong(16),null,MuiStyle.intWidth,false,11);
    ni_ID.setTip(mesgs,"A sensor chip version ID code, of interest to Technical Support.");

    btn_rawread = new MuiButton(this,mesgs,"Read Register",MuiStyle.intWidth,32832);
    btn_rawwrite = new MuiButton(this,mesgs,"Write Register",MuiStyle.intWidth,32832);    
    btn_rawread.setTip(mesgs,hintsensor);
    btn_rawwrite.setTip(mesgs,hintsensor);
    // Address input limited to 0x000..0xfff; send and query split it into a high byte (for 0xf0)
    // and a low byte.
    ni_rawadrs= new MuiNumInput(this,mesgs,"Register Adrs",null,new RefIntVar(0),
                                new MoiConstraintLongMod(0x0000,0x0fff,1),new MoiStrLong(16,0x0fff,true),
                                new MoiIncDecLong(1),MuiStyle.intWidth,-1069481984);
    ni_rawadrs.setTip(mesgs,hintsensor);
    ni_rawdata = new MuiNumInput(this,mesgs,"Register Data",null,new RefIntVar(0),
                                 new MoiConstraintLong(0x0000,0xffff),new MoiStrLong(16,0xffff,true),
                                 new MoiIncDecLong(1),MuiStyle.intWidth,-1069481984);
    ni_rawdata.setTip(mesgs,hintsensor);
    on_autoReadReg = new MuiOnInput(this,new RefIntVar(state.autoReadReg),-1,1,mesgs,
                                    "Auto Read upon Adrs Entry",true,true,48);
    on_autoRiteReg = new MuiOnInput(this,new RefIntVar(state.autoRiteReg),-1,1,mesgs,
                                    "Auto Write upon Data Entry",true,true,48);

    // The table must be filled before the gain widgets below are built, since their constraints
    // and step lists read gainlist.
    for (ii=0; ii < gainlist.length; ii++)
    gainlist[ii] = MathX.gainToDBGain(codeToGain(indexToCode(ii)));

    // The labels in gt fix the channel order of every four-element array: 0 GreenR, 1 Blue, 2 Red,
    // 3 GreenB, matching registers 0x2B..0x2E and 0x61..0x64.
    for (ii=0; ii < 4; ii++)
    { String[] gt = { "GreenR","Blue","Red","GreenB" };
      ni_gainrgb[ii] = new MuiNumInput(this,mesgs,gt[ii]+" Gain",null,
                                       new RefDblVar(state.gainrgb[ii]),
                                       new MoiConstraintDbl(gainlist[0],gainlist[gainlist.length-1]),
                                       new MoiStrDbl(18+72+12, 1, MuiStyle.intWidth), new MoiIncDecDblList(gainlist),
                                       MuiStyle.intWidth,-532611072);
      ni_gainrgb[ii].setUnits(mesgs,"dB");
      ni_gainrgb[ii].setTip(mesgs,"Analog gain of "+gt[ii]+" channel. "+
                            "Increased gain allows capturing dark scenes, but at the expense "+
                            "of decreased image quality due to increased random noise; "+
                            "whenever possible, increase illumination or increase "+
                            "exposure instead of increasing gain.  "+
                            "The gain setting will be overridden when auto exposure "+
                            "or auto white balance is enabled.");

      ni_offsetrgb[ii] = new MuiNumInput(this,mesgs,gt[ii]+" Offset",null,
                                         new RefIntVar(state.offsetrgb[ii]),
                                         new MoiConstraintLong(-255,255),new MoiStrLong(10),
                                         new MoiIncDecLong(1),MuiStyle.intWidth,-532611072);
      ni_offsetrgb[ii].setTip(mesgs,"Analog offset or black level of "+gt[ii]+" channel. "+
                              "The offset setting will be overridden when auto black level control is enabled.");
    
      ni_digitalgain[ii] = new MuiNumInput(this,mesgs,gt[ii]+" Digital Gain",null,
                              new RefIntVar(state.digitalgain[ii]),
                              new MoiConstraintLongBit(1,8),new MoiStrLong(10),
                              new MoiIncDecLongBit(1),MuiStyle.intWidth,-1069481984);
      ni_digitalgain[ii].setTip(mesgs,"Digital gain of "+gt[ii]+" channel. "+
                                "The gain setting will be overridden when auto exposure "+
                                "or auto white balance is enabled.");
    }
    // Gain Gang shares the table limits of the per-channel gains; setStateConstraints keeps it and
    // the four channel gains consistent.
    ni_gaingang = new MuiNumInput(this,mesgs,"Gain Gang",null,new RefDblVar(state.gaingang),
                                  new MoiConstraintDbl(gainlist[0],gainlist[gainlist.length-1],'i',gainlist.length),
                                  new MoiStrDbl(18+72+12, 1, MuiStyle.intWidth), new MoiIncDecDblList(gainlist),
                                  MuiStyle.intWidth,-732889088);
    ni_gaingang.setUnits(mesgs,"dB");
    ni_gaingang.setTip(mesgs,"Gang setting of all four analog gain color channels.  "+
                       "Increased gain allows capturing dark scenes, but at the expense "+
                       "of decreased image quality due to increased random noise; "+
                       "whenever possible, increase illumination or increase "+
                       "exposure instead of increasing gain.  "+
                       "The gain setting will be overridden when auto exposure "+
                       "or auto white balance is enabled.");

    ni_offsetgang = new MuiNumInput(this,mesgs,"Offset Gang",null,new RefIntVar(state.offsetgang),
                                    new MoiConstraintLong(-255,255),new MoiStrLong(10),
                                    new MoiIncDecLong(1),MuiStyle.intWidth,-732889088);
    ni_offsetgang.setTip(mesgs,"Gang setting of all four analog offset or black level "+
                         "color channels.  The offset setting will be overridden when auto black "+
                         "level control is enabled.");
    
    lst_testdata = new MuiListInput(this,new RefIntVar(state.testdata),mesgs,"Test Pattern",MuiStyle.intWidth,
                                    true,0);
    lst_testdata.addItem(mesgs,"Disabled",0);
    lst_testdata.addItem(mesgs,"By Row",0x0002);
    lst_testdata.addItem(mesgs,"By Column",0x0001);
    lst_testdata.addItem(mesgs,"By Frame",0x0003);
    lst_testdata.setTip(mesgs,"Select generation of a test image.");
    // The 0..200 range is only a first value; setMuiConstraints replaces it with limits of 1 to
    // 525 line periods on each general update.
    ni_exposure = new MuiNumInput(this,mesgs,"Exposure",null,new RefDblVar(state.exposure),
                                  new MoiConstraintDblTime(0,200),new MoiStrDblTime(18+72+12, 3, MuiStyle.intWidth, 7, 2, 2),
                                  new MoiIncDecDbl(1),MuiStyle.intWidth,-732889088);
    
    on_autoexp = new MuiOnInput(this,new RefIntVar(state.autoexp),-1,1,mesgs,
                            "Auto Exposure Control",true,true,48);
    on_autowb = new MuiOnInput(this,new RefIntVar(state.autowb),-1,1,mesgs,
                        "Auto White Balance Control",true,true,48);    
    on_autodc = new MuiOnInput(this,new RefIntVar(state.autodc),-1,1,mesgs,
                       "Auto Defect Correction",true,true,48);
    on_autolsc = new MuiOnInput(this,new RefIntVar(state.autolsc),-1,1,mesgs,
                        "Auto Lens Shading Correction",true,true,48);
    on_autofc = new MuiOnInput(this,new RefIntVar(state.autofc),-1,1,mesgs,
                       "Auto Exp. Flicker Control",true,true,48);
    on_autobl = new MuiOnInput(this,new RefIntVar(state.autobl),-1,1,mesgs,
                       "Auto Black Level Control",true,true,48);
    // Display only: setMuiDisable always keeps this input and ni_ID inactive.
    ni_pixelClkFreq = new MuiNumInput(this, mesgs, "Pixel Clock", null,
        new RefDblVar(state.pixelClkFreq), null, new MoiStrDblFreq(18 + 72 + 12,3,MuiStyle.intWidth,(int)(1.5*1024*1024),1024*1024,1024*1024), null,
        MuiStyle.intWidth, false, 8);
    lst_scanDirection = new MuiListInput(this,new RefIntVar(state.scanDirection),mesgs,"Scan Direction",MuiStyle.intWidth,
        true,0);
    // The item values are compared byte by byte in camUploadState: the low byte must be 'T' for
    // top-to-bottom, and the high byte must be 'R' for left-to-right.
    lst_scanDirection.addItem(mesgs,"L-R/T-B",IntX.CC('R','T'));
    lst_scanDirection.addItem(mesgs,"L-R/B-T",IntX.CC('R','B'));
    lst_scanDirection.addItem(mesgs,"R-L/T-B",IntX.CC('L','T'));
    lst_scanDirection.addItem(mesgs,"R-L/B-T",IntX.CC('L','B'));
    lst_scanDirection.fixVar();
    lst_scanDirection.setTip(mesgs,"Orientation of the captured image.  L-R/T-B is the normal default.");
    ni_autoexptarget = new MuiNumInput(this,mesgs,"Auto Exposure Target",null,
                                       new RefIntVar(state.autoexptarget),
                                       new MoiConstraintLong(0,255),new MoiStrLong(10),
                                       new MoiIncDecLong(1),MuiStyle.intWidth,-1069481952);
    ni_autoexptarget.setTip(mesgs,"The target image intensity for the auto exposure feature.");
    ni_blackadd = new MuiNumInput(this,mesgs,"Black Level Add/Subtract",null,new RefIntVar(state.blackadd),
                                  new MoiConstraintLong(-1023,1023),new MoiStrLong(10),
                                  new MoiIncDecLong(1),MuiStyle.intWidth,-1069481984);
    ni_lumaoffset = new MuiNumInput(this,mesgs,"Digital Offset",null,new RefIntVar(state.lumaoffset),
                                    new MoiConstraintLong(0,255),new MoiStrLong(10),
                                    new MoiIncDecLong(1),MuiStyle.intWidth,-1069481984);
    ni_lumaoffset.setTip(mesgs,"Digital offset or black level for all four color channels.");

    // Three command buttons share one label and go on the Gain, Digital Gain and Offset cards, so
    // a download is possible from any of those cards.
    btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0,this,mesgs,"Download Auto Set Values",
                                          0,32832);
    btn_camCommand[1] = new CameraControlPanel.CamCommandButton(1,this,mesgs,"Download Auto Set Values",
                                          0,32832);
    btn_camCommand[2] = new CameraControlPanel.CamCommandButton(2,this,mesgs,"Download Auto Set Values",
                                          0,32832);

    // Runs after every widget exists: the state is read back from the widgets, then a general
    // (null source) constraint pass derives the gang values from the channel values.
    getMuiInput(state,null);
    setStateConstraints(null,state);
 
    // Main GUI panels
    panport = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
    AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode);
    AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,lst_logging);
    
    // Exposure Panel
    MuiPanel panexp = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panexp,0,-1,2,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_exposure,new Insets(0,0,0,0));
      AwtX.gridBagAdd(panexp,0,-1,2,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_exposure.getScrollPot(),new Insets(0,0,0,0));

    // Auto Panel
    MuiPanel panauto = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panauto,0,-1,1,1,GridBagConstraints.EAST,on_autoexp);
      AwtX.gridBagAdd(panauto,0,-1,1,1,GridBagConstraints.EAST,on_autowb);
      AwtX.gridBagAdd(panauto,0,-1,1,1,GridBagConstraints.EAST,on_autobl);
      AwtX.gridBagAdd(panauto,0,-1,1,1,GridBagConstraints.EAST,on_autodc);
      AwtX.gridBagAdd(panauto,0,-1,1,1,GridBagConstraints.EAST,on_autolsc);
      AwtX.gridBagAdd(panauto,0,-1,1,1,GridBagConstraints.EAST,on_autofc);
      AwtX.gridBagAdd(panauto,0,-1,1,1,GridBagConstraints.EAST,ni_autoexptarget);

    // Misc Panel
    MuiPanel panmisc = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panmisc,0,-1,1,1,GridBagConstraints.EAST,ni_ID);
      AwtX.gridBagAdd(panmisc,0,-1,1,1,GridBagConstraints.EAST,ni_pixelClkFreq);
      AwtX.gridBagAdd(panmisc,0,-1,1,1,GridBagConstraints.EAST,lst_testdata);
      AwtX.gridBagAdd(panmisc,0,-1,2,1,GridBagConstraints.EAST,lst_scanDirection);

    // Gain Panel
    MuiPanel pangain = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pangain,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_gainrgb[0]);
      AwtX.gridBagAdd(pangain,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_gainrgb[1]);
      AwtX.gridBagAdd(pangain,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_gainrgb[2]);
      AwtX.gridBagAdd(pangain,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_gainrgb[3]);
      AwtX.gridBagAdd(pangain,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,ni_gaingang);
      AwtX.gridBagAdd(pangain,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_gaingang.getScrollPot(),new Insets(0,0,0,0));
      AwtX.gridBagAdd(pangain,0,-1,1,1,GridBagConstraints.EAST,btn_camCommand[0],MuiStyle.getScaledVerticalInsets(100));

    // Digital Gain Panel
    MuiPanel pandgain = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pandgain,0,-1,1,1,1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_digitalgain[0], MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(pandgain,0,-1,1,1,1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_digitalgain[1]);
      AwtX.gridBagAdd(pandgain,0,-1,1,1,1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_digitalgain[2]);
      AwtX.gridBagAdd(pandgain,0,-1,1,1,1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_digitalgain[3]);
      AwtX.gridBagAdd(pandgain,0,-1,1,1,GridBagConstraints.EAST,btn_camCommand[1],MuiStyle.getScaledVerticalInsets(100));

    // Offset Panel
    MuiPanel panoffset = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panoffset,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_offsetrgb[0]);
      AwtX.gridBagAdd(panoffset,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_offsetrgb[1]);
      AwtX.gridBagAdd(panoffset,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_offsetrgb[2]);
      AwtX.gridBagAdd(panoffset,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_offsetrgb[3]);
      AwtX.gridBagAdd(panoffset,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,ni_offsetgang);
      AwtX.gridBagAdd(panoffset,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_offsetgang.getScrollPot(),new Insets(0,0,0,0));
      AwtX.gridBagAdd(panoffset,0,-1,1,1,GridBagConstraints.EAST,ni_lumaoffset,MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panoffset,0,-1,1,1,GridBagConstraints.EAST,btn_camCommand[2],MuiStyle.getScaledVerticalInsets(100));

    // Debug register access
    panregs = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panregs,0,-1,1,1,GridBagConstraints.EAST,ni_rawadrs);
      AwtX.gridBagAdd(panregs,0,-1,1,1,GridBagConstraints.EAST,ni_rawdata);
      AwtX.gridBagAdd(panregs,0,-1,1,1,GridBagConstraints.EAST,btn_rawread,MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(panregs,0,-1,1,1,GridBagConstraints.EAST,btn_rawwrite);
      AwtX.gridBagAdd(panregs,0,-1,2,1,GridBagConstraints.EAST,on_autoReadReg,MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(panregs,0,-1,2,1,GridBagConstraints.EAST,on_autoRiteReg);


    // Card names given here ("Chan.", "Gain") are the ones showAndTell and setMuiDisable compare
    // against to pick the shown card and the exposure flip.
    card = new MuiCard(this,589824);
    card.addCard(mesgs,"Chan.","CamChan",panport,"Communication");    
    card.addCard(mesgs,"Gain","CamGain",pangain,"Gain");
    card.addCard(mesgs,"Dig. Gain","CamDigGain",pandgain,"Digital Gain");
    card.addCard(mesgs,"Offset","CamOffset",panoffset,"Offset");
    card.addCard(mesgs,"Auto","CamAuto",panauto,"Auto Processing");
    card.addCard(mesgs,"Misc","CamMisc",panmisc,"Miscellaneous");
    card.addCard(mesgs,"Regs","CamRegs",panregs,"Chip Registers");

    // Flip side false is an empty panel and side true is the exposure box; setMuiDisable shows the
    // exposure box on every card except the communication card.
    flp_panexp = new MuiFlip();
    flp_panexp.addFlip(false,new MuiPanel());
    flp_panexp.addFlip(true,new MuiBox1(mesgs,"Exposure",panexp,3407872,0.5));

    swingSetLayout(new BorderLayout());  
    swingAdd(BorderLayout.NORTH,card);
    swingAdd(BorderLayout.CENTER,flp_panexp);
    swingAdd(BorderLayout.SOUTH,new MuiBox1(pan_status,3407872));

    // Callers that pass NOSHOWANDTELL must call showAndTell themselves before the channel is
    // opened.
    if ((flags&NOSHOWANDTELL)==0) showAndTell();
  }

  /**
   * Enables or disables the widgets for the current channel state, then tries to open the channel.
   */
  public void showAndTell()
  { setMuiDisable(state);
    openChannel();
    // Only when the channel opened (or works offline) and the communication card is still shown
    // does it move to the Gain card and show the exposure box. An IllegalArgumentException from
    // the card calls is swallowed and leaves the card as it was.
    try { if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Chan."))
          { card.setCard("Gain");
            flp_panexp.setFlip(true);
          }
    } catch (IllegalArgumentException ex) {}
  }

  /**
   * Collects settings text from the exposure flip first, then from each card in index order.
   */
  protected void harvestCameraSettings(RefString rs,Object[] params)
  { Component[] extraPanels = new Component[2];
    extraPanels[0] = panport;
    extraPanels[1] = panregs;
    // getCardComponent signals the end of the cards by throwing IllegalArgumentException, so the
    // endless loop below stops at the first index past the last card.
    snapSettings(rs,params,flp_panexp,extraPanels);
    // walk the cards until the card index runs out
    try { for (int ii=0; true; ii++)
          { snapSettings(rs,params,card.getCardComponent(ii),extraPanels);
          }
        } catch (IllegalArgumentException ex) {} 
  }

  /**
   * Every control follows whether the channel is open or offline.
   */
  protected void setMuiDisable(CameraState state0)
  { SiliconVideoMT9V135State state = (SiliconVideoMT9V135State)state0;
    boolean openchannel = isChannelOpenOrOffline();
    isChannelOpen();

    // The sensor ID and pixel clock are always inactive; only their second argument (3 when open,
    // 0 when closed) changes with the channel.
    ni_ID.setActive(false,openchannel?3:0);
    btn_rawread.setActive(openchannel,0);
    btn_rawwrite.setActive(openchannel,0);
    ni_rawdata.setActive(openchannel,0);
    ni_rawadrs.setActive(openchannel,0);
    on_autoReadReg.setActive(openchannel,0);
    on_autoRiteReg.setActive(openchannel,0);

    on_autoexp.setActive(openchannel,0);
    ni_autoexptarget.setActive(openchannel,0);
    ni_blackadd.setActive(openchannel,0);
    ni_lumaoffset.setActive(openchannel,0);
    on_autowb.setActive(openchannel,0);
    on_autobl.setActive(openchannel,0);
    ni_digitalgain[0].setActive(openchannel,0);
    ni_digitalgain[1].setActive(openchannel,0);
    ni_digitalgain[2].setActive(openchannel,0);
    ni_digitalgain[3].setActive(openchannel,0);
    ni_gaingang.setActive(openchannel,0);
    ni_gainrgb[0].setActive(openchannel,0);
    ni_gainrgb[1].setActive(openchannel,0);
    ni_gainrgb[2].setActive(openchannel,0);
    ni_gainrgb[3].setActive(openchannel,0);
    ni_offsetgang.setActive(openchannel,0);
    ni_offsetrgb[0].setActive(openchannel,0);
    ni_offsetrgb[1].setActive(openchannel,0);
    ni_offsetrgb[2].setActive(openchannel,0);
    ni_offsetrgb[3].setActive(openchannel,0);
    ni_exposure.setActive(openchannel,0);

    lst_testdata.setActive(openchannel,0);
    on_autodc.setActive(openchannel,0);
    on_autolsc.setActive(openchannel,0);
    on_autofc.setActive(openchannel,0);

    ni_pixelClkFreq.setActive(false,openchannel?3:0);
    lst_scanDirection.setActive(openchannel,0);

    btn_camCommand[0].setActive(openchannel,0);
    btn_camCommand[1].setActive(openchannel,0);
    btn_camCommand[2].setActive(openchannel,0);

    // Runs on every call, including the one muiAction makes when the card changes, so the exposure
    // box is hidden whenever the communication card is selected.
    try { flp_panexp.setFlip(!card.getCurrentCardName().equals("Chan."));
        } catch (IllegalArgumentException ex) {}

    super.setMuiDisable(state);
  }

  /**
   * Copies each widget's bound variable into the state before the base class reads its own
   * widgets. Every field that setMuiInput writes to the widgets is read back here.
   */
  protected void getMuiInput(CameraState state0,Object src)
  { SiliconVideoMT9V135State state = (SiliconVideoMT9V135State)state0;
    state.autoReadReg = on_autoReadReg.getTheVar().get();
    state.autoRiteReg = on_autoRiteReg.getTheVar().get();
    state.testdata = lst_testdata.getTheVar().get();
    state.autoexp = on_autoexp.getTheVar().get();
    state.autowb = on_autowb.getTheVar().get();
    state.autobl = on_autobl.getTheVar().get();
    state.autodc = on_autodc.getTheVar().get();
    state.autolsc = on_autolsc.getTheVar().get();
    state.autofc = on_autofc.getTheVar().get();
    state.scanDirection = lst_scanDirection.getTheVar().get();
    // Number inputs give a generic variable, so it is cast to RefInt or RefDbl to match how the
    // widget was built: RefIntVar or RefDblVar in the constructor.
    state.autoexptarget = ((RefInt)ni_autoexptarget.getTheVar()).get();
    state.blackadd = ((RefInt)ni_blackadd.getTheVar()).get();
    state.lumaoffset = ((RefInt)ni_lumaoffset.getTheVar()).get();
    state.ID = ((RefInt)ni_ID.getTheVar()).get();

    state.digitalgain[0] = ((RefInt)ni_digitalgain[0].getTheVar()).get();
    state.digitalgain[1] = ((RefInt)ni_digitalgain[1].getTheVar()).get();
    state.digitalgain[2] = ((RefInt)ni_digitalgain[2].getTheVar()).get();
    state.digitalgain[3] = ((RefInt)ni_digitalgain[3].getTheVar()).get();
    state.gaingang = ((RefDbl)ni_gaingang.getTheVar()).get();
    state.gainrgb[0] = ((RefDbl)ni_gainrgb[0].getTheVar()).get();
    state.gainrgb[1] = ((RefDbl)ni_gainrgb[1].getTheVar()).get();
    state.gainrgb[2] = ((RefDbl)ni_gainrgb[2].getTheVar()).get();
    state.gainrgb[3] = ((RefDbl)ni_gainrgb[3].getTheVar()).get();
    state.offsetgang = ((RefInt)ni_offsetgang.getTheVar()).get();
    state.offsetrgb[0] = ((RefInt)ni_offsetrgb[0].getTheVar()).get();
    state.offsetrgb[1] = ((RefInt)ni_offsetrgb[1].getTheVar()).get();
    state.offsetrgb[2] = ((RefInt)ni_offsetrgb[2].getTheVar()).get();
    state.offsetrgb[3] = ((RefInt)ni_offsetrgb[3].getTheVar()).get();
    state.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
    state.pixelClkFreq = ((RefDbl)ni_pixelClkFreq.getTheVar()).get();

    super.getMuiInput(state,src);
  }

  /**
   * The reverse of getMuiInput: each widget is loaded from the state, then the base class loads
   * its own widgets.
   */
  protected void setMuiInput(CameraState state0)
  { SiliconVideoMT9V135State state = (SiliconVideoMT9V135State)state0;
    on_autoReadReg.updateVar(state.autoReadReg);
    on_autoRiteReg.updateVar(state.autoRiteReg);
    ni_ID.updateVar(state.ID);
    lst_testdata.updateVar(state.testdata);
    ni_digitalgain[0].updateVar(state.digitalgain[0]);
    ni_digitalgain[1].updateVar(state.digitalgain[1]);
    ni_digitalgain[2].updateVar(state.digitalgain[2]);
    ni_digitalgain[3].updateVar(state.digitalgain[3]);
    ni_gaingang.updateVar(state.gaingang);
    ni_gainrgb[0].updateVar(state.gainrgb[0]);
    ni_gainrgb[1].updateVar(state.gainrgb[1]);
    ni_gainrgb[2].updateVar(state.gainrgb[2]);
    ni_gainrgb[3].updateVar(state.gainrgb[3]);
    ni_offsetgang.updateVar(state.offsetgang);
    ni_offsetrgb[0].updateVar(state.offsetrgb[0]);
    ni_offsetrgb[1].updateVar(state.offsetrgb[1]);
    ni_offsetrgb[2].updateVar(state.offsetrgb[2]);
    ni_offsetrgb[3].updateVar(state.offsetrgb[3]);
    ni_exposure.updateVar(state.exposure);
    on_autoexp.updateVar(state.autoexp);
    ni_autoexptarget.updateVar(state.autoexptarget);
    ni_blackadd.updateVar(state.blackadd);
    ni_lumaoffset.updateVar(state.lumaoffset);
    on_autowb.updateVar(state.autowb);
    on_autobl.updateVar(state.autobl);
    on_autodc.updateVar(state.autodc);
    on_autolsc.updateVar(state.autolsc);
    on_autofc.updateVar(state.autofc);
    ni_pixelClkFreq.updateVar(state.pixelClkFreq);
    // Unlike the other list, scan direction is passed as a new RefIntVar wrapping the value rather
    // than the bare int.
    lst_scanDirection.updateVar(new RefIntVar(state.scanDirection));

    super.setMuiInput(state);
  }

  /**
   * Leaves the command work to the base class and returns 100 for every command number.
   */
  protected int camCommand(OutputStream ostream,CameraState state0,int cmdno)
         throws SerialControlException
  { SiliconVideoMT9V135State state = (SiliconVideoMT9V135State)state0;
    super.camCommand(ostream,state,cmdno);
    return 100;
  }

  /**
   * Reconciles the gang values with the four channel values, depending on which widget changed;
   * source null means a general update.
   */
  protected void setStateConstraints(Object source,CameraState state0)
  { SiliconVideoMT9V135State state = (SiliconVideoMT9V135State)state0;
    // An edit of the gain gang itself calls setGangValuesAsMin with true, within the gain table's
    // first and last dB values; its result becomes the new gang value.
    if (source==ni_gaingang && source!=null)
    { state.gaingang=DoubleX.setGangValuesAsMin(state.gaingang,state.gainrgb,gainlist[0],gainlist[gainlist.length-1],true);
    }
    // A change to any single channel, or a general update, calls the same routine with false; the
    // gang value is taken from what it returns.
    if (source==ni_gainrgb[0] || source==ni_gainrgb[1] || source==ni_gainrgb[2] || source==ni_gainrgb[3] || source==null)
    { state.gaingang=DoubleX.setGangValuesAsMin(state.gaingang,state.gainrgb,gainlist[0],gainlist[gainlist.length-1],false);
    }

    // The offset gang works the same way as the gain gang, with fixed limits of -255..255 that
    // match the offset inputs.
    if (source==ni_offsetgang && source!=null)
    { state.offsetgang=IntX.setGangValuesAsMin(state.offsetgang,state.offsetrgb,-255,255,true);
    }
    if (source==ni_offsetrgb[0] || source==ni_offsetrgb[1] || source==ni_offsetrgb[2] || source==ni_offsetrgb[3] || source==null)
    { state.offsetgang=IntX.setGangValuesAsMin(state.offsetgang,state.offsetrgb,-255,255,false);
    }
    super.setStateConstraints(source,state);
  }

  /**
   * Only a general update (source null) resets the exposure limits and clamps the stored exposure
   * into them.
   */
  protected void setMuiConstraints(Object source,CameraState state0)
  { SiliconVideoMT9V135State state = (SiliconVideoMT9V135State)state0;
    // Other sources leave the exposure limits alone.
    if (source==null)
    { double vexpmin = infoLinePeriod(state)/1000.0 * 1.0;
      double vexpmax = infoLinePeriod(state)/1000.0 * 525.0;
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(vexpmin,vexpmax));
      // Clamps the stored exposure into the new range, so a value of 50 becomes 33.369 and one of
      // 0 becomes 0.06356.
      state.exposure = Math.min(vexpmax,Math.max(vexpmin,state.exposure)); // fix constraints and update
    }
    super.setMuiConstraints(source,state);
  }

  protected void camDownloadID(CameraState state0)
         throws SerialControlException
  { SiliconVideoMT9V135State state = (SiliconVideoMT9V135State)state0;
    // ID is cleared first, so it reads 0 if the query throws.
    state.ID = 0;
    // Register 0 holds the sensor version.
    state.ID = query(0x000);
    // check sensor version code
    if ((state.ID&0xff00)!=0x1200)
    { MuiSystem.theErrorLog.post(this,new SerialControlException(-15,errorMessage(mesgBadChipVersion,Integer.toString(state.ID,16))));
    }
    // A high byte other than 0x12 only posts an error to the log; the download still goes on to
    // the base class.
    super.camDownloadID(state);
  }

  /**
   * Low 7 bits give (n+1)/32, and bits 7 and 8 each double it. For example code 31 gives 1.0, code
   * 191 (bit 7, n=63) gives 4.0, and code 511 (bits 7 and 8, n=127) gives 16.0.
   */
  protected double codeToGain(int code)
  { double ret = (((code&0x7f) + 1)*1/32.0);
    if ((code & (1<<7)) != 0) ret *= 2;
    if ((code & (1<<8)) != 0) ret *= 2;
    return ret;
  }

  /**
   * Inverse of codeToGain over the codes used by the step table. Gains up to 2 map to codes 0..63,
   * up to 4 to codes 160..191 (bit 7 set), and up to 16 to codes 416..511 (bits 7 and 8 set). For
   * example 4.125 gives round(0.0625*32-1)+416 = 416. A gain above 16 gives code 0.
   */
  protected int gainToCode(double gain)
  { int ret;
    if (gain <= 2)
    ret = IntX.round( (gain/(1/32.0)-1) );
    else if (gain <= 4)
    ret = (IntX.round( (((gain-2)/2)/(1/32.0)-1) ) + 160);
    else if (gain <= 16)
    ret = (IntX.round( (((gain-4)/4)/(1/32.0)-1) ) + 416);
    else ret = 0;
    return ret;
  }

  // gain step table index to raw gain code
  protected int indexToCode(int nn)
  { if (nn < 64) return nn;
    // Indices 64..95 map to codes 160..191, where n+96 covers the range from just above 2.0 gain
    // up to 4.0 gain.
    if (nn < 96) return 64+(nn - 64) + 96;
    // Indices 96..191 map to codes 416..511, from 4.125 gain up to 16.0; index 96 gives code 416.
    if (nn < 192) return 416+(nn - 64 - 32);
    // Any index from 192 up returns code 0, the lowest gain.
    return 0;
  }
  // raw gain code to gain step table index
  protected int codeToIndex(int code)
  { if (code >= 0 && code <= 63) return code;
    if (code >= 160 && code <= 191) return code - 160 + 64;
    if (code >= 416 && code <= 511) return code - 416 + 64+32;
    return 0;
  }

  /**
   * Rounds the digital gain and gives its 3-bit code with one bit set per doubling: 1 gives 0, 2
   * gives 1, 4 gives 3, 8 gives 7. Any other rounded value gives 0.
   */
  protected int diggainToCode(double diggain)
  { int gain3 = IntX.round(diggain);
    int gain2 = 0;
    if (gain3 == 1)
    { gain2 = 0;
    } else
    if (gain3 == 2)
    { gain2 = 1;
    } else
    if (gain3 == 4)
    { gain2 = 3;
    } else
    if (gain3 == 8)
    { gain2 = 7;
    }
    return gain2;
  }
  
  /**
   * Inverse of diggainToCode: the count of set bits is the doubling count, so code 3 gives 1<<2 =
   * 4 and code 7 gives 8.
   */
  protected int codeToDiggain(int code)
  { return (1<<IntX.bitcount(code));
  }

  /*
      Upload the fields that differ between the current and the previous state,
      or all of them when there is no previous state. The first write opens
      register access through register 0x0D, which is closed again at the end.
  */
  protected int camUploadState(OutputStream ostream,CameraState state0,CameraState state1)
          throws SerialControlException
  { SiliconVideoMT9V135State state = (SiliconVideoMT9V135State)state0;
    // The previous state; when it is null every block below is written.
    SiliconVideoMT9V135State mesgcam = (SiliconVideoMT9V135State)state1;
    // 0x0008 | 0x0100 | 0x8000 = 0x8108. Sending it with bit 15 set comes before the first write,
    // and 0x0108 is sent after the last.
    short efkey = (short)(0x0008 | (1<<8) | (1<<15));
    // Counts the blocks that write anything, so the opening write to 0x0D goes out once, before
    // the first block only, and the closing write only when something was sent.
    int zicount = 0;
    short zishort;

    // The five enable flags share register 0x106, so any one of them changing rewrites all five.
    if (mesgcam==null || state.autoexp!=mesgcam.autoexp || state.autodc!=mesgcam.autodc || state.autolsc!=mesgcam.autolsc || state.autofc!=mesgcam.autofc || state.autowb!=mesgcam.autowb)
    { if ((zicount++)==0) send(ostream,0x0D,efkey);
      // Starts from 0x640E and clears the enable bit of each feature that is off. Flicker control
      // is the reverse: bit 7 is set when autofc is 0, and camDownloadState reads it the same way.
      zishort = (short)0x640E;
      if (state.autoexp==0) zishort = (short)(zishort&(~(0x1<<14)));
      if (state.autodc==0) zishort = (short)(zishort&(~(0x1<<13)));
      if (state.autolsc==0) zishort = (short)(zishort&(~(0x1<<10)));
      if (state.autofc==0) zishort |= (0x1<<7);                      // 0=autoflicker
      if (state.autowb==0) zishort = (short)(zishort&(~(0x1<<1)));
      send(ostream,0x106,zishort);
    }
    if (mesgcam==null || state.autoexptarget!=mesgcam.autoexptarget)
    { if ((zicount++)==0) send(ostream,0x0D,efkey); zishort = (short)(0x083A&(~(0xFF << 0))); zishort|=(short)(state.autoexptarget<<0);
      send(ostream,0x22e,zishort);
    }
    if (mesgcam==null || state.autobl!=mesgcam.autobl)
    { if ((zicount++)==0) send(ostream,0x0D,efkey);
      // The value 0x0080 enables auto black level and 0x0081 disables it, since autobl 0 sets bit
      // 0.
      zishort = (short)0x0080;                                 // 1000_0000, bit 0 set disables auto black level
      if (state.autobl==0) zishort = (short)(zishort|(0x1<<0));
      send(ostream,0x60,zishort);
    }
    // Set black level
    if (mesgcam==null || state.lumaoffset!=mesgcam.lumaoffset)
    { if ((zicount++)==0) send(ostream,0x0D,efkey); send(ostream,0x134,state.lumaoffset);
    }
    // Test pattern
    if (mesgcam==null || state.testdata!=mesgcam.testdata)
    { if ((zicount++)==0) send(ostream,0x0D,efkey);
      // The pattern code goes in bits 4..7 above a fixed 0x200; "By Frame" (3) writes 0x230, and
      // camDownloadState takes bits 4..7 back out.
      send(ostream,0x19B,0x200+(state.testdata<<4));
    }
    
    // A change of auto exposure or auto white balance also rewrites gains, offsets and exposure,
    // so the values the panel holds are put back over the ones those features set.
    if ( mesgcam==null
          || state.digitalgain[0]!=mesgcam.digitalgain[0]
          || state.digitalgain[1]!=mesgcam.digitalgain[1]
          || state.digitalgain[2]!=mesgcam.digitalgain[2]
          || state.digitalgain[3]!=mesgcam.digitalgain[3]
          || state.gainrgb[0]!=mesgcam.gainrgb[0]
          || state.gainrgb[1]!=mesgcam.gainrgb[1]
          || state.gainrgb[2]!=mesgcam.gainrgb[2]
          || state.gainrgb[3]!=mesgcam.gainrgb[3]
          || state.autoexp!=mesgcam.autoexp
          || state.autowb!=mesgcam.autowb )
    { if ((zicount++)==0) send(ostream,0x0D,efkey);

      // GREENR 0x2B
      short zishort1 = (short)((diggainToCode(state.digitalgain[0])<<9) | (gainToCode(MathX.dBGainToGain(state.gainrgb[0]))&0x1FF));
      // BLUE   0x2C
      short zishort2 = (short)((diggainToCode(state.digitalgain[1])<<9) | (gainToCode(MathX.dBGainToGain(state.gainrgb[1]))&0x1FF));
      // RED    0x2D
      short zishort3 = (short)((diggainToCode(state.digitalgain[2])<<9) | (gainToCode(MathX.dBGainToGain(state.gainrgb[2]))&0x1FF));
      // GREENB 0x2E
      short zishort4 = (short)((diggainToCode(state.digitalgain[3])<<9) | (gainToCode(MathX.dBGainToGain(state.gainrgb[3]))&0x1FF));

      // equal gains are written at once through the global gain register
      if (zishort1 == zishort2 && zishort1 == zishort3 && zishort1 == zishort4)
      {
        // Each channel word holds the digital gain code in bits 9..11 and the analog code in bits
        // 0..8. Gain 1.0 (code 31) with digital gain 2 (code 1) gives 0x21F. When all four words
        // match, the single write to 0x2F stands for the four separate writes.
        send(ostream,0x2F,zishort1);
      } else
      {
        // The four channel registers are written in GreenR, Blue, Red, GreenB order, the same
        // order as the arrays.
        send(ostream,0x2B,zishort1);
        send(ostream,0x2C,zishort2);
        send(ostream,0x2D,zishort3);
        send(ostream,0x2E,zishort4);
      }
    }

    // Set offsets
    if ( mesgcam==null
          || state.autoexp!=mesgcam.autoexp
          || state.autowb!=mesgcam.autowb
          || state.offsetrgb[0]!=mesgcam.offsetrgb[0]
          || state.offsetrgb[1]!=mesgcam.offsetrgb[1]
          || state.offsetrgb[2]!=mesgcam.offsetrgb[2]
          || state.offsetrgb[3]!=mesgcam.offsetrgb[3] )
    { if ((zicount++)==0) send(ostream,0x0D,efkey);
      // Offsets are sent as plain ints; send keeps the low 16 bits, so -1 goes out as 0xFFFF and
      // reads back as -1 through the 9-bit sign extension in camDownloadState.
      send(ostream,0x61,state.offsetrgb[0]);
      send(ostream,0x62,state.offsetrgb[1]);
      send(ostream,0x63,state.offsetrgb[2]);
      send(ostream,0x64,state.offsetrgb[3]);
    }

    // Exposure time setting, in line periods
    if (mesgcam==null ||
        state.exposure!=mesgcam.exposure ||
        state.autoexp!=mesgcam.autoexp ||
        state.autowb!=mesgcam.autowb)
    { if ((zicount++)==0) send(ostream,0x0D,efkey);
      // The exposure is sent as a count of line periods: 10.0 / 0.06356 = 157.3, rounded to 157.
      send(ostream,0x9,(short)IntX.round(state.exposure/(infoLinePeriod(state)/1000.0)));
    }

    // Set scan direction: low byte T/B, high byte R/L
    if (mesgcam==null || state.scanDirection!=mesgcam.scanDirection)
    { if ((zicount++)==0) send(ostream,0x0D,efkey);
      // Register 0x20 keeps 0x300 and sets bit 0 for bottom-to-top; register 0x115 sets bit 1 for
      // right-to-left. Both are always written together.
      short zv0x20=0x300;
      short zv0x115=0x0;
      if ((state.scanDirection&0xff)!='T') zv0x20|=0x001;
      send(ostream,0x20,zv0x20);
      if ((state.scanDirection&0xff00)!=('R'<<8)) zv0x115|=0x002;
      send(ostream,0x115,zv0x115);
    }

    // Closes the sequence with bit 15 of the key cleared (0x0108), only when at least one block
    // was written.
    if (zicount!=0) send(ostream,0x0D,(short)(efkey&(~0x8000)));
    // The base class upload runs last, after the closing write to 0x0D.
    return super.camUploadState(ostream,state,mesgcam);
  }

  // writes a register either into the given stream or directly via ioctl when the stream is null
  private void send(OutputStream ostream,int index,int v)
          throws SerialControlException
  { if (ostream!=null)
    { try { ostream.write((byte)0xf0);
            // Each register write is six bytes: 0xf0, 0, address high, address low, value high,
            // value low. camUploadDataStream reads back the same layout.
            ostream.write((byte)(0));
            ostream.write((byte)(index>>8));
            ostream.write((byte)(index>>0));
            ostream.write((byte)(v>>8));
            ostream.write((byte)(v>>0));
          } catch (IOException ex)
        { throw new SerialControlException(-22,
                    errorMessage(SerialControlException.mesgIO,ex.getMessage(),""));    }
    } else
    { short[] bufdata = new short[1];
      // Without a stream, the address high byte goes first to pseudo-register 0xf0. The value then
      // goes to the low address byte, so the second ioctl relies on that page having been set
      // first.
      bufdata[0] = (short)(index>>8);
      logIoctlWrite((byte)0xf0,bufdata);
      rs232.ioctlwrite(0xf0,bufdata);
      bufdata[0] = (short)(v);
      logIoctlWrite((byte)index,bufdata);
      rs232.ioctlwrite(index,bufdata);
    }
  }

  /**
   * Sets the page through 0xf0 the same way send does, then reads one 16-bit word from the low
   * address byte.
   */
  private int query(int addres)
          throws SerialControlException
  { short[] bufdata = new short[1];
    bufdata[0] = (short)(addres>>8);
    logIoctlWrite((byte)0xf0,bufdata);
    rs232.ioctlwrite(0xf0,bufdata);
    rs232.ioctlread(addres,bufdata);
    logIoctlRead((byte)addres,bufdata);
    // Masking to 0xffff turns the signed short into an unsigned 0..65535 result, so a register
    // holding 0x8000 gives 32768, not a negative value.
    return bufdata[0]&0xffff;
  }

  /**
   * Reads each register that camUploadState writes and decodes it with the same bit layout.
   */
  protected void camDownloadState(CameraState state0)
          throws SerialControlException
  { SiliconVideoMT9V135State state = (SiliconVideoMT9V135State)state0;
    int cmd;
    cmd = query(0x106);
    state.autoexp = (cmd&(0x1<<14))!=0 ? 1 : 0;
    state.autodc = (cmd&(0x1<<13))!=0 ? 1 : 0;
    state.autolsc = (cmd&(0x1<<10))!=0 ? 1 : 0;
    // Bit 7 is reversed: when it is set, autofc becomes 0, matching the upload.
    state.autofc = (cmd&(0x1<<7))!=0 ? 0 : 1;
    state.autowb = (cmd&(0x1<<1))!=0 ? 1 : 0;
    state.autoexptarget = (query(0x22e)&(0xFF<<0))>>0;
    // Bit 0 set means auto black level is off, the reverse of the stored flag.
    state.autobl = (query(0x60)&(0x1<<0))!=0 ? 0 : 1;
    state.lumaoffset = query(0x134);
    // Query test pattern
    state.testdata = (query(0x19B)&(0xF0))>>4;
    int zzirg,zzib,zzir,zzig;

    // Per-channel registers are read rather than 0x2F, so this also works when the upload used the
    // global write.
    zzirg = query(0x2B);
    zzib = query(0x2C);
    zzir = query(0x2D);
    zzig = query(0x2E);

    // digital gain in bits 9..11
    state.digitalgain[0] = codeToDiggain((zzirg>>9)&(0x7));
    state.digitalgain[1] = codeToDiggain((zzib>>9)&(0x7));
    state.digitalgain[2] = codeToDiggain((zzir>>9)&(0x7));
    state.digitalgain[3] = codeToDiggain((zzig>>9)&(0x7));

    // analog gain code in bits 0..8
    state.gainrgb[0] = MathX.gainToDBGain(codeToGain(zzirg & 0x1FF));
    state.gainrgb[1] = MathX.gainToDBGain(codeToGain(zzib & 0x1FF));
    state.gainrgb[2] = MathX.gainToDBGain(codeToGain(zzir & 0x1FF));
    state.gainrgb[3] = MathX.gainToDBGain(codeToGain(zzig & 0x1FF));

    // Called with false, as after a channel edit, so the gang value is derived from the four
    // channel gains just read.
    state.gaingang=DoubleX.setGangValuesAsMin(state.gaingang,state.gainrgb,gainlist[0],gainlist[gainlist.length-1],false);

    cmd = query(0x61); // Only lower 9 bits are valid, and stored in two complement format.
    // A 9-bit field of 0x1FF becomes -1 and 0x0FF becomes 255, covering the -255..255 offset
    // range.
    state.offsetrgb[0] = IntX.signExtend(cmd&0x1ff,9);

    cmd = query(0x62);
    state.offsetrgb[1] = IntX.signExtend(cmd&0x1ff,9);

    cmd = query(0x63);
    state.offsetrgb[2] = IntX.signExtend(cmd&0x1ff,9);

    cmd = query(0x64);
    state.offsetrgb[3] = IntX.signExtend(cmd&0x1ff,9);

    state.offsetgang=IntX.setGangValuesAsMin(state.offsetgang,state.offsetrgb,-255,255,false);

    cmd = query(0x09);
    // The line count becomes an exposure value; 157 lines give 157 * 0.06356 = 9.979.
    state.exposure = cmd*(infoLinePeriod(state)/1000.0);                  //Exposure time

    // Builds the same packing as the list items: 'T' or 'B' in the low byte and 'R' or 'L' shifted
    // into the high byte, because << binds before |.
    state.scanDirection = ((query(0x20) & 1) != 0 ? 'B' : 'T') | ((query(0x115) & 2) != 0 ? 'L' : 'R') << 8;
    super.camDownloadState(state);
  }

  /**
   * Plays back a byte image in send's six-byte record layout, writing each record straight to the
   * sensor through the ioctl path. The first two bytes of each record are skipped.
   */
  protected boolean camUploadDataStream(byte[] image)
            throws SerialControlException
  { for (int ii=0; (ii+5)<image.length; ii+=6)
    { int da,adr;
      // The loop only runs while a full record remains, so trailing bytes fewer than six are
      // ignored.
      adr = ((image[ii+2]&0xff)<<8) | (image[ii+3]&0xff);
      da = ((image[ii+4]&0xff)<<8) | (image[ii+5]&0xff);
      // The cast keeps the low 16 bits of the data word before send writes it.
      send(null,adr,(short)da);
    }
    return true;
  }

  public void muiAction(Object source,Object event,Object obj)
  { SiliconVideoMT9V135State state = (SiliconVideoMT9V135State)this.state;
    // A card change only refreshes the widget states and the exposure flip. The raw read and write
    // branches post a failed register access to the error log and do not throw it. Address or data
    // entry with the matching auto option off is ignored.
    if (source==card)
    { setMuiDisable(state);
    } else
    if (source==btn_rawread || (source==ni_rawadrs && state.autoReadReg!=0))
    { try { ni_rawdata.updateVar(query(((RefInt)ni_rawadrs.getTheVar()).get()));
          } catch (SerialControlException ex) { MuiSystem.theErrorLog.post(this,ex); }
    } else
    if (source==btn_rawwrite || (source==ni_rawdata && state.autoRiteReg!=0))
    { try { send(null,((RefInt)ni_rawadrs.getTheVar()).get(),((RefInt)ni_rawdata.getTheVar()).get());
          } catch (SerialControlException ex) { MuiSystem.theErrorLog.post(this,ex); }
    } else
    if (source==ni_rawdata || source==ni_rawadrs)
    { // do nothing until a register button is pressed
    } else
    { if (source instanceof MuiInput)
      { getMuiInput(source);
      }
      // Other widgets first store their value in the state through getMuiInput, then the base
      // class handles the event.
      super.muiAction1(source,event);
    }
  }

  /**
   * Does nothing when the given state equals the current one, so equal states cause no update
   * through setCameraState.
   */
  public void setState(SiliconVideoMT9V135State cstate1)
  { if (state.equals(cstate1)) return;
    // Calls copy on the given state, with the panel's own state as the second argument, before
    // handing the panel state on to setCameraState.
    cstate1.copy(cstate1,state);
    super.setCameraState(state);
  }

  /**
   * Returns the result of clone() on the panel state, cast to the sensor's state type.
   */
  public SiliconVideoMT9V135State getState()
  { return (SiliconVideoMT9V135State)state.clone();
  }
  
  /**
   * Returns 63.56 whatever the state holds. All exposure conversions divide it by 1000 to get the
   * time of one sensor line.
   */
  double infoLinePeriod(CameraState _state)
  { SiliconVideoMT9V135State state = (SiliconVideoMT9V135State)_state;    
    return 63.56;
  }
}
