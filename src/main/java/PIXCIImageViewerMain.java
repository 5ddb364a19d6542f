/*
 * Extends the image viewer so that it stands in for the application's main frame. The constructor
 * reshapes the inherited File, Help, Utility and board menus, choosing items by the XXAP style
 * flags, the minimal-viewer flag and the platform. The first show() hides the main frame and the
 * visible dialogs it owns, moves the main frame off screen and then shows this viewer. It then
 * shows those dialogs again and makes this viewer the apparent main frame for the error log.
 * dispose() and prepareReinit() give that role back to the main frame. Menu labels reach
 * muiAction, which handles a few directly and passes the rest to action1 under a wait cursor;
 * labels still unhandled go to the superclass.
 */
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 *	MuiInputee for the PIXCIImageViewer main window.
 */

class PIXCIImageViewerMain
  extends PIXCIImageViewer
  implements MuiInputee, ImageVorkerVideo {
  /*
   *	Data.
   */
  public static PIXCITwainSourceryDialog dlg_sourcery;
  /**
   * Each dialog field holds the dialog last created for its menu item. It is set back to null when
   * that dialog reports through muiAction, so the next selection builds a new dialog instead of
   * calling show() on the old one.
   */
  private XCAPSetupDialog dlg_xcapsetup;
  private XCLIBStateDialog dlg_videostate;
  private MuiStyleDialog dlg_windowstyle;
  private WindowsInfoDialog dlg_windowsinfo;
  private XXAPJavaInfoDialog dlg_javainfo;
  private XXAPSetupDialog dlg_programsetup;
  private XCLIBVideoSetupDialog dlg_videosetup;
  private PIXCIInfoDialog dlg_pixciconnections;
  /**
   * Where the main frame stood before the first show() moved it off screen. It stays null until
   * then, so dispose() and prepareReinit() only restore a location after a takeover has happened.
   */
  private Point mainLocation;

  /**
   *	Constructor.
   *
   *	@param frame		Enclosing frame.
   *	@param imageobj		Initial image.
   *	@param theframase	Message source.
   *	@param title		Frame or window title.
   *	@param options		Image display options.
   *	@param xclib		XCLIB instance.
   */
  public PIXCIImageViewerMain(MuiFrame frame, VideoImageObj imageobj,
    Frase theframase, String title, String options, Kpxlib xclib) {
    // As a tool task the given frame becomes the parent; otherwise the parent is null. Appending
    // ",AddMenu=Utility,AddMenu=" plus the board menu name makes the superclass build those two
    // menus, which the blocks below fill. For example, options "X" with menu name "M" become
    // "X,AddMenu=Utility,AddMenu=M".
    super(!XXAP.initToolTask() ? null : frame, imageobj, theframase, 
      title, (options + ",AddMenu=Utility" + ",AddMenu=" + xclib.getMenuName()),
      xclib
    );

    // Every menu item created below takes its text through this one MoiFrases built for this
    // class.
    MoiFrases mf = new MoiFrases(this.getClass());

    /*
     *	Fix MenuBar for Windows.
     */
    MuiMenuBar.fix();

    /*
     *	Update File menu.
     */
    MenuBar mbb = super.getMenuBar();
    // Reused for each menu lookup; every block first checks that the menu bar exists and that the
    // labeled menu was found.
    Menu mb = null;
    MenuItem mi;

    // Inherited File items are removed by label, and any label that is not present is skipped.
    if (mbb != null && (mb = MuiMenu.getLabeledMenu(mbb, "File")) != null) {
      mi = MuiMenu.getLabeledMenuItem(mbb, "Close & Dispose of Image");
      if (mi != null)
        mb.remove(mi);
      mi = MuiMenu.getLabeledMenuItem(mbb, "Close Viewer");
      if (mi != null)
        mb.remove(mi);
      mi = MuiMenu.getLabeledMenuItem(mbb, "Copy to Black Board");
      if (mi != null)
        mb.remove(mi);

      // Strips trailing "-" separators left by the removals so the separators added below do not
      // stack up. The loop also stops when the menu becomes empty.
      while (mb.getItemCount() > 0
        && mb.getItem(mb.getItemCount() - 1).getLabel().equals("-"))
        mb.remove(mb.getItemCount() - 1);

      // The two list items exist only in the full viewer; muiAction answers them with pop-ups from
      // XXAPFrame.
      if (!XXAP.sourceryMinimalViewer()) {
        mb.addSeparator();
  
        mi = new MuiMenuItem(mf, "Window List");
        mb.add(mi);
        mi = new MuiMenuItem(mf, "Image List");
        mb.add(mi);
      }

      mb.addSeparator();

      // Close is offered only to a tool task. action1 answers it by minimizing the main frame as a
      // background task.
      if (XXAP.initToolTask()) {
        mi = new MuiMenuItem(mf, "Close");
        mb.add(mi);
      }

      mi = new MuiMenuItem(mf, "Exit");
      mb.add(mi);
    }

    /*
     *	Menu Help
     */
    if (mbb != null && (mb = MuiMenu.getLabeledMenu(mbb, "Help")) != null) {
      // Only these four styles get extra Help items; every other style keeps the inherited Help
      // menu unchanged.
      if (XXAP.isXXAPStyle() || XXAP.isICASStyle()
        || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()) {
        // WatchGuard swaps the inherited Vis-a-Vis item for its own manual and puts it, followed
        // by a separator, ahead of the common items.
        if (XXAP.isWatchGuardStyle()) {
          mi = MuiMenu.getLabeledMenuItem(mbb, "Vis-a-Vis");
          if (mi != null)
            mb.remove(mi);

          mi = new MuiMenuItem(mf, "WatchGuard User's Manual");
          mb.add(mi);
          mb.addSeparator();
        }

        mi = new MuiMenuItem(mf, "XCAP Release Notes");
        mb.add(mi);
        mi = new MuiMenuItem(mf, "XCAP Reference Manual");
        mb.add(mi);
        mi = new MuiMenuItem(mf, "PC Configuration Tips");
        mb.add(mi);
        mi = new MuiMenuItem(mf, "License");
        mb.add(mi);
        mi = new MuiMenuItem(mf, "About");
        mb.add(mi);
      }
    }

    /*
     *	Menu Utility
     */
    if (mbb != null && (mb = MuiMenu.getLabeledMenu(mbb, "Utility")) != null) {
      // The minimal viewer gets only the two core items, with no separator between them.
      if (XXAP.sourceryMinimalViewer()) {
        mi = new MuiMenuItem(mf, "Message Log");
        mb.add(mi);
        mi = new MuiMenuItem(mf, "Program Setup");
        mb.add(mi);
      }
      else {
        mi = new MuiMenuItem(mf, "Message Log");
        mb.add(mi);
        mb.addSeparator();
        mi = new MuiMenuItem(mf, "Program Setup");
        mb.add(mi);

        // Windows and Linux both add Window Style, but in a different order relative to their own
        // info item.
        if (WinPeer.isWindows()) {
          mi = new MuiMenuItem(mf, "Windows Info");
          mb.add(mi);
          mi = new MuiMenuItem(mf, "Window Style");
          mb.add(mi);
        }
        if (WinPeer.isLinux()) {
          mi = new MuiMenuItem(mf, "Window Style");
          mb.add(mi);
          mi = new MuiMenuItem(mf, "Linux Info");
          mb.add(mi);
        }
  
        mi = new MuiMenuItem(mf, "Java Info");
        mb.add(mi);
      }
    }

    /*
     *	Menu Board
     */
    if (mbb != null && (mb = MuiMenu.getLabeledMenu(mbb, xclib.getMenuName())) != null) {
      // This is the menu created through the AddMenu option in super(). Each label starts with the
      // menu name, which is how action1 recognizes board commands.
      if (XXAP.isXXAPStyle() || XXAP.isICASStyle()
        || XXAP.isWatchGuardStyle()) {
        mi = new MuiMenuItem(mf, xclib.getMenuName() + " Open/Close");
        mb.add(mi);
        mi = new MuiMenuItem(mf, xclib.getMenuName() + " TWAIN Sourcery");
        mb.add(mi);
        mi = new MuiMenuItem(mf, xclib.getMenuName() + " Image-Pro Sourcery");
        mb.add(mi);
        mi = new MuiMenuItem(mf, xclib.getMenuName() + " Connections");
        mb.add(mi);
      }

      /*
       *	For C-View, add more menu items.
       */
      if (XXAP.isCViewStyle()) {
        // C-View uses "Support" labels, and action1 opens the same sourcery dialog for these as
        // for the "Sourcery" labels.
        mi = new MuiMenuItem(mf, xclib.getMenuName() + " Open/Close");
        mb.add(mi);
        mi = new MuiMenuItem(mf, xclib.getMenuName() + " TWAIN Support");
        mb.add(mi);
        mi = new MuiMenuItem(mf, xclib.getMenuName() + " Image-Pro Support");
        mb.add(mi);
      }

      /*
       *	Append common stuff.
       */
      mi = new MuiMenuItem(mf, xclib.getMenuName() + " Video Setup");
      mb.add(mi);

      // Status is added after Video Setup, and only for the ICAS and WatchGuard styles.
      if (XXAP.isICASStyle() || XXAP.isWatchGuardStyle()) {
        mi = new MuiMenuItem(mf, xclib.getMenuName() + " Status");
        mb.add(mi);
      }
    }
  }

  /**
   *	Be ready to reInit.
   */
  public void prepareReinit() {
    /*
     *	Make the main frame the apparent owner again.
     */
    if (XXAP.theMainFrameApparent != XXAP.theMainFrame) {
      // This runs only while another window is the apparent main frame, meaning after show() took
      // over. The error log owner is refreshed after the reassignment so that it follows the new
      // owner.
      XXAP.theMainFrameApparent = XXAP.theMainFrame;
      ErrLog.setWindowOwner();

      if (mainLocation != null)
        XXAP.theMainFrame.setLocation(mainLocation);
  
      XXAP.theMainFrame.show();
    }

    super.prepareReinit(); 
  }

  /**
   *	Destroy.
   */
  public void dispose() {
    // Unlike prepareReinit, this restores the main frame without checking. It holds the same lock
    // that guards the dialog fields in muiAction. The superclass dispose runs after the lock is
    // released.
    synchronized (this) {
      /*
       *	Make the main frame the apparent owner again.
       */
      XXAP.theMainFrameApparent = XXAP.theMainFrame;
      ErrLog.setWindowOwner();
  
      if (mainLocation != null)
        XXAP.theMainFrame.setLocation(mainLocation);
  
      /*
       *	Appear.
       */
      XXAP.theMainFrame.show();
    }

    /*
     *	Destroy.
     */
    super.dispose(); 
  }

  /*
   *	Data.
   */
  private boolean shown = false;

  /**
   *	Show the PIXCIImageViewer with the main window parental.
   */
  public void show() {
    // Only the first call performs the takeover; later calls just show the viewer again.
    if (!shown) {
      shown = true;
  
      /*
       *	Disappear.
       */
      XXAP.theMainFrame.hide();
  
      /*
       *	Hide dialogs that are owned by the main window.
       */
      Vector vv = new Vector();
      // Collects only the visible dialogs whose frame is the main frame so they can be shown again
      // afterwards. If the window list shrinks during the walk, the caught exception ends it, and
      // the dialogs hidden so far still come back.
      try {
        for (int ii = 0; ii < MuiAWT.windowList.size(); ii++) {
          MuiWindow ww = (MuiWindow) MuiAWT.windowList.elementAt(ii);
  
          if (ww.isVisible() && ww instanceof MuiDialog
            && ((MuiDialog) ww).getFrame() == XXAP.theMainFrame) {
            ww.hide();
            vv.addElement(ww);
          }
        }
      }
      catch (ArrayIndexOutOfBoundsException ee) {
      }

      /*
       *	Sleep briefly.
       */
      try {
        // Pauses for 100 ms before the move; an interruption is ignored and the takeover
        // continues.
        Thread.sleep(100);
      }
      catch (InterruptedException ee) {
      }
  
      /*
       *	Remember where the main frame was and move it off screen.
       */
      mainLocation = XXAP.theMainFrame.getLocation();
      // The location is saved first so it can be restored. The x coordinate equals the screen
      // width, which puts the frame just past the right edge: on a 1920-wide screen it moves to
      // (1920, 0).
      XXAP.theMainFrame.move(
        MuiAWT.screenSize.width,
        0
      );

      /*
       *	Now, can really show.
       */
      super.show();

      /*
       *	Appear.
       */
      for (int ii = 0; ii < vv.size(); ii++)
        ((MuiWindow) vv.elementAt(ii)).show();

      // The saved dialogs reappear only after this viewer is visible. This viewer then becomes the
      // apparent main frame, and the error log owner is updated to match.
      XXAP.theMainFrameApparent = this;
      ErrLog.setWindowOwner();

    }

    else {
      super.show();
    }
  }

  /**
   *	Action handler.
   *
   *	@param caller		The object calling the handler.
   *	@param mesg		The message.
   */
  public void muiAction(Object caller, Object mesg, Object extra) {
    /*
     *	Handle Dialogs when they are hiding.
     */
    if (caller instanceof MuiDialog) {
      // A dialog reporting back clears its field and the call returns without reaching the
      // superclass. Because dlg_sourcery is static, clearing it affects every instance. A dialog
      // that matches no field falls through to the checks below.
      synchronized (this) {
        if (caller.equals(dlg_windowstyle)) {
          dlg_windowstyle = null;
          return;
        }
        else if (caller.equals(dlg_windowsinfo)) {
          dlg_windowsinfo = null;
          return;
        }
        else if (caller.equals(dlg_pixciconnections)) {
          dlg_pixciconnections = null;
          return;
        }
        else if (caller.equals(dlg_javainfo)) {
          dlg_javainfo = null;
          return;
        }
        else if (caller.equals(dlg_programsetup)) {
          dlg_programsetup = null;
          return;
        }
        else if (caller.equals(dlg_xcapsetup)) {
          dlg_xcapsetup = null;
          return;
        }
        else if (caller.equals(dlg_videosetup)) {
          dlg_videosetup = null;
          return;
        }
        else if (caller.equals(dlg_sourcery)) {
          dlg_sourcery = null;
          return;
        }
        else if (caller.equals(dlg_videostate)) {
          dlg_videostate = null;
          return;
        }
      }
    }

    /*
     *	List pop ups and Open/Close.
     */
    if ((caller instanceof MuiMenu || caller instanceof MenuItem)
      && mesg instanceof String) {
      String itemlabel = (String) mesg;

      if (itemlabel.equals("Image List")) {
        /*
         *	Make Image List Pop Up.
         */
        XXAPFrame.makeImageListPopUp(this, this);
        return;
      }

      else if (itemlabel.equals("Window List")) {
        /*
         *	Make Window List Pop Up.
         */
        XXAPFrame.makeWindowListPopUp(this, this, XXAP.theMainFrame);
        return;
      }

      /*
       *	Open/Close menu item w/ name that probably matches this frame label.
       */
      else if (pxlib.getMenuName().length() > 0
        && pxlib.getMenuName().charAt(0) == itemlabel.charAt(0)
        && itemlabel.equals(pxlib.getMenuName() + " Open/Close")) {
        XCAPFrame.dlg_xcopen.show();
        return;
      }
    }

    /*
     *	Menu & popup menu actions.
     */
    if ((caller instanceof MuiMenu && mesg instanceof String)
      || (caller instanceof MuiPopupMenu && mesg instanceof String)
      || (caller instanceof MenuItem && mesg instanceof String)) {
      /*
       *	Install a wait indicator in any menu item that
       *	takes too long to return.
       */
      boolean actiondone = false;

      // Scripted threads get no wait cursor. The finally block disposes the cursor even if action1
      // throws.
      MuiWaitCursor waitcursor = null;
      try {
        if (!MuiSystem.currentThreadIsScript())
          waitcursor = new MuiWaitCursor(this, 100,
            MuiSystem.theDaemonThreadGroup, MuiSystem.theThreadNamePrefix + "-WaitCursor");

        // A true result means the label was consumed; false lets the superclass see it.
        actiondone = action1(caller, mesg);
      }
      finally {
        if (waitcursor != null)
          waitcursor.dispose();
      }

      /*
       *	Done.
       */
      if (actiondone)
        return;
    }

    /*
     *	Pass on unhandled commands.
     */
    super.muiAction(caller, mesg, extra);
  }

  /**
   *	Action handler helper.
   *
   *	@param caller		The object calling the handler.
   *	@param mesg		The message.
   *
   *	@return			true if <caller, mesg> was processed.
   */
  private boolean action1(Object caller, Object mesg) {
    /*
     *	Menu actions.
     */
    if ((caller instanceof MuiMenu || caller instanceof MenuItem)
      && mesg instanceof String && ((String) mesg).length() > 0) {
      // The length check above guarantees that charAt(0) is valid throughout this block.
      String m = (String) mesg;

      /*
       *	Board-specific actions.
       */
      if (pxlib.getMenuName().length() > 0
        && pxlib.getMenuName().charAt(0) == m.charAt(0)) {
        if (m.equals(pxlib.getMenuName() + " Connections")) {
          // Connections always describes the first library in Kxclib.xclibs, not pxlib; model and
          // submodel fall back to 0 when that entry is null.
          Kpxlib xclib = Kxclib.xclibs[0];

          if (dlg_pixciconnections != null) {
            dlg_pixciconnections.show();
          }
          else {
            dlg_pixciconnections = new PIXCIInfoDialog(this, this,
              xclib == null ? 0 : xclib.getRealModel(0),
              xclib == null ? 0 : xclib.getRealSubmodel(0));
          }

          return(true);
        }

        else if (m.equals(pxlib.getMenuName() + " Video Setup")) {
          try {
            if (dlg_videosetup != null) {
              dlg_videosetup.show();
            }
            else {
              // Video Setup uses this viewer's own library and its image 0. A JpxerrnoException is
              // posted to the log and the label still counts as handled.
              dlg_videosetup = new XCLIBVideoSetupDialog(this, this, pxlib,
                pxlib.getImageObj(0));
            }
          }
          catch (JpxerrnoException ee) {
            ErrLog.post(ee);
          }

          return(true);
        }

        else if (m.equals(pxlib.getMenuName() + " TWAIN Sourcery")
          || m.equals(pxlib.getMenuName() + " TWAIN Support")
          || m.equals(pxlib.getMenuName() + " Image-Pro Sourcery")
          || m.equals(pxlib.getMenuName() + " Image-Pro Support")) {
          if (dlg_sourcery != null) {
            dlg_sourcery.show();
          }
          else {
            // All four sourcery labels share the one static dialog, built on the first library and
            // its image 0.
            dlg_sourcery = new PIXCITwainSourceryDialog(this, this, Kxclib.xclibs[0],
              Kxclib.xclibs[0].getImageObj(0), false);
          }

          return(true);
        }

        else if (m.equals(pxlib.getMenuName() + " Status")) {
          Kxclib boardlib = Kxclib.xclibs[0];

          // With no first library nothing opens, but the label is still consumed.
          if (boardlib != null) {
            if (dlg_videostate != null) {
              dlg_videostate.show();
            }
            else {
              dlg_videostate = new XCLIBStateDialog(this, this,
                boardlib, boardlib.getImageObj(0));
            }
          }

          return(true);
        }
      }

      // Switching on the first letter narrows the equals tests. A break leaves the label to the
      // pop-up checks below.
      switch (m.charAt(0)) {
      case 'A':
        if (m.equals("About")) {
          /*
           *	Make About Pop Up.
           */
          XCAPFrame.showAbout(this);
            return(true);
        }
        break;

      case 'C':
        // Close does not return here. After the break the label reaches the pop-up checks, so
        // action1 returns false and muiAction also passes "Close" to the superclass.
        if (m.equals("Close")) {
          if (XXAP.initToolTask()) {
            try {
              WinPeer.BackgroundTaskMinimize(XXAP.theMainFrame.gethWnd());
            }
            catch (WinPeerException ee) {
            }
          }
          else
            XXAPFrame.shutDown();
        }

        // C-View PDFery.
        if (m.equals("C-View User's Manual")) {
          JEditorX.browsePDF(this, XXAP.theMainFrameApparent, XXAP.getHelpPath("CVIEW\\Installation & Operation Manual for 1310 & 1312.PDF"));
          return(true);
        }

        break;

      case 'E':
        if (m.equals("Exit")) {
          /*
           *	Try to force these types to cleanup and release resources.
           */
          try {
            // Open-device dialogs are closed first, and any exception is ignored so that shutDown
            // is always reached.
            if (XCAPFrame.dlg_xcopen != null) {
              XCAPFrame.dlg_xcopen.doClose();
            }
            if (XCAPFrame.dlg_fwopen != null) {
              XCAPFrame.dlg_fwopen.doClose();
            }
          }
          catch (Exception ee) {
          }

          /*
           *	Shut down.
           */
          XXAPFrame.shutDown();
          return(true);
        }
        break;

      case 'J':
        if (m.equals("Java Info")) {
          /*
           *	Show Java Info Dialog.
           */
          {
            // The field is read into a local, which is then both tested and shown.
            MuiDialog dlg = dlg_javainfo;
            if (dlg != null) {
              dlg.show();
            }
            else {
              dlg_javainfo = new XXAPJavaInfoDialog(this, this);
            }
          }
          return(true);
        }
        break;

      case 'L':
        if (m.equals("License")) {
          {
            // A new license dialog is built on every selection and is not stored, so no field
            // tracks it.
            String title = XXAP.getSoftNTVR() +
              MuiFrame.eTcs() + "License";
            new XXAPLicenseDialog(this, title,
              MuiStyle.largeMesgFont(), XXAPFrame.licenseCode());
          }

          return(true);
        }
        break;

      case 'M':
        if (m.equals("Message Log")) {
          /*
           *	Make the Message Log pop up.
           */
          ErrLog.setShow();
          return(true);
        }

        else if (m.equals("Minimize")) {
          // A tool task minimizes through the background-task call; otherwise the viewer's own
          // window handle is given a show code. Failures are ignored and the label is still
          // consumed.
          try {
            if (XXAP.initToolTask())
              WinPeer.BackgroundTaskMinimize(gethWnd());
            else
              WinPeer.SetShowWindow(gethWnd(), 6);
          }
          catch (WinPeerException ee) {
          }
          return(true);
        }

        else if (m.equals("Maximize")) {
          try {
            WinPeer.SetShowWindow(gethWnd(), 3);
          }
          catch (WinPeerException ee) {
          }
          return(true);
        }

        else if (m.equals("Main Window")) {
          /*
           *	Does nothing.
           */
          return(true);
        }
        break;

      case 'P':
        if (m.equals("PC Configuration Tips")) {
          JEditorX.browseText(this, XXAP.theMainFrameApparent, XXAP.getHelpPath("pcitips.txt"));
          return(true);
        }
        else if (m.equals("Program Setup")) {
          /*
           *	Show Program Setup Dialog.
           */
          synchronized (this) {
            // The Program Setup label is stored in dlg_xcapsetup, under the same lock used when
            // muiAction clears that field.
            if (dlg_xcapsetup != null) {
              dlg_xcapsetup.show();
            }
            else {
              dlg_xcapsetup = new XCAPSetupDialog(this, this);
            }
          }

          return(true);
        }
        break;

      case 'R':
        if (m.equals("Restore")) {
          // Mirrors Minimize: a background-task normalize for a tool task, otherwise a show code.
          try {
            if (XXAP.initToolTask())
              WinPeer.BackgroundTaskNormalize(gethWnd());
            else
              WinPeer.SetShowWindow(gethWnd(), 1);
          }
          catch (WinPeerException ee) {
          }
          return(true);
        }
        break;

      case 'W':
        if (m.equals("Window Style")) {
          /*
           *	Show Window Style Dialog.
           */
          {
            MuiDialog dlg = dlg_windowstyle;
            if (dlg != null) {
              dlg.show();
            }
            else {
              dlg_windowstyle = new MuiStyleDialog(this, this);
            }
          }

          return(true);
        }

        else if (m.equals("Windows Info")) {
          /*
           *	Show Windows Info Dialog.
           */
          {
            MuiDialog dlg = dlg_windowsinfo;
            if (dlg != null) {
              dlg.show();
            }
            else {
              dlg_windowsinfo = new WindowsInfoDialog(this, this);
            }
          }

          return(true);
        }

        // WatchGuard PDFery.
        else if (m.equals("WatchGuard User's Manual")) {
          JEditorX.browsePDF(this, XXAP.theMainFrameApparent, XXAP.getHelpPath("WatchGuard\\DA00061601_WatchGuard Users Manual.pdf"));
          return(true);
        }
        
        break;

      case 'X':
        if (m.equals("XCAP Release Notes")) {
          JEditorX.browseText(this, XXAP.theMainFrameApparent, XXAP.getHelpPath("xcaprls.txt"));
          return(true);
        }
        else if (m.equals("XCAP Reference Manual")) {
          JEditorX.browseHTML(this, XXAP.theMainFrameApparent, XXAP.getHelpPath("xcap.htm"));
          return(true);
        }
        break;
      }
    }

    /*
     *	Pop-up menu actions.
     *	Commands from the Window List or Image List.
     */
    if ((caller instanceof MuiPopupMenu || caller instanceof MenuItem)
      && mesg instanceof String) {
      String m = (String) mesg;

      // Labels produced by the Window List and Image List pop-ups start with these prefixes; the
      // whole string is passed on for processing.
      if (m.startsWith(XXAPFrame.mesgWindowList)) {
        XXAPFrame.processWindowListPopUp(m);
        return(true);
      }
      else if (m.startsWith(XXAPFrame.mesgImageList)) {
        XXAPFrame.processImageListPopUp(m);
        return(true);
      }
    }

    /*
     *	Unhandled.
     */
    return(false);
  }

  /**
   *	Invoked when the window is to close.
   *	As a tool task, minimizes the main frame;
   *	otherwise shuts down.
   */
  public void windowClosing(WindowEvent ee) {
    // Closing a tool task minimizes the main frame and leaves everything running; otherwise the
    // application shuts down before the superclass handles the event.
    if (XXAP.initToolTask()) {
      try {
        WinPeer.BackgroundTaskMinimize(XXAP.theMainFrame.gethWnd());
      }
      catch (WinPeerException excep) {
      }
    }
    else {
      XXAPFrame.shutDown();
      super.windowClosing(ee);
    }
  }
}
