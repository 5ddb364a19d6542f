/*
 * Draws with no rotation: logical coordinates are device coordinates, and every primitive passes
 * straight through to Graphics.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

class EcapGraphics0 extends EcapGraphics {

	protected int width;
	protected int height;

	public EcapGraphics0(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int x(int x, int y) {
		return x;
	}

	public int y(int x, int y) {
		return y;
	}

	public Point point(int x, int y) {
		return new Point(x, y);
	}

	public void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void fillOval(Graphics g, int x, int y, int w, int h) {
		g.fillOval(x, y, w, h);
	}

	public void fillRect(Graphics g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public void drawRect(Graphics g, int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public void drawOval(Graphics g, int x, int y, int w, int h) {
		g.drawOval(x, y, w, h);
	}

	/**
	 * With a zero offset the caller's arrays go to Graphics unchanged. Otherwise shifted copies
	 * are drawn, and the inputs are never modified.
	 */
	public void drawPolygon(Graphics g, int x, int y, int[] xp, int[] yp, int count) {
		if (x == 0 && y == 0) {
			g.drawPolygon(xp, yp, count);
			return;
		}
		int[] nxp = new int[count];
		int[] nyp = new int[count];
		for (int i = 0; i < count; i++) {
			nxp[i] = x + xp[i];
			nyp[i] = y + yp[i];
		}
		g.drawPolygon(nxp, nyp, count);
	}

	public void fillPolygon(Graphics g, int x, int y, int[] xp, int[] yp, int count) {
		if (x == 0 && y == 0) {
			g.fillPolygon(xp, yp, count);
			return;
		}
		int[] nxp = new int[count];
		int[] nyp = new int[count];
		for (int i = 0; i < count; i++) {
			nxp[i] = x + xp[i];
			nyp[i] = y + yp[i];
		}
		g.fillPolygon(nxp, nyp, count);
	}

	/**
	 * The stored size is reported unchanged, because no rotation swaps the axes.
	 */
	public Dimension getSize() {
		return new Dimension(width, height);
	}

}
