/*
 * Draws a framed swatch filled with the panel's background color and reports each mouse click to
 * an optional notifee. An optional fixed size overrides both preferred and minimum size. Setting
 * the background repaints, so a new color shows at once.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class PickPixelValueSwatch extends MuiPanel implements MouseListener {
	MuiInputee notifee;
	Dimension size = null;

	public PickPixelValueSwatch(MuiInputee backpointer, Dimension pSize) {
		// Chains to the one-argument constructor first, so the mouse listener and the 100x100 size
		// are set up before the fixed size is stored.
		this(backpointer);
		size = pSize;
	}

	public PickPixelValueSwatch(MuiInputee backpointer) {
		notifee = backpointer;
		setSize(100, 100);
		addMouseListener(this);
	}

	@Override
	public void update(Graphics g) {
		if (MuiAWT.isDisplayFrozen())
			return;
		// Calls paint directly instead of clearing first, and draws nothing while the display is
		// frozen.
		paint(g);
	}

	@Override
	public void paint(Graphics g) {
		if (MuiAWT.isDisplayFrozen())
			return;
		Dimension dim = getSize();
		g.setColor(Color.black);
		// Draws a black outer frame and a gray inner frame, then fills the rest; a 100x100 panel
		// is filled 96x96 from (2,2).
		g.drawRect(0, 0, dim.width - 1, dim.height - 1);
		g.setColor(Color.gray);
		g.drawRect(1, 1, dim.width - 3, dim.height - 3);
		g.setColor(getBackground());
		g.fillRect(2, 2, dim.width - 4, dim.height - 4);
	}

	public void mouseClicked(MouseEvent e) {
		if (notifee != null)
			notifee.muiAction(this, null, null);
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public Dimension getPreferredSize() {
		if (size == null)
			return super.getPreferredSize();
		// Returns a new Dimension, so callers cannot change the stored size.
		return new Dimension(size.width, size.height);
	}

	@Override
	public Dimension getMinimumSize() {
		if (size == null)
			return super.getMinimumSize();
		return new Dimension(size.width, size.height);
	}

	@Override
	public void setBackground(Color pColor) {
		super.setBackground(pColor);
		repaint();
	}

}
// PickPixelValueSwatch
