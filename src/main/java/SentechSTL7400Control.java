/*
 * Builds a Swing control panel for a camera driven over RS-232, and moves its settings between the
 * on-screen inputs, a state object and the camera's carriage-return-terminated ASCII commands. The
 * constructor fixes the serial parameters, creates inputs bound to the initial state, places them
 * on tabbed cards and may open the port. User edits go through getMuiInput into the state, and
 * setStateConstraints keeps the ganged gain tied to the four channel gains. camUploadState sends
 * only fields that differ from a shadow state, and camDownloadState rebuilds the state from
 * queries. Errors with codes at or above -14 are logged by send and query; lower codes propagate
 * to the caller.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

class SentechSTL7400Control extends CameraControlRS232 {
  MuiCard   card;
  MuiTextInput txt_version;
  MuiDoxInput  dox_ctrl;
  MuiListInput lst_sync, lst_bits;
  MuiNumInput[] ni_gain = new MuiNumInput[4];
  MuiNumInput ni_gaingang;

  String cameraModel;

public SentechSTL7400Control(MuiInputee inputee, SentechSTL7400State init, SerialControlParms srl, String checkPort,
                             String cameraModel, SerialControl rs232, int flags) {
  super(inputee, init, checkPort, srl, 14527, "", rs232);
  this.cameraModel = cameraModel;

  // The serial settings are forced here, overriding whatever srl carried in, and then pushed into
  // the port parameter panel so it shows the values actually used.
  srl.baud = 9600;
  srl.bits = 8;
  srl.parity = 'n';
  srl.stopbits = 20;
  srl.flow = 0;
  pck_rs232parm.setParms(srl);

  MoiFrases txt = new MoiFrases(this.getClass());
  String gen = "Identification, as reported by the camera.";
  String con = "Status, as reported by the camera.";
  String rem = "See the Sentech camera's manual for more information.";
  String mod = "Adjustment of the camera's operating mode.";

  txt_version = new MuiTextInput(this, txt, "Version",
                                 new RefStringVar(init.version),
                                 MuiStyle.intWidth, false, 11);
  txt_version.setTip(txt, gen + "  " + rem);

  // The item characters 's' and 'd' become the values of state.ctrl, which setMuiDisable and
  // camUploadState test against 's'.
  dox_ctrl = new MuiDoxInput(this, new RefIntVar(init.ctrl), -1, true, 131120);
  dox_ctrl.addItem(txt, "Control via Serial", 's', true);
  dox_ctrl.addItem(txt, "Control via DIP Switches", 'd', true);
  dox_ctrl.fixVar();
  dox_ctrl.setTip(txt, mod + "  " + rem);

  lst_sync = new MuiListInput(this, new RefIntVar(init.sync), txt, "Sync Mode", MuiStyle.intWidth, true, 0);
  // Items store character codes, so state.sync holds 'a' or 'e', matching the mapping in
  // camDownloadState and camUploadState.
  lst_sync.addItem(txt, "Auto", (int)'a');
  lst_sync.addItem(txt, "External", (int)'e');
  lst_sync.fixVar();
  lst_sync.setTip(txt, mod + "  " + rem);

  lst_bits = new MuiListInput(this, new RefIntVar(init.bits), txt, "Bits", MuiStyle.intWidth, true, 0);
  lst_bits.addItem(txt, "8", 8);
  lst_bits.addItem(txt, "10", 10);
  lst_bits.fixVar();
  lst_bits.setTip(txt, mod + "  " + rem);

  // Each channel input is bound to init.gain[i] and limited to 0..255, with base-10 text and a
  // step of 1.
  for (int i=0; i<4; i++) {
    ni_gain[i] =  new MuiNumInput(this, txt, "Channel "+(1+i)+" Gain", (String)null,
                                  new RefIntVar(init.gain[i]),
                                  new MoiConstraintLong(0L, 255L), new MoiStrLong(10),
                                  new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
    ni_gain[i].setTip(txt, mod + "  " + rem);
  }

  // The ganged input edits all four channels at once; setStateConstraints keeps its value equal to
  // the lowest channel gain.
  ni_gaingang =  new MuiNumInput(this, txt, "Gain", (String)null,
                                 new RefIntVar(init.gaingang),
                                 new MoiConstraintLong(0L, 255L), new MoiStrLong(10),
                                 new MoiIncDecLong(1L), MuiStyle.intWidth, -732889088);
  ni_gaingang.setTip(txt, mod + "  " + rem);

  btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0, this, txt, "Load Factory Defaults", 0, 64);
  btn_camPresets[0].setTip(txt, mod + "  " + rem);

  btn_loadEeprom[0] = new CameraControlPanel.CamLoadEepromButton(0, this, txt, "Load from EEPROM", 0, 64);
  btn_saveEeprom[0] = new CameraControlPanel.CamSaveEepromButton(0, this, txt, "Save to EEPROM", 0, 64);
  btn_loadEeprom[0].setTip(txt, mod + "  " + rem);
  btn_saveEeprom[0].setTip(txt, mod + "  " + rem);

  // Reads the freshly built widget values back into init, so the state matches what the inputs
  // hold before anything is laid out.
  getMuiInput(init, null);

// -- Layout (rows placed relatively) -------------------------------------------------------------
  MuiPanel pan0 = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd( pan0, 0,-1, 1,1, GridBagConstraints.EAST , pck_rs232parm );
  AwtX.gridBagAdd( pan0, 0,-1, 1,1, GridBagConstraints.EAST , lst_ctrlmode );
  AwtX.gridBagAdd( pan0, 0,-1, 1,1, GridBagConstraints.EAST , lst_logging, MuiStyle.getScaledVerticalInsets() );
  AwtX.gridBagAdd( pan0, 0,-1, 1,1, GridBagConstraints.EAST , btn_exportCommands, MuiStyle.getScaledVerticalInsets(25) );

  MuiPanel pan1A = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd( pan1A, 0,-1, 2,1, GridBagConstraints.EAST , ni_gaingang );
  // The ganged gain's slider takes the full row width because it has horizontal fill and a weight
  // of 1.
  AwtX.gridBagAdd( pan1A, 0,-1, 2,1, 1.,0., GridBagConstraints.EAST , GridBagConstraints.HORIZONTAL , ni_gaingang.getScrollPot(), new Insets(0,0,0,0) );
  AwtX.gridBagAdd( pan1A, 0,-1, 2,1, GridBagConstraints.EAST , ni_gain[0] );
  AwtX.gridBagAdd( pan1A, 0,-1, 2,1, GridBagConstraints.EAST , ni_gain[1] );
  AwtX.gridBagAdd( pan1A, 0,-1, 2,1, GridBagConstraints.EAST , ni_gain[2] );
  AwtX.gridBagAdd( pan1A, 0,-1, 2,1, GridBagConstraints.EAST , ni_gain[3] );

  MuiPanel pan2 = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd( pan2, 0,-1, 2,1, GridBagConstraints.EAST , dox_ctrl );
  AwtX.gridBagAdd( pan2, 0,-1, 2,1, GridBagConstraints.EAST , lst_sync );
  AwtX.gridBagAdd( pan2, 0,-1, 2,1, GridBagConstraints.EAST , lst_bits );

  MuiPanel pan3 = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd( pan3, 0,-1, 2,1, GridBagConstraints.EAST , txt_version );

  MuiPanel pan4 = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd( pan4, 0,-1, 2,1, GridBagConstraints.EAST , GridBagConstraints.HORIZONTAL , btn_camPresets[0] );
  AwtX.gridBagAdd( pan4, 0,-1, 2,1, GridBagConstraints.EAST , GridBagConstraints.HORIZONTAL , btn_saveEeprom[0] );
  AwtX.gridBagAdd( pan4, 0,-1, 2,1, GridBagConstraints.EAST , GridBagConstraints.HORIZONTAL , btn_loadEeprom[0] );
  // The generic save and load buttons come from the superclass and are added only when they exist.
  if (btn_save != null) {
   AwtX.gridBagAdd(pan4, 0,-1, 1,1, GridBagConstraints.EAST, btn_save);
  }
  if (btn_load != null) {
   AwtX.gridBagAdd(pan4, 0,-1, 1,1, GridBagConstraints.EAST, btn_load);
  }

  // The card names "Port" and "Gain" are used by showAndTell, and the order of the cards matters
  // to harvestCameraSettings, which skips index 0 (Port).
  card = new MuiCard(this, 589824);
  card.addCard(txt, "Port", "CamPort", pan0, "Communication");
  card.addCard(txt, "Gain", "CamGain", pan1A, "Gain");
  card.addCard(txt, "Mode", "CamMode", pan2, "Mode");
  card.addCard(txt, "Info", "CamInfo", pan3, "Information");
  card.addCard(txt, "Misc", "CamMisc", pan4, "Miscellaneous");

  swingSetLayout(new BorderLayout());
  swingAdd("North",  card);
  swingAdd("South",  new MuiBox1(pan_status, 3407872));
  // The literal 00020000 is octal, so it tests a single flag bit; when that bit is set, the panel
  // is neither activated nor connected here.
  if ((flags & 00020000) == 0) showAndTell();
}

/**
 * Sets which inputs are active, opens the port, and moves off the Port card to Gain once a channel
 * is available. An IllegalArgumentException from the card calls is ignored and leaves the current
 * card in place.
 */
public void showAndTell() {
  setMuiDisable(state);
  rs232open(true);
  try {
    if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) card.setCard("Gain");
  }
  catch (IllegalArgumentException ex) {}
}

/**
 * Snaps the settings of every card from index 1 upward. The loop has no other exit, so it relies
 * on getCardComponent throwing IllegalArgumentException past the last card.
 */
protected void harvestCameraSettings(RefString str_ref, Object[] args) {
  try {
    int i = 1;
    while (true) {
      snapSettings(str_ref, args, card.getCardComponent(i));
      ++i;
    }
  }
  catch (IllegalArgumentException ex) {}
}

/**
  Set the MUI control's active states for the current state.
*/
protected void setMuiDisable(CameraState state_) {
  SentechSTL7400State state = (SentechSTL7400State)state_;
  boolean online = isChannelOpenOrOffline();
  isChannelOpen();

  // The version field is display-only and is never made editable; only its flag argument changes
  // with the online state.
  txt_version.setActive(false, online ? 0x00000002|0x00000001 : 0);

  dox_ctrl.setActive(online, 0);
  // The mode and gain inputs are editable only while online and under serial control ('s'). With
  // 'd' (DIP switches), only the control toggle stays active.
  lst_sync.setActive(online && state.ctrl=='s', 0);
  lst_bits.setActive(online && state.ctrl=='s', 0);
  for (int i=0; i<4; i++) ni_gain[i].setActive(online && state.ctrl=='s', 0);
  ni_gaingang.setActive(online && state.ctrl=='s', 0);

  super.setMuiDisable(state);
}


protected void camPreset(OutputStream stream, CameraState state_, int preset)
 throws SerialControlException {
  // A failure of "init" that send did not already absorb is logged here, so the superclass preset
  // still runs.
  try { send(stream,"init"); }
  catch (SerialControlException ex) {
    MuiSystem.theErrorLog.post(this,ex);
  }
  super.camPreset(stream, this.state, preset);
}

protected int camEeprom(OutputStream stream, CameraState state_, int op, int slot)
 throws SerialControlException {
  // Only 'l' and 's' send a command; any other op sends nothing. The result of the superclass call
  // is ignored and 0 is always returned.
  if (op=='l') { send(stream,"load"); }
  if (op=='s') { send(stream,"save"); }
  super.camEeprom(stream, this.state, op, slot);
  return 0;
}

private int gainmax(SentechSTL7400State state) {
  return Math.max(state.gain[0], Math.max(state.gain[1], Math.max(state.gain[2], state.gain[3])));
}
private int gainmin(SentechSTL7400State state) {
  return Math.min(state.gain[0], Math.min(state.gain[1], Math.min(state.gain[2], state.gain[3])));
}

protected void setStateConstraints(Object src, CameraState state_) {
  SentechSTL7400State state = (SentechSTL7400State)state_;

  // Shifts all channels by the same amount so their minimum equals the new ganged value, then
  // moves them back into 0..255 as a block. Example: gains {10,20,30,40} with gang 240 give
  // {240,250,260,270}; the maximum is 15 over 255, so the result is {225,235,245,255}, and the
  // gang becomes 225.
  if (src == ni_gaingang && ni_gaingang != null) {
    int m = gainmin(state);
    state.gain[0] += state.gaingang - m;
    state.gain[1] += state.gaingang - m;
    state.gain[2] += state.gaingang - m;
    state.gain[3] += state.gaingang - m;
    m = gainmin(state);
    if (m < 0) {
      state.gain[0] += -m;
      state.gain[1] += -m;
      state.gain[2] += -m;
      state.gain[3] += -m;
    }
    m = gainmax(state);
    if (m >  255) {
      state.gain[0] += -(m-255);
      state.gain[1] += -(m-255);
      state.gain[2] += -(m-255);
      state.gain[3] += -(m-255);
    }
    state.gaingang = gainmin(state);
  }
  // A direct channel edit, or a null source, re-derives the ganged value as the lowest of the four
  // channel gains.
  if (src==ni_gain[0] || src==ni_gain[1] || src==ni_gain[2] || src==ni_gain[3] || src==null) {
    state.gaingang = gainmin(state);
  }

  super.setStateConstraints(src, state);
}

protected void setMuiConstraints(Object src, CameraState state_) {
  SentechSTL7400State state = (SentechSTL7400State)state_;
  super.setMuiConstraints(src, state);
}

/**
  Set this object's state based on user input, with validation and side effects.
  <br>Usage: muiAction(), and read methods during Control construction.
*/
protected void getMuiInput(CameraState state_, Object src) {
  SentechSTL7400State state = (SentechSTL7400State)state_;

// -- Get MUI state. --------------------------------------------------------------------------
  state.ctrl = dox_ctrl.getTheVar().get();
  state.sync = lst_sync.getTheVar().get();
  state.bits = lst_bits.getTheVar().get();
  state.gain[0] = ((RefInt) ni_gain[0].getTheVar()).get();
  state.gain[1] = ((RefInt) ni_gain[1].getTheVar()).get();
  state.gain[2] = ((RefInt) ni_gain[2].getTheVar()).get();
  state.gain[3] = ((RefInt) ni_gain[3].getTheVar()).get();
  state.gaingang = ((RefInt) ni_gaingang.getTheVar()).get();

  super.getMuiInput(state, src);
}

protected void setMuiInput(CameraState state_) {
  SentechSTL7400State state = (SentechSTL7400State)state_;

  // This is the reverse of getMuiInput: each state field is pushed into its widget.
  txt_version.updateVar(state.version);
  dox_ctrl.updateVar(state.ctrl);
  lst_sync.updateVar(state.sync);
  lst_bits.updateVar(state.bits);
  ni_gain[0].updateVar(state.gain[0]);
  ni_gain[1].updateVar(state.gain[1]);
  ni_gain[2].updateVar(state.gain[2]);
  ni_gain[3].updateVar(state.gain[3]);
  ni_gaingang.updateVar(state.gaingang);

  super.setMuiInput(state);
}

/**
  Send state to camera's remote control interface.
  Usually called by the super's upload() method.
*/
protected int camUploadState(OutputStream stream, CameraState state_, CameraState shadow_)
 throws SerialControlException {
  SentechSTL7400State state = (SentechSTL7400State)state_;
  SentechSTL7400State shadow = (SentechSTL7400State)shadow_;

  // A null shadow forces every command to be sent. ctrl 's' is sent as 1 and sync 'a' as 0; bits
  // is sent as the number itself.
  if (shadow==null || state.ctrl  != shadow.ctrl)  send(stream,"ctrl="   + (state.ctrl=='s'?"1":"0"));
  if (shadow==null || state.bits  != shadow.bits)  send(stream,"bit="    + (state.bits));
  if (shadow==null || state.sync  != shadow.sync)  send(stream,"sync="   + (state.sync=='a'?"0":"1"));
  // Any gain-related change resends gainpos and all four channels, with gainpos as the register
  // suffix; for example, gainpos 1 and gain[0] 50 send "ch1gain1=50".
  if (shadow==null || state.gain[0] != shadow.gain[0] || state.gain[1] != shadow.gain[1]
                   || state.gain[2] != shadow.gain[2] || state.gain[3] != shadow.gain[3]
                   || state.gainpos != shadow.gainpos                 || state.gaingang != shadow.gaingang) {
    send(stream,"gainpos="+state.gainpos);
    {
      send(stream,"ch1gain"+state.gainpos+"="+state.gain[0]);
      send(stream,"ch2gain"+state.gainpos+"="+state.gain[1]);
      send(stream,"ch3gain"+state.gainpos+"="+state.gain[2]);
      send(stream,"ch4gain"+state.gainpos+"="+state.gain[3]);
    }
  }

  return super.camUploadState(stream, state, shadow);
}

protected void send(OutputStream stream, String command)
 throws SerialControlException {
  try {
    send1(stream, command);
  }
  catch (SerialControlException ex) {
    // Codes -14, -8, -6 and -5 (an undefined reply or a NACK) are only logged. Lower codes, such
    // as -15 for a bad reply, -20 for no response and -22 for an I/O error, are rethrown.
    if (ex.code >= -14) MuiSystem.theErrorLog.post(this,ex);
    else throw ex;
  }
}

protected void send1(OutputStream stream, String command)
 throws SerialControlException {
  // With a stream, the command is written with a trailing CR and no reply is read; an IOException
  // becomes code -22. Without a stream, the camera must answer "OK" in any case, or code -14 is
  // thrown.
  if (stream != null) {
    try {
      stream.write(StringX.getLowBytes(command+"\r"));
    }
    catch (IOException ex) {
      throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, ex.getMessage() ));
    }
    return;
  }

  String response = query1(command);
  if (!(response.equalsIgnoreCase("OK"))) {
    throw new SerialControlException(-14, errorMessage(SerialControlException.mesgUndefResponse, command, response));
  }
}

protected void camDownloadID(CameraState state_)
 throws SerialControlException {
  SentechSTL7400State state = (SentechSTL7400State)state_;

  // The version is cleared first so that a query failing with an exception leaves it empty rather
  // than keeping a stale value.
  state.version = "";
  state.version = query("ver");

  super.camDownloadID(state);
}

/**
  Get state from camera's remote control interface.
*/
protected void camDownloadState(CameraState state_)
 throws SerialControlException {
  SentechSTL7400State state = (SentechSTL7400State)state_;

  // The replies are mapped back to characters: ctrl 0 becomes 'd' and anything else 's'; sync 0
  // becomes 'a' and anything else 'e'. gainpos is read first because the channel queries embed it.
  // gaingang is derived from the channels, not queried.
  state.ctrl = queryInt("ctrl?") == 0 ? 'd' : 's';
  state.bits = queryInt("bit?");
  state.sync = queryInt("sync?") == 0 ? 'a' : 'e';
  state.gainpos  = queryInt("gainpos?");
  state.gain[0]  = queryInt("ch1gain"+state.gainpos+"?");
  state.gain[1]  = queryInt("ch2gain"+state.gainpos+"?");
  state.gain[2]  = queryInt("ch3gain"+state.gainpos+"?");
  state.gain[3]  = queryInt("ch4gain"+state.gainpos+"?");
  state.gaingang = gainmin(state);

  super.camDownloadState(state);
}

protected String query(String command)
 throws SerialControlException {
  try { return query1(command); }
  catch (SerialControlException ex) {
    // Absorbed errors yield an empty string, so callers must cope with "".
    if (ex.code >= -14) {
      MuiSystem.theErrorLog.post(this,ex);
      return "";
    }
    else throw ex;
  }
}

protected int queryInt(String command)
 throws SerialControlException {
  // A reply that query logged and replaced with "" fails parseInt, so it reaches the caller as
  // code -15 naming the command and the reply.
  String response = "";
  try {
    response = query(command);
    return Integer.parseInt(response);
  }
  catch (SerialControlException ex) {
    if (ex.code >= -14) {
      MuiSystem.theErrorLog.post(this,ex);
      return 0;
    }
    else throw ex;
  }
  catch (NumberFormatException ex) {
    throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, command, response));
  }
}

/**
  Send command to camera and get (ASCII)response.
*/
protected String query1(String command)
 throws SerialControlException {
  // Pending input is drained before transmitting, so leftover bytes are not mistaken for this
  // command's reply.
  rs232.rcvPollAndQueue();
  rs232.rcvQueueRemoveAllElements();
  rs232.xmt(StringX.getLowBytes(command+"\r"));
  logXmt(command+"\r");

  long cmdTime = System.currentTimeMillis();
  // The loop polls until a CR arrives or state.timeout milliseconds pass. It sleeps 10 ms during
  // the first 100 ms and 25 ms after that, and keeps the status panel alive meanwhile.
  while (cmdTime + state.timeout > System.currentTimeMillis()) { // wait for complete response
    rs232.rcvPollAndQueue();
    rs232.rcvMergeElements();
    if (rs232.rcvHasString("\r")) break;
    long now = System.currentTimeMillis();
    rs232.sleep( (now-cmdTime < 100) ? 10 : 25 );
    if (pan_status != null) pan_status.tickle();
  }
  rs232.rcvMergeElements();

  // Only an empty queue counts as no response; a partial reply goes on to the CR check.
  if (rs232.rcvQueueSize() == 0) { // could've been any number of reasons
    throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, command) );
  }

  // Only the first queued element is used as the reply, and it is removed so it is not read again.
  byte[] response = rs232.rcvQueueElementAt(0);
  rs232.rcvQueueRemoveElementAt(0);
  logRcv(response);
  String str = new String(response);
  if (!str.endsWith("\r")) {
    throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, command, str));
  }
  // The camera's error replies TO, NE and NC map to codes -6, -5 and -8. Each is below send's
  // logging threshold only when it is not -5, -6 or -8 at or above -14, so send and query log all
  // three.
  if (str.equalsIgnoreCase("TO"+"\r")) {
    throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, command, str));
  }
  if (str.equalsIgnoreCase("NE"+"\r")) {
    throw new SerialControlException(-5, errorMessage(SerialControlException.mesgNackRange, command, str));
  }
  if (str.equalsIgnoreCase("NC"+"\r")) {
    throw new SerialControlException(-8, errorMessage(SerialControlException.mesgNackBadUse, command, str));
  }
  // The trailing CR is stripped, so "123\r" becomes "123".
  return str.substring(0, str.length() - 1);
}

public void muiAction(Object src, Object arg, Object extra) {
  // For input widgets, the edited value is read into the state before the superclass handles the
  // action.
  if (src instanceof MuiInput) getMuiInput(src);
  muiAction1(src, arg);
}

public void muiAction1(Object src, Object arg) {
  super.muiAction1(src, arg);
}

// -- Public I/O Interface ------------------------------------------------------------------------

public void setState(SentechSTL7400State state_) {
  // An equal state is ignored. Otherwise the fields are copied into the panel's own state object,
  // which is then applied through setCameraState.
  if (state.equals(state_)) return;
  state_.copy(state_, state);
  super.setCameraState(state);
}

public SentechSTL7400State getState() {
  // Callers get a clone, so changing it, including its gain array, does not alter the panel's
  // state.
  return (SentechSTL7400State)(state.clone());
}

} // class
