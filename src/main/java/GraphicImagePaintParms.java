/**
 * Holds the paint brush settings: the draw pattern, the foreground and background pixel values,
 * one shape of each kind, and the selected type code. A single static keeper holds the current
 * settings; the static block gives it default shapes and then loads saved values. The dialog takes
 * a copy through getKeeperCopy and hands its edited object back through setKeeper. clone gives the
 * copy its own clones of the pattern, the pixel values and each shape.
 */
class GraphicImagePaintParms extends MuiParms
    implements Cloneable
{

public Object clone()
{
  GraphicImagePaintParms out = (GraphicImagePaintParms) super.clone();
  out.pattern = (DrawPattern) this.pattern.clone();
  out.pvfore = (PixelValue) this.pvfore.clone();
  out.pvback = (PixelValue) this.pvback.clone();
  out.grarect = (GraphicRectangle) this.grarect.clone();
  out.graellipse = (GraphicEllipse) this.graellipse.clone();
  out.gradiamond = (GraphicDiamond) this.gradiamond.clone();
  out.grapoly = (GraphicPolygon) this.grapoly.clone();
  out.grapath = (GraphicPathClosed) this.grapath.clone();
  return out;
}

DrawPattern pattern = new DrawPattern();
PixelValue pvfore = new PixelValue(8, 128, 128, 128);
PixelValue pvback = new PixelValue(8, 000, 000, 000);
GraphicRectangle grarect;
GraphicEllipse graellipse;
GraphicDiamond gradiamond;
GraphicPolygon grapoly;
GraphicPathClosed grapath;
/**
 * 114 selects the rectangle shape in the dialog's list.
 */
public int type = 114;

private static GraphicImagePaintParms keeper = new GraphicImagePaintParms();

static {
  GraphicImagePaintParms tmp = keeper; // shortcut

  tmp.grarect = new GraphicRectangle(
    new Jpxyd(0., 0.), 50., 50., 0.);
  tmp.graellipse = new GraphicEllipse(
    new Jpxyd(0., 0.), 50., 50., 0.);
  tmp.gradiamond = new GraphicDiamond(
    new Jpxyd(0., 0.), 50.);
  // The default polygon is a triangle with corners at (100,100), (200,100) and (200,200).
  Jpxyd[] poly = new Jpxyd[3];
  poly[0] = new Jpxyd(100., 100.);
  poly[1] = new Jpxyd(200., 100.);
  poly[2] = new Jpxyd(200., 200.);
  tmp.grapoly = new GraphicPolygon(poly);
  Jpxyd[] path = new Jpxyd[1];
  path[0] = new Jpxyd(100., 100.);
  tmp.grapath = new GraphicPathClosed(path);

  // list the keeper and load its saved values
  MuiParms.parmsListAndLoad(keeper);
}

/**
 * Both act on the static keeper, whichever instance they are called on.
 */
public Object getParmsSaveee() { return keeper;  }

public void setParmsSaveee(Object obj) { keeper = (GraphicImagePaintParms) obj; }

static public void setKeeper(GraphicImagePaintParms in) {
  keeper = in;
}

static public GraphicImagePaintParms getKeeperCopy() {
  return (GraphicImagePaintParms) keeper.clone();
}

}
