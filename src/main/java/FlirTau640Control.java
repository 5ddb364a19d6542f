/*
 * Drives a serial-controlled camera through a Swing panel built from Mui widgets, and keeps a
 * FlirTau640State in step with both the widgets and the device. The constructor fixes the port
 * settings, builds three tabs (port, miscellaneous, info) and binds them to the state. getMuiInput
 * and setMuiInput move values between the widgets and the state, while setMuiDisable enables the
 * mode lists only when the channel is open or offline. camUploadState, camDownloadState and
 * camDownloadID turn state fields into framed commands through send, send1 and query. These share
 * one frame layout that starts with 0x6E and carries CRC-16 CCITT fields, and they also share the
 * inherited state's timeout and retries and the inherited rs232 receive queue.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;

class FlirTau640Control extends CameraControlRS232 {


	/**
	 * Tab container for the port, miscellaneous and info panels; harvestCameraSettings walks its
	 * tabs by index, and muiAction answers events from it only by refreshing enabled states.
	 */
	MuiCard card;
	/**
	 * Display fields filled from state.serial and state.revision by setMuiInput; setMuiDisable
	 * never makes them editable, and getMuiInput never reads them back.
	 */
	MuiTextInput txt_serial;
	MuiTextInput txt_revision;

	/**
	 * The item values given below travel unchanged into state, and from there become the two-byte
	 * payload that camUploadState sends and camDownloadState reads back.
	 */
	MuiListInput lst_gainmode;
	MuiListInput lst_ffcmode;

	String cameraModel;

	// =================================================================================
	// Constructor

	public FlirTau640Control(
		MuiInputee owner,
		FlirTau640State state,
		SerialControlParms parms,
		String rs232chan,
		String cameraModel,
		SerialControl auxSerial,
		String caption,
		int style) {

		super(owner, state, rs232chan, parms, 0x38bd, "", auxSerial);

		this.cameraModel = cameraModel;

		// The port settings are forced here, overwriting whatever the caller put in parms, since
		// that same object is changed in place; the next step pushes them into the port panel so
		// it shows them.
		parms.baud = 57600;
		parms.bits = 8; parms.parity = 110;
		parms.stopbits = 10;
		parms.flow = 0;

		pck_rs232parm.setParms(parms);

		MoiFrases L = new MoiFrases(getClass());
		String tipID = "Identification, as reported by the camera.";
		String tipstatus = "Status, as reported by the camera.";
		String tipsee = "See the FLIR camera's manual for more information.";
		String tipmode = "Adjustment of the camera's operating mode.";

		txt_serial = new MuiTextInput(this, L, "Camera/Sensor Serial Number", null,
			new RefStringVar(state.serial), new MoiStrTextHex(1,97), MuiStyle.intWidth, false, 3);

		txt_revision = new MuiTextInput(this, L, "Soft/FirmWare Revision", null,
			new RefStringVar(state.revision), new MoiStrTextHex(1,97), MuiStyle.intWidth, false, 3);

		txt_serial.setTip(L, tipID + tipsee);
		txt_revision.setTip(L, tipID + tipsee);

		// Operation Mode
		lst_gainmode = new MuiListInput(this, new RefIntVar(state.gainmode), L, "Gain Mode", MuiStyle.intWidth, true, 0);
		lst_gainmode.addItem(L, "Automatic", 0);
		lst_gainmode.addItem(L, "Low Gain", 1);
		lst_gainmode.addItem(L, "High Gain", 2);
		lst_gainmode.addItem(L, "Manual", 3);
		lst_gainmode.fixVar();
		lst_gainmode.setTip(L, tipmode + "  " + tipsee);


		lst_ffcmode = new MuiListInput(this, new RefIntVar(state.ffcmode), L, "FFC Mode", MuiStyle.intWidth, true, 0);
		lst_ffcmode.addItem(L, "Manual", 0);
		lst_ffcmode.addItem(L, "Automatic", 1);
		lst_ffcmode.addItem(L, "External", 2);
		lst_ffcmode.fixVar();
		lst_ffcmode.setTip(L, tipmode + "  " + tipsee);


		// Preset Button
		btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0, this, L, "Load Power-on Defaults", MuiStyle.intWidth,
			32832);

		btn_camPresets[0].setTip(L, tipmode + "  " + tipsee);

		// Reset Button
		btn_reset = new MuiButton(this, L, "Reset Camera", MuiStyle.intWidth, 32832);
		btn_reset.setTip(L, tipmode + "  " + tipsee);

		// Cross reference State and MUI components
		getMuiInput(state, null);
		// These constraint passes run after the list selections have been read into state by the
		// call above, so they act on the widgets' initial values.
		setStateConstraints(null, state);
		setMuiConstraints(null, state);


		MuiPanel tab_comport = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(tab_comport, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(tab_comport, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(tab_comport, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(tab_comport, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

		MuiPanel tab_camera = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(tab_camera, 0, -1, 2, 1, GridBagConstraints.EAST, lst_gainmode);
		AwtX.gridBagAdd(tab_camera, 0, -1, 2, 1, GridBagConstraints.EAST, lst_ffcmode);

		AwtX.gridBagAdd(tab_camera, 0, -1, 2, 1, GridBagConstraints.EAST, btn_camPresets[0]);
		AwtX.gridBagAdd(tab_camera, 0, -1, 2, 1, GridBagConstraints.EAST, btn_reset);

		if(btn_save!=null) AwtX.gridBagAdd(tab_camera, 0, -1, 4, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
		if(btn_load!=null) AwtX.gridBagAdd(tab_camera, 0, -1, 4, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);



		MuiPanel tab_info = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(tab_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);
		AwtX.gridBagAdd(tab_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_revision);


		card = new MuiCard(this, 589824);

		// Port is added first; harvestCameraSettings begins at index 1, past that first tab.
		card.addCard(L, "Port", "CamPort", tab_comport, "Communication");
		card.addCard(L, "Misc", "CamMisc", tab_camera, "Miscellaneous");
		card.addCard(L, "Info", "CamInfo", tab_info, "Information");


		// GUI
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));


		// If the caller sets the NOSHOWANDTELL bit in style, nothing is opened until showAndTell
		// is called.
		if((style & NOSHOWANDTELL)==0) this.showAndTell();
		}

	public void showAndTell() {
		// Constraints and enabled states are applied before the port is opened, so setMuiDisable
		// sees the channel state from before rs232open runs.
		setStateConstraints(null, state);
		setMuiDisable(state);
		rs232open(true);
		}


	// During init and reset, we want to pull any non-MUI paramaters
	// Skip past the CamControl
	protected void harvestCameraSettings(RefString rs, Object[] params) {
		try {
			// The loop has no bound: it calls snapSettings on tabs 1, 2, 3 and so on, and ends
			// only when an IllegalArgumentException escapes, which the empty catch absorbs; any
			// other exception propagates.
			for(int i=1; ;i++) {
				snapSettings(rs, params, card.getCardComponent(i));
				}
			}

		catch(IllegalArgumentException eya) {
			}
		}

	// =================================================================================
	// MUI Control

	protected void setStateConstraints(Object source, CameraState statex) {
		// The cast throws ClassCastException for any other CameraState; no camera-specific
		// constraint is added before delegating.
		FlirTau640State state = (FlirTau640State) statex;
		super.setStateConstraints(source, state);
		}

	protected void setMuiConstraints(Object source, CameraState statex) {
		FlirTau640State state = (FlirTau640State) statex;
		super.setMuiConstraints(source, state);
		}


	protected void setMuiDisable(CameraState statex) {
		FlirTau640State state = (FlirTau640State) statex;

		// Open-or-offline counts as usable, so the mode lists can be edited with no live camera.
		boolean open = isChannelOpenOrOffline();
		isChannelOpen();

		// Serial and revision stay inactive in every case; only the second argument changes, 3
		// when usable and 0 otherwise.
		txt_serial.setActive(false, open ? 3 : 0);
		txt_revision.setActive(false, open ? 3 : 0);

		lst_gainmode.setActive(open, 0);
		lst_ffcmode.setActive(open, 0);

		super.setMuiDisable(state);
		}

	protected void getMuiInput(CameraState statex, Object source) {
		FlirTau640State state = (FlirTau640State) statex;

		// Only the two mode lists are read back; serial and revision come from the camera, never
		// from the widgets.
		state.gainmode = lst_gainmode.getTheVar().get();
		state.ffcmode = lst_ffcmode.getTheVar().get();

		super.getMuiInput(state, source);
		}

	protected void setMuiInput(CameraState statex) {
		FlirTau640State state = (FlirTau640State) statex;

		// All four fields are pushed, including the camera-reported ID strings, before the base
		// class updates its own widgets.
		txt_serial.updateVar(state.serial);
		txt_revision.updateVar(state.revision);

		lst_gainmode.updateVar(state.gainmode);
		lst_ffcmode.updateVar(state.ffcmode);

		super.setMuiInput(state);
		}

	protected void camPreset(OutputStream wire, CameraState statex, int presetIndex) throws SerialControlException {}

	// =================================================================================
	// Camera Control

	private static final int NACK = 0x6E;

	// Download serial number and software revision
	protected void camDownloadID(CameraState statex) throws SerialControlException {
		FlirTau640State state = (FlirTau640State) statex;

		// Get serial number
		int SERIAL_NUM = 0x0B;
		// Cleared first, so that if any query below throws, the ID fields are left empty instead
		// of holding earlier values.
		state.serial = "";
		state.revision = "";
		// The reply to 0x0B is discarded; only an exception from it matters, and that stops the
		// reads that follow.
		query16(SERIAL_NUM, 1);

		short [] resp = query16(0x04, 4);
		// Each word is masked to 0..65535 so it prints unsigned: words 1, 2, 3, 4 give "1.2 3.4",
		// and a word of 0xFFFF prints as 65535 rather than -1.
		state.serial = Integer.toString(resp[0] & 0xffff) + "." + Integer.toString(resp[1] & 0xffff)
			+ " " + Integer.toString(resp[2] & 0xffff) + "." + Integer.toString(resp[3] & 0xffff);


		// Get software version
		int VERSION_ID = 0x05;
		resp = query16(VERSION_ID, 4);
		state.revision = Integer.toString(resp[0] & 0xffff) + "." + Integer.toString(resp[1] & 0xffff)
			+ " " + Integer.toString(resp[2] & 0xffff) + "." + Integer.toString(resp[3] & 0xffff);

		super.camDownloadID(state);
		}


	protected int camUploadState(OutputStream wire, CameraState statex, CameraState prev) throws SerialControlException {
		FlirTau640State state = (FlirTau640State) statex;
		FlirTau640State _state = (FlirTau640State) prev;

		// These command codes are the same ones camDownloadState reads; each mode goes out as a
		// two-byte big-endian payload.
		int gainmode = 0x0A;
		int ffcmode = 0x0B;

		// With prev null, both modes are sent; otherwise only those that differ are sent. For
		// example, changing only ffcmode from 0 to 1 sends one frame with command 0x0B and payload
		// 00 01.
		if(_state == null || state.gainmode != _state.gainmode) send(wire, gainmode, state.gainmode, 2);
		if(_state == null || state.ffcmode != _state.ffcmode) send(wire, ffcmode, state.ffcmode, 2);

		return super.camUploadState(wire, state, _state);
		}

	protected void camDownloadState(CameraState statex) throws SerialControlException {
		FlirTau640State state = (FlirTau640State) statex;

		final int GAINMODE = 0x0A;
		final int FFCMODE = 0x0B;

		// queryInt joins the two payload bytes unsigned and big-endian, so 00 03 becomes 3, which
		// matches the list item values.
		state.gainmode = queryInt(GAINMODE, 2);
		state.ffcmode = queryInt(FFCMODE, 2);

		super.camDownloadState(state);
		}


	// =================================================================================
	// Serial Communication

	// Sends a command; on the live port it is retried, and minor errors are logged instead of thrown.

	private void send(OutputStream wire, int cmd, int data, int nbytes) throws SerialControlException {
		// retries counts extra attempts, so a live-port command (wire null) is tried up to
		// state.retries + 1 times, while a stream write is tried once.
		int retries = state.retries;
		for(;;) {
			try{
				send1(wire, cmd, data, nbytes);
				break;
				}

			catch(SerialControlException eya) {
				// Once retries are used up, codes of -15 and lower (bad response -15, no response
				// -20, I/O -22) are thrown. Milder codes, such as the NACK error -6, are logged
				// and the method returns normally.
				if(wire==null && retries>0) retries--;
				else {
					if(eya.code <= -15) throw eya;
					MuiSystem.theErrorLog.post(this, eya);
					break;
					}
				}
			}
		}

	protected void send1(OutputStream wire, int cmd, int data, int nbytes) throws SerialControlException {

		// The frame is 10 + nbytes bytes: 0x6E, two zero bytes, the command, the payload length
		// big-endian, a CRC over bytes 0-5, the payload big-endian, and then a CRC over everything
		// before it. For cmd 0x0A, data 2 and nbytes 2, that is 12 bytes with payload 00 02.
		byte [] xmt = new byte[8 + nbytes+2];

		// The same start byte is expected at byte 0 of every reply; some short or mismatched
		// replies that still begin with it are reported as NACK errors, code -6.
		xmt[0] = NACK;
		xmt[1] = 0;
		xmt[2] = 0;
		xmt[3] = (byte)cmd;
		xmt[4] = (byte) (nbytes >> 8);
		xmt[5] = (byte) (nbytes >> 0);
		int crc1 = MuiPeer.crc16CCITT(xmt, 6);
		xmt[6] = (byte) ((crc1 >> 8) & 0xff);
		xmt[7] = (byte) ((crc1 >> 0) & 0xff);
		for(int i=0; i<nbytes; i++) {
			// Takes the low nbytes bytes of data, most significant first: i = 0 shifts by
			// 8*(nbytes-1), so data 0x0102 with nbytes 2 yields 01 02.
			xmt[8 + i] = (byte) (data >> (8*(nbytes-1-i)));
			}

		int crc2 = MuiPeer.crc16CCITT(xmt, 8 + nbytes);
		xmt[8 + nbytes+0] = (byte) ((crc2 >> 8) & 0xff);
		xmt[8  +nbytes+1] = (byte) ((crc2 >> 0) & 0xff);


		// With a stream, the frame is only written; no reply is awaited or checked, and a write
		// failure becomes code -22.
		if(wire!=null) {
			try {
				wire.write(xmt);
				}
			catch(IOException eya) { throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, eya.getMessage())); }
			}
		else {
			// Pending bytes are polled and dropped before transmitting, so the reply read below
			// cannot include leftovers from an earlier exchange.
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
			rs232.xmt(xmt);
			logXmt(xmt);

			// Polls until at least 10 + nbytes bytes have arrived or state.timeout ms have passed;
			// a timeout just ends the loop, and the checks below decide the outcome.
			long t1 = System.currentTimeMillis();

			// Wait for resp
			while(t1 + state.timeout > System.currentTimeMillis()) {
				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements();
				if(rs232.rcvHasData()>= 8 + nbytes+2) break;

				// Poll quickly at first, then back off
				long ms = System.currentTimeMillis() - t1;
				int sleepMs = (ms < 100) ? 10 : 25;
				rs232.sleep(sleepMs);
				if(pan_status!=null)pan_status.tickle();
				}

			rs232.rcvMergeElements();
			// An empty queue after the wait means nothing came back at all (code -20); a partial
			// reply falls through to the length check.
			if(rs232.rcvQueueSize()==0) throw new SerialControlException(-20,
				errorMessage(SerialControlException.mesgNoResponse, xmt));

			// Because we test for equality (8 + nbytes+2), we catch nacks, when a timeout wouldn't have been forced by the wrong length.

			byte [] rcv = rs232.rcvQueueElementAt(0);
			// A good reply has 0x6E at byte 0, zero at byte 1 and exactly 10 + nbytes bytes. A
			// 10-byte reply starting with 0x6E carries no payload and is reported as -6; any other
			// mismatch is -15.
			if((rcv[0] != NACK) ||
				(rcv[1]!=0) ||
				rcv.length != 8 + nbytes+2) {

				// Special case for NACK rcv response
				if((rcv[0] == NACK) && (rcv.length == 8 + 2)) {
					throw new SerialControlException(-6,
						errorMessage(SerialControlException.mesgNackError, xmt, rcv));
					}
				throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, xmt, rcv));
					}
			}
		}

	// Returning a data value on a response (like a query)
	protected int queryInt(int cmd, int nbytes) throws SerialControlException {
		// Builds an unsigned big-endian value from the payload: for nbytes 2 and bytes 01 02 the
		// result is 0x0102 = 258. With nbytes 4 and the top bit set, the int comes out negative.
		byte [] rcv = query(cmd, nbytes);

		int result = 0;
		for(int i=0; i<nbytes; i++) {
			result |= ((rcv[i] & 0xff) << (8*(nbytes-1-i)));
			}
		return result;
		}

	// Reads a number of big-endian 16-bit words
	protected short [] query16(int cmd, int words) throws SerialControlException {
		byte [] rcv = query(cmd, words * 2);
		// query returns exactly words*2 bytes, so there is one entry per word. The high byte is
		// sign-extended, but the cast to short drops the extra bits, so bytes FF FE give -2
		// (0xFFFE).
		short [] result = new short[rcv.length / 2];
		for(int i=0; i<result.length; i++) {
			result[i] = (short) ((rcv[(i * 2)+0] << 8) + (rcv[(i * 2)+1] & 0xff));
			}
		return result;
		}

	protected byte [] query(int cmd, int nbytes) throws SerialControlException {
		// A query is a frame whose length field is zero, so no payload follows the header; bytes 8
		// and 9 stay zero.
		byte [] xmt = {(byte)NACK, (byte)0, (byte)0, (byte)cmd, (byte)0, (byte)0, (byte)0, (byte)0, 0, 0};

		// Byte 6 & 7 are the CRC
		int crc = MuiPeer.crc16CCITT(xmt, 6);
		xmt[6] = (byte) ((crc >> 8) & 0xff);
		xmt[7] = (byte) ((crc >> 0) & 0xff);

		// As in send1, the receive queue is emptied before transmitting, and there is no retry
		// here; any failure propagates to the caller.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(xmt);
		logXmt(xmt);
		long starttime = System.currentTimeMillis();

		// Wait for resp
		while(starttime + state.timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if(rs232.rcvHasData()>= 8 + nbytes+2) break;

			// Poll quickly at first, then back off
			long ms = System.currentTimeMillis() - starttime;
			int sleepMs = (ms < 100) ? 10 : 25;
			rs232.sleep(sleepMs);
			if(pan_status!=null)pan_status.tickle();
			}

		rs232.rcvMergeElements();
		if(rs232.rcvQueueSize()==0) throw new SerialControlException(-20,
			errorMessage(SerialControlException.mesgNoResponse, xmt));


		// Check the header, including the byte count, before taking the data
		byte [] rcv = rs232.rcvQueueElementAt(0);



		// A mismatched header on a reply of at least 10 bytes that starts with 0x6E is reported as
		// a NACK, -6; anything else, including a reply not starting with 0x6E, is -15.
		if((rcv[0] != NACK) ||
		(rcv[1]!=0) ||
		(rcv[4] != ((nbytes >> 8) & 0xff)) ||
		(rcv[5] != ((nbytes >> 0) & 0xff)) ) {

			if((rcv[0] == NACK) && (rcv.length >= 8 + 2)) {
				throw new SerialControlException(-6,
					errorMessage(SerialControlException.mesgNackError, xmt, rcv));
				}

			throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse, xmt, rcv));
			}

		// The header can be right while the data was cut short by the timeout; a reply shorter
		// than 8 + nbytes is rejected, but the two trailing bytes are not required.
		if(rcv.length < 8 + nbytes) throw new SerialControlException(-15,
			errorMessage(SerialControlException.mesgBadResponse, xmt, rcv));

		byte [] result = new byte[nbytes];
		// The payload starts after the 8-byte header; the trailing two bytes are not copied.
		System.arraycopy(rcv, 8, result, 0, nbytes);
		return result;
		}


	public void muiAction(Object source, Object os, Object value) {

		// Events from the tab container only refresh enabled states; widget events first load
		// their values into state and then go to the shared handler.
		if(source == card) {
			setMuiDisable(state);
			}

		else {
			if(source instanceof MuiInput) getMuiInput(source);
			muiAction1(source, os);
			}
		}


	public void muiAction1(Object source, Object value) {
		super.muiAction1(source, value);
		}

	// ================================================================
	// Interchangable Camera Unit

	public void setState(FlirTau640State state) {
		// An equal state skips setCameraState. Otherwise the argument's fields are copied into the
		// held state object, which stays the same instance, before the base class is given it.
		if(this.state.equals(state)) return;
		state.copy(state, this.state);
		super.setCameraState(this.state);
		}

	public FlirTau640State getState() {
		// Hands out a clone rather than the held object.
		return (FlirTau640State) state.clone();
		}



	}
