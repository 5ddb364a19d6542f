/*
 * Lets the user choose a font by name, point size and bold or italic style, starting from a given
 * Font. Every input reports to muiAction, which builds a new Font from all the inputs, writes that
 * Font back into the inputs so they agree, and passes it to the notifee. A direction of 118 lays
 * the name and size across three columns, puts the style toggles side by side and passes flag 32
 * to each input. Any other direction stacks the toggles in column 0 beside the name and size in
 * column 1.
 */
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;

/**
 *  This provides a way to select a font.
 */
class PickFont extends MuiPanel implements MuiInputee {
	private MuiListInput lst_name;
	private MuiLostInput lst_nome;
	private MuiNumInput ni_point;
	private MuiOnInput on_plain;
	private MuiOnInput on_bold;
	private MuiOnInput on_italic;
	private MuiInputee notifee;
	private Font font;

	final static boolean useLostInput = true;

	public PickFont(MuiInputee notifee, MoiFrase frase, String displayLabel,
		String scriptLabel, Font font, int direction) {
		this.notifee = notifee;
		this.font = font;
		// When there is no script label, the display label also names each input for scripting.
		if (scriptLabel == null)
			scriptLabel = displayLabel;

		ni_point = new MuiNumInput(this, frase, displayLabel + " Point Size",
			scriptLabel + " Point Size", new RefIntVar(font.getSize()),
			new MoiConstraintLong(1, Integer.MAX_VALUE), new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth,
			0x410000 | (direction == 118 ? 32 : 0));
		// Each toggle is given the whole style value together with its own bit, which is
		// Font.PLAIN, Font.BOLD or Font.ITALIC.
		on_plain = new MuiOnInput(this, new RefIntVar(font.getStyle()),
			Font.PLAIN, 0, frase, displayLabel + " Plain",
			scriptLabel + " Plain", true, true,
			direction == 118 ? 32 : 0);
		on_bold = new MuiOnInput(this, new RefIntVar(font.getStyle()),
			Font.BOLD, 1, frase, direction == 118 ?
			"Bold" : displayLabel + " Bold", scriptLabel + " Bold", true, true,
			direction == 118 ? 32 : 0);
		on_italic = new MuiOnInput(this, new RefIntVar(font.getStyle()),
			Font.ITALIC, 2, frase, direction == 118 ?
			"Italic" : displayLabel + " Italic", scriptLabel + " Italic", true,
			true, direction == 118 ? 32 : 0);

		// Each font name from the toolkit is both the shown text and the stored value, and the
		// initial choice is the given font's name.
		String lst_nomes[] = Toolkit.getDefaultToolkit().getFontList();
		lst_nome = new MuiLostInput(this, new RefObjectVar(null), frase,
			displayLabel + " Font Name", scriptLabel + " Font Name",
			MuiStyle.intWidth, true, direction == 118 ? 32 : 0);
		for (int hx = 0; hx < lst_nomes.length; hx++)
			lst_nome.addItem(null, lst_nomes[hx],lst_nomes[hx]);
		lst_nome.setVar(new RefObjectVar(font.getName()));

		swingSetLayout(new GridBagLayout());
		if (direction == 118) {
			AwtX.gridBagAdd(this, 0, -1, 3, 1,
				GridBagConstraints.EAST, lst_nome);
			AwtX.gridBagAdd(this, 0, -1, 3, 1,
				GridBagConstraints.EAST, ni_point);
			AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, on_plain);
			AwtX.gridBagAdd(this, 1, -1, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, on_bold);
			AwtX.gridBagAdd(this, 2, -1, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, on_italic);
		} else {
			AwtX.gridBagAdd(this, 1, -1, 1, 1,
				GridBagConstraints.EAST, lst_nome);
			AwtX.gridBagAdd(this, 1, -1, 1, 1,
				GridBagConstraints.EAST, ni_point);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
				GridBagConstraints.WEST, on_plain);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
				GridBagConstraints.WEST, on_bold);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
				GridBagConstraints.WEST, on_italic);
		}
	}



	/**
	 *  Enable or disable component.
	 *@param canAct enable if true else disable
	 *@param what parts of the component we care about
	 */
	public void setActive(boolean canAct, int what) {
		lst_nome.setActive(canAct, what);
		ni_point.setActive(canAct, what);
		on_plain.setActive(canAct, what);
		on_bold.setActive(canAct, what);
		on_italic.setActive(canAct, what);
	}


	private void getMuiInput() {
		Toolkit.getDefaultToolkit().getFontList();
		String fontName;
		fontName = (String)lst_nome.getTheVar().get();
		// The style is rebuilt by masking each toggle's value with its own bit; since Font.PLAIN
		// is 0, the plain toggle adds nothing. Example: bold holding 1 and italic holding 2 gives
		// 1 | 2 = 3, which is bold italic.
		font = new Font(fontName, (on_plain.getTheVar().get() & Font.PLAIN)
			| (on_bold.getTheVar().get() & Font.BOLD)
			| (on_italic.getTheVar().get() & Font.ITALIC), ((RefInt)ni_point
			.getTheVar()).get());
	}

	private void setMuiInput() {
		ni_point.updateVar(font.getSize());
		on_plain.updateVar(font.getStyle());
		on_bold.updateVar(font.getStyle());
		on_italic.updateVar(font.getStyle());
		lst_nome.setVar(new RefObjectVar(font.getName()));
	}

	private void setMuiDisable() {
	}

	public Font getTheFont() {
		return font;
	}

	public void setTheFont(Font font) {
		this.font = font;
		setMuiInput();
	}

	public void muiAction(Object who, Object what, Object howmuch) {
		if (who instanceof MuiInput) {
			getMuiInput();
			// Writing the new font back gives all three toggles the same combined style, so they
			// stay in step after any one of them changes.
			setMuiInput();
			if (notifee != null)
				notifee.muiAction(this, font, null);
		}
	}

}
