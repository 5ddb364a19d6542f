/**
 * MUI parameter class for page oriented printing.
 *
 */
class ImageWinPrintParms extends MuiParms implements Cloneable {
  public ImageWinPrintParms() {
	// Field initializers run before this body, so in the PuttFit style the 800 by 600 window
	// declared below has its far corner pushed out to 999999.
	if (XXAP.isPuttFitStyle()) {
	  printwind.sex = 999999; printwind.sey = 999999;
	}
  }
  Jpxywindow printwind = new Jpxywindow(0,0,800,600);
  int op = 0;
  public Object clone() {
    ImageWinPrintParms parms = (ImageWinPrintParms) super.clone();
    // printwind is cloned so that the copy's window can change without touching the original.
    parms.printwind = (Jpxywindow) printwind.clone();
    return parms;
  }

  private static ImageWinPrintParms keeper = new ImageWinPrintParms();
  static {MuiParms.parmsListAndLoad(keeper);}
  public Object getParmsSaveee() { return keeper;}
  public void setParmsSaveee(Object o) { keeper = (ImageWinPrintParms) o;}
  public static void setKeeper(ImageWinPrintParms k) { keeper = k;}
  public static ImageWinPrintParms getKeeperCopy() {
    return (ImageWinPrintParms) keeper.clone();
  }
}
