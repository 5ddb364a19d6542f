/*
 * Edits a Kxcsv8mode record through numeric, checkbox-group ("dox") and list inputs, converting
 * between the raw register-sized fields stored in the record and user units such as IRE, degrees,
 * dB, mV and percent. The constructor builds every input, places them in a GridBagLayout, then
 * fills them from the record and sets which manual inputs are active. On each muiAction,
 * getMuiInput writes every input back into the same vidmode object, setMuiDisable recomputes the
 * active inputs, and the notifee is told. setVar swaps in another record and refreshes the inputs
 * from it, so the panel and its caller share one mutable record.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

class Kxcsv8modePanel extends MuiPanel implements MuiInputee {
/**
 * Receives muiAction after every edit, with this panel as source and the updated record as second
 * argument; may be null, in which case edits are only written into vidmode.
 */
MuiInputee notifee;
/**
 * Record edited in place; getMuiInput overwrites its fields and getTheVar hands back this same
 * object. Must be non-null whenever setMuiInput or setMuiDisable runs.
 */
Kxcsv8mode vidmode;

MuiNumInput ni_SDPBrightness;
MuiNumInput ni_SDPContrast;
MuiNumInput ni_SDPHue;
MuiNumInput ni_SDPChromaGain;
MuiNumInput ni_SDPLumaGain;
MuiNumInput ni_SDOffsetCb;
MuiNumInput ni_SDOffsetCr;
MuiNumInput ni_SDSaturationCb;
MuiNumInput ni_SDSaturationCr;
MuiNumInput ni_SDPeakingGain;
MuiDoxInput dox_SDPChromaAgc;
MuiDoxInput dox_SDPLumaAgc;

MuiNumInput ni_CPGainA;
MuiNumInput ni_CPGainB;
MuiNumInput ni_CPGainC;
MuiNumInput ni_CPAgcTarget;
MuiDoxInput dox_CPGainAgc;
MuiNumInput ni_CPOffsetA;
MuiNumInput ni_CPOffsetB;
MuiNumInput ni_CPOffsetC;
MuiDoxInput dox_CPOffsetMode;

/**
 * One entry per 8-bit saturation code, holding the dB value that code maps to; the two saturation
 * inputs step through this table instead of by a fixed increment.
 */
double[] sDSaturationList = new double[256];

MuiListInput lst_AdcMux0;
MuiListInput lst_AdcMux1;
MuiListInput lst_AdcMux2;
MuiListInput lst_AdcMux3;


public Kxcsv8modePanel(MuiInputee notifee, Kxcsv8mode vidmode) {
	this.notifee = notifee;
	this.vidmode = vidmode;

	// step table for the saturation inputs: register value -> dB gain
	for(int i = 0; i < sDSaturationList.length; ++i) {
		// Uses the same code-to-dB conversion as setMuiInput, so stepping lands on values that
		// getMuiInput converts back to a whole code. The mapping is anchored at code 1 (-42 dB)
		// and code 255 (6 dB); entry 0 lies outside that span and is extrapolated.
		sDSaturationList[i] = MathX.gainToDBGain(
		MathX.interpolateXtoY(i, 1, 255, MathX.dBGainToGain(-42), MathX.dBGainToGain(6)));
	}

	MoiFrases frases = new MoiFrases(getClass());

	// SDP LUMA + CHROMA INPUTS
	ni_SDPContrast = new MuiNumInput(this, frases,
	"SDP Contrast", null,
	new RefDblVar(0),
	new MoiConstraintDbl(0, 2),
	new MoiStrDbl(102, 2, MuiStyle.intWidth),
	new MoiIncDecDbl(0.1),
	MuiStyle.intWidth, 0xC0410000);
	// The 0..2 range matches getMuiInput, which maps 0 to code 1 and 2 to code 255.
	ni_SDPContrast.setTip(frases, "Register 0x08");

	ni_SDPBrightness = new MuiNumInput(this, frases,
	"SDP Brightness", null,
	new RefDblVar(0),
	new MoiConstraintDbl(-100, 100),
	new MoiStrDbl(102, 2, MuiStyle.intWidth),
	new MoiIncDecDbl(1),
	MuiStyle.intWidth, 0xC0410000);
	ni_SDPBrightness.setUnits(frases, "IRE");
	ni_SDPBrightness.setTip(frases, "Register 0x0A");

	ni_SDPHue = new MuiNumInput(this, frases,
	"SDP Hue", null,
	new RefDblVar(0),
	new MoiConstraintDbl(-90, 90),
	new MoiStrDbl(102, 2, MuiStyle.intWidth),
	new MoiIncDecDbl(1),
	MuiStyle.intWidth, 0xC0410000);
	ni_SDPHue.setUnits(frases, "degrees");
	ni_SDPHue.setTip(frases, "Register 0x0B");

	ni_SDPChromaGain = new MuiNumInput(this, frases,
	"SDP Chroma Gain", null,
	new RefDblVar(0),
	new MoiConstraintDbl(0, 6.29),
	new MoiStrDbl(102, 2, MuiStyle.intWidth),
	new MoiIncDecDbl(1),
	MuiStyle.intWidth, 0xC0410000);
	ni_SDPChromaGain.setUnits(frases, "dB");
	ni_SDPChromaGain.setTip(frases, "Register 0x2D & 0x2E");

	ni_SDPLumaGain = new MuiNumInput(this, frases,
	"SDP Luma Gain", null,
	new RefDblVar(0),
	new MoiConstraintDbl(0.9, 3.63),
	new MoiStrDbl(102, 2, MuiStyle.intWidth),
	new MoiIncDecDbl(0.1),
	MuiStyle.intWidth, 0xC0410000);
	ni_SDPLumaGain.setUnits(frases, "dB");
	ni_SDPLumaGain.setTip(frases, "Register 0x2F & 0x30");

	ni_SDOffsetCb = new MuiNumInput(this, frases,
	"SDP Offset Cb", null,
	new RefDblVar(0),
	new MoiConstraintDbl(-312, 312),
	new MoiStrDbl(102, 2, MuiStyle.intWidth),
	new MoiIncDecDbl(5),
	MuiStyle.intWidth, 0xC0410000);
	ni_SDOffsetCb.setUnits(frases, "mV");
	ni_SDOffsetCb.setTip(frases, "Register E1");

	ni_SDOffsetCr = new MuiNumInput(this, frases,
	"SDP Offset Cr", null,
	new RefDblVar(0),
	new MoiConstraintDbl(-312, 312),
	new MoiStrDbl(102, 2, MuiStyle.intWidth),
	new MoiIncDecDbl(5),
	MuiStyle.intWidth, 0xC0410000);
	ni_SDOffsetCr.setUnits(frases, "mV");
	ni_SDOffsetCr.setTip(frases, "Register E2");

	// Bounded to the dB values of codes 1 and 255; increments come from sDSaturationList.
	ni_SDSaturationCb = new MuiNumInput(this, frases,
	"SDP Saturation Cb", null,
	new RefDblVar(0),
	new MoiConstraintDbl(-42, 6),
	new MoiStrDbl(102, 2, MuiStyle.intWidth),
	new MoiIncDecDblList(sDSaturationList),
	MuiStyle.intWidth, 0xC0410000);
	ni_SDSaturationCb.setUnits(frases, "dB");
	ni_SDSaturationCb.setTip(frases, "Register E3");

	ni_SDSaturationCr = new MuiNumInput(this, frases,
	"SDP Saturation Cr", null,
	new RefDblVar(0),
	new MoiConstraintDbl(-42, 6),
	new MoiStrDbl(102, 2, MuiStyle.intWidth),
	new MoiIncDecDblList(sDSaturationList),
	MuiStyle.intWidth, 0xC0410000);
	ni_SDSaturationCr.setUnits(frases, "dB");
	ni_SDSaturationCr.setTip(frases, "Register E4");

	ni_SDPeakingGain = new MuiNumInput(this, frases,
	"SDP Peaking Gain", null,
	new RefDblVar(0),
	new MoiConstraintDbl(-100.0 * 64 / 191, 100),
	new MoiStrDbl(102, 2, MuiStyle.intWidth),
	new MoiIncDecDbl(2.5),
	MuiStyle.intWidth, 0xC0410000);
	ni_SDPeakingGain.setUnits(frases, "%");
	ni_SDPeakingGain.setTip(frases, "Register FB");

	dox_SDPChromaAgc = new MuiDoxInput(this,
	new RefIntVar(0),
	-1, true,
	131072);
	// Each item carries a distinct bit value (1, 2, 4, 8); setMuiDisable enables the manual gain
	// input only when the stored value is exactly 4.
	dox_SDPChromaAgc.addItem(frases, "Chroma AGC Enabled", 1, true);
	dox_SDPChromaAgc.addItem(frases, "Chroma AGC Frozen",  2, true);
	dox_SDPChromaAgc.addItem(frases, "Chroma Gain Manual", 4, true);
	dox_SDPChromaAgc.addItem(frases, "Chroma = Luma Gain", 8, true);
	dox_SDPChromaAgc.setTip(frases, "Register 2C");

	dox_SDPLumaAgc = new MuiDoxInput(this,
	new RefIntVar(0),
	-1, true,
	131072);
	dox_SDPLumaAgc.addItem(frases, "Luma AGC Enabled",   1, true);
	dox_SDPLumaAgc.addItem(frases, "Luma AGC Frozen",  2, true);
	dox_SDPLumaAgc.addItem(frases, "Luma Gain Manual", 4, true);
	dox_SDPLumaAgc.setTip(frases, "Register 2C");

	// CP INPUTS
	ni_CPGainA = new MuiNumInput(this, frases,
	"CP Gain A Channel", null,
	new RefDblVar(0),
	new MoiConstraintDbl(0, 1.998046875),
	new MoiStrDbl(102, 2, MuiStyle.intWidth),
	new MoiIncDecDbl(0.1),
	MuiStyle.intWidth, 0xC0410000);
	ni_CPGainA.setTip(frases, "Register 0x73 & 0x74");

	ni_CPGainB = new MuiNumInput(this, frases,
	"CP Gain B Channel", null,
	new RefDblVar(0),
	new MoiConstraintDbl(0, 1.998046875),
	new MoiStrDbl(102, 2, MuiStyle.intWidth),
	new MoiIncDecDbl(0.1),
	MuiStyle.intWidth, 0xC0410000);
	ni_CPGainB.setTip(frases, "Register 0x74 & 0x75");

	ni_CPAgcTarget = new MuiNumInput(this, frases,
	"CP AGC Target", null,
	new RefIntVar(0),
	new MoiConstraintLong(0, 1023),
	new MoiStrLong(10),
	new MoiIncDecLong(1),
	MuiStyle.intWidth, 0xC0410000);
	ni_CPAgcTarget.setTip(frases, "Register 0x71 & 0x72");

	ni_CPGainC = new MuiNumInput(this, frases,
	"CP Gain C Channel", null,
	new RefDblVar(0),
	new MoiConstraintDbl(0, 1.998046875),
	new MoiStrDbl(102, 2, MuiStyle.intWidth),
	new MoiIncDecDbl(0.1),
	MuiStyle.intWidth, 0xC0410000);
	ni_CPGainC.setTip(frases, "Register 0x75 & 0x76");

	dox_CPGainAgc = new MuiDoxInput(this,
	new RefIntVar(0),
	-1, true,
	131072);
	dox_CPGainAgc.addItem(frases, "Gain AGC Enabled",   1,   true);
	dox_CPGainAgc.addItem(frases, "Gain AGC Frozen",    2, true);
	dox_CPGainAgc.addItem(frases, "Gain Manual",        4, true);
	// Value 16 is the one setMuiDisable checks to enable the AGC target input, while 4 enables the
	// three manual gain inputs.
	dox_CPGainAgc.addItem(frases, "Gain AGC w. Target", 16, true);
	dox_CPGainAgc.setTip(frases, "Register 71 & 73");

	ni_CPOffsetA = new MuiNumInput(this, frases,
	"CP Offset A Channel", null,
	new RefIntVar(0),
	new MoiConstraintLong(0, 1023),
	new MoiStrLong(10),
	new MoiIncDecLong(1),
	MuiStyle.intWidth, 0xC0410000);
	ni_CPOffsetA.setTip(frases, "Register 0x77 & 0x78");

	ni_CPOffsetB = new MuiNumInput(this, frases,
	"CP Offset B Channel", null,
	new RefIntVar(0),
	new MoiConstraintLong(0, 1023),
	new MoiStrLong(10),
	new MoiIncDecLong(1),
	MuiStyle.intWidth, 0xC0410000);
	ni_CPOffsetB.setTip(frases, "Register 0x78 & 0x79");

	ni_CPOffsetC = new MuiNumInput(this, frases,
	"CP Offset C Channel", null,
	new RefIntVar(0),
	new MoiConstraintLong(0, 1023),
	new MoiStrLong(10),
	new MoiIncDecLong(1),
	MuiStyle.intWidth, 0xC0410000);
	ni_CPOffsetC.setTip(frases, "Register 0x79 & 0x7A");

	dox_CPOffsetMode = new MuiDoxInput(this,
	new RefIntVar(0),
	-1, true,
	131072);
	// Only values 1 and 4 are offered; setMuiDisable enables the three offset inputs only when the
	// value is 4.
	dox_CPOffsetMode.addItem(frases, "Offset Auto",        1,   true);
	dox_CPOffsetMode.addItem(frases, "Offset Manual",        4, true);

	// ADC INPUTS
	lst_AdcMux0 = new MuiListInput(this,
	new RefIntVar(0), frases, "ADC0 Mux Input", MuiStyle.intWidth,
	true, 32);
	// Each item's number is the value stored in vidmode.AdcMux; the other mux lists offer only
	// subsets of these numbers, so a mux can only select inputs listed for it.
	lst_AdcMux0.addItem(frases, "No Connection", 0);
	lst_AdcMux0.addItem(frases, "Ain1", 1);
	lst_AdcMux0.addItem(frases, "Ain2", 2);
	lst_AdcMux0.addItem(frases, "Ain3", 3);
	lst_AdcMux0.addItem(frases, "Ain4", 4);
	lst_AdcMux0.addItem(frases, "Ain5", 5);
	lst_AdcMux0.addItem(frases, "Ain6", 6);
	lst_AdcMux0.addItem(frases, "Ain7", 7);
	lst_AdcMux0.addItem(frases, "Ain8", 8);
	lst_AdcMux0.addItem(frases, "Ain9", 9);
	lst_AdcMux0.addItem(frases, "Ain10", 10);
	lst_AdcMux0.addItem(frases, "Ain11", 11);
	lst_AdcMux0.addItem(frases, "Ain12", 12);
	lst_AdcMux0.setTip(frases, "Register 0xC3");

	lst_AdcMux1 = new MuiListInput(this,
	new RefIntVar(0), frases, "ADC1 Mux Input", MuiStyle.intWidth,
	true, 32);
	lst_AdcMux1.addItem(frases, "No Connection", 0);
	lst_AdcMux1.addItem(frases, "Ain3", 3);
	lst_AdcMux1.addItem(frases, "Ain4", 4);
	lst_AdcMux1.addItem(frases, "Ain5", 5);
	lst_AdcMux1.addItem(frases, "Ain6", 6);
	lst_AdcMux1.addItem(frases, "Ain9", 9);
	lst_AdcMux1.addItem(frases, "Ain10", 10);
	lst_AdcMux1.addItem(frases, "Ain11", 11);
	lst_AdcMux1.addItem(frases, "Ain12", 12);
	lst_AdcMux1.setTip(frases, "Register 0xC3");

	lst_AdcMux2 = new MuiListInput(this,
	new RefIntVar(0), frases, "ADC2 Mux Input", MuiStyle.intWidth,
	true, 32);
	lst_AdcMux2.addItem(frases, "No Connection", 0);
	lst_AdcMux2.addItem(frases, "Ain2", 2);
	lst_AdcMux2.addItem(frases, "Ain4", 4);
	lst_AdcMux2.addItem(frases, "Ain5", 5);
	lst_AdcMux2.addItem(frases, "Ain6", 6);
	lst_AdcMux2.addItem(frases, "Ain8", 8);
	lst_AdcMux2.addItem(frases, "Ain11", 11);
	lst_AdcMux2.addItem(frases, "Ain12", 12);
	lst_AdcMux2.setTip(frases, "Register 0xC4");

	lst_AdcMux3 = new MuiListInput(this,
	new RefIntVar(0), frases, "ADC3 Mux Input", MuiStyle.intWidth,
	true, 32);
	lst_AdcMux3.addItem(frases, "No Connection", 0);
	lst_AdcMux3.addItem(frases, "Ain4", 4);
	lst_AdcMux3.addItem(frases, "Ain7", 7);
	lst_AdcMux3.setTip(frases, "Register 0xF3");

	// LAYOUT
	super.swingSetLayout(new GridBagLayout());

	// COLUMN 1
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_SDPContrast);
	// Column 0, rows RELATIVE: each component goes on the next row below the one added before it.
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_SDPBrightness);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_SDPHue);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_SDOffsetCb);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_SDOffsetCr);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_SDSaturationCb);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_SDSaturationCr);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_SDPChromaGain);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_SDPLumaGain);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_SDPeakingGain);

	// COLUMN 2
	AwtX.gridBagAdd(this, 1, GridBagConstraints.RELATIVE, 1, 3, GridBagConstraints.EAST, dox_SDPLumaAgc);
	// Both AGC groups go in column 1 beside the SD numeric inputs.
	AwtX.gridBagAdd(this, 1, GridBagConstraints.RELATIVE, 1, 4, GridBagConstraints.EAST, dox_SDPChromaAgc);

	// Separator
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, new Label(""));

	// COLUMN 1
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_CPGainA);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_CPGainB);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_CPGainC);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_CPAgcTarget);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_CPOffsetA);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_CPOffsetB);
	// Added after the separator, so the CP block starts below the SD block.
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_CPOffsetC);

	// COLUMN 2
	AwtX.gridBagAdd(this, 1, GridBagConstraints.RELATIVE, 1, 4, GridBagConstraints.EAST, dox_CPGainAgc);
	AwtX.gridBagAdd(this, 1, GridBagConstraints.RELATIVE, 1, 2, GridBagConstraints.EAST, dox_CPOffsetMode);

	// COLUMN 3
	AwtX.gridBagAdd(this, 2, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_AdcMux0);
	AwtX.gridBagAdd(this, 2, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_AdcMux1);
	AwtX.gridBagAdd(this, 2, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_AdcMux2);
	// The ADC mux lists form a third column at x = 2.
	AwtX.gridBagAdd(this, 2, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_AdcMux3);

	// setMuiDisable reads only vidmode, not the inputs, so calling it before setMuiInput gives the
	// same result as the reverse order used in setVar.
	setMuiDisable();
	setMuiInput();
}


/**
 * Enables manual-value inputs only when the matching mode field holds exactly the manual value;
 * any other value, including the manual bit combined with another bit, disables them.
 */
private void setMuiDisable() {
	ni_SDPChromaGain.setActive(vidmode.SDPChromaAgc == 4, 0);
	ni_SDPLumaGain.setActive(vidmode.SDPLumaAgc == 4, 0);

	// The AGC target is editable only in mode 16, and the three CP gains only in mode 4, so at
	// most one of these groups is active.
	ni_CPAgcTarget.setActive(vidmode.CPGainAgc == 16, 0);

	ni_CPGainA.setActive(vidmode.CPGainAgc == 4, 0);
	ni_CPGainB.setActive(vidmode.CPGainAgc == 4, 0);
	ni_CPGainC.setActive(vidmode.CPGainAgc == 4, 0);

	ni_CPOffsetA.setActive(vidmode.CPOffsetMode == 4, 0);
	ni_CPOffsetB.setActive(vidmode.CPOffsetMode == 4, 0);
	ni_CPOffsetC.setActive(vidmode.CPOffsetMode == 4, 0);
}


/**
 * Rebuilds every record field from the current inputs, inverting each conversion used in
 * setMuiInput; it runs on every edit, not only for the changed input.
 */
private void getMuiInput() {
	// Maps -100..100 IRE onto codes -127..127: 100 gives 127 and 50 gives 63.5, then rounded.
	vidmode.SDPBrightness  = (byte) IntX.round(MathX.interpolateYtoX(((RefDbl) ni_SDPBrightness.getTheVar()).get(),  -127,  127, -100, 100));
	// 0..2 maps onto 1..255; code 255 does not fit a signed byte and is stored as -1, which
	// setMuiInput's & 255 turns back into 255.
	vidmode.SDPContrast    = (byte) IntX.round(MathX.interpolateYtoX(((RefDbl) ni_SDPContrast.getTheVar()).get(),      1,  255, 0, 2));
	// The range is reversed: +90 degrees gives -127 and -90 gives +127.
	vidmode.SDPHue         = (byte) IntX.round(MathX.interpolateYtoX(((RefDbl) ni_SDPHue.getTheVar()).get(),        -127,  127,   90,  -90));
	// Linear over 1..255, so 0 mV falls on the midpoint code 128.
	vidmode.SDOffsetCb     = (byte) IntX.round(MathX.interpolateYtoX(((RefDbl) ni_SDOffsetCb.getTheVar()).get(),      1,  255, -312, 312));
	vidmode.SDOffsetCr     = (byte) IntX.round(MathX.interpolateYtoX(((RefDbl) ni_SDOffsetCr.getTheVar()).get(),      1,  255, -312, 312));
	// dB is converted to linear gain before interpolating, so 6 dB gives code 255 and -42 dB gives
	// code 1, matching sDSaturationList.
	vidmode.SDSaturationCb = (byte) IntX.round(
	MathX.interpolateYtoX(
	MathX.dBGainToGain(((RefDbl) ni_SDSaturationCb.getTheVar()).get()), 
	1, 255, 
	MathX.dBGainToGain(-42), MathX.dBGainToGain(6)));
	vidmode.SDSaturationCr = (byte) IntX.round(
	MathX.interpolateYtoX(
	MathX.dBGainToGain(((RefDbl) ni_SDSaturationCr.getTheVar()).get()), 
	1, 255, 
	MathX.dBGainToGain(-42), MathX.dBGainToGain(6)));

	// Inverse of setMuiInput's (code - 64) * 100 / 191: 0% gives 64, 100% gives 255, and the lower
	// bound gives 0.
	vidmode.SDPeakingGain  = (byte) IntX.round(64 + ((RefDbl) ni_SDPeakingGain.getTheVar()).get()/(100.0/191.0));

	// Fixed-point scales: chroma 650 and luma 1128 units per dB, divided out again in setMuiInput.
	vidmode.SDPChromaGain  = (short)IntX.round( ((RefDbl) ni_SDPChromaGain.getTheVar()).get() * 650);
	vidmode.SDPLumaGain    = (short)IntX.round( ((RefDbl) ni_SDPLumaGain.getTheVar()).get()   * 1128);
	vidmode.SDPChromaAgc   = (byte) dox_SDPChromaAgc.getTheVar().get();
	vidmode.SDPLumaAgc     = (byte) dox_SDPLumaAgc.getTheVar().get();

	// 512 units per 1.0 of gain: 1.0 gives 512, the upper bound gives 1023.
	vidmode.CPGainA        = (short)IntX.round( ((RefDbl) ni_CPGainA.getTheVar()).get() * 512);
	vidmode.CPGainB        = (short)IntX.round( ((RefDbl) ni_CPGainB.getTheVar()).get() * 512);
	vidmode.CPGainC        = (short)IntX.round( ((RefDbl) ni_CPGainC.getTheVar()).get() * 512);
	// These inputs hold a RefInt because they were built with RefIntVar; the values are copied
	// without scaling.
	vidmode.CPAgcTarget    = (short) ((RefInt) ni_CPAgcTarget.getTheVar()).get();

	vidmode.CPGainAgc      = (byte) dox_CPGainAgc.getTheVar().get();
	vidmode.CPOffsetMode   = (byte) dox_CPOffsetMode.getTheVar().get();
	vidmode.CPOffsetA      = (short) ((RefInt) ni_CPOffsetA.getTheVar()).get();
	vidmode.CPOffsetB      = (short) ((RefInt) ni_CPOffsetB.getTheVar()).get();
	vidmode.CPOffsetC      = (short) ((RefInt) ni_CPOffsetC.getTheVar()).get();

	// vidmode.AdcMux must have at least four entries.
	vidmode.AdcMux[0] = (byte) lst_AdcMux0.getTheVar().get();
	vidmode.AdcMux[1] = (byte) lst_AdcMux1.getTheVar().get();
	vidmode.AdcMux[2] = (byte) lst_AdcMux2.getTheVar().get();
	vidmode.AdcMux[3] = (byte) lst_AdcMux3.getTheVar().get();
}


/**
 * Replaces each input's variable with a new one derived from the record. Signed codes (brightness,
 * hue) are sign-extended from 8 bits, while unsigned codes are masked with & 255 so that bytes
 * above 127 read back as 128..255.
 */
private void setMuiInput() {
	// Code 127 gives 100 IRE and code -127 gives -100 IRE.
	ni_SDPBrightness.setVar(new RefDblVar(MathX.interpolateXtoY(IntX.signExtend(vidmode.SDPBrightness, 8), -127,  127, -100, 100)));
	ni_SDPContrast.setVar(new RefDblVar(MathX.interpolateXtoY(           vidmode.SDPContrast & 255,        1,  255, 0, 2)));
	ni_SDPHue.setVar(new RefDblVar(MathX.interpolateXtoY(IntX.signExtend(vidmode.SDPHue, 8), -127,  127,   90,  -90)));
	ni_SDOffsetCb.setVar(new RefDblVar(MathX.interpolateXtoY(            vidmode.SDOffsetCb & 255,        1,  255, -312, 312)));
	ni_SDOffsetCr.setVar(new RefDblVar(MathX.interpolateXtoY(            vidmode.SDOffsetCr & 255,        1,  255, -312, 312)));
	ni_SDSaturationCb.setVar(new RefDblVar(MathX.gainToDBGain(
	MathX.interpolateXtoY( vidmode.SDSaturationCb & 255, 1, 255, MathX.dBGainToGain(-42), MathX.dBGainToGain(6) ))));
	ni_SDSaturationCr.setVar(new RefDblVar(MathX.gainToDBGain(
	MathX.interpolateXtoY( vidmode.SDSaturationCr & 255, 1, 255, MathX.dBGainToGain(-42), MathX.dBGainToGain(6) ))));

	// Code 64 gives 0%, 255 gives 100% and 0 gives about -33.5%.
	ni_SDPeakingGain.setVar(new RefDblVar(((vidmode.SDPeakingGain & 255) - 64)*100.0/191.0)); 
	ni_SDPChromaGain.setVar(new RefDblVar(vidmode.SDPChromaGain / 650.0));
	ni_SDPLumaGain.setVar(new RefDblVar(vidmode.SDPLumaGain / 1128.0));
	// Mode bytes pass through unchanged; setMuiDisable compares these same record values.
	dox_SDPChromaAgc.setVar(new RefIntVar(vidmode.SDPChromaAgc));
	dox_SDPLumaAgc.setVar(new RefIntVar(vidmode.SDPLumaAgc));

	ni_CPGainA.setVar(new RefDblVar(vidmode.CPGainA / 512.0));
	ni_CPGainB.setVar(new RefDblVar(vidmode.CPGainB / 512.0));
	ni_CPGainC.setVar(new RefDblVar(vidmode.CPGainC / 512.0));
	ni_CPAgcTarget.setVar(new RefIntVar(vidmode.CPAgcTarget));
	dox_CPGainAgc.setVar(new RefIntVar(vidmode.CPGainAgc));
	dox_CPOffsetMode.setVar(new RefIntVar(vidmode.CPOffsetMode));
	ni_CPOffsetA.setVar(new RefIntVar(vidmode.CPOffsetA));
	ni_CPOffsetB.setVar(new RefIntVar(vidmode.CPOffsetB));
	ni_CPOffsetC.setVar(new RefIntVar(vidmode.CPOffsetC));

	lst_AdcMux0.setVar(new RefIntVar(vidmode.AdcMux[0]));
	lst_AdcMux1.setVar(new RefIntVar(vidmode.AdcMux[1]));
	lst_AdcMux2.setVar(new RefIntVar(vidmode.AdcMux[2]));
	lst_AdcMux3.setVar(new RefIntVar(vidmode.AdcMux[3]));
}


/**
 * Returns the shared record itself, which getMuiInput keeps updating after each edit.
 */
public Kxcsv8mode getTheVar() { return vidmode; }

/**
 * Refills the inputs from the new record before recomputing which are active; the argument must be
 * non-null because both steps read its fields.
 */
public void setVar(Kxcsv8mode vidmode) {
	this.vidmode = vidmode;
	setMuiInput();
	setMuiDisable();
}

@Override
public void muiAction(Object src, Object unitId, Object varArg) {
	getMuiInput();
	setMuiDisable();
	if (notifee != null) notifee.muiAction(this, vidmode, null);
}

}
