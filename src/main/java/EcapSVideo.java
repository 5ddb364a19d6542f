/*
 * Draws a round S-Video jack outline with a filled inner key and four small contact plates, and
 * treats it as a clickable and focusable control. A mouse press within the 9.0 circle, or Enter
 * while focused, calls muiAction on the notifee. The same inputs post the scriptlabel to the
 * global script recorder when one exists and the label is set. applyToComponent replays a recorded
 * step when its code and label match. The highlight fills the circle before the outline is drawn
 * so that the outline stays visible on top of it.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

/** Circular S-Video jack emulation
*/

class EcapSVideo extends Ecap implements MuiScriptListener, KeyListener
{
protected String scriptlabel;
static final String codeEcapSVideo="EcapSVideo";


public EcapSVideo(MuiInputee pno,String name,double dim) {
	super(pno,dim);
	
	scriptlabel=name;						// null is OK
	
	// The component's side is the 9.0 diameter plus one pixel, so the outline drawn from the
	// reduced size still fits.
	setSize(mmceil(9.0+0.0)+1,mmceil(9.0+0.0)+1);
	if(pno!=null) addKeyListener(this);
}

public EcapSVideo(MuiInputee pno,double dim) {
	this(pno,null,dim);
}

public EcapSVideo(MuiInputee pno)
{
	this(pno,0);
}


//------------------------------------------------------------------------
//	actions
//------------------------------------------------------------------------

public void swingPaint(Graphics swg)
{
Dimension size0=getSize();
// One pixel is taken off each side so that the centre matches the drawOval bounds, which reach one
// pixel beyond their width and height.
Dimension size=new Dimension(size0.width-1,size0.height-1);

	if(isHighlighted()) {
		swg.setColor(highlightColor());
		swg.fillOval(size.width/2-mmrnd(9.0)/2,size.height/2-mmrnd(9.0)/2,mmrnd(9.0),mmrnd(9.0));
	}

	swg.setColor(foreColor());
	swg.drawOval(size.width/2-mmrnd(9.0)/2,size.height/2-mmrnd(9.0)/2,mmrnd(9.0),mmrnd(9.0));
	// Focus is shown as a second circle 2 pixels outside the outline on every side, which is why
	// the diameter grows by 4.
	if(hasFocus()) swg.drawOval(size.width/2-mmrnd(9.0)/2-2,size.height/2-mmrnd(9.0)/2-2,mmrnd(9.0)+4,mmrnd(9.0)+4);

	double plated=1.2;
	swg.fillRect(size.width/2-mmrnd(3.0), size.height/2-mmrnd(1.25), mmrnd(1.20), mmrnd(2.50));			// inside
	// Each plate is a square of side plated, centred on its spot by subtracting half of plated
	// from the y position.
	swg.fillRect(size.width/2-mmrnd(0.75), size.height/2-mmrnd(2.5)-mmrnd(plated/2.0), mmrnd(plated), mmrnd(plated));		// north plate
	swg.fillRect(size.width/2-mmrnd(0.75), size.height/2+mmrnd(2.5)-mmrnd(plated/2.0), mmrnd(plated), mmrnd(plated));	// south
	swg.fillRect(size.width/2+mmrnd(1.7), size.height/2-mmrnd(1.7)-mmrnd(plated/2.0), mmrnd(plated), mmrnd(plated));	// NE
	swg.fillRect(size.width/2+mmrnd(1.7), size.height/2+mmrnd(1.7)-mmrnd(plated/2.0), mmrnd(plated), mmrnd(plated));	// SE
}

//------------------------------------------------------------------------
//	input
//------------------------------------------------------------------------

public void mousePressed(MouseEvent ev)
{
Dimension size0=getSize();
// Uses the same reduced size as painting so that the hit centre matches the drawn circle.
Dimension size=new Dimension(size0.width-1,size0.height-1);
Point pt=ev.getPoint();

	if(MathX.hypot(pt.x-size.width/2,pt.y-size.height/2) <= mmrnd(9.0)/2) {
		if(notifee!=null) notifee.muiAction(this,null,null);
		MuiScriptRecorder rec=MuiSystem.theScriptRecorder;
		if(rec!=null) if(scriptlabel!=null) rec.post(this,"EcapSVideo",scriptlabel);
	}
}

public int applyToComponent(String pcode,String prefix, int level, Object args[], int verbose) {
	if(!pcode.equals("EcapSVideo")) return -2;
	// Returns -2 when the code or the label does not match, so the caller can try other
	// components.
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
	if(rec!=null) if(scriptlabel!=null) rec.post(this,"EcapSVideo",scriptlabel);
}

public void keyReleased(KeyEvent ev) { }

public void keyTyped(KeyEvent ev) {  }

}
