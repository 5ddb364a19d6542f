/*
 * Camera-state defaults for a 1280×1024 sensor. The constructor sets the frame size and a
 * full-frame AOI after the base constructor. It then overrides model defaults when the upper-cased
 * title contains "OWL-1280" or "NINOX-1280".
 */
import java.io.Serializable;

class RaptorNinox1280State
extends RaptorClass0State
implements Serializable
{
	public RaptorNinox1280State(String title)
	{
		super(title);

		MAXWIDTH = 1280; MAXHEIGHT = 1024;
		aoiWidth = MAXWIDTH; aoiHeight = MAXHEIGHT;
		autoRoiWidth = MAXWIDTH; autoRoiHeight = MAXHEIGHT;

		// This default is kept for Owl titles; Ninox titles replace it, along with
		// fpgaVersions[1].
		fpgaVersions[0] = 3;

		if (title.toUpperCase().indexOf("OWL-1280") >= 0) {
			// defaults for Owl-1280 model
			axcLevel = 8500;
			axcLevel = 700;
			roicGain = 0x0;
			nucState = 0x3;
			autoRoiGain = 0;
			frameRate = 2800000;
			framePeriod = 40.0;
			// Both exposures divide a fixed count by RaptorNinox1280Control.expClk for argument 1
			// or 0, then scale the result by 1e3.
			agmHGExposure = 2140.0 / RaptorNinox1280Control.expClk(1) * 1e3;
			agmLGExposure = 3389.0 / RaptorNinox1280Control.expClk(0) * 1e3;
			agmHGAtDigGain = MathX.gainToDBGain(255.75/64);
		}

		if (title.toUpperCase().indexOf("NINOX-1280") >= 0) {
			// defaults for Ninox-1280 model
			axcLevel = 8500;
			axcLevel = 700;
			roicGain = 0x0;
			nucState = 0x3;
			autoRoiGain = 0;
			frameRate = 2800000;
			framePeriod = 40.0;
			tecSetpoint = -15;
			fpgaVersions[0] = 1;
			fpgaVersions[1] = 29;
		}
	}
}
