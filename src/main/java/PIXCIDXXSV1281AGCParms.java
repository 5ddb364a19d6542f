/*
 * Holds automatic gain and exposure control limits for one camera model. It keeps one shared
 * static instance, the keeper, which is registered through MuiParms.parmsListAndLoad when the
 * class loads. The save hooks read and replace that keeper, and getKeeperCopy hands out clones of
 * it.
 */
import java.io.Serializable;

class PIXCIDXXSV1281AGCParms extends PIXCIDXXAGCParms			
  implements Cloneable, Serializable
{
  public PIXCIDXXSV1281AGCParms() {
      super();
      history = 3;
      target = 90;
      hysteresis = 10;
  }

  public static int GAIN = 1;
  public static int EXPOSURE = 2;

  /**
   * Both flags are set by default: 1 | 2 = 3.
   */
  public int control = GAIN | EXPOSURE;
  public double minexp = 0.0;
  public double maxexp = Float.MAX_VALUE;
  public double mingain = 0.0;
  public double maxgain = Float.MAX_VALUE;

  /**
   * Delegates entirely to the superclass copy; the extra fields declared here are not touched by
   * this method itself.
   */
  public void copy(PIXCIDXXSV1281AGCParms src, PIXCIDXXSV1281AGCParms dst)
  {
  	super.copy(src,dst);
  }
  public Object clone() 
  {
	return (PIXCIDXXSV1281AGCParms) super.clone();
  }

  private static PIXCIDXXSV1281AGCParms keeper = new PIXCIDXXSV1281AGCParms();
  static { MuiParms.parmsListAndLoad(keeper); }

  public Object getParmsSaveee() 
  { return keeper; }

  public void setParmsSaveee(Object parms) 
  { keeper = (PIXCIDXXSV1281AGCParms) parms; }

  public static void setKeeper(PIXCIDXXSV1281AGCParms k)
  { keeper = k; }

  public static PIXCIDXXAGCParms getKeeperCopy()
  { return (PIXCIDXXSV1281AGCParms) keeper.clone(); }
  
}
