/*
 * Builds a non-resizable dialog that holds only an HSB color canvas, seeded with a starting color
 * and sharing the dialog's notifie. The canvas sits at the south of a border layout and pack sizes
 * the dialog around it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;

/**
 * Dialog for picking a pixel value with an HSB canvas.
 * 
 */
class PickPixelValueDialog extends MuiDialog {

	private PixelValueHSBCanvas cnv_ppvc;

	public PickPixelValueDialog(MuiFrame parent, Frase frase, String title,
			MuiInputee notifie, Color value) {
		// Defaults to a modal dialog with caps value 104.
		this(parent, frase, title, notifie, value, true, 104);
	}

	public PickPixelValueDialog(MuiFrame parent, Frase frase, String title,
			MuiInputee notifie, Color color, boolean modal, int caps) {
		super(parent, notifie, frase, title, modal, caps);
		cnv_ppvc = new PixelValueHSBCanvas(notifie, color);
		swingSetLayout(new BorderLayout());

		swingAdd("South", cnv_ppvc);
		setBackground(Color.red);
		pack();
		setResizable(false);
	}

	@Override
	public Insets getInsets() {
		Insets ins = super.getInsets();
		// Shrinks the inherited insets, by 2 on the sides and bottom and by 4 on top, so the
		// canvas sits closer to the window edges.
		ins.left -= 2;
		ins.right -= 2;
		ins.bottom -= 2;
		ins.top -= 4;
		return ins;
	}

}
// PickPixelValueDialog
