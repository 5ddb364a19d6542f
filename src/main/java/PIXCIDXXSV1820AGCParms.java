/*
 * Holds automatic gain control limits for one camera model, with separate analog and digital gain
 * ranges and a byte-packed priority word. A single static keeper is registered through
 * MuiParms.parmsListAndLoad at class load. The save hooks return or swap that keeper, and
 * getKeeperCopy returns a clone of it.
 */
import java.io.Serializable;

class PIXCIDXXSV1820AGCParms extends PIXCIDXXAGCParms			
  implements Cloneable, Serializable
{
  public PIXCIDXXSV1820AGCParms() {
      super();
      statistic = 109;
      target = 50;
      updatefields = 3;
  }

  /**
   * Each flag is a distinct single bit, so any set of them can be ORed into control, or shifted
   * into one byte of priority.
   */
  public static final int GAIN = 1;
  public static final int EXPOSURE = 2;
  public static final int DIGITALGAIN = 4;
  public static final int PIXELCLK = 8;

  /**
   * Only the gain and exposure bits are set by default, 1 | 2 = 3; the digital gain bit (4) and
   * the pixel clock bit (8) stay clear.
   */
  public int control = GAIN | EXPOSURE;
  /**
   * Exposure in the low byte, pixel clock in the next and gain in the third: 0x010802 = 67586.
   */
  public int priority = EXPOSURE | PIXELCLK << 8 | GAIN << 16;
  public double minexp = 0.0;
  /**
   * The maximum bounds default to Float.MAX_VALUE widened to double, about 3.4e38, rather than
   * Double.MAX_VALUE.
   */
  public double maxexp = Float.MAX_VALUE;
  public double minanagain = 0.0;
  public double maxanagain = Float.MAX_VALUE;
  public double mindiggain = 0.0;
  public double maxdiggain = Float.MAX_VALUE;

  public void copy(PIXCIDXXSV1820AGCParms src, PIXCIDXXSV1820AGCParms dst)
  {
  	super.copy(src,dst);
  }
  public Object clone() 
  {
	return (PIXCIDXXSV1820AGCParms) super.clone();
  }

  private static PIXCIDXXSV1820AGCParms keeper = new PIXCIDXXSV1820AGCParms();
  static { MuiParms.parmsListAndLoad(keeper); }

  public Object getParmsSaveee() 
  { return keeper; }

  public void setParmsSaveee(Object parms) 
  { keeper = (PIXCIDXXSV1820AGCParms) parms; }

  public static void setKeeper(PIXCIDXXSV1820AGCParms k)
  { keeper = k; }

  public static PIXCIDXXAGCParms getKeeperCopy()
  { return (PIXCIDXXSV1820AGCParms) keeper.clone(); }
  
}
