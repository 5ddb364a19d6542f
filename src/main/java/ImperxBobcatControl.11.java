import java.io.IOException;
import java.io.OutputStream;

class ImperxBobcatControl extends CameraControlRS232 {
	MuiCard card;

	protected void camDownloadStateTiger(CameraState state) throws SerialControlException {
		ImperxBobcatState ls = (ImperxBobcatState)state;

		//  Camera Link mode
		switch (query(0x010C)) {
		case 0:
			ls.clMode = 'b';
			break;
		case 1:
			ls.clMode = 'm';
			break;
		case 2:
			ls.clMode = 'f';
			break;
		case 3:
			ls.clMode = 'd';
			break;
		// Unknown values leave the previous mode in place.
		default:
			break;
		}

		ls.tapBalance = query(0x0110);

		ls.digitalGain = query(0x0180) / 1000.0;
		// A register value of 511 gives offset 0.
		ls.digitalOffset = query(0x0184) - 511;

		ls.enableFFC = query(0x0128);
		ls.enableVSC = query(0x0190);
		ls.hpcThreshold = query(0x0198);

		// 0 = LUT off, otherwise the selected LUT number plus one
		final int sel = query(0x011C);
		if (sel == 0) {
			ls.enableLUT = 0;
		} else {
			ls.enableLUT = 1;
			ls.lutN = sel-1;
		}

		// horizontal binning in the high byte, vertical in the low byte
		ls.binning =  (query(0x0204)+1) << 8 |
					     (query(0x0500)+1);

		int ss = 1;
		ls.aoiLeft =  query(0x0248) * ss;
		ls.aoiWidth =  query(0x0228) * ss;
		ls.aoiTop =  query(0x0288) * ss;
		ls.aoiHeight =  query(0x0268) * ss;

		//  AGC
		ls.agcMaxGain = query(0x0160) * 0.0351;
		ls.agcMinGain = query(0x018C) * 0.0351;
		ls.aecMaxExp = query(0x05B0) / 1000.0;
		ls.aecMinExp = query(0x05C8) / 1000.0;

		//  Trigger
		if (query(0x05BC)==0) {
			// With the trigger disabled the source register is not read; unknown source values
			// leave trigInput unchanged.
			ls.trigInput = IntX.CC('f', 'f');
		} else {
			switch (query(0x0508)) {
			case 1:
				ls.trigInput = IntX.CC('x', 'x');
				break;
			case 2:
				ls.trigInput = IntX.CC('p', 'x');
				break;
			case 3:
				ls.trigInput = IntX.CC('c', 'x');
				break;
			default:
				break;
			}
		}
		ls.trigEdge = query(0x050C) == 0 ? '+' : '-' ;

		ls.trigBounceD = query(0x0510) / 1000.0;
		switch(query(0x0518) ) {
		case(0):
			ls.trigMode = 's';
			break;
		case(1):
			ls.trigMode = 'f';
			break;
		case(2):
			ls.trigMode = 'd';
			break;
		default:
			break;
		}

		ls.trigStrobeEnable = query(0x0524);
		ls.trigFrames = query(0x051C);
		ls.trigExpDelay = query(0x0528) / 1000.0;
		ls.trigStrobeDelay = query(0x052C) / 1000.0;
		ls.trigGlitch = query(0x05CC) / 1000.0;
		ls.trigOverlap = query(0x0514);

		//  Exposure, read from the long or the short exposure register
		ls.expLong = query(0x0550);
		// Any nonzero value selects the long exposure register.
		if (ls.expLong != 0) {
			ls.exposure = query(0x0558) / 1000.0;
		} else {
			ls.exposure = query(0x0548) / 1000.0;
		}
	}

	// Writes a register and returns the value now in effect: on a range or feature NACK
	// the register is read back in the controlling modes 'f' and 'u'.
	private int sendAndQuery(OutputStream stream, int address, int value, String what) throws SerialControlException {
		int retries = this.state.retries;
		while (true) {
			try {
				send1(stream, address, value, what);
				return value;
			} catch (SerialControlException e) {
				// A range NACK is never retried, since resending the same value would be refused
				// again.
				if (e.code == -5) {
					MuiSystem.theErrorLog.post(this, e);
					// Only a live serial write (null stream) can be read back; with a stream the
					// value is returned as written.
					if (stream == null && (this.state.ctrlmode == 102 || this.state.ctrlmode == 117)) {
						return query(address);
					}
					return value;
				}
				// Retries apply only to the serial port; a failed stream write has no reply to
				// retry on.
				if (stream == null && retries > 0) {
					retries--;
					continue;
				}
				// A feature NACK is retried like other errors and is tolerated only after the
				// retries run out.
				if (e.code == -4) {
					MuiSystem.theErrorLog.post(this, e);
					if (stream == null && (this.state.ctrlmode == 102 || this.state.ctrlmode == 117)) {
						return query(address);
					}
					return value;
				}
				throw e;
			}
		}
	}

	private void send(OutputStream stream, int address, int value, String what) throws SerialControlException {
		int retries = state.retries;
		while (true) {
			try {
				send1(stream, address, value, what);
				return;
			} catch (SerialControlException e) {
				if (e.code == -5) {
					MuiSystem.theErrorLog.post(this, e);
					return;
				}
				if (stream == null && retries > 0) {
					retries--;
					continue;
				}
				if (e.code == -4) {
					MuiSystem.theErrorLog.post(this, e);
					return;
				}
				throw e;
			}
		}
	}

	// Register write: 'W', 16-bit address, 32-bit value (big endian); the camera answers ACK or NACK + code.
	private void send1(OutputStream stream, int address, int value, String what) throws SerialControlException {
		byte[] cmd = {'W', (byte) (address >> 8 & 0xff), (byte) (address >> 0 & 0xff), (byte) (value >> 24 & 0xff),
				(byte) (value >> 16 & 0xff), (byte) (value >> 8 & 0xff), (byte) (value >> 0 & 0xff)};
		if (stream != null) {
			try {
				stream.write(cmd);
				return;
			} catch (IOException e) {
				throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
			}
		}
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(cmd);
		logXmt(cmd);
		long start = System.currentTimeMillis();
		while (start + state.timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			// Stops early on two bytes (NACK plus code) or on a lone ACK, so a success does not
			// wait out the timeout.
			if (rs232.rcvHasData() >= 2 || rs232.rcvHasByte0((byte) 6)) {
				break;
			}
			rs232.sleep(System.currentTimeMillis() - start < 100L ? 10 : 25);
			if (pan_status != null) {
				pan_status.tickle();
			}
		}
		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, cmd));
		}
		byte[] response = rs232.rcvQueueElementAt(0);
		logRcv(response);
		if (response[0] == 6) {
			return;
		}
		if (response[0] == 21 && response.length >= 2) {
			switch (response[1]) {
			case 1:
				throw new SerialControlException(-9, errorMessage(SerialControlException.mesgNackBadCmnd, cmd, response));
			case 4:
			case 5:
				throw new SerialControlException(-5, errorMessage(SerialControlException.mesgNackRange, cmd, response, what));
			case 8:
				throw new SerialControlException(-4,
						errorMessage(SerialControlException.mesgNackFeature, cmd, response, what));
			default:
				throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, cmd, response));
			}
		}
		throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmd, response));
	}

	private void write(OutputStream stream, byte[] data, int timeout) throws SerialControlException {
		if (stream != null) {
			try {
				stream.write(data);
				return;
			} catch (IOException e) {
				throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
			}
		}
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(data);
		logXmt(data);
		long start = System.currentTimeMillis();
		// There is no early exit here, so every call waits the full timeout before the reply is
		// checked.
		while (start + timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			rs232.sleep(System.currentTimeMillis() - start < 100L ? 10 : 25);
			if (pan_status != null) {
				pan_status.tickle();
			}
		}
		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, data));
		}
		byte[] response = rs232.rcvQueueElementAt(0);
		logRcv(response);
		if (response[0] == 6) {
			return;
		}
		if (response[0] == 21 && response.length >= 2) {
			throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, data, response));
		}
		throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, data, response));
	}

	// Reads a register holding four characters.
	private String queryStr(int address) throws SerialControlException {
		int value = query(address);
		byte[] chars = {(byte) (value >> 24 & 0xff), (byte) (value >> 16 & 0xff), (byte) (value >> 8 & 0xff),
				(byte) (value >> 0 & 0xff)};
		// Uses the platform default charset.
		return new String(chars);
	}

	private int query(int address) throws SerialControlException {
		int retries = state.retries;
		while (true) {
			try {
				return query1(address);
			} catch (SerialControlException e) {
				if (retries > 0) {
					retries--;
					continue;
				}
				throw e;
			}
		}
	}

	// Register read: 'R', 16-bit address; the camera answers ACK and a 32-bit value (big endian).
	private int query1(int address) throws SerialControlException {
		byte[] cmd = {'R', (byte) (address >> 8 & 0xff), (byte) (address >> 0 & 0xff)};
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(cmd);
		logXmt(cmd);
		long start = System.currentTimeMillis();
		while (start + state.timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasData() >= 5) {
				break;
			}
			rs232.sleep(System.currentTimeMillis() - start < 100L ? 10 : 25);
			if (pan_status != null) {
				pan_status.tickle();
			}
		}
		// Merges once more so that a reply arriving in pieces is read as one element.
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, cmd));
		}
		byte[] response = rs232.rcvQueueElementAt(0);
		logRcv(response);
		// An ACK alone, without the four value bytes, is treated as a bad response.
		if (response[0] == 6 && response.length >= 5) {
			return (response[1] & 0xff) << 24 | (response[2] & 0xff) << 16 | (response[3] & 0xff) << 8 | (response[4] & 0xff) << 0;
		}
		throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmd, response));
	}

	// The stream holds 8-byte records: 7, unused, 16-bit address, 32-bit value.
	@Override
	protected boolean camUploadDataStream(byte[] data) throws SerialControlException {
		// Stops at the first record not starting with 7 or at a trailing partial record; these
		// bytes are skipped silently, and true is returned regardless.
		for (int pos = 0; pos < data.length && data.length - pos >= 8 && (data[pos + 0] & 0xff) == 7; pos += 8) {
			send(null, (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xff) << 0,
					(data[pos + 4] & 0xff) << 24 | (data[pos + 5] & 0xff) << 16 | (data[pos + 6] & 0xff) << 8
					| (data[pos + 7] & 0xff) << 0, null);
		}
		return true;
	}

	@Override
	public void muiAction(Object source, Object arg, Object arg2) {
		// Events from the card only update the disabled state and skip the common handling.
		if (source == card) {
			setMuiDisable(state);
			return;
		}
		if (source instanceof MuiInput) {
			getMuiInput(source);
		}
		super.muiAction1(source, arg);
	}

	public void setState(ImperxBobcatState state) {
		if (this.state.equals(state)) {
			return;
		}
		// Copies into the existing object rather than replacing it, so this.state keeps its
		// identity.
		state.copy(state, this.state);
		super.setCameraState(this.state);
	}

	public ImperxBobcatState getState() {
		// Returns a clone so that callers cannot change the state held here.
		return (ImperxBobcatState) state.clone();
	}

	final int FPGA = 0;
	final int EPCS = 1;
	final short Supervisor_Mode_WO = 24596;
	final byte BOBCAT_WRITE_PAGE_REG = 89;

	// Clears the target memory, then writes the data in pages of 64 words,
	// waiting for the busy bit of the status register after each step.
	protected void uploadPages(OutputStream stream, int bank, int[] data, int length, int target) throws SerialControlException {
		byte[] writeCmd = {0, 0, (byte) bank, 3};
		byte[] clearCmd = {0, 0, (byte) bank, 1};
		int controlReg = 24640;
		int statusReg = 24648;
		int clearCount = 1;
		// Target 1 clears 16 consecutive blocks starting at bank, the other target only one.
		if (target == 1) {
			controlReg = 24656;
			statusReg = 24664;
			clearCount = 16;
		}
		int busyTimeout = 500;
		// Supervisor mode must be on for the control register writes; the finally block turns it
		// off even when the upload fails.
		send1(stream, Supervisor_Mode_WO, 0xA5A5A5A5, "LUT Setup");
		try {
			for (int n = 0; n < clearCount; n++) {
				clearCmd[1] = (byte) (bank + n);
				send1(stream, controlReg, IntX.byteReorder(arrayToInt(clearCmd)), "Clear LUT");
				queryStatusWait(statusReg, busyTimeout, "Clear LUT");
			}
			// Integer division drops any words after the last full page of 64.
			int pageCount = length / 64;
			for (int page = 0; page < pageCount; page++) {
				writePage(stream, data, page * 64, 100, target);
				queryStatusWait(statusReg, busyTimeout, "Load LUT");
				send1(stream, controlReg, IntX.byteReorder(arrayToInt(writeCmd)), "Write LUT");
				queryStatusWait(statusReg, busyTimeout, "Write LUT");
				// Byte 1 counts pages within a block and byte 2 the block: after page 255 byte 1
				// goes back to 0 and byte 2 becomes bank + 1.
				writeCmd[1]++;
				if ((page + 1) % 256 == 0) {
					writeCmd[1] = 0;
					writeCmd[2]++;
				}
			}
		} finally {
			send(stream, Supervisor_Mode_WO, 0, "LUT Setup");
		}
	}

	// Page packet: command, 0, target, 64 little-endian words, checksum byte.
	protected void writePage(OutputStream stream, int[] data, int offset, int timeout, int target) throws SerialControlException {
		byte[] packet = new byte[260];
		packet[0] = BOBCAT_WRITE_PAGE_REG;
		packet[1] = 0;
		packet[2] = (byte) target;
		for (int n = 0; n < 64; n++) {
			int word;
			if (target == 1) {
				word = IntX.bitReverse(data[offset + n]);
			} else {
				word = IntX.byteReorder(data[offset + n]);
			}
			packet[3 + n * 4 + 0] = (byte) (word >> 0);
			packet[3 + n * 4 + 1] = (byte) (word >> 8);
			packet[3 + n * 4 + 2] = (byte) (word >> 16);
			packet[3 + n * 4 + 3] = (byte) (word >> 24);
		}
		int sum = 0;
		// Index 259 is still 0 here, so only the 256 data bytes are summed.
		for (int n = 3; n < 260; n++) {
			sum += packet[n];
		}
		// Makes data plus checksum sum to 0 modulo 256, e.g. a sum ending in 0x10 gives 0xF0 and a
		// sum ending in 0x00 gives 0.
		packet[packet.length - 1] = (byte) (256 - (sum & 0xff) & 0xff);
		write(stream, packet, timeout);
	}

	// Polls a status register until its busy bit (bit 0) clears.
	protected void queryStatusWait(int address, int timeout, String what) throws SerialControlException {
		long start = System.currentTimeMillis();
		while (start + timeout > System.currentTimeMillis()) {
			// Sleeps before the first read, so the busy bit is never checked right after the
			// command.
			rs232.sleep(System.currentTimeMillis() - start < 100L ? 5 : 25);
			if ((query(address) & 1) == 0) {
				return;
			}
			if (pan_status != null) {
				pan_status.tickle();
			}
		}
		// The timeout is checked only between polls, so a slow query can extend the wait past it.
		throw new SerialControlException(-18, errorMessage(SerialControlException.mesgBusyResponse, what));
	}

	// Little-endian bytes to int.
	protected int arrayToInt(byte[] bytes) {
		return bytes[0] & 0xff | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
	}
}
