/**
 * Panel that edits one Kxcsv8format through many widgets, each showing a masked slice of a
 * register field. Any widget change is read back, redisplayed and then passed on to this panel's
 * own notifee.
 */
class Kxcsv8formatPanel extends MuiPanel implements MuiInputee {

	Kxcsv8format vidformat;

	// Video Control Settings 
	MuiListInput lst_InputControla;
	MuiListInput lst_InputControlb;
	MuiGOnInput gon_VideoSelection;
	MuiGOnInput gon_OutputControl;
	MuiListInput lst_OutputControl;
	MuiGOnInput gon_ExtendedOutputControl;
	MuiListInput lst_PrimaryStandard;
	MuiGOnInput gon_AutoDetectEnable;
	MuiGOnInput gon_DefaultValueY;
	MuiNumInput ni_DefaultValueY;
	MuiNumInput ni_DefaultValueCb;
	MuiNumInput ni_DefaultValueCr;
	MuiGOnInput gon_PowerManagement;

	// Analogue Processing Settings 
	MuiGOnInput gon_AnalogueClampControl;
	MuiListInput lst_DigitalClamp;
	MuiListInput lst_ShapingFilterControla;
	MuiListInput lst_ShapingFilterControlb;
	MuiListInput lst_ShapingFilterControl2;
	MuiGOnInput gon_ShapingFilterControl2;
	MuiListInput lst_CombFilterControla;
	MuiListInput lst_CombFilterControlb;
	MuiGOnInput gon_PixelDelayControl;
	MuiListInput lst_PixelDelayControla;
	MuiListInput lst_PixelDelayControlb;
	MuiGOnInput gon_MiscGainControl;
	MuiListInput lst_AGCModeControl;
	MuiListInput lst_ChromaGainControl1;
	MuiListInput lst_LumaGainControl1;
	MuiListInput lst_NTSCCombControla;
	MuiListInput lst_NTSCCombControlb;
	MuiListInput lst_PALCombControla;
	MuiListInput lst_PALCombControlb;
	MuiGOnInput gon_ADCControl;
	MuiListInput lst_ADCControl;

	// Synchronisation Settings 
	MuiListInput lst_TLLCControl;
	MuiNumInput ni_SogSyncLevel;
	MuiListInput lst_ManualWindow;
	MuiGOnInput gon_ResampleControl;
	MuiNumInput ni_CoringThreshold2;

	// Filter Control Settings 
	MuiGOnInput gon_VSModeControl;
	MuiListInput lst_VSModeControl;
	MuiListInput lst_IFFilter;
	MuiGOnInput gon_AFEControl1;

	// Colour Difference Filter Settings 
	MuiGOnInput gon_CTIDNRControl1;
	MuiListInput lst_CTIDNRControl1;
	MuiNumInput ni_CTIDNRControl2;
	MuiNumInput ni_CTIDNRControl4;

	// Locking Settings 
	MuiGOnInput gon_LockCount;
	MuiListInput lst_LockCounta;
	MuiListInput lst_LockCountb;

	// Counter Timing Settings 
	MuiGOnInput gon_Configure1;
	MuiListInput lst_Configure1;
	MuiGOnInput gon_TTLCPhaseAdjust;
	MuiNumInput ni_TTLCPhaseAdjust;

	// Output Control Setting 
	MuiGOnInput gon_CPOutputSelection;
	MuiListInput lst_CPOutputSelection;

	// Colour Processor Control Settings 
	MuiGOnInput gon_FBControl5;
	MuiListInput lst_FBControl5a;
	MuiListInput lst_FBControl5b;
	MuiListInput lst_FBControl5c;
	MuiNumInput ni_FBControl4;
	MuiGOnInput gon_FBControl3;
	MuiListInput lst_FBControl3;
	MuiNumInput ni_FBControl3;
	MuiGOnInput gon_FBControl2;
	MuiNumInput ni_FBControl2;
	MuiGOnInput gon_FBControl1;
	MuiGOnInput gon_CPClamp1;
	MuiNumInput ni_CPClampA;
	MuiNumInput ni_CPClampB;
	MuiNumInput ni_CPClampC;

	// Manual Video Configuration Settings 
	MuiListInput lst_VBlankControl1a;
	MuiListInput lst_VBlankControl1b;
	MuiListInput lst_VBlankControl1c;
	MuiListInput lst_VBlankControl1d;
	MuiListInput lst_VBlankControl2a;
	MuiListInput lst_VBlankControl2b;
	MuiListInput lst_VBlankControl2c;
	MuiListInput lst_VBlankControl2d;

	MuiGOnInput gon_PALVBitBegin;
	MuiGOnInput gon_PALVBitEnd;
 	MuiGOnInput gon_PALFBitToggle;
	MuiNumInput ni_PALVBitBegin;
	MuiNumInput ni_PALVBitEnd;
 	MuiNumInput ni_PALFBitToggle;

	MuiGOnInput gon_NTSCVBitBegin;
	MuiGOnInput gon_NTSCVBitEnd;
 	MuiGOnInput gon_NTSCFBitToggle;
	MuiNumInput ni_NTSCVBitBegin;
	MuiNumInput ni_NTSCVBitEnd;
 	MuiNumInput ni_NTSCFBitToggle;

	MuiNumInput ni_LetterboxControl1;
	MuiNumInput ni_LetterboxControl2a;
	MuiNumInput ni_LetterboxControl2b;

	// Memory Control Settings 
	MuiGOnInput gon_DDRMode;

	// PC/HDTV Format Setting 
	MuiListInput lst_ClampAveraging;
	MuiGOnInput gon_ADCSwitch2;
	MuiGOnInput gon_CPDefCol1;

	// Copies the register fields of vidformat into the input widgets,
	// masking out the bits each widget is responsible for.
	private void setMuiInput() {
		// Most slices keep their bit positions, so list options and toggle bits must use in-place
		// values, such as 0xF0 rather than 0x0F here.
		lst_InputControla.updateVar(new RefIntVar(vidformat.InputControl&0x0F));
		lst_InputControlb.updateVar(new RefIntVar(vidformat.InputControl&0xF0));

		gon_VideoSelection.updateVar(new RefIntVar(vidformat.VideoSelection));
		// The masks 0xC3 and 0x3C together cover all eight bits with no overlap, so each bit
		// belongs to exactly one of the two widgets.
		gon_OutputControl.updateVar(new RefIntVar(vidformat.OutputControl&0xC3));
		lst_OutputControl.updateVar(new RefIntVar(vidformat.OutputControl&0x3C));
		gon_ExtendedOutputControl.updateVar(new RefIntVar(vidformat.ExtendedOutputControl));
		// PrimaryMode's low 3 bits go to bits 4..6 and VideoStandard's low 4 bits to bits 0..3.
		// For example, mode 1 and standard 4 give 0x14, so list values run 0x00..0x7F.
		lst_PrimaryStandard.updateVar(new RefIntVar(
			(((vidformat.PrimaryMode&0x07))<<4) |
			 ((vidformat.VideoStandard&0x0F))
			));
		gon_AutoDetectEnable.updateVar(new RefIntVar(vidformat.AutoDetectEnable));
		gon_DefaultValueY.updateVar(new RefIntVar(vidformat.DefaultValueY&0x03));
		// Bits 2..7 stay in place and are not shifted down. For example, 0x87 shows as 0x84, and
		// the low two bits belong to gon_DefaultValueY.
		ni_DefaultValueY.updateVar(new RefIntVar(vidformat.DefaultValueY&0xFF&~0x03));
		// Cb comes from the low nibble moved up and Cr keeps the high nibble in place, so both
		// show multiples of 16. For example, DefaultValueC 0x5A gives Cb 0xA0 and Cr 0x50.
		ni_DefaultValueCb.updateVar(new RefIntVar(((vidformat.DefaultValueC&0x0F)<<4)));
		ni_DefaultValueCr.updateVar(new RefIntVar((vidformat.DefaultValueC&0xF0)));
		gon_PowerManagement.updateVar(new RefIntVar(vidformat.PowerManagement));

		gon_AnalogueClampControl.updateVar(new RefIntVar(vidformat.AnalogueClampControl));
		lst_DigitalClamp.updateVar(new RefIntVar(vidformat.DigitalClamp&0x60));
		lst_ShapingFilterControla.updateVar(new RefIntVar(vidformat.ShapingFilterControl&0x1F));
		lst_ShapingFilterControlb.updateVar(new RefIntVar(vidformat.ShapingFilterControl&0xE0));

		gon_ShapingFilterControl2.updateVar(new RefIntVar(vidformat.ShapingFilterControl2&0xE0));
		lst_ShapingFilterControl2.updateVar(new RefIntVar(vidformat.ShapingFilterControl2&0x1F));
		lst_CombFilterControla.updateVar(new RefIntVar(vidformat.CombFilterControl&0x03));
		lst_CombFilterControlb.updateVar(new RefIntVar(vidformat.CombFilterControl&0x0C));

		gon_PixelDelayControl.updateVar(new RefIntVar(vidformat.PixelDelayControl&0xC0));
		lst_PixelDelayControla.updateVar(new RefIntVar(vidformat.PixelDelayControl&0x03));
		lst_PixelDelayControlb.updateVar(new RefIntVar(vidformat.PixelDelayControl&0x38));
		gon_MiscGainControl.updateVar(new RefIntVar(vidformat.MiscGainControl));

		lst_AGCModeControl.updateVar(new RefIntVar(vidformat.AGCModeControl&0x70));
		lst_ChromaGainControl1.updateVar(new RefIntVar(vidformat.ChromaGainControl1&0xC0));
		lst_LumaGainControl1.updateVar(new RefIntVar(vidformat.LumaGainControl1&0xC0));

		lst_NTSCCombControla.updateVar(new RefIntVar(vidformat.NTSCCombControl&0x07));
		lst_NTSCCombControlb.updateVar(new RefIntVar(vidformat.NTSCCombControl&0xF8));
		lst_PALCombControla.updateVar(new RefIntVar(vidformat.PALCombControl&0x07));
		lst_PALCombControlb.updateVar(new RefIntVar(vidformat.PALCombControl&0xF8));
		gon_ADCControl.updateVar(new RefIntVar(vidformat.ADCControl&0x0F));
		lst_ADCControl.updateVar(new RefIntVar(vidformat.ADCControl&0xF0));

		lst_TLLCControl.updateVar(new RefIntVar(vidformat.TLLCControl&0x07));
		// bits 3..7 hold the sync-on-green level in 1/32 steps of 300
		ni_SogSyncLevel.updateVar(new RefDblVar(300*((vidformat.TLLCControl>>3)&0x1F)/32.));
		lst_ManualWindow.updateVar(new RefIntVar(vidformat.ManualWindow&0x70));
		gon_ResampleControl.updateVar(new RefIntVar(vidformat.ResampleControl&0x40));

		// 0xF3 and 0x0C split the byte between the toggles and the list, as 0xE7/0x18, 0x9F/0x60
		// and 0xF3/0x0C do further down.
		gon_CTIDNRControl1.updateVar(new RefIntVar(vidformat.CTIDNRControl1&0xF3));
		lst_CTIDNRControl1.updateVar(new RefIntVar(vidformat.CTIDNRControl1&0x0C));
		ni_CTIDNRControl2.updateVar(new RefIntVar(vidformat.CTIDNRControl2&0xFF));
		ni_CTIDNRControl4.updateVar(new RefIntVar(vidformat.CTIDNRControl4&0xFF));

		gon_LockCount.updateVar(new RefIntVar(vidformat.LockCount&0xC0));
		lst_LockCounta.updateVar(new RefIntVar(vidformat.LockCount&0x07));
		lst_LockCountb.updateVar(new RefIntVar(vidformat.LockCount&0x38));

		gon_Configure1.updateVar(new RefIntVar(vidformat.Configure1&0xFC));
		lst_Configure1.updateVar(new RefIntVar(vidformat.Configure1&0x03));
		gon_TTLCPhaseAdjust.updateVar(new RefIntVar(vidformat.TTLCPhaseAdjust&0xE0));
		// The low 5 bits are a number from 0 to 31. The top 3 bits stay in place as toggles, and
		// the NTSC and PAL bit fields below use the same split.
		ni_TTLCPhaseAdjust.updateVar(new RefIntVar(vidformat.TTLCPhaseAdjust&0x1F));
		gon_CPOutputSelection.updateVar(new RefIntVar(vidformat.CPOutputSelection&0xF0));

		lst_CPOutputSelection.updateVar(new RefIntVar(vidformat.CPOutputSelection&0x0F));
		gon_CPClamp1.updateVar(new RefIntVar(vidformat.CPClamp1));
		// Keeping the low 16 bits gives the widget 0..65535. For example, -1 shows as 65535.
		ni_CPClampA.updateVar(new RefIntVar(vidformat.CPClampA&0xFFFF));
		ni_CPClampB.updateVar(new RefIntVar(vidformat.CPClampB&0xFFFF));
		ni_CPClampC.updateVar(new RefIntVar(vidformat.CPClampC&0xFFFF));
		gon_CPAGC1.updateVar(new RefIntVar(vidformat.CPAGC1&0xF8));
		lst_CPAGC1.updateVar(new RefIntVar(vidformat.CPAGC1&0x07));
		gon_CPAGC3.updateVar(new RefIntVar(vidformat.CPAGC3));
		lst_CPOffset1.updateVar(new RefIntVar(vidformat.CPOffset1&0xC0));

		gon_CPAVControl.updateVar(new RefIntVar(vidformat.CPAVControl));
		gon_CPHVFControl1.updateVar(new RefIntVar(vidformat.CPHVFControl1));
		ni_CPHVFEndHS.updateVar(new RefIntVar(vidformat.CPHVFEndHS));
		ni_CPHVFStartHS.updateVar(new RefIntVar(vidformat.CPHVFStartHS));

		// each nibble is a signed 4-bit value
		ni_CPHVFControl4a.updateVar(new RefIntVar(IntX.signExtend(vidformat.CPHVFControl4&0x0F,4)));
		// As signed nibbles the range is -8..7, so 0xF shows as -1, 0x8 as -8 and 0x7 as 7.
		ni_CPHVFControl4b.updateVar(new RefIntVar(IntX.signExtend((vidformat.CPHVFControl4>>4)&0x0F,4)));
		ni_CPHVFControl5a.updateVar(new RefIntVar(IntX.signExtend(vidformat.CPHVFControl5&0x0F,4)));
		ni_CPHVFControl5b.updateVar(new RefIntVar(IntX.signExtend((vidformat.CPHVFControl5>>4)&0x0F,4)));

		ni_LetterboxControl2b.updateVar(new RefIntVar(((vidformat.LetterboxControl2>>4)&0x0F)));
		ni_CPMeasureControl3.updateVar(new RefIntVar(vidformat.CPMeasureControl3&0xFF));

		gon_CPMeasureControl4.updateVar(new RefIntVar(vidformat.CPMeasureControl4&0x0F));
		lst_CPMeasureControl4.updateVar(new RefIntVar(vidformat.CPMeasureControl4&0xF0));

		gon_CPDetectionControl1.updateVar(new RefIntVar(vidformat.CPDetectionControl1&0xE7));
		lst_CPDetectionControl1.updateVar(new RefIntVar(vidformat.CPDetectionControl1&0x18));

		gon_CPMiscControl1.updateVar(new RefIntVar(vidformat.CPMiscControl1));

		gon_CPTLLCControl1.updateVar(new RefIntVar(vidformat.CPTLLCControl1));
		ni_CPTLLCDivRatio.updateVar(new RefIntVar(vidformat.CPTLLCDivRatio&0xFFFF));
		gon_CPTLLCControl3.updateVar(new RefIntVar(vidformat.CPTLLCControl3));
		gon_CPTLLCControl4.updateVar(new RefIntVar(vidformat.CPTLLCControl4&0x9F));
		lst_CPTLLCControl4.updateVar(new RefIntVar(vidformat.CPTLLCControl4&0x60));
		ni_FreeRunLineLength.updateVar(new RefIntVar(vidformat.FreeRunLineLength&0xFFFF));

		lst_ADISequenceGroup.updateVar(new RefIntVar(vidformat.ADISequenceGroup&0xFFFF));
		gon_DPPCP64.updateVar(new RefIntVar(vidformat.DPPCP64));
		gon_DPPCP97.updateVar(new RefIntVar(vidformat.DPPCP97));
		ni_DPPCP98.updateVar(new RefIntVar(vidformat.DPPCP98&0x07));
		gon_CPDefCol1.updateVar(new RefIntVar(vidformat.CPDefCol1));
		ni_CPDefCol2.updateVar(new RefIntVar(vidformat.CPDefCol2&0xFF));
		ni_CPDefCol3.updateVar(new RefIntVar(vidformat.CPDefCol3&0xFF));
		ni_CPDefCol4.updateVar(new RefIntVar(vidformat.CPDefCol4&0xFF));

		gon_ADCSwitch2.updateVar(new RefIntVar(vidformat.ADCSwitch2&0xF0));
		lst_ClampAveraging.updateVar(new RefIntVar(vidformat.ClampAveraging&0xC0));
		gon_DDRMode.updateVar(new RefIntVar(vidformat.DDRMode));

		ni_LetterboxControl1.updateVar(new RefIntVar(vidformat.LetterboxControl1&0xFF));
		// The low and high nibbles each show as 0..15, and the high one is shifted down first. For
		// example, 0xA3 gives 3 and 10.
		ni_LetterboxControl2a.updateVar(new RefIntVar(vidformat.LetterboxControl2&0x0F));
		ni_LetterboxControl2b.updateVar(new RefIntVar(((vidformat.LetterboxControl2>>4)&0x0F)));

		gon_NTSCVBitBegin.updateVar(new RefIntVar(vidformat.NTSCVBitBegin&0xE0));
		ni_NTSCVBitBegin.updateVar(new RefIntVar(vidformat.NTSCVBitBegin&0x1F));
		gon_NTSCVBitEnd.updateVar(new RefIntVar(vidformat.NTSCVBitEnd&0xE0));
		ni_NTSCVBitEnd.updateVar(new RefIntVar(vidformat.NTSCVBitEnd&0x1F));
		gon_NTSCFBitToggle.updateVar(new RefIntVar(vidformat.NTSCFBitToggle&0xE0));
		ni_NTSCFBitToggle.updateVar(new RefIntVar(vidformat.NTSCFBitToggle&0x1F));

		gon_PALVBitBegin.updateVar(new RefIntVar(vidformat.PALVBitBegin&0xE0));
		ni_PALVBitBegin.updateVar(new RefIntVar(vidformat.PALVBitBegin&0x1F));
		gon_PALVBitEnd.updateVar(new RefIntVar(vidformat.PALVBitEnd&0xE0));
		ni_PALVBitEnd.updateVar(new RefIntVar(vidformat.PALVBitEnd&0x1F));
		gon_PALFBitToggle.updateVar(new RefIntVar(vidformat.PALFBitToggle&0xE0));
		ni_PALFBitToggle.updateVar(new RefIntVar(vidformat.PALFBitToggle&0x1F));

		lst_VBlankControl1a.updateVar(new RefIntVar(vidformat.VBlankControl1&0x03));
		lst_VBlankControl1b.updateVar(new RefIntVar(vidformat.VBlankControl1&0x0C));
		lst_VBlankControl1c.updateVar(new RefIntVar(vidformat.VBlankControl1&0x30));
		lst_VBlankControl1d.updateVar(new RefIntVar(vidformat.VBlankControl1&0xC0));
		lst_VBlankControl2a.updateVar(new RefIntVar(vidformat.VBlankControl2&0x03));
		lst_VBlankControl2b.updateVar(new RefIntVar(vidformat.VBlankControl2&0x0C));
		lst_VBlankControl2c.updateVar(new RefIntVar(vidformat.VBlankControl2&0x30));
		lst_VBlankControl2d.updateVar(new RefIntVar(vidformat.VBlankControl2&0xC0));

		gon_FBControl1.updateVar(new RefIntVar(vidformat.FBControl1));
		gon_FBControl2.updateVar(new RefIntVar(vidformat.FBControl2&0x80));
		ni_FBControl2.updateVar(new RefIntVar(vidformat.FBControl2&0x7F));
		gon_FBControl3.updateVar(new RefIntVar(vidformat.FBControl3&0x08));
		lst_FBControl3.updateVar(new RefIntVar(vidformat.FBControl3&0x07));
		// Bits 4..7 are shifted down to 0..15, while bit 3 and bits 0..2 stay in place for the
		// toggle and the list.
		ni_FBControl3.updateVar(new RefIntVar((vidformat.FBControl3>>4)&0x0F));
		ni_FBControl4.updateVar(new RefIntVar(vidformat.FBControl4&0xFF));

		gon_FBControl5.updateVar(new RefIntVar(vidformat.FBControl5&0x03));
		lst_FBControl5a.updateVar(new RefIntVar(vidformat.FBControl5&0x0C));
		lst_FBControl5b.updateVar(new RefIntVar(vidformat.FBControl5&0x30));
		lst_FBControl5c.updateVar(new RefIntVar(vidformat.FBControl5&0xC0));
		gon_AFEControl1.updateVar(new RefIntVar(vidformat.AFEControl1&0x0F));
		lst_IFFilter.updateVar(new RefIntVar(vidformat.IFFilter&0x07));

		gon_VSModeControl.updateVar(new RefIntVar(vidformat.VSModeControl&0xF3));
		lst_VSModeControl.updateVar(new RefIntVar(vidformat.VSModeControl&0x0C));
		ni_CoringThreshold2.updateVar(new RefIntVar(vidformat.CoringThreshold2&0xFF));
		gon_CSC1.updateVar(new RefIntVar(vidformat.CSC1));
		gon_CSC22.updateVar(new RefIntVar(vidformat.CSC22&0xF8));
		lst_CSC22.updateVar(new RefIntVar(vidformat.CSC22&0x07));
		gon_CSC23.updateVar(new RefIntVar(vidformat.CSC23));

		// Colour space matrix: per row three fixed-point coefficients (/4096) and one integer offset
		for(int i=0;i<3;i++) {
			// Index (i<<2)+j is 4*i+j, so row i uses CSC[4i..4i+3]. For example, i=2 and j=3 gives
			// 11.
			for(int j=0;j<4;j++) {
				String AZ = (i==0)?"A":(i==2)?"B":"C";
				String cscString = AZ+Integer.toString(j+1);

				// The first three entries are fixed point, so a value of 4096 shows as 1.0 and
				// 2048 as 0.5. The fourth is shown as the raw integer.
				if(j<3)
					ni_CSC[(i<<2)+j].updateVar(new RefDblVar(vidformat.CSC[(i<<2)+j]/4096.));
				else
					ni_CSC[(i<<2)+j].updateVar(new RefIntVar(vidformat.CSC[(i<<2)+j]));
			}
		}
	}

	public Kxcsv8format getTheVar() {
		return vidformat;
	}


	/**
	 * The given object itself is kept and shown, and no copy is made here. The widgets are filled
	 * before setMuiDisable is called.
	 */
	public void setVar(Kxcsv8format vidformat) {
		this.vidformat = vidformat;
		setMuiInput();
		setMuiDisable();
	}

	@Override
	public void muiAction(Object source, Object oldValue, Object arg) {
		getMuiInput();
		setMuiInput();
		setMuiDisable();

		if(notifee != null) notifee.muiAction(this, vidformat, null);
	}
	
}
