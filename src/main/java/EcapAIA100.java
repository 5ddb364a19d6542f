/*
 * Draws a 68- or 100-pin connector outline with one dot per pin, and shows the number of the pin
 * under the mouse. The constructor picks the body height and pin pitch, lays the pins out in
 * millimetres, and converts them once to pixel positions through eg. swingPaint draws from the
 * millimetre table. mouseMoved hit-tests the pixel table to set tip, and mouseExited clears it.
 */
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

class EcapAIA100 extends Ecap {

	protected EcapGraphics eg;
	
	// ---------------- enclose sketches with pin info ----------------  

	//information about the layout of the 68 and 100 pin AIA connectors,
    //and set up pixel xs and ys.
	private int tip = -1;
	private Font	font =null;
	/**
	 * Pixel positions stored as x,y pairs: the pin with index i uses slots i*2 and i*2+1.
	 */
	protected float[] pinxy;
    protected float[] pinxymm;
    
	protected int pins = 100;
    protected float pindiam = 0.5f;
    protected float cbw = 5.0f, cbh = 66.0f;
    /**
     * The starting value matches the 100-pin pitch; the constructor recomputes it.
     */
    protected float xs = cbh/51.0f;

    // AIA 100
    
	public EcapAIA100(MuiInputee notifee, double pixpermm) { this(notifee, pixpermm, 100); }

	//only AIA pinouts, not Airborn
	public EcapAIA100(MuiInputee notifee, double pixpermm, int pins) { 
		super(notifee, pixpermm); 
		this.pins = pins;
		// pins/2 is integer division. For 100 pins, xs = 66/51 ≈ 1.294 mm; for 68 pins, xs = 53/35
		// ≈ 1.514 mm. Any other count throws.
		switch (pins) {
		case 68:
    		cbh = 53.0f;
    		xs = cbh/(1+pins/2);
    		break;
		case 100: 
    		cbh = 66.0f;
    		xs = cbh/(1+pins/2);
    		break;
    	default: throw new IllegalArgumentException();
    	}

		// Height adds 4 mm at each end for the slanted outline, and both sizes add one pixel.
		eg = EcapGraphics.makeEG(mmceil(cbw) + 1, mmceil(cbh + 4 + 4) + 1, 0, false);
		setSize(eg.getSize()); 
		
		pinxymm = new float[pins*2];
		for (int i = 0; i < pins; i++) {
    		// The first half of the pins sits in the column at 3.75 mm and the second half at 1.55
    		// mm. Within each half, y falls as i grows. For 100 pins, i=0 lands at 5.05+49*1.294 ≈
    		// 68.5 mm and i=49 lands at 5.05 mm.
    		pinxymm[i*2+0] = (i < pins/2 ? 3.75f : 1.55f);
    		pinxymm[i*2+1] = (float) (5.05 + (pins/2 - 1 - i%(pins/2))*xs);
		}
		
		pinxy = new float[pins*2];
		for (int i = 0; i < pinxymm.length; i+=2) {
			// The theta variant gives fractional positions from unrounded millimetres; other
			// variants get rounded integer input.
			if (eg instanceof EcapGraphicsTheta) {
				pinxy[i+0] = (float) ((EcapGraphicsTheta) eg).xd(mm(pinxymm[i+0]), mm(pinxymm[i+1]));
				pinxy[i+1] = (float) ((EcapGraphicsTheta) eg).yd(mm(pinxymm[i+0]), mm(pinxymm[i+1]));
			} else {
				pinxy[i+0] = eg.x(round(mm(pinxymm[i+0])), round(mm(pinxymm[i+1])));
				pinxy[i+1] = eg.y(round(mm(pinxymm[i+0])), round(mm(pinxymm[i+1])));
			}
		}

		// findFont's search picks the largest size whose ascent fits in 60% of the body width.
		font = findFont("Monospaced", Font.PLAIN, round(mm(cbw*0.6)), 0, null);
		// The base constructor adds only a mouse listener, and mouseMoved needs this motion
		// listener as well.
		addMouseMotionListener(this);
	} 

	public EcapAIA100(MuiInputee notifee) { this(notifee, 0.0); }

	// -------------------------------------------

	public void swingPaint(Graphics g) {
		g.setColor(foreColor());

		eg.drawThickLine(g, mm(0.0), mm(0.0+4.0), mm(0.0), mm(cbh+4.0), hasFocus()); 
		eg.drawThickLine(g, mm(0.0), mm(cbh+4.0), mm(cbw), mm(cbh+4.0+4.0-3.0), hasFocus()); 
		eg.drawThickLine(g, mm(cbw), mm(cbh+4.0+4.0-3.0), mm(cbw), mm(3.0), hasFocus()); 
		eg.drawThickLine(g, mm(cbw), mm(3.0), mm(0.0), mm(0.0+4.0), hasFocus()); 

		//keepout on pads
		eg.drawRect(g, mm(0.0), mm(0.0), mm(5.0), mm(1.0));
		eg.drawRect(g, mm(0.0), mm(cbh+4.0+4.0-1.0), mm(cbw), mm(1.0));

		// Pin dots are never drawn smaller than 3 pixels.
		double r = Math.max(3.0, mm(pindiam));
		for (int i = 0; i < pins*2; i+=2) {
			eg.fillCircleAtCenter(g, mm(pinxymm[i+0]), mm(pinxymm[i+1]), r);
		}

		if (tip >= 0) {
			g.setColor(highlightColor());
			g.setFont(font);
			// tip is zero-based, so the label shows the pin number starting at 1, in the
			// bottom-left corner.
			g.drawString(Integer.toString(tip+1), 0, getSize().height - 1);
		}
	}

	public void mouseMoved(MouseEvent event) {
		Point p = event.getPoint();
		int tip1 = -1;
		// A hit is any point within twice the pin diameter in both x and y. The first matching pin
		// wins.
		double t = mm(pindiam)*2.0;			
		for (int i = 0; i < pinxymm.length; i+=2) {
			if (Math.abs(p.x - pinxy[i+0]) <= t && Math.abs(p.y - pinxy[i+1]) <= t) {
				tip1 = i/2;
				break;
			}
		}
		// The component repaints only when the highlighted pin changes.
		if (tip != tip1) { tip = tip1; repaint(); 	}
	}

	public void mouseExited(MouseEvent event) {
		if (tip != -1) { tip = -1; repaint(); 	}
	}
	
}

//////////////////////////////////////////////////////////////////////////////////////////
