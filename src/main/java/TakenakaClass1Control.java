import java.io.IOException;
import java.io.OutputStream;

//=============================================================================
//  TakenakaClass1Control.java

// The Takenaka camera uses STX and ETX
// characters to bracket communications.
// The idiosyncrosies of this are hidden
// within send() and query().
//
//=============================================================================

class TakenakaClass1Control extends CameraControlRS232
  {

  MuiTextInput txt_version;

  String cameraModel;

  static final String STX = "\u0002";
  static final String ETX = "\u0003";
  static final String ACK = "\u0006";
  static final String NAK = "\u0015";


//=============================================================================
//
  public TakenakaClass1Control(MuiInputee n, TakenakaClass1State s,
    SerialControlParms rs232parms, String cameraManufacturer, String cameraModel)
    {
    super(n, s, cameraManufacturer, rs232parms, 14527, "");

    this.cameraModel = cameraModel;

    rs232parms.baud      = 9600;
    rs232parms.bits      = 8;
    rs232parms.parity    = 110;
    rs232parms.stopbits  = 20;
    rs232parms.flow      = 0;
    pck_rs232parm.setParms(rs232parms);

    MoiFrases tab = new MoiFrases(getClass());

    String tipVersion = "Identification, as reported by the camera.";
    String tipStatus  = "Status, as reported by the camera.";
    String tipNote    = "See the Takenaka camera's manual for more information.";
    String tipAdjust  = "Adjustment of the camera's operating mode.";

// Inputs

    txt_version = new MuiTextInput(this, tab, "Version",
      new RefStringVar(s.version), MuiStyle.intWidth,false,11);
    txt_version.setTip(tab, tipVersion +"  "+ tipNote);

    getMuiInput(s, null);
    }

//=============================================================================
//
  protected void setMuiDisable(CameraState s)
    {
    TakenakaClass1State c = (TakenakaClass1State)s;

    boolean open = isChannelOpenOrOffline();
    isChannelOpen();

// Inputs
    txt_version.setActive(false,  open?3:0);

    super.setMuiDisable(c);
    }

//=============================================================================
//
  protected void setMuiConstraints(Object source, CameraState s)
    {
    TakenakaClass1State c = (TakenakaClass1State)s;
    super.setMuiConstraints(source, s);
    }

//=============================================================================
//
  protected void getMuiInput(CameraState s, Object source)
    {
    TakenakaClass1State c = (TakenakaClass1State)s;
    super.getMuiInput(s, source);
    }

//=============================================================================
// Public mui input & output methods (called by MUI vars when they change).

  protected void setMuiInput(CameraState s)
    {
    TakenakaClass1State c = (TakenakaClass1State)s;

// Inputs
    txt_version.updateVar(c.version);

    super.setMuiInput(s);
    }


//=============================================================================
//                          [ SEND & RECEIVE ]

//=============================================================================
//
  protected void camReset(boolean hard) throws SerialControlException
    {
   int n = 20;
   while( n --> 0)
     { rs232.xmt(StringX.getLowBytes(ETX)); logXmt(ETX); }
   rs232.sleep(200);
   super.camReset(hard);
    }

//=============================================================================
//
  protected int camUploadState(OutputStream o, CameraState s, CameraState t) throws SerialControlException
    {
    return super.camUploadState(o, (TakenakaClass1State)s, (TakenakaClass1State)t);
    }

//=============================================================================
// o != null to just send
// o is null for docked

  protected void send(OutputStream o, String cmd) throws SerialControlException
    {
    try { send1(o, cmd); } catch(SerialControlException e)
      { if(e.code <= -15) throw e;
      else MuiSystem.theErrorLog.post(this, e);
      }
    }

  protected void send1(OutputStream o, String cmd) throws SerialControlException
    {
    if(o != null)
      {
      try { o.write(StringX.getLowBytes(STX + cmd + ETX)); }
      catch(IOException e)
        { throw new SerialControlException(-22,
          errorMessage(SerialControlException.mesgIO, e.getMessage())
          ); }
      return;
      }
    
// Queue the request and wait for the response...
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(StringX.getLowBytes(STX + cmd + ETX)); logXmt(STX + cmd + ETX);
    long wait = System.currentTimeMillis();
    while(wait + state.timeout > System.currentTimeMillis())
      { rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      if(rs232.rcvHasByte(StringX.getLowBytes(ETX)[0])) break;  // got ETX? break
// Wait for more to come...
      rs232.sleep(((System.currentTimeMillis() - wait) < 100L)?5:25);
      if(pan_status != null) pan_status.tickle();
      }
    rs232.rcvMergeElements();
    if(rs232.rcvQueueSize() == 0)
      throw new SerialControlException(-20,
        errorMessage(SerialControlException.mesgNoResponse, cmd)
        );
    byte[] tmp = rs232.rcvQueueElementAt(0); logRcv(tmp);
    rs232.rcvQueueRemoveElementAt(0);
    String str = new String(tmp);

    if(str.length() >= 3
        &&  str.substring(0,1).equals(STX)
        &&  str.substring(str.length()-1, str.length()).equals(ETX)
        && (str.substring(1,2).equals(ACK) || str.substring(1,2).equals(NAK)))
// accept the response
      {
      if(str.substring(1,2).equals(NAK))
        throw new SerialControlException(-8,
          errorMessage(SerialControlException.mesgNackBadUse, cmd));
// accept the response & ignore the rest of the string
      else return;
      }
    throw new SerialControlException(-15,
          errorMessage(SerialControlException.mesgBadResponse, cmd));
    }

//=============================================================================
//
  protected void camDownloadID(CameraState s) throws SerialControlException
    {
    TakenakaClass1State c = (TakenakaClass1State)s;
    c.version = ""; c.version = query("RV");    // get version

    super.camDownloadID(c);
    }

//=============================================================================
//

  protected void camDownloadState(CameraState s) throws SerialControlException
    {
    super.camDownloadState((TakenakaClass1State)s);
    }

//=============================================================================
// The returned string has had the STX/ACK & "R" header and ETX removed.

  protected String query(String cmd) throws SerialControlException
    {
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(StringX.getLowBytes(STX + cmd + ETX));
    logXmt(STX + cmd + ETX);
    long wait = System.currentTimeMillis();
    while(wait + state.timeout > System.currentTimeMillis())
      { rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      if(rs232.rcvHasByte(StringX.getLowBytes(ETX)[0])) break;  // got ETX? break
// Wait for more to come...
      rs232.sleep(((System.currentTimeMillis() - wait) < 100L)?10:25);
      if(pan_status != null) pan_status.tickle();
      }
    rs232.rcvMergeElements();
    if(rs232.rcvQueueSize() == 0)
      throw new SerialControlException(-20,
        errorMessage(SerialControlException.mesgNoResponse, cmd)
        );
    byte[] tmp = rs232.rcvQueueElementAt(0); logRcv(tmp);
    rs232.rcvQueueRemoveElementAt(0);
    String str = new String(tmp);

    if(str.length() >= 3
        &&  str.substring(0,1).equals(STX)
        &&  str.substring(str.length()-1, str.length()).equals(ETX)
        && (str.substring(1,2).equals(ACK) || str.substring(1,2).equals(NAK)))
// accept the response
      {
      if(str.length() < 4 || str.substring(1,2).equals(NAK)
          || !str.substring(2,3).equals("R") )
        throw new SerialControlException(-8,
          errorMessage(SerialControlException.mesgNackBadUse, cmd, str));
// accept the response & strip the framing
      else return str.substring(3, str.length()-1);
      }
    throw new SerialControlException(-15,
          errorMessage(SerialControlException.mesgBadResponse, cmd, str));
    }

//=============================================================================
//
  protected String toHex(int i, int len)
    {
    return IntX.toUpperCaseHex(Math.min(i,IntX.mask(len*4)) , len);
    }

//=============================================================================
//
  protected String ctos(int i) { char[] c = new char[1]; c[0] = (char)i; return new String(c); }

//#############################################################################
//                              [ MUI ACTIONS ]

//=============================================================================
//

  public void muiAction(Object source, Object p1, Object p2)
    {
// Collect all the inputs...
    if(source instanceof MuiInput)
      getMuiInput(source);
// and handle the action
    muiAction1(source, p1);
    }

//=============================================================================
// do NOT call muiAction here, or infinite looping ensues!
  
  public void muiAction1(Object source, Object p1)
    {
    super.muiAction1(source, p1);
    }

//#############################################################################
//                             [ CAM CONTROL ]

  public void setState(TakenakaClass1State s)
    {
    if(state.equals(s)) return;
    s.copy(s, state);
    super.setCameraState(state);
    }

  public TakenakaClass1State getState()
    {
    return (TakenakaClass1State)state.clone();
    }
  }

//#############################################################################
//############################################################################# end of main class
//#############################################################################

/********** end of TakenakaClass1Control.java **********/
