@SuppressWarnings("serial")
class SiliconVideo9001Control extends CameraControlRS232 {
	
	MuiTextInput txt_camModel; // camera model
	MuiTextInput txt_camVersion; // camera version
	MuiTextInput txt_camSerial; // serial number
	MuiTextInput txt_camFpgaVers; // fpga version
	MuiTextAreaInput txt_camMinMaxDope; // camera dope sheet min max
	
	MuiNumInput ni_ID;
	MuiNumInput ni_revision; // camera revision number
	MuiListInput lst_craCode;

	MuiNumInput ni_pixelClkFreq; // pixel clock freq (MHz)
	MuiNumInput ni_finalClkFreq; // final clock freq (MHz)
	
	MuiNumInput ni_exposure; // integration time (ms)
	MuiNumInput ni_framePeriod1;
	MuiNumInput ni_framePeriod2;
	MuiNumInput ni_hBlank; // horizontal blanking (pixels)
	MuiNumInput ni_vBlank; // vertical blanking 
	MuiNumInput ni_strobePeriod;
	MuiOnInput on_microExposure;
	MuiOnInput on_macroExposure;
	MuiOnInput on_expMult50;
	MuiOnInput on_expMult60;
	MuiOnInput on_perMult50;
	MuiOnInput on_perMult60;
	MuiOnInput on_frameRateMax;
	MuiOnInput on_resetFramePeriod;
	MuiOnInput on_subresample;
	MuiOnInput on_subbinning;
	MuiOnInput on_subbinsum;
	MuiOnInput on_colorGain;
	MuiNumInput ni_sensorTemp; // sensor temperature

	MuiNumInput ni_aoiTop; // row wise
	MuiNumInput ni_aoiWidth;
	MuiNumInput ni_aoiLeft;
	MuiNumInput ni_aoiHeight;
	MuiOnInput on_aoiLeftCenter; // column wise
	MuiOnInput on_aoiTopCenter;
	MuiListInput lst_subsample;
	MuiListInput lst_scanDirection;
	MuiListInput lst_testdata;
	MuiListInput lst_chipenable;
	MuiListInput lst_videoMode;
	MuiListInput lst_blackLevelMode;
	MuiListInput lst_strobeMode;
	MuiListInput lst_strobeStart;
	MuiListInput lst_strobeEnd;
	MuiListInput lst_strobeStartEnd;
	MuiOnInput on_autoReadReg;
	MuiOnInput on_autoRiteReg;

	MuiNumInput[] ni_anagainrgb = new MuiNumInput[4];
	MuiNumInput [] ni_blackrgb = new MuiNumInput[4];
	MuiNumInput ni_diggaingang;
	MuiNumInput ni_blacklevel;
	MuiNumInput ni_outputSlewRate;
	MuiNumInput ni_pixclkSlewRate;
	MuiNumInput ni_anagaingang;
	MuiNumInput ni_subscale;
	MuiListInput lst_triggerSource;

	boolean isSV9M001 = false;
	boolean isMT9M001 = false;
	boolean isSV9T001 = false;
	boolean isMT9T001 = false;
	boolean isXX9T001 = false;
	boolean isSV9P001 = false;
	boolean isMT9P001 = false;
	boolean isXX9P001 = false;
	boolean isSV9N001 = false;
	boolean isMT9N001 = false;
	boolean isXX9N001 = false;
	boolean isSV9J001 = false;
	boolean isMT9J001 = false;
	boolean isXX9J001 = false;
	boolean isSV9F002 = false;
	boolean isMT9F002 = false;
	boolean isXX9F002 = false;

	/**
	 * Its first and last entries bound the analog gains.
	 */
	double [] anagainrgblist = new double[48];
	
	/**
	 * While false, digital gain is kept to whole linear factors.
	 */
	boolean combined9N001Gains = false;
	
	@Override
	protected void setMuiInput(CameraState state) {	
		SiliconVideo9001State svState = (SiliconVideo9001State) state;
		
		if (ni_pixelClkFreq!=null) ni_pixelClkFreq.updateVar(svState.pixelClkFreq);
		if (ni_finalClkFreq!=null) ni_finalClkFreq.updateVar(svState.finalClkFreq);
		
		// Fields without a null check must be created before this runs.
		ni_subscale.updateVar(svState.subscale);		
		
		on_autoReadReg.updateVar(svState.autoReadReg);
		on_autoRiteReg.updateVar(svState.autoRiteReg);

		ni_ID.updateVar(svState.ID);
		ni_revision.updateVar(svState.revision);
		lst_craCode.updateVar(svState.craCode);
		
		if (txt_camModel!=null) txt_camModel.updateVar(svState.camModel);
		if (txt_camVersion!=null) txt_camVersion.updateVar(svState.camVersion);
		if (txt_camSerial!=null) txt_camSerial.updateVar(svState.camSerial);
		if (txt_camFpgaVers!=null) txt_camFpgaVers.updateVar(svState.camFpgaVers);
		if (on_subbinsum!=null)	on_subbinsum.updateVar(svState.subbinsum);
		
		txt_camMinMaxDope.updateVar(svState.camMinMaxDope);

		ni_aoiTop.updateVar(svState.aoiTop);
		ni_aoiWidth.updateVar(svState.aoiWidth);
		ni_aoiLeft.updateVar(svState.aoiLeft);
		ni_aoiHeight.updateVar(svState.aoiHeight);
		lst_subsample.updateVar(svState.subsample);
		lst_scanDirection.updateVar(svState.scanDirection);
		lst_chipenable.updateVar(svState.chipenable);
		lst_testdata.updateVar(svState.testdata);
		lst_videoMode.updateVar(svState.videoMode);
		ni_blacklevel.updateVar(svState.blacklevel);
		ni_diggaingang.updateVar(svState.diggaingang);
		ni_anagaingang.updateVar(svState.anagaingang);
		ni_anagainrgb[0].updateVar(svState.anagainrgb[0]);
		ni_anagainrgb[1].updateVar(svState.anagainrgb[1]);
		ni_anagainrgb[2].updateVar(svState.anagainrgb[2]);
		ni_anagainrgb[3].updateVar(svState.anagainrgb[3]);
		// Both multiplier toggles, and both frame period inputs below, show one shared state
		// value.
		on_expMult50.updateVar(svState.expMult);
		on_expMult60.updateVar(svState.expMult);
		on_perMult50.updateVar(svState.perMult);
		on_perMult60.updateVar(svState.perMult);
		on_frameRateMax.updateVar(svState.frameRateMax);
		ni_hBlank.updateVar(svState.hBlank);
		ni_vBlank.updateVar(svState.vBlank);
		ni_outputSlewRate.updateVar(svState.outputSlewRate);
		ni_pixclkSlewRate.updateVar(svState.pixclkSlewRate);
		ni_exposure.updateVar(svState.exposure);
		ni_framePeriod1.updateVar(svState.framePeriod);
		ni_framePeriod2.updateVar(svState.framePeriod);
		on_colorGain.updateVar(svState.enableColorGain);
		on_subbinning.updateVar(svState.subbinning);
		on_subresample.updateVar(svState.subresample);
		on_microExposure.updateVar(svState.microExposure);
		on_macroExposure.updateVar(svState.macroExposure);
		on_resetFramePeriod.updateVar(svState.resetFramePeriod);
		lst_blackLevelMode.updateVar(svState.blackLevelMode);
		if (lst_triggerSource!=null) lst_triggerSource.updateVar(svState.triggerSource);
		if (lst_strobeMode!=null) lst_strobeMode.updateVar(svState.strobeMode);
		if (ni_strobePeriod!=null) ni_strobePeriod.updateVar(svState.strobePeriod);
		if (lst_strobeStart!=null) lst_strobeStart.updateVar(svState.strobeStart);
		if (lst_strobeEnd!=null) lst_strobeEnd.updateVar(svState.strobeEnd);
		if (lst_strobeStartEnd!=null) lst_strobeStartEnd.updateVar(svState.strobeStartEnd);
		if (ni_sensorTemp!=null) ni_sensorTemp.updateVar(svState.sensorTemp);
		
		ni_blackrgb[0].updateVar(svState.blackrgb[0]);
		ni_blackrgb[1].updateVar(svState.blackrgb[1]);
		ni_blackrgb[2].updateVar(svState.blackrgb[2]);
		ni_blackrgb[3].updateVar(svState.blackrgb[3]);

		on_aoiLeftCenter.updateVar(svState.aoiLeftCenter);
		on_aoiTopCenter.updateVar(svState.aoiTopCenter);
	
		// Base fields are updated after these model fields.
		super.setMuiInput(state);
	}

	protected int hBlankForFramePeriod(SiliconVideo9001State svState, double framePeriod,
			int vBlank, int minHBlank, int maxHBlank) {
		// line length that gives framePeriod at the given frame length, clamped to the limits (0 = no limit)
		if (isXX9N001 | isXX9J001 | isXX9F002) {
			// e.g. framePeriod 40, vBlank 1000, clock 96 gives 40/1000*1000*96 = 3840. Other
			// models always get 0.
			int hBlank = IntX.round(framePeriod / vBlank * 1000.0 * vt_pix_clk(svState));
			if (minHBlank!=0) hBlank = Math.max(minHBlank, hBlank);
			if (maxHBlank!=0) hBlank = Math.min(maxHBlank, hBlank);
			return hBlank;
		} else {
			return 0;
		}
	}
	
	int vBlankForFramePeriod(SiliconVideo9001State svState,
			double framePeriod, int hBlank, int minVBlank, int maxVBlank) {
		// frame length that gives the state's framePeriod at the given line length, clamped to the limits (0 = no limit)
		if (isXX9N001 | isXX9J001 | isXX9F002) {
			double linePeriod = infoLinePeriod(svState, hBlank)/1000.0;
			// e.g. a line period of 40 gives 0.04, and framePeriod 40 gives 1000 lines.
			int vBlank = IntX.round(svState.framePeriod / linePeriod);
			if (minVBlank!=0) vBlank = Math.max(minVBlank, vBlank);
			if (maxVBlank!=0) vBlank = Math.min(maxVBlank, vBlank);
			return vBlank;
		} else {
			return 0;
		}
	}
	
	@Override
	protected void setStateConstraints(Object source, CameraState ss) {
		SiliconVideo9001State svState = (SiliconVideo9001State) ss;

		// Camera Link 9J001 runs at a fixed 48 pixel clock; the final clock is derived from it
		// before the timing rules below use either.
		if (svState.isCamLink & isXX9J001) {
			svState.pixelClkFreq = 48;
			svState.finalClkFreq = op_pix_clk(svState);
		}
		
		if ((isXX9J001 | isXX9F002)) {
			// subscale
			if (((source==lst_subsample) | (source==null)) && 
					svState.subsample != 257
					&& svState.subscale != 1) {
				svState.subscale = 1;
			}
			if (((source==ni_subscale) | (source==null)) && 
					svState.subscale != 1
					&& svState.subsample != 257) {
				svState.subsample = 257;
			}
		}
	
		if ((isXX9J001|isXX9F002)) {
			// subbinned
			if (svState.subbinning != 0
					&& svState.subsample != 257
					&& svState.subsample != 514 
					&& svState.subsample != 1028) {
				svState.subbinning = 0;
				svState.subbinsum = 0;
			}
		}

		if (isXX9N001) {
			// subbinned
			if (svState.subbinning != 0
					&& svState.subsample != 257
					&& svState.subsample != 514 
					&& svState.subsample != 513) {
				svState.subbinning = 0;
			}
		}
		
		// A zero byte would make xstep or ystep zero and divide by zero in the rounding below, so
		// it falls back to 257.
		if (((svState.subsample & 0x00FF) == 0x0000)
				||((svState.subsample & 0xFF00) == 0x0000)) {
			// subsample needs a nonzero step in both bytes
			svState.subsample = 257;
		}

		// videoMode 
		if (svState.videoMode != 99) svState.perMult = 0;
		// perMult only applies in videoMode 99; perMult and microExposure exclude each other, and
		// microExposure wins on a null source.
		if (((source==on_perMult50)|(source==on_perMult60))
				&& svState.perMult != 0) { 
			svState.microExposure = 0;
		}
		if (((source==null)|(source==on_microExposure))
				&& svState.microExposure != 0 ) {
			svState.perMult = 0;
		}
		
		if (!svState.isColor) {}

		// anagaingang
		if (source==ni_anagaingang & source!=null) {
			svState.anagaingang = DoubleX.setGangValuesAsMin(svState.anagaingang, 
					svState.anagainrgb, 
					anagainrgblist[0], anagainrgblist[anagainrgblist.length-1], true);
		}
		
		// anagainrgb
		if ((source==ni_anagainrgb[0])|(source==ni_anagainrgb[1])|(source==ni_anagainrgb[2])|(source==ni_anagainrgb[3])
				|(source==null)) {	
			svState.anagaingang = DoubleX.setGangValuesAsMin(svState.anagaingang,
					svState.anagainrgb,
					anagainrgblist[0], anagainrgblist[anagainrgblist.length-1], false);
		}

		// diggaingang
		if (isXX9N001 | isXX9J001 | isXX9F002) {
			if (!combined9N001Gains) {
				// quantize gain to an integer linear factor
				svState.diggaingang = 20.0 * MathX.log10(IntX.round(MathX.pow10(svState.diggaingang/20.0)));
			}
		}

		//// check ROI
		int ystep = (svState.subsample & 0x00FF) >> 0;
		int xstep = (svState.subsample & 0xFF00) >> 8;
		int min_wstep = xstep;
		int min_hstep = ((isXX9N001 | isXX9J001)| isXX9F002) ? (ystep*2) : ystep;

		// Two passes: the granularity rounding at the end of a pass can push the ROI out of bounds
		// again. In the second pass every bounds correction runs whatever the source was.
		for (int ii=0; ii < 2; ii++) {
			// apply aoiWidth and aoiHeight limits
			svState.aoiWidth = Math.max(svState.aoiWidth, Math.max(min_wstep, svState.MINWIDTH));
			svState.aoiHeight = Math.max(svState.aoiHeight, Math.max(min_hstep, svState.MINHEIGHT));

			// adjust ROI origin if out of bounds
			if ((source==ni_aoiTop || ii>0) && svState.aoiTop+svState.aoiHeight > svState.MAXHEIGHT) svState.aoiHeight = svState.MAXHEIGHT - svState.aoiTop;
			if ((source==ni_aoiHeight || ii>0) && svState.aoiTop+svState.aoiHeight > svState.MAXHEIGHT) svState.aoiTop = svState.MAXHEIGHT - svState.aoiHeight;
			if ((source==ni_aoiLeft || ii>0) && svState.aoiLeft+svState.aoiWidth > svState.MAXWIDTH) svState.aoiWidth = svState.MAXWIDTH - svState.aoiLeft;
			if ((source==ni_aoiWidth || ii>0) && svState.aoiLeft+svState.aoiWidth > svState.MAXWIDTH) svState.aoiLeft = svState.MAXWIDTH - svState.aoiWidth;
	
			// apply subsample limits
			svState.aoiWidth = Math.max(min_wstep, (svState.aoiWidth/min_wstep)*min_wstep);
			svState.aoiHeight = Math.max(min_hstep, (svState.aoiHeight/min_hstep)*min_hstep);

			// 9T001 granularity
			if (isXX9T001) {
				int leftStep = IntX.lcm(svState.MODWIDTH,(code9T001Reg23(svState)>>4)+1);
				svState.aoiLeft = leftStep * (svState.aoiLeft/leftStep);
			}
			
			// 9P001 granularity
			if (isXX9P001) {
				// Step is 4 times (bits 4-5 of the register + 1): 4, 8, 12 or 16.
				int step = 4*(((code9P001Reg23(svState)&0x0030)>>4) + 1);
				svState.aoiLeft = step * (svState.aoiLeft/step);
				svState.aoiWidth = step * (svState.aoiWidth/step);
			}
			
			// 9N001/9J001/9F002 granularity
			if  (isXX9N001 | isXX9J001 | isXX9F002) {
				int leftStep = IntX.lcm(svState.MODWIDTH, 2*xstep);
				// 9F002 at xstep 4 uses 16 rather than 8.
				if ((isXX9F002 && xstep==4)) leftStep = IntX.lcm(svState.MODWIDTH, 16); 
				svState.aoiLeft = leftStep * (svState.aoiLeft/leftStep);
			}
			
			// 9J001/9F002 scale granularity
			if ((isXX9J001 | isXX9F002) && svState.subscale!=1) {
				// Subscale is quantized to 1/16 and lowered so the scaled output stays at least
				// MINWIDTH by MINHEIGHT. Example: 1.5 gives 24; width 64, MINWIDTH 48 gives 64/1.5
				// = 42.7, too small, so intScale = 64*16/48 = 21 and subscale = 1.3125.
				int scaleStep = 16;
				int intScale = IntX.round(svState.subscale * scaleStep);
				if (svState.aoiWidth / (double)(intScale / (double) scaleStep) < svState.MINWIDTH) intScale = svState.aoiWidth  * scaleStep / svState.MINWIDTH;
				if (svState.aoiHeight / (double)(intScale / 16.0) < svState.MINHEIGHT) intScale = svState.aoiHeight * scaleStep / svState.MINHEIGHT;
				svState.subscale =  (double) intScale / scaleStep;
			}
			
		}
		
		// honor centering setting
		if (svState.aoiLeftCenter!=0) {
			// Centering runs after the ROI loop and overrides aoiLeft, rounded down to MODWIDTH
			// only, e.g. (2592 - 1000)/2 = 796 becomes 792 at MODWIDTH 8.
			svState.aoiLeft = (svState.MAXWIDTH - svState.aoiWidth)/2;
			svState.aoiLeft = ((svState.aoiLeft/svState.MODWIDTH) * svState.MODWIDTH);
		}
		if (svState.aoiTopCenter!=0) {
			svState.aoiTop = (svState.MAXHEIGHT - svState.aoiHeight)/2;
			svState.aoiTop = ((svState.aoiTop/svState.MODHEIGHT) * svState.MODHEIGHT);
		}

		
		// hBlank/vBlank corrections
		if (isXX9N001 | isXX9J001 | isXX9F002) {
			// Enforce the minimum line and frame lengths before the timing passes below.
			svState.hBlank = Math.max(svState.hBlank, min9NJF001LineLength(svState));
			svState.vBlank = Math.max(svState.vBlank, min9NJF001FrameLength(svState));
		}

		
		// Two passes so exposure and frame limits are taken again from the blanking set in the
		// first pass.
		for (int ii=0; ii < 2; ii++) {
			// align expMult frame rate
			if (svState.expMult != 0) {
				double[] frameFixedLimits = {0,0};
				double[] expFixedLimits = {0,0};
				getExposureLimits(svState, expFixedLimits, frameFixedLimits);
				// adjust exposure time only
				svState.exposure = adjustToMultipleOfPeriod(svState.exposure, 1000.0/(svState.expMult*2), expFixedLimits[0], expFixedLimits[1], 0.01);
			}
		
			// align perMult frame rate
			if ((isSV9M001 | isSV9T001 | isSV9P001
					| isSV9N001 | isSV9J001 | isSV9F002)
					&& svState.perMult != 0
					&& svState.videoMode == 99) {
	
				// adjust framePeriod only
				double[] frameFixedLimits = {0,0};
				getExposureLimits(svState, new double[] {0,0}, frameFixedLimits);
				
				if (svState.frameRateMax != 0
						&& svState.videoMode == 99) {
					// frame locked to max
					frameFixedLimits[1] = frameFixedLimits[0];
				}
				
				svState.framePeriod = Math.min(frameFixedLimits[1], Math.max(frameFixedLimits[0], svState.framePeriod));
				svState.framePeriod = adjustToMultipleOfPeriod(svState.framePeriod, 1000.0/(svState.perMult*2), frameFixedLimits[0], frameFixedLimits[1], 0.01);

			}
			
			if (isSV9M001) {
				double linePeriod = (infoLinePeriod(svState)/1000);
				int Rdly = 1;
				if (svState.macroExposure != 0) {
					svState.vBlank = svState.MINVBLANK;
					svState.hBlank = svState.MINHBLANK;
					
					SiliconVideo9001State testState = (SiliconVideo9001State) svState.clone();
					testState.hBlank = svState.MINHBLANK;
					linePeriod = (infoLinePeriod(testState)/1000);
					// Exposures longer than MAXINTEG rows at minimum line length use the maximum
					// line length instead.
					if (IntX.round(svState.exposure/linePeriod) <= svState.MAXINTEG) {
						svState.hBlank = svState.MINHBLANK;
					} else {
						svState.hBlank = svState.MAXHBLANK;
					}
				} else {
					
					int rowHeight = svState.aoiHeight;
					if (ystep != 1) {
						// adjust rowHeight when subsampled
						rowHeight = ((rowHeight + ystep)/(2*ystep)) * 2;
					}
					
					SiliconVideo9001State testState = (SiliconVideo9001State) svState.clone();
					testState.hBlank = svState.MINHBLANK;

					linePeriod = (infoLinePeriod(testState)/1000);
					// Blank rows are the frame-period rows at minimum line length less active rows
					// and Rdly; if that exceeds MAXVBLANK the line is stretched to MAXHBLANK and
					// vBlank clamped.
					int vBlank = Math.max(svState.MINVBLANK, IntX.round(svState.framePeriod/linePeriod) - rowHeight - Rdly);
					if (vBlank <= svState.MAXVBLANK) {
						svState.vBlank = vBlank;
						svState.hBlank = svState.MINHBLANK;
					} else {
						testState.hBlank = svState.MAXHBLANK;
						linePeriod = (infoLinePeriod(testState)/1000);
						vBlank = Math.max(svState.MINVBLANK, IntX.round(svState.framePeriod/linePeriod) - rowHeight - Rdly);
						svState.vBlank = Math.min(svState.MAXVBLANK, vBlank);
						svState.hBlank = svState.MAXHBLANK;
					}

				}
			} else if (isSV9T001 | isSV9P001) {
				if (svState.macroExposure != 0) {
					svState.vBlank = svState.MINVBLANK;
					svState.hBlank = svState.MINHBLANK;
				} else {
					SiliconVideo9001State testState = (SiliconVideo9001State) svState.clone();
					testState.hBlank = svState.MINHBLANK;
					double linePeriod = (infoLinePeriod(testState)/1000);

					int rowHeight;
					// adjust rowHeight when subsampled
					if (IntX.isOdd(svState.aoiHeight/(ystep))) {
						rowHeight = svState.aoiHeight/(ystep) + 1;
					} else {
						rowHeight = svState.aoiHeight/(ystep);
					}
					
					int vBlank = Math.max(svState.MINVBLANK, IntX.round(svState.framePeriod/linePeriod) - rowHeight - 1);
					if (vBlank <= svState.MAXVBLANK) {
						svState.vBlank = vBlank;
						svState.hBlank = svState.MINHBLANK;
					} else {
						svState.hBlank = svState.MAXHBLANK;
						linePeriod = (infoLinePeriod(svState)/1000);
						vBlank = Math.max(svState.MINVBLANK, IntX.round(svState.framePeriod/linePeriod) - rowHeight - 1);
						svState.vBlank = Math.min(svState.MAXVBLANK, vBlank);
					}
				}
			} else if (isSV9N001 | isSV9J001 | isSV9F002) {
				int minHBlank = min9NJF001LineLength(svState);
				int minVBlank =  min9NJF001FrameLength(svState);

				// Macro exposure and videoMode 20 both run at minimum blanking.
				if (svState.macroExposure != 0 || svState.videoMode == 20) {
					svState.hBlank = minHBlank;
					svState.vBlank = minVBlank;
				} else {
					// hBlank can have large impact on timing
					// adjust hBlank first
					
					int vBlank = minVBlank;

					// adjust hBlank < maxHBlank with vBlank = minVBlank
					int hBlank = hBlankForFramePeriod(svState, 
							svState.framePeriod, vBlank, minHBlank, 0); 
					if (hBlank <= svState.MAXHBLANK) {
						svState.vBlank = vBlank;
						svState.hBlank = hBlank;
					} else {
						// adjust vBlank with hBlank = maxHBlank 
						svState.hBlank = svState.MAXHBLANK;
						svState.vBlank = vBlankForFramePeriod(svState, 
								svState.framePeriod, svState.hBlank, minVBlank, svState.MAXVBLANK);
					}
					
					// nudge hBlank around its value for a closer frame period
					int minHNudge = Math.max(minHBlank, svState.hBlank - 5); 
					int maxHNudge = Math.min(svState.MAXHBLANK, svState.hBlank + 5); 
					// The upper bound is exclusive, so hBlank+5 is not tried; each accepted value
					// becomes the new reference for the next comparison.
					for (int nudgeHBlank = minHNudge; nudgeHBlank < maxHNudge; nudgeHBlank++) {
						int nudgeVBlank= vBlankForFramePeriod(svState, 
								svState.framePeriod, nudgeHBlank, minVBlank, 0);
						// check if the frame period is any closer
						double nudgeFrameRate = infoFrameRate(svState, nudgeHBlank, nudgeVBlank);
						// infoFrameRate is a rate, so 1000/rate is the period in the units of
						// framePeriod.
						double deltaFrameRate = Math.abs(svState.framePeriod - (1000/nudgeFrameRate));
						double currFrameRate = infoFrameRate(svState);
						double deltaCurrFrameRate = Math.abs(svState.framePeriod - (1000/currFrameRate));
						if (deltaFrameRate < deltaCurrFrameRate) {
							// if so, use it 
							svState.hBlank = nudgeHBlank;
							svState.vBlank = nudgeVBlank;
						}
					}
				}
			} else if (isMT9M001 | isMT9T001 | isMT9P001
					| isMT9N001 | isMT9J001 | isMT9F002) {
				// These models do not set blanking here; framePeriod is taken back from the
				// resulting frame rate.
				svState.framePeriod = 1000.0 / infoFrameRate(svState);
			}
		}
		
		if (isMT9P001|isMT9N001|isMT9J001|isMT9F002) {
			// adjust strobeStart/End
			if (((source==null)|(source==lst_strobeEnd))
					&& svState.strobeEnd != 0
					&& svState.strobeEnd <= svState.strobeStart) {
				svState.strobeStart = Math.min(svState.strobeEnd+1, 3);
			}
			if (svState.strobeEnd != 0
					&& svState.strobeEnd <= svState.strobeStart) {
				svState.strobeEnd = 0;
			}
		}
		
		// The base constraints run last, on the adjusted state.
		super.setStateConstraints(source, ss);
	}
	
}
