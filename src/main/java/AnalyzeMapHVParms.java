/**
* parameters mapping screen XY positions to HV units
*/
class AnalyzeMapHVParms extends MuiParms implements Cloneable {

  /* general common characteristics */
  public double hv1len = 1.0;
                    /* where to put HV units */
  public Jpxyd hv1orig = new Jpxyd(0.0, 0.0);
                    /* two points to indicate what is 1.0 HV unit horiz */
  public GraphicLine xy1line =
				new GraphicLine(new Jpxyd(10.0, 10.0), new Jpxyd(50.0, 50.0));

  /**
   * Second mapping, taken from a window and an HV origin and size.
   */
  public Jpxyd hv2orig = new Jpxyd(0.0, 0.0);
  public Jpxyd hv2len = new Jpxyd(1.0, 1.0);
  public GraphicWindow xy2wind =
            new GraphicWindow(new Jpxywindow(10, 10, 60, 60));

  /**
   * Third mapping, from screen points matched to the three HV points in hv3pt.
   */
  public GraphicPoints xy3pts;
  public Jpxyd hv3pt[]= new Jpxyd[3];

  public int order = 48;  /* 48 to 50 order of coeffs, 0..6 order of  matrix */
  public String units1 = "HV Units";
  public String units2 = "HV Units";
  public String units3 = "HV Units";

  public AnalyzeMapHVParms() {
    // Every slot is filled, so clone and the static block can use each point without a null check.
    for (int ii=0; ii<hv3pt.length; ++ii) {
      hv3pt[ii] = new Jpxyd();
    }
    // The point graphic starts with zero points.
    Jpxyd[] pnts = new Jpxyd[0];
	xy3pts = new GraphicPoints(new Jpxyd(), pnts, "", true);
  }

  public Object clone() {
    AnalyzeMapHVParms parms = (AnalyzeMapHVParms) super.clone();
    parms.hv2orig = (Jpxyd) hv2orig.clone();
    parms.hv2len = (Jpxyd) hv2len.clone();
    parms.xy2wind = (GraphicWindow) xy2wind.clone();
    parms.hv1orig = (Jpxyd) hv1orig.clone();
    parms.xy1line = (GraphicLine) xy1line.clone();
    // The array is copied first and then each point. Without the second step, the copy and the
    // keeper would share the points.
    parms.hv3pt = hv3pt.clone();
    for (int ii=0; ii<hv3pt.length; ++ii) {
      parms.hv3pt[ii] = (Jpxyd) hv3pt[ii].clone();
    }
    parms.xy3pts = (GraphicPoints) xy3pts.clone();
    return(parms);
  }

  /**
  * keeper for this class <code>Parms</code> object as it was last imported,
  * serves to provide "factory default" values when creating new object, makes
  * it possible for the program to remember user selections made in previous
  * operations. Only one of these objects is created for this class.
  */
  private static AnalyzeMapHVParms keeper = new AnalyzeMapHVParms();
  static {
    // Default points are (0,0) and (1,1); the third stays at Jpxyd's default. They are set before
    // parmsListAndLoad(keeper) so that call sees them.
    keeper.hv3pt[0].xd = +0.000;
    keeper.hv3pt[0].yd = +0.000;
    keeper.hv3pt[1].xd = +1.000;
    keeper.hv3pt[1].yd = +1.000;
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
    keeper = (AnalyzeMapHVParms) saved;
  }

  /**
  * must be called to accept any changes for
  * next time the keeper is loaded, as when OK is pressed on the update window
  */
  public static void setKeeper(AnalyzeMapHVParms keeper) {
    AnalyzeMapHVParms.keeper = keeper;
  }

   /**
  * get a clone of the keeper object must be called to start
  * modifying the values, then be sure to call
  * setKeeper(AnalyzeMapHVParms obj) to import the changes when done
  */
  public static AnalyzeMapHVParms getKeeperCopy() {
    // Edits to the copy reach the keeper only through setKeeper.
    return( (AnalyzeMapHVParms) keeper.clone());
  }
}
