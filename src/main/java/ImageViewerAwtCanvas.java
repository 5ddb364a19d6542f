/*
 * Shows an image from its owning viewer on an AWT canvas, with zoom, pan, orientation, LUT choice,
 * a single-color cursor and overlay painters and drawers. Setters change mode fields under the
 * object's monitor and call resetupAndRepaint, which only flags a resetup and queues an AWT
 * repaint. Every paint request ends in syncPaint: under the lock, syncPaintSetup fetches fresh
 * view images, recomputes sizing when flagged, windows, substitutes and converts them and picks a
 * LUT, then syncPaintAPI renders through drawImage into an int pixel buffer shown with
 * MemoryImageSource. Mouse handlers and the coordinate mappers turn screen points into image
 * points with the modes captured at the last sizing (the modedrawn fields), so they agree with
 * what is on screen. Fields shared by paint, event and setter threads are read and written inside
 * synchronized(this) blocks.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.util.Vector;

/**
  * Pixel Widget based on AWT Canvas.<br>
  * This supports multithreading.<br>
  * @see MuiCanvas
  */

class ImageViewerAwtCanvas extends MuiCanvas implements MouseListener, MouseMotionListener, KeyListener
{
	// Palette LUT.
	protected Jpximage viewlut3, viewlut1;
    /**
     * Monochrome flag of the current LUT, forced true when there is no LUT; lutmode ORs 4 into the
     * mode when it is set.
     */
    protected boolean viewlutismono;
    /**
     * Value from isLutLogDLut for the current LUT, 0 with no LUT; lutmode turns LUT mode 4 into 2
     * when this is at least 2, else into 0.
     */
    protected int viewlutlogD;

    // Intermediate 3-byte interleaved painted image.
    protected Jpximage[] paintedimageN = new Jpximage[8];
    /**
     * One memory block behind every paintedimageN element, width*height*3 bytes of vgaaoi;
     * setupPaintImage frees and reallocates it when the display AOI size changes, and dispose
     * frees it.
     */
    protected JpixelMem paintedmem;

    // Cursor pixel buffers.
    protected int[][] cursorpixels = new int[3][];

    // Update Count for Image Writing.
    protected int updatecount = 0;
    /**
     * Time of the last completed paint from XXAP.currentTimeMillis, written together with
     * updatecount so getUpdateDope can read the pair in one locked step.
     */
    protected long updatetime = 0;

    /**
     * Owning viewer: supplies the image object, current buffer, pixel hint and aspect ratio, and
     * receives popup, cursor, pan and key requests.
     */
    protected ImageViewer1 iv;
    /**
     * Gets muiAction after each successful paint, plus a NeedsSetup or WasSetup action when that
     * paint followed a resetup; may be null.
     */
    protected MuiInputee notifee;

    /**
     * Set once by dispose; most public entry points return early when it is set, and noPaint
     * treats it as a reason to skip drawing.
     */
    protected boolean disposing = false;

    // View image array.
    // For multithreading, gets upto Nthread pieces of this, each with its own zoompan mapping.
    // For single threading, only the first element is used.
    protected Jpximage[] viewipN = new Jpximage[8];

    // Effective display AOI.
    protected Jpxywindow vgaaoi;
    /**
     * Copies of moderesize, modealg, modeskip and modeorient made only when syncPaintSetup
     * recomputes sizing; coordinate mapping, cursor drawing and painting use these so a mode
     * changed since then does not skew them.
     */
    protected int modedrawnresize, modedrawnskip, modedrawnalg, modedrawnorient;

    // Display Modes
    protected int moderesize, modealg, modeskip;
    /**
     * Bit flags: in mouseDragged bit 1 negates X and bit 2 negates Y; bit 4 swaps the X and Y axes
     * in computeSizing, in pan drags and in the painted image layout.
     */
    protected int modeorient = 0;
    /**
     * Thread count from PickThreadPanel.codeToNThreads; limits how many viewipN pieces
     * syncPaintSetup fetches and how many paintedimageN images setupPaintImage prepares.
     */
    protected int modenthread = 0;
    // Used by painting for setup.
    protected Vector substitutorlist = new Vector();
    // Used by painting for drawing.
    protected Vector drawerlist = new Vector();
    /**
     * Painters that write into the intermediate painted image; while it is non-empty syncPaintAPI
     * takes the intermediate path.
     */
    protected Vector painterlist = new Vector();
    // Things already drawn.
    protected Vector drawerdrawnlist = new Vector();

    // Zoom.
    protected double zoomratio = 1.0;
    /**
     * Top-left of the zoomed view in image pixels; the pan setters clamp it to the range 0 to
     * zoompanmax.
     */
    protected Jpxy zoompan = new Jpxy();
    /**
     * Largest pan allowed at the current zoom and size, filled by computeSizing during setup.
     */
    protected Jpxy zoompanmax = new Jpxy();
    // Zoomed Image size.
    protected Jpxywindow zoomaoi = new Jpxywindow();
    /**
     * Image size used at the last sizing; a zero component forces sizing in syncPaintSetup, and a
     * fetched image of another size makes setup fail.
     */
    protected Jpxy zoomdim = new Jpxy();
    // 0=None, 1=MouseLeft, 3=MouseRight.
    protected int zoommode = 0;
    // -1=Pan cursor cancels displacement of mouse, +1=Pan cursor follows displacement of mouse.
    protected int zoompanmode = 1;

    // Self-maintained by reshape/syncpaint.
    protected boolean reSetup = true;

    // Cursor position as drawn, in image coordinates.
    protected Jpxy cursordrawnxy = null;
    // Cursor position as drawn, relative to the view window.
    protected Jpxy cursordrawnxypan = null;
    // Color of the drawn cursor.
    protected Color cursordrawncolor = null;
    // NULL means don't draw cursor.
    protected Jpxy cursorxy = null;
    // Cursor color.
    protected Color cursorcolor = null;
    // 0=mouse click does not move cursor.
    protected int cursorclick = 1;

    // Lut mode
    protected int lutmode, lutpremode;

    // For AWT.
    // Image immediate pixel buffer, or null.
    protected Jpxy awtvgadim = null;
    /**
     * Pixel buffer for one frame, kept while awtvgadim matches the window size and reallocated
     * otherwise; the cursor drawing calls also write into it.
     */
    protected int[] awtvgapixels = null;
    /**
     * Result array of the substitutor that replaced a view piece; element 0 is the replacement
     * image. Handed back to substitutor before the next setup and in dispose.
     */
    protected Object[] substdope;
    /**
     * Substitutor that produced substdope, kept only so its result can be released.
     */
    protected ImageSubstitutor substitutor;
    // API mode, in order of preference high to low.
    protected int[] apis = new int[0];
    // APIs used for drawing.
    protected int apidrawn;
    // Number of threads used for drawing.
    protected int thrddrawn;
    // 1 if drawn from a supplied image.
    protected int syncdrawn;
    // API mode has changed.
    protected boolean apischanged = false;

    protected final boolean awtIdViaPaint = true;

	/**
	  * Image Viewer.<br>
	  * @param iv Image Viewer.
      * @param notifee Event Notification Recipient.
	  * @param window Initial Window View Area.
	  */
	public ImageViewerAwtCanvas(ImageViewer1 iv, MuiInputee notifee, Jpxywindow window)
	{
        // Neither cursor buffer is filled here; initCursorData or drawCursor fills cursorpixels[1]
        // with the cursor color before use.
        this.iv = iv;
        this.notifee = notifee;
        ErrLog.warnVGAImage(this);
		Dimension screenSize = MuiAWT.screenSize;
        // Each cursor buffer holds the larger width plus the larger height of window and screen;
        // e.g. a 640x480 window on a 1920x1080 screen gives 1920+1080 = 3000 ints.
        cursorpixels[1] = new int[Math.max(window.sex, screenSize.width) + Math.max(window.sey, screenSize.height)];
        cursorpixels[2] = new int[Math.max(window.sex, screenSize.width) + Math.max(window.sey, screenSize.height)];
        // Only the first painted image exists up front; setupPaintImage creates the others when
        // modenthread asks for more.
        paintedimageN[0] = new Jpximage();
        // The canvas listens to its own mouse, motion and key events.
        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(this);
	}

	public void dispose()
    {
        // Releases the images, LUTs and substitute under the lock so a paint holding the lock
        // cannot use them while they are freed; disposing is set first so later paints and setters
        // return early.
        synchronized(this)
        {
            disposing = true;
            if (paintedmem != null)
                paintedmem.free();
            paintedmem = null;
            if (paintedimageN[0] != null)
                Jpximage.destruct(paintedimageN);
            if (viewlut3 != null)
                viewlut3.destruct();
            if (viewlut1 != null)
                viewlut1.destruct();
            if (viewipN != null)
                Jpximage.destruct(viewipN);
            if (substitutor != null && substdope != null)
                substitutor.isSubstituteFree(substdope);
            cursorpixels[1] = null;
            cursorpixels[2] = null;
            awtvgapixels = null;
        }
        // The superclass dispose runs after the lock is released.
        super.dispose();
	}
	protected void finalize() throws Throwable
	{
        // Runs dispose if it was not called explicitly.
        if (!disposing)
            dispose();
		super.finalize();
	}

    /**
     * True when the display is frozen, the application is shut down, the canvas is hidden or
     * disposing is set; syncPaint, doID0 and doCursor0 return at once in that case.
     */
    protected boolean noPaint()
    {
        if (MuiAWT.isDisplayFrozen() || XXAP.isShutDown() ||
            !isVisible() || disposing)
            return true;
        else
            return false;
    }

    /**
      * Sizes changed; recompute the layout on the next paint.
      */
    public void reshape(int x, int y, int width, int height)
    {
        // Only flags the layout as stale; syncPaintSetup clears reSetup after recomputing sizing.
        reSetup = true;
        super.reshape(x, y, width, height);
    }
    /**
      * Draw the Image in AWT mode the next time you get around to it.<br>
      */
    public void resetupAndRepaint()
    {
        // repaint only queues an AWT paint; the work happens later in paint and syncPaint, so
        // callers return before anything is drawn.
        reSetup = true;
        repaint();
    }
	/**
	 * This variant always fills vgaAoi and sizes at the current zoomratio.
	 */
	public void computeSizing(Dimension size, Jpxywindow imdim, Jpxy dim, Jpxywindow aoi, Jpxywindow vgaAoi,
        Jpxy pan, Jpxy panMax, int resize, int orient)
    {
        computeSizing(true, size, imdim, dim, aoi, vgaAoi, pan, panMax, resize, orient, zoomratio);
    }
	/**
	 * Sets dim to the image size, aoi to the image region to show, vgaAoi to the on-screen size,
	 * and clamps pan against panMax for a resize code and zoom ratio. vgaAoi first gets the full
	 * canvas size; fillOutput false keeps it so, which lets the zoom helpers get just the AOI and
	 * pan limits at a trial ratio.
	 */
	protected void computeSizing(boolean fillOutput, Dimension size, Jpxywindow imdim, Jpxy dim, Jpxywindow aoi, Jpxywindow vgaAoi,
        Jpxy pan, Jpxy panMax, int resize, int orient, double ratio)
    {
        // Size to fit, with X and Y swapped when the orientation reverses them.
        Dimension fit = size;
        // Bit 4 of orient swaps axes, so fitting is done against the canvas with width and height
        // exchanged and the display size is swapped back at the end.
        if ((orient & 4) != 0)
            fit = new Dimension(size.height, size.width);
        vgaAoi.nwx = 0;
        vgaAoi.nwy = 0;
        vgaAoi.sex = size.width;
        vgaAoi.sey = size.height;
        aoi.nwx = 0;
        aoi.nwy = 0;
        aoi.sex = imdim.sex;
        aoi.sey = imdim.sey;
        dim.x = imdim.sex;
        dim.y = imdim.sey;
        // Code 49 with zoom: the image is scaled by ratio and the shown part is the scaled size
        // clipped to the canvas. E.g. 400x300, ratio 2, 500x500 canvas: 800x600 scaled, panMax
        // (800-500)/2 = 150 by (600-500)/2 = 50, AOI 250x250 image pixels from pan, display
        // 500x500.
        if (ratio > 1.0 && resize == 49)
        {
		    int w = (int) (imdim.sex*ratio), h = (int) (imdim.sey*ratio);
		    int aoix = Math.min(w, fit.width), aoiy = Math.min(h, fit.height);
            panMax.x = (int) ((w - aoix)/ratio);
            panMax.y = (int) ((h - aoiy)/ratio);
            pan.x = Math.min(pan.x, panMax.x);
            pan.y = Math.min(pan.y, panMax.y);
		    aoi.nwx = pan.x;
		    aoi.nwy = pan.y;
		    aoi.sex = aoi.nwx + (int) (aoix/ratio);
		    aoi.sey = aoi.nwy + (int) (aoiy/ratio);
            if (fillOutput)
		    {
		        vgaAoi.sex = aoix;
		        vgaAoi.sey = aoiy;
		    }
        }
		else
        if (resize == 115)
        {
            // Code 115 with zoom: the AOI is the image size divided by ratio and pan is limited so
            // it stays inside, e.g. 1000 wide at ratio 4 gives a 250-wide AOI and panMax 750;
            // without zoom the whole image is used and pan is reset.
            if (ratio > 1.0)
            {
                panMax.x = imdim.sex - (int) (imdim.sex/ratio);
                panMax.y = imdim.sey - (int) (imdim.sey/ratio);
                pan.x = Math.min(pan.x, panMax.x);
                pan.y = Math.min(pan.y, panMax.y);
                aoi.nwx = pan.x;
                aoi.nwy = pan.y;
                aoi.sex = pan.x + (int) (imdim.sex/ratio);
                aoi.sey = pan.y + (int) (imdim.sey/ratio);
            }
            else
            {
                panMax.x = 0;
                panMax.y = 0;
		        pan.x = 0;
		        pan.y = 0;
            }
		    // The display size here is an integer multiple or an exact divisor of the image; e.g.
		    // 200x100 in a 700x500 canvas gives min(3, 5) = 3 and a 600x300 display.
		    if (fillOutput)
		    {
                // Pick even factor for magnification or skip such that it fits.
                int magnify = Math.min(fit.width/imdim.sex, fit.height/imdim.sey);
                int skip = 0;
                // With the image larger than the canvas, the search starts at the smallest skip
                // that could fit and takes the first one dividing both dimensions exactly. E.g.
                // 1000x800 in 300x300 starts at max(4, 3) = 4; 4 divides both and 300*4 >= 1000,
                // so the display is 250x200.
                if (magnify == 0)
                {
                    for (skip = IntX.round(
                            Math.max(Math.ceil((double) imdim.sex/fit.width), Math.ceil((double) imdim.sey/fit.height))); 
                        skip < Math.min(imdim.sex, imdim.sey); skip++)
                        if (imdim.sex/skip*skip == imdim.sex &&
                            imdim.sey/skip*skip == imdim.sey)
                            if (fit.width*skip >= imdim.sex &&
                                fit.height*skip >= imdim.sey)
                                break;
                    // No exact divisor below the smaller image dimension: skip falls back to 0,
                    // which leads to the 1x1 display below.
                    if (skip >= Math.min(imdim.sex, imdim.sey))
                        skip = 0;
                }
                if (magnify != 0)
	            {
	                vgaAoi.sex = Math.max(1, imdim.sex*magnify);
	                vgaAoi.sey = Math.max(1, imdim.sey*magnify);
	            }
				else if (skip != 0)
	            {
	                vgaAoi.sex = Math.max(1, imdim.sex/skip);
	                vgaAoi.sey = Math.max(1, imdim.sey/skip);
	            }
				else
	            {
	                vgaAoi.sex = 1;
	                vgaAoi.sey = 1;
	            }
		    }
        }
        else 
		if (ratio > 1.0 && resize != 49)
		{
            // Set pixel aspect ratio correction factor.
            double par = iv.getAspectRatio();
            // Default when no aspect ratio is known.
            if (par <= 0.0)
                par = 1.0;
            // Other codes with zoom: the display fits the canvas while keeping the shape,
            // corrected by the viewer's pixel aspect ratio, and the AOI shrinks by ratio as for
            // code 115. E.g. 400x300, par 1, 800x450 canvas: min(2.0, 1.5) = 1.5 gives 600x450.
            double magnify = Math.min((double) fit.width/imdim.sex, (double) fit.height/(imdim.sey*par));
		    if (fillOutput)
		    {
    		    vgaAoi.sex = Math.max(1, IntX.round(imdim.sex*magnify));
    		    vgaAoi.sey = Math.max(1, IntX.round(imdim.sey*magnify*par));
            }
            panMax.x = imdim.sex - (int) (imdim.sex/ratio);
            panMax.y = imdim.sey - (int) (imdim.sey/ratio);
            pan.x = Math.min(pan.x, panMax.x);
            pan.y = Math.min(pan.y, panMax.y);
		    aoi.nwx = pan.x;
		    aoi.nwy = pan.y;
		    aoi.sex = pan.x + (int) (imdim.sex/ratio);
		    aoi.sey = pan.y + (int) (imdim.sey/ratio);
		}
		else
        if (resize == 49)
        {
			// Code 49 without zoom: one image pixel per screen pixel, the AOI clipped to the
			// canvas and pan limited to the rest; e.g. 1000x800 in 600x600 gives panMax 400 by
			// 200.
			int aoix = imdim.sex, aoiy = imdim.sey;
		    aoix = Math.min(aoix, fit.width);
		    aoiy = Math.min(aoiy, fit.height);
            panMax.x = imdim.sex - aoix;
            panMax.y = imdim.sey - aoiy;
            pan.x = Math.min(pan.x, panMax.x);
            pan.y = Math.min(pan.y, panMax.y);
		    aoi.nwx = pan.x;
		    aoi.nwy = pan.y;
		    aoi.sex = aoi.nwx + aoix;
		    aoi.sey = aoi.nwy + aoiy;
		    if (fillOutput)
		    {
		        vgaAoi.sex = aoix;
		        vgaAoi.sey = aoiy;
		    }
        }
		else
        if (resize != 49)
        {
            // Every remaining code without zoom fits the whole image to the canvas with aspect
            // correction, so there is nothing to pan.
            panMax.x = 0;
            panMax.y = 0;
		    pan.x = 0;
		    pan.y = 0;
            double par = iv.getAspectRatio();
            if (par <= 0.0)
                par = 1.0;
            double magnify = Math.min((double) fit.width/imdim.sex, (double) fit.height/(imdim.sey*par));
		    if (fillOutput)
		    {
    		    vgaAoi.sex = Math.max(1, IntX.round(imdim.sex*magnify));
    		    vgaAoi.sey = Math.max(1, IntX.round(imdim.sey*magnify*par));
		    }
        }
        if (fillOutput)
        {
            // Puts the display size back into canvas axes after fitting in swapped axes.
            if ((orient & 4) != 0)
		    {
				int tmp = vgaAoi.sex;
		        vgaAoi.sex = vgaAoi.sey;
		        vgaAoi.sey = tmp;
            }
        }
    }

	/**
	 * Packs row-skip handling and orientation into one int for the Jpxipl display and mapping
	 * calls: the skip sits in the low bits and orient is shifted up by 8.
	 */
	protected int yignore(int skip, Jpxywindow wind, int orient)
    {
        int ret = 0;
		// When the window starts on an odd row, (skip-1)^1+1 moves the skip by one: 4 gives 3, 3
		// gives 4, 2 gives 1; an even start keeps skip as is and 0 stays 0.
		if (skip == 0)
			ret = 0;
	    else if (!IntX.isOdd(wind.nwy))
			ret = skip;
        else
			ret = ((skip - 1) ^ (wind.nwy & 0x1)) + 1;
        // E.g. skip 2 on an even row with orient 5 gives 2 | 0x500 = 0x502.
        if (orient != 0)
            ret |= (orient << 8);
        return ret;
    }

	/**
	 * LUT mode for display calls: 4 becomes 2 when logD is at least 2 and 0 otherwise, other modes
	 * pass through, and a mono LUT ORs in 4; e.g. mode 4, logD 3, mono gives 6.
	 */
	protected int lutmode(int mode, int logD, boolean mono)
    {
        int ret = 0;
		if (mode == 4)
	        if (logD>=2)
			    ret = 2;
            else
		        ret = 0;
        else
	        ret = mode;
        if (mono) // Preservation of Monochrome.
	        ret |= 4;
        return ret;
    }

	/**
	 * Resize code for display and mapping: 49 stays 49 only at zoom 1 and becomes 110 otherwise;
	 * alg 28258 gives 110 when the window is at least as large as the AOI in both axes, else 98;
	 * any other case returns alg itself.
	 */
	protected int mode(int resize, int alg, double ratio, Jpxywindow wind, Jpxywindow aoi)
    {
        if (resize == 49)
		{
		    if (ratio==1.0)
			    resize = 49;
		    else
			    resize = 110;
		}
	    else if (alg == 28258)
		{
	        if (wind.xdim() >= aoi.xdim() && wind.ydim() >= aoi.ydim())
			    resize = 110;
	        else
			    resize = 98;
		}
	    else
			resize = alg;
        return resize;
    }

// Mouse Events
    private Point lastBtn3Point = null;
    /**
     * Last points of a held right or left button, non-null only between press and release; click,
     * enter, exit and plain moves clear them so each drag starts from its own press.
     */
    private Point lastBtn1Point = null;
    // Allow mouse to be outside AOI.
	final public static int ALLOW_OUT_OF_AOI = 1;
    // Ignore Orientation Reversal.
	final public static int IGNORE_ORIENT = 2;

// AWT 1.1 methods.

	public void mouseClicked(MouseEvent event)
    {
        if (disposing)
            return;
        // A click ends any drag tracking; a right click opens the viewer's popup at the point, a
        // left click does nothing further here.
        lastBtn1Point = lastBtn3Point = null;
		if ((event.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)
	        iv.makePopup(event.getPoint());
		else if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0)
        { }
    }

	public void mousePressed(MouseEvent event)
	{
        if (disposing)
            return;
		// Right press starts pan tracking and may zoom when zoommode is 3; left press moves the
		// cursor, may zoom when zoommode is 1, then reports the press to the drawers.
		if ((event.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)
        {
            lastBtn3Point = event.getPoint();
            mouseToZoom(event, 3);
        }
		if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0)
        {
            lastBtn1Point = event.getPoint();
            mouseToCursor(event);
            mouseToZoom(event, 1);
            mouseClickId(lastBtn1Point, MouseEvent.MOUSE_PRESSED);
        }
	}

	public void mouseReleased(MouseEvent event)
	{
        if (disposing)
            return;
		if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0)
        {
            mouseClickId(event.getPoint(), MouseEvent.MOUSE_RELEASED);
            lastBtn1Point = null;
        }
		if ((event.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)
            lastBtn3Point = null;
	}

	public void mouseEntered(MouseEvent event)
	{
        lastBtn1Point = lastBtn3Point = null;
	}

	public void mouseExited(MouseEvent event)
	{
        lastBtn1Point = lastBtn3Point = null;
	}

	public void mouseMoved(MouseEvent event)
	{
        // Hover positions are reported to the drawers even with no button held.
        lastBtn1Point = lastBtn3Point = null;
        mouseClickId(event.getPoint(), MouseEvent.MOUSE_MOVED);
    }

	public void mouseDragged(MouseEvent event)
	{
        if (disposing)
            return;
        Point point = event.getPoint();
        // A right drag pans by the delta since the last event, turned into image axes: bits 1 and
        // 2 of modeorient negate X and Y and bit 4 swaps them before mousePanScroll scales the
        // delta.
        if (lastBtn3Point != null)
        {
            int x = point.x - lastBtn3Point.x;
            int y = point.y - lastBtn3Point.y;
            if ((modeorient & 1) != 0) x = -x;
            if ((modeorient & 2) != 0) y = -y;
            if ((modeorient & 4) != 0) {int tmp = x; x = y; y = tmp;}
            mousePanScroll(x, y);
            lastBtn3Point = point;
        }
        // A left drag moves the cursor on each event and reports the drag to the drawers.
        if (lastBtn1Point != null)
        {
            mouseToCursor(event);
            mouseClickId(point, MouseEvent.MOUSE_DRAGGED);
            lastBtn1Point = point;
        }
	}

// Utility Functions

    /**
      * Convert Mouse Click Position to Zoom Pan Center.<br>
      * @param event Mouse Event.
      * @param button Mouse Button: 1=Mouse1, 3=Mouse3.
      */
    private void mouseToZoom(MouseEvent event, int button)
    {
        if (disposing)
            return;
        // Click zoom works only when a zoom mode is on and it matches the pressed button.
        if (zoommode == 0)
            return;
        if (zoommode != button)
            return;
		int zc = 0;
        // With the right button each action needs one more click: zoom in needs a double click,
        // zoom out a triple, reset a quadruple.
        if (zoommode == 3) // Right button: click counts are shifted by one.
            zc++;
        Point point = event.getPoint();
        synchronized (this)
        {
            // Only clicks inside the drawn display area change the zoom; clicks outside still end
            // in a resetup and repaint.
            if (viewipN[0] != null && point.x >= vgaaoi.nwx && point.y >= vgaaoi.nwy &&
                point.x < vgaaoi.sex && point.y < vgaaoi.sey)
            {
                // Map new zoom center point from display device coordinate space to actual image coordinate space.
                Jpxy pt = new Jpxy(point.x, point.y);
                try
                {
                    // A positive result means the point was mapped into the view window, whose
                    // origin is added to give full image coordinates; on an exception the screen
                    // point is used unmapped.
                    if (Jpxipl.pxio8_GDICoord1(viewipN[0], mode(modedrawnresize, modedrawnalg, zoomratio, viewipN[0].wind, vgaaoi),
                            yignore(modedrawnskip, viewipN[0].wind, modedrawnorient), 0, vgaaoi, pt) > 0)
                    {                            
                        pt.x += viewipN[0].wind.nwx;
                        pt.y += viewipN[0].wind.nwy;
                    }
                }
                catch (JpxerrnoException e)
                { ErrLog.post(this, e); }
                // Set zoom ratio.
                double z = zoomratio;
                // E.g. ratio 2 on a 400x300 image: a single click gives min(200, 150, 4) = 4; at
                // ratio 1 a double click gives max(1, 0.25) = 1, no change.
                if (event.getClickCount() == 1+zc) // Zoom 2x in.
			        z = Math.min(Math.min(zoomdim.x/2, zoomdim.y/2), z*2.0);
                if (event.getClickCount() == 2+zc) // Zoom 4x out.
			        z = Math.max(1.0, z/4.0);
                if (event.getClickCount() == 3+zc) // Zoom 100% from any level.
			        z = 1.0;
                // This return leaves the whole method, so an unchanged ratio also skips the
                // repaint.
                if (zoomratio == z) // If no change in zoom, no further work.
                    return;
                // Compute new zoom pan center.
                Jpxy jdim = new Jpxy();
                Jpxywindow aoi = new Jpxywindow();
			    Jpxywindow vgaAoi = new Jpxywindow();
                Jpxy pan = new Jpxy();
                Jpxy panMax = new Jpxy();
                // Sizing at the trial ratio with fillOutput false yields only the AOI size and pan
                // limit for that ratio.
                computeSizing(false, getSize(), viewipN[0].imdim, jdim, aoi, vgaAoi, pan, panMax, moderesize, modeorient, z);
                // Centers the new AOI on the clicked image point, clamped to 0..panMax; e.g. point
                // 300, AOI width 200 and panMax 300 give pan 200.
                zoompan.x = Math.min(panMax.x, Math.max(0, pt.x - aoi.xdim()/2));
                zoompan.y = Math.min(panMax.y, Math.max(0, pt.y - aoi.ydim()/2));
                // Set Zoom ratio.
                zoomratio = z;
            }
        }
        resetupAndRepaint();
    }

    /**
      * Convert Mouse Click Position to Cursor Position.<br>
      * @param event Mouse Event.
      */
    private void mouseToCursor(MouseEvent event)
    {
        Point point = event.getPoint();
        Jpxy ret = null;
    	// Disallow when clicks don't move the cursor.
        if (cursorclick == 0)
            return;
        synchronized (this)
        {
    		// The cursor moves only when a view image exists and a cursor is shown; the viewer is
    		// called afterwards, outside the lock.
    		if (viewipN[0] == null)
	        	return;
            if (cursorxy == null)
		        return;
			if (point.x >= vgaaoi.nwx && point.y >= vgaaoi.nwy &&
				point.x < vgaaoi.sex && point.y < vgaaoi.sey)
			{
			    // Map new cursor position from display device coordinate space to actual image coordinate space.
                try
                {
                    Jpxy pt = new Jpxy(point.x, point.y);
                    if (Jpxipl.pxio8_GDICoord1(viewipN[0], mode(modedrawnresize, modedrawnalg, zoomratio, viewipN[0].wind, vgaaoi),
                            yignore(modedrawnskip, viewipN[0].wind, modedrawnorient), 0, vgaaoi, pt) > 0)
                    {
                        pt.x += viewipN[0].wind.nwx;
                        pt.y += viewipN[0].wind.nwy;
                        ret = pt;
                    }
			    }
                catch (JpxerrnoException e)
                { ErrLog.post(this, e); }
           }
        }
        if (ret != null)
            iv.setNewCursor(ret.x, ret.y);
    }

    protected void mouseClickId(Point point, int mask)
    {
		// Nothing is reported until drawers exist and a paint has set up the display AOI.
		if (drawerlist.size() == 0 || vgaaoi == null)
			return;
        doID0(/*clear*/false, /*redraw*/false, point, mask, null, null);
    }

    protected void mousePanScroll(int x, int y)
    {
        Jpxy pan = null;
        synchronized (this)
        {
    		if (viewipN[0] == null)
	        	return;
			// No pan when the view window covers the whole image.
			if (viewipN[0].imdim.equals(viewipN[0].wind))
				return;
            pan = new Jpxy(zoompan.x, zoompan.y);
            if (zoompanmode > 0)
            {
                // The screen delta is scaled by image size over window size in integer math; e.g.
                // a 10-pixel drag with a 1000-wide image and a 250-wide window pans 40. A negative
                // zoompanmode pans the opposite way.
                pan.x += x * viewipN[0].imdim.xdim() / viewipN[0].wind.xdim();
                pan.y += y * viewipN[0].imdim.ydim() / viewipN[0].wind.ydim();
            }
            else
            {
                pan.x -= x * viewipN[0].imdim.xdim() / viewipN[0].wind.xdim();
                pan.y -= y * viewipN[0].imdim.ydim() / viewipN[0].wind.ydim();
            }
    		pan.x = Math.max(0, Math.min(zoompanmax.x, pan.x));
    		pan.y = Math.max(0, Math.min(zoompanmax.y, pan.y));
            // An unchanged pan is dropped so the viewer is not called.
            if (pan.x == zoompan.x && pan.y == zoompan.y)
                pan = null;
        }
        if (pan != null)
	        iv.setPanScroll(pan.x, pan.y);
    }

// Key Events

    public void keyPressed(KeyEvent event)
	{
        if (disposing)
            return;
	    // Every key press goes to the viewer's pan and scroll key handling.
	    iv.applyPanScrollKey(event);
	}
    public void keyTyped(KeyEvent event)
	{
	}
    public void keyReleased(KeyEvent event)
	{
	}

// Parameter Changers

    public void setImageDrawers(Vector drawers)
    {
        // A shallow clone: later changes to the caller's Vector do not affect painting, but the
        // drawers themselves are shared.
        drawerlist = (Vector) drawers.clone();
    }
    
    public void setImagePainters(Vector painters)
    {
        painterlist = (Vector) painters.clone();
    }
    
    public void setImageSubstitutors(Vector substitutors)
    {
        substitutorlist = (Vector) substitutors.clone();
    }

    public void setZoom(double z, int panX, int panY, int zoomMode)
    {
        if (disposing)
            return;
        boolean changed = false;
        // zoommode is stored outside the lock; the ratio is taken as given and the pan is clamped
        // against zoompanmax from the last setup.
        zoommode = zoomMode;
        synchronized (this)
        {
            panX = Math.max(0, Math.min(panX, zoompanmax.x));
            panY = Math.max(0, Math.min(panY, zoompanmax.y));
            if (zoomratio != z || zoompan.x != panX || zoompan.y != panY)
            {
                zoomratio = z;
                zoompan.x = panX;
                zoompan.y = panY;
                changed = true;
            }
        }
        if (changed)
            resetupAndRepaint();
    }

    public double getZoomRatio()
    {
        return zoomratio;
    }

    public void setZoom(double z)
    {
        if (disposing)
            return;
        // Needs a view image to size against, so before the first paint the call is ignored.
        if (viewipN[0] == null)
	        return;
        boolean changed = false;
        synchronized (this)
        {
            if (zoomratio != z)
	        {
		        // Compute new zoom pan center.
		        Jpxy jdim = new Jpxy();
		        Jpxywindow aoi = new Jpxywindow();
			    Jpxywindow vgaAoi = new Jpxywindow();
		        Jpxy pan = new Jpxy();
		        Jpxy panMax = new Jpxy();
		        computeSizing(false, getSize(), viewipN[0].imdim, jdim, aoi, vgaAoi, pan, panMax, moderesize, modeorient, z);
		        Jpxywindow curwin = viewipN[0].wind;
		        Jpxywindow curaoi = aoi;
                // Keep the center of the current view window centered.
		        double sx = zoompan.x + curwin.xdim()/2.0;
		        double sy = zoompan.y + curwin.ydim()/2.0;
		        zoompan.x = Math.min(panMax.x, Math.max(0, IntX.round(sx - curaoi.xdim()/2)));
		        zoompan.y = Math.min(panMax.y, Math.max(0, IntX.round(sy - curaoi.ydim()/2)));
		        // Set Zoom ratio.
	            zoomratio = z;
	            changed = true;
            }
        }
        if (changed)
            resetupAndRepaint();
    }
    
    public void setPanScroll(int panX, int panY)
    {
        if (disposing)
            return;
        boolean changed = false;
        synchronized (this)
        {
            panX = Math.max(0, Math.min(panX, zoompanmax.x));
            panY = Math.max(0, Math.min(panY, zoompanmax.y));
            if (zoompan.x != panX || zoompan.y != panY)
            {
                zoompan.x = panX;
                zoompan.y = panY;
                changed = true;
            }
        }
        if (changed)
            resetupAndRepaint();
    }
    
    public void setPanScrollMode(int zoompanmode)
    {
        this.zoompanmode = zoompanmode;
    }
    
    public Jpxy getPanScroll()
    {
        return new Jpxy(zoompan.x, zoompan.y);
    }

    public Jpxy getMaxPanScroll()
    {
        return (Jpxy) zoompanmax.clone();
    }
    
    public void setThreads(int thread)
    {
        if (disposing)
            return;
        // Takes effect at the next setup, which fetches that many view pieces.
        modenthread = PickThreadPanel.codeToNThreads(thread);
    }

    public void setOrient(int orient)
    {
        if (disposing)
            return;
        boolean changed = false;
        synchronized (this)
        {
            if (modeorient != orient)
            {
                modeorient = orient;
                changed = true;
            }
        }
        if (changed)
            resetupAndRepaint();
    }

    public int getOrient()
    {
        return modeorient;
    }

    public int getUpdateCount()
    {
        int count = 0;
        synchronized (this)
        {
            count = updatecount;
        }
        return count;
    }

    /**
     * Fills dope[0] with the update count and dope[1] with its time in one locked step so the two
     * belong together; dope needs at least two elements.
     */
    public void getUpdateDope(long[] dope)
    {
        synchronized (this)
        {
            dope[0] = updatecount;
            dope[1] = updatetime;
        }
    }

    public int getApiDrawn()
    {
        return apidrawn;
    }
    
    public int getThrdDrawn()
    {
        return thrddrawn;
    }
    
    public int getSyncDrawn()
    {
        return syncdrawn;
    }
    
// Coordinates

	public Jpxy mapVGAtoI(Jpxy pt, int mode)
	{
	    try
	    {
            synchronized(this)
            {
        	    if (viewipN[0] == null)
	                return null;
                // Works on a copy so the caller's point is left unchanged.
                pt = new Jpxy(pt.x, pt.y);
                // IGNORE_ORIENT maps with orientation 0; MapVga passes it because painters and
                // drawers work on the intermediate image, which is painted with orientation 0.
                int ret = Jpxipl.pxio8_GDICoord1(viewipN[0], mode(modedrawnresize, modedrawnalg, zoomratio, viewipN[0].wind, vgaaoi),
                        yignore(modedrawnskip, viewipN[0].wind, ((mode & IGNORE_ORIENT) == 0 ? modedrawnorient : 0)), 
                        /*doI1*/0, vgaaoi, pt);
			    // Result 1 is always accepted and 0 only with ALLOW_OUT_OF_AOI; otherwise null is
			    // returned.
			    if (ret == 1 || (ret == 0 && (mode & ALLOW_OUT_OF_AOI) != 0))
                {
                    pt.x += viewipN[0].wind.nwx;
                    pt.y += viewipN[0].wind.nwy;
                    return pt;
                }
            }
        }
        catch (JpxerrnoException e)
        { ErrLog.post(this, e); }
        return null;
	}

	public Dimension mapItoG(Jpxywindow wind, int mode)
	{
	    try
        {
            synchronized(this)
            {
        	    if (viewipN[0] == null)
	                return null;
                // Maps a size rather than a point: the window's width and height go through the
                // mapping to give its on-screen extent, and any non-negative result is accepted.
                Jpxy index = new Jpxy(wind.xdim(), wind.ydim());
			    if (Jpxipl.pxio8_GDICoord(viewipN[0], mode(modedrawnresize, modedrawnalg, zoomratio, viewipN[0].wind, vgaaoi),
                        yignore(modedrawnskip, viewipN[0].wind, ((mode & IGNORE_ORIENT) == 0 ? modedrawnorient : 0)), 
                        /*doI1*/0, vgaaoi, index) >= 0)
                    return new Dimension(index.x, index.y);
            }
        }
        catch (JpxerrnoException e)
        { ErrLog.post(this, e); }
        return null;
	}

	public Jpxy mapItoVGA(int x, int y, int mode)
	{
	    try
        {
            synchronized(this)
            {
        	    if (viewipN[0] == null)
	                return null;
                // The point is made relative to the view window before mapping, the reverse of
                // mapVGAtoI, which adds the window origin back.
                Jpxy index = new Jpxy(x - viewipN[0].wind.nwx, y - viewipN[0].wind.nwy);
                int ret = Jpxipl.pxio8_GDICoord(viewipN[0], mode(modedrawnresize, modedrawnalg, zoomratio, viewipN[0].wind, vgaaoi),
                        yignore(modedrawnskip, viewipN[0].wind, ((mode & IGNORE_ORIENT) == 0 ? modedrawnorient : 0)), 
                        /*doI1*/0, vgaaoi, index);
			    if (ret == 1 || (ret == 0 && (mode & ALLOW_OUT_OF_AOI) != 0))
                    return index;
            }
        }
        catch (JpxerrnoException e)
        { ErrLog.post(this, e); }
        return null;
	}

// Drawing

    public Jpximage getViewImage()
    {
        synchronized (this)
        {            
    		if (viewipN[0] == null)
	        	return null;
            return (Jpximage) viewipN[0].clone();
        }
    }

    public Jpxywindow getViewAOI()
    {
        synchronized (this)
        {            
    		if (viewipN[0] == null)
	        	return null;
            return (Jpxywindow) viewipN[0].wind.clone();
        }
    }

    public Jpxywindow getVgaAoi()
    {
        synchronized (this)
        {
    		if (vgaaoi == null || disposing)
	        	return null;
            return (Jpxywindow) vgaaoi.clone();
        }
    }

    /**
      * Set Cursor Color.<br>
	  * @param pen Drawing Color.
      */
    public void setCursorColor(Color pen)
    {
        if (disposing)
            return;
        synchronized (this)
        {
        	// The same color is a no-op; a new color while no cursor is shown is only stored for
        	// later.
        	if (cursorcolor != null && cursorcolor.equals(pen))
        		return;
        	cursorcolor = pen;
            if (cursorxy == null)
                return;
        }
        // Called outside the lock; doCursor0 takes it again itself.
        doCursor0();
    }
    
    /**
	  * Cursor Set On.<br>
      * @param on false set cursor off.
	  * @param x New location.
	  * @param y New location.
	  * @param pen New pixel color.
      * @param cursorClick 0=mouse click doesn't move cursor, 1=mouse click moves cursor.
	  */
    public void setCursor(boolean on, int x, int y, Color pen, int cursorClick)
    {
        setCursor(on, x, y, pen);
        cursorclick = cursorClick;
    }

    /**
	  * Cursor Set On.<br>
      * @param on false set cursor off.
	  * @param x New location.
	  * @param y New location.
	  * @param pen New pixel color.
	  */
    public void setCursor(boolean on, int x, int y, Color pen)
    {
    	if (on)
    		setCursorOn(x, y, pen);
    	else
    		setCursorOff();
    }

    /**
	  * Cursor Click.<br>
      * @param cursorClick 0=mouse click doesn't move cursor, 1=mouse click moves cursor.
	  */
    public void setCursorClick(int cursorClick)
    {
        cursorclick = cursorClick;
    }

    /**
	  * Cursor Set Off.<br>
	  */
    public void setCursorOff()
    {
        if (disposing)
            return;
        synchronized (this)
        {
            if (cursorxy == null)
                return;
            cursorxy = null;
        }
        doCursor0();
    }
    
    /** 
	  * Cursor Set On.<br>
	  * @param x New location.
	  * @param y New location.
	  * @param pen New pixel color.
	  */
    public void setCursorOn(int x, int y, Color pen)
    {
        if (disposing)
            return;
        synchronized (this)
        {
			// The same position and color is a no-op, so no repaint is queued.
			if (cursorxy != null && cursorxy.x == x && cursorxy.y == y &&
	        	cursorcolor != null && cursorcolor.equals(pen))
	        	return;
	        cursorxy = new Jpxy(x, y);
	        cursorcolor = pen;
        }
        doCursor0();
    }

    public void setDisplayMode(int resize, int alg, int skip)
    {
        if (disposing)
            return;
        boolean changed = false;
        synchronized (this)
        {
            if (moderesize != resize || modealg != alg || modeskip != skip)
            {
                moderesize = resize;
                modealg = alg;
                modeskip = skip;
                changed = true;
            }
        }
        if (changed)
            resetupAndRepaint();
    }
    
    public void setLut(int lutMode, int lutPreMode)
    {
        if (disposing)
            return;
        boolean changed = false;
        synchronized (this)
        {
            if (lutmode != lutMode || lutpremode != lutPreMode)
            {
                lutmode = lutMode;
                lutpremode = lutPreMode;
                changed = true;
            }
        }
        if (changed)
            resetupAndRepaint();
    }

    public boolean isLut()
    {
        if (disposing)
            return false;
        boolean ret = false;
        synchronized (this)
        {
            // True only while the last setup chose a non-identity LUT.
            ret = (viewlut3 != null);
        }
        return ret;
    }
    
    public void setDisplayAPI(int[] api)
    {
        if (disposing)
            return;
        boolean changed = false;
        synchronized (this)
        {
            // Lengths are compared first so intArrayEqual only sees equal-length arrays; the clone
            // keeps later edits by the caller out.
            if (apis.length != api.length ||
                !MuiPeer.intArrayEqual(apis, api, api.length))
            {
                apis = api.clone();
                changed = true;
                apischanged = true;
            }
        }
        if (changed)
            resetupAndRepaint();
    }

    public void paintAll(Graphics g)
    {
        paint(g);
    }

    public void update(Graphics g)
    {
        // Overriding update to call paint skips AWT's default background clear before painting.
        paint(g);
    }

    public void paint(Graphics g)
    {
        // Every AWT paint request funnels into syncPaint, which draws through its own Graphics
        // from syncPaint1 rather than g.
        syncPaint();
    }
    
    /** 
      * Repaint Image.<br>
      */
    public void syncPaint()
    { syncPaint(null); }
    
	/**
	 * Reports a point to each drawer with no image, then queues a repaint so the drawers redraw
	 * during paint.
	 */
	protected void doID0(boolean clear, boolean highlight, Point point, int mask, ImageDrawer ignore, ImageDrawer noremove)
    {
        if (noPaint())
            return;
        if (point != null)
	        try
		    {
		        // The catch lets the loop end quietly if the drawer list shrinks while it runs.
		        for (int j = 0; j < drawerlist.size(); j++)
			        ((ImageDrawer) drawerlist.elementAt(j)).idClick(null, iv, point, mask);
			}
		    catch (ArrayIndexOutOfBoundsException e)
		    {}
        repaint();
    }
	protected void doID1(Object g, boolean clear, boolean flag, Point point, int mask, ImageDrawer ignore, ImageDrawer noremove) throws JpxerrnoException
    {
		Jpximage ip = null;
	    // Nothing to do when no drawer is active or drawn.
	    if (drawerlist.size() == 0 && drawerdrawnlist.size() == 0)
	    	return;
	    if ((g instanceof Graphics) == false)
	    	return;
        try
        {
        // A scratch image is made for the drawers and destroyed in finally whatever happens.
        ip = new Jpximage();
	    doID2(ip, clear, flag, point, mask, ignore, noremove);
        }
        finally
        {
            if (ip != null)
                ip.destruct();
            ip = null;
        }
    }
	protected void doID2(Jpximage ip, boolean clear, boolean flag, Point point, int mask, ImageDrawer ignore, ImageDrawer noremove) throws JpxerrnoException
    {
    	ImageDrawer drawer;
	    try
	    {
            // Order: remove the excluded drawer if drawn, with clear remove all drawn ones, let
            // each drawer handle the point and draw those not yet drawn, then draw noremove if
            // missing; drawerdrawnlist tracks what is on screen so no drawer draws twice.
            if (ignore != null && drawerdrawnlist.contains(ignore))
            {
           	    drawer = ignore;
           	    if (drawer != null)
           	    {
        	        drawer.idRemove(ip, iv);
                    drawerdrawnlist.removeElement(drawer);
           	    }
            }
		    if (clear)
		    {
			    for (int j = 0; j < drawerdrawnlist.size(); j++)
			    {
        		    drawer = ((ImageDrawer) drawerdrawnlist.elementAt(j));
					drawer.idRemove(ip, iv);
			    }
			    drawerdrawnlist.removeAllElements();
		    }
		    try
		    {
		        for (int j = 0; j < drawerlist.size(); j++)
		        {
	        	    drawer = ((ImageDrawer) drawerlist.elementAt(j));
			        if (point != null)
			    	    drawer.idClick(ip, iv, point, mask);
			        if (flag)
			        {
			    	    if (!drawerdrawnlist.contains(drawer))
			    	    {
				    	    drawer.idDraw(ip, iv);
					        drawerdrawnlist.addElement(drawer);
			    	    }
        		    }
		        }
			}
		    catch (ArrayIndexOutOfBoundsException e)
		    {}
            if (noremove != null && !drawerdrawnlist.contains(noremove))
            {
           	    drawer = noremove;
           	    if (drawer != null)
           	    {
        	        drawer.idDraw(ip, iv);
                    drawerdrawnlist.addElement(drawer);
           	    }
            }
		}
	    catch (Throwable e)
	    {
		    throw(e);
	    }
    }

    /**
      * Do not repaint Image, only redraw cursor.<br>
      * @see setCursor
      */
    protected void doCursor0()
    {
        if (noPaint())
            return;
        synchronized(this)
        {
            if (viewipN[0] == null)
	            return;
            // Nothing when no cursor is wanted or drawn, or when the drawn cursor already matches
            // the wanted position and color.
            if (cursorxy == null && cursordrawnxy == null)
	            return;
            if (cursorxy != null && cursordrawnxy != null &&
                cursordrawnxy.x == cursorxy.x && cursordrawnxy.y == cursorxy.y &&
	            cursordrawncolor != null && cursordrawncolor.equals(cursorcolor))
	            return;
            if (XXAP.isShutDown())
                return;
            if (!isVisible())
                return;
		    // doCursor1 only queues a repaint; the next setup re-seeds the drawn cursor and
		    // drawImage puts it into the frame.
		    doCursor1();
        }
    }
    
    protected void doCursor1()
    {
        repaint();
    }

	protected void doCursor2(Object g)
    {
		try
	    {
            // The two-position path is taken when a cursor of the same color is drawn and the new
            // position lies inside the view window in X or in Y; otherwise the old cursor is drawn
            // over with the buffer's contents and the new one drawn after refilling it with the
            // color.
            if (cursordrawnxy != null && cursorxy != null && cursordrawncolor != null &&
                cursordrawncolor.equals(cursorcolor) && (cursorxy.x >= viewipN[0].wind.nwx && cursorxy.x < viewipN[0].wind.sex ||
                cursorxy.y >= viewipN[0].wind.nwy && cursorxy.y < viewipN[0].wind.sey))
		        {
		            // Same color: move the cursor from the old position to the new one.
		            Jpxy fromPan = cursordrawnxypan;
		  	        // The drawn cursor is kept twice: in image coordinates to compare with
		  	        // cursorxy, and relative to the view window for drawing.
		  	        cursordrawnxy = (Jpxy) cursorxy.clone();
                    cursordrawnxypan = (Jpxy) cursorxy.clone();
                    cursordrawnxypan.x -= viewipN[0].wind.nwx;
                    cursordrawnxypan.y -= viewipN[0].wind.nwy;
			  	    cursordrawncolor = cursorcolor;
                    drawCursor2(g, viewipN[0], mode(modedrawnresize, modedrawnalg, zoomratio, viewipN[0].wind, vgaaoi),
                        yignore(modedrawnskip, viewipN[0].wind, modedrawnorient),
                        fromPan, cursordrawnxypan);
		        }
    		else
		        {
		            // Restore the contents of the drawn cursor location.
		            if (cursordrawnxy != null)
				    {
				        drawCursor(g, viewipN[0], mode(modedrawnresize, modedrawnalg, zoomratio, viewipN[0].wind, vgaaoi),
                            yignore(modedrawnskip, viewipN[0].wind, modedrawnorient), cursordrawnxypan, false);
			   	        cursordrawnxy = null;
                        cursordrawnxypan = null;
	    			    cursordrawncolor = null;
				    }
				    // Draw the new cursor on top of the restored image.
				    if (cursorxy != null && cursorcolor != null && (cursorxy.x >= viewipN[0].wind.nwx && cursorxy.x < viewipN[0].wind.sex ||
                        cursorxy.y >= viewipN[0].wind.nwy && cursorxy.y < viewipN[0].wind.sey))
				    {
				        cursordrawnxy = (Jpxy) cursorxy.clone();
                        // Get window relative pixel index for same point.
                        cursordrawnxypan = (Jpxy) cursorxy.clone();
                        cursordrawnxypan.x -= viewipN[0].wind.nwx;
                        cursordrawnxypan.y -= viewipN[0].wind.nwy;
	    			    cursordrawncolor = cursorcolor;
				        drawCursor(g, viewipN[0], mode(modedrawnresize, modedrawnalg, zoomratio, viewipN[0].wind, vgaaoi),
						    yignore(modedrawnskip, viewipN[0].wind, modedrawnorient), cursordrawnxypan, true);
				    }
				}
        }
	    catch (Throwable e)
		{
	        throw(e);
		}
    }

    protected void drawCursor2(Object g, Jpximage ip, int doresize, int modeorient, Jpxy fromPan, Jpxy toPan)
    {
        if ((g instanceof Graphics) == false)
            return;
        try
        {
            Jpxipl.AwtCursor((Graphics)g, ip, doresize, modeorient,
                awtvgapixels, awtvgadim, fromPan, cursorpixels[1]);
            // The buffer is refilled with the cursor color between the two calls, so the second
            // call gets solid color whatever the first left in it.
            int palu12 = cursorcolor.getRGB();
            for (int j = 0; j < cursorpixels[1].length; j++)
                cursorpixels[1][j] = palu12;
            Jpxipl.AwtCursor((Graphics)g, ip, doresize, modeorient,
                awtvgapixels, awtvgadim, toPan, cursorpixels[1]);
        }
        catch (JpxerrnoException e)
        { ErrLog.post(this, e); }
    }

    protected void drawCursor(Object g, Jpximage ip, int doresize, int modeorient, Jpxy xy, boolean init)
    {
        if ((g instanceof Graphics) == false)
            return;
        try
        {
            // init true fills the buffer with the cursor color first; init false passes whatever
            // the buffer holds.
            if (init)
            {
                int palu12 = cursorcolor.getRGB();
                for (int j = 0; j < cursorpixels[1].length; j++)
                    cursorpixels[1][j] = palu12;
            }
            Jpxipl.AwtCursor((Graphics)g, ip, doresize, modeorient,
                awtvgapixels, awtvgadim, xy, cursorpixels[1]);
        }
        catch (JpxerrnoException e)
        { ErrLog.post(this, e); }
    }
    
    protected void initCursorData(int index) throws JpxerrnoException
    {
        // cursorcolor must be non-null; syncPaintSetup checks it before calling.
        int palu12 = cursorcolor.getRGB();
        for (int j = 0; j < cursorpixels[index].length; j++)
            cursorpixels[index][j] = palu12;
    }
    
    /**
      * Draws the image through the AWT API.<br>
      * @return API drawn in the low bits, 0 if nothing was drawn.
      */
    protected int drawImage(Object g, int[] apis, Jpximage[] inIp, Jpximage lut3,
        int doresize, int doother, int dobaseline, Jpxywindow window, 
        Jpxy cursorPan, int cursorIndex,
        int lutmode, double zoomratio, int modeorient) throws JpxerrnoException, OutOfMemoryError
    {
        int ret = 0;
        if ((g instanceof Graphics) == false)
            return ret;
        Graphics g1 = (Graphics) g;
        // APIs are tried in order of preference, but only the AWT code 97 is handled here, so a
        // list without it draws nothing and returns 0.
        for ( int j = 0; j < apis.length; j++ )
        {
            int cpio = 0;
            if ( apis[ j ] == 97 && g1 != null ) // AWT
            {
				// Two attempts: an OutOfMemoryError on the first runs a garbage collection and
				// retries, on the second it is rethrown.
				for (int k = 0; k < 2; k++)
				{
                    try
	                {
						 // The buffer is kept while its size matches the window and replaced
						 // otherwise; e.g. a 640x480 window needs 307200 ints.
						 if ( awtvgadim == null || awtvgapixels == null || awtvgadim.x != window.xdim() || awtvgadim.y != window.ydim())
				       {
					        awtvgadim = new Jpxy(window.xdim(), window.ydim());
					        awtvgapixels = new int[awtvgadim.x*awtvgadim.y];
				        }
	                    // The resize mode is chosen against a window the size of the buffer at
	                    // origin 0,0.
	                    Jpxipl.AwtDisplay( inIp[0], lut3, cpio,
	                        mode(doresize, doother, zoomratio, inIp[0].wind, new Jpxywindow(0, 0, awtvgadim.x, awtvgadim.y)),
                            lutmode(lutmode, viewlutlogD, viewlutismono), 
	                        yignore(dobaseline, inIp[0].wind, modeorient), awtvgapixels, new Jpxy(awtvgadim.x, awtvgadim.y),
	                        cursorPan, null);
	                    // The cursor goes into the pixel buffer before the frame is shown, so
	                    // image and cursor appear in one draw.
	                    if ( cursorPan != null )
			           {
		                    Jpxipl.AwtCursor(null, inIp[0],
	                            mode(doresize, doother, zoomratio, inIp[0].wind, new Jpxywindow(0, 0, awtvgadim.x, awtvgadim.y)),
	                        	yignore(dobaseline, inIp[0].wind, modeorient),
                                awtvgapixels, new Jpxy(awtvgadim.x, awtvgadim.y), 
                                cursorPan, cursorpixels[cursorIndex]);
				        }
			            // The buffer becomes an Image through MemoryImageSource with scan width
			            // equal to the buffer width and is drawn at the canvas origin.
			            g1.drawImage(createImage(new MemoryImageSource(awtvgadim.x, awtvgadim.y, awtvgapixels, 0, awtvgadim.x)),
			                    0, 0, awtvgadim.x, awtvgadim.y, null);
					    // Result is 1 in bit 16 with the API code below it, e.g. 0x10061 for code
					    // 97.
					    ret = 1 << 16 | apis[j];
					    return ret;
				    }
				    catch (JpxerrnoException e)
				    {
						throw(e);
				    }
				    catch (OutOfMemoryError e)
				    {
				        if (k == 0)
				        {
                            Runtime.getRuntime().gc();
                        }
				        else
                            throw(e);
				    }
				}
	        }
        }
        return ret;
    }
    
	/**
	 * Paints one frame with the lock held. With painters, or with drawers when cleardrawers is
	 * set, the view image is rendered into the 3-byte intermediate, painters and drawers work on
	 * it and it is shown at 1:1; otherwise the view image is shown directly and drawers redraw
	 * afterwards. Returns nthread shifted up 24 ORed with drawImage's result, or 0 on failure.
	 */
	protected int syncPaintAPI(Object g, int[] apis, boolean cleardrawers)
	{
        int ret = 0;
        int nthread = 0;
		try
	    {
		    synchronized(this)
		    {
				try
				{
			        // Each drawer is reset and the drawn list emptied first, since the new frame
			        // replaces whatever they had drawn.
			        for (int j = 0; j < drawerlist.size(); j++)
			        {
			            ImageDrawer drawer = ((ImageDrawer) drawerlist.elementAt(j));
			            drawer.idReset(null, iv);
        			}
				    drawerdrawnlist.removeAllElements();
				}
			    catch (ArrayIndexOutOfBoundsException e)
			    {}
		        if (painterlist.size() > 0 || (cleardrawers && drawerlist.size() > 0))
		        {
                    // Paint into the intermediate image, then let painters and drawers work on it.
                    // In single threaded mode only the first element is used; in multithreaded mode up to Nthread pieces.
                    setupPaintImage();
                    // Thread count is the smallest of the painted images present, the view pieces
                    // fetched and modenthread; e.g. 8, 4 and 2 give 2, while 0 or 1 use the
                    // single-thread call.
                    nthread = Math.min( JpximageCount(paintedimageN), Math.min( JpximageCount(viewipN), modenthread ));
                    // The intermediate is painted with orientation 0; drawImage applies
                    // modedrawnorient when it shows the result.
                    if ( nthread > 1 )
                        Jpxipl.pxio8t_vgadisplay(nthread, null, viewipN, viewlut3,
		                    8 /*intermediate pixel is 3-channel interleaved RGB*/,
		                    mode(modedrawnresize, modedrawnalg, zoomratio, viewipN[0].wind, paintedimageN[0].wind),
		                    lutmode(lutpremode, viewlutlogD, viewlutismono), yignore(modedrawnskip, viewipN[0].wind, 0), 
		                    paintedimageN, null, null );
                    else
    			        Jpxipl.pxio8_vgadisplay(null, viewipN[0], viewlut3,
		                    8 /*intermediate pixel is 3-channel interleaved RGB*/,
		                    mode(modedrawnresize, modedrawnalg, zoomratio, viewipN[0].wind, paintedimageN[0].wind),
		                    lutmode(lutpremode, viewlutlogD, viewlutismono), yignore(modedrawnskip, viewipN[0].wind, 0), 
		                    paintedimageN[0], null, null );
				    try
					{
					    // Painters get a MapVga so they can convert between screen and image
					    // points.
					    for (int j = 0; j < painterlist.size(); j++)
        					((ImagePainter) painterlist.elementAt(j)).ipPaint(paintedimageN[0], new MapVga(this));
					}
					catch (ArrayIndexOutOfBoundsException e)
					{}
				    drawerdrawnlist.removeAllElements();
					if (cleardrawers)
					{
						try
						{
					        for (int j = 0; j < drawerlist.size(); j++)
					        {
	            				ImageDrawer drawer = ((ImageDrawer) drawerlist.elementAt(j));
	            				drawer.idReset(null, iv);
	            				drawer.idDraw(paintedimageN[0], new MapVga(this));
					            drawerdrawnlist.addElement(drawer);
        					}
						}
					    catch (ArrayIndexOutOfBoundsException e)
					    {}
					}
					Jpxy cursorxydrawn = null;
					// The drawn cursor position is mapped from view-window to intermediate
					// coordinates so drawImage can place it in the 1:1 frame.
					if (cursordrawnxypan != null)
			        {
			            cursorxydrawn = (Jpxy) cursordrawnxypan.clone();
		                Jpxipl.pxio8_GDICoord(viewipN[0], mode(modedrawnresize, modedrawnalg, zoomratio, viewipN[0].wind, paintedimageN[0].wind),
	                        yignore(modedrawnskip, viewipN[0].wind, 0), 0, paintedimageN[0].imdim, cursorxydrawn);
				    }
		            // Shown with code 49, zoom 1 and LUT mode 0 because scaling and the LUT were
		            // already applied when painting the intermediate.
		            ret = drawImage(g, apis, paintedimageN, null, 49, 0, 0, vgaaoi, cursorxydrawn,
                        ((cursorxydrawn != null) ? 1 : 0),
                        /*lutmode already dealt w/ in intermediate paint*/0, 1.0, modedrawnorient);
		        }
		        else
		        {
		            ret = drawImage(g, apis, viewipN, viewlut3, modedrawnresize, modedrawnalg, modedrawnskip, vgaaoi,
                        ((cursordrawnxy != null) ? cursordrawnxypan : null),
                        ((cursordrawnxy != null) ? 1 : 0),
                        lutpremode, zoomratio, modedrawnorient);
				    // Nothing drawn: return 0 without counting an update.
				    if ( ret == 0 )
						return 0;
				    drawerdrawnlist.removeAllElements();
				}
		        // On the direct path the drawers draw on top of the shown frame through doID1.
		        if (!cleardrawers)
			        if (drawerlist.size() != 0)
            			doID1(g, false, true, null, 0, null, null);
				// Counted only after a frame was drawn; getUpdateCount and getUpdateDope read
				// this.
				updatecount++;
                updatetime = XXAP.currentTimeMillis();
			}
        }
	    catch (JpxerrnoException e)
	    {
		    ErrLog.post(this, e);
            return 0;
		}
	    catch (IllegalComponentStateException e)
	    {
		    // The component cannot draw in its current state; the paint returns 0 without logging.
		    return 0;
		}
	    catch (OutOfMemoryError e)
	    {
	        ErrLog.post(this, e);
            return 0;
		}
        return (nthread << 24 | ret);
	}

    /**
     * A supplied image is shown in place of the viewer's own image for this paint.
     */
    public void syncPaint(Jpximage ip)
    {
        if (noPaint())
            return;
        if (getWidth() <= 0 || getHeight() <= 0)
            return;
        // Sizes and orientation are captured before setup so the ones after the paint can be
        // compared to report a layout change.
        boolean resetup = reSetup;
        Jpxywindow prevzoomaoi = (zoomaoi == null ? new Jpxywindow() : (Jpxywindow) zoomaoi.clone());
        Jpxywindow prevjdim = (viewipN[0] == null ? new Jpxywindow() : (Jpxywindow) viewipN[0].imdim.clone());
        Jpxywindow wasvgaaoi = (vgaaoi == null ? new Jpxywindow() : (Jpxywindow) vgaaoi.clone());
        int prevmode = modedrawnorient;
        try
        {
            int ret = 0;
        	synchronized(this)
        	{
        	    // A failed setup queues another paint in 50 ms and returns without drawing.
        	    boolean success = syncPaintSetup(ip);
        	    if (!success)
                {
                    // Try again next time.
                    repaint(50);
                    return;
                }
                ret = syncPaint1();
        	}
        	if (ret != 0)
        	{
        	    // Splits the result of syncPaintAPI: e.g. 2 threads and code 97 give 0x02010061,
        	    // so apidrawn is 0x61 and thrddrawn is 0x201.
        	    apidrawn = ret & 0x0000FFFF;
        	    thrddrawn = ret >> 16;
        	    syncdrawn = (ip != null) ? 1 : 0;
        	    if (notifee != null)
        	        notifee.muiAction(this, null, null);
            	// Report whether the displayed dimensions changed.
            	boolean changed = false;
            	if (prevzoomaoi.xdim() != zoomaoi.xdim() || prevzoomaoi.ydim() != zoomaoi.ydim())
            	    changed = true;
            	if (prevjdim.xdim() != viewipN[0].imdim.xdim() || prevjdim.ydim() != viewipN[0].imdim.ydim())
            	    changed = true;
            	if (wasvgaaoi.xdim() != vgaaoi.xdim() || wasvgaaoi.ydim() != vgaaoi.ydim())
            	    changed = true;
			    if ((prevmode & 4) != (modedrawnorient & 4))
            	    changed = true;
        	    // resetup was read before setup cleared reSetup, so only a paint that followed a
        	    // resetup sends NeedsSetup or WasSetup.
        	    if (resetup && notifee != null)
        	        notifee.muiAction(this, (changed ? "NeedsSetup" : "WasSetup"), null);
        	    return;
            }
        }
        catch ( WinPeerException e )
        { ErrLog.post(this, e); }
        catch ( JpxerrnoException e )
        { ErrLog.post(this, e); }
    }
    
    protected int syncPaint1()
    {
        Graphics g = null;
        try
        {
            // Gets a fresh Graphics from the canvas and disposes it in finally; a null Graphics,
            // as when the canvas is not displayable, returns 0.
            g = getGraphics();
            if (g == null)
                return 0;
            return syncPaintAPI(g, apis, true);
        }
        finally
        {
            if (g != null)
                g.dispose();
            g = null;
        }
    }
    
    /**
      * Set Image Data for display, if necessary, Also auto fit image to window|cf., this.reshape.<br>
	  */
	protected boolean syncPaintSetup(Jpximage allowipin) throws WinPeerException, JpxerrnoException
    {
        // Clean up old data.
        if (viewipN != null)
        Jpximage.destruct( viewipN );
        // The old substitute is released and substdope cleared before new pieces are fetched.
        if ( substdope != null && substitutor != null )
        {
	        substitutor.isSubstituteFree(substdope);
	        substdope = null;
        }
        ImageObj imageObj = iv.getImageObj();
        // Allocate new data.
        try
        {
            // A supplied image is cloned into slot 0; otherwise one slot per thread, at least one,
            // is filled from the viewer's current buffer. An IllegalArgumentException while
            // fetching makes setup fail.
            if (allowipin != null)
                viewipN[0] = (Jpximage) allowipin.clone();
            else
            for ( int j = 0; j < viewipN.length && j < Math.max(1, modenthread); j++ )
                viewipN[j] = imageObj.getRawPximage(iv.getDisplayPixelHint(), iv.getCurrentBuffer());
        }
        catch ( IllegalArgumentException e )
        {
            return false;
        }
    	// Recompute sizing after a reshape or when not yet sized.
	    if (reSetup || zoomdim.x == 0 || zoomdim.y == 0)
        {
            if (reSetup)
                reSetup = false;
            // The modes are copied to the modedrawn fields only here, so mapping and drawing keep
            // the modes of the last sizing until the next resetup.
            modedrawnresize = moderesize;
            modedrawnalg = modealg;
            modedrawnskip = modeskip;
            modedrawnorient = modeorient;
		    vgaaoi = new Jpxywindow();
            zoomaoi = new Jpxywindow();
            zoomdim = new Jpxy();
            // zoompan and zoompanmax are passed directly, so the live pan is clamped to the new
            // limits; fillOutput false leaves vgaaoi at the full canvas size, 0,0 to width,height.
            computeSizing(false, size(), viewipN[0].imdim, zoomdim, zoomaoi, vgaaoi, zoompan, zoompanmax, moderesize, modeorient, zoomratio);
        }
        boolean zoom = true;
		// A fetched image whose size differs from zoomdim fails setup, and syncPaint queues
		// another paint.
		if (viewipN[0].imdim.sex != zoomdim.x || viewipN[0].imdim.sey != zoomdim.y)
		    zoom = false;
        // Each piece is windowed to the zoom AOI with code 115 before substitution and conversion.
        if ( zoom )
		{
		    // Reszoom viewipN.
			for (int k = 0; k < viewipN.length; k++)
				if ( viewipN[k] != null )
				    viewipN[k].xwind( zoomaoi, 115 );
		    // Substitute viewipN.
		    if (substitutorlist.size() > 0)
                try
	            {
				    // For each piece the substitutors are tried in list order; the first non-null
				    // result replaces the piece with its element 0 and records the substitutor for
				    // later release.
				    for (int k = 0; k < viewipN.length; k++)
				        if ( viewipN[k] != null )
				    {
				        for (int j = 0; j < substitutorlist.size(); j++)
                        {
                            ImageSubstitutor substitutor = ((ImageSubstitutor) substitutorlist.elementAt(j));
				            substdope = substitutor.isSubstitute(viewipN[k]);
	    			        // Stop on first substitution.
				            if (substdope != null)
					        {
						        viewipN[k].destruct();
						        viewipN[k] = (Jpximage) substdope[0];
	    					    this.substitutor = substitutor;
	    					    break;
				            }
                        }
				    }
				}
	            catch (ArrayIndexOutOfBoundsException e)
	            {}
		    // Re init cursors, must do after zoomaoi is valid.
		    cursordrawnxy = null;
		    cursordrawnxypan = null;
		    cursordrawncolor = null;
		    if (cursorxy != null && cursorcolor != null && (cursorxy.x >= zoomaoi.nwx && cursorxy.x < zoomaoi.sex ||
                cursorxy.y >= zoomaoi.nwy && cursorxy.y < zoomaoi.sey))
		    {
                // The drawn cursor is re-seeded from the wanted one, made relative to the zoom
                // AOI, and the cursor buffer refilled with its color; this needs zoomaoi to be
                // final.
                cursordrawnxy = (Jpxy) cursorxy.clone();
                // Get window relative pixel index for same point.
                cursordrawnxypan = (Jpxy) cursorxy.clone();
                cursordrawnxypan.x -= zoomaoi.nwx;
                cursordrawnxypan.y -= zoomaoi.nwy;
			    cursordrawncolor = cursorcolor;
			    initCursorData(1);
			}
		    // Convert pixel data.
		    if (viewipN[0].d.pixelhint != iv.getDisplayPixelHint() &&
                viewipN[0].d.pixelhint != 3 && viewipN[0].d.pixelhint != 4 && viewipN[0].d.pixelhint != 67 && 
                viewipN[0].d.pixelhint != 36 && viewipN[0].d.pixelhint != 1 && 
				viewipN[0].d.pixelhint != 17)
		    {
			    // Pieces whose pixel hint differs from the display hint and is none of the listed
			    // hints are color-converted into new images; the loop stops at the first empty
			    // slot.
			    for (int k = 0; k < viewipN.length && viewipN[k] != null; k++)
			    {
			        Jpximage viewipNCopy = new Jpximage();
                    viewipNCopy.pximage_colorconverter(viewipN[k], iv.getDisplayPixelHint(), 1);
		            viewipN[k] = viewipNCopy;
			    }
		    }
		    // Change LUT if necessary.
            if (viewlut3 != null)
	        {
		        // The LUT is rebuilt on every successful setup: LUTMODE_IMAGES takes the current
		        // buffer's LUT and LUTMODE_VIEWERS the viewer's LUT image; an identity LUT leaves
		        // viewlut3 null.
		        viewlut3.destruct();
                viewlut3 = null;
	        }
            if ( lutmode == ImageViewer1Parms.LUTMODE_IMAGES )
            {
                if ( !imageObj.isLutIdentity(iv.getCurrentBuffer()) )
                {
		            viewlut3 = imageObj.getLut(iv.getCurrentBuffer());
                    viewlutismono = imageObj.isLutMono(iv.getCurrentBuffer());
                    viewlutlogD = imageObj.isLutLogDLut(iv.getCurrentBuffer());
                }
            }
            else if ( lutmode == ImageViewer1Parms.LUTMODE_VIEWERS )
            {
                ImageObj lutimageobj = iv.lutimageobj;
                if (lutimageobj != null && !lutimageobj.isLutIdentity(0))
		        {
		            viewlut3 = lutimageobj.getLut(0);
                    viewlutismono = lutimageobj.isLutMono(0);
                    viewlutlogD = lutimageobj.isLutLogDLut(0);
		        }
            }
            if (viewlut3 == null)
	        {
                // With no LUT, mono is assumed and logD is 0, so lutmode ORs in 4 and turns mode 4
                // into 0.
                viewlutismono = true;
                viewlutlogD = 0;
	        }
            return true;
        }
        else
            return false;
	}

    protected void setupPaintImage() throws JpxerrnoException
    {
        // A change in the display AOI size frees the shared memory so the block below is
        // reallocated at the new size.
        if (paintedimageN[0] != null)
            if (paintedimageN[0].imdim.xdim() != vgaaoi.xdim() || paintedimageN[0].imdim.ydim() != vgaaoi.ydim())
            {
                if (paintedmem != null)
                    paintedmem.free();
                paintedmem = null;
            }
        // Also reallocates when fewer painted images exist than threads, e.g. 2 threads with only
        // slot 0 present.
        if (paintedimageN[0] == null || paintedmem == null || JpximageCount(paintedimageN) < modenthread)
	    {
            int nl = Math.max(1, modenthread);
            for (int j = 0; j < nl; j++)
                if (paintedimageN[j] == null)
                    paintedimageN[j] = new Jpximage();
		    try
		    {
				// RGB triplet pixel packing.
                boolean revXY = (modeorient & 4) != 0;
                // Use JPixelmem's to get alignment correct.
                paintedmem = new JpixelMem(1, vgaaoi.xdim()*vgaaoi.ydim()*3);
			    // With bit 4 of modeorient each image is laid out height by width instead of width
			    // by height.
			    for (int j = 0; j < nl; j++)
			        paintedimageN[j].pximage_memory3(paintedmem.getAdrs(), paintedmem.getSize(), (revXY ? 
                        /*Reverse ln/px order indexing.*/new Jpxy(vgaaoi.ydim(), vgaaoi.xdim()) :
                        /*Normal ln/px order indexing.*/new Jpxy(vgaaoi.xdim(), vgaaoi.ydim())), 0,
				        1, 8, 3, 3, 0, 0.0f, 0.0f, 0);
			}
		    catch (JpxerrnoException e)
		    {
		        throw(e);
		    }
		}
    }

	/**
	 * Adapter handed to painters and drawers; every mapping goes through the canvas with
	 * IGNORE_ORIENT because they work on the intermediate painted with orientation 0.
	 */
	class MapVga implements ImageMapVGA
	{
		private ImageViewerAwtCanvas canvas;
		public MapVga(ImageViewerAwtCanvas canvas)
		{
			this.canvas = canvas;
		}
	    public Jpxy mapVGAtoI(Jpxy pt, boolean outOfAoi)
		{
	        return canvas.mapVGAtoI(pt, ImageViewerAwtCanvas.IGNORE_ORIENT | (outOfAoi ? ImageViewerAwtCanvas.ALLOW_OUT_OF_AOI : 0));
		}
		public Dimension mapItoG(Jpxywindow r)
		{
	        return canvas.mapItoG(r, ImageViewerAwtCanvas.IGNORE_ORIENT);
		}
	    public Jpxy mapItoVGA(int x, int y, boolean outOfAoi)
		{
	        return canvas.mapItoVGA(x, y, ImageViewerAwtCanvas.IGNORE_ORIENT | (outOfAoi ? ImageViewerAwtCanvas.ALLOW_OUT_OF_AOI : 0));
		}
	    public Jpxy mapItoVGA(Jpxy point, boolean outOfAoi)
		{
            return mapItoVGA(point.x, point.y, outOfAoi);
		}
	    public Jpxy mapItoVGA(Jpxyd point, boolean outOfAoi)
		{
            // Fractional points are rounded to the nearest pixel before mapping.
            return mapItoVGA(new Jpxy((int) Math.round(point.xd), (int) Math.round(point.yd)), outOfAoi);
		}
	    public Jpxy mapItoVGA(double x, double y, boolean outOfAoi)
		{
            return mapItoVGA(new Jpxy((int) Math.round(x), (int) Math.round(y)), outOfAoi);
		}
	    /**
	     * The on-screen width of the whole image divided by its pixel width; e.g. 512 pixels shown
	     * 1024 wide gives 2.0.
	     */
	    public double ItoVGAscaleX()
		{
			return (double) mapItoG(canvas.viewipN[0].imdim).width/canvas.viewipN[0].imdim.sex;
		}
	    public double ItoVGAscaleY()
		{
			return (double) mapItoG(canvas.viewipN[0].imdim).height/canvas.viewipN[0].imdim.sey;
		}
	    public Jpxyd scaleItoVGA(double x, double y)
		{
			return new Jpxyd(x*ItoVGAscaleX(), y*ItoVGAscaleY());
		}
	}

    /**
     * Counts the leading non-null entries and stops at the first null; e.g. {a, b, null, c} gives
     * 2, and a null array gives 0.
     */
    protected int JpximageCount(Jpximage[] ipo)
    {
        int result = 0;
        if (ipo != null)
        {
            int count = 0;
            while (count < ipo.length && ipo[count] != null)
            {
                count++;
                result++;
            }
        }
        return result;
    }
}
