import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.StringTokenizer;

class PIXCIDXXGenericCameraLinkAdjust extends XCAPCaptureAdjustPanel
		implements MuiInputee {

	MuiButton btn_tapanimate1;
	MuiButton btn_tapanimate2;
	MuiButton btn_tapdescribe;
	int model;
	boolean isCLPusher = false;
	boolean isLVDSGrabber = false;
	
	// Checks the requested camera link configuration against the mode bits of the model
	protected boolean clconfigSupported(int value) {
		// LVDS grabbers accept every value; otherwise values 101, 102, 109 and 98 need mode bits
		// 8, 4, 2 and 1, and any other value passes.
		if (isLVDSGrabber)
			return true;

		if (value == 101)
			if ((fgCLMode(model) & 8) == 0)
				return false;
		if (value == 102)
			if ((fgCLMode(model) & 4) == 0)
				return false;
		if (value == 109)
			if ((fgCLMode(model) & 2) == 0)
				return false;
		if (value == 98)
			if ((fgCLMode(model) & 1) == 0)
				return false;
		return true;
	}

	class MultiTapAnimationPanel extends MuiCanvas implements
			MouseListener, MouseMotionListener, Runnable {

		final int pad = 4;
		
		protected String xexp, yexp;
		protected int oxdim, oydim, ixdim, iydim;
		protected int[] xmap, ymap;
		protected Font font;
		protected FontMetrics fm;
		protected Frase mesgCamera;
		protected Frase mesgSensor;
		protected int fontheight, fontDescent, fontAscent;
		protected int[] oxfingers, oyfingers;
		public MultiTapAnimationPanel() {
			oxdim = -1;
			oydim = -1;
			ixdim = -1;
			iydim = -1;
			xexp = "";
			yexp = "";
			xmap = new int[0];
			ymap = new int[0];
			oxfingers = new int[] { 0, 0, 0, 0 };
			oyfingers = new int[] { 0, 0, 0, 0 };
			font = MuiStyle.dividerFont();
			fm = this.getFontMetrics(MuiStyle.dividerFont());
			fontheight = 0;
			
			this.addMouseListener(this);
			this.addMouseMotionListener(this);
			fontDescent = fm.getMaxDescent();
			fontAscent = fm.getAscent();
			
			MoiFrases frase = new MoiFrases(this.getClass());
			mesgCamera = frase
					.ftext("Camera's Output & Camera Link Format");
			mesgSensor = frase
					.ftext("Sensor Faceplate & Image Display");
			// Read once at construction; a later change to isCLPusher does not change the labels.
			if (isCLPusher) {
				mesgCamera = frase
						.ftext("Camera Link Format");
				mesgSensor = frase
						.ftext("Sensor Faceplate");
			}
		}
		
		public void dispose() {
			stopp();
			super.dispose();
		}

		protected void finalize() throws Throwable {
			stopp();
			super.finalize();
		}

		private void stopp() {
			Thread t;
			// The join is skipped when called from the animation thread itself, which would
			// otherwise wait on itself forever.
			if ((t = thrd) != null && t != Thread.currentThread()) {
				try {
					// The flag is set before the interrupt, so the loop sees it once woken from
					// its sleep and exits.
					thrdflag = true;
					t.interrupt();
					t.join();
				} catch (InterruptedException ex) {
				}
			}
			synchronized (this) {
				thrd = null;
			}
		}

		public void describe() {
			mode = 'd';
			repaint();
		}

		public void animate(int direction) {
			synchronized (this) {
				// Only one animation runs at a time; a request while one is running is ignored.
				if (thrd != null)
					return; // something is already running
				mode = 'a';
				this.direction = direction;
				thrdflag = false;
				thrd = new Thread(MuiSystem.theDaemonThreadGroup, this,
						MuiSystem.theThreadNamePrefix + "-TapAnimationPanel");
				thrd.setDaemon(true); // prevents this thread from preventing
										// system shutdown
				thrd.start();
			}
		}

		protected volatile boolean thrdflag = false;
		protected volatile Thread thrd = null;
		int direction = 0;
		char mode = 'a';// a = animate, d = describe
		Frase description = new Frase("");

		private void clearFingers() {
			synchronized (this) {
				// Slot 0 starts at cell 0,0 and the rest get negative positions, whose map lookups
				// in paint fall out of range and are skipped, so only one cell shows until the
				// trail fills.
				for (int i = oxfingers.length - 1; i >= 0; i--) {
					oxfingers[i] = -i;
					oyfingers[i] = -i;
				}
			}
		}

		private void shiftFingers() {
			synchronized (this) {
				// Each slot takes its predecessor's value, dropping the oldest; the caller then
				// writes slot 0.
				for (int i = oxfingers.length - 1; i > 0; i--) {
					oxfingers[i] = oxfingers[i - 1];
					oyfingers[i] = oyfingers[i - 1];
				}
			}
		}

		public void run() {
			btn_tapanimate1.setActive(false, 0);
			btn_tapanimate2.setActive(false, 0);
			btn_tapdescribe.setActive(false, 0);
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			for (int i = 0; !thrdflag; i++) {
				if (direction == 1) {
					try {
						// Walks the camera grid row by row, e.g. with oxdim 4, i = 5 gives cell
						// 1,1. A zero width throws ArithmeticException and ends the animation.
						showOfinger(i % oxdim, (i / oxdim) % oydim);
					} catch (ArithmeticException ex) {
						break;
					}
					// Stops after the last cell, so one sweep visits each cell once.
					if (i >= oxdim * oydim - 1)
						break;
				}
				if (direction == 2) {
					try {
						// An empty map throws out of range here, which also ends the animation.
						showIfinger(i % ixdim, (i / ixdim) % iydim);
					} catch (ArithmeticException ex) {
						break;
					} catch (ArrayIndexOutOfBoundsException ex) {
						break;
					}
					if (i >= ixdim * iydim - 1)
						break;
				}
				try {
					// The pause spreads about four seconds over the sensor cells, e.g. 8x4 cells
					// gives ceil(4000/32) = 125 ms per step.
					Thread.sleep((int) Math
							.ceil(4000.0 / (ixdim * iydim)));
				} catch (InterruptedException ie) {
				}
			}
			// Clearing thrd under the lock lets animate start a new thread; the buttons come back
			// only after this.
			synchronized (this) {
				thrd = null;
			}
			btn_tapanimate1.setActive(true, 0);
			btn_tapanimate2.setActive(true, 0);
			btn_tapdescribe.setActive(true, 0);
		}

		public void setDescription(Frase description, boolean switchMode) {
			this.description = description;
			if (switchMode)
				mode = 'd';
			if (mode == 'd')
				repaint();
		}

		public void setPermutation(String permutation, boolean ifd1) {
			// Input is ';'-separated KEY=value tokens, e.g. "XDIM=4;YDIM=2;X=...;Y=...".
			StringTokenizer st = new StringTokenizer(permutation, ";", false);
			// Reset before parsing: -1 marks the camera grid unknown, 0 lets the sensor size be
			// derived when IXDIM or IYDIM is absent.
			this.oxdim = oydim = -1;
			this.iydim = ixdim = 0;
			this.xexp = "";
			this.yexp = "";
			stopp();
			try {
				while (st.hasMoreTokens()) {
					String token = (String) st.nextToken();
					if (token.startsWith("XDIM="))
						this.oxdim = Integer.parseInt(token.substring(5));
					if (token.startsWith("YDIM="))
						this.oydim = Integer.parseInt(token.substring(5));
					if (token.startsWith("IXDIM="))
						this.ixdim = Integer.parseInt(token.substring(6));
					if (token.startsWith("IYDIM="))
						this.iydim = Integer.parseInt(token.substring(6));
					if (token.startsWith("X="))
						this.xexp = token.substring(2);
					if (token.startsWith("Y="))
						this.yexp = token.substring(2);
				}
			} catch (NumberFormatException nfe) {
				// A malformed number leaves the camera grid unknown, so paint shows only the
				// background.
				this.oydim = oxdim = -1;
				repaint();
				return;
			}
			// Sensor sizes given explicitly are kept; otherwise each becomes one past the largest
			// mapped coordinate, e.g. X values 0..7 give ixdim 8.
			boolean ixfixed = ixdim > 0;
			boolean iyfixed = iydim > 0;
			if (oxdim >= 0 && oydim >= 0) {
				xmap = new int[(oxdim) * (oydim)];
				ymap = new int[(oxdim) * (oydim)];
				for (int ox = 0; ox < oxdim; ox++)
					for (int oy = 0; oy < oydim; oy++) {
						int ix = eval(xexp, ox, oy);
						int iy = eval(yexp, ox, oy);
						if (!ixfixed)
							ixdim = Math.max(ixdim, ix + 1);
						if (!iyfixed)
							iydim = Math.max(iydim, iy + 1);
						// Both maps are indexed by camera cell as ox + oy * oxdim.
						xmap[ox + oy * oxdim] = ix;
						ymap[ox + oy * oxdim] = iy;
					}
			}
			clearFingers();
			if (mode == 'a')
				repaint();
		}

		public void update(Graphics g) {
			if (MuiAWT.isDisplayFrozen())
				return;
			paint(g);
		}

		public void paint(Graphics gx) {
			if (MuiAWT.isDisplayFrozen())
				return;
			Dimension size = getSize();
			// Nothing is drawn unless each half can hold the padding plus a text line.
			if (size.width <= 8 || size.height / 2 <= 8 + fontAscent + fontDescent)
				return;
			Graphics g = null;
			try {
				Image buf = createImage(size.width, size.height);
				if (buf == null)
					return;
				g = buf.getGraphics();
				g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.backColor : getBackground());
				g.fillRect(0, 0, size.width, size.height);
				if (mode == 'a') {
					if (oxdim <= 0 || oydim <= 0 || ixdim <= 0 || iydim <= 0) {
						gx.drawImage(buf, 0, 0, null);
						return;
					}
					// The sensor grid fills the top half and the camera grid the bottom half,
					// offset by size.height / 2.
					int height = size.height / 2 - pad * 2 - fontAscent - fontDescent;
					int width = size.width - pad * 2;
					int left = pad, top = pad + fontAscent + fontDescent;
					int[] ox, oy;
					synchronized (this) {
						// Copied under the lock so the animation thread cannot shift the trail
						// mid-draw.
						ox = (int[]) oxfingers.clone();
						oy = (int[]) oyfingers.clone();
					}
					g.setFont(font);
					g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.foreColor : getForeground());
					g.drawString(mesgCamera.toString(), left, top - fontDescent);
					g.drawString(mesgSensor.toString(), left, top - fontDescent + size.height / 2);
					for (int i = 0; i < ox.length; i++) {
						try {
							int ix = xmap[ox[i] + oy[i] * oxdim];
							int iy = ymap[ox[i] + oy[i] * oxdim];
							// Older fingers, at higher i, fade toward the background.
							if (!MuiStyle.accessibleDefaultColors)
								g.setColor(ColorX.average(
										MuiStyle.activityhighlightColor,
										MuiStyle.backColor,
										(double) (ox.length - i) / ox.length,
										(double) (i + 2) / ox.length));
							else
								g.setColor(ColorX.average(getForeground(),
										getBackground(),
										(double) (ox.length - i) / ox.length,
										(double) (i + 2) / ox.length));

							g.fillRect(left + ix * width / ixdim, top + iy
									* height / iydim, width / ixdim + 1,
									height / iydim + 1);
							g.fillRect(left + ox[i] * width / oxdim, top + oy[i]
									* height / oydim + size.height / 2, width / oxdim
									+ 1, height / oydim + 1);
						} catch (ArrayIndexOutOfBoundsException ebugny) {
						}
					}
					g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.foreColor
							: getForeground());
					// Grid lines are drawn only while cells are at least two pixels wide, so dense
					// grids do not turn solid.
					if (ixdim <= width / 2)
						for (int i = 0; i < ixdim + 1; i++)
							g.drawLine(left + i * width / ixdim, top + 0 * height
									/ iydim, left + i * width / ixdim, top + iydim
									* height / iydim - 1);
					if (iydim <= height / 2)
						for (int i = 0; i < iydim + 1; i++)
							g.drawLine(left + 0 * width / ixdim, top + i * height
									/ iydim, left + ixdim * width / ixdim - 1, top
									+ i * height / iydim);
					if (oxdim <= width / 2)
						for (int i = 0; i < oxdim + 1; i++)
							g.drawLine(left + i * width / oxdim, top + 0 * height
									/ oydim + size.height / 2, left + i * width
									/ oxdim, top + oydim * height / oydim - 1
									+ size.height / 2);
					if (oydim <= height / 2)
						for (int i = 0; i < oydim + 1; i++)
							g.drawLine(left + 0 * width / oxdim, top + i * height
									/ oydim + size.height / 2, left + oxdim * width
									/ oxdim - 1, top + i * height / oydim
									+ size.height / 2);
					try {
						int ix = xmap[ox[0] + oy[0] * oxdim];
						int iy = ymap[ox[0] + oy[0] * oxdim];
						String ifingers = "  " + ix + ", " + iy + " ";
						String ofingers = "  " + ox[0] + ", " + oy[0] + " ";
						g
								.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.backColor
										: getBackground());
						g.fillRect(left, top - fontAscent - fontDescent + height,
								fm.stringWidth(ifingers), fontAscent);
						g.fillRect(left, top - fontAscent - fontDescent + height
								+ size.height / 2, fm.stringWidth(ofingers),
								fontAscent);
						g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.foreColor
								: getForeground());
						g.drawString(ifingers, left, top - fontDescent + height);
						g.drawString(ofingers, left, top - fontDescent + height
								+ size.height / 2);
					} catch (ArrayIndexOutOfBoundsException ebugny) {
					}
					g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.foreColor
							: getForeground());
					g.drawRect(left + 0 * width / oxdim - 1, top + 0 * height
							/ oydim - 1 + size.height / 2, oxdim * width / oxdim,
							oydim * height / oydim);
					g.drawRect(left + 0 * width / ixdim - 1, top + 0 * height
							/ iydim - 1, ixdim * width / ixdim, iydim * height
							/ iydim);
					gx.drawImage(buf, 0, 0, null);
				}
				if (mode == 'd') {
					Frase description = this.description;
					if (description != null) {
						g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.foreColor
								: getForeground());
						g.setFont(MuiStyle.largeMesgFont());
						Frase[] ws = Frase.roff(MuiStyle.largeMesgFont(),
								size.width, description);
						FontMetrics fm = this.getFontMetrics(MuiStyle.largeMesgFont());
						for (int i = 0; i < ws.length; i++)
							g.drawString(ws[i].toString(), 0, (2 + i)
									* fm.getHeight());
					}
					gx.drawImage(buf, 0, 0, null);
				}
			} finally {
				if (g != null)
					g.dispose();
			}
		}

		private void showIfinger(int ix, int iy) throws ArrayIndexOutOfBoundsException {
			for (int ox = 0; ox < oxdim; ox++)
				for (int oy = 0; oy < oydim; oy++)
					if (xmap[ox + oy * oxdim] == ix && ymap[ox + oy * oxdim] == iy) {
						if (ox != oxfingers[0] || oy != oyfingers[0]) {
							synchronized (this) {
								shiftFingers();
								oxfingers[0] = ox;
								oyfingers[0] = oy;
							}
							repaint();
						}
						return;
					}
		}

		private void showOfinger(int ox, int oy) throws ArrayIndexOutOfBoundsException {
				// Only a move of the leading finger shifts the trail, so dragging inside one cell
				// does not fill it.
				if (ox != oxfingers[0] || oy != oyfingers[0]) {
					synchronized (this) {
						shiftFingers();
						oxfingers[0] = ox;
						oyfingers[0] = oy;
					}
					repaint();
			}
		}

		private int eval(String exp, int x, int y) {
			// Expressions see x and y as the camera cell and xdim and ydim as the camera grid
			// size.
			String[] names = new String[] { "x", "y", "xdim", "ydim", null };
			RefFlintVar[] values = new RefFlintVar[] {
				new RefFlintVar(x), new RefFlintVar(y),
				new RefFlintVar(oxdim), new RefFlintVar(oydim), null };
			// Errors are swallowed and the result is read as it stands after the call, starting
			// from -1.
			RefFlintVar result = new RefFlintVar(-1L);
			try {
				Jpxipl2.algexpfton(exp, result, names, values,
						MuiStyle.atonumFormat);
			} catch (JpxerrnoException je) {
			}
			return (int) result.getLong();
		}

		public void mouseClicked(MouseEvent evt) {
			Dimension size = getSize();
			Point p = evt.getPoint();
			int height = size.height / 2 - pad * 2 - fontAscent - fontDescent;
			int width = size.width - pad * 2;
			int left = pad, top = pad + fontAscent + fontDescent;
			if (p.x >= left && p.x <= left + width && p.y >= top + size.height / 2
					&& p.y <= top + height + size.height / 2) {
				// min keeps a click on the right or bottom edge inside the last cell.
				showOfinger(Math.min(oxdim - 1,
						(p.x - left) * oxdim / width), Math.min(oydim - 1, (p.y
						- size.height / 2 - top)
						* oydim / height));
			} else if (p.x >= left && p.x <= left + width && p.y >= top
					&& p.y <= top + height) {
				try {
					showIfinger(Math.min(ixdim - 1, (p.x - left) * ixdim
							/ width), Math.min(iydim - 1, (p.y - top) * iydim
							/ height));
				} catch (ArrayIndexOutOfBoundsException ebugny) {
				}
			}
		}

		public void mousePressed(MouseEvent evt) {
		}

		public void mouseReleased(MouseEvent evt) {
		}

		public void mouseEntered(MouseEvent evt) {
		}

		public void mouseExited(MouseEvent evt) {
		}

		public void mouseMoved(MouseEvent evt) {
		}

		public void mouseDragged(MouseEvent evt) {
			mouseClicked(evt);
		}
	}

		
}
