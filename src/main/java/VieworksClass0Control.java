/*
 * Runs a camera over RS-232 from a control card. The constructor forces the line settings and
 * builds read-only identity and temperature fields, user-configuration load and save buttons,
 * boot-configuration buttons and a boot-state display. The camera operations (camDownloadID,
 * camStatus, camEeprom, camPreset, camCommand) go through send and query. These write each command
 * ending in a carriage return; query then waits for "\r\n>", strips the prompt and turns "error"
 * replies into SerialControlException codes. Results land in the shared `state` fields, which
 * setMuiInput copies into the widgets, while setMuiDisable enables widgets by channel status.
 */
import java.awt.Component;
import java.io.IOException;
import java.io.OutputStream;

//
// class VieworksClass0Control - RS-232 control of Vieworks cameras
//

class VieworksClass0Control extends CameraControlRS232 {
MuiCard                     card;
MuiTextInput     txt_model, 
        txt_mcuVersion, txt_fpgaVersion, txt_serialNo;
MuiDoxInput      dox_bootConfig;
MuiNumInput      ni_temp,  ni_temp2;
String           cameraModel;


//
// implementation
//

public VieworksClass0Control(MuiInputee inputee, VieworksClass0State sta, 
   SerialControlParms parms,
   String name, String topic, SerialControl serialHost, String label, int heightOfLog) {
   
   super(inputee, sta, name, parms, 
      14525,
      "", serialHost);

   this.cameraModel = topic;

   // Overwrites whatever line settings the caller passed before pck_rs232parm displays them.
   parms.baud = 19200; parms.bits = 8; parms.parity = 'n'; parms.stopbits = 10; parms.flow = 0;
   pck_rs232parm.setParms(parms);


   MoiFrases fr=new MoiFrases(getClass());
   
   String  para  =  "Identification, as reported by the camera.";
   String status = "Status, as reported by the camera.";
   String  refer = "See the Vieworks camera's manual for more information.";
   String  modes = "Adjustment of the camera's operating mode.";

   // Each field wraps the state's value at construction; setMuiInput refreshes them later with
   // updateVar.
   txt_model = new MuiTextInput(this, fr, "Model Number", new 
		RefStringVar(sta.model), MuiStyle.intWidth, false, 3);
   txt_mcuVersion = new MuiTextInput(this, fr, "MCU Version", new 
		RefStringVar(sta.mcuVersion), MuiStyle.intWidth, false, 3); 
   txt_fpgaVersion = new MuiTextInput(this, fr, "FPGA Version", new 
		RefStringVar(sta.fpgaVersion), MuiStyle.intWidth, false, 3);
   txt_serialNo = new MuiTextInput(this, fr, "Serial Number", new 
		RefStringVar(sta.serialNo), MuiStyle.intWidth, false, 3);
   txt_model.setTip(fr, para+refer);
   txt_mcuVersion.setTip(fr, para+refer);
   txt_fpgaVersion.setTip(fr, para+refer);
   txt_serialNo.setTip(fr, para+refer);
   

   // ni_temp and ni_temp2 both show sta.temp and differ only in the last constructor argument.
   ni_temp =  new MuiNumInput(this, fr, "Temperature", null,
      new RefDblVar(sta.temp), null,
      new MoiStrDblTemp(3, MuiStyle.intWidth, 1, 1), null,
      MuiStyle.intWidth, false, 3);
   ni_temp2 =  new MuiNumInput(this, fr, "Temperature", null,
      new RefDblVar(sta.temp), null,
      new MoiStrDblTemp(3, MuiStyle.intWidth, 1, 1), null,
      MuiStyle.intWidth, false, 11);
   ni_temp.setTip(fr, status+"  "+refer);
   ni_temp2.setTip(fr, status+"  "+refer);

   btn_camUpdateID =  new MuiButton(this, fr,  "Update Info",
		MuiStyle.intWidth,  64);
   btn_camUpdateID.setTip(fr, status+"  "+refer);
	// Indexes 0 and 1 act on user configurations 1 and 2, because camEeprom sends which+1.
	btn_loadEeprom[0] = new CamLoadEepromButton(0, this, fr, "Load User Config 1", 0, 64);	
	btn_loadEeprom[1] = new CamLoadEepromButton(1, this, fr, "Load User Config 2", 0, 64);	
	btn_saveEeprom[0] = new CamSaveEepromButton(0, this, fr, "Save User Config 1", 0, 64);	
	btn_saveEeprom[1] = new CamSaveEepromButton(1, this, fr, "Save User Config 2", 0, 64);	
	btn_loadEeprom[0].setTip(fr, modes+"  "+refer);
	btn_loadEeprom[1].setTip(fr, modes+"  "+refer);
	btn_saveEeprom[0].setTip(fr, modes+"  "+refer);
	btn_saveEeprom[1].setTip(fr, modes+"  "+refer);
	
	// Starts at 0 (locked); in setMuiDisable a value of 0 also disables the three boot buttons.
	on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0),
			-1, 1, fr, "Unlock Saves", true,  true, 48 );
	on_saveEepromEnable.setTip(fr, "A write-protect for the Save User Config buttons, " +
			"preventing unintentional modification of previously saved settings.");
 	// camPreset sends "lcf 0" for this button whatever the mode.
 	btn_camPresets[0] = new CamPresetsButton(0, this, fr, 
 	      "Load Factory Config", MuiStyle.intWidth,  32832); 
   btn_camPresets[0].setTip(fr, modes+"  "+refer);
   
	btn_camStatus[0] =  new CamStatusButton(0, this, fr, "Update Temp.", MuiStyle.intWidth,  72);
	btn_camStatus[0].setTip(fr, status+"  "+refer);
	
	// The index given here is the mode that camCommand sends as "sci <mode>".
	btn_camCommand[0] =   new CamCommandButton(0, this, fr,
		   "Boot From Factory", MuiStyle.intWidth, 32832); 
	btn_camCommand[1] =   new CamCommandButton(1, this, fr,
		   "Boot From User 1", MuiStyle.intWidth, 32832); 
	btn_camCommand[2] =   new CamCommandButton(2, this, fr,
		   "Boot From User 2", MuiStyle.intWidth, 32832); 
  	
 	// Starts at -1, which matches none of the items 0 to 2 until bootConfig is read back.
 	dox_bootConfig = new MuiDoxInput(this, new RefIntVar(-1),
		-1, false, 0); 
	dox_bootConfig.addItem(fr, "In Use", "Booting From Factory", 0, true); 
	dox_bootConfig.addItem(fr, "In Use", "Booting From User 1", 1, true);
	dox_bootConfig.addItem(fr, "In Use", "Booting From User 2", 2, true);

//
// button and hardware response
//
   getMuiInput(sta, null);

	setStateConstraints(null, sta);
	setMuiConstraints(null, sta);
	
}


public void showAndTell() {
	
	// Constraints and widget enablement are applied before the channel opens.
	setStateConstraints(null, state);
	
	setMuiDisable(state);
	
	rs232open(true);
	
}
/**
 * Collects the settings of each card component in turn, until the card
 * has no more components.
 */
@Override
protected void harvestCameraSettings(RefString rs, Object[] settings) {
	Component[] disable = {on_saveEepromEnable}; 
	
	// Starts at component 1 and ends only when getCardComponent throws IllegalArgumentException;
	// any other exception propagates.
	for (int i = 1; true; i++) {
		try{
			snapSettings(rs, settings, card.getCardComponent(i), disable);
		}
		catch(IllegalArgumentException iae) {
			break;
		}
	} 
}

@Override
protected void camPreset(OutputStream xmnpkt, CameraState state, int mode) throws SerialControlException {
    	// Timeout is at least 5000 ms even if state.timeout is shorter.
    	send(xmnpkt, "lcf " + "0", Math.max(state.timeout, 5000));
}
/** 
 * Loads or saves the camera's settings in the user configuration
 * slot which+1.
 * @param code 108 to load, 115 to save.
 */
@Override
protected int camEeprom(OutputStream xmnpkt, CameraState state, int code, int which) throws SerialControlException {
    VieworksClass0State sta = (VieworksClass0State)state;
    // Code 108 sends "lcf n" and 115 sends "scf n" with n = which+1, so which 0 saves with "scf
    // 1"; other codes send nothing but still reach super, and the result is always 0.
    if(code == 108) {
		send(xmnpkt, "lcf " + Integer.toString(which+1),
			Math.max(state.timeout, 5000));
    }
	if(code == 115) {
		send(xmnpkt, "scf " + Integer.toString(which+1),
			Math.max(state.timeout, 5000));
	}
	super.camEeprom(xmnpkt, sta , code, which);

    
    return 0;
    
}

@Override
protected void setStateConstraints(Object source, CameraState state) {
	// Only casts, so a state of another type fails here with ClassCastException.
	super.setStateConstraints(source, (VieworksClass0State)state);
}
@Override
protected void setMuiConstraints(Object source, CameraState state) {
	VieworksClass0State sta = (VieworksClass0State)state;
	
	super.setMuiConstraints(source, sta); 
}
@Override
protected void setMuiDisable(CameraState state) {
	VieworksClass0State sta = (VieworksClass0State)state;
	// ok is true when the channel is open or offline, while good requires an open channel.
	boolean ok = isChannelOpenOrOffline();
	boolean good = isChannelOpen();

	txt_model.setActive(false, ok ? 3 : 0); 
	txt_mcuVersion.setActive(false, ok ? 3 : 0);  
	txt_fpgaVersion.setActive(false, ok ? 3 : 0);  
	txt_serialNo.setActive(false, ok ? 3 : 0);  
	ni_temp.setActive(false, ok ? 3 : 0);
	ni_temp2.setActive(false, ok ? 3 : 0);
	dox_bootConfig.setActive(false, ok ? 3 : 0);
	// Boot buttons are locked only when the unlock toggle exists and reads 0.
	boolean saveKey = true;
	if(on_saveEepromEnable != null && on_saveEepromEnable.getTheVar().get() == 0)
			saveKey = false;
	btn_camCommand[0].setActive(saveKey && ok, 0);
	btn_camCommand[1].setActive(saveKey && ok, 0);
	btn_camCommand[2].setActive(saveKey && ok, 0);

	// This second call runs after the one above, so its open-only test is the one applied last.
	dox_bootConfig.setActive(false, (good) ? 3 : 0);

	super.setMuiDisable(sta);
}
@Override
protected void getMuiInput(CameraState state, Object src) {
	VieworksClass0State sta = (VieworksClass0State)state;
	
	super.getMuiInput(state, src);

}
@Override
protected void setMuiInput(CameraState state) {
	VieworksClass0State sta = (VieworksClass0State)state;
	txt_model.updateVar(sta.model);
	txt_mcuVersion.updateVar(sta.mcuVersion); 
	txt_fpgaVersion.updateVar(sta.fpgaVersion);
	txt_serialNo.updateVar(sta.serialNo);
	ni_temp.updateVar(sta.temp);
	ni_temp2.updateVar(sta.temp);
	
	dox_bootConfig.updateVar(sta.bootConfig);

    super.setMuiInput(state);
}

@Override
protected void camStatus(OutputStream xmnpkt, CameraState state, int mode) throws SerialControlException {
	VieworksClass0State sta = (VieworksClass0State)state;
	// Only mode 0 reads the temperature with "gct"; other modes go straight to super.
	if(mode == 0) {
		sta.temp = queryDbl("gct");
	}
    super.camStatus(xmnpkt, state, mode);
}
@Override
protected void camDownloadID(CameraState state) throws SerialControlException {
	VieworksClass0State sta = (VieworksClass0State)state;
	// Clearing first means a query that throws leaves blanks instead of values from an earlier
	// camera.
	sta.model = sta.mcuVersion = sta.fpgaVersion = sta.serialNo = "";
	sta.temp = 0.0;
	
	// the model query is retried once
	try {
		// A second failure propagates, while a failed serial-number query below is swallowed and
		// leaves "".
		sta.model = query("gmn");
	}
	catch (SerialControlException e) {
		sta.model = query("gmn");
	}
	sta.mcuVersion = query("gmv");
	sta.fpgaVersion = query("gfv");
	try {
		sta.serialNo = query("gsn");
	}
	catch (SerialControlException e) { }

	sta.temp = queryDbl("gct");
    super.camDownloadID(sta);
	
}
@Override
protected int camCommand(OutputStream xmnpkt, CameraState state, int mode) throws SerialControlException {
	VieworksClass0State sta = (VieworksClass0State)state;
	// Modes outside 0 to 2 send nothing; otherwise the boot configuration is read back with "gci",
	// and setMuiInput shows it in dox_bootConfig.
	if( mode < 0 || mode > 2) return 0;
	send(xmnpkt, "sci " + mode);
	sta.bootConfig = queryInt("gci");  	
	return 0;
}

protected void send(OutputStream out, String cmd) throws SerialControlException {
	send(out, cmd, state.timeout);
}
protected void send(OutputStream out, String cmd, int timeout) throws SerialControlException {
	try {
		send1(out, cmd, timeout);
	} 
	catch (SerialControlException e) {
		// Codes above -15 are posted to the error log and swallowed. -20 is always rethrown. Other
		// codes such as -15 or -22 are swallowed only when logging is nonzero.
		if (e.code > -15 ||
			(state.logging != 0 && e.code != -20))
		{
			MuiSystem.theErrorLog.post(this, e);
			return;
		}
		throw e;
	}
}

protected void send1(OutputStream out, String cmd, int timeout) throws SerialControlException {
	// With a stream, the bytes are written without waiting for a reply and timeout is unused; with
	// null, the command goes through query, which waits for and checks the reply.
	if(out != null) {
		try { 
			byte[] xmtBytes = StringX.getLowBytes(cmd + '\r');
			out.write(xmtBytes);				
		}
		catch(IOException x) {
			throw new SerialControlException(-22,
				errorMessage(SerialControlException.mesgIO, x.getMessage()));
		}
	}
	else {
		query(cmd, timeout);
	}
	
}

/**
 * A reply that does not parse becomes -15 with the reply text; exceptions from query pass through
 * unchanged.
 */
protected double queryDbl(String cmd) throws SerialControlException {
	String resp = "";
	try {
		resp = query(cmd);
		return Double.parseDouble(resp);
	}
	catch (NumberFormatException x) {
		throw new SerialControlException(-15,
			errorMessage(SerialControlException.mesgBadResponse, cmd, resp));
	}
}
/**
 * Expects two integers split by a space, so "640 480" gives {640, 480}; no space after the first
 * character, or a parse failure, gives -15.
 */
protected int[] queryInt2(String cmd) throws SerialControlException {
	String resp = "";
	try {
		resp = query(cmd);
		if(resp.indexOf(' ') > 0) {
			int x = Integer.parseInt(resp.substring(0, resp.indexOf(' ')).trim());
			int y = Integer.parseInt(resp.substring(resp.indexOf(' ')).trim());
			return new int[] {x, y};
		}
	}
	catch (NumberFormatException x) {

   }
   throw new SerialControlException(-15,
			errorMessage(SerialControlException.mesgBadResponse, cmd, resp));
}
protected int queryInt(String cmd) throws SerialControlException {
	String resp = "";
	try {
		resp = query(cmd);
		return Integer.parseInt(resp.trim());
	}
	catch (NumberFormatException x) {
		throw new SerialControlException(-15,
			errorMessage(SerialControlException.mesgBadResponse, cmd, resp));
	}
}
protected String query(String cmd) throws SerialControlException {
	return query(cmd, state.timeout); 
}

protected String query(String cmd, int timeout) throws SerialControlException {
	// Polling and clearing the queue before sending keeps earlier bytes from being read as this
	// reply.
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	rs232.xmt(StringX.getLowBytes(cmd + '\r'));
	logXmt(cmd + '\r');
	long start = System.currentTimeMillis();
	// Polls until the prompt arrives or timeout ms pass, sleeping 10 ms during the first 100 ms
	// and 25 ms after that.
	for (  ; (start + timeout) > System.currentTimeMillis(); ) {
		rs232.rcvPollAndQueue();
		rs232.rcvMergeElements();
		if (rs232.rcvHasString("\r\n>")) {
			break;
		}
		long elapsed = System.currentTimeMillis() - start;
		rs232.sleep(elapsed < 100 ? 10 : 25);
		if (pan_status != null) pan_status.tickle();
	}
	rs232.rcvMergeElements();
	// An empty queue means no reply (-20); partial data without the prompt falls through to the
	// -15 check below.
	if (rs232.rcvQueueSize() == 0) {
		throw new SerialControlException(-20,
			errorMessage(SerialControlException.mesgNoResponse, cmd));
	}
	String respx = new String(rs232.rcvQueueElementAt(0));
	logRcv(respx);
	String resp = respx;
	
	if (resp.length() == 0) {
		throw new SerialControlException(-20,
			errorMessage(SerialControlException.mesgNoResponse, cmd));
	}
	if (!resp.trim().endsWith("\r\n>")) {
		throw new SerialControlException(-15,
			errorMessage(SerialControlException.mesgBadResponse, cmd, respx));
	}
	// With two or more newlines, the first line is dropped, so "gct\r\n35.5\r\n>" becomes
	// "35.5\r\n>" and, after the prompt is stripped below, "35.5".
	if (resp.indexOf('\n') >= 0) {
		if (resp.indexOf('\n') != resp.lastIndexOf('\n'))
			resp = resp.substring(resp.indexOf('\n')+1);
		}
	if (resp.trim().endsWith("\r\n>")) {
		resp = resp.trim(); resp = resp.substring(0, resp.length()-3);
	}
	// Replies starting with "error" in any case are matched in order, first hit wins: 0x0067 or
	// 0x80000486 gives -3, 0x0064 or 0x80000481 gives -5, 0x0066 or 0x80000484 gives -9, 0x0065 or
	// 0x80000482 gives -8, and anything else gives -6.
	if (resp.toLowerCase().startsWith("error")) {
		if (resp.indexOf("0x0067") >= 0) {
			throw new SerialControlException(-3,
				errorMessage(SerialControlException.mesgNackPerm, cmd, resp));
		}
		if (resp.indexOf("0x0064") >= 0) {
			throw new SerialControlException(-5,
				errorMessage(SerialControlException.mesgNackRange, cmd, resp));
		}
		if (resp.indexOf("0x0066") >= 0) {
			throw new SerialControlException(-9,
				errorMessage(SerialControlException.mesgNackBadCmnd, cmd, resp));
		}
		if (resp.indexOf("0x0065") >= 0) {
			throw new SerialControlException(-8,
				errorMessage(SerialControlException.mesgNackBadUse, cmd, resp));
		}
		if (resp.indexOf("0x80000486") >= 0) {
			throw new SerialControlException(-3,
				errorMessage(SerialControlException.mesgNackPerm, cmd, resp));
		}
		if (resp.indexOf("0x80000481") >= 0) {
			throw new SerialControlException(-5,
				errorMessage(SerialControlException.mesgNackRange, cmd, resp));
		}
		if (resp.indexOf("0x80000482") >= 0) {
			throw new SerialControlException(-8,
				errorMessage(SerialControlException.mesgNackBadUse, cmd, resp));
		}
		if (resp.indexOf("0x80000484") >= 0) {
			throw new SerialControlException(-9,
				errorMessage(SerialControlException.mesgNackBadCmnd, cmd, resp));
		}
		
		throw new SerialControlException(-6,
			errorMessage(SerialControlException.mesgNackError, cmd,  resp));

	}
	// A reply that is only the prompt leaves an empty body and is reported as -15.
	if (resp.length() > 0) {
		return resp;
	}
	throw new SerialControlException(-15,
			errorMessage(SerialControlException.mesgBadResponse, cmd, respx));
}

@Override
protected boolean camUploadDataStream(byte[] data)  throws SerialControlException {
	String cmds = new String(data);
	int loc;
	// Sends each carriage-return-terminated command through the query path, so "a\rb\rc" sends "a"
	// and "b" but not "c".
	while((loc = cmds.indexOf("\r")) > 0) {
		send(null, cmds.substring(0, loc));
		cmds = cmds.substring(loc + 1, cmds.length());
	}
	return true;
}

//
// MuiInputee implementation
//

@Override
public void muiAction(Object who, Object whyhow, Object indata) {
   // Card events only refresh widget enablement.
   if(who == (Object)card) {
		setMuiDisable(state);
   	return;
   }

	if(who instanceof MuiInput) getMuiInput(who);
	
	muiAction1(who, whyhow);
}
@Override
public void muiAction1(Object who, Object event) {
	super.muiAction1(who, event);
}


public void setState(VieworksClass0State newstate) {
	// setCameraState is always given the held state object, never newstate itself.
	if (state.equals(newstate)) return;
	newstate.copy(newstate, state);
	super.setCameraState(state);
};

public VieworksClass0State getState() {
  	// Returns a clone, so callers do not receive the held state object.
  	return (VieworksClass0State)state.clone();
}

}//end of class
