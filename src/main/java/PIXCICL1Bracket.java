import java.awt.Font;
import java.awt.Graphics;

/**
Bracket for the Camera Link frame grabber series.
 */

class PIXCICL1Bracket extends EcapPCBracket {

    /** Female MDR connector. */
    protected EcapMDR ecap_3mmdr26 = new EcapMDR(null,
    2.0, 90,
    26,
    true);

    /** Base tag. */
    protected Font font;

    /** Space between PC bracket outline and hole positioners. */
    final static int inset = 0;

    /** Construct bracket for this implementation. */
    public PIXCICL1Bracket() {
	super(null, 2.0, 0);

	// With no layout, the setLocation calls below decide where the parts sit.
	swingSetLayout(null);
	swingAdd(ecap_3mmdr26);
	// The font is sized so that "BASE" fits half the bracket width. It needs the size set by
	// super.
	font = findFont("SansSerif", 0, 0, getWidth() / 2, "BASE");
	ecap_3mmdr26.setLocation(0 + mmrnd(9.), 0 + mmrnd(63.));
    }

    public void swingPaint(Graphics g) {
	super.swingPaint(g);
	g.setFont(font);
	g.setColor(MuiStyle.foreColor);
	// The label is drawn after super's painting so it is not covered.
	drawCenteredStringBelow(g,
	    getFontMetrics(font),
	    "BASE", ecap_3mmdr26);
	return;
    }
}
