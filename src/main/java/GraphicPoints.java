import java.awt.Dimension;
import java.awt.Font;
import java.io.Serializable;

/**A graphic of several points each additionally offset by a given origin.
The array form of {@linkplain Jpxyd points}.
*/
class GraphicPoints
extends GraphicObj
implements Cloneable, Serializable
{
	/**
	 * Each point is stored with origin already added, i.e. in absolute coordinates.
	 */
	Jpxyd[] points = null;
	boolean showlabel = false;
	boolean showcoord = false;
	String label = "";
	int thickness;
	int ticksize = 11;

	boolean sizetodisplay = false;

	Font hostfont = MuiStyle.labelFont();
	boolean usehostfont = false;
	int textwidth, textheight;
	boolean useback;

/** Constructor using origin, points and label
@param orig an offset with which to translate each point.
@param pts the points
@param label the label drawn at the points.
@param placelabelatpoint whether to show the label at each point.
*/
	public GraphicPoints(
		Jpxyd orig, Jpxyd[] pts, String label,
		boolean placelabelatpoint
	) {
		// pts and each of its elements must be non-null; a null throws here.
		this.setPoints(orig,pts);
		this.showlabel = placelabelatpoint;
		this.label = label;
		this.thickness = 1;
	}

	@Override
	public Object clone() {
		try {
			// Never runs: keeps the catch legal, since the superclass clone declares no exception.
			if (false) throw (CloneNotSupportedException) null;
			// Deep copy, so moving the clone leaves this graphic's points untouched.
			GraphicPoints copy = (GraphicPoints)super.clone();
			copy.origin = (Jpxyd)origin.clone();
			copy.points = (points.clone());
			for (int i = 0; i < points.length; i++)
				copy.points[i] = (Jpxyd)points[i].clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	@Override
	public String getTypeName() {
		return "Point List";
	}

/** Get the list of points
*/
	public Jpxyd[] getThePoints() {
		return this.points;
	}

	public void setPoints(Jpxyd[] pts) {
		// With a zero origin the points are taken as already absolute.
		this.setPoints(new Jpxyd(0.0,0.0),pts);
	}
/** Set the list of points
*/
	public void setPoints(Jpxyd orig,Jpxyd[] pts) {
		this.origin = (Jpxyd)orig.clone();
		this.points = (pts.clone());
		for (int i = 0; i < points.length; i++) {
			this.points[i] = (Jpxyd)pts[i].clone();
			this.points[i].xd += this.origin.xd;
			this.points[i].yd += this.origin.yd;
		}
	}

// drawing

/** Render the graphic onto the <code>image</code>.
Uses {@link #render(GraphicPoints,Jpximage,ImageMapVGA,ImageMapHV,int,int[])}
and the suplied <code>maphv</code>.
*/
	@Override
	public void renderOnImage(Jpximage image, ImageMapHV maphv) {
		// The colour is rescaled to the image's pixel depth. The no-op display mapping makes the
		// image itself the drawing target.
		PixelValue pixel = new PixelValue(this.color);
			int[] valueBGR = pixel.getRescaledIntValue(image.d,false);
		render(
			this,image,ImageMapVGANop.mapVGA,
			(maphv != null ? maphv : ImageMapHVNop.mapHV),
			115,valueBGR
		);
	}

/** Render the graphic onto the <code>image</code>.
Uses {@link #render(GraphicPoints,Jpximage,ImageMapVGA,ImageMapHV,int,int[])}
and the suplied {@link ImageMapVGA} and {@link ImageMapHV}.
*/
 	public void renderOnVGA(
		Jpximage image,ImageMapVGA imagemapvga,
		ImageMapHV maphv
	) {
		renderOnVGA(
			image,imagemapvga,maphv,
			115,
			AwtX.toBGR(this.color,image.d.i_bitsused)
		);
	}

 	void renderOnVGA(
		Jpximage image, ImageMapVGA imagemapvga,
		ImageMapHV maphv, int drawmode, int[] valueBGR
	) {
		render(
			this,image,imagemapvga,
			(maphv != null ? maphv : ImageMapHVNop.mapHV),
			drawmode,valueBGR
		);
	}

	static void render(
		GraphicPoints points, Jpximage image,
		ImageMapVGA imagemapvga,
		ImageMapHV maphv, int drawmode, int[] valueBGR
	)
	{
		// Demo and lite modes draw nothing.
		if (XxapIpr.isDemoMode(true)) return;
		if (XxapIpr.isLiteMode(true)) return;

		// line size and tick size
		Dimension ls = imagemapvga.mapItoG(new Jpxywindow(0,0,points.thickness,points.thickness));
		Dimension ts = imagemapvga.mapItoG(new Jpxywindow(0,0,points.ticksize,points.ticksize));
		// In display mode the sizes count display pixels and are not scaled by the image mapping.
		if (points.sizetodisplay) {
			ls.width = points.thickness;
			ts.width = points.ticksize;
		}
		// An odd width has a centre pixel. For example, 4 becomes 5 and 11 stays 11. Line width is
		// at least 1. A tick width of 0 stays 0 and draws neither icon nor text.
		if (ts.width != 0)
			ts.width = Math.max(1,ts.width) | 1;//odd
		ls.width = Math.max(1,ls.width) | 1;//odd

		for (int i = 0; i < points.points.length; i++) {
			Jpxy pixi = imagemapvga.mapItoVGA(maphv.mapHVtoXY(points.points[i]), true);
			try {
				if (ts.width != 0) {
					// Line width applies only with drawmode 115; any other mode draws 1-pixel
					// lines.
					Jpxipl.pxip8_drawicon(
						image, pixi, null,
						new Jpxy(ts.width,ts.width),
						new Jpxy(
							drawmode == 115 ? ls.width : 1,
							drawmode == 115 ? ls.width : 1
						),
						112,
						drawmode,
						valueBGR, null/*maplut*/, null/*bordercolor*/
					);
					// The text is the label, then the index when showlabel is set, then the
					// coordinates when showcoord is set. It is shifted a tick width right only
					// when showlabel is set.
					String dbstr = "";
					if (points.showlabel && points.label != null) {
						pixi.x += ts.width;
						dbstr += Integer.toString(i);
					}
					if (points.showcoord) {
						dbstr += " ("
							+Double.toString(points.points[i].xd)+","
							+Double.toString(points.points[i].yd)+")";
					}
					if (dbstr.length() > 0)
						Jpxipl.pxip8_drawchars3(
							null,
							image, pixi,
							/*rotate*/0.0,
							points.label+dbstr,(points.label+dbstr).length(),
							ts.width/2,ts.width/2,0/*line*/,0/*char*/,
							drawmode,
							valueBGR, null/*maplut*/, null/*bordercolor*/,
							null/*hostfont*/
						);
				}
			} catch (JpxerrnoException e) {
				// A failure is logged, and the remaining points are still drawn.
				ErrLog.post(null,e);
			}
		}
	}

// move
	@Override
	public void setOrigin(double x, double y) {
		for (int i = 0; i < points.length; i++) {
			// Each point shifts by the new origin minus the old. For example, with origin (2,3)
			// and point (3,4), setOrigin(5,3) gives (6,4). The loop must read the old origin, so
			// super.setOrigin comes after it.
			points[i].xd = points[i].xd - origin.xd + x;
			points[i].yd = points[i].yd - origin.yd + y;
		}
		super.setOrigin(x, y);
	}
	@Override
	public void setOrigin(Jpxy pt) {
		this.setOrigin((double)pt.x, (double)pt.y);
	}
	@Override
	public void setOrigin(Jpxyd pt) {
		this.setOrigin(pt.xd, pt.yd);
	}

/** Create and return a {@link GraphicObjPanel} for this class
 * (Factory Method pattern).
*/
	@Override
	public GraphicObjPanel getMuiPanel(
		MuiInputee notifee, ImageObj imageobj,
		ImageVorker imagevorker,
		ImageMapHV maphv, long muiflags, String pkg,String helptag
	) {
		return new GraphicPointsPanel(
			this,notifee,imageobj,imagevorker,maphv,muiflags,pkg,helptag
		);
	}

	@Override
	public String toString() {
		String s = "(";
		// Prints absolute points, origin included.
		for (int i = 0; i < points.length; i++) {
			if (i != 0) s += ",";
			s += "("+points[i].xd+","+points[i].yd+")";
		}
		return s+")";
	}

	/**Type code of a point list graphic.*/
	@Override
	public int getDope() {return 16;}

}   // class GraphicPoints
