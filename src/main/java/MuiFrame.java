/*
 * Extends an AWT Frame with behaviour shared by the toolkit's windows: it registers itself in
 * MuiAWT.windowList, keeps script titles distinct from those of other registered windows, picks a
 * default screen position, and tracks parent and child frames so that disposing a frame disposes
 * its children first. Its own window and component listeners post close, move, resize and
 * visibility events to the script recorder when one exists and recording is on, and apply the
 * close mode when the user asks to close. On Windows it finds and caches the native window handle,
 * which show() uses to bind a child to its parent. While the display is frozen, show() and
 * addNotify() skip the peer work, but the intended visibility is still tracked.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.IllegalComponentStateException;
import java.awt.LayoutManager;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

class MuiFrame extends Frame implements WindowListener, MuiWindow, MuiErrorContext {

  /**
   * The values windowClosing() acts on. DISPOSE disposes the frame and HIDE hides it; NOCLOSE
   * matches no case there, so the window stays open.
   */
  public static final int DISPOSE = 100;
  public static final int HIDE = 104;
  public static final int NOCLOSE = 105;

  private static final String notFraseFlag = "";
  /**
   * Set by show() before the frozen-display check and cleared by hide(), so it records the
   * requested visibility even when no peer was shown.
   */
  private boolean shouldBeShowing = false;
  /**
   * Shared by all frames: the next staggered offset used by setDefaultLocation(), which starts at
   * 40 and grows by 20 each time it is used.
   */
  private static int lastposition = 40;

  private int closemode;
  private String scripttitle;
  private MuiFrame parentframe;
  /**
   * Becomes true after the first show() on Windows tries to make this native window a child of the
   * parent's window, so that binding is attempted only once.
   */
  private boolean childset = false;
  private MuiMenuBar scriptmenubar = null;
  private boolean disposed;
  /**
   * If set, it gets muiAction(this, null, null) once this frame is disposed.
   */
  private MuiInputee notifee = null;

  private boolean firstShow = true;
  /**
   * Set by every move, setLocation, setBounds and reshape override, so an explicit position stops
   * setDefaultInitLocation() from moving the frame.
   */
  private boolean defaultLocationSet = false;

  private Vector childlist = null;
  /**
   * Zero means not yet found. gethWnd() fills this cache on success and returns the cached value
   * from then on.
   */
  private long hWnd = 0;               // cache
  private long hDisplay = 0;               // cache
  private boolean iconified = false;

  private boolean allowScriptRecording = true;

  public MuiFrame(MuiFrame parentframe, String scripttitle) {
    this(parentframe, new Frase(notFraseFlag + scripttitle), scripttitle, DISPOSE);
  } // MuiFrame

  /**
   * Same as the two-argument form, but it also keeps the notifee that dispose() will call.
   */
  public MuiFrame(MuiFrame parentframe, MuiInputee notifee, String scripttitle) {
    this(parentframe, new Frase(notFraseFlag + scripttitle), scripttitle, DISPOSE);
    this.notifee = notifee;
  } // MuiFrame

  public MuiFrame(MuiFrame parentframe, String scripttitle, int closemode) {
    this(parentframe, new Frase(notFraseFlag + scripttitle), scripttitle, closemode);
  } // MuiFrame

  /**
   * Only false is accepted; true raises IllegalArgumentException once the frame has been built.
   */
  public MuiFrame(MuiFrame parentframe, String scripttitle, boolean changeLanguageSupport, int closemode) {
    this(parentframe, new Frase(notFraseFlag + scripttitle), scripttitle, closemode);
    if (changeLanguageSupport) throw new IllegalArgumentException();
  } // MuiFrame

  public MuiFrame(MuiFrame parentframe, Frase frase, String scripttitle, int closemode) {
    super(frase.string());
    this.closemode = closemode;
    this.scripttitle = scripttitle;
    this.parentframe = parentframe;
    // Runs before this frame joins windowList, so the uniqueness scan compares only against
    // windows that already exist.
    setUniqueTitle(frase.string(), scripttitle, 1);

    MuiStyle.setStyle(this);
    addWindowListener(this);
    MuiAWT.windowList.addElement(this);
    addComponentListener(new FrameComponentListener(this));
    if (parentframe != null) {
      // Puts this frame in the parent's child list, so disposing the parent disposes this frame as
      // well.
      parentframe.addAsChildOf(this);
    }
  } // MuiFrame

  /**
   * Applies the default placement at most once, and only when the frame still sits at (0,0). Any
   * earlier explicit positioning has already set the flag, so it does nothing then.
   */
  public void setDefaultInitLocation() {
    if (!defaultLocationSet) {
      defaultLocationSet = true;
      Point currentlocation = getLocation();
      if (currentlocation.x == 0 && currentlocation.y == 0) {
        setDefaultLocation();
      }
    }
  } // setDefaultInitLocation

  public void setDefaultLocation() {
    Dimension currentsize = getSize();
    Rectangle screenwork = MuiAWT.getScreenWorkArea();
    switch (MuiStyle.windowPosition) {
    case 7: // bottom left
      setLocation(screenwork.x, screenwork.height - WinPeer.captionHeight);
    break;
    case 116: // staggered
      // Clamps the offset so the frame stays inside the work area. Example: with a 1024x768 work
      // area at (0,0) and a 300x200 frame, offset 40 gives (40,40). The offsets run 40, 60, … 380;
      // then 400 exceeds 768/2 = 384, so the next frame starts again at 40.
      setLocation(Math.max(screenwork.x, Math.min(lastposition, screenwork.width - currentsize.width)),
          Math.max(screenwork.y, Math.min(lastposition, screenwork.height - currentsize.height)));
      lastposition += 20;
      if ((lastposition > screenwork.width/2) || (lastposition > screenwork.height/2)) {
        lastposition = 40;
      }
    break;
    case 111: // below the work area
      setLocation(0, MuiAWT.getScreenWorkArea().height);
    break;
    case 23: // top right
      setLocation(screenwork.width - WinPeer.captionHeight*2, screenwork.y);
    break;
    }
  } // setDefaultLocation

  /**
   * Each positioning override marks the default location as set, so setDefaultInitLocation() will
   * not move the frame later.
   */
  public void move(int x, int y) {
    defaultLocationSet = true;
    super.move(x, y);
  } // move
  public void setLocation(int x, int y) {
    defaultLocationSet = true;
    super.setLocation(x, y);
  } // setLocation
  /**
   * Despite its name, this sets the size as well as the position, through setBounds.
   */
  public void setLocation(int x, int y, int w, int h) {
    defaultLocationSet = true;
    super.setBounds(x, y, w, h);
  } // setLocation
  public void setBounds(Rectangle r) {
    defaultLocationSet = true;
    super.setBounds(r);
  } // setBounds
  public void reshape(int x, int y, int w, int h) {
    defaultLocationSet = true;
    super.reshape(x, y, w, h);
  } // reshape

  public void show() {
    // Only prints a message; the frame is still shown.
    if (disposed) System.out.println("Dialog resurrected after disposal: " + this);
    if (WinPeer.isLinux() && MuiSystem.theIconImage != null) setIconImage(MuiSystem.theIconImage);
    if (WinPeer.isWindows() && MuiSystem.theIconImage != null) setIconImage(MuiSystem.theIconImage);
    shouldBeShowing = true;
    // While frozen, neither the peer show nor muiShown() runs, and firstShow stays true. The
    // request is still kept in shouldBeShowing.
    if (MuiAWT.isDisplayFrozen()) return;
    super.show();
    if (WinPeer.isWindows()) {
      try {
        // Native handle errors are swallowed here and below. childset is set even when binding
        // fails, so binding is never retried.
        WinPeer.SetShowWindow(gethWnd(), 5);
      } catch (WinPeerException e) {}
      if (!childset && (parentframe != null)) {
        try {
          WinPeer.SetChild(gethWnd(), parentframe.gethWnd());
          if (WinPeer.IsTopMost(parentframe.gethWnd())) {
            WinPeer.SetTopMost(gethWnd());
          }
        } catch (WinPeerException e) {}
        childset = true;
      }
    }
    firstShow = false;
    // Tells every MuiPanel and MuiCanvas in the component tree that the frame is now shown.
    muiShown(this);
  } // show

  public void hide() {
    shouldBeShowing = false;
    super.hide();
  } // hide

  public Frase getFraseTitle() {
    String s = getTitle();
    if (s == null) return null;
    return new Frase(s);
  } // getFraseTitle

  public boolean isShowingExceptFrozen() {
    // tracks show()/hide() even while the display is frozen
    return shouldBeShowing;
  } // isShowingExceptFrozen

  /**
   * Adds a suffix to both titles until no other registered window has the same script title. Each
   * retry rebuilds from the base titles, so the suffix is never stacked. Example: if "Edit" and
   * "Edit (2)" are both taken, postfix 2 fails, so the recursion tries 3 and sets "Edit (3)". With
   * the '.' differentiator, the suffix is instead a space and StringX.repeatedChars('.',
   * postfixnumber).
   */
  private void setUniqueTitle(String frasetitle, String scripttitle, int postfixnumber) {
    String uniqueFrasetitle = frasetitle;
    String uniqueScripttitle = scripttitle;
    if (postfixnumber != 1) {
      if (MuiStyle.differentiateDuplicateTitles() == '.') {
        uniqueFrasetitle += " " + StringX.repeatedChars('.', postfixnumber);
        uniqueScripttitle += " " + StringX.repeatedChars('.', postfixnumber);
      } else { // default differentiator
        uniqueFrasetitle += " (" + postfixnumber + ")";
        uniqueScripttitle += " (" + postfixnumber + ")";
      }
    }
    try {
      for (int i=0; i<MuiAWT.windowList.size(); i++) {
        MuiWindow w = (MuiWindow)MuiAWT.windowList.elementAt(i);
        // Only the script title is compared; the displayed title may differ between windows.
        if (!w.equals(this) && uniqueScripttitle.equals(w.getScriptTitle())) {
          setUniqueTitle(frasetitle, scripttitle, postfixnumber + 1);
          return;
        }
      }
    } catch (ArrayIndexOutOfBoundsException e) {}
    // super.setTitle is used because this class's setTitle would start the uniqueness check again.
    super.setTitle(uniqueFrasetitle);
    this.scripttitle = uniqueScripttitle;
  } // setUniqueTitle

  //**	Family stuff **//

  void addAsChildOf(MuiFrame parent) {
    // The lock covers only the lazy creation of the list; the Vector's own synchronization covers
    // the add.
    synchronized (this) {
      if (childlist == null) {
        childlist = new Vector();
      }
    }
    // The argument is stored in this frame's childlist; the constructor calls this on the parent,
    // passing the new frame.
    childlist.addElement(parent);
  } // addAsChildOf
  void removeAsChildOf(MuiFrame parent) {
    if (childlist != null) childlist.removeElement(parent);
  } // removeAsChildOf
  public MuiFrame getParentFrame() {
    return parentframe;
  } // getParentFrame
  public Vector getChildList() {
    if (childlist == null) return null;
    // Returns a clone, so callers cannot change the real child list.
    return (Vector)childlist.clone();
  } // getChildList

  public MuiFrame getFrame() {
    return this;
  } // getFrame

  //**	Methods useful for WinPeer **//

  /**
  *	Native handle of this frame's captioned top-level window,
  * found by walking up from a temporary canvas.
  **/
  public long gethWnd() throws WinPeerException {
    if (hWnd != 0) return hWnd;
    // On other platforms the result is 0 and is not cached, so each call checks the platform
    // again.
    if (!WinPeer.isWindows()) return 0;
    // Adds a 1x1 canvas with no layout manager, reads its native handle, then walks up the parent
    // windows until the style test on 0xc00000 passes. The canvas is removed and the old layout
    // put back afterwards.
    MuiCanvas tempCanvas = new MuiCanvas(1, 1);
    LayoutManager layout = getLayout();
    setLayout(null);
    add(tempCanvas);
    long result = tempCanvas.getAwthWnd();
    while ((result != 0) && (WinPeer.GetWindowStyle(result)&0xc00000) == 0)
        result = WinPeer.GetParent(result);
    remove(tempCanvas);
    setLayout(layout);
    if (result != 0) {
      hWnd = result;
      return hWnd;
    }
    // If the walk finds no such ancestor, it falls back to searching by title. findWindow() either
    // returns a handle or throws, and on a throw nothing is cached.
    synchronized (this) {
      hWnd = findWindow();
    }
    return hWnd;
  } // gethWnd
  /**
   * Uses the same temporary-canvas method to read and cache the X11 display reference. A zero
   * result is not cached and raises WinPeerException.
   */
  public long gethDisplay() throws WinPeerException {
    if (hDisplay == 0) {
        MuiCanvas tempCanvas = new MuiCanvas(1, 1);
        LayoutManager layout = getLayout();
        setLayout(null);
        add(tempCanvas);
        hDisplay = tempCanvas.getAwthDisplay();
        remove(tempCanvas);
        setLayout(layout);
    }
    if (hDisplay == 0) {
      throw new WinPeerException("WinPeer: Can't get X11 Display reference");
    } else {
      return hDisplay;
    }
  } // gethDisplay

  private String x11DisplayString = null;
  /**
   * Reads the display name the same way. It is cached once non-null, and a null result raises
   * WinPeerException.
   */
  public String getX11DisplayString() throws WinPeerException {
    if (x11DisplayString == null) {
        MuiCanvas tempCanvas = new MuiCanvas(1, 1);
        LayoutManager layout = getLayout();
        setLayout(null);
        add(tempCanvas);
        x11DisplayString = tempCanvas.getAwtDisplayString();
        remove(tempCanvas);
        setLayout(layout);
    }
    if (x11DisplayString == null) {
      throw new WinPeerException("WinPeer: Can't get X11 Display String");
    } else {
      return x11DisplayString;
    }
  } // getX11DisplayString


  ///////////*** Dispose Rigamarole *** ///////////

  public void dispose() {
    // Unlinks from the parent first, so the parent no longer lists this frame.
    if (parentframe != null) parentframe.removeAsChildOf(this);
    if (MuiSystem.theBlackBoard instanceof MuiBlackBoard) {
      MuiSystem.theBlackBoard.removeReceivers(this);
    }
    if (childlist != null) {
      // Works on a copy because each child's dispose() removes that child from this childlist. The
      // copy is walked from last to first.
      Vector children = (Vector)(childlist.clone());
      int i = children.size();
      while (--i >= 0) {
        ((MuiFrame)(children.elementAt(i))).dispose();
      }
    }

    // Leaves the registry before the notifee is called, so title checks and focus searches no
    // longer see this frame.
    MuiAWT.windowList.removeElement(this);
    muiDispose(this);
    if (notifee != null) {
      notifee.muiAction(this, null, null);
    }
    disposed = true;

    try {
      super.dispose();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
// Each event kind passes its own flag to notifyMovement: resized 0x1, moved 0x2, shown 0x4, hidden
// 0x8, disposed 0x20.
MuiStyle.notifyMovement(0x20);
  } // dispose

  public boolean isDisposed() {
    return disposed;
  }

  public boolean isIconified() {
    return iconified;
  }

  ///////*** MenuBar Rigamarole ***////////

  public void setMuiMenuBar(MuiMenuBar menubar) {
    scriptmenubar = menubar;
    super.setMenuBar(menubar);
  }

  public MuiMenuBar getMuiMenuBar() {
    MenuBar menubar = super.getMenuBar();
    // Returns null unless the menu bar actually installed on the frame is a MuiMenuBar.
    if (menubar == null || !(menubar instanceof MuiMenuBar)) return null;
    return (MuiMenuBar) menubar;
  }

  public void setScriptMenuBar(MuiMenuBar menubar) {
    // Stores the menu bar without installing it on the frame.
    scriptmenubar = menubar;
  }

  public MuiMenuBar getScriptMenuBar() {
    MenuBar menubar = super.getMenuBar();
    // Prefers the installed MuiMenuBar and falls back to the one stored by the set methods.
    if (menubar == null || !(menubar instanceof MuiMenuBar)) {
      return scriptmenubar;
    }
    return (MuiMenuBar) menubar;
  }

  private PopupMenu lastPopup;

  public void setLastPopup(PopupMenu popup) {
    lastPopup = popup;
  }
  public PopupMenu getLastPopup() {
    return lastPopup;
  }

  //////*** Listener Rigamarole ***//////

  public void windowOpened(WindowEvent e) {
  } // windowOpened
  public void windowActivated(WindowEvent e) {
  } // windowActivated
  public void windowDeactivated(WindowEvent e) {
  } // windowDeactivated
  public void windowIconified(WindowEvent e) {
    iconified = true;
  } // windowIconified
  public void windowDeiconified(WindowEvent e) {
    iconified = false;
  } // windowDeiconified
  public void windowClosed(WindowEvent e) {
  } // windowClosed
  public void windowClosing(WindowEvent e) {
    // The close request is recorded before the close mode runs, so a DISPOSE close is recorded
    // while the frame is still registered.
    if (allowScriptRecording) {
      MuiScriptRecorder recorder = MuiSystem.theScriptRecorder;
      if (recorder != null) {
        recorder.post(this, "windowClosing", notFraseFlag);
      }
    }
    // Only HIDE and DISPOSE have a case; NOCLOSE and any other value leave the window open.
    switch (closemode) {
    case HIDE:
      setVisible(false);
    break;
    case DISPOSE: 
      dispose();
    break;
    };
  } // windowClosing

  /**
   * Records the frame's resize, move, show and hide events and sends the matching movement flag.
   * The constructor passes the frame itself, so wind and the outer frame whose size and location
   * are read are the same object.
   */
  class FrameComponentListener implements ComponentListener {

    MuiFrame wind;
    public FrameComponentListener (MuiFrame wind) {
      this.wind = wind;
    }
    public void componentResized(ComponentEvent e) {
      if (allowScriptRecording) {
        MuiScriptRecorder recorder = MuiSystem.theScriptRecorder;
        if (recorder != null) {
          // The new size is passed as two integer values, width and then height.
          recorder.post(wind, "windowResized", notFraseFlag,
            new RefIntVar(getSize().width), 
            new RefIntVar(getSize().height));
        }
      }
MuiStyle.notifyMovement(0x1);
    } // componentResized
    public void componentMoved(ComponentEvent e) {
      if (allowScriptRecording) {
        MuiScriptRecorder recorder = MuiSystem.theScriptRecorder;
        if (recorder != null) {
          recorder.post(wind, "windowMoved", notFraseFlag,
            new RefIntVar(getLocation().x), 
            new RefIntVar(getLocation().y));
        }
      }
MuiStyle.notifyMovement(0x2);
    } // componentMoved
    public void componentShown(ComponentEvent e) {
      if (allowScriptRecording) {
        MuiScriptRecorder recorder = MuiSystem.theScriptRecorder;
        if (recorder != null) {
          // componentShown and componentHidden both post "windowVisible" with the current
          // isVisible() value, not a fixed true or false.
          recorder.post(wind, "windowVisible", notFraseFlag, 
            new RefBoolVar(isVisible()));
        }
      }
MuiStyle.notifyMovement(0x4);
    } // componentShown
    public void componentHidden(ComponentEvent e) {
      if (allowScriptRecording) {
        MuiScriptRecorder recorder = MuiSystem.theScriptRecorder;
        if (recorder != null) {
          recorder.post(wind, "windowVisible", notFraseFlag,
            new RefBoolVar(isVisible()));
        }
      }
MuiStyle.notifyMovement(0x8);
    } // componentHidden
  } // MuiFrame.FrameComponentListener

  public void setScriptRecording(boolean value) {
    allowScriptRecording = value;
  }
  public void setTitle(String t) {
    // Both the displayed and the script title come from t, then go through the uniqueness check.
    setUniqueTitle(notFraseFlag + t, t, 1);
  }
  public void setTitle(Frase frase, String scripttitle) {
    setUniqueTitle(frase.string(), scripttitle, 1);
  }
  public String getScriptTitle() {
    return scripttitle;
  }
  public void setTitle(MoiFrases frases, String string) {
    if (frases != null) {
      setUniqueTitle(frases.title(string), string, 1);
    } else {
      setUniqueTitle(notFraseFlag + string, string, 1);
    }
  }
  /**
   * Joins the given window's titles with this one. Example: for a parent with script title "Main"
   * and string "Find", the script title is "Main: Find". The displayed title joins the parent's
   * displayed title, the separator frase and the translated string.
   */
  public void setSubTitle(MuiWindow wind, MoiFrases frases, String string) {
    if (frases != null) {
      setUniqueTitle(wind.getTitle() + xTcs().string() + frases.title(string),
          wind.getScriptTitle() + titleSeparator + string, 1);
    } else {
      setUniqueTitle(wind.getTitle() + xTcs().string() + string,
          wind.getScriptTitle() + titleSeparator + string, 1);
    }
  }
  public void setNameTitleTcs(String name, MoiFrases frases, String string) {
    if (frases != null) {
      setUniqueTitle(name + xTcs().string() + frases.title(string),
          name + titleSeparator + string, 1);
    } else {
      setUniqueTitle(name + xTcs() + string, name + titleSeparator + string, 1);
    }
  }
  /**
   * Joins the name and the string with a single space instead of the title separator.
   */
  public void setNameTitleSpc(String name, MoiFrases frases, String string) {
    if (frases != null) {
      setUniqueTitle(name + " " + frases.title(string), name + " " + string, 1);
    } else {
      setUniqueTitle(name + " " + string, name + " " + string, 1);
    }
  }

  // Override pack() so it doesn't overflow the screen
  public void pack() {
    // Shrinks only the dimension that overflows and leaves the position alone. Example: a packed
    // size of 1400x500 in a 1280x1000 work area becomes 1280x500.
    super.pack();
     Dimension dim = getSize();
     Rectangle screenwork = MuiAWT.getScreenWorkArea();
     if (dim.width > screenwork.width || dim.height > screenwork.height) {
       setSize(Math.min(dim.width, screenwork.width), Math.min(dim.height, screenwork.height));
     }
  }

  public void addNotify() {
    // Skips peer creation while the display is frozen, to match the deferred show().
    if (MuiAWT.isDisplayFrozen()) return;
    super.addNotify();
  }

  /**
   * These pass-throughs call the plain AWT container methods directly, with no extra behaviour.
   */
  public void swingSetLayout(LayoutManager mgr) {
    super.setLayout(mgr);
  }
  public LayoutManager swingGetLayout() {
    return super.getLayout();
  }
  public Component swingAdd(String str, Component comp) {
    return super.add(str, comp);
  }
  public Component swingAdd(Component comp) {
    return super.add(comp);
  }
  public void swingRemove(Component comp) {
    super.remove(comp);
  }
  public void swingRemove(int i) {
    super.remove(i);
  }
  public void swingRemoveAll() {
    super.removeAll();
  }

  /**
   * The frame is its own content container.
   */
  public Frame getContentPane() {
    return this;
  }
    
  public String getErrorContextTitle() {
    // The main frame and the frame shown as the main one give no title to error context.
    if (this == MuiAWT.mainFrame) return null;
    if (this == MuiAWT.mainFrameApparent) return null;
    return getTitle();
  } // getErrorContextTitle

  private static String titleSeparator = ": ";
  /**
   * titleSeparator is used in script titles, and this frase, returned by xTcs(), is used in
   * displayed titles.
   */
  private static Frase titleSeparatorFrase = (new MoiFrases("MuiFrame")).fxyz(titleSeparator, "window title separator");

  public final static String eTcs() { return titleSeparator; }
  public final static Frase xTcs() { return titleSeparatorFrase; }

  private long findWindow() throws WinPeerException {
    // Finds the native window by giving the frame a temporary title that is hard to duplicate.
    // Example: "Edit: a.txt" becomes "FindWindowEditatxt" followed by the current millisecond
    // count. The title lookup is tried up to 50 times.
    String realTitle = getTitle();
    String tempTitlePrefix = "FindWindow";
    String randStr = Long.toString(System.currentTimeMillis());
    StringBuffer tt = new StringBuffer(realTitle.length() + tempTitlePrefix.length() + randStr.length());
    tt.append(tempTitlePrefix);
    // Strip out problematic title chars
    for (int j=0; j<realTitle.length(); ++j) {
      if (Character.isLetterOrDigit(realTitle.charAt(j))) tt.append(realTitle.charAt(j));
    }
    tt.append(randStr);      // make the title unlikely to be a duplicate
    String tempTitle = new String(tt);
    int countDown = 50;
    try {
      while (--countDown >= 0) {
        // super.setTitle is used so the temporary title does not go through the uniqueness check
        // or change the script title.
        super.setTitle(tempTitle);
        long hWindow = WinPeer.FindWindow(getTitle());
        if (hWindow != 0) return hWindow;
      }
    } finally {
      // Runs on every exit, including a successful return or a thrown exception, so the real title
      // is always put back.
      super.setTitle(realTitle);
    }
    // Fall back on the window at the frame's screen location
    if (isVisible()) try {
      Point location = getLocationOnScreen();
      long ret = WinPeer.WindowFromPoint(location.x, location.y);
      if (ret != 0) return ret;
    } catch (IllegalComponentStateException e) {}
    throw new WinPeerException("WinPeer: Can't get window hWnd");
  } // findWindow

  /**
   * Walks the component tree from the last index down, disposing each MuiPanel and MuiCanvas and
   * recursing into every container. An index that disappears during the walk is skipped.
   */
  public static void muiDispose(Container container) {
    int i = container.getComponentCount();
    while (--i >= 0) {
      try {
        Component component = container.getComponent(i);
        if (component instanceof MuiPanel) {
          MuiPanel mp = (MuiPanel)component;
          mp.dispose();
        }
        if (component instanceof MuiCanvas) {
          MuiCanvas mp = (MuiCanvas)component;
          mp.dispose();
        }
        if (component instanceof Container) {
          muiDispose((Container)component);
        }
      } catch (ArrayIndexOutOfBoundsException e) {
      }
    }
  } // muiDispose

  /**
   * Same walk as muiDispose, but it calls shown() instead of dispose().
   */
  public static void muiShown(Container container) {
    int i = container.getComponentCount();
    while (--i >= 0) {
      try {
        Component component = container.getComponent(i);
        if (component instanceof MuiPanel) {
          MuiPanel mp = (MuiPanel)component;
          mp.shown();
        }
        if (component instanceof MuiCanvas) {
          MuiCanvas mp = (MuiCanvas)component;
          mp.shown();
        }
        if (component instanceof Container) {
          muiShown((Container)component);
        }
      } catch (ArrayIndexOutOfBoundsException e) {
      }
    }
  } // muiShown

  /**
   * Scans windowList in registration order and returns the focus owner of the first AWT Window
   * that has one. It returns null when none has focus.
   */
  public static Component findFocusOwner() {
		try {
			Enumeration windowList =  MuiAWT.windowList.elements();
		 	while (windowList.hasMoreElements()) {
	    		MuiWindow window = ((MuiWindow)(windowList.nextElement()));
	    		if (window instanceof Window) {
					Component focus = ((Window)window).getFocusOwner();
					if (focus != null) {
	    				return focus;
					}
				}
	    	}
    	} catch (NoSuchElementException e) {}
    return null;
  } // findFocusOwner 

  public boolean isMuiFrame() {
    return true;
  }

  public boolean isMuiDialog() {
    return false;
  }

} // MuiFrame
