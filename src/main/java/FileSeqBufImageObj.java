/**
 * FileSeqBufImageObj: A buffered image sequence ImageObj
 *
 * Buffered files are ".bmp", ".tif", ".jpg" sequences.  ".tif1" and ".avi1"
 * are unbuffered.
 */
class FileSeqBufImageObj extends ImageObj {
    /**
     * File list for the sequence. `getName(0)` is opened for the header and for the unbuffered
     * formats. The no-argument `getName()` with `getStart()`/`getEnd()` is handed to the buffered
     * setups, and `getNIndices()` gives the default frame count.
     */
    protected MoiFiles filenames;
    /**
     * Passed as 1 or 0 to the buffered setups. It also gates `writeBack()` and is what
     * `isReadWrite()` reports.
     */
    protected boolean writeback;
    protected int N;
    /**
     * The 3D sequence view set up by exactly one of the five format-specific calls in the
     * constructor. Raw accessors derive their results from clones of it.
     */
    protected Jpximage3 seqimage = new Jpximage3();
    /**
     * Stays null unless a `.tif` or `.bmp` palette was found, because it is built only from
     * `lutimage`.
     */
    protected Jpximage3 seqlutimage = null;
    /**
     * Single-frame 2D image backed by `mem`. The buffered setups receive it as the frame buffer
     * for the sequence.
     */
    protected Jpximage memimage = new Jpximage();
    protected Jpximage lutimage;
    /**
     * One-element state array. The same array must be passed to the setup call and to the matching
     * `...done` call in `destruct()`.
     */
    protected long[] persstate = {0};
    /**
     * Owned here and freed in `destruct()` only after the sequence and `memimage` that reference
     * it are destroyed.
     */
    protected JpixelMem mem;
    protected JpixelMem lutmem;
    protected Jpxywindow imdim = new Jpxywindow();
    /**
     * Starts as the frame size with the file count as depth. The unbuffered formats replace it
     * with the sequence's own dimensions.
     */
    protected Jpxyzwindow imdim3 = new Jpxyzwindow();
    /**
     * Header of the first file. It is the source for `getImageData()` and `getImageHints()`.
     */
    protected Jpximfileinfo info1 = new Jpximfileinfo();
    /**
     * One of the five accepted extensions. It selects the setup call, the teardown call and the
     * error label.
     */
    protected String format;

    /**
     * Construct a new file sequence ImageObj
     */
    public FileSeqBufImageObj(String name, String path, MoiFiles filenames, String format, boolean writeback)
    throws JpxerrnoException {
        super(name, path);
        this.filenames = filenames;
        this.writeback = writeback;
        this.format = format;

        // Validate format
        if (!format.equals(".tif") && !format.equals(".bmp")
            && !format.equals(".jpg") && !format.equals(".tif1")
            && !format.equals(".avi1")) {
            // Rejects any other format before any library call or buffer allocation.
            throw new IllegalArgumentException();
        }

        // Read first image to get parameters
        try {
            // Failing to read the first file's header propagates out, so no object is built.
            Jpxipl.pxio8_fileinfo(filenames.getName(0), info1, 0, 0);
        } catch (JpxerrnoException e) { throw e; }

        // imdim, imdim3
        imdim = new Jpxywindow(0, 0, info1.imdim.sex, info1.imdim.sey);
        // Depth equals the number of file indices. For example, ten 640x480 files give a
        // 640x480x10 window.
        imdim3 = new Jpxyzwindow(0, 0, 0, info1.imdim.sex, info1.imdim.sey, filenames.getNIndices());

        // Pixel aspect ratio
        double a = 1.0;
        // Ratio of pixel height to pixel width, left at 1.0 when the width is zero. For example,
        // 0.5 over 0.25 gives 2.0.
        if (info1.h.pixelwidth != 0) {
            a = MuiPeer.roundToFloatPrecision(info1.h.pixelheight / info1.h.pixelwidth);
        }

        // Set up memory array and create "memimage"
        Jpxy jpxy = new Jpxy(imdim.sex, imdim.sey);
        // The element type follows the bits used per pixie.
        int dt = Jpximage.defaultDatatype(info1.d.i_bitsused);
        // Element count is width times height times pixies, computed in int. For example, 640x480
        // with 3 pixies needs 921600 elements.
        mem = new JpixelMem(dt, jpxy.x * jpxy.y * info1.d.pixies);
        // Wraps `mem` as an image with the file's data format. When `a` is zero the aspect
        // arguments are zero too.
        memimage.pximage_memory3(
            mem.getAdrs(),
            mem.getSize(),
            jpxy,
            0,
            dt,
            info1.d.i_bitsused,
            info1.d.pixies,
            info1.d.pixelhint,
            0,
            (a == 0) ? 0.0f : 1.0f,
            (float) a,
            (a != 0) ? 114 : 0
        );

        // Check for palette
        if ((format.equals(".tif") && info1.tiff_palette != 0) ||
            (format.equals(".bmp")  && info1.bmp_palette  != 0)) {
            // Set up memory array and create "lutimage"
            Jpxy jpxy1 = new Jpxy(1 << info1.d.i_bitsused, 1);
            // The palette gets one entry per possible pixel value. For example, 8 bits give 256
            // entries.
            int dt1 = Jpximage.defaultDatatype(info1.d.i_bitsused);
            // Three components per entry, so 8 bits need 768 elements.
            lutmem = new JpixelMem(dt1, jpxy1.x * 3);

            // Create lutimage from lutmem buffer
            lutimage = new Jpximage();
            lutimage.pximage_memory3(
                lutmem.getAdrs(),
                lutmem.getSize(),
                jpxy1,
                0,
                dt1,
                info1.d.i_bitsused,
                3,
                67,
                0,
                0.0f,
                0.0f,
                0
            );
        }

        // Buffered formats read through `memimage` (plus `lutimage` for `.tif` and `.bmp`) over
        // the start to end file range, with the writeback flag.
        if (format.equals(".tif")) {        // Buffered
            // Create sequence image
            seqimage.pximage3_buftiffseq(persstate, memimage, lutimage, filenames.getName(), filenames.getStart(), filenames.getEnd(), ((writeback) ? 1 : 0));
        } else if (format.equals(".bmp")) { // Buffered
            seqimage.pximage3_bufbmpseq(persstate, memimage, lutimage, filenames.getName(), filenames.getStart(), filenames.getEnd(), ((writeback) ? 1 : 0));
        } else if (format.equals(".jpg")) { // Buffered
            seqimage.pximage3_bufjpegseq(persstate, memimage, filenames.getName(), filenames.getStart(), filenames.getEnd(), ((writeback) ? 1 : 0));
        } else if (format.equals(".avi1")) {    // Unbuffered
            // Unbuffered formats open only the first file. Depth therefore comes from the file's
            // contents, so `imdim3` is taken from the sequence.
            seqimage.pximage3_aviseq(persstate, filenames.getName(0));
            imdim3 = (Jpxyzwindow) seqimage.imdim.clone();
        } else if (format.equals(".tif1")) {    // Unbuffered
            seqimage.pximage3_tiffseq(persstate, filenames.getName(0));
            imdim3 = (Jpxyzwindow) seqimage.imdim.clone();
        } else {
            throw new IllegalArgumentException();
        }

        // Create buffered sequence lutimage
        if (lutimage != null) {
            // A per-frame palette sequence bound to `seqimage`. It is only ever built for `.tif`
            // and `.bmp`.
            seqlutimage = new Jpximage3();
            if (format.equals(".tif")) {
                seqlutimage.pximage3_buftifflutseq(seqimage, lutimage);
            } else if (format.equals(".bmp")) {
                seqlutimage.pximage3_bufbmplutseq(seqimage, lutimage);
            }
        }

        // Frame rate from the first file's hints, else estimated from the last file or page
        double framerate = 0.0;
        // Depth units of 131 let the depth hint serve as a frame period. For example, 0.04 gives a
        // rate of 25.
        if (info1.h.pixeldepth != 0.0f && info1.h.depthunits == 131) {
            framerate = 1.0 / info1.h.pixeldepth;
        }
        if (framerate == 0.0) {
            Jpximfileinfo info2 = new Jpximfileinfo();
            try {
                if (format.equals(".tif1")) { // Unbuffered numsubfiles-1=Last page info
                    // For `.tif1`, the last page's header is read as the second sample.
                    Jpxipl.pxio8_fileinfo(filenames.getName(0), info2, info1.tiff_subfiles - 1, 0);
                } else if (format.equals(".avi1")) { // Unbuffered SecondsTotal
                    if (info1.bmp_framesecs != 0) {
                        // For `.avi1`, the rate is frame count over seconds. For example, 300
                        // frames in 10 seconds gives 30. `info2` stays unread in this branch.
                        framerate = (double) info1.bmp_framecnt / (double) (info1.bmp_framesecs);
                    }
                } else { // Buffered last file sequence info
                    // Buffered sequences read the last file's header as the second sample.
                    Jpxipl.pxio8_fileinfo(filenames.getName(filenames.getNIndices() - 1), info2, 0, 0);
                }
                if (framerate == 0.0) {
                    // Fallback estimate from both headers and the sequence depth. Any read error
                    // skips it and leaves the rate at zero.
                    framerate = new ImageFormatIO().extractFrameRate(null, info1, info2, seqimage.imdim.sez, -1);
                }
            } catch (JpxerrnoException e) { }
        }

        // Plug frame rate into seqimage
        if (framerate != 0.0) {
            // The rate is stored back as a period with units 131, and `xhints` applies the changed
            // hints to the sequence.
            seqimage.h.pixeldepth = (float) (1.0 / framerate);
            seqimage.h.depthunits = 131;
            seqimage.xhints(seqimage.h);
        }
    }

    /**
     * Return true if ImageObj can be changed and records these changes.
     */
    public boolean isReadWrite() { return writeback; }

    public ImageVorker makeVorker(MuiFrame frame, MuiParms parms, String baseframename) {
        // The viewer titles are the object name plus a suffix and the next viewer count. The
        // viewer is shown before it is returned.
        ImageVorker vorker = new FileImageViewer(frame, this, new Frase(getName() + MuiFrame.xTcs() + xViewN + (getVorkerCount() + 1)), getName() + MuiFrame.eTcs() + eViewN + (getVorkerCount() + 1), parms, baseframename);
        vorker.showIV();
        return vorker;
    }

    public Jpximage getRawPximage(int channel, int index) {
        // `index` must lie in [0, depth) of `imdim3`.
        if (index < 0 || index >= imdim3.sez) throw new IllegalArgumentException();
        // Any pending sequence error is posted to `ErrLog` before the frame is defined.
        chkerror();
        Jpximage image = null;
        try {
            image = new Jpximage();
            // Defines a 2D plane at depth `index` from the sequence. On failure the partial image
            // is destroyed and the error resurfaces as `IllegalArgumentException`.
            image.pximage_def2from3((Jpximage3) seqimage.clone(), 0, 2, index, 0);
            return image;
        } catch (JpxerrnoException e) {
            if (image != null) image.destruct();
            throw new IllegalArgumentException();
        }
    }

    public Jpximage3 getRawPximage3(int channel) {
        chkerror();
        return (Jpximage3) seqimage.clone();
    }
    
    public Jpximage getFilteredPximage(int channel, int index, int filter)
    throws JpxerrnoException {
        return ImageObj.getFilteredPximage(channel, index, filter, this);
    }

    public Jpximage3 getFilteredPximage3(int channel, int filter)
    throws JpxerrnoException {
        return ImageObj.getFilteredPximage3(channel, filter, this);
    }

    public Jpximage getFilteredPximage(Jpximage dst, int channel, int index, int filter)
    throws JpxerrnoException {
        return ImageObj.getFilteredPximage(dst, channel, index, filter, this);
    }

    public Jpximage3 getFilteredPximage3(Jpximage dst, int channel, int filter)
    throws JpxerrnoException {
        return ImageObj.getFilteredPximage3(dst, channel, filter, this);
    }

    public Jpxywindow getImdim() {
        return (Jpxywindow) imdim.clone();
    }

    public Jpxyzwindow getImdim3() {
        return (Jpxyzwindow) imdim3.clone();
    }

    public Jpximagedata getImageData() {
        return (Jpximagedata) info1.d.clone();
    }

    public Jpximagehints getImageHints() {
        return (Jpximagehints) info1.h.clone();
    }

    public double getImageAspectRatio() {
        // Read from `memimage`'s hints rather than `info1`. A zero width yields 0.0 here, whereas
        // the constructor defaults to 1.0.
        if (memimage.h.pixelwidth != 0) {
            return MuiPeer.roundToFloatPrecision(memimage.h.pixelheight / memimage.h.pixelwidth);
        } else {
            return 0.0;
        }
    }

    /**
     * Synchronized with `chkerror()`. It issues request 102 to the sequence and to the palette
     * sequence, and only when opened with writeback.
     */
    public synchronized void writeBack() {
        if (writeback && seqimage != null) {
            seqimage.aeiou(102, 0, 0, 0L);
        }
        if (writeback && seqlutimage != null) {
            seqlutimage.aeiou(102, 0, 0, 0L);
        }
    }

    // Guards against repeated destruction, e.g. again from finalize()
    private boolean destroying = false;
    public void destruct() {
        // The flag is set before any work, so a second call, for example from `finalize()`,
        // returns at once.
        if (destroying) return;
        destroying = true;

        // Pending changes are written and errors reported before the sequence is closed.
        writeBack();
        chkerror();
        if (seqimage != null) {
            try {
                if (format.equals(".tif")) {
                    // Each format's `...done` call mirrors its setup and receives the same
                    // `persstate`. Errors here are ignored so teardown continues.
                    seqimage.pximage3_buftiffseqdone(persstate);
                } else if (format.equals(".bmp")) {
                    seqimage.pximage3_bufbmpseqdone(persstate);
                } else if (format.equals(".jpg")) {
                    seqimage.pximage3_bufjpegseqdone(persstate);
                } else if (format.equals(".avi1")) {
                    seqimage.pximage3_aviseqdone(persstate);
                } else if (format.equals(".tif1")) {
                    seqimage.pximage3_tiffseqdone(persstate);
                }
            } catch (JpxerrnoException e) { }
            seqimage.destruct();
        }
        if (seqlutimage != null)    seqlutimage.destruct();
        // Backing memory is freed only after the images built on it are destroyed.
        if (mem != null)            mem.free();
        if (lutmem != null)         lutmem.free();
        if (memimage != null)       memimage.destruct();
        if (lutimage != null)       lutimage.destruct();
        super.destruct();
    }

    protected void finalize() throws Throwable {
        // Relies on the `destroying` flag so an explicit earlier `destruct()` is not repeated.
        destruct();
        super.finalize();
    }

    // LUT
    public boolean hasLut() {
        return (lutimage != null);
    }

    public Jpximagedata getLutData() {
        if (lutimage == null) return null;
        return (Jpximagedata) lutimage.d.clone();
    }

    public Jpximage getLut(int index) {
        if (lutimage == null) return null;
        if (index < 0 || index >= imdim3.sez) throw new IllegalArgumentException();
        chkerror();
        Jpximage image = null;
        try {
            image = new Jpximage();
            // `seqlutimage` is non-null whenever `lutimage` is, since both exist only for `.tif`
            // and `.bmp` palettes.
            image.pximage_def2from3((Jpximage3) seqlutimage.clone(), 0, 2, index, 0);
            return image;
        } catch (JpxerrnoException e) {
            if (image != null) image.destruct();
            throw new IllegalArgumentException();
        }
    }

    public Jpximage3 getLut() {
        if (lutimage == null) return null;
        chkerror();
        return (Jpximage3) seqlutimage.clone();
    }

    /**
     * Lut methods are ignored in this class
     */
    public Object startLutModify() { return new Integer(0); }
    public void endLutModifyAndNotify(Object token) {
        // Listeners are notified even though no palette change is recorded.
        notifyImageObjUpdate(new ImageObjEvent(4, 0, 0), 2);
    }

    public boolean isLutIdentity(int channel) {
        // Reports identity only when the file carried no palette. Otherwise it reports false
        // whatever the channel.
        if (lutimage == null) return true;
        return false;
    }

    public boolean isLutMono(int channel) {
        if (lutimage == null) return true;
        return false;
    }

    //-- private stuff
    private synchronized void chkerror() {
        if (seqimage != null) {
            // Request 101 returns a status. A nonzero code is posted, not thrown, labelled with
            // the format's routine name. Buffered formats name the sequence, unbuffered ones the
            // first file.
            int errcode = seqimage.aeiou(101, 0, 0, 0L);
            if (errcode != 0) {
                if (format.equals(".tif")) {
                    ErrLog.postFile(getName(), new JpxerrnoException(errcode, "pximage3_buftiffseq"), filenames.getName());
                } else if (format.equals(".bmp")) {
                    ErrLog.postFile(getName(), new JpxerrnoException(errcode, "pximage3_bufbmpseq"), filenames.getName());
                } else if (format.equals(".jpg")) {
                    ErrLog.postFile(getName(), new JpxerrnoException(errcode, "pximage3_bufjpegseq"), filenames.getName());
                } else if (format.equals(".avi1")) {
                    ErrLog.postFile(getName(), new JpxerrnoException(errcode, "pximage3_aviread"), filenames.getName(0));
                } else if (format.equals(".tif1")) {
                    ErrLog.postFile(getName(), new JpxerrnoException(errcode, "pximage3_tiffread"), filenames.getName(0));
                }
            }
        }
        if (seqlutimage != null) {
            // The palette sequence is checked the same way, and it exists only for `.tif` and
            // `.bmp`.
            int errcode = seqlutimage.aeiou(101, 0, 0, 0L);
            if (errcode != 0) {
                if (format.equals(".tif")) {
                    ErrLog.postFile(getName(), new JpxerrnoException(errcode, "pximage3_buftiffseq"), filenames.getName());
                } else if (format.equals(".bmp")) {
                    ErrLog.postFile(getName(), new JpxerrnoException(errcode, "pximage3_bufbmpseq"), filenames.getName());
                }
            }
        }
    }
}
