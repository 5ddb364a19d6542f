/*
 * Paints a viewer image into a native Windows window through one of several display methods, and
 * falls back to the AWT superclass when the drawing target is not a WinHDC. setDisplayAPI sorts
 * the caller's method codes into ordered groups in apiss. syncPaint1 first retries the method that
 * drew last, then works through the groups until one reports success. DirectDraw groups go to
 * syncPaintDDX2, which keeps overlay surfaces, a primary surface and a chroma-key state across
 * paints; any other method runs through drawImage on a temporary device context. Cursor and drawer
 * overlays are drawn on a device context wrapped as an image, and dispose frees every native
 * buffer and handle.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Toolkit;

class ImageViewerWinCanvas extends ImageViewerAwtCanvas
{
    /**
     * Cursor pixel buffers, one image per memory block at the same index; the constructor fills
     * only indices 1 and 2, so index 0 stays null.
     */
    protected Jpximage cursorip[] = new Jpximage[3];
    protected JpixelMem cursormem[] = new JpixelMem[3];

    /**
     * These three options are stored by setDisplayAPI; nonzero apiDDdualbuf picks a fixed overlay
     * half, apiDDwaitVB is passed to DDUpdateOverlay as a flag, and apiDDchromakey chooses between
     * the two overlay update modes.
     */
    protected int apiDDdualbuf;
    protected int apiDDwaitVB;
    protected int apiDDchromakey;

    protected Point hDCOffset;

    /**
     * Handle of the double-height overlay surface from DDcreate; 0 means none, and DDfree resets
     * it.
     */
    protected long DDovl01 = 0;
    protected long DDovl0 = 0;
    protected long DDovl1 = 0;
    /**
     * Handle last passed to DDUpdateOverlay to show it, so that DDoff knows which overlay to hide;
     * 0 when nothing is shown.
     */
    protected long DDovlshown = 0;
    /**
     * Format code, width and height that the current overlay was created for; syncPaintDDX2
     * compares them with the new area and format to decide whether to recreate it.
     */
    protected int DDovlformat = 0;
    protected int DDovlN = 0;
    protected int DDovlwidth;
    protected int DDovlheight;
    /**
     * Primary surface handle, created lazily on first DirectDraw use; DDoff and DDfree leave it in
     * place.
     */
    protected long DDpri;
    /**
     * Colour the window is filled with so the overlay shows through; the same colour is used for
     * the background, DDPaintChromaKey and DDColorMatch.
     */
    protected Color DDchromakey = new Color(0,0,189);
    /**
     * True once the chroma-key colour has been painted for the current geometry; cleared on
     * reshape, re-setup, overlay recreation and after painter output, which forces a repaint.
     */
    protected boolean DDchromad = false;

    /**
     * DrawDib handle opened lazily by VFWopen; 0 means closed.
     */
    protected long VFW = 0;
    /**
     * Groups of display method codes built by setDisplayAPI; each row is padded with zeros.
     */
    protected int apiss[][] = new int[0][0];

    private final boolean useParentHDC = false;

    public ImageViewerWinCanvas(ImageViewer1 iv, MuiInputee inputee, Jpxywindow windowrect)
    {
        super(iv, inputee, windowrect);

        Dimension d = MuiAWT.screenSize;
        // The buffer is a single row whose length is the larger window or screen width plus the
        // larger height. Example: sex 800, sey 600 on a 1920x1080 screen gives 1920+1080 = 3000
        // pixels, or 9000 bytes at 3 bytes each.
        Jpxy cursorsize = new Jpxy(Math.max(windowrect.sex, d.width) + Math.max(windowrect.sey, d.height), 1);
        try
        {
            // Starts at 1, so cursor slot 0 gets no buffer.
            for (int z = 1; z<3; z++)
            {
                cursormem[z] = new JpixelMem(1,cursorsize.x*cursorsize.y*3);
                cursorip[z] = new Jpximage();
                cursorip[z].pximage_memory3(cursormem[z].getAdrs(), cursormem[z].getSize(), cursorsize, 0, 1, 8, 3, 3, 0, 0, 0, 0);
            }
        }
        catch (JpxerrnoException e)
        {
            // A failed allocation is logged only; slots that were not reached stay null.
            ErrLog.post(this, e);
        }

        // Unpainted areas show the key colour, which matches what the overlay is keyed on.
        setBackground(DDchromakey);
    }

    public void dispose()
    {
        // The native buffers and handles are released under the object lock so a paint holding the
        // same lock cannot use them mid-release; super.dispose runs after the lock is dropped.
        synchronized(this)
        {
            for (int z = 0; z<cursormem.length; z++)
            {
                if (cursormem[z] != null)
                    cursormem[z].free();
                // Nulling each slot lets a second dispose, for example from finalize, skip the
                // free and destruct calls.
                cursormem[z] = null;
                if (cursorip[z] != null)
                    cursorip[z].destruct();
                cursorip[z] = null;
            }
            DDoff();
            VFWclose();
        }

        super.dispose();
    }

    protected void finalize() throws Throwable
    {
        // Releases the native cursor memory, overlay surfaces and DrawDib handle if dispose was
        // never called.
        dispose();
        super.finalize();
    }

    protected boolean noPaint()
    {
        if (super.noPaint())
            return true;

        // detect minimized
        try
        {
            // Returns false only when the superclass does, the window is not minimized, and it is
            // visible. If the window cannot be queried, painting is suppressed.
            if (WinPeer.IsIconic(iv.gethWnd()))
                return true;
            if (WinPeer.IsVisible(iv.gethWnd()))
                return false;
            return true;
        }
        catch (WinPeerException e)
        {
            return true;
        }
    }

    public void reshape(int x, int y, int w, int h)
    {
        // A new size invalidates the painted key area, so the next DirectDraw paint refills it.
        DDchromad = false;
        super.reshape(x, y, w, h);
    }

    public void resetupAndRepaint()
    {
        // Clears the chroma-key flag so the key colour is repainted after the re-setup.
        DDchromad = false;
        super.resetupAndRepaint();
    }

    protected void computeSizing(boolean okaoi, Dimension wd, Jpxywindow aoi, Jpxy yxpan, Jpxywindow oldwindowrect, Jpxywindow windowrect, Jpxy windows, Jpxy newpan, int resize, int mode, double zoomrat)
    {
        super.computeSizing(okaoi, wd, aoi, yxpan, oldwindowrect, windowrect, windows, newpan, resize, mode, zoomrat);
        // When the area of interest is rejected, the next syncPaint1 skips the fast retry of the
        // last method and walks all groups again.
        if(!okaoi)
            apischanged = true;
    }

    /**
     * Builds a temporary 3-byte-per-pixel image the size of vgaaoi, fills it with the colour in
     * BGR order and copies it to hdc at aoi with the GDI call. The finally block frees the image
     * and memory even when a step throws.
     */
    private void DDPaintChromaKey(WinHDC hdc, Jpxywindow aoi, Color color) throws JpxerrnoException
    {
        Jpxy winwinsize = new Jpxy(vgaaoi.xdim(), vgaaoi.ydim());
        JpixelMem cursormem = null;
        Jpximage cursorip = null;
        try
        {
            cursorip = new Jpximage();
            cursormem = new JpixelMem(1, winwinsize.x*winwinsize.y*3);
            cursorip.pximage_memory3(cursormem.getAdrs(), cursormem.getSize(), winwinsize, 0, 1, 8, 3, 3, 0, 0, 0, 0);
            Jpxipl.pxip8_pixset3(null, cursorip, AwtX.toBGR(color,8));
            Jpxipl.pxio8_GDIDisplay(null, cursorip, null, 0, 49, 0, 0, hdc.getHDC(), aoi, null, null);
        }
        finally
        {
            if (cursormem != null)
                cursormem.free();
            if (cursorip != null)
                cursorip.destruct();
        }
    }

    private void DDoff()
    {
        // Hides the shown overlay by updating it with zero rectangles before its surface is
        // released.
        if (DDovlshown != 0)
        {
            WinDDPeer.DDUpdateOverlay(DDovlshown, 0, 0, 0, 0, DDpri, 0, 0, 0, 0, 0x48, 0, false);
            DDovlshown = 0;
        }
        // The surfaces are released and the key flag cleared whether or not an overlay was shown,
        // so the next DirectDraw paint rebuilds both.
        DDfree();
        DDchromad = false;
    }

    /**
     * Releases all three overlay handles and zeroes them, so the creation checks in syncPaintDDX2
     * see no surface.
     */
    private void DDfree()
    {
        WinDDPeer.DDReleaseOverlaySurface(DDovl01);
        WinDDPeer.DDReleaseOverlaySurface(DDovl0);
        WinDDPeer.DDReleaseOverlaySurface(DDovl1);
        DDovl01 = 0;
        DDovl0 = 0;
        DDovl1 = 0;
    }

    private boolean DDcreate(int width, int height, int format)
    {
        // Any previous surface is released first, so a failed create leaves DDovl01 at 0.
        DDfree();
        if (format == 0)
        {
            // The width is rounded up to a multiple of 4, and the height is doubled so the surface
            // holds two frames, one above the other. Example: 637x480 creates a 640x960 surface.
            DDovl01 = WinDDPeer.DDCreateOverlaySurface(((width+3)&~3), 2*height);
            return (DDovl01 != 0);
        }
        else
        {
            // Non-zero formats are four-character pixel format codes, passed to the variant that
            // takes a format.
            DDovl01 = WinDDPeer.DDCreateOverlaySurface4(((width+3)&~3), 2*height, format);
            return (DDovl01 != 0);
        }
    }

    /**
     * Cached across all canvases: 0 means not yet measured. svgahardcursor then becomes +1 when a
     * hardware cursor is assumed and -1 when not.
     */
    private static int pixelsize = 0;
    private static int svgahardcursor = 0;
    static boolean allowDirectDraw(int api)
    {
        if (pixelsize == 0)
            pixelsize = Toolkit.getDefaultToolkit().getColorModel().getPixelSize();

        if (svgahardcursor == 0)
        {
            WinPeerDirect3DCaps d3dcaps = new WinPeerDirect3DCaps();
            WinD3DPeer.GetDirect3DCaps(d3dcaps);
            // A hardware cursor is assumed when every capability word reads zero or when any
            // cursor capability bit is set; otherwise it is assumed absent.
            if ((d3dcaps.d3dcaps_Caps | d3dcaps.d3dcaps_Caps2 | d3dcaps.d3dcaps_Caps3 | d3dcaps.d3dcaps_CursorCaps | d3dcaps.d3dcaps_DevCaps) == 0 || d3dcaps.d3dcaps_CursorCaps != 0)
                svgahardcursor = +1;
            else
                svgahardcursor = -1;

            // This check can override the capability result to +1 on every first query.
            if (XXAP.okObscureRD())
            {
                svgahardcursor = +1;
            }

        }

        // overlay modes need more than 16 bits per pixel
        switch (api)
        {
        case 0x78:
        case 0x58:
        case 0x59:
            if (pixelsize <= 16)
                return false;
            break;
        }

        // these modes are refused without a hardware cursor
        switch (api)
        {
        case 0x78:
        case 0x58:
            if (svgahardcursor < 0)
                return false;
            break;
        }

        // Codes not named in either switch are always allowed.
        return true;
    }

    private synchronized void VFWclose()
    {
        // Resetting to 0 lets VFWopen open a fresh handle later.
        if (VFW != 0)
            WinPeer.DrawDibClose(VFW);
        VFW = 0;
    }

    private synchronized void VFWopen()
    {
        // Opens only once; later calls reuse the same handle until VFWclose.
        if (VFW == 0)
            VFW = WinPeer.DrawDibOpen();
    }

    protected int drawImage(Object ds, int apis[], Jpximage palimage[], Jpximage ci, int modedrawnresize, int modedrawnalg, int skip, Jpxywindow dw, Jpxy wp, int pyi, int lutisiden, double zoomrat, int o) throws JpxerrnoException, OutOfMemoryError
    {
        // Targets that are not Windows device contexts are handled entirely by the AWT superclass.
        if (!(ds instanceof WinHDC))
            return super.drawImage(ds, apis, palimage, ci, modedrawnresize, modedrawnalg, skip, dw, wp, pyi, lutisiden, zoomrat, o);

        final WinHDC hdc = (WinHDC)ds;
        // Tries the codes in the caller's order and returns at the first one that draws. The
        // result holds the code in the low 16 bits and the number of threads used above them; 0
        // means nothing drew, including for an empty array.
        for (int api=0; api<apis.length; api++)
        {
            if (apis[api] == 0x64)
            {
                // DCIDisplay
                int p = Thread.currentThread().getPriority();
                try
                {
                    Jpxywindow dw2 = dw;
                    try
                    {
                        // The thread runs at the highest priority only for the duration of the
                        // display call; the finally block restores the previous priority on
                        // success, failure and return.
                        Thread.currentThread().setPriority(10); // urgent and temporary
                        Jpxipl.pxio8_DCIDisplay(null, palimage[0], ci, 0, mode(modedrawnresize, modedrawnalg, zoomrat, palimage[0].wind, dw2), lutmode(lutisiden, viewlutlogD, viewlutismono), yignore(skip, palimage[0].wind, o), hdc.getHWND(), hdc.getHDC(), dw2, wp, cursorip[pyi]);
                        // Example: 0x64 | (1<<16) = 0x10064, one thread.
                        return 0x64 | (1<<16);
                    }
                    catch (JpxerrnoException e)
                    {
                        // A failure here never ends the method; control moves on to the other
                        // checks and to the next code.
                        if (e.errcode != -20 && e.errcode != -2)
                            ;
                    }
                }
                finally
                {
                    Thread.currentThread().setPriority(p); // restore
                }
            }

            if (apis[api] == 120 && XXAP.theMainFrame != null && allowDirectDraw(apis[api]))
            {
                // The primary surface is created on first use; if DirectDraw cannot be set up,
                // this code is skipped and the next one is tried.
                if (DDpri == 0)
                {
                    try
                    {
                        WinDDPeer.DirectDraw(XXAP.theMainFrame.gethWnd(), false);
                        DDpri = WinDDPeer.DDCreatePrimarySurface();
                    }
                    catch (WinPeerException e)
                    {
                        continue;
                    }
                }

                int p = Thread.currentThread().getPriority();
                try
                {
                    Jpxywindow dw2 = dw;
                    try
                    {
                        Thread.currentThread().setPriority(10); // urgent and temporary
                        Jpxipl.pxio8_DirectXDisplay(null, palimage[0], ci, 0, mode(modedrawnresize, modedrawnalg, zoomrat, palimage[0].wind, dw2), lutmode(lutisiden, viewlutlogD, viewlutismono), yignore(skip, palimage[0].wind, o), DDpri, dw2, hdc.getHWND(), hdc.getHDC(), wp, cursorip[pyi]);
                        return 0x78 | (1<<16);
                    }
                    catch (JpxerrnoException e)
                    {
                    }
                }
                finally
                {
                    Thread.currentThread().setPriority(p); // restore
                }
            }

            if (apis[api] == 0x76)
            {
                int nthread;
                try
                {
                    VFWopen();
                    // Uses as many threads as there are images, capped by modenthread. Example: 4
                    // images with modenthread 2 uses the threaded call with 2, and the return
                    // value is 0x76 | (2<<16) = 0x20076.
                    nthread = Math.min(JpximageCount(palimage), modenthread);
                    if (nthread > 1)
                        Jpxipl.pxio8t_DrawDibDisplay(nthread, null, palimage, ci, 0, mode(modedrawnresize, modedrawnalg, zoomrat, palimage[0].wind, dw), lutmode(lutisiden, viewlutlogD, viewlutismono), yignore(skip, palimage[0].wind, o), VFW, hdc.getHDC(), vgaaoidc(vgaaoi), wp, cursorip[pyi]);
                    else
                        Jpxipl.pxio8_DrawDibDisplay(null, palimage[0], ci, 0, mode(modedrawnresize, modedrawnalg, zoomrat, palimage[0].wind, dw), lutmode(lutisiden, viewlutlogD, viewlutismono), yignore(skip, palimage[0].wind, o), VFW, hdc.getHDC(), vgaaoidc(vgaaoi), wp, cursorip[pyi]);
                }
                catch (JpxerrnoException e)
                {
                    // Unlike the DCI and DirectX paths, DrawDib and GDI errors propagate to the
                    // caller instead of trying the next code.
                    throw e;
                }
                return 0x76 | (nthread<<16);
            }
            if (apis[api] == 0x67)
            {
                try
                {
                    Jpxipl.pxio8_GDIDisplay(null, palimage[0], ci, 0, mode(modedrawnresize, modedrawnalg, zoomrat, palimage[0].wind, dw), lutmode(lutisiden, viewlutlogD, viewlutismono), yignore(skip, palimage[0].wind, o), hdc.getHDC(), vgaaoidc(vgaaoi), wp, cursorip[pyi]);
                    return 0x67 | (1<<16);
                }
                catch (JpxerrnoException e)
                {
                    throw e;
                }
            }
        }

        return 0;
    }

    protected int syncPaint1()
    {
        WinHDC dc = null;
        try
        {
            // Stays 0 unless a paint succeeds; a nonzero value is returned at once.
            int lockstatus = 0;
            // Fast path: when the method list and area are unchanged, only the method that drew
            // last is retried, without touching other groups.
            if (!apischanged && apidrawn != 0)
            {
                int apis[] = new int[1];
                apis[0] = apidrawn;
                switch (apis[0])
                {
                case 0x58:
                case 0x59:
                    lockstatus = syncPaintDDX2(apis);
                    break;
                case 0x61:
                    lockstatus = super.syncPaint1();
                    break;
                default:
                    try
                    {
                        // The device context is created lazily, at most once per call, and freed
                        // in the outer finally block.
                        if (dc == null)
                            dc = new WinHDC(gethWnd(), 1, true);
                        lockstatus = syncPaintAPI(dc, apis, false);
                    }
                    catch (WinPeerException e)
                    {
                        ErrLog.post(this, e);
                    }
                    break;
                }
            }
            if (lockstatus != 0)
                return lockstatus;

            // Walks the groups in order. Each group is dispatched on its first code, so a padding
            // row of zeros goes to the default branch.
            for (int i=0; i<apiss.length; i++)
            {
                switch (apiss[i][0])
                {
                case 0x58:
                case 0x59:
                    lockstatus = syncPaintDDX2(apiss[i]);
                    break;
                case 0x61:
                    // Any DirectDraw overlay is turned off before a non-DirectDraw method draws,
                    // so it cannot stay visible over the new output.
                    DDoff();
                    lockstatus = super.syncPaint1();
                    break;
                default:
                    DDoff();
                    try
                    {
                        if (dc == null)
                            dc = new WinHDC(gethWnd(), 1, true);
                        lockstatus = syncPaintAPI(dc, apiss[i], false);
                    }
                    catch (WinPeerException e)
                    {
                        ErrLog.post(this, e);
                    }
                    break;
                }

                if (lockstatus != 0)
                {
                    // Once a group succeeds, apischanged is cleared so the next paint takes the
                    // fast path with the new apidrawn.
                    apischanged = false;
                    break;
                }
            }
            return lockstatus;
        }
        finally
        {
            if (dc != null)
                dc.free();
        }
    }

    /**
     * Tries each DirectDraw code in the group: it ensures a primary surface and an overlay of the
     * right size and format, renders the view image into the overlay, shows it keyed over the
     * window, then repaints the key colour, painters, cursor and drawers through GDI. Returns the
     * code | (1<<16) on success; a failure to show the overlay moves on to the next code, and the
     * listed exceptions end the call with 0.
     */
    private int syncPaintDDX2(int apis[])
    {
        for (int i=0; i<apis.length; i++)
        {
            if (allowDirectDraw(apis[i]))
            {
                try
                {
                    // Takes the drawer overlay up before the overlay changes, matching the
                    // cursor-down calls after the GDI painting below.
                    if (drawerlist.size() != 0 && vgaaoi != null)
                        doID0(true, false, null, 0, null, null); // cursor up within DirectDraw
                    if (DDpri == 0)
                    {
                        WinDDPeer.DirectDraw(XXAP.theMainFrame.gethWnd(), false);
                        DDpri = WinDDPeer.DDCreatePrimarySurface();
                    }
                    if (DDpri == 0)
                        continue;
                    // A change of area size or of format code invalidates both the surface and the
                    // painted key area.
                    if (DDovlwidth != vgaaoi.xdim() || DDovlheight != vgaaoi.ydim() || apis[i] != DDovlformat)
                    {
                        DDfree();
                        this.DDchromad = false;
                    }
                    // Creates a surface only when there is neither a combined surface nor a
                    // complete pair.
                    if (DDovl01 == 0 && (DDovl0 == 0 || DDovl1 == 0))
                    {
                        // 0x58 uses the plain surface, and any other allowed code asks for a YUV
                        // surface.
                        if (apis[i] == 0x58)
                        {
                            DDcreate(vgaaoi.xdim(), vgaaoi.ydim(), 0);
                        }
                        else
                        {
                            // try the YUV 4:2:2 byte orders in turn
                            if (DDcreate(vgaaoi.xdim(), vgaaoi.ydim(), IntX.CCCC('U', 'Y', 'V', 'Y')))
                                ;
                            else if (DDcreate(vgaaoi.xdim(), vgaaoi.ydim(), IntX.CCCC('V', 'Y', 'U', 'Y')))
                                ;
                            else if (DDcreate(vgaaoi.xdim(), vgaaoi.ydim(), IntX.CCCC('Y', 'U', 'Y', 'V')))
                                ;
                            else if (DDcreate(vgaaoi.xdim(), vgaaoi.ydim(), IntX.CCCC('Y', 'V', 'Y', 'U')))
                                ;
                        }
                        // Recorded even when creation failed; the next call then tries creation
                        // again, because DDovl01 is still 0.
                        DDovlformat = apis[i];
                        DDovlwidth = vgaaoi.xdim();
                        DDovlheight = vgaaoi.ydim();
                    }
                    if (DDovl01 != 0 || (DDovl0 != 0 && DDovl1 != 0))
                    {
                        int p = Thread.currentThread().getPriority();
                        try
                        {
                            Point offsXY = getLocationOnScreen();
                            Thread.currentThread().setPriority(10); // urgent and temporary
                            if (apiDDdualbuf != 0)
                                DDovlN = apiDDdualbuf-1; // from 1..2 convert to 0..1
                            if (DDovl01 != 0)
                            {
                                // Renders into half DDovlN of the double-height surface. Example:
                                // ydim 480 with DDovlN 1 writes rows 480 to 960.
                                Jpxipl.pxio8_DirectXDisplay(null, viewipN[0], viewlut3, 0, mode(modedrawnresize, modedrawnalg, zoomratio, viewipN[0].wind, new Jpxywindow(0, DDovlN*vgaaoi.ydim(), vgaaoi.xdim(), (DDovlN+1)*vgaaoi.ydim())), lutmode(lutpremode, viewlutlogD, viewlutismono), yignore(modedrawnskip, viewipN[0].wind, modeorient), DDovl01, new Jpxywindow(0, DDovlN*vgaaoi.ydim(), vgaaoi.xdim(), (DDovlN+1)*vgaaoi.ydim()), 0, 0, null, null);
                            }
                            else
                            {
                                Jpxipl.pxio8_DirectXDisplay(null, viewipN[0], viewlut3, 0, mode(modedrawnresize, modedrawnalg, zoomratio, viewipN[0].wind, new Jpxywindow(0, 0, vgaaoi.xdim(), 1*vgaaoi.ydim())), lutmode(lutpremode, viewlutlogD, viewlutismono), yignore(modedrawnskip, viewipN[0].wind, modeorient), (DDovlN == 0 ? DDovl0 : DDovl1), new Jpxywindow(0, 0, vgaaoi.xdim(), 1*vgaaoi.ydim()), 0, 0, null, null);
                            }
                            // Converts the key colour into the primary surface's pixel value for
                            // the overlay's colour-key match.
                            int dwColorMatch = WinDDPeer.DDColorMatch(DDpri, DDchromakey.getRed(), DDchromakey.getGreen(), DDchromakey.getBlue());
                            int ok;
                            if (DDovl01 != 0)
                            {
                                ok = WinDDPeer.DDUpdateOverlay(DDovlshown = DDovl01, 0, DDovlN*DDovlheight, vgaaoi.xdim(), vgaaoi.ydim(), DDpri, offsXY.x, offsXY.y, vgaaoi.xdim(), vgaaoi.ydim(), (apiDDchromakey != 0 ? 0x43 : 0x53), dwColorMatch, apiDDwaitVB != 0);
                            }
                            else
                            {
                                ok = WinDDPeer.DDUpdateOverlay(DDovlshown = (DDovlN == 0 ? DDovl0 : DDovl1), 0, 0, vgaaoi.xdim(), vgaaoi.ydim(), DDpri, offsXY.x, offsXY.y, vgaaoi.xdim(), vgaaoi.ydim(), (apiDDchromakey != 0 ? 0x43 : 0x53), dwColorMatch, apiDDwaitVB != 0);
                            }
                            // A nonzero status means the overlay was not shown; continue runs the
                            // finally block and tries the next code.
                            if (ok != 0)
                                continue;
                            // Flips to the other half for the next frame; when apiDDdualbuf is
                            // nonzero the half is set again from it at the start of each paint, so
                            // the flip only alternates halves when it is 0.
                            DDovlN ^= 1;
                        }
                        finally
                        {
                            Thread.currentThread().setPriority(p); // restore
                        }
                        if (painterlist.size() > 0)
                        {
                            WinHDC dc = null;
                            try
                            {
                                dc = new WinHDC(gethWnd(), 1, true);
                                setupPaintImage();
                                // The painted image starts as solid key colour, so after the GDI
                                // copy only the painters' own pixels hide the overlay.
                                Jpxipl.pxip8_pixset3(null, paintedimageN[0], AwtX.toBGR(DDchromakey,8));
                                try
                                {
                                    for (int j = 0; j<painterlist.size(); j++)
                                    {
                                        ImagePainter painter = (ImagePainter)painterlist.elementAt(j);
                                        painter.ipPaint(paintedimageN[0], iv);
                                    }
                                }
                                catch (ArrayIndexOutOfBoundsException ignore)
                                {
                                }
                                Jpxipl.pxio8_GDIDisplay(null, paintedimageN[0], null, 0, 0x31, 0, 0, dc.getHDC(), vgaaoidc(vgaaoi), null, null);
                                // Everything drawers had drawn was covered by the copy above, so
                                // their record of drawn items is emptied before they draw again.
                                drawerdrawnlist.removeAllElements(); // we have drawn above
                                if (cursordrawnxy != null)
                                    Jpxipl.pxio8_GDICursor(null, viewipN[0], mode(modedrawnresize, modedrawnalg, zoomratio, viewipN[0].wind, vgaaoidc(vgaaoi)), yignore(modedrawnskip, viewipN[0].wind, modeorient), dc.getHDC(), vgaaoidc(vgaaoi), cursordrawnxypan, cursorip[1]);
                                if (drawerlist.size() != 0)
                                    doID1(dc, false, true, null, 0, null, null); // cursor down
                                // Painter output replaced the key fill, so the next frame must
                                // refill the key area.
                                DDchromad = false;
                            }
                            finally
                            {
                                if (dc != null)
                                    dc.free();
                            }
                        }
                        else
                        {
                            // The key fill is skipped when it is already in place and neither a
                            // cursor nor drawers need a clean surface to draw on.
                            if (!DDchromad || cursordrawnxy != null || drawerlist.size() != 0)
                            {
                                WinHDC dc = null;
                                try
                                {
                                    dc = new WinHDC(gethWnd(), 1, true);
                                    DDPaintChromaKey(dc, vgaaoidc(vgaaoi), DDchromakey);
                                    drawerdrawnlist.removeAllElements(); // we have drawn above
                                    this.DDchromad = true;
                                    if (cursordrawnxy != null)
                                        Jpxipl.pxio8_GDICursor(null, viewipN[0], mode(modedrawnresize, modedrawnalg, zoomratio, viewipN[0].wind, vgaaoi), yignore(modedrawnskip, viewipN[0].wind, modeorient), dc.getHDC(), vgaaoidc(vgaaoi), cursordrawnxypan, cursorip[1]);
                                    if (drawerlist.size() != 0)
                                        doID1(dc, false, true, null, 0, null, null); // cursor down
                                }
                                finally
                                {
                                    if (dc != null)
                                        dc.free();
                                }
                            }
                        }
                        // Success updates the paint statistics before returning the code with one
                        // thread in the high bits.
                        updatecount++;
                        updatetime = XXAP.currentTimeMillis();
                        return apis[i] | (1<<16);
                    }
                }
                catch (WinPeerException e)
                {
                    ErrLog.post(this, e);
                    return 0; // not lockstatus for repaint
                }
                catch (JpxerrnoException e)
                {
                    ErrLog.post(this, e);
                    return 0; // not lockstatus for repaint
                }
                catch (IllegalComponentStateException e) // component not showing on screen
                {
                    // getLocationOnScreen throws this when the component is not showing, and the
                    // paint is treated as not done.
                    return 0; // not lockstatus for repaint
                }
            }
        }
        return 0;
    }

    /**
     * Returns the area unchanged; every device-context area in this class passes through here.
     */
    private Jpxywindow vgaaoidc(Jpxywindow aoi)
    {
        return aoi;
    }

    protected void doID0(boolean cursorinit, boolean depaint, Point xy, int nthread, ImageDrawer drawer, ImageDrawer drawee)
    {
        int apis = 0;

        if (noPaint())
            return;

        // The local apis starts and stays 0, so only a last method of 0x61 goes to the superclass
        // path.
        if (apis == 0 && apidrawn != 0x61)
        {
            WinHDC dc = null;
            try
            {
                // Device context creation and drawing happen under the object lock, which dispose
                // also takes.
                synchronized(this)
                {
                    dc = new WinHDC(gethWnd(), 1, true);
                    doID1(dc, cursorinit, depaint, xy, nthread, drawer, drawee);
                }
            }
            catch (JpxerrnoException e)
            {
                ErrLog.post(this, e);
            }
            catch (WinPeerException e)
            {
                ErrLog.post(this, e);
            }
            finally
            {
                if (dc != null)
                    dc.free();
            }
        }
        else
        {
            super.doID0(cursorinit, depaint, xy, nthread, drawer, drawee);
        }
    }

    protected void doID1(Object ds, boolean cursorinit, boolean depaint, Point xy, int nthread, ImageDrawer drawer, ImageDrawer drawee) throws JpxerrnoException
    {
        // Targets other than WinHDC are ignored without drawing.
        if (!(ds instanceof WinHDC))
            return;
        final WinHDC dc = (WinHDC)ds;
        Jpximage ci = null;
        try
        {
            Jpxywindow aoi = vgaaoidc(vgaaoi);
            ci = new Jpximage();
            // Wraps the window's device context as an image over the area of interest, so doID2
            // can draw drawers on it like any other image; it is destroyed in finally.
            ci.pximage_hDC(dc.getHDC(), new Jpxy(aoi.sex, aoi.sey), aoi.nwx, aoi.nwy, 0x43);
            doID2(ci,cursorinit, depaint, xy, nthread, drawer, drawee);
        }
        finally
        {
            if (ci != null)
                ci.destruct();
        }
    }

    protected void doCursor1()
    {
        // For all methods except 0x61, the cursor is drawn here on a native device context; 0x61
        // uses the superclass.
        if (apidrawn != 0x61)
        {
            WinHDC dc = null;
            try
            {
                dc = new WinHDC(gethWnd(), 1, true);
                try
                {
                    // Drawers are lifted before the cursor moves and put back after, so the cursor
                    // never draws over a stale drawer image; each step logs its own error so the
                    // others still run.
                    if (drawerlist.size() != 0 && vgaaoi != null)
                        doID1(dc, true, false, null, 0, null, null); // cursor up
                }
                catch (JpxerrnoException e)
                {
                    ErrLog.post(this, e);
                }
                doCursor2(dc);
                try
                {
                    if (drawerlist.size() != 0 && vgaaoi != null)
                        doID1(dc, false, true, null, 0, null, null); // cursor down
                }
                catch (JpxerrnoException e)
                {
                    ErrLog.post(this, e);
                }
            }
            catch (WinPeerException e)
            {
                ErrLog.post(this, e);
            }
            finally
            {
                if (dc != null)
                    dc.free();
            }
        }
        else
        {
            super.doCursor1();
        }
    }

    protected void drawCursor2(Object dc, Jpximage ci, int viewip, int comcontr, Jpxy hotspot2, Jpxy cursorsize)
    {
        if (dc instanceof WinHDC)
        {
            try
            {
                // The second buffer is refilled with the current cursor colour on each call, and
                // the superclass is then also called for every target type.
                Jpxipl.pxip8_pixset3(null, cursorip[2], AwtX.toBGR(cursorcolor,8));
                Jpxipl.pxio8_GDICursor2(null, ci, viewip, comcontr, ((WinHDC)dc).getHDC(), vgaaoidc(vgaaoi), hotspot2, cursorsize, cursorip[1], cursorip[2]);
            }
            catch (JpxerrnoException e)
            {
                ErrLog.post(this, e);
            }
        }
        super.drawCursor2(dc, ci, viewip, comcontr, hotspot2, cursorsize);
    }

    protected void drawCursor(Object dc, Jpximage ci, int viewip, int comcontr, Jpxy hotspot, boolean init)
    {
        if (dc instanceof WinHDC)
        {
            try
            {
                // The colour buffer is refilled only on init; other calls reuse the colour already
                // stored in cursorip[1].
                if (init)
                    Jpxipl.pxip8_pixset3(null, cursorip[1], AwtX.toBGR(cursorcolor,8));
                Jpxipl.pxio8_GDICursor(null, ci, viewip, comcontr, ((WinHDC)dc).getHDC(), vgaaoidc(vgaaoi), hotspot, cursorip[1]);
            }
            catch (JpxerrnoException e)
            {
                ErrLog.post(this, e);
            }
        }
        else
        {
            super.drawCursor(dc, ci, viewip, comcontr, hotspot, init);
        }
    }

    protected void initCursorData(int index) throws JpxerrnoException
    {
        // index must select an allocated slot, 1 or 2; slot 0 holds null.
        Jpxipl.pxip8_pixset3(null, cursorip[index], AwtX.toBGR(cursorcolor,8));
        super.initCursorData(index);
    }

    public void setDisplayAPI(int apis[], int apiDDdualbuf, int apiDDwaitVB, int apiDDchromakey)
    {
        // Calls arriving after disposal begins are ignored.
        if (disposing)
            return;
        synchronized(this)
        {
            // An identical list and options return without re-setup or repaint.
            if (this.apis.length == apis.length && MuiPeer.intArrayEqual(this.apis, apis, apis.length) && this.apiDDdualbuf == apiDDdualbuf && this.apiDDwaitVB == apiDDwaitVB && this.apiDDchromakey == apiDDchromakey)
                return;
            // A copy is stored so the caller can change its array afterwards without affecting
            // this canvas.
            this.apis = apis.clone();
            this.apiDDdualbuf = apiDDdualbuf;
            this.apiDDwaitVB = apiDDwaitVB;
            this.apiDDchromakey = apiDDchromakey;

            // partition apis[] into several apiss[][] of same mode
            // in case one does not work fall back to other
            apiss = new int[apis.length][apis.length];

            {
                // Consecutive codes with the same family key, 0x58 for 0x58 and 0x59, 0x61 for
                // itself, 0x67 for all others, share a row. Example: {0x64, 0x67, 0x58, 0x59,
                // 0x61} gives rows {0x64,0x67}, {0x58,0x59}, {0x61}, and the remaining rows stay
                // zero. The same family split by another family starts a new row.
                int api1 = 0;
                for (int a = 0, p = 0, i = 0, j = 0; a<this.apis.length; a++)
                {
                    p = 0;
                    int api;
                    switch (apis[a])
                    {
                    case 0x58:
                    case 0x59:
                        api = 0x58;
                        break;
                    case 0x61:
                        api = 0x61;
                        break;
                    default:
                        api = 0x67;
                        break;
                    }
                    if (api != api1 && api1 != 0)
                    {
                        i++;
                        j = 0;
                        apiss[i][j] = apis[a];
                    }
                    else
                        apiss[i][j] = apis[a];
                    j++;
                    api1 = api;
                }
            }

            // Forces syncPaint1 to walk the new groups instead of retrying the last method.
            apischanged = true;
        }
        // Runs outside the lock, so the repaint it starts does not run while this method holds the
        // object lock.
        resetupAndRepaint();
    }

    protected boolean syncPaintSetup(Jpximage ci) throws WinPeerException, JpxerrnoException
    {
        // Returns false whenever the superclass setup does; otherwise this class adds no checks of
        // its own.
        if (!super.syncPaintSetup(ci))
            return false;

        return true;
    }

}
