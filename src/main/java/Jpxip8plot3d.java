/**
 * Parameter block passed to the native pxip8_plot3d in Jpxipl2; it has no methods. Each axis has
 * its own Jpxip8plot3dlabel created eagerly, so none is null, while the three colorexp slots start
 * null.
 */
class Jpxip8plot3d {
  float yangle;
  float xangle;
  float yscale;
  float xbound[] = new float[2];
  float ybound[] = new float[2];
  float zbound[] = new float[2];
  int zplotheight;
  int[] atrbback = new int[3];
  int[] atrbaxis = new int[3];
  int[] atrblabel = new int[3];
  int[] atrbplot = new int[3];
  int[] atrbtitle = new int[3];
  int alongx;
  int alongy;
  byte doaxis;
  int style;
  byte colorplot;
  byte colorzaxis;
  String colorexp[] = new String[3];
  Jpxip8plot3dlabel lx = new Jpxip8plot3dlabel();
  Jpxip8plot3dlabel ly = new Jpxip8plot3dlabel();
  Jpxip8plot3dlabel lz = new Jpxip8plot3dlabel();
}
