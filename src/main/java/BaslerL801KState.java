/*
 * Holds one camera's settings, including an overall gain and offset with several separate balance
 * values for each, and supports comparing, cloning and copying them. equals and copy narrow a
 * general CameraState to this type, handle the fields declared here, and then defer to the
 * superclass for the inherited state. Every field declared here therefore has to appear in both
 * methods.
 */
import java.io.Serializable;

class BaslerL801KState extends BaslerClass1State
   implements Serializable
   {
   /**
    * Runs after the field initializers, changing only the inherited initmode, to 1.
    */
   public BaslerL801KState()
      {
      initmode=1;
      }
   public double gain = 0.;
   public double lrgainbal = 0.;
   public double loegainbal = 0.;
   public double roegainbal = 0.;
   public double offset = 0.;
   public double lroffsetbal = 0;
   public double loeoffsetbal = 0.;
   public double roeoffsetbal = 0.;
   public int aoiLeft=0;
   /**
    * Defaults to MAXWIDTH, which is 8160 here, twice the 4080 used by BaslerL401KState. With
    * aoiLeft 0, the default area spans all columns.
    */
   public int aoiWidth=MAXWIDTH;
   public int stamp=0;
   public int shading=0;
   public int testimage=0;
   public int outputMode=0x108;
   public int expMode=IntX.CC('p','f');
   public double exposure=5.;
   public double period=10.;
   public int highlimit=0;
   public int lowlimit=0;
   public int darknoise=0;
   public int defectpixel=0;
   public int twolineave=0;
   static final int MAXWIDTH=8160;
   /**
    * Returns false rather than throwing when given null or a state of another class.
    */
   public boolean equals(CameraState cs)
      {
      if (cs instanceof BaslerL801KState)
         return equals((BaslerL801KState)cs);
      return false;
      }
   /**
    * cs must be non-null. Fields are compared with !=, so a NaN double never matches and 0.0
    * equals -0.0. Once all fields here match, the superclass makes the final decision.
    */
   public boolean equals(BaslerL801KState cs)
      {
      if (outputMode!=cs.outputMode) return false;
      if (testimage!=cs.testimage) return false;
      if (shading!=cs.shading) return false;
      if (darknoise!=cs.darknoise) return false;
      if (defectpixel!=cs.defectpixel) return false;
      if (twolineave!=cs.twolineave) return false;
      if (exposure!=cs.exposure) return false;
      if (period!=cs.period) return false;
      if (expMode!=cs.expMode) return false;
      if (gain!=cs.gain) return false;
      if (lrgainbal!=cs.lrgainbal) return false;
      if (loegainbal!=cs.loegainbal) return false;
      if (roegainbal!=cs.roegainbal) return false;
      if (offset!=cs.offset) return false;
      if (lroffsetbal!=cs.lroffsetbal) return false;
      if (loeoffsetbal!=cs.loeoffsetbal) return false;
      if (roeoffsetbal!=cs.roeoffsetbal) return false;
      if (aoiLeft!=cs.aoiLeft) return false;
      if (aoiWidth!=cs.aoiWidth) return false;
      if (highlimit!=cs.highlimit) return false;
      if (lowlimit!=cs.lowlimit) return false;
      if (stamp!=cs.stamp) return false;
      return super.equals(cs);
      }
   public Object clone()
      {
      // There are only primitive fields here, so the superclass clone needs no adjustment.
      return (BaslerL801KState)super.clone();
      }
   /**
    * Throws IllegalArgumentException unless both arguments are of this class, with null included.
    * The object the method is called on is not read.
    */
   public  void copy(CameraState from, CameraState to)
      {
      if ((from instanceof BaslerL801KState)
         &&(to instanceof BaslerL801KState))
         copy((BaslerL801KState)from,(BaslerL801KState)to);
      else throw new IllegalArgumentException();
      }
   /**
    * A field left out here is not transferred to the target, and a field left out of equals is
    * ignored when comparing, so the two lists must be kept in step.
    */
   public  void copy(BaslerL801KState from, BaslerL801KState to)
      {
      to.outputMode=from.outputMode;
      to.testimage=from.testimage;
      to.shading=from.shading;
      to.darknoise=from.darknoise;
      to.defectpixel=from.defectpixel;
      to.twolineave=from.twolineave;
      to.expMode=from.expMode;
      to.exposure=from.exposure;
      to.period=from.period;
      to.gain=from.gain;
      to.lrgainbal=from.lrgainbal;
      to.loegainbal=from.loegainbal;
      to.roegainbal=from.roegainbal;
      to.offset=from.offset;
      to.lroffsetbal=from.lroffsetbal;
      to.loeoffsetbal=from.loeoffsetbal;
      to.roeoffsetbal=from.roeoffsetbal;
      to.aoiLeft=from.aoiLeft;
      to.aoiWidth=from.aoiWidth;
      to.highlimit=from.highlimit;
      to.lowlimit=from.lowlimit;
      to.stamp=from.stamp;
      super.copy(from,to);
      }
   }
