/*
 * Holds one camera model's settings on top of BaslerClass1State and supports comparing, cloning
 * and copying them. The typed equals and copy handle the fields added here, including both entries
 * of the two-element offset array, then hand over to the BaslerClass1State versions for inherited
 * fields. The CameraState overloads accept only this type.
 */
import java.io.Serializable;

class BaslerL100kState extends BaslerClass1State 
implements Serializable { 

   public          int outputMode    = (256+10);
   public          int expMode       = IntX.CC('p','f');
   public          double exposure   = 5.0;
   public          double period     = 10.0;
   public          int digitalShift  = 0;
   
   public          int aoiLeft       = 0;
   public          int aoiWidth      = 2048;
   
   public          double gain       = 0.0;
   
   /**
    * Two entries; equals and copy touch only indexes 0 and 1.
    */
   public          int offset[]      = {0,0};
   public          int offsetgang    = 0;
      
   public          int testimage     = 0;
   
   public          double refgainodd = 0.0;
   public          double refgainevn = 0.0;
   
   public          int shading       = 0;
   
   public BaslerL100kState() {
      super();
      // Set after super(), so it replaces whatever initmode the superclass constructor left.
      this.initmode = 1;
      }
   
   // equality.
   
   @Override
   public boolean equals(CameraState state) {
      // Any other CameraState type, including a sibling subclass, compares unequal.
      if(state instanceof BaslerL100kState) {
         return equals((BaslerL100kState)state);
         }
      else {
         return false;
         }
      }
   
   public boolean equals(BaslerL100kState state) {
      // Doubles are compared with ==, so values must match exactly, and any difference here
      // returns false without consulting the superclass.
      if(outputMode == state.outputMode          &&
         expMode == state.expMode                &&
         exposure == state.exposure              &&
         period == state.period                  &&
         digitalShift == state.digitalShift      &&
         
         aoiLeft == state.aoiLeft &&
         aoiWidth == state.aoiWidth &&
         
         gain == state.gain                      &&
         
         offset[0] == state.offset[0]            && 
         offset[1] == state.offset[1]            && 
         offsetgang == state.offsetgang          &&
         
         testimage == state.testimage            &&
         
         refgainodd == state.refgainodd          &&
         refgainevn == state.refgainevn          &&
         
         shading == state.shading) {
         return super.equals((BaslerClass1State)state);
         }
      else {
         return false;
         }
      }
      
   // cloning
   
   @Override
   public Object clone() {
      BaslerL100kState _this = (BaslerL100kState)super.clone();
      // Gives the clone its own offset array, so changing one object's offsets does not show in
      // the other.
      _this.offset = this.offset.clone();
      return _this;
      }

   // copying
   
   @Override
   public void copy(CameraState from, CameraState to) {
      if(from instanceof BaslerL100kState &&
         to instanceof BaslerL100kState) {
         // Throws IllegalArgumentException unless both arguments are this type.
         copy((BaslerL100kState)from,(BaslerL100kState)to);
         }
      else {
         throw new IllegalArgumentException();
         }
      }
   
   public void copy(BaslerL100kState from, BaslerL100kState to) {
      to.outputMode          = from.outputMode;

      to.expMode             = from.expMode;
      to.exposure            = from.exposure;
      to.period              = from.period;
      to.digitalShift        = from.digitalShift;
      
      to.aoiLeft             = from.aoiLeft;
      to.aoiWidth            = from.aoiWidth;

      to.gain                = from.gain;
      // Entries are written into to's existing array, which keeps its identity and must have at
      // least two entries.
      to.offset[0]           = from.offset[0];     
      to.offset[1]           = from.offset[1];  
      to.offsetgang          = from.offsetgang; 
      
      to.testimage           = from.testimage;
      
      to.refgainodd          = from.refgainodd;
      to.refgainevn          = from.refgainevn;
      
      to.shading             = from.shading;
      
      super.copy(
         (BaslerClass1State)from,
         (BaslerClass1State)to);
      }
   }
