/*
 * Gives a plain AWT Canvas a fixed preferred size and an optional colour, and lets callers obtain
 * native window handles. On Windows, gethWnd tries JAWT first and then searches under the parent
 * frame or dialog for a child window of the canvas's size. The native methods supply the handle,
 * the display, the drawable and the display string.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

//===============================================
class MuiCanvas extends Canvas implements
  MuiErrorContext
{
  /**
   * A preferredwidth of 0 means no preference was set, and getPreferredSize then falls back to
   * AWT.
   */
  protected int preferredwidth, preferredheight;

  public MuiCanvas()
  {
  }
  public MuiCanvas(int width, int height)
  {
    this.preferredwidth = width;
    this.preferredheight = height;
    this.setSize(width, height);
  }
  public MuiCanvas(int width, int height, Color color)
  {
    this.preferredwidth = width;
    this.preferredheight = height;
    this.setSize(width, height);
    if(!MuiStyle.accessibleDefaultColors) this.setBackground(color);
  }
  public void setPreferredSize(int width, int height)
  {
    this.preferredwidth = width;
    this.preferredheight = height;
    this.setSize(width, height);
  }
  public Dimension getPreferredSize()
  {
    if(preferredwidth == 0)
    {
      return(super.getPreferredSize());
    }
    return(new Dimension(preferredwidth, preferredheight));
  }
  public void dispose()
  {
  }
  public void shown()
  {
  }
  /**
   * Returns null while the display is frozen, so callers must check before drawing.
   */
  public Graphics getGraphics()
  {
    if(MuiAWT.isDisplayFrozen()) return(null);
    return(super.getGraphics());
  }

  /**
   * Cached after the first successful lookup; 0 means not yet found.
   */
  private long hWnd = 0;
  /**
   * Tries, in order, the cache, 0 on non-Windows, JAWT, and then FindWindowCanvas under the parent
   * window's handle with the canvas size. It throws if all of them fail. A parent that is neither
   * a MuiFrame nor a MuiDialog is searched with handle 0.
   */
  public long gethWnd() throws WinPeerException
  {
    if(hWnd != 0) return(hWnd);
    if(!WinPeer.isWindows()) return(0); //not Windows
    hWnd = getAwthWnd();
    if(hWnd != 0) return(hWnd);

  //try by parent window and canvas size
    MuiWindow window = MuiWindowX.parentMuiWindowOf(this);
    if(window != null)
    {
      long windowhWnd = 0;
      if(window instanceof MuiFrame) windowhWnd = ((MuiFrame)window).gethWnd();
      if(window instanceof MuiDialog) windowhWnd = ((MuiDialog)window).gethWnd();
      synchronized (this)
      {
        hWnd = WinPeer.FindWindowCanvas(windowhWnd, this.getSize().width,
          this.getSize().height);
      }
    }
    if(hWnd == 0) throw new WinPeerException("WinPeer: Can't get child window hWnd");
    return(hWnd);
  }

//native window handle lookup through the JAWT library
  private String jawtpath = null;
  public long getAwthWnd()
  {
    // The library path is built once from the JVM boot library path and reused by later calls.
    if(jawtpath == null)
      jawtpath = System.getProperty("sun.boot.library.path")
              + "/"
              + "JAWT";
    return(getAwthWnd1(jawtpath));
  }
  public native long getAwthWnd1(String jawtPath);

  public long getAwthDisplay()
  {
    return(getAwthDisplay1(""));
  }
  public native long getAwthDisplay1(String arg);

  public long getAwthDrawable()
  {
    return(getAwthDrawable1(""));
  }
  public native long getAwthDrawable1(String arg);

  public String getAwtDisplayString()
  {
    return(getAwtDisplayString1(""));
  }
  public native String getAwtDisplayString1(String arg);

  public String getErrorContextTitle()
  {
    MuiWindow window = MuiWindowX.parentMuiWindowOf(this);
    if(window != null) return(window.getErrorContextTitle());
    return(null);
  }
}
