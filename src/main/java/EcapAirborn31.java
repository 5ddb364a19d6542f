/*
 * Draws a 21 x 2.5 mm trapezoid outline holding two staggered rows of 16 and 15 dots. The
 * constructor sizes the canvas from those dimensions.
 */
import java.awt.Graphics;

class EcapAirborn31 extends Ecap {

	protected EcapGraphics eg;
	
	// Airborn 31

    public EcapAirborn31(MuiInputee notifee, double pixpermm) {
    	super(notifee, pixpermm);
    	eg = EcapGraphics.makeEG(mmceil(21.0) + 1, mmceil(2.5) + 1, 0, false);
		setSize(eg.getSize()); 
    }

    /**
     * A scale of 0 makes Ecap fall back to 3 pixels per mm.
     */
    public EcapAirborn31(MuiInputee notifee) { this(notifee, 0.0); }

	public void swingPaint(Graphics g) {
    	g.setColor(foreColor());
	
    	eg.drawThickLine(g, mmrnd(0.0), mmrnd(0.0), mmrnd(21.0), mmrnd(0.0), hasFocus()); 
    	eg.drawThickLine(g, mmrnd(21.0), mmrnd(0.0), mmrnd(20.0), mmrnd(2.5), hasFocus()); 
    	eg.drawThickLine(g, mmrnd(20.0), mmrnd(2.5), mmrnd(1.0), mmrnd(2.5), hasFocus()); 
    	eg.drawThickLine(g, mmrnd(1.0), mmrnd(2.5), mmrnd(0.0), mmrnd(0.0), hasFocus()); 

    	// The dot size is never less than 2 pixels.
    	int r = Math.max(2, mmrnd(0.5));
    	// The top row uses a pitch of 20.5/17 ≈ 1.206 mm from 1.25 mm, so its last dot sits near
    	// 19.34 mm.
    	double xs = 20.5 / 17;
    	for (int i = 0; i < 16; i++) 
    		eg.fillOval(g, mmrnd(1.0 + 0.25 + xs*i), mmrnd(0.8), r, r);

    	// The lower row uses 19/16 = 1.1875 mm from 2.0 mm, ending at 18.625 mm.
    	xs = 19 / 16.0;
    	for (int i = 0; i < 15; i++) 
    		eg.fillOval(g, mmrnd(2.0 + xs*i), mmrnd(1.6), r, r);
    }

}

/////////////////////////////////////////////////////////////////////////////////////////////
