/*
 * Holds an image sequence in a pixel memory block it allocates itself, and can pair it with a
 * second memory block of lookup tables and with per-frame timestamps. The full constructors
 * allocate a JpixelMem, describe it through image3 (and lutimage3 for tables), then call
 * initTimeStamps; the shorter constructors fill in defaults and chain to them. Accessors build
 * per-frame Jpximage views at computed offsets into that memory. lutstate caches one
 * classification per table: endLutModifyAndNotify resets the entries and updateLutState recomputes
 * them lazily. destruct frees the memory blocks those views address.
 */
import java.util.Date;

class ImageObjMem extends ImageObj {

    /* Timestamp tracking */
    static final int TS_NONE = 0;
    /**
     * TS_PICO stores two longs per frame and TS_MILLI one; TS_INITDATE is a flag bit OR-ed onto
     * either mode and stripped before the mode is stored.
     */
    static final int TS_MILLI = 1;  // milli-seconds
    static final int TS_PICO = 2;
    static final int TS_INITDATE = 0x1000;
    /**
     * LUT_COMMON keeps one table shared by all frames, and any other mode keeps one table per
     * frame; LUT_INITRAMP is a flag bit stripped before lutmode is stored.
     */
    static final int LUT_NONE = 0;
    static final int LUT_COMMON = 1;
    static final int LUT_UNIQUE = 2;
    static final int LUT_INITRAMP = 0x1000;

    /**
     * Describes the memory in mem; it is created here but only bound to that memory by a
     * constructor.
     */
    protected Jpximage3 image3 = new Jpximage3();
    /**
     * Stays null unless a LUT constructor ran, and hasLut and the LUT accessors test it for
     * exactly that.
     */
    protected Jpximage3 lutimage3 = null;
    protected JpixelMem mem = null;
    protected JpixelMem lutmem = null;

    /**
     * One entry per table: -1 means not yet classified, otherwise it holds the pxip8_luttype
     * result or 2 after the ramp fill; isLutIdentity reads 2 as identity and isLutMono reads 1 or
     * more as mono.
     */
    protected int[] lutstate = null;
    protected int lutmode = 0;

    /**
     * Frame z uses entries 2z and 2z+1 in TS_PICO mode and entry z in TS_MILLI mode.
     */
    protected long[] timestamps = null;
    protected int timestampmode = TS_PICO;

    /* Constructor, no LUT */

    public ImageObjMem (String name, String title, int datatype, Jpxy offset, int pixietype, int bitsused, int pixies, double bias) throws JpxerrnoException {
        // Wraps the 2-D offset as a depth-1 Jpxyz, so exactly one frame is stored.
        this (name, title, datatype, new Jpxyz (offset.x, offset.y, 1), pixietype, bitsused, pixies, bias);
    }

    public ImageObjMem (String name, String title, int datatype, Jpxy offset, int pixietype, int bitsused, int pixies, int pixietype2, int bitsused2, double bias) throws JpxerrnoException {
        // Chains into the LUT constructor with one common table filled with a ramp, passing
        // pixietype2 and bitsused2 as lutBitsused and lutPixies.
        this (name, title, datatype, new Jpxyz (offset.x, offset.y, 1), pixietype, bitsused, pixies, pixietype2, bitsused2, LUT_COMMON | LUT_INITRAMP, bias);
    }

    public ImageObjMem (String name, String title, int datatype, Jpxyz jpxyz, int pixietype, int bitsused, int pixies, double bias) throws JpxerrnoException {
        // A zero scale leaves both the scale value and its companion code at zero in the image
        // description.
        this (name, title, datatype, jpxyz, pixietype, bitsused, pixies, bias, 0.0);
    }

    public ImageObjMem (String name, String title, int datatype, Jpxyz jpxyz, int pixietype, int bitsused, int pixies, double bias, double scale) throws JpxerrnoException {
        // TS_PICO without TS_INITDATE, so every timestamp starts at zero.
        this (name, title, datatype, jpxyz, pixietype, bitsused, pixies, bias, scale, TS_PICO);
    }

    public ImageObjMem (String name, String title, int datatype, Jpxyz jpxyz, int pixietype, int bitsused, int pixies, double bias, double scale, int timestampFlags) throws JpxerrnoException {
        super(name, title);
        // A datatype of 0 asks for the default that Jpximage derives from the pixietype.
        if (datatype == 0)
            datatype = Jpximage.defaultDatatype(pixietype);
        // Element count is width × height × pixies × depth; for example, 640×480 with 3 pixies and
        // 10 frames gives 9,216,000.
        mem = new JpixelMem(datatype, jpxyz.x * jpxyz.y * pixies * jpxyz.z);
        // A zero bias or scale passes zero for both the value and its companion code; otherwise
        // the scale is passed as its reciprocal, so a scale of 4.0 becomes 0.25f.
        image3.pximage3_memory3(mem.getAdrs(),
                /*size*/ mem.getSize(), jpxyz, 0,
            /*datatype*/ datatype,
            /*pixietype*/ pixietype,
            /*pixies*/ pixies,
            /*bitsused*/ bitsused,
                0, (bias == 0.0) ? 0.0f : (float) 1.0,
                (float) bias, // bias
                (bias == 0.0) ? 0 : 114,
                (scale == 0.0) ? 0.0f : (float) (1.0 / scale), // scale
                (scale == 0.0) ? 0 : 131);
        // The depth is the frame count, so there is one timestamp slot (or pair) per frame.
        initTimeStamps(jpxyz.z, timestampFlags);
    }

    /* Constructor, no LUT, data-driven */
    public ImageObjMem (String name, String title, Jpxyz jpxyz, Jpximagedata data, Jpximagehints hints) throws JpxerrnoException {
        this (name, title, jpxyz, data, hints, TS_PICO);
    }

    public ImageObjMem (String name, String title, Jpxyz jpxyz, Jpximagedata data, Jpximagehints hints, int timestampFlags) throws JpxerrnoException {
        super(name, title);
        // Here the JpixelMem datatype argument is taken from data.pixietype, and the element count
        // uses data.pixies.
        mem = new JpixelMem(data.pixietype, jpxyz.x * jpxyz.y * data.pixies * jpxyz.z);
        // The hints are handed straight to the description, and composition is fixed at 0.
        image3.pximage3_memorydata(mem.getAdrs(), mem.getSize(), jpxyz, 0, data, hints, /*composition*/ 0);
        initTimeStamps(jpxyz.z, timestampFlags);
    }

    /* Constructor, LUT */

    public ImageObjMem (String name, String title, int datatype, Jpxyz jpxyz, int pixietype, int bitsused, int pixies, int lutBitsused, int lutPixies, int lutFlags, double bias) throws JpxerrnoException {
        this (name, title, datatype, jpxyz, pixietype, bitsused, pixies, lutBitsused, lutPixies, lutFlags, bias, 0.0);
    }

    public ImageObjMem (String name, String title, int datatype, Jpxyz jpxyz, int pixietype, int bitsused, int pixies, int lutBitsused, int lutPixies, int lutFlags, double bias, double scale) throws JpxerrnoException {
        this (name, title, datatype, jpxyz, pixietype, bitsused, pixies, lutBitsused, lutPixies, lutFlags, bias, scale, TS_PICO);
    }

    public ImageObjMem (String name, String title, int datatype, Jpxyz jpxyz, int pixietype, int bitsused, int pixies, int lutBitsused, int lutPixies, int lutFlags, double bias, double scale, int timestampFlags) throws JpxerrnoException {
        // Builds the pixel image through the no-LUT constructor with 17 as bitsused and 1 as
        // pixies; that call also sets up TS_PICO timestamps, which the final initTimeStamps call
        // replaces.
        this (name, title, datatype, jpxyz, pixietype, 17, 1, bias);
        // Stripping the ramp flag lets lutmode be compared directly with LUT_COMMON.
        lutmode = (lutFlags & ~LUT_INITRAMP);
        // A zero bitsused is replaced by a default derived from lutPixies, and bitsused then
        // serves as the datatype of the LUT memory.
        if (bitsused == 0)
            bitsused = Jpximage.defaultDatatype(lutPixies);
        // Each table has 1 << pixietype entries (256 for a pixietype of 8), with one plane in
        // common mode and one per frame otherwise.
        Jpxyz lutSize = new Jpxyz(1 << pixietype, 1, (lutmode == LUT_COMMON) ? 1 : jpxyz.z);
        // Element count is entries × lutBitsused × planes; for example, 256 entries × 3 × 1 plane
        // gives 768.
        lutmem = new JpixelMem(bitsused, lutSize.x * lutBitsused * lutSize.z);
        lutimage3 = new Jpximage3();
        // Describes the LUT memory with lutPixies as the pixietype, lutBitsused as pixies and
        // pixies as bitsused, and uses the same bias and scale handling as the pixel image.
        lutimage3.pximage3_memory3(lutmem.getAdrs(),
                /*size*/ lutmem.getSize(), lutSize, 0,
            /*datatype*/ bitsused,
            /*pixietype*/ lutPixies,
            /*pixies*/ lutBitsused,
            /*bitsused*/ pixies,
                0, (bias == 0.0) ? 0.0f : (float) 1.0,
                (float) bias, // bias
                (bias == 0.0) ? 0 : 114,
                (scale == 0.0) ? 0.0f : (float) (1.0 / scale), // scale
                (scale == 0.0) ? 0 : 131);
        // Entries start at 0 and change only if the ramp fill below succeeds.
        lutstate = new int[lutSize.z];
        // Initialize LUT to ramp
        if ((lutFlags & LUT_INITRAMP) != 0) {
            // Each entry index is repeated once per component, so with 3 components the buffer
            // reads 0,0,0,1,1,1,2,...
            int[] buf = new int[lutSize.x * lutBitsused];
            int ii = 0;
            for (int i0 = 0; i0 < lutSize.x; ++i0) {
                // Counts down lutBitsused times; a zero count writes nothing for that entry.
                for (int i1 = lutBitsused; i1-- != 0; )
                    buf[ii++] = i0;
            }
            Jpximage3 w = null;
            try {
                w = new Jpximage3();
                // w is a converter over lutimage3 through which the ramp values are written.
                w.pximage3_converter (lutimage3, null, 0, 0, 0);
                for (int i2 = 0; i2 < lutSize.z; ++i2) {
                    // Sets the component mask from lutBitsused before each plane is written.
                    w.ioset (0, 4, IntX.mask(lutBitsused));
                    w.iorite_int (0, buf, lutSize.x, 0, 0, i2);
                    // Records the identity classification directly, so isLutIdentity needs no
                    // rescan.
                    lutstate[i2] = 2;
                }
            } catch ( JpxerrnoException e ) {
                // The error is logged rather than thrown, so construction continues and any
                // unwritten planes keep state 0.
                ErrLog.post(getName(), e);
            } finally {
                if (w != null) {
                    w.filter[0] = null; // Detach the filter before destructing
                    w.destruct();
                }
            }
        }
        // Replaces the timestamps made by the chained constructor with the requested mode.
        initTimeStamps(jpxyz.z, timestampFlags);
    }

    /* Constructor, no LUT */
    public ImageObjMem (String name, String title, int datatype, Jpxyz jpxyz, double bias, int pixietype, int bitsused, double scale) throws JpxerrnoException {
        this (name, title, datatype, jpxyz, bias, pixietype, bitsused, scale, 0.0); 
    }

    public ImageObjMem (String name, String title, int datatype, Jpxyz jpxyz, double bias, int pixietype, int bitsused, double scale, double scale2) throws JpxerrnoException {
        this (name, title, datatype, jpxyz, bias, pixietype, bitsused, scale, scale2, TS_PICO); 
    }

    public ImageObjMem (String name, String title, int datatype, Jpxyz jpxyz, double bias, int pixietype, int bitsused, double scale, double scale2, int timestampFlags) throws JpxerrnoException {
        super(name, title);
        // In this form bitsused sets the per-pixel count, and the arguments move crosswise:
        // bitsused goes in as pixies, pixietype as bitsused, scale as the bias, and scale2 as the
        // scale.
        mem = new JpixelMem(datatype, jpxyz.x * jpxyz.y * bitsused * jpxyz.z);
        image3.pximage3_memory3(mem.getAdrs(),
                /*size*/ mem.getSize(), jpxyz, 0,
            /*datatype*/ datatype,
            /*pixietype*/ 0,
            /*pixies*/ bitsused,
            /*bitsused*/ pixietype,
                0, (scale == 0.0) ? 0.0f : (float) 1.0,
                (float) scale, // bias
                (scale == 0.0) ? 0 : 114,
                (scale2 == 0.0) ? 0.0f : (float) (1.0 / scale2), // scale
                (scale2 == 0.0) ? 0 : 131);
        initTimeStamps(jpxyz.z, timestampFlags);
    }

    /**
     * Any exception from destruct is swallowed so the superclass finalizer still runs.
     */
    protected void finalize() throws Throwable {
        try {
            destruct();
        } catch ( Exception _e ) { }
        super.finalize();
    }

    public ImageVorker makeVorker (MuiFrame frame, MuiParms parmsKeeper, String name) {
        // Names are numbered one past the current vorker count, so the first viewer gets suffix 1.
        ImageVorker theVorker = new MemImageViewer(frame, this,
                new Frase(getName() + MuiFrame.xTcs() + xViewN + (getVorkerCount() + 1)),
        /*title*/ getName() + MuiFrame.eTcs() + eViewN + (getVorkerCount() + 1),
        parmsKeeper, name);
        theVorker.showIV();
        return theVorker;
    }

    /**
     * Builds a view over one frame of mem without owning it. The address advances by i_z ×
     * pixelsize × pixies × width × height; for example, frame 2 of a 640×480 one-pixie image
     * starts 614,400 pixelsize units in.
     */
    public Jpximage getRawPximage (int lut, int i_z) {
        // Frames outside the depth are rejected with an unchecked exception.
        if (i_z < 0 || i_z >= image3.imdim.sez)
            throw new IllegalArgumentException();
        Jpximage rawImage = new Jpximage();
        // Form a rawImage based on our adrs, size, etc. but that doesn't own its memory
        try {
            Jpxy so = new Jpxy (image3.imdim.sex, image3.imdim.sey);
            rawImage.pximage_memory3(mem.getAdrs() + i_z * Jpximage.pixelsize(image3.d.pixietype) * image3.d.pixies * so.x * so.y,
            /*size*/
                    0, so, /*PxClass*/ 0, image3.d.pixietype, image3.d.i_bitsused, image3.d.pixies, image3.d.pixelhint, 0, image3.h.pixelwidth, image3.h.pixelheight, image3.h.widthunits);
        } catch ( JpxerrnoException e ) {
            // Frees the half-built view before turning the error into an IllegalArgumentException.
            rawImage.destruct();
            throw new IllegalArgumentException();
        }
        return rawImage;
    }

    public Jpximage3 getRawPximage3 (int lut) {
        return (Jpximage3) image3.clone();
    }

    public Jpximage getFilteredPximage (int outPixietype, int i_z, int outBitsused) throws JpxerrnoException {
        // Filtering is delegated to ImageObj's static helpers, with this object as the source.
        return ImageObj.getFilteredPximage(outPixietype, i_z, outBitsused, this);
    }

    public Jpximage3 getFilteredPximage3 (int PxClass, int outPixietype) throws JpxerrnoException {
        return ImageObj.getFilteredPximage3(PxClass, outPixietype, this);
    }

    public Jpximage getFilteredPximage (Jpximage inImage, int i_z, int outPixietype, int outBitsused) throws JpxerrnoException {
        return ImageObj.getFilteredPximage(inImage, i_z, outPixietype, outBitsused, this);
    }

    public Jpximage3 getFilteredPximage3 (Jpximage inImage, int PxClass, int outPixietype) throws JpxerrnoException {
        return ImageObj.getFilteredPximage3(inImage, PxClass, outPixietype, this);
    }

    public Jpxywindow getImdim () {
        // Gives the frame size as a 2-D window at the origin, dropping the depth.
        return new Jpxywindow(0, 0, image3.imdim.sex, image3.imdim.sey);
    }

    public Jpxyzwindow getImdim3 () {
        return (Jpxyzwindow) image3.imdim.clone();
    }

    public Jpximagedata getImageData () {
        return (Jpximagedata) image3.d.clone();
    }

    public double getImageAspectRatio () {
        // Returns pixelheight / pixelwidth rounded to float precision; a zero width yields 0.0
        // instead of dividing.
        if (image3.h.pixelwidth != 0)
            return MuiPeer.roundToFloatPrecision(image3.h.pixelheight / image3.h.pixelwidth);
        else
            return 0.0;
    }

    /**
     * Synchronized like the timestamp methods, which then return zeros once the arrays are
     * dropped.
     */
    public synchronized void destruct () {
        timestamps = null;
        lutstate = null;
        if (mem != null) mem.free();
        if (lutmem != null) lutmem.free();
        if (image3 != null) image3.destruct();
        if (lutimage3 != null) lutimage3.destruct();
        super.destruct();
    }

    public Jpximage getLut (int i_z) {
        // With one common table, every frame maps to plane 0.
        if (lutmode == LUT_COMMON)
            i_z = 0;
        // The bound check uses the image depth.
        if (i_z < 0 || i_z >= image3.imdim.sez)
            throw new IllegalArgumentException();
        if (lutimage3 == null)
            return null;
        Jpximage lut = new Jpximage();
        try {
            Jpxy so = new Jpxy (lutimage3.imdim.sex, lutimage3.imdim.sey);
            // Uses the same offset arithmetic as getRawPximage, applied to lutmem and lutimage3.
            lut.pximage_memory3(lutmem.getAdrs() + i_z * Jpximage.pixelsize(lutimage3.d.pixietype) * lutimage3.d.pixies * so.x * so.y,
            /*size*/
                    0, so, /*PxClass*/ 0, lutimage3.d.pixietype, lutimage3.d.i_bitsused, lutimage3.d.pixies, lutimage3.d.pixelhint, 0, lutimage3.h.pixelwidth, lutimage3.h.pixelheight, lutimage3.h.widthunits);
        } catch ( JpxerrnoException e ) {
            lut.destruct();
            throw new IllegalArgumentException();
        }
        return lut;
    }

    public boolean hasLut () {
        return lutimage3 != null;
    }

    public Jpximagedata getLutData () {
        return (lutimage3 == null) ? null : (Jpximagedata) lutimage3.d.clone();
    }

    public Jpximage3 getLut () {
        return (lutimage3 == null) ? null : (Jpximage3) lutimage3.clone();
    }

    public Object startLutModify () {
        // The token carries no state.
        return new Integer(0);
    }

    public void endLutModifyAndNotify (Object token) {
        // Marks every table as unclassified under the lock; listeners are notified after the lock
        // is released.
        synchronized (this) {
            if (lutstate != null) {
                for (int i = 0; i < lutstate.length; ++i)
                    lutstate[i] = -1;
            }
        }
        notifyImageObjUpdate(new ImageObjEvent(4, 0, 0), 2);
    }

    /**
     * Classifies a table lazily: a cached value of 0 or more is returned as is, while -1 runs
     * pxip8_luttype on a temporary view that is destroyed afterwards.
     */
    private int updateLutState (int i_z) {
        if (lutmode == LUT_COMMON)
            i_z = 0;
        // A local copy of the reference keeps a concurrent destruct, which nulls the field, from
        // failing this call midway.
        int[] t_lutstate = lutstate;
        // No state array, either without a LUT or after destruct, reads as 0.
        if (t_lutstate == null)
            return 0;
        if (i_z < 0 || i_z >= image3.imdim.sez)
            throw new IllegalArgumentException();
        if (t_lutstate[i_z] < 0) {
            Jpximage lut = null;
            try {
                lut = getLut(i_z);
                t_lutstate[i_z] = Jpxipl2.pxip8_luttype(/*ipl*/ null, lut);
            } catch ( JpxerrnoException _e ) {
                // Classification errors surface as IllegalArgumentException.
                throw new IllegalArgumentException();
            } finally {
                if (lut != null) lut.destruct();
            }
        }
        return t_lutstate[i_z];
    }

    public boolean isLutIdentity (int i_z) {
        // Without a LUT, both this test and isLutMono report true.
        if (lutimage3 == null)
            return true;
        return (updateLutState(i_z) == 2);
    }

    public boolean isLutMono (int i_z) {
        if (lutimage3 == null)
            return true;
        // States 1 and 2 both count as mono, so an identity table is also mono.
        return (updateLutState(i_z) >= 1);
    }

    public long[] getTimeStamp (int i_z) {
        synchronized (this) {
            if (timestampmode == TS_PICO) {
                // Missing or out-of-range frames return {0,0} rather than throwing; frame 3, for
                // example, reads indices 6 and 7.
                if (timestamps == null || i_z < 0 || (i_z * 2 + 1 >= timestamps.length))
                    return new long[2];
                return new long[] { timestamps[i_z * 2 + 0], timestamps[i_z * 2 + 1] };
            } else if (timestampmode == TS_MILLI) {
                if (timestamps == null || i_z < 0 || i_z >= timestamps.length)
                    return new long[2];
                // Millisecond mode pads the second slot with 0.
                return new long[] { timestamps[i_z], 0 };
            } else
                return new long[2];
        }
    }

    public void setTimeStamp (int i_z, long[] timestamp) {
        synchronized (this) {
            if (timestampmode == TS_PICO) {
                // Writes to missing frames are ignored; timestamp must hold two values in TS_PICO
                // mode and one in TS_MILLI mode.
                if (timestamps == null || i_z < 0 || (i_z * 2 + 1 >= timestamps.length))
                    return;
                timestamps[i_z * 2 + 0] = timestamp[0];
                timestamps[i_z * 2 + 1] = timestamp[1];
            } else if (timestampmode == TS_MILLI) {
                if (timestamps == null || i_z < 0 || i_z >= timestamps.length)
                    return;
                timestamps[i_z] = timestamp[0];
            }
        }
    }

    private void initTimeStamps (int count, int flags) {
        // An unknown mode leaves timestamps as they were.
        timestampmode = flags & ~TS_INITDATE;
        switch ( timestampmode ) {
            case TS_NONE:
                // TS_NONE allocates nothing, and getTimeStamp then returns zeros.
                return;
            case TS_MILLI:
                timestamps = new long[count];
                if ((flags & TS_INITDATE) != 0) {
                    if (count > 0)
                        timestamps[0] = new Date().getTime();
                    for (int z = 0; z < count; ++z)
                        timestamps[z] = timestamps[0];
                }
                break;
            case TS_PICO:
                timestamps = new long[count * 2];
                if ((flags & TS_INITDATE) != 0) {
                    if (count > 0)
                        timestamps[0] = new Date().getTime();
                    for (int z = 0; z < count; ++z)
                        timestamps[z * 2] = timestamps[0];
                }
                break;
            default:
                break;
        }
    }

}   /* class ImageObjMem */
