/*
 * Shows the header pinout and connector notes for a two-unit board as rows of fixed-font text. The
 * constructor derives a character cell, dx wide and dy tall, from the fixed font. It then sizes
 * the canvas from the text array and the 10-pixel pads. paint walks the same array from top to
 * bottom, moving down one dy per row.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCISI2Description extends MuiCanvas {

int                  dx;
int                  dy;

int                  xpad = 10;
int                  ypad = 10;

public               PIXCISI2Description() {
        FontMetrics      fontMetrics;

        // getFontMetrics is given the font directly, so measuring before setFont still yields the
        // fixed font's metrics.
        fontMetrics = getFontMetrics(MuiStyle.fixedFont());
        dy = fontMetrics.getHeight();
        dx = fontMetrics.stringWidth("0");
        setFont(MuiStyle.fixedFont());
        setSize(StringX.maxLength(text) * dx + 2 * xpad, text.length * dy + 2 * ypad);
        }

public void          paint(Graphics graphics) {
        // A frozen display skips the whole pass, leaving earlier content or the background in
        // place.
        if (MuiAWT.isDisplayFrozen())
            return;
        for (int i = 0; i < text.length; i++)
            graphics.drawString(text[i], xpad + 0 * dx, ypad + i * dy);
        }

/**
 * Every entry is one drawn row and adds dy to the height, blank entries included. The 30 entries
 * here, with the trailing "" as an empty bottom row, give a height of 30 * dy + 20 pixels.
 */
protected String [] text = {
        /*            1234567890123456789012345678901234567890  */
        "",
        "10 Pin Header (P1 & P2)",
        "-----------------------------------------",
        "Pin 1    Ground",
        "Pin 2    +3.3V",
        "Pin 3    TRG      TTL(3.3V) Trigger Input",
        "Pin 4    STRB     TTL(3.3V) Strobe Output",
        "Pin 5    N/C",
        "Pin 6    N/C",
        "Pin 7    IN2      TTL(3.3V) G.P. Input",
        "Pin 8    OUT1     TTL(3.3V) G.P. Output",
        "Pin 9    IN1      TTL(3.3V) G.P. Input",
        "Pin 10   OUT2     TTL(3.3V) G.P. Output",
        "",
        "The RJ-45 connectors are, from bottom to top,",
        "for units 0 and 1 respectively.",
        "P1 and P2 are for units 0 and 1, respectively.",
        "",
        "The bottom SMA connector (SMA0) is TTL Trigger",
        "Input, common to both units. The top SMA connector",
        "(SMA1) is TTL Trigger Ouput, a copy of the TTL",
        "Trigger Input.",

        /*            1234567890123456789012345678901234567890  */
        "",
        "Note: The camera heads are connected with",
        "CAT-5 cable using 100% shielding and grounding",
        "style RJ-45 plugs.  Use of an unshielded cable",
        "or non-grounding RJ-45 plugs leaves the",
        "camera susceptible to EMI (electromagnetic",
        "interference).",
        /*            1234567890123456789012345678901234567890  */
        ""
        };

}
