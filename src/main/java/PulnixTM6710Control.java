import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

class PulnixTM6710Control extends CameraControlRS232 {
  MuiCard card;

  MuiListInput   lst_shutterMode;
  MuiListInput   lst_shutterSpeed;
  MuiListInput   lst_clockFreq;
  MuiListInput   lst_partialScan;
  MuiListInput   lst_asyncSyncOut;
  MuiNumInput    ni_vtop;
  MuiNumInput    ni_vref;
  MuiNumInput    ni_vrefafine;
  MuiNumInput    ni_vrefbfine;
  MuiNumInput    ni_gain;
  MuiNumInput    ni_gainAFine;
  MuiNumInput    ni_gainBFine;
  MuiNumInput    ni_exposure;

  final static String STX = ":";
  final static String ETX = "\r";
  final static String ACK = "\u0006";
  final static String NAK = "\u0015";


  public PulnixTM6710Control(
    MuiInputee listener,
    PulnixTM6710State initialState,
    SerialControlParms parms,
    String prefFile,
    String USBpollMsg,
    SerialControl SC,
    int flags) {

    super(listener,initialState,prefFile,parms,
          14527,"",SC);

    parms.baud   = 9600;
    parms.bits   = 8;
    parms.parity = 110;
    parms.stopbits = 10;
    parms.flow = 0;
    pck_rs232parm.setParms(parms);

    MoiFrases F = new MoiFrases(getClass());

    String tip2 = "Identification, as reported by the camera.";
    String tip3 = "Status, as reported by the camera.";
    String tip9 = "See the Pulnix camera's manual for more information.";

    String tip_modeadj = "Adjustment of the camera's operating mode.";
    ni_exposure = new MuiNumInput(/*id*/this,/*F*/F,"Direct Shutter",
      /*suffix=*/null,
      new RefDblVar(initialState.exposure),
      /*cst=*/new MoiConstraintDblTime(0.08d,81.92d,'i',1024),
      /*conv*/new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2),new MoiIncDecDbl(1.d),
      /*w*/MuiStyle.intWidth,/*flags*/-732889088);
    ni_exposure.setTip(F,tip_modeadj+"  "+tip9);

    lst_shutterMode = new MuiListInput(/*id*/this,new RefIntVar(initialState.shutterMode),
      /*frases*/F,"Shutter Mode",MuiStyle.intWidth, /*translate*/true,0);
    lst_shutterMode.addItem(F,"Manual Shutter",  (int) 'M');
    lst_shutterMode.addItem(F,"Direct Shutter",  (int) 'X');
    lst_shutterMode.addItem(F,"Async Shutter",   (int) 'A');
    lst_shutterMode.addItem(F,"Async Pulse Width",(int) 'P');
    lst_shutterMode.fixVar();
    lst_shutterMode.setTip(F,tip_modeadj+"  "+tip9);

    lst_shutterSpeed = new MuiListInput(/*id*/this,new RefIntVar(initialState.shutterSpeed),
      /*frases*/F,"Shutter Speed",MuiStyle.intWidth, /*translate*/true,0);
    lst_shutterSpeed.addItem(F,"none",             0);
    lst_shutterSpeed.addItem(F,"1/250",          250);
    lst_shutterSpeed.addItem(F,"1/500",          500);
    lst_shutterSpeed.addItem(F,"1/1000",        1000);
    lst_shutterSpeed.addItem(F,"1/2000",        2000);
    lst_shutterSpeed.addItem(F,"1/4000",        4000);
    lst_shutterSpeed.addItem(F,"1/8000",        8000);
    lst_shutterSpeed.addItem(F,"1/12000",      12000);
    lst_shutterSpeed.addItem(F,"1/16000",      16000);
    lst_shutterSpeed.addItem(F,"1/32000",      32000);
    lst_shutterSpeed.fixVar();
    lst_shutterSpeed.setTip(F,tip_modeadj+"  "+tip9);

    lst_clockFreq = new MuiListInput(/*id*/this,new RefIntVar(initialState.clockFreq),
      /*frases*/F,"Clock Freq",MuiStyle.intWidth, /*translate*/true,0);
    lst_clockFreq.addItem(F,"60 Hz",60);
    lst_clockFreq.addItem(F,"120 Hz",120);
    lst_clockFreq.fixVar();
    lst_clockFreq.setTip(F,tip_modeadj+"  "+tip9);

    ni_vref = new MuiNumInput(/*id*/this,/*F*/F,"A/D Vref",
      /*suffix=*/null,
      /*var*/ new RefDblVar(initialState.Vref),
      /*cst*/ new MoiConstraintDbl(0.2d,1d),
      /*fmt*/ new MoiStrDbl(102,1,MuiStyle.intWidth),new MoiIncDecDbl(0.1d),
      /*w*/MuiStyle.intWidth,-1069481984);
    ni_vref.setUnits(F,"V");
    ni_vref.setTip(F,tip_modeadj+"  "+tip9);

    ni_vtop = new MuiNumInput(/*id*/this,/*F*/F,"A/D Vtop",
      /*suffix=*/null,
      new RefDblVar(initialState.Vtop),
      /*cst*/ new MoiConstraintDbl(1.5d,3d),
      /*conv*/new MoiStrDbl(102,1,MuiStyle.intWidth),new MoiIncDecDbl(0.1d),
      /*w*/MuiStyle.intWidth,-1069481984);
    ni_vtop.setUnits(F,"V");
    ni_vtop.setTip(F,tip_modeadj+"  "+tip9);

    ni_vrefafine = new MuiNumInput(/*id*/this,/*F*/F,"A/D Vref A Fine",
      /*suffix=*/null,
      new RefIntVar(initialState.VRefAFine),
      /*cst*/ new MoiConstraintLong(0L,0xffL),
      /*conv*/new MoiStrLong(10),new MoiIncDecLong(1L),
      /*w*/MuiStyle.intWidth,-1069481984);
    ni_vrefafine.setTip(F,tip_modeadj+"  "+tip9);

    ni_vrefbfine = new MuiNumInput(/*id*/this,/*F*/F,"A/D Vref B Fine",
      /*suffix=*/null,
      new RefIntVar(initialState.VRefBFine),
      /*cst*/ new MoiConstraintLong(0L,0xffL),
      /*conv*/new MoiStrLong(10),new MoiIncDecLong(1L),
      /*w*/MuiStyle.intWidth,-1069481984);
    ni_vrefbfine.setTip(F,tip_modeadj+"  "+tip9);

    lst_partialScan = new MuiListInput(/*id*/this,new RefIntVar(initialState.partialScan),
      /*frases*/F,"Scan",MuiStyle.intWidth, /*translate*/true,0);
    lst_partialScan.addItem(F,"Normal",   0);
    lst_partialScan.addItem(F,"100 Line",100);
    lst_partialScan.addItem(F,"200 Line",200);
    lst_partialScan.fixVar();
    lst_partialScan.setTip(F,tip_modeadj+"  "+tip9);

    lst_asyncSyncOut = new MuiListInput(/*id*/this,new RefIntVar(initialState.asyncSyncOut),
      /*frases*/F,"Async Sync",MuiStyle.intWidth, /*translate*/true,0);
    lst_asyncSyncOut.addItem(F,"Cont. Sync",0);
    lst_asyncSyncOut.addItem(F,"One Sync",1);
    lst_asyncSyncOut.fixVar();
    lst_asyncSyncOut.setTip(F,tip_modeadj+"  "+tip9);

    ni_gain = new MuiNumInput(/*id*/this,/*F*/F,"Gain",
      /*suffix=*/null,
      new RefDblVar(initialState.gain),
      new MoiConstraintDbl(5.d,25.d,
        'i' /*integer*/,21 /*max linear steps to show in pop up*/),
      new MoiStrDbl(102,1,MuiStyle.intWidth),new MoiIncDecDbl(1.d),
      MuiStyle.intWidth /*width*/,-732889088);
    ni_gain.setUnits(F,"dB");
    ni_gain.setTip(F,tip_modeadj+"  "+tip9);

    ni_gainAFine = new MuiNumInput(/*id*/this,/*F*/F,"Gain A Fine",
      /*suffix=*/null,
      new RefIntVar(initialState.gainAFine),
      /*cst*/ new MoiConstraintLong(0L,0xffL),
      /*conv*/new MoiStrLong(10),new MoiIncDecLong(1L),
      /*w*/MuiStyle.intWidth,-1069481984);
    ni_gainAFine.setTip(F,tip_modeadj+"  "+tip9);

    ni_gainBFine = new MuiNumInput(/*id*/this,/*F*/F,"Gain B Fine",
      /*suffix=*/null,
      new RefIntVar(initialState.gainBFine),
      /*cst*/ new MoiConstraintLong(0L,0xffL),
      /*conv*/new MoiStrLong(10),new MoiIncDecLong(1L),
      /*w*/MuiStyle.intWidth,-1069481984);
    ni_gainBFine.setTip(F,tip_modeadj+"  "+tip9);

    btn_camPresets[0] = new CameraControlPanel.CamPresetsButton( 0, /*id*/this,/*F*/F,"Factory Defaults",
      /*pstNum*/0, /*flags*/64 );
    btn_camPresets[0].setTip(F,tip_modeadj+"  "+tip9);

    getMuiInput(initialState,null);

    MuiPanel pan_port = new MuiPanel(new java.awt.GridBagLayout());
    AwtX.gridBagAdd(pan_port,0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
    AwtX.gridBagAdd(pan_port,0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode);
    AwtX.gridBagAdd(pan_port,0,-1,1,1,GridBagConstraints.EAST,lst_logging,MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(pan_port,0,-1,1,1,GridBagConstraints.EAST,btn_exportCommands,MuiStyle.getScaledVerticalInsets(25));

    MuiPanel pan_gain = new MuiPanel(new java.awt.GridBagLayout());
    AwtX.gridBagAdd(pan_gain,0,-1,1,1,GridBagConstraints.EAST,ni_gain);
    AwtX.gridBagAdd(pan_gain,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_gain.getScrollPot(),new Insets(0,0,0,0));
    AwtX.gridBagAdd(pan_gain,0,-1,1,1,GridBagConstraints.EAST,ni_gainAFine);
    AwtX.gridBagAdd(pan_gain,0,-1,1,1,GridBagConstraints.EAST,ni_gainBFine);
    AwtX.gridBagAdd(pan_gain,0,-1,1,1,GridBagConstraints.EAST,ni_vtop);
    AwtX.gridBagAdd(pan_gain,0,-1,1,1,GridBagConstraints.EAST,ni_vref);
    AwtX.gridBagAdd(pan_gain,0,-1,1,1,GridBagConstraints.EAST,ni_vrefafine);
    AwtX.gridBagAdd(pan_gain,0,-1,1,1,GridBagConstraints.EAST,ni_vrefbfine);

    MuiPanel pan_exp = new MuiPanel(new java.awt.GridBagLayout());
    AwtX.gridBagAdd(pan_exp,0,-1,1,1,GridBagConstraints.EAST,ni_exposure);
    AwtX.gridBagAdd(pan_exp,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_exposure.getScrollPot(),new Insets(0,0,0,0));
    AwtX.gridBagAdd(pan_exp,0,-1,1,1,GridBagConstraints.EAST,lst_shutterMode,MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_exp,0,-1,1,1,GridBagConstraints.EAST,lst_shutterSpeed);
    AwtX.gridBagAdd(pan_exp,0,-1,1,1,GridBagConstraints.EAST,lst_clockFreq);
    AwtX.gridBagAdd(pan_exp,0,-1,1,1,GridBagConstraints.EAST,lst_partialScan);
    AwtX.gridBagAdd(pan_exp,0,-1,1,1,GridBagConstraints.EAST,lst_asyncSyncOut);

    MuiPanel pan_MC = new MuiPanel(new java.awt.GridBagLayout());
    AwtX.gridBagAdd(pan_MC,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camPresets[0]);
    if (btn_save!=null) {
    AwtX.gridBagAdd(pan_MC,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_save);
    }
    if (btn_load!=null) {
    AwtX.gridBagAdd(pan_MC,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_load);
    }

    card = new MuiCard(589824);
    card.addCard(F,"Port","CamPort",pan_port,"Communication");
    card.addCard(F,"Gain","CamGain",pan_gain,"Gain & Offset");
    card.addCard(F,"Exp","CamExp",pan_exp,"Exposure & Mode");
    card.addCard(F,"Stat","CamStat",pan_MC,"Status");

    swingSetLayout(new BorderLayout());
    swingAdd("Center",card);
    if ( 0 == (flags & 0x4000) ) {
      swingAdd("South",new MuiBox1(pan_status,3407872));
    }
    if ( 0 == (flags & NOSHOWANDTELL) ) {
      showAndTell();
    }
  }

  public void showAndTell() {
    setMuiDisable(state);
    rs232open(true/*ignoreErrors*/);
    try {
      if ( isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
        card.setCard("Gain");
      }
    } catch (IllegalArgumentException iae) {}
  }

  @Override
  protected void harvestCameraSettings(RefString rs, Object[] params) {
    try {
      for (int i=1; true; ++i) {
        snapSettings(rs,params,card.getCardComponent(i));
      }
    } catch (IllegalArgumentException iae) {}  // runs until past the last card
  }

  @Override
  protected void setStateConstraints(Object source, CameraState pps) {
    PulnixTM6710State ps = (PulnixTM6710State) pps;
    //  no async mode with 1/250 shutter speed, use 1/500 instead
    if ( ps.shutterMode==(int)'A' && ps.shutterSpeed==250 ) {
      ps.shutterSpeed = 500;
    }
    //  no async mode with 'none' shutter speed, use 1/500 instead
    if ( ps.shutterMode==(int)'A' && ps.shutterSpeed==0 ) {
      ps.shutterSpeed = 500;
    }
    super.setStateConstraints(source,ps);
  }

  @Override
  protected void setMuiDisable(CameraState pps) {
    PulnixTM6710State ps = (PulnixTM6710State) pps;
    boolean act  = isChannelOpenOrOffline();
    isChannelOpen();
    //
    lst_shutterMode.setActive(act,0);
    lst_shutterSpeed.setActive(
      act && ps.shutterMode!=(int)'X' && ps.shutterMode!=(int)'P'
      ,0);
    lst_clockFreq.setActive(act,0);
    lst_partialScan.setActive(act,0);
    lst_asyncSyncOut.setActive(act,0);
    ni_gain.setActive(act           ,0);
    ni_vtop.setActive(act           ,0);
    ni_vref.setActive(act           ,0);
    ni_vrefafine.setActive(act      ,0);
    ni_vrefbfine.setActive(act      ,0);
    ni_gainAFine.setActive(act      ,0);
    ni_gainBFine.setActive(act      ,0);
    ni_exposure.setActive( act && ps.shutterMode==(int)'X'       ,0);
    //
    super.setMuiDisable(ps);
  }

  @Override
  protected void getMuiInput(CameraState pps, Object source) {
    PulnixTM6710State ps = (PulnixTM6710State) pps;
    //
    ps.shutterMode   = lst_shutterMode.getTheVar().get();
    ps.shutterSpeed  = lst_shutterSpeed.getTheVar().get();
    ps.clockFreq     = lst_clockFreq.getTheVar().get();
    ps.partialScan   = lst_partialScan.getTheVar().get();
    ps.asyncSyncOut  = lst_asyncSyncOut.getTheVar().get();
    ps.gain          = ((RefDbl)ni_gain.getTheVar()).get();
    ps.Vtop          = ((RefDbl)ni_vtop.getTheVar()).get();
    ps.Vref          = ((RefDbl)ni_vref.getTheVar()).get();
    ps.VRefAFine     = ((RefInt)ni_vrefafine.getTheVar()).get();
    ps.VRefBFine     = ((RefInt)ni_vrefbfine.getTheVar()).get();
    ps.gainAFine     = ((RefInt)ni_gainAFine.getTheVar()).get();
    ps.gainBFine     = ((RefInt)ni_gainBFine.getTheVar()).get();
    ps.exposure      = ((RefDbl)ni_exposure.getTheVar()).get();
    //
    super.getMuiInput(ps,source);
  }

  @Override
  protected void setMuiInput(CameraState pps) {
    PulnixTM6710State ps = (PulnixTM6710State) pps;
    //
    lst_shutterMode.updateVar(ps.shutterMode);
    lst_shutterSpeed.updateVar(ps.shutterSpeed);
    lst_clockFreq.updateVar(ps.clockFreq);
    lst_partialScan.updateVar(ps.partialScan);
    lst_asyncSyncOut.updateVar(ps.asyncSyncOut);
    ni_gain.updateVar(ps.gain);
    ni_vtop.updateVar(ps.Vtop);
    ni_vref.updateVar(ps.Vref);
    ni_vrefafine.updateVar(ps.VRefAFine);
    ni_vrefbfine.updateVar(ps.VRefBFine);
    ni_gainAFine.updateVar(ps.gainAFine);
    ni_gainBFine.updateVar(ps.gainBFine);
    ni_exposure.updateVar(ps.exposure);
    //
    super.setMuiInput(ps);
  }

  @Override
  protected void camPreset(OutputStream optionalOs, CameraState pps, int preset )
    throws SerialControlException {
    PulnixTM6710State ps = (PulnixTM6710State) pps;
    try {
      String uploadCIa =
        query("RP0","P0");
      parse("P0",uploadCIa,ps,true/*ignoreCameraM*/);
      camUploadState(null,ps,(CameraState) null);
    } catch (SerialControlException sce) {
      throw sce;
    }
    super.camPreset(optionalOs,ps,preset);
  }


  @Override
  protected void camReset(boolean hard) throws SerialControlException {
    //  send the camera a series of carriage returns to wake it up
    int retryCount = 20;
    while(retryCount-- != 0) {
      String noop = "\r";
      rs232.xmt(StringX.getLowBytes(noop));
      logXmt(noop);
      rs232.sleep(5);
    }
    rs232.sleep(200);
    super.camReset(hard);
  }

  //() Map gain in dB [5..25] onto the camera's gain code [225..90]
  int gain(double dBarg) {
    double dB = dBarg;
    if (dB<5d) {
      return 225;
    } else if (dB>25d) {
      return 90;
    }
    return IntX.round(MathX.interpolateYtoX(dB,225d,90d, 5d,25d));
  }
  //() Inverse of gain() - map the camera's gain code into gain in dB [5 .. 25]
  private double gain1(int code) {
    if (code<90) {
      return 25d;
    } else if (code>225) {
      return 5d;
    }
    return MathX.interpolateXtoY(code,225d,90d, 5d,25d);
  }

  /**
    Send the settings of 'pps' that differ from 'prevCI' (all if 'prevCI' is null) to the camera.
  */
  @Override
  protected int camUploadState(OutputStream oss, CameraState pps, CameraState prevCI)
  throws SerialControlException {
    PulnixTM6710State ps = (PulnixTM6710State) pps;
    PulnixTM6710State prevCIt = (PulnixTM6710State) prevCI;
    String CI = null;
    //
    //  :OX                    async sync output
    //
    if ( null==prevCI || ps.asyncSyncOut != prevCIt.asyncSyncOut ) {
      CI="O"+IntX.toUpperCaseHex(ps.asyncSyncOut,1);
      send(oss,CI);
    }
    //
    //  :NX                    scan, 0=normal, 1=200, 2=100
    //
    String Scancode="0";
    switch (ps.partialScan) {
      case 200: Scancode = "1"; break;
      case 100: Scancode = "2"; break;
      case 0:
      default:
    };
    if ( null==prevCI || ps.partialScan != prevCIt.partialScan ) {
      CI="N"+Scancode;
      send(oss,CI);
    }
    //
    //  :Ca                    clock 1=60 Hz, 0=120 Hz
    //
    if ( null==prevCI || ps.clockFreq != prevCIt.clockFreq ) {
    CI="C"+(ps.clockFreq==120 ? "0" : "1");
    send(oss,CI);
    }
    //
    //  -- send Vref, Vtop only if any change
    //
    if ( null==prevCI ||
         ps.Vref     != prevCIt.Vref      ||
         ps.Vtop     != prevCIt.Vtop      ||
         ps.VRefAFine!= prevCIt.VRefAFine ||
         ps.VRefBFine!= prevCIt.VRefBFine ) {
CI="VA"+IntX.toUpperCaseHex(ps.VRefAFine,2);
send(oss,CI);
CI="VB"+IntX.toUpperCaseHex(ps.VRefBFine,2);
send(oss,CI);
CI="VL"+IntX.toUpperCaseHex(IntX.round(MathX.interpolateYtoX(ps.Vref,  0d,255d, 0.2d,1d)),2);
send(oss,CI);
CI="VT"+IntX.toUpperCaseHex(IntX.round(MathX.interpolateYtoX(ps.Vtop,  0d,255d, 1.5d,3d)),2);
send(oss,CI);
    }
    //
    //  -- send gain changes if changed
    //
    if ( null==prevCI ||
         ps.gain     != prevCIt.gain      ||
         ps.gainAFine!= prevCIt.gainAFine ||
         ps.gainBFine!= prevCIt.gainBFine ) {
CI="GM"+IntX.toUpperCaseHex(gain(ps.gain),2);
    send(
      oss,
      CI);
CI="GA"+IntX.toUpperCaseHex(ps.gainAFine,2);
    send(
      oss,
      CI);
CI="GB"+IntX.toUpperCaseHex(ps.gainBFine,2);
    send(
      oss,
      CI);
    }
    //
    //  -- send new shutter codes if exposure, shutter speed or mode has been changed
    //
    if ( null==prevCI ||
         ps.exposure != prevCIt.exposure  ||
         ps.shutterMode != prevCIt.shutterMode  ||
         ps.shutterSpeed != prevCIt.shutterSpeed ) {
      if (ps.shutterMode == (int)'X') {
        CI = "SX"+IntX.toUpperCaseHex(
          IntX.round(ps.exposure/0.08d),3);
        send(oss,CI);
      }
      if (ps.shutterMode == (int)'A') {
        CI = "SA"+IntX.toUpperCaseHex(
          shutterAsync(ps.shutterSpeed),1);
        send(oss,CI);
      }
      if (ps.shutterMode == (int)'M') {
        CI = "SM"+IntX.toUpperCaseHex(
          shutterManual(ps.shutterSpeed),1);
        send(oss,CI);
      }
      if (ps.shutterMode == (int)'P') {
        // no parameter needed
        CI = "SA9";
        send(oss,CI);
      }
    }
    return super.camUploadState(oss, ps, prevCIt);
  }
  /**
    Send one command via send1().  Errors with a code of -15 or below
    are thrown to the caller, others are only logged.
  */
  private void send(OutputStream oss, String CI)
    throws SerialControlException {
    try {
      send1(oss,CI);
    } catch (SerialControlException sce) {
      if (sce.code<=-15) {
        throw sce;
      } else {
        MuiSystem.theErrorLog.post(this,sce);
      }
     }
  }
  /**
    Write one framed command to 'oss', or, if 'oss' is null, send it to the
    camera and check its reply.
  */
  private void send1(OutputStream oss, String CI)
  throws SerialControlException {
    if (oss!=null) {
      // Possible flaw remains: we don't check for NAK here.
      try {
        oss.write(StringX.getLowBytes(STX+CI+ETX));
      } catch (IOException ioe) {
        throw new SerialControlException(-22,
          errorMessage(SerialControlException.mesgIO,ioe.getMessage()));
      }
    } else {
      rs232.rcvPollAndQueue();
      rs232.rcvQueueRemoveAllElements();
      rs232.xmt(StringX.getLowBytes(STX+CI+ETX));
      logXmt(STX+CI+ETX);
      //
      // Calculate 1 second deadline, check for ETX arrival, until deadline expires.
      //
      long deadlineMS = System.currentTimeMillis() + 1000L;
      while( (deadlineMS) > System.currentTimeMillis() ) {
        rs232.rcvPollAndQueue();
        rs232.rcvMergeElements();
        if ( rs232.rcvHasByte(StringX.getLowBytes(ETX)[0]) ) {
          break;
        }
        rs232.sleep(25);
        if (pan_status!=null) {
          pan_status.tickle();
        }
      }
      //
      // timed out loop or found an ETX
      //
      rs232.rcvMergeElements();
      if ( rs232.rcvQueueSize() == 0 ) {
        // No response came back.
        throw new SerialControlException(-20,
          errorMessage(SerialControlException.mesgNoResponse,CI));
      }
      byte [] B = rs232.rcvQueueElementAt(0);
      logRcv(B);
      rs232.rcvQueueRemoveElementAt(0);
      //
      // Validate the framing of the response.
      //
      String S0 = new String(B);
      if ( S0.length()<3 ||
           !S0.substring(0,1).equals(":") ||
           !S0.substring(S0.length()-1,S0.length()).equals("\r") ||
           !(S0.substring(1,2).equals("\u0006") ||
             S0.substring(1,2).equals("\u0015") ) ) {
        throw new SerialControlException(-15,
          errorMessage(SerialControlException.mesgBadResponse,CI,S0));
      }
      if ( S0.substring(1,2).equals("\u0015") ) // NAK
      {
        throw new SerialControlException(-8,
          errorMessage(SerialControlException.mesgNackBadUse,CI,S0));
      }
    }
  }

  @Override
  protected void camDownloadID(CameraState pps) throws SerialControlException {
    PulnixTM6710State ps = (PulnixTM6710State) pps;
    super.camDownloadID(ps);
  }

  @Override
  protected void camDownloadState(CameraState pps)
    throws SerialControlException {
    PulnixTM6710State ps = (PulnixTM6710State) pps;
    try {
      String uploadCIa =
        query("RR","RR");
      parse("RR",uploadCIa,ps,false/*ignoreCameraM*/);
    } catch (SerialControlException sce) {
      throw sce;
    }
    super.camDownloadState(ps);
  }

  private String query(String CIq, String flag)
  throws SerialControlException {
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(StringX.getLowBytes(STX+CIq+ETX));
    logXmt(STX+CIq+ETX);
    //
    // Calculate 1 second deadline, check for ETX arrival, until deadline expires.
    //
    long deadlineMS = System.currentTimeMillis() + 1000L;
    while( (deadlineMS) > System.currentTimeMillis() ) {
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      if ( rs232.rcvHasByte(StringX.getLowBytes(ETX)[0]) ) {
        break;
      }
      rs232.sleep(25);
      if (pan_status!=null) {
        pan_status.tickle();
      }
    }
    //
    // timed out loop or found an ETX
    //
    rs232.rcvMergeElements();
    if ( rs232.rcvQueueSize() == 0 ) {
      // No response came back.
      throw new SerialControlException(-20,
        errorMessage(SerialControlException.mesgNoResponse,CIq));
    }
    byte [] B;
    B = rs232.rcvQueueElementAt(0);
    logRcv(B);
    rs232.rcvQueueRemoveElementAt(0);
    //
    // Validate the framing of the response.
    //
    String S0 = new String(B);
    if ( S0.length()<3 ||
         !S0.substring(0,1).equals(":") ||
         !S0.substring(S0.length()-1,S0.length()).equals("\r") ||
         !S0.substring(1,2).equals("\u0006") ||
         S0.substring(1,2).equals("\u0015") ) { // NAK
      throw new SerialControlException(-15,
        errorMessage(SerialControlException.mesgBadResponse,CIq,S0));
    }
    //
    // NOW: the return string should be the value response, as follows.
    //
    if ( S0.length()>=5 &&
         !S0.substring(1,2).equals("\u0015") && // NAK
         S0.substring(2,4).equals(flag) ) {
      S0 = S0.substring(4,S0.length()-1);
    } else {
      throw new SerialControlException(-8,
        errorMessage(SerialControlException.mesgNackBadUse,CIq,S0));
    }
    return S0;
  }

  private void parse(String CI, String reply, PulnixTM6710State ps, boolean ignoreCameraM)
    throws SerialControlException {
    try {
    if ( reply.length()==24 ) {
    ps.gainAFine     = Integer.parseInt(reply.substring(2,4)  ,16);
    ps.gainBFine     = Integer.parseInt(reply.substring(4,6) ,16);
    ps.VRefAFine     = Integer.parseInt(reply.substring(6,8),16);
    ps.VRefBFine     = Integer.parseInt(reply.substring(8,10),16);
    ps.Vref          = MathX.interpolateXtoY(Integer.parseInt(reply.substring(14,16),16),  0d,255d, 0.2d,1d);
    ps.Vtop          = MathX.interpolateXtoY(Integer.parseInt(reply.substring(16,18),16),  0d,255d, 1.5d,3d);
    if (!ignoreCameraM) {
    ps.gain          = gain1(Integer.parseInt(reply.substring(0,2),16));
    // mode bits: sync output, clock, shutter mode and partial scan
    int DrctSyncShutter = Integer.parseInt(reply.substring(16,18),16);
    ps.asyncSyncOut  = (DrctSyncShutter & 2)!=0 ?  1 : 0;
    ps.clockFreq     = (DrctSyncShutter & 1)!=0 ? 60 : 120;
    switch (DrctSyncShutter &
           (4+8+16+32)) {
      case (0) :
      case (4) : ps.shutterMode = 77; ps.shutterSpeed = shutterManual1(Integer.parseInt(reply.substring(18,20),16)); break;
      case (8) :
      case (12): ps.shutterMode = 88; break;
      case (32):
      case (36): ps.shutterMode = 65; ps.shutterSpeed = shutterAsync1(Integer.parseInt(reply.substring(18,20),16)); break;
      case (48):
      case (52): ps.shutterMode = 80; break;
    }
    switch (DrctSyncShutter &
           (64+128)) {
    case (64):
            ps.partialScan = 200; break;
    case (128):
            ps.partialScan = 100; break;
    case (0):
    default:ps.partialScan = 0;
    }
    ps.exposure = Integer.parseInt(reply.substring(20,24),16) * .08d;
    }
    return;
    }
    } catch (NumberFormatException nfe) {}
    throw new SerialControlException(-13,
      errorMessage(SerialControlException.mesgUnknown,CI+"="+reply));
  }

  /**
    Map a shutter speed (1/n second) to the camera's manual shutter code.
    Return -1 if not supported.
  */
  int shutterManual(int n) {
    switch (n) {
      default:    return -1;
      case 32000: return 9;
      case 16000: return 8;
      case 12000: return 7;
      case 8000:  return 6;
      case 4000:  return 5;
      case 2000:  return 4;
      case 1000:  return 3;
      case 500:   return 2;
      case 250:   return 1;
      case 0:     return 0;
    }
  }
  int shutterManual1(int n) {
    switch (n) {
      case 9:  return 32000;
      case 8:  return 16000;
      case 7:  return 12000;
      case 6:  return 8000;
      case 5:  return 4000;
      case 4:  return 2000;
      case 3:  return 1000;
      case 2:  return 500;
      case 1:  return 250;
      case 0:  return 0;
      default: return -1;
    }
  }
  int shutterAsync(int n) {
    switch (n) {
      default:    return  -1;
      case 32000: return 1;
      case 16000: return 2;
      case 12000: return 3;
      case 8000:  return 4;
      case 4000:  return 5;
      case 2000:  return 6;
      case 1000:  return 7;
      case 500:   return 8;
      case 0:     return 0;
    }
  }
  int shutterAsync1(int n) {
    switch (n) {
      case 1:  return 32000;
      case 2:  return 16000;
      case 3:  return 12000;
      case 4:  return 8000;
      case 5:  return 4000;
      case 6:  return 2000;
      case 7:  return 1000;
      case 8:  return 500;
      case 0:  return 0;
      default: return -1;
    }
  }

  @Override
  public void muiAction( Object o, Object arg, Object arg2 ) {
    if ( o instanceof MuiInput ) {
      getMuiInput(o);
    }
    super.muiAction1(o,arg);
  }

  //() Set the internal state and set the dependent gui.
  public void setState(PulnixTM6710State s) {
    if ( state.equals(s) ) {
      return;
    }
    s.copy(s,(PulnixTM6710State) state);
    super.setCameraState(state);
  }

  public PulnixTM6710State getState() {
    return (PulnixTM6710State) state.clone();
  }
}
