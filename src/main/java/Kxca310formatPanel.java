/*
 * Edits one Kxca310format record, a set of video decoder register values, through a form panel
 * with one input for each register field or bit group. Each input reports to muiAction. That runs
 * getMuiInput to pack the widget values into the record's bytes, then pllStd to rewrite the PLL
 * fields from the chosen timing preset. Next, setMuiInput unpacks the record back into the widgets
 * so derived values appear, and setMuiDisable enables only the PLL inputs that the current mode
 * uses. The record is edited in place and shared with whoever passed it in, and the optional
 * notifee hears about every user change.
 */
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.GridBagConstraints;

/**
 * Acts as the MuiInputee for every input it creates, so each widget change lands in muiAction
 * here. The panel then passes the change on to its own notifee.
 */
class Kxca310formatPanel
		 extends MuiPanel
		 implements MuiInputee
{
	/**
	 * Receives muiAction(this, vidformat, null) after each user edit. It may be null, in which
	 * case edits are still applied to vidformat but nobody is told.
	 */
	MuiInputee notifee;
	/**
	 * Record being edited. Every method reads and writes this same object in place, so the caller
	 * sees changes without any copy being returned. setVar replaces it.
	 */
	Kxca310format vidformat;

	/**
	 * Line rate and pixel clocks per line are the two inputs for pllStd mode 0. getMuiInput stores
	 * them in pllRate[0..1] as a ratio and in pllRate[2].
	 */
	MuiNumInput ni_lineRate;
	MuiNumInput ni_pixelClks;
	/**
	 * Timing selection. 65535 means raw PLL fields, 0 means derived from line rate and pixel
	 * clocks, and 1..38 pick a row of the table in pllStd.
	 */
	MuiListInput lst_pllStd;
	MuiNumInput ni_pllDiv;
	MuiNumInput ni_pllControlVco;
	MuiNumInput ni_pllControlCpc;
	MuiNumInput ni_pllPhaseSelect;
	MuiNumInput ni_clampWidth;
	MuiNumInput ni_clampStart;
	MuiNumInput ni_hsyncOutputWidth;
	/**
	 * Grouped inputs like this one hold a whole register, or the flag bits of one, as a single
	 * int. getMuiInput casts that int to a byte, sometimes after masking it and merging it with a
	 * numeric field from the same register.
	 */
	MuiGOnInput gon_syncControl1;
	MuiGOnInput gon_pllAndClampControl;
	MuiNumInput ni_sogThresholdThreshold;
	MuiGOnInput gon_sogThreshold;
	MuiNumInput ni_syncSeparatorThreshold;
	MuiNumInput ni_pllPreCoast;
	MuiNumInput ni_pllPostCoast;
	MuiGOnInput gon_outputFormatter;
	MuiGOnInput gon_miscControl1;
	MuiGOnInput gon_miscControl2;
	MuiGOnInput gon_miscControl3;
	MuiGOnInput gon_miscControl4;
	MuiGOnInput gon_inputMuxSelect1;
	MuiGOnInput gon_inputMuxSelect2;
	MuiNumInput ni_hsyncOutputStart;
	MuiNumInput ni_miscControl4YAdjustDelay;
	MuiNumInput ni_adcSetupBias;
	/**
	 * Offers two preset bias codes next to ni_adcSetupBias. getMuiInput uses the preset only when
	 * this widget is the source of the change.
	 */
	MuiDoxInput dox_adcSetupBias;
	MuiNumInput ni_adcSetupTrimClamp;
	MuiGOnInput gon_alcEnable;
	MuiListInput lst_alcFilterVertical;
	MuiListInput lst_alcFilterHorizontal;
	MuiListInput lst_inputMuxSelectSogFilter;
	MuiListInput lst_inputMuxSelectClampFilter;
	MuiGOnInput gon_fineClampControl;
	MuiGOnInput gon_powerControl;
	MuiGOnInput gon_coarseClampControl;
	MuiGOnInput gon_sogClamp;
	MuiGOnInput gon_sogCoarseClampControl;
	MuiGOnInput gon_rgbCoarseClampControl;
	MuiNumInput ni_rgbCoarseClampCurrent;
	MuiNumInput ni_sogCoarseClampCurrent;
	MuiNumInput ni_alcPlacement;
	MuiNumInput ni_vsyncAlignment;
	MuiGOnInput gon_syncBypass;
	MuiNumInput ni_lineLengthTolerance;
	MuiNumInput ni_videoBandwidthControl;
	MuiListInput lst_videoBandwidthControl;
	MuiNumInput ni_vblkField0LineOffset;
	MuiNumInput ni_vblkField1LineOffset;
	MuiNumInput ni_vblkField0Duration;
	MuiNumInput ni_vblkField1Duration;
	MuiNumInput ni_fbitField0StartLineOffset;
	MuiNumInput ni_fbitField1StartLineOffset;
	MuiNumInput ni_sogClampCharge;
	MuiNumInput ni_coarseClampControlCharge;
	MuiNumInput ni_fineClampTime;
	MuiNumInput ni_macStripperWidth;

	public
	Kxca310formatPanel 
	(
		MuiInputee notifee, Kxca310format vidformat
	)
	{
		this.notifee = notifee;
		this.vidformat = vidformat;

		MoiFrases frases = new MoiFrases (getClass ());

		// The range 0..0xfff matches the 12-bit divider. In every preset of pllStd the stored
		// divider equals the total pixel clocks per line, for example 800 for 640x480 at 59.94 Hz.
		ni_pllDiv = 
			new MuiNumInput
			(
				this, frases, "H-PLL Divider", "H-PLL Feedback Divider",
				new RefIntVar (0),
				new MoiConstraintLong (0x0, 0xfff),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_pllDiv.setTip (frases, "Register 0x01 & 0x02");

		// VCO gain 0..3. getMuiInput shifts it into bits 6..7 of pllControl, and setMuiInput reads
		// it back with (pllControl >> 6) & 0x3.
		ni_pllControlVco = 
			new MuiNumInput
			(
				this, frases, "H-PLL VCO Gain", null,
				new RefIntVar (0),
				new MoiConstraintLong (0, 0x3),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_pllControlVco.setUnits (frases, "Kvco");
		ni_pllControlVco.setTip (frases, "Register 0x03");

		// Charge pump code 0..7. getMuiInput shifts it into bits 3..5 of pllControl, and
		// setMuiInput recovers it with (pllControl >> 3) & 0x7.
		ni_pllControlCpc = 
			new MuiNumInput
			(
				this, frases, "H-PLL Charge Pump", "H-PLL Charge Pump Current",
				new RefIntVar (0),
				new MoiConstraintLong (0, 0x7),
				new MoiStrLong (10),
				new MoiIncDecLong (1),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_pllControlCpc.setUnits (frases, "Icp");
		ni_pllControlCpc.setTip (frases, "Register 0x03");

		// Holds radians but limits and steps in degrees. There are 32 positions 11.25 degrees
		// apart, and 31 × 11.25 = 348.75 is the top one, so the code fits in the 5 bits 3..7 of
		// pllPhase.
		ni_pllPhaseSelect = 
			new MuiNumInput
			(
				this, frases, "H-PLL Phase", null,
				new RefDblVar (0),
				new MoiConstraintDblAngle (MathX.toRadians (0), MathX.toRadians (348.75)),
				new MoiStrDblAngle (2, MuiStyle.intWidth, true, true),
				new MoiIncDecDblAngle (MathX.toRadians (11.25)),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_pllPhaseSelect.setTip (frases, "Register 0x04");

		// Like most single-byte fields here, 0..0xff is stored through a (byte) cast, so 200
		// becomes -56. setMuiInput masks with & 0xff to show 200 again.
		ni_clampStart = 
			new MuiNumInput
			(
				this, frases, "Clamp Start", null,
				new RefIntVar (0),
				new MoiConstraintLong (0x0, 0xff),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_clampStart.setUnits (frases, "pixels");
		ni_clampStart.setTip (frases, "Register 0x05");

		ni_clampWidth = 
			new MuiNumInput
			(
				this, frases, "Clamp Width", null,
				new RefIntVar (0),
				new MoiConstraintLong (0x0, 0xff),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_clampWidth.setUnits (frases, "pixels");
		ni_clampWidth.setTip (frases, "Register 0x06");

		ni_hsyncOutputWidth =
			new MuiNumInput
			(
				this, frases, "HSYNC Output Width", null, 
				new RefIntVar (0),
				new MoiConstraintLong (0x0, 0xff),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_hsyncOutputWidth.setUnits (frases, "pixels");
		ni_hsyncOutputWidth.setTip (frases, "Register 0x07");

		// Each item value is a field code shifted to its bit and cut to the mask. (0x1<<6)&0x40 is
		// 0x40, while (0x0<<7)&0x80 is 0. Items that share a mask give different codes for the
		// same bits. getMuiInput stores the group's whole int as register 0x0E.
		gon_syncControl1 = 
			new MuiGOnInput (this, new RefIntVar (0), true, 131120);
		gon_syncControl1.addItem (frases, "HSYNC Polarity: Auto", (0x0<<7)&0x80, 0x80, true);
		gon_syncControl1.addItem (frases, "HSYNC Input Polarity: Active High", (0x1<<6)&0x40, 0x40, true);
		gon_syncControl1.addItem (frases, "HSYNC Output Polarity: Active High", (0x1<<5)&0x20, 0x20, true);
		gon_syncControl1.addItem (frases, "HSYNC Select: Auto", (0x0<<4)&0x10, 0x10, true);
		gon_syncControl1.addItem (frases, "HSYNC Select: Selected HSYNC Input", (0x0<<3)&0x08, 0x08, true);
		gon_syncControl1.addItem (frases, "HSYNC Select: Selected SOG Input", (0x1<<3)&0x08, 0x08, true);
		gon_syncControl1.addItem (frases, "VSYNC Output Polarity: Active High", (0x1<<2)&0x04, 0x04, true);
		gon_syncControl1.addItem (frases, "VSYNC Select: Auto", (0x0<<1)&0x02, 0x02, true);
		gon_syncControl1.addItem (frases, "VSYNC Select: Selected VSYNC Input", (0x0<<0)&0x01, 0x01, true);
		gon_syncControl1.addItem (frases, "VSYNC Select: Selected SOG Input", (0x1<<0)&0x01, 0x01, true);


		gon_syncControl1.setTip (frases, "Register 0x0E");

		// All eight bits of this group become pllAndClampControl unchanged, and setMuiInput
		// restores them with & 0xff.
		gon_pllAndClampControl = 
			new MuiGOnInput (this, new RefIntVar (0), true, 131120);
		gon_pllAndClampControl.addItem (frases, "Clamp Function: Internal Fine Clamp & ALC Timing", (0x0<<7)&0x80, 0x80, true);
		gon_pllAndClampControl.addItem (frases, "Clamp Function: External Fine Clamp & ALC Timing", (0x1<<7)&0x80, 0x80, true);
		gon_pllAndClampControl.addItem (frases, "Clamp Polarity: Active High Clamp Pulse", (0x0<<6)&0x40, 0x40, true);
		gon_pllAndClampControl.addItem (frases, "Clamp Polarity: Active Low Clamp Pulse", (0x1<<6)&0x40, 0x40, true);
		gon_pllAndClampControl.addItem (frases, "Coast Select: External H-PLL Coast Timing", (0x0<<5)&0x20, 0x20, true);
		gon_pllAndClampControl.addItem (frases, "Coast Select: Internal H-PLL Coast Timing", (0x1<<5)&0x20, 0x20, true);
		gon_pllAndClampControl.addItem (frases, "Coast Polarity: Auto", (0x0<<4)&0x10, 0x10, true);
		gon_pllAndClampControl.addItem (frases, "Coast Polarity: Active High", (0x1<<3)&0x08, 0x08, true);
		gon_pllAndClampControl.addItem (frases, "Seek Mode Override: Auto Power Managment", (0x0<<2)&0x04, 0x04, true);
		gon_pllAndClampControl.addItem (frases, "Chip Power: Powered Down", (0x0<<1)&0x02, 0x02, true);
		gon_pllAndClampControl.addItem (frases, "ADC Test: Enabled", (0x1<<0)&0x01, 0x01, true);

		gon_pllAndClampControl.setTip (frases, "Register 0x0F");

		// Scale and step use 350/31 ≈ 11.29 per code, the same factor as sogThresholdValue.
		// The input holds the code 0..31 and shows it in mV; getMuiInput stores the rounded code
		// in bits 3..7.
		ni_sogThresholdThreshold = 
			new MuiNumInput
			(
				this, frases, "SOG Threshold", null,
				new RefDblVar (0),
				new MoiConstraintDbl (0, 31),
				new MoiStrDblScale (350./31., 102, 3, MuiStyle.intWidth),
				new MoiIncDecDbl (350./31.), 
				MuiStyle.intWidth,
				-1069481952
			);

		ni_sogThresholdThreshold.setUnits (frases, "mV");
		ni_sogThresholdThreshold.setTip (frases, "Register 0x10");

		// Only bits 0..2 belong to this group. Bits 3..7 of the same register carry the threshold
		// code from ni_sogThresholdThreshold, so getMuiInput masks this group with 0x07 before
		// merging.
		gon_sogThreshold = 
			new MuiGOnInput (this, new RefIntVar (0), true, 131120);
		gon_sogThreshold.addItem (frases, "Blue Clamp Select: Bottom-Level Fine Clamp", (0x0<<2)&0x04, 0x04, true);
		gon_sogThreshold.addItem (frases, "Blue Clamp Select: Mid-Level Fine Clamp", (0x1<<2)&0x04, 0x04, true);
		gon_sogThreshold.addItem (frases, "Green Clamp Select: Bottom-Level Fine Clamp", (0x0<<1)&0x02, 0x02, true);
		gon_sogThreshold.addItem (frases, "Green Clamp Select: Mid-Level Fine Clamp", (0x1<<1)&0x02, 0x02, true);
		gon_sogThreshold.addItem (frases, "Red Clamp Select: Bottom-Level Fine Clamp", (0x0<<0)&0x01, 0x01, true);
		gon_sogThreshold.addItem (frases, "Red Clamp Select: Mid-Level Fine Clamp", (0x1<<0)&0x01, 0x01, true);

		gon_sogThreshold.setTip (frases, "Register 0x10");

		ni_syncSeparatorThreshold = 
			new MuiNumInput
			(
				this, frases, "Sync Separator Threshold", null,
				new RefIntVar (0),
				new MoiConstraintLong (0x0, 0xff),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_syncSeparatorThreshold.setUnits (frases, "refclks");
		ni_syncSeparatorThreshold.setTip (frases, "Register 0x11");

		ni_pllPreCoast = 
			new MuiNumInput
			(
				this, frases, "H-PLL Pre-Coast", null,
				new RefIntVar (0),
				new MoiConstraintLong (0x0, 0xff),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_pllPreCoast.setUnits (frases, "HSYNCs");
		ni_pllPreCoast.setTip (frases, "Register 0x12");

		ni_pllPostCoast = 
			new MuiNumInput
			(
				this, frases, "H-PLL Post-Coast", null,
				new RefIntVar (0),
				new MoiConstraintLong (0x0, 0xff),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_pllPostCoast.setUnits (frases, "HSYNCs");
		ni_pllPostCoast.setTip (frases, "Register 0x13");

		// The code range is a two-bit field under mask 0x60, so its three items give 0x00, 0x20
		// and 0x40, for example (0x2<<5)&0x60 = 0x40.
		gon_outputFormatter = 
			new MuiGOnInput (this, new RefIntVar (0), true, 131120);
		gon_outputFormatter.addItem (frases, "Output Code Range: RGB Coding Range", (0x0<<5)&0x60, 0x60, true);
		gon_outputFormatter.addItem (frases, "Output Code Range: Extended Coding Range", (0x1<<5)&0x60, 0x60, true);
		gon_outputFormatter.addItem (frases, "Output Code Range: ITU-R BT.601", (0x2<<5)&0x60, 0x60, true);
		gon_outputFormatter.addItem (frases, "Clamp Pulse: Reference to trailing edge of HSYNC", (0x0<<3)&0x08, 0x08, true);
		gon_outputFormatter.addItem (frases, "Clamp Pulse: Reference to leading edge of HSYNC", (0x1<<3)&0x08, 0x08, true);
		gon_outputFormatter.addItem (frases, "CbCr Order: CbCr", (0x0<<2)&0x04, 0x04, true);
		gon_outputFormatter.addItem (frases, "CbCr Order: CrCb", (0x1<<2)&0x04, 0x04, true);
		gon_outputFormatter.addItem (frases, "422/444 Output: 30 bit 4:4:4", (0x0<<1)&0x02, 0x02, true);
		gon_outputFormatter.addItem (frases, "422/444 Output: 20 bit 4:2:2", (0x1<<1)&0x02, 0x02, true);
		gon_outputFormatter.addItem (frases, "Embedded Sync: Enabled", (0x1<<0)&0x01, 0x01, true);

		gon_outputFormatter.setTip (frases, "Register 0x15");

		gon_miscControl1 = 
			new MuiGOnInput (this, new RefIntVar (0), true, 131120);
		gon_miscControl1.addItem (frases, "CbCr Alignment: Alternate", (0x0<<4)&0x10, 0x10, true);
		gon_miscControl1.addItem (frases, "CbCr Alignment: Normal", (0x1<<4)&0x10, 0x10, true);
		gon_miscControl1.addItem (frases, "H-PLL Power: Powered Down", (0x1<<1)&0x02, 0x02, true);
		gon_miscControl1.addItem (frases, "H-PLL Start-Up Circuit: Enabled", (0x1<<0)&0x01, 0x01, true);

		gon_miscControl1.setTip (frases, "Register 0x16");

		gon_miscControl2 = 
			new MuiGOnInput (this, new RefIntVar (0), true, 131120);
		// A three-bit field under mask 0x70. Codes 0, 1, 4, 5, 6 and 7 shift to 0x00, 0x10, 0x40,
		// 0x50, 0x60 and 0x70. These items pass false as the last argument where the others pass
		// true.
		gon_miscControl2.addItem (frases, "Test Control Output: Field ID", (0x0<<4)&0x70, 0x70, false);
		gon_miscControl2.addItem (frases, "Test Control Output: Data Enable", (0x1<<4)&0x70, 0x70, false);
		gon_miscControl2.addItem (frases, "Test Control Output: Internal Clock Reference", (0x4<<4)&0x70, 0x70, false);
		gon_miscControl2.addItem (frases, "Test Control Output: Coast", (0x5<<4)&0x70, 0x70, false);
		gon_miscControl2.addItem (frases, "Test Control Output: Clamp Pulse", (0x6<<4)&0x70, 0x70, false);
		gon_miscControl2.addItem (frases, "Test Control Output: High Impedance Mode", (0x7<<4)&0x70, 0x70, false);
		gon_miscControl2.addItem (frases, "SOG Output: Enabled", (0x0<<1)&0x02, 0x02, true);
		gon_miscControl2.addItem (frases, "SOG Output: High Impedance Mode", (0x1<<1)&0x02, 0x02, true);
		gon_miscControl2.addItem (frases, "Outputs Enable: Enabled", (0x0<<0)&0x01, 0x01, true);
		gon_miscControl2.addItem (frases, "Outputs Enable: High Impedance Mode", (0x1<<0)&0x01, 0x01, true);

		gon_miscControl2.setTip (frases, "Register 0x17");

		gon_miscControl3 = 
			new MuiGOnInput (this, new RefIntVar (0), true, 131120);
		gon_miscControl3.addItem (frases, "Blank Enable: Force Standard Blank Levels", (0x1<<5)&0x20, 0x20, true);
		gon_miscControl3.addItem (frases, "CSC Enable: CSC Block Bypassed", (0x0<<4)&0x10, 0x10, true);
		gon_miscControl3.addItem (frases, "CSC Enable: CSC Enabled", (0x1<<4)&0x10, 0x10, true);
		gon_miscControl3.addItem (frases, "Field ID Polarity: Output Inverted", (0x1<<2)&0x04, 0x04, true);
		gon_miscControl3.addItem (frases, "SOG Polarity: Output Inverted", (0x1<<1)&0x02, 0x02, true);
		gon_miscControl3.addItem (frases, "Data Clocking: Clocked on Falling Edge", (0x1<<0)&0x01, 0x01, true);

		gon_miscControl3.setTip (frases, "Register 0x18");

		// Holds four two-bit selectors: SOG at 0xc0, R/Pr at 0x30, G/Y at 0x0c and B/Pb at 0x03.
		// The items are added in alternating pairs, and the group is given a two-column grid
		// further down.
		gon_inputMuxSelect1 = 
			new MuiGOnInput (this, new RefIntVar (0), true, 131088);
		gon_inputMuxSelect1.addItem (frases, "SOG Select: SOGIN_1", (0x0<<6)&0xc0, 0xc0, true);
		gon_inputMuxSelect1.addItem (frases, "R/Pr Select: RIN_1", (0x0<<4)&0x30, 0x30, true);
		gon_inputMuxSelect1.addItem (frases, "SOG Select: SOGIN_2", (0x1<<6)&0xc0, 0xc0, true);
		gon_inputMuxSelect1.addItem (frases, "R/Pr Select: RIN_2", (0x1<<4)&0x30, 0x30, true);
		gon_inputMuxSelect1.addItem (frases, "SOG Select: SOGIN_3", (0x2<<6)&0xc0, 0xc0, true);
		gon_inputMuxSelect1.addItem (frases, "R/Pr Select: RIN_3", (0x2<<4)&0x30, 0x30, true);
		gon_inputMuxSelect1.addItem (frases, "G/Y Select: GIN_1", (0x0<<2)&0x0c, 0x0c, true);
		gon_inputMuxSelect1.addItem (frases, "B/Pb Select: BIN_1", (0x0<<0)&0x03, 0x03, true);
		gon_inputMuxSelect1.addItem (frases, "G/Y Select: GIN_2", (0x1<<2)&0x0c, 0x0c, true);
		gon_inputMuxSelect1.addItem (frases, "B/Pb Select: BIN_2", (0x1<<0)&0x03, 0x03, true);
		gon_inputMuxSelect1.addItem (frases, "G/Y Select: GIN_3", (0x2<<2)&0x0c, 0x0c, true);
		gon_inputMuxSelect1.addItem (frases, "B/Pb Select: BIN_3", (0x2<<0)&0x03, 0x03, true);

		gon_inputMuxSelect1.setTip (frases, "Register 0x19");

		// List values are already shifted into bits 6..7, 0x00 to 0xc0, so getMuiInput can OR them
		// straight into inputMuxSelect2 with no further shifting.
		lst_inputMuxSelectSogFilter = 
			new MuiListInput
			(
				this, new RefIntVar (0), frases, "SOG Low Pass Filter", MuiStyle.intWidth, true, 32
			);

		lst_inputMuxSelectSogFilter.addItem (frases, "2.5 MHz", (0x0<<6)&0xc0);
		lst_inputMuxSelectSogFilter.addItem (frases, "10 MHz", (0x1<<6)&0xc0);
		lst_inputMuxSelectSogFilter.addItem (frases, "33 MHz", (0x2<<6)&0xc0);
		lst_inputMuxSelectSogFilter.addItem (frases, "Bypass", (0x3<<6)&0xc0);

		lst_inputMuxSelectSogFilter.fixVar ();
		lst_inputMuxSelectSogFilter.setTip (frases, "Register 0x1A");

		// These values sit in bits 4..5 (0x00, 0x10, 0x20) of the same register as the SOG filter
		// list and gon_inputMuxSelect2, which shares the low nibble.
		lst_inputMuxSelectClampFilter = 
			new MuiListInput
			(
				this, new RefIntVar (0), frases, "Coarse Clamp Low Pass Filter", MuiStyle.intWidth, true, 32
			);

		lst_inputMuxSelectClampFilter.addItem (frases, "4.8 MHz", (0x0<<4)&0x30);
		lst_inputMuxSelectClampFilter.addItem (frases, "0.5 MHz", (0x1<<4)&0x30);
		lst_inputMuxSelectClampFilter.addItem (frases, "1.7 MHz", (0x2<<4)&0x30);

		lst_inputMuxSelectClampFilter.fixVar ();
		lst_inputMuxSelectClampFilter.setTip (frases, "Register 0x1A");

		// The items cover bits 0..3 only. setMuiInput loads this group with inputMuxSelect2 & 0x0f
		// so the filter bits stay with the two lists.
		gon_inputMuxSelect2 = 
			new MuiGOnInput (this, new RefIntVar (0), true, 131120);
		gon_inputMuxSelect2.addItem (frases, "Sync Clock Select: Internal Reference", (0x0<<3)&0x08, 0x08, true);
		gon_inputMuxSelect2.addItem (frases, "Sync Clock Select: External Reference", (0x1<<3)&0x08, 0x08, true);
		gon_inputMuxSelect2.addItem (frases, "VSYNC Input: VSYNC_A", (0x0<<2)&0x04, 0x04, true);
		gon_inputMuxSelect2.addItem (frases, "VSYNC Input: VSYNC_B", (0x1<<2)&0x04, 0x04, true);
		gon_inputMuxSelect2.addItem (frases, "Pixel Clock Select: External Clock", (0x0<<1)&0x02, 0x02, true);
		gon_inputMuxSelect2.addItem (frases, "Pixel Clock Select: H-PLL Clock", (0x1<<1)&0x02, 0x02, true);
		gon_inputMuxSelect2.addItem (frases, "HSYNC Input: HSYNC_A", (0x0<<0)&0x01, 0x01, true);
		gon_inputMuxSelect2.addItem (frases, "HSYNC Input: HSYNC_B", (0x1<<0)&0x01, 0x01, true);

		gon_inputMuxSelect2.setTip (frases, "Register 0x1A");


		// The same 0..0xff byte handling as the other single-byte numeric fields. The value goes
		// to hsyncOutputStart.
		ni_hsyncOutputStart =
			new MuiNumInput
			(
				this, frases, "HSYNC Output Start", null, 
				new RefIntVar (0),
				new MoiConstraintLong (0x0, 0xff),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_hsyncOutputStart.setUnits (frases, "pixels or refclks");
		ni_hsyncOutputStart.setTip (frases, "Register 0x21");

		// The items use bits 7 and 0..3, and bits 4..6 carry ni_miscControl4YAdjustDelay. This is
		// why getMuiInput and setMuiInput mask this group with 0x8f.
		gon_miscControl4 = 
			new MuiGOnInput (this, new RefIntVar (0), true, 131120);
		gon_miscControl4.addItem (frases, "Sync Processing Reset: Normal Operation", (0x0<<7)&0x80, 0x80, true);
		gon_miscControl4.addItem (frases, "Sync Processing Reset: Reset", (0x1<<7)&0x80, 0x80, true);
		gon_miscControl4.addItem (frases, "MAC Sync Stripper: Enabled", (0x1<<3)&0x08, 0x08, true);
		gon_miscControl4.addItem (frases, "Coast Signal: Internal Signal Enabled", (0x0<<2)&0x04, 0x04, true);
		gon_miscControl4.addItem (frases, "VSYNC Select: VSOUT from Sync Separator", (0x0<<1)&0x02, 0x02, true);
		gon_miscControl4.addItem (frases, "VSYNC Select: VSOUT from Half Line Accumulator", (0x1<<1)&0x02, 0x02, true);
		gon_miscControl4.addItem (frases, "VSYNC Timing: Normal Operation", (0x0<<0)&0x01, 0x01, true);
		gon_miscControl4.addItem (frases, "VSYNC Timing: Bypass VSYNC Processing", (0x1<<0)&0x01, 0x01, true);

		gon_miscControl4.setTip (frases, "Register 0x22");

		// Delay 0..7, packed into bits 4..6 of miscControl4. For example, delay 5 with the reset
		// item set gives 0x80 | 5 << 4 = 0xD0.
		ni_miscControl4YAdjustDelay = 
			new MuiNumInput
			(
				this, frases, "Y Phase Delay", null,
				new RefIntVar (0),
				new MoiConstraintLong (0x0, 0x07),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481952
			);

		ni_miscControl4YAdjustDelay.setTip (frases, "Register 0x22");

		// Only bit 7 is used here. setMuiInput loads alcEnable & 0x80 into this group.
		gon_alcEnable = 
			new MuiGOnInput (this, new RefIntVar (0), true, 131120);
		gon_alcEnable.addItem (frases, "ALC: Enabled", (0x1<<7)&0x80, 0x80, true);
		gon_alcEnable.setTip (frases, "Register 0x26");

		// Codes 0..10 are shifted into bits 3..6. The largest, 0xA<<3 = 0x50, still fits the 0x78
		// mask, and bits 0..2 of alcFilter are left for the horizontal list.
		lst_alcFilterVertical = 
			new MuiListInput
			(
				this, new RefIntVar (0), frases, "ALC Vertical Filter", MuiStyle.intWidth, true, 32
			);

		lst_alcFilterVertical.addItem (frases, "1 Line", (0x0<<3)&0x78);
		lst_alcFilterVertical.addItem (frases, "2 Line", (0x1<<3)&0x78);
		lst_alcFilterVertical.addItem (frases, "4 Line", (0x2<<3)&0x78);
		lst_alcFilterVertical.addItem (frases, "8 Line", (0x3<<3)&0x78);
		lst_alcFilterVertical.addItem (frases, "16 Line", (0x4<<3)&0x78);
		lst_alcFilterVertical.addItem (frases, "32 Line", (0x5<<3)&0x78);
		lst_alcFilterVertical.addItem (frases, "64 Line", (0x6<<3)&0x78);
		lst_alcFilterVertical.addItem (frases, "128 Line", (0x7<<3)&0x78);
		lst_alcFilterVertical.addItem (frases, "256 Line", (0x8<<3)&0x78);
		lst_alcFilterVertical.addItem (frases, "512 Line", (0x9<<3)&0x78);
		lst_alcFilterVertical.addItem (frases, "1024 Line", (0xA<<3)&0x78);

		lst_alcFilterVertical.fixVar ();
		lst_alcFilterVertical.setTip (frases, "Register 0x28");

		// These values are not shifted, because the horizontal filter uses bits 0..2 of alcFilter.
		// For example, 16 Line (0x20) with 8 Tap (2) gives alcFilter 0x22.
		lst_alcFilterHorizontal = 
			new MuiListInput
			(
				this, new RefIntVar (0), frases, "ALC Horizontal Filter", MuiStyle.intWidth, true, 32
			);

		lst_alcFilterHorizontal.addItem (frases, "2 Tap", 0);
		lst_alcFilterHorizontal.addItem (frases, "4 Tap", 1);
		lst_alcFilterHorizontal.addItem (frases, "8 Tap", 2);
		lst_alcFilterHorizontal.addItem (frases, "16 Tap", 3);
		lst_alcFilterHorizontal.addItem (frases, "32 Tap", 4);
		lst_alcFilterHorizontal.addItem (frases, "64 Tap", 5);
		lst_alcFilterHorizontal.addItem (frases, "128 Tap", 6);
		lst_alcFilterHorizontal.addItem (frases, "256 Tap", 7);

		lst_alcFilterHorizontal.fixVar ();
		lst_alcFilterHorizontal.setTip (frases, "Register 0x28");

		// Time constant 0..3 goes into bits 3..4 of fineClampControl. getMuiInput ORs it in after
		// the group's bits.
		ni_fineClampTime = 
			new MuiNumInput
			(
				this, frases, "Fine Clamp Time Constant", null,
				new RefIntVar (0),
				new MoiConstraintLong (0x0, 0x3),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481952
			);

		ni_fineClampTime.setTip (frases, "Register 0x2A");

		// The item bits 0x80, 0x04, 0x02 and 0x01 add up to the 0x87 mask that setMuiInput uses,
		// so they never overlap the time constant at 0x18.
		gon_fineClampControl = 
			new MuiGOnInput (this, new RefIntVar (0), true, 131120);
		gon_fineClampControl.addItem (frases, "Bottom-level Clamp Common Mode Offset: Enabled", (0x1<<7)&0x80, 0x80, true);
		gon_fineClampControl.addItem (frases, "Fine Clamp Control Bit 2: Reserved", 0x04, 0x04, true);
		gon_fineClampControl.addItem (frases, "Blue & Green Fine Clamp: Enabled", 0x02, 0x02, true);
		gon_fineClampControl.addItem (frases, "Red Fine Clamp: Enabled", 0x01, 0x01, true);

		gon_fineClampControl.setTip (frases, "Register 0x2A");

		gon_powerControl = 
			new MuiGOnInput (this, new RefIntVar (0), true, 131120);
		gon_powerControl.addItem (frases, "SOG Power: Power-down", 0x40, 0x40, true);
		gon_powerControl.addItem (frases, "Slicer Power: Power-down", 0x20, 0x20, true);
		gon_powerControl.addItem (frases, "Reference Power: Power-down", 0x10, 0x10, true);
		gon_powerControl.addItem (frases, "Current Control Power: Power-down", 0x08, 0x08, true);
		gon_powerControl.addItem (frases, "ADC Blue Channel Power: Power-down", 0x04, 0x04, true);
		gon_powerControl.addItem (frases, "ADC Green Channel Power: Power-down", 0x02, 0x02, true);
		gon_powerControl.addItem (frases, "ADC Red Channel Power: Power-down", 0x01, 0x01, true);

		gon_powerControl.setTip (frases, "Register 0x2B");

		// Bias code 0..15 goes into the high nibble of adcSetup. The trim clamp code shares the
		// low nibble.
		ni_adcSetupBias = 
			new MuiNumInput
			(
				this, frases, "ADC Bias", null,
				new RefIntVar (0),
				new MoiConstraintLong (0, 15),
				new MoiStrLong (10),
				new MoiIncDecLong (1),
				MuiStyle.intWidth,
				-1069481952
			);

		// The two preset codes, 5 and 8, are written to the high nibble of adcSetup when this
		// widget fires. setMuiInput then shows the same nibble in both this widget and
		// ni_adcSetupBias.
		dox_adcSetupBias =
			new MuiDoxInput
			(
				this, new RefIntVar (0), -1, true, 48
			);

		dox_adcSetupBias.addItem (null, "ADC Bias Recommend: for Sample Rate <= 110 MSPS", 0x5, true);
		dox_adcSetupBias.addItem (null, "ADC Bias Recommend: for Sample Rate > 110 MSPS", 0x8, true);

		ni_adcSetupBias.setTip (frases, "Register 0x2C");

		// The value is in microamps, from 2 to 32 in steps of 2. adcSetupTrimClamp turns it into
		// the 0..15 low nibble of adcSetup, for example 10 into (10 - 2) / 2 = 4.
		ni_adcSetupTrimClamp = 
			new MuiNumInput
			(
				this, frases, "SOG Coarse Clamp Bias", null,
				new RefIntVar (0),
				new MoiConstraintLongMod (2, 32, 2),
				new MoiStrLong (10),
				new MoiIncDecLong (2),
				MuiStyle.intWidth,
				-1069481952
			);

		ni_adcSetupTrimClamp.setUnits (frases, "\u00B5A");
		ni_adcSetupTrimClamp.setTip (frases, "Register 0x2C");

		// Charge code 0..3 goes into bits 6..7 of coarseClampControl, above the three
		// channel-enable bits of gon_coarseClampControl.
		ni_coarseClampControlCharge = 
			new MuiNumInput
			(
				this, frases, "Coarse Clamp Charge Current", null,
				new RefIntVar (0),
				new MoiConstraintLong (0, 3),
				new MoiStrLong (10),
				new MoiIncDecLong (1),
				MuiStyle.intWidth,
				-1069481952
			);

		ni_coarseClampControlCharge.setTip (frases, "Register 0x2D");

		// The channel enables use bits 0..2. setMuiInput loads only coarseClampControl & 0x07
		// here.
		gon_coarseClampControl = 
			new MuiGOnInput (this, new RefIntVar (0), true, 131120);
		gon_coarseClampControl.addItem (frases, "Blue Coarse Clamp: Enabled", 0x04, 0x04, true);
		gon_coarseClampControl.addItem (frases, "Green Coarse Clamp: Enabled", 0x02, 0x02, true);
		gon_coarseClampControl.addItem (frases, "Red Coarse Clamp: Enabled", 0x01, 0x01, true);

		gon_coarseClampControl.setTip (frases, "Register 0x2D");

		// Charge code 0..3 goes into bits 5..6 of sogClamp, for example 2 becomes 0x40. Bit 7
		// comes from gon_sogClamp.
		ni_sogClampCharge =
			new MuiNumInput
			(
				this, frases, "SOG Coarse Clamp Charge Current", null,
				new RefIntVar (0),
				new MoiConstraintLong (0, 3),
				new MoiStrLong (10),
				new MoiIncDecLong (1),
				MuiStyle.intWidth,
				-1069481952
			);

		ni_sogClampCharge.setTip (frases, "Register 0x2E");

		gon_sogClamp =
			new MuiGOnInput (this, new RefIntVar (0), true, 131120);
		gon_sogClamp.addItem (frases, "SOG Clamp: Enabled", (0x1<<7)&0x80, 0x80, true);

		gon_sogClamp.setTip (frases, "Register 0x2E");

		// Current 0..63 fills the low six bits of rgbCoarseClampControl. gon_rgbCoarseClampControl
		// holds the two top bits. The SOG pair for register 0x30 below is built the same way.
		ni_rgbCoarseClampCurrent = 
			new MuiNumInput
			(
				this, frases, "RGB Coarse Clamp Leakage Current", null,
				new RefIntVar (0),
				new MoiConstraintLong (0, 63),
				new MoiStrLong (10),
				new MoiIncDecLong (1),
				MuiStyle.intWidth,
				-1069481952
			);

		ni_rgbCoarseClampCurrent.setTip (frases, "Register 0x2F");

		gon_rgbCoarseClampControl = 
			new MuiGOnInput (this, new RefIntVar (0), true, 131120);
		gon_rgbCoarseClampControl.addItem (frases, "RGB Coarse Clamp Control: Reserved 6", (0x1<<6)&0x40, 0x40, true);
		gon_rgbCoarseClampControl.addItem (frases, "RGB Coarse Clamp Control: Reserved 7", (0x1<<7)&0x80, 0x80, true);

		gon_rgbCoarseClampControl.setTip (frases, "Register 0x2F");

		ni_sogCoarseClampCurrent = 
			new MuiNumInput
			(
				this, frases, "SOG Coarse Clamp Leakage Current", null,
				new RefIntVar (0),
				new MoiConstraintLong (0, 63),
				new MoiStrLong (10),
				new MoiIncDecLong (1),
				MuiStyle.intWidth,
				-1069481952
			);

		ni_sogCoarseClampCurrent.setTip (frases, "Register 0x30");

		gon_sogCoarseClampControl = 
			new MuiGOnInput (this, new RefIntVar (0), true, 131120);
		gon_sogCoarseClampControl.addItem (frases, "SOG Coarse Clamp Control: Reserved 6", (0x1<<6)&0x40, 0x40, true);
		gon_sogCoarseClampControl.addItem (frases, "SOG Coarse Clamp Control: Reserved 7", (0x1<<7)&0x80, 0x80, true);

		gon_sogCoarseClampControl.setTip (frases, "Register 0x30");

		ni_alcPlacement = 
			new MuiNumInput
			(
				this, frases, "ALC Placement", null,
				new RefIntVar (0),
				new MoiConstraintLong (0x0, 0xff),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_alcPlacement.setUnits (frases, "refclks");
		ni_alcPlacement.setTip (frases, "Register 0x31");

	
		// The only signed byte field. -128..127 is stored in two's complement, so -3 becomes 0xFD,
		// and setMuiInput sign-extends the masked byte to show -3 again.
		ni_vsyncAlignment = 
			new MuiNumInput
			(
				this, frases, "VSYNC Alignment", null,
				new RefIntVar (0),
				new MoiConstraintLong (-128, 127),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_vsyncAlignment.setUnits (frases, "pixels");
		ni_vsyncAlignment.setTip (frases, "Register 0x35");

		gon_syncBypass = 
			new MuiGOnInput (this, new RefIntVar (0), true, 131120);
		gon_syncBypass.addItem (frases, "VSYNC Output Polarity: per Input Polarity", (0x0<<3)&0x08, 0x08, true);
		gon_syncBypass.addItem (frases, "VSYNC Output Polarity: Inverted", (0x1<<3)&0x08, 0x08, true);
		gon_syncBypass.addItem (frases, "HSYNC Output Polarity: per Input Polarity", (0x0<<2)&0x04, 0x04, true);
		gon_syncBypass.addItem (frases, "HSYNC Output Polarity: Inverted", (0x1<<2)&0x04, 0x04, true);
		gon_syncBypass.addItem (frases, "VSYNC Bypass: Normal Operation", (0x0<<1)&0x02, 0x02, true);
		gon_syncBypass.addItem (frases, "VSYNC Bypass: Bypassed", (0x1<<1)&0x02, 0x02, true);
		gon_syncBypass.addItem (frases, "HSYNC Bypass: Normal Operation", (0x0<<0)&0x01, 0x01, true);
		gon_syncBypass.addItem (frases, "HSYNC Bypass: Bypassed", (0x1<<0)&0x01, 0x01, true);

		gon_syncBypass.setTip (frases, "Register 0x36");

		// 0..0x7f is a seven-bit field. setMuiInput masks lineLengthTolerance with 0x7f.
		ni_lineLengthTolerance = 
			new MuiNumInput
			(
				this, frases, "Line Length Tolerance", null,
				new RefIntVar (0),
				new MoiConstraintLong (0x0, 0x7f),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_lineLengthTolerance.setUnits (frases, "refclks");
		ni_lineLengthTolerance.setTip (frases, "Register 0x3D");

		// A numeric view of register 0x3F. setMuiInput keeps it in step with the list below, while
		// getMuiInput reads the register from lst_videoBandwidthControl.
		ni_videoBandwidthControl = 
			new MuiNumInput
			(
				this, frases, "Video Bandwidth Control", null,
				new RefIntVar (0),
				new MoiConstraintLong (0x0, 0xf),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_videoBandwidthControl.setTip (frases, "Register 0x3F");

		lst_videoBandwidthControl = 
			new MuiListInput
			(
				this, new RefIntVar (0), frases, "Video Bandwidth Control", MuiStyle.intWidth, true, 0
			);

		// Builds one label for each code 0..15, with a range that shrinks linearly as the code
		// grows. Code 0 gives 350 - 500 MHz, code 5 gives 50 + 300·10/15 = 250 and 95 + 405·10/15
		// = 365, and code 15 gives 50 - 95 MHz. The list value is the code itself.
		for (int i = 0; i <= 15; i++)
		{
			int fMin = IntX.round (50. + 300 * (15 - i) / 15.);
			int fMax = IntX.round (95. + 405 * (15 - i) / 15.);

			lst_videoBandwidthControl.addItem (frases, "~ " + fMin + " - " + fMax + " MHz", i);
		}

		lst_videoBandwidthControl.fixVar ();
		lst_videoBandwidthControl.setTip (frases, "Register 0x3F");

		// The four VBLK fields and the two F-bit fields below are plain 0..0xff line counts. Each
		// is stored as one byte and read back with & 0xff.
		ni_vblkField0LineOffset = 
			new MuiNumInput
			(
				this, frases, "VBLK Field 0 Start Line Offset", null,
				new RefIntVar (0),
				new MoiConstraintLong (0x0, 0xff),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_vblkField0LineOffset.setUnits (frases, "lines");
		ni_vblkField0LineOffset.setTip (frases, "Register 0x44");

		ni_vblkField1LineOffset = 
			new MuiNumInput
			(
				this, frases, "VBLK Field 1 Start Line Offset", null,
				new RefIntVar (0),
				new MoiConstraintLong (0x0, 0xff),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_vblkField1LineOffset.setUnits (frases, "lines");
		ni_vblkField1LineOffset.setTip (frases, "Register 0x45");

		ni_vblkField0Duration = 
			new MuiNumInput
			(
				this, frases, "VBLK Field 0 Duration", null,
				new RefIntVar (0),
				new MoiConstraintLong (0x0, 0xff),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_vblkField0Duration.setUnits (frases, "lines");
		ni_vblkField0Duration.setTip (frases, "Register 0x46");

		ni_vblkField1Duration = 
			new MuiNumInput
			(
				this, frases, "VBLK Field 1 Duration", null,
				new RefIntVar (0),
				new MoiConstraintLong (0x0, 0xff),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_vblkField1Duration.setUnits (frases, "lines");
		ni_vblkField1Duration.setTip (frases, "Register 0x47");

		ni_fbitField0StartLineOffset = 
			new MuiNumInput
			(
				this, frases, "F-Bit Field 0 Start Line Offset", null,
				new RefIntVar (0),
				new MoiConstraintLong (0x0, 0xff),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_fbitField0StartLineOffset.setUnits (frases, "lines");
		ni_fbitField0StartLineOffset.setTip (frases, "Register 0x48");
	
		ni_fbitField1StartLineOffset = 
			new MuiNumInput
			(
				this, frases, "F-Bit Field 1 Start Line Offset", null,
				new RefIntVar (0),
				new MoiConstraintLong (0x0, 0xff),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_fbitField1StartLineOffset.setUnits (frases, "lines");
		ni_fbitField1StartLineOffset.setTip (frases, "Register 0x49");

		ni_macStripperWidth = 
			new MuiNumInput
			(
				this, frases, "MAC Stripper Width", null,
				new RefIntVar (0),
				new MoiConstraintLong (0x0, 0xff),
				new MoiStrLong (10),
				new MoiIncDecLong (0x1),
				MuiStyle.intWidth,
				-1069481984
			);

		ni_macStripperWidth.setUnits (frases, "refclks");
		ni_macStripperWidth.setTip (frases, "Register 0x34");


		// 65535: raw PLL parameters, 0: derived from line rate and pixel clocks, others: standard timings
		lst_pllStd = 
			new MuiListInput
			(
				this, new RefIntVar (0),
				frases, "PLL Timing Selection",MuiStyle.intWidth,
				true,
				32
			);

		// Listed first but coded 65535. pllStd and setMuiDisable test for that exact value to
		// select raw PLL entry.
		lst_pllStd.addItem (frases, "From PLL Parameters", 65535);
		lst_pllStd.addItem (frases, "From Line Rate & Pixel Clocks", 0);
		// Codes 1..38 match the case labels of the switch in pllStd one to one. A list entry added
		// here needs a matching case there, or pllStd returns without changing anything.
		lst_pllStd.addItem (frases, "For VGA 640\u00D7480 59.94 Hz", 1);
		lst_pllStd.addItem (frases, "For VGA 640\u00D7480 72.809 Hz", 2);
		lst_pllStd.addItem (frases, "For VGA 640\u00D7480 75 Hz", 3);
		lst_pllStd.addItem (frases, "For VGA 640\u00D7480 85.008 Hz", 4);
		lst_pllStd.addItem (frases, "For SVGA 800\u00D7600 56.25 Hz", 5);
		lst_pllStd.addItem (frases, "For SVGA 800\u00D7600 60.317 Hz", 6);
		lst_pllStd.addItem (frases, "For SVGA 800\u00D7600 72.188 Hz", 7);
		lst_pllStd.addItem (frases, "For SVGA 800\u00D7600 75 Hz", 8);
		lst_pllStd.addItem (frases, "For SVGA 800\u00D7600 85.061 Hz", 9);
		lst_pllStd.addItem (frases, "For XGA 1024\u00D7768 60.004 Hz", 10);
		lst_pllStd.addItem (frases, "For XGA 1024\u00D7768 70.068 Hz", 11);
		lst_pllStd.addItem (frases, "For XGA 1024\u00D7768 75.029 Hz", 12);
		lst_pllStd.addItem (frases, "For XGA 1024\u00D7768 84.997 Hz", 13);
		lst_pllStd.addItem (frases, "For WXGA 1280\u00D7768 59.995 Hz", 14);
		lst_pllStd.addItem (frases, "For WXGA 1280\u00D7768 59.87 Hz", 15);
		lst_pllStd.addItem (frases, "For WXGA 1280\u00D7768 74.893 Hz", 16);
		lst_pllStd.addItem (frases, "For WXGA 1280\u00D7768 84.837 Hz", 17);
		lst_pllStd.addItem (frases, "For SXGA 1280\u00D71024 60.02 Hz", 18);
		lst_pllStd.addItem (frases, "For SXGA 1280\u00D71024 75.025 Hz", 19);
		lst_pllStd.addItem (frases, "For SXGA 1280\u00D71024 85.024 Hz", 20);
		lst_pllStd.addItem (frases, "For SXGA+ 1400\u00D71050 59.948 Hz", 21);
		lst_pllStd.addItem (frases, "For SXGA+ 1400\u00D71050 59.978 Hz", 22);
		lst_pllStd.addItem (frases, "For SXGA+ 1400\u00D71050 74.867 Hz", 23);
		lst_pllStd.addItem (frases, "For WXGA+ 1440\u00D7900 59.901 Hz", 24);
		lst_pllStd.addItem (frases, "For WXGA+ 1440\u00D7900 59.887 Hz", 25);
		lst_pllStd.addItem (frases, "For WXGA+ 1440\u00D7900 74.984 Hz", 26);
		lst_pllStd.addItem (frases, "For WXGA+ 1440\u00D7900 84.842 Hz", 27);
		lst_pllStd.addItem (frases, "For UXGA 1600\u00D71200 60 Hz", 28);
		lst_pllStd.addItem (frases, "For Video 720\u00D7480i 29.97 Hz", 29);
		lst_pllStd.addItem (frases, "For Video 720\u00D7576i 25 Hz", 30);
		lst_pllStd.addItem (frases, "For Video 720\u00D7480p 59.94 Hz", 31);
		lst_pllStd.addItem (frases, "For Video 720\u00D7576p 60 Hz", 32);
		lst_pllStd.addItem (frases, "For Video 1280\u00D7720p 60 Hz", 33);
		lst_pllStd.addItem (frases, "For Video 1280\u00D7720p 50 Hz", 34);
		lst_pllStd.addItem (frases, "For Video 1920\u00D71080i 60 Hz", 35);
		lst_pllStd.addItem (frases, "For Video 1920\u00D71080i 50 Hz", 36);
		lst_pllStd.addItem (frases, "For Video 1920\u00D71080p 60 Hz", 37);
		lst_pllStd.addItem (frases, "For Video 1920\u00D71080p 50 Hz", 38);

		lst_pllStd.fixVar ();

		// The lower bound .001 keeps the rate positive in this field, although setMuiInput may
		// still load 0 after pllStd clears pllRate in raw mode.
		ni_lineRate = 
			new MuiNumInput
			(
				this, frases, "Horz. Line Rate", null,
				new RefDblVar (0.),
				new MoiConstraintDblFreq (.001, 9.9E+99),
				new MoiStrDblFreq (102, 3, MuiStyle.intWidth, 3*0x80000, 0x80000, 0x80000),
				new MoiIncDecDbl (1.),
				MuiStyle.intWidth,
				-1069481984
			);

		// 1..100000 pixel clocks per line. In mode 0 this becomes pllRate[2] and then the divider.
		ni_pixelClks = 
			new MuiNumInput
			(
				this, frases, "Pixel Clocks per Line", null,
				new RefIntVar (0),
				new MoiConstraintLong (1, 100000),
				new MoiStrLong (10),
				new MoiIncDecLong (1),
				MuiStyle.intWidth,
				-1069481984
			);

		// Runs before any widget is loaded, so the record's PLL fields already match its pllStd
		// when setMuiInput fills the widgets at the end of the constructor.
		pllStd ();

		swingSetLayout (new GridBagLayout ());

		// Holds every PLL-related input. Its contents come from two sources, the raw register
		// fields and the preset or line-rate inputs, and setMuiDisable decides which are active.
		MuiBoxN boxPll = new MuiBoxN (frases, "PLL", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (boxPll, 0, -1, 1, 2, GridBagConstraints.EAST, lst_pllStd);
		AwtX.gridBagAdd (boxPll, 2, -1, 1, 1, GridBagConstraints.EAST, ni_pllDiv, MuiStyle.getScaledVerticalInsets (50));
		AwtX.gridBagAdd (boxPll, 2, -1, 1, 1, GridBagConstraints.EAST, ni_pllControlVco);
		AwtX.gridBagAdd (boxPll, 2, -1, 1, 1, GridBagConstraints.EAST, ni_pllControlCpc);
		AwtX.gridBagAdd (boxPll, 2, -1, 1, 1, GridBagConstraints.EAST, ni_pllPhaseSelect);
		AwtX.gridBagAdd (boxPll, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lineRate, MuiStyle.getScaledVerticalInsets (50));
		AwtX.gridBagAdd (boxPll, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pixelClks);
		AwtX.gridBagAdd (boxPll, 1, -1, 1, 1, GridBagConstraints.EAST, new Label (" "));

		MuiBoxN box10 = new MuiBoxN (frases, "10", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box10, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_sogThresholdThreshold);
		AwtX.gridBagAdd (box10, 1, -1, 1, 1, 1., 0., GridBagConstraints.EAST, gon_sogThreshold);

		MuiBoxN box22 = new MuiBoxN (frases, "22", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box22, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_miscControl4YAdjustDelay);
		AwtX.gridBagAdd (box22, 1, -1, 1, 1, 1., 0., GridBagConstraints.EAST, gon_miscControl4);

		MuiBoxN box0E = new MuiBoxN (frases, "0E", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box0E, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, gon_syncControl1);

		MuiBoxN box17 = new MuiBoxN (frases, "17", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box17, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, gon_miscControl2);

		MuiBoxN box19 = new MuiBoxN (frases, "19", new GridBagLayout (), 3407872);
		// GridLayout with 0 rows and 2 columns fills row by row. With the items added in
		// alternating pairs, each column gathers the choices of one pair of selectors.
		gon_inputMuxSelect1.setLayout (new GridLayout (0, 2));
		AwtX.gridBagAdd (box19, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, gon_inputMuxSelect1);

		MuiBoxN box36 = new MuiBoxN (frases, "36", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box36, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, gon_syncBypass);

		MuiBoxN box05To07 = new MuiBoxN (frases, "05 - 07", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box05To07, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_clampStart);
		AwtX.gridBagAdd (box05To07, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_clampWidth);
		AwtX.gridBagAdd (box05To07, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_hsyncOutputWidth);

		MuiBoxN box11To13 = new MuiBoxN (frases, "11 - 13", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box11To13, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_syncSeparatorThreshold);
		AwtX.gridBagAdd (box11To13, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_pllPreCoast);
		AwtX.gridBagAdd (box11To13, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_pllPostCoast);

		MuiBoxN box21 = new MuiBoxN (frases, "21", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box21, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_hsyncOutputStart);

		MuiBoxN box2F = new MuiBoxN (frases, "2F", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box2F, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_rgbCoarseClampCurrent);
		AwtX.gridBagAdd (box2F, 1, -1, 1, 1, 1., 0., GridBagConstraints.EAST, gon_rgbCoarseClampControl);

		MuiBoxN box30 = new MuiBoxN (frases, "30", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box30, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_sogCoarseClampCurrent);
		AwtX.gridBagAdd (box30, 1, -1, 1, 1, 1., 0., GridBagConstraints.EAST, gon_sogCoarseClampControl);

		MuiBoxN box31 = new MuiBoxN (frases, "31", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box31, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_alcPlacement);

		MuiBoxN box35 = new MuiBoxN (frases, "35", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box35, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_vsyncAlignment);

		MuiBoxN box3D = new MuiBoxN (frases, "3D", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box3D, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_lineLengthTolerance);

		MuiBoxN box3F = new MuiBoxN (frases, "3F", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box3F, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, lst_videoBandwidthControl);

		MuiBoxN box44To49 = new MuiBoxN (frases, "44 - 49", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box44To49, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_vblkField0LineOffset);
		AwtX.gridBagAdd (box44To49, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_vblkField1LineOffset);
		AwtX.gridBagAdd (box44To49, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_vblkField0Duration);
		AwtX.gridBagAdd (box44To49, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_vblkField1Duration);
		AwtX.gridBagAdd (box44To49, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_fbitField0StartLineOffset);
		AwtX.gridBagAdd (box44To49, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_fbitField1StartLineOffset);

		// Groups all three views of register 0x2C: the numeric bias, the bias presets and the trim
		// clamp current.
		MuiBoxN box2C = new MuiBoxN (frases, "2C", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box2C, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_adcSetupBias);
		AwtX.gridBagAdd (box2C, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, dox_adcSetupBias);
		AwtX.gridBagAdd (box2C, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_adcSetupTrimClamp);

		MuiBoxN box2E = new MuiBoxN (frases, "2E", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box2E, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_sogClampCharge);
		AwtX.gridBagAdd (box2E, 1, -1, 1, 1, 1., 0., GridBagConstraints.EAST, gon_sogClamp);

		MuiBoxN box28 = new MuiBoxN (frases, "28", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box28, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, lst_alcFilterVertical);
		AwtX.gridBagAdd (box28, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, lst_alcFilterHorizontal);

		MuiBoxN box0F = new MuiBoxN (frases, "0F", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box0F, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, gon_pllAndClampControl);

		MuiBoxN box15 = new MuiBoxN (frases, "15", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box15, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, gon_outputFormatter);

		MuiBoxN box16 = new MuiBoxN (frases, "16", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box16, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, gon_miscControl1);

		MuiBoxN box18 = new MuiBoxN (frases, "18", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box18, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, gon_miscControl3);

		MuiBoxN box1A = new MuiBoxN (frases, "1A", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box1A, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, lst_inputMuxSelectSogFilter);
		AwtX.gridBagAdd (box1A, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, lst_inputMuxSelectClampFilter);
		AwtX.gridBagAdd (box1A, 1, -1, 1, 2, 1., 0., GridBagConstraints.EAST, gon_inputMuxSelect2);

		MuiBoxN box26 = new MuiBoxN (frases, "26", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box26, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, gon_alcEnable);

		MuiBoxN box2A = new MuiBoxN (frases, "2A", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box2A, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_fineClampTime);
		AwtX.gridBagAdd (box2A, 1, -1, 1, 1, 1., 0., GridBagConstraints.EAST, gon_fineClampControl);

		MuiBoxN box2B = new MuiBoxN (frases, "2B", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box2B, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, gon_powerControl);

		MuiBoxN box2D = new MuiBoxN (frases, "2D", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box2D, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_coarseClampControlCharge);
		AwtX.gridBagAdd (box2D, 1, -1, 1, 1, 1., 0., GridBagConstraints.EAST, gon_coarseClampControl);

		MuiBoxN box34 = new MuiBoxN (frases, "34", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box34, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_macStripperWidth);

		// Boxes are shown in register order
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, boxPll);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box05To07);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box0E);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box0F);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box10);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box11To13);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box15);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box16);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box17);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box18);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box19);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box1A);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box21);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box22);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box26);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box28);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box2A);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box2B);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box2C);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box2D);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box2E);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box2F);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box30);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box31);
		// Although box34 is built last, it is added here so that register 0x34 appears between
		// 0x31 and 0x35.
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box34);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box35);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box36);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box3D);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box3F);
		AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box44To49);

		// setMuiDisable only reads vidformat.pllStd, so running it before the widgets are loaded
		// is fine. setMuiInput then replaces every placeholder RefIntVar(0) with the record's real
		// values.
		setMuiDisable ();
		setMuiInput ();
	}

	/**
	 * Rewrites the record's PLL fields from pllStd. With 65535, pllRate is cleared and the raw
	 * fields are kept. With 0, pllControl, pllDiv and pllPhase are derived from pllRate. With
	 * 1..38, a table gives divider, control and line rate. Any other code leaves the record
	 * unchanged.
	 */
	private
	void pllStd ()
	{
		if (vidformat.pllStd == 65535)
		{
			// Clearing the line rate ratio makes setMuiInput take its pllRate[1] == 0 branch and
			// show a line rate of 0, with 0 pixel clocks.
			vidformat.pllRate [0] = 0;
			vidformat.pllRate [1] = 0;
			vidformat.pllRate [2] = 0;

			return;

		}
		else if (vidformat.pllStd == 0)
		{
			// In this mode pllRate[2] holds the pixel clocks per line that getMuiInput copied from
			// ni_pixelClks.
			int Vtot = vidformat.pllRate [2];
			// The unary plus has no effect, so this is pllRate[0] / pllRate[1] * Vtot / 1000, the
			// line rate times clocks per line over 1000. For example, 31.469 × 800 / 1000 =
			// 25.175. A zero denominator gives infinity or NaN, which fails every < test below and
			// takes the last branch.
			double Htot = (double) vidformat.pllRate [0] / + (double) vidformat.pllRate [1] * Vtot / 1000.;

			double ICP = 0;
			int K_VCO = 0;

			// VCO range and charge pump current follow from the pixel rate
			if (Htot < 36)
			{
				K_VCO = 0;

				ICP = 75;

			} else if (Htot < 70)
			{
				K_VCO = 1;

				ICP = 85;

			} else if (Htot < 135)
			{
				K_VCO = 2;

				ICP = 150;

			} else
			{
				K_VCO = 3;

				ICP = 200;
			}

			// Scales the current down by the clocks per line and caps the result at 7 so it fits
			// three bits. For example, ICP 75 with Vtot 800 gives 40 × 75 / 800 = 3.75, which
			// rounds to 4. A Vtot of 0 gives infinity, capped to 7.
			int ICPMULT = IntX.round (Math.min (7., 40. * ICP / Vtot));

			// Uses the same layout that setMuiInput decodes: gain in bits 6..7 and charge pump in
			// bits 3..5. Gain 3 with pump 4 gives 0xE0, which is stored as the byte -32.
			vidformat.pllControl = (byte) (K_VCO << 6 | ICPMULT << 3);
			// Here the divider is the plain clocks per line, with no shift. The preset path below
			// builds the same value from an integer and a fractional part.
			vidformat.pllDiv = (short) (Vtot);
			vidformat.pllPhase = 0;

			return;
		}

		int divInt = 0;
		int divFrc = 0;
		int KvcoIcp = 0;
		int phaseSel = 0;

		int Vtot = 0;

		double Hfreq = 0;

		// Each case sets divider parts, a control byte, a phase, the total clocks per line and a
		// line rate. In every case phaseSel is 0, and divInt × 16 + divFrc / 16 equals Vtot.
		switch (vidformat.pllStd)
		{
		case 1: // VGA 640x480 59.94 Hz
			divInt = 50;
			divFrc = 0;
			KvcoIcp = (1 << 5) | (0 << 3);
			phaseSel = 0;

			Vtot = 800;

			Hfreq = 31.469;

			break;

		case 2: // VGA 640x480 72.809 Hz

			divInt = 52;
			divFrc = 0;
			KvcoIcp = (1 << 5) | (0 << 3);
			phaseSel = 0;

			Vtot = 832;

			Hfreq = 37.861;

			break;

		// Shows a fractional divider: 52 × 16 + 128 / 16 = 832 + 8 = 840, matching Vtot.
		case 3: // VGA 640x480 75 Hz

			divInt = 52;
			divFrc = 128;
			KvcoIcp = (1 << 5) | (0 << 3);
			phaseSel = 0;

			Vtot = 840;

			Hfreq = 37.5;

			break;

		case 4: // VGA 640x480 85.008 Hz

			divInt = 52;
			divFrc = 0;
			KvcoIcp = (3 << 5) | (0 << 3);
			phaseSel = 0;

			Vtot = 832;

			Hfreq = 43.269;

			break;

		case 5: // SVGA 800x600 56.25 Hz

			divInt = 64;
			divFrc = 0;
			KvcoIcp = (2 << 5) | (3 << 3);
			phaseSel = 0;

			Vtot = 1024;

			Hfreq = 35.156;

			break;

		case 6: // SVGA 800x600 60.317 Hz

			divInt = 66;
			divFrc = 0;
			KvcoIcp = (2 << 5) | (3 << 3);
			phaseSel = 0;

			Vtot = 1056;

			Hfreq = 37.879;

			break;

		case 7: // SVGA 800x600 72.188 Hz

			divInt = 65;
			divFrc = 0;
			KvcoIcp = (2 << 5) | (3 << 3);
			phaseSel = 0;

			Vtot = 1040;

			Hfreq = 48.077;

			break;

		case 8: // SVGA 800x600 75 Hz

			divInt = 66;
			divFrc = 0;
			KvcoIcp = (2 << 5) | (3 << 3);
			phaseSel = 0;

			Vtot = 1056;

			Hfreq = 46.875;

			break;

		case 9: // SVGA 800x600 85.061 Hz

			divInt = 65;
			divFrc = 128;
			KvcoIcp = (2 << 5) | (3 << 3);
			phaseSel = 0;

			Vtot = 1048;

			Hfreq = 53.674;

			break;

		case 10: // XGA 1024x768 60.004 Hz

			divInt = 84;
			divFrc = 0;
			KvcoIcp = (2 << 5) | (3 << 3);
			phaseSel = 0;

			Vtot = 1344;

			Hfreq = 48.363;

			break;

		case 11: // XGA 1024x768 70.068 Hz

			divInt = 83;
			divFrc = 0;
			KvcoIcp = (5 << 5) | (1 << 3);
			phaseSel = 0;

			Vtot = 1328;

			Hfreq = 56.476;

			break;

		case 12: // XGA 1024x768 75.029 Hz

			divInt = 82;
			divFrc = 0;
			KvcoIcp = (5 << 5) | (1 << 3);
			phaseSel = 0;

			Vtot = 1312;

			Hfreq = 60.023;

			break;

		case 13: // XGA 1024x768 84.997 Hz

			divInt = 86;
			divFrc = 0;
			KvcoIcp = (5 << 5) | (0 << 3);
			phaseSel = 0;

			Vtot = 1376;

			Hfreq = 68.677;

			break;

		case 14: // WXGA 1280x768 59.995 Hz

			divInt = 90; 
			divFrc = 0;
			KvcoIcp = (2 << 5) | (2 << 3);
			phaseSel = 0;

			Vtot = 1440;

			Hfreq = 47.396;

			break;

		case 15: // WXGA 1280x768 59.87 Hz

			divInt = 104;
			divFrc = 0;
			KvcoIcp = (5 << 5) | (0 << 3);
			phaseSel = 0;

			Vtot = 1664;

			Hfreq = 47.779;

			break;

		case 16: // WXGA 1280x768 74.893 Hz

			divInt = 106;
			divFrc = 0;
			KvcoIcp = (5 << 5) | (0 << 3);
			phaseSel = 0;

			Vtot = 1696;

			Hfreq = 60.289;

			break;

		case 17: // WXGA 1280x768 84.837 Hz

			divInt = 107;
			divFrc = 0;
			KvcoIcp = (5 << 5) | (0 << 3);
			phaseSel = 0;

			Vtot = 1712;

			Hfreq = 68.633;

			break;

		// Cases 18 and 19 share the divider 105 × 16 + 8 = 1688 and differ only in the control
		// byte and the line rate.
		case 18: // SXGA 1280x1024 60.02 Hz

			divInt = 105;
			divFrc = 128;
			KvcoIcp = (5 << 5) | (0 << 3);
			phaseSel = 0;

			Vtot = 1688;

			Hfreq = 63.981;

			break;

		case 19: // SXGA 1280x1024 75.025 Hz

			divInt = 105;
			divFrc = 128;
			KvcoIcp = (7 << 5) | (1 << 3);
			phaseSel = 0;

			Vtot = 1688;

			Hfreq = 79.976;

			break;

		case 20: // SXGA 1280x1024 85.024 Hz

			divInt = 108;
			divFrc = 0;
			KvcoIcp = (7 << 5) | (1 << 3);
			phaseSel = 0;

			Vtot = 1728;

			Hfreq = 91.146;

			break;

		case 21: // SXGA+ 1400x1050 59.948 Hz

			divInt = 97;
			divFrc = 128;
			KvcoIcp = (5 << 5) | (0 << 3);
			phaseSel = 0;

			Vtot = 1560;

			Hfreq = 64.744;

			break;

		case 22: // SXGA+ 1400x1050 59.978 Hz

			divInt = 116;
			divFrc = 128;
			KvcoIcp = (4 << 5) | (3 << 3);
			phaseSel = 0;

			Vtot = 1864;

			Hfreq = 65.317;

			break;

		case 23: // SXGA+ 1400x1050 74.867 Hz

			divInt = 118;
			divFrc = 128;
			KvcoIcp = (7 << 5) | (0 << 3);
			phaseSel = 0;

			Vtot = 1896;

			Hfreq = 82.278;

			break;

		case 24: // WXGA+ 1440x900 59.901 Hz

			divInt = 100;
			divFrc = 0;
			KvcoIcp = (5 << 5) | (0 << 3);
			phaseSel = 0;

			Vtot = 1600;

			Hfreq = 55.469;

			break;

		case 25: // WXGA+ 1440x900 59.887 Hz

			divInt = 119;
			divFrc = 0;
			KvcoIcp = (4 << 5) | (3 << 3);
			phaseSel = 0;

			Vtot = 1904;

			Hfreq = 55.935;

			break;

		case 26: // WXGA+ 1440x900 74.984 Hz

			divInt = 121;
			divFrc = 0;
			KvcoIcp = (7 << 5) | (0 << 3);
			phaseSel = 0;

			Vtot = 1936;

			Hfreq = 70.635;

			break;

		case 27: // WXGA+ 1440x900 84.842 Hz

			divInt = 122;
			divFrc = 0;
			KvcoIcp = (7 << 5) | (0 << 3);
			phaseSel = 0;

			Vtot = 1952;

			Hfreq = 80.430;

			break;

		case 28: // UXGA 1600x1200 60 Hz

			divInt = 135;
			divFrc = 0;
			KvcoIcp = (7 << 5) | (0 << 3);
			phaseSel = 0;

			Vtot = 2160;

			Hfreq = 75.0;

			break;

		// 53 × 16 + 160 / 16 = 848 + 10 = 858. Case 31 uses the same divider with twice the line
		// rate.
		case 29: // 720x480i

			divInt = 53;
			divFrc = 160;
			KvcoIcp = (0 << 5) | (3 << 3);
			phaseSel = 0;

			Vtot = 858;

			Hfreq = 15.734;

			break;

		case 30: // 720x576i

			divInt = 54;
			divFrc = 0;
			KvcoIcp = (0 << 5) | (3 << 3);
			phaseSel = 0;

			Vtot = 864;

			Hfreq = 15.625;

			break;

		case 31: // 720x480p

			divInt = 53;
			divFrc = 160;
			KvcoIcp = (0 << 5) | (3 << 3);
			phaseSel = 0;

			Vtot = 858;

			Hfreq = 31.469;

			break;

		case 32: // 720x576p

			divInt = 54;
			divFrc = 0;
			KvcoIcp = (0 << 5) | (3 << 3);
			phaseSel = 0;

			Vtot = 864;

			Hfreq = 31.250;

			break;

		// 103 × 16 + 32 / 16 = 1650. With the line rate of 45 this gives 45 × 1650 / 1000 = 74.25
		// in the product used by mode 0.
		case 33: // 1280x720p 60 Hz

			divInt = 103;
			divFrc = 32;
			KvcoIcp = (5 << 5) | (0 << 3);
			phaseSel = 0;

			Vtot = 1650;

			Hfreq = 45;

			break;

		case 34: // 1280x720p 50 Hz

			divInt = 123;
			divFrc = 192;
			KvcoIcp = (4 << 5) | (3 << 3);
			phaseSel = 0;

			Vtot = 1980;

			Hfreq = 37.5;

			break;

		case 35: // 1920x1080i 60 Hz

			divInt = 137;
			divFrc = 128;
			KvcoIcp = (4 << 5) | (3 << 3);
			phaseSel = 0;

			Vtot = 2200;

			Hfreq = 33.75;

			break;

		case 36: // 1920x1080i 50 Hz

			divInt = 165;
			divFrc = 0;
			KvcoIcp = (4 << 5) | (2 << 3);
			phaseSel = 0;

			Vtot = 2640;

			Hfreq = 28.125;

			break;

		case 37: // 1920x1080p 60 Hz

			divInt = 137;
			divFrc = 128;
			KvcoIcp = (7 << 5) | (0 << 3);
			phaseSel = 0;

			Vtot = 2200;

			Hfreq = 67.5;

			break;

		case 38: // 1920x1080p 50 Hz

			divInt = 165;
			divFrc = 0;
			KvcoIcp = (6 << 5) | (3 << 3);
			phaseSel = 0;

			Vtot = 2640;

			Hfreq = 56.25;

			break;

		// Codes outside 1..38 that are neither 0 nor 65535 return here, leaving every PLL field of
		// the record as it was.
		default: return;
		}

		// Packs the integer part above four bits taken from the top of divFrc. All divFrc values
		// here are multiples of 16, so the shift loses nothing. For example, 137 and 128 give 2192
		// | 8 = 2200.
		vidformat.pllDiv = (short)((divInt << 4) | (divFrc >> 4));

		vidformat.pllControl = (byte) KvcoIcp;
		vidformat.pllPhase = (byte) phaseSel;

		// Converts the table's line rate into an integer pair that setMuiInput divides back as
		// pllRate[0] / pllRate[1], so the line-rate field shows the preset's rate.
		int[] freqRatio = IntX.doubleToRatio (Hfreq, 0x40000000 /* 2^30 */, 0);

		vidformat.pllRate [0] = freqRatio [0];
		vidformat.pllRate [1] = freqRatio [1];

		// Keeping the clocks per line in pllRate[2] lets the pixel-clock field show the preset's
		// total even though it stays disabled.
		vidformat.pllRate [2] = Vtot;
	}

	/**
	 * Raw PLL registers are editable only in mode 65535, and the line rate and pixel clocks only
	 * in mode 0. The second argument to setActive for those two is 0 in raw mode and 4 otherwise,
	 * and 4 for the raw fields in every mode.
	 */
	private
	void setMuiDisable ()
	{
		ni_pllDiv.setActive (vidformat.pllStd == 65535, 4);
		ni_pllControlVco.setActive (vidformat.pllStd == 65535, 4);
		ni_pllControlCpc.setActive (vidformat.pllStd == 65535, 4);
		ni_pllPhaseSelect.setActive (vidformat.pllStd == 65535, 4);

		ni_lineRate.setActive 
		(
			vidformat.pllStd == 0,

			vidformat.pllStd == 65535 ? 
				0 : 4
		);

		ni_pixelClks.setActive 
		(
			vidformat.pllStd == 0,

			vidformat.pllStd == 65535 ? 
				0 : 4
		);
	}

	/**
	 * Copies every widget into the record, packing shared registers with masks and shifts. The PLL
	 * fields are always written from their widgets, even in preset modes, because pllStd runs
	 * right after this and overwrites them whenever the mode is not 65535.
	 */
	private
	void getMuiInput (Object source)
	{
		// The line rate is kept as a ratio. setMuiInput divides the two parts to get it back.
		int[] freqRatio = IntX.doubleToRatio (((RefDbl) ni_lineRate.getTheVar ()).get (), 0x40000000 /* 2^30 */, 0);

		vidformat.pllRate [0] = freqRatio [0];
		vidformat.pllRate [1] = freqRatio [1];

		vidformat.pllRate [2] = ((RefInt) ni_pixelClks.getTheVar ()).get ();

		// The new mode is stored before pllStd runs, so pllStd in muiAction acts on the user's
		// latest selection.
		vidformat.pllStd = (lst_pllStd.getTheVar ()).get ();

		vidformat.pllControl = (byte) 
			((((RefInt) ni_pllControlVco.getTheVar ()).get () << 6) |
				(((RefInt) ni_pllControlCpc.getTheVar ()).get () << 3));

		vidformat.pllDiv = (short) ((RefInt) ni_pllDiv.getTheVar ()).get ();

		// Maps 0..348.75 degrees onto codes 0..31, rounds, and shifts the code into bits 3..7. For
		// example, 90 degrees is 90 / 11.25 = 8, giving 8 << 3 = 0x40. setMuiInput undoes this
		// with interpolateXtoY.
		vidformat.pllPhase = (byte) 
		(
			IntX.round 
			(
				MathX.interpolateYtoX 
				(
					MathX.toDegrees (((RefDbl) ni_pllPhaseSelect.getTheVar ()).get ()), 0, 31, 0, 348.75
				)
			)
			<< 3
		);

		vidformat.clampWidth = (byte) (((RefInt) ni_clampWidth.getTheVar ()).get ());
		vidformat.clampStart = (byte) (((RefInt) ni_clampStart.getTheVar ()).get ());
		vidformat.hsyncOutputWidth = (byte) (((RefInt) ni_hsyncOutputWidth.getTheVar ()).get ());

		vidformat.macStripperWidth = (byte) (((RefInt) ni_macStripperWidth.getTheVar ()).get ());

		vidformat.syncControl1 = (byte) (gon_syncControl1.getTheVar ()).get ();
		vidformat.pllAndClampControl = (byte) (gon_pllAndClampControl.getTheVar ()).get ();

		// The low 3 bits are the clamp-select checkboxes and bits 3..7 are the rounded threshold
		// code 0..31. For example, code 10 with red and green mid-level set gives 10 << 3 | 0x03 =
		// 0x53.
		vidformat.sogThreshold = (byte) 
		(
			((gon_sogThreshold.getTheVar ()).get () & 0x07) | 
			(IntX.round (((RefDbl)ni_sogThresholdThreshold.getTheVar ()).get ()) << 3) 
		);

		vidformat.syncSeparatorThreshold = (byte) (((RefInt) ni_syncSeparatorThreshold.getTheVar ()).get ());

		vidformat.pllPreCoast = (byte) (((RefInt) ni_pllPreCoast.getTheVar ()).get ());
		vidformat.pllPostCoast = (byte) (((RefInt) ni_pllPostCoast.getTheVar ()).get ());

		vidformat.outputFormatter = (byte) (gon_outputFormatter.getTheVar ()).get ();

		// Masking the group with 0x8f and the delay with 0x07 keeps each from spilling into the
		// other's bits.
		vidformat.miscControl4 = (byte) 
		(
			((gon_miscControl4.getTheVar ()).get () & 0x8f) |
			((((RefInt) ni_miscControl4YAdjustDelay.getTheVar ()).get () & 0x07) << 4)
		);

		vidformat.miscControl1 = (byte) (gon_miscControl1.getTheVar ()).get ();

		vidformat.miscControl2 = (byte) (gon_miscControl2.getTheVar ()).get ();
		vidformat.miscControl3 = (byte) (gon_miscControl3.getTheVar ()).get ();
		
		vidformat.inputMuxSelect1 = (byte) (gon_inputMuxSelect1.getTheVar ()).get ();
		// A plain OR works because the three sources use disjoint bits. 10 MHz (0x40) with 1.7 MHz
		// (0x20) and the H-PLL clock item (0x02) gives 0x62.
		vidformat.inputMuxSelect2 = (byte) 
			(
				(gon_inputMuxSelect2.getTheVar ()).get () |
				(lst_inputMuxSelectSogFilter.getTheVar ()).get () |
				(lst_inputMuxSelectClampFilter.getTheVar ()).get ()
			);

		vidformat.alcEnable = (byte) (gon_alcEnable.getTheVar ()).get ();
		// The vertical code in bits 3..6 and the horizontal code in bits 0..2 do not overlap, so
		// OR-ing them keeps both.
		vidformat.alcFilter = (byte) (
			(lst_alcFilterVertical.getTheVar ()).get () | 
				(lst_alcFilterHorizontal.getTheVar ()).get ()); 

		vidformat.fineClampControl = (byte) (gon_fineClampControl.getTheVar ()).get ();
		// Compound assignment narrows back to byte implicitly. Time 2 with only red enabled gives
		// 0x01 | 2 << 3 = 0x11.
		vidformat.fineClampControl |= ((RefInt) ni_fineClampTime.getTheVar ()).get () << 3;

		vidformat.powerControl = (byte) (gon_powerControl.getTheVar ()).get ();

		// Chooses which widget supplies the bias nibble. A preset click writes the preset, and any
		// other change writes the numeric bias, so whichever the user last touched wins. For
		// example, the >110 MSPS preset with 10 µA gives 8 << 4 | 4 = 0x84.
		if (source == dox_adcSetupBias)
		{
			vidformat.adcSetup = 
			(byte) 
			(
				(adcSetupTrimClamp (((RefInt) ni_adcSetupTrimClamp.getTheVar ()).get ())
					& 0x0f) | 
					(((dox_adcSetupBias.getTheVar ()).get ()) << 4)
			);

		} else
		{
			vidformat.adcSetup = 
			(byte) 
			(
				(adcSetupTrimClamp (((RefInt) ni_adcSetupTrimClamp.getTheVar ()).get ())
					& 0x0f) | 
					((((RefInt) ni_adcSetupBias.getTheVar ()).get ()) << 4)
			);
		}

		// Charge 3 with all three channels enabled gives 3 << 6 | 0x07 = 0xC7.
		vidformat.coarseClampControl = (byte) 
		(
			((gon_coarseClampControl.getTheVar ()).get () & 0x3f) | 
			((((RefInt) ni_coarseClampControlCharge.getTheVar ()).get ()) << 6)
		);


		// Enabled with charge 2 gives 0x80 | 2 << 5 = 0xC0.
		vidformat.sogClamp = (byte) 
		(
			((gon_sogClamp.getTheVar ()).get () & 0x80) | 
				((((RefInt) ni_sogClampCharge.getTheVar ()).get () ) << 5)
		);


		vidformat.syncBypass = (byte) (gon_syncBypass.getTheVar ()).get ();

		vidformat.hsyncOutputStart = (byte) (((RefInt) ni_hsyncOutputStart.getTheVar ()).get ());

		// The group supplies only bits 6..7 and the current fills bits 0..5, for example 0x40 | 37
		// = 0x65. The SOG register below follows the same split.
		vidformat.rgbCoarseClampControl = (byte) 
			(
				((gon_rgbCoarseClampControl.getTheVar ()).get () & 0xc0) |
				(((RefInt) ni_rgbCoarseClampCurrent.getTheVar ()).get ())
			);

		vidformat.sogCoarseClampControl = (byte) 
			(
				((gon_sogCoarseClampControl.getTheVar ()).get () & 0xc0) |
				(((RefInt) ni_sogCoarseClampCurrent.getTheVar ()).get ())
			);

		vidformat.alcPlacement = (byte) (((RefInt) ni_alcPlacement.getTheVar ()).get ());
		// Negative values become their two's-complement byte here, and setMuiInput sign-extends
		// them back.
		vidformat.vsyncAlignment = (byte) (((RefInt) ni_vsyncAlignment.getTheVar ()).get ());
		vidformat.lineLengthTolerance = (byte) (((RefInt) ni_lineLengthTolerance.getTheVar ()).get ());
		// Register 0x3F comes from the list, whose values are the codes 0..15.
		vidformat.videoBandwidthControl = (byte) (lst_videoBandwidthControl.getTheVar ()).get ();
		vidformat.fbitField0StartLineOffset = (byte) (((RefInt) ni_fbitField0StartLineOffset.getTheVar ()).get ());
		vidformat.fbitField1StartLineOffset = (byte) (((RefInt) ni_fbitField1StartLineOffset.getTheVar ()).get ());

		vidformat.vblkField0LineOffset = (byte) (((RefInt) ni_vblkField0LineOffset.getTheVar ()).get ());
		vidformat.vblkField1LineOffset = (byte) (((RefInt) ni_vblkField1LineOffset.getTheVar ()).get ());
		vidformat.vblkField0Duration = (byte) (((RefInt) ni_vblkField0Duration.getTheVar ()).get ());
		vidformat.vblkField1Duration = (byte) (((RefInt) ni_vblkField1Duration.getTheVar ()).get ());
	}

	/**
	 * Loads every widget from the record, splitting shared registers with the same masks and
	 * shifts that getMuiInput uses to pack them. Bytes are masked before use because Java bytes
	 * are signed, and otherwise 0x84 would read back as -124.
	 */
	private
	void setMuiInput ()
	{
		// Guards against a zero denominator, which pllStd leaves in raw mode, by showing 0 instead
		// of dividing.
		ni_lineRate.updateVar
		(
			new RefDblVar 
			(
				vidformat.pllRate[1] == 0 ? 0. :  (double) vidformat.pllRate[0] / + (double) vidformat.pllRate[1]
			)
		); 

		ni_pixelClks.updateVar (new RefIntVar (vidformat.pllRate [2]));

		lst_pllStd.updateVar (new RefIntVar (vidformat.pllStd));

		ni_pllControlVco.updateVar (new RefIntVar ((vidformat.pllControl >> 6) & 0x3));
		ni_pllControlCpc.updateVar (new RefIntVar ((vidformat.pllControl >> 3) & 0x7));

		// The & 0xffff mask undoes the sign of the short, so a divider up to 0xfff reads back as a
		// positive value.
		ni_pllDiv.updateVar (new RefIntVar (vidformat.pllDiv & 0xffff));
		// Takes the five-bit code from bits 3..7 and turns it back into degrees and then radians.
		// For example, pllPhase 0x40 gives code 8, then 90 degrees.
		ni_pllPhaseSelect.updateVar 
		(
			new RefDblVar 
			(
				MathX.toRadians 
				(
					MathX.interpolateXtoY ((vidformat.pllPhase >> 3) & 0x1f, 0, 31, 0, 348.75)
				)
			)
		);

		ni_clampWidth.updateVar (new RefIntVar (vidformat.clampWidth & 0xff));
		ni_clampStart.updateVar (new RefIntVar (vidformat.clampStart & 0xff));
		ni_hsyncOutputWidth.updateVar (new RefIntVar (vidformat.hsyncOutputWidth & 0xff));

		ni_macStripperWidth.updateVar (new RefIntVar (vidformat.macStripperWidth & 0xff));

		gon_syncControl1.updateVar (new RefIntVar (vidformat.syncControl1 & 0xff));
		gon_pllAndClampControl.updateVar (new RefIntVar (vidformat.pllAndClampControl & 0xff));

		// Loads the raw code 0..31 into the threshold field, which shows it scaled to millivolts,
		// while the clamp selects go to the group below.
		ni_sogThresholdThreshold.updateVar 
			(new RefDblVar ((vidformat.sogThreshold & 0xff) >> 3));

		gon_sogThreshold.updateVar (new RefIntVar (vidformat.sogThreshold & 0x07));
		
		ni_syncSeparatorThreshold.updateVar 
			(new RefIntVar (vidformat.syncSeparatorThreshold & 0xff));
		
		ni_pllPreCoast.updateVar (new RefIntVar (vidformat.pllPreCoast & 0xff));
		ni_pllPostCoast.updateVar (new RefIntVar (vidformat.pllPostCoast & 0xff));

		gon_outputFormatter.updateVar (new RefIntVar (vidformat.outputFormatter & 0xff));
	
		gon_miscControl1.updateVar (new RefIntVar (vidformat.miscControl1 & 0xff));

		gon_miscControl2.updateVar (new RefIntVar (vidformat.miscControl2 & 0xff));
		gon_miscControl3.updateVar (new RefIntVar (vidformat.miscControl3 & 0xff));

		gon_inputMuxSelect1.updateVar (new RefIntVar (vidformat.inputMuxSelect1 & 0xff));
		// The low nibble goes to the group, and the two masks below give the filter lists their
		// already-shifted values 0x00..0xc0 and 0x00..0x20.
		gon_inputMuxSelect2.updateVar (new RefIntVar (vidformat.inputMuxSelect2 & 0x0f));

		lst_inputMuxSelectSogFilter.updateVar 
			(new RefIntVar (vidformat.inputMuxSelect2 & 0xc0));

		lst_inputMuxSelectClampFilter.updateVar 
			(new RefIntVar (vidformat.inputMuxSelect2 & 0x30));

		ni_hsyncOutputStart.updateVar (new RefIntVar (vidformat.hsyncOutputStart & 0xff));

		ni_miscControl4YAdjustDelay.updateVar 
			(new RefIntVar ((vidformat.miscControl4 & 0x70) >> 4));

		gon_miscControl4.updateVar (new RefIntVar (vidformat.miscControl4 & 0x8f));

		// Only bit 7 of alcEnable is shown. getMuiInput writes the group's int back whole.
		gon_alcEnable.updateVar (new RefIntVar (vidformat.alcEnable & 0x80));
		lst_alcFilterVertical.updateVar (new RefIntVar (vidformat.alcFilter & 0x78)); 
		lst_alcFilterHorizontal.updateVar (new RefIntVar (vidformat.alcFilter & 0x07)); 


		gon_fineClampControl.updateVar (new RefIntVar (vidformat.fineClampControl & 0x87));
		// Bits 3..4 hold the time constant, and the group gets the remaining item bits through &
		// 0x87.
		ni_fineClampTime.updateVar (new RefIntVar ((vidformat.fineClampControl >> 3) & 0x03));

		gon_powerControl.updateVar (new RefIntVar (vidformat.powerControl & 0xff));

		// Both bias views get the high nibble, so the numeric field shows a chosen preset code
		// such as 8.
		ni_adcSetupBias.updateVar (new RefIntVar ((vidformat.adcSetup & 0xf0) >> 4));
		dox_adcSetupBias.updateVar (new RefIntVar ((vidformat.adcSetup & 0xf0)>> 4));

		// Turns the 0..15 code back into microamps, for example code 4 into 2 + 2 × 4 = 10.
		ni_adcSetupTrimClamp.updateVar 
		(
			new RefIntVar (adcSetupTrimClampInverse (vidformat.adcSetup & 0x0f))
		);

		gon_coarseClampControl.updateVar (new RefIntVar (vidformat.coarseClampControl & 0x07));
		ni_coarseClampControlCharge.updateVar 
			(new RefIntVar ((vidformat.coarseClampControl & 0xc0) >> 6));

		gon_sogClamp.updateVar (new RefIntVar (vidformat.sogClamp & 0x80));
		ni_sogClampCharge.updateVar (new RefIntVar ((vidformat.sogClamp & 0x60) >> 5));

		ni_rgbCoarseClampCurrent.updateVar (new RefIntVar (vidformat.rgbCoarseClampControl & 0x3f));
		gon_rgbCoarseClampControl.updateVar (new RefIntVar (vidformat.rgbCoarseClampControl & 0xc0));

		ni_sogCoarseClampCurrent.updateVar (new RefIntVar (vidformat.sogCoarseClampControl & 0x3f));
		gon_sogCoarseClampControl.updateVar (new RefIntVar (vidformat.sogCoarseClampControl & 0xc0));

		ni_alcPlacement.updateVar (new RefIntVar (vidformat.alcPlacement & 0xff));
		// Masking to 0..255 and then sign-extending 8 bits turns 0xFD back into -3, which fits the
		// field's -128..127 range.
		ni_vsyncAlignment.updateVar 
			(new RefIntVar (IntX.signExtend (vidformat.vsyncAlignment & 0xff, 8)));

		// Only bits 0..3 of syncBypass belong to the group's polarity and bypass items.
		gon_syncBypass.updateVar (new RefIntVar (vidformat.syncBypass & 0x0f));

		ni_lineLengthTolerance.updateVar (new RefIntVar (vidformat.lineLengthTolerance & 0x7f));
		ni_videoBandwidthControl.updateVar 
			(new RefIntVar (vidformat.videoBandwidthControl & 0x0f));

		lst_videoBandwidthControl.updateVar 
			(new RefIntVar (vidformat.videoBandwidthControl & 0x0f));

		ni_vblkField0LineOffset.updateVar (new RefIntVar (vidformat.vblkField0LineOffset & 0xff));
		ni_vblkField1LineOffset.updateVar (new RefIntVar (vidformat.vblkField1LineOffset & 0xff));
		ni_vblkField0Duration.updateVar (new RefIntVar (vidformat.vblkField0Duration & 0xff));
		ni_vblkField1Duration.updateVar (new RefIntVar (vidformat.vblkField1Duration & 0xff));

		ni_fbitField0StartLineOffset.updateVar 
			(new RefIntVar (vidformat.fbitField0StartLineOffset & 0xff));

		ni_fbitField1StartLineOffset.updateVar 
			(new RefIntVar (vidformat.fbitField1StartLineOffset & 0xff));
	}

	/**
	 * Returns the same object the panel edits, not a copy, so later edits keep changing what the
	 * caller holds.
	 */
	public
	Kxca310format getTheVar ()
	{
		return vidformat;
	}

	/**
	 * Swaps in a new record, normalizes its PLL fields with pllStd, and reloads and re-enables the
	 * widgets. It does not call the notifee, so only user edits are reported.
	 */
	public
	void setVar (Kxca310format vidformat)
	{
		this.vidformat = vidformat;

		pllStd ();
		setMuiInput ();
		setMuiDisable ();
	}

	/**
	 * The order matters. getMuiInput captures the edit first, pllStd then derives the PLL fields
	 * from the new mode, setMuiInput shows the derived values, and setMuiDisable updates which
	 * fields are active. Only source is used, to choose the bias widget.
	 */
	@Override
	public
	void muiAction (Object source, Object value, Object extra)
	{
		getMuiInput (source);
		pllStd ();
		setMuiInput ();
		setMuiDisable ();

		// The panel is sent as the source and the edited record as the value, so the listener can
		// read every register from one object.
		if (notifee != null) 
			notifee.muiAction (this, vidformat, null);
	}

	/**
	 * Maps microamps 2..32 to codes 0..15 with integer division. For example, 2 gives 0 and 32
	 * gives 15, and an odd input such as 3 rounds down to 0.
	 */
	private
	int adcSetupTrimClamp (int codes)
	{
		return (codes - 2) / 2;
	}

	/**
	 * The inverse of adcSetupTrimClamp for codes 0..15, giving 2..32 µA. For example, code 15
	 * gives 32.
	 */
	private
	int adcSetupTrimClampInverse (int adcSetupTrimClamp)
	{
		return 2 + 2 * adcSetupTrimClamp;
	}

	/**
	 * Converts a threshold code to millivolts at 350/31 per step. For example, code 31 gives 350
	 * and code 10 gives about 112.9.
	 */
	private
	double sogThresholdValue (int code)
	{
		return 350 * code / 31.;
	}

	/**
	 * The inverse of sogThresholdValue, rounded to the nearest code. For example, 112.9 gives
	 * round(9.999...) = 10.
	 */
	private
	int sogThresholdThreshold (double volts)
	{
		return IntX.round (volts * 31./ 350.);
	}

}
