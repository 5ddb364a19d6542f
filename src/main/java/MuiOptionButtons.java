/*
 * A small clickable button drawn as a 3D frame that looks sunk while pressed and raised otherwise,
 * and that reports to a notifee. A plain (non-meta) press while active sets the pressed state,
 * repaints and sends muiAction with Integer 0. A popup-trigger gesture while active sends
 * muiAction with the click point instead, from mouseClicked on Linux and from mouseReleased
 * elsewhere. Release, entering, leaving and any focus change clear the pressed state.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class MuiOptionButtons extends Component implements MouseListener, FocusListener {
	static final int stdWidth = MuiStyle.getButtonsWidth();
	static final int stdHeight = 18;
	private final static boolean isLinux = WinPeer.isLinux();

	protected int height;
	protected int width;
	protected MuiInputee notifee;
	protected boolean active;
	protected boolean pressed;

	/**
	 * The arguments come as height then width, and a zero in either picks the standard value, so
	 * (n, 0, 0, true) gives stdWidth by 18.
	 */
	public MuiOptionButtons(MuiInputee notifee, int height, int width, boolean active) {
		this.notifee = notifee;
		this.active = active;
		this.setSize(width != 0 ? width : stdWidth, height != 0 ? height : stdHeight);
		this.addFocusListener(this);
		this.addMouseListener(this);
	}

	public void dispose() {
	}

	public void setSize(int width, int height) {
		super.setSize(width, height);
		this.width = width;
		this.height = height;
	}

	public Dimension getPreferredSize() {
		return new Dimension(width, height);
	}

	public Dimension getMinimumSize() {
		return new Dimension(width, height);
	}

	/**
	 * Only a change from active to inactive repaints, and only when the display is not frozen;
	 * going inactive also drops any pressed look.
	 */
	public void setActive(boolean display) {
		if (display == false) {
			pressed = false;
		}
		if (active == true && display == false) {
			active = display;
			if (MuiAWT.isDisplayFrozen() == false) {
				repaint();
			}
		}
		active = display;
	}

	public Graphics getGraphics() {
		if (MuiAWT.isDisplayFrozen() == true) {
			return null;
		}
		return super.getGraphics();
	}

	public void update(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, width, height);
		paint(g);
	}

	public void paint(Graphics g) {
		if (MuiStyle.accessibleDefaultColors == true) {
			g.setColor(ColorX.average(getBackground(), getForeground()));
		} else {
			g.setColor(Color.lightGray);
		}
		// The last argument draws the frame raised when not pressed and sunk when pressed.
		g.draw3DRect(0, 0, getWidth() - 1, getHeight() - 1, !pressed);
	}

	public void mouseClicked(MouseEvent m) {
		mouse(m);
		if (active == true && isLinux == true) {
			if (isMyPopupTrigger(m) == true) {
				repaint();
				if (notifee != null) {
					notifee.muiAction(this, m.getPoint(), null);
				}
				m.consume();
			}
		}
	}

	public void mousePressed(MouseEvent m) {
		mouse(m);
	}

	public void mouseReleased(MouseEvent m) {
		mouse(m);
		if (active == true && isLinux == false) {
			if (isMyPopupTrigger(m) == true) {
				repaint();
				if (notifee != null) {
					notifee.muiAction(this, m.getPoint(), null);
				}
				m.consume();
			}
		}
	}

	public void mouseEntered(MouseEvent e) {
		mouse();
	}

	public void mouseExited(MouseEvent e) {
		mouse();
	}

	private boolean isMyPopupTrigger(MouseEvent m) {
		if (m.isPopupTrigger() == true) {
			return true;
		}
		// On Linux a meta-down event (AWT reports this for the right button) also counts, so the
		// Linux mouseClicked path can fire even where isPopupTrigger is false for the click.
		if (isLinux == true && m.isMetaDown() == true) {
			return true;
		}
		return false;
	}

	public void focusGained(FocusEvent e) {
		mouse();
	}

	public void focusLost(FocusEvent e) {
		mouse();
	}

	protected void mouse() {
		pressed = false;
		repaint();
	}

	protected void mouse(MouseEvent m) {
		// A meta-down press is ignored here, so a right-button press neither sinks the button nor
		// sends the Integer 0 action; only the popup paths react to it.
		if (m.getID() == MouseEvent.MOUSE_PRESSED && m.isMetaDown() == false) {
			if (active == true) {
				pressed = true;
				repaint();
				if (notifee != null) {
					notifee.muiAction(this, new Integer(0), null);
				}
			}
		}
		if (m.getID() == MouseEvent.MOUSE_RELEASED) {
			pressed = false;
			repaint();
		}
	}
}
