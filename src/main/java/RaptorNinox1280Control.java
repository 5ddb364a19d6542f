/*
 * Drives a camera control panel for two camera models, chosen by searching the camera name for
 * "OWL-1280" or "NINOX-1280". The constructor sets the model flags, limits the input ranges, fills
 * the choice lists and lays the widgets out on tabbed cards. setStateConstraints and
 * setMuiConstraints reconcile settings that depend on each other, such as exposure against frame
 * period and auto exposure against long exposure. setMuiDisable then enables each widget from the
 * resulting state. camUploadState writes only the register groups that differ from the previous
 * state, and camDownloadState reads the same registers back, turning raw counts into milliseconds,
 * decibels, percent and degrees. Register reads and writes in this file go through queryReg and
 * sendReg.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.io.OutputStream;

class RaptorNinox1280Control extends RaptorClass0Control {
   /**
    * FPSCLK is the tick rate used to convert frame periods and trigger delays. For example, a 20
    * ms period becomes 20/1e3*70e6 = 1,400,000 ticks. EXPCLK is the long-exposure clock that
    * expLongClk returns for anything other than a Ninox.
    */
   double EXPCLK=0e0, FPSCLK=1e6*70e0;
   /**
    * Auto-ROI coordinates are sent divided by ROIMOD and read back multiplied by it. Both model
    * branches leave it at 8, so a left edge of 800 is stored as register value 100.
    */
   int ROIMOD=8;
   /**
    * The exposure count spans four bytes, exposureReg to exposureReg+3 (0xee to 0xf1), and Ninox
    * writes first zero the byte just before it. Digital gain uses two bytes, from 198. The frame
    * period uses four bytes, from 221, and the byte at 220 is zeroed first.
    */
   int digitalGainReg=198,  exposureReg=0xee, periodReg=221; 
   /**
    * Searched for "RaptorOwl1280:ExtendedFrameRate", which changes the minimum frame period and
    * the frame overhead time (FOT).
    */
   String options="";
   /**
    * Set only by the constructor from the camera name. A name matching neither string leaves both
    * false, and then every model-specific branch is skipped.
    */
   boolean isNinox1280=false, isOwl1280=false; 
   
   final boolean frameRateGui2=true;
   final boolean owl1280ShowRevD=true;
   /**
    * Filled in by camInitOffline and camDownloadID from the FPGA version. It decides whether
    * registers 0x01, 0x02, 0xb0 and 0x46 to 0x4e are used, and whether the processing widgets are
    * enabled.
    */
   boolean isOwl1280RevD=false;
   final boolean ninox1280NVM=true;
   //- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
   private void sendDisableExtCom (OutputStream outs) throws SerialControlException {
   }
   /**
    * These empty bodies mean the bracketing calls in camUploadState, camDownloadState and
    * camDownloadID send nothing extra around each register group.
    */
   private void sendEnableExtCom (OutputStream outs) throws SerialControlException {
   }
      
   private void sendEnableEprom (OutputStream outs) throws SerialControlException {
   }
      
   private void sendDisableEprom (OutputStream outs) throws SerialControlException {
   }
      
   /**
    * Called by camDownloadID after the factory data has been read; it is empty like the other
    * bracketing methods.
    */
   private void sendDisableExtComAndEprom (OutputStream outs) throws SerialControlException {
   }

   /**
    * Pauses, then hands the request to queryOwl640 unchanged, so every query from this class gets
    * the same delay first.
    */
   protected byte[] query_select (byte b[], int nVlds, int timeout, boolean chksum) throws SerialControlException { 
      stupidpause();
      return queryOwl640(b, nVlds, timeout, chksum); 
   }
   /**
    * The pause is taken only when outs is null. With a stream given, the bytes go to sendOwl640 at
    * once.
    */
   protected void send_select (OutputStream outs, byte b[], int timeout, boolean chksum) throws SerialControlException { 
      if (outs==null) stupidpause();
      sendOwl640(outs, b, timeout, chksum);
   }
   /**
    * Every single-register read in this class passes through here, so the pause runs before each
    * byte queried. A four-byte value therefore costs four pauses.
    */
   protected byte queryReg (int k) throws SerialControlException { 
      stupidpause();
      return queryReg1280(k);
   }
   /**
    * As in send_select, the pause applies only when outs is null. sendReg1280 does the actual
    * write.
    */
   protected void sendReg (OutputStream outs, int k, byte b0) throws SerialControlException {
      if (outs==null) stupidpause();
      sendReg1280(outs, k, b0);
   }
   //- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   MuiFlip flp_exp; 

   /**
    * Builds the panel in this order: model detection, range and list setup, a first pass of the
    * input, state and widget constraints on the initial state with a null source, then layout and
    * card creation. Both name checks run independently and ignore case.
    */
   public RaptorNinox1280Control (MuiInputee inputee, RaptorClass0State state, SerialControlParms parms, String name, String camName, SerialControl serialControl, String options0, int flags) {
      super(inputee, state, parms, name, camName, serialControl, flags);
      this.options=options0;
      // An Owl never uses long exposure, so longExpMode is forced to 0 in the shared state here,
      // before any constraint pass reads it.
      if (camName.toUpperCase().indexOf("OWL-1280")>=0) {
         EXPCLK=0e0; FPSCLK=1e6*70e0;
         ROIMOD=8; isOwl1280=true;
         state.longExpMode=0;
      }
      if (camName.toUpperCase().indexOf("NINOX-1280")>=0) {
         EXPCLK=0e0; FPSCLK=1e6*70e0;
         ROIMOD=4; ROIMOD=8; isNinox1280=true;
      }
      MoiFrases xlat=new MoiFrases(this.getClass());
      String s, sTip="Adjustment of the camera's operating mode.", sTip2="See the Raptor Photonics camera's manual for more information.";
      //-------------------------------------------------------
      ni_digitalGain.setConstraintsAndFix(new MoiConstraintDbl(MathX.gainToDBGain(1e0), MathX.gainToDBGain(256e0-1e0/256e0)));
      // Ranges are in milliseconds. A frame period of 1e3/60 ≈ 16.67 ms is the 60 Hz limit, with
      // 100 ms as the normal maximum and 10 s in long mode. The minimum exposure of 5e-4 ms is 0.5
      // µs.
      if (isNinox1280) {
         ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime(1e3/60e0, 100e0));
         ni_framePeriodLong.setConstraintsAndFix(new MoiConstraintDblTime(1e3/60e0, 10000e0));
         ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(5e-4, 100e0));
         ni_exposureLong.setConstraintsAndFix(new MoiConstraintDblTime(5e-4, 10000e0, 'g'));
      } else if (isOwl1280) {
         // The upper bound is the smaller of 1000 ms and the longest exposure the count
         // LongX.mask(32) can express at the current exposure clock. setMuiConstraints tightens it
         // further once the frame period is known.
         ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(5e-4, Math.min(1000e0, 1e3*(double)LongX.mask(32)/expClk(state))));
         ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime(1e3/60e0, 100e0));
         ni_agmLGExposure.setConstraintsAndFix(new MoiConstraintDblTime(5e-4, Math.min(1000e0, 1e3*(double)LongX.mask(32)/expClk(state))));
         ni_agmHGExposure.setConstraintsAndFix(new MoiConstraintDblTime(5e-4, Math.min(1000e0, 1e3*(double)LongX.mask(32)/expClk(state))));
      }
      // The TEC setpoint ranges differ by model: −40 to 15 °C on the Ninox and 0 to 40 °C on the
      // Owl.
      if (isNinox1280) ni_tecSetpoint.setConstraintsAndFix(new MoiConstraintDbl(-40e0, 15e0)); 
      else if (isOwl1280) ni_tecSetpoint.setConstraintsAndFix(new MoiConstraintDbl(0e0, 40e0)); 
      //-------------------------------------------------------
      dox_nucState.removeAll();
      // Each item's value is the code camUploadState places in bits 5–7 of register 0xf9. For
      // example, 3 gives (3<<5)&0xe0 = 0x60. For 8, the shifted value falls outside the mask, so
      // only bit 0x10 is set.
      if (isOwl1280) {
         dox_nucState.addItem(xlat, 6*MuiStyle.intWidth/4, "NUC Off\n- Raw Data", 2, true);
         dox_nucState.addItem(xlat, 6*MuiStyle.intWidth/4, "3 Point NUC On\n- Offset+Gain+Dark", 3, true);
         dox_nucState.addItem(xlat, 6*MuiStyle.intWidth/4, "2 Point NUC On\n- Offset+Gain", 1, true);
         dox_nucState.addItem(xlat, 6*MuiStyle.intWidth/4, "1 Point NUC On\n- Offset", 0, true);
         dox_nucState.addItem(xlat, 6*MuiStyle.intWidth/4, "Ramp Test Pattern", 8, true);
      } else {
         // The Ninox list has only the raw, 3-point and ramp options. The 2-point and 1-point
         // codes appear only in the Owl list.
         dox_nucState.addItem(xlat, 6*MuiStyle.intWidth/4, "3 Point NUC Off\n- Raw Data", 2, true);
         dox_nucState.addItem(xlat, 6*MuiStyle.intWidth/4, "3 Point NUC On\n- Offset+Gain+Dark", 3, true);
         dox_nucState.addItem(xlat, 6*MuiStyle.intWidth/4, "Ramp Test Pattern", 8, true);
      }
      dox_nucState.fixVar();
      //-------------------------------------------------------
      lst_badPixelProc.addItem(xlat, "Replace", 0);
      lst_badPixelProc.addItem(xlat, "Highlight", 16);
      lst_badPixelProc.fixVar();
      // The 12-bit level is split across two registers on upload, as level>>6 and level<<2. For
      // 4095 that gives 0x3f and 0xfc, and download rebuilds (0x3f<<6)|(0xfc>>2) = 4095.
      ni_axcLevel.setConstraintsAndFix(new MoiConstraintLong(0, 4095));
      // The range is 0 to 15 because the two speeds share register 0x2f as high and low nibbles.
      ni_aecSpeed.setConstraintsAndFix(new MoiConstraintLong(0, 15));
      ni_agcSpeed.setConstraintsAndFix(new MoiConstraintLong(0, 15));
      // These values are shifted into bits 6–7 of register 0x31, and download recovers them with
      // (value>>6)&3.
      lst_autoRoiGain.addItem(xlat, "ROI Contrast", 2);
      lst_autoRoiGain.addItem(xlat, "ROI Box", 1);
      lst_autoRoiGain.fixVar();
      // Code elsewhere treats videoMode IntX.CC('x','s') as external trigger and 99 as the other
      // mode. Trigger polarity and delay are enabled only in the first, and frame rate and period
      // only in the second.
      lst_videoMode.addItem(xlat, "Ext. Triggered", IntX.CC('x', 's'));
      lst_videoMode.fixVar();
      // The upper bound is the full 32-bit register count converted back through trigClk and
      // scaled by 1e6. This matches the /1e6*trigClk conversion applied on upload.
      ni_trigDelay.setConstraintsAndFix(new MoiConstraintDblTime((double)1/trigClk(state), 1e6*(double)LongX.mask(32)/trigClk(state))); 
      // values are frame periods in FPSCLK ticks
      lst_frameRate.addItem(xlat, "25.00 Hz", 2800000);
      // Each value is 70e6 divided by the rate, rounded. For 30 Hz, 70e6/30 = 2,333,333.
      // setStateConstraints turns that back into 2333333/70e6*1e3 ≈ 33.33 ms.
      lst_frameRate.addItem(xlat, "30.00 Hz", 2333333);
      lst_frameRate.addItem(xlat, "50.00 Hz", 1400000);
      lst_frameRate.addItem(xlat, "60.00 Hz", 1166667);
      lst_frameRate.fixVar();
      lst_frameRate.setTip(xlat, sTip+"  "+sTip2);
      //-------------------------------------------------------
      if (isOwl1280) {
         // Only the Owl gets the mirror group. Its two bits, 0x01 and 0x02, are stored in
         // mirrorProc and shifted into bits 6–7 of register 0x00 on upload.
         gon_mirrorProc=new MuiGOnInput(this, new RefIntVar(state.mirrorProc), true, 0x00020030);
         gon_mirrorProc.addItem(xlat, "Horizontal", "Horizontal Flip", 0x01, 1, true);
         gon_mirrorProc.addItem(xlat, "Vertical Flip", "Vertical Flip", 0x02, 2, true);
         gon_mirrorProc.setTip(xlat, sTip+"  "+sTip2, 0x01, 1);
         gon_mirrorProc.setTip(xlat, sTip+"  "+sTip2, 0x02, 2);
      }
      
      //-------------------------------------------------------
      s="Exposure Delay";
      ni_trigDelay.setLabels(xlat, s);
      s="Auto Gain Mode"; on_agcState.setLabels(xlat, s, null);
      // Gamma codes 100, 45 and 50 are used. A value of 100 clears bit 0x40 of register 0x02.
      // Otherwise, register 0xb0 gets 0 for 45 and 1 for anything else.
      if (true) {
         dox_gammaProc.removeAll();
         dox_gammaProc.addItem(xlat, "Gamma 1.0", "Gamma 1.0", "Gamma 1.0", 100, true);
         dox_gammaProc.addItem(xlat, "0.45", "Gamma 0.45", "Gamma 0.45", 45, true);
         dox_gammaProc.addItem(xlat, "0.5", "Gamma 0.5", "Gamma 0.5", 50, true);
         dox_gammaProc.fixVar();
      }
      // The lower bound is the linear gain 2−1/256 in dB, so the high-gain AGM setting cannot go
      // below about a gain of 2.
      if (isOwl1280) ni_agmHGAtDigGain.setConstraintsAndFix(new MoiConstraintDbl(MathX.gainToDBGain(2e0-1e0/256e0), MathX.gainToDBGain(256e0-1e0/256e0))); 
      
      //-------------------------------------------------------
      getMuiInput(state, null); setStateConstraints(null, state); setMuiConstraints(null, state);
      //-------------------------------------------------------
      MuiPanel panPort=new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panPort, 0, -1, 1,1, GridBagConstraints.EAST, pck_rs232parm);
      AwtX.gridBagAdd(panPort, 0, -1, 1,1, GridBagConstraints.EAST, lst_ctrlmode);
      AwtX.gridBagAdd(panPort, 0, -1, 1,1, GridBagConstraints.EAST, ni_retries);
      AwtX.gridBagAdd(panPort, 0, -1, 1,1, GridBagConstraints.EAST, lst_chksum);
      AwtX.gridBagAdd(panPort, 0, -1, 1,1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(panPort, 0, -1, 1,1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

      MuiPanel panGain=new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panGain, 0, -1, 2,1, 1e0, 0e0, GridBagConstraints.EAST, lst_roicGain);
      // Only the Owl shows the auto-gain toggle and command button 0 on the Gain card.
      // setMuiDisable enables them only on Rev D.
      if (isOwl1280) AwtX.gridBagAdd(panGain, 1, -1, 2,1, GridBagConstraints.EAST, new MuiFlowPanel(on_agcState, btn_camCommand[0]));
      AwtX.gridBagAdd(panGain, 0, -1, 2,1, 1e0, 0e0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_digitalGain, MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(panGain, 0, -1, 2,1, 1e0, 0e0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_digitalGain.getScrollPot(), new Insets(0,0,0,0));

      MuiPanel panExp=new MuiPanel(new GridBagLayout());
      // The Ninox exposure area stacks two alternative pages in flp_exp. Page 0x6e holds the frame
      // period and normal exposure; page 0x6c holds the long-mode period with its max-period
      // toggle and the long exposure.
      if (isNinox1280) {
         MuiPanel pan1=new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(pan1, 0, -1, 2,1, 1e0, 0e0, GridBagConstraints.EAST, GridBagConstraints.NONE, new MuiFlowPanel(new Label(""), ni_framePeriod), new Insets(0,0,0,0));
         AwtX.gridBagAdd(pan1, 0, -1, 2,1, 1e0, 0e0, GridBagConstraints.EAST, GridBagConstraints.NONE, new MuiFlowPanel(on_longExp1, ni_exposure), new Insets(0,0,0,0));
         AwtX.gridBagAdd(pan1, 0, -1, 2,1, 1e0, 0e0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));
         MuiPanel pan2=new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(pan2, 0, -1, 2,1, 1e0, 0e0, GridBagConstraints.EAST, GridBagConstraints.NONE, new MuiFlowPanel(on_maxFramePeriod2, ni_framePeriodLong), new Insets(0,0,0,0));
         AwtX.gridBagAdd(pan2, 0, -1, 2,1, 1e0, 0e0, GridBagConstraints.EAST, GridBagConstraints.NONE, new MuiFlowPanel(on_longExp2, ni_exposureLong), new Insets(0,0,0,0));
         AwtX.gridBagAdd(pan2, 0, -1, 2,1, 1e0, 0e0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposureLong.getScrollPot(), new Insets(0,0,0,0));
         flp_exp=new MuiFlip();
         flp_exp.addFlip(0x6e, pan1);
         flp_exp.addFlip(0x6c, pan2);
         AwtX.gridBagAdd(panExp, 0, -1, 2,1, 1e0, 0e0, GridBagConstraints.EAST, GridBagConstraints.BOTH, flp_exp, new Insets(0,0,0,0));
         AwtX.gridBagAdd(panExp, 0, -1, 1,1, GridBagConstraints.EAST, on_aecState);
         AwtX.gridBagAdd(panExp, 1, -1, 1,1, GridBagConstraints.EAST, btn_camCommand[1]);
      }
      // The Owl uses a single flat layout with no long-exposure page, so the frame period and
      // exposure are added straight to panExp.
      if (isOwl1280) {
         AwtX.gridBagAdd(panExp, 0, -1, 2,1, 1e0, 0e0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_framePeriod, new Insets(0,0,0,0));
      }
      if (isOwl1280) {
         AwtX.gridBagAdd(panExp, 0, -1, 2,1, 1e0, 0e0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0,0,0,0));
         AwtX.gridBagAdd(panExp, 0, -1, 2,1, 1e0, 0e0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));
         AwtX.gridBagAdd(panExp, 0, -1, 2,1, GridBagConstraints.EAST, new MuiFlowPanel(on_aecState, btn_camCommand[1]));
      }

      MuiPanel pan=new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan, 0, -1, 2,1, GridBagConstraints.EAST, lst_tecState);
      AwtX.gridBagAdd(pan, 0, -1, 2,1, GridBagConstraints.EAST, ni_tecSetpoint);
      if (isNinox1280) AwtX.gridBagAdd(pan, 0, -1, 2,1, GridBagConstraints.EAST, lst_fanControl);
      AwtX.gridBagAdd(pan, 0, -1, 2,1, GridBagConstraints.EAST, ni_ccdTemp2, MuiStyle.getScaledVerticalInsets(75));
      AwtX.gridBagAdd(pan, 0, -1, 2,1, GridBagConstraints.EAST, new MuiFlowPanel(2, 0,0,          on_camAutoStatus[0], btn_camStatus[0]));
      // This number is spliced into the cooling note, giving 15 °C for the Owl and −15 °C for the
      // Ninox.
      int tip=15; if (isNinox1280) tip=-15;
      Frase zf[]=Frase.roff(MuiStyle.hintFont(), MuiStyle.getFieldWidth(MuiStyle.intWidth*2, MuiStyle.inputFont()), Frase.format(xlat.fhint("Note: TEC setpoints below the "+tip+"\u00b0"+"C default may "+"require a supplemental heatsink or external cooling!")));
      // The hint is wrapped into lines of the given width, and only the first line gets the
      // 50-unit scaled top inset.
      for (int i=0; i<zf.length; i++) AwtX.gridBagAdd(pan, 0, -1, 2,1, GridBagConstraints.WEST, new MuiLabel(zf[i], MuiStyle.hintFont()), MuiStyle.getScaledVerticalInsets(i==0? 50 : 0));

      paninfo=new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(paninfo, 0, -1, 1,1, GridBagConstraints.EAST, txt_microVersion);
      AwtX.gridBagAdd(paninfo, 0, -1, 1,1, GridBagConstraints.EAST, txt_fpgaVersion);
      AwtX.gridBagAdd(paninfo, 0, -1, 1,1, GridBagConstraints.EAST, txt_serial);
      AwtX.gridBagAdd(paninfo, 0, -1, 1,1, GridBagConstraints.EAST, txt_buildDate);
      AwtX.gridBagAdd(paninfo, 0, -1, 1,1, GridBagConstraints.EAST, txt_buildCode);
      AwtX.gridBagAdd(paninfo, 0, -1, 1,1, GridBagConstraints.EAST, txt_adcCalibration);
      AwtX.gridBagAdd(paninfo, 0, -1, 1,1, GridBagConstraints.EAST, txt_dacCalibration);
      AwtX.gridBagAdd(paninfo, 0, -1, 1,1, GridBagConstraints.EAST, ni_ccdTemp);
      AwtX.gridBagAdd(paninfo, 0, -1, 1,1, GridBagConstraints.EAST, ni_pcbTemp);
      AwtX.gridBagAdd(paninfo, 0, -1, 1,1, GridBagConstraints.EAST, btn_camStatus[1]);

      MuiPanel panNuc=new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panNuc, 0, -1, 1,1, GridBagConstraints.EAST, dox_nucState);

      MuiPanel panBadpixelSiu=new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panBadpixelSiu, 0, -1, 1,1, GridBagConstraints.EAST, lst_badPixelProc);
      AwtX.gridBagAdd(panBadpixelSiu, 0, -1, 1,1, GridBagConstraints.EAST, btn_camCommand[2], MuiStyle.getScaledVerticalInsets(50));

      MuiPanel panProc=new MuiPanel(new GridBagLayout());
      if (isOwl1280) {
         gon_mirrorProc.setLayout(new FlowLayout());
         AwtX.gridBagAdd(panProc, 0, -1, 2,1, GridBagConstraints.EAST, gon_mirrorProc);
      }
      if (isOwl1280) {
         dox_gammaProc.setLayout(new FlowLayout());
         AwtX.gridBagAdd(panProc, 0, -1, 2,1, GridBagConstraints.EAST, dox_gammaProc);
         AwtX.gridBagAdd(panProc, 0, -1, 1,1, GridBagConstraints.EAST, on_sharpenProc);
         AwtX.gridBagAdd(panProc, 1, -1, 1,1, GridBagConstraints.EAST, on_invertProc);
         AwtX.gridBagAdd(panProc, 0, -1, 1,1, GridBagConstraints.EAST, on_edgeProc);
         AwtX.gridBagAdd(panProc, 1, -1, 1,1, GridBagConstraints.EAST, on_binningProc);
         AwtX.gridBagAdd(panProc, 0, -1, 1,1, GridBagConstraints.EAST, on_contrastProc);
         AwtX.gridBagAdd(panProc, 0, -1, 2,1, GridBagConstraints.EAST, ni_contrastLo);
         AwtX.gridBagAdd(panProc, 0, -1, 2,1, GridBagConstraints.EAST, ni_contrastHi);
      }

      MuiPanel panAuto=new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panAuto, 0, -1, 1,1, GridBagConstraints.EAST, ni_autoPeak);
      AwtX.gridBagAdd(panAuto, 0, -1, 1,1, GridBagConstraints.EAST, ni_autoAve);
      AwtX.gridBagAdd(panAuto, 0, -1, 1,1, GridBagConstraints.EAST, ni_axcLevel);
      AwtX.gridBagAdd(panAuto, 0, -1, 1,1, GridBagConstraints.EAST, ni_aecSpeed);
      AwtX.gridBagAdd(panAuto, 0, -1, 1,1, GridBagConstraints.EAST, ni_agcSpeed);
      AwtX.gridBagAdd(panAuto, 0, -1, 1,1, GridBagConstraints.EAST, ni_agmLGExposure);
      AwtX.gridBagAdd(panAuto, 0, -1, 1,1, GridBagConstraints.EAST, ni_agmHGExposure);
      AwtX.gridBagAdd(panAuto, 0, -1, 1,1, GridBagConstraints.EAST, ni_agmHGAtDigGain);

      MuiPanel panAutoRoi=new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panAutoRoi, 0, -1, 1,1, GridBagConstraints.EAST, lst_autoRoiGain);
      AwtX.gridBagAdd(panAutoRoi, 0, -1, 1,1, GridBagConstraints.EAST, ni_autoRoiLeft);
      AwtX.gridBagAdd(panAutoRoi, 0, -1, 1,1, GridBagConstraints.EAST, ni_autoRoiWidth);
      AwtX.gridBagAdd(panAutoRoi, 0, -1, 1,1, GridBagConstraints.EAST, ni_autoRoiTop);
      AwtX.gridBagAdd(panAutoRoi, 0, -1, 1,1, GridBagConstraints.EAST, ni_autoRoiHeight);
      AwtX.gridBagAdd(panAutoRoi, 0, -1, 2,1, GridBagConstraints.EAST, btn_maxautoroi, MuiStyle.getScaledVerticalInsets(50));

      MuiPanel panTiming=new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panTiming, 0, -1, 1,1, GridBagConstraints.EAST, lst_videoMode);
      AwtX.gridBagAdd(panTiming, 0, -1, 1,1, GridBagConstraints.EAST, lst_trigPolarity);
      AwtX.gridBagAdd(panTiming, 0, -1, 1,1, GridBagConstraints.EAST, ni_trigDelay);
      AwtX.gridBagAdd(panTiming, 0, -1, 1,1, GridBagConstraints.EAST, lst_frameRate);

      MuiPanel panNvm=new MuiPanel(new GridBagLayout());
      // The NVM card and its buttons exist only when one of the model flags is set.
      if (isOwl1280 || isNinox1280) {
         AwtX.gridBagAdd(panNvm, 0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[0]);
         AwtX.gridBagAdd(panNvm, 0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0]);
         AwtX.gridBagAdd(panNvm, 0, -1, 1,1, GridBagConstraints.EAST, on_saveEepromEnable, MuiStyle.getScaledVerticalInsets(50));
      }
      // The order of addCard sets the tab order. setMuiDisable compares the current card name with
      // "Port" to hide the exposure box on that tab.
      card=new MuiCard(this, 0x00090000);
      card.addCard(xlat, "Port", "CamPort", "Communication", panPort);
      card.addCard(xlat, "Gain", "CamGain", "Gain", panGain);
      card.addCard(xlat, "Trigger", "CamTrigger", "Timing & Trigger", panTiming);
      card.addCard(xlat, "Auto", "CamAuto", "ALC", panAuto);
      card.addCard(xlat, "Auto ROI", "CamAutoROI", "ALC Region of Interest", panAutoRoi);
      card.addCard(xlat, "NUC", "CamNUC", "Non-Uniformity Correction", new MuiScrollPanel(panNuc, 0, 3));
      card.addCard(xlat, "TEC", "CamTEC", "TE Cooler", pan);
      if (isOwl1280) card.addCard(xlat, "Proc", "CamProc", "Process", new MuiScrollPanel(panProc, 0, 3));
      if (isOwl1280 || isNinox1280) card.addCard(xlat, "NVM", "CamNVM", "Non Volatile Memory", panNvm);
      card.addCard(xlat, "Misc", "CamMisc", "Miscellaneous", panBadpixelSiu);
      card.addCard(xlat, "Info", "CamInfo", "Info", new MuiScrollPanel(paninfo, 0, 2));
      
      // Key false holds an empty panel and key true the exposure box, so setMuiDisable can blank
      // the box while the Port card is shown.
      flp_panexp=new MuiFlip(); 
      flp_panexp.addFlip(false, new MuiPanel());
      s=ni_framePeriod!=null? "Exposure & Rate" : "Exposure";
      flp_panexp.addFlip(true, new MuiBox1(xlat, s, panExp, 0x00340000, .5e0));
      swingSetLayout(new BorderLayout());
      swingAdd(BorderLayout.NORTH, card);
      swingAdd(BorderLayout.CENTER, flp_panexp);
      swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 0x00340000));
      
      // Bit 0x2000 of flags suppresses showing the panel here.
      if ((flags&NOSHOWANDTELL)==0) showAndTell();
   }
   //- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
   protected void harvestCameraStatus (RefString rs, Object[] params) {
      // When autostatus is 0 the temperatures are not polled, so nothing is added to the snapshot.
      RaptorClass0State state=(RaptorClass0State)this.state;
      if (state.autostatus==0) return;
      snapSettings(rs, params, ni_pcbTemp, null);
      snapSettings(rs, params, ni_ccdTemp, null);
   }
   /**
    * The whole info panel is snapshotted. The two temperature widgets are passed separately only
    * when automatic status polling is on.
    */
   protected void harvestCameraInfo (RefString rs, Object[] params) {
      RaptorClass0State state=(RaptorClass0State) this.state;
      Component[] autos=new Component[]{ ni_pcbTemp, ni_ccdTemp };
      snapSettings(rs, params, paninfo, state.autostatus==0? null : autos);
   }
   /**
    * qac is true when the channel is open or working offline. Each widget is enabled only when qac
    * holds and the current state permits the edit. For example, exposure and digital gain can be
    * edited only with auto exposure off and normal exposure mode.
    */
   protected void setMuiDisable (CameraState st) {
      RaptorNinox1280State state=(RaptorNinox1280State)st;
      boolean qac=isChannelOpenOrOffline();
      isChannelOpen();
      ni_exposure.setActive(qac && state.aecState==0 && state.longExpMode==0, 0);
      ni_exposureLong.setActive(qac && state.aecState==0 && state.longExpMode!=0, 0);
      btn_camCommand[1].setActive(qac && state.aecState!=0, 0);
      btn_camCommand[2].setActive(qac, 0);
      on_aecState.setActive(qac, 0);
      ni_aecSpeed.setActive(qac, 0);
      ni_axcLevel.setActive(qac, 0);
      lst_videoMode.setActive(qac, 0);
      lst_trigPolarity.setActive(qac && state.videoMode==IntX.CC('x', 's'), 0);
      lst_autoRoiGain.setActive(qac, 0);
      ni_tecSetpoint.setActive(qac && state.tecState!=0, 0);
      lst_tecState.setActive(qac, 0);
      lst_fanControl.setActive(qac, 0);
      // This is the reverse of the others: the checksum choice is editable only while the channel
      // is not usable.
      lst_chksum.setActive(!qac, qac? 3 : 0);
      on_invertProc.setActive(qac, 0);
      ni_agcSpeed.setActive(qac, 0);
      ni_aecSpeed.setActive(qac, 0);
      lst_autoRoiGain.setActive(qac, 0);
      ni_trigDelay.setActive(qac && state.videoMode==IntX.CC('x', 's'), 0);
      // Frame rate and period can be edited only in videoMode 99 with normal exposure. In long
      // mode, the long period can be edited only when maxFramePeriod is 0. When it is 1,
      // setStateConstraints derives the period as exposureLong plus FOT.
      lst_frameRate.setActive(qac && state.videoMode==99 && state.longExpMode==0, 0);
      ni_framePeriod.setActive(qac && state.videoMode==99 && state.longExpMode==0, 0);
      ni_framePeriodLong.setActive(qac && state.videoMode==99 && state.longExpMode!=0 && state.maxFramePeriod==0,
           qac && state.videoMode==99 && state.longExpMode!=0 && state.maxFramePeriod==1? 3 : 0);
      on_maxFramePeriod2.setActive(qac && state.videoMode==99 && state.longExpMode!=0, 0);
      dox_nucState.setActive(qac, 0);
      lst_patternProc.setActive(qac, 0);
      lst_badPixelProc.setActive(qac, 0);
      if (gon_mirrorProc!=null) gon_mirrorProc.setActive(qac, 0);
      ni_digitalGain.setActive(qac && state.aecState==0 && state.longExpMode==0, 0);
      ni_autoPeak.setActive(qac, 0);
      ni_autoAve.setActive(qac, 0);
      ni_autoRoiLeft.setActive(qac, 0);
      ni_autoRoiTop.setActive(qac, 0);
      ni_autoRoiWidth.setActive(qac, 0);
      ni_autoRoiHeight.setActive(qac, 0);
      // The long-exposure toggles need a Ninox with FPGA 1.29 or later, or serial receive
      // disabled.
      on_longExp1.setActive(qac && isNinox1280Version129(state), 0);
      on_longExp2.setActive(qac && isNinox1280Version129(state), 0);
      // The button is enabled only while the ROI is not already the full MAXWIDTH by MAXHEIGHT.
      btn_maxautoroi.setActive(qac && (state.autoRoiWidth!=state.MAXWIDTH || state.autoRoiHeight!=state.MAXHEIGHT), 0); 
      // On an Owl before Rev D, every processing and AGM control is forced off whatever the state,
      // and ROIC gain follows auto exposure instead of auto gain.
      if (isOwl1280) {
         if (isOwl1280RevD) {
            btn_camCommand[0].setActive(qac && state.agcState!=0, 0);
            lst_roicGain.setActive(qac && state.agcState==0, 0);
            on_agcState.setActive(qac, 0);
            dox_gammaProc.setActive(qac, 0);
            on_sharpenProc.setActive(qac, 0);
            on_edgeProc.setActive(qac, 0);
            on_contrastProc.setActive(qac, 0);
            on_binningProc.setActive(qac, 0);
            on_invertProc.setActive(qac, 0);
            dox_nucState.setActive1(true, 0);
            dox_nucState.setActive1(true, 1);
            ni_agmLGExposure.setActive(qac && state.agcState!=0, 0);
            ni_agmHGExposure.setActive(qac && state.agcState!=0, 0);
            ni_agmHGAtDigGain.setActive(qac && state.agcState!=0, 0);
            ni_contrastLo.setActive(qac && state.contrastProc!=0, 0);
            ni_contrastHi.setActive(qac && state.contrastProc!=0, 0);
         } else {
            lst_roicGain.setActive(qac && state.aecState==0, 0);
            btn_camCommand[0].setActive(false, 0);
            on_agcState.setActive(false, 0);
            dox_gammaProc.setActive(false, 0);
            on_sharpenProc.setActive(false, 0);
            on_edgeProc.setActive(false, 0);
            on_contrastProc.setActive(false, 0);
            on_binningProc.setActive(false, 0);
            on_invertProc.setActive(false, 0);
            dox_nucState.setActive1(false, 0);
            dox_nucState.setActive1(false, 1);
            ni_agmLGExposure.setActive(false, 0);
            ni_agmHGExposure.setActive(false, 0);
            ni_agmHGAtDigGain.setActive(false, 0);
            ni_contrastLo.setActive(false, 0);
            ni_contrastHi.setActive(false, 0);
         }
      }
      if (isNinox1280) {
         lst_roicGain.setActive(qac, 0);
      }
      // Selects the empty page on the Port tab. An IllegalArgumentException from either flip is
      // ignored, so the base-class call below still runs.
      try { flp_panexp.setFlip(card.getCurrentCardName().equals("Port")!=true); } catch (IllegalArgumentException e) { ; }
      // longExpMode 1 shows the long page 0x6c; any other value shows 0x6e. flp_exp is null on an
      // Owl.
      try { if (flp_exp!=null) flp_exp.setFlip(state.longExpMode==1? 0x6c : 0x6e); } catch (IllegalArgumentException e) { ; }
      super.setMuiDisable(state);
   }
   //- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   protected void setMuiConstraints (Object source, CameraState st) {               
      // Runs only for the Owl, and only on a full pass (null source) or when gain, frame rate,
      // frame period or video mode changed. Each range is set first, then the stored value is
      // clamped into it.
      RaptorNinox1280State state=(RaptorNinox1280State)st;
      if ((source==null || source==lst_roicGain || source==lst_frameRate || source==ni_framePeriod || source==lst_videoMode) && isOwl1280) {
         double minExp0=5e-4, maxExp0=Math.min(1e3, 1e3*(double)LongX.mask(32)/expClk(state));
         // In mode 99 the exposure must fit inside the frame, less FOT. At roicGain 0 with a 33.33
         // ms period, the maximum is 33.33 − 7.52 = 25.81 ms.
         if (state.videoMode==99) maxExp0=Math.min(maxExp0, state.framePeriod-FOT(state));
         ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minExp0, maxExp0));
         state.exposure=Math.min(maxExp0, Math.max(minExp0, state.exposure));
         
         // The high-gain AGM exposure is held to the count LongX.mask(14) allows at the fixed 1e5
         // clock. The low-gain one uses the 1e6 clock, so its limit is ten times shorter.
         double minExpHG0=5e-4, maxExpHG0=Math.min(1e3, 1e3*(double)LongX.mask(14)/expClk(1));
         ni_agmHGExposure.setConstraintsAndFix(new MoiConstraintDblTime(minExpHG0, maxExpHG0));
         state.agmHGExposure=Math.min(maxExpHG0, Math.max(minExpHG0, state.agmHGExposure));
         
         double minExpLG1=5e-4, maxExpLG1=Math.min(1e3, 1e3*(double)LongX.mask(14)/expClk(0));
         ni_agmLGExposure.setConstraintsAndFix(new MoiConstraintDblTime(minExpLG1, maxExpLG1));
         state.agmLGExposure=Math.min(maxExpLG1, Math.max(minExpLG1, state.agmLGExposure));
         
         double minFP=1e3/60e0, maxFP=100e0;
         // The extended-rate option lowers the minimum period to 1e3/95 ≈ 10.53 ms at roicGain 1,
         // or 1e3/120 ≈ 8.33 ms otherwise.
         if (options!=null && options.indexOf("RaptorOwl1280:ExtendedFrameRate")>=0) {
            if (state.roicGain==1) minFP=1e3/95e0;
            else minFP=1e3/120e0;
         }
         ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime(minFP, maxFP));
         state.framePeriod=Math.min(maxFP, Math.max(minFP, state.framePeriod));
      }
      super.setMuiConstraints(source, state);
   }
   //----------------------------------------------------------------------------
   protected void setStateConstraints (Object source, CameraState st) { 
      // Settings that exclude each other are resolved by letting the control the user just touched
      // win, which is identified by source.
      RaptorNinox1280State state=(RaptorNinox1280State)st;
      if (isOwl1280) {
         if (isOwl1280RevD) {
            // On Rev D, auto gain needs auto exposure. Turning AGC on forces AEC on; any other
            // change that leaves AGC on without AEC turns AGC off. Before Rev D, AGC is always
            // cleared.
            if (state.agcState==1 && state.aecState==0) {
               if (source==on_agcState) state.aecState=1;
               else state.agcState=0;
            }
            setStateConstraintsContrast(source, state);
         } else {
            state.agcState=0;
         }
      }
      // On a Ninox with FPGA 1.29 or later, auto exposure and long exposure cannot both be on, and
      // long exposure needs roicGain 0. Long exposure also pins digital gain at 0 dB.
      if (isNinox1280 && isNinox1280Version129(state)) {
         if (state.aecState!=0 && state.longExpMode!=0) {
            if (source==on_aecState) state.longExpMode=0;
            else state.aecState=0;
         }
         if (state.longExpMode!=0 && state.roicGain!=0) {
            if (source==on_longExp1 || source==on_longExp2) state.roicGain=0;
            else state.longExpMode=0;
         }
         if (state.longExpMode!=0) {
            state.digitalGain=0e0;
         }
      }
      // Peak and average always add to 100. Setting autoAve to 30 gives autoPeak 70, and the other
      // way round when autoPeak was edited.
      if (source==ni_autoPeak) state.autoAve=100e0-state.autoPeak;
      else state.autoPeak=100e0-state.autoAve;
      setConstraintsAutoRoiNinox1280(source, state, ROIMOD);
      // The loop runs twice so a period derived late in the first pass, from the frame-rate list,
      // feeds back into the exposure clamps at the top.
      for (int jl=0; jl<2; jl++) {
         if (isOwl1280 && state.videoMode==99) {
            state.exposure=Math.min(state.exposure, state.framePeriod-FOT(state));
         }
         // On the Ninox, the exposure is limited by the period range maximum less FOT, and under
         // auto exposure also by maxExposure. The period is then raised to fit: a 20 ms exposure
         // at roicGain 0 needs at least 20 + 7.52 = 27.52 ms.
         if (isNinox1280 && state.videoMode==99) {
            double maxPeriod=((MoiConstraintDbl)ni_framePeriod.getConstraints()).getMaxValue();
            state.exposure=Math.min(state.exposure, maxPeriod-FOT(state));
            if (maxExposure(state)>0) state.exposure=Math.min(state.exposure, maxExposure(state));
            state.framePeriod=Math.max(state.framePeriod, state.exposure+FOT(state));
            double maxPeriodLong=((MoiConstraintDbl)ni_framePeriodLong.getConstraints()).getMaxValue();
            state.exposureLong=Math.min(state.exposureLong, maxPeriodLong-FOT(state));
            state.framePeriodLong=Math.max(state.framePeriodLong, state.exposureLong+FOT(state));
            // With the max-period toggle on, the long period follows the exposure exactly. A 1000
            // ms long exposure gives 1000 + 14 = 1014 ms.
            if (state.maxFramePeriod!=0) state.framePeriodLong=state.exposureLong+FOT(state);
         }
         if (source==lst_frameRate || source==null) {
            // Converts ticks to milliseconds: 1400000/70e6*1e3 = 20 ms. On the Ninox the exposure
            // is then cut to fit, for example to 20 − 7.52 = 12.48 ms.
            state.framePeriod=(double)state.frameRate/FPSCLK*1e3;
            if (isNinox1280) state.exposure=Math.min(state.exposure, state.framePeriod-FOT(state));
         }
         // The reverse conversion: a 20 ms period entered directly gives frameRate =
         // round(70e6*0.02) = 1,400,000 ticks.
         if (source==ni_framePeriod) state.frameRate=IntX.round(FPSCLK*state.framePeriod/1e3); 
      }
      super.setStateConstraints(source, state);
   }
   //- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   protected void camPreset (OutputStream outs, CameraState st, int kx) throws SerialControlException {
      // Before the base preset runs, writes 0xa7 to register 0xff and sleeps 5000 units of
      // rs232.sleep.
      RaptorClass0State state=(RaptorClass0State) st;
      sendReg(outs, 0xff, (byte)0xa7); rs232.sleep(5000);
      super.camPreset(outs, state, kx);
   }
   protected int camEeprom (OutputStream outs, CameraState st, int mode, int page) throws SerialControlException {
      RaptorClass0State state=(RaptorClass0State) st;
      // Only mode 115 writes 0xa6 to register 0xff and waits.
      if (mode==115) {
         sendReg(outs, 0xff, (byte)0xa6); rs232.sleep(5000);
      }
      // The base result is discarded, so this method always returns 0.
      super.camEeprom(outs, state, mode, page);
      return 0;
   }
   /**
    * Command 1 runs the shared AEC/AGC routine using this model's exposure clock and register
    * addresses. Command 2 resets the microcontroller with a 5000 argument and returns 100. Any
    * other command goes to the base class.
    */
   protected int camCommand (OutputStream outs, CameraState st, int command) throws SerialControlException {
      RaptorClass0State state=(RaptorClass0State) st;
      // command 0 does nothing unless this is a Rev D Owl, and still returns 0.
      if (command==0) { if (isOwl1280 && isOwl1280RevD) camCommandAgcOwl640T(outs, st); return 0; }
      else if (command==1) { camCommandAecAgcOwl320(outs, st, expClk(state), exposureReg, digitalGainReg); return 0; }
      else if (command==2) { camCommandMicroResetOsprey(outs, state, 5000); return 100; }
      else return super.camCommand(outs, st, command);
   }
   
   /**
    * Mode 0 refreshes only the CCD temperature; mode 1 refreshes both the CCD and PCB
    * temperatures. Other modes go straight to the base class.
    */
   protected void camStatus (OutputStream outs, CameraState st, int mode) throws SerialControlException {
      RaptorClass0State state=(RaptorClass0State) st;
      if (mode==0) updateCCDTempOwl640(state);
      if (mode==1) { updateCCDTempOwl640(state); updatePCBTempOwl640(state); }
      super.camStatus(outs, st, mode);
   }
   //---------------------------------------------------------
   protected void camInitOffline (CameraState st) { 
      // Offline, Rev D is decided from the stored FPGA versions. isOwl1280RevD returns true when
      // serial receive is disabled.
      RaptorClass0State state=(RaptorClass0State) st;
      super.camInitOffline(state);
      if (isOwl1280) isOwl1280RevD=isOwl1280RevD(state);
   }
   /**
    * Runs the base and Owl640 initialisation in that order, and starts running only if the channel
    * actually opened.
    */
   protected void camInit (OutputStream outs, boolean power) throws SerialControlException {
      super.camInit(outs, power); 
      camInitOwl640(outs, power);
      if (isChannelOpen()) runStart();
   }
   //- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
   protected void runCamStatus() { RaptorClass0State state=(RaptorClass0State)this.state;
      // Skipped when autostatus is 0. A failing status read is swallowed, leaving the displayed
      // temperatures as they were. Both widget pairs get the stored PCB value even though mode 0
      // refreshes only the CCD temperature.
      if (state.autostatus==0) return;
      try { camStatus(null, state, 0);
            ni_ccdTemp.updateVar(state.ccdTemp); ni_ccdTemp2.updateVar(state.ccdTemp);
            ni_pcbTemp.updateVar(state.pcbTemp); ni_pcbTemp2.updateVar(state.pcbTemp);
      } catch (SerialControlException e) { ; }
   }

   //- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   protected void camDownloadID (CameraState st) throws SerialControlException {
      // The temperatures are reset to 0 first, so a failed temperature read below leaves 0 rather
      // than an old value. The FPGA version must be downloaded before isOwl1280RevD, which
      // compares against it. The factory data read is bracketed by the EEPROM enable and disable
      // calls.
      RaptorClass0State state=(RaptorClass0State)st;
      state.pcbTemp=0e0; state.ccdTemp=0e0;
      camDownloadPreclearHawk(state);
      camDownloadMicroVersionHawk(state);
      sendEnableEprom(null); camDownloadFactoryData1280(state); sendDisableExtComAndEprom(null);
      camDownloadFpgaVersionHawk(state);
      if (isOwl1280) isOwl1280RevD=isOwl1280RevD(state);
      try { updatePCBTempOwl640(state); } catch (SerialControlException e) { ; }
      try { updateCCDTempOwl640(state); } catch (SerialControlException e) { ; }
      sendEnableExtCom(null);
      super.camDownloadID(state);
   }
   protected int camUploadState (OutputStream outs, CameraState newstate, CameraState oldstate) throws SerialControlException {
      // Each group is sent when oldstate is null or one of its fields changed. nchan counts the
      // groups sent: the first one triggers sendDisableExtCom, and a nonzero count triggers
      // sendEnableExtCom at the end.
      RaptorClass0State state=(RaptorClass0State)newstate, prev=(RaptorClass0State)oldstate;
      int nchan=0;
      
      // A null oldstate means a full upload, so every group is sent.
      if (oldstate==null || state.agcSpeed!=prev.agcSpeed || state.axcLevel!=prev.axcLevel || state.aecSpeed!=prev.aecSpeed || state.autoPeak!=prev.autoPeak || state.autoAve!=prev.autoAve || state.autoRoi!=prev.autoRoi || state.autoRoiGain!=prev.autoRoiGain) {
         if (nchan++==0) sendDisableExtCom(outs);
         // Auto-gain speed goes in the high nibble and auto-exposure speed in the low one. Speeds
         // 3 and 5 give 0x35.
         sendReg(outs, 0x2f, (byte)((state.agcSpeed<<4)|(state.aecSpeed)));
         // The average percent maps linearly onto 0–255, so 0% gives 0 and 100% gives 255.
         // Download uses the inverse mapping.
         sendReg(outs, 0x2d, (byte) IntX.round(MathX.interpolateYtoX(state.autoAve, 0e0, 255e0, 0e0, 100e0)));
         sendReg(outs, 0x23, (byte)(state.axcLevel>>6));
         sendReg(outs, 0x24, (byte)(state.axcLevel<<2));
         sendReg(outs, 0x31, (byte)(state.autoRoiGain<<6));
      }
      if (oldstate==null || state.autoRoiLeft!=prev.autoRoiLeft || state.autoRoiTop!=prev.autoRoiTop || state.autoRoiHeight!=prev.autoRoiHeight || state.autoRoiWidth!=prev.autoRoiWidth) {
         if (nchan++==0) sendDisableExtCom(outs);
         // Each ROI value is divided by ROIMOD to fit one byte. A width of 1280 gives 160, which
         // is read back as (160&0xff)*8 = 1280.
         sendReg(outs, 0x32, (byte)(state.autoRoiLeft/ROIMOD));
         sendReg(outs, 0x33, (byte)(state.autoRoiTop/ROIMOD));
         sendReg(outs, 0x35, (byte)(state.autoRoiWidth/ROIMOD));
         sendReg(outs, 0x36, (byte)(state.autoRoiHeight/ROIMOD));
      }
      
      // Register 0x00 packs TEC on as bit 0x01 and AEC on as bit 0x02, the Ninox fan as bit 0x04,
      // and the Owl mirror bits shifted into 0x40 and 0x80. invertProc appears twice in the test,
      // which has no effect on the result.
      if (oldstate==null || state.tecState!=prev.tecState || state.tecSetpoint!=prev.tecSetpoint || state.badPixelProc!=prev.badPixelProc || state.aecState!=prev.aecState || state.invertProc!=prev.invertProc || state.mirrorProc!=prev.mirrorProc || state.gammaProc!=prev.gammaProc || state.sharpenProc!=prev.sharpenProc || state.edgeProc!=prev.edgeProc || state.contrastProc!=prev.contrastProc || state.binningProc!=prev.binningProc || state.invertProc!=prev.invertProc || state.agcState!=prev.agcState || state.fanControl!=prev.fanControl) {
         if (nchan++==0) sendDisableExtCom(outs);
         byte packed0b=0x00, packed1b=0x00, packed2b=0x00;
         if (state.tecState!=0) packed0b|=0x01;
         if (state.aecState!=0) packed0b|=0x02;
         if (state.tecState!=0) {
            int tecSetpoint;
            // The setpoint is sent only while the TEC is on. It is mapped from °C to a DAC count
            // on the line through the calibration counts dacCal0 and dacCal40, which is the
            // inverse of the download conversion. The high byte goes to 0xfb and the low byte to
            // 0xfa.
            tecSetpoint=IntX.round(MathX.interpolateYtoX(state.tecSetpoint, state.dacCal0, state.dacCal40, 0e0, 40e0));
            sendReg(outs, 0xfb, (byte)(tecSetpoint>>8));
            sendReg(outs, 0xfa, (byte)tecSetpoint);
         }
         if (isOwl1280) { packed0b|=state.mirrorProc<<6; }
         if (isNinox1280) if (state.fanControl!=0) packed0b|=0x04;
                          else packed0b&=~0x04;
         sendReg(outs, 0x00, packed0b);
         // Rev D only. Register 0x01 holds AGC 0x02, invert 0x04, edge 0x08, sharpen 0x10 and
         // binning 0x20. Register 0x02 holds gamma-not-1.0 as 0x40 and contrast as 0x80.
         if (isOwl1280 && isOwl1280RevD) {
            if (state.agcState!=0) packed1b|=0x02;
            if (state.sharpenProc!=0) packed1b|=0x10;
            if (state.edgeProc!=0) packed1b|=0x08;
            if (state.binningProc!=0) packed1b|=0x20;
            if (state.invertProc!=0) packed1b|=0x04;
            sendReg(outs, 0x01, packed1b);
            if (state.gammaProc!=100) packed2b|=0x40;
            if (state.contrastProc!=0) packed2b|=0x80;
            sendReg(outs, 0x02, packed2b);
         }
         // read back what the camera's automatic control had set before it was switched off
         if (outs==null && oldstate!=null) {
            // These reads happen only when outs is null and a previous state exists. Turning AGC
            // off takes the gain the camera chose from bit 0x02 of 0xf2. Turning AEC off takes the
            // exposure and digital gain the camera chose.
            if (state.agcState==0 && prev.agcState!=0 && isOwl1280 && isOwl1280RevD) { state.roicGain=(queryReg(0xf2)&0x02)!=0? 1 : 0; }
            if (state.aecState==0 && prev.aecState!=0 && state.longExpMode==0) { 
               // The four bytes are joined big-endian into a count, divided by the exposure clock
               // and scaled to ms. A count of 20000 at 1e6 gives 20 ms.
               state.exposure=(((long)(queryReg(exposureReg+0)&0xff)<<24) | ((long)(queryReg(exposureReg+1)&0xff)<<16) | ((long)(queryReg(exposureReg+2)&0xff)<<8) | ((long)(queryReg(exposureReg+3)&0xff)<<0)) /expClk(state)*1e3;
               // The gain is a two-byte 8.8 fixed-point value. The bytes 0x02,0x00 give 512/256 =
               // 2 linear, which is then converted to dB.
               state.digitalGain=MathX.gainToDBGain(((queryReg(digitalGainReg+0)&0xff)*256e0+(queryReg(digitalGainReg+1)&0xff)) /256e0);
               if (isOwl1280) state.roicGain=(queryReg(0xf2)&0x06)!=0? 1 : 0;
            }
         }
      }
      
      // On the Owl, the exposure is written only with AEC off, so the camera's own exposure is not
      // overwritten. 10 ms at the 1e6 clock is 10000 counts, sent as 0x00,0x00,0x27,0x10.
      if (isOwl1280 && (oldstate==null || state.exposure!=prev.exposure || state.aecState!=prev.aecState) && state.aecState==0) {
         if (nchan++==0) sendDisableExtCom(outs);
         long expi=LongX.round(state.exposure/1e3*expClk(state)); 
         sendReg(outs, exposureReg+0, (byte)(expi>>24));
         sendReg(outs, exposureReg+1, (byte)(expi>>16));
         sendReg(outs, exposureReg+2, (byte)(expi>>8));
         sendReg(outs, exposureReg+3, (byte)(expi>>0));
      }
      if (oldstate==null || state.aecState!=prev.aecState || state.digitalGain!=prev.digitalGain) {
         if (nchan++==0) sendDisableExtCom(outs);
         if (state.aecState==0) { 
            // dB is converted back to linear and scaled by 256. A gain of 2 gives 512, sent as
            // 0x02 then 0x00, and the largest allowed gain (256−1/256) gives 65535.
            int kr=IntX.round(MathX.dBGainToGain(state.digitalGain)*256e0);
            sendReg(outs, digitalGainReg+0, (byte)(kr>>8)); sendReg(outs, digitalGainReg+1, (byte)(kr>>0));
         }
      }
      // Ninox exposure and mode writes are grouped by what changed. videy covers video mode,
      // polarity and gain; pity covers long-mode switches; pixie covers exposure and AEC. A change
      // to pixie alone, or to videy alone, takes a short path; anything else runs the full
      // sequence.
      if (isNinox1280) {
         boolean other=true, videy=false, pity=false, pixie=false;
         if (oldstate!=null) {
            if (state.videoMode!=prev.videoMode || state.trigPolarity!=prev.trigPolarity || state.roicGain!=prev.roicGain) videy=true;
            if (state.longExpMode!=prev.longExpMode) pity=true;
            if (state.exposure!=prev.exposure || state.exposureLong!=prev.exposureLong || state.aecState!=prev.aecState) pixie=true;
         }
         if (oldstate==null || videy || pity || pixie) {
            if (nchan++==0) sendDisableExtCom(outs);
            int packed0b=0x00;
            if (state.videoMode==99) { }
            if (state.videoMode==IntX.CC('x', 's')) {
               // External trigger sets 0x40, plus 0x20 when trigPolarity is 0, giving 0x60 for
               // polarity 0 and 0x40 for polarity 1.
               packed0b|=(state.trigPolarity==0? 0x20 : 0x00)|0x40;
            }
            if (state.roicGain!=0) packed0b|=0x02;
            // Long mode clears the gain bit 0x02 and sets 0x1c, matching the rule in
            // setStateConstraints that long exposure needs roicGain 0.
            if (state.longExpMode!=0) packed0b=packed0b&~0x02|0x1c;
            if (oldstate!=null && other && !videy && !pity && pixie) {
               // only the exposure changed
               if (state.aecState==0) {
                  // In long mode the count uses exposureLong and the 7e7 long clock, so 1000 ms
                  // becomes 7e7 counts instead of the normal-mode conversion.
                  long expi=LongX.round(state.exposure/1e3*expClk(state)); if (state.longExpMode!=0) expi=LongX.round(state.exposureLong/1e3*expLongClk(state));
                  sendReg(outs, exposureReg-1, (byte)0);
                  sendReg(outs, exposureReg+0, (byte)(expi>>24));
                  sendReg(outs, exposureReg+1, (byte)(expi>>16));
                  sendReg(outs, exposureReg+2, (byte)(expi>>8));
                  sendReg(outs, exposureReg+3, (byte)(expi>>0));
               }
            } else if (oldstate!=null && other && videy && !pity && !pixie) {
               // only the video mode, trigger polarity or gain changed
               if (state.videoMode==99) sendReg(outs, 242, (byte)(packed0b));
               // With external trigger, register 242 is written first with 0x40 cleared and then
               // with it set, so the bit goes low before it goes high.
               if (state.videoMode==IntX.CC('x', 's')) { sendReg(outs, 242, (byte)(packed0b&~0x40)); sendReg(outs, 242, (byte)(packed0b)); }
            } else {
               // Leaving or entering long mode first writes 242 with the long bits cleared and
               // 0x03 set, and zeroes the exposure bytes. Then comes the mode without long bits
               // and the normal exposure (zero in long mode), then the final mode, and in long
               // mode the long exposure count last.
               if (state.longExpMode!=0) {
                  sendReg(outs, 242, (byte)(packed0b&~0x1c|0x03));
                  sendReg(outs, exposureReg-1, (byte)0);
                  sendReg(outs, exposureReg+0, (byte)(0));
                  sendReg(outs, exposureReg+1, (byte)(0>>8));
                  sendReg(outs, exposureReg+2, (byte)(0>>16));
                  sendReg(outs, exposureReg+3, (byte)(0>>24));
               }
               sendReg(outs, 242, (byte)(packed0b&~0x1c));
               long expi=LongX.round(state.exposure/1e3*expClk(state)); if (state.longExpMode!=0) expi=0;
               sendReg(outs, exposureReg-1, (byte)0);
               sendReg(outs, exposureReg+0, (byte)(expi>>24));
               sendReg(outs, exposureReg+1, (byte)(expi>>16));
               sendReg(outs, exposureReg+2, (byte)(expi>>8));
               sendReg(outs, exposureReg+3, (byte)(expi>>0));
               if (state.videoMode==99) sendReg(outs, 242, (byte)(packed0b));
               if (state.videoMode==IntX.CC('x', 's')) { sendReg(outs, 242, (byte)(packed0b&~0x40)); sendReg(outs, 242, (byte)(packed0b)); }
               if (state.longExpMode!=0) {
                  long expi2=LongX.round(state.exposureLong/1e3*expLongClk(state));
                  sendReg(outs, exposureReg-1, (byte)0);
                  sendReg(outs, exposureReg+0, (byte)(expi2>>24));
                  sendReg(outs, exposureReg+1, (byte)(expi2>>16));
                  sendReg(outs, exposureReg+2, (byte)(expi2>>8));
                  sendReg(outs, exposureReg+3, (byte)(expi2>>0));
               }
            }
         }
      }
      // The period register takes framePeriodLong in long mode and framePeriod otherwise. 20 ms
      // gives 1,400,000 ticks, written as 0x00,0x15,0x5C,0xC0 after the zeroed byte at
      // periodReg−1.
      if (oldstate==null || state.frameRate!=prev.frameRate || state.framePeriod!=prev.framePeriod || state.framePeriodLong!=prev.framePeriodLong || state.longExpMode!=prev.longExpMode) {
         if (nchan++==0) sendDisableExtCom(outs); 
         long periodi=200000L; periodi=LongX.round((state.longExpMode!=0? state.framePeriodLong : state.framePeriod)/1e3*FPSCLK);
         sendReg(outs, periodReg-1, (byte)0);
         sendReg(outs, periodReg+0, (byte)(periodi>>24));
         sendReg(outs, periodReg+1, (byte)(periodi>>16));
         sendReg(outs, periodReg+2, (byte)(periodi>>8));
         sendReg(outs, periodReg+3, (byte)(periodi>>0));
      }
      // The Owl uses register 242 with gain bits 0x06, where the Ninox uses 0x02. In external
      // trigger mode it writes 0 before the packed value.
      if (isOwl1280 && (oldstate==null || state.videoMode!=prev.videoMode || state.trigPolarity!=prev.trigPolarity || state.roicGain!=prev.roicGain)) {
         if (nchan++==0) sendDisableExtCom(outs);
         int packed0b=0x00;
         if (state.videoMode==99) { }
         if (state.videoMode==IntX.CC('x', 's')) {
            packed0b|=(state.trigPolarity==0? 0x20 : 0x00)|0x40;
         }
         if (state.roicGain!=0) packed0b|=0x06;
         if (state.videoMode==99) sendReg(outs, 242, (byte)(packed0b));
         if (state.videoMode==IntX.CC('x', 's')) { sendReg(outs, 242, (byte)(0)); sendReg(outs, 242, (byte)(packed0b)); }
      }
      if (oldstate==null || state.trigDelay!=prev.trigDelay) {
         if (nchan++==0) sendDisableExtCom(outs);
         // The delay is converted at the trigger clock after dividing by 1e6, so 10 of the stored
         // units become 10/1e6*70e6 = 700 ticks. It is sent big-endian to 0xe9 through 0xec.
         long k640=LongX.round(state.trigDelay/1e6*trigClk(state));
         sendReg(outs, 0xe9, (byte)(k640>>24));
         sendReg(outs, 0xea, (byte)(k640>>16));
         sendReg(outs, 0xeb, (byte)(k640>>8));
         sendReg(outs, 0xec, (byte)(k640>>0));
      }
      
      if (oldstate==null || state.nucState!=prev.nucState || state.badPixelProc!=prev.badPixelProc) {
         if (nchan++==0) sendDisableExtCom(outs);
         int rop=0x00;
         rop|=(state.nucState<<5)&0xe0;
         if (state.nucState==8) rop|=0x10;
         if (state.badPixelProc!=0) rop|=0x01;
         // Rev D adds bits 0x0c to 0xf9 whatever the NUC choice.
         if (isOwl1280RevD) rop|=0xc;
         sendReg(outs, 0xf9, (byte) rop);
      }
      if ((oldstate==null || state.gammaProc!=prev.gammaProc) && isOwl1280 && isOwl1280RevD) {
         // Gamma 1.0 (100) writes nothing here; it is turned off through bit 0x40 of register
         // 0x02. A value of 45 writes 0, and any other value writes 1.
         if (state.gammaProc!=100) sendReg(outs, 0xb0, (byte)(state.gammaProc==45? 0x0 : 0x1));
      }
      if ((oldstate==null || state.agcState!=prev.agcState || state.agmHGAtDigGain!=prev.agmHGAtDigGain || state.agmLGExposure!=prev.agmLGExposure || state.agmHGExposure!=prev.agmHGExposure) && isOwl1280 && isOwl1280RevD) {
         // AGM values are written only while AGC is on. The low-gain exposure uses the 1e6 clock
         // and the high-gain one the 1e5 clock, so 5 ms gives 5000 and 500 counts. Only the high
         // byte of the 8.8 ADC gain reaches 0x4e.
         if (state.agcState!=0) {
            long k640=LongX.round(state.agmLGExposure/1e3*expClk(0));
            sendReg(outs, 0x48, (byte)(k640>>8));
            sendReg(outs, 0x49, (byte)(k640>>0));
            long k640a=LongX.round(state.agmHGExposure/1e3*expClk(1));
            sendReg(outs, 0x46, (byte)(k640a>>8));
            sendReg(outs, 0x47, (byte)(k640a>>0));
            int adcGain=IntX.round(MathX.dBGainToGain(state.agmHGAtDigGain)*256e0);
            sendReg(outs, 0x4e, (byte)(adcGain>>8));
         }
      }
      if (oldstate==null || state.contrastProc!=prev.contrastProc || state.contrastLo!=prev.contrastLo || state.contrastHi!=prev.contrastHi) {
         // The 12-bit contrast limits are sent as 4-bit-shifted bytes. A high limit of 4095 gives
         // (4095−15)/16 = 255, which download rebuilds as 255<<4|0xf = 4095. This group does not
         // increment nchan.
         sendReg(outs, 0xa4, (byte)(state.contrastLo/16)); sendReg(outs, 0xa5, (byte)((state.contrastHi-15)/16));
      }
      
      // Re-enables only if a counted group was sent, then returns whatever the base upload
      // returns.
      if (nchan>0) sendEnableExtCom(outs); return super.camUploadState(outs, state, prev);
   }
   
   //- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   protected void camDownloadState (CameraState st) throws SerialControlException {
      // Reads the same register layout camUploadState writes, model by model, inside the ExtCom
      // bracketing calls.
      RaptorClass0State state=(RaptorClass0State) st;
      sendDisableExtCom(null);
      
      // tecState takes the raw bit value 0 or 1, and aecState is normalised to 0 or 1.
      byte packed0b=queryReg(0x00); state.tecState   =packed0b&0x01; state.aecState    =(packed0b&0x02)!=0? 1 : 0; 
      if (isOwl1280) { state.mirrorProc  =(packed0b&(0x40|0x80))>>6; }
      if (isNinox1280) { state.fanControl =(packed0b&0x04)!=0? 1 : 0; }
      if (isOwl1280 && isOwl1280RevD) {
         packed0b=queryReg(0x01); state.agcState   =(packed0b&0x02)!=0? 1 : 0; 
         state.sharpenProc  =(packed0b&0x10)!=0? 1 : 0; state.edgeProc     =(packed0b&0x08)!=0? 1 : 0; 
         state.binningProc  =(packed0b&0x20)!=0? 1 : 0; state.invertProc   =(packed0b&0x04)!=0? 1 : 0;
         packed0b=queryReg(0x02);
                  // Bit 0x40 clear means gamma 1.0 (100). Otherwise register 0xb0 chooses 45 when
                  // it reads 0, and 50 for any other value.
                  if ((packed0b&0x40)==0) state.gammaProc=100;
                  else state.gammaProc=queryReg(0xb0)==0? 45 : 50;
                             state.contrastProc =(packed0b&0x80)!=0? 1 : 0;
                  
         state.agmLGExposure=(((long)(queryReg(0x48)&0xff)<<8) | ((long)(queryReg(0x49)&0xff)<<0)) /expClk(0)*1e3;
         state.agmHGExposure=(((long)(queryReg(0x46)&0xff)<<8) | ((long)(queryReg(0x47)&0xff)<<0)) /expClk(1)*1e3;
         // Only the high byte of this gain is stored, so readback fills the low byte with 0xff. A
         // stored 0x02 reads back as (512+255)/256 ≈ 2.996 linear.
         state.agmHGAtDigGain=MathX.gainToDBGain(((queryReg(0x4e)&0xff)*256e0+0xff) /256e0);
         state.contrastLo=(queryReg(0xa4)&0xff)<<4;
         state.contrastHi=(queryReg(0xa5)&0xff)<<4|0xf; 
      }
      
      // Bit 0x40 clear means mode 99. When it is set, external trigger is selected and bit 0x20
      // set means polarity 0.
      packed0b=queryReg(0xf2);
      if ((packed0b&0x40)==0) { state.videoMode=99;
      } else { state.videoMode=IntX.CC('x', 's');
         state.trigPolarity=((packed0b&0x20)!=0)? 0 : 1; }
      if (isOwl1280) state.roicGain=(packed0b&(0x02|0x04))!=0? 1 : 0;
      if (isNinox1280) state.roicGain=(packed0b&(0x02|0x01))!=0? 1 : 0;
      // Any of the bits 0x04, 0x08 or 0x10 counts as long mode, but only on a Ninox with FPGA 1.29
      // or later.
      if (isNinox1280 && isNinox1280Version129(state)) state.longExpMode=(packed0b&(0x04|0x08|0x10))!=0? 1 : 0;
      
      // Both exposures share one register, so only the field for the current mode is updated,
      // using the clock of that mode.
      long expi=((long)(queryReg(exposureReg+0)&0xff)<<24) | ((long)(queryReg(exposureReg+1)&0xff)<<16) | ((long)(queryReg(exposureReg+2)&0xff)<<8) | ((long)(queryReg(exposureReg+3)&0xff)<<0);
      if (isNinox1280 && state.longExpMode!=0) state.exposureLong=expi/expLongClk(state)*1e3;
      else state.exposure=expi/expClk(state)*1e3;
      
      int abe=queryReg(0x2f); state.aecSpeed=abe&0xf; state.agcSpeed=(abe>>4)&0xf;
      int gak1=queryReg(0x23); int gak2=queryReg(0x24);
      // The level is replaced only when the high nibble of 0x23 is nonzero, so a level below 1024
      // on the camera leaves the stored value unchanged.
      if ((gak1&0xf0)!=0) state.axcLevel=((gak1&0xff)<<6)|((gak2&0xff)>>2);
      state.autoAve=MathX.interpolateXtoY(queryReg(0x2d)&0xff, 0e0, 255e0, 0e0, 100e0); state.autoPeak=100e0-state.autoAve; 
      
      state.autoRoiGain=(queryReg(0x31)>>6)&3;
      state.autoRoiLeft=(queryReg(0x32)&0xff)*ROIMOD;
      state.autoRoiTop=(queryReg(0x33)&0xff)*ROIMOD;
      state.autoRoiWidth=(queryReg(0x35)&0xff)*ROIMOD;
      state.autoRoiHeight=(queryReg(0x36)&0xff)*ROIMOD;
      state.digitalGain=MathX.gainToDBGain(((queryReg(digitalGainReg+0)&0xff)*256e0+(queryReg(digitalGainReg+1)&0xff)) /256e0);
      state.trigDelay=(((long)(queryReg(0xe9)&0xff)<<24) | ((long)(queryReg(0xea)&0xff)<<16) | ((long)(queryReg(0xeb)&0xff)<<8) | ((long)(queryReg(0xec)&0xff)<<0)) /trigClk(state)*1e6;
      
      long periodi=((long)(queryReg(periodReg+0)&0xff)<<24) | ((long)(queryReg(periodReg+1)&0xff)<<16) | ((long)(queryReg(periodReg+2)&0xff)<<8) | ((long)(queryReg(periodReg+3)&0xff)<<0);
      // frameRate becomes the raw tick count, so the frame-rate list matches a preset only when
      // the period is exactly one of its tick values.
      if (isNinox1280 && state.longExpMode!=0) state.framePeriodLong=periodi/FPSCLK*1e3;
      else state.framePeriod=periodi/FPSCLK*1e3;
      if (isOwl1280 || isNinox1280) state.frameRate=(int)periodi;
      
      int rop=queryReg(0xf9);
      state.nucState=(rop&0xe0)>>5;
      state.badPixelProc=(rop&0x01)!=0? 16 : 0;
      // The test-pattern bit overrides the NUC code, mirroring upload, where 8 sets 0x10.
      if ((rop&0x10)!=0) state.nucState=8;
      
      // The count is mapped back through the two DAC calibration points and rounded to a whole
      // degree.
      state.tecSetpoint=IntX.round(MathX.interpolateXtoY(((queryReg(0xfb)&0xff)<<8) | (queryReg(0xfa)&0xff), state.dacCal0, state.dacCal40, 0e0, 40e0));
      sendEnableExtCom(null);
      super.camDownloadState(state);
   }

    /**
     * Reads the panel's own state, not the argument. Returns true for a Ninox when serial receive
     * is disabled, or when its FPGA version compares at or above 1.29.
     */
    private boolean isNinox1280Version129 (CameraState st) {
       RaptorClass0State state=(RaptorClass0State)this.state; int[] version129=new int[] { 1, 29 };
       if (isNinox1280) { 
          if (disableSerialReceive) return true;
          if (IntX.compareInts(state.fpgaVersions, version129)>=0) return true;
       }
       return false; 
    }
    
    /**
     * Same pattern as the Ninox check, with a threshold of 1.22 and the Owl flag.
     */
    private boolean isOwl1280RevD (CameraState st) {
       RaptorClass0State state=(RaptorClass0State)this.state; int[] revd=new int[] { 1, 22 };
       if (isOwl1280) { if (disableSerialReceive) return true;
          if (IntX.compareInts(state.fpgaVersions, revd)>=0) return true;
       }
       return false;
    }
    
    /**
     * The exposure clock depends on gain: 1e5 at roicGain 1 and 1e6 otherwise. The static form
     * takes the gain explicitly, for the AGM settings that fix it.
     */
    private double expClk (RaptorClass0State state) { return state.roicGain==1? 1e5 : 1e6; }
    public static double expClk (int roicGain) { return roicGain==1? 1e5 : 1e6; }
    /**
     * The Ninox long exposure uses 7e7; otherwise EXPCLK.
     */
    private double expLongClk (RaptorClass0State state) { return isNinox1280? 7e07 : EXPCLK; }
    /**
     * Trigger delay uses the same tick rate as the frame period.
     */
    private double trigClk (RaptorClass0State state) { return FPSCLK; }
    // part of each frame period (ms) not available for exposure
    private double FOT (RaptorClass0State state) {
       // Long mode reserves 14 ms. The extended-rate option gives about 10.52 ms at high gain.
       // Otherwise it is 13.54 ms at roicGain 1 and 7.52 ms at other gains.
       if (isNinox1280 && state.longExpMode!=0) return 14e0;
       if (options!=null && options.indexOf("RaptorOwl1280:ExtendedFrameRate")>=0) return state.roicGain==1? 10.516315789473685 : 7.52;
       return state.roicGain==1? 13.54 : 7.52; 
    }
    
    // exposure limit (ms) under automatic exposure for known frame rate settings, 0 if none
    private double maxExposure (RaptorClass0State state) {
       // Applies only on a Ninox with AEC on. The frameRate is looked up in a fixed table, and any
       // value not listed returns 0, which setStateConstraints treats as no limit.
       if (isNinox1280 && state.aecState==1) {
          switch (state.frameRate) {
             case 1000: return 86.46;
             case 2500: return 26.46;
             case 2997: return 19.82;
             case 3000: return 19.79;
             case 5000: return 6.46;
             case 5994: return 3.14;
             case 6000: return 3.12;
             default: break;
          }
       }
       return 0e0;
    }
}
