import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class ImageViewer1 extends
                   MuiFrame
		   implements
		      ImageVorker,
		      MuiInputee,
		      ComponentListener,
		      ImageMapVGA,
		      MouseListener,
		      Runnable
		      {
    protected Scrollbar		panxscroll;
    protected Scrollbar		panyscroll;
    protected ImageObj		imageobj;
    protected ImageViewer1Parms	parms;
    protected ImageViewer1DisplayDialog	dlg_display;
    protected boolean		fullscreen = false;
    protected MuiCheckboxMenuItem	cmi_fullscreen1;
    protected MuiDialog		dlg_adjustments;
    protected ImageViewer1ShortcutDialog	dlg_shortcuts;
    protected MuiIconPanel	pan_shortcuts;
    protected MuiPanel		pan_adjustments;
    protected MuiCanvas		pan_statusbar;
    protected double		currentDisplayRate = 0.0;
    protected volatile boolean	thrdflag = false;

    public void
		mouseClicked(
			MouseEvent evt
			)
		{
		int modifiers = evt.getModifiers();

/* Right button shows the popup */
		if ((modifiers & InputEvent.BUTTON3_MASK) != 0) {
			makePopup(evt.getPoint());
			return;
			}
		}
    public void
		mousePressed(
			MouseEvent evt
			)
		{
		}
    public void
		mouseReleased(
			MouseEvent evt
			)
		{
		}
    public void
		mouseEntered(
			MouseEvent evt
			)
		{
		}
    public void
		mouseExited(
			MouseEvent evt
			)
		{
		}

    private Color			lastbackcolor = null;
    private Color			lastforecolor = null;
    private Rectangle		lastbounds = null;
    private int			lastWinStyle = 0;

    public void
		setFullScreen(
			boolean		full,
			boolean		updateCheckbox
			)
		{
		// Repeat calls for the current state do nothing, so the saved colors, bounds and style are
		// never overwritten by full-screen values.
		if (full && fullscreen) {
			return;
			}

		if (!full && !fullscreen) {
			return;
			}

		// In demo or lite mode the native window calls are skipped, and only Java bounds and
		// colors change.
		boolean useWin = XxapIpr.isDemoMode(false) ? false :
				 XxapIpr.isLiteMode(false) ? false :
				 true;

		if (full) {
/* Hide for resizing */
			setVisible(false);

/* Windows stuff... */
			if (WinPeer.isWindows() && useWin) {
				try {
					// The restore step applies its mask to this saved style, not to whatever style
					// the window has by then.
					lastWinStyle =
						WinPeer.GetWindowStyle(
							gethWnd()
							);
					WinPeer.SetWindowStyle(
						gethWnd(),
						lastWinStyle & 0xef3bffff
						);
					if (!XXAP.isPuttFitStyle()) {
						WinPeer.SetWindowPosFrameChanged(
							gethWnd()
							);
						}
					}
				catch (WinPeerException e1) {
					ErrLog.post(this, e1);
				}
			}

/* Save current settings */
			lastbackcolor = getBackground();
			lastforecolor = getForeground();
			// Captured only on entering full screen. Leaving full screen restores from these.
			lastbounds = getBounds();

/* Remove menubar */
			setScriptMenuBar(getMuiMenuBar());
			setMuiMenuBar(null);
			setBackground(Color.black);
			// The adjustments panel keeps the saved background, unlike the other panels, which
			// turn black.
			if (pan_adjustments != null) {
				pan_adjustments.setBackground(
					lastbackcolor
					);
				pan_adjustments.setForeground(
					Color.white
					);
				}
			if (pan_shortcuts != null) {
				pan_shortcuts.setBackground(
					Color.black
					);
				pan_shortcuts.setForeground(
					Color.white
					);
				}
			if (pan_statusbar != null) {
				pan_statusbar.setBackground(
					Color.black
					);
				pan_statusbar.setForeground(
					Color.white
					);
				}

/* Set fullscreen window sizing */
			if (dlg_display != null) {
				// 115 makes getEffectiveWorkArea return the whole screen area. windowSizing0 is
				// what leaving full screen puts back.
				dlg_display.updateWindowSizing(
					115
					);
				}
			else {
				parms.windowSizing =
					115;
				}

/* Cover the whole monitor */
			if (WinPeer.isWindows() && useWin) {
				try {
					// GetMonitorInfo fills x, y, width, height. If the handle is 0 or width or
					// height stays 0, the primary screen size is used.
					int i[] = { 0, 0, 0, 0 };
					long h = WinPeer.MonitorFromWindow(gethWnd());
					if (h != 0) {
						WinPeer.GetMonitorInfo(h, false, i);
						}
					if (i[2] == 0 || i[3] == 0) {
						setBounds(
							0,
							0,
							MuiAWT.screenSize.width,
							MuiAWT.screenSize.height
							);
						}
					else {
						setBounds(i[0], i[1], i[2], i[3]);
						}
					}
				catch (WinPeerException e1) {
					}
				}
			else {
				setBounds(
					0,
					0,
					MuiAWT.screenSize.width,
					MuiAWT.screenSize.height
					);
				}
			fullscreen = true;

/* Show after resizing */
			setVisible(true);

/* Windows stuff... */
			if (WinPeer.isWindows() && useWin) {
				try {
					WinPeer.SetTop(gethWnd());
					WinPeer.SetForegroundWindow(
						gethWnd()
						);
					}
				catch (WinPeerException e1) {
					ErrLog.post(this, e1);
				}
			}
			}
		else {
			if (updateCheckbox) {
				cmi_fullscreen1.setState(false);
				cmi_fullscreen1.recordToScript();
				}
			setVisible(false);

/* Windows stuff... */
			if (WinPeer.isWindows() && useWin) {
				try {
					WinPeer.SetWindowStyle(
						gethWnd(),
						lastWinStyle & 0xefffffff
						);
					if (!XXAP.isPuttFitStyle()) {
						WinPeer.SetWindowPosFrameChanged(
							gethWnd()
							);
						}
					}
				catch (WinPeerException e1) {
					ErrLog.post(this, e1);
				}
			}

			setBackground(lastbackcolor);
			setForeground(lastforecolor);
			if (pan_adjustments != null) {
				pan_adjustments.setBackground(
					lastbackcolor
					);
				pan_adjustments.setForeground(
					lastforecolor
					);
				}
			if (pan_shortcuts != null) {
				pan_shortcuts.setBackground(
					lastbackcolor
					);
				pan_shortcuts.setForeground(
					lastforecolor
					);
				}
			if (pan_statusbar != null) {
				pan_statusbar.setBackground(
					lastbackcolor
					);
				pan_statusbar.setForeground(
					lastforecolor
					);
				}

/* Restore previous windowSizing */
			if (dlg_display != null) {
				dlg_display.updateWindowSizing(
					parms.windowSizing0
					);
				}
			else {
				parms.windowSizing = parms.windowSizing0;
				}

			// Bounds are set again after updateMenuBar, so the saved bounds are the last ones
			// applied. The zeroed scrollbars and status bar get their real sizes from doLayout.
			setBounds(lastbounds);
			fullscreen = false;
			setVisible(true);
			Runtime.getRuntime().gc();
			updateMenuBar();
			setBounds(lastbounds);
			panxscroll.setBounds(0, 0, 0, 0);
			panyscroll.setBounds(0, 0, 0, 0);
			if (pan_statusbar != null) {
				pan_statusbar.setBounds(0, 0, 0, 0);
				}
			doLayout();
			}
		}

    protected MuiCanvas
		makeStatusbarPanel(
			)
		{
		return
			new ImageViewer1StatusCanvas(
				imageobj,
				this
				);
		}

    void
		removeStatusbar(
			)
		{
		// Component changes happen under the frame lock so that add and remove calls cannot both
		// see the same panel field.
		synchronized (this) {
			if (pan_statusbar == null) {
				return;
				}

			swingRemove(pan_statusbar);
			pan_statusbar.dispose();
			pan_statusbar = null;
			}

		invalidate();
		validate();
		}

    boolean
		addStatusbar(
			int	statusbarStyle
			)
		{
		synchronized (this) {
			if (pan_statusbar != null) {
					return true;
					}

			// 0 means use the stored style. A nonzero style is stored back into parms. Only style
			// 97 builds a panel; other styles return true with no status bar.
			if (statusbarStyle == 0) {
				statusbarStyle = parms.statusbarStyle;
				}
			else {
				parms.statusbarStyle = statusbarStyle;
				}

			if (statusbarStyle == 97) {
				pan_statusbar = makeStatusbarPanel();
				if (pan_statusbar == null) {
					return false;
					}

				swingAdd(pan_statusbar);
				pan_statusbar.validate();
				pan_statusbar.setSize(
					pan_statusbar.getPreferredSize()
					);

				if (parms.windowSizing ==
					0) {
					setInitialSize(99);
					}
				}

			return true;
			}
		}

    void
		setStatusbarVisible(
			boolean		visible
			)
		{
		synchronized (this) {
			if (pan_statusbar == null) {
				return;
				}

			pan_statusbar.setVisible(visible);
			invalidate();
			validate();
			}
		}

    protected MuiIconPanel
		makeShortcutsPanel(
			)
		{
		return
			new ImageViewer1ShortcutPanel(
				this,
				imageobj,
				this
				);
		}

    void
		removeShortcuts(
			)
		{
		synchronized (this) {
			if (dlg_shortcuts != null) {
				dlg_shortcuts.dispose();
				dlg_shortcuts = null;
				}

			if (pan_shortcuts != null) {
				swingRemove(pan_shortcuts);
				pan_shortcuts.dispose();
				pan_shortcuts = null;
				invalidate();
				validate();
				}
			}
		}

    boolean
		addShortcuts(
			int	shortcutsStyle
			)
		{
		synchronized (this) {
			// An existing dialog or panel counts as success, so calling this twice adds nothing.
			if (dlg_shortcuts != null) {
				return true;
				}

			if (pan_shortcuts != null) {
				return true;
				}

			// The panel is built before the style check because both paths use it. Style 97 embeds
			// it in the frame; any other style hands it to a separate dialog placed from the frame
			// bounds and work area.
			pan_shortcuts = makeShortcutsPanel();
			if (pan_shortcuts == null) {
				return false;
				}

			if (shortcutsStyle == 0) {
				shortcutsStyle = parms.shortcutsStyle;
				}
			else {
				parms.shortcutsStyle = shortcutsStyle;
				}

			if (shortcutsStyle == 97) {
				swingAdd(pan_shortcuts);
				if (parms.windowSizing ==
					0) {
					setInitialSize(99);
					}
				}
			else {
				dlg_shortcuts =
					new ImageViewer1ShortcutDialog(
						this,
						this,
						imageobj,
						this,
						pan_shortcuts,
						getBounds(),
						getEffectiveWorkArea()
						);
				}

			return true;
			}
		}

    void
		setShortcutsVisible(
			boolean		visible
			)
		{
		synchronized (this) {
			if (pan_shortcuts != null) {
				pan_shortcuts.setVisible(visible);
				invalidate();
				validate();
				}

			if (dlg_shortcuts != null) {
				dlg_shortcuts.setVisible(visible);
				}
			}
		}

    protected Rectangle
		getEffectiveWorkArea(
			)
		{
		Rectangle wa = MuiAWT.getScreenWorkArea();
		// Only 83 and 115 change the area; every other windowSizing uses the bounded work area.
		if (parms.windowSizing == 83) {
			wa =
				MuiAWT.getScreenWorkAreaUnbounded();
			}
		if (parms.windowSizing == 115) {
			wa = MuiAWT.getScreenArea();
			}
		return wa;
		}

    protected MuiPanel
		makeAdjustmentsPanel(
			)
		{
		return null;
		}

    protected String
		adjustmentsDialogTitle(
			)
		{
		return "Capture & Adjust";
		}

    protected MuiDialog
		makeAdjustmentsDialog(
			)
		{
		MuiDialog dlg = null;

		// An IllegalArgumentException leaves dlg as it was when thrown, which may be null.
		try {
			MuiPanel pan = makeAdjustmentsPanel();
			if (pan == null) {
				return null;
				}

			MoiFrases pfrases =
				new MoiFrases(
					getClass()
					);

			dlg =
				new MuiDialog(
					this,
					this,
					new Frase(
						imageobj.getName() +
						xTcs() +
						pfrases.title(
							adjustmentsDialogTitle()
							)
						),
					imageobj.getName() +
					eTcs() +
					adjustmentsDialogTitle(),
					false,
					pan
					);

			if (dlg != null) {
				Rectangle rw = getBounds();
				Rectangle wa = getEffectiveWorkArea();
				// A frame narrower than 3/4 of the work area gets the dialog to its right, clamped
				// to the work-area width. Otherwise the dialog sits below the frame, right-aligned
				// with it. For example, with a work area 1920 wide and a frame 800 wide at x 100,
				// x = max(0, min(900, 1920 - dialog width)).
				if (rw.width < wa.width * 3 / 4) {
					dlg.setLocation(
						Math.max(
							wa.x,
							Math.min(
								rw.x + rw.width,
								wa.width -
								dlg.getSize().width
								)
							),
						Math.max(
							wa.y,
							rw.y
							)
						);
					}
				else {
					dlg.setLocation(
						Math.max(
							wa.x,
							rw.x + rw.width -
							dlg.getSize().width
							),
						Math.max(
							wa.y,
							Math.min(
								rw.y + rw.height,
								wa.height -
								dlg.getSize().height
								)
							)
						);
					}
				}
			}
		catch (IllegalArgumentException e1) {
			}

		return dlg;
		}

    protected boolean
		hasAdjustments(
			)
		{
		return false;
		}

    void
		removeAdjustments(
			)
		{
		synchronized (this) {
			if (dlg_adjustments != null) {
				dlg_adjustments.dispose();
				dlg_adjustments = null;
				}

			if (pan_adjustments != null) {
				swingRemove(pan_adjustments);
				pan_adjustments.dispose();
				pan_adjustments = null;
				invalidate();
				validate();
				}
			}
		}

    boolean
		addAdjustments(
			String	option
			)
		{
		synchronized (this) {
			int adjustmentsStyle = 0;

			if (dlg_adjustments != null) {
				return true;
				}

			if (pan_adjustments != null) {
				return true;
				}

			if (adjustmentsStyle == 0) {
				adjustmentsStyle = parms.adjustmentsStyle;
				}
			else {
				parms.adjustmentsStyle = adjustmentsStyle;
				}

			if (adjustmentsStyle == 97) {
				pan_adjustments = makeAdjustmentsPanel();
				if (pan_adjustments == null) {
					return false;
					}

				swingAdd(pan_adjustments);
				pan_adjustments.validate();
				pan_adjustments.setSize(
					pan_adjustments.getPreferredSize()
					);

				if (parms.windowSizing ==
					0) {
					setInitialSize(99);
					}
				}
			else {
				this.dlg_adjustments = makeAdjustmentsDialog();
				if (dlg_adjustments == null) {
					return false;
					}
				}

			return true;
			}
		}

    void
		setAdjustmentsVisible(
			boolean		visible
			)
		{
		synchronized (this) {
			if (pan_adjustments != null) {
				pan_adjustments.setVisible(visible);
				invalidate();
				validate();
				}

			if (dlg_adjustments != null) {
				dlg_adjustments.setVisible(visible);
				}
			}
		}

    public void
		run(
			)
		{
		long dope[] = {
			0L,
			0L
			};
		int lastcount = 0;
		int count = 0;
		long now = 0;
		long lasttime = 0;
		long stime = 0;
		long stime1 = 0;
		long stime2 = 0;
		boolean rdtscMethod = true;

		Thread.currentThread().setPriority(
			Thread.MIN_PRIORITY
			);

		// Priority is raised only around sampling, so the update count and the clock reading are
		// taken as close together as possible; the rest of the loop runs at minimum priority.
		while (!thrdflag) {
			boolean xrdtscMethod = rdtscMethod;
			// statsratemode 99 forces the millisecond clock and 100 forces the time in dope[1].
			// Any other value keeps rdtscMethod.
			if (parms.statsratemode == 99) {
				xrdtscMethod = false;
				}

			if (parms.statsratemode == 100) {
				xrdtscMethod = true;
				}

			Thread.currentThread().setPriority(
			Thread.MAX_PRIORITY-1
				);
			getDisplayUpdateDope(dope);
			now = XXAP.currentTimeMillis();
			Thread.currentThread().setPriority(
				Thread.MIN_PRIORITY
				);

			long novo;
			int novoCount;

			if (xrdtscMethod) {
				novoCount = (int) dope[0];
				novo = dope[1];
				}
			else {
				novoCount = (int) dope[0];
				novo = now;
				}

			// Rate is updates per second over the last interval. For example, a count going from
			// 30 to 90 over 2000 ms gives 1000 * 60 / 2000 = 30.0. An unchanged clock gives 0.0
			// instead of dividing by zero.
			if (novo - lasttime != 0) {
				currentDisplayRate =
					1000.0 *
					((double)(novoCount - lastcount)) /
					((double)(novo - lasttime));
				}
			else {
				currentDisplayRate = 0.0;
				}

			lastcount = novoCount;
			lasttime = novo;
			long novo1 = now;

			if (dlg_display != null) {
				dlg_display.updateStatus();
				}

			// Waits until statstimebase ms after this pass's clock reading, never longer than
			// statstimebase. An interrupt recomputes the remaining time and sleeps again. Setting
			// thrdflag ends both loops.
			while (!thrdflag) {
				novo = Math.min(
					novo1 + parms.statstimebase -
					XXAP.currentTimeMillis(),
					(long)(parms.statstimebase)
					);
				if (novo <= 0) {
					break;
					}

				try {
					Thread.sleep(novo);
					break;
					}
				catch (InterruptedException e1) {
					}
				}
			}
		}
	}
