/*
 * Holds a three-channel camera model's settings on top of BaslerClass1State, with per-channel gain
 * and offset arrays, and supports comparing, cloning and copying them. The typed equals and copy
 * handle the fields here, including indexes 0 to 2 of both arrays, then hand over to
 * BaslerClass1State. The CameraState overloads accept only this type.
 */
import java.io.Serializable;

class BaslerL301CState extends BaslerClass1State 
implements Serializable { 

   public BaslerL301CState() {
      super();
      // Field initializers run after super() and before this line, wherever they are written, so
      // every field below is already set when initmode is assigned.
      this.initmode = 1;
      }
   
   public          int outputMode    = 0x00030108;
   public          int expMode       = IntX.CC('p','f');
   public          double exposure   = 1.0;
   public          double lineperiod = 1.0;
   public          int spatialShift  = 0;
   /**
    * Stores the character code of 'r' in an int.
    */
   public          int spatialShiftDir = 'r';
   public          int digitalShift  = 0;
   
   public          int aoiLeft       = 0;
   public          int aoiWidth      = 2098;
   
   /**
    * Three zeroed entries each; equals and copy read indexes 0 to 2, so both objects need at least
    * three entries.
    */
   public          double gain[]     = new double[3];
   public          int offset[]      = new int[3];
      
   public          int testimage     = 0;
   
   // equality.
   
   @Override
   public boolean equals(CameraState state) {
      // Any other CameraState type compares unequal.
      if(state instanceof BaslerL301CState) {
         return equals((BaslerL301CState)state);
         }
      else {
         return false;
         }
      }
   
   public boolean equals(BaslerL301CState state) {
      // Any differing field, including exact double matches on exposure, lineperiod and gain,
      // returns false before the superclass is consulted.
      if(outputMode == state.outputMode          &&
         expMode == state.expMode                &&
         exposure == state.exposure              &&
         lineperiod == state.lineperiod          &&
         digitalShift == state.digitalShift      &&
         spatialShift == state.spatialShift      &&
         spatialShiftDir == state.spatialShiftDir &&
         
         aoiLeft == state.aoiLeft                &&
         aoiWidth == state.aoiWidth              &&
         
         gain[0] == state.gain[0]                && 
         gain[1] == state.gain[1]                && 
         gain[2] == state.gain[2]                && 
         
         offset[0] == state.offset[0]            && 
         offset[1] == state.offset[1]            && 
         offset[2] == state.offset[2]            && 
         
         testimage == state.testimage) {
         return super.equals((BaslerClass1State)state);
         }
      else {
         return false;
         }
      }
      
   // cloning
   
   @Override
   public Object clone() {
      BaslerL301CState _this = (BaslerL301CState)super.clone();
      // Both arrays are cloned, so the copy shares no gain or offset storage with this object.
      _this.gain = this.gain.clone();
      _this.offset = this.offset.clone();
      return _this;
      }

   // copying
   
   @Override
   public void copy(CameraState from, CameraState to) {
      // Throws IllegalArgumentException unless both arguments are this type.
      if(from instanceof BaslerL301CState &&
         to instanceof BaslerL301CState) {
         copy((BaslerL301CState)from,(BaslerL301CState)to);
         }
      else {
         throw new IllegalArgumentException();
         }
      }
   
   public void copy(BaslerL301CState from, BaslerL301CState to) {
      to.outputMode          = from.outputMode;

      to.expMode             = from.expMode;
      to.exposure            = from.exposure;
      to.lineperiod          = from.lineperiod;
      to.spatialShift        = from.spatialShift;
      to.spatialShiftDir     = from.spatialShiftDir;
      to.digitalShift        = from.digitalShift;
      
      to.aoiLeft             = from.aoiLeft;
      to.aoiWidth            = from.aoiWidth;

      // Entries are written into to's existing arrays, which keep their identity.
      to.gain[0]             = from.gain[0];
      to.gain[1]             = from.gain[1];
      to.gain[2]             = from.gain[2];
      to.offset[0]           = from.offset[0];     
      to.offset[1]           = from.offset[1];  
      to.offset[2]           = from.offset[2];  
      
      to.testimage           = from.testimage;
      
      super.copy(
         (BaslerClass1State)from,
         (BaslerClass1State)to);
      }
   }
