/*
 * Holds one complete set of byte and short settings as plain package-visible fields, with a
 * deep-copying clone, a field-by-field equality test and a comma-separated text dump. Callers read
 * and write the fields directly. A clone shares no arrays with its source, so a copy can be edited
 * and later compared with equals to see whether anything changed. The two reserved arrays are
 * copied and serialized but play no part in equality or in the text form.
 */
import java.io.Serializable;

/**
 * Serializable with no custom hooks, so default serialization writes every field, the three arrays
 * included; renaming, retyping or reordering fields changes the serialized form.
 */
class Kxcsv8format implements Cloneable, Serializable
{
    /**
     * Each scalar field is a raw signed value with no range check anywhere here, so whatever the
     * type can hold is kept as is and printed as a signed decimal.
     */
    byte InputControl;
    byte VideoSelection;
    byte OutputControl;
    byte ExtendedOutputControl;
    byte PrimaryMode;
    byte VideoStandard;
    byte AutoDetectEnable;
    byte DefaultValueY;
    byte DefaultValueC;
    byte PowerManagement;
    byte AnalogueClampControl;
    byte DigitalClamp;
    byte ShapingFilterControl;
    byte ShapingFilterControl2;
    byte CombFilterControl;
    byte PixelDelayControl;
    byte MiscGainControl;
    byte AGCModeControl;
    byte ChromaGainControl1;
    byte LumaGainControl1;
    byte NTSCCombControl;
    byte PALCombControl;
    byte ADCControl;
    byte TLLCControl;
    byte ManualWindow;
    byte ResampleControl;
    byte CTIDNRControl1;
    byte CTIDNRControl2;
    byte CTIDNRControl4;
    byte LockCount;
    /**
     * Allocated with twelve entries; equals compares as many entries as the other object's array
     * holds, so both arrays must keep the same length.
     */
    short[] CSC = new short[12];
    byte CSC1;
    byte CSC22;
    byte CSC23;
    byte Configure1;
    byte TTLCPhaseAdjust;
    byte CPOutputSelection;
    byte CPClamp1;
    short CPClampA;
    short CPClampB;
    short CPClampC;
    byte CPAGC1;
    byte CPAGC3;
    byte CPOffset1;
    byte CPAVControl;
    byte CPHVFControl1;
    short CPHVFStartHS;
    short CPHVFEndHS;
    byte CPHVFControl4;
    byte CPHVFControl5;
    byte CPMeasureControl3;
    byte CPMeasureControl4;
    byte CPDetectionControl1;
    byte CPMiscControl1;
    byte CPTLLCControl1;
    short CPTLLCDivRatio;
    byte CPTLLCControl3;
    byte CPTLLCControl4;
    short FreeRunLineLength;
    byte DPPCP64;
    byte DPPCP97;
    byte DPPCP98;
    byte CPDefCol1;
    byte CPDefCol2;
    byte CPDefCol3;
    byte CPDefCol4;
    byte ADCSwitch1;
    byte ADCSwitch2;
    byte ClampAveraging;
    byte DDRMode;
    byte LetterboxControl1;
    byte LetterboxControl2;
    byte NTSCVBitBegin;
    byte NTSCVBitEnd;
    byte NTSCFBitToggle;
    byte PALVBitBegin;
    byte PALVBitEnd;
    byte PALFBitToggle;
    byte VBlankControl1;
    byte VBlankControl2;
    byte FBControl1;
    byte FBControl2;
    byte FBControl3;
    byte FBControl4;
    byte FBControl5;
    byte AFEControl1;
    byte IFFilter;
    byte VSModeControl;
    byte CoringThreshold2;
    short ADISequenceGroup;
    /**
     * Reserved storage: cloned and serialized, but skipped by equals and toString, so values
     * stored here never make two objects unequal or show up in the text.
     */
    short rsvd1[] = new short[16];
    byte rsvd2[] = new byte[31];

    //--------------------------------------------------------------------------
    public Object clone()
    {
	try
	{
	    Kxcsv8format csv;

	    // super.clone copies every scalar field but leaves the arrays shared with the source, so
	    // each array is replaced by its own copy below; without these lines, edits to the copy's
	    // arrays would change the original too.
	    csv = (Kxcsv8format) (super.clone());
	    csv.CSC = CSC.clone();
	    csv.rsvd1 = rsvd1.clone();
	    csv.rsvd2 = rsvd2.clone();
	    return csv;
	}

	catch(CloneNotSupportedException e)
	{
	    // The class implements Cloneable, so super.clone cannot throw here; the checked exception
	    // is turned into an error instead of being declared.
	    throw (new InternalError());
	}
    }

    //--------------------------------------------------------------------------
    public boolean equals(Kxcsv8format other)
    {
	// Overloads rather than overrides Object.equals, so it is chosen only when the argument's
	// static type is Kxcsv8format; a null argument throws NullPointerException on the first field
	// access. Scalar fields are compared with != and the first difference short-circuits to false.
	if((other.InputControl != InputControl) ||
	   (other.VideoSelection != VideoSelection) ||
	   (other.OutputControl != OutputControl) ||
	   (other.ExtendedOutputControl != ExtendedOutputControl) ||
	   (other.PrimaryMode != PrimaryMode) ||
	   (other.VideoStandard != VideoStandard) ||
	   (other.AutoDetectEnable != AutoDetectEnable) ||
	   (other.DefaultValueY != DefaultValueY) ||
	   (other.DefaultValueC != DefaultValueC) ||
	   (other.PowerManagement != PowerManagement) ||
	   (other.AnalogueClampControl != AnalogueClampControl) ||
	   (other.DigitalClamp != DigitalClamp) ||
	   (other.ShapingFilterControl != ShapingFilterControl) ||
	   (other.ShapingFilterControl2 != ShapingFilterControl2) ||
	   (other.CombFilterControl != CombFilterControl) ||
	   (other.PixelDelayControl != PixelDelayControl) ||
	   (other.MiscGainControl != MiscGainControl) ||
	   (other.AGCModeControl != AGCModeControl) ||
	   (other.ChromaGainControl1 != ChromaGainControl1) ||
	   (other.LumaGainControl1 != LumaGainControl1) ||
	   (other.NTSCCombControl != NTSCCombControl) ||
	   (other.PALCombControl != PALCombControl) ||
	   (other.ADCControl != ADCControl) ||
	   (other.TLLCControl != TLLCControl) ||
	   (other.ManualWindow != ManualWindow) ||
	   (other.ResampleControl != ResampleControl) ||
	   (other.CTIDNRControl1 != CTIDNRControl1) ||
	   (other.CTIDNRControl2 != CTIDNRControl2) ||
	   (other.CTIDNRControl4 != CTIDNRControl4) ||
	   (other.LockCount != LockCount) ||
	   (other.CSC1 != CSC1) ||
	   (other.CSC22 != CSC22) ||
	   (other.CSC23 != CSC23) ||
	   (other.Configure1 != Configure1) ||
	   (other.TTLCPhaseAdjust != TTLCPhaseAdjust) ||
	   (other.CPOutputSelection != CPOutputSelection) ||
	   (other.CPClamp1 != CPClamp1) ||
	   (other.CPClampA != CPClampA) ||
	   (other.CPClampB != CPClampB) ||
	   (other.CPClampC != CPClampC) ||
	   (other.CPAGC1 != CPAGC1) ||
	   (other.CPAGC3 != CPAGC3) ||
	   (other.CPOffset1 != CPOffset1) ||
	   (other.CPAVControl != CPAVControl) ||
	   (other.CPHVFControl1 != CPHVFControl1) ||
	   (other.CPHVFStartHS != CPHVFStartHS) ||
	   (other.CPHVFEndHS != CPHVFEndHS) ||
	   (other.CPHVFControl4 != CPHVFControl4) ||
	   (other.CPHVFControl5 != CPHVFControl5) ||
	   (other.CPMeasureControl3 != CPMeasureControl3) ||
	   (other.CPMeasureControl4 != CPMeasureControl4) ||
	   (other.CPDetectionControl1 != CPDetectionControl1) ||
	   (other.CPMiscControl1 != CPMiscControl1) ||
	   (other.CPTLLCControl1 != CPTLLCControl1) ||
	   (other.CPTLLCDivRatio != CPTLLCDivRatio) ||
	   (other.CPTLLCControl3 != CPTLLCControl3) ||
	   (other.CPTLLCControl4 != CPTLLCControl4) ||
	   (other.FreeRunLineLength != FreeRunLineLength) ||
	   (other.DPPCP64 != DPPCP64) ||
	   (other.DPPCP97 != DPPCP97) ||
	   (other.DPPCP98 != DPPCP98) ||
	   (other.CPDefCol1 != CPDefCol1) ||
	   (other.CPDefCol2 != CPDefCol2) ||
	   (other.CPDefCol3 != CPDefCol3) ||
	   (other.CPDefCol4 != CPDefCol4) ||
	   (other.ADCSwitch1 != ADCSwitch1) ||
	   (other.ADCSwitch2 != ADCSwitch2) ||
	   (other.ClampAveraging != ClampAveraging) ||
	   (other.DDRMode != DDRMode) ||
	   (other.LetterboxControl1 != LetterboxControl1) ||
	   (other.LetterboxControl2 != LetterboxControl2) ||
	   (other.NTSCVBitBegin != NTSCVBitBegin) ||
	   (other.NTSCVBitEnd != NTSCVBitEnd) ||
	   (other.NTSCFBitToggle != NTSCFBitToggle) ||
	   (other.PALVBitBegin != PALVBitBegin) ||
	   (other.PALVBitEnd != PALVBitEnd) ||
	   (other.PALFBitToggle != PALFBitToggle) ||
	   (other.VBlankControl1 != VBlankControl1) ||
	   (other.VBlankControl2 != VBlankControl2) ||
	   (other.FBControl1 != FBControl1) ||
	   (other.FBControl2 != FBControl2) ||
	   (other.FBControl3 != FBControl3) ||
	   (other.FBControl4 != FBControl4) ||
	   (other.FBControl5 != FBControl5) ||
	   (other.AFEControl1 != AFEControl1) ||
	   (other.IFFilter != IFFilter) ||
	   (other.VSModeControl != VSModeControl) ||
	   (other.CoringThreshold2 != CoringThreshold2) ||
	   (other.ADISequenceGroup != ADISequenceGroup))
	    return (false);

	// The CSC array is checked separately through MuiPeer.shortArrayEqual, with the other object's
	// array length as the count; the reserved arrays are never compared.
	if(!MuiPeer.shortArrayEqual(other.CSC, CSC, other.CSC.length))
	    return (false);

	// Reached only when every scalar field matched and the CSC check passed.
	return (true);
    }

    /**
     * Produces one comma-separated line with a comma after every value, the last one included.
     * Bytes print as signed decimals, so a field holding 0xFF shows as -1 and a short holding
     * 0x8000 shows as -32768.
     */
    public String toString()
    {
	// Built by repeated String concatenation, one value and comma at a time.
	String tmp = "";

	tmp += InputControl + ",";
	tmp += VideoSelection + ",";
	tmp += OutputControl + ",";
	tmp += ExtendedOutputControl + ",";
	tmp += PrimaryMode + ",";
	tmp += VideoStandard + ",";
	tmp += AutoDetectEnable + ",";
	tmp += DefaultValueY + ",";
	tmp += DefaultValueC + ",";
	tmp += PowerManagement + ",";
	tmp += AnalogueClampControl + ",";
	tmp += DigitalClamp + ",";
	tmp += ShapingFilterControl + ",";
	tmp += ShapingFilterControl2 + ",";
	tmp += CombFilterControl + ",";
	tmp += PixelDelayControl + ",";
	tmp += MiscGainControl + ",";
	tmp += AGCModeControl + ",";
	tmp += ChromaGainControl1 + ",";
	tmp += LumaGainControl1 + ",";
	tmp += NTSCCombControl + ",";
	tmp += PALCombControl + ",";
	tmp += ADCControl + ",";
	tmp += TLLCControl + ",";
	tmp += ManualWindow + ",";
	tmp += ResampleControl + ",";
	tmp += CTIDNRControl1 + ",";
	tmp += CTIDNRControl2 + ",";
	tmp += CTIDNRControl4 + ",";
	tmp += LockCount + ",";
	tmp += CSC1 + ",";
	tmp += CSC22 + ",";
	tmp += CSC23 + ",";
	// The twelve CSC entries are written in index order right after CSC23 and before Configure1,
	// not at the array's declaration position, so anything parsing this text must follow this
	// order rather than the field order.
	for(int i=0; i <CSC.length; i++) tmp += CSC[i] + ",";
	tmp += Configure1 + ",";
	tmp += TTLCPhaseAdjust + ",";
	tmp += CPOutputSelection + ",";
	tmp += CPClamp1 + ",";
	tmp += CPClampA + ",";
	tmp += CPClampB + ",";
	tmp += CPClampC + ",";
	tmp += CPAGC1 + ",";
	tmp += CPAGC3 + ",";
	tmp += CPOffset1 + ",";
	tmp += CPAVControl + ",";
	tmp += CPHVFControl1 + ",";
	tmp += CPHVFStartHS + ",";
	tmp += CPHVFEndHS + ",";
	tmp += CPHVFControl4 + ",";
	tmp += CPHVFControl5 + ",";
	tmp += CPMeasureControl3 + ",";
	tmp += CPMeasureControl4 + ",";
	tmp += CPDetectionControl1 + ",";
	tmp += CPMiscControl1 + ",";
	tmp += CPTLLCControl1 + ",";
	tmp += CPTLLCDivRatio + ",";
	tmp += CPTLLCControl3 + ",";
	tmp += CPTLLCControl4 + ",";
	tmp += FreeRunLineLength + ",";
	tmp += DPPCP64 + ",";
	tmp += DPPCP97 + ",";
	tmp += DPPCP98 + ",";
	tmp += CPDefCol1 + ",";
	tmp += CPDefCol2 + ",";
	tmp += CPDefCol3 + ",";
	tmp += CPDefCol4 + ",";
	tmp += ADCSwitch1 + ",";
	tmp += ADCSwitch2 + ",";
	tmp += ClampAveraging + ",";
	tmp += DDRMode + ",";
	tmp += LetterboxControl1 + ",";
	tmp += LetterboxControl2 + ",";
	tmp += NTSCVBitBegin + ",";
	tmp += NTSCVBitEnd + ",";
	tmp += NTSCFBitToggle + ",";
	tmp += PALVBitBegin + ",";
	tmp += PALVBitEnd + ",";
	tmp += PALFBitToggle + ",";
	tmp += VBlankControl1 + ",";
	tmp += VBlankControl2 + ",";
	tmp += FBControl1 + ",";
	tmp += FBControl2 + ",";
	tmp += FBControl3 + ",";
	tmp += FBControl4 + ",";
	tmp += FBControl5 + ",";
	tmp += AFEControl1 + ",";
	tmp += IFFilter + ",";
	// CoringThreshold2 is written before VSModeControl, the reverse of their declaration and
	// equals order; a parser must follow this order.
	tmp += CoringThreshold2 + ",";
	tmp += VSModeControl + ",";
	// The line ends with ADISequenceGroup and a trailing comma; neither reserved array is written.
	tmp += ADISequenceGroup + ",";
	return(tmp);
    }

}
/* End Kxcsv8format.java */
