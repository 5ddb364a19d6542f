/**
 * Declares native DirectDraw calls for querying device capabilities, creating and releasing the
 * DirectDraw object, and handling primary and overlay surfaces. It also covers updating the
 * overlay, color matching and waiting for vertical blank. Every method is static synchronized, so
 * all calls lock the WinDDPeer class and run one at a time across threads; surfaces travel as long
 * handles.
 */
class WinDDPeer {

    static synchronized public
    native
    boolean GetDirectDrawCaps(WinPeerDirectDrawCaps capDescriptions, long deviceGUID);

    static synchronized public
    native
    long DirectDraw(long deviceGUID, boolean runInVideoMem);

    static synchronized public
    native
    void DirectDrawRelease();

    static synchronized public
    native
    long DDCreatePrimarySurface();

    static synchronized public
    native
    void DDReleasePrimarySurface();

    static synchronized public
    native
    long DDCreateOverlaySurface(int width, int height);

    static synchronized public
    native
    long DDCreateOverlaySurface4(int width, int height, int bufferCount);

    static synchronized public
    native
    void DDReleaseOverlaySurface(long ptr);

    /**
     * Takes the source and destination rectangles as separate left, top, right and bottom values.
     */
    static synchronized public
    native
    int DDUpdateOverlay(long ptrSrcSurface,
                        int srccl, int srcct, int srccr, int srccb,
                        long ptrDestSurf,
                        int dd_showl, int dd_showt, int dd_showr, int dd_showb,
                        int ddflags, int ddcolorkey, boolean waitVB);

    static synchronized public
    native
    int DDColorMatch(long ptrSurface, int rgb, int x, int y);

    static synchronized public
    native
    boolean DDWaitForVB();
}
