/**
 * Holds the copy-operation choice, which defaults to 0x69 (the AOI copy). A static keeper is
 * loaded when the class initializes; dialogs receive clones of it, and setKeeper replaces it when
 * a dialog closes.
 */
class ImageNewCopyParms extends MuiParms
  implements java.lang.Cloneable
{
  int op = 0x69;

  @Override
  public Object clone() {
    return (ImageNewCopyParms)super.clone();
  }


  static private ImageNewCopyParms keeper = new ImageNewCopyParms();

  static
  {
    MuiParms.parmsListAndLoad(keeper);
  }

  @Override
  public Object getParmsSaveee() {
    return keeper;
  }

  @Override
  public void setParmsSaveee(Object p) {
    keeper = (ImageNewCopyParms)p;
  }

  public static void setKeeper(ImageNewCopyParms p) {
    keeper = p;
  }

  public static ImageNewCopyParms getKeeperCopy() {
    return (ImageNewCopyParms)keeper.clone();
  }
}
