import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

/** EcapLever2 is a simple lever switch
    @see Ecap
*/
class EcapLever2 extends Ecap implements MuiScriptListener, KeyListener {
	/**
	 * Pixel mapper for this widget, built once in the constructor from the size in mm.
	 */
	protected EcapGraphics eg;
	protected String scriptlabel;
	/**
	 * 0 draws only the upper triangle and 1 only the lower one, when showstate is true.
	 */
	protected int state = 0;
	protected boolean showstate;
	
	public EcapLever2(MuiInputee ee, double scale, double w, double h, boolean showstate) {
		this(ee, null, scale, w, h, showstate);
	}
	
	/**
		@param w is the width of the widget in mm
		@param h is the height of the widget in mm
		@param showstate if false both halves of the lever are drawn whatever the state;
		for displays
		without showing the current state pass false. You can always get and set the state
		but it will not be changed by user interaction if showstate is false.
	*/
	public EcapLever2(MuiInputee ee, String scriptlabel, double scale, double w, double h, boolean showstate) {
		super(ee, scale);
		this.scriptlabel = scriptlabel;
		this.showstate = showstate;
		// The widget size is taken from eg, so eg must exist before setSize.
		eg = EcapGraphics.makeEG(mmceil(w) + 1, mmceil(h) + 1, 0, false);
		setSize(eg.getSize());
		// Without an inputee no key listener is added, so Enter does nothing.
		if (ee != null) addKeyListener(this);
	}

	/** Implementation of Component method (Swing).
	*/
	public void swingPaint(Graphics g) {
		Dimension dim = getSize();
		// Integer division happens before widening: a 50 x 30 widget gives 30 / 8 = 3, so r is
		// 3.0.
		double r = Math.min(dim.width, dim.height) / 8;
		g.setColor(backColor().darker());
		eg.fillOval(g, dim.width / 2 - round(r/2), dim.height / 2 - round(r/2), round(r), round(r));
		// The hub gets a focus ring only when showstate is false, because then the triangles are
		// outlined without the thick focus style.
		if (hasFocus() && !showstate) {
			g.setColor(foreColor());
			eg.drawOval(g, dim.width / 2 - round(r/2) - 2, dim.height / 2 - round(r/2) - 2, round(r) + 4, round(r) + 4);
		}
		g.setColor(backColor().brighter());
		// With showstate false both halves are drawn whatever the state.
		if (state == 0 || !showstate) {
			int ax[] = { 0, dim.width - 1, dim.width / 2 };
			int ay[] = { 0, 0, dim.height / 2 };
			eg.fillPolygon(g, 0, 0, ax, ay, 3);
			g.setColor(foreColor());
			eg.drawThickPolygon(g, ax, ay, 3, hasFocus() && showstate);
		}
		if (state == 1 || !showstate) {
			int ax1[] = { 0, dim.width - 1, dim.width / 2 };
			int ay1[] = { dim.height - 1, dim.height - 1, dim.height / 2 };
			g.setColor(backColor().brighter());
			eg.fillPolygon(g, 0, 0, ax1, ay1, 3);
			g.setColor(foreColor());
			eg.drawThickPolygon(g, ax1, ay1, 3, hasFocus() && showstate);
		}
	}

	/** Set the lever state.
		You can always set the state.
	*/
	public void setState(int state) {
		this.state = state;
		repaint();
	}

	/** Returns 0 or 1
	*/
	public int getState() { return state; }

	/** Implementation of MouseListener method (AWT).
	*/
	public void mousePressed(MouseEvent e) {
		if (!showstate) return; // without showstate you cannot change the state of the button
		Point ePoint = e.getPoint();
		Dimension size = getSize();
		boolean b = false;
		// Presses in a band of an eighth of the height above and below the middle are ignored. For
		// a height of 80, y < 30 selects 0, y > 50 selects 1, and 30..50 does nothing.
		if (ePoint.y < size.height / 2 - size.height / 8) {
			state = 0;
			b = true;
		}
		if (ePoint.y > size.height / 2 + size.height / 8) { 
			state = 1;
			b = true;
		}
		if (b) {
			// Notifies and records even when the press selects the half that is already set.
			if (notifee != null) notifee.muiAction(this, new Integer(state), null);
			MuiScriptRecorder r = MuiSystem.theScriptRecorder;
			if (r != null && scriptlabel != null) r.post(this, codeEcapLever2, scriptlabel, new RefIntVar(state));
			repaint();
		}
	}
	
	static final String codeEcapLever2 = "EcapLever2";
	/** Implementation of MuiScriptListener method.
	*/
	public int applyToComponent(String qualifier, String label, int fuzz, Object[] s, int n) {
		// Returns -2 when the call is for another component, -1 for a missing or out-of-range
		// value, 0 when the value is accepted but ignored because showstate is false, and 1 when
		// applied.
		if (!qualifier.equals(codeEcapLever2)) return -2;
		if (!StringX.fudgeEquals(label, scriptlabel, fuzz)) return -2;
		if (n >= 1 && s[0] instanceof RefFlint) {
			int state_test = (int)(((RefFlint) s[0]).getLong());
			if (state_test != 0 && state_test != 1) return -1;
			if (!showstate) return 0;
			// setState repaints; nothing is posted to the recorder.
			setState(state_test);
			if (notifee != null) notifee.muiAction(this, new Integer(state), null);
			return 1;
		} else return -1;
	}

	/** Implementation of KeyListener method (AWT).  Equivalent to mousePressed. (Signal 'enter'.)
	*/
	public void keyPressed(KeyEvent e) {
		// Enter does not change the state and does not check showstate. It only re-sends the
		// current state.
		if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getSource().equals(this) && hasFocus()) {
			if (notifee != null) notifee.muiAction(this, new Integer(state), null);
			MuiScriptRecorder r = MuiSystem.theScriptRecorder;
			if (r != null && scriptlabel != null) r.post(this, codeEcapLever2, scriptlabel, new RefIntVar(state));
			repaint();
		}
	}
	/** Implementation of KeyListener method (AWT).
	*/
	public void keyReleased(KeyEvent e) { }
	/** Implementation of KeyListener method (AWT).
	*/
	public void keyTyped(KeyEvent e) { }

}
