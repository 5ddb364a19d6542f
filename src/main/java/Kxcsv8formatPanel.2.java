/**
 * Panel that gathers its widget values into the register fields of one Kxcsv8format held in
 * vidformat.
 */
class Kxcsv8formatPanel extends MuiPanel implements MuiInputee {
	/**
	 * Starts null and must be set before getMuiInput runs, or the first assignment there throws
	 * NullPointerException.
	 */
	Kxcsv8format 					vidformat 				= null;

	MuiListInput					lst_InputControla		= null;
	MuiListInput					lst_InputControlb		= null;
	MuiGOnInput						gon_VideoSelection		= null;	
	MuiGOnInput						gon_OutputControl		= null;
	MuiListInput					lst_OutputControl		= null;
	MuiGOnInput						gon_ExtendedOutputControl 	= null;
	MuiListInput					lst_PrimaryStandard		= null;
	MuiGOnInput						gon_AutoDetectEnable	= null;	
	MuiGOnInput						gon_DefaultValueY		= null;
	MuiNumInput						ni_DefaultValueY		= null;
	MuiNumInput						ni_DefaultValueCb		= null;
	MuiNumInput						ni_DefaultValueCr		= null;
	MuiGOnInput						gon_PowerManagement		= null;
	MuiGOnInput						gon_AnalogueClampControl= null;
	MuiListInput					lst_DigitalClamp		= null;
	MuiListInput					lst_ShapingFilterControla	= null;
	MuiListInput					lst_ShapingFilterControlb	= null;
	MuiListInput					lst_ShapingFilterControl2	= null;
	MuiGOnInput						gon_ShapingFilterControl2	= null;
	MuiListInput					lst_CombFilterControla	= null;	
	MuiListInput					lst_CombFilterControlb	= null;	
	MuiGOnInput						gon_PixelDelayControl	= null;
	MuiListInput					lst_PixelDelayControla	= null;
	MuiListInput					lst_PixelDelayControlb	= null;	
	MuiGOnInput						gon_MiscGainControl		= null;
	MuiListInput					lst_AGCModeControl		= null;
	MuiListInput					lst_ChromaGainControl1	= null;
	MuiListInput					lst_LumaGainControl1	= null;
	MuiListInput					lst_NTSCCombControla	= null;
	MuiListInput					lst_NTSCCombControlb	= null;
	MuiListInput					lst_PALCombControla		= null;
	MuiListInput					lst_PALCombControlb		= null;
	MuiGOnInput						gon_ADCControl			= null;
	MuiListInput					lst_ADCControl			= null;
	MuiListInput					lst_TLLCControl			= null;
	MuiNumInput						ni_SogSyncLevel			= null; 
	MuiListInput					lst_ManualWindow		= null;	
	MuiGOnInput						gon_ResampleControl	= null;

	MuiNumInput						ni_CoringThreshold2   	= null;
	MuiGOnInput						gon_VSModeControl		= null;
	MuiListInput					lst_VSModeControl		= null;
	MuiListInput					lst_IFFilter			= null;
	MuiGOnInput						gon_AFEControl1		= null;
	MuiGOnInput						gon_CTIDNRControl1	= null;
	MuiListInput					lst_CTIDNRControl1	= null;
	MuiNumInput						ni_CTIDNRControl2		= null; 
	MuiNumInput						ni_CTIDNRControl4		= null; 
	MuiGOnInput						gon_LockCount			= null;
	MuiListInput					lst_LockCounta		= null;
	MuiListInput					lst_LockCountb		= null;
	MuiGOnInput					gon_Configure1		= null;
	MuiListInput					lst_Configure1		= null;
	MuiGOnInput					gon_TTLCPhaseAdjust	= null;
	MuiNumInput						ni_TTLCPhaseAdjust	= null;
	MuiGOnInput						gon_CPOutputSelection	= null;
	MuiListInput					lst_CPOutputSelection	= null;
	MuiGOnInput						gon_FBControl5		= null;
	MuiListInput					lst_FBControl5a		= null;	
	MuiListInput					lst_FBControl5b		= null;	
	MuiListInput					lst_FBControl5c		= null;	
	MuiNumInput					ni_FBControl4			= null;
	MuiGOnInput						gon_FBControl3			= null;
	MuiListInput					lst_FBControl3			= null;
	MuiNumInput					ni_FBControl3			= null;	
	MuiGOnInput						gon_FBControl2			= null;
	MuiNumInput					ni_FBControl2			= null;
	MuiGOnInput						gon_FBControl1			= null; 
	MuiGOnInput						gon_CPClamp1			= null;
	MuiNumInput					ni_CPClampA			= null;
	MuiNumInput					ni_CPClampB			= null;
	MuiNumInput					ni_CPClampC			= null;
	MuiListInput					lst_VBlankControl1a 	= null;
	MuiListInput					lst_VBlankControl1b 	= null;
	MuiListInput					lst_VBlankControl1c 	= null;
	MuiListInput					lst_VBlankControl1d 	= null;
	MuiListInput					lst_VBlankControl2a 	= null;
	MuiListInput					lst_VBlankControl2b 	= null;
	MuiListInput					lst_VBlankControl2c 	= null;
	MuiListInput					lst_VBlankControl2d 	= null;
	MuiGOnInput						gon_PALVBitBegin		= null;
	MuiGOnInput						gon_PALVBitEnd			= null;
	MuiGOnInput						gon_PALFBitToggle		= null;
	MuiNumInput					ni_PALVBitBegin		= null;
	MuiNumInput					ni_PALVBitEnd			= null;
	MuiNumInput					ni_PALFBitToggle		= null;
	MuiGOnInput						gon_NTSCVBitBegin		= null;
	MuiGOnInput						gon_NTSCVBitEnd		= null;
	MuiGOnInput						gon_NTSCFBitToggle	= null;
	MuiNumInput					ni_NTSCVBitBegin		= null;
	MuiNumInput					ni_NTSCVBitEnd		= null;
	MuiNumInput					ni_NTSCFBitToggle		= null;
	MuiNumInput					ni_LetterboxControl1	= null;
	MuiNumInput					ni_LetterboxControl2a	= null;
	MuiNumInput					ni_LetterboxControl2b	= null;
	MuiGOnInput						gon_DDRMode		= null;
	MuiListInput					lst_ClampAveraging		= null;
	MuiGOnInput						gon_ADCSwitch2			= null;
	MuiGOnInput						gon_CPDefCol1			= null;
	
	private void setMuiDisable(){}
	
	// Packs the current input widget values into the register fields of vidformat
	private void getMuiInput(){
		// Many registers are the bitwise OR of several widgets, so each widget's value must
		// already sit in its own bit positions and not overlap the others. The byte casts keep
		// only the low 8 bits of each result.
		vidformat.InputControl = (byte)(lst_InputControla.getTheVar().get()|lst_InputControlb.getTheVar().get());
		vidformat.VideoSelection = (byte)gon_VideoSelection.getTheVar().get();
		vidformat.OutputControl = (byte)(gon_OutputControl.getTheVar().get()|lst_OutputControl.getTheVar().get());
		vidformat.ExtendedOutputControl = (byte)gon_ExtendedOutputControl.getTheVar().get();
		// The list value carries two registers: the high nibble is PrimaryMode and the low nibble
		// is VideoStandard. For example, 0x25 gives PrimaryMode 2 and VideoStandard 5.
		vidformat.PrimaryMode = (byte)(lst_PrimaryStandard.getTheVar().get() >> 4);
		vidformat.VideoStandard = (byte)(lst_PrimaryStandard.getTheVar().get() & 0x0f);
		vidformat.AutoDetectEnable = (byte)gon_AutoDetectEnable.getTheVar().get();
		// Only bits 7..2 of the number are kept, and the toggle supplies the low two bits. For
		// example, 0x37 with the toggle at 1 gives 0x34 | 1 = 0x35.
		vidformat.DefaultValueY = (byte)(gon_DefaultValueY.getTheVar().get() | (((RefInt)ni_DefaultValueY.getTheVar()).get() &  0xFC));
		// Cb's high nibble moves down to bits 3..0 and Cr keeps its high nibble. For example, Cb
		// 0xA0 and Cr 0x50 give 0x0A | 0x50 = 0x5A.
		vidformat.DefaultValueC = (byte)((((RefInt)ni_DefaultValueCb.getTheVar()).get() >> 4) 		
										| (((RefInt)ni_DefaultValueCr.getTheVar()).get() & 0xF0));
		vidformat.PowerManagement = (byte)gon_PowerManagement.getTheVar().get();
		vidformat.AnalogueClampControl = (byte)gon_AnalogueClampControl.getTheVar().get();
		vidformat.DigitalClamp = (byte)lst_DigitalClamp.getTheVar().get();
		vidformat.ShapingFilterControl	= (byte)(lst_ShapingFilterControla.getTheVar().get() | 
																lst_ShapingFilterControlb.getTheVar().get());
		vidformat.ShapingFilterControl2 = (byte)(gon_ShapingFilterControl2.getTheVar().get() |
																lst_ShapingFilterControl2.getTheVar().get());
		vidformat.CombFilterControl = (byte)(lst_CombFilterControla.getTheVar().get() |
												lst_CombFilterControlb.getTheVar().get());
		vidformat.PixelDelayControl =(byte)(gon_PixelDelayControl.getTheVar().get() |
												lst_PixelDelayControla.getTheVar().get() | lst_PixelDelayControlb.getTheVar().get());
																
		vidformat.MiscGainControl = (byte)gon_MiscGainControl.getTheVar().get();
		vidformat.AGCModeControl = (byte)lst_AGCModeControl.getTheVar().get();
		vidformat.ChromaGainControl1 = (byte)lst_ChromaGainControl1.getTheVar().get();
		vidformat.LumaGainControl1 = (byte)lst_LumaGainControl1.getTheVar().get();
		
		vidformat.NTSCCombControl = (byte)(lst_NTSCCombControla.getTheVar().get() |
											lst_NTSCCombControlb.getTheVar().get());
		vidformat.PALCombControl = (byte)(lst_PALCombControla.getTheVar().get() |
											lst_PALCombControlb.getTheVar().get());
		
		vidformat.ADCControl = (byte)(gon_ADCControl.getTheVar().get() |
										lst_ADCControl.getTheVar().get());
		vidformat.TLLCControl = (byte)(lst_TLLCControl.getTheVar().get() |
										IntX.round(((RefDbl)ni_SogSyncLevel.getTheVar()).get() * 32 / 300d) << 3);
		// Bits 1..0 are always set, whatever the list holds.
		vidformat.ManualWindow = (byte)(lst_ManualWindow.getTheVar().get() | 3);
		vidformat.ResampleControl = (byte)(gon_ResampleControl.getTheVar().get());

		vidformat.CTIDNRControl1 = (byte)(gon_CTIDNRControl1.getTheVar().get() | 
											lst_CTIDNRControl1.getTheVar().get());
		vidformat.CTIDNRControl2 = (byte)((RefInt)ni_CTIDNRControl2.getTheVar()).get();
		vidformat.CTIDNRControl4 = (byte)((RefInt)ni_CTIDNRControl4.getTheVar()).get();
		vidformat.LockCount = (byte)(gon_LockCount.getTheVar().get() 
									| lst_LockCounta.getTheVar().get()
									| lst_LockCountb.getTheVar().get());
		vidformat.Configure1 = (byte)(gon_Configure1.getTheVar().get() 
									|lst_Configure1.getTheVar().get()) ;
		vidformat.TTLCPhaseAdjust = (byte)(gon_TTLCPhaseAdjust.getTheVar().get() 
									|((RefInt)ni_TTLCPhaseAdjust.getTheVar()).get());
		vidformat.CPOutputSelection = (byte)(gon_CPOutputSelection.getTheVar().get()
											| lst_CPOutputSelection.getTheVar().get());
		vidformat.CPClamp1 = (byte)gon_CPClamp1.getTheVar().get();
		// These clamp values are stored as shorts because they can exceed one byte.
		vidformat.CPClampA = (short)((RefInt)ni_CPClampA.getTheVar()).get();
		vidformat.CPClampB = (short)((RefInt)ni_CPClampB.getTheVar()).get();
		vidformat.CPClampC = (short)((RefInt)ni_CPClampC.getTheVar()).get();

		vidformat.CPAGC1 = (byte)(gon_CPAGC1.getTheVar().get() | lst_CPAGC1.getTheVar().get());
		vidformat.CPAGC3 = (byte)gon_CPAGC3.getTheVar().get();
		vidformat.CPOffset1 = (byte)lst_CPOffset1.getTheVar().get();
		vidformat.CPAVControl = (byte)gon_CPAVControl.getTheVar().get();
		vidformat.CPHVFControl1 = (byte)gon_CPHVFControl1.getTheVar().get();
		vidformat.CPHVFEndHS = (short)((RefInt)ni_CPHVFEndHS.getTheVar()).get();
		vidformat.CPHVFStartHS = (short)((RefInt)ni_CPHVFStartHS.getTheVar()).get();
		// a fills the low nibble and b the high nibble, each masked to 4 bits first. For example,
		// a = 3 and b = 10 give 0xA3.
		vidformat.CPHVFControl4 = (byte)((((RefInt)ni_CPHVFControl4a.getTheVar()).get() & 0x0f) 
									| (((RefInt)ni_CPHVFControl4b.getTheVar()).get() & 0x0f) << 4);
		vidformat.CPHVFControl5 = (byte)((((RefInt)ni_CPHVFControl5a.getTheVar()).get() & 0x0f) 
									| (((RefInt)ni_CPHVFControl5b.getTheVar()).get() & 0x0f) << 4);
		vidformat.CPMeasureControl3 = (byte)((RefInt)ni_CPMeasureControl3.getTheVar()).get();
		vidformat.CPMeasureControl4 = (byte)(gon_CPMeasureControl4.getTheVar().get() 
												| lst_CPMeasureControl4.getTheVar().get());
		vidformat.CPDetectionControl1 = (byte)(gon_CPDetectionControl1.getTheVar().get() 
												| lst_CPDetectionControl1.getTheVar().get());
		vidformat.CPMiscControl1 = (byte)gon_CPMiscControl1.getTheVar().get();
		vidformat.CPTLLCControl1 = (byte)gon_CPTLLCControl1.getTheVar().get();
		vidformat.CPTLLCDivRatio = (short)((RefInt)ni_CPTLLCDivRatio.getTheVar()).get();
		vidformat.CPTLLCControl3 = (byte)gon_CPTLLCControl3.getTheVar().get();
		vidformat.CPTLLCControl4 = (byte)(gon_CPTLLCControl4.getTheVar().get() 
													| lst_CPTLLCControl4.getTheVar().get());
		vidformat.FreeRunLineLength = (short)((RefInt)ni_FreeRunLineLength.getTheVar()).get();
		vidformat.ADISequenceGroup = (short)lst_ADISequenceGroup.getTheVar().get();
		vidformat.DPPCP64 = (byte)gon_DPPCP64.getTheVar().get();
		vidformat.DPPCP97 = (byte)gon_DPPCP97.getTheVar().get();
		vidformat.DPPCP98 = (byte)((RefInt)ni_DPPCP98.getTheVar()).get();
		vidformat.CPDefCol1 = (byte)gon_CPDefCol1.getTheVar().get();
		vidformat.CPDefCol2 = (byte)((RefInt)ni_CPDefCol2.getTheVar()).get();
		vidformat.CPDefCol3 = (byte)((RefInt)ni_CPDefCol3.getTheVar()).get();
		vidformat.CPDefCol4 = (byte)((RefInt)ni_CPDefCol4.getTheVar()).get();
		vidformat.ADCSwitch2 = (byte)gon_ADCSwitch2.getTheVar().get();
		vidformat.ClampAveraging = (byte)lst_ClampAveraging.getTheVar().get();
		vidformat.DDRMode = (byte)gon_DDRMode.getTheVar().get();
		vidformat.LetterboxControl1 = (byte)((RefInt)ni_LetterboxControl1.getTheVar()).get();
		// a is unmasked and b is shifted into the high nibble. Any bits above 7 are lost in the
		// byte cast, so b above 15 and a above 15 overlap or vanish.
		vidformat.LetterboxControl2 = (byte)(((RefInt)ni_LetterboxControl2a.getTheVar()).get() 
											|((RefInt)ni_LetterboxControl2b.getTheVar()).get() << 4);

		// The toggle and the number are ORed without a shift, so the number must stay out of the
		// toggle's bit. The same holds for the five registers below.
		vidformat.NTSCVBitBegin = (byte)(gon_NTSCVBitBegin.getTheVar().get()
										| ((RefInt)ni_NTSCVBitBegin.getTheVar()).get());
		vidformat.NTSCVBitEnd = (byte)(gon_NTSCVBitEnd.getTheVar().get()
											| ((RefInt)ni_NTSCVBitEnd.getTheVar()).get());
		vidformat.NTSCFBitToggle = (byte)(gon_NTSCFBitToggle.getTheVar().get()
										| ((RefInt)ni_NTSCFBitToggle.getTheVar()).get());
		vidformat.PALVBitBegin = (byte)(gon_PALVBitBegin.getTheVar().get()
										| ((RefInt)ni_PALVBitBegin.getTheVar()).get());
		vidformat.PALVBitEnd = (byte)(gon_PALVBitEnd.getTheVar().get()
									| ((RefInt)ni_PALVBitEnd.getTheVar()).get());
		vidformat.PALFBitToggle = (byte)(gon_PALFBitToggle.getTheVar().get()
									| ((RefInt)ni_PALFBitToggle.getTheVar()).get());
		vidformat.VBlankControl1 = (byte)(lst_VBlankControl1a.getTheVar().get() 
										| lst_VBlankControl1b.getTheVar().get()
										| lst_VBlankControl1c.getTheVar().get()
										| lst_VBlankControl1d.getTheVar().get());
		vidformat.VBlankControl2 = (byte)(lst_VBlankControl2a.getTheVar().get() 
				| lst_VBlankControl2b.getTheVar().get()
				| lst_VBlankControl2c.getTheVar().get()
				| lst_VBlankControl2d.getTheVar().get());
		vidformat.FBControl1 = (byte)gon_FBControl1.getTheVar().get();
		vidformat.FBControl2 = (byte)(gon_FBControl2.getTheVar().get() 
									| ((RefInt)ni_FBControl2.getTheVar()).get());
		vidformat.FBControl3 =(byte)(gon_FBControl3.getTheVar().get()
									| lst_FBControl3.getTheVar().get() 
									| ((RefInt)ni_FBControl3.getTheVar()).get() << 4);
		vidformat.FBControl4 = (byte)((RefInt)ni_FBControl4.getTheVar()).get();
		vidformat.FBControl5 = (byte)(gon_FBControl5.getTheVar().get()
									| lst_FBControl5a.getTheVar().get() 
									| lst_FBControl5b.getTheVar().get()
									| lst_FBControl5c.getTheVar().get());
		vidformat.AFEControl1 = (byte)gon_AFEControl1.getTheVar().get();
		vidformat.IFFilter = (byte)lst_IFFilter.getTheVar().get();
		vidformat.VSModeControl = (byte)(gon_VSModeControl.getTheVar().get()
											| lst_VSModeControl.getTheVar().get());
		vidformat.CoringThreshold2 = (byte)((RefInt)ni_CoringThreshold2.getTheVar()).get();
		vidformat.CSC1 = (byte)gon_CSC1.getTheVar().get();
		vidformat.CSC22 = (byte)(gon_CSC22.getTheVar().get() | 
										lst_CSC22.getTheVar().get());
		vidformat.CSC23 = (byte)(gon_CSC23.getTheVar().get());
		// 3 rows of 4 CSC values: the first three are fixed-point coefficients (x4096), the fourth an integer
		for(int i=0;i<3;i++) {
			for(int j=0;j<4;j++) {
				String colr = (i==0)? "A" : ((i==2)? "B" : "C");
				String colr2 = colr+Integer.toString(j+1);
				// For example, 1.5 becomes 6144. The short cast wraps anything at or beyond 8.0 or
				// below -8.0.
				if(j<3) vidformat.CSC[i*4+j] = (short)IntX.round(((RefDbl)ni_CSC[i*4+j].getTheVar()).get()*4096);
				else  vidformat.CSC[i*4+j] = (short)((RefInt)ni_CSC[i*4+j].getTheVar()).get();
			}
		}
		
	}
}
