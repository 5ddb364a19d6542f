/*
 * Builds the settings panel for two 640-pixel camera variants and translates between its state
 * object and the camera's serial registers. The constructor checks the resolution string to set
 * isOwl640Swir or isNinox640SU, picks clocks and register addresses, then sets per-variant limits,
 * list items and card layout. setStateConstraints and setMuiConstraints keep frame rate, frame
 * period and exposure consistent with each other. camUploadState writes only the register groups
 * whose state fields changed, and camDownloadState reads the same registers back. Every register
 * access goes through queryReg and sendReg, which call stupidpause first when talking to the
 * camera directly.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.OutputStream;

//****************************************************************************

class RaptorOwl640Control extends RaptorClass0Control {

//****************************************************************************

  MuiFlip flp_exp;

// Constants

  double EXPCLK      =2.5e7;             // Hz
  /**
   * Clock rates used to convert milliseconds into register counts: counts = ms / 1e3 * clock. Both
   * are replaced by 72e6 for either recognised variant; for any other resolution string FPSCLK
   * stays 0.
   */
  double FPSCLK      = 0 ;               // Hz

  /**
   * Variant flags set once in the constructor; nearly every method branches on them, and all code
   * that touches trigger, TEC or gain registers assumes one of them is true.
   */
  boolean isOwl640Swir=false;
  boolean isNinox640SU=false;
  /**
   * Base addresses of multi-byte big-endian registers: digital gain spans two bytes from
   * digitalGainReg, while exposure and period each span four bytes from their base, plus a fifth,
   * high-order byte at base-1 on the SU variant.
   */
  int digitalGainReg =0xC6;
  int exposureReg    =0xEE;
  int periodReg      =0xDD;
  /**
   * When true, frameRate holds a raw count of FPSCLK ticks rather than centihertz;
   * setStateConstraints chooses its conversion formula from this flag.
   */
  boolean frameRateIsDN=false;

  /**
   * When true, frame timing is driven by framePeriod (with its limits) and exposure is capped at
   * framePeriod minus FOT; otherwise the cap comes from frameRate in centihertz.
   */
  boolean frameRateGui2=false;


//****************************************************************************

  public RaptorOwl640Control(MuiInputee inputee, 
                             RaptorClass0State state, 
                             SerialControlParms serialParm,
                             String name,
                             String res,
                             SerialControl rs232, 
                             String userDir, 
                             int flags) {

    // The base class is constructed before any variant detection, so every control field used
    // below already exists; the state's flags are patched afterwards, before getMuiInput collects
    // values from the controls.
    super(inputee,
          state,
          serialParm,
          name,
          res,
          rs232, 
          flags);


    // Matching is a case-insensitive substring test on res. If neither model string is found, both
    // flags stay false and the clocks keep their defaults.
    if(res.toUpperCase().indexOf("OWL-CL-640-SWIR")>=0) {
      isOwl640Swir=true;
      exposureReg=0xEE;
      periodReg=0xDD;
      EXPCLK      =72 * 1e6;             // Hz
      FPSCLK      =72 * 1e6;             // Hz
      frameRateGui2=true;

      // No fan control on SWIR 640: patch state.
      state.fanControl=0;
      // Clears badPixelProc so the NUC register byte built in camUploadState starts with bad-pixel
      // processing off.
      state.badPixelProc=0;
    }
    if(res.toUpperCase().indexOf("NINOX-CL-640-SU")>=0) {
      isNinox640SU=true;
      exposureReg=0xEE;
      periodReg=0xDD;
      EXPCLK      =72 * 1e6;             // Hz
      FPSCLK      =72 * 1e6;             // Hz
      frameRateGui2=true;

      // No AEC on Ninox: clear AEC state
      state.aecState=0;
      state.badPixelProc=0;
    }

    MoiFrases f=new MoiFrases(getClass());
    final String idTip    ="Identification, as reported by the camera.";
    final String statusTip="Status, as reported by the camera.";
    final String manualTip="See the Raptor Photonics camera's manual for more information.";
    final String modeTip  ="Adjustment of the camera's operating mode.";

// Controls: accepts initial value

    if(isOwl640Swir) {
       // Exposure limits in milliseconds: at least 0.0005 ms, and at most the smaller of 1000 ms
       // and the longest time the 32-bit exposure register can hold at expClk. setMuiConstraints
       // recomputes the same bounds whenever timing changes.
       ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
	  0.0005,Math.min(1e3,1e3*LongX.mask(32)/expClk(state))));
       }
    else if(isNinox640SU) { 
       // 0.015 ms to 300000 ms; the upper bound relies on the fifth exposure byte, since a 32-bit
       // count at 72 MHz covers only about 59.65 s.
       ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
	  0.015,300000));	
       }
    else {
       ni_exposure.setConstraintsAndFix(null);
       }

    // Items are in centihertz, matching the formula 1e3 / (frameRate / 100.0) used to derive
    // framePeriod; for example 2997 gives 33.367 ms.
    if(isOwl640Swir) {
      lst_frameRate.addItem(f,  "25 Hz",       2500);

      lst_frameRate.addItem(f,  "29.97 Hz",    2997);
      lst_frameRate.addItem(f,  "30 Hz",       3000);
      lst_frameRate.addItem(f,  "50 Hz",       5000);
      lst_frameRate.addItem(f,  "59.94 Hz",    5994);
      lst_frameRate.addItem(f,  "60 Hz",       6000);
      lst_frameRate.addItem(f,  "100 Hz",     10000);
      lst_frameRate.addItem(f,  "150 Hz",     15000);
      lst_frameRate.addItem(f,  "200 Hz",     20000);
      lst_frameRate.addItem(f,  "250 Hz",     25000);
      lst_frameRate.addItem(f,  "290 Hz",     29000);
	 
      lst_frameRate.addItem(f,  "300 Hz",     30000);
      lst_frameRate.fixVar();
      }

    if(isNinox640SU) {
      lst_frameRate.addItem(f,  "25 Hz",       2500);

      lst_frameRate.addItem(f,  "29.97 Hz",    2997);
      lst_frameRate.addItem(f,  "30 Hz",       3000);
      lst_frameRate.addItem(f,  "50 Hz",       5000);
      lst_frameRate.addItem(f,  "59.94 Hz",    5994);
      lst_frameRate.addItem(f,  "60 Hz",       6000);

      // 97.89 Hz is the top rate offered for this variant and matches the lower framePeriod limit
      // of 1e3/97.89, about 10.2155 ms.
      lst_frameRate.addItem(f,  "97.89 Hz",     9789);
 	 
      lst_frameRate.fixVar();
      }

// Controls

    lst_videoMode.setLabels(f,"Trigger Mode",null);

    // The CC pairs are the same mode codes that camUploadState and camDownloadState map to bits of
    // register 0xF2, so new items need matching cases there.
    lst_videoMode.addItem(f,  "Ext. Triggered",     
      IntX.CC('x','s'));

    if(isNinox640SU) {
      lst_videoMode.addItem(f,  "Cont. Triggered",     
        IntX.CC('c','s'));
      lst_videoMode.addItem(f,  "Btn. Triggered",     
        IntX.CC('b','s'));
      }

    // TEC setpoint range in degrees Celsius: 0 to 15 for SWIR, -110 to 0 for SU;
    // setStateConstraints resets values below the minimum to 15 or 0.
    ni_tecSetpoint.setConstraintsAndFix(
       isOwl640Swir?
          new MoiConstraintDbl(0,15):
       isNinox640SU?
	 new MoiConstraintDbl(-110,0):
         null);


// Update Temp Status
    btn_camStatus[1]=
      new CameraControlPanel.CamStatusButton(1,
                           this,
                           f,"Update Temp.",MuiStyle.intWidth,64);     
    // This second status button has id 1, which makes camStatus refresh both sensor and PCB
    // temperatures.
    btn_camStatus[1].setTip(f,statusTip+"  "+manualTip); 


    if((isOwl640Swir&&frameRateGui2) ) { 

	ni_framePeriod.setLabels(f,"Frame Rate","Frame Period");    

      // Minimum 1e3/120 = 8.333 ms; maximum (2^32-1)/72e6 s, about 59652 ms, the largest period
      // the four period bytes can hold.
      ni_framePeriod.setConstraintsAndFix(
        isOwl640Swir?
          new MoiConstraintDblTime(1e3/120,(4294967295.0/FPSCLK)*1e3):
        null);
       ni_framePeriod.setStr(new MoiStrDblTime(102,
                                               3,
                               MuiStyle.intWidth,
			       262147,
			       262144,
                               2));
     }

    if(isNinox640SU&&frameRateGui2 ) {
      // The upper limit uses 2^40-1, matching the five period bytes written for SU; at 72 MHz that
      // is about 15.27 million ms.
      ni_framePeriod.setConstraintsAndFix(
	new MoiConstraintDblTime((1e3/97.89) ,(1099511627775.0/FPSCLK)*1e3));
      }


    
    if(isOwl640Swir) {
      dox_nucState.removeAll();
      // Each option's value goes into the high nibble of register 0xF9, so SWIR "On" (0x4) becomes
      // 0x40 and SU "On" (0x3) becomes 0x30.
      dox_nucState.addItem(f,(6*MuiStyle.intWidth)/4,
                           "3 Point NUC Off\n-"+
			   " Raw Data",0,true); 
      dox_nucState.addItem(f,(6*MuiStyle.intWidth)/4,
                           "3 Point NUC On",0x4,true); 
      dox_nucState.fixVar();
      }
    if(isNinox640SU) {
      dox_nucState.removeAll();
      dox_nucState.addItem(f,(6*MuiStyle.intWidth)/4,
                           "2 Point NUC Off\n-"+
			    " Raw Data",0,true); 
      dox_nucState.addItem(f,(6*MuiStyle.intWidth)/4,  
			    "2 Point NUC On",0x3,true); 
      dox_nucState.fixVar();
      }


    // The linear range 1 to 127.99609375 is expressed in dB because the control and the state
    // store gain in dB; camUploadState scales the linear value by 256 into a two-byte register.
    ni_digitalGain.setConstraintsAndFix( 
      new MoiConstraintDbl(MathX.gainToDBGain(1),MathX.gainToDBGain(127.99609375)));  // 127.99609375=128-1/256


// Collect

    getMuiInput(state,null);
    // Collects initial values from the controls, then clamps state and controls with a null source
    // so every conditional branch in the two constraint methods runs once.
    setStateConstraints(null,state);
    setMuiConstraints(null,state);

// Add the controls

    MuiPanel panel0=new MuiPanel(new GridBagLayout());
    // Column 0 with row -1 is passed for each control, stacking the controls top to bottom in the
    // order they are added.
    AwtX.gridBagAdd(panel0,0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
    AwtX.gridBagAdd(panel0,0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode);
    AwtX.gridBagAdd(panel0,0,-1,1,1,GridBagConstraints.EAST,ni_retries);
    AwtX.gridBagAdd(panel0,0,-1,1,1,GridBagConstraints.EAST,lst_chksum);
    AwtX.gridBagAdd(panel0,0,-1,1,1,GridBagConstraints.EAST,lst_logging,
                    MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(panel0,0,-1,1,1,GridBagConstraints.EAST,btn_exportCommands,
                    MuiStyle.getScaledVerticalInsets(25));

    MuiPanel panel1=new MuiPanel(new GridBagLayout());

    MuiPanel panel2=new MuiPanel(new GridBagLayout());
    // Digital gain and its slider are placed only for SWIR; on SU the digital gain register is
    // never written or read.
    AwtX.gridBagAdd(panel2,0,-1,2,1,1.0,0,GridBagConstraints.EAST,lst_roicGain);


    if(isOwl640Swir) {
      AwtX.gridBagAdd(panel2,0,-1,2,1,1.0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_digitalGain,
                      MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panel2,0,-1,2,1,1.0,0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_digitalGain.getScrollPot(),
			new Insets(0,0,0,0));
      }


    MuiPanel panel3=new MuiPanel(new GridBagLayout());

    AwtX.gridBagAdd(panel3,0,-1,2,1,1.0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_exposure,new Insets(0,0,0,0));

    AwtX.gridBagAdd(panel3,0,-1,2,1,1.0,0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_exposure.getScrollPot(),
		     new Insets(0,0,0,0));

    // The AEC toggle and its command button (camCommand id 1) go only on SWIR; SU instead shows
    // command button 3, which writes 4 to register 0xF2.
    if(isOwl640Swir) {
      AwtX.gridBagAdd(panel3,0,-1,1,1,GridBagConstraints.EAST,on_aecState);
      AwtX.gridBagAdd(panel3,1,-1,1,1,GridBagConstraints.EAST,
                      btn_camCommand[1]);
      } 
    if(isNinox640SU) {   
      AwtX.gridBagAdd(panel3,1,-1,1,1,GridBagConstraints.EAST,			
		btn_camCommand[3]);		   
      }

    MuiPanel panel4=new MuiPanel(new GridBagLayout());
    if(isOwl640Swir) {
      AwtX.gridBagAdd(panel4,0,-1,1,1,GridBagConstraints.EAST,lst_tecState);
      }
    // SU exposes TEC and fan as on/off toggles because camUploadState packs the fan bit into
    // register 0x00 only for SU; SWIR uses the list form of TEC state.
    if(isNinox640SU) {
      AwtX.gridBagAdd(panel4,0,-1,1,1,GridBagConstraints.CENTER,on_tecState);
      AwtX.gridBagAdd(panel4,0,-1,1,1,GridBagConstraints.CENTER,on_fanControl);
      }
    AwtX.gridBagAdd(panel4,0,-1,1,1,GridBagConstraints.EAST,ni_tecSetpoint,
                    MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(panel4,0,-1,1,1,GridBagConstraints.EAST,ni_ccdTemp2,
                    MuiStyle.getScaledVerticalInsets(75));
    AwtX.gridBagAdd(panel4,0,-1,1,1,GridBagConstraints.EAST,
                    btn_camStatus[0]);
    if(isOwl640Swir) {

      // The hint text is wrapped to the width of the input field and each wrapped line becomes its
      // own label; only the first line gets the top inset.
      Frase fs[]=Frase.roff(MuiStyle.hintFont(),
        MuiStyle.getFieldWidth((9*MuiStyle.intWidth)/4,
                                    MuiStyle.inputFont()),
        Frase.format(f.fhint(
          ("Note: TEC setpoints below the "+15+"\u00B0"+"C default may "+
           			"require a supplemental heatsink or external cooling!"))));
      for(int i1=0; i1<fs.length; ++i1)
        AwtX.gridBagAdd(panel4,0,-1,1,1,GridBagConstraints.WEST,
                        new MuiLabel(fs[i1],MuiStyle.hintFont()),
                        MuiStyle.getScaledVerticalInsets(i1==0?50:0));   
      }

    paninfo=new MuiPanel(new GridBagLayout());   
    AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_microVersion); 
    AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_fpgaVersion);
    AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_serial);
    AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_buildDate);
    AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_buildCode);
    AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_adcCalibration);
    AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_dacCalibration); 
    AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,ni_ccdTemp);
    AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,ni_pcbTemp);
    AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,
                    btn_camStatus[1]);

    MuiPanel panel5=new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panel5,0,-1,1,1,GridBagConstraints.EAST,dox_nucState);

    MuiPanel panel6=new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panel6,0,-1,1,1,GridBagConstraints.EAST,
                    btn_camCommand[2],
                    MuiStyle.getScaledVerticalInsets(50));
    MuiPanel panel7=new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panel7,0,-1,1,1,GridBagConstraints.EAST,lst_videoMode);     
    AwtX.gridBagAdd(panel7,0,-1,1,1,GridBagConstraints.EAST,lst_trigPolarity);  
    // frameRateGui2 is true for both variants, so the frame-rate list is always added; the period
    // field is shown here only for SU.
    if((isOwl640Swir||isNinox640SU)&&frameRateGui2) {
      if(isNinox640SU) {   
      AwtX.gridBagAdd(panel7,0,-1,1,1,GridBagConstraints.EAST,ni_framePeriod,
                    MuiStyle.getScaledVerticalInsets(75));
      	}	
      AwtX.gridBagAdd(panel7,0,-1,1,1,GridBagConstraints.EAST,lst_frameRate,
                    MuiStyle.getScaledVerticalInsets(75));
      }
   // Button 6 (camCommand id 6, writing 1 to 0xF2) is enabled by setMuiDisable only while the
   // video mode is button triggered.
   if(isNinox640SU) {      
    AwtX.gridBagAdd(panel7,0,-1,2,1,GridBagConstraints.EAST,
                    btn_camCommand[6],
                    MuiStyle.getScaledVerticalInsets(50));
      }

// Create the card puller

    card=new MuiCard(this,589824);
    // Card names such as "Port" are compared by setMuiDisable to decide whether the exposure box
    // is shown.
    card.addCard(f,"Port",   "CamPort",   "Communication",panel0);
    card.addCard(f,"Gain",   "CamGain",   "Gain",panel2);
    card.addCard(f,"Trigger","CamTrigger","Timing & Trigger",panel7);
    card.addCard(f,"NUC",    "CamNUC",    "Non-Uniformity Correction",
                 new MuiScrollPanel(panel5,0,3));
    card.addCard(f,"TEC",    "CamTEC",    "TE Cooler",panel4);
    card.addCard(f,"Misc",   "CamMisc",   "Miscellaneous",panel6);
    card.addCard(f,"Info",   "CamInfo",   "Info",new MuiScrollPanel(paninfo,0,2));

    // Flip false shows an empty panel and flip true shows the exposure box; setMuiDisable chooses
    // the flip from the selected card.
    flp_panexp=new MuiFlip();
    flp_panexp.addFlip(false,new MuiPanel());
    flp_panexp.addFlip(true,new MuiBox1(f,"Exposure",panel3,3407872,.5));

// Fit it on the screen

    swingSetLayout(new BorderLayout());
    // The card puller sits on top and the exposure flip in the centre; the status panel is placed
    // at the bottom of the layout.
    swingAdd("North",  card);
    swingAdd("Center",flp_panexp);
    swingAdd("South",  new MuiBox1(pan_status,3407872));

// Begin!

    if((flags&NOSHOWANDTELL)==0) showAndTell();
    }

//****************************************************************************

  protected void setMuiDisable(CameraState state) {
    // Enables controls from channel availability and the current modes. AEC on disables manual
    // exposure and digital gain, AGC on disables ROIC gain, and the frame-rate and period controls
    // are enabled only in mode 0x63, which the upload code treats as internal, fixed-rate
    // triggering.
    final RaptorOwl640State rState=(RaptorOwl640State)state;

// Disable

    boolean isOk=isChannelOpenOrOffline();
    isChannelOpen();
    btn_camCommand[0].setActive(isOk&&(rState.agcState!=0),0);
    btn_camCommand[1].setActive(isOk&&(rState.aecState!=0),0);
    btn_camCommand[2].setActive(isOk,0);
    btn_camCommand[3].setActive(isOk,0);
    // Mirrors the layout rule: button 6 is meaningful only in button-triggered mode, and trigger
    // polarity only in external mode.
    btn_camCommand[6].setActive(isOk&&(rState.videoMode==IntX.CC('b','s')),0);
    ni_exposure.setActive(isOk&&(rState.aecState==0),0);
    ni_digitalGain.setActive(isOk&&(rState.aecState==0),0);
    lst_videoMode .setActive(isOk,0);

    lst_trigPolarity.setActive(isOk&&(rState.videoMode==IntX.CC('x','s')),0);

    lst_autoRoiGain .setActive(isOk,0);
    lst_tecState    .setActive(isOk,0);
    on_tecState     .setActive(isOk,0);    
    lst_roicGain    .setActive(isOk&&(rState.agcState==0),0);
    lst_frameRate   .setActive(isOk&&(rState.videoMode==0x63),0);
    dox_frameRate   .setActive(isOk&&(rState.videoMode==0x63),0);
    ni_tecSetpoint  .setActive(isOk,0);
    ni_framePeriod  .setActive(isOk&&(rState.videoMode==0x63),0);
    dox_nucState    .setActive(isOk,0);

    if(gon_badPixelProc!=null) gon_badPixelProc.setActive(isOk,0);

    lst_fanControl.setActive(isOk,0);
    on_fanControl .setActive(isOk,0);

// Swing

    if(isOwl640Swir) {

      }

    try {
      // Shows the exposure box on every card except "Port"; an IllegalArgumentException from
      // looking up the current card is ignored, leaving the flip unchanged.
      flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
      }
    catch(IllegalArgumentException e1) {
      }
        
    super.setMuiDisable(state);
    }

//****************************************************************************

  protected void setMuiConstraints(Object source, CameraState state) {
    // Recomputes the exposure range when there is no source or a timing, trigger or ROIC-gain
    // control changed, pushes it into ni_exposure, and clamps rState.exposure into the same range
    // before the base class runs.
    final RaptorOwl640State rState=(RaptorOwl640State)state;

// Combine: 640 Trigger

    if((isOwl640Swir||isNinox640SU)&&
       (source==null||
        source==lst_roicGain||
        source==lst_frameRate||
	 source==dox_frameRate||
	 source==ni_framePeriod||
        source==lst_videoMode)) {

      // Lower and upper bounds in ms; the upper SWIR bound is the 32-bit register limit at expClk
      // capped at 1000 ms.
      double exposure1=isOwl640Swir?0.0005:
        isNinox640SU?0.015:
        0;

      double exposure2=isOwl640Swir?Math.min(1e3,1e3*LongX.mask(32)/expClk(rState)):
        isNinox640SU?300000:
        0;
      
      // In internal mode the exposure must fit inside one frame minus the frame overhead; for
      // example, SWIR at 30 Hz has framePeriod 33.333 ms, so exposure2 becomes 33.333 - 3.3 =
      // 30.033 ms.
      if(rState.videoMode==0x63) {
        if((isOwl640Swir||isNinox640SU)&&frameRateGui2)  exposure2=Math.min(exposure2,rState.framePeriod-FOT(rState));
        else     exposure2=Math.min(exposure2,1e3/(rState.frameRate/100.0));
        }
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(exposure1,exposure2));

      // Clamps to the lower bound first, then the upper, so when exposure1 is above exposure2 the
      // result is exposure2.
      rState.exposure=Math.min(exposure2,Math.max(exposure1,rState.exposure));
      }

    super.setMuiConstraints(source,rState);
    }

  /**
   * Applies the same frame cap to exposure, converts between frameRate and framePeriod in the
   * direction of whichever control changed, and resets out-of-range TEC setpoints; the base class
   * is called last with the adjusted state.
   */
  protected void setStateConstraints(Object source, CameraState state) {
    final RaptorOwl640State rState=(RaptorOwl640State)state;

// Combine: 640 Trigger

    if((isOwl640Swir||isNinox640SU)&&rState.videoMode==0x63) {
      // Runs before the rate and period conversion below, so the cap uses the period as it stood
      // on entry.
      if((isOwl640Swir||isNinox640SU)&&frameRateGui2) 
    rState.exposure=Math.min(rState.exposure,rState.framePeriod-FOT(rState));
      			// update exposure if frame period changes
    else rState.exposure=Math.min(rState.exposure,1e3/(rState.frameRate/100.0));
      }

// Combine

    if(frameRateGui2) {
      // A change of rate, or no source, recomputes the period. In centihertz, 3000 gives 1e3 / 30
      // = 33.333 ms; in counts, 2400000 / 72e6 * 1e3 gives the same 33.333 ms.
      if(source==lst_frameRate||source==dox_frameRate||source==null) {
	if(frameRateIsDN) rState.framePeriod = rState.frameRate  / FPSCLK*1e3;
	else              rState.framePeriod = 1e3 / (rState.frameRate / 100.0);
				// Framerate hz       //centihz
	} 
      if(source==ni_framePeriod) {
	// The reverse conversion rounds to whole centihertz: 10.2155 ms gives 100 / 0.0102155 = 9789,
	// shown as 97.89 Hz.
	if(frameRateIsDN) rState.frameRate= IntX.round(FPSCLK*rState.framePeriod/1e3);
	else              rState.frameRate= IntX.round(100.0 / (rState.framePeriod/ 1000.0));
	}
      }

    // A setpoint under the control's minimum is replaced by a per-variant value rather than
    // clamped: 15 for SWIR, 0 for SU; values above the maximum are left here.
    if(isOwl640Swir&&ni_tecSetpoint!=null) {
      if(rState.tecSetpoint<
       ((MoiConstraintDbl)ni_tecSetpoint.getConstraints()).getMinValue())
          rState.tecSetpoint=15;
      }

    if(isNinox640SU&&ni_tecSetpoint!=null) {
      if(rState.tecSetpoint<
       ((MoiConstraintDbl)ni_tecSetpoint.getConstraints()).getMinValue())
          rState.tecSetpoint=0;
      }

    super.setStateConstraints(source,rState);
    }

//****************************************************************************

  protected int camCommand(OutputStream os, CameraState state, int id) throws SerialControlException {
    // Handles variant-specific command ids and passes every other id to the base class. Id 1 runs
    // the auto-exposure routine with this class's clock and registers, id 2 resets the
    // microcontroller and returns 100 rather than 0, and ids 3 and 6 write 4 and 1 to register
    // 0xF2.
    final RaptorClass0State rState=(RaptorClass0State)state;

    if(id==1) {
        // The SWIR routine also gets digitalGainReg because SWIR AEC controls digital gain as
        // well; the other routine takes only the exposure register.
        if(isOwl640Swir) camCommandAecAgcOwl320(os,state, expClk(rState), exposureReg,  digitalGainReg );
        else             camCommandAecOwl640(os,state,expClk(rState),  exposureReg);
        }
    else if(id==2) {
        camCommandMicroResetOsprey(os,rState);
	return 100;
        }
    else if(id==3) { 
      sendReg(os,0xf2,(byte)4);
      }
    else if(id==6) { 
      sendReg(os,0xf2,(byte)1);
      }
    else return super.camCommand(os,state,id);
    return 0;
    }

  protected void camStatus(OutputStream os, CameraState state, int id) throws SerialControlException {
    // Id 0 refreshes the sensor temperature and id 1 refreshes both sensor and PCB temperatures,
    // before the base class handles the same id.
    final RaptorClass0State rState=(RaptorClass0State)state;

    if(id==0) updateCCDTempOwl640(rState);
    if(id==1) {updateCCDTempOwl640(rState);updatePCBTempOwl640(rState);}

    super.camStatus(os,state,id);
    }

//****************************************************************************

  protected void camInit(OutputStream os, boolean power) throws SerialControlException {
    // The base initialisation runs before the variant initialisation, so the variant's settings
    // are applied last.
    super.camInit(os,power);
    camInitOwl640(os,power);
    }



//****************************************************************************

  protected void camDownloadID(CameraState state) throws SerialControlException {
    // Reads identity data in a fixed order: preclear, micro version, factory data inside the
    // EEPROM enable and disable calls, FPGA version, then temperatures.
    final RaptorClass0State rState=(RaptorClass0State)state;

    // Zeroed first so that a temperature read that fails below leaves 0 instead of a stale
    // reading.
    rState.pcbTemp=0;
    rState.ccdTemp=0;        
    camDownloadPreclearHawk(rState);
    camDownloadMicroVersionHawk(rState);
    sendEnableEprom(null);
    camDownloadFactoryData1280(rState);
    sendDisableExtComAndEprom(null);
    camDownloadFpgaVersionHawk(rState);
    // Temperature failures are swallowed so that a failed reading does not abort identification.
    try {  
        updatePCBTempOwl640(rState);
    } catch(SerialControlException e1) {};
    try {  
        updateCCDTempOwl640(rState);
    } catch(SerialControlException e1) {};
    sendEnableExtCom(null);
    super.camDownloadID(rState);
    }

//****************************************************************************

  private double fpsClk(RaptorClass0State rState) {
    // The state argument is unused; fpsClk, expClk and trigClk return fields fixed by the
    // constructor.
    return FPSCLK;
    }

  private double expClk(RaptorClass0State rState) {
    return EXPCLK;
    }

  private double trigClk(RaptorClass0State rState) {
    if(isOwl640Swir)return EXPCLK;
    else return EXPCLK;
    }

  /**
   * Frame overhead time in ms that setStateConstraints and setMuiConstraints subtract from
   * framePeriod to get the longest exposure in internal mode.
   */
  private double FOT(RaptorOwl640State rState) {
  
   if(isOwl640Swir) return 3.3; //msec
   if(isNinox640SU) return 10.2;
   else return 0;
    }

  private double maxExposure(RaptorOwl640State rState) {
   
    
    return 0;
    }

//****************************************************************************

  protected int camUploadState(OutputStream os, CameraState rawNew, CameraState rawOld)
                                                                throws SerialControlException {
    // Writes only the register groups whose fields differ from rOld, or all groups when rOld is
    // null. txc counts groups written, so sendDisableExtCom runs once before the first write and
    // sendEnableExtCom once after the last; when os is null, registers are written to the camera
    // and some are read back.
    final RaptorOwl640State rNew=(RaptorOwl640State)rawNew;
    final RaptorOwl640State rOld=(RaptorOwl640State)rawOld;

    int txc=0;
    int txc1=0;



    // Trigger mode and polarity share register 0xF2, so a change in either rewrites it.
    if(rOld==null||rNew.videoMode!=rOld.videoMode||rNew.trigPolarity!=rOld.trigPolarity) {
      if(txc++==0) sendDisableExtCom(os);      
      if(isOwl640Swir) {	
	// SWIR encoding: internal leaves data at 0x20; external gives 0x40, plus 0x20 when polarity is
	// 0, so polarity 0 is 0x60 and polarity 1 is 0x40. camDownloadState decodes these same bits.
	int data=32;						 //trig enable
	if(rNew.videoMode==0x63)  ;  			//internal trigger
	if(rNew.videoMode==IntX.CC('x','s'))  	//external trigger
	data=0x40|((rNew.trigPolarity==0)?0x20:0);
      	if(rNew.videoMode==0x63) sendReg(os,0xf2,(byte)data);  	//disable ext trig
	// External mode first writes 0x20 alone, then the full value with bit 0x40 set.
	if(rNew.videoMode==IntX.CC('x','s')) {
	  sendReg(os,0xf2,(byte)(0x20));
	  sendReg(os,0xf2,(byte)data);  
	  }
	}

      // SU encoding: internal 2, external 0x40 plus 0x80 for polarity 0, button 0, continuous 4.
      // camDownloadState checks bit 2 first, then 0x40, then 0x4, and takes anything else as
      // button mode.
      if(isNinox640SU) {
	int data=0;                      
	if(rNew.videoMode==0x63)    data=2;  		//fixed rate
	if(rNew.videoMode==IntX.CC('x','s'))   	//external trigger
	  data=0x40|((rNew.trigPolarity==0)?0x80:0x0);
	if(rNew.videoMode==IntX.CC('b','s'))    // button trigger
	  data=0;
	if(rNew.videoMode==IntX.CC('c','s'))    // continuous trigger
	  data=0x4;

	// The register is always cleared first; a nonzero mode is then written, after a 1000 pause
	// only when os is null, so button mode ends with 0 written once.
	sendReg(os,0xf2,(byte)0x00);  			//disable all modes
	if(data!=0){
	if(os==null) rs232.sleep(1000);
	sendReg(os,0xf2,(byte)(data)); 
	 }
	}
      }

    // Period in clock counts, sent high byte first: 33.333 ms at 72 MHz is 2400000 = 0x249F00,
    // giving bytes 00 24 9F 00, with a fifth 00 at periodReg-1 for SU.
    if(rOld==null||rNew.frameRate!=rOld.frameRate||rNew.framePeriod!=rOld.framePeriod) {
      if(txc++==0) sendDisableExtCom(os);

    	long data=LongX.round(rNew.framePeriod / 1e3 * FPSCLK);
	
	if(isNinox640SU)sendReg(os,periodReg-1, (byte)(data >> 32));
        sendReg(os,periodReg+0,    (byte)(data >> 24));
        sendReg(os,periodReg+1,    (byte)(data >> 16));
        sendReg(os,periodReg+2,    (byte)(data >>  8));
        sendReg(os,periodReg+3,    (byte)(data >>  0));
      
    }

    // Register 0x00 packs TEC on (bit 1), SWIR auto-exposure (bit 2) and SU fan (bit 4), so any of
    // the three changing rewrites the whole byte.
    if(rOld==null||rNew.aecState!=rOld.aecState
                 ||rNew.fanControl!=rOld.fanControl
                 ||rNew.tecState!=rOld.tecState) {
      if(txc++==0) sendDisableExtCom(os);
      int data=0;                			

      if(rNew.tecState!=0)
        data|=1;					//turn on TE cool
      if(isOwl640Swir&&rNew.aecState!=0) 
			data|=2;                        //turn on auto exposure
      if(isNinox640SU&&rNew.fanControl!=0)  		
			data|=4;                 	//turn on camera fan

      sendReg(os,0x00,(byte)data);

      // When auto-exposure has just been turned off on the camera, the exposure and SWIR digital
      // gain it left are read back into rNew. This happens before the exposure upload below, which
      // then sends the value it read. Only four exposure bytes are read here, also on SU.
      if(os==null&&rOld!=null&&rNew.aecState==0&&rOld.aecState!=0) {
        rNew.exposure=((((long)queryReg(exposureReg+0))&0xFF)<<24
                   |(((long)queryReg(exposureReg+1))&0xFF)<<16
                   |(((long)queryReg(exposureReg+2))&0xFF)<< 8
                   |(((long)queryReg(exposureReg+3))&0xFF)<< 0)/expClk(rNew)*1e3;

        if(isOwl640Swir) {
          rNew.digitalGain=
            MathX.gainToDBGain(((queryReg(digitalGainReg+0)&0xFF)<< 8
                             |(queryReg(digitalGainReg+1)&0xFF)<< 0)/
				256.0);
          }
        }
      }

    // Only writes the setpoint while the TEC is on, so a setpoint changed with the TEC off is sent
    // when tecState next changes.
    if(rOld==null||rNew.tecState!=rOld.tecState||rNew.tecSetpoint!=rOld.tecSetpoint) {
      if(txc++==0) sendDisableExtCom(os);

      if(rNew.tecState!=0) { 					//turn on TEC 
        // Maps degrees to a DAC code by linear interpolation between the calibration codes at 0 °C
        // and 40 °C; for example, halfway between those codes corresponds to 20 °C.
        int data=IntX.round(MathX.interpolateYtoX(rNew.tecSetpoint,
                                          rNew.dacCal0, 
                                          rNew.dacCal40,  
                                          0,40));

        sendReg(os,0xfb,(byte)(data>>8));
        sendReg(os,0xfa,(byte)(data>>0));
        }
      }


    // Exposure is uploaded only while auto-exposure is off, since the camera controls it in AEC
    // mode; a mode change also forces it out.
    if((rOld==null||(rNew.videoMode!=rOld.videoMode)||
         			 rNew.exposure!=rOld.exposure)&&
			 rNew.aecState==0) {
      if(txc++==0) sendDisableExtCom(os);

      // Example: 10 ms at 72 MHz is 720000 = 0x0AFC80, sent as 00 0A FC 80 after a fifth 00 for
      // SU.
      long exposure=LongX.round(rNew.exposure/1e3*expClk(rNew));
      if(isNinox640SU) sendReg(os,exposureReg-1, (byte)(exposure>>32)); //Ninox uses a fifth, high-order byte
       sendReg(os,exposureReg+0,(byte)(exposure>>24));
       sendReg(os,exposureReg+1,(byte)(exposure>>16));
       sendReg(os,exposureReg+2,(byte)(exposure>>8));
       sendReg(os,exposureReg+3,(byte)(exposure>>0));
      }
			
    if(rOld==null||rNew.roicGain!=rOld.roicGain) {
      if(txc++==0) sendDisableExtCom(os);
      // ROIC gain 1 writes 0x6D and any other value writes 0xED; on download any reading other
      // than 0xED is taken as 1.
      sendReg(os,0xd7,(byte)(rNew.roicGain==1?0x6D:0xED));
      }
     
// Owl640 edit digital gain 
     
    if(rOld==null||(rNew.aecState!=rOld.aecState)||
			rNew.roicGain!=rOld.roicGain||
				rNew.digitalGain!=rOld.digitalGain) {
      if(txc++==0) sendDisableExtCom(os);
      	  // Only SWIR with auto-exposure off writes gain; the linear factor is scaled by 256 into
      	  // two bytes, so 2.0 becomes 512, sent as 0x02 then 0x00. On SU this group still counts
      	  // in txc but sends nothing.
      	  if(isOwl640Swir)
          if(rNew.aecState==0) { 
            int data=IntX.round(MathX.dBGainToGain(rNew.digitalGain)*256);
           
            sendReg(os,digitalGainReg+0,(byte)(data>>8));
            sendReg(os,digitalGainReg+1,(byte)(data>>0));
          }
        }


    if(rOld==null||rNew.nucState!=rOld.nucState
                                ||rNew.badPixelProc!=rOld.badPixelProc) {
      if(txc++==0) sendDisableExtCom(os);

      // NUC state fills the high nibble and badPixelProc is ORed into the low nibble; download
      // reads back only bit 0 of that nibble.
      sendReg(os,0xf9,(byte)(((rNew.nucState<<4)&0xF0)
                            |(rNew.badPixelProc)));
      }
    if(txc>0) sendEnableExtCom(os);

    // The base class uploads its own fields after the variant registers, and its return value
    // becomes this method's result.
    return super.camUploadState(os,rNew,rOld);
    }

//****************************************************************************

  protected void camDownloadState(CameraState rawSt) throws SerialControlException {
    // Reads every variant register into rSt in the same encodings camUploadState writes, inside
    // one disable and enable pair, then lets the base class read its own fields.
    final RaptorOwl640State rSt=(RaptorOwl640State)rawSt;

    sendDisableExtCom(null);

    byte data;
 
    data=queryReg(0x00);
    rSt.tecState=data&0x1;
    // Each flag is read only for the variant that owns that bit, so the other variant's field
    // keeps its previous value.
    if(isOwl640Swir) rSt.aecState=((data&0x2)!=0)?1:0;
    if(isNinox640SU) rSt.fanControl=((data&0x4)!=0)?1:0;

    data=queryReg(0xF2); 
    		//check trigger modes
    if(isOwl640Swir){   
    // Only bit 0x40 separates external from internal on SWIR; polarity comes from bit 0x20 and is
    // left unchanged in internal mode.
    if((data&0x40)==0) rSt.videoMode=0x63;
      else {
      rSt.videoMode=IntX.CC('x','s');   
      rSt.trigPolarity=((data&0x20)!=0)?0:1;
      }
    }

    if(isNinox640SU){   
    if((data&2)!=0) rSt.videoMode=0x63;
      else {
    	if((data&0x40)!=0)
		{
		rSt.videoMode=IntX.CC('x','s');   
      		rSt.trigPolarity=((data&0x80)!=0)?0:1;
	    	}
	else if((data&0x4)!=0)
		rSt.videoMode=IntX.CC('c','s');  
	else 
		rSt.videoMode=IntX.CC('b','s');  
      	}
    }

    long exposure=0;
    // The fifth, high byte is read only for SU, matching the upload.
    if (isNinox640SU) exposure|=((long)(queryReg(exposureReg-1)&0xFF)<<32);
    exposure|=((long)(queryReg(exposureReg+0)&0xFF)<<24
              |(long)(queryReg(exposureReg+1)&0xFF)<<16
              |(long)(queryReg(exposureReg+2)&0xFF)<< 8
              |(long)(queryReg(exposureReg+3)&0xFF)<< 0);

    // Counts are turned back into ms: 720000 / 72e6 * 1e3 = 10 ms.
    rSt.exposure=exposure/expClk(rSt)*1e3;


  
    long period=0;
    if (isNinox640SU) period|=((long)(queryReg(periodReg-1)& 0xFF)<<32);
    period|= ((long)(queryReg(periodReg+0)& 0xFF)<<24
              |(long)(queryReg(periodReg+1) & 0xFF)<<16
              |(long)(queryReg(periodReg+2) & 0xFF)<< 8
              |(long)(queryReg(periodReg+3) & 0xFF)<< 0);

    // framePeriod is set from the register, then frameRate is derived from it in centihertz,
    // regardless of frameRateIsDN.
    rSt.framePeriod=period/FPSCLK*1e3 ;
    rSt.frameRate=  IntX.round(100.0/(rSt.framePeriod/1000.0));

    data=queryReg(0xF9);
    rSt.nucState=(data&0xF0)>>4;
    rSt.badPixelProc=data&0x1;

    // The inverse of the upload interpolation, rounded to whole degrees.
    rSt.tecSetpoint=IntX.round(
                    MathX.interpolateXtoY((queryReg(0xFB)&0xFF)<<8
                                         |(queryReg(0xFA)&0xFF),
                                          rSt.dacCal0, 
                                          rSt.dacCal40, 
                                          0,40));

						
    rSt.roicGain=((queryReg(0xD7)&0xFF)!=0xED)?1:0;
   
    // Digital gain is stored as dB: register 512 gives 512 / 256 = 2.0 linear before conversion.
    if(isOwl640Swir)  {
      rSt.digitalGain=MathX.gainToDBGain(((queryReg(digitalGainReg+0)&0xFF)<< 8
                                     |(queryReg(digitalGainReg+1)&0xFF)<< 0)/
				256.0);
      }

    sendEnableExtCom(null);

    super.camDownloadState(rSt);
    }

  double infoMinFramePeriod(CameraState rawState) { 
   final RaptorOwl640State state=(RaptorOwl640State)RaptorOwl640Control.this.state;
    return 0;
    }

  /**
   * Returns true only when IntX.compareInts ranks the camera's FPGA version above {1,4}; an equal
   * version gives false.
   */
  public boolean isOwl640SUseDval() {
    RaptorOwl640State state=(RaptorOwl640State)this.state;
    int[] v=new int[]{1,4}; // Set minimum version supporting option below.
    if(IntX.compareInts(state.fpgaVersions,v)>0) return true;
    return false;
    }

//****************************************************************************

  private void sendDisableExtCom(OutputStream os) throws SerialControlException {
    }

  private void sendEnableExtCom(OutputStream os) throws SerialControlException {
    }

  private void sendEnableEprom(OutputStream os) throws SerialControlException {
    }

  private void sendDisableEprom(OutputStream os) throws SerialControlException {
    }

  private void sendDisableExtComAndEprom(OutputStream os) throws SerialControlException {
    }

  protected byte[] query_select(byte[] cmd, int replyLength, int timeout, boolean chksum)
                                                                                  throws SerialControlException {
    // Queries always call stupidpause first, while sends call it only when os is null; writes to a
    // stream pass straight through.
    stupidpause();
    return queryOwl640(cmd,replyLength,timeout,chksum);
    }

  protected void send_select(OutputStream os,byte[] cmd, int timeout, boolean chksum)
                                                          throws SerialControlException{
    if(os==null) stupidpause();
    sendOwl640(os,cmd,timeout,chksum);
    }

  /**
   * Single-register reads and writes use the 1280 register routines; the two wrappers differ from
   * those routines only in the pause.
   */
  protected byte queryReg(int addr) throws SerialControlException {
    stupidpause();
    return queryReg1280(addr);
    }

  protected void sendReg(OutputStream os, int addr, byte data) throws SerialControlException {
    if(os==null) stupidpause();
    sendReg1280(os,addr,data);
    }
  }

//****************************************************************************
