/*
 * Builds a form of labelled widgets for the register settings held in a Kxcsv8format object and
 * keeps that object and the widgets in step. The constructor creates list, grouped-option and
 * numeric widgets, each tied to one register or to a bit field inside one. It stacks them in boxes
 * titled with register addresses, then loads them from the object through setMuiInput. When a
 * change arrives through muiAction, getMuiInput packs the widgets back into the object's fields,
 * setMuiInput reads those fields out again so the widgets show the values as stored, and the
 * optional notifee is told. setVar swaps in another object and refreshes the widgets, and
 * getTheVar hands back the object being edited.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

class Kxcsv8formatPanel extends MuiPanel implements MuiInputee {
    /**
     * The MuiListInput fields are single-choice lists whose item values are already shifted into
     * their bit position. The MuiGOnInput fields hold groups of bit options, and the MuiNumInput
     * fields are numeric entries. Where several of them share one register, getMuiInput ORs their
     * values into one field of vidformat and setMuiInput splits that field again with matching
     * masks, such as 0x0F and 0xF0 for register 0x00.
     */
    MuiListInput lst_InputControla;
    MuiListInput lst_InputControlb;
    MuiGOnInput gon_VideoSelection;
    MuiGOnInput gon_OutputControl;
    MuiListInput lst_OutputControl;
    MuiGOnInput gon_ExtendedOutputControl;
    MuiListInput lst_PrimaryStandard;
    MuiGOnInput gon_AutoDetectEnable;
    MuiGOnInput gon_DefaultValueY;
    /**
     * Entry for DEF_Y in register 0x0C. It accepts 0..255, but its low two bits are cleared on
     * packing because gon_DefaultValueY owns bits 0 and 1, so 0x81 is stored and shown again as
     * 0x80.
     */
    MuiNumInput ni_DefaultValueY;
    /**
     * Cb and Cr share the single DefaultValueC byte, so only the top four bits of each entry
     * survive a round trip through getMuiInput and setMuiInput.
     */
    MuiNumInput ni_DefaultValueCb;
    MuiNumInput ni_DefaultValueCr;
    MuiGOnInput gon_PowerManagement;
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
    MuiGOnInput gon_AGCModeControl;
    MuiListInput lst_AGCModeControl;
    MuiListInput lst_ChromaGainControl1;
    MuiListInput lst_LumaGainControl1;
    MuiListInput lst_NTSCCombControla;
    MuiListInput lst_NTSCCombControlb;
    MuiListInput lst_PALCombControla;
    MuiListInput lst_PALCombControlb;
    MuiGOnInput gon_ADCControl;
    MuiListInput lst_ADCControl;
    MuiListInput lst_TLLCControl;
    /**
     * Holds a double in millivolts rather than an integer. getMuiInput scales it to a five-bit
     * count and setMuiInput scales it back, so the shown value snaps to whole counts.
     */
    MuiNumInput ni_SogSyncLevel;
    MuiListInput lst_ManualWindow;
    MuiGOnInput gon_ResampleControl;
    MuiNumInput ni_CoringThreshold2;
    MuiGOnInput gon_VSModeControl;
    MuiListInput lst_VSModeControl;
    MuiListInput lst_IFFilter;
    MuiGOnInput gon_AFEControl1;
    MuiGOnInput gon_CTIDNRControl1;
    MuiListInput lst_CTIDNRControl1;
    MuiNumInput ni_CTIDNRControl2;
    MuiNumInput ni_CTIDNRControl4;
    MuiGOnInput gon_LockCount;
    MuiListInput lst_LockCounta;
    MuiListInput lst_LockCountb;
    MuiGOnInput gon_Configure1;
    MuiListInput lst_Configure1;
    MuiGOnInput gon_TTLCPhaseAdjust;
    MuiNumInput ni_TTLCPhaseAdjust;
    MuiGOnInput gon_CPOutputSelection;
    MuiListInput lst_CPOutputSelection;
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
    MuiGOnInput gon_DDRMode;
    MuiListInput lst_ClampAveraging;
    MuiGOnInput gon_ADCSwitch2;
    MuiGOnInput gon_CPDefCol1;
    MuiListInput lst_CPAGC1;
    MuiGOnInput gon_CPAGC1;
    MuiGOnInput gon_CPAGC3;
    MuiListInput lst_CPOffset1;
    MuiGOnInput gon_CPAVControl;
    MuiGOnInput gon_CPHVFControl1;
    MuiNumInput ni_CPHVFStartHS;
    MuiNumInput ni_CPHVFEndHS;
    /**
     * END_VS and START_VS for register 0x7F are each limited to -8..7 so that each fits a four-bit
     * two's-complement nibble of the shared byte; the two FOUT entries below follow the same rule
     * for register 0x80.
     */
    MuiNumInput ni_CPHVFControl4a;
    MuiNumInput ni_CPHVFControl4b;
    MuiNumInput ni_CPHVFControl5a;
    MuiNumInput ni_CPHVFControl5b;
    MuiNumInput ni_CPMeasureControl3;
    MuiGOnInput gon_CPMeasureControl4;
    MuiListInput lst_CPMeasureControl4;
    MuiGOnInput gon_CPDetectionControl1;
    MuiListInput lst_CPDetectionControl1;
    MuiGOnInput gon_CPMiscControl1;
    MuiGOnInput gon_CPTLLCControl1;
    MuiNumInput ni_CPTLLCDivRatio;
    MuiGOnInput gon_CPTLLCControl3;
    MuiListInput lst_CPTLLCControl4;
    MuiGOnInput gon_CPTLLCControl4;
    MuiNumInput ni_FreeRunLineLength;
    MuiGOnInput gon_DPPCP64;
    MuiGOnInput gon_DPPCP97;
    MuiNumInput ni_DPPCP98;
    MuiNumInput ni_CPDefCol2;
    MuiNumInput ni_CPDefCol3;
    MuiNumInput ni_CPDefCol4;
    MuiGOnInput gon_CSC1;
    MuiGOnInput gon_CSC23;
    MuiGOnInput gon_CSC22;
    MuiListInput lst_CSC22;
    /**
     * Twelve entries indexed i*4+j, where i picks channel A, B or C, j 0..2 a coefficient and j 3
     * the offset. The constructor, getMuiInput, setMuiInput and the layout loop all rely on this
     * order; for example B3 is index 6 and the C offset is index 11.
     */
    MuiNumInput[] ni_CSC;
    /**
     * Its value goes into the ADISequenceGroup short of vidformat as the plain item code, not
     * combined with any other widget.
     */
    MuiListInput lst_ADISequenceGroup;

    /**
     * Both arguments are stored before any widget is built, because setMuiInput runs at the end of
     * the constructor and reads the register fields of vidformat. A null vidformat therefore fails
     * while the panel is being built. A null notifee is allowed, since muiAction checks it before
     * use.
     */
    public Kxcsv8formatPanel(MuiInputee notifee, Kxcsv8format vidformat) {
	this.notifee = notifee;
	this.vidformat = vidformat;
	// fs is built from this class and passed alongside each label, item text and tip below.
	MoiFrases fs = new MoiFrases(this.getClass());

	// Input Controls 0x00
	lst_InputControla = new MuiListInput(this, new RefIntVar(0), fs, "INSEL: Input Channel & Format", MuiStyle.strWidth, true, 32);
	// INSEL items occupy the low nibble, 0x00 to 0x0F. The list is ordered by input name, not by
	// code, so Ain7 to Ain11 (0x0B to 0x0F) come before the S-Video codes 0x06 to 0x08.
	// getMuiInput ORs this list with lst_InputControlb; for example Ain3 (0x02) with PAL N (0x90)
	// gives 0x92.
	lst_InputControla.addItem(fs, "Composite CVBS In on Ain1", 0x00);
	lst_InputControla.addItem(fs, "Composite CVBS In on Ain2", 0x01);
	lst_InputControla.addItem(fs, "Composite CVBS In on Ain3", 0x02);
	lst_InputControla.addItem(fs, "Composite CVBS In on Ain4", 0x03);
	lst_InputControla.addItem(fs, "Composite CVBS In on Ain5", 0x04);
	lst_InputControla.addItem(fs, "Composite CVBS In on Ain6", 0x05);
	lst_InputControla.addItem(fs, "Composite CVBS In on Ain7", 0x0B);
	lst_InputControla.addItem(fs, "Composite CVBS In on Ain8", 0x0C);
	lst_InputControla.addItem(fs, "Composite CVBS In on Ain9", 0x0D);
	lst_InputControla.addItem(fs, "Composite CVBS In on Ain10", 0x0E);
	lst_InputControla.addItem(fs, "Composite CVBS In on Ain11", 0x0F);
	lst_InputControla.addItem(fs, "S-Video Y on Ain1, C on Ain4", 0x06);
	lst_InputControla.addItem(fs, "S-Video Y on Ain2, C on Ain5", 0x07);
	lst_InputControla.addItem(fs, "S-Video Y on Ain3, C on Ain6", 0x08);
	lst_InputControla.addItem(fs, "YPbPr Y on Ain1, Pr on Ain4, Pb on Ain5", 0x09);
	lst_InputControla.addItem(fs, "YPbPr Y on Ain2, Pr on Ain3, Pb on Ain6", 0x0A);
	lst_InputControla.setTip(fs, "Register 0x00");
	lst_InputControlb = new MuiListInput(this, new RefIntVar(0), fs, "VID_SEL: SDP Input Standard", MuiStyle.strWidth, true, 32);
	// VID_SEL items are pre-shifted into the high nibble, 0x00 to 0xF0 in steps of 0x10, so they
	// never overlap the input selection. setMuiInput recovers them with InputControl & 0xF0.
	lst_InputControlb.addItem(fs, "Auto Detect PAL(BGHID), NTSC w/out Pedestal", 0x00);
	lst_InputControlb.addItem(fs, "Auto Detect PAL(BGHID), NTSC(M) w. Pedestal", 0x10);
	lst_InputControlb.addItem(fs, "Auto Detect PAL(N), NTSC(M) w/out Pedestal", 0x20);
	lst_InputControlb.addItem(fs, "Auto Detect PAL(N), NTSC(M) w. Pedestal", 0x30);
	lst_InputControlb.addItem(fs, "NTSC(J)", 0x40);
	lst_InputControlb.addItem(fs, "NTSC(M)", 0x50);
	lst_InputControlb.addItem(fs, "PAL 60", 0x60);
	lst_InputControlb.addItem(fs, "NTSC 4.43", 0x70);
	lst_InputControlb.addItem(fs, "PAL BGHID", 0x80);
	lst_InputControlb.addItem(fs, "PAL N", 0x90);
	lst_InputControlb.addItem(fs, "PAL M w/out Pedestal", 0xA0);
	lst_InputControlb.addItem(fs, "PAL M", 0xB0);
	lst_InputControlb.addItem(fs, "PAL Combination N", 0xC0);
	lst_InputControlb.addItem(fs, "PAL Combination N with Pedestal", 0xD0);
	lst_InputControlb.addItem(fs, "SECAM", 0xE0);
	lst_InputControlb.addItem(fs, "SECAM with Pedestal", 0xF0);
	lst_InputControlb.setTip(fs, "Register 0x00");

	// Video Selection 0x01
	gon_VideoSelection = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// Items that share a fourth argument, like the two BETACAM entries with 0x20, carry third
	// arguments 0x00 and 0x20, one for each state of that bit. Items whose two arguments are
	// equal, such as ENVSPROC at bit 3 and ENHSPLL at bit 6, stand alone. The whole byte goes to
	// and comes from this one widget.
	gon_VideoSelection.addItem(fs, "ENVSPROC: Enable VSYNC Processor", 0x08, 0x08, true);
	gon_VideoSelection.addItem(fs, "BETACAM: Standard Input Enable", 0x00, 0x20, true);
	gon_VideoSelection.addItem(fs, "BETACAM: Betacam Input Enable", 0x20, 0x20, true);
	gon_VideoSelection.addItem(fs, "ENHSPLL: Enable HSYNC PLL", 0x40, 0x40, true);
	gon_VideoSelection.setTip(fs, "Register 0x01");

	// Output Control 0x03
	lst_OutputControl = new MuiListInput(this, new RefIntVar(0), fs, "OF_SEL: Output Format", MuiStyle.strWidth, true, 32);
	// OF_SEL codes run 0x00 to 0x14 in steps of 4, so they sit in bits 2 to 4. setMuiInput gives
	// the list the 0x3C share of the byte and gon_OutputControl the 0xC3 share, and the two masks
	// together cover the byte.
	lst_OutputControl.addItem(fs, "10-bit@LLC1 4:2:2", 0x00);
	lst_OutputControl.addItem(fs, "20-bit@LLC2 4:2:2", 0x04);
	lst_OutputControl.addItem(fs, "16-bit@LLC2 4:2:2", 0x08);
	lst_OutputControl.addItem(fs, "8-bit@LLC1 4:2:2", 0x0C);
	lst_OutputControl.addItem(fs, "30-bit@LLC2 4:4:4", 0x10);
	lst_OutputControl.addItem(fs, "24-bit@LLC2 4:4:4", 0x14);
	lst_OutputControl.setTip(fs, "Register 0x03");
	// SD_DUP_AV is bit 0, TOD bit 6, and the VBI_EN pair the two states of bit 7, which keeps
	// these options clear of the format code in bits 2 to 4.
	gon_OutputControl = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	gon_OutputControl.addItem(fs, "SD_DUP_AV: Duplicate Luma AV Codes into Chroma", 0x01, 0x01, true);
	gon_OutputControl.addItem(fs, "TOD: Tri-State Output Drivers", 0x40, 0x40, true);
	gon_OutputControl.addItem(fs, "VBI_EN: VBI Data Filter All Lines", 0x00, 0x80, true);
	gon_OutputControl.addItem(fs, "VBI_EN: VBI Data Filter Active Video", 0x80, 0x80, true);
	gon_OutputControl.setTip(fs, "Register 0x03");

	// Extended Output Control 0x04
	gon_ExtendedOutputControl = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// RANGE and BT656-4 appear as two-state pairs on bits 0 and 7, and the other two items are
	// single flags on bits 1, 2 and 3. This register has no companion widget, so it is packed and
	// read back unmasked.
	gon_ExtendedOutputControl.addItem(fs, "RANGE: 16<Y<235,16<C<240", 0x00, 0x01, true);
	gon_ExtendedOutputControl.addItem(fs, "RANGE: 1<Y<254,1<C<254", 0x01, 0x01, true);
	gon_ExtendedOutputControl.addItem(fs, "EN_SFL_PIN: Enabled", 0x02, 0x02, true);
	gon_ExtendedOutputControl.addItem(fs, "BL_C_VBI: Blank Chroma During VBI", 0x04, 0x04, true);
	gon_ExtendedOutputControl.addItem(fs, "TIM_OE: Enabled", 0x08, 0x08, true);
	gon_ExtendedOutputControl.addItem(fs, "BT656-4: BT656-3 Mode Compatible", 0x00, 0x80, true);
	gon_ExtendedOutputControl.addItem(fs, "BT656-4: BT656-4 Mode Compatible", 0x80, 0x80, true);
	gon_ExtendedOutputControl.setTip(fs, "Register 0x04");

	// Primary Standard Selection 0x05 & 0x06
	lst_PrimaryStandard = new MuiListInput(this, new RefIntVar(0), fs, "PRIM_MODE & VID_STD: Primary Video Standard", MuiStyle.strWidth, true, 32);
	// Each code carries two register fields: the upper nibble becomes PrimaryMode and the lower
	// nibble VideoStandard. For example 0x5A (HDMI-Comp HD 720P) gives mode 5 and standard 0x0A.
	// The highest code is 0x6F, so the mode never needs more than the three bits that setMuiInput
	// keeps.
	lst_PrimaryStandard.addItem(fs, "Standard SD 4X1 (54 MHz sampling)", 0x02);
	lst_PrimaryStandard.addItem(fs, "Standard External Digital Tuner", 0x05);
	lst_PrimaryStandard.addItem(fs, "Standard SD VBI Extract", 0x07);
	lst_PrimaryStandard.addItem(fs, "Standard 525i 4X1 (720x480)", 0x0A);
	lst_PrimaryStandard.addItem(fs, "Standard 625i 4X1 (720x576)", 0x0B);
	lst_PrimaryStandard.addItem(fs, "Standard 525i 2X1 (720x480)", 0x0E);
	lst_PrimaryStandard.addItem(fs, "Standard 625i 2X1 (720x576)", 0x0F);
	lst_PrimaryStandard.addItem(fs, "Component Video 525i 2X2 (1440x480)", 0x10);
	lst_PrimaryStandard.addItem(fs, "Component Video 625i 2X2 (1440x576)", 0x11);
	lst_PrimaryStandard.addItem(fs, "Component Video 525i 4X2 (1440x480)", 0x12);
	lst_PrimaryStandard.addItem(fs, "Component Video 625i 4X2 (1440x576)", 0x13);
	lst_PrimaryStandard.addItem(fs, "Component Video 525P 2X1 (720x480)", 0x16);
	lst_PrimaryStandard.addItem(fs, "Component Video 625P 2X1 (720x576)", 0x17);
	lst_PrimaryStandard.addItem(fs, "Component Video 525P 2X2 (1440x480)", 0x18);
	lst_PrimaryStandard.addItem(fs, "Component Video 625P 2X2 (1440x576)", 0x19);
	lst_PrimaryStandard.addItem(fs, "Component Video HD 720P 1X1 (1280x720)", 0x1A);
	lst_PrimaryStandard.addItem(fs, "Component Video HD 1125P 1X1 (1980x1080)", 0x1C);
	lst_PrimaryStandard.addItem(fs, "Component Video HD 1125P 1X1 (1980x1035)", 0x1D);
	lst_PrimaryStandard.addItem(fs, "Component Video HD 1250P 1X1 (1980x1080)", 0x1E);
	lst_PrimaryStandard.addItem(fs, "Component Video HD 1250P 1X1 (1980x1152)", 0x1F);
	lst_PrimaryStandard.addItem(fs, "HDMI-SD 525i 1X1 (720x480)", 0x4C);
	lst_PrimaryStandard.addItem(fs, "HDMI-SD 625i 1X1 (720x576)", 0x4D);
	lst_PrimaryStandard.addItem(fs, "HDMI-Comp 525i 2X2 (1440x480)", 0x50);
	lst_PrimaryStandard.addItem(fs, "HDMI-Comp 625i 2X2 (1440x576)", 0x51);
	lst_PrimaryStandard.addItem(fs, "HDMI-Comp 525P 1X1 (720x480)", 0x54);
	lst_PrimaryStandard.addItem(fs, "HDMI-Comp 625P 1X1 (720x576)", 0x55);
	lst_PrimaryStandard.addItem(fs, "HDMI-Comp 525P 2X2 (1440x480)", 0x58);
	lst_PrimaryStandard.addItem(fs, "HDMI-Comp 625P 2X2 (1440x576)", 0x59);
	lst_PrimaryStandard.addItem(fs, "HDMI-Comp HD 720P 1X1 (1280x720)", 0x5A);
	lst_PrimaryStandard.addItem(fs, "HDMI-Comp HD 1125P 1X1 (1980x1080)", 0x5C);
	lst_PrimaryStandard.addItem(fs, "HDMI-Comp HD 1125P 1X1 (1980x1035)", 0x5D);
	lst_PrimaryStandard.addItem(fs, "HDMI-Comp HD 1250P 1X1 (1980x1080)", 0x5E);
	lst_PrimaryStandard.addItem(fs, "HDMI-Comp HD 1250P 1X1 (1980x1152)", 0x5F);
	lst_PrimaryStandard.addItem(fs, "Analog Graphics SVGA 800x600@56", 0x20);
	lst_PrimaryStandard.addItem(fs, "Analog Graphics SVGA 800x600@60", 0x21);
	lst_PrimaryStandard.addItem(fs, "Analog Graphics SVGA 800x600@72", 0x22);
	lst_PrimaryStandard.addItem(fs, "Analog Graphics SVGA 800x600@75", 0x23);
	lst_PrimaryStandard.addItem(fs, "Analog Graphics SVGA 800x600@85", 0x24);
	lst_PrimaryStandard.addItem(fs, "Analog Graphics SXGA 1280x1024@60", 0x25);
	lst_PrimaryStandard.addItem(fs, "Analog Graphics VGA 640x480@60", 0x28);
	lst_PrimaryStandard.addItem(fs, "Analog Graphics VGA 640x480@72", 0x29);
	lst_PrimaryStandard.addItem(fs, "Analog Graphics VGA 640x480@75", 0x2A);
	lst_PrimaryStandard.addItem(fs, "Analog Graphics VGA 640x480@85", 0x2B);
	lst_PrimaryStandard.addItem(fs, "Analog Graphics XVGA 1280x768@60", 0x2C);
	lst_PrimaryStandard.addItem(fs, "Analog Graphics XVGA 1280x768@70", 0x2D);
	lst_PrimaryStandard.addItem(fs, "Analog Graphics XVGA 1280x768@75", 0x2E);
	lst_PrimaryStandard.addItem(fs, "Analog Graphics XVGA 1280x768@85", 0x2F);
	lst_PrimaryStandard.addItem(fs, "DVI-RX SVGA 800x600@56", 0x30);
	lst_PrimaryStandard.addItem(fs, "DVI-RX SVGA 800x600@60", 0x31);
	lst_PrimaryStandard.addItem(fs, "DVI-RX SVGA 800x600@72", 0x32);
	lst_PrimaryStandard.addItem(fs, "DVI-RX SVGA 800x600@75", 0x33);
	lst_PrimaryStandard.addItem(fs, "DVI-RX SVGA 800x600@85", 0x34);
	lst_PrimaryStandard.addItem(fs, "DVI-RX SXGA 1280x1024@60", 0x35);
	lst_PrimaryStandard.addItem(fs, "DVI-RX VGA 640x480@60", 0x38);
	lst_PrimaryStandard.addItem(fs, "DVI-RX VGA 640x480@72", 0x39);
	lst_PrimaryStandard.addItem(fs, "DVI-RX VGA 640x480@75", 0x3A);
	lst_PrimaryStandard.addItem(fs, "DVI-RX VGA 640x480@85", 0x3B);
	lst_PrimaryStandard.addItem(fs, "DVI-RX XVGA 1280x768@60", 0x3C);
	lst_PrimaryStandard.addItem(fs, "DVI-RX XVGA 1280x768@70", 0x3D);
	lst_PrimaryStandard.addItem(fs, "DVI-RX XVGA 1280x768@75", 0x3E);
	lst_PrimaryStandard.addItem(fs, "DVI-RX XVGA 1280x768@85", 0x3F);
	lst_PrimaryStandard.addItem(fs, "HDMI-GR SVGA 800x600@56", 0x60);
	lst_PrimaryStandard.addItem(fs, "HDMI-GR SVGA 800x600@60", 0x61);
	lst_PrimaryStandard.addItem(fs, "HDMI-GR SVGA 800x600@72", 0x62);
	lst_PrimaryStandard.addItem(fs, "HDMI-GR SVGA 800x600@75", 0x63);
	lst_PrimaryStandard.addItem(fs, "HDMI-GR SVGA 800x600@85", 0x64);
	lst_PrimaryStandard.addItem(fs, "HDMI-GR SXGA 1280x1024@60", 0x65);
	lst_PrimaryStandard.addItem(fs, "HDMI-GR VGA 640x480@60", 0x68);
	lst_PrimaryStandard.addItem(fs, "HDMI-GR VGA 640x480@72", 0x69);
	lst_PrimaryStandard.addItem(fs, "HDMI-GR VGA 640x480@75", 0x6A);
	lst_PrimaryStandard.addItem(fs, "HDMI-GR VGA 640x480@85", 0x6B);
	lst_PrimaryStandard.addItem(fs, "HDMI-GR XVGA 1280x768@60", 0x6C);
	lst_PrimaryStandard.addItem(fs, "HDMI-GR XVGA 1280x768@70", 0x6D);
	lst_PrimaryStandard.addItem(fs, "HDMI-GR XVGA 1280x768@75", 0x6E);
	lst_PrimaryStandard.addItem(fs, "HDMI-GR XVGA 1280x768@85", 0x6F);
	lst_PrimaryStandard.setTip(fs, "Register 0x05 & 0x06");

	// Autodetect Enable 0x07
	gon_AutoDetectEnable = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// Eight single flags, one per bit from 0 to 7, so the widget owns the whole byte.
	gon_AutoDetectEnable.addItem(fs, "AD_PAL_EN: SDP PAL B/G/I/H Autodetect", 0x01, 0x01, true);
	gon_AutoDetectEnable.addItem(fs, "AD_NTSC_EN: SDP NTSC Autodetect", 0x02, 0x02, true);
	gon_AutoDetectEnable.addItem(fs, "AD_PALM_EN: SDP PAL M Autodetect", 0x04, 0x04, true);
	gon_AutoDetectEnable.addItem(fs, "AD_PALN_EN: SDP PAL N Autodetect", 0x08, 0x08, true);
	gon_AutoDetectEnable.addItem(fs, "AD_P60_EN: SDP PAL 60 Autodetect", 0x10, 0x10, true);
	gon_AutoDetectEnable.addItem(fs, "AD_N443_EN: SDP NTSC443 Autodetect", 0x20, 0x20, true);
	gon_AutoDetectEnable.addItem(fs, "AD_SECAM_EN: SDP DECAM Autodetect", 0x40, 0x40, true);
	gon_AutoDetectEnable.addItem(fs, "AD_SEC525_EN: SDP DECAM 535 Autodetect", 0x80, 0x80, true);
	gon_AutoDetectEnable.setTip(fs, "Register 0x07");

	// Default Color Values 0x0C & 0x0D
	gon_DefaultValueY = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// DEF_VAL_EN and DEF_VAL_AUTO_EN take bits 0 and 1 of register 0x0C, the two bits getMuiInput
	// clears from the DEF_Y entry before ORing.
	gon_DefaultValueY.addItem(fs, "DEF_VAL_EN: SDP Default Value Enable", 0x01, 0x01, true);
	gon_DefaultValueY.addItem(fs, "DEF_VAL_AUTO_EN: SDP Default Value Auto Enable", 0x02, 0x02, true);
	gon_DefaultValueY.setTip(fs, "Register 0x0C");
	// DEF_Y is constrained to 0..255 by MoiConstraintLong. The panel keeps only bits 2 to 7 of it,
	// so odd values and values one to three above a multiple of four are rounded down once the
	// change is read back.
	ni_DefaultValueY = new MuiNumInput(this, fs, "DEF_Y: SDP Default Value Y", null, new RefIntVar(0), new MoiConstraintLong(0L, 255L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_DefaultValueY.setTip(fs, "Register 0x0C");
	// Cb keeps only its high nibble, which getMuiInput moves into the low nibble of DefaultValueC.
	// Cb 0xAB is stored as 0x0A there and shown again as 0xA0.
	ni_DefaultValueCb = new MuiNumInput(this, fs, "DEF_C: SDP Default Value Cb", null, new RefIntVar(0), new MoiConstraintLong(0L, 255L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	// Cr keeps its high nibble in place in DefaultValueC, so 0x5F is stored and shown again as
	// 0x50.
	ni_DefaultValueCr = new MuiNumInput(this, fs, "DEF_C: SDP Default Value Cr", null, new RefIntVar(0), new MoiConstraintLong(0L, 255L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_DefaultValueCb.setTip(fs, "Register 0x0D");
	ni_DefaultValueCr.setTip(fs, "Register 0x0D");

	// Power Management 0x0F
	gon_PowerManagement = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// FB_PWRDN, CP_PWRDN, PWRSAV and PWRDN use bits 1, 3, 4 and 5. The whole byte belongs to this
	// widget.
	gon_PowerManagement.addItem(fs, "FB_PWRDN: FB Input Power Save Mode", 0x02, 0x02, true);
	gon_PowerManagement.addItem(fs, "CP_PWRDN: CP Input Power Save Mode", 0x08, 0x08, true);
	gon_PowerManagement.addItem(fs, "PWRSAV: Clk Generator Power Save Mode", 0x10, 0x10, true);
	gon_PowerManagement.addItem(fs, "PWRDN: Full Power Down Mode", 0x20, 0x20, true);
	gon_PowerManagement.setTip(fs, "Register 0x0F");

	// Clamp Control 0x14
	gon_AnalogueClampControl = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// Only CCLEN at bit 4 is offered, and the register is passed through unmasked in both
	// directions.
	gon_AnalogueClampControl.addItem(fs, "CCLEN: Current Clamp Enable", 0x10, 0x10, true);
	gon_AnalogueClampControl.setTip(fs, "Register 0x14");

	// Digital Clamp 0x15
	lst_DigitalClamp = new MuiListInput(this, new RefIntVar(0), fs, "DCT: Digital Clamp Timing", MuiStyle.strWidth, true, 32);
	// DCT codes sit in bits 5 and 6, 0x00 to 0x60 in steps of 0x20, matching the 0x60 mask used on
	// readback.
	lst_DigitalClamp.addItem(fs, "Slow", 0x00);
	lst_DigitalClamp.addItem(fs, "Medium", 0x20);
	lst_DigitalClamp.addItem(fs, "Fast", 0x40);
	lst_DigitalClamp.addItem(fs, "Dependent on Video", 0x60);
	lst_DigitalClamp.setTip(fs, "Register 0x15");

	// Shaping Filter Control 0x17
	lst_ShapingFilterControla = new MuiListInput(this, new RefIntVar(0), fs, "YSFM: Y Shaping Filter Mode (CVBS)", MuiStyle.strWidth, true, 32);
	// YSFM codes run 0x00 to 0x1E and fit in bits 0 to 4, the part of register 0x17 that
	// setMuiInput gives this list with mask 0x1F.
	lst_ShapingFilterControla.addItem(fs, "Auto Wide Notch", 0x00);
	lst_ShapingFilterControla.addItem(fs, "Auto Narrow Notch", 0x01);
	lst_ShapingFilterControla.addItem(fs, "SVHS 1", 0x02);
	lst_ShapingFilterControla.addItem(fs, "SVHS 2", 0x03);
	lst_ShapingFilterControla.addItem(fs, "SVHS 3", 0x04);
	lst_ShapingFilterControla.addItem(fs, "SVHS 4", 0x05);
	lst_ShapingFilterControla.addItem(fs, "SVHS 5", 0x06);
	lst_ShapingFilterControla.addItem(fs, "SVHS 6", 0x07);
	lst_ShapingFilterControla.addItem(fs, "SVHS 7", 0x08);
	lst_ShapingFilterControla.addItem(fs, "SVHS 8", 0x09);
	lst_ShapingFilterControla.addItem(fs, "SVHS 9", 0x0A);
	lst_ShapingFilterControla.addItem(fs, "SVHS 10", 0x0B);
	lst_ShapingFilterControla.addItem(fs, "SVHS 11", 0x0C);
	lst_ShapingFilterControla.addItem(fs, "SVHS 12", 0x0D);
	lst_ShapingFilterControla.addItem(fs, "SVHS 13", 0x0E);
	lst_ShapingFilterControla.addItem(fs, "SVHS 14", 0x0F);
	lst_ShapingFilterControla.addItem(fs, "SVHS 15", 0x10);
	lst_ShapingFilterControla.addItem(fs, "SVHS 16", 0x11);
	lst_ShapingFilterControla.addItem(fs, "SVHS 17", 0x12);
	lst_ShapingFilterControla.addItem(fs, "SVHS 18 (CCIR 601)", 0x13);
	lst_ShapingFilterControla.addItem(fs, "PAL NN1", 0x14);
	lst_ShapingFilterControla.addItem(fs, "PAL NN2", 0x15);
	lst_ShapingFilterControla.addItem(fs, "PAL NN3", 0x16);
	lst_ShapingFilterControla.addItem(fs, "PAL WN1", 0x17);
	lst_ShapingFilterControla.addItem(fs, "PAL WN2", 0x18);
	lst_ShapingFilterControla.addItem(fs, "NTSC NN1", 0x19);
	lst_ShapingFilterControla.addItem(fs, "NTSC NN2", 0x1A);
	lst_ShapingFilterControla.addItem(fs, "NTSC NN3", 0x1B);
	lst_ShapingFilterControla.addItem(fs, "NTSC WN1", 0x1C);
	lst_ShapingFilterControla.addItem(fs, "NTSC WN2", 0x1D);
	lst_ShapingFilterControla.addItem(fs, "NTSC WN3", 0x1E);
	lst_ShapingFilterControla.setTip(fs, "Register 0x17");
	// CSFM codes step by 0x20 through bits 5 to 7, above the five YSFM bits. SVHS 18 (0x13) with
	// SH2 (0x60) packs to 0x73.
	lst_ShapingFilterControlb = new MuiListInput(this, new RefIntVar(0), fs, "CSFM: C Shaping Filter Mode", MuiStyle.strWidth, true, 32);
	lst_ShapingFilterControlb.addItem(fs, "Auto Selection 1.5 MHz", 0x00);
	lst_ShapingFilterControlb.addItem(fs, "Auto Selection 2.17 MHz", 0x20);
	lst_ShapingFilterControlb.addItem(fs, "SH1", 0x40);
	lst_ShapingFilterControlb.addItem(fs, "SH2", 0x60);
	lst_ShapingFilterControlb.addItem(fs, "SH3", 0x80);
	lst_ShapingFilterControlb.addItem(fs, "SH4", 0xA0);
	lst_ShapingFilterControlb.addItem(fs, "SH5", 0xC0);
	lst_ShapingFilterControlb.addItem(fs, "Wide Band Mode", 0xE0);
	lst_ShapingFilterControlb.setTip(fs, "Register 0x17");

	// Wideband Shaping Filter Control 0x18
	lst_ShapingFilterControl2 = new MuiListInput(this, new RefIntVar(0), fs, "WYSFM: Wideband Y Shaping Filter Mode (CVBS)", MuiStyle.strWidth, true, 32);
	// WYSFM codes start at 0x02 and stay within bits 0 to 4. WYSFMOVR below takes bit 7 of the
	// same register 0x18.
	lst_ShapingFilterControl2.addItem(fs, "SVHS 1", 0x02);
	lst_ShapingFilterControl2.addItem(fs, "SVHS 2", 0x03);
	lst_ShapingFilterControl2.addItem(fs, "SVHS 3", 0x04);
	lst_ShapingFilterControl2.addItem(fs, "SVHS 4", 0x05);
	lst_ShapingFilterControl2.addItem(fs, "SVHS 5", 0x06);
	lst_ShapingFilterControl2.addItem(fs, "SVHS 6", 0x07);
	lst_ShapingFilterControl2.addItem(fs, "SVHS 7", 0x08);
	lst_ShapingFilterControl2.addItem(fs, "SVHS 8", 0x09);
	lst_ShapingFilterControl2.addItem(fs, "SVHS 9", 0x0A);
	lst_ShapingFilterControl2.addItem(fs, "SVHS 10", 0x0B);
	lst_ShapingFilterControl2.addItem(fs, "SVHS 11", 0x0C);
	lst_ShapingFilterControl2.addItem(fs, "SVHS 12", 0x0D);
	lst_ShapingFilterControl2.addItem(fs, "SVHS 13", 0x0E);
	lst_ShapingFilterControl2.addItem(fs, "SVHS 14", 0x0F);
	lst_ShapingFilterControl2.addItem(fs, "SVHS 15", 0x10);
	lst_ShapingFilterControl2.addItem(fs, "SVHS 16", 0x11);
	lst_ShapingFilterControl2.addItem(fs, "SVHS 17", 0x12);
	lst_ShapingFilterControl2.addItem(fs, "SVHS 18 (CCIR 601)", 0x13);
	lst_ShapingFilterControl2.setTip(fs, "Register 0x18");
	// The Auto/Manual pair is the two states of bit 7. setMuiInput hands this widget the 0xE0
	// share of register 0x18.
	gon_ShapingFilterControl2 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	gon_ShapingFilterControl2.addItem(fs, "WYSFMOVR: Auto Select", 0x00, 0x80, true);
	gon_ShapingFilterControl2.addItem(fs, "WYSFMOVR: Manual Select", 0x80, 0x80, true);
	gon_ShapingFilterControl2.setTip(fs, "Register 0x18");

	// Comb Filter Control 0x19
	lst_CombFilterControla = new MuiListInput(this, new RefIntVar(0), fs, "PSFSEL: Comb Bandwidth (PAL)", MuiStyle.strWidth, true, 32);
	// PSFSEL uses bits 0 and 1 and NSFSEL, below, uses bits 2 and 3 in steps of 0x04. Wide PAL
	// (0x02) with Medium NTSC (0x04) packs to 0x06.
	lst_CombFilterControla.addItem(fs, "Narrow", 0x00);
	lst_CombFilterControla.addItem(fs, "Medium", 0x01);
	lst_CombFilterControla.addItem(fs, "Wide", 0x02);
	lst_CombFilterControla.addItem(fs, "Widest", 0x03);
	lst_CombFilterControla.setTip(fs, "Register 0x19");
	lst_CombFilterControlb = new MuiListInput(this, new RefIntVar(0), fs, "NSFSEL: Comb Bandwidth (NTSC)", MuiStyle.strWidth, true, 32);
	lst_CombFilterControlb.addItem(fs, "Narrow", 0x00);
	lst_CombFilterControlb.addItem(fs, "Medium", 0x04);
	lst_CombFilterControlb.addItem(fs, "Wide", 0x08);
	lst_CombFilterControlb.addItem(fs, "Widest", 0x0C);
	lst_CombFilterControlb.setTip(fs, "Register 0x19");

	// Pixel Delay Control 0x27
	lst_PixelDelayControla = new MuiListInput(this, new RefIntVar(0), fs, "LTA: Luma Timing Adjust", MuiStyle.strWidth, true, 32);
	// LTA takes bits 0 and 1. Together with CTA in bits 3 to 5 and the options in bits 6 and 7,
	// register 0x27 is built from three widgets whose bits do not overlap.
	lst_PixelDelayControla.addItem(fs, "No Delay", 0x00);
	lst_PixelDelayControla.addItem(fs, "1 Clk Delay", 0x01);
	lst_PixelDelayControla.addItem(fs, "2 Clk Early", 0x02);
	lst_PixelDelayControla.addItem(fs, "1 Clk Early", 0x03);
	lst_PixelDelayControla.setTip(fs, "Register 0x27");
	// CTA codes run 0x08 to 0x30 in steps of 0x08, that is bits 3 to 5, which setMuiInput extracts
	// with mask 0x38.
	lst_PixelDelayControlb = new MuiListInput(this, new RefIntVar(0), fs, "CTA: Chroma Timing Adjust", MuiStyle.strWidth, true, 32);
	lst_PixelDelayControlb.addItem(fs, "2 Pixel Early", 0x08);
	lst_PixelDelayControlb.addItem(fs, "1 Pixel Early", 0x10);
	lst_PixelDelayControlb.addItem(fs, "No Delay", 0x18);
	lst_PixelDelayControlb.addItem(fs, "1 Pixel Late", 0x20);
	lst_PixelDelayControlb.addItem(fs, "2 Pixel Late", 0x28);
	lst_PixelDelayControlb.addItem(fs, "3 Pixel Late", 0x30);
	lst_PixelDelayControlb.setTip(fs, "Register 0x27");
	// AUTO_PDC_EN is the pair on bit 6 and SWPC the single flag on bit 7. Readback gives this
	// widget the 0xC0 share.
	gon_PixelDelayControl = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	gon_PixelDelayControl.addItem(fs, "AUTO_PDC_EN: Manual LTA & CTA", 0x00, 0x40, true);
	gon_PixelDelayControl.addItem(fs, "AUTO_PDC_EN: Auto LTA & CTA", 0x40, 0x40, true);
	gon_PixelDelayControl.addItem(fs, "SWPC: Swap Cr & Cb", 0x80, 0x80, true);
	gon_PixelDelayControl.setTip(fs, "Register 0x27");

	// Gain Control 0x2B
	gon_MiscGainControl = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// PW_UPD is the pair on bit 0 and CKE the flag on bit 6. The whole byte comes from this
	// widget.
	gon_MiscGainControl.addItem(fs, "PW_UPD: Peak White Update Update per Line", 0x00, 0x01, true);
	gon_MiscGainControl.addItem(fs, "PW_UPD: Peak White Update Update per Field", 0x01, 0x01, true);
	gon_MiscGainControl.addItem(fs, "CKE: Color Kill Enabled", 0x40, 0x40, true);
	gon_MiscGainControl.setTip(fs, "Register 0x2B");

	// Automatic Gain Control Mode 0x2C
	gon_AGCModeControl = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	gon_AGCModeControl.setTip(fs, "Register 0x2C");
	// LAGC codes 0x10 to 0x60 lie in bits 4 to 6. setMuiInput reads them back with AGCModeControl
	// & 0x70.
	lst_AGCModeControl = new MuiListInput(this, new RefIntVar(0), fs, "LAGC: Luma Automatic Gain Mode", MuiStyle.strWidth, true, 32);
	lst_AGCModeControl.addItem(fs, "AGC No Override, Manual IRE", 0x10);
	lst_AGCModeControl.addItem(fs, "AGC Auto Override, Manual IRE", 0x20);
	lst_AGCModeControl.addItem(fs, "AGC No Override, Auto IRE", 0x30);
	lst_AGCModeControl.addItem(fs, "AGC Auto Override, Auto IRE", 0x40);
	lst_AGCModeControl.addItem(fs, "AGC Active Video w. White Peak", 0x50);
	lst_AGCModeControl.addItem(fs, "AGC Active Video w. Average", 0x60);
	lst_AGCModeControl.setTip(fs, "Register 0x2C");

	// Automatic Gain Control Timing 0x2D
	lst_ChromaGainControl1 = new MuiListInput(this, new RefIntVar(0), fs, "CAGT: Chroma Automatic Gain Timing", MuiStyle.strWidth, true, 32);
	// CAGT codes step by 0x40 through bits 6 and 7; the LAGT list for register 0x2F below uses the
	// same codes and the same 0xC0 readback mask.
	lst_ChromaGainControl1.addItem(fs, "Slow", 0x00);
	lst_ChromaGainControl1.addItem(fs, "Medium", 0x40);
	lst_ChromaGainControl1.addItem(fs, "Fast", 0x80);
	lst_ChromaGainControl1.addItem(fs, "Adaptive", 0xC0);
	lst_ChromaGainControl1.setTip(fs, "Register 0x2D");

	// Automatic Luma Gain Control Timing 0x2F
	lst_LumaGainControl1 = new MuiListInput(this, new RefIntVar(0), fs, "LAGT: Luma Automatic Gain Timing", MuiStyle.strWidth, true, 32);
	lst_LumaGainControl1.addItem(fs, "Slow", 0x00);
	lst_LumaGainControl1.addItem(fs, "Medium", 0x40);
	lst_LumaGainControl1.addItem(fs, "Fast", 0x80);
	lst_LumaGainControl1.addItem(fs, "Adaptive", 0xC0);
	lst_LumaGainControl1.setTip(fs, "Register 0x2F");

	// NTSC Comb Filter Control 0x38
	lst_NTSCCombControla = new MuiListInput(this, new RefIntVar(0), fs, "YCMN: NTSC Luma Comb Mode", MuiStyle.strWidth, true, 32);
	// YCMN codes 0x00 to 0x07 take bits 0 to 2 of register 0x38.
	lst_NTSCCombControla.addItem(fs, "Adaptive 3 Line 3 Tap", 0x00);
	lst_NTSCCombControla.addItem(fs, "Low Pass Notch", 0x04);
	lst_NTSCCombControla.addItem(fs, "Fixed 2 Line, Top", 0x05);
	lst_NTSCCombControla.addItem(fs, "Fixed 3 Line, All", 0x06);
	lst_NTSCCombControla.addItem(fs, "Fixed 2 Line, Bottom", 0x07);
	lst_NTSCCombControla.setTip(fs, "Register 0x38");
	// Each code sets two fields at once within bits 3 to 7; for example Fixed 3 Line, Top is 0xA8,
	// bits 7, 5 and 3. With Low Pass Notch (0x04) from the luma list, 4 Line Adaptive (0x80) packs
	// to 0x84. setMuiInput recovers the code with mask 0xF8.
	lst_NTSCCombControlb = new MuiListInput(this, new RefIntVar(0), fs, "CCMN/CTAPSN: NTSC Chroma Comb Mode", MuiStyle.strWidth, true, 32);
	lst_NTSCCombControlb.addItem(fs, "3 Line Adaptive", 0x40);
	lst_NTSCCombControlb.addItem(fs, "4 Line Adaptive", 0x80);
	lst_NTSCCombControlb.addItem(fs, "5 Line Adaptive", 0xC0);
	lst_NTSCCombControlb.addItem(fs, "Disable", 0x60);
	lst_NTSCCombControlb.addItem(fs, "Fixed 2 Line, Top", 0x68);
	lst_NTSCCombControlb.addItem(fs, "Fixed 3 Line, Top", 0xA8);
	lst_NTSCCombControlb.addItem(fs, "Fixed 4 Line, Top", 0xE8);
	lst_NTSCCombControlb.addItem(fs, "Fixed 3 Line, All", 0x70);
	lst_NTSCCombControlb.addItem(fs, "Fixed 4 Line, All", 0xB0);
	lst_NTSCCombControlb.addItem(fs, "Fixed 5 Line, All", 0xF0);
	lst_NTSCCombControlb.addItem(fs, "Fixed 2 Line, Bottom", 0x78);
	lst_NTSCCombControlb.addItem(fs, "Fixed 3 Line, Bottom", 0xB8);
	lst_NTSCCombControlb.addItem(fs, "Fixed 4 Line, Bottom", 0xF8);
	lst_NTSCCombControlb.setTip(fs, "Register 0x38");

	// PAL Comb Filter Control 0x39
	lst_PALCombControla = new MuiListInput(this, new RefIntVar(0), fs, "YCMP: PAL Luma Comb Mode", MuiStyle.strWidth, true, 32);
	// Register 0x39 repeats the NTSC layout of 0x38: luma codes in bits 0 to 2 and chroma codes in
	// bits 3 to 7, with identical code values.
	lst_PALCombControla.addItem(fs, "Adaptive 3 Line 3 Tap", 0x00);
	lst_PALCombControla.addItem(fs, "Low Pass Notch", 0x04);
	lst_PALCombControla.addItem(fs, "Fixed 2 Line, Top", 0x05);
	lst_PALCombControla.addItem(fs, "Fixed 3 Line, All", 0x06);
	lst_PALCombControla.addItem(fs, "Fixed 2 Line, Bottom", 0x07);
	lst_PALCombControla.setTip(fs, "Register 0x39");
	lst_PALCombControlb = new MuiListInput(this, new RefIntVar(0), fs, "CCMP/CTAPSP: PAL Chroma Comb Mode", MuiStyle.strWidth, true, 32);
	lst_PALCombControlb.addItem(fs, "3 Line Adaptive", 0x40);
	lst_PALCombControlb.addItem(fs, "4 Line Adaptive", 0x80);
	lst_PALCombControlb.addItem(fs, "5 Line Adaptive", 0xC0);
	lst_PALCombControlb.addItem(fs, "Disable", 0x60);
	lst_PALCombControlb.addItem(fs, "Fixed 2 Line, Top", 0x68);
	lst_PALCombControlb.addItem(fs, "Fixed 3 Line, Top", 0xA8);
	lst_PALCombControlb.addItem(fs, "Fixed 4 Line, Top", 0xE8);
	lst_PALCombControlb.addItem(fs, "Fixed 3 Line, All", 0x70);
	lst_PALCombControlb.addItem(fs, "Fixed 4 Line, All", 0xB0);
	lst_PALCombControlb.addItem(fs, "Fixed 5 Line, All", 0xF0);
	lst_PALCombControlb.addItem(fs, "Fixed 2 Line, Bottom", 0x78);
	lst_PALCombControlb.addItem(fs, "Fixed 3 Line, Bottom", 0xB8);
	lst_PALCombControlb.addItem(fs, "Fixed 4 Line, Bottom", 0xF8);
	lst_PALCombControlb.setTip(fs, "Register 0x39");

	// ADC Power Management 0x3A
	gon_ADCControl = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// The four power-down flags fill bits 0 to 3 in reverse ADC order, ADC3 at bit 0 and ADC0 at
	// bit 3. Readback gives this widget the low nibble.
	gon_ADCControl.addItem(fs, "PWRDN_ADC_3: Power Down ADC3", 0x01, 0x01, true);
	gon_ADCControl.addItem(fs, "PWRDN_ADC_2: Power Down ADC2", 0x02, 0x02, true);
	gon_ADCControl.addItem(fs, "PWRDN_ADC_1: Power Down ADC1", 0x04, 0x04, true);
	gon_ADCControl.addItem(fs, "PWRDN_ADC_0: Power Down ADC0", 0x08, 0x08, true);
	gon_ADCControl.setTip(fs, "Register 0x3A");
	// LATCH_CLK codes 0x10, 0x20 and 0x60 lie in the high nibble that setMuiInput hands this list.
	lst_ADCControl = new MuiListInput(this, new RefIntVar(0), fs, "LATCH_CLK: LLC Range", MuiStyle.strWidth, true, 32);
	lst_ADCControl.addItem(fs, "LLC Range 13.5 - 55 MHz", 0x10);
	lst_ADCControl.addItem(fs, "LLC Range 55 - 111 MHz", 0x20);
	lst_ADCControl.addItem(fs, "LLC Range 111 - 140 MHz", 0x60);
	lst_ADCControl.setTip(fs, "Register 0x3A");

	// TLLC Control 0x3C
	lst_TLLCControl = new MuiListInput(this, new RefIntVar(0), fs, "PLL_QPUMP: Charge Pump Current", MuiStyle.strWidth, true, 32);
	// PLL_QPUMP codes 0x00 to 0x07 take bits 0 to 2 of register 0x3C. The sync-on-green level
	// shares the same byte in bits 3 to 7.
	lst_TLLCControl.addItem(fs, "50 uA", 0x00);
	lst_TLLCControl.addItem(fs, "100 uA", 0x01);
	lst_TLLCControl.addItem(fs, "150 uA", 0x02);
	lst_TLLCControl.addItem(fs, "250 uA", 0x03);
	lst_TLLCControl.addItem(fs, "350 uA", 0x04);
	lst_TLLCControl.addItem(fs, "500 uA", 0x05);
	lst_TLLCControl.addItem(fs, "750 uA", 0x06);
	lst_TLLCControl.addItem(fs, "1500 uA", 0x07);
	lst_TLLCControl.setTip(fs, "Register 0x3C");
	// The level is a double in millivolts. The upper bound 290.625 and the increment 9.375 are 31
	// and 1 counts of 300/32, so every in-range multiple of the increment maps to one value of the
	// five-bit field.
	ni_SogSyncLevel = new MuiNumInput(this, fs, "SOG_SYNC_LEVEL: Sog Sync Level", null, new RefDblVar(0.0), new MoiConstraintDbl(0.0, 290.625), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(9.375), MuiStyle.intWidth, -1069481984);
	ni_SogSyncLevel.setUnits(fs, "mV");
	ni_SogSyncLevel.setTip(fs, "Register 0x3C");

	// Color Kill Threshold Control 0x3D
	lst_ManualWindow = new MuiListInput(this, new RefIntVar(0), fs, "CKILLTHR: Color Kill Threshold", MuiStyle.strWidth, true, 32);
	// CKILLTHR codes step by 0x10 through bits 4 to 6. getMuiInput also sets bits 0 and 1 when
	// packing, and readback masks with 0x70 so those bits do not reach this list.
	lst_ManualWindow.addItem(fs, "At 0.5%", 0x00);
	lst_ManualWindow.addItem(fs, "At 1.5%", 0x10);
	lst_ManualWindow.addItem(fs, "At 2.5%", 0x20);
	lst_ManualWindow.addItem(fs, "At 4.0%", 0x30);
	lst_ManualWindow.addItem(fs, "At 8.5%", 0x40);
	lst_ManualWindow.addItem(fs, "At 16%", 0x50);
	lst_ManualWindow.addItem(fs, "At 32%", 0x60);
	lst_ManualWindow.setTip(fs, "Register 0x3D");

	// Resample Control 0x41
	gon_ResampleControl = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// SFL_INV is bit 6, the only bit setMuiInput passes back to this widget.
	gon_ResampleControl.addItem(fs, "SFL_INV", 0x40, 0x40, true);
	gon_ResampleControl.setTip(fs, "Register 0x41");

	// Chroma Transient Improvement Control 1 0x4D
	gon_CTIDNRControl1 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// CTI_EN, CTI_AB_EN and DNR_EN are bits 0, 1 and 5. The alpha-blend list below takes bits 2
	// and 3. Readback masks are 0xF3 for this widget and 0x0C for the list.
	gon_CTIDNRControl1.addItem(fs, "CTI_EN: Chroma Transient Improvement Enable", 0x01, 0x01, true);
	gon_CTIDNRControl1.addItem(fs, "CTI_AB_EN: Chroma Transient Improvement Alpha Blending Enable", 0x02, 0x02, true);
	gon_CTIDNRControl1.addItem(fs, "DNR_EN: Digital Noise Reduction Enable", 0x20, 0x20, true);
	gon_CTIDNRControl1.setTip(fs, "Register 0x4D");
	lst_CTIDNRControl1 = new MuiListInput(this, new RefIntVar(0), fs, "CTI_AB: Chroma Transient Improvement Alpha Blending", MuiStyle.strWidth, true, 32);
	lst_CTIDNRControl1.addItem(fs, "CTI Alpha Blend Sharpest", 0x00);
	lst_CTIDNRControl1.addItem(fs, "CTI Alpha Blend Sharp", 0x04);
	lst_CTIDNRControl1.addItem(fs, "CTI Alpha Blend Smooth", 0x08);
	lst_CTIDNRControl1.addItem(fs, "CTI Alpha Blend Smoothest", 0x0C);
	lst_CTIDNRControl1.setTip(fs, "Register 0x4D");

	// Chroma Transient Improvement Control 2 0x4E
	ni_CTIDNRControl2 = new MuiNumInput(this, fs, "CTI_CTH: CTI Amplitude Step", null, new RefIntVar(0), new MoiConstraintLong(0L, 255L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	// CTI_CTH and DNR_TH (register 0x50) are whole bytes in the range 0..255. setMuiInput applies
	// & 0xFF so a byte narrowed to a negative number comes back as 128..255.
	ni_CTIDNRControl2.setTip(fs, "Register 0x4E");

	// Digitial Noise Reduction Threshold 0x50
	ni_CTIDNRControl4 = new MuiNumInput(this, fs, "DNR_TH: DNR Noise Threshold", null, new RefIntVar(0), new MoiConstraintLong(0L, 255L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_CTIDNRControl4.setTip(fs, "Register 0x50");

	// Lock Control 0x51
	lst_LockCounta = new MuiListInput(this, new RefIntVar(0), fs, "CIL: Count Into Lock Status", MuiStyle.strWidth, true, 32);
	// CIL codes 0x00 to 0x07 take bits 0 to 2 of register 0x51.
	lst_LockCounta.addItem(fs, "1 Line of Video", 0x00);
	lst_LockCounta.addItem(fs, "2 Line of Video", 0x01);
	lst_LockCounta.addItem(fs, "5 Line of Video", 0x02);
	lst_LockCounta.addItem(fs, "10 Line of Video", 0x03);
	lst_LockCounta.addItem(fs, "100 Line of Video", 0x04);
	lst_LockCounta.addItem(fs, "500 Line of Video", 0x05);
	lst_LockCounta.addItem(fs, "1000 Line of Video", 0x06);
	lst_LockCounta.addItem(fs, "100000 Line of Video", 0x07);
	lst_LockCounta.setTip(fs, "Register 0x51");
	// COL codes step by 0x08 through bits 3 to 5. CIL 10 lines (0x03), COL 100 lines (0x20) and
	// FSCLE (0x80) pack to 0xA3.
	lst_LockCountb = new MuiListInput(this, new RefIntVar(0), fs, "COL: Count Out of Lock Status", MuiStyle.strWidth, true, 32);
	lst_LockCountb.addItem(fs, "1 Line of Video", 0x00);
	lst_LockCountb.addItem(fs, "2 Line of Video", 0x08);
	lst_LockCountb.addItem(fs, "5 Line of Video", 0x10);
	lst_LockCountb.addItem(fs, "10 Line of Video", 0x18);
	lst_LockCountb.addItem(fs, "100 Line of Video", 0x20);
	lst_LockCountb.addItem(fs, "500 Line of Video", 0x28);
	lst_LockCountb.addItem(fs, "1000 Line of Video", 0x30);
	lst_LockCountb.addItem(fs, "100000 Line of Video", 0x38);
	lst_LockCountb.setTip(fs, "Register 0x51");
	gon_LockCount = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	gon_LockCount.addItem(fs, "SRLS: Over Field", 0x00, 0x40, true);
	gon_LockCount.addItem(fs, "SRLS: Line to Line", 0x40, 0x40, true);
	gon_LockCount.addItem(fs, "FSCLE: Fsc Lock Enable", 0x80, 0x80, true);
	gon_LockCount.setTip(fs, "Register 0x51");

	// Configure Video Standard 0x69
	lst_Configure1 = new MuiListInput(this, new RefIntVar(0), fs, "SDM_SEL: Video Standard", MuiStyle.strWidth, true, 32);
	// SDM_SEL codes 0x00 to 0x03 take bits 0 and 1. The options below use bits 5, 6 and 7, and
	// readback gives them the 0xFC share.
	lst_Configure1.addItem(fs, "As per INSEL", 0x00);
	lst_Configure1.addItem(fs, "CVBS on Ain11", 0x01);
	lst_Configure1.addItem(fs, "Y/C on Ain10 & Ain12", 0x02);
	lst_Configure1.addItem(fs, "Autodetect: CVBS on Ain11,  Y/C on Ain11&Ain12", 0x03);
	lst_Configure1.setTip(fs, "Register 0x69");
	gon_Configure1 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	gon_Configure1.addItem(fs, "INV_DINCLK: Normal", 0x20, 0x20, true);
	gon_Configure1.addItem(fs, "SYN_LOTRIG: External Sync 3.3V for HS/VS", 0x00, 0x40, true);
	gon_Configure1.addItem(fs, "SYN_LOTRIG: External Sync 1V for HS/VS", 0x40, 0x40, true);
	gon_Configure1.addItem(fs, "TRI_LEVEL: Tri-Level Sync Enable", 0x80, 0x80, true);
	gon_Configure1.setTip(fs, "Register 0x69");

	// ADC Control 0x6A
	gon_TTLCPhaseAdjust = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// BYP_DLL is the pair on bit 5, just above the five-bit DLL_PH value.
	gon_TTLCPhaseAdjust.addItem(fs, "BYP_DLL: ADC Clock thru DLL", 0x00, 0x20, true);
	gon_TTLCPhaseAdjust.addItem(fs, "BYP_DLL: ADC Clock bypass DLL", 0x20, 0x20, true);
	gon_TTLCPhaseAdjust.setTip(fs, "Register 0x6A");
	// DLL_PH is limited to 0..31 so it fits bits 0 to 4. Bypass with sampling point 12 packs to
	// 0x20 | 0x0C = 0x2C.
	ni_TTLCPhaseAdjust = new MuiNumInput(this, fs, "DLL_PH: ADC Sampling Point", null, new RefIntVar(0), new MoiConstraintLong(0L, 31L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_TTLCPhaseAdjust.setTip(fs, "Register 0x6A");

	// CP Core Pre-Processor Output Control 0x6B
	lst_CPOutputSelection = new MuiListInput(this, new RefIntVar(0), fs, "CPOP_SEL: Output Data Format", MuiStyle.strWidth, true, 32);
	// CPOP_SEL codes 0x00 to 0x04 lie in the low nibble of register 0x6B. The pin selections on
	// bits 6 and 7 lie in the high nibble, and each half is read back with 0x0F or 0xF0.
	lst_CPOutputSelection.addItem(fs, "CPOP_SEL: 30-bit Pr Y Pb", 0x00);
	lst_CPOutputSelection.addItem(fs, "CPOP_SEL: 20-bit Pr/Pb Interleaved", 0x01);
	lst_CPOutputSelection.addItem(fs, "CPOP_SEL: 30-bit Pb Y Pr", 0x02);
	lst_CPOutputSelection.addItem(fs, "CPOP_SEL: 16-bit Pr/Pb Interleaved", 0x03);
	lst_CPOutputSelection.addItem(fs, "CPOP_SEL: 12-bit DDR", 0x04);
	lst_CPOutputSelection.setTip(fs, "Register 0x6B");
	gon_CPOutputSelection = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	gon_CPOutputSelection.addItem(fs, "F_OUT_SEL: DE Output on FIELD Pin", 0x00, 0x40, true);
	gon_CPOutputSelection.addItem(fs, "F_OUT_SEL: Field Signal on FIELD Pin", 0x40, 0x40, true);
	gon_CPOutputSelection.addItem(fs, "HS_OUT_SEL: CSync output on HS Pin", 0x00, 0x80, true);
	gon_CPOutputSelection.addItem(fs, "HS_OUT_SEL: HSync output on HS Pin", 0x80, 0x80, true);
	gon_CPOutputSelection.setTip(fs, "Register 0x6B");

	// Clamp Control 1 0x6C
	gon_CPClamp1 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// CLMP_FREEZE, CLMP_BC_MAN and CLMP_A_MAN are two-state pairs on bits 5, 6 and 7. The whole
	// byte belongs to this widget.
	gon_CPClamp1.addItem(fs, "CLMP_FREEZE: Clamp Loop Operational", 0x00, 0x20, true);
	gon_CPClamp1.addItem(fs, "CLMP_FREEZE: Clamp Loop Stopped", 0x20, 0x20, true);
	gon_CPClamp1.addItem(fs, "CLMP_BC_MAN: B&C Channels Auto Loop", 0x00, 0x40, true);
	gon_CPClamp1.addItem(fs, "CLMP_BC_MAN: B&C Channels Manual", 0x40, 0x40, true);
	gon_CPClamp1.addItem(fs, "CLMP_A_MAN: A Channel Auto Loop", 0x00, 0x80, true);
	gon_CPClamp1.addItem(fs, "CLMP_A_MAN: A Channel Manual", 0x80, 0x80, true);
	gon_CPClamp1.setTip(fs, "Register 0x6C");

	// Manual Clamp Values 0x6C - 0x70
	ni_CPClampA = new MuiNumInput(this, fs, "CLMP_A: Manual Clamp for Channel A", null, new RefIntVar(0), new MoiConstraintLong(0L, 4095L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	// Each manual clamp is a 12-bit number, 0..4095. The panel keeps it whole in a short field of
	// vidformat rather than splitting it over the register bytes named in the tips.
	ni_CPClampA.setTip(fs, "Register 0x6C & 0x6D");
	ni_CPClampB = new MuiNumInput(this, fs, "CLMP_B: Manual Clamp for Channel B", null, new RefIntVar(0), new MoiConstraintLong(0L, 4095L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_CPClampB.setTip(fs, "Register 0x6E & 0x6F");
	ni_CPClampC = new MuiNumInput(this, fs, "CLMP_C: Manual Clamp for Channel C", null, new RefIntVar(0), new MoiConstraintLong(0L, 4095L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_CPClampC.setTip(fs, "Register 0x6F & 0x70");

	// AGC Control 0x71
	lst_CPAGC1 = new MuiListInput(this, new RefIntVar(0), fs, "AGC_TIM: AGC Time Constant", MuiStyle.strWidth, true, 32);
	// AGC_TIM codes 0x00 to 0x07 take bits 0 to 2. HS_NORM below is bit 3. Readback splits
	// register 0x71 with 0x07 and 0xF8.
	lst_CPAGC1.addItem(fs, "100 Lines", 0x00);
	lst_CPAGC1.addItem(fs, "1 Frame", 0x01);
	lst_CPAGC1.addItem(fs, "0.5 Sec", 0x02);
	lst_CPAGC1.addItem(fs, "1.0 Sec", 0x03);
	lst_CPAGC1.addItem(fs, "2.0 Sec", 0x04);
	lst_CPAGC1.addItem(fs, "3.0 Sec", 0x05);
	lst_CPAGC1.addItem(fs, "5.0 Sec", 0x06);
	lst_CPAGC1.addItem(fs, "7.0 Sec", 0x07);
	lst_CPAGC1.setTip(fs, "Register 0x71");
	gon_CPAGC1 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	gon_CPAGC1.addItem(fs, "HS_NORM: Scale as per 300mV Hsync", 0x00, 0x08, true);
	gon_CPAGC1.addItem(fs, "HS_NORM: Scale as per 286mV Hsync", 0x08, 0x08, true);
	gon_CPAGC1.setTip(fs, "Register 0x71");

	// AGC Mode Control 0x73
	gon_CPAGC3 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// AGC_MODE_MAN is bit 6, and register 0x73 is passed through unmasked.
	gon_CPAGC3.addItem(fs, "AGC_MODE_MAN", 0x40, 0x40, true);
	gon_CPAGC3.setTip(fs, "Register 0x73");

	// Round And Clipping 0x77
	lst_CPOffset1 = new MuiListInput(this, new RefIntVar(0), fs, "CP_PREC: Round & Truncation", MuiStyle.strWidth, true, 32);
	// CP_PREC codes step by 0x40 through bits 6 and 7, matching the 0xC0 readback mask.
	lst_CPOffset1.addItem(fs, "Round to 10-bit", 0x00);
	lst_CPOffset1.addItem(fs, "Round to 9-bit", 0x40);
	lst_CPOffset1.addItem(fs, "Round to 8-bit", 0x80);
	lst_CPOffset1.addItem(fs, "Round to 8-bit", 0xC0);
	lst_CPOffset1.setTip(fs, "Register 0x77");

	// General Preprocessor 0x7B
	gon_CPAVControl = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// Eight single flags, one per bit from 0 to 7, so this widget owns the whole of register 0x7B.
	gon_CPAVControl.addItem(fs, "BLANK_RGB_SEL", 0x01, 0x01, true);
	gon_CPAVControl.addItem(fs, "AV_CODE_EN", 0x02, 0x02, true);
	gon_CPAVControl.addItem(fs, "AV_POS_SEL", 0x04, 0x04, true);
	gon_CPAVControl.addItem(fs, "AV_BLANK_ENABLE", 0x08, 0x08, true);
	gon_CPAVControl.addItem(fs, "CP_DUP_AV", 0x10, 0x10, true);
	gon_CPAVControl.addItem(fs, "INTLCD_240P_250P", 0x20, 0x20, true);
	gon_CPAVControl.addItem(fs, "AV_INV_V", 0x40, 0x40, true);
	gon_CPAVControl.addItem(fs, "AV_INV_F", 0x80, 0x80, true);
	gon_CPAVControl.setTip(fs, "Register 0x7B");

	// CP Results HS Signal & HS Mask 0x7C, 0x7D & 0x7E
	gon_CPHVFControl1 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// The three polarity flags are bits 5 to 7 and fill the whole CPHVFControl1 byte. The HS start
	// and end values are kept separately as whole numbers.
	gon_CPHVFControl1.addItem(fs, "PIN_INV_F: Invert Field/DE Polarity", 0x20, 0x20, true);
	gon_CPHVFControl1.addItem(fs, "PIN_INV_VS: Invert VS Polarity", 0x40, 0x40, true);
	gon_CPHVFControl1.addItem(fs, "PIN_INV_HS: Invert HS/CS Polarity", 0x80, 0x80, true);
	gon_CPHVFControl1.setTip(fs, "Register 0x7C");
	// START_HS and END_HS are 10-bit values, 0..1023, stored whole in shorts and read back without
	// masking.
	ni_CPHVFStartHS = new MuiNumInput(this, fs, "START_HS", null, new RefIntVar(0), new MoiConstraintLong(0L, 1023L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_CPHVFStartHS.setTip(fs, "Register 0x7C & 0x7E");
	ni_CPHVFEndHS = new MuiNumInput(this, fs, "END_HS", null, new RefIntVar(0), new MoiConstraintLong(0L, 1023L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_CPHVFEndHS.setTip(fs, "Register 0x7C & 0x7D");

	// CP Results VS Mask 0x7F
	ni_CPHVFControl4a = new MuiNumInput(this, fs, "END_VS", null, new RefIntVar(0), new MoiConstraintLong(-8L, 7L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	// END_VS becomes the low nibble and START_VS the high nibble of CPHVFControl4 in getMuiInput.
	ni_CPHVFControl4a.setTip(fs, "Register 0x7F");
	ni_CPHVFControl4b = new MuiNumInput(this, fs, "START_VS", null, new RefIntVar(0), new MoiConstraintLong(-8L, 7L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_CPHVFControl4b.setTip(fs, "Register 0x7F");

	// CP Results FOUT Mask 0x80
	ni_CPHVFControl5a = new MuiNumInput(this, fs, "START_FO", null, new RefIntVar(0), new MoiConstraintLong(-8L, 7L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	// START_FO becomes the low nibble and START_FE the high nibble of CPHVFControl5, with the same
	// signed -8..7 range as the VS pair.
	ni_CPHVFControl5a.setTip(fs, "Register 0x80");
	ni_CPHVFControl5b = new MuiNumInput(this, fs, "START_FE", null, new RefIntVar(0), new MoiConstraintLong(-8L, 7L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_CPHVFControl5b.setTip(fs, "Register 0x80");

	// CP Input Standard Measurement Control 0x83
	ni_CPMeasureControl3 = new MuiNumInput(this, fs, "ISD_THR: Threshold Value", null, new RefIntVar(0), new MoiConstraintLong(0L, 255L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	// ISD_THR is a whole byte, 0..255, read back with & 0xFF.
	ni_CPMeasureControl3.setTip(fs, "Register 0x83");

	// CP Input Standard Results Control 0x84
	gon_CPMeasureControl4 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// ISFD_AVG is the pair on bit 0. The CP_GAIN_FILT list below uses codes 0x00 to 0xB0 in steps
	// of 0x10, that is the high nibble. Readback splits register 0x84 with 0x0F and 0xF0.
	gon_CPMeasureControl4.addItem(fs, "ISFD_AVG: Average over 128 Lines", 0x00, 0x01, true);
	gon_CPMeasureControl4.addItem(fs, "ISFD_AVG: Average over 256 Lines", 0x01, 0x01, true);
	gon_CPMeasureControl4.setTip(fs, "Register 0x84");
	lst_CPMeasureControl4 = new MuiListInput(this, new RefIntVar(0), fs, "CP_GAIN_FILT: AGC Filtering", MuiStyle.strWidth, true, 32);
	lst_CPMeasureControl4.addItem(fs, "No Filtering", 0x00);
	lst_CPMeasureControl4.addItem(fs, "Coef A = 1/128 Lines", 0x10);
	lst_CPMeasureControl4.addItem(fs, "Coef A = 1/256 Lines", 0x20);
	lst_CPMeasureControl4.addItem(fs, "Coef A = 1/512 Lines", 0x30);
	lst_CPMeasureControl4.addItem(fs, "Coef A = 1/1024 Lines", 0x40);
	lst_CPMeasureControl4.addItem(fs, "Coef A = 1/2048 Lines", 0x50);
	lst_CPMeasureControl4.addItem(fs, "Coef A = 1/4096 Lines", 0x60);
	lst_CPMeasureControl4.addItem(fs, "Coef A = 1/8192 Lines", 0x70);
	lst_CPMeasureControl4.addItem(fs, "Coef A = 1/16384 Lines", 0x80);
	lst_CPMeasureControl4.addItem(fs, "Coef A = 1/32768 Lines", 0x90);
	lst_CPMeasureControl4.addItem(fs, "Coef A = 1/65536 Lines", 0xA0);
	lst_CPMeasureControl4.addItem(fs, "Coef A = 1/131072 Lines", 0xB0);
	lst_CPMeasureControl4.setTip(fs, "Register 0x84");

	// CP Sync Control 0x85
	gon_CPDetectionControl1 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// DS_OUT is the pair on bit 0, SSPD_CONT and TRIG_SSPD are bits 1 and 2, and the POL flags are
	// bits 5 to 7. Bits 3 and 4 are left for SYN_SRC, which is why readback gives this widget mask
	// 0xE7.
	gon_CPDetectionControl1.addItem(fs, "DS_OUT: Output ASync VS, Async HS", 0x00, 0x01, true);
	gon_CPDetectionControl1.addItem(fs, "DS_OUT: Output Sync VS, Async CS", 0x01, 0x01, true);
	gon_CPDetectionControl1.addItem(fs, "SSPD_CONT", 0x02, 0x02, true);
	gon_CPDetectionControl1.addItem(fs, "TRIG_SSPD", 0x04, 0x04, true);
	gon_CPDetectionControl1.addItem(fs, "POL_HSCS", 0x20, 0x20, true);
	gon_CPDetectionControl1.addItem(fs, "POL_VS", 0x40, 0x40, true);
	gon_CPDetectionControl1.addItem(fs, "POL_MAN_EN", 0x80, 0x80, true);
	gon_CPDetectionControl1.setTip(fs, "Register 0x85");
	// SYN_SRC codes 0x00 to 0x18 in steps of 0x08 fill bits 3 and 4. Sync on SOG (0x18) with
	// POL_MAN_EN (0x80) packs to 0x98.
	lst_CPDetectionControl1 = new MuiListInput(this, new RefIntVar(0), fs, "SYN_SRC: SSPD Sync Source", MuiStyle.strWidth, true, 32);
	lst_CPDetectionControl1.addItem(fs, "SYN_SRC: Autodetect", 0x00);
	lst_CPDetectionControl1.addItem(fs, "SYN_SRC: Manual, Separate HS In & VS In", 0x08);
	lst_CPDetectionControl1.addItem(fs, "SYN_SRC: Manual, CS on HS In", 0x10);
	lst_CPDetectionControl1.addItem(fs, "SYN_SRC: Manual, Sync on SOG", 0x18);
	lst_CPDetectionControl1.setTip(fs, "Register 0x85");

	// CP Misc Control 0x86
	gon_CPMiscControl1 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// STDI_CONT, TRIG_STDI, STDI_LINE_COUNT_MODE and CPOP_INV_CRB are bits 1 to 4. The whole byte
	// comes from this widget.
	gon_CPMiscControl1.addItem(fs, "STDI_CONT", 0x02, 0x02, true);
	gon_CPMiscControl1.addItem(fs, "TRIG_STDI", 0x04, 0x04, true);
	gon_CPMiscControl1.addItem(fs, "STDI_LINE_COUNT_MODE", 0x08, 0x08, true);
	gon_CPMiscControl1.addItem(fs, "CPOP_INV_CRB", 0x10, 0x10, true);
	gon_CPMiscControl1.setTip(fs, "Register 0x86");

	// CP TLLC Control 0x87 & 0x88
	gon_CPTLLCControl1 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// PLL_DLL_UPD_VS_EN is the pair on bit 4 and PLL_DLL_MAN_EN the pair on bit 7 of
	// CPTLLCControl1.
	gon_CPTLLCControl1.addItem(fs, "PLL_DLL_UPD_VS_EN: Update PLL Immediately", 0x00, 0x10, true);
	gon_CPTLLCControl1.addItem(fs, "PLL_DLL_UPD_VS_EN: Update PLL @ VSync", 0x10, 0x10, true);
	gon_CPTLLCControl1.addItem(fs, "PLL_DLL_MAN_EN: PLL Divisor Selection Auto", 0x00, 0x80, true);
	gon_CPTLLCControl1.addItem(fs, "PLL_DLL_MAN_EN: PLL Divisor Selection Manual", 0x80, 0x80, true);
	gon_CPTLLCControl1.setTip(fs, "Register 0x87");
	// The PLL divisor is a 12-bit value, 0..4095, kept whole in a short. setMuiInput reads it back
	// through & 0xFFFF.
	ni_CPTLLCDivRatio = new MuiNumInput(this, fs, "PLL_DIV_RATIO: CP PLL Divisor", null, new RefIntVar(0), new MoiConstraintLong(0L, 4095L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_CPTLLCDivRatio.setTip(fs, "Register 0x87 & 0x88");

	// CP TLLC Control 3 0x89
	gon_CPTLLCControl3 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// SWAP_CR_CB_WB is bit 4, and register 0x89 is passed through unmasked.
	gon_CPTLLCControl3.addItem(fs, "SWAP_CR_CB_WB", 0x10, 0x10, true);
	gon_CPTLLCControl3.setTip(fs, "Register 0x89");

	// CP TLLC Control 4 0x8A
	lst_CPTLLCControl4 = new MuiListInput(this, new RefIntVar(0), fs, "VCO_RANGE: Manual PLL", MuiStyle.strWidth, true, 32);
	// VCO_RANGE codes step by 0x20 through bits 5 and 6. VCO_RANGE_MAN below is the pair on bit 7.
	// Readback splits register 0x8A with 0x60 for this list and 0x9F for the options.
	lst_CPTLLCControl4.addItem(fs, "VCO_RANGE: 13.5 - 30.0 MHz", 0x00);
	lst_CPTLLCControl4.addItem(fs, "VCO_RANGE: 30.0 - 45.0 MHz", 0x20);
	lst_CPTLLCControl4.addItem(fs, "VCO_RANGE: 45.0 - 90.0 MHz", 0x40);
	lst_CPTLLCControl4.addItem(fs, "VCO_RANGE: 90.0 - 140.0 MHz", 0x60);
	lst_CPTLLCControl4.setTip(fs, "Register 0x8A");
	gon_CPTLLCControl4 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	gon_CPTLLCControl4.addItem(fs, "VCO_RANGE_MAN: VCO Range Selection Auto", 0x00, 0x80, true);
	gon_CPTLLCControl4.addItem(fs, "VCO_RANGE_MAN: VCO Range Selection Manual", 0x80, 0x80, true);
	gon_CPTLLCControl4.setTip(fs, "Register 0x8A");

	// Free Run Line Length 0x8F & 0x90
	ni_FreeRunLineLength = new MuiNumInput(this, fs, "FR_LL: Expected Clock Cycles per Line", null, new RefIntVar(0), new MoiConstraintLong(0L, 2047L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	// FR_LL is an 11-bit count, 0..2047, kept whole in a short and read back through & 0xFFFF.
	ni_FreeRunLineLength.setTip(fs, "Register 0x8F&0x90");

	// DP PreProcessor/CP Core 0x91
	gon_DPPCP64 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// Interlaced is bit 6 of register 0x91 and CRC_ENABLE bit 2 of register 0xB2. Each register is
	// a whole byte of its widget.
	gon_DPPCP64.addItem(fs, "Interlaced", 0x40, 0x40, true);
	gon_DPPCP64.setTip(fs, "Register 0x91");

	// DP PreProcessor/CP Core 0xB2
	gon_DPPCP97 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	gon_DPPCP97.addItem(fs, "CRC_ENABLE", 0x04, 0x04, true);
	gon_DPPCP97.setTip(fs, "Register 0xB2");

	// DP PreProcessor/CP Core 0xB3
	ni_DPPCP98 = new MuiNumInput(this, fs, "CP_F_RUN_TH", null, new RefIntVar(0), new MoiConstraintLong(0L, 7L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	// CP_F_RUN_TH is limited to 0..7, matching the & 0x07 applied on readback.
	ni_DPPCP98.setTip(fs, "Register 0xB3");

	// CP Default Color 0xBF & 0xC0 & 0xC1 & 0xC2
	gon_CPDefCol1 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// CP_DEF_COL_FORCE, CP_DEF_COL_AUTO and CP_DEF_COL_MAN_VAL are bits 0 to 2 of register 0xBF.
	gon_CPDefCol1.addItem(fs, "CP_DEF_COL_FORCE", 0x01, 0x01, true);
	gon_CPDefCol1.addItem(fs, "CP_DEF_COL_AUTO", 0x02, 0x02, true);
	gon_CPDefCol1.addItem(fs, "CP_DEF_COL_MAN_VAL", 0x04, 0x04, true);
	gon_CPDefCol1.setTip(fs, "Register 0xBF");
	// Each default colour channel is a whole byte, 0..255, held in its own field, CPDefCol2 to
	// CPDefCol4, and read back with & 0xFF.
	ni_CPDefCol2 = new MuiNumInput(this, fs, "DEF_COL_CHA: Default Color Channel A", null, new RefIntVar(0), new MoiConstraintLong(0L, 255L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_CPDefCol3 = new MuiNumInput(this, fs, "DEF_COL_CHB: Default Color Channel B", null, new RefIntVar(0), new MoiConstraintLong(0L, 255L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_CPDefCol4 = new MuiNumInput(this, fs, "DEF_COL_CHC: Default Color Channel C", null, new RefIntVar(0), new MoiConstraintLong(0L, 255L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_CPDefCol2.setTip(fs, "Register 0xC0");
	ni_CPDefCol3.setTip(fs, "Register 0xC1");
	ni_CPDefCol4.setTip(fs, "Register 0xC2");

	// ADC Switch 2 0xC4
	gon_ADCSwitch2 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// SOG_SEL is the pair on bit 6 and ADC_SW_MAN_EN the pair on bit 7. Readback passes only the
	// high nibble, 0xF0, to this widget.
	gon_ADCSwitch2.addItem(fs, "SOG_SEL: Sync Stripper Connected to SOY", 0x00, 0x40, true);
	gon_ADCSwitch2.addItem(fs, "SOG_SEL: Sync Stripper Connected to SOG", 0x40, 0x40, true);
	gon_ADCSwitch2.addItem(fs, "ADC_SW_MAN_EN: Manual Input Mux Setting Disable", 0x00, 0x80, true);
	gon_ADCSwitch2.addItem(fs, "ADC_SW_MAN_EN: Manual Input Mux Setting Enable", 0x80, 0x80, true);
	gon_ADCSwitch2.setTip(fs, "Register 0xC4");

	// CP Clamp Averaging 0xC5
	lst_ClampAveraging = new MuiListInput(this, new RefIntVar(0), fs, "CP_CLAMP_AVG_FCTR: CP Clamp Average Factor", MuiStyle.strWidth, true, 32);
	// CP_CLAMP_AVG_FCTR codes step by 0x40 through bits 6 and 7, matching the 0xC0 readback mask.
	lst_ClampAveraging.addItem(fs, "CP_CLAMP_AVG_FCTR: None", 0x00);
	lst_ClampAveraging.addItem(fs, "CP_CLAMP_AVG_FCTR: A=1/8", 0x40);
	lst_ClampAveraging.addItem(fs, "CP_CLAMP_AVG_FCTR: A=1/16", 0x80);
	lst_ClampAveraging.addItem(fs, "CP_CLAMP_AVG_FCTR: A=1/32", 0xC0);
	lst_ClampAveraging.setTip(fs, "Register 0xC5");

	// DDR Mode 0xC9
	gon_DDRMode = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// DPP_CP_BYPASS, DDS_DIN_CLK_EN, DDR_I2C_RC_FIRST and DDR_EN are bits 0 to 3. The whole byte
	// belongs to this widget.
	gon_DDRMode.addItem(fs, "DPP_CP_BYPASS", 0x01, 0x01, true);
	gon_DDRMode.addItem(fs, "DDS_DIN_CLK_EN", 0x02, 0x02, true);
	gon_DDRMode.addItem(fs, "DDR_I2C_RC_FIRST", 0x04, 0x04, true);
	gon_DDRMode.addItem(fs, "DDR_EN", 0x08, 0x08, true);
	gon_DDRMode.setTip(fs, "Register 0xC9");

	// Letterbox Control 0xDC & 0xDD
	ni_LetterboxControl1 = new MuiNumInput(this, fs, "LB_TH: Letterbox Control", null, new RefIntVar(0), new MoiConstraintLong(0L, 31L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	// LB_TH is limited to 0..31 and stored as the whole LetterboxControl1 byte.
	ni_LetterboxControl1.setTip(fs, "Register 0xDC");
	// LB_EL becomes the low nibble and LB_SL the high nibble of LetterboxControl2. Both are
	// limited to 0..15, so LB_EL 3 and LB_SL 9 pack to 0x93 with no masking needed.
	ni_LetterboxControl2a = new MuiNumInput(this, fs, "LB_EL: Letterbox Control", null, new RefIntVar(0), new MoiConstraintLong(0L, 15L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_LetterboxControl2a.setTip(fs, "Register 0xDD");
	ni_LetterboxControl2b = new MuiNumInput(this, fs, "LB_SL: Letterbox Control", null, new RefIntVar(0), new MoiConstraintLong(0L, 15L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_LetterboxControl2b.setTip(fs, "Register 0xDD");

	// NTSC Begin of VBI 0xE5
	gon_NTSCVBitBegin = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// NVBEGSIGN, NVBEGDELE and NVBEGDELO are bits 5, 6 and 7. The 0..31 NVBEG value below takes
	// bits 0 to 4, so the two never overlap.
	gon_NTSCVBitBegin.addItem(fs, "NVBEGSIGN", 0x20, 0x20, true);
	gon_NTSCVBitBegin.addItem(fs, "NVBEGDELE", 0x40, 0x40, true);
	gon_NTSCVBitBegin.addItem(fs, "NVBEGDELO", 0x80, 0x80, true);
	gon_NTSCVBitBegin.setTip(fs, "Register 0xE5");
	// GridLayout(1,0) makes one row with as many columns as there are options, laying the three
	// flags side by side.
	gon_NTSCVBitBegin.setLayout(new GridLayout(1,0));
	// NVBEG is limited to 0..31, the five bits below the flags. NVBEGSIGN with NVBEG 5 packs to
	// 0x25.
	ni_NTSCVBitBegin = new MuiNumInput(this, fs, "NVBEG", null, new RefIntVar(0), new MoiConstraintLong(0L, 31L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_NTSCVBitBegin.setTip(fs, "Register 0xE5");

	// NTSC End of VBI 0xE6
	gon_NTSCVBitEnd = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	gon_NTSCVBitEnd.addItem(fs, "NVENDSIGN", 0x20, 0x20, true);
	gon_NTSCVBitEnd.addItem(fs, "NVENDDELE", 0x40, 0x40, true);
	gon_NTSCVBitEnd.addItem(fs, "NVENDDELO", 0x80, 0x80, true);
	gon_NTSCVBitEnd.setTip(fs, "Register 0xE6");
	gon_NTSCVBitEnd.setLayout(new GridLayout(1,0));
	ni_NTSCVBitEnd = new MuiNumInput(this, fs, "NVEND", null, new RefIntVar(0), new MoiConstraintLong(0L, 31L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_NTSCVBitEnd.setTip(fs, "Register 0xE6");

	// NTSC Field Bit Toggle 0xE7
	gon_NTSCFBitToggle = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	gon_NTSCFBitToggle.addItem(fs, "NFTOGSIGN", 0x20, 0x20, true);
	gon_NTSCFBitToggle.addItem(fs, "NFTOGDELE", 0x40, 0x40, true);
	gon_NTSCFBitToggle.addItem(fs, "NFTOGDELO", 0x80, 0x80, true);
	gon_NTSCFBitToggle.setTip(fs, "Register 0xE7");
	gon_NTSCFBitToggle.setLayout(new GridLayout(1,0));
	ni_NTSCFBitToggle = new MuiNumInput(this, fs, "NFTOG", null, new RefIntVar(0), new MoiConstraintLong(0L, 31L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_NTSCFBitToggle.setTip(fs, "Register 0xE7");

	// PAL Begin of VBI 0xE8
	gon_PALVBitBegin = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// The PAL begin, end and toggle registers 0xE8 to 0xEA repeat the NTSC layout of 0xE5 to 0xE7:
	// option bits 5 to 7 in a one-row widget, and a 0..31 value in bits 0 to 4.
	gon_PALVBitBegin.addItem(fs, "PVBEGSIGN", 0x20, 0x20, true);
	gon_PALVBitBegin.addItem(fs, "PVBEGDELE", 0x40, 0x40, true);
	gon_PALVBitBegin.addItem(fs, "PVBEGDELO", 0x80, 0x80, true);
	gon_PALVBitBegin.setTip(fs, "Register 0xE8");
	gon_PALVBitBegin.setLayout(new GridLayout(1,0));
	ni_PALVBitBegin = new MuiNumInput(this, fs, "PVBEG", null, new RefIntVar(0), new MoiConstraintLong(0L, 31L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_PALVBitBegin.setTip(fs, "Register 0xE8");

	// PAL End of VBI 0xE9
	gon_PALVBitEnd = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	gon_PALVBitEnd.addItem(fs, "PVENDSIGN", 0x20, 0x20, true);
	gon_PALVBitEnd.addItem(fs, "PVENDDELE", 0x40, 0x40, true);
	gon_PALVBitEnd.addItem(fs, "PVENDDELO", 0x80, 0x80, true);
	gon_PALVBitEnd.setTip(fs, "Register 0xE9");
	gon_PALVBitEnd.setLayout(new GridLayout(1,0));
	ni_PALVBitEnd = new MuiNumInput(this, fs, "PVEND", null, new RefIntVar(0), new MoiConstraintLong(0L, 31L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_PALVBitEnd.setTip(fs, "Register 0xE9");

	// PAL Field Bit Toggle 0xEA
	gon_PALFBitToggle = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	gon_PALFBitToggle.addItem(fs, "PFTOGSIGN", 0x20, 0x20, true);
	gon_PALFBitToggle.addItem(fs, "PFTOGDELE", 0x40, 0x40, true);
	gon_PALFBitToggle.addItem(fs, "PFTOGDELO", 0x80, 0x80, true);
	gon_PALFBitToggle.setTip(fs, "Register 0xEA");
	gon_PALFBitToggle.setLayout(new GridLayout(1,0));
	ni_PALFBitToggle = new MuiNumInput(this, fs, "PFTOG", null, new RefIntVar(0), new MoiConstraintLong(0L, 31L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_PALFBitToggle.setTip(fs, "Register 0xEA");

	// VBI Control 1 & 2 0xEB & 0xEC
	lst_VBlankControl1a = new MuiListInput(this, new RefIntVar(0), fs, "PVBIELCM: PAL VBI Even Field Line Control", MuiStyle.strWidth, true, 32);
	lst_VBlankControl1a.addItem(fs, "Line 335", 0x00);
	lst_VBlankControl1a.addItem(fs, "Line 336", 0x01);
	lst_VBlankControl1a.addItem(fs, "Line 337", 0x02);
	lst_VBlankControl1a.addItem(fs, "Line 338", 0x03);
	lst_VBlankControl1a.setTip(fs, "Register 0xEB");
	lst_VBlankControl1b = new MuiListInput(this, new RefIntVar(0), fs, "PVBIOLCM: PAL VBI Odd Field Line Control", MuiStyle.strWidth, true, 32);
	lst_VBlankControl1b.addItem(fs, "Line 22", 0x00);
	lst_VBlankControl1b.addItem(fs, "Line 23", 0x04);
	lst_VBlankControl1b.addItem(fs, "Line 24", 0x08);
	lst_VBlankControl1b.addItem(fs, "Line 25", 0x0C);
	lst_VBlankControl1b.setTip(fs, "Register 0xEB");
	lst_VBlankControl1c = new MuiListInput(this, new RefIntVar(0), fs, "NVBIELCM: NTSC VBI Even Field Line Control", MuiStyle.strWidth, true, 32);
	lst_VBlankControl1c.addItem(fs, "Line 282", 0x00);
	lst_VBlankControl1c.addItem(fs, "Line 283", 0x10);
	lst_VBlankControl1c.addItem(fs, "Line 284", 0x20);
	lst_VBlankControl1c.addItem(fs, "Line 285", 0x30);
	lst_VBlankControl1c.setTip(fs, "Register 0xEB");
	lst_VBlankControl1d = new MuiListInput(this, new RefIntVar(0), fs, "NVBIOLCM: NTSC VBI Odd Field Color Control", MuiStyle.strWidth, true, 32);
	lst_VBlankControl1d.addItem(fs, "Line 20", 0x00);
	lst_VBlankControl1d.addItem(fs, "Line 21", 0x40);
	lst_VBlankControl1d.addItem(fs, "Line 22", 0x80);
	lst_VBlankControl1d.addItem(fs, "Line 23", 0xC0);
	lst_VBlankControl1d.setTip(fs, "Register 0xEB");
	// Register 0xEC uses the same four two-bit positions and the same codes as register 0xEB.
	lst_VBlankControl2a = new MuiListInput(this, new RefIntVar(0), fs, "PVBIECCM: PAL VBI Even Field Color Control", MuiStyle.strWidth, true, 32);
	lst_VBlankControl2a.addItem(fs, "Line 335", 0x00);
	lst_VBlankControl2a.addItem(fs, "Line 336", 0x01);
	lst_VBlankControl2a.addItem(fs, "Line 337", 0x02);
	lst_VBlankControl2a.addItem(fs, "Line 338", 0x03);
	lst_VBlankControl2a.setTip(fs, "Register 0xEC");
	lst_VBlankControl2b = new MuiListInput(this, new RefIntVar(0), fs, "PVBIOCCM: PAL VBI Odd Field Color Control", MuiStyle.strWidth, true, 32);
	lst_VBlankControl2b.addItem(fs, "Line 22", 0x00);
	lst_VBlankControl2b.addItem(fs, "Line 23", 0x04);
	lst_VBlankControl2b.addItem(fs, "Line 24", 0x08);
	lst_VBlankControl2b.addItem(fs, "Line 25", 0x0C);
	lst_VBlankControl2b.setTip(fs, "Register 0xEC");
	lst_VBlankControl2c = new MuiListInput(this, new RefIntVar(0), fs, "NVBIECCM: NTSC VBI Even Field Color Control", MuiStyle.strWidth, true, 32);
	lst_VBlankControl2c.addItem(fs, "Line 282", 0x00);
	lst_VBlankControl2c.addItem(fs, "Line 283", 0x10);
	lst_VBlankControl2c.addItem(fs, "Line 284", 0x20);
	lst_VBlankControl2c.addItem(fs, "Line 285", 0x30);
	lst_VBlankControl2c.setTip(fs, "Register 0xEC");
	lst_VBlankControl2d = new MuiListInput(this, new RefIntVar(0), fs, "NVBIOCCM: NTSC VBI Odd Field Color Control", MuiStyle.strWidth, true, 32);
	lst_VBlankControl2d.addItem(fs, "Line 20", 0x00);
	lst_VBlankControl2d.addItem(fs, "Line 21", 0x40);
	lst_VBlankControl2d.addItem(fs, "Line 22", 0x80);
	lst_VBlankControl2d.addItem(fs, "Line 23", 0xC0);
	lst_VBlankControl2d.setTip(fs, "Register 0xEC");

	// Fast Blanking Control 0xED
	gon_FBControl1 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// FB_MODE is a two-bit field with four patterns against group 0x03. CVBS_RGB_SEL is the pair
	// on bit 2 and FB_INV the pair on bit 3. The whole byte belongs to this widget.
	gon_FBControl1.addItem(fs, "FB_MODE: Static Switch", 0x00, 0x03, true);
	gon_FBControl1.addItem(fs, "FB_MODE: Fixed Alpha Blending", 0x01, 0x03, true);
	gon_FBControl1.addItem(fs, "FB_MODE: Dynamic Switching", 0x02, 0x03, true);
	gon_FBControl1.addItem(fs, "FB_MODE: Dynamic Switching w. Edge Enhancment", 0x03, 0x03, true);
	gon_FBControl1.addItem(fs, "CVBS_RGB_SEL: CVBS Source", 0x00, 0x04, true);
	gon_FBControl1.addItem(fs, "CVBS_RGB_SEL: RGB Source", 0x04, 0x04, true);
	gon_FBControl1.addItem(fs, "FB_INV: FB Active High", 0x00, 0x08, true);
	gon_FBControl1.addItem(fs, "FB_INV: FB Active Low", 0x08, 0x08, true);
	gon_FBControl1.setTip(fs, "Register 0xED");

	// Fast Blanking Control 2 0xEE
	gon_FBControl2 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// FB_CDC_MAN is bit 7, directly above the seven-bit MAN_ALPHA_VAL.
	gon_FBControl2.addItem(fs, "FB_CDC_MAN", 0x80, 0x80, true);
	gon_FBControl2.setTip(fs, "Register 0xEE");
	// MAN_ALPHA_VAL is limited to 0..127 so it fills bits 0 to 6 without reaching FB_CDC_MAN.
	ni_FBControl2 = new MuiNumInput(this, fs, "MAN_ALPHA_VAL", null, new RefIntVar(0), new MoiConstraintLong(0L, 127L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_FBControl2.setTip(fs, "Register 0xEE");

	// Fast Blanking Control 3 0xEF
	lst_FBControl3 = new MuiListInput(this, new RefIntVar(0), fs, "FB_EDGE_SHAPE", MuiStyle.strWidth, true, 32);
	// FB_EDGE_SHAPE codes 0x00 to 0x04 take bits 0 to 2. CNTR_ENABLE is bit 3, and FB_SP_ADJUST is
	// shifted into bits 4 to 7 by getMuiInput.
	lst_FBControl3.addItem(fs, "None", 0x00);
	lst_FBControl3.addItem(fs, "Level 1", 0x01);
	lst_FBControl3.addItem(fs, "Level 2", 0x02);
	lst_FBControl3.addItem(fs, "Level 3", 0x03);
	lst_FBControl3.addItem(fs, "Level 4", 0x04);
	lst_FBControl3.setTip(fs, "Register 0xEF");
	gon_FBControl3 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	gon_FBControl3.addItem(fs, "CNTR_ENABLE: Contrast Reduction Mode Enabled", 0x08, 0x08, true);
	gon_FBControl3.setTip(fs, "Register 0xEF");
	// FB_SP_ADJUST is limited to 0..15, one nibble. Level 2 (0x02), CNTR_ENABLE (0x08) and adjust
	// 5 pack to 0x5A.
	ni_FBControl3 = new MuiNumInput(this, fs, "FB_SP_ADJUST", null, new RefIntVar(0), new MoiConstraintLong(0L, 15L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_FBControl3.setTip(fs, "Register 0xEF");

	// Fast Blanking Control 4 0xF0
	ni_FBControl4 = new MuiNumInput(this, fs, "FB_DELAY", null, new RefIntVar(0), new MoiConstraintLong(0L, 15L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	// FB_DELAY is limited to 0..15 and stored as the whole FBControl4 byte.
	ni_FBControl4.setTip(fs, "Register 0xF0");

	// Fast Blanking Control 5 0xF1
	gon_FBControl5 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// RGB_IP_SEL is the pair on bit 0. The three lists below use bits 2 to 3 for CNTR_MODE, 4 to 5
	// for FB_LEVEL and 6 to 7 for CNTR_LEVEL, so 75% (0x08), 1.8V (0x20) and 0.6V (0x40) pack to
	// 0x68.
	gon_FBControl5.addItem(fs, "RGB_IP_SEL: SD RGB for FB on Ain7, 8, 9", 0x00, 0x01, true);
	gon_FBControl5.addItem(fs, "RGB_IP_SEL: SD RGB for FB on Ain4, 5, 6", 0x01, 0x01, true);
	gon_FBControl5.setTip(fs, "Register 0xF1");
	lst_FBControl5a = new MuiListInput(this, new RefIntVar(0), fs, "CNTR_MODE: Fast Blank Contrast", MuiStyle.strWidth, true, 32);
	lst_FBControl5a.addItem(fs, "25%", 0x00);
	lst_FBControl5a.addItem(fs, "50%", 0x04);
	lst_FBControl5a.addItem(fs, "75%", 0x08);
	lst_FBControl5a.addItem(fs, "100%", 0x0C);
	lst_FBControl5a.setTip(fs, "Register 0xF1");
	lst_FBControl5b = new MuiListInput(this, new RefIntVar(0), fs, "FB_LEVEL: Fast Blank Threshold", MuiStyle.strWidth, true, 32);
	lst_FBControl5b.addItem(fs, "FB Threshold 1.4V", 0x00);
	lst_FBControl5b.addItem(fs, "FB Threshold 1.6V", 0x10);
	lst_FBControl5b.addItem(fs, "FB Threshold 1.8V", 0x20);
	lst_FBControl5b.addItem(fs, "FB Threshold 2.0V", 0x30);
	lst_FBControl5b.setTip(fs, "Register 0xF1");
	lst_FBControl5c = new MuiListInput(this, new RefIntVar(0), fs, "CNTR_LEVEL: Reduction Level", MuiStyle.strWidth, true, 32);
	lst_FBControl5c.addItem(fs, "Contrast Reduction Level 0.4V", 0x00);
	lst_FBControl5c.addItem(fs, "Contrast Reduction Level 0.6V", 0x40);
	lst_FBControl5c.addItem(fs, "Contrast Reduction Level 0.8V", 0x80);
	lst_FBControl5c.setTip(fs, "Register 0xF1");

	// AFE Control 1 0xF3
	gon_AFEControl1 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// The four AA_FILT_EN flags are bits 0 to 3, and readback masks register 0xF3 with 0x0F.
	gon_AFEControl1.addItem(fs, "AA_FILT_EN: Anti-Alias Filter Channel 0 Enabled", 0x01, 0x01, true);
	gon_AFEControl1.addItem(fs, "AA_FILT_EN: Anti-Alias Filter Channel 1 Enabled", 0x02, 0x02, true);
	gon_AFEControl1.addItem(fs, "AA_FILT_EN: Anti-Alias Filter Channel 2 Enabled", 0x04, 0x04, true);
	gon_AFEControl1.addItem(fs, "AA_FILT_EN: Anti-Alias Filter Channel 3 Enabled", 0x08, 0x08, true);
	gon_AFEControl1.setTip(fs, "Register 0xF3");

	// IF Filter Control 0xF8
	lst_IFFilter = new MuiListInput(this, new RefIntVar(0), fs, "IFFILTERSEL: IF FIlter Selection", MuiStyle.strWidth, true, 32);
	// IFFILTERSEL codes 0x00 to 0x07 take bits 0 to 2, matching the & 0x07 used on readback. No
	// item carries 0x04.
	lst_IFFilter.addItem(fs, "Bypass, 0dB", 0x00);
	lst_IFFilter.addItem(fs, "-3dB@2MHz, +2dB@5MHz", 0x01);
	lst_IFFilter.addItem(fs, "-6dB@2MHz, +3.5dB@5MHz", 0x02);
	lst_IFFilter.addItem(fs, "-10dB@2MHz, +5dB@5MHz", 0x03);
	lst_IFFilter.addItem(fs, "-2dB@3MHz, +2dB@6MHz", 0x05);
	lst_IFFilter.addItem(fs, "-5dB@3MHz, +3dB@6MHz", 0x06);
	lst_IFFilter.addItem(fs, "-7dB@3MHz, +5dB@6MHz", 0x07);
	lst_IFFilter.setTip(fs, "Register 0xF8");

	// VS Mode Control 0xF9
	gon_VSModeControl = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// The EXTEND_VS pairs are bits 0 and 1. The coast list below steps by 0x04 through bits 2 and
	// 3. 60 Hz Coast (0x08) with the extended maximum (0x01) packs to 0x09.
	gon_VSModeControl.addItem(fs, "EXTEND_VS_MAX_FREQ: Max Vsync=66.25 MHz", 0x00, 0x01, true);
	gon_VSModeControl.addItem(fs, "EXTEND_VS_MAX_FREQ: Max Vsync=70.09 MHz", 0x01, 0x01, true);
	gon_VSModeControl.addItem(fs, "EXTEND_VS_MIN_FREQ: Min Vsync=42.75 MHz", 0x00, 0x02, true);
	gon_VSModeControl.addItem(fs, "EXTEND_VS_MIN_FREQ: Max Vsync=39.51 MHz", 0x02, 0x02, true);
	gon_VSModeControl.setTip(fs, "Register 0xF9");
	lst_VSModeControl = new MuiListInput(this, new RefIntVar(0), fs, "VS_COAST_MODE: Auto Coast", MuiStyle.strWidth, true, 32);
	lst_VSModeControl.addItem(fs, "Auto Coast", 0x00);
	lst_VSModeControl.addItem(fs, "50 Hz Coast", 0x04);
	lst_VSModeControl.addItem(fs, "60 Hz Coast", 0x08);
	lst_VSModeControl.setTip(fs, "Register 0xF9");

	// Coring Control 0xFC
	ni_CoringThreshold2 = new MuiNumInput(this, fs, "DNR_TH2: Noise Coring Threshold 2", null, new RefIntVar(0), new MoiConstraintLong(0L, 255L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	// DNR_TH2 is a whole byte, 0..255, read back with & 0xFF.
	ni_CoringThreshold2.setTip(fs, "Register 0xFC");

	// CSC 0x52 - 0x66
	gon_CSC1 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// CSC_SCALE is the pair on bit 7, and the whole CSC1 byte comes from this widget.
	gon_CSC1.addItem(fs, "CSC_SCALE: No Scaling", 0x00, 0x80, true);
	gon_CSC1.addItem(fs, "CSC_SCALE: Scale x2", 0x80, 0x80, true);
	gon_CSC1.setTip(fs, "Register 0x52");
	gon_CSC1.setLayout(new GridLayout(1,0));

	// Data Path Control 0x68
	gon_CSC23 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// DPP_AFILT is the pair on bit 0 of register 0x68.
	gon_CSC23.addItem(fs, "DPP_AFILT: DPP Filters Manual Selection", 0x00, 0x01, true);
	gon_CSC23.addItem(fs, "DPP_AFILT: DPP Filters Auto Selection", 0x01, 0x01, true);
	gon_CSC23.setTip(fs, "Register 0x68");

	// Data Path Control 0x67
	gon_CSC22 = new MuiGOnInput(this, new RefIntVar(0), true, 0x20010);
	// DS_ONLY is bit 3, SOFT_FILT bit 4 and the three channel delays bits 5 to 7. The DPP_FILT
	// list below uses codes 0x00 to 0x03, and readback splits register 0x67 with 0xF8 and 0x07.
	gon_CSC22.addItem(fs, "DS_ONLY: Filter & Downsample", 0x00, 0x08, true);
	gon_CSC22.addItem(fs, "DS_ONLY: Downsample Only", 0x08, 0x08, true);
	gon_CSC22.addItem(fs, "SOFT_FILT: Steep Roll-off", 0x00, 0x10, true);
	gon_CSC22.addItem(fs, "SOFT_FILT: Shallow Roll-off", 0x10, 0x10, true);
	gon_CSC22.addItem(fs, "DLY_C: Delay CHC by 1 clock", 0x20, 0x20, true);
	gon_CSC22.addItem(fs, "DLY_B: Delay CHB by 1 clock", 0x40, 0x40, true);
	gon_CSC22.addItem(fs, "DLY_A: Delay CHA by 1 clock", 0x80, 0x80, true);
	gon_CSC22.setTip(fs, "Register 0x67");
	lst_CSC22 = new MuiListInput(this, new RefIntVar(0), fs, "DPP_FILT: Preprocessor Decimation Filter", MuiStyle.strWidth, true, 32);
	lst_CSC22.addItem(fs, "None. 4:4:4 Output", 0x00);
	lst_CSC22.addItem(fs, "CHA, CHB /2. 4:2:2 Output", 0x01);
	lst_CSC22.addItem(fs, "CHA, CHB, CHC x2, /2. 4:4:4 Output", 0x02);
	lst_CSC22.addItem(fs, "CHA, CHB, CHC x2, CHA /2, CHB, CHC /4. 4:2:2 Output", 0x03);
	lst_CSC22.setTip(fs, "Register 0x67");

	// CSC coefficients and offsets: three channels of three coefficients and one offset each
	ni_CSC = new MuiNumInput[12];
	for ( int i=0; i<3; i++ ) {
	    for ( int j=0; j<4; j++ ) {
		// i picks the channel letter and j+1 the position, giving labels CSC A1 through C4. The
		// widget for each label is stored at i*4+j.
		String f = (i == 0) ? "A" : (i == 1) ? "B" : "C";
		String g = f+Integer.toString(j+1);
		if ( j < 3 ) {
		    // Coefficients are fractions from 0 up to 4095/4096 (0.999755859375), so getMuiInput's
		    // multiply by 4096 yields 0..4095. These fields are 5/8 of the normal number width.
		    ni_CSC[i*4+j] = new MuiNumInput(this, fs, "CSC "+g+": Coef.", null, new RefDblVar(0.0), new MoiConstraintDbl(0.0, 0.999755859375), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth * 5 / 8, -1069481984);
		    ni_CSC[i*4+j].setTip(fs, "Register 0x52 thru 0x66");
		} else {
		    // Offsets use an integer variable, range 0..4095, whereas the coefficients use
		    // doubles. getMuiInput and setMuiInput choose RefInt or RefDbl by the same j<3 test,
		    // so the two must stay in step.
		    ni_CSC[i*4+j] = new MuiNumInput(this, fs, "CSC "+g+": Offset", null, new RefIntVar(0), new MoiConstraintLong(0L, 4095L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth * 5 / 8, -1069481984);
		    ni_CSC[i*4+j].setTip(fs, "Register 0x52 thru 0x66");
		}
	    }
	}

	// ADI recommended sequence group
	lst_ADISequenceGroup = new MuiListInput(this, new RefIntVar(0), fs, "ADI Recommended Sequence Group", MuiStyle.strWidth, true, 32);
	// The codes 0x7E and 0x80 are 126 and 128, matching the item texts. This list belongs to no
	// register byte and is shown in its own box at the end of the panel.
	lst_ADISequenceGroup.addItem(fs, "#126", 0x7E);
	lst_ADISequenceGroup.addItem(fs, "#128", 0x80);

	new MuiBoxN(fs, "Data Preprocessor", new GridBagLayout(), 0x340000);
	// Each register or register group gets its own titled MuiBoxN. Its widgets are added with
	// column 0 and GridBagConstraints.RELATIVE as the row, which in GridBagLayout places each one
	// below the one added before.
	MuiBoxN r00 = new MuiBoxN(fs, "00", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r00, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_InputControla);
	AwtX.gridBagAdd(r00, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_InputControlb);
	MuiBoxN r01 = new MuiBoxN(fs, "01", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r01, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_VideoSelection);
	MuiBoxN r03 = new MuiBoxN(fs, "03", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r03, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_OutputControl);
	AwtX.gridBagAdd(r03, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_OutputControl);
	MuiBoxN r04 = new MuiBoxN(fs, "04", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r04, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_ExtendedOutputControl);
	MuiBoxN r05 = new MuiBoxN(fs, "05 & 06", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r05, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_PrimaryStandard);
	MuiBoxN r07 = new MuiBoxN(fs, "07", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r07, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_AutoDetectEnable);
	MuiBoxN r0cd = new MuiBoxN(fs, "0C&0D", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r0cd, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_DefaultValueY);
	AwtX.gridBagAdd(r0cd, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_DefaultValueY);
	AwtX.gridBagAdd(r0cd, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_DefaultValueCb);
	AwtX.gridBagAdd(r0cd, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_DefaultValueCr);
	MuiBoxN r0f = new MuiBoxN(fs, "0F", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r0f, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_PowerManagement);
	MuiBoxN r14 = new MuiBoxN(fs, "14", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r14, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_AnalogueClampControl);
	MuiBoxN r15 = new MuiBoxN(fs, "15", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r15, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_DigitalClamp);
	MuiBoxN r17 = new MuiBoxN(fs, "17", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r17, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_ShapingFilterControla);
	AwtX.gridBagAdd(r17, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_ShapingFilterControlb);
	MuiBoxN r18 = new MuiBoxN(fs, "18", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r18, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_ShapingFilterControl2);
	AwtX.gridBagAdd(r18, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_ShapingFilterControl2);
	MuiBoxN r19 = new MuiBoxN(fs, "19", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r19, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_CombFilterControla);
	AwtX.gridBagAdd(r19, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_CombFilterControlb);
	MuiBoxN r27 = new MuiBoxN(fs, "27", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r27, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_PixelDelayControla);
	AwtX.gridBagAdd(r27, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_PixelDelayControlb);
	AwtX.gridBagAdd(r27, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_PixelDelayControl);
	MuiBoxN r2b = new MuiBoxN(fs, "2B", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r2b, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_MiscGainControl);
	MuiBoxN r2c = new MuiBoxN(fs, "2C", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r2c, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_AGCModeControl);
	MuiBoxN r2d = new MuiBoxN(fs, "2D", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r2d, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_ChromaGainControl1);
	MuiBoxN r2f = new MuiBoxN(fs, "2F", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r2f, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_LumaGainControl1);
	MuiBoxN r38 = new MuiBoxN(fs, "38", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r38, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_NTSCCombControla);
	AwtX.gridBagAdd(r38, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_NTSCCombControlb);
	MuiBoxN r39 = new MuiBoxN(fs, "39", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r39, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_PALCombControla);
	AwtX.gridBagAdd(r39, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_PALCombControlb);
	MuiBoxN r3a = new MuiBoxN(fs, "3A", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r3a, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_ADCControl);
	AwtX.gridBagAdd(r3a, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_ADCControl);
	MuiBoxN r3c = new MuiBoxN(fs, "3C", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r3c, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_TLLCControl);
	AwtX.gridBagAdd(r3c, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_SogSyncLevel);
	MuiBoxN r3d = new MuiBoxN(fs, "3D", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r3d, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_ManualWindow);
	MuiBoxN r41 = new MuiBoxN(fs, "41", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r41, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_ResampleControl);
	MuiBoxN r4d_4e_50 = new MuiBoxN(fs, "4D&4E&50", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r4d_4e_50, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_CTIDNRControl1);
	AwtX.gridBagAdd(r4d_4e_50, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_CTIDNRControl1);
	AwtX.gridBagAdd(r4d_4e_50, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_CTIDNRControl2);
	AwtX.gridBagAdd(r4d_4e_50, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_CTIDNRControl4);
	MuiBoxN r51 = new MuiBoxN(fs, "51", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r51, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_LockCounta);
	AwtX.gridBagAdd(r51, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_LockCountb);
	AwtX.gridBagAdd(r51, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_LockCount);
	MuiBoxN r52 = new MuiBoxN(fs, "52 - 66", new GridBagLayout(), 0x340000);
	// Unlike the other boxes this one is a grid. The scale option goes in first with 3,2 in place
	// of the usual 1,1, and the loop below then fills columns 0, 1 and 2.
	AwtX.gridBagAdd(r52, 0, GridBagConstraints.RELATIVE, 3,2, 1.0,0.0, GridBagConstraints.EAST, gon_CSC1);
	// Row i of the grid takes the i-th value of channels A, B and C (indices i, 4+i and 8+i) in
	// columns 0, 1 and 2, so the three coefficient rows come first and the offsets last.
	for ( int i=0; i<4; i++ ){
	    AwtX.gridBagAdd(r52, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_CSC[0+i]);
	    AwtX.gridBagAdd(r52, 1, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_CSC[4+i]);
	    AwtX.gridBagAdd(r52, 2, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_CSC[8+i]);
	}
	MuiBoxN r67 = new MuiBoxN(fs, "67", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r67, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_CSC22);
	AwtX.gridBagAdd(r67, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_CSC22);
	MuiBoxN r68 = new MuiBoxN(fs, "68", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r68, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_CSC23);
	MuiBoxN r69 = new MuiBoxN(fs, "69", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r69, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_Configure1);
	AwtX.gridBagAdd(r69, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_Configure1);
	MuiBoxN r6a = new MuiBoxN(fs, "6A", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r6a, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_TTLCPhaseAdjust);
	AwtX.gridBagAdd(r6a, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_TTLCPhaseAdjust);
	MuiBoxN r6b = new MuiBoxN(fs, "6B", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r6b, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_CPOutputSelection);
	AwtX.gridBagAdd(r6b, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_CPOutputSelection);
	MuiBoxN r6c_6d_6e_6f_70 = new MuiBoxN(fs, "6C&6D&6E&6F&70", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r6c_6d_6e_6f_70, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_CPClamp1);
	AwtX.gridBagAdd(r6c_6d_6e_6f_70, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_CPClampA);
	AwtX.gridBagAdd(r6c_6d_6e_6f_70, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_CPClampB);
	AwtX.gridBagAdd(r6c_6d_6e_6f_70, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_CPClampC);
	MuiBoxN r71_72 = new MuiBoxN(fs, "71&72", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r71_72, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_CPAGC1);
	AwtX.gridBagAdd(r71_72, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_CPAGC1);
	MuiBoxN r73_74_75_76 = new MuiBoxN(fs, "73&74&75&76", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r73_74_75_76, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_CPAGC3);
	MuiBoxN r77_78_79_7a = new MuiBoxN(fs, "77&78&79&7A", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r77_78_79_7a, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_CPOffset1);
	MuiBoxN r7b = new MuiBoxN(fs, "7B", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r7b, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_CPAVControl);
	MuiBoxN r7c_7d_7e = new MuiBoxN(fs, "7C&7D&7E", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r7c_7d_7e, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_CPHVFControl1);
	AwtX.gridBagAdd(r7c_7d_7e, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_CPHVFEndHS);
	AwtX.gridBagAdd(r7c_7d_7e, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_CPHVFStartHS);
	MuiBoxN r7f = new MuiBoxN(fs, "7F", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r7f, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_CPHVFControl4a);
	AwtX.gridBagAdd(r7f, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_CPHVFControl4b);
	MuiBoxN r80 = new MuiBoxN(fs, "80", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r80, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_CPHVFControl5a);
	AwtX.gridBagAdd(r80, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_CPHVFControl5b);
	MuiBoxN r83 = new MuiBoxN(fs, "83", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r83, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_CPMeasureControl3);
	MuiBoxN r84 = new MuiBoxN(fs, "84", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r84, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_CPMeasureControl4);
	AwtX.gridBagAdd(r84, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_CPMeasureControl4);
	MuiBoxN r85 = new MuiBoxN(fs, "85", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r85, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_CPDetectionControl1);
	AwtX.gridBagAdd(r85, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_CPDetectionControl1);
	MuiBoxN r86 = new MuiBoxN(fs, "86", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r86, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_CPMiscControl1);
	MuiBoxN r87_88 = new MuiBoxN(fs, "87&88", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r87_88, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_CPTLLCControl1);
	AwtX.gridBagAdd(r87_88, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_CPTLLCDivRatio);
	MuiBoxN r89 = new MuiBoxN(fs, "89", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r89, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_CPTLLCControl3);
	MuiBoxN r8a = new MuiBoxN(fs, "8A", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r8a, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_CPTLLCControl4);
	AwtX.gridBagAdd(r8a, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_CPTLLCControl4);
	MuiBoxN r8f = new MuiBoxN(fs, "8F", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r8f, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_FreeRunLineLength);
	MuiBoxN r91 = new MuiBoxN(fs, "91", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(r91, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_DPPCP64);
	MuiBoxN rB2 = new MuiBoxN(fs, "B2", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(rB2, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_DPPCP97);
	MuiBoxN rB3 = new MuiBoxN(fs, "B3", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(rB3, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_DPPCP98);
	MuiBoxN rbf_c0_c1_c2 = new MuiBoxN(fs, "BF&C0&C1&C2", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(rbf_c0_c1_c2, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_CPDefCol1);
	AwtX.gridBagAdd(rbf_c0_c1_c2, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_CPDefCol2);
	AwtX.gridBagAdd(rbf_c0_c1_c2, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_CPDefCol3);
	AwtX.gridBagAdd(rbf_c0_c1_c2, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_CPDefCol4);
	MuiBoxN rc4 = new MuiBoxN(fs, "C4", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(rc4, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_ADCSwitch2);
	MuiBoxN rc5 = new MuiBoxN(fs, "C5", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(rc5, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_ClampAveraging);
	MuiBoxN rc9 = new MuiBoxN(fs, "C9", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(rc9, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_DDRMode);
	MuiBoxN rdc_dd = new MuiBoxN(fs, "DC&DD", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(rdc_dd, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_LetterboxControl1);
	AwtX.gridBagAdd(rdc_dd, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_LetterboxControl2a);
	AwtX.gridBagAdd(rdc_dd, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_LetterboxControl2b);
	MuiBoxN re5 = new MuiBoxN(fs, "E5", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(re5, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_NTSCVBitBegin);
	AwtX.gridBagAdd(re5, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_NTSCVBitBegin);
	MuiBoxN re6 = new MuiBoxN(fs, "E6", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(re6, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_NTSCVBitEnd);
	AwtX.gridBagAdd(re6, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_NTSCVBitEnd);
	MuiBoxN re7 = new MuiBoxN(fs, "E7", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(re7, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_NTSCFBitToggle);
	AwtX.gridBagAdd(re7, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_NTSCFBitToggle);
	MuiBoxN re8 = new MuiBoxN(fs, "E8", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(re8, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_PALVBitBegin);
	AwtX.gridBagAdd(re8, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_PALVBitBegin);
	MuiBoxN re9 = new MuiBoxN(fs, "E9", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(re9, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_PALVBitEnd);
	AwtX.gridBagAdd(re9, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_PALVBitEnd);
	MuiBoxN rea = new MuiBoxN(fs, "EA", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(rea, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_PALFBitToggle);
	AwtX.gridBagAdd(rea, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_PALFBitToggle);
	MuiBoxN reb = new MuiBoxN(fs, "EB", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(reb, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_VBlankControl1a);
	AwtX.gridBagAdd(reb, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_VBlankControl1b);
	AwtX.gridBagAdd(reb, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_VBlankControl1c);
	AwtX.gridBagAdd(reb, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_VBlankControl1d);
	MuiBoxN rec = new MuiBoxN(fs, "EC", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(rec, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_VBlankControl2a);
	AwtX.gridBagAdd(rec, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_VBlankControl2b);
	AwtX.gridBagAdd(rec, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_VBlankControl2c);
	AwtX.gridBagAdd(rec, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_VBlankControl2d);
	MuiBoxN red = new MuiBoxN(fs, "EC", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(red, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_FBControl1);
	MuiBoxN ree = new MuiBoxN(fs, "EC", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(ree, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_FBControl2);
	AwtX.gridBagAdd(ree, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_FBControl2);
	MuiBoxN ref = new MuiBoxN(fs, "EC", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(ref, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_FBControl3);
	AwtX.gridBagAdd(ref, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_FBControl3);
	AwtX.gridBagAdd(ref, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_FBControl3);
	MuiBoxN rf0 = new MuiBoxN(fs, "F0", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(rf0, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_FBControl4);
	MuiBoxN rf1 = new MuiBoxN(fs, "F1", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(rf1, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_FBControl5a);
	AwtX.gridBagAdd(rf1, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_FBControl5b);
	AwtX.gridBagAdd(rf1, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_FBControl5c);
	AwtX.gridBagAdd(rf1, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_FBControl5);
	MuiBoxN rf3 = new MuiBoxN(fs, "F3", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(rf3, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_AFEControl1);
	MuiBoxN rf8 = new MuiBoxN(fs, "F8", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(rf8, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_IFFilter);
	MuiBoxN rf9 = new MuiBoxN(fs, "F9", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(rf9, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_VSModeControl);
	AwtX.gridBagAdd(rf9, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, gon_VSModeControl);
	MuiBoxN rfc = new MuiBoxN(fs, "FC", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(rfc, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, ni_CoringThreshold2);

	// The sequence group list is boxed on its own because it has no register address.
	MuiBoxN adi = new MuiBoxN(fs, "XX", new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd(adi, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0, GridBagConstraints.EAST, lst_ADISequenceGroup);

	// The panel gets a GridBagLayout and the boxes are appended one below another in column 0. The
	// order of these calls is the on-screen order: ascending register address, with the sequence
	// group box last.
	swingSetLayout(new GridBagLayout());
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r00);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r01);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r03);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r04);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r05);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r07);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r0cd);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r0f);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r14);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r15);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r17);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r18);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r19);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r27);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r2b);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r2c);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r2d);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r2f);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r38);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r39);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r3a);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r3c);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r3d);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r41);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r4d_4e_50);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r51);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r52);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r67);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r68);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r69);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r6a);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r6b);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r6c_6d_6e_6f_70);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r71_72);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r73_74_75_76);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r77_78_79_7a);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r7b);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r7c_7d_7e);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r7f);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r80);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r83);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r84);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r85);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r86);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r87_88);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r89);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r8a);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r8f);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, r91);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, rB2);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, rB3);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, rbf_c0_c1_c2);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, rc4);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, rc5);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, rc9);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, rdc_dd);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, re5);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, re6);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, re7);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, re8);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, re9);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, rea);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, reb);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, rec);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, red);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ree);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ref);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, rf0);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, rf1);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, rf3);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, rf8);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, rf9);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, rfc);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, adi);
	// setMuiInput copies the register values of vidformat into the widgets, replacing the zero
	// each widget was created with.
	setMuiDisable();
	setMuiInput();
    }


	private void setMuiDisable(){}
	
	// Packs the current input widget values into the register fields of vidformat
	private void getMuiInput(){
		// The (byte) casts narrow each packed int, so a register above 0x7F is held as a negative
		// number; input 0x02 with standard 0x90 gives 0x92, stored as -110. setMuiInput masks
		// before using such values, which removes the sign again.
		vidformat.InputControl = (byte)(lst_InputControla.getTheVar().get()|lst_InputControlb.getTheVar().get());
		vidformat.VideoSelection = (byte)gon_VideoSelection.getTheVar().get();
		vidformat.OutputControl = (byte)(gon_OutputControl.getTheVar().get()|lst_OutputControl.getTheVar().get());
		vidformat.ExtendedOutputControl = (byte)gon_ExtendedOutputControl.getTheVar().get();
		// The list code splits in two: shifting right by four gives PrimaryMode and & 0x0f gives
		// VideoStandard. 0x5A gives mode 5 and standard 0x0A, and setMuiInput joins them back into
		// the same code.
		vidformat.PrimaryMode = (byte)(lst_PrimaryStandard.getTheVar().get() >> 4);
		vidformat.VideoStandard = (byte)(lst_PrimaryStandard.getTheVar().get() & 0x0f);
		vidformat.AutoDetectEnable = (byte)gon_AutoDetectEnable.getTheVar().get();
		// The two flags in bits 0 and 1 are ORed with DEF_Y after its low two bits are cleared, so
		// flags 0x03 and DEF_Y 0x81 give 0x83.
		vidformat.DefaultValueY = (byte)(gon_DefaultValueY.getTheVar().get() | (((RefInt)ni_DefaultValueY.getTheVar()).get() &  0xFC));
		// Cb's high nibble is shifted down into bits 0 to 3, and Cr's high nibble stays in bits 4
		// to 7. Cb 0xAB and Cr 0x5F give 0x0A | 0x50 = 0x5A, and the low nibbles 0xB and 0xF are
		// lost.
		vidformat.DefaultValueC = (byte)((((RefInt)ni_DefaultValueCb.getTheVar()).get() >> 4) 		
										| (((RefInt)ni_DefaultValueCr.getTheVar()).get() & 0xF0));
		vidformat.PowerManagement = (byte)gon_PowerManagement.getTheVar().get();
		vidformat.AnalogueClampControl = (byte)gon_AnalogueClampControl.getTheVar().get();
		vidformat.DigitalClamp = (byte)lst_DigitalClamp.getTheVar().get();
		// YSFM (bits 0 to 4) and CSFM (bits 5 to 7) never overlap, so a plain OR rebuilds the
		// byte; SVHS 18 (0x13) and SH2 (0x60) give 0x73.
		vidformat.ShapingFilterControl	= (byte)(lst_ShapingFilterControla.getTheVar().get() | 
																lst_ShapingFilterControlb.getTheVar().get());
		vidformat.ShapingFilterControl2 = (byte)(gon_ShapingFilterControl2.getTheVar().get() |
																lst_ShapingFilterControl2.getTheVar().get());
		vidformat.CombFilterControl = (byte)(lst_CombFilterControla.getTheVar().get() |
												lst_CombFilterControlb.getTheVar().get());
		// Three widgets fill separate bits: Auto LTA & CTA (0x40), 1 Clk Delay (0x01) and No Delay
		// (0x18) give 0x59.
		vidformat.PixelDelayControl =(byte)(gon_PixelDelayControl.getTheVar().get() |
												lst_PixelDelayControla.getTheVar().get() | lst_PixelDelayControlb.getTheVar().get());
																
		vidformat.MiscGainControl = (byte)gon_MiscGainControl.getTheVar().get();
		vidformat.AGCModeControl = (byte)lst_AGCModeControl.getTheVar().get();
		vidformat.ChromaGainControl1 = (byte)lst_ChromaGainControl1.getTheVar().get();
		vidformat.LumaGainControl1 = (byte)lst_LumaGainControl1.getTheVar().get();
		
		// Luma mode (bits 0 to 2) and chroma mode (bits 3 to 7) combine directly: Low Pass Notch
		// 0x04 with 4 Line Adaptive 0x80 gives 0x84. The PAL register below is packed the same
		// way.
		vidformat.NTSCCombControl = (byte)(lst_NTSCCombControla.getTheVar().get() |
											lst_NTSCCombControlb.getTheVar().get());
		vidformat.PALCombControl = (byte)(lst_PALCombControla.getTheVar().get() |
											lst_PALCombControlb.getTheVar().get());
		
		vidformat.ADCControl = (byte)(gon_ADCControl.getTheVar().get() |
										lst_ADCControl.getTheVar().get());
		// The millivolt level becomes a count of 300/32 = 9.375 mV steps, rounded and shifted into
		// bits 3 to 7 above the charge-pump code. 28.125 mV gives 3, shifted to 0x18, and with 250
		// uA (0x03) the byte is 0x1B. The constraint stops at 290.625 mV, a count of 31, so the
		// shifted count stays within 0xF8.
		vidformat.TLLCControl = (byte)(lst_TLLCControl.getTheVar().get() |
										IntX.round(((RefDbl)ni_SogSyncLevel.getTheVar()).get() * 32 / 300d) << 3);
		// Bits 0 and 1 are set on each pack whatever the widgets hold, so 16% (0x50) is stored as
		// 0x53. The 0x70 mask in setMuiInput drops them again.
		vidformat.ManualWindow = (byte)(lst_ManualWindow.getTheVar().get() | 3);
		vidformat.ResampleControl = (byte)(gon_ResampleControl.getTheVar().get());

		vidformat.CTIDNRControl1 = (byte)(gon_CTIDNRControl1.getTheVar().get() | 
											lst_CTIDNRControl1.getTheVar().get());
		vidformat.CTIDNRControl2 = (byte)((RefInt)ni_CTIDNRControl2.getTheVar()).get();
		vidformat.CTIDNRControl4 = (byte)((RefInt)ni_CTIDNRControl4.getTheVar()).get();
		// CIL (bits 0 to 2), COL (bits 3 to 5) and the SRLS and FSCLE bits 6 and 7 are ORed: 10
		// lines (0x03), 100 lines (0x20) and FSCLE (0x80) give 0xA3.
		vidformat.LockCount = (byte)(gon_LockCount.getTheVar().get() 
									| lst_LockCounta.getTheVar().get()
									| lst_LockCountb.getTheVar().get());
		vidformat.Configure1 = (byte)(gon_Configure1.getTheVar().get() 
									|lst_Configure1.getTheVar().get()) ;
		// DLL_PH (0..31) fills bits 0 to 4 and BYP_DLL sits at bit 5, so bypass with sampling
		// point 12 gives 0x2C.
		vidformat.TTLCPhaseAdjust = (byte)(gon_TTLCPhaseAdjust.getTheVar().get() 
									|((RefInt)ni_TTLCPhaseAdjust.getTheVar()).get());
		vidformat.CPOutputSelection = (byte)(gon_CPOutputSelection.getTheVar().get()
											| lst_CPOutputSelection.getTheVar().get());
		vidformat.CPClamp1 = (byte)gon_CPClamp1.getTheVar().get();
		// The clamp values, at most 4095, fit a short without a sign change, so they are narrowed
		// directly, as are the HS positions, divisor and line length below.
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
		// Shift binds tighter than OR, so only START_VS moves to bits 4 to 7 while END_VS keeps
		// bits 0 to 3. The & 0x0f keeps the low nibble of a negative value, so END_VS -3 becomes
		// 0x0D and START_VS 2 becomes 0x20, giving 0x2D.
		vidformat.CPHVFControl4 = (byte)((((RefInt)ni_CPHVFControl4a.getTheVar()).get() & 0x0f) 
									| (((RefInt)ni_CPHVFControl4b.getTheVar()).get() & 0x0f) << 4);
		// The same packing puts START_FO in bits 0 to 3 and START_FE in bits 4 to 7: -8 and 7 give
		// 0x08 | 0x70 = 0x78.
		vidformat.CPHVFControl5 = (byte)((((RefInt)ni_CPHVFControl5a.getTheVar()).get() & 0x0f) 
									| (((RefInt)ni_CPHVFControl5b.getTheVar()).get() & 0x0f) << 4);
		vidformat.CPMeasureControl3 = (byte)((RefInt)ni_CPMeasureControl3.getTheVar()).get();
		vidformat.CPMeasureControl4 = (byte)(gon_CPMeasureControl4.getTheVar().get() 
												| lst_CPMeasureControl4.getTheVar().get());
		// SYN_SRC fills bits 3 and 4 between the flags in bits 0 to 2 and 5 to 7, so Sync on SOG
		// (0x18) with POL_MAN_EN (0x80) gives 0x98.
		vidformat.CPDetectionControl1 = (byte)(gon_CPDetectionControl1.getTheVar().get() 
												| lst_CPDetectionControl1.getTheVar().get());
		vidformat.CPMiscControl1 = (byte)gon_CPMiscControl1.getTheVar().get();
		vidformat.CPTLLCControl1 = (byte)gon_CPTLLCControl1.getTheVar().get();
		vidformat.CPTLLCDivRatio = (short)((RefInt)ni_CPTLLCDivRatio.getTheVar()).get();
		vidformat.CPTLLCControl3 = (byte)gon_CPTLLCControl3.getTheVar().get();
		vidformat.CPTLLCControl4 = (byte)(gon_CPTLLCControl4.getTheVar().get() 
													| lst_CPTLLCControl4.getTheVar().get());
		vidformat.FreeRunLineLength = (short)((RefInt)ni_FreeRunLineLength.getTheVar()).get();
		// The sequence group is stored as its item code, 0x7E or 0x80, in a short.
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
		// No masks are applied here. LB_EL and LB_SL are both constrained to 0..15, so LB_EL 3 and
		// LB_SL 9 give 0x93 with no overlap.
		vidformat.LetterboxControl2 = (byte)(((RefInt)ni_LetterboxControl2a.getTheVar()).get() 
											|((RefInt)ni_LetterboxControl2b.getTheVar()).get() << 4);

		// The three option bits sit in bits 5 to 7 and the 0..31 value in bits 0 to 4, so
		// NVBEGSIGN (0x20) with 5 gives 0x25. The five registers below use the same split.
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
		// MAN_ALPHA_VAL (0..127) fills bits 0 to 6 under FB_CDC_MAN in bit 7.
		vidformat.FBControl2 = (byte)(gon_FBControl2.getTheVar().get() 
									| ((RefInt)ni_FBControl2.getTheVar()).get());
		// Shift binds tighter than OR, so only FB_SP_ADJUST moves to bits 4 to 7, above
		// CNTR_ENABLE (bit 3) and the edge shape (bits 0 to 2). Level 2, enabled and adjust 5 give
		// 0x02 | 0x08 | 0x50 = 0x5A.
		vidformat.FBControl3 =(byte)(gon_FBControl3.getTheVar().get()
									| lst_FBControl3.getTheVar().get() 
									| ((RefInt)ni_FBControl3.getTheVar()).get() << 4);
		vidformat.FBControl4 = (byte)((RefInt)ni_FBControl4.getTheVar()).get();
		// RGB_IP_SEL (bit 0), CNTR_MODE (bits 2 to 3), FB_LEVEL (bits 4 to 5) and CNTR_LEVEL (bits
		// 6 to 7) are ORed, so 75%, 1.8V and 0.6V give 0x08 | 0x20 | 0x40 = 0x68.
		vidformat.FBControl5 = (byte)(gon_FBControl5.getTheVar().get()
									| lst_FBControl5a.getTheVar().get() 
									| lst_FBControl5b.getTheVar().get()
									| lst_FBControl5c.getTheVar().get());
		vidformat.AFEControl1 = (byte)gon_AFEControl1.getTheVar().get();
		vidformat.IFFilter = (byte)lst_IFFilter.getTheVar().get();
		// The EXTEND bits 0 and 1 and the coast code in bits 2 and 3 do not overlap, so 60 Hz
		// Coast (0x08) with the extended maximum (0x01) gives 0x09.
		vidformat.VSModeControl = (byte)(gon_VSModeControl.getTheVar().get()
											| lst_VSModeControl.getTheVar().get());
		vidformat.CoringThreshold2 = (byte)((RefInt)ni_CoringThreshold2.getTheVar()).get();
		vidformat.CSC1 = (byte)gon_CSC1.getTheVar().get();
		// DPP_FILT (bits 0 and 1) joins the DS_ONLY, SOFT_FILT and delay options in bits 3 to 7.
		vidformat.CSC22 = (byte)(gon_CSC22.getTheVar().get() | 
										lst_CSC22.getTheVar().get());
		vidformat.CSC23 = (byte)(gon_CSC23.getTheVar().get());
		// 3 rows of 4 CSC values: the first three are fixed-point coefficients (x4096), the fourth an integer
		for(int i=0;i<3;i++) {
			for(int j=0;j<4;j++) {
				String colr = (i==0)? "A" : ((i==2)? "B" : "C");
				String colr2 = colr+Integer.toString(j+1);
				// A coefficient x between 0 and 4095/4096 becomes IntX.round(x*4096), so 0.5 gives
				// 2048 and 0.25 gives 1024. Offsets are copied as integers. The index i*4+j
				// matches the array layout set up in the constructor.
				if(j<3) vidformat.CSC[i*4+j] = (short)IntX.round(((RefDbl)ni_CSC[i*4+j].getTheVar()).get()*4096);
				else  vidformat.CSC[i*4+j] = (short)((RefInt)ni_CSC[i*4+j].getTheVar()).get();
			}
		}
		
	}

	// Copies the register fields of vidformat into the input widgets,
	// masking out the bits each widget is responsible for.
	private void setMuiInput() {
		// Masking with an int constant also cancels the sign of a narrowed byte: InputControl -110
		// (0x92) gives 0x02 for the input list and 0x90 for the standard list. Each widget
		// receives a new RefIntVar holding its share.
		lst_InputControla.updateVar(new RefIntVar(vidformat.InputControl&0x0F));
		lst_InputControlb.updateVar(new RefIntVar(vidformat.InputControl&0xF0));

		gon_VideoSelection.updateVar(new RefIntVar(vidformat.VideoSelection));
		// The options own bits 0 to 1 and 6 to 7 (0xC3) and the list owns bits 2 to 5 (0x3C), so
		// the two masks together cover the byte.
		gon_OutputControl.updateVar(new RefIntVar(vidformat.OutputControl&0xC3));
		lst_OutputControl.updateVar(new RefIntVar(vidformat.OutputControl&0x3C));
		gon_ExtendedOutputControl.updateVar(new RefIntVar(vidformat.ExtendedOutputControl));
		// Rebuilds the single list code from two fields: PrimaryMode 5 and VideoStandard 0x0A give
		// 0x5A. Three mode bits are enough, since the highest code is 0x6F.
		lst_PrimaryStandard.updateVar(new RefIntVar(
			(((vidformat.PrimaryMode&0x07))<<4) |
			 ((vidformat.VideoStandard&0x0F))
			));
		gon_AutoDetectEnable.updateVar(new RefIntVar(vidformat.AutoDetectEnable));
		gon_DefaultValueY.updateVar(new RefIntVar(vidformat.DefaultValueY&0x03));
		// The & 0xFF clears the sign of a narrowed byte before the flag bits are removed, so a
		// stored -125 (0x83) shows as 0x80, that is 128, while the flags get 0x03.
		ni_DefaultValueY.updateVar(new RefIntVar(vidformat.DefaultValueY&0xFF&~0x03));
		// Cb comes back from the low nibble and Cr from the high nibble, each as a multiple of 16:
		// DefaultValueC 0x5A shows Cb 0xA0 and Cr 0x50.
		ni_DefaultValueCb.updateVar(new RefIntVar(((vidformat.DefaultValueC&0x0F)<<4)));
		ni_DefaultValueCr.updateVar(new RefIntVar((vidformat.DefaultValueC&0xF0)));
		gon_PowerManagement.updateVar(new RefIntVar(vidformat.PowerManagement));

		gon_AnalogueClampControl.updateVar(new RefIntVar(vidformat.AnalogueClampControl));
		lst_DigitalClamp.updateVar(new RefIntVar(vidformat.DigitalClamp&0x60));
		// YSFM is read from bits 0 to 4 and CSFM from bits 5 to 7, the same split used when
		// packing, so 0x73 gives 0x13 and 0x60.
		lst_ShapingFilterControla.updateVar(new RefIntVar(vidformat.ShapingFilterControl&0x1F));
		lst_ShapingFilterControlb.updateVar(new RefIntVar(vidformat.ShapingFilterControl&0xE0));

		// The option widget takes bits 5 to 7 and the filter list bits 0 to 4 of register 0x18.
		gon_ShapingFilterControl2.updateVar(new RefIntVar(vidformat.ShapingFilterControl2&0xE0));
		lst_ShapingFilterControl2.updateVar(new RefIntVar(vidformat.ShapingFilterControl2&0x1F));
		lst_CombFilterControla.updateVar(new RefIntVar(vidformat.CombFilterControl&0x03));
		lst_CombFilterControlb.updateVar(new RefIntVar(vidformat.CombFilterControl&0x0C));

		// Bits 6 and 7 go to the options, bits 0 and 1 to LTA and bits 3 to 5 to CTA, so 0x59
		// splits into 0x40, 0x01 and 0x18.
		gon_PixelDelayControl.updateVar(new RefIntVar(vidformat.PixelDelayControl&0xC0));
		lst_PixelDelayControla.updateVar(new RefIntVar(vidformat.PixelDelayControl&0x03));
		lst_PixelDelayControlb.updateVar(new RefIntVar(vidformat.PixelDelayControl&0x38));
		gon_MiscGainControl.updateVar(new RefIntVar(vidformat.MiscGainControl));

		// LAGC codes are read from bits 4 to 6, and CAGT and LAGT from bits 6 and 7.
		lst_AGCModeControl.updateVar(new RefIntVar(vidformat.AGCModeControl&0x70));
		lst_ChromaGainControl1.updateVar(new RefIntVar(vidformat.ChromaGainControl1&0xC0));
		lst_LumaGainControl1.updateVar(new RefIntVar(vidformat.LumaGainControl1&0xC0));

		// For both comb registers the luma mode comes from bits 0 to 2 and the chroma mode from
		// bits 3 to 7; 0x84 gives 0x04 and 0x80.
		lst_NTSCCombControla.updateVar(new RefIntVar(vidformat.NTSCCombControl&0x07));
		lst_NTSCCombControlb.updateVar(new RefIntVar(vidformat.NTSCCombControl&0xF8));
		lst_PALCombControla.updateVar(new RefIntVar(vidformat.PALCombControl&0x07));
		lst_PALCombControlb.updateVar(new RefIntVar(vidformat.PALCombControl&0xF8));
		gon_ADCControl.updateVar(new RefIntVar(vidformat.ADCControl&0x0F));
		lst_ADCControl.updateVar(new RefIntVar(vidformat.ADCControl&0xF0));

		// The charge-pump code is bits 0 to 2. For the level on the next line, the & 0x1F after
		// the shift drops bits brought in by a negative byte. A stored 0x1B gives a count of 3,
		// that is 28.125 mV, and a stored -8 (0xF8) gives 31, that is 290.625 mV.
		lst_TLLCControl.updateVar(new RefIntVar(vidformat.TLLCControl&0x07));
		// bits 3..7 hold the sync-on-green level in 1/32 steps of 300
		ni_SogSyncLevel.updateVar(new RefDblVar(300*((vidformat.TLLCControl>>3)&0x1F)/32.));
		// Only bits 4 to 6 reach the list, so the two bits set by getMuiInput are not shown.
		lst_ManualWindow.updateVar(new RefIntVar(vidformat.ManualWindow&0x70));
		gon_ResampleControl.updateVar(new RefIntVar(vidformat.ResampleControl&0x40));

		// The options take every bit except the CTI_AB field in bits 2 and 3. The two thresholds
		// below are whole bytes brought back into 0..255 by & 0xFF.
		gon_CTIDNRControl1.updateVar(new RefIntVar(vidformat.CTIDNRControl1&0xF3));
		lst_CTIDNRControl1.updateVar(new RefIntVar(vidformat.CTIDNRControl1&0x0C));
		ni_CTIDNRControl2.updateVar(new RefIntVar(vidformat.CTIDNRControl2&0xFF));
		ni_CTIDNRControl4.updateVar(new RefIntVar(vidformat.CTIDNRControl4&0xFF));

		// SRLS and FSCLE are bits 6 and 7, CIL bits 0 to 2 and COL bits 3 to 5, so 0xA3 splits
		// into 0x80, 0x03 and 0x20.
		gon_LockCount.updateVar(new RefIntVar(vidformat.LockCount&0xC0));
		lst_LockCounta.updateVar(new RefIntVar(vidformat.LockCount&0x07));
		lst_LockCountb.updateVar(new RefIntVar(vidformat.LockCount&0x38));

		// SDM_SEL is bits 0 and 1 and the options get the rest. Register 0x6A then splits into
		// BYP_DLL and the bits above it (0xE0) and the 0..31 sampling point (0x1F).
		gon_Configure1.updateVar(new RefIntVar(vidformat.Configure1&0xFC));
		lst_Configure1.updateVar(new RefIntVar(vidformat.Configure1&0x03));
		gon_TTLCPhaseAdjust.updateVar(new RefIntVar(vidformat.TTLCPhaseAdjust&0xE0));
		ni_TTLCPhaseAdjust.updateVar(new RefIntVar(vidformat.TTLCPhaseAdjust&0x1F));
		// The pin selections come from the high nibble; the next CPOP_SEL line takes the low
		// nibble.
		gon_CPOutputSelection.updateVar(new RefIntVar(vidformat.CPOutputSelection&0xF0));

		lst_CPOutputSelection.updateVar(new RefIntVar(vidformat.CPOutputSelection&0x0F));
		gon_CPClamp1.updateVar(new RefIntVar(vidformat.CPClamp1));
		// & 0xFFFF turns the short into 0..65535, so the 0..4095 values written by getMuiInput
		// come back unchanged.
		ni_CPClampA.updateVar(new RefIntVar(vidformat.CPClampA&0xFFFF));
		ni_CPClampB.updateVar(new RefIntVar(vidformat.CPClampB&0xFFFF));
		ni_CPClampC.updateVar(new RefIntVar(vidformat.CPClampC&0xFFFF));
		// AGC_TIM bits 0 to 2 go to the list and bit 3 and above to the options. CP_PREC, two
		// lines down, is bits 6 and 7.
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
		// The high nibble is shifted down and masked before IntX.signExtend is given width 4,
		// mirroring the packing. 0x2D yields nibbles 0xD and 0x2, which stand for -3 and 2 in the
		// -8..7 range of these widgets.
		ni_CPHVFControl4b.updateVar(new RefIntVar(IntX.signExtend((vidformat.CPHVFControl4>>4)&0x0F,4)));
		ni_CPHVFControl5a.updateVar(new RefIntVar(IntX.signExtend(vidformat.CPHVFControl5&0x0F,4)));
		ni_CPHVFControl5b.updateVar(new RefIntVar(IntX.signExtend((vidformat.CPHVFControl5>>4)&0x0F,4)));

		ni_LetterboxControl2b.updateVar(new RefIntVar(((vidformat.LetterboxControl2>>4)&0x0F)));
		ni_CPMeasureControl3.updateVar(new RefIntVar(vidformat.CPMeasureControl3&0xFF));

		// ISFD_AVG and the other low bits go to the options, and the filter code comes from bits 4
		// to 7.
		gon_CPMeasureControl4.updateVar(new RefIntVar(vidformat.CPMeasureControl4&0x0F));
		lst_CPMeasureControl4.updateVar(new RefIntVar(vidformat.CPMeasureControl4&0xF0));

		// SYN_SRC is bits 3 and 4 (0x18), and the options get the other six bits (0xE7); 0x98
		// splits into 0x80 and 0x18.
		gon_CPDetectionControl1.updateVar(new RefIntVar(vidformat.CPDetectionControl1&0xE7));
		lst_CPDetectionControl1.updateVar(new RefIntVar(vidformat.CPDetectionControl1&0x18));

		gon_CPMiscControl1.updateVar(new RefIntVar(vidformat.CPMiscControl1));

		gon_CPTLLCControl1.updateVar(new RefIntVar(vidformat.CPTLLCControl1));
		// The divisor, like the clamps and the line length below, is brought into 0..65535 by &
		// 0xFFFF.
		ni_CPTLLCDivRatio.updateVar(new RefIntVar(vidformat.CPTLLCDivRatio&0xFFFF));
		gon_CPTLLCControl3.updateVar(new RefIntVar(vidformat.CPTLLCControl3));
		// VCO_RANGE is bits 5 and 6 (0x60). VCO_RANGE_MAN and the remaining bits (0x9F) go to the
		// options.
		gon_CPTLLCControl4.updateVar(new RefIntVar(vidformat.CPTLLCControl4&0x9F));
		lst_CPTLLCControl4.updateVar(new RefIntVar(vidformat.CPTLLCControl4&0x60));
		ni_FreeRunLineLength.updateVar(new RefIntVar(vidformat.FreeRunLineLength&0xFFFF));

		// The sequence group code, 0x7E or 0x80, comes back unchanged through & 0xFFFF.
		lst_ADISequenceGroup.updateVar(new RefIntVar(vidformat.ADISequenceGroup&0xFFFF));
		gon_DPPCP64.updateVar(new RefIntVar(vidformat.DPPCP64));
		gon_DPPCP97.updateVar(new RefIntVar(vidformat.DPPCP97));
		// CP_F_RUN_TH keeps bits 0 to 2, matching its 0..7 range. The default colour values that
		// follow are whole bytes.
		ni_DPPCP98.updateVar(new RefIntVar(vidformat.DPPCP98&0x07));
		gon_CPDefCol1.updateVar(new RefIntVar(vidformat.CPDefCol1));
		ni_CPDefCol2.updateVar(new RefIntVar(vidformat.CPDefCol2&0xFF));
		ni_CPDefCol3.updateVar(new RefIntVar(vidformat.CPDefCol3&0xFF));
		ni_CPDefCol4.updateVar(new RefIntVar(vidformat.CPDefCol4&0xFF));

		// SOG_SEL and ADC_SW_MAN_EN are read from the high nibble, and the clamp average factor
		// from bits 6 and 7.
		gon_ADCSwitch2.updateVar(new RefIntVar(vidformat.ADCSwitch2&0xF0));
		lst_ClampAveraging.updateVar(new RefIntVar(vidformat.ClampAveraging&0xC0));
		gon_DDRMode.updateVar(new RefIntVar(vidformat.DDRMode));

		ni_LetterboxControl1.updateVar(new RefIntVar(vidformat.LetterboxControl1&0xFF));
		// LB_EL is the low nibble of LetterboxControl2 and LB_SL the high nibble, so 0x93 gives 3
		// and 9.
		ni_LetterboxControl2a.updateVar(new RefIntVar(vidformat.LetterboxControl2&0x0F));
		ni_LetterboxControl2b.updateVar(new RefIntVar(((vidformat.LetterboxControl2>>4)&0x0F)));

		// Option bits 5 to 7 and the 0..31 value in bits 0 to 4: 0x25 splits into 0x20 and 5. The
		// remaining NTSC and PAL registers split the same way.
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
		// Bit 7 is FB_CDC_MAN and bits 0 to 6 the manual alpha value.
		gon_FBControl2.updateVar(new RefIntVar(vidformat.FBControl2&0x80));
		ni_FBControl2.updateVar(new RefIntVar(vidformat.FBControl2&0x7F));
		gon_FBControl3.updateVar(new RefIntVar(vidformat.FBControl3&0x08));
		lst_FBControl3.updateVar(new RefIntVar(vidformat.FBControl3&0x07));
		// FB_SP_ADJUST is shifted down from bits 4 to 7, so 0x5A gives 5 here, 0x02 for the edge
		// shape and 0x08 for CNTR_ENABLE.
		ni_FBControl3.updateVar(new RefIntVar((vidformat.FBControl3>>4)&0x0F));
		ni_FBControl4.updateVar(new RefIntVar(vidformat.FBControl4&0xFF));

		// RGB_IP_SEL is read from bits 0 and 1, and the three level lists from bits 2 to 3, 4 to 5
		// and 6 to 7.
		gon_FBControl5.updateVar(new RefIntVar(vidformat.FBControl5&0x03));
		lst_FBControl5a.updateVar(new RefIntVar(vidformat.FBControl5&0x0C));
		lst_FBControl5b.updateVar(new RefIntVar(vidformat.FBControl5&0x30));
		lst_FBControl5c.updateVar(new RefIntVar(vidformat.FBControl5&0xC0));
		gon_AFEControl1.updateVar(new RefIntVar(vidformat.AFEControl1&0x0F));
		lst_IFFilter.updateVar(new RefIntVar(vidformat.IFFilter&0x07));

		// The coast code comes from bits 2 and 3 and the extension options from the rest, so 0x09
		// splits into 0x08 and 0x01.
		gon_VSModeControl.updateVar(new RefIntVar(vidformat.VSModeControl&0xF3));
		lst_VSModeControl.updateVar(new RefIntVar(vidformat.VSModeControl&0x0C));
		ni_CoringThreshold2.updateVar(new RefIntVar(vidformat.CoringThreshold2&0xFF));
		gon_CSC1.updateVar(new RefIntVar(vidformat.CSC1));
		// DPP_FILT comes from bits 0 to 2 and the filter and delay options from bits 3 to 7.
		gon_CSC22.updateVar(new RefIntVar(vidformat.CSC22&0xF8));
		lst_CSC22.updateVar(new RefIntVar(vidformat.CSC22&0x07));
		gon_CSC23.updateVar(new RefIntVar(vidformat.CSC23));

		// Colour space matrix: per row three fixed-point coefficients (/4096) and one integer offset
		for(int i=0;i<3;i++) {
			for(int j=0;j<4;j++) {
				String AZ = (i==0)?"A":(i==2)?"B":"C";
				String cscString = AZ+Integer.toString(j+1);

				// Coefficients are divided by 4096 to give the fraction shown, so 2048 appears as
				// 0.5, and offsets go back as integers. (i<<2)+j is the same index as i*4+j.
				if(j<3)
					ni_CSC[(i<<2)+j].updateVar(new RefDblVar(vidformat.CSC[(i<<2)+j]/4096.));
				else
					ni_CSC[(i<<2)+j].updateVar(new RefIntVar(vidformat.CSC[(i<<2)+j]));
			}
		}
	}

	/**
	 * Returns the object the panel edits, not a copy. After a widget change it already holds the
	 * packed values, and after setVar it is the object passed there.
	 */
	public Kxcsv8format getTheVar() {
		return vidformat;
	}


	/**
	 * Replaces the edited object and reloads the widgets from it. Unlike muiAction, it does not
	 * pack the widgets first and does not call the notifee.
	 */
	public void setVar(Kxcsv8format vidformat) {
		this.vidformat = vidformat;
		setMuiInput();
		setMuiDisable();
	}

	@Override
	public void muiAction(Object source, Object oldValue, Object arg) {
		// The widgets are packed into vidformat first. Reading back before packing would overwrite
		// the change just made with the old register values.
		getMuiInput();
		// Reading back right after packing makes the widgets show what the register fields hold: a
		// Cb of 0xAB reappears as 0xA0, a DEF_Y of 0x81 as 0x80, and the sync level as a whole
		// multiple of 9.375 mV.
		setMuiInput();
		setMuiDisable();

		// The listener receives this panel and the updated vidformat. With no listener the change
		// stays in vidformat alone.
		if(notifee != null) notifee.muiAction(this, vidformat, null);
	}
	
    /**
     * Listener told after each change that muiAction handles; it may be null.
     */
    MuiInputee notifee;
    /**
     * The register set being edited: read by setMuiInput, written by getMuiInput and replaced by
     * setVar.
     */
    Kxcsv8format vidformat;
}
