import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
A PC bracket for the image acquisition boards.
 */
class PIXCICL2Bracket extends EcapPCBracket {

    /** The two MDR connectors. */
    protected EcapMDR ecap_3mmdr26a;
    protected EcapMDR ecap_3mmdr26b;

    /** LEMO connector, if present. */
    protected EcapLemo6 ecap_lemo;

    /** Bracket label. */
    protected String label;

    /** Base tag. */
    protected Font font;

    /** Space between PC bracket outline and hole positioners. */
    final static int inset = 0;

    /** Construct bracket for this implementation. */
    public PIXCICL2Bracket() {
	// By default the bracket has a LEMO connector and no label.
	this(true);
    }

    public PIXCICL2Bracket(boolean hasLemo) {
	this(hasLemo, null);
    }

    public PIXCICL2Bracket(boolean hasLemo, String label) {
	// The label goes to the superclass and is also kept here.
	super(null, 2.0, 0,
	    false, label);
	this.label = label;
	ecap_3mmdr26a = new EcapMDR(null,
	    2.0, 90,
	    26,
	    true);
	ecap_3mmdr26b = new EcapMDR(null,
	    2.0, 90,
	    26,
	    true);
	// ecap_lemo stays null without a LEMO. The add and the placement below check the same flag,
	// and any other use must too.
	if (hasLemo)
	    ecap_lemo = new EcapLemo6(null, 2.0);

	/* Place the parts. */
	swingSetLayout(null);
	swingAdd(ecap_3mmdr26a);
	swingAdd(ecap_3mmdr26b);
	if (hasLemo)
	    swingAdd(ecap_lemo);
	font = findFont("SansSerif", 0, 0, getWidth() / 2, "BASE");
	// The top MDR (a, at 22) is labelled "FULL". The bottom MDR (b, at 65) is labelled "BASE".
	ecap_3mmdr26a.setLocation(0 + mmrnd(9.), 0 + mmrnd(22.));
	ecap_3mmdr26b.setLocation(0 + mmrnd(9.), 0 + mmrnd(65.));
	if (hasLemo)
	    ecap_lemo.setLocation(0 + mmrnd(8.), 0 + mmrnd(8.));
    }

    public void swingPaint(Graphics g) {
	super.swingPaint(g);
	g.setFont(font);
	g.setColor(MuiStyle.foreColor);
	FontMetrics fm = getFontMetrics(font);
	// Both labels share one FontMetrics, taken after the font is set.
	drawCenteredStringBelow(g, fm,
	    "FULL", ecap_3mmdr26a);
	drawCenteredStringBelow(g, fm,
	    "BASE", ecap_3mmdr26b);
	return;
    }
}
