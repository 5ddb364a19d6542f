/*
 * Builds a Swing panel that edits one Kxcsv2format record through choice widgets and two numeric
 * fields. The constructor creates each widget with a placeholder variable of 0 and lays the
 * widgets out; setMuiInput then loads the record's current fields into them. Each widget is given
 * this panel as its inputee, so an edit reaches muiAction. muiAction copies every widget value
 * back into the record through getMuiInput and then passes the record to the outer notifee. setVar
 * swaps in another record and reloads the widgets without notifying anyone.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class Kxcsv2formatSV5Panel
	extends MuiPanel
	implements MuiInputee
{
	/**
	 * Receives this panel and the edited record after each change; may be null, in which case
	 * edits only update vidformat.
	 */
	MuiInputee notifee;
	/**
	 * Record being edited, shared with the caller: getTheVar returns this same object and
	 * getMuiInput writes into it in place.
	 */
	Kxcsv2format vidformat;

	MuiDoxInput dox_format;
	MuiDoxInput dox_data;
	MuiGOnInput gon_control;
	MuiGOnInput gon_oform;
	MuiGOnInput gon_vscale;
	MuiGOnInput gon_adc;
	MuiGOnInput gon_vtc;
	MuiGOnInput gon_scloop;
	MuiGOnInput gon_clrctl;
	MuiGOnInput gon_colorbars;
	MuiNumInput ni_faultmask;
	MuiNumInput ni_haltmask;

	public Kxcsv2formatSV5Panel(
		MuiInputee notifee,
		Kxcsv2format vidformat)
	{
		this.notifee = notifee;
		this.vidformat = vidformat;
		MoiFrases fr = new MoiFrases(getClass());

		// Single-choice list for Bt8x9format; each label is paired with the integer stored for it,
		// so choosing "Format CCIR/SECAM" stores 0x06.
		dox_format = new MuiDoxInput
			(this, new RefIntVar(0), -1, true, 0);
		dox_format.addItem(fr, "Format per 'Scan Class'",
			0x00, true);
		dox_format.addItem(fr, "Format RS-170/NTSC",
			0x01, true);
		dox_format.addItem(fr, "Format RS-170/NTSC(Japan)",
			0x02, true);
		dox_format.addItem(fr, "Format CCIR/PAL(B,D,G,H,I)",
			0x03, true);
		dox_format.addItem(fr, "Format CCIR/PAL(M)",
			0x04, true);
		dox_format.addItem(fr, "Format CCIR/PAL(N)",
			0x05, true);
		dox_format.addItem(fr, "Format CCIR/SECAM",
			0x06, true);
		dox_format.addItem(fr, "Format CCIR/PAL(N-combination)",
			0x07, true);

		// Each item pairs a value with the mask of bits it covers. The notch filter, video input
		// and decimation filter each own one bit (0x80, 0x40, 0x20), and each bit has one item for
		// set and one for clear.
		gon_control = new MuiGOnInput(this, new RefIntVar(0), true, 0);
		gon_control.addItem(fr, "Luma Notch Filter Enabled",
			0x00, 0x80, true);
		gon_control.addItem(fr, "Luma Notch Filter Disabled",
			0x80, 0x80, true);
		gon_control.addItem(fr, "Composite Video",
			0x00, 0x40, true);
		gon_control.addItem(fr, "Y/C Component Video", "Y/C Component",
			0x40, 0x40, true);
		gon_control.addItem(fr, "Luma Decimation Filter Disabled",
			0x20, 0x20, true);
		gon_control.addItem(fr, "Luma Decimation Filter Enabled",
			0x00, 0x20, true);

		// Luma range uses bit 0x80 alone, while coring uses the two-bit field 0x60, whose four
		// items 0x00, 0x20, 0x40 and 0x60 cover every combination of those bits.
		gon_oform = new MuiGOnInput(this, new RefIntVar(0), true, 0);
		gon_oform.addItem(fr, "Luma Range: Normal",
			0x00, 0x80, true);
		gon_oform.addItem(fr, "Luma Range: Full",
			0x80, 0x80, true);
		gon_oform.addItem(fr, "Luma Coring: None",
			0x00, 0x60, true);
		gon_oform.addItem(fr, "Luma Coring: at 8",
			0x20, 0x60, true);
		gon_oform.addItem(fr, "Luma Coring: at 16",
			0x40, 0x60, true);
		gon_oform.addItem(fr, "Luma Coring: at 32",
			0x60, 0x60, true);

		// Mask 0x23 spans bits 0x20, 0x02 and 0x01, so the three scaling modes are distinct values
		// in one field (0x00, 0x20, 0x03); the comb filter item sits on the separate bit 0x40.
		gon_vscale = new MuiGOnInput(this, new RefIntVar(0), true, 0);
		gon_vscale.addItem(fr, "Chroma Comb Filter",
			0x40, 0x40, true);
		gon_vscale.addItem(fr, "Vertical Scaling: Non-Interlaced",
			0x00, 0x23, true);
		gon_vscale.addItem(fr, "Vertical Scaling: Interlaced",
			0x20, 0x23, true);
		gon_vscale.addItem(fr, "Vertical Scaling: Field Aligned",
			0x03, 0x23, true);

		// All eight values 0x00 through 0x07 of the low three bits are listed, so any vtc value in
		// that range matches exactly one item.
		gon_vtc = new MuiGOnInput(this, new RefIntVar(0), true, 0);
		gon_vtc.addItem(fr, "Vertical Scaling: 2 Taps",
			0x00, 0x07, true);
		gon_vtc.addItem(fr, "Vertical Scaling: 3 Taps",
			0x01, 0x07, true);
		gon_vtc.addItem(fr, "Vertical Scaling: 4 Taps",
			0x02, 0x07, true);
		gon_vtc.addItem(fr, "Vertical Scaling: 5 Taps",
			0x03, 0x07, true);
		gon_vtc.addItem(fr, "Vertical Scaling: 2 Taps w/out Interp.",
			0x04, 0x07, true);
		gon_vtc.addItem(fr, "Vertical Scaling: 3 Taps w/out Interp.",
			0x05, 0x07, true);
		gon_vtc.addItem(fr, "Vertical Scaling: 4 Taps w/out Interp.",
			0x06, 0x07, true);
		gon_vtc.addItem(fr, "Vertical Scaling: 5 Taps w/out Interp.",
			0x07, 0x07, true);

		gon_adc = new MuiGOnInput(this, new RefIntVar(0), true, 0);
		gon_adc.addItem(fr, "Intensity ADC",
			0x00, 0x04, true);
		gon_adc.addItem(fr, "Color ADC",
			0x00, 0x02, true);

		// Bits 0x80, 0x40 and 0x20 each get a set/clear pair, and the two-bit horizontal filter
		// field 0x18 gets one item for each of its four values, with 0x00 listed last.
		gon_scloop = new MuiGOnInput(this, new RefIntVar(0), true, 0);
		gon_scloop.addItem(fr, "Luma Filter via Low Pass",
			0x00, 0x80, true);
		gon_scloop.addItem(fr, "Luma Filter via Peak",
			0x80, 0x80, true);
		gon_scloop.addItem(fr, "Chroma AGC Disabled",
			0x00, 0x40, true);
		gon_scloop.addItem(fr, "Chroma AGC Enabled",
			0x40, 0x40, true);
		gon_scloop.addItem(fr, "Low Color Kill Disabled",
			0x00, 0x20, true);
		gon_scloop.addItem(fr, "Low Color Kill Enabled",
			0x20, 0x20, true);
		gon_scloop.addItem(fr, "Horiz. Low-Pass Filter: Max Full-Res Peaking",
			0x08, 0x18, true);
		gon_scloop.addItem(fr, "Horiz. Low-Pass Filter: Min CIF-Res Peaking",
			0x10, 0x18, true);
		gon_scloop.addItem(fr, "Horiz. Low-Pass Filter: Max CIF-Res Peaking",
			0x18, 0x18, true);
		gon_scloop.addItem(fr, "Horiz. Low-Pass Filter: Min Full-Res Peaking",
			0x00, 0x18, true);

		gon_clrctl = new MuiGOnInput(this, new RefIntVar(0), true, 0);
		gon_clrctl.addItem(fr, "Gamma Correction Enabled",
			0x00, 0x10, true);
		gon_clrctl.addItem(fr, "Gamma Correction Disabled",
			0x10, 0x10, true);
		gon_clrctl.addItem(fr, "Color Bars Enabled",
			0x40, 0x40, true);
		gon_clrctl.addItem(fr, "Color Bars Disabled",
			0x00, 0x40, true);

		// The fault and halt masks are whole ints copied straight to and from the record, unlike
		// the choice widgets, whose values are cut to a byte.
		ni_faultmask = new MuiNumInput
			(this, fr, "Post Fault Mask", null,
			new RefIntVar(0), null, new MoiStrLong(0x10), null,
			MuiStyle.intWidth, 4194304);
		ni_haltmask = new MuiNumInput
			(this, fr, "Halt Video Upon", null,
			new RefIntVar(0), null, new MoiStrLong(0x10), null,
			MuiStyle.intWidth, 4194304);

		// Every choice widget is anchored WEST and the two numeric fields EAST.
		swingSetLayout(new GridBagLayout());
		AwtX.gridBagAdd(this, 0, -1, 1, 7, GridBagConstraints.WEST,
			dox_format);
		AwtX.gridBagAdd(this, 0, -1, 1, 6, GridBagConstraints.WEST,
			gon_oform);
		AwtX.gridBagAdd(this, 0, -1, 1, 4, GridBagConstraints.WEST,
			gon_vscale);
		AwtX.gridBagAdd(this, 1, -1, 1, 5, GridBagConstraints.WEST,
			gon_control);
		AwtX.gridBagAdd(this, 1, -1, 1, 2, GridBagConstraints.WEST,
			gon_adc);
		AwtX.gridBagAdd(this, 1, -1, 1, 4, GridBagConstraints.WEST,
			gon_vtc);
		AwtX.gridBagAdd(this, 1, -1, 1, 6, GridBagConstraints.WEST,
			gon_scloop);
		AwtX.gridBagAdd(this, 0, -1, 1, 4, GridBagConstraints.WEST,
			gon_clrctl);
		AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST,
			ni_faultmask);
		AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST,
			ni_haltmask);

		// setMuiInput runs after construction so the placeholder variables of 0 given above are
		// replaced by the record's current values.
		setMuiDisable();
		setMuiInput();
	}

	private void setMuiDisable()
	{
	}

	/**
	 * Reads every widget, not just the one that changed. The (byte) casts keep only the low eight
	 * bits, so a widget value of 0x1A3 would store 0xA3.
	 */
	private void getMuiInput()
	{
		vidformat.Bt8x9format = (byte)dox_format.getTheVar().get();
		vidformat.Bt829vtc = (byte)gon_vtc.getTheVar().get();
		vidformat.Bt848adc = (byte)gon_adc.getTheVar().get();
		vidformat.Bt829vscale = (byte)gon_vscale.getTheVar().get();
		vidformat.Bt829oform = (byte)gon_oform.getTheVar().get();
		vidformat.Bt8x9control = (byte)gon_control.getTheVar().get();
		vidformat.Bt829scloop = (byte)gon_scloop.getTheVar().get();
		vidformat.Bt848clrctl = (byte)gon_clrctl.getTheVar().get();
		vidformat.Bt848haltmask = ((RefInt)ni_haltmask.getTheVar()).get();
		vidformat.Bt848faultmask = ((RefInt)ni_faultmask.getTheVar()).get();
	}

	/**
	 * Gives each widget a new variable holding a copy of the record field, so widget edits reach
	 * the record only when getMuiInput copies them back.
	 */
	private void setMuiInput()
	{
		dox_format.setVar(new RefIntVar(vidformat.Bt8x9format));
		gon_vtc.setVar(new RefIntVar(vidformat.Bt829vtc));
		gon_adc.setVar(new RefIntVar(vidformat.Bt848adc));
		gon_vscale.setVar(new RefIntVar(vidformat.Bt829vscale));
		gon_oform.setVar(new RefIntVar(vidformat.Bt829oform));
		gon_control.setVar(new RefIntVar(vidformat.Bt8x9control));
		gon_scloop.setVar(new RefIntVar(vidformat.Bt829scloop));
		gon_clrctl.setVar(new RefIntVar(vidformat.Bt848clrctl));
		ni_haltmask.setVar(new RefIntVar(vidformat.Bt848haltmask));
		ni_faultmask.setVar(new RefIntVar(vidformat.Bt848faultmask));
	}

	/**
	 * Returns the live record, which already holds the latest edits because muiAction updates it
	 * in place.
	 */
	public Kxcsv2format getTheVar()
	{
		return(vidformat); }

	/**
	 * Reloads the widgets from the new record. notifee is not called, so only the caller knows the
	 * record changed.
	 */
	public void setVar(Kxcsv2format vidformat)
	{
		this.vidformat = vidformat;
		setMuiInput();
		setMuiDisable();
	}

	/**
	 * Ignores which widget fired and what it sent: the whole record is rebuilt from all widgets.
	 * The notifee then gets this panel as source and the updated record as the first data value.
	 * Synchronized so that two muiAction calls cannot interleave their field writes.
	 */
	@Override
	public synchronized void muiAction
		(Object source, Object data1, Object data2)
	{
		getMuiInput();
		setMuiDisable();
		if (notifee != null)
			notifee.muiAction(this, vidformat, null);
	}
}
