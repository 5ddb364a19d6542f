/*
 * Holds automatic gain and exposure control limits, plus a priority word, for one camera model.
 * One static keeper instance is registered through MuiParms.parmsListAndLoad at class load. The
 * save hooks return or replace that keeper, and getKeeperCopy gives callers a clone of it.
 */
import java.io.Serializable;

class PIXCIDXXSV1310AGCParms extends PIXCIDXXAGCParms			
  implements Cloneable, Serializable
{
  public PIXCIDXXSV1310AGCParms() {
      super();
      history = 3;
      target = 50;
  }

  public static final int GAIN = 1;
  public static final int EXPOSURE = 2;

  public int control = GAIN | EXPOSURE;
  /**
   * << binds tighter than |, so this is (1 << 8) | 2 = 258, with gain in the second byte and
   * exposure in the low byte.
   */
  public int priority = GAIN << 8 | EXPOSURE;
  public double minexp = 0.0;
  /**
   * Upper bounds default to Float.MAX_VALUE widened to double, about 3.4e38, not Double.MAX_VALUE.
   */
  public double maxexp = Float.MAX_VALUE;
  public double mingain = 0.0;
  public double maxgain = Float.MAX_VALUE;

  public void copy(PIXCIDXXSV1310AGCParms src, PIXCIDXXSV1310AGCParms dst)
  {
  	super.copy(src,dst);
  }
  public Object clone() 
  {
	return (PIXCIDXXSV1310AGCParms) super.clone();
  }

  private static PIXCIDXXSV1310AGCParms keeper = new PIXCIDXXSV1310AGCParms();
  static { MuiParms.parmsListAndLoad(keeper); }

  public Object getParmsSaveee() 
  { return keeper; }

  public void setParmsSaveee(Object parms) 
  { keeper = (PIXCIDXXSV1310AGCParms) parms; }

  public static void setKeeper(PIXCIDXXSV1310AGCParms k)
  { keeper = k; }

  public static PIXCIDXXAGCParms getKeeperCopy()
  { return (PIXCIDXXSV1310AGCParms) keeper.clone(); }
  
}
