/*
 * Holds magnifier settings with their defaults and one shared static keeper, which the static
 * block registers through parmsListAndLoad when the class loads. The keeper's initializer comes
 * before that block in the text, so it already exists when the block runs. The save and restore
 * hooks return or replace the keeper, and getKeeperCopy returns a clone instead of the keeper
 * itself.
 */
import java.awt.Color;

/* Magnifier parameters */
class ImageMagnifierParms extends MuiParms implements Cloneable {
	Jpxyz coordpos;
	int cursorlink;
	int bufferlink;
	double zoomratio;
	int zoomonoff;
	Color shapecolor;
	int shapethick;
	int shapesize;
	private static ImageMagnifierParms keeper=new ImageMagnifierParms();

// set default parms
	public ImageMagnifierParms(){
		coordpos=new Jpxyz(0,0,0);
		cursorlink=1;
		bufferlink=1;
		zoomratio=1.0;
		zoomonoff=0;
		shapecolor=Color.orange.darker().darker();
		shapethick=3;
		shapesize=20;
		}

// automatically save/restore parms
static {parmsListAndLoad(keeper);}

// keeping mechanism needs these
@Override public Object getParmsSaveee() {
	return keeper;
}
@Override public void setParmsSaveee(Object o) {
	keeper = (ImageMagnifierParms)o;
}

// accessors to keeper
public static void setKeeper(ImageMagnifierParms p1){
	ImageMagnifierParms.keeper=p1;
}
public static ImageMagnifierParms getKeeperCopy(){
	return (ImageMagnifierParms)ImageMagnifierParms.keeper.clone();
}
}
