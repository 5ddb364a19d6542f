/**
 *
 * ImageMapHVPxip is a package private class.
 *    <p>
 *    A mapping from image coordinates to human dimensions (like length, width,
 *    height) suitable for use in a table, a cursor, or other interface; built
 *    from calibration information, plus units such as feet.
 *    To provide a mapping between such dimensions and image dimensions may
 *    also be called "spatial calibration".
 *    <p>
 *    The mapping from h,v (human dimensions like length, width, or height) to
 *    x,y (image dimensions) and back is done by the native calibration map,
 *    built from pairs of x,y and h,v points, or from a single line of known
 *    length.
 *
 */
class ImageMapHVPxip implements ImageMapHV {
  /**
   * One-element array so the native calls can store the map handle in slot 0; 0 means no native
   * map is held, and getPeerState reports this slot.
   */
  private long[] maphandle = { 0 };
    // block of state information for Pxip

    private String units;
    // name of unit used for a human measurement (like inches, feet, acres)
  static String mesgColin;

  static String mesgZeroLine;

  static String mesgZeroBox;

  static Frase mesgAspect;

    private Object genParms;
    // arbitrary Object parameters attached by the caller

  static {
    // The messages are built once, when the class loads, and shared by every instance.
    MoiFrases frases = new MoiFrases("ImageMapHVPxip");
    mesgColin = frases.error(
      "One or more calibration points are collinear or otherwise insufficient");
    mesgZeroBox = frases.error(
      "A box of zero height or width can't be used for calibration");
    mesgZeroLine = frases.error(
      "A line of zero length can't be used for calibration");
    // The {0} slot is filled by postAspectWarning with the aspect ratio.
    mesgAspect = frases.ferror(
    "The calibration is only as accurate as the image's stated aspect ratio, " +
    "{0}.\nCalibration with a single known length uses the image's stated " +
    "aspect ratio to extend the calibration to two dimensions.\nCheck the " +
    "calibration before use, or use Spatial Calibration, Scaled X & Scaled Y " +
    "to calibrate using two known lengths."
    );
  }




  /**
   * Create an object which maps the relationship between image
   *      pixel coordinates, and human dimensions like height and width.
   * <br> It is useful to consolidate into a single object all of our information
   *      on the translation between x, y and h, v.  It is possible to maintain
   *      several of these objects, showing different scales.
   * @param units      name of human units of measure (e.g., feet, acres) for h,v
   * @param xy         image coordinates of the pixels in the calibration
   * @param hv         human dimensions (like height and width) of the pixels
   *                   in the calibration
   */
  public ImageMapHVPxip(String units, int pnum, int dims, Jpxyd[] xy,
    Jpxyd[] hv) throws JpxerrnoException {
    this.units = units;
    // Units are stored first; if pxip_calibxyhv throws, the object is never handed back. maphandle
    // receives the native map.
    Jpxipl.pxip_calibxyhv(pnum, dims, xy, hv, maphandle);
  }





  /**
   * Create an object which maps the relationship between image
   *      pixel coordinates, and human dimensions like height and width.
   * <br> This constructor allows the creation of an object using a single
   *      linear calibration (one line in the image known as a real length).
   *      This line will indicate an orientation in the image, while
   *      the stated pixel aspect of the image will be used to find the other
   *      dimension.
   * <br> It is not expected that this calibration will be as good as one using
   *      calibration lines in two dimensions; postAspectWarning can tell
   *      the user so.
   * @param units      name of human units of measure (e.g., feet, acres) for h,v
   * @param xy         image coordinates of the start of the line
   * @param lengthxy   length of the line in image coordinates (pixels),
   *                   must not be zero
   * @param anglexy    angle of the line in image coordinates, in radians
   * @param aspect     ratio of X dimension of a pixel to the Y dimension
   * @param hv         human dimensions of the start of the line
   * @param lengthhv   length of the line in human dimensions
   */
  public ImageMapHVPxip(String units, Jpxyd xy, double lengthxy, double anglexy,
    double aspect, Jpxyd hv, double lengthhv) throws JpxerrnoException {
    // reject a line of zero length here and pass the rest on to
    // pxip_calibxyhv (which may complain).
    double dx, dy;
    Jpxyd[] xypos = new Jpxyd[3], hvpos = new Jpxyd[3];
    double lengthhv2, anglehv2;
    double dh, dv;
    // Only an exact zero is rejected here. The error names pxip_calibxyhv so callers see the same
    // source as a native refusal.
    if (lengthxy == 0)
      throw new JpxerrnoException(mesgZeroLine,
        "Jpxipl.pxip_calibxyhv");
    // Splits the line into image offsets, e.g. lengthxy 10 at anglexy 0 gives dx 10, dy 0; at pi/2
    // it gives dx about 6e-16, dy 10.
    dx = lengthxy * Math.cos(anglexy);
    dy = lengthxy * Math.sin(anglexy);
    xypos[0] = new Jpxyd(xy.xd, xy.yd);
    hvpos[0] = new Jpxyd(hv.xd, hv.yd);
    // The larger image offset picks the branch; an exact tie of |dx| and |dy| goes to the else
    // branch.
    if (Math.abs(dx) > Math.abs(dy)) {
      xypos[1] = new Jpxyd(xypos[0].xd + dx, xypos[0].yd + dx / aspect);
      anglehv2 = MathX.atan20(dy, dx / aspect);
      // dh and dv split lengthhv along anglehv2, e.g. lengthhv 5 at angle 0 gives dh 5, dv 0.
      dh = lengthhv * Math.cos(anglehv2);
      dv = lengthhv * Math.sin(anglehv2);
      hvpos[1] = new Jpxyd(hvpos[0].xd + dh, hvpos[0].yd + dh);
    } else {
      xypos[1] = new Jpxyd(xypos[0].xd + dy * aspect, xypos[0].yd + dy);
      anglehv2 = MathX.atan20(dy, dx / aspect);
      dh = lengthhv * Math.cos(anglehv2);
      dv = lengthhv * Math.sin(anglehv2);
      hvpos[1] = new Jpxyd(hvpos[0].xd + dv, hvpos[0].yd + dv);
    }
    // A zero result means the points could not form a map. Whatever was stored in maphandle is
    // released before throwing mesgColin.
    if (Jpxipl.pxip_calibxyhv(0, 2, xypos, hvpos, maphandle) ==
        0) {
      Jpxipl.pxip_calibxyhvdone(maphandle);
      throw new JpxerrnoException(mesgColin,
        "Jpxipl.pxip_calibxyhv");
    }
    // Units are set only once the native map has been built.
    this.units = units;
    return;
  }




  // warn that a single-length calibration depends on the stated aspect ratio
  public void postAspectWarning(double aspect) {
    // Double.toString fills the message slot, e.g. an aspect of 1.0 shows as "1.0".
    ErrLog.postWarningECS(0, null, Frase.format(mesgAspect,
          new Frase(Double.toString(aspect))));
  }



/**
 * Determines the human dimensions of the specified image point based on this
 * calibration.
 * @param  coord       image coordinates of point
 * @return             human dimensions of coord
 */
  @Override
  public Jpxyd mapXYtoHV(Jpxy coord) {
    // The int coordinates are widened to double. Each call returns a new result object, so callers
    // may keep it.
    Jpxyd xycoord, hvcoord;
    // hvcoord holds h,v rather than x,y
    xycoord = new Jpxyd(coord.x, coord.y);
    hvcoord = new Jpxyd();
    Jpxipl.pxip_calibxyhvmap(maphandle, xycoord, hvcoord);
    return hvcoord;
  }



/**
 * Determines the human dimensions of the specified image point based on this
 * calibration.
 * @param  xd          image x coordinate of point
 * @param  yd          image y coordinate of point
 * @return             human dimensions of the point
 */
  @Override
  public Jpxyd mapXYtoHV(double xd, double yd) {
    Jpxyd xycoord, hvcoord;
    // hvcoord holds h,v rather than x,y
    xycoord = new Jpxyd(xd, yd);
    hvcoord = new Jpxyd();
    Jpxipl.pxip_calibxyhvmap(maphandle, xycoord, hvcoord);
    return hvcoord;
  }



/**
 * Determines the human dimensions of the specified image point based on this
 * calibration.
 * @param  ixy         image coordinates of point
 * @return             human dimensions of ixy
 */
  @Override
  public Jpxyd mapXYtoHV(Jpxyd ixy) {
    Jpxyd hvcoord;
    // hvcoord holds h,v rather than x,y
    hvcoord = new Jpxyd();
    // ixy is passed straight to the native map without being copied.
    Jpxipl.pxip_calibxyhvmap(maphandle, ixy, hvcoord);
    return hvcoord;
  }




/**
 * Determines the image location of the specified human dimensions based on
 * this calibration.
 * @param  hpos        human dimensions of location point
 * @return             image coordinates of human dimensions
 */
  @Override
  public Jpxyd mapHVtoXY(Jpxyd hpos) {
    // Each call returns a new object, so callers may keep or change it.
    Jpxyd coord;
    coord = new Jpxyd();
    Jpxipl.pxip_calibhvxymap(maphandle, hpos, coord);
    return coord;
  }



/**
 * Determines the image location of the specified human dimensions based on
 * this calibration.
 * @param  hd          h dimension of location point
 * @param  vd          v dimension of location point
 * @return             image coordinates of human dimensions
 */
  @Override
  public Jpxyd mapHVtoXY(double hd, double vd) {
    Jpxyd hpos, coord;
    hpos = new Jpxyd(hd, vd);
    coord = new Jpxyd();
    Jpxipl.pxip_calibhvxymap(maphandle, hpos, coord);
    return coord;
  }




/**
 * Find extremes of transform in human (like feet, inches, acres) dimensions,
 * taken at the corners of the image.
 * @param jpxi       image whose corners are mapped
 * @return           minimum and maximum of the mapped h and v values
 */
  @Override
  public double[] mapHVMinMax(Jpximage jpxi) {
    // The result holds two numbers, not four: the smallest and largest value over h and v
    // together. coord changes one axis at a time, so the corners come in the order (0,0),
    // (0,sey-1), (sex-1,sey-1), (sex-1,0). For a 640x480 image the last is (639,0).
    Jpxyd coord, result;
    double[] minmax = new double[2];
    // find the mapping at the four corners of the image and take extremes
  coord = new Jpxyd(0.0, 0.0);
  result = new Jpxyd();
  Jpxipl.pxip_calibxyhvmap(maphandle, coord, result);
  // The first corner seeds both extremes, so no sentinel values are needed.
  minmax[0] = Math.min(result.xd, result.yd);
    minmax[1] = Math.max(result.xd, result.yd);
    coord.yd = jpxi.imdim.sey - 1;
    Jpxipl.pxip_calibxyhvmap(maphandle, coord, result);
  minmax[0] = Math.min(minmax[0], Math.min(result.xd, result.yd));
    minmax[1] = Math.max(minmax[1], Math.max(result.xd, result.yd));
    coord.xd = jpxi.imdim.sex - 1;
    Jpxipl.pxip_calibxyhvmap(maphandle, coord, result);
  minmax[0] = Math.min(minmax[0], Math.min(result.xd, result.yd));
    minmax[1] = Math.max(minmax[1], Math.max(result.xd, result.yd));
    coord.yd = 0;
    Jpxipl.pxip_calibxyhvmap(maphandle, coord, result);
  minmax[0] = Math.min(minmax[0], Math.min(result.xd, result.yd));
    minmax[1] = Math.max(minmax[1], Math.max(result.xd, result.yd));
    return minmax;
  }



/**
 * Get name of units used for human measurement (like inches, feet, acres)
 * in this mapping.
 */
  @Override
  public String getUnits() {
    return units;
  }



/**
 * Frees the native calibration map when this Object is collected.
 */
  @Override
  protected void finalize() throws Throwable {
    // The handle is zeroed after release so getPeerState reports 0.
    Jpxipl.pxip_calibxyhvdone(maphandle);
    maphandle[0] = 0;
    super.finalize();
  }



/**
 * Frees the native calibration map now.
 */
  public synchronized void _ImageMapHVPxip() {
    // Explicit release; afterwards getPeerState returns 0. Synchronized so two callers do not
    // release at the same time.
    Jpxipl.pxip_calibxyhvdone(maphandle);
    maphandle[0] = 0;
  }



/**
 * Attaches an Object parameter to this.
 * @param parms An Object of any user-defined type
 */
  public void setGenParms(Object parms) {
    this.genParms = parms;
  }



/**
 * Retrieve a parameter Object which has been attached to this.
 * @return   An Object of any user-defined type
 */
  public Object getGenParms() {
    return genParms;
  }



  @Override
  public int getPeer() {
    // ImageMapZIPxip.getPeer returns the same value.
    return 112;
  }



  @Override
  public long getPeerState() {
    return maphandle[0];
  }
}
