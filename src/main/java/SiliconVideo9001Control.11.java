class SiliconVideo9001Control
  extends CameraControlRS232


{
boolean isXX9M001 = false, isXX9T001 = false, isXX9P001 = false,
            isXX9N001 = false, isXX9J001 = false, isXX9F002 = false;

SerialControl rs232;

// List of allowed gain values.
double[] anagainrgblist = new double[48]; 

// Gain registers for each color.
int[] gainregs = {46,44,45,43};
/**
 * Register addresses per channel, in the same order as anagainrgb.
 */
int[] gainregs9N001 = {12380+0,12376+0,12376+2,12374+0};

boolean combined9T001Gains = true; // gain registers of the 9T001/9P001 use the combined format

boolean combined9N001Gains = false; // gain registers of the 9N001 use the combined format

/**
 * Reads the sensor registers over the port into the state and picks the register map from the chip
 * flags. Query errors propagate unless they are caught below.
 */
private void camDownloadState(final Object port, final CameraState camState )
throws SerialControlException
	{

	final SiliconVideo9001State siliconState = (SiliconVideo9001State)camState;

	if(isXX9N001 | isXX9J001 | isXX9F002)
		{
		// #9N001 Register mode.

		int val = querySensor(port, 0x3040);
		// Packs the vertical direction ('B' or 'T') into the low byte and the horizontal direction
		// ('L' or 'R') into the high byte.
		siliconState.scanDirection = ((val & 0x8000) != 0 ? 'B' : 'T')
			| ((val & 0x4000) != 0 ? 'L' : 'R') << 8;

		if(isXX9J001 | isXX9F002)
			{
			siliconState.subbinning = (val & 0x800) != 0 ? 3 : 0;

			if(isXX9J001)
				siliconState.subbinsum = (val & 0x2000) != 0 ? 3 : 0;

			if(isXX9F002)
				siliconState.subbinsum = (querySensor(port, 0x3178) & 0x10) != 0 ? 3 : 0;

			siliconState.subresample = (querySensor(port, 0x306e) & 0x10) != 0 ? 3 : 0;
			}

		siliconState.testdata = querySensor(port, 0x3070);

		if(isXX9N001)
			{
			// Digital gain in dB from bits 12-14, so code 2 gives about 6.02 dB. 9F002 reads four
			// bits instead.
			if(!combined9N001Gains)
				siliconState.diggaingang = 20 * MathX.log10((querySensor(port, 0x3056) >> 12) & 0x7);

			for(int i = 0;i < 4;i++)
				{
				int luttable = codeToIndex9N001(querySensor(port, gainregs9N001[i]) & (combined9N001Gains ? 0x73FF : 0x3FF));

				// The stored dB value is replaced only when it maps to a different table index. An
				// exact value that rounds to the register's index is kept.
				if(luttable != dBGainToIndex9N001(siliconState.anagainrgb[i]))
					siliconState.anagainrgb[i] = indexToDBGain9N001(luttable);
				}
			}

		if(isXX9J001)
			{
			if(!combined9N001Gains)
				siliconState.diggaingang = 20 * MathX.log10((querySensor(port, 0x3056) >> 12) & 0x7);

			for(int i = 0;i < 4;i++)
				{
				int luttable = codeToIndex9J001(querySensor(port, gainregs9N001[i]) & 0xFFF);

				if(luttable != gainToIndex9J001(MathX.dBGainToGain(siliconState.anagainrgb[i])))
					siliconState.anagainrgb[i] = MathX.gainToDBGain(indexToGain9J001(luttable));
				}
			}

		if(isXX9F002)
			{
			if(!combined9N001Gains)
				siliconState.diggaingang = 20 * MathX.log10((querySensor(port, 0x3056) >> 12) & 0xF);

			for(int i = 0;i < 4;i++)
				{
				int luttable = codeToIndex9F001(querySensor(port, gainregs9N001[i]) & 0xFFF);

				if(luttable != gainToIndex9F001(MathX.dBGainToGain(siliconState.anagainrgb[i])))
					siliconState.anagainrgb[i] = MathX.gainToDBGain(indexToGain9F001(luttable));
				}
			}

		// Recomputes the ganged gain from the four channel gains, bounded by the first and last
		// entries of anagainrgblist.
		siliconState.anagaingang =
			DoubleX.setGangValuesAsMin(siliconState.anagaingang, siliconState.anagainrgb, anagainrgblist[0], anagainrgblist[anagainrgblist.length - 1], false);

		if(isXX9J001 | isXX9F002)
			{
			// Scaling.
			if(querySensor(port, 0x400) == 0)
				siliconState.subscale = 1.0;
			else
				siliconState.subscale = querySensor(port, 0x404) / 16.0;
			}

		// AOI.

		int xstart = querySensor(port, 0x344);
		int ystart = querySensor(port, 0x346);
		siliconState.aoiLeft = xstart - siliconState.XBORDER;
		siliconState.aoiTop = ystart - siliconState.YBORDER;
		// The end register is inclusive and the border terms cancel. For example, start 8 and end
		// 1287 give a width of 1280.
		siliconState.aoiWidth = querySensor(port, 0x348) - siliconState.XBORDER - (xstart - siliconState.XBORDER) + 1;
		siliconState.aoiHeight = querySensor(port, 0x34a) - siliconState.YBORDER - (ystart - siliconState.YBORDER) + 1;

		// Subsampling.

		int subsamplex = (val >> 6) & 0x7;
		int subsampley = (val >> 0) & 0x3F;

		// Some sensors reject 0x382/0x386 with code -23. In that case the values taken from the
		// mode-register bits are kept. Any other error is rethrown.
		try
			{
			subsamplex = querySensor(port, 0x382);
			subsampley = querySensor(port, 0x386);
			}
		catch(SerialControlException cc)
			{
			if(cc.code != -23)
				throw cc;
			}

		// The register holds 2n-1, and this turns it back into n: 1 gives 1, 3 gives 2, 7 gives 4.
		// A raw 0 gives 0, which the check below replaces with 1x1.
		subsamplex = (subsamplex + 1) / 2;
		subsampley = (subsampley + 1) / 2;

		// Packs x into the high byte and y into the low byte.
		siliconState.subsample = (subsamplex << 8) | subsampley;

		if(subsamplex == 0 || subsampley == 0)
			siliconState.subsample = (1 << 8) | 1;

		// Video mode.

		if((querySensor(port, 0x301A) & 0x100) != 0)
			siliconState.videoMode = 20;
		else
			siliconState.videoMode = 99;

		val = querySensor(port, 0x3048);
		int val2 = querySensor(port, 0x3046);

		if(isXX9F002)
			{
			// Strobe mode.

			if(val == 0xffff)
				siliconState.strobeMode = 0x65 | ((val2 & 0x80) != 0 ? (128) : 0);
			else
				{
				siliconState.strobeMode = 0x70 | ((val2 & 0x80) != 0 ? (128) : 0);
				// Each strobe register count is 16 clocks here and 256 clocks on the other chips.
				// The all-ones value selects mode 0x65 and leaves the period unchanged.
				double clklen = 16 / (vt_sys_clk(siliconState)*1e3);
				siliconState.strobePeriod = val * clklen;
				}
			}
		else
			{
			// Strobe mode.

			if(val == 1023)
				siliconState.strobeMode = 0x65 | ((val2 & 0x80) != 0 ? (128) : 0);
			else
				{
				siliconState.strobeMode = 0x70 | ((val2 & 0x80) != 0 ? (128) : 0);
				double clklen = 256 / (clk_op(siliconState)*1e3);
				siliconState.strobePeriod = val * clklen;
				}
			}

		// Blanking.

		siliconState.hBlank = querySensor(port, 0x300C);
		siliconState.vBlank = querySensor(port, 0x300A);

		// Integration time.

		if(siliconState.videoMode == 20)
			{
			if(isXX9N001)
				{
				double onetickus = 512/(siliconState.pixelClkFreq*2*1e3);
				siliconState.exposure = (querySensor(port, 0x3166) - querySensor(port, 0x3162)) * onetickus;
				}

			if(isXX9J001 | isXX9F002)
				{
				// Bits 4-5 can only take four values and all four are handled, so the denominator
				// never stays 0.
				double denominator = 0;

				int reset = querySensor(port, 0x315E);

				// Bits 4-5 select the tick divider.
				switch((reset & 0x30) >> 4)
					{
					case 0x00: denominator =  512; break;
					case 0x01: denominator = 2048; break;
					case 0x02: denominator =  128; break;
					case 0x03: denominator =   32; break;
					}

				// With denominator 512 and pixelClkFreq 50, one tick is 512 / 100000 = 0.00512.
				double onetickus = denominator / (siliconState.pixelClkFreq * 2 * 1e3);

				// Each tick count is split over two 16-bit registers, high word first. The long
				// cast keeps the shift from overflowing an int.
				long low = (long) querySensor(port, 0x3164) << 16 | querySensor(port, 0x3162);
				long high = (long) querySensor(port, 0x3168) << 16 | querySensor(port, 0x3166);

				siliconState.exposure = (high - low) * onetickus;
				}
			}
		else
			{
			double onerowtime = infoLinePeriod(siliconState);
			int totalRows = querySensor(port, 0x3012);
			double onetickus;

			siliconState.exposure = totalRows * onerowtime/1e3 ;

            // For 9J001/9N001 the fine count in register 0x3014, measured in pixel clocks, is
            // added to the whole-row time. If that register reports -23, only the row time is
            // kept.
            if(isXX9J001 | isXX9N001)
            	try  {onetickus = totalRows * onerowtime/1e3 + querySensor(port, 0x3014) / (vt_pix_clk(siliconState)*1e3); 
            	      siliconState.exposure = onetickus;}
            catch(SerialControlException cc)
            	{
            	if(cc.code != -23)
            		throw cc;
            	}

			siliconState.framePeriod = 1000.0 / infoFrameRate(siliconState);
			}
		}
	else
		{
		// Waits before reading. Chips other than 9M001 and 9P001 wait only when lastReg[8] is 0.
		if(isXX9M001)
			rs232.sleep(500);
		else if(isXX9P001)
			rs232.sleep(500);
		else
			if(siliconState.lastReg[8] == 0)
				rs232.sleep(500);

		int val = querySensor(port, 0x07);
		siliconState.chipenable = ((val & 2) == 0) ? 0 : 1;

		// Blanking.

		siliconState.hBlank = querySensor(port, 0x05);
		siliconState.vBlank = querySensor(port, 0x06);

		if(isXX9M001)
			{
			siliconState.testdata = ((val & 64) == 0) ? 0 : 1;

			// Gains.

			for(int i = 0;i < 4;i++)
				{
				int g = querySensor(port, gainregs[i]);
				g = codeToIndex9M001(g);

				if(g != dBGainToIndex9M001(siliconState.anagainrgb[i]))
					siliconState.anagainrgb[i] = indexToDBGain9M001(g);
				}

			siliconState.anagaingang = 
				DoubleX.setGangValuesAsMin(siliconState.anagaingang, siliconState.anagainrgb, anagainrgblist[0], anagainrgblist[anagainrgblist.length - 1], false);

			// AOI and sub-sampling.

			siliconState.aoiWidth = 1 + querySensor(port, 4) - 2;
			siliconState.aoiHeight = 1 + querySensor(port, 3);
			siliconState.aoiLeft = querySensor(port, 2) - 20;
			siliconState.aoiTop = querySensor(port, 1) - 12;

			int temp1 = querySensor(port, 30);
			int temp2 = querySensor(port, 32);

			// The value 0x400 matches no case and leaves strobeMode unchanged.
			switch(temp1 & 0x600)
				{
				case 0x000:
					siliconState.strobeMode = 0;
					break;

				case 0x200:
					siliconState.strobeMode = 49;
					break;

				case 0x600:
					siliconState.strobeMode = 101;
					break;
				}

			int hors = 1, vert = 1;

			if((temp2 & 0x10) != 0)
				hors = 2;
			else if((temp1 & 0x08) != 0)
				hors = 4;
			else if((temp1 & 0x20) != 0)
				hors = 8;

			if((temp2 & 0x08) != 0)
				vert = 2;
			else if((temp1 & 0x04) != 0)
				vert = 4;
			else if((temp1 & 0x10) != 0)
				vert = 8;

			siliconState.subsample = (vert << 8) | hors;

			if((temp2 & 0x8000) != 0)
				siliconState.scanDirection = IntX.CC('R','B');
			else
				siliconState.scanDirection = IntX.CC('R','T');

			if((temp1 & 0x100) != 0)
				siliconState.videoMode = 115;
			else
				siliconState.videoMode = 99;

			// Black offset.

			temp2 = querySensor(port, 0x62);

			if((temp2 & 0x0001) != 0)
				siliconState.blackLevelMode = 109;
			else if((temp2 & 0x0004) != 0)
				siliconState.blackLevelMode = 99;
			else if((temp2 & 0x0002) != 0)
				siliconState.blackLevelMode = 100;
			else
				siliconState.blackLevelMode = 110;

			if(siliconState.blackLevelMode == 109)
				{
				// Each register holds a 9-bit two's-complement offset, so 0x1FF becomes -1. Note
				// the register-to-channel order: 0x60 goes to 3, 0x61 to 0, 0x63 to 2 and 0x64 to
				// 1.
				siliconState.blackrgb[3] = IntX.signExtend(querySensor(port, 0x60), 9);
				siliconState.blackrgb[0] = IntX.signExtend(querySensor(port, 0x61), 9);
				siliconState.blackrgb[2] = IntX.signExtend(querySensor(port, 0x63), 9);
				siliconState.blackrgb[1] = IntX.signExtend(querySensor(port, 0x64), 9);
				}

			// Integration timing.

			double onerowtime = infoLinePeriod(siliconState);

			int rows = querySensor(port, 0x09);
			int residual = querySensor(port, 0x0C);

			// A zero residual means whole rows only.
			if(residual == 0)
				siliconState.exposure = rows * onerowtime/1e3;
			else
				 siliconState.exposure = (onerowtime - 180 - residual * 4) / (1e3*siliconState.pixelClkFreq);

			siliconState.framePeriod = 1000.0 / infoFrameRate(siliconState);
			}

		if(isXX9T001)
			{
			siliconState.testdata = ((val & 64) == 0) ? 0 : 1;

			// Black level.

			siliconState.blacklevel = querySensor(port, 0x49) >> 2;

			// Gains.

			if(!combined9T001Gains)
				siliconState.diggaingang = 20 * MathX.log10(1+((querySensor(port, 0x2b) >> 8) & 0xFF)/8.0);

			for(int i = 0;i < 4;i++)
			   {
				if(!combined9T001Gains)
					{
					int luttable = codeToIndex9T001(querySensor(port, gainregs[i]) & 0xFF);

					if(luttable != dBGainToIndex9T001(siliconState.anagainrgb[i]))
						siliconState.anagainrgb[i] = indexToDBGain9T001(luttable);
					}
				else
					{
					int luttable = codeToIndex9T001(querySensor(port, gainregs[i]));

					if(luttable != dBGainToIndex9T001(siliconState.anagainrgb[i]))
						siliconState.anagainrgb[i] = indexToDBGain9T001(luttable);
					}
			   }

			siliconState.anagaingang =
				DoubleX.setGangValuesAsMin(siliconState.anagaingang, siliconState.anagainrgb, anagainrgblist[0], anagainrgblist[anagainrgblist.length - 1], false);

			// Area of interest.

			siliconState.aoiWidth = 1 + querySensor(port, 4) - 2;
			siliconState.aoiHeight = 1 + querySensor(port, 3);
			siliconState.aoiLeft = querySensor(port, 2) - 32;
			siliconState.aoiTop = querySensor(port, 1) - 20;

			int temp1 = querySensor(port, 30);
			int temp2 = querySensor(port, 33);

			switch(temp1 & 0x600)
				{
				case 0x000:
					siliconState.strobeMode = 0;
					break;

				case 0x200:
					siliconState.strobeMode = 49;
					break;

				case 0x600:
					siliconState.strobeMode = 101;
					break;
				}

			// If the low bits of register 33 are 0x2, videoMode keeps its previous value.
			switch(temp1 & 0x100)
				{
				case 0x000:
					siliconState.videoMode = 99;
					break;

				case 0x100:
					switch(temp2 & 0x0003)
						{
						case 0x0000:
							siliconState.videoMode = 115;
							break;

						case 0x0001:
							siliconState.videoMode = 17;
							break;

						case 0x0003:
							siliconState.videoMode = 1;
							break;
						}
					break;
				}

			// Manual black level.

			if((querySensor(port, 0x0062) & 0x0001) != 0)
				siliconState.blackLevelMode = 109;
			else
				siliconState.blackLevelMode = 110;

			if(siliconState.blackLevelMode == 109)
				{
				siliconState.blackrgb[3] = IntX.signExtend(querySensor(port, 0x60), 9);
				siliconState.blackrgb[0] = IntX.signExtend(querySensor(port, 0x61), 9);
				siliconState.blackrgb[2] = IntX.signExtend(querySensor(port, 0x63), 9);
				siliconState.blackrgb[1] = IntX.signExtend(querySensor(port, 0x64), 9);
				}

			// Subsampling.

			int hsub = 1;
			int vsub = 1;

			int subxreg = querySensor(port, 34);
			int subyreg = querySensor(port, 35);

			// The x register sets vsub and the y register sets hsub. Register 35 is switched last,
			// so its binning flag wins. Unlisted codes leave the factor at 1 and keep the earlier
			// subbinning.
			switch(subxreg)
				{
				case  0x00: vsub = 1; break;
				case  0x01: vsub = 2; siliconState.subbinning = 0; break;
				case  0x03: vsub = 4; siliconState.subbinning = 0; break;
				case  0x07: vsub = 8; siliconState.subbinning = 0; break;
				case  0x11: vsub = 2; siliconState.subbinning = 1; break;
				case  0x23: vsub = 4; siliconState.subbinning = 1; break;
				case  0x27: vsub = 8; siliconState.subbinning = 1; break;
				}

			switch(subyreg)
				{
				case  0x00: hsub = 1; break;
				case  0x01: hsub = 2; siliconState.subbinning = 0; break;
				case  0x03: hsub = 4; siliconState.subbinning = 0; break;
				case  0x07: hsub = 8; siliconState.subbinning = 0; break;
				case  0x11: hsub = 2; siliconState.subbinning = 1; break;
				case  0x23: hsub = 4; siliconState.subbinning = 1; break;
				case  0x27: hsub = 8; siliconState.subbinning = 1; break;
				}

			siliconState.subsample = (hsub << 8) | vsub;

			// Integration timing.

			int rows = querySensor(port, 9);
			int hires = querySensor(port, 8);
			int residual = querySensor(port, 12);

			// Register 8 supplies the high 16 bits and register 9 the low 16 bits of the row
			// count. The long cast keeps the shift from overflowing an int. For example, hires 1
			// and rows 0x0010 give 65552 rows.
			long regressions = (long) hires << 16 | rows & 0xFFFF;
			siliconState.exposure = (regressions) * (infoLinePeriod(siliconState)/1e3)
			                      + (132 + (-code9T001Reg22P1(siliconState) + -residual)) / (siliconState.pixelClkFreq * 1000.0); 
			
			siliconState.framePeriod = 1000.0 / infoFrameRate(siliconState);
			}

		if(isXX9P001)
			{
			siliconState.outputSlewRate = (val >> 10) & 0x7;
			siliconState.pixclkSlewRate = (val >>  7) & 0x7;

			// Gains.

			if(!combined9T001Gains)
				siliconState.diggaingang = 20 * MathX.log10(1+((querySensor(port, 0x2b) >> 8) & 0xFF)/8.0);

			for(int i = 0;i < 4;i++)
				{
				int luttable = codeToIndex9P001(querySensor(port, gainregs[i]) & (combined9T001Gains ? 0xFFFF : 0xFF));

				if(luttable != dBGainToIndex9P001(siliconState.anagainrgb[i]))
					{
					siliconState.anagainrgb[i] = indexToDBGain9P001(luttable);
					}
				}

			siliconState.anagaingang =
				DoubleX.setGangValuesAsMin(siliconState.anagaingang, siliconState.anagainrgb, anagainrgblist[0], anagainrgblist[anagainrgblist.length - 1], false);

			// Sub-binning.

			val = querySensor(port, 32);

			siliconState.scanDirection = ((val & 0x8000) != 0 ? 'B' : 'T')
				| ((val & 0x4000) != 0 ? 'L' : 'R') << 8;

			siliconState.subbinsum = (val & 0x20) != 0 ? 1 : 0;

			// Manual black level.

			try  {int val2 = querySensor(port, 0x62);
				  // Bit 6 of register 32 is combined with bit 0 of register 0x62, and all four
				  // combinations are mapped.
				  switch(val & 0x40 | val2 & 0x01)
				   {
				   case 0x40: siliconState.blackLevelMode = 110;   break;
				   case 0x00: siliconState.blackLevelMode = 109;   break;
				   case 0x41: siliconState.blackLevelMode = 28014; break;
				   case 0x01: siliconState.blackLevelMode = 28013; break;
				   }

				  if( siliconState.blackLevelMode == 109 )
					siliconState.blacklevel = IntX.signExtend(querySensor( port, 75 ), 12);

	             // Modes 28013 (0x6D6D) and 28014 (0x6D6E) both have high byte 0x6D, so the
	             // per-channel offsets are read for either of them. The single-byte modes 109 and
	             // 110 never pass this test.
	             if((siliconState.blackLevelMode & 0xFF00) == 0x6D00)
		           {
		           siliconState.blackrgb[3] = IntX.signExtend(querySensor(port, 0x60), 9);
		           siliconState.blackrgb[0] = IntX.signExtend(querySensor(port, 0x61), 9);
		           siliconState.blackrgb[2] = IntX.signExtend(querySensor(port, 0x63), 9);
		           siliconState.blackrgb[1] = IntX.signExtend(querySensor(port, 0x64), 9);
				   }
        		}
        	catch(SerialControlException e)
        		{
        		// When a port is present, a failed read falls back to mode 110 with zeroed
        		// offsets. With a null port the error propagates.
        		if(port==null) throw e;
        		siliconState.blackLevelMode = 110;
        		siliconState.blacklevel = 0;
       			siliconState.blackrgb[3] = siliconState.blackrgb[0] =
        		siliconState.blackrgb[2] = siliconState.blackrgb[1] = 0;
				}

			// Test data.

			int val2 = querySensor(port, 0xA0);

			// Any value other than 0 here lies in the range 1 to 16, taken from bits 3-6 plus one.
			if((val2 & 1) == 0)
				siliconState.testdata = 0;
			else
				siliconState.testdata = ((val2 >> 3) & 15) + 1;

			// Area of interest and subsampling/subbinsum.

			siliconState.aoiHeight = querySensor(port, 3) + 1;
			siliconState.aoiTop = querySensor(port, 1)-54;

			if(siliconState.scanDirection >> 8 == 'L')
				{
				// When mirrored ('L'), the pad is 2, 4, 6 or 8 from bits 4-5, and the left edge is
				// measured back from MAXWIDTH. For example, MAXWIDTH 1000, reg2 900, width 200 and
				// pad 2 give a left edge of 100 - 202 + 16 = -86.
				int pad = (((code9P001Reg23(siliconState) >> 4) & 3) + 1) * 2;
				siliconState.aoiWidth = querySensor(port, 4) + 1 - pad;
				siliconState.aoiLeft = (siliconState.MAXWIDTH - querySensor(port, 2)) - (siliconState.aoiWidth + pad) + 16;
				}
			else
				{
				siliconState.aoiWidth = querySensor(port, 4) + 1;
				siliconState.aoiLeft = querySensor(port, 2) - 16;
				}

			// Scan mode and strobe-timing.

			val = querySensor(port, 30);

			switch(val & 0x1c0)
				{
	            case 0x000: siliconState.videoMode = 99; break;
				case 0x100: siliconState.videoMode = 115; break;
				case 0x140: siliconState.videoMode = 17; break;
				case 0x180: siliconState.videoMode = 20; break;
				case 0x1c0: siliconState.videoMode = 5; break;
				}

			switch(val & 0x30)
				{
				case 0x00: siliconState.strobeMode = 0;   break;
				case 0x10: siliconState.strobeMode = 101; break;
				case 0x30: siliconState.strobeMode = 105; break;
				}

			siliconState.strobeEnd = (val >> 0) & 3;
			siliconState.strobeStart = (val >> 2) & 3;
			// Start goes in the high byte and end in the low byte.
			siliconState.strobeStartEnd = ((val >> 2) & 3) << 8 | (val >> 0) & 3;

			// Subsampling.

			int hsub = 1;
			int vsub = 1;

			int subxreg = querySensor(port, 34);
			int subyreg = querySensor(port, 35);

			switch(subxreg)
				{
				case  0x00: vsub = 1; break;
				case  0x01: vsub = 2; siliconState.subbinning = 0; break;
				case  0x03: vsub = 4; siliconState.subbinning = 0; break;
				case  0x07: vsub = 8; siliconState.subbinning = 0; break;
				case  0x11: vsub = 2; siliconState.subbinning = 1; break;
				case  0x23: vsub = 4; siliconState.subbinning = 1; break;
				case  0x27: vsub = 8; siliconState.subbinning = 1; break;
				}

			switch(subyreg)
				{
				case  0x00: hsub = 1; break;
				case  0x01: hsub = 2; siliconState.subbinning = 0; break;
				case  0x03: hsub = 4; siliconState.subbinning = 0; break;
				case  0x07: hsub = 8; siliconState.subbinning = 0; break;
				case  0x11: hsub = 2; siliconState.subbinning = 1; break;
				case  0x23: hsub = 4; siliconState.subbinning = 1; break;
				case  0x27: hsub = 8; siliconState.subbinning = 1; break;
				}

			siliconState.subsample = (hsub << 8) | vsub;

			// Integration timing.

			int rows = querySensor(port, 9);
			int hires = 0;
			int residual = 0;
			try {hires = querySensor(port, 8);} catch(SerialControlException e) { if(port==null) throw e;}
			try {residual = querySensor(port, 12);}catch(SerialControlException e) { if(port==null) throw e;}
			
			double tempi = infoLinePeriod(siliconState)/1e3;
			// Bits 4-5 of the x register plus one: 0x11 gives 2, 0x23 and 0x27 give 3.
			int multiplier = ((subxreg >> 4) & 0x3) + 1;
			
			// The row count is kept at 1 or more.
			long regressions = Math.max(1, (long) hires << 16 | rows & 0xFFFF);						

			// The residual term is clamped depending on the row count.
			int reg12scaler = regressions < 3 ? 1232 : 1504;
			
			siliconState.exposure = regressions * tempi -  (208*multiplier + 98 + Math.min(residual+1,reg12scaler) -94) * (2.0/siliconState.pixelClkFreq)/1e3;			
			siliconState.framePeriod = 1e3 / infoFrameRate(siliconState);
			}
		}

	// Called last, after every field above is filled in.
	super.camDownloadState(siliconState);
	}

 } // end of class
