/*
 * Listens for mouse clicks and, on the left button, restores or minimizes the main frame's
 * background task through WinPeer, using the frame's window handle.
 */
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class ToolTaskAdapter implements MouseListener
	{
	public void mouseClicked(MouseEvent ev)
		{
		try {
			long hwnd = XXAP.theMainFrame.gethWnd();

			if((ev.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
				{
				// AWT reports a double click as a count-1 event and then a count-2 event, so a
				// double click first normalizes and then minimizes; WinPeerException is ignored.
				if(ev.getClickCount() == 1)
					WinPeer.BackgroundTaskNormalize(hwnd);
				if(ev.getClickCount() >= 2)
					WinPeer.BackgroundTaskMinimize(hwnd);
				}
			}
		catch(WinPeerException ex) {}
		}
	public void mousePressed(MouseEvent ev) {}
	public void mouseReleased(MouseEvent ev) {}
	public void mouseEntered(MouseEvent ev) {}
	public void mouseExited(MouseEvent ev) {}
	}
