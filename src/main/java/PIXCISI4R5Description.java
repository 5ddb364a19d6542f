/*
 * Lays out the header pinout and connector notes for later four-unit boards as one column of
 * fixed-font text. The constructor turns the fixed font's height and the width of "0" into a cell
 * size and sets the canvas size from the text array and the padding. paint reuses that cell size
 * to place each row, so both depend on the same array and the same font.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCISI4R5Description extends MuiCanvas {

int                  dx;
int                  dy;

int                  xpad = 10;
int                  ypad = 10;

public               PIXCISI4R5Description() {
        FontMetrics      fontMetrics;

        fontMetrics = getFontMetrics(MuiStyle.fixedFont());
        dy = fontMetrics.getHeight();
        dx = fontMetrics.stringWidth("0");
        setFont(MuiStyle.fixedFont());
        // The size covers the text exactly plus the pads. Rows longer than StringX.maxLength
        // counts, in dx cells, would be clipped at the right edge.
        setSize(StringX.maxLength(text) * dx + 2 * xpad, text.length * dy + 2 * ypad);
        }

public void          paint(Graphics graphics) {
        // A frozen display means the loop below never runs for this paint call.
        if (MuiAWT.isDisplayFrozen())
            return;
        // Rows are drawn in index order with no wrapping, so a long string stays on a single line.
        for (int i = 0; i < text.length; i++)
            graphics.drawString(text[i], xpad + 0 * dx, ypad + i * dy);
        }

/**
 * Blank strings act as spacer rows and count toward the height like any other row, including the
 * final "".
 */
protected String [] text = {
        /*            1234567890123456789012345678901234567890  */
        "",
        "Applies to Rev. 5 and later boards:",
        "",
        "",
        "10 Pin Header (HDR0)",
        "-----------------------------------------------",
        "Pin 1               Ground",
        "Pin 2               +3.3V",
        "Pin 3     TRG       TTL(3.3V) Trigger Input",
        "Pin 4     TRGO      TTL(3.3V) Trigger Output",
        "Pin 5     FENIN     Reserved",
        "Pin 6     FENOUT    Reserved",
        "Pin 7     IN2       TTL(3.3V) G.P. Input",
        "Pin 8     OUT1      TTL(3.3V) G.P. Output",
        "Pin 9     IN1       TTL(3.3V) G.P. Input",
        "Pin 10    OUT2      TTL(3.3V) G.P. Output",
        "",
        "The RJ-45 connectors are, from bottom to top,",
        "for units 0, 1, 2, and 3 respectively.",
        "HDR0, HDR1, HDR2, and HDR3 are for units",
        "0, 1, 2, and 3 respectively, using the same",
        "pinout as shown for HDR0.",
        "The bottom SMA connector is TTL Trigger Input,",
        "for all four units.",
        "The top SMA connector is TTL Trigger Ouput,",
        "configurable for a selected unit.",
        /*            1234567890123456789012345678901234567890  */
        "",
        "Note: The camera heads are connected with",
        "CAT-5 cable using 100% shielding and grounding",
        "style RJ-45 plugs.  Use of an unshielded cable",
        "or non-grounding RJ-45 plugs leaves the",
        "camera susceptible to EMI (electromagnetic",
        "interference).",
        ""
        };

}
