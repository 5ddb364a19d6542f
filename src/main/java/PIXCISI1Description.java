/*
 * Draws a fixed block of pin and connector notes as rows of text on a MuiCanvas. The constructor
 * measures one character cell from the fixed font, keeps its width in dx and its height in dy, and
 * sizes the canvas to fit the text array plus padding. paint then draws one row per array entry
 * using those same measurements.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCISI1Description extends MuiCanvas {

/**
 * Pixel width of "0" in the fixed font, used as the width of every character when sizing.
 */
int                  dx;
int                  dy;

int                  xpad = 10;
int                  ypad = 10;

public               PIXCISI1Description() {
        FontMetrics      fontMetrics;

        // The text field initializer has already run at this point, because Java runs field
        // initializers before the constructor body, so text is filled in here even though it is
        // declared further down.
        fontMetrics = getFontMetrics(MuiStyle.fixedFont());
        dy = fontMetrics.getHeight();
        dx = fontMetrics.stringWidth("0");
        setFont(MuiStyle.fixedFont());
        // The size is set once; for example, 25 rows with dy = 15 give a height of 25 * 15 + 2 *
        // 10 = 395 pixels.
        setSize(StringX.maxLength(text) * dx + 2 * xpad, text.length * dy + 2 * ypad);
        }

public void          paint(Graphics graphics) {
        if (MuiAWT.isDisplayFrozen())
            return;
        for (int i = 0; i < text.length; i++)
            graphics.drawString(text[i], xpad + 0 * dx, ypad + i * dy);
        }

protected String [] text = {
        /*            1234567890123456789012345678901234567890  */
        "",
        "Applies to Rev. 0 through 5 boards:",
        "",
        "10 Pin Header (P3)",
        "-----------------------------------------------",
        "Pin 1    Ground",
        "Pin 2    +3.3V",
        "Pin 3    TRG      TTL(3.3V) Trigger Input",
        "Pin 4    STR      TTL(3.3V) Strobe Output",
        "Pin 5    FENIN    TTL(3.3V) Frame Sync Input",
        "Pin 6    FENOUT   TTL(3.3V) Frame Sync Output",
        "Pin 7    IN2      TTL(3.3V) G.P. Input",
        "Pin 8    OUT1     TTL(3.3V) G.P. Output",
        "Pin 9    IN1      TTL(3.3V) G.P. Input",
        "Pin 10   OUT2     TTL(3.3V) G.P. Output",
        "",
        "The bottom SMA connector (SMA0) is TTL Trigger Input,",
        "the top SMA connector (SMA1) is TTL Strobe Ouput.",
        /*            1234567890123456789012345678901234567890  */
        "",
        "Note: The camera head is connected with",
        "CAT-5 cable using 100% shielding and grounding",
        "style RJ-45 plugs.  Use of an unshielded cable",
        "or non-grounding RJ-45 plugs leaves the",
        "camera susceptible to EMI (electromagnetic",
        "interference)."
        /*            1234567890123456789012345678901234567890  */
        };

}
