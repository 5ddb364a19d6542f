/*
 * Draws a round connector-style button DIAMETER millimetres across that acts like a push button. A
 * press inside the circle, or Enter while it has focus, calls the notifee's muiAction with no
 * values. When a script recorder exists and scriptlabel is set, it also posts the codeEcapBNC
 * opcode with that label. applyToComponent replays such a recorded post by matching opcode and
 * label, and repeats only the notifee call.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

class EcapBNC extends Ecap implements MuiScriptListener,
KeyListener {
protected String scriptlabel;
public EcapBNC(MuiInputee notifee, String scriptlabel,
double modelcoordrot_deg) {
super(notifee,modelcoordrot_deg);
this.scriptlabel = scriptlabel;
// One extra pixel beyond the rounded-up diameter leaves room for the outline's right and bottom
// edge; swingPaint and mousePressed subtract it again to find the centre.
setSize(mmceil(DIAMETER)+1,mmceil(DIAMETER)+1);
// Without a notifee there is nothing to act on, so keyboard activation is not wired.
if(notifee != null)
addKeyListener(this);
}
public EcapBNC(MuiInputee notifee,double modelcoordrot_deg) {
this(notifee,null,modelcoordrot_deg); }
public EcapBNC(MuiInputee notifee,String scriptlabel) {
this(notifee,scriptlabel,0.0); }
public void swingPaint(Graphics g) {
Dimension d = getSize();
d = new Dimension(d.width-1,d.height-1);
if(isHighlighted()) {
g.setColor(highlightColor());
g.fillOval(d.width/2-mmrnd(DIAMETER/2),
d.height/2-mmrnd(DIAMETER/2),mmrnd(DIAMETER),mmrnd(DIAMETER));
}
g.setColor(foreColor());
g.drawOval(d.width/2-mmrnd(DIAMETER/2),
d.height/2-mmrnd(DIAMETER/2),mmrnd(DIAMETER),mmrnd(DIAMETER));
// Focus ring sits 2 pixels outside the outline on every side.
if(hasFocus())
g.drawOval(d.width/2-mmrnd(DIAMETER/2)-2,
d.height/2-mmrnd(DIAMETER/2)-2,mmrnd(DIAMETER)+4,
mmrnd(DIAMETER)+4);
g.setColor(backColor().brighter());
g.fillOval(d.width/2-mmrnd(4.0/2),
d.height/2-mmrnd(4.0/2),mmrnd(4.0),mmrnd(4.0));
g.setColor(foreColor());
g.fillOval(d.width/2-mmrnd(1.0/2),
d.height/2-mmrnd(1.0/2),mmrnd(1.0),mmrnd(1.0));
}
public void mousePressed(MouseEvent e) { // AWT-event thread
Dimension d = getSize();
d = new Dimension(d.width-1,d.height-1);
Point p = e.getPoint(); // local coordinates
// Clicks outside the rounded radius are ignored; with DIAMETER 9 the radius is 4.5 mm before
// rounding to pixels.
if(MathX.hypot(p.x-d.width/2,p.y-d.height/2) > mmrnd(DIAMETER/2))
return;
if(notifee != null)
notifee.muiAction(this,null,null);
MuiScriptRecorder s = MuiSystem.theScriptRecorder;
if(s != null && scriptlabel != null)
s.post(this,codeEcapBNC,scriptlabel);
}
//////// MuiScriptListener methods ///////////////////////////////
public int applyToComponent(String opcode,String label,int fudge,
Object[] val,int endian) {
// -2 tells the caller the step belongs to another component; 1 means it was applied.
if(!opcode.equals(codeEcapBNC)) return(-2);
if(!StringX.fudgeEquals(label,scriptlabel,fudge))
return(-2);
if(notifee != null) notifee.muiAction(this,null,null);
return(1);
}
public void keyPressed(KeyEvent e) {
// Only Enter counts, and only when this component is both the event source and focused.
if(e.getKeyCode() != KeyEvent.VK_ENTER ||
!e.getSource().equals(this) || !hasFocus()) return;
if(notifee != null)
notifee.muiAction(this,null,null);
MuiScriptRecorder s = MuiSystem.theScriptRecorder;
if(s != null && scriptlabel != null)
s.post(this,codeEcapBNC,scriptlabel);
}
public void keyTyped(KeyEvent e) { }
public void keyReleased(KeyEvent e) { }
////////////////////////////////////////////////////////////////////
static final String codeEcapBNC = "EcapBNC"; // used by mui script recorder
public static final double DIAMETER = 9.0; // diameter in mm
} // end-of-class
