/*
 * Draws a two-column D-sub style connector with 9, 15 or 25 pins and its mounting lugs, laid out
 * like EcapDB2N but with the pin columns centred across the body width. Pin centres are computed
 * in millimetres in the constructor and mapped once to screen pixels. mouseMoved finds the pin
 * near the pointer from those pixel positions and stores it in tip. swingPaint shows tip as a
 * 1-based number in the bottom-left corner until mouseExited clears it. Unlike EcapDB2N it has no
 * press handling or script replay of its own.
 */
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

class EcapDB2NB extends Ecap {
protected EcapGraphics eg;
////// Configurable Parameters ////////////////////////////////////
protected float prs = 2.75f; // height of pin row
protected float pcs = 3.0f; // pin-column spacing
protected float mld = 4.0f; // length of unit of mounting lugs
protected float mls = 2.0f; // length of spur of mounting lugs
protected float cbw = 7.0f; // width of connector body
protected float cbh = 37.0f; // height of connector body
protected float to = 1.0f; // top off bottom/top separation
protected float pindiam = 0.5f; // diameter of pins
protected int cc = 2; // corner cut
/**
 * Any other count makes the constructor throw IllegalArgumentException.
 */
protected int pins; // number of pins: 9, 15, or 25
protected int[] ppp = {0,0}; // pins per column
////// End-of-Paramters ///////////////////////////////////////////
////////////////////////////////////////////////////////////////////
protected float[] pinxy;
protected float[] pinxymm;
private int tip = -1;
private Font font = null;
public EcapDB2NB(MuiInputee notifee,int pins,double rotation) {
this(notifee,pins,rotation,0); }
public EcapDB2NB(MuiInputee notifee,int pins) {
this(notifee,pins,0.0); }
public EcapDB2NB(MuiInputee notifee,int pins,double rotation,
int scale_pc) {
super(notifee,rotation);
this.pins = pins;
switch(pins) { // 2 columns
case 9:
ppp[0] = (9+1)/2;
ppp[1] = (9-1)/2;
mls = 1.5f; // protrusion below pins
cbh = 17.0f;
break;
case 15:
ppp[0] = (15+1)/2;
ppp[1] = (15-1)/2;
mls = 1.5f; // protrusion below pins
cbh = 23.0f;
break;
case 25:
ppp[0] = (25+1)/2;
ppp[1] = (25-1)/2;
mls = 1.5f; // protrusion below pins
cbh = 38.0f;
break;
default:
throw new IllegalArgumentException();
}
eg = EcapGraphics.makeEG(mmceil(cbw)+1,
mmceil(cbh+2*(mls+mld))+1,scale_pc,true); // with corners
setSize(eg.getSize());
// compute pin positions
pinxymm = new float[2*pins];
for(int i=1; i<=pins; i++) {
int j = i-1;
int k = 0;
// Column split: for 9 pins ppp is {5,4}, so pins 1 to 5 form column 0 and pins 6 to 9 column 1,
// each counted from the top.
while(k < ppp.length && j >= ppp[k]) { j -= ppp[k]; k++; }
float yoff = (float)(k == 1? 1.5*prs: prs);
// With cbw 7 and pcs 3 the columns land at x 5 mm and 2 mm, centred on 3.5 mm.
pinxymm[(i-1)*2+0] = pcs*(1-k)+(cbw-(ppp.length-1)*pcs)/2.0f;
// For 9 pins the body top is 1.5+4+17 = 22.5 mm, so pin 1 sits at 19.75 mm and pin 6 at 18.375 mm,
// half a row offset.
pinxymm[(i-1)*2+1] = mls+mld+cbh-(yoff+j*prs); // model-space
}
// screen-space pin positions
pinxy = new float[2*pins]; // screen-space
for(int i=0; i<pinxymm.length; i+=2) {
if(eg instanceof EcapGraphicsTheta) {
pinxy[i+0] = (float)
((EcapGraphicsTheta)eg).xd(mm(pinxymm[i+0]),mm(pinxymm[i+1]));
pinxy[i+1] = (float)
((EcapGraphicsTheta)eg).yd(mm(pinxymm[i+0]),mm(pinxymm[i+1]));
}
else {
pinxy[i+0] = eg.x(round(mm(pinxymm[i+0])),round(mm(pinxymm[i+1])));
pinxy[i+1] = eg.y(round(mm(pinxymm[i+0])),round(mm(pinxymm[i+1])));
}
}
font = findFont("Monospaced",Font.PLAIN,round(mm(cbw/2.0f)),0,null);
addMouseMotionListener(this);
}
public void swingPaint(Graphics g) {
g.setColor(foreColor());
eg.drawThickLine(g,mm(0.0),mm(mls+mld+to)+cc,mm(0.0),
mm(mls+mld+cbh-to)-cc,hasFocus());
eg.drawThickLine(g,mm(cbw),mm(mls+mld+cbh)-cc,mm(cbw),
mm(mls+mld+0.0f)+cc,hasFocus());
eg.drawThickLine(g,mm(0.0)+cc,mm(mls+mld+cbh-to),mm(cbw)-cc,
mm(mls+mld+cbh),hasFocus());
eg.drawThickLine(g,mm(cbw)-cc,mm(mls+mld+0.0f),mm(0.0)+cc,
mm(mls+mld+to),hasFocus());
eg.drawThickLine(g,mm(0.0),mm(mls+mld+to)+cc,
mm(0.0)+cc,mm(mls+mld+to),hasFocus());
eg.drawThickLine(g,mm(0.0),mm(mls+mld+cbh-to)-cc,
mm(0.0)+cc,mm(mls+mld+cbh-to),hasFocus());
eg.drawThickLine(g,mm(cbw),mm(mls+mld+cbh)-cc,
mm(cbw)-cc,mm(mls+mld+cbh),hasFocus());
eg.drawThickLine(g,mm(cbw),mm(mls+mld+0.0f)+cc,
mm(cbw)-cc,mm(mls+mld+0.0f),hasFocus());
// mounting lugs
eg.drawCircleAtCenter(g,mm(cbw/2.0f),mm(mld+mls+cbh+mls+mld/2),mm(mld));
eg.drawCircleAtCenter(g,mm(cbw/2.0f),mm(mld/2),mm(mld));
eg.drawCircleAtCenter(g,mm(cbw/2.0f),mm(mld+mls+cbh+mls+mld/2),mm(mld/2));
eg.drawCircleAtCenter(g,mm(cbw/2.0f),mm(mld/2),mm(mld/2));
// draw pins
double d = Math.max(3.0,mm(pindiam));
for(int i=0; i<pinxymm.length; i+=2)
eg.fillCircleAtCenter(g,mm(pinxymm[i+0]),mm(pinxymm[i+1]),d);
if(tip >= 0) {
g.setColor(highlightColor());
g.setFont(font);
g.drawString(Integer.toString(tip+1),0,getSize().height-1);
}
}
public void mouseMoved(MouseEvent e) {
Point p = e.getPoint(); // local coordinates
// Hover box half-width is twice the pin diameter in pixels; the first pin inside it wins.
double d = mm(pindiam)*2;
int m = -1;
for(int i=0; i<pinxymm.length; i+=2) {
if(Math.abs(p.x-pinxy[i+0]) <= d && Math.abs(p.y-pinxy[i+1]) <= d) {
m = i/2;
break; }
}
if(tip != m) {
tip = m;
repaint();
}
}
public void mouseExited(MouseEvent e) {
if(tip != -1) {
tip = -1;
repaint();
}
}
} // end-of-class
