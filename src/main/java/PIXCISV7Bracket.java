/*
 * Builds a drawn bracket with two BNC and two SMB connector widgets, placed in the constructor at
 * fixed offsets from inset. Painting is skipped while the display is frozen, and muiAction does
 * nothing.
 */
import java.awt.Graphics;

class PIXCISV7Bracket extends EcapPCBracket implements MuiInputee {

	int model, submodel;

	EcapBNC ecap_bnc0, ecap_bnc1;
	EcapSMB ecap_smba, ecap_smbb;


	public PIXCISV7Bracket(int model, int submodel) {
		super(null, 2.0, false);
		this.model = model;
		this.submodel = submodel;

		ecap_bnc0 = new EcapBNC(this, "Unit 1", 2.0);
		ecap_bnc1 = new EcapBNC(this, "Unit 0", 2.0);
		ecap_smba = new EcapSMB(null, 5.0);
		ecap_smbb = new EcapSMB(null, 5.0);
		swingAdd(ecap_bnc0);
		swingAdd(ecap_bnc1);
		swingAdd(ecap_smba);
		swingAdd(ecap_smbb);

		ecap_smba.setLocation (inset+mmrnd(8.0), inset+mmrnd(45.0));
		ecap_smbb.setLocation (inset+mmrnd(8.0), inset+mmrnd(90.0));
		// The BNC labelled "Unit 0" (ecap_bnc1) sits above the one labelled "Unit 1", at vertical
		// offset 60.0 against 75.0.
		ecap_bnc1.setLocation (inset+mmrnd(8.0), inset+mmrnd(60.0));
		ecap_bnc0.setLocation (inset+mmrnd(8.0), inset+mmrnd(75.0));
	}

	public void paint(Graphics g) {
		if (MuiAWT.isDisplayFrozen())  return;
		super.paint(g);
	}

	public void muiAction(Object o, Object arga, Object argb) {
	}

}
