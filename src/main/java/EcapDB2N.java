/*
 * Draws a two-column D-sub style connector with 25 or 37 pins and its mounting lugs above and
 * below, and lets the user pick a pin. The constructor lays out pin centres in millimetres and
 * converts them once to screen pixels through the EcapGraphics mapper. The handlers reuse those
 * pixel positions: mousePressed reports the 1-based pin number to the notifee and the script
 * recorder, and applyToComponent replays a recorded pin. mouseMoved and mouseExited keep tip, the
 * 0-based hovered pin, whose number swingPaint prints in the bottom-left corner.
 */
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

class EcapDB2N extends Ecap implements MuiScriptListener {
static final String codeEcapDB2N = "EcapDB2N";
protected EcapGraphics eg;
protected String scriptlabel = null;
////// Configurable Parameters ////////////////////////////////////
protected float prs = 2.5f; // height of pin row
protected float pcs = 3.0f; // pin-column spacing
protected float mld = 4.0f; // length of unit of mounting lugs
protected float mls = 2.0f; // length of spur of mounting lugs
protected float cbw = 7.0f; // width of connector body
protected float cbh = 37.0f; // height of connector body
protected float to = 1.0f; // top off bottom/top separation
protected float pindiam = 0.5f; // diameter of pins
/**
 * Any other count makes the constructor throw IllegalArgumentException.
 */
protected int pins; // number of pins: 25 or 37
protected int cc = 2; // corner cut
/**
 * Filled by the constructor so the two entries add up to pins, the first column taking the odd
 * extra pin.
 */
protected int[] ppp = {0,0}; // pins per column
////// End-of-Paramters ///////////////////////////////////////////
////////////////////////////////////////////////////////////////////
protected float[] pinxy;
protected float[] pinxymm;
/**
 * 0-based index of the pin under the pointer, -1 when none.
 */
private int tip = -1;
private Font font = null;
public EcapDB2N(MuiInputee notifee,int pins,double rotation) {
this(notifee,pins,rotation,0); }
public EcapDB2N(MuiInputee notifee,int pins) {
this(notifee,pins,0.0); }
public EcapDB2N(MuiInputee notifee,int pins,double rotation,
int scale_pc) {
this(notifee,null,pins,rotation,scale_pc); }
public EcapDB2N(MuiInputee notifee,String scriptlabel,int pins,
double rotation,int scale_pc) {
super(notifee,rotation);
this.scriptlabel = scriptlabel;
this.pins = pins;
switch(pins) { // 2 columns
case 25:
ppp[0] = (25+1)/2;
ppp[1] = (25-1)/2;
mls = 1.5f; // protrusion below pins
cbh = 37.0f;
break;
case 37:
ppp[0] = (37+1)/2;
ppp[1] = (37-1)/2;
cbh = 54.0f;
break;
default:
throw new IllegalArgumentException();
}
// The height adds a spur and a lug at each end of the body.
eg = EcapGraphics.makeEG(mmceil(cbw)+1,
mmceil(cbh+2*(mls+mld))+1,scale_pc,true); // with corners
setSize(eg.getSize());
// compute pin positions
pinxymm = new float[2*pins];
for(int i=1; i<=pins; i++) {
int j = i-1;
int k = 0;
// Walks past full columns: for 25 pins ppp is {13,12}, so pin 14 gives j 13, then drops to column
// k 1 with j 0.
while(k < ppp.length && j >= ppp[k]) { j -= ppp[k]; k++; }
float yoff = (float)(k == 1? 2*prs: 1.5*prs); // offset for 2nd column
// Column 0 lies at x 5.25 mm and column 1 at 2.25 mm.
pinxymm[(i-1)*2+0] = pcs*(2-k)-pcs/4.0f;
// Pins count down from the top of the body; for 25 pins the top is 1.5+4+37 = 42.5 mm, so pin 1
// sits at 38.75 mm and pin 14 at 37.5 mm.
pinxymm[(i-1)*2+1] = mls+mld+cbh-(yoff+j*prs); // model-space
}
// screen-space pin positions
pinxy = new float[2*pins]; // screen-space
for(int i=0; i<pinxymm.length; i+=2) {
// A rotating mapper gives fractional positions; otherwise the mm values are rounded to pixels
// before mapping.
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
// Eight edges: the left side is shortened by to at each end so the top and bottom edges slant, and
// each corner is cut by cc pixels.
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
double d = Math.max(3,mmrnd(pindiam));
for(int i=0; i<pinxymm.length; i+=2)
eg.fillCircleAtCenter(g,mm(pinxymm[i+0]),mm(pinxymm[i+1]),d);
if(tip >= 0) {
g.setColor(highlightColor());
g.setFont(font);
g.drawString(Integer.toString(tip+1),0,getSize().height-1);
}
}
public void mousePressed(MouseEvent e) { // AWT-event thread
Point p = e.getPoint(); // local coordinates
double d = Math.max(3,mm(pindiam));
for(int i=1; i<=pins; i++) {
// Hit radius is d, the larger of 3 pixels and the pin diameter; the first pin within it wins.
if(MathX.hypot(p.x-pinxy[(i-1)*2+0],p.y-pinxy[(i-1)*2+1]) > 2*d/2)
continue;
if(notifee != null) notifee.muiAction(this,new Integer(i),null);
MuiScriptRecorder s = MuiSystem.theScriptRecorder;
if(s != null && scriptlabel != null)
s.post(this,codeEcapDB2N,scriptlabel,new RefIntVar(i));
break;
}
}
//////// MuiScriptListener methods ///////////////////////////////
public int applyToComponent(String opcode,String label,int fudge,
Object[] val,int endian) {
if(!opcode.equals(codeEcapDB2N)) return(-2);
if(!StringX.fudgeEquals(label,scriptlabel,fudge))
return(-2);
// A replayed step needs a RefFlint first value; a missing value or a pin outside 1..pins returns
// -1.
if(endian >= 1 && (val[0] instanceof RefFlint)) {
int i = (int)((RefFlint)val[0]).getLong();
if(i < 1 || i > pins) return(-1);
if(notifee != null) notifee.muiAction(this,new Integer(i),null);
return(1); }
return(-1);
}
public void mouseMoved(MouseEvent e) {
Point p = e.getPoint(); // local coordinates
double d = mm(pindiam)*2;
int m = -1;
for(int i=0; i<pinxymm.length; i+=2) {
// Hovering uses a square of half-width twice the pin diameter, which can be wider than the click
// test.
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
