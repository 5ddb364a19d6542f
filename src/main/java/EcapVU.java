/*
 * Paints a meter whose needle pivots at the bottom centre and swings over an arc that runs from
 * minvalue to maxvalue, symmetric about straight up. setState stores the value and repaints. Each
 * paint draws into an off-screen image first and copies it in one step. angleOf maps a value to a
 * screen angle and is shared by the arc ends and the needle; minvalue must differ from maxvalue
 * for it to divide.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

// VU meter: needle swinging over an arc

class EcapVU extends Ecap
{
protected double state, maxvalue, minvalue;
protected boolean invisible=false;		// when set, only the background is painted
protected boolean pivot,box;

public EcapVU(MuiInputee pno,double dim,double width,double height,double minvalue,double maxvalue) { this(pno,dim,width,height,minvalue,maxvalue,true,true); }
public EcapVU(MuiInputee pno,double dim,double width,double height,double minvalue,double maxvalue,boolean pivot,boolean box) {
	super(pno,dim);
	
	this.maxvalue=maxvalue;
	this.minvalue=minvalue;
	this.pivot=pivot;
	this.box=box;
	
	setSize(mmceil(width)+1,mmceil(height)+1);
	state=minvalue;
}


//------------------------------------------------------------------------
//	actions
//------------------------------------------------------------------------

public void swingUpdate(Graphics swg)			// no pre-clear
{
	// Skips painting while the display is frozen; the off-screen image overwrites every pixel, so
	// no clear is needed.
	if(MuiAWT.isDisplayFrozen()) return;
	swingPaint(swg);							
}
public void swingPaint(Graphics swgin)
{
Dimension size=getSize();
// The addition binds before the mask: a base of 5 becomes 6, and a base of 4 stays 4.
int pivotDia=Math.max(4,mmrnd(3.0))+1 &~1;		// rounded up to an even number
double dy0 = size.height*0.75;
double dx0 = size.width/2;
// The radius is the smaller of the distance from the centre to a point three quarters up the side
// and the height, reduced to 90 percent.
double swgrad=Math.min(MathX.hypot(dy0,dx0),size.height)*0.9;
double statethis=angleOf(state,size);
Graphics swg=null;
try {
	Image buff=createImage(size.width,size.height);			// off-screen buffer
	// createImage returns null while the component is not displayable, so nothing is painted then.
	if(buff==null) return;
	
	
	swg=buff.getGraphics();
	swg.setColor(getBackground());
	swg.fillRect(0,0,size.width,size.height);
	if(!invisible) {
		swg.setColor(foreColor());

		if(box) swg.drawRect(0,0,size.width-1,size.height-1);

		double startrad = angleOf(minvalue,size);
		double endrad = angleOf(maxvalue,size);
		swg.drawArc((int)(size.width/2-swgrad),(int)(size.height-1-swgrad),(int)(2*swgrad),(int)(2*swgrad),
			IntX.round(MathX.toDegrees(startrad+Math.PI)),
			IntX.round(MathX.toDegrees(endrad-startrad)));
		swg.setColor(highlightColor());
		swg.drawLine(size.width/2,size.height-1,(int)(size.width/2+swgrad*Math.cos(statethis)),(int)(size.height-1+swgrad*Math.sin(statethis)));

		
		if(pivot) {
			swg.setColor(foreColor());
			swg.fillOval(size.width/2-pivotDia/2, size.height-1-pivotDia/2,pivotDia,pivotDia);
		}
			
		if(hasFocus()) {
			swg.setColor(foreColor());
			swg.drawRect(1,1,size.width-1-2,size.height-1-2);		// double focus frame
			swg.drawRect(2,2,size.width-1-4,size.height-1-4);
		}
	}
	swgin.drawImage(buff,0,0,null);
} finally {
	// The buffer's Graphics is released even if drawing throws.
	if(swg!=null) swg.dispose();
}
}

// angle of 0 is horizontal right
// angle of 3*PI/2 is vertically up (screen coordinates)
private double angleOf(double value,Dimension size) {
	double dy0 = size.height*0.75;
	double dx0 = size.width/2;
	// The sweep widens as the reference point moves off the vertical, and the scale is centred on
	// the vertical.
	double scwd=(Math.PI/2-MathX.atan20(dy0,dx0))*2.0;		// sweep of the scale
	double forward=(value-minvalue)*scwd/(maxvalue-minvalue);
	// The minimum maps to 3PI/2-scwd/2 and the maximum to 3PI/2+scwd/2; a value halfway between
	// them gives 3PI/2, so the needle points straight up.
	return(forward + Math.PI + (Math.PI/2-scwd/2.0));
}

public double getState() { return(state); }
public void setState(double vin) { state=vin; repaint(); }
/**
 * Repaints only when the flag actually changes.
 */
public void setInvisible(boolean on) { if(invisible==on) return; invisible=on; repaint(); }

}
