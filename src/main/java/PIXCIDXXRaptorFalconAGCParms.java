/*
 * Automatic gain control settings for the Falcon, held as one static keeper that is loaded at
 * class init; getKeeperCopy returns clones of it and setKeeper replaces it.
 */
import java.io.Serializable;

class PIXCIDXXRaptorFalconAGCParms extends PIXCIDXXAGCParms
  implements Cloneable, Serializable {
  /**
   * Bit flags for control; the default selects exposure only.
   */
  public static final int GAIN = 1 << 0, EXPOSURE = 1 << 1;

  public int control = EXPOSURE;
  public int priority = 258;
  /**
   * The exposure and gain limits default to the widest float range, so they restrict nothing until
   * set.
   */
  public double minexp = 0;
  public double maxexp = Float.MAX_VALUE;
  public double mingain = -Float.MAX_VALUE;
  public double maxgain = Float.MAX_VALUE;

  public PIXCIDXXRaptorFalconAGCParms() {
    target = 70;
  }

  public void copy(PIXCIDXXRaptorFalconAGCParms src, PIXCIDXXRaptorFalconAGCParms dst) {
    super.copy(src, dst);
  }

  @Override
  public Object clone() {
    return (PIXCIDXXRaptorFalconAGCParms)super.clone();
  }

  /**
   * This initializer runs before the static block below, so parmsListAndLoad receives a
   * constructed object.
   */
  private static PIXCIDXXRaptorFalconAGCParms keeper =
    new PIXCIDXXRaptorFalconAGCParms();

  static {
    MuiParms.parmsListAndLoad(keeper);
  }

  @Override
  public Object getParmsSaveee() {
    return keeper;
  }

  @Override
  public void setParmsSaveee(Object parmssave) {
    keeper = (PIXCIDXXRaptorFalconAGCParms)parmssave;
  }

  public static void setKeeper(PIXCIDXXRaptorFalconAGCParms agcparm) {
    keeper = agcparm;
  }

  public static PIXCIDXXAGCParms getKeeperCopy() {
    return (PIXCIDXXRaptorFalconAGCParms)keeper.clone();
  }
}
