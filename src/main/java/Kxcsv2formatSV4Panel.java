/*
 * Builds a panel that edits the bit fields and two int masks of one Kxcsv2format record, each
 * control tied to one field. setMuiInput copies the record into the controls. Any control change
 * reaches muiAction, which reads every control back through getMuiInput into that same record and
 * then passes the record on to the notifee. The record is shared by reference, so edits land in
 * place. setVar switches to another record and reloads the display.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**	Kxcsv2formatSV4Panel implements Bt848/9 specific controls for
 *	Kx-CSV2Series Scan Class Edits in Abase/Scan class Edit Dialog.
 */

class Kxcsv2formatSV4Panel
			extends MuiPanel
			implements MuiInputee {

	/**
	 * Receives muiAction after every edit; if null, the record is still updated but nothing is
	 * notified.
	 */
	MuiInputee	notifee;
	/**
	 * Record under edit, held by reference; getMuiInput writes straight into it.
	 */
	Kxcsv2format	vidformat;

	MuiDoxInput	dox_format;
	MuiDoxInput	dox_osc;
	MuiDoxInput	dox_data;

	MuiGOnInput	gon_control;
	MuiGOnInput	gon_oform;
	MuiGOnInput	gon_vscale;
	MuiGOnInput	gon_adc;
	MuiGOnInput	gon_vtc;
	MuiGOnInput	gon_scloop;
	MuiGOnInput	gon_clrctl;
	MuiGOnInput	gon_colorbars;

	/**
	 * Unlike the byte fields, these two masks are kept as full ints and are copied without
	 * truncation.
	 */
	MuiNumInput	ni_faultmask;
	MuiNumInput	ni_haltmask;


/*	The Kxcsv2formatSV4Panel constructor creates all the controls
 *	and initializes the display.
 */

public
Kxcsv2formatSV4Panel(
	MuiInputee		notifee,
	Kxcsv2format	vidformat
) {
	this.notifee = notifee;
	this.vidformat = vidformat;

	MoiFrases	frases = new MoiFrases(getClass());

	// Bt8x9format
	dox_format = new MuiDoxInput(this,new RefIntVar(0),-1,true,0);
	dox_format.addItem(frases, "Format per 'Scan Class'", 0,true);
	dox_format.addItem(frases, "Format RS-170/NTSC", 1,true);
	// The format values run from 0 to 6 without gaps, and each item stores its own number.
	dox_format.addItem(frases, "Format RS-170/NTSC(Japan)", 2,true);
	dox_format.addItem(frases, "Format CCIR/PAL(B,D,G,H,I)", 3,true);
	dox_format.addItem(frases, "Format CCIR/PAL(M)", 4,true);
	dox_format.addItem(frases, "Format CCIR/PAL(N)", 5,true);
	dox_format.addItem(frases, "Format CCIR/SECAM", 6,true);

	// Bt8x9xtal
	dox_osc = new MuiDoxInput(this,new RefIntVar(0),-1,true,0);
	dox_osc.addItem(frases, "Oscillator 0", 1, true);
	dox_osc.addItem(frases, "Oscillator 1", 2, true);

	// Bt8x9control
	gon_control = new MuiGOnInput(this, new RefIntVar(0), true,0);
	// Items pair a value with a mask; the two notch entries share mask 0x80 and differ only in
	// that bit, so they form an either/or choice that leaves the other bits of the variable
	// untouched.
	gon_control.addItem(frases, "Luma Notch Filter Enabled",
				0, 1<<7, true);
	gon_control.addItem(frases, "Luma Notch Filter Disabled",
				1<<7, 1<<7, true);
	gon_control.addItem(frases, "Composite Video",
				0, 1<<6, true);
	gon_control.addItem(frases, "Y/C Component Video",
				"Y/C Component", 1<<6, 1<<6, true);
	// This pair inverts the bit's sense; "Disabled" stores 1<<5 (0x20) and "Enabled" stores 0,
	// both under mask 0x20.
	gon_control.addItem(frases, "Luma Decimation Filter Disabled",
				1<<5, 1<<5, true);
	gon_control.addItem(frases, "Luma Decimation Filter Enabled",
				0, 1<<5, true);

	// Bt829oform
	gon_oform = new MuiGOnInput(this, new RefIntVar(0), true,0);
	gon_oform.addItem(frases, "Luma Range: Normal",
				0, 1<<7, true);
	gon_oform.addItem(frases, "Luma Range: Full",
				1<<7, 1<<7, true);
	// Coring uses the two-bit field 0x60, with values 0x00, 0x20, 0x40 and 0x60; "at 32" with full
	// range gives 0x80|0x60 = 0xE0.
	gon_oform.addItem(frases, "Luma Coring: None",
				0, 3<<5, true);
	gon_oform.addItem(frases, "Luma Coring: at 8",
				1<<5, 3<<5, true);
	gon_oform.addItem(frases, "Luma Coring: at 16",
				2<<5, 3<<5, true);
	gon_oform.addItem(frases, "Luma Coring: at 32",
				3<<5, 3<<5, true);

	// Bt829vscale
	gon_vscale = new MuiGOnInput(this, new RefIntVar(0), true,0);
	gon_vscale.addItem(frases, "Luma Comb Filter",
				1<<7, 1<<7, true);
	gon_vscale.addItem(frases, "Chroma Comb Filter",
				1<<6, 1<<6, true);
	gon_vscale.addItem(frases, "Interlaced VS",
				1<<5, 1<<5, true);

	// Bt829vtc
	gon_vtc = new MuiGOnInput(this, new RefIntVar(0), true,0);
	// A stored n in the low two bits means n+2 taps, e.g. 3 means 5 taps.
	gon_vtc.addItem(frases, "Vertical Scaling Taps: 2", 0,3, true);
	gon_vtc.addItem(frases, "Vertical Scaling Taps: 3", 1,3, true);
	gon_vtc.addItem(frases, "Vertical Scaling Taps: 4", 2,3, true);
	gon_vtc.addItem(frases, "Vertical Scaling Taps: 5", 3,3, true);

	// Bt848adc
	gon_adc = new MuiGOnInput(this, new RefIntVar(0), true,0);
	gon_adc.addItem(frases, "Sync Detect Threshold: 125 mV",
				0, 1<<5, true);
	gon_adc.addItem(frases, "Sync Detect Threshold: 75 mV",
				1<<5, 1<<5, true);
	// These entries carry value 0, so selecting them clears bit 2 or bit 1.
	gon_adc.addItem(frases, "Intensity ADC",
				0, 1<<2, true);
	gon_adc.addItem(frases, "Color ADC",
				0, 1<<1, true);

	// Bt829scloop
	gon_scloop = new MuiGOnInput(this, new RefIntVar(0), true,0);
	gon_scloop.addItem(frases, "Chroma AGC Disabled",
				0, 1<<6, true);
	gon_scloop.addItem(frases, "Chroma AGC Enabled",
				1<<6, 1<<6, true);
	gon_scloop.addItem(frases, "Low Color Kill Disabled",
				0, 1<<5, true);
	gon_scloop.addItem(frases, "Low Color Kill Enabled",
				1<<5, 1<<5, true);

	// Bt848clrctl
	gon_clrctl = new MuiGOnInput(this, new RefIntVar(0), true,0);
	// Gamma and color bars are independent bits of one byte; gamma disabled sets 0x10 and color
	// bars enabled sets 0x40, so choosing both gives 0x50 (80).
	gon_clrctl.addItem(frases, "Gamma Correction Enabled",
				0, 1<<4, true);
	gon_clrctl.addItem(frases, "Gamma Correction Disabled",
				1<<4, 1<<4, true);
	gon_clrctl.addItem(frases, "Color Bars Enabled",
				1<<6, 1<<6, true);
	gon_clrctl.addItem(frases, "Color Bars Disabled",
				0, 1<<6, true);

	// Bt848faultmask
	ni_faultmask = new MuiNumInput(
			this,
			frases, "Post Fault Mask", null,
			new RefIntVar(0), null, new MoiStrLong(16),
			null,
			MuiStyle.intWidth, 0x400000);

	// Bt848haltmask
	ni_haltmask = new MuiNumInput(
			this,
			frases, "Halt Video Upon", null,
			new RefIntVar(0), null, new MoiStrLong(16),
			null,
			MuiStyle.intWidth, 0x400000);


	swingSetLayout(new GridBagLayout());

	AwtX.gridBagAdd(this,
			0, -1, 1, 6,
			GridBagConstraints.WEST,
			dox_format);
	AwtX.gridBagAdd(this,
			0, -1, 1, 2,
			GridBagConstraints.WEST,
			dox_osc);
	AwtX.gridBagAdd(this,
			0, -1, 1, 6,
			GridBagConstraints.WEST,
			gon_oform);
	AwtX.gridBagAdd(this,
			0, -1, 1, 3,
			GridBagConstraints.WEST,
			gon_vscale);

	AwtX.gridBagAdd(this,
			1, -1, 1, 5,
			GridBagConstraints.WEST,
			gon_control);
	AwtX.gridBagAdd(this,
			1, -1, 1, 4,
			GridBagConstraints.WEST,
			gon_adc);
	AwtX.gridBagAdd(this,
			1, -1, 1, 4,
			GridBagConstraints.WEST,
			gon_vtc);
	AwtX.gridBagAdd(this,
			1, -1, 1, 4,
			GridBagConstraints.WEST,
			gon_scloop);
	AwtX.gridBagAdd(this,
			0, -1, 1, 4,
			GridBagConstraints.WEST,
			gon_clrctl);
	AwtX.gridBagAdd(this,
			1, -1, 1, 1,
			GridBagConstraints.EAST,
			ni_faultmask);
	AwtX.gridBagAdd(this,
			1, -1, 1, 1,
			GridBagConstraints.EAST,
			ni_haltmask);

	// setMuiInput can only run after all controls are built, because it calls setVar on each; it
	// replaces their zero variables with the record's values.
	setMuiDisable();
	setMuiInput();
}

/*
 *	The set*Disable functions control which inputs should be
 *	greyed out, dependent upon the state of the other inputs.
 */

private void setMuiDisable() {
}

/*
 *	The getMuiInput function copies all inputs fields of the
 *	GUI into the Kx-CSV2format structure.
 */

private void getMuiInput() {
	// The cast to byte keeps only the low 8 bits; the masks above stay within bits 0 to 7, so
	// every chosen bit survives, with bit 7 stored as a negative byte.
	vidformat.Bt8x9format = (byte)dox_format.getTheVar().get();
	vidformat.Bt8x9xtal   = (byte)dox_osc.getTheVar().get();

	vidformat.Bt829vtc    = (byte)gon_vtc.getTheVar().get();
	vidformat.Bt848adc    = (byte)gon_adc.getTheVar().get();
	vidformat.Bt829vscale = (byte)gon_vscale.getTheVar().get();
	vidformat.Bt829oform  = (byte)gon_oform.getTheVar().get();
	vidformat.Bt8x9control  = (byte)gon_control.getTheVar().get();
	vidformat.Bt829scloop  = (byte)gon_scloop.getTheVar().get();
	vidformat.Bt848clrctl  = (byte)gon_clrctl.getTheVar().get();

	// The masks are read as whole ints through RefInt, so all 32 bits reach the record, not just
	// the low byte.
	vidformat.Bt848haltmask = ((RefInt) ni_haltmask.getTheVar()).get();
	vidformat.Bt848faultmask = ((RefInt) ni_faultmask.getTheVar()).get();
}

/*
 *	The setMuiInput function copies all inputs fields from the
 *	Kx-CSV2format structure into the GUI.
 */

private void setMuiInput() {
	// Fresh variables hold copies of the field values, so the controls cannot change vidformat
	// until getMuiInput runs; a byte with bit 7 set widens to a negative int such as -128.
	dox_format.setVar( new RefIntVar(vidformat.Bt8x9format) );
	dox_osc.setVar( new RefIntVar(vidformat.Bt8x9xtal) );

	gon_vtc.setVar( new RefIntVar(vidformat.Bt829vtc) );
	gon_adc.setVar( new RefIntVar(vidformat.Bt848adc) );
	gon_vscale.setVar( new RefIntVar(vidformat.Bt829vscale) );
	gon_oform.setVar( new RefIntVar(vidformat.Bt829oform) );
	gon_control.setVar( new RefIntVar(vidformat.Bt8x9control) );
	gon_scloop.setVar( new RefIntVar(vidformat.Bt829scloop) );
	gon_clrctl.setVar( new RefIntVar(vidformat.Bt848clrctl) );

	// The int masks are passed unchanged, with no widening from byte.
	ni_haltmask.setVar( new RefIntVar(vidformat.Bt848haltmask) );
	ni_faultmask.setVar( new RefIntVar(vidformat.Bt848faultmask) );
}

/**
 * Returns the live record with all edits applied so far.
 */
public

Kxcsv2format
getTheVar() {
	return vidformat;
}

/**
 * Rebinds the panel to another record and reloads every control from it; the old record keeps its
 * last values.
 */
public void
setVar( Kxcsv2format vidformat ) {
	this.vidformat = vidformat;
	setMuiInput();
	setMuiDisable();
}

/**	muiAction copies the inputs into the format and
 *	notifies the notifee of the change.
 *	@param	source	the object that generated the event.
 *	@param	value	the corresponding value.
 *	@param	extra	additional information (e.g. focus).
 */
@Override
public synchronized void
muiAction(
	Object		source,
	Object		value,
	Object		extra
) {
	// The event details are ignored; all controls are read back on every event, so each change
	// rewrites every field this panel owns.
	getMuiInput();
	setMuiDisable();
	// The notifee gets this panel as the source and the shared record as the value.
	if (notifee != null)
		notifee.muiAction(this, vidformat, null);
}

}
