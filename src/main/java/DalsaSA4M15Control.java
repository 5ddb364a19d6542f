/*
 * Builds the control panel for a camera whose settings live in DalsaSA4M15State, and moves those
 * settings between the panel, the state object and the camera over a serial link. The constructor
 * binds each input to a state field, lays the inputs out on tabbed cards plus a flip box for
 * exposure and rate, and then may call showAndTell. setStateConstraints couples frame rate with
 * exposure, tap gains and offsets with their gang values, and AOI top with height. camUploadState
 * sends only the commands whose fields differ from the last uploaded state, and camDownloadState
 * reads the camera's gcp report back into the state through parseGCP.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;
import java.util.StringTokenizer;

/** This class is the symmetric twin of the class
  * {@link DalsaSA4M15State DalsaSA4M15State}, in so far as the
  * class {@link DalsaSA4M15State DalsaSA4M15State} stores the
  * camera configuration state while this class provides a panel
  * to control and report this state.
  */

class DalsaSA4M15Control extends DalsaClass1Control {
    /**
     * Tabbed pages of the panel; showAndTell and setMuiDisable look pages up by the names given in
     * addCard, so "Port" and "Gain" must stay in step with those calls.
     */
    MuiCard card;
    /**
     * Holds two views: an empty panel for false and the exposure and rate box for true;
     * setMuiDisable picks the view from the page being shown.
     */
    MuiFlip flp_panexp;
    MuiListInput lst_testpattern, lst_imageflip, lst_binning, lst_datamode, lst_exposuremode;
    MuiNumInput ni_exposure,
                   ni_pretrigger,
                   ni_framerate,
                   ni_aoiTop,
                   ni_aoiHeight,
                   ni_gaingang,
                   ni_offsetgang;
    /**
     * One input per sensor tap; index 0 is labelled tap 1 and drives "sg 1", index 1 drives "sg
     * 2".
     */
    MuiNumInput  ni_gain[]   = new MuiNumInput[2];
    /**
     * Offsets per tap, 0 to 1023, sent as "sao 1" and "sao 2" only while the factory LUT mode is
     * the user LUT.
     */
    MuiNumInput  ni_offset[] = new MuiNumInput[2];
    MuiListInput lst_inputLut, lst_outputLut, lst_factoryLut;

public DalsaSA4M15Control(MuiInputee inputee, DalsaSA4M15State theState, SerialControlParms parms, String panelTitle, String panelNameTag, SerialControl theRs232, int controlFlags) {
    super(inputee, theState, parms, panelTitle, panelNameTag, "", theRs232);
    MoiFrases nls = new MoiFrases(this.getClass());
    String idTip = "Identification, as reported by the camera.";
    String statusTip = "Status, as reported by the camera.";
    String manualTip = "See the Dalsa camera's manual for more information.";
    String modeTip = "Adjustment of the camera's operating mode.";

  // Frame rate is held between 1.0 and 16.0 by its constraint; setStateConstraints also rounds it
  // and ties it to the exposure period.
  ni_framerate = new MuiNumInput(this, nls, "Frame Rate",    null, new RefDblVar(theState.framerate),          new MoiConstraintDblFreq( 1.0, 16.0, 'i', 2048), new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786435, 262144, 262144), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
  ni_framerate.setTip(nls, modeTip+"  "+manualTip);
  // Values 0 to 3 go into the low two bits of the "svm" command, with imageflip shifted above
  // them.
  lst_testpattern  = new MuiListInput(this, new RefIntVar(theState.testpattern), nls, "Test Pattern", MuiStyle.intWidth, true, 0);
    lst_testpattern.addItem(nls, "Off", 0);
    lst_testpattern.addItem(nls, "Left Side", 1);
    lst_testpattern.addItem(nls, "Right Side", 2);
    lst_testpattern.addItem(nls, "Both Sides", 3);
    lst_testpattern.fixVar();
    lst_testpattern.setTip(nls, modeTip+"  "+manualTip);
  // Same 0 to 3 coding as the test pattern, but shifted left by two in "svm"; for example
  // imageflip 1 with testpattern 2 gives "svm 6".
  lst_imageflip    = new MuiListInput(this, new RefIntVar(theState.imageflip), nls, "Image Flip", MuiStyle.intWidth, true, 0);
    lst_imageflip.addItem(nls, "Off", 0);
    lst_imageflip.addItem(nls, "Left Side", 1);
    lst_imageflip.addItem(nls, "Right Side", 2);
    lst_imageflip.addItem(nls, "Both Sides", 3);
    lst_imageflip.fixVar();
    lst_imageflip.setTip(nls, modeTip+"  "+manualTip);
  lst_binning      = new MuiListInput(this, new RefIntVar(theState.binning), nls, "Binning", MuiStyle.intWidth, true, 0);
    // horizontal factor in the high byte, vertical factor in the low byte
    lst_binning.addItem(nls, "Disabled", 257);
    // For example 514 is (2<<8)|2, which camUploadState sends as "sbm 2 2" and parseGCP rebuilds
    // from "2X2".
    lst_binning.addItem(nls, "2 \327 2",   514);
    lst_binning.addItem(nls, "4 \327 4",   1028);
    lst_binning.fixVar();
    lst_binning.setTip(nls, modeTip+"  "+manualTip);
  lst_datamode     = new MuiListInput(this, new RefIntVar(theState.datamode), nls, "Data Mode", MuiStyle.intWidth, true, 0);
    // The item values are the bit depth itself; camUploadState maps 8 to "sdm 1" and anything else
    // to "sdm 0", and parseGCP maps 1 back to 8 and 0 to 10.
    lst_datamode.addItem(nls, "8 Bits", 8);
    lst_datamode.addItem(nls, "10 Bits", 10);
    lst_datamode.fixVar();
    lst_datamode.setTip(nls, modeTip+"  "+manualTip);
  lst_exposuremode = new MuiListInput(this, new RefIntVar(theState.exposuremode), nls, "Exposure Mode", MuiStyle.intWidth, true, 0);
    // Each of these four codes is turned into "sem 2", "sem 3", "sem 4" or "sem 6" on upload and
    // recognised again from EXPOSUREMODE on download; setMuiDisable tests the same codes to enable
    // the rate and exposure inputs.
    lst_exposuremode.addItem(nls, "Prog. Rate, Prog. Exp.",            IntX.CC(112, 112));
    lst_exposuremode.addItem(nls, "Ext. Sync, Max. Exp.",              IntX.CC(120, 109));
    lst_exposuremode.addItem(nls, "Smart Sync & Exp.",                 IntX.CC(120, 115));
    lst_exposuremode.addItem(nls, "Ext. Sync, Prog. Exp.",             IntX.CC(120, 112));
    lst_exposuremode.fixVar();
    lst_exposuremode.setTip(nls, modeTip+"  "+manualTip);
  // Exposure is limited to 0.068 through 1000.0 in state units; the camera is sent and reports
  // values 1000 times larger.
  ni_exposure   = new MuiNumInput(this, nls, "Exposure Period", null, new RefDblVar(theState.exposure),        new MoiConstraintDblTime( 0.068, 1000.0, 'i', 8192), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
  ni_exposure.setTip(nls, modeTip+"  "+manualTip);
  for (int i=0;i<2;i++) {
// Both tap inputs share the 0 to 15 range that setStateConstraints passes when reconciling them
// with the gain gang.
ni_gain[i]   = new MuiNumInput(this, nls, "Gain, Tap "+ (i+1), null, new RefIntVar(theState.gain[i]),        new MoiConstraintLong( 0, 15), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
ni_gain[i].setTip(nls, modeTip+"  "+manualTip);
ni_offset[i] = new MuiNumInput(this, nls, "Offset, Tap "+ (i+1), null, new RefIntVar(theState.offset[i]),    new MoiConstraintLong( 0, 1023), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
ni_offset[i].setTip(nls, modeTip+"  "+manualTip);
    }
  // The gang inputs use the same ranges as the tap inputs they are reconciled with: 0 to 15 for
  // gain and 0 to 1023 for offset.
  ni_gaingang   = new MuiNumInput(this, nls, "Gain Gang", null, new RefIntVar(theState.gaingang), new MoiConstraintLong( 0, 15), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
  ni_gaingang.setTip(nls, modeTip+"  "+manualTip);
  ni_offsetgang = new MuiNumInput(this, nls, "Offset Gang", null, new RefIntVar(theState.offsetgang), new MoiConstraintLong( 0, 1023), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
  ni_offsetgang.setTip(nls, modeTip+"  "+manualTip);
  ni_pretrigger = new MuiNumInput(this, nls, "Pretrigger", null, new RefIntVar(theState.pretrigger), new MoiConstraintLong( 0, 15), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
  ni_pretrigger.setTip(nls, modeTip+"  "+manualTip);
  ni_aoiTop    = new MuiNumInput(this, nls, "AOI Top",    null, new RefIntVar(theState.aoiTop  ), new MoiConstraintLong( 0, 2047), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
  // Each AOI input keeps its own range, top 0 to 2047 and height 1 to 2048; their sum is kept
  // within 2048 by setStateConstraints.
  ni_aoiHeight = new MuiNumInput(this, nls, "AOI Height", null, new RefIntVar(theState.aoiHeight), new MoiConstraintLong( 1, 2048), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
  ni_aoiHeight.setTip(nls, modeTip+"  "+manualTip);
  ni_aoiTop   .setTip(nls, modeTip+"  "+manualTip);
  lst_inputLut    = new MuiListInput(this, new RefIntVar(theState.inputLut), nls, "Input LUT", MuiStyle.intWidth, true, 0);
    lst_inputLut.addItem(nls, "Disabled", 0);
    lst_inputLut.addItem(nls, "Enabled", 1);
    lst_inputLut.fixVar();
    lst_inputLut.setTip(nls, modeTip+"  "+manualTip);
  lst_outputLut    = new MuiListInput(this, new RefIntVar(theState.outputLut), nls, "Output LUT", MuiStyle.intWidth, true, 0);
    lst_outputLut.addItem(nls, "Disabled", 0);
    lst_outputLut.addItem(nls, "Enabled", 1);
    lst_outputLut.fixVar();
    lst_outputLut.setTip(nls, modeTip+"  "+manualTip);
  // Value 0 selects the user LUT, which is the only mode in which the tap offsets, the offset gang
  // and the input LUT are enabled and sent to the camera.
  lst_factoryLut    = new MuiListInput(this, new RefIntVar(theState.factoryLut), nls, "LUT Mode", MuiStyle.intWidth, true, 0);
    lst_factoryLut.addItem(nls, "User LUT", 0);
    lst_factoryLut.addItem(nls, "0 dB Gain", 1);
    lst_factoryLut.addItem(nls, "6 dB Gain", 2);
    lst_factoryLut.addItem(nls, "12 dB Gain", 3);
    lst_factoryLut.fixVar();
    lst_factoryLut.setTip(nls, modeTip+"  "+manualTip);

// Build Panel
    getMuiInput(theState, null);

    // The Port page holds inputs created by the superclass, such as the serial parameters, control
    // mode, logging and the command export button.
    MuiPanel pan_Port = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pan_Port,    0,-1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
  AwtX.gridBagAdd(pan_Port,    0,-1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
  AwtX.gridBagAdd(pan_Port,    0,-1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
  AwtX.gridBagAdd(pan_Port,    0,-1, 1, 1, GridBagConstraints.EAST, btn_exportCommands,   MuiStyle.getScaledVerticalInsets(25));

    MuiPanel pan_Mod = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pan_Mod,     0,-1, 1, 1, GridBagConstraints.EAST, lst_exposuremode);
  AwtX.gridBagAdd(pan_Mod,     0,-1, 1, 1, GridBagConstraints.EAST, lst_testpattern);
  AwtX.gridBagAdd(pan_Mod,     0,-1, 1, 1, GridBagConstraints.EAST, lst_imageflip);
  AwtX.gridBagAdd(pan_Mod,     0,-1, 1, 1, GridBagConstraints.EAST, lst_datamode);
  AwtX.gridBagAdd(pan_Mod,     0,-1, 1, 1, GridBagConstraints.EAST, ni_pretrigger);
  // Only the first camera preset button is placed, stretched across the Mode page.
  AwtX.gridBagAdd(pan_Mod,     0,-1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0],   MuiStyle.getScaledVerticalInsets());

    // This panel is not a card; it is wrapped in the flip box so it shows beneath whichever page
    // is current, except the Port page.
    MuiPanel pan_FR = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pan_FR,      0,-1, 1, 1, GridBagConstraints.EAST, ni_framerate,               MuiStyle.getScaledVerticalInsets());
  AwtX.gridBagAdd(pan_FR,      0,-1,       1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_framerate.getScrollPot(), new Insets(0,0,0,0));
  AwtX.gridBagAdd(pan_FR,      0,-1, 1, 1, GridBagConstraints.EAST, ni_exposure);
  AwtX.gridBagAdd(pan_FR,      0,-1,       1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));

    MuiPanel pan_Gain = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pan_Gain,    0,-1, 1, 1, GridBagConstraints.EAST, ni_gaingang);
  AwtX.gridBagAdd(pan_Gain,    0,-1,       1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gaingang.getScrollPot(), new Insets(0,0,0,0));
  AwtX.gridBagAdd(pan_Gain,    0,-1, 1, 1, GridBagConstraints.EAST, ni_gain[0]);
  AwtX.gridBagAdd(pan_Gain,    0,-1, 1, 1, GridBagConstraints.EAST, ni_gain[1]);


    MuiPanel pan_Offset = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pan_Offset,  0,-1, 1, 1, GridBagConstraints.EAST, lst_factoryLut);
  AwtX.gridBagAdd(pan_Offset,  0,-1, 1, 1, GridBagConstraints.EAST, lst_inputLut);
  AwtX.gridBagAdd(pan_Offset,  0,-1, 1, 1, GridBagConstraints.EAST, lst_outputLut);
  AwtX.gridBagAdd(pan_Offset,  0,-1, 1, 1, GridBagConstraints.EAST, ni_offsetgang);
  AwtX.gridBagAdd(pan_Offset,  0,-1,       1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_offsetgang.getScrollPot(), new Insets(0,0,0,0));
  AwtX.gridBagAdd(pan_Offset,  0,-1, 1, 1, GridBagConstraints.EAST, ni_offset[0]);
  AwtX.gridBagAdd(pan_Offset,  0,-1, 1, 1, GridBagConstraints.EAST, ni_offset[1]);

    MuiPanel pan_AOI = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pan_AOI,  0,-1, 1, 1, GridBagConstraints.EAST, lst_binning);
  AwtX.gridBagAdd(pan_AOI,  0,-1, 1, 1, GridBagConstraints.EAST, ni_aoiTop);
  AwtX.gridBagAdd(pan_AOI,  0,-1, 1, 1, GridBagConstraints.EAST, ni_aoiHeight);

    MuiPanel pan_Info = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pan_Info,    0,-1, 1, 1, GridBagConstraints.EAST, txt_model);
  AwtX.gridBagAdd(pan_Info,    0,-1, 1, 1, GridBagConstraints.EAST, txt_serial);
  AwtX.gridBagAdd(pan_Info,    0,-1, 1, 1, GridBagConstraints.EAST, txt_sensorserial);
  AwtX.gridBagAdd(pan_Info,    0,-1, 1, 1, GridBagConstraints.EAST, txt_networkid);
  AwtX.gridBagAdd(pan_Info,    0,-1, 1, 1, GridBagConstraints.EAST, txt_netmesgmode);
  AwtX.gridBagAdd(pan_Info,    0,-1, 1, 1, GridBagConstraints.EAST, txt_firmware);
  AwtX.gridBagAdd(pan_Info,    0,-1, 1, 1, GridBagConstraints.EAST, txt_dsp);
  AwtX.gridBagAdd(pan_Info,    0,-1, 1, 1, GridBagConstraints.EAST, txt_FPGA);

    MuiPanel pan_Stat = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pan_Stat,    0,-1, 1, 1, GridBagConstraints.EAST, txt_v1r5);
  AwtX.gridBagAdd(pan_Stat,    0,-1, 1, 1, GridBagConstraints.EAST, txt_v3r3);
  AwtX.gridBagAdd(pan_Stat,    0,-1, 1, 1, GridBagConstraints.EAST, txt_v_5r0);
  AwtX.gridBagAdd(pan_Stat,    0,-1, 1, 1, GridBagConstraints.EAST, txt_v6r0);
    MuiPanel pan_Com = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pan_Com,     0,-1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID,  MuiStyle.getScaledVerticalInsets(75));
    // The save and load buttons are placed only when the superclass has created them.
    if (btn_save!=null)
  AwtX.gridBagAdd(pan_Com,     0,-1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
    if (btn_load!=null)
  AwtX.gridBagAdd(pan_Com,     0,-1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

    // Pages are added in display order; harvestCameraSettings walks them by index, so the order
    // also decides the order in which settings are collected.
    card = new MuiCard(this, 589824);
  card.addCard(nls, "Port", "CamPort",     pan_Port,                             "Communication");
  card.addCard(nls, "Gain", "CamGain",     pan_Gain,                             "Gain"         );
  card.addCard(nls, "Offset&Lut", "CamOffset&Lut",  pan_Offset,                             "Offset & LUT"         );
  card.addCard(nls, "Mode", "CamMode", pan_Mod,                             "Timing & Mode");
  card.addCard(nls, "AOI",  "CamAOI", pan_AOI,                              "Area of Interest" );
  card.addCard(nls, "Info", "CamInfo",     pan_Info,                             "Information"  );
  // The status readouts sit in a scroll panel, with the reset and command buttons of pan_Com in
  // the same border panel.
  card.addCard(nls, "Stats","CamStats",    new MuiBorderPanel(null,null, new MuiScrollPanel(pan_Stat, 0, 3), null,pan_Com), "Statistics"   );

    flp_panexp = new MuiFlip();
  // Added with the value false, an empty panel is what the flip shows while the Port page is
  // current.
  flp_panexp.addFlip(false, new MuiPanel());
  flp_panexp.addFlip(true,  new MuiBox1(nls, "Exposure & Rate", pan_FR, 3407872, .5));

  // Page tabs on top, the exposure flip in the middle and the status box at the bottom.
  swingSetLayout(new BorderLayout());
  swingAdd(BorderLayout.NORTH,  card);
  swingAdd(BorderLayout.CENTER, flp_panexp);
  swingAdd(BorderLayout.SOUTH,  new MuiBox1(pan_status, 3407872));

  // Callers that pass NOSHOWANDTELL skip opening the port here and must call showAndTell
  // themselves.
  if ((controlFlags & NOSHOWANDTELL) == 0)
      showAndTell();
  }

  /**
   * Enables inputs for the current state and opens the serial port; once the channel is usable it
   * leaves the Port page for the Gain page and shows the exposure box, so a started camera opens
   * on its settings.
   */
  public void showAndTell() {
      boolean ok = true;

        // Runs before rs232open, so the inputs first reflect the channel state as it was before
        // the port is opened.
        setMuiDisable(state);
    rs232open(ok);
        try {
            // An IllegalArgumentException from the page lookups only means no page switch; the
            // panel stays as it is.
            if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
      card.setCard("Gain");
      flp_panexp.setFlip(true);
    }
        } catch (IllegalArgumentException e) {
    }
  }

  @Override
  protected void harvestCameraSettings(RefString rs, Object[] params) {
      snapSettings(rs, params, flp_panexp);
      // Starts at page index 1; the loop ends only when getCardComponent throws
      // IllegalArgumentException for an index past the last page.
      int i = 1;
      try {
          // runs until the card reports that there is no further component
          while (true)
      snapSettings(rs, params, card.getCardComponent(i++));
      } catch (IllegalArgumentException e) {
      }
  }


    @Override
    protected void camReset(boolean hardFlag) throws SerialControlException {
        super.camReset(hardFlag);
    rs232.xmt(StringX.getLowBytes("snm 1\r"));
    logXmt("snm 1\r");
    rs232.sleep(250);
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    }

    @Override
    protected void setMuiDisable(CameraState theState) {
    DalsaSA4M15State state = (DalsaSA4M15State )theState;

    // True while the port is open or the panel works offline; every input here depends on it.
    boolean active = isChannelOpenOrOffline();
    boolean online = isChannelOpen();

    lst_testpattern.setActive(active, 0);
    lst_imageflip.setActive(active, 0);
    lst_binning.setActive(active, 0);
    lst_exposuremode.setActive(active, 0);
    lst_datamode.setActive(active, 0);

    // Exposure is editable only in the two programmable exposure modes, the same modes in which
    // camUploadState sends "set".
    ni_exposure.setActive(active  && (state.exposuremode == IntX.CC(112,112) || state.exposuremode == IntX.CC(120,112)), 0);
    ni_gain[0].setActive(active, 0);
    ni_gain[1].setActive(active, 0);
    ni_gaingang.setActive(active, 0);
    // Offsets follow the LUT mode: only with factoryLut 0, the user LUT, are they editable,
    // matching the "sao" commands sent only in that mode.
    ni_offset[0].setActive(active && state.factoryLut == 0, 0);
    ni_offset[1].setActive(active && state.factoryLut == 0, 0);
    ni_offsetgang.setActive(active && state.factoryLut == 0, 0);
    ni_pretrigger.setActive(active, 0);
    // Frame rate is editable only in programmable rate mode, the one mode in which "ssf" is sent.
    ni_framerate.setActive(active && state.exposuremode == IntX.CC(112,112), 0);
    ni_aoiTop     .setActive(active, 0);
    ni_aoiHeight  .setActive(active, 0);
    lst_factoryLut.setActive(active, 0);
    lst_inputLut  .setActive(active && state.factoryLut == 0, 0);
    lst_outputLut .setActive(active, 0);

    try {
      // Shows the exposure and rate box on every page but Port; an IllegalArgumentException from
      // the lookup leaves the flip unchanged.
      flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
    } catch (IllegalArgumentException e) {}

    super.setMuiDisable(state);
    }


    /** Copies the values shown by the panel's inputs into the given state.
     */

    @Override
    protected void getMuiInput(CameraState theState, Object source) {
    // The cast assumes a DalsaSA4M15State, as in every override here; any other CameraState throws
    // ClassCastException.
    DalsaSA4M15State state = (DalsaSA4M15State )theState;

    // Until the constructor has built the inputs, lst_testpattern is null and only the superclass
    // part runs.
    if (lst_testpattern != null) {
        state.testpattern = lst_testpattern.getTheVar().get();
        state.imageflip   = lst_imageflip.getTheVar().get();
        state.binning     = lst_binning.getTheVar().get();
        state.exposuremode= lst_exposuremode.getTheVar().get();
        state.datamode    = lst_datamode.getTheVar().get();
        state.factoryLut  = lst_factoryLut.getTheVar().get();
        state.inputLut    = lst_inputLut.getTheVar().get();
        state.outputLut   = lst_outputLut.getTheVar().get();

        // Numeric inputs hold RefDbl or RefInt variables, so each is cast to the type it was built
        // with in the constructor.
        state.exposure    = ((RefDbl  )ni_exposure.getTheVar()).get();
        state.gain[0]     = ((RefInt )ni_gain[0].getTheVar()).get();
        state.gain[1]     = ((RefInt )ni_gain[1].getTheVar()).get();
        state.gaingang    = ((RefInt )ni_gaingang.getTheVar()).get();
        state.offset[0]   = ((RefInt )ni_offset[0].getTheVar()).get();
        state.offset[1]   = ((RefInt )ni_offset[1].getTheVar()).get();
        state.offsetgang  = ((RefInt )ni_offsetgang.getTheVar()).get();
        state.pretrigger  = ((RefInt )ni_pretrigger.getTheVar()).get();
        state.framerate   = ((RefDbl  )ni_framerate.getTheVar()).get();
            state.aoiTop      = ((RefInt )ni_aoiTop     .getTheVar()).get();
            state.aoiHeight   = ((RefInt )ni_aoiHeight  .getTheVar()).get();
    }
    super.getMuiInput(state, source);
    }


    @Override
    protected void setMuiInput(CameraState theState) {
    DalsaSA4M15State state = (DalsaSA4M15State )theState;

    // The test pattern is pushed after imageflip and the other mode lists; each updateVar call
    // touches only its own input.
    lst_imageflip.updateVar(   state.imageflip);
    lst_binning.updateVar(     state.binning    );
    lst_exposuremode.updateVar(state.exposuremode    );
    lst_datamode.updateVar(state.datamode    );
    lst_testpattern.updateVar( state.testpattern    );

    ni_exposure.updateVar(     state.exposure   );
    ni_gain[0].updateVar(      state.gain[0]    );
    ni_gain[1].updateVar(      state.gain[1]    );
    ni_gaingang.updateVar(     state.gaingang   );
    ni_offset[0].updateVar(    state.offset[0]  );
    ni_offset[1].updateVar(    state.offset[1]  );
    ni_offsetgang.updateVar(   state.offsetgang );
    ni_pretrigger.updateVar(   state.pretrigger );
    ni_framerate.updateVar(    state.framerate  );
    ni_aoiTop.updateVar(    state.aoiTop  );
    ni_aoiHeight.updateVar(    state.aoiHeight  );
    lst_factoryLut.updateVar(  state.factoryLut  );
    lst_inputLut.updateVar(    state.inputLut  );
    lst_outputLut.updateVar(   state.outputLut  );

    super.setMuiInput(state);
    }

    @Override
    protected void setMuiConstraints(Object source, CameraState theState) {
    // Adds no rules of its own; the cast only checks the state type before delegating.
    DalsaSA4M15State state = (DalsaSA4M15State )theState;
    super.setMuiConstraints(source, state);
    }



    @Override
    protected void setStateConstraints(Object source, CameraState theState) {
    DalsaSA4M15State state = (DalsaSA4M15State )theState;
    state.framerate = IntX.round(state.framerate);

    // A frame period is 1000/framerate, so exposure is capped by it; for example at 16 fps an
    // exposure of 100 becomes 62.5.
    if (source == null || source == ni_framerate)
    state.exposure  = Math.min(state.exposure, 1000/state.framerate);
    // Here the exposure wins and the rate gives way: exposure 100 at 16 fps gives framerate
    // round(1000/max(100, 62.5)) = 10, and exposure then stays 100.
    if (source == null || source == ni_exposure) {
    state.framerate  = IntX.round(1000/Math.max(state.exposure, 1000/state.framerate));
    state.exposure = Math.min(state.exposure, 1000/state.framerate);
    }

    // The boolean tells IntX.setGangValuesAsMin which side changed: true when the gang input
    // itself was edited, false when a single tap changed or all fields are being checked.
    if (source == ni_gaingang && source != null)    state.gaingang        = IntX.setGangValuesAsMin(state.gaingang, state.gain, 0, 15, true);
    if (source == ni_gain[0] || source == ni_gain[1] || source == null)    state.gaingang        = IntX.setGangValuesAsMin(state.gaingang, state.gain, 0, 15, false);
    // Same reconciliation for offsets, over the 0 to 1023 range the offset inputs use.
    if (source == ni_offsetgang && source != null)    state.offsetgang        = IntX.setGangValuesAsMin(state.offsetgang, state.offset, 0, 1023, true);
    if (source == ni_offset[0] || source == ni_offset[1] || source == null)    state.offsetgang        = IntX.setGangValuesAsMin(state.offsetgang, state.offset, 0, 1023, false);
    // keep the area of interest within the 2048 sensor rows
    for (int i=0;i<2;i++) {
        // On the first pass only the field not being edited is trimmed; the second pass applies
        // both checks whatever the source. For example top 2000 with height 100 after editing top
        // gives height 48; after editing height it gives top 1948.
        if (source == ni_aoiTop    || i>0)  if (state.aoiTop + state.aoiHeight > 2048) state.aoiHeight = 2048-state.aoiTop;
        if (source == ni_aoiHeight || i>0)  if (state.aoiTop + state.aoiHeight > 2048) state.aoiTop = 2048-state.aoiHeight;
    }
        super.setStateConstraints(source, state);
    }


    @Override
    protected int camCommand(OutputStream rs232Skt, CameraState theState, int cmd) throws SerialControlException {
    DalsaSA4M15State state = (DalsaSA4M15State )theState;
    // Every cmd value returns 100 and nothing is written to rs232Skt.
    return 100;
    }


    @Override
    protected int camUploadState(OutputStream rs232Skt, CameraState theState, CameraState lastState) throws SerialControlException {
    DalsaSA4M15State state = (DalsaSA4M15State )theState;
    DalsaSA4M15State lastState1 = (DalsaSA4M15State )lastState;
    if (lastState1 == null ||
      state.testpattern     != lastState1.testpattern  ||
      state.imageflip       != lastState1.imageflip)       send(rs232Skt, "svm "+ Integer.toString((state.imageflip<<2) + state.testpattern), 0);
    if (lastState1 == null ||
      state.binning         != lastState1.binning)         send(rs232Skt, "sbm "+ Integer.toString(state.binning>>8) +" "+ Integer.toString(state.binning&0xFF), 0);
    if (lastState1 == null ||
      state.aoiTop          != lastState1.aoiTop ||
      state.aoiHeight       != lastState1.aoiHeight)       send(rs232Skt, "wse 0 0 1 "+ Integer.toString(state.aoiTop+1) +" 1 "+ Integer.toString(state.aoiTop+state.aoiHeight), 0);
    if (lastState1 == null ||
      state.datamode        != lastState1.datamode)        send(rs232Skt, "sdm "+ (state.datamode==8? "1" : "0"), 0);
    // Mode, rate and exposure are sent together whenever any of them changes, since the rate and
    // exposure commands depend on the mode.
    if (lastState1 == null ||
      state.exposuremode    != lastState1.exposuremode    ||
      state.framerate       != lastState1.framerate   ||
      state.exposure    != lastState1.exposure) {
        if (state.exposuremode == IntX.CC(112, 112)) send(rs232Skt, "sem 2", 0); // Programmable rate, programmable exposure
        if (state.exposuremode == IntX.CC(120, 109)) send(rs232Skt, "sem 3", 0); // External sync, maximum exposure
        if (state.exposuremode == IntX.CC(120, 115)) send(rs232Skt, "sem 4", 0); // Smart sync and exposure
        if (state.exposuremode == IntX.CC(120, 112)) send(rs232Skt, "sem 6", 0); // External sync, programmable exposure
        if (state.exposuremode == IntX.CC(112, 112)) send(rs232Skt, "ssf "+ Integer.toString(IntX.round(state.framerate)), 0);
        // Exposure is scaled by 1000 and rounded, for example 62.5 becomes "set 62500"; parseGCP
        // divides by 1000 on the way back.
        if (state.exposuremode == IntX.CC(112, 112) || state.exposuremode == IntX.CC(120, 112)) send(rs232Skt, "set "+ Integer.toString(IntX.round(state.exposure*1000)), 0);
    }
    // Both taps are resent whenever any tap or the gang changes, as the gang may have moved both
    // tap values.
    if (lastState1 == null ||
      state.gain[0]          != lastState1.gain[0]       ||
      state.gain[1]          != lastState1.gain[1]       ||
      state.gaingang         != lastState1.gaingang) {
      send(rs232Skt, "sg 1 "+ state.gain[0], 0);
      send(rs232Skt, "sg 2 "+ state.gain[1], 0);
    }
    // A change of factoryLut also triggers this, so returning to the user LUT resends the offsets;
    // in the factory modes no offset is sent.
    if (lastState1 == null ||
      state.offset[0]        != lastState1.offset[0]     ||
      state.offset[1]        != lastState1.offset[1]     ||
      state.offsetgang       != lastState1.offsetgang    ||
      state.factoryLut       != lastState1.factoryLut)
      if (state.factoryLut == 0) {
          send(rs232Skt, "sao 1 "+ state.offset[0], 0);
          send(rs232Skt, "sao 2 "+ state.offset[1], 0);
    }
    if (lastState1 == null ||
      state.pretrigger       != lastState1.pretrigger)      send(rs232Skt, "sp "+ Integer.toString(state.pretrigger), 0);  // Pretrigger
    if (lastState1 == null ||
      state.outputLut        != lastState1.outputLut     ||
      state.inputLut         != lastState1.inputLut      ||
      state.factoryLut       != lastState1.factoryLut) {
        // flm is sent with 2000 as the last argument of send, where the other commands here use 0,
        // and it goes before the input and output LUT commands.
        send(rs232Skt, "flm " + state.factoryLut, 2000);
      if (state.factoryLut == 0)
      send(rs232Skt, "eil " + state.inputLut, 0);
    // eol runs whenever this block runs, whatever the factoryLut value; only eil depends on the
    // user LUT.
    send(rs232Skt, "eol " + state.outputLut, 0);
    }

    return super.camUploadState(rs232Skt, state, lastState1);
    }


    @Override
    protected void camDownloadID(CameraState theState) throws SerialControlException {
    // Adds nothing beyond the type cast; identification is read by the superclass.
    DalsaSA4M15State state = (DalsaSA4M15State )theState;
    super.camDownloadID(state);
  }
    @Override
    protected void camDownloadState(CameraState theState) throws SerialControlException {
    DalsaSA4M15State state = (DalsaSA4M15State )theState;
        // The whole gcp reply is read as lines with 2500 as the query's second argument, then
        // parsed before the superclass reads its own fields.
        String[] response = query("gcp", 2500);

    parseGCP(response, state);
    super.camDownloadState(state);
    }


    /**
     * Parses each gcp line by its label, the text before the colon; recognised labels set fields
     * or are skipped, other labels are logged, and any NumberFormatException stops the parse with
     * a SerialControlException.
     */
    private void parseGCP(String[] response, DalsaSA4M15State state) throws SerialControlException {
    // The AOI start and stop may come in either order, so each stays -1 until read and the state
    // is changed only once both are known.
    int aoiStart  = -1;
    int aoiStop   = -1;

    for (int i=0; i<response.length; i++)
        try {
      // Lines are uppercased and passed through StringX.toNoSpace, so labels are matched as
      // run-together capitals such as AREAOFINTERESTSTART; empty lines are skipped without any
      // error being posted.
      String theTxt    = StringX.toNoSpace(response[i].toUpperCase());
      if (!theTxt.equals("")) {
    switch (theTxt.charAt(0)) {
        case 'A':
      if      (theTxt.startsWith("AREAOFINTERESTSTART")) {
        aoiStart = Integer.parseInt(stripThruColon(theTxt));
        if (aoiStart >= 0 && aoiStop >= 0) {
    state.aoiTop    = aoiStart-1;
    // Inverse of the "wse" command: start 1 and stop 2048 give top 0 and height 2048.
    state.aoiHeight = aoiStop-(aoiStart-1);
    }
        continue;
      }
      else if (theTxt.startsWith("AREAOFINTERESTSTOP")) {
        aoiStop = Integer.parseInt(stripThruColon(theTxt));
        if (aoiStart >= 0 && aoiStop >= 0) {
    state.aoiTop    = aoiStart-1;
    state.aoiHeight = aoiStop-(aoiStart-1);
    }
        continue;
      }
      else if (theTxt.startsWith("ANALOGGAIN")) {
                // Tokens are taken from the original line so the values stay split by spaces; each
                // is read as a double and truncated, and at most gain.length values are used.
                StringTokenizer st = new StringTokenizer(stripThruColon(response[i]));
          for (int n=0; n<state.gain.length && st.hasMoreTokens(); n++)
        state.gain[n]   = (int)Double.valueOf(st.nextToken()).doubleValue();
          // The gang is rebuilt with the false flag, as when a tap is edited in the panel.
          state.gaingang  = IntX.setGangValuesAsMin(state.gaingang, state.gain, 0, 15, false);
          continue;
      }
      else if (theTxt.startsWith("ANALOGOFFSET")) {
                StringTokenizer st = new StringTokenizer(stripThruColon(response[i]));
          for (int n=0; n<state.offset.length && st.hasMoreTokens(); n++)
        state.offset[n] = Integer.parseInt(st.nextToken());
          state.offsetgang  = IntX.setGangValuesAsMin(state.offsetgang, state.offset, 0, 1023, false);
          continue;
      }
      break;
        case 'B':
      if      (theTxt.startsWith("BINNING")) {
        String binning  = stripThruColon(theTxt);
        int i2 = binning.indexOf('X');
        if (i2 >= 0)
    state.binning = (Integer.parseInt(binning.substring(0, i2)) << 8) | (Integer.parseInt(binning.substring(i2+1)) << 0);
        continue;
                }
      else if (theTxt.startsWith("BACKGROUNDSUBTRACT")) {
        continue;
      }
         break;
        case 'C':
      if (theTxt.startsWith("CAMERAMODELNO") || theTxt.startsWith("CAMERASERIALNO") || theTxt.startsWith("CAMERAFIRMWARE")) {
        continue;
      }
      else if (theTxt.startsWith("CAMERANETWORKID")) {
        // The network id keeps its original case and spacing, apart from trimming.
        state.networkid = stripThruColon(response[i]).trim();
        continue;
      }
      else if (theTxt.startsWith("CURRENTINPUTLUTBANK") || theTxt.startsWith("CURRENTOUTPUTLUTBANK")) {
        continue;
      }
      break;
        case 'D':
          if      (theTxt.startsWith("DATAMODE")) {
        // Only the first word after the colon counts; 0 maps to 10 bits and 1 to 8 bits, and any
        // other number leaves datamode unchanged.
        switch (Integer.parseInt(stripAfterSpace(stripThruColon(response[i]).trim()))) {
          case 0: state.datamode  = 10; break;
          case 1: state.datamode  = 8; break;
        }
        continue;
            }
          else if (theTxt.startsWith("DSPDESIGNREV") || theTxt.startsWith("DUMPACTIVE")) {
            continue;
          }
         break;
        case 'E':
      if (theTxt.startsWith("EXPOSURETIME")) {
            StringTokenizer st = new StringTokenizer(stripThruColon(response[i]));
        if (st.hasMoreTokens()) {
          String val = st.nextToken();
        // An EXTERNAL exposure leaves the previous value; otherwise the camera value is divided by
        // 1000 into state units.
        if (val.equalsIgnoreCase("EXTERNAL"));
        else state.exposure   = Double.valueOf(val)/1000.0;
    }
        continue;
      }
      else if (theTxt.startsWith("EXPOSUREMODE")) {
        // The camera modes 2, 3, 4 and 6 map back to the codes used by the list; any other number
        // leaves exposuremode unchanged.
        switch (Integer.parseInt(stripThruColon(theTxt))) {
          case 2: state.exposuremode  = IntX.CC(112, 112); break;
          case 3: state.exposuremode  = IntX.CC(120, 109); break;
          case 4: state.exposuremode  = IntX.CC(120, 115); break;
          case 6: state.exposuremode  = IntX.CC(120, 112);  break;
        }
        continue;
      }
      break;
        case 'F':
      if (theTxt.startsWith("FRAMERATE")) {
        String fr = stripThruColon(response[i].toUpperCase()).trim();
        // An external rate leaves framerate unchanged; otherwise the first word after the colon is
        // parsed.
        if (fr.indexOf("EXTERNAL") >= 0);
        else state.framerate    = Double.valueOf(stripAfterSpace(fr));
        continue;
      }
      else if (theTxt.startsWith("FACTORYLUTMODE")) {
        String fl = stripThruColon(theTxt);
        // Checks run in order and a later match overwrites an earlier one; text matching none
        // leaves factoryLut unchanged.
        if (fl.indexOf("USER") >= 0)    state.factoryLut  = 0;
        if (fl.indexOf("0DB") >= 0)       state.factoryLut  = 1;
        if (fl.indexOf("6DB") >= 0)        state.factoryLut  = 2;
        if (fl.indexOf("12DB") >= 0)      state.factoryLut  = 3;
        continue;
                }
      else if (theTxt.startsWith("FIRMWAREDESIGNREV")) {
        continue;
      }
         break;
        case 'G':
      if (theTxt.startsWith("GENERALCAMERASETTINGS")) {
        continue;
      }
      break;
        case 'I':
      if (theTxt.startsWith("INPUTLUT")) {
        // Any text other than DISABLED counts as enabled.
        state.inputLut  = (theTxt.indexOf("DISABLED") >= 0) ? 0 : 1;
        continue;
      }
      break;
        case 'L':
      if (theTxt.startsWith("LUTSETTINGS")) {
        continue;
      }
      break;
        case 'N':
      if (theTxt.startsWith("NETWORKMESSAGEMODE") || theTxt.startsWith("NUMBEROFLVALS")) {
        continue;
      }
      break;
        case 'O':
      if (theTxt.startsWith("OUTPUTLUT")) {
        state.outputLut     = (theTxt.indexOf("DISABLED") >= 0) ? 0 : 1;
        continue;
                }
      else if (theTxt.startsWith("OTHERCAMERASETTINGS")) {
        continue;
      }
      break;
        case 'P':
      if (theTxt.startsWith("PRETRIGGER")) {
        state.pretrigger  = Integer.parseInt(stripThruColon(theTxt));
        continue;
      }
      break;
        case 'S':
      if (theTxt.startsWith("SYSTEMGAIN") || theTxt.startsWith("SETTINGSFORANALOGGAINANDOFFSET") || theTxt.startsWith("SENSORSERIALNO")) {
        continue;
      }
      break;
        case 'V':
          if (theTxt.startsWith("VIDEOMODE")) {
        // The mode text is split at its first comma into at most two parts, each handled alone.
        String[] tests    = {stripThruColon(theTxt), ""};
        int         comma = tests[0].indexOf(",");
        if (comma >= 0) {
          tests[1]  = tests[0].substring(comma+1);
          tests[0]  = tests[0].substring(0, comma);
        }
        for (int j=0;j<tests.length && j<2;j++) {
      // NORMAL clears both fields; then the side is taken from LEFT, RIGHT or BOTH, later checks
      // winning, and FLIP or TEST decides which field gets it, so a part such as "FLIPBOTH" sets
      // imageflip to 3.
      if (tests[j].indexOf("NORMAL") >= 0) state.testpattern = state.imageflip  = 0;
      int t = 0;
      if (tests[j].indexOf("LEFT") >= 0)   t = 1;
      if (tests[j].indexOf("RIGHT") >= 0)  t = 2;
      if (tests[j].indexOf("BOTH") >= 0)   t = 3;
      if (tests[j].indexOf("FLIP") >= 0)   state.imageflip  = t;
      if (tests[j].indexOf("TEST") >= 0)   state.testpattern  = t;
    }
        continue;
      }
      break;
        default:
            break;
    }
    // lines not recognised above are reported without aborting the download
    MuiSystem.theErrorLog.post(this, new SerialControlException(-13, errorMessage(SerialControlException.mesgUnknown, response[i])));
      }
    }
    catch (NumberFormatException e) {
        // A number that does not parse ends the whole download, where an unknown label only posts
        // an error and goes on.
        throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, response[i])); }
    }


  @Override
  public void muiAction(Object source, Object message, Object target) {
    if (source == card) setMuiDisable(state);
    else {
    if (source instanceof MuiInput)
    getMuiInput(source);
    super.muiAction1(source, message);
    }
  }
}
