/*
 * Holds one camera's settings, with gain and offset as single doubles plus a balance value for
 * each, and supports comparing, cloning and copying them. equals and copy narrow a general
 * CameraState to this type, handle the fields declared here, and then pass to the superclass for
 * the inherited state.
 */
import java.io.Serializable;

class BaslerL401KState extends BaslerClass1State
   implements Serializable
   {
   /**
    * Runs after the field initializers, so it changes only the inherited initmode, to 1.
    */
   public BaslerL401KState()
      {
      initmode=1;
      }
   public double gain = 0.;
   public double gainbal = 0.;
   public double offset = 0.;
   public double offsetbal = 0;
   public int outputMode=0x108;
   public int testimage=0;
   public int expMode=IntX.CC('p','f');
   public double exposure=5.;
   public double period=10.;
   public int shading=0;
   public int aoiLeft=0;
   /**
    * With aoiLeft 0, the default covers all MAXWIDTH columns (4080). MAXWIDTH is a compile-time
    * constant, so it can be used before its declaration.
    */
   public int aoiWidth=MAXWIDTH;
   public int stamp=0;
   public int highlimit=0;
   public int lowlimit=0;
   static final int MAXWIDTH=4080;
   public boolean equals(CameraState cs)
      {
      if (cs instanceof BaslerL401KState)
         return equals((BaslerL401KState)cs);
      return false;
      }
   /**
    * cs must be non-null. The first field that differs returns false. Doubles are compared with
    * !=, so a NaN never matches and 0.0 equals -0.0.
    */
   public boolean equals(BaslerL401KState cs)
      {
      if (outputMode!=cs.outputMode) return false;
      if (testimage!=cs.testimage) return false;
      if (shading!=cs.shading) return false;
      if (exposure!=cs.exposure) return false;
      if (period!=cs.period) return false;
      if (expMode!=cs.expMode) return false;
      if (gain!=cs.gain) return false;
      if (gainbal!=cs.gainbal) return false;
      if (offset!=cs.offset) return false;
      if (offsetbal!=cs.offsetbal) return false;
      if (aoiLeft!=cs.aoiLeft) return false;
      if (aoiWidth!=cs.aoiWidth) return false;
      if (highlimit!=cs.highlimit) return false;
      if (lowlimit!=cs.lowlimit) return false;
      if (stamp!=cs.stamp) return false;
      return super.equals(cs);
      }
   public Object clone()
      {
      // All fields here are primitives, so nothing beyond the superclass clone needs adjusting.
      return (BaslerL401KState)super.clone();
      }
   /**
    * Throws IllegalArgumentException unless both arguments are of this class, and a null argument
    * also throws. The object the method is called on is not read.
    */
   public  void copy(CameraState from, CameraState to)
      {
      if ((from instanceof BaslerL401KState)
         &&(to instanceof BaslerL401KState))
         copy((BaslerL401KState)from,(BaslerL401KState)to);
      else throw new IllegalArgumentException();
      }
   public  void copy(BaslerL401KState from, BaslerL401KState to)
      {
      to.outputMode=from.outputMode;
      to.testimage=from.testimage;
      to.shading=from.shading;
      to.expMode=from.expMode;
      to.exposure=from.exposure;
      to.period=from.period;
      to.gain=from.gain;
      to.gainbal=from.gainbal;
      to.offset=from.offset;
      to.offsetbal=from.offsetbal;
      to.aoiLeft=from.aoiLeft;
      to.aoiWidth=from.aoiWidth;
      to.highlimit=from.highlimit;
      to.lowlimit=from.lowlimit;
      to.stamp=from.stamp;
      super.copy(from,to);
      }
   }
