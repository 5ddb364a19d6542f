/*
 * Holds the AGC parameters specific to this camera: which of gain and exposure AGC may adjust, and
 * limits for each, on top of the base AGC parameters. A static keeper, loaded at class
 * initialisation, holds the application-wide values; panels edit clones from getKeeperCopy and
 * hand them back through setKeeper.
 */
import java.io.Serializable;

class PIXCIDXXSV2112AGCParms extends PIXCIDXXAGCParms implements Cloneable, Serializable
{

  /**
   * Bit flags for control; the default enables both gain and exposure.
   */
  public static int GAIN = 0x0001;
  public static int EXPOSURE = 0x0002;
  public int control = GAIN | EXPOSURE;
  public double minexp = 0;
  /**
   * Float.MAX_VALUE maxima leave the upper bounds open, so only the camera's state limits apply.
   */
  public double maxexp = Float.MAX_VALUE;
  public double mingain = 0;
  public double maxgain = Float.MAX_VALUE;

  public PIXCIDXXSV2112AGCParms()
  {
    statistic = 109;
    history = 3;
    target = 50; // default
  }

  public void copy(PIXCIDXXSV2112AGCParms s, PIXCIDXXSV2112AGCParms d)
  {
    super.copy(s, d);
  }

  // Object method

  public Object clone()
  {
    return (PIXCIDXXSV2112AGCParms) super.clone();
  }

  // ******************************
  // * Per-Application Static Parameters

  private static PIXCIDXXSV2112AGCParms keeper = new PIXCIDXXSV2112AGCParms();
  static
  {
    MuiParms.parmsListAndLoad(keeper);
  }

  public Object getParmsSaveee()
  {
    return keeper;
  }

  public void setParmsSaveee(Object parmsSaveee)
  {
    keeper = (PIXCIDXXSV2112AGCParms) parmsSaveee;
  }

  public static void setKeeper(PIXCIDXXSV2112AGCParms copy)
  {
    keeper = copy;
  }

  public static PIXCIDXXAGCParms getKeeperCopy()
  {
    // Returns a clone, so a caller's edits leave the keeper unchanged until setKeeper is called.
    return (PIXCIDXXSV2112AGCParms) keeper.clone();
  }

}
