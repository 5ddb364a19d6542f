/*
 * Draws a 2D plot of the data from plot2d2 on each paint and turns mouse presses, drags and
 * releases into plot coordinates for the notifee. Each paint builds a fresh Plot2D2Image sized to
 * the canvas and shows it either through a Windows device context or through an AWT image. It then
 * frees the image and drops one use from every plot data entry. The plotstate from the latest
 * paint is kept in a field so that domouse can map canvas pixels onto the plot. In box mode a
 * rubber-band rectangle is drawn in XOR mode, so drawing the same polygon again erases it. The box
 * arrays and boxdrawn are changed only while holding the lock on boxX.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class Plot2D2Canvas extends MuiCanvas implements MouseListener, MouseMotionListener {
	private MuiWindow parent;
	private MuiInputee notifee;
	private Plot2D2Image plotimage;
	private Plot2D2 plot2d2;
	private Jpxip8plot2d plotstate;

	public Plot2D2Canvas (Plot2D2 plot2d2, MuiInputee notifee, MuiWindow parent) {
		this.parent = parent;
		this.notifee = notifee;
		this.plot2d2 = plot2d2;
		ErrLog.warnVGAGraph(this);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Calls paint directly, so AWT's default step of clearing the background before painting is
	 * skipped.
	 */
	public void update (Graphics g) {
		if (MuiAWT.isDisplayFrozen()) return;
		paint(g);
	}

	/**
	 * Paints at once on the calling thread with a Graphics it obtains and disposes itself, instead
	 * of waiting for a queued repaint.
	 */
	public void syncPaint() {
		plotimage = plotimage;
		if (MuiAWT.isDisplayFrozen()) return;
		Graphics g = null;
		try {
			if ((g = getGraphics()) != null)
				paint(g);
		} finally {
			if (g != null) g.dispose();
		}
	}

	public void paint (Graphics g) {
		if (MuiAWT.isDisplayFrozen()) return;
		// Every entry must be a Plot2D2Data, or the cast below fails. Each non-null entry has
		// decuse called on it in the finally block.
		PlotData[] pdat = plot2d2.getPlotsData();
		if (pdat == null  ||  pdat.length == 0) return;
		Plot2D2Data[] p2dat = new Plot2D2Data[pdat.length];
		for (int p = 0; p < pdat.length; p++) p2dat[p] = (Plot2D2Data)pdat[p];

		Plot2D2Parms parms = plot2d2.parms;
		Plot2D2Image plotimage = null;
		WinHDC whdc = null;
		long h = 0;
		Jpxabort abort = null;
		try {
			if (pdat[0].image == null) return;
			Dimension dim = this.getSize();
			if (dim.width <= 0 || dim.height <= 0) return;
			// A new image is built at the current canvas size on every paint and is destroyed in
			// the finally block below.
			plotimage = new Plot2D2Image(abort, parms, p2dat, plot2d2.referencedata, new Jpxy(dim.width, dim.height));
			// The plotstate is kept after the image is destroyed, so mouse handling can use the
			// most recent axis layout.
			plotstate = plotimage.plotstate;

			if (XXAP.isShutDown()) return;
			boolean usegdi = XXAP.getAPIVector()[0] != 'a';
			if (usegdi  &&  WinPeer.isWindows()) {
				// The parent must be a MuiDialog or a MuiFrame, because any other type fails the
				// MuiFrame cast.
				h = (parent instanceof MuiDialog)
					? ((MuiDialog)parent).gethWnd()
					: ((MuiFrame )parent).gethWnd();
			// Nothing is drawn while the enclosing window is minimized or hidden.
			if (WinPeer.IsIconic(h)) return;
			if (!WinPeer.IsVisible(h)) return;
				try {
					// The canvas's own window handle is tried first, and the plot is drawn at 0,0
					// across the full canvas size.
					whdc = new WinHDC(gethWnd(), 1, true);
					Jpxipl.pxio8_GDIDisplay(null, plotimage, null, 0, 49, 0, 0,  whdc.getHDC(), new Jpxywindow(0, 0, dim.width, dim.height), null, null);
				} catch (WinPeerException wpex) {
					// draw through the enclosing window's DC at this canvas's offset
					whdc = new WinHDC(h, 2, true);
					Point pt = AwtX.getLocationOnWindow(h, this);
					// The target rectangle is shifted by the canvas's position in the window. For
					// example, a 300x200 canvas at (10,20) is drawn into (10,20,310,220).
					Jpxipl.pxio8_GDIDisplay(null, plotimage, null, 0, 49, 0, 0, whdc.getHDC(), new Jpxywindow(pt.x, pt.y, dim.width+pt.x, dim.height+pt.y), null, null);
				}
			} else { //AWT
				Image image = createImage(JpximageAwtGlue.createMemoryImageSource(plotimage));
				g.drawImage(image, 0, 0, null);
			}
			// The notifee is told after every paint that got this far, with null arguments.
			notifee.muiAction(this, null, null);

		} catch (WinPeerException wpex) {
			ErrLog.post(this, wpex);
		} catch (JpxerrnoException jex) {
			// Errors with code -31 are dropped without being logged.
			if (jex.errcode != -31)
				ErrLog.post(this, jex);
		} catch (IllegalComponentStateException iex) {
		} catch (OutOfMemoryError oex) {
			ErrLog.post(this, oex);
		} finally {
			// The order is: release the device context, destroy the plot image, end abort
			// processing, then drop the data use counts.
			if (whdc != null) whdc.free();
			if (plotimage != null) plotimage.destruct();
			if (abort != null) abort.endProcessing();
			if (pdat != null)
				for (int p = 0; p < pdat.length; p++)
					if (pdat[p] != null)
						pdat[p].decuse();
		}
		// The fresh plot has painted over the XOR box, so it is drawn once more here to keep it
		// visible.
		if (boxdrawn) {
			g.setColor(Color.black);
			g.setXORMode(Color.blue);
			g.drawPolygon(boxX, boxY, 4);
		}
	}

	/**
	 * Mode 0 turns mouse handling off, because domouse returns at once.
	 */
	private int mousemode = 0;

	/**
	 * A box drawn under the old mode is erased before the mode changes.
	 */
	public void setMouseMode(int mode) {
		if (mode != mousemode) clearBox();
		mousemode = mode;
	}

	//box/rectile - carefully thread safe...
	private int[] boxX = new int[4], boxY = new int[4];
	/**
	 * True only while a box is on screen. Drawing the box again in XOR erases it, so this flag
	 * decides whether a redraw shows the box or removes it.
	 */
	private boolean boxdrawn = false;
	private void clearBox() {
		synchronized (boxX) {
			if (boxdrawn) {
				Graphics g = null;
				try {
					if ((g = getGraphics()) != null) {
						g.setColor(Color.black);
						g.setXORMode(Color.blue);
						g.drawPolygon(boxX, boxY, 4);
					}
				} finally {
					if (g != null) g.dispose();
				}
				boxdrawn = false;
			}
		}
	}

	/**
	 * In mode 65 both entries hold the press abscissa. In mode 98 they hold the press plot point,
	 * and firstOrd holds its ordinate values.
	 */
	int[] firstAbs = new int[2];
	double[] firstOrd = new double[2];
	// act: 112 press, 114 release, 100 drag
	private void domouse(int act, int x, int y) {
		// The field is read once, so a paint that replaces it partway through still leaves this
		// call with one consistent plotstate.
		Jpxip8plot2d plotstate = this.plotstate;
		if (plotstate == null) return;
		if (mousemode == 0) return;
		Jpxy curpoint = new Jpxy(x, y);
		int[] plotpoint = new int[2];
		double[] plotord = new double[2];
		try {
	// A positive return means the pixel mapped onto the plot. Otherwise any box is erased and
	// nothing is reported.
	if (Jpxipl2.pxip8_plot2d3(plot2d2.plotdata.image, plotstate, curpoint,
	plotpoint, plotord) > 0) {
				// Every press, release and drag reports the mapped point on its own.
				if (mousemode == 97) {
					notifee.muiAction(this, plotpoint, null);
				} else if (mousemode == 65) {
					// A press reports the point and records its abscissa. A later drag or release
					// reports {start, start, x, y}, so a press at abscissa 40 followed by a drag
					// to (55,12) sends {40,40,55,12}.
					if (act == 112) {
						firstAbs[0] = firstAbs[1] = plotpoint[0];
						notifee.muiAction(this, plotpoint, null);
					} else if (act == 114  ||  act == 100) {
						int[] range = { firstAbs[0], firstAbs[1], plotpoint[0], plotpoint[1] };
						notifee.muiAction(this, range, null);
					}
				} else if (mousemode == 98) {
					// Any earlier box is erased, and a zero-size box is started at the press
					// pixel.
					if (act == 112) {	//set box
						clearBox();
						synchronized (boxX) {
							boxX[3] = boxX[2] = boxX[1] = boxX[0] = x;
							boxY[3] = boxY[2] = boxY[1] = boxY[0] = y;
							Graphics g = null;
							try {
								if ((g = getGraphics()) != null) {
									g.setColor(Color.black);
									g.setXORMode(Color.blue);
									g.drawPolygon(boxX, boxY, 4);
									boxdrawn = true;
								}
							} finally {
								if (g != null) g.dispose();
							}
						}
						firstAbs[0] = plotpoint[0];
						firstAbs[1] = plotpoint[1];;
						firstOrd[0] = plotord[0];;
						firstOrd[1] = plotord[1];
					} else if (act == 100  &&  boxdrawn) {	//resize box
						synchronized (boxX) {
							Graphics g = null;
							try {
								if ((g = getGraphics()) != null) {
									g.setColor(Color.black);
									g.setXORMode(Color.blue);
									g.drawPolygon(boxX, boxY, 4);	//erase prev
									boxX[1] = boxX[2] = x;
									boxY[2] = boxY[3] = y;
									g.drawPolygon(boxX, boxY, 4);
								}
							} finally {
								if (g != null) g.dispose();
							}
						}
					} else if (act == 114  &&  boxdrawn) {	//done
						clearBox();
						double[] coords = { firstAbs[0], firstAbs[1], firstOrd[0], firstOrd[1], plotpoint[0], plotpoint[1], plotord[0], plotord[1] };
						notifee.muiAction(this, coords, null);
					}
				}
			} else
				clearBox();
		} catch (JpxerrnoException jex) {
			ErrLog.post(this, jex);
		}
	}

	public void mouseClicked (MouseEvent e) {
	}
	public void mousePressed (MouseEvent e) {
		domouse(112, e.getX(), e.getY());
	}
	public void mouseReleased (MouseEvent e) {
		domouse(114, e.getX(), e.getY());
	}
	public void mouseEntered (MouseEvent e) {
	}
	public void mouseExited (MouseEvent e) {
	}

	public void mouseMoved (MouseEvent e) {
	}
	public void mouseDragged (MouseEvent e) {
		domouse(100, e.getX(), e.getY());
	}

}
