import java.awt.Color;

/**
 * Settings for up to NLINES lines. One static keeper holds the remembered values.
 */
class AnalyzeLinerParms extends MuiParms implements Cloneable {

  public int livemode = 0;

  public static final int NLINES = 4;

  class Line implements Cloneable {
	GraphicObj graphobj = new GraphicLines(new Jpxyd(10.0, 10.0),
		20.0, 20.0, 0.0);
	public int edgesdthreshold = 50; /* sum def of the edges in image to scan */
	public int edgesdthresholding = 0;
	public int edgewindow = 5;		/* number of pixels pixels to average */
	public int edgetype = 0;		/* 0=both, 1=pos, 2=neg, 3=pos&negs */
	public int ticklen = 10;		/* how many pixels long to draw tick marks */
	public int showticks = 1;
	public int showline = 1;
	Color atrbtick = Color.red.darker();
	Color atrbline = Color.green.darker();
	ColorSpace colorspace = new ColorSpace(1);
	int cs4iwtcs = 1;

	/**
	 * Replaces every mutable member so the copy shares nothing with the source.
	 */
	public Object clone() {
	  try {
		Line line = (Line) super.clone();
		line.atrbtick = new Color(atrbtick.getRGB());
		line.atrbline = new Color(atrbline.getRGB());
		line.colorspace = (ColorSpace)colorspace.clone();
		line.graphobj = (GraphicObj) graphobj.clone();
		return(line);
	  }
	  catch (CloneNotSupportedException ex) {
		// Cannot happen because Line implements Cloneable.
		throw new InternalError();
	  }
	}
  }
  /**
   * Entries start null and stay null until filled.
   */
  Line lines[] = new Line[NLINES];

  public Object clone() {
    AnalyzeLinerParms parms = (AnalyzeLinerParms) super.clone();
    // The array clone shares its entries. Each non-null entry is then replaced by its own copy,
    // and null entries stay null.
    parms.lines = lines.clone();
    for (int nn=0; nn<NLINES; ++nn) {
	  if (lines[nn] != null) {
	    parms.lines[nn] = (Line) lines[nn].clone();
	  }
	}
    return(parms);
  }

  /**
  * keeper for this class <code>Parms</code> object as it was last imported,
  * serves to provide "factory default" values when creating new object, makes
  * it possible for the program to remember user selections made in previous
  * operations. Only one of these objects is created for this class.
  */
  private static AnalyzeLinerParms keeper = new AnalyzeLinerParms();
  static {
    // Runs once at class load, before any getKeeperCopy call.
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
    keeper = (AnalyzeLinerParms) saved;
  }

  /**
  * must be called to accept any changes for
  * next time the keeper is loaded, as when OK is pressed on the update window
  */
  public static void setKeeper(AnalyzeLinerParms keeper) {
    AnalyzeLinerParms.keeper = keeper;
  }

   /**
  * get a clone of the keeper object must be called to start
  * modifying the values, then be sure to call
  * setKeeper(AnalyzeLinerParms obj) to import the changes when done
  */
  public static AnalyzeLinerParms getKeeperCopy() {
    // Edits to the copy reach the keeper only through setKeeper.
    return( (AnalyzeLinerParms) keeper.clone());
  }
}
