/**
 * Exposes one native, class-locked call that fills a WinPeerDirect3DCaps and reports success.
 */
class WinD3DPeer {

    static synchronized public
    native
    boolean GetDirect3DCaps(WinPeerDirect3DCaps cap);

}
