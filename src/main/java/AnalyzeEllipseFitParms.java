import java.awt.Color;

/**
 * Settings for the ellipse fit. One static keeper holds the remembered values, and callers edit
 * clones of it.
 */
class AnalyzeEllipseFitParms extends MuiParms implements Cloneable {
  int nedgers = 10;		/* how many rays out from center, for data */
  int edgewindow = 3;		/* number of pixels pixels to average */
  int edgethreshold = 25;	/* threshold 0-255, edge detect to start scan */
  int ticklen = 10;		/* how many pixels long to draw tick marks */
  int tickthick = 1;		/* draw dashes this thick */
  int showedger = 1;
  int showticks = 1;
  int showellipse = 1;
  int ellipsethick = 1;		/* draw solid ellipse this thick */
  int hires = 1;		/* 0=just pixels, 1=high res edges */
  int livemode = 0;		/* 0=manual run, 1=auto-run on change */
  int edgeline = 101;		/* 0-255=edge line positions or 100=auto */
  int edgematch = 90;		/* 0-255 variation in color to consider edge */
  double maxlinewidth= 3;	/* maximum number of points in edge */
  double minlinewidth= 0;	/* minimum number of points in edge */
  int uselinewidth= 0;
  Color atrbedger = Color.yellow.darker();
  Color atrbtick = Color.red.darker();
  Color atrbellipse = Color.red.brighter();
  ColorSpace colorspace = new ColorSpace(1);
  int cs4iwtcs = 1;	/* if ColorSpace not specified, ColorSpace to
				   use for intelligible written text */
  GraphicObj graphobj = new GraphicEllipseAnnulusArc(
		    new Jpxyd(10.0, 10.0), 10.0, 10.0, 20.0, 20.0, 0.0, 0.0, Math.PI);

  /**
   * Deep enough copy that edits to the clone never reach the keeper. The shape, the three colors
   * and the color space are each replaced.
   */
  public Object clone() {
    AnalyzeEllipseFitParms parms = (AnalyzeEllipseFitParms) super.clone();
    parms.graphobj = (GraphicObj) graphobj.clone();
    // Color(int) ignores the alpha bits, so each copied color is opaque.
    parms.atrbellipse = new Color(atrbellipse.getRGB());
    parms.atrbtick = new Color(atrbtick.getRGB());
    parms.atrbedger = new Color(atrbedger.getRGB());
    parms.colorspace = (ColorSpace) colorspace.clone();
    return(parms);
  }

  /**
  * keeper for this class <code>Parms</code> object as it was last imported,
  * serves to provide "factory default" values when creating new object, makes
  * it possible for the program to remember user selections made in previous
  * operations. Only one of these objects is created for this class.
  */
  private static AnalyzeEllipseFitParms keeper = new AnalyzeEllipseFitParms();
  static {
    // Runs once when the class is first used. The keeper is therefore listed and loaded before any
    // getKeeperCopy call can clone it.
    parmsListAndLoad(keeper);
  }

  /**
  * get the keeper object to be saved or "null" if there's no need to save
  * @return the object upon which muiSave() methods will be called
  * @see MuiSaveee
  */
  public Object getParmsSaveee() {
    return(keeper);
  }

  /**
  * set the keeper object loaded upon the startup or "null" if nothing
  * @param saved the object as it was loaded
  * @see MuiSaveee
  */
  public void setParmsSaveee(Object saved) {
    // Although this is an instance method, it replaces the single static keeper shared by every
    // instance.
    keeper = (AnalyzeEllipseFitParms) saved;
  }

  /**
  * must be called to accept any changes for
  * next time the keeper is loaded, as when OK is pressed on the update window
  */
  public static void setKeeper(AnalyzeEllipseFitParms keeper) {
    AnalyzeEllipseFitParms.keeper = keeper;
  }

   /**
  * get a clone of the keeper object must be called to start
  * modifying the values, then be sure to call
  * setKeeper(AnalyzeEllipseFitParms obj) to import the changes when done
  */
  public static AnalyzeEllipseFitParms getKeeperCopy() {
    // Returns a copy, so changes reach the keeper only when setKeeper is called.
    return( (AnalyzeEllipseFitParms) keeper.clone());
  }

}
