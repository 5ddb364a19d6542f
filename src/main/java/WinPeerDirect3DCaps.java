/**
 * Holds Direct3D capability flags and display-mode values, and is passed to
 * WinD3DPeer.GetDirect3DCaps to be filled.
 */
class WinPeerDirect3DCaps {

    int d3dcaps_Caps;
    int d3dcaps_Caps2;
    int d3dcaps_Caps3;
    int d3dcaps_CursorCaps;
    int d3dcaps_DevCaps;
    int d3dmode_Width;
    int d3dmode_Height;
    int d3dmode_RefreshRate;

    public static final long D3DCURSORCAPS_COLOR = 1;
    public static final long D3DCURSORCAPS_LOWRES = 2;
}
