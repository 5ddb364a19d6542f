import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;

/**
  * A controller for a Thomson CSF TH78CA13 ccd camera.
  */
class ThomsonTH78CA13Control extends CameraControlRS232
{
 //--------------------------------------------------------------------- ThomsonTH78CA13Control
 /**
   * Handle to a card layout.
   * Consists of a 3-element MuiCard,
   *  Port: the serial port setting control,
   *  Ctrl: the exposure and gain controls,
   *  Misc: pushbutton for loading and saving states.
   * @see MuiCard  MuiCard
   */
  MuiCard  card;

  /**
   * Gain input
   * @see #getMuiInput  getMuiInput
   * @see #setMuiInput  setMuiInput
   * @see #lst_offset  lst_offset
   */
  MuiListInput    lst_gain;
  MuiListInput    lst_offset;
  MuiListInput    lst_mux;
  MuiListInput    lst_bin;
  MuiListInput    lst_timing;
  MuiListInput    lst_clock;
  MuiListInput    lst_intclock;
  MuiNumInput     ni_intperiod;

 //------------------------------------------------------------------------ ThomsonTH78CA13Control
 /**
   * Create the camera control panel
   * @param  inputee         the listener
   * @param  cameraState     the state object, initialize prior to calling
   * @param  parms           serial port settings
   * @param  flags           initialization control flags
   * @see MuiInputee       MuiInputee
   * @see SerialControlParms    SerialControlParms
   * @see #getMuiInput  getMuiInput
   * @see #setMuiInput  setMuiInput
   */
  public ThomsonTH78CA13Control(MuiInputee        inputee,
                                ThomsonTH78CA13State cameraState,
                                SerialControlParms parms,
                                int                flags)
  {
    // The port defaults set below overwrite whatever the caller put in parms, so the caller's
    // baud, bits, parity, stop bits and flow settings are never kept.
    super(inputee, cameraState, "ThomsonTH78CA13/14", parms, 14399,"");

   //--- Set defaults
    parms.baud  = 9600;
    parms.bits  = 8;
    parms.parity= 110;
    parms.stopbits=10;
    parms.flow  = 0;
    // Runs after the defaults are written so the port panel shows the values that will actually be
    // used.
    pck_rs232parm.setParms(parms);

   //--- Build up camera specific panels
    MoiFrases          F = new MoiFrases(getClass());

    String hlpIdent   = "Identification, as reported by the camera.";
    String hlpStatus  = "Status, as reported by the camera.";
    String hlpAll     = "See the Atmel-Grenoble (Thomson-CSF) camera's manual for more information.";
    String hlpCtlmodes= "Adjustment of the camera's operating mode.";

    // Each list item's value is the code stored in the state; camUploadState sends gain in
    // decimal, so "20 pJ" goes out as "G=2".
    lst_gain= new MuiListInput   (this, new RefIntVar(cameraState.gain),F,
                                                "Gain", MuiStyle.intWidth, true, 0);
     lst_gain.addItem(F, "40 pJ", 0);
     lst_gain.addItem(F, "10 pJ, AG=4", 1);
     lst_gain.addItem(F, "20 pJ", 2);
     lst_gain.addItem(F, "5 pJ, AG=4", 3);
     lst_gain.addItem(F, "10 pJ", 4);
     lst_gain.addItem(F, "2.5 pJ, AG=4", 5);
     lst_gain.addItem(F, "5 pJ", 6);
     lst_gain.addItem(F, "1.25 pJ, AG=4", 7);
     lst_gain.fixVar();
     lst_gain.setTip(F, hlpCtlmodes + "  " + hlpAll);
    lst_offset= new MuiListInput   (this, new RefIntVar(cameraState.offset),F,
                                                "Offset", MuiStyle.intWidth, true, 0);
     // The value n is sent in upper-case hex by camUploadState, so 10 goes out as "O=A" and 15 as
     // "O=F"; the list stays within 0..15, which is one hex digit.
     lst_offset.addItem(F, "-0*256",  0);
     lst_offset.addItem(F, "-1*256",  1);
     lst_offset.addItem(F, "-2*256",  2);
     lst_offset.addItem(F, "-3*256",  3);
     lst_offset.addItem(F, "-4*256",  4);
     lst_offset.addItem(F, "-5*256",  5);
     lst_offset.addItem(F, "-6*256",  6);
     lst_offset.addItem(F, "-7*256",  7);
     lst_offset.addItem(F, "-8*256",  8);
     lst_offset.addItem(F, "-9*256",  9);
     lst_offset.addItem(F, "-10*256", 10);
     lst_offset.addItem(F, "-11*256", 11);
     lst_offset.addItem(F, "-12*256", 12);
     lst_offset.addItem(F, "-13*256", 13);
     lst_offset.addItem(F, "-14*256", 14);
     lst_offset.addItem(F, "-15*256", 15);
     lst_offset.fixVar();
     lst_offset.setTip(F, hlpCtlmodes + "  " + hlpAll);
    lst_mux = new MuiListInput   (this, new RefIntVar(cameraState.multiplexing),F,
                                                "Multiplexing", MuiStyle.intWidth, true, 0);
     // The state keeps 2 or 1 outputs, but the camera gets a flag: 1 is sent as "M=1" and any
     // other value, 2 included, as "M=0".
     lst_mux.addItem(F, "Two Outputs", 2);
     lst_mux.addItem(F, "One Output",  1);
     lst_mux.fixVar();
     lst_mux.setTip(F, hlpCtlmodes + "  " + hlpAll);
    lst_bin = new MuiListInput   (this, new RefIntVar(cameraState.binning),F,
                                                "Binning", MuiStyle.intWidth, true, 0);
     // Binning 2 is sent as "B=1"; any other value is sent as "B=0".
     lst_bin.addItem(F, "1 " + '\u00d7' + " 1", 1);
     lst_bin.addItem(F, "2 " + '\u00d7' + " 2", 2);
     lst_bin.fixVar();
     lst_bin.setTip(F, hlpCtlmodes + "  " + hlpAll);
    lst_clock = new MuiListInput   (this, new RefIntVar(cameraState.extclock),F,
                                                "Master Clock", MuiStyle.intWidth, true, 0);
     // extclock 1 means internal; setMuiDisable enables the internal-clock list only for this
     // value.
     lst_clock.addItem(F, "Internal", 1);
     lst_clock.addItem(F, "External", 0);
     lst_clock.fixVar();
     lst_clock.setTip(F, hlpCtlmodes + "  " + hlpAll);
    lst_intclock = new MuiListInput   (this, new RefIntVar(cameraState.intclock),F,
                                                "Internal Clock", MuiStyle.intWidth, true, 0);
     // Values are in kHz. 20000 is sent as "V=1"; any other value, 40000 included, is sent as
     // "V=0".
     lst_intclock.addItem(F, "40 MHz", 40000);
     lst_intclock.addItem(F, "20 MHz", 20000);
     lst_intclock.fixVar();
     lst_intclock.setTip(F, hlpCtlmodes + "  " + hlpAll);
    lst_timing = new MuiListInput   (this, new RefIntVar(cameraState.timing),F,
                                                "Timing", MuiStyle.intWidth, true, 0);
     // Only modes 1 and 2 enable the integration period input in setMuiDisable.
     lst_timing.addItem(F, "Free Run", 0);
     lst_timing.addItem(F, "Free Run Integration", 1);
     lst_timing.addItem(F, "Trig. Integration", 2);
     lst_timing.addItem(F, "External Control", 3);
     lst_timing.fixVar();
     lst_timing.setTip(F, hlpCtlmodes + "  " + hlpAll);
    // The period is held between 75 and 13000 and stepped by 10. It is sent truncated to a whole
    // number, so 1000.7 goes out as "I=1000".
    ni_intperiod= new MuiNumInput(this, F, "Integration",
                        null, new RefDblVar(cameraState.intperiod),
                        new MoiConstraintDblTime(75.0, 13000.0),
                        new MoiStrDblTime(102,3,MuiStyle.intWidth,3,1,1),
                        new MoiIncDecDbl(10.0),
                        MuiStyle.intWidth, -1069481984);
     ni_intperiod.setTip(F,hlpCtlmodes + "  " + hlpAll);

   //--- fill the state from the GUI inputs
    getMuiInput(cameraState, null);

   //--- General Items Panel
    MuiPanel genPanel= new MuiPanel(new GridBagLayout());
     // The Port card has the serial parameters, control mode, logging and command export.
     AwtX.gridBagAdd(genPanel,0,-1,1,1,GridBagConstraints.EAST, pck_rs232parm);
     AwtX.gridBagAdd(genPanel,0,-1,1,1,GridBagConstraints.EAST, lst_ctrlmode);
     AwtX.gridBagAdd(genPanel,0,-1,1,1,GridBagConstraints.EAST, lst_logging,
                         MuiStyle.getScaledVerticalInsets());
     AwtX.gridBagAdd(genPanel,0,-1,1,1,GridBagConstraints.EAST, btn_exportCommands,
                         MuiStyle.getScaledVerticalInsets(25));

   //--- Controls Panel
    MuiPanel ctlPanel= new MuiPanel(new GridBagLayout());
     AwtX.gridBagAdd(ctlPanel,0,-1,1,1,GridBagConstraints.EAST, lst_timing);
     AwtX.gridBagAdd(ctlPanel,0,-1,1,1,GridBagConstraints.EAST, lst_gain);
     AwtX.gridBagAdd(ctlPanel,0,-1,1,1,GridBagConstraints.EAST, lst_mux);
     AwtX.gridBagAdd(ctlPanel,0,-1,1,1,GridBagConstraints.EAST, lst_offset);
     AwtX.gridBagAdd(ctlPanel,0,-1,1,1,GridBagConstraints.EAST, lst_bin);
     AwtX.gridBagAdd(ctlPanel,0,-1,1,1,GridBagConstraints.EAST, lst_clock);
     AwtX.gridBagAdd(ctlPanel,0,-1,1,1,GridBagConstraints.EAST, lst_intclock);
     AwtX.gridBagAdd(ctlPanel,0,-1,1,1,GridBagConstraints.EAST, ni_intperiod);

   //--- Miscellaneous Panel
    MuiPanel miscPanel = new MuiPanel(new GridBagLayout());
    // The load and save buttons may be absent; when both are, the Misc card is not added.
    if(btn_load!= null)
      AwtX.gridBagAdd(miscPanel, 0, -1, 1, 1, GridBagConstraints.EAST,
                        GridBagConstraints.HORIZONTAL, btn_load);
    if(btn_save!= null)
      AwtX.gridBagAdd(miscPanel, 0, -1, 1, 1, GridBagConstraints.EAST,
                        GridBagConstraints.HORIZONTAL, btn_save);

   //--- Create top level control panel
    card= new MuiCard(589824);
    card.addCard(F, "Port",  "CamPort", genPanel, "Communication");
    card.addCard(F, "Ctrl",  "CamCtrl", ctlPanel, "Exposure & Gain & Timing");
    if(btn_load!=null || btn_save!= null)
      card.addCard(F, "Misc",  "CamMisc", miscPanel, "Miscellaneous");

   //--- GUI
    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.CENTER, card);
    swingAdd(BorderLayout.SOUTH,  new MuiBox1(pan_status, 3407872));

    // When this flag bit is set, the port is neither opened nor shown here, and the caller must
    // call showAndTell itself.
    if((flags & NOSHOWANDTELL) ==0) showAndTell();
  }

 //---------------------------------------------------------------------------------- showAndTell
  public void showAndTell()
  {
   //--- Show it!
    setMuiDisable(state);
    // The port is opened before the card check below, because switching to Ctrl depends on the
    // channel being open or offline.
    rs232open(true);

    try {
     // The view only moves from Port to Ctrl, and only when the channel is usable; any other
     // current card is left alone. An IllegalArgumentException from the card lookup is ignored.
     if(isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
       card.setCard("Ctrl");
    } catch(IllegalArgumentException e) {
    }
  }

 //------------------------------------------------------------------ harvestCameraSettings
 /**
   * Collect the settings of every card after the first, until no card is left.
   * @param  rs           passed on to snapSettings
   * @param  params       passed on to snapSettings
   */
  @Override
  protected void harvestCameraSettings(RefString rs, Object[] params)
  {
    try {
      // The loop has no end test. It stops only when getCardComponent throws
      // IllegalArgumentException past the last card. Starting at index 1 skips the first (Port)
      // card.
      for(int inx=1; ; inx++)
        snapSettings(rs, params, card.getCardComponent(inx));
    } catch(IllegalArgumentException e) {
    }
  }

 //----------------------------------------------------------------------------- setMuiDisable
  /**
   * Disable some of the GUI items
   * @param  stateObj     state object used for validation disables
   */
  @Override
  protected void setMuiDisable(CameraState stateObj)
  {
   ThomsonTH78CA13State state = (ThomsonTH78CA13State)stateObj;

   //--- enable control items
    boolean camOn = isChannelOpenOrOffline();
    isChannelOpen();
    lst_gain.setActive      (camOn, 0);
    lst_offset.setActive    (camOn, 0);
    lst_mux.setActive    	(camOn, 0);
    lst_bin.setActive    	(camOn, 0);
    lst_clock.setActive    	(camOn, 0);
    lst_timing.setActive    (camOn, 0);
    // The internal clock rate only matters when the master clock is internal (extclock 1).
    lst_intclock.setActive  (camOn  && (state.extclock == 1), 0);
    // The integration period only applies to "Free Run Integration" (1) and "Trig. Integration"
    // (2).
    ni_intperiod.setActive  (camOn  && (state.timing == 1 || state.timing == 2), 0);

   //--- The rest
    super.setMuiDisable(state);
  }

 //------------------------------------------------------------------------------ getMuiInput
 /**
   * Get the GUI inputs and store in given state.
   * @param  stateObj     state to fill
   * @param  src          passed on to the superclass
   */
  @Override
  protected void getMuiInput(CameraState stateObj, Object src)
  {
   ThomsonTH78CA13State state = (ThomsonTH78CA13State)stateObj;

    state.gain  = lst_gain.getTheVar().get();
    state.offset= lst_offset.getTheVar().get();
    state.multiplexing = lst_mux.getTheVar().get();
    state.binning = lst_bin.getTheVar().get();
    state.extclock = lst_clock.getTheVar().get();
    state.intclock = lst_intclock.getTheVar().get();
    state.timing = lst_timing.getTheVar().get();
    state.intperiod =((RefDbl)ni_intperiod.getTheVar()).get();

   //--- now the init settings
    super.getMuiInput(state, src);
  }

 //---------------------------------------------------------------------------------- setMuiInput
  /**
   * Set the GUI inputs from given state, the inverse of {@link #getMuiInput getMuiInput}.
   * @param  stateObj     state from which to initialize GUI elements
   */
  @Override
  protected void setMuiInput(CameraState stateObj)
  {
   ThomsonTH78CA13State state = (ThomsonTH78CA13State)stateObj;

    lst_offset.updateVar(state.offset);
    lst_gain.updateVar(state.gain);
    lst_mux.updateVar(state.multiplexing);
    lst_bin.updateVar(state.binning);
    lst_timing.updateVar(state.timing);
    lst_clock.updateVar(state.extclock);
    lst_intclock.updateVar(state.intclock);
    ni_intperiod.updateVar(state.intperiod);

   //--- now the rest
    super.setMuiInput(state);
  }

 //-------------------------------------------------------------------------------------- camReset
 /**
   * Reset the image acquisition device to well-known state.
   * @param  hard          passed on to the superclass
   */
  @Override
  protected void camReset(boolean hard)
            throws SerialControlException
  {
   //--- Get the contact
    rs232.xmt(StringX.getLowBytes("\r"));
    // Sends a lone carriage return, then waits for one carriage return back. The wait is up to 20
    // polls 25 ms apart, about 0.5 s. If none arrives, the reset goes on without any error.
    logXmt("\r");
    for(int tock=0; tock<20; tock++) {
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      if(rs232.rcvHasCR(1)) break;
      rs232.sleep(25);
    }
    super.camReset(hard);
  }

 //-------------------------------------------------------------------------------- camUploadState
 /**
   * Configure the image acquisition device to the given state.
   * Only settings that differ from the previous state are sent.
   * @param  prinfd       command sink, or null for two-way communication
   * @param  stateObj     the new state
   * @param  prevstateObj the last state loaded, null if first upload
   * @return the superclass's result
   */
  @Override
  protected int camUploadState(OutputStream prinfd, CameraState stateObj, CameraState prevstateObj)
            throws SerialControlException
  {
   ThomsonTH78CA13State cmd = (ThomsonTH78CA13State)stateObj;
   ThomsonTH78CA13State old = (ThomsonTH78CA13State)prevstateObj;

    // A null old state means first upload: every setting is sent. After that, only changed fields
    // go out.
    if(old==null || cmd.gain != old.gain)
      xmt(prinfd, "G", Integer.toString(cmd.gain));
    if(old==null || cmd.offset != old.offset)
      xmt(prinfd, "O", Integer.toString(cmd.offset, 16).toUpperCase());
    if(old==null || cmd.multiplexing != old.multiplexing)
      xmt(prinfd, "M", (cmd.multiplexing==1? "1" : "0"));
    if(old==null || cmd.binning != old.binning)
      xmt(prinfd, "B", (cmd.binning==2? "1" : "0"));
    if(old==null || cmd.extclock != old.extclock)
      xmt(prinfd, "C", Integer.toString(cmd.extclock));
    if(old==null || cmd.intclock != old.intclock)
      xmt(prinfd, "V", (cmd.intclock==20000? "1" : "0"));
    if(old==null || cmd.timing != old.timing)
      xmt(prinfd, "T", Integer.toString(cmd.timing));
    if(old==null || cmd.intperiod != old.intperiod)
      xmt(prinfd, "I", Integer.toString((int)cmd.intperiod));

   //--- now the rest
    return(super.camUploadState(prinfd, cmd, old));
  }

 //----------------------------------------------------------------------------- Xmt short stuff
  private void xmt(OutputStream prinfd, String cmd, String parms)
          throws SerialControlException
  {
    try         { xmt(prinfd, cmd + "=" + parms); }
    catch(SerialControlException e)
     {
      // Errors with codes -15 or lower abort the upload; this includes the bad-response (-15),
      // no-response (-20) and I/O (-22) errors thrown by xmt. Higher codes are only posted to the
      // error log, and the next setting is still sent.
      if(e.code <= -15)
        throw e;
      MuiSystem.theErrorLog.post(this, e);
     }
  }

 //----------------------------------------------------------------------------------- xmt
 /**
   * Send a command string to the camera, followed by a return character.
   * @param  prinfd       command sink, or null for two-way communication
   * @param  cmd          the command string sans trailing carriage return
   */
  private void xmt(OutputStream prinfd, String cmd)
          throws SerialControlException
  {
   //--- queue it up
    if(prinfd != null) {
      // In command-sink mode the bytes are only written out. No reply is read, so no response
      // error can occur here.
      try {
        prinfd.write(StringX.getLowBytes(cmd));
        prinfd.write(StringX.getLowBytes("\r"));

      } catch(IOException e)
         { throw new SerialControlException(-22,
            errorMessage(SerialControlException.mesgIO, e.getMessage())); }


   //--- two-way communcation
    } else {
      // Stale received bytes are dropped first, so an earlier reply is never taken as the answer
      // to this command.
      rs232.rcvPollAndQueue();
      rs232.rcvQueueRemoveAllElements();
      // Characters are sent one at a time with a 15 ms pause before each, and again before the
      // closing carriage return.
      for(int inx=0; inx< cmd.length(); inx++) {
        String mesg= cmd.substring(inx,inx+1);
        rs232.sleep(15);
        rs232.xmt(StringX.getLowBytes(mesg));
        logXmt(mesg);
      }
      rs232.sleep(15);
      rs232.xmt(StringX.getLowBytes("\r"));
      logXmt("\r");

     //--- get response
      for(int tock=0; tock< 20; tock++) {
        rs232.rcvPollAndQueue();
        rs232.rcvMergeElements();
        if(rs232.rcvHasCR(2)) break;           // wait for two carriage returns
        rs232.sleep(25);
        if(pan_status != null) pan_status.tickle();
      }

     //--- Interpret the response, which must end in "OK\r"
      rs232.rcvMergeElements();
      if(rs232.rcvQueueSize() == 0)
        throw new SerialControlException(-20,
            errorMessage(SerialControlException.mesgNoResponse, cmd));

      // Only the first queued element is checked, after merging. Anything left in the queue is
      // cleared at the start of the next command.
      byte[] buf= rs232.rcvQueueElementAt(0);
      logRcv(buf);
      rs232.rcvQueueRemoveElementAt(0);

      // The length test keeps the three index reads in range; a reply shorter than three bytes
      // counts as a bad response.
      if(buf.length<3 || buf[buf.length-3]!=0x4f|| buf[buf.length-2]!=0x4b || buf[buf.length-1]!=0x0d)
        throw new SerialControlException(-15,
            errorMessage(SerialControlException.mesgBadResponse, cmd, new String(buf)));
    }
  }

 //--------------------------------------------------------------------------------- muiAction
 /**
   * User/Auto action to a Model-U-I.
   * @param  sndr         the sender target
   * @param  lParm        first parm
   * @param  oParm        object parm
   */
  @Override
  public void muiAction(Object sndr, Object lParm, Object oParm)
  {
    if(sndr instanceof MuiInput)
      getMuiInput(sndr);
    super.muiAction1(sndr, lParm);
  }

 //----------------------------------------------------------------------------------- setState
  /**
   * Set the current model state to the given state.
   * @param  stateObj     the model state
   */
  public void setState(ThomsonTH78CA13State stateObj)
  {
   //--- Ignore if equal
    if(state.equals(stateObj)) return;

   //--- Copy
    stateObj.copy(stateObj, state);
    super.setCameraState(stateObj);
  }

 //----------------------------------------------------------------------------------- getState
  /**
   * Return the current model state.
   * @return the current model state
   */
  public ThomsonTH78CA13State getState()
  {
   // Callers get a clone rather than the object held by this control.
   return((ThomsonTH78CA13State)state.clone());
  }

} // eof: ThomsonTH78CA13Control.java
