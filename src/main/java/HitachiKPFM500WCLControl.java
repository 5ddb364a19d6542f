/*
 * Provides a Swing control panel for a Hitachi KP-FM500WCL-series camera that talks to the camera
 * over RS-232 using framed ASCII-hex commands. The constructor builds the input widgets and binds
 * each one to a field of the camera state. It then lays the widgets out as cards and opens the
 * port. State flows two ways: camUploadState compares the current state with the previous one and
 * sends only changed registers through xmt, xmt1 and xmt2, while camDownloadState reads registers
 * back through query. setStateConstraints keeps the AOI and data-format fields consistent, and
 * setMuiDisable enables controls to match the port and the current trigger and shutter modes.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Camera-specific control panel; the superclass owns the serial port, the state object, the status
 * panel and the shared buttons that this class places into its own layout.
 */
class HitachiKPFM500WCLControl
   extends CameraControlRS232
   {
   /**
    * Tabbed container holding every settings panel; its current card name decides whether the
    * shutter box is shown.
    */
   MuiCard card;
   /**
    * flp_panexp shows or hides the whole shutter box; flp_exp switches between the variable and
    * preset shutter panels, keyed by shutter-mode value.
    */
   MuiFlip flp_panexp, flp_exp;

   // Camera controls
   MuiNumInput ni_blacklevel, ni_gain, ni_rgain, ni_bgain;
   MuiNumInput ni_shutter;
   /**
    * Read-only display of the temperature reading filled in by camDownloadID.
    */
   MuiNumInput ni_temp;
   MuiNumInput ni_trigFilter;
   MuiListInput lst_testpattern;
   MuiListInput lst_databits, lst_config, lst_clk;
   MuiListInput lst_trigSource, lst_trigMode, lst_trigPolarity;
   MuiListInput lst_shutterMode, lst_outputSignal;
   MuiNumInput ni_aoiHeight, ni_aoiTop;
   MuiListInput lst_presetShutter;
   MuiListInput lst_binning;
   MuiListInput lst_flip;
   /**
    * Radio-style shutter-mode selector with values 111 (Off), 112 (Preset) and 118 (Variable),
    * which are the codes tested in the upload, download and enable logic.
    */
   MuiDoxInput dox_shutterMode;

   /**
    * Model string given by the caller; only its "FMD" substring is examined.
    */
   String cameraModel;
   /**
    * True for colour models; it selects red/blue gain over binning in both the UI and the upload
    * and download paths.
    */
   boolean isColor = false;

   /**
    * Protocol control bytes used to frame commands and to check single-byte replies.
    */
   final static int STX = 0x02, ETX = 0x03, ACK = 0x06, NAK = 0x15;

   public HitachiKPFM500WCLControl(MuiInputee inp,
      HitachiKPFM500WCLState state, SerialControlParms parms,
      String serialControlName, String cameraModel,
      SerialControl serialControl, int options)
      {
      super(inp, state, serialControlName, parms,
         14525, "", serialControl);

      this.cameraModel = cameraModel;
      // The port settings are forced here no matter what the caller passed, and are then pushed
      // into the RS-232 parameter panel.
      parms.baud = 115200;
      parms.bits = 8;
      parms.parity = 110;
      parms.stopbits = 10;
      parms.flow = 0;
      pck_rs232parm.setParms(parms);

      // A model containing "FMD" is treated as colour, and colour models are pinned to 1 × 1
      // binning (0x0101) because the binning control is disabled for them.
      isColor = cameraModel.indexOf("FMD") >= 0;
      if(isColor)
	 state.binning = 0x0101;

      MoiFrases frases = new MoiFrases(getClass());
      String idTip = "Identification, as reported by the camera.";
      String statusTip = "Status, as reported by the camera.";
      String mfrTip = "See the Hitachi camera's manual for more information.";
      String controlTip = "Adjustment of the camera's operating mode.";

      //*** Status
      ni_temp = new MuiNumInput(this, frases, "Temperature", null,
	 new RefDblVar(state.temp), null,
	 new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null,
	 MuiStyle.intWidth, false, 3);
      ni_temp.setTip(frases, statusTip + "  " + mfrTip);


      btn_camUpdateID = new MuiButton(this, frases, "Update Status",
	 MuiStyle.intWidth, 32832);
      btn_camUpdateID.setTip(frases, statusTip + "  " + mfrTip);

      //*** Output
      lst_outputSignal = new MuiListInput(this,
	 new RefIntVar(state.outputSignal), frases, "Output Signal",
	 MuiStyle.intWidth, true, 0);
      lst_outputSignal.addItem(frases, "Off", 0);
      lst_outputSignal.addItem(frases, "Flash", 102);
      lst_outputSignal.addItem(frases, "VD", 118);
      lst_outputSignal.fixVar();
      lst_outputSignal.setTip(frases, controlTip + "  " + mfrTip);

      //*** Controls
      ni_blacklevel = new MuiNumInput(this, frases, "Black Level", null,
	 new RefIntVar(state.blacklevel),
	 new MoiConstraintLong(0L, 127L),
	 new MoiStrLong(10), new MoiIncDecLong(1L),
	 MuiStyle.intWidth, -732889088);
      ni_blacklevel.setTip(frases, controlTip + "  " + mfrTip);

      lst_testpattern = new MuiListInput(this,
	 new RefIntVar(state.testpattern),
	 frases, "Test Pattern", MuiStyle.intWidth, true,
	 0);
      lst_testpattern.addItem(frases, "Off", 0);
      lst_testpattern.addItem(frases, "H Ramp", 1);
      lst_testpattern.addItem(frases, "v Ramp", 2);
      lst_testpattern.addItem(frases, "H-V Ramp", 3);
      lst_testpattern.fixVar();
      lst_testpattern.setTip(frases, controlTip + "  " + mfrTip);

      //*** Gain
      ni_gain = new MuiNumInput(this, frases, "Gain", null,
	 new RefDblVar(state.gain),
	 new MoiConstraintDbl(0.0, 18.0),
	 new MoiStrDbl(102, 1, MuiStyle.intWidth),
	 new MoiIncDecDbl(1.0),
	 MuiStyle.intWidth, -732889088);
      ni_gain.setUnits(frases, "dB");
      ni_gain.setTip(frases, controlTip + "  " + mfrTip);

      // The -6.021..5.974 dB limits are the dB endpoints used when converting to and from the
      // one-byte 0x2A/0x2B registers, so any in-range value fits 0..0xFF.
      ni_rgain = new MuiNumInput(this, frases, "Red Gain", null,
	 new RefDblVar(state.rgain), new MoiConstraintDbl(-6.021, 5.974),
	 new MoiStrDbl(102, 1, MuiStyle.intWidth),
	 new MoiIncDecDbl(0.1),
	 MuiStyle.intWidth, -732889088);
      ni_rgain.setUnits(frases, "dB");
      ni_rgain.setTip(frases, controlTip + "  " + mfrTip);

      ni_bgain = new MuiNumInput(this, frases, "Blue Gain", null,
	 new RefDblVar(state.bgain), new MoiConstraintDbl(-6.021, 5.974),
	 new MoiStrDbl(102, 1, MuiStyle.intWidth),
	 new MoiIncDecDbl(0.1),
	 MuiStyle.intWidth, -732889088);
      ni_bgain.setUnits(frases, "dB");
      ni_bgain.setTip(frases, controlTip + "  " + mfrTip);

      //*** Shutter
      ni_shutter = new MuiNumInput(this,
	 frases, "Shutter", null,
	 new RefDblVar(state.shutter),
	 new MoiConstraintDblTime(0.02, 655.37),
	 new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
	 new MoiIncDecDbl(1.0),
	 MuiStyle.intWidth, -732889088);
      ni_shutter.setTip(frases, controlTip + "  " + mfrTip);

      //*** Data
      lst_databits = new MuiListInput(this,
	 new RefIntVar(state.databits),
	 frases, "Data", MuiStyle.intWidth, true,
	 0);
      lst_databits.addItem(frases, "8 Bit", 8);
      lst_databits.addItem(frases, "10 Bit", 10);
      lst_databits.addItem(frases, "12 Bit", 12);
      lst_databits.fixVar();
      lst_databits.setTip(frases, controlTip + "  " + mfrTip);

      // Config codes map to camera values Base 0, Medium 1, Full 2 and Deca 3; setStateConstraints
      // forbids some pairings with bit depth.
      lst_config = new MuiListInput(this,
	 new RefIntVar(state.config), frases, "C.L. Config",
	 MuiStyle.intWidth, true, 0);
      lst_config.addItem(frases, "Base", 98);
      lst_config.addItem(frases, "Medium", 109);
      lst_config.addItem(frases, "Full", 102);
      lst_config.addItem(frases, "Deca", 100);
      lst_config.fixVar();
      lst_config.setTip(frases, controlTip + "  " + mfrTip);

      lst_clk = new MuiListInput(this, new RefIntVar(state.clk),
	 frases, " C.L. Clock", MuiStyle.intWidth, true,
	 0);
      lst_clk.addItem(frases, "60 MHz", 60);
      lst_clk.addItem(frases, "85 MHz", 85);
      lst_clk.fixVar();
      lst_clk.setTip(frases, controlTip + "  " + mfrTip);

      // Preset slot 0 triggers camPreset, which sends command 'E' before the superclass preset
      // handling.
      btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0,
	 this, frases, "Load Factory Defaults", 0,
	 64);
      btn_camPresets[0].setTip(frases, controlTip + "  " + mfrTip);

      // Binning values pack both factors into bytes: 257 is 0x0101 (1 × 1) and 258 is 0x0102 (1 ×
      // 2), and only the low byte minus one is sent to the camera.
      lst_binning = new MuiListInput(this, new RefIntVar(state.binning),
	 frases, "Binning", MuiStyle.intWidth, true,
	 0);
      lst_binning.addItem(frases, "1 \u00d7 1", 257);
      lst_binning.addItem(frases, "1 \u00d7 2", 258);
      lst_binning.fixVar();
      lst_binning.setTip(frases, controlTip + "  " + mfrTip);

      lst_flip = new MuiListInput(this, new RefIntVar(state.flip),
	 frases, "Flip", MuiStyle.intWidth, true,
	 0);
      lst_flip.addItem(frases, "Off", 0);
      lst_flip.addItem(frases, "H", 1);
      lst_flip.addItem(frases, "V", 2);
      lst_flip.addItem(frases, "H & V", 3);
      lst_flip.fixVar();
      lst_flip.setTip(frases, controlTip + "  " + mfrTip);

      lst_presetShutter = new MuiListInput(this,
	 new RefIntVar(state.presetShutter), frases, "Preset Shutter",
	 MuiStyle.intWidth, true, 0);
      // Item values 1..8 are sent unchanged as the data of command 0x08 when the shutter mode is
      // Preset.
      lst_presetShutter.addItem(frases, "1/60 sec.", 1);
      lst_presetShutter.addItem(frases, "1/100 sec.", 2);
      lst_presetShutter.addItem(frases, "1/250 sec.", 3);
      lst_presetShutter.addItem(frases, "1/500 sec.", 4);
      lst_presetShutter.addItem(frases, "1/1000 sec.", 5);
      lst_presetShutter.addItem(frases, "1/2000 sec.", 6);
      lst_presetShutter.addItem(frases, "1/10000 sec.", 7);
      lst_presetShutter.addItem(frases, "1/50000 sec.", 8);
      lst_presetShutter.fixVar();
      lst_presetShutter.setTip(frases, controlTip + "  " + mfrTip);

      dox_shutterMode=new MuiDoxInput(this, new RefIntVar(state.shutterMode),
	 -1, true, 131072);
      dox_shutterMode.addItem(frases, "Off", 111, true);
      dox_shutterMode.addItem(frases, "Preset", 112, true);
      dox_shutterMode.addItem(frases, "Variable", 118, true);
      dox_shutterMode.fixVar();
      dox_shutterMode.setTip(frases, controlTip + "  " + mfrTip);

      // Trigger mode codes map to camera values Normal (110) → 0, Fix Shutter (102) → 1 and One
      // Trigger (49) → 2; Normal disables the trigger source, polarity and filter controls.
      lst_trigMode = new MuiListInput(this,
	 new RefIntVar(state.trigMode), frases, "Trigger Mode",
	 MuiStyle.intWidth, true, 0);
      lst_trigMode.addItem(frases, "Normal", 110);
      lst_trigMode.addItem(frases, "One Trigger", 49);
      lst_trigMode.addItem(frases, "Fix Shutter", 102);
      lst_trigMode.fixVar();
      lst_trigMode.setTip(frases, controlTip + "  " + mfrTip);

      lst_trigPolarity = new MuiListInput(this,
	 new RefIntVar(state.trigPolarity), frases, "Trigger Polarity",
	 MuiStyle.intWidth, true, 0);
      lst_trigPolarity.addItem(frases, "Positive", 112);
      lst_trigPolarity.addItem(frases, "Negative", 110);
      lst_trigPolarity.fixVar();
      lst_trigPolarity.setTip(frases, controlTip + "  " + mfrTip);

      lst_trigSource = new MuiListInput(this,
	 new RefIntVar(state.trigSource), frases, "Trigger Source",
	 MuiStyle.intWidth, true, 0);
      lst_trigSource.addItem(frases, "CC1", 99);
      lst_trigSource.addItem(frases, "12 Pin", 112);
      lst_trigSource.fixVar();
      lst_trigSource.setTip(frases, controlTip + "  " + mfrTip);

      // AOI top ranges over 0..MAXHEIGHT-1; keeping top plus height within MAXHEIGHT is handled in
      // setStateConstraints, not by these limits.
      ni_aoiTop = new MuiNumInput(this, frases, "AOI Top", null,
	 new RefIntVar(state.aoiTop),
	 new MoiConstraintLong(0L, state.MAXHEIGHT - 1),
	 new MoiStrLong(10), new MoiIncDecLong(1L),
	 MuiStyle.intWidth, -1069481984);

      // Height must be a multiple of MODHEIGHT, and the arrows step by MODHEIGHT so stepping keeps
      // it aligned.
      ni_aoiHeight = new MuiNumInput(this, frases, "AOI Height", null,
	 new RefIntVar(state.aoiHeight),
	 new MoiConstraintLongMod(1L, state.MAXHEIGHT, state.MODHEIGHT),
	 new MoiStrLong(10), new MoiIncDecLong(state.MODHEIGHT),
	 MuiStyle.intWidth, -1069481984);

      ni_aoiTop.setTip(frases, controlTip + "  " + mfrTip);
      ni_aoiHeight.setTip(frases, controlTip + "  " + mfrTip);

      // The filter is sent as round(value/20) in one byte, so the upper limit 20*255 matches the
      // largest register value.
      ni_trigFilter = new MuiNumInput(this, frases, "Trigger Filter", null,
	 new RefDblVar(state.trigFilter),
	 new MoiConstraintDblTime(0.0, 20.0*255.0),
	 new MoiStrDblTime(102, 3, MuiStyle.intWidth, 'C', '@', '@'),
	 new MoiIncDecDbl(1.0),
	 MuiStyle.intWidth, -732889088);
      ni_trigFilter.setTip(frases, controlTip + "  " + mfrTip);

      //*** Groups of related controls
      getMuiInput(state, null);
      setStateConstraints(state, state);

      MuiPanel pan_comm = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_comm,
	 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
      AwtX.gridBagAdd(pan_comm,
	 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
      AwtX.gridBagAdd(pan_comm,
	 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging,
	 MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(pan_comm,
	 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands,
	 MuiStyle.getScaledVerticalInsets(25));

      MuiPanel pan_mode = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_mode,
	 0, -1, 2, 1, GridBagConstraints.EAST, lst_trigMode);
      AwtX.gridBagAdd(pan_mode,
	 0, -1, 2, 1, GridBagConstraints.EAST, lst_trigSource);
      AwtX.gridBagAdd(pan_mode,
	 0, -1, 2, 1, GridBagConstraints.EAST, lst_trigPolarity);
      AwtX.gridBagAdd(pan_mode,
	 0, -1, 2, 1, GridBagConstraints.EAST, ni_trigFilter);
      AwtX.gridBagAdd(pan_mode,
	 0, -1, 2, 1, GridBagConstraints.EAST, lst_outputSignal);

      MuiPanel pan_wbal = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_wbal,
	 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_rgain);
      AwtX.gridBagAdd(pan_wbal,
	 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_bgain);

      MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_gain,
	 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_gain);
      AwtX.gridBagAdd(pan_gain,
	 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST,
	 GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot());
      AwtX.gridBagAdd(pan_gain,
	 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_blacklevel);
      AwtX.gridBagAdd(pan_gain,
	 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST,
	 GridBagConstraints.HORIZONTAL, ni_blacklevel.getScrollPot());

      MuiPanel pan_continuous = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_continuous,
	 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_shutter);
      AwtX.gridBagAdd(pan_continuous,
	 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST,
	 GridBagConstraints.HORIZONTAL, ni_shutter.getScrollPot());

      MuiPanel pan_preset = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_preset,
	 0, -1, 2, 1, GridBagConstraints.EAST, lst_presetShutter);

      // Panels are keyed by shutter mode: 118 shows the variable shutter with its slider, 112
      // shows the preset list, and mode 111 has no panel registered.
      flp_exp = new MuiFlip();
      flp_exp.addFlip(118, pan_continuous);
      flp_exp.addFlip(112, pan_preset);

      MuiPanel pan_exPerChannel = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_exPerChannel,
	 0, -1, 2, 1, GridBagConstraints.EAST, flp_exp);
      // Whichever shutter-mode selector exists is placed under the shutter panel; the radio
      // version is laid out as a single row.
      if(lst_shutterMode!=null)
	 AwtX.gridBagAdd(pan_exPerChannel,
	    0, -1, 2, 1, GridBagConstraints.EAST, lst_shutterMode);
      else
	 {
	 dox_shutterMode.setLayout(new GridLayout(1, 0));
	 AwtX.gridBagAdd(pan_exPerChannel,
	    0, -1, 2, 1, GridBagConstraints.EAST, dox_shutterMode);
	 }

      MuiPanel pan_chanConfig = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_chanConfig,
	 0, -1, 1, 1, GridBagConstraints.EAST, lst_config);
      AwtX.gridBagAdd(pan_chanConfig,
	 0, -1, 1, 1, GridBagConstraints.EAST, lst_clk);
      AwtX.gridBagAdd(pan_chanConfig,
	 0, -1, 1, 1, GridBagConstraints.EAST, lst_databits);
      AwtX.gridBagAdd(pan_chanConfig,
	 0, -1, 1, 1, GridBagConstraints.EAST, lst_testpattern);

      MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_aoi,
	 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
      AwtX.gridBagAdd(pan_aoi,
	 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);
      AwtX.gridBagAdd(pan_aoi,
	 0, -1, 2, 1, GridBagConstraints.EAST, lst_binning);
      AwtX.gridBagAdd(pan_aoi,
	 0, -1, 2, 1, GridBagConstraints.EAST, lst_flip);

      MuiPanel pan_camStatus = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_camStatus,
	 0, -1, 1, 1, GridBagConstraints.EAST, ni_temp);
      AwtX.gridBagAdd(pan_camStatus,
	 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID,
	 MuiStyle.getScaledVerticalInsets());

      MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_misc,
	 0, -1, 1, 1, GridBagConstraints.EAST, btn_camPresets[0],
	 MuiStyle.getScaledVerticalInsets());
      if(btn_save!=null)
	 AwtX.gridBagAdd(pan_misc,
	    0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
      if(btn_load!=null)
	 AwtX.gridBagAdd(pan_misc,
	    0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

      // Card names given here ("Port", "Gain" and so on) are the strings compared in showAndTell
      // and setMuiDisable.
      card = new MuiCard(this, 589824);
      card.addCard(frases,"Port",
	 "CamPort", pan_comm, "Communication");
      card.addCard(frases, "Gain",
	 "CamGain", pan_gain, "Gain & Black Level");
      card.addCard(frases, "Mode",
	 "CamMode", pan_mode, "Video & Trigger Mode");
      card.addCard(frases, "Data",
	 "CamData", pan_chanConfig, "Data");
      card.addCard(frases, "White",
	 "CamWhite", pan_wbal, "White Balance");
      card.addCard(frases, "AOI",
	 "CamAOI", pan_aoi, "Area of Interest");
      card.addCard(frases, "Misc",
	 "CamMisc", pan_misc, "Miscellaneous");
      card.addCard(frases, "Stat",
	 "CamStat", pan_camStatus, "Status");

      // The shutter box sits below the cards and is shown (true) only while a card other than Port
      // is selected.
      flp_panexp = new MuiFlip();
      flp_panexp.addFlip(false, new MuiPanel());
      flp_panexp.addFlip(true, new MuiBox1(frases, "Shutter",
	 pan_exPerChannel, 3407872, 0.5));

      swingSetLayout(new BorderLayout());
      swingAdd(BorderLayout.NORTH, card);
      swingAdd(BorderLayout.CENTER, flp_panexp);
      swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

      // Callers that pass NOSHOWANDTELL must call showAndTell themselves to open the port and set
      // initial enabling.
      if((options & NOSHOWANDTELL)==0)
	 showAndTell();
      }
   /**
    * Sets enabling from the current state, opens the port, and if it is usable while the Port card
    * is still shown, moves to the Gain card and reveals the shutter box; an
    * IllegalArgumentException from the card calls is ignored.
    */
   public void showAndTell()
      {
      setMuiDisable(state);
      rs232open(true);
      try
	 {
	 if(isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
	    {
	    card.setCard("Gain");
	    flp_panexp.setFlip(true);
	    }
	 }
      catch(IllegalArgumentException e)
	 { }
      }
   /**
    * Collects settings from the shutter box first, then from each card starting at index 1,
    * stopping at the first index for which getCardComponent throws IllegalArgumentException.
    */
   @Override
   protected void harvestCameraSettings(RefString rs, Object[] params)
      {
      snapSettings(rs, params, flp_panexp);

      for(int cardIndex=1; ; cardIndex++)
	 try
	    { snapSettings(rs, params, card.getCardComponent(cardIndex)); }
	 catch(IllegalArgumentException e)
	    { break; }
      }
   /**
    * Recomputes which controls are editable from port status and the state's mode fields; it runs
    * after every card change and from showAndTell.
    */
   @Override
   protected void setMuiDisable(CameraState state)
      {
      HitachiKPFM500WCLState cs = (HitachiKPFM500WCLState)state;

      boolean e = isChannelOpenOrOffline();
      isChannelOpen();

      // Temperature is never editable; the second argument only changes how it is drawn when the
      // port is usable.
      ni_temp.setActive(false, e ? 3 : 0);

      ni_aoiTop.setActive(e, 0);
      ni_aoiHeight.setActive(e, 0);

      ni_gain.setActive(e, 0);
      ni_blacklevel.setActive(e, 0);
      // Red and blue gain exist only on colour models, and binning (below) only on monochrome
      // ones, matching what camUploadState sends.
      ni_rgain.setActive(e && isColor, 0);
      ni_bgain.setActive(e && isColor, 0);

      lst_testpattern.setActive(e, 0);

      lst_databits.setActive(e, 0);
      lst_config.setActive(e, 0);
      lst_clk.setActive(e, 0);

      lst_outputSignal.setActive(e, 0);

      lst_binning.setActive(e && !isColor, 0);
      lst_flip.setActive(e, 0);

      // Shutter value and preset list are usable only in Normal (110) or Fix Shutter (102) trigger
      // mode, and each only when its shutter mode (118 Variable, 112 Preset) is chosen.
      ni_shutter.setActive(e && cs.shutterMode==118 &&
	 (cs.trigMode==102 ||
	 cs.trigMode==110), 0);
      lst_presetShutter.setActive(e && cs.shutterMode==112 &&
	 (cs.trigMode==102 ||
	 cs.trigMode==110), 0);
      if(lst_shutterMode!=null)
	 lst_shutterMode.setActive(e && (cs.trigMode==102 ||
	    cs.trigMode==110), 0);
      else
	 dox_shutterMode.setActive(e && (cs.trigMode==102 ||
	    cs.trigMode==110), 0);

      lst_trigMode.setActive(e, 0);
      // In Normal trigger mode (110) the trigger polarity, source and filter have no effect, so
      // they are disabled.
      lst_trigPolarity.setActive(e && cs.trigMode!=110, 0);
      lst_trigSource.setActive(e && cs.trigMode!=110, 0);
      ni_trigFilter.setActive(e && cs.trigMode!=110, 0);

      try
	 { flp_panexp.setFlip(!card.getCurrentCardName().equals("Port")); }
      catch(IllegalArgumentException ex)
	 { }

      // Shows the shutter panel for the current mode; for mode 111 no flip was registered, and an
      // IllegalArgumentException from setFlip is ignored.
      try
	 { flp_exp.setFlip(cs.shutterMode); }
      catch(IllegalArgumentException ex)
	 { }

      super.setMuiDisable(cs);
      }
   /**
    * Reads every control's bound variable back into the typed state; numeric inputs hold RefInt or
    * RefDbl holders, while list inputs expose an int directly.
    */
   @Override
   protected void getMuiInput(CameraState state, Object source)
      {
      HitachiKPFM500WCLState cs = (HitachiKPFM500WCLState)state;

      cs.blacklevel = ((RefInt)ni_blacklevel.getTheVar()).get();
      cs.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
      cs.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();

      cs.gain = ((RefDbl)ni_gain.getTheVar()).get();
      cs.rgain = ((RefDbl)ni_rgain.getTheVar()).get();
      cs.bgain = ((RefDbl)ni_bgain.getTheVar()).get();
      cs.shutter = ((RefDbl)ni_shutter.getTheVar()).get();
      cs.trigFilter = ((RefDbl)ni_trigFilter.getTheVar()).get();

      cs.testpattern = lst_testpattern.getTheVar().get();
      cs.databits = lst_databits.getTheVar().get();
      cs.config = lst_config.getTheVar().get();
      cs.clk = lst_clk.getTheVar().get();
      cs.outputSignal = lst_outputSignal.getTheVar().get();
      cs.binning = lst_binning.getTheVar().get();
      cs.flip = lst_flip.getTheVar().get();
      cs.presetShutter = lst_presetShutter.getTheVar().get();
      if(lst_shutterMode!=null)
	 cs.shutterMode = lst_shutterMode.getTheVar().get();
      else
	 cs.shutterMode = dox_shutterMode.getTheVar().get();
      cs.trigMode = lst_trigMode.getTheVar().get();
      cs.trigSource = lst_trigSource.getTheVar().get();
      cs.trigPolarity = lst_trigPolarity.getTheVar().get();

      super.getMuiInput(state, source);
      }
   /**
    * Reverse of getMuiInput: pushes state values into the controls, including the read-only
    * temperature.
    */
   @Override
   protected void setMuiInput(CameraState state)
      {
      HitachiKPFM500WCLState cs = (HitachiKPFM500WCLState)state;

      ni_temp.updateVar(cs.temp);
      ni_aoiTop.updateVar(cs.aoiTop);
      ni_aoiHeight.updateVar(cs.aoiHeight);
      ni_blacklevel.updateVar(cs.blacklevel);
      ni_gain.updateVar(cs.gain);
      ni_rgain.updateVar(cs.rgain);
      ni_bgain.updateVar(cs.bgain);
      ni_shutter.updateVar(cs.shutter);
      lst_testpattern.updateVar(cs.testpattern);
      lst_databits.updateVar(cs.databits);
      lst_config.updateVar(cs.config);
      lst_clk.updateVar(cs.clk);
      lst_outputSignal.updateVar(cs.outputSignal);
      lst_binning.updateVar(cs.binning);
      lst_flip.updateVar(cs.flip);
      lst_presetShutter.updateVar(cs.presetShutter);
      if(lst_shutterMode!=null)
	 lst_shutterMode.updateVar(cs.shutterMode);
      else
	 dox_shutterMode.updateVar(cs.shutterMode);
      lst_trigMode.updateVar(cs.trigMode);
      lst_trigSource.updateVar(cs.trigSource);
      ni_trigFilter.updateVar(cs.trigFilter);
      lst_trigPolarity.updateVar(cs.trigPolarity);

      super.setMuiInput(state);
      }
   /**
    * Normalises the state after an edit; source is the control that changed, or null, and decides
    * which field gives way.
    */
   @Override
   protected void setStateConstraints(Object source, CameraState state)
      {
      HitachiKPFM500WCLState cs = (HitachiKPFM500WCLState)state;

      // Two passes are needed because trimming height to fit MAXHEIGHT - aoiTop can leave it
      // unaligned, and the second pass rounds it down again while still fitting.
      for(int i=0; i<2; i++)
	 {
	 // Rounds height down to a multiple of MODHEIGHT and never lets it fall below one MODHEIGHT.
	 cs.aoiHeight = Math.max(cs.MODHEIGHT, (cs.aoiHeight / cs.MODHEIGHT) * cs.MODHEIGHT);

	 // When top was edited, height shrinks to fit; when height was edited (or there is no source),
	 // top moves up instead.
	 if(source==ni_aoiTop && (cs.aoiTop+cs.aoiHeight) > cs.MAXHEIGHT)
	    cs.aoiHeight = cs.MAXHEIGHT - cs.aoiTop;

	 if((source==ni_aoiHeight || source==null) &&
	    (cs.aoiTop+cs.aoiHeight) > cs.MAXHEIGHT)
	    cs.aoiTop = cs.MAXHEIGHT - cs.aoiHeight;
	 }

      // Deca (100) only allows 8 bits. Picking 12 bits switches to Base and picking 10 bits to
      // Medium; any other edit, such as choosing Deca, forces 8 bits.
      if(cs.config==100 && cs.databits!=8)
	 {
	 if(source==lst_databits && cs.databits==12)
	    cs.config = 98;
	 else if(source==lst_databits && cs.databits==10)
	    cs.config = 109;
	 else
	    cs.databits = 8;
	 }
      // Full (102) does not allow 12 bits: choosing 12 bits moves config to Base, while choosing
      // Full while at 12 bits drops to 10 bits.
      if(cs.databits==12 && cs.config==102)
	 {
	 if(source==lst_databits)
	    cs.config = 98;
	 else
	    cs.databits = 10;
	 }
      super.setStateConstraints(source, cs);
      }
   @Override
   protected void camDownloadID(CameraState state)
      throws SerialControlException
      {
      HitachiKPFM500WCLState cs = (HitachiKPFM500WCLState)state;

      // Temperature is cleared first so that, if the query throws, the old reading is not left on
      // display.
      cs.temp = 0.0;
      // The temperature is the one-byte register 0x62 plus 12.
      cs.temp = (double)(query(0x62, 1) + 12);
      super.camDownloadID(cs);
      }
   @Override
   protected void camPreset(OutputStream os, CameraState state, int id)
      throws SerialControlException
      {
      // A failing factory-defaults command is only logged, so the superclass preset handling still
      // runs.
      try
	 { xmt(os, 'E', 1, 1); }
      catch(SerialControlException e)
	 { MuiSystem.theErrorLog.post(this, (Exception)e); }
      super.camPreset(os, this.state, id);
      }
   @Override
   protected void camReset(boolean hard)
      throws SerialControlException
      {
      super.camReset(hard);
      }
   /**
    * Sends only registers whose state fields differ from prevState, or all of them when prevState
    * is null. With os null the commands go to the port and wait for acknowledgements; otherwise
    * the frames are written to os.
    */
   @Override
   protected int camUploadState(OutputStream os, CameraState state,
      CameraState prevState) throws SerialControlException
      {
      HitachiKPFM500WCLState cs = (HitachiKPFM500WCLState)state;
      HitachiKPFM500WCLState ps = (HitachiKPFM500WCLState)prevState;
      RefObjectVar muiVar = new RefObjectVar(null);

      try
	 {
	 if(ps==null || cs.config!=ps.config)
	    {
	    // Changing the Camera Link config asks the notifee to stop video first; the finally block
	    // sends the matching "Video Restore" whenever os is null and a notifee exists, even if a
	    // send throws.
	    if(os==null && notifee!=null)
	       notifee.muiAction(this, muiVar, "Video Off");
	    // Config code to camera value: 98 → 0, 109 → 1, 102 → 2, and anything else (Deca) → 3.
	    xmt(os, 0x12, 1,
	       cs.config==98 ? 0 : cs.config==109 ? 1 : cs.config==102 ? 2 : 3);
	    }
	 if(ps==null || cs.blacklevel!=ps.blacklevel)
	    xmt(os, 0x17, 1, cs.blacklevel);
	 if(ps==null || cs.testpattern!=ps.testpattern)
	    xmt(os, 0x50, 1, cs.testpattern);
	 // Converts dB to the 0..0xB4 gain register by the same endpoint pairing that camDownloadState
	 // uses in the reverse direction.
	 if(ps==null || cs.gain!=ps.gain)
	    xmt(os, 0x0C, 1, IntX.round(
	       MathX.interpolateYtoX(cs.gain, 0.0, 0xB4, 0.0, 18.0)));
	 if(ps==null || cs.databits!=ps.databits)
	    xmt(os, 0x14, 1, cs.databits==8 ? 0 : cs.databits==10 ? 1 : 2);
	 if(ps==null || cs.clk!=ps.clk)
	    xmt(os, 0x19, 1, cs.clk==85 ? 0 : 1);
	 if(ps==null || cs.flip!=ps.flip)
	    xmt(os, 0x51, 1, cs.flip);
	 if(ps==null || cs.outputSignal!=ps.outputSignal)
	    xmt(os, 0x06, 1,
	       cs.outputSignal==102 ? 1 : cs.outputSignal==118 ? 2 : 0);
	 // Any change to shutter mode, preset or value resends the whole shutter setting so that
	 // command 0x08 and the 0x11 value stay consistent.
	 if(ps==null || cs.shutterMode!=ps.shutterMode ||
	    cs.presetShutter!=ps.presetShutter || cs.shutter!=ps.shutter)
	    {
	    if(cs.shutterMode==111)
	       xmt(os, 0x08, 1, 0x00);
	    if(cs.shutterMode==112)
	       xmt(os, 0x08, 1, cs.presetShutter);
	    if(cs.shutterMode==118)
	       {
	       xmt(os, 0x08, 1, 0xFF);
	       // Variable shutter is encoded as round((shutter*1000 - 20)/10) in two bytes; for
	       // example, a shutter of 1.0 gives (1000 - 20)/10 = 98.
	       xmt(os, 0x11, 2, IntX.round((cs.shutter*1000.0 - 20.0) / 10.0));
	       }
	    }
	 if((ps==null || cs.binning!=ps.binning) && !isColor)
	    xmt(os, 0x13, 1, (cs.binning&0xFF) - 1);
	 if((ps==null || cs.rgain!=ps.rgain || cs.bgain!=ps.bgain) && isColor)
	    {
	    xmt(os, 0x2A, 1, IntX.round(
	       MathX.interpolateYtoX(cs.rgain, 0.0, 0xFF, -6.021, 5.974)));
	    xmt(os, 0x2B, 1, IntX.round(
	       MathX.interpolateYtoX(cs.bgain, 0.0, 0xFF, -6.021, 5.974)));
	    }
	 // The four trigger registers are always sent together when any trigger field changes; the
	 // filter is in steps of 20, so 100 sends 5.
	 if(ps==null || cs.trigMode!=ps.trigMode ||
	    cs.trigSource!=ps.trigSource || cs.trigFilter!=ps.trigFilter ||
	    cs.trigPolarity!=ps.trigPolarity)
	    {
	    xmt(os, 0x0F, 1, cs.trigPolarity==112 ? 0 : 1);
	    xmt(os, 0x05, 1, cs.trigSource==99 ? 0 : 1);
	    xmt(os, 0x04, 1,
	       cs.trigMode==110 ? 0 : cs.trigMode==102 ? 1 : 2);
	    xmt(os, 0x63, 1, IntX.round(cs.trigFilter / 20.0));
	    }
	 if(ps==null || cs.aoiTop!=ps.aoiTop || cs.aoiHeight!=ps.aoiHeight)
	    {
	    // Full height is sent as AOI off (0x1E = 0); otherwise the AOI is enabled and top and
	    // height are sent one-based, so top 0 goes out as 1.
	    if(cs.aoiHeight==cs.MAXHEIGHT)
	       xmt(os, 0x1E, 1, 0);
	    else
	       {
	       xmt(os, 0x1E, 1, 1);
	       xmt(os, 0x1F, 2, cs.aoiTop + 1);
	       xmt(os, 0x20, 2, cs.aoiHeight + 1);
	       }
	    }
	 }
      finally
	 {
	 if(os==null && notifee!=null)
	    notifee.muiAction(this, muiVar, "Video Restore");
	 }
      // The superclass upload runs after the restore notice, including when nothing here changed.
      return(super.camUploadState(os, cs, ps));
      }
   /**
    * Reads each register back and maps camera values to the state's codes; a register that returns
    * an unlisted value leaves its field unchanged.
    */
   @Override
   protected void camDownloadState(CameraState state)
      throws SerialControlException
      {
      HitachiKPFM500WCLState cs = (HitachiKPFM500WCLState)state;

      cs.blacklevel = query(0x17, 1);
      // Inverse of the gain conversion in camUploadState, from the 0..0xB4 register back to dB.
      cs.gain = MathX.interpolateXtoY(query(0x0C, 1),
	 0.0, 0xB4, 0.0, 18.0);
      switch(query(0x14, 1))
	 {
	 case 0 : cs.databits = 8; break;
	 case 1 : cs.databits = 10; break;
	 case 2 : cs.databits = 12; break;
	 }
      switch(query(0x06, 1))
	 {
	 case 0 : cs.outputSignal = 0; break;
	 case 1 : cs.outputSignal = 102; break;
	 case 2 : cs.outputSignal = 118; break;
	 }
      int expCode;
      double exp;
      // Shutter register 0 means Off, 0xFF means Variable with its value in 0x11, and any other
      // value is taken as the preset index.
      switch(expCode = query(0x08, 1))
	 {
	 case 0x00 : cs.shutterMode = 111; break;
	 case 0xFF :
	    cs.shutterMode = 118;
	    int shutterVal = query(0x11, 2);
	    exp = MathX.pow10((shutterVal >> 8) + 1) *
	       (1.0 + ((shutterVal & 0xFF) * 9.0 / 256.0));
	    // Inverse of the upload encoding: raw 98 gives (980 + 20)/1000 = 1.0.
	    cs.shutter = (double)((query(0x11, 2) * 10) + 20) / 1000.0;
	    break;
	 default :
	    cs.shutterMode = 112;
	    cs.presetShutter = expCode;
	    break;
	 }
      switch(query(0x0F, 1))
	 {
	 case 0 : cs.trigPolarity = 112; break;
	 case 1 : cs.trigPolarity = 110; break;
	 }
      switch(query(0x05, 1))
	 {
	 case 0 : cs.trigSource = 99; break;
	 case 1 : cs.trigSource = 112; break;
	 }
      switch(query(0x04, 1))
	 {
	 case 0 : cs.trigMode = 110; break;
	 case 1 : cs.trigMode = 102; break;
	 case 2 : cs.trigMode = 49; break;
	 }
      cs.trigFilter = (double)query(0x63, 1) * 20.0;
      if(!isColor)
	 cs.binning = 0x0100 | (query(0x13, 1) + 1);
      // AOI off means full height; aoiTop is then left as it was. Otherwise the one-based
      // registers are made zero-based and clamped at 0.
      if(query(0x1E, 1)==0)
	 cs.aoiHeight = cs.MAXHEIGHT;
      else
	 {
	 cs.aoiTop = Math.max(0, query(0x1F, 2) - 1);
	 cs.aoiHeight = Math.max(0, query(0x20, 2) - 1);
	 }
      // Clock register 0 means 85 MHz and any other value 60 MHz, matching the upload mapping 85 →
      // 0 and otherwise 1.
      cs.clk = query(0x19, 1) == 0 ? 85 : 60;
      switch(query(0x12, 1))
	 {
	 case 0 : cs.config = 98; break;
	 case 1 : cs.config = 109; break;
	 case 2 : cs.config = 102; break;
	 case 3 : cs.config = 100; break;
	 }
      if(isColor)
	 {
	 cs.rgain = MathX.interpolateXtoY(query(0x2A, 1),
	    0.0, 0xFF, -6.021, 5.974);
	 cs.bgain = MathX.interpolateXtoY(query(0x2B, 1),
	    0.0, 0xFF, -6.021, 5.974);
	 }
      super.camDownloadState(cs);
      }
   /**
    * Buffer is a series of records, each one length byte followed by that many bytes; for example
    * {2, a, b, 1, c} sends {a, b} and then {c}. A record that runs past the end stops the loop,
    * and each record waits for an ACK.
    */
   @Override
   protected boolean camUploadDataStream(byte[] buffer)
      throws SerialControlException
      {
      for(int i=0; i<buffer.length; )
	 {
	 int len = buffer[i+0] & 0xFF;
	 if((i+1+len) > buffer.length)
	    break;
	 byte[] b = new byte[len];
	 System.arraycopy(buffer, i+1, b, 0, b.length);
	 xmt2(null, b);
	 i += 1 + len;
	 }
      return(true);
      }
   /**
    * Wraps xmt1 with retries, and only on the port path (os null), starting from state.retries. A
    * failure whose code is above -15, such as a NAK (-8), is logged and skipped, while -15, -20
    * and -22 are thrown to the caller.
    */
   private void xmt(OutputStream os, int cmd, int cnt, int data)
      throws SerialControlException
      {
      for(int retries=state.retries; ; retries--)
	 try
	    { xmt1(os, cmd, cnt, data); break; }
	 catch(SerialControlException e)
	    {
	    if(os==null && retries > 0)
	       continue;
	    if(e.code > -15)
	       MuiSystem.theErrorLog.post(this, (Exception)e);
	    else
	       throw(e);
	    break;
	    }
      }
   /**
    * Sends a 0x05 byte and then an 18-byte write frame. The frame is STX, "01", "FF", "01", two
    * hex digits of cmd, six data digits, ETX and a two-digit checksum; for example cmd 0x17 with
    * one-byte data 0x2A puts '1','7' at 7-8 and '2','A' at 9-10.
    */
   private void xmt1(OutputStream os, int cmd, int cnt, int data)
      throws SerialControlException
      {
      // The leading 0x05 goes through xmt2 as well, so on the port path it must be ACKed before
      // the frame is sent, and on the stream path it is written in front of each frame.
      xmt2(os, new byte[]{(byte)0x05});

      byte[] b = new byte[18];
      int offset = 0;
      b[offset++] = STX;
      b[offset++] = (byte)'0';
      b[offset++] = (byte)'1';

      b[offset++] = (byte)'F';
      b[offset++] = (byte)'F';

      b[offset++] = (byte)'0';
      b[offset++] = (byte)'1';

      b[offset++] = (byte)IntX.toUpperCaseHex(cmd >> 4);
      b[offset++] = (byte)IntX.toUpperCaseHex(cmd >> 0);

      b[offset++] = (byte)'0';
      b[offset++] = (byte)'0';
      b[offset++] = (byte)'0';
      b[offset++] = (byte)'0';
      b[offset++] = (byte)'0';
      b[offset++] = (byte)'0';

      // Data digits go at the start of the data field
      if(cnt==1)
	 {
	 // Data digits overwrite the leading zeros at indexes 9-10 (one byte) or 9-12 (two bytes),
	 // with the remaining zeros left as padding.
	 b[9] = (byte)IntX.toUpperCaseHex(data >> 4);
	 b[10] = (byte)IntX.toUpperCaseHex(data >> 0);
	 }
      if(cnt==2)
	 {
	 b[9] = (byte)IntX.toUpperCaseHex(data >> 12);
	 b[10] = (byte)IntX.toUpperCaseHex(data >> 8);
	 b[11] = (byte)IntX.toUpperCaseHex(data >> 4);
	 b[12] = (byte)IntX.toUpperCaseHex(data >> 0);
	 }
      b[offset++] = (byte)ETX;

      // Checksum starts at 0xFF and subtracts every byte from STX through ETX; its low two hex
      // digits end the frame.
      int sum = 0xFF;
      for(int i=0; i<offset; i++)
	 sum -= b[i];
      b[offset++] = (byte)IntX.toUpperCaseHex(sum >> 4);
      b[offset++] = (byte)IntX.toUpperCaseHex(sum >> 0);

      xmt2(os, b);
      }
   /**
    * With a stream, it just writes the bytes and turns an IOException into code -22. Otherwise it
    * clears pending input, transmits, and polls until any reply arrives or state.timeout ms pass,
    * sleeping 10 ms during the first 100 ms and 25 ms after that.
    */
   private void xmt2(OutputStream os, byte[] b)
      throws SerialControlException
      {
      if(os!=null)
	 try
	    { os.write(b); }
	 catch(IOException e)
	    { throw(new SerialControlException(-22,
	       errorMessage(SerialControlException.mesgIO, e.getMessage()))); }
      else
	 {
	 rs232.rcvPollAndQueue();
	 rs232.rcvQueueRemoveAllElements();
	 rs232.xmt(b);
	 logXmt(b);

	 long now = System.currentTimeMillis();
	 for( ; now + state.timeout > System.currentTimeMillis(); )
	    {
	    rs232.rcvPollAndQueue();
	    rs232.rcvMergeElements();
	    if(rs232.rcvHasData() > 0)
	       break;
	    rs232.sleep(System.currentTimeMillis() - now < 100 ? 10 : 25);
	    if(pan_status!=null)
	       pan_status.tickle();
	    }
	 rs232.rcvMergeElements();
	 if(rs232.rcvQueueSize()==0)
	    throw(new SerialControlException(-20,
	       errorMessage(SerialControlException.mesgNoResponse, b)));

	 byte[] r = rs232.rcvQueueElementAt(0);
	 logRcv(r);
	 rs232.rcvQueueRemoveElementAt(0);
	 // Only a single-byte reply is accepted: NAK gives -8, ACK succeeds, and anything else
	 // (including multi-byte data) gives -15.
	 if(r.length != 1)
	    throw(new SerialControlException(-15,
	       errorMessage(SerialControlException.mesgBadResponse, b, r)));

	 if(r[0] == NAK)
	    throw(new SerialControlException(-8,
	       errorMessage(SerialControlException.mesgNackBadUse, b, r)));
	 if(r[0] != ACK)
	    throw(new SerialControlException(-15,
	       errorMessage(SerialControlException.mesgBadResponse, b, r)));
	 }
      }
   /**
    * Reads a register: sends 0x05, then a read frame built like xmt1's but with "00" and "81" in
    * place of the two "01" fields, and expects ACK followed by an 11-or-more-byte reply. The
    * reply's hex digits at indexes 2-5 give the value, one byte from 2-3 or two bytes from 2-5,
    * and any other cnt returns 0.
    */
   private int query(int cmd, int cnt)
      throws SerialControlException
      {
      xmt2(null, new byte[]{(byte)0x05});

      byte[] b = new byte[18];
      int offset = 0;
      b[offset++] = STX;
      b[offset++] = (byte)'0';
      b[offset++] = (byte)'0';

      b[offset++] = (byte)'F';
      b[offset++] = (byte)'F';

      b[offset++] = (byte)'8';
      b[offset++] = (byte)'1';

      b[offset++] = (byte)IntX.toUpperCaseHex(cmd >> 4 & 0xF);
      b[offset++] = (byte)IntX.toUpperCaseHex(cmd >> 0 & 0xF);

      b[offset++] = (byte)'0';
      b[offset++] = (byte)'0';
      b[offset++] = (byte)'0';
      b[offset++] = (byte)'0';
      b[offset++] = (byte)'0';
      b[offset++] = (byte)'0';

      b[offset++] = (byte)ETX;

      int sum = 0xFF;
      for(int i=0; i<offset; i++)
	 sum -= b[i];
      b[offset++] = (byte)IntX.toUpperCaseHex(sum >> 4);
      b[offset++] = (byte)IntX.toUpperCaseHex(sum >> 0);

      rs232.rcvPollAndQueue();
      rs232.rcvQueueRemoveAllElements();
      rs232.xmt(b);
      logXmt(b);

      long now = System.currentTimeMillis();
      for( ; now + state.timeout > System.currentTimeMillis(); )
	 {
	 rs232.rcvPollAndQueue();
	 rs232.rcvMergeElements();
	 // Waits until at least 11 bytes are buffered or the timeout expires; a shorter reply is still
	 // examined and fails the format check.
	 if(rs232.rcvHasData() >= 11)
	    break;
	 rs232.sleep(System.currentTimeMillis() - now < 100 ? 10 : 25);
	 if(pan_status!=null)
	    pan_status.tickle();
	 }
      rs232.rcvMergeElements();
      if(rs232.rcvQueueSize()==0)
	 throw(new SerialControlException(
	    -20,
	    errorMessage(SerialControlException.mesgNoResponse, Integer.toString(cmd, 16))));

      byte[] r = rs232.rcvQueueElementAt(0);
      logRcv(r);
      // Only a NAK followed by more bytes is reported as -8; a lone NAK fails the format check as
      // -15.
      if(r.length > 1 && r[0] == NAK)
	 throw(new SerialControlException(-8,
	    errorMessage(SerialControlException.mesgNackBadUse, b, r)));
      if(!(r.length >= 11 && r[0] == ACK && r[1] == STX && r[8] == ETX))
	 throw(new SerialControlException(
	    -15,
	    errorMessage(SerialControlException.mesgBadResponse, b, r)));

      // The camera's data reply is acknowledged with a single ACK, followed by a 50 ms pause; the
      // reply stays in the receive queue until the next send clears it.
      byte[] ack = new byte[]{ACK};
      rs232.xmt(ack);
      logXmt(ack);
      rs232.sleep(50);

      int r2 = Character.digit((char)(r[2] & 0xFF), 16);
      int r3 = Character.digit((char)(r[3] & 0xFF), 16);
      int r4 = Character.digit((char)(r[4] & 0xFF), 16);
      int r5 = Character.digit((char)(r[5] & 0xFF), 16);
      if(r2 < 0 || r3 < 0 || r4 < 0 || r5 < 0)
	 throw(new SerialControlException(
	    -15,
	    errorMessage(SerialControlException.mesgBadResponse, b, r)));
      // Two-byte example: digits '0','1','F','4' give 0x01F4 = 500.
      if(cnt==1)
	 return((r2 << 4) | (r3 << 0));
      else if(cnt==2)
	 return((r2 << 12) | (r3 << 8) | (r4 << 4) | (r5 << 0));
      else
	 return(0);
      }
   @Override
   public void muiAction(Object source, Object var, Object result)
      {
      // Switching cards only changes which controls and panels are shown, so nothing is read from
      // the controls.
      if(source==card)
	 {
	 setMuiDisable(state);
	 return;
	 }

      if(source instanceof MuiInput)
	 getMuiInput(source);

      super.muiAction1(source, var);
      }
   /**
    * Copies newState into this panel's own state object, which other code keeps referring to, and
    * then applies it; an equal state is ignored.
    */
   public void setState(HitachiKPFM500WCLState newState)
      {
      if(this.state.equals(newState))
	 return;
      newState.copy(newState, this.state);
      super.setCameraState(this.state);
      }
   /**
    * Hands out a clone instead of the live state object.
    */
   public HitachiKPFM500WCLState getState()
      { return((HitachiKPFM500WCLState)this.state.clone()); }
   }
