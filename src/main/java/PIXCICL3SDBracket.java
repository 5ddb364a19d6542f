import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
Bracket for the Camera Link frame grabber series.
 */

class PIXCICL3SDBracket extends EcapPCBracket {

    /** Female MDR connectors. */
    protected EcapMDR ecap_3mmdr26a = new EcapMDR(null,
    2.0, 90,
    26,
    true);
    protected EcapMDR ecap_3mmdr26b = new EcapMDR(null,
    2.0, 90,
    26,
    true);

    /** LEMO connector. */
    protected EcapLemo6 ecap_lemo = new EcapLemo6(null, 2.0);

    /** Base tag. */
    protected Font font;

    /** Space between PC bracket outline and hole positioners. */
    final static int inset = 0;

    /** Construct bracket for this implementation. */
    public PIXCICL3SDBracket() {
	super(null, 2.0, 0);

	swingSetLayout(null);
	swingAdd(ecap_3mmdr26a);
	swingAdd(ecap_3mmdr26b);
	swingAdd(ecap_lemo);
	font = findFont("SansSerif", 0, 0, getWidth() / 2, "BASE");
	// Here field a is the lower MDR, at 65, and b the upper, at 22. This is the reverse of
	// PIXCICL2Bracket, so labels follow position, not field names.
	ecap_3mmdr26a.setLocation(0 + mmrnd(9.), 0 + mmrnd(65.));
	ecap_3mmdr26b.setLocation(0 + mmrnd(9.), 0 + mmrnd(22.));
	// The LEMO is always present here, at the top.
	ecap_lemo.setLocation(0 + mmrnd(8.), 0 + mmrnd(8.));
    }

    public void swingPaint(Graphics g) {
	super.swingPaint(g);
	g.setFont(font);
	g.setColor(MuiStyle.foreColor);
	FontMetrics fm = getFontMetrics(font);
	// "FULL" goes under the upper MDR (b) and "BASE" under the lower (a).
	drawCenteredStringBelow(g, fm,
	    "FULL", ecap_3mmdr26b);
	drawCenteredStringBelow(g, fm,
	    "BASE", ecap_3mmdr26a);
	return;
    }
}
