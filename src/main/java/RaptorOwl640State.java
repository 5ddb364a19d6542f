/*
 * Sets a 640 by 512 maximum over the base defaults; the two listed models also clear gain and auto
 * settings and set framePeriod from frameRate.
 */
import java.io.Serializable;

class RaptorOwl640State extends RaptorClass0State implements Serializable {

	public RaptorOwl640State(String pModel) {
		super(pModel);

		MAXWIDTH = 640;
		MAXHEIGHT = 512;

		if (pModel.toUpperCase().indexOf("OWL-CL-640-SWIR") >= 0) {
			nucState = 4;
			roicGain = 0;
			agcState = 0;
			aecState = 0;
			tecState = 0;
			frameRate = 2500;
			// 1000. / (2500 / 100.) gives 40.
			framePeriod = 1000. / (frameRate / 100.);
		}

		if (pModel.toUpperCase().indexOf("NINOX-CL-640-SU") >= 0) {
			nucState = 3;
			roicGain = 0;
			agcState = 0;
			aecState = 0;
			tecState = 0;
			frameRate = 2500;
			framePeriod = 1000. / (frameRate / 100.);
		}
	}
}
