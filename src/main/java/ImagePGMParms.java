/*
 * Holds the PGM format settings and one static keeper instance: getKeeperCopy hands out clones of
 * it, while setKeeper and setParmsSaveee replace it outright.
 */
import java.io.Serializable;

class ImagePGMParms extends ImageFormatParms implements Cloneable, Serializable {

  public String comment = "";
  public String date = "";
  public int bitsforbits = 0;
  public int allbits = 1;
  public int bitslsb = 1;
  public double framerateSpec = 30.0;
  public double framerateDflt = 30.0;
  public int framerateSlct = 0;

  public ImagePGMParms() {
    dateStyle = 't';           // Default is Date&Time Comment
  }

  /**
   * Shared default that panels copy from; it is replaced, not modified, by the setters.
   */
  private static ImagePGMParms keeper = new ImagePGMParms();
  @Override
  public Object getParmsSaveee() { return keeper; }
  @Override
  public void setParmsSaveee (Object o) { keeper = (ImagePGMParms) o; }

  public static void setKeeper (ImagePGMParms k) {
    keeper = k;
  }

  public static ImagePGMParms getKeeperCopy() {
    return (ImagePGMParms) keeper.clone();
  }
}
