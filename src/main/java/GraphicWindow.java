/*
 * Models a rectangle given by an origin, width and height, and turns it into a pixel rectangle to
 * draw, count or sample on an image. Every image operation goes through the static render routine.
 * The public draw methods call it with 's' and a color. getPixelCoord and getPixelData first call
 * it with op 0 to count pixels, size a one-row buffer image from that count, then call it again
 * with 'c' or 'R' to fill the buffer. orig chooses, through getWindow, which corner or the center
 * the origin marks, while the region conversion, clamping and toString treat the origin as the
 * upper left.
 */
import java.awt.Dimension;
import java.io.Serializable;

class GraphicWindow extends GraphicObj
                           implements Cloneable, Serializable {
	double width, height;					// width and height.
	boolean fill = false;					// fill
	boolean mask = false;

	// thickness of the outline in image pixels; mapped through the VGA grid
	// when drawing on a zoomed image.
	int thickness = 1;

	// positioning of width and height around origin.
	int orig = ORIGINUL;					// 0: upper left is at origin
	static final int ORIGINUL = 0;			// 1: center is at origin
	static final int ORIGINCE = 1;			// 2: lower left is at origin
	static final int ORIGINLL = 2;			// 3: upper right is at origin
	static final int ORIGINUR = 3;			// 4: lower right is at origin
	static final int ORIGINLR = 4;
	/**
	 * Clones the kept origin, so later edits to this window leave the remembered one unchanged;
	 * width and height are primitives and are copied directly.
	 */
	public GraphicWindow () { 
		super(); 
		this.origin = (Jpxyd)
						GraphicWindowParms.keeper.last.origin.clone();
		this.width = GraphicWindowParms.keeper.last.width;
		this.height = GraphicWindowParms.keeper.last.height;
	}
	public GraphicWindow (Jpxywindow vr) {
		super();
		// Uses the corner vr.nwx, vr.nwy as origin, which matches the default ORIGINUL placement.
		this.origin = new Jpxyd (vr.nwx, vr.nwy);
		this.width = vr.xdim();
		this.height = vr.ydim();
	}
	public GraphicWindow (Jpxyd origin, 
						  double width, double height) {
		super ();
		// Keeps the caller's Jpxyd object itself, so a later change to it by the caller moves this
		// window too.
		this.origin = origin;
		this.width = width;
		this.height = height;
	}
	@Override
	public Object clone () {
		try {
			// Never runs: keeps the catch legal, since the superclass clone declares no exception.
			if (false) throw (CloneNotSupportedException) null;
			// Only origin is cloned again here, so moving the copy leaves this window's origin
			// untouched.
			GraphicWindow gw = (GraphicWindow) super.clone();
			gw.origin = (Jpxyd) this.origin.clone();
			return gw;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
	@Override
	public String getTypeName() { return "Rectangular Window"; }
	/**
	 * The origin stays put, so how the rectangle grows depends on orig: around the center for
	 * ORIGINCE, away from the marked corner otherwise.
	 */
	public void setWidthHeight (double width, double height) {
		this.width = width;
		this.height = height;
	}

	public double getWidth() { return width; }

	public double getHeight() { return height; }

	@Override
	public void renderOnImage (Jpximage p, ImageMapHV pm_) {
		try {
			// The color becomes a value rescaled for the image's descriptor p.d; failures are
			// logged through ErrLog instead of being thrown to the caller.
			PixelValue v = new PixelValue (color);
			render (this, p, ImageMapVGANop.mapVGA, (pm_!=null)? pm_ : ImageMapHVNop.mapHV,
					's', 
					v.getRescaledIntValue (p.d, false), 
					null, null);
		} catch (JpxerrnoException e) {
			ErrLog.post (null, e);
		}
	}

	public void renderOnVGA (Jpximage p, ImageMapVGA vm, ImageMapHV pm_) {
		// The color is turned into BGR form by AwtX.toBGR, using the image's bits-used count, and
		// then drawn with op 's'.
		renderOnVGA (p, vm, pm_, 's', AwtX.toBGR (color, p.d.i_bitsused));
	}

	void renderOnVGA (Jpximage p, ImageMapVGA vm, ImageMapHV pm_, 
					  int op, int[] col_RGB) {
		try {
			render (this, p, vm, (pm_!=null)? pm_ : ImageMapHVNop.mapHV,
					op, col_RGB, null, null);
		} catch (JpxerrnoException e) {
			ErrLog.post (null, e);
		}
	}

	// op is 0 to count pixels (into pcount_).
	// op is 's' to draw the window (filled if fill is set).
	// op is 'c' to write pixel coordinates into data.
	// op is 'R' to copy pixel values into data.
	static void render (GraphicWindow o, 
						Jpximage jpximage, ImageMapVGA mapVGA, ImageMapHV mapHV,
						int op, int[] col_RGB, 
						Jpximage data, int[] pcount_) 
			throws JpxerrnoException {
		// A thickness-by-thickness square is mapped through the grid, and its width serves as the
		// outline width for op 's' only; the counting, coordinate and read passes use width 1.
		Dimension gridPitch = mapVGA.mapItoG (
							new Jpxywindow (0, 0, o.thickness, o.thickness));

		Jpximage in1 = null;
		Jpximregionwindow r = null;
		final Jpxydwindow w = GraphicWindow.getWindow (o);
		Jpxyd pt1 = new Jpxyd (w.nwx, w.nwy);
		Jpxyd pt2 = new Jpxyd (w.sex, w.sey);
		try {
			// Filling applies only to drawing: with op 0, 'c' or 'R' a filled window is still
			// handled as its outline.
			if (o.fill && op == 's') {
				Jpxy po1 = mapVGA.mapItoVGA (pt1, true);
				Jpxy po2 = mapVGA.mapItoVGA (pt2, true);
				r = new Jpximregionwindow (null);
				// Bit 0x100 of the region type carries the mask flag, the same bit that
				// setFromJpximregion and getJpximregion read and write.
				if (o.mask)
					r.regiontype |= 0x100;
				r.image = jpximage;
				r.origin = new Jpxy (po1.x, po1.y);
				// The far corner lies just past the last pixel, so subtraction gives the size:
				// window (10,20)-(15,23) yields width 5 and height 3 before mapping.
				r.width = po2.x - po1.x;
				r.height = po2.y - po1.y;

				Jpxipl.pxirp8_paintregion (null, r, op, 
										   null, 0,
										   col_RGB, col_RGB, 0);
			}
			else {
				Jpxy po1 = mapVGA.mapItoVGA (pt1.xd, pt1.yd, true);
				// Box corners are inclusive, so one is subtracted from the far corner: window
				// (10,20)-(15,23) draws from pixel (10,20) to (14,22) before mapping.
				Jpxy po2 = mapVGA.mapItoVGA (pt2.xd - 1, pt2.yd - 1, true);
				Jpxipl.pxip8_drawbox 
						(null, jpximage, new Jpxywindow (po1.x, po1.y,
														 po2.x, po2.y),
						 1, (op == 's')? gridPitch.width : 1, op, 
						 col_RGB, 
						 data,
						 pcount_);
			}
		} finally {
			if (in1 != null) in1.destruct();
			// The region only borrowed the caller's image, so its image field is set to null
			// before destruct.
			if (r != null) {
				r.image = null;
				r.destruct();
			}
		}
	}

	// convert origin, width, and height to a rectangle of doubles.
	static Jpxydwindow getWindow (GraphicWindow o) {
		double x1=0.0, y1=0.0;
		// Each case finds the upper-left corner, and an orig outside 0 to 4 leaves it at (0,0).
		// With ORIGINCE, origin (100,50), width 20 and height 10 give (90,45) to (110,55). With
		// ORIGINLR the same values give (81,41) to (101,51), so the origin is the last pixel
		// inside.
		switch (o.orig) {	
			case ORIGINUL:
				x1 = o.origin.xd;
				y1 = o.origin.yd; 
				break;
			case ORIGINCE:
				x1 = o.origin.xd - (o.width / 2);		
				y1 = o.origin.yd - (o.height / 2);
				break;
			case ORIGINLL:
				x1 = o.origin.xd;
				y1 = o.origin.yd - o.height + 1;	
				break;	
			case ORIGINUR:
				x1 = o.origin.xd - o.width + 1;
				y1 = o.origin.yd;	
				break;	
			case ORIGINLR:
				x1 = o.origin.xd - o.width + 1;
				y1 = o.origin.yd - o.height + 1;
				break;
		}
		double x2 = x1 + o.width;
		double y2 = y1 + o.height;
		// Negative sizes are put back in order: ORIGINUL with origin x 10 and width -4 yields x
		// from 6 to 10.
		if (x1 > x2) { double x = x2; x2 = x1; x1 = x; }
		if (y1 > y2) { double y = y2; y2 = y1; y1 = y; }
		return new Jpxydwindow (x1, y1, x2, y2);
	}

	/**
	 * The single array, id 0, is the only id that getPixelCoord and getPixelData accept.
	 */
	@Override
	public int getNumberOfPixelArrays () { return 1; }

	@Override
	public int[] getPixelCoord (int id, Jpximage jpximage, ImageMapHV pcmMap) 
			throws JpxerrnoException {
		if (id != 0) {
			throw new IllegalArgumentException();	// nothing doing here
		}
		// A one-element array lets render hand the pixel count back through pcount_.
		int[] np = new int[] {
			0
		};
		render (this, 
				jpximage, ImageMapVGANop.mapVGA, 
					(pcmMap != null)? pcmMap : ImageMapHVNop.mapHV,
				0, // count pixels
				null, null, np);
		// A window with no pixels returns an empty array before any buffer is allocated.
		if (np[0] == 0)
			return new int[0];
		Jpximage out = null;
		JpixelMem mem = null;
		try {
			out = new Jpximage ();
			// The buffer holds two values per counted pixel and is wrapped as a one-row image with
			// one column per pixel, which the 'c' pass fills.
			mem = new JpixelMem (4, 2 * np[0]);
			out.pximage_memory3 
					(mem.getAdrs(), mem.getSize(), 
					 new Jpxy (np[0], 1), // imdim
					 0, 4, 0, 2, 0, 0, 0.0F, 0.0F, 0);

			render (this, 
					jpximage, ImageMapVGANop.mapVGA, 
					(pcmMap != null)? pcmMap : ImageMapHVNop.mapHV,
					'c', // collect coordinates
					null, out, null);

			// np is reused: the old one-element array gave the count, and the new array holds two
			// ints per pixel, so np.length / 2 gives the pixel count again for ioread_int.
			np = new int[2 * np[0]];
			out.ioset (0, 516, 3);
			out.ioread_int (0, np, np.length / 2, 0, 0);
			return np;
		} finally {
			// The image is destroyed before the memory it was built over is freed.
			if (out != null) out.destruct();
			if (mem != null) mem.free();
		}
	}

	@Override
	public float[] getPixelData (int id, Jpximage jpximage, ImageMapHV pcmMap) 
			throws JpxerrnoException {
		if (id != 0) {
			throw new IllegalArgumentException();	// nothing doing here
		}
		int[] np = new int[] { 0 };
		render (this, 
				jpximage, ImageMapVGANop.mapVGA, 
				(pcmMap != null)? pcmMap : ImageMapHVNop.mapHV,
				0, // count pixels
				null, null, np);
		if (np[0] == 0)
			return new float[0];
		Jpximage out = null, useful = null;
		JpixelMem mem = null;
		try {
			out = new Jpximage ();
			useful = new Jpximage ();
			// The buffer gets room for jpximage.d.pixies values times the pixel count.
			mem = new JpixelMem (16, jpximage.d.pixies * np[0]);
			out.pximage_memory3 
					(mem.getAdrs(), mem.getSize(), 
					 new Jpxy (np[0], 1), // imdim
					 0, 16, 0, jpximage.d.pixies, 0,
					 0, 0.0F, 0.0F, 0);
			// useful is made by pximage_converter over out with the source image's descriptor; the
			// 'R' pass writes through it, and out is read afterwards.
			useful.pximage_converter (out, jpximage.d, 0, 0, 0);
			render (this, 
					jpximage, ImageMapVGANop.mapVGA, 
					(pcmMap != null)? pcmMap : ImageMapHVNop.mapHV,
					'R', // read pixel values
					null, useful, null);

			// The result holds jpximage.d.pixies floats for each counted pixel.
			float[] a = new float[jpximage.d.pixies * np[0]];
			out.ioset (0, 16, 
					 IntX.mask (jpximage.d.pixies));
			out.ioread_float (0, a, np[0], 0, 0);
			return a;
		} finally {
			if (out != null) out.destruct();
			if (useful != null) useful.destruct();
			if (mem != null) mem.free();
		}
	}

	@Override
	public GraphicObjPanel getMuiPanel (MuiInputee mi, ImageObj fvp, 
										ImageVorker iv, ImageMapHV pc,
										long entityMask, String identifier, 
										String helpLines) {
		return new GraphicWindowPanel 
						(this, mi, fvp, iv, pc, 
						 entityMask, identifier, helpLines);
	}

	@Override
	public void setFromJpximregion (Jpximregion fm, ImageMapHV pc) {
		// Changes go to a clone first and reach this window only after both checks pass, so a
		// rejected region leaves it unchanged.
		GraphicWindow o2 = (GraphicWindow) this.clone();
		// Only type 12 is accepted, either alone or with the 0x100 mask bit set (12 + 256 = 268).
		if (fm.regiontype != 12 &&
			fm.regiontype != 268) {
			throw new IllegalArgumentException();
		}
		if (! (fm instanceof Jpximregionwindow)) {
			throw new IllegalArgumentException();
		}
		Jpximregionwindow rw = (Jpximregionwindow) fm;

		o2.width = rw.width;
		o2.height = rw.height;
		o2.origin.xd = rw.origin.x;
		o2.origin.yd = rw.origin.y;
		o2.mask = (fm.regiontype & 0x100) != 0;

		// ok, put it in to the real perpetrator
		this.setWidthHeight (o2.width, o2.height);
		// The region's corner becomes the origin whatever orig is set to.
		this.setOrigin (o2.origin);
		this.mask = o2.mask;
	}

	@Override
	public Jpximregion getJpximregion (Jpximage p, ImageMapHV pc) {
		GraphicWindow gw = this;
		Jpximregionwindow j3 = new Jpximregionwindow (p);
		if (gw.mask)
			j3.regiontype |= 0x100;
		// A negative size is made positive and the origin moved to the smaller edge: origin x 30
		// with width -10 gives origin 20, width 10.
		j3.width = IntX.round (Math.abs (gw.width));
		j3.height = IntX.round (Math.abs (gw.height));
		j3.origin = new Jpxy (
			IntX.round ((gw.width >= 0)? 
						 gw.origin.xd :
						 gw.origin.xd + gw.width),
			IntX.round ((gw.height >= 0)? 
						 gw.origin.yd :
						 gw.origin.yd + gw.height));
		return j3;
	}

	@Override
	public void setNewMapHV (ImageMapHV old, ImageMapHV new2_) {}

	@Override
	public int getDope () { return 171; }

	public Jpxydwindow getWindow () { return getWindow (this); }

	public Jpxywindow getWindowWithin (Jpximage p) {
		return getWindowWithin (p.imdim);
	}

	public Jpxywindow getWindowWithin (Jpxywindow i) {
		// Rounds the origin and origin plus size, ignoring orig, orders the corners, then clamps
		// each coordinate to the range 0 to i.sex or i.sey: origin (-5,10), width 20, height 5
		// against sex 9 gives x 0 to 9.
		Jpxywindow w = new Jpxywindow (IntX.round (origin.xd),
						   IntX.round (origin.yd),
						   IntX.round (origin.xd + width),
						   IntX.round (origin.yd + height));
		if (w.nwx > w.sex) {
			int nwx = w.sex;
			w.sex = w.nwx;
			w.nwx = nwx;
		}
		if (w.nwy > w.sey) {
			int nwy = w.sey;
			w.sey = w.nwy;
			w.nwy = nwy;
		}
		w.nwx = Math.min (i.sex - 0, Math.max (0, w.nwx));
		w.nwy = Math.min (i.sey - 0, Math.max (0, w.nwy));
		w.sex = Math.min (i.sex - 0, Math.max (0, w.sex));
		w.sey = Math.min (i.sey - 0, Math.max (0, w.sey));
		return w;
	}

	@Override
	public String toString () { 
		// Prints the origin and origin plus size; with orig other than ORIGINUL these differ from
		// getWindow's corners.
		double x2, y2;
		x2 = origin.xd + width;
		y2 = origin.yd + height;
		return "((" + origin.xd + "," + origin.yd + "),(" + x2 + "," + y2 + "))"; 
	}
}
