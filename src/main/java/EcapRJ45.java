/*
 * Draws an RJ45 socket outline in millimetres, rotated by EcapGraphics and surrounded by a border
 * margin. It shows eight contact lines and a thick frame whose drawing depends on focus.
 */
import java.awt.Graphics;

class EcapRJ45 extends Ecap
{
    // EcapRJ45 neglects chamfer on half of front face.

    protected EcapGraphics eg;
    /**
     * This 1mm margin is added to every coordinate and to both sides of the size.
     */
    protected double border=1.0;

    public EcapRJ45(MuiInputee inputee, double scale, int rotation)
    {
	super(inputee, scale);

	// The 12x10mm body plus the border on both sides gives 14x12mm, rounded up plus one pixel.
	eg = EcapGraphics.makeEG(mmceil(12+border*2)+1, mmceil(10+border*2)+1, rotation, false);

	setSize(eg.getSize());
    }

    public void swingPaint(Graphics g)
    {
	g.setColor(foreColor());
	// proportions guessed, esp. for PCB socket
	eg.drawLine(g, mmrnd(border+0.0),      mmrnd(border+1.5+1.5),          mmrnd(border+0.0),      mmrnd(border+1.5+1.5+7.0));
	eg.drawLine(g, mmrnd(border+0.0),      mmrnd(border+1.5+1.5+7.0),      mmrnd(border+12.0),     mmrnd(border+1.5+1.5+7.0));
	eg.drawLine(g, mmrnd(border+12.0),     mmrnd(border+1.5+1.5+7.0),      mmrnd(border+12.0),     mmrnd(border+1.5+1.5));
	eg.drawLine(g, mmrnd(border+12.0),     mmrnd(border+1.5+1.5),          mmrnd(border+12.0-2.75),mmrnd(border+1.5+1.5));
	eg.drawLine(g, mmrnd(border+12.0-2.75),mmrnd(border+1.5+1.5),          mmrnd(border+12.0-2.75),mmrnd(border+1.5));
	eg.drawLine(g, mmrnd(border+12.0-2.75),mmrnd(border+1.5),              mmrnd(border+12.0-2.75-1.25),mmrnd(border+1.5));
	eg.drawLine(g, mmrnd(border+12.0-2.75-1.25),mmrnd(border+1.5),         mmrnd(border+12.0-2.75-1.25),mmrnd(border+0.0));
	eg.drawLine(g, mmrnd(border+12.0-2.75-1.25),mmrnd(border+0.0),         mmrnd(border+12.0-2.75-1.25-4.0),mmrnd(border+0.0));
	eg.drawLine(g, mmrnd(border+12.0-2.75-1.25-4.0),mmrnd(border+0.0),     mmrnd(border+12.0-2.75-1.25-4.0),mmrnd(border+1.5));
	eg.drawLine(g, mmrnd(border+12.0-2.75-1.25-4.0),mmrnd(border+1.5),     mmrnd(border+12.0-2.75-2.5-4.0),mmrnd(border+1.5));
	eg.drawLine(g, mmrnd(border+12.0-2.75-2.5-4.0),mmrnd(border+1.5),      mmrnd(border+12.0-2.75-2.5-4.0),mmrnd(border+1.5+1.5));
	eg.drawLine(g, mmrnd(border+12.0-2.75-2.5-4.0),mmrnd(border+1.5+1.5),  mmrnd(border+0.0),mmrnd(border+1.5+1.5));
	// The eight contacts are 1mm apart, at x = 2.5 to 9.5mm, each a 3mm line rising from the
	// bottom edge.
	for (int ix=0; ix<8; ++ix)
	{
	    eg.drawLine(g, mmrnd(border+2.25+ix*1.0+0.25), mmrnd(border+1.5+1.5+7.0),
		mmrnd(border+2.25+ix*1.0+0.25), mmrnd(border+1.5+1.5+7.0-3));
	}

	// The frame spans the whole component and passes hasFocus(), so its drawing follows keyboard
	// focus.
	eg.drawThickRect(g, mmrnd(0), mmrnd(0), mmceil(12+border*2), mmceil(10+border*2), hasFocus());
    }
}
