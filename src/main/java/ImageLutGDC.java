/*
 * Draws the current buffer's lookup table as a graph and lets the user rewrite table entries by
 * pressing or dragging on it. paint fetches the table and configures the shared plot settings. It
 * renders into plotimage, either as one combined graph with each component written to its own
 * channel, or as three side-by-side panels. The result goes to the screen through AWT or a Windows
 * device context. The mouse handlers use the same plotimage geometry and plot settings to map a
 * point back to a table index range and value, and a drag is broken into line pixels that are each
 * handled like a press.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class ImageLutGDC extends MuiCanvas implements MouseListener, MouseMotionListener {
	/**
	 * Owning frame; it supplies the display mode in parms, the table source in imageobj and the
	 * current buffer in imagevorker.
	 */
	ImageLutFrame s;
	/**
	 * Render target reused across paints; mousehit reads its dimensions and window to turn a mouse
	 * point into plot coordinates.
	 */
	Jpximage plotimage;
	/**
	 * Plot settings filled in by paint and read back by mousehit through pxip8_plot2d3, so both
	 * must agree on axes and ranges.
	 */
	Jpxip8plot2d plot;
	/**
	 * Gates editing only: it starts false, so presses and drags change nothing until
	 * setEnabled(true), while paint ignores it.
	 */
	boolean enabled;
	public ImageLutGDC(ImageLutFrame s_) {
		s = s_;
		plotimage = new Jpximage();
		plot = new Jpxip8plot2d();
		enabled = false;
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	public void update(Graphics g) {
		// Paints directly without clearing the component first, and does nothing while the display
		// is frozen.
		if (MuiAWT.isDisplayFrozen()) return;
		paint(g);
	}
	public synchronized void paint(Graphics g) {
		if (MuiAWT.isDisplayFrozen()) return;
		// Only the combined and separate graph modes draw here; any other mode leaves the canvas
		// as it is.
		if (s.parms.display != 49/*DISPLAY_COMBINE*/ && s.parms.display != 51/*DISPLAY_SEPARATE*/) return;
		JpixelMem jpmem = null;
		Jpximage gdcslice = null;
		Jpximage gdcdataslice = null;
		Jpxy siz = new Jpxy(getSize().width, getSize().height);
		Jpximage data = null;
		int visualid = 1;
		WinHDC gdc = null;
		try {
			// getLut hands back an image that this method destructs in finally, including on the
			// early returns below.
			data = s.imageobj.getLut(s.imagevorker.getCurrentBuffer());
			if (data == null) return;
			if (XXAP.isShutDown()) return;
			/* format data according to user prefs and screen size */
			/* -----------------------------------------------------*/
			jpmem = new JpixelMem(1/*pixsize*/, siz.x * siz.y * 3);
			plotimage.pximage_memory3(jpmem.getAdrs(), jpmem.getSize(), siz, 0, 1/*pixsize*/, 8/*pixbits*/, 3/*pixies*/, 3/*pixelhint*/, 0, 0.0f, 0.0f, 0);
			plot.ordscale = 0;
			plot.ordmin = new RefFlintVar(0L);
			// The ordinate runs from 0 to IntX.mask of the table's bit depth, and both tick
			// spacings are (max+1)/4, giving four intervals; if the mask is 255, ticks fall every
			// 64.
			plot.ordmax = new RefFlintVar(IntX.mask(data.d.i_bitsused));
			plot.ordaxtickmodauto = 0;
			plot.ordaxtickmodulus = new RefFlintVar((plot.ordmax.getDbl()+1)/4);
			plot.ordaxlabel = 3;
			plot.ordaxnameinline = 1;
			plot.ordaxname = "RGB";
			plot.absaxtickmodauto = 0;
			plot.absaxtickmodulus = new RefFlintVar((plot.ordmax.getDbl()+1)/4);
			plot.absaxlabel = 3;
			plot.absaxnameinline = 1;
			plot.absaxname = "Pixel";
			plot.plotgraphtype = 0;
			plot.axreticle = 5;
			plot.abscompress = 0;
			plot.atrbback = AwtX.toBGR(getBackground(), 8);
			plot.atrbaxis = AwtX.toBGR(getBackground().darker(), 8);
			plot.atrblabel = AwtX.toBGR(getBackground().darker(), 8);
			plot.atrbplotback = AwtX.toBGR(Color.black, 8);
			plot.atrbreticle = AwtX.toBGR(Color.darkGray, 8);
			// Fills the whole image with the background colour first, so anything the plot does
			// not draw shows the component background.
			Jpxipl.pxip8_pixset3(null, plotimage, plot.atrbback);
			gdcslice = new Jpximage();
			gdcdataslice = new Jpximage();
			// Combined mode draws the axes once, then plots each component into its own channel of
			// plotimage at full intensity, so the three curves overlay in colour.
			if (s.parms.display == 49/*DISPLAY_COMBINE*/) {
				Jpxipl2.pxip8_plot2d0(null, data, plotimage, plot);
				for (int exrgb = 0; exrgb < data.d.pixies; exrgb++) {
					int rgb = exrgb;
					// When pixelhint is 3 the component order is reversed: exrgb 0 reads slice bit
					// 1<<2, while the output channel is still 1<<(2-exrgb).
					if (data.d.pixelhint == 3) rgb = 2 - exrgb;
					gdcslice.pximage_colorslice(data, 0, (1<<rgb), 0);
					gdcdataslice.pximage_colorslice(plotimage, 0, (1<<(2-exrgb)), 0);
					gdcdataslice.filter[0] = null;
					plot.atrbplot[0] = 255;
					Jpxipl2.pxip8_plot2d2(null, gdcslice, gdcdataslice, plot);
				}
			} else {
				for (int exrgb = 0; exrgb < data.d.pixies; exrgb++) {
					int rgb = exrgb;
					if (data.d.pixelhint == 3) rgb = 2 - exrgb;
					if (rgb == 0) {
						plot.atrbplot = AwtX.toBGR(Color.red, 8);
						plot.ordaxname = "Red";
					} else if (rgb == 1) {
						plot.atrbplot = AwtX.toBGR(Color.green, 8);
						plot.ordaxname = "Grn";
					} else {
						plot.atrbplot = AwtX.toBGR(Color.blue, 8);
						plot.ordaxname = "Blu";
					}
					gdcslice.pximage_colorslice(data, 0, (1<<rgb), 0);
					// Separate mode splits the width into three equal panels and plots component
					// rgb into panel rgb; at width 300 each panel is 100 wide, and rgb 1 covers x
					// 100 to 200.
					int viewwidth = plotimage.imdim.sex / 3;
					plotimage.wind.nwx = rgb * viewwidth;
					plotimage.wind.sex = rgb * viewwidth + viewwidth;
					plotimage.xwind(plotimage.wind, 115);
					Jpxipl2.pxip8_plot2d(null, gdcslice, plotimage, plot);
				}
			}
			// Restores the full window so the whole image is displayed; mousehit sets its own
			// window again when needed.
			plotimage.xwind(null, 115);
			/* show data on screen */
			/* -------------------------------------*/
			if (((XXAP.getAPIVector()[0] == 'a') || !WinPeer.isWindows())) {
				g.drawImage(createImage(JpximageAwtGlue.createMemoryImageSource(plotimage)), 0, 0, null);
			} else {
				// On the GDI path nothing is drawn while the frame is iconic or invisible.
				if (WinPeer.IsIconic(s.gethWnd())) return;
				if (WinPeer.IsVisible(s.gethWnd())) {
					try {
						gdc = new WinHDC(gethWnd(), visualid, true);
						Jpxipl.pxio8_GDIDisplay(null, plotimage, null, 0, 49/*DISPLAY_COMBINE*/, 0, 0, gdc.getHDC(), new Jpxywindow(0, 0, siz.x, siz.y), null, null);
					} catch (WinPeerException e1) {
						/* fall back to drawing through the top level window */
						visualid = 2;
						gdc = new WinHDC(s.gethWnd(), visualid, true);
						Point pzero = AwtX.getLocationOnWindow(s.gethWnd(), ImageLutGDC.this);
						Jpxipl.pxio8_GDIDisplay(null, plotimage, null, 0, 49/*DISPLAY_COMBINE*/, 0, 0, gdc.getHDC(), new Jpxywindow(pzero.x, pzero.y, pzero.x+siz.x, pzero.y+siz.y), null, null);
					}
				}
			}
		} catch (WinPeerException e) {
			ErrLog.post(this, e);
		} catch (JpxerrnoException e) {
			ErrLog.post(this, e);
		} catch (IllegalComponentStateException e) {
		} catch (OutOfMemoryError e) {
			ErrLog.post(this, e);
		} finally {
			// Releases every native resource allocated above, whichever way the method exits.
			if (jpmem != null) { jpmem.free(); jpmem = null; }
			if (gdc != null) gdc.free();
			if (gdcslice != null) gdcslice.destruct();
			if (gdcdataslice != null) gdcdataslice.destruct();
			if (data != null) data.destruct();
		}
	}
	/**
	 * Draws at once through getGraphics rather than queuing a repaint, and disposes the Graphics
	 * afterwards.
	 */
	public void syncPaint() {
		if (MuiAWT.isDisplayFrozen()) return;
		Graphics g = null;
		try {
			g = getGraphics();
			if (g != null) paint(g);
		} finally {
			if (g != null) g.dispose();
		}
	}
	/**
	 * Previous drag point. It is cleared on release, enter and exit, so a drag never joins up with
	 * a point from an earlier gesture.
	 */
	private Point lastmouse = null;
	public void mouseReleased(MouseEvent e) {
		lastmouse = null;
	}
	public void mousePressed(MouseEvent e) {
		// Recorded even when disabled, so enabling mid-press still lets the following drag draw
		// from here.
		lastmouse = e.getPoint();
		if (enabled == false) return;
		if (s.parms.display == 49/*DISPLAY_COMBINE*/ || s.parms.display == 51/*DISPLAY_SEPARATE*/)
			mousehit(e.getPoint().x, e.getPoint().y);
	}
	public void mouseEntered(MouseEvent e) {
		lastmouse = null;
	}
	public void mouseExited(MouseEvent e) {
		lastmouse = null;
	}
	public void mouseClicked(MouseEvent e) {
		// don't care
	}
	public void mouseMoved(MouseEvent e) {
		// don't care
	}
	public void mouseDragged(MouseEvent e) {
		// Editing along the segment from the last point fills the gaps left by fast drags;
		// lastmouse advances only after that segment is applied.
		Point p = lastmouse;
		Point e0 = e.getPoint();
		if (p == null) return;
		if (enabled == false) return;
		if (s.parms.display != 49/*DISPLAY_COMBINE*/ && s.parms.display != 51/*DISPLAY_SEPARATE*/) return;
		mouseline(p, e0);
		lastmouse = e0;
	}
	/**
	 * Makes two passes of pxip8_drawline. The first only counts the line's pixels into ns. The
	 * second writes their coordinates into an ns-by-1 image of int x,y pairs. Those pairs are read
	 * back and each one is passed to mousehit. A zero count returns early, and a JpxerrnoException
	 * ends the edit without logging.
	 */
	private void mouseline(Point a, Point b) {
		Jpximage lineimage = null;
		JpixelMem jpmem = null;
		try {
			final int[] ns = new int[] {0};
			Jpxipl.pxip8_drawline(null, plotimage, new Jpxy(a.x, a.y), new Jpxy(b.x, b.y), 1, 1, 0/*no draw; just count*/, null, null, ns);
			if (ns[0] == 0) return;
			lineimage = new Jpximage();
			// Four bytes per int and two ints per pixel, matching the layout given to
			// pximage_memory3 below.
			jpmem = new JpixelMem(4/*pixsize*/, ns[0] * 2);
			lineimage.pximage_memory3(jpmem.getAdrs(), jpmem.getSize(), new Jpxy(ns[0]/*width*/, 1/*height*/), 0, 4/*pixsize=int*/, 0, 2/*pixies=xy*/, 0, 0, 0.0f, 0.0f, 0);
			Jpxipl.pxip8_drawline(null, plotimage, new Jpxy(a.x, a.y), new Jpxy(b.x, b.y), 1, 1, 99, null, lineimage, null);
			final int[] points = new int[ns[0] * 2];
			lineimage.ioset(0, 516, 3);
			lineimage.ioread_int(0, points, ns[0], 0, 0);
			for (int i = 0; i < ns[0]; ++i) {
				int x = points[(i*2)+0];
				int y = points[(i*2)+1];
				mousehit(x, y);
			}
		} catch (JpxerrnoException e) {
		} finally {
			if (lineimage != null) lineimage.destruct();
			if (jpmem != null) jpmem.free();
		}
	}
	/**
	 * Maps a plot point to a table index range and value, then writes that value over the range
	 * inside one undoable LUT modification.
	 */
	private void mousehit(int x, int y) {
		Jpximage lutslice = null;
		Jpximage r = null;
		try {
			Jpxy pt = new Jpxy(x, y);
			final int[] hit = new int[2];
			final double[] val = new double[2];
			int rgb = 0;
			if (s.parms.display == 51/*DISPLAY_SEPARATE*/) {
				int viewwidth = plotimage.imdim.sex / 3;
				// In separate mode the panel is chosen by x / viewwidth and x is made
				// panel-relative; with viewwidth 100, x 250 gives rgb 2 and x 50. Below 3 pixels
				// of width viewwidth is 0 and panel 0 is kept.
				if (viewwidth != 0) rgb = pt.x / viewwidth;
				pt.x -= rgb * viewwidth;
				plotimage.wind.nwx = rgb * viewwidth;
				plotimage.wind.sex = rgb * viewwidth + viewwidth;
			}
			int dim = Jpxipl2.pxip8_plot2d3(plotimage, plot, pt, hit, val);
			// Only a dim of 1 from pxip8_plot2d3 edits the table; hit holds the first and last
			// index, and val[0] holds the value.
			if (dim == 1) {
				lutslice = s.imageobj.getLut(s.imagevorker.getCurrentBuffer());
				if (lutslice != null) {
					// endLutModifyAndNotify is called in finally, so the modification is closed
					// even if writing fails.
					Object undoparm = s.imageobj.startLutModify();
					lutslice.wind.nwx = hit[0];
					// Windows indices hit[0] through hit[1] inclusive, capped at the table length.
					lutslice.wind.sex = Math.min(lutslice.imdim.sex, hit[1] + 1);
					lutslice.xwind(lutslice.wind, 115);
					// The same value is written to every component in combined mode; in separate
					// mode only the chosen component's slice is set.
					final int[] rgb1 = new int[] {(int)val[0], (int)val[0], (int)val[0]};
					try {
						r = new Jpximage();
						if (s.parms.display == 51/*DISPLAY_SEPARATE*/) {
							r.pximage_colorslice(lutslice, 0, (1<<rgb), 0);
							Jpxipl.pxip8_pixset3(null, r, rgb1);
						} else {
							Jpxipl.pxip8_pixset3(null, lutslice, rgb1);
						}
						// Widens the window back to the full table before copying it into parms.
						lutslice.xwind(lutslice.imdim, 115);
						s.parms.setLutDataFromPximage(lutslice);
					} catch (JpxerrnoException e1) {
						ErrLog.post(this, e1);
					} finally {
						s.imageobj.endLutModifyAndNotify(undoparm);
						if (r != null) r.destruct();
					}
				}
			}
		} catch (JpxerrnoException e) {
			ErrLog.post(this, e);
		} finally {
			if (lutslice != null) lutslice.destruct();
		}
	}
	/**
	 * Only stores the flag; it does not call the superclass, so the component's AWT enabled state
	 * is left unchanged.
	 */
	public void setEnabled(boolean flag) {
		enabled = flag;
	}
	public Dimension getMinimumSize() {
		return new Dimension(100, 50);
	}
	public Dimension getPreferredSize() {
		return new Dimension(100, 50);
	}
}
