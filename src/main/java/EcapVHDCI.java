import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

// Graphical VHDCI connector emulation (68 pins in two columns)

class EcapVHDCI extends Ecap
{
protected EcapGraphics eg;

// rendering constants
protected double
	prs=0.7878787878787878,		// pin row separation
	pcs=1.0,			// pin column separation
	mld=3.0,			// mounting hole diameter at ends of housing
	mls=1.3,			// margin beyond mounting holes
	cbw=4.0;			// contact blade width
/**
 * This is in pixels, so the corner cut does not scale with dim.
 */
protected int cc=2;				// pixels; corner cut
protected int[] ppp={0,0};		// pins per column
protected double cbh=31.0;		// contact blade height
protected double to=0.5;		// push from top and bottom
protected int pins;

public EcapVHDCI(MuiInputee pno,int pins,double dim) { this(pno,pins,dim,0); }
public EcapVHDCI(MuiInputee pno,int pins) { this(pno,pins,0); }

public EcapVHDCI(MuiInputee pno,int pins,double dim,
	int gmask						// graphics mask passed to EcapGraphics
){
	super(pno,dim);

	this.pins=pins;
	// Only 68 pins are accepted. Any other count throws, so ppp never stays {0,0}.
	switch(pins) {
	case  68:
		ppp[0]=ppp[1]=34;
		mls=1.3; cbh=31.0;
		break;
	default: throw new IllegalArgumentException();
	}

	// The height is the blade plus a hole and a margin at each end: 31 + 2*(1.3+3.0) = 39.6 mm.
	eg=EcapGraphics.makeEG(mmceil(cbw)+1,mmceil(cbh+2*(mls+mld))+1,gmask,false);
	setSize(eg.getSize());
}



//------------------------------------------------------------------------
//	actions
//------------------------------------------------------------------------

public void swingPaint(Graphics	swg)
{
Dimension size=getSize();

	swg.setColor(foreColor());

	// top and bottom edges
	//	across endcap
	eg.drawThickLine(swg,mmrnd(0.0),mmrnd(mls+mld+to)+cc,mmrnd(0.0),mmrnd(mls+mld+cbh-to)-cc, hasFocus());
	eg.drawThickLine(swg,mmrnd(cbw),mmrnd(mls+mld+cbh)-cc,mmrnd(cbw),mmrnd(mls+mld+0.0)+cc, hasFocus());
	//	slant line
	eg.drawThickLine(swg,mmrnd(0.0)+cc,mmrnd(mls+mld+cbh-to),mmrnd(cbw)-cc,mmrnd(mls+mld+cbh), hasFocus());
	eg.drawThickLine(swg,mmrnd(cbw)-cc,mmrnd(mls+mld+0.0),mmrnd(0.0)+cc,mmrnd(mls+mld+to), hasFocus());
	// inner longitudinal edges
	//	end-left
	eg.drawThickLine(swg,mmrnd(0.0),mmrnd(mls+mld+to)+cc,mmrnd(0.0)+cc,mmrnd(mls+mld+to), hasFocus());
	eg.drawThickLine(swg,mmrnd(0.0),mmrnd(mls+mld+cbh-to)-cc,mmrnd(0.0)+cc,mmrnd(mls+mld+cbh-to), hasFocus());
	//	end-right
	eg.drawThickLine(swg,mmrnd(cbw),mmrnd(mls+mld+cbh)-cc,mmrnd(cbw)-cc,mmrnd(mls+mld+cbh), hasFocus());
	eg.drawThickLine(swg,mmrnd(cbw),mmrnd(mls+mld+0.0)+cc,mmrnd(cbw)-cc,mmrnd(mls+mld+0.0), hasFocus());

	// end holes
	//   top
	eg.drawOval(swg,mmrnd(cbw-mld)/2,mmrnd(mls+mld+cbh+mls),mmrnd(mld),mmrnd(mld));
	//   bottom
	eg.drawOval(swg,mmrnd(cbw-mld)/2,mmrnd(0.0),mmrnd(mld),mmrnd(mld));
	//  filled centres
	eg.fillOval(swg,mmrnd(cbw-mld/2.0)/2, mmrnd(mls+mld+cbh+mls+mld/4.0),mmrnd(mld)/2,mmrnd(mld)/2);
	eg.fillOval(swg,mmrnd(cbw-mld/2.0)/2, mmrnd(mld/4.0),mmrnd(mld)/2,mmrnd(mld)/2);

	// pins
	int dia=Math.max(2,mmrnd(0.5));
	// Pin dots are at least 2 pixels wide.
	for(int i=1; i<=pins; i++) {
		Point pt=getPinPoint(i);
		swg.fillOval(pt.x-dia/2,pt.y-dia/2,dia,dia);
	}
}

/**
 * Ports are 1-based. Ports 1-34 fill column 0 and 35-68 fill column 1, each counted from the
 * mls+mld+cbh end of the blade.
 */
public Point getPinPoint(int port)
{
	if(port<1 || port>pins) throw new IllegalArgumentException();
	
	// where to put
		int row=port-1,col=0;
		
		// find the column holding this pin
		int i=0; for(; i<2 && row>=ppp[i]; i++) { row-=ppp[i]; col++; }

		double adj=0.0;

	// prs is 26/33 mm, so a 34-pin column spans exactly 26 mm. Pin 1 is at 35.3-1.68 ≈ 33.62 mm
	// and pin 34 at ≈ 7.62 mm.
	return(eg.point(mmrnd((cbw-pcs)/2.0+pcs*col),mmrnd(mls+mld+cbh-(to+prs*1.5+prs*row))));
}

}
