import java.awt.Component;

/**
 * Camera control panel for the SiliconVideo 9001 sensor family over RS-232. It moves settings
 * between the Mui controls and a SiliconVideo9001State, and enables each control by channel state,
 * sensor model and the current modes.
 */
class SiliconVideo9001Control extends CameraControlRS232 {
	MuiPanel panregs; // REGISTER PAGE
	MuiPanel pandope; // DOPE PAGE
	MuiPanel panport; // PORT PAGE
	MuiCard card; 
	MuiFlip flp_panexp;
	MuiFlip flp_frameperiod;

	// SHARED CONTROLS

	MuiTextInput txt_camModel; // camera model number & revision
	MuiTextInput txt_camVersion; // camera version string
	MuiTextInput txt_camSerial; // camera serial number
	MuiTextInput txt_camFpgaVers; // camera FPGA version number
	MuiTextAreaInput txt_camMinMaxDope;

	MuiTextAreaInput txt_clConfig; // CameraLink configuration text

	MuiNumInput ni_ID;
	MuiNumInput ni_revision;
	MuiListInput lst_craCode;
	MuiNumInput ni_pixelClkFreq;
	MuiNumInput ni_finalClkFreq;
	MuiNumInput ni_rawadrs;
	MuiNumInput ni_rawdata;

	// UNIQUE CONTROLS

	MuiNumInput ni_exposure;
	MuiNumInput ni_framePeriod1;
	MuiNumInput ni_framePeriod2;
	MuiNumInput ni_hBlank;
	MuiNumInput ni_vBlank;
	MuiNumInput ni_strobePeriod;

	MuiOnInput on_microExposure; // micro timing multiplier
	MuiOnInput on_macroExposure; // macro timing multiplier

	MuiOnInput on_expMult50; // Exp mult inputs for
	MuiOnInput on_expMult60; // 50Hz and 60Hz powerlinefrequencies
	MuiOnInput on_perMult50; // Period mult inputs for
	MuiOnInput on_perMult60; // 50Hz and 60Hz powerlinefrequencies

	MuiOnInput on_frameRateMax;
	MuiOnInput on_resetFramePeriod;
	MuiOnInput on_subresample; // resample switch
	MuiOnInput on_subbinning; // binning or "resample" switch
	MuiOnInput on_subbinsum; // sum instead of average for binning
	MuiOnInput on_colorGain; // color gain off/on switch

	MuiNumInput ni_aoiTop;
	MuiNumInput ni_aoiWidth;
	MuiNumInput ni_aoiLeft;
	MuiNumInput ni_aoiHeight;
	MuiOnInput on_aoiLeftCenter;
	MuiOnInput on_aoiTopCenter;

	MuiListInput lst_subsample;
	MuiListInput lst_scanDirection; // scan-mode enables
	MuiListInput lst_testdata; // test-data enables
	MuiListInput lst_chipenable; // chip-enable switches
	MuiListInput lst_videoMode;
	MuiListInput lst_blackLevelMode;
	MuiListInput lst_strobeMode;
	MuiListInput lst_strobeStart;
	MuiListInput lst_strobeEnd;
	MuiListInput lst_strobeStartEnd;

	MuiButton btn_rawread;
	MuiButton btn_rawwrite;
	MuiButton btn_rawdump;
	MuiButton btn_eepromwrite;
	MuiButton btn_eepromread;

	MuiOnInput on_autoReadReg;
	MuiOnInput on_autoRiteReg;

	/**
	 * Four entries, indexes 0 to 3. Every method here touches all four, so the size cannot shrink.
	 */
	MuiNumInput ni_anagainrgb[] = new MuiNumInput[4];

	MuiNumInput ni_blackrgb[] = new MuiNumInput[4];
	MuiNumInput ni_diggaingang;
	MuiNumInput ni_blacklevel;
	MuiNumInput ni_outputSlewRate;
	MuiNumInput ni_pixclkSlewRate;
	MuiNumInput ni_anagaingang;

	MuiNumInput ni_subscale;
	MuiListInput lst_triggerSource;

	/**
	 * Sensor model flags. All start false and steer which controls setMuiDisable enables.
	 */
	boolean isSV9M001 = false;
	boolean isMT9M001 = false;
	boolean isSV9T001 = false;
	boolean isMT9T001 = false;
	boolean isMT9P001 = false;
	boolean isXX9P001 = false;
	boolean isMT9N001 = false;
	boolean isXX9N001 = false;
	boolean isMT9J001 = false;
	boolean isXX9J001 = false;
	boolean isMT9F002 = false;
	boolean isXX9F002 = false;

	public void showAndTell() {

		// Controls are set from the current state before the channel is opened.
		setMuiDisable(state);
		openChannel();

		try {
			// Leaving the Channel or Port card moves the display to the Gain card with the
			// exposure tab flipped. If a card name is unknown, the IllegalArgumentException is
			// ignored and the display stays as it was.
			if (isChannelOpenOrOffline()
					&& (card.getCurrentCardName().equals("Chan.") || card
							.getCurrentCardName().equals("Port"))) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException e) {
		}

	}

	@Override
	synchronized void rs232open(SerialControlParms scparms, boolean ConnectDB) {
		// Constraints are set from the current state before the serial port is opened by the
		// superclass.
		setStateConstraints(null, state);
		super.rs232open(scparms, ConnectDB);
	}

	@Override
	protected void harvestCameraSettings(RefString name, Object values[]) {

		Component[] someComponents = new Component[] { on_microExposure,
				on_macroExposure, on_expMult50, on_expMult60, 
				on_perMult50, on_perMult60, 
				panport, panregs, pandope };

		// The exposure flip is not one of the cards, so it is snapped on its own before the card
		// loop.
		snapSettings(name, values, flp_panexp, someComponents);
		
		try {
			// This loop has no end test. It stops only when getCardComponent throws
			// IllegalArgumentException for an index past the last card.
			for (int index = 0;; index++)
				snapSettings(name, values, card.getCardComponent(index),
						someComponents);
		} catch (IllegalArgumentException e) {
		}

	} /* harvestCameraSettings */


	@Override
	protected void setMuiDisable(CameraState state) {
		boolean channelOpen;
		SiliconVideo9001State s = (SiliconVideo9001State) state;

		channelOpen = isChannelOpenOrOffline();
		isChannelOpen();

		boolean CamLink = s.isCamLink;

		btn_camCommand[0].setActive(channelOpen, 0);

		// ID, revision, CRA code and CameraLink configuration are never editable. Only the second
		// argument follows the channel state.
		ni_ID.setActive(false, (channelOpen ? 3 : 0));
		ni_revision.setActive(false, (channelOpen ? 3 : 0));
		lst_craCode.setActive(false, (channelOpen ? 3 : 0));
		txt_clConfig.setActive(false, (channelOpen ? 3 : 0));
		// These text fields may be null. They are editable only on an open CameraLink channel.
		if (txt_camModel != null)
			txt_camModel.setActive(channelOpen && CamLink,
					(channelOpen && CamLink ? 3 : 0));// CAMERA LINK CAMERAS
		if (txt_camVersion != null)
			txt_camVersion.setActive(channelOpen && CamLink,
					(channelOpen && CamLink ? 3 : 0));// CAMERA LINK CAMERAS
		if (txt_camSerial != null)
			txt_camSerial.setActive(channelOpen && CamLink,
					(channelOpen && CamLink ? 3 : 0));// CAMERA LINK CAMERAS
		if (txt_camFpgaVers != null)
			txt_camFpgaVers.setActive(channelOpen && CamLink,
					(channelOpen && CamLink ? 3 : 0));// CAMERA LINK CAMERAS
		if (ni_finalClkFreq != null)
			ni_finalClkFreq.setActive(false, (channelOpen ? 3 : 0));
		if (lst_triggerSource != null)
			lst_triggerSource.setActive(channelOpen && (s.videoMode != 99), 0);
		txt_camMinMaxDope.setActive(false, (channelOpen ? 3 : 0));
		if (ni_pixelClkFreq != null)
			ni_pixelClkFreq.setActive(channelOpen, 0);
		btn_rawread.setActive(channelOpen, 0);
		btn_rawdump.setActive(channelOpen, 0);
		btn_rawwrite.setActive(channelOpen, 0);
		btn_eepromwrite.setActive(channelOpen, 0);
		btn_eepromread.setActive(channelOpen, 0);
		ni_rawdata.setActive(channelOpen, 0);
		btn_exportFile[0].setActive(channelOpen, 0);
		ni_rawadrs.setActive(channelOpen, 0);
		on_autoReadReg.setActive(channelOpen, 0);
		on_autoRiteReg.setActive(channelOpen, 0);

		btn_importFile[1].setActive(channelOpen, 0);
		btn_exportFile[1].setActive(channelOpen, 0);

		on_frameRateMax.setActive(channelOpen, 0);

		ni_aoiTop.setActive(channelOpen && (s.aoiTopCenter == 0),
				(channelOpen ? 4 : 0));
		ni_aoiWidth.setActive(channelOpen, 0);
		ni_aoiLeft.setActive(channelOpen && (s.aoiLeftCenter == 0),
				(channelOpen ? 4 : 0));

		ni_aoiHeight.setActive(channelOpen, 0);
		// Subscale and subsample block each other. Subscale can be edited only while subsample is
		// 0x101, and subsample only while subscale is exactly 1.0.
		ni_subscale.setActive(channelOpen && (s.subsample == 0x101), 0);
		lst_subsample.setActive(channelOpen && (s.subscale == 1.0), 0);
		lst_scanDirection.setActive(channelOpen, 0);
		lst_chipenable
				.setActive(channelOpen && isSV9M001 | isSV9T001 | isMT9M001
						| isMT9T001, 0);
		lst_testdata.setActive(channelOpen, 0);
		lst_videoMode.setActive(channelOpen, 0);
		on_aoiLeftCenter.setActive(channelOpen, 0);
		on_aoiTopCenter.setActive(channelOpen, 0);

		ni_diggaingang.setActive(channelOpen, 0);
		// For XX9P001 the two bytes of blackLevelMode act separately. A low byte of 0x6D enables
		// the global black level, and a high byte of 0x6D enables the four per-channel values. For
		// example, 0x6D6D enables both.
		if (isXX9P001) {
			ni_blacklevel.setActive(channelOpen
					&& ((s.blackLevelMode & 0x00FF) == 0x006D), 0);
			ni_blackrgb[0].setActive(channelOpen
					&& ((s.blackLevelMode & 0xFF00) == 0x6D00), 0);
			ni_blackrgb[1].setActive(channelOpen
					&& ((s.blackLevelMode & 0xFF00) == 0x6D00), 0);
			ni_blackrgb[2].setActive(channelOpen
					&& ((s.blackLevelMode & 0xFF00) == 0x6D00), 0);
			ni_blackrgb[3].setActive(channelOpen
					&& ((s.blackLevelMode & 0xFF00) == 0x6D00), 0);
		} else if (isXX9N001 | isXX9J001 | isXX9F002) {
			ni_blackrgb[0].setActive(channelOpen
					&& ((s.blackLevelMode) == 0x6D), 0);
			ni_blackrgb[1].setActive(channelOpen
					&& ((s.blackLevelMode) == 0x6D), 0);
			ni_blackrgb[2].setActive(channelOpen
					&& ((s.blackLevelMode) == 0x6D), 0);
			ni_blackrgb[3].setActive(channelOpen
					&& ((s.blackLevelMode) == 0x6D), 0);
		} else {
			ni_blacklevel.setActive(channelOpen, 0);
			ni_blackrgb[0].setActive(channelOpen
					&& ((s.blackLevelMode) == 0x6D), 0);
			ni_blackrgb[1].setActive(channelOpen
					&& ((s.blackLevelMode) == 0x6D), 0);
			ni_blackrgb[2].setActive(channelOpen
					&& ((s.blackLevelMode) == 0x6D), 0);
			ni_blackrgb[3].setActive(channelOpen
					&& ((s.blackLevelMode) == 0x6D), 0);
		}
		ni_anagaingang.setActive(channelOpen, 0);
		ni_anagainrgb[0].setActive(
				channelOpen && (s.enableColorGain != 0),
				(channelOpen ? 4 : 0));
		ni_anagainrgb[1].setActive(
				channelOpen && (s.enableColorGain != 0),
				(channelOpen ? 4 : 0));
		ni_anagainrgb[2].setActive(
				channelOpen && (s.enableColorGain != 0),
				(channelOpen ? 4 : 0));
		ni_anagainrgb[3].setActive(
				channelOpen && (s.enableColorGain != 0),
				(channelOpen ? 4 : 0));
		// Blanking and slew-rate inputs apply only to the MT models. The | operators group before
		// &&.
		ni_hBlank.setActive(channelOpen
				&& isMT9M001 | isMT9T001 | isMT9P001 | isMT9N001 | isMT9J001
				| isMT9F002, (channelOpen ? 4 : 0));

		ni_vBlank.setActive(channelOpen
				&& isMT9M001 | isMT9T001 | isMT9P001 | isMT9N001 | isMT9J001
				| isMT9F002, (channelOpen ? 4 : 0));
		ni_pixclkSlewRate.setActive(channelOpen && isMT9P001 | isMT9N001
				| isMT9J001 | isMT9F002, (channelOpen ? 4 : 0));
		ni_outputSlewRate.setActive(channelOpen && isMT9P001 | isMT9N001
				| isMT9J001 | isMT9F002, (channelOpen ? 4 : 0));
		lst_blackLevelMode.setActive(channelOpen, 0);

		// Exposure cannot be edited in video modes 0x11 and 0x05.
		ni_exposure.setActive(channelOpen && s.videoMode != 0x11
				&& s.videoMode != 0x05, 0);
		
		// Only this branch sets on_subresample. It is enabled for 0x202 subsampling with binning
		// on.
		if (isXX9J001 | isXX9F002){
			on_subbinning.setActive(channelOpen && ((s.subsample == 0x202) || (s.subsample == 0x404)), 0);
			on_subbinsum.setActive(channelOpen && ((s.subsample == 0x202) || (s.subsample == 0x404)) && (s.subbinning != 0), 0);
			on_subresample.setActive(channelOpen && (s.subsample == 0x202) && (s.subbinning != 0), 0);
		}
		else if (isXX9N001) {
			on_subbinning.setActive(channelOpen
					&& ((s.subsample == 0x202) || (s.subsample == 0x201)), 0);
		} else {
			on_subbinning.setActive(channelOpen && (s.subsample != 0x101), 0);
			on_subbinsum.setActive(channelOpen
					&& ((s.subsample != 0x101) && (s.subbinning != 0)), 0);
		}

		if (isXX9N001 | isXX9J001 | isXX9F002) {
			// Choose either strobeMode OR strobeStart/strobeEnd
			lst_strobeMode.setActive(channelOpen && (s.videoMode == 0x14), 0);
			on_macroExposure.setActive(channelOpen && (s.videoMode==0x63), 0);
			on_microExposure.setActive(channelOpen && (s.videoMode==0x63), 0);
			// The strobe period is enabled only in video mode 0x14 with strobe mode 0x70 or 0xF0.
			ni_strobePeriod
					.setActive(channelOpen
							&& (((s.videoMode) == 0x14) && (((s.strobeMode) == 0x70) | ((s.strobeMode) == 0xF0))), 0);
		} else {
			// The strobe lists are optional and may be null.
			if (lst_strobeMode != null) lst_strobeMode.setActive(channelOpen && (s.videoMode != 0x63), 0);
			if (lst_strobeStart != null) lst_strobeStart
					.setActive(channelOpen
							&& ((s.strobeMode) != 0) && (s.videoMode != 99), 0);
			if (lst_strobeEnd != null) lst_strobeEnd
					.setActive(channelOpen
							&& ((s.strobeMode) != 0) && (s.videoMode != 99), 0);
			if (lst_strobeStartEnd != null) lst_strobeStartEnd
					.setActive(channelOpen
							&& ((s.strobeMode) != 0) && (s.videoMode != 99), 0);
			on_macroExposure.setActive(channelOpen, 0);
			on_microExposure.setActive(channelOpen, 0);
		}
		
	on_resetFramePeriod .setActive(channelOpen, 0);

		// The two frame-period inputs serve different video modes. Input 1 is for mode 99 with
		// frameRateMax off, and input 2 is for modes 0x73, 0x01, 0x11, 0x14 and 0x05. Neither is
		// enabled for MT models.
		ni_framePeriod1.setActive(
				channelOpen && !(isMT9M001 | isMT9T001 | isMT9P001 | isMT9N001
						| isMT9J001 | isMT9F002) && (s.videoMode == 99) && (s.frameRateMax == 0),
				(channelOpen ? 4 : 0));

		ni_framePeriod2.setActive(
				channelOpen
						&& !(isMT9M001 | isMT9T001 | isMT9P001 | isMT9N001
								| isMT9J001 | isMT9F002)
						&& ((s.videoMode == 0x73) || (s.videoMode == 0x01)
								|| (s.videoMode == 0x11) || (s.videoMode == 0x14) || (s.videoMode == 0x5)),
				(channelOpen ? 4 : 0));
		
		on_expMult50.setActive(channelOpen, 0);
		on_expMult60.setActive(channelOpen, 0);
		on_perMult50.setActive(channelOpen && (s.videoMode == 0x63) 
				&& !(isMT9M001 | isMT9T001 | isMT9P001 | isMT9N001
						| isMT9J001 | isMT9F002), 0);
		on_perMult60.setActive(channelOpen && (s.videoMode == 0x63)
			&& !(isMT9M001 | isMT9T001 | isMT9P001 | isMT9N001
					| isMT9J001 | isMT9F002), 0); 
		
		////////////////////////////////////////////////////////////////////////////////////
		// GLOBAL COLOR GAIN

		on_colorGain.setActive(channelOpen, 0);

		////////////////////////////////////////////////////////////////////////////////////
		// FLIP EXPOSURE TAB UNLESS THE CHANNEL OR PORT CARD IS SHOWN
		try {
			flp_panexp.setFlip(!(card.getCurrentCardName().equals("Chan.") || card
					.getCurrentCardName().equals("Port")));
		} catch (IllegalArgumentException e) {
		}

		
		try {
			// A nonzero macroExposure always shows the 0x20 frame-period flip. Otherwise the flip
			// key matches video mode 0x63, or 0x73 for any other mode.
			if (s.macroExposure!=0) flp_frameperiod.setFlip((int)0x20);
			else flp_frameperiod.setFlip(s.videoMode == 0x63?(int)0x63:(int)0x73);
		} catch (IllegalArgumentException e) {
		}


		
		////////////////////////////////////////////////////////////////////////////////////

		super.setMuiDisable(s);

	} /* setMuiDisable */

	@Override
	protected void getMuiInput(CameraState state, Object theControl) {
		SiliconVideo9001State s = (SiliconVideo9001State) state;

		// Every control is read back on each call, not just the one that changed.
		s.autoReadReg = on_autoReadReg.getTheVar().get();
		s.autoRiteReg  = on_autoRiteReg.getTheVar().get();
		s.subscale = ((RefDbl) ni_subscale.getTheVar()).get();
		if (ni_pixelClkFreq != null) s.pixelClkFreq = ((RefDbl) ni_pixelClkFreq.getTheVar()).get();
		if (ni_finalClkFreq != null) {
			s.finalClkFreq = ((RefDbl) ni_finalClkFreq.getTheVar()).get();
		}
		if (txt_camModel != null) {
			s.camModel = ((RefString) txt_camModel.getTheVar()).get();
		}
		if (txt_camVersion != null) {
			s.camVersion = ((RefString) txt_camVersion.getTheVar()).get();
		}
		if (txt_camSerial != null) {
			s.camSerial = ((RefString) txt_camSerial.getTheVar()).get();
		}
		if (txt_camFpgaVers != null) {
			s.camFpgaVers = ((RefString) txt_camFpgaVers.getTheVar()).get();
		}

		s.ID = ((RefInt) ni_ID.getTheVar()).get();
		s.revision = ((RefInt) ni_revision.getTheVar()).get();
		s.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
		s.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
		s.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
		s.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
		s.hBlank = ((RefInt) ni_hBlank.getTheVar()).get();
		s.vBlank = ((RefInt) ni_vBlank.getTheVar()).get();
		s.outputSlewRate = ((RefInt) ni_outputSlewRate.getTheVar()).get();
		s.pixclkSlewRate = ((RefInt) ni_pixclkSlewRate.getTheVar()).get();

		s.aoiLeftCenter = on_aoiLeftCenter.getTheVar().get();
		s.aoiTopCenter = on_aoiTopCenter.getTheVar().get();
		s.frameRateMax = on_frameRateMax.getTheVar().get();
		s.craCode = lst_craCode.getTheVar().get();
		s.subsample = lst_subsample.getTheVar().get();
		s.scanDirection = lst_scanDirection.getTheVar().get();
		s.chipenable = lst_chipenable.getTheVar().get();
		s.testdata = lst_testdata.getTheVar().get();
		s.videoMode = lst_videoMode.getTheVar().get();
		s.blackLevelMode = lst_blackLevelMode.getTheVar().get();

		if (lst_triggerSource != null) s.triggerSource = lst_triggerSource
				.getTheVar().get();
		if (lst_strobeMode != null)s.strobeMode = lst_strobeMode.getTheVar().get();
		if (lst_strobeStart != null) s.strobeStart = lst_strobeStart.getTheVar()
				.get();
		if (lst_strobeEnd != null) s.strobeEnd = lst_strobeEnd.getTheVar().get();
		if (lst_strobeStartEnd != null) s.strobeStartEnd = lst_strobeStartEnd.getTheVar().get();
		if (ni_strobePeriod != null) s.strobePeriod = ((RefDbl) ni_strobePeriod.getTheVar())
				.get();
		if (on_subbinsum != null) s.subbinsum = on_subbinsum.getTheVar().get();

		s.enableColorGain = on_colorGain.getTheVar().get();
		s.subbinning = on_subbinning.getTheVar().get();
		s.subresample = on_subresample.getTheVar().get();
		s.microExposure = on_microExposure.getTheVar().get();
		s.macroExposure = on_macroExposure.getTheVar().get();
		s.resetFramePeriod  = on_resetFramePeriod.getTheVar().get();

		s.blackrgb[0] = ((RefInt) ni_blackrgb[0].getTheVar()).get();
		s.blackrgb[1] = ((RefInt) ni_blackrgb[1].getTheVar()).get();
		s.blackrgb[2] = ((RefInt) ni_blackrgb[2].getTheVar()).get();
		s.blackrgb[3] = ((RefInt) ni_blackrgb[3].getTheVar()).get();
		s.blacklevel = ((RefInt) ni_blacklevel.getTheVar()).get();
		s.diggaingang = ((RefDbl) ni_diggaingang.getTheVar()).get();
		s.anagaingang = ((RefDbl) ni_anagaingang.getTheVar()).get();
		s.anagainrgb[0] = ((RefDbl) ni_anagainrgb[0].getTheVar()).get();
		s.anagainrgb[1] = ((RefDbl) ni_anagainrgb[1].getTheVar()).get();
		s.anagainrgb[2] = ((RefDbl) ni_anagainrgb[2].getTheVar()).get();
		s.anagainrgb[3] = ((RefDbl) ni_anagainrgb[3].getTheVar()).get();


		s.exposure = ((RefDbl) ni_exposure.getTheVar()).get();

		// framePeriod comes from input 2 only when input 2 is the control that changed. Any other
		// change takes input 1.
		if (theControl==ni_framePeriod2) s.framePeriod = ((RefDbl) ni_framePeriod2.getTheVar())
		.get();
		else s.framePeriod = ((RefDbl) ni_framePeriod1.getTheVar()).get();

		// The 50 Hz and 60 Hz checkboxes share one expMult. The one that changed sets it, and both
		// are then updated to match. The period multiplier below works the same way.
		if (theControl==on_expMult50) s.expMult = on_expMult50.getTheVar().get();
		if (theControl==on_expMult60) s.expMult = on_expMult60.getTheVar().get();
		if (theControl==on_expMult50 || theControl==on_expMult60) {on_expMult50.updateVar(s.expMult); on_expMult60.updateVar(s.expMult);}

		if (theControl==on_perMult50) s.perMult = on_perMult50.getTheVar().get();
		if (theControl==on_perMult60) s.perMult = on_perMult60.getTheVar().get();
		if (theControl==on_perMult50 || theControl==on_perMult60) {on_perMult50.updateVar(s.perMult); on_perMult60.updateVar(s.perMult);}
		
		// The superclass sees the state only after every field above is filled.
		super.getMuiInput(state, theControl);
	} /* getMuiInput */
	
}
