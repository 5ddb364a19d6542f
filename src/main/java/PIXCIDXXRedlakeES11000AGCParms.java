/*
 * Holds the ES-11000 AGC settings: which adjustments are enabled, their order, and the gain and
 * integration limits. A static keeper, loaded from saved parameters when the class initialises, is
 * cloned by panels when they open and replaced when they close.
 */
import java.io.Serializable;

/**
 * ImageVorkerVideo aec control for Redlake ES-11000 GUI
 * PIXCIDXXRedlakeES11000AGCParms
 */
class PIXCIDXXRedlakeES11000AGCParms extends PIXCIDXXAGCParms implements Cloneable, Serializable {
   /**
    * These values serve both as bits in control and as byte codes in priority.
    */
   public static final int GAIN = 1;
   public static final int EXPOSURE = 2;

   // Parmsaved part
   public int control = EXPOSURE | GAIN;
   /**
    * Low byte 2 and high byte 1 give 0x102, the Integ./Gain choice.
    */
   public int priority = 2 | 1 << 0x08;
   public double minexp = 0.;
   /**
    * The unbounded default limits leave clamping to the camera's own range.
    */
   public double maxexp = Float.MAX_VALUE;
   public double mingain = -Float.MAX_VALUE;
   public double maxgain = Float.MAX_VALUE;
   
   public PIXCIDXXRedlakeES11000AGCParms () {
   }

   public void copy (PIXCIDXXRedlakeES11000AGCParms srce, PIXCIDXXRedlakeES11000AGCParms dest) {
      super.copy (srce, dest);
   }

   public Object clone() {
      return (PIXCIDXXRedlakeES11000AGCParms)super.clone();
   }

   // Parmsave implementaion
   private static PIXCIDXXRedlakeES11000AGCParms keeper =
      new PIXCIDXXRedlakeES11000AGCParms();

   public Object getParmsSaveee () {
      return (Object)keeper;
   }
   public void setParmsSaveee (Object parms) {
      keeper = (PIXCIDXXRedlakeES11000AGCParms)parms;
   }
   public static void setKeeper (PIXCIDXXRedlakeES11000AGCParms parms) {
      keeper = parms;
   }
   public static PIXCIDXXAGCParms getKeeperCopy () {
      return (PIXCIDXXRedlakeES11000AGCParms)keeper.clone();
   }
   static {
       MuiParms.parmsListAndLoad (keeper);
   }
}
