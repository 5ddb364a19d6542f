/*
 * Builds a one-line status text for an image viewer and draws it on this canvas, scrolling it
 * sideways when it is wider than the canvas. Events from the image object and the viewer update
 * cached last-seen values such as buffer, cursor, zoom, pan/scroll, display scale, orientation and
 * palette use. Each change rebuilds the text through makeMesg and passes it to setMesg, which
 * repaints and forwards it to the viewer's display dialog if one is open. A daemon thread started
 * by the constructor repaints at a rate taken from the viewer's statusRate while the text is
 * scrolling, and paint moves the scroll offset on by one character each time. dispose, or
 * finalize, stops that thread through stopp.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
    Displays current status of Image Objects in an ImageViewer1.
*/
class ImageViewer1StatusCanvas extends MuiCanvas
        implements ImageVatcher, MouseListener, Runnable {

  /**
   * Whole text currently shown; setMesg replaces it and paint copies it into a local once, so a
   * concurrent update cannot change it halfway through a draw.
   */
  private String statusMesg = "";
  private ImageObj imageobj;
  private ImageViewer1 imagevorker;

  /**
   * Message templates filled in the constructor; makeMesg fills their {0}, {1} and {2}
   * placeholders through StringX.format and joins them, each starting with spaces so the parts
   * stay apart.
   */
  private String mesgResolution;
  private String mesgResize;
  private String mesgBuffer;
  private String mesgBuffer2;
  private String mesgFrame2;
  private String mesgCursor;
  private String mesgZoom;
  private String mesgLut1;
  private String mesgLut0;
  private String mesgPanScroll;
  private String mesgCursorHV;
  private String mesgPixel;
  private String mesgDateTime;
  private String mesgTop;
  private String mesgBottom;
  private String mesgLeft;
  private String mesgRight;
  private String mesgMirror;

  /**
      Constructor
      @param imageobj image object whose status is shown
      @param imagevorker viewer showing the image object
  */
  public ImageViewer1StatusCanvas(ImageObj imageobj, ImageViewer1 imagevorker) {
    // Runs the main constructor, then checks the palette once; since lastlut starts at -1, a
    // palette part appears at start only when a non-identity palette is found.
    this(imageobj, imagevorker, true);
    lutUpdated();
  } // ImageViewer1StatusCanvas()

  /**
      Constructor
      @param imageobj image object whose status is shown
      @param imagevorker viewer showing the image object
      @param turnon unused
  */
  public ImageViewer1StatusCanvas(ImageObj Iimageobj, ImageViewer1 Iimagevorker, boolean turnon) {
    // Both fields must be set first, because the rest of the constructor and the thread read the
    // viewer.
    this.imageobj = Iimageobj;
    this.imagevorker = Iimagevorker;

    MoiFrases moiframes = new MoiFrases(getClass());

    mesgBuffer = moiframes.xyz(" (Current: {0})");
    mesgBuffer2 = moiframes.xyz("  Buffer: {0}");
    mesgFrame2 = moiframes.xyz("  Frame: {0}");
    // Under the style that XXAP.isPuttFitStyle reports, the buffer part uses the Image label
    // instead of Buffer.
    if (XXAP.isPuttFitStyle()) mesgBuffer2 = moiframes.xyz("  Image: {0}");
    mesgCursor = moiframes.xyz("  Cursor: {0}x{1}");
    mesgCursorHV = moiframes.xyz("/{0}x{1}{2}");
    mesgZoom = moiframes.xyz("  Zoom: x{0}");
    mesgPanScroll = moiframes.xyz("  Pan&Scroll: {0}x{1}");
    mesgResolution = moiframes.xyz("  Size: {0}x{1}");
    mesgResize = moiframes.xyz("  Resize: {0}x{1}");
    mesgLut1 = moiframes.xyz("  Palette: InUse");
    mesgLut0 = moiframes.xyz("  Palette: Unused");
    mesgPixel = moiframes.xyz("  Pixel: {0}");
    mesgTop = moiframes.xyz("  Flip: Top");
    mesgBottom = moiframes.xyz("  Flip: Botom");
    mesgLeft = moiframes.xyz("  Flip: Left");
    mesgRight = moiframes.xyz("  Flip: Right");
    mesgMirror = moiframes.xyz("+Mirror");
    mesgDateTime = moiframes.xyz("  Date&Time: {0}");
    // Seed buffer and cursor from the viewer so the first message shows real values rather than
    // the -1 "not seen yet" markers.
    lastbuf = imagevorker.getCurrentBuffer();
    lastcursx = imagevorker.getImageCursor().x;
    lastcursy = imagevorker.getImageCursor().y;

    // Registered before the thread starts; dispose undoes both registrations.
    imageobj.addVatcher(this);
    addMouseListener(this);

    // start background task
    thrd = new Thread(MuiSystem.theDaemonThreadGroup, this, MuiSystem.theThreadNamePrefix+"-ImageViewer1StatusCanvas");
    // Daemon, so this status thread alone does not keep the JVM running.
    thrd.setDaemon(true);
    thrd.start();
  } // ImageViewer1StatusCanvas()


  /**
   * Also called from eventFromImageObj when the image object goes away, which can happen on the
   * status thread or an event thread.
   */
  public void dispose() {
    removeMouseListener(this);
    if (imageobj != null) {
      imageobj.removeVatcher(this);
    }
    stopp();
    super.dispose();
  } // dispose()

  protected void finalize() throws Throwable {
    stopp();
    super.finalize();
  } // finalize()

  /**
   * Sets thrdflag, interrupts the sleep in run and joins until run returns; the join is skipped
   * when called on the status thread itself, which would otherwise wait for itself forever.
   */
  private void stopp() {
    Thread thrd1 = thrd;
    if (thrd1 != null && thrd1 != Thread.currentThread()) {
      try {
        thrdflag = true;
        thrd1.interrupt();
        thrd1.join();

      } catch (InterruptedException ie) {
        // ignore
      }
    }
    synchronized (this) {
      thrd = null;
    }
  } // stopp()


  /**
   * Width of twenty digits and 1.4 line heights in the hint font.
   */
  public Dimension getPreferredSize() {
    FontMetrics fm = getFontMetrics(MuiStyle.hintFont());
    return new Dimension(fm.stringWidth("01234567890123456789"),(int)(fm.getHeight()*1.4));
  }

  /**
   * While the display is frozen, neither update nor paint draws anything.
   */
  public void update(Graphics g) {
    if (MuiAWT.isDisplayFrozen()) {
      return;
    }
    super.update(g);
  }
  
  //ThreadLoop
  protected volatile boolean thrdflag = false;
  /**
   * Both fields are volatile because the status thread reads them while UI threads write them.
   */
  protected volatile Thread thrd = null;

  public void run() {
    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    while (!thrdflag) {
      double rate = imagevorker.parms.statusRate;
      // Example: statusRate 2 gives round(1000 / 2) = 500 ms; a rate of 0 gives 100000 ms, so
      // scrolling effectively stops.
      int ratem = (rate != 0) ? IntX.round(1000.0 / rate)
              : 100 * 1000;
      // Pan status line
      synchronized (this) {
        // Repaint only while the text is scrolling and at least ratem has passed since the last
        // scrolled paint.
        if (lastTextPanTime != 0 && (System.currentTimeMillis() - lastTextPanTime) >= ratem) {
          repaint();
        }
      }
      try {
        // Capped at one second, so a changed statusRate or a raised thrdflag is noticed within
        // about a second.
        Thread.sleep(Math.min(ratem, 1000));
      } catch (InterruptedException ie) {
        // ignore
      }
    }
  } // run()

  private int lastTextWidth = 0;
  private java.awt.Font lastTextFont = MuiStyle.hintFont();
  /**
   * Character offset of the scroll, and the time of the last scrolled paint; the time is 0 when
   * the text fits and is read by run and setMesg under this lock.
   */
  private int lastTextPanPos = 0;
  private long lastTextPanTime = 0;

  public void paint(Graphics g) {
    if (MuiAWT.isDisplayFrozen()) {
      return;
    }
    Graphics gb = null;
    Dimension d = getSize();
    String mesg1 = statusMesg;
    try {
      // Drawn off-screen and copied in one step; AWT's createImage returns null when the component
      // is not displayable, and then nothing is drawn.
      Image display = createImage(d.width, d.height);
      if (display == null) return;
      gb = display.getGraphics();
      gb.setFont(lastTextFont);
      FontMetrics fm = getFontMetrics(lastTextFont);

      // Pan line left if needed
      if (fm.stringWidth(mesg1) > d.width) {
        // Doubling lets the scroll wrap: for "ABC", offsets 0, 1 and 2 show "ABCABC", "BCABC" and
        // "CABC", then the offset returns to 0.
        String panned = mesg1 + mesg1;
        gb.drawString(panned.substring(Math.min(lastTextPanPos, panned.length())), 0, fm.getHeight());
        // Scrolling pauses while the mouse is over the canvas, holding the current offset.
        if (!mouseEntered && ++lastTextPanPos >= mesg1.length()) {
          lastTextPanPos = 0;
        }
        synchronized (this) {
          lastTextPanTime = System.currentTimeMillis();
        }
      } else {
        gb.drawString(mesg1, 0, fm.getHeight());
        synchronized (this) {
          // Zero tells setMesg to repaint at once and tells run not to repaint.
          lastTextPanTime = 0;
        }
      }

      g.drawImage(display, 0, 0, null);
    } finally {
      if (gb != null) {
        gb.dispose();
      }
    }
  } // paint()

  // MouseListener Interface
  public void mouseClicked(MouseEvent me) {
    // On Linux the popup check runs on click, elsewhere on release; both paths open the viewer's
    // Display Options action.
    if (WinPeer.isLinux() && isMyPopupTrigger(me)) {
      imagevorker.muiAction(new MuiMenuItem("Display Options"), "Display Options", null);
      return;
    }
    return;
  } // mouseClicked()

  public void mousePressed(MouseEvent me) {
  } // mousePressed()

  public void mouseReleased(MouseEvent me) {
    if (!WinPeer.isLinux() && isMyPopupTrigger(me)) {
      imagevorker.muiAction(new MuiMenuItem("Display Options"), "Display Options", null);
      return;
    }
    return;
  } // mouseReleased()

  private boolean mouseEntered = false;

  public void mouseEntered(MouseEvent me) {
    mouseEntered = true;
  }

  public void mouseExited(MouseEvent me) {
    mouseEntered = false;
  }

  /**
   * Besides the platform popup trigger, a meta-down press also counts on Linux.
   */
  private boolean isMyPopupTrigger(MouseEvent me) {
    if (me.isPopupTrigger()) {
      return true;
    }
    if (WinPeer.isLinux() && me.isMetaDown()) {
      return true;
    }
    return false;
  } // isMyPopupTrigger()

  /**
   * Last values seen from events; -1 means "not reported yet", and makeMesg leaves out any part
   * still at -1. maxbuf is the largest buffer count seen.
   */
  private int maxbuf = 0;
  private int lastbuf = 0;
  private int lastcursx = -1;
  private int lastcursy = -1;
  private double lastzoom = -1;
  private int lastpanscrollx = -1;
  private int lastpanscrolly = -1;
  private double lastdispx = -1;
  private double lastdispy = -1;
  private int lastlut = -1;
  private int lastorient = -1;

  /**
   * Rebuilds only when the pixel readout is on, since pixel values under the cursor may have
   * changed, or when the current buffer differs from lastbuf.
   */
  private void imageUpdated() {
    // Image data changed. Reset buffer number if it is changing.
    if ((imagevorker.parms.statusFormat & ImageViewer1Parms.STATUS_PIXEL) == 0
            && lastbuf == imagevorker.getCurrentBuffer()) {
      return;
    }
    lastbuf = imagevorker.getCurrentBuffer();
    setMesg(makeMesg());
  } // imageUpdated()

  /**
   * In LUTMODE_IMAGES the current buffer of this image is checked, and in LUTMODE_VIEWERS buffer 0
   * of the viewer's lutimageobj; other modes leave newlut false.
   */
  protected void lutUpdated() {
    boolean newlut = false;
    if (imagevorker.parms.lutmode == ImageViewer1Parms.LUTMODE_IMAGES) {
      newlut = !imageobj.isLutIdentity(imagevorker.getCurrentBuffer());
    }
    if (imagevorker.parms.lutmode == ImageViewer1Parms.LUTMODE_VIEWERS) {
      ImageObj lutimageobj = imagevorker.lutimageobj;
      if (lutimageobj != null) {
        newlut = !lutimageobj.isLutIdentity(0);
      }
    }
    // The text is rebuilt once a palette has been seen in use and on every later call, so "Unused"
    // only ever follows an earlier "InUse".
    if (newlut || lastlut >= 0) {
      lastlut = (newlut ? 1 : 0);
      setMesg(makeMesg());
    }
  } // lutUpdated()

// Process VatchManager events from the ImageObj.

  public void eventFromImageObj(ImageObj source, ImageObjEvent evt, int oldmessage) {
    // Per its comment, these bits mean the object is gone: dispose detaches and stops the thread,
    // and the return keeps the object from being used afterwards.
    if ((evt.flags & (0x100 | 0x800)) != 0) {
      // IMAGE_OBJECT DELETED. WE MUST STOP NOW.
      dispose();
      return;
    }
    // Per its comment, a new object: reseed buffer and cursor before rebuilding, as in the
    // constructor.
    if ((evt.flags & (0x40)) != 0) {
      // NEW IMAGE OBJECT, STILL OK to continue
      lastbuf = imagevorker.getCurrentBuffer();
      lastcursx = imagevorker.getImageCursor().x;
      lastcursy = imagevorker.getImageCursor().y;
      setMesg(makeMesg());
    }
    if ((evt.flags & (4)) != 0) {
      // Lut Updated.
      lutUpdated();
    }
    if ((evt.flags & (2 | 1)) != 0) {
      // Image Changed.
      imageUpdated();
      // Update Info also               
      lutUpdated();
    }
  } // eventFromImageObj()

  /**
   * Each case compares the event with the cached values and returns early when nothing changed, so
   * repeated events do not rebuild or repaint.
   */
  public void eventFromImageViewer(ImageObj imageobj, ImageVorker viewer,
          ImageObjEvent evt, int oldmessage) {
    switch (evt.flags) {
      case 4096:
        if (evt.zoom == lastzoom && evt.x == lastpanscrollx
                && evt.y == lastpanscrolly) {
          return;
        }
        // Ignores the first event carrying zoom 1 at origin 0,0 while nothing is cached, so Zoom
        // and Pan&Scroll stay hidden until the view leaves its default.
        if (evt.zoom == 1.0 && lastzoom == -1 && evt.x == 0
                && lastpanscrollx == -1 && evt.y == 0 && lastpanscrolly == -1) {
          return;
        }
        lastzoom = evt.zoom;
        lastpanscrollx = evt.x;
        lastpanscrolly = evt.y;
        setMesg(makeMesg());
        break;
      case 8192:
        if (evt.x == lastpanscrollx && evt.y == lastpanscrolly) {
          return;
        }
        // Same rule for position-only events: the default origin is not shown until it changes.
        if (evt.x == 0 && lastpanscrollx == -1 && evt.y == 0
                && lastpanscrolly == -1) {
          return;
        }
        lastpanscrollx = evt.x;
        lastpanscrolly = evt.y;
        setMesg(makeMesg());
        break;
      case 16384:
        if (evt.dx == lastdispx && evt.dy == lastdispy) {
          return;
        }
        lastdispx = evt.dx;
        lastdispy = evt.dy;
        setMesg(makeMesg());
        break;
      case 16:
        if (evt.x == lastcursx && evt.y == lastcursy) {
          return;
        }
        lastcursx = evt.x;
        lastcursy = evt.y;
        setMesg(makeMesg());
        break;
      case 65536:
        if (evt.orient == lastorient) {
          return;
        }
        lastorient = evt.orient;
        setMesg(makeMesg());
        break;
    } // switch()
  } // eventFromImageViewer()

  protected void setRate() {
  } // setRate()

  /**
   * Repaints only when not scrolling; while scrolling, run's next timed repaint picks up the new
   * text.
   */
  protected void setMesg(String statusMesg1) {
    statusMesg = statusMesg1;
    synchronized (this) {
      if (lastTextPanTime == 0) {
        repaint();
      }
    }
    // Read into a local once, so a concurrent close of the dialog between check and call does not
    // matter.
    ImageViewer1DisplayDialog dlg_display = imagevorker.dlg_display;
    if (dlg_display != null) {
      dlg_display.setMesg(statusMesg1);
    }          
  } // setMesg()

  protected String getMesg() {
    return statusMesg;
  }

  /**
   * Parts are appended in fixed order, each gated by its statusFormat bit and usually by a -1
   * check on its cached value.
   */
  protected String makeMesg() {
    String mesg = "";
    if ((imagevorker.parms.statusFormat & ImageViewer1Parms.STATUS_USER) != 0
            && imagevorker.parms.statusUser.length() > 0) {
      mesg += "  " + imagevorker.parms.statusUser;
    }
    if ((imagevorker.parms.statusFormat & ImageViewer1Parms.STATUS_BUFFER) != 0) {
      String fmt = mesgBuffer2;
      if ((imagevorker.parms.statusFormat & ImageViewer1Parms.STATUS_BUFFERFRAME) != 0) {
        fmt = mesgFrame2;
      }
      // maxbuf only grows, so once more than one buffer was seen, the buffer number stays shown.
      maxbuf = Math.max(imagevorker.imdim3.sez, maxbuf);
      if (maxbuf > 1 && lastbuf != -1) {
        // Example: lastbuf 2 with a guiImageZIndex of 1 shows "3".
        mesg += StringX.format(fmt, Integer.toString(lastbuf + XXAP.guiImageZIndex()));
      }
    }
    // Cursor and pixel parts need a cursor position and either cursoron or a nonzero cursorcount.
    if ((imagevorker.parms.statusFormat & ImageViewer1Parms.STATUS_CURSOR) != 0 && lastcursx != -1 && (imagevorker.parms.cursoron > 0 || imagevorker.cursorcount > 0)) {
      mesg += StringX.format(mesgCursor, Integer.toString(lastcursx), Integer.toString(lastcursy));
      ImageMapHV map = imagevorker.getMapHV();

      // HV image cursor
      if (map != null) {
        Jpxyd xyd = map.mapXYtoHV(lastcursx, lastcursy);

        ImageViewer1CursorDialog dlg_cursor1 = imagevorker.dlg_cursor;
        // Formats through the cursor dialog's fields so both show the same text; without the
        // dialog, doubleToFE is used instead.
        if (dlg_cursor1 != null) { // Use same strings as dialog
          mesg += StringX.format(mesgCursorHV,
                  dlg_cursor1.ni_cursorh.getStr().valueStr(new RefDblVar(xyd.xd)),
                  dlg_cursor1.ni_cursorv.getStr().valueStr(new RefDblVar(xyd.yd)),
                  map.getUnits());
        } else { // Mimick dialog string setting
          mesg += StringX.format(mesgCursorHV,
                  MuiPeer.doubleToFE(xyd.xd, 2, 10, 0, false),
                  MuiPeer.doubleToFE(xyd.yd, 2, 10, 0, false),
                  map.getUnits());
        }
      }
    }
    if ((imagevorker.parms.statusFormat & ImageViewer1Parms.STATUS_PIXEL) != 0 && lastcursx != -1 && (imagevorker.parms.cursoron > 0 || imagevorker.cursorcount > 0)) {
      // A clone of the peek parameters is passed, so the call gets its own copy.
      String pixels = ImagePixelPeekNxNDialog.getPixelText(lastcursx, lastcursy, -1,
              imageobj, imagevorker,
              imagevorker.parms.theImagePixelPeekNxNParms == null ? null : (ImagePixelPeekNxNParms) imagevorker.parms.theImagePixelPeekNxNParms.clone());
      mesg += StringX.format(mesgPixel, pixels);
    }
    if ((imagevorker.parms.statusFormat & ImageViewer1Parms.STATUS_RESOLUTION) != 0) {
      mesg += StringX.format(mesgResolution, Integer.toString(imagevorker.imdim.sex),
              Integer.toString(imagevorker.imdim.sey));
    }
    if ((imagevorker.parms.statusFormat & ImageViewer1Parms.STATUS_RESIZE) != 0 && lastdispx >= 0 && lastdispy >= 0) {
      // Exactly 1.0 by 1.0 prints "1" by "1"; any other scale goes through doubleToFE.
      if (lastdispx == 1.0 && lastdispy == 1.0) {
        mesg += StringX.format(mesgResize, "1", "1");
      } else {
        mesg += StringX.format(mesgResize, MuiPeer.doubleToFE(lastdispx, 1, 10, 0, false),
                MuiPeer.doubleToFE(lastdispy, 1, 10, 0, false));
      }
    }
    if ((imagevorker.parms.statusFormat & ImageViewer1Parms.STATUS_ZOOM) != 0
            && lastzoom != -1) {
      mesg += StringX.format(mesgZoom, MuiPeer.doubleToFE(lastzoom, 1, 10, 0, false));
    }
    if ((imagevorker.parms.statusFormat & ImageViewer1Parms.STATUS_FLIP) != 0 && lastorient != -1) {
      String extra = "";
      // The low byte selects the flip word; values not listed add nothing.
      switch ((lastorient & 255)) {
        case 0:
        case 117:
          extra = mesgTop;
          break;
        case 100:
          extra = mesgBottom;
          break;
        case 114:
          extra = mesgRight;
          break;
        case 108:
          extra = mesgLeft;
          break;
        default:
          break;
      }
      // The mirror suffix is added only after a flip word was chosen.
      if ((lastorient & 65280) == 27904) {
        // Mirror bit
        if (extra.length() != 0) {
          extra += mesgMirror;
        }
      }
      mesg += extra;
    }
    if ((imagevorker.parms.statusFormat & ImageViewer1Parms.STATUS_PANSCROLL) != 0 && lastpanscrollx != -1 && lastpanscrolly != -1) {
      mesg += StringX.format(mesgPanScroll, Integer.toString(lastpanscrollx), Integer.toString(lastpanscrolly));
    }
    if ((imagevorker.parms.statusFormat & ImageViewer1Parms.STATUS_LUT) != 0
            && lastlut >= 0) {
      mesg += (lastlut > 0 ? mesgLut1 : mesgLut0);
    }
    if (((imagevorker.parms.statusFormat & ImageViewer1Parms.STATUS_TIMESTAMP) != 0)
            && (imageobj != null ) && (imagevorker != null) ) {
      long[] timestamp = imageobj.getTimeStamp(imagevorker.getCurrentBuffer());
      // A zero first timestamp element counts as no timestamp, and a null date text adds nothing.
      if (timestamp != null && timestamp[0] != 0) {
          String datetext=new MoiStrDateX(MuiStyle.dateFormat,true).valueStr((Object) new RefLongsVar(timestamp));
          if (datetext != null) mesg += StringX.format(mesgDateTime, datetext);
      }
    }
    return mesg;
  } // makeMesg()

} // class ImageViewer1StatusCanvas
