import java.io.IOException;

/**
 * The constructor starts run on a new thread, so the caller is not held up while the file dialog
 * is open.
 */
class ScriptEditDialog implements Runnable {
	/* Properties */
	private String mesgEdit;
	private MuiFrame frame;
	/* Constructor.
	@param mf target frame; for associating dialog, pulldown on this frame.*/
	public ScriptEditDialog(MuiFrame mf) {
		frame=mf;
		mesgEdit=(new MoiFrases(getClass())).xyz("Script Edit");
		(new Thread(MuiSystem.theDefaultThreadGroup, this)).start();
	}

	public void run() {
		String mesgx=MuiFileDialog.askFileName(frame, mesgEdit, XXAP.getScriptsDir(),
   		 0, ".scr");
		// An empty name means no file was chosen, and nothing is launched.
		if(0<(mesgx.length())) {
			try {
				// file name passed as its own argument so paths with spaces stay intact
				if(WinPeer.isWindows()) Runtime.getRuntime().exec(new String[] {"Notepad", mesgx});
				// Windows and Linux are checked separately; on any other platform no editor
				// starts. A failed launch is silently dropped.
				if(WinPeer.isLinux()) Runtime.getRuntime().exec(new String[] {"gedit", mesgx});
			} catch (IOException ex) {
			}
		}
	}
}
