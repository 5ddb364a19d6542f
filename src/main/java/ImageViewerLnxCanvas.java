/*
 * Draws a viewer's image, cursor and drawer overlays straight onto the X11 drawable behind an AWT
 * canvas, and hands the work to the superclass when the target is not an X11 display or when the
 * API that last drew is 'a'. A paint first retries the API that last drew and then, if needed,
 * walks the list of candidate APIs; computeSizing forces that search again after a change that is
 * not a resize. Each paint, overlay or cursor pass opens its own X11 display connection and frees
 * it in a finally block. Two cursor pixel buffers are allocated at construction and released by
 * dispose or by finalization.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;

/** Relates display of image on awt canvas to underlying image object
 *  that provides pixels to be displayd, drawing via X11 where possible.
 */

class ImageViewerLnxCanvas extends ImageViewerAwtCanvas {
    //======================================================================
    protected Jpximage [] cursorip = new Jpximage [3];
    /**
     * Backing memory for the cursor image at the same index; only indices 1 and 2 are allocated,
     * and index 0 stays null.
     */
    protected JpixelMem [] cursormem = new JpixelMem [3];
    /**
     * Canvas background colour, applied in the constructor.
     */
    protected Color DDchromakey = new Color(0x0, 0x0, 0xbd);

    //======================================================================

    /** Constructor.
     *  Allocates the cursor image buffers, sized from the larger of
     *  the image and the screen.
     */
    public ImageViewerLnxCanvas (ImageViewer1 iv, MuiInputee inputee, Jpxywindow aoi) {
        super (iv, inputee, aoi);

        Dimension canvas_size = MuiAWT.screenSize;
        // The cursor buffer is one row as long as the larger width plus the larger height: a
        // 1024x768 image on a 1920x1080 screen gives 1920+1080 = 3000 pixels, or 9000 bytes at 3
        // bytes per pixel.
        Jpxy cursordim = new Jpxy (Math.max (aoi.sex, canvas_size.width) + Math.max (aoi.sey, canvas_size.height), 1);

        try {
            // Starts at 1, which leaves slot 0 unallocated.
            for (int i=1; i<cursormem.length; i++) {
                cursormem[i] = new JpixelMem (1, cursordim.x*cursordim.y*3);
                cursorip[i] = new Jpximage ();
                cursorip[i].pximage_memory3 (
                    cursormem[i].getAdrs(),
                    cursormem[i].getSize(),
                    cursordim, 0, 1, 8,
                    3, 3, 0, 0.0F, 0.0F, 0);
            }
        } catch (JpxerrnoException e) {
            // On failure the error is logged and the remaining slots stay null; construction still
            // completes.
            ErrLog.post (this, e);
        }

        setBackground (DDchromakey);
    }

    public void dispose () {
        // The lock is the same one doID0 holds, so freeing the buffers cannot overlap an overlay
        // pass.
        synchronized (this) {
            for (int i=0; i<cursormem.length; i++) {
                if (cursormem[i] != null)
                    cursormem[i].free();
                // Nulling the slot means a later call, such as the one from finalize, does not
                // free the same memory again.
                cursormem[i] = null;
                if (cursorip[i] != null)
                    cursorip[i].destruct();
            }
        }
        super.dispose();
    }

    protected void finalize () throws Throwable {
        // Finalization also releases the native buffers if dispose was never called.
        dispose();
        super.finalize ();
    }

    /**
     * Returns the superclass answer unchanged.
     */
    protected boolean noPaint () {
        if (!super.noPaint())
            return false;
        return true;
    }

    public void reshape (
        int x, int y,
        int w, int h
        ) {
        super.reshape (x, y, w, h);
    }

    public void resetupAndRepaint () {
        super.resetupAndRepaint ();
    }

    /** Computes sizing as the superclass does; unless {@code resized},
     *  marks the drawing APIs as changed so the next paint selects one afresh.
    */
    protected void computeSizing (
        boolean resized,
        Dimension canvas_size,
        Jpxywindow aoiio,
        Jpxy aoimo,
        Jpxywindow aoiaoi,
        Jpxywindow aoiso,
        Jpxy aoisiv,
        Jpxy db_aoisv,
        int pxyignoresv,
        int pxyignorea,
        double zoomratio
        ) {

        super.computeSizing (resized, canvas_size, aoiio,
            aoimo, aoiaoi, aoiso,
            aoisiv, db_aoisv,
            pxyignoresv, pxyignorea, zoomratio);

        // A sizing change that is not a resize marks the APIs as changed, so syncPaint1 skips the
        // remembered API and searches the list again.
        if (!resized)
            apischanged = true;
    }

    /** Draws the image directly to the X11 display when the target is one;
     *  other targets are drawn by the superclass.
     *  @return 0x5a with the number of threads used in the upper bits
     *          if drawn, else 0.
     */
    protected int drawImage (
        Object target,
        int [] drawStyle,
        Jpximage [] windip, Jpximage cxip, int cx, int iyoffset,
        int clsv,

        Jpxywindow     aoiso,
        Jpxy           db_aoisv,
        int            mode,
        int            lutmode,
        double         alphad,
        int            yignore

        ) throws JpxerrnoException, OutOfMemoryError {

        // Targets that are not an X11 display go to the superclass unchanged.
        if (!(target instanceof WinX11Display))
            return super.drawImage (
                target, drawStyle,
                windip, cxip, cx, iyoffset, clsv,
                aoiso, db_aoisv, mode, lutmode, alphad, yignore);

        WinX11Display vgatarget = (WinX11Display)target;

        // Only the 'Z' style draws here; the first 'Z' found ends the loop, and if there is none
        // the method returns 0.
        for (int i=0; i<drawStyle.length; i++) {
            switch (drawStyle[i]) {
            case 'Z':
                int nthreads;
                try {
                    // Threads are capped by both the number of window images and modenthread; with
                    // more than one, the threaded call gets all window images, otherwise only
                    // windip[0] is drawn, and the mode parameter indexes the cursor buffer passed.
                    nthreads = Math.min (JpximageCount(windip), modenthread);
                    if (nthreads > 1) {
                        Jpxipl.pxio8t_X11Display (
                            nthreads, null,
                            windip, cxip, 0,
                            mode (cx, iyoffset, alphad, windip[0].wind, aoiso),
                            lutmode (lutmode, viewlutlogD, viewlutismono),
                            yignore (clsv, windip[0].wind, yignore),
                            vgatarget.gethDisplay(),
                            getAwthDrawable(),
                            0, 0,
                            vgaaoi, db_aoisv, cursorip[mode]);
                    } else {
                        Jpxipl.pxio8_X11Display (
                            null,
                            windip[0], cxip, 0,
                            mode (cx, iyoffset, alphad, windip[0].wind, aoiso),
                            lutmode (lutmode, viewlutlogD, viewlutismono),
                            yignore (clsv, windip[0].wind, yignore),
                            vgatarget.gethDisplay(),
                            getAwthDrawable(),
                            0, 0,
                            vgaaoi, db_aoisv, cursorip[mode]);
                    }
                } catch (JpxerrnoException e) {
                    throw e;
                }

                // For example, 4 threads give 0x5a | 0x40000 = 0x4005a, so callers see a nonzero
                // value on success and can read the thread count from the upper bits.
                return 0x5a | (nthreads << 16);
            }
        }
        return 0;
    }

    protected int syncPaint1 () {
        int drawn = 0;
        WinX11Display vgatarget = null;
        try {
            // Fast path: if nothing changed and an API drew before, only that one is tried; 'a' is
            // the superclass path, and any other code goes through an X11 display opened only when
            // needed.
            if (!apischanged   &&   apidrawn != 0) {
                int [] api1 = new int []  { apidrawn };
                switch (apidrawn) {
                case 'a':
                    drawn = super.syncPaint1 ();
                    break;
                default:
                    if (vgatarget == null)
                        vgatarget = new WinX11Display (iv.getX11DisplayString());
                    drawn = syncPaintAPI (vgatarget, api1, false);
                    break;
                }
            }
            if (drawn != 0)
                return drawn;

            // Otherwise each candidate API is tried in order, and the first that draws clears
            // apischanged, so the next paint can take the fast path.
            for (int i=0; i<apis.length; i++) {
                switch (apis[i]) {
                case 'a':
                    drawn = super.syncPaint1 ();
                    break;
                default:
                    if (vgatarget == null)
                        vgatarget = new WinX11Display (iv.getX11DisplayString());
                    drawn = syncPaintAPI (
                        vgatarget, new int []  { apis[i] }, false);
                    break;
                }
                if (drawn != 0) {
                    apischanged = false;
                    break;
                }
            }
            return drawn;
        } catch (WinPeerException e) {
            // A failure to open the display is logged and reported as nothing drawn.
            ErrLog.post (this, e);
            return 0;
        } finally {
            // The display connection is freed on every exit path, including the early return.
            if (vgatarget != null)
                vgatarget.free();
        }
    }

    protected void doID0 (
        boolean accept,
        boolean idmode,
        Point ptfm,
        int zoomid,
        ImageDrawer s1,
        ImageDrawer s2
        ) {

        if (noPaint())
            return;

        // 'a' means the superclass AWT path drew last, so the overlays are drawn there too.
        if (apidrawn == 'a') {
            super.doID0 (accept, idmode, ptfm, zoomid, s1, s2);
            return;
        }

        WinX11Display vgatarget = null;
        try {
            // Holding the canvas lock keeps dispose from freeing the cursor buffers during the
            // pass.
            synchronized (this) {
                vgatarget = new WinX11Display (iv.getX11DisplayString());
                doID1 (vgatarget,
                    accept, idmode, ptfm, zoomid, s1, s2);
            }

        } catch (JpxerrnoException e) {
            ErrLog.post (this, e);
        } catch (WinPeerException e) {
            ErrLog.post (this, e);
        } finally {
            if (vgatarget != null)
                vgatarget.free();
        }
    }

    protected void doID1 (
        Object target,
        boolean accept,
        boolean idmode,
        Point ptfm,
        int zoomid,
        ImageDrawer s1,
        ImageDrawer s2
        )
        throws JpxerrnoException {

        if (!(target instanceof WinX11Display))
            return;

        Jpximage vga1dip = null;
        try {
            vga1dip = new Jpximage ();
            // Wraps the existing X11 drawable as an image the size of the current target area so
            // doID2 can draw on it; the wrapper is destructed afterwards even if drawing throws.
            vga1dip.pximage_hXDrawable (
                ((WinX11Display)target).gethDisplay(),
                getAwthDrawable(),
                new Jpxy (vgaaoi.sex, vgaaoi.sey),
                67);

            doID2 (vga1dip, accept, idmode, ptfm, zoomid, s1, s2);
        } finally {
            if (vga1dip != null)
                vga1dip.destruct();
        }
    }

    protected void doCursor1 () {
        if (apidrawn == 'a') {
            super.doCursor1 ();
            return;
        }

        WinX11Display vgatarget = null;
        try {
            vgatarget = new WinX11Display (iv.getX11DisplayString());
            try {
                // doID1 is called with accept=true, idmode=false before the cursor is drawn and
                // with accept=false, idmode=true after it; each call is skipped when there are no
                // drawers or no target area, and its errors are logged so the cursor is still
                // drawn.
                if (drawerlist.size() != 0
                &&  vgaaoi != null) {
                    doID1 (vgatarget, true, false, null, 0, null, null);
                }
            } catch (JpxerrnoException e) {
                ErrLog.post (this, e);
            }

            doCursor2 (vgatarget);

            try {
                if (drawerlist.size() != 0
                &&  vgaaoi != null) {
                    doID1 (vgatarget, false, true, null, 0, null, null);
                }
            } catch (JpxerrnoException e) {
                ErrLog.post (this, e);
            }
        } catch (WinPeerException e) {
            ErrLog.post (this, e);
            return;
        } finally {
            if (vgatarget != null)
                vgatarget.free();
        }
    }

    protected void drawCursor2 (
        Object target,
        Jpximage vga1dip,
        int vgatarget_x,
        int vgatarget_y,
        Jpxy vgadrawoffset,
        Jpxy db_aoisv
        ) {
        if (target instanceof WinX11Display) {
            try {
                // Draws cursorip[1] at vgadrawoffset first, then refills that buffer with the
                // cursor colour and draws it at db_aoisv; the superclass method still runs
                // afterwards for every target.
                Jpxipl.pxio8_X11DisplayCursor (
                    null,
                    vga1dip,
                    vgatarget_x, vgatarget_y,
                    ((WinX11Display)target).gethDisplay(),
                    getAwthDrawable(),
                    0, 0,
                    vgaaoi, vgadrawoffset, cursorip[1]);

                Jpxipl.pxip8_pixset3 (
                    null, cursorip[1], AwtX.toBGR(cursorcolor,8));

                Jpxipl.pxio8_X11DisplayCursor (
                    null,
                    vga1dip,
                    vgatarget_x, vgatarget_y,
                    ((WinX11Display)target).gethDisplay(),
                    getAwthDrawable(),
                    0, 0,
                    vgaaoi, db_aoisv, cursorip[1]);
            } catch (JpxerrnoException e) {
                ErrLog.post (this, e);
            }
        }
        super.drawCursor2 (
            target, vga1dip, vgatarget_x, vgatarget_y, vgadrawoffset, db_aoisv);
    }

    protected void drawCursor (
        Object target,
        Jpximage vga1dip,
        int vgatarget_x,
        int vgatarget_y,
        Jpxy vgadrawoffset,
        boolean true_set_false_clr
        ) {
        if (target instanceof WinX11Display) {
            try {
                // Only a set refills the buffer with the cursor colour, while a clear draws the
                // buffer as it stands; X11 targets return here without calling the superclass.
                if (true_set_false_clr) {
                    Jpxipl.pxip8_pixset3 (
                        null, cursorip[1], AwtX.toBGR(cursorcolor,8));
                }

                Jpxipl.pxio8_X11DisplayCursor (
                    null,
                    vga1dip,
                    vgatarget_x, vgatarget_y,
                    ((WinX11Display)target).gethDisplay(),
                    getAwthDrawable(),
                    0, 0,
                    vgaaoi, vgadrawoffset, cursorip[1]);
            } catch (JpxerrnoException e) {
                ErrLog.post (this, e);
            }
            return;
        }
        super.drawCursor (
            target, vga1dip, vgatarget_x, vgatarget_y, vgadrawoffset, true_set_false_clr);
    }

    protected void initCursorData (int cursorstyle) throws JpxerrnoException {
        // Fills the cursor buffer selected by cursorstyle with the cursor colour as 8-bit BGR
        // before the superclass setup runs.
        Jpxipl.pxip8_pixset3 (
            null, cursorip[cursorstyle], AwtX.toBGR(cursorcolor,8));
        super.initCursorData (cursorstyle);
    }

    protected boolean syncPaintSetup (Jpximage vgadip) throws
        WinPeerException, JpxerrnoException {
        // Returns the superclass result unchanged.
        if (!super.syncPaintSetup (vgadip))
            return false;
        return true;
    }
}
