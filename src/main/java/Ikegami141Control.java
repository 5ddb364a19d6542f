import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Ikegami141Control is a camera control panel for Ikegami cameras driven over RS-232.
 */
class Ikegami141Control extends CameraControlRS232
{ MuiCard card;
  MuiFlip flp_panexp;
  MuiNumInput ni_gain;
  MuiNumInput ni_pedestal;
  MuiNumInput ni_knee;
  MuiListInput lst_shutterMode;
  MuiListInput lst_hphase;
  MuiListInput lst_vreset;
  MuiListInput lst_rtvd1p;
  MuiListInput lst_shutter;
  MuiListInput lst_randomShutter;
  String cameraModel;

  static final int STX= 0x02;
  static final int ETX= 0x03;
  static final int ACK= 0x06;
  static final int NAK= 0x15;

  public Ikegami141Control(MuiInputee inputee, Ikegami141State state, SerialControlParms parms,
    String title, String cameraModel, int flags)
  { super(inputee, state, title, parms, 14527, "");
    this.cameraModel= cameraModel;
    parms.baud= 9600;
    parms.bits= 8;
    parms.parity= 'n';
    parms.stopbits= 10;
    parms.flow= 0;
    this.pck_rs232parm.setParms(parms);

    MoiFrases frases= new MoiFrases(this.getClass());
    String identTip="Identification, as reported by the camera.";
    String statusTip= "Status, as reported by the camera.";
    String manualTip= "See the Ikegami camera's manual for more information.";
    String modeTip= "Adjustment of the camera's operating mode.";

    // Inputs
    // Gain
    ni_gain= new MuiNumInput(this, frases, "Gain", null,
	    new RefIntVar(state.gain), new MoiConstraintLong(0L, 255L,
	    'i', 0x100), new MoiStrLong(10),
	    new MoiIncDecLong(1L), MuiStyle.intWidth,
	    -732889088);
    // The 0-255 range keeps gain within the two hex data digits that xmt1 sends. Pedestal and knee
    // use the same range.
    ni_gain.setTip(frases, modeTip+"  "+manualTip);

    // Pedestal
    ni_pedestal= new MuiNumInput(this, frases, "Pedestal", null,
	    new RefIntVar(state.pedestal), new MoiConstraintLong(0L, 255L),
	    new MoiStrLong(10), new MoiIncDecLong(1L),
	    MuiStyle.intWidth, -1069481984);
    ni_pedestal.setTip(frases, modeTip+"  "+manualTip);

    // Knee
    ni_knee= new MuiNumInput(this, frases, "Knee", null,
	    new RefIntVar(state.knee), new MoiConstraintLong(0L, 255L),
	    new MoiStrLong(10), new MoiIncDecLong(1L),
	    MuiStyle.intWidth, -1069481984);
    ni_knee.setTip(frases, modeTip+"  "+manualTip);

    // Shutter Mode
    lst_shutterMode= new MuiListInput(this, new RefIntVar(state.shutterMode),
	frases, "Shutter Mode", MuiStyle.intWidth, true, 0);
    // 'n' and 'r' are also tested in setMuiDisable, camUploadState and camDownloadState. Changing
    // them here alone breaks those checks.
    lst_shutterMode.addItem(frases, "Normal", (int)'n');
    lst_shutterMode.addItem(frases, "Random", (int)'r');
    lst_shutterMode.setTip(frases, modeTip+"  "+manualTip);

    // Hphase
    lst_hphase= new MuiListInput(this, new RefIntVar( state.hphase), frases,
	"H Phase", MuiStyle.intWidth, true, 0);
    lst_hphase.addItem(frases, "Delay Off", 0);
    lst_hphase.addItem(frases, "Delay On", 1);
    lst_hphase.setTip(frases, modeTip+"  "+manualTip);

    // Vreset
    lst_vreset= new MuiListInput(this, new RefIntVar(state.vreset), frases,
	"V Reset", MuiStyle.intWidth, true, 0);
    lst_vreset.addItem(frases, "Off", 0);
    lst_vreset.addItem(frases, "On", 1);
    lst_vreset.setTip(frases, modeTip+"  "+manualTip);

    // Rtvd1p
    lst_rtvd1p= new MuiListInput(this, new RefIntVar(state.rtvd1p), frases,
	"RTVD1P", MuiStyle.intWidth, true, 0);
    lst_rtvd1p.addItem(frases, "Off", 0);
    lst_rtvd1p.addItem(frases, "On", 1);
    lst_rtvd1p.setTip(frases, modeTip+"  "+manualTip);

    // Shutter
    lst_shutter= new MuiListInput(this, new RefIntVar(state.shutter),
	frases, "Shutter", MuiStyle.intWidth, true, 0);
    // These item values must match the cases of shutterToCode. An unmatched value is sent as code
    // 0, which reads back as 1/10.
    lst_shutter.addItem(frases, "1/10", 10);
    lst_shutter.addItem(frases, "1/500", 500);
    lst_shutter.addItem(frases, "1/700", 700);
    lst_shutter.addItem(frases, "1/800", 800);
    lst_shutter.addItem(frases, "1/850", 850);
    lst_shutter.addItem(frases, "1/900", 900);
    lst_shutter.addItem(frases, "1/1000", 1000);
    lst_shutter.addItem(frases, "1/1100", 1100);
    lst_shutter.addItem(frases, "1/1200", 1200);
    lst_shutter.addItem(frases, "1/1400", 1400);
    lst_shutter.addItem(frases, "1/1600", 1600);
    lst_shutter.addItem(frases, "1/1800", 1800);
    lst_shutter.addItem(frases, "1/2200", 2200);
    lst_shutter.addItem(frases, "1/2750", 2750);
    lst_shutter.addItem(frases, "1/3700", 3700);
    lst_shutter.addItem(frases, "1/5500", 5500);
    lst_shutter.setTip(frases, modeTip+"  "+manualTip);

    // Reset button
    btn_reset= new MuiButton(this, frases, "Reset Camera", MuiStyle.intWidth,
	32832);
    btn_reset.setTip(frases, modeTip+"  "+manualTip);

    // Random Shutter
    lst_randomShutter= new MuiListInput(this, new RefIntVar(state.randomShutter),
	frases, "Random Shutter", MuiStyle.intWidth, true, 0);
    lst_randomShutter.addItem(frases, "1/500", 500);
    lst_randomShutter.addItem(frases, "1/1000", 1000);
    lst_randomShutter.addItem(frases, "1/1400", 1400);
    lst_randomShutter.addItem(frases, "1/2200", 2200);
    lst_randomShutter.setTip(frases, modeTip+"  "+manualTip);

    // Build panels
    // MuiCard Communications
    getMuiInput(state, null);

    MuiPanel panel= new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST,
	this.pck_rs232parm);
    AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST,
	this.lst_ctrlmode);
    AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST,
	this.lst_logging, MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST,
	this.btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

    // MuiCard Modes
    MuiPanel panel1= new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panel1, 0, -1, 1, 1, GridBagConstraints.EAST,
	this.lst_shutterMode);
    AwtX.gridBagAdd(panel1, 0, -1, 1, 1, GridBagConstraints.EAST,
	this.lst_hphase);
    AwtX.gridBagAdd(panel1, 0, -1, 1, 1, GridBagConstraints.EAST,
	this.lst_vreset);
    AwtX.gridBagAdd(panel1, 0, -1, 1, 1, GridBagConstraints.EAST,
	this.lst_rtvd1p);

    // MuiCard Exposure
    MuiPanel panel2= new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panel2, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_shutter);
    AwtX.gridBagAdd(panel2, 0, -1, 1, 1, GridBagConstraints.EAST,
	this.lst_randomShutter);

    // MuiCard Gain
    MuiPanel panel3= new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panel3, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_gain);
    AwtX.gridBagAdd(panel3, 0, -1, 1, 1, GridBagConstraints.EAST,
	GridBagConstraints.HORIZONTAL, this.ni_gain.getScrollPot(),
	new Insets(0, 0, 0, 0));

    // MuiCard Miscellaneous
    MuiPanel panel4= new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panel4, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_pedestal);
    AwtX.gridBagAdd(panel4, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_knee);
    AwtX.gridBagAdd(panel4, 0, -1, 1, 1, GridBagConstraints.EAST,
	btn_reset, MuiStyle.getScaledVerticalInsets(25));
    if (btn_save!=null)
      AwtX.gridBagAdd(panel4, 0, -1, 1, 1, GridBagConstraints.EAST,
	GridBagConstraints.HORIZONTAL, btn_save);
    if (btn_load!=null)
      AwtX.gridBagAdd(panel4, 0, -1, 1, 1, GridBagConstraints.EAST,
	GridBagConstraints.HORIZONTAL, btn_load);

    // Assemble individual cards into a card frame
    card= new MuiCard(this, 589824);
    card.addCard(frases, "Port", "CamPort", panel, "Communication");
    card.addCard(frases, "Gain", "CamGain", panel3, "Gain & Offset");
    card.addCard(frases, "Mode", "CamMode", panel1, "Timing & Mode");
    card.addCard(frases, "Misc", "CamMisc", panel4, "Miscellaneous");

    flp_panexp= new MuiFlip();
    flp_panexp.addFlip(false, new MuiPanel());
    flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure", panel2,
	3407872, 0.5));

    this.swingSetLayout(new BorderLayout());
    this.swingAdd(BorderLayout.NORTH, card);
    this.swingAdd(BorderLayout.CENTER, flp_panexp);
    this.swingAdd(BorderLayout.SOUTH, new MuiBox1(this.pan_status,
	3407872));

    // Show the panel unless the flags suppress it.
    if ((flags & NOSHOWANDTELL)==0)
      showAndTell();
  }

//---------------------------- GUI methods -----------------------------------

  /** Updates the controls, opens the port and moves to the gain card once the
   * port is usable.
   */
  public void showAndTell()
  { this.setMuiDisable(this.state);
    this.rs232open(true);
    try
    { if (this.isChannelOpenOrOffline() && card.getCurrentCardName()
	  .equals("Port"))
      { card.setCard("Gain");
        this.flp_panexp.setFlip(true);
      }
    }
    catch (IllegalArgumentException e)
    {}
  }

  /** Snaps settings of the exposure panel and of the card pages after the
   * first onto the save/restore record.
   */
  @Override
  protected void harvestCameraSettings(RefString rs, Object[] params)
  { snapSettings(rs, params, this.flp_panexp);
    int k0;
    // Starts at 1 to skip the Port card. The loop ends when getCardComponent throws for the first
    // index past the last card.
    for (k0= 1; true; ++k0) // Gain/Mode/Misc etc.
    { try
      { snapSettings(rs, params, card.getCardComponent(k0));
      }
      catch (IllegalArgumentException e)
      { break;
      }
    }
  }

  /** Enables or disables the controls according to the channel state and the
   * shutter mode.
   */
  @Override
  protected void setMuiDisable(CameraState state)
  { Ikegami141State ikstate= (Ikegami141State)state;
    boolean ok= this.isChannelOpenOrOffline();
    this.isChannelOpen();
    int selectNoBlink= 0;
    lst_shutterMode.setActive(ok, selectNoBlink);
    ni_gain.setActive(ok, selectNoBlink);
    ni_knee.setActive(ok, selectNoBlink);
    ni_pedestal.setActive(ok, selectNoBlink);
    lst_hphase.setActive(ok, selectNoBlink);
    lst_vreset.setActive(ok, selectNoBlink);
    lst_rtvd1p.setActive(ok, selectNoBlink);
    // Only the shutter list that fits the current mode can be changed.
    lst_shutter.setActive(ok&&ikstate.shutterMode==(int)'n', selectNoBlink);
    lst_randomShutter.setActive(ok&&ikstate.shutterMode==(int)'r', selectNoBlink);

    // The exposure box is shown on every card except Port.
    try
    { flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
    }
    catch (IllegalArgumentException e)
    {}
    super.setMuiDisable(ikstate);
  }

  /** Gets the state of the class from the controls.
   * @param state  destination for output from the controls.
   * @param src  reason for the action, may be null.
   */
  @Override
  protected void getMuiInput(CameraState state, Object src)
  { Ikegami141State ikstate= (Ikegami141State)state;

    ikstate.shutterMode= lst_shutterMode.getTheVar().get();
    ikstate.hphase= lst_hphase.getTheVar().get();
    ikstate.vreset= lst_vreset.getTheVar().get();
    ikstate.rtvd1p= lst_rtvd1p.getTheVar().get();
    ikstate.shutter= lst_shutter.getTheVar().get();
    ikstate.randomShutter= lst_randomShutter.getTheVar().get();
    ikstate.gain= ((RefInt)ni_gain.getTheVar()).get();
    ikstate.knee= ((RefInt)ni_knee.getTheVar()).get();
    ikstate.pedestal= ((RefInt)ni_pedestal.getTheVar()).get();
    super.getMuiInput(state, src);
  }

  /** Sets the state of the class to the controls.
   * @param state  source of modes for the controls.
   */
  @Override
  protected void setMuiInput(CameraState state)
  { Ikegami141State ikstate= (Ikegami141State)state;

    this.lst_shutterMode.updateVar(ikstate.shutterMode);
    this.ni_gain.updateVar(ikstate.gain);
    this.ni_knee.updateVar(ikstate.knee);
    this.ni_pedestal.updateVar(ikstate.pedestal);
    this.lst_hphase.updateVar(ikstate.hphase);
    this.lst_vreset.updateVar(ikstate.vreset);
    this.lst_rtvd1p.updateVar(ikstate.rtvd1p);
    this.lst_shutter.updateVar(ikstate.shutter);
    this.lst_randomShutter.updateVar(ikstate.randomShutter);
    super.setMuiInput(state);
  }

  /** Sets states of capabilities and limits. */
  @Override
  protected void setStateConstraints(Object source, CameraState state)
  { super.setStateConstraints(source, (Ikegami141State)state);
  }

//--------------------------- Serial methods ---------------------------------

  /** Sends the reset command to the camera, then lets the superclass finish
   * the reset.
   * @param hard passed on to the superclass.
   */
  @Override
  protected void camReset(boolean hard) throws SerialControlException
  { this.rs232.xmt(new byte[]{STX,0x31,0x34,0x46,ETX});
    this.logXmt(new byte[]{STX,0x31,0x34,0x46,ETX});
    this.rs232.sleep(100); // Give the camera time to reset.
    super.camReset(hard);
  }

  /** @return 0 for an unknown value, otherwise, the unique internal code. */
  int randomShutterToCode(int num)
  { switch (num)
    { case  500: return 0;
      case 1000: return 1;
      case 1400: return 2;
      case 2200: return 3;
      // Unknown values fall to code 0, which reads back as 500.
      default: return 0;
    }
  }

  /** @return 0 for an unknown code, otherwise, the random shutter fraction. */
  int codeToRandomShutter(int code)
  { switch (code)
    { case 0: return 500;
      case 1: return 1000;
      case 2: return 1400;
      case 3: return 2200;
      default: return 0;
    }
  }

  /** @return 0 for an unknown value, otherwise, the unique internal code. */
  int shutterToCode(int num)
  { switch (num)
    { case   10: return  0;
      case  500: return  1;
      case  700: return  2;
      case  800: return  3;
      case  850: return  4;
      case  900: return  5;
      case 1000: return  6;
      case 1100: return  7;
      case 1200: return  8;
      case 1400: return  9;
      case 1600: return 10;
      case 1800: return 11;
      case 2200: return 12;
      case 2750: return 13;
      case 3700: return 14;
      case 5500: return 15;
      // Unknown values send code 0, which codeToShutter reads back as 10, so they are not
      // preserved. The two tables must stay exact inverses.
      default: return 0;
    }
  }

  /** @return 0 for an unknown code, otherwise, the shutter fraction. */
  int codeToShutter(int code)
  { switch (code)
    { case  0: return 10;
      case  1: return 500;
      case  2: return 700;
      case  3: return 800;
      case  4: return 850;
      case  5: return 900;
      case  6: return 1000;
      case  7: return 1100;
      case  8: return 1200;
      case  9: return 1400;
      case 10: return 1600;
      case 11: return 1800;
      case 12: return 2200;
      case 13: return 2750;
      case 14: return 3700;
      case 15: return 5500;
      default: return 0;
    }
  }

  /** Sends to the camera each setting that differs from the prior state, or
   * every setting when there is no prior state.
   * @param port  null for the serial port, otherwise a stream receiving the commands.
   * @param cstate  current state to upload to camera.
   * @param prior  prior state, may be null.
   * @return the result of the superclass upload.
   */
  @Override
  protected int camUploadState(OutputStream port, CameraState cstate, CameraState prior)
    throws SerialControlException
  { Ikegami141State state_= (Ikegami141State)cstate;
    Ikegami141State prior_= (Ikegami141State)prior;

    // Each xmt call posts a NAK (-8) instead of throwing. A bad or unsent reply is also posted
    // when logging is on. No response (-20), or any error with logging off, is thrown and ends the
    // upload.
    if (prior_==null || state_.shutter!=prior_.shutter)
      xmt(port, 0x4, shutterToCode(state_.shutter), -1);

    // The random shutter code is two bits, each sent as the code digit of its own command. Bit 0
    // goes to 0x2 and bit 1 to 0x3, so 1400 gives code 2 and sends 0 then 1.
    if (prior_==null || state_.randomShutter!=prior_.randomShutter)
    { for (int k=0; k<2; ++k)
        xmt(port, 0x2+k, (randomShutterToCode(state_.randomShutter)>>k&1), -1);
    }

    // 'n' sends 0, and any other mode sends 1.
    if (prior_==null || state_.shutterMode!=prior_.shutterMode)
      xmt(port, 0xF, state_.shutterMode==(int)'n'? 0: 1, -1);

    if (prior_==null || state_.gain!=prior_.gain)
      xmt(port, 0x6, 0, state_.gain);

    if (prior_==null || state_.knee!=prior_.knee)
      xmt(port, 0x11, 0, state_.knee);

    if (prior_==null || state_.pedestal!=prior_.pedestal)
      xmt(port, 0x13, 0, state_.pedestal);

    if (prior_==null || state_.hphase!=prior_.hphase)
      xmt(port, 0x8, state_.hphase, -1);

    if (prior_==null || state_.vreset!=prior_.vreset)
      xmt(port, 0xA, state_.vreset, -1);

    if (prior_==null || state_.rtvd1p!=prior_.rtvd1p)
      xmt(port, 0xB, state_.rtvd1p, -1);

    return super.camUploadState(port, state_, prior_);
  }

  /** Queries the camera and decodes the ACK/NAK terminated hex fields of the
   * reply into the state.
   */
  @Override
  protected void camDownloadState(CameraState cstate) throws SerialControlException
  { Ikegami141State ikstate= (Ikegami141State)cstate;
    int ncode= 0;
    int cmd, code= -1, data= -1, code0= -1, code1= -1;
    byte[] rcv= query();
    scan:
    for (int k0= 0; k0<rcv.length; ++k0)
    { cmd= 0;
      data= 0;
      ncode= 0;
      for (; k0<rcv.length && rcv[k0]!=NAK && rcv[k0]!=ACK; ++k0)
      { int current= Character.digit((char)rcv[k0], 0x10);
        if (current<0)
        { SerialControlException ce= new SerialControlException(
		-15,
		this.errorMessage(
		SerialControlException.mesgBadResponse, "", new String(rcv)));

          // With logging on, the bad reply is posted and the scan stops, so fields decoded before
          // it are kept. With logging off, the reply is thrown and the state may be left partly
          // updated.
          if (ikstate.logging!=0 && ce.code!=-20)
          { MuiSystem.theErrorLog.post(this, ce);
            break scan;
          }
          throw ce;
        }
        // The first three digits form the command and code, the rest the data.
        if (ncode++<3)
          cmd= cmd<<4 | current;
        else
          data= data<<4 | current;
      }
      // Each field holds 12 bits in cmd: two command digits then a code digit. For example,
      // "060C8" followed by ACK gives cmd 0x060, command 0x06, code 0 and data 0xC8, so gain
      // becomes 200.
      code= cmd&0x0F;
      switch (cmd>>4&0xFF)
      { case 0x2:
          code0= code;
          break;
        case 0x3:
          code1= code;
          break;
        case 0x4:
          ikstate.shutter= codeToShutter(code);
          break;
        case 0x6:
          ikstate.gain= data;
          break;
        case 0x8:
          ikstate.hphase= code;
          break;
        case 0xA:
          ikstate.vreset= code;
          break;
        case 0xB:
          ikstate.rtvd1p= code;
          break;
        // Codes other than 0 and 1 leave the shutter mode as it was.
        case 0xF:
          if (code==0)
            ikstate.shutterMode= (int)'n';
          if (code==1)
            ikstate.shutterMode= (int)'r';
          break;
        case 0x11:
          ikstate.knee= data;
          break;
        case 0x13:
          ikstate.pedestal= data;
          break;
        default:
          break;
      }
    }
    // The random shutter is set only when both halves, commands 0x2 and 0x3, appear in the reply.
    // For example, code0=0 and code1=1 give code 2, which is 1/1400.
    if (code0>=0 && code1>=0)
      ikstate.randomShutter= codeToRandomShutter(code0&1|(code1&1)<<1);
  }

  /** Sends a control code and data, posting instead of throwing the errors
   * that are tolerated.
   * @param port  null for the serial port, otherwise a stream receiving the command.
   * @param cmd  command, 0-0xFF.
   * @param code  single hex digit sent after the command.
   * @param data  0-255, or -1 for no data.
   */
  private void xmt(OutputStream port, int cmd, int code, int data)
    throws SerialControlException
  { try
    { xmt1(port, cmd, code, data);
    }
    catch (SerialControlException e)
    { if (e.code>-15 || (state.logging!=0 && e.code!=-20))
        MuiSystem.theErrorLog.post(this, e);
      else
        throw e;
    }
  }

  /** Sends a control code and data.
   * @param port  null for the serial port, otherwise a stream receiving the command.
   * @param cmd  command, 0-0xFF.
   * @param code  single hex digit sent after the command.
   * @param data  0-255, or -1 for no data.
   */
  private void xmt1(OutputStream port, int cmd, int code, int data)
    throws SerialControlException
  { int length= data>=0? 7: 5;
    byte[] bytes= new byte[length];
    int k0= 0;
    bytes[k0++]= STX;
    bytes[k0++]= (byte)IntX.toUpperCaseHex(cmd>>4);
    bytes[k0++]= (byte)IntX.toUpperCaseHex(cmd&0x0F);
    bytes[k0++]= (byte)IntX.toUpperCaseHex(code);
    if (data>=0)
    { bytes[k0++]= (byte)IntX.toUpperCaseHex(data>>4);
      bytes[k0++]= (byte)IntX.toUpperCaseHex(data&0x0F);
    }
    bytes[k0++]= ETX;
    // A stream gets the raw frame, and no reply is awaited or checked.
    if (port!=null)
    { try
      { port.write(bytes);
      }
      catch (IOException e)
      { throw new SerialControlException(
          -22,
          this.errorMessage(SerialControlException.mesgIO,
          e.getMessage()));
      }
      return;
    }

    // Clear the receive queue, then send and log the command.
    this.rs232.rcvPollAndQueue();
    this.rs232.rcvQueueRemoveAllElements();
    this.rs232.xmt(bytes);
    this.logXmt(bytes);

    // Wait for an ACK or NAK, or until the timeout.
    long start= System.currentTimeMillis();
    while (start+state.timeout > System.currentTimeMillis())
    { this.rs232.rcvPollAndQueue();
      this.rs232.rcvMergeElements();
      if (this.rs232.rcvEndsWith((byte)ACK) || this.rs232.rcvEndsWith((byte)NAK))
        break;
      // The queue is polled every 10 ms for the first 100 ms, then every 25 ms.
      this.rs232.sleep(System.currentTimeMillis()-start<100? 10: 25);
      if (pan_status!=null)
        pan_status.tickle();
    }
    this.rs232.rcvMergeElements();
    // The reply taken is the first queue element, and any later ones stay queued.
    if (this.rs232.rcvQueueSize()==0)
      throw new SerialControlException(-20,
	this.errorMessage(
	SerialControlException.mesgNoResponse, new String(bytes)));

    // Peel off the top receipt in the receive queue.
    byte[] rcv= this.rs232.rcvQueueElementAt(0);
    this.logRcv(rcv);
    this.rs232.rcvQueueRemoveElementAt(0);

    // Validate
    if (rcv.length!=(data>=0? 6: 4))
      throw new SerialControlException(-15,
	this.errorMessage(SerialControlException.mesgBadResponse,
        new String(bytes), new String(rcv)));

    if (rcv[rcv.length-1]==NAK)
      throw new SerialControlException(-8,
	this.errorMessage(SerialControlException.mesgNackBadUse,
        new String(bytes), new String(rcv)));

    if (rcv[rcv.length-1]!=ACK)
      throw new SerialControlException(-15,
	this.errorMessage(SerialControlException.mesgBadResponse,
        new String(bytes), new String(rcv)));
  }

  /** Sends the status query over the serial port and waits for the reply.
   * @return the camera's reply. */
  private byte[] query() throws SerialControlException
  { byte[] rcv;
    // Query frame: command 0x01, code F, no data.
    byte[] query= new byte[] {STX, 0x30, 0x31, 0x46, ETX};
    this.rs232.rcvPollAndQueue();
    this.rs232.rcvQueueRemoveAllElements();
    this.rs232.xmt(query);
    this.logXmt(query);

    // Loop while waiting for return
    int atLast, stable_= atLast= this.rs232.rcvCount();
    long start= System.currentTimeMillis();
    while (start+state.timeout > System.currentTimeMillis())
    { this.rs232.rcvPollAndQueue();
      if (this.rs232.rcvHasByteCount((byte)ACK)!=0 ||
          this.rs232.rcvHasByteCount((byte)NAK)!=0)
      { this.rs232.sleep(25); // Allow the rest of the reply to arrive.
        if (atLast!=stable_ && atLast==this.rs232.rcvCount() &&
            !this.rs232.rcvHasDataUnread())
          break;
        atLast= this.rs232.rcvCount();
        if (pan_status!=null)
          pan_status.tickle();
      }
      else
        this.rs232.sleep((System.currentTimeMillis()-start< 100?10:25));
    }
    this.rs232.rcvMergeElements();
    if (this.rs232.rcvQueueSize()==0)
      throw new SerialControlException(-20,
	this.errorMessage(
	SerialControlException.mesgNoResponse, new String(query)));

    // Peel off the top receipt in the receive queue.
    rcv= this.rs232.rcvQueueElementAt(0);
    this.logRcv(rcv);
    this.rs232.rcvQueueRemoveElementAt(0);

    // Validate
    if (rcv.length<4)
      throw new SerialControlException(-15,
	this.errorMessage(SerialControlException.mesgBadResponse,
        new String(query), new String(rcv)));

    // The reply must start with a 3-digit field whose terminator is at index 3. A NAK there
    // rejects the query.
    if (rcv[3]==NAK)
      throw new SerialControlException(-8,
	this.errorMessage(SerialControlException.mesgNackBadUse,
        new String(query), new String(rcv)));

    if (rcv[3]!=ACK)
      throw new SerialControlException(-15,
	this.errorMessage(SerialControlException.mesgBadResponse,
        new String(query), new String(rcv)));

    return rcv;
  }

  /** Visual event handler.
   * @param src  the card frame for switching Frames, 
   *   otherwise the item selected.
   * @param item  the card title for switching Frames,
   *   otherwise is null.
   */
  @Override
  public void muiAction(Object src, Object item, Object extra)
  { if (src==this.card)
      setMuiDisable(this.state);
    else
    { if (src instanceof MuiInput)
        getMuiInput(src);
      super.muiAction1(src, item);
    }
  }

//-------------------------- Ordinary methods ------------------------------

  /** Sets the state of the class from a container. */
  public void setState(Ikegami141State state)
  { if (this.state.equals(state))
      return;
    // Copies into the existing state object rather than replacing it, so this.state keeps its
    // identity.
    state.copy(state, this.state);
    super.setCameraState(this.state);
  }

  /** Gets a copy of the state of the class. */
  public Ikegami141State getState()
  { return (Ikegami141State)this.state.clone();
  }
}
