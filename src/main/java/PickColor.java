import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 *  This provides an input to get a color from the user.
 */
class PickColor extends MuiPanel implements MuiInputee {
	/**
	 *  Color as int.
	 */
	private MuiNumInput ni_color;
	private MuiInputee notifee;
	private Color color;
	private PickPixelValueSwatch cnv_color;
	private PickPixelValueDialog dlg_pick = null;
	/**
	 * Built once, when the class loads, and shared by every instance.
	 */
	private static String mesgBrowse = new MoiFrases("PickColor").xyz("Browse");

	/**
	 *  Creates a <code>PickColor</code>.
	 *@param notifee the notifee
	 *@param frase the frase for <code>PickColor</code>
	 *@param label the label to use
	 *@param him_init initial color
	 */
	public PickColor(MuiInputee notifee, MoiFrase frase, String label,
		Color him_init) {
		// Defaults to a field the user may modify, with no extra flags.
		this(notifee, frase, label, him_init, true, 0);
	}

	/**
	 *  Creates a <code>PickColor</code>.
	 *@param notifee the notifee
	 *@param frase the frase for <code>PickColor</code>
	 *@param label the label to use
	 *@param him_init initial color
	 *@param canModify true if user can modify
	 *@param flags one or more flags described for
	 *	<code>MuiInput.constructor()</code>
	 */
	public PickColor(MuiInputee notifee, MoiFrase frase, String label,
		Color him_init, boolean canModify, int flags) {
		this(notifee, frase, label, null, him_init, canModify, flags);
	}

	/**
	 *  Creates a <code>PickColor</code>.
	 *@param notifee the notifee
	 *@param frase the frase for <code>PickColor</code>
	 *@param label the label to use
	 *@param him_init initial color
	 *@param wide each side of the field this many characters wide
	 *@param canModify true if user can modify
	 *@param flags one or more flags described for
	 *	<code>MuiInput.constructor()</code>
	 */
	public PickColor(MuiInputee notifee, MoiFrase frase, String label,
		Color him_init, int wide, boolean canModify, int flags) {
		this(notifee, frase, label, null, him_init, wide, canModify, flags);
	}

	/**
	 *  Creates a <code>PickColor</code>.
	 *@param notifee the notifee
	 *@param frase the frase for <code>PickColor</code>
	 *@param displayLabel the label to display
	 *@param scriptLabel the label used when scripting
	 *@param him_init initial color
	 *@param canModify true if user can modify
	 *@param flags one or more flags described for
	 *	<code>MuiInput.constructor()</code>
	 */
	public PickColor(MuiInputee notifee, MoiFrase frase, String displayLabel,
		String scriptLabel, Color him_init, boolean canModify, int flags) {
		// Without a width, the field uses MuiStyle.intWidth.
		this(notifee, frase, displayLabel, scriptLabel, him_init,
			MuiStyle.intWidth, canModify, flags);
	}

	/**
	 *  Creates a <code>PickColor</code>.
	 *@param notifee the notifee
	 *@param frase the frase for <code>PickColor</code>
	 *@param displayLabel the label to display
	 *@param scriptLabel the label used when scripting
	 *@param him_init initial color
	 *@param wide each side of the field this many characters wide
	 *@param canModify true if user can modify
	 *@param flags one or more flags described for
	 *	<code>MuiInput.constructor()</code>
	 */
	public PickColor(MuiInputee notifee, MoiFrase frase, String displayLabel,
		String scriptLabel, Color him_init, int wide, boolean canModify,
		int flags) {
		this.notifee = notifee;
		// him_init must not be null: it becomes the swatch background and is packed into the int
		// var below.
		color = him_init;
		new MoiFrases(this.getClass());

		// The swatch exists only when browsing is allowed. Otherwise cnv_color stays null, and
		// every later use checks for that.
		if (MuiStyle.allowColorBrowse()) {
			cnv_color = new PickPixelValueSwatch(this, new Dimension(
				MuiNumButtons.stdWidth - 4, 14));
			cnv_color.setBackground(him_init);
		}
		else
			flags |= 8;

		ni_color = new MuiNumInput(this, null, displayLabel, null,
			new RefIntVar(colorToInt(color)), new MoiConstraintColor(),
			new MoiStrColor(), null, wide, canModify, flags |
			0x1000000 | 0x8000000);

		swingSetLayout(new GridBagLayout());
		AwtX.gridBagAdd(this, -1, 0, 1, 1, GridBagConstraints.WEST,
			GridBagConstraints.NONE, ni_color);
		if (cnv_color != null) {
			AwtX.gridBagAdd(this, -1, 0, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE, cnv_color, new Insets(0, 2, 0, 2));
		}
	}

	/**
	 *  Deletes silently.
	 */
	public void dispose() {
		// The picker dialog is closed before the panel itself.
		if (dlg_pick != null)
			dlg_pick.dispose();
		super.dispose();
	}

	/**
	 * Packs red into bits 16-23, green into 8-15 and blue into 0-7, and drops alpha. For example,
	 * (255, 128, 0) gives 0xFF8000 = 16744448.
	 */
	private int colorToInt(Color him_color) {
		return (him_color.getRed() << 16 | him_color.getGreen() << 8
			| him_color.getBlue());
	}

	public void muiAction(Object who, Object what, Object howmuch) {
		// A swatch click opens the picker only while the numeric field is active, so disabling the
		// field also blocks browsing. An existing dialog is shown again rather than rebuilt.
		if (who.equals(cnv_color) && ni_color.getActive()) {
			// dlg_pick is read and written under this lock, both here and when the dialog reports
			// back.
			synchronized (this) {
				if (dlg_pick != null)
					dlg_pick.setVisible(true);
				else {
					dlg_pick = new PickPixelValueDialog(MuiDialog
						.parentMuiFrameOf(this), new Frase(MuiWindowX
						.parentMuiWindowOf(this).getTitle()
						+ MuiDialog.xTcs() + ni_color.getLabel()),
						MuiWindowX.parentMuiWindowOf(this).getScriptTitle()
						+ MuiDialog.eTcs() + ni_color.getScriptLabel0(),
						this, color, false, 100);
					dlg_pick.setVisible(true);
				}
			}
		}
		// Any action from the dialog itself clears the reference, so the next swatch click builds
		// a fresh dialog.
		if (who.equals(dlg_pick)) {
			synchronized (this) {
				dlg_pick = null;
			}
			return;
		}
		if (who.equals(ni_color)) {
			// new Color(int) reads the value as 0xRRGGBB with full opacity, so any alpha in the
			// earlier color is lost.
			color = new Color(((RefInt)ni_color.getTheVar()).get());
			if (cnv_color != null) {
				cnv_color.setBackground(color);
				cnv_color.repaint();
			}
			if (notifee != null)
				notifee.muiAction(this, color, null);
		}
		// A pick from the HSB canvas updates the swatch and the numeric field before notifying, so
		// all three agree.
		if (who instanceof PixelValueHSBCanvas && what instanceof Color) {
			color = (Color)what;
			if (cnv_color != null) {
				cnv_color.setBackground(color);
				cnv_color.repaint();
			}
			ni_color.setVar(new RefIntVar(colorToInt(color)));
			if (notifee != null)
				notifee.muiAction(this, color, null);
		}
	}

	public Color getColor() {
		return color;
	}

	/**
	 * Unlike user edits, this does not notify the notifee. color must not be null.
	 */
	public void setColor(Color color) {
		this.color = color;
		ni_color.setVar(new RefIntVar(colorToInt(this.color)));
		if (cnv_color != null) {
			cnv_color.setBackground(this.color);
			cnv_color.repaint();
		}
	}

	/**
	 *  Enable or disable component.
	 *@param canAct enable if true else disable
	 *@param what parts of the component we care about
	 */
	public void setActive(boolean canAct, int what) {
		// Only the numeric field is switched; the swatch follows it through the check in
		// muiAction.
		ni_color.setActive(canAct, what);
	}
}
