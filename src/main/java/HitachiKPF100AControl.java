import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

//=========================================================================================
//===============================================HitachiKPF100AControl=====================
class HitachiKPF100AControl extends CameraControlRS232 {
  MuiCard card;

  MuiListInput lst_videoMode;
  MuiListInput lst_videoShutter;
  MuiListInput lst_videoTrigger;
  MuiListInput lst_coarseGain;
  MuiNumInput ni_fineGain;
  MuiNumInput ni_blackLevel;
  MuiListInput lst_binning;

  String cameraModel;
  final static int STX = '\u0002';
  final static int ETX = '\u0003';
  final static int ACK = '\u0006';
  final static int NAK = '\u0015';
  boolean is100A;
  boolean is100B;
  boolean is100UV;

  /**
   * constructor
   *
   * @param  xid    owner
   * @param  tstate initial value of variables
   * @param  rs232p object to be used to select the RS232 device to use
   * @param  flags  allows control how GUI initially appears
   */
  public HitachiKPF100AControl(MuiInputee xid,
		       HitachiKPF100AState tstate,
		       SerialControlParms rs232p,
		       String tport,
		       String cameraModel,
		       SerialControl rs232Control,
		       int flags) {
    super(xid, (CameraState)tstate, tport, rs232p, 14527, "", rs232Control);
    this.cameraModel = cameraModel;
    if (cameraModel.indexOf("100A") >= 0) is100A = true;
    if (cameraModel.indexOf("100B") >= 0) is100B = true;
    if (cameraModel.indexOf("100UV") >= 0) is100UV = true;
    // not settable for this camera
    rs232p.baud = 9600;
    rs232p.bits = 8;
    rs232p.parity = 'n';
    rs232p.stopbits = 10;	// stopbits * 10
    rs232p.flow = 0;
    pck_rs232parm.setParms(rs232p);

    MoiFrases mfrases0 = new MoiFrases(getClass());

    String ttip = "Identification, as reported by the camera.";

    ttip = "Status, as reported by the camera.";

    // mui inputs of type integer

    String generalCameraNote = "See the Hitachi camera's manual for more information.";

    ttip = "Adjustment of the camera's operating mode.";

    lst_coarseGain = new MuiListInput(this, new RefIntVar(tstate.coarseGain), mfrases0, "Coarse Gain", MuiStyle.intWidth, true, 0);
    lst_coarseGain.addItem(mfrases0, "0 dB", 0);
    lst_coarseGain.addItem(mfrases0, "6 dB", 6);
    lst_coarseGain.addItem(mfrases0, "12 dB", 12);
    lst_coarseGain.fixVar();
    lst_coarseGain.setTip(mfrases0, ttip + "  " + generalCameraNote);

    ni_fineGain = new MuiNumInput(this, mfrases0, "Fine Gain", null, new RefIntVar(tstate.fineGain),
				new MoiConstraintLong(0L, 50L, 'i', 51),
				new MoiStrLong(10),
				new MoiIncDecLong(1L),
				MuiStyle.intWidth, -732889088);
    ni_fineGain.setTip(mfrases0, ttip + "  " + generalCameraNote);

    ni_blackLevel = new MuiNumInput(this, mfrases0, "Black Level", null, new RefIntVar(tstate.blackLevel),
				new MoiConstraintLong(0L, 50L, 'i', 51),
				new MoiStrLong(10),
				new MoiIncDecLong(1L),
				MuiStyle.intWidth, -732889088);
    ni_blackLevel.setTip(mfrases0, ttip + "  " + generalCameraNote);

    lst_binning = new MuiListInput(this, new RefIntVar(tstate.binning), mfrases0, "Binning", MuiStyle.intWidth, true, 0);
    lst_binning.addItem(mfrases0, "1 \u00d7 1", 0x101);
    if (is100B | is100UV) {
      lst_binning.addItem(mfrases0, "1 \u00d7 4", 0x104);
    } else {
      lst_binning.addItem(mfrases0, "1 \u00d7 2", 0x102);
    }
    lst_binning.fixVar();
    lst_binning.setTip(mfrases0, ttip + "  " + generalCameraNote);

    lst_videoTrigger = new MuiListInput(this, new RefIntVar(tstate.videoTrigger), mfrases0, "Trigger", MuiStyle.intWidth, true, 0);
    lst_videoTrigger.addItem(mfrases0, "Normal", 0);
    lst_videoTrigger.addItem(mfrases0, "Inverted", 1);
    lst_videoTrigger.fixVar();
    lst_videoTrigger.setTip(mfrases0, ttip + "  " + generalCameraNote);

    lst_videoMode = new MuiListInput(this, new RefIntVar(tstate.videoMode), mfrases0, "Video Mode", MuiStyle.intWidth, true, 0);
    lst_videoMode.addItem(mfrases0, "Shutter Off", IntX.CC('s', 'o'));
    lst_videoMode.addItem(mfrases0, "Electronic Shutter", IntX.CC('s', 'e'));
    lst_videoMode.addItem(mfrases0, "Fixed Shutter", IntX.CC('s', 'f'));
    lst_videoMode.addItem(mfrases0, "Two Trigger", IntX.CC('t', '2'));
    lst_videoMode.addItem(mfrases0, "One Trigger", IntX.CC('t', '1'));
    lst_videoMode.fixVar();
    lst_videoMode.setTip(mfrases0, ttip + "  " + generalCameraNote);

    lst_videoShutter = new MuiListInput(this, new RefIntVar(tstate.videoShutter), mfrases0, "Shutter", MuiStyle.intWidth, true, 0);
    lst_videoShutter.addItem(mfrases0, "1/30 Sec.", 30);
    lst_videoShutter.addItem(mfrases0, "1/125 Sec.", 125);
    lst_videoShutter.addItem(mfrases0, "1/250 Sec.", 250);
    lst_videoShutter.addItem(mfrases0, "1/1000 Sec.", 1000);
    lst_videoShutter.addItem(mfrases0, "1/2000 Sec.", 2000);
    lst_videoShutter.addItem(mfrases0, "1/4000 Sec.", 4000);
    lst_videoShutter.addItem(mfrases0, "1/10000 Sec.", 10000);
    lst_videoShutter.addItem(mfrases0, "1/50000 Sec.", 50000);
    lst_videoShutter.fixVar();
    lst_videoShutter.setTip(mfrases0, ttip + "  " + generalCameraNote);

    // get one time, non-persistant variables
    getMuiInput(tstate, null);

    // build the cards

    MuiPanel cmp;
    cmp = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(cmp, 0,-1, 1,1,GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(cmp, 0,-1, 1,1,GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(cmp, 0,-1, 1,1,GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(cmp, 0,-1, 1,1,GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

    MuiPanel card_Mode;
    card_Mode = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(card_Mode, 0,-1, 1,1,GridBagConstraints.EAST, lst_videoMode);
    AwtX.gridBagAdd(card_Mode, 0,-1, 1,1,GridBagConstraints.EAST, lst_videoShutter);
    AwtX.gridBagAdd(card_Mode, 0,-1, 1,1,GridBagConstraints.EAST, lst_videoTrigger);
    AwtX.gridBagAdd(card_Mode, 0,-1, 1,1,GridBagConstraints.EAST, lst_binning);

    MuiPanel card_Gain;
    card_Gain = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(card_Gain, 0,-1, 1,1,GridBagConstraints.EAST, ni_blackLevel);
    AwtX.gridBagAdd(card_Gain, 0,-1, 1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_blackLevel.getScrollPot(),new Insets(0,0,0,0));
    AwtX.gridBagAdd(card_Gain, 0,-1, 1,1,GridBagConstraints.EAST, ni_fineGain);
    AwtX.gridBagAdd(card_Gain, 0,-1, 1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_fineGain.getScrollPot(),new Insets(0,0,0,0));
    AwtX.gridBagAdd(card_Gain, 0,-1, 1,1,GridBagConstraints.EAST, lst_coarseGain);

    MuiPanel card_Misc = new MuiPanel(new GridBagLayout());
    if (btn_save != null) AwtX.gridBagAdd(card_Misc,0,-1, 1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
    if (btn_load != null) AwtX.gridBagAdd(card_Misc,0,-1, 1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

    card = new MuiCard(589824);
    card.addCard(mfrases0, "Port", "CamPort", cmp, "Communication");
    card.addCard(mfrases0, "Gain", "CamGain", card_Gain, "Gain & Offset");
    card.addCard(mfrases0, "Mode", "CamMode", card_Mode, "Video Mode");
    if (btn_save != null || btn_load != null) card.addCard(mfrases0, "Misc", "CamMisc", card_Misc, "Miscellaneous");

    swingSetLayout(new BorderLayout());
    swingAdd("Center", card);
    if ((flags & 0x4000) == 0) {
      swingAdd("South", new MuiBox1(pan_status, 3407872));
    }

    if ((flags & NOSHOWANDTELL) == 0) showAndTell();
  }

  /**
   * show up and tell the server that we are here, and are ready for work
   */
  public void showAndTell() {
    setMuiDisable(state);
    rs232open(true);
    try {
      if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) card.setCard("Gain");
    } catch (IllegalArgumentException e) {}
  }

  /**
   * In case of a failure of the recalled camera state, harvest what is working of the current settings.
   * parent method overridden
   * @param  rs for messages that indicate which state of settings is the problem if any
   * @param  params to be updated
   */
  @Override
  protected void harvestCameraSettings(RefString rs, Object [] params) {
    try {
      int ii = 1;
      for (;;) {
        snapSettings(rs, params, card.getCardComponent(ii));
        ii++;
      }
    } catch (IllegalArgumentException e) {
      // no more cards
      return;
    }
  }

  /**
   * disable some gui input based on current state
   * parent method overridden
   *
   * @param  vtstate blackboard of what controls of the resource to modify
   */
  @Override
  protected void setMuiDisable(CameraState vtstate) {
    HitachiKPF100AState mtstate = (HitachiKPF100AState)vtstate;
    boolean open = isChannelOpenOrOffline();
    boolean fullOpen = isChannelOpen();

    lst_videoMode.setActive(open, 0);
    lst_videoShutter.setActive(open && (mtstate.videoMode == IntX.CC('s', 'e') || mtstate.videoMode == IntX.CC('s', 'f')), 0);
    lst_videoTrigger.setActive(open, 0);
    lst_binning.setActive(open, 0);

    ni_blackLevel.setActive(open, 0);
    ni_fineGain.setActive(open, 0);
    lst_coarseGain.setActive(open, 0);

    super.setMuiDisable(mtstate);
  }

  /**
   * update special non-persistant variables of state
   * parent method overridden
   *
   * @param  tstate blackboard to updated
   * @param  src    passed on to the parent
   */
  @Override
  protected void getMuiInput(CameraState tstate, Object src) {
    HitachiKPF100AState mtstate = (HitachiKPF100AState)tstate;
    mtstate.videoMode = lst_videoMode.getTheVar().get();
    mtstate.videoShutter = lst_videoShutter.getTheVar().get();
    mtstate.videoTrigger = lst_videoTrigger.getTheVar().get();
    mtstate.binning = lst_binning.getTheVar().get();

    mtstate.coarseGain = lst_coarseGain.getTheVar().get();
    mtstate.blackLevel = ((RefInt)ni_blackLevel.getTheVar()).get();
    mtstate.fineGain = ((RefInt)ni_fineGain.getTheVar()).get();
    super.getMuiInput(mtstate, src);
  }

  /**
   * update mui input with special non-persistant variables of state
   * parent method overridden
   *
   * @param  tstate blackboard reference to content
   */
  @Override
  protected void setMuiInput(CameraState tstate) {
    HitachiKPF100AState mtstate = (HitachiKPF100AState)tstate;
    lst_videoMode.updateVar(mtstate.videoMode);
    lst_videoShutter.updateVar(mtstate.videoShutter);
    lst_videoTrigger.updateVar(mtstate.videoTrigger);
    lst_binning.updateVar(mtstate.binning);

    ni_blackLevel.updateVar(mtstate.blackLevel);
    ni_fineGain.updateVar(mtstate.fineGain);
    lst_coarseGain.updateVar(mtstate.coarseGain);
    super.setMuiInput(mtstate);
  }

  /**
   * set the constraints on the state.
   * parent method overridden
   *
   * @param  flags passed on to the parent
   * @param  vstate state to modify
   */
  @Override
  protected void setStateConstraints(Object source, CameraState vstate) {
    HitachiKPF100AState mstate = (HitachiKPF100AState)vstate;
    super.setStateConstraints(source, mstate);
  }

  //---------------------------------------- camera IO ----------------------------------------

  /**
   * parent method overridden
   */
  @Override
  protected void camReset(boolean hard) throws SerialControlException {
    // Reset the camera
    byte [] rstBuf = new byte[1];
    rstBuf[0] = 5;
    rs232.xmt(rstBuf);
    logXmt(rstBuf);
    rs232.sleep(250);

    super.camReset(hard);
  }

  /**
   * upload state to camera
   * parent method overridden
   *
   * @param  os if not null then send raw commands to this stream, otherwise send through normal control channels
   * @param  vstate to be upload
   * @param  vrecall existing state in the camera at the beginning
   * @return result of the parent upload
   */
  @Override
  protected int camUploadState(OutputStream os, CameraState vstate, CameraState vrecall) throws SerialControlException {
    HitachiKPF100AState mstate = (HitachiKPF100AState)vstate;
    HitachiKPF100AState mrecall = (HitachiKPF100AState)vrecall;

    if (vrecall == null || mstate.videoMode != mrecall.videoMode) {
      if (mstate.videoMode == IntX.CC('s', 'o')) {
        xmt(os, 6, 1);
        xmt(os, 4, 0);
      }
      if (mstate.videoMode == IntX.CC('s', 'e')) {
        xmt(os, 6, 1);
        xmt(os, 4, 1);
      }
      if (mstate.videoMode == IntX.CC('s', 'f')) {
        xmt(os, 6, 0);
        xmt(os, 4, 0);
      }
      if (mstate.videoMode == IntX.CC('t', '2')) {
        xmt(os, 6, 0);
        xmt(os, 4, 1);
      }
      if (mstate.videoMode == IntX.CC('t', '1')) {
        xmt(os, 6, 0);
        xmt(os, 4, 2);
      }
    }
    if (vrecall == null || mstate.videoShutter != mrecall.videoShutter) {
      switch (mstate.videoShutter) {
        case 30: xmt(os, 8, 0); break;	// 1/30
        case 125: xmt(os, 8, 1); break;	// 1/125
        case 250: xmt(os, 8, 2); break;	// 1/250
        case 1000: xmt(os, 8, 3); break;	// 1/1000
        case 2000: xmt(os, 8, 4); break;	// 1/2000
        case 4000: xmt(os, 8, 5); break;	// 1/4000
        case 10000: xmt(os, 8, 6); break;	// 1/10000
        case 50000: xmt(os, 8, 7); break;	// 1/50000
      }
    }
    if (vrecall == null || mstate.coarseGain != mrecall.coarseGain || mstate.fineGain != mrecall.fineGain) {
      switch (mstate.coarseGain) {
        case 0: xmt(os, 12, 0); break;	// coarse gain 0 dB
        case 6: xmt(os, 12, 1); break;
        case 12: xmt(os, 12, 2); break;
      }
      xmt(os, 24, mstate.fineGain);
    }
    if (vrecall == null || mstate.blackLevel != mrecall.blackLevel) {
      xmt(os, 23, mstate.blackLevel);
    }
    if (vrecall == null || mstate.binning != mrecall.binning) {
      xmt(os, 27, (mstate.binning == 0x101) ? 1 : 0);	// binning 1x1 or other
    }
    if (vrecall == null || mstate.videoTrigger != mrecall.videoTrigger) {
      xmt(os, 5, mstate.videoTrigger);	// trigger : normal, inverted
    }
    return super.camUploadState(os, mstate, mrecall);
  }

  /**
   * transmit a command handling retries,errors, etcs
   * @param  os if not null then send raw commands to this stream, otherwise send through normal control channels
   * @param adr camera address
   * @param dat camera data
   */
  private void xmt(OutputStream os, int adr, int dat) throws SerialControlException {
    int retry = state.retries;
    retry: for (;; retry--) {
      try {
        xmt1(os, adr, dat);
        break retry;
      } catch (SerialControlException e) {
        if (os != null || retry <= 0) {
          if (e.code <= -15) throw e;
          MuiSystem.theErrorLog.post(this, e);
          break retry;
        }
      }
    }
  }
  private void xmt1(OutputStream os, int adr, int dat) throws SerialControlException {
    xmt2(os, new byte [] {(byte)5});	// ENQ

    byte [] xmt = new byte[18];
    xmt[0] = (byte)STX;
    xmt[1] = '0';
    xmt[2] = '1';
    xmt[3] = 'F';
    xmt[4] = 'F';
    xmt[5] = '0';
    xmt[6] = '1';
    xmt[7] = (byte)IntX.toUpperCaseHex(adr >> 4);		// address command 1st byte
    xmt[8] = (byte)IntX.toUpperCaseHex(adr >> 0);		// address command 2nd byte
    xmt[9] = (byte)IntX.toUpperCaseHex(dat >> 4);		// data command 1st byte
    xmt[10] = (byte)IntX.toUpperCaseHex(dat >> 0);		// data command 2nd byte
    xmt[11] = '0';
    xmt[12] = '0';
    xmt[13] = '0';
    xmt[14] = '0';
    xmt[15] = (byte)ETX;
    int cs = 0xff;
    for (int ii = 0; ii < 16; ii++) cs -= (int)xmt[ii];
    xmt[16] = (byte)IntX.toUpperCaseHex(cs >> 4);
    xmt[17] = (byte)IntX.toUpperCaseHex(cs >> 0);

    xmt2(os, xmt);

  }

  private void xmt2(OutputStream os, byte [] xmt) throws SerialControlException {
    if (os == null) {
      rs232.rcvPollAndQueue();
      rs232.rcvQueueRemoveAllElements();

      rs232.xmt(xmt);
      // Log command sent
      logXmt(xmt);

      long mark = System.currentTimeMillis();
      for (;;) {
        long cur = System.currentTimeMillis();
        if (mark + state.timeout <= cur) {
          // message timed out
          break;
        }

        // try and grab the data
        rs232.rcvPollAndQueue();
        rs232.rcvMergeElements();

        // check for a response
        if (rs232.rcvHasData() > 0) break;

        // take a smaller bite
        rs232.sleep((cur - mark) < 100 ? 10 : 25);
        if (pan_status != null) pan_status.tickle();
      }
      rs232.rcvMergeElements();
      if (rs232.rcvQueueSize() == 0) {
        throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, xmt));
      }

      byte [] resp = rs232.rcvQueueElementAt(0);
      // Log response received
      logRcv(resp);
      // chuck
      rs232.rcvQueueRemoveElementAt(0);
      if (resp.length != 1) {
        throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, xmt, resp));
      }
      if (resp[0] == NAK) {
        throw new SerialControlException(-8, errorMessage(SerialControlException.mesgNackBadUse, xmt, resp));
      }
      if (resp[0] != ACK) {
        throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, xmt, resp));
      }
    } else {
      // write the raw command to the stream
      try {
        os.write(xmt);
      } catch (IOException e) {
        throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
      }
    }
  }

  /**
   * download state from camera
   * parent method overridden
   *
   * @param  vstate state to be filled in
   */
  @Override
  protected void camDownloadState(CameraState vstate) throws SerialControlException {
    HitachiKPF100AState mstate = (HitachiKPF100AState)vstate;

    int videoMode1 = query(6);
    int videoMode2 = query(4);
    if (videoMode1 == 1 && videoMode2 == 0) mstate.videoMode = IntX.CC('s', 'o');
    if (videoMode1 == 1 && videoMode2 == 1) mstate.videoMode = IntX.CC('s', 'e');
    if (videoMode1 == 0 && videoMode2 == 0) mstate.videoMode = IntX.CC('s', 'f');
    if (videoMode1 == 0 && videoMode2 == 1) mstate.videoMode = IntX.CC('t', '2');
    if (videoMode1 == 0 && videoMode2 == 2) mstate.videoMode = IntX.CC('t', '1');

    int videoShutter4 = query(8);
    switch (videoShutter4) {
      case 0: mstate.videoShutter = 30; break;
      case 1: mstate.videoShutter = 125; break;
      case 2: mstate.videoShutter = 250; break;
      case 3: mstate.videoShutter = 1000; break;
      case 4: mstate.videoShutter = 2000; break;
      case 5: mstate.videoShutter = 4000; break;
      case 6: mstate.videoShutter = 10000; break;
      case 7: mstate.videoShutter = 50000; break;
    }

    int coarseGain = query(12);
    switch (coarseGain) {
      case 0: mstate.coarseGain = 0;break;
      case 1: mstate.coarseGain = 6;break;
      case 2: mstate.coarseGain = 12;break;
    }
    mstate.fineGain = query(24);

    mstate.blackLevel = query(23);

    int binning = query(27);
    mstate.binning = (binning == 1) ? 0x101 : ((is100B | is100UV) ? 0x104 : 0x102);		// binning 1x1, 1x4 or 1x2

    mstate.videoTrigger = query(5);

    super.camDownloadState(mstate);
  }

  private int query(int adr) throws SerialControlException {
    // Reset the camera
    byte [] rstBuf = new byte[1];
    rstBuf[0] = 5;
    rs232.xmt(rstBuf);
    logXmt(rstBuf);
    rs232.sleep(50);

    byte [] xmt = new byte[18];
    xmt[0] = (byte)STX;
    xmt[1] = '0';
    xmt[2] = '0';
    xmt[3] = 'F';
    xmt[4] = 'F';
    xmt[5] = '0';
    xmt[6] = '3';
    xmt[7] = (byte)IntX.toUpperCaseHex((adr >> 4) & 0x0f);	// command 1st byte
    xmt[8] = (byte)IntX.toUpperCaseHex((adr >> 0) & 0x0f);	// command 2nd byte
    xmt[9] = '0';
    xmt[10] = '0';
    xmt[11] = '0';
    xmt[12] = '0';
    xmt[13] = '0';
    xmt[14] = '0';
    xmt[15] = (byte)ETX;
    int cs = 0xff;
    for (int ii = 0; ii < 16; ii++) cs -= (int)xmt[ii];
    xmt[16] = (byte)IntX.toUpperCaseHex(cs >> 4);
    xmt[17] = (byte)IntX.toUpperCaseHex(cs >> 0);

    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();

    rs232.xmt(xmt);
    // Log command sent
    logXmt(xmt);

    long mark = System.currentTimeMillis();
    for (;;) {
      long cur = System.currentTimeMillis();
      if (mark + state.timeout <= cur) {
        // message timed out
        break;
      }

      // try and grab the data
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();

      // check for full message
      if (rs232.rcvHasByte((byte)NAK)) break;
      int indxETX = rs232.rcvHasByteIndex((byte)ETX);
      if (indxETX >= 0 && rs232.rcvHasData() >= indxETX+1 + 2) break;

      // take a smaller bite
      rs232.sleep((cur - mark) < 100 ? 10 : 25);
      if (pan_status != null) pan_status.tickle();
    }
    rs232.rcvMergeElements();
    if (rs232.rcvQueueSize() == 0) {
      throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, Integer.toString(adr * 256 + 0x0000, 16)));
    }

    byte [] resp = rs232.rcvQueueElementAt(0);
    // Log response received
    logRcv(resp);

    int resplen = 0;
    for (; resp.length > resplen; resplen++) {
      if (resp[resplen] != ACK) break;
    }
    if (resp.length > resplen) {
      if (resp[resplen] == NAK) {
        throw new SerialControlException(-8, errorMessage(SerialControlException.mesgNackBadUse, xmt, resp));
      }
    }
    if (resplen < 1 || (resp.length - resplen) < 3+7 || resp[resplen+0] != STX) {
      throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, xmt, resp));
    }

    int high = Character.digit((char)(resp[resplen + 1] & 0xff), 16);	// data 1st byte
    int low = Character.digit((char)(resp[resplen + 2] & 0xff), 16);	// data 2nd byte
    if (high < 0 || low < 0) {
      throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, xmt, resp));
    }

    int dat = (high << 4) | low;

    // Send ACK to the camera
    byte [] ackBuf = new byte[1];
    ackBuf[0] = (byte)ACK;
    rs232.xmt(ackBuf);
    logXmt(ackBuf);
    rs232.sleep(50);

    return dat;
  }

  /**
   * process some mui activity requiring action
   * parent method overridden
   *
   * @param  src   source of the request
   * @param  arg   generic arguement, eg state, etc
   * @param  arg2  generic arguement, eg state, etc
   */
  @Override
  public void muiAction(Object src, Object arg, Object arg2) {
    {
      if (src instanceof MuiInput) {
        getMuiInput(src);
      }
      super.muiAction1(src, arg);
    }
  }

  //---------------------------------------- other methods ----------------------------------------

  /**
   * set the state to and from the gui
   * @param state may not be null
   */
  public void setState(HitachiKPF100AState state) {
    // no work to be done
    if (this.state.equals(state)) return;
    state.copy(state, this.state);	// copy back to the one put in this object
    super.setCameraState(this.state);
  }

  /**
   * get the state to and from the gui
   */
  public HitachiKPF100AState getState() {
    return (HitachiKPF100AState)state.clone();
  }
}
