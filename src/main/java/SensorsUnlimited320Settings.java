/*
 * A settings record for the control panel and the switch panel: seven int fields with defaults,
 * plus equals and copy. Both check the concrete type, handle these fields, and then defer to
 * CameraState. Several fields hold character codes, such as intext 'e' and format 'i', which the
 * control panel compares directly.
 */
import java.io.Serializable;

class SensorsUnlimited320Settings extends CameraState implements Serializable
{
	public int intext = 'e';
	public int exposure = 0;
	public int format = 'i';
	/**
	 * The default of 256 matches one of the integration list items, which camUploadState sends as
	 * INT1.
	 */
	public int integration = 256;
	public int gaincorrect = 1;
	public int offsetcorrect = 1;
	public int pixelreplace = 1;
	// -----------------------------------------------------------------------------------
	public boolean equals(CameraState tester)
	{
		// Any other CameraState type compares unequal instead of throwing.
		if (tester instanceof SensorsUnlimited320Settings) return equals((SensorsUnlimited320Settings) tester);
		else return false;
	}

	public boolean equals(SensorsUnlimited320Settings tester)
	{
		if (intext != tester.intext) return false;
		if (exposure != tester.exposure) return false;
		if (format != tester.format) return false;
		if (integration != tester.integration) return false;
		if (gaincorrect != tester.gaincorrect) return false;
		if (offsetcorrect != tester.offsetcorrect) return false;
		if (pixelreplace != tester.pixelreplace) return false;
		return super.equals(tester);
	}

	public void copy(CameraState source, CameraState pastee)
	{
		// Both objects must be SensorsUnlimited320Settings, or an IllegalArgumentException is
		// thrown. Copying runs from source to pastee.
		if (source instanceof SensorsUnlimited320Settings && pastee instanceof SensorsUnlimited320Settings)
			copy((SensorsUnlimited320Settings) source, (SensorsUnlimited320Settings) pastee);
		else throw new IllegalArgumentException();
	}

	public void copy(SensorsUnlimited320Settings source, SensorsUnlimited320Settings pastee)
	{
		pastee.intext = source.intext;
		pastee.exposure = source.exposure;
		pastee.format = source.format;
		pastee.integration = source.integration;
		pastee.gaincorrect = source.gaincorrect;
		pastee.offsetcorrect = source.offsetcorrect;
		pastee.pixelreplace = source.pixelreplace;
		super.copy(source, pastee);
	}
}
