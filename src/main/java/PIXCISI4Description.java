/*
 * Presents two pinout tables and connection notes for a four-unit board as fixed-font rows on a
 * canvas. The constructor reads one character cell from the fixed font and sizes the canvas so
 * that the longest row and every row fit inside 10-pixel pads. paint redraws the rows in array
 * order at a fixed line pitch of dy, so row i always lands at ypad + i * dy.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCISI4Description extends MuiCanvas {

int                  dx;
int                  dy;

int                  xpad = 10;
int                  ypad = 10;

public               PIXCISI4Description() {
        FontMetrics      fontMetrics;

        fontMetrics = getFontMetrics(MuiStyle.fixedFont());
        dy = fontMetrics.getHeight();
        dx = fontMetrics.stringWidth("0");
        setFont(MuiStyle.fixedFont());
        // For example, with dx = 8 and a longest row of 48 characters, the width is 48 * 8 + 20 =
        // 404 pixels. Any text added later must fit in this size, because it is not recomputed.
        setSize(StringX.maxLength(text) * dx + 2 * xpad, text.length * dy + 2 * ypad);
        }

public void          paint(Graphics graphics) {
        // Returning here leaves the canvas untouched while the display is frozen.
        if (MuiAWT.isDisplayFrozen())
            return;
        for (int i = 0; i < text.length; i++)
            graphics.drawString(text[i], xpad + 0 * dx, ypad + i * dy);
        }

/**
 * The order of entries is the order on screen. The consecutive empty strings after the header line
 * are stacked blank rows, each dy tall. The second table follows as further rows, with no separate
 * layout.
 */
protected String [] text = {
        /*            1234567890123456789012345678901234567890  */
        "",
        "Applies to Rev. 0, 1, 2, 3, and 3 boards:",
        "",
        "",
        "20 Pin Header (HDR0)",
        "-----------------------------------------",
        "Pin 1,3,6,11,12,    Ground",
        "Pin 13,14,15,18     Ground",
        "Pin 20             +3.3V",
        "Pin 2/19  TRG0  -/+ Diff. Trigger Input",
        "Pin 4/17  STRB0 -/+ Diff. Strobe Output",
        "Pin 5/16  NIO0  -/+ Diff. Input/Output",
        "Pin 7     OUT1      TTL(3.3V) G.P. Output",
        "Pin 8     OUT2      TTL(3.3V) G.P. Output",
        "Pin 9     IN2       TTL(3.3V) G.P. Input",
        "Pin 10    IN1       TTL(3.3V) G.P. Input",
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
        /*            1234567890123456789012345678901234567890  */
        "",
        "Optional DB-9 Differential<=>TTL Converter",
        "------------------------------------------",
        "Pin 1            Ground",
        "Pin 2,3,4,5,8    N/C",
        "Pin 6            +3.3V",
        "Pin 7     TRG    TTL(3.3V) Trigger Input",
        "Pin 9     STR    TTL(3.3V) Strobe Output",
        /*            1234567890123456789012345678901234567890  */
        ""
        };

}
