/**
 * An image interface to a PIXCI(R) video frame grabber.
 */

class PXLIBImageObj extends VideoImageObj {
    /**
     * Library handle through which every descriptor, state, device-info and buffer-status call in
     * this class is made.
     */
    protected Kpxlib pxlib;
    /**
     * Hardware unit number; library calls select it as the bit 1 << unit, so unit 2 is passed as
     * 4.
     */
    protected int unit = 0;
    /**
     * Added to 31232 in every state-related library call, so each object reads and initializes
     * from its own state.
     */
    protected int defineState = 0;
    protected int multiplemode;
    /**
     * Bit mask of units; getVideoControlUnitCount counts its set bits.
     */
    protected int videocontrolmap;
    /**
     * Kept at 1 or more by configure and reconfigure, even when the library reports zero.
     */
    protected int upc = 1; // #boards per camera.
    /**
     * Set by addViewer when a PIXCIImageViewer is attached; makeVorker uses it to choose between a
     * full control viewer and a secondary viewer.
     */
    protected PIXCIImageViewer videoControlViewer = null;
    /**
     * Message template used by initPximage3 when XXAP.isLiteVersion() is true; {0} receives the
     * reduced buffer count, {1} the software name, {2} the board model and {3} the megabyte cap.
     */
    protected Frase mesgBufs0 = new Frase("");
    /**
     * Same placeholders as mesgBufs0, used when XXAP.isLiteVersion() is false.
     */
    protected Frase mesgBufs1 = new Frase("");

    public PXLIBImageObj(String name, String descrip, int unit,
            int videocontrolmap,
            int defineState, int multiplemode, Kpxlib pxlib)
            throws JpxerrnoException {
        super(name, descrip);
        this.unit = unit;
        this.videocontrolmap = videocontrolmap;
        this.defineState = defineState;
        this.multiplemode = multiplemode;
        this.pxlib = pxlib;

        MoiFrases mf = new MoiFrases(this.getClass());
        // PXLIBImageObj.mesgBufs0
        mesgBufs0 = mf.fxyz("The number of available frame buffers at " +
                            "the current resolution is limited to {0}.\n" +
                            "This {1} version " +
                            "supports a maximum of {3} MByte " +
                            "of frame buffer memory " +
                            "for use with the {2} " +
                            "(but does allow one full resolution frame " +
                            "buffer w/out size restriction).\n");
        // PXLIBImageObj.mesgBufs1
        mesgBufs1 = mf.fxyz("The number of available frame buffers at " +
                            "the current resolution is limited to {0}.\n" +
                            "The authorization key was not found or " +
                            "invalid; " +
                            "{1}, without key, is limited to a maximum of " +
                            "{3} MByte of frame buffer memory " +
                            "for use with the {2} " +
                            "(but does allow one full resolution frame " +
                            "buffer regardess of size).\n");

        // Runs last so that pxlib, unit, defineState and both message templates are set, since
        // initPximage3 reads them and may format a warning.
        configure();
    }

    // Returns alternate image's name if set.
    public String getName() {
        // Here and in the accessors below, an alternate image set through setAlternateImage takes
        // over the answer completely.
        ImageObj ao = this.altimageobj;
        return (ao != null) ? ao.getName() : super.getName();
    }

    // Returns alternate image's description if set.
    public String getDescription() {
        ImageObj ao = this.altimageobj;
        return (ao != null) ? ao.getDescription() : super.getDescription();
    }

    /**
     * Cached descriptor of the whole frame-buffer set; accessors clone or read it under its own
     * monitor, and reconfigure refills it in place.
     */
    protected Jpximage3 image3 = new Jpximage3(14);
    /**
     * Fills the cached descriptor, then reads the pixel hint and the boards-per-camera count; the
     * cache must be filled first because getRawPximage checks its index against image3.imdim.sez.
     */
    protected void configure() throws JpxerrnoException {
        Jpximage pximage = null;
        try {
            // Query image parm ranges.
            initPximage3(image3);
            // The temporary descriptor is used only for its pixel hint, and the finally block
            // destructs it even if the state query fails.
            pximage = getRawPximage(33, 0);
            isBayer = pximage.d.pixelhint == 33;
            Kpxvidstate vidstate = new Kpxvidstate();
            pxlib.getState(0, 31232 + defineState, vidstate);
            // Zero or negative boards-per-camera counts become 1, so callers can divide by
            // getUnitsPerCamera.
            upc = Math.max(1, vidstate.vidformat.boardspercamera);
        } catch (JpxerrnoException e) {
            throw e;
        } finally {
            if (pximage != null) pximage.destruct();
        }
    }

    /**
     * Adjust number of frame buffers for
     * demo/lite version restrictions.
     */
    private int lastTweakMesgBufs = 0;
    private long lastTweakMesgTime = 0;
    /**
     * Called from configure, reconfigure and isReconfigureNeeded, so every descriptor they build
     * gets the same buffer-count cap.
     */
    protected void initPximage3(Jpximage3 image) throws JpxerrnoException {
        initPximage3(image, 0);
    }
    protected void initPximage3(Jpximage3 image, int inflag)
            throws JpxerrnoException {
        // The library fills the descriptor first; everything after this only lowers
        // image.imdim.sez and image.wind.sez.
        pxlib.initPximage3(
                1 << unit, /* select unit */
                image,
                inflag,
                0,
                31232 + defineState,
                0,
                0);

        // Adjust number of frame buffers.
        int liteMbytes = 0;
        // With 4-byte pixel pointers, boards with on-board frame buffers and CView style
        // applications return before any cap is set; otherwise lite mode sets the cap and demo
        // mode clears it again.
        if (Jpximage.pixelptrsize() == 4)
        {
            // If board has on-board frame buffers, then allow it.
            if (pxlib.hasOnBoardFrameBuffers(unit))
                return;
            // If CView style application, then allow it.
            if (XXAP.isCViewStyle())
                return;
            if (XxapIpr.isLiteMode(false))
                liteMbytes = maxLiteMbytes();
            if (XxapIpr.isDemoMode(false))
                liteMbytes = 0; /* allow normal buffering in demo mode */
        }
        // With 8-byte pointers the checks run in order, so lite overrides the limited-mode cap and
        // demo overrides both.
        if (Jpximage.pixelptrsize() == 8)
        {
            // If board has on-board frame buffers, then allow it.
            if (pxlib.hasOnBoardFrameBuffers(unit))
                return;
            if (XxapIpr.isLtdMode(false)) liteMbytes = maxLtdMbytes();
            if (XxapIpr.isLiteMode(false)) liteMbytes = maxLiteMbytes();
            if (XxapIpr.isDemoMode(false)) liteMbytes = 0;
        }
        // A cap of zero means no restriction, and the descriptor is left as the library filled it.
        if (liteMbytes == 0) return;
        // Get current buffer size.
        try {
            Kpxvidstate vidstate = new Kpxvidstate();
            pxlib.getState(0,
                    31232 + defineState,
                    vidstate);
            // Size of one frame in bytes, used as the divisor for the buffer count below.
            long bufsize = vidstate.vidres.frame.pdodalsf; // bytes per frame
            // Get capacity in bytes.
            long capacity = pxlib.getKpxdevinfo(unit).memsize;
            // Worked case: a 256 MByte cap is 268435456 bytes, so a board with 512 MByte is
            // treated as having 268435456.
            capacity = Math.min(capacity, liteMbytes * 1024L * 1024L);
            // Buffers that fit in the capacity, kept between 1 and what the library offered. With
            // 268435456 bytes and 1048576-byte frames this gives 256; with frames larger than the
            // capacity it still gives 1.
            int defaultSez = Math.min(Math.max((int) (capacity / bufsize), 1),
                    image.imdim.sez);
            // Warns only when the count is actually reduced, and only if the count differs from
            // the last warning or more than 300000 ms have passed since it.
            if (defaultSez < image.imdim.sez &&
                (lastTweakMesgBufs != defaultSez ||
                    System.currentTimeMillis() - lastTweakMesgTime > 300000)) {

                ErrLog.postWarningECS(0, this,
                        Frase.format(XXAP.isLiteVersion() ? mesgBufs0 : mesgBufs1,
                        new Frase(Integer.toString(defaultSez)),
                        new Frase(XXAP.getSoftNT()),
                        new Frase(pxlib.modelName(pxlib.getConfModel(unit),
                            true)),
                        new Frase(Integer.toString(liteMbytes))));
                lastTweakMesgTime = System.currentTimeMillis();
                lastTweakMesgBufs = defaultSez;
            }
            // Both the dimension and the window are cut to the same depth so they stay consistent.
            image.imdim.sez = defaultSez;
            image.wind.sez = defaultSez;
        } catch (JpxerrnoException e) {
            /* ignore */
        }
        // If the state or device query fails, the exception is swallowed and the descriptor keeps
        // the library's full buffer count.
        return;
    }

    /**
     * The destroying check returns early if destruction is already under way; otherwise the cached
     * descriptor is released under this object's lock after the superclass is torn down.
     */
    public void destruct() {
        if (destroying) return;
        super.destruct();

        synchronized (this) {
            if (image3 != null) image3.destruct();
        }
    }

    // Title for the viewer; may be overridden by a property.
    private String makeVorkerTitle(int count) {
        // Looks up a property keyed by unit and viewer count, such as videoviewer.xc.title.0.1 for
        // unit 0 and count 1. Without one, the default title ends in count + 1, so count 1 yields
        // a title ending in 2.
        if (XXAP.isPuttFitStyle())
            return getName();
        String tkey = "videoviewer.xc.title." + Integer.toString(unit) +
                "." + Integer.toString(count);
        String title = XXAP.getPropS(tkey, null);
        if (title != null) return title;
        return getName() + MuiDialog.xTcs() + xViewN + (count + 1);
    }
    // Script title: adds (count+1) to distinguish multiple viewer windows.
    private String makeVorkerScriptTitle(int count) {
        // The same one-based numbering as makeVorkerTitle, but built with MuiDialog.eTcs() and
        // eViewN, and with no property override.
        if (XXAP.isPuttFitStyle())
            return getName();
        return getName() + MuiDialog.eTcs() + eViewN + (count + 1);
    }

    /**
     * Creates viewer.    See {@link ImageVorker#makeVorker ImageVorker.makeVorker}.
     */
    public ImageVorker makeVorker(MuiFrame parentFrame, MuiParms vorkerParms,
            String options) {
        ImageVorker viewer = null;
        // Reads the field once, so the viewer-type choice and the parameters passed to
        // PIXCIImageViewer2 come from the same viewer.
        PIXCIImageViewer videoControlViewer = this.videoControlViewer;

        /* Put up a viewer. */
        if (videoControlViewer == null) {
            // If combined main viewer and first ImageObj
            // for the current LibClient, then use main viewer for this
            // first Viewer.
            if (XXAP.combinedMainViewer() &&
                    XCAPFrame.indexLibClientUnit(pxlib, getUnitID()) == 0) {
                // If ROS FIDS style...
                if (XXAP.isROSFidsStyle())
                    viewer = new ROSFIDSPIXCIImageViewer(parentFrame, this,
                            new Frase(makeVorkerTitle(getVorkerCount())),
                            makeVorkerScriptTitle(getVorkerCount()),
                            options + ",ShowShortcuts", pxlib);
                else
                    viewer = new PIXCIMainImageViewer(parentFrame, this,
                            new Frase(makeVorkerTitle(getVorkerCount())),
                            makeVorkerScriptTitle(getVorkerCount()),
                            options + ",ShowShortcuts", pxlib);
            }
            else
                viewer = new PIXCIImageViewer(parentFrame, this,
                        new Frase(makeVorkerTitle(getVorkerCount())),
                        makeVorkerScriptTitle(getVorkerCount()),
                        options + ",ShowShortcuts", pxlib);
        } else
            viewer = new PIXCIImageViewer2(parentFrame, this,
                    new Frase(makeVorkerTitle(getVorkerCount())),
                    makeVorkerScriptTitle(getVorkerCount()),
                    (ImageViewer1Parms) videoControlViewer.getParms(),
                    options);
        viewer.showIV();
        return viewer;
    }

    // Associates a viewer with the imageobj.
    public void addViewer(ImageVorker viewer) {
        // Only PIXCIImageViewer instances become the control viewer; other viewer kinds are
        // registered without changing it.
        if (viewer instanceof PIXCIImageViewer) {
            videoControlViewer = (PIXCIImageViewer) viewer;
        }
        super.addViewer(viewer);
    }

    // Disassociates a viewer with the imageobj.
    public void removeViewer(ImageVorker viewer) {
        // Removing a PIXCIImageViewer clears the reference, so the next makeVorker builds a
        // control viewer again.
        if (viewer instanceof PIXCIImageViewer) {
            videoControlViewer = null;
        }
        super.removeViewer(viewer);
    }

    // Returns ImageVorkerVideo associated with this object.
    public ImageVorkerVideo getImageVorkerVideo() {
        return videoControlViewer;
    }

    //=== ACCESS ===

    // Returns old-style image descriptor.
    // No filters applied.
    public Jpximage getRawPximage(int rawPixelRequest, int index) {
        // Resolves the buffer index in a fixed order: first the double-buffer substitution, then
        // the logical-to-physical map, then a range check against the cached depth, which throws
        // IllegalArgumentException when out of range.
        ImageObj ao = this.altimageobj;
        if (ao != null)
            return ao.getRawPximage(rawPixelRequest, index);

        // The substitution is read under this object's lock, the same lock setDoubleBuffer writes
        // under, so orig and replace are seen as a pair.
        synchronized (this) {
            if (doublebufOrig == index)
                index = doublebufReplace;
        }
        ImageMapBf mapBf = this.mapBf;
        if (mapBf != null)
            index = mapBf.mapLogicalToPhysical(index);
        synchronized (image3) {
            if (index < 0 || index >= image3.imdim.sez)
                throw new IllegalArgumentException();
        }
        Jpximage pximage = new Jpximage(14);
        try {
            // The index is zero-based here, while the library receives index + 1. On a library
            // error the failure is posted and the descriptor is still returned.
            pxlib.initPximage(
                    1 << unit, /* select unit */
                    pximage,
                    rawPixelRequest,
                    0,
                    31232 + defineState,
                    index + 1,
                    0);
        } catch (JpxerrnoException e) {
            ErrLog.post(this, e);
        }
        return pximage;
    }
    // Returns image descriptor.
    // No filters applied.
    // Returned descriptor must be destructed.
    public Jpximage3 getRawPximage3(int rawPixelRequest)
            throws JpxerrnoException {
        ImageObj ao = this.altimageobj;
        if (ao != null)
            return ao.getRawPximage3(rawPixelRequest);

        // Raw and special pixel requests get a freshly initialized descriptor, which also passes
        // through the buffer-count cap. All other requests get a clone of the cache.
        Jpximage3 image;
        synchronized (image3) {
            // Raw?
            if (rawPixelRequest == 33) {
                image = new Jpximage3(14);
                initPximage3(image, 33);
            // Other special requests?
            } else if (rawPixelRequest == 4129 ||
                    rawPixelRequest == 8225 ||
                    rawPixelRequest == 12321 ||
                    rawPixelRequest == 16417) {
                image = new Jpximage3(14);
                initPximage3(image, rawPixelRequest);
            // Else ...
            } else {
                image = (Jpximage3) image3.clone();
            }
        }
        ImageMapBf mapBf = this.mapBf;
        // Only a rotating buffer map needs a derived descriptor; it is built with the map's
        // offset.
        if (!(mapBf instanceof ImageMapBfRotate)) return image;
        try {
            Jpximage3 imageCopy = new Jpximage3();
            imageCopy.pximage3_def3from3(image,
                    ((ImageMapBfRotate) mapBf).getOffset(), 0);
            return imageCopy;
        } catch (JpxerrnoException e) {
            // On failure the descriptor built above is destructed before rethrowing, so the caller
            // receives nothing to release.
            image.destruct();
            throw e;
        }
    }

    // For filtered access.
    public Jpximage getFilteredPximage(
            int rawPixelRequest, int index, int borderfactor)
            throws JpxerrnoException {
        // The filtered accessors all pass the alternate image, when one is set, or this object as
        // the source to the static ImageObj helpers.
        ImageObj ao = this.altimageobj;
        if (ao != null)
            return ImageObj.getFilteredPximage(rawPixelRequest, index,
                borderfactor, ao);
        return ImageObj.getFilteredPximage(rawPixelRequest, index,
            borderfactor, this);
    }
    public Jpximage3 getFilteredPximage3(int rawPixelRequest, int zPane)
            throws JpxerrnoException {
        ImageObj ao = this.altimageobj;
        if (ao != null)
            return ImageObj.getFilteredPximage3(rawPixelRequest, zPane, ao);
        return ImageObj.getFilteredPximage3(rawPixelRequest, zPane, this);
    }
    public Jpximage getFilteredPximage3Stack(int rawPixelRequest, int zPane,
            Jpxywindow window, int bwindx, int tez, int tskip)
            throws JpxerrnoException {
        ImageObj ao = this.altimageobj;
        if (ao != null)
            return
                ImageObj.getFilteredPximage3Stack(
                rawPixelRequest,
                zPane, ao, window, bwindx, tez, tskip);
        return
            ImageObj.getFilteredPximage3Stack(rawPixelRequest,
            zPane, this, window, bwindx, tez, tskip);
    }
    public Jpximage getFilteredPximage(Jpximage image,
            int rawPixelRequest, int index, int borderfactor)
            throws JpxerrnoException {
        ImageObj ao = this.altimageobj;
        if (ao != null)
            return ImageObj.getFilteredPximage(image, rawPixelRequest, index,
                borderfactor, ao);
        return ImageObj.getFilteredPximage(image, rawPixelRequest, index,
            borderfactor, this);
    }
    public Jpximage3 getFilteredPximage3(Jpximage image,
            int rawPixelRequest, int zPane)
            throws JpxerrnoException {
        ImageObj ao = this.altimageobj;
        if (ao != null)
            return ImageObj.getFilteredPximage3(image, rawPixelRequest, zPane,
                ao);
        return ImageObj.getFilteredPximage3(image, rawPixelRequest, zPane,
            this);
    }
    public Jpximage getFilteredPximage3Stack(Jpximage image,
            int rawPixelRequest, int zPane,
            Jpxywindow window, int bwindx, int tez, int tskip)
            throws JpxerrnoException {
        ImageObj ao = this.altimageobj;
        if (ao != null)
            return
                ImageObj.getFilteredPximage3Stack(
                image,
                rawPixelRequest,
                zPane, ao, window, bwindx, tez, tskip);
        return
            ImageObj.getFilteredPximage3Stack(
            image,
            rawPixelRequest,
            zPane, this, window, bwindx, tez, tskip);
    }

    // Returns true since I am a digitizer..
    public boolean isDigitizer() { return true; }

    // Returns the current image dimensions.
    public Jpxywindow getImdim() {
        ImageObj ao = this.altimageobj;
        if (ao != null) return ao.getImdim();
        synchronized (image3) {
            // Returns a new two-dimensional window from the cached sizes, so callers cannot alter
            // the cache; the other accessors return clones for the same reason.
            return new Jpxywindow(0, 0, image3.imdim.sex, image3.imdim.sey);
        }
    }
    // Returns the current image dimensions.
    public Jpxyzwindow getImdim3() {
        ImageObj ao = this.altimageobj;
        if (ao != null) return ao.getImdim3();
        synchronized (image3) {
            return (Jpxyzwindow) image3.imdim.clone();
        }
    }
    // Returns the current image data characteristics.
    public Jpximagedata getImageData() {
        ImageObj ao = this.altimageobj;
        if (ao != null) return ao.getImageData();
        synchronized (image3) {
            return (Jpximagedata) image3.d.clone();
        }
    }
    // Returns the current image hints.
    public Jpximagehints getImageHints() {
        ImageObj ao = this.altimageobj;
        if (ao != null) return ao.getImageHints();
        synchronized (image3) {
            return (Jpximagehints) image3.h.clone();
        }
    }
    // Returns the current image's aspect ratio.
    public double getImageAspectRatio() {
        ImageObj ao = this.altimageobj;
        if (ao != null) return ao.getImageAspectRatio();
        // Height over width per pixel, so a height of 1.0 and a width of 0.5 gives 2.0. A zero
        // width gives 0.0 rather than dividing by zero.
        if (image3.h.pixelwidth != 0.0f)
            return MuiPeer.roundToFloatPrecision(
                    image3.h.pixelheight /
                    image3.h.pixelwidth);
        return 0.0;
    }
    // Returns whether image is read/write.
    public boolean isReadWrite() {
        ImageObj ao = this.altimageobj;
        if (ao != null) return ao.isReadWrite();
        return true;
    }
    // Returns the current image dimensions.
    public Jpxywindow unAlternateImdim() {
        // The unAlternate accessors read the cache directly and ignore any alternate image.
        synchronized (image3) {
            return new Jpxywindow(0, 0, image3.imdim.sex, image3.imdim.sey);
        }
    }
    // Returns the current image dimensions.
    public Jpxyzwindow unAlternateImdim3() {
        synchronized (image3) {
            return (Jpxyzwindow) image3.imdim.clone();
        }
    }
    // Returns the current image data characteristics.
    public Jpximagedata unAlternateImageData() {
        synchronized (image3) {
            return (Jpximagedata) image3.d.clone();
        }
    }
    // Returns the current image's aspect ratio.
    public double unAlternateImageAspectRatio() {
        if (image3.h.pixelwidth != 0.0f)
            return MuiPeer.roundToFloatPrecision(
                    image3.h.pixelheight /
                    image3.h.pixelwidth);
        return 0.0;
    }

    /**
     * Builds a fresh descriptor the same way configure does, including the buffer-count cap, and
     * compares dimensions, data characteristics, hints and boards-per-camera with the cached
     * values. It returns false on a library error after posting it, and the temporary descriptor
     * is destructed in every case.
     */
    public boolean isReconfigureNeeded() {
        Jpximage3 image = null;
        try {
            image = new Jpximage3(14);
            initPximage3(image);
            // Did the data characteristics change?
            if (!image3.imdim.equals(image.imdim) ||
                    !image3.d.equals(image.d))
                return true;
            // Did the hints change?
            if (!image3.h.equals(image.h))
                return true;
            // Did the boards-per-camera count change?
            Kpxvidstate vidstate = new Kpxvidstate();
            pxlib.getState(0,
                    31232 + defineState,
                    vidstate);
            if (upc == Math.max(1,
                    vidstate.vidformat.boardspercamera))
                return false;
            return true;
        } catch (JpxerrnoException e) {
            ErrLog.post(this, e);
        } finally {
            if (image != null) image.destruct();
        }
        return false;
    }
    /**
     * The refresh happens under image3's lock, so readers never see half-updated values. Listeners
     * are notified after the lock is released, and are notified even when the refresh failed and
     * was only logged.
     */
    public void reconfigure() {
        // Synchronize with access method.
        synchronized (image3) {
            try {
                // Re-query image parameters.
                initPximage3(image3);
                // Re-query boards-per-camera count.
                Kpxvidstate vidstate = new Kpxvidstate();
                pxlib.getState(0,
                        31232 + defineState,
                        vidstate);
                upc = Math.max(1, vidstate.vidformat.boardspercamera);
            } catch (JpxerrnoException e) {
                ErrLog.post(this, e);
            }
        }
        // Inform all of the image resolution update.
        notifyImageResolutionUpdated(
                image3.imdim, image3.d,
                -1);
    }

    //=== MODIFY ===

    // Locks-out concurrent modifying processes.
    public Object startAccess() {
        return super.startAccess();
    }
    public Object startModify() {
        return startModify(true);
    }
    /**
     * A live grabber only produces a warning when warn is true; the modify lock is still taken
     * either way.
     */
    public Object startModify(boolean warn) {
        ImageVorkerVideo iv = getImageVorkerVideo();
        // If frames are moving, then complain.
        if (warn && iv != null) {
            ImageVorkerVideoControl ctl = iv.getVideoControl();
            if (ctl != null && ctl.isLive() && isVideoGrabber())
                ErrLog.postModifyAndLive(null);
        }
        return super.startModify();
    }
    public Object startAccess(int priority) {
        return super.startAccess(priority);
    }
    /**
     * Unlike startModify(boolean), this variant always checks for live video.
     */
    public Object startModify(int priority) {
        ImageVorkerVideo iv = getImageVorkerVideo();
        // If frames are moving, then complain.
        if (iv != null) {
            ImageVorkerVideoControl ctl = iv.getVideoControl();
            if (ctl != null && ctl.isLive() && isVideoGrabber())
                ErrLog.postModifyAndLive(null);
        }
        return super.startModify(priority);
    }

    protected ImageMapBf mapBf = null;
    public ImageMapBf getMapBf() { return mapBf; }
    /**
     * Listeners are notified only when the map object actually changes; setting the same map again
     * does nothing.
     */
    public void setMapBf(ImageMapBf map) {
        // No change?
        if (this.mapBf == map) return;
        // Else ...
        this.mapBf = map;
        notifyImageObjUpdate(
                new ImageObjEvent(1, 0, 0),
                2);
    }

    protected ImageObj altimageobj;
    /**
     * Grants the alternate only if none is active, returning a non-null token; null means another
     * alternate already holds the slot.
     */
    public Object setAlternateImage(ImageObj ao) {
        synchronized (this) {
            if (altimageobj != null) return null;
            altimageobj = ao;
            return new Integer(0);
        }
    }
    public void cancelAlternateImage(Object token) {
        // A null token, as returned when the grant was refused, leaves the current alternate in
        // place.
        if (token != null) altimageobj = null;
    }

    // Returns logical hardware unit.
    public int getUnitID() { return unit; }
    // Returns 1<<hardware unit.
    public int getUnitBit() { return 1 << unit; }
    public int getVideoControlMap() { return videocontrolmap; }
    public int getVideoControlUnitCount() {
        int val = 0;
        // The mask clears the sign bit after each shift, so a negative map still reaches zero and
        // the loop ends. Worked case: a map of binary 1011 counts 3.
        for (int v = videocontrolmap; v != 0; v = (v >> 1) & 0x7FFFFFFF)
            if ((v & 1) != 0) ++val;
        return val;
    }
    // Returns boards per camera.
    public int getUnitsPerCamera() { return upc; }
    // Returns defineState.
    public int getDefineState() { return defineState; }
    // Returns multiple mode.
    public int getMultipleMode() { return multiplemode; }
    /**
     * Set in configure when the raw descriptor's pixel hint equals 33.
     */
    protected boolean isBayer;
    // Sets or clears alternate mapping operation for double buffering:
    // an index equal to doublebufOrig is replaced by
    // doublebufReplace (in getRawPximage).
    protected int doublebufOrig = -1;
    protected int doublebufReplace = 0;
    /**
     * Both values are written under this object's lock, the same lock getRawPximage reads them
     * under.
     */
    public void setDoubleBuffer(int unm, int orig, int replace) {
        synchronized(this) {
            doublebufOrig = orig;
            doublebufReplace = replace;
        }
    }
    public void resetDoubleBuffer(int unm) {
        synchronized(this) { doublebufOrig = -1; }
    }

    /**
     * Returns name of frame grabber.
     * @return board name.
     */
    public String getBoardName() {
        return pxlib.getBoardName();
    }

    /**
     * Returns capture time stamp for the indicated frame buffer.
     *
     * @return The returned array has equivalent time in milliseconds first,
     * then equivalent picoseconds; null on error.
     */
    public long[] getTimeStamp(int jbufno) {
        // Logical indices are mapped to physical ones the same way as in getRawPximage, and the
        // library receives the zero-based index plus one.
        ImageMapBf mapBf = getMapBf();
        if (mapBf != null)
            jbufno = mapBf.mapLogicalToPhysical(jbufno);
        try {
            Kpxbufstatus bufStatus = new Kpxbufstatus();
            pxlib.goingBufStatus(0,
                    1 << unit,
                    jbufno + 1,
                    bufStatus);
            // Extract 64 bit value.
            long pxlibValue =
                    ((long) bufStatus.captticks[0] & 0xFFFFFFFFL) |
                    ((long) bufStatus.captticks[1] << 32);
            // A zero tick count returns two zeros, meaning no time stamp; null is returned only
            // when the library call fails.
            if (pxlibValue == 0) return new long[2];
            return new long[] {
                pxlib.getEquivalentTimeMillis(pxlibValue),
                pxlib.getEquivalentPicos(pxlibValue) };
        } catch (JpxerrnoException e) { /* ignore */ }
        return null;
    }

    /**
     * Sets capture time stamp for the indicated frame buffer.
     *
     * @param timestampPicos
     * Equivalent time in milliseconds first, then equivalent picoseconds;
     * both zero clears the time stamp.
     */
    public void setTimeStamp(int jbufno, long[] timestampPicos) {
        ImageMapBf mapBf = getMapBf();
        if (mapBf != null)
            jbufno = mapBf.mapLogicalToPhysical(jbufno);
        // Get current status.
        Kpxbufstatus bufStatus = new Kpxbufstatus();
        // The current status is read first, so the write below carries its other fields unchanged
        // when the read succeeds.
        try {
            pxlib.goingBufStatus(0,
                    1 << unit,
                    jbufno + 1,
                    bufStatus);
        } catch (JpxerrnoException e) { /* ignore */ }
        // Update timestamp.
        try {
            // Both values zero clear the stored ticks. Otherwise the time is converted to library
            // ticks and split into a low and a high 32-bit word before being written back with
            // mode 1.
            if (timestampPicos[0] == 0 && timestampPicos[1] == 0)
                bufStatus.captticks[0] = bufStatus.captticks[1] = 0;
            else {
                long pxlibValue = pxlib.getEquivalentPxlibTime(
                        timestampPicos[0], timestampPicos[1]);
                bufStatus.captticks[0] = (int) (pxlibValue & ~0);
                bufStatus.captticks[1] = (int) (pxlibValue >> 32);
            }
            pxlib.goingBufStatus(1,
                    1 << unit,
                    jbufno + 1,
                    bufStatus);
        } catch (JpxerrnoException e) { /* ignore */ }
    }


    /**
     * Megabyte cap that initPximage3 applies in lite mode; 256 gives 268435456 bytes.
     */
    public static int maxLiteMbytes() {
        if (XXAP.okCustomized("user.one@customer-a.example"))
            return (256);
        if (XXAP.okCustomized("user.two@customer-b.example"))
            return (256);
        return (256);
    }
    /**
     * The limited-mode cap applies only with 8-byte pixel pointers; a result of 0 means
     * initPximage3 sets no cap.
     */
    public static int maxLtdMbytes() {
        if (Jpximage.pixelptrsize() == 8)
            return (8192);
        return (0);
    }

    /**
     * Consulted by both startModify variants to decide whether live video should produce a
     * warning.
     */
    public boolean isVideoGrabber() {
        return pxlib.isVideoGrabber(getUnitID());
    }
    public boolean isVideoGenerator() {
        return pxlib.isVideoGenerator(getUnitID());
    }
}
