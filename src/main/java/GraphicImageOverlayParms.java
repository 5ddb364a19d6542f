/**
 * Holds the overlay settings as one static keeper, loaded by parmsListAndLoad when the class
 * initializes. Dialogs take a clone through getKeeperCopy and later hand their own object back
 * with setKeeper, while the save hooks read and replace that same keeper.
 */
class GraphicImageOverlayParms extends MuiParms implements Cloneable {
	public int op = 0; //Operation
	public int density = 0; //Density
  public int ckey = 0; // Pixel value graphic image as color key
	public Jpxyd origin = new Jpxyd(0d,0d);
	public Jpxyd resize = new Jpxyd(100d,100d);
	public int resizemode = 0; //pixel 1:1, resize display, resize image
	
	@Override
  public Object clone() {
		return (GraphicImageOverlayParms) super.clone();
	}	
  
  @SuppressWarnings("null")
  private static GraphicImageOverlayParms keeper = new GraphicImageOverlayParms();
  
  static {
	  parmsListAndLoad(keeper);
	  }
  
  @Override
  public Object getParmsSaveee() {
	  return keeper;
  }
  @Override
  public void setParmsSaveee(Object saveee) {
	  keeper = (GraphicImageOverlayParms) saveee;
  }

  public static void setKeeper(GraphicImageOverlayParms keeper) {
    GraphicImageOverlayParms.keeper = keeper;
  }
  public static GraphicImageOverlayParms getKeeperCopy() {
    return (GraphicImageOverlayParms)keeper.clone();
  }  
}
