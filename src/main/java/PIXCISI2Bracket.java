/*
 * Builds a bracket view carrying two RJ-45 pieces and two SMB pieces at fixed positions, and
 * labels the RJ-45 pieces with their unit numbers. The constructor adds the children, picks the
 * label font and places each child. swingPaint then draws the labels under the RJ-45 pieces before
 * the inherited painting runs.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCISI2Bracket extends EcapPCBracket {

protected EcapRJ45   ecap_rj45a = new EcapRJ45(null, 2.0, 270);
protected EcapRJ45   ecap_rj45b = new EcapRJ45(null, 2.0, 270);
protected EcapSMB    ecap_smba = new EcapSMB(null, 5.0);
protected EcapSMB    ecap_smbb = new EcapSMB(null, 5.0);
protected Font       font;

static final int     inset = 0;

public               PIXCISI2Bracket() {
        super(null, 2.0, 0, true);

        swingSetLayout(null);
        swingAdd(ecap_rj45a);
        swingAdd(ecap_rj45b);
        swingAdd(ecap_smba);
        swingAdd(ecap_smbb);

        // The font fit uses getWidth() as left by the superclass constructor and the sample text
        // "Unit 0", so it must stay after super(...).
        font = findFont("SansSerif", Font.PLAIN, mmrnd(3.0), getWidth() / 2, "Unit 0");

        ecap_smba.setLocation(inset + mmrnd( 5.0), inset + mmrnd( 7.0));
        ecap_smbb.setLocation(inset + mmrnd( 5.0), inset + mmrnd(57.0));

        // ecap_rj45a sits lower, at 38, than ecap_rj45b at 19, which matches Unit 0 being drawn
        // below Unit 1.
        ecap_rj45a.setLocation(inset + mmrnd( 3.0), inset + mmrnd(38.0));
        ecap_rj45b.setLocation(inset + mmrnd( 3.0), inset + mmrnd(19.0));
        }

public void          swingPaint(Graphics graphics) {
        graphics.setFont(font);
        graphics.setColor(MuiStyle.foreColor);
        FontMetrics fontMetrics = getFontMetrics(font);
        drawCenteredStringBelow(graphics, fontMetrics, "Unit 0", ecap_rj45a);
        drawCenteredStringBelow(graphics, fontMetrics, "Unit 1", ecap_rj45b);
        // This call comes last, so anything the superclass paints is drawn over the labels where
        // they overlap.
        super.swingPaint(graphics);
        }

}
