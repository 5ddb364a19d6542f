/**
 * Carries a change notification about an image object. It holds a mask of update flags and two
 * buffer numbers, plus, depending on the constructor, an integer or fractional position with zoom
 * and orientation, a control-state mask, an image, or a source object. The flag, control-state and
 * mode constants are each a distinct single bit, so they combine with | and are tested with &.
 * toString and modeToString turn these masks into readable text.
 */
class ImageObjEvent
    implements Cloneable
    {
    // event type flags
    public final static int UPDATEBUFFER = 2;

    public final static int UPDATELUT = 4;

    public final static int UPDATEASPECT = 32;

    public final static int UPDATERESOLUTION = 64;

    public final static int DESTRUCT = 256;

    public final static int HARDWARESTATE = 512;

    public final static int DISPOSE = 2048;

    public final static int UPDATEBUFNUM = 1,
        UPDATEMAPPING = 8,
        UPDATECURSOR = 16;

    public final static int CHANGEBUFNUM = 128,
        UPDATESEQBUFNUM = 1<<15;

    public final static int CONTROLSTATECHANGE = 1024,
        UPDATEZOOM = 1<<12,
        UPDATEPANSCROLL= 1<<13,
        UPDATERESIZE = 1<<14;

    public final static int UPDATEFLIP = 1<<16;

    // ControlState
    public final static int CS_SNAPBTNSACTIVE = 1,
        CS_LIVEBTNSACTIVE = 2,
        CS_BUFRBTNSACTIVE = 4,
        CS_SNAPMODESUPPORTED = 1<<4,
        CS_LIVEMODESUPPORTED = 1<<5,
        CS_ISCAPTURING = 1<<8,
        CS_ISCAPTUREQUEUED = 1<<9,
        CS_ISLIVE = 1<<10;
    
    // modes
    public final static int DOSYNC = 1,
        DOASYNC = 1<<1,
        DODELAYED = 1<<2;

    int flags, sbuf, ebuf;

    // update aoi
    int x, y;
    /**
     * dx and dy are set only by the double constructors, and x and y only by the int ones; the
     * other pair stays 0.
     */
    double dx, dy;
    double zoom;
    int orient;

    // control state
    int controlstate;
    /**
     * controlstate and livemodeused are set only by the three-argument constructor that takes
     * longs.
     */
    int livemodeused;

    Jpximage ip;

    /**
     * source stays null unless a constructor that takes it is used.
     */
    Object source;

    // bufnum updates
    public ImageObjEvent(int flags, int sbuf, int ebuf)
        {
        this.flags = flags;
        this.sbuf = sbuf;
        this.ebuf = ebuf;
        }

    public ImageObjEvent(Object source, int flags, int sbuf, int ebuf)
    {
        this.source = source;
        this.flags = flags;
        this.sbuf = sbuf;
        this.ebuf = ebuf;
    }

    public ImageObjEvent(int flags, int sbuf, int ebuf, Jpximage ip)
    {
        this.flags = flags;
        this.sbuf = sbuf;
        this.ebuf = ebuf;
        this.ip = ip;
    }

    // aoi updates
    public ImageObjEvent(int flags, int sbuf, int ebuf, int x, int y)
        {
        // Unspecified zoom and orient default to 0; every int position constructor ends in the
        // eight-argument one, which sets source to null when it is called from these.
        this(flags, sbuf, ebuf, x, y, 0d);
        }

    public ImageObjEvent(int flags, int sbuf, int ebuf, int x, int y,
        double zoom)
        {
        this(flags, sbuf, ebuf, x, y, zoom, 0);
        }

    public ImageObjEvent(int flags, int sbuf, int ebuf, int x, int y,
        double zoom, int orient)
        {
        this(null, flags, sbuf, ebuf, x, y, zoom, orient);
        }

    public ImageObjEvent(Object source, int flags, int sbuf, int ebuf, int x, int y,
        double zoom, int orient)
        {
        this.source = source;

        this.flags = flags;
        this.sbuf = sbuf;
        this.ebuf = ebuf;

        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.orient = orient;
        }

    // AOI updates
    public ImageObjEvent(int flags, int sbuf, int ebuf, double dx, double dy,
        double zoom)
        {
        // This chain never sets source, so it stays null.
        this(flags, sbuf, ebuf, dx, dy, zoom, 0);
        }

    public ImageObjEvent(int flags, int sbuf, int ebuf, double dx, double dy,
        double zoom, int orient)
        {
        this.flags = flags;
        this.sbuf = sbuf;
        this.ebuf = ebuf;

        this.dx = dx;
        this.dy = dy;
        this.zoom = zoom;
        this.orient = orient;
        }

    // control state
    public ImageObjEvent(int flags, long controlstate, long livemode)
        {
        this.flags = flags;

        this.controlstate = (int) controlstate;
        this.livemodeused = (int) livemode;
        }

    /**
     * Object.clone makes a shallow copy, so the copy shares ip and source; the InternalError
     * cannot occur because the class implements Cloneable.
     */
    public Object clone()
        {
        try
            {
            return super.clone();
            }
        catch (CloneNotSupportedException e)
            {
            throw new InternalError();
            }
        }
        
    /**
     * Builds "(hex,NAMES)" for flags and then for controlstate, and appends sbuf, ebuf, x, y and
     * ip; for example, flags 6 gives "(6,UPDATEBUFFER,UPDATELUT)". dx, dy, zoom and orient are not
     * printed.
     */
    public String toString()
    {
        // The hex prefix shows every set bit, including any bit without a name check below.
        String ev = "" + "(" + Integer.toString(flags, 16);

        if ((flags & UPDATEBUFFER) != 0)
            ev += ",UPDATEBUFFER";
        
        if ((flags & UPDATELUT) != 0)
            ev += ",UPDATELUT";
        
        if ((flags & UPDATEASPECT) != 0)
            ev += ",UPDATEASPECT";
        
        if ((flags & UPDATERESOLUTION) != 0)
            ev += ",UPDATERESOLUTION";
        
        if ((flags & DESTRUCT) != 0)
            ev += ",DESTRUCT";
        
        if ((flags & HARDWARESTATE) != 0)
            ev += ",HARDWARESTATE";
        
        if ((flags & DISPOSE) != 0)
            ev += ",DISPOSE";
        
        if ((flags & UPDATEBUFNUM) != 0)
            ev += ",UPDATEBUFNUM";
        
        if ((flags & UPDATEMAPPING) != 0)
            ev += ",UPDATEMAPPING";
        
        if ((flags & UPDATECURSOR) != 0)
            ev += ",UPDATECURSOR";
        
        if ((flags & CHANGEBUFNUM) != 0)
            ev += ",CHANGEBUFNUM";
        
        if ((flags & UPDATESEQBUFNUM) != 0)
            ev += ",UPDATESEQBUFNUM";
        
        if ((flags & CONTROLSTATECHANGE) != 0)
            ev += ",CONTROLSTATECHANGE";
        
        if ((flags & UPDATEZOOM) != 0)
            ev += ",UPDATEZOOM";
        
        if ((flags & UPDATEPANSCROLL) != 0)
            ev += ",UPDATEPANSCROLL";
        
        if ((flags & UPDATERESIZE) != 0)
            ev += ",UPDATERESIZE";

        ev += ")";

        String cs = "(" + Integer.toString(controlstate, 16);
        
        if ((controlstate & CS_SNAPBTNSACTIVE) != 0)
            cs += ",CS_SNAPBTNSACTIVE";
        
        if ((controlstate & CS_LIVEBTNSACTIVE) != 0)
            cs += ",CS_LIVEBTNSACTIVE";
        
        if ((controlstate & CS_BUFRBTNSACTIVE) != 0)
            cs += ",CS_BUFRBTNSACTIVE";
        
        if ((controlstate & CS_SNAPMODESUPPORTED) != 0)
            cs += ",CS_SNAPMODESUPPORTED";
        
        if ((controlstate & CS_LIVEMODESUPPORTED) != 0)
            cs += ",CS_LIVEMODESUPPORTED";
        
        if ((controlstate & CS_ISCAPTURING) != 0)
            cs += ",CS_ISCAPTURING";
        
        if ((controlstate & CS_ISCAPTUREQUEUED) != 0)
            cs += ",CS_ISCAPTUREQUEUED";
        
        if ((controlstate & CS_ISLIVE) != 0)
            cs += ",CS_ISLIVE";

        cs += ")";

        // ip is printed through its own toString, or as "null".
        return(ev+','+cs+','+sbuf+','+ebuf+','+x+','+y+','+ip);
    }

    /**
     * Uses the same format for a mode mask; for example, 5 gives "(5,DOSYNC,DODELAYED)".
     */
    public static String modeToString (int mode)
    {
        String s0 = "" + "(" + Integer.toString(mode, 16);

        if ((mode & DOSYNC) != 0)
            s0 += ",DOSYNC";

        if ((mode & DOASYNC) != 0)
            s0 += ",DOASYNC";
        
        if ((mode & DODELAYED) != 0)
            s0 += ",DODELAYED";

        s0 += ")";

        return s0;
    }
}
