import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Point;

//------------------------------------------------------------------------------
// Class Plot3D2Canvas calls Plot3DImage operation and displays its result
// on a GDI canvas.
//------------------------------------------------------------------------------

class Plot3D2Canvas extends MuiCanvas
	{
	private  MuiWindow		parent;
	private  MuiInputee 	notifee;
	private  Plot3D2 		plot3d2;

//------------------------------------------------------------------------------
// Constructor
//------------------------------------------------------------------------------
	public Plot3D2Canvas
			(Plot3D2 plot3d2, MuiInputee notifee, MuiWindow parent)
		{	this.parent  = parent;
			this.notifee = notifee;
			this.plot3d2 = plot3d2;
			// ErrLog.warnVGAGraph is called with this canvas once, when it is created.
			ErrLog.warnVGAGraph(this);
		}

//------------------------------------------------------------------------------
// paint(Graphics) runs on the Java Abstract Windowing Toolkit (AWT) thread.
//
// It generates an image and then displays it to the GDI or, if on a non-Windows
// platform, through an AWT image.
//------------------------------------------------------------------------------
    @Override
	public void update (Graphics g)
		{	if	(MuiAWT.isDisplayFrozen())
				return;

			paint(g);
		}

    @Override
	public void paint (Graphics g)
		{	if	(MuiAWT.isDisplayFrozen())
				return;

			// The data comes back with its use count raised. The finally block lowers it on every
			// exit, including the early returns.
			Plot3D2Data 	plotdata = (Plot3D2Data)plot3d2.getPlotData(); //counted
			Plot3D2Parms 	parms    = plot3d2.parms;
			WinHDC 			hdc 	 = null;
			Plot3D2Image	image 	 = null;
			// abort stays null in this method, so the image cannot be cancelled through it.
			Jpxabort		abort	 = null;

			try
			{	long hWnd = 0L;

				if (plotdata.image == null)
					return;

				Dimension dims = getSize();

				if	(dims.width <= 0 || dims.height <= 0)
					return;

				image = new Plot3D2Image(abort, parms, plotdata, new Jpxy(dims.width, dims.height));
					// Generate an image for the panel.

				if	(XXAP.isShutDown())
					return;

				// The AWT image path is used when the first API vector character is 'a' or the
				// platform is not Windows.
				if	(XXAP.getAPIVector()[0] == 'a' ||
					 !WinPeer.isWindows()								)
				{
					Image awtImage =
						createImage (JpximageAwtGlue.createMemoryImageSource(image));
					g.drawImage(awtImage, 0, 0, null);
						// This will be used on platforms other than Windows.

					return;
				}

				if	(parent instanceof MuiDialog)
					 hWnd = ((MuiDialog)parent).gethWnd();
				else
					 hWnd = ((MuiFrame )parent).gethWnd();

				// Nothing is drawn while the parent window is minimised or hidden.
				if	(WinPeer.IsIconic(hWnd))
					return;

				if	(!WinPeer.IsVisible(hWnd))
					return;

				// This first draws through the canvas's own window handle. If that fails, it draws
				// through the parent's handle, offset by the canvas's position within that window.
				try
				{	hdc	= new WinHDC(gethWnd(), 1, true);

					Jpxipl.pxio8_GDIDisplay (
							null, image, null, 0, 49,
							0, 0,
							hdc.getHDC(), new Jpxywindow(0, 0, dims.width, dims.height),
							null, null);
				}
				catch (WinPeerException e)
				{	hdc	= new WinHDC(hWnd, 2, true);
					Point corner = AwtX.getLocationOnWindow(hWnd, this);

					Jpxipl.pxio8_GDIDisplay (
							null, image, null, 0, 49,
							0, 0,
							hdc.getHDC(), new Jpxywindow(corner.x, corner.y,
													  (corner.x+dims.width),
													  (corner.y+dims.height)),
							null, null);
					// This will be used on Windows.
				}
 			}
 			catch (WinPeerException e)
 			{	ErrLog.post (this, e);
 			}
			catch (JpxerrnoException e)
				{	// Cancellation is not reported.
					if	(e.errcode != -31)
						ErrLog.post(this, e);
				}
			catch (IllegalComponentStateException e)
			{	// Ignored.
			}
			catch (OutOfMemoryError e)
				{	ErrLog.post(this, e);
				}
			finally
			{	if	(hdc != null)
					 hdc.free();
				if	(abort != null)
					 abort.endProcessing();
				if	(image != null)
					 image.destruct();
				if	(plotdata != null)
					 plotdata.decuse();
			}
		}

	/**
	 * getGraphics may return null, for example before the canvas is displayable; the context is
	 * disposed here because this method obtained it.
	 */
	public void syncPaint()
	{	if	(MuiAWT.isDisplayFrozen())
			return;

		Graphics g = null;
		try
			{	// Paints directly on the calling thread.
				g = this.getGraphics();
				if	(g != null)
					paint(g);
			}
		finally
			{	if	(g != null)
					 g.dispose();
			}
	}

}
