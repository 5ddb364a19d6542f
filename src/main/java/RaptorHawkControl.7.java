import java.io.IOException;
import java.io.OutputStream;

class RaptorHawkControl extends CameraControlRS232 {

	double FPSCLK = 0.0;
	int ROIMOD = 2;
	boolean isHawk = false;
	boolean isOwlCL320 = false;
	boolean isOwlCL640 = false;
	boolean isOwlCL640Mini = false;
	boolean isNinox640 = false;
	boolean isOwl1280COTS = false;
	boolean isNinox1280 = false;
	boolean isFalconIII = false;
	int digitalGainReg = 198;
	int exposureReg = 238;
	int periodReg = 221;
	boolean frameRateGui2 = false;
	boolean disableSerialReceive = false;
	
	@Override
	protected void camDownloadState(CameraState state) throws SerialControlException {
		RaptorHawkState s = (RaptorHawkState) state;
		
		// Falcon III uses its own register layout, so none of the reads below apply to it.
		if (isFalconIII) {
			camDownloadStateFalconIII(s);
			return;
		}

		// This only sends for Hawk; it pairs with sendEnableExtCom at the end.
		sendDisableExtCom(null);
		
		// Host Configuration Status
		byte buf = query(0);
		// Only the Owl CL 640 Mini reads a second status byte; for other models buf2 is 0.
		byte buf2 = isOwlCL640Mini ? query(1) : (byte)0;
		if (isOwlCL320 || isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280) s.tecState = buf & 0x01;
		if (isHawk) s.agcState = (buf & 0x08) != 0 ? 1 : 0;
		if (isHawk) s.badPixelProc = buf & 0x30;
		if (isOwlCL320 || isOwlCL640 || isNinox640 || isHawk || isOwl1280COTS || isNinox1280) s.aecState = (buf & 0x02) != 0 ? 1 : 0;
		if (isOwlCL640 || isNinox640) s.mirrorProc = (buf & 0x80) == 0 ? 0 : 1;
		if (isOwlCL640 || isNinox640) s.invertProc = (buf & 0x40) != 0 ? 1 : 0;
		// On this model, mirror is a 2-bit field in bits 6-7, giving 0..3 instead of 0/1.
		if (isOwl1280COTS) s.mirrorProc = (buf & 0xC0) >> 6;
		if (isNinox640 || isNinox1280) s.fanControl = (buf & 0x04) != 0 ? 1 : 0;
		if (isOwlCL640 || isOwl1280COTS || isNinox1280) s.agcState = (buf2 & 0x02) != 0 ? 1 : 0; 
		if (isOwlCL640Mini) {
			s.aecState = (buf & 0x02) != 0 ? 1 : 0;
			s.agcState = (buf2 & 0x02) != 0 ? 1 : 0; 
			s.invertProc = (buf & 0x40) != 0 ? 1 : 0;
			s.mirrorProc = (buf & 0x80) != 0 ? 1 : 0;
		}
		
		if (isHawk) {
			// External EEPROM Access
			byte[] buf5 = new byte[] {0x53,(byte)0x98,0x01,0x20,0x50};
			byte[] buf6 = new byte[] {0x53,(byte)0x99,0x02,0x50};
			query(buf5,0);
			byte[] resp = query(buf6,2);
			// This builds a 12-bit gain from all of resp[0] and the top nibble of resp[1], e.g.
			// {0x12,0x34} gives 0x123 = 291.
			s.emGain = (int)(resp[0] & 0xff) << 4 | (resp[1] >> 4) & 0xf;
		}
		
		if (isHawk) {
			// Processing Mode
			buf = query(0xFA);
			s.patternProc = buf & 0x07;
			s.gammaProc = (buf >> 7) & 0x01;
		
		}
		
		if (isHawk) {
			// progressive video mode
			buf = query(0x2A);
			// Any other register value leaves frameRate unchanged.
			switch(buf) {
				case 0x00: s.frameRate = 2500; break;  
				case 0x08: s.frameRate = 3000; break;
				case 0x0A: s.frameRate = 2997; break;
			}
		}
		
		// Video Mode Control
		buf = query(0xF2);
		if ((buf & 0x40) == 0) {
			// 99 marks the mode with bit 0x40 clear, and trigPolarity is left as it was.
			s.videoMode = 99;	
		} else {
			s.videoMode = IntX.CC('x','s');
			// The polarity is inverted, so a set bit 0x20 gives 0.
			s.trigPolarity = (buf & 0x20) != 0 ? 0 : 1;
		}
		if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS) s.roicGain = (buf & 0x06) != 0 ? 1 : 0; 

		if (isNinox1280) {
	 
            s.roicGain = (buf & 0x03) != 0 ? 1 : 0; 
        
            if (isNinox1280Version129(s)) {
                s.longExpMode = (buf & 0x1C) != 0 ? 1 : 0; 
            }

        }
		
		// Integration Time
		if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
			// This is a 32-bit big-endian count from four registers starting at exposureReg.
			long exposure =  (((long)query(exposureReg+0) & 0xFF) << 24) |
		   	             (((long)query(exposureReg+1) & 0xFF) << 16) |
		                 (((long)query(exposureReg+2) & 0xFF) <<  8) |
		                 (((long)query(exposureReg+3) & 0xFF) <<  0);
			
             if (isNinox1280 && s.longExpMode != 0) {
                 s.exposureLong = exposure / expLongClk(s);
                 s.exposureLong *= 1e3;
             } else {
                 s.exposure = exposure / expClk(s);
                 s.exposure *= 1e3;
             }
         
		}
		
		if (isHawk) {
			if (s.aecState == 0) {
			    // Manual Hawk exposure is 24 bits, so exposureReg+0 is not read.
			    long exposure = (((long)query(exposureReg+1) & 0xFF) << 16) |
			                    (((long)query(exposureReg+2) & 0xFF) << 8) |
			                    (((long)query(exposureReg+3) & 0xFF) << 0);
				s.exposure = (exposure/expClk(s))*1000;
			} else {
				// With AEC on, the 16-bit value from 0x6A/0x6B counts units of 32 clock ticks.
				long value = (((long)query(0x6A) & 0xFF) << 8) |
		   	                  ((long)query(0x6B) & 0xFF);
				s.exposure =  (32*value/expClk(s))*1e3; 
			}
		}
		
		// Auto Exposure Control
		buf = query(0x2F);
		s.aecSpeed = buf & 0xF;
		if (isHawk || isOwlCL640 || isOwlCL640Mini || isOwl1280COTS || isNinox1280) s.agcSpeed = (buf >> 4) & 0xF;
		if (isHawk) s.axcLevel = IntX.round(MathX.interpolateXtoY(((long)query(0x23) & 0xFF) <<  8 | ((long)query(0x24) & 0xFF),
					0, 299, 0, 4095));
		
		if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
			// This gives a 14-bit level, e.g. 0x12,0x34 gives 0x12<<6 | 0x34>>2 = 0x48D = 1165.
			s.axcLevel =  (query(0x23) & 0xFF) << 6 | (query(0x24) & 0xFF) >> 2;
			
		
		}
		
		s.autoAve = MathX.interpolateXtoY((query(0x2D) & 0xFF),0, 255, 0, 100);
		// Peak and average always add up to 100.
		s.autoPeak = 100 - s.autoAve;
		
		if (isHawk) {
			// Auto Exposure Area of Interest
			buf = query(0x30);
			s.mirrorProc = (buf & 0x80) != 0 ? 1 : 0;
			// Code 7 leaves autoRoi unchanged.
			switch (buf & 0x07) {
				case 0: s.autoRoi = 41943520; break;
				case 1: s.autoRoi = 20971760; break;
				case 2: s.autoRoi = 15728800; break;
				case 3: s.autoRoi = 10485880; break;
				case 4: s.autoRoi = 41943280; break;
				case 5: s.autoRoi = 31457600; break;
				case 6: s.autoRoi = 20972000; break;
			}
		} 
		
		if (isHawk || isOwlCL320) s.autoRoiGain = (query(0x31) >> 5) & 0x03;
		// On these models the ROI gain field sits one bit higher than on Hawk/CL320.
		if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) s.autoRoiGain = (query(0x31) >> 6) & 0x03;
		// The ROI registers hold pixel positions divided by ROIMOD, e.g. 100 gives 200 with ROIMOD
		// 2.
		s.autoRoiLeft = (query(0x32) & 0xFF) * ROIMOD;
		s.autoRoiTop = (query(0x33) & 0xFF) * ROIMOD;
		if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
			s.autoRoiWidth = (query(0x35) & 0xFF) * ROIMOD;
			s.autoRoiHeight = (query(0x36) & 0xFF) * ROIMOD;
		}
		if (isHawk) {
		}
		
		// Digital gain, trigger delay and frame period
		if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
			long lh = (query(digitalGainReg+0) & 0xFF);
			long ll = (query(digitalGainReg+1) & 0xFF);
			long g = (lh << 8) | (ll << 0);
			// Gain is 8.8 fixed point, e.g. 0x0180 gives 1.5 before conversion to dB.
			double v = g / 256.0;
			s.digitalGain = MathX.gainToDBGain(v);
			long td = (((long)query(0xE9) & 0xFF) << 24) |
            		 (((long)query(0xEA) & 0xFF) << 16) |
            		 (((long)query(0xEB) & 0xFF) << 8) |
            		 (((long)query(0xEC) & 0xFF) << 0);
			s.trigDelay = (td / trigClk(s)) * 1e6;
			long fp = (((long)query(periodReg+0) & 0xFF) << 24) |
            		 (((long)query(periodReg+1) & 0xFF) << 16) |
            		 (((long)query(periodReg+2) & 0xFF) << 8) |
            		 (((long)query(periodReg+3) & 0xFF) << 0);
			// FPSCLK must be set before this runs; at its default of 0.0 the period becomes
			// Infinity, or NaN when fp is 0.
			s.framePeriod = (fp / FPSCLK) * 1000;
			// frameRate is in hundredths of Hz, e.g. a 40 ms period gives 100/0.04 = 2500, i.e.
			// 25.00 Hz.
			if (isOwlCL640Mini) s.frameRate = IntX.round(100.0/(s.framePeriod/1000.0));
			if (isOwlCL320) {
				// Only exact period counts map to a rate; any other count leaves frameRate
				// unchanged.
				if (fp == 200000) s.frameRate = 2500;
				if (fp == 166667) s.frameRate = 3000;
				if (fp == 100000) s.frameRate = 5000;
				if (fp == 83333) s.frameRate = 6000;
			}
			// Owl CL 640
			if (isOwlCL640) {
				if (fp == 1600000) s.frameRate = 2500;
				if (fp == 1333333) s.frameRate = 3000;
				if (fp ==  800000) s.frameRate = 5000;
				if (fp ==  666667) s.frameRate = 6000;
				if (fp ==  444444) s.frameRate = 9000;
				if (fp ==  333333) s.frameRate = 12000;   
			}
			
			if (isOwl1280COTS || isNinox1280) {
				if (frameRateGui2) { 
					
					// With frameRateGui2 set, the raw period count is stored rather than a rate.
					s.frameRate = (int)fp; 
				} else {
				if (fp == 7000000) s.frameRate = 1000;  
				if (fp == 2800000) s.frameRate = 2500;  
				if (fp == 2335669) s.frameRate = 2997;  
				if (fp == 2333333) s.frameRate = 3000;  
				if (fp == 1400000) s.frameRate = 5000;  
				if (fp == 1167835) s.frameRate = 5994;  
				if (fp == 1166667) s.frameRate = 6000;  
				}
			}
			buf = query(0xf9);
			if (isOwlCL640Mini) {
				s.nucState = (buf & 0x70) >> 4;
				s.badPixelProc = (buf & 0x01) != 0 ? 16 : 0;
			} else {
				s.nucState = (buf & 0xE0) >> 5;
			}

			
			if (isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280) {
				s.badPixelProc = (buf & 0x01) != 0 ? 16 : 0;
				if ((buf & 0x10) != 0) {
					// Bit 0x10 overrides the 3-bit NUC field with the value 8.
					s.nucState = 8;	  
				}
			}
			
			if (isOwlCL320) {
				buf = query(0xE4);
				int[] OwlCL320RevCRoicDacVersion = { 2, 17};
				// The register value that means low ROIC gain changes at FPGA version 2.17.
				if (IntX.compareInts(s.fpgaVersions, OwlCL320RevCRoicDacVersion) < 0 ) 
					s.roicGain =  buf == 0x3F ? 0 : 1;
				else
					s.roicGain =  buf == 0x32 ? 0 : 1;
			}
			if (isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280) {
				// 0xFB holds the high byte and 0xFA the low byte; the value is mapped between the
				// 0 and 40 calibration DAC points.
				long tecRef = (query(0xFB) & 0xFF) << 8 | (query(0xFA) & 0xFF);
				s.tecSetpoint = IntX.round(MathX.interpolateXtoY( tecRef,s.dacCal0, s.dacCal40, 0, 40));
			}
			if (isOwlCL640 || isOwlCL640Mini || isNinox640) {
				buf = query(0xFD);
				s.aieState = buf == 0x43 ? 1 : 0;
			}
		}
		
		sendEnableExtCom(null);
		
		super.camDownloadState(s);	
	}
	
	private void sendDisableExtCom(OutputStream os) throws SerialControlException {
		final RaptorHawkState state = (RaptorHawkState) this.state;
		byte[] cmd = new byte[] {0x4F,0x12,0x50};
		if (!isHawk) return;
		if ((isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII) && state.chksum) cmd[1] |= 0x40;
		send(os, cmd);
	}
	
	private void sendEnableExtCom(OutputStream os) throws SerialControlException {
		final RaptorHawkState state = (RaptorHawkState) this.state;
		byte[] cmd = new byte[] {0x4F,0x32,0x50};
		if (!isHawk) return;
		if ((isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII) && state.chksum) cmd[1] |= 0x40;
		send(os, cmd);
	}
	
	private void sendEnableEprom(OutputStream os) throws SerialControlException {
		// These models get no EEPROM enable command.
		if (isOwl1280COTS || isNinox1280 || isFalconIII) return;
		final RaptorHawkState state = (RaptorHawkState) this.state;
		byte[] cmd = new byte[] {0x4F,0x13,0x50};
		if ((isOwlCL640 || isOwlCL640Mini || isNinox640) && state.chksum) cmd[1] |= 0x40;
		send(os, cmd);
	}
	
	private void send(OutputStream os, int address, byte value) throws SerialControlException {
		// These models use a 7-byte write frame, while the others use a 6-byte frame through 0xE0.
		if (isOwl1280COTS || isNinox1280 || isFalconIII) {
			send(os, new byte[] {'S',0x00,0x03,(byte)0x01,(byte)address,value,'P'});
		} else {
			send(os, new byte[] {'S',(byte)0xE0,0x02,(byte)address,value,'P'});
		}
		
		
	}

	private void send(OutputStream os, byte[] cmd) throws SerialControlException {
		send(os, cmd, ((RaptorHawkState) state).chksum);
	}
	
	private void send(OutputStream os, byte[] cmd, boolean chksum) throws SerialControlException {
		// This allows up to retries+1 attempts in total.
		int retries = state.retries;
		while (true) {
			try {
				if (isHawk || isOwlCL320) {
					send320(os, cmd);
				}
				if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII) {
					send640(os, cmd, state.timeout, chksum);
				}
				break;
			} catch (SerialControlException se) {
				// don't retry if command recorder
				if (os != null || retries <= 0) throw se;
				retries--;
			}
		}
	}
	
	private void send320(OutputStream os, byte[] cmd) throws SerialControlException {
		if (os != null) {
			try{
				os.write(cmd);
			} catch (IOException ioe) {
				 throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, ioe.getMessage()));
			}
			return;
		}
		boolean needACK = disableSerialReceive ? false : true;
		// Stale bytes are dropped so that the reply read next belongs to this command.
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(cmd);
		logXmt(cmd);
		// With receive disabled, the command is only transmitted and no reply is checked.
		if (!needACK) return;
		long tm = System.currentTimeMillis();
		while (tm+state.timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvEndsWith((byte)0x50)) {
				break;
			}
			// Polling runs every 2 ms for the first 100 ms, then every 10 ms.
			rs232.sleep((System.currentTimeMillis()-tm)<100?2:10);
			if (pan_status != null) pan_status.tickle();
		}
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, cmd));
		byte resp[] = rs232.rcvQueueElementAt(0);
		logRcv(resp);
		rs232.rcvQueueRemoveElementAt(0);
		// Hawk and CL320 acknowledge with a first byte of 'P'.
		if (resp[0] != 0x50) throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmd, resp));
		return;
		
	}
	
	private void send640(OutputStream os, byte[] bs, int timeout, boolean chksum) throws SerialControlException {
		
		int expected = 1;
		if (chksum) {
			byte[] bs2 = new byte[bs.length+1];
			System.arraycopy(bs, 0, bs2, 0, bs.length);
			for (int i = 0; i < bs.length; i++)
				bs2[bs2.length-1] ^= bs[i];
			bs = bs2;
			// With a checksum, the reply is the ack byte followed by the echoed checksum.
			expected++;
		}
		
		// A non-null stream records the bytes instead of sending them, so no reply is awaited.
		if (os != null) {
			try{
				os.write(bs);
			} catch (IOException ioe) {
				 throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, ioe.getMessage()));
			}
			return;
		}
		boolean needACK = disableSerialReceive ? false : true;

		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(bs);
		logXmt(bs);
		if (!needACK) return;
		long tm = System.currentTimeMillis();
		while (tm+timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasData()>=expected) {
				break;
			}
			rs232.sleep((System.currentTimeMillis()-tm)<100?2:10);
			if (pan_status != null) pan_status.tickle();
		}
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, bs));
		byte resp[] = rs232.rcvQueueElementAt(0);
		logRcv(resp);
		rs232.rcvQueueRemoveElementAt(0);
		
		if (chksum) {
			if (resp.length != expected)
				throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, bs, resp));
			// The reply's last byte must match the checksum that was sent.
			if (resp[resp.length-1] != bs[bs.length-1])
				throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, bs, resp));
		}
		
		// The first reply byte is 'P' for success; each NAK letter maps to its own error code.
		switch(resp[0]) {
		case 0x50: break;                            															// 'P'
		case 0x51: throw new SerialControlException(-11, errorMessage(SerialControlException.mesgNackTimeout,bs,resp)); // 'Q'
		case 0x52: throw new SerialControlException(-10, errorMessage(SerialControlException.mesgNackFraming,bs,resp));// 'R'     
		case 0x54: throw new SerialControlException(-9, errorMessage(SerialControlException.mesgNackBadCmnd,bs,resp));// 'T'
		case 0x53: case 0x55: throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError,bs,resp));	// 'S','U'
		default: throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, bs, resp));
		}
			
	}
	
	private byte query(int address) throws SerialControlException {
		final RaptorHawkState state = (RaptorHawkState) this.state;
		if (isOwl1280COTS || isNinox1280 || isFalconIII) {
			// These models read a register in a single 7-byte command, with the address in byte 5.
			byte[] cmd = new byte[] {'S',(byte)0x01,0x03,0x01,(byte)0x05,		(byte)address,'P'};
			int retries = state.retries;
			while (true) {
				try {
					return query640(cmd, 1, state.timeout, state.chksum)[0];
				} catch (SerialControlException se) { if(retries <= 0) throw se; retries--;}
			}
		} else {
	
			byte[] queECmd = new byte[] {'S',(byte)0xE0,0x01,(byte)address,'P'};
			byte[] getECmd = new byte[] {'S',(byte)0xE1,0x01,'P'};
			int retries = state.retries;
			while (true) {
				try {
					if (isHawk || isOwlCL320) {
						// Other models first select the address through 0xE0, then read one byte
						// through 0xE1; a retry repeats both steps.
						query320(queECmd,0);
						return query320(getECmd,1)[0];
					}
					if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII) {
						query640(queECmd,0, state.timeout, state.chksum);
						return query640(getECmd,1, state.timeout, state.chksum)[0];
					}
				} catch (SerialControlException se) { if (retries <= 0) throw se; retries--; }
			}
		}
	}
	
	private byte[] query(byte[] cmd, int resplen) throws SerialControlException {
		RaptorHawkState state = (RaptorHawkState) this.state;
		int retries = state.retries;
		while (true) {
			try {
				if (isHawk || isOwlCL320) {
					return query320(cmd,resplen);
				}
				if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII) {
					return query640(cmd,resplen, state.timeout, state.chksum);
				}
			} catch (SerialControlException se) { if (retries <= 0) throw se; retries--; }
		}
	}

	
}
