import java.io.OutputStream;

class RaptorHawkControl extends CameraControlRS232 {
	double FPSCLK = 0;
	int ROIMOD = 2;
	boolean isHawk = false;
	boolean isOwlCL320 = false;
	boolean isOwlCL640 = false;
	boolean isOwlCL640Mini = false;
	boolean isNinox640 = false;
	boolean isOwl1280COTS = false;
	boolean isNinox1280 = false;
	boolean isFalconIII = false;
	int digitalGainReg = 0xc6;
	int exposureReg = 0xee;
	int periodReg = 0xdd;

	boolean frameRateGui2 = false;

	@Override
	protected int camUploadState(OutputStream stream, CameraState c, CameraState old) throws SerialControlException {
		RaptorHawkState s = (RaptorHawkState) c;
		RaptorHawkState o = (RaptorHawkState) old;
		int comm = 0;
		// Falcon III returns here, so none of the steps below, including the base class upload,
		// run for it on this path.
		if (isFalconIII)
			return camUploadStateFalconIII(stream, c, old);

		if ((o == null || s.analogGain != o.analogGain) && isHawk) {
			// comm++ == 0 holds only for the first group that writes, so the disable command goes
			// out once per upload however many groups change.
			if (comm++ == 0)
				sendDisableExtCom(stream);
			send(stream, 0xe6, (byte) 0x2);
			send(stream, 0xe7, (byte) s.analogGain);
		}
		if ((o == null || s.patternProc != o.patternProc || s.gammaProc != o.gammaProc) && isHawk) {
			if (comm++ == 0)
				sendDisableExtCom(stream);
			send(stream, 0xfa, (byte) ((s.gammaProc << 7) | s.patternProc));
		}
		if (o == null || s.frameRate != o.frameRate || s.framePeriod != o.framePeriod) {
			if (isHawk) {
				if (comm++ == 0)
					sendDisableExtCom(stream);
				// Only 3000 and 2997 select special codes (8 and 10); any other frameRate sends 0.
				send(stream, 0x2a, (byte) (s.frameRate == 3000 ? 8 : s.frameRate == 2997 ? 10 : 0));
			}
			if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isOwl1280COTS || isNinox1280) {
				if (comm++ == 0)
					sendDisableExtCom(stream);
				// This default is used for any frameRate not listed in a switch below.
				long cycle = 200000;
				if (isOwlCL640Mini)
					cycle = LongX.round((s.framePeriod / 1000.0) * FPSCLK);
				if (isOwlCL640) {
					switch (s.frameRate) {
					case 12000:
						// Each case equals 4,000,000,000 / frameRate, e.g. 12000 gives 333333 and
						// 2500 gives 1600000.
						cycle = 1000000 / 3;
						break;
					case 9000:
						cycle = 4000000 / 9;
						break;
					case 6000:
						cycle = 666667;
						break;
					case 5000:
						cycle = 800000;
						break;
					case 3000:
						cycle = 4000000 / 3;
						break;
					case 2500:
						cycle = 1600000;
						break;
					}
				}
				if (isOwlCL320) {
					switch (s.frameRate) {
					case 6000:
						// Each case equals 500,000,000 / frameRate, e.g. 5000 gives 100000.
						cycle = 250000 / 3;
						break;
					case 5000:
						cycle = 100000;
						break;
					case 3000:
						cycle = 166667;
						break;
					case 2500:
						cycle = 200000;
						break;
					}
				}
				if (isOwl1280COTS || isNinox1280) {
					switch (s.frameRate) {
					case 6000: // 6 * 1000
						// Each case is about 7,000,000,000 / frameRate, e.g. 5994 gives 1167835.
						cycle = 1166667;
						break;
					case 5994:
						cycle = 1167835;
						break;
					case 5000: // 5 * 1000
						cycle = 1400000;
						break;
					case 3000: // 3 * 1000
						cycle = 7000000 / 3;
						break;
					case 2997:
						cycle = 2335669;
						break;
					case 2500: // 2.5 * 1000
						cycle = 2800000;
						break;
					case 1000: // 1 * 1000
						cycle = 7000000;
						break;
					}
					if (frameRateGui2) {
						cycle = LongX.round((s.framePeriod / 1000.0) * FPSCLK);
					}
				}
				if ((isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isOwl1280COTS || isNinox1280) && !isNinox1280) {
					// The 32-bit period goes out most significant byte first from periodReg; each
					// byte cast keeps the low 8 bits of the shift.
					send(stream, periodReg + 0, (byte) (cycle >> 24));
					send(stream, periodReg + 1, (byte) (cycle >> 16));
					send(stream, periodReg + 2, (byte) (cycle >> 8));
					send(stream, periodReg + 3, (byte) (cycle >> 0));
				}
			}
			if (isNinox640) {
				long cycle = LongX.round((s.framePeriod / 1000.0) * FPSCLK);
				send(stream, periodReg + 0, (byte) (cycle >> 24));
				send(stream, periodReg + 1, (byte) (cycle >> 16));
				send(stream, periodReg + 2, (byte) (cycle >> 8));
				send(stream, periodReg + 3, (byte) (cycle >> 0));
			}
		}
		if (o == null || s.agcSpeed != o.agcSpeed || s.axcLevel != o.axcLevel || s.aecSpeed != o.aecSpeed || s.autoPeak != o.autoPeak
				|| s.autoAve != o.autoAve || s.autoRoi != o.autoRoi || s.autoRoiGain != o.autoRoiGain || s.mirrorProc != o.mirrorProc) {
			if (comm++ == 0)
				sendDisableExtCom(stream);
			send(stream, 0x2f, (byte) ((s.agcSpeed << 4) | s.aecSpeed)); // ag/ea speed
			send(stream, 0x2d, (byte) IntX.round(MathX.interpolateYtoX(s.autoAve, 0, 255, 0, 100))); // target brightness
			if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
				// axcLevel is split into its bits above 6 and its low 6 bits moved up by 2, e.g.
				// 300 gives 0x04 and 0xB0.
				send(stream, 0x23, (byte) (s.axcLevel >> 6));
				send(stream, 0x24, (byte) (s.axcLevel << 2));
			}
			if (isHawk) {
				// Hawk rescales axcLevel from 0..299 to a 12-bit count, sent high byte then low
				// byte.
				int axc = IntX.round(MathX.interpolateYtoX(s.axcLevel, 0, 299, 0, 4095));
				send(stream, 0x23, (byte) (axc >> 8));
				send(stream, 0x24, (byte) (axc >> 0));
			}
			if (isHawk) { // target ROI
				int roi;
				// Unlisted autoRoi values fall back to selector 0, the same as 41943520; bit 7 of
				// the byte carries mirroring.
				switch (s.autoRoi) {
				case 31457600:
					roi = 5;
					break;
				case 10485880:
					roi = 3;
					break;
				case 15728800:
					roi = 2;
					break;
				case 20971760:
					roi = 1;
					break;
				case 20972000:
					roi = 6;
					break;
				case 41943280:
					roi = 4;
					break;
				case 41943520:
					roi = 0;
					break;
				default:
					roi = 0;
					break;
				}
				send(stream, 0x30, (byte) (roi | (s.mirrorProc != 0 ? 0x80 : 0x00))); // target ROI
			}
			if (isHawk || isOwlCL320)
				send(stream, 0x31, (byte) (s.autoRoiGain << 5)); // ROI gain/averaging mode
			if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280)
				send(stream, 0x31, (byte) (s.autoRoiGain << 6)); // ROI gain/averaging mode
		}
		if (o == null || s.autoRoiLeft != o.autoRoiLeft || s.autoRoiTop != o.autoRoiTop || s.autoRoiHeight != o.autoRoiHeight
				|| s.autoRoiWidth != o.autoRoiWidth) {
			if (comm++ == 0)
				sendDisableExtCom(stream);
			// Offsets and sizes are sent divided by ROIMOD, e.g. a left edge of 100 with ROIMOD 2
			// sends 50; one byte then covers at most 510 pixels.
			send(stream, 0x32, (byte) (s.autoRoiLeft / ROIMOD)); // target ROI x offset
			send(stream, 0x33, (byte) (s.autoRoiTop / ROIMOD)); // target ROI y offset
			if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
				send(stream, 0x35, (byte) (s.autoRoiWidth / ROIMOD)); // target ROI x width
				send(stream, 0x36, (byte) (s.autoRoiHeight / ROIMOD)); // target ROI y width
			}
		}
		if (o == null || s.tecState != o.tecState || s.tecSetpoint != o.tecSetpoint || s.badPixelProc != o.badPixelProc
				|| s.agcState != o.agcState || s.aecState != o.aecState || s.invertProc != o.invertProc || s.mirrorProc != o.mirrorProc
				|| s.fanControl != o.fanControl) {
			if (comm++ == 0)
				sendDisableExtCom(stream);

			byte cmd0 = (byte) (isOwlCL640Mini ? 0x0 : 0x0); // cooler, again/aexp
			byte cmd1 = (byte) (isOwlCL640Mini ? 0x80 : 0x0); // cooler, again

			if ((isOwlCL320 || isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280) && s.tecState != 0)
				cmd0 |= 0x01;
			if (isHawk) {
				if (s.agcState != 0)
					cmd0 |= 0x08; // cooler, again/aexp
				if (s.aecState != 0)
					cmd0 |= 0x02;
			}
			if ((isOwlCL320 || isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280) && s.aecState != 0)
				cmd0 |= 0x02;
			if (isHawk)
				cmd0 |= (s.badPixelProc & 0x30);

			// TEC control
			if (isOwlCL320 && s.tecState != 0) {
				// The setpoint becomes a DAC count by linear interpolation between the calibration
				// counts dacCal0 and dacCal40 at 0 and 40.
				int dac = IntX.round(MathX.interpolateYtoX(s.tecSetpoint, s.dacCal0, s.dacCal40, 0.0, 40.0));
				// The 12-bit count is split into its top 8 bits and its low 4 bits in the upper
				// nibble, e.g. 0xABC gives 0xAB, 0xC0.
				send(stream, new byte[] { 0x53, (byte) 0x98, 0x03, 0x22, (byte) (dac >> 4), (byte) (dac << 4), 0x50 }); // DAC channel 3 operation
			}
			if ((isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280) && s.tecState != 0) {
				int dac = IntX.round(MathX.interpolateYtoX(s.tecSetpoint, s.dacCal0, s.dacCal40, 0.0, 40.0));
				send(stream, 0xfb, (byte) (dac >> 8));
				send(stream, 0xfa, (byte) (dac >> 0));
			}

			// visual control
			if (isOwlCL640 || isNinox640) {
				if (s.mirrorProc != 0)
					cmd0 |= 0x80;
				if (s.invertProc != 0)
					cmd0 |= 0x40;
			}
			if (isOwl1280COTS) {
				cmd0 |= s.mirrorProc << 6;
			}
			if (isOwlCL640 && s.agcState != 0)
				cmd1 |= 0x02; // AGC on

			// visual control
			if (isOwlCL640Mini) {
				if ((s.mirrorProc & 0x1) != 0)
					cmd0 |= 0x80; // column mirror
				if (s.invertProc != 0)
					cmd0 |= 0x40; // invert pixel
				if (s.aecState != 0)
					cmd0 |= 0x02;
				if (s.agcState != 0)
					cmd1 |= 0x02; // AGC on
			}

			if (isNinox640 || isNinox1280) {
				// The fan bit is set or cleared explicitly so it follows fanControl in both
				// directions.
				if (s.fanControl != 0)
					cmd0 |= 0x04;
				else
					cmd0 &= ~0x04;
			}

			send(stream, 0x00, cmd0); // cooler, again/aexp

			if (isOwlCL640Mini) {
				send(stream, 0x01, cmd1); // cooler, again

			}
			// When automatic gain or exposure has just been switched off, the camera's current
			// values are read back into s. This must come before the manual gain and exposure
			// writes below, so they start from what the camera was using.
			if (stream == null && o != null) {
				if (s.agcState == 0 && o.agcState != 0) {
					if (isHawk) {
						byte bb4[] = new byte[] { 0x53, (byte) 0x98, 0x01, 0x20, 0x50 };
						byte bb[] = new byte[] { 0x53, (byte) 0x99, 0x02, 0x50 };
						query(bb4, 0);
						bb = query(bb, 2);
						// emGain is rebuilt from 12 bits: 8 from the first byte and the top nibble
						// of the second.
						s.emGain = ((bb[0] & 0xff) << 4) | ((bb[1] >> 4) & 0x0f);
					}
					if (isOwlCL640Mini || isOwl1280COTS)
						s.roicGain = (query(0xf2) & (0x6)) != 0 ? 1 : 0;
					if (isNinox1280)
						s.roicGain = (query(0xf2) & (0x3)) != 0 ? 1 : 0;

				}
				if (s.aecState == 0 && o.aecState != 0) {
					if (isHawk) {
						s.exposure = ((((((query(0x6a) & 0xff) << 8) | (query(0x6b) & 0xff)) * 32) / expClk(s)) * 1000.0);
					}
					if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
						s.exposure = (((((query(exposureReg + 0) & 0xffL) << 24) | ((query(exposureReg + 1) & 0xffL) << 16)
								| ((query(exposureReg + 2) & 0xffL) << 8) | ((query(exposureReg + 3) & 0xffL) << 0)) / expClk(s)) * 1000.0);
						s.digitalGain = MathX
								.gainToDBGain(((((query(digitalGainReg + 0) & 0xff) << 8) | ((query(digitalGainReg + 1) & 0xff) << 0)) / 256.0));
					}
				}
			}
		}
		if ((isHawk || isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS)
				&& (o == null || s.exposure != o.exposure || s.aecState != o.aecState) && s.aecState == 0) {
			if (comm++ == 0)
				sendDisableExtCom(stream);
			// Manual exposure is written only while AEC is off, so it never overrides automatic
			// exposure.
			long exp = LongX.round((s.exposure / 1000.0) * expClk(s));
			if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
				send(stream, exposureReg + 0, (byte) (exp >> 24));
			}
			send(stream, exposureReg + 1, (byte) (exp >> 16));
			send(stream, exposureReg + 2, (byte) (exp >> 8));
			send(stream, exposureReg + 3, (byte) (exp >> 0));
		}
		if (o == null || s.aecState != o.aecState || s.digitalGain != o.digitalGain) {
			if (comm++ == 0)
				sendDisableExtCom(stream);
			if (isHawk) {
				// Hawk digital gain is counted in 0.03125 dB steps offset by 6 dB, e.g. 0 dB gives
				// 192. It goes out as high 6 bits tagged 0xc0 and low 6 bits tagged 0x80, each
				// after selecting 0xe6 = 1.
				int dadjust = IntX.round((s.digitalGain + 6.0) / 0.03125);
				send(stream, 0xe6, (byte) 0x1);
				send(stream, 0xe7, (byte) (0xc0 | (dadjust >> 6))); // 0xc0 resync
				send(stream, 0xe6, (byte) 0x1);
				send(stream, 0xe7, (byte) (0x80 | (dadjust & 0x3f)));
			}
			if ((isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) && s.aecState == 0) {
				// Linear gain is sent in 1/256 units, e.g. a gain of 2.0 sends 512 as 0x02, 0x00.
				int dadjust = IntX.round(MathX.dBGainToGain(s.digitalGain) * 256.0);
				send(stream, digitalGainReg + 0, (byte) (dadjust >> 8));
				send(stream, digitalGainReg + 1, (byte) (dadjust >> 0));
			}
		}
		if ((o == null || s.emGain != o.emGain || s.agcState != o.agcState) && isHawk && s.agcState == 0) {
			if (comm++ == 0)
				sendDisableExtCom(stream);
			// emGain is packed like the DAC count: top 8 bits, then the low nibble in the upper
			// half of the next byte.
			send(stream, new byte[] { 0x53, (byte) 0x98, (byte) 0x03, 0x20, (byte) (s.emGain >> 4), (byte) ((s.emGain & 0xf) << 4), 0x50 }); // OP Ch.3,3,Sngl'
		}

		if (isNinox1280) {
			boolean videoModeChanged = false;
			boolean longExpModeChanged = false;
			boolean exposureChanged = false;
			boolean resync = false;
			if (o != null) {
				videoModeChanged = true;
				if (s.videoMode == o.videoMode && s.trigPolarity == o.trigPolarity && s.roicGain == o.roicGain)
					videoModeChanged = false;

				longExpModeChanged = true;
				if (s.longExpMode == o.longExpMode)
					longExpModeChanged = false;
				exposureChanged = true;
				if (s.exposure == o.exposure && s.exposureLong == o.exposureLong && s.aecState == o.aecState)
					exposureChanged = false;
			}

			if (o == null || videoModeChanged || longExpModeChanged || exposureChanged) {
				if (comm++ == 0)
					sendDisableExtCom(stream);
				int flag = 0;
				if (s.videoMode == 99) // 2Tap Global
				{
				}
				if (s.videoMode == IntX.CC(120, 115)) // AFR
				{
					flag |= ((s.trigPolarity == 0 ? 0x20 : 0) | 0x40); // ASMT SCSIM
				}
				if (s.roicGain != 0)
					flag |= 0x02;
				if (s.longExpMode != 0)
					flag |= 0x1c;
				if (o != null && resync && !videoModeChanged && !longExpModeChanged && exposureChanged) {
					if (s.aecState == 0) {
						long exp = LongX.round((s.exposure / 1000.0) * expClk(s));
						if (s.longExpMode != 0)
							exp = LongX.round((s.exposureLong / 1000.0) * expLongClk(s));
						send(stream, exposureReg + 0, (byte) (exp >> 24));
						send(stream, exposureReg + 1, (byte) (exp >> 16));
						send(stream, exposureReg + 2, (byte) (exp >> 8));
						send(stream, exposureReg + 3, (byte) (exp >> 0));
					}
				} else if (o != null && resync && videoModeChanged && !longExpModeChanged && !exposureChanged) {
					if (s.videoMode == 99) // 2Tap Global
						send(stream, 0xf2, (byte) flag);
					if (s.videoMode == IntX.CC(120, 115)) // AFR
					{ // initialize SCSIM cycle to avoid mis-count
						send(stream, 0xf2, (byte) (flag & ~0x40));
						send(stream, 0xf2, (byte) flag);
					}
				} else {
					// The long-exposure bits are cleared before the exposure registers are loaded;
					// in long mode the short value is 0 and the long value is loaded last.
					send(stream, 0xf2, (byte) (flag & ~0x1c)); // longexposure off
					long exp = LongX.round((s.exposure / 1000.0) * expClk(s));
					if (s.longExpMode != 0)
						exp = 0;
					send(stream, exposureReg + 0, (byte) (exp >> 24));
					send(stream, exposureReg + 1, (byte) (exp >> 16));
					send(stream, exposureReg + 2, (byte) (exp >> 8));
					send(stream, exposureReg + 3, (byte) (exp >> 0));
					if (s.videoMode == 99) // 2Tap Global
						send(stream, 0xf2, (byte) (flag));
					if (s.videoMode == IntX.CC(120, 115)) // AFR
					{ // initialize SCSIM cycle to avoid mis-count
						send(stream, 0xf2, (byte) (flag & ~0x40));
						send(stream, 0xf2, (byte) (flag));
					}
					if (s.longExpMode != 0) {
						exp = LongX.round((s.exposureLong / 1000.0) * expLongClk(s));
						send(stream, exposureReg + 0, (byte) (exp >> 24));
						send(stream, exposureReg + 1, (byte) (exp >> 16));
						send(stream, exposureReg + 2, (byte) (exp >> 8));
						send(stream, exposureReg + 3, (byte) (exp >> 0));
					}
				}
			}
		}

		if ((isHawk || isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS)
				&& (o == null || s.videoMode != o.videoMode || s.trigPolarity != o.trigPolarity
						|| (s.agcState != o.agcState && (isOwlCL640 || isOwlCL640Mini || isOwl1280COTS || isNinox1280))
						|| (s.roicGain != o.roicGain && (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280)) || s.longExpMode != o.longExpMode)) {
			if (comm++ == 0)
				sendDisableExtCom(stream);

			int flag = 0;
			if (s.videoMode == 99) // 2Tap Global
			{
			}
			if (s.videoMode == IntX.CC(120, 115)) // AFR
			{
				flag |= ((s.trigPolarity == 0 ? 0x20 : 0) | 0x40); // ASMT SCSIM
			}
			if ((isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS) && s.roicGain != 0)
				flag |= 0x02;
			if ((isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS) && s.roicGain != 0)
				flag |= 0x04;
			if (s.videoMode == 99) // 2Tap Global
				send(stream, 0xf2, (byte) flag);
			if (s.videoMode == IntX.CC(120, 115)) // AFR
			{ // initialize SCSIM cycle to avoid mis-count
				send(stream, 0xf2, (byte) (0x0));
				send(stream, 0xf2, (byte) flag);
			}
		}

		if ((o == null || s.trigDelay != o.trigDelay) && (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280)) {
			if (comm++ == 0)
				sendDisableExtCom(stream);
			// trigDelay is divided by 1,000,000 and scaled by the trigger clock to a 32-bit count
			// on 0xe9..0xec, most significant byte first.
			long delay = LongX.round((s.trigDelay / 1000000.0) * trigClk(s));
			send(stream, 0xe9, (byte) (delay >> 24));
			send(stream, 0xea, (byte) (delay >> 16));
			send(stream, 0xeb, (byte) (delay >> 8));
			send(stream, 0xec, (byte) (delay >> 0));
		}
		if ((o == null || s.nucState != o.nucState || s.badPixelProc != o.badPixelProc)
				&& (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280)) {
			if (comm++ == 0)
				sendDisableExtCom(stream);
			int nucProc = 0x0;
			// The NUC state sits in bits 4..6 on the Mini and bits 5..7 elsewhere; the mask keeps
			// larger values out of other bits. State 8 masks to 0 there and is signalled by bit 4
			// instead.
			if (isOwlCL640Mini)
				nucProc |= (s.nucState << 4) & 0x70;
			else
				nucProc |= (s.nucState << 5) & 0xe0;
			if ((isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280) && s.nucState == 8)
				nucProc |= 0x10;
			if ((isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) && s.badPixelProc != 0)
				nucProc |= 0x01;
			send(stream, 0xf9, (byte) nucProc); // NUC and bad pixel processing
		}
		if ((o == null || s.roicGain != o.roicGain) && isOwlCL320) {
			int[] fpgaRequire = { 2, 17 };
			int data;
			// The FPGA version compared with 2.17 selects one of two 32-bit words, sent most
			// significant byte first to 0xe4..0xe7.
			if (IntX.compareInts(s.fpgaVersions, fpgaRequire) < 0) {
				data = s.roicGain == 0 ? 0x3ffc0004 : 0x2ffc0004;
			} else {
				data = s.roicGain == 0 ? 0x32400004 : 0x22400004;
			}
			for (int i = 0; i < 4; i++)
				send(stream, 0xe4 + i, (byte) (data >> 8 * (3 - i)));
		}

		if ((o == null || s.aieState != o.aieState) && (isOwlCL640 || isOwlCL640Mini || isNinox640)) {
			if (comm++ == 0)
				sendDisableExtCom(stream);
			send(stream, 0xfd, s.aieState == 1 ? (byte) 0x43 : 0x22); // show AIE correction effect
		}
		// External communication is re-enabled only if some group disabled it.
		if (comm > 0) {
			sendEnableExtCom(stream);
		}

		return super.camUploadState(stream, c, old);
	}
}
