/*
 * Holds one camera's settings as public fields with defaults and supports comparing, cloning and
 * copying them. equals and copy narrow a general CameraState to this type, handle the fields
 * declared here, and then pass to the superclass for the inherited part.
 */
import java.io.Serializable;

class BaslerL304KState extends BaslerClass1State
   implements Serializable
   {
   /**
    * Runs after the field initializers, so only the inherited initmode changes, to 1.
    */
   public BaslerL304KState()
      {
      initmode=1;
      }
   public int aoiLeft=0;
   /**
    * With aoiLeft 0, this defaults to the full MAXWIDTH of 4080 columns.
    */
   public int aoiWidth=MAXWIDTH;
   public int stamp=0;
   public int testimage=0;
   public int expMode=IntX.CC('p','f');
   public double exposure=5.0;
   public double period=10.0;
   public int darknoise=0;
   public int defectpixel=0;

   static final int MAXWIDTH=4080;
   /**
    * Returns false for null and for any state that is not this class or a subclass.
    */
   public boolean equals(CameraState cs)
      {
      if (cs instanceof BaslerL304KState)
         return equals((BaslerL304KState)cs);
      return false;
      }
   /**
    * cs must be non-null. Exposure and period are compared with !=, so a NaN never matches.
    */
   public boolean equals(BaslerL304KState cs)
      {
      if (testimage!=cs.testimage) return false;
      if (darknoise!=cs.darknoise) return false;
      if (defectpixel!=cs.defectpixel) return false;
      if (exposure!=cs.exposure) return false;
      if (period!=cs.period) return false;
      if (expMode!=cs.expMode) return false;
      if (aoiLeft!=cs.aoiLeft) return false;
      if (aoiWidth!=cs.aoiWidth) return false;
      if (stamp!=cs.stamp) return false;
      return super.equals(cs);
      }
   public Object clone()
      {
      // There are no array fields here, so the superclass clone result is returned unchanged.
      return (BaslerL304KState)super.clone();
      }
   public void copy(CameraState from, CameraState to)
      {
      if ((from instanceof BaslerL304KState)
         &&(to instanceof BaslerL304KState))
         copy((BaslerL304KState)from,(BaslerL304KState)to);
      else throw new IllegalArgumentException();
      }
   public void copy(BaslerL304KState from, BaslerL304KState to)
      {
      to.testimage   = from.testimage;
      to.darknoise  = from.darknoise;
      to.defectpixel=from.defectpixel;
      to.expMode    = from.expMode;
      to.exposure    = from.exposure;
      to.period   = from.period;
      to.aoiLeft    = from.aoiLeft;
      to.aoiWidth     = from.aoiWidth;
      to.stamp=from.stamp;
      super.copy(from,to);
      }
   }
