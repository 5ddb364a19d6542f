/*
 * Holds one camera's settings as public fields with defaults. It supports comparing two of these
 * objects field by field, cloning one, and copying one into another. Each of equals and copy first
 * narrows a general CameraState to this type, handles the fields declared here, and then hands on
 * to the superclass, so the inherited state is compared and copied too. The gain and offset arrays
 * hold three entries each: clone gives the copy its own arrays, while copy writes into the
 * target's existing arrays one element at a time.
 */
import java.io.Serializable;

class BaslerL304KCState extends BaslerClass1State
   implements Serializable
   {
   /**
    * Runs after the field initializers below, so the only value it changes is the inherited
    * initmode, which it sets to 1.
    */
   public BaslerL304KCState()
      {
      initmode=1;
      }
   public int aoiLeft=0;
   /**
    * With aoiLeft 0, the default area spans all MAXWIDTH columns (4080). MAXWIDTH is a
    * compile-time constant, so it may be used here before its declaration.
    */
   public int aoiWidth=MAXWIDTH;
   public int stamp=0;
   public int testimage=0;
   public int expMode=IntX.CC('p','f');
   public double exposure=5.0;
   public double period=10.0;
   public int darknoise=0;
   public int defectpixel=0;
   public int mirror=0;
   public int shading=0;
   public int outputMode=0x208;
   /**
    * Both arrays are read and written at indices 0 to 2 in equals and copy, so replacing either
    * with a shorter array makes those methods throw ArrayIndexOutOfBoundsException.
    */
   public double[] gain  = {0.0,0.0,0.0};
   public double gaingang = 0.0;
   public double[] offset  = {0.0,0.0,0.0};
   public double offsetgang= 0.0;
   public int offsetscale=200;
   public int spatialShift=0;
   /**
    * Holds a char code in an int, and the default is the code of 'r'.
    */
   public int spatialShiftDir='r';

   public int redlostamp=0;
   public int redhistamp=255;
   public int grnlostamp=0;
   public int grnhistamp=255;
   public int blulostamp=0;
   public int bluhistamp=255;
   public int colorcorrection=0;
   public double redcolorshift=0.0;
   public double grncolorshift=0.0;
   public double blucolorshift=0.0;

   static final int MAXWIDTH=4080;
   /**
    * Returns false for null and for any state that is not this class or a subclass of it; a match
    * goes to the typed overload below.
    */
   public boolean equals(CameraState cs)
      {
      if (cs instanceof BaslerL304KCState)
         return equals((BaslerL304KCState)cs);
      return false;
      }
   /**
    * Compares every field declared here and returns false at the first difference; if all match,
    * the superclass compares its part. cs must be non-null. Doubles are compared with !=, so 0.0
    * and -0.0 count as equal and a NaN never matches.
    */
   public boolean equals(BaslerL304KCState cs)
      {
      if (testimage!=cs.testimage) return false;
      if (spatialShift!=cs.spatialShift) return false;
      if (spatialShiftDir!=cs.spatialShiftDir) return false;
      if (outputMode!=cs.outputMode) return false;
      if (shading!=cs.shading) return false;
      if (darknoise!=cs.darknoise) return false;
      if (defectpixel!=cs.defectpixel) return false;
      if (mirror!=cs.mirror) return false;
      if (exposure!=cs.exposure) return false;
      if (period!=cs.period) return false;
      if (expMode!=cs.expMode) return false;
      if (aoiLeft!=cs.aoiLeft) return false;
      if (aoiWidth!=cs.aoiWidth) return false;
      if (gain[0]!=cs.gain[0]) return false;
      if (gain[1]!=cs.gain[1]) return false;
      if (gain[2]!=cs.gain[2]) return false;
      if (gaingang!=cs.gaingang) return false;
      if (offset[0]!=cs.offset[0]) return false;
      if (offset[1]!=cs.offset[1]) return false;
      if (offset[2]!=cs.offset[2]) return false;
      if (offsetgang!=cs.offsetgang) return false;
      if (offsetscale!=cs.offsetscale) return false;
      if (stamp!=cs.stamp) return false;
      if (redlostamp!=cs.redlostamp) return false;
      if (redhistamp!=cs.redhistamp) return false;
      if (grnlostamp!=cs.grnlostamp) return false;
      if (grnhistamp!=cs.grnhistamp) return false;
      if (blulostamp!=cs.blulostamp) return false;
      if (bluhistamp!=cs.bluhistamp) return false;
      if (colorcorrection!=cs.colorcorrection) return false;
      if (redcolorshift!=cs.redcolorshift) return false;
      if (grncolorshift!=cs.grncolorshift) return false;
      if (blucolorshift!=cs.blucolorshift) return false;
      return super.equals(cs);
      }
   public Object clone()
      {
      // Gives the clone its own gain and offset arrays, so setting an entry on one object does not
      // change the other.
      BaslerL304KCState cs = (BaslerL304KCState)super.clone();
      cs.gain = gain.clone();
      cs.offset = offset.clone();
      return cs;
      }
   /**
    * Throws IllegalArgumentException unless both arguments are of this class, which includes the
    * case where either is null. The object the method is called on is not read.
    */
   public void copy(CameraState from, CameraState to)
      {
      if ((from instanceof BaslerL304KCState)
         &&(to instanceof BaslerL304KCState))
         copy((BaslerL304KCState)from,(BaslerL304KCState)to);
      else throw new IllegalArgumentException();
      }
   /**
    * Copies each field declared here and then the superclass part. Array entries are written into
    * to's existing arrays, so the two objects keep separate arrays afterwards.
    */
   public void copy(BaslerL304KCState from, BaslerL304KCState to)
      {
      to.outputMode    = from.outputMode;
      to.testimage   = from.testimage;
      to.shading    = from.shading;
      to.darknoise  = from.darknoise;
      to.defectpixel=from.defectpixel;
      to.mirror=from.mirror;
      to.expMode    = from.expMode;
      to.exposure    = from.exposure;
      to.period   = from.period;
      to.aoiLeft    = from.aoiLeft;
      to.aoiWidth     = from.aoiWidth;
      to.stamp=from.stamp;
      to.gain[0]   = from.gain[0];
      to.gain[1]   = from.gain[1];
      to.gain[2]   = from.gain[2];
      to.gaingang  = from.gaingang;
      to.offset[0]   = from.offset[0];
      to.offset[1]   = from.offset[1];
      to.offset[2]   = from.offset[2];
      to.offsetgang  = from.offsetgang;
      to.offsetscale     = from.offsetscale;
      to.spatialShift=from.spatialShift;
      to.spatialShiftDir=from.spatialShiftDir;
      to.redlostamp=from.redlostamp;
      to.redhistamp=from.redhistamp;
      to.grnlostamp=from.grnlostamp;
      to.grnhistamp=from.grnhistamp;
      to.blulostamp=from.blulostamp;
      to.bluhistamp=from.bluhistamp;
      to.colorcorrection=from.colorcorrection;
      to.redcolorshift=from.redcolorshift;
      to.grncolorshift=from.grncolorshift;
      to.blucolorshift=from.blucolorshift;
      super.copy(from,to);
      }
   }
