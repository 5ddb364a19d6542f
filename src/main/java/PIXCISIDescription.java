/*
 * Shows the pinouts of two headers, a DB-9 connector and an optional converter, plus a cabling
 * note, as fixed-font rows on a canvas. The constructor measures a character cell from the fixed
 * font, stores it in dx and dy, and sizes the canvas from the text array plus a 10-pixel pad on
 * every side. paint reads the same array and cell height to draw each row, so the array is the
 * only content and is read both when sizing and when drawing.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCISIDescription extends MuiCanvas {

int                  dx;
int                  dy;

int                  xpad = 10;
int                  ypad = 10;

public               PIXCISIDescription() {
        FontMetrics      fontMetrics;

        fontMetrics = getFontMetrics(MuiStyle.fixedFont());
        dy = fontMetrics.getHeight();
        // dx is the width of "0" and stands in for every character; rows are sized as character
        // counts times dx.
        dx = fontMetrics.stringWidth("0");
        setFont(MuiStyle.fixedFont());
        // For example, 49 rows with dy = 14 give a height of 49 * 14 + 20 = 706 pixels.
        setSize(StringX.maxLength(text) * dx + 2 * xpad, text.length * dy + 2 * ypad);
        }

public void          paint(Graphics graphics) {
        // Nothing is drawn while the display is frozen; the next paint after unfreezing draws
        // every row again.
        if (MuiAWT.isDisplayFrozen())
            return;
        for (int i = 0; i < text.length; i++)
            graphics.drawString(text[i], xpad + 0 * dx, ypad + i * dy);
        }

/**
 * Each entry is one row, so adding, removing or splitting a string changes the canvas height by
 * dy. The column-ruler comments mark character positions to help keep the table columns lined up.
 */
protected String [] text = {
        /*            1234567890123456789012345678901234567890  */
        "",
        "10 Pin Header (HDR1)",
        "------------------------------------------------",
        "Pin 1     Ground",
        "Pin 2     +5V",
        "Pin 3/4   TRIG      -/+ Diff. Trigger Input",
        "Pin 5/6   FEN       -/+ Diff. Frame Enable Input",
        "Pin 7/8   STR1      -/+ Diff. Strobe Output",
        "Pin 9/10  IO-RSVD   -/+ Diff. Input/Output",
        "",
        "10 Pin Header (HDR2)",
        "--------------------------------------",
        "Pin 1,4,6,8,10     Ground",
        "Pin 2              +12V",
        "Pin 3     OUT1     TTL(*V) G.P. Output",
        "Pin 5     OUT2     TTL(*V) G.P. Output",
        "Pin 7     IN2      TTL(*V) G.P. Input",
        "Pin 9     IN1      TTL(*V) G.P. Input",
        "",
        "TTL(*V) signals are TTL 3.3V CMOS or TTL 5V,",
        "depending on whether the PCI slot is 5V or",
        "(rarely) 3.3V.",
        "",
        "DB-9 Connector",
        "-------------------------------------------",
        "Pin 1     Ground",
        "Pin 2/7   TRIG -/+ Diff. Trigger Input",
        "Pin 3/8   FEN  -/+ Diff. Frame Enable Input",
        "Pin 4/9   STR1 -/+ Diff. Strobe Output",
        "Pin 5     N/C",
        "Pin 6     +5V",
        /*            1234567890123456789012345678901234567890  */
        "",
        "Note: The camera head is connected with a",
        "CAT-5 cable using 100% shielding and grounding",
        "style RJ-45 plugs. Use of an unshielded cable",
        "or non-grounding RJ-45 plugs leaves the",
        "camera susceptible to EMI (electromagnetic",
        "interference).",
        /*            1234567890123456789012345678901234567890  */
        "",
        "Optional DB-9 Differential<=>TTL Converter",
        "------------------------------------------",
        "Pin 1            Ground",
        "Pin 2,3,4,5,8    N/C",
        "Pin 6            +5V",
        "Pin 7     TRG    TTL(5V) Trigger Input",
        "Pin 9     STR    TTL(5V) Strobe Output",
        /*            1234567890123456789012345678901234567890  */
        ""
        };

}
