import java.io.IOException;
import java.io.OutputStream;

class SiliconVideo9001Control
		extends CameraControlRS232
		 {
	boolean isXX9N001 = false;
	boolean isXX9J001 = false;
	boolean isXX9F002 = false;

	SerialControl rs232;
	boolean combined9T001Gains = true;


	/**
	 * In dirty, bit 0x1 means the register is part of this upload and bit 0x2 means its value
	 * differs from oldState. A null oldState counts as all changed.
	 */
	protected void camUploadState9T001(OutputStream out, CameraState state, CameraState oldState) throws SerialControlException {
		SiliconVideo9001State g = (SiliconVideo9001State)state;
		SiliconVideo9001State o = (SiliconVideo9001State)oldState;
		short [] v = new short[0x80];
		short [] dirty = new short[v.length];

		v[7] = 0x2;
		dirty[7] = 0x1;

		if (g.chipenable != 1)
			v[7] &= ~0x2;

		if (g.testdata == 1)
			v[7] |= 0x40;

		//--------------------------

		v[0x32] = 0x200;
		dirty[0x32] = 0x1;

		if ((o == null) || (g.chipenable != o.chipenable))
			dirty[7] |= 0x2;

		if ((o == null) || (g.testdata != o.testdata))
			dirty[0x32] |= 0x2;

		//--------------------------

		v[0x05] = (short)g.hBlank;
		v[0x06] = (short)g.vBlank;
		dirty[0x06] = 0x1;
		dirty[0x05] = 0x1;

		if ((o == null) || (g.vBlank != o.vBlank) || (g.hBlank != o.hBlank))
			dirty[0x05] = dirty[0x06] |= 0x2;

		//--------------------------

		v[0x49] = (short)(g.blacklevel << 2);
		dirty[0x49] = 0x1;

		if ((o == null) || (g.blacklevel != o.blacklevel))
			dirty[0x49] |= 0x2;

		//--------------------------

		if (combined9T001Gains) {
			v[0x2b] = (short)indexToCode9T001(dBGainToIndex9T001(g.anagainrgb[3]));
			v[0x2c] = (short)indexToCode9T001(dBGainToIndex9T001(g.anagainrgb[1]));
			v[0x2d] = (short)indexToCode9T001(dBGainToIndex9T001(g.anagainrgb[2]));
			v[0x2e] = (short)indexToCode9T001(dBGainToIndex9T001(g.anagainrgb[0]));
		} else {
			// digital gang gain in 1/8 steps goes in the high byte, analog gain code in the low byte
			int gang = IntX.round((MathX.pow10(g.diggaingang / 20d) - 1) * 8);
			v[0x2b] = (short)((gang << 8) | (indexToCode9T001(dBGainToIndex9T001(g.anagainrgb[3])) & 0xff));
			v[0x2c] = (short)((gang << 8) | (indexToCode9T001(dBGainToIndex9T001(g.anagainrgb[1])) & 0xff));
			v[0x2d] = (short)((gang << 8) | (indexToCode9T001(dBGainToIndex9T001(g.anagainrgb[2])) & 0xff));
			v[0x2e] = (short)((gang << 8) | (indexToCode9T001(dBGainToIndex9T001(g.anagainrgb[0])) & 0xff));
		}

		dirty[0x2b] = dirty[0x2c] = dirty[0x2d] = dirty[0x2e] = 0x1;

		if ((o == null) || (g.diggaingang != o.diggaingang) || (g.anagaingang != o.anagaingang) || (g.anagainrgb[0] != o.anagainrgb[0]) || (g.anagainrgb[1] != o.anagainrgb[1]) || (g.anagainrgb[2] != o.anagainrgb[2]) || (g.anagainrgb[3] != o.anagainrgb[3]))
			dirty[0x2b] = dirty[0x2c] = dirty[0x2d] = dirty[0x2e] |= 0x2;

		//--------------------------

		v[0x04] = (short)((g.aoiWidth - 1) + 2);
		v[0x02] = (short)(0x20 + g.aoiLeft);
		v[0x03] = (short)(g.aoiHeight - 1);
		v[0x01] = (short)(g.aoiTop + 0x14);
		dirty[0x01] = dirty[0x02] = dirty[0x03] = dirty[0x04] = 0x1;

		if ((o == null) || (g.aoiLeft != o.aoiLeft) || (g.aoiTop != o.aoiTop) || (g.aoiWidth != o.aoiWidth) || (g.aoiHeight != o.aoiHeight))
			dirty[0x01] = dirty[0x02] = dirty[0x03] = dirty[0x04] |= 0x2;

		//--------------------------

		double lineperiod = infoLinePeriod(g) / 1000d;

		if (g.exposure >= lineperiod) { // exposure of at least one line: expressed as a whole number of lines
			// The line count is split across two registers. For example, 70000 lines gives 0x09 =
			// 0x1170 and 0x08 = 1.
			long L1 = LongX.round(g.exposure / lineperiod);
			v[0x09] = (short)(L1 & 0xffffL);
			v[0x08] = (short)(L1 >> 16);
			v[0x0c] = (short)(0);
		} else { // exposure shorter than one line: one line, shortened by reg 0x0c
			int reg22p1 = code9T001Reg22P1(g);
			// The line period in pixel clocks, minus the exposure in pixel clocks and the reg22p1
			// term, plus 132.
			int L1 = IntX.round((infoLinePeriod(g) * g.pixelClkFreq) - (g.exposure * 1000d * g.pixelClkFreq) - reg22p1 + 132);
			v[0x09] = 1;
			v[0x08] = 0;
			v[0x0c] = (short)(L1);
		}

		dirty[0x0c] = dirty[0x08] = dirty[0x09] = 0x1;

		// Exposure depends on the line period, so any setting that changes it forces these
		// registers to be rewritten.
		if ((o == null) || (g.pixelClkFreq != o.pixelClkFreq) || (g.hBlank != o.hBlank) || (g.subsample != o.subsample) || (g.subbinning != o.subbinning) || (g.aoiWidth != o.aoiWidth) || (g.microExposure != o.microExposure) || (g.macroExposure != o.macroExposure) || (g.exposure != o.exposure))
			dirty[0x0c] = dirty[0x08] = dirty[0x09] |= 0x2;

		//--------------------------

		v[0x22] = (short)code9T001Reg22(g);
		v[0x23] = (short)code9T001Reg23(g);
		dirty[0x23] = dirty[0x22] = 0x1;

		if (o == null || g.subsample != o.subsample || g.subbinning != o.subbinning)
			dirty[0x22] = dirty[0x23] |= 0x2;

		//--------------------------

		v[0x62] = 0;
		dirty[0x62] = 0x01;

		switch (g.blackLevelMode) {
		case 109:
			v[0x62] |= 0x1;
			break;
		case 110:
			v[0x62] |= 0x0;
			break;
		default:
			break;
		}

		if (o == null || g.blackLevelMode != o.blackLevelMode)
			dirty[0x62] |= 0x2;

		//--------------------------

		if (g.blackLevelMode == 109) {
			// Values are masked to 9 bits, and the blackrgb order 3, 0, 2, 1 maps onto 0x60, 0x61,
			// 0x63, 0x64. In other modes these registers are not sent.
			v[0x60] = (short)(g.blackrgb[3] & 0x1ff);
			v[0x61] = (short)(g.blackrgb[0] & 0x1ff);
			v[0x63] = (short)(g.blackrgb[2] & 0x1ff);
			v[0x64] = (short)(g.blackrgb[1] & 0x1ff);
			dirty[0x64] = dirty[0x63] = dirty[0x61] = dirty[0x60] = 0x1;

			if ((o == null) || (g.blackrgb[0] != o.blackrgb[0]) || (g.blackrgb[1] != o.blackrgb[1]) || (g.blackrgb[2] != o.blackrgb[2]) || (g.blackrgb[3] != o.blackrgb[3]))
				dirty[0x64] = dirty[0x63] = dirty[0x61] = dirty[0x60] |= 0x2;
		}

		//--------------------------

		v[0x1e] = (short)0xC040;
		v[0x21] = 0;
		dirty[0x21] = dirty[0x1e] = 0x1;

		switch (g.strobeMode) {
		case 49:
			v[0x1e] |= 0x200;
			break;
		case 101:
			v[0x1e] |= 0x600;
			break;
		default:
			break;
		}

		switch (g.videoMode) {
		case 1:
			v[0x1e] |= 0x100;
			v[0x21] |= 0x3;
			v[0x1e] &= ~0x4000;
			break;
		case 17:
			v[0x1e] |= 0x100;
			v[0x21] |= 0x1;
			v[0x1e] &= ~0x4000;
			break;
		case 115:
			v[0x1e] |= 0x100;
			v[0x21] |= 0x0;
			break;
		case 99:
			v[0x1e] |= 0x0;
			v[0x21] |= 0x0;
			break;
		default:
			break;
		}

		if (o == null || g.videoMode != o.videoMode || g.strobeMode != o.strobeMode)
			dirty[0x21] = dirty[0x1e] |= 0x2;

		//--------------------------------

		if (out != null) {
			send(out,0x0d,(short)0x01);		// take the sensor offline
			send(out,0x0d,(short)0x00);

			// Register 0x1e is skipped in the loop and written only after all other registers,
			// followed by a toggle of bit 0x100 and a restore.
			send(out,0x1e,(short)0x0100);

			for (int i=0;i < v.length;i++) {
				if (dirty[i] == 0) continue;
				if (i == 0x1e) continue;

				send(out,i,v[i]);
			}

			send(out,0x1e,v[0x1e]);

			send(out,0x1e,(short)(v[0x1e] ^ 0x100));	// chip enable single-shot toggle
			send(out,0x1e,v[0x1e]);
		}
		else {
			// With no stream the registers are read back and compared with lastReg, so each
			// included register costs one sensor query. The 0xFFFF mask is needed because lastReg
			// is a short array and values such as 0xC040 read back negative.
			boolean all_good=true,identical=true;

			for (int i=0;i < v.length;i++) {
				if (dirty[i] == 0) continue;
				if (querySensor(i) != (g.lastReg[i] & 0xFFFF))
					all_good = false;
			}

			for (int i=0;i < v.length;i++) {
				if ((dirty[i] & 0x2) != 0)
					identical = false;
			}

			// nothing changed since the last upload
			if (o != null && identical)
				return;

			// registers can be changed while paused only if the sensor still holds what was last written
			// and no mode-specific change is needed; otherwise take the sensor offline and reprogram it.
			if (all_good && o != null && o.videoMode == g.videoMode && !(g.lastReg[8] != 0 && g.exposure != o.exposure)
					&& !((g.videoMode == 115 || g.videoMode == 1 || g.videoMode == 17) && g.exposure != o.exposure)) {
				// Bit 0x01 of register 7 pauses the sensor. Register 7 is skipped in the loop so
				// that the resume write, with the bit cleared, comes last.
				send(out,0x07,(short)(v[0x07] | 0x01));		// pause operation

				for (int i=0;i < v.length;i++) {
					if (dirty[i] == 0) continue;
					if (i == 0x07) continue;
					if (o != null) {
						if ((dirty[i] & 0x2) == 0) continue;
					}

					send(out,i,v[i]);
				}

				send(out,0x07,(short)(v[0x07] & ~(0x01)));		// resume operation
			}
			else {
				send(out,0x0d,(short)0x01);		// take the sensor offline
				send(out,0x0d,(short)0x00);

				send(out,0x1e,(short)0x0100);

				for (int i=0;i < v.length;i++) {
					if (dirty[i] == 0) continue;
					if (i == 0x1e) continue;

					send(out,i,v[i]);
				}

				send(out,0x1e,v[0x1e]);

				send(out,0x1e,(short)(v[0x1e] ^ 0x100));	// chip enable single-shot toggle
				send(out,0x1e,v[0x1e]);
			}

			// remember what was written
			System.arraycopy(v,0,g.lastReg,0,g.lastReg.length);
		}
	}

	//---------------------------

	private void send(OutputStream out,int index,short value) throws SerialControlException {
		send(out,index,value,true);
	}

	private void send(OutputStream out,int index,short value,boolean logit) throws SerialControlException {
		SiliconVideo9001State state = (SiliconVideo9001State)this.state;
		int retry;

		if (state.isCamLink) {
			if (isXX9N001 | isXX9J001) {
				// Only serial-port writes are retried, up to retries times after the first
				// attempt. Stream errors are rethrown at once.
				retry = state.retries;

				do {
					try {
						send9J001CL(out,index,value);
						return;
					}
					catch (SerialControlException ex) {
						if (out != null || retry <= 0) throw ex;
						retry--;
					}
				} while (true);
			}
		}
		else {
			retry = state.retries;

			do {
				try {
					if (isXX9N001 | isXX9J001 | isXX9F002)
						send9N001(out,index,value,logit);
					else
						send9M001(out,index,value,logit);

					return;
				}
				catch (SerialControlException ex) {
					if (out != null || retry <= 0) throw new SerialControlException(ex.code,errorMessage(ex.getMessage(),""));
					// Waits 10 ms between serial retries. The CamLink path retries without a
					// pause.
					rs232.sleep(10);
					retry--;
				}
			} while (true);
		}
	}

	private void send9N001(OutputStream out,int index,short value,boolean logit) throws SerialControlException {
		if (out != null) {
			try {
				// Sends a two-byte index and a two-byte value, MSB first.
				out.write((byte)(index >> 8));		/*Reg Idx, MSB first*/
				out.write((byte)(index >> 0));
				out.write((byte)(value >> 8));		/*Reg value, MSB first*/
				out.write((byte)(value >> 0));
			}
			catch (IOException ee) {
				throw new SerialControlException(-22,errorMessage(SerialControlException.mesgIO,ee.getMessage(),""));
			}
		}
		else {
			short []t = new short[1]; t[0] = value;
			if (logit) logIoctlWrite((short)index,t);
			rs232.ioctlwrite(index,t);
		}
	}

	private byte[] send9F001CL(OutputStream out,byte[] send,int timeout,boolean logit) throws SerialControlException {
		int retry = state.retries;

		do {
			try {
				return send9F001CL1(out,send,timeout,logit);
			}
			catch (SerialControlException ex) {
				if (out != null || retry <= 0) throw ex;
				retry--;
			}
		} while (true);
	}

	private byte[] send9F001CL1(OutputStream out,byte[] send,int timeout,boolean logit) throws SerialControlException {
		byte[] buf;

		if (out != null) {
			try {
				out.write(send);
				return null;
			}
			catch (IOException ee) {
				throw new SerialControlException(-22,errorMessage(SerialControlException.mesgIO,ee.getMessage()));
			}
		}

		rs232.rcvPollAndQueue();
		// Stale replies are dropped first so that queue element 0 answers this command.
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(send);
		if (logit) logXmt(send);

		// wait until a complete STX..ETX frame has arrived or the timeout expires
		{
			long s = System.currentTimeMillis();
			while ((s + timeout) > System.currentTimeMillis()) {
				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements();

				if (rs232.rcvQueueSize() > 0) {
					if (rs232.rcvHasData() >= 4) {
						buf = rs232.rcvQueueElementAt(0);
						// Byte 2 holds the payload length, and the frame adds four bytes. For
						// example, size 3 means a 7-byte frame from STX 0x02 to ETX 0x03.
						int size = buf[2] & 0xFF;
						if (buf.length >= (size + 4) && buf[0] == 0x02 && buf[buf.length - 1] == 0x03)
							break;
					}
				}

				// Polls every 5 ms for the first 100 ms, then every 25 ms.
				if ((System.currentTimeMillis() - s) < 100l) rs232.sleep(5);
				else rs232.sleep(25);
				if (pan_status != null) pan_status.tickle();
			}
		}

		rs232.rcvMergeElements();

		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20,errorMessage(SerialControlException.mesgNoResponse,send));

		buf = rs232.rcvQueueElementAt(0);
		if (logit) logRcv(buf);
		rs232.rcvQueueRemoveElementAt(0);

		if (buf.length < 4 || buf[0] != 0x02 || buf[buf.length-1] != 0x03 || buf.length != ((buf[2]&0xFF)+4) || (buf[1] != ((send[1] | 2 | 0) & (~8)) && buf[1] != ((send[1] | 2 | 4) & (~8)))) // fails if does not start and end with STX/ETX bytes, size is wrong or the reply code does not match
			throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,send,buf));

		// The reply code is the sent code with bit 2 set and bit 8 cleared. Bit 4 also set marks a
		// NACK.
		if (buf[1] == ((send[1] | 2 | 4) & (~8)))
			throw new SerialControlException(-6,errorMessage(SerialControlException.mesgNackError,send,buf));

		return buf;
	}

	private void send9J001CL(OutputStream out,int index,short value) throws SerialControlException {
		byte []send = new byte[0x0B];
		byte[] buf;
		int i;

		i = 0;	send[i++] = 0x53;
		send[i++] = 0x20;
		send[i++] = 0x04;
		send[i++] = (byte)(index >> 8);		/*Reg Idx, MSB first*/
		send[i++] = (byte)(index >> 0);
		send[i++] = (byte)(value >> 8);		/*Reg value, MSB first*/
		send[i++] = (byte)(value >> 0);
		send[i++] = 0x50;
		send[i++] = 0x52;
		send[i++] = 0x0A;
		send[i++] = 0x50;

		// The reply handling below runs only on the serial path, because the stream branch returns
		// or throws.
		if (out != null) {
			try {
				out.write(send);
				return;
			}
			catch (IOException ee) {
				throw new SerialControlException(-22,errorMessage(SerialControlException.mesgIO,ee.getMessage()));
			}
		}
		else {
			rs232.rcvQueueRemoveAllElements();
			rs232.xmt(send);
			logXmt(send);

			{
				long s = System.currentTimeMillis();
				while ((s + state.timeout) > System.currentTimeMillis()) {
					rs232.rcvPollAndQueue();
					rs232.rcvMergeElements();

					if (rs232.rcvHasData() >= 1)
						break;

					if ((System.currentTimeMillis() - s) < 100l) rs232.sleep(10);
					else rs232.sleep(25);
					if (pan_status != null) pan_status.tickle();
				}
			}
		}

		rs232.rcvMergeElements();

		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20,errorMessage(SerialControlException.mesgNoResponse,send));

		buf = rs232.rcvQueueElementAt(0);
		logRcv(buf);
		rs232.rcvQueueRemoveElementAt(0);

		// 0xF0 acknowledges, 0xF1 and 0xF2 are NACKs, 0xF8 is a timeout, and anything else is a
		// bad response.
		if ((buf[0]&0xFF) == 0xF0)
			return;

		if ((buf[0]&0xFF) == 0xF1 || (buf[0]&0xFF) == 0xF2)
			throw new SerialControlException(-6,errorMessage(SerialControlException.mesgNackError,send,buf));
		if ((buf[0]&0xFF) == 0xF8)
			throw new SerialControlException(-11,errorMessage(SerialControlException.mesgNackTimeout,send,buf));

		throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,send,buf));
	}

	private void send9M001(OutputStream out,int index,short value,boolean logit) throws SerialControlException {
		if (out != null) {
			try {
				// This protocol uses a single-byte register index.
				out.write((byte)(index));		/*Reg Idx*/
				out.write((byte)(value >> 8));		/*Reg value, MSB first*/
				out.write((byte)(value >> 0));
			}
			catch (IOException ee) {
				throw new SerialControlException(-22,errorMessage(SerialControlException.mesgIO,ee.getMessage(),""));
			}
		}
		else {
			short []t = new short[1]; t[0] = value;
			if (logit) logIoctlWrite((byte)index,t);
			rs232.ioctlwrite(index,t);
		}
	}

	private void send(OutputStream out,int index,short value[]) throws SerialControlException {
		int si;

		// value holds (register, value) pairs
		for (si=0;si < value.length;si+=2)
			send(out,(int)value[si],value[si+1]);
	}

	@Override
	protected void camDownloadState(CameraState state) throws SerialControlException {
		// A null stream selects the live serial path.
		camDownloadState((OutputStream)null,state);
	}

}
