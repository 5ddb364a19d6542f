/*
 * Holds dual-band AGC limits: control selects with the GAIN and EXPOSURE bit flags, two-element
 * exposure ranges set per-band bounds, and the gain bounds apply to both bands. A single static
 * keeper is loaded at class initialisation and can be swapped by setKeeper or setParmsSaveee.
 * getKeeperCopy hands out clones.
 */
import java.io.Serializable;

class PIXCIDXXDrsDualBandAGCParms extends PIXCIDXXAGCParms implements Cloneable, Serializable {

  public static final int GAIN 		= 0x01;
  public static final int EXPOSURE 	= 0x02;

  public int	control		= EXPOSURE;
  public int	priority	= 258;
  public double minexp[] 	= { .260, 3.5 };
  public double maxexp[] 	= { .440, 8.9 };
  public double mingain 	= 0.25;
  public double maxgain 	= 10.;

  /*			Constructor								*/

  public PIXCIDXXDrsDualBandAGCParms () {
    super();
    statistic = 57;
  }
  public void copy (PIXCIDXXDrsDualBandAGCParms source, PIXCIDXXDrsDualBandAGCParms target) {
    super.copy (source, target);
  }
  public Object clone() {
    PIXCIDXXDrsDualBandAGCParms clone = (PIXCIDXXDrsDualBandAGCParms)super.clone();
	// The arrays are cloned here so a copy gets its own minexp and maxexp, and changing one leaves
	// the keeper's limits alone.
	clone.minexp = minexp.clone ();
	clone.maxexp = maxexp.clone ();
    return clone;
  }

  /*			Global Instances							*/

  private static PIXCIDXXDrsDualBandAGCParms		keeper;
  static {
    keeper = new PIXCIDXXDrsDualBandAGCParms ();
    MuiParms.parmsListAndLoad (keeper);
  }

  /*			Virtual Services							*/

  public Object getParmsSaveee () {
    return keeper;
  }
  public void setParmsSaveee (Object savee) {
    keeper = (PIXCIDXXDrsDualBandAGCParms)savee;
  }

  /*			Global Class Method							*/

  public static void setKeeper (PIXCIDXXDrsDualBandAGCParms keeper) {
    PIXCIDXXDrsDualBandAGCParms.keeper = keeper;
  }
  public static PIXCIDXXAGCParms getKeeperCopy () {
    return (PIXCIDXXDrsDualBandAGCParms)keeper.clone ();
  }
}
