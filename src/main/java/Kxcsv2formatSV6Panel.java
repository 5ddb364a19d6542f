/*
 * Builds a Swing panel that edits one Kxcsv2format record through choice widgets and three numeric
 * fields, one of which is HTOTAL. The constructor builds the widgets with placeholder variables of
 * 0, lays them out, and then setMuiInput loads the record into them. An edit in any widget calls
 * muiAction, which rebuilds the record from every widget and forwards it to the notifee. HTOTAL
 * has no field of its own: getMuiInput splits it across the two bytes rsvd[0] and rsvd[1], and
 * setMuiInput joins them back. setVar swaps in another record and reloads the widgets without
 * notifying anyone.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class Kxcsv2formatSV6Panel
	extends MuiPanel
	implements MuiInputee
{
	/**
	 * Receives this panel and the edited record after each change; may be null, in which case
	 * edits only update vidformat.
	 */
	MuiInputee notifee;
	/**
	 * Record being edited and shared with the caller; getMuiInput writes into this object in
	 * place.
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
	MuiNumInput ni_htotal;

	public Kxcsv2formatSV6Panel(
		MuiInputee notifee,
		Kxcsv2format vidformat)
	{
		this.notifee = notifee;
		this.vidformat = vidformat;
		MoiFrases fr = new MoiFrases(getClass());

		// Labels are listed out of value order (0x07 and 0x08 come before 0x06), so the stored
		// Bt8x9format is the integer paired with each label, not its position in the list.
		dox_format = new MuiDoxInput
			(this, new RefIntVar(0), -1, true, 0);
		dox_format.addItem(fr, "Format per 'Scan Class'",
			0x00, true);
		dox_format.addItem(fr, "Format RS-170/NTSC-M",
			0x01, true);
		dox_format.addItem(fr, "Format RS-170/NTSC-J",
			0x02, true);
		dox_format.addItem(fr, "Format CCIR/PAL-BDGHI",
			0x03, true);
		dox_format.addItem(fr, "Format CCIR/PAL-M",
			0x04, true);
		dox_format.addItem(fr, "Format CCIR/PAL-N",
			0x05, true);
		dox_format.addItem(fr, "Format CCIR/PAL-Nc",
			0x07, true);
		dox_format.addItem(fr, "Format CCIR/PAL-60",
			0x08, true);
		dox_format.addItem(fr, "Format CCIR/SECAM",
			0x06, true);

		// Gamma uses bit 0x10 and color bars use bit 0x40, each with one item for set and one for
		// clear.
		gon_clrctl = new MuiGOnInput(this, new RefIntVar(0), true, 0);
		gon_clrctl.addItem(fr, "Gamma Correction Enabled",
			0x00, 0x10, true);
		gon_clrctl.addItem(fr, "Gamma Correction Disabled",
			0x10, 0x10, true);
		gon_clrctl.addItem(fr, "Color Bars Enabled",
			0x40, 0x40, true);
		gon_clrctl.addItem(fr, "Color Bars Disabled",
			0x00, 0x40, true);

		gon_control = new MuiGOnInput(this, new RefIntVar(0), true, 0);
		gon_control.addItem(fr, "Luma Notch Filter Enabled",
			0x00, 0x80, true);
		gon_control.addItem(fr, "Luma Notch Filter Disabled",
			0x80, 0x80, true);
		gon_control.addItem(fr, "Composite Video",
			0x00, 0x40, true);
		gon_control.addItem(fr, "Y/C Component Video",
			0x40, 0x40, true);
		gon_control.addItem(fr, "Luma Decimation Filter Disabled",
			0x20, 0x20, true);
		gon_control.addItem(fr, "Luma Decimation Filter Enabled",
			0x00, 0x20, true);

		// Together the range bit 0x80, luma coring field 0x60 and chroma coring field 0x18 cover
		// bits 0xF8 without overlap. Each two-bit field has four items, one for every value, so
		// chroma coring ±15 is 0x10.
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
		gon_oform.addItem(fr, "Chroma Coring: None",
			0x00, 0x18, true);
		gon_oform.addItem(fr, "Chroma Coring: \u00b17",
			0x08, 0x18, true);
		gon_oform.addItem(fr, "Chroma Coring: \u00b115",
			0x10, 0x18, true);
		gon_oform.addItem(fr, "Chroma Coring: \u00b131",
			0x18, 0x18, true);

		// Only the chroma AGC bit 0x40 and low color kill bit 0x20 are offered here; other scloop
		// bits pass between record and widget without a labeled item.
		gon_scloop = new MuiGOnInput(this, new RefIntVar(0), true, 0);
		gon_scloop.addItem(fr, "Chroma AGC Disabled",
			0x00, 0x40, true);
		gon_scloop.addItem(fr, "Chroma AGC Enabled",
			0x40, 0x40, true);
		gon_scloop.addItem(fr, "Low Color Kill Disabled",
			0x00, 0x20, true);
		gon_scloop.addItem(fr, "Low Color Kill Enabled",
			0x20, 0x20, true);

		// All eight values 0x00 through 0x07 of the low three bits are listed, so each vtc value
		// in that range matches one item.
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

		// Bit 0x10 set means AGC disabled and clear means enabled, the reverse of the ADC bits
		// 0x04 and 0x02 listed after it.
		gon_adc = new MuiGOnInput(this, new RefIntVar(0), true, 0);
		gon_adc.addItem(fr, "AGC Disabled",
			0x10, 0x10, true);
		gon_adc.addItem(fr, "AGC Enabled",
			0x00, 0x10, true);
		gon_adc.addItem(fr, "Luma/Composite ADC",
			0x00, 0x04, true);
		gon_adc.addItem(fr, "Chroma ADC",
			0x00, 0x02, true);

		// Mask 0x23 spans bits 0x20, 0x02 and 0x01, so the scaling modes are the distinct values
		// 0x00, 0x20 and 0x03; the comb filter uses bit 0x40.
		gon_vscale = new MuiGOnInput(this, new RefIntVar(0), true, 0);
		gon_vscale.addItem(fr, "Chroma Comb Filter",
			0x40, 0x40, true);
		gon_vscale.addItem(fr, "Vertical Scaling: Non-Interlaced",
			0x00, 0x23, true);
		gon_vscale.addItem(fr, "Vertical Scaling: Interlaced",
			0x20, 0x23, true);
		gon_vscale.addItem(fr, "Vertical Scaling: Field Aligned",
			0x03, 0x23, true);

		// Holds HTOTAL as a plain int; only its low sixteen bits survive the trip through rsvd.
		ni_htotal = new MuiNumInput
			(this, fr, "HTOTAL", null,
			new RefIntVar(0), null, new MoiStrLong(0x0a), null,
			MuiStyle.intWidth, 4194304);
		ni_faultmask = new MuiNumInput
			(this, fr, "Post Fault Mask", null,
			new RefIntVar(0), null, new MoiStrLong(0x10), null,
			MuiStyle.intWidth, 4194304);
		ni_haltmask = new MuiNumInput
			(this, fr, "Halt Video Upon", null,
			new RefIntVar(0), null, new MoiStrLong(0x10), null,
			MuiStyle.intWidth, 4194304);

		// Every choice widget is anchored WEST and every numeric field EAST.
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
		AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST,
			ni_htotal);

		// setMuiInput runs after construction so the placeholder variables of 0 are replaced by
		// the record's values, HTOTAL included.
		setMuiDisable();
		setMuiInput();
	}

	private void setMuiDisable()
	{
	}

	/**
	 * Reads every widget, not just the one that changed. The (byte) casts keep only the low eight
	 * bits of each choice value.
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
		// HTOTAL is stored big-endian in rsvd[0..1]
		vidformat.rsvd[1] = (byte)((RefInt)ni_htotal.getTheVar()).get();
		// A shift by 8 and the cast give the high byte. For HTOTAL 910 (0x038E), rsvd[0] becomes
		// 0x03 and rsvd[1] becomes 0x8E; bits above 0xFFFF are dropped.
		vidformat.rsvd[0] =
			(byte)(((RefInt)ni_htotal.getTheVar()).get() >> 8);
	}

	/**
	 * Gives each widget a new variable holding a copy of the record field, so edits reach the
	 * record only through getMuiInput.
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
		// The & 0xff undoes Java's signed bytes. rsvd[1] holding 0x8E reads as -114, so without
		// the mask 910 would come back as 3*256-114 = 654; with it, the sum is 3*256+142 = 910.
		ni_htotal.setVar(new RefIntVar((vidformat.rsvd[0] & 0xff) * 256 +
			(vidformat.rsvd[1] & 0xff)));
	}

	/**
	 * Returns the live record that muiAction updates in place.
	 */
	public Kxcsv2format getTheVar()
	{
		return(vidformat); }

	/**
	 * Reloads the widgets, including HTOTAL from rsvd, from the new record. notifee is not called.
	 */
	public void setVar(Kxcsv2format vidformat)
	{
		this.vidformat = vidformat;
		setMuiInput();
		setMuiDisable();
	}

	/**
	 * Ignores which widget fired: the whole record, including rsvd[0..1], is rebuilt from all
	 * widgets before the notifee gets this panel and the record. Synchronized so that two
	 * muiAction calls cannot interleave their writes.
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
