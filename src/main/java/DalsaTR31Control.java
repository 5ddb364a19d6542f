/*
 * A serial-control panel for one camera model with three colour channels: it builds the settings
 * widgets, arranges them into tabbed cards, and keeps a DalsaTR31State in step with both the
 * widgets and the camera. getMuiInput copies widget values into the state and setMuiInput copies
 * them back out. setStateConstraints resolves clashes between sync mode and binning, and
 * setMuiDisable enables widgets from the channel status and the current state. camUploadState
 * sends ASCII commands only for fields that differ from the previous state. camDownloadState and
 * camDownloadID send queries and parse the text replies back into the same state object.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.io.OutputStream;

class DalsaTR31Control extends DalsaClass1Control {
  /**
   * Tabbed container for all panels; showAndTell reads its current card name and
   * harvestCameraSettings walks its components by index.
   */
  MuiCard card;
  MuiTextInput txt_videoCorrection;
  MuiListInput lst_testPattern, lst_syncMode, lst_pretrigger, lst_binning;
  MuiNumInput ni_syncFreq, ni_syncDutyCycle;
  /**
   * Index 0, 1 and 2 hold the Red, Green and Blue channels, as labelled in the constructor loop;
   * the other three-element arrays follow the same order.
   */
  MuiNumInput ni_gain[] = new MuiNumInput[3];
  /**
   * The statistics widgets are built with no constraint and no increment object, unlike the
   * editable fields, and camDownloadID refreshes their values from the camera.
   */
  MuiNumInput ni_statmin[] = new MuiNumInput[3];
  MuiNumInput ni_statmax[] = new MuiNumInput[3];
  MuiNumInput ni_statave[] = new MuiNumInput[3];
  MuiNumInput ni_statrms[] = new MuiNumInput[3];
  MuiNumInput ni_calTarget[] = new MuiNumInput[3];
  MuiNumInput ni_calSampleSize, ni_iris;
  MuiOnInput on_doiris;

  /**
   * Builds every widget bound to a field of parms, lays them out in seven cards, and opens the
   * serial channel unless flags contains NOSHOWANDTELL.
   */
  public DalsaTR31Control(MuiInputee parent, DalsaTR31State parms, SerialControlParms sc, String title, String mesg, int flags) {
    super(parent, parms, sc, title, mesg);
    // The serial parameters passed in are overwritten with this camera's fixed settings (38400
    // baud, 8 data bits, no flow value) before the port panel shows them, so any caller-supplied
    // values are discarded.
    sc.baud = 38400;
    sc.bits = 8;
    sc.parity = 110;
    sc.stopbits = 10;
    sc.flow = 0;
    pck_rs232parm.setParms(sc);

    MoiFrases fr = new MoiFrases(this.getClass());
    String idTip = "Identification, as reported by the camera." ;
    String statusTip = "Status, as reported by the camera." ;
    String manualTip = "See the Dalsa camera's manual for more information." ;
    String modeTip = "Adjustment of the camera's operating mode." ;

    txt_videoCorrection = new MuiTextInput(this, fr, "Video Correction", new RefStringVar(parms.videoCorrection), MuiStyle.intWidth, false, 11);
    txt_videoCorrection.setTip(fr, statusTip + "  " + manualTip);

    // The item values 0 to 5 are sent to the camera unchanged in the "tsp" command, so they must
    // match the camera's pattern numbering.
    lst_testPattern = new MuiListInput(this, new RefIntVar(parms.testPattern), fr, "Test Pattern", MuiStyle.intWidth, true, 0);
    lst_testPattern.addItem(fr, "None", 0);
    lst_testPattern.addItem(fr, "Mono Ramp", 1);
    lst_testPattern.addItem(fr, "Mono Pyramid", 2);
    lst_testPattern.addItem(fr, "Mono Sawtooth", 3);
    lst_testPattern.addItem(fr, "Color Bars", 4);
    lst_testPattern.addItem(fr, "Color Ramps", 5);
    lst_testPattern.fixVar();
    lst_testPattern.setTip(fr, modeTip + "  " + manualTip);

    // Each sync-mode item value is a two-character code; camUploadState maps these codes to camera
    // numbers 1 to 6, and parseGCP maps them back.
    lst_syncMode = new MuiListInput(this, new RefIntVar(parms.syncMode), fr, "Sync Mode", MuiStyle.intWidth, true, 0);
     lst_syncMode.addItem(fr, "Int. w. Exp.", IntX.CC('i', 'x'));
     lst_syncMode.addItem(fr, "Int. w/o Exp.", IntX.CC('i', '0'));
     lst_syncMode.addItem(fr, "Ext. w. Level", IntX.CC('x', 'l'));
     lst_syncMode.addItem(fr, "Ext. w. Edge", IntX.CC('x', 'e'));
     lst_syncMode.addItem(fr, "Ext. w/o Exp", IntX.CC('x', '0'));
     lst_syncMode.addItem(fr, "Free Run", IntX.CC('f', 'r')) ;
     lst_syncMode.fixVar();
     lst_syncMode.setTip(fr, modeTip + "  " + manualTip);

     // Frequency is limited to 300 through 10000 by its constraint; it is only editable in the
     // 'f','r' mode, as setMuiDisable shows.
     ni_syncFreq = new MuiNumInput(this, fr, "Sync Freq.", null, new RefDblVar(parms.syncFreq),
             new MoiConstraintDblFreq(300, 1.0e+4),
             new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786435, 262144, 262144), new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
     ni_syncFreq.setTip(fr, modeTip + "  " + manualTip);

     ni_syncDutyCycle = new MuiNumInput(this, fr, "Sync Duty Cycle", null, new RefDblVar(parms.syncDutyCycle),
             new MoiConstraintDbl(0, 100),
             new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
     ni_syncDutyCycle.setUnits(fr, "%");
     ni_syncDutyCycle.setTip(fr, modeTip + "  " + manualTip);

     // Only 0 and 9 are offered, and the chosen number is sent as is in the "sp" command.
     lst_pretrigger = new MuiListInput(this, new RefIntVar(parms.pretrigger), fr, "PreTrigger", MuiStyle.intWidth, true, 0);
     lst_pretrigger.addItem(fr, "0 pixels", 0);
     lst_pretrigger.addItem(fr, "9 pixels", 9);
     lst_pretrigger.fixVar();
     lst_pretrigger.setTip(fr, modeTip + "  " + manualTip);

     // Binning is stored as 1 or 2 here, but the camera uses 0 or 1; camUploadState subtracts one
     // and parseGCP adds one back.
     lst_binning = new MuiListInput(this, new RefIntVar(parms.binning), fr, "Binning", MuiStyle.intWidth, true, 0);
     lst_binning.addItem(fr, "×1", 1);
     lst_binning.addItem(fr, "×2", 2);
     lst_binning.fixVar();
     lst_binning.setTip(fr, modeTip + "  " + manualTip);

     // One pass per channel creates its gain, four statistics widgets and calibration target,
     // prefixing each label with the channel name.
     for (int ii = 0; ii < 3; ii++) {
        String chan = ii == 0 ? "Red " : ii == 1 ? "Green " : "Blue ";
        // Gain is bounded to 0 through 15.98 and is sent to the camera as three values in one "sg"
        // command.
        ni_gain[ii] = new MuiNumInput(this, fr, chan + "Gain", null, new RefDblVar(parms.gain[ii]),
                    new MoiConstraintDbl(0, 15.98), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
        ni_gain[ii].setTip(fr, modeTip + "  " + manualTip);

        ni_statmin[ii] = new MuiNumInput(this, fr, chan + "Minimum", null, new RefIntVar(parms.statmin[ii]),
             null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);
        ni_statmin[ii].setTip(fr, statusTip + "  " + manualTip);
        ni_statmax[ii] = new MuiNumInput(this, fr, chan + "Maximum", null, new RefIntVar(parms.statmax[ii]),
              null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);
        ni_statmax[ii].setTip(fr, statusTip + "  " + manualTip);

        ni_statave[ii] = new MuiNumInput(this, fr, chan + "Average", null, new RefDblVar(parms.statave[ii]),
            null, new MoiStrDbl(102, 3, MuiStyle.intWidth), null, MuiStyle.intWidth, false, 3);
        ni_statave[ii].setTip(fr, statusTip + "  " + manualTip);
        ni_statrms[ii] = new MuiNumInput(this, fr, chan + "R.M.S.", null, new RefDblVar(parms.statrms[ii]),
            null, new MoiStrDbl(102, 3, MuiStyle.intWidth), null, MuiStyle.intWidth, false, 3);
        ni_statrms[ii].setTip(fr, statusTip + "  " + manualTip);

        // Calibration targets are percentages from 0 to 100, sent together in the "csb" command.
        ni_calTarget[ii] = new MuiNumInput(this, fr, chan + "Calib. Target", null, new RefIntVar(parms.calTarget[ii]),
              new MoiConstraintLong(0, 100), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
                ni_calTarget[ii].setUnits(fr, "%");
        ni_calTarget[ii].setTip(fr, modeTip + "  " + manualTip);
     }

     // The sample size is bounded to 1 through 10000 and is sent with "css" whenever it or any
     // calibration target changes.
     ni_calSampleSize = new MuiNumInput(this, fr, "Calib. Sample Size", null, new RefIntVar(parms.calSampleSize),
           new MoiConstraintLong(1, 10000), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
     ni_calSampleSize.setTip(fr, modeTip + "  " + manualTip);

     // The iris value is only editable, and only uploaded, while the iris-control switch below is
     // on.
     ni_iris = new MuiNumInput(this, fr, "Iris", null, new RefIntVar(parms.iris),
           new MoiConstraintLong(0, 100), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
     ni_iris.setUnits(fr, "%");
     ni_iris.setTip(fr, modeTip + "  " + manualTip);

     on_doiris = new MuiOnInput(this, new RefIntVar(parms.doiris), -1, 1, fr,
        "Iris Control", true, true, 48);
     on_doiris.setTip(fr, modeTip + "  " + manualTip);

     // CamCommandButton(int id, parent, MoiFrases fr, String title, int width, int align)
     btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, fr, "Clear Calibration", MuiStyle.intWidth, 32832);
     btn_camCommand[1] = new CameraControlPanel.CamCommandButton(1, this, fr, "Black Calibration", MuiStyle.intWidth, 32832);
     btn_camCommand[2] = new CameraControlPanel.CamCommandButton(2, this, fr, "White Calibration", MuiStyle.intWidth, 32832);
     // Button ids 0, 1 and 2 are the which argument later passed to camCommand, selecting clear,
     // black and white calibration.
     btn_camCommand[0].setTip(fr, modeTip + "  " + manualTip);
     btn_camCommand[1].setTip(fr, modeTip + "  " + manualTip);
     btn_camCommand[2].setTip(fr, modeTip + "  " + manualTip);

     // Copies the initial widget values into parms now that every widget exists, so the state
     // matches what the panels show.
     getMuiInput(parms, null);
     // The port panel holds the inherited serial, retry, pause, logging and export controls rather
     // than this class's own widgets.
     MuiPanel pa = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pa, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(pa, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(pa, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
    AwtX.gridBagAdd(pa, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pause);
    AwtX.gridBagAdd(pa, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pa, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

    MuiPanel pc = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_syncMode);
    AwtX.gridBagAdd(pc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_pretrigger);
    AwtX.gridBagAdd(pc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binning);
    AwtX.gridBagAdd(pc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_syncFreq);
    AwtX.gridBagAdd(pc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_syncDutyCycle);

    MuiPanel pd = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pd, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain[0]);
    AwtX.gridBagAdd(pd, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain[1]);
    AwtX.gridBagAdd(pd, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain[2]);

    MuiPanel pe = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pe, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testPattern);
    AwtX.gridBagAdd(pe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_iris);
    AwtX.gridBagAdd(pe, 0, -1, 1, 1, GridBagConstraints.EAST, on_doiris);
    AwtX.gridBagAdd(pe, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camPresets[0], MuiStyle.getScaledVerticalInsets());
    // The save and load buttons come from the superclass and may be null, so they are only added
    // when present.
    if (btn_save != null)
        AwtX.gridBagAdd(pe, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
    if (btn_load != null)
        AwtX.gridBagAdd(pe, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

    MuiPanel pf = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pf, 0, -1, 1, 1, GridBagConstraints.EAST, ni_calSampleSize);
    AwtX.gridBagAdd(pf, 0, -1, 1, 1, GridBagConstraints.EAST, ni_calTarget[0]);
    AwtX.gridBagAdd(pf, 0, -1, 1, 1, GridBagConstraints.EAST, ni_calTarget[1]);
    AwtX.gridBagAdd(pf, 0, -1, 1, 1, GridBagConstraints.EAST, ni_calTarget[2]);
    AwtX.gridBagAdd(pf, 0, -1, 1, 1, GridBagConstraints.EAST, txt_videoCorrection);
    AwtX.gridBagAdd(pf, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(pf, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[1]);
    AwtX.gridBagAdd(pf, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[2]);

    // The statistics card stacks all minimums, then all maximums, averages and RMS values,
    // followed by the inherited temperature and voltage readouts.
    MuiPanel ph = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(ph, 0, -1, 1, 1, GridBagConstraints.EAST, ni_statmin[0]);
    AwtX.gridBagAdd(ph, 0, -1, 1, 1, GridBagConstraints.EAST, ni_statmin[1]);
    AwtX.gridBagAdd(ph, 0, -1, 1, 1, GridBagConstraints.EAST, ni_statmin[2]);
    AwtX.gridBagAdd(ph, 0, -1, 1, 1, GridBagConstraints.EAST, ni_statmax[0]);
    AwtX.gridBagAdd(ph, 0, -1, 1, 1, GridBagConstraints.EAST, ni_statmax[1]);
    AwtX.gridBagAdd(ph, 0, -1, 1, 1, GridBagConstraints.EAST, ni_statmax[2]);
    AwtX.gridBagAdd(ph, 0, -1, 1, 1, GridBagConstraints.EAST, ni_statave[0]);
    AwtX.gridBagAdd(ph, 0, -1, 1, 1, GridBagConstraints.EAST, ni_statave[1]);
    AwtX.gridBagAdd(ph, 0, -1, 1, 1, GridBagConstraints.EAST, ni_statave[2]);
    AwtX.gridBagAdd(ph, 0, -1, 1, 1, GridBagConstraints.EAST, ni_statrms[0]);
    AwtX.gridBagAdd(ph, 0, -1, 1, 1, GridBagConstraints.EAST, ni_statrms[1]);
    AwtX.gridBagAdd(ph, 0, -1, 1, 1, GridBagConstraints.EAST, ni_statrms[2]);
    AwtX.gridBagAdd(ph, 0, -1, 1, 1, GridBagConstraints.EAST, txt_temp);
    AwtX.gridBagAdd(ph, 0, -1, 1, 1, GridBagConstraints.EAST, txt_v15r0);
    AwtX.gridBagAdd(ph, 0, -1, 1, 1, GridBagConstraints.EAST, txt_v12r0);
    AwtX.gridBagAdd(ph, 0, -1, 1, 1, GridBagConstraints.EAST, txt_v5r0);
    AwtX.gridBagAdd(ph, 0, -1, 1, 1, GridBagConstraints.EAST, txt_v_5r0);

    MuiPanel pi = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pi, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID, MuiStyle.getScaledVerticalInsets(75));

    MuiPanel pj = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pj, 0, -1, 1, 1, GridBagConstraints.EAST, txt_model);
        AwtX.gridBagAdd(pj, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);
        AwtX.gridBagAdd(pj, 0, -1, 1, 1, GridBagConstraints.EAST, txt_firmware);
        AwtX.gridBagAdd(pj, 0, -1, 1, 1, GridBagConstraints.EAST, txt_FPGA);

    // Cards are added with Port first; harvestCameraSettings starts its index at 1, so the first
    // component added is never snapped.
    card = new MuiCard(589824);
    card.addCard(fr, "Port", "CamPort", pa, "Communication");
    card.addCard(fr, "Gain", "CamGain", pd, "Gain");
    card.addCard(fr, "Timing", "CamTiming", pc, "Timing");
    card.addCard(fr, "Calib.", "CamCalib", pf, "Calibration");
    card.addCard(fr, "Misc", "CamMisc", pe, "Miscellaneous");
    // The statistics panel is placed inside a scroll panel, with the update-ID button panel held
    // alongside it in the border panel.
    card.addCard(fr, "Stats", "CamStats", new MuiBorderPanel(null, null, new MuiScrollPanel(ph, 0, 3), null, pi), "Statistics");
    card.addCard(fr, "Info", "CamInfo", pj, "Information");

    swingSetLayout(new BorderLayout());
    swingAdd("Center", card);
    swingAdd("South", new MuiBox1(pan_status, 3407872));
    // Callers can pass NOSHOWANDTELL to build the panel without enabling widgets or opening the
    // serial port yet.
    if ((flags & NOSHOWANDTELL) == 0)
        showAndTell();
  }

  /**
   * Refreshes widget enablement, opens the serial channel, then moves off the Port card once the
   * channel is usable, so the user lands on the Gain settings.
   */
  public void showAndTell() {
      setMuiDisable(state);
      rs232open(true);

      try {
          // If the card name lookup throws IllegalArgumentException, the current card is simply
          // left as it is.
          if (isChannelOpenOrOffline()  && card.getCurrentCardName().equals("Port"))
              card.setCard("Gain");
      } catch (IllegalArgumentException ie) {}
  }

  /**
   * Collects settings from each card component in turn through snapSettings, accumulating into rs,
   * and stops when getCardComponent throws IllegalArgumentException.
   */
  @Override
  protected void harvestCameraSettings(RefString rs, Object[] params) {
      try {
          // runs until the card index goes out of range
          int go = 1;
          while (true)
              snapSettings(rs, params, card.getCardComponent(go++));
      } catch (IllegalArgumentException ie) {}
  }

  /**
   * Enables widgets only while the channel is open or offline, then lets the superclass handle its
   * own widgets with the same state.
   */
  @Override
  protected void setMuiDisable(CameraState vars) {
      DalsaTR31State mydata = (DalsaTR31State) vars;
      boolean cc = isChannelOpenOrOffline();
      boolean cco = isChannelOpen();

      // The video-correction text is always set inactive, since it only displays the value
      // reported by the camera.
      txt_videoCorrection.setActive(false, cc ? 3 : 0);
      lst_testPattern.setActive(cc, 0);
      lst_syncMode.setActive(cc, 0);
      lst_pretrigger.setActive(cc, 0);
      lst_binning.setActive(cc, 0);
      // Frequency and duty cycle only apply in the 'f','r' sync mode, so both are greyed out in
      // every other mode.
      ni_syncFreq.setActive(cc && mydata.syncMode == IntX.CC('f', 'r'), 0);
      ni_syncDutyCycle.setActive(cc && mydata.syncMode == IntX.CC('f', 'r'), 0);
      for (int ii = 0; ii < 3; ii++) {
          ni_gain[ii].setActive(cc, 0);
          ni_statmin[ii].setActive(cc, 0);
          ni_statmax[ii].setActive(cc, 0);
          ni_statave[ii].setActive(cc, 0);
          ni_statrms[ii].setActive(cc, 0);
          ni_calTarget[ii].setActive(cc, 0);
      }
      ni_calSampleSize.setActive(cc, 0);
      // Iris position is editable only when the iris-control switch is on; the switch itself stays
      // enabled whenever the channel is usable.
      ni_iris.setActive(cc && mydata.doiris != 0, 0);
      on_doiris.setActive(cc, 0);
      btn_camCommand[0].setActive(cc, 0);
      btn_camCommand[1].setActive(cc, 0);
      btn_camCommand[2].setActive(cc, 0);

      super.setMuiDisable(mydata);
  }

  /**
   * Reads every widget's bound variable back into the state, then calls the superclass for its own
   * fields.
   */
  @Override
  protected void getMuiInput(CameraState vars, Object source) {
      DalsaTR31State mydata = (DalsaTR31State) vars;
      // The guard skips the copy while the widgets are still null, which is the case if this runs
      // before the constructor has created them.
      if (lst_testPattern != null) {
          mydata.testPattern   = lst_testPattern.getTheVar().get();
          mydata.syncMode      = lst_syncMode.getTheVar().get();
          mydata.pretrigger    = lst_pretrigger.getTheVar().get();
          mydata.binning       = lst_binning.getTheVar().get();
          mydata.doiris        = on_doiris.getTheVar().get();

          mydata.syncFreq      = (((RefDbl) ni_syncFreq.getTheVar()).get());
          mydata.syncDutyCycle = (((RefDbl) ni_syncDutyCycle.getTheVar()).get());
          mydata.calSampleSize = ((RefInt) ni_calSampleSize.getTheVar()).get();
          mydata.iris          = ((RefInt) ni_iris.getTheVar()).get();
          for (int ii = 0; ii < 3; ii++) {
              mydata.gain[ii]      = ((RefDbl) ni_gain[ii].getTheVar()).get();
              mydata.statmin[ii]   = ((RefInt) ni_statmin[ii].getTheVar()).get();
              mydata.statmax[ii]   = ((RefInt) ni_statmax[ii].getTheVar()).get();
              mydata.statave[ii]   = ((RefDbl) ni_statave[ii].getTheVar()).get();
              mydata.statrms[ii]   = ((RefDbl) ni_statrms[ii].getTheVar()).get();
              mydata.calTarget[ii] = ((RefInt) ni_calTarget[ii].getTheVar()).get();
          }
      }
      super.getMuiInput(mydata, source);
  }

  /**
   * Pushes each state field into its widget, the reverse of getMuiInput, so the display follows
   * values downloaded from the camera.
   */
  @Override
  protected void setMuiInput(CameraState vars) {
      DalsaTR31State mydata = (DalsaTR31State) vars;
      txt_videoCorrection.updateVar(mydata.videoCorrection);
      lst_testPattern.updateVar(mydata.testPattern);
      lst_syncMode.updateVar(mydata.syncMode);
      lst_pretrigger.updateVar(mydata.pretrigger);
      lst_binning.updateVar(mydata.binning);
      ni_syncFreq.updateVar(mydata.syncFreq);
      ni_syncDutyCycle.updateVar(mydata.syncDutyCycle);
      ni_calSampleSize.updateVar(mydata.calSampleSize);
      ni_iris.updateVar(mydata.iris);
      on_doiris.updateVar(mydata.doiris);
      for (int ii = 0; ii < 3; ii++) {
          ni_gain[ii].updateVar(mydata.gain[ii]);
          ni_statmin[ii].updateVar(mydata.statmin[ii]);
          ni_statmax[ii].updateVar(mydata.statmax[ii]);
          ni_statave[ii].updateVar(mydata.statave[ii]);
          ni_statrms[ii].updateVar(mydata.statrms[ii]);
          ni_calTarget[ii].updateVar(mydata.calTarget[ii]);
      }
      super.setMuiInput(mydata);
  }

  /**
   * The 'i','x', 'x','l' and 'x','e' sync modes cannot be combined with binning ×2; the field the
   * user just changed wins, and the other one is adjusted to fit.
   */
  @Override
  protected void setStateConstraints(Object source, CameraState vars) {
      DalsaTR31State mydata = (DalsaTR31State) vars;
      if ( (mydata.syncMode == IntX.CC('i', 'x') ||
          mydata.syncMode == IntX.CC('x', 'l') ||
          mydata.syncMode == IntX.CC('x', 'e'))
          && mydata.binning != 1) {
              // Example: with mode 'x','e' the user picks binning 2, so the mode becomes 'x','0';
              // if the user instead picks 'x','e' while binning is 2, the source is the sync list
              // and binning is reset to 1.
              if (source == lst_binning) {
                  if (mydata.syncMode == IntX.CC('i', 'x'))
                      mydata.syncMode = IntX.CC('i', '0');
                  if (mydata.syncMode == IntX.CC('x', 'l') ||
                      mydata.syncMode == IntX.CC('x', 'e'))
                      mydata.syncMode = IntX.CC('x', '0');
              }
              else
                  mydata.binning = 1;
      }
      // Superclass constraints run after this adjustment, so they see the corrected sync mode and
      // binning.
      super.setStateConstraints(source, mydata);
  }

  /**
   * Sends one command per changed setting, comparing each field with oldvars; a null oldvars sends
   * every command, and the order of the blocks is the order commands reach the camera.
   */
  @Override
  protected int camUploadState(OutputStream os, CameraState vars, CameraState oldvars)
    throws SerialControlException {
          DalsaTR31State mydata = (DalsaTR31State) vars;
          DalsaTR31State oldmydata = (DalsaTR31State) oldvars;

          if (oldvars == null || mydata.testPattern != oldmydata.testPattern) {
              // A test pattern of 0 sends "th"; any other value sends "tsp" with the number and
              // then "ts", for example "tsp 4" followed by "ts".
              if (mydata.testPattern == 0)
                  send(os, "th", 0);
              else {
                send(os, "tsp " + mydata.testPattern, 0);
                send(os, "ts", 0);
              }
          }

          if (oldvars == null || mydata.syncMode != oldmydata.syncMode) {
              // The code stays 0 if the mode matches none of the six codes, and "ssm 0" is then
              // sent.
              int code = 0;
              if (mydata.syncMode == IntX.CC('i', 'x'))
                   code = 1;
              if (mydata.syncMode == IntX.CC('i', '0'))
                   code = 2;
              if (mydata.syncMode == IntX.CC('x','l'))
                   code = 3;
              if (mydata.syncMode == IntX.CC('x','e'))
                   code = 4;
              if (mydata.syncMode == IntX.CC('x','0'))
                   code = 5;
              if (mydata.syncMode == IntX.CC('f', 'r'))
                   code = 6;
              send(os, "ssm " + code, 0);
          }

          // The double comparison means any stored difference, however small, triggers a resend;
          // MuiPeer.doubleToFF formats the value with 6 as its second argument.
          if (oldvars == null || mydata.syncFreq != oldmydata.syncFreq) {
                send(os, "ssf " + MuiPeer.doubleToFF(mydata.syncFreq, 6), 0);
          }

          if (oldvars == null || mydata.syncDutyCycle != oldmydata.syncDutyCycle) {
                send(os, "ssd " + MuiPeer.doubleToFF(mydata.syncDutyCycle, 4), 0);
          }

          if (oldvars == null || mydata.pretrigger != oldmydata.pretrigger) {
                send(os, "sp " + mydata.pretrigger, 0);
          }

          // A change to any one channel resends all three gains in a single comma-separated "sg"
          // command.
          if (oldvars == null || mydata.gain[0] != oldmydata.gain[0]
              || mydata.gain[1] != oldmydata.gain[1] || mydata.gain[2] != oldmydata.gain[2]) {
                send(os, "sg " + MuiPeer.doubleToFF(mydata.gain[0], 4)
                    + ", " + MuiPeer.doubleToFF(mydata.gain[1], 4)
                    + ", " + MuiPeer.doubleToFF(mydata.gain[2], 4), 0);
          }

          // Example: binning 2 sends "shb 1" and binning 1 sends "shb 0".
          if (oldvars == null || mydata.binning != oldmydata.binning)
                send(os, "shb " + Integer.toString(mydata.binning - 1), 0);

          // The iris position is sent only while iris control is on; switching control off sends
          // nothing.
          if ((oldvars == null || mydata.iris != oldmydata.iris || mydata.doiris != oldmydata.doiris)
            && mydata.doiris != 0) {
              // An iris failure is posted to the error log instead of thrown, so the calibration
              // commands and the superclass upload still run.
              try {
                    send(os, "sa " + Integer.toString(mydata.iris), 3000);
              } catch (SerialControlException le) {
                    MuiSystem.theErrorLog.post(this, le);
              }
          }

          // Sample size and the three targets are sent as a pair of commands whenever any one of
          // the four changes.
          if (oldvars == null || mydata.calSampleSize != oldmydata.calSampleSize
             || mydata.calTarget[0] != oldmydata.calTarget[0]
             || mydata.calTarget[1] != oldmydata.calTarget[1]
             || mydata.calTarget[2] != oldmydata.calTarget[2]) {
                 send(os, "css " + Integer.toString(mydata.calSampleSize), 0);
                 send(os, "csb " + Integer.toString(mydata.calTarget[0])
                   + ", " + Integer.toString(mydata.calTarget[1])
                   + ", " + Integer.toString(mydata.calTarget[2]), 0);
          }

    // The superclass uploads its own fields afterwards, and its return value is passed through
    // unchanged.
    return super.camUploadState(os, mydata, oldmydata);
  }

  /**
   * Sends the calibration command for button which (0 clear, 1 black, 2 white); any other value
   * sends nothing.
   */
  @Override
  protected int camCommand(OutputStream os, CameraState vars, int which) throws SerialControlException {
      DalsaTR31State mydata = (DalsaTR31State) vars;
      if (which == 0) send(os, "cc 0", 0);  // clear cal
      if (which == 1) send(os, "cc 1", 5000); // black cal
      // White calibration sends "cc 2" in the 'i','0', 'x','0' and 'f','r' modes and "cc 3" in the
      // other three modes.
      if (which == 2) {
          // white cal
          if (mydata.syncMode == IntX.CC('i', '0') ||
            mydata.syncMode == IntX.CC('x', '0') ||
            mydata.syncMode == IntX.CC('f', 'r'))
              send(os, "cc 2", 5000);
          else
              send(os, "cc 3", 5000);
      }
      // The same value, 100, is returned whatever command was sent.
      return 100;
  }

  /**
   * Refreshes the per-channel video statistics and noise, then lets the superclass download the
   * identification fields.
   */
  @Override
  protected void camDownloadID(CameraState state) throws SerialControlException {
      DalsaTR31State vars = (DalsaTR31State) state;
      // Statistics are zeroed first, so any channel whose query fails shows 0 rather than a stale
      // earlier reading.
      for (int ii = 0; ii < 3; ii++) {
          vars.statrms[ii] = 0;
          vars.statmin[ii] = 0;
          vars.statmax[ii] = 0;
          vars.statave[ii] = 0;
      }
      // A SerialControlException stops the remaining queries but is swallowed, so the superclass
      // identification download still runs.
      try {
          for (int ii = 0; ii < 3; ii++) {
              // Channels are numbered from 1 in the query, so ii = 0 sends "gls 1,1" and "gln
              // 1,1".
              parseVV(query("gls " + (ii + 1) + ",1", 0), vars, ii);
              parseGLN(query("gln " + (ii + 1) + ",1", 0), vars, ii);
          }
        } catch (SerialControlException ue) {}
    // Runs whether or not the statistics queries succeeded.
    super.camDownloadID(vars);
  }

  /**
   * Queries the camera parameters with "gcp" and parses the reply into vars, then downloads the
   * superclass fields.
   */
  @Override
    protected void camDownloadState(CameraState state) throws SerialControlException {
      DalsaTR31State vars = (DalsaTR31State) state;
      // Cleared first so that a reply without a video-correction line leaves the field empty
      // rather than keeping the old text.
      vars.videoCorrection = "";
      // Unlike camDownloadID, a failure here propagates to the caller and the superclass download
      // is skipped.
      parseGCP(query("gcp", 2000), vars);
      super.camDownloadState(vars);
  }

  // Get Last Noise
  private void parseGLN(String[] response, DalsaTR31State vars, int ii)
    throws SerialControlException {
      // Each reply line is uppercased and stripped of spaces before matching; only a line starting
      // RMSNOISE is used, and all others are ignored.
      for (int jj = 0; jj < response.length; jj++) {
          try {
              String buf = StringX.toNoSpace(response[jj].toUpperCase());
              // Example: "RMS Noise: 1.25" becomes "RMSNOISE:1.25", and the part that
              // stripThruColon leaves is parsed as the double stored for channel ii.
              if (buf.startsWith("RMSNOISE")) vars.statrms[ii] = Double.valueOf(stripThruColon(buf));
          } catch (NumberFormatException ie) {
              // A number that does not parse aborts the whole reply with code -15, quoting the
              // original unnormalised line.
              throw new SerialControlException(-15,
              errorMessage(SerialControlException.mesgBadResponse, response[jj]));
          }
      }
  }

  // Get Video Values
  private void parseVV(String[] response, DalsaTR31State vars, int ii)
    throws SerialControlException {
      // Same normalisation as parseGLN; lines starting MINIMUM, MAXIMUM or AVERAGE fill the
      // statistics of channel ii, and other lines are ignored.
      for (int jj = 0; jj < response.length; jj++) {
          try {
              String buf = StringX.toNoSpace(response[jj].toUpperCase());
              // Minimum and maximum must parse as integers, so a reply such as "Minimum: 12.5"
              // throws rather than being truncated.
              if (buf.startsWith("MINIMUM")) vars.statmin[ii] = Integer.parseInt(stripThruColon(buf));
              if (buf.startsWith("MAXIMUM")) vars.statmax[ii] = Integer.parseInt(stripThruColon(buf));
              if (buf.startsWith("AVERAGE")) vars.statave[ii] = Double.valueOf(stripThruColon(buf));
          } catch (NumberFormatException ie) {
              throw new SerialControlException(-15,
              errorMessage(SerialControlException.mesgBadResponse, response[jj]));
          }
      }
  }

  // Recognized lines continue the loop; anything else is logged as unknown.
  private void parseGCP(String[] response, DalsaTR31State vars)
    throws SerialControlException {
      // Tracks the most recent CHANNEL1 to CHANNEL3 header line, so later MAXIMUMGAIN lines know
      // which gain to fill; 0 means no header has been seen yet.
      int channel = 0;
      for (int ii = 0; ii < response.length; ii++) {
          try {
              String buf = StringX.toNoSpace(response[ii].toUpperCase());
              // Lines that are blank after space removal are skipped before charAt(0) is read.
              if (buf.equals("")) continue;
              // Each case either stores or skips a line it recognises and uses continue, or breaks
              // to fall through to the unknown-line log below.
              switch (buf.charAt(0)) {
                       case 'A':
                               if (buf.startsWith("APERTUREPOSITION")) {
                                 vars.iris = Integer.parseInt(stripThruColon(buf));
                                 continue;
                               }
                               break;
                       case 'B':
                               if (buf.startsWith("BINNING")) {
                                 // Example: "Binning: 1" becomes binning 2, matching the ×2 list
                                 // item.
                                 vars.binning = Integer.parseInt(stripThruColon(buf)) + 1;
                                 continue;
                               }
                               break;
                      case 'C':
                               if (buf.startsWith("CAMERAID")) continue;
                               else if (buf.startsWith("CALIBRATIONSAMPLESIZE")) {
                                    vars.calSampleSize = Integer.parseInt(stripThruColon(buf));
                                    continue;
                               } else if (buf.startsWith("CALIBRATIONBALANCE%CHANNEL1")) {
                                      vars.calTarget[0] = Integer.parseInt(stripThruColon(buf));
                                      continue;
                               } else if (buf.startsWith("CALIBRATIONBALANCE%CHANNEL2")) {
                                      vars.calTarget[1] = Integer.parseInt(stripThruColon(buf));
                                      continue;
                               } else if (buf.startsWith("CALIBRATIONBALANCE%CHANNEL3")) {
                                      vars.calTarget[2] = Integer.parseInt(stripThruColon(buf));
                                      continue;
                               } else if (buf.startsWith("CHANNEL1")) { channel = 1; continue; }
                               else if (buf.startsWith("CHANNEL2")) { channel = 2; continue; }
                               else if (buf.startsWith("CHANNEL3")) { channel = 3; continue; }
                               break;
                      case 'F':
                               if (buf.startsWith("FACTORYCAMERASETTINGS")) continue;
                               break;
                      case 'M':
                               // A MAXIMUMGAIN line seen before any channel header matches no
                               // branch, so it is logged as unknown and no gain is stored.
                               if (buf.startsWith("MAXIMUMGAIN") && channel != 0) {
                                 vars.gain[channel-1] = Double.valueOf(stripThruColon(buf));
                                 continue;
                               } else if (buf.startsWith("MINIMUMGAIN")) continue;
                               else if (buf.startsWith("MODELNUMBER")) continue;
                               break;
                      case 'P':
                               if (buf.startsWith("PRETRIGGER")) {
                                    vars.pretrigger = Integer.parseInt(stripThruColon(buf));
                                    continue;
                               }
                               break;
                      case 'S':
                               if (buf.startsWith("SERIALNUMBER")) continue;
                               else if (buf.startsWith("SENSORSERIALNO")) continue;
                               else if (buf.startsWith("SENSORLENGTH")) continue;
                               else if (buf.startsWith("SYNCDUTYCYCLE")) {
                                 vars.syncDutyCycle = Double.valueOf(stripThruColon(buf));
                                 continue;
                               } else if (buf.startsWith("SYNCFREQUENCY")) {
                                vars.syncFreq = Double.valueOf(stripThruColon(buf));
                                continue;
                               } else if (buf.startsWith("SYNCMODE")) {
                                        // A sync-mode number outside 1 to 6 leaves syncMode
                                        // unchanged, and the line still counts as recognised.
                                        switch (Integer.parseInt(stripThruColon(buf))) {
                                                case 1: vars.syncMode = IntX.CC('i', 'x'); break;
                                                case 2: vars.syncMode = IntX.CC('i', '0'); break;
                                                case 3: vars.syncMode = IntX.CC('x','l'); break;
                                                case 4: vars.syncMode = IntX.CC('x','e'); break;
                                                case 5: vars.syncMode = IntX.CC('x','0'); break;
                                                case 6: vars.syncMode = IntX.CC('f', 'r'); break;
                                        }
                                        continue;
                               }
                               break;
                      case 'V':
                               if (buf.startsWith("VIDEOCORRECTION")) {
                                vars.videoCorrection = stripThruColon(buf);
                                continue;
                               }
                               else if (buf.startsWith("VPRCHANNEL1")) continue;
                               else if (buf.startsWith("VPRCHANNEL2")) continue;
                               else if (buf.startsWith("VPRCHANNEL3")) continue;
                               break;
                      default:
                               break;
              }   // End of switch
              // Only reached through a break, that is, for a line no case recognised; it is logged
              // with code -13 and parsing carries on with the next line.
              MuiSystem.theErrorLog.post(this,
                new SerialControlException(-13,
                errorMessage(SerialControlException.mesgUnknown, response[ii])));
          } catch (NumberFormatException ie) {
              // A bad number stops the parse with code -15; fields already filled from earlier
              // lines keep their new values.
              throw new SerialControlException(-15,
              errorMessage(SerialControlException.mesgBadResponse, response[ii]));
          }
      }  // End of for loop
  }

  /**
   * Any event from a MuiInput first copies widget values into the state, and then muiAction1 in
   * the superclass handles the event.
   */
  @Override
  public void muiAction(Object source, Object object, Object instance) {
    if (source instanceof MuiInput) getMuiInput(source);
    super.muiAction1(source, object);
  }
}
