/*
 * Holds another camera model's settings on top of BaslerClass1State, with a single offset and an
 * offset balance rather than an offset array, and supports comparing, cloning and copying them.
 * The CameraState overloads of equals and copy narrow to this type and delegate to the typed
 * versions. Those handle the fields here before calling the BaslerClass1State versions.
 */
import java.io.Serializable;

class BaslerL103bState extends BaslerClass1State 
implements Serializable { 

   public          int outputMode    = (256+10);
   public          int expMode       = IntX.CC('p','f');
   public          double exposure   = 5.0;
   public          double period     = 10.0;
   public          int digitalShift  = 0;
   
   public          int aoiLeft       = 0;
   public          int aoiWidth      = 2048;
   
   public          double gain       = 0.0;
   
   public          int offset        = 0;
   public          int offsetbalance = 0;
   
   public          int testimage     = 0;
   
   public          double refgainodd = 0.0;
   public          double refgainevn = 0.0;
   
   public BaslerL103bState() {
      super();
      // Set after super(), so it replaces whatever initmode the superclass constructor left.
      this.initmode = 1;
      }
   
   // equality.
   
   public boolean equals(CameraState state) {
      // Any other CameraState type, including a sibling subclass, compares unequal.
      if(state instanceof BaslerL103bState) {
         return equals((BaslerL103bState)state);
         }
      else {
         return false;
         }
      }
   
   public boolean equals(BaslerL103bState state) {
      // Doubles must match exactly under ==, and any difference returns false before the
      // superclass comparison runs.
      if(outputMode == state.outputMode          &&
         expMode == state.expMode                &&
         exposure == state.exposure              &&
         period == state.period                  &&
         digitalShift == state.digitalShift      &&
         
         aoiLeft == state.aoiLeft &&
         aoiWidth == state.aoiWidth &&
         
         gain == state.gain                      &&
         
         offset == state.offset                  && 
         offsetbalance == state.offsetbalance    &&
         
         testimage == state.testimage            &&
         
         refgainodd == state.refgainodd          &&
         refgainevn == state.refgainevn) {
         return super.equals((BaslerClass1State)state);
         }
      else {
         return false;
         }
      }
      
   // cloning
   
   public Object clone() {
      // This class adds only primitive fields, so the superclass clone is returned with no further
      // copying.
      return (BaslerL103bState)super.clone();
      }

   // copying
   
   public void copy(CameraState from, CameraState to) {
      // Throws IllegalArgumentException unless both arguments are this type.
      if(from instanceof BaslerL103bState &&
         to instanceof BaslerL103bState) {
         copy((BaslerL103bState)from,(BaslerL103bState)to);
         }
      else {
         throw new IllegalArgumentException();
         }
      }
   
   public void copy(BaslerL103bState from, BaslerL103bState to) {
      to.outputMode          = from.outputMode;

      to.expMode             = from.expMode;
      to.exposure            = from.exposure;
      to.period              = from.period;
      to.digitalShift        = from.digitalShift;
      
      to.aoiLeft             = from.aoiLeft;
      to.aoiWidth            = from.aoiWidth;

      to.gain                = from.gain;
      to.offset              = from.offset;     
      to.offsetbalance       = from.offsetbalance; 
      
      to.testimage           = from.testimage;
      
      to.refgainodd          = from.refgainodd;
      to.refgainevn          = from.refgainevn;
      
      // Inherited fields are copied last, by BaslerClass1State.copy.
      super.copy(
         (BaslerClass1State)from,
         (BaslerClass1State)to);
      }
   }
