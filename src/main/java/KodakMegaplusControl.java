/*
 * Shows and edits the state of an RS-232 camera and talks to it with short ASCII commands ended by
 * CR/LF. Widget values flow into the shared state through getMuiInput and back to the widgets
 * through setMuiInput, while setMuiDisable turns the mode controls on only when the channel is
 * open or offline. Commands go through send and send1, which clear the receive queue, transmit,
 * wait for a reply and map it to a SerialControlException code. Queries go through query, and
 * camDownloadID and camDownloadState use it with IDN? and STS? and parse the replies into the
 * state before calling the base class.
 */
import java.io.IOException;
import java.io.OutputStream;

/**
* KodakMegaplusControl is a panel
* that shows <b>KodakMegaplusState</b> data
* and supports standard controls
* for the Redlake (Kodak) <i>Megaplus</i> camera over a serial link.
* <p>
* It extends {@link CameraControlRS232} to support this RS-232 camera.
* </p>
*
* @see KodakMegaplusState
*
*/
class KodakMegaplusControl extends CameraControlRS232 {
   MuiTextInput txt_id;
   String cameraModel;

   /**
    * Line ending added after each command sent by send1.
    */
   String xmtCmndEol = "\r\n";
   /**
    * Line ending added after each query sent by query.
    */
   String xmtQueryEol = "\r\n";
   /**
    * Line ending that separates the lines of a query reply; camDownloadID cuts the id at the first
    * one, and downloadStateParseN splits the status reply on it.
    */
   String rcvEol = "\r\n";
   /**
    * A tab also ends a status line in downloadStateParseN when it comes before the next CR/LF.
    */
   String rcvEof = "\t";
   /**
    * Milliseconds query sleeps between checks that the reply has stopped growing, once the wanted
    * lines have arrived.
    */
   int queryWaitForMoreCharsTime = 50;

   /**
    * Passed to query as its line target for STS?, so the wait can end once 10 newline bytes have
    * arrived and the reply has then stopped growing.
    */
   int stsExpectedMinNLines = 10;
   
   MuiListInput lst_exposemode;
   MuiListInput lst_strobepolarity;
   MuiListInput lst_trigsource;
   MuiListInput lst_triggermode;
   MuiOnInput on_wedge;
   MuiOnInput on_defectconceal;

   /**
    * Sets fixed serial settings, builds the mode widgets bound to the state's fields and finally
    * reads the widgets back into the state so both start out agreeing.
    */
   public KodakMegaplusControl(MuiInputee inputee, KodakMegaplusState state, SerialControlParms _parms, String portName, String cameraModel, int flags) {
      super(inputee, state, portName, _parms, 14527, "");

      this.cameraModel = cameraModel;

      // baudRate is the same object as _parms, so these assignments also change the parameters the
      // caller passed in.
      SerialControlParms baudRate = _parms;
      baudRate.baud = 9600;
      baudRate.bits = 8;
      baudRate.parity = 110;
      baudRate.stopbits = 10;
      baudRate.flow = 0;
      pck_rs232parm.setParms(baudRate);

      MoiFrases frases = new MoiFrases(getClass());

      String _id = "Identification, as reported by the camera.";
      String _status = "Status, as reported by the camera.";
      String _manual = "See the Redlake (Kodak) MASD camera's manual for more information.";
      String _mode = "Adjustment of the camera's operating mode.";

      // The ID field shows the camera's identification only; setMuiDisable never makes it
      // editable.
      txt_id = new MuiTextInput(this, frases, "ID", new RefStringVar(state.id), MuiStyle.intWidth, false, 11);
      txt_id.setTip(frases, _id + "  " + _manual);

      on_wedge = new MuiOnInput(this, new RefIntVar(state.displayWedge), -1, 1, frases, "Display Wedge", true, true, 48);
      on_wedge.setTip(frases, _mode + "  " + _manual);
      
      // The boolean defectConceal is held by the widget as 1 or 0 and turned back into a boolean
      // in getMuiInput.
      on_defectconceal = new MuiOnInput(this, new RefIntVar(state.defectConceal ? 1 : 0), -1, 1, frases, "Defect Conceal", true, true, 48);
      on_defectconceal.setTip(frases, _mode + "  " + _manual);
      
      lst_strobepolarity = new MuiListInput(this, new RefIntVar(state.strobepolarity), frases, "Strobe Polarity", MuiStyle.intWidth, true, 0);
      // Item values are the single characters that downloadStateParse1 stores for STP, so a parsed
      // reply selects the matching item.
      lst_strobepolarity.addItem(frases, "Positive", 'P');
      lst_strobepolarity.addItem(frases, "Negative", 'N');
      lst_strobepolarity.fixVar();
      lst_strobepolarity.setTip(frases, _mode + "  " + _manual);

      lst_triggermode = new MuiListInput(this, new RefIntVar(state.trigMode), frases, "Trigger Mode", MuiStyle.intWidth, true, 0);
      // Trigger modes carry a two-character code, the same IntX.CC form that downloadStateParse1
      // builds from the two letters of an MDE reply.
      lst_triggermode.addItem(frases, "Continuous", IntX.CC('C', 'S')); 
      lst_triggermode.addItem(frases, "Controlled", IntX.CC('C', 'D')); 
      lst_triggermode.addItem(frases, "Trigger", IntX.CC('T', 'R')); 
      lst_triggermode.setTip(frases, _mode + "  " + _manual);
      
      lst_trigsource = new MuiListInput(this, new RefIntVar(state.trigSource), frases, "Trigger Source", MuiStyle.intWidth, true, 0);
      // 'A' and 'E' are the first letters of the AIA and EXT replies to TRS, which
      // downloadStateParse1 stores as the trigger source.
      lst_trigsource.addItem(frases, "AIA EXPOSE", 'A'); 
      lst_trigsource.addItem(frases, "Panel 'Trigger'", 'E'); 
      lst_trigsource.fixVar();
      lst_trigsource.setTip(frases, _mode + "  " + _manual);

      lst_exposemode = new MuiListInput(this, new RefIntVar(state.exposeMode), frases, "EXPOSE", MuiStyle.intWidth, true, 0);
      // 'P', 'N' and 'O' are the TRM replies accepted by downloadStateParse1.
      lst_exposemode.addItem(frases, "Rising Edge", 'P');
      lst_exposemode.addItem(frases, "Falling Edge", 'N');
      lst_exposemode.addItem(frases, "Disabled", 'O');
      lst_exposemode.fixVar();    
      lst_exposemode.setTip(frases, _mode + "  " + _manual);

      getMuiInput(state, null);
   }

   protected void setMuiDisable(CameraState _state) {
      KodakMegaplusState state = (KodakMegaplusState)_state;
      
      // True while the channel is open or the panel runs offline; every mode control is enabled
      // only then.
      boolean not_NC = isChannelOpenOrOffline();
      isChannelOpen();

       // The first argument is always false, so the ID field stays read-only; only the second
       // argument changes, 3 when not_NC holds and 0 otherwise.
       if (txt_id != null) txt_id.setActive(false, not_NC ? 3 : 0);

      if (on_wedge != null) on_wedge.setActive(not_NC, 0);
      if (on_defectconceal != null) on_defectconceal.setActive(not_NC, 0);
      
      if (lst_strobepolarity != null) lst_strobepolarity.setActive(not_NC, 0); 
      if (lst_triggermode != null) lst_triggermode.setActive(not_NC, 0);
      if (lst_trigsource != null) lst_trigsource.setActive(not_NC, 0);
      if (lst_exposemode != null) lst_exposemode.setActive(not_NC, 0);

      super.setMuiDisable(state);
   }

   /**
    * Copies each widget's current value into the matching state field and skips any widget that is
    * still null, then lets the base class copy its own inputs.
    */
   protected void getMuiInput(CameraState _state, Object src) {
      KodakMegaplusState state = (KodakMegaplusState)_state;
      
      if (on_wedge != null) state.displayWedge = on_wedge.getTheVar().get();
      // Any nonzero widget value counts as on.
      if (on_defectconceal != null) state.defectConceal = on_defectconceal.getTheVar().get() != 0;
                       
      if (lst_strobepolarity != null) state.strobepolarity = lst_strobepolarity.getTheVar().get();
      if (lst_triggermode != null) state.trigMode = lst_triggermode.getTheVar().get();
      if (lst_trigsource != null) state.trigSource = lst_trigsource.getTheVar().get();
      if (lst_exposemode != null) state.exposeMode = lst_exposemode.getTheVar().get();
      
      super.getMuiInput(state, src);
   }

   /**
    * The reverse of getMuiInput: pushes the state's values into the widgets, including the
    * read-only ID.
    */
   protected void setMuiInput(CameraState _state) {
      KodakMegaplusState state = (KodakMegaplusState)_state;
      
      if (txt_id != null) txt_id.updateVar(state.id);
      if (on_wedge != null) on_wedge.updateVar(state.displayWedge);
      if (on_defectconceal != null) on_defectconceal.updateVar(state.defectConceal ? 1 : 0);
      if (lst_strobepolarity != null) lst_strobepolarity.updateVar(state.strobepolarity);       
      if (lst_triggermode != null) lst_triggermode.updateVar(state.trigMode);
      if (lst_trigsource != null) lst_trigsource.updateVar(state.trigSource);
      if (lst_exposemode != null) lst_exposemode.updateVar(state.exposeMode);

      super.setMuiInput(state);
   }

   /**
    * Sends a bare CR/LF and polls up to 20 times, 25 ms apart (about half a second), for a CR/LF
    * reply; no reply is not an error, and the base reset runs either way.
    */
   protected void camReset(boolean hard) throws SerialControlException {
      rs232.xmt(StringX.getLowBytes("\r\n"));
      logXmt("\r\n");
      
      for (int k = 0; k < 20; k++) {
         rs232.rcvPollAndQueue();
         rs232.rcvMergeElements();
         if (rs232.rcvHasCRNL()) break;
         // Tickling the status panel while waiting lets it show that the link is busy.
         rs232.sleep(25); if (pan_status != null) pan_status.tickle();
      }

      super.camReset(hard);
   }

   /**
    * Joins command and argument with one space, e.g. send(out, "TRM", "P") sends "TRM P".
    */
   void send(OutputStream out, String cmnd, String arg) throws SerialControlException { send(out, cmnd+" "+arg); }     
   
   /**
    * Packs the low three bytes of value into characters, highest first; the value
    * ('A'<<16)|('I'<<8)|'A' sends the argument "AIA".
    */
   void sendCCC(OutputStream out, String cmnd, int value) throws SerialControlException {
      char ba[] = new char[3]; ba[0]=(char)((value >> 16) & 0xff); ba[1]=(char)((value >> 8) & 0xff); ba[2]=(char)((value >> 0) & 0xff); 
      send(out, cmnd, new String(ba)); 
   }
   /**
    * Packs the low two bytes, highest first; ('C'<<8)|'S' sends "CS". Higher bytes are dropped.
    */
   void sendCC(OutputStream out, String cmnd, int value) throws SerialControlException {
      char ba[] = new char[2]; ba[0]=(char)((value >> 8) & 0xff); ba[1]=(char)((value >> 0) & 0xff); 
      send(out, cmnd, new String(ba));
   }
   /**
    * Sends only the low byte of value as one character, e.g. 'P' sends "P".
    */
   void sendC(OutputStream out, String cmnd, int value) throws SerialControlException {
      char ba[] = new char[1]; ba[0]=(char)((value >> 0) & 0xff); 
      send(out, cmnd, new String(ba));
   }
   
   /**
    * Sends the value in decimal, e.g. 30 gives "30".
    */
   void sendI(OutputStream out, String cmnd, int value) throws SerialControlException { send(out, cmnd, Integer.toString(value)); }

   
   /**
    * Waits at least 500 ms for the camera whatever state.timeout holds.
    */
   void send(OutputStream out, String cmnd) throws SerialControlException {
      try { send1(out, cmnd, Math.max(state.timeout, 500)); }
      catch (SerialControlException ex) {
       // Since && binds tighter than ||, codes above -15 (range, bad use, bad command, framing,
       // unknown) are only logged and the call returns; -20 (no reply) is always rethrown; other
       // codes are logged only while state.logging is nonzero, else rethrown.
       if (ex.code > -15 || state.logging != 0 && ex.code != -20) MuiSystem.theErrorLog.post(this, ex); else throw ex;
      }
   }

   /**
    * With a stream, the command is only written to it and no reply is read; with a null stream,
    * the command goes over the serial link and the first reply line decides the outcome, where any
    * reply other than a bare CR/LF ends in an exception.
    */
   void send1(OutputStream out, String cmnd, int timeout) throws SerialControlException {
     if (out != null) {
        try { out.write(StringX.getLowBytes(cmnd)); out.write(StringX.getLowBytes(xmtCmndEol)); }
        catch (IOException e) {
           throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
        }
        return;
     }

     // Old bytes are polled in and discarded first so that the reply read below belongs to this
     // command.
     rs232.rcvPollAndQueue();
     rs232.rcvQueueRemoveAllElements();
     
     rs232.xmt(StringX.getLowBytes(cmnd+xmtCmndEol));
     logXmt(cmnd+xmtCmndEol);

     long now0 = System.currentTimeMillis();
     while (now0+timeout > System.currentTimeMillis()) {
        rs232.rcvPollAndQueue();
        rs232.rcvMergeElements();
        if (rs232.rcvHasCRNL()) break;
        // Polls every 10 ms during the first 100 ms and every 25 ms after that.
        rs232.sleep(System.currentTimeMillis() - now0 < 100 ? 10 : 25); rs232.rcvPollAndQueue(); if (pan_status != null) pan_status.tickle();
     }
     
     rs232.rcvMergeElements();
     // -20 here is the code that send always rethrows.
     if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, cmnd)); 

     {
        byte[] ba = rs232.rcvQueueElementAt(0);
        logRcv(ba);
        rs232.rcvQueueRemoveElementAt(0);
        // a bare CR/LF acknowledges the command
        if (ba.length == 2 && ba[0] == '\r' && ba[1] == '\n') return;
        // The reply is upper-cased, stripped of trailing CR/LF pairs and of spaces before it is
        // matched, so "e- arg" and "E-ARG" both match.
        String s_ba = new String(ba).toUpperCase();
        while (s_ba.endsWith("\r\n")) s_ba = s_ba.substring(0, s_ba.length()-2);
        s_ba = StringX.toNoSpace(s_ba);

        // An error reply without -ARG or -USAGE falls through to the numeric check and then to the
        // -15 bad response below.
        if (s_ba.indexOf("E-") >= 0 || s_ba.indexOf("ERROR-") >= 0) {
           if (s_ba.indexOf("-ARG") >= 0) throw new SerialControlException(-5, errorMessage(SerialControlException.mesgNackRange, cmnd, s_ba));
           if (s_ba.indexOf("-USAGE") >= 0) throw new SerialControlException(-8, errorMessage(SerialControlException.mesgNackBadUse, cmnd, s_ba));
        }
        
        // numeric error codes returned by the camera
        try {
           // A reply that is only a number is taken as an error code, e.g. "3\r\n" becomes "3" and
           // throws -5 (out of range); codes not listed here, and replies that are not numbers,
           // fall through to -15.
           switch (Integer.parseInt(s_ba)) {
              case 8: throw new SerialControlException(-8, errorMessage(SerialControlException.mesgNackBadUse, cmnd, s_ba));
              
              case 1:
              case 4:
              case 5:
                 throw new SerialControlException(-9, errorMessage(SerialControlException.mesgNackBadCmnd, cmnd, s_ba));

              case 3:
                 throw new SerialControlException(-5, errorMessage(SerialControlException.mesgNackRange, cmnd, s_ba));

              case 2:
                 throw new SerialControlException(-10, errorMessage(SerialControlException.mesgNackFraming, cmnd, s_ba));
              
              default: break;
           }
        }
        catch (NumberFormatException e) { }

        throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmnd, new String(ba)));
     }
  }

   /**
    * Waits for a reply whose first queued element contains the given response text rather than for
    * a CR/LF; with a stream it only writes the command.
    */
   private void send1(OutputStream out, String cmnd, int timeout, String response) throws SerialControlException {
      if (out != null) {
         try { 
            out.write(StringX.getLowBytes(cmnd)); 
            out.write(StringX.getLowBytes(xmtCmndEol)); 
         }
         catch (IOException e) {
            throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
         }
         return;
      }

      rs232.rcvPollAndQueue();
      rs232.rcvQueueRemoveAllElements();
      
      rs232.xmt(StringX.getLowBytes(cmnd+xmtCmndEol));
      logXmt(cmnd+xmtCmndEol);
   
      long now0 = System.currentTimeMillis();
      while (now0+timeout > System.currentTimeMillis()) {
         rs232.rcvPollAndQueue();
         rs232.rcvMergeElements();
         if (rs232.rcvQueueSize() > 0) {
            byte ba[] = rs232.rcvQueueElementAt(0);
            String s = new String(ba);
            logRcv(s);
            // Once the expected text is seen, waits up to one more second until new bytes have
            // arrived and the count then holds across a 50 ms sleep with nothing unread; if no
            // more bytes come it waits the full second, and it returns without error either way.
            if (s.indexOf(response) >= 0) {
               // wait until the rest of the reply has arrived
               int count = rs232.rcvCount();
               int lastCount = count;
               now0 = System.currentTimeMillis();
               while (now0+1000 > System.currentTimeMillis()) {
                  rs232.sleep(50);
                  rs232.rcvPollAndQueue();
                  if (lastCount != count && lastCount == rs232.rcvCount() && !rs232.rcvHasDataUnread()) break;
                  lastCount = rs232.rcvCount();
               }
               return;
            }
         }
         
         rs232.sleep(5); rs232.rcvPollAndQueue(); if (pan_status != null) pan_status.tickle();
      }
      
      // On timeout the code tells apart no reply at all (-20) from a reply that never contained
      // the expected text (-15).
      if (rs232.rcvQueueSize() == 0) 
         throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, cmnd)); 
      else
         throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmnd)); 
   }

   /**
    * Clears the id, its X flag, the temperature and all version numbers first, so a failed query
    * leaves them empty rather than stale.
    */
   protected void camDownloadID(CameraState _state) throws SerialControlException {
      KodakMegaplusState state = (KodakMegaplusState)_state;
      
      state.id = ""; state.idX = false; state.temperature = 0;
      for (int k = 0; k < state.version.length; k++) state.version[k] = 0; 
      
      try {
         // Waits for one newline-ended line of reply to IDN?.
         String s = query("IDN?", state.timeout, 0, 1);
       // A reply with no CR/LF leaves the id empty.
       if (s.indexOf(rcvEol) >= 0) {
          while (s.indexOf(rcvEol) >= 0) s = s.substring(0, s.indexOf(rcvEol));
          state.id = s;
          // An id ending in X or x sets idX.
          if (state.id.length() > 0 && Character.toUpperCase(state.id.charAt(state.id.length()-1)) == 'X') state.idX = true;
          // parse a version like "v1.2.3" from the end of the id
          try {
          // Scans backward from three characters before the end, so the rightmost match wins and
          // k+2 stays inside the string; a match is a non-digit, then v or V, then a digit.
          for (int k = state.id.length()-3; k >= 0; k--) {
              if (!Character.isDigit(state.id.charAt(k)) && (state.id.charAt(k+1) == 'v' || state.id.charAt(k+1) == 'V') && Character.isDigit(state.id.charAt(k+2))) {
                 k += 2;
                 versionLoop:
                 for (int n = 0; n < state.version.length; n++) {
                    for (int m = k; m <= state.id.length(); m++) {
                       if (m == state.id.length() || !Character.isDigit(state.id.charAt(m))) {
                          // Each dot-separated run of digits fills the next version slot; with id
                          // "CAM v1.2.3" and three slots the scan finds " v1" and stores 1, 2, 3,
                          // stopping at the end of the string. Parsing stops at any character
                          // other than a dot or when the slots run out.
                          if (m != k) state.version[n] = Integer.valueOf(state.id.substring(k, m).toString());
                          if (m == k || m == state.id.length() || state.id.charAt(m) != '.') break versionLoop;
                          k = m+1;
                          break;
                       }  
                    }
                 }
                 break;
              }  
           }
          }
          catch (NumberFormatException e) {
          }
       }
      }
      catch (SerialControlException e) { throw e; }

      super.camDownloadID(state);
   }

   /**
    * Only checks that both states are of this camera's state type (a ClassCastException otherwise)
    * and leaves the upload to the base class.
    */
   protected int camUploadState(OutputStream out, CameraState isavestate, CameraState itheState) throws SerialControlException {
      KodakMegaplusState savestate = (KodakMegaplusState)isavestate;
      KodakMegaplusState theState = (KodakMegaplusState)itheState;

      return super.camUploadState(out, savestate, theState);
   }
   
   protected void camDownloadState(CameraState _state) throws SerialControlException {
      KodakMegaplusState state = (KodakMegaplusState)_state;
      
      try {
         // Passes stsExpectedMinNLines as the newline count query waits for before it watches for
         // the reply to settle.
         String s = query("STS?", state.timeout, 0, stsExpectedMinNLines);

         downloadStateParseN(s, state);
      }
      catch (SerialControlException e) { throw e; }
      
      super.camDownloadState(state);
   }
   
   /**
    * Splits the status reply into lines and hands each to downloadStateParse1, e.g. "FRS 30\r\n"
    * gives id "FRS" and param "30". A number that will not parse aborts the whole parse with -15;
    * other parse errors follow the same log-or-rethrow rule as send, so an unknown line (-13) is
    * logged and parsing goes on.
    */
   void downloadStateParseN(String rs, KodakMegaplusState state) throws SerialControlException {
      while (rs.length() > 0) {
         String line = "";
         int idx1 = rs.indexOf(rcvEol);
         int idx2 = rs.indexOf(rcvEof);
         // Parsing stops when no CR/LF is left, so a final piece without one is not parsed.
         if (idx1 < 0) break;
         if (idx2 >= 0 && idx2 < idx1) {
            line = rs.substring(0, idx2);
            rs = rs.substring(idx2 + rcvEof.length());
         }
         else {
            line = rs.substring(0, idx1);
            rs = rs.substring(idx1 + rcvEol.length());
         }
         if (line.length() == 0) continue;

         // The first three characters are the parameter id and the trimmed rest is its value;
         // lines shorter than three characters get an empty param.
         String id = line.substring(0, Math.min(line.length(), 3));
         String param = "";
         if (line.length() >= 3) param = line.substring(3, line.length()).trim();
         
         try { downloadStateParse1(line, id, param, state); }
         catch (NumberFormatException e) {
            throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, line));
         }
         catch (SerialControlException e) {
          if (e.code > -15 || state.logging != 0 && e.code != -20) MuiSystem.theErrorLog.post(this, e); else throw e;
         }
      }
   }

   /**
    * Each branch matches a three-letter id and, where given, an allowed value; a known id whose
    * value is not in its allowed set falls to the last branch and throws -13, as does any unknown
    * id.
    */
   void downloadStateParse1(String line, String id, String param, KodakMegaplusState state) throws SerialControlException, NumberFormatException {

      // MDD, ADR and SCP lines are accepted but not stored.
      if (id.equals("MDD")) {
         return;
      }
     
      else if (id.equals("ADR")) {
         return;
      }
    
      else if (id.equals("SCP")) {
         return;
      }
    
      else if (id.equals("DEF") && (param.equals("ON") || param.equals("OF"))) {
         state.defectConceal = param.equals("ON");
      }
    
      else if (id.equals("WDG")) {
         // WDG accepts ON/OF as 1/0 or any integer as is.
         if (param.equals("ON") || param.equals("OF")) state.displayWedge = param.equals("ON") ? 1 : 0;
         else state.displayWedge = Integer.parseInt(param);
      }
    
      else if ((id.equals("SMR") || id.equals("SMC")) && (param.equals("ON") || param.equals("OF"))) {
         state.smearCorrection = param.equals("ON");
      }
    
      else if (id.equals("MDE") && param.length() >= 2) {
         // Only the first two characters of the param form the mode code.
         state.trigMode = IntX.CC(param.charAt(0), param.charAt(1));
      }
    
      else if (id.equals("BKE")) {
         // An explicit black level clears factoryBlack; a BKF line sets it instead.
         state.blackLevel = Integer.parseInt(param);
         state.factoryBlack = false;
      }
    
      else if (id.equals("BKF")) {
         state.factoryBlack = true;
      }
    
      else if (id.equals("FRS")) { 
         // Stored in hundredths, e.g. "FRS 30" gives framerate00 3000.
         state.framerate00 = Integer.parseInt(param)*100;
      }
    
      else if (id.equals("GAB")) {
         state.gainBalance = Integer.parseInt(param); 
      }
    
      else if (id.equals("BKB")) {
         state.blackBalance = Integer.parseInt(param);
      }
    
      else if (id.equals("EXE")) {
         // an exposure given in lines is ignored
         if (param.toUpperCase().indexOf("LINES") <= 0)
            state.exposure = Double.valueOf(param);
      }
    
      else if (id.equals("STP") && (param.equals("N") || param.equals("P"))) state.strobepolarity = (byte)param.charAt(0);
      
      else if (id.equals("TRM") && (param.equals("P") || param.equals("N") || param.equals("O"))) {
         // The stored byte is the letter itself, matching the item values of lst_exposemode.
         state.exposeMode = (byte)param.charAt(0);
      }
       
      else if (id.equals("TRE")) { return; }
    
      else if (id.equals("TRS") && (param.equals("AIA") || param.equals("EXT"))) state.trigSource = (byte)param.charAt(0);
    
      else if (id.equals("RDM")) {
         // Readout modes other than 1 and 2 are reported as unknown (-13).
         int k = Integer.parseInt(param);
         if (k == 1 || k == 2) state.readoutMode = k;
         else throw new SerialControlException(-13, errorMessage(SerialControlException.mesgUnknown, line));
      }
    
      else if (id.equals("TPD")) {
         // A delay of 0 only sets tpdIsExposure and leaves the previous transferpulsedelay in
         // place.
         double tpd = Double.valueOf(param);
         if (tpd == 0) state.tpdIsExposure = 1;
         else {
            state.tpdIsExposure = 0;
            state.transferpulsedelay = tpd;
         }
      }
    
      else if (id.equals("TPW")) {
         state.transferpulsewidth = Double.valueOf(param);
      }
    
      else if (id.equals("GAE")) {
         state.dbgain = Integer.parseInt(param);
      }
    
      else if (id.equals("DGN")) state.digitalGain = Integer.parseInt(param);
    
      else if (id.equals("BDE")) {
         state.blackdigitallevel = Integer.parseInt(param);
      }
    
      else if (id.equals("GAS")) state.correctionGain = Integer.parseInt(param);
    
      else if (id.equals("ACT")) {
         state.correctionTable = Integer.parseInt(param);
      }
    
      else if (id.equals("LUT") && (param.equals("ON") || param.equals("OF"))) {
         state.lut = param.equals("ON") ? 1 : 0; 
      }
    
      else if (id.equals("PSC") && (param.equals("ON") || param.equals("OF"))) state.internalChecks = param.equals("ON") ? 1 : 0;
    
      else if (id.equals("FAS") && (param.equals("ON") || param.equals("OF"))) state.fastReadMode = param.equals("ON") ? 1 : 0;
    
      else if (id.equals("TMP")) {
         state.temperature = Integer.parseInt(param);
      }
    
      else if (id.equals("BNS")) {
         int k = Integer.parseInt(param);
         // The reply 3 stands for binning 4; 1 and 2 are kept as is and any other value throws
         // -13.
         if (k == 1 || k == 2) state.binning = k;
         else if (k == 3) state.binning = 4;
         else throw new SerialControlException(-13, errorMessage(SerialControlException.mesgUnknown, line));
      }
    
      else if (id.equals("OGC") && (param.equals("ON") || param.equals("OF"))) state.flatfield = param.equals("ON") ? 1 : 0;
    
      else {
         throw new SerialControlException(-13, errorMessage(SerialControlException.mesgUnknown, line));
      }
   }

   // sends a query and waits for the reply over RS232
   String query(String cmnd, int timeout, int expectNLines, int expectSizeRcv) throws SerialControlException {
      // Discards stale input, sends the query and then waits until the reply is complete or the
      // timeout passes; whatever arrived is returned as one string, including its line endings.
      rs232.rcvPollAndQueue();
      rs232.rcvQueueRemoveAllElements();
      
      rs232.xmt(StringX.getLowBytes(cmnd+xmtQueryEol));
      logXmt(cmnd+xmtCmndEol);

      int count = rs232.rcvCount();
      int lastCount = count;
      byte eol = 10; //'\n';
      
      long now0 = System.currentTimeMillis();
      while (now0+timeout > System.currentTimeMillis()) {
         rs232.rcvPollAndQueue();  
         if (expectNLines > 0) {
            // With expectNLines set, returns as soon as that many newline bytes have arrived,
            // polling every 10 ms at first and every 25 ms after 100 ms.
            if (rs232.rcvHasByteCount(eol) < expectNLines) { rs232.sleep(System.currentTimeMillis() - now0 < 100 ? 10 : 25); continue; } 
            break;
         }
         else {
            // Otherwise waits for expectSizeRcv newline bytes, then keeps looping until the
            // received count has changed since the send and stays the same across one
            // queryWaitForMoreCharsTime sleep with nothing unread.
            if (rs232.rcvHasByteCount(eol) < expectSizeRcv) { rs232.sleep(50); continue; }
            rs232.sleep(queryWaitForMoreCharsTime);
            if (lastCount != count && lastCount == rs232.rcvCount() && !rs232.rcvHasDataUnread()) break;
            lastCount = rs232.rcvCount();
         }
         if (pan_status != null) pan_status.tickle();
      }
      
      rs232.rcvMergeElements();
      if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, cmnd)); 

      byte ba[] = rs232.rcvQueueElementAt(0);
      logRcv(ba);
      rs232.rcvQueueRemoveElementAt(0);
    
      String s_ba = new String(ba).toUpperCase();
      s_ba = StringX.toNoSpace(s_ba);

      // Only a syntax error is turned into an exception here; any other reply, even an error text,
      // is returned to the caller for parsing.
      if (s_ba.indexOf("E-SYNTAX") >= 0 || s_ba.indexOf("ERROR-SYNTAX") >= 0)
         throw new SerialControlException(-8, errorMessage(SerialControlException.mesgNackBadUse, cmnd, new String(ba)));

      return new String(ba);
   }

   public void muiAction(Object source, Object action, Object details) {
      // called for the on_ and lst_ inputs
      if (source instanceof MuiInput) getMuiInput(source);
      muiAction1(source, action);
   }

   public void muiAction1(Object source, Object action) {
      super.muiAction1(source, action);
   }

   /**
    * Returns at once when the given state equals the current one, so unchanged states do not reach
    * setCameraState.
    */
   public void setState(KodakMegaplusState _state) {
      if (this.state.equals(_state)) return;
      _state.copy(_state, this.state);
      super.setCameraState(_state);
   }

   /**
    * Hands out the result of clone() rather than the panel's own state field.
    */
   public KodakMegaplusState getState() { return (KodakMegaplusState)this.state.clone(); }

}
