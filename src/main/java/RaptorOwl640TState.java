/*
 * Sets a 640 by 512 sensor with a full-size AOI, and an auto-ROI inset 8 on each side: 8 + 624 + 8
 * = 640 and 8 + 496 + 8 = 512.
 */
import java.io.Serializable;

class RaptorOwl640TState extends RaptorClass0State implements Serializable {
	public int MAXROIWIDTH = 624, MAXROIHEIGHT = 496;
	public int MINROILEFT = 8, MINROITOP = 8;

	public RaptorOwl640TState(String pModel) {
		super(pModel);

		MAXWIDTH = 640;
		MAXHEIGHT = 512;
		aoiWidth = MAXWIDTH;
		aoiHeight = MAXHEIGHT;

		autoRoiWidth = MAXROIWIDTH;
		autoRoiHeight = MAXROIHEIGHT;
		autoRoiLeft = MINROILEFT;
		autoRoiTop = MINROITOP;

		tecState = 0;

		if (pModel.toUpperCase().indexOf("OWL-640T") >= 0) {
			axcLevel = 700;
			roicGain = 0;
			nucState = 108;
			autoRoiGain = 0;
			frameRate = 2800000;
			framePeriod = 40;
		}
	}
}
