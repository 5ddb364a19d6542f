/*
 * Drives a BioPhotonics Q650 camera over RS-232 and shows its settings as Port, Ctrl and optional
 * Stat cards of a MuiCard. Five widgets each hold one camera setting: getMuiInput copies their
 * values into a BioPhotonicsQ650State, and setMuiInput writes the state back into them.
 * camUploadState compares the wanted state with the current one, stops the camera with Q and sends
 * only the changed settings as eight-character V commands. camDownloadState queries each setting
 * and decodes the replies into the state. Each command waits for the VC237__E acknowledgement, and
 * missing or malformed replies become SerialControlExceptions.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;

/**
    <p>MUI for updating and setting a BioPhotonicsQ650's state via a serial
    channel.  The interface is presented as cards of parameters.
    </p>
*/
class BioPhotonicsQ650Control extends CameraControlRS232 {
  /**
   * Fixes the serial settings to 9600 baud, 8 data bits and no parity, builds widgets bound to the
   * given state, and reads them back into that state. It then lays out the cards and, unless flags
   * contains NOSHOWANDTELL, opens the port.
   */
  public BioPhotonicsQ650Control(MuiInputee host, BioPhotonicsQ650State state, SerialControlParms parms,
    String configpath, String cameraModel, int flags
  ) {
    super(host, state, configpath, parms, 14527, "");

    this.cameraModel = cameraModel;
    // The parms are overwritten before setParms so the port panel displays the values this camera
    // needs, not whatever the caller passed in.
    parms.baud      = 9600;
    parms.bits      = 8;
    parms.parity    = 'n';
    parms.stopbits  = 10;
    parms.flow      = 0;
    pck_rs232parm.setParms(parms);

    MoiFrases   cap         = new MoiFrases(getClass());
    String      tip_ident   = "Identification, as reported by the camera.";
    String      tip_status  = "Status, as reported by the camera.";
    String      tip_manual  = "See the BioPhotonics camera's manual for more information.";
    String      tip_control = "Adjustment of the camera's operating mode.";

    // Gain is bounded to 0 to 10 dB; camUploadState later maps this range onto a single hex digit
    // for the camera.
    ni_gain = new MuiNumInput(this, cap, "Gain", null,
                              new RefDblVar(state.gain),
                              new MoiConstraintDbl(0.0, 10.0),
                              new MoiStrDbl(102, 2, MuiStyle.intWidth),
                              new MoiIncDecDbl(1.1111111111111112),
                              MuiStyle.intWidth, -1069481984);
    ni_gain.setUnits(cap, "dB");
    ni_gain.setTip(cap, tip_control+"  "+tip_manual );

    ni_blacklevel = new MuiNumInput(this, cap, "Black Level", null,
                                    new RefDblVar(state.blacklevel),
                                    new MoiConstraintDbl(-50.0, 50.0),
                                    new MoiStrDbl(102, 2, MuiStyle.intWidth),
                                    new MoiIncDecDbl(110.0/10.0),
                                    MuiStyle.intWidth, -1069481984);
    ni_blacklevel.setUnits(cap, "%");
    ni_blacklevel.setTip(cap, tip_control+"  "+tip_manual );

    // The upper bound of 959999 ms keeps exposure/60000 at 15 or less, so the minutes part fits
    // the single hex digit that camUploadState sends: 959999 gives 15 minutes plus 59999 ms, which
    // also fits four hex digits.
    ni_exposuretime = new MuiNumInput(this, cap, "Exposure", null,
                                      new RefDblVar(state.exposure),
                                      new MoiConstraintDblTime(1.0, 959999.0),
                                      new MoiStrDblTime(102, 3, MuiStyle.intWidth,
                                          6, 2, 2),
                                      new MoiIncDecDbl(10.0),
                                      MuiStyle.intWidth, -1069481984);
    ni_exposuretime.setTip(cap, tip_control+"  "+tip_manual );

    // Items store the characters 'i' and 'p' as the int value, and the upload and download code
    // compares scanmode against those same characters.
    lst_scanmode = new MuiListInput(this, new RefIntVar(state.scanmode), cap, "Scan Mode",
                                    MuiStyle.intWidth, true, 0);
    lst_scanmode.addItem(cap, "Interlaced", 'i');
    lst_scanmode.addItem(cap, "Progressive", 'p');
    lst_scanmode.fixVar();
    lst_scanmode.setTip(cap, tip_control+"  "+tip_manual );

    // Timing is stored as the character 'p' or 'c', matching the checks in camUploadState and
    // camDownloadState.
    lst_timing = new MuiListInput(this, new RefIntVar(state.timing), cap, "Timing",
                                  MuiStyle.intWidth, true, 0);
    lst_timing.addItem(cap, "Pulsed", 'p');
    lst_timing.addItem(cap, "Continuous", 'c');
    lst_timing.fixVar();
    lst_timing.setTip(cap, tip_control+"  "+tip_manual );

    // This call must come after all five widgets exist, because getMuiInput reads each of them; it
    // brings the state in line with the widgets before the panels are built.
    getMuiInput(state, null);

    // Construct the main user interface:

    MuiPanel pan_port = new MuiPanel(new GridBagLayout());
    // The Port card holds the inherited serial, control-mode, logging and export controls rather
    // than any camera setting.
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE,
        1, 1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE,
        1, 1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE,
        1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE,
        1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

    MuiPanel pan_ctrl = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_ctrl, 0, GridBagConstraints.RELATIVE,
        1, 1, GridBagConstraints.EAST, ni_exposuretime);
    AwtX.gridBagAdd(pan_ctrl, 0, GridBagConstraints.RELATIVE,
        1, 1, GridBagConstraints.EAST, ni_gain);
    AwtX.gridBagAdd(pan_ctrl, 0, GridBagConstraints.RELATIVE,
        1, 1, GridBagConstraints.EAST, ni_blacklevel);
    AwtX.gridBagAdd(pan_ctrl, 0, GridBagConstraints.RELATIVE,
        1, 1, GridBagConstraints.EAST, lst_scanmode);
    AwtX.gridBagAdd(pan_ctrl, 0, GridBagConstraints.RELATIVE,
        1, 1, GridBagConstraints.EAST, lst_timing);

    MuiPanel pan_stat = new MuiPanel(new GridBagLayout());
    // Save and load buttons are optional, and the Stat card below is added only if at least one of
    // them exists.
    if (btn_save != null)
      AwtX.gridBagAdd(pan_stat, 0, GridBagConstraints.RELATIVE, 1, 1,
          GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
    if (btn_load != null)
      AwtX.gridBagAdd(pan_stat, 0, GridBagConstraints.RELATIVE, 1, 1,
          GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

    card = new MuiCard(589824);
    card.addCard(cap, "Port", "CamPort", pan_port,
                 "Communication");
    card.addCard(cap, "Ctrl", "CamCtrl", pan_ctrl,
                 "Exposure & Gain & Timing");
    if (btn_save != null || btn_load != null)
      card.addCard(cap, "Stat", "CamStat", pan_stat,
                   "Status");

    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.CENTER, card);
    swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

    // With NOSHOWANDTELL set the port is not opened here, so showAndTell has to be called later to
    // open it and refresh which controls are active.
    if((flags & NOSHOWANDTELL) == 0)
      showAndTell();
  }

  /**
      <p>Opens the serial channel and, once it is usable, switches from the
        port card to the control card.</p>
  */
  public void showAndTell() {
    // Sets which controls are active from the channel state as it stands before the open attempt.
    setMuiDisable(state);
    rs232open(true);
    try {
      // Leaves the Port card only when the channel is open or offline and Port is still the card
      // shown. An IllegalArgumentException from the card calls is ignored, so the current card
      // stays.
      if(isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
        card.setCard("Ctrl");
    } catch (IllegalArgumentException foo) {
    }
  }

  protected void harvestCameraSettings(RefString rs, Object[] params) {
    try {
      // Starts at card index 1, so index 0 is never visited. The loop has no bound and ends only
      // when getCardComponent throws IllegalArgumentException.
      for(int i = 1; true; ++i)
        snapSettings(rs, params, card.getCardComponent(i));
    } catch (IllegalArgumentException foo) { }
  }

  protected void setMuiDisable(CameraState state) {
    BioPhotonicsQ650State remote_state = (BioPhotonicsQ650State) state;
    // One flag drives all five camera widgets, so they can only be edited while the channel is
    // open or offline.
    boolean     ready = isChannelOpenOrOffline();
    isChannelOpen();

    lst_timing.setActive(ready, 0);
    lst_scanmode.setActive(ready, 0);
    ni_exposuretime.setActive(ready, 0);
    ni_gain.setActive(ready, 0);
    ni_blacklevel.setActive(ready, 0);

    // The superclass then handles the inherited controls.
    super.setMuiDisable(remote_state);
  }

  /**
   * Copies each widget's value into the state, then lets the superclass gather its own fields. The
   * casts to RefDbl rely on the numeric widgets having been built with RefDblVar.
   */
  protected void getMuiInput(CameraState state, Object source) {
    BioPhotonicsQ650State remote_state = (BioPhotonicsQ650State) state;

    // Get the inputs.

    remote_state.scanmode = lst_scanmode.getTheVar().get();
    remote_state.timing = lst_timing.getTheVar().get();
    remote_state.gain = ((RefDbl) ni_gain.getTheVar()).get();
    remote_state.blacklevel = ((RefDbl) ni_blacklevel.getTheVar()).get();
    remote_state.exposure = ((RefDbl) ni_exposuretime.getTheVar()).get();

    super.getMuiInput(state, source);
  }

  protected void setMuiInput(CameraState state) {
    BioPhotonicsQ650State remote_state = (BioPhotonicsQ650State) state;

    // This is the reverse of getMuiInput: state values are pushed into the widgets, then the
    // superclass updates its own controls.
    ni_exposuretime.updateVar(remote_state.exposure);
    ni_blacklevel.updateVar(remote_state.blacklevel);
    ni_gain.updateVar(remote_state.gain);
    lst_scanmode.updateVar(remote_state.scanmode);
    lst_timing.updateVar(remote_state.timing);

    super.setMuiInput(state);
  }

  //  Serial communications to the camera.

  protected void camReset(boolean hard) throws SerialControlException {
    // Sends the stop command straight to the port without reading a reply, then waits 250 ms
    // before the inherited reset.
    rs232.xmt(StringX.getLowBytes("Q"));
    logXmt("Q");
    rs232.sleep(250);
    super.camReset(hard);
  }

  /**
   * A null currentState means nothing is known about the camera, so every setting is sent. The
   * return value comes from the superclass.
   */
  protected int camUploadState(OutputStream altstream, CameraState inboundState,
                                CameraState currentState) throws SerialControlException {
    BioPhotonicsQ650State istate = (BioPhotonicsQ650State) inboundState;
    BioPhotonicsQ650State cstate = (BioPhotonicsQ650State) currentState;

    // Look for parameter differences:

    if(cstate != null && istate.exposure == cstate.exposure &&
        istate.gain == cstate.gain && istate.blacklevel == cstate.blacklevel &&
        istate.scanmode == cstate.scanmode && istate.timing == cstate.timing)
      ;
    else {
      // The stop is sent only when at least one setting differs. A failure here is swallowed so
      // that the settings are still sent.
      try { xmtQ(altstream, "Q", 50);   // Stop the camera first.
      } catch (SerialControlException foo) { }

      if (cstate == null || istate.scanmode != cstate.scanmode) {
        if(istate.scanmode == 'i') xmt(altstream, "VS....IE");
        else                       xmt(altstream, "VS....PE");
        rs232.sleep(20);
      }

      if(cstate == null || istate.timing != cstate.timing) {
        // Any timing value other than 'c' is sent as pulsed, and only the pulsed branch pauses
        // afterwards.
        if(istate.timing == 'c') xmt(altstream, "VP....CE");
        else {
          xmt(altstream, "VP....PE");
          rs232.sleep(20);
        }
      }

      if(cstate == null || istate.exposure != cstate.exposure) {
        // Exposure in ms is split into whole minutes and the remaining ms, sent as one and four
        // hex digits; for example, 90500 ms gives m = 1 and s = 30500 = 0x7724, so the command is
        // VX17724E. Fractions of a ms are dropped by the int casts.
        int m = (int) (istate.exposure / 60000.0);
        int s = (int) (istate.exposure % 60000.0);
        xmt(altstream, "VX"+IntX.toUpperCaseHex(m, 1)+IntX.toUpperCaseHex(s, 4)+"E");
        rs232.sleep(20);
      }

      if(cstate == null || istate.gain != cstate.gain) {
        // The 0 to 10 gain range is mapped onto 1 to 9, rounded, and sent as one hex digit between
        // fixed dots and E.
        int i = IntX.round(MathX.interpolateXtoY(istate.gain, 0.0, 10.0, 1.0, 9.0));
        xmt(altstream, "VG...."+IntX.toUpperCaseHex(i, 1)+"E");
        rs232.sleep(20);
      }

      if(cstate == null || istate.blacklevel != cstate.blacklevel) {
        // Black level uses the same scheme over -50 to 50, mapped onto 1 to 9.
        int i = IntX.round(MathX.interpolateXtoY(istate.blacklevel, -50.0,  50.0, 1.0, 9.0));
        xmt(altstream, "VB...."+IntX.toUpperCaseHex(i, 1)+"E");
        rs232.sleep(20);
      }


      // This is sent whenever the wanted timing is pulsed, even if timing itself is unchanged, as
      // long as some other setting differed.
      if (istate.timing == 'p') {
        xmt(altstream, "VT....IE");
        rs232.sleep(20);
      }

    }

    return super.camUploadState(altstream, istate, cstate);
  }

  /**
   * Codes -15 and below (bad response -15, no response -20, I/O -22) abort the caller. Milder
   * codes, such as -8 for a refused command, are only posted to the error log, and the upload
   * carries on with the next setting.
   */
  private void xmt(OutputStream altstream, String input) throws SerialControlException {
    try {
      xmt1(altstream, input);
    } catch (SerialControlException ee) {
      if(ee.code <= -15) throw ee;
      MuiSystem.theErrorLog.post(this, ee);
    }
  }

  /**
   * With an alternate stream, the command is only written there and no reply is awaited. Otherwise
   * the receive queue is emptied first so that stale bytes are not read as this command's reply.
   */
  private void xmt1(OutputStream altstream, String input)
  throws SerialControlException {
    if (altstream != null)
      try {
        altstream.write(StringX.getLowBytes(input));
        return;
      } catch (IOException ee) {
        throw new SerialControlException(-22,
        errorMessage(SerialControlException.mesgIO, ee.getMessage()));
      }
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(StringX.getLowBytes(input));
    logXmt(input);

    byte[] res;

    long     to = System.currentTimeMillis(); // Timeout monitor.
    // Polls for up to 500 ms and leaves early once the acknowledgement is followed by a line end;
    // the 25 ms sleep happens only after some data has arrived.
    while(to+500 > System.currentTimeMillis()) {
      rs232.rcvPollAndQueue();
      if (rs232.rcvQueueSize() == 0)
        ; // do nothing.
      else {
        rs232.rcvMergeElements();
        res = rs232.rcvQueueElementAt(0);
        logRcv(res);

        String response = new String(res);
        // If the  index of "VC237__E" was found and then index of "\n\r" or
        //"\r\n" is also found then we have a response and can stop waiting.
        int responseStartIndex = response.indexOf("VC237__E");
        if(responseStartIndex >= 0 && ((response.indexOf("\n\r", responseStartIndex) >= 0)
            || (response.indexOf("\r\n", responseStartIndex) >= 0)))
          break;
        rs232.sleep(25);
      }
    }

    // Whatever has arrived is checked after the wait, so a reply that completes as the time runs
    // out is still judged. If no bytes arrived at all, the result is code -20.
    rs232.rcvMergeElements();
    if (rs232.rcvQueueSize() == 0)
      throw new SerialControlException(-20,
                                       errorMessage(SerialControlException.mesgNoResponse, input));
    res = rs232.rcvQueueElementAt(0);
    logRcv(res);

    String s = new String(res);
    if (s.indexOf("VC237__E") < 0)
      throw new SerialControlException(-15,
                                       errorMessage(SerialControlException.mesgBadResponse,
                                       input, s));

    //Count the number of occurances of a pair of \n\r or \r\n chars to determine response
    int pairs = 0;
    //Needs -1 here cause I check [i] and [i+1]
    for (int i=0; i < res.length -1; i++){
      // Counts adjacent CR-LF or LF-CR pairs in the raw bytes; for example, "A\r\nB\r\n" yields
      // two pairs, while an overlapping run such as "\r\n\r" counts as two pairs.
      if ((res[i] == (byte)'\n' && res[i+1] == (byte)'\r')
          || (res[i] == (byte)'\r' && res[i+1] == (byte)'\n'))
        pairs++;
    }

    // Two line-end pairs mean the command was accepted.
    if (pairs == 2) {
      return;
    // Three line-end pairs mean the command was refused.
    } else if (pairs == 3) {
      throw new SerialControlException(-8,
                                       errorMessage(SerialControlException.mesgNackBadUse,
                                       input, s));
    } else {
      throw new SerialControlException(-15,
                                       errorMessage(SerialControlException.mesgBadResponse,
                                       input, s));
    }
  }

  /**
   * Works like xmt1, but waits for the caller's timeout, stops on any line end in the queue, and
   * accepts only a reply of exactly V.QUIT.E followed by one line-end pair.
   */
  private void xmtQ(OutputStream altstream, String input, int timeout)
  throws SerialControlException {
    if (altstream != null)
      try {
        altstream.write(StringX.getLowBytes(input));
        return;
      } catch (IOException ee) {
        throw new SerialControlException(-22,
        errorMessage(SerialControlException.mesgIO, ee.getMessage()));
      }
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(StringX.getLowBytes(input));
    logXmt(input);

    byte[] res;

    long to = System.currentTimeMillis();       // Timeout monitor.
    while(to+timeout > System.currentTimeMillis()) {
      rs232.rcvPollAndQueue();
      if (rs232.rcvQueueSize() == 0) {
        // do nothing.
      } else {
        rs232.rcvMergeElements();
        if(rs232.rcvHasNLCR() || rs232.rcvHasCRNL())
          break;
        rs232.sleep(25);
      }
    }
    if (rs232.rcvQueueSize() == 0)
      throw new SerialControlException(-20,
                                       errorMessage(SerialControlException.mesgNoResponse, input));
    res = rs232.rcvQueueElementAt(0);
    logRcv(res);
    // Unlike xmt1, this removes the reply from the queue after reading it.
    rs232.rcvQueueRemoveElementAt(0);

    String s = new String(res);
    if (!(s.equals("V.QUIT.E\n\r") || s.equals("V.QUIT.E\r\n"))){
      throw new SerialControlException(-15,
      errorMessage(SerialControlException.mesgBadResponse, input, s));
    }
  }

  protected void camDownloadID(CameraState state) throws SerialControlException {
    super.camDownloadID((BioPhotonicsQ650State) state);
  }

  /**
   * Stops the camera, queries the five settings in turn, and decodes the character at index 6 of
   * each eight-character reply into o before passing o to the superclass. A letter other than the
   * expected ones leaves scanmode or timing unchanged.
   */
  protected void camDownloadState(CameraState state) throws SerialControlException {
    BioPhotonicsQ650State o = (BioPhotonicsQ650State) state;
    String e = "", b = "", g = "", s = "", t = "";

    try {
      try { xmtQ(null, "Q", 50);   // Stop the camera.
      } catch (SerialControlException foo) { }
      // query has already ensured each reply is exactly eight characters, so the charAt and
      // substring calls below stay in range.
      e = query("VXxxxxxE", 250);
      b = query("VBxxxxxE", 250);
      g = query("VGxxxxxE", 250);
      s = query("VSxxxxxE", 250);
      t = query("VPxxxxxE", 250);


      if(o.timing == 'p') {
        xmt(null, "VT....IE");
        rs232.sleep(20);
      }

      if      (t.charAt(6) == 'C') o.timing = 'c';
      else if (t.charAt(6) == 'P') o.timing = 'p';

      if      (s.charAt(6) == 'P') o.scanmode = 'p';
      else if (s.charAt(6) == 'I') o.scanmode = 'i';

      // This is the inverse of the upload mapping: the hex digit is mapped from 1 to 9 back onto 0
      // to 10 and rounded to a whole number.
      int i = Integer.parseInt(g.substring(6, 7), 16);
      o.gain = IntX.round(MathX.interpolateYtoX(i, 0.0, 10.0, 1.0, 9.0));

      i = Integer.parseInt(b.substring(6, 7), 16);
      o.blacklevel = IntX.round(MathX.interpolateYtoX(i, -50.0,  50.0, 1.0, 9.0));

      // A '.' in place of the minutes digit leaves exposure unchanged; otherwise VX17724E decodes
      // to 1*60000 + 0x7724 = 90500 ms.
      if (e.charAt(2) != '.') {
        i = Integer.parseInt(e.substring(2, 3), 16);
        o.exposure = i*60*1000 + Integer.parseInt(e.substring(3, 7), 16);
      }

    } catch (SerialControlException ee) {
      // Codes above -15 are only logged, and the superclass still receives o, which may then be
      // only partly updated.
      if(ee.code <= -15) throw ee;
      MuiSystem.theErrorLog.post(this, ee);
      } catch (NumberFormatException ee) {
        // A character that is not a hex digit in any reply is reported as a bad response that
        // carries all five replies.
        throw new SerialControlException(-15,
          errorMessage(SerialControlException.mesgBadResponse, "", (e+" "+b+" "+g+" "+s+" "+t)));
      }


    super.camDownloadState(o);
  }

  /**
   * Sends a query directly on the port and returns the reply line, upper-cased, but only if it is
   * exactly eight characters starting with V and ending with E.
   */
  private String query(String input, int timeout) throws SerialControlException {
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(StringX.getLowBytes(input));
    logXmt(input);

    byte[] res;

    rs232.rcvCount();
    long to = System.currentTimeMillis();       // Timeout monitor.
    while(to+timeout > System.currentTimeMillis()) {
      rs232.rcvPollAndQueue();
      if (rs232.rcvQueueSize() == 0)
      ; // do nothing.
      else {
        rs232.rcvMergeElements();
        res = rs232.rcvQueueElementAt(0);
        logRcv(res);

        String response = new String(res);
        // If the  index of "VC237__E" was found and then index of "\n\r" or
        //"\r\n" is also found then we have a response and can stop waiting
        int responseStartIndex = response.indexOf("VC237__E");

        if(responseStartIndex >= 0) {
          if (response.indexOf("\n\r", responseStartIndex) >= 0) {
            break;
          } else if (response.indexOf("\r\n", responseStartIndex) >= 0) {
            break;
          }
        }
        rs232.sleep(25);
      }
    }

    rs232.rcvMergeElements();
    if (rs232.rcvQueueSize() == 0) {
      throw new SerialControlException(-20,
      errorMessage(SerialControlException.mesgNoResponse, input));
    }

    res = rs232.rcvQueueElementAt(0);
    logRcv(res);
    rs232.rcvQueueRemoveElementAt(0);

    //Uppercase the response before parsing it
    String s = new String(res).toUpperCase();

    //Keep only the reply line between the first line end and the acknowledgement
    int startIndex = Math.max(s.indexOf("\r\n"),
                              s.indexOf("\n\r"));
    // Math.max picks whichever line-end form occurs, since the missing one gives -1, and
    // everything up to and including that line end is dropped.
    if (startIndex >= 0) {
      s = s.substring(startIndex + 2);
    }
    // For "VGXXXXXE\r\nVG....5E\r\nVC237__E\r\n", the first cut leaves "VG....5E\r\nVC237__E\r\n",
    // this cut leaves "VG....5E\r\n", and the next cut leaves "VG....5E". An index of 0 is not
    // cut, so such input then fails the length check.
    int endIndex   = Math.max(s.indexOf("VC237__E\r\n"),
                              s.indexOf("VC237__E\n\r"));
    if (endIndex > 0) {
      s = s.substring(0, endIndex);
    }
    endIndex = Math.max(s.indexOf("\r\n"),
                        s.indexOf("\n\r"));
    if (endIndex > 0) {
      s = s.substring(0, endIndex);
    }

    if (s.length() == 8 && s.charAt(0) == 'V' && s.charAt(7) == 'E') {
      return s;
    } else {
      throw new SerialControlException(-15,
      errorMessage(SerialControlException.mesgBadResponse, input, new String(res)));
    }
  }

  // Event handler:

  public void muiAction(Object trigger, Object parm, Object newvalue) {
    // Any MuiInput change refreshes the state from all widgets before the inherited handling runs.
    if (trigger instanceof MuiInput)
      getMuiInput(trigger); // Check all inputs.

    super.muiAction1(trigger, parm);
  }

  // Public interface to this C.I.:

  public void setState(BioPhotonicsQ650State inboundState) {
    // Nothing is sent when the inbound state equals the current one. Otherwise its values are
    // copied into this object's own state, and that object, not the caller's, is passed to
    // setCameraState.
    if (!this.state.equals(inboundState)) {
      inboundState.copy(inboundState, this.state);
      super.setCameraState(this.state);
    }
  }

  /**
   * Hands out state.clone() rather than the state field itself.
   */
  public BioPhotonicsQ650State getState() { return (BioPhotonicsQ650State) state.clone(); }

  // The state data:

  String cameraModel;

  // The 'GUI':
  MuiCard card;

  /**
   * These are bound to the state's exposure, blacklevel and gain, and getMuiInput casts their vars
   * to RefDbl.
   */
  MuiNumInput   ni_exposuretime, ni_blacklevel,
                ni_gain;

  MuiListInput  lst_scanmode, lst_timing;
}
