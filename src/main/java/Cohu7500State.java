/*
 * Holds this camera's settings with their start values, on top of the inherited class-one state.
 * Equality and copying go field by field through these fields and then pass the inherited ones to
 * the parent.
 */
import java.io.Serializable;

class Cohu7500State extends CohuClass1State implements Serializable
{
   public int led = 103;
   public int gain = 0;
   public int offset = 0;
   public int shutterMode = 0;
   public int operatingMode;
   public int forceDischarge = 0;
   public int syncMode = 105;
   /**
    * Default is 83.333...; both periods are compared with exact double equality, so any difference
    * in the last bit counts as unequal.
    */
   public double integratePeriod = 250.0 / 3.0;
   public double shutterPeriod = 82.25806451612904;

   public Cohu7500State()
   {
      // The inherited retries field is set to 3 for this camera.
      operatingMode = IntX.CC('C', 'N');
      retries = 3;
   }

   public boolean equals(CameraState o)
   {
      if (o instanceof Cohu7500State)
         return equals((Cohu7500State) o);
      else
         return false;
   }

   public boolean equals(Cohu7500State o)
   {
      if (led != o.led)
         return false;
      if (gain != o.gain)
         return false;
      if (offset != o.offset)
         return false;
      if (shutterMode != o.shutterMode)
         return false;
      if (operatingMode != o.operatingMode)
         return false;
      if (forceDischarge != o.forceDischarge)
         return false;
      if (syncMode != o.syncMode)
         return false;
      if (integratePeriod != o.integratePeriod)
         return false;
      if (shutterPeriod != o.shutterPeriod)
         return false;
      return super.equals(o);
   }

   public void copy(CameraState i, CameraState o)
   {
      // Both sides must be this class; otherwise IllegalArgumentException is thrown and nothing is
      // copied.
      if ((i instanceof Cohu7500State) && (o instanceof Cohu7500State))
         copy((Cohu7500State) i, (Cohu7500State) o);
      else
         throw new IllegalArgumentException();
   }

   public void copy(Cohu7500State i, Cohu7500State o)
   {
      o.led = i.led;
      o.gain = i.gain;
      o.offset = i.offset;
      o.shutterMode = i.shutterMode;
      o.operatingMode = i.operatingMode;
      o.forceDischarge = i.forceDischarge;
      o.syncMode = i.syncMode;
      o.integratePeriod = i.integratePeriod;
      o.shutterPeriod = i.shutterPeriod;
      super.copy(i, o);
   }
}
