/*
 * Presents the fields of a Kxcsv7format as option groups and drop-down lists, and keeps the two in
 * step. The constructor builds every input with this panel as its inputee, lays them out, then
 * loads the current field values through setMuiInput. Each input change arrives at muiAction,
 * which writes all inputs back into the same Kxcsv7format object through getMuiInput and passes it
 * to the notifee. Several byte fields are shared between an option group holding the high bits and
 * a list holding the low bits, so the split in setMuiInput and the OR in getMuiInput must use
 * matching masks.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

// the GUI presentation of format info.
class Kxcsv7formatSV7Panel
	extends			MuiPanel
	implements		MuiInputee
		{

	/**
	 * Receives muiAction after each edit; when null, edits are only written into vidformat.
	 */
	MuiInputee notifee;
	/**
	 * The object edited in place: getMuiInput writes straight into it, and this same reference is
	 * handed to the notifee.
	 */
	Kxcsv7format vidformat;
	MuiDoxInput dox_format;
	MuiGOnInput gon_reg04;
	MuiGOnInput gon_reg09;
	MuiGOnInput gon_reg0A;
	MuiGOnInput gon_reg0B;
	MuiGOnInput gon_reg0C;
	MuiGOnInput gon_reg0D;
	MuiGOnInput gon_reg0E;
	MuiGOnInput gon_reg0F;
	/**
	 * These lists supply the low bits of a field whose high bits come from an option group;
	 * setMuiInput shows where each field is split.
	 */
	MuiListInput lst_agcrange;
	MuiListInput lst_colorkill;
	MuiListInput lst_syncslice;
	MuiListInput lst_pllfilter;

public				Kxcsv7formatSV7Panel (
						MuiInputee notifee,
						Kxcsv7format vidformat )
		{ super ();
		this.notifee = notifee;
		this.vidformat = vidformat;
		MoiFrases frases = new MoiFrases ( getClass () );
		// Every input starts on a zero var; setMuiInput at the end of the constructor gives each
		// input a var loaded from vidformat, so these zeros are not what the user sees.
		dox_format = new MuiDoxInput ( this, new RefIntVar ( 0 ), -1, true, 0 );
		// The number on each item is the value stored in Max9526format when that item is chosen;
		// items are listed in display order, not by value.
		dox_format.addItem ( frases, "Format per 'Scan Class'", 0, true );
		dox_format.addItem ( frases, "Format RS-170/NTSC", 3, true );
		dox_format.addItem ( frases, "Format RS-170/NTSC(J)", 7, true );
		dox_format.addItem ( frases, "Format RS-170/NTSC(4.43)", 6, true );
		dox_format.addItem ( frases, "Format CCIR/PAL(B,D,G,H,I)", 1, true );
		dox_format.addItem ( frases, "Format CCIR/PAL(M)", 4, true );
		dox_format.addItem ( frases, "Format CCIR/PAL(N)", 2, true );
		dox_format.addItem ( frases, "Format CCIR/PAL(60)", 8, true );
		gon_reg04 = new MuiGOnInput ( this, new RefIntVar ( 0 ), true, 0 );
		// Each item carries a value and a mask; items with the same mask, such as the two 0x08
		// items here, cover the same bits and so are alternatives to each other.
		gon_reg04.addItem ( frases, "Low Power Shutdown Enabled", 0x08, 0x08, true );
		gon_reg04.addItem ( frases, "Low Power Shutdown Disabled", 0x00, 0x08, true );
		gon_reg09 = new MuiGOnInput ( this, new RefIntVar ( 0 ), true, 0 );
		gon_reg09.addItem ( frases, "Video Input 1", 0x00, 0x40, true );
		gon_reg09.addItem ( frases, "Video Input 2", 0x40, 0x40, true );
		// The four DC restoration items share mask 0x30 and give the bit patterns 0x20, 0x30, 0x00
		// and 0x10, so the listed order is not the bit order.
		gon_reg09.addItem ( frases, "DC Restoration DAC: Slow", 0x20, 0x30, true );
		gon_reg09.addItem ( frases, "DC Restoration DAC: Medium", 0x30, 0x30, true );
		gon_reg09.addItem ( frases, "DC Restoration DAC: Med-Fast", 0x00, 0x30, true );
		gon_reg09.addItem ( frases, "DC Restoration DAC: Fast", 0x10, 0x30, true );
		gon_reg09.addItem ( frases, "Digital Clamp: Disabled", 0x02, 0x02, true );
		gon_reg09.addItem ( frases, "Digital Clamp: Enabled", 0x00, 0x02, true );
		gon_reg0A = new MuiGOnInput ( this, new RefIntVar ( 0 ), true, 0 );
		gon_reg0A.addItem ( frases, "Chrominance AGC: Enabled", 0x00, 0x80, true );
		gon_reg0A.addItem ( frases, "Chrominance AGC: Disabled", 0x80, 0x80, true );
		gon_reg0A.addItem ( frases, "Composite AGC: Enabled", 0x00, 0x40, true );
		gon_reg0A.addItem ( frases, "Composite AGC: Disabled", 0x40, 0x40, true );
		gon_reg0A.addItem ( frases, "Analog AGC: Enabled", 0x00, 0x10, true );
		gon_reg0A.addItem ( frases, "Analog AGC: Disabled", 0x10, 0x10, true );
		// This list covers only the low nibble of Max9526gainctrl (values 0x00 to 0x0f); gon_reg0A
		// above holds the high bits 0x80, 0x40 and 0x10.
		lst_agcrange = new MuiListInput ( this, new RefIntVar ( 0 ),
				frases, "Analog Gain Full-Scale", null, MuiStyle.strWidth, true, 0 );
		lst_agcrange.addItem ( frases, "752 mv", 0x00 );
		lst_agcrange.addItem ( frases, "683 mv", 0x01 );
		lst_agcrange.addItem ( frases, "626 mv", 0x02 );
		lst_agcrange.addItem ( frases, "578 mv", 0x03 );
		lst_agcrange.addItem ( frases, "535 mv", 0x04 );
		lst_agcrange.addItem ( frases, "500 mv", 0x05 );
		lst_agcrange.addItem ( frases, "469 mv", 0x06 );
		lst_agcrange.addItem ( frases, "441 mv", 0x07 );
		lst_agcrange.addItem ( frases, "417 mv", 0x08 );
		lst_agcrange.addItem ( frases, "394 mv", 0x09 );
		lst_agcrange.addItem ( frases, "375 mv", 0x0a );
		lst_agcrange.addItem ( frases, "357 mv", 0x0b );
		lst_agcrange.addItem ( frases, "341 mv", 0x0c );
		lst_agcrange.addItem ( frases, "326 mv", 0x0d );
		lst_agcrange.addItem ( frases, "313 mv", 0x0e );
		lst_agcrange.addItem ( frases, "300 mv", 0x0f );
		gon_reg0B = new MuiGOnInput ( this, new RefIntVar ( 0 ), true, 0 );
		gon_reg0B.addItem ( frases, "Chrominance Demodulator: Disabled", 0x80, 0x80, true );
		gon_reg0B.addItem ( frases, "Chrominance Demodulator: Enabled", 0x00, 0x80, true );
		gon_reg0B.addItem ( frases, "Auto Color Kill: Disabled", 0x40, 0x40, true );
		gon_reg0B.addItem ( frases, "Auto Color Kill: Enabled", 0x00, 0x40, true );
		// Values start at 0x02, so a stored low nibble of 0x00 or 0x01 has no matching entry in
		// this list.
		lst_colorkill = new MuiListInput ( this, new RefIntVar ( 0 ),
				frases, "Color Kill Threshold", null, MuiStyle.strWidth, true, 0 );
		lst_colorkill.addItem ( frases, "Burst 19 mv", 0x02 );
		lst_colorkill.addItem ( frases, "Burst 25 mv", 0x03 );
		lst_colorkill.addItem ( frases, "Burst 27 mv", 0x04 );
		lst_colorkill.addItem ( frases, "Burst 29 mv", 0x05 );
		lst_colorkill.addItem ( frases, "Burst 30 mv", 0x06 );
		lst_colorkill.addItem ( frases, "Burst 31 mv", 0x07 );
		lst_colorkill.addItem ( frases, "Burst 35 mv", 0x08 );
		lst_colorkill.addItem ( frases, "Burst 39 mv", 0x09 );
		lst_colorkill.addItem ( frases, "Burst 40 mv", 0x0a );
		lst_colorkill.addItem ( frases, "Burst 41 mv", 0x0b );
		lst_colorkill.addItem ( frases, "Burst 43 mv", 0x0c );
		lst_colorkill.addItem ( frases, "Burst 45 mv", 0x0d );
		lst_colorkill.addItem ( frases, "Burst 48 mv", 0x0e );
		lst_colorkill.addItem ( frases, "Burst 51 mv", 0x0f );
		gon_reg0C = new MuiGOnInput ( this, new RefIntVar ( 0 ), true, 0 );
		gon_reg0C.addItem ( frases, "ADC Output: Raw", 0x80, 0x80, true );
		gon_reg0C.addItem ( frases, "ADC Output: Filtered", 0x00, 0x80, true );
		gon_reg0C.addItem ( frases, "Test Pattern: Disabled", 0x00, 0x20, true );
		gon_reg0C.addItem ( frases, "Test Pattern: Enabled", 0x20, 0x20, true );
		gon_reg0C.addItem ( frases, "No Video / Test Pattern: Black", 0x00, 0x03, true );
		gon_reg0C.addItem ( frases, "No Video / Test Pattern: Blue", 0x01, 0x03, true );
		gon_reg0C.addItem ( frases, "No Video / Test Pattern: 75% Color Bars", 0x02, 0x03, true );
		gon_reg0C.addItem ( frases, "No Video / Test Pattern: 100% Color Bars", 0x03, 0x03, true );
		gon_reg0D = new MuiGOnInput ( this, new RefIntVar ( 0 ), true, 0 );
		gon_reg0D.addItem ( frases, "ITU Clipping: 64-940", 0x40, 0x40, true );
		gon_reg0D.addItem ( frases, "ITU Clipping: 5-1019", 0x00, 0x40, true );
		gon_reg0E = new MuiGOnInput ( this, new RefIntVar ( 0 ), true, 0 );
		gon_reg0E.addItem ( frases, "Line-Locked Mode: PLL Auto", 0x00, 0x30, true );
		gon_reg0E.addItem ( frases, "Line-Locked Mode: PLL Enabled", 0x20, 0x30, true );
		gon_reg0E.addItem ( frases, "Line-Locked Mode: PLL Async Mode", 0x30, 0x30, true );
		gon_reg0E.addItem ( frases, "PLL Bypass: Enabled", 0x08, 0x08, true );
		gon_reg0E.addItem ( frases, "PLL Bypass: Disabled", 0x00, 0x08, true );
		// Eight entries, values 0x00 to 0x07, matching the 0x07 mask used for Max9526pll in
		// setMuiInput; gon_reg0E above uses only bits 0x30 and 0x08.
		lst_pllfilter = new MuiListInput ( this, new RefIntVar ( 0 ),
				frases, "Line-Locked PLL Tracking Filter", null, MuiStyle.strWidth, true, 0 );
		lst_pllfilter.addItem ( frases, "180 Hz", 0x00 );
		lst_pllfilter.addItem ( frases, "250 Hz", 0x01 );
		lst_pllfilter.addItem ( frases, "373 Hz", 0x02 );
		lst_pllfilter.addItem ( frases, "500 Hz", 0x03 );
		lst_pllfilter.addItem ( frases, "750 Hz", 0x04 );
		lst_pllfilter.addItem ( frases, "1.0 kHz", 0x05 );
		lst_pllfilter.addItem ( frases, "1.5 kHz", 0x06 );
		lst_pllfilter.addItem ( frases, "2.0 kHz", 0x07 );
		gon_reg0F = new MuiGOnInput ( this, new RefIntVar ( 0 ), true, 0 );
		gon_reg0F.addItem ( frases, "Anti-Aliasing Filter: Disabled", 0x20, 0x20, true );
		gon_reg0F.addItem ( frases, "Anti-Aliasing Filter: Enabled", 0x00, 0x20, true );
		lst_syncslice = new MuiListInput ( this, new RefIntVar ( 0 ),
				frases, "Sync Slice Level", null, MuiStyle.strWidth, true, 0 );
		// Entries run from the highest value down; each label is 16 times its value, e.g. 0x0a is
		// At 160.
		lst_syncslice.addItem ( frases, "At 240", 0x0f );
		lst_syncslice.addItem ( frases, "At 224", 0x0e );
		lst_syncslice.addItem ( frases, "At 208", 0x0d );
		lst_syncslice.addItem ( frases, "At 192", 0x0c );
		lst_syncslice.addItem ( frases, "At 176", 0x0b );
		lst_syncslice.addItem ( frases, "At 160", 0x0a );
		lst_syncslice.addItem ( frases, "At 144", 0x09 );
		lst_syncslice.addItem ( frases, "At 128", 0x08 );
		lst_syncslice.addItem ( frases, "At 112", 0x07 );
		lst_syncslice.addItem ( frases, "At 96", 0x06 );
		lst_syncslice.addItem ( frases, "At 80", 0x05 );
		lst_syncslice.addItem ( frases, "At 64", 0x04 );
		lst_syncslice.addItem ( frases, "At 48", 0x03 );
		lst_syncslice.addItem ( frases, "At 32", 0x02 );
		lst_syncslice.addItem ( frases, "At 16", 0x01 );
		lst_syncslice.addItem ( frases, "At 0", 0x00 );
		// Option groups go in a left and a right column with the four lists along the bottom; the
		// fifth argument to each gridBagAdd below matches that group's item count, e.g. 8 for
		// dox_format and 5 for gon_reg0E.
		swingSetLayout ( new BorderLayout () );
		MuiPanel leftpanel = new MuiPanel ( new GridBagLayout () );
		MuiPanel rightpanel = new MuiPanel ( new GridBagLayout () );
		MuiPanel bottompanel = new MuiPanel ( new GridBagLayout () );
		AwtX.gridBagAdd ( leftpanel, 0, -1, 1, 8, GridBagConstraints.WEST, dox_format );
		AwtX.gridBagAdd ( leftpanel, 0, -1, 1, 2, GridBagConstraints.WEST, gon_reg04 );
		AwtX.gridBagAdd ( leftpanel, 0, -1, 1, 6, GridBagConstraints.WEST, gon_reg0A );
		AwtX.gridBagAdd ( leftpanel, 0, -1, 1, 4, GridBagConstraints.WEST, gon_reg0B );
		AwtX.gridBagAdd ( leftpanel, 0, -1, 1, 2, GridBagConstraints.WEST, gon_reg0D );
		AwtX.gridBagAdd ( rightpanel, 0, -1, 1, 8, GridBagConstraints.WEST, gon_reg09 );
		AwtX.gridBagAdd ( rightpanel, 0, -1, 1, 8, GridBagConstraints.WEST, gon_reg0C );
		AwtX.gridBagAdd ( rightpanel, 0, -1, 1, 5, GridBagConstraints.WEST, gon_reg0E );
		AwtX.gridBagAdd ( rightpanel, 0, -1, 1, 2, GridBagConstraints.WEST, gon_reg0F );
		AwtX.gridBagAdd ( bottompanel, 0, -1, 2, 1, GridBagConstraints.EAST, lst_agcrange );
		AwtX.gridBagAdd ( bottompanel, 0, -1, 2, 1, GridBagConstraints.EAST, lst_colorkill );
		AwtX.gridBagAdd ( bottompanel, 0, -1, 2, 1, GridBagConstraints.EAST, lst_syncslice );
		AwtX.gridBagAdd ( bottompanel, 0, -1, 2, 1, GridBagConstraints.EAST, lst_pllfilter );
		swingAdd ( BorderLayout.WEST, leftpanel );
		swingAdd ( BorderLayout.EAST, rightpanel );
		swingAdd ( BorderLayout.SOUTH, bottompanel );
		// Loading has to come after every input exists, since setMuiInput sets a var on each of
		// them.
		setMuiDisable ();
		setMuiInput ();
		}

	private void		setMuiDisable ()
		{ }
	/**
	 * Writes the inputs back into vidformat, the inverse of setMuiInput: split fields are rebuilt
	 * by OR-ing the group's high bits with the list's low bits. Example: gon_reg0A at 0x40 and
	 * lst_agcrange at 0x05 give Max9526gainctrl 0x45. The byte casts keep only the low eight bits
	 * of each int.
	 */
	private void		getMuiInput ()
		{
		vidformat.Max9526format = (byte) dox_format.getTheVar().get ();
		vidformat.Max9526standard = (byte) gon_reg04.getTheVar().get ();
		vidformat.Max9526videoin = (byte) gon_reg09.getTheVar().get ();
		vidformat.Max9526gainctrl = (byte)(
						gon_reg0A.getTheVar().get () |
						lst_agcrange.getTheVar().get() );
		vidformat.Max9526colorkill = (byte)(
						gon_reg0B.getTheVar().get () |
						lst_colorkill.getTheVar().get () );
		vidformat.Max9526test = (byte) gon_reg0C.getTheVar().get ();
		vidformat.Max9526clock = (byte) gon_reg0D.getTheVar().get ();
		vidformat.Max9526pll = (byte)(
						gon_reg0E.getTheVar().get () |
						lst_pllfilter.getTheVar().get () );
		vidformat.Max9526misc = (byte)(
						gon_reg0F.getTheVar().get () |
						lst_syncslice.getTheVar().get ());
		}
	/**
	 * Splits each shared byte with the masks getMuiInput relies on: ~0xf and 0x0f for gainctrl,
	 * colorkill and misc, ~7 and 0x07 for pll. Example: Max9526pll 0x2b gives gon_reg0E 0x28 (PLL
	 * Enabled, Bypass Enabled) and lst_pllfilter 0x03 (500 Hz). Each input gets a fresh RefIntVar
	 * on every call.
	 */
	private void		setMuiInput ()
		{
		dox_format.setVar ( new RefIntVar (
						vidformat.Max9526format ) );
		gon_reg04.setVar ( new RefIntVar (
						vidformat.Max9526standard ) );
		gon_reg09.setVar ( new RefIntVar (
						vidformat.Max9526videoin ) );
		gon_reg0A.setVar ( new RefIntVar (
						vidformat.Max9526gainctrl & ~0xf ) );
		lst_agcrange.setVar ( new RefIntVar (
						vidformat.Max9526gainctrl & 0x0f ) );
		gon_reg0B.setVar ( new RefIntVar (
						vidformat.Max9526colorkill & ~0xf ) );
		lst_colorkill.setVar ( new RefIntVar (
						vidformat.Max9526colorkill & 0x0f ) );
		gon_reg0C.setVar ( new RefIntVar (
						vidformat.Max9526test ) );
		gon_reg0D.setVar ( new RefIntVar (
						vidformat.Max9526clock ) );
		gon_reg0E.setVar ( new RefIntVar (
						vidformat.Max9526pll & ~7 ) );
		lst_pllfilter.setVar ( new RefIntVar (
						vidformat.Max9526pll & 0x07 ) );
		gon_reg0F.setVar ( new RefIntVar (
						vidformat.Max9526misc & ~0xf ) );
		lst_syncslice.setVar ( new RefIntVar (
						vidformat.Max9526misc & 0x0f ) );
		}
public	Kxcsv7format	getTheVar ()
		{ return vidformat;
		}
/**
 * Replaces the edited object and reloads every input from it; later edits go into the new object,
 * not the previous one.
 */
public	void			setVar ( Kxcsv7format vidformat )
		{
		this.vidformat = vidformat;
		setMuiInput ();
		setMuiDisable ();
		}
/**
 * Called by a child input after an edit; rereads all inputs rather than only the changed one, then
 * reports this panel and the updated vidformat. The obj, old and req arguments are not consulted.
 */
public synchronized void muiAction ( Object obj, Object old, Object req )
		{
		getMuiInput ();
		setMuiDisable ();
		if ( notifee != null )
			notifee.muiAction ( this, vidformat, null );
		}
	}
