/*
 * Defines a drawing surface that maps logical coordinates to device coordinates before calling the
 * AWT Graphics primitives. Subclasses supply the coordinate mapping and the integer primitives.
 * This base class builds thick lines, rectangles, polygons and double-valued shapes on top of
 * those primitives, rounding each double with round. makeEG picks the subclass from an angle in
 * degrees, and getSize reports the device size after the mapping.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

abstract class EcapGraphics {

	public abstract int x(int x, int y);

	public abstract int y(int x, int y);

	public abstract Point point(int x, int y);

	public abstract void drawLine(Graphics g, int x1, int y1, int x2, int y2);

	public abstract void fillOval(Graphics g, int x, int y, int w, int h);

	public abstract void fillRect(Graphics g, int x, int y, int w, int h);

	public abstract void drawRect(Graphics g, int x, int y, int w, int h);

	public abstract void drawOval(Graphics g, int x, int y, int w, int h);

	public abstract void drawPolygon(Graphics g, int x, int y, int[] xp, int[] yp, int count);

	public abstract void fillPolygon(Graphics g, int x, int y, int[] xp, int[] yp, int count);

	public abstract Dimension getSize();

	/**
	 * When thick is set, two more lines are drawn one pixel to either side, across the line's
	 * longer direction. For example, (0,0)-(10,2) is mostly horizontal, so the extra lines sit at
	 * y-1 and y+1. When dx equals dy the extra lines are shifted in x.
	 */
	public void drawThickLine(Graphics g, int x1, int y1, int x2, int y2, boolean thick) {
		drawLine(g, x1, y1, x2, y2);
		if (thick) {
			if (Math.abs(x1 - x2) > Math.abs(y1 - y2)) {
				drawLine(g, x1, y1 + 1, x2, y2 + 1);
				drawLine(g, x1, y1 - 1, x2, y2 - 1);
			} else {
				drawLine(g, x1 + 1, y1, x2 + 1, y2);
				drawLine(g, x1 - 1, y1, x2 - 1, y2);
			}
		}
	}

	/**
	 * The outline is closed by joining the last vertex back to the first. A count of 0 draws
	 * nothing, and a count of 1 draws one line from the point to itself.
	 */
	public void drawThickPolygon(Graphics g, int xp[], int yp[], int count, boolean thick) {
		for (int i = 0; i < count - 1; i++) {
			drawThickLine(g, xp[i], yp[i], xp[i + 1], yp[i + 1], thick);
		}
		if (count > 0) {
			drawThickLine(g, xp[count - 1], yp[count - 1], xp[0], yp[0], thick);
		}
	}

	/**
	 * Corners run to x + width and y + height, so the outline spans width + 1 pixels, as
	 * Graphics.drawRect does.
	 */
	public void drawThickRect(Graphics g, int x, int y, int width, int height, boolean thick) {
		drawThickLine(g, x, y, x + width, y, thick);
		drawThickLine(g, x + width, y, x + width, y + height, thick);
		drawThickLine(g, x + width, y + height, x, y + height, thick);
		drawThickLine(g, x, y + height, x, y, thick);
	}

	/**
	 * Halves round away from zero: 2.5 becomes floor(3.0) = 3, then ceil(2.5) = 3, and -2.5
	 * becomes ceil(-3.0) = -3. Results outside the int range are clamped to its limits, and NaN
	 * passes every comparison and casts to 0.
	 */
	public final int round(double v) {
		if (v >= 0) {
			v = Math.floor(v + 0.5);
		}
		double r = Math.ceil(v - 0.5);
		if (r > Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		} else if (r < Integer.MIN_VALUE) {
			return Integer.MIN_VALUE;
		} else {
			return (int) r;
		}

	}

	public void drawLine(Graphics g, double x1, double y1, double x2, double y2) {
		drawLine(g, round(x1), round(y1), round(x2), round(y2));
	}

	public void fillCircle(Graphics g, double xc, double yc, double w) {
		fillOval(g, round(xc), round(yc), round(w), round(w));
	}

	public void drawCircle(Graphics g, double xc, double yc, double w) {
		drawOval(g, round(xc), round(yc), round(w), round(w));
	}

	public void drawCircleAtCenter(Graphics g, double xc, double yc, double w) {
		drawOval(g, round(xc - w / 2), round(yc - w / 2), round(w), round(w));
	}

	public void fillCircleAtCenter(Graphics g, double xc, double yc, double w) {
		fillOval(g, round(xc - w / 2), round(yc - w / 2), round(w), round(w));
	}

	public void fillRect(Graphics g, double x, double y, double w, double h) {
		fillRect(g, round(x), round(y), round(w), round(h));
	}

	public void fillRectAtCenter(Graphics g, double x, double y, double w, double h) {
		// Size is rounded before halving so the offset matches the drawn size; w 3.4 draws 3 wide,
		// starting 1.5 left of x.
		fillRect(g, round(x - round(w) / 2.), round(y - round(h) / 2.), round(w), round(h));
	}

	public void drawOval(Graphics g, double x, double y, double h) {
		drawOval(g, round(x), round(y), round(h), round(h));
	}

	public void drawRect(Graphics g, double x, double y, double w, double h) {
		drawRect(g, round(x), round(y), round(w), round(h));
	}

	/**
	 * The offset is added to each vertex before rounding, and 0,0 is passed on so the subclass
	 * does not shift the points a second time.
	 */
	public void drawPolygon(Graphics g, double x, double y, double[] xp, double[] yp, int count) {
		int[] nxp = new int[count];
		int[] nyp = new int[count];
		for (int i = 0; i < count; i++) {
			nxp[i] = round(x + xp[i]);
			nyp[i] = round(y + yp[i]);
		}
		drawPolygon(g, 0, 0, nxp, nyp, count);
	}

	public void fillPolygon(Graphics g, double x, double y, double[] xp, double[] yp, int count) {
		int[] nxp = new int[count];
		int[] nyp = new int[count];
		for (int i = 0; i < count; i++) {
			nxp[i] = round(x + xp[i]);
			nyp[i] = round(y + yp[i]);
		}
		fillPolygon(g, 0, 0, nxp, nyp, count);
	}

	public void drawThickLine(Graphics g, double x1, double y1, double x2, double y2, boolean thick) {
		drawThickLine(g, round(x1), round(y1), round(x2), round(y2), thick);
	}

	/**
	 * Multiples of 90 always get an exact mapping. The four diagonals are built only when nicer is
	 * true. Without nicer they fall out of the switch, as does any other angle, and reach the
	 * exception.
	 */
	static EcapGraphics makeEG(int width, int height, int innei, boolean nicer) {
		switch (innei) {
		case 0:
			return new EcapGraphics0(width, height);
		case 90:
			return new EcapGraphics90(width, height);
		case 180:
			return new EcapGraphics180(width, height);
		case 270:
			return new EcapGraphics270(width, height);
		case 45:
		case 135:
		case 225:
		case 315:
			if (nicer) {
				return new EcapGraphicsTheta(width, height, innei);
			}
		}
		throw new IllegalArgumentException();
	}

}
