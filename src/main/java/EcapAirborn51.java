/*
 * Draws a 27 x 7 mm trapezoid outline holding three rows of 18, 17 and 16 dots. The constructor
 * sizes the canvas from those dimensions.
 */
import java.awt.Graphics;

class EcapAirborn51 extends Ecap {

	protected EcapGraphics eg;
	
	// Airborn 51

    public EcapAirborn51(MuiInputee notifee, double pixpermm) {
    	super(notifee, pixpermm);
    	eg = EcapGraphics.makeEG(mmceil(27.0) + 1, mmceil(7.0) + 1, 0, false);
		setSize(eg.getSize()); 
    }

    /**
     * A scale of 0 makes Ecap fall back to 3 pixels per mm.
     */
    public EcapAirborn51(MuiInputee notifee) { this(notifee, 0.0); }

	public void swingPaint(Graphics g) {
    	g.setColor(foreColor());
	
		eg.drawThickLine(g, mmrnd(0.0), mmrnd(0.0), mmrnd(27.0), mmrnd(0.0), hasFocus()); 
		eg.drawThickLine(g, mmrnd(27.0), mmrnd(0.0), mmrnd(24.5), mmrnd(7.0), hasFocus()); 
		eg.drawThickLine(g, mmrnd(24.5), mmrnd(7.0), mmrnd(2.5), mmrnd(7.0), hasFocus()); 
		eg.drawThickLine(g, mmrnd(2.5), mmrnd(7.0), mmrnd(0.0), mmrnd(0.0), hasFocus()); 

		// The dot size is never less than 2 pixels.
		int r = Math.max(2, mmrnd(0.75));
		// The first two rows share a 1.25 mm pitch and are offset by 0.5 mm; the first row ends at
		// 3.0+17*1.25 = 24.25 mm.
		double xs = 1.25; //row starts at 3.0
		for (int i = 0; i < 18; i++) 
			eg.fillOval(g, mmrnd(3.0 + xs*i), mmrnd(1.5), r, r);

		xs = 1.25; //row starts at 3.5
		for (int i = 0; i < 17; i++) 
			eg.fillOval(g, mmrnd(3.5 + xs*i), mmrnd(3.0), r, r);

		// The third row uses a pitch of 19/15 ≈ 1.267 mm from 4.0 mm, so its 16th dot lands at
		// 23.0 mm, at height 4.5 mm.
		xs = 19.0 / 15; //row starts at 4.0
		for (int i = 0; i < 16; i++) 
			eg.fillOval(g, mmrnd(4.0 + xs*i), mmrnd(0.75+3.75), r, r);
    }

}

///////////////////////////////////////////////////////////////////////////////////////////
