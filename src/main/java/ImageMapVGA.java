import java.awt.Dimension;

/**
 *
 * ImageMapVGA is a package private interface.
 *    <p>
 *    A method of conversion between data image coordinates and VGA
 *    screen coordinates, for cursors and other children on the
 *    interface that are drawn over the image.
 *
 */
  interface ImageMapVGA
  {



/**
 * Return dimensions of the given image window, expressed in VGA coordinates.
 * @param  visible  image window to be mapped
 */
    public abstract Dimension mapItoG(Jpxywindow visible);



/**
 * Calculate the Image Coordinates of this VGA Coordinate.
 * @param  pos      a VGA coordinate
 * @param  contain  whether the result is checked against the image
 */
    public abstract Jpxy mapVGAtoI(Jpxy pos, boolean contain);



/**
 * Calculate the VGA coordinates of this Image Coordinate.
 * @param  pos      an image coordinate
 * @param  contain  whether the result is checked against the image
 */
    public abstract Jpxy mapItoVGA(Jpxy pos, boolean contain);


/**
 * Calculate the VGA coordinates of this Image Coordinate.
 * @param  xi       image x coordinate
 * @param  yi       image y coordinate
 * @param  contain  whether the result is checked against the image
 */
    public abstract Jpxy mapItoVGA(int xi, int yi, boolean contain);


/**
 * Calculate the VGA coordinates of this Image Coordinate.
 * @param  pos      an image coordinate
 * @param  contain  whether the result is checked against the image
 */
    public abstract Jpxy mapItoVGA(Jpxyd pos, boolean contain);


/**
 * Calculate the VGA coordinates of this Image Coordinate.
 * @param  dxd      image x coordinate
 * @param  dyd      image y coordinate
 * @param  contain  whether the result is checked against the image
 */
    public abstract Jpxy mapItoVGA(double dxd, double dyd, boolean contain);


/**
 * Find zoom scale (or reciprocal of fraction, magnification) from image to screen
 */
    public abstract double ItoVGAscaleX();



/**
 * Find zoom scale (or reciprocal of fraction, magnification) from image to screen
 */
    public abstract double ItoVGAscaleY();


/**
 * Find zoom scale (or reciprocal of fraction, magnification) from image to screen
 */
    public abstract Jpxyd scaleItoVGA(double x, double y);


  }
