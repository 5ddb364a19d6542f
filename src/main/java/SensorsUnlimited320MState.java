/*
 * Holds the camera fields for a state whose control mode starts as MINUPLOAD, with field-wise
 * equality and copying that extend CameraState's. equals and copy first check that both objects
 * are SensorsUnlimited320MState. They then compare or copy the six fields declared here before
 * deferring to CameraState for the rest.
 */
import java.io.Serializable;

class SensorsUnlimited320MState extends CameraState implements Serializable
{
	// -----------------------------------------------------------------------------------
	public int trigger = 'i';
	public int format = 'i';
	public int integration = 0;
	public int gaincorrect = 1;
	public int offsetcorrect = 1;
	public int pixelreplace = 1;
	// -----------------------------------------------------------------------------------
	public SensorsUnlimited320MState ()
	{
		ctrlmode = MINUPLOAD;
	}
	public boolean equals(CameraState tester)
	{
		// Any other CameraState type compares unequal rather than failing.
		if (tester instanceof SensorsUnlimited320MState) return equals((SensorsUnlimited320MState) tester);
		else return false;
	}
	public boolean equals(SensorsUnlimited320MState tester)
	{
		if (format != tester.format) return false;
		if (trigger != tester.trigger) return false;
		if (integration != tester.integration) return false;
		if (gaincorrect != tester.gaincorrect) return false;
		if (offsetcorrect != tester.offsetcorrect) return false;
		if (pixelreplace != tester.pixelreplace) return false;
		return super.equals(tester);
	}
	public void copy(CameraState source, CameraState pastee)
	{
		// Mixed types are rejected with IllegalArgumentException. The typed overload copies these
		// fields from source to pastee and then lets CameraState copy its own.
		if (source instanceof SensorsUnlimited320MState && pastee instanceof SensorsUnlimited320MState) copy((SensorsUnlimited320MState) source, (SensorsUnlimited320MState) pastee);
		else throw new IllegalArgumentException();
	}
	public void copy(SensorsUnlimited320MState source, SensorsUnlimited320MState pastee)
	{
		pastee.format = source.format;
		pastee.trigger = source.trigger;
		pastee.integration = source.integration;
		pastee.gaincorrect = source.gaincorrect;
		pastee.offsetcorrect = source.offsetcorrect;
		pastee.pixelreplace = source.pixelreplace;
		super.copy(source, pastee);
	}
}
