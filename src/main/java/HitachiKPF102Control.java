/*
 * Builds a tabbed control panel for a camera driven over an RS-232 line, and turns its settings
 * into serial command frames. The widgets hold the user's choices. getMuiInput and setMuiInput
 * copy values between the widgets and the shared HitachiKPF102State, setStateConstraints resolves
 * options that conflict, and setMuiDisable enables only the controls that apply. camUploadState
 * compares the next state with the current one and sends only the changed groups through
 * sendSetting, sendFrame and transmitBytes. Each setting goes out as an enquiry byte followed by
 * an 18-byte ASCII frame, and each transmission waits for a one-byte reply unless a bypass stream
 * takes the bytes instead.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Every list item stores the value that is copied into the matching state field, so item values
 * double as the state's encoding for mode, shutter, gain, binning and scan settings.
 */
class HitachiKPF102Control extends CameraControlRS232 {
  // PARTS
  MuiCard card;
  MuiFlip flp_panexp;
  MuiOnInput on_fd;
  MuiOnInput on_partialscan;
  MuiListInput lst_expmode;
  MuiListInput lst_shutter;
  MuiListInput lst_coarsegain;
  MuiListInput lst_scanpos;
  MuiListInput lst_scanarea;
  MuiListInput lst_binning;
  MuiNumInput ni_finegain;
  MuiNumInput ni_blacklevel;
  // INTERNALS
  String cameraModel;
  // CONSTANTS
  static final int STX = 0x0002, ETX = 0x0003;
  /**
   * transmitBytes accepts only these two single-byte replies; any other reply, or one of a
   * different length, is treated as a bad response.
   */
  static final int ACK = 0x006, NAK = 0x0015;
  // CONSTRUCTOR
  public HitachiKPF102Control(
    MuiInputee containingObject,
    HitachiKPF102State initialState,
    SerialControlParms rs232Config,
    String inputeeName,
    String model,
    int controlMode
  ) {
    super(
      containingObject,
      initialState,
      inputeeName,
      rs232Config,
      14527,
      "NoMinUpDown,NoFullUpDown"
    );
    cameraModel = model;
    // The camera's fixed line settings overwrite whatever the caller put in rs232Config: 9600
    // baud, 8 data bits, no parity and no flow control. The object is changed in place and then
    // pushed into the port widget.
    rs232Config.baud = 9600;
    rs232Config.bits = 8;
    rs232Config.parity = 'n';
    rs232Config.stopbits = 10;
    rs232Config.flow = 0;
    pck_rs232parm.setParms(rs232Config);
    // Frases for localization.
    MoiFrases ui = new MoiFrases(getClass());
    String tip_sident = "Identification, as reported by the camera.";
    String tip_sstat = "Status, as reported by the camera.";
    String tip_sproto = "See the Hitachi camera's manual for more information.";
    String tip_smode = "Adjustment of the camera's operating mode.";
    // MODE
    on_fd = new MuiOnInput(this,
      new RefIntVar(initialState.fd ? 1 : 0), -1, 1, ui,
      "Frame on Demand", true, true,
      48
    );
    on_fd.setTip(ui, tip_smode + "  " + tip_sproto);
    lst_expmode = new MuiListInput(this,
      new RefIntVar(initialState.mode),
      ui, "Mode", MuiStyle.intWidth, true, 0
    );
    // These codes are what state.mode holds; camUploadState maps 0x66, 0x74 and 0x73 to camera
    // values 0, 1 and 2 under command 0x04.
    lst_expmode.addItem(ui, "Fixed Shutter", 0x66);
    lst_expmode.addItem(ui, "Triggered", 0x74);
    lst_expmode.addItem(ui, "Sync Non-Reset", 0x73);
    lst_expmode.fixVar();
    lst_expmode.setTip(ui, tip_smode + "  " + tip_sproto);
    lst_shutter = new MuiListInput(this,
      new RefIntVar(initialState.shutter),
      ui, "Shutter", MuiStyle.intWidth, true, 0
    );
    // Each item stores the denominator of the exposure time, for example 250 for 1/250 s, which
    // camUploadState sends as index 3 under command 0x08.
    lst_shutter.addItem(ui, "1/30 Sec.", 30);
    lst_shutter.addItem(ui, "1/60 Sec.", 60);
    lst_shutter.addItem(ui, "1/125 Sec.", 125);
    lst_shutter.addItem(ui, "1/250 Sec.", 250);
    lst_shutter.addItem(ui, "1/1000 Sec.", 1000);
    lst_shutter.addItem(ui, "1/2000 Sec.", 2000);
    lst_shutter.addItem(ui, "1/4000 Sec.", 4000);
    lst_shutter.addItem(ui, "1/10000 Sec.", 10000);
    lst_shutter.fixVar();
    lst_shutter.setTip(ui, tip_smode + "  " + tip_sproto);
    lst_coarsegain = new MuiListInput(this,
      new RefIntVar(initialState.coarsegain),
      ui, "Coarse Gain", MuiStyle.intWidth, true, 0
    );
    // Gain is stored in dB, and camUploadState sends 0, 6 and 12 as indices 0, 1 and 2 under
    // command 0x0C.
    lst_coarsegain.addItem(ui, "0 dB", 0);
    lst_coarsegain.addItem(ui, "6 dB", 6);
    lst_coarsegain.addItem(ui, "12 dB", 12);
    lst_coarsegain.fixVar();
    lst_coarsegain.setTip(ui, tip_smode + "  " + tip_sproto);
    // Fine gain is limited to 0 through 50 in steps of 1, and the value is sent unchanged as the
    // data of command 0x18.
    ni_finegain = new MuiNumInput(this,
      ui, "Fine Gain", null,
      new RefIntVar(initialState.finegain),
      new MoiConstraintLong(0, 50, 'i', 50 + 1),
      new MoiStrLong(10),
      new MoiIncDecLong(1),
      MuiStyle.intWidth,
      -732889088
    );
    ni_finegain.setTip(ui, tip_smode + "  " + tip_sproto);
    ni_blacklevel = new MuiNumInput(this,
      ui, "Black Level", null,
      new RefIntVar(initialState.blacklevel),
      new MoiConstraintLong(0, 50, 'i', 50 + 1),
      new MoiStrLong(10),
      new MoiIncDecLong(1),
      MuiStyle.intWidth,
      -732889088
    );
    ni_blacklevel.setTip(ui, tip_smode + "  " + tip_sproto);
    lst_binning = new MuiListInput(this,
      new RefIntVar(initialState.binning),
      ui, "Binning", MuiStyle.intWidth, true, 0
    );
    // The value packs the two binning factors one per byte, so 0x0101 is 1 × 1 and 0x0102 is 1 ×
    // 2; the upload only checks whether it equals 0x0101.
    lst_binning.addItem(ui, "1 \u00D7 1", 0x0101);
    lst_binning.addItem(ui, "1 \u00D7 2", 0x0102);
    lst_binning.fixVar();
    lst_binning.setTip(ui, tip_smode + "  " + tip_sproto);
    // PARTIAL SCAN
    on_partialscan = new MuiOnInput(this,
      new RefIntVar(initialState.partialscan), -1, 1, ui, "Partial Scan", true, true,
      48
    );
    on_partialscan.setTip(ui, tip_smode + "  " + tip_sproto);
    lst_scanpos = new MuiListInput(this,
      new RefIntVar(initialState.scanposition),
      ui, "Scan Position", MuiStyle.intWidth, true, 0
    );
    // camUploadState sends Upper (0x75) as 0 and any other position as 1 under command 0x0E.
    lst_scanpos.addItem(ui, "Upper", 0x75);
    lst_scanpos.addItem(ui, "Center", 0x63);
    lst_scanpos.fixVar();
    lst_scanpos.setTip(ui, tip_smode + "  " + tip_sproto);
    lst_scanarea = new MuiListInput(this,
      new RefIntVar(initialState.scanarea),
      ui, "Scan Area", MuiStyle.intWidth, true, 0
    );
    // The line counts 16 through 512 are sent as indices 0 through 5 under command 0x19.
    lst_scanarea.addItem(ui, "16 Lines", 16);
    lst_scanarea.addItem(ui, "32 Lines", 32);
    lst_scanarea.addItem(ui, "64 Lines", 64);
    lst_scanarea.addItem(ui, "128 Lines", 128);
    lst_scanarea.addItem(ui, "256 Lines", 256);
    lst_scanarea.addItem(ui, "512 Lines", 512);
    lst_scanarea.fixVar();
    lst_scanarea.setTip(ui, tip_smode + "  " + tip_sproto);
    // Read the inputs back into the state.
    getMuiInput(initialState, null);
    // PANELS
    // (Port panel.)
    MuiPanel panPort = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging,
      MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands,
      MuiStyle.getScaledVerticalInsets(25));
    // (AOI panel.)
    MuiPanel panAOI = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panAOI, 0, -1, 1, 1, GridBagConstraints.EAST, on_partialscan);
    AwtX.gridBagAdd(panAOI, 0, -1, 1, 1, GridBagConstraints.EAST, lst_scanpos);
    AwtX.gridBagAdd(panAOI, 0, -1, 1, 1, GridBagConstraints.EAST, lst_scanarea);
    AwtX.gridBagAdd(panAOI, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binning);
    // (Trigger panel.)
    MuiPanel panTrig = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panTrig, 0, -1, 1, 1, GridBagConstraints.EAST, on_fd);
    AwtX.gridBagAdd(panTrig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_expmode);
    // (Exposure panel.)
    MuiPanel panExp = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panExp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_shutter);
    // (Gain panel.)
    MuiPanel panGain = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panGain, 0, -1, 1, 1, GridBagConstraints.EAST, lst_coarsegain);
    AwtX.gridBagAdd(panGain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_finegain);
    // Each numeric input is followed by its scroll pot, stretched to the panel width with no
    // insets.
    AwtX.gridBagAdd(panGain, 0, -1, 1, 1, GridBagConstraints.EAST,
      GridBagConstraints.HORIZONTAL, ni_finegain.getScrollPot(), new Insets(0, 0, 0, 0));
    AwtX.gridBagAdd(panGain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blacklevel);
    AwtX.gridBagAdd(panGain, 0, -1, 1, 1, GridBagConstraints.EAST,
      GridBagConstraints.HORIZONTAL, ni_blacklevel.getScrollPot(), new Insets(0, 0, 0, 0));
    // (Misc panel.)
    MuiPanel panMisc = new MuiPanel(new GridBagLayout());
    // Save and load buttons can be null, and the Misc card is only added when at least one of them
    // exists.
    if (btn_save != null)
      AwtX.gridBagAdd(panMisc, 0, -1, 1, 1, GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, btn_save);
    if (btn_load != null)
      AwtX.gridBagAdd(panMisc, 0, -1, 1, 1, GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, btn_load);
    // (Top panel.)
    card = new MuiCard(this, 589824);
    // The card names matter: showAndTell and setMuiDisable look up the current card by name and
    // treat "Port" specially.
    card.addCard(ui, "Port", "CamPort", panPort, "Communication");
    card.addCard(ui, "Gain", "CamGain", panGain, "Gain & Offset");
    card.addCard(ui, "Mode", "CamMode", panTrig, "Timing & Mode");
    card.addCard(ui, "AOI", "CamAOI", panAOI, "Area of Interest");
    if (btn_save != null || btn_load != null)
      card.addCard(ui, "Misc", "CamMisc", panMisc, "Miscellaneous");
    // (Exposure flipper.)
    flp_panexp = new MuiFlip();
    // Flip false shows an empty panel and flip true shows the Exposure box; setMuiDisable picks
    // true on every card except Port.
    flp_panexp.addFlip(false, new MuiPanel());
    flp_panexp.addFlip(true,
      new MuiBox1(ui, "Exposure", panExp, 3407872, 0.5));
    // PACK IT
swingSetLayout(new BorderLayout());
swingAdd(BorderLayout.NORTH, card);
swingAdd(BorderLayout.CENTER, flp_panexp);
swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));
    // The panel only opens the port and sets its initial enable state here when controlMode lacks
    // the NOSHOWANDTELL bit.
    if ((controlMode & NOSHOWANDTELL) == 0) showAndTell();
  }
  /**
   * Sets which controls are enabled and opens the serial channel. If the channel is then usable
   * and the Port card is still showing, it jumps to the Gain card and reveals the Exposure box. A
   * card-name lookup can throw IllegalArgumentException; that case is ignored and the card stays
   * as it is.
   */
  public void showAndTell() {
    setMuiDisable(state);
    rs232open(true);
    try {
      if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
        card.setCard("Gain");
        flp_panexp.setFlip(true);
      }
    } catch (IllegalArgumentException iae) {}
  }
  /**
   * Collects settings from the exposure flipper and then from each card's component, starting at
   * index 1. The open-ended loop stops at the first index for which getCardComponent throws
   * IllegalArgumentException.
   */
  protected void harvestCameraSettings(RefString rs, Object params[]) {
    snapSettings(rs, params, flp_panexp);
    for (int i = 1; true; ++i) {
      try {
        snapSettings(rs, params, card.getCardComponent(i));
      } catch (IllegalArgumentException iae) { break; }
    }
  }
  /**
   * Enables or disables each control from the channel status and the current state, then lets the
   * base class handle its own controls. Every camera control needs an open or offline channel;
   * `open` is read but not used below.
   */
  protected void setMuiDisable(CameraState state) {
    HitachiKPF102State kpfState = (HitachiKPF102State)state;
    boolean connect = isChannelOpenOrOffline();
    boolean open = isChannelOpen();
    // MODE
    on_fd.setActive(connect, 0);
    lst_expmode.setActive(connect, 0);
    // Shutter speed only applies in Fixed Shutter mode (0x66), so it is greyed out for Triggered
    // and Sync Non-Reset.
    lst_shutter.setActive(connect && kpfState.mode == 0x66, 0);
    lst_coarsegain.setActive(connect, 0);
    ni_finegain.setActive(connect, 0);
    ni_blacklevel.setActive(connect, 0);
    lst_binning.setActive(connect, 0);
    on_partialscan.setActive(connect, 0);
    // Scan position and area are only editable while partial scan is on.
    lst_scanpos.setActive(connect && kpfState.partialscan != 0, 0);
    lst_scanarea.setActive(connect && kpfState.partialscan != 0, 0);
    // EXPOSURE PANEL
    try {
      // Showing the exposure box on every card except Port keeps the exposure controls out of the
      // way while the port is being set up.
      flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
    } catch (IllegalArgumentException iae) {}
    super.setMuiDisable(kpfState);
  }
  /**
   * Copies every widget value into the given state, mapping the frame-on-demand switch from its 0
   * or 1 value to a boolean, before the base class reads its own fields.
   */
  protected void getMuiInput(CameraState state, Object target) {
    HitachiKPF102State kpfState = (HitachiKPF102State)state;
    kpfState.fd = on_fd.getTheVar().get() != 0;
    kpfState.mode = lst_expmode.getTheVar().get();
    kpfState.shutter = lst_shutter.getTheVar().get();
    kpfState.coarsegain = lst_coarsegain.getTheVar().get();
    kpfState.binning = lst_binning.getTheVar().get();
    kpfState.partialscan = on_partialscan.getTheVar().get();
    kpfState.scanposition = lst_scanpos.getTheVar().get();
    kpfState.scanarea = lst_scanarea.getTheVar().get();
    kpfState.finegain = ((RefInt)ni_finegain.getTheVar()).get();
    kpfState.blacklevel = ((RefInt)ni_blacklevel.getTheVar()).get();
    super.getMuiInput(state, target);
  }
  /**
   * Pushes every state field back into its widget, the reverse of getMuiInput, with fd written as
   * 1 or 0.
   */
  protected void setMuiInput(CameraState state) {
    HitachiKPF102State kpfState = (HitachiKPF102State)state;
    on_fd.updateVar(kpfState.fd ? 1 : 0);
    lst_expmode.updateVar(kpfState.mode);
    lst_shutter.updateVar(kpfState.shutter);
    lst_coarsegain.updateVar(kpfState.coarsegain);
    ni_finegain.updateVar(kpfState.finegain);
    ni_blacklevel.updateVar(kpfState.blacklevel);
    lst_binning.updateVar(kpfState.binning);
    on_partialscan.updateVar(kpfState.partialscan);
    lst_scanpos.updateVar(kpfState.scanposition);
    lst_scanarea.updateVar(kpfState.scanarea);
    super.setMuiInput(state);
  }
  /**
   * A null target applies every rule; otherwise only the rules for the widget that changed run, so
   * the most recent choice wins. For example, switching binning to 1 × 2 while partial scan is on
   * clears partial scan, but switching partial scan on while binning is 1 × 2 resets binning to
   * 0x0101.
   */
  protected void setStateConstraints(Object target, CameraState state) {
    HitachiKPF102State kpfState = (HitachiKPF102State)state;
    // BINNING
    if ((target == null || (target.equals(lst_binning)))) { // Binning only if all pixels.
      if (kpfState.binning != 0x0101 && kpfState.partialscan != 0) {
        kpfState.partialscan = 0;
      }
    }
    // PARTIAL SCAN
    if (target == null || (target.equals(on_partialscan))) { // Partial scan only without binning.
      if (kpfState.binning != 0x0101 && kpfState.partialscan != 0) kpfState.binning = 0x0101;
      // Partial scan together with frame on demand forces Fixed Shutter mode.
      if (kpfState.partialscan != 0 && kpfState.fd) { // Triggered only if all pixels.
        kpfState.mode = 0x66;
      }
    }
    // FRAME ON DEMAND
    if ((target == null || (target.equals(on_fd)))) { // Triggered only if all pixels.
      if (kpfState.partialscan != 0 && kpfState.fd) kpfState.mode = 0x66;
    }
    // EXTERNAL TRIGGER MODE
    if ((target == null || (target.equals(lst_expmode)))) {
      // Choosing Triggered or Sync Non-Reset while frame on demand is on turns partial scan off,
      // so the two rules above cannot undo this choice.
      if (kpfState.mode != 0x66 && kpfState.fd) kpfState.partialscan = 0;
    }
    // MINIMUM SHUTTER SPEED IN PARTIAL SCAN WITHOUT FRAME ON DEMAND
    if (kpfState.partialscan != 0 && !kpfState.fd) {
      if (kpfState.shutter == 30 || kpfState.shutter == 60 || kpfState.shutter == 125) {
        kpfState.shutter = 250;
      }
    }
    super.setStateConstraints(target, state);
  }
  /**
   * The reset is a lone enquiry byte sent straight to the port rather than through transmitBytes.
   * The camera does not answer it, so the code pauses for 100 ms instead of polling for a reply.
   */
  protected void camReset(boolean hard) throws SerialControlException {
    byte mesg[] = { 0x05 };
    rs232.xmt(mesg); logXmt(mesg); rs232.sleep(100); // Doesn't send a response, so do not wait for it.
    super.camReset(hard);
  }
  /**
   * Sends only the setting groups whose fields differ between next and current, or every group
   * when current is null. A value that is not in a switch sends nothing for that command. Errors
   * from sendSetting that are not rethrown are logged, and the upload goes on to the next setting.
   */
  protected int camUploadState(
    OutputStream bypassStream, CameraState next, CameraState current
  ) throws SerialControlException {
    HitachiKPF102State update = (HitachiKPF102State)next;
    HitachiKPF102State initial = (HitachiKPF102State)current;
    // EXTERNAL TRIGGER
    if (initial == null ||
      update.fd != initial.fd ||
      update.mode != initial.mode
    ) {
      // The camera expects the inverse of the switch here: frame on demand true is sent as 0 and
      // false as 1.
      sendSetting(bypassStream, 0x06, update.fd ? 0 : 1);
      switch (update.mode) {
        case 0x66: sendSetting(bypassStream, 0x04, 0); break;
        case 0x74: sendSetting(bypassStream, 0x04, 1); break;
        case 0x73: sendSetting(bypassStream, 0x04, 2); break;
      }
    }
    // EXPOSURE
    if (initial == null || update.shutter != initial.shutter) {
      switch (update.shutter) {
        case 30:    sendSetting(bypassStream, 0x08, 0); break;
        case 60:    sendSetting(bypassStream, 0x08, 1); break;
        case 125:   sendSetting(bypassStream, 0x08, 2); break;
        case 250:   sendSetting(bypassStream, 0x08, 3); break;
        case 1000:  sendSetting(bypassStream, 0x08, 4); break;
        case 2000:  sendSetting(bypassStream, 0x08, 5); break;
        case 4000:  sendSetting(bypassStream, 0x08, 6); break;
        case 10000: sendSetting(bypassStream, 0x08, 7); break;
      }
    }
    // GAIN
    if (initial == null ||
      update.coarsegain != initial.coarsegain ||
      update.finegain != initial.finegain
    ) {
      switch (update.coarsegain) {
        case 0: sendSetting(bypassStream, 0x0C, 0); break;
        case 6: sendSetting(bypassStream, 0x0C, 1); break;
        case 12: sendSetting(bypassStream, 0x0C, 2); break;
      }
      // Fine gain is resent whenever either gain value changes, because both share one condition.
      sendSetting(bypassStream, 0x18, update.finegain);
    }
    if (initial == null ||
      update.blacklevel != initial.blacklevel
    ) {
      sendSetting(bypassStream, 0x17, update.blacklevel);
    }
    // BINNING
    if (initial == null || update.binning != initial.binning) {
      // Only 1 × 1 (0x0101) is sent as 1; any other binning value is sent as 0.
      sendSetting(bypassStream, 0x1B, update.binning == 0x0101 ? 1 : 0);
    }
    // PARTIAL SCAN
    if (initial == null ||
      update.partialscan != initial.partialscan ||
      update.scanposition != initial.scanposition ||
      update.scanarea != initial.scanarea
    ) {
      // Only a partialscan value of exactly 1 is sent as 0; 0 and any other value are sent as 1.
      // Position and area are resent together with it.
      sendSetting(bypassStream, 0x15, update.partialscan == 1 ? 0 : 1);
      sendSetting(bypassStream, 0x0E, update.scanposition == 0x75 ? 0 : 1);
      switch (update.scanarea) {
        case 16:  sendSetting(bypassStream, 0x19, 0); break;
        case 32:  sendSetting(bypassStream, 0x19, 1); break;
        case 64:  sendSetting(bypassStream, 0x19, 2); break;
        case 128: sendSetting(bypassStream, 0x19, 3); break;
        case 256: sendSetting(bypassStream, 0x19, 4); break;
        case 512: sendSetting(bypassStream, 0x19, 5); break;
      }
    }
    return super.camUploadState(bypassStream, update, initial);
  }
  /**
   * Sends one frame and sorts its failures by code. Codes of -15 or lower (bad reply -15, no reply
   * -20, stream I/O -22) abort the upload. Higher codes, such as the -8 for a NAK, are posted to
   * the error log so the remaining settings still go out.
   */
  private void sendSetting(OutputStream bypassStream, int code, int value) throws SerialControlException {
    try {
      sendFrame(bypassStream, code, value);
    } catch (SerialControlException sce) {
      if (sce.code <= -15) throw sce;
      else MuiSystem.theErrorLog.post(this, sce);
    }
  }
  /**
   * Sends an enquiry byte, waits for its reply, and then sends the command frame, so each setting
   * costs two round trips on the serial line.
   */
  private void sendFrame(OutputStream bypassStream, int literalCode, int literalValue) throws SerialControlException {
    byte buffer[];
    // SEND ENQ
    buffer = new byte[1];
    buffer[0] = 0x05;
    transmitBytes(bypassStream, buffer);
    // BUILD THE FRAME
    buffer = new byte[18];
    // STX
    buffer[0] = (byte)STX;
    // NODE, in printable ASCII.
    buffer[1] = '0';
    buffer[2] = '0';
    // BLOCK ID, in printable ASCII.
    buffer[3] = 'F';
    buffer[4] = 'F';
    // ECHO, in printable ASCII.
    buffer[5] = '0';
    buffer[6] = '1';
    // COMMAND: base 16 in printable ASCII.
    buffer[7] = (byte)IntX.toUpperCaseHex(literalCode >> 4);
    buffer[8] = (byte)IntX.toUpperCaseHex(literalCode >> 0);
    // DATA: base 16 in printable ASCII.
    buffer[9] = (byte)IntX.toUpperCaseHex(literalValue >> 4);
    buffer[10] = (byte)IntX.toUpperCaseHex(literalValue >> 0);
    // RESERVED: just zero in ASCII.
    buffer[11] = '0';
    buffer[12] = '0';
    buffer[13] = '0';
    buffer[14] = '0';
    // ETX: a special character.
    buffer[15] = (byte)ETX;
    // BCC: 0xFF minus the sum of the bytes from STX through ETX, in printable ASCII.
    int check = 0xFF;
    for (int i = 0; i < 16; ++i) check -= buffer[i];
    buffer[16] = (byte)IntX.toUpperCaseHex(check >> 4);
    buffer[17] = (byte)IntX.toUpperCaseHex(check >> 0);
    // TRANSMIT THE FRAME (AND WAIT FOR A RESPONSE)
    transmitBytes(bypassStream, buffer);
  }
  /////// IO
  private void transmitBytes(OutputStream bypassStream, byte bufferxmt[]) throws SerialControlException {
    // With a bypass stream, the frame is written there and no reply is awaited, and an IOException
    // becomes error -22. Otherwise the bytes go to the serial port, and the method returns only
    // after a single ACK byte; every other outcome throws.
    if (bypassStream != null) {
      try {
        bypassStream.write(bufferxmt);
      } catch (IOException ioe) {
        throw new SerialControlException(
          -22,
          errorMessage(SerialControlException.mesgIO, ioe.getMessage())
        );
      }
    } else {
      // RECEIVE QUEUE
      rs232.rcvPollAndQueue();
      // Stale bytes are polled in and dropped first, so the reply checked below can only come from
      // this transmission.
      rs232.rcvQueueRemoveAllElements(); // Clear queue ready for new response.
      // TRANSMIT
      rs232.xmt(bufferxmt); logXmt(bufferxmt); // Send the command out over the line.
      // RECEIVE
      long timeStart = System.currentTimeMillis();
      long timeNow = System.currentTimeMillis();
      int nBytes;
      // Polls until state.timeout milliseconds have passed since sending, stopping as soon as any
      // data has arrived; the status panel is tickled on each pass so it shows activity.
      while (timeStart + state.timeout > System.currentTimeMillis()) {
        rs232.rcvPollAndQueue();
        rs232.rcvMergeElements();
        nBytes = rs232.rcvHasData();
        if (nBytes > 0) break;
        timeNow = System.currentTimeMillis();
        rs232.sleep(timeNow - timeStart < 100 ? 10 : 25); // Poll every 10 ms at first, then every 25 ms.
        if (pan_status != null) pan_status.tickle();
      }
      // Allow lag bytes to join.
      rs232.rcvMergeElements();
      // Response or not?
      if (rs232.rcvQueueSize() == 0) {
        // Nothing arrived within the timeout, which is reported as error -20 together with the
        // frame that was sent.
        throw new SerialControlException(-20,
          errorMessage(SerialControlException.mesgNoResponse, bufferxmt));
      }
      // RESPONSE CHECK
      byte bufferrcv[] = rs232.rcvQueueElementAt(0);
      logRcv(bufferrcv);
      rs232.rcvQueueRemoveElementAt(0);
      // A reply of any length other than one byte, or a single byte that is neither ACK nor NAK,
      // is a bad response (-15). A NAK gives -8, which sendSetting logs rather than rethrows.
      if (bufferrcv.length != 1) {
        throw new SerialControlException(-15,
          errorMessage(SerialControlException.mesgBadResponse, bufferxmt, bufferrcv));
      }
      if (bufferrcv[0] == NAK) {
        throw new SerialControlException(-8,
          errorMessage(SerialControlException.mesgNackBadUse, bufferxmt, bufferrcv));
      } else if (bufferrcv[0] == ACK) {
        return;
      } else {
        throw new SerialControlException(-15,
          errorMessage(SerialControlException.mesgBadResponse, bufferxmt, bufferrcv));
      }
    }
  }
  /////// INPUTEE responsivity
  public void muiAction(Object source, Object filter, Object action) {
    // Changing cards only re-evaluates which controls are enabled, so the exposure box follows the
    // card. Any other input is read into the state and then handed to the base class.
    if (source == card) {
      setMuiDisable(state);
    } else {
      if (source instanceof MuiInput) getMuiInput(source);
      super.muiAction1(source, filter);
    }
  }
  // EXTERNAL INPUT-OUTPUT
  public void setState(HitachiKPF102State copy) {
    // An incoming state equal to the current one is ignored. Otherwise its fields are copied into
    // the panel's own state object, which the base class then applies.
    if (state.equals(copy)) return;
    copy.copy(copy, state);
    super.setCameraState(state);
  }
  public HitachiKPF102State getState() {
    // A clone is returned so callers cannot change the panel's live state.
    return (HitachiKPF102State)state.clone();
  }

}
