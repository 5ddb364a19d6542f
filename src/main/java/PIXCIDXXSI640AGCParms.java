/*
 * AGC parameters for this camera, adding gain/exposure control flags to the inherited settings. A
 * private static keeper holds the saved values; callers read it through clones and replace it
 * whole.
 */
import java.io.Serializable;

class PIXCIDXXSI640AGCParms extends PIXCIDXXAGCParms
    implements Cloneable, Serializable {

  // control is a combination of GAIN and EXPOSURE flags.
  // One or both may be set (default).
  public static int GAIN=1;
  public static int EXPOSURE=2;
  /**
   * The flags are separate bits tested with &, so the default combines to 3.
   */
  public int control=GAIN|EXPOSURE;

  public PIXCIDXXSI640AGCParms() {
    statistic=109;
    target=50;
  }

  public void copy(
      PIXCIDXXSI640AGCParms otherParms,PIXCIDXXSI640AGCParms destParms) {
    super.copy(otherParms,destParms);
  }

  public Object clone() {
    return (PIXCIDXXSI640AGCParms)super.clone();
  }

  public Object getParmsSaveee() {
    return keeper;
  }

  public void setParmsSaveee(Object newVal) {
    keeper=(PIXCIDXXSI640AGCParms)newVal;
  }

  private static PIXCIDXXSI640AGCParms keeper=
    new PIXCIDXXSI640AGCParms();

  static {
    MuiParms.parmsListAndLoad(keeper);
  }

 public static void setKeeper(PIXCIDXXSI640AGCParms newKeeper) {
    keeper=newKeeper;
  }

 public static PIXCIDXXAGCParms getKeeperCopy() {
   // Callers get a clone, so their edits do not reach the keeper until setKeeper stores the
   // object.
   return (PIXCIDXXSI640AGCParms)keeper.clone();
 }

}
