/**
 * Owns one native image handle captured by WinPeer.XGetImage from the given display, drawable and
 * region, where zero means no handle. The constructor throws if the capture fails; free or
 * finalization destroys the image and zeroes it, after which gethXImage throws InternalError.
 */
class WinX11Image
{
	private long	hXImage;
	private long	hDisplay;
	
    // constructor
    public WinX11Image(long hDisplay, long drawable, int x, int y, int width, int height) throws WinPeerException
    {
		this.hDisplay = hDisplay;
        hXImage = WinPeer.XGetImage(hDisplay,drawable, x, y, width, height);
		if (hXImage == 0)
        {
            throw new WinPeerException(WinPeerException.mesgX11XImage);
        }
    }

    // destructor
    protected void finalize() throws Throwable
    {
        if (hXImage != 0)
        {
            WinPeer.XDestroyImage(hXImage);
        }
        hXImage = 0;
        super.finalize();
    }

    public synchronized long gethXImage()
    {
        if (hXImage == 0)
        {
            throw new InternalError();
        }
        return hXImage;
    }

    public synchronized void free()
    {
        if (hXImage != 0)
        {
            WinPeer.XDestroyImage(hXImage);
        }
        // Zeroing here makes any later free or finalize skip the destroy call.
        hXImage = 0;
    }

	
}
