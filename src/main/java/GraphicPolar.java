import java.awt.Color;
import java.io.Serializable;

/**
 * Class GraphicPolar subclasses GraphicEllipse to display a polar reticle: a set
 * of radial and circular lines that form a grid.
 */

class GraphicPolar  extends GraphicEllipse implements Cloneable, Serializable {

	/**
	 * Spacing of the concentric circles, in the same units as width and height; render draws none
	 * unless it is above 0.
	 */
	double radiusinterval;
	double ticklen;
	int radialmode; // number of degrees between radial lines: 0 means don't draw
	int radialtickmode; // tick subdivision (1/n): 0 means none
	/**
	 * Defaults to yellow until the panel's tick color picker changes it.
	 */
	Color tickcolor = Color.yellow;


	/**
	 * Creates a regular GraphicEllipse but with extra fields for a polar reticle.
	 */
	public GraphicPolar(Jpxyd xyd, double width, double height, double angle, double int_radius, double ticklen, 
			int radialmode, int radialtickmode) {
		super(xyd, width, height, angle);
		this.radiusinterval = int_radius;
		this.radialmode = radialmode;
		this.radialtickmode = radialtickmode;
		this.ticklen = ticklen;
	}


	/**
	 * Clones this graphic. The edit panel draws its XOR preview from a clone.
	 */
	public Object clone() {
		try {
			// Never runs: keeps the catch legal, since the superclass clone declares no exception.
			if (false) throw (CloneNotSupportedException) null;
			// GraphicPolar implements Cloneable, so this catch is not expected to run.
			return (GraphicPolar)super.clone();
		} catch (CloneNotSupportedException e) { throw new InternalError(); }
	}
	/** Gets the phrase that names this type of graphic (used by the MUI). 
	 * @see GraphicPolar */
	public String getTypeName() 		{return "Polar Reticle";}
	/** Gets additional dope for this graphic type. */
	public int getDope() 		        {return 64;}

	/** Returns the superclass's string form. */
	public String toString()   {return super.toString();}
	/** Switches to a new mapHV; delegates to the superclass.
	 * @param oldmap the ImageMapHV that rendered it previously.
	 * @param newmap the ImageMapHV that it should now use.  */
	public void setNewMapHV(ImageMapHV oldmap, ImageMapHV newmap) {
		super.setNewMapHV(oldmap, newmap);
	}


	/** 
	 * Renders the graphic onto the image.
	 * @param img The image on which to render the graphic.
	 * @param mapHV The map to use, or null for the identity map.
	 */
	public void renderOnImage(Jpximage img, ImageMapHV mapHV) {
		PixelValue color = new PixelValue(this.color);
		PixelValue ticcolor = new PixelValue(this.tickcolor);
		// A null mapHV falls back to the identity HV map. The no-op VGA map keeps image
		// coordinates, and colors are rescaled to the image's pixel depth.
		render(this, img, ImageMapVGANop.mapVGA, (mapHV != null) ? mapHV : ImageMapHVNop.mapHV, 
				115,
				color.getRescaledIntValue(img.d, false/*useColors*/),
				ticcolor.getRescaledIntValue(img.d, false/*useColors*/));
	}

	/** 
	 * Renders the graphic onto the VGA.
	 * @param img The image in order to make pixels.
	 * @param mapVGA The map to VGA coordinates.
	 * @param mapHV The map used to make the image's full view.
	 */
	public void renderOnVGA(Jpximage img, ImageMapVGA mapVGA, ImageMapHV mapHV) {
		// Colors are converted to BGR ints sized to the image's bits used.
		renderOnVGA(img, mapVGA, mapHV, 115, 
				AwtX.toBGR(color,     img.d.i_bitsused),
				AwtX.toBGR(tickcolor, img.d.i_bitsused)
				);   
	}

	/**
	 * Op and colors are explicit so the edit panel can draw an XOR preview with its own op.
	 */
	void renderOnVGA(Jpximage img, ImageMapVGA mapVGA, ImageMapHV mapHV, int op, int[] colors, int[] tic_colors) {
		render(this, img, mapVGA, (mapHV != null) ? mapHV : ImageMapHVNop.mapHV, 
				op, colors, tic_colors);
	} 


	// Rotates the given (x,y) offset, adds the given origin, and maps it to VGA coordinates
	private static Jpxy getRotated(double x, double y, double sintheta, double costheta, ImageMapHV mapHV, ImageMapVGA mapVGA, Jpxyd antipodal) {
		// Standard 2D rotation by theta, then offset by antipodal. Example: (1,0) at 90 degrees
		// gives (0,1) plus antipodal.
		return mapVGA.mapItoVGA(mapHV.mapHVtoXY(x*costheta - y*sintheta + antipodal.xd, x*sintheta + y*costheta + antipodal.yd), true);
	}

	private static void circle(final Jpxyd origin, final double theta, final double radius_x, final double radius_y, 
			final Jpximage img, ImageMapHV mapHV, ImageMapVGA mapVGA, int op, 			 
			final int[] colors) {

		// Axis points are mapped as vectors from the mapped (0,0), so the map's translation
		// cancels and only its scale and rotation reach the screen size and angle. Offsets are
		// scaled by 1000 so the integer VGA rounding keeps precision, then divided back. Example:
		// radius_x 10, identity maps: pxplus (5000,0), hypot 5, width 10.
		double costheta = Math.cos(theta);
		double sintheta = Math.sin(theta);

		// screen coordinates of the mapped (0,0)
		var cen = mapVGA.mapItoVGA(mapHV.mapHVtoXY(0,0), true);

		// screen coordinates of the rightmost point of the ellipse, scaled by 1000
		var pxplus = getRotated(1000*radius_x/2.0, 0, sintheta, costheta, mapHV, mapVGA, new Jpxyd(0,0));

		// screen coordinates of the topmost point of the ellipse, scaled by 1000
		var pyplus = getRotated(0, 1000*radius_y/2.0, sintheta, costheta, mapHV, mapVGA, new Jpxyd(0,0));

		// a second point along the same axis, to measure the rotation
		var pyplus2 = getRotated(0, 1000*radius_y, sintheta, costheta, mapHV, mapVGA, new Jpxyd(0,0));

		// screen coordinates of the ellipse's origin
		var origin1 = mapVGA.mapItoVGA(mapHV.mapHVtoXY(origin.xd, origin.yd), true);

		// Screen angle of the ellipse's y axis, taken between two points along that axis.
		double rot = MathX.atan20((double) (pyplus2.y - pyplus.y)/1000, (double) (pyplus2.x - pyplus.x)/1000);

		// The first size comes from the y axis and the second from the x axis. Both are full
		// diameters, twice the mapped half-axis. A draw error is swallowed, so the rest of the
		// reticle still draws.
		try {
			Jpxipl.pxip8_drawellipse(null,  img, 
					origin1,  // coordinates of center
					(int)Math.round(2*MathX.hypot((double) (pyplus.x - cen.x)/1000.0, (double) (pyplus.y - cen.y)/1000.0)),
					(int)Math.round(2*MathX.hypot((double) (pxplus.x - cen.x)/1000.0, (double) (pxplus.y - cen.y)/1000.0)),
					-rot, // rotation 
					1,         1,
					op,   colors, null, null); // drawing style 
		}
		catch (JpxerrnoException e) {}   

	}

	private static void radial(final GraphicPolar graphic, final Jpximage img, ImageMapHV mapHV, double rotn, ImageMapVGA mapVGA, int op, 			 
			final int[] colors) {

		// rotn is in degrees, while graphic.angle is already in radians.
		final double costheta = Math.cos(MathX.toRadians(rotn));
		final double sintheta = Math.sin(MathX.toRadians(rotn));

		// screen coordinates of the ellipse's origin
		var origin1 = getRotated(0, 0, 0, 1, mapHV, mapVGA,   graphic.origin);

		// screen coordinates of the point on the ellipse at angle rotn
		var pxplus = getRotated(graphic.width*costheta/2.0, graphic.height*sintheta/2.0, 
				Math.sin(graphic.angle), Math.cos(graphic.angle), mapHV, mapVGA, graphic.origin);

		// The end point is at parametric angle rotn on the ellipse, so on a non-circular ellipse
		// the lines are not evenly spaced in true angle. Example: rotn 90, height 10 gives (0,5)
		// before rotation.
		try {
			Jpxipl.pxip8_drawline(null,  img, 
					origin1,  // coordinates of center
					pxplus,
					1, 1,
					op,   colors,null, null); // drawing style 
		}
		catch (JpxerrnoException e) {}   

	}

	// Draws the interval circles, the outer ellipse and the radials; nothing in demo, lite or limited mode
	static void render(final GraphicPolar graphic, final Jpximage img, ImageMapVGA mapVGA, ImageMapHV mapHV, int op, 				  
			final int[] colors, final int[] tic_colors) { 

		if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true)) return;

		// draw radius interval circles if requested, at most about 1000
		if (graphic.radiusinterval > 0) {
			double last;
			// Each circle scales width and height by last/sz, so it keeps the outer ellipse's
			// shape. Example: 100x50 with interval 20 gives 20x10, 40x20, 60x30 and 80x40,
			// stopping before the outer one.
			double sz = Math.max(graphic.width, graphic.height);
			int i;
			// i only advances while last < sz, and it allows at most 1001 circles when the
			// interval is tiny.
			for (i = 0, last = graphic.radiusinterval; last < sz && i++<=1000; last += graphic.radiusinterval) {
				circle(graphic.origin, graphic.angle,
						last/sz*graphic.width,
						last/sz*graphic.height,
						img, mapHV, mapVGA, op, colors);
			}
		}

		// The outer ellipse is always drawn, even with no interval circles or radials.
		GraphicPolar.circle(graphic.origin, graphic.angle, graphic.width, graphic.height, img, mapHV, mapVGA, op, colors);

		// radial lines every radialmode degrees
		if (graphic.radialmode > 0) {
			// A positive radialmode is needed, or this loop would never end. Example: 5 draws 72
			// lines; 7 stops at 357 degrees.
			for (double i = 0; i < 360; i+= graphic.radialmode) {
				GraphicPolar.radial(graphic, img, mapHV, i, mapVGA, op, colors);
			}
		}
		
	} 


	/** Creates and returns a panel (subclass of GraphicObjPanel) with the appropriate controls for editing this
	 *  graphic object type.
	 * @param inputee The Inputee in which caller desires to edit this graphic.
	 * @param image The ImageObj in which the graphic object resides.
	 * @param co  The ImageVorker that controls the previewing of this object.
	 * @param mapHV The HV map that translates the preview coordinates
	 * @param moreFlags 
	 * @return the edit panel. */
	public GraphicObjPanel getMuiPanel(MuiInputee inputee, ImageObj image, ImageVorker co, ImageMapHV mapHV, long moreFlags,
			String coFrase, String tooFrase) {
		return new GraphicPolarPanel(this, inputee, image, co, mapHV, moreFlags, coFrase, tooFrase);
	}

}
