/*
 * Builds a bracket view with four RJ-45 pieces stacked in a column and an SMB piece at each end,
 * then labels each RJ-45 piece with a unit number. The constructor adds all six children, fits the
 * label font and places each child at an absolute offset. swingPaint draws the four labels beneath
 * their connectors and then runs the inherited paint.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCISI4Bracket extends EcapPCBracket {

protected EcapRJ45   ecap_rj45a = new EcapRJ45(null, 2.0, 270);
protected EcapRJ45   ecap_rj45b = new EcapRJ45(null, 2.0, 270);
protected EcapRJ45   ecap_rj45c = new EcapRJ45(null, 2.0, 270);
protected EcapRJ45   ecap_rj45d = new EcapRJ45(null, 2.0, 270);
protected EcapSMB    ecap_smba = new EcapSMB(null, 5.0);
protected EcapSMB    ecap_smbb = new EcapSMB(null, 5.0);
protected Font       font;

static final int     inset = 0;

public               PIXCISI4Bracket() {
        super(null, 2.0, 0);

        swingSetLayout(null);
        swingAdd(ecap_rj45a);
        swingAdd(ecap_rj45b);
        swingAdd(ecap_rj45c);
        swingAdd(ecap_rj45d);
        swingAdd(ecap_smba);
        swingAdd(ecap_smbb);

        font = findFont("SansSerif", Font.PLAIN, mmrnd(3.0), getWidth() / 2, "Unit 0");

        // The SMB pieces sit at 9 and 98, outside the RJ-45 column at 20, 40, 60 and 80. Every
        // offset passes through mmrnd, with inset (0) added.
        ecap_smba.setLocation(inset + mmrnd( 9.0), inset + mmrnd( 9.0));
        ecap_smbb.setLocation(inset + mmrnd( 9.0), inset + mmrnd(98.0));

        ecap_rj45a.setLocation(inset + mmrnd( 6.0), inset + mmrnd(20.0));
        ecap_rj45b.setLocation(inset + mmrnd( 6.0), inset + mmrnd(40.0));
        ecap_rj45c.setLocation(inset + mmrnd( 6.0), inset + mmrnd(60.0));
        ecap_rj45d.setLocation(inset + mmrnd( 6.0), inset + mmrnd(80.0));
        }

public void          swingPaint(Graphics graphics) {
        graphics.setFont(font);
        graphics.setColor(MuiStyle.foreColor);
        FontMetrics fontMetrics = getFontMetrics(font);
        // The labels run opposite to the field order. ecap_rj45a at 20 is Unit 3, and ecap_rj45d
        // at 80, the lowest on screen, is Unit 0, so the units count upward from the bottom.
        drawCenteredStringBelow(graphics, fontMetrics, "Unit 3", ecap_rj45a);
        drawCenteredStringBelow(graphics, fontMetrics, "Unit 2", ecap_rj45b);
        drawCenteredStringBelow(graphics, fontMetrics, "Unit 1", ecap_rj45c);
        drawCenteredStringBelow(graphics, fontMetrics, "Unit 0", ecap_rj45d);
        super.swingPaint(graphics);
        }

}
