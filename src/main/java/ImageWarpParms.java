/*
 * Holds the settings for image warp operations, and the field initializers and
 * setDefaultParameters give the same defaults. clone deep-copies the coefficient arrays and both
 * point sets, so a copy shares no mutable state with its source. A single static keeper instance
 * is registered with MuiParms.parmsListAndLoad when the class loads, and getKeeperCopy hands out
 * clones of it.
 */
import java.util.Arrays;

/**
 * MUI parmeter class for image warp operations.
 *
 **/
class ImageWarpParms extends ImageModifyParms implements Cloneable {
  int op = 119;
  
  int fiducialop = 119;
  int bili = 98;
  int order = 4;
  double[] pinccoef = {0, 1, 0, 0.1, 0, 0, 0, 0};
  double sphradius = 1;
  double pinccenterx = 0, pinccentery = 0, pincaspect = 1;
  int pinccenter = 1;
  double pincscale = 1;
  int pincmode = 3;
  int pincquality = 0;
  double[] stitchcoef = {0, 0.4, 0.5};
  double[] stitchdelta = new double[18];
  int stitchorder = 119;
  
  String xcoordexp = "(hypot(ydim/2, xdim/2)-hypot(y-ydim/2, x-xdim/2))*cos(atan2(y-ydim/2, x-xdim/2))+xdim/2";
  String ycoordexp = "(hypot(ydim/2, xdim/2)-hypot(y-ydim/2, x-xdim/2))*sin(atan2(y-ydim/2, x-xdim/2))+ydim/2";
  
  GraphicPoints pts_src = new GraphicPoints(new Jpxyd(0,0), new Jpxyd[0], "Src", true);
  GraphicPoints pts_dst = new GraphicPoints(new Jpxyd(0,0), new Jpxyd[0], "Dst", true);

  public void setDefaultParameters() {
    op = 119;
    fiducialop = 119;
    bili = 98;
    order = 4;
    // Zeroing in place and then setting indexes 1 and 3 restores the initializer values {0, 1, 0,
    // 0.1, 0, 0, 0, 0} without allocating a new array.
    Arrays.fill(pinccoef, 0);
      pinccoef[1] = 1; pinccoef[3] = 0.1;
    sphradius = 1;
    pinccenterx = 0;
    pinccentery = 0;
    pincaspect = 1;
    pinccenter = 1;
    pincscale = 1;
    pincmode = 3;
    pincquality = 0;
    stitchcoef[0] = 0;
      stitchcoef[1] = 0.4;
      stitchcoef[2] = 0.5;
    Arrays.fill(stitchdelta, 0);
    stitchorder = 119;

    super.setDefaultParameters();
  }

    public Object
  clone() {
    ImageWarpParms parms = (ImageWarpParms) super.clone();
    parms.pts_src = (GraphicPoints) pts_src.clone();
    parms.pts_dst = (GraphicPoints) pts_dst.clone();
    parms.pinccoef = pinccoef.clone();
    parms.stitchcoef = stitchcoef.clone();
    parms.stitchdelta = stitchdelta.clone();
    return parms;
  }

  private static ImageWarpParms keeper = new ImageWarpParms();
  static {
    MuiParms.parmsListAndLoad(keeper);
  }
  public Object getParmsSaveee() { return keeper;}
  /**
   * setParmsSaveee and setKeeper replace the shared keeper, so later getKeeperCopy calls clone the
   * new instance.
   */
  public void setParmsSaveee(Object o) { keeper = (ImageWarpParms) o;}
  public static void setKeeper(ImageWarpParms k) { keeper = k;}
  public static ImageWarpParms getKeeperCopy() {
    return (ImageWarpParms) keeper.clone();
  }
}
