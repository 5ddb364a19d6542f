import java.awt.Graphics;

// Class for PC Metal Bracket Object.
class PIXCIA110Bracket extends EcapPCBracket implements MuiInputee {
	// BNC object.
	EcapBNC bnc0;
	// DB15 object.
	EcapDB3N db15 = new EcapDB3N(this, 15, 2.0);

//----------------------------------------------------------------------
	public PIXCIA110Bracket() {
		super(null, 2.0, true);
		bnc0 = new EcapBNC(this, "Video 0", 2.0);
		// With no layout manager, the children appear only where the setLocation calls below put
		// them.
		swingSetLayout(null);
		swingAdd(bnc0);
		swingAdd(db15);
		// Set initial location of BNC and DB15
		bnc0.setLocation(mmrnd(5.0), mmrnd(10.0));
		db15.setLocation(mmrnd(4.0), mmrnd(25.0));
	}

//----------------------------------------------------------------------
	public void paint(Graphics g) {
		// While the display is frozen nothing is painted, not even the base bracket.
		if (MuiAWT.isDisplayFrozen())
			return;
		super.paint(g);
	}

//----------------------------------------------------------------------
	public void muiAction(Object source, Object arg, Object extra) {
	}

}
