/*
 * Drives a Cohu camera over RS-232 using STX/ETX framed commands. xmt and xmt1 wrap a command
 * string in a frame with a one-nibble check byte and send it either to an output stream or to the
 * serial port; on the port, a single ACK byte is awaited. query and query1 send a one-character
 * request and strip the framing from the reply. camDownloadID uses a query to fill the firmware
 * date and revision in the shared CohuClass1State, and setMuiInput shows them in two inactive text
 * fields. Retry count, timeout and throttle all come from that state.
 */
import java.io.IOException;
import java.io.OutputStream;

class CohuClass1Control extends CameraControlRS232 {
  MuiTextInput txt_firmwareDate, txt_firmwareRev ;
  String cameraModel ;
  static final int STX  = 0x02 ;
  static final int ETX  = 0x03 ;
  static final int ACK  = 0x06 ;
  static final int NAK  = 0x15 ;

  public CohuClass1Control(MuiInputee i, CohuClass1State state, SerialControlParms rs232parm,
                           String title, String cameramodel, SerialControl rs232) {
    super(i, (CameraState)state, title, rs232parm, 0x38bd, "", rs232) ;
    cameraModel = cameramodel ;

    // The framing settings are written into rs232parm before pck_rs232parm receives it, so the
    // parameter panel starts from these values.
    rs232parm.bits     = 8    ;
    rs232parm.parity   = 110  ;
    rs232parm.stopbits = 10   ;
    rs232parm.flow     = 0    ;
    pck_rs232parm.setParms(rs232parm) ;

    MoiFrases frases      = new MoiFrases(this.getClass()) ;
    String    tipIdent    = "Identification, as reported by the camera."  ;
    String    tipStat     = "Status, as reported by the camera."   ;
    String    tipCamMan   = "See the Cohu camera's manual for more information." ;
    String    tipAdjust   = "Adjustment of the camera's operating mode." ;

    txt_firmwareDate = new MuiTextInput(this, frases, "Firmware Date", new RefStringVar(state.firmwareDate), MuiStyle.intWidth, false, 3) ;
    txt_firmwareRev  = new MuiTextInput(this, frases, "Firmware Rev.", new RefStringVar(state.firmwareRev) , MuiStyle.intWidth, false, 3) ;

    txt_firmwareDate.setTip(frases, tipIdent  + "  " + tipCamMan) ;
    txt_firmwareRev .setTip(frases, tipIdent  + "  " + tipCamMan) ;

    btn_camPresets[ 0] = new CameraControlPanel.CamPresetsButton( 0, this, frases, "Load Factory Defaults", 0, 64) ;
    btn_camPresets[ 0].setTip(frases, tipAdjust + "  " + tipCamMan) ;
    getMuiInput(state, null) ;
  } // CohuClass1Control()

 /* -----------------------------------------------------------------------------
  * ----                Muidisplays and Mui behavior                         ----
  * -----------------------------------------------------------------------------
 */
  protected void setMuiDisable(CameraState state) {
    CohuClass1State state1 = (CohuClass1State)state ;
    boolean off = isChannelOpenOrOffline() ;
    boolean on  = isChannelOpen() ;

    // Both firmware fields stay non-editable; only the second argument changes, 3 while the
    // channel is open or offline and 0 otherwise.
    txt_firmwareDate.setActive(false, off ? 3 : 0) ;
    txt_firmwareRev .setActive(false, off ? 3 : 0) ;

    super.setMuiDisable(state1) ;
  } // setMuiDisable()

  protected void getMuiInput(CameraState state, Object source) {
    CohuClass1State state1 = (CohuClass1State)state ;
    super.getMuiInput(state, source) ;
  } // getMuiInput()

  protected void setMuiInput(CameraState state) {
    CohuClass1State state1 = (CohuClass1State)state ;
    txt_firmwareDate.updateVar(state1.firmwareDate) ;
    txt_firmwareRev .updateVar(state1.firmwareRev ) ;
    super.setMuiInput(state) ;
  } // setMuiInput()

  // Retain:
  protected void camReset(boolean byHware) throws SerialControlException {
    super.camReset(byHware) ;
  } // camReset()

  protected void camPreset(OutputStream out, CameraState state, int index) throws SerialControlException {
    CohuClass1State state1 = (CohuClass1State)state ;
    // Sent to the given stream, or over the serial port with retries when it is null, before the
    // base preset handling runs.
    xmt(out, "D") ;  // Restore factory default setting and execute initialize
    super.camPreset(out, state1, index) ;
  } // camPreset()

  /**
   * Replays a stream of complete frames: for each frame the three header bytes and the check byte
   * before the ETX are stripped, and the payload is re-sent over the serial port through xmt. For
   * STX FF 'c' 'A' 'B' chk ETX the ETX is at index 6, so substring(3, 5) sends "AB" and scanning
   * resumes after index 6. Returns true unless xmt throws.
   */
  protected boolean camUploadDataStream(byte[] bytes) throws SerialControlException {
    String line = new String(bytes) ;
    int i ;
    while (line.length() > 0) {
      i = line.indexOf(ETX) ;
      // Stops when no ETX remains (indexOf gives -1) or the ETX comes before index 5. Any
      // remaining bytes are dropped.
      if (i < 5) break ;
      xmt(null, line.substring(3, i - 1)) ;
      line = line.substring(i + 1, line.length()) ;
    }
    return true ;
  } // camUploadDataStream()

  protected void xmt(OutputStream out, String xmt) throws SerialControlException {
    // Retries only on the serial port (out null): with retries 3 there are up to four attempts.
    // After that, or at once for a stream, a failure with code above -15, such as the -8 for a
    // non-ACK reply, is posted to the error log and the call returns normally; codes -15, -20 and
    // -22 are thrown.
    int retry = state.retries ;
    while (true) try {
      xmt1(out, xmt) ;
      return ;
    } catch (SerialControlException ec) {
      if ((out != null) || (retry <= 0)) {
        if (ec.code > -15) MuiSystem.theErrorLog.post(this, ec) ;
        else               throw ec ;
        return ;
      } else {
        retry-- ;
      }
    } // catch
  } // xmt()

  protected void xmt1(OutputStream out, String xmt) throws SerialControlException {
    // The frame is STX, body 0xFF, command 'c', the payload, a check byte and ETX, so its length
    // is the payload length plus 5.
    byte[] ba = new byte[5 + xmt.length()] ;
    int i, lrc = 0 ;

    // Create ascii version first:
    ba[0] = STX    ;  // stx
    ba[1] = (byte)'\377' ;  // body number
    ba[2] = (byte)'c'    ;  // command number
    for (i = 0; i < xmt.length(); i++) {
      ba[3 + i]       = (byte)xmt.charAt(i) ;
      lrc            ^= ba[3 + i] ;
    }
    // The check byte is the XOR of payload, body and command bytes. For payload "D" this gives
    // 0x44 ^ 0xFF ^ 0x63 = 0xD8, so the byte sent is 0x88. Sign extension of the 0xFF byte only
    // touches bits above the low nibble.
    lrc ^= ba[1] ^ ba[2] ;

    // Low nibble of the lrc with the high bit set:
    ba[ba.length - 2] = (byte)(0x80 | (lrc & 0x0f)) ;

    ba[ba.length - 1] = ETX ;
    xmt1(out, xmt, ba) ;
  } // xmt1()

  /**
   * Stream uploads get no reply check. On the port, stale received data is dropped before sending,
   * so the first queued element is this command's answer.
   */
  private void xmt1(OutputStream out, String xmt, byte[] ba) throws SerialControlException {
  // Upload to an Rs232 device or a file:
    if (out != null) try {
      out.write(ba) ;
    } catch (IOException ioe) {
      throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, ioe.getMessage())) ;
    } else {
      rs232.rcvPollAndQueue();
      rs232.rcvQueueRemoveAllElements() ;
      rs232.xmtThrottled(ba, state.throttle) ;
      logXmt(ba) ;

      // Wait for any response
      long t0 = System.currentTimeMillis() ;
      // Polls until any byte arrives or state.timeout milliseconds pass, tickling the status panel
      // on each pass.
      while ((t0 + state.timeout) > System.currentTimeMillis() ) {
        rs232.rcvPollAndQueue() ;
        rs232.rcvMergeElements() ;
        if (rs232.rcvHasData() > 0) break ;
        // Tight loop at first, then decrease repetition rate:
        rs232.sleep((System.currentTimeMillis() - t0) < 100 ? 10 : 25) ;
        if (pan_status != null) pan_status.tickle() ;
      }
      rs232.rcvMergeElements() ;
      if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, xmt)) ;

      byte[] ba1 = rs232.rcvQueueElementAt(0) ;
      logRcv(ba1) ;
      rs232.rcvQueueRemoveElementAt(0) ;
      // The reply must be exactly one byte. Longer replies raise -15, which xmt rethrows, while a
      // single non-ACK byte raises -8, which xmt only logs.
      if (ba1.length != 1) throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, xmt, ba1)) ;
      // It should be an ACK or NAK:
      if (ba1[0] != ACK   ) throw new SerialControlException(-8, errorMessage(SerialControlException.mesgNackBadUse, xmt, ba1)) ;
    }
  } // xmt1()

  protected void camDownloadID(CameraState state) throws SerialControlException {
    CohuClass1State state1 = (CohuClass1State)state ;
    // Cleared first, so a failed or short reply leaves both fields empty rather than stale.
    state1.firmwareDate    = "" ;
    state1.firmwareRev     = "" ;
    try {
      byte[] ba = query("r") ;
      // The first 8 bytes are the date and the next 4 the revision; extra bytes are ignored.
      if (ba.length >= 12) {
        state1.firmwareDate   = new String(ba,  0, 8) ;
        state1.firmwareRev    = new String(ba,  8, 4) ;
      }   
    } catch (SerialControlException ec) {
      // Failures propagate, so super.camDownloadID is skipped.
      throw ec ;
    }
    super.camDownloadID(state1) ;
  } // camDownloadID()

  //-------------------------------------------------
  // Other Cohu calls:
  //-------------------------------------------------

  protected byte[] query(String qry) throws SerialControlException {
    // Unlike xmt, always retries up to state.retries times and then rethrows the last failure,
    // since callers need the reply bytes.
    int retry = state.retries ;
    while (true) try {
      return query1(qry) ;
    } catch (SerialControlException ec) {
      if (retry <= 0) {
        throw ec ;
      } else {
        retry-- ;
      }
    } // catch
  } // query()

  protected byte[] query1(String qry) throws SerialControlException {
    byte[] ba = new byte[1 + 5] ;
    ba[0] = STX  ;
    ba[1] = (byte)0xff ;  // body number
    ba[2] = (byte)'c'  ;  // command number
    // Only the first character of qry is sent.
    ba[3] = (byte)qry.charAt(0) ;
    ba[5] = ETX  ;

    // Now adjust checksum:
    int checksum = 0 ;
    // ba[4] is still zero when the XOR runs over indexes 1 to 4, so the check byte follows the
    // same rule as in xmt1.
    for (int i = 1; i <= 4; i++) checksum ^=ba[i] ;
    ba[4] = (byte)(0x80 | ((checksum & 0x0f))) ;

    // Flush out any garbagge data:
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements() ;
    rs232.xmtThrottled(ba, state.throttle) ;
    logXmt(ba) ;

    // Wait for a stx-etx sandwhich:
    long t0 = System.currentTimeMillis() ;
    while((t0 + state.timeout) > System.currentTimeMillis()) {
      rs232.rcvPollAndQueue() ;
      rs232.rcvMergeElements() ;
      // Waits for at least six bytes ending in ETX, the smallest complete reply frame.
      if ((rs232.rcvHasData() >= (6)) && rs232.rcvEndsWith((byte)ETX)) break ;
      rs232.sleep((System.currentTimeMillis() - t0) < 100 ? 10 : 25) ;
      if (pan_status != null) pan_status.tickle() ;
    }
    rs232.rcvMergeElements() ;
    int rcvcnt = rs232.rcvQueueSize() ;
    if (rcvcnt == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, qry)) ;

    byte[] bx = rs232.rcvQueueElementAt(0) ;
    logRcv(bx) ;
    rs232.rcvQueueRemoveElementAt(0) ;
    // Rejects replies not framed by STX and ETX, or whose byte 3 does not echo the query
    // character.
    if ((bx[0] != STX) || (bx.length < (6)) || (bx[3] != qry.charAt(0)) || (bx[bx.length -1] != ETX)) {
      throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, qry, bx)) ;
    }
    // Return what is between the STX and the ETX, not supposed to check the lrc byte:
    byte[] ba1 = new byte[bx.length - 3 - 1 -1 - 1] ;
    // Skips STX, body, command and the echoed character, and drops the check byte and ETX: an
    // 18-byte reply yields 12 bytes, enough for camDownloadID.
    System.arraycopy(bx, 4, ba1, 0, ba1.length) ;
    return ba1 ;
  } // query1()

  // --------------------------
  // MuiAction1 handling:
  // --------------------------

  public void muiAction(Object source, Object oldparms, Object newparms) {
    // Widget changes are read into the state before the panel-level handling runs; oldparms is
    // passed on and newparms is not used.
    if (source instanceof MuiInput) getMuiInput(source) ;
    muiAction1(source, oldparms) ;
  } // muiAction

  public void muiAction1(Object source, Object parms) {

    // Go to CameraControlPanel/RS232 level
    super.muiAction1(source, parms) ;
  } // muiaction1()

  public void setState(CohuClass1State s) {
    // No-op when the states match. Otherwise s is copied field by field into the control's own
    // state object, which is then passed to setCameraState, so the caller keeps its own instance.
    if (state.equals(s)) return ;
    s.copy(s, state) ;
    super.setCameraState(state) ;
  }

  /**
   * Hands out a clone rather than the live state object.
   */
  public CohuClass1State getState() { return (CohuClass1State)state.clone() ; }

} // class CohuClass1Control
