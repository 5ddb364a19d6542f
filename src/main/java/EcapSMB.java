/*
 * Draws a round membrane-style push switch and turns two inputs into a muiAction call on the
 * notifee: a mouse press inside its outer circle, or Enter while it has focus. Both inputs also
 * post the scriptlabel to the global script recorder when one is installed and the label is set.
 * applyToComponent replays such a recorded step by matching the code and the label, then fires the
 * same action. Painting is layered: a light disc, its outline, a centre button that shows the
 * highlight, a centre dot and, under focus, two extra rings.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

/** Circular Soft Membrane Switch emulation.
* Single emulated-electronic switch with label.
*/

class EcapSMB extends Ecap implements MuiScriptListener, KeyListener
{
/**
 * Label used both when recording script steps and when matching replayed ones; with no label,
 * nothing is recorded.
 */
protected String scriptlabel;
static final String codeEcapSMB="EcapSMB";


public EcapSMB(MuiInputee pno,String name,double dim) {
	super(pno,dim);
	
	scriptlabel=name;						// null is OK
	
	// The square fits the 1.5 outer radius on each side plus one pixel, so the circle centred at
	// half the size stays inside.
	setSize(2*mmceil(1.5)+1,2*mmceil(1.5)+1);
	// Keyboard activation is wired only when there is an input owner to notify.
	if(pno!=null) addKeyListener(this);
}

public EcapSMB(MuiInputee pno,double dim) {
	this(pno,null,dim);
}

public EcapSMB(MuiInputee pno)
{
	this(pno,0);
}


//------------------------------------------------------------------------
//	actions
//------------------------------------------------------------------------

public void swingPaint(Graphics swg)
{
Dimension size=getSize();

	// background  (regardless of isHighlighted)
	swg.setColor(backColor().brighter());
	swg.fillOval(size.width/2-mmrnd(1.5),size.height/2-mmrnd(1.5),2*mmrnd(1.5),2*mmrnd(1.5));
	
	// edge
	swg.setColor(foreColor());
	swg.drawOval(size.width/2-mmrnd(1.5),size.height/2-mmrnd(1.5),2*mmrnd(1.5),2*mmrnd(1.5));
	
	// button
	if(isHighlighted()) swg.setColor(highlightColor());
	else swg.setColor(backColor().darker());
	swg.fillOval(size.width/2-mmrnd(0.9),size.height/2-mmrnd(0.9),2*mmrnd(0.9),2*mmrnd(0.9));
	
	// lettering
	swg.setColor(foreColor());
	swg.fillOval(size.width/2-mmrnd(0.15),size.height/2-mmrnd(0.15),Math.max(2*mmrnd(0.15),1),Math.max(2*mmrnd(0.15),1));		// min 1 pixel

	// double ring when focused
	if(hasFocus()) {
		swg.setColor(foreColor());
		// Outer and inner focus rings sit one pixel outside and one pixel inside the edge circle
		// drawn above.
		swg.drawOval(size.width/2-mmrnd(1.5)-1,size.height/2-mmrnd(1.5)-1,2*mmrnd(1.5+1.5)/2+2,2*mmrnd(1.5+1.5)/2+2);
		swg.drawOval(size.width/2-mmrnd(1.5)+1,size.height/2-mmrnd(1.5)+1,2*mmrnd(1.5+1.5)/2-2,2*mmrnd(1.5+1.5)/2-2);
	}
}

//------------------------------------------------------------------------
//	input
//------------------------------------------------------------------------

public void mousePressed(MouseEvent ev)
{
Dimension size=getSize();
Point pt=ev.getPoint();

	// Hit test against the drawn outer circle, so a press in the square's corners outside it does
	// nothing.
	if(MathX.hypot(pt.x-size.width/2,pt.y-size.height/2) <= mmrnd(1.5)) {
		if(notifee!=null) notifee.muiAction(this,null,null);
		MuiScriptRecorder rec=MuiSystem.theScriptRecorder;
		if(rec!=null) if(scriptlabel!=null) rec.post(this,"EcapSMB",scriptlabel);
	}
}

public int applyToComponent(String pcode,String prefix, int level, Object args[], int verbose) {
	// -2 means the step is not handled here and 1 means it was handled.
	if(!pcode.equals("EcapSMB")) return -2;
	if(!StringX.fudgeEquals(prefix,scriptlabel,level)) return -2;			// prefix match
	if(notifee!=null) notifee.muiAction(this,null,null);
	return 1;
}

public void keyPressed(KeyEvent ev)
{
	if(ev.getKeyCode()!=KeyEvent.VK_ENTER) return;
	if(!ev.getSource().equals(this)) return;				// only events aimed at this component
	if(!hasFocus()) return;
	
	if(notifee!=null) notifee.muiAction(this,null,null);			// default command
	MuiScriptRecorder rec=MuiSystem.theScriptRecorder;
	if(rec!=null) if(scriptlabel!=null) rec.post(this,"EcapSMB",scriptlabel);
}

public void keyReleased(KeyEvent ev) { }

public void keyTyped(KeyEvent ev) {  }

}
