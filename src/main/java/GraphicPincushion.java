/*
 * Draws a rotated rectangle bent by a pincushion coefficient, either straight into image pixels or
 * through a display mapping. Both render entry points pass the shape, a pixel value and coef to
 * the static render method. It maps the origin, edge lengths and angle into display space and
 * builds a barrel-box region carrying coef. It then paints that region or draws its outline, and
 * releases the region in a finally block. The shape cannot be turned into a region object or built
 * from one.
 */
import java.awt.Dimension;
import java.io.Serializable;

class GraphicPincushion extends GraphicRectangle implements Cloneable, Serializable {
	double coef;// pincushion coef.
	boolean center;// if boundary box centered

	public GraphicPincushion(Jpxyd point, double width, double height, double coef) {
		this(point, width, height, coef, true);
	}

	public GraphicPincushion(Jpxyd point, double width, double height, double coef, boolean center) {
		// The superclass angle starts at 0.0; coef and center are kept only in this class.
		super(point, width, height, 0.0);
		this.coef = coef;
		this.center = center;
	}

	public Object clone() {
		try {
			if (false) { // keeps the catch clause legal
				throw (CloneNotSupportedException) null;
			}
			return (GraphicPincushion) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	public String getTypeName() {
		return "Pincushion Rectangle";
	}

	public void setWidthHeight(double width, double height) {
		this.width = width;
		this.height = height;
		return;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public void renderOnImage(Jpximage image, ImageMapHV mapHV) {
		try {
			// The colour is converted to the image's pixel type and then rescaled to its depth, so
			// the value can be written into the pixels directly.
			PixelValue pmv = new PixelValue(color);
			pmv.resetPixelType(image.d);
			// The identity display map makes display space equal to image space, and a null mapHV
			// is replaced by the no-op map.
			render(this, image, ImageMapVGANop.mapVGA, (mapHV != null) ? mapHV : ImageMapHVNop.mapHV, 115,
					pmv.getRescaledIntValue(image.d, false), null, null, coef);
		} catch (JpxerrnoException e) {
			// Errors go to the log and are not passed on to the caller.
			ErrLog.post(null, e);
		}
		return;
	}

	public void renderOnVGA(Jpximage image, ImageMapVGA mapVGA, ImageMapHV mapHV) {
		// The colour is packed as BGR for the number of bits the image uses.
		renderOnVGA(image, mapVGA, mapHV, 115, AwtX.toBGR(color, image.d.i_bitsused));
		return;
	}

	void renderOnVGA(Jpximage image, ImageMapVGA mapVGA, ImageMapHV mapHV, int mode, int[] vgaPix) {
		try {
			render(this, image, mapVGA, (mapHV != null) ? mapHV : ImageMapHVNop.mapHV, mode, vgaPix, null, null, coef);
		} catch (JpxerrnoException e) {
			ErrLog.post(null, e);
		}
		return;
	}

	static void render(GraphicPincushion g, Jpximage image, ImageMapVGA mapVGA, ImageMapHV mapHV, int mode, int[] pix,
			Jpximage tex, int[] texPix, double coef) throws JpxerrnoException {
		// Nothing is drawn in either of these modes.
		if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true))
			return;
		double sin = Math.sin(g.angle);
		double cos = Math.cos(g.angle);
		// Angle is carried into display space by mapping a direction vector scaled by 100000, so
		// integer rounding in the mapping keeps precision; it is measured from the mapped zero point.
		Jpxy k = mapVGA.mapItoVGA(IntX.round(100000.0 * sin), IntX.round(100000.0 * cos), true);
		Jpxy p0 = mapVGA.mapItoVGA(IntX.round(0.0), IntX.round(0.0), true);
		// vang is the direction of the mapped vector, so any flip or scaling done by the mapping
		// is carried into the angle used for drawing.
		double vang = MathX.atan20(k.x - p0.x, k.y - p0.y);
		double vsin = Math.sin(vang);
		double vcos = Math.cos(vang);
		// The edge ends are scaled by 1000 before the integer mapping and divided back below; with
		// an identity map and width 20, p1 - p0 has length 20000, which gives r.width 20.
		Jpxy p1 = mapVGA.mapItoVGA(IntX.round(1000.0 * g.width * vcos), IntX.round(1000.0 * g.width * vsin),
				true);
		Jpxy p2 = mapVGA.mapItoVGA(IntX.round(1000.0 * g.height * sin), IntX.round(1000.0 * g.height * cos),
				true);
		Jpxy po = mapVGA.mapItoVGA(g.origin, true);
		// Line thickness is converted from image units to display units by the mapping's window
		// scaling.
		Dimension thick = mapVGA.mapItoG(new Jpxywindow(0, 0, g.thickness, g.thickness));
		Jpximregion rplg = null;
		try {
			Jpximregionbarrelboxf r = new Jpximregionbarrelboxf(null);
			r.origin = po;
			r.width = (float) (MathX.hypot(p1.x - p0.x, p1.y - p0.y) / 1000.0);
			r.height = (float) (MathX.hypot(p2.x - p0.x, p2.y - p0.y) / 1000.0);
			r.angle = -(float) vang;
			r.image = image;
			r.opticsx = image.imdim.xdim();
			r.opticsy = image.imdim.ydim();
			r.coef0 = (float) coef;
			rplg = r;
			// The region is painted only when fill is set and mode is 115; in every other case its
			// outline is drawn, with the mapped thickness in mode 115 and 1 otherwise.
			if (g.fill && mode == 115) {
				if (g.mask)
					rplg.regiontype |= 0x100;
				Jpxipl.pxirp8_paintregion(null, rplg, mode, null, 0, pix, pix, 0);
			} else
				Jpxipl.pxirp8_drawboundary(null, rplg, 0, 1, (mode == 115) ? thick.width : 1, mode, pix,
						tex, texPix);
		}
		finally {
			// This runs even when drawing throws; the image reference is cleared before the region
			// is destroyed.
			if (rplg != null) {
				rplg.image = null;
				rplg.destruct();
			}
		}
		return;
	}

	public int getNumberOfPixelArrays() {
		return super.getNumberOfPixelArrays();
	}

	public int[] getPixelCoord(int n, Jpximage image, ImageMapHV mapHV) throws JpxerrnoException {
		return super.getPixelCoord(n, image, mapHV);
	}

	public float[] getPixelData(int n, Jpximage image, ImageMapHV mapHV) throws JpxerrnoException {
		return super.getPixelData(n, image, mapHV);
	}

	public GraphicObjPanel getMuiPanel(MuiInputee muiInputee, ImageObj thisImageObj, ImageVorker imageVorker,
			ImageMapHV mapHV, long muiOptions, String resKey, String strKey) {
		// Bit 0x4000 is cleared from the options before the panel is built.
		muiOptions &= ~0x4000L;
		return new GraphicPincushionPanel(this, muiInputee, thisImageObj, imageVorker, mapHV, muiOptions, resKey,
				strKey);
	}

	public void setFromJpximregion(Jpximregion rpl, ImageMapHV mapHV) {
		// Building this shape from a region is rejected in all cases.
		throw new IllegalArgumentException();
	}

	public Jpximregion getJpximregion(Jpximage image, ImageMapHV mapHV) {
		// No region form is offered, so callers always get null.
		return null;
	}

	public int getDope() {
		return 10;
	}

	/**
	 * Empty, so a change of mapping leaves the stored geometry untouched.
	 */
	public void setNewMapHV(ImageMapHV oldMapHV, ImageMapHV newMapHV) {
	}

	public String toString() {
		return "(" + origin.xd + "," + origin.yd + "," + width + "," + height + "," + coef + ")";
	}
} //GraphicPincushion
