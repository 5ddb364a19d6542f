/*
 * Models a Bezier curve, or a closed region when region is set, through two or more
 * double-precision vertices, with origin kept as a copy of the first. The static render maps each
 * vertex to display coordinates and hands them to the Bezier drawing routine; the code it is given
 * determines whether it draws, counts pixels into a one-element array, or writes into a buffer
 * image. getPixelCoord and getPixelData call it twice: first to get a pixel count, then to fill a
 * buffer of that size. setOrigin moves the whole shape by moving every vertex by the same offset.
 */
import java.awt.Dimension;
import java.io.Serializable;

class GraphicBZ extends GraphicObj implements Cloneable, Serializable {

  Jpxyd vertices[];
  boolean region = false; // draw as a region?
  int thickness;

  /**
   * The array is stored as given, not copied, so later changes to the caller's vertices alter this
   * shape.
   */
  public GraphicBZ(Jpxyd[] _vertices, boolean _region) {
    super();
    if (_vertices.length < 2) throw new IllegalArgumentException();
    origin = (Jpxyd) _vertices[0].clone();
    vertices = _vertices;
    region = _region;
    thickness = 1;
  }

  /**
   * Copies origin and every vertex, so moving the copy leaves the original shape unchanged.
   */
  public Object clone() {
    try {
      // Never runs: keeps the catch legal, since the superclass clone declares no exception.
      if (false) throw (CloneNotSupportedException) null;
      GraphicBZ copy = (GraphicBZ) super.clone();
      copy.origin = (Jpxyd) origin.clone();
      copy.vertices = vertices.clone();
      for (int i = 0; i < vertices.length; i++) {
        copy.vertices[i] = (Jpxyd) vertices[i].clone();
      }
      return copy;
    } catch (CloneNotSupportedException e) {throw new InternalError();}
  }

  public String getTypeName() {
    return region ? "Bezier Region" : "Bezier Curve";
  }

  public void setVertices(Jpxyd[] _vertices) {
    if (_vertices.length < 2) throw new IllegalArgumentException();
    origin = (Jpxyd) _vertices[0].clone();
    vertices = _vertices;
  }

  public void renderOnImage(Jpximage _onto, ImageMapHV _mapHV) {
    try {
      PixelValue pv = new PixelValue(color);
      pv.resetPixelType(_onto.d);
      boolean fill = false;
      render(this, _onto,
          ImageMapVGANop.mapVGA, _mapHV != null ? _mapHV : ImageMapHVNop.mapHV,
          115, pv.getRescaledIntValue(_onto.d, fill),
          null, null);
    } catch (JpxerrnoException je) {ErrLog.post(null, je);}
  }

  /**
   * Converts color to a BGR value for the image's bit depth and draws no vertex markers.
   */
  public void renderOnVGA(Jpximage _onto, ImageMapVGA _mapVGA, ImageMapHV _mapHV) {
    renderOnVGA(_onto, _mapVGA, _mapHV,
        115, AwtX.toBGR(color, _onto.d.i_bitsused),
        (int[][]) null);
  }

  void renderOnVGA(Jpximage _onto, ImageMapVGA _mapVGA, ImageMapHV _mapHV,
      int _code, int[] _bgr, int[][] _vbgr) {
    // Returns without drawing in demo or lite mode.
    if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)) return;
    try {
      if (_mapHV == null) _mapHV = ImageMapHVNop.mapHV;
      render(this, _onto, _mapVGA, _mapHV, _code, _bgr, null, null);
      // When _vbgr is given, it needs at least one entry per vertex; each vertex gets a 6 by 6
      // icon.
      if (_vbgr != null) {
        // mark each vertex with a small icon in its own color
        for (int i = 0; i < vertices.length; i++) {
          Jpxipl.pxip8_drawicon(_onto, _mapVGA.mapItoVGA(_mapHV.mapHVtoXY(vertices[i]), true), null,
              new Jpxy(6, 6), new Jpxy(1, 1), 112, _code, _vbgr[i], null, null);
        }
      }
    } catch (JpxerrnoException je) {ErrLog.post(null, je);}
  }

  static void render(Jpximage _onto, Jpxyd[] _vertices, int _code,
      int[] _bgr, boolean _region, ImageMapHV _mapHV) {
  }

  static void render(
      GraphicBZ _bz,
      Jpximage _onto, ImageMapVGA _mapVGA, ImageMapHV _mapHV,
      int _code, int[] _bgr,
      Jpximage _to, int[] _count) throws JpxerrnoException {
    if (XxapIpr.isLiteMode(true) || XxapIpr.isDemoMode(true)) return;
    // A region needs one extra point: with 4 vertices lp has 5 entries and lp[4] repeats lp[0],
    // closing the outline.
    Jpxy lp[] = new Jpxy[_bz.vertices.length + (_bz.region ? 1 : 0)];

    for (int i = 0; i < _bz.vertices.length; i++) {
      lp[i] = _mapVGA.mapItoVGA(_mapHV.mapHVtoXY(_bz.vertices[i]), true);
    }
    if (_bz.region) lp[lp.length - 1] = lp[0]; // close region
    // Maps a thickness-by-thickness window to display space to get the line width; only code 115
    // uses it, every other code draws 1 wide.
    Dimension sd =
        _mapVGA.mapItoG(new Jpxywindow(0, 0, _bz.thickness, _bz.thickness));
    Jpxipl.pxip8_drawbezier(null, _onto, lp.length, lp, 1,
        _code == 115 ? sd.width : 1, _code, _bgr, _to, _count);
  }

  //CHAPTER Interact

  public int getNumberOfPixelArrays() {
    return 1;
  }

  /**
   * Only array 0 exists, matching getNumberOfPixelArrays.
   */
  public int[] getPixelCoord(
      int _i, Jpximage _fromvga, ImageMapHV _mapHV) throws JpxerrnoException {
    if (_i != 0) throw new IllegalArgumentException();
    int max = 0;
    int[] x = new int[1];
    render(this, _fromvga, ImageMapVGANop.mapVGA, _mapHV != null ? _mapHV : ImageMapHVNop.mapHV,
        0, null, null, x);
    max = x[0];
    // An empty curve yields an empty array instead of a zero-sized buffer.
    if (max == 0) return new int[0];
    Jpximage dest = null;
    JpixelMem mem = null;
    try {
      dest = new Jpximage();
      // The buffer holds two ints per pixel, so 10 pixels give a 20-int result.
      mem = new JpixelMem(4, max * 2);
      dest.pximage_memory3(mem.getAdrs(), mem.getSize(), new Jpxy(max, 1),
          0, 4, 0, 2, 0, 0, 0, 0, 0);
      render(this, _fromvga, ImageMapVGANop.mapVGA, _mapHV != null ? _mapHV : ImageMapHVNop.mapHV,
          99, null, dest, null);
      int[] _coord = new int[max * 2];
      dest.ioset(0, 516, 3);
      dest.ioread_int(0, _coord, max, 0, 0);
      return _coord;
    } finally {
      if (dest != null) dest.destruct();
      if (mem != null) mem.free();
    }
  }

  public float[] getPixelData(
      int _i, Jpximage _fromvga, ImageMapHV _mapHV) throws JpxerrnoException {
    if (_i != 0) throw new IllegalArgumentException();
    int max = 0;
    int[] x = new int[1];
    render(this, _fromvga, ImageMapVGANop.mapVGA, _mapHV != null ? _mapHV : ImageMapHVNop.mapHV,
        0, null, null, x);
    max = x[0];
    Jpximage dest0 = null, dest = null;
    JpixelMem mem = null;
    if (max == 0) return new float[0];
    try {
      dest0 = new Jpximage();
      dest = new Jpximage();
      // Each pixel takes pixies float values, so 10 pixels of a 3-valued image give 30 floats.
      mem = new JpixelMem(16, max * _fromvga.d.pixies);
      dest0.pximage_memory3(mem.getAdrs(), mem.getSize(), new Jpxy(max, 1),
          0, 16, 0, _fromvga.d.pixies, 0, 0, 0, 0, 0);
      // dest is a converter over dest0 that matches the source image's format; rendering goes into
      // dest, and results are read back as floats from dest0.
      dest.pximage_converter(dest0, _fromvga.d, 0, 0, 0);
      render(this, _fromvga, ImageMapVGANop.mapVGA, _mapHV != null ? _mapHV : ImageMapHVNop.mapHV,
          82, null, dest, null);
      float[] _data = new float[max * _fromvga.d.pixies];
      dest0.ioset(0, 16, IntX.mask(_fromvga.d.pixies));
      dest0.ioread_float(0, _data, max, 0, 0);
      return _data;
    } finally {
      if (dest0 != null) dest0.destruct();
      if (dest != null) dest.destruct();
      if (mem != null) mem.free();
    }
  }

  public void setOrigin(Jpxy p) {
    setOrigin(p.x, p.y);
  }

  /**
   * The loop reads the current origin, so it must run before super.setOrigin; with origin (2,3),
   * vertex (5,5) and new origin (10,10), the vertex becomes (13,12).
   */
  public void setOrigin(double _x, double _y) {
    for (int i = 0; i < vertices.length; i++) {
      // update all the vertices relative to the origin.
      vertices[i].xd -= origin.xd;
      vertices[i].xd += _x;
      vertices[i].yd -= origin.yd;
      vertices[i].yd += _y;
    }
    super.setOrigin(_x, _y);
  }

  public void setOrigin(Jpxyd _xy) {
    setOrigin(_xy.xd, _xy.yd);
  }
  public GraphicObjPanel getMuiPanel(MuiInputee _owner, ImageObj _nob,
      ImageVorker _vorker, ImageMapHV _mapHV,
      long flags, String _plid, String _ttip) {
    return new GraphicBZPanel(this, _owner, _nob, _vorker, _mapHV, flags, _plid, _ttip);
  }

  /**
   * Two vertices print as ((1.0,2.0),(3.0,4.0)).
   */
  public String toString() {
    String s = "(";
    for (int i = 0; i < vertices.length; i++) {
      if (i != 0) s += ",";
      s += "(" + vertices[i].xd + "," + vertices[i].yd + ")";
    }
    return s + ")";
  }

  public int getDope() {
    return region ? 138 : 136;
  }
}
