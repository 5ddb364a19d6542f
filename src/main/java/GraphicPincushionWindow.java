/*
 * Draws an axis-aligned box that is bent by a pincushion coefficient. Both render entry points
 * reach the static render method. It puts the corners in order, maps them to display space and
 * hands them to the library's pincushion box drawer, centred on the middle of the image. Filled
 * drawing in mode 115 produces nothing here. The shape cannot be turned into a region object or
 * built from one, and editing uses the plain window panel.
 */
import java.awt.Dimension;
import java.io.Serializable;

class GraphicPincushionWindow extends GraphicWindow implements Cloneable, Serializable {
	double coef;// pincushion coefficient

	public GraphicPincushionWindow(Jpxyd point, double width, double height, double coef) {
		super(point, width, height);
		this.coef = coef;
	}

	public Object clone() {
		try {
			if (false) { // keeps the catch clause legal
				throw (CloneNotSupportedException) null;
			}
			return (GraphicPincushionWindow) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	public String getTypeName() {
		return "Rectangular Pincushion Window";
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
			PixelValue pmv = new PixelValue(color);
			pmv.resetPixelType(image.d);
			// Unlike the rectangle variant, this passes the unscaled integer value for the image's
			// pixel type.
			render(this, image, ImageMapVGANop.mapVGA, (mapHV != null) ? mapHV : ImageMapHVNop.mapHV,
					115, pmv.getIntValue(false), null, null, coef);
		} catch (JpxerrnoException e) {
			// Errors go to the log and are not passed on to the caller.
			ErrLog.post((String) null, e);
		}
		return;
	}

	public void renderOnVGA(Jpximage image, ImageMapVGA mapVGA, ImageMapHV mapHV) {
		renderOnVGA(image, mapVGA, mapHV, 115, AwtX.toBGR(color, image.d.i_bitsused));
		return;
	}

	void renderOnVGA(Jpximage image, ImageMapVGA mapVGA, ImageMapHV mapHV, int mode, int[] vgaPix) {
		try {
			render(this, image, mapVGA, (mapHV != null) ? mapHV : ImageMapHVNop.mapHV, mode, vgaPix, null, null, coef);
		} catch (JpxerrnoException e) {
			ErrLog.post((String) null, e);
		}
		return;
	}

	static void render(GraphicPincushionWindow g, Jpximage image, ImageMapVGA mapVGA, ImageMapHV mapHV, int mode,
			int[] pix, Jpximage tex, int[] texPix, double coef) throws JpxerrnoException {
		Dimension thick = mapVGA.mapItoG(new Jpxywindow(0, 0, g.thickness, g.thickness));
		Jpximage margin = null;
		Jpximregion rpl = null;
		// The corners may be given in any order; the swaps below make p0 the minimum and p1 the
		// maximum, so origin x 10 with width -4 gives x from 6 to 10.
		Jpxyd p0 = new Jpxyd(g.origin.xd, g.origin.yd);
		Jpxyd p1 = new Jpxyd(g.origin.xd + g.width, g.origin.yd + g.height);
		if (p0.xd > p1.xd) {
			double t = p1.xd;
			p1.xd = p0.xd;
			p0.xd = t;
		}
		if (p0.yd > p1.yd) {
			double t = p1.yd;
			p1.yd = p0.yd;
			p0.yd = t;
		}
		try {
			// Only an outline is drawn; when fill is set and mode is 115 this method draws
			// nothing.
			if (!g.fill || mode != 115) {
				Jpxy p0d = mapVGA.mapItoVGA(p0.xd, p0.yd, true);
				// One unit is taken off the far corner so the inclusive window ends inside the
				// box; origin 0 with width 10 covers 0 to 9.
				Jpxy p1d = mapVGA.mapItoVGA(p1.xd - 1.0, p1.yd - 1.0, true);
				Jpxipl.pxip8_drawpincushionbox(null, image, new Jpxywindow(p0d.x, p0d.y, p1d.x, p1d.y), new Jpxy(
						image.imdim.xdim() / 2, image.imdim.ydim() / 2), coef, 0, 1,
						(mode == 115) ? thick.width : 1, mode, pix, tex, texPix);
			}
		}
		finally {
			if (margin != null)
				margin.destruct();
			if (rpl != null) {
				rpl.image = null;
				rpl.destruct();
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
		// The plain window panel is used, not the pincushion panel.
		return new GraphicWindowPanel(this, muiInputee, thisImageObj, imageVorker, mapHV, muiOptions, resKey, strKey);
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

	public void setNewMapHV(ImageMapHV oldMapHV, ImageMapHV newMapHV) {
	}

	public String toString() {
		return "(" + origin.xd + "," + origin.yd + "," + width + "," + height + "," + coef + ")";
	}
} //GraphicPincushionWindow
