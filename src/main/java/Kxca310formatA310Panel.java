/**
  * GUI panel to edit Kxca310format data.
  */
class Kxca310formatA310Panel
	   extends MuiPanel
	implements MuiInputee
	{
	/**
	 * Listener told after every edit through muiAction. It receives this panel as sender and the
	 * edited format object as data. Null is allowed, and then no one is told.
	 */
	MuiInputee notifee;

	/**
	 * Format object the panel edits in place. getMuiInput writes every register field back into it
	 * and setMuiInput reads them out. setVar can swap it for another object, after which edits go
	 * to the new one, and getTheVar hands out this same reference.
	 */
	Kxca310format vidformat;

	/**
	 * Horizontal line rate as a frequency held in a double. It can be edited only when the PLL
	 * list holds the 'RATE' code, and it is stored in the format as the integer ratio pllRate[0] /
	 * pllRate[1].
	 */
	MuiNumInput ni_lineRate;
	/**
	 * Pixel clocks per line, from 1 to 100000. It is stored as pllRate[2] and can be edited only
	 * together with the line rate, in 'RATE' mode.
	 */
	MuiNumInput ni_pixelClk;

	/**
	 * PLL timing mode list. Its value goes to vidformat.pllStd, and setMuiDisable uses that value
	 * to decide whether the PLL parameter group or the line rate group can be edited.
	 */
	MuiListInput lst_pllStd;

	/**
	 * The four PLL parameter controls can be edited only in 'PLLr' mode. VCO gain and charge pump
	 * current share one byte, pllControl, so getMuiInput packs them together and setMuiInput
	 * splits them apart.
	 */
	MuiNumInput ni_pllDiv;
	MuiNumInput ni_pllControlVco;
	MuiNumInput ni_pllControlCpc;
	MuiNumInput ni_pllPhaseSelect;
	MuiNumInput ni_clampWidth;
	MuiNumInput ni_clampStart;
	MuiNumInput ni_hsyncOutputWidth;
	/**
	 * Each MuiGOnInput field holds a whole register byte as an int and offers labeled choices for
	 * each bit field. Most are copied to and from the format unchanged, but gon_sogThreshold and
	 * gon_miscControl4 hold only part of their register.
	 */
	MuiGOnInput gon_syncControl1;
	MuiGOnInput gon_pllAndClampControl;
	/**
	 * Holds the upper five bits (7..3) of the SOG threshold register; gon_sogThreshold holds the
	 * lower three bits of the same register.
	 */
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
	/**
	 * Holds bits 6..4 of the register that gon_miscControl4 also holds; that control covers only
	 * bits 7, 3, 1 and 0 (mask 0x8F).
	 */
	MuiNumInput ni_miscControl4YAdjustDelay;
	MuiGOnInput gon_alcEnable;
	MuiGOnInput gon_alcFilter;
	MuiGOnInput gon_fineClampControl;
	MuiGOnInput gon_powerControl;
	MuiGOnInput gon_adcSetup;
	MuiGOnInput gon_coarseClampControl;
	MuiGOnInput gon_sogClamp;
	MuiNumInput ni_rgbCoarseClampControl;
	MuiNumInput ni_sogCoarseClampControl;
	MuiNumInput ni_alcPlacement;
	/**
	 * The only signed numeric field, from -128 to 127. It is stored as a two's-complement byte and
	 * sign-extended when read back.
	 */
	MuiNumInput ni_vsyncAlignment;
	MuiGOnInput gon_syncBypass;
	MuiNumInput ni_lineLengthTolerance;
	MuiNumInput ni_videoBandwidthControl;
	MuiNumInput ni_vblkField0LineOffset;
	MuiNumInput ni_vblkField1LineOffset;
	MuiNumInput ni_vblkField0Duration;
	MuiNumInput ni_vblkField1Duration;
	MuiNumInput ni_fbitField0StartLineOffset;
	MuiNumInput ni_fbitField1StartLineOffset;

	/**
	 * Builds every control bound to a zero placeholder variable, then sets which controls can be
	 * edited from vidformat.pllStd, and finally loads all of them from vidformat. vidformat must
	 * be non-null because the two calls at the end read its fields at once. Its pllRate array must
	 * hold at least three entries.
	 */
	public Kxca310formatA310Panel
		(
		MuiInputee notifee,
		Kxca310format vidformat
		)
		{
		this.notifee = notifee;
		this.vidformat = vidformat;

		// Phrase source passed to every control for its label, choice and tip text.
		MoiFrases frases = new MoiFrases(this.getClass());

		// Twelve-bit divider, from 0 to 0xFFF (4095). As the tip says, it spans two registers, and
		// it is kept whole in the short pllDiv.
		ni_pllDiv=new MuiNumInput(this,frases,"H-PLL Feedback Divider",null,new RefIntVar(0),
			new MoiConstraintLong(0L,0xFFFL),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_pllDiv.setTip(frases,"Register 0x01 & 0x02");

		// Two-bit field, from 0 to 3, packed into bits 7..6 of pllControl.
		ni_pllControlVco=new MuiNumInput(this,frases,"H-PLL VCO Gain",null,new RefIntVar(0),
			new MoiConstraintLong(0L,3L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_pllControlVco.setTip(frases,"Register 0x03");

		// Three-bit field, from 0 to 7, packed into bits 5..3 of pllControl.
		ni_pllControlCpc=new MuiNumInput(this,frases,"H-PLL Charge Pump Current",null,new RefIntVar(0),
			new MoiConstraintLong(0L,7L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_pllControlCpc.setTip(frases,"Register 0x03");

		// Phase is edited as an angle in radians from 0 to 348.75 degrees, in steps of 11.25
		// degrees. Since 348.75 is 31 × 11.25, each step matches one of the 32 five-bit codes
		// stored in bits 7..3 of pllPhase.
		ni_pllPhaseSelect=new MuiNumInput(this,frases,"H-PLL Phase",null,new RefDblVar(0.0),
			new MoiConstraintDblAngle(MathX.toRadians(0.0),MathX.toRadians(348.75)),
			new MoiStrDblAngle(2,MuiStyle1.intWidth,true,true),
			new MoiIncDecDblAngle(MathX.toRadians(11.25)),MuiStyle1.intWidth,0xC0410000);
		ni_pllPhaseSelect.setTip(frases,"Register 0x04");

		// Eight-bit values like this one range from 0 to 255 and are narrowed to a byte on write,
		// so 200 is stored as -56. setMuiInput masks with 0xFF to read 200 back.
		ni_clampStart=new MuiNumInput(this,frases,"Clamp Start",null,new RefIntVar(0),
			new MoiConstraintLong(0L,255L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_clampStart.setTip(frases,"Register 0x05");

		ni_clampWidth=new MuiNumInput(this,frases,"Clamp Width",null,new RefIntVar(0),
			new MoiConstraintLong(0L,255L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_clampWidth.setTip(frases,"Register 0x06");

		ni_hsyncOutputWidth=new MuiNumInput(this,frases,"HSYNC Output Width",null,new RefIntVar(0),
			new MoiConstraintLong(0L,255L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_hsyncOutputWidth.setTip(frases,"Register 0x07");

		// In each addItem call, the first number is the value of one bit field and the second is
		// the mask that value lies within. Choices with the same mask are alternatives for one
		// field: 0x80 with mask 0x80 sets bit 7, and 0 with mask 0x80 clears it.
		gon_syncControl1 = new MuiGOnInput(this,new RefIntVar(0),true,0x20030);
		gon_syncControl1.addItem(frases,"HSYNC Polarity: Auto",0,0x80,true);
		gon_syncControl1.addItem(frases,"HSYNC Polarity: Override",0x80,0x80,true);

		gon_syncControl1.addItem(frases,"HSYNC Input Polarity: Active Low",0,0x40,true);
		gon_syncControl1.addItem(frases,"HSYNC Input Polarity: Active High",0x40,0x40,true);

		gon_syncControl1.addItem(frases,"HSYNC Output Polarity: Active Low",0,0x20,true);
		gon_syncControl1.addItem(frases,"HSYNC Output Polarity: Active High",0x20,0x20,true);

		// Bits 4 and 3 form an auto/override flag and a source choice for HSYNC; bits 1 and 0
		// further down repeat the same pattern for VSYNC.
		gon_syncControl1.addItem(frases,"HSYNC Select: Auto",0,0x10,true);
		gon_syncControl1.addItem(frases,"HSYNC Select: Override",0x10,0x10,true);

		gon_syncControl1.addItem(frases,"HSYNC Select: Selected HSYNC Input",0,0x08,true);
		gon_syncControl1.addItem(frases,"HSYNC Select: Selected SOG Input",0x08,0x08,true);

		gon_syncControl1.addItem(frases,"VSYNC Output Polarity: Active Low",0,0x04,true);
		gon_syncControl1.addItem(frases,"VSYNC Output Polarity: Active High",0x04,0x04,true);

		gon_syncControl1.addItem(frases,"VSYNC Select: Auto",0,0x02,true);
		gon_syncControl1.addItem(frases,"VSYNC Select: Override",0x02,0x02,true);

		gon_syncControl1.addItem(frases,"VSYNC Select: Selected VSYNC Input",0,0x01,true);
		gon_syncControl1.addItem(frases,"VSYNC Select: Selected SOG Input",0x01,0x01,true);

		gon_syncControl1.setTip(frases,"Register 0x0E");

		// Register 0x0F uses all eight bits, each a single-bit field, from clamp function in bit 7
		// down to ADC test in bit 0.
		gon_pllAndClampControl = new MuiGOnInput(this,new RefIntVar(0),true,0x20030);
		gon_pllAndClampControl.addItem(frases,"Clamp Function: Internal Fine Clamp & ALC Timing",0,0x80,true);
		gon_pllAndClampControl.addItem(frases,"Clamp Function: External Fine Clamp & ALC Timing",0x80,0x80,true);

		gon_pllAndClampControl.addItem(frases,"Clamp Polarity: Active High Clamp Pulse",0,0x40,true);
		gon_pllAndClampControl.addItem(frases,"Clamp Polarity: Active Low Clamp Pulse",0x40,0x40,true);

		gon_pllAndClampControl.addItem(frases,"Coast Select: External H-PLL Coast Timing",0,0x20,true);
		gon_pllAndClampControl.addItem(frases,"Coast Select: Internal H-PLL Coast Timing",0x20,0x20,true);

		gon_pllAndClampControl.addItem(frases,"Coast Polarity: Auto",0,0x10,true);
		gon_pllAndClampControl.addItem(frases,"Coast Polarity: Override",0x10,0x10,true);

		gon_pllAndClampControl.addItem(frases,"Coast Polarity Change: Active Low",0,0x08,true);
		gon_pllAndClampControl.addItem(frases,"Coast Polarity Change: Active High",0x08,0x08,true);

		gon_pllAndClampControl.addItem(frases,"Seek Mode Override: Auto Power Managment",0,0x04,true);
		gon_pllAndClampControl.addItem(frases,"Seek Mode Override: Override Power Managment",0x04,0x04,true);

		gon_pllAndClampControl.addItem(frases,"Chip Power: Powered Down",0,0x02,true);
		gon_pllAndClampControl.addItem(frases,"Chip Power: Normal Operation",0x02,0x02,true);

		gon_pllAndClampControl.addItem(frases,"ADC Test: Disabled",0,0x01,true);
		gon_pllAndClampControl.addItem(frases,"ADC Test: Enabled",0x01,0x01,true);

		gon_pllAndClampControl.setTip(frases,"Register 0x0F");

		// Five-bit threshold, from 0 to 31, which getMuiInput places in bits 7..3 of sogThreshold.
		ni_sogThresholdThreshold=new MuiNumInput(this,frases,"SOG Threshold",null,new RefIntVar(0),
			new MoiConstraintLong(0L,31L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_sogThresholdThreshold.setTip(frases,"Register 0x10");

		// Only bits 2..0 are offered here, and getMuiInput keeps just those bits of this control
		// (& 7) before it merges in the threshold.
		gon_sogThreshold = new MuiGOnInput(this,new RefIntVar(0),true,0x20030);
		gon_sogThreshold.addItem(frases,"Blue Clamp Select: Bottom-Level Fine Clamp",0,0x04,true);
		gon_sogThreshold.addItem(frases,"Blue Clamp Select: Mid-Level Fine Clamp",0x04,0x04,true);

		gon_sogThreshold.addItem(frases,"Green Clamp Select: Bottom-Level Fine Clamp",0,0x02,true);
		gon_sogThreshold.addItem(frases,"Green Clamp Select: Mid-Level Fine Clamp",0x02,0x02,true);

		gon_sogThreshold.addItem(frases,"Red Clamp Select: Bottom-Level Fine Clamp",0,0x01,true);
		gon_sogThreshold.addItem(frases,"Red Clamp Select: Mid-Level Fine Clamp",0x01,0x01,true);

		gon_sogThreshold.setTip(frases,"Register 0x10");

		ni_syncSeparatorThreshold=new MuiNumInput(this,frases,"Sync Separator Threshold",null,new RefIntVar(0),
			new MoiConstraintLong(0L,255L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_syncSeparatorThreshold.setTip(frases,"Register 0x11");

		ni_pllPreCoast=new MuiNumInput(this,frases,"H-PLL Pre-Coast",null,new RefIntVar(0),
			new MoiConstraintLong(0L,255L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_pllPreCoast.setTip(frases,"Register 0x12");

		ni_pllPostCoast=new MuiNumInput(this,frases,"H-PLL Post-Coast",null,new RefIntVar(0),
			new MoiConstraintLong(0L,255L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_pllPostCoast.setTip(frases,"Register 0x13");

		gon_outputFormatter = new MuiGOnInput(this,new RefIntVar(0),true,0x20030);
		// Two-bit field in bits 6..5 (mask 0x60) with three listed codes: 0x00, 0x20 and 0x40.
		gon_outputFormatter.addItem(frases,"Output Code Range: RGB Coding Range",0,0x60,true);
		gon_outputFormatter.addItem(frases,"Output Code Range: Extended Coding Range",0x20,0x60,true);
		gon_outputFormatter.addItem(frases,"Output Code Range: ITU-R BT.601",0x40,0x60,true);

		gon_outputFormatter.addItem(frases,"Clamp Pulse: Reference to trailing edge of HSYNC",0,0x08,true);
		gon_outputFormatter.addItem(frases,"Clamp Pulse: Reference to leading edge of HSYNC",0x08,0x08,true);

		gon_outputFormatter.addItem(frases,"CbCr Order: CbCr",0,0x04,true);
		gon_outputFormatter.addItem(frases,"CbCr Order: CrCb",0x04,0x04,true);

		gon_outputFormatter.addItem(frases,"422/444 Output: 30 bit 4:4:4",0,0x02,true);
		gon_outputFormatter.addItem(frases,"422/444 Output: 20 bit 4:2:2",0x02,0x02,true);

		gon_outputFormatter.addItem(frases,"Embedded Sync: Disabled",0,0x01,true);
		gon_outputFormatter.addItem(frases,"Embedded Sync: Enabled",0x01,0x01,true);

		gon_outputFormatter.setTip(frases,"Register 0x15");

		gon_miscControl1 = new MuiGOnInput(this,new RefIntVar(0),true,0x20030);
		gon_miscControl1.addItem(frases,"CbCr Alignment: Alternate",0,0x10,true);
		gon_miscControl1.addItem(frases,"CbCr Alignment: Normal",0x10,0x10,true);

		gon_miscControl1.addItem(frases,"H-PLL Power: Normal Operation",0,0x02,true);
		gon_miscControl1.addItem(frases,"H-PLL Power: Powered Down",0x02,0x02,true);

		gon_miscControl1.addItem(frases,"H-PLL Start-Up Circuit: Disabled",0,0x01,true);
		gon_miscControl1.addItem(frases,"H-PLL Start-Up Circuit: Enabled",0x01,0x01,true);

		gon_miscControl1.setTip(frases,"Register 0x16");

		gon_miscControl2 = new MuiGOnInput(this,new RefIntVar(0),true,0x20030);
		// Three-bit field in bits 6..4 (mask 0x70). The listed codes are 0x00, 0x10, 0x40, 0x50,
		// 0x60 and 0x70.
		gon_miscControl2.addItem(frases,"Test Control Output: Field ID",0,0x70,true);
		gon_miscControl2.addItem(frases,"Test Control Output: Data Enable",0x10,0x70,true);
		gon_miscControl2.addItem(frases,"Test Control Output: Internal Clock Reference",0x40,0x70,true);
		gon_miscControl2.addItem(frases,"Test Control Output: Coast",0x50,0x70,true);
		gon_miscControl2.addItem(frases,"Test Control Output: Clamp Pulse",0x60,0x70,true);
		gon_miscControl2.addItem(frases,"Test Control Output: High Impredance Mode",0x70,0x70,true);

		gon_miscControl2.addItem(frases,"SOG Output: Enabled",0,0x02,true);
		gon_miscControl2.addItem(frases,"SOG Output: High Impedance Mode",0x02,0x02,true);

		gon_miscControl2.addItem(frases,"Outputs Enable: Enabled",0,0x01,true);
		gon_miscControl2.addItem(frases,"Outputs Enable: High Impedance Mode",0x01,0x01,true);

		gon_miscControl2.setTip(frases,"Register 0x17");

		gon_miscControl3 = new MuiGOnInput(this,new RefIntVar(0),true,0x20030);
		gon_miscControl3.addItem(frases,"Blank Enable: Normal Operation",0,0x20,true);
		gon_miscControl3.addItem(frases,"Blank Enable: Force Standard Blank Levels",0x20,0x20,true);

		gon_miscControl3.addItem(frases,"CSC Enable: CSC Block Bypassed",0,0x10,true);
		gon_miscControl3.addItem(frases,"CSC Enable: CSC Enabled",0x10,0x10,true);

		gon_miscControl3.addItem(frases,"Field ID Polarity: Normal",0,0x04,true);
		gon_miscControl3.addItem(frases,"Field ID Polarity: Output Inverted",0x04,0x04,true);

		gon_miscControl3.addItem(frases,"SOG Polarity: Normal",0,0x02,true);
		gon_miscControl3.addItem(frases,"SOG Polarity: Output Inverted",0x02,0x02,true);

		gon_miscControl3.addItem(frases,"Data Clocking: Clocked on Rising Edge",0,0x01,true);
		gon_miscControl3.addItem(frases,"Data Clocking: Clocked on Falling Edge",0x01,0x01,true);

		gon_miscControl3.setTip(frases,"Register 0x18");

		gon_inputMuxSelect1 = new MuiGOnInput(this,new RefIntVar(0),true,0x20030);
		// Four two-bit fields fill the byte, each with three codes, one per input. For example,
		// SOGIN_2, RIN_3, GIN_1 and BIN_2 give 0x40 | 0x20 | 0x00 | 0x01 = 0x61.
		gon_inputMuxSelect1.addItem(frases,"SOG Select: SOGIN_1",0,0xC0,true);
		gon_inputMuxSelect1.addItem(frases,"SOG Select: SOGIN_2",0x40,0xC0,true);
		gon_inputMuxSelect1.addItem(frases,"SOG Select: SOGIN_3",0x80,0xC0,true);

		gon_inputMuxSelect1.addItem(frases,"R/Pr Select: RIN_1",0,0x30,true);
		gon_inputMuxSelect1.addItem(frases,"R/Pr Select: RIN_2",0x10,0x30,true);
		gon_inputMuxSelect1.addItem(frases,"R/Pr Select: RIN_3",0x20,0x30,true);

		gon_inputMuxSelect1.addItem(frases,"G/Y Select: GIN_1",0,0x0C,true);
		gon_inputMuxSelect1.addItem(frases,"G/Y Select: GIN_2",0x04,0x0C,true);
		gon_inputMuxSelect1.addItem(frases,"G/Y Select: GIN_3",0x08,0x0C,true);

		gon_inputMuxSelect1.addItem(frases,"B/Pb Select: BIN_1",0,0x03,true);
		gon_inputMuxSelect1.addItem(frases,"B/Pb Select: BIN_2",0x01,0x03,true);
		gon_inputMuxSelect1.addItem(frases,"B/Pb Select: BIN_3",0x02,0x03,true);

		gon_inputMuxSelect1.setTip(frases,"Register 0x19");

		gon_inputMuxSelect2 = new MuiGOnInput(this,new RefIntVar(0),true,0x20030);
		// Holds a two-bit SOG filter field in bits 7..6, a two-bit coarse clamp filter field in
		// bits 5..4, and four single-bit choices in bits 3..0.
		gon_inputMuxSelect2.addItem(frases,"SOG Low Pass Filter: 2.5 MHz",0,0xC0,true);
		gon_inputMuxSelect2.addItem(frases,"SOG Low Pass Filter: 10 MHz",0x40,0xC0,true);
		gon_inputMuxSelect2.addItem(frases,"SOG Low Pass Filter: 33 MHz",0x80,0xC0,true);
		gon_inputMuxSelect2.addItem(frases,"SOG Low Pass Filter: Bypass",0xC0,0xC0,true);

		gon_inputMuxSelect2.addItem(frases,"Coarse Clamp Low Pass Filter: 4.8 MHz",0,0x30,true);
		gon_inputMuxSelect2.addItem(frases,"Coarse Clamp Low Pass Filter: 0.5 MHz",0x10,0x30,true);
		gon_inputMuxSelect2.addItem(frases,"Coarse Clamp Low Pass Filter: 1.7 MHz",0x20,0x30,true);

		gon_inputMuxSelect2.addItem(frases,"Sync Clock Select: Internal Reference",0,0x08,true);
		gon_inputMuxSelect2.addItem(frases,"Sync Clock Select: External Reference",0x08,0x08,true);

		gon_inputMuxSelect2.addItem(frases,"VSYNC Input: VSYNC_A",0,0x04,true);
		gon_inputMuxSelect2.addItem(frases,"VSYNC Input: VSYNC_B",0x04,0x04,true);

		gon_inputMuxSelect2.addItem(frases,"Pixel Clock Select: External Clock",0,0x02,true);
		gon_inputMuxSelect2.addItem(frases,"Pixel Clock Select: H-PLL Clock",0x02,0x02,true);

		gon_inputMuxSelect2.addItem(frases,"HSYNC Input: HSYNC_A",0,0x01,true);
		gon_inputMuxSelect2.addItem(frases,"HSYNC Input: HSYNC_B",0x01,0x01,true);

		gon_inputMuxSelect2.setTip(frases,"Register 0x1A");

		ni_hsyncOutputStart=new MuiNumInput(this,frases,"HSYNC Output Start",null,new RefIntVar(0),
			new MoiConstraintLong(0L,255L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_hsyncOutputStart.setTip(frases,"Register 0x21");

		// Only bits 7, 3, 1 and 0 are set through this control. Bits 6..4 belong to
		// ni_miscControl4YAdjustDelay, and getMuiInput merges them in.
		gon_miscControl4 = new MuiGOnInput(this,new RefIntVar(0),true,0x20030);
		gon_miscControl4.addItem(frases,"Sync Processing Reset: Normal Operation",0,0x80,true);
		gon_miscControl4.addItem(frases,"Sync Processing Reset: Reset",0x80,0x80,true);

		gon_miscControl4.addItem(frases,"Coast Signal: Internal Signal Enabled",0,0x08,true);
		gon_miscControl4.addItem(frases,"Coast Signal: Internal Signal Disabled",0x08,0x08,true);

		gon_miscControl4.addItem(frases,"VSYNC Select: VSOUT from Sync Separator",0,0x02,true);
		gon_miscControl4.addItem(frases,"VSYNC Select: VSOUT from Half Line Accumulator",0x02,0x02,true);

		gon_miscControl4.addItem(frases,"VSYNC Timing: Normal Operation",0,0x01,true);
		gon_miscControl4.addItem(frases,"VSYNC Timing: Bypass VSYNC Processing",0x01,0x01,true);

		gon_miscControl4.setTip(frases,"Register 0x22");

		// Three-bit delay, from 0 to 7, stored in bits 6..4 of miscControl4.
		ni_miscControl4YAdjustDelay=new MuiNumInput(this,frases,"Y Phase Delay",null,new RefIntVar(0),
			new MoiConstraintLong(0L,7L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_miscControl4YAdjustDelay.setTip(frases,"Register 0x22");

		gon_alcEnable = new MuiGOnInput(this,new RefIntVar(0),true,0x20030);
		gon_alcEnable.addItem(frases,"ALC: Disabled",0,0x80,true);
		gon_alcEnable.addItem(frases,"ALC: Enabled",0x80,0x80,true);

		gon_alcEnable.setTip(frases,"Register 0x26");

		gon_alcFilter = new MuiGOnInput(this,new RefIntVar(0),true,0x20030);
		// Four-bit vertical filter code in bits 6..3, where code n selects 2^n lines. For example,
		// 0x20 is code 4 and selects 16 lines. Codes 0 to 10 are listed.
		gon_alcFilter.addItem(frases,"ALC Vertical Filter: 1 Line",0,0x78,true);
		gon_alcFilter.addItem(frases,"ALC Vertical Filter: 2 Line",0x08,0x78,true);
		gon_alcFilter.addItem(frases,"ALC Vertical Filter: 4 Line",0x10,0x78,true);
		gon_alcFilter.addItem(frases,"ALC Vertical Filter: 8 Line",0x18,0x78,true);
		gon_alcFilter.addItem(frases,"ALC Vertical Filter: 16 Line",0x20,0x78,true);
		gon_alcFilter.addItem(frases,"ALC Vertical Filter: 32 Line",0x28,0x78,true);
		gon_alcFilter.addItem(frases,"ALC Vertical Filter: 64 Line",0x30,0x78,true);
		gon_alcFilter.addItem(frases,"ALC Vertical Filter: 128 Line",0x38,0x78,true);
		gon_alcFilter.addItem(frases,"ALC Vertical Filter: 256 Line",0x40,0x78,true);
		gon_alcFilter.addItem(frases,"ALC Vertical Filter: 512 Line",0x48,0x78,true);
		gon_alcFilter.addItem(frases,"ALC Vertical Filter: 1024 Line",0x50,0x78,true);

		// Three-bit horizontal code n in bits 2..0 selects 2^(n+1) taps, so 0x03 selects 16 taps.
		// OR-ing it with the vertical code gives the byte: 16 lines and 16 taps is 0x23.
		gon_alcFilter.addItem(frases,"ALC Horizontal Filter: 2 Tap",0,0x07,true);
		gon_alcFilter.addItem(frases,"ALC Horizontal Filter: 4 Tap",0x01,0x07,true);
		gon_alcFilter.addItem(frases,"ALC Horizontal Filter: 8 Tap",0x02,0x07,true);
		gon_alcFilter.addItem(frases,"ALC Horizontal Filter: 16 Tap",0x03,0x07,true);
		gon_alcFilter.addItem(frases,"ALC Horizontal Filter: 32 Tap",0x04,0x07,true);
		gon_alcFilter.addItem(frases,"ALC Horizontal Filter: 64 Tap",0x05,0x07,true);
		gon_alcFilter.addItem(frases,"ALC Horizontal Filter: 128 Tap",0x06,0x07,true);
		gon_alcFilter.addItem(frases,"ALC Horizontal Filter: 256 Tap",0x07,0x07,true);

		gon_alcFilter.setTip(frases,"Register 0x28");

		gon_fineClampControl = new MuiGOnInput(this,new RefIntVar(0),true,0x20030);
		gon_fineClampControl.addItem(frases,"Bottom-level Clamp Common Mode Offset: Disabled",0,0x80,true);
		gon_fineClampControl.addItem(frases,"Bottom-level Clamp Common Mode Offset: Enabled",0x80,0x80,true);

		gon_fineClampControl.addItem(frases,"Fine Clamp Time Constant: 0",0,0x18,true);
		gon_fineClampControl.addItem(frases,"Fine Clamp Time Constant: 1",0x08,0x18,true);
		gon_fineClampControl.addItem(frases,"Fine Clamp Time Constant: 2",0x10,0x18,true);
		gon_fineClampControl.addItem(frases,"Fine Clamp Time Constant: 3",0x18,0x18,true);

		gon_fineClampControl.addItem(frases,"Blue & Green Fine Clamp: Disabled",0,0x02,true);
		gon_fineClampControl.addItem(frases,"Blue & Green Fine Clamp: Enabled",0x02,0x02,true);

		gon_fineClampControl.addItem(frases,"Red Fine Clamp: Disabled",0,0x01,true);
		gon_fineClampControl.addItem(frases,"Red Fine Clamp: Enabled",0x01,0x01,true);

		gon_fineClampControl.setTip(frases,"Register 0x2A");

		gon_powerControl = new MuiGOnInput(this,new RefIntVar(0),true,0x20030);
		gon_powerControl.addItem(frases,"SOG Power: Normal",0,0x40,true);
		gon_powerControl.addItem(frases,"SOG Power: Power-down",0x40,0x40,true);

		gon_powerControl.addItem(frases,"Slicer Power: Normal",0,0x20,true);
		gon_powerControl.addItem(frases,"Slicer Power: Power-down",0x20,0x20,true);

		gon_powerControl.addItem(frases,"Reference Power: Normal",0,0x10,true);
		gon_powerControl.addItem(frases,"Reference Power: Power-down",0x10,0x10,true);

		gon_powerControl.addItem(frases,"Current Control Power: Normal",0,0x08,true);
		gon_powerControl.addItem(frases,"Current Control Power: Power-down",0x08,0x08,true);

		gon_powerControl.addItem(frases,"ADC Blue Channel Power: Normal",0,0x04,true);
		gon_powerControl.addItem(frases,"ADC Blue Channel Power: Power-down",0x04,0x04,true);

		gon_powerControl.addItem(frases,"ADC Green Channel Power: Normal",0,0x02,true);
		gon_powerControl.addItem(frases,"ADC Green Channel Power: Power-down",0x02,0x02,true);

		gon_powerControl.addItem(frases,"ADC Red Channel Power: Normal",0,0x01,true);
		gon_powerControl.addItem(frases,"ADC Red Channel Power: Power-down",0x01,0x01,true);

		gon_powerControl.setTip(frases,"Register 0x2B");

		gon_adcSetup = new MuiGOnInput(this,new RefIntVar(0),true,0x20030);
		// Two four-bit fields share the byte: ADC bias in the upper nibble and SOG coarse clamp
		// bias in the lower. ADC bias 10 with SOG bias 3 gives 0xA0 | 0x03 = 0xA3.
		gon_adcSetup.addItem(frases,"ADC Bias: 0",0,0xF0,true);
		gon_adcSetup.addItem(frases,"ADC Bias: 1",0x10,0xF0,true);
		gon_adcSetup.addItem(frases,"ADC Bias: 2",0x20,0xF0,true);
		gon_adcSetup.addItem(frases,"ADC Bias: 3",0x30,0xF0,true);
		gon_adcSetup.addItem(frases,"ADC Bias: 4",0x40,0xF0,true);
		gon_adcSetup.addItem(frases,"ADC Bias: 5",0x50,0xF0,true);
		gon_adcSetup.addItem(frases,"ADC Bias: 6",0x60,0xF0,true);
		gon_adcSetup.addItem(frases,"ADC Bias: 7",0x70,0xF0,true);
		gon_adcSetup.addItem(frases,"ADC Bias: 8",0x80,0xF0,true);
		gon_adcSetup.addItem(frases,"ADC Bias: 9",0x90,0xF0,true);
		gon_adcSetup.addItem(frases,"ADC Bias: 10",0xA0,0xF0,true);
		gon_adcSetup.addItem(frases,"ADC Bias: 11",0xB0,0xF0,true);
		gon_adcSetup.addItem(frases,"ADC Bias: 12",0xC0,0xF0,true);
		gon_adcSetup.addItem(frases,"ADC Bias: 13",0xD0,0xF0,true);
		gon_adcSetup.addItem(frases,"ADC Bias: 14",0xE0,0xF0,true);
		gon_adcSetup.addItem(frases,"ADC Bias: 15",0xF0,0xF0,true);

		gon_adcSetup.addItem(frases,"SOG Coarse Clamp Bias: 0",0,0x0F,true);
		gon_adcSetup.addItem(frases,"SOG Coarse Clamp Bias: 1",0x01,0x0F,true);
		gon_adcSetup.addItem(frases,"SOG Coarse Clamp Bias: 2",0x02,0x0F,true);
		gon_adcSetup.addItem(frases,"SOG Coarse Clamp Bias: 3",0x03,0x0F,true);
		gon_adcSetup.addItem(frases,"SOG Coarse Clamp Bias: 4",0x04,0x0F,true);
		gon_adcSetup.addItem(frases,"SOG Coarse Clamp Bias: 5",0x05,0x0F,true);
		gon_adcSetup.addItem(frases,"SOG Coarse Clamp Bias: 6",0x06,0x0F,true);
		gon_adcSetup.addItem(frases,"SOG Coarse Clamp Bias: 7",0x07,0x0F,true);
		gon_adcSetup.addItem(frases,"SOG Coarse Clamp Bias: 8",0x08,0x0F,true);
		gon_adcSetup.addItem(frases,"SOG Coarse Clamp Bias: 9",0x09,0x0F,true);
		gon_adcSetup.addItem(frases,"SOG Coarse Clamp Bias: 10",0x0A,0x0F,true);
		gon_adcSetup.addItem(frases,"SOG Coarse Clamp Bias: 11",0x0B,0x0F,true);
		gon_adcSetup.addItem(frases,"SOG Coarse Clamp Bias: 12",0x0C,0x0F,true);
		gon_adcSetup.addItem(frases,"SOG Coarse Clamp Bias: 13",0x0D,0x0F,true);
		gon_adcSetup.addItem(frases,"SOG Coarse Clamp Bias: 14",0x0E,0x0F,true);
		gon_adcSetup.addItem(frases,"SOG Coarse Clamp Bias: 15",0x0F,0x0F,true);

		gon_adcSetup.setTip(frases,"Register 0x2C");

		gon_coarseClampControl = new MuiGOnInput(this,new RefIntVar(0),true,0x20030);
		// Two-bit charge current in bits 7..6, with one enable bit per channel in bits 2..0.
		gon_coarseClampControl.addItem(frases,"Coarse Clamp Charge Current: 0",0,0xC0,true);
		gon_coarseClampControl.addItem(frases,"Coarse Clamp Charge Current: 1",0x40,0xC0,true);
		gon_coarseClampControl.addItem(frases,"Coarse Clamp Charge Current: 2",0x80,0xC0,true);
		gon_coarseClampControl.addItem(frases,"Coarse Clamp Charge Current: 3",0xC0,0xC0,true);

		gon_coarseClampControl.addItem(frases,"Blue Coarse Clamp: Disabled",0,0x04,true);
		gon_coarseClampControl.addItem(frases,"Blue Coarse Clamp: Enabled",0x04,0x04,true);

		gon_coarseClampControl.addItem(frases,"Green Coarse Clamp: Disabled",0,0x02,true);
		gon_coarseClampControl.addItem(frases,"Green Coarse Clamp: Enabled",0x02,0x02,true);

		gon_coarseClampControl.addItem(frases,"Red Coarse Clamp: Disabled",0,0x01,true);
		gon_coarseClampControl.addItem(frases,"Red Coarse Clamp: Enabled",0x01,0x01,true);

		gon_coarseClampControl.setTip(frases,"Register 0x2D");

		gon_sogClamp = new MuiGOnInput(this,new RefIntVar(0),true,0x20030);
		gon_sogClamp.addItem(frases,"SOG Clamp: Disabled",0,0x80,true);
		gon_sogClamp.addItem(frases,"SOG Clamp: Enabled",0x80,0x80,true);

		// Enable flag in bit 7 and two-bit charge current in bits 6..5 (mask 0x60).
		gon_sogClamp.addItem(frases,"SOG Coarse Clamp Charge Current: 0",0,0x60,true);
		gon_sogClamp.addItem(frases,"SOG Coarse Clamp Charge Current: 1",0x20,0x60,true);
		gon_sogClamp.addItem(frases,"SOG Coarse Clamp Charge Current: 2",0x40,0x60,true);
		gon_sogClamp.addItem(frases,"SOG Coarse Clamp Charge Current: 3",0x60,0x60,true);

		gon_sogClamp.setTip(frases,"Register 0x2E");

		// Six-bit value, from 0 to 63, so the byte written from it stays non-negative.
		ni_rgbCoarseClampControl=new MuiNumInput(this,frases,"RGB Coarse Clamp Leakage Current",null,new RefIntVar(0),
			new MoiConstraintLong(0L,63L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_rgbCoarseClampControl.setTip(frases,"Register 0x2F");

		ni_sogCoarseClampControl=new MuiNumInput(this,frases,"SOG Coarse Clamp Leakage Current",null,new RefIntVar(0),
			new MoiConstraintLong(0L,63L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_sogCoarseClampControl.setTip(frases,"Register 0x30");

		ni_alcPlacement=new MuiNumInput(this,frases,"ALC Placement",null,new RefIntVar(0),
			new MoiConstraintLong(0L,255L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_alcPlacement.setTip(frases,"Register 0x31");

		// The range -128 to 127 matches a two's-complement byte, so -3 is stored as 0xFD.
		ni_vsyncAlignment=new MuiNumInput(this,frases,"VSYNC Alignment",null,new RefIntVar(0),
			new MoiConstraintLong(-128L,127L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_vsyncAlignment.setTip(frases,"Register 0x35");

		gon_syncBypass = new MuiGOnInput(this,new RefIntVar(0),true,0x20030);
		gon_syncBypass.addItem(frases,"VSYNC Output Polarity: per Input Polarity",0,0x08,true);
		gon_syncBypass.addItem(frases,"VSYNC Output Polarity: Inverted",0x08,0x08,true);

		gon_syncBypass.addItem(frases,"HSYNC Output Polarity: per Input Polarity",0,0x04,true);
		gon_syncBypass.addItem(frases,"HSYNC Output Polarity: Inverted",0x04,0x04,true);

		gon_syncBypass.addItem(frases,"VSYNC Bypass: Normal Operation",0,0x02,true);
		gon_syncBypass.addItem(frases,"VSYNC Bypass: Bypassed",0x02,0x02,true);

		gon_syncBypass.addItem(frases,"HSYNC Bypass: Normal Operation",0,0x01,true);
		gon_syncBypass.addItem(frases,"HSYNC Bypass: Bypassed",0x01,0x01,true);

		gon_syncBypass.setTip(frases,"Register 0x36");

		// Seven-bit value, from 0 to 127. Like the other ranges below 128, it needs no unsigned
		// mask when read back.
		ni_lineLengthTolerance=new MuiNumInput(this,frases,"Line Length Tolerance",null,new RefIntVar(0),
			new MoiConstraintLong(0L,127L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_lineLengthTolerance.setTip(frases,"Register 0x3D");

		// Four-bit value, from 0 to 15.
		ni_videoBandwidthControl=new MuiNumInput(this,frases,"Video Bandwidth Control",null,new RefIntVar(0),
			new MoiConstraintLong(0L,15L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_videoBandwidthControl.setTip(frases,"Register 0x3F");

		ni_vblkField0LineOffset=new MuiNumInput(this,frases,"VBLK Field 0 Start Line Offset",null,new RefIntVar(0),
			new MoiConstraintLong(0L,255L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_vblkField0LineOffset.setTip(frases,"Register 0x44");

		ni_vblkField1LineOffset=new MuiNumInput(this,frases,"VBLK Field 1 Start Line Offset",null,new RefIntVar(0),
			new MoiConstraintLong(0L,255L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_vblkField1LineOffset.setTip(frases,"Register 0x45");

		ni_vblkField0Duration=new MuiNumInput(this,frases,"VBLK Field 0 Duration",null,new RefIntVar(0),
			new MoiConstraintLong(0L,255L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_vblkField0Duration.setTip(frases,"Register 0x46");

		ni_vblkField1Duration=new MuiNumInput(this,frases,"VBLK Field 1 Duration",null,new RefIntVar(0),
			new MoiConstraintLong(0L,255L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_vblkField1Duration.setTip(frases,"Register 0x47");

		ni_fbitField0StartLineOffset=new MuiNumInput(this,frases,"F-Bit Field 0 Start Line Offset",null,new RefIntVar(0),
			new MoiConstraintLong(0L,255L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_fbitField0StartLineOffset.setTip(frases,"Register 0x48");

		ni_fbitField1StartLineOffset=new MuiNumInput(this,frases,"F-Bit Field 1 Start Line Offset",null,new RefIntVar(0),
			new MoiConstraintLong(0L,255L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);
		ni_fbitField1StartLineOffset.setTip(frases,"Register 0x49");

		// The selected value becomes vidformat.pllStd. The two custom modes use four-character
		// codes, and the standard timings use small integers.
		lst_pllStd=new MuiListInput(this,new RefIntVar(0),frases,"PLL Timing Selection",MuiStyle1.intWidth,true,0);
		// 'PLLr' enables the four PLL parameter controls and 'RATE' enables the line rate and
		// pixel clock controls. Any other value leaves both groups inactive (see setMuiDisable).
		lst_pllStd.addItem(frases,"Custom - use PLL Parameters",IntX.CCCC('P','L','L','r'));
		lst_pllStd.addItem(frases,"Custom - from Line Rate & Pixel Clocks",IntX.CCCC('R','A','T','E'));

		// Standard modes are numbered 1 to 38 in list order, and pllStd holds these numbers for
		// them.
		lst_pllStd.addItem(frases,"VGA 640\u00D7480 59.94 Hz"              ,1);
		lst_pllStd.addItem(frases,"VGA 640\u00D7480 72.809 Hz"             ,2);
		lst_pllStd.addItem(frases,"VGA 640\u00D7480 75 Hz"                 ,3);
		lst_pllStd.addItem(frases,"VGA 640\u00D7480 85.008 Hz"             ,4);
		lst_pllStd.addItem(frases,"SVGA 800\u00D7600 56.25 Hz"             ,5);
		lst_pllStd.addItem(frases,"SVGA 800\u00D7600 60.317 Hz"            ,6);
		lst_pllStd.addItem(frases,"SVGA 800\u00D7600 72.188 Hz"            ,7);
		lst_pllStd.addItem(frases,"SVGA 800\u00D7600 75 Hz"                ,8);
		lst_pllStd.addItem(frases,"SVGA 800\u00D7600 85.061 Hz"            ,9);
		lst_pllStd.addItem(frases,"XGA 1024\u00D7768 60.004 Hz"            ,10);
		lst_pllStd.addItem(frases,"XGA 1024\u00D7768 70.068 Hz"            ,11);
		lst_pllStd.addItem(frases,"XGA 1024\u00D7768 75.029 Hz"            ,12);
		lst_pllStd.addItem(frases,"XGA 1024\u00D7768 84.997 Hz"            ,13);
		lst_pllStd.addItem(frases,"WXGA 1280\u00D7768 59.995 Hz"           ,14);
		lst_pllStd.addItem(frases,"WXGA 1280\u00D7768 59.87 Hz"            ,15);
		lst_pllStd.addItem(frases,"WXGA 1280\u00D7768 74.893 Hz"           ,16);
		lst_pllStd.addItem(frases,"WXGA 1280\u00D7768 84.837 Hz"           ,17);
		lst_pllStd.addItem(frases,"SXGA 1280\u00D71024 60.02 Hz"           ,18);
		lst_pllStd.addItem(frases,"SXGA 1280\u00D71024 75.025 Hz"          ,19);
		lst_pllStd.addItem(frases,"SXGA 1280\u00D71024 85.024 Hz"          ,20);
		lst_pllStd.addItem(frases,"SXGA+ 1400\u00D71050 59.948 Hz"         ,21);
		lst_pllStd.addItem(frases,"SXGA+ 1400\u00D71050 59.978 Hz"         ,22);
		lst_pllStd.addItem(frases,"SXGA+ 1400\u00D71050 74.867 Hz"         ,23);
		lst_pllStd.addItem(frases,"WXGA+ 1440\u00D7900 59.901 Hz"          ,24);
		lst_pllStd.addItem(frases,"WXGA+ 1440\u00D7900 59.887 Hz"          ,25);
		lst_pllStd.addItem(frases,"WXGA+ 1440\u00D7900 74.984 Hz"          ,26);
		lst_pllStd.addItem(frases,"WXGA+ 1440\u00D7900 84.842 Hz"          ,27);
		lst_pllStd.addItem(frases,"UXGA 1600\u00D71200 60 Hz"              ,28);
		lst_pllStd.addItem(frases,"Video 720\u00D7480i 29.97 Hz"           ,29);
		lst_pllStd.addItem(frases,"Video 720\u00D7576i 25 Hz"              ,30);
		lst_pllStd.addItem(frases,"Video 720\u00D7480p 59.94 Hz"           ,31);
		lst_pllStd.addItem(frases,"Video 720\u00D7576p 60 Hz"              ,32);
		lst_pllStd.addItem(frases,"Video 1280\u00D7720p 60 Hz"             ,33);
		lst_pllStd.addItem(frases,"Video 1280\u00D7720p 50 Hz"             ,34);
		lst_pllStd.addItem(frases,"Video 1920\u00D71080i 60 Hz"            ,35);
		lst_pllStd.addItem(frases,"Video 1920\u00D71080i 50 Hz"            ,36);
		lst_pllStd.addItem(frases,"Video 1920\u00D71080p 60 Hz"            ,37);
		lst_pllStd.addItem(frases,"Video 1920\u00D71080p 50 Hz"            ,38);

		lst_pllStd.fixVar();

		// The lower bound of 0.001 keeps a typed rate positive, but setMuiInput can still show 0
		// when the stored denominator is zero. This control and the pixel clock control have no
		// tip; they feed pllRate rather than a single register byte.
		ni_lineRate=new MuiNumInput(this,frases,"Horz. Line Rate",null,new RefDblVar(0.0),
			new MoiConstraintDblFreq(0.001,9.9e99),
			new MoiStrDblFreq(102,3,MuiStyle1.intWidth,0x180000,0x80000,0x80000),
			new MoiIncDecDbl(1.0),MuiStyle1.intWidth,0xC0410000);

		// Pixel clocks from 1 to 100000, copied into pllRate[2] unchanged.
		ni_pixelClk=new MuiNumInput(this,frases,"Pixel Clocks per Line",null,new RefIntVar(0),
			new MoiConstraintLong(1L,100000L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle1.intWidth,0xC0410000);

		// Both calls read the fields of the vidformat passed in, so the controls open showing its
		// contents and its mode's editable group.
		setMuiDisable();
		setMuiInput();
		}

	private void pllStd()
		{
		if (vidformat.pllStd==IntX.CCCC('P','L','L','r'))
			{
			return;
			}
		}

	/**
	 * Recomputes which controls can be edited from vidformat.pllStd alone. It must run after
	 * pllStd changes, as muiAction and setVar do. For any value other than the two custom codes,
	 * all six controls are set inactive.
	 */
	private void setMuiDisable()
		{
		ni_pllDiv           .setActive(vidformat.pllStd==IntX.CCCC('P','L','L','r'),4);
		ni_pllControlVco    .setActive(vidformat.pllStd==IntX.CCCC('P','L','L','r'),4);
		ni_pllControlCpc    .setActive(vidformat.pllStd==IntX.CCCC('P','L','L','r'),4);
		ni_pllPhaseSelect   .setActive(vidformat.pllStd==IntX.CCCC('P','L','L','r'),4);

		ni_lineRate.setActive(vidformat.pllStd==IntX.CCCC('R','A','T','E'),0);
		ni_pixelClk.setActive(vidformat.pllStd==IntX.CCCC('R','A','T','E'),0);
		}

	/**
	 * Copies every control back into vidformat, one field per register, and packs the controls
	 * that share a register. It overwrites all fields on each call, including the fields of
	 * controls that setMuiDisable made inactive, so those fields get whatever value the control
	 * last held.
	 */
	private void getMuiInput()
		{
		// The line rate is kept as the ratio pllRate[0] / pllRate[1], and the pixel clocks per
		// line in pllRate[2].
		int[] freqRatio = IntX.doubleToRatio(((RefDbl)ni_lineRate.getTheVar()).get(),0x40000000 /* 2^30 */,0);
		vidformat.pllRate[0] = freqRatio[0];
		vidformat.pllRate[1] = freqRatio[1];
		// The pixel clock count goes in as is, with no conversion.
		vidformat.pllRate[2] = ((RefInt)ni_pixelClk.getTheVar()).get();
		// The mode is read here so that setMuiDisable, which runs right after this in muiAction,
		// sees the newly chosen mode.
		vidformat.pllStd = lst_pllStd.getTheVar().get();

		// VCO gain goes to bits 7..6 and charge pump current to bits 5..3. VCO 2 and current 5
		// give 2<<6 | 5<<3 = 128 + 40 = 168 (0xA8), stored as the byte -88.
		vidformat.pllControl =
			(byte)(
				( ((RefInt     )ni_pllControlVco.getTheVar()).get() << 6 ) |
				( ((RefInt     )ni_pllControlCpc.getTheVar()).get() << 3 )
			);
		// The range 0 to 4095 fits in a short, so the cast keeps the full divider value.
		vidformat.pllDiv =
			(short)( ((RefInt     )ni_pllDiv         .getTheVar()).get() );
		// The angle is converted to degrees, mapped onto code 0..31 using the same end points as
		// setMuiInput, rounded to the nearest code, and shifted into bits 7..3. So 90 degrees is
		// code 8 and is stored as 8<<3 = 0x40.
		vidformat.pllPhase =
			(byte)( IntX.round(MathX.interpolateYtoX(MathX.toDegrees(((RefDbl)ni_pllPhaseSelect.getTheVar()).get()),0,31,0,348.75))<<3 );
		// Each eight-bit control from here on is narrowed to a byte, so values from 128 to 255
		// become negative bytes with the same bit pattern.
		vidformat.clampWidth =
			(byte)( ((RefInt     )ni_clampWidth         .getTheVar()).get() );
		vidformat.clampStart =
			(byte)( ((RefInt     )ni_clampStart         .getTheVar()).get() );
		vidformat.hsyncOutputWidth =
			(byte)( ((RefInt     )ni_hsyncOutputWidth         .getTheVar()).get() );
		// Register-wide choice controls are copied straight across, because their int already
		// holds the whole register byte.
		vidformat.syncControl1 =
			(byte)( gon_syncControl1.getTheVar().get() );
		vidformat.pllAndClampControl =
			(byte)( gon_pllAndClampControl.getTheVar().get() );
		// The low three clamp-select bits from the choice control are OR-ed with the threshold
		// shifted into bits 7..3. For example, threshold 15 with red and blue at mid-level (0x05)
		// gives 15<<3 | 5 = 0x7D.
		vidformat.sogThreshold =
			(byte)( (gon_sogThreshold.getTheVar().get() & 7) |
			(((RefInt)ni_sogThresholdThreshold.getTheVar()).get() << 3 ));
		vidformat.syncSeparatorThreshold =
			(byte)( ((RefInt     )ni_syncSeparatorThreshold        .getTheVar()).get() );
		vidformat.pllPreCoast =
			(byte)( ((RefInt     )ni_pllPreCoast        .getTheVar()).get() );
		vidformat.pllPostCoast =
			(byte)( ((RefInt     )ni_pllPostCoast        .getTheVar()).get() );
		vidformat.outputFormatter =
			(byte)( gon_outputFormatter.getTheVar().get() );
		// The choice bits are masked to 0x8F so that only the delay fills bits 6..4. With reset
		// set (0x80) and delay 5, the byte is 0x80 | 5<<4 = 0xD0.
		vidformat.miscControl4 =
			(byte)( (gon_miscControl4.getTheVar().get() & 0x8F) |
				(((((RefInt)this.ni_miscControl4YAdjustDelay.getTheVar()).get() & 7)<<4)) );
		vidformat.miscControl1 =
			(byte)( gon_miscControl1.getTheVar().get() );
		vidformat.miscControl2 =
			(byte)( gon_miscControl2.getTheVar().get() );
		vidformat.miscControl3 =
			(byte)( gon_miscControl3.getTheVar().get() );
		vidformat.inputMuxSelect1 =
			(byte)( gon_inputMuxSelect1.getTheVar().get() );
		vidformat.inputMuxSelect2 =
			(byte)( gon_inputMuxSelect2.getTheVar().get() );
		vidformat.alcEnable =
			(byte)( gon_alcEnable.getTheVar().get() );
		vidformat.alcFilter =
			(byte)( gon_alcFilter.getTheVar().get() );
		vidformat.fineClampControl =
			(byte)( gon_fineClampControl.getTheVar().get() );
		vidformat.powerControl =
			(byte)( gon_powerControl.getTheVar().get() );
		vidformat.adcSetup =
			(byte)( gon_adcSetup.getTheVar().get() );
		vidformat.coarseClampControl =
			(byte)( gon_coarseClampControl.getTheVar().get() );
		vidformat.sogClamp =
			(byte)( gon_sogClamp.getTheVar().get() );
		vidformat.syncBypass =
			(byte)( gon_syncBypass.getTheVar().get() );
		vidformat.hsyncOutputStart =
			(byte)( ((RefInt     )ni_hsyncOutputStart         .getTheVar()).get() );
		vidformat.rgbCoarseClampControl =
			(byte)( ((RefInt     )ni_rgbCoarseClampControl        .getTheVar()).get() );
		vidformat.sogCoarseClampControl =
			(byte)( ((RefInt     )ni_sogCoarseClampControl        .getTheVar()).get() );
		vidformat.alcPlacement =
			(byte)( ((RefInt     )ni_alcPlacement        .getTheVar()).get() );
		// A negative value such as -3 keeps its two's-complement bits 0xFD in the byte.
		vidformat.vsyncAlignment =
			(byte)( ((RefInt     )ni_vsyncAlignment        .getTheVar()).get() );
		vidformat.lineLengthTolerance =
			(byte)( ((RefInt     )ni_lineLengthTolerance        .getTheVar()).get() );
		vidformat.videoBandwidthControl =
			(byte)( ((RefInt     )ni_videoBandwidthControl        .getTheVar()).get() );
		vidformat.fbitField0StartLineOffset =
			(byte)( ((RefInt     )ni_fbitField0StartLineOffset        .getTheVar()).get() );
		vidformat.fbitField1StartLineOffset =
			(byte)( ((RefInt     )ni_fbitField1StartLineOffset        .getTheVar()).get() );
		vidformat.vblkField0LineOffset =
			(byte)( ((RefInt     )ni_vblkField0LineOffset        .getTheVar()).get() );
		vidformat.vblkField1LineOffset =
			(byte)( ((RefInt     )ni_vblkField1LineOffset        .getTheVar()).get() );
		vidformat.vblkField0Duration =
			(byte)( ((RefInt     )ni_vblkField0Duration        .getTheVar()).get() );
		vidformat.vblkField1Duration =
			(byte)( ((RefInt     )ni_vblkField1Duration        .getTheVar()).get() );
		}

	/**
	 * Loads every control from vidformat and undoes the packing done by getMuiInput. Java bytes
	 * are signed, so fields read as unsigned numbers are masked with 0xFF. Packed fields are
	 * shifted and then masked, which also drops the sign bits that a right shift of a negative
	 * byte brings in.
	 */
	private void setMuiInput()
		{
		// A zero denominator shows the line rate as 0.
		ni_lineRate.updateVar(new RefDblVar(vidformat.pllRate[1]==0 ? 0.0 : (double)vidformat.pllRate[0]/vidformat.pllRate[1]));
		ni_pixelClk.updateVar(new RefIntVar(vidformat.pllRate[2]));
		lst_pllStd.updateVar(new RefIntVar(vidformat.pllStd));

		// Shifting the byte -88 (0xA8) right gives -2 and -11, and masking those with 3 and 7
		// yields 2 and 5, the VCO gain and current packed by getMuiInput.
		ni_pllControlVco.updateVar(new RefIntVar((vidformat.pllControl) >> 6 & 3));
		ni_pllControlCpc.updateVar(new RefIntVar((vidformat.pllControl) >> 3 & 7));
		ni_pllDiv.updateVar(new RefIntVar(vidformat.pllDiv));
		// The five-bit code in bits 7..3 is mapped onto 0 to 348.75 degrees and converted to
		// radians for the angle control, so pllPhase 0x40 gives code 8 and 90 degrees.
		ni_pllPhaseSelect.updateVar(new RefDblVar(MathX.toRadians(MathX.interpolateXtoY(vidformat.pllPhase >> 3 & 31,0,31,0,348.75))));
		// & 0xFF turns a byte such as -56 back into 200, which lies in the control's 0..255 range.
		ni_clampWidth.updateVar(new RefIntVar(vidformat.clampWidth & 0xFF));
		ni_clampStart.updateVar(new RefIntVar(vidformat.clampStart & 0xFF));
		ni_hsyncOutputWidth.updateVar(new RefIntVar(vidformat.hsyncOutputWidth & 0xFF));
		gon_syncControl1.updateVar(new RefIntVar(vidformat.syncControl1));
		gon_pllAndClampControl.updateVar(new RefIntVar(vidformat.pllAndClampControl));
		// The threshold comes from bits 7..3 and the clamp selects from bits 2..0, so the 0x7D
		// example splits back into 15 and 5.
		ni_sogThresholdThreshold.updateVar(new RefIntVar(vidformat.sogThreshold >> 3 & 31));
		gon_sogThreshold.updateVar(new RefIntVar(vidformat.sogThreshold & 7));
		ni_syncSeparatorThreshold.updateVar(new RefIntVar(vidformat.syncSeparatorThreshold & 0xFF));
		ni_pllPreCoast.updateVar(new RefIntVar(vidformat.pllPreCoast & 0xFF));
		ni_pllPostCoast.updateVar(new RefIntVar(vidformat.pllPostCoast & 0xFF));
		gon_outputFormatter.updateVar(new RefIntVar(vidformat.outputFormatter));
		gon_miscControl1.updateVar(new RefIntVar(vidformat.miscControl1));
		gon_miscControl2.updateVar(new RefIntVar(vidformat.miscControl2));
		gon_miscControl3.updateVar(new RefIntVar(vidformat.miscControl3));
		gon_inputMuxSelect1.updateVar(new RefIntVar(vidformat.inputMuxSelect1));
		gon_inputMuxSelect2.updateVar(new RefIntVar(vidformat.inputMuxSelect2));
		ni_hsyncOutputStart.updateVar(new RefIntVar(vidformat.hsyncOutputStart & 0xFF));
		// As a byte, 0xD0 is -48. -48 & 0x70 is 0x50, which shifts down to delay 5, and -48 & 0x8F
		// is 0x80 for the choice control.
		ni_miscControl4YAdjustDelay.updateVar(new RefIntVar((vidformat.miscControl4 & 0x70)>>4));
		gon_miscControl4.updateVar(new RefIntVar(vidformat.miscControl4 & 0x8F));
		gon_alcEnable.updateVar(new RefIntVar(vidformat.alcEnable));
		gon_alcFilter.updateVar(new RefIntVar(vidformat.alcFilter));
		gon_fineClampControl.updateVar(new RefIntVar(vidformat.fineClampControl));
		gon_powerControl.updateVar(new RefIntVar(vidformat.powerControl));
		gon_adcSetup.updateVar(new RefIntVar(vidformat.adcSetup));
		gon_coarseClampControl.updateVar(new RefIntVar(vidformat.coarseClampControl));
		gon_sogClamp.updateVar(new RefIntVar(vidformat.sogClamp));
		// This field, sogCoarseClampControl, lineLengthTolerance and videoBandwidthControl are
		// read without a mask. getMuiInput writes them in the ranges 0..63, 0..127 and 0..15,
		// which stay below 128, so their bytes are non-negative.
		ni_rgbCoarseClampControl.updateVar(new RefIntVar(vidformat.rgbCoarseClampControl));
		ni_sogCoarseClampControl.updateVar(new RefIntVar(vidformat.sogCoarseClampControl));
		ni_alcPlacement.updateVar(new RefIntVar(vidformat.alcPlacement & 0xFF));
		// Sign extension from 8 bits turns 0xFD back into -3, which lies in the control's
		// -128..127 range.
		ni_vsyncAlignment.updateVar(new RefIntVar(IntX.signExtend(vidformat.vsyncAlignment,8)));
		gon_syncBypass.updateVar(new RefIntVar(vidformat.syncBypass));
		ni_lineLengthTolerance.updateVar(new RefIntVar(vidformat.lineLengthTolerance));
		ni_videoBandwidthControl.updateVar(new RefIntVar(vidformat.videoBandwidthControl));
		ni_vblkField0LineOffset.updateVar(new RefIntVar(vidformat.vblkField0LineOffset & 0xFF));
		ni_vblkField1LineOffset.updateVar(new RefIntVar(vidformat.vblkField1LineOffset & 0xFF));
		ni_vblkField0Duration.updateVar(new RefIntVar(vidformat.vblkField0Duration & 0xFF));
		ni_vblkField1Duration.updateVar(new RefIntVar(vidformat.vblkField1Duration & 0xFF));
		ni_fbitField0StartLineOffset.updateVar(new RefIntVar(vidformat.fbitField0StartLineOffset & 0xFF));
		ni_fbitField1StartLineOffset.updateVar(new RefIntVar(vidformat.fbitField1StartLineOffset & 0xFF));
		}

	/**
	 * Returns the edited object itself, so the caller sees every later edit made through this
	 * panel.
	 */
	public Kxca310format getTheVar()
		{
		return vidformat;
		}

	/** Receive new data. */

	public void setVar(Kxca310format vidformat)
		{
		// Later edits and notifications refer to the new object, and the previous one is no longer
		// written to.
		this.vidformat = vidformat;
		// The controls are loaded from the new object, and then their editable state is recomputed
		// from the new object's pllStd.
		setMuiInput();
		setMuiDisable();
		}

	/** Notification following leaf GUI component change or action. */

	public synchronized void muiAction(Object sender,Object data,Object aux)
		{
		// Every field is rebuilt from all controls, not only from the one that changed, which is
		// why sender, data and aux are not read.
		getMuiInput();
		pllStd();
		setMuiDisable();
		// Forwarded with this panel as sender and the updated format as data; nothing is sent when
		// no listener was given.
		if (notifee!=null) notifee.muiAction(this,vidformat,null);
		}
	}
