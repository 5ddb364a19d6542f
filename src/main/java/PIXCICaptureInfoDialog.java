import java.awt.BorderLayout;

/**
 * Define the non-modal PIXCI&#0174; frame grabber capture info dialog.
 */
class PIXCICaptureInfoDialog extends MuiDialog implements MuiInputee,
		Runnable {
	protected Kpxlib pxlib;
	protected VideoImageObj vio;
	protected ImageViewer1 iv;
	protected ImageObj io;

	protected MuiStdBtn btn_std;

	protected MuiGOnInput gon_statusbar;
	protected MuiTextAreaInput txt_settings;

	/**
	 * Both fields are volatile because the updater thread reads them while stoprun writes them
	 * from another thread.
	 */
	protected volatile Thread thrd = null;
	protected volatile boolean thrdflag = false;

	/**
	 * Dialog constructor.
	 * 
	 * @param parent
	 *            Parent of this window.
	 * @param inputee
	 *            Object where processing input should be deferred to.
	 * @param pxlib
	 *            Controlling library object.
	 * @param iv
	 *            The ImageViewer1 image viewer object.
	 * @param vio
	 *            The VideoImageObj to modify.
	 */
	public PIXCICaptureInfoDialog(MuiFrame parent, MuiInputee inputee,
			Kpxlib pxlib, PIXCIImageViewer iv, VideoImageObj vio) {
		super(parent, inputee, iv.getTitle() + eTcs()
				+ "Capture Attributes", false, 100);
		MoiFrases fr = new MoiFrases(this.getClass());
		setSubTitle(iv, fr, "Capture Attributes");

		// delivery:
		this.iv = iv;
		this.pxlib = pxlib;
		this.vio = vio;

		// initialize:
		String s = vio.getCaptureParameters(8, MuiScriptSnapper.DISPLAYFORMAT
				| MuiScriptSnapper.USELABEL);
		// A null parameter string is shown as empty text rather than passed on.
		if (s == null) {
			s = "";
		}
		txt_settings = new MuiTextAreaInput(this, fr, "", "Capture Settings",
				new RefStringVar(s), 20, MuiStyle.strWidth, false, 3);

		// closing buttons:
		if (XXAP.guiExplicitCloseButton()) {
			btn_std = new MuiStdBtn(this, 256, 64);
		}

		// layout:
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.CENTER, txt_settings);
		swingAdd(BorderLayout.SOUTH, new MuiFlowPanel(btn_std));
		pack();

		setDefaultLocation();

		// Start view.
		setVisible(true);

		// Setup thread. Thread started at end of construction.
		thrd = new Thread(MuiSystem.theDaemonThreadGroup, this,
				MuiSystem.theThreadNamePrefix + "-PIXCICaptureAttrib");
		// As a daemon, the updater never keeps the JVM alive on its own.
		thrd.setDaemon(true);

		// Start thread.
		thrdflag = true;
		// The thread is started last, after vio and txt_settings are assigned, so updateSettings
		// never sees them unset.
		thrd.start();
	}

	@Override
	protected void finalize() throws Throwable {
		stoprun();
		super.finalize();
	}

	@Override
	public void dispose() {
		stoprun();
		super.dispose();
	}

	private void stoprun() {
		thrdflag = false;
		Thread t = thrd;
		// Joining the current thread would never return, so stoprun skips the join when called
		// from the updater itself.
		if (t != null && t != Thread.currentThread()) {
			try {
				// The interrupt cuts short the one-second sleep, so the join returns promptly.
				t.interrupt();
				t.join();
			} catch (InterruptedException e) {
			}
			// The field is cleared only after the join, so a second call from dispose or finalize
			// finds nothing to stop.
			thrd = null;
		}
	}

	void getMuiInput() {
	}

	@Override
	public void muiAction(Object source, Object command, Object data) {
		// Process source action.
		if (source.equals(btn_std) && (command instanceof Integer)) {
			switch (((Integer) command).intValue()) {
			case MuiStdBtn.CLOSE:
				// dispose window.
				this.dispose();
				break;

			default:
				break;
			}
		}

		// Update our display with any Input from modal dialog.
		if (source instanceof MuiInput) {
			getMuiInput();
			updateSettings();
		}
	}

	// Define run method for thread (to update capture settings).
	@Override
	public void run() {
		// Lower priority of this thread below normal.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		// Loop until this thread is informed to terminate.
		while (thrdflag) {
			// The settings text is refreshed once a second off the event thread until thrdflag is
			// cleared or the thread is interrupted.
			try {
				// Update data.
				updateSettings();

				// Sleep for 1 second.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break; // exit run loop.
			}
		}
	}

	private void updateSettings() {
		// Instance settings.
		String s = vio.getCaptureParameters(8,
				MuiScriptSnapper.DISPLAYFORMAT | MuiScriptSnapper.USELABEL);
		if (s == null) {
			s = "";
		}

		// Update.
		txt_settings.updateVar(s);
	}

}
