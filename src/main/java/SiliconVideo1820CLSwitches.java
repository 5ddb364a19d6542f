/*
 * Draws a panel outline holding two connector parts and a power indicator, then labels each one.
 * The constructor sizes the panel, creates the three child parts, adds them and places them.
 * swingPaint draws the outline with cut corners and writes a label above each child, so its labels
 * follow wherever the constructor placed the children.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Draws the 1820CL panel with its Base and Full connectors and power indicator.
 */
class SiliconVideo1820CLSwitches extends Ecap {
EcapSDR ecap_3msdr26a;
EcapSDR ecap_3msdr26b;
EcapCircle ecap_power;
final int pad = 4;

  public SiliconVideo1820CLSwitches (double ppmm) {
    super(ppmm);
    setSize(mmrnd(44),  mmrnd(44));
    // The two connector parts are built alike except for the third argument, 90 versus 270.
    ecap_3msdr26a = new EcapSDR(null,  ppmm, 90,  26);
    ecap_3msdr26b = new EcapSDR(null,  ppmm, 270, 26);
    ecap_power    = new EcapCircle(null, ppmm, 2.5, true);

    swingAdd(ecap_3msdr26a);
    swingAdd(ecap_3msdr26b);
    swingAdd(ecap_power);

    // The connectors sit at the same height, b on the left at 11 and a on the right at 30.5, with
    // the indicator centred below them at 20.75, 34.
    ecap_3msdr26b.setLocation(mmrnd(11),    mmrnd(11));
    ecap_3msdr26a.setLocation(mmrnd(30.5),  mmrnd(11));
    ecap_power.setLocation(mmrnd(20.75),    mmrnd(34));
    }
  public void swingPaint (Graphics g) {
    g.setColor(MuiStyle1.foreColor);
    FontMetrics fm = getFontMetrics(g.getFont());
    // The eight lines trace a square running from 4 to 40 on each axis, with each corner cut by
    // the chamfer: the left edge runs from 4.5 to 39.5, a short diagonal then meets the bottom
    // edge at 40, and so on around.
    double chamfer = 0.5;  // corner chamfer of the outline
    //                   x                                             y
    g.drawLine(mmrnd(4),                                            mmrnd(   0 + chamfer + 4),
               mmrnd(4),                                            mmrnd(36 - chamfer + 4));
    g.drawLine(mmrnd(4),                                            mmrnd(36 - chamfer + 4),
               mmrnd(   0 + chamfer + 4),                           mmrnd(40));
    g.drawLine(mmrnd(   0 + chamfer + 4),                           mmrnd(40),
               mmrnd(36 - chamfer + 4),                             mmrnd(40));
    g.drawLine(mmrnd(36 - chamfer + 4),                             mmrnd(40),
               mmrnd(40),                                           mmrnd(36 - chamfer + 4));
    g.drawLine(mmrnd(40),                                           mmrnd(36 - chamfer + 4),
               mmrnd(40),                                           mmrnd(   0 + chamfer + 4));
    g.drawLine(mmrnd(40),                                           mmrnd(   0 + chamfer + 4),
                mmrnd(36 - chamfer + 4),                            mmrnd(4));
    g.drawLine(mmrnd(36 - chamfer + 4),                             mmrnd(4),
               mmrnd(   0 + chamfer + 4),                           mmrnd(4));
    g.drawLine(mmrnd(   0 + chamfer + 4),                           mmrnd(4),
               mmrnd(4),                                            mmrnd(   0 + chamfer + 4));


    // Base labels part b on the left and Full labels part a on the right, matching where the
    // constructor placed them.
    drawCenteredStringAbove(g, fm, "Base",  ecap_3msdr26b, 0 );
    drawCenteredStringAbove(g, fm, "Full",  ecap_3msdr26a, 0 );
    drawCenteredStringAbove(g, fm, "Power",    ecap_power);

    }

};
// end of class SiliconVideo1820CLSwitches
