/*
 * Draws a fixed rectangular connector shell with chamfered corners and two rows of 20 point marks
 * inside it.
 */
import java.awt.Graphics;

class EcapLSHM extends Ecap {
    
    protected EcapGraphics eg;
    /**
     * Chamfer size, added to mm results rather than passed through mm; 0 gives square corners.
     */
    protected int cc = 2;
    
    public EcapLSHM(MuiInputee notifee, double orientationDegs) {
        this(notifee, orientationDegs, 0);
    }
    public EcapLSHM(MuiInputee notifee, double orientationDegs, int zoom) {
        super(notifee, orientationDegs);
        eg = EcapGraphics.makeEG(mmceil(14.7)+1, mmceil(4.98)+1, zoom, false);
        setSize(eg.getSize());
    }
    
    public void swingPaint(Graphics g) {
        // Each edge is shortened by cc at both ends, leaving room for the chamfer diagonals.
        eg.drawThickLine(g, mm(0)+cc, mm(   0), mm(14.7)-cc, mm(   0), hasFocus());
        eg.drawThickLine(g, mm(0)+cc, mm(4.98), mm(14.7)-cc, mm(4.98), hasFocus());
        eg.drawThickLine(g, mm(   0), mm(0)+cc, mm(   0), mm(4.98)-cc, hasFocus());
        eg.drawThickLine(g, mm(14.7), mm(0)+cc, mm(14.7), mm(4.98)-cc, hasFocus());
        // With cc at 0 the diagonals would have zero length, so they are skipped.
        if (cc != 0) {
            eg.drawThickLine(g, mm(0)+cc, mm(   0), mm(   0), mm(0)+cc, hasFocus());
            eg.drawThickLine(g, mm(0)+cc, mm(4.98), mm(   0), mm(4.98)-cc, hasFocus());
            eg.drawThickLine(g, mm(14.7)-cc, mm(   0), mm(14.7), mm(0)+cc, hasFocus());
            eg.drawThickLine(g, mm(14.7), mm(4.98)-cc, mm(14.7)-cc, mm(4.98), hasFocus());
        }
        double socketOff = 3;
        double socketDiam = 14.7 - 2*socketOff;
        int nDots = 20;
        for (int ii = 0; ii < nDots; ii += 1) {
            // Start and end coincide, so each call marks a single point; a pitch of 8.7/20 = 0.435
            // places the marks from 3 to about 11.27.
            eg.drawLine(g, mm(socketOff+ii*(socketDiam/nDots)), mm(2),   mm(socketOff+ii*(socketDiam/nDots)), mm(2  + 0));
            eg.drawLine(g, mm(socketOff+ii*(socketDiam/nDots)), mm(3.5), mm(socketOff+ii*(socketDiam/nDots)), mm(3.5));
        }
    }
}
