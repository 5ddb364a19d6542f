import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.OutputStream;
import java.util.StringTokenizer;

class SiliconImaging1300Control extends SiliconImagingClass1Control
{ MuiCard card; MuiFlip flp_panexp, flp_frameperiod;
  MuiNumInput ni_pixelclk,
	      ni_exposure,ni_framePeriod1,ni_framePeriod2,ni_aoiTop,ni_aoiWidth,ni_aoiLeft,ni_aoiHeight,
              ni_hBlank,ni_vBlank,ni_shutterDelay, ni_gaingang;
  MuiNumInput[] ni_gainrgb = new MuiNumInput[4];
  MuiListInput lst_subsample, lst_scanDirection, lst_videoMode, lst_strobeMode;
  MuiOnInput on_colorGain,on_microExposure, on_macroExposure, on_subbinning;

  double refClockFreq = 3.6864;
  boolean gangIsAve = false; boolean gangIsMin = true;
  double[] gainlist = new double[0];

  int MAXWIDTH = 1280, MAXHEIGHT = 1024;
  int MODWIDTH = 2, MODHEIGHT = 2;
  int MINWIDTH = 4, MINHEIGHT = 3;

  int MAXGAININDEX = 47;
  boolean is1300 = false, is3300=false, has1300Genlock=true;

  public SiliconImaging1300Control(MuiInputee inputee, SiliconImaging1300State s, 
      SerialControlParms p, String cardname, String camModel, String options, SerialControl sc, int flags)
  { super(inputee,s,p,cardname,camModel,options,sc,flags);

      if (camModel.endsWith("RGB")) {s.isColor=true;}
    else                           {s.isColor=false;}
    if (camModel.indexOf("1300")>=0)
    { is1300 = true;
      MAXWIDTH = 1280; MAXHEIGHT = 1024;
      MAXGAININDEX = 47;
      gainlist = new double[MAXGAININDEX + 1];      
      for (int i=0; i<gainlist.length; ++i) 
          gainlist[i] = indexToDBGain1300(i);
     s.macroExposure = 0;
    }
    if (camModel.indexOf("3300")>=0)
    { is3300 = true;
      MAXWIDTH = 2048; MAXHEIGHT = 1536;
      MAXGAININDEX = 55;
      gainlist = new double[MAXGAININDEX+1];
      for (int i=0; i<gainlist.length; ++i) 
           gainlist[i] = indexToDBGain3300(i);
          
      s.hBlank = Math.max(21,s.hBlank); s.vBlank=Math.max(3,s.vBlank);
    }
    if (s.aoiWidthMax != MAXWIDTH)
     { s.aoiWidthMax = MAXWIDTH;
       s.aoiWidth = MAXWIDTH;
       s.aoiHeight = MAXHEIGHT;
       s.aoiLeft = 0;
       s.aoiTop = 0;
     }
  
    
    MoiFrases frases = new MoiFrases(getClass());
    String identtip = "Identification, as reported by the camera.";
    String stattip = "Status, as reported by the camera.";
    String camtip = "See the Silicon Imaging camera's manual for more information.";
    String controltip = "Adjustment of the camera's operating mode.";

    // pixel clock
    ni_pixelclk = new MuiNumInput(this, frases, "Pixel Clock", null, new RefDblVar(s.pixelclk),
            options.indexOf("NoPixelClockLimit")>=0 ?
        new MoiConstraintDblFreq(20,1000)
                            :
        new MoiConstraintDblFreq(20,80),
                new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 1572864, 1048576, 1048576),
                new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
    ni_pixelclk.setTip(frases, controltip + "  " + camtip);


    for (int i=0;i<4;++i)
    { String[] t={"GreenB","Blue","Red","GreenR"};
      ni_gainrgb[i] = new MuiNumInput(this, frases, "Gain, "+t[i], null, new RefDblVar(s.gainrgb[i]),
                                      new MoiConstraintDbl(this.gainlist[0],gainlist[gainlist.length-1]),
                                      new MoiStrDbl(102, 3, MuiStyle.intWidth),
                                      new MoiIncDecDblList(gainlist),MuiStyle.intWidth,-1069481984);
      ni_gainrgb[i].setTip(frases,controltip+"  "+camtip);
      ni_gainrgb[i].setUnits(frases,"dB");
    }
    ni_gaingang = new MuiNumInput(this, frases, "Gain", null, new RefDblVar(s.gaingang),
		      new MoiConstraintDbl(gainlist[0],gainlist[gainlist.length-1],'i',gainlist.length), 
                new MoiStrDbl(102, 3, MuiStyle.intWidth),
                      new MoiIncDecDblList(gainlist),MuiStyle.intWidth,-732889088);
    ni_gaingang.setTip(frases,controltip+"  "+camtip);
    ni_gaingang.setUnits(frases,"dB");
    // exposure
    ni_exposure = new MuiNumInput(this, frases, "Exposure", "Short Exposure", new RefDblVar(s.exposure),
                  new MoiConstraintDblTime(0,200,'i',2048), new MoiStrDblTime(102, 3, MuiStyle.intWidth,7,2,2), new MoiIncDecDbl(1),MuiStyle.intWidth,-732889088);
    ni_exposure.setTip(frases,controltip+"  "+camtip);
    ni_framePeriod1 = new MuiNumInput(this, frases, "Frame Period", null, new RefDblVar(s.framePeriod),
                  new MoiConstraintDblTime(.01,40,'i',3999), new MoiStrDblTime(102, 3, 
                                                                               MuiStyle.intWidth,131075,2,2),
                  new MoiIncDecDbl(1),MuiStyle.intWidth,-1069477888);
    ni_framePeriod1.setTip(frases,controltip+"  "+camtip);
    ni_framePeriod2 = new MuiNumInput(this, frases, "Max Exposure", null, new RefDblVar(s.framePeriod),
                  new MoiConstraintDblTime(.01,40,'i',3999), 
                  new MoiStrDblTime(102, 3, 
                                    MuiStyle.intWidth,131075,2,2),
                  new MoiIncDecDbl(1),MuiStyle.intWidth,-1069477888);
    ni_framePeriod2.setTip(frases,controltip+"  "+camtip);


    // aoi
    ni_aoiLeft = new MuiNumInput(this, frases, "AOI Left", null, new RefIntVar(s.aoiLeft),
                 new MoiConstraintLongMod(0,MAXWIDTH-MINWIDTH,MODWIDTH), new MoiStrLong(10), new MoiIncDecLong((is1300) ?  (long)MODWIDTH:(long)MODWIDTH*2),MuiStyle.intWidth, -1069481984);
    ni_aoiWidth = new MuiNumInput(this, frases, "AOI Width", null, new RefIntVar(s.aoiWidth),
                  new MoiConstraintLongMod(MINWIDTH,MAXWIDTH,MODWIDTH), new MoiStrLong(10), new MoiIncDecLong((long)MODWIDTH),MuiStyle.intWidth, -1069481984);
    ni_aoiTop = new MuiNumInput(this, frases, "AOI Top", null, new RefIntVar(s.aoiTop),
                  new MoiConstraintLongMod(0,MAXHEIGHT-MINHEIGHT,MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong((long)MODHEIGHT),MuiStyle.intWidth, -1069481984);
    ni_aoiHeight = new MuiNumInput(this, frases, "AOI Height", null, new RefIntVar(s.aoiHeight),
                   new MoiConstraintLongMod(MINHEIGHT,MAXHEIGHT,MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong((long)MODHEIGHT),MuiStyle.intWidth, -1069481984);
    ni_aoiLeft.setTip(frases,controltip+"  "+camtip);
    ni_aoiTop.setTip(frases,controltip+"  "+camtip);
    ni_aoiWidth.setTip(frases,controltip+"  "+camtip);
    ni_aoiHeight.setTip(frases,controltip+"  "+camtip);

    // subsample
    lst_subsample = new MuiListInput(this, new RefIntVar(s.subsample), frases, "Subsample", MuiStyle.intWidth, true, 0);
    lst_subsample.addItem(frases,"Disabled",0x01 + 0x100);
    lst_subsample.addItem(frases,"2 × 2",0x02 + 0x200);
    lst_subsample.addItem(frases,"4 × 4",0x04 + 0x400);
    lst_subsample.addItem(frases,"8 × 8",0x08 + 0x800);
    lst_subsample.addItem(frases,"1 × 2",0x02 + 0x100);
    lst_subsample.addItem(frases,"1 × 4",0x04 + 0x100);
    lst_subsample.addItem(frases,"1 × 8",0x08 + 0x100);
    lst_subsample.addItem(frases,"2 × 1",0x01 + 0x200);
    lst_subsample.addItem(frases,"2 × 4",0x04 + 0x200);
    lst_subsample.addItem(frases,"2 × 8",0x08 + 0x200);
    lst_subsample.addItem(frases,"4 × 1",0x01 + 0x400);
    lst_subsample.addItem(frases,"4 × 2",0x02 + 0x400);
    lst_subsample.addItem(frases,"4 × 8",0x08 + 0x400);
    lst_subsample.addItem(frases,"8 × 1",0x01 + 0x800);
    lst_subsample.addItem(frases,"8 × 2",0x02 + 0x800);
    lst_subsample.addItem(frases,"8 × 4",0x04 + 0x800);
    lst_subsample.fixVar();
    lst_subsample.setTip(frases,controltip+"  "+camtip);
    
    on_subbinning = new MuiOnInput(this, new RefIntVar(s.subbinning), -1, 1, frases, "Subsample with Binning", true, true, 48);     
    on_subbinning.setTip(frases,controltip+"  "+camtip);


    lst_scanDirection = new MuiListInput(this, new RefIntVar(s.scanDirection), frases, "Scan Direction", MuiStyle.intWidth, true, 0);
    lst_scanDirection.addItem(frases,"L-R/T-B",IntX.CC('R','T'));
    lst_scanDirection.addItem(frases,"L-R/B-T",IntX.CC('R','B'));
    lst_scanDirection.fixVar();
    lst_scanDirection.setTip(frases,controltip+"  "+camtip);

    // misc
    ni_hBlank = new MuiNumInput(this, frases, "H Blank", null, new RefIntVar(s.hBlank), null, new MoiStrLong(10), null,  MuiStyle.intWidth,false,3);
    ni_vBlank = new MuiNumInput(this, frases, "V Blank", null, new RefIntVar(s.vBlank), null, new MoiStrLong(10), null,  MuiStyle.intWidth,false,3);
    on_microExposure = new MuiOnInput(this, new RefIntVar(s.microExposure),-1,1, frases, "Enable Short Exposure", true, true, 48);
    on_microExposure.setTip(frases,"Alter the range of the Exposure control to allow exposures shorter than one line time.");
    on_macroExposure = new MuiOnInput(this, new RefIntVar(s.macroExposure), -1,1, frases, "Enable Long Exposure", true, true, 48);
    on_macroExposure.setTip(frases,"Alter the range of the Exposure control to allow exposures which lengthen the frame period.");

    lst_videoMode = new MuiListInput(this, new RefIntVar(s.videoMode), frases, "Shutter Mode", MuiStyle.intWidth, true, 0);
    if (is1300)
    { lst_videoMode.addItem(frases,"Rolling",'c');
      if (has1300Genlock) lst_videoMode.addItem(frases,"Genlock",'g');
      lst_videoMode.addItem(frases,"Triggered",'s');
    }
    if (is3300)
    { lst_videoMode.addItem(frases,"Continuous",'c');
      lst_videoMode.addItem(frases,"Snapshot",'s');
      lst_videoMode.addItem(frases,"Snapshot w. Reset",'\u0001');
    }
    lst_videoMode.fixVar();
    lst_videoMode.setTip(frases,controltip+"  "+camtip);

    lst_strobeMode = new MuiListInput(this, new RefIntVar(s.strobeMode), frases, "Strobe Mode", MuiStyle.intWidth, true, 0);
    lst_strobeMode.addItem(frases,"Disabled",'\u0000');
    lst_strobeMode.addItem(frases,"Exposure",'e');
    lst_strobeMode.addItem(frases,"One Line",'1');
    lst_strobeMode.fixVar();
    lst_strobeMode.setTip(frases,controltip+"  "+camtip);
    
    btn_reset = new MuiButton(this, frases, "Reset Sensor", MuiStyle.intWidth,32832);

    String mesg_colorgain = "Color Gains";
    on_colorGain = new MuiOnInput(this, new RefIntVar(s.enableColorGain), -1, 1, frases, mesg_colorgain, true, true, 48); 

    
    getMuiInput(s,null); setStateConstraints(null,s);

    MuiPanel panel1 = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panel1,0,-1,1,1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(panel1,0,-1,1,1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(panel1,0,-1,1,1, GridBagConstraints.EAST, ni_retries);
    AwtX.gridBagAdd(panel1,0,-1,1,1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(panel1,0,-1,1,1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

    MuiPanel panel2 = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panel2,0,-1,2,1, GridBagConstraints.EAST, ni_aoiLeft);
    AwtX.gridBagAdd(panel2,0,-1,2,1, GridBagConstraints.EAST, ni_aoiTop);
    AwtX.gridBagAdd(panel2,0,-1,2,1, GridBagConstraints.EAST, ni_aoiWidth);
    AwtX.gridBagAdd(panel2,0,-1,2,1, GridBagConstraints.EAST, ni_aoiHeight);
    if (is1300) AwtX.gridBagAdd(panel2,0,-1,2,1, GridBagConstraints.EAST, lst_scanDirection);
    AwtX.gridBagAdd(panel2,0,-1,2,1, GridBagConstraints.EAST, lst_subsample);
    if (is3300) AwtX.gridBagAdd(panel2,0,-1,2,1, GridBagConstraints.EAST, on_subbinning);
    
    MuiPanel panel3 = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panel3,0,-1,2,1, GridBagConstraints.EAST, lst_videoMode);
    if (is3300) AwtX.gridBagAdd(panel3,0,-1,2,1, GridBagConstraints.EAST, lst_strobeMode);
    AwtX.gridBagAdd(panel3,0,-1,2,1, GridBagConstraints.EAST, ni_pixelclk);
    AwtX.gridBagAdd(panel3,0,-1,2,1, GridBagConstraints.EAST, on_microExposure);
    if (is3300) AwtX.gridBagAdd(panel3,0,-1,2,1, GridBagConstraints.EAST, on_macroExposure);
    
    MuiPanel panel4a = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panel4a,0,-1,2,1, GridBagConstraints.EAST, ni_gaingang);
    AwtX.gridBagAdd(panel4a,0,-1,2,1,1.,0., GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gaingang.getScrollPot(), new Insets(0,0,0,0));

    MuiPanel panel4b = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panel4b,0,-1,1,1,1.,0., GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[0]);
    AwtX.gridBagAdd(panel4b,0,-1,1,1,1.,0., GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[1]);
    AwtX.gridBagAdd(panel4b,0,-1,1,1,1.,0., GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[2]);
    AwtX.gridBagAdd(panel4b,0,-1,1,1,1.,0., GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[3]);

    MuiPanel panel5 = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panel5,0,-1,1,1, GridBagConstraints.EAST, txt_firmware);
    AwtX.gridBagAdd(panel5,0,-1,1,1, GridBagConstraints.EAST, txt_sensortag);
    AwtX.gridBagAdd(panel5,0,-1,1,1, GridBagConstraints.EAST, txt_configcode);
    AwtX.gridBagAdd(panel5,0,-1,1,1, GridBagConstraints.EAST, txt_chipvers);
    
    AwtX.gridBagAdd(panel5,0,-1,1,1, GridBagConstraints.EAST, ni_hBlank);
    AwtX.gridBagAdd(panel5,0,-1,1,1, GridBagConstraints.EAST, ni_vBlank);

    MuiPanel panel6 = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panel6,0,-1,1,1, GridBagConstraints.EAST, txt_rawcommand);
    if (btn_save!=null) AwtX.gridBagAdd(panel6,0,-1,1,1, GridBagConstraints.EAST, btn_save);
    if (btn_load!=null) AwtX.gridBagAdd(panel6,0,-1,1,1, GridBagConstraints.EAST, btn_load);
    if (is3300) AwtX.gridBagAdd(panel6,0,-1,1,1, GridBagConstraints.EAST, btn_reset, MuiStyle.getScaledVerticalInsets());
    
    MuiPanel panelEx = new MuiPanel(new GridBagLayout());
    {
        this.flp_frameperiod = new MuiFlip();
        this.flp_frameperiod.addFlip('c',this.ni_framePeriod1);
        this.flp_frameperiod.addFlip('s',this.ni_framePeriod2);
        this.flp_frameperiod.addFlip(' ',new MuiPanel());

        AwtX.gridBagAdd(panelEx,0,-1,2,1,1.,0., GridBagConstraints.EAST, GridBagConstraints.NONE, this.flp_frameperiod);
        AwtX.gridBagAdd(panelEx,0,-1,2,1,1.,0., GridBagConstraints.EAST, GridBagConstraints.NONE, this.ni_exposure, new Insets(0,0,0,0));
        AwtX.gridBagAdd(panelEx,0,-1,2,1,1.,0., GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));

        AwtX.gridBagAdd(panelEx,0,-1,1,1, 1.,0., GridBagConstraints.EAST, GridBagConstraints.NONE, this.on_expMult50);
        AwtX.gridBagAdd(panelEx,1,-1,1,1, 1.,0., GridBagConstraints.WEST, GridBagConstraints.NONE, this.on_expMult60);
    }

    this.card = new MuiCard(this,589824);
    this.card.addCard(frases,"Port","CamPort",panel1,"Communication");
    this.card.addCard(frases,"Gain","CamGain",panel4a,"Gain");
    this.card.addCard(frases,"Gain2","CamGain2",panel4b,"White Balance");
    this.card.addCard(frases,"Mode","CamMode",panel3,"Mode & Timing");
    this.card.addCard(frases,"AOI","CamAOI",panel2,"Area of Interest & Readout");
    this.card.addCard(frases,"Info","CamInfo",panel5,"Information");
    this.card.addCard(frases,"Misc","CamMisc",panel6,"Miscellaneous");
    this.flp_panexp = new MuiFlip();
    this.flp_panexp.addFlip(false, new MuiPanel());
    this.flp_panexp.addFlip(true, new MuiBox1(frases,"Exposure & Rate",panelEx,3407872,.5));

    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.NORTH,this.card);
    swingAdd(BorderLayout.CENTER,this.flp_panexp);
    swingAdd(BorderLayout.SOUTH,new MuiBox1(this.pan_status,3407872));
    if ((flags&NOSHOWANDTELL)==0) this.showAndTell();
  }

  public void showAndTell()
  {       
      this.setMuiDisable(state);
      this.rs232open(true); 
      try
      {
        if (this.isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) 
        {this.card.setCard("Gain"); this.flp_panexp.setFlip(true);}
      }
      catch (IllegalArgumentException e) {}
  }
  
  protected void harvestCameraSettings(RefString rs, Object[] params)
    {
      snapSettings(rs,params,this.flp_panexp);
      int i=1;
      try { while (true) { snapSettings(rs,params,this.card.getCardComponent(i)); i++; } }
      catch(IllegalArgumentException e) {}                    
    }
  

  protected void setMuiDisable(CameraState s)
   { SiliconImaging1300State si1300state = (SiliconImaging1300State)s;
     boolean enab = this.isChannelOpenOrOffline();
     this.isChannelOpen();

     this.ni_hBlank.setActive(false,(enab) ? 3:0);
     this.ni_vBlank.setActive(false,(enab) ? 3:0);

     this.ni_pixelclk.setActive(enab,0);
     this.ni_gaingang.setActive(enab,0);
     this.ni_gainrgb[0].setActive(enab && si1300state.isColor && si1300state.enableColorGain!=0,(enab && si1300state.isColor) ? 4:0);
     this.ni_gainrgb[1].setActive(enab && si1300state.isColor && si1300state.enableColorGain!=0,(enab && si1300state.isColor) ? 4:0);
     this.ni_gainrgb[2].setActive(enab && si1300state.isColor && si1300state.enableColorGain!=0,(enab && si1300state.isColor) ? 4:0);
     this.ni_gainrgb[3].setActive(enab && si1300state.isColor && si1300state.enableColorGain!=0,(enab && si1300state.isColor) ? 4:0);
     this.ni_exposure.setActive(enab && si1300state.videoMode != 'g',0);      
     
     
     this.ni_aoiTop.setActive(enab,0);
     this.ni_aoiWidth.setActive(enab,0);
     this.ni_aoiLeft.setActive(enab,0);
     this.ni_aoiHeight.setActive(enab,0);

     this.lst_strobeMode.setActive(enab,0);
     this.lst_subsample.setActive(enab,0);
     this.on_subbinning.setActive(enab && si1300state.subsample != 0x01+0x100,0);
     this.lst_scanDirection.setActive(enab,0);
     this.on_microExposure.setActive(enab,0);
     this.on_macroExposure.setActive(enab,0);
     this.lst_videoMode.setActive(enab,0);


     ni_framePeriod1.setActive(enab && si1300state.videoMode == 'c',0);
     ni_framePeriod2.setActive(enab && (si1300state.videoMode == 's' || si1300state.videoMode=='\u0001'),   0);

     this.on_colorGain.setActive(enab,0);

     try { this.flp_panexp.setFlip( !this.card.getCurrentCardName().equals("Port")); }
     catch(IllegalArgumentException e) {}
     try
     { if (si1300state.macroExposure!=0) this.flp_frameperiod.setFlip(' ');
                                    else this.flp_frameperiod.setFlip( (si1300state.videoMode=='c' || si1300state.videoMode=='g')  ? 'c':'s');
     }
     catch(IllegalArgumentException e) {}

     super.setMuiDisable(si1300state);
   }

  protected void getMuiInput(CameraState state, Object changed)
  { SiliconImaging1300State s = (SiliconImaging1300State)state;
    if (this.ni_pixelclk!=null)
    {
      s.pixelclk = ((RefDbl)this.ni_pixelclk.getTheVar()).get();
      s.gaingang     = ((RefDbl)this.ni_gaingang.getTheVar()).get();
      s.gainrgb[0]   = ((RefDbl)this.ni_gainrgb[0].getTheVar()).get();
      s.gainrgb[1]   = ((RefDbl)this.ni_gainrgb[1].getTheVar()).get();
      s.gainrgb[2]   = ((RefDbl)this.ni_gainrgb[2].getTheVar()).get();
      s.gainrgb[3]   = ((RefDbl)this.ni_gainrgb[3].getTheVar()).get();
      s.exposure = ((RefDbl)this.ni_exposure.getTheVar()).get();
      s.aoiLeft = ((RefInt)this.ni_aoiLeft.getTheVar()).get();
      s.aoiWidth = ((RefInt)this.ni_aoiWidth.getTheVar()).get();
      s.aoiTop = ((RefInt)this.ni_aoiTop.getTheVar()).get();
      s.aoiHeight = ((RefInt)this.ni_aoiHeight.getTheVar()).get();
      s.strobeMode = this.lst_strobeMode.getTheVar().get();
      s.subsample        = this.lst_subsample.getTheVar().get();
      s.subbinning        = this.on_subbinning.getTheVar().get();
      s.scanDirection        = this.lst_scanDirection.getTheVar().get();

      s.microExposure    = this.on_microExposure.getTheVar().get();
      s.macroExposure    = this.on_macroExposure.getTheVar().get();

      s.videoMode = this.lst_videoMode.getTheVar().get();
      s.enableColorGain = this.on_colorGain.getTheVar().get();

      if (changed==this.ni_framePeriod2)
           s.framePeriod = ((RefDbl)this.ni_framePeriod2.getTheVar()).get();
      else s.framePeriod = ((RefDbl)this.ni_framePeriod1.getTheVar()).get();
    }
    super.getMuiInput(state,changed);
  }

  protected void setMuiInput(CameraState state)
  { SiliconImaging1300State s = (SiliconImaging1300State)state;
    if (this.ni_pixelclk!=null)
    {
      this.ni_hBlank.updateVar(s.hBlank);
      this.ni_vBlank.updateVar(s.vBlank);
      this.ni_pixelclk.updateVar(s.pixelclk);
      this.ni_gaingang.updateVar(s.gaingang);
      this.ni_gainrgb[0].updateVar(s.gainrgb[0]);
      this.ni_gainrgb[1].updateVar(s.gainrgb[1]);
      this.ni_gainrgb[2].updateVar(s.gainrgb[2]);
      this.ni_gainrgb[3].updateVar(s.gainrgb[3]);
      this.ni_exposure.updateVar(s.exposure);
      this.ni_framePeriod1.updateVar(s.framePeriod);
      this.ni_framePeriod2.updateVar(s.framePeriod);
      this.ni_aoiTop.updateVar(s.aoiTop);
      this.ni_aoiWidth.updateVar(s.aoiWidth);
      this.ni_aoiLeft.updateVar(s.aoiLeft);
      this.ni_aoiHeight.updateVar(s.aoiHeight);
      this.lst_subsample.updateVar(s.subsample);
      this.on_subbinning.updateVar(s.subbinning);
      this.on_colorGain.updateVar(s.enableColorGain);
      this.lst_scanDirection.updateVar(s.scanDirection);
      this.on_microExposure.updateVar(s.microExposure);
      this.on_macroExposure.updateVar(s.macroExposure);
      this.lst_videoMode.updateVar(s.videoMode);
      this.lst_strobeMode.updateVar(s.strobeMode);
    }
    super.setMuiInput(state);
  }

  protected void camDownloadID(CameraState s) throws SerialControlException
  { SiliconImagingClass1State state = (SiliconImagingClass1State)s;
  super.camDownloadID(state);
  try {
   state.chipvers = ""; state.chipvers = IntX.toUpperCaseHex(this.queryReg(0),4);
   }
  catch(NumberFormatException e) {}
  catch(StringIndexOutOfBoundsException e) {}
  catch(SerialControlException e) {}
  }

  private double gainmax(SiliconImaging1300State s) { return Math.max(s.gainrgb[0],Math.max(s.gainrgb[1],Math.max(s.gainrgb[2],s.gainrgb[3]))); }
  private double gainmin(SiliconImaging1300State s) { return Math.min(s.gainrgb[0],Math.min(s.gainrgb[1],Math.min(s.gainrgb[2],s.gainrgb[3]))); }
  private double gainave(SiliconImaging1300State s) { return (s.gainrgb[0]+s.gainrgb[1]+s.gainrgb[2]+s.gainrgb[3])/4.; }

  protected void setStateConstraints(Object changed, CameraState state)
  { SiliconImaging1300State s =(SiliconImaging1300State)state;

    if (s.isColor==false) {s.gainrgb[0]=s.gainrgb[1]=s.gainrgb[2]=s.gainrgb[3]=s.gaingang;}

    for (int i=0; i<2; ++i)
    { s.aoiWidth = Math.max(s.aoiWidth,MINWIDTH);
      s.aoiHeight = Math.max(s.aoiHeight,MINHEIGHT);
      if ((changed==this.ni_aoiTop||i>0) && s.aoiTop+s.aoiHeight > MAXHEIGHT) s.aoiHeight = MAXHEIGHT-s.aoiTop;
      if ((changed==this.ni_aoiHeight||i>0) && s.aoiTop+s.aoiHeight > MAXHEIGHT) s.aoiTop = MAXHEIGHT-s.aoiHeight;
      if ((changed==this.ni_aoiLeft||i>0) && s.aoiLeft+s.aoiWidth > MAXWIDTH) s.aoiWidth = MAXWIDTH-s.aoiLeft;
      if ((changed==this.ni_aoiWidth||i>0) && s.aoiLeft+s.aoiWidth > MAXWIDTH) s.aoiLeft = MAXWIDTH-s.aoiWidth;

      if (is3300)
      { int colsubsample = ((codeReg23(s)&0x00f0)>>4)+1;
        s.aoiLeft = s.aoiLeft/colsubsample*colsubsample;
      }
    }
    
    if (s.expMult!=0)
         s.exposure = adjustToMultipleOfPeriod(s.exposure,1000./(s.expMult*2),this.ni_exposure.getConstraints());

    if (changed==null || changed==this.ni_pixelclk) s.pixelclk = ICS307i(ICS307(s.pixelclk,refClockFreq),refClockFreq);

    if (changed==this.ni_gaingang && this.ni_gaingang !=null)
    { double oldavg = (this.gangIsAve) ? this.gainave(s):this.gainmin(s);
      s.gainrgb[0]+= s.gaingang-oldavg;
      s.gainrgb[1]+= s.gaingang-oldavg;
      s.gainrgb[2]+= s.gaingang-oldavg;
      s.gainrgb[3]+= s.gaingang-oldavg;

      double min = this.gainmin(s);
      if (min<0.) {s.gainrgb[0]+= -min;
                   s.gainrgb[1]+= -min;
                   s.gainrgb[2]+= -min;
                   s.gainrgb[3]+= -min;
                  }

      double max = this.gainmax(s);
      if (max > this.gainlist[this.gainlist.length-1])
       {  s.gainrgb[0]-= max- this.gainlist[this.gainlist.length-1];
          s.gainrgb[1]-= max- this.gainlist[this.gainlist.length-1];
          s.gainrgb[2]-= max- this.gainlist[this.gainlist.length-1];
          s.gainrgb[3]-= max- this.gainlist[this.gainlist.length-1];
       }

      s.gaingang = (gangIsAve) ? this.gainave(s): this.gainmin(s);
    }

    if (changed==this.ni_gainrgb[0] || changed==this.ni_gainrgb[1] || changed==this.ni_gainrgb[2] || changed==this.ni_gainrgb[3] || changed==null)
    { s.gaingang = (gangIsAve) ? this.gainave(s):this.gainmin(s);
    }


    if (is1300)
    { double linePeriod  = this.infoLinePeriod(s)/1e3;
      double minPeriod = (s.aoiHeight*linePeriod) - 180./(s.pixelclk*1e3);
      s.vBlank = IntX.round((s.framePeriod-minPeriod)/linePeriod);
    }

    if (is3300) 
    {
        if (s.macroExposure!=0)
        { s.vBlank = 3;
          s.hBlank = 21;
        }
        else 
        { SiliconImaging1300State maxFP = (SiliconImaging1300State)s.clone(); maxFP.hBlank = 21;
          double linePeriod = infoLinePeriod(maxFP);
          int nLines = (int)Math.ceil((double)s.aoiHeight/(1 + (codeReg22(s)&0x7)));
          int vBlank = IntX.round((1e3*s.framePeriod - nLines*linePeriod)/linePeriod);
          if (vBlank<=2047) {s.vBlank = Math.max(3,vBlank); s.hBlank=21;}
          else
          { s.hBlank = 2047;
            linePeriod = infoLinePeriod(s);
            s.vBlank = Math.max(3,IntX.round((1e3*s.framePeriod - nLines*linePeriod)/linePeriod));
          }
        }   
    }

   super.setStateConstraints(changed,s);
  }

  protected void setMuiConstraints(Object changed, CameraState state)
  { SiliconImaging1300State s =(SiliconImaging1300State)state;

    if (changed==null || changed==this.on_colorGain)
    { double max = MathX.max(s.gainrgb)-s.gaingang;
      this.ni_gaingang.setConstraints(new MoiConstraintDbl( this.gainlist[0], this.gainlist[this.gainlist.length-1]-((s.enableColorGain==0) ? max:0), 'i', gainlist.length));
    }

    if (changed==null || changed.equals(this.on_expMult50) || changed.equals(this.on_expMult60))
     { if (s.expMult!=0)
        { if (!(this.ni_exposure.getIncDec() instanceof MoiIncDecDblTime)) {
          this.ni_exposure.setIncDec(new MoiIncDecDblTime(1000./(s.expMult*2)));
         }
        }
        else
         { if (this.ni_exposure.getIncDec() instanceof MoiIncDecDblTime) {
             this.ni_exposure.setIncDec(new MoiIncDecDbl(1));}
         }
     }
    
    if (changed==null 
          || changed.equals(this.on_microExposure)
          || changed.equals(this.on_macroExposure)
          || changed.equals(this.ni_pixelclk)
          || changed.equals(this.ni_framePeriod1)
          || changed.equals(this.ni_framePeriod2)
          || changed.equals(this.lst_subsample)
          || changed.equals(this.on_subbinning)
          || changed.equals(this.ni_aoiWidth)
          || changed.equals(this.ni_aoiHeight)
          )
    { double linePeriod  = this.infoLinePeriod(s)/1e3;
      double framePeriodMin=0.; double framePeriodMax=0.;

      // for 1300: minimum frame time is the time to read out active and blanking rows, with no blanking
      // for 3300: minimum frame time is the time to read out active rows
      // for 1300: maximum 11-bit blanking
      // for 3300: 11-bit blanking and maximum active rows

      if (is1300)
      { framePeriodMin = (s.aoiHeight*linePeriod) -180./(s.pixelclk*1e3);
        framePeriodMax = linePeriod*2047.;
      }
      if (is3300)
      { SiliconImaging1300State maxHBlank = (SiliconImaging1300State)s.clone(); maxHBlank.hBlank=2047;
        double linePeriodMaxBlank = this.infoLinePeriod(maxHBlank)/1e3;

        double activePeriod = (int)Math.ceil((double)s.aoiHeight/(1 + (codeReg22(s)&0x7)))*linePeriod;
        framePeriodMin = activePeriod;
        framePeriodMax = linePeriodMaxBlank*2047. + activePeriod;
      }

      this.ni_framePeriod1.setConstraintsAndFix(new MoiConstraintDblTime( framePeriodMin, framePeriodMax, 'i', 3999));
      this.ni_framePeriod2.setConstraintsAndFix(new MoiConstraintDblTime( framePeriodMin, framePeriodMax, 'i', 3999));
      s.framePeriod = Math.min(framePeriodMax,Math.max(framePeriodMin,s.framePeriod));

      double expMin=1.*linePeriod;
      if (s.microExposure!=0) expMin = 4./(s.pixelclk*1e3);

      double expMax = s.framePeriod;
      if (is3300 && s.macroExposure!=0) expMax = ((1L << 32) - 1) * linePeriod;
      this.ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(expMin,expMax,'i',s.aoiHeight-1));

      s.exposure = Math.min(expMax,Math.max(expMin,s.exposure));
    }

    super.setMuiConstraints(changed,s);
  }

  // converting between gain index, linear gain, & decibel gain.

  static double indexToGain3300(int index) {
      double r = 0;
      if (index <= 24) {
          r = 1.0 + index * 0.125;
      } else if (index <= 39) {
          r = 4.25 + (index - 24 - 1) * 0.25;
      } else {
          r = 8.0 + (index - 24 - 15 - 1) * 8;
      }
      return(r);
  }

  static int gainToIndex3300(double gain) {
      int idx = 0;
      if (gain <= 4) {
          idx = IntX.round((gain - 1) / 0.125);
      } else if (gain <= 8) {
          idx = 25 + IntX.round((gain - 4.25) / 0.25);
      } else {
          idx = 40 + IntX.round((gain - 8) / 8);
      }
      return(idx);
  }

  static double indexToDBGain3300(int index) {
        return 20 * MathX.log10(indexToGain3300(index));
  }

  static int dBGainToIndex3300(double dbgain) {
        return gainToIndex3300(MathX.pow10(dbgain / 20));
  }

  static int indexToCode3300(int index) {
      int code = 0;
      if (index <= 24) {
          code = index + 8;
      } else if (index <= 40) {
          code = 81 + index - 24 - 1;
      } else {
          code = 96 + (((index - 24 - 15 - 1) * 8)<<8);
      }
      return(code);
  }

  static int codeToIndex3300(int code) {
      int index = 0;
      if (code <= 32) {
          index = code - 8;
      } else if (code <= 96) {
          index = 25 + (code - 81);
      } else {
          int code2 = (code & 0xff00) >> 8;
          index = 40 + (code2/8);
      }
      return(index);
  }

  private double indexToGain1300(int index) {
      double r = 0;
      if (index <= 24) {
          r = 1.0 + index * 0.125;
      } else if (index <= 39) {
          r = 4.25 + (index - 24 - 1) * 0.25;
      } else {
          r = (9.00 + (index - 24 - 15 - 2) * 1.0);
      }
      return(r);
  }

  private int gainToIndex1300(double gain) {
      int idx = 0;
      if (gain <= 4) {
          idx = IntX.round((gain - 1) / 0.125);
      } else if (gain <= 8) {
          idx = 25 + IntX.round((gain - 4.25) / 0.25);
      } else {
          idx = 41 + IntX.round((gain - 9) / 1.0);
      }
      return(idx);
  }

  private double indexToDBGain1300(int index) {
        return 20 * MathX.log10(indexToGain1300(index));
  }

  private int dBGainToIndex1300(double dbgain) {
        return gainToIndex1300(MathX.pow10(dbgain / 20));
  }

  private int indexToCode1300(int index) {
      int code = 0;
      if (index <= 24) {
          code = index + 8;
      } else if (index <= 39) {
          code = 81 + index - 24 - 1;
      } else {
          code = 97 + index - 24 - 15 - 2;
      }
      return(code);
  }

  private int codeToIndex1300(int code) {
      int index = 0;
      if (code <= 32) {
          index = code - 8;
      } else if (code <= 96) {
          index = 25 + (code - 81);
      } else {
          index = 41 + (code - 97);
      }
      return(index);
  }

  private int codeReg22(SiliconImaging1300State s)
  {
      switch ((s.subsample&0xff)>>0 | ((s.subbinning!=0) ? 0x100:0))
      { case 0x01: case 0x101: return 0x00;
        case 0x02: return 0x01;
        case 0x04: return 0x03;
        case 0x08: return 0x07;
        case 0x102: return 0x11; // 2x binning
        case 0x104: return 0x23; // 4x;
        case 0x108: return 0x27; // 8x;
      }
     return 0;
  }

  private int codeReg23(SiliconImaging1300State s)
  {
      switch ((s.subsample&0xff00)>>8 | ((s.subbinning!=0) ? 0x100:0) )
      { case 0x01: case 0x101: return 0x00;
        case 0x02: return 0x01;
        case 0x04: return 0x03;
        case 0x08: return 0x07;
        case 0x102: return 0x11; // 2x;
        case 0x104: return 0x23; // 4x;
        case 0x108: return 0x27; // 8x;
      }
     return 0;
  }

  protected void camReset(boolean hard) throws SerialControlException
  {
   for (int i=0;i<3;++i)
     { this.rs232.xmt(StringX.getLowBytes("c\r"));
       this.logXmt("c\r");
       this.rs232.sleep(50);

       if (is1300&&this.has1300Genlock) { 
         this.rs232.xmt(StringX.getLowBytes("g0\r"));
         this.logXmt("g0\r");
         this.rs232.sleep(50);}
     }
    this.rs232.sleep(100);
    this.rs232.rcvPollAndQueue();
    this.rs232.rcvQueueRemoveAllElements();

    if (hard && is3300)
    { this.send(null,"ly0d0001"); //force master reset?
      this.send(null,"ly0d0000");
    }

    super.camReset(hard);
  }

  protected int camUploadState(OutputStream stream, CameraState s1, CameraState s2)
  throws SerialControlException
  { SiliconImaging1300State s = (SiliconImaging1300State) s1;
    SiliconImaging1300State fromState = (SiliconImaging1300State) s2;
    int sent = 0;

    if (fromState==null || s.pixelclk!=fromState.pixelclk)
    { if (sent++==0) {this.send(stream,"c"); if (is1300&&has1300Genlock) this.send(stream,"g0");}
      this.send(stream,"lc3" + IntX.toLowerCaseHex(ICS307(s.pixelclk,this.refClockFreq),5));
    }

    if (is1300)
    {
    if (fromState==null || s.gaingang!=fromState.gaingang || s.gainrgb[0]!=fromState.gainrgb[0] || s.gainrgb[1]!=fromState.gainrgb[1] || s.gainrgb[2]!=fromState.gainrgb[2] || s.gainrgb[3]!=fromState.gainrgb[3])
    { if (sent++==0) {this.send(stream,"c"); if (this.has1300Genlock) this.send(stream,"g0");}

      if (s.gainrgb[3]==s.gainrgb[0] && s.gainrgb[3]==s.gainrgb[1] && s.gainrgb[3]==s.gainrgb[2])
       this.send(stream,"ly35" + IntX.toLowerCaseHex( indexToCode1300( dBGainToIndex1300( s.gainrgb[3])),4));
      else
      { this.send(stream,"ly2b" + IntX.toLowerCaseHex( indexToCode1300( dBGainToIndex1300( s.gainrgb[3])),4));
        this.send(stream,"ly2c" + IntX.toLowerCaseHex( indexToCode1300( dBGainToIndex1300( s.gainrgb[1])),4));
        this.send(stream,"ly2d" + IntX.toLowerCaseHex( indexToCode1300( dBGainToIndex1300( s.gainrgb[2])),4));
        this.send(stream,"ly2e" + IntX.toLowerCaseHex( indexToCode1300( dBGainToIndex1300( s.gainrgb[0])),4));
      }
    }
  
    if (fromState==null || s.subsample!=fromState.subsample || s.scanDirection!=fromState.scanDirection)
    { if (sent++==0){ this.send(stream,"c"); if (this.has1300Genlock) this.send(stream,"g0");} 
      int mode28 = 0;
      int mode20 = 0;
      switch (s.subsample&0x0f)
      { case 2: mode20|=0x10; break;
        case 4: mode28|=0x08; break;
        case 8: mode28|=0x20; break;
      }

      switch ((s.subsample&0x0f00)>>8)
      { case 2: mode20|=0x08; break;
        case 4: mode28|=0x04; break;
        case 8: mode28|=0x10; break;
      }

      if (s.scanDirection==IntX.CC('R','B')) mode20|=0x80;  // scan bottom to top
      mode20|=0x0104;

      this.send(stream,"ly1e" + IntX.toLowerCaseHex(mode28,4));
      this.send(stream,"ly20" + IntX.toLowerCaseHex(mode20,4));
    }

    if (fromState==null || s.aoiLeft!=fromState.aoiLeft || s.aoiTop!=fromState.aoiTop || s.aoiWidth!=fromState.aoiWidth || s.aoiHeight!=fromState.aoiHeight)
      { if (sent++==0) {this.send(stream,"c"); if (this.has1300Genlock) this.send(stream,"g0");}
       this.send(stream,"ly04" + IntX.toLowerCaseHex(s.aoiWidth-1,4));
       this.send(stream,"ly03" + IntX.toLowerCaseHex(s.aoiHeight-1,4));
       this.send(stream,"ly02" + IntX.toLowerCaseHex(s.aoiLeft+14,4));
       this.send(stream,"ly01" + IntX.toLowerCaseHex(s.aoiTop+12,4));
      }

    if (fromState==null || s.videoMode!=fromState.videoMode
                        || s.microExposure!=fromState.microExposure
                        || s.exposure!=fromState.exposure
                        || s.subsample!=fromState.subsample
                        || s.aoiWidth!=fromState.aoiWidth
                        || s.pixelclk!=fromState.pixelclk)
    { if (sent++==0) {this.send(stream,"c"); if (this.has1300Genlock) this.send(stream,"g0");}

      double linePeriod  = this.infoLinePeriod(s)/1e3;

      if (s.exposure>=linePeriod)
      { int exp = IntX.round(s.exposure/linePeriod);
        this.send(stream,"ly09" + IntX.toLowerCaseHex(exp,4));
        this.send(stream,"ly0C" + IntX.toLowerCaseHex(0   ,4));
      }  
      else
      { int subHoriz = (s.subsample&0x00ff);
        int subVert  = (s.subsample&0xff00)>>8;
        int exp = IntX.round ( (1*(s.aoiWidth/subVert + s.hBlank + 244) - s.exposure*1e3*s.pixelclk - 180.)/4. );
        this.send(stream,"ly09" + IntX.toLowerCaseHex(1,4));
        this.send(stream,"ly0C" + IntX.toLowerCaseHex(exp,4));
      }
    }

    if (fromState==null || s.vBlank!=fromState.vBlank || s.hBlank != fromState.hBlank)
    { if (sent++==0) {this.send(stream,"c"); if (this.has1300Genlock) this.send(stream,"g0");}
      this.send(stream,"ly05" + IntX.toLowerCaseHex(s.hBlank ,4));
      this.send(stream,"ly06" + IntX.toLowerCaseHex(s.vBlank ,4));
     }

    } // if is1300

    if (is3300)
    {
     if (fromState==null || s.gaingang!=fromState.gaingang || s.gainrgb[0]!=fromState.gainrgb[0] || s.gainrgb[1]!=fromState.gainrgb[1] || s.gainrgb[2]!=fromState.gainrgb[2] || s.gainrgb[3]!=fromState.gainrgb[3])
    { if (sent++==0){ this.send(stream,"c");}
      if (s.gainrgb[3]==s.gainrgb[0] && s.gainrgb[3]==s.gainrgb[1] && s.gainrgb[3]==s.gainrgb[2])
       this.send(stream,"ly35" + IntX.toLowerCaseHex( indexToCode3300( dBGainToIndex3300( s.gainrgb[3])),4));
      else
      { this.send(stream,"ly2b" + IntX.toLowerCaseHex( indexToCode3300( dBGainToIndex3300( s.gainrgb[3])),4));
        this.send(stream,"ly2c" + IntX.toLowerCaseHex( indexToCode3300( dBGainToIndex3300( s.gainrgb[1])),4));
        this.send(stream,"ly2d" + IntX.toLowerCaseHex( indexToCode3300( dBGainToIndex3300( s.gainrgb[2])),4));
        this.send(stream,"ly2e" + IntX.toLowerCaseHex( indexToCode3300( dBGainToIndex3300( s.gainrgb[0])),4));
      }
    }

    if (fromState==null || s.subsample!=fromState.subsample || s.subbinning!=fromState.subbinning)
    { if (sent++==0){ this.send(stream,"c");} 
      this.send(stream,"ly22"+ IntX.toLowerCaseHex(codeReg22(s),4));
            this.send(stream,"ly23" +IntX.toLowerCaseHex(codeReg23(s),4));
    }

    if (fromState==null || s.aoiLeft!=fromState.aoiLeft || s.aoiTop!=fromState.aoiTop || s.aoiWidth!=fromState.aoiWidth || s.aoiHeight!=fromState.aoiHeight)
    { if (sent++==0) this.send(stream,"c"); 
      this.send(stream,"ly04" + IntX.toLowerCaseHex(s.aoiWidth-1,4));
      this.send(stream,"ly03" + IntX.toLowerCaseHex(s.aoiHeight-1,4));
      this.send(stream,"ly02" + IntX.toLowerCaseHex(s.aoiLeft+32,4));
      this.send(stream,"ly01" + IntX.toLowerCaseHex(s.aoiTop+20,4));
    }

    if (fromState==null || s.microExposure!=fromState.microExposure
                        || s.macroExposure!=fromState.macroExposure
                        || s.exposure!=fromState.exposure
                        || s.subsample!=fromState.subsample
                        || s.subbinning!=fromState.subbinning
                        || s.aoiWidth!=fromState.aoiWidth 
                        || s.aoiHeight!=fromState.aoiHeight
                        || s.hBlank!=fromState.hBlank
                        || s.pixelclk!=fromState.pixelclk)
    { if (sent++==0) this.send(stream,"c");

      double linePeriod  = this.infoLinePeriod(s)/1e3;
      if (s.exposure>=linePeriod)
      { long exp = LongX.round( s.exposure/linePeriod);
        int  expLow  = (int)(exp & 0xffff);
        int  expHigh = (int)(exp >> 16 & 0xffff);
        this.send(stream,"ly09" + IntX.toLowerCaseHex(expLow     ,4));
        this.send(stream,"ly08" + IntX.toLowerCaseHex(expHigh    ,4));
        this.send(stream,"ly0C" + IntX.toLowerCaseHex(0   ,4));
      }  
      else
      { 
        int corClock = 0;
        switch (this.codeReg22(s)&((0xf0)))
        { default: corClock = 331; break;
          case 0x10: corClock = 673; break;
          case 0x20: corClock = 999; break;
        }
        
        int tClock = IntX.round ( infoLinePeriod(s)*s.pixelclk - s.exposure*1e3*s.pixelclk - corClock + 132);
        this.send(stream,"ly09" + IntX.toLowerCaseHex(1,4));
        this.send(stream,"ly08" + IntX.toLowerCaseHex(0,4));
        this.send(stream,"ly0C" + IntX.toLowerCaseHex(tClock,4));
      }
    }

    if (fromState==null || s.vBlank!=fromState.vBlank || s.hBlank != fromState.hBlank)
    { if (sent++==0) this.send(stream,"c");
      this.send(stream,"ly05" + IntX.toLowerCaseHex(s.hBlank ,4));
      this.send(stream,"ly06" + IntX.toLowerCaseHex(s.vBlank ,4));
    }

    if (fromState==null || s.videoMode!=fromState.videoMode)
    { this.send(stream,"ly21"+  IntX.toLowerCaseHex((s.videoMode=='\u0001') ? 0x03:0x00,4));
    }

    if (fromState==null|| s.strobeMode!=fromState.strobeMode)
      { int mode = 0;
       switch (s.strobeMode)
       { case 'e':  mode |= 3<<9; break;
         case '1':   mode |= 1<<9; break;
       }
       this.send(stream,"ly1E" + IntX.toLowerCaseHex(mode,4));
      }

    } // if is3300

    if (fromState==null
       || (sent>0 && (s.videoMode=='s'|| s.videoMode=='\u0001' || s.videoMode=='g'))
       || s.videoMode!=fromState.videoMode)
     { if (sent++==0){ this.send(stream,"c");  if (this.is1300 && this.has1300Genlock) this.send(stream,"g0");}
       this.send(stream,(s.videoMode=='s') ? "f":(s.videoMode=='g') ? "g1" :"c");
     }

    return super.camUploadState(stream,s,fromState);
  }

  protected void camInit(OutputStream stream, boolean power) throws SerialControlException
    { super.camInit(stream,power); }

  protected void camDownloadState(CameraState s) throws SerialControlException
  { SiliconImaging1300State state = (SiliconImaging1300State)s;

    String[] r;
    try
    { r = parseCRNL(this.query("s"));
      for (int i=0; i<r.length; ++i)
      { String R = r[i].toUpperCase();
        if (R.startsWith("110:"))
          state.pixelclk  = ICS307i(0xfffff & Integer.parseInt( stripFirstWord(R.substring(4)),16), refClockFreq);
      }
    }
    catch (NumberFormatException e)
    { throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,"s"));
    }

    super.camDownloadState(s);
  }

  // read a register
  protected int queryReg(int which) throws SerialControlException
  {  String r = stripCRNL(this.query("lo"+IntX.toLowerCaseHex(which,2),1));
    try {
      if (r.indexOf(':')>=0) r = r.substring(1+r.indexOf(':'));
      return Integer.parseInt(r,16);
       }
      catch (NumberFormatException e)
        { throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,"dump",r)); }
  }


  protected boolean camUploadDataStream(byte[] data) throws SerialControlException
  {
    return false;
  }


  protected boolean camDownloadDataStream(byte[] data, CameraState s) throws SerialControlException
  {  SiliconImaging1300State state = (SiliconImaging1300State) s;

      int mode28=-1;
      int mode20=-1;
      int mode21=-1;
      int reg22=-1;
      int reg23=-1;
      
      int exposeOffset=-1;
      int exposeMultHigh=-1, exposeMultLow=-1;

      int videoMode = -1;

      StringTokenizer t = new StringTokenizer(new String(data),"\r",false);
      while (t.hasMoreTokens())
      { String rr = t.nextToken().toLowerCase();
        try
        { if (rr.equals("c")) videoMode='c';
          if (rr.equals("g1")) videoMode='g';
          if (rr.equals("f")) videoMode='s';

          if (rr.startsWith("lc3")) state.pixelclk  = ICS307i( Integer.parseInt(rr.substring(3),16), refClockFreq);

          if (is1300)
          { if (rr.startsWith("ly35"))
            { int code = Integer.parseInt((rr.substring(4)),16);
              state.gainrgb[3] = indexToDBGain1300(codeToIndex1300(code));
              state.gainrgb[1] = indexToDBGain1300(codeToIndex1300(code));
              state.gainrgb[2] = indexToDBGain1300(codeToIndex1300(code));
              state.gainrgb[0] = indexToDBGain1300(codeToIndex1300(code));
            }
            if (rr.startsWith("ly2b"))
              state.gainrgb[3] = indexToDBGain1300(codeToIndex1300(Integer.parseInt((rr.substring(4)),16)));
            if (rr.startsWith("ly2c"))
              state.gainrgb[1] = indexToDBGain1300(codeToIndex1300(Integer.parseInt((rr.substring(4)),16)));
            if (rr.startsWith("ly2d"))
              state.gainrgb[2] = indexToDBGain1300(codeToIndex1300(Integer.parseInt((rr.substring(4)),16)));
            if (rr.startsWith("ly2e"))
              state.gainrgb[0] = indexToDBGain1300(codeToIndex1300(Integer.parseInt((rr.substring(4)),16)));
            if (rr.startsWith("ly20"))
              mode20 = Integer.parseInt((rr.substring(4)),16);
            if (rr.startsWith("ly1e"))
              mode28 = Integer.parseInt((rr.substring(4)),16);

            if (rr.startsWith("ly04")) state.aoiWidth=Integer.parseInt((rr.substring(4)),16)+1;
            if (rr.startsWith("ly03")) state.aoiHeight=Integer.parseInt((rr.substring(4)),16)+1;
            if (rr.startsWith("ly02")) state.aoiLeft=Integer.parseInt((rr.substring(4)),16)-14;
            if (rr.startsWith("ly01")) state.aoiTop=Integer.parseInt((rr.substring(4)),16)-12;

            if (rr.startsWith("ly09")) exposeMultLow = Integer.parseInt((rr.substring(4)),16);
            if (rr.startsWith("ly0c")) exposeOffset=Integer.parseInt((rr.substring(4)),16);
            if (rr.startsWith("ly05")) state.hBlank=Integer.parseInt((rr.substring(4)),16);
            if (rr.startsWith("ly06")) state.vBlank=Integer.parseInt((rr.substring(4)),16);
          }

          if (this.is3300)
          {
          if (rr.startsWith("ly35"))
            { int code = Integer.parseInt((rr.substring(4)),16);
              state.gainrgb[3] = indexToDBGain3300(codeToIndex3300(code));
              state.gainrgb[1] = indexToDBGain3300(codeToIndex3300(code));
              state.gainrgb[2] = indexToDBGain3300(codeToIndex3300(code));
              state.gainrgb[0] = indexToDBGain3300(codeToIndex3300(code));
            }
            if (rr.startsWith("ly2b"))
              state.gainrgb[3] = indexToDBGain3300(codeToIndex3300(Integer.parseInt((rr.substring(4)),16)));
            if (rr.startsWith("ly2c"))
              state.gainrgb[1] = indexToDBGain3300(codeToIndex3300(Integer.parseInt((rr.substring(4)),16)));
            if (rr.startsWith("ly2d"))
              state.gainrgb[2] = indexToDBGain3300(codeToIndex3300(Integer.parseInt((rr.substring(4)),16)));
            if (rr.startsWith("ly2e"))
              state.gainrgb[0] = indexToDBGain3300(codeToIndex3300(Integer.parseInt((rr.substring(4)),16)));            
            if (rr.startsWith("ly22"))
              reg22 = Integer.parseInt((rr.substring(4)),16);
            if (rr.startsWith("ly23"))
              reg23 = Integer.parseInt((rr.substring(4)),16);

            if (rr.startsWith("ly04")) state.aoiWidth=Integer.parseInt((rr.substring(4)),16)+1;
            if (rr.startsWith("ly03")) state.aoiHeight=Integer.parseInt((rr.substring(4)),16)+1;
            if (rr.startsWith("ly02")) state.aoiLeft=Integer.parseInt((rr.substring(4)),16)-32;
            if (rr.startsWith("ly01")) state.aoiTop=Integer.parseInt((rr.substring(4)),16)-20;

            if (rr.startsWith("ly09")) exposeMultLow = Integer.parseInt((rr.substring(4)),16);
            if (rr.startsWith("ly08")) exposeMultHigh = Integer.parseInt((rr.substring(4)),16);
            if (rr.startsWith("ly0c")) exposeOffset=Integer.parseInt((rr.substring(4)),16);

            if (rr.startsWith("ly05")) state.hBlank=Integer.parseInt((rr.substring(4)),16);
            if (rr.startsWith("ly06")) state.vBlank=Integer.parseInt((rr.substring(4)),16);

            if (rr.startsWith("ly21"))
              mode21 = Integer.parseInt((rr.substring(4)),16);

            if (rr.startsWith("ly1e"))
              { int val = Integer.parseInt((rr.substring(4)),16);
               switch (val&0x600)
                { case 0x000: state.strobeMode = '\u0000'; break;
                  case 0x200: state.strobeMode = '1'; break;
                  case 0x600: state.strobeMode = 'e'; break;
                }
              }
            
          }
          }
          catch (NumberFormatException e)
          { throw new SerialControlException(-14, errorMessage(SerialControlException.mesgBadResponse,"fmt",rr)); }
         catch (IndexOutOfBoundsException e)
          { throw new SerialControlException(-14, errorMessage(SerialControlException.mesgBadResponse,"fmt",rr)); }

      }

      if (this.is1300)
    {   if (mode20>=0 && mode28>=0)
      { int colsubsample=0;
        int rowsubsample=0;
        switch (mode20&0x10 | mode28&0x28)
        { case 0x00:   rowsubsample = 1;  break;
          case 0x08:   rowsubsample = 4;  break;
          case 0x10:   rowsubsample = 2;  break;
          case 0x20:   rowsubsample = 8;  break;
        }

        switch (mode20&0x08 | mode28&0x14)
        { case 0x00: colsubsample =  1;    break;
          case 0x04: colsubsample =  4;       break;
          case 0x08: colsubsample =  2;   break;
          case 0x10: colsubsample =  8;  break;

        }

      state.subsample = colsubsample<<8 | rowsubsample;
      state.scanDirection = (mode20&0x80)!=0 ? IntX.CC('R','B') : IntX.CC('R','T');
      }

      if (exposeMultLow>=0 && exposeOffset>=0)
      { if (exposeOffset==0) {
          state.exposure = (exposeMultLow)*(this.infoLinePeriod(state)/1e3);
        }
        else {
            int subHoriz = (state.subsample&0x00ff);
            int subVert  = (state.subsample&0xff00)>>8;

            state.exposure = (state.aoiWidth/subVert + state.hBlank + 244 - 180 - exposeOffset*4)/(1e3*state.pixelclk);
        }
      }
     }

    if (this.is3300)
    { if (reg22>=0 && reg23>=0)
      { int colsubsample=0;
        int rowsubsample=0;
        int binning=0;
       switch (reg22)
       {  case 0x00:  rowsubsample=1; binning=0; break;
          case 0x01:  rowsubsample=2; binning=0; break;
          case 0x03:  rowsubsample=4; binning=0; break;
          case 0x07:  rowsubsample=8; binning=0; break;
          case 0x11:  rowsubsample=2; binning=1; break;
          case 0x23:  rowsubsample=4; binning=1; break;
          case 0x27:  rowsubsample=8; binning=1; break;
       }
       switch (reg23)
       {  case 0x00:  colsubsample=1; break;
          case 0x01:  colsubsample=2; break;
          case 0x03:  colsubsample=4; break;
          case 0x07:  colsubsample=8; break;
          case 0x11:  colsubsample=2; binning=1; break;
          case 0x23:  colsubsample=4; binning=1; break;
          case 0x27:  colsubsample=8; binning=1; break;
       }
        
        state.subsample = colsubsample<<8 | rowsubsample;
        state.subbinning = binning;
      }
      
      if (exposeMultHigh>=0 && exposeMultLow>=0 && exposeOffset>=0)
      {
        double linePeriod  = this.infoLinePeriod(state)/1e3;

        if (exposeMultLow==1 && exposeMultHigh==0)
        { int corClock =0;
          switch (this.codeReg22(state)&((0xf0)))
          { default: corClock = 331; break;
            case 0x10: corClock = 673; break;
            case 0x20: corClock = 999; break;
          }

          state.exposure = ( (linePeriod*1e3*state.pixelclk - exposeOffset - corClock + 132))/(1e3*state.pixelclk);
        }
        else
        {
          state.exposure = (((long)exposeMultHigh)<<16 | exposeMultLow)*linePeriod;
        }
     }
      
     if (mode21>=0) if (mode21==0x0003) videoMode='\u0001';
     }

    state.framePeriod = 1e3/this.infoFrameRate(state);
    if (videoMode>=0) state.videoMode = videoMode;

    return true;
  }


  public void muiAction(Object var, Object arg, Object more)
   { if (var==this.card) {this.setMuiDisable(this.state); return;}
     if (var instanceof MuiInput) this.getMuiInput(var);
    super.muiAction1(var,arg);
   }

  double infoLinePeriod(CameraState s) // in microseconds
  { SiliconImaging1300State state = (SiliconImaging1300State) s;
    double linePeriod=0;
    if (is1300)
    { int horizSubsample = (state.subsample&0xff00)>>8;
      int vertSubsample = (state.subsample&0x00ff)>>0;

      linePeriod = (state.aoiWidth/horizSubsample + 244)/(state.pixelclk);
    }

    if (this.is3300)
    { int sensBackEdgeFix = 0;
      int sensBackEdgeVar = 0;
      int sensFrontEdge = 0;
      int floor = 0;
      switch (this.codeReg22(state)&((0xf0)))
      { default: floor = 331; break;
        case 0x10: floor = 673; break;
        case 0x20: floor = 999; break;
      }

      switch (this.codeReg23(state)&((0xf0)))
      {    default: sensBackEdgeFix = 1; sensBackEdgeVar = 38; break;
        case 0x10: sensBackEdgeFix = 2; sensBackEdgeVar = 22; break;
        case 0x20: sensBackEdgeFix = 3; sensBackEdgeVar = 14; break;
      }

      sensBackEdgeFix+=  315 + 1;
      int blank = state.hBlank;

      linePeriod = Math.max( (int)Math.ceil((double)state.aoiWidth/(1+(this.codeReg23(state)&7))) + (floor + sensBackEdgeVar + blank), floor + sensBackEdgeFix)/(state.pixelclk);
    }
    return linePeriod;
   }

  double infoFrameRate(CameraState s)
  { SiliconImaging1300State state = (SiliconImaging1300State) s;
    if (this.is1300)
    { int horizSubsample = (state.subsample&0xff00)>>8;
      int vertSubsample = (state.subsample&0x00ff)>>0;

      return state.pixelclk*1e6/((state.aoiWidth/horizSubsample + 244)*(state.aoiHeight/vertSubsample + state.vBlank) - 180);
    }
    if (this.is3300)
    { int rows = (int)Math.ceil((double)state.aoiHeight/(1+(this.codeReg22(state)&7)));
      double secsPerLine = infoLinePeriod(state)/1e6;
      double period = rows*secsPerLine + (state.vBlank+1)*secsPerLine;
      return 1./period;
    }
    return 0.;
  }

  public SiliconImaging1300State getMinState(SiliconImaging1300State initial)
    { SiliconImaging1300State s = new SiliconImaging1300State();
      MoiConstraintDblTime c = (MoiConstraintDblTime)this.ni_exposure.getConstraints();
      s.exposure = c.getMinValue();

      if (initial.expMult!=0)
      { double expInc = 1000./(initial.expMult * 2);
        s.exposure = expInc * Math.ceil(s.exposure/expInc);
        if (s.exposure>c.getMaxValue()) s.exposure=c.getMinValue();
      }
     
      s.gainrgb[0]=s.gainrgb[1]=s.gainrgb[2]=s.gainrgb[3]=s.gaingang = gainlist[0];
      return s;
    }

  public SiliconImaging1300State getMaxState(SiliconImaging1300State initial)
  { SiliconImaging1300State s = new SiliconImaging1300State();
    MoiConstraintDblTime c = (MoiConstraintDblTime)this.ni_exposure.getConstraints();
    s.exposure = c.getMaxValue();

    if (initial.expMult!=0)
      { double expInc = 1000./(initial.expMult * 2);
        s.exposure = expInc * Math.floor(s.exposure/expInc);
        if (s.exposure< c.getMinValue()) s.exposure=c.getMaxValue();
      }

    s.gainrgb[0]=s.gainrgb[1]=s.gainrgb[2]=s.gainrgb[3]=s.gaingang = this.gainlist[this.gainlist.length-1];

    s.aoiWidth = MAXWIDTH;
    s.aoiHeight= MAXHEIGHT;
    return s;
  }

    public SiliconImaging1300State getAtomState(SiliconImaging1300State s)
    { SiliconImaging1300State retval = new SiliconImaging1300State();
       int m = s.expMult;
       if (m!=0)  retval.exposure = 1000./(m*2);
             else retval.exposure = this.infoLinePeriod(s)/1e3;
       retval.gainrgb[0]=retval.gainrgb[1]=retval.gainrgb[2]=retval.gainrgb[3]=retval.gaingang = this.gainlist[1]-this.gainlist[0];
       return retval;
    }

  
  // get next larger gain value from list
  private double incGain(double value)
  { int i=-1; double d = 99999;
    for (int j=0; j<this.gainlist.length; ++j)
      if (Math.abs(this.gainlist[j]-value)<d) {d = Math.abs(this.gainlist[j]-value); i=j; }
    if (i==-1 || i>=this.gainlist.length-1) return value;
    return this.gainlist[i+1];
  }
  // get next smaller gain value
  private double decGain(double value)
  { int i=-1; double d = 99999;
    for (int j=0; j<this.gainlist.length; ++j)
      if (Math.abs(this.gainlist[j]-value)<d) {d = Math.abs(this.gainlist[j]-value); i=j; }
    if (i==-1 || i<1) return value;
    return this.gainlist[i-1];
  }

    /*
     *  Return next or previous gain state, moving by numInc steps.
     */
    public SiliconImaging1300State getIncState(SiliconImaging1300State initial, int numInc) {
       SiliconImaging1300State retval = (SiliconImaging1300State) initial.clone(); 
       do {
          retval.gaingang = incGain(retval.gaingang);
          retval.gainrgb[0] = incGain(retval.gainrgb[0]);
          retval.gainrgb[1] = incGain(retval.gainrgb[1]);
          retval.gainrgb[2] = incGain(retval.gainrgb[2]);
          retval.gainrgb[3] = incGain(retval.gainrgb[3]);
       } while(--numInc > 0);
       return retval; 
    }
    public SiliconImaging1300State getDecState(SiliconImaging1300State initial, int numInc) {
       SiliconImaging1300State retval = (SiliconImaging1300State) initial.clone(); 
       do {
           retval.gaingang = decGain(retval.gaingang);
           retval.gainrgb[0] = decGain(retval.gainrgb[0]);
           retval.gainrgb[1] = decGain(retval.gainrgb[1]);
           retval.gainrgb[2] = decGain(retval.gainrgb[2]);
           retval.gainrgb[3] = decGain(retval.gainrgb[3]);
       } while(--numInc > 0);
       return retval; 
    }

    
    /*
     *  Convert gain in RGB decibels to the gain index for each color
     */
    public int[] gainrgbToIndices(double[] gainrgb) {
        int ind[] = new int[gainrgb.length];        
 
        if (is3300)
            for (int i=0; i < gainrgb.length; i++)
                ind[i] =  dBGainToIndex3300(gainrgb[i]);
        if (is1300)
            for (int i=0; i < gainrgb.length; i++)
                ind[i] = dBGainToIndex1300(gainrgb[i]);
        return ind;
    }

    /*
     * Get camera-specific dB gain to/from gain index conversions
     */
    public int dBGainToIndex(double dBGain) {
        if (is3300)
            return dBGainToIndex3300(dBGain);        
        else
            return dBGainToIndex1300(dBGain);        
    }
    
    public double indexToDBGain(int index) {
        if (is3300)
            return indexToDBGain3300(index);        
        else
            return indexToDBGain1300(index);        
    }
}
