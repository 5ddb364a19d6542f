/*
 * Turns the drawing by 180 degrees: logical (x,y) maps to (width-1-x, height-1-y), so (0,0) lands
 * on the bottom-right pixel. With width 100, x = 10 maps to 89. Shapes are placed from the mapped
 * corner back toward the top-left, and the size is unchanged.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

class EcapGraphics180 extends EcapGraphics {

	protected int width;
	protected int height;

	public EcapGraphics180(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final int x(int x, int y) {
		return width - x - 1;
	}

	public final int y(int x, int y) {
		return height - y - 1;
	}

	public Point point(int x, int y) {
		return new Point(width - x - 1, height - y - 1);
	}

	public void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
		g.drawLine(x(x1, y1), y(x1, y1), x(x2, y2), y(x2, y2));
	}

	public void fillOval(Graphics g, int x, int y, int w, int h) {
		// The mapped point is the far corner of the shape, so the extents are subtracted to reach
		// the device top-left. Here w is the horizontal extent and h the vertical.
		g.fillOval(x(x, y) - w, y(x, y) - h, w, h);
	}

	public void fillRect(Graphics g, int x, int y, int w, int h) {
		g.fillRect(x(x, y) - w, y(x, y) - h, w, h);
	}

	public void drawRect(Graphics g, int x, int y, int w, int h) {
		g.drawRect(x(x, y) - w, y(x, y) - h, w, h);
	}

	public void drawOval(Graphics g, int x, int y, int w, int h) {
		g.drawOval(x(x, y) - w, y(x, y) - h, w, h);
	}

	/**
	 * The clones only supply arrays of the right length. Every entry below count is overwritten
	 * with a mapped vertex, and the caller's arrays stay unchanged.
	 */
	public void drawPolygon(Graphics g, int x, int y, int[] xp, int[] yp, int count) {
		int[] nxp = xp.clone();
		int[] nyp = yp.clone();
		for (int i = 0; i < count; i++) {
			nxp[i] = x(x + xp[i], y + yp[i]);
			nyp[i] = y(x + xp[i], y + yp[i]);
		}
		g.drawPolygon(nxp, nyp, count);
	}

	public void fillPolygon(Graphics g, int x, int y, int[] xp, int[] yp, int count) {
		int[] nxp = xp.clone();
		int[] nyp = yp.clone();
		for (int i = 0; i < count; i++) {
			nxp[i] = x(x + xp[i], y + yp[i]);
			nyp[i] = y(x + xp[i], y + yp[i]);
		}
		g.fillPolygon(nxp, nyp, count);
	}

	/**
	 * A half turn leaves the axes unswapped, so width and height are reported as given.
	 */
	public Dimension getSize() {
		return new Dimension(width, height);
	}

}
