/*
 * Drives an Illumination Technologies 3900 light source over RS-232 with
 * carriage-return-terminated text commands, and shows its settings in a tabbed panel. The
 * constructor builds widgets bound to the state's fields, lays them out in Port, Ctrl, Stat and
 * optional Misc cards, then opens the port. getMuiInput and setMuiInput move values between
 * widgets and state. camUploadState sends changed settings through xmt, while camDownloadID and
 * camDownloadState read status and settings back through query. When talking to the port, each
 * command waits up to one second for its reply before the next is sent.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

//Control for the Illumination Technologies 3900 serial light source.

class IlluminationTechnologies3900Control extends CameraControlRS232 {

  MuiCard card;
  MuiNumInput ni_level;
  MuiNumInput ni_temp;

  MuiListInput lst_mode;

  MuiTextInput txt_version;
  MuiTextInput txt_lamp;

  public IlluminationTechnologies3900Control(MuiInputee inputee,
      IlluminationTechnologies3900State state,
      SerialControlParms scp,
      String cameraName, String lm, int flags) {

    super(inputee, state, cameraName, scp, 0x38BD, "YesLoad,YesSave,NonCameraActivityStyle");
    setTipsUsingNoun("device");

    //enforce the following
    scp.baud = 9600;
    // Overwrites the caller's parameter object, so whatever was passed in becomes 9600 baud, 8
    // data bits and no parity before the parameter panel shows it.
    scp.bits = 8;
    scp.parity = 'n';
    scp.stopbits = 10;
    scp.flow = 0;
    pck_rs232parm.setParms(scp);

    //local strings
    MoiFrases f = new MoiFrases(getClass());
    String C1 = "Identification, as reported by the device.";
    String C2 = "Status, as reported by the device.";
    String C3 = "See the Illumination Technologies device's manual for more information.";
    String C4 = "Adjustment of the device's operating mode.";

    // Version, lamp and temperature are filled only from device replies; setMuiDisable keeps these
    // widgets inactive.
    txt_version = new MuiTextInput(this, f, "Version", new RefStringVar(state.theVersion), MuiStyle.intWidth, false, 11);
    txt_version.setTip(f, C1+" "+C3);

    txt_lamp = new MuiTextInput(this, f, "Lamp Status", new RefStringVar(state.lampstatus), MuiStyle.intWidth, false, 11);
    txt_lamp.setTip(f, C2+" "+C3);

    // Intensity is limited to 0..255 and steps by 1; camUploadState sends it with the DAC command.
    ni_level = new MuiNumInput(this, f, "Intensity", null, new RefIntVar(state.level), new MoiConstraintLong(0L, 255L, 'i', 256), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -732889088);
    ni_level.setTip(f, C4+" "+C3);

    // On maps to 1 and Off to 0, the same values sent with SSR= and read back by SSR?.
    lst_mode = new MuiListInput(this, new RefIntVar(state.mode), f, "Lamp Power", MuiStyle.intWidth, true, 0);
    lst_mode.addItem(f, "On", 1);
    lst_mode.addItem(f, "Off", 0);
    lst_mode.setTip(f, C4+" "+C3);

    ni_temp = new MuiNumInput(this, f, "Temperature", null, new RefDblVar(state.temp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, 8);
    ni_temp.setTip(f, C2+" "+C3);

    btn_camUpdateID = new MuiButton(this, f, "Update Status", MuiStyle.intWidth, 72);
    btn_camUpdateID.setTip(f, C2+" "+C3);

    // Pulls the widgets' starting values back into the state so the two agree before any upload.
    getMuiInput(state, null);

    //make the panes

    //comm pane
    MuiPanel pan_comm = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_comm, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(pan_comm, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(pan_comm, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_comm, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

    //Control pane
    MuiPanel pan_ctrl = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_ctrl, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_mode);
    AwtX.gridBagAdd(pan_ctrl, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_level, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_ctrl, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_level.getScrollPot(), new Insets(0, 0, 0, 0));

    //Status pane
    MuiPanel pan_stat = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_stat, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, txt_version);
    AwtX.gridBagAdd(pan_stat, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, txt_lamp);
    AwtX.gridBagAdd(pan_stat, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_temp);
    AwtX.gridBagAdd(pan_stat, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, btn_camUpdateID);

    //file pane
    MuiPanel pan_file = new MuiPanel(new GridBagLayout());
    // Save and load buttons may be absent, so each is added only if it exists, and the Misc card
    // appears only when at least one does.
    if(btn_save != null)
      AwtX.gridBagAdd(pan_file, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, btn_save, MuiStyle.getScaledVerticalInsets());
    if(btn_load != null)
      AwtX.gridBagAdd(pan_file, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, btn_load);

    //create a new card
    card = new MuiCard(589824);

    card.addCard(f, "Port", "CamPort", pan_comm, "Communication");
    card.addCard(f, "Ctrl", "CamCtrl", pan_ctrl, "Control");
    card.addCard(f, "Stat", "CamStat", pan_stat, "Status");
    if(btn_save != null || btn_load != null)
      card.addCard(f, "Misc", "CamMisc", pan_file, "Miscellaneous");

    swingSetLayout(new BorderLayout());
    swingAdd("Center", card);
    swingAdd("South", new MuiBox1(pan_status, 3407872));

    // With NOSHOWANDTELL set in flags, the constructor neither sets widget activity nor opens the
    // port.
    if((flags & NOSHOWANDTELL) == 0)
      showAndTell();
  }


  public void showAndTell() {
    setMuiDisable(state);
    rs232open(true);
  }

  protected void setMuiDisable(CameraState Astate) {
    IlluminationTechnologies3900State a = (IlluminationTechnologies3900State) Astate;
    boolean isopen = isChannelOpenOrOffline();
    isChannelOpen();

    // Status widgets are never editable; only their second argument changes with whether the
    // channel is open or offline.
    txt_version.setActive(false,isopen ? 3 : 0);
    txt_lamp.setActive(false,isopen ? 3 : 0);
    ni_temp.setActive(false,isopen ? 3 : 0);

    // Settings and the status button can be used only while the channel is open or offline.
    ni_level.setActive(isopen, 0);
    lst_mode.setActive(isopen, 0);
    btn_camUpdateID.setActive(isopen, 0);

    super.setMuiDisable(a);
  };

  protected void getMuiInput(CameraState Astate, Object src) {
    IlluminationTechnologies3900State a = (IlluminationTechnologies3900State) Astate;

    // Only mode, level and temperature are read back; the version and lamp text widgets are never
    // written to the state here.
    a.mode = lst_mode.getTheVar().get();
    a.level = ((RefInt)ni_level.getTheVar()).get();
    a.temp = ((RefDbl)ni_temp.getTheVar()).get();

    super.getMuiInput(Astate, src);
  }

  protected void setMuiInput(CameraState Astate) {
    IlluminationTechnologies3900State a = (IlluminationTechnologies3900State) Astate;

    txt_version.updateVar(a.theVersion);
    txt_lamp.updateVar(a.lampstatus);
    ni_temp.updateVar(a.temp);
    ni_level.updateVar(a.level);
    lst_mode.updateVar(a.mode);
    super.setMuiInput(a);
  }

  /*****************************************************************************
   *                        Device Communication
   *****************************************************************************/

  protected int camUploadState(OutputStream ostream, CameraState Acur, CameraState Aprior) throws SerialControlException {
    IlluminationTechnologies3900State cur = (IlluminationTechnologies3900State) Acur;
    IlluminationTechnologies3900State prior = (IlluminationTechnologies3900State)Aprior;

    // With no prior state every setting is sent; otherwise only changed ones, so moving level from
    // 128 to 200 with mode unchanged sends just DAC=200.
    if(prior == null || cur.level != prior.level) xmt(ostream, "DAC="+Integer.toString(cur.level));
    if(prior == null || cur.mode != prior.mode) xmt(ostream, "SSR="+Integer.toString(cur.mode));

    return(super.camUploadState(ostream, cur, prior));
  }

  private void xmt(OutputStream ostream, String message) throws SerialControlException {
    // Errors with a code above -15 are only posted to the error log so the upload goes on; the
    // -15, -20 and -22 errors raised in xmt1 are not above -15 and are rethrown.
    try{xmt1(ostream, message);} catch(SerialControlException e) {if(e.code > -15) MuiSystem.theErrorLog.post(this, e); else throw e;}
  }

  private void xmt1(OutputStream ostream, String message) throws SerialControlException {
    // With a stream given, the command and its carriage return are just written there and no reply
    // is read.
    if(ostream != null) {
      try { ostream.write(StringX.getLowBytes(message));
        ostream.write(StringX.getLowBytes("\r"));
      } catch(IOException e) {
        throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
      }
    }

    else {
      // Pending input is drained before sending so an earlier reply cannot be taken for this one.
      rs232.rcvPollAndQueue();
      rs232.rcvQueueRemoveAllElements();
      rs232.xmt(StringX.getLowBytes(message+"\r"));
      long tick = System.currentTimeMillis();
      // Polls every 50 ms for up to 1000 ms, stopping early once a carriage return has arrived,
      // and tickles the status panel while waiting.
      while( tick + 1000 > System.currentTimeMillis() ) {
        rs232.rcvPollAndQueue();
        rs232.rcvMergeElements();

        if( rs232.rcvHasCR(1) ) break;
        rs232.sleep(50);
        if( pan_status != null ) pan_status.tickle();
      }
      rs232.rcvMergeElements();

      // Get the first response with a carriage return.
      if( rs232.rcvQueueSize() == 0 )
        throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, message));
      byte b[] = rs232.rcvQueueElementAt(0);
      rs232.rcvQueueRemoveElementAt(0);

      // The only accepted reply is ">" followed by a carriage return.
      if( b.length != 2 || b[0] != '>' || b[1] != '\15' ) {
        throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, message, new String(b)));
      }
    }
  }

  //----------------------------------------------------------------------
  // Download ID   Download ID   Download ID   Download ID   Download ID
  //----------------------------------------------------------------------

  protected void camDownloadID(CameraState Astate) throws SerialControlException {
    IlluminationTechnologies3900State a = (IlluminationTechnologies3900State) Astate;
    // Clearing first means that if a query throws, the fields after it stay blank rather than
    // holding older readings.
    a.theVersion = "";
    a.lampstatus = "";
    a.temp = 0D;

    // Temperature is read as an integer and widened to double; lamp status is OK only when SSR?
    // returns 1, so a logged failure, which returns 0, reads as Not OK.
    try { a.theVersion = queryStr("HEL?"); a.temp = queryInt("TEM?"); a.lampstatus = queryInt("SSR?") == 1 ? "OK" : "Not OK"; }catch(SerialControlException e) {throw e;}

    super.camDownloadID(a);
  }

  //---------------------------------------------------------------------
  // Download State  Download State  Download State  Download State  Download State
  //---------------------------------------------------------------------

  protected void camDownloadState(CameraState Astate) throws SerialControlException {
    IlluminationTechnologies3900State a = (IlluminationTechnologies3900State) Astate;

    try {
      // A query whose error is only logged returns 0, so level or mode then becomes 0.
      a.level = queryInt("DAC?");
      a.mode   = queryInt("SSR?");
    }catch(SerialControlException e) {throw e;}

    super.camDownloadState(a);
  }

  private int queryInt(String cmd) throws SerialControlException {
    String s = "";
    try { s = query(cmd);
      // A reply that is not a plain integer, such as 12.5, becomes a -15 error carrying the reply
      // text, and is thrown.
      return(Integer.parseInt(s));
    } catch(SerialControlException e)      {if(e.code > -15) MuiSystem.theErrorLog.post(this, e); else throw e;}
    catch(NumberFormatException e) {throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmd, s));}
    // Reached only after an error with a code above -15 was logged.
    return(0);
  }

  private String queryStr(String cmd) throws SerialControlException {
    try { return(query(cmd));
    } catch(SerialControlException e) {if(e.code > -15) MuiSystem.theErrorLog.post(this, e); else throw e;}
    // Reached only after an error with a code above -15 was logged, giving an empty string.
    return("");
  }

  /**
   * Sends cmd with a carriage return and returns the first received element minus its trailing
   * carriage return, so a reply of 128 followed by CR yields "128".
   */
  private String query(String cmd) throws SerialControlException {
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(StringX.getLowBytes(cmd+"\r"));
    long tick = System.currentTimeMillis();
    while( tick + 1000 > System.currentTimeMillis() ) {
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();

      if( rs232.rcvHasCR(1) ) break;
      rs232.sleep(50);
      if( pan_status != null ) pan_status.tickle();
    }
    rs232.rcvMergeElements();

    // Get the first response with a carriage return.
    if( rs232.rcvQueueSize() == 0 ) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, cmd));
    byte b[] = rs232.rcvQueueElementAt(0);
    rs232.rcvQueueRemoveElementAt(0);

    // A reply that is empty or does not end in a carriage return, as when the wait ran out
    // mid-reply, is a -15 error.
    if( b.length == 0 || b[b.length-1] != 13 ) {
      throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmd, new String(b)));
    }
    return(new String(b,0,b.length-1));
  }

  /*****************************************************************************
   *                           Control Communication
   *****************************************************************************/

  public void muiAction(Object source, Object event, Object extra) {
    // Input widgets first go through getMuiInput before the shared handling in muiAction1.
    if(source instanceof MuiInput) getMuiInput(source);

    super.muiAction1(source,event);
  }

  public void setState(IlluminationTechnologies3900State a) {
    // An equal state is ignored, so setCameraState is not called for it.
    if(state.equals(a)) return;

    // The argument's values are copied into the held state, so the controller keeps the same state
    // object.
    a.copy(a,state);
    super.setCameraState(state);
  }

  public IlluminationTechnologies3900State getState() {
    // Returns a clone so callers never get the controller's own state object.
    return((IlluminationTechnologies3900State) state.clone());
  }

}
