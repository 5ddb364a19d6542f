/*
 * Holds identity strings plus gain, offset, exposure and output settings for a camera family,
 * extending CameraState directly rather than BaslerClass1State. equals compares the model first,
 * then serial number and ID, then every numeric setting, and only then defers to CameraState's
 * comparison. copy transfers the same fields before calling CameraState.copy, and the CameraState
 * overloads of both accept only this type.
 */
import java.io.Serializable;

class BaslerL1x0State extends CameraState 
implements Serializable { 

   /**
    * Strings start empty rather than null because equals calls equals on them directly.
    */
   public String theModel      = "";
   public String theSN         = "";
   public String theID         = "";
   public String theClass      = "";
   
   public int setgainoffs      = 0;
   
   /**
    * Odd and even gain and offset values, each with lo and hi fields and percentage fields below;
    * equals and copy cover every one of them.
    */
   public int oddgain          = 0;
   public int evngain          = 0;
   public int oddoffs          = 0;
   public int evnoffs          = 0;
   public int oddgainlo        = 0;
   public int oddgainhi        = 0;
   public int evngainlo        = 0;
   public int evngainhi        = 0;
   public int oddoffslo        = 0;
   public int oddoffshi        = 0;
   public int evnoffslo        = 0;
   public int evnoffshi        = 0;
   
   public int percoddgain      = 0;
   public int percevngain      = 0;
   public int percoddoffs      = 0;
   public int percevnoffs      = 0;
   
   public int modeETCM         = 0x65;
   public double exposure      = 0;
   public int modeEC           = 0;
   public double lineperiod    = 0;
   
   public int outputs          = 1;
   
   public BaslerL1x0State() {
      super();
      }
   
   // equality.
   
   @Override
   public boolean equals(CameraState state) {
      // Any other CameraState type compares unequal.
      if(state instanceof BaslerL1x0State) {
         return equals((BaslerL1x0State)state);
         }
      else {
         return false;
         }
      }
   
   public boolean equals(BaslerL1x0State state) {
      // The nested checks end early: a differing model returns false without looking at the other
      // fields.
      if(theModel.equals(state.theModel)) {
         if(theSN.equals(state.theSN) &&
            theID.equals(state.theID)) {
         
            if(setgainoffs == state.setgainoffs &&
         
               oddgain == state.oddgain &&
               evngain == state.evngain &&
               oddoffs == state.oddoffs &&
               evnoffs == state.evnoffs &&
               oddgainlo == state.oddgainlo &&
               oddgainhi == state.oddgainhi &&
               evngainlo == state.evngainlo &&
               evngainhi == state.evngainhi &&
               oddoffslo == state.oddoffslo &&
               oddoffshi == state.oddoffshi &&
               evnoffslo == state.evnoffslo &&
               evnoffshi == state.evnoffshi &&
               
               percoddgain == state.percoddgain &&
               percevngain == state.percevngain &&
               percoddoffs == state.percoddoffs &&
               percevnoffs == state.percevnoffs &&
               
               modeETCM == state.modeETCM &&
               modeEC == state.modeEC &&
               exposure == state.exposure &&
               lineperiod == state.lineperiod &&
               
               outputs == state.outputs) {
   
               // A super call is non-virtual, so CameraState's own comparison runs even when a
               // subclass overrides equals.
               return super.equals(state);
               }
            else {
               return false;
               }
            }
         else {
            return false;
            }
         }
      else {
         return false;
         }
      }
      
   // copying
   
   @Override
   public void copy(CameraState from, CameraState to) {
      if(from instanceof BaslerL1x0State &&
         to instanceof BaslerL1x0State) {
         // Throws IllegalArgumentException unless both arguments are this type.
         copy((BaslerL1x0State)from,(BaslerL1x0State)to);
         }
      else {
         throw new IllegalArgumentException();
         }
      }
   
   public void copy(BaslerL1x0State from, BaslerL1x0State to) {
      // Strings are shared by reference; String values cannot change, so the two objects still
      // stay independent.
      to.theModel          = from.theModel;
      to.theSN             = from.theSN;
      to.theID             = from.theID;
    
      to.setgainoffs       = from.setgainoffs;

      to.oddgain           = from.oddgain;
      to.evngain           = from.evngain;
      to.oddoffs           = from.oddoffs;
      to.evnoffs           = from.evnoffs;
      to.oddgainlo         = from.oddgainlo;
      to.oddgainhi         = from.oddgainhi;
      to.evngainlo         = from.evngainlo;
      to.evngainhi         = from.evngainhi;
      to.oddoffslo         = from.oddoffslo;
      to.oddoffshi         = from.oddoffshi;
      to.evnoffslo         = from.evnoffslo;
      to.evnoffshi         = from.evnoffshi;
   
      to.percoddgain       = from.percoddgain;
      to.percevngain       = from.percevngain;
      to.percoddoffs       = from.percoddoffs;
      to.percevnoffs       = from.percevnoffs;
   
      to.modeETCM          = from.modeETCM;
      to.exposure          = from.exposure;
      to.modeEC            = from.modeEC;
      to.lineperiod        = from.lineperiod;
   
      to.outputs           = from.outputs;
      
      // The casts select CameraState.copy for the inherited fields.
      super.copy(
         (CameraState)from,
         (CameraState)to);
      }
   }
