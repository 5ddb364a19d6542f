import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

/** EcapLitButton is a button that lights up as it is pressed.
    @see Ecap
*/
class EcapLitButton extends Ecap implements MuiScriptListener, KeyListener {
	protected EcapGraphics eg;
	protected String scriptlabel;
	protected int state = 0;
	/**
	 * mesg0 is shown in state 0 and mesg1 in state 1. Both must be non-null, because their lengths
	 * are compared below.
	 */
	protected String mesg0, mesg1;
	protected Color color0, color1;
	protected Font font;

	/**
		@param w is the width of the fixture in mm
		@param h is the height of the fixture in mm
		@param mesg0 is displayed in the released state
		@param mesg1 is displayed in the pressed state
		@param color0 may be null or an actual Color.
			If not null the color will appear in the released position.
		@param color1 may be null or an actual Color.
			If not null the color will appear in the pressed position.
	    The message drawn in the widget is centered, in a font sized to fit the widget.
	*/
	public EcapLitButton(MuiInputee ee, String scriptlabel,
			double scale, double w, double h,
			String mesg0, String mesg1,
			Color color0, Color color1) {
		super(ee, scale);
		this.scriptlabel = scriptlabel;
		this.mesg0 = mesg0;
		this.mesg1 = mesg1;
		this.color0 = color0;
		this.color1 = color1;
		eg = EcapGraphics.makeEG(mmceil(w) + 1, mmceil(h) + 1, 0, false);
		setSize(eg.getSize());
		// The font is fitted to 75% of the height and width using the longer message. On a tie,
		// mesg1 is used.
		font = findFont("Monospaced", Font.PLAIN,
			mmrnd(h * 0.75), mmrnd(w * 0.75),
			mesg0.length() > mesg1.length() ? mesg0 : mesg1);
		if (ee != null) addKeyListener(this);
	}

	/** Implementation of Component method (Swing).
	*/
	public void swingPaint(Graphics g) {
		Dimension dim = getSize();
		if (state == 0 && color0 != null) {
			g.setColor(color0);
			// Inset by half a mm on each side so the fill leaves the border at 0,0 visible.
			eg.fillRect(g, mmrnd(0.5), mmrnd(0.5), dim.width-1-mmrnd(1.0), dim.height-1-mmrnd(1.0));
		}
		if (state == 1 && color1 != null) {
			g.setColor(color1);
			eg.fillRect(g, mmrnd(0.5), mmrnd(0.5), dim.width-1-mmrnd(1.0), dim.height-1-mmrnd(1.0));
		}
		g.setColor(foreColor());
		// The border is drawn thick while the button has focus.
		eg.drawThickRect(g, 0, 0, dim.width-1, dim.height-1, hasFocus());
		String s = state == 0 ? mesg0 : mesg1;
		FontMetrics fm = getFontMetrics(font);
		g.setFont(font);
		g.setColor(foreColor());
		// Centres the ascent box vertically. With a height of 40 and an ascent of 12, the baseline
		// is at 12 + 14 = 26.
		g.drawString(s, (dim.width-fm.stringWidth(s))/2, fm.getAscent()+(dim.height-fm.getAscent())/2);
	}

	/** Set the button state.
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
		// The point is not used, so a press anywhere on the button toggles it.
		e.getPoint();
		// for the button there is nothing to test. Press anywhere inside the button.
		state ^= 1; // opposite
		if (notifee != null) notifee.muiAction(this, new Integer(state), null);
		MuiScriptRecorder r = MuiSystem.theScriptRecorder;
		if (r != null && scriptlabel != null) r.post(this, codeEcapLitButton, scriptlabel, new RefIntVar(state));
		repaint();
	}
	
	static final String codeEcapLitButton = "EcapLitButton";
	/** Implementation of MuiScriptListener method.
	*/
	public int applyToComponent(String qualifier, String label, int fuzz, Object[] s, int n) {
		// Returns -2 for another component, -1 for a missing or out-of-range value, and 1 when
		// applied. Unlike the lever, there is no ignored case.
		if (!qualifier.equals(codeEcapLitButton)) return -2;
		if (!StringX.fudgeEquals(label, scriptlabel, fuzz)) return -2;
		if (n >= 1 && s[0] instanceof RefFlint) {
			int state_test = (int)(((RefFlint) s[0]).getLong());
			if (state_test != 0 && state_test != 1) return -1;
			// setState repaints; nothing is posted to the recorder.
			setState(state_test);
			if (notifee != null) notifee.muiAction(this, new Integer(state), null);
			return 1;
		} else return -1;
	}

	/** Implementation of KeyListener method (AWT).  Equivalent to mousePressed. (Signal 'enter'.)
	*/
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getSource().equals(this) && hasFocus()) {
			// XOR with 1 flips only the low bit, so the toggle assumes the state is 0 or 1.
			state ^= 1; // opposite
			if (notifee != null) notifee.muiAction(this, new Integer(state), null);
			MuiScriptRecorder r = MuiSystem.theScriptRecorder;
			if (r != null && scriptlabel != null) r.post(this, codeEcapLitButton, scriptlabel, new RefIntVar(state));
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
