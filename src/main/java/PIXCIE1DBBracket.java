/*
 * Builds a bracket drawing from two MDR connector components and, when requested, a LEMO
 * component, placing each at an offset computed by mmrnd inside a null layout. swingPaint draws
 * the base bracket and then writes a label under each MDR connector, in a font chosen once during
 * construction.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The PIXCIE1DBBracket is a PC-style bracket with two 
 * 26-conductor MDR connectors, labeled Unit 1 (upper) and 
 * Unit 0 (lower), and an optional 6-pin LEMO connector.
 */
class PIXCIE1DBBracket extends EcapPCBracket {
    protected Font font;
    static final int inset = 0;

// COMPONENTS:
    protected EcapMDR ecap_3mmdr26a = new EcapMDR(null,
	2.0, 90, 26, true);
    protected EcapMDR ecap_3mmdr26b = new EcapMDR(null,
	2.0, 90, 26, true);
    /**
     * Stays null when the bracket is built without the LEMO, so every use must check the same
     * flag, as the constructor does.
     */
    protected EcapLemo6 ecap_lemo;

// CONSTRUCTOR:
    public PIXCIE1DBBracket() { this(true); }

    public PIXCIE1DBBracket(boolean withLemo) {
	this(withLemo, null); }

    public PIXCIE1DBBracket(boolean withLemo, String id) {
	super(null, 2.0, 0, false, id);
	if(withLemo) ecap_lemo = new EcapLemo6(
	    null, 2.0);

	// With no layout manager the setLocation calls below alone decide where the children appear.
	swingSetLayout(null);
	swingAdd(ecap_3mmdr26a);
	swingAdd(ecap_3mmdr26b);
	if(withLemo) swingAdd(ecap_lemo);

	font = findFont("SansSerif",Font.PLAIN, 0, 
	    getWidth()/2, "Unit 0");

	ecap_3mmdr26a.setLocation(
	    inset + mmrnd(9.0), inset + mmrnd(22.0));
	ecap_3mmdr26b.setLocation(
	    inset + mmrnd(9.0), inset + mmrnd(65.0));
	if(withLemo) ecap_lemo.setLocation(
	    inset + mmrnd(8.0), inset + mmrnd(8.0));
    }

//--Methods:
//==========

    public void swingPaint(Graphics g) {
	// The base bracket is drawn first so the labels are painted on top of it.
	super.swingPaint(g);
	g.setFont(font);
	g.setColor(MuiStyle.foreColor);
	FontMetrics fontmetrics = getFontMetrics(font);
	drawCenteredStringBelow(g, fontmetrics, 
	    "Unit 1", ecap_3mmdr26a);
	drawCenteredStringBelow(g, fontmetrics, 
	    "Unit 0", ecap_3mmdr26b);
    }
}
