/*
 * Renders the notes for later board revisions as rows of text in the fixed font. The constructor
 * derives a character cell from that font and sizes the canvas to hold every row plus padding.
 * paint later draws the same rows with the same cell height, so editing the text array changes
 * both what is drawn and the size set at construction.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCISI1R6Description extends MuiCanvas {

int                  dx;
int                  dy;

int                  xpad = 10;
int                  ypad = 10;

public               PIXCISI1R6Description() {
        FontMetrics      fontMetrics;

        fontMetrics = getFontMetrics(MuiStyle.fixedFont());
        dy = fontMetrics.getHeight();
        dx = fontMetrics.stringWidth("0");
        setFont(MuiStyle.fixedFont());
        // Width is StringX.maxLength(text) character cells of dx each, plus 10 pixels of padding
        // on each side. It is set only here and is not recomputed if text is later replaced.
        setSize(StringX.maxLength(text) * dx + 2 * xpad, text.length * dy + 2 * ypad);
        }

public void          paint(Graphics graphics) {
        // While the display is frozen, nothing is drawn on this pass.
        if (MuiAWT.isDisplayFrozen())
            return;
        for (int i = 0; i < text.length; i++)
            graphics.drawString(text[i], xpad + 0 * dx, ypad + i * dy);
        }

protected String [] text = {
        /*            1234567890123456789012345678901234567890  */
        "",
        "Applies to Rev. 6 and later boards:",
        "",
        "10 Pin Header (P2)",
        "-----------------------------------------------",
        "Pin 1    Ground",
        "Pin 2    +3.3V",
        "Pin 3    TRG      TTL Trigger Input",
        "Pin 4    STR      TTL Strobe Output",
        "Pin 5    FENIN    TTL Frame Sync Input",
        "Pin 6    FENOUT   TTL Frame Sync Output",
        "Pin 7    IN2      TTL G.P. Input",
        "Pin 8    OUT1     TTL G.P. Output",
        "Pin 9    IN1      TTL G.P. Input",
        "Pin 10   OUT2     TTL G.P. Output",
        "",
        "P2 inputs accept 3.3V TTL only (early",
        "documentation erroneously stated that",
        "inputs accept 3.3V TTL and 5V TTL).",
        "P2 outputs are 3.3V TTL.",
        "",
        "The bottom SMA connector (SMA0) is TTL Trigger Input,",
        "the top SMA connector (SMA1) is TTL Strobe Ouput.",
        "SMA connectors are 3.3V TTL.",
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
