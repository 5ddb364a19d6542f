/**
 * Holds the spatial filter settings and their defaults, and keeps one shared keeper instance that
 * is loaded when the class initializes. Dialogs edit a clone from getKeeperCopy, and their changes
 * reach the keeper only when setKeeper or setParmsSaveee stores them.
 */
class ImageSpatialFilterParms extends ImageModifyParms
implements Cloneable {
  int lowpassweight = 1;
  int lowpassthreshold = 0x10;
  int op = 65;
  int embossoffset = 2;
  int direction = 11;

  @Override
  public Object clone() {
    return super.clone();
  }
  private static ImageSpatialFilterParms keeper =
    new ImageSpatialFilterParms();
  static{
    MuiParms.parmsListAndLoad(keeper);
  }
  @Override
  public Object getParmsSaveee() {
    return keeper;
  }
  @Override
  public void setParmsSaveee(Object x) {
    keeper = (ImageSpatialFilterParms) x;
  }
  public static void setKeeper(ImageSpatialFilterParms parms) {
    keeper = parms;
  }
  public static ImageSpatialFilterParms getKeeperCopy() {
    return (ImageSpatialFilterParms) keeper.clone();
  }
};
