/*
 * Draws a fixed outline of a tall connector face: a four-sided thick-line shell with sloped top
 * and bottom edges, and two columns of 27 pin dots.
 */
import java.awt.Graphics;

class EcapKPF52 extends Ecap {

    /**
     * Built in the field initializer, which runs after super(...) returns and before the
     * constructor's setSize reads it; zoom is always 0 here.
     */
    protected EcapGraphics eg = EcapGraphics.makeEG(mmceil(6.5)+1, mmceil(40)+1, 0, false);

    public EcapKPF52(MuiInputee notifee) {
        this(notifee, 0);
    }
    public EcapKPF52(MuiInputee notifee, double orientationDegs) {
        super(notifee, orientationDegs);
        setSize(eg.getSize());
    }
    public void swingPaint(Graphics g) {
        g.setColor(foreColor());
        eg.drawThickLine(g, mmrnd( 0  ), mmrnd( 1  ), mmrnd( 6.5), mmrnd(  0), hasFocus());
        eg.drawThickLine(g, mmrnd(6.5 ), mmrnd( 0  ), mmrnd( 6.5), mmrnd( 40), hasFocus());
        eg.drawThickLine(g, mmrnd(6.5 ), mmrnd(40  ), mmrnd( 0  ), mmrnd( 38), hasFocus());
        eg.drawThickLine(g, mmrnd( 0  ), mmrnd(38  ), mmrnd( 0  ), mmrnd( 1  ), hasFocus()); 
        int hh = Math.max(1, mmrnd(0.5));
        for (int jj = 0; jj < 27; jj += 1) {
            // A pitch of 36/27, about 1.333, places the dots from 2 to about 36.67.
            eg.fillRect(g, mmrnd(2.0), mmrnd(2 + jj*(36/27.)), hh, hh);
            eg.fillRect(g, mmrnd(4.5), mmrnd(2 + jj*(36/27.)), hh, hh);
        }
    }
}
