import java.awt.Font;
import java.awt.Graphics;

/**
Bracket for the Camera Link frame grabber series.
 */

class PIXCICL1R2Bracket extends EcapPCBracket {

    /** Female MDR connector. */
    protected EcapMDR ecap_3mmdr26 = new EcapMDR(null,
    2.0, 90,
    26,
    true);

    /** DB9 connector. */
    protected EcapDB2NB ecap_db = new EcapDB2NB(null, 9, 2.0);

    /** Base tag. */
    protected Font font;

    /** Space between PC bracket outline and hole positioners. */
    final static int inset = 0;

    /** Construct bracket for this implementation. */
    public PIXCICL1R2Bracket() {
	super(null, 2.0, 0);

	swingSetLayout(null);
	swingAdd(ecap_3mmdr26);
	// The DB9 is added alongside the MDR. Only the MDR gets a label.
	swingAdd(ecap_db);
	// The font is sized so that "BASE" fits half the bracket width. It needs the size set by
	// super.
	font = findFont("SansSerif", 0, 0, getWidth() / 2, "BASE");
	ecap_3mmdr26.setLocation(0 + mmrnd(9.), 0 + mmrnd(63.));
	// The DB9 sits above the MDR: 19 against 63.
	ecap_db.setLocation(0 + mmrnd(8.), 0 + mmrnd(19.));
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
