/*
 * Builds a tabbed control panel for a camera reached over RS-232, and moves settings between the
 * panel's widgets, a ReticonLD3500State and the camera. Widget values flow into the state through
 * getMuiInput and back out through setMuiInput. camUploadState turns changed state fields into
 * text commands, while camDownloadID and camDownloadState parse the camera's replies to "r" and "g
 * all" back into the state. Every exchange sends a command ending in CR and waits for a reply
 * ending in '>' CR LF, retrying up to the state's retries count. The constructor builds every
 * widget before calling showAndTell, which it skips when NOSHOWANDTELL is set.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;

class ReticonLD3500Control extends CameraControlRS232 {
  /**
   * Exposure-mode list whose items carry the characters 'M' and 'S', the same values
   * camUploadState tests and parseC returns.
   */
  MuiListInput lst_expmode;
  /**
   * Gain is editable in dB; offset and data width are display-only (see setMuiDisable) and are
   * filled from the camera.
   */
  MuiNumInput ni_gain, ni_datawidth, ni_offset;
  /**
   * Display-only text read from the camera's reply to "r" in camDownloadID.
   */
  MuiTextInput txt_softrev, txt_softdate;
/**
Construct user interface for Reticon.
@param inputee Destination for user-interface events.
@param state Control panel's data structure.
@param serialcontrol Serial-port parameters.
@param lab_box Name of this control instance.
@param descrip Description.
@param serial_control Reference to the serial control.
@param option Option flags.
*/
public ReticonLD3500Control(MuiInputee inputee,ReticonLD3500State state,SerialControlParms serialcontrol
				,String lab_box,String descrip,SerialControl serial_control,int option) {
	super(inputee,state,lab_box,serialcontrol,14527,"",serial_control);
      // lock standard settings
      serialcontrol.baud = 9600;
      serialcontrol.bits = 8;
      serialcontrol.parity = 110;
      serialcontrol.stopbits = 10;
      serialcontrol.flow = 0;
      pck_rs232parm.setParms(serialcontrol);
      // text-inputs
      MoiFrases frases = new MoiFrases(getClass());
      final String ttip_id = "Identification, as reported by the camera.";
      final String ttip_status = "Status, as reported by the camera.";
      final String ttip_seeperkinelmermanual = "See the PerkinElmer (Reticon) camera's manual for more information.";
      final String ttip_adjust = "Adjustment of the camera's operating mode.";
      txt_softrev = new MuiTextInput(this,frases,"Soft. Revision",
	new RefStringVar(state.softrev),MuiStyle.intWidth,false,11);
      txt_softdate = new MuiTextInput(this,frases,"Soft. Date",
	new RefStringVar(state.softdate),MuiStyle.intWidth,false,11);
	txt_softrev.setTip(frases,ttip_id+"  "+ttip_seeperkinelmermanual);
	txt_softdate.setTip(frases,ttip_id+"  "+ttip_seeperkinelmermanual);
      // list-inputs
      lst_expmode = new MuiListInput(this,new RefIntVar(state.expmode),frases,"Exposure Mode",
	MuiStyle.intWidth,true,0);
	  lst_expmode.addItem(frases,"Master","M".charAt(0));
	  lst_expmode.addItem(frases,"Slave","S".charAt(0));
	  // Called after both items are added, so the list is fixed to hold only 'M' and 'S'.
	  lst_expmode.fixVar();
	lst_expmode.setTip(frases,ttip_adjust+"  "+ttip_seeperkinelmermanual);
      // num-inputs
      ni_gain = new MuiNumInput(this,frases,"Gain",null,new RefDblVar(state.gain),
	new MoiConstraintDbl(0,24.5),new MoiStrDbl(102,2,MuiStyle.intWidth),new MoiIncDecDbl(3.5),MuiStyle.intWidth,-1069481984);
	ni_gain.setUnits(frases,"dB");
	ni_gain.setTip(frases,ttip_adjust+"  "+ttip_seeperkinelmermanual);
      ni_offset = new MuiNumInput(this,frases,"Offset",null,new RefIntVar(state.offset)
				,null,new MoiStrLong(10),null,MuiStyle.intWidth,false,11);
		ni_offset.setTip(frases,ttip_adjust+"  "+ttip_seeperkinelmermanual);
      ni_datawidth = new MuiNumInput(this,frases,"Data Width",null,new RefIntVar(state.datawidth)
				,null,new MoiStrLong(10),null,MuiStyle.intWidth,false,11);
		ni_datawidth.setTip(frases,ttip_adjust+"  "+ttip_seeperkinelmermanual);
	btn_reset = new MuiButton(this,frases,"Reset Camera",0,64);
		btn_reset.setTip(frases,ttip_adjust+"  "+ttip_seeperkinelmermanual);
      // Pulls the widgets' initial values into state now that every widget exists, so the state
      // and the panel agree before anything is uploaded.
      getMuiInput(state,null);
      // layout
      MuiPanel pan_port = new MuiPanel(new GridBagLayout());
	  AwtX.gridBagAdd(pan_port,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,pck_rs232parm);
	  AwtX.gridBagAdd(pan_port,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_ctrlmode);
	  AwtX.gridBagAdd(pan_port,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_logging
												,MuiStyle.getScaledVerticalInsets());
	  AwtX.gridBagAdd(pan_port,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,btn_exportCommands
												,MuiStyle.getScaledVerticalInsets(25));
    MuiPanel pan_exposure = new MuiPanel(new GridBagLayout());
	  AwtX.gridBagAdd(pan_exposure,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_expmode);
	  AwtX.gridBagAdd(pan_exposure,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_gain);
	  AwtX.gridBagAdd(pan_exposure,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_offset);
	  AwtX.gridBagAdd(pan_exposure,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_datawidth);
    MuiPanel pan_stat = new MuiPanel(new GridBagLayout());
	  AwtX.gridBagAdd(pan_stat,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,
							txt_softrev);	
	  AwtX.gridBagAdd(pan_stat,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,
							txt_softdate);	
	  AwtX.gridBagAdd(pan_stat,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
							btn_reset,MuiStyle.getScaledVerticalInsets());	
	  // The save and load buttons come from the superclass and may be null, so each is added only
	  // if present.
	  if (btn_save!=null) AwtX.gridBagAdd(pan_stat,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_save);
	  if (btn_load!=null) AwtX.gridBagAdd(pan_stat,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_load);
	card = new MuiCard(589824);
	// Card order matters: harvestCameraSettings skips index 0, so "Port" must stay first to be
	// left out of the summary.
	card.addCard(frases,"Port","CamPort",pan_port,"Communication");
	card.addCard(frases,"Ctrl","CamCtrl",pan_exposure,"Exposure & Gain & Timing");
	card.addCard(frases,"Stat","CamStat",pan_stat,"Status");
  	swingSetLayout(new BorderLayout());
    	swingAdd("Center",card);
    	swingAdd("South",new MuiBox1(pan_status,3407872));
	// show and tell
	if ((option&NOSHOWANDTELL)==0) showAndTell();
}
/**
 * Holds the Port, Ctrl and Stat cards; showAndTell and harvestCameraSettings rely on their order.
 */
MuiCard card;
/**
Show and tell
*/
public void showAndTell() {
  // Widgets are enabled or disabled first, before the port is opened.
  setMuiDisable(state);
  rs232open(true);	// open with control
  try {
    if (isChannelOpenOrOffline()) {
      String name = card.getCurrentCardName();
      // Once the port is usable, the panel leaves the Port card and shows the exposure controls;
      // on any other card the current view is kept.
      if (name.equals("Port")) card.setCard("Ctrl");
    }
  } catch(IllegalArgumentException iae) {}
}
// Behavior and Activity--------------------------------------------
/**
Collect the settings of every card after the first into the summary.
*/
protected void harvestCameraSettings(final RefString summary,final Object[] args) {
  try {
    // Starts at 0 and is pre-incremented, so the first card read is index 1 and the Port card is
    // skipped.
    int ac = 0;
    while (true) {
      // The loop has no exit test: it ends only when an IllegalArgumentException is thrown, which
      // is caught to return.
      snapSettings(summary,args,card.getCardComponent(++ac));
    }
  } catch(IllegalArgumentException iae) { return; }
}
protected void setStateConstraints(Object o,CameraState s) { super.setStateConstraints(o,(ReticonLD3500State)s); }
protected void setMuiConstraints(Object o,CameraState s) { super.setMuiConstraints(o,(ReticonLD3500State)s); }
protected void setMuiDisable(CameraState s) {
	ReticonLD3500State rs = (ReticonLD3500State)s;
	// present
	boolean active = isChannelOpenOrOffline();
	boolean online = isChannelOpen();
	// related
	lst_expmode.setActive(active,0);
	ni_gain.setActive(active,0);
	// Offset, data width and the two text fields are never user-editable; only their display mode
	// changes with whether the channel is usable.
	ni_offset.setActive(false,active ? 3 : 0);			// constant
	ni_datawidth.setActive(false,active ? 3 : 0);		// constant
	txt_softrev.setActive(false,active ? 3 : 0);
	txt_softdate.setActive(false,active ? 3 : 0);
	// super
	super.setMuiDisable(rs);
}
protected void getMuiInput(CameraState s,Object o) {
	ReticonLD3500State rs = (ReticonLD3500State)s;
	// Reads each widget's variable back into the state; setMuiInput is the reverse, and muiAction
	// calls this on every input event.
	rs.expmode = lst_expmode.getTheVar().get();
	rs.gain = ((RefDbl)ni_gain.getTheVar()).get();
	rs.offset = ((RefInt)ni_offset.getTheVar()).get();
	rs.datawidth = ((RefInt)ni_datawidth.getTheVar()).get();
	// super
	super.getMuiInput(s,o);
}
protected void setMuiInput(CameraState s) {
	ReticonLD3500State rs = (ReticonLD3500State)s;
	lst_expmode.updateVar(rs.expmode);
	ni_gain.updateVar(rs.gain);
	ni_offset.updateVar(rs.offset);
	ni_datawidth.updateVar(rs.datawidth);
	// related
	txt_softrev.updateVar(rs.softrev);
	txt_softdate.updateVar(rs.softdate);
	// super
	super.setMuiInput(rs);
}
protected void camReset(boolean hard) throws SerialControlException {
	// A bare CR goes out first, with a 100 ms pause, before the "r" command; a further 200 ms wait
	// follows before the superclass reset runs.
	rs232.xmt(StringX.getLowBytes("\r"));			logXmt("\r");	// send a bare CR, then pause
	rs232.sleep(100);
	rs232.xmt(StringX.getLowBytes("r\r"));	logXmt("r\r");	// reset command
	rs232.sleep(200);
	super.camReset(hard);
}
/**
Upload pertinent parameters to the hardware.
*/
protected int camUploadState(OutputStream logstream,CameraState s,CameraState cs) throws SerialControlException {
	final ReticonLD3500State state = (ReticonLD3500State)s;
	final ReticonLD3500State currstate = (ReticonLD3500State)cs;
	// With no current state, every field is sent; otherwise only fields that differ are sent, so
	// an unchanged camera gets no commands.
	if (currstate==null || (state.expmode!=currstate.expmode))
						send(logstream,"s em "+(state.expmode=='M'?"M":"S"));
	if (currstate==null || (state.gain!=currstate.gain))
						send(logstream,"s g "+Integer.toString(IntX.round((state.gain)/3.5)));
	return super.camUploadState(logstream,state,currstate);
}
/**
Send a command to the camera, or write it to the log stream if one is given.
@param logstream Stream to write commands to, or null to talk to the camera.
@param cmnd Command.
@exception SerialControlException if trouble.
*/
private void send(OutputStream logstream,String cmnd) throws SerialControlException {
  // Retries apply only when talking to the camera; when writing to logstream a failure is never
  // retried.
  int chances = ((ReticonLD3500State)state).retries;
  while (true) {
	try { send1(logstream,cmnd); break; }
	catch(SerialControlException fce) {
	  if (logstream==null && chances > 0) { chances--; continue; }
       // Codes of -15 or lower (bad response -15, no response -20, I/O -22) are rethrown; an ERROR
       // reply (-8) is only posted to the error log and the upload continues.
       if (fce.code<=-15) throw fce;
       else MuiSystem.theErrorLog.post(this,fce);
		break;
	}
  }
}
private void send1(OutputStream logstream,String cmnd) throws SerialControlException {
  if (logstream!=null) {
     try {
       logstream.write(StringX.getLowBytes(cmnd+"\r"));
     } catch (IOException ioe) {
       throw new SerialControlException(-22
							,errorMessage(SerialControlException.mesgIO,ioe.getMessage()));
     }
	} else {
	  // Draining and discarding whatever is already queued keeps stale bytes from being read as
	  // the reply to this command.
	  rs232.rcvPollAndQueue();
	  rs232.rcvQueueRemoveAllElements();
	  rs232.xmt(StringX.getLowBytes(cmnd+"\r"));
	  logXmt(cmnd+"\r");
	  long start = System.currentTimeMillis();
	  while (start+((ReticonLD3500State)state).timeout>System.currentTimeMillis()) {
	    rs232.rcvPollAndQueue();
		rs232.rcvMergeElements();
		if (rs232.rcvEndsWith(StringX.getLowBytes(">\r\n"))) break;
		// Polls every 5 ms during the first 100 ms, then every 25 ms, until the reply ends in the
		// '>' CR LF prompt or the state's timeout passes.
		if ((System.currentTimeMillis()-start)<100) rs232.sleep(5); else rs232.sleep(25);
		if (pan_status!=null) pan_status.tickle();
	  }
	  rs232.rcvMergeElements();
	  int received = rs232.rcvQueueSize();
	  if (received==0) throw new SerialControlException(-20
							,errorMessage(SerialControlException.mesgNoResponse,cmnd));
	  // Only the first merged element is taken as the reply.
	  String resps = new String(rs232.rcvQueueElementAt(0));
	  logRcv(resps);
	  rs232.rcvQueueRemoveElementAt(0);
	  // "OK" anywhere in the reply is success; otherwise "ERROR" in any case gives -8, and
	  // anything else gives -15 with the reply attached.
	  int ndx = resps.indexOf("OK");
	  if (ndx>=0) 
		;	// o.k.
	  else if (((ndx = resps.toUpperCase().indexOf("ERROR"))>=0)) 
		throw new SerialControlException(-8
							,errorMessage(SerialControlException.mesgNackBadUse,cmnd));
	  else throw new SerialControlException(-15
							,errorMessage(SerialControlException.mesgBadResponse,cmnd,resps));
  }
}
/**
Convert to a number.
@exception NumberFormatException if not a number.
@param bindable Transaction string.
@return An int.
*/
private int parseN(String bindable) throws NumberFormatException {
	// Parses the trimmed text after the first '=', e.g. "OS = 12" gives 12; a line without '=' or
	// with a non-number after it throws NumberFormatException.
	int ndx = bindable.indexOf('=');
	if (ndx >= 0) {
		bindable = bindable.substring(ndx+1).trim();
		return Integer.parseInt(bindable);
	} else throw new NumberFormatException();
}
/**
Convert to a number.
@exception NumberFormatException if not a number.
@param bindable Transaction string.
@return A char.
*/
private int parseC(String bindable) throws NumberFormatException {
	int ndx = bindable.indexOf('=');
	if (ndx >= 0) {
		bindable = bindable.substring(ndx+1).trim();
		// Exactly one character must follow '=', e.g. "EM = S" returns the byte value of 'S';
		// anything longer or empty falls through to the exception.
		if (bindable.length()==1) return StringX.getLowBytes(bindable)[0];
	} 
	throw new NumberFormatException();
}
/**
Extracts string from after first colon (:).
*/
private String stripThruColon(String tbd) {
	final char c = ':';
	int ndx = tbd.indexOf(c);
	// "Date: x" gives "x"; with no colon the whole string is returned trimmed.
	if (ndx < 0) return tbd.trim();
	else return tbd.substring(ndx+1).trim();
}
/**
Parse multiline-strings into pieces for further parsing.
@param tbd Entireity.
@param dlim Delimeter.
@return Pieces.
*/
private String[] parseIntoLines(String tbd,String dlim) {
	String[] pieces = new String[0];
	while(true) {
		String piece;
		int ndx = tbd.indexOf(dlim);
		// Splits on every dlim, growing the array by one per piece. A trailing dlim adds no empty
		// last piece, since the loop stops once the remainder is empty, e.g. "a\r\nb\r\n" gives
		// {"a","b"}; an empty input still yields {""}.
		if (ndx < 0) { piece = tbd; tbd = ""; }
		else {
			piece = tbd.substring(0,ndx);
			tbd = tbd.substring(ndx+dlim.length());
		}
		String[] pieces_ = new String[pieces.length+1];
		System.arraycopy(pieces,0,pieces_,0,pieces.length);
		pieces_[pieces_.length-1] = piece;
		pieces = pieces_;
		if (tbd.length()<=0) break;
	}
	return pieces;
}
/**
Reads identification, offset and data width from the camera.
@param s Reference to the CameraState which controls this class.
@exception SerialControlException if trouble.
*/
protected void camDownloadID(CameraState s) throws SerialControlException {
	final ReticonLD3500State state = (ReticonLD3500State)s;
	// These are cleared first, so anything missing from the replies is left as 0 or "" rather than
	// an old value.
	state.offset = 0;
	state.datawidth = 0;
	state.softrev = "";
	state.softdate = "";
	String raw_r = query("r");
	final String dlim = "\r\n";
	String[] lines = parseIntoLines(raw_r,dlim);
	for (int ac=0;ac<lines.length;ac++) {
		// A line counts as the revision only if it holds both "SOFTWARE" and "REVISION:", in any
		// case.
		if (lines[ac].toUpperCase().indexOf("SOFTWARE")>=0
		 && lines[ac].toUpperCase().indexOf("REVISION:")>=0) state.softrev = stripThruColon(lines[ac]);
		if (lines[ac].toUpperCase().indexOf("DATE:")>=0) state.softdate = stripThruColon(lines[ac]);
	}
	String raw_g_all = query("g all");
	// A bad number here is ignored: parsing stops at that line, and any field not yet reached
	// keeps the cleared value.
	try {
	  lines = parseIntoLines(raw_g_all,dlim);
	  for (int ac=0;ac<lines.length;ac++) {
		if (lines[ac].trim().startsWith("OS ")) state.offset = parseN(lines[ac]);
		if (lines[ac].trim().startsWith("DW ")) state.datawidth = parseN(lines[ac]);
	  }
	} catch(NumberFormatException nfe) {  }
	// super
	super.camDownloadID(state);
}
/**
Reads the current settings from the camera.
@param s Reference to the CameraState which controls this class.
@exception SerialControlException if trouble.
*/
protected void camDownloadState(CameraState s) throws SerialControlException {
	final ReticonLD3500State state = (ReticonLD3500State)s;
	String raw_g_all = query("g all");
	try {
	  String[] lines = parseIntoLines(raw_g_all,"\r\n");
	  for (int ac=0;ac<lines.length;ac++) {
		// The camera reports gain as a step count, e.g. G = 3 becomes 3 * 3.5 = 10.5 dB.
		if (lines[ac].trim().startsWith("G ")) state.gain = parseN(lines[ac])*(3.5);
		if (lines[ac].trim().startsWith("OS ")) state.offset = parseN(lines[ac]);
		if (lines[ac].trim().startsWith("EM ")) state.expmode = parseC(lines[ac]);
		if (lines[ac].trim().startsWith("DW ")) state.datawidth = parseN(lines[ac]);
	  }
	} catch(NumberFormatException nfe) { throw new SerialControlException(-15
							,errorMessage(SerialControlException.mesgBadResponse,"g all",raw_g_all)); }
	// super
	super.camDownloadState(state);
}
/**
Communicate with the camera.
@param cmnd Command.
@return Response.
@exception SerialControlException if trouble.
*/
private String query(String cmnd) throws SerialControlException {
  int chances = ((ReticonLD3500State)state).retries;
  while (true) {
	try { return query1(cmnd); }
	catch(SerialControlException fce) { if (chances > 0) { chances--; continue; } throw fce; }
  }
}
private String query1(String cmnd) throws SerialControlException {
  rs232.rcvPollAndQueue();
  rs232.rcvQueueRemoveAllElements();
  rs232.xmt(StringX.getLowBytes(cmnd+"\r"));
  logXmt(cmnd+"\r");
  long start = System.currentTimeMillis();
  while (start+((ReticonLD3500State)state).timeout>System.currentTimeMillis()) {
	rs232.rcvPollAndQueue();
	rs232.rcvMergeElements();
	if (rs232.rcvEndsWith(StringX.getLowBytes(">\r\n"))) break;
	if ((System.currentTimeMillis()-start)<100) rs232.sleep(5); else rs232.sleep(25);
	if (pan_status!=null) pan_status.tickle();
  }
  rs232.rcvMergeElements();
  int received = rs232.rcvQueueSize();
  if (received==0) throw new SerialControlException(-20
							,errorMessage(SerialControlException.mesgNoResponse,cmnd));
  String resps = new String(rs232.rcvQueueElementAt(0));
  logRcv(resps);
  rs232.rcvQueueRemoveElementAt(0);
  int ndx = resps.indexOf("OK");
  if (ndx>=0) 
	;	// o.k.
  else if (((ndx = resps.toUpperCase().indexOf("ERROR"))>=0)) 
	throw new SerialControlException(-8
							,errorMessage(SerialControlException.mesgNackBadUse,cmnd));
  else throw new SerialControlException(-15
							,errorMessage(SerialControlException.mesgBadResponse,cmnd,resps));
  // Returns the whole reply, prompt included; callers split it with parseIntoLines.
  return resps;
}
/**
Handle events.
@param v Source of the event.
@param d Event data.
@param d1 Additional event data.
*/
public void muiAction(Object v,Object d,Object d1) {
	if (v instanceof MuiInput) getMuiInput(v);
	super.muiAction1(v,d);
}
public void setState(ReticonLD3500State to) {
  // An equal state is ignored; otherwise the fields of to are copied into this control's own state
  // object, which is then applied through setCameraState.
  if (state.equals(to)) return;
  to.copy(to,state);
  // super
  super.setCameraState(state);
}
/**
 * Callers receive the result of state.clone(), not the state object itself.
 */
public ReticonLD3500State getState() { return (ReticonLD3500State)state.clone(); }
}	// class ReticonLD3500Control
