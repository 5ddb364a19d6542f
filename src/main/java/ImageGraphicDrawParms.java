/** Parameter class for graphic drawing
 */

@SuppressWarnings("serial")
class ImageGraphicDrawParms extends MuiParms implements Cloneable
{
    GraphicArrow arrow; 	
	GraphicAnnulus annulus;
	GraphicBezierCurve beziercurve;
	GraphicBezierRegion bezierregion;
	GraphicCircleArc circlearc;
	GraphicCircle circle;
	GraphicGrid grid;
	GraphicEllipse ellipse;
	GraphicAnnulusArc annulusarc;
	GraphicEllipseArc ellipsearc;
	GraphicLine line;
	GraphicProtractor protractor; 
	GraphicPolar polar; 
	GraphicPoint point;
	GraphicPoints points;
	GraphicPolygon polygon;
	GraphicPolyline polyline;
	GraphicRectangle rectangle;
	GraphicFrame frame;
	GraphicRuler ruler;
	GraphicText text;
	GraphicWindow window;
	GraphicPathLine pathline;	
	GraphicPathClosed path;	
	GraphicLines lines; 
	GraphicEllipseAnnulus ellipseannulus;
	GraphicEllipseAnnulusArc ellipseannulusarc;
	GraphicRectArray rectarray;
	GraphicImageDopeText dopetext;
	GraphicPincushion pincushionwindow;
	GraphicDiamond diamond;
	
	/**
	 * Exactly 31 slots, matching the 31 shapes created in the static block, indices 0 through 30.
	 */
	GraphicObj []graphicobj = new GraphicObj [31];
	
	/**
	 * Unlike ImageHSBTweakParms.clone, no field is reassigned after super.clone, so the clone's
	 * fields and graphicobj slots refer to the same objects as the original's.
	 */
	public Object clone() { return super.clone(); }
	
	/**
	 * Static initializers run in textual order, so keeper is created here before the static block
	 * below fills it; moving this line after the block would leave keeper null there. The block
	 * builds one default instance of each shape and then hands the populated keeper to
	 * parmsListAndLoad.
	 */
	static ImageGraphicDrawParms keeper = new ImageGraphicDrawParms();
	static {
		int i = 0;
		// Each line assigns the same new object to a named field and to graphicobj[i], so both
		// always refer to the same shape. The array order differs from the field declaration
		// order, for example beziercurve sits at index 12.
		keeper.graphicobj[i] = keeper.arrow = new GraphicArrow(new Jpxyd(10,10),new Jpxyd(50,50),10,Math.PI/4.,10,5*Math.PI/4.); i++;
		keeper.graphicobj[i] = keeper.annulus = new GraphicAnnulus(new Jpxyd(10,10),10,20,1); i++;
		keeper.graphicobj[i] = keeper.circlearc = new GraphicCircleArc(new Jpxyd(10,10),20,0,Math.PI); i++;
		keeper.graphicobj[i] = keeper.circle = new GraphicCircle(new Jpxyd(10,10),20); i++;
		keeper.graphicobj[i] = keeper.grid = new GraphicGrid(new Jpxyd(10,10),20,20,0,50,50,5,0); i++;
		keeper.graphicobj[i] = keeper.ellipse = new GraphicEllipse(new Jpxyd(10,10),20,20,0.); i++;
		keeper.graphicobj[i] = keeper.annulusarc = new GraphicAnnulusArc(new Jpxyd(10,10),10,20,1,0,Math.PI); i++;
		keeper.graphicobj[i] = keeper.ellipsearc = new GraphicEllipseArc(new Jpxyd(10,10),20,20,0.,0,Math.PI); i++;
		keeper.graphicobj[i] = keeper.line = new GraphicLine(new Jpxyd(10,10),new Jpxyd(30,30)); i++;
		keeper.graphicobj[i] = keeper.protractor = new GraphicProtractor(new Jpxyd(10,10),20,0,3.14159,5,10*3.14159/180.,0); i++;
		keeper.graphicobj[i] = keeper.polar = new GraphicPolar(new Jpxyd(10,10),20,20,0,50,0,0,0); i++;
		keeper.graphicobj[i] = keeper.point = new GraphicPoint(new Jpxyd(0,0)); i++;
		keeper.graphicobj[i] = keeper.beziercurve = new GraphicBezierCurve(new Jpxyd[] {new Jpxyd(100,100),new Jpxyd(200,100),new Jpxyd(200,200)}); i++;
		keeper.graphicobj[i] = keeper.bezierregion = new GraphicBezierRegion(new Jpxyd[] {new Jpxyd(100,100),new Jpxyd(200,100),new Jpxyd(200,200)}); i++;
		keeper.graphicobj[i] = keeper.points = new GraphicPoints(new Jpxyd(0,0),new Jpxyd[] {new Jpxyd(100,100)},"",true); i++;
		keeper.graphicobj[i] = keeper.polygon = new GraphicPolygon(new Jpxyd[] {new Jpxyd(100,100),new Jpxyd(200,100),new Jpxyd(200,200)}); i++;
		keeper.graphicobj[i] = keeper.polyline = new GraphicPolyline(new Jpxyd[] {new Jpxyd(100,100),new Jpxyd(200,100),new Jpxyd(200,200)}); i++;
		keeper.graphicobj[i] = keeper.rectangle = new GraphicRectangle(new Jpxyd(10,10),20,20,0); i++;
		keeper.graphicobj[i] = keeper.frame = new GraphicFrame(new Jpxyd(10,10),10,10,20,20,0); i++;
		keeper.graphicobj[i]= keeper.ruler = new GraphicRuler (new Jpxyd(10,10),new Jpxyd(20,20),20.0,20.0,0); i++;
		keeper.graphicobj[i] = keeper.text = new GraphicText(new Jpxyd(0,16),"",16,16,1,0,0.,true); i++;
		keeper.graphicobj[i] = keeper.window = new GraphicWindow(new Jpxyd(10,10),20,20); i++;
		keeper.graphicobj[i] = keeper.pathline = new GraphicPathLine(new Jpxyd[] {new Jpxyd(100,100)}); i++; 	
		keeper.graphicobj[i] = keeper.path = new GraphicPathClosed(new Jpxyd[] {new Jpxyd(100,100)}); i++;
		keeper.graphicobj[i] = keeper.lines = new GraphicLines(new Jpxyd(10,10),20,20,0); i++;
		keeper.graphicobj[i] = keeper.ellipseannulus = new GraphicEllipseAnnulus(new Jpxyd(10,10),10,10,20,20,0.); i++;
		keeper.graphicobj[i] = keeper.ellipseannulusarc = new GraphicEllipseAnnulusArc(new Jpxyd(10,10),10,10,20,20,0.,0,Math.PI); i++;
		keeper.graphicobj[i] = keeper.rectarray = new GraphicRectArray(new Jpxyd(10,10),10,10,0,1,3,2,20,20); i++;
		keeper.graphicobj[i] = keeper.dopetext = new GraphicImageDopeText(new Jpxyd(0,16),"",16,16,1,0,0.,true); i++;
		keeper.graphicobj[i] = keeper.pincushionwindow = new GraphicPincushion(new Jpxyd(10,10),20,20,0.); i++;
		// This is index 30, the last slot, so i is not advanced. Adding another shape means
		// enlarging graphicobj, or this assignment will throw ArrayIndexOutOfBoundsException.
		keeper.graphicobj[i] = keeper.diamond = new GraphicDiamond(new Jpxyd(10,10),20);
		// Called only after every shape is assigned, so it sees a fully built keeper rather than
		// null fields.
		parmsListAndLoad(keeper);
	}
	
	/**
	 * Returns the shared static keeper, not this instance.
	 */
	public Object getParmsSaveee () { return keeper; }
	/**
	 * Replaces the shared keeper for every caller. The cast throws ClassCastException if o is any
	 * other type.
	 */
	public void setParmsSaveee (Object o) { keeper = (ImageGraphicDrawParms)o; } ;
}
