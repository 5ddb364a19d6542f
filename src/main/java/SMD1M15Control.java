/*
 * Builds a serial-port control panel for the SMD 1M15 camera and converts an SMD1M15State to and
 * from the camera's one- and two-byte commands. The constructor binds each list and number input
 * to a field of the power-up state, lays them into tabbed cards and a flip-able exposure box, and
 * then may call showAndTell. Widget changes go through muiAction into getMuiInput and
 * setStateConstraints, which keep frame rate, binning, sync and integration mode consistent with
 * each other. camUploadState packs the state into command bytes, while camDownloadID and
 * camDownloadState query single bytes through queryCamera and unpack them. The shutter codes
 * depend on the firmwareRev held in the state at that moment.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

class SMD1M15Control extends CameraControlRS232 {

  /**
   * Tab container with the Port, Gain, Mode and Info cards; its current card name also decides
   * whether the exposure box is shown.
   */
  MuiCard     card;
  /**
   * Flip between an empty panel (false) and the "Exposure & Rate" box (true); it is shown on every
   * card except Port.
   */
  MuiFlip     flp_panexp;

  /**
   * One list input per enumerated field of SMD1M15State; each writes the chosen item's constant
   * into its RefIntVar.
   */
  MuiListInput lst_integratemode,
               lst_videogain,
               lst_binningmode,
               lst_antibloom,
               lst_syncmode,
               lst_shutter,
               lst_framerate;

  /**
   * Pixel offset is editable, while camera type and firmware are shown in hex and are only filled
   * from the camera.
   */
  MuiNumInput  ni_pixeloffset,
               ni_cameratype,
               ni_firmware;

  public SMD1M15Control(MuiInputee inputee, SMD1M15State powerupState,
                        SerialControlParms parms, int opts) {
    super(inputee, powerupState, "SMD 1M15", parms, 14527, "NoMinUpDown,NoMinUpOnly");

    // The settings go into parms before pck_rs232parm.setParms so the port panel shows 9600 baud,
    // 8 data bits and no flow control.
    parms.baud = 9600;
    parms.bits = 8;
    parms.parity = 110;
    parms.stopbits = 10;
    parms.flow = 0;
    pck_rs232parm.setParms(parms);

    MoiFrases         frases = new MoiFrases(getClass());
    String            idTip     = "Identification, as reported by the camera.",
                      statusTip = "Status, as reported by the camera.",
                      tipBold   = "See the Dalsa (SMD) camera's manual for more information.",
                      modeTip   = "Adjustment of the camera's operating mode.";

    // Each list is seeded from the matching power-up field, and fixVar is called only after all
    // items are added.
    lst_integratemode = new MuiListInput(this, new RefIntVar(powerupState.integrateMode), frases, "Integration Mode", MuiStyle.intWidth, true, 0);
    lst_integratemode.addItem(frases, "Internal", SMD1M15State.I_INTERNAL);
    lst_integratemode.addItem(frases, "External", SMD1M15State.I_EXTERNAL);
    lst_integratemode.fixVar();
    lst_integratemode.setTip(frases, modeTip + "  " + tipBold);

    lst_videogain = new MuiListInput(this, new RefIntVar(powerupState.videoGain), frases, "Video Gain", MuiStyle.intWidth, true, 0);
    lst_videogain.addItem(frases, "x1", SMD1M15State.GAIN_1);
    lst_videogain.addItem(frases, "x4", SMD1M15State.GAIN_4);
    lst_videogain.fixVar();
    lst_videogain.setTip(frases, modeTip + "  " + tipBold);

    lst_binningmode = new MuiListInput(this, new RefIntVar(powerupState.binningMode), frases, "Binning Mode", MuiStyle.intWidth, true, 0);
    lst_binningmode.addItem(frases, "1 \u00D7 1", SMD1M15State.BINNING_1);
    lst_binningmode.addItem(frases, "2 \u00D7 2", SMD1M15State.BINNING_2);
    lst_binningmode.fixVar();
    lst_binningmode.setTip(frases, modeTip + "  " + tipBold);

    lst_antibloom = new MuiListInput(this, new RefIntVar(powerupState.antiBloom), frases, "AntiBloom", MuiStyle.intWidth, true, 0);
    lst_antibloom.addItem(frases, "Enabled", SMD1M15State.ANTIBLOOM_ENABLED);
    lst_antibloom.addItem(frases, "Disabled", SMD1M15State.ANTIBLOOM_DISABLED);
    lst_antibloom.fixVar();
    lst_antibloom.setTip(frases, modeTip + "  " + tipBold);

    lst_syncmode = new MuiListInput(this, new RefIntVar(powerupState.syncMode), frases, "Sync Mode", MuiStyle.intWidth, true, 0);
    lst_syncmode.addItem(frases, "Internal", SMD1M15State.SYNC_INTERNAL);
    lst_syncmode.addItem(frases, "External", SMD1M15State.SYNC_EXTERNAL);
    lst_syncmode.fixVar();
    lst_syncmode.setTip(frases, modeTip + "  " + tipBold);

    lst_shutter = new MuiListInput(this, new RefIntVar(powerupState.shutter), frases, "Shutter Control", MuiStyle.intWidth, true, 0);
    lst_shutter.addItem(frases, "None", SMD1M15State.SHUTTER_NONE);
    lst_shutter.addItem(frases, "1/125", SMD1M15State.SHUTTER_125);
    lst_shutter.addItem(frases, "1/250", SMD1M15State.SHUTTER_250);
    lst_shutter.addItem(frases, "1/500", SMD1M15State.SHUTTER_500);
    lst_shutter.addItem(frases, "1/1000", SMD1M15State.SHUTTER_1000);
    lst_shutter.fixVar();
    lst_shutter.setTip(frases, modeTip + "  " + tipBold);

    lst_framerate = new MuiListInput(this, new RefIntVar(powerupState.frameRate), frases, "Frame Rate", MuiStyle.intWidth, true, 0);
    // The labels tie each rate to a binning, and setStateConstraints enforces that pairing, so
    // only 30 fps goes with 2 × 2.
    lst_framerate.addItem(frases, "7.5 fps (bin 1x1)", SMD1M15State.FRMRATE_75);
    lst_framerate.addItem(frases, "15 fps (bin 1x1)", SMD1M15State.FRMRATE_15);
    lst_framerate.addItem(frases, "30 fps (bin 2x2)", SMD1M15State.FRMRATE_30);
    lst_framerate.fixVar();
    lst_framerate.setTip(frases, modeTip + "  " + tipBold);

    // The 0..4095 limit matches the 12 bits that camUploadState splits over two commands.
    ni_pixeloffset = new MuiNumInput(this, frases, "Pixel Offset", null, new RefIntVar(powerupState.pixelOffset), new MoiConstraintLong(0L, 4095L),
                                     new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
    ni_pixeloffset.setUnits(frases, "mV");
    ni_pixeloffset.setTip(frases, modeTip + "  " + tipBold);

    // Shown in base 16 with no constraint or step, since these values come only from
    // camDownloadID.
    ni_cameratype = new MuiNumInput(this, frases, "Camera Type", null, new RefIntVar(powerupState.cameraType),
                                     null, new MoiStrLong(16), null, MuiStyle.intWidth, false, 3);
    ni_firmware = new MuiNumInput(this, frases, "Firmware Rev.", null, new RefIntVar(powerupState.firmwareRev),
                                     null, new MoiStrLong(16), null, MuiStyle.intWidth, false, 3);
    ni_cameratype.setTip(frases, idTip + "  " + tipBold);
    ni_firmware.setTip(frases, idTip + "  " + tipBold);

    btn_reset = new MuiButton(this, frases, "Reset Camera", MuiStyle.intWidth, 72);
    btn_reset.setTip(frases, modeTip + "  " + tipBold);

    // Reads the widget values back into powerupState, so state and inputs agree from the start.
    getMuiInput(powerupState, null);

    MuiPanel      pan_comm  = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_comm, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(pan_comm, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(pan_comm, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging,         MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_comm, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands,  MuiStyle.getScaledVerticalInsets(25));

    MuiPanel      pan_exp   = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_exp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_shutter);
    AwtX.gridBagAdd(pan_exp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_framerate);

    MuiPanel      pan_vid   = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_vid, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pixeloffset);
    AwtX.gridBagAdd(pan_vid, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videogain);

    MuiPanel      pan_mode  = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_integratemode);
    AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binningmode);
    AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_syncmode);
    AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_antibloom);
    AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, btn_reset,         MuiStyle.getScaledVerticalInsets(50));

    MuiPanel      pan_info  = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_cameratype);
    AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_firmware);
    // The save and load buttons may be null, so each is added only when present.
    if (btn_save != null)
      AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
    if (btn_load != null)
      AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

    card = new MuiCard(this, 589824);
    card.addCard(frases, "Port", "CamPort", pan_comm, "Communication");
    card.addCard(frases, "Gain", "CamGain", pan_vid, "Gain");
    card.addCard(frases, "Mode", "CamMode", pan_mode, "Timing & Mode");
    card.addCard(frases, "Info", "CamInfo", pan_info, "Information");

    flp_panexp = new MuiFlip();
    flp_panexp.addFlip(false, new MuiPanel());
    flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure & Rate", pan_exp, 3407872, 0.5));

    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.NORTH, card);
    swingAdd(BorderLayout.CENTER, flp_panexp);
    swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

    // With NOSHOWANDTELL set, no constraints are applied and rs232open is not called here.
    if ((opts & NOSHOWANDTELL) == 0)
      showAndTell();
  }

  /**
   * Applies the constraints to the held state, refreshes the enabled inputs and opens the port. If
   * the port is usable and the Port card is still current, it moves to Gain and shows the exposure
   * box; an IllegalArgumentException from the card lookup is ignored.
   */
  public void showAndTell() {
    setStateConstraints(null, state);
    setMuiConstraints(null, state);
    setMuiDisable(state);

    rs232open(true);

    try {
      if (isChannelOpenOrOffline()) {
        if (card.getCurrentCardName().equals("Port")) {
          card.setCard("Gain");
          flp_panexp.setFlip(true);
        }
      }
    }
    catch (IllegalArgumentException e) { }
  }

  /**
   * Snapshots the exposure box and then each card component from index 1 upward; the loop has no
   * bound and ends only when getCardComponent throws IllegalArgumentException.
   */
  protected void harvestCameraSettings(RefString rs, Object[] params) {
    snapSettings(rs, params, flp_panexp);
    int i = 1;
    try {
      // walk the cards until the index runs past the last one
      for (;;)
        snapSettings(rs, params, card.getCardComponent(i++));
    }
    catch (IllegalArgumentException e) { }
  }
  
  /**
   * With a source, only the rule for that widget runs. Example: choosing 2 × 2 binning at
   * FRMRATE_15 forces FRMRATE_30, while choosing 1 × 1 at FRMRATE_30 drops the rate to FRMRATE_15.
   */
  protected void setStateConstraints(Object source, CameraState apState) {
    SMD1M15State  state = (SMD1M15State) apState;

    // With no source, the frame rate rule runs first and sets binning. The binning rule below
    // then finds a matching pair and changes nothing, so frame rate wins.
    if ((source == null) || (source.equals(lst_framerate))) {
      if (state.frameRate == SMD1M15State.FRMRATE_30)
        state.binningMode = SMD1M15State.BINNING_2;
      else
        state.binningMode = SMD1M15State.BINNING_1;
    }

    if ((source == null) || (source.equals(lst_binningmode))) {
      if ((state.binningMode == SMD1M15State.BINNING_1) &&
          (state.frameRate == SMD1M15State.FRMRATE_30))
        state.frameRate = SMD1M15State.FRMRATE_15;
      if ((state.binningMode == SMD1M15State.BINNING_2) &&
          (state.frameRate != SMD1M15State.FRMRATE_30))
        state.frameRate = SMD1M15State.FRMRATE_30;
    }

    // With no source, sync is checked before integration. Internal sync then wins over an
    // external integration setting.
    if ((source == null) || (source.equals(lst_syncmode))) {
      if (state.syncMode == SMD1M15State.SYNC_INTERNAL)
        state.integrateMode = SMD1M15State.I_INTERNAL;
    }

    // External integration forces external sync; with the rule above, internal sync always leaves
    // integration internal.
    if ((source == null) || (source.equals(lst_integratemode))) {
      if (state.integrateMode == SMD1M15State.I_EXTERNAL)
        state.syncMode = SMD1M15State.SYNC_EXTERNAL;
    }


    super.setStateConstraints(source, state);
  }

  protected void setMuiConstraints(Object source, CameraState state) {
    super.setMuiConstraints(source, (SMD1M15State) state);
  }

  /**
   * Every editable input is enabled only while the channel is open or offline. The two ID fields
   * always get false, with 3 as the second argument in that case and 0 otherwise.
   */
  protected void setMuiDisable(CameraState apState) {
    SMD1M15State  state = (SMD1M15State) apState;
    boolean       isiOK = isChannelOpenOrOffline(),
                  isOK  = isChannelOpen();

    lst_integratemode.setActive(isiOK, 0);
    lst_videogain.setActive(isiOK, 0);
    lst_binningmode.setActive(isiOK, 0);
    lst_antibloom.setActive(isiOK, 0);
    lst_syncmode.setActive(isiOK, 0);
    lst_shutter.setActive(isiOK, 0);
    lst_framerate.setActive(isiOK, 0);
    ni_pixeloffset.setActive(isiOK, 0);

    ni_cameratype.setActive(false, isiOK ? 3 : 0);
    ni_firmware.setActive(false, isiOK ? 3 : 0);

    // The exposure box is hidden only on the Port card; an IllegalArgumentException from the name
    // lookup leaves the flip unchanged.
    try {
      flp_panexp.setFlip(! card.getCurrentCardName().equals("Port"));
    }
    catch (IllegalArgumentException e) {}


    super.setMuiDisable(state);
  }

  /**
   * Copies each editable widget value into the state; camera type and firmware are not read, since
   * they come from the camera.
   */
  protected void getMuiInput(CameraState apState, Object src) {
    SMD1M15State  state = (SMD1M15State) apState;

    state.integrateMode = lst_integratemode.getTheVar().get();
    state.videoGain     = lst_videogain.getTheVar().get();
    state.binningMode   = lst_binningmode.getTheVar().get();
    state.antiBloom     = lst_antibloom.getTheVar().get();
    state.syncMode      = lst_syncmode.getTheVar().get();
    state.shutter       = lst_shutter.getTheVar().get();
    state.frameRate     = lst_framerate.getTheVar().get();

    // The pixel-offset variable is reached through a RefInt cast, unlike the lists' getTheVar().
    state.pixelOffset   = ((RefInt) ni_pixeloffset.getTheVar()).get();

    super.getMuiInput(state, src);
  }

  /**
   * Reverse of getMuiInput, which also pushes the two read-only ID values into their displays.
   */
  protected void setMuiInput(CameraState apState) {
    SMD1M15State  state = (SMD1M15State) apState;

    lst_integratemode.updateVar(state.integrateMode);
    lst_videogain.updateVar(state.videoGain);
    lst_binningmode.updateVar(state.binningMode);
    lst_antibloom.updateVar(state.antiBloom);
    lst_syncmode.updateVar(state.syncMode);
    lst_shutter.updateVar(state.shutter);
    lst_framerate.updateVar(state.frameRate);
    ni_pixeloffset.updateVar(state.pixelOffset);
    ni_cameratype.updateVar(state.cameraType);
    ni_firmware.updateVar(state.firmwareRev);

    super.setMuiInput(state);
  }

  /**
   * Maps a shutter constant to the 3-bit code for the mode byte. Firmware 12 and later use
   * 0x04..0x07 for 1/125..1/1000, and earlier firmware uses 0x01..0x04; unknown values give 0x00,
   * the same code as SHUTTER_NONE.
   */
  private int shutterToBits(SMD1M15State state, int shutterMsecs) {
    if (state.firmwareRev >= 12) {
      switch (shutterMsecs) {
        case SMD1M15State.SHUTTER_NONE:     return 0x00;
        case SMD1M15State.SHUTTER_125:      return 0x04;
        case SMD1M15State.SHUTTER_250:      return 0x05;
        case SMD1M15State.SHUTTER_500:      return 0x06;
        case SMD1M15State.SHUTTER_1000:     return 0x07;
      }
    }
    else {
      switch (shutterMsecs) {
        case SMD1M15State.SHUTTER_NONE:     return 0x00;
        case SMD1M15State.SHUTTER_125:      return 0x01;
        case SMD1M15State.SHUTTER_250:      return 0x02;
        case SMD1M15State.SHUTTER_500:      return 0x03;
        case SMD1M15State.SHUTTER_1000:     return 0x04;
      }
    }
    return 0x00;
  }

  /**
   * Inverse of shutterToBits with the same firmware split. Example: code 0x04 reads as SHUTTER_125
   * on firmware 12 but as SHUTTER_1000 on firmware 11, and codes outside the table read as
   * SHUTTER_NONE.
   */
  private int bitsToShutter(SMD1M15State state, int shutterBits) {
    if (state.firmwareRev >= 12) {
      switch (shutterBits) {
        case 0x00:  return SMD1M15State.SHUTTER_NONE;
        case 0x04:  return SMD1M15State.SHUTTER_125;
        case 0x05:  return SMD1M15State.SHUTTER_250;
        case 0x06:  return SMD1M15State.SHUTTER_500;
        case 0x07:  return SMD1M15State.SHUTTER_1000;
      }
    }
    else {
      switch (shutterBits) {
        case 0x00:  return SMD1M15State.SHUTTER_NONE;
        case 0x01:  return SMD1M15State.SHUTTER_125;
        case 0x02:  return SMD1M15State.SHUTTER_250;
        case 0x03:  return SMD1M15State.SHUTTER_500;
        case 0x04:  return SMD1M15State.SHUTTER_1000;
      }
    }
    return SMD1M15State.SHUTTER_NONE;
  }

  /**
   * Sends the single byte 0x80, logs it and waits with rs232.sleep(50) before the base class
   * finishes the reset.
   */
  protected void camReset(boolean hard) throws SerialControlException {
    byte[] xmt = new byte[1];
    xmt[0] = (byte) 0x80;
    rs232.xmt(xmt);
    logXmt(xmt);
    rs232.sleep(50);

    super.camReset(hard);
  }

  /**
   * Sends only the groups that changed, or all of them when imstate is null: the 0x82 mode byte
   * when any mode field differs, and the 0x88/0x84 pair when offset or frame rate differs. A
   * non-null offlineChannel gets the bytes instead of the port.
   */
  protected int camUploadState(OutputStream offlineChannel, CameraState llstate, CameraState imstate) throws SerialControlException {
    SMD1M15State  llsmd = (SMD1M15State) llstate,
                  imsmd = (SMD1M15State) imstate;

    if ((imsmd == null) ||
         (llsmd.shutter     != imsmd.shutter    ) ||
         (llsmd.syncMode    != imsmd.syncMode   ) ||
         (llsmd.binningMode != imsmd.binningMode) ||
         (llsmd.antiBloom   != imsmd.antiBloom  ) ||
         (llsmd.videoGain   != imsmd.videoGain  ) ||
         (llsmd.integrateMode != imsmd.integrateMode)) {
      // Shutter code goes in bits 0-2, then sync, binning, anti-bloom, gain and integration in
      // bits 3-7. Shift binds looser than minus, so binning adds (binningMode - 1) << 4. Example
      // below firmware 12: 1/500 (0x03), external sync (0x08), 2 × 2 (0x10) and external
      // integration (0x80) give 0x9B.
      int bits = (shutterToBits(llsmd, llsmd.shutter) <<  0)
                 |(llsmd.syncMode             <<  3)
                 |(llsmd.binningMode - 1      <<  4)
                 |(llsmd.antiBloom            <<  5)
                 |(llsmd.videoGain            <<  6)
                 |(llsmd.integrateMode        <<  7);
      byte[] xmt = new byte[2];

      xmt[0] = (byte) 0x82;
      xmt[1] = (byte) bits;
      send(offlineChannel, xmt);
    }

    if ((imsmd == null) ||
        (llsmd.pixelOffset != imsmd.pixelOffset) ||
        (llsmd.frameRate != imsmd.frameRate)) {
      byte[] xmt;
      xmt = new byte[2];
      xmt[0] = (byte) 0x88;
      // The low 4 bits of the offset go in the low nibble, and the frame rate fills bits 4-6.
      // Example: offset 2049 at FRMRATE_75 gives 0x01 | 0x30 = 0x31.
      xmt[1] = (byte) (llsmd.pixelOffset & 0xF);
      switch (llsmd.frameRate) {
        case SMD1M15State.FRMRATE_75: // 011b
          xmt[1] |= 0x30; break;
        case SMD1M15State.FRMRATE_15:
          xmt[1] |= 0x00; break;
        case SMD1M15State.FRMRATE_30: // 100b
          xmt[1] |= 0x40; break;
      }
      send(offlineChannel, xmt);
      xmt = new byte[2];
      xmt[0] = (byte) 0x84;
      // Sends the upper 8 bits of the offset with bit 7 flipped, so the default 2048 (0x800) gives
      // 0x80 ^ 0x80 = 0x00; camDownloadState undoes the flip.
      xmt[1] = (byte) ((llsmd.pixelOffset >> 4) ^ 0x80);
      send(offlineChannel, xmt);
    }

    return super.camUploadState(offlineChannel, llsmd, imsmd);
  }

  /**
   * Writes to offlineChannel when one is given and turns an IOException into
   * SerialControlException code -22; otherwise it transmits on rs232 and logs the bytes.
   */
  private void send(OutputStream offlineChannel, byte[] xmt) throws SerialControlException {
    if (offlineChannel != null) {
      try {
        offlineChannel.write(xmt);
      }
      catch (IOException e) {
        throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
      }
    }
    else {
      rs232.xmt(xmt);
      logXmt(xmt);
    }
  }

  /**
   * Both IDs are zeroed first, so a query that throws leaves them at 0 rather than at old values.
   */
  protected void camDownloadID(CameraState apState) throws SerialControlException {
    SMD1M15State state = (SMD1M15State)apState;
    state.cameraType = 0x00;
    state.firmwareRev = 0x00;
    state.cameraType = queryQuiet(0xC3);
    // Only the low nibble of the reply is kept, and that value later selects the shutter code
    // table.
    state.firmwareRev = queryQuiet(0xC5) & 0x0F;
    super.camDownloadID(state);
  }

  protected void camDownloadState(CameraState apState) throws SerialControlException {
    SMD1M15State state = (SMD1M15State)apState;
    int           bits,
                  hi,
                  lo;

    // Three single-byte queries: the mode byte, the high offset byte, and a byte holding the low
    // offset bits and the frame rate.
    bits = queryQuiet(0xC2);
    hi = queryQuiet(0xC4);
    lo = queryQuiet(0xC8);

    // Unpacks the same layout that camUploadState sends, adding 1 back to binning.
    state.shutter      = bitsToShutter(state, bits&0x07);
    state.syncMode     = (bits >> 3)&1;
    state.binningMode  = ((bits >> 4)&1) + 1;
    state.antiBloom    = (bits >> 5)&1;
    state.videoGain    = (bits >> 6)&1;
    state.integrateMode= (bits >> 7)&1;

    // For camera type 0x11 with firmware 0x08, bit 7 of the high byte is flipped first, which
    // cancels the XOR below.
    if ((state.cameraType == 0x11) &&
        (state.firmwareRev == 0x08))
      hi ^= 0x80;

    // Rebuilds the 12-bit offset; e.g. hi 0x00 and lo 0x01 give ((0x00 ^ 0x80) << 4) | 0x1 = 2049.
    if ((hi >= 0x00) && (lo >= 0x00))
      state.pixelOffset = (((hi ^ 0x80)&0xFF)<<4)|((lo) & 0x0F);

    // Bits 4-6 of lo pick the rate: 3 gives FRMRATE_75, 4 gives FRMRATE_30, and 0 or any other
    // value gives FRMRATE_15.
    switch ((lo >> 4)&7) {
      case 0:     state.frameRate = SMD1M15State.FRMRATE_15;break; 
      case 3:     state.frameRate = SMD1M15State.FRMRATE_75;break; 
      case 4:     state.frameRate = SMD1M15State.FRMRATE_30;break; 
      default:    state.frameRate = SMD1M15State.FRMRATE_15;break; 
    }

    super.camDownloadState(state);
  }

  /**
   * Errors with code -15 or below, such as the -20 no-response error, are rethrown; milder ones
   * are posted to the error log and the query returns 0.
   */
  private int queryQuiet(int query) throws SerialControlException {
    try {
      return queryCamera(query);
    }
    catch (SerialControlException e) {
      if (e.code <= -15)
        throw e;
      MuiSystem.theErrorLog.post(this, e);
    }
    return 0;
  }

  /**
   * Drains pending input so an old byte is not taken as the reply, sends the one-byte query, then
   * polls up to 50 times with sleep(5), tickling the status panel each time. Returns the first
   * byte of the first received element as 0..255.
   */
  private int queryCamera(int query) throws SerialControlException {
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();

    byte[] xmt = new byte[1];
    xmt[0] = (byte) query;
    rs232.xmt(xmt);
    logXmt(xmt);

    int     i;
    for (i = 0; (i < 50) && (rs232.rcvQueueSize() <= 0); ++i) {
      rs232.sleep(5);
      if (pan_status != null)
        pan_status.tickle();
    }
    if (rs232.rcvQueueSize() == 0)
      throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, Integer.toString(query, 16)));

    byte[] rcv = rs232.rcvQueueElementAt(0);
    logRcv(rcv);
    rs232.rcvQueueRemoveElementAt(0);
    return rcv[0] & 0xFF;
  }

  /**
   * A card switch only refreshes enabling and the exposure flip; input changes are read into the
   * state before the base handler runs.
   */
  public void muiAction(Object src, Object primary, Object secondary) {
    if (src == card) {
      setMuiDisable(state);
      return;
    }
    else
      if (src instanceof MuiInput)
        getMuiInput(src);

    super.muiAction1(src, primary);
  }

  /**
   * Does nothing for a state equal to the current one; otherwise it copies the fields into the
   * held state and passes the argument to setCameraState.
   */
  public void setState(SMD1M15State state) {
    if (this.state.equals(state))
      return;
    state.copy(state, this.state);
    super.setCameraState(state);
  }

  /**
   * Returns a clone, not the held state field itself.
   */
  public SMD1M15State getState() {
    return (SMD1M15State) state.clone();
  }
  
}
