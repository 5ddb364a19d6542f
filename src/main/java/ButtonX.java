import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

// a derived class which makes this button also usable as a default
class ButtonX extends Button implements KeyListener {
	/**
	 * Registers itself as key listener so Enter can act like a click without any outside wiring.
	 */
	public ButtonX(String s) {
		super(s);
		addKeyListener(this);
	}
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			Object src = e.getSource();
			// Fires only while this button has focus, with its label as the action command, as a
			// mouse click would.
			if ((src == this) && hasFocus())
				dispatchEvent(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,getLabel()));
		}
	}
	/**
	 * Required by KeyListener; only key presses matter here.
	 */
	public void keyTyped(KeyEvent e) {;}
	public void keyReleased(KeyEvent e) {;}
}
