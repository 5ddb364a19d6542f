/**
 * A virtual class for patching together special ROI to AOI's
 * with non-spatial (but Jpximage compatible, for now) frameroll
 * behavior.
 *
 **/
abstract class ImageXOI1 extends ImageAOI {
  /**
   * Adds the image object, colour space and buffer fields to the AOI base.
   */
  public ImageObj     io;
  public ColorSpace   cs;
  public int          csrules, buffer, bufend;
}
