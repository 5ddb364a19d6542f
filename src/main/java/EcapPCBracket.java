/*
 * Draws a PC expansion bracket outline, 120mm full height or 80mm low profile and 21mm wide. The
 * outline is shifted by inset pixels and can carry centred multi-line text. Each shorter
 * constructor passes defaults down to the five-argument one, which sizes the component, splits the
 * label into lines and picks a monospaced font that fits the widest line. swingPaint draws the
 * outline with plain Graphics lines, then the text lines.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class EcapPCBracket extends Ecap
{
    // outlines of a full height and a low profile bracket

    protected int inset = 0;
    /**
     * This selects both the component height and which outline is drawn.
     */
    protected boolean lowProfile = false;
    /**
     * Holds the label lines with their newlines removed, or null when there is no text.
     */
    protected String[] label = null;
    protected Font font = null;

    public EcapPCBracket(MuiInputee inputee)
    {
	this(inputee, 0);
    }

    public EcapPCBracket(MuiInputee inputee, double scale)
    {
	this(inputee, scale, 0);
    }

    public EcapPCBracket(MuiInputee inputee, double scale, boolean lowProfile)
    {
	this(inputee, scale, 0, lowProfile);
    }

    public EcapPCBracket(MuiInputee inputee, double scale, int inset)
    {
	this(inputee, scale, inset, false);
    }

    public EcapPCBracket(MuiInputee inputee, double scale, int inset, boolean lowProfile)
    {
        this(inputee, scale, inset, lowProfile, null);
    }

    public EcapPCBracket(MuiInputee inputee, double scale, int inset, boolean lowProfile, String label)
    {
	super(inputee, scale);

	this.inset = inset;
	this.lowProfile = lowProfile;

	if (lowProfile)
	{
	    // The size is 21mm wide and 80 or 120mm tall, each rounded up, plus inset pixels on both
	    // sides and one pixel.
	    setSize(inset*2+mmceil(21)+1, inset*2+mmceil(80)+1);
	}
	else
	{
	    setSize(inset*2+mmceil(21)+1, inset*2+mmceil(120)+1);
	}

        if (label!=null)
        {
            // The appended newline makes every line, including the last, end in '\n', so the
            // newline count equals the line count. For example "A\nB" becomes two lines, and ""
            // becomes one empty line.
            if (!label.endsWith("\n")) label+="\n";
            this.label = new String[StringX.charCount(label,'\n')];
            for (int ix0=0; ix0<this.label.length; ++ix0)
            {
                // Each pass removes the first line from label until all counted lines are taken.
                int ix1 = label.indexOf('\n');
                this.label[ix0] = label.substring(0, ix1);
                label = label.substring(ix1+1);
            }

	    // The font is chosen against the longest line, with a width limit of floor(21mm) minus
	    // ceil(6.5mm) pixels.
	    font = findFont("Monospaced", Font.PLAIN, 0, mmfloor(21)-mmceil(6.5), StringX.maxString(this.label));
        }
    }

    public Dimension getPreferredSize()
    {
	// This returns the same dimensions the constructor set, so layout managers see the same size.
	if (lowProfile)
	{
	    return new Dimension(inset*2+mmceil(21)+1, inset*2+mmceil(80)+1);
	}
	return new Dimension(inset*2+mmceil(21)+1, inset*2+mmceil(120)+1);
    }

    public void swingPaint(Graphics g)
    {
	g.setColor(foreColor());

	if (lowProfile)
	{
	    // The low-profile loop runs down the left edge, round the 4.5–14.5mm tab reaching y=80, up
	    // the right edge at 18mm, out along the 1mm top lip to 21mm and back through the notch at
	    // x=2.
	    g.drawLine(inset+mmrnd(0),    inset+mmrnd(1.5),  inset+mmrnd(0),   inset+mmrnd(68.5));
	    g.drawLine(inset+mmrnd(0),    inset+mmrnd(68.5), inset+mmrnd(4.5), inset+mmrnd(72));
	    g.drawLine(inset+mmrnd(4.5),  inset+mmrnd(72),   inset+mmrnd(4.5), inset+mmrnd(80));
	    g.drawLine(inset+mmrnd(4.5),  inset+mmrnd(80),   inset+mmrnd(14.5),inset+mmrnd(80));
	    g.drawLine(inset+mmrnd(14.5), inset+mmrnd(80),   inset+mmrnd(14.5),inset+mmrnd(72));
	    g.drawLine(inset+mmrnd(14.5), inset+mmrnd(72),   inset+mmrnd(18),  inset+mmrnd(68.5));
	    g.drawLine(inset+mmrnd(18),   inset+mmrnd(68.5), inset+mmrnd(18),  inset+mmrnd(1));
	    g.drawLine(inset+mmrnd(18),   inset+mmrnd(1),    inset+mmrnd(21),  inset+mmrnd(1));
	    g.drawLine(inset+mmrnd(21),   inset+mmrnd(1),    inset+mmrnd(21),  inset+mmrnd(0));
	    g.drawLine(inset+mmrnd(21),   inset+mmrnd(0),    inset+mmrnd(2),   inset+mmrnd(0));
	    g.drawLine(inset+mmrnd(2),    inset+mmrnd(0),    inset+mmrnd(2),   inset+mmrnd(1.5));
	    g.drawLine(inset+mmrnd(2),    inset+mmrnd(1.5),  inset+mmrnd(0),   inset+mmrnd(1.5));
	}
	else
	{
	    // The full-height loop runs down from the left lip, along the 3mm-inset body to the 7–17mm
	    // tab at y=120, and up the right side to the top.
	    g.drawLine(inset+mmrnd(0),    inset+mmrnd(0),    inset+mmrnd(0),   inset+mmrnd(3));
	    g.drawLine(inset+mmrnd(0),    inset+mmrnd(3),    inset+mmrnd(3),   inset+mmrnd(7));
	    g.drawLine(inset+mmrnd(3),    inset+mmrnd(7),    inset+mmrnd(3),   inset+mmrnd(109));
	    g.drawLine(inset+mmrnd(3),    inset+mmrnd(109),  inset+mmrnd(7),   inset+mmrnd(112));
	    g.drawLine(inset+mmrnd(7),    inset+mmrnd(112),  inset+mmrnd(7),   inset+mmrnd(120));
	    g.drawLine(inset+mmrnd(7),    inset+mmrnd(120),  inset+mmrnd(17),  inset+mmrnd(120));
	    g.drawLine(inset+mmrnd(17),   inset+mmrnd(120),  inset+mmrnd(17),  inset+mmrnd(112));
	    g.drawLine(inset+mmrnd(17),   inset+mmrnd(112),  inset+mmrnd(21),  inset+mmrnd(109));
	    g.drawLine(inset+mmrnd(21),   inset+mmrnd(109),  inset+mmrnd(21),  inset+mmrnd(7));
	    g.drawLine(inset+mmrnd(21),   inset+mmrnd(7),    inset+mmrnd(18.5),inset+mmrnd(5));
	    g.drawLine(inset+mmrnd(18.5), inset+mmrnd(5),    inset+mmrnd(18.5),inset+mmrnd(0));
	    g.drawLine(inset+mmrnd(18.5), inset+mmrnd(0),    inset+mmrnd(0),   inset+mmrnd(0));
	    // This second edge 0.5mm below the first makes the top edge a double line.
	    g.drawLine(inset+mmrnd(18.5), inset+mmrnd(0.5),  inset+mmrnd(0),   inset+mmrnd(0.5));
	}

        if (label!=null)
        {
            g.setFont(font);
            FontMetrics fontmetrics = getFontMetrics(font);
            for (int ix0=0; ix0<label.length; ++ix0)
            {
		if (lowProfile)
		{
		    g.drawString(
		        label[ix0],
		        /*copied area under lowprofile brackets*/ mmceil(1.5)+(getWidth()-mmceil(4.5)-fontmetrics.stringWidth(label[ix0]))/2,
		        fontmetrics.getLeading()+ fontmetrics.getHeight()*(ix0+1));
		}
		else
		{
		    // For example, with a width of 90 pixels, mmceil(4.5)=18 and a 40-pixel line, x =
		    // 18+(90-18-40)/2 = 34.
		    g.drawString(
		        label[ix0],
		        /*copied area under lowprofile brackets*/ mmceil(4.5)+(getWidth()-mmceil(4.5)-fontmetrics.stringWidth(label[ix0]))/2,
		        fontmetrics.getLeading()+ fontmetrics.getHeight()*(ix0+1));
		}
	    }
        }
    }

    /**
     * The bracket is never reached by keyboard focus traversal.
     */
    public boolean isFocusTraversable() { return false; }
}
