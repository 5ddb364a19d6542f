/*
 * Draws a round connector face centred in a square component: an outer ring, an inner ring and a
 * filled centre, plus an extra ring when focused.
 */
import java.awt.Dimension;
import java.awt.Graphics;

class EcapLemo6 extends Ecap {
    
    public EcapLemo6(MuiInputee notifee, double orientationDegs) {
        super(notifee, orientationDegs);
        setSize(mmceil(10.0) + 1, mmceil(10.0) + 1);
    }
    
    public void swingPaint(Graphics g) {
        // All circles are centred on the current component size, so they stay centred if the size
        // changes.
        Dimension size = getSize();
        g.setColor(foreColor());
        g.drawOval(size.width/2 - mmrnd(5.0), size.height/2 - mmrnd(5.0), mmrnd(10.0), mmrnd(10.0));
        g.drawOval(size.width/2 - mmrnd(4.0), size.height/2 - mmrnd(4.0), mmrnd(8.0), mmrnd(8.0));
        g.fillOval(size.width/2 - mmrnd(2.0), size.height/2 - mmrnd(2.0), mmrnd(4.0), mmrnd(4.0));
        // The focus ring sits two pixels outside the outer circle on every side, hence the +2+2 in
        // its size.
        if (hasFocus()) {
            g.drawOval(size.width/2 - mmrnd(5.0) - 2, size.height/2 - mmrnd(5.0) - 2, mmrnd(10.0) + 2 + 2, mmrnd(10.0) + 2 + 2);
        }
    }
}
