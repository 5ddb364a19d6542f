/**
 * Holds a window handle and a device context obtained for it with GetDC or GetWindowDC, and
 * releases that context through free or finalize. A zero context means failure in the constructors
 * and the released state afterwards, so getHDC throws InternalError once free has run.
 */
class WinHDC {

    public static final int GETDC = 1;
    public static final int GETWINDOWDC = 2;

    private long hWnd;
    private long hDC;

    public
    WinHDC(long hWnd, int getdcvar, boolean physicalOnly)
            throws WinPeerException {
        this.hWnd = hWnd;
        // Any getdcvar other than GETDC or GETWINDOWDC throws IllegalArgumentException before a
        // context is requested.
        switch (getdcvar) {
            case GETDC:
                hDC = WinPeer.GetDC(hWnd);
                break;
            case GETWINDOWDC:
                hDC = WinPeer.GetWindowDC(hWnd);
                break;
            default:
                throw new IllegalArgumentException();
        }
        if (hDC == (long) 0) {
            throw new WinPeerException("WinPeer: Can't get hDC");
        }
    }

    public
    WinHDC(long hWnd)
            throws WinPeerException {
        this.hWnd = hWnd;
        hDC = WinPeer.GetDC(hWnd);
        if (hDC == (long) 0) {
            throw new WinPeerException("WinPeer: Can't get hDC");
        }
    }

    protected
    void finalize() throws Throwable {
        if (hDC != (long) 0) {
            WinPeer.ReleaseDC(hWnd, hDC);
        }
        hDC = (long) 0;
        super.finalize();
    }

    synchronized public
    long getHDC() {
        if (hDC == (long) 0) {
            throw new InternalError();
        }
        return hDC;
    }

    public
    long getHWND() {
        return hWnd;
    }

    /**
     * A second call finds hDC already zero and releases nothing.
     */
    synchronized public
    void free() {
        if (hDC != (long) 0) {
            WinPeer.ReleaseDC(hWnd, hDC);
        }
        hDC = (long) 0;
    }
}
