/*
 * Edits an SMD4M4State through list and number widgets and drives the camera over RS-232 with
 * single-byte commands. The constructor binds each widget to a state field, fixes the serial
 * parameters, lays the widgets out on cards and, unless NOSHOWANDTELL is set, opens the port
 * through showAndTell. Widget changes pass through muiAction into getMuiInput, which writes them
 * into the state. camUploadState encodes the state as command bytes for the port or a stream,
 * while camDownloadID and camDownloadState read it back through query1 and query.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

class SMD4M4Control extends CameraControlRS232 {

  MuiCard  card;
  MuiFlip flp_panexp;
  MuiListInput lst_integratemode, lst_videogain, lst_binningmode, lst_triggermode, lst_integratetime;
  MuiNumInput ni_pixeloffset, ni_cameratype, ni_firmware;

  /**
   * Set in the constructor from ccts: is4M15 only on an exact "4M15", and is4M4 for any string
   * starting with "4M4".
   */
  boolean is4M4, is4M15;

  public SMD4M4Control(MuiInputee nfe, SMD4M4State s, SerialControlParms p, String ccts,
		       String cc, int flags) {
    super(nfe, s, cc, p, 14527, "");

    if (ccts.equals("4M15")) is4M15=true;
    if (ccts.startsWith("4M4")) is4M4=true;

    // The link is fixed at 9600 baud, 8 data bits and no flow control, whatever p held before, and
    // the parameter panel is then refreshed from p.
    p.baud=9600;
    p.bits=8;
    p.parity=110;
    p.stopbits=10;
    p.flow=0;
    pck_rs232parm.setParms(p);

    MoiFrases F=new MoiFrases(getClass());

    String idtip="Identification, as reported by the camera.";
    String sttip="Status, as reported by the camera.";
    String detip=
      "See the Dalsa (SMD) camera's manual for more information.";
    String cntip="Adjustment of the camera's operating mode.";

    // Each list is bound to a RefIntVar seeded from the matching state field. Each item pairs a
    // label with the integer stored in the state, and fixVar is called after all items are added.
    lst_integratemode=new MuiListInput(this, new RefIntVar(s.integrateMode), F,
				"Integration Mode",
				MuiStyle.intWidth, true, 0);
    lst_integratemode.addItem(F, "Internal", 105);
    lst_integratemode.addItem(F, "External", 101);
    lst_integratemode.fixVar();
    lst_integratemode.setTip(F, cntip+"  "+detip);

    // Item values line up with the bands the upload step maps to exposure codes. A state value
    // between two items is sent in the next band up and reads back as that item.
    lst_integratetime=
      new MuiListInput(this, new RefIntVar(s.integrateTime), F,
				"Integration Time",
				MuiStyle.intWidth, true, 0);
    lst_integratetime.addItem(F, "500 \u00b5sec", 500);
    lst_integratetime.addItem(F, "1 msec", 1000);
    lst_integratetime.addItem(F, "2 msec", 2000);
    lst_integratetime.addItem(F, "4 msec", 4000);
    lst_integratetime.addItem(F, "8 msec", 8000);
    lst_integratetime.addItem(F, "16 msec", 16000);
    lst_integratetime.addItem(F, "32 msec", 32000);
    lst_integratetime.fixVar();
    lst_integratetime.setTip(F, cntip+"  "+detip);

    lst_videogain=new MuiListInput(this, new RefIntVar(s.videoGain), F, "Video Gain",
				MuiStyle.intWidth, true, 0);
    lst_videogain.addItem(F, "x1", 1);
    lst_videogain.addItem(F, "x4", 4);
    lst_videogain.fixVar();
    lst_videogain.setTip(F, cntip+"  "+detip);

    lst_binningmode=new MuiListInput(this, new RefIntVar(s.binningMode), F,
				"Binning Mode",
				MuiStyle.intWidth, true, 0);
    lst_binningmode.addItem(F, "1 \u00d7 1", 1);
    lst_binningmode.addItem(F, "2 \u00d7 2", 2);
    lst_binningmode.addItem(F, "4 \u00d7 4", 4);
    lst_binningmode.fixVar();
    lst_binningmode.setTip(F, cntip+"  "+detip);

    lst_triggermode=new MuiListInput(this, new RefIntVar(s.triggerMode), F,
				"Trigger Mode",
				MuiStyle.intWidth, true, 0);
    lst_triggermode.addItem(F, "Continuous", 99);
    lst_triggermode.addItem(F, "External", 101);
    lst_triggermode.fixVar();
    lst_triggermode.setTip(F, cntip+"  "+detip);

    // Offset is limited to -1280..1279, shown in base 10 and stepped by 1.
    ni_pixeloffset=
      new MuiNumInput(this, F, "Pixel Offset", null,
			new RefIntVar(s.pixelOffset),
             		new MoiConstraintLong(-1280,1279),
                        new MoiStrLong(10),
                        new MoiIncDecLong(1),
                        MuiStyle.intWidth, -1069481984);
    ni_pixeloffset.setTip(F, cntip+"  "+detip);

    // Identity fields are shown in base 16 with no constraint or stepper. setMuiDisable keeps them
    // inactive, and their values reach the widgets only through setMuiInput.
    ni_cameratype=new MuiNumInput(this, F, "Camera Type", null,
			new RefIntVar(s.cameraType),
                        null,
                        new MoiStrLong(16),
                        null,
                        MuiStyle.intWidth, false, 3);

    ni_firmware=new MuiNumInput(this, F, "Firmware Rev.", null,
			new RefIntVar(s.firmwareRev),
                        null,
                        new MoiStrLong(16),
                        null,
                        MuiStyle.intWidth, false, 3);

    ni_cameratype.setTip(F, idtip+"  "+detip);
    ni_firmware.setTip(F, idtip+"  "+detip);

    btn_reset=new MuiButton(this, F, "Reset Camera", MuiStyle.intWidth, 72);
    btn_reset.setTip(F, cntip+"  "+detip);

    // Pulls the widgets' initial values back into s, so the state matches what the lists hold
    // after fixVar.
    getMuiInput(s, null);

    // The rest is presentation and layout.

    MuiPanel pan_parms=new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_parms, 0,-1, 1,1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(pan_parms, 0,-1, 1,1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(pan_parms, 0,-1, 1,1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_parms, 0,-1, 1,1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

    MuiPanel pan_exp=new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_exp, 0,-1,1,1, GridBagConstraints.EAST, lst_integratetime);

    MuiPanel pan_gain=new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_gain, 0,-1,1,1, GridBagConstraints.EAST, lst_videogain);
    AwtX.gridBagAdd(pan_gain, 0,-1,1,1, GridBagConstraints.EAST, ni_pixeloffset);

    MuiPanel pan_mode=new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_mode, 0,-1,1,1, GridBagConstraints.EAST, lst_integratemode);
    AwtX.gridBagAdd(pan_mode, 0,-1,1,1, GridBagConstraints.EAST, lst_triggermode);
    AwtX.gridBagAdd(pan_mode, 0,-1,1,1, GridBagConstraints.EAST, lst_binningmode);
    AwtX.gridBagAdd(pan_mode, 0,-1,1,1, GridBagConstraints.EAST, btn_reset, MuiStyle.getScaledVerticalInsets());

    MuiPanel pan_info=new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_info, 0,-1,1,1, GridBagConstraints.EAST, ni_cameratype);
    AwtX.gridBagAdd(pan_info, 0,-1,1,1, GridBagConstraints.EAST, ni_firmware);
    if (btn_save!=null)
      AwtX.gridBagAdd(pan_info, 0,-1,1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
    if (btn_load!=null)
      AwtX.gridBagAdd(pan_info, 0,-1,1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

    // The Port card holds the serial controls. The exposure box under the cards is shown only
    // while a different card is current.
    card=new MuiCard(this, 589824);
    card.addCard(F, "Port", "CamPort", pan_parms,
			"Communication");
    card.addCard(F, "Gain", "CamGain", pan_gain,
			"Gain");
    card.addCard(F, "Mode", "CamMode", pan_mode,
			"Timing & Mode");
    card.addCard(F, "Info", "CamInfo", pan_info,
			"Information");

    // Top-level GUI components

    flp_panexp=new MuiFlip();
    MuiPanel pan_nothing=new MuiPanel();
    flp_panexp.addFlip(false, pan_nothing);

    MuiBox1 b_exposure=new MuiBox1(F, "Exposure", pan_exp, 3407872, 0.5);
    flp_panexp.addFlip(true, b_exposure);

    super.swingSetLayout(new BorderLayout());
    super.swingAdd("North" , card);
    super.swingAdd("Center", flp_panexp);
    super.swingAdd("South" , new MuiBox1(pan_status, 3407872));

    // A caller passing NOSHOWANDTELL must call showAndTell itself, or the port is never opened.
    if ((flags&NOSHOWANDTELL)==0)
      showAndTell();
  }

  public void showAndTell() {

    // Constraints and greying are applied from the current state before the port is opened.
    setMuiConstraints(null, state);
    setMuiDisable(state);

    rs232open(true);

    try {
      // Once the channel is open or offline, a user still on the Port card is moved to Gain and
      // the exposure box is shown. An IllegalArgumentException from the card lookups is ignored,
      // and the view stays as it was.
      if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
        card.setCard("Gain");
        flp_panexp.setFlip(true);
      }
    } catch (IllegalArgumentException ignore) {;}
  }

  protected void harvestCameraSettings(RefString rs, Object[] params) {

    // Settings are snapped from the exposure flip, then from card components 1, 2 and so on, until
    // getCardComponent throws IllegalArgumentException and ends the loop.
    snapSettings(rs, params, flp_panexp);
    for (int k=1; ; ++k)
      try {
        snapSettings(rs, params, card.getCardComponent(k));
      } catch (IllegalArgumentException no_more_cards) {
        break;
      }
  }

  protected void setMuiConstraints(Object o, CameraState cs) {
    super.setMuiConstraints(o, (SMD4M4State)cs);
  }

  // Update the greyness of all MUI components according to the device's state.

  protected void setMuiDisable(CameraState cs) {

    SMD4M4State s=(SMD4M4State)cs;
    boolean iol=isChannelOpenOrOffline();
    isChannelOpen();

    // Integration mode is editable only while the channel is open or offline and the trigger mode
    // is not 99. The identity widgets are never editable; their second argument is 3 when the
    // channel is open or offline and 0 otherwise.
    lst_integratemode.setActive(iol && s.triggerMode!=99, 0);
    lst_videogain.setActive(iol, 0);
    lst_binningmode.setActive(iol, 0);
    lst_triggermode.setActive(iol, 0);
    lst_integratetime.setActive(iol, 0);
    ni_pixeloffset.setActive(iol, 0);
    ni_cameratype.setActive(false, iol? 3: 0);
    ni_firmware.setActive(false, iol? 3: 0);

    try {
      // Hides the exposure box only while the Port card is current.
      flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
    } catch (IllegalArgumentException ignore) {;}

    super.setMuiDisable(s);
  }

  // Harvest the MUI components' values into the device's state.

  protected void getMuiInput(CameraState s, Object source) {

    SMD4M4State smd4M4State=(SMD4M4State)s;
    // Only the editable fields are harvested; cameraType and firmwareRev keep whatever was
    // downloaded.
    smd4M4State.integrateMode=lst_integratemode.getTheVar().get();
    smd4M4State.integrateTime=lst_integratetime.getTheVar().get();
    smd4M4State.videoGain=lst_videogain.getTheVar().get();
    smd4M4State.binningMode=lst_binningmode.getTheVar().get();
    smd4M4State.triggerMode=lst_triggermode.getTheVar().get();
    smd4M4State.pixelOffset=((RefInt)ni_pixeloffset.getTheVar()).get();

    super.getMuiInput(s, source);
  }

  // Update the MUI components' contents from the device state.

  protected void setMuiInput(CameraState s) {

    SMD4M4State smd4M4State=(SMD4M4State)s;
    // Unlike getMuiInput, this also pushes the identity fields, which is how a downloaded camera
    // type and firmware reach their widgets.
    lst_integratemode.updateVar(smd4M4State.integrateMode);
    lst_videogain.updateVar(smd4M4State.videoGain);
    lst_binningmode.updateVar(smd4M4State.binningMode);
    lst_triggermode.updateVar(smd4M4State.triggerMode);
    lst_integratetime.updateVar(smd4M4State.integrateTime);
    ni_pixeloffset.updateVar(smd4M4State.pixelOffset);
    ni_cameratype.updateVar(smd4M4State.cameraType);
    ni_firmware.updateVar(smd4M4State.firmwareRev);

    super.setMuiInput(s);
  }

  // Class-dependent functions: reset and upload.

  protected void camReset(boolean hard) throws SerialControlException {

    // Reset is a single command byte, followed by a 50 ms pause before the superclass's own reset
    // step.
    final int SMD_SOFTWARE_RESET=0x80;

    byte b[]=new byte[1];
    b[0]=(byte)SMD_SOFTWARE_RESET;

    rs232.xmt(b);
    logXmt(b);
    rs232.sleep(50);
    super.camReset(hard);
  }

  /**
   * w is the previously uploaded state. When w is null every group is sent; otherwise only groups
   * whose fields differ from w are sent. When os is non-null the bytes go to that stream rather
   * than the port.
   */
  protected int camUploadState(OutputStream os, CameraState s, CameraState w)
    throws SerialControlException {

    final int SMD_INTEGRATION_MODE=0x81;
    final int SMD_EXPOSURE_TIME=0x82;
    final int SMD_VIDEO0_OFFSETMSB=0x84;
    final int SMD_VIDEO0_OFFSET=0x88;

    final int SMD_VIDEO_GAIN_4=0x10;
    final int SMD_BINNING_2x2=0x04;
    final int SMD_BINNING_4x4=0x08;
    final int SMD_INTEGRATE_INTERNAL=0x01;
    final int SMD_INTEGRATE_EXTERNAL=0x02;

    SMD4M4State s4M4=(SMD4M4State)s, w4M4=(SMD4M4State)w;

    if (w==null || s4M4.pixelOffset!=w4M4.pixelOffset) {
      // Offset is scaled by 8/5 and split into a low nibble and the next eight bits, each sent as
      // command plus value. Example: pixelOffset 100 gives po 160, sent as 0 and 10; pixelOffset
      // -5 gives po -8, sent as 8 and 255.
      int po=s4M4.pixelOffset*8/5;
      byte offset[]={(byte)SMD_VIDEO0_OFFSET, (byte)(po&15)};
      send(os, offset);
      byte offsetmsb[]={(byte)SMD_VIDEO0_OFFSETMSB, (byte)((po>>4)&255)};
      send(os, offsetmsb);
    }
    if (w==null || s4M4.integrateMode!=w4M4.integrateMode
	|| s4M4.triggerMode!=w4M4.triggerMode
        || s4M4.binningMode!=w4M4.binningMode
	|| s4M4.videoGain!=w4M4.videoGain) {
      // These four fields share one byte of bit flags: 0x01 when integrateMode is 105, 0x02 when
      // triggerMode is 99, 0x04 or 0x08 for binning 2 or 4, and 0x10 for gain 4. Example: 105,
      // 101, binning 2 and gain 4 give 0x15.
      byte m[]={(byte)SMD_INTEGRATION_MODE, 0};
      if (s4M4.integrateMode==105)
	m[1]|=SMD_INTEGRATE_INTERNAL;
      if (s4M4.triggerMode==99)
	m[1]|=SMD_INTEGRATE_EXTERNAL;
      if (s4M4.binningMode==2)
	m[1]|=SMD_BINNING_2x2;
      if (s4M4.binningMode==4)
	m[1]|=SMD_BINNING_4x4;
      if (s4M4.videoGain==4)
	m[1]|=SMD_VIDEO_GAIN_4;
      send(os, m);
    }
    if (w==null || s4M4.integrateTime!=w4M4.integrateTime) {
      byte t[]={(byte)SMD_EXPOSURE_TIME, 0};
      // Times map to codes by upper bounds. A time of 3000 falls in the 4000 band and sends 111,
      // and any time above 16000, including the default 32000, sends 0.
      if (s4M4.integrateTime<=500)    t[1]=125; else
      if (s4M4.integrateTime<=1000)   t[1]=123; else
      if (s4M4.integrateTime<=2000)   t[1]=119; else
      if (s4M4.integrateTime<=4000)   t[1]=111; else
      if (s4M4.integrateTime<=8000)   t[1]=95; else
      if (s4M4.integrateTime<=16000)  t[1]=63; else
                    	              t[1]=0;
      send(os, t);
    }
    return super.camUploadState(os, s4M4, w4M4);
  }


  /**
   * With a stream, the bytes are written there and an IOException becomes SerialControlException
   * -22. Without one, they are sent on the serial line and logged.
   */
  private void send(OutputStream os, byte b[]) throws SerialControlException {

    if (os!=null)
      try {
        os.write(b);
      } catch (IOException e) {
        throw new SerialControlException(-22,
		errorMessage(SerialControlException.mesgIO, e.getMessage()));
      }
    else {
      rs232.xmt(b);
      logXmt(b);
    }
  }


  protected void camDownloadID(CameraState cs) throws SerialControlException {

    final int SMD_CAMERA_TYPE=0xC3;
    final int SMD_FIRMWARE=0xC5;

    SMD4M4State s=(SMD4M4State)cs;
    // Fields are zeroed first, so a query that throws leaves 0 rather than stale values; query1
    // also returns 0 for errors it only logs.
    s.cameraType=0;
    s.firmwareRev=0;

    s.cameraType=query1(SMD_CAMERA_TYPE);
    // Only the low four bits of the firmware reply are kept.
    s.firmwareRev=query1(SMD_FIRMWARE)&0x0F;
    super.camDownloadID(s);
  }

  protected void camDownloadState(CameraState cs) throws SerialControlException {

    final int SMD_INTEGRATION_MODE=0xC1;
    final int SMD_EXPOSURE_TIME=0xC2;
    final int SMD_VIDEO0_OFFSETMSB=0xC4;
    final int SMD_VIDEO0_OFFSET=0xC8;

    final int SMD_INTEGRATE_INTERNAL=0x01;
    final int SMD_INTEGRATE_EXTERNAL=0x02;
    final int SMD_VIDEO_GAIN_4=0x10;
    final int SMD_BINNING_1x1=0;
    final int SMD_BINNING_2x2=0x04;
    final int SMD_BINNING_4x4=0x08;

    SMD4M4State s=(SMD4M4State)cs;
    // Each read command returns one byte, decoded below as the mirror image of camUploadState's
    // encoding.
    int m=query1(SMD_INTEGRATION_MODE);
    int t=query1(SMD_EXPOSURE_TIME);
    int oh=query1(SMD_VIDEO0_OFFSETMSB), o=query1(SMD_VIDEO0_OFFSET);
    s.integrateMode=(m&SMD_INTEGRATE_INTERNAL)!=0? 105: 101;
    s.triggerMode=(m&SMD_INTEGRATE_EXTERNAL)!=0? 99: 101;
    // The masked value can only be 0, 0x04, 0x08 or 0x0C, so every case is covered. Both bits set
    // decode to binningMode 0, which no list item offers.
    switch(m & (SMD_BINNING_1x1|SMD_BINNING_2x2|SMD_BINNING_4x4)) {
      case SMD_BINNING_1x1: s.binningMode=1; break;
      case SMD_BINNING_2x2: s.binningMode=2; break;
      case SMD_BINNING_4x4: s.binningMode=4; break;
      case SMD_BINNING_2x2|SMD_BINNING_4x4: s.binningMode=0; break;
    }
    s.videoGain=(m&SMD_VIDEO_GAIN_4)!=0? 4: 1;
    // 12-bit signed offset
    o=(oh<<4)|o; if ((o&0x800)!=0) o|=0xfffff000; else o&=0xfff;
    // The sign-extended value is scaled back by 5/8. Example: oh 255 and o 8 give 0xFF8, which
    // extends to -8 and yields pixelOffset -5. Integer division can lose small values: an offset
    // of 1 uploads as 1 and reads back as 0.
    s.pixelOffset=o*5/8;
    // Each code maps back to the upper bound of its upload band, so 111 reads as 4000 and any code
    // below 63 reads as 32000.
    if (t>=125)      s.integrateTime=500; else
    if (t>=123)      s.integrateTime=1000; else
    if (t>=119)      s.integrateTime=2000; else
    if (t>=111)      s.integrateTime=4000; else
    if (t>=95)       s.integrateTime=8000; else
    if (t>=63)       s.integrateTime=16000; else
                     s.integrateTime=32000;
    super.camDownloadState(s);
  }

  /**
   * Errors with code -15 or lower, such as the no-response code -20, propagate. Milder ones are
   * posted to the error log, and the read yields 0.
   */
  private int query1(int cmd) throws SerialControlException {

      try {
        return query(cmd);
      } catch (SerialControlException e) {
        if (e.code<=-15)
          throw e;
        else
          MuiSystem.theErrorLog.post(this, e);
     }
     return 0;
   }

   private int query(int cmd) throws SerialControlException {

    // Any pending input is polled and discarded, so the reply read below belongs to this command.
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    byte b[]=new byte[1];
    b[0]=(byte)cmd;
    rs232.xmt(b);
    logXmt(b);
    // Waits up to 200 ms, sleeping 1 ms per pass and tickling the status panel, and stops early
    // once polling queues data.
    long timeout=System.currentTimeMillis()+200;
    while(timeout>System.currentTimeMillis() &&
            rs232.rcvQueueSize()<=0) {
          rs232.sleep(1);
          if (rs232.rcvPollAndQueue()) break;
          if (pan_status!=null) pan_status.tickle();
    }
    // If nothing arrived, throws code -20 naming the command in hex. Otherwise the first queued
    // reply is logged and removed, and only its first byte is used.
    if (rs232.rcvQueueSize()==0) throw new SerialControlException(-20,
          errorMessage(SerialControlException.mesgNoResponse, Integer.toString(cmd, 16)));

    byte rsp[]=rs232.rcvQueueElementAt(0);
    logRcv(rsp);
    rs232.rcvQueueRemoveElementAt(0);
    return rsp[0]&0xff;       // single response byte, 0..255
   }

  // Event handling, MVC-style, and public interface.

  public void muiAction(Object source, Object dest, Object arg) {

    // A card switch only changes which widgets and boxes are shown, so it refreshes greying and is
    // not treated as input.
    if (source==card) {
      setMuiDisable(state);
      return;
    }
    if (source instanceof MuiInput) getMuiInput(source);

    super.muiAction1(source, dest);
  }

  public void setState(SMD4M4State s) {

    // An equal state is ignored. Otherwise s is copied into the held state before setCameraState
    // is given s.
    if (state.equals(s)) return;
    s.copy(s, state);

    super.setCameraState(s);
  }

  public SMD4M4State getState() {
    return (SMD4M4State)state.clone();
  }
}

// EOF
