import java.awt.Dimension;

/**
 * A map that does nothing; image coordinates and VGA coordinates are the same.
 *
 */
  class ImageMapVGANop implements ImageMapVGA
  {
    /**
     * Read only when contain is false.
     */
    Jpxywindow imdim;

/**
 * Construct a mapping for the specified image dimensions.
 * @param imdim dimensions of the image, used to check containment
 */
    public ImageMapVGANop(Jpxywindow imdim)
    {
      this.imdim = imdim;
      return;
    }


/**
 * Dimensions of this map, in screen pixels
 */
    @Override
    public Dimension mapItoG(Jpxywindow visible)
    {
      return new Dimension(visible.xdim(), visible.ydim());
    }



/**
 * Maps an arbitrary point from VGA coordinates to image coordinates.
 */
    @Override
    public Jpxy mapVGAtoI(Jpxy pos, boolean contain)
    {
      // Image and VGA coordinates are the same, so this reuses the image-to-VGA path, containment
      // rule included.
      return mapItoVGA(pos.x, pos.y, contain);
    }



/**
 * Maps an arbitrary point from image coordinates to VGA coordinates.
 */
    @Override
    public Jpxy mapItoVGA(Jpxy pos, boolean contain)
    {
      return mapItoVGA(pos.x, pos.y, contain);
    }



/**
 * Maps an arbitrary point from image coordinates to VGA coordinates;
 *      unless contain is set, a point outside the image gives null.
 */
    @Override
    public Jpxy mapItoVGA(int x, int y, boolean contain)
    {
      // Valid points run from 0 to sex-1 and 0 to sey-1; with sex 640, x 640 gives null.
      if (!contain && (x < 0 || x >= imdim.sex ||
                       y < 0 || y >= imdim.sey))
      {
        return null;
      }
      return new Jpxy(x, y);
    }



/**
 * Maps an arbitrary point from image coordinates to VGA coordinates.
 */
    @Override
    public Jpxy mapItoVGA(Jpxyd pos, boolean contain)
    {
      return mapItoVGA(pos.xd, pos.yd, contain);
    }



/**
 * Maps an arbitrary point from image coordinates to VGA coordinates.
 */
    @Override
    public Jpxy mapItoVGA(double dxd, double dyd, boolean contain)
    {
      // Math.round rounds halves upward, e.g. 2.5 gives 3 and -0.5 gives 0.
      return mapItoVGA((int) Math.round(dxd), (int) Math.round(dyd), contain);
    }



/**
 * Find zoom scale (or reciprocal of fraction, magnification) from image to screen
 */
    @Override
    public double ItoVGAscaleX()
    {
      return 1.0;
    }




/**
 * Find zoom scale (or reciprocal of fraction, magnification) from image to screen
 */
    @Override
    public double ItoVGAscaleY()
    {
      return 1.0;
    }





/**
 * Find zoom scale (or reciprocal of fraction, magnification) from image to screen
 */
    @Override
    public Jpxyd scaleItoVGA(double x, double y)
    {
      return new Jpxyd(x, y);
    }


    /**
     * Shared instance with a null imdim; it can only be used with contain set.
     */
    public static ImageMapVGANop mapVGA = new ImageMapVGANop(null);

  }
