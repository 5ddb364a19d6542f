/*
 * A bracket panel with green, red and blue BNC video connectors and a 15-pin DB connector, placed
 * at millimetre offsets inside the bracket inset. setActivePins records the current pixel, colour
 * input, sync and clock selections and, only when one of them changed, recomputes which connectors
 * and DB15 pins are highlighted.
 */
import java.awt.Graphics;

// Class for PC Metal Bracket Object.
class PIXCIA310Bracket extends EcapPCBracket implements MuiInputee {
	// BNC objects.
	private EcapBNC ecap_bnc0, ecap_bnc1, ecap_bnc2;
	// DB15 object.
	private EcapDB3N ecap_db15;

	/**
	 * Starts at -1 while the other selections start at 0, so a first setActivePins call with a
	 * non-negative pixies value always differs and triggers highlighting.
	 */
	private int pixies = -1;
	private int hsync, extclk, vsync, bluIn, redIn, grnIn;
	private MuiInputee notifee;

	public PIXCIA310Bracket() {
		this(null);
	}

//----------------------------------------------------------------------
	public PIXCIA310Bracket(MuiInputee notifee) {
		super(null, 2.0, false);

		this.notifee = notifee;

		ecap_bnc0 = new EcapBNC(this, "Video G", 2.0);
		ecap_bnc1 = new EcapBNC(this, "Video R", 2.0);
		ecap_bnc2 = new EcapBNC(this, "Video B", 2.0);
		ecap_db15 = new EcapDB3N(this, "Video DB15", 15, 2.0, 0);

		swingAdd(ecap_bnc0);
		swingAdd(ecap_bnc1);
		swingAdd(ecap_bnc2);
		swingAdd(ecap_db15);

		// Set initial location of BNC and DB15
		ecap_bnc0.setLocation(inset + mmrnd(7.0), inset + mmrnd(10.0));
		ecap_bnc1.setLocation(inset + mmrnd(7.0), inset + mmrnd(25.0));
		ecap_bnc2.setLocation(inset + mmrnd(7.0), inset + mmrnd(40.0));
		ecap_db15.setLocation(inset + mmrnd(8.0), inset + mmrnd(60.0));
	}

//----------------------------------------------------------------------
	public void paint(Graphics g) {
		if (MuiAWT.isDisplayFrozen())
			return;
		super.paint(g);
	}

//----------------------------------------------------------------------
	public void muiAction(Object source, Object arg, Object extra) {
	}

//----------------------------------------------------------------------
	public void setActivePins(final int pixies,
				  final int bluIn,
				  final int grnIn,
				  final int redIn,
				  final int hsync,
				  final int extclk,
				  final int vsync) {

		// Comparing and storing under one lock keeps the seven values updated together; highlight
		// is called after the lock is released.
		synchronized (this) {
			if ((this.pixies == pixies) &&
			    (this.hsync   == hsync)   &&
			    (this.extclk  == extclk)  &&
			    (this.vsync   == vsync)   &&
			    (this.grnIn   == grnIn)   &&
			    (this.bluIn   == bluIn)   &&
			    (this.redIn   == redIn))
				return;
			this.pixies = pixies;
			this.hsync  = hsync;
			this.extclk = extclk;
			this.vsync  = vsync;
			this.grnIn  = grnIn;
			this.bluIn  = bluIn;
			this.redIn  = redIn;
		}
		highlight();
	}

//----------------------------------------------------------------------
	private void highlight() {
		// The green BNC follows grnIn alone; red and blue also need pixies above 1, so with pixies
		// 1 and redIn 98 the red BNC stays dark.
		if (ecap_bnc0 != null)
			ecap_bnc0.setHighlighted(grnIn == 98);
		if (ecap_bnc1 != null)
			ecap_bnc1.setHighlighted((redIn == 98) && (pixies > 1));
		if (ecap_bnc2 != null)
			ecap_bnc2.setHighlighted((bluIn == 98) && (pixies > 1));
		// One entry per DB15 pin position; entries 3 to 9 are never set and stay false. For
		// example, hsync 97 lights entry 12 but not 10, and extclk 0 lights entry 14.
		boolean hl[] = new boolean[15];
		hl[0] = (redIn == 100) && (pixies > 1);
		hl[1] = grnIn  == 100;
		hl[2] = (bluIn == 100) && (pixies > 1);
		hl[10]  = hsync == 98;
		hl[12] = hsync == 97;
		hl[11]  = vsync == 98;
		hl[13] = vsync == 97;
		hl[14] = extclk == 0;
		if (ecap_db15 != null)
			ecap_db15.setPinHighlights(hl);
	}

}
