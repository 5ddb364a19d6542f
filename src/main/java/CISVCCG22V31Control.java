import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * CISVCCG22V31Control -- A CCD camera
 * <p>
 * This class is a RS232 control panel for the
 * CIS VCC-G22V31 CCD camera.
 *
 */
class CISVCCG22V31Control extends CameraControlRS232 {

  MuiCard            card;

  MuiFlip            flp_panexp;

  MuiListInput       lst_data;
  MuiNumInput        ni_gain;

  MuiListInput       lst_scanMode;
  MuiNumInput        ni_exposure;

  MuiListInput       lst_trigMode;
  MuiListInput       lst_trigReset;
  MuiListInput       lst_trigPolarity;

  String             cameraModel;

  /**
   * Constructs a camera RS232 control panel.
   * @param updatee Who gets called when the panel is displayed and used.
   * @param state Initial camera state.
   * @param parms Parameters for a rs232 channel.
   * @param name A unique name of this control panel.
   * @param cameraModel The camera model.
   * @param serialControl The serial channel.
   * @param flags Misc flags.
   */
  public CISVCCG22V31Control(MuiInputee     updatee,
                             CISVCCG22V31State state,
                             SerialControlParms parms,
                             String         name,
                             String         cameraModel,
                             SerialControl  serialControl,
                             int            flags) {
    super(updatee, state, name, parms, 14525, "", serialControl);

    this.cameraModel = cameraModel;

    // set non-standard parameters
    parms.baud = 9600;
    parms.bits = 8;
    parms.parity = 'n';
    parms.stopbits = 10;
    parms.flow = 0;
    // The caller's parms object is changed in place, so it keeps these port settings after the
    // constructor returns.
    pck_rs232parm.setParms(parms);

    MoiFrases mf = new MoiFrases(getClass());

    String tipId = "Identification, as reported by the camera.";
    String tipSta = "Status, as reported by the camera.";
    String tipSee = "See the CIS camera's manual for more information.";
    String tipFnc = "Adjustment of the camera's operating mode.";

    // create gain controls.
    this.lst_data = new MuiListInput(this, new RefIntVar(state.data),
            mf, "Output Data", MuiStyle.intWidth, true, 0);
    this.lst_data.addItem(mf, "8 Bit", 8);
    this.lst_data.addItem(mf, "10 Bit", 10);
    this.lst_data.fixVar();
    this.lst_data.setTip(mf, tipFnc + "  " + tipSee);

    this.ni_exposure = new MuiNumInput(this, mf, "Shutter", null,
            new RefDblVar(state.exposure),
            new MoiConstraintDblTime(0., 1e99),
            new MoiStrDblTime(102,
                3, MuiStyle.intWidth, 7, 2, 2),
            new MoiIncDecDbl(1.), MuiStyle.intWidth,
            -732889088);
    this.ni_exposure.setTip(mf, tipFnc + "  " + tipSee);

    this.ni_gain = new MuiNumInput(this, mf, "Gain", null,
            new RefDblVar(state.gain),
            new MoiConstraintDbl(-1., 12.),
            new MoiStrDbl(102, 2, MuiStyle.intWidth),
            new MoiIncDecDbl(1.), MuiStyle.intWidth,
            -732889088);
    this.ni_gain.setUnits(mf, "dB");
    this.ni_gain.setTip(mf, tipFnc + "  " + tipSee);

    this.lst_trigPolarity = new MuiListInput(this,
            new RefIntVar(state.trigPolarity),
            mf, "Trigger Polarity", MuiStyle.intWidth, true, 0);
    this.lst_trigPolarity.addItem(mf, "Negative", 'n');
    this.lst_trigPolarity.addItem(mf, "Positive", 'p');
    this.lst_trigPolarity.fixVar();
    this.lst_trigPolarity.setTip(mf, tipFnc + "  " + tipSee);

    this.lst_trigReset = new MuiListInput(this,
            new RefIntVar(state.trigReset),
            mf, "Trigger Reset", MuiStyle.intWidth, true, 0);
    this.lst_trigReset.addItem(mf, "V-SYNC Reset", 'v');
    this.lst_trigReset.addItem(mf, "HV-SYNC Reset", 'h');
    this.lst_trigReset.fixVar();
    this.lst_trigReset.setTip(mf, tipFnc + "  " + tipSee);

    this.lst_trigMode = new MuiListInput(this,
            new RefIntVar(state.trigMode),
            mf, "Trigger Mode", MuiStyle.intWidth, true, 0);
    this.lst_trigMode.addItem(mf, "Off", 'n');
    this.lst_trigMode.addItem(mf, "Standard Exp.", 's');
    this.lst_trigMode.addItem(mf, "Pulse Width Exp.", 'p');
    this.lst_trigMode.fixVar();
    this.lst_trigMode.setTip(mf, tipFnc + "  " + tipSee);

    this.lst_scanMode = new MuiListInput(this,
            new RefIntVar(state.scanMode),
            mf, "Scan Mode", MuiStyle.intWidth, true, 0);
    this.lst_scanMode.addItem(mf, "Normal", 494);
    this.lst_scanMode.addItem(mf, "310 Lines", 310);
    this.lst_scanMode.addItem(mf, "222 Lines", 222);
    this.lst_scanMode.addItem(mf, "124 Lines", 124);
    this.lst_scanMode.fixVar();
    this.lst_scanMode.setTip(mf, tipFnc + "  " + tipSee);

    // Must run after every control exists, since it reads each control's variable into the state.
    getMuiInput(state, null);
    setStateConstraints(null, state);
    setMuiConstraints(null, state);

    // layout
    MuiPanel pan_port = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_port, 0, -1, 1, 1,
            GridBagConstraints.EAST, this.pck_rs232parm);
    AwtX.gridBagAdd(pan_port, 0, -1, 1, 1,
            GridBagConstraints.EAST, this.lst_ctrlmode);
    AwtX.gridBagAdd(pan_port, 0, -1, 1, 1,
            GridBagConstraints.EAST, this.lst_logging,
            MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(pan_port, 0, -1, 1, 1,
            GridBagConstraints.EAST, this.btn_exportCommands,
            MuiStyle.getScaledVerticalInsets(25));

    MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1,
            GridBagConstraints.EAST, this.ni_gain);
    AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1, 1., 0.,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            this.ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));

    MuiPanel pan_mode = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1,
            GridBagConstraints.EAST, this.lst_trigMode);
    AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1,
            GridBagConstraints.EAST, this.lst_trigPolarity);
    AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1,
            GridBagConstraints.EAST, this.lst_trigReset);

    MuiPanel pan_exp = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_exp, 0, -1, 2, 1, 1., 0.,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            this.ni_exposure, new Insets(0, 0, 0, 0));
    AwtX.gridBagAdd(pan_exp, 0, -1, 2, 1, 1., 0.,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            this.ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));

    MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_misc, 0, -1, 2, 1,
            GridBagConstraints.EAST, this.lst_data);
    AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1,
            GridBagConstraints.EAST, this.lst_scanMode);

    MuiPanel pan_misc2 = new MuiPanel(new GridBagLayout());
    if (this.btn_load != null) {
      AwtX.gridBagAdd(pan_misc2, 0, -1, 1, 1,
              GridBagConstraints.EAST,
              GridBagConstraints.HORIZONTAL, this.btn_load);
    }
    if (this.btn_save != null) {
      AwtX.gridBagAdd(pan_misc2, 0, -1, 1, 1,
              GridBagConstraints.EAST,
              GridBagConstraints.HORIZONTAL, this.btn_save);
    }


    this.card = new MuiCard(this, 589824);
    this.card.addCard(mf, "Port", "CamPort", pan_port, "Communication");
    this.card.addCard(mf, "Gain", "CamGain", pan_gain, "Gain");
    this.card.addCard(mf, "Mode", "CamMode", pan_mode, "Timing & Mode");
    this.card.addCard(mf, "Output", "CamOutput", pan_misc, "Output");
    this.card.addCard(mf, "Misc", "CamMisc", pan_misc2, "Miscellaneous");

    // Flip false holds an empty panel and true the exposure box.
    this.flp_panexp = new MuiFlip();
    this.flp_panexp.addFlip(false, new MuiPanel());
    MuiBox1 box_exp = new MuiBox1(mf, "Exposure", pan_exp,
            3407872, 0.5);
    this.flp_panexp.addFlip(true, box_exp);

    // do layout --
    swingSetLayout(new BorderLayout());
    swingAdd("North", this.card);
    swingAdd("Center", this.flp_panexp);
    swingAdd("South", new MuiBox1(this.pan_status, 3407872));

    if ((flags & NOSHOWANDTELL) == 0) {
      showAndTell();
    }
  }

  /**
   * Runs at the end of the constructor unless flag 0x2000 is set. It opens the port and, if that
   * succeeds while the Port card is showing, moves to the Gain card and reveals the exposure box.
   */
  public void showAndTell() {
    setMuiDisable(this.state);

    rs232open(true);
    try {
      // IllegalArgumentException from the card lookups is ignored, so the panel stays on whatever
      // card it was on.
      if (isChannelOpenOrOffline() && this.card.getCurrentCardName().equals("Port")) {
        this.card.setCard("Gain");
        this.flp_panexp.setFlip(true);
      }
    } catch (IllegalArgumentException e) {
    }
  }

  /**
   * Get the current camera settings off the controls.
   * @param rs Settings will be appended to this.
   * @param params Passed on to snapSettings.
   */
  @Override
  protected void harvestCameraSettings(RefString rs,
                                       Object[] params) {
    snapSettings(rs, params, this.flp_panexp);
    try {
      // The loop ends only when getCardComponent throws IllegalArgumentException past the last
      // card.
      int card = 1;
      while (true) {
        snapSettings(rs, params, this.card.getCardComponent(card));
        card++;
      }
    } catch (IllegalArgumentException e) {
      // no more cards
    }
  }

  /**
   * Reset the displays.
   * @param state The camera state to use as a basis for resetting.
   */
  @Override
  protected void setMuiDisable(CameraState state) {
    CISVCCG22V31State cstate = (CISVCCG22V31State)state;
    boolean open = isChannelOpenOrOffline();
    isChannelOpen();
    this.lst_trigPolarity.setActive(open, 0);
    this.lst_trigReset.setActive(open, 0);
    this.lst_trigMode.setActive(open, 0);
    this.lst_scanMode.setActive(open, 0);
    this.lst_data.setActive(open, 0);
    this.ni_gain.setActive(open, 0);
    // Exposure is editable only with trigger mode off ('n') or standard ('s'), never in
    // pulse-width mode ('p').
    this.ni_exposure.setActive(open && (
                                cstate.trigMode == 'n' ||
                                cstate.trigMode == 's'),
                               0);
    try {
      // The exposure box is shown on every card except Port.
      this.flp_panexp.setFlip(!this.card.getCurrentCardName().equals("Port"));
    } catch (IllegalArgumentException e) {
    }
    super.setMuiDisable(cstate);
  }

  /**
   * Adjust our range of possible input, based on the present inputs
   * to the controls.
   * @param caller If the current invoker of this action
   *   (that is, what was the last control clicked)
   *   is desired, this is the control and can be used
   *   to optimize the appearance of
   *   this state (such as autoranging).
   * @param state A set of values on which to base the
   *   settings of these controls.
   *   Settings in this may change instead of the previous control.
   *   If this is null, no changes are imposed.
   */
  @Override
  protected void setStateConstraints(Object caller,
                                     CameraState state) {
    super.setStateConstraints(caller, (CISVCCG22V31State)state);
  }

  /**
   * Adjust range and autoranging, based on the present inputs
   * to the controls.
   * @param caller If the current invoker of this action
   *   (that is, what was the last control clicked)
   *   is desired, this is the control and can be used
   *   to optimize the appearance of
   *   this state (such as autoranging).
   * @param state A set of values on which to base the
   *   settings of these controls.
   *   Settings in this may change instead of the previous control.
   *   If this is null, no changes are imposed.
   */
  @Override
  protected void setMuiConstraints(Object caller,
                                   CameraState state) {
    CISVCCG22V31State cstate = (CISVCCG22V31State)state;

    // set the range for the exposure number input
    if ((caller == null) ||
        (caller == this.lst_scanMode)) {
      // Upper bound equals 524.6 * 0.01589, the exposure of shutter register value 0. Lower bound
      // is (524.6 - 523) * 0.01589 = 0.025424 ms, value 523. Both are fixed and do not depend on
      // scan mode.
      double maxexp = 8.335894000000001;
      double minexp = 0.025424000000000363;
      this.ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minexp, maxexp));

      // Clamps the state as well as the control. With caller null from the constructor, a state's
      // default 30 ms exposure becomes 8.3359 ms.
      cstate.exposure = Math.min(maxexp, Math.max(minexp,
                                                    cstate.exposure));
    }

    super.setMuiConstraints(caller, state);
  }

  /**
   * Grab information off the controls.
   * @param dest This state will be filled with the current settings.
   * @param arg Control-specific information.
   */
  @Override
  protected void getMuiInput(CameraState dest,
                             Object      arg) {
    CISVCCG22V31State cstate = (CISVCCG22V31State)dest;
    cstate.exposure = ((RefDbl)this.ni_exposure.getTheVar()).get();
    cstate.gain = ((RefDbl)this.ni_gain.getTheVar()).get();
    cstate.data = this.lst_data.getTheVar().get();
    cstate.trigPolarity = this.lst_trigPolarity.getTheVar().get();
    cstate.trigReset = this.lst_trigReset.getTheVar().get();
    cstate.trigMode = this.lst_trigMode.getTheVar().get();
    cstate.scanMode = this.lst_scanMode.getTheVar().get();
    super.getMuiInput(dest, arg);
  }

  /**
   * Set all the control inputs to the given values.
   * @param values Control settings go in here.
   */
  @Override
  protected void setMuiInput(CameraState values) {
    CISVCCG22V31State cstate = (CISVCCG22V31State)values;
    this.ni_gain.updateVar(cstate.gain);
    this.lst_data.updateVar(cstate.data);
    this.ni_exposure.updateVar(cstate.exposure);
    this.lst_trigPolarity.updateVar(cstate.trigPolarity);
    this.lst_trigReset.updateVar(cstate.trigReset);
    this.lst_trigMode.updateVar(cstate.trigMode);
    this.lst_scanMode.updateVar(cstate.scanMode);
    super.setMuiInput(values);
  }

  /**
   * Reset the camera into a known state.
   */
  @Override
  protected void camReset(boolean hard) throws SerialControlException {
    // Get the camera into a known (default) state
    for (int r = 0;  r < 3;  r++) {
      // The all-zero write is sent three times, 50 ms apart, before any reply is read.
      this.rs232.xmt(StringX.getLowBytes("000000W000000\r"));
      logXmt("\r");
      this.rs232.sleep(50);
    }
    // Waits, then discards every reply, so the next query reads only its own answer.
    this.rs232.sleep(100);
    this.rs232.rcvPollAndQueue();
    this.rs232.rcvQueueRemoveAllElements();
    super.camReset(hard);
  }

  /**
   * Send commands to bring our knowledge of the hardware camera state to
   * the state of the passed CameraState.
   * Hardware is not assumed to be in a default state.
   * @param os The low-level output stream, if we're uploading our state.
   * @param basis The desired camera state.
   * @param old Previous known camera state or null if unknown.
   * @return The result of the superclass upload.
   */
  @Override
  protected int camUploadState(OutputStream os,
                               CameraState basis,
                               CameraState old) throws SerialControlException {
    CISVCCG22V31State next = (CISVCCG22V31State)basis;
    CISVCCG22V31State last = (CISVCCG22V31State)old;

    // configure gain
    if (last == null || next.gain != last.gain) {
      // Gain mode 4 (manual) must be set before register 008, or the camera ignores the raw gain
      // value.
      send(os, "001", 4); // manual gain mode
      // Maps -1..12 dB linearly onto 0..255, the inverse of the mapping camDownloadState applies
      // to register 008. For example, 5.5 dB gives 127.5, which rounds to 128.
      send(os, "008", IntX.round(MathX.interpolateYtoX(next.gain, 0., 255., -1., 12.)));
    }

    // configure data
    if (last == null || next.data != last.data) {
      send(os, "013", next.data == 10 ? 1 : 0); // output data width
    }

    // configure exposure
    if (last == null || next.exposure != last.exposure) {
      // Shutter mode 16 is the manual mode whose value camDownloadState rebuilds from registers
      // 009 and 010.
      send(os, "002", 16); // manual shutter mode
      double sy = 0.01589;
      double sb = 524.6;
      // Inverse of the download formula exposure = (524.6 - shutter) * 0.01589. For example, 1 ms
      // gives 524.6 - 62.93 = 461.67, which rounds to 462.
      int shutter = IntX.round(sb - next.exposure / sy);
      // Exposures above 8.3359 ms would give a negative value, so they clamp to 0.
      shutter = Math.max(0, shutter);
      // Value 462 is sent as high byte 1 to 009 and low byte 206 to 010.
      send(os, "009", shutter >> 8);
      send(os, "010", shutter & 0xff);
    }

    // configure trig polarity
    if (last == null || next.trigPolarity != last.trigPolarity) {
      // Positive polarity is 0 and anything else is 1, matching the decoding in camDownloadState.
      send(os, "011", next.trigPolarity == 'p' ? 0 : 1);
    }

    // configure trig reset
    if (last == null || next.trigReset != last.trigReset) {
      send(os, "014", next.trigReset == 'v' ? 0 : 1);
    }

    // configure trig mode
    if (last == null || next.trigMode != last.trigMode) {
      int mode;
      // Any trigger mode other than 'n' or 's' is sent as pulse-width mode 2.
      mode =
        next.trigMode == 'n' ? 0 :
        next.trigMode == 's' ? 1 :
        2;
      send(os, "004", mode);
    }

    // configure scan mode
    if (last == null || next.scanMode != last.scanMode) {
      int mode;
      // Any line count other than 494, 310 or 222 is sent as mode 3, the 124-line mode.
      mode =
        next.scanMode == 494 ? 0 :
        next.scanMode == 310 ? 1 :
        next.scanMode == 222 ? 2 :
        3;
      send(os, "005", mode);
    }

    return super.camUploadState(os, next, last);
  }

  /**
   * Send a write command for a register to the camera and check its reply,
   * or just write the command to the given stream.
   * @param downloadStream Stream to write the command to, or null to send it.
   * @param id Register, e.g. "001".
   * @param value Value to write.
   * @throws SerialControlException If the camera doesn't answer or
   *   doesn't like the command.
   */
  protected void send(OutputStream downloadStream,
                      String id,
                      int value) throws SerialControlException {
    // Values of three digits or fewer are zero-padded to exactly three, so id "008" with value 42
    // becomes "000000W008042". With the CR this makes the 14-byte record that camUploadDataStream
    // parses.
    String xmt = Integer.toString(value);
    xmt = "000000W" + id +
      StringX.repeatedChars('0',
                            Math.max(0, 3 - xmt.length())) + xmt;

    // With a stream given, the command is only recorded and no reply is awaited.
    if (downloadStream != null) {
      try {
        downloadStream.write(StringX.getLowBytes(xmt + "\r"));
      } catch (IOException ioe) {
        throw new SerialControlException(-22,
                                         errorMessage(
                             SerialControlException.mesgIO,
                             ioe.getMessage()));
      }
      return;
    }

    // Drops stale input so that the reply checked below belongs to this command.
    this.rs232.rcvPollAndQueue();
    this.rs232.rcvQueueRemoveAllElements();

    this.rs232.xmt(StringX.getLowBytes(xmt + "\r"));
    logXmt(xmt + "\r");

    // Waits up to state.timeout ms for a CR. It polls every 10 ms during the first 100 ms and
    // every 25 ms after that.
    long now = System.currentTimeMillis();
    while ((now + this.state.timeout) > System.currentTimeMillis()) {
      this.rs232.rcvPollAndQueue(); // just queue
      this.rs232.rcvMergeElements();
      if (this.rs232.rcvHasCR()) {
        // have a response
        break;
      }
      this.rs232.sleep(System.currentTimeMillis() - now < 100 ? 10 : 25);
      if (this.pan_status != null) {
        this.pan_status.tickle();
      }
    }
    this.rs232.rcvMergeElements();
    // Only the first queued element is checked, and an empty queue after the timeout means no
    // reply arrived.
    if (this.rs232.rcvQueueSize() == 0) {
      throw new SerialControlException(-20,
                                       errorMessage(
                           SerialControlException.mesgNoResponse,
                           xmt));
    }
    byte[] rcv = this.rs232.rcvQueueElementAt(0);
    logRcv(rcv);
    this.rs232.rcvQueueRemoveElementAt(0);

    String snc = new String(rcv);
    // An acknowledgement must be 14 characters ending in CR, with 'C' at index 6.
    if (!snc.endsWith("\r") ||
        snc.length() != 14 ||
        snc.charAt(6) != 'C') {
      throw new SerialControlException(-15,
                                       errorMessage(
                           SerialControlException.mesgBadResponse,
                           xmt, snc));
    }
  }

  /**
   * Read the camera's current settings into the given state.
   * @param basis This state is filled with the camera's settings.
   * @throws SerialControlException If the camera doesn't answer properly.
   */
  @Override
  protected void camDownloadState(CameraState basis) throws SerialControlException {
    CISVCCG22V31State cstate = (CISVCCG22V31State)basis;

    // Fixed gain modes 0..3 map to set dB values, and mode 4 reads the manual value. Any other
    // reply leaves gain unchanged.
    switch (query("001")) { // gain mode
      case 0:
        cstate.gain = -1.;
        break;
      case 1:
        cstate.gain = 0.;
        break;
      case 2:
        cstate.gain = 6.;
        break;
      case 3:
        cstate.gain = 12.;
        break;
      case 4:
        // Inverse of the upload mapping. For example, register 128 gives about 5.53 dB.
        cstate.gain = MathX.interpolateXtoY(query("008"), 0., 255., -1., 12.);
        break;
    }
    // Fixed shutter modes 0..10 are 1000/N ms; for example, mode 0 is 1000/120 = 8.333 ms. Modes
    // 11..15 are all read as 1000/120. An unlisted value leaves exposure unchanged.
    switch (query("002")) { // shutter mode
      case 0:
        cstate.exposure = 1000./120.;
        break;
      case 1:
        cstate.exposure = 1000./200.;
        break;
      case 2:
        cstate.exposure = 1000./240.;
        break;
      case 3:
        cstate.exposure = 1000./500.;
        break;
      case 4:
        cstate.exposure = 1000./1000.;
        break;
      case 5:
        cstate.exposure = 1000./2000.;
        break;
      case 6:
        cstate.exposure = 1000./4000.;
        break;
      case 7:
        cstate.exposure = 1000./8000.;
        break;
      case 8:
        cstate.exposure = 1000./14000.;
        break;
      case 9:
        cstate.exposure = 1000./24000.;
        break;
      case 10:
        cstate.exposure = 1000./40000.;
        break;
      case 11:
        cstate.exposure = 1000./120.;
        break;
      case 12:
        cstate.exposure = 1000./120.;
        break;
      case 13:
        cstate.exposure = 1000./120.;
        break;
      case 14:
        cstate.exposure = 1000./120.;
        break;
      case 15:
        cstate.exposure = 1000./120.;
        break;
      case 16:
        double sy = 0.01589;
        double sb = 524.6;
        int lsb = query("010");
        int msb = query("009");
        int shutter = msb << 8 | lsb;
        // For example, shutter 462 gives (524.6 - 462) * 0.01589 = 0.9947 ms.
        cstate.exposure = (sb - shutter) * sy;
        break;
    }
    switch (query("004")) { // trig mode
      case 0:
        cstate.trigMode = 'n';
        break;
      case 1:
        cstate.trigMode = 's';
        break;
      case 2:
        cstate.trigMode = 'p';
        break;
    }
    switch (query("005")) { // scan mode
      case 0:
        cstate.scanMode = 494;
        break;
      case 1:
        cstate.scanMode = 310;
        break;
      case 2:
        cstate.scanMode = 222;
        break;
      case 3:
        cstate.scanMode = 124;
        break;
    }
    switch (query("011")) { // trig polarity
      case 0:
        cstate.trigPolarity = 'p';
        break;
      case 1:
        cstate.trigPolarity = 'n';
        break;
    }
    switch (query("013")) { // output data width
      case 0:
        cstate.data = 8;
        break;
      case 1:
        cstate.data = 10;
        break;
    }
    switch (query("014")) { // trig reset
      case 0:
        cstate.trigReset = 'v';
        break;
      case 1:
        cstate.trigReset = 'h';
        break;
    }
    super.camDownloadState(cstate);
  }

  /**
   * Send a query to the camera.
   * @param id Query register, e.g. "001"
   * @return Value of register reported by camera.
   * @throws SerialControlException If the camera doesn't answer properly.
   */
  protected int query(String id) throws SerialControlException {
    // A read sends the register with a "000" value field and uses the same 14-byte framing as a
    // write.
    String xmt = "000000R" + id + "000";

    this.rs232.rcvPollAndQueue();
    this.rs232.rcvQueueRemoveAllElements();

    this.rs232.xmt(StringX.getLowBytes(xmt + "\r"));
    logXmt(xmt + "\r");

    long now = System.currentTimeMillis();
    while ((now + this.state.timeout) > System.currentTimeMillis()) {
      this.rs232.rcvPollAndQueue(); // just queue
      this.rs232.rcvMergeElements();
      if (this.rs232.rcvHasCR()) {
        // have a response
        break;
      }
      this.rs232.sleep(System.currentTimeMillis() - now < 100 ? 10 : 25);
      if (this.pan_status != null) {
        this.pan_status.tickle();
      }
    }
    this.rs232.rcvMergeElements();
    if (this.rs232.rcvQueueSize() == 0) {
      throw new SerialControlException(-20,
                                       errorMessage(
                           SerialControlException.mesgNoResponse,
                           xmt));
    }
    byte[] rcv = this.rs232.rcvQueueElementAt(0);
    logRcv(rcv);
    this.rs232.rcvQueueRemoveElementAt(0);

    String snc = new String(rcv);
    if (snc.endsWith("\r") &&
        snc.length() == 14 &&
        snc.charAt(6) == 'C') {
      try {
        // The value is the three digits at indices 10..12 of the reply. A non-numeric value falls
        // through to the bad-response exception.
        return Integer.parseInt(snc.substring(10, 13));
      } catch (NumberFormatException nfe) {
        // fall through to the error below
      }
    }
    throw new SerialControlException(-15,
                                     errorMessage(
                         SerialControlException.mesgBadResponse,
                         xmt, snc));
  }

  /**
   * Send uploaded low-level commands to the camera.
   * This used when the current camera state can't be reconstructed from
   * the CameraState.
   * @param rarg  Uploaded low-level commands.
   * @return True if up-to-date. Else camUploadState might (to catch up) be called.
   */
  @Override
  protected boolean camUploadDataStream(byte[] rarg) throws SerialControlException {
    // Reads whole 14-byte records in the layout that send() writes. A trailing fragment shorter
    // than 14 bytes is ignored.
    for (int i = 0;  i <= rarg.length - 14;  i += 14) {
      // Only the CR at offset 13 is checked. Bytes 7..9 are taken as the register and bytes 10..12
      // as the value.
      if (rarg[i+13] == '\r') {
        try {
          String key = new String(rarg, i+7, 3);
          int value = Integer.parseInt(new String(rarg, i+10, 3));
          // A camera error here propagates and stops the rest of the stream; only unparseable
          // values are skipped.
          send(null, key, value);
        } catch (NumberFormatException nfe) {
          // not a valid command; skip it.
        }
      }
    }
    return true;
  }

  /**
   * Handle the results of some gizmo's work.
   * @param caller Who is calling us.
   * @param event Whose call it is.
   * @param arg Context-specific information about the caller.
   */
  @Override
  public void muiAction(Object caller, Object event, Object arg) {
    // Switching cards only re-evaluates enabling and the exposure box. No input is read.
    if (caller == this.card) {
      setMuiDisable(this.state);
      return;
    }
    if (caller instanceof MuiInput) {
      getMuiInput(caller);
    }
    muiAction1(caller, event);
  }

  /**
   * A secondary call for muiAction().
   * @param caller Who is calling us.
   * @param event Whose call it is.
   */
  @Override
  public void muiAction1(Object caller, Object event) {
    super.muiAction1(caller, event);
  }

  /**
   * Set all the desired camera state into the control panel.
   * @param newstate Control settings go here.
   */
  public void setState(CISVCCG22V31State newstate) {
    // An unchanged state is not re-applied.
    if (this.state.equals(newstate)) {
      return;
    }
    // The values are copied into the panel's own state, so the caller's object is never kept.
    newstate.copy(newstate, this.state);
    super.setCameraState(this.state);
  }

  /**
   * Get a copy of all the camera state set by the control panel.
   * @return Current camera state.
   */
  public CISVCCG22V31State getState() {
    // The caller gets a clone, so edits to it do not reach the panel.
    return (CISVCCG22V31State)this.state.clone();
  }
}
