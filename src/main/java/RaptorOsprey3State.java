/*
 * Defaults for a 2048×2048 sensor: a full-frame AOI, a 30 ms exposure and three retries.
 */
import java.io.Serializable;

class RaptorOsprey3State
extends RaptorClass0State
implements Serializable
{
	public RaptorOsprey3State(String title)
	{
		super(title);

		retries = 3;
		exposure = 30.;
		maxFramePeriod = 0;

		MAXWIDTH = 2048; MAXHEIGHT = 2048;
		aoiWidth = MAXWIDTH; aoiHeight = MAXHEIGHT;
	}
}
