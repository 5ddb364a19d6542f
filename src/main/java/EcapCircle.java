/*
 * Draws a circle of the given diameter in millimetres, centred in a square just large enough for
 * it. It is optionally filled with a darker shade of the background, and gets a second ring 2
 * pixels out while focused.
 */
import java.awt.Dimension;
import java.awt.Graphics;

class EcapCircle extends Ecap {
protected double diameter;
protected boolean fill;
public EcapCircle(MuiInputee notifee,double rotation,double diameter,
boolean fill) {
super(notifee,rotation);
this.diameter = diameter;
this.fill = fill;
// The extra pixel keeps the outline's right and bottom edge inside the component.
setSize(mmceil(diameter)+1,mmceil(diameter)+1);
}
public EcapCircle(MuiInputee notifee,double rotation,double diameter) {
this(notifee,rotation,diameter,false); }
public EcapCircle(MuiInputee notifee,double diameter) {
this(notifee,0.0,diameter); }
public void swingPaint(Graphics g) {
Dimension d = getSize();
g.setColor(foreColor());
if(fill) {
g.setColor(backColor().darker());
g.fillOval(d.width/2-mmrnd(diameter/2)-0,
d.height/2-mmrnd(diameter/2)-0,mmrnd(diameter)-0,mmrnd(diameter)-0);
}
g.setColor(foreColor());
g.drawOval(d.width/2-mmrnd(diameter/2)-0,
d.height/2-mmrnd(diameter/2)-0,mmrnd(diameter)-0,mmrnd(diameter)-0);
if(hasFocus())
g.drawOval(d.width/2-mmrnd(diameter/2)-2,
d.height/2-mmrnd(diameter/2)-2,mmrnd(diameter)+4,mmrnd(diameter)+4);
}
}
