/*
 * Draws a fixed round part through an EcapGraphics set to 225 degrees: two concentric circles (5mm
 * and 4.2mm), four small holes and a small chevron near the bottom edge.
 */
import java.awt.Dimension;
import java.awt.Graphics;

class EcapNorComp4 extends Ecap
{
    EcapGraphics eg = EcapGraphics.makeEG(mmceil(5)+1, mmceil(5)+1, 225, true);

    public EcapNorComp4(MuiInputee inputee, double scale)
    {
	super(inputee,scale);

	setSize(eg.getSize());
    }

    public void swingPaint(Graphics g)
    {
	// Reducing the size by one gives the last pixel coordinate, so half of it is the centre of the
	// drawable area.
	Dimension d = getSize(); --d.width; --d.height;
	g.setColor(foreColor());
	eg.drawCircleAtCenter(g, d.width/2., d.height/2., mm(5));
	eg.drawCircleAtCenter(g, d.width/2., d.height/2., mm(4.2));
	// x2 and y2 each take -1 and +1, placing one 0.4mm hole 0.75mm off-centre in each quadrant.
	for (int x2=-1; x2<=1; x2+=2)
	{
	    for (int y2=-1; y2<=1; y2+=2)
	    {
		eg.drawCircleAtCenter(g, d.width/2.+x2*mm(.75), d.height/2.+y2*mm(.75), mm(.4));
	    }
	}
	// The chevron's apex sits 1.7mm above the bottom, and its arms reach 0.7mm above it, 1mm
	// apart.
	eg.drawLine(g, d.width/2., d.height-mm(1.7), d.width/2.-mm(1)/2., d.height-mm(.7));
	eg.drawLine(g, d.width/2., d.height-mm(1.7), d.width/2.+mm(1)/2., d.height-mm(.7));
    }
}
