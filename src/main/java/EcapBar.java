/*
 * Shows a value as a horizontal bar filled in the highlight colour, painted into an offscreen
 * image that is then copied to the screen. The fill width is state's share of the span from
 * minvalue to maxvalue; setState and setInvisible change what is shown and repaint.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

class EcapBar extends Ecap {
protected double state;
protected double maxvalue;
protected double minvalue;
protected boolean invisible = false;
protected boolean box;
public EcapBar(MuiInputee notifee,double rotation,double wmm,double hmm,
double minval,double maxval,boolean box) {
super(notifee,rotation);
maxvalue = maxval;
minvalue = minval;
this.box = box;
setSize(mmceil(wmm)+1,mmceil(hmm)+1);
state = minvalue;
}
public void swingUpdate(Graphics g) {
if(MuiAWT.isDisplayFrozen())
return;
swingPaint(g);
}
public void swingPaint(Graphics bg) {
Dimension d = getSize();
Graphics g = null;
try {
Image image = createImage(d.width,d.height);
// createImage returns null while the component is not displayable, so nothing is painted then.
if(image == null) return;
g = image.getGraphics();
g.setColor(getBackground());
g.fillRect(0,0,d.width,d.height);
if(!invisible) {
int margin = 0;
g.setColor(foreColor());
if(box) {
g.drawRect(0,0,d.width-1,d.height-1);
margin = 2;
}
g.setColor(highlightColor());
// E.g. min 0, max 10, state 5 fills about half the inner width from the left.
if(state >= minvalue)
g.fillRect(margin,margin,
IntX.round(((state-minvalue)*(d.width-2*margin))/
(maxvalue-minvalue)),d.height-2*margin);
else {
// Below minvalue the bar is drawn from offset j to the right edge instead, j growing as state
// falls further.
int j = IntX.round(
((minvalue-state)*(d.width-2*margin))/
(maxvalue-minvalue));
g.fillRect(margin+j,margin,d.width-2*margin-j,
d.height-2*margin);
}
if(hasFocus()) {
g.setColor(foreColor());
g.drawRect(1,1,d.width-1-2,d.height-1-2);
g.drawRect(2,2,d.width-1-4,d.height-1-4);
}
}
bg.drawImage(image,0,0,null);
}
finally {
if(g != null) g.dispose(); // we must only dispose what we created
}
}
public double getState() { return(state); }
/**
 * No clamping: a state beyond maxvalue asks for a fill wider than the inner area.
 */
public void setState(double x) { state = x; repaint(); }
public void setInvisible(boolean x) {
if(invisible == x) return;
invisible = x;
repaint();
}
}
