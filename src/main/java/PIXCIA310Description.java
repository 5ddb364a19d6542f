/*
 * Shows the A310 board's connector and pin tables as rows of monospaced text on a MuiCanvas. The
 * constructor measures the fixed font and sizes the component to fit the widest line and the line
 * count, plus padding. paint then draws each entry of text one row apart.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
An image acquisition board documentation component.
*/
class PIXCIA310Description extends MuiCanvas {
    /** Character width and height of the fixed font. */
    int dx, dy;

    /**
    Defines padding around the image outline in units of pixels.
    */
    int xpad = 10, ypad = 10;

    /** Construct Description for this implementation. */
    public PIXCIA310Description() {
	/* find fixed dx, dy */
	FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
	// Row pitch, so line i is drawn at ypad + i * dy.
	dy = fm.getHeight();
	// In a monospaced font every glyph has the width of "0", so this serves as the column width.
	dx = fm.stringWidth("0");
	setFont(MuiStyle.fixedFont());
	// text is already filled here because field initializers run before the constructor body. For
	// example, a widest line of 40 characters with dx = 7 gives a width of 40 * 7 + 2 * 10 = 300.
	setSize(StringX.maxLength(text) * dx + xpad * 2,
	        text.length * dy + ypad * 2);
    }

    /** Paint Description in monospaced font. */
    public void paint(Graphics g) {
	// While the display is frozen, nothing is drawn.
	if (MuiAWT.isDisplayFrozen())
	    return;
	for (int i = 0; i < text.length; i++)
	    g.drawString(text[i], xpad + 0 * dx, ypad + i * dy);
    }

    /**
     * Adding or lengthening a line changes the size the constructor computes, since the size is
     * derived from this array.
     */
    protected String[] text = {
	"BNC Connnectors",
	"--------------------------",
	"Top     Green+Sync In",
	"        Monochrome+Sync In",
	"Middle  Red In",
	"Bottom  Blue In",
	"",
	"BNC connectors have 75 \u03A9",
	"termination.",
	"Sync on green/monochrome is",
	"the default, but subject to",
	"configuration settings.",
	"",
	"DB15 Connector",
	"-----------------------------",
	"Pin 1   Red In",
	"Pin 2   Green In",
	"Pin 3   Blue In",
	"Pin 4   Reserved",
	"Pin 5   Ground",
	"Pin 6   Ground",
	"Pin 7   Ground",
	"Pin 8   Ground",
	"Pin 9   Reserved",
	"Pin 10  Ground",
	"Pin 11  H SyncB In",
	"Pin 12  V SyncB In",
	"Pin 13  H SyncA In",
	"Pin 14  V SyncA In",
	"Pin 15  Clock In",
	"",
	"Pins 1, 2, 3 have 75 \u03A9",
	"termination.",
	"",
	"Pins 4, 9, 11, 12, 13, 14, 15",
	"can accept a 5V. signal.",
	"",
	"10 Pin Header (PN3 on rev0, P1 on rev1+)",
	"----------------------------------------",
	"Pin 1    Ground",
	"Pin 2    +3.3V",
	"Pin 3    TRG      TTL Trigger Input",
	"Pin 4    Reserved",
	"Pin 5    Reserved",
	"Pin 6    Reserved",
	"Pin 7    IN2      TTL G.P. Input",
	"Pin 8    OUT1     TTL G.P. Output",
	"Pin 9    IN1      TTL G.P. Input",
	"Pin 10   OUT2     TTL G.P. Output",
	"",
	"All TTL signals are 3.3V CMOS.",
    };

}
