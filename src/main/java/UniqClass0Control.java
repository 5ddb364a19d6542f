/*
 * Drives a serial-connected camera. The constructor fixes the port at 9600 baud, 8 bits and no
 * parity, and builds the mode, gain and EEPROM page controls. getMuiInput and setMuiInput move
 * values between those widgets and a UniqClass0State. Uploading sends only a gain command, either
 * converted from dB or as the raw number, and downloading sends "rp" and parses the reply's tokens
 * back into the state. Every command passes through xmt, which either writes to a supplied stream
 * or sends on the port and waits for a reply ending in byte 1, retrying direct sends.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

class UniqClass0Control extends CameraControlRS232 {
  MuiCard card;
  MuiFlip flp_panexp;
  MuiNumInput ni_gain;
  MuiNumInput ni_rawgain;
  MuiListInput lst_cammode;

  String cameraModel;

  MuiFlip flp_gain;
  MuiDoxInput dox_gainmode;

  public UniqClass0Control(
      MuiInputee u, UniqClass0State s, SerialControlParms p,
      String nom, String model, SerialControl sc, int id ) {
    super( u, s, nom, p, 14527, "", sc );
    cameraModel = model;

    p.baud = 9600;
    p.bits = 8;
    p.parity = 'n';
    p.stopbits = 10;
    p.flow = 0;
    pck_rs232parm.setParms( p );


    MoiFrases f = new MoiFrases( getClass() );

    String idt = "Identification, as reported by the camera.";
    String stt = "Status, as reported by the camera.";
    String man = "See the Uniq camera's manual for more information.";
    String mod = "Adjustment of the camera's operating mode.";

    // Gain in dB is bounded to 8..38, the same span that gain1 and gain map onto raw values
    // 0..1023.
    ni_gain = new MuiNumInput(
        this, f, "Gain",
        null, new RefDblVar( s.gain ),
        new MoiConstraintDbl( 8, 38, 'i', 256 ),
        new MoiStrDbl( 102, 2, MuiStyle.intWidth ),
        new MoiIncDecDbl( 1.0 ), MuiStyle.intWidth, 0xD4510000 );
    ni_gain.setUnits( f, "dB" );
    ni_gain.setTip( f, mod + "  " + man );

    ni_rawgain = new MuiNumInput(
        this, f, "Gain Number",
        null, new RefIntVar( s.rawgain ),
        new MoiConstraintLong( 0, 4095, 'i', 4096 ),
        new MoiStrLong( 16 ),
        new MoiIncDecDbl( 1.0 ), MuiStyle.intWidth, 0xD4510000 );
    ni_rawgain.setTip( f, mod + "  " + man );

    // Gain mode 'c' means dB and 'r' means raw; camUploadState treats anything other than 'c' as
    // raw.
    dox_gainmode = new MuiDoxInput(
        this, new RefIntVar( s.gainmode ),
        -1, true,
        0 );
    dox_gainmode.addItem( f, "dB", 'c', true );
    dox_gainmode.addItem( f, "Raw", 'r', true );

    btn_camPresets[0] = new CamPresetsButton(
        0, this, f, "Recall Factory Defaults",
        MuiStyle.intWidth, 0x8040 );
    btn_camPresets[0].setTip( f, mod + "  " + man );

    // Mode codes 'n', 'a' and 'p' are the same values that parseRP writes into the state.
    lst_cammode = new MuiListInput(
        this, new RefIntVar( s.mode ), f, "Mode",
        MuiStyle.intWidth, true,
        0 );
    lst_cammode.addItem( f, "Normal", 'n' );
    lst_cammode.addItem( f, "Async.", 'a' );
    lst_cammode.addItem( f, "Async. Pulse Width", 'p' );
    lst_cammode.fixVar();
    lst_cammode.setTip( f, mod + "  " + man );

    btn_loadEeprom[0] = new CamLoadEepromButton(
        0, this, f, "Load User Page 1",
        0, 0x40 );
    btn_loadEeprom[1] = new CamLoadEepromButton(
        1, this, f, "Load User Page 2",
        0, 0x40 );
    btn_loadEeprom[2] = new CamLoadEepromButton(
        2, this, f, "Load User Page 3",
        0, 0x40 );
    btn_loadEeprom[3] = new CamLoadEepromButton(
        3, this, f, "Load User Page 4",
        0, 0x40 );
    btn_saveEeprom[0] = new CamSaveEepromButton(
        0, this, f, "Save User Page 1",
        0, 0x40 );
    btn_saveEeprom[1] = new CamSaveEepromButton(
        1, this, f, "Save User Page 2",
        0, 0x40 );
    btn_saveEeprom[2] = new CamSaveEepromButton(
        2, this, f, "Save User Page 3",
        0, 0x40 );
    btn_saveEeprom[3] = new CamSaveEepromButton(
        3, this, f, "Save User Page 4",
        0, 0x40 );
    btn_loadEeprom[0].setTip( f, mod + "  " + man );
    btn_loadEeprom[1].setTip( f, mod + "  " + man );
    btn_loadEeprom[2].setTip( f, mod + "  " + man );
    btn_loadEeprom[3].setTip( f, mod + "  " + man );
    btn_saveEeprom[0].setTip( f, mod + "  " + man );
    btn_saveEeprom[1].setTip( f, mod + "  " + man );
    btn_saveEeprom[2].setTip( f, mod + "  " + man );
    btn_saveEeprom[3].setTip( f, mod + "  " + man );

    on_saveEepromEnable = new MuiOnInput(
        this, new RefIntVar( 0 ), -1, 1,
        f, "Unlock Saves",
        true, true, 0x30 );
    on_saveEepromEnable.setTip( f, "A write-protect for the Save User " +
        "Page buttons, preventing unintentional modification of " +
        "previously saved settings." );


    // Copies the freshly built widget values into the state, then enables or disables the controls
    // to match the channel.
    getMuiInput( s, null );
    setMuiDisable( s );
    }


  public void showAndTell() {
    setMuiDisable( state );
    rs232open( true );

    try {
      if (isChannelOpenOrOffline()) {
        // Once the channel is usable, the "Port" card gives way to "Gain" and the flip panel
        // opens; an IllegalArgumentException from the card lookup is ignored.
        if (card.getCurrentCardName().equals( "Port" )) {
          card.setCard( "Gain" );
          flp_panexp.setFlip( true );
          }
        }
      }
    catch (IllegalArgumentException xc) {
      }
    }



  protected void setMuiConstraints( Object o, CameraState s ) {
    UniqClass0State S = (UniqClass0State)s;
    if (flp_gain != null) flp_gain.setFlip( S.gainmode );
    super.setMuiConstraints( o, S );
    }



  protected void setMuiDisable( CameraState s ) {
    UniqClass0State S = (UniqClass0State)s;
    boolean b_conn = isChannelOpenOrOffline();
    boolean b_open = isChannelOpen();

    // These controls are usable only while the channel is open or offline.
    lst_cammode.setActive( b_conn, 0 );
    ni_gain.setActive( b_conn, 0 );
    ni_rawgain.setActive( b_conn, 0 );
    dox_gainmode.setActive( b_conn, 0 );

    try {
      // The flip panel is open whenever the current card is anything but "Port".
      if (flp_panexp != null)
        flp_panexp.setFlip( !card.getCurrentCardName().equals( "Port" ) );
      }
    catch (IllegalArgumentException xc) {
      }

    super.setMuiDisable( S );
    }



  protected void getMuiInput( CameraState s, Object o ) {
    UniqClass0State S = (UniqClass0State)s;

    // Reads each widget's variable back into the state; the gain inputs are cast to their numeric
    // reference types.
    S.mode = lst_cammode.getTheVar().get();
    S.gainmode = dox_gainmode.getTheVar().get();
    S.gain = ((RefDbl)ni_gain.getTheVar()).get();
    S.rawgain = ((RefInt)ni_rawgain.getTheVar()).get();

    super.getMuiInput( s, o );
    }



  protected void setMuiInput( CameraState s ) {
    UniqClass0State S = (UniqClass0State)s;

    lst_cammode.updateVar( S.mode );
    ni_gain.updateVar( S.gain );
    ni_rawgain.updateVar( S.rawgain );
    dox_gainmode.updateVar( S.gainmode );

    super.setMuiInput( s );
    }



  protected void setStateConstraints( Object o, CameraState s ) {
    UniqClass0State S = (UniqClass0State)s;
    super.setStateConstraints( o, S );
    }


  /**
   * gain1 maps dB linearly from 8..38 onto 0..1023 and rounds, and gain does the reverse. For
   * example, gain(341) is 8 + 30·341/1023 = 18, so gain1(18) gives 341.
   */
  int gain1( double gain ) {
    return IntX.round( MathX.interpolateYtoX( gain, 0, 1023, 8, 38 ) );
    }
  double gain( int gain ) {
    return MathX.interpolateXtoY( gain, 0, 1023, 8, 38 );
    }


  /**
   * Sends a lone carriage return and waits 250 ms before the base reset runs.
   */
  protected void camReset( boolean hard ) throws SerialControlException {
    rs232.xmtThrottled( StringX.getLowBytes( "\r" ), this.state.throttle );
    logXmt( "\r" );
    rs232.sleep( 250 );
    super.camReset( hard );
    }


  protected void camPreset( OutputStream os, CameraState s, int idx ) throws SerialControlException {
    // Ignores idx and s; a param of -1 means "rf" is sent with no hex argument.
    xmt( os, "rf", -1, -1 );
    }


  protected int camEeprom(
      OutputStream os, CameraState s, int action, int pageIndex ) throws SerialControlException {
    UniqClass0State S = (UniqClass0State)s;
    // Pages are 1-based on the wire as one hex digit, so pageIndex 2 loads with "ru3".
    if (action == 'l') xmt( os, "ru", pageIndex+1, 1 );
    if (action == 's') xmt( os, "sp", pageIndex+1, 1 );
    super.camEeprom( os, S, action, pageIndex );
    return 0;
    }


  protected int camUploadState( OutputStream os, CameraState s, CameraState bands ) throws SerialControlException {
    UniqClass0State S = (UniqClass0State)s;
    UniqClass0State B = (UniqClass0State)bands;

    // The gain command is sent when there is no earlier state or when any gain field differs. In
    // dB mode, 18 dB becomes 341, sent as "gn155"; raw values up to 4095 still fit in 3 hex
    // digits.
    if (bands == null ||
        S.gain != B.gain ||
        S.rawgain != B.rawgain ||
        S.gainmode != B.gainmode) {
      if (S.gainmode == 'c')
        xmt( os, "gn", gain1( S.gain ), 3 );
      else
        xmt( os, "gn", S.rawgain, 3 );
      }

    return super.camUploadState( os, S, B );
    }


  protected void camDownloadState( CameraState s ) throws SerialControlException {
    UniqClass0State S = (UniqClass0State)s;
    String response = query();
    parseRP( S, response );
    super.camDownloadState( S );
    }


  /**
   * Splits the data at each '\r' and sends each piece as a direct, retried command; xmt1 adds the
   * '\r' back. Trailing text with no '\r' is sent too, and "a\r\rb" sends an empty command between
   * "a" and "b".
   */
  protected boolean camUploadDataStream( byte[] ba ) throws SerialControlException {
    String s = new String( ba );
    while (s.length() > 0) {
      int i = s.indexOf( '\r' );
      if (i < 0)
        { xmt( null, s, -1, -1 );  return true; }
      xmt( null, s.substring( 0, i ), -1, -1 );
      s = s.substring( i+1, s.length() );
      }
    return true;
    }


  /**
   * Two passes are needed: the first settles mode from "NM" or "AM" wherever those tokens sit, and
   * the second reads the hex value after "G" and "S". That lets "S f" turn an 'a' mode into 'p'
   * regardless of token order, and "G 155" sets rawgain 341 and gain 18.
   */
  void parseRP( UniqClass0State S, String response ) {
    StringTokenizer tokenizer = new StringTokenizer( response );
    while (tokenizer.hasMoreTokens()) {
      String t = tokenizer.nextToken();
      if (t.equals( "NM" )) S.mode = 'n';
      if (t.equals( "AM" )) S.mode = 'a';
      }
    try {
      tokenizer = new StringTokenizer( response );
      while (tokenizer.hasMoreTokens()) {
        String t = tokenizer.nextToken();
        int i;
        if (t.equals( "G" ) && tokenizer.hasMoreTokens())
          { i = Integer.parseInt( tokenizer.nextToken(), 16 );
            S.rawgain = i;  S.gain = gain( i ); }
        if (t.equals( "S" ) && tokenizer.hasMoreTokens())
          { i = Integer.parseInt( tokenizer.nextToken(), 16 );
            if (S.mode == 'a' && i == 15) S.mode = 'p'; }
        }
      }
    catch (NumberFormatException xc) {
      // Bad hex posts a -15 error; fields already parsed keep their new values.
      MuiSystem.theErrorLog.post( this, new SerialControlException( -15,
        errorMessage( SerialControlException.mesgBadResponse, "", response
        ) ) );
      }
    }



  protected void stupidpause() {
    super.stupidpause( state.pause );
    }
  void xmt( OutputStream os, String cmd, int param, int field )
      throws SerialControlException {

    // only direct sends (os == null) are retried
    for (int retries = state.retries;;) {
      try {
        xmt1( os, cmd, param, field );
        break;
        }
      catch (SerialControlException xc) {
        // A code above -15 (such as the -8 NACK) is posted and the call ends. With logging on, -15
        // and -22 are posted too, while -20 (no response) is always rethrown once retries run out
        // or when writing to a stream.
        if (os == null && retries > 0)
          retries--;
        else if (xc.code > -15
            || (state.logging != 0
            && xc.code != -20)) {
          MuiSystem.theErrorLog.post( this, xc );
          break;
          }
        else
          throw xc;
        }
      }
    }
  void xmt1( OutputStream os, String cmd, int param, int field )
      throws SerialControlException {

    // A negative param sends the command bare; otherwise param is appended in lowercase hex, with
    // field passed as the digit count.
    if (param >= 0) cmd += IntX.toLowerCaseHex( param, field );
    cmd += '\r';

    // Writes to a stream return at once with no reply read, and an IOException becomes code -22.
    if (os != null) {
      try { os.write( cmd.getBytes() ); }
      catch (IOException xc) {
        throw new SerialControlException(
            -22,
            errorMessage( SerialControlException.mesgIO, xc.getMessage() ) );
        }
      return;
      }

    // Discards pending input so that the reply read afterwards belongs to this command.
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmtThrottled( cmd.getBytes(), state.throttle );
    logXmt( cmd );
    long i = System.currentTimeMillis();
    // Polls until a byte 1 arrives or state.timeout ms pass, sleeping 10 ms during the first 100
    // ms and 25 ms after that.
    while (i + state.timeout > System.currentTimeMillis()) {
      rs232.rcvPollAndQueue();  rs232.rcvMergeElements();
      if (rs232.rcvHasByte( (byte)1 )) break;
      rs232.sleep( System.currentTimeMillis() - i < 100 ? 10 : 25 );
      if (pan_status != null) pan_status.tickle();
      }

    rs232.rcvMergeElements();
    if (rs232.rcvQueueSize() == 0)
      throw new SerialControlException(
          -20,
          errorMessage( SerialControlException.mesgNoResponse, cmd ) );

    byte[] ba = rs232.rcvQueueElementAt( 0 );
    logRcv( ba );
    rs232.rcvQueueRemoveElementAt( 0 );
    // Only the exact reply CR followed by byte 1 counts as success; a leading '?' is a NACK (-8),
    // and anything else is a bad response (-15).
    if (ba.length == 2 && ba[0] == 13 && ba[1] == 1) return;

    if (ba[0] == '?')
      throw new SerialControlException(
          -8,
          errorMessage( SerialControlException.mesgNackBadUse,
              cmd, new String( ba ) ) );
    throw new SerialControlException(
        -15,
        errorMessage( SerialControlException.mesgBadResponse,
            cmd, new String( ba ) ) );
    }


  String query() throws SerialControlException {
    return query( "rp" );
    }
  String query( String q ) throws SerialControlException {
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmtThrottled( (q + '\r').getBytes(), state.throttle );
    logXmt( q + '\r' );
    long i = System.currentTimeMillis();
    while (i + state.timeout > System.currentTimeMillis()) {
      rs232.rcvPollAndQueue();  rs232.rcvMergeElements();
      if (rs232.rcvHasByte( (byte)1 )) break;
      rs232.sleep( System.currentTimeMillis() - i < 100 ? 10 : 25 );
      if (pan_status != null) pan_status.tickle();
      }

    rs232.rcvMergeElements();
    if (rs232.rcvQueueSize() == 0)
      throw new SerialControlException(
          -20,
          errorMessage( SerialControlException.mesgNoResponse, q + '\r' ) );

    byte[] ba = rs232.rcvQueueElementAt( 0 );
    logRcv( ba );
    rs232.rcvQueueRemoveElementAt( 0 );
    if (ba[0] == '?')
      throw new SerialControlException(
          -8,
          errorMessage( SerialControlException.mesgNackBadUse,
              q + '\r', new String( ba ) ) );
    // A valid reply must be longer than 2 bytes and end with CR then byte 1.
    if (!(ba.length > 2 && ba[ba.length - 2] == 13 && ba[ba.length - 1] == 1))
      throw new SerialControlException(
          -15,
          errorMessage( SerialControlException.mesgBadResponse,
              q + '\r', new String( ba ) ) );

    // Drops the CR and byte 1, trims CRs at both ends and turns inner CRs into spaces. For
    // example, "\rNM\rG 155\r\1" yields "NM G 155" for parseRP to tokenize.
    return StringX.trimRight(
        StringX.trimLeft(
            new String( ba, 0, 0, ba.length - 2 ),
            '\r' ),
        '\r' ).replace( '\r', ' ' );
    }




  public void muiAction( Object from, Object o, Object p ) {
    // Card changes only refresh enabling; input events first copy widget values into the state.
    if (from == card) { setMuiDisable( state );  return; }
    if (from instanceof MuiInput) {
      getMuiInput( from );
      }
    muiAction1( from, o );
    }
  public void muiAction1( Object from, Object o ) {
    super.muiAction1( from, o );
    }



  public void setState( UniqClass0State s ) {
    // An equal state is a no-op; otherwise it is copied into the held state and passed to
    // setCameraState.
    if (this.state.equals( s )) return;
    s.copy( s, this.state );
    super.setCameraState( this.state );
    }
  public UniqClass0State getState() {
    // Callers receive a clone rather than the held state object.
    return (UniqClass0State)this.state.clone();
    }
  }
