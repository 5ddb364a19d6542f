/*
 * Draws a round twelve-pin connector face: an outer and an inner shell circle, twelve pin circles
 * placed by fixed offsets from the centre, and a key mark at the top of the inner shell. The
 * constructor fills pinxy with pointer-space pin positions and solves for the key-line end points.
 * mouseMoved hit-tests the pointer against pinxy and stores the matching pin index in tip.
 * swingPaint reads tip to enlarge that pin and print its one-based number, and mouseExited clears
 * it.
 */
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

class EcapHiroseHR12A10R12P extends Ecap {
    
    protected EcapGraphics eg;
    /**
     * Twelve x,y pairs, given as offsets from the shell centre in the same units as the diameters;
     * pair k is pin k, shown to the user as k+1.
     */
    protected float[] pinxymm = {
        +0.950f, +2.580f,
        +2.380f, +1.380f,
        +2.710f, -0.480f,
        +1.770f, -2.110f,
        +0.000f, -2.750f,
        -1.770f, -2.110f,
        -2.710f, -0.480f,
        -2.380f, +1.380f,
        -0.950f, +2.580f,
        +0.000f, +1.100f,
        +0.950f, -0.550f,
        -0.950f, -0.550f,
    };
    /**
     * Pointer-space copy of pinxymm, filled once by the constructor and read only by mouseMoved,
     * so it must stay parallel to pinxymm.
     */
    protected float[] pinxy = new float[pinxymm.length];
    protected float pindiam = 0.6f;
    
    protected float shelldiamo = 11.5f;
    protected float shelldiami =  9.5f;
    private float centerx = shelldiamo/2;
    private float centery = shelldiamo/2;
    private float endpointVx = -1;
    private float endpointVy = -1;
    
    /**
     * Index of the pin under the pointer, or -1 for none.
     */
    private int tip = -1;
    private Font font = null;
    
    public EcapHiroseHR12A10R12P(MuiInputee inputee, double orientationdegs, int zoom) {
        super(inputee, orientationdegs);
        eg = EcapGraphics.makeEG(mmceil(shelldiamo)+1, mmceil(shelldiamo)+1, zoom, true);
        setSize(eg.getSize());
        for (int ii = 0; ii < pinxymm.length; ii += 2) {
            // An EcapGraphicsTheta gets the double-valued xd/yd; any other eg gets the rounded-int
            // x/y.
            if (eg instanceof EcapGraphicsTheta) {
                pinxy[ii+0] = (float) ((EcapGraphicsTheta) eg).xd(mm(centerx+pinxymm[ii+0]), mm(centerx+pinxymm[ii+1]));
                pinxy[ii+1] = (float) ((EcapGraphicsTheta) eg).yd(mm(centerx+pinxymm[ii+0]), mm(centery+pinxymm[ii+1]));
            } else {
                pinxy[ii+0] = eg.x(round(mm(centerx+pinxymm[ii+0])), round(mm(centerx+pinxymm[ii+1])));
                pinxy[ii+1] = eg.y(round(mm(centerx+pinxymm[ii+0])), round(mm(centerx+pinxymm[ii+1])));
            }
        }
        /* find where the key lines meet the outer shell */ {
            double vxo = shelldiamo/2;
            double vvs = -1;
            double vyo = -shelldiami/2;
            /* Solve a*x^2 + b*x + c = 0 */ {
                // This intersects the line y = -x - shelldiami/2 with the outer circle x^2+y^2 =
                // (shelldiamo/2)^2. With 11.5 and 9.5 it gives a=2, b=9.5, c=-10.5 and a
                // discriminant of 174.25, so endpointVx is about 0.925 and endpointVy about
                // -5.675.
                double a = 1 + vvs*vvs;
                double b = 2 * (1*shelldiami/2 - 0 - 0);
                double c = -(shelldiamo/2)*(shelldiamo/2) + shelldiami/2*(shelldiami/2);
                // With no real root both end points stay at -1, which swingPaint takes as the cue
                // to draw one thick key line instead.
                if (b*b - 4*a*c > 0) {
                    endpointVx = (float) ((-b + Math.sqrt(b*b - 4*a*c)) / (2*a));
                    endpointVy = (float) (vvs*endpointVx + vyo);
                }
            }
        }
        font = findFont("Monospaced", Font.PLAIN, round(mm(shelldiami/2)), 0, null);
        addMouseMotionListener(this);
    }
    public void swingPaint(Graphics g) {
        g.setColor(foreColor());
        eg.drawCircleAtCenter(g, mm(centerx), mm(centery), mm(shelldiamo));
        eg.drawCircleAtCenter(g, mm(centerx), mm(centery), mm(shelldiami));
        for (int ii = 0; ii < pinxymm.length; ii += 2) {
            // The pin under the pointer is drawn at twice pindiam.
            int dd = (tip == ii/2 ? 2 : 1);
            eg.drawCircleAtCenter(g, mm(centerx+pinxymm[ii+0]), mm(centery+pinxymm[ii+1]), mm(dd*pindiam));
        }
        // Draws two slanted lines from the top of the inner shell out to the solved points,
        // mirrored about the vertical centre line.
        if (endpointVx >= 0) {
            double ppx = centerx;
            double ppy = centery - shelldiami/2;
            eg.drawLine(g, mm(ppx), mm(ppy), mm(centerx + endpointVx), mm(centerx + endpointVy));
            eg.drawLine(g, mm(ppx), mm(ppy), mm(centerx - endpointVx), mm(centerx + endpointVy));
        } else {
            eg.drawThickLine(g, mm(centerx), mm(centery - shelldiami/2), mm(centerx), mm(centery - shelldiamo/2), true);
        }
        if (tip >= 0) {
            g.setColor(highlightColor());
            g.setFont(font);
            g.drawString(Integer.toString(tip+1), 0, getSize().height - 1);
        }
    }
    public void mouseMoved(MouseEvent ev) {
        Point pos = ev.getPoint();
        // The hit area is a square reaching twice mm(pindiam) each way from a pin; the first pin
        // in table order that matches wins.
        double nd = mm(pindiam)*2;
        int newTip = -1;
        for (int ii = 0; ii < pinxy.length; ii += 2) {
            if (Math.abs(pos.x - pinxy[ii+0]) <= nd
            &&  Math.abs(pos.y - pinxy[ii+1]) <= nd) {
                newTip = ii/2;
                break;
            }
        }
        // Repaints only when the hovered pin changes, so plain pointer motion causes no redraw.
        if (tip != newTip) {
            tip = newTip;
            repaint();
        }
    }
    public void mouseExited(MouseEvent ev) {
        if (tip != -1) {
            tip = -1;
            repaint();
        }
    }
}
