/** Performance parameter values for drawing on crosshair in the image area.
  */
class ImageCrosshairParms extends MuiParms implements Cloneable {
/**
 * Display switches, where a nonzero value turns a feature on; by default only the origin and its
 * label are shown.
 */
public int
	showorigin = 1,
	showoriginlabel = 1,
	showpoint1 = 0,
	showline1 = 0,
	showpoint1label = 0,
	showline1label = 0,
	showpoint2 = 0,
	showline2 = 0,
	showpoint2label = 0,
	showline2label = 0,
	showangle12label = 0,
	showarc = 0,
	showchord = 0,
	showunits = 0;
GraphicPoint
	origin = new GraphicPoint(new Jpxyd(50.0, 50.0));	// The origin point.
GraphicPoint
	point1 = new GraphicPoint(new Jpxyd(50.0, 50.0));	// First sample point.
GraphicPoint
	point2 = new GraphicPoint(new Jpxyd(50.0, 50.0));	// Second sample point.
GraphicLine
	line1 = new GraphicLine(new Jpxyd(50.0, 50.0), new
		Jpxyd(100.0, 100.0));	// First line.
GraphicLine
	line2 = new GraphicLine(new Jpxyd(50.0, 50.0), new
		Jpxyd(100.0, 100.0));	// Second line.
GraphicText
	textstyle = new GraphicText(new Jpxyd(50.0, 50.0), "",
		8, 8, 1, 2,
		0.0);	// Label text style.

/**
 * super.clone copies the int switches, and each graphic object is cloned so that editing a copy
 * leaves the keeper's points, lines and text style unchanged.
 */
public Object clone () {
ImageCrosshairParms parm2 = (ImageCrosshairParms) super.clone();
	parm2.textstyle = (GraphicText) this.textstyle.clone();
	parm2.origin = (GraphicPoint) this.origin.clone();
	parm2.point1 = (GraphicPoint) this.point1.clone();
	parm2.point2 = (GraphicPoint) this.point2.clone();
	parm2.line1 = (GraphicLine) this.line1.clone();
	parm2.line2 = (GraphicLine) this.line2.clone();
	return parm2;
}// clone()


/**
 * Shared saved instance; the point styles and text sizing are set in the static block before
 * parmsListAndLoad registers it.
 */
private static ImageCrosshairParms keeper = new ImageCrosshairParms();
static {
	ImageCrosshairParms.keeper.origin.style = 'c';
	ImageCrosshairParms.keeper.point1.style = 'c';
	ImageCrosshairParms.keeper.point2.style = 'c';
	ImageCrosshairParms.keeper.textstyle.sizetodisplay = true;
	MuiParms.parmsListAndLoad(keeper);
}

public Object getParmsSaveee () {
	return ImageCrosshairParms.keeper;
}

public void setParmsSaveee (Object parm2) {
	ImageCrosshairParms.keeper = (ImageCrosshairParms) parm2;
}

public static void setKeeper (ImageCrosshairParms keeper2) {
	ImageCrosshairParms.keeper = keeper2;
}

/**
 * Hands out a clone, so callers edit their own copy until they pass it back through setKeeper.
 */
public static ImageCrosshairParms getKeeperCopy () {
	return ((ImageCrosshairParms)(ImageCrosshairParms.keeper.clone()));
}
}// class ImageCrosshairParms
