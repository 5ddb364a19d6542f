import java.awt.Dimension;
import java.io.Serializable;

/**
 * Segment from origin to end. angle and length are cached and recomputed by toPolar after each
 * point change.
 */
class GraphicLine extends GraphicObj
    implements Cloneable, java.io.Serializable
{
int thickness;
Jpxyd end = new Jpxyd(0., 0.);
double angle;
double length;

/**
 *  Constructs a GraphicLine.
 *  Protections: Public
 */

public GraphicLine(Jpxyd origin, Jpxyd end)
{
  super(origin);
  // Keeps the caller's object itself. Later changes to it move the line without updating angle and
  // length.
  this.end = end;
  toPolar();
  this.thickness = 1;
}

public Object clone()
{
  try {
    if (false) {
      throw (CloneNotSupportedException) null;
    }
    GraphicLine out = (GraphicLine) super.clone();
    // Points are copied so the clone moves independently of this line.
    out.origin = (Jpxyd) this.origin.clone();
    out.end = (Jpxyd) this.end.clone();
    return out;
  } catch (CloneNotSupportedException cnse) {
    throw new InternalError();
  }
}

////////////////////////////////////////////
//
// Converter methods
//
////////////////////////////////////////////

public void setNewMapHV(ImageMapHV mHV, ImageMapHV mHVs)
{
  // end goes through mHV to XY, then through mHVs back to HV. A null map skips its step, and super
  // maps the origin.
  if ((mHV == null) && (mHVs == null)) {
    return;
  }
  if (mHV != null) {
    end = mHV.mapHVtoXY(end);
  }
  if (mHVs != null) {
    end = mHVs.mapXYtoHV(end);
  }
  super.setNewMapHV(mHV, mHVs);
  toPolar();
}

public void setMapVGA(ImageMapVGA mVGAs)
{
  Jpxy tmp;
  // Mapped points come back as integer Jpxy, so the coordinates lose any fraction.
  tmp = mVGAs.mapItoVGA(origin, true);
  origin = new Jpxyd(tmp.x, tmp.y);
  tmp = mVGAs.mapItoVGA(end, true);
  end = new Jpxyd(tmp.x, tmp.y);
  toPolar();
}

////////////////////////////////////////////
//
// Information Methods
//
////////////////////////////////////////////

/**
 *  Returns "Line"
 *  Protections: Public
 */

public String getTypeName() { return "Line"; }

/**
 *  Returns 136.
 *  Protections: Public
 */

public int getDope()
{
  return 0x88;
}

/**
 *  Sets the graphic parameters given a start point, where
 *  the rest of the line segments are defined by the angle and length.
 *  Protections: Public
 */

public void setStart(Jpxyd origin)
{
  // Only the start moves. end stays in place, and angle and length are recomputed.
  this.origin = origin;
  toPolar();
}

/**
 *  Sets the graphic parameters given a start point, where
 *  the rest of the line segments are defined by the angle and length.
 *  Protections: Public
 */

public void setStart(Jpxy origin)
{
  // Copies into the existing origin object instead of replacing it.
  this.origin.xd = origin.x;
  this.origin.yd = origin.y;
  toPolar();
}

/**
 *  Sets the graphic parameters, keeping the angle
 *  and length constant, but moving the midpoint to this value.
 *  Protections: Public
 */

public void setMiddle(Jpxyd point)
{
  // Example: origin (0,0), end (4,2), old middle (2,1). Moving the middle to (5,5) shifts both by
  // (3,4), giving (3,4)-(7,6).
  double ox = (origin.xd + end.xd) / 2.0;  // position of old middle
  double oy = (origin.yd + end.yd) / 2.0;
  origin.xd += point.xd - ox;
  origin.yd += point.yd - oy;
  end.xd += point.xd - ox;
  end.yd += point.yd - oy;
  toPolar();
}

/**
 *  Positions the end of the GraphicObj relative to the
 *  origin.
 *  Protections: Public
 */

public void setDelta(Jpxyd point)
{
  // Example: origin (1,1) and delta (3,4) give end (4,5), length 5.
  end.xd = origin.xd + point.xd;
  end.yd = origin.yd + point.yd;
  toPolar();
}

/**
 *  Sets the graphic parameters, keeping the angle
 *  and length constant, but moving the midpoint to this value.
 *  Protections: Public
 */

public void setMiddle(Jpxy pjpxy)
{
  setMiddle(new Jpxyd(pjpxy.x, pjpxy.y));
}

/**
 *  Sets the graphic parameters given a end point, where
 *  the rest of the line segments are defined by the angle and length.
 *  Protections: Public
 */

public void setEnd(Jpxyd end)
{
  // Only the end moves. origin stays, and angle and length are recomputed.
  this.end = end;
  toPolar();
}

/**
 *  Sets the graphic parameters given a end point, where
 *  the rest of the line segments are defined by the angle and length.
 *  Protections: Public
 */

public void setEnd(Jpxy pjpxy)
{
  end.xd = (double) pjpxy.x;
  end.yd = (double) pjpxy.y;
  toPolar();
}

/**
 *  Returns the current end point location.
 *  Protections: Public
 */

public Jpxyd getEndPosition()
{
  return (Jpxyd) end.clone();
}


/**
 *  Sets the angle and length of this line, keeping
 *  the point selected by fixed in place.
 *  Protections: Public
 */

public void setAngleLength(double angle, double length, int fixed)
{
  // A fixed value other than 101, 109 or 115 leaves the points unchanged while angle and length
  // are replaced.
  this.angle = MathX.angle02PI(angle);
  this.length = length;
  fromPolar(fixed);
}


/**
 *  Gets the angle of this line
 *  in the range 0 to 2PI.
 *  Protections: Public
 */

public double getAngle() { return angle; }


/**
 *  Gets the length of this line.
 *  Protections: Public
 */

public double getLength() { return length; }


////////////////////////////////////////////
//
//    Line-Specific
//
////////////////////////////////////////////


/**
 *  Computes the angle and length from the end points.
 *  Protections: Default
 */

void toPolar()
{
  // Example: origin (0,0) and end (3,4) give length 5.
  angle = MathX.angle02PI(MathX.atan20(end.yd - origin.yd,end.xd - origin.xd));
  length = MathX.hypot(end.yd - origin.yd,end.xd - origin.xd);
}

/**
 *  Re-calculates the coordinates as a function of
 *  the existing angle and length.
 *  Protections: Default
 *  @param fixed which point stays in place: 101 end, 109 middle, 115 start
 */

void fromPolar(int fixed)
{
  // Example for 115: origin (2,0), angle 0, length 10 gives end (12,0).
  switch (fixed) {
    case 101:
      origin.xd = end.xd - Math.cos(angle) * length;
      origin.yd = end.yd - Math.sin(angle) * length;
      break;
    case 109:
      // The middle is taken from the old points before either is overwritten.
      double cx = (origin.xd + end.xd) / 2.;
      double cy = (origin.yd + end.yd) / 2.;
      end.xd = cx + Math.cos(angle) * length / 2.;
      end.yd = cy + Math.sin(angle) * length / 2.;
      origin.xd = cx - Math.cos(angle) * length / 2.;
      origin.yd = cy - Math.sin(angle) * length / 2.;
      break;
    case 115:
      end.xd = origin.xd + Math.cos(angle) * length;
      end.yd = origin.yd + Math.sin(angle) * length;
      break;
    default:
  }
}

////////////////////////////////////////////
//
//    Rendering Methods
//
////////////////////////////////////////////

/**
 *  Draw this object on the Jpximage, with
 *  the given color applied foreground-style.
 *  Protections: Package
 */

public void renderOnImage(Jpximage data, ImageMapHV mapHV)
{
  PixelValue pv;
  // The line color is converted to this image's pixel type before rescaling.
  pv = new PixelValue(color);
  pv.resetPixelType(data.d);
  try {
    // Select 115 draws with the line's thickness. render draws width 1 for every other select.
    render(this, data, ImageMapVGANop.mapVGA,
           (mapHV != null) ? mapHV : ImageMapHVNop.mapHV,
           115,
           pv.getRescaledIntValue(data.d, false), null, null);
  } catch (JpxerrnoException e) {
    ErrLog.post(null, e);
  }
}

/**
 *  Draw this object on the Jpximage, with the
 *  given color applied foreground-style.
 *  Protections: Package
 */

public void renderOnVGA(Jpximage data, ImageMapVGA mapVGAs,
                        ImageMapHV mapHV)
{
  renderOnVGA(data, mapVGAs, mapHV, 115,
              AwtX.toBGR(color, data.d.i_bitsused));
}

/**
 *  Draw this object on the Jpximage, with the
 *  given select mode and values applied foreground-style.
 *  Protections: Package / Default
 */

void renderOnVGA(Jpximage data, ImageMapVGA mapVGAs, ImageMapHV mapHV,
                 int select, int[] pixvals)
{
  try {
    render(this, data, mapVGAs,
           (mapHV != null) ? mapHV : ImageMapHVNop.mapHV,
           select, pixvals, null, null);
  } catch (JpxerrnoException e) {
    ErrLog.post(null, e);
  }
}

/**
 *  Draw this object on the Jpximage, with the
 *  given select mode and values applied foreground-style.
 *  Protections: Package / Default
 */

static void render(GraphicLine grl, Jpximage image, ImageMapVGA mapVGA,
    ImageMapHV mapHV, int mode, int[] pixvals,
    Jpximage im, int[] np) throws JpxerrnoException
{
  Jpxy line1, line2;
  // Thickness is mapped from image units, but used only for mode 115.
  Dimension thick = mapVGA.mapItoG(new Jpxywindow(0,0,grl.thickness,grl.thickness));
  line1 = mapVGA.mapItoVGA(mapHV.mapHVtoXY(grl.origin), true);
  line2 = mapVGA.mapItoVGA(mapHV.mapHVtoXY(grl.end), true);
  Jpxipl.pxip8_drawline(null, image, line1, line2, 1,
      (mode == 115)?(thick.width):1,
      mode, pixvals, im, np);
}


////////////////////////////////////////////
//
//    Region Data Extraction Methods
//
////////////////////////////////////////////

/**
 *  Returns 1.  A GraphicLine has only one pixel array
 *  per image.
 *  <br>See the super class for a more complete description.
 *  @return 1.
 */

public int getNumberOfPixelArrays()
{
  return 1;
}

/**
 *  Returns a list of index coordinates corresponding to
 *  the pixels covered by this line.  The array will be size
 *  2 * nPoints where points are indicated as (x, y).
 *  @return an integer array.
 */

public int[] getPixelCoord(int n, Jpximage redSource, ImageMapHV mapHV)
    throws JpxerrnoException
{
  // Two passes. Select 0 only counts the covered pixels into np. Select 99 then writes their
  // coordinates into a buffer of that size. Only array 0 exists.
  int[] out = null;
  if (n != 0) {
    throw new IllegalArgumentException();
  }

  int[] np = new int[1];
  render(this, redSource, ImageMapVGANop.mapVGA,
         (mapHV != null) ? mapHV : ImageMapHVNop.mapHV,
         0, null, null, np);
  // A line covering no pixels returns an empty array and allocates nothing.
  if (np[0] == 0) {
    return new int[0];
  }

  Jpximage work = null;
  JpixelMem mem = null;
  try {
    work = new Jpximage();
    // Four-byte elements, two per pixel for the (x, y) pair. Example: 10 pixels give 20 ints.
    mem = new JpixelMem(32 / 8,  np[0] * 2);

    work.pximage_memory3(mem.getAdrs(), mem.getSize(),
        new Jpxy(np[0], 1), 0, 4, 0, 2,0,0, 0,0, 0);

    render(this, redSource, ImageMapVGANop.mapVGA,
         (mapHV != null) ? mapHV : ImageMapHVNop.mapHV,
         99, null, work, null);

    out = new int[np[0] * 2];

    work.ioset(0, 516, 3);
    work.ioread_int(0, out, np[0], 0, 0);

  } finally {
    // Native image and memory are released even if rendering or reading throws.
    if (work != null) {
      work.destruct();
    }
    if (mem != null) {
      mem.free();
    }
  }
  return out;
}

/**
 *  Returns an array of float values for a channel in a Jpximage corresponding
 *  to a graphic object.
 */

public float[] getPixelData(int n, Jpximage redSource, ImageMapHV mapHV)
    throws JpxerrnoException
{
  // Same count-then-fill pattern as getPixelCoord, with one float per channel per pixel.
  float[] out = null;
  if (n != 0) {
    throw new IllegalArgumentException();
  }

  int[] np = new int[1];
  render(this, redSource, ImageMapVGANop.mapVGA,
         (mapHV != null) ? mapHV : ImageMapHVNop.mapHV,
         0, null, null, np);
  // A line covering no pixels returns an empty array and allocates nothing.
  if (np[0] == 0) {
    return new float[0];
  }

  Jpximage index = null;
  Jpximage work = null;
  JpixelMem mem = null;
  try {
    index = new Jpximage();
    work = new Jpximage();
    mem = new JpixelMem(16,  np[0] * redSource.d.pixies);

    index.pximage_memory3(mem.getAdrs(), mem.getSize(),
        new Jpxy(np[0], 1), 0, 16, 0, redSource.d.pixies,
        0,0, 0,0, 0);
    // set the types for the index
    work.pximage_converter(index, redSource.d, 0, 0, 0);

    render(this, redSource, ImageMapVGANop.mapVGA,
         (mapHV != null) ? mapHV : ImageMapHVNop.mapHV,
         82, null, work, null);

    // Example: 10 pixels of a 3-channel image give 30 floats.
    out = new float[np[0] * redSource.d.pixies];

    index.ioset(0, 16,
                IntX.mask(redSource.d.pixies));
    index.ioread_float(0, out, np[0], 0, 0);

  } finally {

    if (index != null) {
      index.destruct();
    }
    if (work != null) {
      work.destruct();
    }
    if (mem != null) {
      mem.free();
    }
  }
  return out;
}

////////////////////////////////////////
//
//  double Accessor Methods
//
////////////////////////////////////////

public void setOrigin(Jpxy ptd)
{
  // end shifts by the same offset, so the line translates. It must be computed before
  // super.setOrigin replaces the old origin. Example: origin (0,0) and end (3,4) moved to (10,10)
  // give end (13,14).
  end.xd = end.xd - origin.xd + ptd.x;
  end.yd = end.yd - origin.yd + ptd.y;
  super.setOrigin(ptd);
}

public void setOrigin(Jpxyd ptd)
{
  end.xd = end.xd - origin.xd + ptd.xd;
  end.yd = end.yd - origin.yd + ptd.yd;
  super.setOrigin(ptd);
}

public void setOrigin(double x, double y)
{
  end.xd = end.xd - origin.xd + x;
  end.yd = end.yd - origin.yd + y;
  super.setOrigin(x, y);
}

////////////////////////////////////////
//
//  Gui Accessor Methods
//
////////////////////////////////////////

public GraphicObjPanel getMuiPanel(MuiInputee inputee, ImageObj imageobj,
    ImageVorker imagevorker, ImageMapHV mapHV, long mode, String tooltip,
    String iconpath)
{
  return new GraphicLinePanel(this, inputee, imageobj, imagevorker, mapHV,
                              mode, tooltip, iconpath);
}

////////////////////////////////////////
//
// Object Methods
//
////////////////////////////////////////

public String toString()
{
  return "((" + origin.xd + "," + origin.yd + "),("
            + end.xd + "," + end.yd + "))";
}

}
