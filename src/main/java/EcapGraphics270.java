/*
 * Turns the drawing a quarter turn: device x is logical y, and device y is width - x - xoffset.
 * With width 100, logical x = 0 maps to device y 99. Shape extents swap axes, and getSize reports
 * the swapped dimensions.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

class EcapGraphics270 extends EcapGraphics {

	protected int width;
	protected int height;
	/**
	 * Subtracted in y so that the last logical column, width - 1, maps to device row 0.
	 */
	protected int xoffset = 1;

	public EcapGraphics270(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final int x(int x, int y) {
		return y;
	}

	public final int y(int x, int y) {
		return width - x - xoffset;
	}

	public Point point(int x, int y) {
		return new Point(x(x, y), y(x, y));
	}

	public void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
		g.drawLine(x(x1, y1), y(x1, y1), x(x2, y2), y(x2, y2));
	}

	public void fillOval(Graphics g, int x, int y, int w, int h) {
		// After the turn h spans device x and w spans device y. w is subtracted because the mapped
		// point is the bottom edge.
		g.fillOval(x(x, y), y(x, y) - w, h, w);
	}

	public void fillRect(Graphics g, int x, int y, int w, int h) {
		g.fillRect(x(x, y), y(x, y) - w, h, w);
	}

	public void drawRect(Graphics g, int x, int y, int w, int h) {
		g.drawRect(x(x, y), y(x, y) - w, h, w);
	}

	public void drawOval(Graphics g, int x, int y, int w, int h) {
		g.drawOval(x(x, y), y(x, y) - w, h, w);
	}

	/**
	 * Each vertex is offset by x,y and then mapped. The clones only provide output arrays of
	 * matching length.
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
	 * A quarter turn swaps the axes, so the reported width is the stored height.
	 */
	public Dimension getSize() {
		return new Dimension(height, width);
	}

}
