/*
 * Paints a flat single-row pin header: a bar across the full width with one upright pin per
 * position that ends in a pointed tip at the top edge. The drawing surface comes from EcapGraphics
 * with the given mask and is sized from the pin count.
 */
import java.awt.Graphics;

// Single-In-line Pin header

class EcapSipFlatHeader extends Ecap
{
protected EcapGraphics eg;
protected int pins=3;
protected double pindiam=0.75, pinlength=4.0;
protected double pinstride=2.0,baseheight=2.0,basewidth=2.0;

public EcapSipFlatHeader(MuiInputee pno,double dim,
	int ps,							// total pins of header
	int gmask						// graphics mask passed to EcapGraphics
){
	super(pno,dim);

	pins=ps;
	// Width is pins*pinstride and height is pinlength+baseheight, each plus one pixel; the field
	// defaults are already set when this runs.
	eg=EcapGraphics.makeEG(mmceil(pins*pinstride)+1,mmceil(pinlength+baseheight)+1,gmask,false);
	setSize(eg.getSize());
}

//------------------------------------------------------------------------
//	actions
//------------------------------------------------------------------------

public void swingPaint(Graphics	swg) {
	
	swg.setColor(foreColor());

	eg.fillRect(swg,mmrnd(0.0),mmrnd(pinlength),mmceil(pins*pinstride),mmceil(baseheight));			// base

	// pins
	for(int i=0; i<pins; i++) {
		int ymax=0;					// tail					
		// Pin i is centred at i*pinstride+pinstride/2; with a stride of 2.0, pin 0 sits at 1.0 and
		// pin 1 at 3.0.
		int xmin=mmrnd(i*pinstride+pinstride/2.0 - pindiam/2.0);
		int xmax=mmrnd(i*pinstride+pinstride/2.0 + pindiam/2.0);
		// The chamfer is a third of the pin width, capped at 2: a width of 7 gives 2, 4 gives 1,
		// and 2 gives 0, which leaves a flat tip.
		int xy=Math.min(2,(xmax-xmin)/3);
		eg.drawLine(swg,xmin, mmrnd(pinlength),xmin, ymax+xy);				// tines
		eg.drawLine(swg,xmax, mmrnd(pinlength),xmax, ymax+xy);
		eg.drawLine(swg,xmin+xy, ymax, xmax-xy, ymax);					// tip
		if(xy>0) {
			eg.drawLine(swg,xmin+xy, ymax, xmin, ymax+xy);
			eg.drawLine(swg,xmax-xy, ymax, xmax, ymax+xy);
		}
	}
}
}
