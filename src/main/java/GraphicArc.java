/*
 * Holds an elliptical arc (center, width, height, rotation angle, start angle, sweep and line
 * thickness), draws it into images or display mappings, and collects the pixel coordinates or
 * pixel values along it. Every drawing and extraction path here goes through the static render.
 * render clones the arc when given a coordinate mapping, maps it, converts its size and thickness
 * to display units and calls the library ellipse-sector routine. Pixel extraction renders twice:
 * first only to count pixels, then into a buffer sized from that count.
 */
import java.awt.Dimension;
import java.io.Serializable;

class GraphicArc extends GraphicObj implements Cloneable,
                                               Serializable {

 double width;
 double height;
 double angle;
 double aspect;
 double starta;
 double arca;

 /**
  * When true, setWidthHeightAngle stores zero instead of its angle argument; only the
  * five-argument constructor sets it.
  */
 boolean angle0 = false;

 int thickness;

 int style = 0x65;

 public GraphicArc(Jpxyd origin, double width, double height,
                   double angle, double starta, double arca) {
  this.origin = origin;
  this.starta = starta;
  this.arca = arca;
  // Called after starta and arca are stored so that aspect is derived from the given width and
  // height.
  setWidthHeightAngle(width, height, angle);
  this.thickness = 1;
 }

 public GraphicArc(Jpxyd origin,
                   double width, double height, double starta, double arca) {
  this.origin = origin;
  this.starta = starta;
  this.arca = arca;
  this.angle0 = true;
  setWidthHeightAngle(width, height, 0);
  this.thickness = 1;
 }

 public Object clone() {
  try {
   // Never runs: keeps the catch legal, since the superclass clone declares no exception.
   if (false) throw (CloneNotSupportedException) null;
   GraphicArc n = (GraphicArc) super.clone();
   // The copy gets its own origin, so mapping the copy inside render leaves this arc's center
   // untouched.
   n.origin = (Jpxyd) origin.clone();
   return n;
  } catch (CloneNotSupportedException e) {
   throw new InternalError();
  }
 }

 public void setWidthHeightAngle(double w, double h, double a) {
  width = w;
  height = h;
  angle = !angle0 ? a : 0.0;
  // Example: w 40, h 20 gives aspect 2.0; a zero height yields 0 rather than a division by zero.
  aspect = h == 0.0 ? 0.0 : w / h;
 }

 public void setWidthAspect(double w, double a) {
  width = w;
  aspect = a;
  // A zero aspect is treated as 1, so w 40, a 0 gives height 40; angle is reset even when angle0
  // is false.
  height = w / (a != 0.0 ? a : 1.0);
  angle = 0.0;
 }

 public void renderOnImage(Jpximage image, ImageMapHV mapHV) {
  try {
   // Converts the arc color to the image's pixel type and rescales it to an int for solid drawing.
   PixelValue c = new PixelValue(color);
   c.resetPixelType(image.d);
   render(this, image, ImageMapVGANop.mapVGA,
          mapHV != null ? mapHV : ImageMapHVNop.mapHV, 's',
          c.getRescaledIntValue(image.d, false), null, null);
  } catch (JpxerrnoException e) {
   ErrLog.post(null, e);
  }
 }

 public void renderOnVGA(Jpximage image, ImageMapVGA mapVGA,
                         ImageMapHV mapHV) {
  renderOnVGA(image, mapVGA, mapHV, 's',
              AwtX.toBGR(color, image.d.i_bitsused));
 }

 void renderOnVGA(Jpximage image, ImageMapVGA mapVGA, ImageMapHV mapHV,
                  int colorMode, int[] color) {
  try {
   render(this, image, mapVGA,
          mapHV != null ? mapHV : ImageMapHVNop.mapHV, colorMode, color,
          null, null);
  } catch (JpxerrnoException e) {
   ErrLog.post(null, e);
  }
 }

 static void render(GraphicArc ge, Jpximage image, ImageMapVGA mapVGA,
                    ImageMapHV mapHV, int colorMode, int[] color,
                    Jpximage overlay, int[] count)
                    throws JpxerrnoException {
  // In either mode nothing is drawn and count stays untouched, so the pixel getters then return
  // empty arrays.
  if (XxapIpr.isDemoMode(true)) {
   return;
  }
  if (XxapIpr.isLiteMode(true)) {
   return;
  }
  // Callers here substitute a no-op mapping for null, so from them the arc is always cloned and
  // mapped here.
  if (mapHV != null) {
   ge = (GraphicArc) ge.clone();
   ge.setNewMapHV(mapHV, null);
  }
  Dimension s = mapVGA.mapItoG(new Jpxywindow(0, 0, IntX.round(ge.width),
                                              IntX.round(ge.height)));
  Dimension t = mapVGA.mapItoG(new Jpxywindow(0, 0, ge.thickness, ge.thickness));
  Jpxy offset = new Jpxy();
  // The angle becomes an integer direction vector of length 100000; mapping it to display units
  // lets unequal axis scaling change the drawn angle. For example, angle 0 gives (100000, 0).
  offset.x = IntX.round(100000.0 * Math.cos(ge.angle));
  offset.y = IntX.round(100000.0 * Math.sin(ge.angle));
  offset = mapVGA.mapItoVGA(offset, true);
  double angle = -MathX.atan20(offset.y, offset.x);
  // The end angle is starta plus arca; the mapped thickness applies only in solid mode 's', other
  // modes draw one pixel wide.
  Jpxipl.pxip8_drawellipsesect(null, image,
                               mapVGA.mapItoVGA(ge.origin, true),
                               s.width, s.height, angle,
                               ge.starta, ge.starta + ge.arca,
                               0x01, colorMode == 's' ? t.width : 1,
                               colorMode, color, overlay, count);
 }

 public int getNumberOfPixelArrays() {
  return 1;
 }

 public int[] getPixelCoord(int index, Jpximage bits, ImageMapHV mapHV)
                            throws JpxerrnoException {
  if (index != 0)
   throw new IllegalArgumentException();
  // First pass: no color or overlay, only count[0] is filled with the number of arc pixels.
  int[] count = new int[1];
  render(this, bits, ImageMapVGANop.mapVGA,
         mapHV != null ? mapHV : ImageMapHVNop.mapHV, 0, null, null, count);
  if (count[0] == 0)
   return new int[0];
  Jpximage b = null;
  JpixelMem mem = null;
  try {
   b = new Jpximage();
   // Room for two ints per pixel, matching r of length count*2 read back below.
   mem = new JpixelMem(4, count[0] * 2);
   b.pximage_memory3(mem.getAdrs(), mem.getSize(), new Jpxy(count[0], 1),
                     0, 4, 0, 2, 0, 0, 0.0f, 0.0f, 0);
   render(this, bits, ImageMapVGANop.mapVGA,
          mapHV != null ? mapHV : ImageMapHVNop.mapHV, 'c', null, b, null);
   int[] r = new int[count[0] * 2];
   b.ioset(0, 516, 3);
   b.ioread_int(0, r, count[0], 0, 0);
   return r;
  } finally {
   if (b != null)
    b.destruct();
   if (mem != null)
    mem.free();
  }
 }

 public float[] getPixelData(int index, Jpximage bits, ImageMapHV mapHV)
                             throws JpxerrnoException {
  if (index != 0)
   throw new IllegalArgumentException();
  int[] count = new int[1];
  render(this, bits, ImageMapVGANop.mapVGA,
         mapHV != null ? mapHV : ImageMapHVNop.mapHV, 0, null, null, count);
  if (count[0] == 0)
   return new float[0];
  Jpximage o = null, b = null;
  JpixelMem mem = null;
  try {
   o = new Jpximage();
   b = new Jpximage();
   // o is a float image over this memory, one value per pixel component; b converts it to bits'
   // pixel format so that mode 'R' writes through b into o.
   mem = new JpixelMem(16, count[0] * bits.d.pixies);
   o.pximage_memory3(mem.getAdrs(), mem.getSize(), new Jpxy(count[0], 1),
                     0, 16, 0, bits.d.pixies, 0, 0, 0.0f,
                     0.0f, 0);
   b.pximage_converter(o, bits.d, 0, 0, 0);
   render(this, bits, ImageMapVGANop.mapVGA,
          mapHV != null ? mapHV : ImageMapHVNop.mapHV, 'R', null, b, null);
   float[] r = new float[count[0] * bits.d.pixies];
   o.ioset(0, 16, IntX.mask(bits.d.pixies));
   o.ioread_float(0, r, count[0], 0, 0);
   return r;
  } finally {
   if (o != null)
    o.destruct();
   if (b != null)
    b.destruct();
   if (mem != null)
    mem.free();
  }
 }

 /**
  * Mutates this arc in place: inverse selects mapXYtoHV, otherwise mapHVtoXY; starta and arca are
  * kept unchanged.
  */
 private void map(ImageMapHV mapHV, boolean inverse) {
  double cosa = Math.cos(-angle);
  double sina = Math.sin(-angle);
  // Example: width 40, height 20, angle 0 gives wc 20, hc 10, ws and hs 0, so v0 is origin minus
  // (20,10) and v1 is origin plus (20,-10), rebuilding width 40 and height 20.
  double wc = width * cosa / 2.0;
  double ws = width * sina / 2.0;
  double hc = height * cosa / 2.0;
  double hs = height * sina / 2.0;
  // Corners of the rotated bounding box. The negated angle makes the edge from v0 to v1 point
  // along angle. Only these four points are mapped, then center, size and angle are rebuilt from
  // them.
  Jpxyd v0 = new Jpxyd(origin.xd - (wc + hs), origin.yd - (hc - ws));
  Jpxyd v1 = new Jpxyd(origin.xd + (wc - hs), origin.yd - (hc + ws));
  Jpxyd v2 = new Jpxyd(origin.xd + (wc + hs), origin.yd + (hc - ws));
  Jpxyd v3 = new Jpxyd(origin.xd - (wc - hs), origin.yd + (hc + ws));
  if (inverse) {
   v0 = mapHV.mapXYtoHV(v0);
   v1 = mapHV.mapXYtoHV(v1);
   v2 = mapHV.mapXYtoHV(v2);
   v3 = mapHV.mapXYtoHV(v3);
  } else {
   v0 = mapHV.mapHVtoXY(v0);
   v1 = mapHV.mapHVtoXY(v1);
   v2 = mapHV.mapHVtoXY(v2);
   v3 = mapHV.mapHVtoXY(v3);
  }
  // The center is the mean of the four mapped corners.
  origin.xd = (v0.xd + v1.xd + v2.xd + v3.xd) / 4.0;
  origin.yd = (v0.yd + v1.yd + v2.yd + v3.yd) / 4.0;
  width = MathX.hypot(v1.xd - v0.xd, v1.yd - v0.yd);
  height = MathX.hypot(v3.xd - v0.xd, v3.yd - v0.yd);
  angle = MathX.atan20(v1.yd - v0.yd, v1.xd - v0.xd);
 }

 /**
  * If both mappings are given, the forward one is applied first, then the inverse.
  */
 public void setNewMapHV(ImageMapHV mapHV, ImageMapHV mapHVinv) {
  if (mapHV == null && mapHVinv == null)
   return;
  if (mapHV != null)
   map(mapHV, false);
  if (mapHVinv != null)
   map(mapHVinv, true);
 }

 public GraphicObjPanel getMuiPanel(MuiInputee inputee, ImageObj o,
                                    ImageVorker io, ImageMapHV mapHV,
                                    long key, String label, String hint) {
  return new GraphicArcPanel(this, inputee, o, io, mapHV, key,
                             label, hint);
 }

 public String toString() {
  return "(" + origin.xd + "," + origin.yd + "," + width + "," + height
         + "," + angle + "," + starta + "," + arca;
 }

 public int getDope() {
  return 0x88;
 }
}
