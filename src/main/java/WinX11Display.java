/**
 * Owns one native display handle opened through WinPeer.XOpenDisplay, where zero means no handle.
 * The constructor throws if opening fails; free or finalization closes the handle and zeroes it,
 * after which gethDisplay throws InternalError.
 */
class WinX11Display
{
	private long	hDisplay;
	
    // constructor
    public WinX11Display(String displayName) throws WinPeerException
    {
        hDisplay = WinPeer.XOpenDisplay(displayName);
		if (hDisplay == 0)
        {
            throw new WinPeerException(WinPeerException.mesgX11Display);
        }
    }

    // destructor
    protected void finalize() throws Throwable
    {
        if (hDisplay != 0)
        {
            WinPeer.XCloseDisplay(hDisplay);
        }
        hDisplay = 0;
        super.finalize();
    }

    public synchronized long gethDisplay()
    {
        if (hDisplay == 0)
        {
            throw new InternalError();
        }
        return hDisplay;
    }

    public synchronized void free()
    {
        if (hDisplay != 0)
        {
            WinPeer.XCloseDisplay(hDisplay);
        }
        // Zeroing here makes any later free or finalize skip the close call.
        hDisplay = 0;
    }

	
}
