/*
 * Draws a bracket whose S-video and four BNC connectors act as a video input selector. A connector
 * event reaches muiAction, which stores that connector's index in the shared muxinput holder,
 * refreshes the highlights and forwards the event to an optional notifee. setMuxInput changes the
 * selection from outside without notifying anyone.
 */
import java.awt.Graphics;

class PIXCISV8Bracket extends EcapPCBracket implements MuiInputee {

	EcapBNC bnc1, bnc2, bnc3, bnc4;
	EcapSVideo svideo;

	MuiInputee notifee; //== null does not do anything
	boolean inputHighlight;
	RefInt    muxinput;	// 0 is S-video, 1,2,3,4 are the bncs


	public PIXCISV8Bracket() {
		this(null, null, false);
	}

	public PIXCISV8Bracket(MuiInputee notifee, RefInt muxinput, boolean inputHighlight) {
		super(null, 2.0, true);
		this.notifee = notifee;
		this.inputHighlight = inputHighlight;
		this.muxinput = muxinput;

		bnc1 = new EcapBNC(this, "Ain7 & SOG", 1.0);
		bnc2 = new EcapBNC(this, "Ain1", 1.0);
		bnc3 = new EcapBNC(this, "Ain2", 1.0);
		bnc4 = new EcapBNC(this, "Ain3", 1.0);
		svideo = new EcapSVideo(this, "Ain11 & Ain12", 2.0);
		swingSetLayout(null);		// free placement of vbracket components
		swingAdd(svideo);
		swingAdd(bnc1);
		swingAdd(bnc2);
		swingAdd(bnc3);
		swingAdd(bnc4);

		svideo.setLocation(mmrnd (5.5),  mmrnd (12.0));
		bnc1.setLocation(  mmrnd (6.5),  mmrnd (25.0));
		bnc2.setLocation(  mmrnd (6.5),  mmrnd (35.0));
		bnc3.setLocation(  mmrnd (6.5),  mmrnd (45.0));
		bnc4.setLocation(  mmrnd (6.5),  mmrnd (55.0));

		// Runs after all the connectors exist, so the starting selection is shown. When
		// inputHighlight is true, muxinput must be non-null.
		highlight();
	}

	public void paint(Graphics g) {
		if (MuiAWT.isDisplayFrozen())  return;
		super.paint(g);
	}

	public void muiAction(Object source, Object arga, Object argb) {
		// An event from any other source leaves the value unchanged, yet the highlights are still
		// refreshed and the notifee is still called.
		if (muxinput != null) {
			if (source.equals(svideo)) muxinput.set(0);
			if (source.equals(bnc1)) muxinput.set(1);
			if (source.equals(bnc2)) muxinput.set(2);
			if (source.equals(bnc3)) muxinput.set(3);
			if (source.equals(bnc4)) muxinput.set(4);
		}

		highlight();

		// The notifee gets this bracket as source and the holder itself, from which it reads the
		// new selection.
		if (notifee != null)
			notifee.muiAction (this, muxinput, null);
	}

	private void highlight() {
		if (!inputHighlight)
			return;

		int mux = muxinput.get();
		// At 256 and above the value is a bitmask, with bit 0 for S-video up to bit 4 for bnc4;
		// for example, 266 (256+8+2) lights bnc1 and bnc3 only.
		if (mux < 256) {	// single input index
			if (svideo != null) svideo.setHighlighted(mux == 0);
			if (bnc1   != null) bnc1.setHighlighted  (mux == 1);
			if (bnc2   != null) bnc2.setHighlighted  (mux == 2);
			if (bnc3   != null) bnc3.setHighlighted  (mux == 3);
			if (bnc4   != null) bnc4.setHighlighted  (mux == 4);
		}

		else {	// bitmask of inputs
			if (svideo != null) svideo.setHighlighted((mux & 1) != 0);
			if (bnc1   != null) bnc1.setHighlighted((mux & 2) != 0);
			if (bnc2   != null) bnc2.setHighlighted((mux & 4) != 0);
			if (bnc3   != null) bnc3.setHighlighted((mux & 8) != 0);
			if (bnc4   != null) bnc4.setHighlighted((mux & 16)!= 0);
		}		
	}

	public void setMuxInput(RefInt lri) {
		// Equal values return without any highlight work. Otherwise the value is copied into the
		// existing holder rather than replacing it, so everyone sharing that holder sees the
		// change.
		if (lri.get() == muxinput.get())
			return;
		muxinput.set(lri.get());
		highlight();
	}

	public RefInt getMuxInput() {
		return muxinput;
	}

}
