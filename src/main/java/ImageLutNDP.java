/*
 * Shows the current lookup table as rows of numbers for one colour component, with a
 * scrollbar-backed number input holding the cursor row. paint builds the picture in an offscreen
 * image. It fits a power-of-two column count, resets the input's range to the row count, and
 * shifts scrolly so the cursor row stays visible. It then reads every table entry and draws the
 * selected component. Changes to the input, scrolling keys forwarded to it, resizes and focus
 * changes all trigger a repaint.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class ImageLutNDP extends MuiPanel implements MuiInputee {
	LutNDC canvas;
	ImageLutFrame s;
	/**
	 * Cursor row; its allowed range is reset on every paint to 0 through rows-1.
	 */
	MuiNumInput ni_cursy;
	/**
	 * First visible row; it moves only as far as needed to keep the cursor row on screen.
	 */
	int scrolly = 0;
	public ImageLutNDP(ImageLutFrame s_) {
		s = s_;
		canvas = new LutNDC(s);
		ni_cursy = new MuiNumInput(ImageLutNDP.this, null, "Scroll Position", null, new RefIntVar(0), new MoiConstraintLong(0L, 0L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 2097152);
		swingSetLayout(new BorderLayout());
		swingAdd("Center", canvas);
		swingAdd("East", ni_cursy.getScrollbar());
	}
	public void syncPaint() {
		canvas.syncPaint();
	}
    /**
     * Only events from the scroll input repaint the canvas.
     */
    public void muiAction(Object source, Object event, Object obj) {
    	if (source.equals(ni_cursy)) {
    		canvas.repaint();
    	}
    }
	class LutNDC extends MuiCanvas implements ComponentListener, KeyListener, FocusListener {
		ImageLutFrame s;
		public LutNDC(ImageLutFrame s_) {
			s = s_;
			addComponentListener(this);
			addKeyListener(this);
			addFocusListener(this);
		}
		public void update(Graphics g) {
			if (MuiAWT.isDisplayFrozen()) return;
			paint(g);
		}
		public void paint(Graphics g) {
			if (MuiAWT.isDisplayFrozen()) return;
			Graphics buff = null;
			Jpximage data = null;
			Jpximage holdcur = null;
			Font ft = MuiStyle.fixedFont();
			try {
				Dimension d = getSize();
				// Offscreen buffer that is fully drawn and then copied in one step; a null image,
				// when the canvas cannot create one, skips painting.
				Image img = createImage(d.width, d.height);
				if (img == null) return;
				buff = img.getGraphics();
				buff.setColor(getBackground());
				buff.fillRect(0, 0, d.width, d.height);
				buff.setFont(ft);
				FontMetrics fm = getFontMetrics(ft);
				data = s.imageobj.getLut(s.imagevorker.getCurrentBuffer());
				if (data == null) return;
				// w_cursx fits the largest index label; w_cursy is the widest possible value plus
				// one digit of spacing.
				int w_cursx = fm.stringWidth(Integer.toString(data.imdim.sex-1));
				int w_0 = fm.stringWidth("0");
				int w_cursy = fm.stringWidth(Integer.toString(IntX.mask(data.d.i_bitsused))) + fm.stringWidth("0");
				// For example, width 400, w_cursx 24, w_0 8 and w_cursy 32 give 11 columns, which
				// the loop below rounds down to 8.
				int cols = (d.width - w_cursx - w_0) / w_cursy;
				if (cols < 1) return;
				if (cols > data.imdim.sex) cols = data.imdim.sex;
				// Picks the largest power of two no greater than cols, capped at 64.
				for (int i = 64; i >= 1; i >>= 1) {
					if (cols >= i) {
						cols = i;
						break;
					}
				}
				// Ceiling division, so 256 entries in 8 columns make 32 rows and 257 would make
				// 33.
				int rows = (data.imdim.sex + cols - 1) / cols;
				int vrows = Math.min(d.height / fm.getHeight(), rows);
				if (vrows < 1) return;
				/* auto range adjust */
				/* ---------------------------------------------------------------*/
				ni_cursy.setConstraintsAndFix(new MoiConstraintLong(0L, rows-1));
				int v_cursy = ((RefInt)ni_cursy.getTheVar()).get();
				// Scrolls up to the cursor when it is above the view, or down until it is the last
				// visible row; with vrows 10, scrolly 0 and cursor 12, scrolly becomes 3.
				if (v_cursy < scrolly) scrolly = v_cursy;
				if (v_cursy > scrolly + vrows - 1) scrolly = v_cursy - (vrows - 1);
				/* draw string data mask */
				/* ----------------------------------*/
				final int[] xout = new int[data.imdim.sex * data.d.pixies];
				int rgb = 0;
				try {
					holdcur = new Jpximage();
					holdcur.pximage_converter(data, null, 0, 0, 0);
					holdcur.ioset(0, 516, IntX.mask(data.d.pixies));
					holdcur.ioread_int(0, xout, data.imdim.sex, 0, 0);
				} catch (JpxerrnoException e) {
					ErrLog.post(this, e);
				}
				// The display mode picks both the text colour and the component to show.
				switch (s.parms.display) {
					case 0/*DISPLAY_REDCOMP*/: buff.setColor(MuiStyle.redDataColor); rgb = 0; break;
					case 1/*DISPLAY_GRNCOMP*/: buff.setColor(MuiStyle.greenDataColor); rgb = 1; break;
					case 2/*DISPLAY_BLUCOMP*/: buff.setColor(MuiStyle.blueDataColor); rgb = 2; break;
				}
				// A pixelhint of 3 reverses component order, the same as in the graph view.
				if (data.d.pixelhint == 3) rgb = 2 - rgb;
				for (int y = 0; y < vrows; ++y) {
					// The last page can have fewer rows than fit.
					if (scrolly + y >= rows) break;
					/* line number */
					String zcurs = Integer.toString((scrolly + y) * cols);
					int base = fm.getHeight() * (1 + y);
					buff.drawString(zcurs + ":", w_cursx - fm.stringWidth(zcurs), base);
					// Underlines the cursor row's label only while the canvas has focus.
					if (hasFocus() && (scrolly + y == v_cursy)) buff.drawLine(w_cursx - fm.stringWidth(zcurs), base + 1, w_cursx, base + 1);
					/* line data */
					for (int x = 0; x < cols; ++x) {
						zcurs = Integer.toString(xout[(((scrolly + y) * cols) + x) * data.d.pixies + rgb]);
						// Each value is right-aligned within its column of width w_cursy.
						buff.drawString(zcurs, w_cursx + w_0 + (x * w_cursy) + w_cursy - fm.stringWidth(zcurs), base);
					}
				}
				g.drawImage(img, 0, 0, null);
			} finally {
				if (buff != null) buff.dispose();
				if (data != null) data.destruct();
				if (holdcur != null) holdcur.destruct();
			}
		}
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
		public void componentMoved(ComponentEvent e) { }
		public void componentShown(ComponentEvent e) { }
		public void componentHidden(ComponentEvent e) { }
		/**
		 * A new size changes how many columns and rows fit.
		 */
		public void componentResized(ComponentEvent e) { repaint(); }
		public void keyPressed(KeyEvent e) {
			switch (e.getKeyCode()) {
				case KeyEvent.VK_DOWN:
				case KeyEvent.VK_UP:
				case KeyEvent.VK_KP_UP:
				case KeyEvent.VK_KP_DOWN:
				case KeyEvent.VK_PAGE_DOWN:
				case KeyEvent.VK_PAGE_UP:
					// Only scrolling keys are forwarded, and they move the cursor row through the
					// number input.
					ni_cursy.applyScrollbarKey(e.getKeyCode(), e.getModifiers());
					break;
			}
		}
		public void keyTyped(KeyEvent e) { }
		public void keyReleased(KeyEvent e) { }
		public void focusGained(FocusEvent e) { repaint(); }
		public void focusLost(FocusEvent e) { repaint(); }
		/**
		 * Must be focus traversable to receive the key events above.
		 */
		public boolean isFocusTraversable() { return true; }
	}
	public Dimension getMinimumSize() {
		return new Dimension(100, 50);
	}
	public Dimension getPreferredSize() {
		return new Dimension(100, 50);
	}
}
