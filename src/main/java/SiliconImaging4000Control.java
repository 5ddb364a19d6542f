/*
 * Builds the control panel for this camera model and translates between its settings object and
 * the camera's serial command language. Each input widget is bound to a field of
 * SiliconImaging4000State. getMuiInput copies widget values into the state, setStateConstraints
 * and setMuiConstraints clamp them and set the exposure limits, and setMuiInput writes the results
 * back. camUploadState compares the new state with the one sent before and emits only the command
 * groups that changed, while camDownloadDataStream decodes the same commands back into a state.
 * camDownloadID and parseS fetch factory defaults for ADC phase and column offsets, which gate the
 * preset button in setMuiDisable.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * Adds this model's AOI, readout, ADC phase, column offset, clock and exposure settings to what
 * SiliconImagingClass1Control provides.
 */
class SiliconImaging4000Control extends SiliconImagingClass1Control {

      /**
       * Tabbed pages; the current card name decides whether the exposure box in flp_panexp is
       * shown and which page showAndTell opens.
       */
      MuiCard card;
      /**
       * Two-page flip: page 0 is an empty panel and page 1 holds the exposure box, which is shown
       * on every card except Port.
       */
      MuiFlip flp_panexp;
      MuiNumInput ni_pixelclk;
      MuiListInput lst_videoMode;
      MuiListInput lst_taps;
      MuiNumInput ni_aoiTop, ni_aoiWidth, ni_aoiLeft, ni_aoiHeight;
      /**
       * Switches bound to setDacOffset and setAdcShift; while one is off, its values are neither
       * editable nor sent to the camera.
       */
      MuiOnInput on_setDacOffset, on_setAdcShift;
      MuiNumInput ni_exposure, ni_adcShift0, ni_adcShift1,
             ni_dacOffset0, ni_dacOffset1, ni_dacOffsetGang;

      /**
       * Reference frequency handed to ICS307 and ICS307i whenever the pixel clock is encoded for
       * the lc3 command or decoded from a reply.
       */
      double refClockFreq = 3.6864;		// MHz

/**
 * Creates every widget bound to a field of s, then syncs and constrains the state. It lays the
 * widgets out on six cards plus the exposure box and status bar, and opens the port unless
 * NOSHOWANDTELL is set in flags.
 */
public SiliconImaging4000Control(MuiInputee client, SiliconImaging4000State s, SerialControlParms scp0,
   String title, String prefix, String midfix, SerialControl scp1, int flags) {
   super(client, s, scp0, title, prefix, midfix, scp1, flags);
   String n2 = null;
   MoiFrases F = new MoiFrases(getClass());

   String cih = "Identification, as reported by the camera.",
      eah = "Status, as reported by the camera.",
      aioi = "See the Silicon Imaging camera's manual for more information.",
      etc0 = "Adjustment of the camera's operating mode.";
   int muiflags = MuiStyle.intWidth, suiflags = MuiStyle.intWidth;

   // Camera
      ni_pixelclk = new MuiNumInput(this, F, "Pixel Clock", n2,
         new RefDblVar(s.pixelclk), new MoiConstraintDblFreq(      20.0,       65.0),
            new MoiStrDblFreq(102, 3, suiflags, 1572864, 1048576, 1048576),
         new MoiIncDecDbl(1.0), muiflags, -1069481984);
            ni_pixelclk.setTip(F, etc0 + "  " + aioi);
      // Left and top step by 8 and stop at 2040, and width and height step by 2 up to 2048;
      // setStateConstraints enforces the same grid and keeps each span inside 2048.
      ni_aoiLeft = new MuiNumInput( this, F, "AOI Left",  n2, new RefIntVar(s.aoiLeft),   new MoiConstraintLongMod(0, 2048-8, 8),
         new MoiStrLong(10), new MoiIncDecLong(8), muiflags, -1069481984);
      ni_aoiWidth = new MuiNumInput(this, F, "AOI Width", n2, new RefIntVar(s.aoiWidth),  new MoiConstraintLongMod(2,      2048, 2),
         new MoiStrLong(10), new MoiIncDecLong(2), muiflags, -1069481984);
      ni_aoiTop = new MuiNumInput(  this, F, "AOI Top",   n2, new RefIntVar(s.aoiTop),    new MoiConstraintLongMod(0, 2048-8, 8),
         new MoiStrLong(10), new MoiIncDecLong(8), muiflags, -1069481984);
      ni_aoiHeight = new MuiNumInput(this, F, "AOI Height", n2, new RefIntVar(s.aoiHeight), new MoiConstraintLongMod(2,      2048, 2),
         new MoiStrLong(10), new MoiIncDecLong(2), muiflags, -1069481984);
            ni_aoiLeft.setTip(F, etc0 + "  " + aioi);
            ni_aoiTop.setTip(F, etc0 + "  " + aioi);
            ni_aoiWidth.setTip(F, etc0 + "  " + aioi);
            ni_aoiHeight.setTip(F, etc0 + "  " + aioi);
      // Stores 1 or 2 in s.taps. With 1 tap the odd ADC phase and column offset 1 are disabled,
      // and camUploadState sends m1 instead of m0.
      lst_taps = new MuiListInput(this, new RefIntVar(s.taps), F, "Mux Readout", suiflags, true, 0);
         lst_taps.addItem(F, "1 Tap", 1);
         lst_taps.addItem(F, "2 Tap", 2);
         lst_taps.fixVar();
         lst_taps.setTip(F, etc0 + "  " + aioi);
         // The range -256..255 is exactly what a 9-bit two's-complement value holds, the same
         // width passed to IntX.signExtend when phases are read back.
         ni_adcShift0 = new MuiNumInput( this, F, "ADC Phase Even", n2, new RefIntVar(s.adcShift0), new MoiConstraintLong(-256, 255),
            new MoiStrLong(10), new MoiIncDecLong(1), muiflags, -1069481984);
         ni_adcShift1 = new MuiNumInput( this, F, "ADC Phase Odd", n2, new RefIntVar(s.adcShift1), new MoiConstraintLong(-256, 255),
            new MoiStrLong(10), new MoiIncDecLong(1), muiflags, -1069481984);
            ni_adcShift0.setTip(F, etc0 + "  " + aioi);
            ni_adcShift1.setTip(F, etc0 + "  " + aioi);
         ni_dacOffset0 = new MuiNumInput(this, F, "Column Offset 0", n2, new RefIntVar(s.dacOffset[0]), new MoiConstraintLong(0, 255),
            new MoiStrLong(10), new MoiIncDecLong(1), muiflags, -1069481984);
         ni_dacOffset1 = new MuiNumInput(this, F, "Column Offset 1", n2, new RefIntVar(s.dacOffset[1]), new MoiConstraintLong(0, 255),
            new MoiStrLong(10), new MoiIncDecLong(1), muiflags, -1069481984);
         ni_dacOffsetGang = new MuiNumInput(this, F, "Column Offset Gang", n2, new RefIntVar(s.dacOffsetGang), new MoiConstraintLong(0, 255),
            new MoiStrLong(10), new MoiIncDecLong(1), muiflags, -1069481984);
            ni_dacOffset0.setTip(F, etc0 + "  " + aioi);
            ni_dacOffset1.setTip(F, etc0 + "  " + aioi);
            ni_dacOffsetGang.setTip(F, etc0 + "  " + aioi);
         on_setAdcShift = new MuiOnInput(this, new RefIntVar(s.setAdcShift), -1, 1, F, "Set ADC Phase", true, true, 0);
            on_setAdcShift.setTip(F, etc0 + "  " + aioi);
         on_setDacOffset = new MuiOnInput(this, new RefIntVar(s.setDacOffset), -1, 1, F, "Set Column Offsets", true, true, 0);
            on_setDacOffset.setTip(F, etc0 + "  " + aioi);
      // 99 and 115 are the 0x63 and 0x73 tested elsewhere. 0x63 bounds exposure by line periods
      // and uploads it with li, while 0x73 bounds it by pixel-clock periods and uploads it with
      // ll.
      lst_videoMode = new MuiListInput(this, new RefIntVar(s.videoMode), F, "Shutter Mode", suiflags, true, 0);
         lst_videoMode.addItem(F, "Continuous",    99);
         lst_videoMode.addItem(F, "Triggered",    115);
         lst_videoMode.fixVar();
         lst_videoMode.setTip(F, etc0 + "  " + aioi);
      ni_exposure = new MuiNumInput(this, F, "Exposure", n2, new RefDblVar(s.exposure),
         new MoiConstraintDblTime(    1.0,     99.0e+09),
            new MoiStrDblTime(102, 3, suiflags,  7, 2, 2),
         new MoiIncDecDbl(1.0), muiflags, -732889088);
            ni_exposure.setTip(F, etc0 + "  " + aioi);

   // State Presets
      btn_statePresets[0] = new CameraControlPanel.StatePresetsButton(0, this, F, "Set Factory Defaults", 0, 64);
         btn_statePresets[0].setTip(F, etc0 + "  " + aioi);

   // Copies widget values back into the state and normalizes them with a null origin, so every AOI
   // rule and the pixel-clock snapping run once before the panel is shown.
   getMuiInput(s, null);
   setStateConstraints(null, s);

   // Card Pages
      MuiPanel pan_a = new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(pan_a, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
         AwtX.gridBagAdd(pan_a, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
         AwtX.gridBagAdd(pan_a, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
         AwtX.gridBagAdd(pan_a, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
         AwtX.gridBagAdd(pan_a, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
      MuiPanel pan_c = new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(pan_c, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiLeft);
         AwtX.gridBagAdd(pan_c, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
         AwtX.gridBagAdd(pan_c, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiWidth);
         AwtX.gridBagAdd(pan_c, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);
      MuiPanel pan_b = new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(pan_b, 0, -1, 2, 1, GridBagConstraints.EAST, ni_pixelclk);
         AwtX.gridBagAdd(pan_b, 0, -1, 2, 1, GridBagConstraints.EAST, lst_videoMode);
         AwtX.gridBagAdd(pan_b, 0, -1, 2, 1, GridBagConstraints.EAST, lst_taps);
      MuiPanel pan_d = new MuiPanel(new GridBagLayout());
      MuiPanel pan_e = new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(pan_e, 0, -1, 1, 1, GridBagConstraints.EAST, txt_firmware);
         AwtX.gridBagAdd(pan_e, 0, -1, 1, 1, GridBagConstraints.EAST, txt_sensortag);
         AwtX.gridBagAdd(pan_e, 0, -1, 1, 1, GridBagConstraints.EAST, txt_configcode);
         AwtX.gridBagAdd(pan_e, 0, -1, 1, 1, GridBagConstraints.EAST, txt_chipid);
      MuiPanel pan_f = new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(pan_f, 0, -1, 1, 1, GridBagConstraints.EAST, txt_rawcommand);
         AwtX.gridBagAdd(pan_f, 0, -1, 1,              // extra vertical spacing around preset button
            1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_statePresets[0], MuiStyle.getScaledVerticalInsets());
         if (btn_save != null)
            AwtX.gridBagAdd(pan_f, 0, -1, 1, 1, GridBagConstraints.EAST, btn_save);
         if (btn_load != null)
            AwtX.gridBagAdd(pan_f, 0, -1, 1, 1, GridBagConstraints.EAST, btn_load);
      MuiPanel pan_m = new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(pan_m, 0, -1, 1, 1, GridBagConstraints.EAST, ni_adcShift0);
         AwtX.gridBagAdd(pan_m, 0, -1, 1, 1, GridBagConstraints.EAST, ni_adcShift1);
         AwtX.gridBagAdd(pan_m, 0, -1, 1, 1, GridBagConstraints.EAST, on_setAdcShift);
         AwtX.gridBagAdd(pan_m, 0, -1, 1, 1, GridBagConstraints.EAST, ni_dacOffsetGang);
         AwtX.gridBagAdd(pan_m, 0, -1, 1, 1, GridBagConstraints.EAST, ni_dacOffset0);
         AwtX.gridBagAdd(pan_m, 0, -1, 1, 1, GridBagConstraints.EAST, ni_dacOffset1);
         AwtX.gridBagAdd(pan_m, 0, -1, 1, 1, GridBagConstraints.EAST, on_setDacOffset);
      MuiPanel pan_j = new MuiPanel(new GridBagLayout());
         // The exposure field and its slider each span both columns, while the two multiplier
         // switches share one row, one switch per column.
         AwtX.gridBagAdd(pan_j, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0,0,0,0));
         AwtX.gridBagAdd(pan_j, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));
            AwtX.gridBagAdd(pan_j, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, on_expMult50);
            AwtX.gridBagAdd(pan_j, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, on_expMult60);

   // Card
      card = new MuiCard(this, 589824);
         card.addCard(F, "Port", "CamPort", pan_a, "Communication");
         card.addCard(F, "ADC", "CamADC", pan_m, "ADC & Offset");
         card.addCard(F, "Mode", "CamMode", pan_b, "Mode & Timing");
         card.addCard(F, "AOI", "CamAOI", pan_c, "Area of Interest & Readout");
         card.addCard(F, "Info", "CamInfo", pan_e, "Information");
         card.addCard(F, "Misc", "CamMisc", pan_f, "Miscellaneous");

   // Interface
      flp_panexp = new MuiFlip();
         flp_panexp.addFlip(false, new MuiPanel());                                                         // 0
         flp_panexp.addFlip(true, new MuiBox1(F, "Exposure & Rate", pan_j, 3407872, 0.5));                  // 1

      swingSetLayout(new BorderLayout());
      swingAdd(BorderLayout.NORTH,  card);
      swingAdd(BorderLayout.CENTER, flp_panexp);
      swingAdd(BorderLayout.SOUTH,  new MuiBox1(pan_status, 3407872));
   if ((flags & NOSHOWANDTELL) == 0)
      showAndTell();
   }

/**
 * Refreshes enabled states and opens the serial channel. Once the channel is open or offline, it
 * moves from the Port page to the ADC page with the exposure box visible; an
 * IllegalArgumentException from the card calls is ignored.
 */
public void showAndTell() {
   setMuiDisable(state);
   rs232open(true);
   try { if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
      {card.setCard("ADC"); flp_panexp.setFlip(true); }
   } catch (java.lang.IllegalArgumentException e) {}
   }

/**
 * Collects settings from the exposure box, then from each card page from index 1 upward. The loop
 * has no bound and ends only when getCardComponent throws IllegalArgumentException past the last
 * page.
 */
protected void harvestCameraSettings(RefString rs, Object[] params) {
   snapSettings(rs, params, flp_panexp);
   int i = 1;
   try {
      while (true)
         {snapSettings(rs, params, card.getCardComponent(i)); i += 1;} }
   catch (java.lang.IllegalArgumentException e) {} }

/**
 * Factory defaults: full 2048 x 2048 AOI at 55 MHz with two taps, continuous mode, 16.667 ms
 * exposure and no multiplier. Phases and offsets come from the defaults the camera reported, and
 * the gang value is then derived from the two offsets.
 */
protected void camStatePreset(CameraState m, int k) {
   SiliconImaging4000State s = (SiliconImaging4000State)m;
   s.aoiLeft = 0;  s.aoiTop = 0;  s.aoiWidth = 2048;  s.aoiHeight = 2048;
   s.pixelclk = 55.0;  s.taps = 2;
   s.adcShift0 = s.defaultAdcShift0;  s.adcShift1 = s.defaultAdcShift1;  s.setAdcShift = 1;  // 1 tap: adcShift0
   s.dacOffset[0] = s.defaultDacOffset0;  s.dacOffset[1] = s.defaultDacOffset1;  s.setDacOffset = 1;
   s.videoMode = 0x63;  s.exposure = 16.667;  s.expMult = 0;
   s.dacOffsetGang = IntX.setGangValuesAsMin(s.dacOffsetGang, s.dacOffset, 0, 255, false); }

/**
 * b is true when the channel is open or offline. Settings tied to the second tap stay disabled in
 * 1-tap mode, and values behind a Set switch stay disabled while that switch is off.
 * Integer.MIN_VALUE marks a default that camDownloadID did not receive.
 */
protected void setMuiDisable(CameraState state) {
   SiliconImaging4000State s = (SiliconImaging4000State)state;
   boolean b = isChannelOpenOrOffline();
   isChannelOpen();

   ni_pixelclk.setActive(b, 0);
   ni_exposure.setActive(b, 0);
   ni_aoiTop.setActive(b, 0);
   ni_aoiWidth.setActive(b, 0);
   ni_aoiLeft.setActive(b, 0);
   ni_aoiHeight.setActive(b, 0);
   lst_taps.setActive(b, 0);
   lst_videoMode.setActive(b, 0);
   on_setAdcShift.setActive(b, 0);
   on_setDacOffset.setActive(b, 0);
   ni_adcShift0.setActive(      b && s.setAdcShift != 0, 0);
   ni_adcShift1.setActive(      b && s.setAdcShift != 0 && s.taps == 2, 0);
   ni_dacOffsetGang.setActive(  b && s.setDacOffset != 0, 0);
   ni_dacOffset0.setActive(  b && s.setDacOffset != 0, 0);
   ni_dacOffset1.setActive(  b && s.setDacOffset != 0 && s.taps == 2, 0);

   btn_statePresets[0].setActive(b &&
      s.defaultAdcShift0  != Integer.MIN_VALUE &&
      s.defaultAdcShift1  != Integer.MIN_VALUE &&
      s.defaultDacOffset0 != Integer.MIN_VALUE &&
      s.defaultDacOffset1 != Integer.MIN_VALUE, 0);
   // Keeps the exposure box hidden only on the Port card, so it follows card changes routed here
   // by muiAction.
   try {flp_panexp.setFlip(!card.getCurrentCardName().equals("Port")); } catch (java.lang.IllegalArgumentException e) {}
   super.setMuiDisable(s);
   }

/**
 * While ni_pixelclk is still null, only the superclass fields are collected; otherwise every bound
 * variable is pulled into the state first.
 */
protected void getMuiInput(CameraState state, Object arg) {
   SiliconImaging4000State s = (SiliconImaging4000State)state;
   if (ni_pixelclk != null) {
      s.pixelclk = ((RefDbl)ni_pixelclk.getTheVar()).get();
      s.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
      s.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
      s.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
      s.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
      s.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
      s.adcShift0 = ((RefInt)ni_adcShift0.getTheVar()).get();
      s.adcShift1 = ((RefInt)ni_adcShift1.getTheVar()).get();
      s.dacOffsetGang = ((RefInt)ni_dacOffsetGang.getTheVar()).get();
      s.dacOffset[0] = ((RefInt)ni_dacOffset0.getTheVar()).get();
      s.dacOffset[1] = ((RefInt)ni_dacOffset1.getTheVar()).get();
      s.setDacOffset = on_setDacOffset.getTheVar().get();
      s.setAdcShift = on_setAdcShift.getTheVar().get();
      s.taps = lst_taps.getTheVar().get();
      s.videoMode = lst_videoMode.getTheVar().get();
      }
   super.getMuiInput(s, arg);
   }

/**
 * Reverse of getMuiInput: pushes each state field into its widget, then lets the superclass do the
 * same for the shared fields.
 */
protected void setMuiInput(CameraState m) {
   SiliconImaging4000State s = (SiliconImaging4000State)m;
   ni_pixelclk.updateVar(s.pixelclk);
   ni_exposure.updateVar(s.exposure);
   ni_aoiTop.updateVar(s.aoiTop);
   ni_aoiWidth.updateVar(s.aoiWidth);
   ni_aoiLeft.updateVar(s.aoiLeft);
   ni_aoiHeight.updateVar(s.aoiHeight);
   lst_taps.updateVar(s.taps);
   lst_videoMode.updateVar(s.videoMode);
   ni_adcShift0.updateVar(s.adcShift0);
   ni_adcShift1.updateVar(s.adcShift1);
   ni_dacOffsetGang.updateVar(s.dacOffsetGang);
   ni_dacOffset0.updateVar(s.dacOffset[0]);
   ni_dacOffset1.updateVar(s.dacOffset[1]);
   on_setDacOffset.updateVar(s.setDacOffset);
   on_setAdcShift.updateVar(s.setAdcShift);
   super.setMuiInput(s);
   }

/**
 * Normalizes the AOI, exposure multiple, pixel clock and column-offset gang after an edit. origin
 * is the widget that changed, or null to apply every rule.
 */
protected void setStateConstraints(Object origin, CameraState state) {
   SiliconImaging4000State s = (SiliconImaging4000State)state;

   for (int i = 0; i < 2; i++) {  // two passes
      s.aoiHeight = Math.max(s.aoiHeight, 2);
      s.aoiWidth = Math.max(s.aoiWidth, 2);
      s.aoiTop = Math.min(s.aoiTop, 2048 - 8);
      s.aoiLeft = Math.min(s.aoiLeft, 2048 - 8);
      // In pass one only the edge tied to the edited widget moves. With top 1000 and height 2048,
      // editing top cuts height to 1048, while editing height pulls top back to 0. Pass two
      // applies all four fits whatever the origin.
      if ((origin == ni_aoiTop || i > 0) && s.aoiTop + s.aoiHeight > 2048)
         s.aoiHeight = 2048 - s.aoiTop;
      if ((origin == ni_aoiHeight || i > 0) && s.aoiTop + s.aoiHeight > 2048)
         s.aoiTop = 2048 - s.aoiHeight;
      if ((origin == ni_aoiLeft || i > 0) && s.aoiLeft + s.aoiWidth > 2048)
         s.aoiWidth = 2048 - s.aoiLeft;
      if ((origin == ni_aoiWidth || i > 0) && s.aoiLeft + s.aoiWidth > 2048)
         s.aoiLeft = 2048 - s.aoiWidth;
      // Integer division floors non-negative values, so left 1003 becomes 1000 and width 1047
      // becomes 1046; the second pass repeats the fits on these rounded numbers.
      s.aoiLeft = 8*(s.aoiLeft/8);
      s.aoiTop = 8*(s.aoiTop/8);
      s.aoiWidth = 2*(s.aoiWidth/2);
      s.aoiHeight = 2*(s.aoiHeight/2);
      }
   // The period is 1000/(2*expMult) ms: an expMult of 50 gives 10 ms and 60 gives about 8.333 ms.
   // Exposure is moved to a multiple of that period within the exposure constraints.
   if (s.expMult != 0)
      s.exposure = adjustToMultipleOfPeriod(s.exposure, 1000.0/(s.expMult*2), ni_exposure.getConstraints());

   // Snaps the frequency to the value that survives an ICS307 encode and ICS307i decode, so the
   // shown clock matches the word lc3 carries. This runs only at startup or when the clock itself
   // was edited.
   if (origin == null || origin == ni_pixelclk)
      s.pixelclk = ICS307i(ICS307(s.pixelclk, refClockFreq), refClockFreq);
   // The gang helper gets true only when the gang input itself changed and false when either
   // single offset changed; other origins leave the gang untouched here.
   if (origin == ni_dacOffsetGang)
      s.dacOffsetGang = IntX.setGangValuesAsMin(s.dacOffsetGang, s.dacOffset, 0, 255, true);
   else if (origin == ni_dacOffset0 || origin == ni_dacOffset1)
      s.dacOffsetGang = IntX.setGangValuesAsMin(s.dacOffsetGang, s.dacOffset, 0, 255, false);
   super.setStateConstraints(origin, s);
   }

/**
 * Swaps the exposure step size when a multiplier switch changes. It recomputes the exposure limits
 * when any value they depend on changes.
 */
protected void setMuiConstraints(Object origin, CameraState state) {
   SiliconImaging4000State s = (SiliconImaging4000State)state;

   if (origin == null || origin.equals(on_expMult50) || origin.equals(on_expMult60)) {
      if (s.expMult != 0) {
         // With a multiplier active, the step becomes one multiplier period, for example 10 ms
         // when expMult is 50; turning it off restores a plain 1.0 step. The instanceof checks
         // keep an existing step object of the right kind.
         if (!(ni_exposure.getIncDec() instanceof MoiIncDecDblTime))
            ni_exposure.setIncDec(new MoiIncDecDblTime(1000.0/(s.expMult*2))); }
      else if (ni_exposure.getIncDec() instanceof MoiIncDecDblTime)
         ni_exposure.setIncDec(new MoiIncDecDbl(1.0)); }

   // Continuous mode limits exposure to between one line period and (height - 1) line periods.
   // Triggered mode runs from one pixel-clock period up to Integer.MAX_VALUE periods. rhs holds the lower
   // limit and lhs the upper. At 2048 x 2048 and 55 MHz the continuous range is 0.0378 to 77.41
   // ms.
   if (origin == null || origin.equals(ni_pixelclk) || origin.equals(lst_taps) || origin.equals(ni_aoiWidth) || origin.equals(ni_aoiHeight) || origin.equals(lst_videoMode)) {
      double lip = infoLinePeriod(s)/1000.0;                   // us to ms
      double pip = 1.0/(s.pixelclk*1000.0);                    // MHz to ms
      double rhs = s.videoMode == 0x63 ?  1.0   * lip : 1.0   * pip;
      double lhs = s.videoMode == 0x63 ? (s.aoiHeight - 1)*lip : Integer.MAX_VALUE * pip;
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(rhs, lhs));
      // In triggered mode at 55 MHz one period is about 1.818e-5 ms, so the upper limit is
      // Integer.MAX_VALUE / 55000, about 39045 ms. This keeps the ll count within what
      // Integer.parseInt accepts on download. The current exposure is then clamped into the new
      // range.
      s.exposure = Math.min(lhs, Math.max(rhs, s.exposure)); }
   super.setMuiConstraints(origin, s);
   }

/**
 * Sends c three times with short pauses, waits, then drains and drops the queued replies before
 * the superclass reset, so those replies are not read as answers to later commands.
 */
protected void camReset(boolean hard) throws SerialControlException {
   for (int i = 0; i < 3; i++) {
      rs232.xmt(StringX.getLowBytes("c\r")); logXmt("c\r");
      rs232.sleep(20); }
   rs232.sleep(100);
   // discard whatever the camera sent back
   rs232.rcvPollAndQueue();
   rs232.rcvQueueRemoveAllElements();
   super.camReset(hard); }

/**
 * os is the state last sent to the camera, or null to send everything; each block compares only
 * the fields its command encodes. tx counts the blocks sent so far, and in triggered mode any
 * earlier block forces the exposure block to be resent.
 */
protected int camUploadState(OutputStream prt, CameraState s, CameraState os)
      throws SerialControlException {
   SiliconImaging4000State os2, s2 = (SiliconImaging4000State)s;
   int tx = 0;
   if (os == null) os2 = null;
   else os2 = (SiliconImaging4000State)os;
   if (os == null || s2.pixelclk != os2.pixelclk) {
      // Five hex digits carry the 20-bit clock word, the same width camDownloadState masks with
      // 0xFFFFF.
      send(prt, "lc3" + IntX.toLowerCaseHex(ICS307(s2.pixelclk, refClockFreq), 5));  tx += 1; }
   if (os == null || s2.aoiLeft != os2.aoiLeft || s2.aoiTop != os2.aoiTop || s2.aoiWidth != os2.aoiWidth || s2.aoiHeight != os2.aoiHeight) {
      // Left and top go in units of 8 pixels as two hex digits each (2040/8 = 255 = ff). Width and
      // height go as four digits each, so a full sensor gives lw08000800.
      send(prt, "lo" + IntX.toLowerCaseHex(s2.aoiLeft/8, 2) + IntX.toLowerCaseHex(s2.aoiTop/8, 2));
      send(prt, "lw" + IntX.toLowerCaseHex(s2.aoiWidth, 4) + IntX.toLowerCaseHex(s2.aoiHeight, 4));
      tx += 1; }
   if ((os == null || s2.setAdcShift != os2.setAdcShift || s2.adcShift0 != os2.adcShift0 || s2.adcShift1 != os2.adcShift1)
      && s2.setAdcShift != 0) {
      // Each phase is packed as a 0 digit plus three hex digits, giving the eight hex digits that
      // camDownloadDataStream splits into two 16-bit halves.
      send(prt, "lp0" + IntX.toLowerCaseHex(s2.adcShift0, 3) + "0" + IntX.toLowerCaseHex(s2.adcShift1, 3));
      tx += 1; }
   if ((os == null || s2.setDacOffset != os2.setDacOffset || s2.dacOffset[0] != os2.dacOffset[0] || s2.dacOffset[1] != os2.dacOffset[1])
      && s2.setDacOffset != 0) {
      send(prt, "lv0" + IntX.toLowerCaseHex(s2.dacOffset[0], 2));
      send(prt, "lv1" + IntX.toLowerCaseHex(s2.dacOffset[1], 2));
      tx += 1; }
   // aoiHeight and pixelclk are in the test because the li count depends on the height and the ll
   // count on the pixel period. Within the block, tap mode goes first and the mode letter last.
   if (os == null || s2.exposure != os2.exposure || s2.taps != os2.taps || s2.aoiHeight != os2.aoiHeight || s2.pixelclk != os2.pixelclk
   || s2.videoMode != os2.videoMode || (tx != 0 && s2.videoMode == 0x73)) {                                             // exposure
      send(prt, "m" + Integer.toString(s2.taps == 2 ? 0 : 1));                         // tap mode
      if (s2.videoMode == 0x63) {
         double lip = infoLinePeriod(s2)/1000.0;
         // Sends the number of lines to skip. At 2048 x 2048 and 55 MHz the line period is
         // 2080/55, about 37.82 us, so 16.667 ms is about 441 lines and the command is li0647
         // (2048 - 441 = 1607).
         send(prt, "li" + IntX.toLowerCaseHex(s2.aoiHeight - IntX.round(s2.exposure/lip), 4)); }
      if (s2.videoMode == 0x73) {
         double pip = 1.0/(s2.pixelclk*1000.0);
         // Exposure as a count of pixel-clock periods in eight hex digits: 1 ms at 55 MHz is 55000
         // periods, sent as ll0000d6d8.
         send(prt, "ll" + IntX.toLowerCaseHex(IntX.round(s2.exposure/pip), 8)); }
      send(prt, s2.videoMode == 0x73 ? "f" : "c");          // trigger mode / continuous mode
      tx += 1; }
   return super.camUploadState(prt, s2, os2); }

/**
 * Always reports false.
 */
protected boolean camUploadDataStream(byte[] dsm) throws SerialControlException {return false; }

/**
 * Decodes a carriage-return-separated command list like the one camUploadState writes. Both Set
 * flags start at 0 and turn on only if lp or lv lines appear. li and ll use the height, width and
 * clock, so they decode correctly only when lc3, lo and lw lines come earlier in the stream.
 */
protected boolean camDownloadDataStream(byte[] dsm, CameraState m) throws SerialControlException {
   SiliconImaging4000State s = (SiliconImaging4000State)m;
   s.setAdcShift = 0;
   s.setDacOffset = 0;

   StringTokenizer st = new StringTokenizer(new String(dsm), "\r", false);
   while (st.hasMoreTokens()) {
      String token = st.nextToken();
      try {
         // Empty tokens and single letters, such as the mode commands c and f, are skipped; the
         // mode is instead inferred from whether li or ll appears.
         if (token.length() <= 1)
            ;
         else if (token.startsWith("lc3"))
            {int ics = Integer.parseInt(token.substring(3), 16);
             s.pixelclk = ICS307i(ics, refClockFreq); }
         else if (token.startsWith("lo")) {
            // Four hex digits: the high byte times 8 is left and the low byte times 8 is top, so
            // lo0a05 gives left 80 and top 40.
            int lo = Integer.parseInt(token.substring(2), 16);
            s.aoiLeft = ((lo >> 8) & 255)*8;
            s.aoiTop = ((lo >> 0) & 255)*8;
            }
         else if (token.startsWith("lw")) {
            long lw = Long.parseLong(token.substring(2), 16);
            s.aoiWidth = (int)((lw >> 16) & 65535);
            s.aoiHeight = (int)((lw >> 0) & 65535); }
         else if (token.startsWith("lp")) {
            // Parsed as a long because eight hex digits can exceed int. The upper 16 bits hold the
            // even phase and the lower 16 bits the odd one, each read as 9-bit signed.
            long lp = Long.parseLong(token.substring(2), 16);
            s.adcShift0 = IntX.signExtend((int)((lp >> 16) & 65535), 9);
            s.adcShift1 = IntX.signExtend((int)((lp >> 0) & 65535), 9);
            s.setAdcShift = 1; }
         else if (token.startsWith("lv0")) {
            // substring(2) keeps the leading 0 of lv0, which does not change the hex value; lv1
            // skips three characters instead.
            int lv = Integer.parseInt(token.substring(2), 16);
            s.dacOffset[0] = lv;
            s.dacOffsetGang = IntX.setGangValuesAsMin(s.dacOffsetGang, s.dacOffset, 0, 255, false);
            s.setDacOffset = 1; }
         else if (token.startsWith("lv1")) {
            int lv = Integer.parseInt(token.substring(3), 16);
            s.dacOffset[1] = lv;
            s.dacOffsetGang = IntX.setGangValuesAsMin(s.dacOffsetGang, s.dacOffset, 0, 255, false);
            s.setDacOffset = 1; }
         else if (token.startsWith("m0")) {
            s.taps = 2; }
         else if (token.startsWith("m1")) {
            s.taps = 1; }
         else if (token.startsWith("li")) {                   // exposure = (height - skip) * line period
            // Inverse of the upload: at 2048 rows and a 37.82 us line period, li0647 skips 1607
            // lines and yields (2048 - 1607) x 0.03782, about 16.68 ms.
            s.videoMode = 0x63;
            int skip = Integer.parseInt(token.substring(2), 16);
            double lip = infoLinePeriod(s)/1000.0;
            s.exposure = (s.aoiHeight - skip)*lip; }
         else if (token.startsWith("ll")) {
            s.videoMode = 0x73;
            s.exposure = Integer.parseInt(token.substring(2), 16)*(1.0/(s.pixelclk*1000.0)); }
         }
      catch (NumberFormatException e) {
         throw new SerialControlException(-14, errorMessage(SerialControlException.mesgBadResponse, "fmt", token)); }
      catch (IndexOutOfBoundsException e)
         {throw new SerialControlException(-14, errorMessage(SerialControlException.mesgBadResponse, "fmt", token)); }
   }
   return true; }

/**
 * Queries status and takes the pixel clock from its 110: line. The text after the prefix goes
 * through stripFirstWord, is parsed as hex, cut to its low 20 bits and decoded with ICS307i. Other
 * status fields are left to the superclass.
 */
protected void camDownloadState(CameraState state) throws SerialControlException {
   SiliconImaging4000State s = (SiliconImaging4000State)state;
   try {
      String responses[] = parseCRNL(query("status"));
      for (int j = 0; j < responses.length; j++) {
         String token = responses[j].toUpperCase();
         if (token.startsWith("110:"))
            s.pixelclk = ICS307i(Integer.parseInt(stripFirstWord(token.substring(4)), 16) & 0xFFFFF, refClockFreq); }
      }
   catch (java.lang.NumberFormatException e)
      {throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, "status")); }
   super.camDownloadState(s); }

/**
 * Nothing model-specific: initialization is entirely the superclass's.
 */
protected void camInit(OutputStream prt, boolean power) throws SerialControlException {
   super.camInit(prt, power);
   }

/**
 * Marks all four defaults with Integer.MIN_VALUE before the superclass reads identification, so
 * any default that is not reported stays flagged and keeps the preset button disabled. On the read
 * where init is 1 and defaults are present, they become the current phases and offsets. init is
 * then cleared, so later reads leave user changes alone.
 */
protected void camDownloadID(CameraState state)
      throws SerialControlException {
   SiliconImaging4000State s = (SiliconImaging4000State)state;
   s.defaultDacOffset0 = Integer.MIN_VALUE;  s.defaultDacOffset1 = Integer.MIN_VALUE;
   s.defaultAdcShift0 = Integer.MIN_VALUE;  s.defaultAdcShift1 = Integer.MIN_VALUE;
   super.camDownloadID(s);
   if (s.init == 1 && s.defaultAdcShift0 != Integer.MIN_VALUE) {
      s.adcShift0 = s.defaultAdcShift0;    s.adcShift1 = s.defaultAdcShift1;
      s.dacOffset[0] = s.defaultDacOffset0;  s.dacOffset[1] = s.defaultDacOffset1;
      s.init = 0;
      }
   }

/**
 * Lets the superclass parse its fields first, then looks for a 614: line of at least 16
 * characters, the length the last substring needs to stay in range.
 */
protected void parseS(String tokens[], SiliconImagingClass1State m) throws SerialControlException, NumberFormatException {
   SiliconImaging4000State s = (SiliconImaging4000State)m;
   super.parseS(tokens, s);
   try {
      for (int j = 0; j < tokens.length; j++) {
         String token = tokens[j].toUpperCase();
         if (token.startsWith("614:") && token.length() >= 16)
            {s.defaultDacOffset0 = Integer.parseInt(token.substring(4).substring(0, 2), 16);
             s.defaultDacOffset1 = Integer.parseInt(token.substring(4).substring(2, 4), 16);
             s.defaultAdcShift0 = IntX.signExtend(Integer.parseInt(token.substring(4).substring(4, 8), 16), 9);
             s.defaultAdcShift1 = IntX.signExtend(Integer.parseInt(token.substring(4).substring(8, 12), 16), 9); }
         }
      }
   catch (java.lang.NumberFormatException e)
      {throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, "status")); }
   }

/**
 * A card change only refreshes enabled states, which also shows or hides the exposure box. Any
 * other input event is read into the state before the superclass handles it.
 */
public void muiAction(Object origin, Object targ0, Object targ1) {
   if (origin == card)
      setMuiDisable(state);
   else {
      if (origin instanceof MuiInput)
         getMuiInput(origin);
      super.muiAction1(origin, targ0); } }

/**
 * Each line takes the AOI width plus 32 pixel clocks; at width 2048 and 55 MHz that is 2080 / 55,
 * about 37.82 us.
 */
double infoLinePeriod(CameraState s1) {
   SiliconImaging4000State s = (SiliconImaging4000State)s1;
   return (s.aoiWidth + 32) / s.pixelclk; }     // in microsecs

/**
 * Taps read pixels in parallel: 2 taps at 55 MHz on 2048 x 2048 give 110e6 / (2080 x 2048), about
 * 25.8 Hz, and 1 tap halves that.
 */
double infoFrameRate(CameraState s1) {
   SiliconImaging4000State s = (SiliconImaging4000State)s1;
   return s.taps * s.pixelclk*1e6 / ((s.aoiWidth + 32)*s.aoiHeight);   // pixelclk is in MHz, returned framerate is in Hz
   }

}
