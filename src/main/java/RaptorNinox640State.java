/*
 * Camera-state defaults for a 640×512 sensor, with extra defaults for titles containing
 * "OWL-CL-640" or, case-insensitively, "NINOX".
 */
import java.io.Serializable;

class RaptorNinox640State
extends RaptorClass0State
implements Serializable
{
	public RaptorNinox640State(String title)
	{
		super(title);

		MAXWIDTH = 640; MAXHEIGHT = 512;
		// Unlike the 1280 state, the AOI size is not reset to the maximum here.
		autoRoiWidth = MAXWIDTH; autoRoiHeight = MAXHEIGHT;

		if (title.toUpperCase().indexOf("OWL-CL-640") >= 0) {
			// defaults for Owl-640 model
			axcLevel = 8500;
			roicGain = 0x0;
			nucState = 0x3;
			autoRoiGain = 0;
			agcState = 1;
		}

		if (title.toUpperCase().indexOf("NINOX") >= 0) {
			// defaults for Ninox-640 model
			axcLevel = 8500;
			roicGain = 0x0;
			nucState = 0x3;
			autoRoiGain = 0;
			tecSetpoint = -15;
		}
	}
}
