import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/* The audio clip dialog's monitor polling an open clip while the window system or a close waits. */
public class UtilAudioDialogTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test(timeout = 60000)
	public void pollingDoesNotBlockTheWindowSystem() throws Exception
	{
		UtilAudioDialog dialog = new UtilAudioDialog(null);
		// As on a focus change, the window system holds its tree lock and adds a listener to the
		// dialog while the monitor polls a clip (and waits for that tree lock to show it).
		Thread awt = new Thread(() -> {
			synchronized (dialog.getTreeLock()) {
				dialog.handle = 1;
				while (dialog.thrdmonitor.getState() != Thread.State.BLOCKED)
					Thread.yield();
				dialog.addComponentListener(new java.awt.event.ComponentAdapter() {});
			}
		});
		awt.start();
		awt.join(5000);
		assertFalse(awt.isAlive());
		dialog.handle = 0;
		dialog.dispose();
	}

	@Test(timeout = 60000)
	public void closingWhileTheMonitorWaitsToPollEnds() throws Exception
	{
		UtilAudioDialog dialog = new UtilAudioDialog(null);
		Thread close = new Thread(dialog::dispose);
		// An action holds the lock while a clip is open, so the monitor waits for it; the dialog
		// is closed meanwhile.
		synchronized (dialog.thrdlock) {
			dialog.handle = 1;
			while (dialog.thrdmonitor.getState() != Thread.State.BLOCKED)
				Thread.sleep(10);
			close.start();
			while (close.getState() == Thread.State.NEW || close.getState() == Thread.State.RUNNABLE)
				Thread.sleep(10);
		}
		close.join(5000);
		assertFalse(close.isAlive());
	}
}
