/*
 * Draws a marker at one point, either as a tick icon (style 116) or as two lines crossing the
 * whole image (style 99). Both entry points reach the static render method. It maps the origin
 * through the HV map and then the display map. It sizes thickness and tick from the mapping unless
 * they are meant as display pixels. A style other than these two draws nothing.
 */
import java.awt.Dimension;
import java.io.Serializable;

class GraphicPoint extends GraphicObj implements Cloneable, Serializable {
	int style = 116;// line style
	int thickness, ticksize;// line thickness and tick size
	/**
	 * When set, thickness and ticksize are used as display pixels instead of being scaled by the
	 * mapping.
	 */
	boolean sizetodisplay = false;

	public GraphicPoint(Jpxyd point) {
		super(point);
		thickness = 1;
		this.ticksize = 11;
		return;
	}

	public Object clone() {
		try {
			if (false) { // keeps the catch clause legal
				throw (CloneNotSupportedException) null;
			}
			GraphicPoint u = (GraphicPoint) super.clone();
			// The origin is copied so a clone does not share its mutable point with the original.
			u.origin = (Jpxyd) origin.clone();
			return u;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	public void setStyle(int style) {
		this.style = style;
		return;
	}

	public String getTypeName() {
		return "Point";
	}

	public String toString() {
		return "(" + origin.xd + "," + origin.yd + ")";
	}

	public void renderOnImage(Jpximage image, ImageMapHV mapHV) {
		PixelValue pmv = new PixelValue(color);
		// The colour is rescaled to the image's depth for direct writing, with the identity
		// display map and a no-op HV map when none is given.
		render(this, image, ImageMapVGANop.mapVGA, (mapHV != null) ? mapHV : ImageMapHVNop.mapHV, 115,
				pmv.getRescaledIntValue(image.d, false));
		return;
	}

	public void renderOnVGA(Jpximage image, ImageMapVGA mapVGA, ImageMapHV mapHV) {
		renderOnVGA(image, mapVGA, mapHV, 115, AwtX.toBGR(color, image.d.i_bitsused));
		return;
	}

	void renderOnVGA(Jpximage image, ImageMapVGA mapVGA, ImageMapHV mapHV, int mode, int[] vgaPix) {
		render(this, image, mapVGA, (mapHV != null) ? mapHV : ImageMapHVNop.mapHV, mode, vgaPix);
		return;
	}

	static void render(GraphicPoint g, Jpximage image, ImageMapVGA mapVGA, ImageMapHV mapHV, int mode, int[] pix) {
		// Nothing is drawn in either of these modes.
		if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true))
			return;
		Dimension thick = mapVGA.mapItoG(new Jpxywindow(0, 0, g.thickness, g.thickness));
		Dimension ticksize = mapVGA.mapItoG(new Jpxywindow(0, 0, g.ticksize, g.ticksize));
		// Only the widths are replaced, and only those are read below.
		if (g.sizetodisplay) {
			thick.width = g.thickness;
			ticksize.width = g.ticksize;
		}
		// The origin goes through the HV map first and then the display map, giving display
		// coordinates.
		Jpxy p0 = mapVGA.mapItoVGA(mapHV.mapHVtoXY(g.origin), true);
		try {
			if (g.style == 116) {
				// The size is at least 1 and is made odd, so it has a middle pixel: 10 becomes 11
				// and 0 becomes 1.
				ticksize.width = Math.max(1, ticksize.width) | 0x01;// force odd
				thick.width = Math.max(1, thick.width) | 0x01;// force odd
				Jpxipl.pxip8_drawicon(image, p0, null, new Jpxy(ticksize.width, ticksize.width),
						new Jpxy((mode == 115) ? thick.width : 1,
								(mode == 115) ? thick.width : 1), 112, mode, pix,
						null, null);
			}
			if (g.style == 99) {// note full span
				// These lines run from edge to edge using the image's sex and sey extents,
				// whatever the tick size.
				Jpxipl.pxip8_drawline(null, image, new Jpxy(0, p0.y), new Jpxy(image.imdim.sex - 1, p0.y), 1,
						(mode == 115) ? thick.width : 1, mode, pix, null, null);
				Jpxipl.pxip8_drawline(null, image, new Jpxy(p0.x, 0), new Jpxy(p0.x, image.imdim.sey - 1), 1,
						(mode == 115) ? thick.width : 1, mode, pix, null, null);
			}
		} catch (JpxerrnoException e) {
			// Drawing errors go to the log and are not passed on to the caller.
			ErrLog.post(null, e);
		}
		return;
	}

	public GraphicObjPanel getMuiPanel(MuiInputee muiInputee, ImageObj thisImageObj, ImageVorker imageVorker,
			ImageMapHV mapHV, long muiOptions, String resKey, String strKey) {
		return new GraphicPointPanel(this, muiInputee, thisImageObj, imageVorker, mapHV, muiOptions, resKey, strKey);
	}

	public int getDope() {
		return 16;
	}
} //GraphicPoint
