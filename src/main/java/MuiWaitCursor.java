/*
 * Sets the global wait cursor when constructed; dispose puts the default cursor back once, and
 * finalize does the same if dispose was never called.
 */
import java.awt.Component;

class MuiWaitCursor {

	boolean  cursorset = false;

	public MuiWaitCursor(Component c, int cursor) {
	  MuiAWT.setWaitCursor();
	  cursorset = true;
	}

	public MuiWaitCursor(Component c, int cursor, ThreadGroup group, String name) {
	  this(c, cursor);
	}

	/**
	 * cursorset makes repeated dispose calls harmless after the first one.
	 */
	public synchronized void  dispose() {
	  if (cursorset) {
	    MuiAWT.setDefaultCursor();
	    cursorset = false;
	  }
	}

	protected void finalize() throws java.lang.Throwable {
	  if (cursorset) {
	    MuiAWT.setDefaultCursor();
	    cursorset = false;
	  }
	  super.finalize();
	}
}
