/*
 * Drives a camera over a serial line. It binds identification text fields and two
 * exposure-multiple toggles to a SiliconImagingClass1State, and it talks to the camera by sending
 * a command plus carriage return and reading replies that end in blank lines. send and query wrap
 * send1 and query1, retrying up to state.retries times and then either throwing the last failure
 * or posting it to the error log. camDownloadID queries "status", splits the reply with parseCRNL
 * and fills the state in parseS. Raw commands typed in the UI go through send, or through
 * loadfirmware when they start with "ln", after which the camera state is closed and reopened.
 */
import java.io.IOException;
import java.io.OutputStream;

class SiliconImagingClass1Control extends CameraControlRS232
{
	/**
	 * Read-only displays of identification strings; each is bound to its state field through a
	 * RefStringVar and refreshed in setMuiInput.
	 */
	MuiTextInput txt_sensortag;
	MuiTextInput txt_firmware;
	MuiTextInput txt_chipid;
	MuiTextInput txt_chipmode;
	MuiTextInput txt_configcode;
	MuiTextInput txt_cameraid;
	MuiTextInput txt_chipvers;
	/**
	 * Free-text command entry; its text is acted on in muiAction1 and is not tied to any state
	 * field.
	 */
	MuiTextInput txt_rawcommand;
	/**
	 * Two toggles that both write state.expMult, with on values 50 and 60.
	 */
	MuiOnInput on_expMult50;
	MuiOnInput on_expMult60;

public		SiliconImagingClass1Control(MuiInputee parent,
	SiliconImagingClass1State state,
	SerialControlParms parms,
	String command,
	String prefix,
	String version,
	SerialControl rs232,
	int flags) {
		super(parent, state, command, parms, 14527, "", rs232);
		// Fixed link settings overwrite whatever the caller put in parms before they are pushed to
		// the parameter panel below.
		parms.baud = 9600;
		parms.bits = 8;
		parms.parity = 'n';
		parms.stopbits = 10;
		parms.flow = 0;
		pck_rs232parm.setParms(parms);
		MoiFrases frases = new MoiFrases(getClass());
		String frCamId = "Identification, as reported by the camera."; 
		String frCamStatus = "Status, as reported by the camera."; 
		String frCamMoreInfo = "See the Silicon Imaging camera's manual for more "
			+"information."; 
		String frCamSetting = 
			"Adjustment of the camera's operating mode.";
		// Each RefIntVar receives a copy of the int expMult, so the two toggles hold separate
		// variables; getMuiInput and setMuiInput keep them in step.
		on_expMult50 = new MuiOnInput(this, 
			new RefIntVar(state.expMult), -1, 50, frases,
			"Exp. Mult. of 1/50", "Exp. Mult. of 1/50", true, true, 48);
		on_expMult60 = new MuiOnInput(this, 
			new RefIntVar(state.expMult), -1, 60, frases,
			"of 1/60", "Exp. Mult. of 1/60", true, true, 48);
		on_expMult50.setTip(frases,
			"Force the exposure to be a multiple of half of 1/50 seconds (i.e. "
			+"power line frequency in Europe and other locations) so as to avoid "
			+"imaging artifacts when using AC powered lighting.");
		on_expMult60.setTip(frases,
			"Force the exposure to be a multiple of half of 1/60 seconds (i.e. "
			+"power line frequency in the U.S. and other locations) so as to avoid "
			+"imaging artifacts when using AC powered lighting.");
		txt_firmware = new MuiTextInput(this, frases,
			"Firmware Rev.", new RefStringVar(state.firmware),
			MuiStyle.intWidth, false, 3);
		txt_sensortag = new MuiTextInput(this, frases,
			"Sensor Tag", new RefStringVar(state.sensortag),
			MuiStyle.intWidth, false, 3);
		txt_cameraid = new MuiTextInput(this, frases,
			"Camera ID", new RefStringVar(state.cameraid),
			MuiStyle.intWidth, false, 3);
		txt_chipid = new MuiTextInput(this, frases,
			"Chip ID", new RefStringVar(state.chipid),
			MuiStyle.intWidth, false, 3);
		txt_chipmode = new MuiTextInput(this, frases,
			"Chip Mode", new RefStringVar(state.chipmode),
			MuiStyle.intWidth, false, 3);
		txt_configcode = new MuiTextInput(this, frases,
			"Config Code", new RefStringVar(state.configcode),
			MuiStyle.intWidth, false, 3);
		txt_chipvers = new MuiTextInput(this, frases,
			"Chip Version", new RefStringVar(state.chipvers),
			MuiStyle.intWidth, false, 3);
		txt_firmware.setTip(frases, frCamId +"  "+frCamMoreInfo);
		txt_sensortag.setTip(frases, frCamId +"  "+frCamMoreInfo);
		txt_cameraid.setTip(frases, frCamId +"  "+frCamMoreInfo);
		txt_chipid.setTip(frases, frCamId +"  "+frCamMoreInfo);
		txt_chipmode.setTip(frases, frCamId + "  "+frCamMoreInfo);
		txt_configcode.setTip(frases, frCamId +"  "+frCamMoreInfo);
		txt_chipvers.setTip(frases, frCamId +"  "+frCamMoreInfo);
		// Built on a fresh RefStringVar rather than a state field, so the typed command lives only
		// in this widget.
		txt_rawcommand = new MuiTextInput(this, frases,
			"Update Microcode", null, new RefStringVar(""),
			MuiStyle.intWidth, true, 0);
		txt_rawcommand.setTip(frases, "For use only as advised by Silicon Imaging "
			+"Technical Support.");

		// With a null source neither toggle branch in getMuiInput runs, so this only hands the
		// initial state to the superclass.
		getMuiInput(state, null);
	}


	protected void setMuiDisable(CameraState state1) {
		SiliconImagingClass1State state = (SiliconImagingClass1State) state1;
		// Identification fields are non-editable in every case, and only their second setActive
		// argument depends on the channel being open or offline; the raw command and toggles are
		// enabled only in that case.
		boolean open = isChannelOpenOrOffline();
		isChannelOpen();

		txt_sensortag.setActive(false, open ? 3 : 0);
		txt_firmware.setActive(false, open ? 3 : 0);
		txt_cameraid.setActive(false, open ? 3 : 0);
		txt_chipid.setActive(false, open ? 3 : 0);
		txt_chipvers.setActive(false, open ? 3 : 0);
		txt_chipmode.setActive(false, open ? 3 : 0);
		txt_configcode.setActive(false, open ? 3 : 0);
		
		txt_rawcommand.setActive(open, 0);
		on_expMult50.setActive(open, 0);
		on_expMult60.setActive(open, 0);

		super.setMuiDisable(state);
	}


	protected void getMuiInput(CameraState state1, Object source) {
		SiliconImagingClass1State state = (SiliconImagingClass1State) state1;
		// Only the toggle that fired is read; both are then refreshed from the single stored
		// value, so they always show the same expMult.
		if (source == on_expMult50)
			state.expMult = on_expMult50.getTheVar().get();
		if (source == on_expMult60)
			state.expMult = on_expMult60.getTheVar().get();
		if (source == on_expMult50 || source == on_expMult60) {
			on_expMult50.updateVar(state.expMult);
			on_expMult60.updateVar(state.expMult);
		}
		super.getMuiInput(state, source);
	}


	protected void setMuiInput(CameraState state1) {
		SiliconImagingClass1State state = (SiliconImagingClass1State) state1;
		// Pushes every identification string and expMult into the widgets before the superclass
		// refreshes its own.
		txt_sensortag.updateVar(state.sensortag);
		txt_firmware.updateVar(state.firmware);
		txt_cameraid.updateVar(state.cameraid);
		txt_chipid.updateVar(state.chipid);
		txt_chipvers.updateVar(state.chipvers);
		txt_chipmode.updateVar(state.chipmode);
		txt_configcode.updateVar(state.configcode);
		on_expMult50.updateVar(state.expMult);
		on_expMult60.updateVar(state.expMult);
		super.setMuiInput(state);
	}




	/**
	 * Emits the low byte first, as two lowercase hex digits per byte: for i = 0x1234 and digits 4
	 * the loop yields "34" then "12", giving "3412". An odd digits count is rounded up, so 3 also
	 * yields four characters.
	 */
	protected String toLowerCaseHexLowByteFirst(int i, int digits) {
		String out = "";
		while (digits > 0) {
			out += IntX.toLowerCaseHex(i & 0xFF, 2);
			digits -= 2;
			i >>= 8;
		}
		return out;
	}


	/**
	 * Reverses the order of two-character pairs before parsing, so "3412" becomes "1234" and
	 * parses in radix 16 to 0x1234; the loop steps in pairs, so an even-length string is expected.
	 */
	protected int parseIntLowByteFirst(String str, int radix)
		throws NumberFormatException
	{
		char tmp[] = new char[str.length()];
		for (int i = 0; i+1 < str.length(); i += 2) {
			tmp[i+0] = str.charAt(str.length() - 1 - i - 1);
			tmp[i+1] = str.charAt(str.length() - 1 - i - 0);
		}
		return Integer.parseInt(new String(tmp), radix);
	}






	/** 
	 * Upload data to a camera.
	 * This class implements this function to strip the carriage returns. 
	**/

	protected boolean camUploadDataStream(byte e[]) throws SerialControlException {
		// Each carriage return ends one command, so "a\rb" sends "a" then "b", and send appends
		// its own carriage return. A trailing carriage return sends nothing more, consecutive ones
		// send empty commands, and empty input sends nothing but still returns true.
		int crIndex;
		String e_as_string = new String(e);
		while (e_as_string.length() > 0) {
			crIndex = e_as_string.indexOf('\r');
			if (crIndex < 0) {
				send(null, e_as_string);
				return true;
			}
			send(null, e_as_string.substring(0, crIndex));
			e_as_string = e_as_string.substring(crIndex+1, e_as_string.length());
		}
		return true;
	}

	protected void send(java.io.OutputStream output, String command)
		throws SerialControlException {
		send(output, command, 0);
	}

	protected void send(java.io.OutputStream output, String command, int additionaltimeout)
		throws SerialControlException {

		// Only transmissions on the serial line (output null) are retried, with up to
		// state.retries extra attempts. When no retry is left, no-response (-20) is always
		// rethrown and other codes of -15 or lower are rethrown if logging is off; everything
		// else, such as a NACK (-6), is posted to the error log and the call returns normally.
		int retry = state.retries;
		while (true)
			try {
				send1(output, command, additionaltimeout);
				return;
			}
			catch (SerialControlException e) {
				if (output != null || retry <= 0) {
					if (e.code <= -15
						&& (state.logging == 0
						|| e.code == - 20)) throw e;
					MuiSystem.theErrorLog.post(this, e);
					return;
				}
				retry--;
			}
	}





	protected void send1(java.io.OutputStream output, String command, int 
		additionaltimeout)
		throws SerialControlException {
		if (output == null) {
			// Anything already received is drained and discarded first, so an old reply cannot be
			// taken for the answer to this command.
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
			rs232.xmt(StringX.getLowBytes(command+"\r"));
			logXmt(command +"\r");
			String response = "";
			long now = System.currentTimeMillis();
			// Waits until CR LF CR LF has arrived or the longer of state.timeout and
			// additionaltimeout has passed. It polls every 10 ms for the first 100 ms and every 25
			// ms after, and tickles the status panel on each pass.
			while (now+ Math.max(state.timeout
				, additionaltimeout) > System.currentTimeMillis()) {
				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements();
				int i = rs232.rcvHasString("\r\n\r\n") ? 0 : -1;
				if (i >= 0)
					break;
				rs232.sleep(System.currentTimeMillis() - now < 100 ? 10 : 25);
				if (pan_status != null)
					pan_status.tickle();
			}
			stupidpause();
			rs232.rcvMergeElements();
			// A timeout with nothing received raises -20; otherwise only the first merged queue
			// element is judged and removed.
			if (rs232.rcvQueueSize() == 0) {
				throw new SerialControlException(-20
					, errorMessage(
					SerialControlException.mesgNoResponse
					, command
					));
			}
			else {
				Object o = rs232.rcvQueueElementAt(0);
				byte e[] = (byte[]) o;
				logRcv(e);
				rs232.rcvQueueRemoveElementAt(0);
				response = new String(e);
				// A reply starting with any of the listed three-digit codes and a colon counts as
				// success.
				if (response.startsWith("104:")) return;
				if (response.startsWith("114:")) return;
				if (response.startsWith("620:")) return;
				if (response.startsWith("621:")) return;
				if (response.startsWith("716:")) return;
				if (response.startsWith("718:")) return;
				if (response.startsWith("129:")) return;
				if (response.startsWith("139:")) return;
				if (response.startsWith("123:")) return;
				if (response.startsWith("715:")) return;
				if (response.startsWith("130:")) return;
				if (response.startsWith("703:")) return;
				if (response.startsWith("702:")) return;
				if (response.startsWith("721:")) return;
				if (response.startsWith("709:")) return;
				if (response.startsWith("711:")) return;
				if (response.startsWith("710:")) return;
				if (response.startsWith("144:")) return;
				if (response.startsWith("128:")) return;
				if (response.startsWith("704:")) return;
				if (response.startsWith("765:")) return;
				if (response.startsWith("705:")) return;
				if (response.startsWith("125:")) return;
				// Any other code beginning with 5 and followed by a colon at index 3 is reported
				// as a NACK (-6); all remaining replies are a bad response (-15).
				if (response.length() >= 4 && response.charAt(0) == '5'
					&& response.charAt(3) == ':') {
					throw new SerialControlException(-6, errorMessage(
						SerialControlException.mesgNackError
						, command, response ));
				}
				throw new SerialControlException(-15, errorMessage(
					SerialControlException.mesgBadResponse
					, command, response ));
			}
		}
		else {
			try {
				// Writing to a supplied stream skips the handshake, so no reply is read, and an
				// IOException becomes code -22.
				output.write(StringX.getLowBytes(command+"\r"));
				return;
			}
			catch (java.io.IOException e) {
				throw new SerialControlException(-22, errorMessage(
					SerialControlException.mesgIO, e.getMessage()
					));
			}
		}
	}

	protected void camDownloadID(CameraState state1) throws SerialControlException {
		SiliconImagingClass1State state = (SiliconImagingClass1State) state1;
		// Identification fields are cleared first, so a failed status query leaves them empty
		// rather than stale; parseS refills only the ones the reply reports.
		state.firmware = "";
		state.sensortag = "";
		state.chipid = "";
		state.cameraid = "";
		state.chipmode = "";
		state.configcode = "";
		try {
			parseS(parseCRNL(query("status")), state);
		}
		catch (SerialControlException e) { 
			// identification fields stay empty if the status query fails
		}
		super.camDownloadID(state);
	}


	protected int readByte(String ee[], int addr, int n)
		throws NumberFormatException
		, StringIndexOutOfBoundsException {
		// Picks the line whose leader is built from the high part of addr. It then reads n bytes,
		// two hex characters each, at column 4 plus (addr & 0x0F) * 2, and assembles them low byte
		// first: with n = 2 the byte at addr lands in bits 0-7 and the next in bits 8-15. If no
		// line matches, NumberFormatException is thrown.
		String leader = "0"+ IntX.toUpperCaseHex(addr>>4,1)+"0:";
		for (int ei = 0; ei < ee.length; ei++) {
			String e = ee[ei].toUpperCase();
			if (e.startsWith(leader)) {
				int i = 0;
				int k = 0;
				while (n-- > 0) {
					i |= Integer.parseInt(e.substring(4+(addr&0x0f)*2, 4+(addr&0x0F)*2+2), 16) << k;
					addr++;
					k += 8;
				}
				return i;
			}
		}
		throw new NumberFormatException();
	}



	protected int readReg(String ee[], int addr)
		throws NumberFormatException
		, StringIndexOutOfBoundsException {
		// Matches a line starting with addr as three uppercase hex digits and returns its last
		// three characters parsed as hex, so a line ending in "3FF" gives 1023.
		String leader = IntX.toUpperCaseHex(addr,3);
		for (int ei = 0; ei < ee.length; ei++) {
			String e = ee[ei].toUpperCase();
			if (e.startsWith(leader) && e.length() >= 3) 
				return Integer.parseInt(e.substring(e.length()-3), 16);
		}
		throw new NumberFormatException();
	}

	protected String stripFirstWord(String s) {
		s = s.trim();
		// Returns the text before the first space after trimming, so "ABC DEF" gives "ABC";
		// without a space the whole trimmed string is returned.
		if (s.indexOf(' ')>=0) return s.substring(0,s.indexOf(' ')); return s;
	}

	protected String stripLastWord(String s) {
		s = s.trim();
		// Returns the text after the last space, so "X Y Z" gives "Z"; without a space the whole
		// trimmed string is returned.
		if (s.lastIndexOf(' ')>=0) return s.substring(s.lastIndexOf(' ')).trim();
		return s;
	}

	protected void parseS(String ee[], SiliconImagingClass1State state)
		throws SerialControlException, NumberFormatException {
			for (int ei = 0; ei < ee.length; ei++) {
				// Lines are upper-cased first, so every stored value is upper case, and a later
				// line with the same code overwrites an earlier one.
				String e = ee[ei].toUpperCase();
				if (e.startsWith("108:")) 
					{ state.firmware = stripLastWord(e.substring(4)); 
						// Without the word FIRMWARE, the rest of the 108 line minus the firmware
						// word becomes the camera ID. For " CAM1 V2" the firmware is "V2", and
						// cutting two characters and trimming leaves camera ID "CAM1".
						if (e.indexOf("FIRMWARE") < 0) {
							state.cameraid = e.substring(4); 
							if (state.cameraid.length()>=state.firmware.length())
								state.cameraid = state.cameraid.substring(0,state.cameraid.length()-state.firmware.length()); 
							state.cameraid = state.cameraid.trim();
						} }
				if (e.startsWith("120:")) 
					{ state.sensortag = stripFirstWord(e.substring(4)); }
				if (e.startsWith("000:")) 
					{ state.chipid = stripFirstWord(e.substring(4)); }
				if (e.startsWith("190:")) 
					{ state.configcode = stripFirstWord(e.substring(4)); }
			}
	}


	protected String stripCRNL(String s) {
		int i;
		// Removes CR LF pairs only; a lone CR or LF stays.
		while ((i = s.indexOf("\r\n"))>=0) 
			s = s.substring(0, i)+s.substring(i+2);
		return s;
	}
	protected String[] parseCRNL(String s) {
		String ss[] = new String[0];
		// The do-while always yields at least one element, so "" gives [""]. A trailing CR LF adds
		// no element, but a trailing blank line does: "a\r\n\r\n" gives ["a", ""].
		do {
			int i = s.indexOf("\r\n");
			String s1;
			if (i < 0) { s1 = s; s = ""; } 
			else { s1 = s.substring(0, i); s = s.substring(i+2); }	
			String ss2[] = new String[ss.length+1];
			System.arraycopy(ss,0,ss2,0,ss.length);
			ss2[ss2.length-1] = s1;
			ss = ss2;
		} while( s.length() > 0);
		return ss;
	}

	/** number of newlines at end of response. **/
	protected String query(String command) throws SerialControlException
		{ return query(command, 2); }

	protected String query(String command, int lines)
		throws SerialControlException {
		// Unlike send, once retries run out this logs the error and returns "" when logging is on
		// and the code is not -20; otherwise it rethrows. An empty result parses to [""], which
		// matches nothing in parseS.
		int retry = state.retries;
		while (true)
			try {
				return query1(command, lines);
			}
			catch (SerialControlException e) {
				if (retry <= 0) {
					if (state.logging!=0
						&& e.code != - 20) {
						MuiSystem.theErrorLog.post(this, e);
						return "";
					}
					throw e;
				}
				retry--;
			}
	}


	protected String query1(String command, int lines)
		throws SerialControlException {
		String statusterminus = "";
		// The terminator is lines copies of CR LF; with two lines the reply must end in a blank
		// line.
		while (lines-- > 0)
			statusterminus += "\r\n";
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(StringX.getLowBytes(command+"\r"));
		logXmt(command +"\r");
		long now = System.currentTimeMillis();

		while (now + state.timeout
			> System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			int i = rs232.rcvHasString(statusterminus) ? 0 : -1;
			if (i >= 0)
				break;
			rs232.sleep(System.currentTimeMillis() - now < 100 ? 10 : 25);
			if (pan_status != null)
				pan_status.tickle();
		}
		stupidpause();
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException(-20
				, errorMessage(
				SerialControlException.mesgNoResponse
				, command
				));
		}
		else {
			Object o = rs232.rcvQueueElementAt(0);
			rs232.rcvQueueRemoveElementAt(0);
			byte e[] = (byte[]) o;
			logRcv(e);
			String responseX = new String(e);
			// The whole first queued element is returned, terminator included; anything not ending
			// in the terminator is a bad response (-15).
			if (!responseX.endsWith(statusterminus)) {
				throw new SerialControlException(-15
					, errorMessage(SerialControlException.mesgBadResponse, command
					, responseX));
			}
			return responseX;
		}
	}


	protected void loadfirmware(String command, int lines, long timeout)
		throws SerialControlException {
		String statusterminus = "";
		while (lines-- > 0) statusterminus += "\r\n";
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(StringX.getLowBytes(command+"\r"));
		logXmt(command +"\r");
		String response = "";
		long now = System.currentTimeMillis();

		// Gathers at most one queued element per pass and sleeps before each poll. It succeeds
		// once "\r\n100:" appears after the start of the text and the terminator occurs after it.
		while (now + timeout > System.currentTimeMillis()) {
			rs232.sleep(System.currentTimeMillis() - now < 100 ? 10 : 25);
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();

			if (rs232.rcvQueueSize() > 0) {
				String t = new String(rs232.rcvQueueElementAt(0));
				rs232.rcvQueueRemoveElementAt(0);
				logRcv(t);
				response += t;
			}

			int i = response.indexOf("\r\n100:");
			int j = response.lastIndexOf(statusterminus); 
			if (i > 0 && j > i) return;
		}
		stupidpause();
		rs232.rcvMergeElements();
		// After the timeout, an empty accumulated reply is a no-response error (-20) and any other
		// reply a bad response (-15).
		if (response.length() == 0)
			throw new SerialControlException(-20, errorMessage(
				SerialControlException.mesgNoResponse, command ));
		else
			throw new SerialControlException(-15, errorMessage(
				SerialControlException.mesgBadResponse, command, response ));
	}


	public void muiAction(Object source, Object data, Object extra) {
		// MuiInput sources go through getMuiInput before the action itself is handled.
		if (source instanceof MuiInput)
			getMuiInput(source);
		muiAction1(source, data);
	}

	public void muiAction1(Object source, Object data) {
		// An empty command is ignored.
		if (source == txt_rawcommand) {
			String command = ((RefString) txt_rawcommand.getTheVar()).get();
			if (command.length() != 0) {
				// Status panel state WAITING is shown for the load and CONNECTED afterwards. The timeout is at
				// least 20000 ms.
				if (command.startsWith("ln")) {
					try {
						if (pan_status != null)
							pan_status.setState(pan_status.WAITING);
						loadfirmware(command, 2, Math.max(state.timeout, 20000));
					}
					catch (SerialControlException e) {
						MuiSystem.theErrorLog.post(this, e);
					}
					finally {
						if (pan_status != null)
							pan_status.setState(pan_status.CONNECTED);
					}
					// The camera state is closed and reopened after every "ln" load, whether the
					// load succeeded or was logged as failed.
					closeCameraState(true);
					openCameraState(true);
				}
				else {
					try {
						send(null, command);
					}
					catch (SerialControlException e) {
						MuiSystem.theErrorLog.post(this, e);
					}
				}
			}
    }
    else
    	super.muiAction1(source, data);
  }

	public void setState(SiliconImagingClass1State aState) {
		// Does nothing when the states are equal; otherwise copies the given state's fields into
		// the held state before passing it to setCameraState.
		if (state.equals(aState)) return;
		aState.copy(aState, state);
		super.setCameraState(state);
	}

	public SiliconImagingClass1State getState() {
		// Returns a clone, so callers do not hold the live state object.
		return (SiliconImagingClass1State) state.clone();
	}

	/** ICS307 clock synthesizer output divider settings, as pairs of
	    (code, divisor).
	 **/
	byte ICS307Divisors[] =  { 0,10,  1,2,  2,8,  3,4,  4,5,  5,7,  6,3,  7,6 };

	/**
	 * Tries every divisor pair and every reference value from 1 to 127, rounding the multiplier to
	 * the nearest integer clamped to 4..511. It skips candidates where target/(reference+2) is at
	 * most 0.2, or where 2·target·(multiplier+8)/(reference+2) is not strictly between 55 and 400.
	 * The candidate whose implied input frequency is closest to inputFreq wins, the earliest on
	 * ties; if none qualifies the result is 0.
	 */
	protected int ICS307(double inputFreq, double targetFreq) {
		int multiplier = 0;
		int reference = 0;
		double absdeviation0 = 1E09; 
		int divisorindex = 0;
		double k2s = 2;
		for (int vi = 0; vi < ICS307Divisors.length; vi += 2) {
			byte v = ICS307Divisors[vi+1];
			for(int i = 1; i <= 127; i++) {
				int multiplierB = Math.max(4, Math.min(511, (int)(inputFreq*(i+2.0)*v/(targetFreq*k2s) - 8.0 + 0.5)));
				if ((targetFreq / (i+2)) <= 0.2
					|| (k2s * targetFreq * (multiplierB+8) / (i+2.0)) <= 55
					|| (k2s * targetFreq * (multiplierB+8) / (i+2.0)) >= 400
					) {
					} else {
						double deviation = Math.abs( 
							inputFreq - ((multiplierB+8.0) * k2s * targetFreq / ((i+2.0) * v)));
						if (deviation < absdeviation0) {
							absdeviation0 = deviation; 
							reference = i;
							multiplier = multiplierB;
							divisorindex = vi;
						}
					}
			}
		}
		// Packs the reference into bits 0-6, the multiplier into bits 7-15 and the divisor code
		// into bits 16 and up.
		return(reference | multiplier << 7 | ICS307Divisors[divisorindex+0] << 16);
	}

	protected double ICS307i(int param, double inpfreq) {
		// Reverses the packing: reference 10, multiplier 40 and code 1 (divisor 2) with input 10
		// give (40+8)·2·10 / ((10+2)·2) = 40. A code not in the table gives NaN.
		int reference = param & 0x7F;
		int multiplier = (param & 0xFF80) >> 7;
		for (int vi = 0; vi < ICS307Divisors.length; vi += 2) {
			if (ICS307Divisors[vi+0]
				== ((param & 0xF0000) >> 16))
				return(
				((multiplier + 8.0) * 2 * inpfreq) / ((reference + 2) * ICS307Divisors[vi+1]));
		}
		return Double.NaN;
	}


}
