import java.awt.Component;

class ImperxBobcatControl extends CameraControlRS232 {

MuiCard card;
MuiCard cardgain;
MuiFlip flp_panexp;
MuiListInput lst_tapMode;
MuiListInput lst_clMode;
MuiListInput lst_adBits;
MuiListInput lst_scanMode;
MuiListInput lst_binning;
MuiListInput lst_fval;
MuiListInput lst_lval;
MuiListInput lst_expLong;
MuiNumInput ni_exposure;
MuiNumInput ni_analogOffset0;
MuiNumInput ni_analogOffset1;
MuiNumInput ni_analogOffset2;
MuiNumInput ni_analogOffset3;
MuiNumInput ni_analogOffsetGang;
MuiNumInput ni_analogGain0;
MuiNumInput ni_analogGain1;
MuiNumInput ni_analogGain2;
MuiNumInput ni_analogGain3;
MuiNumInput ni_analogGainGang;
MuiNumInput ni_aoiTop;
MuiNumInput ni_aoiWidth;
MuiNumInput ni_aoiLeft;
MuiNumInput ni_aoiHeight;
boolean isB3340 = false;
boolean isB3440 = false;
boolean isB2740 = false;
boolean isT2040 = false;
boolean isT8810 = false;
boolean isBobcat = false;
boolean isTiger = false;
boolean isCheetah = false;
boolean isColor = false;
boolean has1Tap = false;
boolean has2Tap = false;
boolean has4Tap = false;
boolean hasCenterPartial224 = false;

/** Applies constraints, opens the port and switches from the port card to the gain card */
public void showAndTell() {
	setStateConstraints(null, state);
	setMuiDisable(state);
	rs232open(true);
	try {
		// Any IllegalArgumentException in this block silently skips the remaining card switches.
		if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
			card.setCard("Gain&Exp");
			cardgain.setCard("Gain");
			flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException e) {}
	}
	
/** Collects the settings of the exposure panel and of every card until no more cards exist */
@Override
protected void harvestCameraSettings(RefString strSettings, Object[] ao) {
	// The EEPROM save switch is snapped along with every panel.
	Component[] aoNew = new Component[] { on_saveEepromEnable };
	snapSettings(strSettings, ao, flp_panexp, aoNew);

	try {
		// The loop has no exit test and only ends when getCardComponent throws
		// IllegalArgumentException past the last card, so that exception is the normal way out;
		// cards are read from index 1.
		for (int i = 1; ; i++) 
			snapSettings(strSettings, ao, card.getCardComponent(i), aoNew);
		} catch (IllegalArgumentException e) {}
	}

////
////  set constraints/defaults 
////

/** Shared state fixing */
@Override
protected void setStateConstraints(Object src, CameraState state) {
	ImperxBobcatState stateNew = (ImperxBobcatState) state;
	
	// fix analog offsets, prefer ganged if it changed
	if (src == ni_analogOffsetGang && ni_analogOffsetGang != null)
		stateNew.analogOffsetGang = IntX.setGangValuesAsMin(stateNew.analogOffsetGang, 
			stateNew.analogOffset, 0, 1023, true);
	// Editing a single channel, or a full recompute with null src, derives the gang from the
	// channels instead of pushing the gang to them.
	if (src == ni_analogOffset0 || src == ni_analogOffset1 || 
	    src == ni_analogOffset2 || src == ni_analogOffset3 || src == null)
		stateNew.analogOffsetGang = IntX.setGangValuesAsMin(stateNew.analogOffsetGang, 
			stateNew.analogOffset, 0, 1023, false);
	
	// fix analog gains, prefer ganged if it changed
	if (src == ni_analogGainGang && ni_analogGainGang != null)
		stateNew.analogGainGang = DoubleX.setGangValuesAsMin(stateNew.analogGainGang, 
			stateNew.analogGain, 0, isCheetah ? 48. : 35.9073, true);
	if (src == ni_analogGain0 || src == ni_analogGain1 || 
	    src == ni_analogGain2 || src == ni_analogGain3 || src == null)
		stateNew.analogGainGang = DoubleX.setGangValuesAsMin(stateNew.analogGainGang, 
			stateNew.analogGain, 0, isCheetah ? 48. : 35.9073, false);
	
	if (isTiger) {	// Tiger tapMode/clMode
		// clMode 100 needs a bit depth of 8
		if (stateNew.clMode==100 && stateNew.bitDepth!=8)
			{ if (src==lst_clMode) stateNew.bitDepth=8; else stateNew.clMode=102; }
		// This runs after the 100 to 102 fallback, so on these models clMode 100 with a non-8 bit
		// depth ends at 109.
		if ((isT2040 || isT8810) && (stateNew.clMode==102 || stateNew.clMode==100) )
			stateNew.clMode = 109;
		
		if (stateNew.clMode == 98 ) stateNew.tapMode = stateNew.bitDepth==8? 2 : stateNew.bitDepth==10? 2 : 2;
		if (stateNew.clMode == 109) stateNew.tapMode = stateNew.bitDepth==8? 4 : stateNew.bitDepth==10? 4 : 4;
		if (stateNew.clMode == 102) stateNew.tapMode = stateNew.bitDepth==8? 8 : stateNew.bitDepth==10? 4 : 4;
		if (stateNew.clMode == 100) stateNew.tapMode = 10;
		}
	
	if (isCheetah) {
		// clModes 100 and 102 need a bit depth of 8
		if (stateNew.clMode==100 && stateNew.bitDepth!=8)	
			{ if (src==lst_clMode) stateNew.bitDepth=8; else stateNew.clMode=102; }
		// Order matters: a clMode 100 that falls back to 102 above is checked again here and falls
		// on to 109 unless bitDepth is 8.
		if (stateNew.clMode==102 && stateNew.bitDepth!=8)	
			{ if (src==lst_clMode) stateNew.bitDepth=8; else stateNew.clMode=109; }
		
		if (stateNew.clMode == 196) stateNew.tapMode = 2;
		if (stateNew.clMode == 294) stateNew.tapMode = 4;
		if (stateNew.clMode == 109) stateNew.tapMode = stateNew.bitDepth==8? 4 : stateNew.bitDepth==10? 4 : 4;
		if (stateNew.clMode == 102) stateNew.tapMode = stateNew.bitDepth==8? 8 : stateNew.bitDepth==10? 4 : 4;
		if (stateNew.clMode == 100) stateNew.tapMode = 10;
		}

	// Cheetah: adBits must not be below bitDepth
	if (isCheetah && stateNew.adBits < stateNew.bitDepth)
		{ if (src==lst_adBits) stateNew.bitDepth=stateNew.adBits;
			else stateNew.adBits=stateNew.bitDepth; }
	
	if (isBobcat) {

		// non color cameras cannot have color enhancements
		if (!isColor)
			stateNew.enhance = 0;

		// FULL FIELD/ACTIVE: adjust MAX w/h if necessary
		int MAX_WIDTH = stateNew.lval==  'a' ? stateNew.ACTMAXWIDTH : stateNew.VISMAXWIDTH;
		int MAX_HEIGHT= stateNew.fval==  'a' ? stateNew.ACTMAXHEIGHT: stateNew.VISMAXHEIGHT;
		// Switching lval or fval changes the maximum and disables the AOI, which the full-frame
		// reset below then applies.
		if (MAX_WIDTH  != stateNew.MAXWIDTH ||  MAX_HEIGHT != stateNew.MAXHEIGHT) {
			stateNew.MAXWIDTH  = MAX_WIDTH;
			stateNew.MAXHEIGHT = MAX_HEIGHT;
			stateNew.enableAOI = 0;
		}
		
		// scan mode 's' cannot be combined with binning
		if (stateNew.scanMode == 's' && stateNew.binning != 0x101) {
			if (src==lst_scanMode) stateNew.binning = 0x101;
			else stateNew.scanMode = 'n';
		}

		// fix data format
		int dataTap2 = IntX.CC(2, 105);
		
		// if absent, then must be 2 tap;
		if (!has4Tap && stateNew.dataFormat == IntX.CC(4, 105))
			stateNew.dataFormat = IntX.CC(2, 105);

		// if present, then must be in 2/4;
		if (has4Tap && stateNew.dataFormat != IntX.CC(4, 105) &&  stateNew.dataFormat != IntX.CC(2, 105)) 
			stateNew.dataFormat = IntX.CC(2, 105); 
			
		// make sure tap mode is present in the list
		if (
			(!has1Tap && stateNew.tapMode == 1) || 
			(!has2Tap && stateNew.tapMode == 2) || 
			(!has4Tap && stateNew.tapMode == 4))
			stateNew.tapMode = has1Tap ? 1 : has2Tap ? 2 : has4Tap ? 4 : 0;

		// 14 bit needs 1 tap without 4 tap support; otherwise drop to 12 bit
		if (!has4Tap && stateNew.tapMode!=1 && stateNew.bitDepth == 14) {
			// When the tap list offers no 1-tap item, bit depth drops instead of the tap mode.
			if (src==lst_tapMode || !lst_tapMode.hasItem(1)) 
				stateNew.bitDepth = 12;
			else
				stateNew.tapMode = 1;
			}
				
		if (has4Tap && stateNew.bitDepth == 14) 
			stateNew.bitDepth = 12;
		
		// 2 tap data format cannot use speed 102
		if (isB3340 && stateNew.dataFormat == dataTap2 && stateNew.speed == 102)
			stateNew.speed = 110;
		
		if ((isB3440 || isB2740) && stateNew.dataFormat == dataTap2 && stateNew.speed == 102)
			stateNew.speed = 110;
			
		if (has4Tap && stateNew.dataFormat == dataTap2 && stateNew.speed == 102)
			stateNew.speed = 110;

		////
		////  SCAN MODE SWITCHING 
		////

		stateNew.maxAoiWidth = stateNew.MAXWIDTH;
		stateNew.maxAoiHeight = stateNew.MAXHEIGHT;
		
		// Other scan modes, such as 's', keep the full maximum set just above.
		switch (stateNew.scanMode) {
		case 'p':
			// center partial scan has a fixed maximum width
			stateNew.maxAoiWidth =  hasCenterPartial224 ? 224 : 228;
			stateNew.maxAoiHeight = stateNew.MAXHEIGHT;
			break;
		case 'n':
			stateNew.maxAoiWidth = stateNew.MAXWIDTH;
			stateNew.maxAoiHeight = stateNew.MAXHEIGHT;
			break;
		}
		}

	// Tiger and Cheetah always use the full sensor as AOI limit
	if (isTiger || isCheetah) {
		stateNew.maxAoiWidth = stateNew.MAXWIDTH;
		stateNew.maxAoiHeight = stateNew.MAXHEIGHT;
		}
		
	// reset to full frame when the AOI is disabled
	if ((isBobcat || isCheetah) && stateNew.enableAOI==0) {
		stateNew.aoiTop    = 0;
		stateNew.aoiLeft   = 0;
		stateNew.aoiHeight = stateNew.maxAoiHeight;
		stateNew.aoiWidth  = stateNew.maxAoiWidth;
		}

	// low byte of binning limits the height, high byte the width
	int binHeight = (stateNew.binning & 0x00FF) >> 0;
	int binWidth = (stateNew.binning & 0xFF00) >> 8;
	
	if (isBobcat) {
		if (stateNew.scanMode == 's') {
			// Scan mode 's' always uses a 4 by 4 step, since its binning was forced to 0x101
			// above.
			binWidth = 4;
			binHeight = 4;
			}
		}
	
	// do twice to get things that affect it.
	for (int i=0; i<2; i++) {
		stateNew.aoiHeight = Math.min(stateNew.aoiHeight, stateNew.maxAoiHeight);
		stateNew.aoiWidth  = Math.min(stateNew.aoiWidth,  stateNew.maxAoiWidth);

		stateNew.aoiHeight = Math.max(stateNew.aoiHeight, Math.max(binHeight, stateNew.MINHEIGHT));
		stateNew.aoiWidth  = Math.max(stateNew.aoiWidth, Math.max(binWidth, stateNew.MINWIDTH));
	
		// force to modulo values
		stateNew.aoiWidth  = Math.max(binWidth,  stateNew.aoiWidth  / binWidth  * binWidth);
		stateNew.aoiHeight = Math.max(binHeight, stateNew.aoiHeight / binHeight * binHeight);
		
		// Left may equal the maximum; the edge fitting below then shrinks the width.
		stateNew.aoiLeft   = Math.max(0, Math.min(stateNew.maxAoiWidth,  stateNew.aoiLeft));
		stateNew.aoiTop    = Math.max(0, Math.min(stateNew.maxAoiHeight, stateNew.aoiTop ));

		if (src == ni_aoiTop || i>0) {
			if (stateNew.aoiTop + stateNew.aoiHeight > stateNew.maxAoiHeight) 
				stateNew.aoiHeight = stateNew.maxAoiHeight - stateNew.aoiTop;
			}
		if (src == ni_aoiHeight || i>0) {
			if (stateNew.aoiTop + stateNew.aoiHeight > stateNew.maxAoiHeight) 
				stateNew.aoiTop = stateNew.maxAoiHeight - stateNew.aoiHeight;
			}

		if (src == ni_aoiLeft || i>0) {
			if (stateNew.aoiLeft + stateNew.aoiWidth > stateNew.maxAoiWidth) 
				stateNew.aoiWidth = stateNew.maxAoiWidth - stateNew.aoiLeft;
			}
		if (src == ni_aoiWidth || i>0) {
			if (stateNew.aoiLeft + stateNew.aoiWidth > stateNew.maxAoiWidth) 
				stateNew.aoiLeft = stateNew.maxAoiWidth - stateNew.aoiWidth;
			}
		}

	// The base class runs last so it sees the adjusted values.
	super.setStateConstraints(src, stateNew);
	}

// sets new constraints on the inputs as necessary
@Override
protected void setMuiConstraints(Object src, CameraState state) {
	ImperxBobcatState stateNew = (ImperxBobcatState) state;
	////
	//// MUI CONSTRAINTS
	////

	if (src == null || src.equals(lst_binning) || src.equals(lst_lval) || src.equals(lst_fval)) {
		int binHeight = (stateNew.binning & 0x00FF) >> 0;
		int binWidth = (stateNew.binning & 0xFF00) >> 8;
		
		if (isBobcat) {
			if (stateNew.scanMode == 's') {
				binWidth = 4;
				binHeight = 4;
				}
			}
		
		ni_aoiWidth.setConstraints(new MoiConstraintLongMod
			(stateNew.MINWIDTH, stateNew.MAXWIDTH, Math.max(binWidth, stateNew.MODWIDTH)));
		ni_aoiWidth.setIncDec(new MoiIncDecLong(Math.max(binWidth, stateNew.MODWIDTH)));

		ni_aoiHeight.setConstraints(new MoiConstraintLongMod
			(stateNew.MINHEIGHT, stateNew.MAXHEIGHT, Math.max(binHeight, stateNew.MODHEIGHT)));
		ni_aoiHeight.setIncDec(new MoiIncDecLong(Math.max(binHeight, stateNew.MODHEIGHT)));

		}

	// Tiger and Cheetah: exposure range depends on the long exposure setting
	if ((isTiger || isCheetah) && (src == null || src == lst_expLong)) {
		// 16777.215 is the limit when long exposure is on or no MAXEXPOSURE is known.
		double dblExp_max = 16777.215, dblExp_min = 0, dblExp_cur;
		if (stateNew.expLong==0 && stateNew.MAXEXPOSURE!=0)
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(dblExp_min, dblExp_max=stateNew.MAXEXPOSURE));
		else
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(dblExp_min, dblExp_max, 'g'));
		// dblExp_max holds whichever limit was applied above.
		stateNew.exposure = Math.min(dblExp_max, Math.max(dblExp_min, stateNew.exposure));
		}

	super.setMuiConstraints(src, stateNew);
	}

}
