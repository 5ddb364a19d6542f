/*
 * Same state as NacMV02State with different defaults: after the parent constructor runs, the
 * voltages are reset and the area of interest is widened to 1280 by 1024.
 */
import java.io.Serializable;

class NacMV13State extends NacMV02State implements Serializable {
	public NacMV13State() {
		vref1 = 1.0;
		vref2 = 0.80;
		vref3 = 0.0;
		vref14 = 0.25;
		vln1 = 1.0;
		vln2 = 1.0;
		vlp = 2.0;
		vclamp3 = 0.0;
		vtest = 0.0;
		vpixel = 2.7;
		vampref = 0.0;
		vcas = 0.0;
		vpglow = 0.0;
		vtxhigh = 0.0;
		v15 = 0.0;
		v16 = 0.0;
		evclamp3 = 0.0;
		evref1 = 1.0;
		
		aoiWidth = 1280;
		aoiHeight = 1024;
		linePeriod = 134.0;
		sysClk = 68.675;
	}
}
