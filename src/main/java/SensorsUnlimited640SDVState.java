/*
 * Holds the SU640SDV settings as ints on top of the common CameraState fields. The defaults are
 * interlaced video (105), gain 1, 33.8 ms integration, internal trigger (105) and all three
 * corrections on. equals and copy cover all seven fields before delegating to the base, so a new
 * field must be added to both. The constructor's 4000 ms timeout is the reply deadline used by
 * send1.
 */
import java.io.Serializable;

// SENSORS UNLIMITED SU640

class SensorsUnlimited640SDVState extends CameraState implements Serializable
{
	public int analogmode  = 105;
	
	public int gain = 1;
	
	public int offsetcorrect = 1;
	public int integration = 33800;
	public int pixelreplace = 1;
	public int trigger = 105;
	
	public int gaincorrect = 1;

   public SensorsUnlimited640SDVState()
   {
		timeout = 4000;
		ctrlmode = MINUPLOAD;
   }
   
   public boolean equals(CameraState state1)
   {
		// Returns false for any other state class, including null, before any field is compared.
		if (!(state1 instanceof SensorsUnlimited640SDVState)) return false;
		return equals((SensorsUnlimited640SDVState)state1);
   }

	public boolean equals(SensorsUnlimited640SDVState state)
	{
		if  (
			 analogmode != state.analogmode ||
			 gain != state.gain ||
			 offsetcorrect != state.offsetcorrect ||
			 integration != state.integration ||
			 pixelreplace != state.pixelreplace ||
			 trigger != state.trigger ||
			 gaincorrect != state.gaincorrect
		   ) return false;
		return super.equals(state);
	}

	public Object clone()
	{
		return super.clone();
	}

	/**
	 * Copies from state1 into state2. It throws IllegalArgumentException unless both are this
	 * class.
	 */
	public void copy(CameraState state1, CameraState state2)
	{
		if (state1 instanceof SensorsUnlimited640SDVState && 
			 state2 instanceof SensorsUnlimited640SDVState) copy((SensorsUnlimited640SDVState)state1,(SensorsUnlimited640SDVState)state2);
		else throw new IllegalArgumentException();
	}
								
	public void copy(SensorsUnlimited640SDVState state1, SensorsUnlimited640SDVState state2)
	{
		state2.analogmode = state1.analogmode;
		state2.gain = state1.gain;
		state2.offsetcorrect = state1.offsetcorrect;
		state2.integration = state1.integration;
		state2.pixelreplace = state1.pixelreplace;
		state2.trigger = state1.trigger;
		state2.gaincorrect = state1.gaincorrect;

		super.copy(state1,state2);
	}
}
