/*
 * Turns an image viewer into the application's main window, with menus built for the current XXAP
 * style. The constructor removes some inherited File items and adds File, Help, Utility and board
 * menus. The first show() hides XXAP.theMainFrame, parks it off-screen, and makes this viewer the
 * apparent main frame and error-log owner; prepareReinit and dispose hand that role back and
 * restore the saved location. muiAction clears cached dialog fields when those dialogs report
 * back, handles list pop-ups and Open/Close itself, then runs action1 under a wait cursor;
 * anything left unconsumed goes to the superclass.
 */
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.util.Vector;

class PIXCIMainImageViewer extends PIXCIImageViewer implements MuiInputee, ImageVorkerVideo
{
	/**
	 * Position of XXAP.theMainFrame captured by the first show() before the frame is pushed
	 * off-screen; while it is null, prepareReinit and dispose leave the frame's position
	 * unchanged.
	 */
	protected Point mainLocation;

	public PIXCIMainImageViewer(
		MuiFrame xframe,
		VideoImageObj obj,
		Frase frase,
		String ctitle,
		String xmsg,
		Kpxlib pxlib)
	{
		// The owner frame is passed to the superclass only in tool-task mode; otherwise the viewer
		// is created with a null owner.
		super(XXAP.initToolTask() ? xframe : null, obj, frase, ctitle, xmsg, pxlib);

		MoiFrases fraseImage = new MoiFrases(getClass());
		MuiMenuItem menuItem;

		if (m_file != null)
		{
			// Inherited items are found by label, so an entry the superclass did not create is
			// simply skipped.
			menuItem = MuiMenu.getLabeledMuiMenuItem(m_file, "Close & Dispose of Image");
			if (menuItem != null)
				m_file.remove(menuItem);

			menuItem = MuiMenu.getLabeledMuiMenuItem(m_file, "Close Viewer");
			if (menuItem != null)
				m_file.remove(menuItem);

			menuItem = MuiMenu.getLabeledMuiMenuItem(m_file, "BlackBoard Image");
			if (menuItem != null)
				m_file.remove(menuItem);

			try
			{
				// Strips trailing "-" separators so the menu does not end with a separator stacked
				// on the one added below; a last item that is not a MuiMenuItem throws
				// ClassCastException, which ends the stripping.
				while (m_file.getItemCount() > 0)
				{
					menuItem = (MuiMenuItem)m_file.getItem(m_file.getItemCount() - 1);
					if (menuItem != null && menuItem.getLabel().equals("-"))
						m_file.remove(m_file.getItemCount() - 1);
					else
						break;
				}
			}
			catch (ClassCastException cce)
			{}

			if (!XXAP.sourceryMinimalViewer()) {
				m_file.addSeparator();
				m_file.add(new MuiMenuItem(fraseImage, "Window List"));
				m_file.add(new MuiMenuItem(fraseImage, "Image List"));
			}

			m_file.addSeparator();
			// "Close" exists only in tool-task mode, where action1 minimizes the main frame's
			// background task instead of shutting down.
			if (XXAP.initToolTask())
				m_file.add(new MuiMenuItem(fraseImage, "Close"));
			m_file.add(new MuiMenuItem(fraseImage, "Exit"));
		}

		// Help entries are added only for four styles; WatchGuard replaces the inherited
		// "Vis-a-Vis" entry with its own manual and a separator.
		if (m_help != null
			&& (XXAP.isXXAPStyle()
				|| XXAP.isICASStyle()
				|| XXAP.isWatchGuardStyle()
				|| XXAP.isROSFidsStyle()))
		{
			if (XXAP.isWatchGuardStyle())
			{
				menuItem = MuiMenu.getLabeledMuiMenuItem(m_help, "Vis-a-Vis");
				if (menuItem != null)
					m_help.remove(menuItem);
				m_help.add(new MuiMenuItem(fraseImage, "WatchGuard User's Manual"));
				m_help.addSeparator();
			}
			m_help.add(new MuiMenuItem(fraseImage, "XCAP Release Notes"));
			m_help.add(new MuiMenuItem(fraseImage, "XCAP Reference Manual"));
			m_help.add(new MuiMenuItem(fraseImage, "PCI Configuration Tips"));
			m_help.add(new MuiMenuItem(fraseImage, "License"));
			m_help.add(new MuiMenuItem(fraseImage, "About"));
		}

		m_util = new MuiMenu(this, this, fraseImage, "Utility");
		if (m_util != null)
		{
			// The minimal viewer gets only Message Log and Program Setup, with no separator;
			// otherwise the OS-specific entries depend on WinPeer's platform checks, and both
			// Windows and Linux get "Window Style".
			if (XXAP.sourceryMinimalViewer())
			{
				m_util.add(new MuiMenuItem(fraseImage, "Message Log"));
				m_util.add(new MuiMenuItem(fraseImage, "Program Setup"));
			}
			else
			{
				m_util.add(new MuiMenuItem(fraseImage, "Message Log"));
				m_util.addSeparator();
				m_util.add(new MuiMenuItem(fraseImage, "Program Setup"));
				if (WinPeer.isWindows())
				{
					m_util.add(new MuiMenuItem(fraseImage, "Windows Info"));
					m_util.add(new MuiMenuItem(fraseImage, "Window Style"));
				}
				if (WinPeer.isLinux())
				{
					m_util.add(new MuiMenuItem(fraseImage, "Window Style"));
					m_util.add(new MuiMenuItem(fraseImage, "Linux Info"));
				}
				m_util.add(new MuiMenuItem(fraseImage, "Java Info"));
			}
		}

		// Every board item label is prefixed with pxlib.getMenuName(), which is how muiAction and
		// action1 recognise them; with a name of "PIXCI" the setup entry is "PIXCI Video Setup".
		m_pixci = new MuiMenu(this, this, fraseImage, pxlib.getMenuName());
		if (m_pixci != null)
		{
			if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle())
			{
				m_pixci.add(new MuiMenuItem(fraseImage, pxlib.getMenuName() + " Open/Close"));
				m_pixci.add(new MuiMenuItem(fraseImage, pxlib.getMenuName() + " TWAIN Sourcery"));
				m_pixci.add(new MuiMenuItem(fraseImage, pxlib.getMenuName() + " Image-Pro Sourcery"));
				m_pixci.add(new MuiMenuItem(fraseImage, pxlib.getMenuName() + " Serial Terminal"));
				m_pixci.add(new MuiMenuItem(fraseImage, pxlib.getMenuName() + " Video Setup"));
				if (XXAP.isICASStyle() || XXAP.isWatchGuardStyle())
				{
					m_pixci.add(new MuiMenuItem(fraseImage, pxlib.getMenuName() + " Status"));
				}
				m_pixci.add(new MuiMenuItem(fraseImage, pxlib.getMenuName() + " Connections"));
			}
			// CView style uses "Support" labels where other styles use "Sourcery"; action1 opens
			// the same dialog for either wording.
			if (XXAP.isCViewStyle())
			{
				m_pixci.add(new MuiMenuItem(fraseImage, pxlib.getMenuName() + " Open/Close"));
				m_pixci.add(new MuiMenuItem(fraseImage, pxlib.getMenuName() + " TWAIN Support"));
				m_pixci.add(new MuiMenuItem(fraseImage, pxlib.getMenuName() + " Image-Pro Support"));
				m_pixci.add(new MuiMenuItem(fraseImage, pxlib.getMenuName() + " Video Setup"));
			}
		}
		// Called once, after every menu has been filled.
		updateMenuBar();
	}

	@Override
	public void prepareReinit()
	{
		// Hands the main-frame role back only if this viewer had taken it, so repeated reinit
		// calls do nothing extra before the superclass runs.
		if (XXAP.theMainFrameApparent != XXAP.theMainFrame)
		{
			XXAP.theMainFrameApparent = XXAP.theMainFrame;
			MuiAWT.mainFrameApparent = XXAP.theMainFrame;
			ErrLog.newErrLogOwner(XXAP.theMainFrame);
			if (mainLocation != null)
				XXAP.theMainFrame.setLocation(mainLocation);
			XXAP.theMainFrame.setVisible(true);
		}

		super.prepareReinit();
	}

	protected boolean disposing = false;

	@Override
	public void dispose()
	{
		// The flag is set before any work, so a re-entrant or repeated dispose returns at once and
		// the superclass dispose runs a single time.
		if (disposing)
			return;
		disposing = true;

		// Unlike prepareReinit, the hand-back here is unconditional.
		synchronized (this)
		{
			XXAP.theMainFrameApparent = XXAP.theMainFrame;
			MuiAWT.mainFrameApparent = XXAP.theMainFrame;
			ErrLog.newErrLogOwner(XXAP.theMainFrame);
			if (mainLocation != null)
				XXAP.theMainFrame.setLocation(mainLocation);
			XXAP.theMainFrame.setVisible(true);
		}
		super.dispose();
	}

	/**
	 * Static, so a single sourcery dialog reference is shared by every instance of this class.
	 */
	public static PIXCITwainSourceryDialog dlg_sourcery;
	protected XCAPSetupDialog dlg_xcapsetup;
	protected XCLIBStateDialog dlg_videostate;
	protected MuiStyleDialog dlg_windowstyle;
	protected WindowsInfoDialog dlg_windowsinfo;
	protected XXAPJavaInfoDialog dlg_javainfo;
	protected XXAPSetupDialog dlg_programsetup;
	protected XCLIBVideoSetupDialog dlg_videosetup;
	protected PIXCIInfoDialog dlg_pixciconnections;

	/**
	 * The takeover sequence runs only on the first show(); later calls just show the viewer and
	 * restyle its menu bar.
	 */
	private boolean shown = false;

	@Override
	public void show()
	{
		if (!shown)
		{
			shown = true;
			XXAP.theMainFrame.setVisible(false);
			// hide visible dialogs owned by the main frame
			Vector windowv = new Vector();
			try
			{
				// Visible dialogs owned by the main frame are hidden before the frame is moved and
				// re-shown after this viewer appears. If the shared window list shrinks during the
				// scan, ArrayIndexOutOfBoundsException ends the scan early.
				for (int wi = 0; wi < MuiAWT.windowList.size(); ++wi)
				{
					MuiWindow mwindow = (MuiWindow)MuiAWT.windowList.elementAt(wi);
					if (mwindow.isVisible()
						&& (mwindow instanceof MuiDialog)
						&& (((MuiDialog)mwindow).getFrame() == XXAP.theMainFrame))
					{
						mwindow.hide();
						windowv.addElement(mwindow);
					}
				}
			}
			catch (ArrayIndexOutOfBoundsException e)
			{}
			try
			{
				// A 100 ms pause before the frame's location is read; an interrupt only cuts the
				// pause short.
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{}
			mainLocation = XXAP.theMainFrame.getLocation();
			// The x coordinate equals the screen width, which places the frame just past the right
			// edge of the screen while keeping it in the window system.
			XXAP.theMainFrame.move(MuiAWT.screenSize.width, 0);
			super.show();
			for (int wi = 0; wi < windowv.size(); ++wi)
				((MuiWindow)windowv.elementAt(wi)).show();
			// From here on, code that addresses the apparent main frame, including the error log,
			// targets this viewer.
			XXAP.theMainFrameApparent = this;
			MuiAWT.mainFrameApparent = this;
			ErrLog.newErrLogOwner(this);
		}
		else
		{
			super.show();
		}
		MuiStyle.updateDefaultStyle(this.getMenuBar());
	}

	@Override
	public void muiAction(Object sender, Object message, Object extra)
	{
		// A message from any cached dialog clears that dialog's field, so the next menu selection
		// builds a fresh dialog. Null fields never match, and messages from other dialogs fall
		// through to menu handling.
		if (sender instanceof MuiDialog)
		{
			synchronized (this)
			{
				if (sender.equals(dlg_windowstyle))
				{
					dlg_windowstyle = null;
					return;
				}
				if (sender.equals(dlg_windowsinfo))
				{
					dlg_windowsinfo = null;
					return;
				}
				if (sender.equals(dlg_pixciconnections))
				{
					dlg_pixciconnections = null;
					return;
				}
				if (sender.equals(dlg_javainfo))
				{
					dlg_javainfo = null;
					return;
				}
				if (sender.equals(dlg_programsetup))
				{
					dlg_programsetup = null;
					return;
				}
				if (sender.equals(dlg_xcapsetup))
				{
					dlg_xcapsetup = null;
					return;
				}
				if (sender.equals(dlg_videosetup))
				{
					dlg_videosetup = null;
					return;
				}
				if (sender.equals(dlg_sourcery))
				{
					dlg_sourcery = null;
					return;
				}
				if (sender.equals(dlg_videostate))
				{
					dlg_videostate = null;
					return;
				}
			}
		}

		if ((sender instanceof MuiMenu || sender instanceof MuiMenuItem) && message instanceof String)
		{
			String mesgString = (String)message;

			if (mesgString.equals("Image List"))
			{
				XXAPFrame.makeImageListPopUp(this, this);
				return;
			}
			if (mesgString.equals("Window List"))
			{
				XXAPFrame.makeWindowListPopUp(this, this, XXAP.theMainFrame);
				return;
			}

			// The first-character comparison filters quickly before the full label comparison;
			// Open/Close is handled here, without a wait cursor.
			if ((pxlib.getMenuName().length() > 0)
				&& (pxlib.getMenuName().charAt(0) == mesgString.charAt(0))
				&& mesgString.equals(pxlib.getMenuName() + " Open/Close"))
			{
				XCAPFrame.dlg_xcopen.setVisible(true);
				return;
			}
		}

		// The wait cursor is skipped on script threads and is always disposed in finally, even if
		// action1 throws; only a true result stops the call from reaching the superclass.
		if (((sender instanceof MuiMenu || sender instanceof MuiMenuItem)
			&& message instanceof String)
			|| (sender instanceof MuiPopupMenu && message instanceof String)
			|| (sender instanceof MuiMenuItem && message instanceof String))
		{
			boolean fEverything = false;
			MuiWaitCursor wait = null;
			try
			{
				if (!MuiSystem.currentThreadIsScript())
					wait = new MuiWaitCursor(this, 100);
				fEverything = action1(sender, message);
			}
			finally
			{
				if (wait != null)
					wait.dispose();
			}
			if (fEverything)
				return;
		}

		// Anything not consumed above reaches the superclass, with the extra argument replaced by
		// null.
		super.muiAction(sender, message, null);
	}

	private boolean action1(Object sender, Object message)
	{
		// Empty strings are excluded here, so the charAt(0) calls below always have a character to
		// read.
		if ((sender instanceof MuiMenu || sender instanceof MuiMenuItem)
			&& message instanceof String
			&& ((String)message).length() > 0)
		{
			String mesgString = (String)message;

			// Board entries are tried only when the message starts with the same character as the
			// board menu name.
			if ((pxlib.getMenuName().length() > 0)
				&& (pxlib.getMenuName().charAt(0) == mesgString.charAt(0)))
			{
				if (mesgString.equals(pxlib.getMenuName() + " Connections"))
				{
					// Uses the first library in Kxclib.xcliblist; if that is null, the dialog gets
					// model and submodel 0.
					Kpxlib ed = Kxclib.xcliblist[0];
					if (dlg_pixciconnections != null)
						dlg_pixciconnections.setVisible(true);
					else
						dlg_pixciconnections =
							new PIXCIInfoDialog(
								(MuiFrame)this,
								(MuiInputee)this,
								ed == null ? 0 : ed.getRealModel(0),
								ed == null ? 0 : ed.getRealSubmodel(0));
					return true;
				}
				if (mesgString.equals(pxlib.getMenuName() + " Serial Terminal"))
				{
					// The compiled-version test picks the constructor. Above 37, it passes the
					// first image's name and a plain title; otherwise the title is built from the
					// offline library's menu name.
					if (XXAP.getCompiledVersion() > 37)
						new PIXCIRS232Dialog(
							(MuiFrame)this,
							Kxclib.xcliblist[0].getImageObj(0).getName(),
							"Serial Terminal",
							new KxclibCamLinkSerialControl(Kxclib.xcliblist[0], 0),
							new KxclibCamLinkSerialControlParms(),
							Kxclib.xcliblist[0]);
					else
						new PIXCIRS232Dialog(
							(MuiFrame)this,
							Kxclib.xclibsOffline.getMenuName() + " Serial Terminal",
							new KxclibCamLinkSerialControl(Kxclib.xcliblist[0], 0),
							new KxclibCamLinkSerialControlParms(),
							Kxclib.xcliblist[0]);
					return true;
				}
				if (mesgString.equals(pxlib.getMenuName() + " Video Setup"))
				{
					// If building the dialog throws JpxerrnoException, the error is posted to the
					// log; the selection still counts as handled, so it does not reach the
					// superclass.
					try
					{
						if (dlg_videosetup != null)
							dlg_videosetup.setVisible(true);
						else
							dlg_videosetup =
								new XCLIBVideoSetupDialog(
									(MuiFrame)this,
									(MuiInputee)this,
									pxlib,
									pxlib.getImageObj(0));
					}
					catch (JpxerrnoException e)
					{
						ErrLog.post(this, e);
					}
					return true;
				}

				if (mesgString.equals(pxlib.getMenuName() + " TWAIN Sourcery")
					|| mesgString.equals(pxlib.getMenuName() + " TWAIN Support")
					|| mesgString.equals(pxlib.getMenuName() + " Image-Pro Sourcery")
					|| mesgString.equals(pxlib.getMenuName() + " Image-Pro Support"))
				{
					if (dlg_sourcery != null)
						dlg_sourcery.setVisible(true);
					else
						dlg_sourcery =
							new PIXCITwainSourceryDialog(
								(MuiFrame)this,
								(MuiInputee)this,
								Kxclib.xcliblist[0],
								Kxclib.xcliblist[0].getImageObj(0),
								false);
					return true;
				}
				if (mesgString.equals(pxlib.getMenuName() + " Status"))
				{
					// With no first library nothing opens, but the selection is still reported as
					// handled.
					Kxclib ed = Kxclib.xcliblist[0];
					if (ed != null)
					{
						if (dlg_videostate != null)
							dlg_videostate.setVisible(true);
						else
							dlg_videostate =
								new XCLIBStateDialog(
									(MuiFrame)this,
									(MuiInputee)this,
									ed,
									ed.getImageObj(0));
					}
					return true;
				}
			}

			// Dispatches on the first letter. A letter whose case matches no label breaks out to
			// the pop-up checks and, failing those, returns false.
			switch (mesgString.charAt(0))
			{
				case 'A' :

					if (mesgString.equals("About"))
					{
						XCAPFrame.showAbout((MuiFrame)this);
						return true;
					}

					break;

				case 'C' :

					// "Close" has no return, so after minimizing or shutting down, action1 ends up
					// returning false and muiAction also passes "Close" to the superclass.
					if (mesgString.equals("Close"))
					{
						if (XXAP.initToolTask())
						{
							try
							{
								WinPeer.BackgroundTaskMinimize(XXAP.theMainFrame.gethWnd());
							}
							catch (WinPeerException e)
							{}
						}
						else
							XXAPFrame.shutDown();
					}
					if (mesgString.equals("C-View User's Manual"))
					{
						JEditorX.browsePDF(
							this,
							XXAP.theMainFrameApparent,
							XXAP.getHelpPath("CVIEW\\Installation & Operation Manual for 1310 & 1312.PDF"));
						return true;
					}

					break;

				case 'E' :

					if (mesgString.equals("Exit"))
					{
						try
						{
							// Open dialogs are closed first; any exception there is ignored, so
							// shutdown always proceeds.
							if (XCAPFrame.dlg_xcopen != null)
								XCAPFrame.dlg_xcopen.doClose();
							if (XCAPFrame.dlg_fwopen != null)
								XCAPFrame.dlg_fwopen.doClose();
						}
						catch (Exception ex)
						{}
						XXAPFrame.shutDown();
						return true;
					}

					break;

				case 'J' :

					if (mesgString.equals("Java Info"))
					{
						if (dlg_javainfo != null)
							dlg_javainfo.setVisible(true);
						else
							dlg_javainfo = new XXAPJavaInfoDialog((MuiFrame)this, (MuiInputee)this);
						return true;
					}

					break;

				case 'L' :

					if (mesgString.equals("License"))
					{
						new XXAPLicenseDialog(
							(MuiFrame)this,
							XXAP.getSoftNTVR() + eTcs() + "License",
							MuiStyle.largeMesgFont(),
							XXAPFrame.licenseCode());
						return true;
					}

					break;

				case 'M' :

					if (mesgString.equals("Message Log"))
					{
						ErrLog.setShow();
						return true;
					}

					if (mesgString.equals("Minimize"))
					{
						try
						{
							if (XXAP.initToolTask())
								WinPeer.BackgroundTaskMinimize(gethWnd());
							else
								WinPeer.SetShowWindow(gethWnd(), 6);	// minimize
						}
						catch (WinPeerException e)
						{}
						return true;
					}

					if (mesgString.equals("Maximize"))
					{
						try
						{
							WinPeer.SetShowWindow(gethWnd(), 3);	// maximize
						}
						catch (WinPeerException e)
						{}
						return true;
					}

					// Consumed with no action, so the superclass never sees it.
					if (mesgString.equals("Main Window"))
					{
						return true;
					}

					break;

				case 'P' :

					// Both browse calls run, the second with a text file as an alternative to the
					// HTML page.
					if (mesgString.equals("PCI Configuration Tips"))
					{
						JEditorX.browseHTML(
							this,
							XXAP.theMainFrameApparent,
							XXAP.getHelpPath("pcitips.htm"));
						JEditorX.browseHTMLorText(
							this,
							XXAP.theMainFrameApparent,
							XXAP.getHelpPath("pcitips.htm"),
							XXAP.getHelpPath("pcitips.txt"));
						return true;
					}

					if (mesgString.equals("Program Setup"))
					{
						// Guarded by the same monitor muiAction uses to clear dlg_xcapsetup, so a
						// dialog reporting back cannot race the check-then-create.
						synchronized (this)
						{
							if (dlg_xcapsetup != null)
								dlg_xcapsetup.setVisible(true);
							else
								dlg_xcapsetup = new XCAPSetupDialog((MuiFrame)this, (MuiInputee)this);
						}
						return true;
					}

					break;

				case 'R' :

					if (mesgString.equals("Restore"))
					{
						try
						{
							if (XXAP.initToolTask())
								WinPeer.BackgroundTaskNormalize(gethWnd());
							else
								WinPeer.SetShowWindow(gethWnd(), 1);	// normal
						}
						catch (WinPeerException e)
						{}
						return true;
					}

					break;

				case 'W' :

					if (mesgString.equals("Window Style"))
					{
						if (dlg_windowstyle != null)
							dlg_windowstyle.setVisible(true);
						else
							dlg_windowstyle = new MuiStyleDialog((MuiFrame)this, (MuiInputee)this);
						return true;
					}

					if (mesgString.equals("Windows Info"))
					{
						if (dlg_windowsinfo != null)
							dlg_windowsinfo.setVisible(true);
						else
							dlg_windowsinfo = new WindowsInfoDialog((MuiFrame)this, (MuiInputee)this);
						return true;
					}
					if (mesgString.equals("WatchGuard User's Manual"))
					{
						JEditorX.browsePDF(
							this,
							XXAP.theMainFrameApparent,
							XXAP.getHelpPath("WatchGuard\\DA00061601_WatchGuard Users Manual.pdf"));
						return true;
					}

					break;
					
				case 'X' :

					if (mesgString.equals("XCAP Release Notes"))
					{
						JEditorX.browseText(
							this,
							XXAP.theMainFrameApparent,
							XXAP.getHelpPath("xcaprls.txt"));
						return true;
					}
					if (mesgString.equals("XCAP Reference Manual"))
					{
						JEditorX.browseHTML(
							this,
							XXAP.theMainFrameApparent,
							XXAP.getHelpPath("xcap.htm"));
						return true;
					}
					
					break;
			} // switch
		}

		if ((sender instanceof MuiPopupMenu || sender instanceof MuiMenuItem)
			&& message instanceof String)
		{
			String mesgString = (String)message;

			// Pop-up selections are identified by the XXAPFrame prefixes, and the whole string is
			// passed on for decoding.
			if (mesgString.startsWith(XXAPFrame.mesgWindowList))
			{
				XXAPFrame.processWindowListPopUp(mesgString);
				return true;
			}

			if (mesgString.startsWith(XXAPFrame.mesgImageList))
			{
				XXAPFrame.processImageListPopUp(mesgString);
				return true;
			}
		}

		return false; // not everything processed
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		// In tool-task mode, closing the window only minimizes the main frame's background task
		// and the superclass is not called; otherwise the application shuts down before the
		// superclass handles the close.
		if (XXAP.initToolTask())
		{
			try
			{
				WinPeer.BackgroundTaskMinimize(XXAP.theMainFrame.gethWnd());
			}
			catch (WinPeerException we)
			{}
		}
		else
		{
			XXAPFrame.shutDown();
			super.windowClosing(e);
		}
	}

} // PIXCIMainImageViewer
