/*
 * Rotates the drawing by an arbitrary angle with cos/sin, then shifts it so the rotated bounding
 * box starts at device 0,0. The constructor measures that box from the four corners and stores its
 * size, which getSize returns. The integer mappings round through IntX.round. The double overrides
 * rotate before rounding, and they draw rectangles as rotated polygons and circles at a rotated
 * position with unchanged size.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

class EcapGraphicsTheta extends EcapGraphics {

	protected int width;
	protected int height;

	/**
	 * Computed once from the angle, and used by every mapping.
	 */
	private double cos;
	private double sin;
	/**
	 * Set by the constructor so the smallest rotated corner maps to 0. They must stay 0 while the
	 * corners are measured.
	 */
	private double offsetx = 0;
	private double offsety = 0;
	private double shiftx = 0;
	private double shifty = 0;
	private boolean rotateAroundCenter = false;

	/**
	 * For example, 45 degrees on a 101x101 area: the corners' xd values are 0, 70.71, 0 and
	 * -70.71, so offsetx becomes 70.71 and width becomes ceil(141.42) = 142. The yd values run
	 * from 0 to 141.42, so height is also 142. After this, width and height hold the rotated
	 * bounding box, not the arguments.
	 */
	public EcapGraphicsTheta(int width, int height, int innei) {
		this.width = width;
		this.height = height;
		cos = Math.cos(2 * Math.PI * (innei / 360.0));
		sin = Math.sin(2 * Math.PI * (innei / 360.0));
		if (rotateAroundCenter) {
			shiftx = width / 2.0;
			shifty = height / 2.0;
		}
		double minx = Math.min(xd(0, 0),
				Math.min(xd(width - 1, 0), Math.min(xd(width - 1, height - 1), xd(0, height - 1))));
		double maxx = Math.max(xd(0, 0),
				Math.max(xd(width - 1, 0), Math.max(xd(width - 1, height - 1), xd(0, height - 1))));
		double miny = Math.min(yd(0, 0),
				Math.min(yd(width - 1, 0), Math.min(yd(width - 1, height - 1), yd(0, height - 1))));
		double maxy = Math.max(yd(0, 0),
				Math.max(yd(width - 1, 0), Math.max(yd(width - 1, height - 1), yd(0, height - 1))));
		offsetx = -minx;
		offsety = -miny;
		this.width = (int) Math.ceil(maxx - minx);
		this.height = (int) Math.ceil(maxy - miny);
	}

	/**
	 * This is the rotation without rounding. Callers round the result themselves.
	 */
	public final double xd(double x, double y) {
		return offsetx + (x - shiftx) * cos - (y - shifty) * sin;
	}

	public final double yd(double x, double y) {
		return offsety + (x - shiftx) * sin + (y - shifty) * cos;
	}

	/**
	 * Returns a new two-element array of the mapped x and y.
	 */
	public final double[] xyd(double x, double y) {
		double[] d = new double[2];
		d[0] = xd(x, y);
		d[1] = yd(x, y);
		return d;
	}

	public final int x(double x, double y) {
		return IntX.round(offsetx + (x - shiftx) * cos - (y - shifty) * sin);
	}

	public final int y(double x, double y) {
		return IntX.round(offsety + (x - shiftx) * sin + (y - shifty) * cos);
	}

	public final int x(int x, int y) {
		return IntX.round(offsetx + (x - shiftx) * cos - (y - shifty) * sin);
	}

	public final int y(int x, int y) {
		return IntX.round(offsety + (x - shiftx) * sin + (y - shifty) * cos);
	}

	public Point point(int x, int y) {
		return new Point(x(x, y), y(x, y));
	}

	public void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
		g.drawLine(x(x1, y1), y(x1, y1), x(x2, y2), y(x2, y2));
	}

	/**
	 * The int oval calls throw here. Circles are drawn through the double methods below, which
	 * move only their position.
	 */
	public void fillOval(Graphics g, int x, int y, int w, int h) {
		throw new IllegalArgumentException();
	}

	/**
	 * Only the corner is rotated. The rectangle stays axis-aligned, with h used as the device
	 * width and w as the device height.
	 */
	public void fillRect(Graphics g, int x, int y, int w, int h) {
		g.fillRect(x(x, y), y(x, y), h, w);
	}

	public void drawRect(Graphics g, int x, int y, int w, int h) {
		g.drawRect(x(x, y), y(x, y), h, w);
	}

	public void drawOval(Graphics g, int x, int y, int w, int h) {
		throw new IllegalArgumentException();
	}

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
	 * The rotated bounding-box size computed by the constructor.
	 */
	public Dimension getSize() {
		return new Dimension((int) Math.ceil(width), (int) Math.ceil(height));
	}

	/**
	 * Both endpoints are rotated in double and rounded once at the end, instead of rounding the
	 * inputs first.
	 */
	public void drawLine(Graphics g, double x1, double y1, double x2, double y2) {
		g.drawLine(round(xd(x1, y1)), round(yd(x1, y1)), round(xd(x2, y2)), round(yd(x2, y2)));
	}

	/**
	 * The point xc + w/2, yc + w/2 is rotated, and w/2 is subtracted back. The circle keeps
	 * diameter w, and only that point moves with the rotation.
	 */
	public void fillCircle(Graphics g, double xc, double yc, double w) {
		double xx1 = xd(xc + (w / 2), yc + (w / 2));
		double yy1 = yd(xc + (w / 2), yc + (w / 2));
		g.fillOval(round(xx1 - (w / 2)), round(yy1 - (w / 2)), round(w), round(w));
	}

	public void drawCircle(Graphics g, double xc, double yc, double w) {
		double xx1 = xd(xc + (w / 2), yc + (w / 2));
		double yy1 = yd(xc + (w / 2), yc + (w / 2));
		g.drawOval(round(xx1 - (w / 2)), round(yy1 - (w / 2)), round(w), round(w));
	}

	/**
	 * The given point is treated as the centre: it is rotated, then the bounding box starts w/2 up
	 * and left of it.
	 */
	public void drawCircleAtCenter(Graphics g, double xc, double yc, double w) {
		g.drawOval(round(xd(xc, yc) - w / 2), round(yd(xc, yc) - w / 2), round(w), round(w));
	}

	public void fillCircleAtCenter(Graphics g, double xc, double yc, double w) {
		g.fillOval(round(xd(xc, yc) - w / 2), round(yd(xc, yc) - w / 2), round(w), round(w));
	}

	/**
	 * A rectangle that rounds to 1x1 is drawn as a single-point line, not as a polygon.
	 */
	public void fillRect(Graphics g, double x, double y, double w, double h) {
		if ((round(w) == 1) && (round(h) == 1)) {
			drawLine(g, x, y, x, y);
			return;
		}
		// Corners run to x + w - 1 and y + h - 1, so w and h count pixels inclusively. The outline
		// is drawn as a polygon so it turns with the drawing.
		fillPolygon(g, 0, 0, new double[] { x, x + w - 1, x + w - 1, x }, new double[] { y, y, y + h - 1, y + h - 1 },
				4);
	}

	/**
	 * Uses the same inclusive corners as the double fillRect, and the same single-point case.
	 */
	public void drawRect(Graphics g, double x, double y, double w, double h) {
		if ((round(w) == 1) && (round(h) == 1)) {
			drawLine(g, x, y, x, y);
			return;
		}
		drawPolygon(g, 0, 0, new double[] { x, x + w - 1, x + w - 1, x }, new double[] { y, y, y + h - 1, y + h - 1 },
				4);
	}

	/**
	 * Overrides the base version, which rounds before mapping. Here each vertex is rotated in
	 * double and rounded only after rotation.
	 */
	public void drawPolygon(Graphics g, double x, double y, double[] xp, double[] yp, int count) {
		int[] nxp = new int[count];
		int[] nyp = new int[count];
		for (int i = 0; i < count; i++) {
			nxp[i] = round(xd(x + xp[i], y + yp[i]));
			nyp[i] = round(yd(x + xp[i], y + yp[i]));
		}
		g.drawPolygon(nxp, nyp, count);
	}

	public void fillPolygon(Graphics g, double x, double y, double[] xp, double[] yp, int count) {
		int[] nxp = new int[count];
		int[] nyp = new int[count];
		for (int i = 0; i < count; i++) {
			nxp[i] = round(xd(x + xp[i], y + yp[i]));
			nyp[i] = round(yd(x + xp[i], y + yp[i]));
		}
		g.fillPolygon(nxp, nyp, count);
	}

}
