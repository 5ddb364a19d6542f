/*
 * Draws a fixed outline of a connector face: a trapezoid shell of thick lines, a narrow rectangle
 * at each end, and two rows of 13 pin dots, 26 in all.
 */
import java.awt.Graphics;

class EcapKPF26 extends Ecap {
    
    protected EcapGraphics eg;
    
    /**
     * Orientation and zoom both default to 0 through the constructor chain.
     */
    public EcapKPF26(MuiInputee notifee) {
        this(notifee, 0);
    }
    public EcapKPF26(MuiInputee notifee, double orientationDegs) {
        this(notifee, orientationDegs, 0);
    }
    public EcapKPF26(MuiInputee notifee, double orientationDegs, int zoom) {
        super(notifee, orientationDegs);
        eg = EcapGraphics.makeEG(mmceil(27)+1, mmceil(6.5)+1, zoom, false);
        setSize(eg.getSize());
    }
    public void swingPaint(Graphics g) {
        g.setColor(foreColor());
        // Each shell edge passes hasFocus(), so the shell outline reflects focus.
        eg.drawThickLine(g, mmrnd(  3.5), mmrnd(0  ), mmrnd( 23.5), mmrnd(  0), hasFocus());
        eg.drawThickLine(g, mmrnd( 23.5), mmrnd(0  ), mmrnd( 22.5), mmrnd(6.5), hasFocus());
        eg.drawThickLine(g, mmrnd( 22.5), mmrnd(6.5), mmrnd(  4.5), mmrnd(6.5), hasFocus());
        eg.drawThickLine(g, mmrnd(  4.5), mmrnd(6.5), mmrnd(  3.5), mmrnd(  0), hasFocus());
        eg.drawRect(g, mmrnd(  0  ), mmrnd( 0  ), mmrnd(  1.5), mmrnd(6.5));
        eg.drawRect(g, mmrnd( 25.5), mmrnd( 0  ), mmrnd(  1.5), mmrnd(6.5));
        // The dot size is kept at least one pixel so dots stay visible at small scales.
        int hh = Math.max(1, mmrnd(0.5));
        for (int jj = 0; jj < 13; jj += 1) {
            // A pitch of 17/13, about 1.3077, spreads the 13 dots of each row from 5.5 to about
            // 21.19.
            eg.fillRect(g, mmrnd(5.5 + jj*1.3076923076923077), mmrnd(2), hh, hh);
            eg.fillRect(g, mmrnd(5.5 + jj*1.3076923076923077), mmrnd(4.5), hh, hh);
        }
    }
}
