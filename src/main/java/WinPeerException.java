/**
 * Checked exception whose message is one of the fixed strings below; WinX11Display throws it with
 * mesgX11Display and WinX11Image with mesgX11XImage when their native call returns a zero handle,
 * so callers must catch or declare it.
 */
class WinPeerException extends Exception
{
    public WinPeerException(String s)
    {
        super(s);
    }

    public static final String  mesgHDC = "WinPeer: Can't get hDC";
    public static final String  mesgDesktophWnd = "WinPeer: Can't get desktop hWnd";
    public static final String  mesgPrinterhWnd = "WinPeer: Can't get printer hWnd";
    public static final String  mesgWindowhWnd = "WinPeer: Can't get window hWnd";
    public static final String  mesgChildhWnd = "WinPeer: Can't get child window hWnd";
	public static final String	mesgX11hDisplay = "WinPeer: Can't get X11 Display reference";
    public static final String  mesgX11XImage = "WinPeer: Can't create X11 XImage";
    public static final String  mesgX11Display = "WinPeer: Can't create X11 Display";
    public static final String  mesgX11DisplayString = "WinPeer: Can't get X11 Display String";
	
}
